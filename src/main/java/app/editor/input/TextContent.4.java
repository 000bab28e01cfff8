package app.editor.input;

import app.doors.model.ClipUtils;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.text.layout3.FlowItem;
import app.text.layout3.PageLayoutView;
import app.text.layout3.TextFrame;
import app.style2.CellLookup;
import app.style2.SprmUtil;
import app.editor.view.link.LinkRemover;
import app.shape.draw.ShapeUtil;
import app.border2.BorderResolver;
import app.border2.PGTableUtil;
import app.slide.view.SlideEditorPanel;
import app.text.core.api.CaretState;
import app.text.core.api.EditStateManager;
import app.text.core.api.JalsaLioData;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.layout4.JalsaLioSync;
import emo.chart.control.ChartControl;
import game.commonkit.CellAttributes;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.JustSaver;
import emo.interfaces.graphics.ISolidObject;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Text content of a solid object. It drives the editor's lifecycle and keeps the TextFrame layout
 * bound to the current text holder.
 */
public class TextContent extends DoorObject implements JustSaver, JalsaLioData
{

    transient Rectangle2D.Float bounds2 = new Rectangle2D.Float();

    // 主体控件
    protected transient ISolidObject solidObject;

    protected transient TextEditor frame;

    // 控件类型
    protected int objectType;

    protected byte flags;

    protected transient RowSpanElement contentRef;

    protected transient DoorData document;

    protected transient boolean dirty;

    protected transient TextLeaf controller;

    // 版面布局管理器
    protected transient TextFrame textLayout;

    protected transient AttrTable docSettings;

    private transient boolean busy;
    private transient boolean fromShape;
    private transient boolean editActive;

    private transient boolean fitPending = false;

    /**
     * 结束编辑
     */
    @Override
    public void stopEdit(JComponent container)
    {
        // JalsaLio changes are propagated before the pending sync is flushed, so the flush
        // includes them.
        propagateJalsaLio(false, container);

        JalsaLioSync.flushPending();

        // Text frames end editing through endEditing and skip all of the teardown below.
        if (isTextFrame()) {
            endEditing(container);
            return;
        }

        if (frame != null) {
            frame.getNullHelper().reset();
        }
        setEditing(false);
        if (textLayout != null) {
            textLayout.setVertical(dirty);
        }

        TextEditor editor = getLayer();
        setHostView(null);

        AppContext2 prop = editor.getContext();
        ISolidObject solidObj = getSolidObject();
        if (solidObj != null && solidObj.isPGFreeTable() && editor.getTableEditor() != null) {
            editor.getTableEditor().close();
            if (prop != null) {
                BorderResolver.refreshStatus(prop, null);
                prop.getToolbar().setItemState(820, 0);
            }
        }
        editor.getDocFlagTimer(null);
        editor.getCaret().setVisible(false);
        editor.getSelectionPainter().clear();

        // The baseline position is read before the layout offset is reset. A negative value leaves
        // the caret and the selection untouched.
        long textRef = getTextBaseline();
        if (solidObj != null && ShapeUtil.isFooterLike(solidObj.getPlaceHolderType())
                && editor.getDocument() != null) {
            // For footer-like placeholders the edit state is cleared only when the content span is
            // exactly 1.
            if (getOrCreateModel() != null
                    && getOrCreateModel().getSpanLength(
                            editor.getDocument()) == 1) {
                clearEditState();
            }
        }
        if (textLayout != null)
            textLayout.setOffset(0, 0);
        if (textRef >= 0) {
            CaretState caretState = editor.getCaret();
            // Setting dot and mark to the same position collapses the selection.
            caretState.setDot(textRef);
            caretState.setMark(textRef);
            ((CaretPainter) editor.getCaret()).repaintCaret();
            editor.childList(false);
            FlowItem highlight = LinkRemover.findItem(editor);
            if (highlight != null) {
                DocumentModel doc = editor.getDocument();
                if (doc != null) {
                    long s = highlight.getStart(doc);
                    long e = highlight.getEnd(doc);
                    // A highlight is cleared only when its item lies entirely inside the
                    // selection.
                    if (s >= getSelectionStart() && e <= getSelectionEnd())
                        highlight.highlighted = false;
                }
            }
        }
        // Editors hosted in a chart control keep their table state.
        if (!(container instanceof ChartControl))
            PGTableUtil.resetTableState(editor, false);
        editor.getToolPanel().getScrollState().getIndicator().setLevel(0);
        EditStateManager manager = editor.getToolPanel().getStateManager();
        if (manager != null) {
            manager.setState((byte) 1);
        }
        editor.getToolPanel().getScrollState().setOrigin(new Point());
        editor.getCaretTimer().stop();
        // For object type 7 the editor stays in the container, and focus is not requested.
        if (objectType != 7) {
            container.remove(editor);
            container.revalidate();
            boolean needFocus = true;
            // For object type 14 focus stays away when the app type is not 2 and the solid object
            // is of type 23.
            if (objectType == 14) {
                if (prop != null && prop.getAppType() != 2) {
                    ISolidObject so = getSolidObject();
                    if (so != null && so.getObjectType() == 23)
                        needFocus = false;
                }
            }
            if (objectType == 19 && container instanceof ChartControl)
                if (ShapeUtil.hasDocument(document))
                    needFocus = false;
            if (needFocus)
                container.requestFocus();
        }
        ClipUtils.unregister(this);
        if (prop != null)
            prop.getToolbar().applyMask(-65537);
    }

