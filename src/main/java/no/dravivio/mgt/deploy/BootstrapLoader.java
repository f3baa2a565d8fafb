/*
 * Sets up deployment when the management server boots. init resolves the services it needs through
 * the ServiceLocator, and builds its own equipment loader and relation-type deployer when none is
 * registered. startup then deploys relation types, loads MBeans for the configured equipment ids,
 * and creates the database schema before it calls the base startup. init must run before startup,
 * because the fields startup uses are filled only in init. Schema creation is tracked in a
 * properties file, so it happens on a first boot and is then switched off.
 */
package no.dravivio.mgt.deploy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import no.dravivio.common.Logger;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.common.db.DataSourceInfo;
import no.dravivio.common.db.IStorage;
import no.dravivio.common.db.Storage;
import no.dravivio.mgt.EquipmentLoader;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.relation.InvalidRelationTypeException;
import no.dravivio.mgt.relation.RelationService;
import no.dravivio.mgt.relation.RelationType;

public class BootstrapLoader extends DefaultBaseService {
    static Logger log = Logger.getLogger();
    private EquipmentLoader eqLoader;
    private MBeanDeployer deployer;
    private RelationService relService;
    private ConfigManager configMgr;

    private static final String SCHEMA_PROP = "../datastore/schema.properties";
    private static final String PROP_BOOTSTRAP_DBSCHEMA = "DBSchema.bootstrap";
    private final static String PROP_RELTYPES_LOAD = "RelationTypes.load";
    private final static String PROP_MBEANS_LOAD = "MBean.load";

    private static final String SERVICE_RELATIONSERVICE = "RelationService";
    private static final String SERVICE_CONFIGMANAGER = "ConfigManager";
    private static final String SERVICE_EQUIPMENTLOADER = "EquipmentLoader";
    private static final String SERVICE_MANAGEMENTSERVER = "ManagementServer";
    private static final String SERVICE_MBEANDEPLOYER = "MBeanDeployer";

    /**
     * The relation service and config manager are looked up with the flag true, while the
     * equipment loader and deployer are looked up with false and replaced by defaults when the
     * lookup gives null.
     */
    public void init(Properties properties) {
        super.init(properties);
        ServiceLocator locator = ServiceLocator.getInstance();
        relService = (RelationService) locator.lookup(SERVICE_RELATIONSERVICE, true);
        configMgr = (ConfigManager) locator.lookup(SERVICE_CONFIGMANAGER, true);
        eqLoader  = (EquipmentLoader) locator.lookup(SERVICE_EQUIPMENTLOADER, false);
        if (eqLoader==null){
            ManagementServer mgtServer = (ManagementServer) locator.lookup(SERVICE_MANAGEMENTSERVER, true);
            // The fallback loader is built from relService and configMgr, so those two lookups
            // must come before this line.
            eqLoader = new XMLEquipmentLoader(mgtServer, relService, configMgr);
        }
        deployer = (MBeanDeployer) locator.lookup(SERVICE_MBEANDEPLOYER, false);
        if (deployer ==null){
            deployer = new DefaultMBeanDeployer(configMgr, relService);
        }
    }

    /**
     * The order matters: relation types are deployed before MBeans are loaded, and the schema is
     * checked last, just before the base service starts.
     */
    public void startup() {
        loadRelations();
        loadMBeans();
        ensureDBSchemaCreated();
        super.startup();
    }

    /**
     * Deploys relation types for each id in RelationTypes.load. The value is split on spaces,
     * semicolons and commas, and empty pieces are dropped, so "a;b, c" deploys a, b and c in that
     * order. When the property is absent, only the single built-in id is deployed. An empty or
     * all-delimiter value gives no tokens and deploys nothing.
     */
    private void loadRelations() {
        String eqIds = getProperties().getProperty(PROP_RELTYPES_LOAD);
        if (eqIds == null) {
            deployer.deploy("AXXIM");
            return;
        }
        Vector<String> eqList = new Vector<String>();
        StringTokenizer token = new StringTokenizer(eqIds, " ;,");

        while (token.hasMoreTokens()) {
            eqList.add(token.nextToken());
        }
        for (int i = 0; i < eqList.size(); i++) {
            log.info("Loading relationtypes:"+eqList.get(i));
            deployer.deploy(eqList.get(i));
        }
    }

