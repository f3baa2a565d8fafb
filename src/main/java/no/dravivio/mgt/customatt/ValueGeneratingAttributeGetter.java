package no.dravivio.mgt.customatt;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import no.dravivio.common.Logger;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;

/**
 * Generate values based on specified attribute class and key of the instance MOID.
 * The user specifies an action String which tell the action to take (with format
 * ([1,4-6,*,=myvalue]).
 * 
 * The user also specified the class for the parameter which will be invoked to create the
 * output on. (e.g inet address or id address)
 * Possible actions are "=" for constant, "*" with expansion to all idx, single
 * value, and range of index occurrence.
 * 
 * The output String is also generated not according to regular
 * return of a toString() from the class.
 * Format is of course '.' separated string
 * 
 * Example is wanting ip of Network Element as attribute value based on instance
 * key of the 1st and 4th attribute sub ip's of instance key.
 * Output from toString overriden in InternetAddress class is not desired (for example CanonicalHostName)
 * but IP value is needed (in same order as instance key).
 * Instance key : SNMPTargetParams.VBN-2320%DC-1046%4%5%6%7
 * User format setting: [1,2,3,4]
 * User class : java.net.InternetAddress 
 * InternetAddress constructure: public InternetAddress(String host)  for getting hostname/IP - example for instance key above
 * Result will be 4.5.6.7 (which will be resolved to hostname). This must be a
 * non-NA value for this attribute.
 * 
 * Example is wanting the node name of the Network Element as attribute value
 * based on instance key of the specified java class and just one attribute sub 
 * IP's of instance key.
 * Instance key : SNMPTargetParams.VBN-2320%DC-1046%4%5%6%7
 * User format setting: [1]
 * User class : java.net.InternetAddress 
 * InternetAddress constructure: public InternetAddress(String host)  for getting hostname/IP - example for instance key above
 * Result will be resolved to hostname
 * 
 * Another example generating a generic sub class HLR node can be described
 * Instance Key: SNMPTargetParams.VBN-2320%DC-1046%3%1%44%2
 * User format setting: [1,2-4,=hlr,=hlr]
 * User class: java.lang.String (since it is class that have two args - computed)
 * Result String : hlr.1.44.2.hlr
 * 
 * 
 * Note to keep attribute values class generic ( {@link VoidValue}).
 * 
 * Note that this class makes an invocation where the parameter is passed 
 * as <code>MOID.ndx</code>.
 * 
 * Parameters:
 * <ul>
 *   <li>format - the formating string
 *   <li>className - the class to create and invoke copnstructor on
 * </ul>
 */
public class ValueGeneratingAttributeGetter extends AbstractCustomImplementation
implements CustomAttributeGetter {
	private static final Logger log=Logger.getLogger();

	@Override
	public Object getAttribute(MOID moid, String attName, AttributeList inAtts, MBeanContext context) {
		Object rc=null;
		String paramFormat=getParemeterValue("format");
		String returnclass=getParemeterValue("className");
		String param=createArgument(moid,inAtts,paramFormat);
		try {
			Class<?> clazz = Class.forName(returnclass);
			Constructor<?> con=clazz.getConstructor(new Class[]{String.class});
			// getConstructor throws rather than returning null, so a missing String constructor
			// ends up in the catch below.
			if(con != null){
				rc=con.newInstance(param);
			}else{
				log.error("Class do not support constructor with one String argument : " + returnclass);
			}
				
		} catch (Exception e) {
			log.error("Failed creating instance of "+returnclass +" with "+param+" as param");
		}
		return rc;
	}


	@Override
	public String[] getRequiredAttributes() {
		// Null means no required attributes for filtering.
		return null;
	}

	/**
	 * Extract values
	 * @param moid instance
	 * @param inAtts atts
	 * @param paramFormat format
	 * @return the argument wanted in String representation
	 */
	private String createArgument(MOID moid,AttributeList inAtts,String paramFormat) {
		ArrayList<ArgumentIndexMapper> mapperHolder=new ArrayList<ArgumentIndexMapper>();
		// The format must be wrapped in one character each side, e.g. "[1,2-4]" becomes "1,2-4"; a
		// null format fails here.
		paramFormat=paramFormat.substring(1, paramFormat.length()-1);//remove array form
        //decode the format string
        String[] tokens = paramFormat.split(",");
        for(int i=0; i < tokens.length; i++){
        	// An empty token, as in "[1,,2]", fails on charAt(0).
        	switch(tokens[i].charAt(0)){
        	case '=':
        		mapperHolder.add(new IndexMapperConstant(tokens[i].substring(1)));
        		break;
        	case '*':
        		mapperHolder.add(new IndexMapperAll());
        		break;
        	default:
        		int delim=tokens[i].indexOf("-");
        		if(delim == -1){
            		//then it is a simple array
        			mapperHolder.add(new IndexMapperSingle(Integer.parseInt(tokens[i])-1));
        		}else{
        			//it is a segment
        			int start=Integer.parseInt(tokens[i].substring(0, delim))-1;
        			int end=Integer.parseInt(tokens[i].substring(delim+1));
        			mapperHolder.add(new IndexMapperRange(start,end));
        		}
        		break;
        	}
        }
        String oid=moid.getObjectId().toString();
        StringBuilder arg=new StringBuilder();
        // Uses the part after the first ':' of the object id, split on dots; an oid without ':' is
        // used whole since indexOf gives -1.
        String[] idxparts = oid.substring(oid.indexOf(":")+1).split("\\.");
        for(int i=0; i< mapperHolder.size(); i++){
        	mapperHolder.get(i).map(idxparts,arg);
        	if(i < mapperHolder.size()-1){
            	arg.append(dot);        		
        	}
        }
		return arg.toString();
	}

	private static char dot='.';
	
	/**
	 * Extract index parts of array
	 */
	public class IndexMapperRange implements ArgumentIndexMapper{
		private int start;
		private int end;
		public IndexMapperRange(int s, int e){
			this.start=s;
			this.end=e;
		}
		public void map(String[] input,StringBuilder output) {
			// An end not above start appends nothing but still gets a separator from the caller.
			for(int i=start; i< end; i++){
				output.append(input[i]);
	        	if(i < end-1){
	            	output.append(dot);        		
	        	}
			}
		}
	}

	/**
	 * Add all index parts
	 */
	private class IndexMapperAll implements ArgumentIndexMapper{
		public void map(String[] input,StringBuilder output) {
			for(int i=0; i< input.length; i++){
				output.append(input[i]);
	        	if(i < input.length-1){
	            	output.append(dot);        		
	        	}
			}
		}
	}

	/**
	 * Add only "this" index part
	 */
	private class IndexMapperSingle implements ArgumentIndexMapper{
		private int single;
		public IndexMapperSingle(int idx){
			this.single=idx;
		}
		public void map(String[] input, StringBuilder output) {
			// An index beyond the available parts throws ArrayIndexOutOfBoundsException, caught by
			// getAttribute as a failure.
			output.append(input[single]);
		}
	}

	/**
	 * Add only string
	 */
	private class IndexMapperConstant implements ArgumentIndexMapper{
		private String constant;
		public IndexMapperConstant(String c){
			this.constant=c;
		}
		public void map(String[] input, StringBuilder output) {
			output.append(constant);
		}
	}

	private interface ArgumentIndexMapper{
		public void map(String[] input,StringBuilder output);
	}
}
