/*
 * Concrete SimpleSummaryPage that adds no behaviour of its own.
 */
package no.dravivio.client.gui.wfwizard.pages;

public class SimpleSummaryPageImpl extends SimpleSummaryPage {	
}
