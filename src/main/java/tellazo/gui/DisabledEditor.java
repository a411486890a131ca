package tellazo.gui;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * 
 * A cell editor that never starts editing, for the "Name" and "Length" columns
 */
class DisabledEditor extends AbstractCellEditor
   implements TableCellEditor
{
   public boolean isCellEditable(EventObject e) {
      return false;
   }

   public Object getCellEditorValue() {
      return null;
   }

   public Component getTableCellEditorComponent(//never asked for, as no cell is editable
         JTable table, Object value, boolean isSelected, int row, int column)
         {
            return null;
      }
}
