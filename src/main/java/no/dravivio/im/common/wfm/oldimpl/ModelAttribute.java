/*
 * Holds one named workflow value with a default, a dirty flag, an activity group and links to its
 * management server and workflow model. clear restores the default and walks the graph of clear
 * listeners depth-first, calling handleClear on each; handleClear on another ModelAttribute clears
 * that attribute in turn. Clear and set listeners are kept in lazily created lists, and adding one
 * first walks the candidate's own chain of the same kind so this attribute can never reach itself,
 * which keeps the recursive notification finite. The static prettyPrint helpers turn values and
 * attribute lists into readable text for messages. cleanUp releases held values, after which the
 * value and default are both null.
 */
package no.dravivio.im.common.wfm.oldimpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.ICleanUp;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.Logger;
import no.dravivio.common.config.ContId;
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

public class ModelAttribute implements ICleanUp, SetListener, ClearListener {

	/**
	 * Shared by all instances; formats dates in prettyPrint as year/month/day followed by 24-hour
	 * time.
	 */
	protected static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	protected static Logger log = Logger.getLogger();
	
	private String name;
	private Object data = null;
	private Object defData = null;
	private boolean dirty = false;
	private String actGroup = ""; // used to separate attributes belonging to different activities
	private boolean isWorkflowAttribute  = false; // should be called to set when setting outcome/condition from activity, false if regular model attribute
	private ManagementServer server = null;
	private WFModel workflowModel = null;
	private List setListeners = null;
	private List clearListeners = null;
	/**
	 * When false, clear notifies no listeners and adding listeners skips the cycle check.
	 */
	private boolean clearableListenersEnabled = true;

	public ModelAttribute(String name, Object defData) {
		this(name, "", defData);
	}

	public ModelAttribute(String name, String actGroup, Object defData) {
		// An empty name is rejected just like null; actGroup is stored as given, including null.
		if (name == null || name.equals("")) {
			throw new IllegalArgumentException("Attribute name can not be null");
		}
		this.name = name;
		this.actGroup = actGroup;
		this.defData = defData;
		// The current value starts as the default, so a fresh attribute and a cleared one look the
		// same.
		data = defData;
	}

	public ModelAttribute(String name, String actGroup, Object defData, boolean isWorkflowAttribute) {
		this(name, actGroup, defData);
		this.isWorkflowAttribute = isWorkflowAttribute;
	}
	
	public ModelAttribute(String name) {
		this(name,"",null);
	}
	
	public ModelAttribute(String name, boolean isWorkflowAttribute) {
		this(name,"",null);
		this.isWorkflowAttribute = isWorkflowAttribute;
	}
	
	public ModelAttribute(String name, Object defData, boolean isWorkflowAttribute) {
		this(name,"",defData);
		this.isWorkflowAttribute = isWorkflowAttribute;
	}	
	
	
	public void setManagementServer(ManagementServer server) {
		this.server = server;
	}

	public ManagementServer getManagementServer() {
		return this.server;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return data;
	}

	/**
	 * The feedback argument is ignored here; both overloads return the plain value.
	 */
	public Object getValue(IStatusFeedback fb) {
		return getValue();
	}

	public Object getValue(IMultiStatusFeedback fb) {
		return getValue();
	}

