package app.office.ooxml;

import java.util.HashMap;

/**
 * The shape tables that the drawing readers of one package fill while its parts are read, keyed
 * by shape id. Each map stays null until its first entry; the reader creates it then.
 */
public class ShapeMaps {

    /** The anchor kind (a Byte; 9 marks a one-cell anchor or a VML shape) of each shape. */
    public HashMap anchorKinds;

    /**
     * The connections of each connector: an int[] of the column number of its start shape, of its
     * end shape (-1 where unconnected), and the two connection site indexes.
     */
    public HashMap connectorTargets;

    /** The anchor geometry (AnchorGeometry) of each group. */
    public HashMap groupGeometries;

    /** The adjust values (int[]) of each connector whose geometry is laid out later. */
    public HashMap connectorAdjusts;
}