    /**
     * 重新对文本对象做布局
     */
    public void refreshLayout2()
    {
        DocumentModel doc = findTextHolder();
        if (isEditing()) {
            // The layout is rebound to the current text holder only when the host changed, the
            // object is not locked, and the edit state mode is 0.
            if (doc != textLayout.getHost() && !isLocked()
                    && getLayer().getContext().getEditState().mode == 0) {
                textLayout.rebindHost(doc);
            }
            textLayout.refreshShape();
        } else {
            // When not editing and no layout exists yet, one is obtained and no refresh is done on
            // it.
            if (textLayout == null) {
                textLayout = getTextLayout();
            } else {
                if (doc != textLayout.getHost() && !isLocked()
                        && getLayer().getContext().getEditState().mode == 0) {
                    textLayout.rebindHost(doc);
                }
                textLayout.refreshShape();
            }
        }
    }

    /*
     * 计算文本被排版后所占用的宽度和高度
     *
     * @ret 长度为2的Float数组，0：宽度，1：高度
     */
    @Override
    public float[] measureText(int width, int height)
    {
        // Index 0 holds the laid-out content width and index 1 the content height.
        float sizes[] = new float[2];
        DocumentModel doc = findTextHolder();
        if (isEditing() && textLayout != null) {
            if (objectType == 19) {
                double rotation = textLayout.getRotation();
                // Only an exact rotation of plus or minus PI/2 swaps width and height. Any other
                // angle, including one merely close to PI/2, keeps the given orientation.
                if (rotation == (Math.PI / 2.0)
                        || rotation == (-Math.PI / 2.0)) {
                    textLayout.setFixedWidth(height);
                    textLayout.setFixedHeight(width);
                } else {
                    textLayout.setFixedWidth(width);
                    textLayout.setFixedHeight(height);
                }
            } else {
                textLayout.setFixedWidth(width);
                textLayout.setFixedHeight(height);
            }
            if (doc != textLayout.getHost() && !isLocked()
                    && getLayer().getContext().getEditState().mode == 0) {
                textLayout.rebindHost(doc);
            }
            textLayout.refreshShape();
            sizes[0] = textLayout.getContentWidth();
            sizes[1] = textLayout.getContentHeight();
        } else {
            // Outside editing the content range is refreshed and the layout is created lazily
            // before it is measured.
            contentRef = getOrCreateModel();
            if (textLayout == null) {
                textLayout = createTextLayout(false);
            }

            if (objectType == 19) {
                double rotation = textLayout.getRotation();
                if (rotation == (Math.PI / 2.0)
                        || rotation == (-Math.PI / 2.0)) {
                    textLayout.setFixedWidth(height);
                    textLayout.setFixedHeight(width);
                } else {
                    textLayout.setFixedWidth(width);
                    textLayout.setFixedHeight(height);
                }
            } else {
                textLayout.setFixedWidth(width);
                textLayout.setFixedHeight(height);
            }
            if (doc != textLayout.getHost() && !isLocked()
                    && getLayer().getContext().getEditState().mode == 0) {
                textLayout.rebindHost(doc);
            }
            textLayout.refreshShape();
            sizes[0] = textLayout.getContentWidth();
            sizes[1] = textLayout.getContentHeight();
        }
        return sizes;
    }

