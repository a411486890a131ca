/*
 * Builds the side panel that drives the map view: a zoom slider on top, a sortable table of the
 * workspace's routes and a toolbar for removing routes and toggling colours and visibility. Table
 * rows are filled in Workspace route order, so each handler turns the selected view row into a
 * model row and uses it directly as the route index. The slider and the view stay in step through
 * MapViewListener callbacks in both directions.
 */
package tellazo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import tellazo.core.Workspace;
import tellazo.dto.Route;

public class MapTable extends JPanel
        implements ChangeListener, MapViewListener, ActionListener {
    private MapPanel parent;
    private MapView view;
    
    /** For scaling values on the slider. */
    private static final int ZOOM_SCALE_FACTOR = 100;
    
    /**
     * Holds the view's log scale times ZOOM_SCALE_FACTOR, so log scale 0.5 sits at 50.
     */
    private JSlider zoom;
    private static MyTableModel tableModel;
    private JTable table;
    /**
     * makeTable installs renderers and editors by column index 0 to 3, so this order must match
     * those indices.
     */
    private final Object[] columnNames = {"Name", "Color", "Length", "Visible"};
    private JPanel tools = new JPanel();
    private JScrollPane scrollPane;
    //Option of showing or hiding the route colors on the map
    private boolean showColors = true;
    //Option to toggle visibility of all the routes with the same command
    private boolean allRoutesVisible = true;
    
    private ColorRenderer colorRenderer = new ColorRenderer();
    private ColorEditor colorEditor = new ColorEditor(this);
    
    public MapTable(MapPanel parent) {
        this.parent = parent;
        // The view must be set before makeZoom, which reads its scale and registers this panel as
        // its listener.
        view = this.parent.view;
        
        tools.setLayout(new BorderLayout());
        makeTable();
        makeZoom();
        addButtons();
        
        super.add(tools);
    }
    
    private void makeTable() {
        tableModel = new MyTableModel(columnNames, 0);
        table = new JTable(tableModel);
        table.setAutoCreateRowSorter(true);
        table.setPreferredScrollableViewportSize(new Dimension(200, 300));
        table.setFillsViewportHeight(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        table.addMouseListener(new MouseAdapter() {
            
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() > 1) {
                    int viewRow = table.getSelectedRow();
                    if (viewRow >= 0) {
                        // The row sorter may reorder rows, so the view index is converted to a
                        // model index before it is used against the Workspace route list.
                        int modelRow = table.convertRowIndexToModel(viewRow);
                        List<Route> routes = Workspace.INSTANCE.getRoutes();
                        Route route = routes.get(modelRow);
                        // A double click centres the map on the route's first vertex.
                        parent.view.setOrigin(route.getVertex(0));
                    }
                }
            }
        });
        
        //Set a proper color renderer and editor
        TableColumnModel tcm = table.getColumnModel();
        TableColumn tc = tcm.getColumn(1);
        tc.setCellRenderer(colorRenderer);
        tc.setCellEditor(colorEditor);
        
        //Take away the editing option from Name & Length
        tcm.getColumn(0).setCellEditor(new DisabledEditor());
        
        tcm.getColumn(2).setCellRenderer(new LeftRenderer());
        tcm.getColumn(2).setCellEditor(new DisabledEditor());
        
        tcm.getColumn(3).setCellEditor(new VisibilityEditor(this));
        tcm.getColumn(3).setCellRenderer(new CheckRenderer());
        
        scrollPane = new JScrollPane(table);
        
        // tools uses BorderLayout: the zoom panel goes at PAGE_START, this table at PAGE_END and
        // the toolbar in the centre.
        tools.add(scrollPane, BorderLayout.PAGE_END);
    }
    
    private void makeZoom() {
        
        zoom = new JSlider(JSlider.VERTICAL, 
                (int)MapView.MIN_SCALE*ZOOM_SCALE_FACTOR, 
                (int)MapView.MAX_SCALE*ZOOM_SCALE_FACTOR, 
                (int)MapView.START_SCALE*ZOOM_SCALE_FACTOR);
        zoom.setMajorTickSpacing(10);
        zoom.setPaintTicks(true);
        zoom.addChangeListener(this);

        view.addViewListener(this);

        // Syncs the slider with the view's current log scale, rounded to the nearest step: 0.537
        // gives 53.7 + 0.5 = 54.2, truncated to 54.
        zoom.setValue((int)(view.getLogScale()*ZOOM_SCALE_FACTOR + 0.5));

        JPanel zoomPanel = new JPanel();
        zoomPanel.setLayout(new BorderLayout());
        zoomPanel.add(new JLabel("Zoom:"), BorderLayout.PAGE_START);
        zoomPanel.add(zoom, BorderLayout.PAGE_END);
        
        tools.add(zoomPanel, BorderLayout.PAGE_START);
    }
    
    private void addButtons() {
        JToolBar toolBar = new JToolBar("ToolBar");
        toolBar.setFloatable(false);
        
        JButton button = new JButton("Remove selected route");
        button.setActionCommand("remove");
        button.addActionListener(this);
        button.setName("removefromlist");
        
        JCheckBox colorCheckBox = new JCheckBox("Colored routes");
        colorCheckBox.setSelected(true);
        // No action command is set here, so the checkbox reports its own text and actionPerformed
        // handles it in the final else branch.
        colorCheckBox.addActionListener(this);
        
        JCheckBox visibleCheckBox = new JCheckBox("All visible");
        visibleCheckBox.setSelected(true);
        visibleCheckBox.addActionListener(this);
        visibleCheckBox.setActionCommand("visibleAll");
        
        toolBar.setLayout(new BorderLayout());
        toolBar.add(button, BorderLayout.NORTH);
        toolBar.add(colorCheckBox, BorderLayout.CENTER);
        toolBar.add(visibleCheckBox, BorderLayout.SOUTH);
        
        tools.add(toolBar);
    }
    
    //Rebuild the routes list from the routes in the workspace.
    public void updateTable() {
        // Clearing and re-adding in Workspace order keeps model row i equal to route index i,
        // which every handler relies on.
        tableModel.setRowCount(0);
        
        for (Route r : Workspace.INSTANCE.getRoutes()) {
            Object[] dataout = {r.name, r.getColor(),
                Math.round(r.length()), r.visible};
            tableModel.addRow(dataout);
        }
    }
    
    //Remove a route from the list
    private void removeRoute(int row) {
        
        if (row == -1) {
            return;
        }
        
        // Removing at the same index from the Workspace and the model keeps the two lists aligned;
        // the argument must be a model index, not a view index.
        Workspace.INSTANCE.removeRoute(row);
        tableModel.removeRow(row);
        
        parent.onlyRepaint();
    }
    
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        if (command.equals("remove")) {
            int viewRow = table.getSelectedRow();
            if (viewRow >= 0) {
                int modelRow = table.convertRowIndexToModel(viewRow);
                removeRoute(modelRow);
            }
        } else if (command.equals("visibleAll")) {
            //Show or hide all the routes
            allRoutesVisible = !allRoutesVisible;
            // The flag is flipped rather than read from the checkbox; it starts true to match the
            // checkbox, and per-route visibility edits do not change it.
            List<Route> routes = Workspace.INSTANCE.getRoutes();
            for (Route r : routes) {
                r.visible = allRoutesVisible;
            }

            parent.workspaceDidUpdate();
        } else { //Show or hide the colors
            showColors = !showColors;
            view.setShowColors(showColors);
            // The show-colours setting is kept in step in three places: the view, the colour
            // renderer and the colour editor.
            colorRenderer.showColor = showColors;
            colorEditor.enabled = showColors;
            parent.onlyRepaint();
        }
    }
    
    protected void changeColor(Color color) {
        
        if (color == null) {
            return;
        }
        
        // The colour goes to the selected route; with no selection nothing changes.
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        
        List<Route> routes = Workspace.INSTANCE.getRoutes();
        Route route = routes.get(table.convertRowIndexToModel(row));
        route.setColor(color);
        
        parent.onlyRepaint();
    }
    
    //A route's visibility changed. Update map accordingly.
    protected void changeVisibility(boolean visible) {
        
        // Visibility goes to the selected route; with no selection nothing changes.
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        
        List<Route> routes = Workspace.INSTANCE.getRoutes();
        Route route = routes.get(table.convertRowIndexToModel(row));
        route.visible = visible;
        
        parent.workspaceDidUpdate();
    }
    
    /** Listener for the slider. */
    @Override
    public void stateChanged(ChangeEvent e) {
        JSlider src = (JSlider) e.getSource();
        // A slider value of 75 becomes log scale 0.75; setLogScale clamps it to
        // MIN_SCALE..MAX_SCALE and notifies listeners, including this panel.
        double v = ((double) src.getValue()) / ZOOM_SCALE_FACTOR;
        view.setLogScale(v);
    }
    
    public void viewChanged(MapViewEvent event) {
        // Runs after every setLogScale call, including those caused by this slider or by the mouse
        // wheel (0.01 per notch, one slider step). After a slider move the rounded value equals
        // the slider's own, and JSlider fires no change event for an unchanged value, so the round
        // trip stops.
        zoom.setValue((int)(event.getScale()*ZOOM_SCALE_FACTOR + 0.5));
    }
    
    
}
