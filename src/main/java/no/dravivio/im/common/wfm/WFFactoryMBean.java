/*
 * Declares workflow engine creation by id, which WFFactory implements by delegation.
 */
package no.dravivio.im.common.wfm;

public interface WFFactoryMBean {

    public WFEngine createWorkflowEngine(String workflowId);

}
