/*
 * Table model whose rows are the children of a parent MOID. Each row holds the child's attributes,
 * read through the filter, and the child MOID is stored as the row's user data. The row listener
 * registered in the constructor turns row creation, deletion and attribute edits into MgtUtil add,
 * delete and setAttributes calls against parentMOID. parentMOID must therefore be set through the
 * constructor, setParentMOID or fetch before rows are edited.
 */
package no.dravivio.client.gui.table;

import java.util.Map;

import no.dravivio.client.gui.table.model.AxxPersistenceTableModel;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.mgt.MOID;

public class AxxMOIDTableModel
  extends AxxPersistenceTableModel
{
   protected MOID parentMOID = null;
   protected MgtUtil mgtUtil = MgtUtil.getInstance();
   
   public AxxMOIDTableModel()
   {
      this(null);
   }
   public AxxMOIDTableModel( Filter filter )
   {
      this(null, filter);
   }
   public AxxMOIDTableModel( MOID moid, Filter filter )
   {
      super(filter);
      setParentMOID(moid);
      addRowListener(rowListener);
   }
   public void setParentMOID( MOID parent )
   {
      this.parentMOID = parent;
   }
   public MOID getParentMOID()
   {
      return parentMOID;
   }
   /**
    * Replaces parentMOID and then appends one row per child. Existing rows are not cleared here,
    * and a null child array adds nothing.
    */
   public void fetch( MOID moid, String type )
   throws Exception
   {
      this.parentMOID = moid;
      MOID[] rows = mgtUtil.getChildren(moid, type);
      if (rows != null)
      {
         for (int i = 0; i < rows.length; i++)
         {
            add(mgtUtil.getAttributes(rows[i], filter), rows[i]);
         }
      }
   }
   public void fetch()
   throws Exception
   {
      // Reloads from the current parent, so it depends on parentMOID having been set first.
      fetch(parentMOID, "*");
   }
   private AxxTableRowListener rowListener = new AxxTableRowListener()
   {
      public java.util.Map createRow( java.util.Map row )
      throws Exception
      {
         // The new object is created under the parent, and its attributes are read back so the
         // table shows the stored values rather than the values that were entered.
         MOID moid = mgtUtil.add(parentMOID, row);
         Map newRow = mgtUtil.getAttributes(moid, filter);
         setUserData(newRow, moid);
         return newRow;
      }
      public boolean rowDeleted( java.util.Map row )
      throws Exception
      {
         // The row's MOID comes from its user data. A failing delete throws before true is
         // returned, so the row is only reported as deleted on success.
         mgtUtil.delete(parentMOID, (MOID) getUserData(row));
         return true;
      }
      public void setAttributes( Map row, Map attributes )
      throws Exception
      {
         mgtUtil.setAttributes((MOID) getUserData(row), attributes);
      }
      public void rowReplaced( Map oldRow, Map newRow )
      throws Exception
      {}
   };
}
