/*
 * Matches class-name strings against the class name taken from a MOID, which setClassname can
 * later replace, and offers a helper that renders a select list and a where clause as readable
 * text.
 */
package no.dravivio.im.common.fabric;

import no.dravivio.common.expr.IWhere;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

import org.apache.commons.collections.Predicate;

/**
 * Predicate used to find a class name in an iterator
 */
class FindPredicate implements Predicate {
    private String clname;

    public FindPredicate( MOID moid ) {
        this.clname = moid.getClassname();
    }

    public void setClassname( String clname ) {
        this.clname = clname;
    }

    public boolean evaluate( Object object ) {
        // The argument must be a non-null String.
        String clname = (String) object;
        return clname.equals( this.clname );
    }

    protected static String queryToString( String[] select, IWhere where ) {
        StringBuffer rc = new StringBuffer();
        rc.append( "SELECT[" );
        for( int i = 0; i < select.length; i++ ) {
            rc.append( select[i] );
            if( i < select.length - 1 ) {
                rc.append( "," );
            }
        }
        rc.append( "]\nWHERE:\n" );
        if( where instanceof AttributeList ) {
            AttributeList whereList = (AttributeList) where;
            // Turning off class names changes the caller's where list, not just this output;
            // select {"A","B"} yields "SELECT[A,B]" ahead of the where text.
            whereList.setAddClassNameToColumnString( false );
            rc.append( whereList.toColumnString() );
        } else
            rc.append( where.toString() );

        return rc.toString();
    }
}
