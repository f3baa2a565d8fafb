package no.dravivio.client.gui.map;

import no.dravivio.bs.dyndata.DataChangeReport;

/**
 * A change of the data source of a map object, passed to the object's behavior.
 */
public class DynamicMapEvent {

    /**
     * The fields are set only in the constructor.
     */
    private AxxMap source;
    private MapObject object;
    private DataChangeReport event;

    /**
     * Arguments are not checked for null; behaviors read the object and the event directly.
     */
    public DynamicMapEvent(AxxMap source, MapObject object, DataChangeReport event) {
        this.source = source;
        this.object = object;
        this.event = event;
    }

    /** @return the map showing the object */
    public AxxMap getSource() {
        return source;
    }

    public MapObject getObject() {
        return object;
    }

    /** @return the change report of the data source */
    public DataChangeReport getEvent() {
        return event;
    }
}
