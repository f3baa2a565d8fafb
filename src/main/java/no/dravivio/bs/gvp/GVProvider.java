package no.dravivio.bs.gvp;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import no.dravivio.bs.dyndata.DataSubscription;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.DefaultMo;
import no.dravivio.mgt.MOID;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The Graphical View Provider. Maps are XML documents in the "map" data source (templates in the
 * "template" one), read through the GraphicalCacheService; the default map of an object is the
 * map named after its class.
 */
public class GVProvider extends DefaultMo implements GVProviderMBean {

    static final long serialVersionUID = -2018845213770613342L;

    public static final Logger log = Logger.getLogger();

    /**
     * Static, so the resolver configuration is read once for all providers, not once per instance.
     */
    private static boolean resolversLoaded = false;

    public GVProvider() {
        loadResolvers();
    }

    /**
     * Registers the configured variable resolvers once.
     */
    private static synchronized void loadResolvers() {
        if (!resolversLoaded) {
            // Set before loading, so a failed load is only warned about once and never retried.
            resolversLoaded = true;
            try {
                VariableResolverFactory.loadConfig();
            } catch (Exception e) {
                log.warn("No variable resolvers configured, using the default ones", e);
            }
        }
    }

    public String getDefaultMapId(MOID moid) {
        // For a class named Router this is DS_MAP followed by "://Router.map".
        return GraphicalCacheService.DS_MAP + "://" + moid.getClassname() + ".map";
    }

    public ReadResponse loadMap(String mapId) {
        return loadMap(mapId, null);
    }

    public ReadResponse loadMap(String mapId, MOID source) {
        try {
            // A template (template://...) is read from the templates, any other map from the maps.
            String storage = GraphicalCacheService.DS_MAP;
            // An id without the map prefix is used as the path unchanged.
            String path = mapId.replaceFirst(GraphicalCacheService.DS_MAP + "://", "");
            if (mapId.startsWith(GraphicalCacheService.DS_TEMPLATE + "://")) {
                storage = GraphicalCacheService.DS_TEMPLATE;
                // The + 3 skips the "://" after the data source name.
                path = mapId.substring(storage.length() + 3);
            }
            GraphicalCacheService cache = (GraphicalCacheService) ServiceLocator.getInstance().lookup("GraphicalCacheService", true);
            byte[] content = (byte[]) cache.get(storage, path);
            // A missing map gives null, as a failed read or parse does; callers must check for it.
            if (content == null) {
                log.warn("No map " + mapId);
                return null;
            }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            Document document = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(content));
            DataSubscription subscription = null;
            // Without a source the map is returned as stored, with no subscription.
            if (source != null) {
                // Variables are resolved first, so the subscriptions are read from the resolved
                // document.
                resolveParams(document, source);
                subscription = new SubscriptionFactory().getDataSubcriptions(document, source);
            }
            return new ReadResponse(mapId, document, subscription);
        } catch (Exception e) {
            log.error("Could not load map " + mapId, e);
            return null;
        }
    }

    /**
     * Resolves the %VARIABLE%s of every attribute of the document for the source object.
     */
    private void resolveParams(Document document, MOID source) {
        // "*" matches every element at any depth, not only the children of the root.
        NodeList elems = document.getElementsByTagName("*");
        for (int i = 0; i < elems.getLength(); i++) {
            NamedNodeMap atts = elems.item(i).getAttributes();
            for (int j = 0; j < atts.getLength(); j++) {
                Attr attr = (Attr) atts.item(j);
                // Only attributes that hold the escape string are handed to the resolver.
                if (attr.getValue().indexOf(ParamFactory.ESCAPE) != -1) {
                    ParamFactory.resolveVariables(attr, source);
                }
            }
        }
    }
}
