/*
 * Shelf model tied to a resource identifier, with all behaviour inherited from AbstractShelfModel.
 */
package no.dravivio.im.vines.shelf;

import no.dravivio.im.tech.shelfmodel.AbstractShelfModel;
import no.dravivio.mgt.RID;

/**
 * Old sm abstraction for shelf/node
 */
public class OldShelfModel extends AbstractShelfModel {

  public OldShelfModel(RID rid) {
    super(rid);
  }


}
