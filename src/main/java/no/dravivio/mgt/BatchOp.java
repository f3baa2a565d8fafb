/*
 * Holds the state every batch step shares: a type code from the constants below, the target MOID
 * and the outcome filled in during execution. Execution code calls setResult, which also marks the
 * step executed, or setException, which makes hasErrors return true. The two are independent, so a
 * step can carry both. A map created on demand lets execution code attach keyed data to a step.
 */
package no.dravivio.mgt;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.msg.SystemException;

public abstract class BatchOp implements Serializable {

    public static final int CREATE = 1;
    public static final int DELETE = 2;
    public static final int SET = 3;
    public static final int INVOKE = 4;
    public static final int GET = 5;

    private Object result = null;
    private SystemException exception;

    private int type = -1;
    private MOID moid = null;
    private boolean isExecuted = false;
    private Map executionMap = null;

    protected BatchOp(int type,MOID moid) {
        this.type = type;
        this.moid = moid;
    }
    
    public MOID getMoid() {
        return moid;
    }
    
    public RID getRID() {
        return moid.getResourceId();
    }
    
    public int getType() {
        return type;
    }
    
    /**
     * A type outside the five constants leaves res unset, so null is returned.
     */
    public String getTypeString() {
        String res = null;
        switch(type) {
            case CREATE:
                res = "CREATE";
                break;
            case DELETE:
                res = "DELETE";
                break;
            case SET:
                res = "SET";
                break;
            case INVOKE:
                res = "INVOKE";
                break;
            case GET:
                res = "GET";
                break;
        }
        return res;
    }
    
    public Object getResult() {
        return result;
    }
    
    /**
     * This is the only place isExecuted becomes true; setException alone leaves it false.
     */
    public void setResult(Object result) {
        this.result = result;
        isExecuted = true;
    }

    public boolean hasErrors() {
        return exception != null;
    }
    
    public boolean isExecuted() {
        return isExecuted;
    }

    public SystemException getException() {
        return exception;
    }

    public void setException(SystemException exception) {
        this.exception = exception;
    }

    public Object getExecutionData(String key) {
        if (executionMap != null) {
            return executionMap.get(key);
        }
        return null;
    }

    /**
     * The map is created on the first put, so get and remove on an untouched step see null and do
     * nothing.
     */
    public void putExecutionData(String key, Object executionData) {
        if (executionMap == null) {
            executionMap  = new HashMap();
        }
        executionMap.put(key, executionData);
    }

    public void removeExecutionData(String key) {
        if (executionMap != null) {
            executionMap.remove(key);
        }
    }
}
