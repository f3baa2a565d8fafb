/*
 * Callback contract for tables that create, delete or change several rows at once. Each batch call
 * takes lists of rows and returns an AxxIterator, and it may throw to report failure.
 */
package no.dravivio.client.gui.table;

import java.util.ArrayList;
import java.util.Map;

import no.dravivio.common.AxxIterator;

public interface AxxMultiTableRowListener
{
   public AxxIterator createRows( ArrayList rows )
     throws Exception;
   public void rowReplaced( Map oldRow, Map newRow );
   public AxxIterator deleteRows( ArrayList rows )
     throws Exception;
   public AxxIterator setRows( ArrayList rows, ArrayList attributes )
     throws Exception;
}
