package app.imagecache;

import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.CachedImage;
import emo.doors.AttrTable;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.SolidContentInterface;

import app.assistant.ItemAssistant;
import app.attrs.RowSpanElement;
import app.chart.style.LayoutRecord;
import app.doc.model.DocumentState;
import app.editor.input.TextContent;
import app.format2.ItemList;
import app.shape.draw.ArrayUtils2;
import app.shape.draw.ShapeUtil;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.FontResolver;
import app.sheet.edit5.SlideCache;
import app.slide.layout.ChartSelector;
import app.slide.layout.GridKey;
import app.slide.layout.PageTemplate;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SlideLayout;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.ui.selection.Selectable;
import app.view.layout.DragSource;
import app.view.layout.EditViewport;
import doc.api.DocumentView;
import doc.paragraph.Paragraph;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Slides live in document slots under key 104. itemOrder gives their display order as slot
 * numbers, and itemCounter is the next slot never handed out.
 */
public final class DocumentModel extends DoorObject implements Disposable, ShapeModel, JustSaver, Selectable, EditViewport {

    private int capacity = 200;

    private int itemCounter = 0;

    private int nextId = 0;

    private int activeIndex = -1;

    private int[] objectIds;

    private int[] itemOrder;

    private transient DoorData document;

    private transient EditMediator con;

    private transient DocumentState documentState;

    private transient boolean dirty2;

    private transient SlideEditorPanel context;

    private transient RecentIndexCache helperModel;

    private transient PageTemplate headerItem;

    private transient ChartSelector footerItem;

    private transient int currentPageIndex = -1;

    protected transient SlideCache cache;

    private transient int pageNo;

    private static transient int MODE_NONE = 0;

    private static transient int MODE_DRAW = 1;

    private static transient int MODE_ACTIVE = 2;

    private static transient int MODE_CLOSED = 3;

    private transient int mode = DocumentModel.MODE_NONE;

    private static transient boolean building = false;

    private transient boolean initialized;

    private transient boolean dirty;

    private transient CachedImage imageCache;

    private transient int[] boundIds;

    private transient Dimension minSize;

    private transient Dimension maxSize;

    private transient FontResolver documentView;

    private transient ItemList dataModel;

    private transient SlideMode firstBound;

    private transient SlideMode lastBound;

    private transient Paragraph fontCache;

    private transient int[] colKeys;

    private transient int nextIndex = 0;

    private transient boolean locked;

    private transient boolean initialized2;

    private transient boolean readOnly;

    private transient Hashtable cache2;

