/*
 * An abstract wizard that runs its activities through a workflow engine. setParams creates a
 * WorkflowWizardModel from the wizard id and plugin path, and setModel publishes that model's
 * WFEngine in the application context and loads its activities. finish commits on a background
 * OpThread created in initUI, so initUI must run before finish, stop or cleanUp.
 */
package no.dravivio.client.gui.wfwizard;

import no.dravivio.client.gui.wfwizard.pages.SummaryPage;
import no.dravivio.common.Env;
import no.dravivio.common.ICallback;
import no.dravivio.common.IEnvParam;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.im.common.wfm.WFEngine;

public abstract class WorkflowWizard extends ActivityWizard implements IEnvParam
{
    private String id;
    private OpThread opThread;
    private String pluginPath;
    private ICallback callback;
    
    
    public WorkflowWizard()
    {     
    }
    
    public WorkflowWizard(String id, String pluginPath)
    {
        this.id = id;
        this.pluginPath = pluginPath;
    }
   
    
    public WorkflowWizard(String id)
    {
        this.id = id;
        // Pages default to a "pages" subpackage of the concrete wizard's package, e.g.
        // "no.dravivio.x" gives "no.dravivio.x.pages".
        this.pluginPath = getClass().getPackage().getName() + ".pages";
    }
    
    public void initUI(String[] switches)
    {
        super.initUI(switches);
        opThread = new OpThread("WorkflowWizard", 1);
        opThread.start();
    }
    
    public void setParams(Env env)
    {
        try
        {
            // A failure here is only logged, leaving the model unset.
            setModel(new WorkflowWizardModel(id, pluginPath));
        }
        catch (Throwable e)
        {
            Logger.getLogger().error("Unable to create workflow manager", e);
        }
    }
    
    public Env getParams(Env env)
    {
        return new Env();
    }
    
    public void setModel(WizardModel model)
    {
        super.setModel(model);
        // The model must be a WorkflowWizardModel; the engine is registered first because the next
        // step reads the activities back through the application context.
        appContext.setActive(WFEngine.class, ((WorkflowWizardModel)model).getWorkflowEngine());
        try
        {
            model.setActivities(appContext.get(WFEngine.class).getActivities());
        }
        catch (Throwable e)
        {
            Logger.getLogger().error("Unable to initialize default activities", e);
        }
    }
    
    public void finish()
    {
        super.finish();
        opThread.addOp(new Operation()
        {
            public Object execute()
            {
                try
                {
                    // The wizard must be on a SummaryPage when finishing; its status is passed to
                    // commit. A failed cast or commit is logged and the wizard stays open.
                    SummaryPage page = (SummaryPage) WorkflowWizard.this.getModel().getCurrent().getPage();
                    WorkflowWizardModel mgr = (WorkflowWizardModel) WorkflowWizard.this.getModel();
                    mgr.getWorkflowEngine().commit(page.getStatus());
                    // stop touches the UI, so it is sent back through the invoke-later processor
                    // instead of running on the operation thread.
                    ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            WorkflowWizard.this.stop();
                        }
                    });
                }
                catch (Exception t)
                {
                    Logger.getLogger().error("Unable to save wizard contents", t);
                }
                return null;
            }
        });
    }
    
    public void stop()
    {
        super.stop();
        WorkflowWizardModel mgr = (WorkflowWizardModel)getModel();
        // Any stop, including the one after a commit, aborts the engine and cancels the operation
        // running on opThread.
        mgr.getWorkflowEngine().abort();
        opThread.cancelCurrent(false);
    }
    
    public void cleanUp()
    {
        super.cleanUp();
        opThread.endThread();
    }
    
    public void addCallback(ICallback callback)
    {
        this.callback = callback;
    }
}
