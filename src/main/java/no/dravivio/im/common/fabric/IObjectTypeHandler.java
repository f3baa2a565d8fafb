package no.dravivio.im.common.fabric;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.expr.IWhere;
import no.dravivio.im.common.feedback.IMultiStatusFeedback;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MoAttributeList;

/** Interface for handling a number of object types of a single domain manager */
public interface IObjectTypeHandler {

    /**
     * Returns true if the handler supports the given MOID. Normally this is implemented by checking class name against
     * a list of supported classes
     *
     * @param moid the moid to check
     * @return true if the given moid is supported
     */
    public boolean supports( MOID moid );

    /**
     * Returns information about the select attributes
     *
     * @return information about the select attributes
     */
    public MBeanAttributeInfo[] getSelectInfo();

    /**
     * Returns information about the where attributes This may be a subset (or same as) the select or be different
     *
     * @return information about the where attributes
     */
    public MBeanAttributeInfo[] getWhereInfo();

    /**
     * Finds data according to where clause
     *
     * @param select the attributes of interest. An empty array means ALL
     * @param where  A where expression or AttributeList
     * @return An Iterator over AttributeList
     */
    public AxxIterator query( String[] select, IWhere where );

    /**
     * Creates a object in EMS
     *
     * @param attributes the parameters that identifies the object
     * @param fb         Response listener for transaction naming, rollback handling and feedback during the transaction.
     * @return the MOID of the created object or null
     */
    public MOID create( AttributeList attributes, IStatusFeedback fb ) throws MBeanException, IllegalArgumentException;

    /**
     * Deletes a single object
     *
     * @param moid          the MOID to delete
     * @param forceDelete   the delete is final, i.e. from database
     * @param responseTable transaction naming, rollback handling and feedback during the transaction.
     * @return the removed object or null
     */
    public AttributeList delete( MOID moid, Boolean forceDelete, IStatusFeedback responseTable ) throws MBeanException, IllegalArgumentException;

    /**
     * We also support delete with responseListener.
     *
     * @param responseListener Response handler for multiple caller threads.
     * @param moid             MOID to delete
     * @param force            Force delete of db object even of ems has problems
     * @return AttributeList containing a "Results" attribute containing an AxxIterator. That iterator goes through all
     *         the deleted DBobjects. If AttributeList is null then the "Results" in there contains String containing
     *         information about what failed,
     * @throws no.dravivio.mgt.MBeanException Delete faild for some reason.
     */
    public AttributeList delete( IMultiStatusFeedback responseListener, MOID moid, Boolean force ) throws MBeanException, IllegalArgumentException;

    /**
     * Modifies attributes on a managed object
     *
     * @param moid   the moid to modify
     * @param atList The parameters to change, Note: empty ( no parameters) is a valid case
     * @return a result set of the object that was changed, also holding values the system chose to change or implicitly
     *         given
     */
    public AttributeList setAttributes( MOID moid, AttributeList atList ) throws MBeanException;

    /**
     * Returns selected parameters of a Mbean
     *
     * @param moid the moid to return
     * @param atts the attributes of interest, a string list of the attributes or an empty array to signal ALL
     * @return a result set according to atts
     */
    public AttributeList getAttributes( MOID moid, String[] atts );

    /**
     * Creates a set of managed objects of same class in EMS
     *
     * @param attrLists An array of same class objects attributes.
     * @param fb        Response listener for transaction naming, rollback handling and feedback during the
     *                  transaction
     * @return An AxxIterator containing the created MoidLogiobjects. If the create could not be completed the
     *         Moidlogiobject may have no Moid or containing an incomplete MOID (i.e. class name only
     * @throws MBeanException The IllegalArgumentException is thrown if there is a class mismatch or if the request is
     *                        too larger (i.e. due to empty) request
     */
    public AxxIterator batchCreate( AttributeList[] attrLists, IStatusFeedback fb ) throws MBeanException, IllegalArgumentException;

    /**
     * Deletes a set of managed objects
     *
     * @param moids          A MOIDList down to system level, i.e. Network
     * @param forceDeleteInDb true for final deletion, i.e. from database
     * @param fb             Response listener for transaction naming, rollback handling and feedback during the
     *                       transaction.
     * @return An AxxIterator containing the deleted AttributeList. If the delete could not be completed the
     *         AttributeList object may be the same or contain an incomplete MOID (i.e. class name only )
     * @throws no.dravivio.mgt.MBeanException Usually caused by an illegal MOID or illegalArgumentException; Note: empty not allowed
     */
    public AxxIterator batchDelete( MOIDList moids, Boolean forceDeleteInDb, IStatusFeedback fb ) throws MBeanException, IllegalArgumentException;

    /**
     * Modifies attributes on a number of managed objects
     *
     * @param moidAtts the parameters to change, Note: at least one MOID must exist given code for accessing parameters
     * @return An AxxIterator containing the created MoAttributeList. If the set could not be completed the response may
     *         have no Moid or an incomplete moid
     * @throws no.dravivio.mgt.MBeanException Usually caused by an error in the MOID
     */
    public AxxIterator batchSet( MoAttributeList[] moidAtts, IStatusFeedback fb ) throws MBeanException, IllegalArgumentException;
}
