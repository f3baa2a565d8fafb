package no.dravivio.im.common.wfm.oldimpl;

import java.io.Serializable;

import no.dravivio.im.common.wfm.Activity;

/**
 * Basic activity implementation.
 *
 * The Activity class contains the most basic properties of an activity,
 * that is it's unique ID, name and state. Activity objects can be validated
 * with the <code>validate</code> method.
 */
public class GenericActivity implements Activity, Serializable, Cloneable {
  static final long serialVersionUID = 96625083414446137L;

  private String id;
  private String name;
  private String state = "DISABLED";
  private boolean tagged = false;
  private String activeState = "ENABLED";

  public GenericActivity() {
    
  }

  /**
   * Construct an activity with the given ID, name and state.
   * @param id the unique key for the activity
   * @param name a human-readble name
   * @param state the startup state of the activity
   */
  public GenericActivity(String id, String name, String state) {
    setId(id);
    setName(name);
    this.state = state;
  }

  /**
   * Clones this object.
   *
   * @return a copy of this object, or <code>null</code> if the object can't be cloned
   */
  public Object clone() {
    try {
      return super.clone();
    } catch(CloneNotSupportedException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Get the active state of this activity.
   *
   * @return the active state of this activity
   */
  public String getActiveState() {
    return activeState;
  }

  /**
   * Set the active state of this activity.
   *
   * @param state the new active state
   */
  public void setActiveState(String state) {
    activeState = state;
  }

  /**
   * Specifies wheather the activity is tagged or not.
   * NOTE: Use with caution!
   * 
   * @return <code>true</code> if the activity is tagged,
   *         <code>false</code> otherwise
   */
  boolean isTagged() {
    return tagged;
  }

  /**
   * Set the tag of this activity.
   * NOTE: Use with caution!
   * @param tagged <code>true</code> if activity is tagged, else
   * <code>false</code>.
   */
  void setTagged(boolean tagged) {
    this.tagged = tagged;
  }

  /**
   * Returns a string representation of this activity -
   * which in this implmentation is
   * <code>Activity[id, name, state]</code>.
   * @return The string representation of the activity
   */
  public String toString() {
    return "Activity[" + id + "," + name + "," + state + "]";
  }

  public GenericActivity getCurrentActivityState() {
    return new GenericActivity.Immutable(getId(), getName(), getState());
  }

  /**
   * Static inner class used by <code>getCurrentActivityState</code>.
   */
  private static class Immutable extends GenericActivity {
    static final long serialVersionUID = 96625081414446137L;

    public Immutable(String id, String name, String state) {
      super(id, name, state);
    }

    /**
     * @param state the new state
     * @throws UnsupportedOperationException
     */
    public void setState(String state) {
      throw new UnsupportedOperationException("This activity is immutable");
    }
  }

  /**
   * Get the ID of this activity.
   *
   * @return the unique ID of this activity
   */
  public String getId() {
    return id;
  }

  /**
   * Get the name of this activity.
   *
   * @return the name of this activity
   */
  public String getName() {
    return name;
  }

  /**
   * Set the ID of this activity.
   *
   * @param id The new ID
   */
  void setId(String id) {
    this.id = id;
  }

  /**
   * Set the name of this activity.
   *
   * @param name The new name
   */
  void setName(String name) {
    this.name = name;
  }

  /**
   * Get the state of this activity.
   *
   * @return the state of this activity
   */
  public String getState() {
    return state;
  }

  /**
   * Set the state of this activity.
   *
   * @param state the new state
   */
  public void setState(String state) {
    this.state = state;
  }

  /**
   * Starts validating the object located in this activity's information model
   * structure. This implementation returns FALSE.
   *
   * @param model the model which contains attributes that have to be validated
   * @return <code>true</code> if the validation was successful,
   *         <code>false</code> otherwise
   */
  public boolean validate(WFModel model) {
    return false;
  }
}
