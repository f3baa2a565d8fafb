/*
 * Exercises AttRef as a holder of a single MOID. The tests cover the empty, MOID and string
 * constructors, replacement through setMoid, and equality decided by the held MOID, including two
 * empty refs. They also cover createValue as a factory for new refs and the exact toString layout.
 * Each test builds its own instances, so no state is shared between tests.
 */
package no.dravivio.mgt;

import org.junit.Assert;
import org.junit.Test;

/**
 * JUNIT sanity tests for AttRef class.
 *
 */
public class AttRefTest
{

    @Test
    public void createUsingDefaultConstructor()
    {
        final AttRef ref = new AttRef();
        Assert.assertNotNull( ref );
        Assert.assertNull( ref.getMoid() );
    }

    @Test
    public void createUsingConstructorWithMOID()
    {
        final MOID moid = new MOID( "classname", "oid", new RID( "JUNIT" ) );
        final AttRef ref = new AttRef( moid );
        Assert.assertNotNull( ref );
        Assert.assertEquals( moid, ref.getMoid() );
    }

    @Test
    public void createUsingConstructorWithString()
    {
        final MOID moid = new MOID( "classname", "oid", new RID( "JUNIT" ) );
        // The string uses the same layout MOID prints in the expected toString output further
        // down, so the constructor must parse it into a MOID equal to the one built on the line
        // above; equal is required, not the same instance.
        final AttRef ref = new AttRef( "MOID[classname,oid,JUNIT]" );
        Assert.assertNotNull( ref );
        Assert.assertEquals( moid, ref.getMoid() );
    }

    @Test
    public void createEmptyThenSetMoid()
    {
        final MOID moid = new MOID( "classname", "oid", new RID( "JUNIT" ) );
        final AttRef ref = new AttRef();
        Assert.assertNotNull( ref );
        Assert.assertNull( ref.getMoid() );
        ref.setMoid( moid );
        // assertSame requires the setter to keep the given reference itself, not a copy.
        Assert.assertSame( moid, ref.getMoid() );
    }

    @Test
    public void createNonEmptyThenSetMoid()
    {
        final MOID moid1 = new MOID( "classname1", "oid1", new RID( "JUNIT" ) );
        final MOID moid2 = new MOID( "classname2", "oid2", new RID( "JUNIT" ) );
        final AttRef ref = new AttRef( moid1 );
        Assert.assertSame( moid1, ref.getMoid() );
        ref.setMoid( moid2 );
        Assert.assertSame( moid2, ref.getMoid() );
    }

    @Test
    public void checkThatAttRefIsNotEqualWithNull()
    {
        final AttRef ref1 = new AttRef();
        Assert.assertFalse( ref1.equals( null ) );
    }

    @Test
    public void checkThatAttRefIsNotEqualWithSomeOtherObject()
    {
        final AttRef ref1 = new AttRef();
        // Comparing against the ref's own String form checks that another type gives false even
        // though the text matches exactly.
        Assert.assertFalse( ref1.equals( ref1.toString() ) );
    }

    @Test
    public void checkThatTwoEmptyAttRefIsEqual()
    {
        final AttRef ref1 = new AttRef();
        final AttRef ref2 = new AttRef();
        // Both refs hold a null MOID, yet they must be equal, so equals has to cope with null on
        // both sides.
        Assert.assertTrue( ref1.equals( ref2 ) );
    }

    @Test
    public void checkThatTwoAttRefWithSameMoidIsEqual()
    {
        final MOID moid = new MOID( "classname1", "oid1", new RID( "JUNIT" ) );
        final AttRef ref1 = new AttRef( moid );
        final AttRef ref2 = new AttRef( moid );
        Assert.assertTrue( ref1.equals( ref2 ) );
    }

    @Test
    public void checkThatTwoAttRefWithEqualMoidIsEqual()
    {
        final MOID moid1 = new MOID( "classname1", "oid1", new RID( "JUNIT" ) );
        final MOID moid2 = new MOID( "classname1", "oid1", new RID( "JUNIT" ) );
        final AttRef ref1 = new AttRef( moid1 );
        final AttRef ref2 = new AttRef( moid2 );
        // Two distinct but equal MOID instances must give equal refs, so equality follows
        // MOID.equals rather than identity.
        Assert.assertTrue( ref1.equals( ref2 ) );
    }

    @Test
    public void validateCreateValue()
    {
        final AttRef ref = new AttRef( new MOID( "classname1", "oid1", new RID( "JUNIT" ) ) );
        // createValue does not copy the receiver's MOID: a null argument gives an empty ref, while
        // a MOID argument gives a ref holding that very instance, as the assertSame below
        // requires.
        final AttRef emptyRef = ( AttRef ) ref.createValue( null );
        Assert.assertNull( emptyRef.getMoid() );

        final MOID moid = new MOID( "classname2", "oid2", new RID( "JUNIT2" ) );
        final AttRef filledRef = ( AttRef ) ref.createValue( moid );
        Assert.assertSame( moid, filledRef.getMoid() );
    }

    @Test
    public void checkToStringForEmptyRef()
    {
        final AttRef ref = new AttRef();
        // An empty ref prints nothing after "moid=", not the word null.
        Assert.assertEquals( "no.dravivio.mgt.AttRef[moid=]", ref.toString() );
    }

    @Test
    public void checkToStringForNonEmptyRef()
    {
        final MOID moid = new MOID( "classname1", "oid1", new RID( "JUNIT" ) );
        final AttRef ref = new AttRef( moid );
        // The nested MOID prints as MOID[class,oid,rid], the same form the string constructor
        // accepts.
        Assert.assertEquals( "no.dravivio.mgt.AttRef[moid=MOID[classname1,oid1,JUNIT]]", ref.toString() );
    }
}
