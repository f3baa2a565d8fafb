package no.dravivio.im.common.fabric;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.mgt.MBeanAttributeInfo;

public interface IQuery {

    /**
     * Values for the type argument of the methods below; TYPE_ALL spans the whole class tree and
     * TYPE_DEFAULT only the domain manager's own class.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ALL = -1;

    /** 
     * Return the different types of objects that is returned for a TYPE_XXXX query 
     */
    public MBeanAttributeInfo[] getSelectInfo(int type);

    /** 
     * Return the different types of objects that is required for a TYPE_XXXX query 
     */
    public MBeanAttributeInfo[] getWhereInfo(int type);

    /**
     * Finds objects of a certain type in fabric given a where clause.
     * The input may be an AttributeList or an IWhere.
     * The return type of the iterator is MoAttributeList which contains a MOID and a select AttributeList
     *
     * @param type Use TYPE_ALL for all classes in class tree or TYPE_DEFAULT for the default domain managers class
     * @param select a list  of attributes to return
     * @param where  A where expression or AttributeList
     * @return An Iterator over MoAttributeList
     */
    public AxxIterator query( int type, String[] select, IWhere where );
}
