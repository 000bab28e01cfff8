package app.style2;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FormatOptions;
import app.attrs.StyleUtil;
import app.hyperlink.dialog.BorderState;
import app.shape.draw.ShapeUtil;
import app.text.run.CharStyle;
import doc.api.text.model.CellRef;
import doc.api.text.model.DocumentModel;
import doc.api.text.model.TextRun;
import game.commonkit.ColorUtil;
import game.commonkit.CompareContext;
import game.commonkit.StylePropertyUtil;
import emo.doors.DoorData;
import emo.system.AppContext2;
import text.lookup.ShortPairTable;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Style-name queries and the writers that fill the fixed style data slots. Every write to a stored
 * entry goes through the editable doors and is committed there.
 */
public class AttrStyleManager extends CellFormat {

    @Override
    public String[] getTypeZeroOrTwoNames() {
        // Keeps entries whose type is 0 or 2. substring(1) drops the first character of each
        // stored entry, which is the number prefix when that number is a single digit. The first
        // loop only sizes the result array, and both loops must use the same test or the array
        // will be the wrong size.
        String[] names = (String[])this.getObjectAt(this.source.getStyleDoors(), 50, 0);
        int nb = 0;

        int name;
        for(name = 0; name < names.length; ++name) {
            if (names[name] != null && (this.getTypeAt(name) == 0 || this.getTypeAt(name) == 2)) {
                ++nb;
            }
        }

        String[] result = new String[nb];
        nb = 0;

        for(int mode = 0; mode < names.length; ++mode) {
            if (names[mode] != null && (this.getTypeAt(mode) == 0 || this.getTypeAt(mode) == 2)) {
                result[nb] = names[mode].substring(1);
                ++nb;
            }
        }

        CompareContext.sort(result);
        return result;
    }

    @Override
    public String[] getTypeOneOrThreeNames() {
        // This is the same two-pass scheme for types 1 and 3.
        String[] names = (String[])this.getObjectAt(this.source.getStyleDoors(), 50, 0);
        int nb = 0;

        int index;
        for(index = 0; index < names.length; ++index) {
            if (names[index] != null && (this.getTypeAt(index) == 1 || this.getTypeAt(index) == 3)) {
                ++nb;
            }
        }

        String[] result = new String[nb];
        nb = 0;

        for(int i = 0; i < names.length; ++i) {
            if (names[i] != null && (this.getTypeAt(i) == 1 || this.getTypeAt(i) == 3)) {
                result[nb] = names[i].substring(1);
                ++nb;
            }
        }

        CompareContext.sort(result);
        return result;
    }

    @Override
    public String[] getRangeNames() {
        // This lists entries whose decoded data value lies in 10 to 18, inclusive. The result is
        // sorted and empty when no entry qualifies.
        String[] names = (String[])this.getObjectAt(this.source.getStyleDoors(), 50, 0);
        ArrayList list = new ArrayList();

        for(int i = 0; i < names.length; ++i) {
            if (names[i] != null) {
                short[] data = this.getData(i);
                int value = this.decodeValue(data);
                if (value >= 10 && value <= 18) {
                    list.add(names[i].substring(1));
                }
            }
        }

        String[] result = new String[list.size()];
        list.toArray(result);
        CompareContext.sort(result);
        return result;
    }

