package app.editor.input;

import app.geom.render.LayoutNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.core.doc.view.SelectionLayer;
import app.core.doc.view.SmartArtData;
import app.text.layout3.LayoutElement;
import app.text.layout3.TextFrame;
import app.text.layout3.TextObject;
import app.style2.WpDocument;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextAutoFitter;
import app.slide.view.SlideEditorPanel;
import app.border2.BorderResolver;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.text.util.BorderUtil;
import app.drawing.style.ShapeStyle;
import app.clipboard.ShapeEditView;
import app.shape.edit.ShapeController;
import app.layout4.JalsaLioSync;
import game.commonkit.ChartUtils;
import game.commonkit.NumberMath;
import game.commonkit.ObjectRenderUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.JustSaver;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class TextContent extends DoorObject implements JustSaver, SmartArtData {
    protected int objectType;
    protected transient DoorData document;
    protected transient TextEditor frame;
    protected transient boolean dirty;
    protected byte align = -1;

    protected transient float cachedWidth = Float.MAX_VALUE;
    private transient boolean measuring;
    private transient float[] contentSize = new float[2];
    private transient boolean autoFit;
    private transient boolean busy;
    protected transient TextFrame textLayout;
    protected transient ISolidObject solidObject;
    private transient boolean fromShape;
    protected transient RowSpanElement cursorPos;
    protected transient int editMode = 0;
    private transient boolean editActive = false;
    protected transient long lastUpdate;
    transient Rectangle2D.Float bounds2 = new Rectangle2D.Float();
    protected transient RowSpanElement contentRef;
    protected transient AttrTable docSettings;
    protected transient AllChartsPanel frameListener;
    private transient boolean autoSize = true;
    private transient boolean layoutPending;

    /**
     * Null-safe at both levels: a missing editor or selection controller leaves the lock state as
     * it is.
     */
    protected void unlockEditor(TextEditor editor) {
        if(editor != null) {
            SelectionLayer layer = editor.getSelectionController();
            if(layer != null) {
                layer.setLocked(false);
            }
        }
    }

    /**
     * Null-safe like unlockEditor; only the selection controller's lock flag is changed.
     */
    protected void lockEditor(TextEditor editor) {
        if(editor != null) {
            SelectionLayer layer = editor.getSelectionController();
            if(layer != null) {
                layer.setLocked(true);
            }
        }
    }

    @Override
    public void render(CellRef cell) {
        TextEditor editor = this.getLayer();
        DocumentModel model = this.findTextHolder();
        model.bindRange(model, this.getOrCreateModel());

        // While editing, the format is applied directly inside a begin/end update pair. Otherwise
        // the paint service handles the range.
        if(this.isEditing()) {
            editor.beginUpdate();
            model.applyFormat(this.contentRef.getStartPosition(model), this.contentRef.getSpanLength(model), cell);
            editor.endUpdate();
        } else if(this.textLayout == null) {
            EditorHelper.getPaintService().paintRange(model, this.contentRef, cell);
            this.textLayout = this.getTextLayout();
        } else {
            try {
                // Notification is switched off only around the paint call, so the editor does not
                // react to each change it makes.
                editor.setNotifying(false);
                EditorHelper.getPaintService().paintRange(model, this.contentRef, cell);
                editor.setNotifying(true);
            } finally {
                // The layout is moved to the current model only when it points elsewhere, the
                // object is not locked, and the edit state is at level zero. In any other state
                // the old host is kept.
                if(model != this.textLayout.getHost()) {
                    AppContext2 context = editor.getAppContext();
                    if(!this.isLocked() && context != null && context.getEditState().level == 0) {
                        this.textLayout.rebindHost(model);
                    }
                }

                // This runs in the finally block, so the shape is refreshed even if painting
                // throws.
                this.textLayout.refreshShape();
            }
        }

    }

    @Override
    public CellRef getCursorAt(long offset) {
        Object first = null;
        Object second = null;
        DocumentModel model = this.findTextHolder();
        CellRef cell;
        if(this.isEditing()) {
            cell = model.getRunAt(offset).toCellRef();
        } else {
            cell = model.getRunAt(offset).toCellRef();
        }

        return cell;
    }

    public void setCaretIndex(int index) {
        this.textLayout.setPadding(index);
    }

    @Override
    public void applyDelete(CellRef cell) {
        TextEditor editor = this.getLayer();
        DocumentModel model = this.findTextHolder();
        AppContext2 context = editor.getAppContext();
        if(this.isEditing()) {
            EditorHelper.getPaintService().deleteRange(model, this.contentRef, cell);
            // The editing branch uses the same rebind rule as the non-editing branch, but without
            // suspending notification.
            if(model != this.textLayout.getHost() && !this.isLocked() && context != null && context.getEditState().level == 0) {
                this.textLayout.rebindHost(model);
            }

            this.textLayout.refreshShape();
        } else if(this.textLayout == null) {
            EditorHelper.getPaintService().deleteRange(model, this.contentRef, cell);
            this.textLayout = this.getTextLayout();
        } else {
            try {
                editor.setNotifying(false);
                EditorHelper.getPaintService().deleteRange(model, this.contentRef, cell);
                editor.setNotifying(true);
            } finally {
                if(model != this.textLayout.getHost() && !this.isLocked() && context != null && context.getEditState().level == 0) {
                    this.textLayout.rebindHost(model);
                }

                this.textLayout.refreshShape();
            }
        }

    }

    /**
     * This only acts outside editing. The layout is created before the try so that the finally
     * block can always use it.
     */
    public void insertText(CellRef cell) {
        TextEditor editor = this.getLayer();
        DocumentModel model = this.findTextHolder();
        if(!this.isEditing()) {
            if(this.textLayout == null) {
                this.textLayout = this.getTextLayout();
            }

            try {
                editor.setNotifying(false);
                EditorHelper.getPaintService().insertRange(model, this.contentRef, cell);
                editor.setNotifying(true);
            } finally {
                if(model != this.textLayout.getHost()) {
                    AppContext2 context = editor.getAppContext();
                    if(!this.isLocked() && context != null && context.getEditState().level == 0) {
                        this.textLayout.rebindHost(model);
                    }
                }

                this.textLayout.refreshShape();
            }
        }

    }

    @Override
    public CellRef getTextRange() {
        Object pending = null;
        CellRef cell;
        if(this.isEditing()) {
            cell = this.contentRef.asCursor();
        } else {
            // Outside editing, the content reference is rebuilt before the cursor is taken. Inside
            // editing, the existing reference is reused.
            this.contentRef = this.getOrCreateModel();
            cell = this.contentRef.asCursor();
        }

        return cell;
    }

    @Override
    public JComponent getEditor() {
        return this.getLayer();
    }

    /**
     * Editability is the autoSize flag, which setEditable writes. It starts as true.
     */
    @Override
    public boolean canEdit() {
        return this.autoSize;
    }

    public void setEditable(boolean editable) {
        this.autoSize = editable;
    }

    @Override
    public int getClickMode() {
        return 1;
    }

    @Override
    public void setTextOffset(long offset) {
        this.lastUpdate = offset;
    }

    @Override
    public long getTextBaseline() {
        // The offset is taken from the model whenever the object is not linked, is excluded, or
        // has no layout yet. Otherwise it comes from the layout start for this document. In both
        // cases the stored lastUpdate offset is added.
        if(!ObjectRenderUtil.isLinked(this.solidObject) || BorderUtil.isExcluded(this.solidObject) || this.textLayout == null) {
            this.contentRef = this.getOrCreateModel();
            return this.contentRef.getStartPosition(this.findTextHolder()) + this.lastUpdate;
        } else {
            return this.textLayout.getStartPos(this.getLayer().getDocumentId()) + this.lastUpdate;
        }
    }

    protected boolean layoutShape(TextEditor editor, DocumentModel model, float x, float y, float width, float height, float scale, boolean scaleChanged, boolean updateBounds, boolean rotationChanged) {
        boolean sizeChanged = this.needsLayout(model, width, height, scale);
        boolean result = false;
        // Layout is suspended for the whole resize and resumed in the finally block, even if a
        // step throws.
        model.getLayoutState().setSuspended(true);

        try {
            float minSize = 2.0F;
            if(this.isTextFrame()) {
                float insetLeft = this.getInsetLeft();
                float insetTop = this.getInsetTop();
                float insetBottom = this.getInsetBottom();
                float insetRight = this.getInsetRight();
                // Frame sizes are in unscaled units. For example, a width of 200 at scale 2 gives
                // 100.
                float frameWidth = width / scale;
                float frameHeight = height / scale;
                // A non-positive size is replaced by minSize (2), so the frame never collapses to
                // zero or a negative width.
                if(frameWidth <= 0.0F) {
                    frameWidth = minSize;
                }

                if(frameHeight <= 0.0F) {
                    frameHeight = minSize;
                }

                if(sizeChanged) {
                    result = true;
                }

                // The frame is pushed even when the size is unchanged if either attribute resolves
                // to 2.
                if(sizeChanged || this.resolveBaseAttr() == 2 || this.resolveAttrIndex() == 2) {
                    SelectionUtil.updateShapeFrame(model, this.contentRef, frameWidth, frameHeight, insetRight, insetLeft, insetBottom, insetTop);
                }
            } else {
                float left = MathUtil.toPixel(this.getInsetLeft() * scale);
                float top = MathUtil.toPixel(this.getInsetTop() * scale);
                float bottom = MathUtil.toPixel(this.getInsetBottom() * scale);
                float right = MathUtil.toPixel(this.getInsetRight() * scale);
                int alignKind = this.getAlignKind();
                boolean horizontal = alignKind == 0 || alignKind == 4;
                boolean padBorder = this.solidObject != null?this.solidObject.getObjectType() == 13:false;
                boolean hasFontStyle = this.getValueFor(this.contentRef).getFontStyle() > 0;
                float editorX;
                float editorY;
                if(x == -1.0F) {
                    editorX = editor.getX();
                    editorY = editor.getY();
                } else {
                    editorX = x + left;
                    editorY = y + right;
                }

                float innerWidth = width - left - top;
                float innerHeight = height - bottom - right;
                int fixedWidth = -1;
                int fixedHeight = -1;
                if(this.objectType != 12 && this.objectType != 14 && this.objectType != 10) {
                    float baseline = this.getBaseline();
                    // When the inner width is narrower than the scaled baseline, the editor width
                    // is fixed to a value that splits the shortfall in half. For example,
                    // innerWidth 40, left+top 10, and baseline*scale 60 give 40 + 10 - 10 = 40.
                    if(innerWidth < baseline * scale) {
                        fixedWidth = (int)(innerWidth + left + top - (baseline * scale - innerWidth) / 2.0F);
                    }
                } else if(this.objectType == 14 || this.objectType == 10 || this.objectType == 12 && this.solidObject.getObjectType() != 10 && !this.solidObject.isJalsaLio()) {
                    float baseline = this.getBaseline();
                    if(this.solidObject.isJalsaLio()) {
                        // For JalsaLio, the largest decoration extent among the layout elements
                        // raises the baseline, so the minimum size also covers decorations.
                        float maxExtent = 0.0F;
                        if(this.textLayout != null) {
                            LayoutNode node = this.textLayout.getFirst();

                            while(node != null) {
                                if(node instanceof LayoutElement) {
                                    TextObject decoration = ((LayoutElement)node).getDecoration();
                                    if(decoration != null && decoration.getExtent() > maxExtent) {
                                        maxExtent = decoration.getExtent();
                                    }
                                }

                                node = node.getPrevious();
                            }
                        }

                        baseline = Math.max(baseline, maxExtent);
                    }

                    if(horizontal) {
                        // A baseline of 1 or less never fixes the size. Above that, the editor is
                        // widened (or made taller) to the scaled baseline. Rotated JalsaLio is
                        // excluded unless the type is 12.
                        if(baseline > 1.0F && innerWidth < baseline * scale) {
                            if(this.objectType == 12) {
                                fixedWidth = (int)(baseline * scale);
                            } else if(!this.solidObject.isJalsaLio() || this.solidObject.getTotalAngle() == 0.0F) {
                                fixedWidth = (int)(baseline * scale);
                            }
                        }
                    } else if(baseline > 1.0F && innerHeight < baseline * scale) {
                        if(this.objectType == 12) {
                            fixedHeight = (int)(baseline * scale);
                        } else if(!this.solidObject.isJalsaLio() || this.solidObject.getTotalAngle() == 0.0F) {
                            fixedHeight = (int)(baseline * scale);
                        }
                    }
                }

                float frameWidth = innerWidth / scale;
                float frameHeight = innerHeight / scale;
                if(frameWidth <= 0.0F) {
                    frameWidth = minSize;
                }

                if(frameHeight <= 0.0F) {
                    frameHeight = minSize;
                }

                if(sizeChanged) {
                    result = true;
                }

                // For non-text frames, a forced update on attribute value 2 also needs a solid
                // object that is not a free table. A plain size change always updates.
                if(sizeChanged || (this.resolveBaseAttr() == 2 || this.resolveAttrIndex() == 2) && this.getSolidObject() != null && !this.getSolidObject().isPGFreeTable()) {
                    if(this.objectType != 7 && this.objectType != 24) {
                        boolean jalsaLio = this.solidObject != null?this.solidObject.isJalsaLio():false;

                        // In slide view, non-JalsaLio shapes with align kind 1 to 3 take their
                        // frame from the default text size, with no insets. This only happens
                        // while the default height minus right and bottom stays positive.
                        // Otherwise the calculated frame is used.
                        if(this.solidObject != null && ShapeUtil.isSlideViewActive() && !jalsaLio && this.solidObject.getJalsaLio_NodeType() != -2 && (alignKind == 1 || alignKind == 2 || alignKind == 3) && this.solidObject.getDefaultTextSize().getHeight() - right - bottom > 0.0D) {
                            float textWidth = (float)this.solidObject.getDefaultTextSize().getWidth();
                            float textHeight = (float)this.solidObject.getDefaultTextSize().getHeight() - right - bottom;
                            SelectionUtil.updateShapeFrame(model, this.contentRef, textWidth, textHeight, 0.0F, 0.0F, 0.0F, 0.0F);
                        } else {
                            float targetWidth = frameWidth;
                            float targetHeight = frameHeight;
                            boolean isType14 = this.objectType == 14;
                            // Types 12 and 14 use the default text size minus the unscaled insets.
                            // Type 12 always takes it. Type 14 takes each dimension only when that
                            // default dimension is negative, and otherwise keeps the calculated
                            // frame size.
                            if((this.objectType == 12 || isType14) && !this.solidObject.isJalsaLio()) {
                                float defaultWidth = (float)(this.solidObject.getDefaultTextSize().getWidth() - MathUtil.toPixel(this.getInsetLeft()) - MathUtil.toPixel(this.getInsetTop()));
                                float defaultHeight = (float)(this.solidObject.getDefaultTextSize().getHeight() - MathUtil.toPixel(this.getInsetRight()) - MathUtil.toPixel(this.getInsetBottom()));
                                if(isType14) {
                                    targetWidth = defaultWidth < 0.0F?defaultWidth:targetWidth;
                                    targetHeight = defaultHeight < 0.0F?defaultHeight:targetHeight;
                                } else {
                                    targetWidth = defaultWidth;
                                    targetHeight = defaultHeight;
                                }
                            }

                            SelectionUtil.updateShapeFrame(model, this.contentRef, targetWidth, targetHeight, 0.0F, 0.0F, 0.0F, 0.0F);
                        }
                    } else {
                        // Types 7 and 24 are scaled to the frame rather than reframed.
                        EditorHelper.applyShapeScaleTo(model, this.contentRef, frameWidth, frameHeight, true);
                    }
                }

                if(scaleChanged) {
                    result = true;
                }

                if(rotationChanged) {
                    result = true;
                }

                if(editor.getEditorUI().getRootView().getContent() != null && this.isEditing()) {
                    // When the layout is refreshed here, the result is reset to false, so callers
                    // do not refresh a second time.
                    if(updateBounds && this.textLayout != null && (scaleChanged || sizeChanged || rotationChanged || this.getSolidObject() != null && this.getSolidObject().isPGFreeTable() || this.getSolidObject() != null && this.getSolidObject().getRecalcText())) {
                        result = false;
                        this.textLayout.refreshShape();
                    }

                    // Without a fixed size, the preferred size is used. Type 13 objects add 2 px
                    // to each side, and a positive font style adds 4 px to the width only.
                    editor.setBounds((int)editorX, (int)editorY, fixedWidth != -1?fixedWidth:editor.getEditorUI().getPreferredSize(editor).width + (padBorder?2:0) + (hasFontStyle?4:0), fixedHeight != -1?fixedHeight:editor.getEditorUI().getPreferredSize(editor).height + (padBorder?2:0));
                }
            }
        } finally {
            // The matching resume for the suspension above. It must stay in the finally block, or
            // a failure would leave layout suspended.
            model.getLayoutState().setSuspended(false);
        }

        return result;
    }

    // Tells whether the insets or the text size no longer match the stored layout.
    private boolean needsLayout(DocumentModel model, float width, float height, float scale) {
        if(this.isTextFrame()) {
            float insetLeft = this.getInsetLeft();
            float insetTop = this.getInsetTop();
            float insetBottom = this.getInsetBottom();
            float insetRight = this.getInsetRight();
            float frameWidth = width / scale;
            float frameHeight = height / scale;
            float[] origin = this.getTextOrigin(model);
            float[] bounds = this.getTextBounds(model);
            // The insets are compared with the stored bounds in this order: right, bottom, left,
            // top. Any mismatch forces a layout before the sizes are checked.
            if(insetRight == bounds[0] && insetBottom == bounds[1] && insetLeft == bounds[2] && insetTop == bounds[3]) {
                int baseAttr = this.resolveBaseAttr();
                int attrIndex = this.resolveAttrIndex();
                // Linked objects treat both attributes as 0, so both size checks always apply to
                // them.
                if(this.solidObject != null && ObjectRenderUtil.isLinked(this.solidObject)) {
                    baseAttr = 0;
                    attrIndex = 0;
                }

                int orientation = this.getOrientation();
                // Orientations other than 0 and 4 swap which attribute guards width and which
                // guards height.
                if(orientation != 0 && orientation != 4) {
                    // Differences under 1 unit are ignored. For example, an origin of 100.4
                    // against a frame of 101 does not trigger a layout.
                    if(baseAttr != 2 && Math.abs(origin[1] - frameHeight) >= 1.0F) {
                        return true;
                    }

                    if(attrIndex != 2 && Math.abs(origin[0] - frameWidth) >= 1.0F) {
                        return true;
                    }
                } else {
                    if(baseAttr != 2 && Math.abs(origin[0] - frameWidth) >= 1.0F) {
                        return true;
                    }

                    if(attrIndex != 2 && Math.abs(origin[1] - frameHeight) >= 1.0F) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        } else {
            float[] bounds = this.getTextBounds(model);
            // Apart from types 7 and 24, any nonzero stored bound means the non-frame layout is
            // out of date.
            if(this.objectType != 7 && this.objectType != 24 && (bounds[0] != 0.0F || bounds[1] != 0.0F || bounds[2] != 0.0F || bounds[3] != 0.0F)) {
                return true;
            } else {
                float left = MathUtil.toPixel(this.getInsetLeft() * scale);
                float top = MathUtil.toPixel(this.getInsetTop() * scale);
                float bottom = MathUtil.toPixel(this.getInsetBottom() * scale);
                float right = MathUtil.toPixel(this.getInsetRight() * scale);
                float innerWidth = width - left - top;
                float innerHeight = height - bottom - right;
                float frameWidth = innerWidth / scale;
                float frameHeight = innerHeight / scale;
                float[] origin = this.getTextOrigin(model);
                int baseAttr = this.resolveBaseAttr();
                int attrIndex = this.resolveAttrIndex();
                if(this.solidObject != null && ObjectRenderUtil.isLinked(this.solidObject)) {
                    baseAttr = 0;
                    attrIndex = 0;
                }

                int flag = 0;
                int alignKind;
                // The align kind is used when a solid object exists. Without one, the orientation
                // decides the axis.
                if(this.getSolidObject() != null) {
                    alignKind = this.getAlignKind();
                } else {
                    alignKind = this.getOrientation();
                }

                if(alignKind != 0 && alignKind != 4) {
                    if(baseAttr != 2 && Math.abs(origin[1] - frameHeight) >= 1.0F) {
                        return true;
                    }

                    if(attrIndex != 2 && Math.abs(origin[0] - frameWidth) >= 1.0F) {
                        return true;
                    }
                } else {
                    if(baseAttr != 2 && Math.abs(origin[0] - frameWidth) >= 1.0F) {
                        return true;
                    }

                    if(attrIndex != 2 && Math.abs(origin[1] - frameHeight) >= 1.0F) {
                        return true;
                    }
                }

                return false;
            }
        }
    }

    public void propagateJalsaLio(boolean enable, JComponent component) {
        IShapeMediator mediator = null;
        // The mediator is found from the component kind. App types 2 and 0 of ShapeEditView are
        // read differently, and property 21 is used for a hub. With no mediator, nothing happens.
        if(component instanceof TextEditor) {
            mediator = ((TextEditor)component).getMediator();
        } else if(component instanceof ShapeEditView && ((ShapeEditView)component).getAppType() == 2) {
            mediator = ((ShapeEditView)component).getMediator();
        } else if(component instanceof ObjectMediatorHub) {
            mediator = (IShapeMediator)((ObjectMediatorHub)component).getProperty(21, (Object)null);
        } else if(component instanceof ShapeEditView && ((ShapeEditView)component).getAppType() == 0) {
            mediator = ((ShapeView)component).getMediator();
        }

        if(mediator == null) {
            return;
        }

        // Only JalsaLio with node type 4 propagates. Any other object returns without changes.
        if(this.solidObject != null && this.solidObject.isJalsaLio() && this.solidObject.getJalsaLio_NodeType() == 4) {
            TextEditor smartEditor;
            // The passed editor is used directly only for mediator app type 1. Otherwise one is
            // looked up for this document and object type.
            if(mediator.getAppType() == 1 && component instanceof TextEditor) {
                smartEditor = (TextEditor)component;
            } else {
                smartEditor = EditorHelper.getPaintService().findEditor(this.document, this.objectType);
            }

            DocumentModel model = this.findTextHolder();
            if(smartEditor == null || model == null) {
                return;
            }

            CellFormat format = model.getCellFormat();
            long start = this.getSelectionStart();
            long end = this.getSelectionEnd();
            long offset = start;
            this.getHostGraph();
            smartEditor.beginUpdate();
            boolean notifyEnabled = model.isNotifyEnabled();
            // Model notification is switched off while the runs are flagged, and the earlier
            // setting is restored in the finally block.
            model.setNotifyEnabled(false);
            boolean suspended = ((ShapeController)mediator).isSuspended();

            try {
                // When the controller is suspended, the runs are not flagged, but the JalsaLio
                // sync is still attached or detached.
                if(!suspended) {
                    boolean cleared = false;

                    long next;
                    // The selection is walked run by run. Only single-character runs with a level
                    // above 0 get the flag, and each one fires a change event of kind 4 over that
                    // run.
                    for(; offset < end; offset = next) {
                        TextRun run = model.getRunAt(offset);
                        next = run.getEndOffset(model);
                        if(next - offset == 1L && format.getLevelE(run) > 0) {
                            ((FtRangeAttr)run).setDirty(enable);
                            model.fireChangedUpdate(model.createChangeEvent(model, offset, next - offset, 4, 0));
                            if(!enable) {
                                cleared = true;
                            }
                        }
                    }
                }

                JalsaLioSync sync = ((WpDocument)model).getJalsaLioSync();
                if(enable) {
                    smartEditor.attachJalsaLio(sync);
                } else {
                    // Detaching also resets the sync range. Attaching keeps the range as it is.
                    smartEditor.detachJalsaLio(sync);
                    sync.resetRange();
                }
            } finally {
                model.setNotifyEnabled(notifyEnabled);
            }

            smartEditor.endUpdate();
            this.releaseHostGraph(model);
        }

    }

    @Override
    public void beginEdit(JComponent component, float x, float y, float width, float height, double rotation, float scale) {
        // JalsaLio propagation is enabled before editing state and layout are set up.
        this.propagateJalsaLio(true, component);
        this.setNeedsRefresh(false);
        if(this.isTextFrame()) {
            this.beginEditing(component, x, y, width, height, rotation, scale);
        } else {
            this.setEditing(true);
            TextEditor editor = this.getLayer();
            this.setHostView(editor);
            editor.setOpaque(false);
            boolean refresh = false;
            editor.setTextContent(this);
            DocumentModel model = this.findTextHolder();
            if(this.solidObject != null) {
                this.solidObject.setJalsaLioToShape(false);
                this.solidObject.pauseAdjustByShape(false);
            }

            float editScale = scale;
            boolean handled = false;
            boolean rotationChanged = false;
            editor.setTextContent(this);
            // The scale is truncated to two decimals before it is compared. For example, 1.257
            // becomes 1.25, so changes below 0.01 do not re-apply the font scale.
            boolean scaleChanged = (int)(scale * 100.0F) / 100.0F != EditorHelper.getBorderService().getScale(editor);
            if(editor.getCellRenderer() == null) {
                editor.setCellRenderer(new AnimationListCell(editor, this.objectType));
            }

            this.contentRef = this.getOrCreateModel();
            if(this.textLayout == null) {
                refresh = true;
                this.textLayout = this.createTextLayout(false);
            }

            if(scaleChanged) {
                this.applyFontScale((double)editScale, editor);
            }

            // A rotation that differs from the layout's rotation forces a refresh after
            // layoutShape.
            if(rotation == this.textLayout.getRotation()) {
                rotationChanged = false;
            } else {
                refresh = true;
                rotationChanged = true;
            }

            this.textLayout.setRotation(rotation);
            this.notifyLayout(editor, this.textLayout);
            this.textLayout.applyBullet(model);
            this.textLayout.setVertical(this.dirty);
            this.layoutShape(editor, model, x, y, width, height, editScale, scaleChanged, true, rotationChanged);

            if(refresh) {
                this.textLayout.refreshShape();
            }

            AppContext2 context = editor.getAppContext();
            if(editor.getCaret() != null && context != null) {
                ObjectMediatorHub hub = context.getSpreadsheet();
                if(hub != null && this.objectType == 7) {
                    // Type 7 hides the caret when the current row or column of the sheet is
                    // locked. An unlocked type 7 leaves the caret's visibility as it is, and other
                    // types make it visible.
                    if(hub != null && this.objectType == 7 && (((SpreadsheetView)hub.getProperty(23, (Object)null)).getSheetModel().isRowLocked((Integer)hub.getProperty(8, (Object)null)) || ((SpreadsheetView)hub.getProperty(23, (Object)null)).getSheetModel().isColumnLocked((Integer)hub.getProperty(10, (Object)null)))) {
                        editor.getCaret().setVisible(false);
                    }
                } else {
                    editor.getCaret().setVisible(true);
                }

                // In app kind 2, caret placement and chart commit are skipped while a
                // drag-and-drop is in progress.
                if(context.getAppKind() != 2 || context.getShapeMediator() == null || context.getShapeMediator().getView() == null || !context.getShapeMediator().getView().isDndDragging()) {
                    if(ChartUtils.hasMainChartEditor(context) && this.frame != null && this.frame.getEditorUI() != null && this.frame.getEditorUI().getRootView() != null) {
                        TextFrame layout = this.getTextLayout();
                        // A layout that has lost its host is reinitialised on the frame's root
                        // view before the caret is placed.
                        if(layout != null && layout.getHost() == null) {
                            layout.reinitLayout(this.frame.getEditorUI().getRootView());
                        }
                    }

                    // The caret starts at the computed text baseline offset.
                    editor.getCaret().setDot(this.getTextBaseline());
                    if(context.getAppKind() == 2 && (SelectionUtil.isPrimaryEditMode(this.frame.getViewMode()) || SelectionUtil.isSecondaryEditMode(this.frame.getViewMode()))) {
                        SlideEditorPanel panel = (SlideEditorPanel)ShapeUtil.getDocumentOf(this.frame.getDocumentId()).getEditorPanel();
                        // In either edit view mode, an open chart editor in mode 1 with dirty or
                        // pending state is committed when editing starts.
                        if(panel.getChartEditor() != null && panel.getChartEditor().getMode() == 1 && (panel.getChartEditor().isDirty() || panel.getChartEditor().isPending())) {
                            panel.getChartEditor().commit();
                        }
                    }
                }
            }

            editor.validateLayout();
            this.attachView(component, this.getSolidObject());
            // Type 7 editors are not added to the component, and they get no focus request or
            // revalidation.
            if(this.objectType != 7) {
                component.add(editor, 0);
                // No focus is requested in batch mode.
                if(!AppContext2.batchMode) {
                    editor.requestFocusLater();
                }

                editor.revalidate();
            }

            // Free tables do not start editing here.
            if(this.getSolidObject() != null && !this.getSolidObject().isPGFreeTable()) {
                editor.startEditing();
            }
        }

    }

    protected void attachView(JComponent component, ISolidObject object) {
        ShapeView view = null;
        if(component instanceof TextEditor) {
            view = ((TextEditor)component).getMediator().getView();
        } else if(component instanceof ShapeEditView && ((ShapeEditView)component).getAppType() == 2) {
            view = (ShapeEditView)component;
        } else if(component instanceof ObjectMediatorHub) {
            view = ((IShapeMediator)((ObjectMediatorHub)component).getProperty(21, (Object)null)).getView();
        } else if(component instanceof ShapeEditView && (((ShapeEditView)component).getAppType() == 0 || ((ShapeEditView)component).getAppType() == 3)) {
            view = (ShapeView)component;
        }

        // Shapes flagged as JalsaLio-to-shape refresh their layout before the text is laid out.
        if(object != null && object.isJalsaLioToShape()) {
            this.textLayout.refreshShape();
        }

        TextAutoFitter.layoutText(object, view, 2);
        DocumentModel model = this.findTextHolder();
        // Text frames also rebuild their layout after autofit.
        if(this.isTextFrame()) {
            this.createLayout(model, true);
        }

    }

    protected void applyFontScale(double scale, TextEditor editor) {
        // Text frames are not font-scaled here.
        if(!this.isTextFrame()) {
            ShapeStyle style = new ShapeStyle();
            float value;
            if(EditorHelper.isGroupF(this.objectType)) {
                value = (float) NumberMath.round(scale, (double) 2.0F);
            } else {
                value = (float)scale;
            }

            // The scale is stored as a short percentage. For group F types, the 0.005 offset stops
            // a value such as 124.9999 from truncating to 124 when it is cast.
            style.setScale((short)((int)(value * 100.0F + (EditorHelper.isGroupF(this.objectType)?0.005D:0.0D))));
            EditorHelper.getBorderService().applyStyle(editor, this, style);
        }

    }

    @Override
    public void insertTextBlock(String text) {
        if(this.isEditing()) {
            TextEditor editor = this.getLayer();
            DocumentModel model = this.findTextHolder();
            // The default insert point is one before the end of the content range.
            long position = this.contentRef.getEndPosition(model) - 1L;
            if(this.getSolidObject() != null && this.getSolidObject().isPGFreeTable()) {
                long rangeEnd = BorderResolver.getRangeEnd(editor, this.contentRef.getStartPosition(model));
                // A range end of -1 means none was found, so the default position is kept.
                if(rangeEnd != -1L) {
                    position = rangeEnd;
                }
            }

            editor.getCaret().moveDot(position);
            // App kind 2 applies the text with options. Other kinds clear the selection, apply the
            // text, and insert it at the position.
            if(this.frame != null && this.frame.getAppContext().getAppKind() == 2) {
                SelectionUtil.applyTextWithOptions(text, editor, true, true);
            } else {
                editor.clearSelection();
                SelectionUtil.applyText(text, editor);
                editor.insertString(text, text, position, false);
            }
        }

    }

    @Override
    public void replaceTextAtCursor(String text) {
        if(this.isEditing()) {
            TextEditor editor = this.getLayer();
            DocumentModel model = this.findTextHolder();
            // Inserts at the caret unless a free table gives a range end.
            long position = editor.getCaretOffset();
            if(this.getSolidObject() != null && this.getSolidObject().isPGFreeTable()) {
                long rangeEnd = BorderResolver.getRangeEnd(editor, this.contentRef.getStartPosition(model));
                if(rangeEnd != -1L) {
                    position = rangeEnd;
                }
            }

            editor.clearSelection();
            SelectionUtil.applyText(text, editor);
            editor.insertString(text, text, position, false);
        }

    }

    @Override
    public void insertTextRange(String text) {
        if(this.isEditing()) {
            TextEditor editor = this.getLayer();
            DocumentModel model = this.findTextHolder();
            long start = this.contentRef.getStartPosition(model);
            // The range runs from the content start to one before its end. A free-table range end
            // replaces only the end.
            long end = this.contentRef.getEndPosition(model) - 1L;
            if(this.getSolidObject() != null && this.getSolidObject().isPGFreeTable()) {
                long rangeEnd = BorderResolver.getRangeEnd(editor, this.contentRef.getStartPosition(model));
                if(rangeEnd != -1L) {
                    end = rangeEnd;
                }
            }

            if(this.frame != null && this.frame.getAppContext().getAppKind() == 2) {
                DocumentViewUtils.applyToRange(text, editor, true, true, start, end);
            } else {
                editor.clearSelection();
                DocumentViewUtils.applyToRange(text, editor, true, false, start, end);
                editor.insertString(text, text, end, false);
            }
        }

    }
}
