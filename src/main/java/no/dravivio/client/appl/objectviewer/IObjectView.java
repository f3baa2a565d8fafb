package no.dravivio.client.appl.objectviewer;

import java.awt.Component;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.common.Env;

/**
 * The implementing class will be inserted in the object view panel
 */
public interface IObjectView
{
    String getId();

    Component getComponent();

    Env getConfig();

    void setConfig(Env env);

    /**
     * Called on the view being shown before it becomes the visible card. The previously current
     * view gets viewWillBecomeInvisible first.
     */
    void viewWillBecomeVisible();

    void viewWillBecomeInvisible();

    void handleAddress(Address address);

    boolean isEdited();

    void save();
}