    @Override
    public float[] getContentSize()
    {
        float sizes[] = new float[2];
        textLayout = getTextLayout();
        int temp1 = 0, temp2 = 0;
        // For object type 24 one unit is taken off the width when the vertical align is 0 or 4,
        // otherwise off the height, e.g. a content width of 100 is reported as 99.
        if (objectType == 24) {
            int i = getVerticalAlign();
            if (i == 0 || i == 4)
                temp1 = 1;
            else
                temp2 = 1;
        }
        sizes[0] = textLayout.getContentWidth() - temp1;
        sizes[1] = textLayout.getContentHeight() - temp2;
        return sizes;
    }

    /**
     * 对当前的文本内容进行TextLayout再对齐和绘制处理
     */
    @Override
    public void relayout(boolean isDraw)
    {
        TextEditor edit = getLayer();
        AppContext2 prop = edit.getContext();
        DocumentModel doc = findTextHolder();
        if (isEditing()) {
            // The caret move is wrapped in the adjusting flag and happens only for special
            // attribute 1 outside app type 2.
            if (isSpecialAttrib() == 1 && prop != null
                    && prop.getAppType() != 2) {
                edit.getCaret().setAdjusting(true);
                edit.getCaret().moveTo(getTextBaseline(), false);
                edit.getCaret().setAdjusting(false);
            }
            refreshLayout();

            if (doc != textLayout.getHost() && !isLocked() && prop != null
                    && prop.getEditState().mode == 0) {
                textLayout.rebindHost(doc);
            }
            
            if(isDraw) {
            	textLayout.refreshShape();
            }

            // The editor is sized to its preferred size only for special attribute 1 outside text
            // frames, while the layout size below is always set.
            if (isSpecialAttrib() == 1 && !isTextFrame())
                edit.setSize(edit.getTextUI().getPreferredSize(edit).width, edit.getTextUI().getPreferredSize(edit).height);
            // A nonzero base attribute keeps the layout at a zero offset.
            if (resolveBaseAttr() != 0) {
                if (textLayout.getOffsetX() != 0.0F || textLayout.getOffsetY() != 0.0F) {
                    textLayout.setOffset(0, 0);
                }
            }
            edit.setLayoutSize(edit.getTextUI().getPreferredSize(edit).width, edit.getTextUI().getPreferredSize(edit).height);

        } else {
            if (textLayout == null) {
                // A newly created layout is not refreshed here. With isDraw it comes from
                // getTextLayout, otherwise it is created without drawing.
                if (isDraw){
                    textLayout = getTextLayout();

                }else {
                    textLayout = createTextLayout(false);

                }
            } else {
                refreshLayout();
                if (doc != textLayout.getHost() && !isLocked()
                        && prop != null && prop.getEditState().mode == 0) {
                    textLayout.rebindHost(doc);
                }
                if(isDraw) {
                	textLayout.refreshShape();
                }

            }
        }

    }

    @Override
    public void updateLayout()
    {
        relayout(true);
    }