	public void setValue(Object data) {
		// Neither marks the attribute dirty nor notifies set listeners; callers use setDirty for
		// that.
		this.data = data;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	public String getActivityGroup() {
		return actGroup;
	}

	public void setActivityGroup(String actGroup) {
		this.actGroup = actGroup;
	}

	public void clear() {
		
		if (log.isDebugEnabled()) {
			log.debug("CLEAR: " + getName());
		}
		
		// Resetting happens before notification, so listeners see this attribute already at its
		// default.
		this.data = this.defData;
		this.dirty = false;
		notifyClearListeners(this, this.getName());
	}

	private void notifyClearListeners(ClearListener clearableListener, String id) {
		
		// Recursion stops at null entries, listeners without a list, or when notification is
		// disabled on this attribute.
		if (clearableListener != null && clearableListenersEnabled) {
			
			// Notify the listeners of this listener	
			List clearableListeners = clearableListener.getClearListeners();
			
			if (clearableListeners != null) {
				for (Iterator it = clearableListeners.iterator(); it.hasNext();) {
					
					ClearListener listener = (ClearListener)it.next();
					if (listener != null) {					
						listener.handleClear(id);
						
						// Notify the listeners of the listener listeners
						notifyClearListeners(listener, id);
					}
				}
			}		
		}
	}
	
	public String toString() {
		return "Attribute[name=" + this.getName() + ",value=" + this.getValue() + "]";
	}

	/**
	 * @return Returns the defData.
	 */
	public Object getDefaultData() {
		return defData;
	}

	/**
	 * @param defData
	 *            The defData to set.
	 */
	public void setDefaultData(Object defData) {
		this.defData = defData;
	}
	
	public static String prettyPrint(Object value) {
		// Null renders as an empty string, including null elements inside a list.
		if (value == null)	return "";
		String res = null;
		if (value instanceof MOID)	{
			// Get the label from IMUtil, fall back to the object id
			MOID moid = (MOID)value;
			try	{
				// Uses the object's label when the lookup works, otherwise its object id.
				res = IMUtil.getInstance().getLabel(moid);
			}	catch (Exception e)	{
				res = moid.getObjectId().toString();
			}
		} else if (value instanceof AxxMOIDEnum)	{
			// AxxMOIDEnum -> value()
			AxxMOIDEnum en = (AxxMOIDEnum)value;
			res = en.value();
		} else if (value instanceof AxxEnum)	{
			// AxxEnum => getLabel();
			AxxEnum e = (AxxEnum)value;
			res = e.getLabel();
		} else if (value instanceof Date)	{
			res = dateFormatter.format((Date)value);
		}	else if (value instanceof List)	{
			StringBuffer sb = new StringBuffer();
			List l = (List)value;
			// Elements are formatted recursively and joined with ", ", so a list holding "a" and
			// "b" prints as "a, b".
			for (Iterator iter = l.iterator(); iter.hasNext();)	{
				sb.append(prettyPrint(iter.next()));
			    if (iter.hasNext())	{
			        sb.append(", ");
			    }
			}
			res = sb.toString();
			
		} else	{
			res = value.toString();
		}
		
		return res;
    }

	public static String prettyPrint(AttributeList l) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < l.size(); i++)	{
			Attribute att = l.getAttribute(i);
			// The "Id" attribute is left out; a list with Id and Speed=10 prints " Speed=10", and
			// a null value prints as "Error Not Set".
			if (!att.getName().equals("Id"))	{
		        sb.append(" ");
		        sb.append(att.getName());
		        sb.append("=");
		        Object val = att.getValue();
		        if (val == null)	{
		            sb.append("Error Not Set");
		        }	else	{
			        sb.append(att.getValue().toString());		            
		        }
			}
		}
		return sb.toString();
	}

	public boolean isWorkflowAttribute() {
		return isWorkflowAttribute;
	}

	/**
	 * Clear internal buffers and release references
	 */
	public void cleanUp() {
		// Both values are given a chance to release their own resources before the references are
		// dropped.
		if (data != null && data instanceof ICleanUp)	{
			((ICleanUp)data).cleanUp();
		}
		if (defData != null && defData instanceof ICleanUp)	{
			((ICleanUp)defData).cleanUp();
		}
		data = null;
		defData = null;
		server = null;
	}

	public void setModel(WFModel model) {
		this.workflowModel = model;
	}

	public WFModel getModel() {
		return workflowModel;
	}

	public ContId getContraintContainerId() {
		ContId containerId = null;
		WFModel model = getModel();
		if (model != null) {
			// Null when no workflow model has been set.
			containerId = model.getContraintContainerId();
		}
		return containerId;
	}
	
	/**
	 * Stub only - to be overridden
	 */
	public void handleSet(String attId, Object value) {
		
	}
	
	public void handleClear(String attId) {
		// The attribute id is ignored; any clear notification clears this attribute.
		this.clear();
	}
	
	public void addClearListener(ClearListener clearListener) {
		if (clearListeners == null) {
			clearListeners = new ArrayList(5);			
		}
		// The check runs before the add, so a rejected listener is never stored, though the list
		// has already been created.
		assertNoCircularReferences(true, clearListener, clearListener);
		clearListeners.add(clearListener);	
	}
	
	private void assertNoCircularReferences(boolean isClear, ChangeListener start, ChangeListener changeListener)	{
		if (changeListener != null && clearableListenersEnabled) {
			// Checks the listener itself, then each listener in its chain of the same kind; for
			// example, if A already clears B, adding A as a clear listener of B throws because A's
			// list contains B.
			if (this == changeListener)	{
				throw new ApplicationException("Listener added to itself. " + this.toString());
			}
			
			// Chains are followed only for the kind being added, so a cycle through set listeners
			// does not block a clear listener.
			List changeListeners = (isClear) ? ((ClearListener) changeListener).getClearListeners() : ((SetListener) changeListener).getSetListeners();
			
			if (changeListeners != null) {
				for (Iterator it = changeListeners.iterator(); it.hasNext();) {
					
					ChangeListener listener = (ChangeListener)it.next();
					if (this == listener)	{
						throw new ApplicationException("Circular listener chain detected when adding " + start.toString() + " to " + this.toString()); 
					}
					assertNoCircularReferences(isClear, start, listener);
				}
			}		
		}
	}
	
	public List getClearListeners() {
		// Null until the first clear listener is added.
		return clearListeners;
	}

	/**
	 * Enables or disables clear listener notification and the circular
	 * listener checks in this attribute.
	 * 
	 * @param clearableListenersEnabled
	 */
	public void setClearableListenersEnabled(boolean clearableListenersEnabled) {
		this.clearableListenersEnabled = clearableListenersEnabled;
	}

	public void removeClearableListener(ClearListener clearableListener) {
		// Needs an earlier addClearListener, since the list is created only then.
		clearListeners.remove(clearableListener);		
	}
	
	public void addSetListener(SetListener setListener)	{
		if (setListeners == null)	{
			setListeners = new ArrayList(5);
		}
		// Same cycle check as for clear listeners, but walking set listener chains.
		assertNoCircularReferences(false,setListener, setListener);
		setListeners.add(setListener);
	}

	/**
	 * Adds all given listeners, which are cleared when this attribute is cleared.
	 * 
	 * @param clearListeners
	 */
	public void addClearListeners(List clearListeners) {
		if (clearListeners != null) {
			for (int i = 0; i < clearListeners.size(); i++) {
				// Each listener gets its own cycle check; if one is rejected, those before it stay
				// added.
				addClearListener((ClearListener) clearListeners.get(i));
			}
		}
	}
	
	/**
	 * Adds all given set listeners to this attribute.
	 * 
	 * @param setListeners
	 */
	public void addSetListeners(List setListeners) {
		if (setListeners != null) {
			for (int i = 0; i < setListeners.size(); i++) {
				addSetListener((SetListener) setListeners.get(i));
			}
		}
	}
	
	public List getSetListeners()	{
		return setListeners;
	}

	public void removeChangeListener(SetListener changeListener)	{
		// Like removeClearableListener, this needs the set listener list to exist already.
		setListeners.remove(changeListener);
	}

}
