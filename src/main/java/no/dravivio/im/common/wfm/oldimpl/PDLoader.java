/*
 * Builds a Workflow from an XML process definition by registering a tree of tag handlers with the
 * parent XmlConfigLoader. Each XmlTagMapper lists the handlers for one element's children, and the
 * constructor links them from "Package" down to activities and transitions, with IgnoreHandler
 * entries naming children that get no handling of their own here. The handlers share state through
 * XmlContext: the current Process, Transition and activity, plus the Id and Name of the Activity
 * being read. The order of elements matters: a WorkflowProcesses element stores the Workflow
 * before any process ends, Activity saves Id and Name before its Implementation creates the
 * activity, and that activity must exist before the activity-level extended attributes set its
 * states.
 */
package no.dravivio.im.common.wfm.oldimpl;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigManagerImpl;
import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.IgnoreHandler;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PDLoader extends XmlConfigLoader {
    
    /**
     * Key under which the finished Workflow is stored in the config container and read back by
     * callers.
     */
    public static final String CONFIGKEY_WORKFLOW = "Workflow";
    
    /**
     * Context keys for the process, transition and activity currently being built.
     */
    private static final String CONFIGKEY_PROCESS = "Process";
    private static final String CONFIGKEY_TRANSITION = "Transistion";
    private static final String CONFIGKEY_ACTIVITY = "Activity";
    
    /**
     * One mapper per parent element; the mapper decides which handler receives each child element.
     */
    private XmlTagMapper packageMap = new XmlTagMapper();
    private XmlTagMapper wfpsMap = new XmlTagMapper();
    private XmlTagMapper wfpMap = new XmlTagMapper();
    private XmlTagMapper activitiesMap = new XmlTagMapper();
    private XmlTagMapper activityMap = new XmlTagMapper();
    private XmlTagMapper activityExtAttsMap = new XmlTagMapper();
    private XmlTagMapper implMap = new XmlTagMapper();
    private XmlTagMapper toolMap = new XmlTagMapper();
    private XmlTagMapper extAttsMap = new XmlTagMapper();
    private XmlTagMapper transitionsMap = new XmlTagMapper();
    private XmlTagMapper transitionMap = new XmlTagMapper();
    private XmlTagMapper tranExtAttsMap = new XmlTagMapper();    
    
    private XmlTagHandler topHdl = new XmlTagHandler("Package",packageMap);
    /**
     * Creates an empty Workflow per WorkflowProcesses element and stores it in the container
     * before any process is read.
     */
    private XmlTagHandler wfpsHdl = new XmlTagHandler("WorkflowProcesses",wfpsMap) {
    	public void startElement(Attributes atts, XmlContext context) {
    		Workflow w = new Workflow();
    		addConfig(CONFIGKEY_WORKFLOW,w);
    	}
    };
    private XmlTagHandler wfpHdl = new XmlTagHandler("WorkflowProcess",wfpMap) {
    	// The new process lives only in the context until its element ends.
    	public void startElement(Attributes atts, XmlContext context) {
    		Process p = new Process();
    		context.set(CONFIGKEY_PROCESS,p);
    	}
    	public void endElement(XmlContext context) {
    		// committ process
    		ConfigContainer cc = getCurrentContainer();
    		// Relies on the Workflow stored by the WorkflowProcesses handler in the same
    		// container.
    		Workflow w = (Workflow)cc.get(CONFIGKEY_WORKFLOW);
    		Process p = (Process)context.get(CONFIGKEY_PROCESS);
    		w.addProcess(p);
    	}
    };
    
    // Transitions code
    private XmlTagHandler transitionsHdl = new XmlTagHandler("Transitions",transitionsMap);
    private XmlTagHandler transitionHdl = new XmlTagHandler("Transition",transitionMap) {
    	public void startElement(Attributes atts, XmlContext context) {
    	    // create a new transition
    	    Transition t = new Transition();
    	    // add the transition to the proces
    	    t.setId(atts.getValue("Id"));
    	    // Ids, name and the From and To activity ids come straight from the element's
    	    // attributes; activity ids are not checked against the process's activities here.
    	    t.setName(atts.getValue("Name"));
    	    t.setFromActivityId(atts.getValue("From"));
    	    t.setToActivityId(atts.getValue("To"));
    		// Transitions are only reachable inside a WorkflowProcess, so a process is always in
    		// the context here.
    		Process p = (Process)context.get(CONFIGKEY_PROCESS);
    	    p.addTransition(t);
    	    
    	    // set the transition as context
    	    context.set(CONFIGKEY_TRANSITION,t);
    	}
    	public void endElement(XmlContext context) {
            // make the transition immutable
    	    Transition t = (Transition)context.get(CONFIGKEY_TRANSITION);
    	    // The end tag fires after the nested extended attributes, so condition and default are
    	    // set before the transition becomes immutable.
    	    t.setImmutable(true);
    	}    	
    };
    /**
     * Kept apart from the activity mappers because an ExtendedAttribute under a transition sets
     * condition and default, not class or state.
     */
    private XmlTagHandler tranExtAttsHdl = new XmlTagHandler("ExtendedAttributes",tranExtAttsMap);
    private XmlTagHandler tranExtAttHdl = new XmlTagHandler("ExtendedAttribute") {
    	public void startElement(Attributes atts, XmlContext context) {
    		Transition t = (Transition)context.get(CONFIGKEY_TRANSITION);
    		// The condition is stored as raw text; Default is true only for the exact value "YES",
    		// and other names are ignored.
    		if(atts.getValue("Name").equals("Condition")) {
    			String condition = atts.getValue("Value");
    			t.setCondition(condition);
    		} else if(atts.getValue("Name").equals("Default")) {
        		String val = atts.getValue("Value");
    			t.setDefault(val.equals("YES"));
    		}
    	}
    };
    // end transitions code
    
    private XmlTagHandler activitiesHdl = new XmlTagHandler("Activities",activitiesMap);
    private XmlTagHandler activityHdl = new XmlTagHandler("Activity",activityMap) {
        
        public void startElement(Attributes atts, XmlContext context) {
            // Only remembered here; the activity object is created later by the Tool or No
            // handler, which reads these back.
            context.set("Id",atts.getValue("Id"));
            context.set("Name",atts.getValue("Name"));
        }
    };
    private XmlTagHandler implHdl = new XmlTagHandler("Implementation",implMap);
    private XmlTagHandler toolHdl = new XmlTagHandler("Tool",toolMap);
    private XmlTagHandler extAttsHdl = new XmlTagHandler("ExtendedAttributes", extAttsMap);
    private XmlTagHandler extAttHdl = new XmlTagHandler("ExtendedAttribute") {
        
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            // Only the "Class" attribute creates an activity; its Value must name a
            // GenericActivity subclass with a no-argument constructor.
            if(atts.getValue("Name").equals("Class")) {
                String clazz = atts.getValue("Value");
                GenericActivity act = null;
                try {
                    act = (GenericActivity)Class.forName(clazz).newInstance();
                } catch (Exception e) {
                    log.error("Could not load Activity class : " + clazz,e);
                    e.printStackTrace();
                    // Wrapping the failure in SAXException aborts the whole parse instead of
                    // leaving the process without this activity.
                    throw new SAXException(e);
                }                
                Process p = (Process)context.get(CONFIGKEY_PROCESS);
                String id = context.getString("Id");
                String name = context.getString("Name");
                
                // add base inatilization on activity
                act.setId(id);
                act.setName(name);
                
                p.addActivity(act);        
                // Becomes the current activity for the DefaultState and ActiveState attributes
                // that follow.
                context.set(CONFIGKEY_ACTIVITY,act);
            }
        }
    };
    
    // activities without implementation become manual activities
    private XmlTagHandler noImplHdl = new XmlTagHandler("No") {
    
        // A "No" implementation element produces a ManualActivity, given the same id, name and
        // registration as a class-based one.
        public void startElement(Attributes atts, XmlContext context) {
            Process p = (Process)context.get(CONFIGKEY_PROCESS);
            String id = context.getString("Id");
            String name = context.getString("Name");
            
            GenericActivity act = new ManualActivity();
            
            // add base inatilization on activity
            act.setId(id);
            act.setName(name);
                        
            p.addActivity(act);        
            context.set(CONFIGKEY_ACTIVITY,act);
        }
    };
    
    /**
     * ExtendedAttributes directly under Activity, as opposed to those under Tool, which choose the
     * activity class.
     */
    private XmlTagHandler activityExtAttsHdl = new XmlTagHandler("ExtendedAttributes", activityExtAttsMap);
    private XmlTagHandler activityExtAttHdl = new XmlTagHandler("ExtendedAttribute") {
        
        public void startElement(Attributes atts, XmlContext context) {
            // Uses the activity created by this Activity's Implementation element, so
            // Implementation must come earlier in the element; other attribute names are ignored.
            if(atts.getValue("Name").equals("DefaultState")) {
                GenericActivity act = (GenericActivity)context.get(CONFIGKEY_ACTIVITY);
                String state = atts.getValue("Value");
                act.setState(state);
            } else if(atts.getValue("Name").equals("ActiveState")) {
                GenericActivity act = (GenericActivity)context.get(CONFIGKEY_ACTIVITY);
                String state = atts.getValue("Value");
                act.setActiveState(state);
            }
        }
    };
    
    public PDLoader() {
        super();
        // Only WorkflowProcesses is processed under Package; the other known header children are
        // ignored.
        packageMap.addHandlers(new XmlTagHandler[]{wfpsHdl,
                new IgnoreHandler("PackageHeader"),
                new IgnoreHandler("RedefinableHeader"),
                new IgnoreHandler("ExtendedAttributes"),
                new IgnoreHandler("ConformanceClass")});
        wfpsMap.addHandler(wfpHdl);
        wfpMap.addHandlers(new XmlTagHandler[]{activitiesHdl,
                transitionsHdl,
                new IgnoreHandler("ExtendedAttributes"),
                new IgnoreHandler("RedefinableHeader"),
                new IgnoreHandler("ProcessHeader"),
                new IgnoreHandler("Participants")});
        activitiesMap.addHandler(activityHdl);
        // Implementation and the activity-level ExtendedAttributes are the only activity children
        // that build anything.
        activityMap.addHandlers(new XmlTagHandler[]{
                implHdl,
                activityExtAttsHdl,
                new IgnoreHandler("Performer"),
                new IgnoreHandler("StartMode"),
                new IgnoreHandler("FinishMode"),
                new IgnoreHandler("TransitionRestrictions"),
                new IgnoreHandler("Description")
        });
        // An implementation is either a Tool, whose extended attributes name a class, or "No",
        // which gives a manual activity.
        implMap.addHandlers(new XmlTagHandler[]{
                toolHdl,
                noImplHdl
        });
        // The same element name reaches different handlers depending on whether its parent is Tool
        // or Activity.
        toolMap.addHandler(extAttsHdl);
        extAttsMap.addHandler(extAttHdl);
        activityExtAttsMap.addHandler(activityExtAttHdl);
        transitionsMap.addHandler(transitionHdl);
        // The Condition child element is ignored; a transition's condition is read from its
        // ExtendedAttribute instead.
        transitionMap.addHandlers(new XmlTagHandler[]{
        		tranExtAttsHdl,
        		new IgnoreHandler("Condition")
        });        
        tranExtAttsMap.addHandler(tranExtAttHdl);
        // Called after every mapper is filled, starting the handler tree at the Package element.
        super.initParser(topHdl);
    }
    
    public static void main(String[] args) {
        // Starts a config manager with empty properties and reads the "wfm" container for "MCN" to
        // obtain the loaded workflow.
        ConfigManager cm = new ConfigManagerImpl(new Properties());
        cm.startup();
        ConfigContainer cc = cm.getContainer("wfm", "MCN", true);
        
        Workflow w1 = (Workflow)cc.get(PDLoader.CONFIGKEY_WORKFLOW);
        // A clone is taken before the states change, so printing both shows whether setting every
        // activity of w1 to "OK" carries over to w2.
        Workflow w2 = (Workflow)w1.clone();
        
        Map<String,GenericActivity> acts = w1.getProcess().getActivityMap();
        Iterator<GenericActivity> iter = acts.values().iterator();
        while(iter.hasNext()) {
            GenericActivity activity = iter.next();
            activity.setState("OK");
        }
        
        System.out.println(w1.toString());
        System.out.println(w2.toString());
        
    }
}
