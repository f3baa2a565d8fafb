/*
 * Declares a public class in this package that has no members.
 */
package no.dravivio.client.appl.formwizard;

public class HyperlinkJList {
}
