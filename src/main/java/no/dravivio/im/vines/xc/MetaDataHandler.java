/*
 * Answers cross connect metadata queries. When "XcType" is among the selected names, it returns
 * the fixed list of supported type numbers; otherwise it returns an empty iterator. The
 * constructor keeps nothing from its context.
 */
package no.dravivio.im.vines.xc;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.im.common.xc.AbstractXcTypeHandler;
import no.dravivio.mgt.MBeanContext;

public class MetaDataHandler extends AbstractXcTypeHandler implements XcConstants {

	public MetaDataHandler(MBeanContext context) {
	}

	/** Returns a list of Integer objects representing the currently 
	 * supported cross connect types.
	 * 
	 */
	public AxxIterator query(String[] select, IWhere where) {
		AxxIterator it = null;
		if (isSelected("XcType", select)) {
			List l = new ArrayList();
			l.add(new Integer(0));
			l.add(new Integer(1));
			l.add(new Integer(3));
			l.add(new Integer(5));
			l.add(new Integer(12));
			it = new AxxIteratorWrapper(l);
		} else {
			it = EmptyIterator.getInstance();
		}
		return it;
	}

	/**
	 * Uses an exact, case-sensitive match against each selected name; an empty select array gives
	 * false.
	 */
	private boolean isSelected(String name, String[] select) {
		boolean res = false;
		for (int i = 0; i < select.length; i++) {
			String s = select[i];
			if (s.equals(name)) {
				res = true;
				break;
			}
		}
		return res;
	}
}
