package tools.ui.ribbon;

/**
 * The groups of a ribbon tab, in their order.
 */
public interface NativeRibbonGroups {

    NativeRibbonGroup[] getGroups();

    /**
     * Adds a group before (or after) the group of id refId (-1 for the end).
     * @return the group added
     */
    NativeRibbonGroup addGroup(int refId, int id, String name, boolean before);
}
