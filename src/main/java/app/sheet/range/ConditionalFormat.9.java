package app.sheet.range;

import app.data.value.ErrorValue;
import sheet.edit.CompoundEdit;
import app.format2.CellStyle2;
import app.format2.RefRange;
import app.sheet.border2.ListSwapAction;
import formula.eval.CellDrawing;
import sheet.formula.text.FormulaUtil;
import emo.ss.formatrule.RangeSelection;
import app.value.CellValue;
import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetEventAdapter;
import emo.system.AppContext2;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.SwingUtilities;

// Conditional formatting of a sheet: builds rule styles and rules, keeps the rule regions
// and removes duplicate-value highlights from the selection.
public class ConditionalFormat extends SheetEventAdapter {
    private boolean sorted;
    private Vector pendingItems = new Vector<>();
    private Vector pendingCells = new Vector<>();
    SheetModel2 sheet;
    private int anchorRow = -1;
    private int selectedIndex = -1;
    private CellStyle2[][] cellStyles;
    public Vector rules;
    private HashMap cache = new HashMap<>();
    private CellStyle2[][] backupGrid;
    private HashMap numberCache = new HashMap<>();

    public int createStyle(int kind, SheetModel2 target, AppContext2 context, int fallback) {
        CellStyle2 style = new CellStyle2(context);

        switch (kind) {
        case 0:
            style.hasFontColor = true;
            style.fontColor = ColorUtil.rgb(156, 0, 6);
            style.setFillColor(target.getView(), ColorUtil.rgb(255, 199, 206));
            break;
        case 1:
            style.hasFontColor = true;
            style.fontColor = ColorUtil.rgb(156, 101, 0);
            style.setFillColor(target.getView(), ColorUtil.rgb(255, 235, 156));
            break;
        case 2:
            style.hasFontColor = true;
            style.fontColor = ColorUtil.rgb(0, 97, 0);
            style.setFillColor(target.getView(), ColorUtil.rgb(198, 239, 206));
            break;
        case 3:
            style.setFillColor(target.getView(), ColorUtil.rgb(255, 199, 206));
            break;
        case 4:
            style.hasFontColor = true;
            style.fontColor = ColorUtil.rgb(156, 0, 6);
            break;
        case 5:
            style.hasLeftBorder = true;
            style.leftBorderStyle = 0;
            style.leftBorderWidth = 0.75f;
            style.leftBorderColor = ColorUtil.rgb(156, 0, 6);

            style.hasTopBorder = true;
            style.topBorderStyle = 0;
            style.topBorderWidth = 0.75f;
            style.topBorderColor = ColorUtil.rgb(156, 0, 6);

            style.hasRightBorder = true;
            style.rightBorderStyle = 0;
            style.rightBorderWidth = 0.75f;
            style.rightBorderColor = ColorUtil.rgb(156, 0, 6);

            style.hasBottomBorder = true;
            style.bottomBorderStyle = 0;
            style.bottomBorderWidth = 0.75f;
            style.bottomBorderColor = ColorUtil.rgb(156, 0, 6);
            break;
        case 6:
            return fallback;
        default:
            break;
        }
        // Every preset except kind 6 adds a new entry to the style pool, even when an identical
        // style already exists.
        int dci = target.getView().getStylePool().addStyle(style);

        return dci;
    }


    public ConditionalRule fillCell(ConditionalRule cell, int kind, int index, String text1, String text2, int row, int col) {
        // The operator index is shifted into one shared numbering per kind: kind 2 starts at 22
        // and kind 3 at 26, kind 4 is always 3, and any other kind gets -1.
        index = columnOffset(kind, index);
        switch (kind) {
        case 0:
            cell.setOperator(index);
            text1 = unquote(text1);
            cell.setFormula1(text1);
            // Operators 0 and 1 take a second bound, so only they read text2.
            if (index == 0 || index == 1) {
                text2 = unquote(text2);
                cell.setFormula2(text2);
            }
            break;
        case 2:
            cell.setOperator(index);
            cell.setText(text1);
            cell.setFormula1(buildCondFormula(sheet, row, col, kind, index, text1));
            break;
        case 3:
            cell.setOperator(index);
            cell.setFormula1(buildCondFormula(sheet, row, col, kind, index, null));
            break;
        case 4:
        case 5:
        case 6:
        case 7:
            cell.setFormula1(buildCondFormula(sheet, row, col, kind, index, null));
            break;
        default:
            break;
        }
        return cell;
    }



