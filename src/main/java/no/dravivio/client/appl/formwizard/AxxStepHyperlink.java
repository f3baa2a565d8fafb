/*
 * Declares an empty class with no fields, constructors or methods.
 */
package no.dravivio.client.appl.formwizard;

public class AxxStepHyperlink {
}
