package no.dravivio.common.feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Features by key.
 */
public class FeatureList extends LinkedHashMap<String, Feature> {

    /** Adds the feature, replacing one of the same key. */
    public void add(Feature feature) {
        // Replacing a key keeps the position of the first feature with it, since LinkedHashMap
        // keeps insertion order.
        put(feature.getKey(), feature);
    }

    public void addAll(Collection<Feature> features) {
        for (Feature f : features) {
            add(f);
        }
    }

    public Feature getFeature(String key) {
        return get(key);
    }

    public boolean isDefined(String key) {
        return containsKey(key);
    }

    /** @return true if the feature is defined and enabled */
    public boolean isEnabled(String key) {
        Feature f = get(key);
        return f != null && f.isEnabled();
    }

    /** @return true if the entity depends on no feature or one of its features is enabled */
    public boolean isEnabled(FeatureEntity entity) {
        // Any one enabled feature suffices. An entity with null or empty keys is always enabled.
        Set<String> keys = entity.getFeatureKeys();
        if (keys == null || keys.isEmpty()) {
            return true;
        }
        for (String key : keys) {
            if (isEnabled(key)) {
                return true;
            }
        }
        return false;
    }

    /** @return the enabled features */
    public FeatureList getEnabled() {
        FeatureList res = new FeatureList();
        for (Feature f : values()) {
            if (f.isEnabled()) {
                // The result holds the same Feature objects, so changes through it reach this
                // list.
                res.add(f);
            }
        }
        return res;
    }

    /** @return the lower case feature keys of a comma separated list */
    public static Collection<String> parseNameList(String names) {
        Collection<String> res = new ArrayList<String>();
        // Both comma and space split, and empty pieces are skipped: "A, B,,c" gives [a, b, c].
        StringTokenizer st = new StringTokenizer(names, ", ");
        while (st.hasMoreTokens()) {
            // Keys are looked up case-sensitively, so these match only features whose keys are
            // lower case.
            res.add(st.nextToken().toLowerCase());
        }
        return res;
    }
}
