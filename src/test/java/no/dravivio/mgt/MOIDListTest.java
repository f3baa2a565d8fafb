package no.dravivio.mgt;

import java.util.Collection;
import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;

/**
 * <code>MOIDListTest</code> is a JUnit test class for a <code>MOIDList</code>.
 *
 * @see no.dravivio.mgt.MOID
 * @see MOIDList
 */
public class MOIDListTest {

	@Test
	public void defaultConstructor() {
		MOIDList ml = new MOIDList();
		Assert.assertNotNull(ml);
		Assert.assertEquals(Integer.valueOf(0), Integer.valueOf(ml.size()));
	
	}

	@Test
	public void createWithNullArray() {
		// A null array gives an empty list, while a null Collection throws.
		MOIDList ml = new MOIDList((MOID[])null);
		Assert.assertNotNull(ml);
		Assert.assertEquals(Integer.valueOf(0), Integer.valueOf(ml.size()));
	}

	@Test(expected=NullPointerException.class)
	public void createWithNullCollection() {
		new MOIDList((Collection<MOID>)null);
		Assert.fail("Expected NullPointerException");
	}
	
	@Test(expected=IllegalArgumentException.class)
	public void createWithNegativeCapacity() {
		// A negative capacity is rejected with IllegalArgumentException.
		new MOIDList(-12);
		Assert.fail("Expected IllegalArgumentException");
	}
	
	@Test(expected=NullPointerException.class)
	public void addNullArray() {
		MOIDList ml = new MOIDList();
		// Unlike the constructor, add() with a null array throws.
		ml.add((MOID[]) null);
		Assert.fail("Expected NullPointerException");
	}
	
	@Test
	public void removeMOIDUsingNullValue() {
		MOIDList ml = new MOIDList();
		// Removing null from an empty list returns null rather than throwing.
		Assert.assertNull(ml.remove((MOID)null));
	}

	
	/**
	 * EqualsContract specifies that it is a valid implementation to consider two MOID instances equals as long
	 * as their internal state is equal - not just their refs.
	 */
	@Test
	public void removeShouldRemoveFirstOccurence() {
		
		// remove() matches by equals() and returns the stored instance at the first matching
		// position.
		MOIDList ml = new MOIDList();
		// use two moid instances that equals eachother (but not same instances)
		MOID m1 = new MOID("class", "oid", new RID("JUNIT"));
		// m2 equals m1 but is a distinct instance, so identity checks can tell which one was
		// removed.
		MOID m2 = new MOID("class", "oid", new RID("JUNIT"));
		
		// add both to the list
		ml.add(m1);
		ml.add(m2);
		
		// assertions to check that the data is like expected
		Assert.assertEquals(m1, m2);
		Assert.assertNotSame(m1, m2);
		Assert.assertEquals(Integer.valueOf(2), Integer.valueOf(ml.size()));
		
		// execute the operation
		MOID removed = ml.remove(m1);
		
		// verify the results
		Assert.assertSame(m1, removed);
		// Proves the first stored occurrence was taken, not the later equal one.
		Assert.assertNotSame(m2, removed);
		Assert.assertEquals(Integer.valueOf(1), Integer.valueOf(ml.size()));
		
	}
	
	/**
	 * This test is verifying that two MOIDList instances may considered equal as long
	 * as only their internal state is equal - not just their refs.
	 */
	@Test
	public void checkNotSameInstanceButEquals() {
		MOIDList ml1 = new MOIDList();
		MOIDList ml2 = new MOIDList();

		// verify data
		Assert.assertNotSame(ml1, ml2);
		Assert.assertEquals(ml1, ml2);
		
		// The clone must be a new instance that is equal to the original.
		MOIDList ml3 = (MOIDList) ml1.clone();
		
		Assert.assertNotSame(ml1, ml3);
		Assert.assertEquals(ml1, ml3);
		
		
	}

	@Test
	public void unmodifiableViewReadsTheWrappedList() {
		MOID m1 = new MOID("class", "oid", new RID("JUNIT"));
		MOIDList ml = new MOIDList();
		ml.add(m1);
		MOIDList view = MOIDList.unmodifiableMOIDList(ml);
		Assert.assertSame(m1, view.get(0));
		Assert.assertTrue(view.contains(m1));
		Assert.assertFalse(view.isEmpty());
	}

	@Test(expected=UnsupportedOperationException.class)
	public void emptyListRejectsAddAll() {
		MOIDList.EMPTY.addAll(Collections.singletonList(new MOID("class", "oid", new RID("JUNIT"))));
	}
}
