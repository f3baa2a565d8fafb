/*
 * Management table that lists the configured data sources as DataSourceEntry rows. getRows builds
 * one MOID per storage entry, scoped to this table's resource, and asks the management server to
 * create each row bean, ignoring creation failures. getRowIterator then reads the requested
 * columns of each row through the server, so the row beans must exist before their attributes are
 * read. The other table operations do nothing and return null, zero or an empty iterator.
 */
package no.dravivio.coreim.sysmgt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.db.DataSourceInfo;
import no.dravivio.common.db.Storage;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.val.AxxIntConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultMo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;

public class DataSourceTable extends DefaultMo
      implements DataSourceTableMBean
{
   public DataSourceTable()
   {
   }

   public AxxIterator getRowIterator( String[] attributeNames, boolean allAttributes )
   {
      throw new AxxRuntimeException("getRowIterator not implemented!");
   }

   public AxxIterator getRowIterator( String[] columns )
   {
      ManagementServer server = context.getManagementServer();
      List<MoAttributeList> rowLists = new ArrayList<MoAttributeList>();
      try
      {
         // If getRows returns null, reading its length throws, and the catch below turns that into
         // an empty iterator.
         final MOID[] rows = getRows();
         for( int i = 0; i < rows.length; i++ )
         {
            MOID next_row = rows[ i ];

            // mo list for the row
            MoAttributeList moList = new MoAttributeList( next_row );

            // read the row columns
            final AttributeList atts = server.getAttributes( next_row, columns );

            moList.addAll( atts );

            // add row to list
            rowLists.add( moList );

         }
      }
      catch( Exception e )
      {
         // A failure on any row drops the rows already gathered, so callers get all rows or none.
         return EmptyIterator.getInstance();
      }

      return new AxxIteratorWrapper( rowLists );
   }

   /**
    * Get moids of the rows in the table
    */
   public MOID[] getRows()
   {
      try
      {
         List<DataSourceInfo> ds = Storage.getInstance().getDatasourceInfo();
         // A null list from storage gives null rows rather than an empty array.
         if( ds == null )
         {
            return null;
         }
         MOID[] rows = new MOID[ds.size()];

         Iterator<DataSourceInfo> iter = ds.iterator();
         // The loop runs by the array length, so the iterator advances exactly once per entry.
         for (int i = 0; i < rows.length; i++ )
         {
            Map element = (Map) iter.next();
            // The row id is the entry's "Data Source" value, which DataSourceEntry later compares
            // with each data source name to find its details.
            rows[ i ] = new MOID( getRowClassname(), (String) element.get("Data Source"), this.moid.getResourceId() );
            try
            {
               // Create fails on every call after the first for the same row; the exception is
               // ignored so the existing bean is reused.
               context.getManagementServer().create( rows[ i ], null, null );
            }
            catch( Exception e )
            {
               // not possible to create instance
            }
         }
         return rows;

      }
      catch( Exception e )
      {
         // Any other failure also yields null, which getRowIterator reports as an empty table.
         return null;
      }
   }

   public AxxIterator getAttributes( String[] attribute_names )
   {
      return null;
   }


   public MOID addRow( AttributeList moList ) throws OperationException
   {
      return null;
   }


   public AxxIterator addRows( AttributeList[] moList ) throws OperationException
   {
      return null;
   }


   public void deleteRow( MOID moid ) throws OperationException
   {
   }


   public AxxIterator deleteRows( MOIDList moidList ) throws OperationException
   {
      return EmptyIterator.getInstance();
   }


   public AxxIterator editRows( MoAttributeList[] list ) throws OperationException
   {
      return null;
   }


   public int getBatchSize()
   {
      return 0;
   }


   public void clear() throws OperationException
   {
   }


   public int getAccess()
   {
      return 0;
   }


   public String getRowClassname()
   {
      // Used both to name the row MOIDs and as the class the server creates for each row.
      return DataSourceEntry.class.getName();
   }


   public AxxIntConstraint getRowsConstraint()
   {
      return null;
   }


   public Map getDefaultValues()
   {
      return null;
   }
}
