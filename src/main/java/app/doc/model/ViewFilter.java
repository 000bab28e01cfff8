/*
 * Describes a node in a tree of ViewFilter objects that also carries many separate tables: int[][]
 * record sets, long[][] grids, ArrayList and Vector lists, String arrays, ints, longs and boolean
 * flags, mostly stored and read through get/set pairs. Beyond storage it declares lookups keyed by
 * four ints, parameterless flag queries, and a group of operations that take a DoorData with an
 * int index, among them apply, the adjust methods, a cloning overload, blend, getBytes and
 * writeSegment, which writes to a RecordStream.
 */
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

public interface ViewFilter {
    /**
     * Twenty-two constants from 0 to 21, each equal to the number in its name.
     */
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

    /**
     * Takes a java.util.Hashtable, which rejects null keys and values.
     */
    void setPropTable(Hashtable table);

    Hashtable getPropTable();

    void setParagraphFlags(boolean first, boolean second, boolean third, boolean fourth);

    Object resolve(int first, int second, int third, int fourth);

    /**
     * Takes the same four ints as resolve, plus the Document2 to look in.
     */
    Object getBinderObject(Document2 document, int first, int second, int third, int fourth);

    /**
     * With getChild, getChildCount and addChild this links each node to a parent and to indexed
     * children, forming a tree of ViewFilter objects.
     */
    ViewFilter getParent();

    int getChildCount();

    /**
     * Takes a short, the same type getType returns; getChild takes an int.
     */
    ViewFilter findChild(short type);

    ViewFilter getChild(int index);

    void addChild(ViewFilter child);

    long getTextLength();

    void setRecords(int[][] matrix, int index);

    int[][] getRecords(int index);

    void setRanges(int[][] ranges);

    int[][] getRanges();

    int[][] getType4Records();

    void setType4Records(int[][] spans);

    void setType2Records(int[][] blocks);

    int[][] getType2Records();

    void setType0Records(int[][] areas);

    int[][] getType0Records();

    void setType3Records(int[][] offsets);

    int[][] getType3Records();

    void setType6Records(int[][] positions);

    int[][] getType6Records();

    void setType25Records(int[][] pairs);

    int[][] getType25Records();

    /**
     * Its getter, getType20Records, is declared further down, after getOption4.
     */
    void setType20Records(int[][] segments);

    /**
     * Holds long values in rows, unlike the int[][] record tables around it.
     */
    long[][] getLongTable();

    void setLongTable(long[][] matrix);

    ArrayList getSortList();

    void setSortList(ArrayList items);

    ArrayList getAuxList();

    void setAuxList(ArrayList entries);

    int getCount();

    void setCount(int level);

    boolean getOption1();

    void setOption1(boolean active);

    boolean getOption2();

    void setOption2(boolean locked);

    boolean getOption3();

    void setOption3(boolean modified);

    boolean isHidden();

    void setHidden(boolean hidden);

    boolean getOption4();

    void setOption4(boolean flag);

    int[][] getType20Records();

    int[][] collectRecords();

    void setPrimaryRecords(int[][] spans);

    /**
     * Named differently from setPrimaryRecords, but both use int[][].
     */
    int[][] getPrimaryRecordArray();

    Object getItem(int index);

    void addItem(Object attribute);

    long getLength();

    long getLengthB();

    long getCachedTime();

    int getLayoutMode();

    void setLayoutMode(int count);

    short getType();

    Document2 getDataBinder();

    void setDataBinder(Document2 document);

    /**
     * Parameterless boolean queries run from here to hasFlag16; each one's condition is left to
     * the implementer.
     */
    boolean hasFlag3Or4();

    boolean isGroupFlag1();

    boolean isGroupFlag9();

    boolean isGroupFlag0();

    boolean isGroupFlag19();

    boolean isGroupFlag0And2();

    boolean isGroupFlag4();

    boolean isGroupFlag7();

    boolean hasFlag8();

    boolean hasFlag10();

    boolean hasFlag12();

    boolean hasFlag20();

    boolean hasFlag17Or18();

    boolean hasFlag13();

    boolean hasType2Records();

    boolean hasFlag11();

    boolean hasFlag14();

    boolean hasFlag15();

    boolean hasFlag16();

    /**
     * Takes an int selecting a flag and its new value; this signature alone does not tie an option
     * to any of the queries above.
     */
    void setFlag(int option, boolean value);

    /**
     * Takes a DocumentModel and an int[][] and returns a TextRun array, the same run type
     * LayoutOps works with.
     */
    TextRun[] buildTextRuns(DocumentModel model, int[][] ranges);

    int[][] getMergedRecords();

    ViewFilter[] getAllChildNodes();

    ArrayList getListC();

    void setListC(ArrayList rows);

    ArrayList getListH();

    void setListH(ArrayList columns);

    ArrayList getListD();

    void setListD(ArrayList fields);

    ArrayList getListE();

    void setListE(ArrayList conditions);

    ArrayList getListF();

    void setListF(ArrayList criteria);

    ArrayList getListG();

    void setListG(ArrayList groups);

    ArrayList getTailList1();

    void setTailList1(ArrayList formats);

    ArrayList getTailList2();

    void setTailList2(ArrayList styles);

    void setCollectedList(ArrayList labels);

    ArrayList getCollectedList();

