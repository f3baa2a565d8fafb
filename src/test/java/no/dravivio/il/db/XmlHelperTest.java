package no.dravivio.il.db;

import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.TestCase;

public class XmlHelperTest extends TestCase
{
    public XmlHelperTest( final String s )
    {
        super( s );
    }

    public void testDateFactory() throws Exception
    {
        final Date d = new Date();
        // The pattern keeps milliseconds and the zone, so parsing the text back should give the
        // same instant and assertEquals on the two Dates can pass.
        final SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss:SSS (z)" );
        final String ds2 = sdf.format( d );
        // Factories are looked up by the value's class name, here "java.util.Date".
        XmlHelper.XmlMBeanParser.ValueFactory fv =
                ( XmlHelper.XmlMBeanParser.ValueFactory ) XmlHelper.XmlMBeanParser.valFactories.get( d.getClass().getName() );
        Date d2 = ( Date ) fv.createValue( ds2 );
        assertNotNull( d2 );
        assertEquals( d, d2 );

    }

}
