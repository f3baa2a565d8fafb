package no.dravivio.client.gui.wizard;

import no.dravivio.client.gui.wfwizard.WorkflowStatus;
import no.dravivio.client.gui.wfwizard.WorkflowWizardModel;
import no.dravivio.client.gui.wfwizard.pages.SummaryPage;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.im.common.wfm.WFEngine;

/**
 * <p>A Wizard which takes the user through a series of pages to get information for a workflow
 * operation. The pages are connected to form transitions between the pages. The user is allowed
 * to navigate back and forth before completing the workflow and have it committed.</p>
 */
public abstract class WorkflowWizardDialog extends WizardDialog {
    private String id;
    private OpThread opThread;
    private String pluginPath;
    private WFEngine engine;

    /**
     * Constructs a wizard using the configuration specified with <code>id</code>.
     * @param id Workflow configuration
     * @param pluginPath path to plugins
     */
    public WorkflowWizardDialog(String id, String pluginPath) {
        this.id = id;
        this.pluginPath = pluginPath;
    }

    /**
     * Performs initialization common to all workflow wizards.
     */
    public void initUI() {
        // The base UI must exist before the model is set.
        super.initUI();
        // Any failure, even an Error, is only logged, so the dialog can open with no model and a
        // null engine.
        try {
            // Create a new WorkflowWizardModel, initialize and set model
            final WorkflowWizardModel model = new WorkflowWizardModel(id, pluginPath);
            engine = model.getWorkflowEngine();
            setModel(model);
            // Activities are given to the model after setModel, from the engine that model
            // created.
            model.setActivities(engine.getActivities());
            // Registers the engine so other components can look it up by the WFEngine class.
            appContext.setActive(WFEngine.class, engine);
        } catch(Throwable t) {
            Logger.getLogger().error("Unable to create workflow manager and initialize activities", t);
        }
    }

    /**
     * When the wizard is completed, commit the workflow
     */
    public void finish() {
        super.finish();
        // One worker thread is created lazily and reused, so repeated Finish presses queue commits
        // in order rather than running them at once.
        if(opThread == null) {
            opThread = new OpThread("WorkflowWizard", 1);
            opThread.start();
        }
        opThread.addOp(new Operation() {
            public Object execute() {
                WorkflowStatus status = null;
                try {
                    // Back and Finish are disabled before committing so the user cannot move or
                    // commit again meanwhile.
                    getBackButton().setEnabled(false);
                    getFinishButton().setEnabled(false);
                    // This assumes the current page at finish time is a SummaryPage; otherwise the
                    // cast fails and the error dialog is shown.
                    SummaryPage page = (SummaryPage)getModel().getCurrent().getPage();
                    WorkflowWizardModel mgr = (WorkflowWizardModel)getModel();
                    // The status is assigned before commit, so workflowFinished gets it even if
                    // commit throws.
                    mgr.getWorkflowEngine().commit(status = page.getStatus());
                } catch(Exception e) {
                    appContext.showExceptionDialog("There were errors during commit", e);
                    // Only Finish is re-enabled on failure so the user can retry; Back is
                    // re-enabled in workflowFinished.
                    getFinishButton().setEnabled(true);
                }

                // Called on both success and failure, from the worker thread rather than the event
                // thread.
                workflowFinished(status);
                return null;
            }
        });
    }

    /**
     * Do any necessary processing when the workflow is completed
     * @param status see {@link WorkflowStatus}
     */
    protected void workflowFinished(WorkflowStatus status) {
        getBackButton().setEnabled(true);
        if(status != null) {
            // The progress is reset to 0 once the commit attempt ends.
            status.setStatusProgress(0);
        }
    }

    /**
     * Removes the dialog from screen and disposes all elements and threads.
     */
    public void cleanUp() {
        // The worker thread is ended only after the base cleanup and only if Finish ever created
        // it.
        super.cleanUp();
        if(opThread != null) {
            opThread.endThread();
        }
    }

    /**
     * Provides access to the WorkflowEngine to be used from the pages.
     *
     * @return The current engine.
     */
    public WFEngine getEngine() {
        return engine;
    }
}
