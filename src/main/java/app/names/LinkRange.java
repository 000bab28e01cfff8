/*
 * Describes one rectangular cell area (sheet index plus start and end row and column) of a
 * document found by name, resolves that name to a SpreadsheetView through the context's document
 * manager, and registers with the view through addLink and removeLink. Display options (alignment,
 * gaps, scales, mode, visible, clipped and bordered bits, editable, kind) live as keyed short
 * values in the attributes array, reached only through setAttribute and getAttribute. The size
 * methods add up row and column sizes, an optional header, repeated rows or columns and edge
 * spacing, and cache results per scale; each setter that changes the area or options calls
 * invalidateCache, except while bulk mode is on. The save and open hooks rewrite targetName around
 * saving, getBytes writes attributes, name and the five area ints, and paint resolves the view,
 * syncs from a bound RangeViewHandle, then draws through CellPainter with its settings switched
 * and put back.
 */
package app.names;

import game.commonkit.SheetUtils;
import emo.doors.Anchored;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsConfig;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.Disposable;
import emo.doors.PairHandler;
import emo.doors.Document2;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetPropertySet;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.system.AppContext2;

import formula.eval.FormulaFormatter;
import app.sheet.search.select.RangeHelper;
import app.sheet.sync.RangeViewHandle;
import app.sheet.sync.SheetSync;
import app.sheet.edit.CellSizeUtils;
import app.sheet.edit.SheetUtil;
import app.sheet.border.PrintJobUtil;
import sheet.render.CellPainter;
import app.doors.model.ClipUtils;
import app.doors.model.ViewHandle;
import app.numfmt.FormatHelper;
import app.imagecache.DocumentModel;
import app.props.CellAddress;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.dalsavia.RecordStream;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * 链接区域对一个表格区域的描述。
 */