    /**
     * Maps a style kind to a rule subtype; kinds 0 to 6 become 0, 2, 3 ... 7, skipping 1, and
     * anything else gives -1.
     */
    private int toStyleIndex(int kind) {
        int index;

        switch (kind) {
        case 0:
            index = 0;
            break;
        case 1:
            index = 2;
            break;
        case 2:
            index = 3;
            break;
        case 3:
            index = 4;
            break;
        case 4:
            index = 5;
            break;
        case 5:
            index = 6;
            break;
        case 6:
            index = 7;
            break;
        default:
            index = -1;
        }

        return index;
    }

    private String unquote(String text) {
        if (text != null) {
            // Only text longer than three characters that starts with an equals sign and a quote
            // and ends with a quote loses the leading equals sign; the quotes are kept.
            if (text.length() > 3 && (text.charAt(0) == '=' && text.charAt(1) == '"') && text.charAt(text.length() - 1) == '"') {
                text = text.substring(1, text.length());
            }
        }
        return text;
    }

    private int columnOffset(int target, int operator) {

        switch (target) {
        case 0:
            return operator;
        case 2:
            return 22 + operator;
        case 3:
            return 26 + operator;
        case 4:
            return 3;
        default:
            return -1;
        }
    }

    public void insertRule(CondFormatController controller, Object[] args, CellRange region) {
        ConditionalRule rule = RuleFactory.create(sheet, 4);
        int kind = (Integer) args[0];
        int subType = 0;
        int value = 0;
        switch (kind) {
        case 0:
            rule.setType(4);
            subType = toStyleIndex(0);
            rule.setSubType(subType);
            value = 4;
            break;
        case 1:
            rule.setType(4);
            subType = toStyleIndex(0);
            rule.setSubType(subType);
            value = 5;
            break;
        case 2:
            rule.setType(4);
            subType = toStyleIndex(0);
            rule.setSubType(subType);
            value = 0;
            break;
        case 3:
            rule.setType(4);
            subType = toStyleIndex(0);
            rule.setSubType(subType);
            value = 2;
            break;
        case 4:
            rule.setType(4);
            subType = toStyleIndex(1);
            rule.setSubType(subType);
            value = 0;
            break;
        case 5:
            rule.setType(4);
            subType = toStyleIndex(2);
            rule.setSubType(subType);
            value = (Integer) args[1];
            break;
        case 6:
            rule.setType(7);
            rule.setSubType(0);
            rule.setOperator((Integer) args[1] + 36);
            break;
        case 7:
            rule.setType(5);
            rule.setSubType(0);
            rule.setOperator(8);
            rule.setFormula1((Integer) args[1]);
            break;
        case 8:
            rule.setType(5);
            rule.setSubType(0);
            rule.setOperator(10);
            rule.setFormula1((Integer) args[1]);
            break;
        case 9:
            rule.setType(5);
            rule.setSubType(0);
            rule.setOperator(9);
            rule.setFormula1((Integer) args[1]);
            break;
        case 10:
            rule.setType(5);
            rule.setSubType(0);
            rule.setOperator(11);
            rule.setFormula1((Integer) args[1]);
            break;
        case 11:
            rule.setType(6);
            rule.setSubType(0);
            rule.setOperator(12);
            break;
        case 12:
            rule.setType(6);
            rule.setSubType(0);
            rule.setOperator(13);
            break;
        default:
            break;
        }

        // Kinds 0 to 5 fill the rule from the text arguments; for kind 5 args[1] is an Integer, so
        // the first text is passed as null.
        if (kind < 6) {
            rule = fillCell(rule, subType, value, kind == 5 ? null : (String) args[1], (String) args[2], region.getStartRow(), region.getStartCol());
        }


        // args[3] picks the preset style; kind 6 returns the fallback of -1 without adding a style
        // to the pool.
        int sty = createStyle((Integer) args[3], sheet, sheet.getView().getAppContext(), -1);

        rule.setStyleIndex(sty);


        ConditionalRule[] added = new ConditionalRule[1];
        added[0] = resolveValues(null, rule, sheet, region.getStartRow(), region.getStartCol(), sheet.getActiveRow(), sheet.getActiveColumn());


        CellAttrs attr = new CellAttrs(added);
        CompoundEdit edit = new CompoundEdit();
        Vector conditions = sheet.getConditionVector();
        edit.addEdit(new ListSwapAction(sheet, conditions, 1));
        // Gives the new rule the top rank before the group is applied, so it sorts ahead of the
        // existing rules.
        setTopRank(added[0]);
        controller.applyRuleGroup(sheet, attr, edit);
    }

