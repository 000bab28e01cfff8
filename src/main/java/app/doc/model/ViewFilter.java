package app.doc.model;

import app.dispatch.Handler2;
import app.dalsavia.RecordStream;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.Document2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Every implementation must supply every member, since none has a default body. KIND_0 to KIND_21
 * are the consecutive ints 0 to 21.
 */
public interface ViewFilter {
    int KIND_0 = 0;
    int KIND_1 = 1;
    int KIND_2 = 2;
    int KIND_3 = 3;
    int KIND_4 = 4;
    int KIND_5 = 5;
    int KIND_6 = 6;
    int KIND_7 = 7;
    int KIND_8 = 8;
    int KIND_9 = 9;
    int KIND_10 = 10;
    int KIND_11 = 11;
    int KIND_12 = 12;
    int KIND_13 = 13;
    int KIND_14 = 14;
    int KIND_15 = 15;
    int KIND_16 = 16;
    int KIND_17 = 17;
    int KIND_18 = 18;
    int KIND_19 = 19;
    int KIND_20 = 20;
    int KIND_21 = 21;

    void setTable(Hashtable table);

    Hashtable getTable();

    void setStates(boolean first, boolean second, boolean third, boolean fourth);

    Object resolve(int first, int second, int third, int fourth);

    /**
     * Takes the same four ints as resolve, plus the Document2 to resolve in.
     */
    Object resolveIn(Document2 document, int first, int second, int third, int fourth);

    ViewFilter getBase();

    int getKind();

    /**
     * Takes a short, the same type getType returns; forIndex takes an int.
     */
    ViewFilter forType(short type);

    ViewFilter forIndex(int index);

    void setParent(ViewFilter parent);

    long getHandle();

    void setMatrix(int[][] matrix, int index);

    int[][] getMatrix(int index);

    void setRanges(int[][] ranges);

    int[][] getRanges();

    int[][] getSpans();

    void setSpans(int[][] spans);

    void setBlocks(int[][] blocks);

    int[][] getBlocks();

    void setAreas(int[][] areas);

    int[][] getAreas();

    void setOffsets(int[][] offsets);

    int[][] getOffsets();

    void setPositions(int[][] positions);

    int[][] getPositions();

    void setIndexPairs(int[][] pairs);

    int[][] getIndexPairs();

    void setSegments(int[][] segments);

    long[][] getLongMatrix();

    void setLongMatrix(long[][] matrix);

    /**
     * These collections are raw types, so the compiler checks no element type.
     */
    ArrayList getItems();

    void setItems(ArrayList items);

    ArrayList getEntries();

    void setEntries(ArrayList entries);

    int getLevel();

    void setLevel(int level);

    boolean isActive();

    void setActive(boolean active);

    boolean isLocked();

    void setLocked(boolean locked);

    boolean isModified();

    void setModified(boolean modified);

    boolean isHidden();

    void setHidden(boolean hidden);

    int[][] getRowSpans();

    int[][] getColumnSpans();

    void setColumnSpans(int[][] spans);

    int[][] getCellSpans();

    Object getAttribute(int index);

    void addAttribute(Object attribute);

    long getStartOffset();

    long getEndOffset();

    long getCaretOffset();

    int getCount();

    void setCount(int count);

    short getType();

    Document2 getDocument();

    void setDocument(Document2 document);

    boolean isSorted();

    boolean isFiltered();

    boolean isGrouped();

    boolean isPivot();

    boolean isLinked();

    boolean isProtected();

    boolean isShared();

    boolean isReadOnly();

    boolean isDirty();

    boolean isExpanded();

    boolean isCollapsed();

    boolean isSelected();

    boolean isEditable();

    boolean isPrintable();

    boolean isCalculated();

    boolean isValidated();

    boolean isFormatted();

    boolean isMerged();

    boolean isOutlined();

    void setOption(int option, boolean value);

    TextRun[] getRuns(DocumentModel model, int[][] ranges);

    int[][] getBoundaries();

    ViewFilter[] getChildren();

    ArrayList getRows();

    void setRows(ArrayList rows);

    ArrayList getColumns();

    void setColumns(ArrayList columns);

    ArrayList getFields();

    void setFields(ArrayList fields);

    ArrayList getConditions();

    void setConditions(ArrayList conditions);

    ArrayList getCriteria();

    void setCriteria(ArrayList criteria);

    ArrayList getGroups();

    void setGroups(ArrayList groups);

    ArrayList getFormats();

