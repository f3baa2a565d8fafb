package no.dravivio.im.common.pm;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import no.dravivio.common.Logger;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.EquipmentCommunicationException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;

/**
 *
 * The method getPMData(PMQuerySettings) will result in one or more queries to the resource.
 * How many queries and how to query is governed by the collectors. Collectors are listed in a
 * configuration table, and the collectPMData method tries them in order until one succeeds.
 * <p>
 * Each of the collectors should be bound to one pmclass (like G826) in the
 * configuration file like for instance this:
 * <pre>
 * <?xml version="1.0"?>
 * <pmcollectors>
 * 	<property name="equipmentname">
 * 		<pmclass name="pm.factory.G826">
 * 			<collector name="GenericCollector"/>
 *      </pmclass>
 *  </property>
 * </pmcollectors>
 * </pre>
 * This way, different collectors can be used for different equipment. The above configuration
 * file is used to decide what collector to use for G826 PM data where the resource equipment
 * type is 'equipmentname'.
 *
 */
public class PMDataCollector extends DefaultDynamicMBean
{
	private static Logger cat = Logger.getLogger("im.common.pm.PMDataCollector");


	public PMDataCollector(MBeanInfo info) {
		super(info);
	}

    public String getPMDataValues()
    {
    	return "NOK!!!!";

    }

	public PMDataCollectorResult getPMData(PMQuerySettings pqs)
	{
		// Return immediately if not connected to resource.
		if(!resource.isConnected())
		{
			PMDataCollectorResult emptyRes = new PMDataCollectorResult();
			emptyRes.putInfoAttribute("ERROR", "Resource not connected.");
			return emptyRes;
		}
		AbstractCollector[] collectors = null;
		try
		{
			collectors = getCollectors(pqs.getPMClass());
			// getCollectors never returns null, so an empty array reaches collectPMData, which
			// then throws and the result carries the exception rather than "No collector found."
			if(collectors != null)
				return collectPMData(pqs, collectors);
			else
			{
        		PMDataCollectorResult emptyRes = new PMDataCollectorResult();
        		emptyRes.putInfoAttribute("ERROR", "No collector found.");
        		return emptyRes;
			}
		}
		catch(EquipmentCommunicationException ece)
		{
    		PMDataCollectorResult emptyRes = new PMDataCollectorResult();
    		emptyRes.putInfoAttribute("ERROR", "Resource not connected.");
    		return emptyRes;
		}
		catch(Exception ex)
		{
    		PMDataCollectorResult exceptionRes = new PMDataCollectorResult();
    		exceptionRes.putInfoAttribute("ERROR", ex);

    		StringBuffer message = new StringBuffer();
            message.append("getPMData(PMQuerySettings pqs) caught ").append(ex.getClass().getName()).append("\n");
            message.append("PMQuerySettings: ");
            // pqs may be null here because the exception could have come from pqs.getPMClass()
            // itself.
            message.append(pqs != null ? pqs.getPMClass() + ", slot:" : "null");
            if(pqs != null)
            {
                if(pqs.getSlotSettings() != null && pqs.getSlotSettings().length > 0 && pqs.getSlotSettings()[0] != null)
                	message.append(pqs.getSlotSettings()[0].getSlotNumber());
                else
                	message.append("null");
            }
            message.append(", resource=");
            message.append(resource != null ? resource.getRID().toString() : "null");
            message.append("\nCollectors used:");
            StringBuffer colStr = new StringBuffer("[");
            if(collectors != null)
            {
            	for(int i=0; i<collectors.length; i++)
            	{
            		colStr.append(collectors[i].getClass().getName());
            		if(i != collectors.length-1)
            			colStr.append(",");
            	}
            }
            colStr.append("]");
            message.append(colStr.toString());
            cat.error(message.toString(), ex);

    		return exceptionRes;
		}
	}

