package app.slide.layout;

import app.chart.style.ColorPalette;
import app.imagecache.DocumentModel;
import app.sheet.edit5.ShapeFactory;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A slide layout, or (as its subclass GridKey) a slide master: the page whose placeholders,
 * background, header and footer, transition and animation the slides built on it take. A layout
 * belongs to a master; the placeholders are kept in slots by placeholder type.
 */
public class SlideLayout extends ShapeGroup {

    public SlideLayout() {
    }

    /** A layout of the master. */
    public SlideLayout(SlideLayout master) {
        if (master instanceof GridKey) {
            setGridKey((GridKey) master);
        } else if (master != null) {
            parentLayout = master;
            gridKey = master.getMaster();
        }
        if (master != null) {
            setDocument(master.getDocument());
            setModel(master.getModel());
        }
    }

    /** A layout of the master, of the layout type. */
    public SlideLayout(SlideLayout master, int layoutType) {
        this(master);
        this.layoutType = layoutType;
    }

    /**
     * Kind 1, a layout: SheetModel hands a layout's styles to its master node (removeStyle), and the
     * record reader takes kinds 0 and 1 for SlideLayouts.
     */
    @Override
    public int getKind() {
        return 1;
    }

    private boolean active;
    private int anchorIndex;
    private Map<Integer, Integer> attrs = new HashMap<Integer, Integer>();
    private boolean autoLayout;
    private boolean autoText;
    private boolean autoUpdateDate;
    private boolean background;
    private int baseIndex;
    private int buildCount;
    private boolean builtIn;
    private List<SlideLayout> children = new ArrayList<SlideLayout>();
    private int color;
    private int containerKind;
    private String customText;
    private boolean customized;
    private int dataId;
    private int dataIndex;
    private boolean date;
    private String dateLanguage;
    private boolean dateVisible;
    private boolean defaultLayout;
    private boolean derived;
    private boolean detached;
    private boolean editable;
    private boolean endAnchored;
    private boolean excluded;
    private boolean expanded;
    private int fillIndex;
    private boolean fixedDate;
    private String fixedDateText;
    private boolean flag;
    private boolean flagA;
    private boolean floating;
    private boolean footer;
    private String footerContent;
    private int footerId;
    private String footerText2;
    private boolean grid;
    private GridKey gridKey;
    private int groupIndex;
    private boolean groupSlide;
    private boolean grouped;
    private boolean headerFooterHidden;
    private boolean headerShown;
    private boolean headerVisible;
    private boolean hidden;
    private boolean hideMasterShapes;
    private boolean holdersSynced;
    private int id = -1;
    private int imageIndex;
    private int indexValue;
    private boolean inherited;
    private boolean initialized;
    private int key;
    private String label;
    private boolean layoutIdFlag;
    private int[] layoutIds;
    private int[] attrIds;
    private int variant;
    private Paint backgroundPaint;
    private int layoutOffset;
    private boolean layoutShape;
    private int layoutType;
    private int levelId;
    private int[] linkedIds;
    private boolean linkedToMaster;
    private boolean masterHidden;
    private boolean noteEnabled;
    private boolean numberShown;
    private boolean numberVisible;
    private int offset;
    private int orderInGroup;
    private int orderIndex;
    private boolean override;
    private int ownerKey;
    private int pageIndex;
    private SlideLayout pairedLayout;
    private int parentId;
    private int masterId = -1;
    private int ownerId = -1;
    private int templateId;
    private int styleBase;
    private ColorPalette colorScheme;
    private SlideLayout parentLayout;
    private int parentSlide;
    private SlideLayout partner;
    private boolean placeholder;
    private boolean placeholderMode;
    private int position = -1;
    private boolean presentationFlag;
    private boolean previewOnly;
    private boolean primary;
    private boolean readOnly;
    private boolean rebuilt;
    private int rowOffset;
    private boolean savedFlag;
    private int savedIndex = -1;
    private boolean sectionHead;
    private boolean sectionSlide;
    private boolean selected;
    private boolean sharedLayout;
    private boolean showDate;
    private boolean showNumber;
    private boolean single;
    private int[] slideIds;
    private int slideIndex;
    private int slotIndexValue;
    private ISolidObject[] slots = new ISolidObject[16];
    private boolean startAnchored;
    private int startIndex;
    private DoorData styleData;
    private int subtype;
    private boolean templateLayout;
    private String text;
    private int textIndex;
    private boolean titleMaster;
    private boolean titleShown;
    private int videoIndex;
    private boolean visibleFlag;
    private int widthValue;
    private int heightValue;
    private float zoom;

