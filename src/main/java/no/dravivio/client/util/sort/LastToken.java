/*
 * Builds a sort key from a label's last token, the text after its last space or else its last
 * colon, once GUIMOID.getSortString has reworked the label.
 */
package no.dravivio.client.util.sort;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.ISortMethod;

public class LastToken implements ISortMethod {
  public String getSortString(String label) {
    label = GUIMOID.getSortString(label);

    int index = label.lastIndexOf(' ');
    if (index == -1) {
      index = label.lastIndexOf(':');
    }
    // With neither separator present, the whole reworked label is the key.
    if (index == -1) {
      return label;
    }

    // A separator at the very end yields an empty key.
    return label.substring(index + 1);
  }
}
