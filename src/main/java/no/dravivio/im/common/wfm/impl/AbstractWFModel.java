package no.dravivio.im.common.wfm.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.feedback.IMultiStatusFeedback;
import no.dravivio.im.common.wfm.CommitFailedException;
import no.dravivio.im.common.wfm.WFTable;
import no.dravivio.im.util.IMUtil;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * Abstract base class for workflow models
 */
public abstract class AbstractWFModel{
    // reference to the workflow engine
    private GenericEngine workflowEngine = null;
    
    /*
     * Data model maps.
     */
    private Map attMap = new LinkedHashMap(); // attid+att
    /**
     * Each value is a Set of ModelAttribute keyed by activity group id; it is kept in step with
     * attMap by add and remove.
     */
    private Map attPrActMap = new HashMap(); // actid+attSet
    protected boolean abortCommit = false;
    
    // label value cache for the labels (displayed values of resources in the LDB).
    private Map labelCache = new HashMap();
    
    // dynamic attribute sets
    private Map dynAttSet = new HashMap();

    /**
     * Shared and unmodifiable; getActivityAttributes may return it, so callers must not add to the
     * returned set.
     */
    protected static final List EMPTY_LIST = Collections.unmodifiableList(new ArrayList(0));
    protected static final Set EMPTY_SET = Collections.unmodifiableSet(new HashSet(0));

    
    /**
     * Add a model attribute.
     * 
     * @param att
     *            the model attribute to be added
     */
    public void add(ModelAttribute att) {
	// cleanup modelattribute (if it exists) so the attributes are possible to be garbage collected
	ModelAttribute exitAtt = (ModelAttribute) attMap.get(att.getId());
	// An attribute replaced under the same id is cleaned up, which nulls its data and default
	// data, even if it is the same instance being re-added.
	if (exitAtt != null) {
	    Set oldSet = (Set) attPrActMap.get(exitAtt.getActivityGroup());
	    if (oldSet != null) {
		oldSet.remove(exitAtt);
	    }
	    exitAtt.cleanUp();
	}

	// add the attribute to the model
	att.setModel(this);
	attMap.put(att.getId(), att);

	// add the attribute to the attributes pr activity map
	String actId = att.getActivityGroup();
	Set attSet = (Set) attPrActMap.get(actId);
	if (attSet == null) {
	    // first attribute for the activity
	    attSet = new HashSet();
	    attPrActMap.put(actId, attSet);
	}
	// The set uses the id-based equals; an earlier attribute with the same id has been removed
	// from its group above, so the replacing attribute is added.
	attSet.add(att);
    }

    /**
     * Remove a model attribute and clean up the attribute
     * 
     * @param att
     *            the attribute to be removed
     */
    public void remove(ModelAttribute att) {
	Object v = attMap.remove(att.getId());
	// If the attribute is in the map but its group has no set, attSet is null and this throws
	// NullPointerException.
	if (v != null) {
	    // the att was in the map to remove it from the pr activity as well
	    Set attSet = (Set) attPrActMap.get(att.getActivityGroup());
	    attSet.remove(att);
	}

	// clean up the attribute so that it can be garbage collected by the JVM
	att.cleanUp();
    }

    public void removeAll(Collection atts) {
	Iterator iter = atts.iterator();
	while (iter.hasNext()) {
	    ModelAttribute att = (ModelAttribute) iter.next();
	    this.remove(att);
	}
    }

    public void add(AbstractDynamicAttributeSet attSet) {
	// Ids must be unique; a second set with the same id is rejected rather than replacing the
	// first.
	if (!dynAttSet.containsKey(attSet.getId())) {
	    dynAttSet.put(attSet.getId(), attSet);
	} else {
	    throw new ApplicationException("Model has already registered a dynamic attribute set with id "
		    + attSet.getId());
	}
    }

    public void abort() {
	abortCommit = true;
    }

    /**
     * Commit the attribute values. The workflow model has to ensure that all attributes are
     * committed. If an error occurs during commit, the feedback parameter shall be used, unless the
     * error is severe. In case of severe errors, (severe errors: errors which does not give meaning
     * to continue the commit activity) where the commit shall be aborted without sending feedback
     * messages, the abort() method shall be invoked.
     * 
     * @param feedback
     *            the feedback where different results and messages shall be reported.
     * @throws CommitFailedException
     *             if the commit fails in such a way that the datamodel is not consistent.
     */
    public abstract void commit(IMultiStatusFeedback feedback) throws CommitFailedException;
    
