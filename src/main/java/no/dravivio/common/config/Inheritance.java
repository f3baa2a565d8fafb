package no.dravivio.common.config;

import java.util.Set;

/**
 * A config entry that extends other entries of its type.
 */
public interface Inheritance {

    /**
     * @return the keys of the entries this entry extends, in order; "self" or the entry's
     *         own key names the entry of the same key in the included containers
     */
    public Set<String> getParentClasses();
}
