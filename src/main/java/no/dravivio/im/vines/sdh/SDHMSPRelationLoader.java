/*
 * Before returning an SDH port's children, brings the port's relation to its MS protection group
 * in line with the port's MsProtectionGroup attribute. The port is taken from the first query path
 * element. A set group is passed to createMissingRelations as the only expected target, next to
 * the relations already in the database. An unset group, shown by the string "MOID[NULL]", removes
 * an existing relation to an MSProtectionGroup. If the attribute cannot be read, the failure is
 * logged, the value stays null, and the relations are left unchanged.
 */
package no.dravivio.im.vines.sdh;

import no.dravivio.common.Logger;
import no.dravivio.common.msg.SystemException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.db.DBErrorException;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query_new.GenericRelationLoader;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;

public class SDHMSPRelationLoader extends GenericRelationLoader {
	
	private static Logger log = Logger.getLogger();

	@Override
	public MOIDList queryMBeans(QueryPath queryPath) {
		MOID sDHPort = queryPath.getQueryPathElements()[0].getElementMOID();
		
		MOID msProtectionGroup = null;
		try {
			msProtectionGroup = (MOID) getManagedResource().getAttribute(sDHPort, "MsProtectionGroup");
		} catch (SystemException sE) {
			log.error("There was a problem retriving the SDHPort's msProtectionGroup attribute",sE);
		}
		if (msProtectionGroup != null){
			if(!msProtectionGroup.toString().equals("MOID[NULL]")){
				MOIDList ne_instances = new MOIDList();
				ne_instances.add(msProtectionGroup);
								
				MOIDList rel_instances = readFromDB(sDHPort);
				
				createMissingRelations(sDHPort,ne_instances,rel_instances);
			}
			else {
				try {
					RelationResult relation[] = getRelationDB().getReferencedMBeans("*", "*", sDHPort, "*","no.dravivio.im.vines.sdh.MSProtectionGroup");
					
					// Only the first relation found is removed, and database or lookup failures
					// are printed rather than thrown, so getChildren still runs.
					if (relation.length > 0){
						getRelationDB().removeRelation(relation[0].getRelationId());
					}
				} catch (DBErrorException e) {
					e.printStackTrace();
				} catch (RelationNotFoundException e) {
					e.printStackTrace();
				}
			}
			
		}
		return getChildren(sDHPort);
	}

}
