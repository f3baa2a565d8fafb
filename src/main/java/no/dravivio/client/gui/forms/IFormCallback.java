package no.dravivio.client.gui.forms;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.mgt.MoAttributeList;

/**
 * Interface implemented by classes which want to respond to events triggered by the Form Handler when saving objects,
 * i.e. implementing client side business logic.
 *
 */
public interface IFormCallback
{
    /**
     * Returning false is meant to stop the save before preSave.
     */
    boolean validate(ApplicationContext ac, MoAttributeList[] array);
    /**
     * Called before the objects are stored.
     */
    void preSave(ApplicationContext ac, MoAttributeList[] array);
    /**
     * Called after the objects are stored.
     */
    void postSave(ApplicationContext ac, MoAttributeList[] array);
}
