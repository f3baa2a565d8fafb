/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package no.dravivio.im.tech.es;

public class UNISourceConstraintFactory {

}