    /**
     * Relinks layouts, masters, slides and their objects to this model after loading. full also
     * registers objects, applies readOnly, relinks the templates under keys 103 and 100, stores
     * the id lists and refreshes the cache; otherwise only ownership, parents, data copies and
     * slide layouts are redone.
     */
    public void rebuildLayout(boolean full) {
        int[] layoutIds = null;
        int[] masterIds = null;
        int[] linkedIds = null;
        HashMap primaryIndex = new HashMap<>();
        HashMap secondaryIndex = new HashMap<>();
        int layoutCount = document.size(101);
        int masterCount = document.size(106);
        nextId = layoutCount;
        nextIndex = masterCount;

        boolean isTemplate = false;
        // The template flag is taken before obtainLayerInfo runs.
        initialized2 = ShapeUtil.hasTemplate(this);

        obtainLayerInfo();

        if (layoutCount != 0) {
            for (int i = 0; i < layoutCount; ++i) {
                SlideLayout layout = (SlideLayout) document.get(101, i);
                if (layout != null) {
                    layout.setOwner(this);
                    layout.setIndex(i);
                    if (full) {
                        layout.setReadOnly(readOnly);
                    }
                    layout.setType(100);
                    DocumentView view = ((GridKey) layout).getView();
                    view.setSource(document.copy());
                    view.setAttrTable(getAttrTable());
                    view.setAppContext(getAppContext());
                    view.setMode(2);
                    view.setPageSize(layout.getPageSize());
                    int masterId = layout.getMasterId();
                    if (DoorsUtil.isValidId(masterId)) {
                        view.setMasterId(masterId);
                    }
                    if (linkedIds == null) {
                        linkedIds = layout.getLinkedIds();
                    } else {
                        linkedIds = ArrayUtils2.merge(linkedIds, layout.getLinkedIds());
                    }
                    ISolidObject[] objects = ShapeObjectUtils.expand(layout.getObjects());
                    if (objects != null && objects.length > 0) {
                        for (int j = 0; j < objects.length; ++j) {
                            if (!ShapeUtil.isIgnored(objects[j].getPlaceHolderType())) {
                                objects[j].setParent(layout);
                                if (ShapeUtil.isMasterHolder(objects[j])) {
                                    objects[j].setIsMasterHolder(true);
                                }
                                SolidContentInterface dataByPointer = objects[j].getDataByPointer();
                                // A type-26 holder whose data is still plain TextContent gets an
                                // editable ChartSheet copy, written back under the same data
                                // pointer. Data that is already a ChartSheet is left alone, so
                                // running this again does not copy it twice.
                                if (dataByPointer != null && objects[j].getPlaceHolderType() == 26 && dataByPointer instanceof TextContent && !(dataByPointer instanceof ChartSheet)) {
                                    ChartSheet sheet = AttrApplier.copyToEditable(this, (TextContent) dataByPointer);
                                    document.copy().setAt(48, objects[j].getDataPointer(), sheet);
                                }

                                if (full) {
                                    SlideUtils.registerObject(this, objects[j], true, false);
                                }
                            }
                        }
                    }

                    if (full) {
                        SlideUtils.registerObjects(this, layout);
                    }

                    // The first pass works on the expanded list; this pass walks the top-level
                    // objects, attaching tables and setting the parent on each of them.
                    objects = layout.getObjects();
                    if (objects != null && objects.length > 0) {
                        ISolidObject[] objects2 = objects;
                        int ob_length = objects.length;

                        for (int i2 = 0; i2 < ob_length; ++i2) {
                            ISolidObject object = objects2[i2];

                            if (object.isPGFreeTable() && object.hasContent()) {
                                SlideUtils.attachTable(object, layout);
                            }
                            object.setParent(layout);
                        }
                    }

                    layoutIds = ArrayUtils2.append(layoutIds, layout.getId(), true);
                }
            }
        } else {
            // No stored layouts: start from a fresh default group.
            isTemplate = true;
            GridKey group = new GridKey();
            addGroup(group);
            group.initDefault();
            group.setDefault(true);
            layoutIds = ArrayUtils2.append(layoutIds, group.getId(), true);
        }

        // With no stored layouts, the masters are skipped entirely and the fresh default group is
        // the only layout.
        if (!isTemplate) {
            for (int i = 0; i < masterCount; ++i) {
                SlideLayout para = (SlideLayout) document.get(106, i);
                // A master is taken once per id. While no layout has supplied linked ids, every
                // stored master is taken; once some have, only masters among them are.
                if (para != null && ArrayUtils2.indexOf(masterIds, para.getId()) == -1 && (linkedIds == null || ArrayUtils2.indexOf(linkedIds, para.getId()) != -1)) {
                    para.setOwner(this);
                    if (full) {
                        para.setReadOnly(readOnly);
                    }
                    para.initMaster();
                    ISolidObject[] objects = ShapeObjectUtils.expand(para.getObjects());
                    if (objects != null && objects.length > 0) {
                        for (int j = 0; j < objects.length; ++j) {
                            int placeHolderType = objects[j].getPlaceHolderType();
                            if (!ShapeUtil.isIgnored(placeHolderType)) {
                                objects[j].setParent(para);
                                if (ShapeUtil.isMasterType(placeHolderType)) {
                                    objects[j].setIsMasterHolder(true);
                                } else if ((placeHolderType == 24 || placeHolderType == 20 || placeHolderType == 21) && objects[j].getLayoutPosition() >= 0) {
                                    objects[j].setIsMasterHolder(true);
                                }

                                SolidContentInterface dataByPointer = objects[j].getDataByPointer();
                                if (dataByPointer != null && objects[j].getPlaceHolderType() == 26 && dataByPointer instanceof TextContent && !(dataByPointer instanceof ChartSheet)) {
                                    ChartSheet sheet = AttrApplier.copyToEditable(this, (TextContent) dataByPointer);
                                    document.copy().setAt(48, objects[j].getDataPointer(), sheet);
                                }

                                if (full) {
                                    SlideUtils.registerObject(this, objects[j], true, false);
                                }
                            }
                        }
                    }

                    if (full) {
                        SlideUtils.registerObjects(this, para);
                    }

                    objects = para.getObjects();
                    if (objects != null && objects.length > 0) {
                        ISolidObject[] objects2 = objects;
                        int ob_length = objects.length;

                        for (int j = 0; j < ob_length; ++j) {
                            ISolidObject object = objects2[j];

                            if (object.isPGFreeTable() && object.hasContent()) {
                                SlideUtils.attachTable(object, para);
                            }
                            object.setParent(para);
                        }
                    }

                    masterIds = ArrayUtils2.append(masterIds, para.getId(), true);
                }
            }
        }

        if (full) {
            PageTemplate template = (PageTemplate) document.get(103, 0);
            if (template != null) {
                template.setOwner(this);
                DocumentView view = template.getView();
                view.setSource(document.copy());
                view.setAttrTable(getAttrTable());
                view.setAppContext(getAppContext());
                view.setMode(2);
                view.setPageSize(template.getPageSize());
                SlideUtils.registerObjects(this, template);
                ISolidObject[] shapes = template.getObjects();
                if (shapes != null && shapes.length > 0) {
                    ISolidObject[] temp = shapes;
                    int length = shapes.length;

                    for (int i = 0; i < length; ++i) {
                        ISolidObject object = temp[i];
                        if (object.isPGFreeTable() && object.hasContent()) {
                            SlideUtils.attachTable(object, template);
                        }
                    }
                }
            }

            ChartSelector selector = (ChartSelector) document.get(100, 1);
            if (selector != null) {
                selector.setOwner(this);
                DocumentView view = selector.getView();
                view.setSource(document.copy());
                view.setAttrTable(getAttrTable());
                view.setAppContext(getAppContext());
                view.setMode(2);
                view.setPageSize(selector.getPageSize());
                SlideUtils.registerObjects(this, selector);
                ISolidObject[] shapes = selector.getObjects();
                if (shapes != null && shapes.length > 0) {
                    ISolidObject[] temp = shapes;
                    int length = shapes.length;

                    for (int i = 0; i < length; ++i) {
                        ISolidObject object = temp[i];
                        if (object.isPGFreeTable() && object.hasContent()) {
                            SlideUtils.attachTable(object, selector);
                        }
                    }
                }
            }
        }

        PresentationSlide[] cslides = getSlides();
        if (cslides != null && cslides.length > 0) {
            for (int i = 0; i < cslides.length; ++i) {
                PresentationSlide slide = cslides[i];
                int layoutId = slide.getLayoutId();

                boolean hasMaster = primaryIndex.containsKey(layoutId);
                boolean hasLayout = secondaryIndex.containsKey(layoutId);

                slide.setOwner(this);
                LayoutRecord context = slide.getLayoutRecord();
                if (!hasMaster && !hasLayout && !isTemplate) {
                    // layoutApplied makes the layout binding below run once per slide. Later
                    // rebuilds only re-register the visible objects.
                    if (!slide.layoutApplied) {
                        slide.layoutApplied = true;

                        int index = mapIndex(layoutId);
                        SlideLayout slideLayout2 = getSlideLayout(index);
                        // A slide asking for the master layout whose mapped layout is not primary
                        // switches to the marker layout of the same group, when one exists. From
                        // then on index holds the marker's id.
                        if (slide.useMasterLayout && !slideLayout2.isPrimary()) {
                            SlideLayout marker = findMarkerIn(slideLayout2.getGroupIndex());
                            if (marker != null) {
                                index = marker.getId();
                            }
                        }

                        slide.setLayoutIndex(index);
                        slide.setLayout(getSlideLayout(index));
                        // The slide keeps the stored layoutId even when index was switched to the
                        // group's marker.
                        slide.setLayoutId(layoutId);
                        LayoutRecord ctx = SlideUtils.mergeLayoutRecord(slide.getLayout(), context);
                        slide.setLayoutRecord(ctx);
                        // building is static, so a build in progress in any instance changes how
                        // every instance updates its slides here.
                        SlideUtils.updateSlide(slide, !building);

                        ISolidObject[] objects3 = ShapeObjectUtils.expand(slide.getObjects());

                        if (objects3 != null && objects3.length > 0) {
                            for (int j = 0; j < objects3.length; ++j) {
                                ISolidObject object2 = objects3[j];
                                object2.setParent(slide);
                                int placeHolderType = object2.getPlaceHolderType();
                                int layoutPosition = object2.getLayoutPosition();
                                if (ShapeUtil.isLayoutType(placeHolderType) && layoutPosition >= 0) {
                                    // A type-25 object that is not a free table: TextContent data
                                    // gets an editable sheet copy, and any other data is attached
                                    // to the slide directly.
                                    if (object2.getPlaceHolderType() == 25 && !object2.isPGFreeTable()) {
                                        SolidContentInterface dataByPointer = object2.getDataByPointer();
                                        int dataPointer = object2.getDataPointer();
                                        if (dataByPointer != null && dataByPointer instanceof TextContent) {
                                            ChartSheet sheet = AttrApplier.copyToEditable(this, (TextContent) dataByPointer);
                                            document.copy().setAt(48, dataPointer, sheet);
                                        } else {
                                            AttrApplier.attachObjectToParent(this, slide, object2);
                                        }
                                    } else if (ShapeUtil.isPlaceholderAt(ctx, object2.getLayoutPosition())) {
                                        AttrApplier.attachObjectToParent(this, slide, object2);
                                    }

                                    // Flow and fixed holders are flagged to recompute their
                                    // content size against the new layout.
                                    if (ShapeUtil.isFlowType(placeHolderType) || ShapeUtil.isFixedType(placeHolderType)) {
                                        object2.setWantResetContentSize();
                                    }

                                } else {
                                    // Objects that are not layout types, or have no position, are
                                    // normalised to -1 so that later passes treat them as free.
                                    object2.setLayoutPosition(-1);
                                }

                                if (!ShapeUtil.isHidden(placeHolderType)) {
                                    SlideUtils.registerObject(this, objects3[j], true, false);
                                }
                            }
                        }

                        SlideUtils.layoutPage(this, slide);
                    } else {
                        ISolidObject[] objects = slide.getObjects();
                        if (objects != null && objects.length > 0) {
                            for (int j = 0; j < objects.length; ++j) {
                                if (!ShapeUtil.isHidden(objects[j].getPlaceHolderType())) {
                                    SlideUtils.registerObject(this, objects[j], true, false);
                                }
                            }
                        }
                    }
                } else {
                    int oldCount = context.getPlaceholderCount();
                    int newCount;
                    if (!hasMaster && !isTemplate) {
                        SlideLayout slideLayout3 = getSlideLayout((Integer) secondaryIndex.get(layoutId));
                        if (slide.hasFixedLayout()) {
                            int layoutType = ShapeUtil.toLayoutType(context.getType());
                            slideLayout3 = SlideUtils.findLayout(getGridKey(slideLayout3.getGroupIndex()), layoutType);
                        }

                        slide.setLayout(slideLayout3);
                        LayoutRecord newRecord = SlideUtils.createLayoutRecord(slideLayout3);
                        slide.setLayoutRecord(newRecord);
                        slide.setLayoutId(layoutId - 1);
                        newCount = newRecord.getPlaceholderCount();
                    } else {
                        // In the template case, group 0 is used, which is the default group
                        // created when no layouts were stored.
                        int n = isTemplate ? 0 : ((Integer) primaryIndex.get(Integer.valueOf(layoutId))).intValue();
                        int attrType = slide.hasFixedLayout() ? 101 : ShapeUtil.toLayoutType(context.getType());

                        SlideLayout slide3 = SlideUtils.findLayout(getGridKey(n), attrType);
                        LayoutRecord newRecord = SlideUtils.createLayoutRecord(slide3);
                        slide.setLayoutRecord(newRecord);
                        // The layout chosen here is also recorded in masterIds, which is stored in
                        // colKeys on a full rebuild.
                        masterIds = ArrayUtils2.append(masterIds, slide3.getId(), true);
                        slide.setLayout(slide3);
                        slide.setLayoutId(layoutId);
                        newCount = newRecord.getPlaceholderCount();
                    }

                    LayoutRecord ctx = slide.getLayoutRecord();
                    SlideLayout layout = slide.getLayout();

                    ISolidObject[] objects = slide.getObjects();
                    if (objects != null && objects.length > 0) {
                        for (int j = 0; j < objects.length; ++j) {
                            ISolidObject object = objects[j];
                            object.setParent(slide);

                            int placeHolderType = object.getPlaceHolderType();
                            int layoutPosition = object.getLayoutPosition();
                            if (ShapeUtil.isLayoutType(placeHolderType) && layoutPosition >= 0) {
                                // When the layout's placeholder count changes, the array index j
                                // decides which objects are affected, not their stored position.
                                // With old 5 and new 3, objects at j 3 and 4 are detached (-1).
                                // With old 2 and new 4, objects at j 2 and 3 are bound to
                                // positions 2 and 3.
                                if (oldCount > newCount && j >= newCount && j < oldCount) {
                                    object.setLayoutPosition(-1);
                                } else if (oldCount < newCount && j >= oldCount && j < newCount) {
                                    object.setLayoutPosition(j);
                                }

                                SolidContentInterface dataByPointer = object.getDataByPointer();
                                if (dataByPointer != null) {
                                    if (dataByPointer instanceof ChartSheet) {
                                        ((ChartSheet) dataByPointer).attachModel(this);
                                    } else if (ShapeUtil.isPlaceholderAt(ctx, object.getLayoutPosition())) {
                                        if (!object.isPGFreeTable()) {
                                            object.setPlaceHolderType(25);
                                            if (dataByPointer instanceof TextContent) {
                                                ChartSheet sheet = AttrApplier.copyToEditable(this, (TextContent) dataByPointer);

                                                document.copy().setAt(48, object.getDataPointer(), sheet);
                                            } else {
                                                AttrApplier.attachObjectToParent(this, slide, object);
                                            }
                                        }
                                    }
                                }

                                // Bounds are copied from the layout placeholder at the object's
                                // position, so getPlaceholder must give a shape for every position
                                // that survived the adjustment above.
                                if (object.getLayoutPosition() != -1) {
                                    ISolidObject shape = layout.getPlaceholder(object.getLayoutPosition());
                                    object.setBounds(shape.getX(), shape.getY(), shape.getWidth(), shape.getHeight());
                                }
                            } else {
                                object.setLayoutPosition(-1);
                            }

                            if (!ShapeUtil.isHidden(placeHolderType)) {
                                SlideUtils.registerObject(this, objects[j], true, false);
                            }
                        }
                    }

                    SlideUtils.layoutPage(this, slide);
                }

                ISolidObject[] objects = slide.getObjects();
                if (objects != null && objects.length > 0) {
                    ISolidObject[] objects2 = objects;
                    int length = objects.length;

                    for (int j = 0; j < length; ++j) {
                        ISolidObject object = objects2[j];

                        if (object.isPGFreeTable() && object.hasContent()) {
                            SlideUtils.attachTable(object, slide);
                        }

                        object.setParent(slide);
                    }
                }

                ShapeCollection shapeCollection = getShapeCollection(i);
                if (shapeCollection != null) {
                    SlideUtils.layoutPage(this, shapeCollection);

                    objects = shapeCollection.getObjects();
                    if (objects != null && objects.length > 0) {
                        ISolidObject[] objects2 = objects;
                        int length = objects.length;

                        for (int j = 0; j < length; ++j) {
                            ISolidObject object = objects2[j];

                            if (object.isPGFreeTable() && object.hasContent()) {
                                SlideUtils.attachTable(object, shapeCollection);
                            }
                        }
                    }
                }
            }
        }

        // layoutCount is reused here for the entries under the capacity key, so the layout count
        // is read again at the end.
        layoutCount = document.size(capacity);
        if (layoutCount > 0) {
            for (int i = 0; i < layoutCount; ++i) {
                RowSpanElement roleAddress = (RowSpanElement) document.getAttr(capacity, i);
                // Negative row spans are clamped to 0.
                if (roleAddress != null && roleAddress.getRowSpan() < 0) {
                    roleAddress.setRowSpan(0);
                }
            }
        }

        // Only a full rebuild replaces objectIds and colKeys and touches the cache. It refreshes
        // an existing cache or creates one.
        if (full) {
            objectIds = layoutIds;
            colKeys = masterIds;

            ItemAssistant itemAssistant1 = getCache();
            if (itemAssistant1 != null) {
                itemAssistant1.refresh();
            } else {
                getOrCreateCache(true);
            }
        }

        // Both counters are read again from the document instead of reusing the values taken at
        // the start, so they match the stored sizes as they stand after the rebuild.
        nextId = document.size(101);
        nextIndex = document.size(106);
    }

