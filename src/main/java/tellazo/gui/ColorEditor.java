/*
 * Edits a table cell's colour through a button painted in the current colour: pressing it opens a
 * colour chooser, passes the answer to the MapTable and ends editing. getTableCellEditorComponent
 * has to run first, since it sets the colour the dialog starts from and that getCellEditorValue
 * returns; the enabled flag decides whether any edit may start.
 */
package tellazo.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * 
 * A color chooser cell editor for the "Color" column
 */
class ColorEditor extends AbstractCellEditor
   implements TableCellEditor, ActionListener
{
   public ColorEditor(MapTable mapTable)
   {
      this.mapTable = mapTable;

      button = new JButton();
      button.setBorderPainted(false);
      button.addActionListener(this);
      // actionPerformed reacts only to this command.
      button.setActionCommand("chooseColor");
   }

   public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();
         if (command.equals("chooseColor"))
         {
            // The chooser is parented to the button and starts on the cell's colour; it returns
            // null when cancelled.
            Color chosen = JColorChooser.showDialog(button, "Route color", color);
            // The table gets the answer, null included; this editor keeps its previous colour
            // unless a colour was actually chosen.
            mapTable.changeColor(chosen);
            if (chosen != null) {
            	color = chosen;
            }
            // Ends the edit, so the table reads getCellEditorValue and stores it in the cell.
            fireEditingStopped();
         }
   }

   public boolean isCellEditable(EventObject e) {
      // The event is ignored: with enabled false no click starts an edit.
      return enabled;
   }

   public Object getCellEditorValue() {
      return color;
   }

   public Component getTableCellEditorComponent(//get component for the editor
         JTable table, Object value, boolean isSelected, int row, int column)
         {
            color = (Color) value;
            button.setBackground(color);
            return button;
      }

   boolean enabled = true;
   private Color color;
   private JButton button;
   private MapTable mapTable;
}
