package no.dravivio.mgt;

import junit.framework.TestCase;

/**
 * Here, we use a MOID with only the OID. The oid is:
 * 
 *  <pre>rootoid/level1:index11.index12/level2:index21.index22</pre>
 */

public class MOIDUtilTest extends TestCase {

	/**
	 * Oids of increasing depth: no index, one index, two, and three; mn has a null oid.
	 */
	MOID m1 = new MOID("class", "eqroot", null);
	MOID m2 = new MOID("class", "slot:1", null);
	MOID m3 = new MOID("class", "sdh:1.2", null);
	MOID m4 = new MOID("class", "dcc:1.2.1", null);
	MOID mn = new MOID("class", null, null);

	/**
	 * Test method for {@link no.dravivio.mgt.MOIDUtil#getOidWithoutIndex(no.dravivio.mgt.MOID)}.
	 */
	
	public void testGetOidWithoutIndex() {
		String s1 = MOIDUtil.getOidWithoutIndex(m1);
		assertEquals("eqroot", s1);
		String s2 = MOIDUtil.getOidWithoutIndex(m2);
		// Only the index is stripped; the ':' separator is kept, while getBaseOid drops it.
		assertEquals("slot:", s2);
		String sn = MOIDUtil.getOidWithoutIndex(mn);
		// A null oid yields null rather than an exception.
		assertEquals(null, sn);
	}

	/**
	 * Test method for {@link no.dravivio.mgt.MOIDUtil#getBaseOid(no.dravivio.mgt.MOID)}.
	 */
	
	public void testGetBaseOid() {
		String s1 = MOIDUtil.getBaseOid(m1);
		assertEquals("eqroot", s1);
		String s2 = MOIDUtil.getBaseOid(m2);
		assertEquals("slot", s2);
		String sn = MOIDUtil.getBaseOid(mn);
		assertEquals(null, sn);
	}

	/**
	 * Test method for {@link no.dravivio.mgt.MOIDUtil#getIndexPart(no.dravivio.mgt.MOID)}.
	 */
	
	public void testGetIndexPart() {
		String s1 = MOIDUtil.getIndexPart(m1);
		assertEquals(null, s1);
		String s2 = MOIDUtil.getIndexPart(m2);
		assertEquals("1", s2);
		String s3 = MOIDUtil.getIndexPart(m3);
		assertEquals("1.2", s3);
		String s4 = MOIDUtil.getIndexPart(m4);
		assertEquals("1.2.1", s4);
		String sn = MOIDUtil.getIndexPart(mn);
		assertEquals(null, sn);
	}

	/**
	 * Test method for {@link no.dravivio.mgt.MOIDUtil#getIndexPart(no.dravivio.mgt.MOID, int, int)}.
	 */
	
	public void testGetIndexPart2() {
		String s1_1 = MOIDUtil.getIndexPart(m1, 0, 0);  
		// A toLast of -1 means up to the last index, so with no indexes this also gives null.
		String s1_2 = MOIDUtil.getIndexPart(m1, 0, -1); // should be equal to (m1, 0, 0)
		String s1_3 = MOIDUtil.getIndexPart(m1, 1, 1);
		String s1_4 = MOIDUtil.getIndexPart(m1, 1, 2); // should be equal to (m1, 1, 1)
		assertEquals(null, s1_1);
		assertEquals(null, s1_2);
		assertEquals(null, s1_3);
		assertEquals(null, s1_4); 
		
		String s4_1 = MOIDUtil.getIndexPart(m4, 1, 1);
		String s4_2 = MOIDUtil.getIndexPart(m4, 1, 2);
		String s4_3 = MOIDUtil.getIndexPart(m4, 1, 3);
		// For "dcc:1.2.1", positions are 1-based: 1, 2, 1. Any end past position 3 makes the whole
		// result null instead of truncating it.
		String s4_4 = MOIDUtil.getIndexPart(m4, 1, 4); // out of range -> null
		String s4_5 = MOIDUtil.getIndexPart(m4, 2, 2);
		String s4_6 = MOIDUtil.getIndexPart(m4, 2, 3);
		String s4_7 = MOIDUtil.getIndexPart(m4, 2, 4); // out of range -> null
		String s4_8 = MOIDUtil.getIndexPart(m4, 3, 3);
		String s4_9 = MOIDUtil.getIndexPart(m4, 3, 4); // out of range -> null
		String s4_n = MOIDUtil.getIndexPart(m4, 4, 4); // out of range -> null
		// With -1 as the end, positions 2 to 3 give "2.1".
		String s4_e = MOIDUtil.getIndexPart(m4, 2, -1); 
		assertEquals("1", s4_1);
		assertEquals("1.2", s4_2);
		assertEquals("1.2.1", s4_3);
		assertEquals(null, s4_4);
		assertEquals("2", s4_5);
		assertEquals("2.1", s4_6);
		assertEquals(null, s4_7);
		assertEquals("1", s4_8);
		assertEquals(null, s4_9);
		assertEquals(null, s4_n);
		assertEquals("2.1", s4_e); // toLast-1 is equivalent to toLast
		
		String sn = MOIDUtil.getIndexPart(mn, 1, 2);
		assertEquals(null, sn);
	}

	/**
	 * Test method for {@link no.dravivio.mgt.MOIDUtil#parseIntIndexAt(no.dravivio.mgt.MOID, int)}.
	 */
	
	public void testParseIntIndexAt() {
		
		// Positions are 1-based and return -1 when missing; position 0 is always -1.
		int s1_0 = MOIDUtil.parseIntIndexAt(m1, 0); // should be -1
		int s1_1 = MOIDUtil.parseIntIndexAt(m1, 1); // should be -1
		int s1_2 = MOIDUtil.parseIntIndexAt(m1, 2); // should be -1
		assertEquals(-1, s1_0);
		assertEquals(-1, s1_1);
		assertEquals(-1, s1_2);
		
		int s4_0 = MOIDUtil.parseIntIndexAt(m4, 0); // should be -1
		int s4_1 = MOIDUtil.parseIntIndexAt(m4, 1); // should be 1
		int s4_2 = MOIDUtil.parseIntIndexAt(m4, 2); // should be 2
		int s4_3 = MOIDUtil.parseIntIndexAt(m4, 3); // should be 1
		int s4_4 = MOIDUtil.parseIntIndexAt(m4, 4); // should be -1
		int s4_5 = MOIDUtil.parseIntIndexAt(m4, 5); // should be -1
		assertEquals(-1, s4_0);
		assertEquals(1, s4_1);
		assertEquals(2, s4_2);
		assertEquals(1, s4_3);
		assertEquals(-1, s4_4);
		assertEquals(-1, s4_5);
		
		int sn_0 = MOIDUtil.parseIntIndexAt(mn, 0); // should be -1
		int sn_1 = MOIDUtil.parseIntIndexAt(mn, 1); // should be -1
		int sn_2 = MOIDUtil.parseIntIndexAt(mn, 2); // should be -1
		assertEquals(-1, sn_0);
		assertEquals(-1, sn_1);
		assertEquals(-1, sn_2);
	}

}
