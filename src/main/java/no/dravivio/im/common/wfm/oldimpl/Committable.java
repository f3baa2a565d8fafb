package no.dravivio.im.common.wfm.oldimpl;

import no.dravivio.common.IStatusFeedback;
import no.dravivio.im.common.feedback.IMultiStatusFeedback;

/**
 * Base class for <code>ModelAttribute</code> instances that handle the committing
 * part of a workflow.
 * <p>
 * <code>Committable</code> instances are related to an any context object and can
 * be committed to some storage using <code>commit()</code>.
 */
public class Committable extends ModelAttribute {
  /**
   * Stays null unless the four-argument constructor with a context is used.
   */
  private Object context = null;

  /**
   * Create a <code>Committable</code> instance.
   *
   * @param name unique name
   * @param group context group
   * @param defData default value
   */
  public Committable(String name, String group, Object defData) {
    super(name, group, defData);
  }

  /**
   * Create a <code>Committable</code> instance.
   *
   * @param name unique name
   * @param group context group
   * @param defData default value
   */
  public Committable(String name, String group, Object defData, boolean isWorkflowAttribute) {
    super(name, group, defData, isWorkflowAttribute);
  }


  /**
   * Create a <code>Committable</code> instance.
   *
   * @param name    unique name
   * @param context any context
   */
  public Committable(String name, Object context, String group, Object defData) {
    // The context is set after chaining, so the other constructors leave hasContext false.
    this(name, group, defData);
    this.context = context;
  }

  /**
   *
   * @return  true if the attribute has a context object
   */
  public boolean hasContext() {
    return context != null;
  }

  /**
   *
   * @return  the context
   */
  public Object getContext() {
    return context;
  }

  /**
   * Clean up any initialized resources used by this instance.
   */
  public void cleanUp() {
    super.cleanUp();
  }

  /**
   *
   * @return  a human readable label for this attribute
   */
  public String getLabel() {
    return getName();
  }


  /**
   * @param fb progress and error feedback
   * @return true if successfully
   */
  public boolean commit(IStatusFeedback fb) {
    // Base commit writes nothing and reports success; subclasses that store data override it.
    return true;
  }

  /**
   * @param fb progress and error feedback
   * @return true if successfully
   */
  public boolean commit(IMultiStatusFeedback fb) {
    return true;
  }

  /**
   * Return the "modified" value that can be different from the "current"
   * value as seen by <code>getValue()</code>.
   * 
   * @return the "post-commit" value - or the value that should be persisted.
   */
  public Object getModifiedValue() {
    // By default the value to persist is the same as the current value.
    return super.getValue();
  }
}
