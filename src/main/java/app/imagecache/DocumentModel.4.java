package app.imagecache;

import emo.dialog.texture.AnchoredTexturePaint;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.ImageObject2;
import emo.doors.JustSaver;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.system.AppContext2;

import app.chart.style.ChartElement;
import app.chart.style.LayoutRecord;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;
import app.graphics.jalsalio.data.JalsaLioData;
import app.render3.BarcodeData;
import app.command2.ShapeEditCommand2;
import app.layout5.PageAdapter;
import app.paste.ShapeClipHelper;
import animation.effect.AnimationEffect;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.view.SlideEditorPanel;
import doc.paragraph.Paragraph;
import app.doc.util.TextEditor;
import app.tools.selection.Selectable;
import app.shape.draw.ArrayUtils2;
import app.shape.draw.ShapeUtil;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

public final class DocumentModel extends DoorObject implements Disposable, ShapeModel, JustSaver, Selectable, SheetContext {

    private int nextId = 0;
    private int[] objectIds;
    private transient DoorData document;
    private transient SlideEditorPanel context;
    private transient Paragraph colorCache;
    private transient boolean isInitialized = true;
    private transient long idleLimit = 22;
    private transient PageAdapter hitTester;
    private transient PrintSettings printInfo;
    protected transient boolean isReady;
    private transient HashMap cacheMap;
    private transient int[] colKeys;
    private transient int nextIndex = 0;
    private transient float scaleX = 1.0f;
    private transient float scaleY = 1.0f;
    private transient boolean locked;
    private transient boolean grouped;
    private transient int dragStartX;
    private transient int dragStartY;
    private transient String fontName;
    private transient int fontStyle;
    private transient int fontSize;
    private transient int alpha;
    private transient double rotation;
    private transient double skew;
    private transient Paint background;
    private transient HashMap nameMap;

