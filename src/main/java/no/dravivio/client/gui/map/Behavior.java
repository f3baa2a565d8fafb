package no.dravivio.client.gui.map;

/**
 * Base of the behaviors: a name, the operations it offers and its template.
 */
public abstract class Behavior implements IBehavior {

    protected String name;
    protected String[] operations;
    /**
     * Starts empty rather than null until setTemplate is called.
     */
    protected String template = "";

    public Behavior(String name, String[] operations) {
        this.name = name;
        this.operations = operations;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * Lists holding behaviors show them by their name.
     */
    public String toString() {
        return name;
    }
}
