/*
 * Text keys for the map viewer, each prefixed "$MapViewer.", shared as interface constants;
 * nothing here resolves them to text.
 */
package no.dravivio.client.appl.mapviewer;

public interface MapViewerConstants {

    String STR_LAYERS = "$MapViewer.LAYERS";
    String STR_BACKGROUND = "$MapViewer.BACKGROUND";
    String STR_VIEW_ATTRIBUTES = "$MapViewer.VIEW_ATTRIBUTES";
    String STR_SET_ATTRIBUTE = "$MapViewer.SET_ATTRIBUTE";
    String STR_TOGGLE_ATTRIBUTE = "$MapViewer.TOGGLE_ATTRIBUTE";
    String STR_UNABLE_TO_SAVE_ATTRIBUTES = "$MapViewer.UNABLE_TO_SAVE_ATTRIBUTES";
    
}
