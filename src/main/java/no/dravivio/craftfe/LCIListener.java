/*
 * Callback that receives the IP and exit code when a launched craft process ends.
 */
package no.dravivio.craftfe;

public interface LCIListener {

    public void LCIClosed(String ip, int retval);

}