    @Override
    public void setOrientation(int index) {
        AppContext2 context = this.source.getDoors().getMainControl().getAppContext();
        // Format types 1 and 15 select the alternate attribute build.
        boolean isZ_P = context.getFileInfo().getFormatType() == 1 || context.getFileInfo().getFormatType() == 15;
        AttributeSet2 set = SprmUtil.buildOrientationAttrs(this, new AttributeSet2(), index, isZ_P);
        this.setDataAt(33, set.toAttrArray(null));
        // The set is reset after each slot is written, so one slot's attributes never carry into
        // the next.
        SprmUtil.resetAttrs(set);
        this.setAttr307(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(10, set.toAttrArray(null));
        SprmUtil.resetAttrs(set);
        this.setCharSpacing(set, 21.0F);
        this.setAttr307(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(11, set.toAttrArray(null));
        SprmUtil.resetAttrs(set);
        this.setCharSpacing(set, 42.0F);
        this.setAttr307(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(12, set.toAttrArray(null));
        SprmUtil.resetAttrs(set);
        this.setCharSpacing(set, 63.0F);
        this.setAttr307(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(13, set.toAttrArray(null));
        SprmUtil.resetAttrs(set);
        this.setCharSpacing(set, 84.0F);
        this.setAttr307(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(14, set.toAttrArray(null));
        SprmUtil.resetAttrs(set);
        this.setCharSpacing(set, 105.0F);
        this.setAttr307(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(15, set.toAttrArray(null));
        SprmUtil.resetAttrs(set);
        this.setCharSpacing(set, 126.0F);
        this.setAttr307(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(16, set.toAttrArray(null));
        SprmUtil.resetAttrs(set);
        this.setCharSpacing(set, 147.0F);
        this.setAttr307(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(17, set.toAttrArray(null));
        SprmUtil.resetAttrs(set);
        this.setCharSpacing(set, 168.0F);
        this.setAttr307(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(18, set.toAttrArray(null));
    }

    @Override
    public void setAlignment(int index) {
        AppContext2 context = this.source.getDoors().getMainControl().getAppContext();
        boolean isZip = context.getFileInfo().getFormatType() == 1 || context.getFileInfo().getFormatType() == 15;
        AttributeSet2 set0 = SprmUtil.buildAlignmentAttrs(this, new AttributeSet2(), index, 0, isZip);
        this.setDataAt(19, set0.toAttrArray(null));
        SprmUtil.resetAttrs(set0);
        AttributeSet2 set1 = SprmUtil.buildAlignmentAttrs(this, set0, index, 1, isZip);
        this.setDataAt(20, set1.toAttrArray(null));
        SprmUtil.resetAttrs(set1);
        AttributeSet2 set2 = SprmUtil.buildAlignmentAttrs(this, set1, index, 2, isZip);
        this.setDataAt(21, set2.toAttrArray(null));
        SprmUtil.resetAttrs(set2);
        AttributeSet2 set3 = SprmUtil.buildAlignmentAttrs(this, set2, index, 3, isZip);
        this.setDataAt(22, set3.toAttrArray(null));
        SprmUtil.resetAttrs(set3);
        AttributeSet2 set4 = SprmUtil.buildAlignmentAttrs(this, set3, index, 4, isZip);
        this.setDataAt(23, set4.toAttrArray(null));
        SprmUtil.resetAttrs(set4);
        AttributeSet2 set5 = SprmUtil.buildAlignmentAttrs(this, set4, index, 5, isZip);
        this.setDataAt(24, set5.toAttrArray(null));
        SprmUtil.resetAttrs(set5);
        AttributeSet2 set6 = SprmUtil.buildAlignmentAttrs(this, set5, index, 6, isZip);
        this.setDataAt(25, set6.toAttrArray(null));
        SprmUtil.resetAttrs(set6);
        AttributeSet2 set7 = SprmUtil.buildAlignmentAttrs(this, set6, index, 7, isZip);
        this.setDataAt(26, set7.toAttrArray(null));
        SprmUtil.resetAttrs(set7);
        AttributeSet2 set8 = SprmUtil.buildAlignmentAttrs(this, set7, index, 8, isZip);
        this.setDataAt(27, set8.toAttrArray(null));
    }

    /**
     * Writes the level-0 cell offset attributes for index into slot 35.
     */
    public void writeCellOffset(int index) {
        AppContext2 context = this.source.getDoors().getMainControl().getAppContext();
        boolean isZ_P = context.getFileInfo().getFormatType() == 1 || context.getFileInfo().getFormatType() == 15;
        AttributeSet2 set = new AttributeSet2();
        SprmUtil.resetAttrs(set);
        AttributeSet2 set0 = SprmUtil.buildCellOffsetAttrs(this, set, index, 0, isZ_P);
        this.setDataAt(35, set0.toAttrArray(null));
    }

    /**
     * Stores newData under a name. Object 0 of table 50 holds the entry-name array, and the data
     * for the entry at array index i sits in object i + 2. For example, the entry at index 3 keeps
     * its data in object 5. Each stored entry is the number followed by the name, so number 2 with
     * name "Body" is stored as "2Body".
     */
    @Override
    public void setNamedData(String name, int number, short[] newData) {
        // The cache is cleared before the early returns below, so it is dropped even when nothing
        // gets stored.
        this.clearCache2();
        DoorData doors = ((WpDocument)this.source).getDoors();
        AppContext2 context = doors.getMainControl().getAppContext();
        // With no application context or no editable doors, the call stores nothing and returns
        // silently.
        if (context == null) {
            return;
        }

        DoorData openDoor = context.getDoorsManager().getEditableDoors(doors);
        if (openDoor == null) {
            return;
        }

        String[] arrs = (String[])this.getObjectAt(openDoor, 50, 0);
        int i;
        // If there is no name array yet, this creates a one-entry array. Its data goes to object 2
        // because the entry sits at index 0.
        if (arrs == null) {
            arrs = new String[]{Integer.toString(number).concat(name)};
            CellLookup.putObject(this.source, openDoor, 50, 2, newData);
            CellLookup.putObject(this.source, openDoor, 50, 0, arrs);
            context.getDoorsManager().commitDoors(openDoor);
            return;
        }

        boolean flag = false;
        int arrLength = -1;
        // This records the first null slot, which is reused before the array grows, so deleted
        // entries leave holes that later writes fill.
        for(i = 0; i < arrs.length; ++i) {
            if (arrs[i] == null) {
                if (arrLength == -1) {
                    arrLength = i;
                }
            } else if (arrs[i].equals(name)) {
                // A match replaces both the data and the stored entry, and the loop stops at the
                // first match.
                CellLookup.putObject(this.source, openDoor, 50, i + 2, newData);
                arrs[i] = Integer.toString(number).concat(name);
                CellLookup.putObject(this.source, openDoor, 50, 0, arrs);
                flag = true;
                context.getDoorsManager().commitDoors(openDoor);
                break;
            }
        }

        if (!flag) {
            // The lowest free slot is reused; its data object is arrLength + 2.
            if (arrLength != -1) {
                CellLookup.putObject(this.source, openDoor, 50, arrLength + 2, newData);
                arrs[arrLength] = Integer.toString(number).concat(name);
                CellLookup.putObject(this.source, openDoor, 50, 0, arrs);
                context.getDoorsManager().commitDoors(openDoor);
            } else {
                // With no free slot, the array grows by one. The new entry's data goes to object
                // arrs.length + 2, just past the old last entry's object.
                String[] arr = new String[arrs.length + 1];
                System.arraycopy(arrs, 0, arr, 0, arrs.length);
                arr[arrs.length] = Integer.toString(number).concat(name);
                CellLookup.putObject(this.source, openDoor, 50, 0, arr);
                CellLookup.putObject(this.source, openDoor, 50, arrs.length + 2, newData);
                context.getDoorsManager().commitDoors(openDoor);
            }
        }

    }

    @Override
    public final boolean isAttr306Pair(CellRef cellRef, CellRef contentRef) {
        return this.isAttr306PairFlag(cellRef, contentRef, false);
    }

    @Override
    public final boolean isAttr306PairFlag(CellRef cellRef, CellRef contentRef, boolean flag) {
        boolean b = (this.getAttrValueBetween(cellRef, contentRef, -306) & 1) == 1;
        if (b) {
            return true;
        } else {
            int[] ids = this.getPlaceholderIds(cellRef);
            // A cell with no placeholder ids, or a special type, is never coloured by its list.
            if (ids != null && !this.isTypeSpecial()) {
                if (!((WpDocument) this.source).getListManager().hasListLevels(ids)) {
                    return false;
                } else {
                    int[] level = ((WpDocument) this.source).getListManager().getLevelColorTypes();
                    boolean numFlag = level[0] == 1;
                    boolean letterFlag = level[2] == 1;
                    boolean macroFlag = level[4] == 1;
                    int type = this.source.getDocumentType();
                    if (type != 1 && type != 3) {
                        int elementSize = ids.length / 4;

                        for(int i = 0; i < elementSize; ++i) {
                            int elementId = ids[i * 4 + 1];
                            if (!flag && numFlag && elementId == 1 && this.showsListColor((WpDocument) this.source)) {
                                return true;
                            }

                            if (!flag && letterFlag && elementId == 2 && this.showsListColor((WpDocument) this.source)) {
                                return true;
                            }

                            if (macroFlag && elementId == 12 && this.showsMacroColor((WpDocument) this.source)) {
                                return true;
                            }
                        }

                        return false;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public final boolean isAttr305Pair(CellRef cellRef, CellRef contentRef) {
        return this.isAttr305PairFlag(cellRef, contentRef, false);
    }

    @Override
    public final boolean isAttr305PairFlag(CellRef cellRef, CellRef contentRef, boolean flag) {

        boolean b = (this.getAttrValueBetween(cellRef, contentRef, -305) & 1) == 1;
        if (b) {
            return true;
        } else {
            int[] ids = this.getPlaceholderIds(cellRef);
            if (ids != null && !this.isTypeSpecial()) {
                if (!((WpDocument) this.source).getListManager().hasListLevels(ids)) {
                    return false;
                } else {
                    int[] level = ((WpDocument) this.source).getListManager().getLevelColorTypes();
                    boolean numFlag = level[0] == 2;
                    boolean letterFlag = level[2] == 2;
                    boolean macroFlag = level[4] == 2;
                    int type = this.source.getDocumentType();
                    if (type != 1 && type != 3) {
                        int elementSize = ids.length / 4;

                        for(int i = 0; i < elementSize; ++i) {
                            int elementId = ids[i * 4 + 1];
                            if (!flag && elementId == 1 && numFlag && this.showsListColor((WpDocument) this.source)) {
                                return true;
                            }

                            if (!flag && elementId == 2 && letterFlag && this.showsListColor((WpDocument) this.source)) {
                                return true;
                            }

                            if (elementId == 12 && macroFlag && this.showsMacroColor((WpDocument) this.source)) {
                                return true;
                            }
                        }

                        return false;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public final boolean isAttr284Pair(CellRef cellRef, CellRef contentRef) {
        return this.isAttr284PairFlag(cellRef, contentRef, false);
    }

    @Override
    public final boolean isAttr284PairFlag(CellRef cellRef, CellRef contentRef, boolean flag) {
        boolean b = (this.getAttrValueBetween(cellRef, contentRef, -284) & 1) == 1;
        if (b) {
            return true;
        } else {
            int[] ids = this.getPlaceholderIds(cellRef);
            if (ids != null && !this.isTypeSpecial()) {

                if (!((WpDocument) this.source).getListManager().hasListLevels(ids)) {
                    return false;
                } else {
                    int[] level = ((WpDocument) this.source).getListManager().getLevelColorTypes();
                    boolean numFlag = level[0] == 1;
                    boolean letterFlag = level[2] == 1;
                    boolean macroFlag = level[4] == 1;
                    int type = this.source.getDocumentType();
                    if (type != 1 && type != 3) {
                        int elementSize = ids.length / 4;

                        for(int i = 0; i < elementSize; ++i) {
                            int elementId = ids[i * 4 + 1];
                            if (!flag && numFlag && elementId == 1 && this.showsListColor((WpDocument) this.source)) {
                                return true;
                            }

                            if (!flag && letterFlag && elementId == 2 && this.showsListColor((WpDocument) this.source)) {
                                return true;
                            }

                            if (macroFlag && elementId == 12 && this.showsMacroColor((WpDocument) this.source)) {
                                return true;
                            }
                        }

                        return false;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public final boolean isAttr283Pair(CellRef cellRef, CellRef contentRef) {
        return this.isAttr283PairFlag(cellRef, contentRef, false);
    }

    @Override
    public final boolean isAttr283PairFlag(CellRef cellRef, CellRef contentRef, boolean flag) {
        boolean b = (this.getAttrValueBetween(cellRef, contentRef, -283) & 1) == 1;
        if (b) {
            return true;
        } else {
            int[] ids = this.getPlaceholderIds(cellRef);
            if (ids != null && !this.isTypeSpecial()) {
                if (!((WpDocument) this.source).getListManager().hasListLevels(ids)) {
                    return false;
                } else {
                    int[] level = ((WpDocument) this.source).getListManager().getLevelColorTypes();
                    boolean numFlag = level[0] == 2;
                    boolean letterFlag = level[2] == 2;
                    boolean macroFlag = level[4] == 2;
                    int type = this.source.getDocumentType();
                    if (type != 1 && type != 3) {
                        int elementSize = ids.length / 4;

                        for(int i = 0; i < elementSize; ++i) {
                            int elementId = ids[i * 4 + 1];
                            if (!flag && elementId == 1 && numFlag && this.showsListColor((WpDocument) this.source)) {
                                return true;
                            }

                            if (!flag && elementId == 2 && letterFlag && this.showsListColor((WpDocument) this.source)) {
                                return true;
                            }

                            if (elementId == 12 && macroFlag && this.showsMacroColor((WpDocument) this.source)) {
                                return true;
                            }
                        }

                        return false;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public Color getColor303Of(CellRef ref, CellRef data) {
        boolean issetNoF = false;
        DocumentModel dm = this.source;
        short[] attr = ref.getAttrs(dm);
        short[] thisData = data == null ? null : data.getAttrs(dm);
        int integer = this.findNumericColorCode(attr, thisData, false);
        if (data != null && data instanceof TextRun) {
            TextRun run = (TextRun)data;
            AppContext2 appContext2 = ((WpDocument) dm).getAppContext();
            boolean isdef = this.source.getCellFormat().getRunStyleIndex(run) >= 0
                    && appContext2.getTheme(this.source.getStyleDoors()) != null;

            // A filled run under a themed style reports no colour, even when a value was found.
            issetNoF = this.hasFill(attr) && isdef;
        }

        // -2147483647 marks that no colour value was found
        return integer != -2147483647 && !issetNoF ? ColorUtil.toColor(integer) : null;
    }

    /**
     * Attribute arrays are triples of id, high half and low half. The first -303 triple wins, and
     * its two shorts are combined into one int. The checks then fall back to -620 in thisData, to
     * getAttrValueFull when flag is set, and finally to getAttrValueWithFallback. -2147483647
     * means nothing has been found yet.
     */
    private int findNumericColorCode(short[] attr, short[] thisData, boolean flag) {
        int code = -2147483647;
        if (attr != null && attr.length != 0) {
            for (int j = 0; j < attr.length; j += 3) {
                int n  = attr[j];
                if (n == -303) {
                    code = ShortPairTable.combineValue(attr[j + 1], attr[j + 2]);
                    break;
                }
            }
        }

        if (code == -2147483647 && StyleUtil.hasAttr(thisData, -620)) {
            code = this.getAttrValue(thisData, -620);
        }

        if (code == -2147483647 && flag) {
            code = this.getAttrValueFull(attr, thisData, true, -303, flag);
        }

        if (code != -2147483647) {
            return code;
        }

        code = this.getAttrValueWithFallback(attr, thisData, -303);
        return code;
    }

    public final Color resolveColor(boolean useSuper, CellRef member, CellRef context, boolean ignorePending, boolean preferRun, int formatFilter) {
        // useSuper selects the inherited lookup. Otherwise the local computation runs with its
        // last flag false.
        return useSuper
                ? super.getColorPairFull(member, context, ignorePending, preferRun, formatFilter)
                : this.computeColorFor(member, context, ignorePending, preferRun, formatFilter, false);
    }

    @Override
    public Color getColorPair(CellRef cell, CellRef data) {
        return this.getColorPairFlag(cell, data, true, false);
    }

    @Override
    public final Color getColorPairFull(CellRef cell, CellRef data, boolean ignorePending, boolean Loaddone, int formatFilter) {
        return this.computeColorFor(cell, data, ignorePending, Loaddone, formatFilter, false);
    }

    /**
     * Resolves the display colour in a fixed order, returning the first one found. The order is:
     * list or macro level colour, the cell's -303 value (following -307 style links), the -620
     * value, the input's -303 value, getColorPair when attribute 62 or 154 is present, the theme
     * colour, and finally getColorPair.
     */
    public final Color computeCellColor(CellRef cellRef, CellRef input, boolean flag, boolean z, int flags, CharStyle charStyle) {

        TextRun textRun = (TextRun)input;
        DocumentModel m = this.source;
        CellFormat model = m.getCellFormat();
        FormatOptions effects = charStyle != null ? charStyle.effects : null;
        // A CharStyle whose effects suppress list colour blocks the number and letter colours, but
        // not the macro colour.
        boolean suppressListColor = effects != null ? effects.suppressListColor : false;
        if (true) {
            int[] ids = this.getPlaceholderIds(cellRef);
            if (ids != null && ((WpDocument) this.source).getListManager().hasListLevels(ids)) {
                int[] level = ((WpDocument) this.source).getListManager().getLevelColorTypes();
                int typeNum = level[0];
                int typeLetter = level[2];
                int typeMacro = level[4];
                int type = this.source.getDocumentType();
                // Document types 1 and 3 never take a list or macro colour.
                if (type != 1 && type != 3) {
                    int idLength = ids.length / 4;
                    int cacheid = -1;

                    // ids are grouped in fours, with the element id at offset 1 and the value
                    // passed to getLevelColor at offset 0. A trailing group of fewer than four is
                    // ignored by the integer division.
                    for(int i = 0; i < idLength; ++i) {
                        int idFlag = i * 4 + 1;
                        int id = ids[idFlag];
                        // cacheid is set only from the first group, so a macro element later in
                        // the list never redirects the others.
                        if (i == 0 && typeMacro != -1 && id == 12) {
                            cacheid = idFlag;
                        }

                        if (typeNum != -1 && id == 1 && this.showsListColor((WpDocument) this.source) && !suppressListColor) {
                            // When the first element is a macro element (id 12), later number and
                            // letter elements take the colour type from level[5] and the value
                            // from the macro element's group instead of their own. For example,
                            // ids {7,12,0,0, 3,1,0,0} gives cacheid 1, and the number element at i
                            // = 1 uses level[5] with ids[0] = 7.
                            return ((WpDocument) this.source).getListManager().getLevelColor(level[i > 0 && cacheid != -1 ? 5 : 1], ids[(i > 0 && cacheid != -1 ? cacheid : idFlag) - 1]);
                        }

                        if (typeLetter != -1 && id == 2 && this.showsListColor((WpDocument) this.source) && !suppressListColor) {
                            return ((WpDocument) this.source).getListManager().getLevelColor(level[i > 0 && cacheid != -1 ? 5 : 3], ids[(i > 0 && cacheid != -1 ? cacheid : idFlag) - 1]);
                        }

                        if (typeMacro != -1 && id == 12 && this.showsMacroColor((WpDocument) this.source)) {
                            return ((WpDocument) this.source).getListManager().getLevelColor(level[5], ids[idFlag - 1]);
                        }
                    }
                }
            }
        }

        AppContext2 appContext2 = ((WpDocument) m).getAppContext();
        Color color = null;
        int styleIndex = model.getRunStyleIndex(textRun);
        // data1 is 1 only when the run has a style index and the style doors have a theme. It
        // gates both the no-fill check and the theme fallback.
        int data1 = styleIndex >= 0 && appContext2.getTheme(this.source.getStyleDoors()) != null ? 1 : 0;

        boolean noFill = false;
        int colorValue = Integer.MIN_VALUE;
        if (color == null) {
            short[] cellAttrs = cellRef.getAttrs(m);
            if (cellAttrs != null && cellAttrs.length >= 3) {
                // A filled cell under a themed style skips the attribute lookup on both the cell
                // and the input.
                noFill = data1 > 0 && this.hasFill(cellAttrs);
                if (!noFill) {
                    // The walk works on a copy, and the variable is then rebound to each linked
                    // style's data.
                    short[] thisData = cellAttrs.clone();

                    // While no -303 is found and a -307 link exists, this follows the link to that
                    // style's data. It stops when the link leads to null data.
                    for(colorValue = model.findAttrValue(thisData, -303); colorValue == Integer.MIN_VALUE && thisData != null && StyleUtil.hasAttr(thisData, -307); colorValue = model.findAttrValue(thisData, -303)) {
                        int id307 = model.indexOfAttr307(thisData);
                        thisData = model.getData(id307);
                        if (thisData == null) {
                            break;
                        }
                    }
                }
            }
        }

        short[] inputattr;
        // -620 is consulted only when the lookup returned the no-colour marker -2147483647, which
        // is Integer.MIN_VALUE + 1. Integer.MIN_VALUE instead means not found and leads to the
        // input lookup below.
        if (colorValue == -2147483647) {
            inputattr = input.getAttrs(m);
            if (StyleUtil.hasAttr(inputattr, -620)) {
                colorValue = this.getAttrValue(inputattr, -620);
            }
        }

        if (colorValue == Integer.MIN_VALUE) {
            inputattr = input.getAttrs(m);
            if (inputattr != null && inputattr.length >= 3) {
                if (!noFill) {
                    short[] thisData = inputattr.clone();

                    for(colorValue = model.findAttrValue(thisData, -303); colorValue == Integer.MIN_VALUE && thisData != null && StyleUtil.hasAttr(thisData, -307); colorValue = model.findAttrValue(thisData, -303)) {
                        int id307 = model.indexOfAttr307(thisData);
                        thisData = model.getData(id307);
                        if (thisData == null) {
                            break;
                        }
                    }
                }
            }
        }

        if (colorValue == Integer.MIN_VALUE) {
            short[] cellAttrs = cellRef.getAttrs(m);
            inputattr = input.getAttrs(m);
            if (model.findAttrValue(cellAttrs, 62) != Integer.MIN_VALUE || model.findAttrValue(inputattr, 154) != Integer.MIN_VALUE) {
                color = model.getColorPair(cellRef, input);
            }
        }

        // Neither sentinel is converted to a colour. An enabled image style re-reads -303 through
        // getAttrValueFull and overrides the walked value.
        if (colorValue != Integer.MIN_VALUE && colorValue != -2147483647) {
            short[] data = cellRef.getAttrs(this.source);
            short[] tData = input.getAttrs(this.source);
            BorderState imageStyle = this.getImageStyle(cellRef);
            boolean border = imageStyle != null && imageStyle.isEnabled();
            if (border) {
                colorValue = this.getAttrValueFull(data, tData, true, -303, border);
            }

            color = ColorUtil.toColor(colorValue);
        }

        // The theme colour is used only for a themed run that findIntArray returns null for.
        if (color == null && data1 != 0 && this.findIntArray(textRun) == null) {
            color = StylePropertyUtil.resolveColor(appContext2.getTheme(this.source.getStyleDoors()), ShapeUtil.getSelectionIndexes(appContext2), styleIndex);
        }

        if (color == null) {
            color = model.getColorPair(cellRef, input);
        }

        return color;
    }

    /**
     * Attribute 307 affects the colour only when the image style is enabled and the 307 index is
     * 86.
     */
    public final Color computeColorFor(CellRef cellRef, CellRef context, boolean flag, boolean flag1, int flags, boolean flag2) {
        short[] cellAttrs = cellRef.getAttrs(this.source);
        short[] contextAttrs = context.getAttrs(this.source);
        int index307 = this.indexOfAttr307(cellAttrs);
        BorderState imageStyle = this.getImageStyle(cellRef);
        boolean flag307 = imageStyle != null && imageStyle.isEnabled();
        flag307 = flag307 && index307 == 86;
        return this.pickDisplayColor(cellRef, context, cellAttrs, contextAttrs, flag307, flag, flag1, flags, flag2);
    }

}