    void setFormats(ArrayList formats);

    ArrayList getStyles();

    void setStyles(ArrayList styles);

    void setLabels(ArrayList labels);

    ArrayList getLabels();

    int getRowIndex();

    int getColumnIndex();

    String getName();

    void setName(String name);

    ViewFilter[] getSources();

    void setSources(ViewFilter[] sources);

    ViewFilter[] getTargets();

    void setHandlers(Handler2[] handlers);

    void setSizes(int[][] sizes);

    int[][] getSizes();

    String[] getKeys();

    String[] getValues();

    void setKeys(String[] keys);

    void setValues(String[] values);

    /**
     * The value comes before the index here, while isEnabled takes only the index; setMatrix also
     * takes the index last.
     */
    void setEnabled(boolean enabled, int index);

    boolean isEnabled(int index);

    int getMode();

    void setMode(int mode);

    int getDefaultMode();

    boolean isDefault();

    int[] getIndices();

    void setIndices(int[] indices);

    boolean isAutomatic();

    void setAutomatic(boolean automatic);

    ArrayList getMembers();

    void setMembers(ArrayList members);

    boolean isVisible();

    void setVisible(boolean visible);

    boolean isOpen();

    void setOpen(boolean open);

    boolean isCached();

    void setCached(boolean cached);

    boolean isPending();

    void setPending(boolean pending);

    long[] getAddresses();

    void setAddresses(long[] addresses);

    int[] getOrder();

    void setOrder(int[] order);

    /**
     * The three adjust methods take the same DoorData, index and flags as load.
     */
    void adjustAfterOpen(DoorData data, int index, int flags);

    void adjustAfterSave(DoorData data, int index, int flags);

    void adjustBeforeSave(DoorData data, int index, int flags);

    long computeOffset(int first, int second, int third, int fourth, long base);

    void load(DoorData data, int index, int flags);

    /**
     * Object's own clone is protected; redeclaring it here makes it callable through this
     * interface.
     */
    Object clone();

    /**
     * This overload copies between a source and a target DoorData, each with its own index, and
     * returns a DoorsObject.
     */
    DoorsObject clone(DoorData source, int sourceIndex, DoorData target, int targetIndex, int flags);

    byte[] getBytes(DoorData data, int index);

    long getSize();

    long getStamp(int index);

    int getDoorsObjectType();

    int getInternalType();

    void copyTo(DoorData source, int sourceIndex, DoorData target, int targetIndex, int first, int second);

    void attach(DoorData data, int index, Document2 document, int documentIndex);

    void setSize(long size);

    /**
     * Declares IOException, so every caller must handle or rethrow it. The result is a long.
     */
    long write(RecordStream stream, long position, DoorData data, int index, int flags) throws IOException;

    long[] getMarkers();

    void setMarkers(long[] markers);

    boolean isSaved();

    void setSaved(boolean saved);

    long getTimestamp();

    void setTimestamp(long timestamp);

    void setVersion(long version);

    long getVersion();

    int getStartIndex();

    int getEndIndex();

    int getCurrentIndex();

    void setIndexRange(int start, int end);

    void setCurrentIndex(int index);

    void addRecords(ArrayList records);

    void setLookup(HashMap lookup);

    ArrayList getRecords();

    void setRecords(ArrayList records);

    HashMap getProperties();

    void setProperties(HashMap properties);

    ArrayList getCells();

    void setCells(ArrayList cells);

    ArrayList getLinks();

    void setLinks(ArrayList links);

    ArrayList getNotes();

    void setNotes(ArrayList notes);

    void setUpdating(boolean updating);

    ArrayList getResults();

    void setResults(ArrayList results);

    long[][] getRangeTable();

    void setRangeTable(long[][] table);

    ArrayList getHistory();

    void setHistory(ArrayList history);

    Vector getElements();

    void setElements(Vector elements);

    int[] getWidths();

    void setWidths(int[] widths);

    int getFlags();

    long[][] getAddressTable();

    void setAddressTable(long[][] table);

    int getAttrType();

    int getDepth();

    int getState();

    Vector getChanges();

    void setChanges(Vector changes);

    long getIdentifier();

    void setState(int state);

    ArrayList getInputs();

    void setInputs(ArrayList inputs);

    ArrayList getOutputs();

    void setOutputs(ArrayList outputs);

    ArrayList getTokens();

    void setTokens(ArrayList tokens);

    int getLimit();

    void setLimit(int limit);

    void reset();
}
