/*
 * Management interface for the adapter debug level, category name and traps flag that
 * AdapterParameters maps onto resource attributes.
 */
package no.dravivio.im;

import no.dravivio.mgt.Mo;

import org.apache.log4j.Priority;

public interface AdapterParametersMBean extends Mo
{
	public void setDebugLevel(Priority level);
	public void setCategoryName(String name); 
    public Priority getDebugLevel();
    public String getCategoryName();
    public Boolean getTrapsEnabled();
    public void setTrapsEnabled(Boolean value);
}
