/*
 * Bridges the DocumentView interface onto one TextEditor, which every method reads through. Most
 * methods hand their arguments straight to static helpers such as DocumentActions, EditorHelper,
 * DocumentViewUtils or the editor's ActionHandler. Another group reaches the enclosing
 * DocumentPanel and its toolbar, left and right panels, and returns quietly when the editor is not
 * hosted in one. The show-flag setters both change the view and store the flag in the shared
 * option store, which the matching getters read back. The index-based range setters turn paragraph
 * indices into document offsets before delegating.
 */
package app.bridge;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeListener;

import app.control.ViewModeController;
import app.geom.render.Bounds;
import app.geom.render.Bounds2;
import app.geom.render.LayoutNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.core.edit.ActionHandler;
import emo.file.print.DocumentHandle;
import app.attrs.AttributeSet2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.service.doc.CellFormatInfo;
import app.service.doc.Command;
import app.service.doc.DocumentView;
import app.service.doc.PageSettings;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.edit.input.Dialogs2;
import app.edit.input.FindReplaceDialog2;
import app.mark.BookmarkManager;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.text.layout3.RevisionContainer;
import app.wp.ui.pane.ViewportPane;
import g.a9.a.menu.DocumentTarget;
import g.a9.a.menu.ScrollViewport;
import app.wp.ui.toolbar.ToolbarItem;
import app.wp.ui.toolbar.ToolbarPanel;
import g.a9.view.DocumentPanel;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import game.commonkit.DocumentFileKit;
import emo.commonkit.font.FontConfig;
import emo.commonkit.image.ImageSaver;

/**
 * Adapts a TextEditor (document view) to the DocumentView interface.
 */
public class DocumentViewAdapter implements DocumentView {
    /**
     * Set once by the constructor and never reassigned. No method checks it for null, so every
     * call assumes a live editor.
     */
    protected TextEditor editor;

    public DocumentViewAdapter(TextEditor editor) {
        this.editor = editor;
    }

