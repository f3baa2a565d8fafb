package no.dravivio.im.common.wfm.impl;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import no.dravivio.common.msg.ApplicationException;
import no.dravivio.im.common.wfm.oldimpl.Transition;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads a workflow from an XPDL file: the first WorkflowProcess of the package, its Activities and
 * Transitions. An activity is a {@link SubflowActivity} if its Implementation is a SubFlow, else an
 * instance of the class of its "Class" extended attribute (constructor (id, name)), by default a
 * {@link GenericActivity}. The extended attributes "DefaultState" and "ValidationStrategy"
 * (OK_WHEN_CURRENT or OK_WHEN_ALL_SET) set its state and validation. A transition's Condition
 * holds its expression; Type OTHERWISE makes it the default.
 */
public class XPDLLoader {

    private final String directory;

    public XPDLLoader(String directory) {
        this.directory = directory;
    }

    public Workflow loadWorkflow(String file) {
        try {
            Element doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(directory, file)).getDocumentElement();
            // Only the first WorkflowProcess is read. A file without one leaves wfp null, and the
            // NullPointerException below is wrapped like any other load failure.
            Element wfp = (Element) doc.getElementsByTagName("WorkflowProcess").item(0);
            Process process = new Process();
            // getElementsByTagName searches all descendants, so activities nested at any depth
            // below the process are included. The factory is not namespace aware, so only tags
            // written exactly "Activity" match.
            NodeList acts = wfp.getElementsByTagName("Activity");
            for (int i = 0; i < acts.getLength(); i++) {
                process.addActivity(createActivity((Element) acts.item(i)));
            }
            // All activities are added before any transition. This means every From and To
            // activity is already in the process when its transition is added.
            NodeList trans = wfp.getElementsByTagName("Transition");
            for (int i = 0; i < trans.getLength(); i++) {
                process.addTransition(createTransition((Element) trans.item(i)));
            }
            return new Workflow(process);
        } catch (Exception e) {
            throw new ApplicationException("Could not load workflow " + file + " from " + directory, e);
        }
    }

    private AbstractActivity createActivity(Element e) throws Exception {
        String id = e.getAttribute("Id");
        String name = e.getAttribute("Name");
        // A SubFlow anywhere below the activity takes precedence, and the activity's extended
        // attributes are then ignored.
        NodeList sub = e.getElementsByTagName("SubFlow");
        if (sub.getLength() > 0) {
            return new SubflowActivity(id, name, ((Element) sub.item(0)).getAttribute("Id"));
        }
        String clazz = getExtendedAttribute(e, "Class");
        // The class must extend AbstractActivity and have a public (String, String) constructor.
        // Otherwise the resulting exception fails the whole load.
        AbstractActivity act = clazz == null ? new GenericActivity(id, name)
            : (AbstractActivity) Class.forName(clazz).getConstructor(String.class, String.class).newInstance(id, name);
        String state = getExtendedAttribute(e, "DefaultState");
        if (state != null) {
            act.setState(state);
        }
        // A missing or unrecognised strategy name leaves the activity's own strategy in place.
        String strategy = getExtendedAttribute(e, "ValidationStrategy");
        if (AbstractValidationStrategy.OK_WHEN_CURRENT.equals(strategy)) {
            act.setValidationStrategy(new OkCurStrategy(strategy));
        } else if (AbstractValidationStrategy.OK_WHEN_ALL_SET.equals(strategy)) {
            act.setValidationStrategy(new OkSetStrategy(strategy));
        }
        return act;
    }

    private Transition createTransition(Element e) {
        Transition t = new Transition();
        t.setId(e.getAttribute("Id"));
        t.setName(e.getAttribute("Name"));
        t.setFromActivityId(e.getAttribute("From"));
        t.setToActivityId(e.getAttribute("To"));
        NodeList conds = e.getElementsByTagName("Condition");
        if (conds.getLength() > 0) {
            Element cond = (Element) conds.item(0);
            // OTHERWISE takes precedence over any text. Blank condition text leaves the transition
            // with no condition.
            if ("OTHERWISE".equals(cond.getAttribute("Type"))) {
                t.setDefault(true);
            } else if (cond.getTextContent().trim().length() > 0) {
                t.setCondition(cond.getTextContent().trim());
            }
        }
        // Made immutable only after every field has been set.
        t.setImmutable(true);
        return t;
    }

    /**
     * @return the Value of the element's ExtendedAttribute of that Name, or null
     */
    private static String getExtendedAttribute(Element e, String name) {
        // Searches all descendants and returns the first match by name. A matching element without
        // a Value gives an empty string, not null.
        NodeList atts = e.getElementsByTagName("ExtendedAttribute");
        for (int i = 0; i < atts.getLength(); i++) {
            Element att = (Element) atts.item(i);
            if (name.equals(att.getAttribute("Name"))) {
                return att.getAttribute("Value");
            }
        }
        return null;
    }
}