    /**
     * Renumbers the image entries (category 110) so that only the referenced ones
     * remain, in the order they are first used, and updates all references.
     */
    public void reassignIds() {
        // Works on a copy of the document data, and returns with nothing changed when that copy or
        // its image category (110) is empty. Effects and charts are read from the copy, while
        // layer objects and slides are reached through this model.
        DoorData oldDoc = document.copy();
        if (oldDoc == null) {
            return;
        }
        int flagCount = oldDoc.getFlags(110);
        if (flagCount <= 0) {
            return;
        }
        // idMap[old] holds the new id of image entry old, or -1 while nothing refers to it yet.
        // New ids are handed out from 0 in order of first use. For example, with four entries, an
        // effect linked to 2, a layer object with index 20 and a slide with index 22, idMap ends
        // as [1,-1,0,-1] and nextValidId as 2.
        int[] idMap = new int[flagCount];
        for (int i = 0; i < idMap.length; i++) {
            idMap[i] = -1;
        }
        int nextValidId = 0;
        // Animation effects are visited first, so the images they link to take the lowest new ids.
        // Links outside 0..flagCount-1 are left as they are.
        int effectCount = oldDoc.getFlags(76);
        for (int i = 0; i < effectCount; i++) {
            AnimationEffect effect = (AnimationEffect) oldDoc.getEntry(76, i);
            if (effect != null) {
                int oldId = effect.getLinkId();
                if (oldId >= 0 && oldId < flagCount) {
                    if (idMap[oldId] == -1) {
                        effect.setLinkId(nextValidId);
                        idMap[oldId] = nextValidId++;
                    } else {
                        effect.setLinkId(idMap[oldId]);
                    }
                }
            }
        }
        int objCount = getObjectCount();
        for (int i = 0; i < objCount; i++) {
            SlideLayout obj = getLayerObject(i);
            int oleKey = obj.getImageIndex();
            // Image indexes of 20 and above refer to entry (index - 20) of category 110. Lower
            // values are not image references and are not changed. The entry must exist, because
            // idMap is indexed with it directly.
            if (oleKey >= 20) {
                int oldId = oleKey - 20;
                if (idMap[oldId] == -1) {
                    obj.setImageIndex(nextValidId + 20);
                    idMap[oldId] = nextValidId++;
                } else {
                    obj.setImageIndex(idMap[oldId] + 20);
                }
                // Child shapes of an object that has an image are renumbered the same way. The
                // lookup goes through getFlatById, so child ids are flat (category 106) ids.
                int[] subIds = obj.getChildIds();
                if (subIds != null && subIds.length > 0) {
                    for (int j = 0; j < subIds.length; j++) {
                        SlideLayout subObj = getFlatById(subIds[j]);
                        int subKey = subObj.getImageIndex();
                        if (subKey >= 20) {
                            int subOldId = subKey - 20;
                            if (idMap[subOldId] == -1) {
                                subObj.setImageIndex(nextValidId + 20);
                                idMap[subOldId] = nextValidId++;
                            } else {
                                subObj.setImageIndex(idMap[subOldId] + 20);
                            }
                        } else {
                            // A child without an image index of its own is given its parent's new
                            // image index.
                            subObj.setImageIndex(idMap[oldId] + 20);
                        }
                    }
                }
            }
        }
        int slideCount = getSlideCount();
        for (int i = 0; i < slideCount; i++) {
            PresentationSlide pageObj = getSlide(i);
            int oleKey = pageObj.getImageIndex();
            if (oleKey >= 20) {
                int oldId = oleKey - 20;
                if (idMap[oldId] == -1) {
                    pageObj.setImageIndex(nextValidId + 20);
                    idMap[oldId] = nextValidId++;
                } else {
                    pageObj.setImageIndex(idMap[oldId] + 20);
                }
            }
        }
        // Charts only reserve a slot: the entry found by looking up the chart title in the string
        // properties is kept, but nothing in the chart is rewritten. Charts come last, so these
        // entries take the highest new ids.
        int chartCount = oldDoc.getFlags(29);
        for (int i = 0; i < chartCount; i++) {
            ChartElement chart = (ChartElement) oldDoc.getEntry(29, i);
            if (chart == null) {
                continue;
            }
            String chartTitle = chart.getTitle();
            if ((chartTitle != null) && (chartTitle.length() > 0)) {
                int sheetIndex = Big5FontNameComparator.findIndex(chartTitle, getStringProperties());
                if ((sheetIndex >= 0) && (sheetIndex < idMap.length) && (idMap[sheetIndex] == -1)) {
                    idMap[sheetIndex] = nextValidId;
                    nextValidId++;
                }
            }
        }
        // When no entry is referenced at all, the string properties are cleared and category 110
        // is left untouched.
        if (nextValidId <= 0) {
            setStringProperties(null);
        } else {
            // Every new id below nextValidId was assigned to exactly one old entry, so the loop
            // fills each slot of images.
            ImageObject2[] images = new ImageObject2[nextValidId];
            for (int i = 0; i < idMap.length; i++) {
                if (idMap[i] != -1) {
                    images[idMap[i]] = (ImageObject2) oldDoc.getEntry(110, i);
                }
            }
            oldDoc.selectIndex(110);
            String[] urlList = new String[nextValidId];
            for (int i = 0; i < images.length; i++) {
                // Entries are written back to positions 0..nextValidId-1 in their new order.
                // urlList keeps their original paths in the same order.
                oldDoc.replaceItem(110, i, images[i]);
                urlList[i] = images[i].getOriginalPath();
            }
            // The old path list in category 45 is removed only if attribute 16106 is set. The new
            // list is then stored and its index recorded under the same attribute.
            int oldI = DoorsUtil.getAttribute(this.attributes, 16106);
            if (DoorsUtil.isSet(oldI)) {
                DoorsUtil.removeEntry(document.copy(), 45, oldI, document.copy().size());
            }
            int newIndex = document.indexOfValue(45, urlList);
            this.attributes = DoorsUtil.setAttribute(this.attributes, 16106, newIndex, false);
        }
    }

    @Override
    public PageAdapter getPageAdapter() {
        // The adapter is created on first use and reused afterwards.
        if (hitTester == null) {
            hitTester = new PageAdapter(this);
        }
        return hitTester;
    }

