/*
 * Sanity tests for Attribute, a name paired with a value. A null name must be rejected with
 * IllegalArgumentException for every value type. Each Java primitive type must be stored as its
 * wrapper object, and each typed getter must read the value back or throw ClassCastException when
 * the stored value is of another type. Equality needs both the name and the value to match, with
 * null values allowed. compareTo must return exactly -1, 0 or 1, and null values sort after
 * non-null ones. toString has a fixed bracketed layout.
 */
package no.dravivio.mgt;

import org.junit.Assert;
import org.junit.Test;

/**
 * JUNIT sanity tests for Attribute class.
 */
public class AttributeTest
{
    /**
     * Only the name is checked here; a null name is rejected even with a valid value.
     */
    @Test( expected = IllegalArgumentException.class )
    public void createUsingNullNameAndObject()
    {
        new Attribute( null, new Object() );
    }

    @Test
    public void createUsingValidNameAndObject()
    {
        Object value = new Object();
        Attribute att = new Attribute( "AttName", value );
        Assert.assertNotNull( "Attribute was null", att );
        Assert.assertEquals( value, att.getValue() );
    }

    @Test( expected = IllegalArgumentException.class )
    public void createUsingNullNameAndBooleanPrimitive()
    {
        // Whether this binds to a boolean overload or autoboxes to Object, the null name must
        // still raise IllegalArgumentException.
        new Attribute( null, false );
    }

    @Test
    public void createUsingValidNameAndBooleanPrimitive()
    {
        Attribute att = new Attribute( "AttName", true );
        Assert.assertNotNull( "Attribute was null", att );
        // The stored value must be the wrapper Boolean.TRUE, so getValue always returns an object,
        // never a primitive.
        Assert.assertEquals( Boolean.TRUE, att.getValue() );
    }

    @Test( expected = IllegalArgumentException.class )
    public void createUsingNullNameAndBytePrimitive()
    {
        new Attribute( null, ( byte ) 4 );
    }

    @Test
    public void createUsingValidNameAndBytePrimitive()
    {
        Attribute att = new Attribute( "AttName", ( byte ) 4 );
        Assert.assertNotNull( "Attribute was null", att );
        Assert.assertEquals( Byte.valueOf( ( byte ) 4 ), att.getValue() );
    }

    @Test( expected = IllegalArgumentException.class )
    public void createUsingNullNameAndCharPrimitive()
    {
        new Attribute( null, ( char ) 4 );
    }

    @Test
    public void createUsingValidNameAndCharPrimitive()
    {
        Attribute att = new Attribute( "AttName", ( char ) 4 );
        Assert.assertNotNull( "Attribute was null", att );
        // Char 4 is a control character, not the digit '4'; equality is checked against the boxed
        // Character.
        Assert.assertEquals( Character.valueOf( ( char ) 4 ), att.getValue() );
    }

    @Test( expected = IllegalArgumentException.class )
    public void createUsingNullNameAndDoublePrimitive()
    {
        new Attribute( null, 4.0d );
    }

    @Test
    public void createUsingValidNameAndDoublePrimitive()
    {
        Attribute att = new Attribute( "AttName", 4.0d );
        Assert.assertNotNull( "Attribute was null", att );
        // Comparing boxed Double values uses Double.equals, so an exact match is required with no
        // tolerance.
        Assert.assertEquals( Double.valueOf( 4.0d ), att.getValue() );
    }

    @Test( expected = IllegalArgumentException.class )
    public void createUsingNullNameAndFloatPrimitive()
    {
        new Attribute( null, 4.0f );
    }

    @Test
    public void createUsingValidNameAndFloatPrimitive()
    {
        Attribute att = new Attribute( "AttName", 4.0f );
        Assert.assertNotNull( "Attribute was null", att );
        Assert.assertEquals( Float.valueOf( 4.0f ), att.getValue() );
    }

    @Test( expected = IllegalArgumentException.class )
    public void createUsingNullNameAndIntPrimitive()
    {
        new Attribute( null, 4 );
    }

    @Test
    public void createUsingValidNameAndIntPrimitive()
    {
        Attribute att = new Attribute( "AttName", 4 );
        Assert.assertNotNull( "Attribute was null", att );
        Assert.assertEquals( Integer.valueOf( 4 ), att.getValue() );
    }

    @Test( expected = IllegalArgumentException.class )
    public void createUsingNullNameAndLongPrimitive()
    {
        new Attribute( null, 4L );
    }

    @Test
    public void createUsingValidNameAndLongPrimitive()
    {
        Attribute att = new Attribute( "AttName", 4L );
        Assert.assertNotNull( "Attribute was null", att );
        Assert.assertEquals( Long.valueOf( 4L ), att.getValue() );
    }

