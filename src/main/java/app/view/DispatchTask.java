package app.view;

import emo.ebeans.taskpane.ITaskPanel;

import app.attrs.CellFormat;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import app.geom.render.LayoutNode;

/**
 * Runnable that replays one layoutRemaining call with arguments captured at construction, so the layout
 * runs later with the values as they were when the task was built.
 */
class DispatchTask
        implements Runnable {
    final RowLayout rowLayout;
    private final LayoutNode layoutNode;
    private final DocumentModel documentModel;
    private final CharStyle charStyle;
    private final ParaStyle paraStyle;
    private final Object[] eincAttributes;
    private final CellFormat docSettings;
    private final float viewMode;
    private final CaretState layoutSettings;
    private final float pageDimensions;
    private final int mainPageCount;
    private final float workingWidth;
    private final float workingHeight;
    private final ITaskPanel extensionPage;

    /**
     * Every argument is stored unchanged; the array and model objects are kept by reference, so
     * later changes to them are seen when run executes.
     */
    DispatchTask(RowLayout rowLayout, LayoutNode layoutNode, DocumentModel documentModel, CharStyle charStyle, ParaStyle paraStyle, Object[] eincAttributes, CellFormat docSettings, float viewMode, CaretState layoutSettings, float pageDimensions, int mainPageCount, float workingWidth, float workingHeight, ITaskPanel extensionPage) {
        this.rowLayout = rowLayout;
        this.layoutNode = layoutNode;
        this.documentModel = documentModel;
        this.charStyle = charStyle;
        this.paraStyle = paraStyle;
        this.eincAttributes = eincAttributes;
        this.docSettings = docSettings;
        this.viewMode = viewMode;
        this.layoutSettings = layoutSettings;
        this.pageDimensions = pageDimensions;
        this.mainPageCount = mainPageCount;
        this.workingWidth = workingWidth;
        this.workingHeight = workingHeight;
        this.extensionPage = extensionPage;
    }

    @Override
    public void run() {
        // Argument order must match layoutRemaining exactly, since several neighbouring parameters
        // share the type float and would not be caught if swapped.
        this.rowLayout.layoutRemaining(this.layoutNode, this.documentModel, this.charStyle, this.paraStyle, this.eincAttributes, this.docSettings, this.viewMode, this.layoutSettings, this.pageDimensions, this.mainPageCount, this.workingWidth, this.workingHeight, this.extensionPage);
    }
}