    public boolean isModified() {
        return initialized;
    }

    public void setModified(boolean b) {
        initialized = b;
    }

    public void setViewport(SlideEditorPanel viewport) {
        this.context = viewport;
    }

    @Override
    public SlideEditorPanel getViewport() {
        return this.context;
    }

    public ItemAssistant getCache() {
        return getOrCreateCache(false);
    }

    /**
     * The cache entry under key 0 is created only when init is true. Whenever the entry exists but
     * is not ready, it is prepared on the way out, even through getCache.
     */
    public ItemAssistant getOrCreateCache(boolean init) {
        ItemAssistant itemAssistant = (ItemAssistant) getCacheEntry(0);
        if (init && itemAssistant == null) {
            itemAssistant = new ItemAssistant(this);
            putCache(0, itemAssistant);
        }

        if (itemAssistant != null && !itemAssistant.isReady()) {
            itemAssistant.prepare();
        }

        return itemAssistant;
    }

    public DragSource putCache(int key, DragSource value) {
        if (cache2 == null) {
            cache2 = new Hashtable();
        }

        // The first value stored under a key wins: a later put with the same key is ignored and
        // the earlier value is returned. A null value for a new key makes Hashtable throw
        // NullPointerException.
        if (!cache2.containsKey(key)) {
            cache2.put(key, value);
        }

        return (DragSource) cache2.get(key);
    }

