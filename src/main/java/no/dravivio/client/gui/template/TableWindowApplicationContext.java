/*
 * Adds no behaviour of its own; the constructor passes id and handler to the superclass.
 */
package no.dravivio.client.gui.template;

public class TableWindowApplicationContext extends CommonWindowApplicationContext
{
    public TableWindowApplicationContext(String id, Class handler)
    {
        super(id, handler);
    }
}
