/*
 * A table panel subclass that adds nothing, so it behaves just like TablePanel.
 */
package no.dravivio.client.gui.template.panels;

import no.dravivio.client.gui.template.TablePanel;

public class ChildrenPanel extends TablePanel 
{
}
