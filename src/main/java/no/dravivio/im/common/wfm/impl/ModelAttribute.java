package no.dravivio.im.common.wfm.impl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.ICleanUp;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.im.common.feedback.IMultiStatusFeedback;
import no.dravivio.im.common.wfm.ChangeListener;
import no.dravivio.im.common.wfm.ClearListener;
import no.dravivio.im.common.wfm.SetListener;
import no.dravivio.im.util.IMUtil;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

/**
 * Generic class for a model attribute. Instances of this class can be cached. The reason for that
 * is the state in the form of the attribute value. Resources in the network are silently and
 * continuously changed by the network itself. By caching the data in a workflow model, this gives
 * the guarantee that the user has a consistent state of the workflow that he is handling during the
 * time for that workflow.
 */
public class ModelAttribute implements ICleanUp, SetListener, ClearListener {
    // Static reference to a date formatter that is used for converting Date objects to a string
    // in a specific format (year/month/day hour:min:ss).
    protected static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    // The unique identifier of the attribute
    private String id;
    // The value/data for the attribute
    private Object data = null;
    // The default data/value. This is exactly the value that shall be restored to the value when a
    // clear operation is invoked for the model attribute. For attributes mapped to a management
    // object, this shall be the value that is read from the LDB in order to ensure that the clear
    // operation resets all changes that are done in the workflow state (not committed).
    private Object defData = null;
    // A flag indicating whether the value in the attribute is modified (like if it is changed
    // through a 'set' in the dialogs). This flag can be used for operations like a commit where the
    // dirty state of the attribute value indicates whether the attribute value must be applied to
    // the LDB.
    private boolean dirty = false;
    // Activity id of the associated activity group.
    private String actGroup = "";
    // Reference to the management server.
    private ManagementServer server = null;
    // reference to the workflow model
    private AbstractWFModel workflowModel = null;
    // Flag that indicates whether the attribute is workflow affecting.
    private boolean isWorkflowAffecting = false;
    
    /**
     * Both lists stay null until the first listener is added; the remove methods throw
     * NullPointerException before that.
     */
    private List setListeners = null;
    private List clearListeners = null;
    
    // reference to the dynamic attribute set this attribute is generated in or is null if the
    // attribute is not a dynamic one.
    private String dynamicSetId = null;

    /**
     * Default constructor
     * 
     * @param id
     *            the id for the attribute. This must be a unique identifier.
     * @param actGroup
     *            activity associated with the attribute
     * @param defData
     *            the default value for the attribute.
     */
    public ModelAttribute(String id, String actGroup, Object defData) {
	// Both id and activity group are required, as the model keys its maps on them.
	if (id == null || id.equals("")) {
	    throw new IllegalArgumentException("Attribute id can not be null");
	}
	if (actGroup == null || actGroup.equals("")) {
	    throw new IllegalArgumentException("Attribute " + id + " must be associated to an activity");
	}
	this.id = id;
	this.actGroup = actGroup;
	this.defData = defData;
	// Data starts equal to the default, so clear() returns to the constructed value.
	this.data = defData;
    }

    public ModelAttribute(String id, String actGroup, Object defData, boolean isWorkflowAffecting) {
	this(id, actGroup, defData);
	this.isWorkflowAffecting = isWorkflowAffecting;
    }

    @Override
    public boolean equals(Object obj) {	
	boolean r = false;
	if (obj instanceof ModelAttribute) {
	    ModelAttribute a = (ModelAttribute) obj;	    
	    r = id.equals(a.getId());	    
	}	
	return r;
    }

    @Override
    public int hashCode() {
	return id.hashCode();
    }

    public boolean isWorkflowAffecting() {
	return isWorkflowAffecting;
    }

    public void setManagementServer(ManagementServer server) {
	this.server = server;
    }

    public ManagementServer getManagementServer() {
	return server;
    }

    /**
     * Get the identifier for the attribute.
     * 
     * @return Id for the attribute
     */
    public String getId() {
	return id;
    }

    /**
     * Retrive the value/data for the attribute.
     * 
     * @return The values as an Object instance
     */
    public Object getValue() {
	return data;
    }
    
    /**
     * Retrive the value/data for the attribute. A feedback mechanism is provided in order to report
     * a message about the state of the attribute.
     * 
     * @param fb
     *            the status feedback where status of the attribute can be reported to the caller
     * @return The values as an Object instance
     */
    public Object getValue(IStatusFeedback fb) {
	return getValue();
    }
    
