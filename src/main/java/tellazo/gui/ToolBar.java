package tellazo.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * ToolBar
 * 
 * Composition of all the buttons used to operated the GUI and the methods they use. 
 * 
 *
 * @Internal properties
 * 		parent; 						The MapPanel that holds all the tools.
 * 		buttonList; 					List of all the JButtons.
 * 		backgroundColor; 				The color of the toolbar.
 * 		settings;						The SettingsWindow holding the labels generation options.
 * 
 */
public class ToolBar extends JPanel
   implements ActionListener
{
	/** Serial version ID. */
	private static final long serialVersionUID = -5838041844042271855L;

	/** The MapPanel that contains this ToolBar. */
	private MapPanel parent;
	
	/** The list of buttons to add to the toolbar. */
	private JButton [] buttonList;
	
	/** The color of the background of the toolbar. */
	private Color backgroundColor;
	
	/** The SettingsWindow tool to screen the label generation options. */
	private SettingsWindow settings;
	
	/**
	 * Enum classifying all the different modes the map editor can be used in.
	 *
	 */
	public enum ToolOption{
		PAN_TOOL 					("Pan", false),
		ADD_ROUTE_TOOL 				("Route", false),
		ADD_OBSTACLE_TOOL 			("Obstacle", false),
		REMOVE_ITEM_TOOL			("Remove", false),
		MOVE_ITEM_TOOL				("Move", false),		
		CREATE_SUBSET_TOOL			("Subset", false),
		GENERATE_LABELS_OPTION		("Generate", true),
		SHOW_COMPLEXITY_OVERLAY_OPTION	("Complexity", true),
		SHOW_SETTINGS_OPTION		("Settings", true);

		private String text;	/**  Label shown on the button. */
		private boolean clickOnly;	/** True: is a single click button; False: is a tool button that changes graphics.*/
		
		ToolOption(String text, boolean clickOnly){
			this.text = text;
			this.clickOnly = clickOnly;
		}
		
		/**
		 * Returns a boolean: true - is a single click button; false - is a tool button that changes graphics.
		 * @return clickOnly indicating what kind of button it is.
		 */
		public boolean isClickOnly(){
			return clickOnly;
		}
		
		/**
		 * Overrides the String conversion to display the name
		 */
		public String toString(){
			return text;
		}
		
		/**
		 * Converts a String label into it's equivalent ToolOption, null if it doesn't exist.
		 * @param label The String name of the button.
		 * 
		 * @return the ToolOption equivalent.
		 */
		public static ToolOption getTool(String label){
			if(label != null)
				for(ToolOption f : ToolOption.values())
					if (label.equals(f.name())) return f;
			return null;
		}
	}
	
	/**
	 * ToolBar Instantiates the ToolBar for the given MapPanel.
	 * 
	 * @param parent The MapPanel that contains this ToolBar.
	 */
	public ToolBar(MapPanel parent)
	{
		JToolBar tools = new JToolBar("Tools");
		backgroundColor = tools.getBackground();
		
		this.parent = parent;

		addButtons(tools);
		tools.setFloatable(false);
		
		add(tools);
		
		settings = new SettingsWindow(parent.view);
	}
	
	/**
	 * addButtons Adds all the buttons required based on the ToolOption enum values.
	 * 
	 * @param tools The JToolBar that contains and manages the series of JButtons.
	 */
	private void addButtons(JToolBar tools){
		buttonList = new JButton[ToolOption.values().length];
		int i = 0;
		for(ToolOption option : ToolOption.values()){
			if(option == ToolOption.GENERATE_LABELS_OPTION)
				tools.addSeparator();

			JButton toolButton = new JButton(option.toString());
			toolButton.setActionCommand(option.name());
			toolButton.addActionListener(this);
			toolButton.setName(option.toString());
			buttonList[i] = toolButton;
			tools.add(toolButton);
			i++;
		}
		buttonList[0].setBackground(Color.LIGHT_GRAY);
	}

	/**
	 * Handles all the button events, calls the corresponding methods. If it's a tool tape button, change it to selected.
	 */
	public void actionPerformed(ActionEvent e) 
	{
      String command = e.getActionCommand();
      ToolOption option = ToolOption.getTool(command);

      // Change the button to reflect the selection if not single-click button
      if(!option.isClickOnly()){
	      for(int i = 0; i < buttonList.length; i++){
				buttonList[i].setBackground(backgroundColor);
	      	if(option.toString().equals(buttonList[i].getName())){
	      		buttonList[i].setBackground(Color.LIGHT_GRAY);
	      	}
	      }
      }
      
      switch(option){
	      case SHOW_COMPLEXITY_OVERLAY_OPTION:
	      	parent.view.toggleDebug();
	      break;
	      case GENERATE_LABELS_OPTION:
	    	  new LabelGeneratorThread(this, parent, parent.statusbar).start();
	      break;
	      case SHOW_SETTINGS_OPTION:
	    	  settings.setVisible(!settings.isVisible());
    	  break;
	      default:
	      	parent.view.setToolType(option);
	      break;
      }
	}
	
	/**
	 * getGenerateButton returns the 'Generate' button.
	 * @return The JButton of the 'Generate' button.
	 */
	public JButton getGenerateButton(){
		for(JButton e: buttonList){
			if(e.getName().equals(ToolOption.GENERATE_LABELS_OPTION.toString()))
				return e;
		}
		return buttonList[6];
		
	}
}