    public DragSource getCacheEntry(int key) {
        // Null when nothing has ever been cached.
        return cache2 != null && cache2.containsKey(key) ? (DragSource) cache2.get(key) : null;
    }

    public void removeCache(int key) {
        if (cache2 != null && cache2.containsKey(key)) {
            // The int key is boxed either way, so containsKey and remove agree on equality.
            cache2.remove(Integer.valueOf(key));
        }

    }

    public void setDocumentState(DocumentState documentState) {
        this.documentState = documentState;
    }

    @Override
    public DocumentState getDocumentState() {
        return documentState;
    }

    public void setInvalidated(boolean invalidated) {
        this.dirty2 = invalidated;
    }

    public boolean isInvalidated() {
        return dirty2;
    }

    @Override
    public ItemList getItemList() {
        // Built from the document on first use, then reused.
        if (dataModel == null) {
            dataModel = new ItemList(document.copy());
        }

        return dataModel;
    }

    @Override
    public AttrTable getAttrTable() {
        // Null while no document is attached.
        return document != null ? document.getData().getAttributes() : null;
    }

    public void setItem(int index, PresentationSlide shape) {
        if (shape == null) {
            return;
        }

        if (index < 0) {
            // A negative index means the next unused slot. If the requested slot is already taken,
            // the slide goes to the next unused slot instead of replacing the occupant.
            index = itemCounter;
        }

        int max = getSlideCount();
        if (document.get(104, index) == null) {
            document.set(104, index, shape);
            shape.setIndex(index);
        } else {
            index = itemCounter;
            document.set(104, index, shape);
            shape.setIndex(index);
        }

        shape.setDocumentData(document);
        shape.setOwner(this);

        // The slide is appended at the end of the display order, since max was counted before the
        // insert.
        itemOrder = ArrayUtils2.insert(itemOrder, index, max);

        // The counter is moved past the slot used, so a later insert cannot land on it. With
        // itemCounter 5, setItem(8, s) into an empty slot leaves it at 9.
        if (itemCounter <= index) {
            itemCounter = index + 1;
        }

    }

