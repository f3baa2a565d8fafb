package no.dravivio.im.mgttable.func;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.im.mgttable.ColumnFunction;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

/**
 * When attached to a table that holds rows from e.g. the BoardFeature table;
 * this function can be used to provide a list of the Feature names;
 * depending on the parameter; if the features are installed or not installed. 
 */
public class Feature implements ColumnFunction {

	/**
	 * params[0] selects "Installed" or "UnInstalled"; any other value yields an empty string.
	 */
	public Object execute(ManagementServer server, MOID moid, Object value, String[] params, int row) throws Exception {
		if(moid == null){
			// value not resolved - pass on
			return "";
		}
		
		StringBuffer featureList = new StringBuffer();
		String[] cols = new String[] {"Feature", "FeatureRelease"};
		AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(moid, server);
		MOID []rows = table.getRows();
		for(int i = 0; i < rows.length; i++){
			MOID rowMoid = rows[i];
			AttributeList attList = server.getAttributes(rowMoid, cols);
			Object installedVal = attList.getValue("FeatureRelease");
			boolean isInstalled = false;
			// A feature counts as installed only when FeatureRelease equals 1, whether it comes as
			// an AxxInteger or an Integer; any other type counts as not installed.
			if(installedVal instanceof AxxInteger){
				isInstalled = ((AxxInteger)installedVal).value() == 1;
			}
			else if(installedVal instanceof Integer){
				isInstalled = ((Integer)installedVal).intValue() == 1;
			}
			Object feature = attList.getValue("Feature");
			if(params[0].equals("Installed")){
				if(isInstalled){
					featureList.append(((feature instanceof AxxEnum) ? 
                            ((AxxEnum)feature).getLabel() : feature.toString()) + ",");
				}
			}
			else if (params[0].equals("UnInstalled")){
				if(!isInstalled){
					featureList.append(((feature instanceof AxxEnum) ? 
                            ((AxxEnum)feature).getLabel() : feature.toString()) + ",");
				}
			}
		}
		// The check on featureList is needed because rows may exist while none match the filter; the
		// last comma becomes a space.
		if(rows.length > 0 && featureList.length() > 0){
			featureList.setCharAt(featureList.length() - 1, ' ');
		}
		return featureList.toString();
	}

	public String getValueType() {
		return "java.lang.String";
	}

}
