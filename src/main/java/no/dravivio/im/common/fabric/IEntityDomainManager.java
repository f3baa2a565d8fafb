package no.dravivio.im.common.fabric;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.im.common.feedback.IMultiStatusFeedback;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.MoAttributeList;

/**
 * The interface represents one domain of managed objects, like an SDH management system, an element management system, a
 * management layer (access, aggregation, transport),
 */
public interface IEntityDomainManager extends IQuery, Mo {

    /**
     * Key of the attribute that tells create which kind of object to build.
     */
    String ATTR_TYPE = "Type";
    /**
     * Values for the type argument of create and batchCreate.
     */
    int CREATE_TYPE_LINK = 0;
    int CREATE_TYPE_TRUNK = 1;

    /**
     * For synchronizing of remote server entities between SERVER and MANAGER.
     * The number of object which one batch operations can operate on.
     *
     * @return Integer preferred batch operation size.
     */
    public Integer getPreferredBatchSize();


    /**
     * type is one of the CREATE_TYPE_ values.
     */
    public MOID create( int type, AttributeList attributes, IStatusFeedback fb ) throws MBeanException, IllegalArgumentException;

    public AttributeList delete( MOID moid, Boolean force, IStatusFeedback fb ) throws MBeanException, IllegalArgumentException;

    /**
     * We also support delete with responseListener.
     *
     * @param responseListener Response handler for multiple caller threads.
     * @param moid             MOID to delete
     * @param force            Force delete of db object even of ems has problems
     * @return AttributeList containing a "Results" attribute containing an AxxIterator. That iterator goes through all
     *         the deleted DBobjects. If AttributeList is null then the "Results" in there contains String containing
     *         information about what failed,
     * @throws MBeanException Delete faild for some reason.
     */
    public AttributeList delete( IMultiStatusFeedback responseListener, MOID moid, Boolean force ) throws MBeanException, IllegalArgumentException;

    public AxxIterator batchDelete( MOIDList moids, Boolean forceDelete, IStatusFeedback fb ) throws MBeanException, IllegalArgumentException;

    public AxxIterator batchSet( MoAttributeList[] attributes, IStatusFeedback fb ) throws MBeanException, IllegalArgumentException;

    public AttributeList setAttributes( MOID moid, AttributeList attrs ) throws MBeanException;

    public AttributeList getAttributes( MOID moid, String[] atts );

    /**
     * All lists are created with the same type value.
     */
    public AxxIterator batchCreate( int type, AttributeList[] atts, IStatusFeedback fb ) throws MBeanException, IllegalArgumentException;
}
