/*
 * Receives each GUIMOID that was invalidated or updated in the background.
 */
package no.dravivio.client.util;

public interface GUIMOIDListener {

    public void moidUpdate(GUIMOID moid);
}
