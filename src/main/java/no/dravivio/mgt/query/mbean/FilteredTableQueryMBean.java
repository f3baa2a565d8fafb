package no.dravivio.mgt.query.mbean;

import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.query.avlf.AVLFOperator;

/**
 * FilteredTableQueryMBean.
 */
public interface FilteredTableQueryMBean
{
  /**
   * Get rows from a table where it meets the given attributes
   * @param rowClassname The table row to iterator.
   * @param ruleSet AVLFOperators which are combined with AND or OR as given by the and parameter.
   * @param maxRows Max number of rows before iterator stops
   * @param fromOid Oid to start iterator from
   * @param and true if it is an AND expression, or if false, OR.
   * @return An iterator with the rows, or an empty iterator if none was found.
   */
  public AxxIterator<?> getTableRows( String rowClassname, List<AVLFOperator> ruleSet, int maxRows, String fromOid, boolean and );

  /**
   * Combines the rules with AND and starts from the first row; maxRows is passed to the where
   * clause as given.
   */
  public AxxIterator<?> getTableRows( String rowClassname, List<AVLFOperator> ruleSet, int maxRows );

  /**
   * Get rows from a table where it meets the given attributes
   * @param rowClassname The table row to iterator.
   * @param ruleSet AVLFOperators which are combined with AND.
   * @return An iterator with the rows, or an empty iterator if none was found.
   */
  public AxxIterator<?> getTableRows( String rowClassname, List<AVLFOperator> ruleSet );

  /**
   * Get rows from a table where it meets the given attributes
   * @param rowClassname The table row to iterator.
   * @param rule  The simple one rule expression to evaluate on rows.
   * @return An iterator with the rows, or an empty iterator if none was found.
   */
  public AxxIterator<?> getTableRows( String rowClassname, AVLFOperator rule );

  /**
   * Get rows from a table where it meets the given attributes
   * @param rowClassname The table row to iterator.
   * @param where The where rules evaluated to the table row
   * @return An iterator with the rows, or an empty iterator if none was found.
   */
  public AxxIterator<?> getTableRows( String rowClassname, ManagedResourceWhere where );
}
