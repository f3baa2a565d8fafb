package no.dravivio.im.common.fabric;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;

public interface IQueryMBean extends Mo, IQuery {

    /**
     * Takes the same TYPE_ constants as IQuery.
     */
    public MBeanAttributeInfo[] getSelectInfo( int type );

    public MBeanAttributeInfo[] getWhereInfo( int type );

    /**
     * Finds data according to where clause
     *
     * @param type   the query type, TYPE_ALL or TYPE_DEFAULT
     * @param select a list  of attributes to return
     * @param where  A where expression or AttributeList
     * @return An Iterator over the results
     */
    public AxxIterator query( int type, String select[], IWhere where );

    /**
     * Returns selected parameters of a dn
     *
     * @param moid the moid to return
     * @param atts the attributes of interest, a string list of the attributes or null to signal ALL
     * @return a result set according to atts
     */
    public AttributeList getAttributes( MOID moid, String[] atts );
}
