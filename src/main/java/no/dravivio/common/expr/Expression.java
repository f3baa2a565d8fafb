/*
 * Turns a filter string into a tree of expression nodes, and that tree back into text. create
 * tokenizes the string and runs a recursive descent parser starting at its lowest-precedence rule,
 * then rejects any tokens left over. toString walks the tree with an ExpressionWriter visitor. OR
 * binds loosest, then AND, then NOT, and a single comparison binds tightest. Repeated OR and AND
 * operators chain from left to right.
 */
package no.dravivio.common.expr;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import no.dravivio.common.javacc.ParseException;

/**
 * A node of a parsed filter expression such as
 * <code>(Severity &gt; 'Minor' OR Id = 2) AND NOT Clearable = 1</code>.
 * Evaluated against a map of variable values; comparisons with a missing value are false.
 */
public abstract class Expression implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Parses an expression string.
     */
    public static Expression create(String expr) throws ParseException {
        Parser p = new Parser(new ExpressionTokenizer(expr).getTokens(), expr);
        Expression e = p.or();
        // Without this check, a string such as "a = 1 b" would parse as "a = 1" and silently drop
        // the rest.
        if (p.pos < p.tokens.size()) {
            throw new ParseException("Unexpected '" + p.tokens.get(p.pos) + "' in: " + expr);
        }
        return e;
    }

    /**
     * Evaluates the expression with the given variable values (may be null).
     */
    public abstract Object evaluate(Map vars);

    /**
     * Evaluates the expression without variables.
     */
    public Object evaluate() {
        return evaluate(null);
    }

    public abstract void accept(TraversingVisitor visitor);

    public String toString() {
        ExpressionWriter w = new ExpressionWriter();
        accept(w);
        return w.toString();
    }

    /** Recursive descent parser: or := and (OR and)*, and := not (AND not)*, not := NOT not | cmp. */
    private static class Parser {
        List<String> tokens;
        String expr;
        int pos = 0;

        Parser(List<String> tokens, String expr) {
            this.tokens = tokens;
            this.expr = expr;
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : null;
        }

        /**
         * Matches without regard to case, so "or" and "Or" also work; at the end of input peek is
         * null and the match simply fails.
         */
        private boolean accept(String t) {
            if (t.equalsIgnoreCase(peek())) {
                pos++;
                return true;
            }
            return false;
        }

        Expression or() throws ParseException {
            Expression e = and();
            while (accept("OR")) {
                e = new Or(e, and());
            }
            return e;
        }

        Expression and() throws ParseException {
            Expression e = not();
            while (accept("AND")) {
                e = new And(e, not());
            }
            return e;
        }

        Expression not() throws ParseException {
            if (accept("NOT")) {
                return new Not(not());
            }
            Expression left = primary();
            String op = peek();
            // Only one comparison is taken, so "a < b < c" leaves the second operator unparsed and
            // create rejects it. Any token starting with =, !, < or > is treated as an operator,
            // even an unknown one, which then fails below.
            if (op == null || "=!<>".indexOf(op.charAt(0)) < 0) {
                return left;
            }
            pos++;
            Expression right = primary();
            if (op.equals("=") || op.equals("==")) {
                return new Equal(left, right);
            } else if (op.equals("!=") || op.equals("<>")) {
                // Both inequality spellings have no node of their own; each becomes a negated
                // Equal.
                return new Not(new Equal(left, right));
            } else if (op.equals("<")) {
                return new Less(left, right);
            } else if (op.equals("<=")) {
                return new LessOrEq(left, right);
            } else if (op.equals(">")) {
                return new Greater(left, right);
            } else if (op.equals(">=")) {
                return new GreaterOrEq(left, right);
            }
            throw new ParseException("Unknown operator '" + op + "' in: " + expr);
        }

        Expression primary() throws ParseException {
            String t = peek();
            if (t == null) {
                throw new ParseException("Unexpected end of expression: " + expr);
            }
            pos++;
            char c = t.charAt(0);
            if (c == '(') {
                Expression e = or();
                if (!accept(")")) {
                    throw new ParseException("Missing ')' in: " + expr);
                }
                return e;
            } else if (c == '\'') {
                // Removes the enclosing quotes and turns doubled quotes into single ones, so
                // 'it''s' becomes it's.
                return new StringVal(t.substring(1, t.length() - 1).replace("''", "'"));
            } else if (Character.isDigit(c) || c == '-') {
                try {
                    // Numbers without a dot become Long and the rest become Double: "-3" gives
                    // Long -3 and "2.5" gives Double 2.5. A lone "-" or "1.2.3" fails to parse.
                    return new NumberVal(t.indexOf('.') < 0 ? (Number) Long.valueOf(t) : (Number) Double.valueOf(t));
                } catch (NumberFormatException e) {
                    throw new ParseException("Bad number '" + t + "' in: " + expr);
                }
            } else if (ExpressionTokenizer.isName(t) && !ExpressionTokenizer.isKeyword(t)) {
                // Only names that are not keywords become a Variable, so a keyword such as AND in
                // operand position is rejected.
                return new Variable(t);
            }
            throw new ParseException("Unexpected '" + t + "' in: " + expr);
        }
    }
}
