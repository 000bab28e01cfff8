package app.slide.layout;

import app.common.ObjectFormat;
import app.view.layout.DrawObject;
import app.common.para.style.ParagraphStyle;
import app.control.macro.ControlManager;
import app.doc.format.DefaultObjectFormat;
import app.doc.undo.EditListener;
import sheet.edit.ActionList;
import app.draw.text.TextData;
import app.graph.shape.BaseShape;
import app.shape.GroupShape;
import app.graph.jalsalio.JalsaLioLayout;
import app.dalsavia.AppState;
import app.shape.draw.ArrayUtils2;
import app.present.PresentUtil;
import app.present.SlideHelper;
import app.shape.PaintCache;
import app.shape.TextShapeData;
import app.shape.chart.EmbeddedData;
import app.shape.style.FillStyle;
import app.slide.effect.EffectUtil;
import app.slide.model.LayoutUtil;
import app.imagecache.DocumentModel;
import app.slide.model.action.LinkAction;
import app.slide.undo.LinkEdit;
import app.slide.util.ObjectUtil;
import app.slide.util.TextFactory;
import app.table.model.TableData;
import app.table.model.effect.PictureEffects;
import app.text.core.NotesModel;
import app.text.note.AttrBits;
import app.attrs.RowSpanElement;
import app.text.run.DoorShape;
import app.text.run.ShapeAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil2;
import app.chart.style.ColorPalette;
import app.chart.style.LayoutRecord;
import game.commonkit.ObjectRenderUtil;
import emo.dialog.texture.AnchoredTexturePaint;
import emo.doors.AttrOwner;
import emo.doors.AttrTable;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.GradientFill;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Hashtable;

public class SheetModel extends ShapeAttributes implements Disposable, AttrOwner, DrawObject {

    /**
     * Returns 4, the kind isPresentation tests for; every kind test below, the constructor's
     * choice of attrType and getSaveCode branch on this value.
     */
    @Override
    public int getKind() {
        return 4;
    }

    /**
     * The store group the page is kept under in its DoorData, by kind, as DocumentModel reads each
     * kind back: 101 masters (0), 106 layouts (1), 100 the selector (2), 103 the page template (3),
     * 104 slides (4), 105 notes pages (5); -1 for any other kind.
     */
    public int getSaveCode() {
        switch (getKind()) {
            case 0:
                return 101;
            case 1:
                return 106;
            case 2:
                return 100;
            case 3:
                return 103;
            case 4:
                return 104;
            case 5:
                return 105;
            default:
                return -1;
        }
    }

    /**
     * Only stores the reference; the DoorData model is bound separately by setModel, which attach
     * calls right after this.
     */
    public void setDocument(DocumentModel ad) {
        document = ad;
    }

    protected transient int attrFlags = 0;
    transient boolean enabled = true;
    /**
     * Shared attribute table taken from the model's binder by setModel, relocate and
     * adjustAfterOpen; null before that and after dispose.
     */
    protected transient AttrTable attributes;
    /**
     * Table type the sheet's attribute set is filed under, fixed in the constructor and passed
     * with getLevel to every read and write of the attribute table.
     */
    protected transient int attrType;

    /** The sheet's own settings, as key and value pairs read and written through DoorsUtil. */
    protected short[] attrBits;

    public short[] getAttrBits() {
        return attrBits;
    }

    /** The document's attribute table that the sheet's attribute set is kept in. */
    public AttrTable getAttrTable() {
        return attributes;
    }

    /**
     * Binds the sheet to the attribute set attrKey of the table: the new set gains a reference and
     * the one held until now loses one.
     */
    public void setAttrs(AttrTable table, int attrKey, int srcId, int dstId) {
        // The new set is referenced before the old one is released, so when attrKey equals the
        // current level its count goes up and back down rather than first down.
        if (table != null) {
            table.addReference(attrType, attrKey, true);
            table.addReference(attrType, getLevel(), false);
        }
        // From here on getLevel returns attrKey, so later attribute reads and writes address the
        // new set.
        setLevel(attrKey);
    }

    @Override
    public DocumentModel getDocument() {
        return document;
    }

    /**
     * These tree and placeholder accessors answer for a page with no title, subtitle or body
     * object and no parent, master, notes or owner of its own, so they return null and isRootNode
     * reports true.
     */
    @Override
    public ISolidObject getTitleObject() {
        return null;
    }

    @Override
    public ISolidObject getSubtitleObject() {
        return null;
    }

    @Override
    public ISolidObject getBodyObject() {
        return null;
    }

    @Override
    public DrawObject getMasterNode() {
        return null;
    }

    @Override
    public DrawObject[] getChildNodes(boolean all) {
        return null;
    }

    @Override
    public boolean isRootNode() {
        return true;
    }

    @Override
    public DrawObject getParent() {
        return null;
    }

    @Override
    public DrawObject getNotesNode() {
        return null;
    }

    @Override
    public DrawObject getOwnerNode() {
        return null;
    }

    @Override
    public String getNodeName() {
        return null;
    }

    protected SheetModel() {
        // Kinds 0, 1, 6 and 3 file their attribute set under one table type, every other kind
        // under the other.
        if (getKind() == 0 || getKind() == 1 || getKind() == 6 || getKind() == 3) {
            this.attrType = 201326602;
        } else {
            this.attrType = 268435473;
        }
        // Starts stale so the first getCachedObjects reads the slots instead of returning the
        // still null cachedObjects.
        childrenStale = true;
    }

    /**
     * Binds the sheet to a loaded document and wires its children: a slide also resolves and
     * refreshes its layout, the text of its title and body placeholders is bound to the document's
     * text context, and tables get a cell model.
     */
    public void attach(DocumentModel dis) {
        int layoutId = 0;
        setDocument(dis);
        setModel(dis.getDocument());
        if (this.isPresentation()) {
            // layoutId is only read inside this branch; for other kinds it stays 0 and no layout
            // is looked up.
            layoutId = ((PresentationSlide) this).getLayoutId();
            SlideLayout layout;
            // The fill type decides where the layout id is looked up: the special layouts when
            // PresentUtil.isAltLayoutFill accepts it, the flat list otherwise; a miss in either
            // falls back to the group with id 0.
            if (PresentUtil.isAltLayoutFill(getFillTypeCode())) {
                layout = dis.getSpecialLayout(layoutId);
            } else {
                layout = dis.getFlatById(layoutId);
            }
            if (layout == null) {
                layout = dis.getGroupById(0);
            }
            // The layout is bound to the same document and refreshed before the slide takes it as
            // its layout model.
            layout.setDocument(dis);
            layout.refresh();
            ((PresentationSlide) this).setLayoutModel(layout);
        }
        // cont is null when the document has no mediator, and setSelected then receives null.
        ShapeView cont = dis.getMediator() == null ? null : dis.getMediator().getView();
        for (int i = 0; i < getChildCount(); i++) {
            ISolidObject obj = getChildAt(i);
            obj.setParent(this);
            // Every child is deselected and reparented on attach, whatever its state before.
            obj.setSelected(cont, false);
            if (this.isPresentation()) {
                // For a composite child only its direct members are examined, not the composite
                // itself; a member table gets the member's own cell sheet, while a top-level table
                // gets the document's cell model.
                if (obj.isComposite()) {
                    ISolidObject[] objs = obj.getObjects();
                    for (int j = 0; j < objs.length; j++) {
                        if (PresentUtil.isTitleHolder(objs[j].getPlaceHolderType()) ||
                                PresentUtil.isBodyHolder(objs[j].getPlaceHolderType())) {
                            if (objs[j].getDataByPointer() instanceof TextData) {
                                SlideHelper.bindText((TextData) objs[j].getDataByPointer(),
                                        dis.getDocument(), dis.getTextContext());
                            }
                        }
                        if (objs[j].getDataByPointer() instanceof TableData) {
                            TableData table = (TableData) objs[j].getDataByPointer();
                            table.setCellModel(objs[j].getCellObjectSheet());
                        }
                    }
                } else {
                    if (PresentUtil.isTitleHolder(obj.getPlaceHolderType()) ||
                            PresentUtil.isBodyHolder(obj.getPlaceHolderType())) {
                        if (obj.getDataByPointer() instanceof TextData) {
                            SlideHelper.bindText((TextData) obj.getDataByPointer(),
                                    dis.getDocument(), dis.getTextContext());
                        }
                    }
                    if (obj.getDataByPointer() instanceof TableData) {
                        TableData table = (TableData) obj.getDataByPointer();
                        table.setCellModel(dis.getCellModel());
                    }
                }
            }
        }
    }

    @Override
    public boolean isClosedFlagSet() {
        // Flags kept in attrBits read as false when the key is unset and as true for any nonzero
        // stored value; the other boolean getters on attrBits below follow the same rule.
        final int k = DoorsUtil.getValue(attrBits, 16100);
        return DoorsUtil.isValid(k) ? (k != 0) : false;
    }

    /**
     * Writes 0 rather than removing the key, so a cleared flag still has its key present and reads
     * as false.
     */
    public void setClosedFlag(boolean b) {
        attrBits = DoorsUtil
                .setValue(attrBits, 16100, b ? 1 : 0, false);
    }

    public void setFlag16658(boolean b) {
        attrBits = DoorsUtil
                .setValue(attrBits, 16658, b ? 1 : 0, false);
    }

    public boolean isFlag16658() {
        final int k = DoorsUtil.getValue(attrBits, 16658);
        return DoorsUtil.isValid(k) ? (k != 0) : false;
    }

    /**
     * The style object goes into group 37 of the model and only its index is kept under key 32749;
     * any index held before is removed first.
     */
    public void setFillStyle(FillStyle fillStyle) {
        // On a slide with a parent this getFillStyle call may itself build and store an inherited
        // fill, which the new style then replaces.
        if (getFillStyle() != null) {
            attrBits = DoorsUtil.removeAttr(attrBits, 32749);
        }
        int index = model.addObject(37, fillStyle);
        attrBits = DoorsUtil
                .setValue(attrBits, 32749, index, false);
    }

    /**
     * Stores the index as given, with no check that group 37 holds a style there.
     */
    public void setFillStyleIndex(int index) {
        attrBits = DoorsUtil
                .setValue(attrBits, 32749, index, false);
    }

    /**
     * Resolves the fill from key 32749 and fills gaps lazily for a slide that has a parent: an
     * unset key gets a new style built from the parent, cast to SlideLayout, stored and recorded,
     * and a key whose entry is empty gets such a style put back into that same slot.
     */
    @Override
    public FillStyle getFillStyle() {
        final int k = DoorsUtil.getValue(attrBits, 32749);
        if (!DoorsUtil.isValid(k)) {
            // Pages other than slides, and a slide not yet given a parent, return null here and
            // leave attrBits unchanged.
            if (this.isPresentation() && getParent() != null) {
                final FillStyle fill = LayoutUtil.createFillStyle((SlideLayout) getParent());
                final int index = model.addObject(37, fill);
                attrBits = DoorsUtil
                        .setValue(attrBits, 32749, index, false);
                return fill;
            }
            return null;
        }
        FillStyle fill = (FillStyle) model.getValue(37, k);
        // A key whose group 37 entry is gone: the slot is refilled in place and key 32749 keeps
        // its value.
        if (fill == null) {
            if (this.isPresentation() && getParent() != null) {
                fill = LayoutUtil.createFillStyle((SlideLayout) getParent());
                model.setObject(37, k, fill);
                return fill;
            }
        }
        return fill;
    }

    /**
     * -1 when key 32749 is unset; unlike getFillStyle, never creates or stores a style.
     */
    public int getFillStyleIndex() {
        final int k = DoorsUtil.getValue(attrBits, 32749);
        if (!DoorsUtil.isValid(k)) {
            return -1;
        }
        return k;
    }

    /**
     * getFillStyle is called twice, and on a slide with a parent the first call may create the
     * style; -1 when no style resolves.
     */
    public int getFillTypeCode() {
        if (getFillStyle() != null) {
            return getFillStyle().getType();
        }
        return -1;
    }

    /**
     * Only fill types 0 and 101 count; the -1 of a page with no fill style reads as false.
     */
    @Override
    public boolean isTextOrPicture() {
        if (getFillTypeCode() == 0 ||
                getFillTypeCode() == 101) {
            return true;
        }
        return false;
    }

