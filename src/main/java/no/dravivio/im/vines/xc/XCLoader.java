/*
 * Query contract for cross-connect loaders, plus a shared empty iterator that loaders can return.
 */
package no.dravivio.im.vines.xc;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.expr.IWhere;

public interface XCLoader {
	public final static AxxIterator EMPTY_ITERATOR = EmptyIterator.getInstance();
	public AxxIterator query(String[] select, IWhere where);
}
