package no.dravivio.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plugins of one kind, by id (the IPlugin id, or the short class name).
 */
public class PluginContainer {

    private Map<String, Object> plugins = new LinkedHashMap<String, Object>();

    void add(Object plugin) {
        // The id is the IPlugin id, else the class name after the last dot, e.g. a.b.Foo gives
        // Foo.
        String id = plugin instanceof IPlugin ? ((IPlugin) plugin).getPluginId()
                : plugin.getClass().getName().substring(plugin.getClass().getName().lastIndexOf('.') + 1);
        // A later plugin of the same id replaces the earlier one but keeps its first position.
        plugins.put(id, plugin);
    }

    /** @return the plugin of the id, or null */
    public Object getPlugin(String id) {
        return plugins.get(id);
    }

    /** @return a new list of all plugins */
    public ArrayList getPlugins() {
        return new ArrayList(plugins.values());
    }
}
