/*
 * Serializable wrapper that carries a map's DOM document, exposed both through the public model
 * field and through getModel.
 */
package no.dravivio.bs.gvp;

import java.io.Serializable;

import org.w3c.dom.Document;

/**
 * <code>MapData</code> is a container for map elements.
 */
public class MapData implements Serializable {

    static final long serialVersionUID = -3616429624645574232L;

    public Document model = null;

    public MapData(Document model) {
        this.model = model;
    }

    public Document getModel() {
        return model;
    }
}
