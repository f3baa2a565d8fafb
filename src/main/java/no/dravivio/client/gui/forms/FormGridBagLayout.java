package no.dravivio.client.gui.forms;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * GridBagLayout extended with new constants. The grids y value automatically increases
 * by one when components are added using NEXT_ROW, and LAST_ROW to avoid specifying a
 * row number.
 */
public class FormGridBagLayout extends GridBagLayout implements IFormLayoutManager {

	public static final int NEXT_ROW = -1;
	public static final int LAST_ROW = -2;
	private int row = 0;

	/**
	 * NEXT_ROW takes the next row number and LAST_ROW reuses the current one. For example,
	 * NEXT_ROW, LAST_ROW, NEXT_ROW gives rows 1, 1, 2, and row 0 is never assigned by NEXT_ROW.
	 * The caller's constraints object is changed.
	 */
	public void addLayoutComponent(Component comp, Object constraints) {
		GridBagConstraints c = (GridBagConstraints) constraints;
		if (c.gridy == NEXT_ROW) {
			c.gridy = ++row;
		} else if (c.gridy == LAST_ROW) {
			c.gridy = row;
		}
		super.addLayoutComponent(comp, c);
	}
	
	public void setConstraints(Component comp, Object constraints) {
		setConstraints(comp,(GridBagConstraints)constraints);
	}

	/**
	 * A separate counter from row: every call to getInsertConstraints returns the next value as a
	 * string, starting at "0".
	 */
	int rad = 0;
	
	public Map getInsertConstraints(Container parent) {
		Map map = new HashMap();
		map.put("y", new String(""+rad++));
		return map;
	}
}
