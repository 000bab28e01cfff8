/*
 * Represents a table shape whose row, column, cell and extra style arrays live in a shared
 * DoorData model and are recorded here only as start and count ranges within the cell slot. Row,
 * column and cell line-break arrays and packed style ranges are kept as keyed entries in the
 * inherited attributes array. The transient mode, set by adjustAfterOpen, picks which model slots
 * are used and how entries are read and stored. insertShape releases any previous ranges before
 * storing new ones, and resetAll, disposeState and apply release the model entries and caches.
 * clone copies every range into the target model, remapping styles between attribute tables and
 * packing the ranges back to back.
 */
package app.props;

import doc.api.DocumentView;
import app.doc.table.api.CharacterRun;
import app.chart.style.ColorPalette;
import app.shape.draw.ArrayUtils2;
import app.shape.draw.ShapeUtil;
import sheet.edit.Command;
import app.command2.ArraySetCommand;
import game.commonkit.AttrStyleApplier;
import emo.doors.Anchored;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.system.AppContext2;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * 表格类Shape
 */
public class TableObject
        extends DoorObject
        implements DocumentView, Anchored {

    /**
     * Also written directly by setZoomLevel; clone resets it to -1 so the copy looks up its style
     * set again.
     */
    private int objectIndex = -1; // index of the style set in the value list (view mode 2)

    /**
     * Written by setCurrentPage and returned by getPageCount; clone resets it to -1.
     */
    private int styleIndex = -1;

    /**
     * Written by setSelectionStart and returned by getCurrentPage; clone resets it to -1.
     */
    private int formatIndex = -1;

    /**
     * 表格标题
     */
    private String title;

    /**
     * table row style table row start
     */
    private int rowStart;

    /**
     * the number of row styles
     */
    private int rowCount;

    /**
     * table column style table column start
     */
    private int colStart;

    /**
     * the number of column styles
     */
    private int colCount;

    /**
     * table cell styles start
     */
    private int cellStart;

    /**
     * the number of table cell styles
     */
    private int cellCount;

    /**
     * extra cell styles start
     */
    private int extraStart;

    /**
     * the number of extra cell styles
     */
    private int extraCount;

    /**
     * the document data holding the table's styles
     */
    private transient DoorData model;

    /**
     * Written by setSelectionEnd and returned by getSelectionStart; clone resets it to -1.
     */
    private int spanIndex = -1;

    /**
     * Attribute table the style arrays refer to; clone uses it as the source table when remapping
     * row, column, cell and extra styles.
     */
    private transient AttrTable context;

    /**
     * Created on first use as a two-level cache: id maps to a Hashtable keyed by index, whose
     * values are the HashMaps given to applyAttributes.
     */
    private transient Hashtable nestedMaps;

    /**
     * Created on first use as a cache of CharacterRun objects keyed by index; runs dropped from it
     * are cleared first.
     */
    private transient Hashtable attachments;

    private transient AppContext2 resource;

    /**
     * Transient, so it is 0 after deserialization until adjustAfterOpen sets it. 0 selects slots
     * 37 and 39 with getAt reads and getFlags/putObject stores; any other value selects slots 125
     * and 127 with getEntry reads and indexOfValue; 2 also keeps the style set inside the model.
     */
    private transient int mode;

    /**
     * Style set used when mode is not 2; getStyleSet fills it with preset 0 on first use, and
     * clones share it by reference.
     */
    private transient ColorPalette localObject;

    @Override
    public void refresh() {
        // Delegates to AttrStyleApplier with phase 0, passing this table.
        AttrStyleApplier.runPhase(this, 0);
    }

    @Override
    public short[] getLineOffsets(int type, int line) {
        int pos = getCellSlot();
        switch (type) {
            case 0:
                if (line >= 0 && line < rowCount) {
                    return mode == 0 ? (short[]) model.getAt(pos, rowStart
                            + line) : (short[]) model.getEntry(pos, rowStart
                            + line);
                }
                break;
            case 1:
                if (line >= 0 && line < colCount) {
                    short[] rowLineOff = mode == 0 ? (short[]) model.getAt(pos,
                            colStart + line) : (short[]) model.getEntry(pos,
                            colStart + line);
                    return rowLineOff;
                }
                break;
            case 2:
                if (line >= 0 && line < cellCount) {
                    return mode == 0 ? (short[]) model.getAt(pos, cellStart
                            + line) : (short[]) model.getEntry(pos, cellStart
                            + line);
                }
                break;
            case 3:
                if (line >= 0 && line < extraCount) {
                    return mode == 0 ? (short[]) model.getAt(pos, extraStart
                            + line) : (short[]) model.getEntry(pos, extraStart
                            + line);
                }
                break;
        }
        return null;
    }

    /**
     * Resets the table and stores its title and style ranges.
     */
    @Override
    public void insertShape(String title, int rowStart, int rowCount,
                            int colStart, int colCount, int cellStart,
                            int cellCount, int extraStart, int extraCount) {
        // Must run before the fields are overwritten, since resetAll nulls the model entries of
        // the current ranges; run afterwards it would wipe the new ranges instead. While title is
        // null nothing is released.
        resetAll();
        this.title = title;
        this.rowStart = rowStart;
        this.rowCount = rowCount;
        this.colStart = colStart;
        this.colCount = colCount;
        this.cellStart = cellStart;
        this.cellCount = cellCount;
        this.extraStart = extraStart;
        this.extraCount = extraCount;
    }

    /**
     * get table title.
     */
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getViewMode() {
        return mode;
    }

    @Override
    public void setViewMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setCanvas(AppContext2 resource) {
        this.resource = resource;
    }

    @Override
    public AppContext2 getCanvas() {
        return resource;
    }

    @Override
    public void setDocument(DoorData data) {
        model = data;
    }

    @Override
    public DoorData getDocument() {
        return model;
    }

    @Override
    public void setSelection(AttrTable context) {
        this.context = context;
    }

    @Override
    public AttrTable getSelection() {
        return context;
    }

    @Override
    public void setZoomLevel(int level) {
        objectIndex = level;
    }

    @Override
    public void setStyleSet(ColorPalette set) {
        // In mode 2 the set is stored in model slot 36 and only its index is kept here; otherwise
        // the object itself is held.
        if (mode == 2) {
            objectIndex = model.indexOfValue(36, set);
        } else {
            localObject = set;
        }
        return;
    }

    @Override
    public ColorPalette getStyleSet() {
        ColorPalette set;
        if (mode == 2) {
            set = (ColorPalette) model.getEntry(36,
                    objectIndex);
            // A missing entry falls back to preset 0, which is then registered in slot 36 so
            // objectIndex points at it on later calls.
            if (set == null) {
                set = ColorPalette.getPreset(0);
                objectIndex = model.indexOfValue(36,
                        set);
            }
        } else {
            // Outside mode 2 the preset is fetched only once and then reused.
            if (localObject == null) {
                localObject = ColorPalette.getPreset(0);
            }
            set = localObject;
        }
        return set;
    }

    @Override
    public int getPageCount() {
        return styleIndex;
    }

    @Override
    public void setCurrentPage(int page) {
        styleIndex = page;
    }

    @Override
    public int getCurrentPage() {
        return formatIndex;
    }

    @Override
    public void setSelectionStart(int start) {
        formatIndex = start;
    }

    @Override
    public int getSelectionStart() {
        return spanIndex;
    }

    @Override
    public void setSelectionEnd(int end) {
        spanIndex = end;
    }

    @Override
    public int[] getLineBreaks(int type) {
        // Each type looks up its key (32627 rows, 32626 columns, 32625 cells) in attributes, whose
        // stored value is the index of an int array in the attribute slot. Integer.MAX_VALUE means
        // the key is absent and gives null, as does an unknown type.
        int pos = getAttrSlot();
        switch (type) {
            case 0:
                int rowLinePos = DoorsUtil.indexOfAttr(attributes,
                        32627);
                if (rowLinePos != Integer.MAX_VALUE) {
                    int index[] = (int[]) model.getAt(pos, rowLinePos);
                    // The array passes through the same replaceValue call with 0 and -1 that
                    // layoutLine applies before storing.
                    return ArrayUtils2.replaceValue(index, 0, -1);
                }
                return null;
            case 1:
                int colLinePos = DoorsUtil.indexOfAttr(attributes,
                        32626);
                if (colLinePos != Integer.MAX_VALUE) {
                    int index[] = (int[]) model.getAt(pos, colLinePos);
                    return ArrayUtils2.replaceValue(index, 0, -1);
                }
                return null;
            case 2:
                int cellLinePos = DoorsUtil.indexOfAttr(attributes,
                        32625);
                if (cellLinePos != Integer.MAX_VALUE) {
                    int index[] = (int[]) model.getAt(pos, cellLinePos);
                    return ArrayUtils2.replaceValue(index, 0, -1);
                }
                return null;
        }
        return null;
    }

    @Override
    public Command layoutLine(int type, int[] line) {
        // Converted with the same replaceValue call as in getLineBreaks, before the null check
        // below.
        int[] lines = ArrayUtils2.replaceValue(line, 0, -1);
        int pos = getAttrSlot();
        // idx stays -1 when the array is removed or the type is unknown, and oldIdx stays -1 for
        // an unknown type; the returned command then carries those -1 values.
        int idx = -1;
        int oldIdx = -1;
        switch (type) {
            case 0:
                // The previous value is captured first so the returned ArraySetCommand holds both
                // the old and the new index.
                oldIdx = DoorsUtil.indexOfAttr(attributes,
                        32627);
                // A null array only drops the key from attributes; the array previously stored in
                // the model is not touched here.
                if (lines == null) {
                    attributes = DoorsUtil.removeAttr(attributes,
                            32627);
                    break;
                }
                // Mode 0 stores the array at the index getFlags returns for the slot; other modes
                // take the index indexOfValue gives for the array, with no putObject here.
                if (mode == 0) {
                    idx = model.getFlags(pos);
                    model.putObject(pos, idx, lines);
                } else {
                    idx = model.indexOfValue(pos, lines);
                }
                // The key now holds the array's index, which getLineBreaks later uses to read it
                // back.
                attributes = DoorsUtil.setValue(attributes,
                        32627, idx, false);
                break;
            case 1:
                oldIdx = DoorsUtil.indexOfAttr(attributes,
                        32626);
                if (lines == null) {
                    attributes = DoorsUtil.removeAttr(attributes,
                            32626);
                    break;
                }
                if (mode == 0) {
                    idx = model.getFlags(pos);
                    model.putObject(pos, idx, lines);
                } else {
                    idx = model.indexOfValue(pos, lines);
                }
                attributes = DoorsUtil.setValue(attributes,
                        32626, idx, false);
                break;
            case 2:
                oldIdx = DoorsUtil.indexOfAttr(attributes,
                        32625);
                if (lines == null) {
                    attributes = DoorsUtil.removeAttr(attributes,
                            32625);
                    break;
                }
                if (mode == 0) {
                    idx = model.getFlags(pos);
                    model.putObject(pos, idx, lines);
                } else {
                    idx = model.indexOfValue(pos, lines);
                }
                attributes = DoorsUtil.setValue(attributes,
                        32625, idx, false);
                break;
        }
        // Built even when nothing changed; clone ignores it and relies only on the attribute and
        // model updates above.
        return new ArraySetCommand(model, this, type, oldIdx, idx);
    }

    @Override
    public int getStyleIndex(int type) {
        // Types 0 to 2 return the value setRange stored under keys 16692, 16693 and 16694, or
        // Integer.MAX_VALUE when absent; type 3 always returns the constant 196608 whatever the
        // attributes hold, and other types Integer.MAX_VALUE.
        switch (type) {
            case 0:
                int idxBy = DoorsUtil.indexOfAttr(attributes,
                        16692);
                if (idxBy != Integer.MAX_VALUE) {
                    return idxBy;
                }
                return Integer.MAX_VALUE;
            case 1:
                idxBy = DoorsUtil.indexOfAttr(attributes,
                        16693);
                if (idxBy != Integer.MAX_VALUE) {
                    return idxBy;
                }
                return Integer.MAX_VALUE;
            case 2:
                idxBy = DoorsUtil.indexOfAttr(attributes,
                        16694);
                if (idxBy != Integer.MAX_VALUE) {
                    return idxBy;
                }
                return Integer.MAX_VALUE;
            case 3:
                return 196608;
            default:
                return Integer.MAX_VALUE;
        }
    }

    @Override
    public void setRange(int type, int range1, int range2) {
        // range2 equal to Integer.MAX_VALUE removes the key, -1 is stored unchanged, and otherwise
        // range1 goes into the high 16 bits and range2 into the low 16: range1 2 and range2 5 give
        // 131077. range1 stays separable only while range2 fits in 16 bits; unknown types change
        // nothing.
        switch (type) {
            case 0:
                if (range2 == Integer.MAX_VALUE) {
                    attributes = DoorsUtil.removeAttr(attributes,
                            16692);
                } else {
                    attributes = DoorsUtil.setValue(attributes,
                            16692, range2 == -1
                                    ? range2 : (range1 << 16) | range2, false);
                }
                break;
            case 1:
                if (range2 == Integer.MAX_VALUE) {
                    attributes = DoorsUtil.removeAttr(attributes,
                            16693);
                } else {
                    attributes = DoorsUtil.setValue(attributes,
                            16693, range2 == -1
                                    ? range2 : (range1 << 16) | range2, false);
                }
                break;
            case 2:
                if (range2 == Integer.MAX_VALUE) {
                    attributes = DoorsUtil.removeAttr(attributes,
                            16694);
                } else {
                    attributes = DoorsUtil.setValue(attributes,
                            16694, range2 == -1
                                    ? range2 : (range1 << 16) | range2, false);
                }
                break;
        }
    }

    /**
     * get row style table start
     */
    public int getRowStart() {
        return rowStart;
    }

    /**
     * set row style table start
     */
    public void setRowStart(int rowStart) {
        this.rowStart = rowStart;
    }

    /**
     * get the number of row styles
     */
    public int getRowCount() {
        return rowCount;
    }

    /**
     * set the number of row styles
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * get column style table start
     */
    public int getColStart() {
        return colStart;
    }

    /**
     * set column style table start
     */
    public void setColStart(int colStart) {
        this.colStart = colStart;
    }

    /**
     * get the number of column styles
     */
    public int getColCount() {
        return colCount;
    }

    /**
     * set the number of column styles
     */
    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    /**
     * get cell style table start
     */
    public int getCellStart() {
        return cellStart;
    }

    /**
     * set cell style table start
     */
    public void setCellStart(int cellStart) {
        this.cellStart = cellStart;
    }

    /**
     * get the number of cell styles
     */
    public int getCellCount() {
        return cellCount;
    }

    /**
     * set the number of cell styles
     */
    public void setCellCount(int cellCount) {
        this.cellCount = cellCount;
    }

    /**
     * get extra cell style table start
     */
    public int getExtraStart() {
        return extraStart;
    }

    /**
     * set extra cell style table start
     */
    public void setExtraStart(int extraStart) {
        this.extraStart = extraStart;
    }

    /**
     * get the number of extra cell styles
     */
    public int getExtraCount() {
        return extraCount;
    }

    /**
     * set the number of extra cell styles
     */
    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    @Override
    public HashMap getAttributeMap(int id, int index) {
        // Returns null when no inner map exists for id or it lacks index; the int keys are boxed
        // to Integer for the lookup.
        if (nestedMaps != null && nestedMaps.containsKey(id)) {
            Hashtable map = (Hashtable) nestedMaps.get(id);
            if (map != null && map.containsKey(index)) {
                return (HashMap) map.get(index);
            }
        }
        return null;
    }

    @Override
    public void applyAttributes(int id, int index, HashMap option) {
        // Both levels are created on demand; option must not be null because Hashtable rejects
        // null values, and a repeated id and index replaces the earlier map.
        if (nestedMaps == null) {
            nestedMaps = new Hashtable();
        }
        Hashtable map = null;
        if (nestedMaps.containsKey(id)) {
            map = (Hashtable) nestedMaps.get(id);
        } else {
            map = new Hashtable();
            nestedMaps.put(id, map);
        }
        map.put(index, option);
    }

    @Override
    public CharacterRun findRunAt(int index) {
        if (attachments != null && attachments.containsKey(index)) {
            return (CharacterRun) attachments.get(index);
        }
        return null;
    }

    @Override
    public void setRunAt(int index, CharacterRun run) {
        if (attachments == null) {
            attachments = new Hashtable();
        }
        // A replaced run is cleared only when it is not equal to the new one, so storing an equal
        // run leaves the old one uncleared; run must be non-null for Hashtable.put.
        if (attachments.containsKey(index)) {
            CharacterRun old = (CharacterRun) attachments.remove(index);
            if (!old.equals(run)) {
                old.clear();
                old = null;
            }
        }
        attachments.put(index, run);
    }

    public void clearCaches() {
        // Inner maps are emptied before the outer table, and every cached run is cleared before
        // its table is emptied; both tables stay allocated for reuse.
        if (nestedMaps != null) {
            for (Enumeration keyIt = nestedMaps.keys(); keyIt
                    .hasMoreElements();) {
                Hashtable map = (Hashtable) nestedMaps.get(keyIt
                        .nextElement());
                if (map != null) {
                    map.clear();
                }
            }
            nestedMaps.clear();
        }
        if (attachments != null) {
            for (Enumeration keyIt = attachments.keys(); keyIt
                    .hasMoreElements();) {
                CharacterRun run = (CharacterRun) attachments.get(keyIt
                        .nextElement());
                run.clear();
            }
            attachments.clear();
        }
    }

    private void releaseCells() {
        // Nulls each row, column and cell line-break array whose key holds a valid index, leaving
        // the keys themselves in attributes; writes use putObject whatever the mode.
        int pos = getAttrSlot();
        int idx = DoorsUtil.indexOfAttr(attributes,
                32627);
        if (DoorsUtil.isValid(idx)) {
            model.putObject(pos, idx, null);
        }
        idx = DoorsUtil.indexOfAttr(attributes,
                32626);
        if (DoorsUtil.isValid(idx)) {
            model.putObject(pos, idx, null);
        }
        idx = DoorsUtil.indexOfAttr(attributes,
                32625);
        if (DoorsUtil.isValid(idx)) {
            model.putObject(pos, idx, null);
        }
        // Every entry from start to start+count-1 of the four ranges is nulled; with rowStart 10
        // and rowCount 2, entries 10 and 11 become null.
        int contentPos = getCellSlot();
        for (int i = 0; i < rowCount; i++) {
            model.putObject(contentPos, rowStart + i, null);
        }
        for (int i = 0; i < colCount; i++) {
            model.putObject(contentPos, colStart + i, null);
        }
        for (int i = 0; i < cellCount; i++) {
            model.putObject(contentPos, cellStart + i, null);
        }
        for (int i = 0; i < extraCount; i++) {
            model.putObject(contentPos, extraStart + i, null);
        }
    }

    public void resetAll() {
        // title serves as the sign that ranges have been stored; with a null title no caches or
        // model entries are touched.
        if (title != null) {
            clearCaches();
            releaseCells();
        }
    }

    public void disposeState() {
        // resetAll must run before model is dropped, since releasing cells writes through it;
        // nestedMaps is nulled so a later applyAttributes creates a fresh table.
        resetAll();
        nestedMaps = null;
        context = null;
        model = null;
        resource = null;
    }

    /**
     * Runs the base handling, then releases this table's data.
     */
    @Override
    public void apply(DoorData data, int i, int j) {
        super.apply(data, i, j);
        disposeState();
    }

    /**
     * the object clone to another DoorData.
     * 
     * @param dd1 source DoorData.
     * @param index1 object backIndex in source DoorData.
     * @param dd2 self DoorData.
     * @param index2 object backIndex in self DoorData.
     */
    @Override
    public DoorsObject clone(DoorData dd1, int index1, DoorData dd2,
                             int index2, int mask) {
        // Style entries are read from a copy of the source data and written into a copy of the
        // target data that becomes the clone's model; canvas and selection come from the target's
        // binder.
        TableObject ob2 = (TableObject) super.clone(dd1, index1, dd2, index2,
                mask);
        DoorData dd2s = dd2.copy();
        ob2.setDocument(dd2s);
        ob2.setCanvas(dd2.getBinder().getApp());
        AttrTable context2 = dd2.getBinder().getAttrTable();
        ob2.setSelection(context2);
        // Empties the run and attribute caches the clone holds so it starts without them.
        ob2.clearCaches();
        DoorData dd1s = dd1.copy();
        // pos1 is this table's cell slot and serves for both source and target; getFlags on the
        // target gives the first index to write, and the four ranges follow back to back. With
        // pos2 10 and counts 2, 3, 4 and 1, the clone gets rowStart 10, colStart 12, cellStart 15
        // and extraStart 19.
        int pos1 = getCellSlot();
        int pos2 = dd2s.getFlags(pos1);
        ob2.setRowStart(pos2);
        for (int i = 0; i < rowCount; i++) {
            short[] offs1 = (short[]) dd1s.getAt(pos1, rowStart + i);
            // Each array is translated from this table's attribute table to the target's, using
            // the mask, before it is stored.
            offs1 = AttrStyleApplier
                    .remapAttributes(context, context2, offs1, mask);
            dd2s.setAt(pos1, pos2, offs1);
            pos2++;
        }
        ob2.setColStart(pos2);
        for (int i = 0; i < colCount; i++) {
            short[] offs1 = (short[]) dd1s.getAt(pos1, colStart + i);
            offs1 = AttrStyleApplier
                    .remapAttributes(context, context2, offs1, mask);
            dd2s.setAt(pos1, pos2, offs1);
            pos2++;
        }
        ob2.setCellStart(pos2);
        for (int i = 0; i < cellCount; i++) {
            short[] offs1 = (short[]) dd1s.getAt(pos1, cellStart + i);
            offs1 = AttrStyleApplier
                    .remapAttributes(context, context2, offs1, mask);
            dd2s.setAt(pos1, pos2, offs1);
            pos2++;
        }
        ob2.setExtraStart(pos2);
        for (int i = 0; i < extraCount; i++) {
            short[] offs1 = (short[]) dd1s.getAt(pos1, extraStart + i);
            offs1 = AttrStyleApplier
                    .remapAttributes(context, context2, offs1, mask);
            dd2s.setAt(pos1, pos2, offs1);
            pos2++;
        }

        // Line-break indices are remapped from the source binder's attribute table and stored
        // through ob2.layoutLine, which writes into the clone's model under the clone's mode.
        AttrTable context1 = dd1.getBinder().getAttrTable();
        int[] breaksX = getLineBreaks(0);
        if (breaksX != null) {
            ob2.layoutLine(0, remapIndices(context1, context2, breaksX, mask));
        }
        int[] breaksY = getLineBreaks(1);
        if (breaksY != null) {
            ob2.layoutLine(1, remapIndices(context1, context2, breaksY, mask));
        }
        int[] breaksM = getLineBreaks(2);
        if (breaksM != null) {
            ob2.layoutLine(2, remapIndices(context1, context2, breaksM, mask));
        }

        // These indices refer to the source model, so they are reset and the clone resolves them
        // again; the local style set is shared by reference.
        ob2.objectIndex = -1;
        ob2.styleIndex = -1;
        ob2.formatIndex = -1;
        ob2.spanIndex = -1;
        ob2.localObject = this.localObject;
        return ob2;
    }

    @Override
    public void adjustAfterOpen(DoorData a, int i, int j) {
        // A null document leaves the table unchanged and also skips the base handling.
        if (a == null) {
            return;
        }
        super.adjustAfterOpen(a, i, j);
        // Restores the transient state lost on deserialization: the model copy, the mode that
        // drives slot selection, and the binder's attribute table and app when a binder exists.
        this.model = a.copy();
        mode = ShapeUtil.getCellSheetKind(a);
        Document2 doc2 = a.getBinder();
        if (doc2 != null) {
            context = doc2.getAttrTable();
            resource = doc2.getApp();
        }
    }

    // entries equal to -1 are left as 0
    private int[] remapIndices(AttrTable context1, AttrTable context2,
                               int[] indices, int mode) {
        // The parameter named mode receives the clone mask, not the view-mode field. Java
        // zero-fills the new array, so -1 entries come out as 0, while the others go through
        // AttrTable.copyAttr with the constant 67108873.
        int[] newIndices = new int[indices.length];
        for (int i = 0; i < indices.length; i++) {
            if (indices[i] != -1) {
                newIndices[i] = AttrTable.copyAttr(context1, context2,
                        67108873, indices[i], mode);
            }
        }
        return newIndices;
    }

    /**
     * get table backIndex slot id.
     */
    public int getTableSlot() {
        // Mode 0 uses the lower slot number and every other mode the higher one; getCellSlot and
        // getAttrSlot split the same way.
        return mode == 0 ? 35 : 124;
    }

    /**
     * get cell style backIndex slot id.
     */
    public int getCellSlot() {
        return mode == 0 ? 37 : 125;
    }

    /**
     * get table attr backIndex slot id.
     */
    public int getAttrSlot() {
        return mode == 0 ? 39 : 127;
    }

    /**
     * get fixed index slot id.
     */
    public int getFixedSlot() {
        // Both branches give 75, so the result does not depend on mode.
        return mode == 0 ? 75 : 75;
    }

    @Override
    public int getDoorsObjectType() {
        // Same constant as getInternalType returns.
        return 7340032;
    }

    @Override
    public int getInternalType() {
        return 7340032;
    }

}
