package no.dravivio.client.gui.forms;

/**
 * Interface implemented by classes which want to respond to Dynamic Form UIs changing their visibility state.
 *
 */
public interface IDynamicFormUI
{
    /**
     * Called before the element's visibility changes, so a handler sees the old state.
     */
    public void elementWillBecomeVisible(DynamicFormUIEvent event);
    public void elementWillBecomeInvisible(DynamicFormUIEvent event);
}