    /** The id of the page in its store. */
    public int getId() {
        return id != -1 ? id : position;
    }

    /** The master this layout belongs to; a master is its own. */
    public GridKey getMaster() {
        return gridKey != null ? gridKey : (this instanceof GridKey ? (GridKey) this : null);
    }

    public GridKey getGridKey() {
        return gridKey;
    }

    /**
     * The master that holds this layout among its child layouts (GridKey.attachLayout); null for
     * a master. The document counts the layouts by their master: DocumentModel.getOffsetOf and
     * the selection of sub-objects take the position of the parent among the masters and of the
     * layout among the parent's children.
     */
    @Override
    public GridKey getParent() {
        return gridKey;
    }

    /** The position of the page among the layouts or masters. */
    public int getIndex() {
        return position;
    }

    public int getCode() {
        return layoutType;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public SlideLayout getParentLayout() {
        return parentLayout;
    }

    /** The placeholders on the page. */
    public ISolidObject[] getPlaceholderObjects() {
        List<ISolidObject> out = new ArrayList<ISolidObject>();
        for (ISolidObject o : getChildren()) {
            if (o != null && o.getPlaceHolderType() > 0) {
                out.add(o);
            }
        }
        return out.toArray(new ISolidObject[out.size()]);
    }

    /** The slides of the presentation that use this layout or, for a master, its layouts. */
    public PresentationSlide[] getSlides() {
        return getChildSlides(false);
    }

    public void setIndex(int index) {
        this.position = index;
    }

    /** The factory of the text elements of this layout's text placeholders. */
    public ShapeFactory getShapeFactory() {
        return ShapeFactory.getShared();
    }

    /** The placeholder kept in the slot, or null. */
    public ISolidObject getSlot(int index) {
        return index >= 0 && index < slots.length ? slots[index] : null;
    }

    public int[] getLayoutIds() {
        return layoutIds;
    }

    public void setColor(int value) {
        this.color = value;
    }

    public void setAttrI237(int value) {
        setColorOpacity(value);
    }

    public void setImageIndex(int value) {
        this.imageIndex = value;
    }

    public int getParentId() {
        return parentLayout != null ? parentLayout.getId() : parentId;
    }

    public SlideLayout getPartner() {
        return partner;
    }

    public boolean isGroupSlide() {
        return groupSlide;
    }

    public boolean isSectionSlide() {
        return sectionSlide;
    }

    public PresentationSlide[] getChildSlides(boolean all) {
        List<PresentationSlide> out = new ArrayList<PresentationSlide>();
        DocumentModel doc = getDocument();
        if (doc != null) {
            for (int i = 0; i < doc.getSlideCount(); i++) {
                PresentationSlide slide = doc.getSlide(i);
                if (slide != null && usesLayout(slide)) {
                    out.add(slide);
                }
            }
        }
        return out.toArray(new PresentationSlide[out.size()]);
    }

    private boolean usesLayout(PresentationSlide slide) {
        SlideLayout l = slide.getLayout();
        // A layout leads to its parent layout or its master; a master ends the walk.
        for (int depth = 0; l != null && depth < 16; depth++) {
            if (l == this) {
                return true;
            }
            l = l.parentLayout != null ? l.parentLayout : (l.gridKey != l ? l.gridKey : null);
        }
        return false;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setFlagA(boolean value) {
        this.flagA = value;
    }

    public void setAttrB651(int value) {
        setWatermarkEffect(value);
    }

    public void setAttrJ650(int value) {
        setSharpen(value);
    }

    public void setAttrE240(int value) {
        setShapeEffects(value);
    }

    public void setBuiltIn(boolean value) {
        this.builtIn = value;
    }

    public void setPartner(SlideLayout partner) {
        this.partner = partner;
    }

    public int getKey() {
        return key;
    }

    /** Puts the page back to its defaults: visible, not hidden, no transition. */
    public void initDefaults() {
        hidden = false;
        setEffectClass(0);
        setAutoAdvance(false);
        setAdvanceTime(-1);
        attrs.clear();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** Marks whether the page keeps its own layout id. */
    public void setLayoutId(boolean own) {
        this.layoutIdFlag = own;
    }

    public SlideLayout getPairedLayout() {
        return pairedLayout;
    }

    public void setPairedLayout(SlideLayout value) {
        this.pairedLayout = value;
    }

    public ArrayList<ISolidObject> findObjectsOfType(int type) {
        ArrayList<ISolidObject> out = new ArrayList<ISolidObject>();
        for (ISolidObject o : getChildren()) {
            if (o != null && o.getPlaceHolderType() == type) {
                out.add(o);
            }
        }
        return out;
    }

    public int getPosition() {
        return position;
    }

    public void setSlideIds(int[] value) {
        this.slideIds = value;
    }

    public void setLayoutIds(int[] value) {
        this.layoutIds = value;
    }

    public int getOffset() {
        return offset;
    }

    public DoorData getDocumentData() {
        return getModel();
    }

    public boolean isTitleShown() {
        return titleShown;
    }

    public String getFooterText2() {
        return footerText2;
    }

    public void setAutoText(boolean value) {
        this.autoText = value;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(int value) {
        this.dataIndex = value;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public int getOwnerKey() {
        return ownerKey;
    }

    public boolean hasChildSlides() {
        return getChildSlides(false).length > 0;
    }

    public void setAttrG235(boolean value) {
        setLuminance(value);
    }

    public void setAttrH234(boolean value) {
        setColorBrightTrans(value);
    }

    public void setAttrD241(boolean value) {
        setGoboType(value);
    }

    public void setAttrC242(int value) {
        setGoboIndex(value);
    }

    public void setTemplateLayout(boolean value) {
        this.templateLayout = value;
    }

    public boolean isMasterLayout() {
        return this instanceof GridKey;
    }

    public void setLayoutType(int value) {
        this.layoutType = value;
    }

    public boolean isChildShape() {
        return parentLayout != null;
    }

    public boolean isBackground() {
        return background;
    }

    /** Keeps the placeholder in the slot of its placeholder type. */
    public void putSolidObject(ISolidObject object) {
        if (object != null && object.getPlaceHolderType() >= 0) {
            setSlot(object.getPlaceHolderType(), object);
        }
    }

    /**
     * The shapes whose placeholder type is the type or a footer type (date, footer, number), in a
     * list of their own that the caller takes them out of as it matches them.
     */
    public ArrayList<ISolidObject> findFooterLikeObjects(int type) {
        ArrayList<ISolidObject> out = new ArrayList<ISolidObject>();
        for (ISolidObject o : getChildren()) {
            if (o != null && (o.getPlaceHolderType() == type || app.imagecache.SlideUtils.isFooterKind(o.getPlaceHolderType()))) {
                out.add(o);
            }
        }
        return out;
    }

    public boolean supportsTextEdit() {
        return !isLocked();
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean value) {
        this.flag = value;
    }

    public int getSlotIndex(ISolidObject object) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i] == object) {
                return i;
            }
        }
        return -1;
    }

    public void clearSlot(ISolidObject object) {
        int i = getSlotIndex(object);
        if (i >= 0) {
            slots[i] = null;
        }
    }

    public void setSlot(int index, ISolidObject object) {
        if (index >= slots.length) {
            slots = Arrays.copyOf(slots, index + 1);
        }
        slots[index] = object;
    }

    public void setHeaderVisible(boolean value) {
        this.headerVisible = value;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setKindCode(int code) {
        this.layoutType = code;
    }

    public void setRowOffset(int offset) {
        this.rowOffset = offset;
    }

    public boolean isSectionHead() {
        return sectionHead;
    }

    public int getSlideIndex() {
        return slideIndex;
    }

    public int getSlotIndexValue() {
        return slotIndexValue;
    }

    public boolean isTopLevel() {
        return parentLayout == null;
    }

    public void setReadOnly(boolean value) {
        this.readOnly = value;
    }

    public int getMasterId() {
        GridKey m = getMaster();
        return m == null ? masterId : m.getId();
    }

    /** The id of the master, kept while the master itself is not linked. */
    public void setMasterId(int id) {
        this.masterId = id;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int id) {
        this.ownerId = id;
    }

    public void setParentKey(int id) {
        this.parentId = id;
    }

    /** The shape on the page with the object id, or null. */
    public ISolidObject getObjectById(int objectId) {
        for (ISolidObject o : getChildren()) {
            if (o != null && o.getObjectID() == objectId) {
                return o;
            }
        }
        return null;
    }

    /** The position of the shape with the object id, or -1. */
    public int getOrderOf(int objectId) {
        ISolidObject[] objects = getChildren();
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null && objects[i].getObjectID() == objectId) {
                return i;
            }
        }
        return -1;
    }


