/*
 * Workflow model with no members beyond the base workflow model.
 */
package no.dravivio.im.common.wfm.impl;

public abstract class AbstractServiceModel extends AbstractWFModel {

}
