package no.dravivio.common.expr;

/**
 * A where clause that can be given as a statement string.
 */
public interface IWhere {

    /**
     * @return the clause as a statement string
     */
    public String getStatement();
}
