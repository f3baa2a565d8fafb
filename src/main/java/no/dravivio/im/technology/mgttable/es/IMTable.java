/*
 * Base for tables reached through a single TableRef. loadData asks the subclass's getTableRef for
 * the reference, loads the getColumns columns through it, and wraps the row list in an
 * AxxIterator.
 */
package no.dravivio.im.technology.mgttable.es;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.TableRef;

public abstract class IMTable extends EtherTable
{

    public IMTable(String name)
    {
        super(name);
    }

    public AxxIterator loadData(MOID source)
    {
        List result = new ArrayList(0);
        try
        {
            //Table ref points to correct table to get rows from 
            result = loadTable(getTableRef(source), getColumns());
        }
        catch (Exception e)
        {
            // Every exception, including ApplicationException from getTableRef, is wrapped here,
            // so callers see one failure type.
            throw new ApplicationException("Error loading UNI data", e);
        }
        return new AxxIteratorWrapper(result.iterator());
    }

    /**
     * Subclasses must return the reference to the table whose rows loadData reads for this source.
     */
    public abstract TableRef getTableRef(MOID source);

}
