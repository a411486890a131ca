package tellazo.gui;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 
 * A left-aligned renderer for the "Length" column
 */
class LeftRenderer extends DefaultTableCellRenderer
{
   public LeftRenderer()
   {
      setHorizontalAlignment(SwingConstants.LEFT);
   }
}