    public Object validateFormula(String text) {
        if (text == null || text.trim().length() == 0) {
            return "w10286";
        }
        Object parsed = FormulaUtil.parse(text, sheet, sheet.getActiveRow(), sheet.getActiveColumn());
        char[] buffer = text.toCharArray();
        if (buffer == null) {
            return "w10286";
        }
        int len = buffer.length;
        // A leading equals sign means the text may be a reference: several ranges are rejected,
        // and a multi-cell range is rejected unless both its end row and end column are -1.
        if (buffer[0] == '=' && len > 1) {
            RefRange[] ranges = FormulaUtil.parseRanges(text, sheet);
            if (ranges == null) {
                return parsed == null ? "w10286" : checkResult(parsed);
            }
            if (ranges.length > 1) {
                return "w11053";
            }
            if (ranges[0].endRow != ranges[0].startRow || ranges[0].endCol != ranges[0].startCol) {
                if (ranges[0].endRow == -1 && ranges[0].endCol == -1) {
                    return true;
                }
                return "w11616";
            }
            if (parsed != null) {
                return checkResult(parsed);
            }
        }

        if (parsed != null) {
            return checkResult(parsed);
        }
        return true;
    }

    private Object checkResult(Object parsed) {
        if (parsed instanceof ErrorValue) {
            return "w10286";
        } else {
            return true;
        }
    }

    @Override
    public Object fetchValue(CalcEvent event, boolean flag) {
        switch (event.getType()) {
        case 46:
            this.sorted = false;
            // For SETLISTTITLE the event is answered false when a rule rectangle ends on the title
            // row and spans the title's columns; a missing or multi-range event is also answered
            // false.
            if (event.getCommand() != null && event.getCommand().equals("SETLISTTITLE")) {
                CellRange[] range = event.getRanges();
                if (range == null || range.length != 1) {
                    return false;
                }
                CellRange region = range[0];
                int row = region.getStartRow();
                int col = region.getStartCol();
                int toCol = region.getEndCol();
                if (this.rules == null || this.rules.size() == 0) {
                    return null;
                }
                int len = this.rules.size();
                for (int i = 0; i < len; i++) {
                    CellRange[] aa = ((RectRegion) this.rules.get(i)).getRects();
                    if (aa == null || aa.length <= 0)
                        continue;

                    for (CellRange tempRange : aa) {
                        int row2 = tempRange.getEndRow();
                        int col2 = tempRange.getStartCol();
                        int toCol2 = tempRange.getEndCol();
                        if ((row == row2) && (col >= col2 && toCol <= toCol2)) {
                            return false;  //cond format exists
                        }
                    }
                }
            }
            break;
        default:
            break;
        }
        return null;
    }

    @Override
    public int getLayoutMode() {
        return 4;
    }

