/*
 * Empty package-private class with no members or behaviour.
 */
package no.dravivio.client.gui.combo;

class PatternComboBoxClosure
{
}
