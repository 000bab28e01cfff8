/*
 * Holds the shared state of a shape reader for one document: lookup tables from ids, names, keys,
 * tags and indexes to shapes, strings or numbers, lists of pending shapes and of draw order, a
 * style stream, a chart theme and seven attribute-table ids. Most collections are created on their
 * first put, so until then the getters return null or -1, or a new empty list. initAttributeIds
 * must run before the attribute id getters return anything but zero. clearAll undoes the attribute
 * flags while the table is still held, then drops every collection.
 */
package app.drawing.reader;

import app.core.io.DataStream;
import app.document.format.FileInfoBlock;
import app.office.ooxml.ChartTheme;
import app.shape.ShapeUtil;
import emo.doors.AttrTable;
import emo.doors.IntObjectTable;
import emo.interfaces.graphics.ISolidObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class ShapeContext {

    /**
     * Shapes by numeric id, with boxed Integer keys; putShapeById moves a clashing id to id +
     * 65536.
     */
    private HashMap shapesById;
    /**
     * Id-to-id mappings, which follow the same clash rule as shapesById.
     */
    private HashMap idMappings;
    private ArrayList pendingShapes;
    private ArrayList drawOrder;
    private ArrayList shapeList;
    private HashMap shapesByName;
    private HashMap extraMap;
    private IntObjectTable indexNames;
    private Hashtable tagIndex;
    private IntObjectTable intValues;
    /**
     * Four-slot array that getSlotIds hands out by reference.
     */
    private int[] slotIdArray;

    /**
     * Public, and left untouched by clearAll, unlike the collections.
     */
    public FileInfoBlock styleSheet;

    private int fillAttId;
    private int lineAttId;
    private int reflectAttId;
    private int shadowAttId;
    private int threeDAttId;
    private int textAttId;
    private int shareAttId;

    /**
     * Table given to initAttributeIds; applyAttributeIds does nothing while this is null.
     */
    private AttrTable document;

    private DataStream styleSource;
    private HashMap labelsByObject;

    private HashMap namedShapes;

    private HashMap shapesByKey;
    private ChartTheme chartStyle;
    public int defaultZoom = 75;

    /**
     * The same array is returned on every call until clearAll drops it, so all callers share and
     * write into one set of four zero-initialised slots.
     */
    public int[] getSlotIds() {
        if (this.slotIdArray == null) {
            this.slotIdArray = new int[4];
        }
        return this.slotIdArray;
    }

    public void putNamedShape(String name, ISolidObject shape) {
        if (name == null) {
            return;
        }
        if (shapesByName == null) {
            shapesByName = new HashMap();
        }
        shapesByName.put(name, shape);
    }

    public ISolidObject getNamedShape(String name) {
        if (shapesByName == null) {
            return null;
        }
        return (ISolidObject) shapesByName.get(name);
    }

    /**
     * There is only one clash level: a third shape with the same id also goes to id + 65536 and
     * replaces the second. For id 5 the keys used are 5 and then 65541.
     */
    public void putShapeById(int id, ISolidObject shape) {
        if (shapesById == null) {
            shapesById = new HashMap();
        }
        // a duplicate id is stored under id + 65536
        if (shapesById.containsKey(id)) {
            id += 65536;
            shapesById.put(id, shape);
        } else {
            shapesById.put(id, shape);
        }
    }

    /**
     * Removes only the entry under the plain id; a clashing shape stored under id + 65536 stays in
     * the map.
     */
    public void removeShapeById(int id) {
        if (shapesById == null) {
            return;
        }
        if (shapesById.containsKey(id)) {
            shapesById.remove(id);
        }
    }

    /**
     * Uses the same clash rule as putShapeById, so the ids 7, 7 and 7 fill keys 7 and 65543, and
     * 65543 keeps the last value.
     */
    public void putIdMapping(Integer id, Integer shape) {
        if (idMappings == null) {
            idMappings = new HashMap();
        }
        if (idMappings.containsKey(id)) {
            int idVal = id;
            idVal += 65536;
            idMappings.put(idVal, shape);
        } else {
            idMappings.put(id, shape);
        }
    }

    /**
     * Drops the map itself, so getShapeById returns null until the next putShapeById starts a
     * fresh one.
     */
    public void clearShapeById() {
        if (shapesById != null) {
            shapesById.clear();
            shapesById = null;
        }
    }

    public void clearIdMapping() {
        if (idMappings != null) {
            idMappings.clear();
            idMappings = null;
        }
    }

    /**
     * putShapeById stores boxed Integer keys, so the Integer argument matches them by value; a
     * clashing shape must be fetched with id + 65536.
     */
    public ISolidObject getShapeById(Integer id) {
        if (shapesById == null) {
            return null;
        }
        return (ISolidObject) shapesById.get(id);
    }

    public Integer getIdMapping(Integer id) {
        if (idMappings == null) {
            return null;
        }
        return (Integer) idMappings.get(id);
    }

    public void putShapeByKey(Object key, ISolidObject shape) {
        if (shapesByKey == null) {
            shapesByKey = new HashMap();
        }
        shapesByKey.put(key, shape);
    }

    public ISolidObject getShapeByKey(Object key) {
        if (shapesByKey == null) {
            return null;
        }
        return (ISolidObject) shapesByKey.get(key);
    }

    public ArrayList getPendingShapes() {
        if (pendingShapes == null) {
            pendingShapes = new ArrayList();
        }
        return pendingShapes;
    }

    public ArrayList getShapeList() {
        if (shapeList == null) {
            shapeList = new ArrayList();
        }
        return shapeList;
    }

    public void addToDrawOrder(Integer order) {
        if (drawOrder == null) {
            drawOrder = new ArrayList();
        }
        drawOrder.add(order);
    }

    public ArrayList getDrawOrder() {
        return drawOrder;
    }

    public HashMap getExtraMap() {
        if (extraMap == null) {
            extraMap = new HashMap();
        }
        return extraMap;
    }

    /**
     * Registers seven attribute entries in the table, each with key -32766 set to a default index
     * from ShapeUtil. It keeps the returned ids, then flags them through applyAttributeIds(false).
     */
    public void initAttributeIds(AttrTable attr) {
        this.document = attr;
        int[] ids = ShapeUtil.createAttrIndexes(attr);
        this.fillAttId = attr.setAttribute(268435479, -1, -32766, ids[0]);
        this.lineAttId = attr.setAttribute(268435483, -1, -32766, ids[1]);
        this.reflectAttId = attr.setAttribute(268435479, -1, -32766, ids[1]);
        this.shadowAttId = attr.setAttribute(268435481, -1, -32766, ids[2]);
        this.threeDAttId = attr.setAttribute(268435480, -1, -32766, ids[3]);
        this.textAttId = attr.setAttribute(268435474, -1, -32766, ids[5]);
        this.shareAttId = attr.setAttribute(268435471, -1, -32766, ids[4]);
        applyAttributeIds(false);
    }

    /**
     * Sets or clears the library flag on each stored id; disable is false right after
     * initAttributeIds and true from clearAll. Returns at once when the fill id is not positive,
     * which includes before initAttributeIds has run, or when the table is gone.
     */
    public void applyAttributeIds(boolean disable) {
        if (fillAttId <= 0 || document == null) {
            return;
        }
        document.setLibFlag(268435479, fillAttId, disable);
        document.setLibFlag(268435483, lineAttId, disable);
        document.setLibFlag(268435479, reflectAttId, disable);
        document.setLibFlag(268435481, shadowAttId, disable);
        document.setLibFlag(268435480, threeDAttId, disable);
        document.setLibFlag(268435474, textAttId, disable);
        document.setLibFlag(268435471, shareAttId, disable);
        document.setLibFlag(268435479, fillAttId, disable);
        document.setLibFlag(268435483, lineAttId, disable);
        document.setLibFlag(268435479, reflectAttId, disable);
        document.setLibFlag(268435481, shadowAttId, disable);
        document.setLibFlag(268435480, threeDAttId, disable);
        document.setLibFlag(268435474, textAttId, disable);
        document.setLibFlag(268435471, shareAttId, disable);
    }

    public AttrTable getDocument() {
        return document;
    }

    public int getFillAttId() {
        return fillAttId;
    }

    public int getLineAttId() {
        return lineAttId;
    }

    public int getReflectAttId() {
        return reflectAttId;
    }

    public int getShadowAttId() {
        return shadowAttId;
    }

    public int getThreeDAttId() {
        return threeDAttId;
    }

    public int getTextAttId() {
        return textAttId;
    }

    public int getShareAttId() {
        return shareAttId;
    }

    /**
     * The table is created even for a null or empty name, which is then ignored; a repeated name
     * replaces its earlier id.
     */
    public void putTag(String tagName, int tagId) {
        if (tagIndex == null) {
            tagIndex = new Hashtable();
        }
        if (tagName == null) {
            return;
        } else if (tagName.length() < 1) {
            return;
        }
        tagIndex.put(tagName, tagId);
    }

    /**
     * Returns -1 for an unknown name or before any tag exists. Once the table exists, a null name
     * throws NullPointerException, since Hashtable rejects null keys.
     */
    public int getTag(String tagName) {
        int result = -1;
        if (tagIndex != null) {
            if (tagIndex.get(tagName) != null) {
                result = (Integer) tagIndex.get(tagName);
            }
        }
        return result;
    }

    /**
     * Negative indexes are ignored, but the table is still created by the call.
     */
    public void putIndexName(int index, String value) {
        if (this.indexNames == null) {
            this.indexNames = new IntObjectTable();
        }
        if (index <= -1) {
            return;
        }
        this.indexNames.put(index, value);
    }

    public int[] getIndexNames() {
        if (this.indexNames == null) {
            return null;
        }
        return this.indexNames.keys();
    }

    public String getIndexName(int index) {
        if (this.indexNames == null) {
            return null;
        }
        return (String) this.indexNames.get(index);
    }

    /**
     * Parses the string that putIndexName stored, so "12" gives 12. -1 means nothing is stored,
     * and stored text that is not an integer makes Integer.parseInt throw NumberFormatException.
     */
    public int getIndexInt(int index) {
        if (this.indexNames == null) {
            return -1;
        }
        Object obj = this.indexNames.get(index);
        if (obj == null) {
            return -1;
        }
        return Integer.parseInt((String) obj);
    }

    public void putIndexValue(int index, Integer value) {
        if (intValues == null) {
            intValues = new IntObjectTable();
        }
        if (index <= -1) {
            return;
        }
        intValues.put(index, value);
    }

    /**
     * Unboxes the stored Integer; -1 stands for no table or no entry, so a stored -1 reads the
     * same as a missing entry.
     */
    public int getIndexValue(int index) {
        if (intValues == null) {
            return -1;
        }
        Object obj = intValues.get(index);
        if (obj == null) {
            return -1;
        }
        return (Integer) obj;
    }

    public void setStyleSource(DataStream stream) {
        this.styleSource = stream;
    }

    public DataStream getStyleSource() {
        return this.styleSource;
    }

    public void putLabel(ISolidObject obj, String text) {
        if (labelsByObject == null) {
            labelsByObject = new HashMap();
        }
        labelsByObject.put(obj, text);
    }

    /**
     * Null until putLabel has run once; getReverseLabels likewise stays null until putReverseLabel
     * runs, and both maps take a shape object to a string.
     */
    public HashMap getLabels() {
        return labelsByObject;
    }

    public HashMap getReverseLabels() {
        return namedShapes;
    }

    public void putReverseLabel(ISolidObject obj, String text) {
        if (namedShapes == null) {
            namedShapes = new HashMap();
        }
        namedShapes.put(obj, text);
    }

    public void setChartStyle(ChartTheme imageStyleData) {
        this.chartStyle = imageStyleData;
    }

    public ChartTheme getChartStyle() {
        return chartStyle;
    }

    /**
     * applyAttributeIds(true) has to come first, because once document is null below it would
     * return without clearing the flags. styleSheet, styleSource, defaultZoom and the seven
     * attribute ids are left as they are; later calls to applyAttributeIds stay no-ops only
     * because document is null.
     */
    public void clearAll() {
        applyAttributeIds(true);
        if (shapesById != null) {
            shapesById.clear();
            shapesById = null;
        }
        if (idMappings != null) {
            idMappings.clear();
            idMappings = null;
        }
        if (pendingShapes != null) {
            pendingShapes.clear();
            pendingShapes = null;
        }
        if (drawOrder != null) {
            drawOrder.clear();
            drawOrder = null;
        }
        if (shapeList != null) {
            shapeList.clear();
            shapeList = null;
        }
        if (shapesByKey != null) {
            shapesByKey.clear();
            shapesByKey = null;
        }
        if (shapesByName != null) {
            shapesByName.clear();
            shapesByName = null;
        }
        if (extraMap != null) {
            extraMap.clear();
            extraMap = null;
        }
        if (indexNames != null) {
            indexNames.clear();
            indexNames = null;
        }
        if (tagIndex != null) {
            tagIndex.clear();
            tagIndex = null;
        }
        if (intValues != null) {
            intValues.clear();
            intValues = null;
        }
        if (labelsByObject != null) {
            labelsByObject.clear();
            labelsByObject = null;
        }
        if (namedShapes != null) {
            namedShapes.clear();
            namedShapes = null;
        }
        slotIdArray = null;
        document = null;
        chartStyle = null;
    }
}
