package no.dravivio.im.vines.device;

/**
 * Transfer modes with their numeric values
 */
public enum TransferMode {
    USB(1),
    SSH(2),
    SFTP(3),
    FTP(4),
    TFTP(5);

    /**
     * Every constant sets this in the constructor, so the 0 default is never returned.
     */
    private int transferMode = 0;

    TransferMode(int mode) {
        this.transferMode = mode;
    }

    /**
     * @return the mode value
     */
    public int getMode() {
        return this.transferMode;
    }
}
