/*
 * Accumulates PMMOID entries in insertion order from single items, arrays or other lists, and
 * exports them as an array.
 */
package no.dravivio.im.common.pm;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a list of PMMOIDS.
 *
 */
public class PMMOIDList
{
	private final List<PMMOID> myList = new ArrayList<PMMOID>();

	public void add(PMMOID moid)
	{
		myList.add(moid);
	}

	public void add(PMMOID[] moid)
	{
		for(int i=0; i<moid.length; i++)
			myList.add(moid[i]);
	}

	public void add(PMMOIDList list)
	{
		myList.addAll(list.myList);
	}

	public PMMOID[] toPMMOIDArray()
	{
		// Returns a new array, so later adds do not change it.
		return myList.toArray(new PMMOID[myList.size()]);
	}
}
