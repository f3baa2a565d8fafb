/*
 * One-column table model over a list, where each row's value is the stored item itself. Every add
 * or remove fires the matching row event so attached views stay in step.
 */
package no.dravivio.client.gui.table;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class AxxSimpleTableModel
extends AbstractTableModel
{
   private String columnName;
   protected ArrayList data = new ArrayList();
   public AxxSimpleTableModel( String columnName )
   {
      this.columnName = columnName;
   }
   public void add( Object item )
   {
      add(data.size(), item);
   }
   public void add( int index, Object item )
   {
      data.add(index, item);
      fireTableRowsInserted(index, index);
   }
   public void remove( Object item )
   {
      // Removes the first equal item. If the item is absent, indexOf gives -1 and the list removal
      // throws IndexOutOfBoundsException.
      remove(data.indexOf(item));
   }
   public void remove( int index )
   {
      data.remove(index);
      fireTableRowsDeleted(index, index);
   }
   public int getRowCount()
   {
      return data.size();
   }
   public int getColumnCount()
   {
      return 1;
   }
   public String getColumnName( int column )
   {
      return columnName;
   }
   public Object getValueAt( int rowIndex, int columnIndex )
   {
      // The column index is ignored because the model has exactly one column.
      return getRow(rowIndex);
   }
   public Object getRow( int row )
   {
      return data.get(row);
   }
   public void removeAll()
   {
      data.clear();
      fireTableDataChanged();
   }
}
