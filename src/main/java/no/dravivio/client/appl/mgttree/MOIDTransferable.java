/*
 * Wraps a MOID path for Swing data transfer. It offers the path's last MOID as text or as a MOID
 * object, and the whole path as a MOIDPath object.
 */
package no.dravivio.client.appl.mgttree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.mgt.MOID;

public class MOIDTransferable implements Transferable
{
    public static DataFlavor moidFlavor;
    public static DataFlavor pathFlavor;
    private static DataFlavor[] flavors;

    /**
     * The flavors are built once, when the class loads; if creating one throws, the exception is
     * swallowed and the array stays null.
     */
    static
    {
        try
        {
            moidFlavor = new DataFlavor(MOID.class, "MOID");
            pathFlavor = new DataFlavor(MOIDPath.class, "PATH");
            flavors = new DataFlavor[]{
                DataFlavor.stringFlavor,
                moidFlavor,
                pathFlavor};
        }
        catch (Exception e)
        {
        }
    }

    private MOID moid;
    private MOIDPath path;

    public MOIDTransferable(MOIDPath path)
    {
        // Only the last element is kept as the single MOID; the path is held as given.
        this.moid = path.getLast();
        this.path = path;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return Arrays.asList(flavors).contains(flavor);
    }

    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException
    {
        // Flavors are checked in array order; any other flavor raises UnsupportedFlavorException.
        if (flavor.equals(DataFlavor.stringFlavor))
        {
            return moid.toString();
        }
        if (flavor.equals(moidFlavor))
        {
            return moid;
        }
        if (flavor.equals(pathFlavor))
        {
            return path;
        }
        throw new UnsupportedFlavorException(flavor);
    }
}
