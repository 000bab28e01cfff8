package app.style2;

import game.commonkit.ReflectUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontUtils;
import emo.doors.RunDoor;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.api.text.model.FtRangeLoader;
import app.api.text.model.RangeTarget;
import app.api.text.model.RunManager;
import app.doc.model.TextRun;
import app.doc.util.TextEditor;
import app.base.format.DisplayFormat;
import app.doc.shape.BorderUtil;
import app.fields.CharInfo;
import app.base.text.AttrArrays;
import app.base.text.AttrMove;
import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.ChangeEvent2;
import app.base.text.ChangeNotifier;
import app.attrs.DecodedText;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.SectionModel;
import app.attrs.SheetRangeOps;
import app.attrs.SingleCellModel;
import app.attrs.TextLeaf;
import app.shape.draw.ShapeUtil;
import app.outline.util.ParagraphLevels;
import app.shape.edit.AttLibUtil;
import app.shape.model.SolidObject;
import app.table.cell.TableLookup;
import app.util.text.SpellEngine;
import app.util.text.TextBreaker;
import app.wp.feature.ChartSupport;
import app.fields.FieldManager;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.wp.feature.textbox.TextBoxList;
import app.wp.field.FieldFormatter;
import app.wp.text.undo.TextContentRange;
import app.editor.input.DocumentViewUtils;
import app.wp.view.TextBoxSettings;

import java.util.ArrayList;
import java.util.Vector;

public final class TextEditUtil extends BitMaskUtil {
    public static final int MASK_HIGH_BITS = 56;
    public static final int MASK_LOW_BITS = 32;
    public static final String AIRES_MARK = "aires";
    public static SpellEngine lastOpenedFrameA;
    public static SpellEngine lastOpenedFrameB;

    public static long highBits(long l) {
        return l & 0xFFFFFFFF00000000L;
    }

    public static long lowBits(long l) {
        return l & 0xFFFFFFFFL;
    }

    public static int getLineIndex(DocumentModel doc, long pos) {
        int level = levelOf(doc, pos);
        return DoorOps.getCount(doc.getDoors(pos).getParentDoor(pos), level);
    }

    public static int getLineLength(DocumentModel doc, RowSpanElement lineRun) {
        int first = lineRun.getStartRow(doc);
        return lineRun.getLastRow(doc) - first;
    }

    public static TextRun getRunAt(DocumentModel doc, long pos, int index) {
        return doc.getRun(pos, index + offsetOf(doc, pos), 0);
    }

    public static TextRun findRunAtIndex(DocumentModel cx, long pos, int index) {
        if (index < 0 || cx == null || pos < 0L) {
            return null;
        }
        long start = cx.getAreaStart(pos);
        long end = cx.getAreaEnd(pos);
        int i = 0;
        while (start <= end) {
            TextRun curr = cx.getParagraphElement(start);
            if (curr == null) {
                return null;
            }
            if (i == index) {
                return curr;
            }
            start = curr.getEndOffset(cx);
            ++i;
        }
        return null;
    }

    public static int countParasBefore(DocumentModel doc, long position) {
        if (doc == null || position < 0L) {
            return -1;
        }
        long start = doc.getAreaStart(position);
        if (position >= doc.getAreaEnd(start)) {
            position = doc.getAreaEnd(start) - 1L;
        }
        int paraCount = 0;
        while (start <= position) {
            TextRun para = doc.getParagraphElement(start);
            start = para.getEndOffset(doc);
            ++paraCount;
        }
        return paraCount - 1;
    }

    public static int findParaOfOffset(DocumentModel cx, long caretPos, int max) {
        if (cx == null || caretPos < 0L) {
            return -1;
        }
        TextRun run = cx.getParagraphNear(caretPos, max);
        long start = run.getStartOffset(cx);
        long end = run.getEndOffset(cx);
        int paraCount = max;
        if (end >= caretPos) {
            start = cx.getAreaStart(caretPos);
            paraCount = 0;
        }
        if (caretPos >= cx.getAreaEnd(start)) {
            caretPos = cx.getAreaEnd(start) - 1L;
        }
        while (start <= caretPos) {
            TextRun para = cx.getParagraphElement(start);
            start = para.getEndOffset(cx);
            ++paraCount;
        }
        return paraCount - 1;
    }

    public static AttributeSet2 copyStyleArray(DocumentModel doc, CellRef refRun) {
        short[] s2 = refRun.getRawAttributes(doc);
        if (s2 == null) {
            return new AttributeSet2();
        }
        short[] s = new short[s2.length];
        System.arraycopy(s2, 0, s, 0, s.length);
        return new AttributeSet2(s);
    }

    public static TextRun insertStyledText(DocumentModel doc, CellRef refRun, long startOffset) {
        CellFormat fmt = doc.getEditor();
        short[] sNewRun = null;
        int fmtKey;
        if (refRun == null) {
            int type = fmt.getKind();
            if (type != 7 && type != 19) {
                fmtKey = fmt.registerDefault(0, 268435469);
            } else {
                fmtKey = fmt.register(new short[0], 268435469);
            }
        } else {
            short[] s;
            if (refRun instanceof TextRun) {
                TextRun run = (TextRun) refRun;
                s = doc.getEditor().getAttrTable().getAttrs(AttrStyleManager.mapKind(run), run.getCachedAttr());
            } else {
                s = refRun.getRawAttributes(doc);
            }
            short[] s4 = new short[s.length];
            System.arraycopy(s, 0, s4, 0, s.length);
            short[][] arrayStyles = fmt.splitFieldAttrs(s4);
            fmtKey = fmt.register(arrayStyles[0], 268435469);
            sNewRun = arrayStyles[1];
            if (arrayStyles[1] != null && arrayStyles[1].length > 0) {
                ((WpDocument) doc).getFieldManager().register(fmt.getFieldIds(new AttributeSet2(arrayStyles[1])), true);
            }
        }
        return newRunAt(doc, startOffset, fmtKey, sNewRun);
    }

    public static TextRun insertStyledTextWithStyles(DocumentModel doc, CellRef refRun, long startOffset, short[] sNewRun) {
        CellFormat fmt = doc.getEditor();
        int fmtKey;
        if (refRun == null) {
            int type = fmt.getKind();
            if (type != 7 && type != 19) {
                fmtKey = fmt.registerDefault(0, 268435469);
            } else {
                fmtKey = fmt.register(new short[0], 268435469);
            }
        } else {
            short[] s;
            if (refRun instanceof TextRun) {
                TextRun run = (TextRun) refRun;
                s = doc.getEditor().getAttrTable().getAttrs(AttrStyleManager.mapKind(run), run.getCachedAttr());
            } else {
                s = refRun.getRawAttributes(doc);
            }
            short[] s4 = new short[s.length];
            System.arraycopy(s, 0, s4, 0, s.length);
            fmtKey = fmt.register(s4, 268435469);
        }
        return newRunAt(doc, startOffset, fmtKey, sNewRun);
    }

    public static TextRun createTextRun(DocumentModel doc, CellRef refAttrsRun, char[] text) {
        CellFormat fmt = doc.getEditor();
        if (refAttrsRun == null) {
            return new TextLeaf(fmt.registerDefault(-1, 268435470), text, doc);
        }
        short[] s;
        if (refAttrsRun instanceof TextRun) {
            TextRun run = (TextRun) refAttrsRun;
            s = doc.getEditor().getAttrTable().getAttrs(AttrStyleManager.mapKind(run), run.getCachedAttr());
        } else {
            s = refAttrsRun.getRawAttributes(doc);
        }
        TextRun runNew;
        if (hasFieldAttrs(s)) {
            short[][] arrayStyles = fmt.splitFieldAttrs(s);
            runNew = new TextLeaf(fmt.register(arrayStyles[0], 268435470), text, doc);
            runNew.setExtraAttrs(arrayStyles[1]);
            if (arrayStyles[1] != null && arrayStyles[1].length > 0) {
                ((WpDocument) doc).getFieldManager().register(fmt.getFieldIdsFrom(arrayStyles[1]), true);
            }
        } else {
            runNew = new TextLeaf(fmt.register(s, 268435470), text, doc);
            runNew.setExtraAttrs(null);
        }
        return runNew;
    }

    public static TextRun insertStyledRange(DocumentModel doc, CellRef refRun, long startOffset, long endOffset) {
        CellFormat fmt = doc.getEditor();
        short[] styles = null;
        int key;
        if (refRun == null) {
            key = fmt.registerDefault(0, 268435469);
        } else {
            short[] s;
            if (refRun instanceof TextRun) {
                TextRun run = (TextRun) refRun;
                s = doc.getEditor().getAttrTable().getAttrs(AttrStyleManager.mapKind(run), run.getCachedAttr());
            } else {
                s = refRun.getRawAttributes(doc);
            }
            if (hasFieldAttrs(s)) {
                short[][] arrayStyles = fmt.splitFieldAttrs(s);
                key = fmt.register(arrayStyles[0], 268435469);
                styles = arrayStyles[1];
                if (arrayStyles[1] != null && arrayStyles[1].length > 0) {
                    ((WpDocument) doc).getFieldManager().register(fmt.getFieldIdsFrom(arrayStyles[1]), true);
                }
            } else {
                key = fmt.register(s, 268435469);
            }
        }
        return newRangeRunAt(doc, startOffset, endOffset, key, styles);
    }

    public static TextRun insertStyledAt(DocumentModel doc, CellRef refRun, long currentPos) {
        CellFormat fmt = doc.getEditor();
        short[] styles = null;
        int fmtKey;
        if (refRun == null) {
            fmtKey = fmt.registerDefault(0, 268435469);
        } else {
            short[] s;
            if (refRun instanceof TextRun) {
                TextRun run = (TextRun) refRun;
                s = doc.getEditor().getAttrTable().getAttrs(AttrStyleManager.mapKind(run), run.getCachedAttr());
            } else {
                s = refRun.getRawAttributes(doc);
            }
            if (hasFieldAttrs(s)) {
                short[][] arrayStyles = fmt.splitFieldAttrs(s);
                fmtKey = fmt.register(arrayStyles[0], 268435469);
                styles = arrayStyles[1];
                if (arrayStyles[1] != null && arrayStyles[1].length > 0) {
                    ((WpDocument) doc).getFieldManager().register(fmt.getFieldIdsFrom(arrayStyles[1]), true);
                }
            } else {
                fmtKey = fmt.register(s, 268435469);
            }
        }
        return newRunAt(doc, currentPos, fmtKey, styles);
    }

