/*
 * Fetches rows of a named row class from the managed resource, filtered by AVLF operators. Each
 * convenience overload funnels into the five-argument version, which builds a ManagedResourceWhere
 * holding the row limit, an optional start oid and one AVLFExpression that joins all given
 * operators by AND or OR. The where-based version queries the inherited resource and substitutes
 * an empty iterator for null. It then wraps the result so each row is read through every attribute
 * named in the row class's MBeanInfo.
 */
package no.dravivio.mgt.query.mbean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.Logger;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.query.avlf.AVLFExpression;
import no.dravivio.mgt.query.avlf.AVLFOperator;

import org.apache.commons.collections.Closure;

/**
 * FilteredTableQuery
 */
public class FilteredTableQuery extends DefaultDynamicMBean implements FilteredTableQueryMBean
{
  private static final long serialVersionUID = 7832517811127448941L;
  private static Logger log = Logger.getLogger();

  /**Constructor
   * @param info meta data about management resource
   */
  public FilteredTableQuery( MBeanInfo info )
  {
    super( info );
  }

  public AxxIterator<?> getTableRows( String rowClassname, List<AVLFOperator> ruleSet )
  {
    return getTableRows( rowClassname, ruleSet, -1, null, true );
  }

  public AxxIterator<?> getTableRows( String rowClassname, AVLFOperator rule )
  {
    // The single rule is wrapped in a list so it takes the same path as a rule set.
    List<AVLFOperator> list = new LinkedList<AVLFOperator> ();
    list.add( rule );

    return getTableRows( rowClassname, list, -1, null, true );
  }

  public AxxIterator<?> getTableRows( String rowClassname, List<AVLFOperator> ruleSet, int maxRows, String fromOid, boolean and )
  {
    AxxIterator<?> res = null;
    // maxRows is passed through unchanged; the shorter overloads supply -1.
    ManagedResourceWhere where = new ManagedResourceWhere();
    where.setMaxRows( maxRows );
    if( fromOid != null )
    {
      where.setFromOid( fromOid );
    }

    // Every operator goes into one expression, so the choice is all-AND or all-OR. An empty rule
    // set still adds an expression with no operators, and a null one throws.
    AVLFExpression avlf = new AVLFExpression( and ? AVLFExpression.AND_EXPRESSION : AVLFExpression.OR_EXPRESSION );

    Iterator<AVLFOperator> it = ruleSet.iterator();
    while( it.hasNext() )
    {
      avlf.add( it.next() );
    }

    where.addAVLFExpression( avlf );

    res = getTableRows( rowClassname, where );
    return res;
  }

  public AxxIterator<?> getTableRows( String rowClassname, List<AVLFOperator> ruleSet, int maxRows )
  {
    return getTableRows( rowClassname, ruleSet, maxRows, null, true );
  }

  public AxxIterator<?> getTableRows( String rowClassname, ManagedResourceWhere where )
  {
    AxxIterator<?> res = resource.getIterator( rowClassname, null, where, null );

    if( res == null )
    {
      res = EmptyIterator.getInstance();
    }
    else
    {
      try
      {
        // The row class's metadata is looked up under a MOID built from the class name and this
        // bean's own resource id.
        MBeanInfo beanInfo = context.getManagementServer().getMBeanInfo( new MOID( rowClassname, null, moid.getResourceId() ) );

        MBeanAttributeInfo atts[] = beanInfo.getAttributes();
        List<String> fields = new ArrayList<String> ();
        for( int i = 0; i < atts.length; i++ )
        {
          fields.add(atts[i].getName() ); // add attribute name
        }

        String[] strFields = fields.toArray( new String[0] );  // fields to include

        AxxMBTable t = new AxxMBTable();
        t.setContext( getContext() );
        res = (AxxIterator) new AxxIteratorWrapper( (AxxIterator) res, (Closure) t.new GetAttributesClosure( strFields, false ) );

      }
      catch( Exception e )
      {
        // On failure the unwrapped iterator from the resource is still returned, so rows come back
        // without the attribute closure applied.
        log.error( "Exception occured while applying closure to iterator. Some expected info may be missing." + e, e );
      }

    }
    return res;
  }

}
