package no.dravivio.client.gui;

import no.dravivio.common.Env;

/**
 * Place and state of a toolbar in a ToolbarContainer: row, x position, visibility, whether it is
 * hidden from the toolbar menu and whether the toolbars are locked.
 */
public class ToolbarConstraints {

    /**
     * Keys shared by getEnv and the Env constructor. Changing one breaks reading stored
     * constraints.
     */
    private static final String ROW = "row";
    private static final String X = "x";
    private static final String VISIBLE = "visible";
    private static final String HIDDEN = "hidden";
    private static final String LOCKED = "locked";

    /** Row index; -1 adds a new row at the bottom. */
    public int row;
    /** Left edge of the toolbar within its row. */
    public int x;
    public boolean visible = true;
    /** Hidden toolbars are neither shown nor listed in the toolbar menu. */
    public boolean hidden;
    public boolean locked;

    /**
     * Visible, not hidden and not locked by default.
     */
    public ToolbarConstraints(int row, int x) {
        this.row = row;
        this.x = x;
    }

    /**
     * Reads constraints stored by getEnv.
     */
    public ToolbarConstraints(Env env) {
        // Defaults for missing keys: a new row at the bottom, x 0, visible, not hidden, not
        // locked.
        row = env.getInt(ROW, -1);
        x = env.getInt(X, 0);
        visible = env.getBoolean(VISIBLE, true);
        hidden = env.getBoolean(HIDDEN, false);
        locked = env.getBoolean(LOCKED, false);
    }

    /**
     * The constraints as an Env, as read by the Env constructor.
     */
    public Env getEnv() {
        Env env = new Env();
        // Written under the same keys, so a stored Env reads back to equal values.
        env.set(ROW, new Integer(row));
        env.set(X, new Integer(x));
        env.set(VISIBLE, Boolean.valueOf(visible));
        env.set(HIDDEN, Boolean.valueOf(hidden));
        env.set(LOCKED, Boolean.valueOf(locked));
        return env;
    }
}