    @Override
    public void resetView() {
        DocumentActions.resetZoom(editor);
    }
    @Override
    public void setDisplayMode(int mode) {
        DocumentActions.setZoom(editor, mode);
    }
    /**
     * The refresh is followed by updateView with 0xf and a repaint, so the new position is drawn
     * at once rather than waiting for the next paint.
     */
    @Override
    public void setScrollPosition(int a, int b) {
        DocumentActions.refreshView(editor, a, b);
        editor.getActionHandler().updateView(editor, 0xf);
        editor.repaint();
    }
    /**
     * Uses the same three-step sequence as setScrollPosition: refresh, updateView with 0xf, then
     * repaint. Here the refresh takes four values instead of two.
     */
    @Override
    public void setSelectionRect(int a, int b, int c, int d) {
        DocumentActions.refreshViewPage(editor, a, b, c, d);
        editor.getActionHandler().updateView(editor, 0xf);
        editor.repaint();
    }
    @Override
    public int getLayoutValue(int a) {
        return DocumentActions.getZoomValue(editor, a);
    }
    @Override
    public int getPageIndex() {
        return EditorHelper.getBorderService().getPageIndex(editor);
    }
    @Override
    public int getPageCount() {
        return EditorHelper.getBorderService().getPageCount(editor);
    }
    /**
     * The value is first applied to the view and then written into the option store under
     * 0x126/0x73. The stored copy therefore follows the last value set, but getFloatOption reads
     * from DocumentActions and not from that store.
     */
    @Override
    public void setFloatOption(int a, float b) {
        DocumentActions.setZoomScale(editor, a, b);
        editor.mainControl.getOptions().setValue(0x126, 0x73, 0, b);
    }
    @Override
    public float getFloatOption(int a) {
        return DocumentActions.getZoomFloat(editor, a);
    }
    /**
     * The toolbar methods share one guard: the parent document view must be a DocumentPanel whose
     * content panel is a ToolbarPanel. In every other case the call does nothing.
     */
    @Override
    public void setToolbarValue(int a) {
        DocumentHandle docView = EditorHelper.getParentDocView(editor);
        if (docView == null || !(docView instanceof DocumentPanel)) {
            return;
        }
        DocumentPanel wrapper = (DocumentPanel) docView;
        JPanel panelInside = wrapper.getContentPanel();
        if (panelInside instanceof ToolbarPanel) {
            ToolbarPanel toolPanel = (ToolbarPanel) panelInside;
            toolPanel.getSizeField().setNumber(a);
        }
    }
    @Override
    public void setToolbarEnabled(boolean a) {
        DocumentHandle docView = EditorHelper.getParentDocView(editor);
        if (docView == null || !(docView instanceof DocumentPanel)) {
            return;
        }
        DocumentPanel wrapper = (DocumentPanel) docView;
        JPanel panelInside = wrapper.getContentPanel();
        if (panelInside instanceof ToolbarPanel) {
            ToolbarPanel toolPanel = (ToolbarPanel) panelInside;
            toolPanel.getSizeField().setEnabled(a);
        }
    }
    @Override
    public void setToolbarVisible(boolean a) {
        DocumentHandle docView = EditorHelper.getParentDocView(editor);
        if (docView == null || !(docView instanceof DocumentPanel)) {
            return;
        }
        DocumentPanel wrapper = (DocumentPanel) docView;
        JPanel panelInside = wrapper.getContentPanel();
        if (panelInside instanceof ToolbarPanel) {
            ToolbarPanel toolPanel = (ToolbarPanel) panelInside;
            toolPanel.setItemVisible(a);
        }
    }
    /**
     * true re-adds the panel's toolbar item and false removes it. Both branches act on the same
     * item instance returned by getToolbarItem.
     */
    @Override
    public void setToolbarAttached(boolean a) {
        DocumentHandle docView = EditorHelper.getParentDocView(editor);
        if (docView == null || !(docView instanceof DocumentPanel)) {
            return;
        }
        DocumentPanel wrapper = (DocumentPanel) docView;
        JPanel panelInside = wrapper.getContentPanel();
        if (panelInside instanceof ToolbarPanel) {
            ToolbarPanel toolPanel = (ToolbarPanel) panelInside;
            ToolbarItem tsf = toolPanel.getToolbarItem();
            if (!a) {
                toolPanel.remove(tsf);
            } else {
                toolPanel.add(tsf);
            }
        }
    }
    @Override
    public void setOptionFlag(int a, boolean b) {
        DocumentActions.ignoreFlag(editor, a, b);
    }
    @Override
    public void setLayoutMode(int a) {
        DocumentActions.setDocumentFlag(editor, a);
    }
    @Override
    public int getLayoutMode() {
        return DocumentActions.getViewMode(editor);
    }
    @Override
    public void setBackgroundMode(int a) {
        editor.getActionHandler().setBackgroundMode(editor, a);
    }
    @Override
    public void setRangeHighlight(CellFormatInfo a, long b, long c) {
        DocumentActions.applyCellFormat(editor, b, c, a);
    }
    @Override
    public CellFormatInfo createRange(long a, long b) {
        return DocumentActions.getCellFormat(editor, a, b);
    }
    @Override
    public void setFitWidth(boolean a) {
        DocumentActions.setAutoWrap(editor, a);
    }
    @Override
    public void fitToPage() {
        DocumentActions.enableHighlight(editor);
    }
    @Override
    public void fitToWidth() {
        DocumentActions.disableHighlight(editor);
    }
    @Override
    public void rotateLeft() {
        DocumentActions.enableTrack(editor);
    }
    @Override
    public void rotateRight() {
        DocumentActions.disableTrack(editor);
    }
    @Override
    public PageSettings getContentBounds() {
        return DocumentActions.getPageSettings(editor);
    }
    @Override
    public void setContentBounds(PageSettings a) {
        DocumentActions.setPageSettings(editor, a);
    }
    @Override
    public void setAutoScroll(boolean flag) {
        DocumentActions.setAutoScroll(editor, flag);
    }
    @Override
    public void setSmoothScroll(boolean flag) {
        DocumentActions.setSmoothScroll(editor, flag);
    }
    @Override
    public void setVisibleRange(long start, long end) {
        DocumentActions.setDimmedRange(editor, start, end);
    }
    /**
     * Converts paragraph indices to offsets: start is the start offset of paragraph start, and the
     * length is the end offset of paragraph end minus that start. For example, paragraphs starting
     * at 10 and ending at 40 give the call (10, 30), so the second value passed is a length.
     */
    @Override
    public void setVisibleRangeByIndex(int start, int end) {
        DocumentModel RTSField = editor.getDocument();
        TextRun TpField = this.getPosition(start);
        long fromIndex = TpField.getStartOffset(RTSField);
        TextRun TpField0 = this.getPosition(end);
        long toIndex = TpField0.getEndOffset(RTSField);
        DocumentActions.setDimmedRange(editor, fromIndex, toIndex - fromIndex);
    }
    @Override
    public void setSelectionRange(long a, long b) {
        DocumentActions.setHiddenRange(editor, a, b);
    }
    /**
     * Same index-to-offset conversion as setVisibleRangeByIndex; the start and length go to
     * setHiddenRange.
     */
    @Override
    public void setSelectionRangeByIndex(int start, int end) {
        DocumentModel RTSField = editor.getDocument();
        TextRun TpField = this.getPosition(start);
        long fromIndex = TpField.getStartOffset(RTSField);
        TextRun TpField0 = this.getPosition(end);
        long toIndex = TpField0.getEndOffset(RTSField);
        DocumentActions.setHiddenRange(editor, fromIndex, toIndex - fromIndex);
    }
    /**
     * Same conversion again; the start and the length (end offset minus start offset) go to
     * setProtectedRange.
     */
    @Override
    public void setHighlightRangeByIndex(int start, int end) {
        DocumentModel RTSField = editor.getDocument();
        TextRun TpField = this.getPosition(start);
        long startIndex = TpField.getStartOffset(RTSField);
        TextRun TpField0 = this.getPosition(end);
        long endIndex = TpField0.getEndOffset(RTSField);
        DocumentActions.setProtectedRange(editor, startIndex, endIndex - startIndex);
    }
    /**
     * Unlike the ByIndex variant, both longs are passed through unchanged with no offset
     * conversion.
     */
    @Override
    public void setHighlightRange(long start, long end) {
        DocumentActions.setProtectedRange(editor, start, end);
    }
    /**
     * Queries TextEditUtil with the same document and base offset 0 that getPosition uses.
     */
    @Override
    public int getVisiblePageIndex() {
        return TextEditUtil.getParagraphCount(editor.getDocument(), 0L);
    }
    /**
     * Looks up the paragraph at the given index counted from offset 0. The ByIndex setters call
     * getStartOffset or getEndOffset on its result without a null check.
     */
    public TextRun getPosition(int pageIndex) {
        return TextEditUtil.getParagraph(editor.getDocument(), 0L, pageIndex);
    }
    @Override
    public void setStatusVisible(boolean a) {
        DocumentActions.setEditable(editor, a);
    }
    @Override
    public void setTextSelection(long a, long b) {
        DocumentActions.setStrictRange(editor, a, b);
    }
    /**
     * Same index-to-offset conversion as the other ByIndex setters; the start and length go to
     * setStrictRange.
     */
    @Override
    public void setTextSelectionByIndex(int start, int end) {
        DocumentModel RTSField = editor.getDocument();
        TextRun TpField = this.getPosition(start);
        long startIndex = TpField.getStartOffset(RTSField);
        TextRun TpField0 = this.getPosition(end);
        long endIndex = TpField0.getEndOffset(RTSField);
        DocumentActions.setStrictRange(editor, startIndex, endIndex - startIndex);
    }
    @Override
    public void setDrawRange(long a, long b) {
        DocumentActions.clearStrictRange(editor, a, b);
    }
    /**
     * Same conversion; the start and length go to clearStrictRange.
     */
    @Override
    public void setDrawRangeByIndex(int start, int end) {
        DocumentModel RTSField = editor.getDocument();
        TextRun TpField = this.getPosition(start);
        long fromIndex = TpField.getStartOffset(RTSField);
        TextRun TpField0 = this.getPosition(end);
        long toIndex = TpField0.getEndOffset(RTSField);
        DocumentActions.clearStrictRange(editor, fromIndex, toIndex - fromIndex);
    }
    @Override
    public void setRulerVisible(boolean a) {
        editor.setRulerVisible(a);
    }
    @Override
    public boolean isRulerVisible() {
        return editor.isRulerVisible();
    }
    @Override
    public void setContextMenu(JPopupMenu a) {
        editor.setPopupMenu(a);
    }
    @Override
    public JPopupMenu getContextMenu() {
        return editor.getPopupMenu();
    }
    @Override
    public JComponent getComponent() {
        return editor;
    }
    @Override
    public void setLocked(boolean a) {
        DocumentActions.setGridVisible(editor, a);
    }
    @Override
    public void setReadOnly(boolean a) {
        DocumentActions.setRulerVisible(editor, a);
    }
    @Override
    public void setEditable(boolean a) {
        DocumentActions.setToolbarVisible(editor, a);
    }

