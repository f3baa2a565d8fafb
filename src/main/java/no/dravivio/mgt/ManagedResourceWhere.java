/*
 * A query filter that holds an index filter, a row limit, a start OID and a list of AVLF
 * expressions joined by AND or OR. createAVFLPredicate turns the expressions into a
 * commons-collections Predicate through an AVLFExpressionParser. getStatement renders the same
 * expressions as text. The parser is created on first use and is transient, so a deserialized
 * instance builds a new one.
 */
package no.dravivio.mgt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.expr.Expression;
import no.dravivio.common.expr.IWhere;
import no.dravivio.mgt.query.avlf.AVLFExpression;
import no.dravivio.mgt.query.avlf.AVLFExpressionParser;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.PredicateUtils;

public class ManagedResourceWhere implements IWhere, Serializable{
	
	/**
	 * Values for type. getStatement treats any value other than AVLF_AND as OR.
	 */
	public static int AVLF_AND = 1; 
	public static int AVLF_OR = 2; 
	protected String idx_filter = null;
	protected int maxRows = -1;
	protected Collection< AVLFExpression > avlf_expressions = null;
	protected int type = AVLF_AND;
	protected transient AVLFExpressionParser parser = null;
	protected String fromOid = null;
	
	
	public ManagedResourceWhere(){
		
	}
	public void setIndexFilter( String idx_filter )
	{
		this.idx_filter = idx_filter;
	}
	
	public String getIndexFilter()
	{
		return idx_filter;
	}
	
	public void setMaxRows( int max )
	{
		this.maxRows = max;
	}
	
	public int getMaxRows()
	{
		return maxRows;
	}
		
	/**
	 * Creates the list on first add. After setAVLFExpression, it adds into the caller's
	 * collection, which must then allow adding.
	 */
	public void addAVLFExpression( AVLFExpression exp )
	{
		if( avlf_expressions == null)
			avlf_expressions = new ArrayList< AVLFExpression >();
		avlf_expressions.add( exp );
	}
	
	public void clearAVLFExpression()
	{
		avlf_expressions = null;
	}
	
	/**
	 * set new expression collection
	 * @param expressions
	 */
	public void setAVLFExpression( Collection< AVLFExpression > expressions )
	{
		this.avlf_expressions = expressions;
	}
	
	/**
	 * Returns a shared empty immutable list when no expressions are set, so callers never get
	 * null.
	 */
	public Collection< AVLFExpression > getAVLFExpressions(){
		if( avlf_expressions == null)
			return Collections.emptyList();
		else
			return avlf_expressions;
	}
	
	public void setAVLFExpressionType( int type )
	{
		this.type = type;
	}
	
	public int getAVLFExpressionType()
	{
		return type;
	}
	
	/**
	 * With no expressions, every object matches. If the parser fails, the error is printed and the
	 * predicate then matches nothing.
	 */
	public Predicate createAVFLPredicate()
	{	
		if( avlf_expressions == null || avlf_expressions.size() == 0)
			return PredicateUtils.truePredicate();
		
		Expression exp = null;
		try{
			// Built once and reused by later calls on the same instance.
			if( parser == null )
				parser = initExpressionParser();
			exp = parser.create( type, avlf_expressions );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			return PredicateUtils.falsePredicate();
		}
		return new ExpressionPredicate( exp );
	}

	/**
	 * Factory hook that lets a subclass supply a different parser.
	 */
	protected AVLFExpressionParser initExpressionParser() {
		return new AVLFExpressionParser();
	}
	
	/**
	 * return string representation of this <code>IWhere</code> implementation.
	 * 
	 * @return <code>String</code> string representation of this object.
	 */
	public String getStatement() {
		// Joins each expression in brackets, e.g. "(a) AND (b)". Returns an empty string when
		// no expression was ever added.
		StringBuffer bf = new StringBuffer();
		for (Iterator<AVLFExpression> iter = getAVLFExpressions().iterator(); iter.hasNext();) {
			if (bf.length() > 0) {
				bf.append(type == AVLF_AND ? " AND " : " OR ");
			}
			bf.append( "(" );
			AVLFExpression next_exp = iter.next();
			bf.append( next_exp.getExpression() );
			bf.append( ")" );
		}
		return bf.toString();
	}
	
	/**
	 * Adapts a parsed Expression to the Predicate interface for Map or AttributeList rows.
	 */
	class ExpressionPredicate implements Predicate
	{
		private Expression exp = null;

		public ExpressionPredicate( Expression exp )
		{
			this.exp = exp;
		}
		
		/**
		 * A Map is used as it is, and an AttributeList through its map. Any other value reaches
		 * the expression as a null map. Only a Boolean result counts, so a non-Boolean result or
		 * any Throwable means no match.
		 */
		public boolean evaluate( Object values )
		{	
			// A null expression matches every row.
			if( exp == null )
				return true;
			
			try{
				Map adapter_values = null;
				if( values instanceof Map )
				{
					adapter_values = (Map)values; 
				}
				else if( values instanceof AttributeList )
				{
					adapter_values = ( ( AttributeList )values ).getMap();
				}
				
				Object res = exp.evaluate( adapter_values );
				
				if( !( res instanceof Boolean ))
					return false;
				return ( ( Boolean )res ).booleanValue(); 
			}
			catch( Throwable t )
			{
				// a failed evaluation counts as no match
			}
			return false;
		}
	}
	
	public void setFromOid( String fOid )
	{
		this.fromOid = fOid;
	}
	
	public String getFromOid()
	{
		return this.fromOid;
	}
}
