/*
 * Exposes one data source's connection details as a management bean, found by matching this bean's
 * object id against the data source names held by storage. Each getter calls readDataSource, which
 * scans the whole storage list on every call, so nothing is cached between attribute reads. A
 * getter returns an empty string when no entry matches or when the storage lookup fails.
 */
package no.dravivio.coreim.sysmgt;

import java.util.Iterator;
import java.util.List;

import no.dravivio.common.Logger;
import no.dravivio.common.db.DataSourceInfo;
import no.dravivio.common.db.Storage;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;

public class DataSourceEntry extends DefaultDynamicMBean
{
   private static Logger log = Logger.getLogger();


   public DataSourceEntry( MBeanInfo pMbInfo)
   {
      super( pMbInfo);
   }

   /**
    * Returns the first entry whose name equals the object id. It returns null both when nothing
    * matches and when storage throws, and it logs the not-found warning in both cases.
    */
   private DataSourceInfo readDataSource()
   {
      String oid = moid.getObjectId().getId();

      try
      {
         List ds = Storage.getInstance().getDatasourceInfo();
         Iterator iter = ds.iterator();
         while (iter.hasNext())
         {
            DataSourceInfo element = (DataSourceInfo) iter.next();
            String dsName = element.getDataSourceName();
            if (oid.equals(dsName))
            {
               return element;
            }
         }
      }
      catch (Exception e)
      {
         log.error("Could not retrieve data source", e);
      }
      log.warn("Data Source not found for OID :" + oid);

      return null;
   }

   public String getStorageBackend()
   {
      DataSourceInfo ds = readDataSource();
      if (ds != null)
      {
         return ds.getStorageBackend();
      }
      // An empty string rather than null keeps the attribute readable when the data source has
      // gone.
      return "";
   }

   public String getJDBCVersion()
   {
      DataSourceInfo ds = readDataSource();
      if (ds != null)
      {
         return ds.getJDBCVersion();
      }
      return "";
   }

   public String getURL()
   {
      DataSourceInfo ds = readDataSource();
      if (ds != null)
      {
         return ds.getURL();
      }
      return "";
   }

   public String getUser()
   {
      DataSourceInfo ds = readDataSource();
      if (ds != null)
      {
         return ds.getUserName();
      }
      return "";
   }

   public String getDescription()
   {
      DataSourceInfo ds = readDataSource();
      if (ds != null)
      {
         return ds.getDescription();
      }
      return "";

   }
}