    @Override
    public void markFlags(int[] styleCounts, boolean[][] referenced) {

        if (rules == null) {
            return;
        }
        // A single region with no rectangles is treated the same as no rules at all: nothing is
        // saved and the stored ids are left as they were.
        if (this.rules.size() == 1 && ((RectRegion) this.rules.get(0)).getRects().length < 1) {
            return;
        }
        Vector temp = new Vector();
        int len;

        int regionCount = this.rules.size();
        ConditionalRule[] ca;
        for (int i = 0; i < regionCount; i++) {
            ca = ((RectRegion) this.rules.get(i)).getAttrs().getRules();
            for (int j = 0; j < ca.length; j++) {
                temp.add(ca[j]);
            }
        }
        len = temp.size();
        // Regions holding 10000 or more rules in total skip the priority pass entirely; the same
        // limit also skips the old-id comparison below.
        if (len > 0 && len < 10000) {
            ca = new ConditionalRule[len];
            temp.toArray(ca);
            if (len > 1) {
                // order the rules by ascending priority
                int size = ca.length, k;
                // Selection-style sort: k tracks the smallest priority seen so far for slot i and
                // is updated after every swap, so later candidates are compared against the new
                // occupant of slot i.
                for (int i = 0; i < size - 1; i++) {
                    k = ca[i].getPriority();
                    for (int j = i + 1; j < size; j++) {
                        int value = ca[j].getPriority();
                        if (k > value) {
                            ConditionalRule tmpRule = ca[j];
                            ca[j] = ca[i];
                            ca[i] = tmpRule;
                            k = value;
                        }
                    }
                }
                temp = new Vector();
                for (ConditionalRule tmpRule : ca) {
                    temp.addElement(tmpRule);
                }
            }
            // The reversal runs in place on the sorted list: the first write copies the mirrored
            // priority down, so the second write reads back that same new value and both ends end
            // up equal rather than swapped.
            int half = ca.length / 2;
            for (int i = 0; i < half; i++) {
                ((ConditionalRule) temp.get(i)).setPriority(((ConditionalRule) temp.get(ca.length - i - 1)).getPriority());
                ((ConditionalRule) temp.get(ca.length - i - 1)).setPriority(((ConditionalRule) temp.get(i)).getPriority());
            }
            if (ca.length % 2 == 1) {
                ((ConditionalRule) temp.get(ca.length / 2)).setPriority(((ConditionalRule) temp.get(ca.length / 2)).getPriority());
            }
        }
        SpreadsheetView view;
        int sheetIdx;
        RectRegion csh;

        // The ids saved on the previous call are read before being overwritten, so stored formats
        // whose id no longer appears in the new list can be deleted afterwards.
        int[] oldIds = (int[]) this.sheet.getProperty(210, 7);
        int[] newIds = null;
        if (this.rules != null && this.rules.size() > 0) {
            view = this.sheet.getView();
            sheetIdx = this.sheet.getSheetIndex();
            newIds = new int[this.rules.size()];
            int i = this.rules.size();
            // Walks the regions backwards, but writes each saved id at the region's own index, so
            // newIds stays in list order.
            while (i-- > 0) {
                csh = (RectRegion) this.rules.get(i);
                int id = csh.save(sheet.getDocument());
                newIds[i] = id;
                if (styleCounts != null) {
                    CellAttrs attr = csh.getAttrs();
                    if (attr != null) {
                        ca = attr.getRules();
                        int n = ca.length;
                        while (--n >= 0) {
                            int styleIdx = ca[n].getStyleIndex();
                            // Style index 0 or below is not counted, and indexes past the end of
                            // styleCounts are skipped rather than growing the array.
                            if (styleIdx < 1) {
                                continue;
                            }

                            if (styleIdx < styleCounts.length) styleCounts[styleIdx]++;
                            if (referenced != null) {

                                Object pobj = ca[n].getFormula1();
                                if (pobj instanceof CellValue) {
                                    CellDrawing.markReferenced(((CellValue) pobj).getExpression(), view, sheetIdx, referenced, null);
                                }
                                pobj = ca[n].getFormula2();
                                if (pobj instanceof CellValue) {
                                    CellDrawing.markReferenced(((CellValue) pobj).getExpression(), view, sheetIdx, referenced, null);
                                }
                            }
                        }
                    }
                }
            }
            this.sheet.setProperty(210, 7, newIds);
        } else {
            this.sheet.setProperty(210, 7, null);
        }

        //remove out-of-date CondFormat
        //which have been removed by user,but still saved in ss

        if (oldIds == null) {
            return;
        }
        for (int oldId : oldIds) {
            int i;
            boolean remove = true;
            // With no new ids, or 10000 or more regions, every old id is treated as stale and
            // deleted.
            if (newIds != null && regionCount < 10000) {
                int[] ids = newIds;
                int n = newIds.length;
                for (i = 0; i < n; i++) {
                    if (ids[i] == oldId) {
                        remove = false;
                        break;
                    }
                }
            }
            if (remove) {
                this.sheet.deleteStoredFormat(oldId);
            }
        }
    }