	/**
	 * Tries each collector in array order and returns the first result that does not throw
	 * PMDataException; other exceptions propagate at once and stop the loop.
	 */
	protected PMDataCollectorResult collectPMData(PMQuerySettings pqs, AbstractCollector[] collectors) throws PMDataException
	{
		AbstractCollector collector = null;

			int i=0;
		while(i < collectors.length)
		{
			try
			{
				collector = collectors[i];
				PMDataCollectorResult res = collector.getData(pqs, resource);
                // The NE_MOID info attribute is added only when the query asks for it, so
                // getNeMoid() returns null otherwise.
                if(pqs.resolveNeMoid())
                    res.putInfoAttribute("NE_MOID", IMLookup.getNeMoid(moid));
				return res;
			}
			catch(PMDataException ex)
			{
				if(collector == null)
					cat.warn("collectData: Collector was null");
				else
					cat.warn("collectData: Failed using " + collector.getClass().getName());
                // The index advances only on failure; a success returns inside the loop.
                i++;
			}
		}
		// Reached when the array is empty or every collector threw PMDataException.
		throw new PMDataException("Unable to collect any data.");

	}

	/**
	 * Returns an array with one instance per configured class name that could be loaded and
	 * instantiated; classes that fail are logged and skipped, so the array may be empty but never
	 * null.
	 */
	protected AbstractCollector[] getCollectors(String pmclass)
	{
		// Find equipment type for the resource
		String eqType = resource.getEquipmentType();

		// Get the correct collectors list for pmclass
		ConfigManager cm = ConfigManager.Default.lookup();
		// Configuration is looked up per equipment type of the resource, then per pmclass within
		// it.
		ConfigContainer cfgCont = cm.getContainer("pmcollectors", eqType, true);
		// The list holds fully qualified class names in configuration order, which is the order
		// collectors are tried.
		List<String> collectorClasses = (ArrayList<String>)cfgCont.get(pmclass);

		// Keep them in a list, return as array.
		List<AbstractCollector> implHolder = new ArrayList<AbstractCollector>();

		// Run the classnames and instantiate a collector
		if(collectorClasses != null)
		{
			Iterator<String> iter = collectorClasses.iterator();
			while(iter.hasNext())
			{
				String collectorClass = iter.next();
				try
				{
					Class cc = Class.forName(collectorClass);
					// Each collector needs a public no-argument constructor and must be an
					// AbstractCollector, or it is skipped.
					implHolder.add( (AbstractCollector)cc.newInstance() );
				}
				catch(Exception ex)
				{
					cat.error("Error when creating collector:" + collectorClass, ex);
				}
			}
		}
		else
			cat.error("No collectors found for '" + pmclass + "'");

		// Convert ArrayList to AbstractCollector[]
		AbstractCollector[] retval = new AbstractCollector[implHolder.size()];
		implHolder.toArray(retval);

		return retval;

	}


	/**
	 * Writes a text dump of the result with entries ordered by MOID; on write failure the dump
	 * goes to standard output instead.
	 */
	private void printResultToFile(PMDataCollectorResult res, String fn)
	{
		// Build up the result to be written to file.
		StringBuffer buf = new StringBuffer();
		buf.append("PMDATA from " + res.getNeMoid() + "\n\n");
		buf.append("  END_TIME " + res.getEndTime() + "\n");
		if(res.hasError())
		{
			Object err = res.getErrorValue();
			buf.append("  Error detected -> " + err + "\n");
		}
		else
		{
			buf.append("  No errors detected.\n");
		}
		Set<MOID> keys = res.keySet();

		// Use a TreeSet to have the result sorted.
		Set<MOID> sorted = new TreeSet<MOID>(keys);
		Iterator<MOID> iter = sorted.iterator();
		while(iter.hasNext())
		{
			MOID key = iter.next();
			AttributeList list = res.getResult(key);
			buf.append(key + " -> " + list.toString() + "\n");
		}

		FileWriter writer = null;
		try
		{
			File f = new File(fn);
			writer = new FileWriter(f);
			writer.write(buf.toString());
		}
		catch( Exception ex)
		{
			System.out.println("Problems writing to file!!!");
			System.out.println("\n\nRESULT:\n\n" + buf.toString());
			ex.printStackTrace();
		}
		finally
		{
			if(writer != null)
			{
				try
				{
					writer.close();
				}
				catch(IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
	}

}