    /**
     * Commit the attribute values. The workflow model has to ensure that all attributes are
     * committed. If an error occurs during commit, the feedback parameter shall be used, unless the
     * error is severe. In case of severe errors, (severe errors: errors which does not give meaning
     * to continue the commit activity) where the commit shall be aborted without sending feedback
     * messages, the abort() method shall be invoked.
     * 
     * @param feedback
     *            the feedback where different results and messages shall be reported.
     * @throws CommitFailedException
     *             if the commit fails in such a way that the datamodel is not consistent.
     */
    public abstract void commit(IStatusFeedback feedback) throws CommitFailedException;

    /**
     * Clean up the attributes in the model. The attributes in the model are iterated and the
     * cleanUp() method is invoked. This shall be used when cleaning up resources in order to ensure
     * that the resources the attributes refer to can be garbage collected.
     */
    public void cleanUp() {
	// clean up the dynamic attribute sets
	Iterator it = dynAttSet.values().iterator();
	// Dynamic sets are cleaned before the attributes; attPrActMap is not cleared here, so it still
	// holds the cleaned attributes.
	while (it.hasNext()) {
	    AbstractDynamicAttributeSet set = (AbstractDynamicAttributeSet) it.next();
	    set.cleanUp();
	}
	dynAttSet.clear();

	// clean up the attributes
	Map atts = this.getAllAttributes();
	Iterator it1 = atts.values().iterator();
	while (it1.hasNext()) {
	    ModelAttribute att = (ModelAttribute) it1.next();
	    att.cleanUp();
	}
	attMap.clear();

	// remove the labels cache
	synchronized (this) {
	    labelCache.clear();
	}

    }

    /*
     * Helper functions
     */
    protected Map getAllAttributes() {
	return attMap;
    }

    /**
     * Return the label for the moid. This method uses a cache for the labels in order to avoid the
     * retrieval from the LDB for each lookup.
     */
    public synchronized String getLabel(MOID moid) {
	// A null label from IMUtil is cached as null and so is fetched again on every lookup.
	String label = (String) labelCache.get(moid);
	if (label == null) {
	    label = IMUtil.getInstance().getLabel(moid);
	    labelCache.put(moid, label);
	}
	return label;
    }

    /*
     * CRT mechanism for tables
     */
    public MOID create(String id, Object value) {
	MOID moid = null;
	ModelAttribute att = getAttribute(id);
	if (att instanceof WFTable) {
	    WFTable table = (WFTable) att;
	    // value must be an AttributeList or this throws ClassCastException.
	    moid = table.addRow((AttributeList) value);
	} else {
	    throw new ApplicationException("Attribute " + id + " is not a WFTable");
	}
	return moid;
    }

    public boolean isAllActivityAttributesSet(String actId) {
	// Returns false for an activity with no attributes, and true only when every attribute is
	// dirty.
	boolean res = false;
	Set atts = (Set) attPrActMap.get(actId);
	if (atts != null) {
	    res = true;
	    Iterator it = atts.iterator();
	    while (res && it.hasNext()) {
		ModelAttribute att = (ModelAttribute) it.next();
		if (!att.isDirty()) {
		    res = false;
		}
	    }
	}
	return res;
    }

    public boolean isAllActivityAttributesSet(String actId, Set actIdSet) {
	// Unlike the one-argument version, an activity with no attributes gives true, and only
	// attributes whose ids are in actIdSet must be dirty.
	boolean res = true;
	Set atts = (Set) attPrActMap.get(actId);
	if (atts != null) {
	    Iterator it = atts.iterator();
	    while (res && it.hasNext()) {
		ModelAttribute att = (ModelAttribute) it.next();
		if (actIdSet.contains(att.getId()) && !att.isDirty()) {
		    res = false;
		}
	    }
	}
	return res;
    }

    /* DLT mechanism for tables */
    public void delete(String id, Object value) {
	ModelAttribute att = getAttribute(id);
	if (att instanceof WFTable) {
	    WFTable table = (WFTable) att;
	    // value must be a MOID.
	    table.deleteRow((MOID) value);
	} else {
	    throw new ApplicationException("Attribute " + id + " is not a WFTable");
	}
    }

    /* Generic methods */
    public void addAll(Collection atts) {
	Iterator iter = atts.iterator();
	while (iter.hasNext()) {
	    ModelAttribute att = (ModelAttribute) iter.next();
	    this.add(att);
	}
    }