    public void copyTo(SheetModel2 target) {
        if (this.rules == null) {
            return;
        }
        // The regions are deep-copied so the style indexes can be remapped into the target's
        // attribute table without changing this sheet's rules.
        Vector<RectRegion> vr = (Vector<RectRegion>) SheetUtils.deepCopy(this.rules);
        AttrTable attr = this.sheet.getView().getAttrTable();
        AttrTable dest = target.getView().getAttrTable();

        RectRegion csh;
        ConditionalRule[] ca;
        for (int i = 0, n = vr.size(); i < n; i++) {
            csh = vr.get(i);
            if (csh == null) {
                continue;
            }

            ca = csh.getAttrs().getRules();
            if (ca == null) {
                continue;
            }

            for (int j = 0; j < ca.length; j++) {
                if (ca[j] == null) {
                    continue;
                }

                int newIdx = AttrTable.copyIndex(attr, dest, 268435484, ca[j].getStyleIndex(), 0);
                ca[j].setStyleIndex(newIdx);
            }
        }

        ConditionalFormat cft = new ConditionalFormat(target);
        cft.setRules(vr);
    }

    public void applyRulesFrom(ConditionalFormat conditionalFormat) {
        CompoundEdit cEdit = new CompoundEdit();
        Vector selectRange = sheet.getSelectedRanges();
        if (selectRange != null && selectRange.size() > 0) {
            for (int j = 0; j < selectRange.size(); j++) {
                CellRange range = (CellRange) selectRange.get(j);
                int startRow = range.getTop();
                int startCol = range.getLeft();
                int endRow = range.getBottom();
                int endCol = range.getRight();
                Vector rules = conditionalFormat.rules;
                // Iterates from the end because removeCell replaces this.rules and can drop
                // entries, which keeps indexes of regions not yet visited stable.
                for (int k = rules.size() - 1; k >= 0; k--) {
                    RectRegion conditionRegion = (RectRegion) rules.get(k);
                    int ruleNum = conditionRegion.getAttrs().getRules().length;
                    if (ruleNum == 1) {
                        ConditionalRule rule = conditionRegion.getAttrs().getRules()[0];
                        // Only a region whose single rule has type 7, subtype 0 and operator 36 is
                        // touched here; insertRule produces operator 36 for kind 6 when args[1] is
                        // 0.
                        if (conditionRegion.countOverlap(range) > 0 && rule.getType() == 7 && rule.getSubType() == 0 && rule.getOperator() == 36) {
                            CellRange[] allReg = conditionRegion.getRects();
                            if (allReg != null) {
                                for (int cond = allReg.length - 1; cond >= 0; cond--) {
                                    CellRange reg = allReg[cond];
                                    int row2 = reg.getTop();
                                    int col2 = reg.getLeft();
                                    int endRow2 = reg.getBottom();
                                    int endCol2 = reg.getRight();
                                    if (row2 <= endRow && endRow2 >= startRow && endCol2 >= startCol && col2 <= endCol) {
                                        if (range.contains(reg)) {
                                            // A snapshot is recorded before each change so the
                                            // whole pass can be undone as one compound edit.
                                            cEdit.addEdit(new RangeEditSnapshot(this, this));
                                            removeCell(k, cond);
                                        } else {
                                            cEdit.addEdit(new RangeEditSnapshot(this, this));
                                            conditionRegion.subtract(conditionRegion, range);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (ruleNum > 1) {
                        int[] modifyRowFlag = new int[ruleNum];
                        int count = 0;
                        for (int j2 = 0; j2 < ruleNum; j2++) {
                            ConditionalRule rule = conditionRegion.getAttrs().getRules()[j2];
                            if (conditionRegion.countOverlap(range) > 0 && rule.getType() == 7 && rule.getSubType() == 0 && rule.getOperator() == 36) {
                                modifyRowFlag[count] = j2;
                                count++;
                            }
                        }
                        CellRange[] conAllReg = conditionRegion.getRects();
                        if (conAllReg != null) {
                            for (int r = 0; r < conAllReg.length; r++) {
                                CellRange conreg = conAllReg[r];
                                int row2 = conreg.getTop();
                                int col2 = conreg.getLeft();
                                int endRow2 = conreg.getBottom();
                                int endCol2 = conreg.getRight();
                                if (row2 <= endRow && endRow2 >= startRow && endCol2 >= startCol && col2 <= endCol) {
                                    cEdit.addEdit(new RangeEditSnapshot(this, this));
                                    for (int jj = count - 1; jj >= 0; jj--) {
                                        if (modifyRowFlag[jj] == 0) {
                                            if (jj == 0 && count > 0 && selectRange.size() == 1) {
                                                // A rule sitting at position 0 is only dropped when
                                                // it is the sole match and there is exactly one
                                                // selected range; otherwise it is left in place.
                                                conditionRegion.getAttrs().removeRule(modifyRowFlag[jj]);
                                            }
                                        } else {
                                            // When the region has several rectangles or several
                                            // ranges are selected, every selected range is cut out
                                            // of the region instead of splitting off a new region.
                                            if (conditionRegion.getRects().length != 1 || selectRange.size() != 1) {
                                                for (int o = 0; o < selectRange.size(); o++) {
                                                    conditionRegion.subtract(conditionRegion, (CellRange) selectRange.get(o));
                                                }
                                                continue;
                                            }
                                            if (range.contains(conditionRegion.getRects()[0])) {
                                                conditionRegion.getAttrs().removeRule(modifyRowFlag[jj]);
                                            } else {
                                                // keep the rule on the part of the region outside the selection
                                                CellRange bcgr, cgr;
                                                bcgr = conditionRegion.getRects()[0];
                                                cgr = range;

                                                // Rectangle takes x as column and y as row, with
                                                // inclusive cell bounds turned into width and
                                                // height; a range from B2 to D4 becomes x=2, y=2,
                                                // width=3, height=3 in column and row terms.
                                                Rectangle ccreg = new Rectangle(cgr.getStartCol(), cgr.getStartRow(), cgr.getEndCol() - cgr.getStartCol() + 1, cgr.getEndRow() - cgr.getStartRow() + 1);
                                                Rectangle cbcreg = new Rectangle(bcgr.getStartCol(), bcgr.getStartRow(), bcgr.getEndCol() - bcgr.getStartCol() + 1, bcgr.getEndRow() - bcgr.getStartRow() + 1);
                                                // computeDifference returns up to four rectangles
                                                // covering the part of the region outside the
                                                // selection; each is converted back to an inclusive
                                                // CellRange and given its own one-rule region.
                                                Rectangle[] crr = SwingUtilities.computeDifference(cbcreg, ccreg);
                                                if (crr.length > 0) {
                                                    CellRange[] acrr = new CellRange[crr.length];
                                                    for (int rlens = 0; rlens < crr.length; rlens++) {
                                                        Rectangle cRec = crr[rlens];
                                                        acrr[rlens] = new CellRange(cRec.y, cRec.x, cRec.y + cRec.height - 1, cRec.x + cRec.width - 1);
                                                    }
                                                    ConditionalRule crule = conditionRegion.getAttrs().rules[modifyRowFlag[jj]];
                                                    ConditionalRule[] ccrarr = new ConditionalRule[1];
                                                    ccrarr[0] = crule;
                                                    CellAttrs cattrs = new CellAttrs(ccrarr);
                                                    RectRegion cnrg = new RectRegion(acrr, cattrs);
                                                    // The split-off region is appended to this object's
                                                    // rule list, not to the list being iterated, so it
                                                    // is never visited by the loop over k.
                                                    this.rules.add(cnrg);
                                                }
                                                conditionRegion.getAttrs().removeRule(modifyRowFlag[jj]);
                                            }
                                        }
                                    }
                                    if (conditionRegion.getAttrs().equals("")) {
                                        removeCell(k, r);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        cEdit.end();
        SheetFormulaUtil.applyToSheet(cEdit, sheet.getView(), "\u9ad8\u4eae\u663e\u793a\u91cd\u590d\u503c");
        sheet.markChanged(33554432L);
        sheet.getView().refresh();
    }

    /**
     * Drops rectangle colNum from region rowNum; a region left with a single rectangle is removed
     * altogether, and regions with null rectangles are dropped from the list.
     */
    public void removeCell(int rowNum, int colNum){
        Vector tempRules = new Vector();
        for (int i=0;i<this.rules.size();i++) {
            RectRegion conditionRegion = (RectRegion) this.rules.get(i);
            CellRange[] allReg = conditionRegion.getRects();
            if(allReg==null){
                continue;
            }
            if(allReg.length==1){
                if(i!=rowNum){
                    tempRules.add(conditionRegion);
                }
                continue;
            }
            if(i==rowNum){
                CellRange[] newAllReg = new CellRange[allReg.length-1];
                int len = 0;
                for(int j=0;j<allReg.length;j++){
                    if(j==colNum){
                        continue;
                    }
                    newAllReg[len] = allReg[j];
                    len++;
                }
                conditionRegion.setRects(newAllReg);
            }
            tempRules.add(conditionRegion);
        }
        this.rules = tempRules;
    }

    public void clearCaches() {
        numberCache.clear();
        cache.clear();
    }

    public boolean isDuplicateFormula(String formula) {
        // Matches the shape of a duplicate-value rule formula: COUNTIF greater than 1 combined
        // with a not-blank test.
        if (formula.contains("=AND(COUNTIF(") && formula.contains(")>1,NOT(ISBLANK(") && formula.contains(")))")) {
            return true;
        }
        return false;
    }

    @Override
    public void dispose() {
        SheetUtils.disposeAll(this.rules);
        this.rules = null;
    }


    public Vector sortRules(Vector rules){
        if(rules == null || rules.size() <= 1){
            return rules;
        }
        int tempj = rules.size();
        // Only the first 100 regions are sorted, both for the rules inside each region and for the
        // order between regions.
        if(tempj > 100){
            tempj = 100;
        }

        for(int j=0;j<tempj;j++){
            RectRegion region = (RectRegion)rules.get(j);
            for(int t = 0, len = region.getRects().length;t < len;t++){
                ConditionalRule[] ra = region.getAttrs().getRules();
                if(ra == null || ra.length <= 1){
                    continue;
                }
                int size = ra.length;
                // Sorts each region's rules by descending priority; the inner sort runs once per
                // rectangle of the region, which repeats the same work.
                for(int i=0;i<size-1;i++){
                    for(int p=i+1;p<size;p++){
                        int thisType = ra[p].getPriority();
                        if (ra[i].getPriority() < thisType){
                            ConditionalRule tempRule = (ConditionalRule) ra[i].clone();
                            ra[i] = ra[p];
                            ra[p] = tempRule;
                        }
                    }
                }
            }
        }

        for(int i=0;i<tempj-1;i++){
            if(rules.get(i) == null ||
                    ((RectRegion)rules.get(i)).getAttrs() == null ||
                    ((RectRegion)rules.get(i)).getAttrs().getRules() == null ||
                    ((RectRegion)rules.get(i)).getAttrs().getRules().length <= 0){
                continue;
            }
            for(int j=i+1;j<tempj;j++){
                if(rules.get(j) == null ||
                        ((RectRegion)rules.get(j)).getAttrs() == null ||
                        ((RectRegion)rules.get(j)).getAttrs().getRules() == null ||
                        ((RectRegion)rules.get(j)).getAttrs().getRules().length <= 0){
                    continue;
                }
                int thisType = ((RectRegion)rules.get(j)).getAttrs().getRules()[0].getPriority();
                // Regions are ordered by the priority of their first rule, highest first; regions
                // with no rules stay where they are.
                if(((RectRegion)rules.get(i)).getAttrs().getRules()[0].getPriority() < thisType){
                    RectRegion temp = (RectRegion) ((RectRegion)rules.get(i)).clone();
                    rules.set(i, rules.get(j));
                    rules.set(j, temp);
                }
            }
        }
        return rules;
    }


    private Vector dedupeCells(ConditionalRule[] aCR) {
        ConditionalRule[] aCR1 = aCR.clone();
        Vector vector = new Vector();

        for(int i = 0; i < aCR1.length; i++) {
            for(int j = i + 1; j < aCR1.length; j++){
                if(aCR1[i] != null && aCR1[j] != null){
                    // Keeps only the first rule of each type; later rules of the same type are
                    // dropped while the original order is kept.
                    if (aCR1[i].getType() == aCR1[j].getType()) {
                        aCR1[j] = null;
                    }
                }

            }
        }
        for(int i = 0, len = aCR1.length; i < len; i++){
            if(aCR1[i] != null){
                vector.add(aCR1[i]);
            }
        }
        return vector;
    }

    public int[] lookupRuleValue(SheetModel2 sheet, int row, int col, boolean onlyExist) {
        int[] result = new int[2];
        result[0] = -1;
        result[1] = -1;
        Vector<RangeSelection> matches = buildRuleList(row, col, 1, onlyExist);
        if (matches == null) {
            return result;
        }

        Object precisionValue = CellLookup.getPrecisionValue(sheet.getCellValue(row, col));
        if (!(precisionValue instanceof Number)) {
            return result;
        }
        double value = ((Number) precisionValue).doubleValue();
        // the last matching rule of type 3 is the one checked
        int tempType = -1;
        RangeSelection tempMatch = null;
        for (RangeSelection match : matches) {
            ConditionalRule rule = match.getRule();
            if(rule == null){
                continue;
            }
            int type = rule.getType();
            if(type != 3){
                continue;
            }
            int p = rule.getPriority();

            if (p < -1) {
                continue;
            }
            tempType = match.getRule().getType();
            tempMatch = match;

        }

        if (tempType == 3) {
            int compare = matchCondition(value, row, col, tempMatch);
            // A positive comparison result returns the rule's index together with that result;
            // otherwise both entries stay -1.
            if (compare > 0) {
                result[0] = ((DoorCondition) tempMatch.getRule()).getIndex();
                result[1] = compare;
                return result;
            }
        }

        return result;
    }

    private static Boolean checkTypeThree(ConditionalRule rule, int type) {
        Boolean judge = true;
        if (type == 3) {
            DoorCondition conRule = (DoorCondition) rule;
            // Looks through four operands; a rule with any operand of kind 2752512 is reported
            // false.
            for (int s = 0; s < 4; s++) {
                Object obj = conRule.getOperand(s);
                if (obj instanceof SheetStorage) {
                    if (((SheetStorage) obj).getKind() == 2752512) {
                        judge = false;
                        return judge;
                    }
                }
            }
        }
        return judge;
    }


    public boolean containsCell(int rowIndex, int colIndex){
        if(this.rules == null){
            return false;
        }
        int size = this.rules.size();
        for(int i=0;i<size;i++){
            RectRegion region = (RectRegion)this.rules.get(i);
            if(region.intersects(rowIndex, colIndex, rowIndex,colIndex)){
                return true;
            }
        }
        return false;
    }

    public CellStyle2[][] getCellStyles() {
        return this.backupGrid;
    }
}
