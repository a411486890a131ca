/*
 * Edits a Boolean table cell through one reused checkbox: getTableCellEditorComponent loads the
 * cell's value into the visible field, a click flips it and reports it to
 * MapTable.changeVisibility, and getCellEditorValue returns the flipped value to the table.
 */
package tellazo.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * 
 * A checkbox cell editor for the "Visible" column
 */
class VisibilityEditor extends AbstractCellEditor
   implements TableCellEditor, ActionListener
{
   public VisibilityEditor(MapTable mapTable)
   {
      this.mapTable = mapTable;

      check = new JCheckBox("");
      check.addActionListener(this);
      check.setActionCommand("makeVisible");
   }

   public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();
         if (command.equals("makeVisible"))
         {	
            // Flips the state loaded for this cell; a cell holding true becomes false, and that
            // false is both sent to mapTable and later read back by the table.
            if (!visible) {
            	visible = true;
            } else {
            	visible = false;
            }
            mapTable.changeVisibility(visible);
            
            check.setSelected(visible);
            check.setFocusable(false);
         }
   }

   public Object getCellEditorValue() {
      return visible;
   }

   public Component getTableCellEditorComponent(//get component for the editor
         JTable table, Object value, boolean isSelected, int row, int column)
         {
            // The value must be a Boolean: another type throws ClassCastException and null throws
            // NullPointerException on unboxing.
            visible = (Boolean) value;
            return check;
      }

   private boolean visible;
   private JCheckBox check;
   private MapTable mapTable;
}