    public void addItem(PresentationSlide shape) {
        insertItem(getSlideCount(), shape);
    }

    public void insertItem(int index, PresentationSlide shape) {
        if (shape == null) {
            return;
        }

        // The storage slot is always a fresh itemCounter. index is only the display position, and
        // unlike moveItem it is not clamped here.
        document.set(104, itemCounter, shape);
        shape.setIndex(itemCounter);
        shape.setDocumentData(document);
        shape.setOwner(this);

        itemOrder = ArrayUtils2.insert(itemOrder, itemCounter, index);

        ++itemCounter;
    }

    public void moveItem(int index, int x) {
        // The position is clamped to 0..slide count. x is a storage slot and must already hold a
        // slide.
        if (index < 0) {
            index = 0;
        } else if (index > getSlideCount()) {
            index = getSlideCount();
        }

        PresentationSlide para = (PresentationSlide) document.get(104, x);
        para.setIndex(x);
        para.setDocumentData(document);
        para.setOwner(this);

        itemOrder = ArrayUtils2.insert(itemOrder, x, index);

        SlideUtils.refreshSlide(para);
    }

    public void insertItems(int index, PresentationSlide[] shapes) {
        if (shapes == null) {
            return;
        }

        float scaleX = 1.0F;
        float scaleY = 1.0F;
        if (index < 0) {
            index = 0;
        } else if (index > getSlideCount()) {
            index = getSlideCount();
        }

        // Each slide gets a fresh slot and goes to consecutive positions index, index+1, and so
        // on, so the input order is kept.
        for (int i = 0; i < shapes.length; ++i) {
            document.set(104, itemCounter, shapes[i]);
            shapes[i].setIndex(itemCounter);

            itemOrder = ArrayUtils2.insert(itemOrder, itemCounter, index + i);
            ++itemCounter;

            shapes[i].setOwner(this);
            shapes[i].setDocumentData(document);

            if (scaleX != 1.0F || scaleY != 1.0F) {
                for (int j = 0; j < shapes[i].getObjectCount(); ++j) {
                    ISolidObject shape = shapes[i].getObject(j);
                    SlideUtils.scale(shape, scaleY, scaleX, con);
                }
            }

        }

    }

