package no.dravivio.client.gui.filter;

import java.util.Map;

/**
 * A page of a filter window editing the filter values, by field name.
 */
public interface IFilterPage {

    /**
     * @return the values of the fields, in field order
     */
    public Map getValues();

    /**
     * Shows the fields with their values.
     */
    public void setValues(Map values);
}