    int getStartPos();

    int getEndPos();

    String getText();

    void setText(String name);

    ViewFilter[] getExtraNodes();

    void setExtraNodes(ViewFilter[] sources);

    ViewFilter[] getChildNodes();

    /**
     * Takes Handler2[], not the ViewFilter[] that getChildNodes returns.
     */
    void setChildNodes(Handler2[] handlers);

    void setTypeMinus17Records(int[][] sizes);

    int[][] getTypeMinus17Records();

    String[] getNamesE();

    String[] getNamesF();

    void setNamesE(String[] keys);

    void setNamesF(String[] values);

    /**
     * The value comes before the index here, while hasStyleBit takes only the index; setRecords also
     * takes the index last.
     */
    void setStyleBit(boolean enabled, int index);

    boolean hasStyleBit(int index);

    int getIndex();

    void setIndex(int mode);

    int getIdentityHash();

    boolean getStateFlag();

    int[] getAttrIndexes();

    void setAttrIndexes(int[] indices);

    boolean isFirstFlag();

    void setFirstFlag(boolean automatic);

    ArrayList getFlagList();

    void setFlagList(ArrayList members);

    boolean isThirdFlag();

    void setThirdFlag(boolean visible);

    boolean isSecondFlag();

    void setSecondFlag(boolean open);

    boolean isFourthFlag();

    void setFourthFlag(boolean cached);

    boolean isReadOnly();

    void setReadOnly(boolean pending);

    long[] getRangeArray();

    void setRangeArray(long[] addresses);

    int[] getIndexArray();

    void setIndexArray(int[] order);

    /**
     * The three adjust methods take the same DoorData, index and flags as apply.
     */
    void adjustAfterOpen(DoorData data, int index, int flags);

    void adjustAfterSave(DoorData data, int index, int flags);

    void adjustBeforeSave(DoorData data, int index, int flags);

    /**
     * Takes four ints in the same shape as resolve, plus a long, and returns a long.
     */
    long getCountOf(int first, int second, int third, int fourth, long base);

    void apply(DoorData data, int index, int flags);

    /**
     * Overloaded: this form returns Object, while the one below returns a DoorsObject and takes a
     * source DoorData and index, a target DoorData and index, and int flags.
     */
    Object clone();

    DoorsObject clone(DoorData source, int sourceIndex, DoorData target, int targetIndex, int flags);

    byte[] getBytes(DoorData data, int index);

    long getSentinel();

    long getLongValue(int index);

    int getDoorsObjectType();

    int getInternalType();

    /**
     * Takes the same source and target DoorData and index pairs as the five-argument clone,
     * followed by two ints.
     */
    void blend(DoorData source, int sourceIndex, DoorData target, int targetIndex, int first, int second);

    /**
     * Takes a DoorData and index, then a Document2 and its own index.
     */
    void attachTo(DoorData data, int index, Document2 document, int documentIndex);

    /**
     * Differs from setTimeStamp below only in the case of one letter; both take a long, so a call
     * to the wrong one still compiles.
     */
    void setTimestamp(long size);

    /**
     * Declared to throw IOException; takes a long position with the DoorData, index and flags, and
     * returns a long.
     */
    long writeSegment(RecordStream stream, long position, DoorData data, int index, int flags) throws IOException;

    long[] getTimeList();

    /**
     * Takes a long[] of the same type getTimeList returns.
     */
    void copyTimeList(long[] markers);

    boolean getFlagT();

    void setFlagT(boolean saved);

    long getTimeStamp();

    void setTimeStamp(long timestamp);

    void setTimeOffset(long version);

    long getTimeOffset();

    int getRangeStart();

    int getExtraCount();

    int getLimit();

    void setRange(int start, int end);

    void setLimit(int index);

    void setIgnoreList(ArrayList records);

    void setMapTable(HashMap lookup);

    ArrayList getOtherList();

    void setOtherList(ArrayList records);

    HashMap getFlavorMap();

    void setFlavorMap(HashMap properties);

    ArrayList getPending();

    void setPending(ArrayList cells);

    ArrayList getBaseList();

    void setBaseList(ArrayList links);

    ArrayList getJointList();

    void setJointList(ArrayList notes);

    void setActiveFlag(boolean updating);

    ArrayList getListL();

    void setListL(ArrayList results);

    long[][] getLongGrid();

    void setLongGrid(long[][] table);

    ArrayList getListK();

    void setListK(ArrayList history);

    /**
     * Uses java.util.Vector, as getExtraVector does, while most lists here are ArrayList.
     */
    Vector getShapeVector();

    void setShapeVector(Vector elements);

    int[] getPairValues();

    void setPairValues(int[] widths);

    int getListKind();

    long[][] getLongPairTable();

    void setLongPairTable(long[][] table);

    int getAttrType();

    int getLevel();

    int getDocCount();

    Vector getExtraVector();

    void setExtraVector(Vector changes);

    /**
     * Returns a long, while setCountExtra takes an int.
     */
    long getCountExtra();

    void setCountExtra(int state);

    ArrayList getListU();

    void setListU(ArrayList inputs);

    ArrayList getListV();

    void setListV(ArrayList outputs);

    ArrayList getListW();

    void setListW(ArrayList tokens);

    int getMaxLength();

    void setMaxLength(int limit);

    void reset();
}
