package tellazo.gui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 
 * A checkbox renderer for the "Visible" column
 */
class CheckRenderer extends JCheckBox
   implements TableCellRenderer
{
   public Component getTableCellRendererComponent(//get component for the renderer
         JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
         {
            setSelected((Boolean) value);
            return this;
      }
}
