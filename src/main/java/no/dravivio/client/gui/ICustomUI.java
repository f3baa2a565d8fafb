package no.dravivio.client.gui;

/**
 * A window told when a viewer hides it.
 */
public interface ICustomUI {

    /**
     * Called as the viewer is about to hide this window.
     */
    public void pageWillBecomeInvisible();
}
