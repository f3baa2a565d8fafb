/*
 * Checks that java.util.Date values survive being turned into text and parsed back by XmlHelper,
 * in two ways. The first goes straight through the value factory registered for the Date class.
 * The second writes a MOID-keyed attribute map to a DOM, serializes it to an XML string, and
 * parses that string back with XmlMBeanParser. Both tests require the result to equal the original
 * to the millisecond.
 */
package no.dravivio.il.db;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import junit.framework.TestCase;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

public class XmlHelperTest extends TestCase
{
    public XmlHelperTest( final String s )
    {
        super( s );
    }

    public void testDateFactory() throws Exception
    {
        final Date d = new Date();
        // The pattern carries milliseconds (SSS) and the zone (z), so the factory must accept this
        // layout; Date equality compares getTime, so one lost millisecond fails the test.
        final SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss:SSS (z)" );
        final String ds2 = sdf.format( d );
        // The lookup key is the class name "java.util.Date"; if no factory is registered, fv is
        // null and the next line throws NullPointerException.
        XmlHelper.XmlMBeanParser.ValueFactory fv =
                XmlHelper.XmlMBeanParser.valFactories.get( d.getClass().getName() );
        Date d2 = ( Date ) fv.createValue( ds2 );
        assertNotNull( d2 );
        assertEquals( d, d2 );

    }

    public void testDateAttributeWrittenAndParsedBack() throws Exception
    {
        final Date d = new Date();
        final MOID moid = new MOID( "no.dravivio.coreim.usermgt.XMLResource", "r1", new RID( "DBResource" ) );
        final Map<String, Object> atts = new HashMap<String, Object>();
        atts.put( "LastModified", d );
        final Map<MOID, Map<String, Object>> db = new HashMap<MOID, Map<String, Object>>();
        db.put( moid, atts );

        final StringWriter xml = new StringWriter();
        // newTransformer() with no stylesheet is the identity transform, so the DOM is copied to
        // the StringWriter as it is.
        TransformerFactory.newInstance().newTransformer().transform(
                new DOMSource( XmlHelper.mbeanMapToDOM( db, null ) ), new StreamResult( xml ) );
        // read.get(moid) only finds the entry if a MOID rebuilt from the XML is equal to, and
        // hashes like, the original key.
        final Map read = new XmlHelper.XmlMBeanParser().parse( xml.toString() );
        assertEquals( d, ( ( Map ) read.get( moid ) ).get( "LastModified" ) );
    }

}