    public void clearImages() {
        if (document.getFlags(150) > 0) {
            document.selectIndex(150);
        }
    }

    public boolean isVisible() {
        return isInitialized;
    }

    public void setVisible(boolean visible) {
        this.isInitialized = visible;
    }

    public BufferedImage loadImage(int index) {
        // Returns null when there is no entry at index, when the path is empty or the file is
        // missing, or when reading the file fails.
        ImageObject2 imgData = (ImageObject2) document.getValue(150, index);
        if (imgData != null) {
            imgData.getImage(getEditorPanel().getApp().getLayout().getResourceRoot());
            // The shared ImageCache is tried first when the entry has a cache key (not -1).
            // Otherwise the file is read and the result put into the cache.
            if (imgData.getCacheKey() != -1) {
                BufferedImage bfImg = ImageCache.getInstance().getImageByKey(imgData.getCacheKey());
                if (bfImg != null) {
                    return bfImg;
                }
            }
            String path = imgData.resolvePicturePath();
            File f = new File(path);
            if (!f.exists() || path.length() == 0) {
                return null;
            } else {
                try {
                    BufferedImage bfImg = ImageIO.read(f);
                    ImageCache.getInstance().putImageByKey(imgData.hashCode(), bfImg, false);
                    return bfImg;
                } catch (IOException ioe) {
                    return null;
                }
            }
        }
        return null;
    }

    public boolean isTimedOut() {
        // Times out only when the idle time is strictly greater than idleLimit.
        if (this.document.getData().getSystemMonitor().getIdleTime() > idleLimit) {
            return true;
        }
        return false;
    }

    @Override
    public Object call(int id, Object parameter) {
        return null;
    }

    @Override
    public PrintSettings getPrintSettings() {
        // Built once from the stored print options, and only when those options are set. Otherwise
        // this returns null until setPrintSettings is called. Later changes to the stored options
        // are not picked up, because the built object is cached.
        if ((printInfo == null) && isPrintOptionsSet()) {
            int tmpV;
            printInfo = new PrintSettings();
            printInfo.setUniformScaling(false); //默认缩放
            printInfo.setMediaType((byte) getPrintMediaType());
            tmpV = getPrintPaperIndex();
            printInfo.setPaperIndex((byte) tmpV);
            printInfo.setBorderless(isPrintBorderless());
            printInfo.setPrintHeader(isPrintHeaderOn()); //打印页眉
            printInfo.setPrintFooter(isPrintFooterOn());
        }
        return printInfo;
    }

    @Override
    public void setPrintSettings(PrintSettings printSettings) {
        // The reference is always kept. The stored options are written only when collation is
        // enabled, and uniform scaling clears the options-set flag instead of copying the values.
        printInfo = printSettings;
        if ((printSettings != null) && printSettings.getCollateEnabled()) {
            if (!printSettings.getUniformScaling()) {
                setPrintOptionsSet(true);
                setPrintMediaType(printSettings.getMediaType());
                setPrintPaperIndex(printSettings.getPaperIndex());
                setPrintBorderless(printSettings.getBorderless());
                setPrintHeaderOn(printSettings.getPrintHeader());
                setPrintFooterOn(printSettings.getPrintFooter());
            } else {
                setPrintOptionsSet(false);
            }
            setSuspended(true);
        }
    }

    /**
     * 获取一个文本编辑编辑对象.
     *
     * @return TextEditor.
     */
    @Override
    public TextEditor getTextEditor() {
        return context.getEditorView();
    }

    /**
     * 获取当前活动文档的TextEditor.
     *
     * @return TextEditor.
     */
    @Override
    public TextEditor getActiveTextEditor() {
        return (context == null) ? null : context.getEditorPane();
    }

    @Override
    public AppContext2 getSystemContext() {
        return (document == null) ? null : document.getData().getAppContext();
    }

    //取图形当前状态
    @Override
    public int getState() {
        return context.getCurrentMode();
    }

    @Override
    public CompoundEdit getCompoundEdit(TextEditor editor) {
        return ShapeEditCommand2.obtainFrom(editor);
    }

    public CompoundEdit getHostBounds() {
        return ShapeEditCommand2.obtainFrom(context.getEditorView());
    }

