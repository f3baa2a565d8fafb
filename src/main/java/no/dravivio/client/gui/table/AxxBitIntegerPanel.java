/*
 * Shows an AxxBitInteger as one check box per constraint label and keeps the value in step with
 * the boxes. setBitInteger builds the boxes from the value, then runs refreshConstraints for every
 * set bit to apply exclusions and inclusions. A user click runs those rules for the clicked bit.
 * It then sums the selected boxes' label values into a new AxxBitInteger and notifies registered
 * action listeners.
 */
package no.dravivio.client.gui.table;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxBitInteger;
import no.dravivio.common.val.AxxBitIntegerConstraint;

/**
 * Creates a panel to displays/edit a <code>AxxBitInteger</code> type.
 */

public class AxxBitIntegerPanel extends JPanel implements ActionListener {
	private AxxBitInteger bi;

	private boolean isAdjusting;
	/**
	 * Holds the check boxes in label order; other methods index it through getBitPos, so a label's
	 * position must equal the exponent of its value.
	 */
	private ArrayList comps = new ArrayList();

	public AxxBitIntegerPanel() {
		super(true);
	}

	public void setBitInteger(final AxxBitInteger bi) {
		isAdjusting = true; // disable update if values change.
		// Compared by reference: passing the same instance again keeps the current boxes, while a
		// different instance rebuilds them.
		if (this.bi != bi) {
			this.bi = bi;
			update();
		}
		isAdjusting = false;
	}

	private void update() {
		removeAll();
		comps.clear();

		// no value: leave the panel empty
		if (bi == null) {
			return;
		}

		AxxBitIntegerConstraint cons = (AxxBitIntegerConstraint) bi
				.getConstraint();
		String[] labels = cons.getLabels();
		long[] lvals = cons.getLabelValues();

		boolean[] enabledVals = cons.getStateValueSet();

		setLayout(new GridBagLayout());
		JCheckBox cb = null;
		Dimension d = null;
		int mx = 0;
		Long lVal = (Long) bi.getValue();
		for (int i = 0; i < labels.length; i++) {
			cb = new JCheckBox(labels[i], false);
			// The label value as a decimal string; actionPerformed parses it back to learn which
			// bit was clicked.
			cb.setActionCommand(lvals[i] + "");

			// A box starts selected when its label value shares a bit with the value, e.g. label 4
			// with value 6.
			if ((lvals[i] & (lVal.longValue())) > 0) {
				cb.setSelected(true);
			}

			if (!enabledVals[i]) {
				cb.setEnabled(false);
			}

			cb.addActionListener(this);
			comps.add(cb);
			cb.setOpaque(false);
			add(cb, new GridBagConstraints(0, i, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0));
			d = cb.getPreferredSize();
			if (d.width > mx) {
				mx = d.width;
			}
		}
		// This second pass runs after every box exists, so the rules for each set bit can reach
		// any box.
		for (int i = 0; i < labels.length; i++) {
			if ((lvals[i] & (lVal.longValue())) > 0) {
				refreshConstraints((lvals[i] & (lVal.longValue())));
			}
		}
		// Width is the widest box plus 10; height is the last box's height times the label count,
		// plus 4.
		setPreferredSize(new Dimension(mx + 10, (d.height * labels.length) + 4));
	}

	private boolean refreshing = false;