    @Test( expected = IllegalArgumentException.class )
    public void createUsingNullNameAndShortPrimitive()
    {
        new Attribute( null, ( short ) 4 );
    }

    @Test
    public void createUsingValidNameAndShortPrimitive()
    {
        Attribute att = new Attribute( "AttName", ( short ) 4 );
        Assert.assertNotNull( "Attribute was null", att );
        Assert.assertEquals( Short.valueOf( ( short ) 4 ), att.getValue() );
    }

    @Test
    public void getBooleanValueFromBooleanAttribute()
    {
        Attribute att = new Attribute( "AttName", false );
        boolean attValue = att.getBooleanValue();
        Assert.assertFalse( attValue );
    }

    /**
     * A String value read through getBooleanValue must throw ClassCastException; the typed getters
     * are expected to cast, not convert text such as "true".
     */
    @Test( expected = ClassCastException.class )
    public void getBooleanValueFromNonBooleanAttribute()
    {
        Attribute att = new Attribute( "AttName", "Hello" );
        att.getBooleanValue();
    }

    @Test
    public void getByteValueFromByteAttribute()
    {
        Attribute att = new Attribute( "AttName", ( byte ) 7 );
        byte attValue = att.getByteValue();
        // The byte is widened to int for the == comparison with 7.
        Assert.assertTrue( attValue == 7 );
    }

    @Test( expected = ClassCastException.class )
    public void getByteValueFromNonByteAttribute()
    {
        Attribute att = new Attribute( "AttName", "Hello" );
        att.getByteValue();
    }

    @Test
    public void getCharValueFromCharAttribute()
    {
        Attribute att = new Attribute( "AttName", ( char ) 7 );
        char attValue = att.getCharValue();
        Assert.assertTrue( attValue == 7 );
    }

    @Test( expected = ClassCastException.class )
    public void getCharValueFromNonCharAttribute()
    {
        Attribute att = new Attribute( "AttName", "Hello" );
        att.getCharValue();
    }

    @Test
    public void getDoubleValueFromDoubleAttribute()
    {
        Attribute att = new Attribute( "AttName", 7d );
        double attValue = att.getDoubleValue();
        // Both sides are boxed so equality uses Double.equals instead of a delta-based double
        // comparison.
        Assert.assertEquals( Double.valueOf( 7d ), Double.valueOf( attValue ) );
    }

    @Test( expected = ClassCastException.class )
    public void getDoubleValueFromNonDoubleAttribute()
    {
        Attribute att = new Attribute( "AttName", "Hello" );
        att.getDoubleValue();
    }

    @Test
    public void getFloatValueFromFloatAttribute()
    {
        Attribute att = new Attribute( "AttName", 7f );
        float attValue = att.getFloatValue();
        // As with doubles, boxing makes the comparison exact.
        Assert.assertEquals( Float.valueOf( 7f ), Float.valueOf( attValue ) );
    }

    @Test( expected = ClassCastException.class )
    public void getFloatValueFromNonFloatAttribute()
    {
        Attribute att = new Attribute( "AttName", "Hello" );
        att.getFloatValue();
    }

    @Test
    public void getIntValueFromIntegerAttribute()
    {
        Attribute att = new Attribute( "AttName", 7 );
        int attValue = att.getIntValue();
        Assert.assertEquals( Integer.valueOf( 7 ), Integer.valueOf( attValue ) );
    }

    @Test( expected = ClassCastException.class )
    public void getIntValueFromNonIntegerAttribute()
    {
        Attribute att = new Attribute( "AttName", "Hello" );
        // Even a numeric getter applied to a String fails with ClassCastException, not a parse
        // error.
        att.getIntValue();
    }

    @Test
    public void getLongValueFromLongAttribute()
    {
        Attribute att = new Attribute( "AttName", 7L );
        long attValue = att.getLongValue();
        Assert.assertEquals( Long.valueOf( 7L ), Long.valueOf( attValue ) );
    }

    @Test( expected = ClassCastException.class )
    public void getLongValueFromNonLongAttribute()
    {
        Attribute att = new Attribute( "AttName", "Hello" );
        att.getLongValue();
    }

    @Test
    public void getShortValueFromShortAttribute()
    {
        Attribute att = new Attribute( "AttName", ( short ) 7 );
        short attValue = att.getShortValue();
        Assert.assertEquals( Short.valueOf( ( short ) 7 ), Short.valueOf( attValue ) );
    }

    @Test( expected = ClassCastException.class )
    public void getShortValueFromNonShortAttribute()
    {
        Attribute att = new Attribute( "AttName", "Hello" );
        att.getShortValue();
    }

