package no.dravivio.il.db;

import no.dravivio.common.Logger;
import no.dravivio.common.expr.Equal;
import no.dravivio.common.expr.Expression;
import no.dravivio.common.expr.ExpressionWriter;
import no.dravivio.common.expr.StringVal;
import no.dravivio.common.expr.Variable;
import no.dravivio.mgt.MOID;

/**
 * A basic, default way to expand filters on row-types into filters for the underlying database.
 * Any filter clause of the type <VARIABLE_NAME>=<MOID> is transformed
 * into the following expression:
 * <VARRIABLE_NAME>_Class=classname AND <VARRIABLE_NAME>_Oid=oid AND <VARRIABLE_NAME>_Rid=rid
 * 
 * Which can be passed into a data base query. 
 */
public class DBTransformer extends ExpressionWriter {
   
    /**
     * Instance logger used to report expansion failures without aborting the transform.
     */
    private Logger log = Logger.getLogger();
    
    /**
     * Default constructor. Allows dynamic appending of new expressions
     */
    public DBTransformer() {        
    }
    
    /**
    * Expand the expression passed in. 
    */
    public DBTransformer(Expression exp) {
        // If the visit fails, the original expression text is appended as is, so the output stays
        // usable, just not expanded.
        try {    
            exp.accept(this);
        } catch (Exception e) {
            sb.append(exp);
            log.error("Error " +
                "while expanding filter : " + exp, e);
        }
    }
    
    /**
     * Expand the expression passed in
     */
    public DBTransformer(String expStr) {
        // Parse failures and visit failures both fall back to the raw filter string.
        try {    
            Expression exp = Expression.create(expStr);
            exp.accept(this);
        } catch (Exception e) {
            sb.append(expStr);
            log.error("Error " +
                "while expanding filter : " + expStr, e);
        }
    }

    /**
     * @param var The variable to check
     * @return true if the variable name denotes a MOID
     */
    protected boolean isMoidVarName(Variable var) {
        // Currently only the names 'Source', 'NE' or 'Link'  are accepted 
        // as MOID variable names 
        String varName = var.getName();
        // The match is exact and case sensitive; any other name is written out as a plain
        // equality.
        return varName.equals("Source") || varName.equals("NE") || varName.equals("Link");
    }

    /**
     * Rewrites Name='moid-string' into three comparisons on class, object id and resource id; all
     * other equalities are written back unchanged.
     */
    public void visit(Equal elt) 
    {
        // Expand <VARRIABLE_NAME>=<MOID> type filter expressions
        Expression left = elt.getLeft();
        Expression right = elt.getRight();
        
        // Check if the left hand operand is a Variable and the right-hand is a string
        if (left instanceof Variable && 
                right instanceof StringVal && 
                isMoidVarName((Variable) left)) {
            try { 
                String	varName = ((Variable) left).getName();
                StringVal stringVal = (StringVal) right;
                // The string must parse as a MOID; if it does not, the catch below logs the error
                // and writes the clause as false, since no MOID equals it.
                MOID moid = MOID.createMOID((String)stringVal.evaluate());
                // The MOID parts are quoted into the expression text, so a part that contains a
                // quote would change the parsed expression.
                right = Expression.create(varName+"_Class='"+moid.getClassname()+"' AND "+
                        varName+"_Oid='"+moid.getObjectId().getId()+"' AND "+
                        varName+"_Rid='"+moid.getResourceId().getId()+"'");
                
                // The expanded AND expression is visited by this writer, which emits its text into
                // the same buffer.
                right.accept(this);
            } catch(Exception e) {
                // Expression evaluation may throw Exception declared by MOID.createMOID(..)
                log.error("Failed expanding expression:"+right.evaluate().toString(), e);
                sb.append("1=0");
            }
        } else {
            // The operands are written in order with '=' between them, keeping the original clause
            // order.
            left.accept(this);
            sb.append("=");
            right.accept(this);
        }
    }

}