	/**
	 * Updates the check boxes excluded or included by <code>bitval</code>.
	 */
	private void refreshConstraints(long bitval) {
		// The flag stops nested runs while boxes are being changed here.
		if (!refreshing) {
			refreshing = true;
			AxxBitIntegerConstraint cons = (AxxBitIntegerConstraint) bi
					.getConstraint();
			long[] lvals = cons.getLabelValues();
			// Excluded boxes are disabled while the box for bitval is selected; when it is cleared
			// they get back the constraint's state unless another selected box excludes them.
			boolean[] enabledVals = cons.getStateValueSet();
			// Whether the box for bitval is now selected decides below whether excluded boxes stay
			// disabled or get their normal state back.
			boolean set = ((JCheckBox) comps.get(getBitPos(bitval))).isSelected();
			for (int i = 0; i < lvals.length; i++) {
				// Exclusion check
			    if (lvals[i] == bitval) {
			        continue;
			    }
				if (cons.isExcludedBy(lvals[i], bitval)) {
					// Boxes for each bit this call returns for the excluded value are cleared and
					// enabled by the same rule, except the box at position i, which is handled
					// just after.
					long bits[] = cons.getExclusionAffectedBits(lvals[i], null);
					if (bits.length > 0) {
						for (int b = 0; b < bits.length; b++) {
							if (getBitPos(bits[b]) == i) {
								continue;
							}
							JCheckBox cb = (JCheckBox) comps
									.get(getBitPos(bits[b]));
							cb.setSelected(false);
							cb.setEnabled(!set && enabledVals[getBitPos(bits[b])] && !isExcludedBySelected(bits[b]));
						}
					}
					Logger.getLogger().debug("Disabling " + lvals[i]);
					JCheckBox cb = (JCheckBox) comps.get(i);
					cb.setSelected(false);
					cb.setEnabled(!set && enabledVals[i] && !isExcludedBySelected(lvals[i]));
				}

				// Inclusion check
				if (cons.isIncludedBy(lvals[i], bitval)) {
					Logger.getLogger().debug("Enabling " + lvals[i]);
					JCheckBox cb = (JCheckBox) comps.get(i);
					// Included boxes copy the selection of the box for bitval.
					cb.setSelected(((JCheckBox)comps.get(getBitPos(bitval))).isSelected());
				}
			}
			refreshing = false;
		}
	}

	/**
	 * Whether a selected check box excludes the box of <code>bit</code>.
	 */
	private boolean isExcludedBySelected(long bit) {
		AxxBitIntegerConstraint cons = (AxxBitIntegerConstraint) bi.getConstraint();
		long[] lvals = cons.getLabelValues();
		// Returns true as soon as any selected box's label value excludes bit.
		for (int i = 0; i < lvals.length; i++) {
			if (((JCheckBox) comps.get(i)).isSelected() && cons.isExcludedBy(bit, lvals[i])) {
				return true;
			}
		}
		return false;
	}

	private int getBitPos(final long bitVal) {
		int bitPos = 0;
		// Finds the exponent of bitVal, e.g. 8 gives 3; a value that is not a power of two up to
		// 2^31 gives 0.
		for (int i = 0; i < 32; i++) {
			if (Math.pow(2, i) == bitVal) {
				bitPos = i;
				break;
			}
		}
		return bitPos;
	}

	public AxxBitInteger getBitInteger() {
		return bi;
	}

	private long updateValueAfterRefresh() {
		long newValue = 0;
		// Sums the label values of the selected boxes; with distinct powers of two this equals a
		// bitwise OR, e.g. boxes for 1 and 4 give 5.
		for (int i = 0; i < comps.size(); i++) {
			JCheckBox cb = (JCheckBox) comps.get(i);
			if (cb.isSelected()) {
				newValue += ((AxxBitIntegerConstraint) bi.getConstraint())
						.getLabelValues()[i];
			}
		}
		return newValue;
	}

	public void actionPerformed(final ActionEvent e) {
		JCheckBox cb = (JCheckBox) e.getSource();
		long bit = Long.parseLong(cb.getActionCommand());
		long oldval = ((Long) bi.getValue()).longValue();
		if (cb.isSelected()) {
			oldval |= bit;
		} else {
			oldval &= (0xFFFF - bit);
		}

		// The constraint rules run before the new value is read, so boxes they cleared or selected
		// are counted.
		refreshConstraints(bit);
		// A new instance, so a later setBitInteger call with the old value rebuilds the boxes.
		bi = new AxxBitInteger(updateValueAfterRefresh(),
				(AxxBitIntegerConstraint) bi.getConstraint());

		// Listeners are not told while setBitInteger is running.
		if (!isAdjusting) {
			fireActionPerformed();
		}
	}

	public void addActionListener(final ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(final ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * Each registered ActionListener gets the same event, with this panel as its source.
	 */
	protected void fireActionPerformed() {
		ActionEvent e = new ActionEvent(this, 0, "actionPerformed");
		EventListener listeners[] = listenerList
				.getListeners(ActionListener.class);
		for (int i = 0; i < listeners.length; i++)
			((ActionListener) listeners[i]).actionPerformed(e);
	}
}
