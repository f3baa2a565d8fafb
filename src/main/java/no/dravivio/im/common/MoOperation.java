/*
 * Describes one change to a managed object, a set, create or delete on a target MOID with an
 * attribute list, and runs it through one of two execution back ends that subclasses implement. A
 * caller registers either a ManagementOperations or an IEntityDomainManager, and each setter
 * clears the other. execute then dispatches to executeManagementOps or executeEntityDomainManager
 * and wraps any MBeanException in a CommunicationException. Subclasses report outcomes through
 * publishResult, which hands a read-only AttributeList to every registered callback. Back ends and
 * callbacks are transient, so a deserialized operation carries only its data and needs a back end
 * set again before execute.
 */
package no.dravivio.im.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.ICallback;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.CommunicationException;
import no.dravivio.im.IMLookup;
import no.dravivio.im.common.fabric.IEntityDomainManager;
import no.dravivio.im.util.IMUtil;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementOperations;

/**
 * An operation on a managed object: a set, create or delete on a target MOID
 * with an attribute list.
 * <p>
 *
 * Subclasses implement how the operation is actually executed, either through
 * a ManagementOperations instance or through an IEntityDomainManager. Registered
 * result callbacks are notified through publishResult.
 */
public abstract class MoOperation implements Serializable, Comparable
{
  private static final long serialVersionUID = -6017406818640248336L;

  /**
   * Transient execution back ends; execute runs only when exactly one of these two is non-null,
   * and the two setters below keep them exclusive.
   */
  protected transient  IEntityDomainManager entityManager;
  protected transient ManagementOperations managementOps;

  protected MOID target             = null;
  protected AttributeList attributes= null;
  /**
   * Starts as NOTINIT, which getInitialized and toString treat as not set up; checkValidOperation
   * accepts only SET, DELETE and CREATE.
   */
  protected char  operation         = NOTINIT;
  /**
   * Defaults to true and is only read and written through the getter and setter below.
   */
  private boolean failAtInstanceNotFound = true;
  protected int  entityManagerType;

  /**
   * Transient, so it is not serialized; readObject gives a deserialized instance a new empty list,
   * and callbacks added before serialization do not survive.
   */
  private transient List<ICallback> resultCallbacks = new ArrayList<ICallback>();

  private String semantics; // the semantics of the operation, human readable
  private String  executionDecoration;
  /**
   * Explicit network element MOID; when it is null, getNE derives one from the target instead.
   */
  private MOID ne;

  public boolean getFailAtInstanceNotFound()
  {
    return failAtInstanceNotFound;
  }

  public void setFailAtInstanceNotFound(boolean failAtInstanceNotFound)
  {
    this.failAtInstanceNotFound = failAtInstanceNotFound;
  }

  // operation codes: s = set attributes, r = remove MO, c = create MO
  public static final char SET           = 's';
  public static final char DELETE        = 'r';
  public static final char CREATE        = 'c';
  /**
   * ROLLBACK and NOTINIT are rejected by checkValidOperation; toString prints ROLLBACK as
   * INVALID_STATE(R) and NOTINIT as not initialized.
   */
  public static final char ROLLBACK      = 'R';
  public static final char NOTINIT       = 'N';

  //attribute names
  public static final String A_SELF            = "Self";
  public static final String A_OPERATION       = "Operation";
  public static final String A_RESULT          = "Result";
  public static final String A_COMPLETION_STATUS = "CompletionStatus";


    public static final String DEFAULT_SEMANTICS = "Applying modification";

  /**
   * check the operation char that the sub-classes set
   * @param op
   */
  protected void checkValidOperation(char op) throws IllegalArgumentException
  {
    // SET, DELETE and CREATE fall through to the break; any other char, including ROLLBACK and
    // NOTINIT, raises IllegalArgumentException.
    switch(op)
    {
      case SET:
      case DELETE:
      case CREATE:

      break;
      default:
        throw new IllegalArgumentException("Operation '"+op+"' is not a valid operation " +
       "- must be one of '"+SET+"','" + DELETE+"" + CREATE+"'");
    }
  }

  /**
   * Return operationtype.
   */
  public char getOperation()
  {
    return operation;
  }

  /**
   * The MOID we modify.
   */
  public MOID getMoid()
  {
    return target;
  }

  /**
   * Sets the Moid we modify.
   */
  public void setMoid(MOID moid)
  {
    this.target = moid;
  }

