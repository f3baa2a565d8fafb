/*
 * Records an operation call as a batch step: BatchOp holds the target MOID under the INVOKE type,
 * and this class holds the method name and arguments. Two steps are equal when their MOID, method
 * and argument values all match.
 */
package no.dravivio.mgt;

public class BatchInvoke extends BatchOp {
    
    private static final long serialVersionUID = -9220487084935845850L;

	private String method = null;
    private Object[] args = null;
    
    public BatchInvoke(MOID moid, String method, Object[] args) {
        super(BatchOp.INVOKE, moid);
        this.method = method;
        this.args = args;
    }
    
    public Object[] getArgs() {
        return args;
    }
    
    public String getMethod() {
        return method;
    }
    
    @Override
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	for(int i = 0; i<args.length; i++) {
    		sb.append(args[i]+",");
    	}
        return "BatchInvoke[MOID:"+getMoid()+" Method:"+method+" Args:"+sb.toString()+"]";
    }
    
    @Override
    public boolean equals(Object o) {
		if (o instanceof BatchInvoke) {
			BatchInvoke inv = (BatchInvoke) o;

			// Arguments are compared by their Attribute values, so every argument must be an
			// Attribute. A null value on the compared step's side throws NullPointerException.
			boolean sameMoidAndMethod = inv.getMoid().equals(getMoid()) && inv.getMethod().equals(method);
			boolean sameArgs = false;

			if (sameMoidAndMethod) {
				Object[] anotherArgs = inv.getArgs();

				if(anotherArgs.length == args.length) {
					sameArgs = true;
					for (int i=0; i<anotherArgs.length; i++){
						Object argVal1 = ((Attribute) anotherArgs[i]).getValue();
						Object argVal2 = ((Attribute) args[i]).getValue();

						if (!argVal1.equals(argVal2)) {
							sameArgs = false;
							break;
						}
					}
				}
			}
			return sameMoidAndMethod && sameArgs;

		}
		return false;
	}
    
    @Override
    public int hashCode() {
    	// Only the MOID and method feed the hash, so steps that equals() treats as equal always
    	// share a hash, whatever their arguments.
    	return getMoid().hashCode() + method.hashCode();
    }

}
