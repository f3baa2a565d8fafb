/*
 * Makes every column of this Table read-only: the management constraints for the MOID are copied
 * into a new map, and each PropertyConstraint is marked not editable before the map is returned.
 */
package no.dravivio.client.gui.forms.elements;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.mgt.MOID;

public class UserManagementTable extends Table
{

    @Override
    @SuppressWarnings("unchecked")
    protected Map getTableConstraints (MOID moid) throws Exception
    {
        Map constraints = MgtUtil.getInstance ().getConstraints (moid);
        // The HashMap copy is shallow, so the PropertyConstraint objects changed below are the
        // same ones held in the map MgtUtil returned.
        Map newConstraints = new HashMap (constraints);

        Iterator it = newConstraints.values ().iterator ();

        while (it.hasNext ())
        {
            PropertyConstraint con = (PropertyConstraint) it.next ();
            con.setEditable (false);
        }

        return newConstraints;
    }

}
