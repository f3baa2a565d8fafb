package no.dravivio.common.swdl;

import java.util.Map;

/**
 * A file transfer server (such as SFTP) that network elements download software,
 * licences and configurations from.
 */
public interface FileTransferService {

    /** @return a description of the server implementation */
    public String getImplementationInfo();

    /**
     * Whether the server is running at this moment.
     */
    public boolean isImplementationRunning();

    /**
     * Starts the server. What happens when it already runs is up to the implementation.
     */
    public void startImplementation();

    /** @return true for a server run inside the program, false for an external one */
    public Boolean getIsEmbeddedImplementation();

    /**
     * @param localIf address of the local interface the element reaches
     * @return "ip[:port]" of the server as the element reaches it
     */
    public String accessibleServerIP(String localIf);

    /**
     * Lets the element download the file.
     * @return "user-name", "host-key" and "private-key" for the element to log on with
     */
    public Map<String, Object> registerDownload(String localIf, String entryType, String fileName);

    /**
     * @return an Env document whose list "entries" describes the files of the type
     *         for the part number or equipment type (either may be null)
     */
    public String retrieveFilesForEquipment(String entryType, String partNumber, String eqType);
}