    /**
     * Splits MBean.load the same way as the relation ids and asks the equipment loader to load
     * each id, with null as the first argument. An absent property loads nothing.
     */
    private void loadMBeans(){
        String eqIds = getProperties().getProperty(PROP_MBEANS_LOAD);
        if (eqIds == null) {
            return;
        }
        Vector<String> eqList = new Vector<String>();
        StringTokenizer token = new StringTokenizer(eqIds, " ;,");

        while (token.hasMoreTokens()) {
            eqList.add(token.nextToken());
        }
        for (int i = 0; i < eqList.size(); i++) {
            log.info("Loading beans for :"+eqList.get(i));
            eqLoader.load(null, eqList.get(i));
        }
    }

    /**
     * A missing file means a first boot, so schema.create is set to true. An existing file is read
     * as is. If reading fails, schema.create is forced to false, so no creation is attempted. The
     * path is relative to the process working directory.
     */
    private Properties loadSchemaProperties() {
        Properties p = new Properties();
        File f = new File(SCHEMA_PROP);
        if (f.exists()) {
            try {
                p.load(new FileInputStream(f));
            } catch (Exception e) {
                log.error("Could not load schema properties", e);
                p.setProperty("schema.create", "false");
            }
        } else {
            p.setProperty("schema.create", "true");
        }
        return p;
    }

    /**
     * DBSchema.bootstrap turns the check off only when it equals "false", ignoring case. An absent
     * value or any other value, for example "no", leaves it on.
     */
    private void ensureDBSchemaCreated() {
        String do_load_property = getProperties().getProperty(PROP_BOOTSTRAP_DBSCHEMA);
        boolean do_load = true;
        if (do_load_property != null) {
            do_load = !"false".equalsIgnoreCase(do_load_property);
        }
        if (do_load) {
        Properties prop = loadSchemaProperties();
        // Only the exact string "true" enables creation. A file that lacks the key falls back to
        // "false".
        boolean doCreate = prop.getProperty("schema.create", "false").equals("true");
            if (doCreate) {
                IStorage st = Storage.getInstance();
                List<DataSourceInfo> dsList = st.getDatasourceInfo();
                Iterator<DataSourceInfo> iter = dsList.iterator();
                while (iter.hasNext()) {
                    DataSourceInfo dsInfo = iter.next();
                    try {
                        // Local data sources are skipped. For each other source, its data view is
                        // requested by name. Any Throwable logs the source and its parameters and
                        // then ends the JVM with status -1, so the file update below is never
                        // reached.
                        if (!dsInfo.isLocal()) {
                            String storageId = dsInfo.getDataSourceName();
                            st.getDataview(storageId);
                        }
                    } catch (Throwable t) {
                        log.fatal("Could not initialize data source " + dsInfo.getDataSourceName());
                        log.fatal("Data source parameters " + dsInfo.toString());
                        log.fatal("Reason : ", t);

                        log.fatal("Terminating TMN server");
                        t.printStackTrace();
                        System.exit(-1);
                    }
                }
                // The flag is written back as false only after every source succeeded, so later
                // boots skip this step. If the write fails, the error is only logged and creation
                // runs again on the next boot.
                try {
                    prop.setProperty("schema.create", "false");
                    prop.store(new FileOutputStream(SCHEMA_PROP), "Database schema properties");
                } catch (IOException e) {
                    log.error("Could not save database schema property file", e);
                }
            }
        }
    }

    /**
     * Registers every RelationType found in the "reltypes" config container for one equipment id,
     * which is requested with the flag true. A type rejected with InvalidRelationTypeException is
     * logged at debug level and skipped, so the rest of the types are still added. deploy is
     * synchronized on the deployer instance.
     */
    public static class DefaultMBeanDeployer implements MBeanDeployer{
        private ConfigManager configMgr;
        private RelationService relService;

        public DefaultMBeanDeployer(ConfigManager configMgr, RelationService relService){
            this.relService = relService;
            this.configMgr = configMgr;
        }
        public synchronized void deploy(String eqId) {
            ConfigTypeManager r_typemgr;
            ConfigContainer r_cont;

            r_typemgr = configMgr.getTypeManager("reltypes");
            r_cont = r_typemgr.getContainer(eqId, true);

            Iterator<RelationType> reltypes = r_cont.values().iterator();
            while (reltypes.hasNext()) {
                // Declared outside the try so the catch block can name the type that failed.
                RelationType rt = null;
                try {
                    rt = reltypes.next();
                    relService.addRelationType(rt);
                } catch (InvalidRelationTypeException ex) {
                    log.debug("Unable to create RelationType '" + rt + "': " + ex.getMessage());
                }
            }
        }
    }
}