    public void setLocked(boolean locked1) {
        this.locked = locked1;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * Shorthand for mode 0.
     */
    public Paint getPaint(Shape shape) {
        return getPaint(shape, 0);
    }

    @Override
    public Paint getPaint(Shape shape, int mode) {
        return computePaint(shape, mode, this);
    }

    /**
     * Works out the paint for the page background inside shape. When the page has no fill of its
     * own it asks the page it inherits from, passing context along so palette and child ids still
     * come from the page that asked; otherwise paintCache builds or the document cache supplies
     * the paint. paintDelegated records which of the two paths the last call took.
     */
    public Paint computePaint(Shape shape, int mode, SheetModel context) {
        if (paintCache == null) {
            paintCache = new PaintCache();
        }
        // Fill type and subtype of the page's own attribute index, read without delegation; a
        // getFillType of Integer.MAX_VALUE is treated below as no fill type set.
        int applyTo = CellAttributes3.getFillType(attributes,
                268435479, getAttrIndexValue(false));
        int applyNum = CellAttributes3.getFillSubType(attributes,
                268435479, getAttrIndexValue(false));

        // Delegation happens in two cases: a page not in group mode with no fill type for which
        // isAnimatable holds (false in this class), or a kind 1 or 6 page whose fill type is unset
        // or whose fill isFillSet rejects.
        if ((!isGroupMode() && applyTo == Integer.MAX_VALUE && isAnimatable()) ||
                ((isDrawDelegate() ||
                        isFlagDelegate()) &&
                        (applyTo == Integer.MAX_VALUE || !CellAttributes3.isFillSet(attributes,
                                268435479, getAttrIndexValue(false))
                        ))
        ) {
            Paint paint = null;
            // Kinds 1 and 6 ask their base layout, a slide its parent layout and a kind 5 page its
            // parent group; any other kind reaching this branch returns null.
            if (isDrawDelegate() || isFlagDelegate()) {
                paint = ((SlideLayout) this).getBaseLayout().computePaint(shape, mode, context);
            } else if (this.isPresentation()) {
                paint = ((SlideLayout) getParent()).computePaint(shape, mode, context);
            } else if (this.isGroupKind5()) {
                paint = ((ShapeGroup) getParent()).computePaint(shape, mode, context);
            }
            paintDelegated = true;
            return paint;
        }

        paintDelegated = false;
        // Subtype 3 with fill type 1 is served as text paint straight from paintCache, bypassing
        // the document cache.
        if (applyNum == 3 && applyTo == 1) {
            return paintCache.getTextPaint(attributes,
                    268435479, getAttrIndexValue(false), null);
        }
        // Fill type 3 is the only path that consults the paint cached on the document and
        // refreshes it.
        if (applyTo == 3) {
            GradientFill gt = CellAttributes3.getGradient(attributes,
                    268435479, getAttrIndexValue(false));
            int gradtype = CellAttributes3.getGradientType(attributes,
                    268435479, getAttrIndexValue(false));
            int mixType = CellAttributes3.getFillSubType(attributes,
                    268435479, getAttrIndexValue(false));
            // A match needs a non-null shape, so a null shape always builds a new paint; a fill
            // without stops matches on the other fields alone.
            Paint pt = document.getCachedPaint();
            // reuse the gradient cached by the document when every parameter matches
            if (pt != null && shape != null && (shape.getBounds2D().getWidth() == document.getCachedWidth() &&
                    shape.getBounds2D().getHeight() == document.getCachedHeight())
                    && applyTo == document.getCachedFillType() &&
                    applyNum == document.getCachedFillSubType() &&
                    gradtype == document.getCachedGradientType() && mixType == document.getCachedMix()
                    && mode == document.getCachedMode() &&
                    (gt == null || gt.getStops() == null || gt.getStops().equals(document.getCachedStops()))) {
                return pt;
            }

            // Built with context's palette and child ids, so a delegated call still resolves
            // colors against the page that started it.
            pt = paintCache.createPaint(attributes,
                    268435479, getAttrIndexValue(false), shape, false,
                    context.getPalette(), mode, false, 1, context.getChildIds());
            // Only paints built for a shape are stored in the document cache, since the match
            // above compares bounds.
            if (shape != null) {
                document.setCachedFillType(applyTo);
                document.setCachedFillSubType(applyNum);
                // With no stops on the fill, the cached stops keep whatever value they held
                // before.
                if (gt != null && gt.getStops() != null) {
                    document.setCachedStops(gt.getStops());
                }
                document.setCachedGradientType(gradtype);
                document.setCachedMix(mixType);
                document.setCachedMode(mode);
                document.setCachedSize(shape.getBounds2D().
                        getWidth());
                // The paint is stored after the fields it is matched against.
                document.setCachedPaint(pt);
            }
            return pt;
        }
        // For every other fill type paintCache builds and keeps the paint; the result is read back
        // below through getPaint instead of being taken from this call.
        paintCache.createPaint(attributes,
                268435479, getAttrIndexValue(false), shape, false,
                context.getPalette(), mode, false, 1, context.getChildIds());

        // Outside preview mode the paint now held by paintCache is checked, and a texture paint
        // PresentUtil reports unused in the document has its texture released.
        if (!PresentUtil.isPreviewMode(this)) {
            releaseStalePaint();
        }
        int fillTrans = CellAttributes3.getTransparency(attributes,
                268435479, getAttrIndexValue(false));
        // Fill type -1 with nonzero transparency returns a new Color with the transparency applied
        // and leaves the cached paint as it was; a paint that is not a Color is returned as
        // cached.
        if (applyTo == -1 && fillTrans != 0) {
            if (paintCache.getPaint() instanceof Color) {
                return ColorUtil2.applyTransparency(
                        (Color) paintCache.getPaint(), fillTrans);
            }
        }

        return paintCache.getPaint();

    }

    /**
     * Only an AnchoredTexturePaint is considered; its texture is released but the paint cache
     * itself is kept.
     */
    public void releaseStalePaint() {
        if (paintCache != null && paintCache.getPaint() != null) {
            if (paintCache.getPaint() instanceof AnchoredTexturePaint) {
                if (!PresentUtil.isPaintInUse(getDocument(),
                        paintCache.getPaint())) {
                    paintCache.releaseTexture();
                }
            }
        }
    }

    /**
     * Unlike releaseStalePaint, drops the whole cache, and only when it holds an
     * AnchoredTexturePaint; a cache holding any other paint is left as is.
     */
    public void clearPaintCache() {
        if (paintCache != null && paintCache.getPaint() != null) {
            if (paintCache.getPaint() instanceof AnchoredTexturePaint) {
                paintCache.release(true);
                paintCache = null;
            }
        }
    }

    /**
     * Created by the first computePaint; cleared and dropped by dispose, dropped by
     * clearPaintCache.
     */
    protected transient PaintCache paintCache;
    /**
     * True when the last computePaint returned the paint of the parent or base layout rather than
     * one built for this page.
     */
    private transient boolean paintDelegated;

    public boolean isPaintDelegated() {
        return paintDelegated;
    }

    /**
     * Identity test: true only for the very object paintCache holds, not for an equal paint.
     */
    public boolean isCachedPaint(Paint paint) {
        if (paintCache != null && paintCache.getPaint() != null) {
            if (paintCache.getPaint() == paint) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the delegated attribute index, so a page with none of its own reads the fill type of
     * the page it inherits from.
     */
    @Override
    public int getChildIndex() {
        return CellAttributes3.getFillType(attributes,
                268435479, getFlags());
    }

    @Override
    public int getFlags() {
        return getAttrIndexValue(true);
    }

    /**
     * Reads entry 19 of the page's attribute set. Without delegation an unset value gives -1; with
     * delegation a slide or kind 5 page asks its parent's getFlags and a kind 1 or 6 page its base
     * layout's, so the lookup can climb several pages before ending in -1.
     */
    public int getAttrIndexValue(boolean bDelegate) {
        int value = attributes.getInt(attrType, getLevel(), 19);
        if (!bDelegate) {
            return DoorsUtil.isValid(value) ? value : -1;
        } else {
            if (DoorsUtil.isValid(value)) {
                return value;
            } else {
                if (this.isPresentation() || this.isGroupKind5()) {
                    return this.getParent().getFlags();
                } else if (isDrawDelegate() || isFlagDelegate()) {
                    return ((SlideLayout) this).getBaseLayout().getFlags();
                } else {
                    return -1;
                }
            }
        }
    }

    /**
     * -1 removes entry 19 rather than storing it, so getAttrIndexValue then reads it as unset;
     * either way the resulting set replaces the page's through setAttrRaw.
     */
    public void setAttrIndexValue(int newSAI) {
        if (newSAI == -1) {
            setAttrRaw(attributes.removeAttr(attrType,
                    getLevel(), 19));
        } else {
            setAttrRaw(attributes.setAttribute(attrType,
                    getLevel(), 19, newSAI));
        }
    }

    /**
     * False in this class, which turns off the first delegation case in computePaint.
     */
    public boolean isAnimatable() {
        return false;
    }

    /**
     * True when the page has no palette index of its own or its index points at an empty slot in
     * group 36; in the latter case key 32748 is also removed, so this check can change attrBits.
     */
    public boolean usesLayoutStyle() {
        int styleIndex = getStyleIndex();
        if (styleIndex < 0) {
            return true;
        } else {
            ColorPalette style = (ColorPalette) model
                    .getValue(36, styleIndex);
            if (style == null) {
                attrBits = DoorsUtil.removeAttr(attrBits, 32748);
                return true;
            }
            return false;
        }
    }

    public boolean applyTextStyle(ColorPalette style) {
        return applyStyleWithFlag(style, false);
    }

    /**
     * Decides whether style replaces the page's palette. A set key whose palette differs by equals
     * is replaced; a set key with an empty slot is removed and then, like an unset key, replaced
     * only when force is given or the kind is 0 or 3. Example: key 32748 holds 5 and slot 5 of
     * group 36 is empty on a slide with force false; the key is removed, nothing is applied and
     * false is returned.
     */
    public boolean applyStyleWithFlag(ColorPalette style, boolean force) {
        boolean applied = false;
        // A null style on a kind 0 page is refused before anything is read or changed.
        if (style == null && this.isTable()) {
            return false;
        }
        final int k = DoorsUtil
                .getValue(attrBits, 32748);
        if (DoorsUtil.isValid(k)) {
            ColorPalette old = (ColorPalette) model
                    .getValue(36, k);
            if (old != null && !old.equals(style)) {
                setPalette(style);
                applied = true;
            } else if (old == null) {
                attrBits = DoorsUtil
                        .removeAttr(attrBits, 32748);
                if (force || this.isTable() || this.isFlagKind()) {
                    setPalette(style);
                    applied = true;
                }
            }
        } else if (force || this.isTable() || this.isFlagKind()) {
            setPalette(style);
            applied = true;
        }
        // Children are restyled only when a palette was set, using the index refreshChildStyles
        // resolves.
        if (applied) {
            refreshChildStyles();
        }
        return applied;
    }

    /**
     * Picks the palette index the object is styled with: the page's own key 32748, else for a
     * slide or kind 5 page the parent's raw key. Any other kind without its own key passes the
     * unset value to ObjectUtil.applyStyle as is.
     */
    @Override
    public void applyStyleTo(ISolidObject obj) {
        int index = DoorsUtil
                .getValue(attrBits, 32748);
        // The page's own index wins and nothing more is looked up.
        if (DoorsUtil.isValid(index)) {
        } else if (this.isPresentation()) {
            index = DoorsUtil
                    .getValue(((PresentationSlide) this).getParent().getAttrBits(),
                            32748);
        } else if (this.isGroupKind5()) {
            index = DoorsUtil
                    .getValue(((ShapeCollection) this).getParent().getAttrBits(),
                            32748);
        }
        ObjectUtil.applyStyle(obj, index);
    }

    /**
     * Applies one palette index to every direct child. When the page has no index, kind 4 takes
     * its parent's getStyleIndex2, kind 5 reads its parent's raw key and stops without restyling
     * when it has no parent, and kinds 1 and 6 take getStyleIndex.
     */
    public void refreshChildStyles() {
        int index = DoorsUtil
                .getValue(attrBits, 32748);
        if (!DoorsUtil.isValid(index) && this.getKind() == 4) {
            index = this.getParent().getStyleIndex2();
        } else if (!DoorsUtil.isValid(index) && this.getKind() == 5) {
            if (((ShapeCollection) this).getParent() == null) return;
            index = DoorsUtil
                    .getValue(((ShapeCollection) this).getParent().getAttrBits(),
                            32748);
        } else if (!DoorsUtil.isValid(index) && (this.getKind() == 1 || getKind() == 6)) {
            index = this.getStyleIndex();
        }
        for (int i = 0; i < this.getChildCount(); i++) {
            ObjectUtil.applyStyle(getChildAt(i), index);
        }
    }

    /**
     * Only detaches through ObjectUtil; the slot stays in childGroups, unlike removeChild.
     */
    public void detachChild(ISolidObject obj) {
        ObjectUtil.detach(obj);

    }

    public void detachAllChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            ObjectUtil.detach(getChildAt(i));
        }
    }

    /**
     * Identity search over the slots in order, resolving each child through the model; -1 when
     * child is not on the page.
     */
    @Override
    public int indexOfChild(ISolidObject child) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With no slots, makes size empty slots and resets childCount to 0 so appendChild fills them
     * from the front; with slots already present, childCount takes their number so the next append
     * grows the array. trimChildren then cuts off slots left empty.
     */
    public void allocateChildren(int size) {
        if (childGroups == null) {
            childGroups = new DoorShape[size];
            childCount = 0;
        } else {
            childCount = childGroups.length;
        }
    }

    /**
     * Cuts the array at the first null slot, keeping only the slots before it, and turns an empty
     * array into null so getChildCount reports 0. Example: slots A, B, null, null become A, B; a
     * first slot of null leaves no slots at all.
     */
    public void trimChildren() {
        if (childGroups == null) {
            return;
        }
        for (int i = 0, len = childGroups.length; i < len; i++) {
            if (childGroups[i] == null) {
                final DoorShape[] newGroups =
                        new DoorShape[i];
                System.arraycopy(childGroups, 0,
                        newGroups, 0, i);
                childGroups = newGroups;
                if (childGroups.length == 0) {
                    childGroups = null;
                }
                return;
            }
        }
        // no slots are null
        if (childGroups.length == 0) {
            childGroups = null;
        }
    }

    /**
     * Stores obj in group 49 and uses the returned column as both its column number and object id,
     * then fills the slot at childCount. Unlike insertObjectAt it neither marks the child list
     * stale nor sets a position id, and it counts with childCount rather than the array length,
     * which pairs it with allocateChildren.
     */
    public void appendChild(ISolidObject obj) {
        obj.setParent(this);
        obj.setApplicationType(2);
        int col = model.addObject(49, obj);
        obj.setColumnNumber(col);
        obj.resetObjectID();
        obj.setObjectID(col);
        if (childGroups == null) {
            childCount = 0;
            childGroups = new DoorShape[1];
        } else if (childCount >= childGroups.length) {
            final DoorShape[] newDS =
                    new DoorShape[childCount + 1];
            System.arraycopy(childGroups, 0, newDS, 0, childCount);
            childGroups = newDS;
        }
        childGroups[childCount] = new DoorShape();
        childGroups[childCount].setColumnNumber(col);
        childCount++;
    }

    /**
     * Appends through insertChildAt in mode 0, which also marks the list stale and names the
     * child.
     */
    public void addChild2(ISolidObject obj) {
        insertChild(getChildCount(), obj);
    }

    /**
     * Places obj before the first child whose layout position is greater than lpos, so children
     * stay ordered by layout position and an equal position goes after those already there.
     * Example: positions 1, 3, 5 with lpos 3 put obj at index 2. With no children it appends in
     * mode 0 and mode is not used.
     */
    public void insertByLayout(ISolidObject obj, int lpos, int mode) {
        int index = -1;
        ISolidObject[] children = getCachedObjects();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i].getLayoutPosition() > lpos) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                insertChildAt(getChildCount(), obj, mode);
            } else {
                insertChildAt(index, obj, mode);
            }
        } else {
            addChild2(obj);
        }
    }

    public void addChildren(ISolidObject[] objs) {
        insertChildren(getChildCount(), objs);
    }

    public void insertChildren(int index,
                               ISolidObject[] objs) {
        insertChildrenAt(index, objs, 0);
    }

    /**
     * Objects go to consecutive indexes starting at index, keeping their array order;
     * insertChildAt clamps an index past the end each time.
     */
    public void insertChildrenAt(int index,
                                 ISolidObject[] objs, int mode) {
        for (int i = 0; i < objs.length; i++) {
            insertChildAt(index + i, objs[i], mode);
        }
    }

    /**
     * Each child is removed by identity; one not on the page removes no slot, though removeChild
     * still clears it when it holds a table.
     */
    public void removeChildren(ISolidObject[] children) {
        for (int i = 0; i < children.length; i++) {
            removeChild(children[i]);
        }
    }

    /**
     * Inserts child at index, clamped to the end. Mode 0 stores it as a new group 49 entry whose
     * column becomes its id; mode 1 keeps the column it already has and only adds a slot for it. A
     * child with a negative column is forced to mode 0, and any other mode only resets its id and
     * names it.
     */
    public void insertChildAt(int index, ISolidObject child, int mode) {
        if (child == null) {
            return;
        }
        // The id is reset before the mode is chosen, and both modes set it again from the column.
        child.resetObjectID();
        if (index > getChildCount()) {
            index = getChildCount();
        }
        int childId = child.getColumnNumber();
        if (childId < 0) {
            mode = 0;
        }
        if (mode == 0) { // create new object
            insertObjectAt(index, child);
            // The child sits directly on the page, so any link to a parent object is cleared.
            child.setParentObject(null);
        } else if (mode == 1) { // reuse existing object
            child.setParent(this);
            child.setParentObject(null);
            child.setApplicationType(2);
            child.setObjectID(childId);
            insertSlot(index, childId);
        }
        // Gives the child a default name when it has none; this scans the slots again for the id
        // just set.
        ensureObjectName(child.getObjectID());
    }

    public void insertChild(int index, ISolidObject child) {
        insertChildAt(index, child, 0);
    }

    /**
     * A null child removes the slot and marks the page dirty; a non-null child is handed to the
     * bindings' replace when a child exists at index, and the slots stay unchanged.
     */
    public void setChildAt(int index, ISolidObject child) {
        if (child == null) {
            removeChildAt(index);
            this.setDirty(true);
        } else {
            if (getChildAt(index) != null) {
                bindings.replace(child);
            }
        }
    }

    /**
     * Removes the first slot holding child by identity, then clears the state of a table child
     * whether or not a slot was found.
     */
    public void removeChild(ISolidObject child) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == child) {
                removeChildAt(i);
                break;
            }
        }
        if (child != null) {
            SolidContentInterface obj = child.getDataByPointer();
            if (obj != null && obj instanceof TableData) {
                TableData table = (TableData) obj;
                table.clearState(true);
            }
        }
    }

    public void removeChildWithMode(ISolidObject child, int mode) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == child) {
                removeChildMode(i, mode);
                break;
            }
        }
    }

    public void removeChildAt(int index) {
        removeChildMode(index, 0);
    }

    /**
     * The slot is nulled before it is cut out; the child's group 49 entry stays in the model.
     */
    private void removeChildMode(int index, int mode) {
        childGroups[index] = null;
        removeChildSlot(index);

    }

    /**
     * Rebuilds the array one shorter without the slot at index, or nulls it when it was the only
     * slot. Example: slots A, B, C with index 1 copy A and then C, giving A, C.
     */
    private void removeChildSlot(int index) {
        childrenStale = true;
        int cc = getChildCount();
        if (cc == 1) {
            childGroups = null;

        } else {
            final DoorShape[] newDS =
                    new DoorShape[cc - 1];
            if (index == 0) {
                System.arraycopy(childGroups, index + 1,
                        newDS, 0, cc - 1);
            } else if (index == (cc - 1)) {
                System.arraycopy(childGroups, 0,
                        newDS, 0, cc - 1);
            } else {
                System.arraycopy(childGroups, 0,
                        newDS, 0, index);
                System.arraycopy(childGroups, index + 1,
                        newDS, index, cc - index - 1);
            }
            childGroups = newDS;
        }

    }

    /**
     * Children resolved from the slots; getCachedObjects rebuilds it when childrenStale is set,
     * and each slot change sets that flag.
     */
    protected transient ISolidObject[] cachedObjects;
    protected transient boolean childrenStale;

    /**
     * Returns the cached array unless stale; otherwise resolves every slot through group 49,
     * caches the result (null for no slots) and, when no child carries an MS id yet, numbers every
     * child and its nested members depth first.
     */
    @Override
    public ISolidObject[] getCachedObjects() {
        if (this.childrenStale) {
            // The flag is cleared before rebuilding, and callers receive the cached array itself
            // rather than a copy of it.
            this.childrenStale = false;
        } else {
            return this.cachedObjects;
        }
        ISolidObject[] children;
        int cc = getChildCount();
        if (cc > 0) {
            children = new ISolidObject[cc];
            for (int i = 0; i < cc; i++) {
                int id = childGroups[i].getColumnNumber();
                children[i] = (ISolidObject)
                        model.getValue(49, id);
            }
            this.cachedObjects = children;

            // when no child carries an id yet, number them all
            if (this.cachedObjects != null && this.cachedObjects.length > 0) {
                boolean needSetId = true;
                if (this.cachedObjects != null) {
                    for (int i = 0, len = this.cachedObjects.length; i < len; i++) {
                        if (this.cachedObjects[i] != null) {
                            if (this.cachedObjects[i].hasMsId()) {
                                needSetId = false;
                                break;
                            }
                        }
                    }
                }
                if (needSetId) {
                    // Starts at 1 and assignMsIdsRecursive increments before assigning, each call
                    // returning the last id used. Example: two plain children get 2 and 3; a
                    // composite first child with one member gets 2, its member 3, and the second
                    // child 4.
                    int id = 1;
                    if (this.cachedObjects != null) {
                        for (int i = 0, len = this.cachedObjects.length; i < len; i++) {
                            if (this.cachedObjects[i] != null) {
                                id = assignMsIdsRecursive(this.cachedObjects[i], id);
                            }
                        }
                    }
                }
            }

        } else {
            children = null;
            this.cachedObjects = children;
        }
        return children;
    }

    /**
     * No range check: index must lie within getChildCount and the slot must be filled, which is
     * not the case between allocateChildren and the appends that fill it.
     */
    @Override
    public ISolidObject getChildAt(int index) {
        int id = childGroups[index].getColumnNumber();
        return (ISolidObject)
                model.getValue(49, id);
    }

    public ISolidObject getLastChildObject() {
        int cc = getChildCount();
        if (cc > 0) {
            return getChildAt(cc - 1);
        }
        return null;
    }

    /**
     * Counts slots, not childCount, so preallocated empty slots count until trimChildren removes
     * them.
     */
    @Override
    public int getChildCount() {
        return (childGroups == null) ? 0 : childGroups.length;
    }

    /**
     * Besides direct children, looks one level into JalsaLio members only.
     */
    public ISolidObject findChildById(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            ISolidObject child = getChildAt(i);
            if (child.getObjectID() == id) {
                return child;
            } else if (child.isJalsaLio()) {
                ISolidObject[] objects = child.getDirectChild();
                if (objects != null) {
                    for (int j = 0, len = objects.length; j < len; j++) {
                        if (objects[j].getObjectID() == id) {
                            return objects[j];
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * First child with the placeholder type at any layout position; for a group child, its first
     * member with a placeholder type stands in for the group, as findByPlaceHolder does.
     */
    @Override
    public ISolidObject getChild(int type) {
        return findByPlaceHolder(type, -1);
    }

    /**
     * Looks only at top-level children, unlike findByPlaceHolder, and returns an empty list rather
     * than null.
     */
    public ArrayList getChildrenByPlaceHolder(int holderType) {
        ISolidObject[] children = getCachedObjects();
        ArrayList al = new ArrayList();
        if (children != null) {
            for (int i = 0, len = children.length; i < len; i++) {
                if (children[i].getPlaceHolderType() == holderType) {
                    al.add(children[i]);
                }
            }
        }
        return al;
    }

    /**
     * For a group child, its first member whose placeholder type is neither 0 nor -1 is compared
     * in place of the group; a group without such a member is compared itself.
     */
    public ISolidObject findByLayoutPosition(int layoutPosition) {
        for (int i = 0; i < getChildCount(); i++) {
            ISolidObject obj = getChildAt(i);
            if (obj.isGroup()) {
                ISolidObject[] children = obj.getObjects();
                for (int j = 0; j < children.length; j++) {
                    if (children[j].getPlaceHolderType() != 0 &&
                            children[j].getPlaceHolderType() != -1) {
                        obj = children[j];
                        break;
                    }
                }
            }
            if (obj.getLayoutPosition() == layoutPosition) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Keeps children whose type PresentUtil counts as a placeholder, except those at layout
     * position -1 that are not special holders; null rather than an empty array when none qualify.
     */
    public ISolidObject[] getPlaceholderChildren() {
        ISolidObject[] objs = getCachedObjects();
        ArrayList al = new ArrayList();
        if (objs != null) {
            for (int i = 0, len = objs.length; i < len; i++) {
                int type = objs[i].getPlaceHolderType();
                if (PresentUtil.isPlaceholder(type)) {
                    if (!(objs[i].getLayoutPosition() == -1 && !PresentUtil.
                            isSpecialHolder(type))) {
                        al.add(objs[i]);
                    }
                }
            }
        }
        if (al.size() == 0) {
            return null;
        } else {
            return (ISolidObject[]) al.toArray(new ISolidObject[al.size()]);
        }
    }

    /**
     * Null rather than an empty array when no child is a special holder.
     */
    public ISolidObject[] getSpecialChildren() {
        ISolidObject[] objs = getCachedObjects();
        ArrayList al = new ArrayList();
        if (objs != null) {
            for (int i = 0, len = objs.length; i < len; i++) {
                int type = objs[i].getPlaceHolderType();
                if (PresentUtil.isSpecialHolder(type)) {
                    al.add(objs[i]);
                }
            }
        }
        if (al.size() == 0) {
            return null;
        } else {
            return (ISolidObject[]) al.toArray(new ISolidObject[al.size()]);
        }
    }

    /**
     * layoutPosition -1 matches any position, and a matching group member is returned in place of
     * its group.
     */
    public ISolidObject findByPlaceHolder(int holderType, int layoutPosition) {
        for (int i = 0; i < getChildCount(); i++) {
            ISolidObject obj = getChildAt(i);
            if (obj.isGroup()) {
                ISolidObject[] children = obj.getObjects();
                for (int j = 0; j < children.length; j++) {
                    if (children[j].getPlaceHolderType() != 0 &&
                            children[j].getPlaceHolderType() != -1) {
                        obj = children[j];
                        break;
                    }
                }
            }
            if (obj.getPlaceHolderType() == holderType) {
                if (layoutPosition == -1) {
                    return obj;
                } else if (obj.getLayoutPosition() == layoutPosition) {
                    return obj;
                }

            }
        }
        return null;
    }

    /**
     * Searches top-level children and one level of group members; a negative id or a page without
     * children gives null. Group members are read through GroupShape, so a child for which isGroup
     * holds must be one.
     */
    public ISolidObject findByObjectId(int columnNumber) {
        ISolidObject[] objs = getCachedObjects();
        if (columnNumber < 0) {
            return null;
        }
        if (objs == null) {
            return null;
        }
        for (int i = 0, len = objs.length; i < len; i++) {
            if (objs[i].getObjectID() == columnNumber) {
                return objs[i];
            }

            if (objs[i].isGroup()) {
                ISolidObject[] children =
                        ((GroupShape) objs[i]).getObjects();
                if (children != null) {
                    for (int j = 0; j < children.length; j++) {
                        if (children[j].getObjectID() == columnNumber) {
                            return children[j];
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Document data that stores the page and its children; set by setModel, relocate,
     * adjustAfterOpen and clone, and null after dispose.
     */
    protected transient DoorData model;

    @Override
    public DoorData getModel() {
        return this.model;
    }

    /** The document data this page is stored in; the same as getModel. */
    @Override
    public DoorData getObjectRef() {
        return this.model;
    }

    /** The page's entry index in the store that holds it. */
    @Override
    public int getObjectCode() {
        return getLayer();
    }

    /** The presentation this page belongs to. */
    @Override
    public DocumentModel getView() {
        return document;
    }

    /** The shapes on the page, in order. */
    @Override
    public ISolidObject[] getChildren() {
        // Unlike getCachedObjects, builds a fresh array on each call and gives an empty array
        // rather than null.
        int n = getChildCount();
        ISolidObject[] out = new ISolidObject[n];
        for (int i = 0; i < n; i++) {
            out[i] = getChildAt(i);
        }
        return out;
    }

    /** The object ids of the shapes, in their order on the sheet. */
    public int[] getChildObjectIds() {
        int[] ids = new int[getChildCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = getChildAt(i).getObjectID();
        }
        return ids;
    }

    /** The shape at the position, or null. */
    public ISolidObject getObjectAt(int index) {
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    /** Removes the setting under the key, so that it reads as unset. */
    public void clearAttrBit(int key) {
        attrBits = DoorsUtil.removeAttr(attrBits, key);
    }

    @Override
    public int indexOf(ISolidObject child) {
        return indexOfChild(child);
    }

    @Override
    public DocumentModel getDocumentModel() {
        return document;
    }

    @Override
    public void setModified(boolean modified) {
        setDirty(modified);
    }

    /**
     * Only a different model changes anything, and the attribute table is taken from the new
     * model's binder; passing null keeps the old attributes.
     */
    public void setModel(DoorData model) {
        if (this.model != model) {
            this.model = model;
            if (this.model != null) {
                this.attributes = this.model.getBinder().getAttrTable();
            }
        }
    }

    /**
     * Presentation the page belongs to; clone and dispose drop it.
     */
    protected transient DocumentModel document;


    /**
     * Created lazily by getBindings; clone drops it so the copy builds its own.
     */
    transient ChartModel bindings;

    public ChartModel getBindings() {
        if (bindings == null) {
            bindings = new ChartModel(this);
        }
        return bindings;
    }

    /**
     * -1 when key 16070 is unset.
     */
    public int getAnchorId() {
        final int k = DoorsUtil.getValue(attrBits, 16070);
        return DoorsUtil.isValid(k) ? k : -1;
    }

    /**
     * The anchor id names a store group: a non-negative id whose group holds nothing at index 0 is
     * stored as -1 instead.
     */
    public void setAnchorId(int anchorId) {
        if (anchorId >= 0
                && model.getValue(anchorId, 0) == null) {
            anchorId = -1;
        }
        attrBits =
                DoorsUtil.setValue(attrBits, 16070, anchorId, false);
    }

    /**
     * Removes each action id the bindings report from group 76, last first, then the anchor
     * group's entry at index 0. Nothing happens without an anchor, or before getBindings has
     * created the bindings.
     */
    public void clearAnchorLinks() {
        int anchorId = getAnchorId();
        if (anchorId == -1) {
            return;
        }
        if (bindings == null) {
            return;
        }
        CustomBarActionListener sht = bindings.getActions();
        int rcnt = sht.getCount();
        int[] rids = sht.getIds();
        for (int i = rcnt - 1; i >= 0; i--) {
            model.removeItem(76, rids[i]);
        }
        model.removeItem(anchorId, 0);
    }

    public void setBindings(ChartModel bindings) {
        this.bindings = bindings;
    }

    @Override
    public boolean isGroupMode() {
        return false;
    }

    /**
     * A clone shares neither bindings, document, animation nor cached children. Marking it stale
     * makes it build its own child array on first access.
     */
    @Override
    public Object clone() {
        SheetModel cc = (SheetModel) super.clone();
        cc.bindings = null;
        cc.document = null;
        cc.animationList = null;
        cc.cachedObjects = null;
        cc.childrenStale = true;
        return cc;
    }

    private transient boolean dirty;

    @Override
    public void setDirty(boolean dirty1) {
        this.dirty = dirty1;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /** The animation of the sheet: its main sequence and the sequences its triggers play. */
    private AnimationItemList animationList;
    /** The animation scheme chosen for the sheet, by group and item; 0, 0 when none is. */
    private int effectGroup;
    private int effectItem;
    private int animationRow = -1;
    private boolean ignoreMasterAnimation;

    /**
     * Created on first access, so after clone or clearAnimations the next call starts an empty
     * list.
     */
    public AnimationItemList getAnimationList() {
        if (animationList == null) {
            animationList = new AnimationItemList(this);
        }
        return animationList;
    }

    /** Puts another list in place of the sheet's animation, as while a preview plays. */
    public void setAnimationList(AnimationItemList animationList) {
        this.animationList = animationList;
    }

    /** Drops the sheet's animation; the next getAnimationList starts an empty one. */
    public void clearAnimations() {
        this.animationList = null;
    }

    /** The row of the document data that the sheet's animation is saved in; -1 for none. */
    public int getAnimationRow() {
        return animationRow;
    }

    public void setAnimationRow(int animationRow) {
        this.animationRow = animationRow;
    }

    /** The trigger sequences of the sheet's animation, one row each; see AnimationItemList. */
    public int[][] getRowList() {
        return getAnimationList().getTriggerGroups();
    }

    /**
     * Creates the animation list first when there is none.
     */
    public void setOrderMatrix(int[][] matrix) {
        getAnimationList().setMatrix(matrix);
    }

    /** Whether the sheet leaves out the animation of its master. */
    public boolean isIgnoreMasterAnimation() {
        return ignoreMasterAnimation;
    }

    public void setHideMasterAnimation(boolean hide) {
        this.ignoreMasterAnimation = hide;
    }

    public void selectEffect(int group, int item) {
        this.effectGroup = group;
        this.effectItem = item;
    }

    public int getEffectGroup() {
        return effectGroup;
    }

    public int getEffectItem() {
        return effectItem;
    }

    /*
     * The transition to the sheet in a show lives in the sheet's keyed attributes, which the
     * readers and writers set by key: -651 its class, -237 its subtype, -650 its length in ms,
     * -240 its sound, -235 whether the sound loops, -234 advance on a click, -241 advance after
     * a time, -242 that time in ms. The names below read and write those keys.
     */
    public void setEffectClass(int transitionClass) {
        setWatermarkEffect(transitionClass);
    }

    /**
     * Writes key -237 through setColorOpacity, which also rewrites key -243 from the class already
     * stored; set the class first.
     */
    public void setEffectSub(int transitionSub) {
        setColorOpacity(transitionSub);
    }

    /** The class of the transition; 0 for none. */
    public int getTransition() {
        return getWatermarkEffect();
    }

    public int getTransitionIndex() {
        return getColorOpacity();
    }

    public int getTransitionDuration() {
        return getSharpen();
    }

    /**
     * Goes through setSharpen, which also sets key -239 from the length.
     */
    public void setTransitionDuration(int transitionDuration) {
        setSharpen(transitionDuration);
    }

    public int getTransitionSound() {
        return getShapeEffects();
    }

    public void setTransitionSound(int transitionSound) {
        setShapeEffects(transitionSound);
    }

    public int getAdvanceTime() {
        return getGoboIndex();
    }

    public void setAdvanceTime(int advanceTime) {
        setGoboIndex(advanceTime);
    }

    public boolean isAutoAdvance() {
        return isGoboType();
    }

    public void setAutoAdvance(boolean autoAdvance) {
        setGoboType(autoAdvance);
    }

    public boolean isAdvanceOnClick() {
        return isColorBrightTrans();
    }

    public void setAdvanceOnClick(boolean advanceOnClick) {
        setColorBrightTrans(advanceOnClick);
    }

    public boolean isLoopSound() {
        return isLuminance();
    }

    public void setLoopSound(boolean loopSound) {
        setLuminance(loopSound);
    }

    /**
     * The number of builds the sheet plays: its main sequence and one for each trigger sequence.
     * More than one means there is something to play beyond the main sequence.
     */
    public int getBuildCount() {
        return getAnimationList().getSequenceCount();
    }

    /** Whether the sheet is left out of the show. */
    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Maps the scheme's color slots to palette entries; null maps each slot to itself. */
    private int[] colorMap;

    /** The scheme colors resolve against: the one in effect, else preset 0 (a new master's). */
    public ColorPalette getColorTable() {
        ColorPalette p = getPalette();
        return p != null ? p : ColorPalette.getPreset(0);
    }

    public int[] getColorMap() {
        return colorMap;
    }

    /**
     * Stores the color map that getColorMap returns.
     */
    public void setIdList(int[] colorMap) {
        this.colorMap = colorMap;
    }

    public int getIndex() {
        return getLayer();
    }

    /**
     * The sheet's id: its entry index in the store, which is never handed out again, so it
     * stays the sheet's own (DocumentModel.getShapeById looks a slide up by it in group 104).
     */
    public int getId() {
        return getIndex();
    }

    /** The layout record the sheet's placeholders follow; a slide binds its layout's on attach. */
    private LayoutRecord layoutRecord;

    public LayoutRecord getLayoutRecord() {
        return layoutRecord;
    }

    public void setLayoutRecord(LayoutRecord layoutRecord) {
        this.layoutRecord = layoutRecord;
    }

    /**
     * The layout the page follows: a slide resolves it from its layout id, a master gives its
     * first layout (see the overrides); any other page follows none and gives null.
     */
    public SlideLayout getLayout() {
        return null;
    }

    public DoorData getDocumentData() {
        return model;
    }

    public void prepareAnimation() {
        prepareAnimation(false);
    }

    public void prepareAnimation(boolean ignoreTables) {
        prepareAnimation(ignoreTables, true);
    }

    /**
     * Resets the animation state of each child's text or table data. Every child is first marked
     * to animate as one; a child with a valid link column is then skipped while PresentUtil
     * reports playback. Types 0, 17 and 14 reset their text when includeText holds, types 5 and 6
     * their table unless ignoreTables, and group members get the same treatment one level deep.
     */
    public void prepareAnimation(boolean ignoreTables, boolean includeText) {
        int cc = getChildCount();
        for (int i = 0; i < cc; i++) {
            ISolidObject shape = getChildAt(i);

            if (shape != null) {
                if (!shape.isAsOneAni()) {
                    shape.setAsOneAni(true);
                }
                // The as-one flag is already set on a linked child skipped here.
                if (DoorsUtil.isValid(shape.getLinkCol())
                        && PresentUtil.isPlaying()) {
                    continue;
                }
                int type = shape.getObjectType();
                if (includeText && (type == 0
                        || type == 17 || type == 14)) {
                    SolidContentInterface obj = shape.getDataByPointer();
                    if (obj instanceof TextShapeData) {
                        TextShapeData text = (TextShapeData) obj;
                        text.resetAnimation();
                    }
                } else if (!ignoreTables && (type == 5 || type == 6)) {
                    SolidContentInterface obj = shape.getDataByPointer();
                    if (obj instanceof TableData) {
                        TableData table = (TableData) obj;
                        table.resetAnimation();
                    }
                } else if (shape.isGroup()) {
                    ISolidObject[] subs = shape.getObjects();
                    if (subs != null) {
                        for (int j = 0, len = subs.length; j < len; j++) {
                            if (subs[j] != null) {
                                int inType = subs[j].getObjectType();
                                if (includeText &&
                                        (inType == 0 || inType == 17 || inType == 14)) {
                                    SolidContentInterface data = subs[j].getDataByPointer();
                                    if (data instanceof TextShapeData) {
                                        TextShapeData text = (TextShapeData) data;
                                        text.resetAnimation();
                                    }
                                } else if (!ignoreTables && (inType == 5 || inType == 6)) {
                                    SolidContentInterface data = shape.getDataByPointer();
                                    if (data instanceof TableData) {
                                        TableData table = (TableData) data;
                                        table.resetAnimation();
                                    }//属于group本身，不是里面的元素。
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns at once when model is null, so a page never bound to a model, or already disposed,
     * is not torn down again.
     */
    @Override
    public void dispose() {
        if (this.model == null) {
            return;
        }
        super.dispose();
        document = null;
        cachedObjects = null;
        if (paintCache != null) {
            paintCache.clear();
        }
        paintCache = null;
        model = null;
        bindings = null;
        attributes = null;
    }

    /**
     * Mode 3 moves the child to the front, 4 to the back, 2 one step towards the end and 1 one
     * step towards the front; any other mode targets index 0. A child not on the page, or a step
     * past either end, is refused by moveChildIndex.
     */
    private void moveChildByMode(ISolidObject child, int moveMode) {
        int old_index = indexOfChild(child);
        int new_index = 0;
        if (moveMode == 3) {
            new_index = 0;
        } else if (moveMode == 2) {
            new_index = old_index + 1;
        } else if (moveMode == 1) {
            new_index = old_index - 1;
        } else if (moveMode == 4) {
            new_index = getChildCount() - 1;
        }
        moveChildIndex(old_index, new_index);
    }

    public void moveChildTo(ISolidObject child, int new_index) {
        int old_index = indexOfChild(child);
        moveChildIndex(old_index, new_index);
    }

    /**
     * Rotates the slots between the two indexes, so the moved slot lands at new_index and those
     * between shift one place. Example: slots A, B, C, D moving 0 to 2 give B, C, A, D. Returns
     * false when nothing moves or either index lies outside the slots.
     */
    protected boolean moveChildIndex(int old_index, int new_index) {
        if (old_index == new_index) {
            return false;
        }
        if (!isValidIndex(old_index) || !isValidIndex(new_index)) {
            return false;
        }
        if (old_index < new_index) {
            DoorShape old_value = childGroups[old_index];
            for (int i = old_index; i < new_index; i++) {
                childGroups[i] = childGroups[i + 1];
            }
            childGroups[new_index] = old_value;
        } else {
            DoorShape old_value = childGroups[old_index];
            for (int i = old_index; i > new_index; i--) {
                childGroups[i] = childGroups[i - 1];
            }
            childGroups[new_index] = old_value;
        }
        childrenStale = true;
        return true;
    }

    public void reorderChildren(ISolidObject[] children, int moveMode) {
        if (children == null) {
            return;
        }
        // 移动的时候，以原有相对顺序不变
        if (moveMode == 1) {
            // Steps to the front and moves to the back run in array order, steps to the end and
            // moves to the front in reverse, so with children given in page order the selection
            // never passes over itself.
            for (int i = 0; i < children.length; i++) {
                moveChildByMode(children[i], moveMode);
            }
        } else if (moveMode == 2) {
            for (int i = children.length - 1; i >= 0; i--) {
                moveChildByMode(children[i], moveMode);
            }
        } else if (moveMode == 3) {
            for (int i = children.length - 1; i >= 0; i--) {
                moveChildByMode(children[i], moveMode);
            }
        } else if (moveMode == 4) {
            for (int i = 0; i < children.length; i++) {
                moveChildByMode(children[i], moveMode);
            }
        }
    }

    /**
     * Factors within 0.0001 of 1 on both axes count as no change. Type 11 children are not scaled.
     * JalsaLio is laid out again after scaling, and the whole sheet is laid out at the end.
     */
    public void scaleChildren(float scale, float scale_y,
                              ShapeView iContainer) {
        if ((Math.abs(scale - 1.0f) < 0.0001)
                && (Math.abs(scale_y - 1.0f) < 0.0001)) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            ISolidObject obj = getChildAt(i);
            IShapeMediator mediator = null;
            if (iContainer != null) {
                mediator = iContainer.getMediator();
            }
            if (obj.getObjectType() != 11) {
                LayoutUtil.scaleObject(obj, scale, scale_y,
                        mediator);
                ISolidObject[] smarts = null;
                if (obj.isGroup()) {
                    smarts = obj.getDirectChild();
                    if (smarts != null) {
                        for (ISolidObject smart : smarts) {
                            if (smart.isJalsaLioCan()) {
                                // Only the direct members of a group are laid out again, not
                                // deeper ones.
                                JalsaLioLayout.layout(mediator, smart);
                            }
                        }
                    }
                } else if (obj.isJalsaLioCan()) {
                    JalsaLioLayout.layout(mediator, obj);
                }
            }
        }

        // Runs once any factor differs from 1, even when no child was scaled.
        ObjectUtil.layout(this, iContainer);
    }

    /**
     * Children fall into two lists. Auto-fit children are resized one by one and their text size
     * is recomputed. Keep-font children are resized together so their fonts are preserved, then
     * non-JalsaLio ones recompute text size.
     */
    public void resizeChildren(float scalex, float scaley, float angle,
                               float reservedFactor, ShapeView iContainer) {
        if (Math.abs(scalex - 1.0f) < 0.0001
                && (Math.abs(scaley - 1.0f) < 0.0001)) {
            return;
        }
        ArrayList<ISolidObject> autoFitChilds = new ArrayList<ISolidObject>();
        ArrayList<ISolidObject> keepFontChilds = new ArrayList<ISolidObject>();
        for (int i = 0; i < getChildCount(); i++) {
            ISolidObject obj = getChildAt(i);
            // On pages other than kinds 0, 1 and 6, a child keeps its font unless it is an unmoved
            // placeholder at default size or a template object; on any page a PG free table with
            // content keeps its font. && binds tighter than ||, so the template test belongs to
            // the first part only.
            if (!isMasterKind() && (!obj.isHolder() || !obj.isDefaultSize() || obj.isPositionModify())
                    && !obj.isTemplateObj() || obj.isPGFreeTable() && obj.hasContent()) {
                keepFontChilds.add(obj);
            } else {
                autoFitChilds.add(obj);
            }
        }

        IShapeMediator mediator = null;
        if (iContainer != null) {
            mediator = iContainer.getMediator();
        }
        int autoNum = autoFitChilds.size();
        if (autoNum > 0) {
            ISolidObject[] smarts = null;
            for (int i = 0; i < autoNum; i++) {
                ISolidObject obj = autoFitChilds.get(i);
                LayoutUtil.resizeObject(obj, scalex, scaley,
                        mediator);
                obj.setWantRecalTextSize();
                if (obj.isGroup()) {
                    smarts = obj.getDirectChild();
                    int count = smarts != null ? smarts.length : 0;
                    for (int j = 0; j < count; j++) {
                        if (smarts[j] != null && smarts[j].isJalsaLioCan()) {
                            JalsaLioLayout.layout(mediator, smarts[j]);
                        }
                    }
                } else if (obj.isJalsaLioCan()) {
                    JalsaLioLayout.layout(mediator, obj);
                }
            }
        }

        int holderNum = keepFontChilds.size();
        if (holderNum > 0) {
            // The keep-font children are resized in one call, together with the page, angle and
            // reserved factor.
            LayoutUtil.resizeKeepFont(this, keepFontChilds, scalex,
                    scaley, angle, reservedFactor,
                    mediator);
            ISolidObject[] smarts = null;
            for (int i = 0; i < holderNum; i++) {
                ISolidObject obj = keepFontChilds.get(i);
                if (obj.isGroup()) {
                    smarts = obj.getDirectChild();
                    int count = smarts != null ? smarts.length : 0;
                    for (int j = 0; j < count; j++) {
                        if (smarts[j] != null && smarts[j].isJalsaLioCan()) {
                            JalsaLioLayout.layout(mediator, smarts[j]);
                        } else if (smarts[j] != null) {
                            // Members that are not JalsaLio only get their text size flagged for
                            // recalculation.
                            smarts[j].setWantRecalTextSize();
                        }
                    }
                } else if (obj.isJalsaLioCan()) {
                    JalsaLioLayout.layout(mediator, obj);
                } else {
                    obj.setWantRecalTextSize();
                }
            }
        }
    }

    /**
     * Adds to hashobj, each mapped to 1, the picture or texture names used by the cached children
     * and by the page background; a type 0 text shape adds its fill name instead. It reads
     * cachedObjects directly, so before that array is built it returns hashobj unchanged, possibly
     * null.
     */
    public Hashtable collectNames(Hashtable hashobj) {
        if (cachedObjects != null) {
            int num = cachedObjects.length;
            if (hashobj == null) {
                hashobj = new Hashtable();
            }
            for (int i = 0; i < num; i++) {
                String name = null;
                if (cachedObjects[i].getObjectType() == 0
                        && cachedObjects[i].getDataByPointer() instanceof TextShapeData) {
                    TextShapeData text = (TextShapeData) cachedObjects[i].getDataByPointer();
                    if (text != null) {
                        name = text.getFillName();
                    }
                } else {
                    AttrTable lib = cachedObjects[i].getShareAttLib();
                    int aid = cachedObjects[i].getFillAttRow();
                    int fill = cachedObjects[i].getPaintFillLib();
                    int num2 =
                            CellAttributes3.getFillType(lib, aid, fill);
                    if (num2 == 1) {
                        name = CellAttributes3.getPictureName(lib,
                                aid, fill);
                    } else if (num2 == 3) {
                        name = CellAttributes3.getTextureName(lib,
                                aid, fill);
                    }
                }
                if (name != null) {
                    hashobj.put(name, 1);
                }
            }

            String bgImage = null;
            int num2 =
                    CellAttributes3.getFillType(attributes,
                            268435479,
                            getFlags());
            if (num2 == 1) {
                bgImage = CellAttributes3.getPictureName(attributes,
                        268435479, getFlags());
            } else if (num2 == 3) {
                bgImage = CellAttributes3.getTextureName(attributes,
                        268435479, getFlags());
            }
            if (bgImage != null) {
                String name = bgImage;
                if (name != null) {
                    if (hashobj == null) {
                        hashobj = new Hashtable();
                    }
                    hashobj.put(name, 1);
                    return hashobj;
                }
            }
        }

        return hashobj;
    }

    public void addEditListener(EditListener listener) {
    }

    /**
     * Page bounds and scale kept for callers; setBounds writes the four bounds together and
     * nothing here derives them.
     */
    private transient int left;
    private transient int top;
    private transient int right;
    private transient int bottom;
    private transient double scale;

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public double getScale() {
        return scale;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    private transient boolean flagged;

    public boolean isFlagged() {
        return this.flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    private transient boolean locked;
    /**
     * Entry index of the page in its store group, -1 until adjustAfterOpen or a setter assigns it;
     * getLayer, getIndex, getId, getCount and getObjectCode all return it.
     */
    protected transient int layer = -1;

    @Override
    public int getLayer() {
        return layer;
    }

    public void setLayer2(int layer1) {
        this.layer = layer1;
    }

    /**
     * Only bit 0 of key 16069 changes and other bits of a stored value stay; an unset key starts
     * as 0 or 1. Example: stored 6 with made true becomes 7, stored 7 with false becomes 6.
     * Clearing also keeps only the low 16 bits.
     */
    public void setFlag16069(boolean made) {
        int flags = DoorsUtil.getValue(attrBits, 16069);
        if (!DoorsUtil.isValid(flags)) {
            flags = made ? 1 : 0;
        } else {
            if (made) {
                flags = (flags |= 1);
            } else {
                flags = (flags &= 0xFFFE);
            }
        }

        this.attrBits =
                DoorsUtil.setValue(this.attrBits, 16069, flags, false);
    }


    /**
     * Tests bit 0 only; higher bits of the stored value are ignored.
     */
    @Override
    public boolean isFlagSet() {
        final int k = DoorsUtil.getValue(attrBits, 16069);
        if (!DoorsUtil.isValid(k)) {
            return false;
        } else {
            return (k & 1) != 0;
        }
    }

    /**
     * Adds style to group 36 and stores its index under key 32748, returning that index; each call
     * adds a new entry, even for a palette stored before. A null style removes the key and returns
     * -1, except on kinds 0 and 3, where the current index stays and is returned.
     */
    public int setPalette(ColorPalette style) {
        if (style == null) {
            if (!this.isTable() && !this.isFlagKind()) {
                attrBits = DoorsUtil.removeAttr(attrBits, 32748);
                return -1;
            }
            return this.getStyleIndex();
        }

        int styleID = model.addObject(36, style);
        attrBits =
                DoorsUtil.setValue(attrBits, 32748, styleID, false);

        return styleID;
    }

    /**
     * In group mode the index may be inherited through getStyleIndex2; otherwise only the page's
     * own key counts. A page of kind 0, 1 or 6 with a document whose index points at an empty slot
     * gets preset 0.
     */
    @Override
    public ColorPalette getPalette() {
        int styleIndex;
        if (this.isGroupMode()) {
            styleIndex = this.getStyleIndex2();
        } else {
            styleIndex = getStyleIndex();
        }
        if (!DoorsUtil.isValid(styleIndex)) {
            return null;
        }
        ColorPalette st = (ColorPalette)
                model.getValue(36, styleIndex);
        if (st == null &&
                this.isMasterKind() && getDocument() != null) {
            st = ColorPalette.getPreset(0);
        }

        return st;
    }

    public int getStyleIndex() {
        final int k = DoorsUtil.getValue(attrBits, 32748);
        if (!DoorsUtil.isValid(k)) {
            return -1;
        }
        return k;
    }

    /**
     * When the page has no index it takes one step up: a slide to its parent, kinds 1 and 6 to
     * their base layout, a kind 5 page to its parent, each reading that page's own key. Kind 0 and
     * other kinds stay at -1.
     */
    @Override
    public int getStyleIndex2() {
        int styleIndex = this.getStyleIndex();
        if (styleIndex == -1) {
            if (this.isPresentation()) {
                styleIndex =
                        ((PresentationSlide) this).getParent().
                                getStyleIndex();
            } else if (this.isMasterKind() && !this.isTable()) {
                styleIndex =
                        ((SlideLayout) this).getBaseLayout().
                                getStyleIndex();
            } else if (this.isGroupKind5()) {
                styleIndex =
                        ((ShapeCollection) this).getParent().getStyleIndex();
            }
        }
        return styleIndex;
    }

    /**
     * Any negative index removes the key.
     */
    public void setStyleIndex(int i) {
        if (i < 0) {
            attrBits =
                    DoorsUtil.removeAttr(attrBits, 32748);
        } else {
            attrBits =
                    DoorsUtil.setValue(attrBits, 32748, i, false);
        }

    }

    /**
     * Reads key -243 of the page's attribute set and puts 0 in for an unset value; the getters
     * below follow the same pattern, each with its own default.
     */
    public int getWatermark() {
        int value = attributes.getInt(attrType, getLevel(), -243);
        if (!DoorsUtil.isValid(value)) {
            value = 0;
        }
        return value;
    }

    /**
     * Each setter writes into the attribute table, which returns the key of the resulting set, and
     * setAttrRaw rebinds the page when that key differs from its level.
     */
    public void setWatermark(int watermark) {
        setAttrRaw(attributes.setAttribute(attrType,
                getLevel(), -243,
                watermark));
    }

    public int getWatermarkEffect() {
        int value = attributes
                .getInt(attrType, getLevel(), -651);
        if (!DoorsUtil.isValid(value)) {
            value = 0;
        }
        return value;
    }

    public void setWatermarkEffect(int grayoutEffect) {
        setAttrRaw(attributes.setAttribute(attrType,
                getLevel(), -651,
                grayoutEffect));
    }

    public int getGoboIndex() {
        int value = attributes.getInt(attrType, getLevel(), -242);
        if (!DoorsUtil.isValid(value)) {
            value = 0;
        }
        return value;
    }

    public void setGoboIndex(int gobo) {
        setAttrRaw(attributes.setAttribute(attrType,
                getLevel(), -242, gobo));
    }

    public boolean isGoboType() {
        int value = attributes.getInt(attrType, getLevel(), -241);
        if (!DoorsUtil.isValid(value)) {
            return false;
        }
        return !(value == 0);
    }

    public void setGoboType(boolean gobotype) {
        setAttrRaw(attributes.setAttribute(attrType,
                getLevel(), -241,
                gobotype ? 1 : 0));
    }

    public int getShapeEffects() {
        int value = attributes.getInt(attrType, getLevel(), -240);
        if (!DoorsUtil.isValid(value)) {
            value = 0;
        }
        return value;
    }

    public void setShapeEffects(int eff) {
        setAttrRaw(attributes.setAttribute(attrType,
                getLevel(), -240, eff));
    }

    /**
     * Stores i shifted past the PictureEffects presets, so i = 0 stores PRESETS.length itself.
     */
    public void setShapeEffectsOffset(int i) {
        setAttrRaw(attributes.setAttribute(attrType,
                getLevel(), -240, i
                        + PictureEffects.PRESETS.length));
    }

    /**
     * Defaults to 2 when unset, the same level setSharpen derives for lengths above 750.
     */
    public int getBrightLevel() {
        int value = attributes.getInt(attrType, getLevel(), -239);
        if (!DoorsUtil.isValid(value)) {
            value = 2;
        }
        return value;
    }

    public void setBrightLevel(int bright) {
        setAttrRaw(attributes.setAttribute(attrType,
                getLevel(), -239, bright));
    }

    public boolean isLuminance() {
        int value = attributes.getInt(attrType, getLevel(), -235);
        if (!DoorsUtil.isValid(value)) {
            return false;
        }
        return !(value == 0);
    }

    public void setLuminance(boolean luminance) {
        setAttrRaw(attributes.setAttribute(attrType,
                getLevel(), -235,
                luminance ? 1 : 0));
    }

    /**
     * Unset reads as true, so a page without key -234 advances on a click.
     */
    public boolean isColorBrightTrans() {
        int value = attributes
                .getInt(attrType, getLevel(), -234);
        if (!DoorsUtil.isValid(value)) {
            return true;
        }
        return !(value == 0);
    }

    public void setColorBrightTrans(boolean ctrlOff) {
        setAttrRaw(attributes.setAttribute(attrType,
                getLevel(), -234,
                ctrlOff ? 1 : 0));
    }

    public int getColorOpacity() {
        int value = attributes.getInt(attrType, getLevel(), -237);
        if (!DoorsUtil.isValid(value)) {
            value = 0;
        }
        return value;
    }

    /**
     * After the subtype is stored, key -243 is recomputed with EffectUtil.combine from the stored
     * class (-651) and this value, which is why the class must be set before the subtype.
     */
    public void setColorOpacity(int opacity) {
        setAttrRaw(attributes.setAttribute(attrType,
                getLevel(), -237, opacity));
        setWatermark(EffectUtil.combine(getWatermarkEffect(),
                opacity));
    }

    /**
     * Stores the length under -650 and derives -239 from it: 500 or less gives 0, up to 750 gives
     * 1, anything longer 2. Example: 600 gives 1 and 800 gives 2.
     */
    public void setSharpen(int sharpenDegree) {
        setAttrRaw(attributes.setAttribute(attrType, getLevel(), -650, sharpenDegree));
        if (sharpenDegree <= 500) {
            setBrightLevel(0);
        } else if (sharpenDegree <= 750) {
            setBrightLevel(1);
        } else {
            setBrightLevel(2);
        }
    }

    public int getSharpen() {
        int value = attributes.getInt(attrType, getLevel(), -650);
        if (!DoorsUtil.isValid(value)) {
            value = 0;
        }
        return value;
    }

    /**
     * The raw value under one of the keys above (-651, -650, -243 to -234), with no default put
     * in: DoorsUtil's unset value when the key is not set, so an undo step can tell the two apart.
     */
    public int getSlideAttr(int key) {
        return attributes.getInt(attrType, getLevel(), key);
    }

    /**
     * Writes the raw value under the key, with none of the side effects of the named setters; the
     * unset value removes the key.
     */
    public void setSlideAttr(int key, int value) {
        if (DoorsUtil.isValid(value)) {
            setAttrRaw(attributes.setAttribute(attrType, getLevel(), key, value));
        } else {
            // The unset value is turned into a removal: a one-entry edit set drops the key and is
            // committed over the page's current set.
            int set = attributes.newAttrSet(1);
            attributes.removeAttrKey(set, key);
            setAttrRaw(attributes.commitRecord(set, attrType, getLevel()));
        }
    }


    /**
     * Rebinds only when the table returned a different set; model.size() is passed as both ids.
     */
    protected void setAttrRaw(int attrKey) {
        if (attrKey
                != this.getLevel()) {
            setAttrs(attributes, attrKey, model.size(),
                    model.size());
        }
    }

    public AttrTable getAttributes() {
        return this.attributes;
    }

    /**
     * Writes a list one longer, with style at the end, back through setStyles, so on a kind that
     * delegates it is the owning page's list that grows; getStyles(false) must return an array
     * here.
     */
    public void appendStyle(ColorPalette style) {
        ColorPalette[] aOldStyles = getStyles(false);
        ColorPalette[] aOtherStyles = new ColorPalette[aOldStyles.length + 1];
        System.arraycopy(aOldStyles, 0, aOtherStyles, 0, aOldStyles.length);
        aOtherStyles[aOldStyles.length] = style;
        setStyles(aOtherStyles);
    }

    /**
     * After the superclass moves its part, the model and attribute table switch to dstContext, the
     * table only when the destination has a binder. Each child is then copied between group 49 of
     * the two contexts through DoorsUtil.copyObject, and its slot takes the column that copy
     * returns.
     */
    @Override
    public void relocate(DoorData srcContext, int srcColumnId, DoorData dstContext, int offset, int oldSheet, int newSheet) {
        super.relocate(srcContext, srcColumnId, dstContext, offset, oldSheet, newSheet);
        this.model = dstContext;

        if (dstContext.getBinder() != null) {
            this.attributes = dstContext.getBinder().getAttrTable();
        }

        for (int i = 0; i < this.getChildCount(); i++) {
            ISolidObject child = this.getChildAt(i);
            int childColumnNumber = DoorsUtil.copyObject(srcContext.copy(), 49, child.getColumnNumber(),
                    dstContext.copy(), 49, -1, srcContext.size(), dstContext.size());
            DoorShape doorShape = this.childGroups[i];
            doorShape.setColumnNumber(childColumnNumber);
        }
    }

    @Override
    public boolean isMaster() {
        final int k = DoorsUtil.getValue(attrBits, 16061);
        return DoorsUtil.isValid(k) ? (k != 0) : false;
    }

    public void setMaster(boolean made) {
        attrBits = DoorsUtil
                .setValue(attrBits, 16061, made ? 1 : 0, false);
    }

    public boolean isSlideNumberShown() {
        final int k = DoorsUtil.getValue(attrBits, 16062);
        return DoorsUtil.isValid(k) ? (k != 0) : false;
    }

    public void setFlag16062(boolean made) {
        attrBits = DoorsUtil
                .setValue(attrBits, 16062, made ? 1 : 0, false);
    }

    /**
     * Defaults to 1 when key 16063 is unset.
     */
    public int getDateFormat() {
        final int k = DoorsUtil.getValue(attrBits, 16063);
        return DoorsUtil.isValid(k) ? k : 1;
    }

    public void setLevel16063(int level) {
        attrBits =
                DoorsUtil.setValue(attrBits, 16063, level, false);
    }

    /**
     * Reads the string under key 32742 from group 24. When it is empty and isSlideNumberShown
     * holds, a text is formatted from getSlideKind and getDateFormat and stored back through
     * setText32742, so this getter can change attrBits and group 24.
     */
    @Override
    public String getTitle() {
        String title = null;
        final int k = DoorsUtil.getValue(attrBits, 32742);
        title = DoorsUtil.isValid(k) ? (String) model.getValue(24, k) : "";
        if ((title == null || title.length() == 0) && this.isSlideNumberShown()) {
            int index = this.getSlideKind();
            int level = this.getDateFormat();
            title = app.imagecache.SlideUtils.formatSlideNumber(index, level);
            this.setText32742(title);
        }
        return title;
    }

    /**
     * A null title removes key 32742; any other title leaves the key pointing at the entry just
     * added.
     */
    public void setText32742(String title) {
        int index = model.addObject(24, title);
        if (title == null) {
            attrBits = DoorsUtil.removeAttr(attrBits, 32742);
        } else {
            attrBits = DoorsUtil
                    .setValue(attrBits, 32742, index, false);
        }
    }

    @Override
    public boolean hasSlideNumber() {
        final int k = DoorsUtil.getValue(attrBits, 16065);
        return DoorsUtil.isValid(k) ? (k != 0) : false;
    }

    public void setFlag16065(boolean made) {
        attrBits = DoorsUtil
                .setValue(attrBits, 16065, made ? 1 : 0, false);
    }

    /**
     * The footer text, key 32742: on a page of this class it is the text getTitle reads (the
     * subclasses override the two apart).
     */
    public String getFooterText() {
        return getTitle();
    }

    /**
     * Empty both when the key is unset and when its entry is gone.
     */
    @Override
    public String getSlideName() {
        final int k = DoorsUtil.getValue(attrBits, 32743);
        if (!DoorsUtil.isValid(k)) {
            return "";
        }
        String title = (String) model.getValue(24, k);
        return title == null ? "" : title;
    }


    public void setText32743(String title) {
        int index = model.addObject(24, title);
        if (title == null) {
            attrBits = DoorsUtil.removeAttr(attrBits, 32743);
        } else {
            attrBits = DoorsUtil
                    .setValue(attrBits, 32743, index, false);
        }
    }

    @Override
    public boolean hasFooter() {
        final int k = DoorsUtil.getValue(attrBits, 16066);
        return DoorsUtil.isValid(k) ? (k != 0) : false;
    }

    public void setFlag16066(boolean made) {
        attrBits = DoorsUtil
                .setValue(attrBits, 16066, made ? 1 : 0, false);
    }

    /**
     * Only values from 0 to LayoutUtil.getMaxTitleIndex() are accepted; anything else, or an unset
     * key, reads as 0.
     */
    public int getSlideKind() {
        final int k = DoorsUtil.getValue(attrBits, 16067);
        if (DoorsUtil.isValid(k) && k >= 0
                && k <= LayoutUtil.getMaxTitleIndex()) {
            return k;
        }
        return 0;

    }

    public void setIndex16067(int index) {
        attrBits = DoorsUtil
                .setValue(attrBits, 16067, index, false);
    }

    @Override
    public boolean isFlag16099() {
        final int k = DoorsUtil.getValue(attrBits, 16099);
        return DoorsUtil.isValid(k) ? (k != 0) : false;
    }

    public void setFlag16099(boolean made) {
        attrBits = DoorsUtil
                .setValue(attrBits, 16099, made ? 1 : 0, false);
    }

    @Override
    public String getName() {
        int nameId = DoorsUtil.getValue(attrBits, 32744);
        if (!DoorsUtil.isValid(nameId)) {
            return "";
        }
        String name = (String) model.getValue(24, nameId);
        return name == null ? "" : name;
    }

    public void setText32744(String text) {
        int index = model.addObject(24, text);
        if (text == null) {
            attrBits = DoorsUtil.removeAttr(attrBits, 32744);
        } else {
            attrBits =
                    DoorsUtil.setValue(attrBits, 32744, index, false);
        }
    }

    /**
     * Only slides have an edit object here; unlike getEditObject2 this never creates one.
     */
    public RowSpanElement getEditObject() {
        if (this.isPresentation()) {
            return (RowSpanElement) model.getValue(23,
                    DoorsUtil.getValue(attrBits, 32746));
        }
        return null;
    }

    /**
     * On a slide, returns the text under key 32746 in group 23; when there is none and the
     * document has a notes model, a default notes text is created in that model's attribute
     * context and its link reference recorded under the key.
     */
    public RowSpanElement getEditObject2() {
        if (this.isPresentation()) {
            NotesModel notes = SlideHelper.getNotesModel(document);
            int id = DoorsUtil.getValue(attrBits, 32746);
            RowSpanElement result = (RowSpanElement) model.getValue(23, id);
            if (result == null && notes != null) {
                // The new text holds the fixed characters below and ends with the paragraph mark
                // '\r'.
                result = TextFactory.createText(11, SlideHelper.getNotesModel(document).getAttrContext(),
                        new char[]{
                                '单', '击', '此', '处', '添', '加', '备', '注', '\r'}
                );
                setEditObjectRef(result);
            }
            return result;
        }
        return null;
    }

    /**
     * Records the object's link reference under key 32746; object must not be null.
     */
    public void setEditObjectRef(RowSpanElement object) {
        int index = object.getLinkRef();
        attrBits = DoorsUtil.setValue(attrBits, 32746, index, false);
    }

    public ColorPalette[] getStylesCopy() {
        return getStyles(true);
    }

    /**
     * Returns the palette list. Kind 0 keeps it under key 32747 in group 75; other kinds ask the
     * page they inherit from, and a page with neither asks the document's default sheet. With
     * copy, kind 0 gets a new array of its stored palettes that are neither presets nor repeats,
     * in order, followed by every preset. Example: stored P, preset 0, P gives P and then all
     * presets.
     */
    public ColorPalette[] getStyles(boolean copy) {
        ColorPalette[] ss = null;
        if (this.isTable()) {
            int key = DoorsUtil.getValue(attrBits, 32747);
            if (DoorsUtil.isValid(key)) {
                Object[] os = (Object[]) model.getValue(75, key);
                if (!copy) {
                    return (ColorPalette[]) os;
                }
                ColorPalette[] memStyles = ColorPalette.getAllPresets();
                ArrayList<ColorPalette> al = new ArrayList<ColorPalette>();
                if (os != null) {
                    for (Object o : os) {
                        boolean add = true;
                        for (ColorPalette style : memStyles) {
                            if (o.equals(style)) {
                                add = false;
                                break;
                            }
                        }
                        if (add && !al.contains(o)) {
                            al.add((ColorPalette) o);
                        }
                    }
                }
                ss = new ColorPalette[al.size()];
                os = al.toArray();
                ss = new ColorPalette[os.length + memStyles.length];
                System.arraycopy(os, 0, ss, 0, os.length);
                System.arraycopy(memStyles, 0, ss, os.length, memStyles.length);
            } else {
                if (copy) {
                    ss = ColorPalette.getAllPresets();
                } else {
                    ss = new ColorPalette[0];
                }
            }
        } else if (this.isDrawDelegate() || this.isFlagDelegate()) {
            ss = ((SlideLayout) this).getBaseLayout().getStyles(copy);
        } else if (this.isPresentation()) {
            ss = ((PresentationSlide) this).getParent().
                    getStyles(copy);
        } else if (this.isGroupKind5()) {
            // A kind 5 page reaches the list through its owner node's parent, not through its own
            // parent.
            ss = ((ShapeCollection) this).getOwnerNode().
                    getParent().getStyles(copy);

        } else if (document != null) {
            ss = document.
                    getDefaultSheet().getStyles(copy);
        } else {
            assert false;
        }
        return ss;
    }

    /**
     * Kind 0 stores a non-null list as a new group 75 entry and records that index both under key
     * 32747 and in its object format, reached by casting the page to GridKey; null sets both to
     * unset. Other kinds hand the list on along the same route as getStyles.
     */
    public void setStyles(ColorPalette[] ss) {
        if (this.isTable()) {
            if (ss != null) {
                int key = model.addObject(75, ss);
                ((GridKey) this).getObjectFormat().setStylesId(key);
                attrBits =
                        DoorsUtil.setValue(attrBits, 32747, key, false);
            } else {
                ((GridKey) this).getObjectFormat().setStylesId(-1);
                attrBits = DoorsUtil.removeAttr(attrBits, 32747);
            }
        } else if (this.isDrawDelegate() || this.isFlagDelegate()) {
            ((SlideLayout) this).getBaseLayout().setStyles(ss);
        } else if (this.isPresentation()) {
            ((PresentationSlide) this).getParent().
                    setStyles(ss);
        } else if (this.isGroupKind5()) {
            ((ShapeCollection) this).getOwnerNode().
                    getParent().setStyles(ss);
        } else if (document != null) {
            document.
                    getDefaultSheet().setStyles(ss);
        }
    }

    /**
     * Same route as setStyles but takes an index already in group 75; an unset id clears the key
     * and the format's id.
     */
    public void setStylesId(int id) {
        if (this.isTable()) {
            if (DoorsUtil.isValid(id)) {
                attrBits =
                        DoorsUtil.setValue(attrBits, 32747, id, false);
                ((GridKey) this).getObjectFormat().setStylesId(id);
            } else {
                ((GridKey) this).getObjectFormat().setStylesId(-1);
                attrBits = DoorsUtil.removeAttr(attrBits, 32747);
            }
        } else if (this.isDrawDelegate() || this.isFlagDelegate()) {
            ((SlideLayout) this).getBaseLayout().setStylesId(id);
        } else if (this.isPresentation()) {
            ((PresentationSlide) this).getParent().
                    setStylesId(id);
        } else if (this.isGroupKind5()) {
            ((ShapeCollection) this).getOwnerNode().
                    getParent().setStylesId(id);
        } else if (document != null) {
            document.
                    getDefaultSheet().setStylesId(id);
        }
    }

    /**
     * Kind 0 returns its raw key, which may be the unset value; a page with no owner and no
     * document also reads its own key.
     */
    public int getStylesId() {
        if (this.isTable()) {
            return DoorsUtil.getValue(attrBits, 32747);
        } else if (this.isDrawDelegate() || this.isFlagDelegate()) {
            return ((SlideLayout) this).getBaseLayout().getStylesId();
        } else if (this.isPresentation()) {
            return ((PresentationSlide) this).getParent().
                    getStylesId();
        } else if (this.isGroupKind5()) {
            return ((ShapeCollection) this).getOwnerNode().
                    getParent().getStylesId();
        } else if (document != null) {
            return document.
                    getDefaultSheet().getStylesId();
        } else {
            return DoorsUtil.getValue(attrBits, 32747);
        }
    }

    @Override
    public int getCount() {
        return getLayer();
    }

    public void setLayerValue(int layer) {
        this.layer = layer;
    }

    @Override
    public int getAttrType() {
        return attrType;
    }

    /**
     * Takes the page and its children out of model: bindings, created if needed, are reset, the
     * page's attributes are moved or removed, its entry at key and getLayer is nulled, and each
     * child removes itself and has its group 49 entry nulled. The loop stops at the first null
     * child and leaves the rest.
     */
    @Override
    public void removeFromModel(DoorData model, int key, int sheet_id) {
        bindings = getBindings();
        if (bindings != null) {
            bindings.reset();
        }
        if (this.isGroupMode2()) {
            applyAttrs(model, key, sheet_id);
        } else {
            super.removeFromModel(model, key, sheet_id);
        }
        model.setValue(key, this.getLayer(), null);

        for (int i = 0, len = getChildCount(); i < len; i++) {
            DoorsObject child = (DoorsObject) getChildAt(i);
            if (child == null) {
                return;
            }
            child.removeFromModel(model.copy(), 49, model.copy().size());
            model.setValue(49,
                    getChildAt(i).getColumnNumber(), null);
        }

    }

    /**
     * Rebinds the page to set 0 of the binder's table, then moves the attrBits entries to
     * destColumnId through getAttrBitsFor(model).
     */
    private void applyAttrs(DoorData model, int srcColumnId, int destColumnId) {
        if (this.getAttrType() > 0 && model != null
                && model.getBinder() != null) {
            int aid = destColumnId;
            setAttrs(model.getBinder().getAttrTable(), 0, aid, aid);
        }
        DoorsUtil.moveAttrs(attrBits,
                getAttrBitsFor(model), destColumnId);
    }

    /**
     * Stores child as a new group 49 entry, takes the column as its id and sets its position id to
     * Integer.MAX_VALUE before adding the slot.
     */
    private void insertObjectAt(int index, ISolidObject child) {
        child.setParent(this);
        child.setApplicationType(2);
        int col = model.addObject(49, child);
        child.setColumnNumber(col);
        child.setPositionID(Integer.MAX_VALUE);
        child.setObjectID(col);
        insertSlot(index, col);
    }

    /**
     * Builds an array one longer with a new slot for childId at index, shifting later slots right.
     * Example: A, B with index 1 give A, new, B. index must lie from 0 to getChildCount.
     */
    private void insertSlot(int index, int childId) {
        childrenStale = true;
        DoorShape ds =
                new DoorShape();
        ds.setColumnNumber(childId);
        int cc = getChildCount();
        if (cc == 0) {
            childGroups = new DoorShape[1];
            childGroups[0] = ds;
        } else {
            DoorShape[] newDS =
                    new DoorShape[cc + 1];
            System.arraycopy(childGroups, 0, newDS, 0, index);
            newDS[index] = ds;
            if (index < cc) {
                System.arraycopy(childGroups, index, newDS, index + 1, cc - index);
            }
            childGroups = newDS;
        }

    }

    public void addChildById(int columnNumber) {
        insertChildById(getChildCount(), columnNumber);
    }

    /**
     * Inserts a child already stored at columnNumber in group 49, clamping index into range; an
     * empty entry inserts nothing. Unlike insertChildAt it does not name the child.
     */
    public void insertChildById(int index, int columnNumber) {
        if (index > getChildCount()) {
            index = getChildCount();
        }
        if (index < 0) {
            index = 0;
        }
        ISolidObject child = (ISolidObject) model.getValue(49, columnNumber);
        if (child == null) {
            return;
        }
        child.setParent(this);
        child.setParentObject(null);
        child.setApplicationType(2);
        child.resetObjectID();
        child.setObjectID(columnNumber);
        child.setColumnNumber(columnNumber);
        insertSlot(index, columnNumber);
    }

    public void insertChildrenById(int index, int[] columnNumbers) {
        for (int i = 0; i < columnNumbers.length; i++) {
            insertChildById(index + i, columnNumbers[i]);
        }
    }

    /**
     * Drops the first slot with the column and leaves the group 49 entry and the child's parent
     * link as they were.
     */
    public void removeChildById(int columnNumber) {
        for (int i = 0; i < getChildCount(); i++) {
            if (childGroups[i].getColumnNumber() == columnNumber) {
                removeChildSlot(i);
                break;
            }
        }
    }

    /**
     * Accepts only indexes 0 to 7, and then only those inside the copied list.
     */
    public void removeStyleAt(int index) {
        if (index >= 0 && index <= 7) {
            ColorPalette[] styles = getStylesCopy();
            if (index >= 0 && index < styles.length) {
                removeStyle(styles[index]);
            }
        }
    }

    /**
     * Only kind 0 edits a list: it removes the first palette equal to style from the copy and
     * stores the rest. A slide passes the call to its parent and a kind 1 page to its master node;
     * other kinds do nothing.
     */
    public void removeStyle(ColorPalette style) {
        if (style == null) {
            return;
        }
        if (getKind() == 0) {
            ColorPalette[] styles = getStylesCopy();
            int index = -1;
            for (int i = 0; i < styles.length; i++) {
                if (styles[i].equals(style)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                ColorPalette[] rest = new ColorPalette[styles.length - 1];
                ArrayUtils2.removeIndex(styles, rest, index);
                setStyles(rest);
            }
            return;
        }
        if (getKind() == 4) {
            ((PresentationSlide) this).getParent().removeStyle(style);
        } else if (getKind() == 1) {
            ((SlideLayout) this).getMasterNode().removeStyle(style);
        }
    }

    @Override
    public boolean isPresentation() {
        return getKind() == 4;
    }

    @Override
    public boolean isGroupKind5() {
        return getKind() == 5;
    }

    @Override
    public boolean isMasterKind() {
        return getKind() == 0 || getKind() == 1 || getKind() == 6;
    }

    @Override
    public boolean isTable() {
        return getKind() == 0;
    }

    public boolean isDrawDelegate() {
        return getKind() == 1;
    }

    public boolean isFlagDelegate() {
        return getKind() == 6;
    }

    @Override
    public boolean isFlagKind() {
        return getKind() == 3;
    }

    @Override
    public boolean isGroupKind() {
        return getKind() == 2;
    }

    /**
     * Registers or unregisters each top-level child of object type 8 with ControlManager under
     * this page's entry index; group members are not visited.
     */
    public void updateControls(boolean register) {
        int cc = getChildCount();
        for (int i = 0; i < cc; i++) {
            ISolidObject child = getChildAt(i);
            if (child.getObjectType() == 8) {
                if (register) {
                    ControlManager.register(document, getCount(), child);
                } else {
                    ControlManager.unregister(document, getCount(), child);
                }
            }
        }
    }

    /**
     * A child without an id is named on demand. An OLE kind other than 17 with no source returns
     * null unnamed. JalsaLio members are found but not named.
     */
    public String ensureObjectName(int objectId) {
        int cc = getChildCount();
        for (int i = 0; i < cc; i++) {
            ISolidObject child = getChildAt(i);
            if (child.getObjectID() == objectId) {
                if (!child.hasMsId()) {
                    int type = child.getObjectType();
                    Object source = null;
                    if (ObjectRenderUtil.isOleType(type)) {
                        if (type == 8) {
                            MacroComponentContainer container = (MacroComponentContainer) child.getDataByPointer();
                            if (container != null) {
                                source = container.getComponent2();
                            }
                        } else if (type == 35) {
                            EmbeddedData data = (EmbeddedData) child.getDataByPointer();
                            if (data != null) {
                                source = data.getSource();
                            }
                        }
                        // Type 17 is named even without a source.
                        if (source == null && type != 17) {
                            return null;
                        }
                    }
                    int[] name = PresentUtil.createObjectName(this, type, source);
                    ObjectRenderUtil.assignName(child, name[0], name[1]);
                }
                // The name is returned whether it was just assigned or already present.
                return child.getShowText();
            }
            if (child.isJalsaLio()) {
                ISolidObject[] objects = child.getDirectChild();
                if (objects != null) {
                    for (int j = 0, len = objects.length; j < len; j++) {
                        if (objects[j].getObjectID() == objectId) {
                            return objects[j].getShowText();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stores action in group 76, appends its id to the row for objectId in the link table,
     * creating table or row when needed, and returns an undo edit holding the table before and
     * after. Each row is the object id followed by its action ids. Example: rows {7, 3} and
     * addLink(7, a) with a stored as 9 give {7, 3, 9}; addLink(8, a) adds a row {8, 9} instead.
     */
    public ActionList addLink(int objectId, LinkAction action) {
        LinkEdit edit = new LinkEdit(this, getBindings(), 4);
        int actionId = model.addObject(76, action);
        int[][] links = getLinks();
        if (action != null) {
            action.setLinkId(actionId);
        }
        if (links == null) {
            edit.setOldLinks(null);
            int[][] newLinks = new int[1][2];
            newLinks[0][0] = objectId;
            newLinks[0][1] = actionId;
            setLinks(newLinks);
            edit.setNewLinks(newLinks.clone());
            return edit;
        }
        // clone copies only the outer array, but the row that grows is replaced by the longer
        // array ArrayUtils2 returns, so the old snapshot keeps its rows.
        edit.setOldLinks(links.clone());
        int length = links.length;
        int index = -1;
        for (int i = 0; i < length; i++) {
            if (links[i][0] == objectId) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            int[][] newLinks = new int[length + 1][2];
            System.arraycopy(links, 0, newLinks, 0, length);
            newLinks[length][0] = objectId;
            newLinks[length][1] = actionId;
            links = newLinks;
        } else {
            links[index] = ArrayUtils2.insertAt(links[index], actionId, links[index].length);
        }
        setLinks(links);
        edit.setNewLinks(links.clone());
        return edit;
    }

    /**
     * Same as addLink except that an existing row gets the action id at position, counted from the
     * row's start, where slot 0 holds the object id.
     */
    public ActionList addLinkAt(int objectId, LinkAction action, int position) {
        LinkEdit edit = new LinkEdit(this, getBindings(), 4);
        int actionId = model.addObject(76, action);
        int[][] links = getLinks();
        if (action != null) {
            action.setLinkId(actionId);
        }
        if (links == null) {
            edit.setOldLinks(null);
            int[][] newLinks = new int[1][2];
            newLinks[0][0] = objectId;
            newLinks[0][1] = actionId;
            setLinks(newLinks);
            edit.setNewLinks(newLinks.clone());
            return edit;
        }
        edit.setOldLinks(links.clone());
        int length = links.length;
        int index = -1;
        for (int i = 0; i < length; i++) {
            if (links[i][0] == objectId) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            int[][] newLinks = new int[length + 1][2];
            System.arraycopy(links, 0, newLinks, 0, length);
            newLinks[length][0] = objectId;
            newLinks[length][1] = actionId;
            links = newLinks;
        } else {
            links[index] = ArrayUtils2.insertAt(links[index], actionId, position);
        }
        setLinks(links);
        edit.setNewLinks(links.clone());
        return edit;
    }

    /**
     * Removes the action at position from the row for objectId, or every action when position is
     * -1; a row left with only its object id is dropped, and a table with no rows becomes null.
     * Example: {7, 3, 9} with position 2 leaves {7, 3}; with -1 the row shrinks to {7} and, as the
     * only row, the table becomes null.
     */
    public void removeLink(int objectId, int position) {
        int[][] links = getLinks();
        if (links == null) {
            return;
        }
        int length = links.length;
        int index = -1;
        for (int i = 0; i < length; i++) {
            if (links[i][0] == objectId) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        if (position == -1) {
            // keep only the object id in slot 0
            for (int i = links[index].length - 1; i > 0; i--) {
                links[index] = ArrayUtils2.removeAt(links[index], i);
            }
        } else {
            links[index] = ArrayUtils2.removeAt(links[index], position);
        }
        if (links[index].length == 1) {
            if (links.length == 1) {
                links = null;
            } else {
                int[][] rest = new int[links.length - 1][];
                System.arraycopy(links, 0, rest, 0, index);
                System.arraycopy(links, index + 1, rest, index, links.length - index - 1);
                links = rest;
            }
        }
        if (position != -1 && links != null && links[0].length == 1) {
            links = null;
        }
        setLinks(links);
    }

    /**
     * Stores a new table without releasing any entry the key pointed at before, unlike setLinks.
     */
    public void initLinks(int[][] links) {
        int index = model.addObject(84, links);
        attrBits = DoorsUtil.setValue(attrBits, 16107, index, false);
    }

    /**
     * Releases the entry the key pointed at before storing links as a new entry, so each call
     * leaves one table referenced or the key unset.
     */
    public void setLinks(int[][] links) {
        int old = DoorsUtil.getValue(attrBits, 16107);
        if (DoorsUtil.isValid(old)) {
            DoorsUtil.removeEntry(model.copy(), 84, old, model.copy().size());
        }
        if (links == null) {
            attrBits = DoorsUtil.removeAttr(attrBits, 16107);
            return;
        }
        int index = model.addObject(84, links);
        attrBits = DoorsUtil.setValue(attrBits, 16107, index, false);
    }

    /**
     * An unset key, a missing entry or an empty table all give null; the last two also remove the
     * key.
     */
    public int[][] getLinks() {
        int k = DoorsUtil.getValue(attrBits, 16107);
        if (!DoorsUtil.isValid(k)) {
            return null;
        }
        int[][] links = (int[][]) model.getValue(84, k);
        if (links == null || links.length == 0) {
            attrBits = DoorsUtil.removeAttr(attrBits, 16107);
            links = null;
        }
        return links;
    }

    /**
     * Drops the transition keys together with -243, -239 and 123 in one edit set that is committed
     * once, so the page is rebound at most a single time.
     */
    public void clearPictureAttrs() {
        int set = attributes.newAttrSet(9);
        attributes.removeAttrKey(set, -243);
        attributes.removeAttrKey(set, -651);
        attributes.removeAttrKey(set, -242);
        attributes.removeAttrKey(set, -241);
        attributes.removeAttrKey(set, -240);
        attributes.removeAttrKey(set, -239);
        attributes.removeAttrKey(set, -235);
        attributes.removeAttrKey(set, -234);
        attributes.removeAttrKey(set, -237);
        attributes.removeAttrKey(set, 123);
        attributes.removeAttrKey(set, -650);
        setAttrRaw(attributes.commitRecord(set, attrType, getLevel()));
    }

    public boolean isReadOnly() {
        return false;
    }

    public short[] getAttrBitsCopy() {
        return LayoutUtil.copyAttrBits(attrBits);
    }

    private boolean isValidIndex(int index) {
        return index >= 0 && index < getChildCount();
    }

    public void resetAttrBits() {
        attrBits = LayoutUtil.resetAttrBits(attrBits);
    }

    public void mergeAttrBits(short[] bits) {
        attrBits = LayoutUtil.mergeAttrBits(attrBits, bits);
    }

    /**
     * Null rather than an empty array when there are no slots.
     */
    public int[] getChildColumnIds() {
        int cc = getChildCount();
        if (cc > 0) {
            int[] ids = new int[cc];
            for (int i = 0; i < cc; i++) {
                ids[i] = childGroups[i].getColumnNumber();
            }
            return ids;
        }
        return null;
    }

    /**
     * Replaces the slot columns, reusing the array when the length matches and creating a
     * DoorShape where a slot is empty; null or empty clears all slots. Nothing is stored in or
     * checked against group 49.
     */
    public void setChildColumnIds(int[] ids) {
        if (ids != null && ids.length != 0) {
            if (childGroups == null || childGroups.length != ids.length) {
                childGroups = new DoorShape[ids.length];
            }
            for (int i = 0; i < ids.length; i++) {
                if (childGroups[i] == null) {
                    childGroups[i] = new DoorShape();
                }
                childGroups[i].setColumnNumber(ids[i]);
            }
        } else {
            childGroups = null;
        }
        childrenStale = true;
    }

    /**
     * Fill counter used by allocateChildren and appendChild only; getChildCount reads the array
     * length instead.
     */
    private transient int childCount;

    /**
     * Copies the page into dstModel: children get the copy as parent and their column as id.
     * Unless opType is 805306368, the anchor entry is removed from the destination and the anchor
     * and link keys 16070 and 16107 are dropped from the copy. An object format under key 32629 is
     * cloned across with the copy's palette index and style list id, and child ids under key 32628
     * are carried over.
     */
    @Override
    public DoorsObject clone(DoorData srcModel,
                             int srcColumnId, DoorData dstModel,
                             int offset, final int opType) {
        SheetModel dst = (SheetModel) super.clone(srcModel, srcColumnId, dstModel, offset, opType);
        dst.setModel(dstModel);

        for (int i = 0, len = dst.getChildCount(); i < len; i++) {
            ISolidObject child = dst.getChildAt(i);
            child.setParent(dst);
            child.setObjectID(child.getColumnNumber());
        }

        if (opType != 805306368) {
            int anchor = dst.getAnchorId();
            if (anchor > 0) {
                DoorsUtil.removeEntry(dstModel, anchor, 0, dstModel.size());
            }
            dst.attrBits = DoorsUtil.removeAttr(
                    DoorsUtil.removeAttr(dst.getAttrBits(), 16070), 16107);
        }
        // The object format and child ids are read from this page's attrBits and model, the source
        // side of the copy.
        final int index1 = DoorsUtil
                .getValue(attrBits, 32629);
        if (DoorsUtil.isValid(index1) && index1 >= 0) {
            DefaultObjectFormat style =
                    (DefaultObjectFormat)
                            ((DefaultObjectFormat) model.copy()
                                    .getValue(
                                            124,
                                            index1))
                                    .clone(srcModel,
                                            srcColumnId, dstModel,
                                            offset, opType);
            style.setStyleIndex(dst.getStyleIndex2());
            style.setStylesId(dst.getStylesId());
            dst.setObjectFormat(style);
        }
        if (AttrBits.hasValue(attrBits, 32628)) {
            dst.setChildIds(getChildIds());
        }
        if (getOperationKind(opType) == 3) {
            return dst;
        }

        return dst;

    }

    public void clearAttr(int type) {
        if (DoorsUtil
                .isValid(DoorsUtil.getValue(attrBits, type))) {
            attrBits = DoorsUtil.removeAttr(attrBits, type);
        }
    }

    public ISolidObject createPlaceholder(int type) {
        // subclasses create the placeholder for the given type
        return null;
    }

    public ISolidObject createPlaceholder(int type, int layoutPosition) {
        // subclasses create the placeholder for the given type
        return null;
    }

    public boolean isGroupMode2() {
        return false;
    }

    /**
     * After loading, binds model, attribute table and entry index, then runs EffectUtil.upgrade
     * with the stored key -243 when no positive transition length is stored. The model must have a
     * binder, since it is dereferenced directly.
     */
    @Override
    public void adjustAfterOpen(DoorData model, int sheet, int layer1) {
        super.adjustAfterOpen(model, sheet, layer1);
        this.model = model;
        this.attributes = this.model.getBinder().getAttrTable();
        this.layer = layer1;
        int watermark = getWatermark();
        if (getSharpen() <= 0) {
            EffectUtil.upgrade(this, watermark);
        }
    }

    /**
     * Gives item the next MS id and decides whether its name counts as default: its type name, a
     * space and the id, or the id minus 1 unless the application type is 1. A matching non-OLE
     * name is flagged default; an OLE item is default only when unnamed and otherwise keeps its
     * name through setName. Composite items then number their direct members depth first. Example:
     * application type 2 receiving id 2 expects a name ending in 1.
     */
    private int assignMsIdsRecursive(ISolidObject item, int cntMaxMsId) {
        cntMaxMsId = cntMaxMsId + 1;
        item.setMsId(cntMaxMsId);
        String defaultName = new StringBuilder(String.valueOf(((BaseShape) item).getTypeName(true))).append(" ")
                .append(item.getApplicationType() == 1 ? item.getMsId() :
                        item.getMsId() - 1).toString();
        String itemName = item.getShowText();
        boolean isOleKind = ObjectRenderUtil.isOleType(item.getObjectType());
        if (defaultName.equals(itemName) && !isOleKind) {
            item.setIsDefaultName(true);
        } else {
            item.setIsDefaultName(isOleKind ? itemName == null : false);
            if ((isOleKind && itemName != null)) {
                item.setName(itemName);
            }
        }
        if (item.isComposite()) {
            ISolidObject[] children = item.getDirectChild();
            if (children != null) {
                for (int i = 0, len = children.length; i < len; i++) {
                    if (children[i] != null) {
                        cntMaxMsId = assignMsIdsRecursive(children[i], cntMaxMsId);
                    }
                }
            }
        }
        return cntMaxMsId;
    }

    @Override
    public byte[] getBytes(DoorData model, final int index) {
        return null;
    }

    private transient int offsetX, offsetY;

    public void setTiming(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    /**
     * Same store group codes as getSaveCode, but chosen through the kind tests, so kind 6 also
     * gives 106 where getSaveCode gives -1.
     */
    public int getModelType() {
        if (isPresentation()) {
            return 104;
        } else if (isTable()) {
            return 101;
        } else if (isDrawDelegate() || isFlagDelegate()) {
            return 106;
        } else if (isFlagKind()) {
            return 103;
        } else if (isGroupKind5()) {
            return 105;
        } else if (isGroupKind()) {
            return 100;
        } else {
            return -1;
        }
    }

    /**
     * Records the page with protocol, passing null instead of the page when isRemove, then its
     * children by modelType: 103, 108 and 101 record each child's group 49 entry and save its
     * related data, 114 lets each child save itself, 119 is like 101 but saves related data
     * against the page's own model, and 109 records each child with true where the others pass
     * false and saves nothing related. Under 103 a slide also saves its notes page as column 105.
     */
    @Override
    public void justSave(AppState protocol,
                         DoorData model, int column, int sheetID,
                         boolean isRemove, int modelType) {
        protocol.markChanged(model.size(), column, sheetID, isRemove ? null : this);
        if (modelType == 103) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                ISolidObject child = getChildAt(i);
                protocol.record(model.copy(),
                        49, child.getColumnNumber(), false, modelType);
                ObjectUtil.saveRelated(model.copy(), child);
            }
            if (this.isPresentation()) {
                if (((PresentationSlide) this).getNotesNode() != null) {
                    ((PresentationSlide) this).getNotesNode().justSave(protocol,
                            model, 105, sheetID, false, modelType);
                }
            }
        } else if (modelType == 108 || modelType == 101) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                ISolidObject child = getChildAt(i);
                protocol.record(model.copy(), 49, child.getColumnNumber(), false, modelType);
                ObjectUtil.saveRelated(model.copy(), child);
            }
        } else if (modelType == 114) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                ISolidObject child = getChildAt(i);
                child.justSave(protocol, model.copy(),
                        49, child.getColumnNumber(), false, modelType);
                ObjectUtil.saveRelated(model.copy(), child);
            }
        } else if (modelType == 119) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                ISolidObject child = getChildAt(i);
                protocol.record(model.copy(),
                        49, child.getColumnNumber(), false, modelType);
                ObjectUtil.saveRelated(this.model, child);
            }
        } else if (modelType == 109) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                ISolidObject child = getChildAt(i);
                protocol.record(model.copy(), 49, child.getColumnNumber(), true, modelType);
            }
        }
    }


    /**
     * The size comes from the document, so each page reports the slide size; document must be set.
     */
    @Override
    public int getWidth() {
        return document.getSlideSize().width;
    }

    @Override
    public int getHeight() {
        return document.getSlideSize().height;
    }

    public int getChildIndexValue() {
        final int k = DoorsUtil.getValue(attrBits,
                16557);
        return !DoorsUtil.isValid(k) ? -1 : k;
    }

    public void setChildIndexValue(int value) {
        attrBits = DoorsUtil.setValue(attrBits, 16557, value, false);
    }

    /**
     * Key 32628 points into group 126. Unset falls back to the parent for slides and kind 5 pages
     * and to the base layout for kinds 1 and 6; a stored negative index gives null without falling
     * back.
     */
    @Override
    public int[] getChildIds() {
        final int k = DoorsUtil.getValue(attrBits, 32628);
        if (!DoorsUtil.isValid(k)) {
            if (this.isPresentation() || this.isGroupKind5()) {
                return this.getParent().getChildIds();
            } else if (this.isFlagDelegate() || this.isDrawDelegate()) {
                return ((SlideLayout) this).getBaseLayout().getChildIds();
            } else {
                return null;
            }
        } else {
            return k >= 0 ? (int[]) model.copy().getValue(126, k) : null;
        }
    }

    /**
     * Raw index with the same fallbacks as getChildIds; -1 when no page on the route has one.
     */
    @Override
    public int getChildIdIndex() {
        final int k = DoorsUtil.getValue(attrBits, 32628);
        if (!DoorsUtil.isValid(k)) {
            if (this.isPresentation() || this.isGroupKind5()) {
                return this.getParent().getChildIdIndex();
            } else if (this.isFlagDelegate() || this.isDrawDelegate()) {
                return ((SlideLayout) this).getBaseLayout().getChildIdIndex();
            } else {
                return -1;
            }
        } else {
            return k;
        }
    }

    public void setChildIdIndex(int index2) {
        attrBits = DoorsUtil.setValue(attrBits, 32628, index2, false);
    }

    /**
     * Null stores -1 rather than removing the key; clearChildIds removes it.
     */
    @Override
    public void setChildIds(int[] value) {
        if (value != null) {
            int pos = model.copy().addObject(126, value);
            attrBits = DoorsUtil.setValue(attrBits, 32628, pos, false);
        } else {
            attrBits = DoorsUtil.setValue(attrBits, 32628, -1, false);
        }
    }

    public void clearChildIds() {
        attrBits = DoorsUtil.removeAttr(attrBits, 32628);
    }

    /**
     * True when key 32628 is unset.
     */
    public boolean hasChildIds() {
        return !DoorsUtil.isValid(DoorsUtil.getValue(attrBits, 32628));
    }

    /**
     * Kinds 0, 3 and 2 own a format under key 32629 in group 124, creating and storing one on
     * first access; slides and kind 5 pages use their parent's, and every other kind its base
     * layout's, cast to SlideLayout. Without a document createObjectFormat gives null, so the
     * result can be null.
     */
    public ObjectFormat getObjectFormat() {
        if (this.isTable() || this.isFlagKind() || this.isGroupKind()) {
            final int sheetID = DoorsUtil.getValue(attrBits, 32629);
            ObjectFormat sheet = null;
            if (DoorsUtil.isValid(sheetID)) {
                sheet = (DefaultObjectFormat)
                        this.model.copy().getValue(
                                124, sheetID);
            }
            if (sheet == null) {
                sheet = createObjectFormat(getStyleIndex());
                setObjectFormat(sheet);
            }
            return sheet;
        } else if (this.isPresentation() || this.isGroupKind5()) {
            return ((SheetModel) this.getParent()).getObjectFormat();
        } else {
            return ((SlideLayout) this).getBaseLayout().getObjectFormat();
        }
    }

    /**
     * Builds a kind 2 DefaultObjectFormat on the document's system context, this model's copy and
     * attribute table with the given palette index, and calls init only after all of them are set.
     */
    public ObjectFormat createObjectFormat(int styleId) {
        ObjectFormat sheet = null;
        if (document != null) {
            sheet = new DefaultObjectFormat();
            sheet.setContext(document.getSystemContext());
            sheet.setKind(2);
            sheet.setModel(this.getModel().copy());
            sheet.setAttrTable(this.attributes);
            sheet.setStyleIndex(styleId);
            sheet.init();
        } else {
            sheet = null;
        }

        return sheet;
    }

    /**
     * Adds a new group 124 entry on each call and points key 32629 at it.
     */
    public int setObjectFormat(ObjectFormat info) {
        int sheetID = this.model.copy().addObject(124, info);
        attrBits = DoorsUtil.setValue(attrBits, 32629, sheetID, false);
        return sheetID;
    }

    @Override
    public void setLockLevel(int value) {
        attrBits = DoorsUtil.setValue(attrBits, 16691, value, false);
    }

    /**
     * The page's own key 16691 wins; unset follows the same route as getChildIds and ends in 0.
     */
    @Override
    public int getLockLevel() {
        final int k = DoorsUtil.getValue(attrBits, 16691);
        if (DoorsUtil.isValid(k)) {
            return k;
        }
        if (this.isPresentation() || this.isGroupKind5()) {
            return this.getParent().getLockLevel();
        } else if (this.isFlagDelegate() || this.isDrawDelegate()) {
            return ((SlideLayout) this).getBaseLayout().getLockLevel();
        } else {
            return 0;
        }
    }

    public void clearLockLevel() {
        attrBits = DoorsUtil.removeAttr(attrBits, 16691);
    }

    public boolean isLockLevelUnset() {
        return !DoorsUtil.isValid(DoorsUtil.getValue(attrBits, 16691));
    }

    public boolean isChildrenStale() {
        return childrenStale;
    }

    public void setChildrenStale(boolean stale) {
        this.childrenStale = stale;
    }

    /**
     * Gives child the data of the matching holder. A type that is not header or footer is looked
     * up on the parent through LayoutUtil; failing that, the parent's header, footer, date or page
     * number holder for the mapped index 6 to 9 is cloned as the child's own default text. A
     * header or footer type on a page of kind 0, 1 or 6 or in group mode takes this page's own
     * holder, and any holder found outside the clone path is shared through its data pointer.
     */
    public void applyPlaceholderData(ISolidObject child) {

        int key = child.getPlaceHolderType();
        ISolidObject destObj = null;
        if (!PresentUtil.isHeaderFooterType(key)) {
            destObj = LayoutUtil.findPlaceholder(document,
                    (SheetModel) this.getParent(), key);
            if (destObj == null) {
                int index = PresentUtil.toHeaderFooterType(key);
                ShapeGroup parent = (ShapeGroup) this.getParent();
                // Without a parent nothing is applied.
                if (parent == null) {
                    return;
                }
                if (parent.isMasterKind()) {
                    if (index == 6) {
                        destObj = ((SlideLayout) parent).getHeaderHolder();
                    } else if (index == 7) {
                        destObj = ((SlideLayout) parent).getFooterHolder();
                    } else if (index == 8) {
                        destObj = ((SlideLayout) parent).getDateHolder();
                    } else if (index == 9) {
                        destObj = ((SlideLayout) parent).getPageNumberHolder();
                    }

                } else if (parent.isGroupMode()) {
                    if (index == 6) {
                        destObj = parent.getHeaderHolder();
                    } else if (index == 7) {
                        destObj = parent.getFooterHolder();
                    } else if (index == 8) {
                        destObj = parent.getDateHolder();
                    } else if (index == 9) {
                        destObj = parent.getPageNumberHolder();
                    }
                }
                if (destObj != null) {
                    TextData td = (TextData)
                            destObj.getDataByPointer();
                    DoorData srcContext = this.model.copy();

                    // The clone stays within this model, group 48 to group 48, and gets the text
                    // model's default style at level -1, so the child gets its own copy rather
                    // than sharing the holder's text.
                    TextData dst = (TextData) td.clone(srcContext, 48,
                            srcContext, 48, 0);
                    ParagraphStyle style = dst.getTextModel().getDefaultStyle();
                    dst.getParagraphFormat().applyStyle(style, false);
                    dst.getParagraphFormat().setLevel(-1);
                    child.setDefaultText(true);
                    dst.setPlaceholderType(
                            (byte) PresentUtil.toTextType(key));
                    child.setDataByPointer(dst);
                    return;
                }
            }
        } else if (this.isMasterKind()) {
            if (key == 6) {
                destObj = ((SlideLayout) this).getHeaderHolder();
            } else if (key == 7) {
                destObj = ((SlideLayout) this).getFooterHolder();
            } else if (key == 8) {
                destObj = ((SlideLayout) this).getDateHolder();
            } else if (key == 9) {
                destObj = ((SlideLayout) this).getPageNumberHolder();
            }
        } else if (this.isGroupMode()) {
            if (key == 6) {
                destObj = ((ShapeGroup) this).getHeaderHolder();
            } else if (key == 7) {
                destObj = ((ShapeGroup) this).getFooterHolder();
            } else if (key == 8) {
                destObj = ((ShapeGroup) this).getDateHolder();
            } else if (key == 9) {
                destObj = ((ShapeGroup) this).getPageNumberHolder();
            }
        }

        if (destObj != null) {
            child.setDataPointer(destObj.getDataPointer());
        }
    }
}