    public void createLayout(DocumentModel doc, boolean flag)
    {
        TextEditor edit = getLayer();
        contentRef = getOrCreateModel();
        refreshLayout();
        
        short args[] = getLayoutArgs();
        // The old layout is detached and the edit state is cleared before the new frame is built,
        // so the editor is never bound to two layouts.
        if(textLayout != null) {
        	clearEditState();
        	textLayout.detach();
        	textLayout = null;
        }
        textLayout = new TextFrame(contentRef, edit.getTextUI().getRootView(), doc, solidObject,
                args[0], args[1], false);
        if(isTextFrame()) {
        	textLayout.setShape(getSolidObject());
        	edit.getTextUI().getRootView().bindShape(getSolidObject());
        	// Float.MAX_VALUE marks an unbounded side. For text frames both sides are then taken
        	// from the shape size.
        	if(textLayout.getFixedWidth() == Float.MAX_VALUE || textLayout.getFixedHeight() == Float.MAX_VALUE) {
        		textLayout.setFixedWidth(getWidth7());
        		textLayout.setFixedHeight(getHeight5());
        	}
        }
        notifyLayout(edit, textLayout);

        // Without flag the new layout is bound but not laid out, so the caller must refresh it
        // later.
        if (flag) {
        	textLayout.refreshShape();
        }
        if (isEditing()) {
            if (isSpecialAttrib() == 1)
                edit.getCaret().moveTo(getTextBaseline(), false);
            if (isSpecialAttrib() == 1 && !isTextFrame()) {
                edit.setSize(edit.getTextUI().getPreferredSize(edit).width, edit.getTextUI().getPreferredSize(edit).height);
            }
            if (resolveBaseAttr() != 0) {
                if (textLayout.getOffsetX() != 0 || textLayout.getOffsetY() != 0) {
                    textLayout.setOffset(0, 0);
                }
            }
        }
    }

    public synchronized void applyEditSync(DocumentModel doc, boolean flag)
    {
        // The caller's flag becomes j_io, so it decides whether the caller already owns
        // batch-update mode. The refresh argument to createLayout is always true here.
        applyEdit(doc, flag, true);
    }

    public synchronized void applyEdit(DocumentModel doc, boolean j_io, boolean flag)
    {
        // j_io为true时由调用方负责批量更新状态的开启与关闭
        boolean reserveFlag = j_io;
        if (!j_io)
        	doc.getDoor().setBatchUpdate(true);
        try {
        	createLayout(doc, flag);
        } finally {
            if (!reserveFlag)
            	doc.getDoor().setBatchUpdate(false);
        }
    }

    public void updateTextAttributes()
    {
    	updateTextAttributesWith(false);
    }
    
    public void updateTextAttributesWith(boolean exp_is_ole)
    {
    	DocumentModel doc = findTextHolder();
        doc.getDoor().setBatchUpdate(true);
        try {
            AttributeSet2 attrSet1;
            CellFormat tAttr = doc.getFormat();
            attrSet1 = new AttributeSet2();
            AttributeSet2 attrSet2 = new AttributeSet2();
            int k = 0;
            if (getAlignKind() == 0
                    || getAlignKind() == 4
                    || getAlignKind() == 2
                    || getAlignKind() == 7) {
                k = getTextKind();
                // During OLE export the paragraph format id is left unset for these align kinds,
                // and only the width attribute is applied.
                if (!exp_is_ole)
                	tAttr.setFormatId(attrSet1, getSolidType());
                tAttr.setWidth2(attrSet2, k);
            } else {
                k = resolveTextKind();
                tAttr.setFormatId(attrSet1, resolveFormatId());
                tAttr.setWidth2(attrSet2, k);
            }
            // The attributes cover the whole content range, from its start position for its full
            // span length.
            long rangeStart = contentRef.getStartPosition(doc);
            long rangeLen = contentRef.getSpanLength(doc);
            doc.setParagraphAttrs(rangeStart, rangeLen,
                    attrSet1);
            doc.setTextAttrs(rangeStart, rangeLen,
                    attrSet2);
            ISolidObject so = getSolidObject();
            if (so != null)
                so.setTextAttLib(CellAttributes.updateTextAttLib(
                        so.getShareAttLib(), so.getTextAttRow(), so
                                .getTextAttLib(), k < 3 ? k : 0));
        } finally {
        	doc.getDoor().setBatchUpdate(false);
        }
    }

    public void refreshView()
    {
        applyViewAttributes(true);
    }

