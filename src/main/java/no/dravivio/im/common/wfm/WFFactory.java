package no.dravivio.im.common.wfm;

import no.dravivio.mgt.DefaultMo;

/**
 * Management-object wrapper that hands engine creation to the EngineFactory singleton.
 */
public class WFFactory extends DefaultMo implements WFFactoryMBean {


    private static final long serialVersionUID = -7687507034496298030L;

    /**
     * Create a workflow
     *
     * @param workflowId the workflow id
     * @return workflow
     */
    public WFEngine createWorkflowEngine(String workflowId){
        // The first call loads the config file and may throw ApplicationException.
        EngineFactory fac=EngineFactory.getInstance();
        return fac.createWorkflowEngine(workflowId);
    }

}
