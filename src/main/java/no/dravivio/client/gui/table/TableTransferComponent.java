package no.dravivio.client.gui.table;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import no.dravivio.client.gui.AxxButton;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.border.AxxFormBorder;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Logger;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.rule.DefaultCompositeRule;
import no.dravivio.mgt.rule.inf.IBusinessRule;

/**
 * Transfer component with two tables and two arrow buttons.
 */
public class TableTransferComponent extends JPanel {

	protected AxxButton rightArrow, leftArrow;
	private AxxTable tableA;
	private AxxMBTableModel modelA;
	protected AxxScrollPane scrollPaneA;
	private AxxTable tableB;
	private AxxMBTableModel modelB;
	protected AxxScrollPane scrollPaneB;
	private MOID moidB, moidA;

	/**
	 * Main constructor.
	 */
	public TableTransferComponent() {
		// The tables, models, arrow buttons and layout all exist once construction returns, so the
		// setters and fetch methods can rely on them.
		initUI();
	}

	/**
	 * Saves the tables.
	 * @param app the desktop window to use
	 */
	public void commit(DesktopWindow app) {
		// Table A is saved before table B, and an exception from A's save stops B from being saved
		// at all.
		modelA.save(app);
		modelB.save(app);
	}

	/**
	 * Adds an ActionListener to the right arrow button.
	 * @param rightArrowListener the listener to add
	 * @param replaceDefaultListener true to replace the default listener
	 */
	public void addActionListenerAtoB(ActionListener rightArrowListener, boolean replaceDefaultListener) {
		if (replaceDefaultListener) {
			// Only the listener held in rightListener is removed, so a listener added earlier with
			// replaceDefaultListener false stays attached.
			rightArrow.removeActionListener(rightListener);
			rightListener = rightArrowListener;
			rightArrow.addActionListener(rightListener);
		} else {
			rightArrow.addActionListener(rightArrowListener);
		}
	}

	/**
	 * Adds an ActionListener to the left arrow button.
	 * @param leftArrowListener the listener to add
	 * @param replaceDefaultListener true to replace the default listener
	 */
	public void addActionListenerBtoA(ActionListener leftArrowListener, boolean replaceDefaultListener) {
		if (replaceDefaultListener) {
			// Only the listener held in leftListener is removed, so a listener added earlier with
			// replaceDefaultListener false stays attached.
			leftArrow.removeActionListener(leftListener);
			leftListener = leftArrowListener;
			leftArrow.addActionListener(leftListener);
		} else {
			leftArrow.addActionListener(leftArrowListener);
		}
	}

	/**
	 * @return Returns the tableA.
	 */
	public AxxTable getTableA() {
		return tableA;
	}

	/**
	 * @return Returns the tableB.
	 */
	public AxxTable getTableB() {
		return tableB;
	}

	/**
	 * @param tableA The tableA to set.
	 */
	public void setTableA(AxxTable tableA) {
		// The new table is not placed in scrollPaneA, and later calls such as setModelA and
		// setConstraintsA go to this table.
		this.tableA = tableA;
	}

	/**
	 * @param tableB The tableB to set.
	 */
	public void setTableB(AxxTable tableB) {
		this.tableB = tableB;
	}

	/**
	 * @param modelA the model to set
	 */
	public void setModelA(AxxMBTableModel modelA) {
		// The new model is not given the modelListener2 hookup or the moid, filter or business
		// rule set on the old model.
		this.modelA = modelA;
		tableA.setModel(modelA);
	}

	/**
	 * @param modelB the model to set
	 */
	public void setModelB(AxxMBTableModel modelB) {
		// modelListener2 moves from the old modelB to the new one, so rules are re-evaluated for
		// rows changed in the new model.
		this.modelB.removeTableModelListener(modelListener2);
		this.modelB = modelB;
		modelB.addTableModelListener(modelListener2);
		tableB.setModel(modelB);
	}

	/**
	 * @return Returns the modelA.
	 */
	public AxxMBTableModel getModelA() {
		return this.modelA;
	}

	/**
	 * @return Returns the modelB.
	 */
	public AxxMBTableModel getModelB() {
		return this.modelB;
	}

