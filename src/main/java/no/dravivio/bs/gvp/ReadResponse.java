package no.dravivio.bs.gvp;

import java.io.Serializable;

import no.dravivio.bs.dyndata.DataSubscription;

import org.w3c.dom.Document;

/**
 * <code>ReadResponse</code> is a container for response elements.
 */
public class ReadResponse implements Serializable {

	private String mapId = null;
  private Document model = null;
  private DataSubscription subscription = null;

  static final long serialVersionUID = -8079028366596527798L;

  /**
   * Groups the map id, the processed document and its data subscription so they travel to the
   * client as one reply.
   */
  public ReadResponse(String mapId, Document model, DataSubscription subscription) {
		this.mapId = mapId;
		this.model = model;
    this.subscription = subscription;
  }

  /**
   * Returns the document model.
   * @return the returned model
   */
  public Document getModel() {
    return this.model;
  }

  /**
	 * Returns the data subscription.
	 * @return the data subscription
	 */
	public DataSubscription getDataSubscription() {
		return this.subscription;
	}

	/**
	 * Returns the map id.
	 * @return the map id
	 */
	public String getMapId() {
		return this.mapId;
	}

}
