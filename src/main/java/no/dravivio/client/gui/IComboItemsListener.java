package no.dravivio.client.gui;

/**
 * Told of the changes made to the named items of a combo items toolbar.
 */
public interface IComboItemsListener {

    /**
     * @return the object kept for the new item
     */
    public Object newItem(String item);

    public void deletedItem(Object item);

    public void selectedItem(Object item);

    /**
     * Gets the item names, where deletedItem and selectedItem get objects.
     */
    public void renameItem(String oldItem, String newItem);

    public void initNew();
}