    /**
     * Each isShow getter reads only the option-store flag that its setShow counterpart writes:
     * 0x192 grid, 0x195 margin, 0x193 header, 0x194 footer, 0x196 labels.
     */
    @Override
    public boolean isShowGrid() {
        return editor.mainControl.getOptions().isEnabled(0x192);
    }
    @Override
    public boolean isShowMargin() {
        return editor.mainControl.getOptions().isEnabled(0x195);
    }
    @Override
    public boolean isShowHeader() {
        return editor.mainControl.getOptions().isEnabled(0x193);
    }
    @Override
    public boolean isShowFooter() {
        return editor.mainControl.getOptions().isEnabled(0x194);
    }
    @Override
    public boolean isShowLabels() {
        return editor.mainControl.getOptions().isEnabled(0x196);
    }
    /**
     * The view is changed first and the option flag second, so isShowLabels reports the new value
     * after the call. The label call is given an empty string.
     */
    @Override
    public void setShowLabels(boolean a) {
        editor.getActionHandler().setLabelsVisible(editor, "", a);
        editor.mainControl.getOptions().setState(0x196, a);
    }
    @Override
    public void setShowGrid(boolean a) {
        editor.getActionHandler().setGridVisible(editor, a);
        editor.mainControl.getOptions().setState(0x192, a);
    }
    @Override
    public void setShowMargin(boolean a) {
        editor.getActionHandler().setMarginVisible(editor, a);
        editor.mainControl.getOptions().setState(0x195, a);
    }
    /**
     * The header flag goes to the mark manager inverted, as a hide flag, and its second argument
     * is fixed at false.
     */
    @Override
    public void setShowHeader(boolean a) {
        editor.getMarkManager().setMarkHide(!a, false);
        editor.mainControl.getOptions().setState(0x193, a);
    }
    @Override
    public void setShowFooter(boolean a) {
        editor.getActionHandler().setFooterVisible(editor, a);
        editor.mainControl.getOptions().setState(0x194, a);
    }
    /**
     * Returns null when the editor sits in no ViewportPane. The listener methods below then skip
     * registration without reporting it.
     */
    public ScrollViewport getSelectionModel() {
        ViewportPane pane = SelectionUtil.getViewportPane(editor);
        if (pane != null) {
            return pane.getViewport();
        }
        return null;
    }
    @Override
    public void addSelectionListener(ChangeListener a) {
        ScrollViewport ri = this.getSelectionModel();
        if (ri != null) {
            ri.addChangeListener(a);
        }
    }
    @Override
    public void removeSelectionListener(ChangeListener a) {
        ScrollViewport ri = this.getSelectionModel();
        if (ri != null) {
            ri.removeChangeListener(a);
        }
    }
    @Override
    public void setSnapToGrid(boolean a) {
        DocumentViewUtils.setViewFlag(editor, a);
    }
    @Override
    public boolean isSnapToGrid() {
        return DocumentViewUtils.getViewFlag(editor);
    }
    @Override
    public void addFormatListener(DocumentTarget a) {
        DocumentViewUtils.registerTask(a);
    }
    @Override
    public void removeFormatListener(DocumentTarget a) {
        DocumentViewUtils.unregisterTask(a);
    }
    @Override
    public void showFindBar() {
        // The find bar and the replace bar open the same dialog with the same locate index and
        // replace text. They differ only in the third argument: 0 here, 1 for replace.
        Dialogs2.showDialog(editor, FindReplaceDialog2.getLocateIndex(), 0, 1, FindReplaceDialog2.getReplaceText());
    }
    @Override
    public void showReplaceBar() {
        Dialogs2.showDialog(editor, FindReplaceDialog2.getLocateIndex(), 1, 1, FindReplaceDialog2.getReplaceText());
    }
    /**
     * Each speed reaches the wrapper only when it lies between 15 and 50 inclusive. For example,
     * a=10 leaves the wrapper's scroll speeds unchanged, while a=20 sets both the wrapper and its
     * scroll panel.
     */
    @Override
    public void setPageScale(int a, int b) {
        DocumentHandle docView = EditorHelper.getParentDocView(editor);
        if (docView == null || !(docView instanceof DocumentPanel)) {
            return;
        }
        DocumentPanel wrapper = (DocumentPanel) docView;
        if (a >= 0xf && a <= 0x32) {
            wrapper.setScrollSpeed(a);
            wrapper.getScrollPanel().setScrollSpeed(a);
        }
        if (b >= 0xf && b <= 0x32) {
            wrapper.setMoveSpeed(b);
        }
        //Update panels from main wrapper
        if (wrapper.getLeftPanel() != null) {
            // Unlike the wrapper, the side panels receive a and b without the 15–50 range check.
            wrapper.getLeftPanel().setSpeeds(a, b);
        }
        if (wrapper.getRightPanel() != null) {
            wrapper.getRightPanel().setSpeeds(a, b);
        }
    }
    /**
     * Casts the document to WpDocument and its style manager to AttrStyleManager. Any other
     * document type throws ClassCastException here.
     */
    @Override
    public boolean isDocumentEditable() {
        WpDocument document = (WpDocument)editor.getDocument();
        AttrStyleManager si = (AttrStyleManager)document.getStyleManager();
        return si.isEditable(document);
    }
    /**
     * Order matters here. Open dialogs are closed, and the current viewport location is copied
     * into the editor's origin before the attributes change. The document attributes are rebuilt
     * from the style manager for flag. The page view is then relaid out and its size pushed to the
     * frame and the editor. Finally the viewport is moved and the layout updated and announced.
     */
    @Override
    public void reflowContent(boolean flag) {
        ViewportPane mePanel = SelectionUtil.getViewportPane(editor);
        if (mePanel == null) return;
        EditorHelper.getDialogFactory().closeAll();
        EditorHelper.getDialogFactoryAlt().closeAll();
        ScrollViewport ri = mePanel.getViewport();
        Point position = ri.getViewLocation();
        editor.setViewOrigin(position.x, position.y);
        WpDocument document = (WpDocument)editor.getDocument();
        AttrStyleManager si = (AttrStyleManager)document.getStyleManager();
        AttributeSet2 nrs = new AttributeSet2();
        // Change control is suspended only around filling and applying the new attribute set, and
        // is resumed before the relayout starts.
        document.getChangeControl().setSuspended(true);
        si.fillAttributes(nrs, flag);
        document.setDocumentAttributes(nrs, false);
        document.getChangeControl().setSuspended(false);
        // Fetches view 10 from the navigation service, as exportImageFile does. When it is absent,
        // the frame and content sizes are left as they were.
        PageLayoutView page = (PageLayoutView)EditorHelper.getNavigationService().getView(document, 10);
        if (page != null) {
            page.relayout();
            page.getFrame().setFrameSize(page.getLayoutWidth(), page.getLayoutHeight());
            editor.setContentSize(page.getLayoutWidth(), page.getLayoutHeight());
        }
        // Moves the viewport to x=30 (0x1e), y=0 after the relayout, whatever the position
        // recorded earlier.
        ri.setViewPosition(new Point(0x1e, 0x0));
        editor.updateLayout();
        ActionHandler handle = editor.getActionHandler();
        if (handle != null) {
            handle.notifyChange(editor, 0x1);
        }
    }
    @Override
    public void setGridStyle(boolean flag, int a) {
        DocumentActions.adjustIndent(editor, flag, a);
    }
    @Override
    public void setLineStyle(boolean flag, int a) {
        DocumentActions.setIndent(editor, flag, a);
    }
    @Override
    public void setMargin(int a) {
        DocumentActions.setIndentLevel(editor, a);
    }
    @Override
    public void setBorderStyle(boolean flag, int a) {
        DocumentActions.changeIndent(editor, flag, a);
    }
    @Override
    public void setSelectionEnabled(boolean flag) {
        editor.getActionHandler().setSelectionEnabled(editor, flag);
    }
    @Override
    public boolean isDocumentOpen() {
        return EditorHelper.isAutoSpacing(editor.getOwner());
    }
    @Override
    public void setPageWidth(int pageWidth) {
        DocumentHandle docView = EditorHelper.getParentDocView(editor);
        if (docView == null || !(docView instanceof DocumentPanel)) {
            return;
        }
        DocumentPanel wrapper = (DocumentPanel) docView;
        //Update panels from main wrapper
        if (wrapper.getLeftPanel() != null) {
            wrapper.getLeftPanel().setPageWidth(pageWidth);
        }
        if (wrapper.getRightPanel() != null) {
            wrapper.getRightPanel().setPageWidth(pageWidth);
        }
    }
    @Override
    public void setPageHeight(int pageHeight) {
        DocumentHandle docView = EditorHelper.getParentDocView(editor);
        if (docView == null || !(docView instanceof DocumentPanel)) {
            return;
        }
        DocumentPanel wrapper = (DocumentPanel) docView;
        //Update panels from main wrapper
        if (wrapper.getLeftPanel() != null) {
            wrapper.getLeftPanel().setPageHeight(pageHeight);
        }
        if (wrapper.getRightPanel() != null) {
            wrapper.getRightPanel().setPageHeight(pageHeight);
        }
    }
    @Override
    public void refreshPages() {
        DocumentHandle docView = EditorHelper.getParentDocView(editor);
        if (docView == null || !(docView instanceof DocumentPanel)) {
            return;
        }
        DocumentPanel wrapper = (DocumentPanel) docView;
        //Update panels from main wrapper
        if (wrapper.getLeftPanel() != null) {
            wrapper.getLeftPanel().refreshPages();
        }
        if (wrapper.getRightPanel() != null) {
            wrapper.getRightPanel().refreshPages();
        }
    }
    /**
     * Paints the first text box of the page view into an ARGB image and saves it in the temp
     * directory under a millisecond timestamp name. The capture rectangle is a fixed 550×300
     * placed at the first row's offset within its first child.
     */
    @Override
    public File exportImageFile() {
        // create the image
        //设置生成原始图片的大小
        int imageW = 550;
        int imageH = 300;
        //设置图片的格式
        int imageFormat = 4;
        //设置图片的保存名和格式后缀一致
        String o_imageName = DocumentFileKit.getTempDir() + System.currentTimeMillis() + ".bmp";
        // The cursor is set to offset 0, the view origin reset and an empty rectangle scrolled to,
        // so the layout is read from the top of the document.
        editor.getCursorModel().setOffset(0L);
        DocumentModel doc = editor.getDocument();
        editor.getScrollArea().getView().resetOrigin();
        editor.scrollRectToVisible(new Rectangle());
        LayoutNode page = (LayoutNode)EditorHelper.getNavigationService().getView(doc, 10);
        LayoutNode textBox = EditorHelper.getTextService().getTextBox(page, 0);
        Bounds r1 = null;
        LayoutNode child = textBox.getFirstChild();
        if(child!=null)
        {
            float p_row1_x = child.getX();
            float p_row1_y = child.getY();
            boolean rowBool = true;
            LayoutNode row1 = child.getFirstChild();
            LayoutNode row1_down = row1.getNext();
            if(row1!=null)
            {
                if(row1_down!=null||rowBool)
                {
                    // The capture origin is the child's position plus the row's offset. For
                    // example, child (5, 8) with row offset (2, 4) starts the rectangle at (7,
                    // 12).
                    Bounds2 row1_bound = row1.getOffset();
                    //整体偏移
                    r1 = new Bounds(p_row1_x+row1_bound.getX(), p_row1_y+row1_bound.getY(), imageW, imageH);
                }
            }
        }
        //取得整个box的外沿位置
        Bounds bounds = LayoutUtils.getOuterBounds(textBox, new Bounds());
        //配置字体配置表，用于生成图片
        FontConfig config = new FontConfig();
        int edge = 3;
        // The image is the capture size plus a 3-pixel edge on each axis: 550+3 by 300+3 gives
        // 553×303.
        BufferedImage image = new BufferedImage((int)r1.width+edge*1, (int)r1.height+edge*1,BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) image.getGraphics();
        // Shifts drawing by both the row origin and the box's outer bounds, so the captured area
        // lands at the image's top-left corner.
        g.translate(-r1.x - bounds.x, -r1.y - bounds.y);
        config.bind(g);
        float xy = 1f;
        // Paints at scale 1 with the page's view-state flags. The page must also be a
        // RevisionContainer for this cast to succeed.
        textBox.paint(config, ((RevisionContainer)page).getViewState().getFlags(), 0f,0f, xy);
        ImageSaver.writeImage(image, o_imageName, imageFormat);
        // The outer bounds are flushed only after painting and saving, because the translate above
        // still needs them.
        bounds.flush();
        return new File(o_imageName);
    }
    @Override
    public void updateLayout() {
        // Takes document handler 0x17 as a BookmarkManager and refreshes all of it; no layout call
        // is made directly.
        BookmarkManager doc = (BookmarkManager)editor.getDocument().getHandler(0x17);
        doc.refreshAll();
    }

