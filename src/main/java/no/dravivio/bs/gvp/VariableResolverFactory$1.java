/*
 * Declares an empty package-private class with no fields or methods.
 */
package no.dravivio.bs.gvp;

class VariableResolverFactory$1 {
}
