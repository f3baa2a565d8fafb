package no.dravivio.common;

import java.util.HashMap;

/**
 * Names to include or to exclude.
 */
public class IncExFilter extends HashMap<String, Object> {

    /** Filters nothing. */
    public static final int NONE = -1;
    /**
     * Only NONE, INCLUDE and EXCLUDE are used; the map's keys are the names.
     */
    public static final int INCLUDE = 0;
    public static final int EXCLUDE = 1;

    /**
     * Fixed at construction; there is no setter.
     */
    private int type;

    public IncExFilter(int type) {
        this.type = type;
    }

    /** @return NONE, INCLUDE or EXCLUDE */
    public int getType() {
        return type;
    }
}
