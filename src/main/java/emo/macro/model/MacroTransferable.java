package emo.macro.model;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * This class wraps a LeaderResolver in a Transferable object so that it
 * can be placed on a clipboard.
 *
 */
public class MacroTransferable implements Transferable {
    
    /**
     * Shared by every instance; reassigning it changes which flavor all transferables accept.
     */
    public static DataFlavor macroFlavor = 
        new DataFlavor(LeaderResolver.class, "MacroBeans");


    /**
     * The single supported flavor: macroFlavor.
     */
    private DataFlavor[] flavors =
    {
        macroFlavor
    };

    /**
     * Returned as is, not copied, so a paste sees later changes to this object.
     */
    private LeaderResolver macros;
    
    public MacroTransferable(LeaderResolver macros) 
    {
        this.macros = macros;
    }

    /**
	 * @param	flavor flavor to get data in
	 * @return the wrapped macros if the flavor is macroFlavor.
	 */
    @Override
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException
    {
        // Only this exact flavor is served; any other one throws, matching isDataFlavorSupported.
        if (flavor.equals(macroFlavor)) {
            return macros;
        }

        throw new UnsupportedFlavorException(flavor);
    }

    /**
	 * @return true if the requested data flavor is supported, false otherwise.
	 * @param	flavor	the requested flavor for the data
	 */
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return (flavor.equals(macroFlavor));
    }

    /**
	 * @return an array of DataFlavors in which this Transferable can be provided
	 */
    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        // Hands out the internal array itself, so a caller that writes into it changes the flavors
        // of this instance.
        return flavors;
    }
    
}
