package no.dravivio.common.db;

import java.io.Serializable;

/**
 * Tells that a stored resource was created (0), modified (1) or deleted (2). The resource name
 * is "&lt;data source&gt;:/&lt;path&gt;".
 */
public class ResourceModificationEvent implements Serializable {
    /**
     * Keep this value unless the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private String resourceName;
    /**
     * 0 for created, 1 for modified, 2 for deleted; no other value is checked here.
     */
    private int state;

    public ResourceModificationEvent(String resourceName, int state) {
        this.resourceName = resourceName;
        this.state = state;
    }

    public String getResourceName() {
        return resourceName;
    }

    public int getState() {
        return state;
    }
}