    /**
     * Retrive the value/data for the attribute.
     * 
     * @param fb
     *            the status feedback
     * @return The values as an Object instance
     */
    public Object getValue(IMultiStatusFeedback fb) {
	return getValue();
    }

    /**
     * @param data
     *            The data to set.
     */
    public void setValue(Object data) {
	this.data = data;
    }

    /**
     * Set the dirty flag. A dirty flag indicates that the attribute value has been changed after a
     * commit, or that the value has been set by the user in the dialogs.
     * 
     * @param dirty
     *            the flag for the attributes dirty flag
     */
    public void setDirty(boolean dirty) {
	this.dirty = dirty;
    }

    /**
     * Get the state of the dirty boolean flag.
     * 
     * @return true if the attribute is modified, false otherwise
     */
    public boolean isDirty() {
	return dirty;
    }

    /**
     * Return a reference to the activity associated with this workflow model attribute.
     * 
     * @return a String value with the activity group id for the associated activity.
     */
    public String getActivityGroup() {
	return actGroup;
    }

    /**
     * Set the activity id for the activity group.
     * 
     * @param actGroup
     *            the activity group name for this model attribute.
     */
    public void setActivityGroup(String actGroup) {
	this.actGroup = actGroup;
    }

    /**
     * Clear the attribute value. This method shall set the attribute value to the default data
     * /value, i.e. this is the value that has been read from the LDB for the management object that
     * this model attribute refers to.
     */
    public void clear() {
	data = defData;
	// Clearing also resets dirty, so a cleared attribute counts as unset for
	// isAllActivityAttributesSet.
	dirty = false;
    }
    
    /**
     * Walks the whole listener tree depth first: each listener is told, then its own listeners.
     * addSetListener's cycle check keeps this from recursing forever.
     */
    protected void notifySetListeners(SetListener setListener, String id, Object value) {
	if (setListener != null) {
	    List changeListeners = setListener.getSetListeners();
	    if (changeListeners != null) {
		Iterator it = changeListeners.iterator();
		while (it.hasNext()) {
		    SetListener listener = (SetListener) it.next();
		    if (listener != null) {
			listener.handleSet(id, value);
			notifySetListeners(listener, id, value);
		    }
		}
	    }
	}
    }
    
    protected void notifyClearListeners(ClearListener clearableListener, String id) {
	if (clearableListener != null) {
	    List clearableListeners = clearableListener.getClearListeners();
	    if (clearableListeners != null) {
		Iterator it = clearableListeners.iterator();
		while (it.hasNext()) {
		    ClearListener listener = (ClearListener) it.next();
		    if (listener != null) {
			listener.handleClear(id);
			notifyClearListeners(listener, id);
		    }
		}
	    }
	}
    }
    
    @Override
    public String toString() {
	return "Attribute[name=" + getId() + ",value=" + getValue() + "]";
    }

    public Object getDefaultData() {
	return defData;
    }

    public void setDefaultData(Object defData) {
	this.defData = defData;
    }

    /*
     * STATIC METHODS
     */
    public static String prettyPrint(Object value) {
	if (value == null) {
	    // Null prints as an empty string instead of "null".
	    return ""; // returns empty string instead of the string null if value is null
	} else {
	    String res = null;

	    if (value instanceof MOID) {
		MOID moid = (MOID) value;
		try {
		    res = IMUtil.getInstance().getLabel(moid);
		} catch (Exception e) {
		    // If label lookup fails, the raw object id is printed instead.
		    res = moid.getObjectId().toString();
		}
	    } else if (value instanceof AxxMOIDEnum) {
		AxxMOIDEnum en = (AxxMOIDEnum) value;
		res = en.value();
	    } else if (value instanceof AxxEnum) {
		AxxEnum e = (AxxEnum) value;
		res = e.getLabel();
	    } else if (value instanceof Date) {
		// SimpleDateFormat is not thread-safe and this instance is shared across all callers.
		res = dateFormatter.format((Date) value);
	    } else if (value instanceof List) {
		StringBuffer sb = new StringBuffer();
		List l = (List) value;
		Iterator iter = l.iterator();
		while (iter.hasNext()) {
		    sb.append(prettyPrint(iter.next()));
		    if (iter.hasNext()) {
			sb.append(", ");
		    }
		}
		res = sb.toString();
	    } else {
		res = value.toString();
	    }
	    return res;
	}
    }

