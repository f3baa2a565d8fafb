/*
 * Layout element that passes its constructor arguments unchanged to AbstractLayoutElement and adds
 * a read-only flag, false until setReadOnly changes it.
 */
package no.dravivio.im.vines.shelf.model;

public final class SlotLayout extends AbstractLayoutElement {

    private boolean readonly = false;

    public SlotLayout(String id, String description, Integer xpos, Integer ypos, Integer slotWidth,
            Integer slotHeight, Boolean doRender) {
        super(id, description, xpos, ypos, slotWidth, slotHeight, doRender);
    }

    public void setReadOnly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isReadOnly() {
        return readonly;
    }
}
