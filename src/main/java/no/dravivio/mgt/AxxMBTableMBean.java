package no.dravivio.mgt;

import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.val.AxxIntConstraint;

/**
 * Interface that defines managed operations that handle adding
 * and deleting rows from a table.
 */
public interface AxxMBTableMBean extends Mo {

    /**
     * Returns configured rows. The rows may be added after the method call.
     *
     * @return
     */
    MOID[] getRows();

    /**
     * Returns an iterator over the attributes of the configured rows. The rows may be added after the method call.
     * With null fields, all readable attributes of the row class are returned.
     *
     * @return
     */
    AxxIterator getRowIterator(String[] fields, boolean throwException);

    /**
     * Same as the two-argument form with throwException false.
     */
    AxxIterator getRowIterator(String[] fields);

    /**
     * Get attributes in batch. Returns an iterator over the AttributeList of each row.
     *
     * @param fields
     * @return
     */
    AxxIterator getAttributes(String[] fields);

    /**
     * Create new instance of addRowClass, add to managed resource container and add to table
     *
     * @param alist
     * @return reference to new row.
     */
    MOID addRow(AttributeList alist)
            throws MBeanException, OperationException;

    /**
     * Do add row for each element of the list. Returns iterator over each result. Unlike the batch, a failure for one
     * element will not invalidate the others.
     *
     * @param attLists
     * @return
     */
    AxxIterator addRows(AttributeList[] attLists)
            throws MBeanException, OperationException;

    /**
     * Delete MOID from table and from managed resource container.
     *
     * @param childMoid
     */
    void deleteRow(MOID childMoid)
            throws MBeanException, OperationException;

    /**
     * Do delete row for each element of the list. Returns iterator over each result.
     *
     * @param toDelete
     * @return
     */
    AxxIterator deleteRows(MOIDList toDelete)
            throws MBeanException, OperationException;

    /**
     * Do set attributes for each element of the list. Returns iterator over each result. A failure for one
     * element will not invalidate the others.
     *
     * @param setParams
     * @return
     */
    AxxIterator editRows(MoAttributeList[] setParams)
            throws MBeanException, OperationException;

    /**
     * Returns preferred Batch Size for operations
     *
     * @return
     */
    int getBatchSize();

    /**
     * Calls deleteRow on all rows in rowArray
     */
    void clear() throws MBeanException, OperationException;

    /**
     * Returns the operation access flag of the table.
     *
     * @return
     */
    int getAccess();

    /**
     * Null when the table has no RowProvider.
     */
    String getRowClassname();

    /**
     * Null when the table has no RowProvider.
     */
    AxxIntConstraint getRowsConstraint();


    /**
     * Attribute name to default value for new rows. Defaults fill only attributes the caller
     * leaves out. Null when they cannot be resolved.
     */
    Map getDefaultValues();


}