  public AttributeList getAttributeList()
  {
    return attributes;
  }

  public boolean getInitialized()
  {
    return NOTINIT != getOperation();
  }

  /**
   * Describe what the object is as a string.
   */
  public String toString()
  {
    String rc = this.getClass().getName();
    if(!getInitialized())
    {
      rc+=" - not initialized";
    }
    else
    {
      rc+="{";
      switch (getOperation())
      {
        case CREATE:
        {
          rc+="CREATE"; break;
        }
        case DELETE:
        {
          rc+="REMOVE"; break;
        }
        case SET:
        {
          rc+="SET"; break;
        }
        default:
        {
          rc+="INVALID_STATE("+getOperation()+")"; break;
        }
      }
      // A null target prints as <not defined>, and only the attribute names are listed, never
      // their values.
      rc+=",target="+(null!=target?target.toString():"<not defined>");
      rc+=",attribs=";
      if(null!=attributes)
      {
        String [] names = attributes.getNames();
        for (int i =0; i < names.length; i++)
        {
          rc += names[i];
          if(i<names.length - 1)
          {
            rc+=",";
          }
        }
      }
      else
      {
        rc+="<null>";
      }

      rc+="}";
    }
    return rc;
  }

  /**
   * Sets the attributes that are the values. Note that this
   * is only relevat for SET and CREATE commands.
   */
  public void setAttributeList(AttributeList atts)
  {
    this.attributes = atts;
  }

  public void setManagementOperations(ManagementOperations mops)
  {
    // Choosing ManagementOperations drops any entity manager, so these setters alone never leave
    // both registered; setEntityManager does the reverse.
    this.managementOps = mops;
    this.entityManager = null;
  }

  public void setEntityManager(IEntityDomainManager manager)
  {
    this.entityManager = manager;
    this.managementOps = null;
  }

  public void setEntityType(int type)
  {
    this.entityManagerType = type;
  }

  /**
   * Builds a fresh AttributeList holding this operation, the op code, the result and the success
   * flag under the A_ names, wraps it read-only and passes that same instance to each callback in
   * registration order on the caller's thread; an exception from one callback stops the rest.
   */
  protected void publishResult(char op, boolean success, Object result)
  {
    AttributeList data = new AttributeList();
    data.set(A_SELF,      this);
    data.set(A_OPERATION, new Character(op));
    data.set(A_RESULT,    result);
    data.set(A_COMPLETION_STATUS, new Boolean(success));

    AttributeList unmodifiableData =AttributeList.unmodifiableAttributeList(data);
    Iterator<ICallback> iter = resultCallbacks.iterator();
    while(iter.hasNext())
    {
      ICallback cb = iter.next();
      cb.call(unmodifiableData);
    }

  }

  public void addResultCallback(ICallback cb)
  {
    resultCallbacks.add(cb);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // Restores the non-transient fields first; the back ends stay null, so setManagementOperations
    // or setEntityManager must be called again before execute.
    in.defaultReadObject();
    resultCallbacks = new ArrayList<ICallback>();
  }

  public void setOperationSemantics(String semantics) {this.semantics = semantics;}
  public String getOperationSemantics() {return null == semantics ? DEFAULT_SEMANTICS : semantics;}
  public void setNE(MOID m) {this.ne = IMLookup.getNeMoid(m);};
  /**
   * Prefers the NE stored by setNE, else looks one up from the target, else returns MOID.NULL when
   * there is no target; setNE stores the looked-up NE of its argument, not the argument itself.
   */
  public MOID getNE() {return null != this.ne ? this.ne : (null != this.target ? IMLookup.getNeMoid(this.target) : MOID.NULL);}


