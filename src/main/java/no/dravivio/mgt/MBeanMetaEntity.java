package no.dravivio.mgt;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import no.dravivio.common.feature.FeatureEntity;

/**
 * Common base for MBean metadata that holds the description, feature keys, hidden flag and
 * mutability flag.
 */
public abstract class MBeanMetaEntity implements FeatureEntity, Cloneable, Serializable
{
    private String description = null;

    private Set<String> featureKeys = null;

    private boolean hidden = false;

    /**
     * Once makeImmutable has run, this instance has no way to become mutable again; only a clone
     * starts out mutable.
     */
    private boolean mutable = true;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        ensureMutable();
        this.description = description;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    /**
     * Unlike the other setters this does not check mutability, so hidden can change on an
     * immutable entity.
     */
    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public boolean isMutable()
    {
        return mutable;
    }

    /**
     * Makes this MBeanMetaEntity immutable. Modifications to this object after
     * it has been made immutable will fail with {@link IllegalStateException}.
     */
    public void makeImmutable()
    {
        this.mutable = false;
    }

    /**
     * Returns all featurekeys for this MBeanFeatureInfo.
     *
     * @return feature keys or null if no featurekeys exist.
     */
    public Set<String> getFeatureKeys()
    {
        // Returns the live set, so changes through it bypass the mutability check.
        return featureKeys;
    }

    /**
     * Adds a featurekey to this MBeanFeatureInfo.
     *
     * @param featureKey the key to add to this MBeanFeatureInfo
     * @return true if the feature key didn't exist already for this MBeanFeatureInfo.
     */
    public boolean addFeatureKey(String featureKey)
    {
        ensureMutable();
        if (featureKeys == null)
            featureKeys = new HashSet<String>();

        return this.featureKeys.add(featureKey);
    }

    /**
     * Sets featurekeys for this MO
     *
     * @param keys - Set of keys
     */
    public void setFeatureKeys(Set<String> keys)
    {
        ensureMutable();
        // Stores the caller's set as given, not a copy; null clears all keys.
        this.featureKeys = keys;
    }

    public boolean hasFeatureKeys()
    {
        return featureKeys != null && !featureKeys.isEmpty();
    }

    /**
     * Makes a shallow copy of this MBeanMetaEntity. The new MBeanMetaEntity is
     * marked as mutable.
     *
     * @return a clone of this instance.
     */
    public Object clone()
    {
        try
        {
            MBeanMetaEntity copy = (MBeanMetaEntity)super.clone();

            if (this.featureKeys != null)
                copy.featureKeys = new HashSet<String>(this.featureKeys);

            // A clone is always mutable, even when the original was made immutable.
            copy.mutable = true;
            copy.hidden = hidden;

            return copy;
        }
        catch (CloneNotSupportedException cnse)
        {
            // An unexpected exception, since this class implements Cloneable.
            throw new RuntimeException("Cloning failed unexpectedly");
        }
    }

    /**
     * Checks the mutability flag of this instance.
     *
     * @throws IllegalStateException if mutable is <code>false</code>.
     */
    protected final void ensureMutable() throws IllegalStateException
    {
        if (!isMutable())
            throw new IllegalStateException("Cannot modify immutable " + getClass().getName());
    }


}
