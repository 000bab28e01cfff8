package app.view.control;

import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.event.HierarchyBoundsListener;

/**
 * A window that shows the properties of what is selected in a view: it is told of each new
 * selection, shows or hides its content, and follows the size of the component it captions.
 */
public interface VisibilityListener extends HierarchyBoundsListener {

    /** Whether the window is showing. */
    boolean isVisible();

    /** Empties the shown properties. */
    void hideView();

    /** Shows the name of the selected object as the caption. */
    void setCaption(String name);

    /** The objects whose properties are shown. */
    Object[] getSelectionValues();

    /** Shows the properties of the given sheet, selected in the given view. */
    void handleRowSelect(SheetModel2 sheetModel, ViewContext viewContext);

    /** Shows the properties of the given document data, selected in the given view. */
    void handleColumnSelect(DoorData doorData, ViewContext viewContext);

    /** Shows the properties of the object selected in the given view. */
    void handleCellSelect(ViewContext viewContext);
}
