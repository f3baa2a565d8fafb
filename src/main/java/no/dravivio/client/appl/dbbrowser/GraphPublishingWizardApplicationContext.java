package no.dravivio.client.appl.dbbrowser;

import no.dravivio.client.gui.ApplicationContext;

/**
 * The application of the Publish wizard, which the repository browser's Publish action runs.
 */
public class GraphPublishingWizardApplicationContext extends ApplicationContext {

    public GraphPublishingWizardApplicationContext() {
        super("GraphPublishingWizard", GraphPublishingWizard.class);
    }

    public void initialize() {
    }
}