  /**
   * Sort on target (an operation with a target first), then operation, then attribute list.
   * @param o Object
   */
  public int compareTo(Object o)
  {
    // An argument that is not a MoOperation leaves rc at Integer.MIN_VALUE. Targets compare first,
    // with a non-null target ordering before a null one; equal targets fall back to the operation
    // char and then to the attribute lists.
    int rc = Integer.MIN_VALUE;
    if(o instanceof MoOperation)
    {
      MoOperation other =(MoOperation)o;
      if(null == target && null == other.target)
      {
        rc = 0;
      }
      else
      if(null != target && null != other.target)
      {
        rc = target.compareTo(other.target);
      }
      else
      if(null != target)
      {
        rc  = -1;
      }
      else
      if(null != other.target)
      {
        rc = 1;
      }

      if(0 == rc)
      {
        if(other.operation == operation)
        {
          if(null != attributes)
          {
            rc = attributes.compareTo(other.attributes);
          }
          else
          if(null != other.attributes)
          {
            rc = 1;
          }
          else
          {
            // With both attribute lists null, the difference of hashCode values breaks the tie, so
            // two otherwise identical operations compare as 0 only when their hashCode values
            // match.
            rc = hashCode() - other.hashCode();
          }
        }
        else
        {
          // Different operations order by char value, e.g. CREATE 'c' before DELETE 'r' before SET
          // 's'.
          rc = new Character(operation).compareTo(new Character(other.operation));
        }
      }
    }
    return rc;
  }

  public boolean equals(Object o)
  {
    // Matching hashCode values count as equal outright; otherwise a MoOperation argument is equal
    // only when compareTo returns 0.
    boolean rc = (hashCode() == o.hashCode());
    if(!rc && o instanceof MoOperation)
    {
      MoOperation other = (MoOperation)o;
      return ((0 == compareTo(other)));
    }
    else
    {
      return rc;
    }
  }

  /**
   * Executes the operation through whichever of ManagementOperations or
   * IEntityDomainManager was registered.
   * <p>
   * @throws ApplicationException if none or both of them are registered.
   * @throws CommunicationException if the execution fails with an MBeanException.
   */

  public void execute() throws  ApplicationException, CommunicationException
  {
    // Exactly one registered back end runs; none or both raise ApplicationException before
    // anything is executed.
    try
    {
      if(null!= managementOps &&
         null ==entityManager)
      {
        executeManagementOps();
      }
      else
      if(null == managementOps &&
        null != entityManager)
      {
        executeEntityDomainManager();
      }
      else
      if(null != managementOps &&
        null != entityManager)
      {
        throw new ApplicationException("Both an instance of ManagementOperations and " +
          "IEntityDomainManager is regsiteres - don't know what to do");

      }
      else
      {
        throw new ApplicationException("Neither an instance of ManagementOperaions or " +
          "IEntityDomainManager was registered - cannot do anything!");

      }
    }
    catch(MBeanException me)
    {
      throw new CommunicationException("Failed to execute MoModification due to MBeanException", me);
    }
  }

  protected abstract void executeEntityDomainManager() throws MBeanException;
  protected abstract void executeManagementOps()       throws MBeanException;
  /**
   * Return the entity domain manager object that was registered with this object.
   */
  public IEntityDomainManager getEntityDomainManager()
  {
    return entityManager;
  }

  /**
   * Additional information on how a given operation should be executed,
   * to be interpreted by others.
   */
  public String getExecutionDecoration()
  {
    return executionDecoration;
  }

  public void setExecutionDecoration(String executionDecoration)
  {
    this.executionDecoration = executionDecoration;
  }


  public int getEntityType()
  {
    return entityManagerType;
  }

  public ManagementOperations getManagementOperations()
  {
    return managementOps;
  }

  public Iterator<ICallback> callbacks()
  {
    return resultCallbacks.iterator();
  }

  public String toElaboratedString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(getClass().getName());
    sb.append(": ");
    // Without ManagementOperations the entity type number is printed; with one, only an empty
    // string is appended.
    if(null == getManagementOperations())
    {
      sb.append("");
      sb.append(getEntityType());
      sb.append(")");
    }
    else
    {
      sb.append("");
    }
    sb.append(", ");
    switch (getOperation())
    {
      case CREATE:
        {
         sb.append("CREATE"); break;
        }
      case DELETE:
        {
          sb.append("DELETE"); break;
        }
      case SET:
        {
          sb.append("SET");    break;
        }
      default:
        {
          sb.append(getOperation() + "??"); break;
        }
    }
    sb.append("(");
    sb.append(getOperationSemantics());
    sb.append(")");
    sb.append("\nTarget: ");
    // The target's label comes from IMUtil, followed by the raw MOID in parentheses.
    sb.append(IMUtil.getInstance().getLabel(getMoid()));
    sb.append(" (");
    sb.append(getMoid());
    sb.append(")");
    sb.append("\nAttributes:\n");
    sb.append(null == getAttributeList() ? "<null>" : getAttributeList().toColumnString());
    return sb.toString();
  }
}
