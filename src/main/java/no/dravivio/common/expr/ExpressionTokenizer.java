/*
 * Scans the whole expression once, left to right, in the constructor. Each branch advances from
 * the token's start to the token's end, and the token is cut as that substring. Whitespace is
 * skipped, and any other unknown character throws ParseException. getVariables then keeps only the
 * name tokens that are not AND, OR or NOT.
 */
package no.dravivio.common.expr;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.javacc.ParseException;

/**
 * Splits an expression string into tokens: quoted strings ('text', a quote in it doubled),
 * numbers, names (letters, digits, '_' and '.'), operators (= == != <> < <= > >=) and brackets.
 */
public class ExpressionTokenizer {

    private List<String> tokens = new ArrayList<String>();

    public ExpressionTokenizer(String expr) throws ParseException {
        int i = 0;
        int n = expr.length();
        while (i < n) {
            char c = expr.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (c == '\'') {
                // Finds the closing quote. indexOf gives -1 when there is none, and the check
                // below reports that.
                i = expr.indexOf('\'', i + 1);
                // Two quotes in a row stand for one quote inside the string.
                while (i >= 0 && i + 1 < n && expr.charAt(i + 1) == '\'') {
                    // Searching again from two past a doubled quote skips it, so 'it''s' ends at
                    // its last quote.
                    i = expr.indexOf('\'', i + 2);
                }
                if (i < 0) {
                    throw new ParseException("Unterminated string at " + start + ": " + expr);
                }
                i++;
            } else if (Character.isDigit(c) || (c == '-' && i + 1 < n && Character.isDigit(expr.charAt(i + 1)))) {
                i++;
                // Dots are taken without limit, so 1.2.3 becomes one token.
                while (i < n && (Character.isDigit(expr.charAt(i)) || expr.charAt(i) == '.')) {
                    i++;
                }
            } else if (Character.isLetter(c) || c == '_') {
                // Dots stay inside names, so a.b is one token.
                while (i < n && (Character.isLetterOrDigit(expr.charAt(i)) || expr.charAt(i) == '_' || expr.charAt(i) == '.')) {
                    i++;
                }
            } else if (c == '(' || c == ')') {
                i++;
            } else if ("=!<>".indexOf(c) >= 0) {
                i++;
                // Takes '=' after any of = ! < >, or '>' after '<', which gives ==, !=, <=, >= and
                // <>.
                if (i < n && (expr.charAt(i) == '=' || (c == '<' && expr.charAt(i) == '>'))) {
                    i++;
                }
                // A '!' that is one character long had no '=' after it.
                if (c == '!' && i - start == 1) {
                    throw new ParseException("Unexpected '!' at " + start + ": " + expr);
                }
            } else {
                throw new ParseException("Unexpected '" + c + "' at " + start + ": " + expr);
            }
            tokens.add(expr.substring(start, i));
        }
    }

    /**
     * @return the tokens in order
     */
    List<String> getTokens() {
        return tokens;
    }

    /**
     * @return the variable names of the expression, each once, in order of appearance
     */
    public List<String> getVariables() {
        // Keywords match regardless of case, and contains drops repeats, so order of first
        // appearance is kept.
        List<String> vars = new ArrayList<String>();
        for (String t : tokens) {
            if (isName(t) && !isKeyword(t) && !vars.contains(t)) {
                vars.add(t);
            }
        }
        return vars;
    }

    static boolean isName(String t) {
        // Only the first character is tested, which is enough because tokens are never empty and
        // only names start with a letter or '_'.
        return Character.isLetter(t.charAt(0)) || t.charAt(0) == '_';
    }

    static boolean isKeyword(String t) {
        return t.equalsIgnoreCase("AND") || t.equalsIgnoreCase("OR") || t.equalsIgnoreCase("NOT");
    }
}
