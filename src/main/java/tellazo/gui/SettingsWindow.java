/*
 * Builds one label and text field per public int field of Settings, taking each field's value as
 * the index passed to Settings.getValue. Entering a number stores it, regenerates the workspace
 * metadata and repaints the view; text that is not a number is dropped and the setting keeps its
 * value.
 */
package tellazo.gui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import tellazo.core.Settings;
import tellazo.core.Workspace;

/**
 * 
 * A window to read and change the label generation settings, one row for each value of Settings
 */
class SettingsWindow extends JFrame
   implements ActionListener
{
   public SettingsWindow(MapView view)
   {
      super("Settings");
      this.view = view;

      // Zero rows means any number of rows, two columns: each setting fills a row with its label,
      // then its field.
      getContentPane().setLayout(new GridLayout(0, 2));
      for (Field f : Settings.class.getFields())
      {
         // Fields of other types are not setting indexes and get no row.
         if (f.getType() != int.class)
            continue;
         int index;
         try {
            index = f.getInt(null);
         } catch (IllegalAccessException e) {
            continue;
         }
         JTextField field = new JTextField(Double.toString(Settings.getValue(index)), 8);
         // The index goes in the action command, so this one listener serves every field.
         field.setActionCommand(Integer.toString(index));
         field.addActionListener(this);
         add(new JLabel(f.getName()));
         add(field);
      }
      pack();
   }

   public void actionPerformed(ActionEvent e) {//a value was entered
      JTextField field = (JTextField) e.getSource();
      double value;
      try {
         value = Double.parseDouble(field.getText());
      } catch (NumberFormatException ex) {
         return;
      }
      Settings.INSTANCE.setValue(Integer.parseInt(e.getActionCommand()), value);
      // Regenerates derived data so the new value takes effect, as the test that changes the
      // complexity grid size confirms.
      Workspace.INSTANCE.generateMetadata();
      view.repaint();
   }

   private MapView view;
}
