/*
 * Reads a workflow configuration XML file once and creates workflow engines by id from it. init
 * parses the file with ConfigHandler, which maps each workflow id to a ConfigHolder holding engine
 * class, optional model class and XPDL directory and file. createWorkflowEngine looks up that
 * holder and builds the engine by reflection, choosing a three-string constructor for .xpdl-backed
 * entries and a no-argument one otherwise. Parse and build failures are rethrown as
 * ApplicationException.
 */
package no.dravivio.im.common.wfm;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import no.dravivio.common.msg.ApplicationException;
import no.dravivio.im.common.wfm.impl.AbstractWFModel;
import no.dravivio.im.common.wfm.impl.GenericEngine;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is using the FACTORY / SINGLETON pattern
 *
 */
public class EngineFactory {

    /**
     * Config file
     */
    public final static String CONFIG_FILE = "../res/config/wfm/WorkflowFactory.wffac.xml";

    private Map configMap=null;
    /**
     * Created on the first getInstance call; if init throws, it stays null and the next call
     * parses again.
     */
    private static EngineFactory instance=null;

    private EngineFactory(){
        init();
    }

    /**
     * Singleton.
     *
     * @return workflow factory instance
     */
    public static synchronized EngineFactory getInstance(){
        if(instance==null){
            instance=new EngineFactory();
        }
        return instance;
    }

    /**
     * Sax parser for parsing workflow config
     */
    public class ConfigHandler extends DefaultHandler {
        private ConfigHolder  configHolder=null;
        /**
         * Filled during parsing and taken over by init after parse returns; keys are the workflow
         * id attributes.
         */
        private Map configMap=new HashMap();

        /**
         * SAX parser override
         *
         * @param uri the uri
         * @param localName the local name
         * @param qName the qualified name
         * @param attributes xml attributes
         * @throws SAXException if something goes wrong during parsing
         */
        @Override
        public void startElement(String uri, String localName,
                                 String qName, Attributes attributes) throws SAXException {
            // Elements are matched by qName, and only workflow and xpdl elements are acted on; all
            // others are ignored.
            if(qName.equals("workflow")){
                String id=attributes.getValue("id");
                String engineCls=attributes.getValue("engine");
                String modelCls=attributes.getValue("model");
                configHolder=new ConfigHolder(id,engineCls,modelCls);
                // A repeated id aborts parsing by throwing ApplicationException, with the first
                // entry left in the map.
                if(configMap.containsKey(id)){
                    throw new  ApplicationException("Duplicate workflow engine id = "+id);
                }else{
                    configMap.put(id,configHolder);
                }
            }else if(qName.equals("xpdl")){
                String path=attributes.getValue("directory");
                String file=attributes.getValue("file");
                // The xpdl values go to the holder of the most recent workflow element, so each
                // xpdl element must follow its workflow element.
                configHolder.setPath(path);
                configHolder.setFile(file);
            }
        }

        /**
         * Get config map
         * @return map
         */
        public Map getConfigMap(){
            return configMap;
        }
    }


    /**
     * Id, engine class and model class are fixed when the workflow element opens; path and file
     * stay null unless an xpdl element follows.
     */
    private static class ConfigHolder{
        private final String id;
        private final String engineClass;
        private final String modelClass;
        private String file;
        private String path;

        public ConfigHolder(String id, String engineClass, String modelCls) {
            this.id = id;
            this.engineClass = engineClass;
            this.modelClass = modelCls;
        }


        @Override
        public String toString(){
            // Appears in the createWorkflowEngine failure message, naming the entry by id and
            // engine class only.
            return "Engine config :id="+id+", class="+engineClass;
        }

        public void setFile(String file) {
            this.file = file;
        }

        protected String getPath() {
            return path;
        }

        protected void setPath(String path) {
            this.path = path;
        }

        protected String getEngineClass() {
            return engineClass;
        }

        protected String getFile() {
            return file;
        }

        protected String getId() {
            return id;
        }

        protected String getModelClass() {
            return modelClass;
        }
    }




    /**
     * Initialize
     */
    private void init(){
        try {
            SAXParserFactory factory=SAXParserFactory.newInstance();
            factory.setValidating(false);
            ConfigHandler hdl=new ConfigHandler();
            // The relative CONFIG_FILE path is resolved against the process working directory.
            factory.newSAXParser().parse(new File(CONFIG_FILE),hdl);
            configMap=hdl.getConfigMap();

        } catch (SAXException e) {
            throw new ApplicationException("The Workflow factory configuration. " +
                    "The XML document may not be wellformed.",e);
        } catch (ParserConfigurationException e) {
            throw new ApplicationException("General parser error",e);
        } catch (IOException e) {
            throw new ApplicationException("Workflow factory configuration not found",e);
        }
    }

    /**
     * Create a workflow
     *
     * @param workflowId the workflow id
     * @return workflow
     */
    public WFEngine createWorkflowEngine(String workflowId){
        WFEngine wf=null;
        ConfigHolder ch = (ConfigHolder) configMap.get(workflowId);
        // An id absent from the configuration gives a null result, not an exception.
        if(ch!=null){
            try {
                String file=ch.getFile();
                String clsName=ch.getEngineClass();
                // A file ending in .xpdl selects the constructor taking workflow id, directory and
                // file; for id X, directory d and file a.xpdl it calls that constructor with X, d,
                // a.xpdl.
                if(file!=null && file.endsWith(".xpdl")){
                    Class cls=Class.forName(clsName);
                    Class[] argsClass=new Class[]{String.class,String.class,String.class};
                    Constructor constructor=cls.getConstructor(argsClass);
                    Object[] intArgs=new Object[]{workflowId,ch.getPath(),ch.getFile()};

                    GenericEngine gwf=(GenericEngine)constructor.newInstance(intArgs);
                    String modelCls=ch.getModelClass();
                    // The model class is optional; when given, it is built through its no-argument
                    // constructor and attached to the engine.
                    if(modelCls!=null){
                        AbstractWFModel model=(AbstractWFModel)Class.forName(modelCls).newInstance();
                        gwf.setModel(model);
                    }
                    wf=gwf;
                } else{
                    // Without an .xpdl file the engine needs an accessible no-argument
                    // constructor, and the model class and directory go unused.
                    Class cls=Class.forName(clsName);
                    wf=(WFEngine)cls.newInstance();

                }
            } catch (Exception e) {
                // Every reflective or cast failure is wrapped here.
                throw new ApplicationException("Failed loading workflow factory config for "+ch.toString(),e);
            }
        }
        return wf;
    }

}
