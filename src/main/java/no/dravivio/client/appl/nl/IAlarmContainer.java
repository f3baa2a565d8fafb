/*
 * Implementations expose their table model and a total count through two getters.
 */
package no.dravivio.client.appl.nl;

import javax.swing.table.TableModel;

public interface IAlarmContainer {

	public int getTotalCount();

	public TableModel getModel();

}
