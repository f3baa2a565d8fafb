/*
 * Declares a package-private class here that has no members.
 */
package no.dravivio.client.appl.formwizard;

class WorkflowParserClosure {
}
