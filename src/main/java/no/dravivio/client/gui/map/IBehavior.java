package no.dravivio.client.gui.map;

/**
 * How a map object reacts to the changes of its data source. The template names the function
 * that maps the source value.
 */
public interface IBehavior {

    /**
     * In Behavior the template is empty until one is set.
     */
    public String getTemplate();

    public void setTemplate(String template);

    /**
     * Shows a change of the object's data source.
     */
    public void handleChange(DynamicMapEvent event);
}
