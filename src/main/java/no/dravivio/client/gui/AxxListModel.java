package no.dravivio.client.gui;

/**
 * Editable list model of an AxxList.
 */
public class AxxListModel extends DefaultEditableListModel {
}
