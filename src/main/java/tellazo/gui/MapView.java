package tellazo.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import tellazo.core.ComplexityMap;
import tellazo.core.Settings;
import tellazo.core.Workspace;
import tellazo.dto.Coordinate;
import tellazo.dto.Label;
import tellazo.dto.Obstacle;
import tellazo.dto.Route;
import tellazo.dto.RoutePart;
import tellazo.gui.tool.AddObstacleTool;
import tellazo.gui.tool.AddRouteTool;
import tellazo.gui.tool.CreateSubsetTool;
import tellazo.gui.tool.MapTool;
import tellazo.gui.tool.MoveItemTool;
import tellazo.gui.tool.PanTool;
import tellazo.gui.tool.RemoveItemTool;

/**
 * Home for all of the drawing code.
 */
public class MapView extends JComponent implements MouseWheelListener {
    //Initial size of the map in pixels
    static final Dimension INITIAL_SIZE = new Dimension(512, 512);
    
    //Default width of a route and an obstacle
    public static final float ROUTE_WIDTH = 2f;
    public static final float OBSTACLE_WIDTH = 2f;
    
    /** Default font size for labels. */
    static final float DEFAULT_LABEL_SIZE = 120f;
    static final float[] FONT_SIZE_MULTIPLIERS = {0.85f, 0.6f, 0.45f};
    
    static final Color OBSTACLE_COLOR = new Color(0f, 0.5f, 0.5f);
    static final Color DEFAULT_ROUTE_COLOR = new Color(0f, 0f, 0.8f);
    
    //Map scale boundaries
    public static double MIN_SCALE = 0;
    public static double MAX_SCALE = 1;
    public static double START_SCALE = 0.5;
    
    //Grid threshold values
    private static double GRID_TRESHOLD = .5;
    private static double GRID_TRESHOLD_SIZE_MULTIPLIER = 0.0333;
    
    //Distance within which points snap to the closest route point
    public static final double SNAP_DIST = 10;
   
    /** Minimum distance the scale bar has to have from the screen edge. */
    static final int SCALE_BAR_DIST = 20;
    /** Minimum size the scale bar needs to be, in pixels. */
    static final int SCALE_BAR_MIN_SIZE = 100;
    /** Height of the the end parts of the scale bar, in pixels. */
    static final int SCALE_BAR_END_HEIGHT = 5;
    
    /** Supported units of length, from smallest to biggest. */
    static final String[] scaleUnits = { "m", "km", "Mm" };
    
    /** Label fonts: the base font followed by smaller derived sizes. */
    public static Font[] FONTS = new Font[FONT_SIZE_MULTIPLIERS.length + 1];
    
    public MapPanel parent;
    
    /** The coordinate to map to the origin of the drawing panel. */
    private Coordinate origin;
    //Map scale initalized to 0.5
    private double scale = START_SCALE;
    
    /** Real scale of the map, as a scaling ratio. */
    public static double COORDINATE_SCALE = 1;
    
    //Currently active map tool and the available tools
    private MapTool currentTool;
    private PanTool panTool;
    private AddRouteTool addRouteTool;
    private AddObstacleTool addObstacleTool;
    private RemoveItemTool removeItemTool;
    private MoveItemTool moveItemTool;
    private CreateSubsetTool createSubsetTool;
    
    private List<MapViewListener> listeners;
    
    //Option to toggle showing the debugging output
    private boolean showDebug = false;
    //Option of showing or hiding the route colors on the map
    private boolean showColors = true;
    
    public MapView(MapPanel parent) {
        
        this.parent = parent;
        origin = new Coordinate(0, 0);
        listeners = new ArrayList<MapViewListener>();
        
        setLogScale(START_SCALE);
        setFocusable(true);
        setDoubleBuffered(true);
        
        addMouseWheelListener(this);
        
        panTool = new PanTool(this);
        addRouteTool = new AddRouteTool(this);
        addObstacleTool = new AddObstacleTool(this);
        removeItemTool = new RemoveItemTool(this);
        moveItemTool = new MoveItemTool(this);
        createSubsetTool = new CreateSubsetTool(this);
        setTool(panTool);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        FONTS[0] = font;
        FONTS[1] = font.deriveFont(font.getSize2D() * FONT_SIZE_MULTIPLIERS[0]);
        FONTS[2] = font.deriveFont(font.getSize2D() * FONT_SIZE_MULTIPLIERS[1]);
        FONTS[3] = font.deriveFont(font.getSize2D() * FONT_SIZE_MULTIPLIERS[2]);
        
        FontMetrics[] fontmetrics = new FontMetrics[FONTS.length];
        for (int i = FONTS.length - 1; i >= 0; i--) {
            fontmetrics[i] = getFontMetrics(FONTS[i]);
        }
        Workspace.INSTANCE.setFontMetrics(fontmetrics);
    }
    
