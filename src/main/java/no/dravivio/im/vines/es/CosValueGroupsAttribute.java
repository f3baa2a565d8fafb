/*
 * Presents a profile's CoS value groups as one int array backed by rows of a separate table, each
 * row holding one value under CosTypeValues, with the profile's CosValueGroup attribute referring
 * to that table. Reading collects every row's value in iteration order. Writing compares stored
 * and requested values: rows whose value is not requested are deleted, and each requested non-zero
 * value not already stored is added as a row named by its position, while rows whose value is in
 * both sets stay untouched.
 */
package no.dravivio.im.vines.es;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.im.common.CosValueGroups;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

public class CosValueGroupsAttribute extends AbstractCustomImplementation implements CustomAttributeGetter, CustomAttributeSetter {

    private static final String ATTR_COSVALUEGROUP = "CosValueGroup";
    
    private static final String ATTR_COSTYPEVALUES = "CosTypeValues";
    
    private static final String ATTR_NAME = "Name";
    
    /**
     * getAttribute expects the CosValueGroup table reference among the required attributes it is
     * handed, so that attribute is declared here.
     */
    private static final String[] REQ_ATTS = new String[] {ATTR_COSVALUEGROUP};
        
    private static final Logger log = Logger.getLogger();
    
    public CosValueGroupsAttribute() {

    }

    /**
     * @see no.dravivio.mgt.customatt.CustomAttributeGetter#getAttribute(no.dravivio.mgt.MOID, java.lang.String, no.dravivio.mgt.AttributeList, no.dravivio.mgt.MBeanContext)
     */
    public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context) {
        try {
            TableRef valueTableRef = (TableRef) requiredAttributes.getValue(ATTR_COSVALUEGROUP);
            AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(valueTableRef.getMoid(), context.getManagementServer());
            // The table is reached through a proxy built from the referenced MOID on the
            // management server.
            return new CosValueGroups(getCosValues(table));            
        } catch (Exception e) {            
            log.error("Failed to get CosValueGroups", e);
        } 
        // Any failure is logged and a CosValueGroups built with no arguments is returned, so a
        // failed read does not throw to the caller.
        return new CosValueGroups();                    
    }

    /**
     * @see no.dravivio.mgt.customatt.CustomAttributeGetter#getRequiredAttributes()
     */
    public String[] getRequiredAttributes() {
        return REQ_ATTS;
    }

    /**
     * @see no.dravivio.mgt.customatt.CustomAttributeSetter#setAttribute(no.dravivio.mgt.MOID, java.lang.String, java.lang.Object, no.dravivio.mgt.MBeanContext)
     */
    public void setAttribute(MOID moid, String attName, Object attVal, MBeanContext ctx) {
        try {
            CosValueGroups newSet = (CosValueGroups) attVal;
            
            // Unlike the getter, the table reference is read from the management server for the
            // given MOID.
            TableRef valueTableRef = (TableRef) ctx.getManagementServer().getAttribute(moid, ATTR_COSVALUEGROUP);            
            AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(valueTableRef.getMoid(), ctx.getManagementServer());   
            int [] currentSettings = getCosValues(table);
            int [] newSettings = newSet.getValue();
            
            // Example: stored {5, 3, 0} and requested {3, 0, 9} give the intersection {0, 3}; the
            // row holding 5 is deleted, 9 is added as "Group3", and the rows holding 3 and 0 stay.
            Set<Integer> intersect = getIntersect(currentSettings, newSettings);
                                    
            MOIDList current_row_holder = new MOIDList();
            
            AxxIterator iter = table.getRowIterator(new String[]{ATTR_COSTYPEVALUES});            
            while (iter.hasNext()){
                Object[] next_n = iter.next_n(10);
                for (int i = 0; i < next_n.length; i++) {
                    Integer v = (Integer) ((AttributeList)next_n[i]).getValue(ATTR_COSTYPEVALUES);
                    // Every row whose value is outside the intersection is marked for deletion,
                    // including duplicates of such a value.
                    if (!intersect.contains(v)){
                        MOID next_row = ((MoAttributeList)next_n[i]).getMOID();
                        current_row_holder.add(next_row);
                    }                    
                }
            }
            iter.close();            
                        
            List<AttributeList> add_holder = new ArrayList<AttributeList>();
            for (int i = 0; i < newSettings.length; i++) {
                int testVal = newSettings[i];
                // Zero is never written as a row, and values already stored are skipped, so kept
                // rows keep their existing names.
                if (testVal != 0 && !intersect.contains(testVal)){
                    AttributeList list = new AttributeList();                    
                    list.add(ATTR_COSTYPEVALUES, new Integer(newSettings[i]));
                    // The name follows the position in the requested array, not the count of rows
                    // added.
                    list.add(ATTR_NAME, "Group" + (i + 1)); 
                    add_holder.add(list);
                }                
            }
            // Deletion happens before addition; if adding fails after this, the removed rows stay
            // removed and the error is passed on to the caller.
            table.deleteRows(current_row_holder);
            AttributeList [] newRows = new AttributeList[add_holder.size()];
            newRows = add_holder.toArray(newRows);
            // The array is empty when nothing new is requested.
            table.addRows(newRows);            
        } catch (Exception e) {
            log.error("Failed to save CosValueGroups", e);
            // Unlike reading, a failed save is rethrown wrapped so the caller sees it.
            throw new RuntimeException("Failed to save CosValueGroups", e);
        }
    }
    
    private Set<Integer> getIntersect(int [] currentSettings, int [] newSettings){
        Set<Integer> retval = new TreeSet<Integer>();
        // Sorting in place is needed for binarySearch; it reorders the caller's array, whose order
        // setAttribute does not use afterwards.
        Arrays.sort(currentSettings);
        for (int i = 0; i < newSettings.length; i++) {
            int testVal = newSettings[i];
            if (Arrays.binarySearch(currentSettings, testVal) >= 0){
                retval.add(testVal);
            }
        }
        return retval;
    }
    
    /**
     * Reads each row's CosTypeValues in the iterator's order, fetching ten rows per call, and
     * unboxes them into an int array of the same length.
     */
    private int [] getCosValues(AxxMBTableMBean table){
        List<Integer> vHolder = new ArrayList<Integer>();
        AxxIterator iter = table.getRowIterator(new String[]{ATTR_COSTYPEVALUES});
        
        while (iter.hasNext()){
            Object[] next_n = iter.next_n(10);
            for (int i = 0; i < next_n.length; i++) {
                Integer v = (Integer) ((AttributeList)next_n[i]).getValue(ATTR_COSTYPEVALUES);                
                vHolder.add(v);
            }
        }
        iter.close();
        int [] retval = new int[vHolder.size()];
        for (int i = 0; i < retval.length; i++) {
            Integer v = vHolder.get(i);
            retval[i] = v.intValue();            
        }
        return retval;
    }

}
