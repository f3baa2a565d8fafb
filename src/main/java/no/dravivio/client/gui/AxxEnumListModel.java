package no.dravivio.client.gui;

import javax.swing.DefaultListModel;

/**
 * List model of the values of an enumeration attribute, as filled by its list.
 */
public class AxxEnumListModel extends DefaultListModel {
}
