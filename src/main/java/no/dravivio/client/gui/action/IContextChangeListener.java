/*
 * Callback contract receiving each ContextChangeEvent passed to contextChanged.
 */
package no.dravivio.client.gui.action;

/**
 * Context change listener.
 *
 */
public interface IContextChangeListener
{
    public void contextChanged(ContextChangeEvent event);
}
