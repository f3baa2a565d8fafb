/*
 * Models an identifier built from three parts: a class name, an OID and an RID. It is read from
 * and written as the text "MOID[classname,oid,rid]". createMOID and the string constructor share
 * one comma-splitting parser, and toString writes the same three-part layout. equals, hashCode and
 * compareTo all compare those same three fields. hashCode and toString cache their results, which
 * works because the fields are only set during construction.
 */
package no.dravivio.mgt;

import java.io.Serializable;
import java.util.StringTokenizer;

import no.dravivio.common.Convertable;

import org.apache.log4j.Category;

public class MOID implements java.lang.Comparable, Serializable, Convertable
{
	static final long				serialVersionUID									= -4487069511910011024L;

	/**
	 * Logger for parse failures and for the warning about RIDs with no id.
	 */
	static final Category cat															= Category.getInstance( "MOID" );
	
	/** The className of the MBean */
	private String					classname											= null;
	
	/** The objectId of the MBean */
	private OID						theOID												= null;
	
	/** The ResourceID (RID) of the ManagedResource to which the MBean belongs. */
	private RID						theRID												= null;
	
	/** 
	 * Cached hash code, to avoid computing the hash key every time {@link #hashCode} is called. 
	 */
	private int						hashKey												= 0;

	/** The context tag */
	private String					context												= "";

	/**
	 * Cached text for toString. It is transient, so it is rebuilt after deserialization, while
	 * hashKey keeps its serialized value.
	 */
	private transient String		toString											= null;
	
	/**
	 * Built by the private constructor. The empty oid leaves theOID null, because the context
	 * length 0 is not less than the oid length 0. createMOID returns this instance for
	 * "MOID[NULL]".
	 */
	public static final MOID		NULL												= new MOID();
	
	private MOID()
	{
		this( "", "", new RID("") );
	}
	/**
	 * True for any MOID that has no OID, an empty class name and an RID with id "". It is not
	 * limited to the NULL instance, and every such MOID prints as "MOID[NULL]".
	 */
	public boolean isNull()
	{
		boolean res = false;
		if( this.theOID == null && this.classname != null && this.theRID != null )
		{
			res = this.classname.equals( "" ) && this.theRID.getId().equals( "" );
		}
		return res;
	}
	/**
	 * Each of the three parts must be non-null and non-empty, and the checks stop at the first
	 * part that fails.
	 */
	public boolean isComplete()
	{
		boolean complete = true;
		if( this.classname == null || "".equals( this.classname ))
		{
			complete = false;
		}
		else if( this.theOID == null || this.theOID.getId() == null || "".equals( this.theOID.getId()))
		{
			complete = false;
		}
		else if( this.theRID == null || this.theRID. getId() == null || "".equals( this.theRID.getId()))
		{
			complete = false;
		}
		return complete;
	}	
	/**
	 * A leading "<...>" part of oid becomes the context, but the OID is still built from the whole
	 * string. Example: "<c>1.2:3" gives context "<c>" and OID "<c>1.2:3". "<c>" alone leaves
	 * theOID null. A '<' with no '>' makes indexOf return -1, so the substring is empty and the
	 * context stays "".
	 */
	public MOID( final String classname, final String oid, RID resourceid )
	{
		if( oid != null )
		{
			if( oid.length() > 0 && oid.charAt( 0 ) == '<' )
			{
				context = oid.substring( 0, oid.indexOf( ">" ) + 1 );
			}
			if( context.length() < oid.length() )
				theOID = new OID( oid );
		}
		if(resourceid!=null && resourceid.getId()==null){
			try{
				// The exception is thrown and caught only so the warning carries the call stack of
				// the caller that passed an RID with no id. That RID is then replaced by null.
				throw new Exception("Change the invoker to send a null RID, not empty RID");
			}catch(Exception e){
				cat.warn(e);
				resourceid=null;
			}
		}
		theRID = resourceid;
		this.classname = classname;
	}
	
	/**
	 * If moidString is null or lacks the "MOID[" prefix, createMOID returns null and the next line
	 * throws NullPointerException. The cached hash and text are not copied and are recomputed on
	 * demand.
	 */
	public MOID( final String moidString )
	{
		MOID moid = createMOID(moidString);
		this.classname = moid.classname;
		this.theOID = moid.theOID;
		this.context = moid.context;
		this.theRID = moid.theRID;
	}
	
	/**
	 * The tokenizer returns commas as tokens. A comma token means an empty field: it becomes null
	 * and the comma counts as that field's separator. Any other token is read as the value ("null"
	 * in any case becomes null), and the comma after it is skipped. Example: "A,,R" gives A, null,
	 * R. nextToken throws NoSuchElementException when no tokens are left.
	 */
	private static String createIDHelper( StringTokenizer st )
	{
		String id = null;
		final String idTmp = st.nextToken();
		if( idTmp.equals( "," ))
		{
			id = null;
		}
		else
		{
			id = idTmp.equalsIgnoreCase( "null" ) ? null : idTmp;
			if( st.hasMoreTokens() )
				st.nextToken();
		}
		return id;
	}
	