    @Override
    public void executeCommand(Command a, int b) {
        // Each call builds a new ViewModeController for the command and runs it with b, so no
        // controller state carries over between calls.
        new ViewModeController(editor.mainControl, a).execute(b);
    }
    /**
     * When both side panels exist, the left panel's slider value wins. It returns -1 when there is
     * no DocumentPanel or neither panel exists.
     */
    @Override
    public int getLeftValue() {
        DocumentHandle docView = EditorHelper.getParentDocView(editor);
        if (docView == null || !(docView instanceof DocumentPanel)) {
            return -1;
        }
        DocumentPanel wrapper = (DocumentPanel) docView;
        if (wrapper.getLeftPanel() != null) {
            return wrapper.getLeftPanel().getLeftSlider().getValue();
        }
        if (wrapper.getRightPanel() != null) {
            return wrapper.getRightPanel().getLeftSlider().getValue();
        }
        return -1;
    }
    /**
     * Same lookup order as getLeftValue, but it reads the right slider; -1 covers the same missing
     * cases.
     */
    @Override
    public int getRightValue() {
        DocumentHandle docView = EditorHelper.getParentDocView(editor);
        if (docView == null || !(docView instanceof DocumentPanel)) {
            return -1;
        }
        DocumentPanel wrapper = (DocumentPanel) docView;
        if (wrapper.getLeftPanel() != null) {
            return wrapper.getLeftPanel().getRightSlider().getValue();
        }
        if (wrapper.getRightPanel() != null) {
            return wrapper.getRightPanel().getRightSlider().getValue();
        }
        return -1;

    }
    /**
     * Unlike the getters, the setter writes the value to the left slider of both side panels when
     * both exist, so the panels stay in sync.
     */
    @Override
    public void setLeftValue(int leftValue) {
        DocumentHandle docView = EditorHelper.getParentDocView(editor);
        if (docView == null || !(docView instanceof DocumentPanel)) {
            return;
        }
        DocumentPanel wrapper = (DocumentPanel) docView;
        //Update panels from main wrapper
        if (wrapper.getLeftPanel() != null) {
            wrapper.getLeftPanel().getLeftSlider().setValue(leftValue);
        }
        if (wrapper.getRightPanel() != null) {
            wrapper.getRightPanel().getLeftSlider().setValue(leftValue);
        }
    }
    /**
     * Writes rightValue to the right slider of every side panel present, mirroring setLeftValue.
     */
    @Override
    public void setRightValue(int rightValue) {
        DocumentHandle docView = EditorHelper.getParentDocView(editor);
        if (docView == null || !(docView instanceof DocumentPanel)) {
            return;
        }
        DocumentPanel wrapper = (DocumentPanel) docView;
        //Update panels from main wrapper
        if (wrapper.getLeftPanel() != null) {
            wrapper.getLeftPanel().getRightSlider().setValue(rightValue);
        }
        if (wrapper.getRightPanel() != null) {
            wrapper.getRightPanel().getRightSlider().setValue(rightValue);
        }

    }
}