    @Override
    public void applyViewAttributes(boolean flag)
    {
        TextEditor edit = getLayer();
        DocumentModel doc = findTextHolder();
        doc.getDoor().setBatchUpdate(true);
        try {
            AttributeSet2 attrSet;
            CellFormat tAttr = doc.getFormat();
            attrSet = new AttributeSet2();
            if (isEditing()) {
                // Repainting is suspended while attributes, alignment and the base attribute
                // change, and is turned on again before the refresh.
                edit.setRepaintEnabled(false);
                tAttr.setDepth(attrSet, getAlignKind());
                tAttr.setWidth2(attrSet, getStyleIndex());
                EditorHelper.getPaintService().applyAttributes(doc, contentRef,
                        attrSet);
                applyAlignment(isSpecialAttrib());
                setBaseAttr(resolveBaseAttr());
                edit.setRepaintEnabled(true);

                if (doc != textLayout.getHost() && !isLocked()
                        && edit.getContext().getEditState().mode == 0) {
                    textLayout.rebindHost(doc);
                }
                if(flag) {
                	textLayout.refreshShape();
                }
            } else {
                if (textLayout == null) {
                    contentRef = getOrCreateModel();
                    edit.setRepaintEnabled(false);
                    tAttr.setDepth(attrSet, getAlignKind());
                    tAttr.setWidth2(attrSet, getStyleIndex());
                    EditorHelper.getPaintService().applyAttributes(doc, contentRef,
                            attrSet);
                    short args[] = getLayoutArgs();
                    if (textLayout == null) {
                        textLayout = new TextFrame(contentRef, edit.getTextUI().getRootView(), doc,
                                args[0], args[1], false);
                    }
                    
                    // Group objects are bound to the shape just as text frames are.
                    boolean l = EditorHelper.isGroupF(objectType);

                    if (isTextFrame() || l) {
                    	textLayout.setShape(getSolidObject());
                    	edit.getTextUI().getRootView().bindShape(getSolidObject());
                    }
                    notifyLayout(edit, textLayout);
                    applyAlignment(isSpecialAttrib());
                    setBaseAttr(resolveBaseAttr());
                    edit.setRepaintEnabled(true);

                    if(flag) {
                    	textLayout.refreshShape();
                    }
                } else {
                    edit.setRepaintEnabled(false);
                    tAttr.setDepth(attrSet, getAlignKind());
                    tAttr.setWidth2(attrSet, getStyleIndex());
                    EditorHelper.getPaintService().applyAttributes(doc, contentRef,
                            attrSet);
                    applyAlignment(isSpecialAttrib());
                    setBaseAttr(resolveBaseAttr());
                    edit.setRepaintEnabled(true);

                    if (doc != textLayout.getHost() && !isLocked()
                            && edit.getContext().getEditState().mode == 0) {
                        textLayout.rebindHost(doc);
                    }
                    if(flag) {
                    	textLayout.refreshShape();
                    }
                }
            }

        } finally {
        	doc.getDoor().setBatchUpdate(false);
        }
    }

    /**
     * 重置大小属性
     *
     * @param width
     *            float
     * @param height
     *            float
     */
    @Override
    public void resetSize(float width, float height)
    {
        resizeText(-1, -1, width, height, 1.0F, true);
    }

    /**
     * 改变布局
     */
    @Override
    public void scaleLayout(float width, float height, double scale)
    {
        resizeText(-1, -1, width, height, scale, false);
    }

    /**
     * 重置大小属性
     *
     * @param x
     *            float
     * @param y
     *            float
     * @param width
     *            float
     * @param height
     *            float
     * @param scale
     *            double
     */

    @Override
    public void resetSize(float x, float y, float width, float height,
            double scale)
    {
        resizeText(x, y, width, height, scale, true);
    }

    /**
     * 改变布局
     */
    @Override
    public void scaleLayoutAt(float x, float y, float width, float height, double scale)
    {
        resizeText(x, y, width, height, scale, false);
    }

