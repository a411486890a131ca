package tellazo.gui;

/*
 *  Listener for changes of a MapView's origin or scale.
 */
interface MapViewListener {
    
    public void viewChanged(MapViewEvent event);
    
}
