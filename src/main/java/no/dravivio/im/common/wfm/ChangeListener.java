package no.dravivio.im.common.wfm;

/** A listener that allows notifications of various object changes in
 * a WFModel object tree.
 * There is no support for recursive listeners. For that,
 * use PropertyListener.
 *
 */
public interface ChangeListener {
}