	/**
	 * Fetch data for both tables.
	 * @return true if successful, false if not
	 */
	public boolean fetch() {
		// The && short-circuits, so table B is fetched only after table A loads without error.
		return fetchA() && fetchB();
	}

	/**
	 * Fetch data for table A.
	 * @return true if successful, false if not
	 */
	public boolean fetchA() {
		try {
			modelA.load(DesktopWindow.getDesktopWindow(this));
			return true;
		} catch (Throwable t) {
			String msg = "Could not fetch data for moidA " + moidA;
			Logger.getLogger().error(msg, new ApplicationException(msg, t));
			return false;
		}
	}

	/**
	 * Fetch data for table B.
	 * @return always true; failures are only logged
	 */
	public boolean fetchB() {
		try {
			modelB.load(DesktopWindow.getDesktopWindow(this));
		} catch (Throwable t) {
			String msg = "Could not fetch data for moidB " + moidB;
			Logger.getLogger().error(msg, new ApplicationException(msg, t));
		}
		// Returns true even after a failed load, so fetch() depends only on the outcome of
		// fetchA().
		return true;
	}

	/**
	 * @return the moidA
	 */
	public MOID getSourceA() {
		return moidA;
	}

	/**
	 * @return the moidB
	 */
	public MOID getSourceB() {
		return moidB;
	}

	/**
	 * @param moidA the moidA to set
	 */
	public void setSourceA(MOID moidA) {
		this.moidA = moidA;
		// The model must already be set, because the moid is pushed into whichever model is
		// current.
		getModelA().setMOID(moidA);
	}

	/**
	 * @param moidB the moidB to set
	 */
	public void setSourceB(MOID moidB) {
		this.moidB = moidB;
		getModelB().setMOID(moidB);
	}

	/**
	 * @param filterA the filterA to set
	 */
	public void setFilterA(Filter filterA) {
		getModelA().setFilter(filterA);
	}

	/**
	 * @param filterB the filterB to set
	 */
	public void setFilterB(Filter filterB) {
		getModelB().setFilter(filterB);
	}

