/*
 * Table node that builds its rows with an EncDecTableModel and copies that model's constraints
 * into the node's property constraint after each fetch.
 */
package no.dravivio.client.gui.forms.nodes;

import java.util.Map;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.elements.models.EncDecTableModel;
import no.dravivio.client.gui.table.AxxMBTableModel;
import no.dravivio.client.util.Filter;
import no.dravivio.mgt.MOID;

public class EncDecTable extends Table {
	AxxMBTableModel tableModel;

	public EncDecTable() {
		super();
	}
	/**
	 * Keeps the created model in tableModel so fetch can read its constraints later; the map c is
	 * wrapped in an include filter.
	 */
	protected AxxMBTableModel getTableModel(Map c, MOID tableMoid) throws Exception {
		tableModel = new EncDecTableModel(tableMoid, new Filter(Filter.INCLUDE, c));
		return tableModel;
	}

	/**
	 * tableModel is assigned only when getTableModel runs, so this relies on the inherited fetch
	 * having called it before the constraints are copied.
	 */
	public boolean fetch(AxxFormModel model) throws Exception {
		boolean res = super.fetch(model);
		getPropertyConstraint().setTableConstraints(tableModel.getConstraints());
		return res;
	}
}