    public void set(String attId, Object value) {
	ModelAttribute att = (ModelAttribute) attMap.get(attId);
	if (att == null) {
	    throw new ApplicationException("Attribute with id=" + attId + " does not exists in the workflow model");
	}
	// Removal runs before addition so a set whose condition changes can drop its old attributes
	// before another set adds new ones; both see the value before setValue is called.
	removeDynamicAttributes(attId, value);
	addDynamicAttributes(attId, value);
	try {
	    att.setValue(value);
	    // Dirty is set only if setValue does not throw.
	    att.setDirty(true);
	} catch (Exception e) {
	    String msg = "Error while setting attribute " + attId + " with value '"
		    + (value == null ? "null" : value.toString()) + "' in the model";
	    throw new ApplicationException(msg, e);
	}
	try {
	    // Listeners run after the value is stored, so a listener failure leaves the new value and
	    // dirty flag in place.
	    att.notifySetListeners(att, attId, value);
	} catch (Exception e) {
	    String msg = "Error while notifying change listeners for attribute " + attId + " with value '"
		    + (value == null ? "null" : value.toString()) + "' in the model";
	    throw new ApplicationException(msg, e);
	}
    }

    private void addDynamicAttributes(String attId, Object value) {
	Iterator iter = dynAttSet.values().iterator();
	while (iter.hasNext()) {
	    AbstractDynamicAttributeSet set = (AbstractDynamicAttributeSet) iter.next();
	    // A set already added is not asked again until it has been removed.
	    if (!set.isAdded()) {
		if (set.doAdd(this, attId, value)) {
		    String dynSetId = set.getId();
		    List dynAtts = set.getDynamicAttributes();
		    // getDynamicAttributes must not return null once doAdd returns true.
		    Iterator iterator = dynAtts.iterator();
		    while (iterator.hasNext()) {
			ModelAttribute a = (ModelAttribute) iterator.next();
			a.setDynamicSetId(dynSetId);
			add(a);
		    }
		    set.setAdded(true);
		    set.setRemoved(false);
		}
	    }
	}
    }

    private void removeDynamicAttributes(String attId, Object value) {
	Iterator iter = dynAttSet.values().iterator();
	while (iter.hasNext()) {
	    AbstractDynamicAttributeSet set = (AbstractDynamicAttributeSet) iter.next();
	    if (!set.isRemoved()) {
		if (set.doRemove(this, attId, value)) {
		    List toBeRemovedList = new ArrayList();
		    String dynSetId = set.getId();
		    // The matches are gathered first and removed afterwards, since removing inside this
		    // loop would change attMap while iterating it.
		    Iterator iterator = attMap.values().iterator();
		    while (iterator.hasNext()) {
			ModelAttribute a = (ModelAttribute) iterator.next();
			String attsDynSetId = a.getDynamicSetId();
			if (attsDynSetId != null && attsDynSetId.equals(dynSetId)) {
			    toBeRemovedList.add(a);
			}
		    }
		    this.removeAll(toBeRemovedList);
		    set.setAdded(false);
		    set.setRemoved(true);
		}
	    }
	}
    }

    public void clear(String attId) {
	// An unknown id gives null and clear throws NullPointerException.
	ModelAttribute att = getAttribute(attId);
	clear(att);
    }

    public void clear(ModelAttribute att) {
	att.clear();
	try {
	    att.notifyClearListeners(att, att.getId());
	} catch (Exception e) {
	    String msg = "Error while notifying clear listeners for attribute " + att.getId();
	    throw new ApplicationException(msg, e);
	}
    }

    public Set getActivityAttributes(String actId) {
	Set l = (Set) attPrActMap.get(actId);
	return l == null ? EMPTY_SET : l;
    }

    protected GenericEngine getWorkflowEngine() {
        return workflowEngine;
    }

    protected void setWorkflowEngine(GenericEngine workflowEngine) {
        this.workflowEngine = workflowEngine;
    }
    
    public ModelAttribute getAttribute(String id) {
	return (ModelAttribute) attMap.get(id);
    }

    public boolean isModified() {
	return false;
    }

    public boolean hasAttribute(String attId) {
	return attMap.containsKey(attId);
    }

    public Object getValue(String id) {
	ModelAttribute att = getAttribute(id);
	return att != null ? att.getValue() : null;
    }

    public String getStringValue(String id) {
	return (String) getValue(id);
    }

    public boolean getBooleanValue(String id) {
	// Throws NullPointerException when the attribute is missing or its value is null.
	return getValue(id).equals(Boolean.TRUE);
    }

    public AxxEnum getEnumValue(String id) {
	return (AxxEnum) getValue(id);
    }

    public void initAttributes() {
	
    }

    public void clearAllActivityAttributes(String actId) {
	Set activityAttributes = getActivityAttributes(actId);
	// Iterates the live set; a clear listener that adds or removes attributes in this group would
	// break the iteration.
	Iterator it = activityAttributes.iterator();
	while (it.hasNext()) {
	    ModelAttribute att = (ModelAttribute) it.next();
	    clear(att);
	}
    }

}