	/**
	 * The main UI-method.
	 */
	private void initUI() {
		modelA = new AxxMBTableModel();
		tableA = new AxxTable();
		tableA.installDefaultCells();
		tableA.setAlternateBackground(true);
		tableA.setAlternateForeground(true);
		tableA.installDefaultFocusListener();
		scrollPaneA = new AxxScrollPane(tableA);
		scrollPaneA.setBorder(new AxxFormBorder());
		tableA.setModel(modelA);

		modelB = new AxxMBTableModel();
		tableB = new AxxTable();
		tableB.installDefaultCells();
		tableB.setAlternateBackground(true);
		tableB.setAlternateForeground(true);
		tableB.installDefaultFocusListener();

		// The listener is added before the model gets rows, so every later insert or update into B
		// re-evaluates the business rule.
		modelB.addTableModelListener(modelListener2);

		scrollPaneB = new AxxScrollPane(tableB);
		scrollPaneB.setBorder(new AxxFormBorder());
		tableB.setModel(modelB);

		rightArrow = new AxxButton(ResourceService.getInstance().getImage("Forward.gif"));
		rightArrow.addActionListener(rightListener);
		leftArrow = new AxxButton(ResourceService.getInstance().getImage("Back.gif"));
		leftArrow.addActionListener(leftListener);

		setLayout(new GridBagLayout());
		setOpaque(false);
		// Column 1 holds filler labels above and below the arrows, with weighty 1.0, so the arrows
		// stay centred vertically; A gets weightx 0.3 against B's 1.0, so B takes most of any
		// extra width.
		add(scrollPaneA, new GridBagConstraints(0, 0, 1, 4, 0.3, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
		add(new JLabel(), new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		add(rightArrow, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		add(leftArrow, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		add(new JLabel(), new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		add(scrollPaneB, new GridBagConstraints(2, 0, 1, 4, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
	}

	/**
	 * Sets constraints on tableA.
	 * @param constraintsA the constraints to set
	 */
	public void setConstraintsA(Map constraintsA) {
		try {
			Map c = constraintsA;

			// An explicit map takes precedence, and constraints are looked up from the source moid
			// only when none is given.
			if (c == null && getSourceA() != null) {
				c = MgtUtil.getInstance().getConstraints(getSourceA());
			}

			if (c != null) {
				tableA.setConstraints(c);
			}
		} catch (Throwable t) {
			String msg = "Unable to set constraints on tableA";
			Logger.getLogger().error(msg, new ApplicationException(msg, t));
		}
	}

	/**
	 * Sets constraints on tableB.
	 * @param constraintsB the constraints to set
	 */
	public void setConstraintsB(Map constraintsB) {
		try {
			Map c = constraintsB;

			if (c == null && getSourceB() != null) {
				c = MgtUtil.getInstance().getConstraints(getSourceB());
			}

			if (c != null) {
				tableB.setConstraints(c);
			}

		} catch (Throwable t) {
			String msg = "Unable to set constraints on tableB";
			Logger.getLogger().error(msg, new ApplicationException(msg, t));
		}
	}

	/**
	 * Adds a business rule to the model of tableA
	 * @param bsRuleA the business rule to add
	 */
	public void addBusinessRuleA(IBusinessRule bsRuleA) {
		IBusinessRule rule = modelA.getBusinessRule();
		DefaultCompositeRule newRule = null;

		// An existing composite rule gets the new rule appended in place; any other single rule is
		// wrapped in a new composite so that it keeps applying.
		if (rule instanceof DefaultCompositeRule) {
			newRule = (DefaultCompositeRule) rule;
		} else {
			newRule = new DefaultCompositeRule();

			if (rule != null) {
				newRule.addSimpleRule(rule);
			}
		}

		newRule.addSimpleRule(bsRuleA);
		modelA.setBusinessRule(newRule);
	}

	/**
	 * Adds a business rule to the model of tableB
	 * @param bsRuleB the business rule to add
	 */
	public void addBusinessRuleB(IBusinessRule bsRuleB) {
		IBusinessRule rule = modelB.getBusinessRule();
		DefaultCompositeRule newRule = null;

		// An existing composite rule gets the new rule appended in place; any other single rule is
		// wrapped in a new composite so that it keeps applying.
		if (rule instanceof DefaultCompositeRule) {
			newRule = (DefaultCompositeRule) rule;
		} else {
			newRule = new DefaultCompositeRule();

			if (rule != null) {
				newRule.addSimpleRule(rule);
			}
		}

		newRule.addSimpleRule(bsRuleB);
		modelB.setBusinessRule(newRule);
	}

	/**
	 * Fired when the contents of table B has been modified. It reevaluates the business rule
	 * for each changed row, unless rows were deleted.
	 */
	protected TableModelListener modelListener2 = new TableModelListener() {
		public void tableChanged(TableModelEvent e) {
			int first = Math.max(e.getFirstRow(), 0);
			int last = Math.min(e.getLastRow(), modelB.getRowCount() - 1);

			// Delete events are skipped because the first row index may no longer exist in the
			// model.
			if (e.getType() != TableModelEvent.DELETE) {
				for (int row = first; row <= last; row++) {
					Map map = modelB.getRow(row);
					modelB.evaluateBusinessRule(map, map.get("Id"), null);
				}
			}
		}
	};

	/**
	 * Implementation of the right arrow action.
	 */
	protected ActionListener rightListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			int[] rows = tableA.getSelectedRows();

			for (int row : rows) {
				// Rows are copied to B before they are removed from A, and the original selected
				// indices are reused because A does not change during the loop.
				modelB.add(modelA.getRow(row));
			}

			modelA.removeRows(rows);
		}
	};

	/**
	 * Implementation of the left arrow action.
	 */
	protected ActionListener leftListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			int[] rows = tableB.getSelectedRows();

			for (int row : rows) {
				// Rows are copied to A before they are removed from B, and the original selected
				// indices are reused because B does not change during the loop.
				modelA.add(modelB.getRow(row));
			}

			modelB.removeRows(rows);
		}
	};
}