	public static MOID createMOID( final String moidString )
	{
		if( moidString != null && moidString.startsWith( "MOID[" ))
		{
		    if( moidString.equals( "MOID[NULL]" ))
		        return NULL;
			// Drops the "MOID[" prefix and the last character, which is expected to be the closing
			// ']'.
			final String moidString2 = moidString.substring( 5, moidString.length() - 1 );
			final StringTokenizer st = new StringTokenizer( moidString2, ",", true );
			String cn = null;
			String oid = null;
			String ridstr = null;
			RID rid = null;
			try
			{
				cn = createIDHelper( st );
				oid = createIDHelper( st );
				ridstr = createIDHelper( st );
				// Cuts the RID at its first ']'. After one cut no ']' is left, so the loop body
				// runs at most once.
				while( ridstr != null && ridstr.indexOf( ']' ) != -1 && ridstr.length() > 0 )
					ridstr = ridstr.substring( 0, ridstr.indexOf( ']' ));
				rid = ridstr == null ? null : new RID( ridstr );
			}
			catch( Exception e )
			{
				// Fields parsed before the failure are kept and the rest stay null. Example:
				// "MOID[A]" yields class name A with a null OID and a null RID.
				cat.error("Failed parsing MOID string "+moidString, e );
			}
			return new MOID( cn, oid, rid );
		}
		else
		{
			// Input that is not a MOID string yields null. A stack trace is built only when debug
			// logging is on.
			if(cat.isDebugEnabled()){
				final String msg = "Invalid MOID string: "+moidString;
				cat.debug(msg, new Exception(msg));
			}
			return null;
		}
	}
	
	/**
	 * Raw Comparable bridge; an argument that is not a MOID throws ClassCastException.
	 */
	public int compareTo( Object o )
	{
		return compareTo((MOID)o);
	}
	
	/**
	 * Orders by RID, then class name, then OID, and a null field sorts first. When both OIDs are
	 * null, the MOIDs compare as equal.
	 */
	public int compareTo( MOID  moid )
	{
		int ridComp = 0;
		if( theRID == null )
		{
			// When both RIDs are null, the comparison moves on to the class name.
			if( moid.theRID != null ) return -1;
		}
		else
			ridComp = theRID.compareTo( moid.theRID );
		if( ridComp != 0 ) return ridComp;

		int cnComp = 0;
		if( classname == null )
		{
			if( moid.classname != null ) return -1;
		}
		else
		{
			if( moid.classname == null ) return 1;
			cnComp = classname.compareTo( moid.classname );
		}
		if( cnComp != 0 ) return cnComp;
		if( theOID == null )
		{
			if( moid.theOID != null ) return -1;
			else if ( NULL.equals(this) && NULL.equals(moid) ){
				return 0; //allow comparison of NULL MOIDs, e.g. in TreeSets
			}
			return 0;
		}
		return theOID.compareTo(moid.theOID);
	}
	
	/**
	 * Fields are compared one by one, and two nulls count as a match. Any object that cannot be
	 * cast to MOID is unequal.
	 */
	public boolean equals(Object obj)
	{
		// special case
		if (obj == null)
			return false;
		// identity test
		if (this == obj)
			return true;
		MOID toCompare = null;
		try{
			toCompare = (MOID) obj;
		}catch(ClassCastException ex){
			return false;
		}
		if(!isBothNull(classname, toCompare.classname)){
			if( classname == null)
				return false;
			else
				if(!classname.equals( toCompare.classname ))
					return false;
		}

		if(!isBothNull(theOID, toCompare.theOID)){
			if( theOID == null)
				return false;
			else
				if(!theOID.equals( toCompare.getObjectId() ))
					return false;
		}

		if(!isBothNull(theRID, toCompare.theRID)){
			if( theRID == null)
				return false;
			else
				if(!theRID.equals( toCompare.getResourceId() ))
					return false;
		}
		return true;
	}
	
	public String getClassname()
	{
		return classname;
	}
	
	public OID getObjectId()
	{
		return theOID;
	}
	
	public RID getResourceId()
	{
		return theRID;
	}

	public int hashCode()
	{
		// 0 means the hash has not been computed yet. If the hash really is 0, it is recomputed on
		// each call but gives the same value.
		if( hashKey == 0 )
		{
			StringBuffer hashString = new StringBuffer();
			// A null class name is appended as the text "null". Missing OID and RID parts add
			// nothing.
			hashString.append( classname );
			if( theOID != null ) hashString.append( theOID.getId() );
			if( theRID != null ) hashString.append( theRID.getId() );
			hashKey = hashString.toString().hashCode();
		}
		return hashKey;
	}
    
    public String toString()
    {
        if( toString == null )
        {
            if (isNull()) {
                toString = "MOID[NULL]";
            } else {
                StringBuffer b = new StringBuffer();
                b.append( "MOID[" );
                // Null parts are written as "null", which createIDHelper reads back as null.
                b.append( classname == null ? "null" : classname );
                b.append(",");
                b.append( theOID == null ? "null" : theOID.toString() );
                b.append(",");
                b.append( theRID == null ? "null" : theRID.toString() );
                b.append("]");
                toString = b.toString();
            }
        }
		return toString;
	}

	private boolean isBothNull(Object a, Object b){
		if ( a == null && b == null )
			return true;
		return false;			
	}

	/**
	 * Check if the given string starts with the MOID prefix "MOID[".
	 *
	 * @param  moid
	 * @return true if it is a MOID string, false otherwise
	 */
	public static boolean isMOID( String moid )
	{
		// Unlike createMOID, this throws NullPointerException for a null argument.
		return moid.startsWith( "MOID[" );
	}
	
	/**
	 * Return the context attribute, i.e. the leading &lt;...&gt; part of the object id.
	 *
	 * @return the context attribute.
	 */
	public String getContext()
	{
		return context;
	}
	
	/**
	 * Conversion hook: a String is parsed with createMOID, and any other value yields null.
	 */
	public Object createValue( Object obj )
	{
		if( obj instanceof String )
		{
			return MOID.createMOID( ( String ) obj );
		}
		else
			return null;
	}
}
