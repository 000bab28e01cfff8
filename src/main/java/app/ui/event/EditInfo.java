package app.ui.event;

/**
 * What a sheet view layer is told about an edit before it is made (SheetView2.beforeEdit, with the
 * calculation event). The layers of the tree read nothing from it yet, so it declares no member.
 */
public interface EditInfo {
}
