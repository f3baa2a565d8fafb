package no.dravivio.common.feature;

import java.util.Set;

/**
 * Something (such as MBean metadata) that depends on features, named by their keys.
 */
public interface FeatureEntity {

    /** @return the feature keys, or null if there are none */
    public Set<String> getFeatureKeys();

    /** @return true if the key was not there already */
    public boolean addFeatureKey(String featureKey);
}