    /** Attribute arrays are (key, value, value) triples; only the keys are checked. */
    public static boolean hasFieldAttrs(short[] sNewRun) {
        int length = sNewRun.length;
        for (int i = 0; i < length; i += 3) {
            if (isFieldAttr(sNewRun[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFieldAttr(int attr) {
        switch (attr) {
            case 16042:
            case 16043:
            case 16291:
            case 16362:
            case 16363:
            case 16369:
            case 16370:
            case 16372:
            case 16373:
            case 16374:
            case 16375:
            case 16376:
            case 16377:
            case 16378:
            case 16379:
            case 16380:
            case 16428:
            case 16500:
            case 16501:
            case 16502:
            case 16503:
            case 16504:
            case 16505:
            case 16506:
            case 16507:
            case 16508:
            case 16509:
            case 16510:
            case 16511:
            case 16512:
            case 16513:
            case 16514:
            case 16515:
            case 16516:
            case 16517:
            case 16518:
            case 16519:
            case 16520:
            case 16521:
            case 16522:
            case 16523:
            case 16524:
            case 16525:
            case 16526:
            case 16527:
            case 16528:
            case 16552:
            case 16553:
            case 16554:
            case 16555:
            case 16556:
            case 16558:
            case 16559:
            case 16565:
            case 16659:
            case 16661:
            case 16705:
            case 16706:
            case 16707:
            case 16708:
            case 16709:
            case 16710:
            case 16711:
            case 16712:
            case 16713:
            case 16714:
            case 16715:
            case 16716:
            case 16717:
            case 16718:
            case 16719:
            case 16720:
            case 16721:
            case 16722:
            case 16723:
            case 16724:
            case 16725:
            case 16726:
            case 16727:
            case 16728:
            case 16729:
            case 16730:
            case 16731:
            case 16732:
            case 16733:
            case 16734:
            case 16735:
            case 16736:
            case 16737:
            case 16738:
            case 16739:
            case 16740:
            case 16741:
            case 16742:
            case 16743:
            case 16744:
            case 32654:
            case 32662:
            case 32663:
            case 32664:
            case 32715:
            case 32726:
            case 32727:
            case 32728:
            case 32732:
            case 32733:
            case 32735:
                return true;
            default:
                return false;
        }
    }

    public static TextRun insertWithStyle(DocumentModel doc, CellRef refRun, long startOffset, short[] sNewRun) {
        CellFormat fmt = doc.getEditor();
        int fmtKey;
        if (refRun == null) {
            fmtKey = fmt.registerDefault(0, 268435469);
        } else {
            short[] s;
            if (refRun instanceof TextRun) {
                TextRun run = (TextRun) refRun;
                s = doc.getEditor().getAttrTable().getAttrs(AttrStyleManager.mapKind(run), run.getCachedAttr());
            } else {
                s = refRun.getRawAttributes(doc);
            }
            fmtKey = fmt.register(s, 268435469);
        }
        return newRunAt(doc, startOffset, fmtKey, sNewRun);
    }

    public static TextRun insertRangeWithStyle(DocumentModel doc, CellRef refRun, long startOffset, long endOffset, short[] sNewRun) {
        CellFormat fmt = doc.getEditor();
        int fmtKey;
        if (refRun == null) {
            fmtKey = fmt.registerDefault(0, 268435469);
        } else {
            short[] s;
            if (refRun instanceof TextRun) {
                TextRun run = (TextRun) refRun;
                s = doc.getEditor().getAttrTable().getAttrs(AttrStyleManager.mapKind(run), run.getCachedAttr());
            } else {
                s = refRun.getRawAttributes(doc);
            }
            fmtKey = fmt.register(s, 268435469);
        }
        return newRangeRunAt(doc, startOffset, endOffset, fmtKey, sNewRun);
    }

    public static TextRun newRunType102(DocumentModel doc, int offset, int length) {
        return newTypedRun(doc, null, offset, length, (short) 102);
    }

    public static TextRun newRunType103(DocumentModel doc, int offset, int length) {
        return newTypedRun(doc, null, offset, length, (short) 103);
    }

    public static TextRun newRunType104(DocumentModel doc, int offset, int length, int contextId) {
        return newTypedRunValue(doc, null, offset, length, (short) 104, contextId);
    }

    public static TextRun newRunType105(DocumentModel pd, int nLength, int nEnd, int editId) {
        return newTypedRunValue(pd, null, nLength, nEnd, (short) 105, editId);
    }

    public static TextRun newRunByFlag(DocumentModel doc, long flagBits, int editId, int nLength, int offset) {
        if (BitMaskUtil.getTypeBits(flagBits) == 0x4000000000000000L) {
            return newRunType105(doc, editId, nLength, offset);
        }
        return newRunType104(doc, editId, nLength, offset);
    }

    protected static void setupDefaultRuns(DocumentModel doc) {
        long pos = 0L;
        char[] enter = {'\r'};
        int level = doc.getDoors(pos).getLastIndex(0L) + 1;
        int offset = 0;
        TextRun run = newRunType102(doc, level, level + 1);
        int sheet = doc.getDoors(pos).getDoorIndex(0x1000000000000000L);
        RunDoor door = doc.getDoors(pos).getParentDoor(0x1000000000000000L);
        RunDoor d = doc.getDoors(pos).getChildDoor(0x1000000000000000L);
        DoorOps.setRun(doc, door, sheet, 0, run);
        DoorOps.setRun(doc, d, level, offset, insertStyledRange(doc, null, 0x1000000000000000L, 0x1000000000000001L));
        DoorOps.setRun(doc, d, level, offset + 1, createTextRun(doc, null, enter));
        ++level;
        DoorOps.setRun(doc, door, sheet, 1, newRunType102(doc, level, level + 1));
        DoorOps.setRun(doc, d, level, offset, insertStyledRange(doc, null, 0x1000000000000001L, 0x1000000000000002L));
        DoorOps.setRun(doc, d, level, offset + 1, createTextRun(doc, null, enter));
        ++level;
        DoorOps.setRun(doc, door, sheet, 2, newRunType102(doc, level, level + 1));
        DoorOps.setRun(doc, d, level, offset, insertStyledRange(doc, null, 0x1000000000000002L, 0x1000000000000003L));
        DoorOps.setRun(doc, d, level, offset + 1, createTextRun(doc, null, enter));
        RunDoor bottom = doc.getDoors(pos).getParentDoor(0x2000000000000000L);
        RunDoor bottomLink = doc.getDoors(pos).getChildDoor(0x2000000000000000L);
        int bottomSheet = doc.getDoors(pos).getDoorIndex(0x2000000000000000L);
        ++level;
        DoorOps.setRun(doc, bottom, bottomSheet, 0, newRunType103(doc, level, level + 1));
        DoorOps.setRun(doc, bottomLink, level, offset, insertStyledRange(doc, null, 0x2000000000000000L, 0x2000000000000001L));
        DoorOps.setRun(doc, bottomLink, level, offset + 1, createTextRun(doc, null, enter));
        ++level;
        DoorOps.setRun(doc, bottom, bottomSheet, 1, newRunType103(doc, level, level + 1));
        DoorOps.setRun(doc, bottomLink, level, offset, insertStyledRange(doc, null, 0x2000000000000001L, 0x2000000000000002L));
        DoorOps.setRun(doc, bottomLink, level, offset + 1, createTextRun(doc, null, enter));
        ++level;
        DoorOps.setRun(doc, bottom, bottomSheet, 2, newRunType103(doc, level, level + 1));
        DoorOps.setRun(doc, bottomLink, level, offset, insertStyledRange(doc, null, 0x2000000000000002L, 0x2000000000000003L));
        DoorOps.setRun(doc, bottomLink, level, offset + 1, createTextRun(doc, null, enter));
    }

    public static void insertText(DocumentModel doc, long offset, char[] text, CellRef attrs) {
        long len = text.length;
        try {
            doc.beginWrite();
            ChangeEvent2 ed = new ChangeEvent2(doc, offset, len, 1, 0);
            int updateType = -2;
            if (text.length == 1 && text[0] == '\n') {
                updateType = -1;
            }
            TextRun[] dataSource = splitText(doc, offset, text, attrs);
            ChangeNotifier.instance.insertRuns(offset, len, dataSource, updateType, ed);
            ((WpDocument) doc).fireInsertUpdate(ed);
        } finally {
            doc.endWrite();
        }
    }

    public static char alignmentChar(int dwBgColor) {
        switch (dwBgColor) {
            case 0:
                return '\u000f';
            case 1:
                return '\u000e';
            case 2:
                return '\u000b';
            case 3:
                return '\f';
            default:
                return '\u000f';
        }
    }

    public static boolean containsRun(DocumentModel doc, TextRun run) {
        if (run == null) {
            return false;
        }
        short type = run.getSubType();
        if (type == 101) {
            int count = doc.getSpanCount();
            for (int i = 0; i < count; ++i) {
                if (doc.getSpan(i) == run) {
                    return true;
                }
            }
            return false;
        }
        if (type == 102) {
            int count = doc.getHeaderCount();
            for (int i = 0; i < count; ++i) {
                if (doc.getHeader(i) == run) {
                    return true;
                }
            }
            return false;
        }
        if (type == 103) {
            int count = doc.getFooterCount();
            for (int i = 0; i < count; ++i) {
                if (doc.getFooter(i) == run) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    protected static void clearRunsAt(DocumentModel doc, long pos) {
        ((DelayTimer) doc.getAreaDirector((short) 102)).clearAt(doc, pos);
        ((SheetRangeOps) doc.getAreaDirector((short) 101)).clearAt(doc, pos);
    }

    public static void markRange(DocumentModel doc, long bgnOffset, long endOffset) {
        doc.getAreaDirector((short) 101).insertRange(bgnOffset, endOffset);
    }

    public static boolean hasMark(DocumentModel doc, long pos) {
        return ((SheetRangeOps) doc.getAreaDirector((short) 101)).hasMark(doc, pos);
    }

    public static int findRunIndex(DocumentModel cx, int contextId, int level, int runType) {
        return ((DelayTimer) cx.getAreaDirector((short) runType)).findIndex(cx, contextId, level, runType);
    }

    public static TextRun getRunBeforeLevel2(DocumentModel doc, TextRun run) {
        return doc.getHeader(findRunIndex(doc, levelIndexOf(doc, run.getStartOffset(doc)), 2, 102));
    }

    public static TextRun getRunBeforeLevel1(DocumentModel doc, TextRun run) {
        return doc.getHeader(findRunIndex(doc, levelIndexOf(doc, run.getStartOffset(doc)), 1, 102));
    }

    public static TextRun getRunBeforeLevel0(DocumentModel doc, TextRun run) {
        return doc.getHeader(findRunIndex(doc, levelIndexOf(doc, run.getStartOffset(doc)), 0, 102));
    }

    public static TextRun getRunAfterLevel2(DocumentModel doc, TextRun run) {
        return doc.getFooter(findRunIndex(doc, levelIndexOf(doc, run.getStartOffset(doc)), 2, 103));
    }

    public static TextRun getRunAfterLevel1(DocumentModel doc, TextRun run) {
        return doc.getFooter(findRunIndex(doc, levelIndexOf(doc, run.getStartOffset(doc)), 1, 103));
    }

    public static TextRun getRunAfterLevel0(DocumentModel doc, TextRun run) {
        return doc.getFooter(findRunIndex(doc, levelIndexOf(doc, run.getStartOffset(doc)), 0, 103));
    }

    public static int getRunCount(DocumentModel doc, long pos) {
        return ((DelayTimer) doc.getAreaDirector(BitMaskUtil.getTypeBits(pos) == 0x1000000000000000L ? (short) 102 : (short) 103)).getCount(doc, pos);
    }

    public static boolean hasAnyRun(DocumentModel doc, long pos) {
        boolean ret102 = ((DelayTimer) doc.getAreaDirector((short) 102)).hasRunAt(doc, pos);
        boolean ret103 = ((DelayTimer) doc.getAreaDirector((short) 103)).hasRunAt(doc, pos);
        return ret102 || ret103;
    }

    public static boolean isRunFlagSet(DocumentModel doc) {
        return ((DelayTimer) doc.getAreaDirector((short) 102)).isFlagSet(doc);
    }

    public static boolean isRunMarked(DocumentModel doc, TextRun run) {
        return ((DelayTimer) doc.getAreaDirector((short) 102)).isMarked(doc, run);
    }

    public static boolean isRunMarkedType(DocumentModel doc, TextRun run, short type) {
        return ((DelayTimer) doc.getAreaDirector(type)).isMarked(doc, run);
    }

    public static boolean isRunMarkedAt(DocumentModel doc, int runType, int level) {
        return ((DelayTimer) doc.getAreaDirector((short) runType)).isMarkedAt(doc, runType, level);
    }

    public static void clearRunAt(DocumentModel doc, RunDoor pool, int offset) {
        ((DelayTimer) doc.getAreaDirector((short) 102)).clearRun(doc, pool, offset);
    }

    public static void clearRun102(DocumentModel doc, int level) {
        ((DelayTimer) doc.getAreaDirector((short) 102)).clearLevel(doc, level);
    }

    public static void setRunStyle(DocumentModel pd, int nLevel, short key) {
        ((DelayTimer) pd.getAreaDirector(key)).setStyle(pd, nLevel, key);
    }

    public static boolean checkRunStyle(DocumentModel pd, int nLevel, int level, int runType) {
        return ((DelayTimer) pd.getAreaDirector((short) runType)).checkStyle(pd, nLevel, level, runType);
    }

    public static void setRunFlag(DocumentModel pd, int runType, int runStart, int runEnd) {
        ((DelayTimer) pd.getAreaDirector((short) runEnd)).setFlag(pd, runType, runStart, runEnd);
    }

    public static void updateRunFlag(DocumentModel pd, int runStart, int runEnd, int runType) {
        ((DelayTimer) pd.getAreaDirector((short) runType)).updateFlag(pd, runStart, runEnd, runType);
    }

    protected static void markRangeRun102(DocumentModel doc, long startHint, long endHint) {
        doc.getAreaDirector((short) 102).insertRange(startHint, endHint);
    }

    public static void markRangeRun103(DocumentModel doc, long startHint, long endHint) {
        doc.getAreaDirector((short) 102).removeRange(startHint, endHint);
    }

    public static void applyRunType(int nStartLine, int nEndLine, short runType, DocumentModel pd) {
        ((DelayTimer) pd.getAreaDirector(runType)).applyType(nStartLine, nEndLine, runType, pd);
    }

    protected static void replaceRuns(DocumentModel pd, int runType, int level, int contextId, TextRun[] runs, TextRun[] resID2) {
        ((DelayTimer) pd.getAreaDirector((short) runType)).replaceRuns(pd, runType, level, contextId, runs, resID2);
    }

    public static boolean isLayoutFlagged(TextRun run, DocumentModel doc) {
        int bit = doc.getEditor().getFieldKind(run);
        return bit != 0 && bit != 2;
    }

    public static int getRun104Value(DocumentModel doc, int nLevel) {
        return ((FootnoteContent) doc.getAreaDirector((short) 104)).getLevelValue(doc, nLevel);
    }

    public static int getRun105Value(DocumentModel doc, int nLevel) {
        return ((TextContent) doc.getAreaDirector((short) 105)).getLevelValue(doc, nLevel);
    }

    public static boolean hasRun105InRange(DocumentModel doc, long lFrom, long lParentDoorBottom) {
        return ((TextContent) doc.getAreaDirector((short) 105)).hasRunInRange(doc, lFrom, lParentDoorBottom);
    }

    public static boolean hasRun104InRange(DocumentModel doc, long lFrom, long lParentDoorBottom) {
        return ((FootnoteContent) doc.getAreaDirector((short) 104)).hasRunInRange(doc, lFrom, lParentDoorBottom);
    }

    public static TextRun[] getRunsInRange(DocumentModel doc, long startOffset, long endOffset) {
        return doc.getRunsInRange(startOffset, endOffset);
    }

    public static TextRun[] getRunsBetween(DocumentModel doc, long pos, long length) {
        return doc.getRunsBetween(pos, length);
    }

    public static void insertRunText(DocumentModel doc, long pos, long end, String text, CellRef refRun, int offset) {
        ((RevisionTips) doc.getAreaDirector(end == 0x3000000000000000L ? (short) 104 : (short) 105)).insertNoteText(doc, pos, end, text, refRun, offset);
    }

    public static void clearRunRange(DocumentModel doc, long from, long to) {
        doc.getAreaDirector((short) 105).insertRange(from, to);
        doc.getAreaDirector((short) 104).insertRange(from, to);
    }

    public static void clearRunRangeIfSet(DocumentModel doc, long from, long to) {
        RunManager run105 = doc.getAreaDirector((short) 105);
        RunManager run104 = doc.getAreaDirector((short) 104);
        if (run105 != null) {
            run105.removeRange(from, to);
        }
        if (run104 != null) {
            run104.removeRange(from, to);
        }
    }

    public static void updateRunRange(DocumentModel doc, long pos, long flag, long curPos) {
        ((RevisionTips) doc.getAreaDirector(pos == 0x3000000000000000L ? (short) 104 : (short) 105)).updateRange(doc, pos, flag, curPos);
    }

    public static int getRunValue(DocumentModel pd, long pos, long nRunType) {
        return ((RevisionTips) pd.getAreaDirector(nRunType == 0x3000000000000000L ? (short) 104 : (short) 105)).getValue(pd, pos, nRunType);
    }

    public static int getRunValueOrdered(long posA, long posB, DocumentModel doc) {
        return ((RevisionTips) doc.getAreaDirector(posB == 0x3000000000000000L ? (short) 104 : (short) 105)).getValueOrdered(posA, posB, doc);
    }

    public static void clearRun104(DocumentModel doc) {
        ((FootnoteContent) doc.getAreaDirector((short) 104)).clearRuns(doc);
    }

    public static void clearRun105(DocumentModel doc) {
        ((TextContent) doc.getAreaDirector((short) 105)).clearRuns(doc);
    }

    public static void applyStyleRun(DocumentModel doc, int value, int id) {
        ((RevisionTips) doc.getAreaDirector((short) id)).applyStyle(doc, value, id);
    }

    public static void resetRun104(DocumentModel doc) {
        ((RevisionTips) doc.getAreaDirector((short) 104)).reset(doc);
    }

    public static boolean checkRunType(DocumentModel doc, int type, long cpos) {
        return ((RevisionTips) doc.getAreaDirector((short) type)).checkType(doc, type, cpos);
    }

    public static int getRunLeadOffset(DocumentModel pd, long pos) {
        TextRun run = pd.getLeafElement(pos);
        int noteKind = pd.getEditor().getNoteKind(run.getCellRef());
        if (noteKind == 0) {
            return -1;
        }
        return ((RevisionTips) pd.getAreaDirector(noteKind == 2 ? (short) 104 : (short) 105)).getLeadOffset(pd, pos);
    }

    public static int getRunTrailOffset(DocumentModel pd, long pos) {
        TextRun run = pd.getLeafElement(pos);
        int noteKind = pd.getEditor().getNoteKind(run.getCellRef());
        if (noteKind == 0) {
            return 0;
        }
        return ((RevisionTips) pd.getAreaDirector(noteKind == 2 ? (short) 104 : (short) 105)).getTrailOffset(pd, pos);
    }

    public static TextRun getRunAtOffset(DocumentModel pd, long pos) {
        int offset = 0;
        if (BitMaskUtil.getTypeBits(pos) == 0L) {
            offset = getRunLeadOffset(pd, pos);
            if (offset < 0) {
                return null;
            }
            if (pos - offset < 0L) {
                return null;
            }
        }
        return pd.getNoteRun(pos - offset);
    }

    public static TextRun getRunAtOffsetAlt(DocumentModel pd, long pos) {
        int offset = 0;
        if (BitMaskUtil.getTypeBits(pos) == 0L) {
            offset = getRunLeadOffset(pd, pos);
            if (offset < 0) {
                return null;
            }
            if (pos - offset < 0L) {
                return null;
            }
        }
        return pd.getNoteReference(pos - offset);
    }

    public static boolean isRun104Set(DocumentModel doc, long pos, long flagBits) {
        return ((FootnoteContent) doc.getAreaDirector((short) 104)).isRunSet(doc, pos, flagBits);
    }

    public static boolean isRun105Set(DocumentModel doc, long pos, long startOffset) {
        return ((TextContent) doc.getAreaDirector((short) 105)).isRunSet(doc, pos, startOffset);
    }

    public static boolean hasRunObject(TextRun run, DocumentModel doc) {
        return doc.getEditor().getControl(run.getCellRef()) != null;
    }

    public static boolean isRunFlagged(TextRun run, DocumentModel doc) {
        return doc.getEditor().isFieldChar(run.getCellRef());
    }

    public static int getRunLevel(long pos, DocumentModel doc) {
        if (ChartSupport.isAvailable(doc)) {
            CharInfo info = ((FieldManager) doc.getHandler(5)).fieldNear(pos, true);
            if (info != null && !info.isCollapsed()) {
                return info.getType();
            }
        }
        return -1;
    }

    public static boolean isRunEnabled(TextRun run, DocumentModel doc) {
        return doc.getEditor().isEnabled(run.getCellRef());
    }

    public static boolean hasRunContent(TextRun run, DocumentModel doc) {
        if (doc.getEditor().getHiddenLevel(run.getCellRef()) <= 0 && !doc.getEditor().isDeleted(run.getCellRef())) {
            return false;
        }
        return true;
    }

    public static boolean isRunAfterStart(TextRun run, DocumentModel doc) {
        return doc.getEditor().getObjectIndex(run.getCellRef()) >= 0;
    }

    protected static void changeCaseRange(DocumentModel pd, long start, long length, int wCaseFlag) {
        long end2 = start + length;
        StringBuffer strWords = new StringBuffer();
        ArrayList<Long> vReplaceRun = new ArrayList<>();
        vReplaceRun.add(0, start);
        vReplaceRun.add(1, 0L);
        CellCursor c = start < 0L ? null : pd.createCursor(start);
        CellCursor previous = c;
        long runEnd = start;
        Boolean[] header = {true, false};
        StringBuffer strChanges = new StringBuffer();
        while (c != null && (c.getRun() != null && c.getStart() < end2)) {
            long offset = c.getStart();
            long segmentEnd = Math.min(c.getEnd(), end2);
            char[] text = pd.getString(runEnd, segmentEnd - runEnd).toCharArray();
            strWords.append(text);
            int len = (int) (segmentEnd - runEnd);
            int nWordLen = 0;
            if (offset == start) {
                for (int j = 0; j < len && isWordChar(text[j]); ++j) {
                    ++nWordLen;
                }
            }
            if (offset == start && len == nWordLen && length == len) {
                CellCursor.release(previous);
                return;
            }
            if (len - nWordLen > 0) {
                if (wCaseFlag == 0) {
                    replaceCharsRun(pd, nWordLen, len - nWordLen, text, null, header, runEnd);
                    header[0] = false;
                } else if (wCaseFlag == 3) {
                    replaceCharsWithRun(pd, nWordLen, len - nWordLen, text, null, runEnd);
                }
            }
            strChanges.append(text);
            c = c.next();
            runEnd = segmentEnd;
            previous = c != null ? c : previous;
        }
        CellCursor.release(previous);
        vReplaceRun.add(end2);
        vReplaceRun.add(0L);
        int size = vReplaceRun.size();
        long[] offsets = new long[size];
        for (int j = 0; j < size; ++j) {
            offsets[j] = vReplaceRun.get(j);
        }
        char[] words = new char[strChanges.length()];
        strChanges.getChars(0, strChanges.length(), words, 0);
        applyCaseToRange(pd, words, start, end2);
        char[] all = new char[strWords.length()];
        strWords.getChars(0, strWords.length(), all, 0);
        pd.addUndoableEdit(new TextContentRange(pd, all, offsets));
        pd.getRepainter().invalidate(start, start + length, 3);
    }

    /** True for characters that are neither letters nor digits (separators before a word). */
    private static boolean isWordChar(char c) {
        if (c >= '0' && c <= '9') {
            return false;
        }
        if (c == '\u012b') {
            return false;
        }
        if (c == '\u00aa') {
            return false;
        }
        if (c == '\u00b5') {
            return false;
        }
        if (c == '\u3005') {
            return false;
        }
        if (c == '\u3007') {
            return false;
        }
        if (c >= 'A' && c <= 'Z') {
            return false;
        }
        if (c >= 'a' && c <= 'z') {
            return false;
        }
        if (c == '\u00d7') {
            return true;
        }
        if (c == '\u00f7') {
            return true;
        }
        if (c == '\u0192') {
            return true;
        }
        if (c >= '\u00c0' && c <= '\u00d6') {
            return false;
        }
        if (c >= '\u00d8' && c <= '\u00f6') {
            return false;
        }
        if (c >= '\u00f8' && c <= '\u00ff') {
            return false;
        }
        if (c < '\u00ff') {
            return true;
        }
        if (c >= '\u2010' && c <= '\u33d5') {
            return true;
        }
        if (c >= '\u3400') {
            return false;
        }
        return false;
    }

    private static void applyCaseToRange(DocumentModel doc, char[] strChanges, long nUnit, long select) {
        boolean viewMode = DocumentViewUtils.isFeatureEnabled(doc.getAppContext());
        SdtController controller = ContentControls.getFormStore(doc);
        CellFormat cellFormat = doc.getEditor();
        CellCursor c = doc.createCursor(nUnit);
        CellCursor previous = c;
        while (c != null && c.getStart() < select) {
            TextRun run = c.getRun();
            long offsetRun = c.getStart();
            ShapeElement object = controller == null ? null : controller.getControlAt(offsetRun, true);
            boolean isFlag8 = false;
            if (object != null) {
                isFlag8 = object.isFlag8();
            }
            if (object != null && !viewMode && isFlag8 || cellFormat.getHiddenLevel(run) > 0 || cellFormat.isDeleted(run)) {
                c = c.next();
                previous = c != null ? c : previous;
                continue;
            }
            int length = (int) run.getLength(null);
            long from = Math.max(offsetRun, nUnit);
            int lengthInRun = (int) (Math.min(offsetRun + length, select) - from);
            ((TextLeaf) run).copyChars((int) (from - offsetRun), lengthInRun, strChanges, (int) (from - nUnit), lengthInRun);
            c = c.next();
            previous = c != null ? c : previous;
        }
        CellCursor.release(previous);
    }

    protected static void applyIndentRunsChange(DocumentModel doc, long nFirst, long nRemove, int type) {
        long select = nFirst + nRemove;
        CellCursor c = doc.createCursor(nFirst);
        CellCursor previous = c;
        StringBuffer strChanges = new StringBuffer();
        ArrayList<Long> vReplaceRun = new ArrayList<>();
        vReplaceRun.add(0, nFirst);
        vReplaceRun.add(1, 0L);
        CellFormat cellFormat = doc.getEditor();
        ArrayList<Long> vMarkRun = null;
        boolean viewMode = DocumentViewUtils.isFeatureEnabled(doc.getAppContext());
        SdtController controller = ContentControls.getFormStore(doc);
        while (c != null && c.getStart() < select) {
            TextRun run = c.getRun();
            long offsetRun = c.getStart();
            int length = (int) run.getLength(null);
            long from = Math.max(offsetRun, nFirst);
            int lengthInRun = (int) (Math.min(offsetRun + length, select) - from);
            int offsetInRun = (int) (from - offsetRun);
            TextLeaf tRun = (TextLeaf) run;
            TextRun nRun = doc.getParagraphElement(from);
            if (nRun != null && cellFormat.compareRuns(run, nRun) == 2 && cellFormat.getControl(run) == null) {
                if (vMarkRun == null) {
                    vMarkRun = new ArrayList<>();
                }
                vMarkRun.add(from);
                vMarkRun.add((long) lengthInRun);
            }
            if (lengthInRun == length) {
                strChanges.append(tRun.getChars());
            } else {
                strChanges.append(tRun.getChars(offsetInRun, lengthInRun));
            }
            ShapeElement object = controller == null ? null : controller.getControlAt(offsetRun, true);
            boolean isFlag8 = false;
            if (object != null) {
                isFlag8 = object.isFlag8();
            }
            if (object != null && !viewMode && isFlag8 || cellFormat.getHiddenLevel(run) > 0 || cellFormat.isDeleted(run)) {
                c = c.next();
                previous = c != null ? c : previous;
                continue;
            }
            tRun.changeCase(doc, offsetRun, offsetInRun, lengthInRun, type);
            long update = run.getLength(doc) - length;
            if (update != 0L) {
                vReplaceRun.add(from);
                vReplaceRun.add(update);
                select += update;
            }
            c = c.next();
            previous = c != null ? c : previous;
        }
        CellCursor.release(previous);
        vReplaceRun.add(select);
        vReplaceRun.add(0L);
        int size = vReplaceRun.size();
        long[] offsets = new long[size];
        for (int i = 0; i < size; ++i) {
            offsets[i] = vReplaceRun.get(i);
        }
        char[] words = new char[strChanges.length()];
        strChanges.getChars(0, strChanges.length(), words, 0);
        doc.addUndoableEdit(new TextContentRange(doc, words, offsets));
        doc.getRepainter().invalidate(nFirst, nFirst + nRemove, 3);
        if (vMarkRun != null) {
            int jSize = vMarkRun.size();
            if (jSize > 0 && doc instanceof WpDocument) {
                WpDocument wp = (WpDocument) doc;
                AttributeSet2 origin = new AttributeSet2();
                cellFormat.resetAttrs(origin, 0);
                for (int j = 0; j < jSize; j += 2) {
                    wp.applyMarkAttributes(vMarkRun.get(j), vMarkRun.get(j + 1), origin);
                }
                return;
            }
        }
    }

    protected static void applyIndentRange(DocumentModel doc, long start, long olen, int style) {
        long select = start + olen;
        CellCursor c = doc.createCursor(start);
        CellCursor previous = c;
        StringBuffer strChanges = new StringBuffer();
        ArrayList<Long> vReplaceRun = new ArrayList<>();
        vReplaceRun.add(0, start);
        vReplaceRun.add(1, 0L);
        while (c != null && c.getStart() < select) {
            TextRun run = c.getRun();
            long offsetRun = c.getStart();
            int length = (int) run.getLength(null);
            long from = Math.max(offsetRun, start);
            int lengthInRun = (int) (Math.min(offsetRun + length, select) - from);
            int offsetInRun = (int) (from - offsetRun);
            TextLeaf tRun = (TextLeaf) run;
            if (lengthInRun == length) {
                strChanges.append(tRun.getChars());
            } else {
                strChanges.append(tRun.getChars(offsetInRun, lengthInRun));
            }
            tRun.changeCase(doc, offsetRun, offsetInRun, lengthInRun, style);
            long update = run.getLength(doc) - length;
            if (update != 0L) {
                vReplaceRun.add(from);
                vReplaceRun.add(update);
                select += update;
                if (update > 0L) {
                    long nOffsetInline = from + 1L;
                    ChangeEvent2 event = new ChangeEvent2(doc, nOffsetInline, update, 1, 0);
                    doc.expandRun(nOffsetInline, update, true);
                    ((WpDocument) doc).fireInsertUpdate(event);
                } else {
                    long nOffsetInline2 = from;
                    ChangeEvent2 event = new ChangeEvent2(doc, nOffsetInline2, -update, 2, 0);
                    doc.shrinkRun(nOffsetInline2, -update, true);
                    ((WpDocument) doc).fireRemoveUpdate(event);
                }
            }
            c = c.next();
            previous = c != null ? c : previous;
        }
        CellCursor.release(previous);
        vReplaceRun.add(select);
        vReplaceRun.add(0L);
        int size = vReplaceRun.size();
        long[] offsets = new long[size];
        for (int i = 0; i < size; ++i) {
            offsets[i] = vReplaceRun.get(i);
        }
        char[] words = new char[strChanges.length()];
        strChanges.getChars(0, strChanges.length(), words, 0);
        doc.addUndoableEdit(new TextContentRange(doc, words, offsets));
        doc.getRepainter().invalidate(start, start + olen, 3);
    }

    public static void replaceChars(DocumentModel doc, long beginPos, int begin, int length, char[] chars) {
        if (chars != null && chars.length != 0 && begin >= 0 && begin + length <= chars.length) {
            String words = new String(chars);
            if (lastOpenedFrameA == null) {
                lastOpenedFrameA = SpellEngine.sentenceInstance();
            }
            lastOpenedFrameA.setText(words);
            replaceCharsRunAll(doc, beginPos, begin, length, chars, words, null);
            markSymbolPositions(begin, length, lastOpenedFrameA, chars);
        }
    }

    private static void replaceCharsRun(DocumentModel doc, int start, int length, char[] chars, TextRun run, Boolean[] header, long beginPos) {
        if (chars != null && chars.length != 0 && start >= 0 && start + length <= chars.length) {
            if (lastOpenedFrameA == null) {
                lastOpenedFrameA = SpellEngine.sentenceInstance();
            }
            replaceCharsRunAll(doc, beginPos, start, length, chars, null, header);
            applyCaseWithRuns(doc, start, length, lastOpenedFrameA, chars, run, beginPos);
        }
    }

    private static void replaceCharsRunAll(DocumentModel doc, long beginPos, int start, int length, char[] chars, String words, Boolean[] header) {
        if (lastOpenedFrameB == null) {
            lastOpenedFrameB = SpellEngine.wordInstance();
        }
        if (words != null) {
            lastOpenedFrameB.setText(words);
        } else {
            lastOpenedFrameB.setText(new String(chars));
        }
        char[] replace = new char[length];
        System.arraycopy(chars, start, replace, 0, length);
        char[] upper = (char[]) replace.clone();
        toUpperRange(0, length, upper);
        boolean allUpper = sameChars(upper, replace);
        int end = start + length;
        int begin = start > 0 ? lastOpenedFrameB.following(start) : lastOpenedFrameB.first();
        if (start < begin) {
            toLowerRange(start, begin - start, chars);
        }
        // a missing header means no sentence state is tracked
        boolean tracked = header != null && header[1];
        int next = lastOpenedFrameB.next();
        for (; next != -1 && begin < end; begin = next, next = lastOpenedFrameB.next()) {
            char[] oldWord = String.valueOf(chars, begin, next - begin).toCharArray();
            char[] newWord = (char[]) oldWord.clone();
            if (tracked) {
                toUpperRange(0, next - begin, newWord);
                if (!allUpper && sameChars(oldWord, newWord)) {
                    continue;
                }
                toLowerRange(1, next - begin - 1, newWord);
                if (sameChars(oldWord, newWord)) {
                    continue;
                }
            } else if (begin == start) {
                toLowerRange(0, next - begin, newWord);
                if (begin == start) {
                    toUpperRange(0, 1, newWord);
                }
                if (sameChars(oldWord, newWord)) {
                    continue;
                }
            }
            if (header != null && !header[1] && header[0] && begin == start) {
                header[1] = true;
                tracked = true;
            }
            toLowerRange(begin, next - begin, chars);
        }
    }

    private static boolean sameChars(char[] source, char[] target) {
        int len1 = source == null ? 0 : source.length;
        if (len1 == 0 || target == null || len1 != target.length) {
            return false;
        }
        for (int i = 0; i < len1; ++i) {
            if (source[i] != target[i]) {
                return false;
            }
        }
        return true;
    }

    public static void replaceCharsAt(int off, int len, char[] chars, long chb) {
        if (chars != null && chars.length != 0 && off >= 0 && off + len <= chars.length) {
            applyCaseInRange(null, off, len, chars, new String(chars), chb);
            markSymbolPositions(off, len, lastOpenedFrameB, chars);
        }
    }

    private static void replaceCharsWithRun(DocumentModel doc, int i, int wotd, char[] replace, TextRun run, long beginPos) {
        if (replace != null && replace.length != 0 && i >= 0 && i + wotd <= replace.length) {
            applyCaseInRange(doc, i, wotd, replace, null, beginPos);
            applyCaseWithRuns(doc, i, wotd, lastOpenedFrameB, replace, run, beginPos);
        }
    }

    private static void applyCaseInRange(DocumentModel doc, int off, int len, char[] chars, String words, long chb) {
        if (len == 0) {
            return;
        }
        if (lastOpenedFrameB == null) {
            lastOpenedFrameB = SpellEngine.wordInstance();
        }
        if (words != null) {
            lastOpenedFrameB.setText(words);
        } else {
            lastOpenedFrameB.setText(new String(chars));
        }
        char[] replace = new char[len];
        System.arraycopy(chars, off, replace, 0, len);
        char[] upper = (char[]) replace.clone();
        toUpperRange(0, len, upper);
        boolean allUpper = sameChars(upper, replace);
        int end = off + len;
        int begin = off > 0 ? lastOpenedFrameB.following(off) : lastOpenedFrameB.first();
        if (allUpper && off < begin) {
            toLowerRange(off, begin - off, chars);
        }
        int next = lastOpenedFrameB.next();
        for (; next != -1 && begin < end; begin = next, next = lastOpenedFrameB.next()) {
            String word = String.valueOf(chars, begin, next - begin);
            if (!allUpper) {
                char[] wordChars = word.toCharArray();
                char[] upperWord = (char[]) wordChars.clone();
                toUpperRange(0, next - begin, upperWord);
                if (sameChars(wordChars, upperWord)) {
                    continue;
                }
            }
            toUpperRange(begin, 1, chars);
            toLowerRange(begin + 1, next - begin - 1, chars);
        }
    }

    public static void toUpperRange(int off, int len, char[] chars) {
        int end = len + off;
        if (chars != null && chars.length != 0 && off >= 0 && end <= chars.length) {
            for (int i = off; i < end; ++i) {
                chars[i] = toUpperChar(chars[i]);
            }
        }
    }

    public static void toLowerRange(int off, int len, char[] chars) {
        int end = len + off;
        if (chars != null && chars.length != 0 && off >= 0 && end <= chars.length) {
            for (int i = off; i < end; ++i) {
                chars[i] = toLowerChar(chars[i]);
            }
        }
    }

    public static void toggleCaseRange(int off, int len, char[] chars) {
        int end = len + off;
        if (chars != null && chars.length != 0 && off >= 0 && end <= chars.length) {
            for (int i = off; i < end; ++i) {
                chars[i] = toggleCaseChar(chars[i]);
            }
        }
    }

    public static char toUpperChar(char ch) {
        return Character.toUpperCase(ch);
    }

    public static char toLowerChar(char ch) {
        return Character.toLowerCase(ch);
    }

    public static char toggleCaseChar(char ch) {
        return Character.isUpperCase(ch) ? Character.toLowerCase(ch) : Character.toUpperCase(ch);
    }

    public static char toTitleChar(char ch) {
        return Character.toTitleCase(ch);
    }

    private static void markSymbolPositions(int start, int length, SpellEngine frame, char[] chars) {
        int end = start + length;
        int begin = start > 0 ? frame.following(start) : frame.first();
        int next = frame.next();
        for (; next != -1 && begin < end; begin = next, next = frame.next()) {
            toUpperRange(begin, 1, chars);
        }
    }

    private static void applyCaseWithRuns(DocumentModel pd, int startPos, int length, SpellEngine frameObj, char[] pchar, TextRun run, long paraOffset) {
        int endPos = startPos + length;
        if (run != null && startPos == 0) {
            char[] cText = ((TextLeaf) run).getChars();
            char last = cText[cText.length - 1];
            if (last != '\n' && last != '\r') {
                // check whether the previous run ends inside a sentence
                frameObj.setText(String.valueOf(cText).concat(AIRES_MARK));
                frameObj.last();
                int prev = frameObj.previous();
                if (prev != -1 && prev != cText.length) {
                    startPos = 1;
                }
            }
        }
        String str = new String(pchar);
        frameObj.setText(str);
        if (startPos >= 0 && startPos < str.length()) {
            int begin = startPos > 0 ? frameObj.following(startPos) : frameObj.first();
            if (begin < startPos) {
                begin = startPos;
            }
            CellFormat cellFormat = pd.getEditor();
            int next = frameObj.next();
            for (; next != -1 && begin < endPos; begin = next, next = frameObj.next()) {
                TextRun runTmp = pd.getLeafElement(paraOffset + begin);
                if (cellFormat.isDeleted(runTmp) || cellFormat.getHiddenLevel(runTmp) > 0 || cellFormat.isHiddenField(runTmp)) {
                    begin = (int) (pd.getRunEnd(paraOffset + begin) - paraOffset);
                }
                if (begin < next) {
                    toUpperRange(begin, 1, pchar);
                }
            }
        }
    }

    public static void toFullWidthKatakana(DocumentModel doc, TextLeaf run, long nOfs, int i, int wotd) {
        int end = i + wotd;
        for (; i < end; ++i) {
            char cCur0 = run.charAt(i);
            if (cCur0 >= '\uff01' && cCur0 < '\uff5e') {
                run.setCharAt(i, (char) (cCur0 - 65248));
            } else if (cCur0 == '\u3000') {
                run.setCharAt(i, ' ');
            } else {
                int index = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2"
                        .indexOf(cCur0);
                if (index >= 0) {
                    run.setCharAt(i, "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff66"
                            .charAt(index));
                } else {
                    int smallIndex = "\u30a1\u30a3\u30a5\u30a7\u30a9\u30e3\u30e5\u30e7\u30c3\u30ee".indexOf(cCur0);
                    if (smallIndex >= 0) {
                        run.setCharAt(i, "\uff67\uff68\uff69\uff6a\uff6b\uff6c\uff6d\uff6e\uff6f\u30ee".charAt(smallIndex));
                    } else {
                        int dakuonIndex = "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9"
                                .indexOf(cCur0);
                        if (dakuonIndex >= 0) {
                            run.setCharAt(i, "\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84"
                                    .charAt(dakuonIndex));
                            i++;
                            end++;
                            run.insertChar(doc, nOfs, i, '\uff9e');
                        } else {
                            int handakuonIndex = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd".indexOf(cCur0);
                            if (handakuonIndex >= 0 && handakuonIndex < 5) {
                                run.setCharAt(i, "\uff8a\uff8b\uff8c\uff8d\uff8e".charAt(handakuonIndex));
                                i++;
                                end++;
                                run.insertChar(doc, nOfs, i, '\uff9e');
                            } else if (handakuonIndex >= 5) {
                                run.setCharAt(i, "\uff8a\uff8b\uff8c\uff8d\uff8e".charAt(handakuonIndex - 5));
                                i++;
                                end++;
                                run.insertChar(doc, nOfs, i, '\uff9f');
                            } else {
                                run.setCharAt(i, cCur0);
                            }
                        }
                    }
                }
            }
        }
    }

    public static void toHalfWidthKatakana(DocumentModel doc, TextLeaf run, long nOfs, int i, int wotd) {
        int end = i + wotd;
        for (; i < end; ++i) {
            char cCur0 = run.charAt(i);
            if (cCur0 >= '!' && cCur0 <= '~') {
                run.setCharAt(i, (char) (cCur0 + 65248));
            } else if (cCur0 == ' ') {
                run.setCharAt(i, '\u3000');
            } else {
                char cCur01 = run.charAt(i + 1 < end ? i + 1 : i);
                int index = "\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84"
                        .indexOf(cCur0);
                if (index >= 0 && cCur01 == '\uff9e') {
                    run.setCharAt(i, "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9"
                            .charAt(index));
                    end--;
                    run.deleteChar(doc, nOfs, i + 1);
                } else {
                    int haIndex = "\uff8a\uff8b\uff8c\uff8d\uff8e".indexOf(cCur0);
                    if (haIndex >= 0 && (cCur01 == '\uff9e' || cCur01 == '\uff9f')) {
                        if (cCur01 == '\uff9e') {
                            run.setCharAt(i, "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd".charAt(haIndex));
                        } else if (cCur01 == '\uff9f') {
                            run.setCharAt(i, "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd".charAt(haIndex + 5));
                        }
                        end--;
                        run.deleteChar(doc, nOfs, i + 1);
                    } else {
                        int seionIndex = "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff66"
                                .indexOf(cCur0);
                        if (seionIndex >= 0) {
                            run.setCharAt(i, "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2"
                                    .charAt(seionIndex));
                        } else {
                            int smallIndex = "\uff67\uff68\uff69\uff6a\uff6b\uff6c\uff6d\uff6e\uff6f\u30ee".indexOf(cCur0);
                            if (smallIndex >= 0) {
                                run.setCharAt(i, "\u30a1\u30a3\u30a5\u30a7\u30a9\u30e3\u30e5\u30e7\u30c3\u30ee".charAt(smallIndex));
                            } else {
                                run.setCharAt(i, cCur0);
                            }
                        }
                    }
                }
            }
        }
    }

    public static String toHalfWidthString(String strText) {
        if (strText != null && strText.length() > 0) {
            char[] cText = strText.toCharArray();
            char[] cTextSw = new char[cText.length * 2];
            int last = cText.length - 1;
            int count = 0;
            for (int i = 0; i <= last; ++i) {
                char cCur0 = cText[i];
                if (cCur0 >= '!' && cCur0 <= '~') {
                    cTextSw[count] = (char) (cCur0 + 65248);
                } else if (cCur0 == ' ') {
                    cTextSw[count] = '\u3000';
                } else {
                    char cur01 = i + 1 <= last ? cText[i + 1] : cText[i];
                    int index = "\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84"
                            .indexOf(cCur0);
                    if (index >= 0 && cur01 == '\uff9e') {
                        cTextSw[count] = "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9"
                                .charAt(index);
                        ++i;
                    } else {
                        int haIndex = "\uff8a\uff8b\uff8c\uff8d\uff8e".indexOf(cCur0);
                        if (haIndex >= 0 && (cur01 == '\uff9e' || cur01 == '\uff9f')) {
                            if (cur01 == '\uff9e') {
                                cTextSw[count] = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd"
                                        .charAt(haIndex);
                            } else if (cur01 == '\uff9f') {
                                cTextSw[count] = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd"
                                        .charAt(haIndex + 5);
                            }
                            ++i;
                        } else {
                            int seionIndex = "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff66"
                                    .indexOf(cCur0);
                            if (seionIndex >= 0) {
                                cTextSw[count] = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2"
                                        .charAt(seionIndex);
                            } else {
                                cTextSw[count] = cCur0;
                            }
                        }
                    }
                }
                ++count;
            }
            return new String(cTextSw, 0, count);
        }
        return strText;
    }

    public static String toFullWidthString(String strText) {
        if (strText != null && strText.length() > 0) {
            char[] cText = strText.toCharArray();
            char[] cTextSw = new char[cText.length * 2];
            int count = 0;
            for (char cCur0 : cText) {
                if (cCur0 >= '\uff01' && cCur0 < '\uff5e') {
                    cTextSw[count] = (char) (cCur0 - 65248);
                } else if (cCur0 == '\u3000') {
                    cTextSw[count] = ' ';
                } else {
                    int seionIndex = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2"
                            .indexOf(cCur0);
                    if (seionIndex >= 0) {
                        cTextSw[count] = "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff66"
                                .charAt(seionIndex);
                    } else {
                        int dakuonIndex = "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9"
                                .indexOf(cCur0);
                        if (dakuonIndex >= 0) {
                            cTextSw[count] = "\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84"
                                    .charAt(dakuonIndex);
                            count++;
                            cTextSw[count] = '\uff9e';
                        } else {
                            int handakuonIndex = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd".indexOf(cCur0);
                            if (handakuonIndex >= 0 && handakuonIndex < 5) {
                                cTextSw[count] = "\uff8a\uff8b\uff8c\uff8d\uff8e".charAt(handakuonIndex);
                                count++;
                                cTextSw[count] = '\uff9e';
                            } else if (handakuonIndex >= 5) {
                                cTextSw[count] = "\uff8a\uff8b\uff8c\uff8d\uff8e".charAt(handakuonIndex - 5);
                                count++;
                                cTextSw[count] = '\uff9f';
                            } else {
                                cTextSw[count] = cCur0;
                            }
                        }
                    }
                }
                count++;
            }
            return new String(cTextSw, 0, count);
        }
        return strText;
    }

    public static void toKatakanaChars(int startPos, int length, char[] chars) {
        int endPos = startPos + length;
        for (; startPos < endPos; ++startPos) {
            char cCur0 = chars[startPos];
            int index = "\u3042\u3044\u3046\u3048\u304a\u304b\u304d\u304f\u3051\u3053\u3055\u3057\u3059\u305b\u305d\u305f\u3061\u3064\u3066\u3068\u306a\u306b\u306c\u306d\u306e\u306f\u3072\u3075\u3078\u307b\u307e\u307f\u3080\u3081\u3082\u3084\u3086\u3088\u3089\u308a\u308b\u308c\u308d\u308f\u3093\u3092"
                    .indexOf(cCur0);
            if (index >= 0) {
                chars[startPos] = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2"
                        .charAt(index);
            } else {
                int dakuonIndex = "\u304c\u304e\u3050\u3052\u3054\u3056\u3058\u305a\u305c\u305e\u3060\u3062\u3065\u3067\u3069"
                        .indexOf(cCur0);
                if (dakuonIndex >= 0) {
                    chars[startPos] = "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9"
                            .charAt(dakuonIndex);
                } else {
                    int handakuonIndex = "\u3070\u3073\u3076\u3079\u307c\u3071\u3074\u3077\u307a\u307d".indexOf(cCur0);
                    if (handakuonIndex >= 0) {
                        chars[startPos] = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd".charAt(handakuonIndex);
                    } else {
                        int smallIndex = "\u3041\u3043\u3045\u3047\u3049\u3083\u3085\u3087\u3063\u308e".indexOf(cCur0);
                        if (smallIndex >= 0) {
                            chars[startPos] = "\u30a1\u30a3\u30a5\u30a7\u30a9\u30e3\u30e5\u30e7\u30c3\u30ee".charAt(smallIndex);
                        } else {
                            chars[startPos] = cCur0;
                        }
                    }
                }
            }
        }
    }

    public static void toHiraganaRun(DocumentModel doc, TextLeaf run, long nOfs, int i, int length) {
        int end = i + length;
        for (; i < end; ++i) {
            char cCur = run.charAt(i);
            int index = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d2\u30d5\u30d8\u30db\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f3\u30f2"
                    .indexOf(cCur);
            if (index >= 0) {
                run.setCharAt(i, "\u3042\u3044\u3046\u3048\u304a\u304b\u304d\u304f\u3051\u3053\u3055\u3057\u3059\u305b\u305d\u305f\u3061\u3064\u3066\u3068\u306a\u306b\u306c\u306d\u306e\u306f\u3072\u3075\u3078\u307b\u307e\u307f\u3080\u3081\u3082\u3084\u3086\u3088\u3089\u308a\u308b\u308c\u308d\u308f\u3093\u3092"
                        .charAt(index));
            } else {
                int dakuonIndex = "\u30ac\u30ae\u30b0\u30b2\u30b4\u30b6\u30b8\u30ba\u30bc\u30be\u30c0\u30c2\u30c5\u30c7\u30c9"
                        .indexOf(cCur);
                if (dakuonIndex >= 0) {
                    run.setCharAt(i, "\u304c\u304e\u3050\u3052\u3054\u3056\u3058\u305a\u305c\u305e\u3060\u3062\u3065\u3067\u3069"
                            .charAt(dakuonIndex));
                } else {
                    int handakuonIndex = "\u30d0\u30d3\u30d6\u30d9\u30dc\u30d1\u30d4\u30d7\u30da\u30dd".indexOf(cCur);
                    if (handakuonIndex >= 0) {
                        run.setCharAt(i, "\u3070\u3073\u3076\u3079\u307c\u3071\u3074\u3077\u307a\u307d".charAt(handakuonIndex));
                    } else {
                        int halfDakuonIndex = "\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84"
                                .indexOf(cCur);
                        char cur01 = run.charAt(i + 1 < end ? i + 1 : i);
                        if (halfDakuonIndex >= 0 && cur01 == '\uff9e') {
                            run.setCharAt(i, "\u304c\u304e\u3050\u3052\u3054\u3056\u3058\u305a\u305c\u305e\u3060\u3062\u3065\u3067\u3069"
                                    .charAt(halfDakuonIndex));
                            end--;
                            run.deleteChar(doc, nOfs, i + 1);
                        } else {
                            int haIndex = "\uff8a\uff8b\uff8c\uff8d\uff8e".indexOf(cCur);
                            if (haIndex >= 0 && (cur01 == '\uff9e' || cur01 == '\uff9f')) {
                                if (cur01 == '\uff9e') {
                                    run.setCharAt(i, "\u3070\u3073\u3076\u3079\u307c\u3071\u3074\u3077\u307a\u307d"
                                            .charAt(haIndex));
                                } else if (cur01 == '\uff9f') {
                                    run.setCharAt(i, "\u3070\u3073\u3076\u3079\u307c\u3071\u3074\u3077\u307a\u307d"
                                            .charAt(haIndex + 5));
                                }
                                end--;
                                run.deleteChar(doc, nOfs, i + 1);
                            } else {
                                int seionIndex = "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff66"
                                        .indexOf(cCur);
                                if (seionIndex >= 0) {
                                    run.setCharAt(i, "\u3042\u3044\u3046\u3048\u304a\u304b\u304d\u304f\u3051\u3053\u3055\u3057\u3059\u305b\u305d\u305f\u3061\u3064\u3066\u3068\u306a\u306b\u306c\u306d\u306e\u306f\u3072\u3075\u3078\u307b\u307e\u307f\u3080\u3081\u3082\u3084\u3086\u3088\u3089\u308a\u308b\u308c\u308d\u308f\u3093\u3092"
                                            .charAt(seionIndex));
                                } else {
                                    int smallIndex = "\u30a1\u30a3\u30a5\u30a7\u30a9\u30e3\u30e5\u30e7\u30c3\u30ee"
                                            .indexOf(cCur);
                                    if (smallIndex >= 0) {
                                        run.setCharAt(i, "\u3041\u3043\u3045\u3047\u3049\u3083\u3085\u3087\u3063\u308e"
                                                .charAt(smallIndex));
                                    } else {
                                        int halfSmallIndex = "\uff67\uff68\uff69\uff6a\uff6b".indexOf(cCur);
                                        if (halfSmallIndex >= 0) {
                                            run.setCharAt(i, "\u3041\u3043\u3045\u3047\u3049\u3083\u3085\u3087\u3063\u308e"
                                                    .charAt(halfSmallIndex));
                                        } else {
                                            run.setCharAt(i, cCur);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static boolean hasTabInRange(long posb, long pose, DocumentModel doc) {
        DecodedText ostr = doc.getText(posb, pose);
        for (int i = 0; i < ostr.length(); ++i) {
            if (ostr.charAt(i) == '\t') {
                DecodedText.release(ostr);
                return true;
            }
        }
        DecodedText.release(ostr);
        return false;
    }

    public static FtRangeAttr[] getRunsInLine(DocumentModel doc, long pos) {
        int begin = startIndexOf(doc, pos);
        int end = endIndexOf(doc, pos);
        ArrayList<TextRun> vBigRuns = new ArrayList<>();
        for (int i = begin; i < end; ++i) {
            TextRun run = doc.getRun(pos, i, 0);
            int type = doc.getEditor().getOutlineLevel(run.getCellRef());
            if (type >= 1 && type <= 9) {
                vBigRuns.add(run);
            }
        }
        FtRangeAttr[] runs = new FtRangeAttr[vBigRuns.size()];
        vBigRuns.toArray(runs);
        return runs;
    }

    public static String getPlainText(TextEditor comp, long nText, long cnt) {
        StringBuffer strContent = new StringBuffer();
        long startPos = nText;
        DocumentModel pDoc = comp.getDocument();
        CellFormat fmt = pDoc.getEditor();
        long editLen;
        for (; startPos < nText + cnt; startPos += editLen) {
            TextRun run = pDoc.getLeafElement(startPos);
            TextRun runBefore = pDoc.getParagraphElement(startPos);
            if (run == null || runBefore == null) {
                break;
            }
            editLen = run.getLength(pDoc);
            long lBeginInRow = pDoc.getRunStart(startPos);
            if (lBeginInRow < startPos) {
                editLen -= startPos - lBeginInRow;
            }
            if (startPos + editLen > nText + cnt) {
                editLen = nText + cnt - startPos;
            }
            if (fmt.isFieldChar(run) || fmt.isBookmark(run) || fmt.isHiddenField(run) || hasRunContent(run, pDoc) || fmt.getObjectIndex(run) >= 0 || fmt.getNoteKind(run) > 0
                    || comp.isMarkupShown() && fmt.getComment(run) != null || fmt.getControl(run) != null && run.getLength(pDoc) > 1L) {
                for (int i = 0; i < editLen; ++i) {
                    strContent.append(' ');
                }
            } else {
                strContent.append(pDoc.getText(startPos, editLen));
            }
        }
        int len = strContent.length();
        for (int i = 0; i < len; ++i) {
            char c = strContent.charAt(i);
            if (c == '\r' || c == '\u000b') {
                strContent.deleteCharAt(i);
                strContent.insert(i, '\n');
            }
        }
        return strContent.toString();
    }

    public static final long getPrevBoundary(TextEditor comp, long mark) {
        return getBoundary(comp, mark, false);
    }

    public static final long getNextBoundary(TextEditor comp, long mark) {
        return getBoundary(comp, mark, true);
    }

    public static long getBoundary(TextEditor comp, long mark, boolean dir) {
        DocumentModel pDoc = comp.getDocument();
        TextRun run = pDoc.getParagraphElement(mark);
        if (run == null) {
            return mark;
        }
        long rstart = run.getStartOffset(pDoc);
        DecodedText txt = pDoc.getText(rstart, Math.min(run.getEndOffset(pDoc), pDoc.getAreaEnd(mark)) - rstart);
        if (txt != null && txt.length() > 0) {
            TextBreaker iterator = FontUtils.obtainMeasurer();
            iterator.reset();
            long pos = rstart;
            try {
                int offset = (int) (mark - rstart);
                iterator.setText(txt, dir ? offset : 0);
                pos = rstart + (dir ? iterator.following(offset) : iterator.preceding(offset));
            } catch (Exception e) {
                // keep the paragraph start as the boundary
            } finally {
                iterator.release();
            }
            return Math.max(pDoc.getAreaStart(mark), pos);
        }
        return mark;
    }

    protected static RangeTarget createRunByType(int runType, FtRangeLoader atts) {
        switch (runType) {
            case 15:
                return new Type15RangeTarget(atts);
            case 16:
                return new Type16RangeTarget(atts);
            case 17:
                return new Type17RangeTarget(atts);
            default:
                return null;
        }
    }

    public static void initLineRuns(DocumentModel doc, RowSpanElement run) {
        run.setKind((short) 350);
        run.setDoor(run.getDoor().copy());
        RunDoor pool = run.getDoor();
        DoorOps.initPool(pool, run, 1, 2);
        RunDoor d = doc.getDoors(0x5000000000000000L).getChildDoor(0L);
        int level = run.getStartRow(doc);
        DoorOps.setRun(doc, d, level, 0, insertStyledRange(doc, null, 0L, 1L));
        DoorOps.setRun(doc, d, level, 1, createTextRun(doc, null, new char[]{}));
        run.attachDoor(doc, pool);
    }

    public static void applyIntRuns(DocumentModel doc, int[] markValues, long nStartCol, long nEndCol, int style) {
        AttributeSet2 attrs = new AttributeSet2();
        for (int i = 0; i < markValues.length; ++i) {
            AttrOps.setAttr(attrs, markValues[i], Integer.MIN_VALUE);
        }
        switch (style) {
            case 268435467:
                doc.setAllAttributes(attrs);
                break;
            case 268435468:
                doc.setSectionAttributes(nStartCol, nEndCol, attrs);
                break;
            case 268435469:
                doc.setParagraphAttributes(nStartCol, nEndCol, attrs);
                break;
            case 268435470:
                doc.applyAttributes(nStartCol, nEndCol, attrs);
                break;
            default:
                break;
        }
    }

    protected static void clearRunsForType(WpDocument pd, int type) {
        switch (type) {
            case 7:
            case 11:
            case 12:
            case 13:
            case 14:
            case 19:
                pd.getDoors(0x5000000000000000L).clear();
                return;
            default:
                pd.getDoors(0L).clear();
                return;
        }
    }

    public static void setupRunsForType(int editType, WpDocument pd) {
        switch (editType) {
            case 6:
            case 15:
            case 16:
            case 17:
            case 18:
                pd.setTable(0L, new SectionModel(pd));
                return;
            case 7:
            case 11:
            case 12:
            case 14:
            case 19:
                pd.setTable(0x5000000000000000L, new SingleCellModel(pd));
                return;
            case 8:
                pd.setTable(0L, (RowCellTable) ReflectUtil.newInstanceWithArgs("", pd));
                pd.setTable(0x5000000000000000L, new SingleCellModel(pd));
                return;
            case 9:
            case 10:
                pd.setTable(0L, (RowCellTable) ReflectUtil.newInstanceWithArgs("", pd));
                pd.setTable(0x5000000000000000L, new SingleCellModel(pd));
                return;
            default:
                pd.setTable(0L, new RowCellTable(pd));
                pd.setTable(0x5000000000000000L, new SingleCellModel(pd, false));
                return;
        }
    }

    protected static void insertLineRuns(WpDocument doc, long nFirst, boolean bRight, long nCou, TextRun[] pSaveRun, RowSpanElement sr) {
        RowSpanElement srAt = (RowSpanElement) findNode(doc, nFirst);
        RunDoor pool = srAt.getDoor();
        sr.setDoor(pool);
        long inspos = bRight ? srAt.getEndOffset(doc) : srAt.getStartOffset(doc);
        long insStart = inspos;
        int key = doc.getDoors(inspos).getDoorIndex(inspos);
        int level = doc.getRowIndex(bRight ? inspos - 1L : inspos);
        if (bRight) {
            level++;
        }
        int sIn = bRight ? srAt.getLastRow(doc) : srAt.getFirstRow(doc);
        doc.expandRun(inspos, nCou, true);
        ArrayList<TextRun> vBigRuns = new ArrayList<>();
        TextRun srCur = null;
        for (int i = 0; i < pSaveRun.length - 1; ++i) {
            if (pSaveRun[i].getSubType() == 111) {
                if (srCur != null) {
                    ((FtRangeAttr) srCur).setEnd(inspos);
                }
                ((FtRangeAttr) pSaveRun[i]).setStart(doc, inspos);
                vBigRuns.add(pSaveRun[i]);
                srCur = pSaveRun[i];
            } else {
                inspos += pSaveRun[i].getLength(doc);
            }
        }
        if (srCur != null) {
            ((FtRangeAttr) srCur).setEnd(inspos);
        }
        TextRun[] runs = (TextRun[]) vBigRuns.toArray(new TextRun[vBigRuns.size()]);
        int count = runs.length;
        vBigRuns.clear();
        DoorOps.insertRuns(null, doc, pool, sIn, 0, runs);
        int row = sIn;
        for (int i = 1; i < pSaveRun.length; ++i) {
            if (pSaveRun[i].getSubType() == 111) {
                TextRun[] tmp = (TextRun[]) vBigRuns.toArray(new TextRun[vBigRuns.size()]);
                vBigRuns.clear();
                DoorOps.replaceRuns(doc, pool, row, 1, 0, tmp);
                row++;
            } else {
                vBigRuns.add(pSaveRun[i]);
            }
        }
        TextRun[] spanRuns = new TextRun[1];
        spanRuns[0] = sr;
        shiftRuns(doc, key, level, count, true);
        sr.setFirstRow(sIn);
        sr.setLastRow(sIn + count);
        sr.setKind((short) 101);
        DoorOps.replaceRuns(doc, pool, key, level, 0, spanRuns);
        doc.getRangeMarks().insert(doc, insStart, nCou, true);
    }

    protected static void removeLineRuns(WpDocument doc, long nFirst, long nRemove, RowSpanElement sr, ChangeEvent2 ed) {
        int key = doc.getDoors(nFirst).getDoorIndex(nFirst);
        int level = doc.getRowIndex(nFirst);
        int i = sr.getFirstRow(doc);
        int i2 = i - offsetOf(doc, nFirst);
        RunDoor pool = sr.getDoor();
        TextRun[] oriRun = doc.getChildRuns(sr);
        TextRun[] none = new TextRun[0];
        AttrMove sv = new AttrMove(doc, i, i2, oriRun, none);
        ed.addChange(sv);
        DoorOps.removeRuns(pool, sr, i, oriRun.length);
        TextRun[] runs = new TextRun[1];
        runs[0] = sr;
        shiftRuns(doc, key, level, -sv.getRuns().length, true);
        ed.addChange(new AttrMove(doc, key, level, (short) 101, runs, new TextRun[0], new TextRun[0]));
        DoorOps.replaceRuns(doc, pool, key, level, 1, new TextRun[0]);
        doc.shrinkRun(nFirst + nRemove, nRemove, true);
        doc.getLayoutCache().shift(nFirst, -nRemove);
        doc.getRangeMarks().remove(doc, nFirst, nRemove, true);
    }

    public static int typeBitsOf(long key) {
        return (int) ((key & 0xFFFFFFF00000000L) >> 32);
    }

    public static void clearRunStyle(DocumentModel doc, long startPos, long endPos) {
        CellFormat cellFormat = doc.getEditor();
        AttributeSet2 attr = new AttributeSet2();
        cellFormat.setColorRef(attr, null);
        cellFormat.setColor(attr, Integer.MIN_VALUE);
        cellFormat.setShadingRef(attr, null);
        cellFormat.setScale(attr, 0.0f);
        doc.applyAttributes(startPos, endPos, attr);
    }

    public static void fireChangedStyles(DocumentModel doc) {
        long start = DocumentViewUtils.getStartPosition(doc, 0L);
        long end = DocumentViewUtils.getEndPosition(doc, 0L);
        ChangeEvent2 ed = new ChangeEvent2(doc, start, end - start, 524288, 0);
        ((WpDocument) doc).fireChangedUpdate(ed);
        long start1 = DocumentViewUtils.getStartPosition(doc, 0x1000000000000000L);
        long end1 = DocumentViewUtils.getEndPosition(doc, 0x1000000000000000L);
        ChangeEvent2 ed1 = new ChangeEvent2(doc, start1, end1 - start1, 524288, 0);
        ((WpDocument) doc).fireChangedUpdate(ed1);
        long start2 = DocumentViewUtils.getStartPosition(doc, 0x2000000000000000L);
        long end2 = DocumentViewUtils.getEndPosition(doc, 0x2000000000000000L);
        ChangeEvent2 ed2 = new ChangeEvent2(doc, start2, end2 - start2, 524288, 0);
        ((WpDocument) doc).fireChangedUpdate(ed2);
        long start3 = DocumentViewUtils.getStartPosition(doc, 0x3000000000000000L);
        long end3 = DocumentViewUtils.getEndPosition(doc, 0x3000000000000000L);
        ChangeEvent2 ed3 = new ChangeEvent2(doc, start3, end3 - start3, 524288, 0);
        ((WpDocument) doc).fireChangedUpdate(ed3);
        long start4 = DocumentViewUtils.getStartPosition(doc, 0x4000000000000000L);
        long end4 = DocumentViewUtils.getEndPosition(doc, 0x4000000000000000L);
        ChangeEvent2 ed4 = new ChangeEvent2(doc, start4, end4 - start4, 524288, 0);
        ((WpDocument) doc).fireChangedUpdate(ed4);
        app.editor.input.TextContent[] textBoxes = TextBoxList.getTextBoxes(doc);
        for (int i = 0; textBoxes != null && i < textBoxes.length; ++i) {
            if (textBoxes[i] != null) {
                long startPos = textBoxes[i].getStartOffset();
                long endPos = textBoxes[i].getEndOffset();
                if (startPos > 0x5000000000000000L) {
                    ChangeEvent2 boxEvent = new ChangeEvent2(doc, startPos, endPos - startPos, 524288, 0);
                    ((WpDocument) doc).fireChangedUpdate(boxEvent);
                }
            }
        }
    }

    public static void fireChangedAll(DocumentModel doc) {
        long start = DocumentViewUtils.getStartPosition(doc, 0L);
        long end = DocumentViewUtils.getEndPosition(doc, 0L);
        ChangeEvent2 ed = new ChangeEvent2(doc, start, end - start, 4, 1048576);
        ((WpDocument) doc).fireChangedUpdate(ed);
    }

    public static String joinStrings(String[] strs) {
        if (strs == null || strs.length == 0) {
            return null;
        }
        int n = strs.length;
        if (n != 1) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < n; ++i) {
                if (strs[i] != null) {
                    sb.append(strs[i]);
                }
            }
            return sb.toString();
        }
        return strs[0];
    }

    public static String dumpRuns(TextRun run, DocumentModel doc, int i, long[] preParaEnd) {
        long subEnd = run.getLastChild(doc);
        String strInfo = "";
        for (long start = run.getFirstChild(doc); start <= subEnd; start = run.getNextChild(doc, start)) {
            TextRun sub = run.getChild(doc, start);
            if (sub.getKind(doc) == 3) {
                String strPara = strInfo + indentString(i);
                long curParaEnd = sub.getStartOffset(null);
                if (preParaEnd[0] != curParaEnd) {
                    strPara = strPara + "#Para Start != prePara End!!!\n";
                }
                strPara = strPara + "" + sub;
                RunDoor pool = run.getDoor(doc);
                int count = DoorOps.getCount(pool, (int) start);
                for (int i2 = 1; i2 < count; ++i2) {
                    TextRun leaf = DoorOps.getRun(pool, (int) start, i2);
                    curParaEnd += leaf.getLength(null);
                    strPara = strPara + "" + leaf;
                }
                strInfo = strPara + "]\r\n";
                if (curParaEnd != sub.getEndOffset(null)) {
                    strInfo = strInfo + "#Para Lenth != ALL Text Length!!!\n";
                }
                preParaEnd[0] = curParaEnd;
            } else {
                strInfo = strInfo + dumpRuns(sub, doc, i + 2, preParaEnd);
            }
        }
        return strInfo;
    }

    private static final String indentString(int nLevel) {
        String strIndent = "";
        for (int i = 0; i < nLevel; ++i) {
            strIndent = strIndent + "  ";
        }
        return strIndent;
    }

    public static void insertRepeatedRuns(DocumentModel doc, long offset, int typeValue, int runType, short[] attr, int startIndexDoor, int startIdIndex, boolean notify) {
        short[] styles = attr != null ? (short[]) attr.clone() : null;
        TextRun[] runs = new TextRun[startIndexDoor * 2 + 1];
        long pos = offset;
        for (int i = 0; i < startIndexDoor; ++i) {
            long begin = pos;
            long end = pos;
            pos = end + 1L;
            runs[i * 2] = newRangeRunAt(doc, begin, end, runType, styles);
            short[] attr2 = AttrOps.withValue(new short[0], 16370, startIdIndex++);
            runs[i * 2 + 1] = new TextLeaf(typeValue, new char[]{}, attr2, doc);
        }
        runs[runs.length - 1] = newRangeRunAt(doc, pos, 0L, runType, styles);
        long len = startIndexDoor;
        try {
            doc.beginWrite();
            ChangeEvent2 ed = new ChangeEvent2(doc, offset, len, 1, 0);
            ChangeNotifier.instance.insertRuns(offset, len, runs, -1, ed);
            if (notify) {
                ((WpDocument) doc).fireInsertUpdate(ed);
            }
        } finally {
            doc.endWrite();
        }
    }

    public static String getTextSlice(TextEditor comp, long start, long mark, boolean isCurrentRun) {
        int nText = (int) mark;
        DocumentModel pDoc = comp.getDocument();
        boolean viewMode = pDoc.getMainControl().getFrame().getAppContext().getMode().isViewMode();
        boolean isFmlb = comp.isFormulaBar();
        AppContext2 applicationSetting = pDoc.getAppContext();
        boolean getRealWord = applicationSetting.getOptions().isRealWord(applicationSetting);
        CellFormat fmt = pDoc.getEditor();
        DisplayFormat df = new DisplayFormat();
        fmt.fillDisplayFormat((CellRef) pDoc, df);
        df.options.viewMode = pDoc.getViewMode();
        TextRun run = pDoc.getLeafElement(start);
        long runStart = pDoc.getRunStart(start);
        long runEnd = run.getLength(pDoc);
        int startPos = (int) (start - runStart);
        if (start >= runStart && startPos + mark <= runEnd) {
            if (viewMode) {
                if (fmt.getHiddenLevel(run) > 0) {
                    char[] breakResult = new char[1];
                    breakResult[0] = '\u0015';
                    return new String(breakResult);
                }
                if (fmt.getControl(run) != null) {
                    char[] breakResult = new char[1];
                    breakResult[0] = '\u0015';
                    return new String(breakResult);
                }
            }
            if (BitMaskUtil.isHiddenText(pDoc, df, run, pDoc.getParagraphElement(start), isCurrentRun)) {
                return null;
            }
            char cunicode = ((TextLeaf) run).getChars()[0];
            if (cunicode == '\b') {
                ISolidObject object = BorderUtil.getObject(pDoc, pDoc.getEditor().getObjectIndex(run));
                if (object == null) {
                    return null;
                }
                if (object.getLayoutType() != 6) {
                    return null;
                }
                if (viewMode) {
                    return appendObjectText(comp, object, ((TextLeaf) run).getChars(), new StringBuffer()).toString();
                }
            }
            if (cunicode == '\u0007') {
                return null;
            }
            char[] cText = ((TextLeaf) run).getChars();
            if (mark > nText && cText.length > nText) {
                char[] cDest = new char[nText];
                System.arraycopy(cText, startPos, cDest, 0, nText);
                return new String(cDest);
            }
            return DecodedText.obtain().set(cText, start, startPos, (int) mark).toString();
        }
        long end = start + (mark > 0L ? mark - 1L : 0L);
        long startPos1 = runStart;
        long endPos1 = start + mark;
        StringBuffer strContent = new StringBuffer(nText);
        FieldManager md = (FieldManager) pDoc.getHandler(5);
        while (startPos1 <= end) {
            TextRun runTmp = pDoc.getLeafElement(startPos1);
            char[] cText2 = ((TextLeaf) runTmp).getChars();
            char cunicode = cText2[0];
            TextRun runNext = pDoc.getParagraphElement(startPos1);
            if (viewMode) {
                if (fmt.getHiddenLevel(runTmp) > 0) {
                    strContent.append('\u0015');
                    startPos1 += runTmp.getLength(pDoc);
                    continue;
                }
                if (fmt.getControl(runTmp) != null) {
                    strContent.append('\u0015');
                    startPos1 += runTmp.getLength(pDoc);
                    continue;
                }
                if (cText2.length == 1 && md != null && fmt.isFieldChar(runTmp)) {
                    CharInfo info = md.fieldNear(startPos1, false);
                    if (info != null) {
                        int elType = info.getType();
                        if (elType != 133 && elType != 132) {
                            if (elType == 126 && Integer.toHexString(cunicode).equals("")) {
                                strContent.append('\u0015');
                                startPos1 += runTmp.getLength(pDoc);
                                continue;
                            }
                        } else if (cunicode == ' ') {
                            strContent.append('\u0015');
                            startPos1 += runTmp.getLength(pDoc);
                            continue;
                        }
                    }
                }
                if (isPrivateSymbol(cunicode)) {
                    strContent.append(mapPrivateSymbol(cunicode));
                    if (cText2.length > 1) {
                        for (int i = 1; i < cText2.length; ++i) {
                            char ctmp = cText2[i];
                            if (isPrivateSymbol(ctmp)) {
                                strContent.append(mapPrivateSymbol(ctmp));
                            }
                        }
                    }
                    startPos1 += runTmp.getLength(pDoc);
                    continue;
                }
            }
            if (BitMaskUtil.isHiddenText(pDoc, df, runTmp, runNext, isCurrentRun) && !getRealWord && !isFmlb) {
                startPos1 += runTmp.getLength(pDoc);
                continue;
            }
            if (fmt.isHiddenField(runTmp)) {
                startPos1 += runTmp.getLength(pDoc);
                continue;
            }
            if (fmt.isSkipped(runTmp, runNext, df)) {
                startPos1 += runTmp.getLength(pDoc);
                continue;
            }
            if (cunicode == '\b') {
                ISolidObject object = BorderUtil.getObject(pDoc, pDoc.getEditor().getObjectIndex(runTmp));
                if (object == null) {
                    startPos1 += runTmp.getLength(pDoc);
                    continue;
                }
                if (object.getLayoutType() != 6) {
                    startPos1 += runTmp.getLength(pDoc);
                    continue;
                }
                if (viewMode) {
                    strContent = appendObjectText(comp, object, ((TextLeaf) runTmp).getChars(), strContent);
                    startPos1 += runTmp.getLength(pDoc);
                    continue;
                }
            }
            if (cunicode == '\u0007') {
                startPos1 += runTmp.getLength(pDoc);
                continue;
            }
            boolean isField = fmt.getFieldKind(runTmp.getCellRef()) == 2;
            if (isField && !viewMode && strContent.length() != 0) {
                strContent.append(" ");
            }
            if (startPos1 == runStart) {
                char[] cSource = ((TextLeaf) runTmp).getChars();
                if (isField) {
                    cSource = FieldFormatter.formatFieldText(pDoc, FieldFormatter.getFont(comp, startPos1, false), startPos1).toCharArray();
                }
                char[] cDest = new char[cSource.length - startPos];
                System.arraycopy(cSource, startPos, cDest, 0, cDest.length);
                strContent.append(cDest);
            } else if (startPos1 + runTmp.getLength(pDoc) > endPos1) {
                int numofs = (int) (endPos1 - startPos1);
                char[] cSource = ((TextLeaf) runTmp).getChars();
                char[] cDest = new char[numofs];
                System.arraycopy(cSource, 0, cDest, 0, cDest.length);
                strContent.append(cDest);
            } else {
                strContent.append(((TextLeaf) runTmp).getChars());
            }
            if (isField && !viewMode && strContent.length() != 0) {
                strContent.append(" ");
            }
            if (strContent.length() >= nText) {
                return strContent.toString().substring(0, nText);
            }
            startPos1 += runTmp.getLength(pDoc);
        }
        return strContent.toString();
    }

    private static boolean isPrivateSymbol(char cRef) {
        boolean bRef = false;
        if (cRef == '\uf0af' || cRef == '\uf0f0' || cRef == '\uf072' || cRef == '\uf0a8' || cRef == '\uf052' || cRef == '\uf0ff'
                || cRef == '\uf081' || cRef == '\uf082' || cRef == '\uf083' || cRef == '\uf084' || cRef == '\uf085'
                || cRef == '\uf086') {
            bRef = true;
        }
        return bRef;
    }

    private static char mapPrivateSymbol(char ch) {
        char cr = ch;
        if (ch == '\uf0af' || ch == '\uf0f0' || ch == '\uf072' || ch == '\uf0a8' || ch == '\uf052' || ch == '\uf0ff'
                || ch == '\uf081' || ch == '\uf082' || ch == '\uf083' || ch == '\uf084' || ch == '\uf085'
                || ch == '\uf086') {
            cr = '(';
        }
        return cr;
    }

    private static StringBuffer appendObjectText(TextEditor comp, ISolidObject b, char[] cRef, StringBuffer strobj) {
        String strExtension = comp.getDocument().getDocumentSource().getFile().getName();
        if (!strExtension.endsWith("") && !strExtension.endsWith(".docm")) {
            if (AttLibUtil.isPicture(b)) {
                strobj.append(cRef);
            } else {
                strobj.append(cRef);
                strobj.append('\u0015');
            }
        } else if (isTextObject(b)) {
            if (cRef.length == 1) {
                strobj.append('\u0001');
            } else {
                char[] cDes = new char[cRef.length - 1];
                cDes[0] = '\u0001';
                System.arraycopy(cRef, 1, cDes, 1, cRef.length - 1);
                strobj.append(cDes);
            }
        } else {
            strobj.append(cRef);
        }
        return strobj;
    }

    public static boolean isTextObject(ISolidObject b) {
        if (b != null) {
            SolidContentInterface adapter = b.getDataByPointer();
            if (adapter != null && adapter.hasContent()) {
                int type = adapter.getContentType();
                if (type != 0 && type != 17 || b.getObjectType() != 17) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public static String getTextSliceDefault(TextEditor comp, long start, long mark) {
        return getTextSlice(comp, start, mark, false);
    }

    public static boolean isBracketRun(DocumentModel doc, TextRun run, boolean isNumberStyle) {
        long flag = isNumberStyle ? 0x3000000000000000L : 0x4000000000000000L;
        if (getLineIndex(doc, flag) < 1) {
            return false;
        }
        CellRef refAttrsRun = run.getCellRef();
        CellFormat fmt = doc.getEditor();
        if ((byte) (isNumberStyle ? fmt.getFootnoteFlag(refAttrsRun) : fmt.getEndnoteFlag(refAttrsRun)) != 0) {
            return false;
        }
        long nCurrentRunStart = ((RowSpanElement) doc.getRun(flag, levelOf(doc, flag), 0)).getMarkOffset(doc);
        long nTextEnd = doc.getAreaEnd(0L) - 1L;
        char c0 = nCurrentRunStart > 0L ? doc.getCharAt(nCurrentRunStart - 1L) : ' ';
        char c1 = nCurrentRunStart + 1L < nTextEnd ? doc.getCharAt(nCurrentRunStart + 1L) : ' ';
        if (c0 == '[' && c1 == ']') {
            return true;
        }
        return false;
    }

    public static void removeBrackets(DocumentModel doc, boolean isNumberStyle, Vector vec) {
        long flag = isNumberStyle ? 0x3000000000000000L : 0x4000000000000000L;
        int endNum = getLineIndex(doc, flag) - 1;
        if (endNum == -1) {
            return;
        }
        int index = levelOf(doc, flag);
        int markChar = isNumberStyle ? 2 : 2;
        int startNum = 0;
        long nStartNum = 0L;
        long nEnd = doc.getAreaEnd(0L) - 1L;
        if (vec != null) {
            int size = vec.size();
            long first = ((TextRun) vec.get(0)).getStartOffset(doc);
            long last = ((TextRun) vec.get(size - 1)).getEndOffset(doc) - 1L;
            boolean bContainsStart = nStartNum != first;
            boolean bContainsEnd = nEnd != last;
            if (bContainsStart) {
                nStartNum = first;
            }
            if (bContainsEnd) {
                nEnd = last;
            }
            int[] ret = findBracketBounds(doc, index, startNum, endNum, nStartNum, nEnd, bContainsStart, bContainsEnd);
            if (ret != null) {
                startNum = ret[0];
                endNum = ret[1];
            }
        }
        for (; startNum <= endNum; ++startNum) {
            RowSpanElement firstMarkRun = (RowSpanElement) doc.getRun(flag, index, startNum);
            long nCurrentRunStart = firstMarkRun.getMarkOffset(doc);
            nEnd += (long) insertBracketsAt(doc, nCurrentRunStart,
                    nCurrentRunStart > nStartNum ? doc.getCharAt(nCurrentRunStart - 1L) : ' ',
                    nCurrentRunStart + 1L < nEnd ? doc.getCharAt(nCurrentRunStart + 1L) : ' ');
            long runStart = firstMarkRun.getStartOffset(doc);
            if (doc.getCharAt(runStart) == markChar) {
                insertBracketsAt(doc, runStart, ' ', ' ');
            }
        }
    }

    /** Binary search narrowing the mark index range to the given text range. */
    private static int[] findBracketBounds(DocumentModel doc, int index, int startNum, int endNum, long nStartNum, long nNextParaStart, boolean bContainsStart, boolean bContainsEnd) {
        if (bContainsStart) {
            int max = endNum;
            do {
                if (startNum > max) {
                    break;
                }
                int mid = startNum + (max - startNum) / 2;
                long markStart = ((RowSpanElement) doc.getRun(nStartNum, index, mid)).getMarkOffset(doc);
                TextRun para = doc.getParagraphElement(markStart);
                long paraStart = para.getStartOffset(doc);
                long paraEnd = para.getEndOffset(doc) - 1L;
                if (markStart < nStartNum) {
                    if (paraEnd < nStartNum) {
                        startNum = mid + 1;
                    } else {
                        startNum = mid;
                    }
                } else if (paraStart > nStartNum) {
                    max = mid - 1;
                } else {
                    max = mid;
                    if (markStart == nStartNum) {
                        startNum = mid;
                        break;
                    }
                }
            } while (max != startNum);
        }
        if (bContainsEnd) {
            int min = startNum;
            do {
                if (min > endNum) {
                    break;
                }
                int mid = min + (endNum - min) / 2;
                long markStart = ((RowSpanElement) doc.getRun(nStartNum, index, mid)).getMarkOffset(doc);
                TextRun para = doc.getParagraphElement(markStart);
                long paraStart = para.getStartOffset(doc);
                long paraEnd = para.getEndOffset(doc) - 1L;
                if (markStart > nNextParaStart) {
                    if (paraStart > nNextParaStart) {
                        endNum = mid - 1;
                    } else {
                        endNum = mid;
                    }
                } else if (paraEnd < nNextParaStart) {
                    min = mid + 1;
                } else {
                    if (min == mid) {
                        endNum = min;
                        break;
                    }
                    if (mid + 1 == endNum) {
                        break;
                    }
                    min = mid;
                }
            } while (min != endNum);
        }
        return new int[]{startNum, endNum};
    }

    private static int insertBracketsAt(DocumentModel doc, long nCurrentRunStart, char c0, char c1) {
        int offset = 0;
        CellRef cellRef = doc.getLeafElement(nCurrentRunStart).getCellRef();
        AttributeSet2 newAttr = new AttributeSet2((short[]) cellRef.getRawAttributes(doc).clone());
        newAttr.removeAttribute(16040);
        AttributeSet2 attr2 = null;
        if (c1 != ']') {
            doc.insertString(nCurrentRunStart + 1L, "]", newAttr);
            ++offset;
        } else {
            if (attr2 == null) {
                attr2 = new AttributeSet2();
                CellFormat fmt = doc.getEditor();
                int[] fmtBrush = fmt.getFieldIds(cellRef);
                if (fmtBrush != null) {
                    fmt.setFieldIds(attr2, fmtBrush);
                }
                fmt.setFieldFlag(attr2, 1);
                fmt.setOutlineLevel(attr2, fmt.getOutlineLevel(cellRef));
            }
            doc.applyAttributes(nCurrentRunStart + 1L, 1L, attr2);
        }
        if (c0 != '[') {
            doc.insertString(nCurrentRunStart, "[", newAttr);
            ++offset;
        } else {
            if (attr2 == null) {
                attr2 = new AttributeSet2();
                CellFormat fmt = doc.getEditor();
                int[] fmtBrush = fmt.getFieldIds(cellRef);
                if (fmtBrush != null) {
                    fmt.setFieldIds(attr2, fmtBrush);
                }
                fmt.setFieldFlag(attr2, 1);
                fmt.setOutlineLevel(attr2, fmt.getOutlineLevel(cellRef));
            }
            doc.applyAttributes(nCurrentRunStart - 1L, 1L, attr2);
        }
        return offset;
    }

    public static void trimBrackets(DocumentModel doc, boolean isNumberStyle, Vector vec) {
        long flag = isNumberStyle ? 0x3000000000000000L : 0x4000000000000000L;
        int endNum = getLineIndex(doc, flag) - 1;
        if (endNum == -1) {
            return;
        }
        int index = levelOf(doc, flag);
        int markChar = isNumberStyle ? 2 : 2;
        int startNum = 0;
        long nStartNum = 0L;
        long nEnd = doc.getAreaEnd(0L) - 1L;
        if (vec != null) {
            int size = vec.size();
            long first = ((TextRun) vec.get(0)).getStartOffset(doc);
            long last = ((TextRun) vec.get(size - 1)).getEndOffset(doc) - 1L;
            boolean bContainsStart = nStartNum != first;
            boolean bContainsEnd = nEnd != last;
            if (bContainsStart) {
                nStartNum = first;
            }
            if (bContainsEnd) {
                nEnd = last;
            }
            int[] ret = findBracketBounds(doc, index, startNum, endNum, nStartNum, nEnd, bContainsStart, bContainsEnd);
            if (ret != null) {
                startNum = ret[0];
                endNum = ret[1];
            }
        }
        for (; startNum <= endNum; ++startNum) {
            RowSpanElement firstMarkRun = (RowSpanElement) doc.getRun(flag, index, startNum);
            long nCurrentRunStart = firstMarkRun.getMarkOffset(doc);
            char c0 = nCurrentRunStart > nStartNum ? doc.getCharAt(nCurrentRunStart - 1L) : ' ';
            char c1 = nCurrentRunStart + 1L < nEnd ? doc.getCharAt(nCurrentRunStart + 1L) : ' ';
            if (c0 == '[' && c1 == ']') {
                nEnd -= (long) deleteBracketPair(doc, nCurrentRunStart);
            }
            long runStart = firstMarkRun.getStartOffset(doc);
            if (firstMarkRun.getLength(doc) > 3L && doc.getCharAt(runStart) == '[' && doc.getCharAt(runStart + 1L) == markChar && doc.getCharAt(runStart + 2L) == ']') {
                deleteBracketPair(doc, runStart + 1L);
            }
        }
    }

    private static int deleteBracketPair(DocumentModel doc, long nCurrentRunStart) {
        doc.removeText(nCurrentRunStart + 1L, 1L);
        doc.removeText(nCurrentRunStart - 1L, 1L);
        return 2;
    }

    public static void updateStyleSheet(TextEditor comp, CellRef[][] csa, long nStart, long nEnd, IShapeMediator shapeMediator) {
        app.editor.input.TextContent obj = (app.editor.input.TextContent) comp.getActiveTextBox();
        ISolidObject b = obj != null ? (SolidObject) obj.getSolidObject() : null;
        DocumentModel pDoc = comp.getDocument();
        boolean bTableStyle = true;
        if (b == null) {
            if (shapeMediator != null) {
                b = shapeMediator.getEditObject();
                if (b == null) {
                    ISolidObject[] objects = ShapeObjectUtils.flattenGroupArray(shapeMediator.getSelectedObjects());
                    if (objects != null && objects.length > 0) {
                        b = ShapeUtil.pickObject(pDoc, objects, nStart);
                        bTableStyle = false;
                    }
                }
            }
            if (b == null && AppContext2.findContext(null).getShapeMediator() != null) {
                b = AppContext2.findContext(null).getShapeMediator().getEditObject();
            }
        }
        if (b == null) {
            ShapeUtil.state = 0;
            return;
        }
        if (obj == null && b.getDataByPointer() instanceof app.editor.input.TextContent) {
            obj = (app.editor.input.TextContent) b.getDataByPointer();
        }
        if (obj == null) {
            ShapeUtil.state = 0;
            return;
        }
        TextRun run = pDoc.getParagraphElement(nStart);
        AttrStyleManager srcFmt = (AttrStyleManager) pDoc.getEditor();
        srcFmt.getParaLevel(run.getCellRef());
        long lStart = comp.getSelectionStart();
        long lEnd = comp.getSelectionEnd();
        boolean bWholeFill = lStart == lEnd;
        boolean bOnlyFirst = false;
        int firstStyle = 1;
        int tabPosFlag = -1;
        short eHorzRelationFlag = -1;
        boolean bFormula = false;
        int mode = TextBoxSettings.getMode();
        if (csa == null) {
            bFormula = true;
            Object tableLayout = b.getCellObjectSheet().getBinder().getObject(600001).getValue(4, 121);
            if (tableLayout == null) {
                ShapeUtil.state = 0;
                return;
            }
            int tableLayoutFlag = (Integer) tableLayout;
            tabPosFlag = tableLayoutFlag >> 16;
            eHorzRelationFlag = (short) tableLayoutFlag;
            if (mode == 1) {
                csa = new AttributeSet2[9][];
                csa[firstStyle] = new AttributeSet2[2];
            }
        }
        int index = 0;
        for (int i = 0; i < 9; ++i) {
            if (csa[i] != null) {
                index = i;
                break;
            }
        }
        int level = 0;
        int oriStyle = -1;
        long totalLen = pDoc.getAreaEnd(nStart);
        int minLevel = ParagraphLevels.minLevel(pDoc, nStart, nEnd);
        boolean hasHeadTailLine = bFormula && mode == 1;
        AttributeSet2 attrTabPos = null;
        if (tabPosFlag >= 0 && eHorzRelationFlag >= 0) {
            attrTabPos = new AttributeSet2();
            srcFmt.setTabAlign(attrTabPos, tabPosFlag << 16 | eHorzRelationFlag);
        }
        short[] oldAttr = new short[3];
        oldAttr[0] = -9;
        AttributeSet2 oldAttrSet = new AttributeSet2(oldAttr);
        long startPos = nStart;
        while (startPos < nEnd && startPos < totalLen) {
            TextRun para = pDoc.getParagraphElement(startPos);
            if (para == null) {
                break;
            }
            long start = para.getStartOffset(pDoc);
            long end = para.getEndOffset(pDoc);
            if (bWholeFill && bTableStyle && (lStart == start || lEnd == end - 1L) && (lStart != lEnd || para.getLength(pDoc) != 1L || obj.getCellIndex() < 0)
                    && TableLookup.cellAt(pDoc, lStart) == null) {
                return;
            }
            ++level;
            CellRef paraAttrs = para.getCellRef();
            int paraLevel = srcFmt.getParaLevel(paraAttrs);
            int chargeFmt;
            if (bTableStyle) {
                chargeFmt = paraLevel - minLevel + index;
            } else {
                chargeFmt = paraLevel;
            }
            if (chargeFmt >= 9) {
                chargeFmt = 8;
            } else if (chargeFmt < 0) {
                chargeFmt = 0;
            }
            int styleSlot = bOnlyFirst && bTableStyle ? firstStyle : chargeFmt;
            CellRef[] chargeStyle = csa[styleSlot];
            if (oriStyle > 0 && level > 1 && bTableStyle) {
                chargeFmt = oriStyle;
                chargeStyle = csa[oriStyle];
            }
            if (chargeStyle == null) {
                if (bTableStyle) {
                    for (int i = chargeFmt; i >= index; --i) {
                        chargeStyle = csa[i];
                        styleSlot = i;
                        if (chargeStyle != null) {
                            break;
                        }
                    }
                } else {
                    if (styleSlot == 0) {
                        styleSlot = 1;
                        chargeStyle = csa[styleSlot];
                    } else if (styleSlot == 1) {
                        styleSlot = 0;
                        chargeStyle = csa[styleSlot];
                    }
                    if (chargeStyle == null && attrTabPos == null) {
                        startPos = end;
                        continue;
                    }
                }
            }
            if (oriStyle < 0) {
                oriStyle = styleSlot;
            }
            if (chargeStyle != null && (chargeStyle[0] != null || chargeStyle[1] != null || hasHeadTailLine) || attrTabPos != null) {
                short[] eHorzRelateAlign = chargeStyle != null && chargeStyle[1] != null ? (short[]) chargeStyle[1].getRawAttributes(pDoc).clone() : null;
                AttributeSet2 newStyleAS = new AttributeSet2();
                if (hasHeadTailLine) {
                    eHorzRelateAlign = AttrArrays.merge(AttrArrays.withValue(eHorzRelateAlign, -329, srcFmt.getParaIndent(paraAttrs)), AttrArrays.filter(paraAttrs.getRawAttributes(pDoc), -662));
                }
                if ((!bOnlyFirst || !bTableStyle) && (nEnd >= end || nStart <= start && nEnd >= end - 1L || nEnd < end - 1L && level > 1 || nStart == nEnd)) {
                    pDoc.setParagraphAttributes(start, 1L, oldAttrSet);
                    pDoc.setParagraphAttributes(start, 1L, newStyleAS);
                    if (attrTabPos != null) {
                        pDoc.setParagraphAttributes(start, 1L, attrTabPos);
                    }
                    if (eHorzRelateAlign != null && eHorzRelateAlign.length >= 3) {
                        pDoc.setParagraphAttributes(start, 1L, new AttributeSet2(eHorzRelateAlign));
                    }
                }
                if (hasHeadTailLine) {
                    startPos = end;
                    continue;
                }
            }
            startPos = end;
        }
        b.setWantResetContentSize();
    }
}
