package no.dravivio.im.vines.bridge;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.AxxRpcMapper;
import no.dravivio.il.xmlrpc.strategy.DefaultAddRowStrategy;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * Replaces any MOIDEnum value in the row parameters by its label before the default add-row
 * handling runs.
 */
public class ConvertMOIDEnumToMOIDAddRowStrategy extends DefaultAddRowStrategy{

  /**
   * Prepares the parsed parameters for the operation.
   * 
   * @param resultHolder
   *          the holder for the result mapping of the operation
   * @param xmlBatch
   *          the batch object
   * @param moid
   *          the moid of the table
   * @param _prms
   *          the paramteres list for the operation
   * @param to
   *          the row class name
   * @param _mapper
   *          the rpc mapper for the operation
   */

  @Override
  protected void prepareBatchOperation(ArrayList resultHolder,
      XmlBatch xmlBatch, MOID moid, ArrayList _prms, String to,
      AxxRpcMapper _mapper) {
    // Must run before the superclass call, which then sees the converted values; the list is
    // modified in place.
    convert_MOIDEnum_to_MOID(_prms);
    super.prepareBatchOperation(resultHolder, xmlBatch, moid, _prms, to, _mapper);
  }
  
  /**
   * Loop through the attributelist and 
   * modiy the atribute if list value is an MOIDEnum object.
   * The new value is set by the MOIDEnum label.
   * @param _prms the Arraylist with attribute parameters
   * 
   */

  private void convert_MOIDEnum_to_MOID(ArrayList _prms){
    AttributeList next_list;
    Iterator iter = _prms.iterator();
    while(iter.hasNext()){
      Object nextPrm = iter.next();
      // Entries that are not AttributeLists are passed through untouched.
      if (nextPrm instanceof AttributeList){
        next_list = (AttributeList)nextPrm;
        Iterator next_iter = next_list.iterator();
        while(next_iter.hasNext()){
          Attribute element = (Attribute)next_iter.next();
          Object value = element.getValue();
          if (value instanceof AxxMOIDEnum){
            Object m = ((AxxMOIDEnum)value).getLabel();
            // Sets by attribute name while iterating the same list, so it assumes set on an
            // existing name replaces the value rather than adding an entry.
            next_list.set(element.getName(),m);
          }
        }
      }
    }
  }
  
}
