package tellazo.gui;

import java.awt.Color;

import javax.swing.table.DefaultTableModel;

/**
 * 
 * The model of the route table: Name, Color, Length and Visible
 */
class MyTableModel extends DefaultTableModel
{
   public MyTableModel(Object[] columnNames, int rowCount)
   {
      super(columnNames, rowCount);
   }

   public Class<?> getColumnClass(int column) {//the row sorter compares Length as a number
      return columnClasses[column];
   }

   private static final Class<?>[] columnClasses = {String.class, Color.class, Long.class, Boolean.class};
}