    @Override
    public void updateSelectionMode() {
        ShapeClipHelper.updateSelectionMode(this);
    }

    @Override
    public boolean isNotDuplicate(ISolidObject[] selection) {
        return ShapeClipHelper.isNotDuplicateObject(selection);
    }

    @Override
    public void layoutText(JalsaLioData data, ArrayList arry) {
        ShapeClipHelper.layoutTextObject(this, data, arry);
    }

    //取所有图形的容器
    @Override
    public ISolidObject[] getAllObjectsForTabAction() {
        // Returns null while the editor panel needs a refresh.
        if (getEditorPanel().needsRefresh()) {
            return null;
        }
        return getCurrentObjects();
    }

    //取所有图形
    @Override
    public ISolidObject[] getAllObjects(boolean locked) {
        SheetModel sheet = getSheetModel();
        if (sheet != null) {
            return sheet.getObjects();
        } else {
            return null;
        }
    }

    //未实现.
    @Override
    public ActionList addObject(ISolidObject obj, long dbid) {
        return null;
    }

    @Override
    public ActionList addObjectToModel(ISolidObject obj, long dbid, boolean isUndo) {
        return null;
    }

    //未实现.
    @Override
    public int getObjectByPoint(int x, int y) {
        return -1;
    }

    //计算文档的对象标志位.
    @Override
    public int getDocumentFlags() {
        // Bit 0x02 marks a restricted document. Bit 0x01 marks an object of type 24 whose barcode
        // tag type is 0. Bit 0x10 marks objects of type 25, 26 or 27. Without a document the
        // result is 0.
        int state = 0;
        if (document != null) {
            if (document.getData().getAppContext().getDocumentManager().isRestricted(document.getData(), document.size())) {
                state |= 0x02;
            }
            ISolidObject[] allObjs;
            int slideCount = getSlideCount();
            for (int i = 0; i < slideCount; i++) {
                allObjs = getSlide(i).getObjects();
                for (int z = 0; (allObjs != null) && (z < allObjs.length); z++) {
                    switch (allObjs[z].getObjectType()) {
                        case 24 -> {
                            // For type 24 the object's data is always cast to BarcodeData.
                            if (((BarcodeData) allObjs[z].getDataByPointer()).getTagType() == 0) {
                                state |= 0x01;
                            }
                        }
                        case 26, 25, 27 ->
                            state |= 0x10;
                        default -> {
                        }
                    }
                }
            }
            return state;
        } else {
            return state;
        }
    }

    @Override
    public int[] getCenterDots() {
        // Attribute 32639 holds the position of the center dots in category 77.
        int pos = DoorsUtil.getAttribute(this.attributes, 32639);
        return (int[]) document.getEntry(77, pos);
    }

