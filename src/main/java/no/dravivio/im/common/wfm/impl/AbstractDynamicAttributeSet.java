/*
 * Describes a group of attributes that the workflow model adds or withdraws while it sets a value.
 * On each set the model asks doRemove and then doAdd, and it tags each added attribute with getId.
 */
package no.dravivio.im.common.wfm.impl;

import java.util.List;

import no.dravivio.common.ICleanUp;

public abstract class AbstractDynamicAttributeSet implements ICleanUp {
    private boolean isAdded = false;
    /**
     * Starts as removed and not added, so at first only doAdd is consulted.
     */
    private boolean isRemoved = true;

    protected boolean isAdded() {
        return isAdded;
    }

    protected void setAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }

    protected boolean isRemoved() {
        return isRemoved;
    }

    protected void setRemoved(boolean isRemoved) {
        this.isRemoved = isRemoved;
    }

    public abstract List getDynamicAttributes();

    public abstract String getId();

    public abstract boolean doAdd(AbstractWFModel model, String attId, Object value);

    public abstract boolean doRemove(AbstractWFModel model, String attId, Object value);
}