    // Formats an AttributeList to a String
    public static String prettyPrint(AttributeList l) {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < l.size(); i++) {
	    Attribute att = l.getAttribute(i);
	    // The "Id" attribute is skipped; every other entry is written as " name=value", e.g. "
	    // speed=10 mode=auto".
	    if (!att.getName().equals("Id")) {
		sb.append(" ");
		sb.append(att.getName());
		sb.append("=");
		Object val = att.getValue();
		if ( val == null ) {
		    sb.append("Error Not Set");
		} else {		
			sb.append(att.getValue().toString());
		}
	    }
	}
	return sb.toString();
    }

    public void cleanUp() {
	// Both data and default data are cleaned; if they are the same object it is cleaned twice.
	if (data != null && data instanceof ICleanUp) {
	    ((ICleanUp) data).cleanUp();
	}
	if (defData != null && defData instanceof ICleanUp) {
	    ((ICleanUp) defData).cleanUp();
	}

	data = null;
	defData = null;
	server = null;
    }
    
    
    public void handleSet(String attId, Object value) {
	
    }
    
    /**
     * A clear on any attribute this one listens to resets this one to its default as well.
     */
    public void handleClear(String attId) {
	this.clear();
    }
        
    public void addClearListener(ClearListener clearListener) {
	if (clearListeners == null) {
	    clearListeners = new ArrayList(5);
	}
	// Throws if adding would make this attribute reach itself through the chain of listeners; the
	// check runs before the add so a rejected listener is never stored.
	assertNoCircularReferences(true, clearListener, clearListener);
	clearListeners.add(clearListener);
    }
    
    private void assertNoCircularReferences(boolean isClear, ChangeListener start, ChangeListener changeListener) {
	if (changeListener != null) {
	    // Adding an attribute as its own listener is rejected directly.
	    if (this == changeListener) {
		throw new ApplicationException("Listener added to itself. " + this.toString());
	    }
	    List changeListeners = null;
	    if (isClear) {
		changeListeners =((ClearListener) changeListener).getClearListeners();
	    } else {
		changeListeners = ((SetListener) changeListener).getSetListeners();
	    }
	    if (changeListeners != null) {
		 Iterator it = changeListeners.iterator();
		 while (it.hasNext()) {
		     ChangeListener listener = (ChangeListener) it.next();
		     if (this == listener) {
			 throw new ApplicationException("Circular listener chain detected when adding " + start.toString() + " to " + this.toString());
		     }
		     // Recurses into every listener's listeners; a cycle that does not pass through this
		     // attribute is not detected and would recurse without end.
		     assertNoCircularReferences(isClear, start, listener);
		 }
	    }
	}
    }

    public List getClearListeners() {
	return clearListeners;
    }

    public void removeClearableListener(ClearListener clearableListener) {
	clearListeners.remove(clearableListener);
    }
    
    public void addSetListener(SetListener setListener) {
	if (setListeners == null) {
	    setListeners = new ArrayList(5);
	}
	assertNoCircularReferences(false, setListener, setListener);	
	setListeners.add(setListener);
    }
    
    public void addClearListeners(List clearListeners) {
	if (clearListeners != null) {
	    for (int i = 0; i < clearListeners.size(); i++) {
		this.addClearListener((ClearListener) clearListeners.get(i));
	    }	    
	}
    }
    
    public void addSetListeners(List setListeners) {
	if (setListeners != null) {
	    for (int i = 0; i < setListeners.size(); i++) {
		this.addSetListener((SetListener) setListeners.get(i));
	    }	    
	}
    }
    
    public List getSetListeners() {
	return setListeners;
    }
    
    public void removeChangeListener(SetListener changeListener) {
	setListeners.remove(changeListener);
    }
    
    /* Getter/setter for workflow model */
    public void setModel(AbstractWFModel model) {
	workflowModel = model;
    }
    
    public AbstractWFModel getModel() {
	return workflowModel;
    }

    /* Getter/setter for dynamic attribute set id */
    protected void setDynamicSetId(String dynSetId) {
	this.dynamicSetId = dynSetId;
    }

    protected String getDynamicSetId() {
	return dynamicSetId;
    }
}
