/*
 * Adds three MOID operators to the base AVLF expression, and static matching that checks a where
 * clause against a row held in memory. Operators in an expression combine by that expression's
 * AND/OR type, and expressions combine by the where clause's type. In both, the first result that
 * differs from the neutral value decides. MOID operators are tested by MOIDOperator.matches. Each
 * other operator is wrapped alone in a new expression, built by AVLFExpressionParser and evaluated
 * on the row.
 */
package no.dravivio.il.xmlrpc.avlf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import no.dravivio.common.expr.Expression;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingTable;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.query.avlf.AVLFExpressionParser;
import no.dravivio.mgt.query.avlf.AVLFOperator;

/**
 * AVLF expression with operators on MOID attributes: LIKE (a reference to a class, given by
 * class name or class id, whose index starts with the given index, compared over as many parts
 * as the pattern has), IS NULL and NOT NULL. Evaluated by the XML-RPC resource on the rows it reads.
 */
public class AVLFExpression extends no.dravivio.mgt.query.avlf.AVLFExpression {

    private static final long serialVersionUID = 5839106735716245690L;

    /**
     * These type numbers choose both the statement text and the test in MOIDOperator.
     */
    public static final int OP_MOIDLIKE = 20;
    public static final int OP_MOIDISNULL = 21;
    public static final int OP_MOIDNOTNULL = 22;

    public AVLFExpression(int type) {
        super(type);
    }

    public void addMOIDLIKE(String an, String classNameOrId, String index, String pattern) {
        add(new MOIDOperator(OP_MOIDLIKE, an, classNameOrId, index, pattern));
    }

    public void addMOIDIsNull(String an) {
        add(new MOIDOperator(OP_MOIDISNULL, an, null, null, null));
    }

    public void addMOIDNotNull(String an) {
        add(new MOIDOperator(OP_MOIDNOTNULL, an, null, null, null));
    }

    protected String createOperatorStatement(AVLFOperator op) {
        // This prints the identifier and the value set in the constructor, for example "parent
        // LIKE Card:1.2".
        if (op instanceof MOIDOperator)
            return op.getIdentifier() + " " + op.getValue();
        return super.createOperatorStatement(op);
    }

    /**
     * Whether a row (attribute name to Java value) meets the where clause.
     */
    public static boolean matches(ManagedResourceWhere where, Map<String, Object> row, XmlRpcMappingTable table) {
        Collection<no.dravivio.mgt.query.avlf.AVLFExpression> exps = where.getAVLFExpressions();
        if (exps.isEmpty())
            return true;
        // AND returns false at the first false, and OR returns true at the first true. Otherwise
        // the type's neutral value is returned.
        boolean and = where.getAVLFExpressionType() == AND_EXPRESSION;
        for (no.dravivio.mgt.query.avlf.AVLFExpression exp : exps) {
            boolean m = matches(exp, row, table);
            if (m != and)
                return m;
        }
        return and;
    }

    private static boolean matches(no.dravivio.mgt.query.avlf.AVLFExpression exp, Map<String, Object> row,
                                   XmlRpcMappingTable table) {
        // An expression with no operators gives true under AND and false under OR.
        boolean and = exp.getExpressionType() == AND_EXPRESSION;
        for (AVLFOperator op : exp.getExpressionSequence()) {
            boolean m;
            if (op instanceof MOIDOperator) {
                m = ((MOIDOperator) op).matches(row.get(op.getIdentifier()), table);
            } else {
                no.dravivio.mgt.query.avlf.AVLFExpression single = new no.dravivio.mgt.query.avlf.AVLFExpression(AND_EXPRESSION);
                single.add(op);
                List<no.dravivio.mgt.query.avlf.AVLFExpression> l = new ArrayList<no.dravivio.mgt.query.avlf.AVLFExpression>();
                l.add(single);
                Expression e = new AVLFExpressionParser().create(AND_EXPRESSION, l);
                // A null expression from the parser, or any result other than Boolean.TRUE, counts
                // as no match.
                m = e != null && Boolean.TRUE.equals(e.evaluate(row));
            }
            if (m != and)
                return m;
        }
        return and;
    }

    /**
     * An operator on a MOID attribute.
     */
    public static class MOIDOperator extends AVLFOperator {

        private static final long serialVersionUID = -1949133017364183220L;

        private String classNameOrId;
        private String index;
        private String pattern;

        MOIDOperator(int op, String an, String classNameOrId, String index, String pattern) {
            // The value text records the test; for LIKE it is "LIKE " plus class and index, for
            // example "LIKE Card:1.2".
            super(op, an, op == OP_MOIDLIKE ? "LIKE " + classNameOrId + ":" + index
                    : op == OP_MOIDISNULL ? "IS NULL" : "NOT NULL");
            this.classNameOrId = classNameOrId;
            this.index = index;
            this.pattern = pattern;
        }

        boolean matches(Object value, XmlRpcMappingTable table) {
            // A value that is not a MOID counts as null, so it passes IS NULL and fails NOT NULL
            // and LIKE.
            boolean isNull = !(value instanceof MOID) || ((MOID) value).isNull();
            if (getOperatorType() == OP_MOIDISNULL)
                return isNull;
            if (getOperatorType() == OP_MOIDNOTNULL || isNull)
                return !isNull;
            MOID moid = (MOID) value;
            // The class matches by name or by the class id the table gives for the MOID's class
            // name.
            if (!classNameOrId.equals(moid.getClassname())
                    && !classNameOrId.equals(table.getClassId(moid.getClassname())))
                return false;
            String idx = MOIDUtil.getIndexPart(moid);
            // Two missing indexes match; only one missing does not.
            if (idx == null || index == null)
                return idx == null && index == null;
            // The part count comes from the pattern, else from the index. For example, pattern
            // "a.b" and index "1.2" give 2 parts. A MOID index "1.2.3" keeps "1.2" and matches,
            // while a MOID index of "1" has too few parts and fails.
            int parts = (pattern != null ? pattern : index).split("\\.").length;
            String[] p = idx.split("\\.");
            if (p.length < parts)
                return false;
            StringBuilder sb = new StringBuilder(p[0]);
            for (int i = 1; i < parts; i++)
                sb.append('.').append(p[i]);
            return sb.toString().equals(index);
        }
    }
}
