package no.dravivio.im.common.wfm.oldimpl;

import java.util.HashSet;
import java.util.Set;

/**
 * Partial implementation of <code>ValidateHandler</code> interface. Can
 * <code>add</code> activities to be validates and may contain a
 * <code>WFModel</code> which contains the workflow attributes.
 *
 */
public abstract class AbstractValidateHandler implements ValidateHandler {
    /**
     * IDs of activities this handler validates; duplicates collapse, so adding an ID twice has no
     * extra effect.
     */
    private Set actSet = new HashSet();

    private WFModel model = null;

    /* (non-Javadoc)
     * @see no.dravivio.im.common.wfm.oldimpl.ValidateHandler#add(java.lang.String)
     */
    public void add(String actId) {
        actSet.add(actId);
    }
    
    /* (non-Javadoc)
     * @see no.dravivio.im.common.wfm.oldimpl.ValidateHandler#accept(java.lang.String)
     */
    public boolean accept(String actId) {
        // Only IDs passed to add are accepted; the check is exact string equality.
        return actSet.contains(actId);
    }
    
    /**
     * Store the model which contains the ModelAttributes.
     *
     * @param model the workflow model which contains the
     *      <code>ModelAttribute</code> attributes
     */
    public void setModel(WFModel model) {
        this.model = model;
    }
    
    /**
     * Contains the <code>WFModel</code> for the workflow which is being
     * validated. If the model is needed, but not available, the setModel(Model)
     * method in AbstractValidateHandler can be used.
     * @return the workflow model which contains the
     *      <code>ModelAttribute</code> attributes
     */
    public WFModel getModel() {
        return model;
    }
    
    /**
     * Get a <code>ModelAttribute</code> with specified attribute ID.
     *
     * @param attId  id of attribute to return
     * @return the attribute with the given ID
     */
    public ModelAttribute getAttribute(String attId) {
        // Needs setModel to have been called first; with no model set this throws
        // NullPointerException.
        return model.getAttribute(attId);
    }

    /**
     * Check if a ModelAttribute is set.
     */
    public boolean isAttributeSet(String attId) {
        return model.isAttributeSet(attId);
    }

    /**
     * Get the value of a model attribute with the given ID.
     *
     * @param attId  the ID of the attribute whose value to get
     * @return the value of the attribute
     */
    public Object getValue(String attId) {
        // Fails if the model has no attribute with this ID, since the returned attribute is
        // dereferenced directly.
        ModelAttribute att = model.getAttribute(attId);
        return att.getValue();
    }
}