    public int[] getLinkedIds() {
        return linkedIds;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    /** The placeholder in the slot, or the first shape of that placeholder type. */
    public ISolidObject getPlaceholder(int type) {
        ISolidObject o = getSlot(type);
        return o != null ? o : getChild(type);
    }

    /** Scales the shapes of the page by the factors, as when the page size changes. */
    public void scale(float sx, float sy, float oldWidth, float oldHeight, ShapeView view) {
        for (ISolidObject o : getChildren()) {
            if (o != null) {
                o.setBounds(o.getX() * sx, o.getY() * sy, o.getWidth() * sx, o.getHeight() * sy);
            }
        }
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public int getOrderInGroup() {
        return orderInGroup;
    }

    public boolean isLayoutShape() {
        return layoutShape;
    }

    public void setHoldersSynced(boolean value) {
        this.holdersSynced = value;
    }

    public void setInitialized(boolean value) {
        this.initialized = value;
    }

    public boolean isGridLinked() {
        return gridKey != null;
    }

    public void setGridKey(GridKey key) {
        this.gridKey = key;
    }

    public boolean hasPairedLayout() {
        return pairedLayout != null;
    }

    public ISolidObject getTitlePlaceholder() {
        return getPlaceholder(1);
    }

    public boolean isDerived() {
        return derived;
    }

    public boolean isNoteEnabled() {
        return noteEnabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public int[] getDefaultSteps() {
        return layoutIds != null ? layoutIds : new int[0];
    }

    public boolean isGrid() {
        return grid;
    }

    public boolean isSingle() {
        return single;
    }

    public boolean isStartAnchored() {
        return startAnchored;
    }

    public boolean isEndAnchored() {
        return endAnchored;
    }

    public int getAnchorIndex() {
        return anchorIndex;
    }

    public boolean isSharedLayout() {
        return sharedLayout;
    }

    public void setText(String value) {
        this.text = value;
    }

    public boolean isHeaderShown() {
        return headerShown;
    }

    public boolean isNumberShown() {
        return numberShown;
    }

    public int getLayoutOffset() {
        return layoutOffset;
    }

    public void setFixedDate(boolean value) {
        this.fixedDate = value;
    }

    public void setNumberVisible(boolean value) {
        this.numberVisible = value;
    }

    public void setStyleData(DoorData value) {
        this.styleData = value;
    }

    public void setAutoLayout(boolean value) {
        this.autoLayout = value;
    }

    public boolean isMasterHidden() {
        return masterHidden;
    }

    public void setOrderIndex(int value) {
        this.orderIndex = value;
    }

    public SlideLayout getDefaultLayout() {
        return children.isEmpty() ? this : children.get(0);
    }

    public void setVisibleFlag(boolean value) {
        this.visibleFlag = value;
    }

    public void setPresentationFlag(boolean value) {
        this.presentationFlag = value;
    }

    public void updateLayout() {
        rebuilt = true;
    }

    public boolean isPaired() {
        return pairedLayout != null;
    }

    public boolean isTitleMaster() {
        return titleMaster;
    }

    public boolean isSlideMaster() {
        return this instanceof GridKey;
    }

    /** The index of the first video shape on the page, or -1. */
    public int findVideoObject() {
        ISolidObject[] objects = getChildren();
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null && objects[i].getObjectType() == 20) {
                return i;
            }
        }
        return -1;
    }

    public SheetModel[] getDependentSheets() {
        return getChildSlides(false);
    }

    /** Whether the page takes its header and footer flags from its master. */
    public boolean inheritsFlags() {
        return gridKey != null && !headerFooterHidden;
    }

    public void setType(int type) {
        this.layoutType = type;
    }

    public Dimension getPageSize() {
        return new Dimension(getWidth(), getHeight());
    }

    public void initMaster() {
        initDefaults();
        gridKey = null;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void removePartner(SlideLayout partner) {
        if (this.partner == partner) {
            this.partner = null;
        }
    }

    public boolean isRebuilt() {
        return rebuilt;
    }

    public void setRebuilt(boolean value) {
        this.rebuilt = value;
    }

    public boolean isFloating() {
        return floating;
    }

    public boolean hasName() {
        return getName().length() > 0;
    }

    public boolean isHeaderFooterHidden() {
        return headerFooterHidden;
    }

    public int getDataId() {
        return dataId;
    }

    public boolean isOverride() {
        return override;
    }

    public boolean isDateVisible() {
        return dateVisible;
    }

    /** Lets go of the child layout. */
    public void removeLayout(SlideLayout child) {
        if (children.remove(child) && child.parentLayout == this) {
            child.parentLayout = null;
        }
    }

    public SlideLayout[] getLayoutChildren() {
        return children.toArray(new SlideLayout[children.size()]);
    }

    /** The position of the layout among this one's child layouts, or -1 when it is not one. */
    public int indexOfChild(SlideLayout child) {
        return children.indexOf(child);
    }

    public void attachKey(GridKey key) {
        setGridKey(key);
        if (key != null) {
            key.addChild(this);
        }
    }

    public int getContainerKind() {
        return containerKind;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public boolean isInherited() {
        return inherited;
    }

    public int getBaseIndex() {
        return baseIndex;
    }

    /** Takes the layout id out of the ids kept under this page. */
    public void removeCell(int id) {
        int at = indexOfCell(id);
        if (at < 0) {
            return;
        }
        int[] ids = new int[layoutIds.length - 1];
        System.arraycopy(layoutIds, 0, ids, 0, at);
        System.arraycopy(layoutIds, at + 1, ids, at, ids.length - at);
        layoutIds = ids;
    }

    /** Moves the layout id to the position among the ids kept under this page. */
    public void setCell(int id, int index) {
        removeCell(id);
        placeCell(id, index);
    }

    /** Puts the layout id at the position among the ids kept under this page (at the end when out of range). */
    public void placeCell(int id, int index) {
        int[] old = getDefaultSteps();
        if (index < 0 || index > old.length) {
            index = old.length;
        }
        int[] ids = new int[old.length + 1];
        System.arraycopy(old, 0, ids, 0, index);
        ids[index] = id;
        System.arraycopy(old, index, ids, index + 1, old.length - index);
        layoutIds = ids;
    }

    private int indexOfCell(int id) {
        for (int i = 0; layoutIds != null && i < layoutIds.length; i++) {
            if (layoutIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** Makes the page one of the page with the id (its parent id). */
    public void setActiveIndex(int ownerId) {
        this.parentId = ownerId;
    }

    public void reset() {
        savedIndex = -1;
        savedFlag = false;
        rebuilt = false;
    }

    public int getSavedIndex() {
        return savedIndex;
    }

    public boolean isSavedFlag() {
        return savedFlag;
    }

    public void setSavedIndex(int value) {
        this.savedIndex = value;
    }

    public void setSavedFlag(boolean value) {
        this.savedFlag = value;
    }

    /** Moves the shape at one position to another. */
    public void restoreOrder(int from, int to) {
        ISolidObject o = getObjectAt(from);
        if (o != null && to >= 0 && to < getChildCount()) {
            removeChildAt(from);
            insertChild(to, o);
        }
    }

    public boolean isDetached() {
        return detached;
    }

    public int getTextIndex() {
        return textIndex;
    }

    public SlideLayout getBaseLayout() {
        return parentLayout != null ? parentLayout : getMaster();
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public void setCustomText(String value) {
        this.customText = value;
    }

    public boolean isDefaultLayout() {
        return defaultLayout;
    }

    public void setHideMasterShapes(boolean value) {
        this.hideMasterShapes = value;
    }

    public void setObjectAt(int key, int value) {
        attrs.put(key, value);
    }

    public Paint getBackgroundPaint(Rectangle bounds) {
        return getPaint(bounds, 0);
    }

    public void setSizeAndOffset(int width, int height, int x, int y) {
        this.widthValue = width;
        this.heightValue = height;
        this.offset = x;
        this.rowOffset = y;
    }

    public PresentationSlide[] getChildSlides() {
        return getChildSlides(false);
    }

    public int getStartIndex() {
        return startIndex;
    }

    public boolean isLinkedToMaster() {
        return linkedToMaster;
    }

    public DocumentModel getDocumentModel() {
        return getDocument();
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    public int getHeightValue() {
        return heightValue;
    }

    public float getZoom() {
        return zoom;
    }

    public int getIndexValue() {
        return indexValue;
    }

    /** The placeholder types whose slots hold a shape. */
    public int[] getSlotCodes() {
        int n = 0;
        for (ISolidObject o : slots) {
            if (o != null) n++;
        }
        int[] codes = new int[n];
        n = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) codes[n++] = i;
        }
        return codes;
    }

    public boolean isFooter() {
        return footer;
    }

    public boolean isDate() {
        return date;
    }

    public int getFooterId() {
        return footerId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public boolean isEditable() {
        return editable;
    }

    public Paint getBackground() {
        return backgroundPaint != null ? backgroundPaint : getPaint(new Rectangle(0, 0, getWidth(), getHeight()), 0);
    }

    /** Gives the page the background paint (as a layout takes its master's). */
    public void setBackground(Paint paint) {
        this.backgroundPaint = paint;
    }

    public int[] getAttrIds() {
        return attrIds;
    }

    public void setAttrIds(int[] ids) {
        this.attrIds = ids;
    }

    /** The store category of the page: 101 for a master, 106 for a layout. */
    public int getPageRef() {
        return isMasterLayout() ? 101 : 106;
    }

    /** Lets the page go for good: its master lets go of it, then its entry in the store goes. */
    public void detachFromDocument(GridKey container, int category, int index) {
        if (container != null) {
            container.removeLayout(this);
        }
        detachFromDocument(getDocumentData(), category, index);
    }

    /** Lets the page go for good: its entry under its id in the category of the store is cleared. */
    public void detachFromDocument(DoorData doc, int category, int index) {
        detached = true;
        if (doc != null && getId() >= 0 && doc.getValue(category, getId()) == this) {
            doc.removeItem(category, getId());
        }
        dispose();
    }

    public boolean isRootLevel() {
        return parentLayout == null;
    }

    public boolean isPreviewOnly() {
        return previewOnly;
    }

    public void setParentId(int value) {
        this.parentId = value;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public boolean isCustomized() {
        return customized;
    }

    public ISolidObject[] getObjects(boolean all) {
        return getChildren();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getTypeCode() {
        return layoutType;
    }

    public int getCodeValue() {
        return layoutType;
    }

    public void setLinkedIds(int[] value) {
        this.linkedIds = value;
    }

    public void addChild(SlideLayout child) {
        if (child != null && !children.contains(child)) {
            children.add(child);
            child.parentLayout = this;
        }
    }

    public boolean isShowDate() {
        return showDate;
    }

    public boolean isAutoUpdateDate() {
        return autoUpdateDate;
    }

    public boolean isShowNumber() {
        return showNumber;
    }

    public String getDateLanguage() {
        return dateLanguage;
    }

    public String getFixedDateText() {
        return fixedDateText;
    }

    public String getFooterContent() {
        return footerContent;
    }

    public int getFillIndex() {
        return fillIndex;
    }

    public int getParentSlide() {
        return parentSlide;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public boolean isPlaceholderMode() {
        return placeholderMode;
    }

    public void selectEffect(int group, short item) {
        selectEffect(group, (int) item);
    }

    public int getBuildCount() {
        return buildCount;
    }

    public void setTransitionDirection(int value) {
        setColorOpacity(value);
    }

    public void setTransitionSpeed(int value) {
        setSharpen(value);
    }

    public int getSubtype() {
        return subtype;
    }

    public ColorPalette getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(ColorPalette value) {
        this.colorScheme = value;
    }

    public int getStyleBase() {
        return styleBase;
    }

    public void setStyleBase(int value) {
        this.styleBase = value;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setVariant(int value) {
        this.variant = value;
    }

    /** The parent layout of a layout that is not at the root level. */
    public SlideLayout getSheet23() {
        return parentLayout;
    }

    public void setTemplateId(int id) {
        this.templateId = id;
    }
}
