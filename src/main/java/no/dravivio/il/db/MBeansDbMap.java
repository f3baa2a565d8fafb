/*
 * A HashMap with MOID keys and AttributeList values that adds no members of its own.
 */
package no.dravivio.il.db;

import java.util.HashMap;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

public class MBeansDbMap 
    extends HashMap<MOID, AttributeList> {
}
