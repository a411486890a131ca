package tellazo.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 
 * A color swatch renderer for the "Color" column
 */
class ColorRenderer extends JLabel
   implements TableCellRenderer
{
   public ColorRenderer()
   {
      setOpaque(true);
   }

   public Component getTableCellRendererComponent(//get component for the renderer
         JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
         {
            setBackground(showColor ? (Color) value : MapView.DEFAULT_ROUTE_COLOR);
            return this;
      }

   boolean showColor = true;
}
