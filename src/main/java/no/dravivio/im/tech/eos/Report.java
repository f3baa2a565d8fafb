/*
 * Fixed strings that identify reports, their components and their columns; lookups must match them
 * exactly, including spaces.
 */
package no.dravivio.im.tech.eos;

/**
 * Defines the value strings that identifies a report, component or column.
 */
public interface Report
{
    String SUMMARY_REPORT = "SummaryReport";
    String RESOURCE_FRAGMENTATION_REPORT = "ResourceFragmentationReport";
    String ETHERNET_FRAGEMENTATION_REPORT = "EthernetFragmentationReport";
    String SLOT = "Slot";
    String VC12_AVAILABILITY = "VC12Availability";
    String VC3_AVAILABILITY = "VC3Availability";
    String VC4_AVAILABILITY = "VC4Availability";
    /**
     * The values from here on contain spaces, unlike the identifiers above.
     */
    String INTERNAL_VC4 = "Internal VC4";
    String VC4_USAGE = "VC4 Usage";
    String VC3_USAGE = "VC3 Usage";
    String VC12_USAGE = "VC12 Usage";
    String ETHERNET_PORT = "Ethernet Port";
}
