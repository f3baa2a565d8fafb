/*
 * Fills an AttributeList with placeholder values for every attribute in the given metadata that is
 * absent or holds null. The constructor picks one empty value per metadata entry by matching its
 * type name against five known classes. execute then walks the same metadata in the same order, so
 * index i ties each descriptor to its value.
 */
package no.dravivio.im.common.fabric;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.CBKLM;
import no.dravivio.im.common.SPCBKLM;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;

import org.apache.commons.collections.Closure;

/**
 * Closure designed to fill all missing or null attributes in an AttributeList with empty values, i.e. Integer
 * defaults to 0, String defaults to ""
 */
public class FillEmptyClosure implements Closure {

    private MBeanAttributeInfo[] attInfo;
    private Object[] emptyValues;

    public FillEmptyClosure( MBeanAttributeInfo[] attInfo ) {
        this.attInfo = attInfo;

        // Parallel to attInfo: slot i holds the empty value for attInfo[i], and a type that
        // matches none of the branches leaves its slot null.
        emptyValues = new Object[attInfo.length];

        for( int i = 0; i < attInfo.length; i++ ) {
            MBeanAttributeInfo info = attInfo[i];
            String type = info.getType();

            if( Integer.class.getName().equals( type ) ) {
                emptyValues[i] = new Integer( 0 );
            } else if( String.class.getName().equals( type ) ) {
                emptyValues[i] = "";
            } else if( AxxEnum.class.getName().equals( type ) ) {
                emptyValues[i] = new AxxEnum( info.getConstraintId() );
            } else if( CBKLM.class.getName().equals( type ) ) {
                emptyValues[i] = new CBKLM( new byte[]{0, 0, 0, 0, 0} );
            } else if( SPCBKLM.class.getName().equals( type ) ) {
                emptyValues[i] = new SPCBKLM( 0, 0, new CBKLM( new byte[]{0, 0, 0, 0, 0} ) );
            }
        }
    }

    public void execute( Object object ) {
        AttributeList lst = (AttributeList) object;

        for( int i = 0; i < attInfo.length; i++ ) {

            MBeanAttributeInfo info = attInfo[i];
            String name = info.getName();
            Attribute att = lst.getAttribute( name );

            // A missing attribute is appended and an existing one with a null value is replaced;
            // the same value objects are reused for every list passed in.
            if( lst.getAttribute( name ) == null ) {
                lst.add( name, emptyValues[i] );
            } else if( att.getValue() == null ) {
                lst.set( name, emptyValues[i] );
            }
        }
    }
}
