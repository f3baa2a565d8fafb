package no.dravivio.im.vines.shelf.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An Interface Card Provision of a module mode: a connection of a given type that the module
 * offers (master) or needs (slave) through the backplane, with its connector positions, the number
 * of masters a slave needs, the number of peers a master serves, and the provision modes a slave
 * sets on a remote or protecting module.
 */
public final class ICP implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The end of an ICP link the ICP takes. */
    public enum ICPRole {
        MASTER, SLAVE
    }

    private final String type;
    private final ICPRole role;
    /**
     * getConnectorPositions hands out this list itself, so changes made through it change the ICP.
     * Positions keep the order they were added in, and duplicates are kept.
     */
    private final List<String> connectorPositions = new ArrayList<String>();
    /**
     * Both counts are 1 until set, and their setters take any int without a check.
     */
    private int numberOfMastersRequired = 1;
    private int maximumNumberOfPeers = 1;
    /**
     * A null mode means none is set, which is exactly what the has methods test.
     */
    private String remoteProvisionMode;
    private String protectionProvisionMode;

    /**
     * Type and role are fixed here; everything else may be set later.
     */
    public ICP(String type, ICPRole role) {
        this.type = type;
        this.role = role;
    }

    public String getType() {
        return type;
    }

    public ICPRole getRole() {
        return role;
    }

    public List<String> getConnectorPositions() {
        return connectorPositions;
    }

    public void addConnectorPosition(String position) {
        connectorPositions.add(position);
    }

    public int getNumberOfMastersRequired() {
        return numberOfMastersRequired;
    }

    public void setNumberMastersRequired(int number) {
        this.numberOfMastersRequired = number;
    }

    public int getMaximumNumberOfPeers() {
        return maximumNumberOfPeers;
    }

    public void setMaximumNumberOfPeers(int number) {
        this.maximumNumberOfPeers = number;
    }

    public boolean hasRemoteProvisionMode() {
        return remoteProvisionMode != null;
    }

    public String getRemoteProvisionMode() {
        return remoteProvisionMode;
    }

    public void setRemoteProvisionMode(String mode) {
        this.remoteProvisionMode = mode;
    }

    public boolean hasProtectionProvisionMode() {
        return protectionProvisionMode != null;
    }

    public String getProtectionProvisionMode() {
        return protectionProvisionMode;
    }

    public void setProtectionProvisionMode(String mode) {
        this.protectionProvisionMode = mode;
    }
}
