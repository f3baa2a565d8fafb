package no.dravivio.client.appl.viewer;

/**
 * Constants used across the viewer.
 *
 *
 */
public interface ViewerConstants
{
  public final static String STR_BROWSER = "$Viewer.BROWSER";
}
