/*
 * Declares an empty package-private class with no fields or methods.
 */
package no.dravivio.client.gui.table;

class AxxTableHeaderUI$1 {}