    private void resizeText(float startPagePos, float endPagePos, float width,
            float height, double scale, boolean flag)
    {
        TextEditor edit = getLayer();
        DocumentModel doc = findTextHolder();
        doc.getDoor().setBatchUpdate(true);
        try {
            // 取两位小数后的比例只用于与当前比例比较
            double roundedScale = (int) (scale * 100) / 100.0F;
            boolean flag1 = needsLayout(doc, width, height, (float) scale);
            // A font rescale and a forced layout refresh happen only when the truncated scale
            // differs from the scale the border service reports for this editor.
            boolean flag2 = (float) roundedScale != EditorHelper.getBorderService().getScale(edit);

            if (isEditing()) {
                if (flag2) {
                    applyFontScale(scale, edit);
                }
                layoutShape(edit, doc, startPagePos,
                        endPagePos, width, height, (float) scale, flag2,
                        flag, false);
                if (flag
                        && (flag1
                                || flag2
                                || (getSolidObject() != null && getSolidObject()
                                        .isPGFreeTable()))) {
                    textLayout.refreshShape();
                }
            } else {
                edit.setRepaintEnabled(false);
                contentRef = getOrCreateModel();
                if (flag2) {
                    applyFontScale(scale, edit);
                }
                layoutShape(edit, doc, startPagePos,
                        endPagePos, width, height, (float) scale, flag2,
                        flag, false);
                if (flag
                        && (flag1
                                || flag2
                                || (getSolidObject() != null && getSolidObject()
                                        .isPGFreeTable()) || (getSolidObject() != null && getSolidObject().getRecalcText()))) {
                    if (textLayout == null) {
                        // A layout is built here only when flags is -1 or the content span is not
                        // exactly 1. Otherwise textLayout stays null after this call.
                        if (flags == -1 || contentRef.getSpanLength(doc)!=1) {
                            textLayout = getTextLayout();
                            if (getSolidObject().isPGFreeTable())
                                textLayout.setRenderMode(((SlideEditorPanel) edit
                                        .getContext().getMainView()).getViewSettings().getRenderMode());
                        }
                    } else {
                        if (doc != textLayout.getHost() && !isLocked()
                                && edit.getContext().getEditState().mode == 0) {
                            textLayout.rebindHost(doc);
                        }
                        textLayout.refreshShape();
                    }
                }
                edit.setRepaintEnabled(true);
            }
        } finally {
        	doc.getDoor().setBatchUpdate(false);
        }

    }

    // 按缩放比例重新设置编辑器的位置和大小
    public void rescaleView(int sx, int sy, double preZoom, double zoom)
    {
        TextEditor edit = getLayer();
        int x = (int) (MathUtil.toPixels(getInsetLeft()) * zoom);
        int y = (int) (MathUtil.toPixels(getInsetRight()) * zoom);
        x = sx + x;
        y = sy + y;

        // The size is rescaled by the zoom ratio, e.g. a width of 200 at preZoom 1.0 and zoom 1.5
        // becomes 300.
        int w = (int) (edit.getWidth() * zoom / preZoom);
        int h = (int) (edit.getHeight() * zoom / preZoom);
        // Text frames and editors without a parent keep their bounds. The values above are
        // computed but not applied.
        if (isTextFrame() || edit.getParent() == null)
            return;
        edit.setBounds(x, y, w, h);
    }

    @Override
    public int getVerticalAlign()
    {
        DocumentModel doc = findTextHolder();
        // Without a content range the default value for attribute -362 and this object type is
        // returned.
        if (contentRef != null)
            return doc.getFormat().getDepth(
                    contentRef.asCursor());
        return SprmUtil.getDefault(
                -362, objectType, doc);
    }

    public float[] getTextOrigin(DocumentModel model)
    {
        CellFormat attrFact = model.getFormat();
        short shapeAttrs[] = attrFact.getOutlinePattern(contentRef);
        float arrs[] = new float[2];
        float x = MathUtil.toPixels(attrFact.getPercent30(shapeAttrs));
        float y = MathUtil.toPixels(attrFact.getTop(shapeAttrs));
        arrs[0] = x;
        arrs[1] = y;
        return arrs;
    }

	public float[] getTextBounds(DocumentModel model)
	    {
	        CellFormat attrFact = model.getFormat();
	        short shapeAttrs[] = attrFact.getDashPattern(contentRef);
	
	        float arrs[] = new float[4];
	        float x;
	        float y;
	        float w;
	        float h;
	
	        x = attrFact.getPercent47(shapeAttrs);
	        y = attrFact.getPercent46(shapeAttrs);
	        w = attrFact.getPercent45(shapeAttrs);
	        h = attrFact.getPercent44(shapeAttrs);
	
	        arrs[0] = x;
	        arrs[1] = y;
	        arrs[2] = w;
	        arrs[3] = h;
	
	        return arrs;
	    }


    @Override
    public void rotateText(TextLeaf ctrl, double angle)
    {
        rotateTextSized(ctrl, -1, -1, angle);
    }

    @Override
    public void rotateTextSized(TextLeaf ctrl, float width, float height, double angle)
    {
        applyTextRotation(ctrl, width, height, angle, true);
    }