    //Function to translate users screen coordinates to map
    public Coordinate userSpace(double x, double y) {
        return origin.offset((x - getWidth() / 2) / COORDINATE_SCALE, (y - getHeight() / 2) / -COORDINATE_SCALE);
    }
    
    //Toggle the showDebug flag 
    public void toggleDebug() {
        showDebug = !showDebug;
        repaint();
    }
    
    // Show route colors if set to true, or hide them 
    public void setShowColors(boolean show) {
        showColors = show;
        Workspace.SHOW_COLORS = show;
        repaint();
    }
    
    public boolean getShowColors() {
        return showColors;
    }

    // Set current tool
    private void setTool(MapTool tool) {
        if (currentTool != null) {
            currentTool.cancel();
        }
        
        removeMouseMotionListener(currentTool);
        removeMouseListener(currentTool);
        
        addMouseListener(tool);
        addMouseMotionListener(tool);
        currentTool = tool;
    }
    
    //Set the coordinate scale by the value of the slider 
    public void setLogScale(double newscale) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newscale));
        COORDINATE_SCALE = 0.01*Math.pow(100, scale);
        repaint();
        sendViewEvent();
    }
    
    public double getLogScale() {
        return scale;
    }
    
    public double getScale() {
        return COORDINATE_SCALE;
    }

    public void setOrigin(Coordinate origin) {
        this.origin = origin;
        repaint();
        sendViewEvent();
    }
    
    public Coordinate getOrigin() {
        return origin;
    }

    public void centerMapOrigin() {
        List<Route> routes = Workspace.INSTANCE.getRoutes();
        if (routes.size() > 0) {
            setOrigin(routes.get(0).getVertex(0));
        }
    }

    public void addViewListener(MapViewListener l) {
        listeners.add(l);
    }
    
    public void removeViewListener(MapViewListener l) {
        listeners.remove(l);
    }
    
    private void sendViewEvent() {
        MapViewEvent event = new MapViewEvent(this, origin, scale);
        for (MapViewListener l : listeners) {
            l.viewChanged(event);
        }
    }
    
    //Override default JComponent getPreferredSize() to implement the required dimensions
    @Override
    public Dimension getPreferredSize() {
        return INITIAL_SIZE;
    }
    
    //Override default JComponent paint() to draw the map
    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        
        //Enable antialiasing
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        AffineTransform origTrans = g2.getTransform();
        
        // translate to center
        g2.translate(getWidth()/2, getHeight()/2);
        // scale to correct size
        g2.scale(COORDINATE_SCALE, -COORDINATE_SCALE);
        // translate origin
        g2.translate(-origin.x, -origin.y);
        
        // fill in obstacles
        g2.setColor(OBSTACLE_COLOR);
        for (Obstacle o : Workspace.INSTANCE.getObstacles()) {
            o.paint(g2);
        }

        // paint routes
        for (Route route : Workspace.INSTANCE.getRoutes()) {
            if (!route.visible)
                continue;
            
            g2.setColor(showColors ? route.getColor() : DEFAULT_ROUTE_COLOR);
            route.paint(g2);
        }
        
        // quadtree
        if (Workspace.INSTANCE.getQuadTree() != null && Settings.INSTANCE.getValue(Settings.SHOW_QUADTREE) == 1.0) {
            g2.setColor(Color.YELLOW);
            g2.scale(1, -1);
            Workspace.INSTANCE.getQuadTree().paint(g2);
            g2.scale(1, -1);
        }
        
        // quadtree
        if (Workspace.INSTANCE.getQuadTree() != null && Settings.INSTANCE.getValue(Settings.SHOW_QUADTREE) == 1.0) {
            g2.setColor(Color.RED);
            Workspace.INSTANCE.getQuadTree().paint(g2);
        }
        
        g2.scale(1, -1);
        
        // labels
        for (Label l : Workspace.INSTANCE.getLabels()) {
            l.paint(g2);
        }
        
        g2.scale(1, -1);
        
        // overlay tool
        currentTool.paint(g2);
        
        if (showDebug) {
            // overlay map complexity map
            paintComplexityMap(g2);
        }
        
        if (Workspace.INSTANCE.getCroppingRectangle() != null) {
            g2.setColor(CreateSubsetTool.RECTANGLE_COLOR);
            g2.draw(Workspace.INSTANCE.getCroppingRectangle());
        }
        
        // draw route parts coordinate vertices
        if (Settings.INSTANCE.getValue(Settings.SHOW_VERTICES) == 1.0) {
            int size = 50;
            int half = size / 2;
            for (RoutePart part : Workspace.INSTANCE.getRouteParts()) {
                for (Coordinate c : part.getVertices()) {
                    g2.fillOval(((int) c.x) - half, ((int) c.y) - half, size, size);
                }
            }
        }
        
        // draw route and routepart bounding box
        if (Settings.INSTANCE.getValue(Settings.SHOW_QUADTREE) == 1.0) {

            g2.setColor(Color.GRAY);
            
            Rectangle2D box = Workspace.INSTANCE.getRouteBoundingBox();
            if (box != null)
                g2.draw(box);
            
            box = Workspace.INSTANCE.getRoutePartBoundingBox();
            if (box != null)
                g2.draw(box);
        }
        
        // draw route clustering debug rectangles
        if (Workspace.INSTANCE.getDebugRectangles() != null && Settings.INSTANCE.getValue(Settings.SHOW_DEBUG) == 1.0 && Settings.INSTANCE.getValue(Settings.SHOW_QUADTREE) == 1.0) {
            
            g2.setColor(Color.LIGHT_GRAY);
            
            for (Rectangle2D r : Workspace.INSTANCE.getDebugRectangles()) {
                g2.draw(r);
            }
            
            Workspace.INSTANCE.getQuadTree().paint(g2);
        }
        
        //Restore transform to old state
        g2.setTransform(origTrans);
        
        // scale indicator
        paintScale(g2);
        
    }

    // Paints the complexity measure around the origin as a red overlay
    public void paintComplexityMap(Graphics2D g) {
        ComplexityMap cm = Workspace.INSTANCE.getComplexityMap();
        
        double r = Settings.INSTANCE.getValue(Settings.COMPLEXITY_GRID_SIZE) / 2;
        double dx = origin.x % r;
        double dy = origin.y % r;
        int x_count = ((int)(getWidth() / r / COORDINATE_SCALE)) / 2 + 2;
        int y_count = ((int)(getHeight() / r / COORDINATE_SCALE)) / 2 + 2;
        for (int j=-y_count; j<y_count; j++) {
            for (int i=-x_count; i<x_count; i++) {
                Coordinate c = origin.offset(i*r - dx, j*r - dy);
                float alpha = cm.getComplexityMeasure(c) / 3;
                g.setColor(new Color(1f, 0f, 0f, alpha));
                g.fillRect((int)c.x, (int)c.y, (int)r, (int)r);
            }
        }
    }
    
    /** Listener for changes in mouse wheel. */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        setLogScale(scale - 0.01*e.getWheelRotation());
    }
   
    // Changes the current tool according to the given tool type
    public void setToolType(ToolBar.ToolOption type) {
        switch(type) {
            case PAN_TOOL:
                setTool(panTool);
                break;
            case ADD_ROUTE_TOOL:
                setTool(addRouteTool);
                break;
            case ADD_OBSTACLE_TOOL:
                setTool(addObstacleTool);
                break;
            case REMOVE_ITEM_TOOL:
                setTool(removeItemTool);
                break;
            case MOVE_ITEM_TOOL:
                setTool(moveItemTool);
                break;
            case CREATE_SUBSET_TOOL:
                setTool(createSubsetTool);
                break;
            default:
                throw new IllegalArgumentException("Unkown tool type.");
        }
    }
    
    //Function to draw the scale on the bottom of the map
    private void paintScale(Graphics2D g) {
        
        g.translate(SCALE_BAR_DIST, getHeight() - SCALE_BAR_DIST);
        
        int x = 1;
        //Determine how many units the scale bar should represent
        while (x * COORDINATE_SCALE < SCALE_BAR_MIN_SIZE) {
            int x0 = x;
            for (int i = 1; i < 5 && x * COORDINATE_SCALE < SCALE_BAR_MIN_SIZE; i++) {
                x += x0;
            }
            if (x * COORDINATE_SCALE < SCALE_BAR_MIN_SIZE) {
                x = 10 * x0;
            }
        }
        //Determine how many pixels the scale bar will have to have
        int rx = (int)(x * COORDINATE_SCALE);
       
        //Determine the unit
        int unit = 0;
        int kFactor = 1;
        while (unit < scaleUnits.length && x >= kFactor * 1000) {
            kFactor *= 1000;
            unit++;
        }
        x /= kFactor;
        
        //Determine how many units the first complete segment of the scale bar should represent
        int firstNum = x;
        while (firstNum >= 10) {
            firstNum /= 10;
        }

        g.setColor(Color.black);
        g.setStroke(new BasicStroke(1f));
        g.setFont(g.getFont().deriveFont(10f));
        //Draw the bar itself
        g.drawLine(0, 0, rx, 0);
        g.drawLine(0,-SCALE_BAR_END_HEIGHT,0,SCALE_BAR_END_HEIGHT);
        g.drawLine(rx,-SCALE_BAR_END_HEIGHT,rx,SCALE_BAR_END_HEIGHT);
        for (int i = 1; i < firstNum; i++) {
            g.drawLine(rx/firstNum*i, 0, rx/firstNum*i, -SCALE_BAR_END_HEIGHT);
        }
        
        //Draw the bar’s text above it
        String str = x + scaleUnits[unit];
        g.drawString(str,
                rx/2 - g.getFontMetrics().stringWidth(str)/2 ,
                -SCALE_BAR_DIST/2);
    }
}
