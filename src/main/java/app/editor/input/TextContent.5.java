package app.editor.input;

import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.doc.border.BorderUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.editor.shape.index.ShapeLocator;
import app.shape.draw.TextAutoFitter;
import app.shape.draw.TextFormatUtils;
import app.style2.CellLookup;
import app.style2.SprmUtil;
import app.text.layout3.LayoutEditor;
import app.text.layout3.TextFrame;
import doc.api.smartart.SmartArtData;
import game.commonkit.CellAttributes;
import game.commonkit.ObjectRenderUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

// This file is an excerpt: part 5 of 7 of the TextContent class. It holds text-content
// editing, layout binding and alignment, and the text and style queries that go with them.
// Members used here but declared in other parts:
//   public TextFrame getTextLayout()
//   public TextFrame createTextLayout(boolean needsRefresh)
//   public RowSpanElement getOrCreateModel()
//   private RowSpanElement findSpanElement(DoorData document, DocumentModel model, int index)
//   public int getFormatMode()
//   public float[] getTextOrigin(DocumentModel model)
//   public float[] getTextBounds(DocumentModel model)
//   public float getWidth7()
//   public float getHeight5()
//   public float getScale()
//   public void setState(int state)
//   public TextEditor getLayer()
//   private DocumentModel findTextHolder()
//   public long getSelectionStart()
//   public ISolidObject getSolidObject()
//   protected void notifyLayout(TextEditor editor, TextFrame frame)
//   public boolean isTextFrame()
public class TextContent extends DoorObject
        implements JustSaver, SmartArtData {
    transient Rectangle2D.Float bounds2 = new Rectangle2D.Float();
    protected transient ISolidObject solidObject;
    protected int objectType;
    protected byte flags;
    protected transient RowSpanElement contentRef;
    protected transient DoorData document;
    protected transient boolean dirty;
    protected transient TextLeaf controller;
    protected transient TextFrame textLayout;
    protected transient float minHeight = Float.MAX_VALUE;
    protected transient int editMode = 0;
    protected transient boolean selecting;
    protected transient AttrTable docSettings;
    protected byte align = -1;
    private transient float[] contentSize = new float[2];

    private void applyContentChange(TextRun target, double size, CellRef depthAttr,
                                    CellRef rowAttr, CellRef spanAttr, boolean refreshFlag, boolean extraFlag) {
        // The whole update runs under the document's monitor, so a null document fails here with a
        // NullPointerException before anything is changed.
        synchronized (document) {
            TextRun run;
            short[] specs;
            TextEditor editor = getLayer();
            DocumentModel model = findTextHolder();
            boolean mode = true;
            // contentRef is reset from getOrCreateModel before the target is inspected. The
            // RowSpanElement branch below compares the target against this fresh element to decide
            // whether the layout must be rebound.
            contentRef = getOrCreateModel();
            if (target instanceof TextLeaf) {
                controller = (TextLeaf) target;
                // The model stays locked while the leaf is bound and the first run's end is moved.
                // The unlock sits in finally, so a failure in either step still releases the
                // model.
                try {
                    model.lock();
                    CellLookup.bindCell(model, document,
                            contentRef.getStartRow(model), 1, target);
                    run = contentRef.getRunAt(model, contentRef.getFirstRow(model));
                    ((FtRangeAttr) run).setEndPos(run.getStartPosition(model) +
                            controller.getSpanLength(model));
                } finally {
                    model.unlock();
                }
            } else {
                if (target instanceof RowSpanElement) {
                    // mode is false only when a different RowSpanElement is passed in. That case
                    // triggers the setContentRef call below, before the attributes are written.
                    mode = target == contentRef;
                    contentRef = (RowSpanElement) target;
                    if (objectType == 7 || objectType == 24) {
                        run = contentRef.getRunAt(model, contentRef.getStartRow(model));
                        // A first run that does not end past position 0 is handed to repairRange
                        // before the layout is bound to it.
                        if (run != null && run.getEndPosition(model) <= 0L)
                            model.repairRange(model, contentRef);
                    }
                }
            }
            // The layout is created once and then reused. computeSpecs supplies its initial pair
            // of alignment values.
            if (textLayout == null) {
                specs = computeSpecs();
                textLayout = new TextFrame(contentRef,
                        editor.getHolder().getLayoutEditor(),
                        model,
                        solidObject,
                        specs[0],
                        specs[1], false);
                // Text frames also register their shape with the layout editor. clearContent
                // removes it again, so the two calls must stay paired.
                if (isTextFrame()) {
                    textLayout.setShape(getSolidObject());
                    editor.getHolder().getLayoutEditor().addObject(getSolidObject());
                }
                notifyLayout(editor, textLayout);
            }
            if (!mode)
                textLayout.setContentRef(contentRef);
            CellFormat format = model.getCellFormat();
            if (objectType == 7)
                format.setDepth((AttributeSet2) depthAttr, 0);
            // The layout is rebound only when the model holding the text differs from the layout's
            // current host.
            if (model != textLayout.getHost())
                textLayout.rebindHost(model);
            Object previous = null;
            int offset = 0;
            // Each evaluate call on the format is followed by clearCache, so every later
            // evaluation starts from an empty cache. Keep that pairing for any new attribute
            // write.
            if (target instanceof RowSpanElement) {
                if (spanAttr != null) {
                    run = CellLookup.getOrCreateCell(target.getOwnerSheet(model),
                            (int) target.getFirstRow(model), 1);
                    run.setValue(format.evaluate(run, null, spanAttr), model);
                    format.clearCache();
                }
                if (rowAttr != null) {
                    int startRow = contentRef.getStartRow(null);
                    int endRow = contentRef.getEndRow(null);
                    // Rows run from startRow inclusive to endRow exclusive, so no cell is touched
                    // when the two are equal.
                    for (int row = startRow; row < endRow; ++row) {
                        run = CellLookup.getOrCreateCell(target.getOwnerSheet(model), row, 0);
                        run.setValue(format.evaluate(run, null, rowAttr), model);
                        format.clearCache();
                    }
                }
                if (depthAttr != null) {
                    target.setValue(format.evaluate(target, null, depthAttr), model);
                    format.clearCache();
                }
            } else {
                if (spanAttr != null) {
                    specs = spanAttr.getStyleAttrs(model);
                    // With no target, the attribute goes to the leaf at column 1 of the start row,
                    // and nothing happens when that cell does not exist.
                    if (target == null) {
                        specs = spanAttr.getStyleAttrs(model);
                        if (spanAttr != null) {
                            TextLeaf leaf = (TextLeaf) CellLookup.getCellAt(this.document,
                                    this.contentRef.getStartRow(model), 1);
                            if (leaf != null) {
                                leaf.setValue(this.docSettings.lookupAttr(specs, 268435470),
                                        model);
                                editor.applyStyleRef((AttributeSet2) spanAttr);
                            }
                        }
                    } else {
                        int attrIndex = this.docSettings.lookupAttr(specs, 268435470);
                        this.controller.setValue(attrIndex, model);
                    }
                }

                if (rowAttr != null) {
                    specs = rowAttr.getStyleAttrs(model);
                    int attrIndex = this.docSettings.lookupAttr(specs, 268435469);
                    TextRun[] cells = model.getCellsOf(this.contentRef);
                    // A null cell array leaves every row unchanged.
                    if (cells != null) {
                        for (int index = 0; index < cells.length; ++index) {
                            cells[index].setValue(attrIndex, model);
                        }
                    }
                }

                if (depthAttr != null) {
                    specs = depthAttr.getStyleAttrs(model);
                    int attrIndex = this.docSettings.lookupAttr(specs, 268435468);
                    this.contentRef.setValue(attrIndex, model);
                }
            }

            // The layout is always pointed at the final contentRef and given the new rotation.
            // Only the shape refresh is optional.
            this.textLayout.setContentRef(this.contentRef);
            this.textLayout.setRotation(size);
            if (refreshFlag) {
                this.textLayout.refreshShape();
            }

        }
    }

    /**
     * Both public entry points always request a shape refresh.
     */
    @Override
    public void applyContent(TextRun target, double size, CellRef depthAttr, CellRef rowAttr, CellRef spanAttr) {
        this.applyContentChange(target, size, depthAttr, rowAttr, spanAttr, true, true);
    }

    @Override
    public void applyContentWithFlag(TextRun target, double size, CellRef depthAttr,
                                     CellRef rowAttr, CellRef spanAttr, boolean extraFlag) {
        this.applyContentChange(target, size, depthAttr, rowAttr, spanAttr, true, extraFlag);
    }

    /**
     * Only a RowSpanElement target has any effect; other runs are ignored. No layout is created
     * here, so a missing layout stays missing until applyContentChange runs.
     */
    @Override
    public void attachContent(TextRun target, boolean refreshFlag) {
        DocumentModel model = findTextHolder();
        if (target instanceof RowSpanElement) {
            contentRef = (RowSpanElement) target;
            // A content element without a sheet adopts this object's document.
            if (contentRef.getSheet() == null)
                contentRef.setSheet(document);
            if (textLayout != null) {
                textLayout.setContentRef(contentRef);
                if (model != textLayout.getHost())
                    textLayout.rebindHost(model);
                if (refreshFlag)
                    textLayout.refreshShape();
            }
        }
    }

    @Override
    public TextRun getTextRun() {
        if (isContentReady()) {
            DocumentModel model = findTextHolder();
            if (contentRef == null)
                return null;
            return (TextLeaf) CellLookup.getCellAt(document, contentRef.getStartRow(model), 1);
        }
        return contentRef;
    }

    @Override
    public long[] getRowPositions() {
        if (isContentReady()) {
            if (contentRef == null)
                return null;
            return this.getTextLayout().collectRowPositions();
        }
        return null;
    }

    @Override
    public void adjustVerticalAlign() {
        if (isEditing()) {
            LayoutEditor editor = (LayoutEditor) getLayer().getHolder().getLayoutEditor();
            DocumentModel model = this.findTextHolder();
            float originY = this.getTextOrigin(model)[1];
            float lineHeight = editor.getLineHeight();
            float[] bounds = this.getTextBounds(model);
            float boundsHeight = MathUtil.roundValue(bounds[0] + bounds[1]);
            float available = originY - boundsHeight;
            if (this.editMode != 2 && this.editMode != 6) {
                if (this.editMode == 1 || this.editMode == 5) {
                    this.textLayout.setPosition(this.textLayout.getXShift(), (available - lineHeight) / 2.0F + this.textLayout.getOffsetY());
                }
            } else {
                this.textLayout.setPosition(this.textLayout.getXShift(), available - lineHeight + this.textLayout.getOffsetY());
            }

            // When getScale does not exceed one line height, this overrides the position chosen
            // above and the line is placed from getHeight5 instead.
            if (this.getScale() <= lineHeight) {
                this.textLayout.setPosition(this.textLayout.getXShift(), this.getHeight5() - lineHeight + this.textLayout.getOffsetY());
            }

        }
    }

    public CellRef getAttrRun() {
        DocumentModel model = findTextHolder();
        if (contentRef == null)
            return null;
        return model.getCellRefAt(contentRef.getStartPosition(model)).getValueRef();
    }

    @Override
    public Color getFontColor() {
        if (contentRef == null)
            return null;
        DocumentModel model = findTextHolder();
        return model.getCellFormat().getColor303(model.getCellRefAt(contentRef.getStartPosition(model)).getValueRef());
    }

    @Override
    public AttributeSet2 applyAttrSet(AttributeSet2 attrs) {
        CellFormat format = findTextHolder().getCellFormat();
        // Unless flag -333 is set, the object is marked as selecting. applyPendingAttrs later
        // consumes that mark.
        if (!SprmUtil.isFlagSet(attrs, -333)) {
            setSelecting(true);
        }
        setState(format.getWidth2(attrs));
        int width = 0;
        if (editMode == 5 || editMode == 6) {
            width = 4;
        }
        format.setWidth2(attrs, width);
        return attrs;
    }

    @Override
    public void applyPendingAttrs() {
        if (isSelecting()) {
            if (contentRef != null) {
                DocumentModel model = findTextHolder();
                CellFormat format = model.getCellFormat();
                AttributeSet2 attrs = new AttributeSet2();
                format.setWidth2(attrs, Integer.MIN_VALUE);
                model.setAttrRange(contentRef.getStartPosition(model),
                        contentRef.getSpanLength(model), attrs);
            }

            setSelecting(false);
        }

    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    public boolean isSelecting() {
        return selecting;
    }

    @Override
    public int getDefaultIndex() {
        DocumentModel model = this.findTextHolder();
        if (this.contentRef == null) {
            return -1;
        } else {
            return model.getCellRefAt(this.contentRef.getStartPosition(model)).getColumnIndex();
        }
    }

    @Override
    public String getContentText() {
        return this.contentRef == null ? null : this.contentRef.getText();
    }

    @Override
    public String getTextSlice(long start, long end) {
        DecodedText text = BitMaskUtil.extractText(this.findTextHolder(), start, end - start);
        return text == null ? null : text.toString();
    }

    public String getContentLabel() {
        return this.contentRef == null ? null : this.contentRef.getFirstText();
    }

    @Override
    public boolean isContentReady() {
        return this.contentRef != null && this.contentRef.isSingleCell();
    }

    @Override
    public boolean isEditing() {
        return this.dirty;
    }

    /**
     * This is true only for a text frame whose current edit object is located at the same position
     * as the selection start.
     */
    public boolean isEditObjectCurrent() {
        ISolidObject solidObject = this.getSolidObject();
        boolean current = false;
        if (solidObject != null && this.isTextFrame()) {
            long selectionStart = this.getSelectionStart();
            TextEditor editor = this.getLayer();
            DocumentModel model = editor.getDocumentModel();
            IShapeMediator mediator = editor.getShapeMediator();
            if (mediator != null) {
                ISolidObject editObject = mediator.getEditObject();
                if (editObject != null
                        && PositionUtil.toPosition(ShapeLocator.locate(model, editObject)) == selectionStart) {
                    current = true;
                }
            }
        }
        return current;
    }

    public void setEditing(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public void clearContent() {
        if (this.isTextFrame()) {
            getLayer().getHolder().getLayoutEditor().removeObject(this.getSolidObject());
        }

        if (this.controller != null) {
            this.controller = null;
        }
        this.contentRef = null;
        this.textLayout = null;
    }

    @Override
    public boolean hasContent() {
        if (this.contentRef != null) {
            if (this.flags != -1) {
                return TextFormatUtils.isSingleLineParagraph(this.contentRef, this.document);
            } else {
                return this.contentRef.getEndRow(null) - this.contentRef.getStartRow(null) > 0;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean hasVisibleText() {
        return this.contentRef != null ? TextFormatUtils.isSingleLineParagraph(this.contentRef, this.document) : false;
    }

    @Override
    public int getContentState() {
        DocumentModel model = this.getLayer().getDocumentModel();
        if (ObjectRenderUtil.isLinked(this.getSolidObject()) && this.textLayout != null) {
            SolidContentInterface dataByPointer = BorderUtil.of(this.solidObject).getDataByPointer();
            if (dataByPointer != null && ((SmartArtData) dataByPointer).hasVisibleText()) {
                return 1;
            } else {
                long endPos = this.textLayout.getEndPos(model);
                long startPos = this.textLayout.getStartPos(model);
                // A linked frame spanning exactly one position defers to the next frame in the
                // chain. That next frame counts as empty when it spans less than one position.
                if (endPos - startPos <= 1L) {
                    if (endPos - startPos == 1L) {
                        TextFrame next = SolidLinkUtils.getNextCursor(this.textLayout);
                        if (next != null) {
                            return next.getEndPos(model) - next.getStartPos(model) < 1L ? 0 : 1;
                        }
                    }

                    return 0;
                } else {
                    return 1;
                }
            }
        } else {
            if (this.contentRef != null) {
                // A span of one position or less counts as empty here; for example, positions 10
                // to 11 give 0.
                return this.contentRef.getEndPosition(model) - this.contentRef.getStartPosition(model) <= 1L ? 0 : 1;
            }

            return 2;
        }
    }

    @Override
    public void applyFormat(int mode) {
    }

    @Override
    public void fireAttrChange(int tableId) {
    }

    @Override
    public void setAttrTable(AttrTable table) {
        this.docSettings = table;
    }

    @Override
    public DoorData getDocument() {
        return this.document;
    }

    @Override
    public void setDocument(DoorData document) {
        synchronized (document) {
            if (this.document != document) {
                this.document = document;
                this.docSettings = this.document.getOwner().getAttrTable();
                DocumentModel model = this.findTextHolder();
                model.attachDocument(this.document);
                // The attribute table, the model binding and the content element are all
                // re-derived from the new document. The layout, if present, follows the new
                // element.
                this.contentRef = findSpanElement(this.document, model, this.objectType);
                if (this.textLayout != null) {
                    this.textLayout.setContentRef(this.contentRef);
                }
            }

        }
    }

    private void applyAlignment(int align) {

        int type = getFormatMode();
        if (!isEditing() && textLayout == null) {
            textLayout = createTextLayout(false);
        }
        if (textLayout != null) {
            boolean jalsaLio = solidObject != null && solidObject.isJalsaLio();
            if (solidObject != null && solidObject.isForTempIcon()) {
                textLayout.setAlign((short) 0, solidObject.getApplicationType() != 1 ? (short) 2 : (short) 0);
                return;
            }

            // In format modes other than 0 and 4 the value drives horizontal alignment; in modes 0
            // and 4 it drives vertical alignment.
            if (type != 0 && type != 4) {
                if (objectType == 13 || objectType == 12 || objectType == 26 || jalsaLio || objectType == 14 && this.solidObject != null && this.solidObject.getJalsaLio_NodeType() == -2) {
                    int hAlign = align == 1 ? 2 : 0;
                    textLayout.setHAlign((short) hAlign);
                } else if (objectType == 14 || objectType == 10) {
                    this.textLayout.setHAlign((short) 2);
                }
            } else if (this.objectType != 13 && this.objectType != 12 && this.objectType != 26 && !jalsaLio) {
                if (this.objectType == 14 || this.objectType == 10) {
                    this.textLayout.setVAlign((short) 2);
                }
            } else {
                byte vAlign = (byte) (align == 1 ? 2 : 0);
                this.textLayout.setVAlign((short) vAlign);
            }
        }
    }

    private int isSpecialAttrib() {
        ISolidObject solidObject = getSolidObject();
        if (solidObject != null) {
            if (CellAttributes.isSelected(solidObject.getShareAttLib(),
                    solidObject.getTextAttRow(), solidObject.getTextAttLib()))
                return 1;
            else
                return 0;
        } else
            return 0;
    }

    @Override
    public void applyAlignFlag(int align) {
        int type = getFormatMode();
        this.align = (byte) align;
        if (!isEditing() && textLayout == null) {
            textLayout = createTextLayout(false);
        }
        int applicationType = -1;
        if (solidObject != null) {
            applicationType = solidObject.getApplicationType();
        }
        if (textLayout != null) {
            if (solidObject != null && solidObject.isForTempIcon()) {
                textLayout.setAlign((short) 0, solidObject.getApplicationType() != 1 ? (short) 2 : (short) 0);
                return;
            }
            // This pair is set first and can be overwritten by the setAlign calls below.
            if (objectType == 19) {
                textLayout.setAlign((short) 2, (short) 2);
            }

            boolean jalsaLio;
            // In modes 0 and 4 the width is fixed and the given value becomes the first alignment
            // value. In other modes the height is fixed and the value becomes the second.
            if (type == 0 || type == 4) {
                textLayout.setFixedWidth(getWidth7());
                if (objectType != 7 && objectType != 24) {
                    jalsaLio = solidObject != null && (solidObject.isJalsaLio()
                            || solidObject.getJalsaLio_NodeType() == -2 && objectType != 12);
                    if (objectType != 13 && (getSolidObject() == null ||
                            getSolidObject().getObjectType() != 10) && !jalsaLio
                            && !TextAutoFitter.isTextInsideDefault(solidObject, applicationType)
                            || isSpecialAttrib() == 1) {
                        textLayout.setAlign((short) align, (short) 2);
                    } else {
                        textLayout.setAlign((short) align, (short) 0);
                    }
                } else {
                    textLayout.setAlign((short) align, (short) 1);
                    // Keep-lines is enabled for any alignment other than 0.
                    if (align == 0) {
                        textLayout.setKeepLines(false);
                    } else {
                        textLayout.setKeepLines(true);
                    }
                }
            } else {
                textLayout.setFixedHeight(getHeight5());
                if (objectType != 7 && objectType != 24) {
                    jalsaLio = solidObject != null && solidObject.isJalsaLio();
                    if (objectType != 13 && (getSolidObject() == null ||
                            getSolidObject().getObjectType() != 10) && !jalsaLio
                            && (objectType != 14 || solidObject == null ||
                            solidObject.getJalsaLio_NodeType() != -2) &&
                            !TextAutoFitter.isTextInsideDefault(solidObject, applicationType) ||
                            isSpecialAttrib() == 1) {
                        textLayout.setAlign((short) 2, (short) align);
                    } else {
                        textLayout.setAlign((short) 0, (short) align);
                    }
                } else {
                    textLayout.setAlign((short) 1, (short) align);
                }
            }
        }

    }

    private void applyStyle(int rotation, int style) {
        // This mirrors applyAlignFlag. The differences are that the display mode is passed to
        // isTextInsideDefault and that a temporary icon tests application type 2 instead of 1.
        int type = style;
        int displayMode = -1;
        this.align = (byte) rotation;
        if (!this.isEditing() && this.textLayout == null) {
            this.textLayout = this.createTextLayout(false);
        }

        AppContext2 context2 = null;
        if (this.getLayer() != null) {
            context2 = this.getLayer().getAppContext();
        }

        if (context2 != null) {
            displayMode = context2.getDisplayMode();
        }

        if (this.solidObject != null && this.solidObject.isForTempIcon()) {
            this.textLayout.setAlign((short) 0, this.solidObject.getApplicationType() == 2 ? (short) 2 : (short) 0);
            return;
        }

        if (this.objectType == 19) {
            this.textLayout.setAlign((short) 2, (short) 2);
        }
        if (type == 0 || type == 4) {
            this.textLayout.setFixedWidth(this.getWidth7());
            if (this.objectType != 7 && this.objectType != 24) {
                boolean jalsaLio = this.solidObject != null && this.solidObject.isJalsaLio();
                if (this.objectType != 13 && (this.getSolidObject() == null ||
                        this.getSolidObject().getObjectType() != 10) &&
                        !jalsaLio && !TextAutoFitter.isTextInsideDefault(this.solidObject, displayMode)
                        || this.isSpecialAttrib() == 1) {
                    this.textLayout.setAlign((short) rotation, (short) 2);
                } else {
                    this.textLayout.setAlign((short) rotation, (short) 0);
                }
            } else {
                this.textLayout.setAlign((short) rotation, (short) 1);
                if (rotation == 0) {
                    this.textLayout.setKeepLines(false);
                } else {
                    this.textLayout.setKeepLines(true);
                }
            }
        } else {
            this.textLayout.setFixedHeight(this.getHeight5());
            if (this.objectType != 7 && this.objectType != 24) {
                boolean jalsaLio = this.solidObject != null && this.solidObject.isJalsaLio();
                if (this.objectType != 13 && (this.getSolidObject() == null
                        || this.getSolidObject().getObjectType() != 10)
                        && !jalsaLio && !TextAutoFitter.isTextInsideDefault(this.solidObject, displayMode)
                        || this.isSpecialAttrib() == 1) {
                    this.textLayout.setAlign((short) 2, (short) rotation);
                } else {
                    this.textLayout.setAlign((short) 0, (short) rotation);
                }
            } else {
                this.textLayout.setAlign((short) 1, (short) rotation);
            }
        }

    }

    @Override
    public short[] computeSpecs() {
        short[] specs = new short[2];
        int type = this.getFormatMode();
        int alignValue = this.align;
        if (this.solidObject != null && this.solidObject.isForTempIcon()) {
            specs[0] = 0;
            specs[1] = this.solidObject.getApplicationType() == 2 ? (short) 2 : (short) 0;
            return specs;
        }
        // An unset alignment (-1) becomes 0 for editable text and 2 otherwise. It stays -1 when
        // there is no solid object.
        if (alignValue == -1) {
            ISolidObject solidObject = getSolidObject();
            if (solidObject != null) {
                if (CellAttributes.isEditable(solidObject.getShareAttLib(),
                        solidObject.getTextAttRow(), solidObject.getTextAttLib()))
                    alignValue = 0;
                else
                    alignValue = 2;
            }
        }

        // Types 19 and 11 return fixed pairs regardless of format mode or stored alignment.
        if (this.objectType == 19) {
            specs[0] = 2;
            specs[1] = 2;
            return specs;
        }
        if (this.objectType == 11) {
            specs[0] = 0;
            specs[1] = 0;
            return specs;
        }

        if (type != 0 && type != 4) {
            if (alignValue == -1) {
                if (this.objectType != 7 && this.objectType != 24) {
                    if (this.objectType != 12 &&
                            this.objectType != 13 &&
                            this.objectType != 26

                    ) {
                        specs[0] = 2;
                        specs[1] = 0;
                    } else {
                        if (isSpecialAttrib() == 1)
                            specs[0] = 2;
                        else
                            specs[0] = 0;
                        specs[1] = 0;
                    }
                } else {
                    specs[0] = 1;
                    specs[1] = 1;
                }
            } else if (this.objectType != 7 && this.objectType != 24) {
                if (this.objectType != 13 &&
                        this.objectType != 12 &&
                        this.objectType != 26) {
                    if (this.solidObject != null && this.solidObject.isJalsaLio()) {
                        specs[0] = (short) alignValue;
                        specs[1] = 0;
                    } else {
                        specs[0] = 2;
                        specs[1] = (short) alignValue;
                    }
                } else {
                    if (isSpecialAttrib() == 1) {
                        specs[0] = 2;
                        specs[1] = (short) alignValue;
                    } else {
                        specs[0] = 0;
                        specs[1] = (short) alignValue;
                    }
                }
            } else {
                specs[0] = 1;
                specs[1] = (short) alignValue;
            }
        } else if (alignValue == -1) {
            if (this.objectType != 7 && this.objectType != 24) {
                if (this.objectType != 12 &&
                        this.objectType != 13 &&
                        this.objectType != 26) {
                    specs[0] = 0;
                    specs[1] = 2;
                } else {
                    // Only types 12, 13 and 26 reach this call, and for them resolveBaseAttr does
                    // not call back into computeSpecs. This call also overwrites the stored align
                    // field.
                    specs[0] = (short) this.resolveBaseAttr();
                    if (isSpecialAttrib() == 1) {
                        specs[1] = 2;
                    } else {
                        specs[1] = 0;
                    }
                }
            } else {
                specs[0] = 1;
                specs[1] = 1;
            }
        } else if (this.objectType != 7 && this.objectType != 24) {
            if (this.objectType != 13 && this.objectType != 12 && this.objectType != 26) {
                if (this.solidObject != null && this.solidObject.isJalsaLio()) {
                    specs[0] = (short) alignValue;
                    specs[1] = 0;
                } else {
                    specs[0] = (short) alignValue;
                    specs[1] = 2;
                }
            } else {
                if (isSpecialAttrib() == 1) {
                    specs[0] = (short) alignValue;
                    specs[1] = 2;
                } else {
                    specs[0] = (short) alignValue;
                    specs[1] = 0;
                }
            }
        } else {
            specs[0] = (short) alignValue;
            specs[1] = 1;
        }

        return specs;
    }

    private int resolveBaseAttr() {
        // For most types this reads the mode-relevant element of computeSpecs. For the listed
        // types it comes from the solid object's attributes instead, and 0 is used without an
        // object.
        int value = -1;

        int type;
        if (this.objectType != 13 &&
                this.objectType != 14 &&
                this.objectType != 12 &&
                this.objectType != 10 &&
                this.objectType != 26) {
            type = this.getFormatMode();
            if (type == 0 || type == 4) {
                value = this.computeSpecs()[0];
            } else {
                value = this.computeSpecs()[1];
            }
        } else {
            ISolidObject solidObject = getSolidObject();
            if (solidObject == null) {
                value = 0;
            } else {
                if (CellAttributes.isEditable(solidObject.getShareAttLib(),
                        solidObject.getTextAttRow(), solidObject.getTextAttLib()))
                    value = 0;
                else
                    value = 2;
            }
        }

        // The result is written back to align, so later computeSpecs calls see it instead of -1.
        this.align = (byte) value;
        return value;
    }

    private int resolveAttrIndex() {
        // The listed types take 2 or 0 from the solid object's selection attribute and 0 without
        // an object. Other types read the element of computeSpecs that applyAlignFlag does not
        // drive.
        short index = -1;
        int type;
        if (this.objectType != 13 &&
                this.objectType != 12 &&
                this.objectType != 26 &&
                this.objectType != 14) {
            type = this.getFormatMode();
            if (type == 0 || type == 4) {
                index = (short) (this.computeSpecs()[1]);
            } else {
                index = this.computeSpecs()[0];
            }
        } else {
            ISolidObject solidObject = this.getSolidObject();
            if (solidObject == null) {
                return 0;
            }
            if (CellAttributes.isSelected(solidObject.getShareAttLib(),
                    solidObject.getTextAttRow(), solidObject.getTextAttLib())) {
                index = 2;
            } else {
                index = 0;
            }
        }

        return index;
    }

    private int getFillType() {
        // An invalid style becomes 3 for application type 2 and 0 otherwise. Without a solid
        // object the result is 0.
        int style = 0;
        ISolidObject solidObject = this.getSolidObject();
        if (solidObject != null) {
            style = CellAttributes.getStyle(solidObject.getShareAttLib(),
                    solidObject.getTextAttRow(), solidObject.getTextAttLib());
            if (!DoorsUtil.isValidStyle(style)) {
                if (solidObject.getApplicationType() == 2) {
                    style = 3;
                } else {
                    style = 0;
                }
            }
        }
        return style;
    }

    private boolean hasAttribute() {
        boolean result = false;
        ISolidObject solidObject = this.getSolidObject();
        if (solidObject != null) {
            return CellAttributes.isBold(solidObject.getShareAttLib(),
                    solidObject.getTextAttRow(), solidObject.getTextAttLib());
        }
        return result;
    }

    /**
     * Raw indexes 0 to 2 map to themselves, 3 maps to 4 and 4 maps to 5. Any other value maps to
     * 6, so 3 is never returned.
     */
    public int getStyleIndex() {
        int index = 0;
        ISolidObject solidObject = this.getSolidObject();
        if (solidObject != null) {
            int rawIndex = CellAttributes.getIndex(solidObject.getShareAttLib(),
                    solidObject.getTextAttRow(), solidObject.getTextAttLib());
            index = rawIndex == 0 ? 0 : (rawIndex == 1 ? 1 : (rawIndex == 2 ? 2 :
                    (rawIndex == 3 ? 4 : (rawIndex == 4 ? 5 : 6))));
        }
        return index;
    }

}
