/*
 * An ArrayList of MOIDs that adds array and list helpers and an unmodifiable wrapper. EMPTY and
 * unmodifiableMOIDList return a wrapper. The wrapper forwards reads to the wrapped list and throws
 * on its overridden mutators. The wrapped list itself stays modifiable by whoever holds it, and
 * the wrapper shows those changes.
 */
package no.dravivio.mgt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class MOIDList extends ArrayList<MOID> implements Serializable
{
	static final long serialVersionUID = 6011389831090730688L;
	
	/**
	 * Wraps a new list that no other code holds, so it stays empty.
	 */
	public static final MOIDList EMPTY = unmodifiableMOIDList( new MOIDList() );
	
	public MOIDList()
	{
		super();
	}
	
	/**
	 * A null array gives an empty list; null elements in the array are added as they are.
	 */
	public MOIDList(MOID list[]){
		super();
		if (list != null)
			add(list);
	}

	public MOIDList(Collection<MOID> list){
		super(list);
	}

	public MOIDList(int initialCapacity){
		super(initialCapacity);
	}


	/**
	 * ArrayList.addAll throws NullPointerException for a null list.
	 */
	public void add(MOIDList list){
		super.addAll(list);
	}
	/**
	 * Casts its argument, so anything that is not a MOID throws ClassCastException.
	 */
	public void add_2(Object moid)
    {
    	add((MOID)moid);
    }
	public void add(MOID moid[]){
		for (int i = 0; i < moid.length; i++){
			super.add(moid[i]);
		}
	}
	/**
	 * ArrayList.clone is shallow, so the copy holds the same MOID objects.
	 */
	public Object clone(){
		return (MOIDList)super.clone();
	}
	public MOID getMOID(int i) throws IndexOutOfBoundsException{
		return super.get(i);
	}
	public MOID removeMOID(int i) throws IndexOutOfBoundsException{
		return remove(i);
	}
	/**
	 * Removes only the first element equal to pid. It returns null when none matches, rather than
	 * throwing.
	 */
	public MOID remove(MOID pid) throws IndexOutOfBoundsException{
		int index = super.indexOf(pid);
		if (index == -1){
			return null;
		}
		return super.remove(index);
	}
	public MOID[] toMOIDArray(){
		return toArray(new MOID[size()]);
	}

	/**
	 * Removes all duplicate MOIDs from the list.
	 */
	public void removeDuplicates()
	{
		Set<MOID> set = new LinkedHashSet<MOID>();
		for( MOID moid : this )
		{
			if( !set.contains( moid ))
			{
				set.add( moid );
			}
		}
		clear();
		addAll( set );
	}

	/**
	 * Elements are joined with ", ", and an empty list gives "".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		Iterator<MOID> iter = iterator();
		while( iter.hasNext() )
		{
			sb.append( iter.next() );
			if( iter.hasNext())
			{
				sb.append( ", " );
			}
		}
		return sb.toString();
	}
	/**
	 * No copy is made, so later changes to input show through the returned list.
	 */
	public final static MOIDList unmodifiableMOIDList(MOIDList input){
		return new UnmodifiableMOIDList(input);
	}
	/**
	 * A view that delegates reads to wrapped. Its own inherited ArrayList storage stays empty, so
	 * inherited methods that are not overridden, such as lastIndexOf and toArray, act on the
	 * empty storage and not on wrapped.
	 */
	static class UnmodifiableMOIDList extends MOIDList{
		private static final long serialVersionUID = 1L;
		private final MOIDList wrapped;
		/**
		 * super() leaves the inherited storage empty. input is not checked, so a null input fails
		 * on the first forwarded read.
		 */
		public UnmodifiableMOIDList(MOIDList input){
			this.wrapped = input;
		}
		/**
		 * These add, addAll, clear, remove, removeMOID, set and removeDuplicates overrides throw
		 * UnsupportedOperationException and touch neither wrapped nor the inherited storage.
		 */
		public void add(int index, MOID moid) throws IndexOutOfBoundsException{
			throw new UnsupportedOperationException();
		}
		public boolean add(MOID moid){
			throw new UnsupportedOperationException();
		}
		public void add(MOID[] moid){
			throw new UnsupportedOperationException();
		}
		public void add(MOIDList list){
			throw new UnsupportedOperationException();
		}
		public void add_2(Object moid)
	    {
	    	throw new UnsupportedOperationException();
	    }
		public boolean addAll(Collection<? extends MOID> c){
			throw new UnsupportedOperationException();
		}
		public boolean addAll(int index, Collection<? extends MOID> c){
			throw new UnsupportedOperationException();
		}
		public void clear(){
			throw new UnsupportedOperationException();
		}
		/**
		 * Returns a modifiable clone of wrapped, not another wrapper.
		 */
		public Object clone(){
			return wrapped.clone();
		}
		public boolean contains(Object o){
			return wrapped.contains(o);
		}
		public MOID get(int index){
			return wrapped.get(index);
		}
		public MOID getMOID(int i) throws IndexOutOfBoundsException{
			return wrapped.getMOID(i);
		}
		public int indexOf(MOID moid){
			return wrapped.indexOf(moid);
		}
		public Iterator<MOID> iterator(){
			return wrapped.iterator();
		}
		public boolean isEmpty(){
			return wrapped.isEmpty();
		}
		public MOID remove(MOID moid) throws IndexOutOfBoundsException{
			throw new UnsupportedOperationException();
		}
		public MOID remove(int index){
			throw new UnsupportedOperationException();
		}
		public MOID removeMOID(int i) throws IndexOutOfBoundsException{
			throw new UnsupportedOperationException();
		}
		public MOID set(int index, MOID moid) throws IndexOutOfBoundsException{
			throw new UnsupportedOperationException();
		}
		public void removeDuplicates(){
			throw new UnsupportedOperationException();
		}
		public int size(){
			return wrapped.size();
		}
		/**
		 * Returns a fresh array that the caller may change without affecting wrapped.
		 */
		public MOID[] toMOIDArray(){
			MOID[] wrappedArray = wrapped.toMOIDArray();
			MOID[] rc = new MOID[wrappedArray.length];
			System.arraycopy(wrappedArray, 0, rc, 0, rc.length);
			return rc;
		}
		public String toString(){
			return wrapped.toString();
		}
	}
}
