/*
 * Builds maps from a configured source class name to a renderer or editor component, filtered to
 * classes assignable to a given interface. Entries come from the "components" list and then the
 * "applicationcomponents" list of Env. getRenderers and getEditors cache one instantiated map per
 * interface in static maps, so configuration is read once per interface.
 */
package no.dravivio.client.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.dravivio.client.gui.table.AxxTableRenderer;
import no.dravivio.client.gui.table.AxxTableRendererEditor;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;

public class RendererEditorUtil
{
  public final static String RENDERERS = "renderers";
  public final static String EDITORS = "editors";

  /**
   * Keyed by the requested interface Class, with null as its own key; an entry is never refreshed
   * once stored.
   */
  private final static Map renderers = new HashMap();
  private final static Map editors = new HashMap();
  
  public static class Item
  {
    public Class cls;
    public Env env;
    
    public Item(Class cls, Env env)
    {
      this.cls = cls;
      this.env = env;
    }
  }
  
  @SuppressWarnings("unchecked")
  public static Map getRenderers(Class checkInterface)
  {
    Map result = (Map)renderers.get(checkInterface);
    if (result == null)
      renderers.put(checkInterface, result = getMapping(RENDERERS, checkInterface, true));
    
    return result;
  }
  

  @SuppressWarnings("unchecked")
  public static Map getEditors(Class checkInterface)
  {
    Map result = (Map)editors.get(checkInterface);
    if (result == null)
      editors.put(checkInterface, result = getMapping(EDITORS, checkInterface, true));
    
    return result;
  }

  /**
   * With instantiate false each value is an Item holding the class and its Env; with true it is a
   * new instance given that Env as config. Application entries are put after platform ones, so a
   * repeated source name keeps the application's component.
   */
  @SuppressWarnings("unchecked")
  public static Map getMapping(String type, Class checkInterface, boolean instantiate)
  {
    Env platformResources = Env.getInstance().getEnv("components");
    Env applicationResources = Env.getInstance().getEnv("applicationcomponents");
        
    Map map = new HashMap();
    ArrayList list = new ArrayList();

    if (platformResources != null) {
      list.addAll(platformResources.getList(type));
    }

    if (applicationResources != null) {
      list.addAll(applicationResources.getList(type));
    }
    if (list != null)
    {
      int num = list.size();
      String source = null;
      
      for (int i=0; i < num; i++)
      {
        try
        {
          Env env = (Env)list.get(i);
          source = env.getString("class");
          String destination = env.getString("component");
          // A null component name or an unknown class throws here and only this entry is skipped.
          Class cls = Class.forName(destination);
          // Only components implementing checkInterface are accepted when one is given.
          if (checkInterface == null || checkInterface.isAssignableFrom(cls))
          {
            if (!instantiate)
            {
              map.put(source, new Item(cls, env));
            }
            else
            {
              // Requires a public no-argument constructor; otherwise this entry is logged and
              // skipped.
              Object object = cls.newInstance();
              if (object instanceof AxxTableRendererEditor)
                ((AxxTableRendererEditor)object).setConfig(env);
              else if (object instanceof AxxTableRenderer)
                ((AxxTableRenderer)object).setConfig(env);
              map.put(source, object);
            }
          }
          // Reset so a failure before the next class name is read logs null rather than this
          // entry's name.
          source = null;
        }
        catch (Throwable t)
        {
          // Throwable is caught so errors from class loading or construction skip one entry
          // without stopping the loop.
          Logger.getLogger().error("Failed creating component for "+source, t);
        }
      }
    }
    return map;
  }
}
