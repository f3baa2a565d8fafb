/*
 * Keeps an ordered list of entries through AbstractEnumConstraint.add. Each entry has a String
 * index value, a label object and a description. Two rendering flags both start as true.
 * getAxxValueSet and newValue turn entries into AxxMOIDEnum values that carry this constraint as
 * their dynamic constraint, so those values need no repository lookup.
 */
package no.dravivio.common.val;

/**
 * Constraint of an {@link AxxMOIDEnum}: index strings labelled by objects (usually MOIDs),
 * with flags for how MOID labels are rendered.
 */
public class AxxMOIDEnumConstraint extends AbstractEnumConstraint {

    private static final long serialVersionUID = 1L;

    private boolean renderMoidIcon = true;
    private boolean renderMoidOid = true;

    public AxxMOIDEnumConstraint() {
        super(null);
    }

    public AxxMOIDEnumConstraint(String constraintId) {
        super(constraintId);
    }

    public void addValue(String value, Object label, String description) {
        add(value, label, description, null);
    }

    public boolean removeByValue(String value) {
        return remove(find(value));
    }

    public boolean removeByLabel(Object label) {
        return remove(findLabel(label));
    }

    /**
     * @return one value per entry, in order
     */
    public AxxMOIDEnum[] getAxxValueSet() {
        // The array has one slot per entry, in entry order. The String cast holds for entries
        // added through addValue, which only takes String values.
        AxxMOIDEnum[] set = new AxxMOIDEnum[entries.size()];
        for (int i = 0; i < set.length; i++) {
            set[i] = new AxxMOIDEnum((String) entries.get(i).value, this);
        }
        return set;
    }

    public boolean doRenderMoidIcon() {
        return renderMoidIcon;
    }

    public void setRenderMoidIcon(boolean render) {
        this.renderMoidIcon = render;
    }

    public boolean doRenderMoidOid() {
        return renderMoidOid;
    }

    public void setRenderMoidOid(boolean render) {
        this.renderMoidOid = render;
    }

    /**
     * The default is the first entry's value. What that is with no entries depends on
     * AbstractEnumConstraint.firstValue.
     */
    protected AxxValue newValue() {
        return new AxxMOIDEnum((String) firstValue(), this);
    }
}
