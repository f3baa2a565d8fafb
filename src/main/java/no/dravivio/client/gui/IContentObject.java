package no.dravivio.client.gui;

import java.awt.Component;

import javax.swing.Icon;

/**
 * A page shown in a content panel.
 */
public interface IContentObject {

    public String getPluginId();

    public String getTitle();

    public String getDescription();

    public Icon getIcon();

    /**
     * The smaller variant of getIcon.
     */
    public Icon getSmallIcon();

    public Component getComponent();
}
