package no.dravivio.client.gui.map;

/**
 * A map component showing a Swing component, which must follow the zoom of the view.
 */
public interface LxSwingProxy {

    /**
     * Sets the bounds of the Swing component for the current zoom.
     */
    public void updateSwing();
}