    @Test
    public void verifyThatAttributesWithSameNameAndNullValueAreEqual()
    {
        // A null value is accepted as long as the name is non-null, and two such attributes must
        // be equal.
        Attribute att1 = new Attribute( "AttName", null );
        Attribute att2 = new Attribute( "AttName", null );
        Assert.assertEquals( att1, att2 );
    }

    @Test
    public void verifyThatAttributesWithSameNameAndValueAreEqual()
    {
        Attribute att1 = new Attribute( "AttName", 55 );
        Attribute att2 = new Attribute( "AttName", 55 );
        Assert.assertEquals( att1, att2 );
    }

    @Test
    public void verifyThatAttributesWithSameNameAndOneNullValueAreNotEqual()
    {
        Attribute att1 = new Attribute( "AttName", null );
        Attribute att2 = new Attribute( "AttName", 55 );
        // One null value and one non-null value must be unequal, so equals has to handle a null
        // value on either side.
        Assert.assertFalse( att1.equals( att2 ) );
    }

    @Test
    public void verifyThatAttributesWithDifferentNameAndSameValueAreNotEqual()
    {
        Attribute att1 = new Attribute( "AttName1", 55 );
        Attribute att2 = new Attribute( "AttName2", 55 );
        // Equal values with different names are unequal, so the name is part of equality.
        Assert.assertFalse( att1.equals( att2 ) );
    }

    @Test
    public void verifyThatAttributesWithSameNameAndDifferentValueAreNotEqual()
    {
        Attribute att1 = new Attribute( "AttName", 55 );
        Attribute att2 = new Attribute( "AttName", 56 );
        Assert.assertFalse( att1.equals( att2 ) );
    }

    @Test
    public void verifyThatAttributeIsNotEqualWithOtherType()
    {
        Attribute att1 = new Attribute( "AttName", 55 );
        // A String that equals the attribute's name is still not equal, because the types differ.
        Assert.assertFalse( att1.equals( "AttName" ) );
    }

    @Test
    public void verifyComparesToForTwoEqualAttributes()
    {
        Attribute int1 = new Attribute( "AttName", 55 );
        Attribute int2 = new Attribute( "AttName", 55 );
        Assert.assertEquals( int1, int2 );
        // compareTo must return 0 for attributes that are equal, keeping it consistent with
        // equals.
        Assert.assertEquals( Integer.valueOf( 0 ), Integer.valueOf( int1.compareTo( int2 ) ) );

        Attribute null1 = new Attribute( "AttName", null );
        Attribute null2 = new Attribute( "AttName", null );
        Assert.assertEquals( null1, null2 );
        // Two null values with the same name also compare as 0.
        Assert.assertEquals( Integer.valueOf( 0 ), Integer.valueOf( null1.compareTo( null2 ) ) );

        // A null value sorts after a non-null one: null1 against int1 gives exactly 1, and int1
        // against null1 gives exactly -1, not just any positive or negative number.
        Assert.assertEquals( Integer.valueOf( 1 ), Integer.valueOf( null1.compareTo( int1 ) ) );
        Assert.assertEquals( Integer.valueOf( -1 ), Integer.valueOf( int1.compareTo( null1 ) ) );
    }

    @Test
    public void verifyComparesToForTwoNonEqualAttributes()
    {
        Attribute int1 = new Attribute( "AttName", 55 );
        Attribute int2 = new Attribute( "AttName", 54 );
        // With equal names the values decide the order: 55 against 54 must give exactly 1, and 54
        // against 55 exactly -1 below.
        Assert.assertEquals( Integer.valueOf( 1 ), Integer.valueOf( int1.compareTo( int2 ) ) );

        Attribute int3 = new Attribute( "AttName", 54 );
        Attribute int4 = new Attribute( "AttName", 55 );
        Assert.assertEquals( Integer.valueOf( -1 ), Integer.valueOf( int3.compareTo( int4 ) ) );

        Attribute int5 = new Attribute( "AttName1", 55 );
        Attribute int6 = new Attribute( "AttName2", 55 );
        // The values are equal and the names differ only in their last character ('1' before '2'),
        // so the expected result is -1.
        Assert.assertEquals( Integer.valueOf( -1 ), Integer.valueOf( int5.compareTo( int6 ) ) );
    }

    @Test
    public void verifyToString()
    {
        Attribute booleanAttribute = new Attribute( "BooleanAttribute", false );
        // The layout is [Attribute:name,value], with the value in its string form, as shown for
        // false and 55.
        Assert.assertEquals( "[Attribute:BooleanAttribute,false]", booleanAttribute.toString() );
        Attribute intAttribute = new Attribute( "IntAttribute", 55 );
        Assert.assertEquals( "[Attribute:IntAttribute,55]", intAttribute.toString() );
    }
}