    public void removeItem(int index) {
        int max = getSlideCount();
        if (index < 0 || index >= max) {
            return;
        }

        // Only the display entry is dropped. The slide stays in its document slot.
        itemOrder = ArrayUtils2.removeAt(itemOrder, index);

        // Removing the last slide moves the active index to the new last one: with 3 slides,
        // removing position 2 leaves it at 1. Otherwise the active index is unchanged.
        if (index == max - 1) {
            activeIndex = max - 2;
        }

        if (getSlideCount() == 0) {
            activeIndex = -1;
        }

    }

    public void removeItems(int[] indexes) {
        if (indexes == null || indexes.length == 0) {
            return;
        }

        int itemCount = getSlideCount();
        // The result is sized for distinct positions only. A duplicate in indexes marks fewer
        // entries as -1, leaving more survivors than slots, and the copy below then runs past the
        // end of the array.
        int[] array = new int[itemCount - indexes.length];

        for (int i = 0; i < indexes.length; ++i) {
            // indexes are display positions, not storage slots, and each must lie within
            // itemOrder. The original itemOrder is changed in place before being replaced.
            itemOrder[indexes[i]] = -1;
        }

        int index = 0;
        int i;
        for (i = 0; i < itemOrder.length; ++i) {
            // -1 is the removal marker, so no kept entry may hold -1.
            if (itemOrder[i] != -1) {
                assert index < itemCount - indexes.length;

                array[index] = itemOrder[i];
                ++index;
            }
        }

        itemOrder = array;

        if (getSlideCount() == 0) {
            setActiveIndex(-1);
        }

    }

    /**
     * Reserves a slot number without storing anything in it.
     */
    public int nextItemIndex() {
        int index = itemCounter;
        ++itemCounter;
        return index;
    }

    @Override
    public PresentationSlide[] getSlides() {
        int max = getSlideCount();
        // Returns null rather than an empty array when there are no slides.
        if (max == 0) {
            return null;
        }

        PresentationSlide[] shapes = new PresentationSlide[max];
        for (int i = 0; i < max; ++i) {
            shapes[i] = getSlide(i);
        }

        return shapes;
    }
}
