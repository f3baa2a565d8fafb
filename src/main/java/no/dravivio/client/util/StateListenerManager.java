/*
 * Lazily created singleton holding state listeners read from every ".statelisteners.xml" file
 * under the client config root. Each "listeners" entry becomes one GUIMOIDStateListener per source
 * MOID, with a type index, attribute, mapping, tooltip, label layout and condition. refresh picks
 * the listeners whose MOID pattern fits a given GUIMOID and calls them in list order. cleanUp
 * forwards to each listener. The list is filled only in the constructor.
 */
package no.dravivio.client.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.client.gui.ClientUtil;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.ResourceRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OID;
import no.dravivio.mgt.RID;

public class StateListenerManager implements ICleanUp
{
  private static StateListenerManager instance;
  private static Logger log = Logger.getLogger(StateListenerManager.class);
  private ArrayList<GUIMOIDStateListener> listeners = new ArrayList<GUIMOIDStateListener>();
  
  private StateListenerManager()
  {
    Map<String, String> checkMap = new HashMap<String, String>();
    
  	File[] allfiles = ResourceRepository.getInstance().listFiles(new File(ClientUtil.configRoot), new StateListenersFileFilter(), true);
    for (int f = 0; f < allfiles.length; f++) {
      File cFile = allfiles[f];
      // Files listed but no longer present are skipped.
      if (ResourceRepository.getInstance().exists(cFile))  {
        Env config = new Env(cFile.getPath(), false);
        ArrayList<Env> list = config.getList("listeners");
        
        if (list != null)
        {
          Iterator<Env> i = list.iterator();
          while (i.hasNext())
          {
            // A missing or unknown type string leaves 10, the same index as "label".
            int type = 10;
            Env lcfg = i.next();
            
            String typeStr = lcfg.getString("type");
            
            if (typeStr != null)
            {
              // the position in this array is the listener type
              String[] types = {"top_left", "top_right", "bottom_left", "bottom_right",
                  "bottom", "center", null,
                  null, null, null, "label", "icon"};
            
              for (int j = 0; j < types.length; j++)
              {
                if (typeStr.equals(types[j]))
                {
                  type = j;
                  break;
                }
              }
            }
            
            String att = lcfg.getString("attribute");
            String labelLayout = lcfg.getString("label");
            // Refresh defaults to true when the entry does not set it.
            boolean ref = lcfg.getBoolean("refresh", true);
            List<Env> multiMoids = lcfg.getList("moids");
            String cls = lcfg.getString("moid.class");
            String oid = lcfg.getString("moid.oid");
            String ridStr = lcfg.getString("moid.rid");
            Env mapping = lcfg.getEnv("mapping");
            Env tooltip = lcfg.getEnv("tooltip");
            Env condition = lcfg.getEnv("condition"); // Allows defining a condition for whether a listeners actually has effect or not.
            
            RID rid = (ridStr == null ? null : new RID(ridStr)); 
            
            MOID[] listener_src = null;
            // Without a "moids" list one MOID is built from moid.class, moid.oid and moid.rid; any
            // of these may be null, which later acts as a wildcard in matching.
            if (multiMoids == null)
            {
              listener_src = new MOID[1];
              listener_src[0] = new MOID(cls, oid, rid);
            }
            else
            {
              // More than one item is defined for source.
              List<MOID> holder = new ArrayList<MOID>();
              
              Iterator<Env> i2 = multiMoids.iterator();
              
              while (i2.hasNext())
              {
                Env next_moid = i2.next();
                
                String next_cls = next_moid.getString("moid.class");
                String next_oid = next_moid.getString("moid.oid");
                String next_ridStr = next_moid.getString("moid.rid");
                RID next_rid = (next_ridStr == null ? null : new RID(next_ridStr));
                
                holder.add(new MOID(next_cls, next_oid, next_rid));
              }
              
              listener_src = new MOID[holder.size()];
              listener_src = holder.toArray(listener_src);
            }
            
            if (listener_src != null)
            {
              for (int j = 0; j < listener_src.length; j++)
              {
                // Always add a real guimoidlistener for the MOID based on attribute.
                GUIMOIDStateListener l = new GUIMOIDStateListener(att, listener_src[j], type, mapping, tooltip, labelLayout, ref, condition);
                
                // The key joins the MOID text and the type; a repeat is only warned about and the
                // listener is still added.
                String key = listener_src[j]+"; TYPE:"+type;
                if (checkMap.containsKey(key))
                  log.warn("Duplicate listeners : "+key+"?");
                
                checkMap.put(key, "OK");
                listeners.add(l);
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Synchronized so concurrent first calls build a single instance; getInstance calls this on
   * first use.
   */
  public static synchronized void create()
  {
    if (instance == null)
      instance = new StateListenerManager();
  }
  
  public static synchronized StateListenerManager getInstance()
  {
    if (instance == null)
      create();
    return instance;
  }

  public void cleanUp()
  {
    for(int i = 0; i < listeners.size(); i++)
    {
      GUIMOIDStateListener l = listeners.get(i);
      l.cleanUp();
    }
  }
  
  /**
   * A listener fits when its class is unset, equals the MOID's class, or the management service
   * reports the MOID as an instance of it; then its oid and rid must each be null or equal. E.g.
   * class set, oid null, rid set matches every instance on that resource.
   */
  private ArrayList<GUIMOIDStateListener> findMatchingListeners(MOID moid)
  {
    ArrayList<GUIMOIDStateListener> list = new ArrayList<GUIMOIDStateListener>();
    
    Iterator<GUIMOIDStateListener> i = listeners.iterator();
    while (i.hasNext())
    {
      GUIMOIDStateListener l = i.next();
      
      MOID m = l.getMOID();
      String cls = m.getClassname();
      if (cls != null)
      {
        if (cls.equals(moid.getClassname()))
          cls = null;
        else
        {
          try
          {
            if (MgtUtil.getInstance().getMgtService().isInstanceOf(moid, cls))
              cls = null;
          }
          catch (Exception e)
          {
            // If the instance check throws, cls stays set and this listener is left out.
            log.warn("Unexpected error when pairing statelisteners", e);
          }
        }
      }
      if (cls == null)
      {
        OID oid = m.getObjectId();
        if (oid != null && !oid.equals(moid.getObjectId()))
          continue;

        RID rid = m.getResourceId();        
        if (rid != null && !rid.equals(moid.getResourceId()))
          continue;

        list.add(l);
      }
    }
    
    // Conflict checks run only when debug logging is on.
    if (log.isDebugEnabled())
      checkForConflicts(moid, list);
    
    return list;    
  }
  
  public void refresh(GUIMOID moid)
  {
    // Only the first matching listener receives true, so the first call can be told apart from
    // later ones.
    boolean first = true;
    
    ArrayList<GUIMOIDStateListener> l = findMatchingListeners(moid);
    Iterator<GUIMOIDStateListener> i = l.iterator();
    while (i.hasNext())
    {
      GUIMOIDStateListener listener = i.next();
      listener.refreshState(moid, first);
      moid.setRefreshed(true);
      first = false;
    }
  }

  public void lazyRefresh(GUIMOID moid)
  {
    // Refreshes at most once until the refreshed flag is cleared; it is set here too, so a MOID
    // with no matching listener is not searched again.
    if (!moid.isRefreshed())
    {
      refresh(moid);
      moid.setRefreshed(true);
    }
  }
  
  /**
   * Warns once for each listener whose type was already taken by an earlier match, naming the
   * first MOID and the later one.
   */
  @SuppressWarnings("unchecked")
  private void checkForConflicts(MOID src, ArrayList<GUIMOIDStateListener> list)
  {
    Map<String, MOID> checkMap = new HashMap<String, MOID>();
    if (list.size() > 1)  {
      Iterator<GUIMOIDStateListener> iterator = list.iterator();
      while (iterator.hasNext()) {
        GUIMOIDStateListener sl = iterator.next();
        String id = "" + sl.getListenerType();
        if (checkMap.containsKey(id))  {
          String conflict = checkMap.get(id) + " - " + sl.getMOID(); 
          log.warn("Possible conflict in listners for "+src + " --> " + conflict);
        }
        else {
          checkMap.put(id, sl.getMOID());
        }
      }
    }
  }
  
  private static final String file_extension = ".statelisteners.xml";
  
	/**
	 * Accepts files by name suffix only, without regard to case of the rest of the name.
	 */
	static class StateListenersFileFilter implements FileFilter
	{
		public boolean accept(File file)
		{
			if(file.getName().endsWith(file_extension))
				return true;
			return false;

		}
	}
}