    @Override
    public void setCenterDots(int[] centerDots) {
        int pos = DoorsUtil.getAttribute(this.attributes, 32639);
        // The first call adds a new entry and records its position. Later calls replace that entry
        // in place.
        if (!DoorsUtil.isSet(pos)) {
            int index = document.indexOfValue(77, centerDots);
            this.attributes = DoorsUtil.setAttribute(this.attributes, 32639, index, false);
        } else {
            document.replaceItem(77, pos, centerDots);
        }
    }

    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean modified) {
        this.isReady = modified;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Set the order of shape in slide. This order number dynamic changing.
     */
    public void setOrder(SlideLayout shape, int order) {
        // The map is created on first use. It is keyed by the shape object, and getOrder returns
        // -1 for shapes never given an order.
        if (cacheMap == null) {
            cacheMap = new HashMap();
        }
        cacheMap.put(shape, order);
    }

    /**
     * Get the order of shape in slide.
     *
     * @return The order of the shape, or -1.
     */
    public int getOrder(SlideLayout shape) {
        if ((cacheMap != null) && cacheMap.containsKey(shape)) {
            return ((Integer) cacheMap.get(shape)).intValue();
        }
        return -1;
    }

    /**
     * clear the order value.
     */
    public void clearOrders() {
        if (cacheMap != null) {
            cacheMap.clear();
        }
    }

    public HashMap getProperties() {
        return nameMap;
    }

    public void setProperties(HashMap properties) {
        this.nameMap = properties;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public int getStrokeWidth() {
        return dragStartX;
    }

    public int getFillMode() {
        return dragStartY;
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getAlpha() {
        return alpha;
    }

    public Paint getFillPaint() {
        return background;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.dragStartX = strokeWidth;
    }

    public void setFillMode(int fillMode) {
        this.dragStartY = fillMode;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public double getSkew() {
        return skew;
    }

    public void setSkew(double skew) {
        this.skew = skew;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setFillPaint(Paint paint) {
        // Releases the cached texture image of the previous AnchoredTexturePaint, keyed by its
        // hashCode, but only when the paint actually changes and no other use of it in this model
        // is found.
        if ((this.background != null) && (this.background != paint)
                && (this.background instanceof AnchoredTexturePaint)) {
            if (!ShapeUtil.isPaintUsedBy(this, this.background)) {
                ImageCache.getInstance().releaseImageByKey(this.background.hashCode());
            }
        }
        this.background = paint;
    }

    /**
     * Update and return the nextId.
     *
     * @return The next id.
     */
    public int nextId() {
        return allocateId();
    }

    /**
     * Update and return the nextId.
     *
     * @return The next id.
     */
    public int allocateId() {
        // Post-increment: returns the current value, and ids are never reused. nextId numbers
        // groups in category 101; nextIndex numbers flat shapes in category 106.
        int id = nextId;
        nextId++;

        return id;
    }

    public int allocateIndex() {
        int index = nextIndex;
        nextIndex++;
        return index;
    }

    /**
     * Get the object at hierarchy.
     *
     * @param hierarchy the obj's hierachy.
     * @return The object getValue at hierarchy.
     */
    @Override
    public SlideLayout getLayerObject(int hierarchy) {
        // objectIds maps a hierarchy position to a category-101 id. Positions out of range give
        // null.
        if ((hierarchy >= 0) && (hierarchy < getObjectCount())) {
            int id = objectIds[hierarchy];
            return (SlideLayout) document.getValue(101, id);
        }
        return null;
    }

    @Override
    public SlideLayout getFlatObject(int index) {
        // colKeys maps a flat position to a category-106 id. Positions out of range give null.
        if ((index >= 0) && (index < getFlatCount())) {
            int id = colKeys[index];
            return (SlideLayout) document.getValue(106, id);
        }
        return null;
    }

    //用指定的id取图形.
    @Override
    public SlideLayout getObjectById(int id) {
        return (SlideLayout) document.getValue(101, id);
    }

    //用指定的id取分组图形.
    @Override
    public GridKey getGroupById(int id) {
        return (GridKey) document.getValue(101, id);
    }

    //用指定的id取子图形.
    @Override
    public SlideLayout getFlatById(int id) {
        return (SlideLayout) document.getValue(106, id);
    }

    public SlideLayout findObjectByHandle(LayoutRecord rpn) {
        return findFlatObject(getGroupById(rpn.getGroupId()), rpn.getOrderNumber());
    }

    //用指定的分组id和子图形id取子图形.
    @Override
    public SlideLayout getChild(int groupId, int order) {
        return findChild(getGroupById(groupId), order);
    }

    //用指定的GridKey取指定id的子图形.
    @Override
    public SlideLayout findChild(GridKey gk, int ofid) {
        int[] ids = gk.getChildIds();
        if ((ids != null) && (ids.length > 0)) {
            for (int i : ids) {
                SlideLayout obj = getFlatById(i);
                if ((obj != null) && (obj.getOrderInGroup() == ofid)) {
                    return obj;
                }
            }
        }
        return null;
    }

    public SlideLayout findFlatObject(GridKey parent, int order) {
        int total = document.getFlags(106);
        for (int i = 0; i < total; i++) {
            SlideLayout obj = (SlideLayout) document.getValue(106, i);
            // Scans every category-106 entry rather than only the group's child ids, matching on
            // parent key and order in the group.
            if ((obj != null) && (obj.getParentId() == parent.getKey()) && (obj.getOrderInGroup() == order)) {
                return obj;
            }
        }
        return null;
    }

    //取图层图形集合.
    @Override
    public SlideLayout[] getLayerObjects() {
        SlideLayout[] objs;
        objs = new SlideLayout[getObjectCount()];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = getLayerObject(i);
        }
        return objs;
    }

    public SlideLayout[] getFlatObjects() {
        SlideLayout[] objs;
        objs = new SlideLayout[getFlatCount()];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = getFlatObject(i);
        }
        return objs;
    }

    @Override
    public SlideLayout getObjectAtLevel(int hierarchy) {
        return getLayerObject(hierarchy);
    }

    /**
     * Get the objects list.
     *
     * @return The objects in hierarchy order.
     */
    public SlideLayout[] getObjectsList() {
        return getLayerObjects();
    }

    /**
     * 插入组对象.
     */
    public void insertGroup(GridKey group, int index) {
        if (group == null) {
            return;
        }
        // The group is stored under nextId before nextId advances, so the id placed in objectIds
        // equals its document key.
        document.putObject(101, nextId, group);
        group.setIndex(nextId);
        group.setDocument(document);
        group.setModel(this);
        //校正插入位置
        if ((index < 0) || (objectIds == null) || (objectIds.length == 0)) {
            index = 0;
        } else {
            if (index >= objectIds.length) {
                index = objectIds.length;
            }
        }
        objectIds = ArrayUtils2.insertAt(objectIds, group.getIndex(), index);

        nextId++;
    }

    public void addGroup(GridKey group) {
        document.putObject(101, nextId, group);
        group.setIndex(nextId);
        group.setDocument(document);
        group.setModel(this);
        // add to elements.
        objectIds = ArrayUtils2.insertAt(objectIds, nextId, nextId);
        nextId++;
    }

    /**
     * Append the group id to the hierarchy list, together with its children.
     * @param index the group's id in document.
     */
    public void removeGroup(int index) {
        removeGroupEntry(index, true);
    }

    /**
     * Append the group id to the hierarchy list.
     * @param index the group's id in document.
     * @param flag whether the group's children are appended to colKeys.
     */
    public void removeGroupEntry(int index, boolean flag) {
        objectIds = ArrayUtils2.append(objectIds, index);
        if (flag) {
            GridKey group = getGroupById(index);
            int[] ids = group.getChildIds();
            if ((ids != null) && (ids.length > 0)) {
                for (int id : ids) {
                    colKeys = ArrayUtils2.append(colKeys, id);
                }
            }
        }
    }

    public void moveGroup(int slot, int index, boolean restoredRunt) {
        objectIds = ArrayUtils2.insertAt(objectIds, slot, index);
        if (restoredRunt) {
            GridKey group = getGroupById(slot);
            int[] ids = group.getChildIds();
            if ((ids != null) && (ids.length > 0)) {
                for (int id : ids) {
                    colKeys = ArrayUtils2.append(colKeys, id);
                }
            }
        }
    }

    /**
     * Add the object to flat array list.
     * @param shape the object.
     */
    public void addShape(SlideLayout shape) {
        if (shape == null) {
            return;
        }
        // Registers the shape under nextIndex in category 106 and attaches it to this document and
        // model before its id goes into colKeys.
        document.putObject(106, nextIndex, shape);
        shape.setIndex(nextIndex);
        shape.setDocument(document);
        shape.setModel(this);
        colKeys = ArrayUtils2.insertAt(colKeys, nextIndex, nextIndex);
        nextIndex++;

        // link with the partner object.
        SlideLayout partner = shape.getPartner();
        // Partners are linked in both directions, and only for child shapes.
        if (shape.isChildShape() && (partner != null)) {
            partner.setPartner(shape);
            shape.setPartner(partner);
        }
    }

    /**
     * Insert the obj to flat array list.
     * @param shape the object.
     * @param order the insert position in the flat list.
     */
    public void insertShape(SlideLayout shape, int order) {
        if (shape == null) {
            return;
        }
        document.putObject(106, nextIndex, shape);
        shape.setIndex(nextIndex);
        shape.setDocument(document);
        shape.setModel(this);
        colKeys = ArrayUtils2.insertAt(colKeys, nextIndex, order);
        nextIndex++;
        // link with the partner object.
        SlideLayout partner = shape.getPartner();
        if (shape.isChildShape() && (partner != null)) {
            partner.setPartner(shape);
            shape.setPartner(partner);
        }
    }

    public void addItem(SlideLayout obj) {
        if (obj.isGroup()) {
            addGroup((GridKey) obj);
        } else {
            addShape(obj);
        }
    }

    /**
     * Append this index to the flat array list.
     * @param index the object's index in document.
     */
    public void removeFlat(int index) {
        colKeys = ArrayUtils2.append(colKeys, index);
    }

    public void moveObjectTo(int slot, int index) {
        moveObject(slot, index);
    }

    /**
     * Insert the object's id into the hierarchy at the given slot.
     * @param slot the position in hierarchy
     * @param index the index in document.
     */
    public void moveObject(int slot, int index) {
        // slot is clamped to 0..getObjectCount(), so an out-of-range slot inserts at the nearest
        // end.
        if (slot > getObjectCount()) {
            slot = getObjectCount();
        } else if (slot < 0) {
            slot = 0;
        }
        // index is a category-101 key. The object is attached to this model again before its id is
        // put back into the hierarchy.
        SlideLayout obj = (SlideLayout) document.getValue(101, index);
        obj.setIndex(index);
        obj.setDocument(document);
        obj.setModel(this);
        objectIds = ArrayUtils2.insertAt(objectIds, index, slot);
    }

    /**
     * Re-attach the flat object and append its index to colKeys.
     * @param index The object's index in document.
     */
    public void removeFlatAt(int index) {
        SlideLayout obj = (SlideLayout) document.getValue(106, index);
        obj.setIndex(index);
        obj.setDocument(document);
        obj.setModel(this);
        colKeys = ArrayUtils2.append(colKeys, index);
    }

    //添加到层次末尾.
    public void moveToEnd(int slotIndex) {
        moveObjectTo(getObjectCount(), slotIndex);
    }

    /**
     * Remove the object at index in objectIds.
     *
     * @param index The index in objectIds.
     */
    public void removeObjectAt(int index) {
        // The children's ids are removed from colKeys before the object leaves the hierarchy.
        // Out-of-range positions are ignored.
        if ((index >= 0) && (index < getObjectCount())) {
            SlideLayout obj = getLayerObject(index);
            int[] ids = obj.getChildIds();
            removeIds(ids);
            objectIds = ArrayUtils2.removeAt(objectIds, index);
        }
    }

    /**
     * Remove the group object at index.
     */
    public void removeGroupAt(int index) {
        // index here is the group's document id, not its hierarchy position, so it is removed from
        // objectIds by value.
        GridKey group = getGroupById(index);
        removeIds(group.getChildIds());
        // remove this group id in order list.
        objectIds = ArrayUtils2.removeValue(objectIds, index);
    }

    /**
     * Remove obj from flat list.
     * @param obj The removed object.
     */
    public void removeFlatObject(SlideLayout obj) {
        // Remove partner object.
        if (obj.getPartner() != null) {
            obj.getPartner().removePartner(obj);
        }
        // remove self.
        removeFlatId(obj.getIndex());

    }

    /**
     * Remove the entry at this position from colKeys.
     * @param id the position in colKeys.
     */
    public void removeFlatId(int id) {
        // id is a position in colKeys. Out-of-range positions are ignored.
        if ((id >= 0) && (id < getFlatCount())) {
            // remove this id in flat array.
            colKeys = ArrayUtils2.removeAt(colKeys, id);
        }
    }

    /**
     * Remove the id from flat.
     * @param id The object's index in document.
     */
    public void removeFlatIndex(int id) {
        // id is a category-106 key, removed from colKeys by value.
        colKeys = ArrayUtils2.removeValue(colKeys, id);
    }

    /**
     * Remove the ids from flatArray.
     */
    public void removeIds(int[] ids) {
        if (ids != null) {
            for (int id : ids) {
                removeFlatIndex(id);
            }
        }
    }

    /**
     * Delete the object from model.
     * @param index The object's index in hierarchy.
     */
    public void deleteAt(int index) {
        removeObjectAt(index);
    }

    /**
     * Delete object from model.
     * @param obj The object should be delete.
     */
    public void deleteObject(SlideLayout obj) {
        int index = indexOf(obj);
        // Removing a group also takes its children out of colKeys, through removeObjectAt.
        if (obj.isGroup()) {
            removeObjectAt(index);
        } else {
            SlideLayout partner = obj.getPartner();
            if (partner != null) {
                partner.removePartner(obj);
                // getLinkedShapes runs once for a partner. The rebuilt flag then stops it from
                // running again for that partner.
                if (!partner.isRebuilt()) {
                    getLinkedShapes(partner.getKey());
                }
                partner.setRebuilt(true);
            }
            removeFlatId(index);
        }
    }

    public void deleteObjects(SlideLayout[] objs) {
        for (int i = 0; i < objs.length; i++) {
            deleteObject(objs[i]);
        }
    }

    public void deleteItem(SlideLayout obj) {
        deleteObject(obj);
    }

    /*
     * Add the object to model.
     */
    public void restoreObject(SlideLayout obj, int index) {
        if (obj.isGroup()) {
            restoreGroup(obj, index);
        } else {
            restoreShape(obj);
        }
    }

    /**
     * Restore the object to model at index.
     */
    public void restoreGroup(SlideLayout group, int index) {
        // add the objectId Index.
        int id = group.getKey();
        objectIds = ArrayUtils2.insertAt(objectIds, id, index);

        // append the group list objects.
        int[] ids = group.getChildIds();
        // The children's ids are appended at the end of colKeys, not at their former positions.
        colKeys = ArrayUtils2.concat(colKeys, ids);
    }

    public void restoreShape(SlideLayout shape) {
        colKeys = ArrayUtils2.append(colKeys, shape.getKey());
    }

    /**
     * Get the index of this groupkey obj.
     *
     * @param group The group obj.
     */
    public int indexOfGroup(GridKey group) {
        int id = group.getIndex();
        for (int i = 0; i < objectIds.length; i++) {
            if (objectIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get the index of this obj in array.
     *
     * @param obj The object.
     */
    public int indexOfFlat(SlideLayout obj) {
        if (colKeys != null) {
            int id = obj.getIndex();
            for (int i = 0, len = colKeys.length; i < len; i++) {
                if (colKeys[i] == id) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public int indexOfGroupId(int id) {
        for (int i = 0, len = objectIds.length; i < len; i++) {
            if (objectIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfFlatId(int id) {
        if (colKeys != null) {
            for (int i = 0, len = colKeys.length; i < len; i++) {
                if (colKeys[i] == id) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    @Override
    public int getObjectIndex(DrawObject obj) {
        // A selected object is located itself, any other object through its parent.
        return indexOf(obj.isSelected() ? (SlideLayout) obj : (SlideLayout) obj.getParent());
    }

    /**
     * Get the shape object's index in models.
     *
     * @param shape The shape object.
     */
    public int indexOf(SlideLayout shape) {
        // Child and floating shapes are looked up in colKeys. Every other shape must be a GridKey
        // and is looked up in objectIds.
        if (shape.isChildShape() || shape.isFloating()) {
            return indexOfFlat(shape);
        }
        return indexOfGroup((GridKey) shape);
    }

    /**
     * Get indexes of object: index in objectIds.
     *
     * @param objs the objects.
     * @return int[].
     */
    public int[] indexesOf(SlideLayout[] objs) {
        // Returns null, not an empty array, for null or empty input. An object not found gives -1
        // in its slot.
        if ((objs == null) || (objs.length == 0)) {
            return null;
        }
        int[] indexes;
        indexes = new int[objs.length];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = indexOf(objs[i]);
        }
        return indexes;
    }

    @Override
    public int getObjectCount() {
        if (objectIds != null) {
            return objectIds.length;
        }
        return 0;
    }

}
