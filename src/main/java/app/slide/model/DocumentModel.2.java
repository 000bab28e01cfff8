package app.slide.model;

import emo.commonkit.image.ImageCache;
import emo.doors.Disposable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;
import emo.doors.WorkbookDocument;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;

import app.data.DataModel;
import doc.paragraph.Paragraph;
import app.dalsavia.AppState;
import app.shape.draw.ShapeUtil;
import app.sheet.edit5.AttrApplier;
import app.slide.edit.DocumentView;
import app.slide.edit.ObjectBounds;
import app.slide.edit.SlideCache;
import app.slide.layout.ChartSelector;
import app.slide.layout.PageTemplate;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SlideLayout;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.style2.CellLookup;
import app.style2.WpDocument;
import app.ui.select.Selectable;
import app.view.layout.SheetContext;
import app.view.layout.event.SlideEvent;
import app.view.render.state.DocumentState;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Hashtable;
import javax.swing.event.EventListenerList;

public final class DocumentModel extends DoorObject
        implements Disposable, ShapeModel, JustSaver, Selectable, SheetContext {

    private int storedState;
    private int editVersion = 0;
    private int activeIndex = -1;
    private int[] objectIds;
    private int[] itemOrder;
    protected transient EventListenerList listeners;
    protected transient Dimension size = new Dimension();
    private transient DoorData document;
    private transient SlideEditorPanel editor;
    private transient DocumentState documentState;
    private transient EditMediator context;
    private transient SlideHelper helperModel;
    private transient PageTemplate headerItem;
    private transient ChartSelector footerItem;
    private transient ObjectBounds bounds;
    protected transient SlideCache cache;
    private transient boolean initialized;
    private transient ImageCache imageCache;
    private transient int[] boundIds;
    private transient Dimension minSize;
    private transient Dimension maxSize;
    private transient DocumentView documentView;
    private transient DataModel dataModel;
    private transient SlideMode firstBound;
    private transient SlideMode lastBound;
    private transient Paragraph fontCache;
    private transient Paragraph colorCache;
    private transient long lastSaveTime;
    private transient ArrayList changeList;
    private transient int[] colKeys;
    private transient int[] groupIds;
    private transient boolean marked;
    private transient int defaultIndex = -1;

    public boolean isLocked() {
        int prop = DoorsUtil.readAttr(attributes, 16113);
        if (!DoorsUtil.isAttrValid(prop)) {
            return false;
        }

        return prop != 0;
    }

    public void setLocked(boolean locked) {
        attributes = DoorsUtil.writeAttr(attributes, 16113, locked ? 1 : 0, false);
    }

    public boolean isPrintable() {
        int prop = DoorsUtil.readAttr(attributes, 16061);
        if (!DoorsUtil.isAttrValid(prop)) {
            return false;
        }

        return prop != 0;
    }

    /**
     * This returns the raw attribute, which may be the invalid marker. isPrintable treats that
     * marker as false.
     */
    public int getPrintMode() {
        return DoorsUtil.readAttr(attributes, 16061);
    }

    public void setPrintable(boolean printable) {
        attributes = DoorsUtil.writeAttr(attributes, 16061, printable ? 1 : 0, false);
    }

    public boolean isEditable() {
        int prop = DoorsUtil.readAttr(attributes, 16062);
        if (!DoorsUtil.isAttrValid(prop)) {
            return false;
        }

        return prop != 0;
    }

    public void setEditable(boolean editable) {
        attributes = DoorsUtil.writeAttr(attributes, 16062, editable ? 1 : 0, false);
    }

    public int getEditMode() {
        return DoorsUtil.readAttr(attributes, 16062);
    }

    public int getLayer() {
        int prop = DoorsUtil.readAttr(attributes, 16063);
        int max = SlideUtils.getMaxValue(0);
        // An unset layer, or one outside 0..max, reads as 1.
        if (!DoorsUtil.isAttrValid(prop) || prop < 0 || prop > max) {
            return 1;
        }

        return prop;
    }

    public void setLayer(int layer) {
        attributes = DoorsUtil.writeAttr(attributes, 16063, layer, false);
    }

    public boolean isLayerSet() {
        return DoorsUtil.isAttrValid(DoorsUtil.readAttr(attributes, 16063));
    }

    public String getTitle() {
        return getTitleOrDefault(isEditable());
    }

    public String getTitleOrDefault(boolean returnDefault) {
        Object title = null;
        int index = DoorsUtil.readAttr(attributes, 32742);
        String docTitle;
        if (!DoorsUtil.isAttrValid(index)) {
            docTitle = "";
        } else {
            docTitle = (String) document.getEntry(24, index);
        }

        // A null or empty title is replaced by the generated default only when returnDefault is
        // true. getTitle passes isEditable().
        if ((docTitle == null || docTitle.length() == 0) && returnDefault) {
            docTitle = SlideUtils.getDefaultName(getPageIndex(), getLayer());
        }

        return docTitle;
    }

    public int getTitleIndex() {
        return DoorsUtil.readAttr(attributes, 32742);
    }

    public void setTitle(String title) {
        // Only the title's index in string table 24 is stored, not the string itself.
        int index = document.indexOfValue(24, title);
        attributes = DoorsUtil.writeAttr(attributes, 32742, index, false);
    }

    public boolean isVisible() {
        int prop = DoorsUtil.readAttr(attributes, 16065);
        if (!DoorsUtil.isAttrValid(prop)) {
            return false;
        }

        return prop != 0;
    }

    public int getVisibility() {
        return DoorsUtil.readAttr(attributes, 16065);
    }

    public void setVisible(boolean visible) {
        attributes = DoorsUtil.writeAttr(attributes, 16065, visible ? 1 : 0, false);
    }

    public String getDescription() {
        int index = DoorsUtil.readAttr(attributes, 32743);
        if (!DoorsUtil.isAttrValid(index)) {
            return "";
        }

        return (String) document.getEntry(24, index);
    }

    public int getDescriptionIndex() {
        return DoorsUtil.readAttr(attributes, 32743);
    }

    public void setDescription(String description) {
        int index = document.indexOfValue(24, description);
        attributes = DoorsUtil.writeAttr(attributes, 32743, index, false);
    }

    public boolean isGrouped() {
        int prop = DoorsUtil.readAttr(attributes, 16066);
        if (!DoorsUtil.isAttrValid(prop)) {
            return false;
        }

        return prop != 0;
    }

    public int getGroupMode() {
        return DoorsUtil.readAttr(attributes, 16066);
    }

    public void setGrouped(boolean grouped) {
        attributes = DoorsUtil.writeAttr(attributes, 16066, grouped ? 1 : 0, false);
    }

    public int getPageIndex() {
        int index = DoorsUtil.readAttr(attributes, 16067);
        // An unset page index, or one outside 0..max layout index, reads as 0.
        if (!DoorsUtil.isAttrValid(index) || index < 0 || index > SlideUtils.getMaxLayoutIndex()) {
            return 0;
        }

        return index;
    }

    public int getPageIndexRaw() {
        return DoorsUtil.readAttr(attributes, 16067);
    }

    public void setPageIndex(int pageIndex) {
        attributes = DoorsUtil.writeAttr(attributes, 16067, pageIndex, false);
    }

    public boolean isSelectable() {
        int prop = DoorsUtil.readAttr(attributes, 16099);
        if (!DoorsUtil.isAttrValid(prop)) {
            return false;
        }

        return prop != 0;
    }

    public int getSelectMode() {
        return DoorsUtil.readAttr(attributes, 16099);
    }

    public void setSelectable(boolean selectable) {
        attributes = DoorsUtil.writeAttr(attributes, 16099, selectable ? 1 : 0, false);
    }

    public String getName() {
        int index = DoorsUtil.readAttr(attributes, 32744);
        if (!DoorsUtil.isAttrValid(index)) {
            return "";
        }

        return (String) document.getEntry(24, index);
    }

    public int getNameIndex() {
        return DoorsUtil.readAttr(attributes, 32744);
    }

    public void setName(String name) {
        int index = document.indexOfValue(24, name);
        attributes = DoorsUtil.writeAttr(attributes, 32744, index, false);
    }

    public short[] getShapeTypes() {
        return SlideUtils.getAttributeList(attributes);
    }

    public void refreshAll() {
        int[] slides = getZOrder();
        if (slides != null && slides.length > 0) {
            refreshRange(0, slides.length - 1);
        }
    }

    public void refreshRange(int start, int end) {
        int[] slides = getZOrder();
        ArrayList changedSlides = null;
        if (slides != null && slides.length > 0) {
            boolean changed;
            // The range is clamped to the z-order. For example, refreshRange(-3, 99) with five
            // entries syncs indexes 0 to 4.
            start = Math.max(0, start);
            end = Math.min(end, slides.length - 1);

            int i;
            ISolidObject[] items;
            for (i = start; i <= end; i++) {
                PresentationSlide slide = getSlideAt(i);
                changed = SlideUtils.syncSlide(this, slide, null);
                boolean objectChanged = false;

                items = slide.getObjects();
                if (items != null && items.length > 0) {
                    for (int j = 0; j < items.length; j++) {
                        // Footer-type placeholders are never synced here.
                        if (!ShapeUtil.isFooterSubType(items[j].getPlaceHolderType())) {
                            boolean objectResult = SlideUtils.syncObject(this, items[j], false, true);
                            if (objectResult) {
                                // objectChanged stays true once any object reports a change.
                                objectChanged = objectResult;
                            }
                        }
                    }
                }

                ShapeCollection collect = getCollectionAt(i);
                if (collect != null) {
                    // Changes in the slide's collection are synced but do not mark the slide as
                    // changed.
                    SlideUtils.syncSlide(this, collect, null);
                    items = collect.getObjects();
                    if (items != null && items.length > 0) {
                        for (int j = 0; j < items.length; j++) {
                            if (!ShapeUtil.isFooterSubType(items[j].getPlaceHolderType())) {
                                SlideUtils.syncObject(this, items[j], false, true);
                            }
                        }
                    }
                }

                if (changed || objectChanged) {
                    if (changedSlides == null) {
                        changedSlides = new ArrayList();
                    }

                    changedSlides.add(slide);
                }
            }

            // The active slide is refreshed and event 358 is fired whenever the z-order is
            // non-empty. The payload is null when no slide changed.
            SlideUtils.refreshSlide(this, getActiveSlide());
            SlideEvent event = new SlideEvent(this, 358);
            event.setPayload(changedSlides);
            fireSlideEvent(event);
        }
    }

    public short[] getRawData() {
        return null;
    }

    public void setAttributeIds(short[] attrs) {
        attributes = SlideUtils.combineAttributes(attributes, attrs);
    }

    /**
     * The twelve listed keys are removed first, so after the merge they are present only if attrs
     * supplies them.
     */
    public void applyAttributes(short[] attrs) {
        short[] exclude = DoorsUtil.newAttrs(12);
        exclude[0] = (short) 16053;
        exclude[1] = (short) 16054;
        exclude[2] = (short) 16055;
        exclude[3] = (short) 16056;
        exclude[4] = (short) 16057;
        exclude[5] = (short) 16058;
        exclude[6] = (short) 16059;
        exclude[7] = (short) 16060;
        exclude[8] = (short) 16095;
        exclude[9] = (short) 16096;
        exclude[10] = (short) 16097;
        exclude[11] = (short) 16098;

        attributes = DoorsUtil.removeAttrs(attributes, exclude);
        attributes = DoorsUtil.mergeAttrs(attributes, attrs, false);
    }

    /**
     * This method expects document to be set already, through adjustAfterOpen, setDocument or
     * blend, because it reads flags from document and wraps it in a WpDocument.
     */
    public void initialize() {
        initialized = true;

        int count;
        int i;
        if (isModeDraw() || isModeText()) {
            // The object, column and item orders start as identity permutations; for example, flag
            // 104 = 3 gives itemOrder {0, 1, 2}. colKeys is created only when its count is
            // positive, otherwise it stays null. itemOrder is always created, even with zero
            // length.
            objectIds = new int[document.getFlags(101)];
            for (i = 0; i < objectIds.length; i++) {
                objectIds[i] = i;
            }

            count = document.getFlags(106);
            if (count > 0) {
                colKeys = new int[count];
                for (i = 0; i < colKeys.length; i++) {
                    colKeys[i] = i;
                }
            }

            count = document.getFlags(104);
            itemOrder = new int[count];
            for (i = 0; i < count; i++) {
                itemOrder[i] = i;
            }
        }

        if (getColorStops() != null || getPositions() != null) {
            firstBound = new SlideMode(this, 0);
            firstBound.setXValues(getColorStops());
            firstBound.setYValues(getPositions());
        }

        if (getWeights() != null || getAngles() != null) {
            lastBound = new SlideMode(this, 1);
            lastBound.setXValues(getWeights());
            lastBound.setYValues(getAngles());
        }

        documentState = new WpDocument(document, 8);

        // 关联母版
        SlideLayout slideLayout;
        for (i = 0; i < getLayoutCount(); i++) {
            slideLayout = getLayoutAt(i);
            // The pairing is set on both layouts so that each one points back to the other.
            if (slideLayout.hasPairedLayout()) {
                SlideLayout pairedLayout = slideLayout.getPairedLayout();
                slideLayout.setPairedLayout(pairedLayout);
                pairedLayout.setPairedLayout(slideLayout);
            }
        }

        headerItem = getPageTemplate();
        footerItem = getChartSelector();

        for (i = 0; i < getSlideCount(); i++) {
            ShapeCollection collection = getCollectionAt(i);
            if (collection != null) {
                collection.attachSource(getSlideAt(i));
            }
        }

        // The first slide becomes active only after all layouts and collections are linked.
        activeIndex = 0;
    }

    public void setSecondaryPart(SlideMode lastBound) {
        this.lastBound = lastBound;
    }

    public void setPrimaryPart(SlideMode firstBound) {
        this.firstBound = firstBound;
    }

    @Override
    public Object clone() {
        DocumentModel doc = (DocumentModel) super.clone();

        // The order arrays are copied so that reordering the clone cannot change this model's
        // ordering.
        if (objectIds != null) {
            doc.objectIds = (int[]) objectIds.clone();
        }

        if (colKeys != null) {
            doc.colKeys = (int[]) colKeys.clone();
        }

        if (itemOrder != null) {
            doc.itemOrder = (int[]) itemOrder.clone();
        }

        // Only draw and text modes keep their mode in the copy; any other mode is reset to none.
        if (!isModeDraw() && !isModeText()) {
            doc.setModeNone();
        }

        // Views, caches, listeners, the document and the bound parts are cleared in the copy, so
        // none of them are shared with this model.
        doc.documentView = null;
        doc.cache = null;
        doc.listeners = null;
        doc.size = null;
        doc.document = null;
        doc.editor = null;
        doc.documentState = null;
        doc.context = null;
        doc.helperModel = null;
        doc.headerItem = null;
        doc.footerItem = null;
        doc.bounds = null;
        doc.cache = null;
        doc.imageCache = null;
        doc.boundIds = null;
        doc.groupIds = null;
        doc.minSize = null;
        doc.maxSize = null;
        doc.documentView = null;
        doc.dataModel = null;
        doc.firstBound = null;
        doc.lastBound = null;
        return doc;
    }

    @Override
    public DoorsObject clone(DoorData source, int sourceId, DoorData target, int targetId, int length) {
        DocumentModel doc = (DocumentModel) this.clone();
        if (doc == null) {
            return null;
        } else {
            int i;
            int rowId;
            Document2 sourceDoc = source.getData();
            Document2 targetDoc = target.getData();
            // RVA_TAG_COUNT holds the source index of a block of eight entries in table 50, read
            // from attribute 32631. The copy runs only when that attribute is set, even though
            // getStyleBlockIndex would report a default of 1 when it is unset.
            int RVA_TAG_COUNT = DoorsUtil.readAttr(attributes, 32631);
            if (DoorsUtil.isAttrValid(RVA_TAG_COUNT)) {
                // The block gets a fresh slot in the target, so the clone never shares table-50
                // entries with the source.
                rowId = CellLookup.allocateSlot(target.copy(), 50);
                i = 8;
                // cellId starts just past the eight new slots (rowId + 8). Each copyCellWithStyle
                // call returns the next free id, and that id is fed into the following call.
                int cellId = rowId + i;
                // Within one document, a plain array copy is enough. Across documents, AttrApplier
                // copies the cell together with its style, using one shared table for the whole
                // block.
                if (sourceDoc == targetDoc) {
                    for (int j = 0; j < i; j++) {
                        short[] attrs = (short[]) source.getEntry(50, RVA_TAG_COUNT + j);
                        if (attrs != null) {
                            short[] newAttrs = new short[attrs.length];
                            System.arraycopy(attrs, 0, newAttrs, 0, newAttrs.length);
                            target.insertItem(50, rowId + j, newAttrs);
                        }
                    }
                } else {
                    Hashtable table = new Hashtable();
                    for (int j = 0; j < i; j++) {
                        cellId = AttrApplier.copyCellWithStyle((WorkbookDocument) targetDoc, source.copy(), target.copy(),
                                RVA_TAG_COUNT + j, rowId + j, table, cellId, false);
                    }
                }

                // The clone records where its copy of the block starts in the target, not the
                // source index.
                doc.setStyleBlockIndex(rowId);
            }

            // The same is done for the single entry referenced by attribute 32630. Here the next
            // free id after the copy is rowId + 1.
            RVA_TAG_COUNT = DoorsUtil.readAttr(attributes, 32630);
            if (DoorsUtil.isAttrValid(RVA_TAG_COUNT)) {
                rowId = CellLookup.allocateSlot(target.copy(), 50);
                if (sourceDoc == targetDoc) {
                    short[] attrs = (short[]) source.getEntry(50, RVA_TAG_COUNT);
                    if (attrs != null) {
                        short[] newAttrs = new short[attrs.length];
                        System.arraycopy(attrs, 0, newAttrs, 0, newAttrs.length);
                        target.insertItem(50, rowId, newAttrs);
                    }
                } else {
                    Hashtable table = new Hashtable();
                    AttrApplier.copyCellWithStyle((WorkbookDocument) targetDoc, source.copy(), target.copy(),
                            RVA_TAG_COUNT, rowId, table, rowId + 1, false);
                }

                doc.setStyleEntryIndex(rowId);
            }

            // The clone is attached to the target document only at the end. A clone made with the
            // no-argument clone() has a null document until setDocument is called.
            doc.document = target;
            return doc;
        }
    }

    @Override
    public boolean isUpToDate() {
        // Bit 0 of editVersion is the "needs update" flag: 0 means up to date, 1 means an update
        // is pending.
        return (this.editVersion & 1) == 0;
    }

    @Override
    public void setUpToDate(boolean neednotUpdate) {
        if (neednotUpdate) {
            // The char mask 0xFFFE widens to 65534 and keeps only bits 1 to 15, so bit 0 is
            // cleared; for example, 5 becomes 4.
            this.editVersion &= '\ufffe';
        } else {
            this.editVersion |= 1;
        }

    }

    @Override
    public boolean hasDirtySlide() {
        // This expects every slide index below the count to return a non-null slide.
        int count = getSlideCount();

        for (int i = 0; i < count; i++) {
            PresentationSlide slide = getSlideAt(i);
            if (slide.isDirty()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public byte[] getBytes(DoorData document, int type) {
        return null;
    }

    @Override
    public void adjustAfterOpen(DoorData document, int operation, int type) {
        super.adjustAfterOpen(document, operation, type);
        this.document = document;

        String[] names = getStringProperties();
        // Stored names are applied only when there are any and document flag 110 is 0.
        if (names == null || names.length <= 0 || getDocumentData().getFlags(110) != 0) {
            return;
        }

        applyNames(names);
    }

    @Override
    public void justSave(AppState writer, DoorData document, int sheet, int position, boolean reduce, int saveMode) {
        // When reduce is true, the record is written without this object.
        writer.writeRecord(document.size(), 100, position, reduce ? null : this);

        // Only save mode 2 also writes layout slot 0 and every non-null slide, using modes 108 and
        // 103.
        if (saveMode != 2) {
            return;
        }

        SlideLayout layout = getLayoutSlot(0);
        if (layout != null) {
            layout.justSave(writer, document, layout.getContainerKind(), layout.getPosition(), reduce, 108);
        }

        int i = this.getSlideCount();

        for (int j = 0; j < i; ++j) {
            PresentationSlide slide = this.getSlideAt(j);
            if (slide != null) {
                slide.justSave(writer, document, slide.getContainerKind(), slide.getPosition(), reduce, 103);
            }
        }

    }

    public void setDocument(DoorData document) {
        this.document = document;
    }

    @Override
    public Paragraph getPaintState() {
        return this.fontCache;
    }

    @Override
    public void setPaintState(Paragraph sect) {
        // The paragraph is cloned on the way in, so later edits by the caller do not reach the
        // model.
        this.fontCache = sect == null ? null : (Paragraph) sect.clone();
    }

    @Override
    public Paragraph getPaintStateCopy() {
        return this.colorCache;
    }

    @Override
    public void restorePaintState(Paragraph paragraph) {
        this.colorCache = paragraph == null ? null : (Paragraph) paragraph.clone();
    }

    @Override
    public long getTimestamp() {
        return this.lastSaveTime;
    }

    @Override
    public void setTimestamp(long lastSaveTime) {
        this.lastSaveTime = lastSaveTime;
    }

    public void setDocumentAlt(DoorData document) {
        this.document = document;
    }

    public void setTracking(boolean enabled) {
        // Enabling tracking always starts with an empty list. Disabling it drops the list, after
        // which getTracking returns null.
        if (enabled) {
            if (this.changeList == null) {
                this.changeList = new ArrayList();
            } else {
                this.changeList.clear();
            }
        } else if (this.changeList != null) {
            this.changeList.clear();
            this.changeList = null;
        }

    }

    public ArrayList getTracking() {
        return this.changeList;
    }

    public int[] getZOrder() {
        return this.itemOrder;
    }

    public void setZOrder(int[] order) {
        this.itemOrder = order;
    }

    public void checkAttributes() {
        // Each of the three indexes that points at a missing record in table 23 has its key passed
        // to markAttr.
        int index = this.getAttributeIndex(0);
        if (index != -1 && CellLookup.getRecord(this.document.copy(), 23, index) == null) {
            this.attributes = DoorsUtil.markAttr(this.attributes, 32699);
        }

        index = this.getAttributeIndex(1);
        if (index != -1 && CellLookup.getRecord(this.document.copy(), 23, index) == null) {
            this.attributes = DoorsUtil.markAttr(this.attributes, 32700);
        }

        index = this.getAttributeIndex(2);
        if (index != -1 && CellLookup.getRecord(this.document.copy(), 23, index) == null) {
            this.attributes = DoorsUtil.markAttr(this.attributes, 32701);
        }

    }

    public int getAttributeIndex(int index) {
        int value;
        switch (index) {
            case 0:
                value = DoorsUtil.readAttr(this.attributes, 32699);
                break;
            case 1:
                value = DoorsUtil.readAttr(this.attributes, 32700);
                break;
            case 2:
                value = DoorsUtil.readAttr(this.attributes, 32701);
                break;
            // Any index other than 0 to 2 reads the defaultIndex field instead of an attribute. An
            // invalid value reads as -1.
            default:
                value = this.defaultIndex;
        }

        if (!DoorsUtil.isAttrValid(value)) {
            value = -1;
        }

        return value;
    }

    /**
     * The value comes first and the slot second, which is the reverse of what the name suggests.
     * Slots other than 0 to 2 go to defaultIndex.
     */
    public void setAttributeIndex(int value, int index) {
        switch (index) {
            case 0:
                this.attributes = DoorsUtil.writeAttr(this.attributes, 32699, value, false);
                break;
            case 1:
                this.attributes = DoorsUtil.writeAttr(this.attributes, 32700, value, false);
                break;
            case 2:
                this.attributes = DoorsUtil.writeAttr(this.attributes, 32701, value, false);
                break;
            default:
                this.defaultIndex = value;
        }

    }

    public void setStyleBlockIndex(int size) {
        this.attributes = DoorsUtil.writeAttr(this.attributes, 32631, size, false);
    }

    public int getStyleBlockIndex() {
        int value = DoorsUtil.readAttr(this.attributes, 32631);
        if (!DoorsUtil.isAttrValid(value)) {
            // This default of 1 applies only to this getter. The cloning code checks the raw
            // attribute instead.
            value = 1;
        }

        return value;
    }

    @Override
    public int getMaxVisibleCount() {
        int value = DoorsUtil.readAttr(this.attributes, 16696);
        if (!DoorsUtil.isAttrValid(value)) {
            // An unset visible count reads as 543.
            value = 543;
        }

        return value;
    }

    @Override
    public void setMaxVisibleCount(int maxVisible) {
        this.attributes = DoorsUtil.writeAttr(this.attributes, 16696, maxVisible, false);
    }

    public void setStyleEntryIndex(int size) {
        this.attributes = DoorsUtil.writeAttr(this.attributes, 32630, size, false);
    }

    public int getStyleEntryIndex() {
        int value = DoorsUtil.readAttr(this.attributes, 32630);
        if (!DoorsUtil.isAttrValid(value)) {
            // An unset entry index reads as 9.
            value = 9;
        }

        return value;
    }

    public int getOrderIndex() {
        int value = DoorsUtil.readAttr(this.attributes, 32698);
        if (!DoorsUtil.isAttrValid(value)) {
            value = -1;
        }

        return value;
    }

    public void setOrderIndex(int index) {
        this.attributes = DoorsUtil.writeAttr(this.attributes, 32698, index, false);
    }

    @Override
    public void blend(DoorData sessionDoc, int fromDocType, DoorData toDocType, int toDocOwner, int toDocId, int isMerge) {
        // After blending, the model points at the destination document.
        super.blend(sessionDoc, fromDocType, toDocType, toDocOwner, toDocId, isMerge);
        this.document = toDocType;
    }
}