public class LinkRange implements DoorsObject, Anchored, SheetPropertySet, PairHandler, Disposable, SolidContentInterface,
        emo.interfaces.spreadsheet.SheetListener, SheetViewport {

    /** 引用的文档名称 */
    private String targetName;
    /** 关联的表格索引 */
    private int sheetIndex = -1;
    /** 起始行号、起始列号 */
    private int startRow = -1, startCol = -1;
    /** 结束行号、结束列号 */
    private int endRow = -1, endCol = -1;

    /**
     * Holds targetName as captured by adjustBeforeSave during an export; adjustAfterSave copies it
     * back and getSavedName returns it.
     */
    private transient String savedName;

    /**
     * When false, drawCaption neither removes this link from the old view nor adds it to the new
     * one. The index-only constructor and applyPageSetup set it false, and reset sets it back to
     * true.
     */
    private transient boolean registered = true;

    /**
     * Only stored and returned here; the index-only constructor and applyPageSetup set it to true.
     */
    private transient boolean suppressed;
    /** 引用的表格视图 */
    private transient SpreadsheetView targetSheet;

    /**
     * Read by getCursorCell, drawCaption, adjustAfterOpen, paint and the CellPainter calls, so it
     * must be set before any of them runs; the no-argument constructor leaves it unset.
     */
    private transient AppContext2 context;

    /**
     * Only stored and returned; no size or paint code here reads it.
     */
    private transient int outlineLevel;

    /**
     * When true and the mode is neither 1 nor 3, measureHeight, computeSpan and their pixel
     * counterparts return the chart bounds of the sheet instead of summing cell sizes.
     */
    private transient boolean wholeRow;

    /**
     * Only stored and returned; nothing else in this class reads it.
     */
    private transient char[][] textCells;

    /**
     * Not transient, unlike most other fields; the option getters read it and fall back to a
     * default when SheetUtils.isValidIndex rejects the stored value. clone copies the array, so
     * the copy and the original can be changed separately.
     */
    private short[] attributes;
    /** 重复的标题行 */
    private transient int repeatFrom = -1, repeatTo = -1;
    /**
     * Repeated columns, read by computeHeight, measureHeightPixels, getRepeatColWidthPixels and
     * getRowLayout; they count only when colRepeatFrom is at least 0 and lies left of startCol, so
     * -1 turns them off.
     */
    private transient int colRepeatFrom = -1, colRepeatTo = -1;

    /**
     * When true, every size method adds the header size from the sheet's header info, and
     * getRowLayout adds it to its first entry.
     */
    private transient boolean withHeader;

    /**
     * Only stored and returned; applyPageSetup fills it from the page setup's grid flag.
     */
    private transient boolean autoHeight;

    /** 区域的缓存宽度 */
    private transient int cachedWidth = 10;
    /** 区域的缓存高度 */
    private transient int cachedHeight = 10;

    /** 缩放比例不为 100% 时区域的宽度 */
    private transient float widthAtScale = 10;

    /**
     * Last computeHeight result for a scale other than 1, kept together with heightScale.
     */
    private transient float heightAtScale = 10;
    /**
     * computeWidth result at scale 1; it is returned whenever the caller's scale equals widthMark.
     */
    private transient float unitWidth = 10;
    /**
     * computeHeight result at scale 1; it is returned whenever the caller's scale equals
     * heightMark.
     */
    private transient float unitHeight = 10;

    /**
     * The non-1 scale that heightAtScale and widthAtScale were computed for; 0 means nothing is
     * cached, and invalidateCache sets both to 0.
     */
    private transient float heightScale;
    private transient float widthScale;

    /**
     * Set to 1 once the scale-1 value has been computed; 0 means it has not. Because unit values
     * are returned only when the scale equals the mark, a mark of 0 never matches a real scale.
     */
    private transient float heightMark;
    private transient float widthMark;

    /**
     * Multiplies the edge spacing before it is stored in the pixel edge fields. Neither
     * invalidateCache nor reset touches it, so a ratio stays until it is set again.
     */
    private transient float sizeRatio = 1f;

    /**
     * Only set and read from outside; invalidateCache leaves them alone and reset returns them to
     * -1.
     */
    private transient int pixelX = -1, pixelY = -1;
    /**
     * computeHeight writes these: pixelLeft from the top spacing, but only when no repeated
     * columns apply, and pixelTop from the bottom spacing, both times sizeRatio.
     */
    private transient int pixelLeft = -1, pixelTop = -1;
    /**
     * computeWidth writes these: pixelRight from the left spacing, only when no repeated rows
     * apply, and pixelBottom from the right spacing. A value of -1 means not computed since the
     * last invalidateCache.
     */
    private transient int pixelRight = -1, pixelBottom = -1;

    /**
     * Set from outside; invalidateCache returns both offsets to -1.
     */
    private transient int rowOffset = -1;
    private transient int colOffset = -1;

    /**
     * Only stored and returned here; reset does not clear it.
     */
    private transient int groupIndex = -1;

    /**
     * Set by attachViewHandle. While present, paint copies its book's sheet index, its cell range
     * and its name into this link before each draw.
     */
    private transient RangeViewHandle viewRef;

    /**
     * While true, invalidateCache returns at once, so a run of setters does not clear the caches
     * again and again.
     */
    private transient boolean bulkUpdating;
    /** 关联视图的索引 */
    private transient int viewIndex;

    // 当前关联的图形内容对象
    private transient ISolidObject solidObject;

    /**
     * 构造链接区域对象。
     */
    public LinkRange() {
    }

    /**
     * The area stays at -1 and no attribute is stored, so the option getters return their
     * defaults; cloneAs starts from this and then copies a few fields in.
     */
    public LinkRange(AppContext2 appContext) {
        this.context = appContext;
    }

    /**
     * 根据一个地址构造链接对象。
     *
     * @param appContext
     *            区域地址所处的文档应用上下文。
     * @param address
     *            要链接的表格地址。
     */
    public LinkRange(AppContext2 appContext, CellAddress address) {
        // Defaults passed on: alignments 0, no gaps, not bordered, clipped, all three scales 1
        // (stored as 100), mode 0 and visible.
        this(appContext, address,
                0, // hAlign

                0, // vAlign

                0, // gapX

                0, // gapY
                false, // bordered

                true, // clipped
                1, // scale

                1, // scaleX

                1, // scaleY

                0, // mode

                true // visible

        );
    }

    public LinkRange(AppContext2 appContext, CellAddress address, int hAlign, int vAlign, int gapX, int gapY,
            boolean bordered, boolean clipped, float scale, float scaleX, float scaleY, int mode, boolean visible) {

        // The lookup name is the prefix followed by the address text, so the same text with and
        // without a prefix finds different documents.
        if (address.getPrefix() != null)
            this.targetName = address.getPrefix().concat(address.getText());
        else
            this.targetName = address.getText();
        // The context must be set before the lookup below, since drawCaption and getCursorCell
        // later resolve through it again.
        this.context = appContext;
        Document2 doc = appContext.getDocumentManager().findBinder(this.targetName);
        if (doc != null)
            this.targetSheet = doc.getActiveSheet();
        // The sheet index comes from the address resolved against the context, not from the
        // document that was found.
        this.sheetIndex = address.resolveStartIndex(appContext);
        this.startRow = address.getStartRow();
        this.startCol = address.getStartCol();
        this.endRow = address.getEndRow();
        this.endCol = address.getEndCol();

        // Registration happens only when a document was found; otherwise targetSheet stays null
        // and getCursorCell or paint retries the lookup by name later.
        if (this.targetSheet != null)
            this.targetSheet.addLink(this);

        // Each setter writes one attribute and calls invalidateCache; since the cache starts
        // empty, calling them in any order gives the same state.
        setHAlign(hAlign);
        setVAlign(vAlign);
        setGapX(gapX);
        setGapY(gapY);
        setBordered(bordered);
        setClipped(clipped);
        setScale(scale);
        setScaleX(scaleX);
        setScaleY(scaleY);
        setMode(mode);
        setVisible(visible);
    }

    /**
     * 根据一组地址构造链接对象。
     *
     * @param appContext
     *            当前文档应用上下文。
     * @param sheetName
     *            文档名称。
     * @param sheetIndex
     *            表格索引号。
     * @param startRow
     *            起始行号。
     * @param startCol
     *            起始列号。
     * @param endRow
     *            结束行号。
     * @param endCol
     *            结束列号。
     */
    public LinkRange(AppContext2 appContext, String sheetName, int sheetIndex, int startRow, int startCol, int endRow,
            int endCol) {
        // The fields are set first so that the link is complete by the time addLink hands it to
        // the view.
        this.targetName = sheetName;
        this.sheetIndex = sheetIndex;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        this.context = appContext;
        // The lookup uses the name as given, with no prefix handling.
        Document2 doc = appContext.getDocumentManager().findBinder(sheetName);
        if (doc != null)
            this.targetSheet = doc.getActiveSheet();
        if (this.targetSheet != null)
            this.targetSheet.addLink(this);
    }

    /**
     * 构造一个地址引用。
     *
     * @param appContext
     *            区域地址所处的文档应用上下文。
     * @param sheetIndex
     *            表格索引号。
     * @param startRow
     *            起始行号。
     * @param startCol
     *            起始列号。
     * @param endRow
     *            结束行号。
     * @param endCol
     *            结束列号。
     */
    public LinkRange(AppContext2 appContext, int sheetIndex, int startRow, int startCol, int endRow, int endCol) {
        // No name is stored and no view is looked up; with registered set to false, a later
        // drawCaption attaches a view without adding this link to it.
        this.sheetIndex = sheetIndex;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        // setSuppressed and setClipped are the only options written here; every other option
        // getter returns its default.
        setSuppressed(true);
        setClipped(true);
        this.registered = false;
        this.context = appContext;
    }

    /**
     * 根据一组地址构造链接对象。
     *
     * @param appContext
     *            当前文档应用上下文。
     * @param doc
     *            按名称找不到文档时使用的文档对象。
     * @param sheetName
     *            文档名称。
     * @param sheetIndex
     *            表格索引号。
     * @param startRow
     *            起始行号。
     * @param startCol
     *            起始列号。
     * @param endRow
     *            结束行号。
     * @param endCol
     *            结束列号。
     */
    public LinkRange(AppContext2 appContext, Document2 doc, String sheetName, int sheetIndex, int startRow, int startCol,
            int endRow, int endCol) {

        this.targetName = sheetName;
        this.sheetIndex = sheetIndex;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        this.context = appContext;
        // The name is tried first; the passed document's active sheet is used only when no
        // document has that name, and targetName stays sheetName in both cases.
        Document2 tmpDoc = appContext.getDocumentManager().findBinder(sheetName);

        if (tmpDoc != null)
            this.targetSheet = tmpDoc.getActiveSheet();
        else if (doc != null)
            this.targetSheet = doc.getActiveSheet();
        if (this.targetSheet != null)
            this.targetSheet.addLink(this);
    }

    /**
     * 复制。
     */
    @Override
    public Object clone() {
        // super.clone gives a field-by-field copy, so the copy shares targetSheet, viewRef and
        // solidObject with this object.
        Object obj = null;
        try {
            LinkRange link = (LinkRange) super.clone();
            // The copy's scale marks and pixel edges are cleared, so it measures itself afresh on
            // first use.
            link.invalidateCache();
            // attributes is copied so that setters on the copy do not change this object's
            // options.
            link.attributes = (short[]) this.attributes.clone();
            // The copy is added to the same view, so both links are notified by it; any exception
            // while copying is swallowed and null is returned.
            if (link.targetSheet != null)
                link.targetSheet.addLink(link);
            return link;
        } catch (Exception e) {
        }
        return obj;
    }

    /**
     * 通过指定的额外数据来复制对象。
     *
     * @param source
     *            源对象额外数据。
     * @param sourceIndex
     *            源对象在额外数据序列中的索引号。
     * @param target
     *            目标对象额外数据。
     * @param targetIndex
     *            目标对象在额外数据序列中的索引号。
     * @param count
     *            元素数量。
     */
    @Override
    public DoorsObject clone(DoorData source, int sourceIndex, DoorData target, int targetIndex,
            int count) {
        // Same copying as clone, but the attributes go through DoorsUtil.copyAttributes with the
        // source and target data, and the copy is registered only when the view still has a
        // document.
        try {
            LinkRange link = (LinkRange) super.clone();
            link.attributes = DoorsUtil.copyAttributes(this.attributes, source, target, count);
            link.invalidateCache();
            if (link.targetSheet != null && link.targetSheet.getDocument() != null)
                link.targetSheet.addLink(link);
            return link;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public CellAddress getAddress() {
        // Always null; the area is held only in the separate row, column and sheet index fields.
        return null;
    }

    @Override
    public int getHAlign() {
        // Each option is one attribute key: 16253 horizontal alignment, 16252 vertical, 16254 and
        // 16255 gaps, 16256 mode, 16257 to 16259 scales. A stored value rejected by
        // SheetUtils.isValidIndex gives 0, or 1 for scales.
        int value = getAttribute(16253);
        return SheetUtils.isValidIndex(value) ? value : 0;
    }

    @Override
    public int getVAlign() {
        int value = getAttribute(16252);
        return SheetUtils.isValidIndex(value) ? value : 0;
    }

    @Override
    public int getGapX() {
        int value = getAttribute(16254);
        return SheetUtils.isValidIndex(value) ? value : 0;
    }

    @Override
    public int getGapY() {
        int value = getAttribute(16255);
        return SheetUtils.isValidIndex(value) ? value : 0;
    }

    @Override
    public float getScaleX() {
        int value = getAttribute(16257);
        // Scales are stored as whole percents, so a stored 150 reads back as 1.5.
        return SheetUtils.isValidIndex(value) ? value / 100F : 1;
    }

    @Override
    public float getScaleY() {
        int value = getAttribute(16258);
        return SheetUtils.isValidIndex(value) ? value / 100F : 1;
    }

    @Override
    public boolean isWholeRow() {
        return wholeRow;
    }

    @Override
    public char[][] getTextCells() {
        return textCells;
    }

    @Override
    public float getScale() {
        int value = getAttribute(16259);
        return SheetUtils.isValidIndex(value) ? value / 100F : 1;
    }

    @Override
    public int getMode() {
        int value = getAttribute(16256);
        return SheetUtils.isValidIndex(value) ? value : 0;
    }

    @Override
    public void setHAlign(int hAlign) {
        // Clamped into 0 to 2 before storing; for example 5 is stored as 2 and -1 as 0.
        if (hAlign < 0)
            hAlign = 0;
        else if (hAlign > 2)
            hAlign = 2;
        setAttribute(16253, hAlign);
        invalidateCache();
    }

    @Override
    public void setVAlign(int vAlign) {
        if (vAlign < 0)
            vAlign = 0;
        else if (vAlign > 2)
            vAlign = 2;

        setAttribute(16252, vAlign);
        invalidateCache();
    }

    @Override
    public void setGapX(int gapX) {
        // Negative gaps are stored as 0; there is no upper limit.
        if (gapX < 0)
            gapX = 0;
        setAttribute(16254, gapX);
        invalidateCache();
    }

    @Override
    public void setGapY(int gapY) {
        if (gapY < 0)
            gapY = 0;
        setAttribute(16255, gapY);
        invalidateCache();
    }

    @Override
    public boolean isBordered() {
        // Attribute 16251 packs three flags: bit 1 visible, bit 2 clipped, bit 4 bordered.
        int value = getAttribute(16251);
        if (SheetUtils.isValidIndex(value)) {
            value &= 4;
            return value != 0;
        }
        return false;
    }

    @Override
    public void setBordered(boolean bordered) {
        // Read, change one bit, write back, so the other flags survive; an invalid stored value
        // counts as 0.
        int value = getAttribute(16251);
        if (!SheetUtils.isValidIndex(value))
            value = 0;
        if (bordered)
            value |= 4;
        else
            value &= 255 ^ 4;
        setAttribute(16251, value);

        invalidateCache();
    }

    @Override
    public boolean isClipped() {
        int value = getAttribute(16251);
        if (SheetUtils.isValidIndex(value)) {
            value &= 2;
            return value != 0;
        }
        return false;
    }

    @Override
    public void setClipped(boolean clipped) {
        int value = getAttribute(16251);
        if (!SheetUtils.isValidIndex(value))
            value = 0;
        if (clipped)
            value |= 2;
        else
            value &= 255 ^ 2;
        setAttribute(16251, value);
        invalidateCache();
    }

    @Override
    public void setScale(float scale) {
        // Rounds to a whole percent: 0.756 gives 75.6 + 0.5 = 76.1, stored as 76 and read back as
        // 0.76.
        setAttribute(16259, (int) (scale * 100F + 0.5D));
        invalidateCache();
    }

    @Override
    public void setScaleX(float scaleX) {
        setAttribute(16257, (int) (scaleX * 100F + 0.5D));
        invalidateCache();
    }

    @Override
    public void setScaleY(float scaleY) {
        setAttribute(16258, (int) (scaleY * 100F + 0.5D));
        invalidateCache();
    }

    @Override
    public void setMode(int mode) {
        // Clamped into 0 to 3. Modes 1 and 3 make measureHeight and getPixelHeightAt use the width
        // computations and make computeSpan and getPixelWidthAt use the height ones.
        if (mode < 0)
            mode = 0;
        else if (mode > 3)
            mode = 3;

        setAttribute(16256, mode);
        invalidateCache();
    }

    @Override
    public boolean isVisible() {
        // 当前图片是否可见

        int value = getAttribute(16251);
        // Unlike the bordered and clipped flags, an invalid stored value counts as visible.
        if (SheetUtils.isValidIndex(value)) {
            value &= 1;
            return value != 0;
        }
        return true;
    }

    @Override
    public void setVisible(boolean visible) {
        int value = getAttribute(16251);
        if (!SheetUtils.isValidIndex(value))
            value = 0;
        if (visible)
            value |= 1;
        else
            value &= 255 ^ 1;
        // Unlike the other setters, this one leaves the cached sizes in place.
        setAttribute(16251, value);
    }

    @Override
    public String getCaption() {
        // A view with a document supplies its live name; otherwise the stored targetName is
        // returned, which may be null or the empty self-reference written by adjustBeforeSave.
        if (targetSheet != null && targetSheet.getDocument() != null) {
            // 获取当前表格名称

            return targetSheet.getName();
        }
        return targetName;
    }

    /**
     * 修改引用的文档名称，并重新注册到对应的表格视图。
     *
     * @param appContext
     *            应用上下文。
     * @param newName
     *            要修改为的新名称。
     */
    @Override
    public void drawCaption(AppContext2 appContext, String newName) {
        // The new name is stored before the lookup, so targetName changes even when no document
        // matches and targetSheet becomes null.
        this.targetName = newName;
        Document2 doc = appContext.getDocumentManager().findBinder(this.targetName);
        // Removing from the old view first keeps it from holding this link after the switch; both
        // steps are skipped when registered is false.
        if (this.registered && this.targetSheet != null) {
            this.targetSheet.removeLink(this);
        }
        this.targetSheet = doc != null ? doc.getActiveSheet() : null;
        if (this.registered && this.targetSheet != null)
            this.targetSheet.addLink(this);
        invalidateCache();
    }

    /**
     * 返回当前关联的表格名称。
     *
     * @return 当前关联的表格名称。
     */
    @Override
    public String getSheetName() {
        // Null when no view is attached, even though getCaption would still return the stored
        // name.
        return (targetSheet != null) ? targetSheet.getName() : null;
    }

    /**
     * 返回当前关联的表格索引号。
     *
     * @return 关联的表格索引号。
     */
    @Override
    public int getSheetIndex() {
        // The index is passed to getSheetByIndex on the view; accept changes it when a sheet's
        // index is changed.
        return sheetIndex;
    }

    /**
     * 设置当前关联的表格索引号。
     *
     * @param sheetIndex
     *            要设置的表格索引号。
     */
    @Override
    public void setSheetIndex(int sheetIndex) {
        // Changing the sheet changes every size, so the caches are cleared.
        this.sheetIndex = sheetIndex;
        invalidateCache();
    }

    /**
     * 返回当前链接区域引用的起始行号。
     *
     * @return 起始行号。
     */
    @Override
    public int getLeft() {
        // The accessors go by these pairs: getLeft and setTop for startRow, getRight and setLeft
        // for endRow, getWidthPx and setRight for startCol, getHeightPx and setBottom for endCol;
        // toString, getRowLayout, setRowHeight and paint rely on them.
        return startRow;
    }

    /**
     * 设置当前链接区域引用的起始行号。
     *
     * @param top
     *            要设置的起始行号。
     */
    @Override
    public void setTop(int top) {
        // Like every area setter, this clears the caches because the summed sizes depend on the
        // bounds.
        startRow = top;
        invalidateCache();
    }

    /**
     * 返回当前链接区域引用的结束行号。
     *
     * @return 结束行号。
     */
    @Override
    public int getRight() {
        return endRow;
    }

    /**
     * 设置当前链接区域引用的结束行号。
     *
     * @param left
     *            要设置的结束行号。
     */
    @Override
    public void setLeft(int left) {
        // Writes the end row.
        endRow = left;
        invalidateCache();
    }

    /**
     * 返回当前链接区域引用的起始列号。
     *
     * @return 起始列号。
     */
    @Override
    public int getWidthPx() {
        return startCol;
    }

    /**
     * 设置当前链接区域引用的起始列号。
     *
     * @param right
     *            要设置的起始列号。
     */
    @Override
    public void setRight(int right) {
        // Writes the start column.
        startCol = right;
        invalidateCache();
    }

    /**
     * 返回当前链接区域引用的结束列号。
     *
     * @return 结束列号。
     */
    @Override
    public int getHeightPx() {
        return endCol;
    }

    /**
     * 设置当前链接区域引用的结束列号。
     *
     * @param bottom
     *            要设置的结束列号。
     */
    @Override
    public void setBottom(int bottom) {
        // Writes the end column.
        endCol = bottom;
        invalidateCache();
    }

    /**
     * 设置链接区域的类型。
     *
     * @param kind
     *            链接区域类型。
     */
    @Override
    public void setKindCode(int kind) {
        // Stored under key 32702; this is the only option written without a range check.
        setAttribute(32702, kind);
        invalidateCache();
    }

    /**
     * 获取链接区域的类型。
     *
     * @return 链接区域类型。
     */
    @Override
    public int getKindCode() {
        // Returned as stored, with no isValidIndex fallback, unlike the option getters.
        return getAttribute(32702);
    }

    /**
     * 返回是否可编辑内容。
     *
     * @return 可编辑返回 true，否则返回 false。
     */
    @Override
    public boolean isEditable() {
        // Bit 1 of attribute 16648 holds the flag; an invalid stored value counts as not editable.
        int value = getAttribute(16648);
        if (SheetUtils.isValidIndex(value)) {
            int intValue = value & 1;
            return intValue != 0;
        }
        return false;
    }

    /**
     * 设置是否可编辑内容。
     *
     * @param editable
     *            true 或 false 表示可编辑或不可编辑。
     */
    @Override
    public void setEditable(boolean editable) {
        // Read-modify-write of bit 1 of attribute 16648 with the same 255-based mask as the other
        // flags; the cached sizes are not cleared.
        int value = getAttribute(16648);
        if (!SheetUtils.isValidIndex(value))
            value = 0;
        if (editable)
            value |= 1;
        else
            value &= 255 ^ 1;
        setAttribute(16648, value);
    }

    /**
     * 获取引用的工作表。
     *
     * @return 获得的工作表，如果工作簿或表格不存在则返回 null。
     */
    @Override
    public SheetModel2 getCursorCell() {
        // When no view is attached, the name is looked up again and this link is added to the view
        // found. Because every size method starts here, measuring can register the link as a side
        // effect; null means no document or sheet was found.
        if (targetSheet == null) {
            Document2 doc = context.getDocumentManager().findBinder(targetName);

            targetSheet = doc != null ? doc.getActiveSheet() : null;
            if (targetSheet == null)
                return null;
            targetSheet.addLink(this);
        }
        return targetSheet.getSheetByIndex(this.sheetIndex);
    }

    /**
     * 按行计算当前链接区域的尺寸。
     *
     * @param scale
     *            参考显示比例。
     */
    @Override
    public float computeWidth(float scale) {
        // Without a sheet the last rounded width is returned; a chart sheet gives its bounds'
        // height times scale, rounded, minus 3, so 200 at scale 1 gives 197.
        SheetModel2 cell = getCursorCell();
        if (cell == null)
            return cachedWidth;
        if (cell.isChartSheet())
            return targetSheet == null ? 0
                    : (int) (targetSheet.getSheetByIndex(sheetIndex).getChartBounds().getHeight() * scale + 0.5D) - 3;

        // Recomputes when the scale-1 value is missing, when no other scale is cached, or when a
        // different non-1 scale is asked for. Called at 1, then 1.5, then 1.5 again, it computes,
        // computes, then returns the cached widthAtScale.
        if ((this.widthMark == 0.0F && scale == 1.0F) || (this.widthScale == 0.0F && scale != 1.0F)
                || (this.widthScale != scale && scale != 1.0F)) {
            if (scale != 1.0F)
                this.widthScale = scale;
            else
                this.widthMark = scale;
            // The sum uses the sheet's own expanded sizes over the whole area at the given scale;
            // the options below add to it.
            float total = CellSizeUtils.sumColumnWidthsExpanded(cell, startRow, startCol, endRow, endCol, scale);
            int _startX = 0, _endX = 0;

            // Header size comes from the sheet's default header size at this scale.
            if (withHeader)
                // 加上标题的尺寸

                total += CellSizeUtils.getScaledDefaultSize(cell.getHeaderInfo(), scale);
            // 如果重复了标题行

            if (repeatFrom >= 0 && repeatFrom < startRow) {
                // Repeated rows count only when they start above the area. They are measured from
                // column 0 to the last column, at most 0x3fff, over rows repeatFrom to
                // min(repeatTo, startRow); with rows 0 to 1 repeated and startRow 5, rows 0 to 1
                // are added.
                int tmpCol = cell.getLastColumn();
                if (tmpCol > 0x3fff)
                    tmpCol = 0x3fff;

                total += CellSizeUtils.sumColumnWidthsExpanded(cell, repeatFrom, 0,
                        Math.min(repeatTo, startRow), tmpCol, scale);

                // 跳过隐藏的行
                int r = repeatFrom;
                // Skips hidden rows to find the row whose left spacing is used, stopping at
                // DoorsConfig.maxCellMask so a run of hidden rows cannot loop for ever.
                while (cell.isRowHidden(r) && r < DoorsConfig.maxCellMask)
                    r++;

                _startX = Math.round(CellSizeUtils.getLeftSpacing(cell, startCol, endCol, r));
            } else {
                int r = startRow;
                while (cell.isRowHidden(r) && r < DoorsConfig.maxCellMask)
                    r++;

                _startX = Math.round(CellSizeUtils.getLeftSpacing(cell, startCol, endCol, r));

                // pixelRight is written only in this branch, so with repeated rows it keeps its
                // previous value, -1 after invalidateCache.
                setPixelRight((int) (_startX * sizeRatio));
            }
            _endX = Math.round(CellSizeUtils.getRightSpacing(cell, startCol, endCol, endRow));
            setPixelBottom((int) (_endX * sizeRatio));

            // The float result goes to unitWidth at scale 1 and to widthAtScale at other scales,
            // matching the mark set above.
            if (scale != 1.0F)
                this.widthAtScale = total + _startX + _endX;
            else
                this.unitWidth = total + _startX + _endX;

            // cachedWidth is the rounded total, for example 100.4 plus spacings 2 and 3 gives 105,
            // and it is what callers get when the sheet is missing.
            this.cachedWidth = (int) (total + _startX + _endX + 0.5D);
        }
        // A scale of 1 after a scale-1 computation returns unitWidth; every other scale returns
        // widthAtScale.
        if (scale == this.widthMark)

            return this.unitWidth;

        return this.widthAtScale;
    }

    /**
     * 按行计算链接区域的像素尺寸。
     */
    public int measureWidthPixels(float scale) {
        // The integer counterpart of computeWidth: it works out the same parts with integer cell
        // sizes on every call, writes no pixel edge and no mark, and only overwrites cachedWidth.
        SheetModel2 sheet = getCursorCell();
        if (sheet == null)
            return cachedWidth;
        if (sheet.isChartSheet())
            return targetSheet == null ? 0
                    : (int) (targetSheet.getSheetByIndex(sheetIndex).getChartBounds().getHeight() * scale + 0.5D) - 3;

        // SheetUtils.getCellHeight here matches what computeWidth adds up with
        // sumColumnWidthsExpanded; the two methods are kept in step by calling helpers over the
        // same area arguments.
        int total = SheetUtils.getCellHeight(sheet, startRow, startCol, endRow, endCol, scale);
        int _startX = 0, _endX = 0;

        // The same header, repeated-row and hidden-row rules as computeWidth apply from here on.
        if (withHeader)
            total += CellSizeUtils.getScaledDefaultSize(sheet.getHeaderInfo(), scale);

        if (repeatFrom >= 0 && repeatFrom < startRow) {
            int lastCol = sheet.getLastColumn();
            if (lastCol > 0x3fff)
                lastCol = 0x3fff;

            total += SheetUtils.getCellHeight(sheet, repeatFrom, 0, Math.min(repeatTo, startRow),
                    lastCol, scale);

            int r = repeatFrom;
            while (sheet.isRowHidden(r) && r < DoorsConfig.maxCellMask)
                r++;

            _startX = Math.round(CellSizeUtils.getLeftSpacing(sheet, startCol, endCol, r));
        } else {
            int r = startRow;
            while (sheet.isRowHidden(r) && r < DoorsConfig.maxCellMask)
                r++;

            _startX = Math.round(CellSizeUtils.getLeftSpacing(sheet, startCol, endCol, r));
        }
        _endX = Math.round(CellSizeUtils.getRightSpacing(sheet, startCol, endCol, endRow));

        // Stores the result in cachedWidth as well as returning it.
        return cachedWidth = total + _startX + _endX;
    }

    /**
     * 按列计算当前链接区域的尺寸。
     *
     * @param scale
     *            参考显示比例。
     */
    @Override
    public float computeHeight(float scale) {
        // Mirror of computeWidth over columns: repeated columns, column 0x3fff caps become a
        // last-row cap of 0xfffff, hidden columns are skipped up to DoorsConfig.maxCellIndex, and
        // a chart sheet uses its bounds' width.
        SheetModel2 cell = getCursorCell();
        if (cell == null)
            return cachedHeight;
        if (cell.isChartSheet())
            return targetSheet == null ? 0
                    : (int) (targetSheet.getSheetByIndex(sheetIndex).getChartBounds().getWidth() * scale + 0.5D) - 3;

        // Same cache rule as computeWidth, using heightMark, heightScale, unitHeight and
        // heightAtScale.
        if ((this.heightMark == 0.0F && scale == 1.0F) || (this.heightScale == 0.0F && scale != 1.0F)
                || (this.heightScale != scale && scale != 1.0F)) {
            if (scale != 1.0F)
                this.heightScale = scale;
            else
                this.heightMark = scale;
            float total = CellSizeUtils.sumRowHeightsExpanded(cell, startRow, startCol, endRow, endCol, scale);
            int _startY = 0, _endY = 0;

            // The header part uses computeRowHeaderWidth with the end row, so its size can depend
            // on how far the area reaches.
            if (withHeader)
                total += CellSizeUtils.computeRowHeaderWidth(cell.getHeaderInfo(), endRow, scale);

            // Repeated columns count only when they start left of the area, measured over rows 0
            // to the last row and columns colRepeatFrom to min(colRepeatTo, startCol).
            if (colRepeatFrom >= 0 && colRepeatFrom < startCol) {
                int tmpRow = cell.getLastRow();
                if (tmpRow > 0xfffff)
                    tmpRow = 0xfffff;

                total += CellSizeUtils.sumRowHeightsExpanded(cell, 0, colRepeatFrom, tmpRow,
                        Math.min(colRepeatTo, startCol), scale);

                // 跳过隐藏的列
                int c = colRepeatFrom;
                while (cell.isColumnHidden(c) && c < DoorsConfig.maxCellIndex)
                    c++;

                _startY = Math.round(CellSizeUtils.getTopSpacing(cell, startRow, endRow, c));
            } else {
                int c = startCol;
                while (cell.isColumnHidden(c) && c < DoorsConfig.maxCellIndex)
                    c++;

                _startY = Math.round(CellSizeUtils.getTopSpacing(cell, startRow, endRow, c));
                // pixelLeft is written only when no repeated columns apply; pixelTop below is
                // always written.
                setPixelLeft((int) (_startY * sizeRatio));
            }
            _endY = Math.round(CellSizeUtils.getBottomSpacing(cell, startRow, endRow, endCol));

            setPixelTop((int) (_endY * sizeRatio));

            if (scale != 1.0F)
                this.heightAtScale = total + _startY + _endY;
            else
                this.unitHeight = total + _startY + _endY;

            // cachedHeight gets the rounded total, the fallback returned when the sheet is
            // missing.
            this.cachedHeight = (int) (total + _startY + _endY + 0.5D);
        }
        if (scale == this.heightMark)
            return this.unitHeight;
        return this.heightAtScale;
    }

    /**
     * 按列计算链接区域的像素尺寸。
     */
    public int measureHeightPixels(float scale) {
        // Integer counterpart of computeHeight: recomputed on every call, no cache marks or pixel
        // edges, only cachedHeight is overwritten.
        SheetModel2 cell = getCursorCell();
        if (cell == null)
            return cachedHeight;
        if (cell.isChartSheet())
            return (targetSheet == null) ? 0
                    : (int) (targetSheet.getSheetByIndex(sheetIndex).getChartBounds().getWidth() * scale + 0.5D)
                    - 3;

        int total = SheetUtils.getCellWidth(cell, startRow, startCol, endRow, endCol, scale);
        int _startY = 0, _endY = 0;

        if (withHeader)
            total += CellSizeUtils.computeRowHeaderWidth(cell.getHeaderInfo(), endRow, scale);

        if (colRepeatFrom >= 0 && colRepeatFrom < startCol) {
            int tmpRow = cell.getLastRow();
            if (tmpRow > 0xfffff)
                tmpRow = 0xfffff;

            total += SheetUtils.getCellWidth(cell, 0, colRepeatFrom, tmpRow,
                    Math.min(colRepeatTo, startCol), scale);

            int c = colRepeatFrom;
            while (cell.isColumnHidden(c) && c < DoorsConfig.maxCellIndex)
                c++;

            _startY = Math.round(CellSizeUtils.getTopSpacing(cell, startRow, endRow, c));
        } else {
            int c = startCol;
            while (cell.isColumnHidden(c) && c < DoorsConfig.maxCellIndex)
                c++;

            _startY = Math.round(CellSizeUtils.getTopSpacing(cell, startRow, endRow, c));
        }
        _endY = Math.round(CellSizeUtils.getBottomSpacing(cell, startRow, endRow, endCol));

        return cachedHeight = total + _startY + _endY;
    }

    /**
     * 获取引用区域按行展开的尺寸。
     *
     * @param scale
     *            参考显示比例。
     */
    @Override
    public float getExpandedWidth(float scale) {
        // Just the summed area at this scale, with no header, repeats or spacing; -1 means no
        // sheet was found.
        SheetModel2 cell = getCursorCell();
        if (cell == null)
            return -1;
        return CellSizeUtils.sumColumnWidthsExpanded(cell, startRow, startCol, endRow, endCol, scale);
    }

    /**
     * 获取引用区域按列展开的尺寸。
     *
     * @param scale
     *            参考显示比例。
     */
    @Override
    public float getExpandedHeight(float scale) {
        // Just the summed area at this scale, with no header, repeats or spacing; -1 means no
        // sheet was found.
        SheetModel2 cell = getCursorCell();
        if (cell == null)
            return -1;
        return CellSizeUtils.sumRowHeightsExpanded(cell, startRow, startCol, endRow, endCol, scale);
    }

    /**
     * 获取重复列的像素宽度。
     *
     * @param scale
     *            参考缩放比例。
     */
    public int getRepeatColWidthPixels(float scale) {
        // Returns -1 without a sheet and 0 when no repeated columns apply.
        SheetModel2 cell = getCursorCell();
        if (cell == null)
            return -1;
        int colWidth = 0;
        if (colRepeatFrom >= 0 && colRepeatFrom < startCol) {
            int endRow = cell.getLastRow();
            if (endRow > 0xfffff)
                endRow = 0xfffff;
            // The repeated range ends at startCol - 1 here, so with columns 0 to 5 repeated and
            // startCol 3, only columns 0 to 2 are measured; the result is rounded to a whole
            // pixel.
            colWidth = (int) (CellSizeUtils.sumRowHeightsExpanded(cell, 0, colRepeatFrom, endRow,
                    Math.min(colRepeatTo, startCol - 1), scale) + 0.5);
        }
        return colWidth;
    }

    /**
     * 选中链接区域的引用。
     */
    @Override
    public void selectInSheet() {
        // Passes the start cell and counts: rows 2 to 4 give a height of 3. Nothing happens when
        // no view or document is attached.
        if ((targetSheet != null) && (targetSheet.getDocument() != null))
            RangeHelper.selectRange(targetSheet.getDocument().getApp(), targetSheet.getName(), sheetIndex,
                    startRow, startCol, endRow - startRow + 1, endCol - startCol + 1);
    }

    /**
     * 设置链接区域的组层级。
     *
     * @param level
     *            组层级。
     */
    public void setOutlineLevel(int level) {
        // Stored as given; reset does not clear it.
        this.outlineLevel = level;
    }

    /**
     * 获取链接区域的组层级。
     *
     * @return 组层级。
     */
    @Override
    public int getOutlineLevel() {
        return this.outlineLevel;
    }

    @Override
    public int getTop() {
        // measureHeight at scale 1, rounded to a whole pixel.
        return (int) (measureHeight(1F) + 0.5D);
    }

    @Override
    public float measureHeight(float scale) {
        // The factor is scaleX, or the common scale when the clipped flag is set, times the
        // caller's scale; clipped with scale 0.5 and caller 2 passes 1.0 to the size method.
        float scaleHeight = getScaleX();
        if (isClipped())
            scaleHeight = getScale();

        scaleHeight *= scale;

        if (getMode() != 1 && getMode() != 3) {
            // The wholeRow branch uses the chart bounds' width times the caller's scale, not the
            // factor worked out above.
            if (this.wholeRow)
                return targetSheet == null ? 0 : (int) (targetSheet.getSheetByIndex(sheetIndex).getChartBounds().getWidth()
                        * scale + 0.5D) - 3;
            return computeHeight(scaleHeight);
        }
        return computeWidth(scaleHeight);
    }

    public int getPixelHeight() {
        return getPixelHeightAt(1);
    }

    /**
     * Same choice of factor and method as measureHeight, but through the uncached integer methods;
     * its wholeRow branch truncates without adding 0.5.
     */
    public int getPixelHeightAt(float scale) {
        float _scale = getScaleX();
        if (isClipped())
            _scale = getScale();

        _scale *= scale;

        if (getMode() != 1 && getMode() != 3) {
            if (this.wholeRow)
                return targetSheet == null ? 0 : (int) (targetSheet.getSheetByIndex(sheetIndex)
                        .getChartBounds().getWidth() * _scale) - 3;
            return measureHeightPixels(_scale);
        }
        return measureWidthPixels(_scale);
    }

    @Override
    public int getBottom() {
        // computeSpan at scale 1, rounded to a whole pixel.
        return (int) (computeSpan(1F) + 0.5D);
    }

    @Override
    public float computeSpan(float scale) {
        // Mirror of measureHeight using scaleY: modes other than 1 and 3 go through computeWidth,
        // with the chart bounds' height when wholeRow is set.
        float scaleHeight = getScaleY();
        if (isClipped())
            scaleHeight = getScale();

        scaleHeight *= scale;
        if (getMode() != 1 && getMode() != 3) {
            if (this.wholeRow)
                return targetSheet == null ? 0 : (int) (targetSheet.getSheetByIndex(sheetIndex).getChartBounds().getHeight()
                        * scale + 0.5D) - 3;
            return computeWidth(scaleHeight);
        }
        return computeHeight(scaleHeight);
    }

    @Override
    public int getSpan() {
        // getPixelWidthAt at scale 1.
        return getPixelWidthAt(1);
    }

    public int getPixelWidthAt(float scale) {
        // Integer counterpart of computeSpan through the uncached pixel methods.
        float _scale = getScaleY();
        if (isClipped())
            _scale = getScale();

        _scale *= scale;

        if (getMode() != 1 && getMode() != 3) {
            if (this.wholeRow)
                return targetSheet == null ? 0
                        : (int) (targetSheet.getSheetByIndex(sheetIndex).getChartBounds().getHeight() * _scale) - 3;
            return measureWidthPixels(_scale);
        }
        return measureHeightPixels(_scale);
    }

    /**
     * 新建一个对象，并从另一个对象复制属性信息。此操作返回的是 LinkRange 对象。
     *
     * @param source
     *            要复制的对象。
     */
    @Override
    public SheetViewport cloneAs(Object source) {
        // Only the caption, view and attributes are copied; the area, repeats and header flag stay
        // at their defaults, and source is read through its caption, so the copy takes the live
        // view name.
        LinkRange link = new LinkRange(this.context);
        if (source instanceof SheetViewport) {
            LinkRange origin = (LinkRange) source;
            link.targetName = origin.getCaption();
            link.targetSheet = origin.targetSheet;
            link.attributes = (short[]) origin.attributes.clone();
            if (link.targetSheet != null)
                link.targetSheet.addLink(link);
        }
        return link;
    }

    /**
     * 设置是否包含标题。
     *
     * @param withHeader
     *            true 为包含。
     */
    @Override
    public void setWithHeader(boolean withHeader) {
        // The header adds to every size, so the caches are cleared.
        this.withHeader = withHeader;
        invalidateCache();
    }

    /**
     * 返回是否包含标题。
     *
     * @return true 为包含标题。
     */
    @Override
    public boolean isWithHeader() {
        return this.withHeader;
    }

    /**
     * 设置表格的重复行。
     *
     * @param from
     *            重复标题起始行。
     * @param to
     *            重复标题结束行。
     */
    @Override
    public void setRepeatRows(int from, int to) {
        // Passing -1 turns repeated rows off; they count only when from lies above startRow.
        this.repeatFrom = from;
        this.repeatTo = to;
        invalidateCache();
    }

    /**
     * 设置表格的重复列。
     *
     * @param from
     *            重复标题起始列。
     * @param to
     *            重复标题结束列。
     */
    @Override
    public void setRepeatCols(int from, int to) {
        // Passing -1 turns repeated columns off; they count only when from lies left of startCol.
        this.colRepeatFrom = from;
        this.colRepeatTo = to;
        invalidateCache();
    }

    /**
     * 获取重复行的起始行。
     *
     * @return 重复的起始行号。
     */
    @Override
    public int getRepeatFrom() {
        return this.repeatFrom;
    }

    /**
     * 获取重复行的结束行。
     *
     * @return 重复的结束行号。
     */
    @Override
    public int getRepeatTo() {
        return this.repeatTo;
    }

    /**
     * 获取重复列的起始列。
     *
     * @return 重复的起始列号。
     */
    @Override
    public int getColRepeatFrom() {
        return this.colRepeatFrom;
    }

    /**
     * 获取重复列的结束列。
     *
     * @return 重复结束的列号。
     */
    @Override
    public int getColRepeatTo() {
        return this.colRepeatTo;
    }

    @Override
    public void setAutoHeight(boolean autoHeight) {
        // Stored without clearing caches, since none of the size methods read it.
        this.autoHeight = autoHeight;
    }

    @Override
    public boolean isAutoHeight() {
        return this.autoHeight;
    }

    /**
     * 返回链接区域的范围字符串。
     *
     * @return 字符串范围。
     */
    public String toRangeString() {
        // Counts rows and columns from the bounds: rows 2 to 4 and column 1 give "Range[3R x 1C]".
        StringBuffer value = new StringBuffer();
        value.append("Range[");
        value.append(this.endRow - this.startRow + 1);
        value.append("R x ");
        value.append(this.endCol - this.startCol + 1);
        value.append('C');
        value.append(']');
        return value.toString();
    }

    /**
     * 返回链接单元格的文本显示内容。
     *
     * @return 单元格经过格式化的文本内容。
     */
    @Override
    public String toString() {
        // Without a sheet a fixed placeholder is returned instead of cell text.
        SheetModel2 sheet = getCursorCell();
        if (sheet == null)
            return "<<链接区域>>";
        StringBuffer sb = new StringBuffer();
        // When the sheet shows formulas, formula cells are written as formula text instead of
        // their values.
        boolean isDisplayedFormula = sheet.isShowFormulas();
        int i = getLeft(), i2 = 0;
        int j = getRight();
        int k = getWidthPx();
        int l = getHeightPx();
        // Walks rows startRow to endRow and columns startCol to endCol through the getter pairs,
        // writing two spaces after each cell and a newline after each row.
        while (i <= j) {
            for (i2 = k; i2 <= l; i2++) {
                CellData data = sheet.getCellObject(i, i2);
                if (data != null) {
                    Object dobj = data.getValue();
                    // A cell whose value is null skips the rest of this pass, including its
                    // two-space separator.
                    if (dobj == null)
                        continue;
                    // Number values go through FormatHelper, so the text matches the sheet's
                    // number format.
                    if (dobj instanceof Integer || dobj instanceof Long || dobj instanceof Double || dobj instanceof Float)
                        sb.append(FormatHelper.formatCell(sheet, i, i2).getText());
                    else if (dobj instanceof SheetStorage) {
                        SheetStorage tmpFx = (SheetStorage) dobj;
                        Object ref = tmpFx.getPayload();
                        // Formula cells: formula text when showing formulas, a placeholder when
                        // the payload is another link area, formatted text for a number, otherwise
                        // the entry's key.
                        if (isDisplayedFormula)
                            sb.append(FormulaFormatter.toText(tmpFx, sheet, i, i2));
                        else if (ref instanceof SheetViewport) {
                            sb.append("<<");
                            sb.append("链接区域");
                            sb.append(">>");
                        } else if (ref instanceof Integer || ref instanceof Long || ref instanceof Double || ref instanceof Float)
                            sb.append(FormatHelper.formatCell(sheet, i, i2).getText());
                        else
                            sb.append(tmpFx.getKey());
                    } else if (dobj != null)
                        sb.append(dobj.toString());
                }
                sb.append("  ");
            }
            sb.append("\n");
            i++;
        }
        return sb.toString();
    }

    @Override
    public void accept(SpreadsheetView oldView, SpreadsheetView newView, int oldId, int newId) {
        // A view replacement applies only when the old view is the one this link uses: the link
        // moves to the new view and takes its name. The sheet index is remapped separately, so
        // with oldId 2 and newId 3 a link on sheet 2 moves to sheet 3.
        if (oldView == targetSheet && newView != null) {
            if (targetSheet == null) {
                return;
            }
            targetSheet.removeLink(this);
            targetSheet = newView;
            targetSheet.addLink(this);
            targetName = targetSheet.getName();
        }
        if (oldId == sheetIndex)
            sheetIndex = newId;
    }

    @Override
    public void setWholeRow(boolean wholeRow) {
        // Stored without clearing caches; the wholeRow branches read it on every call.
        this.wholeRow = wholeRow;
    }

    /**
     * 设置链接区域的文本内容。
     *
     * @param cells
     *            要设置的文本内容。
     */
    @Override
    public void setTextCells(char[][] cells) {
        this.textCells = cells;
    }

    /**
     * 返回链接区域包含的各列宽度。
     *
     * @return 二维数组，0 索引为列号，1 索引为列宽。
     */
    @Override
    public int[][] getRowLayout() {
        // Builds the entries over columns: indices are column numbers and heights are widths times
        // scaleX, rounded, with 0 for a hidden column. Null when there is no sheet, for a chart
        // sheet, or when no entry was filled.
        SheetModel2 sheet = getCursorCell();
        if ((sheet == null) || (sheet.isChartSheet()))
            return null;
        int startCol = getWidthPx(), endCol = getHeightPx(); // 本区的起始列索引、结束列索引
        int rowCount = endCol - startCol + 1, k = 0;
        int[] heights = null;
        int[] indices = null;
        if ((this.colRepeatFrom >= 0) && (this.colRepeatFrom < startCol)) {
            // This clamp writes the field itself, so repeated columns reaching past startCol are
            // cut to end at startCol - 1 from now on.
            if (startCol < this.colRepeatTo)
                this.colRepeatTo = (startCol - 1);
            // Repeated columns before startCol add entries; columns 0 to 1 repeated with an area
            // of columns 3 to 4 give indices 0, 1, 3, 4.
            rowCount += this.colRepeatTo - this.colRepeatFrom + 1;
        }
        heights = new int[rowCount];
        indices = new int[heights.length];

        // 当前列范围前面有重复标题范围

        if ((this.colRepeatFrom >= 0) && (this.colRepeatFrom < startCol)) {
            int r = this.colRepeatFrom;
            int ri = this.colRepeatTo;
            for (int i = r; i <= ri; i++) {
                heights[k] = sheet.isColumnHidden(i) ? 0 : (int) (
                        sheet.getColumnWidthAt(i) * getScaleX() + 0.5D);
                indices[k] = i;
                k++;
            }
        }
        for (int r = startCol, ri = endCol; r <= ri; r++) {
            heights[k] = sheet.isColumnHidden(r) ? 0 : (int) (
                    sheet.getColumnWidthAt(r) * getScaleX() + 0.5D);
            indices[k] = r;
            k++;
        }
        // The header width is added to the first entry, so a caller that sets that entry back
        // through setRowHeight must take the header into account.
        if (this.withHeader) {
            // 加上标题

            heights[0] += CellSizeUtils.computeRowHeaderWidth(sheet.getHeaderInfo(), getRight(), getScaleX());
        }

        return (k == 0) ? null : new int[][] { indices, heights };
    }

    /**
     * 改变引用列的宽度。
     *
     * @param index
     *            要改变的列索引。
     * @param height
     *            要改变到的宽度，不大于 0 时隐藏该列。
     * @param doc
     *            所属的文档模型，可为 null。
     */
    @Override
    public void setRowHeight(int index, int height, DocumentModel doc) {
        // Writes back what getRowLayout reports: the index is a column and the size a width
        // already multiplied by scaleX. Nothing happens without a sheet, for a chart sheet, or for
        // a negative index.
        SheetModel2 sheet = getCursorCell();
        if ((sheet == null) || (sheet.isChartSheet()))
            return;
        if (index < 0)
            return;
        // When the header is shown and the column is startCol, the header width is taken off
        // first, since getRowLayout added it there.
        if ((this.withHeader) && (index == getWidthPx()))
            height -= CellSizeUtils.computeRowHeaderWidth(sheet.getHeaderInfo(), getRight(), getScaleX());
        // A size of 0 or less hides the column instead of setting a width.
        if (height <= 0)
            // 隐藏列

            sheet.setColumnHidden(index, true, null);
        else {
            // Divides by scaleX and rounds, so 75 at scaleX 1.5 stores 50; a hidden column is
            // shown again, otherwise the column is synced through SheetSync.
            sheet.setColumnWidth(index, (int) (height / getScaleX() + 0.5D), true, null);
            if (sheet.isColumnHidden(index))
                sheet.setColumnHidden(index, false, null);
            else
                SheetSync.syncColumn(index, sheet);
        }
        ((app.chart.interaction.SheetShapeModel) sheet.getShapeModel()).getCommentModel().refresh();
        // The print layout is updated only when a document model is passed and the edit state's
        // mode is -1.
        if ((doc != null) && (this.context.getEditState().mode == -1))
            PrintJobUtil.updatePrintLayout(doc, sheet);
        // The area's size changed with the column, so the caches are cleared.
        invalidateCache();
    }

    /**
     * 设置组索引。
     *
     * @param index
     *            组索引值。
     */
    public void setGroupIndex(int index) {
        this.groupIndex = index;
    }

    /**
     * 返回组索引。
     *
     * @return 组索引值。
     */
    public int getGroupIndex() {
        return this.groupIndex;
    }

    /**
     * 为当前链接对象设置属性。
     *
     * @param key
     *            属性 KIND。
     * @param value
     *            属性值。
     */
    @Override
    public void setAttribute(int key, int value) {
        // The array returned by SheetUtils.copyRange replaces the field, so a reference to the old
        // array may no longer reflect later writes.
        this.attributes = SheetUtils.copyRange(this.attributes, key, value);
    }

    /**
     * 返回当前链接对象的指定属性。
     *
     * @param key
     *            属性 KIND。
     */
    @Override
    public int getAttribute(int key) {
        // The only way option values are read from the attributes array.
        return SheetUtils.getShortIndex(this.attributes, key);
    }

    @Override
    public void adjustAfterOpen(DoorData data, int index, int count) {
        // An empty name stands for the document that holds this link, as written by
        // adjustBeforeSave, so the opened data's binder is used in that case.
        Document2 doc = context.getDocumentManager().findBinder(targetName);

        if ((this.targetName != null) && (this.targetName.equals("")))
            doc = data.getBinder();
        if (doc != null) {
            this.targetSheet = doc.getActiveSheet();
            if (this.targetSheet != null)
                this.targetSheet.addLink(this);
            // After opening, the name is replaced by the found document's title, so the empty
            // self-reference does not last.
            this.targetName = doc.getTitle();
        }
    }

    @Override
    public void adjustAfterSave(DoorData data, int index, int count) {
        // After an export the name saved before it is put back; then an empty name is replaced by
        // the saving document's title, which covers the case where the saved name was itself
        // empty.
        if ((data != null) && (data.getBinder() != null)
                && (data.getBinder().getSaveContext() != null)
                && (data.getBinder().getSaveContext().isExporting()))
            this.targetName = this.savedName;
        if (("".equals(this.targetName)) && (data != null)
                && (data.getBinder() != null))
            this.targetName = data.getBinder().getTitle();
    }

    @Override
    public void adjustBeforeSave(DoorData data, int index, int count) {
        // The live view name is taken first so the saved name follows renames.
        if (this.targetSheet != null)
            this.targetName = this.targetSheet.getName();
        // A link to the document being saved is stored with an empty name, which adjustAfterOpen
        // maps back to that document.
        if ((data != null) && (data.getBinder() != null)
                && (data.getBinder().getTitle().equals(this.targetName))) {
            this.targetName = "";
        }
        // During an export the name, possibly already emptied above, is kept in savedName and the
        // link is registered with the save context through ClipUtils.
        if ((data != null) && (data.getBinder() != null)
                && (data.getBinder().getSaveContext() != null)
                && (data.getBinder().getSaveContext().isExporting())) {
            this.savedName = this.targetName;
            ClipUtils.registerForSave(this, data.getBinder().getSaveContext());
        }
    }

    /**
     * 返回文件保存之前的名称。
     *
     * @return 名称。
     */
    @Override
    public String getSavedName() {
        return this.savedName;
    }

    /**
     * 始终返回 0。
     */
    @Override
    public long getCountOf(int fromRow, int fromCol, int toRow, int toCol, long value) {
        return 0L;
    }

    @Override
    public void apply(DoorData data, int index, int count) {
        // Hands a copy of the data to DoorsUtil.releaseAttributes, then unregisters from the view.
        DoorsUtil.releaseAttributes(this.attributes, data.copy(), count);
        dispose();
    }

    /**
     * 返回边界索引。
     */
    @Override
    public long getSentinel() {
        // A fixed value, the same for every instance.
        return -10000L;
    }

    /**
     * 始终返回 0。
     */
    @Override
    public long getLongValue(int index) {
        return 0L;
    }

    /**
     * 返回当前对象类型。
     */
    @Override
    public int getDoorsObjectType() {
        // Both type methods return the same constant.
        return 4390912;
    }

    /**
     * 返回内部类型。
     */
    @Override
    public int getInternalType() {
        return 4390912;
    }

    @Override
    public void blend(DoorData source, int sourceIndex, DoorData target, int targetIndex, int count, int mode) {
    }

    /**
     * 不写入数据，始终返回 0。
     */
    @Override
    public long writeSegment(RecordStream st, long offset, DoorData data, int index, int length) throws IOException {
        return 0;
    }

    @Override
    public void setTimestamp(long timestamp) {
    }

    /**
     * 不写入数据，始终返回 0。
     */
    @Override
    public long writeSegmentHeader(RecordStream st, DoorData data, int index, int length) throws IOException {
        return 0;
    }

    /**
     * 返回字节数据：属性、名称以及表格索引和区域地址。
     */
    @Override
    public byte[] getBytes(DoorData data, int index) {
        // Writes the attribute bytes when DoorsUtil returns any, then the encoded name when it is
        // not null, then 20 bytes holding five ints.
        ByteWriter builder = new ByteWriter();
        byte[] temp = DoorsUtil.getAttributeBytes(this.attributes, data, index);

        if (temp != null)
            builder.write(temp);
        if (targetName != null)
            builder.write(BinaryCodec.encodeString(targetName));
        // Offsets 0, 4, 8, 12 and 16 hold sheetIndex, startRow, startCol, endRow and endCol in
        // that order.
        temp = new byte[5 * 4];
        BinaryCodec.writeInt(temp, 0, sheetIndex);
        BinaryCodec.writeInt(temp, 4, startRow);
        BinaryCodec.writeInt(temp, 8, startCol);
        BinaryCodec.writeInt(temp, 12, endRow);
        BinaryCodec.writeInt(temp, 16, endCol);
        builder.write(temp);

        return builder.toByteArray();
    }

    /**
     * 释放当前对象与表格视图的关联。
     */
    @Override
    public void dispose() {
        // Unregisters and drops the view, so a second call does nothing; a later getCursorCell or
        // paint can look the view up and register again.
        if (targetSheet != null) {
            targetSheet.removeLink(this);
            // 没有剩余的链接时清除缓存

            if ((targetSheet.getLinks() != null) && (targetSheet.getLinks().getCount() == 0))
                SheetUtil.dispose(context);
            targetSheet = null;
        }
    }

    @Override
    public boolean isSuppressed() {
        return suppressed;
    }

    @Override
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /**
     * 改变后强制使缓存失效。
     */
    @Override
    public void invalidateCache() {
        // Clearing the scale marks makes the next computeWidth or computeHeight recompute.
        // cachedWidth, cachedHeight and the unit and scaled values are kept, as are pixelX, pixelY
        // and sizeRatio.
        if (bulkUpdating)
            return;
        this.heightScale = 0;
        this.widthScale = 0;
        this.heightMark = 0;
        this.widthMark = 0;
        this.pixelLeft = -1;
        this.pixelTop = -1;
        this.pixelRight = -1;
        this.pixelBottom = -1;
        this.rowOffset = -1;
        this.colOffset = -1;
    }

    @Override
    public void setPixelLeft(int value) {
        this.pixelLeft = value;
    }

    @Override
    public void setPixelTop(int value) {
        this.pixelTop = value;
    }

    @Override
    public void setPixelRight(int value) {
        this.pixelRight = value;
    }

    @Override
    public void setPixelBottom(int value) {
        this.pixelBottom = value;
    }

    @Override
    public void setRowOffset(int value) {
        this.rowOffset = value;
    }

    @Override
    public void setColOffset(int value) {
        this.colOffset = value;
    }

    @Override
    public void setPixelY(int value) {
        this.pixelY = value;
    }

    @Override
    public void setPixelX(int value) {
        this.pixelX = value;
    }

    @Override
    public int getPixelX() {
        return this.pixelX;
    }

    @Override
    public int getPixelY() {
        return this.pixelY;
    }

    @Override
    public int getPixelLeft() {
        return this.pixelLeft;
    }

    @Override
    public int getPixelTop() {
        return this.pixelTop;
    }

    @Override
    public int getPixelRight() {
        return this.pixelRight;
    }

    @Override
    public int getPixelBottom() {
        return this.pixelBottom;
    }

    @Override
    public int getRowOffset() {
        return this.rowOffset;
    }

    @Override
    public int getColOffset() {
        return this.colOffset;
    }

    /**
     * 缩放比率（不会被缓存失效清除）。
     */
    @Override
    public void setSizeRatio(float ratio) {
        // Used the next time computeWidth or computeHeight writes the pixel edges; values already
        // stored are not rescaled.
        this.sizeRatio = ratio;
    }

    /**
     * 重设对象状态，以便重复填充同一个对象。
     */
    @Override
    public void reset() {
        // The view reference is dropped without removeLink, which only dispose does. context,
        // sizeRatio, viewRef, solidObject, savedName, groupIndex, outlineLevel, viewIndex and
        // bulkUpdating are kept.
        attributes = null;
        targetName = null;
        sheetIndex = -1;
        startRow = startCol = endRow = endCol = -1;
        registered = true;
        suppressed = false;
        targetSheet = null;
        wholeRow = false;
        textCells = null;
        repeatFrom = repeatTo =

        colRepeatFrom = colRepeatTo = -1;
        withHeader = false;
        autoHeight = false;
        cachedWidth = 10;
        cachedHeight = 10;
        widthAtScale = 10;
        heightAtScale = 10;
        unitWidth = 10;
        unitHeight = 10;
        widthScale = heightScale = 0;
        widthMark = heightMark = 0;
        pixelX = pixelY = -1;
        pixelLeft = pixelTop = pixelRight = pixelBottom = -1;
        rowOffset = colOffset = -1;
    }

    /**
     * 将一系列跟页面设置有关的变化提交到当前链接区域。
     *
     * @param sm
     *            表格视图。
     * @param sheetIndex
     *            工作表索引。
     * @param fromRow
     *            起始行索引。
     * @param fromCol
     *            起始列索引。
     * @param endRow
     *            结束行索引。
     * @param endCol
     *            结束列索引。
     * @param rSaveRowFrom
     *            起始重复行。
     * @param rSaveColFrom
     *            起始重复列。
     * @param rSaveRowTo
     *            结束重复行。
     * @param rSaveColTo
     *            结束重复列。
     * @param scale
     *            缩放比例。
     * @param pageSetup
     *            打印设置。
     */
    @Override
    public void applyPageSetup(SpreadsheetView sm, int sheetIndex, int fromRow, int fromCol, int endRow, int endCol,
            int rSaveRowFrom, int rSaveColFrom, int rSaveRowTo, int rSaveColTo, float scale, emo.file.print.PageSetup pageSetup) {
        // Bulk mode keeps the setters below from clearing the caches; since it is switched off
        // without a final invalidateCache, sizes cached before the call stay until the next change
        // that clears them.
        bulkUpdating = true;
        this.sheetIndex = sheetIndex;
        this.startRow = fromRow;
        this.startCol = fromCol;
        this.endRow = endRow;
        this.endCol = endCol;
        setSuppressed(true);
        setClipped(true);
        // registered is set to false before drawCaption below, so that call attaches the view
        // without adding this link to it.
        this.registered = false;
        setVisible(true);
        setScaleX(scale);
        setScaleY(scale);
        setScale(scale);
        setRepeatRows(rSaveRowFrom, rSaveRowTo);
        setRepeatCols(rSaveColFrom, rSaveColTo);

        // The page setup is mapped onto this link: the grid flag to autoHeight, the halftone flag
        // to withHeader, quality to horizontal and color mode to vertical alignment, the last two
        // clamped into 0 to 2.
        setAutoHeight(pageSetup.isShowGrid());
        setWithHeader(pageSetup.isHalftone());
        setHAlign(pageSetup.getQuality());
        setVAlign(pageSetup.getColorMode());
        // Takes the view's name and attaches the view found by that name.
        drawCaption(context, sm.getName());
        bulkUpdating = false;
    }

    /**
     * 获取视图索引。
     *
     * @return 视图索引。
     */
    @Override
    public int getViewIndex() {
        return viewIndex;
    }

    /**
     * 设置视图索引。
     *
     * @param index
     *            视图索引。
     */
    @Override
    public void setViewIndex(int index) {
        viewIndex = index;
    }

    /**
     * 关联视图引用。
     *
     * @param viewName
     *            要关联的视图引用。
     */
    @Override
    public void attachViewHandle(ViewHandle viewName) {
        // Only a RangeViewHandle is kept; the name and view come from the handle and its document,
        // and the link is not added to that view.
        if (viewName instanceof RangeViewHandle) {
            viewRef = (RangeViewHandle) viewName;
            targetName = viewName.getName();
            targetSheet = viewName.getDocument().getSheetView();
        }
    }

    @Override
    public RangeViewHandle getViewRef() {
        return viewRef;
    }

    @Override
    public void paint(Graphics graphics, float x, float y, float width, float height, float zoom,
                      int layer, float scaleX, float scaleY, boolean selected, int clipMode, boolean printing) {
        // Both scales are reset to 1 so getTop and getBottom measure the natural size; a width of
        // 200 over a natural 100 then gives scaleX 2. Both branches set the same values.
        int mode = this.getMode();
        this.setScaleX(1);
        this.setScaleY(1);
        if (mode == 1 || mode == 3) {
            this.setScaleX(width / getTop());
            this.setScaleY(height / getBottom());
        } else {
            this.setScaleX(width / getTop());
            this.setScaleY(height / getBottom());
        }

        // The view is looked up by name when missing, and nothing is drawn without a view that has
        // a document.
        if (this.targetSheet == null) {
            Document2 doc = context.getDocumentManager().findBinder(targetName);
            if (doc != null) {
                targetSheet = doc.getActiveSheet();
                if (this.targetSheet != null)
                    this.targetSheet.addLink(this);
            }
        }
        if (targetSheet == null || targetSheet.getDocument() == null)
            return;

        // 如果绑定了视图引用，那么需要修改值

        if (viewRef != null) {
            // With a bound handle, its book's data gives the sheet index and its range replaces
            // the area through the setter pairs before drawCaption renames the link; missing data
            // stops the draw.
            DoorData dd = targetSheet.getDocument().getDoorData(viewRef.getBookId());
            if (dd == null)
                return;
            setSheetIndex(dd.getSheetRef().getIndex());
            CellRange range = viewRef.getRange();
            setTop(range.getStartRow());
            setRight(range.getStartCol());
            setLeft(range.getEndRow());
            setBottom(range.getEndCol());
            drawCaption(context, viewRef.getName());
        }
        // Clip modes 4 to 6 become 0 to 2 and 7 or more drop by 7, so 5 becomes 1 and 9 becomes 2.
        if (clipMode >= 4 && clipMode < 7)
            clipMode -= 4;
        else if (clipMode >= 7)
            clipMode -= 7;
        // The renderer is set up before drawing and released as the last step.
        CellPainter.initRenderer(context);
        // The target rectangle is the given bounds scaled by scaleX and scaleY, each rounded to
        // the nearest pixel.
        Rectangle rect = new Rectangle((int) (x * scaleX + 0.5),
                (int) (y * scaleY + 0.5),
                (int) (width * scaleX + 0.5),
                (int) (height * scaleY + 0.5));

        // 绘制期间关闭图片裁剪，结束后恢复

        IShapeMediator shapeMediator = context.getShapeMediator();
        // Picture clipping on the shape view is saved, switched off for the draw and restored
        // afterwards; without a mediator or view this step is skipped.
        boolean pictAllow = false;
        ShapeView shapeView = null;
        if ((shapeMediator != null)
                && ((shapeView = shapeMediator.getView()) != null)) {
            pictAllow = shapeView.isPictureClip();
            shapeView.setPictureClip(false);
        }

        // Wrapping is on and shrinking off during the draw; afterwards shrink is set to the value
        // isEnabled returned and wrap is switched off.
        CellPainter.setWrap(context, true);
        boolean mark = CellPainter.isEnabled(context);
        CellPainter.setShrink(context, false);

        CellPainter.paintCellRect(context, null, graphics, rect,
                this, true, scaleX, scaleY, clipMode);

        CellPainter.setShrink(context, mark);
        CellPainter.setWrap(context, false);

        if (shapeView != null)
            shapeView.setPictureClip(pictAllow);

        CellPainter.releaseRenderer(context);
    }

    /**
     * 返回当前所表述的对象类型。
     *
     * @return 对象类型。
     */
    @Override
    public int getContentType() {
        // A fixed content type, the same for every instance.
        return 9;
    }

    /**
     * 设置当前内容绑定的图形对象。
     *
     * @param obj
     *            要设置的图形对象。
     */
    @Override
    public void setSolidObject(Object obj) {
        // The argument is cast, so anything other than an ISolidObject throws ClassCastException.
        this.solidObject = (ISolidObject) obj;
    }

    /**
     * 获取当前内容绑定的图形对象。
     *
     * @return 图形对象。
     */
    @Override
    public Object getSolidObject() {
        return this.solidObject;
    }

    @Override
    public java.awt.Image getImage() {
        // Drawing is handed to CellPainter with this link as the source of the area and options.
        return CellPainter.renderImage(context, this);
    }

    /**
     * 根据指定文档生成链接区域的图像。
     *
     * @param doc
     *            要使用的文档。
     * @return 生成的图像。
     */
    public Image getImageForStyle(Document2 doc) {
        return CellPainter.renderToImage(context, this, doc);
    }

    /**
     * 清除内容，此处不做任何操作。
     */
    @Override
    public void clearContent() {
    }

    /**
     * 判断是否包含内容，始终返回 true。
     */
    @Override
    public boolean hasContent() {
        // Always true, whether or not the area holds any values.
        return true;
    }

    /**
     * 当前对象是否可以进入编辑模式。
     *
     * @return 当前对象是否可以进入编辑模式。
     */
    @Override
    public boolean canEdit() {
        return false;
    }

    /**
     * 提供一个内容的编辑器，此处没有编辑器。
     */
    @Override
    public JComponent getEditor() {
        return null;
    }

    @Override
    public void beginEdit(JComponent parent, float x, float y, float w, float h, double rotate, float zoom) {
    }

    @Override
    public void stopEdit(JComponent parent) {
    }

    /**
     * 当前是否处于编辑状态。
     */
    @Override
    public boolean isEditing() {
        return false;
    }

    @Override
    public void applyFormat(int format) {
    }

    @Override
    public void fireAttrChange(int format) {
    }

    @Override
    public void resetSize(float scaleX, float scaleY) {
    }

    @Override
    public void resetSize(float width, float height, float x, float y, double angle) {
    }

    @Override
    public int getClickMode() {
        // A fixed -1 for every instance.
        return -1;
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public void dispatchEvent(MouseEvent e, JComponent parent, float x, float y, float w, float h, double rotate, float zoom,
                              float level) {
    }

    /**
     * 获取弹出编辑框时的偏移。
     *
     * @return 偏移量，x、y 都是 0。
     */
    @Override
    public Point2D getEditorOffset() {
        return new Point2D.Float(0f, 0f);
    }

    @Override
    public void onSheetAction(emo.interfaces.spreadsheet.ChangeRegionEvent changeRegion) {
        // Any flag bit from 4 up to 8192 clears the caches, the same as testing against 16380;
        // events with only bit 1, bit 2 or higher bits keep them.
        long flag = changeRegion.getFlags();
        if ((flag & 4) != 0 || (flag & 8) != 0 ||
                (flag & 16) != 0 || (flag & 32) != 0 ||
                (flag & 64) != 0 || (flag & 128) != 0 ||
                (flag & 256) != 0 || (flag & 512) != 0 ||
                (flag & 1024) != 0 || (flag & 2048) != 0 ||
                (flag & 4096) != 0 || (flag & 8192) != 0)

            invalidateCache();
    }

    @Override
    public SheetViewport getRowSlice(int startCol, int endCol, boolean left) {
        // Slicing is done by CellPainter, which gets this link as the source area.
        return CellPainter.sliceRows(this, startCol, endCol, left);
    }

    @Override
    public SheetViewport getColumnSlice(int startRow, int endRow) {
        return CellPainter.sliceColumns(this, startRow, endRow);
    }

    @Override
    public void paintCell(SpreadsheetView sheet, Graphics g, Rectangle bounds, boolean selected, float scale) {
        // Drawing of a single cell is handed to CellPainter with this link as the area.
        CellPainter.paintCell(sheet, g, bounds, this, selected, scale);
    }

    @Override
    public void paintRect(SpreadsheetView sheet, Graphics g, Rectangle rect, boolean grid, float scaleX, float scaleY, int clip) {
        CellPainter.paintCellRect(context, sheet, g, rect, this, grid, scaleX, scaleY, clip);
    }

    @Override
    public int fitRows(int idx, int width) {
        // The count is computed by CellPainter from this link's area.
        return CellPainter.countFitting(this, idx, width);
    }

    @Override
    public void attachContainer(Container container) {
        CellPainter.attachContainer(context, container);
    }

    /** While on, a batch of setters leaves the cached values as they are until it is turned off. */
    public void setBulkMode(boolean bulk) {
        // applyPageSetup sets and clears this same flag, so calling it inside a bulk section ends
        // bulk mode early.
        bulkUpdating = bulk;
    }
}