    @Override
    public void applyTextRotation(TextLeaf ctrl, float width, float height, double angle,boolean refresh)
    {
        if (objectType == 19) {
            TextEditor edit = getLayer();
            DocumentModel doc = findTextHolder();
            contentRef = getOrCreateModel();
            if (ctrl != null) {
                PageLayoutView current = (PageLayoutView) EditorHelper
                        .getNavigationService().findView(
                                doc, 10);
                // The edit transaction is opened only when no page layout view is running. The
                // finally block checks the same condition to pair endEdit with this beginEdit.
                if (current == null || !current.isLayoutRunning()) {
                    doc.beginEdit();
                }
                DoorData docc = doc.getDoor();
                try {
                    // Sheet content is guarded by its updating field instead of batch update, and
                    // the finally block resets whichever guard was set.
                    if (docc instanceof SheetContent) {
                        ((SheetContent) docc).updating = true;
                    } else {
                    	docc.setBatchUpdate(true);
                    }
                    CellLookup.insertRun(doc, document,
                            contentRef.getStartRow(doc), 1, ctrl);
                    TextRun run = contentRef.getElementAt(
                            doc, contentRef.getFirstRow(doc));
                    ((FtRangeAttr) run).setEnd(run
                            .getStartPosition(doc)
                            + ctrl.getSpanLength(doc));
                } finally {
                    if (current == null || !current.isLayoutRunning()) {
                        doc.endEdit();
                    }
                    if (docc instanceof SheetContent) {
                        ((SheetContent) docc).updating = false;
                    } else {
                    	docc.setBatchUpdate(false);
                    }
                }
            }
            controller = ctrl;
            if (textLayout == null) {
                // Inside this branch the object type is always 19, so the direction is always 2.
                int direction = objectType == 19 ? 2 : 0;
                textLayout = new TextFrame(contentRef, edit.getTextUI()
                        .getRootView(), doc, solidObject,
                        (short) direction, (short) 2);
                notifyLayout(edit, textLayout);
                textLayout.setKeepLines(true);
            }
            // A host change always forces a shape refresh, even when the caller passed refresh as
            // false.
            if(doc != textLayout.getHost()) {
            	textLayout.rebindHost(doc);
            	refresh = true;
            }

            // A width of -1, as passed by rotateText, keeps the current fixed size. For exactly
            // plus or minus PI/2 the width and height are swapped.
            if (width != -1 && objectType == 19) {
                if (angle == (Math.PI / 2.0) || angle == (-Math.PI / 2.0)) {
                    textLayout.setFixedWidth(height);
                    textLayout.setFixedHeight(width);
                } else {
                    textLayout.setFixedWidth(width);
                    textLayout.setFixedHeight(height);
                }
            }
            textLayout.setRotation(angle);
            if (refresh) {
                textLayout.refreshShape();
            }
        }
    }

    @Override
    public void insertHyperlink(String text, int width, int height, double textHorizontalMode, String hyperlink)
    {
    	TextEditor edit = getLayer();
        DocumentModel doc = findTextHolder();
        contentRef = getOrCreateModel();
        layoutShape(edit, doc, 0, 0, width, height, EditorHelper.getBorderService().getScale(edit), false, true, false);
        
        long beginPos = contentRef.getStartPosition(doc);
        long endPos;
        if (SelectionUtil.isSelectionLocked(edit)) {
            // With a locked selection the hyperlink is applied at the position just before the
            // range end, e.g. an end of 20 gives 19 for both ends.
            beginPos = contentRef.getEndPosition(doc) - 1;
            endPos = beginPos;
        } else {
            beginPos = edit.getSelectionStart();
            endPos = edit.getSelectionEnd();
        }
        ((FormatController) edit.getController()).setHyperlink(edit, beginPos, endPos, text, hyperlink != null, hyperlink);

        if (textLayout == null) {
            textLayout = createTextLayout(false);
        }
        if (doc != textLayout.getHost() && !isLocked()
                && edit.getContext().getEditState().mode == 0) {
            textLayout.rebindHost(doc);
        }
        
        textLayout.setContent(contentRef);
        textLayout.setRotation(0);
        textLayout.refreshShape();
    }

    /**
     * 设置文本，并对文本进行放置
     */
    public void setTextAndPlace(String text, float loc, float width,
            double textHorizontalMode)
    {
        DocumentModel doc = findTextHolder();
        if (controller == null) {
            // The direction for a new leaf is read from the document settings. An existing leaf is
            // reused with the new characters.
            int direction = docSettings.getAttribute(
                    new short[0], 268435470);
            controller = new TextLeaf(direction, text, doc);
        } else {
            char[] chars = text.toCharArray();
            controller.setText(chars);
        }
        
        placeText(controller, loc, width, textHorizontalMode);
    }

    public void setTextAtPoints(String text, double textHorizontalMode, CellRef textStart, CellRef line, CellRef contentStart)
    {
        DocumentModel doc = findTextHolder();
        if (controller == null) {
            int direction = docSettings.getAttribute(new short[0],
                    268435470);
            controller = new TextLeaf(direction, text, doc);
        } else {
            char[] chars = text.toCharArray();
            controller.setText(chars);
        }
        
        placeAtPoints(controller, textHorizontalMode, textStart, line, contentStart);
    }

    @Override
    public void placeText(TextRun contRef, float width, float height,
            double textHorizontalMode)
    {
        applyContent(contRef, width, height, true, textHorizontalMode, true);
    }

    @Override
    public void placeTextResize(TextRun contRef, float width, float height, boolean resize, double textHorizontalMode)
    {
        applyContent(contRef, width, height, resize, textHorizontalMode, true);
    }

    public void placeContent(TextRun ctrl, float width, float height, double angle)
    {
        applyContent(ctrl, width, height, true, angle, false);
    }

    /** 设置文本内容，并进行放置 */
    private void applyContent(TextRun ctrl, float width, float height,
            boolean resize, double textHorizontalMode, boolean refresh)
    {
        // Content changes are serialized on the document data, separately from the instance lock
        // used by applyEdit.
        synchronized (document) {
            boolean ctFrom = true;
            TextEditor edit = getLayer();
            DocumentModel model = findTextHolder();

            contentRef = getOrCreateModel();
            if (ctrl instanceof RowSpanElement) {
                // ctFrom becomes false when the passed range replaces the current content. The
                // layout is then pointed at the new range below.
                ctFrom = ctrl == contentRef;
                contentRef = (RowSpanElement) ctrl;

                if (objectType == 7
                        || objectType == 24) {

                	TextRun opraContentCR = contentRef.getElementAt(model, contentRef.getStartRow(model));
                    // The placeholder is filled only when the first row of the range ends at
                    // position 0 or before it.
                    if (opraContentCR != null && opraContentCR.getEndPosition(model) <= 0 ) {
                        model.fillPlaceholder(model, contentRef);
                    }
                }
            } else {
                controller = (TextLeaf) ctrl;
            }
            if (ctrl instanceof TextLeaf) {
                try {
                    model.beginEdit();
                    CellLookup.insertRun(model, document,
                            contentRef.getStartRow(model), 1, ctrl);
                    TextRun run = contentRef.getElementAt(
                            model, contentRef.getFirstRow(model));
                    ((FtRangeAttr) run).setEnd(run
                            .getStartPosition(model)
                            + controller.getSpanLength(model));
                } finally {
                    model.endEdit();
                }
            }
            if (textLayout == null) {
                short args[] = getLayoutArgs();
                textLayout = new TextFrame(contentRef, edit.getTextUI().getRootView(), model,
                        solidObject, args[0], args[1], false);
                if(isTextFrame()) {
                	textLayout.setShape(getSolidObject());
                	edit.getTextUI().getRootView().bindShape(getSolidObject());
                }
                notifyLayout(edit, textLayout);
            }
            if (!ctFrom) {
            	textLayout.setContent(contentRef);
            }

            if(model != textLayout.getHost()) {
            	textLayout.rebindHost(model);
            }
            
            // A width of -1 skips shape scaling and keeps the current shape size.
            if (width != -1) {
                EditorHelper.applyShapeScaleTo(
                        model, contentRef, width, height, resize);
            }
			textLayout.setContent(contentRef);
			textLayout.setRotation(textHorizontalMode);
			if (refresh) {
				textLayout.refreshShape();
			}

        }
    }

}
