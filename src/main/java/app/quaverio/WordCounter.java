package app.quaverio;

import app.attrs.BitMaskUtil;
import app.attrs.AttributeSet2;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.attrs.ParagraphElement;
import app.attrs.RowSpanElement;
import app.attrs.TextIterator;
import app.attrs.TextLeaf;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.doc.base.ObjectLocator;
import g.a2.b.text.TextElement;
import app.doc.util.EditorHelper;
import app.doc.util.StatusField;
import app.doc.util.TextEditor;
import app.edit.ParagraphText;
import g.a9.e.fieldformat.FieldHandler;
import app.list.format.ListNumbering;
import app.shape.CountTextFormatter;
import app.shape.ShapeTextLayout;
import app.editor.input.TextContent;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.layout2.PinyinUtil;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageNode;
import app.text.run.CharStyle;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import doc.api.model.layout.PageLayout;
import doc.api.table.layout.ContainerNode;
import text.lookup.ShortPairTable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WordCounter {
    private static final int MODE_0 = 0;
    private static final int MODE_1 = 1;
    private static final int MODE_2 = 2;
    private static final int MODE_3 = 3;
    private static final int MODE_4 = 4;
    private static final int MODE_5 = 5;

    private static int charCount = 0;
    private static int wordCount = 0;
    public static ExecutorService executor = null;
    public static CompletionService completionService = null;

    private static void resetCounts() {
        charCount = 0;
        wordCount = 0;
    }

    // Symbols and letters that the counters treat apart from the CJK ranges.
    public static boolean isWideChar(char ch) {
        if (ch >= '\u0100' && ch <= '\u036f' || ch >= '\u0374' && ch <= '\u03ce') {
            return true;
        }
        if (ch >= '\u0400' && ch <= '\u04ff') {
            return true;
        }
        if (ch >= '\u2015' && ch <= '\u2021' || ch >= '\u20a0' && ch <= '\u20a9' || ch >= '\u20ab' && ch <= '\u20b5') {
            return true;
        }
        if (ch >= '\u2160' && ch <= '\u216b' || ch >= '\u2170' && ch <= '\u2179' || ch >= '\u2190' && ch <= '\u2199') {
            return true;
        }
        if (ch >= '\u2460' && ch <= '\u2469' || ch >= '\u2474' && ch <= '\u249b') {
            return true;
        }
        if (ch >= '\u2500' && ch <= '\u254b' || ch >= '\u2550' && ch <= '\u2573' || ch >= '\u2580' && ch <= '\u2595') {
            return true;
        }
        if (ch >= '\ue78d' && ch <= '\ue796' || ch >= '\ue7e7' && ch <= '\ue7f3' || ch >= '\ue815' && ch <= '\ue81f') {
            return true;
        }
        switch (ch) {
            case '\u00a1':
            case '\u00a4':
            case '\u00a7':
            case '\u00a8':
            case '\u00aa':
            case '\u00ad':
            case '\u00af':
            case '\u00b0':
            case '\u00b1':
            case '\u00b2':
            case '\u00b3':
            case '\u00b4':
            case '\u00b6':
            case '\u00b7':
            case '\u00b8':
            case '\u00b9':
            case '\u00ba':
            case '\u00bc':
            case '\u00bd':
            case '\u00be':
            case '\u00bf':
            case '\u00d7':
            case '\u00e0':
            case '\u00e1':
            case '\u00e8':
            case '\u00e9':
            case '\u00ea':
            case '\u00ec':
            case '\u00ed':
            case '\u00f2':
            case '\u00f3':
            case '\u00f7':
            case '\u00f9':
            case '\u00fa':
            case '\u00fc':
            case '\u1e3f':
            case '\u2002':
            case '\u2010':
            case '\u2012':
            case '\u2025':
            case '\u2026':
            case '\u2030':
            case '\u2032':
            case '\u2033':
            case '\u2034':
            case '\u2035':
            case '\u2039':
            case '\u203a':
            case '\u203b':
            case '\u203c':
            case '\u203e':
            case '\u2044':
            case '\u205e':
            case '\u207f':
            case '\u2090':
            case '\u2091':
            case '\u2092':
            case '\u2093':
            case '\u2094':
            case '\u20ac':
            case '\u20b8':
            case '\u20f0':
            case '\u2103':
            case '\u2105':
            case '\u2109':
            case '\u2113':
            case '\u2116':
            case '\u2117':
            case '\u2121':
            case '\u2122':
            case '\u2126':
            case '\u212e':
            case '\u214d':
            case '\u214e':
            case '\u2153':
            case '\u2154':
            case '\u215b':
            case '\u215c':
            case '\u215d':
            case '\u215e':
            case '\u2184':
            case '\u21a8':
            case '\u2202':
            case '\u2206':
            case '\u2208':
            case '\u220f':
            case '\u2211':
            case '\u2212':
            case '\u2215':
            case '\u2219':
            case '\u221a':
            case '\u221d':
            case '\u221e':
            case '\u221f':
            case '\u2220':
            case '\u2223':
            case '\u2225':
            case '\u2227':
            case '\u2228':
            case '\u2229':
            case '\u222a':
            case '\u222b':
            case '\u222e':
            case '\u2234':
            case '\u2235':
            case '\u2236':
            case '\u2237':
            case '\u223d':
            case '\u2248':
            case '\u224c':
            case '\u2252':
            case '\u2260':
            case '\u2261':
            case '\u2264':
            case '\u2265':
            case '\u2266':
            case '\u2267':
            case '\u226e':
            case '\u226f':
            case '\u2295':
            case '\u2299':
            case '\u22a5':
            case '\u22bf':
            case '\u2302':
            case '\u2310':
            case '\u2312':
            case '\u2320':
            case '\u2321':
            case '\u25a0':
            case '\u25a1':
            case '\u25aa':
            case '\u25ab':
            case '\u25ac':
            case '\u25b2':
            case '\u25b3':
            case '\u25ba':
            case '\u25bc':
            case '\u25bd':
            case '\u25c4':
            case '\u25c6':
            case '\u25c7':
            case '\u25ca':
            case '\u25cb':
            case '\u25cc':
            case '\u25ce':
            case '\u25cf':
            case '\u25d8':
            case '\u25d9':
            case '\u25e2':
            case '\u25e3':
            case '\u25e4':
            case '\u25e5':
            case '\u25e6':
            case '\u2605':
            case '\u2606':
            case '\u2609':
            case '\u263b':
            case '\u263c':
            case '\u2640':
            case '\u2642':
            case '\u2660':
            case '\u2663':
            case '\u2665':
            case '\u2666':
            case '\u266a':
            case '\u266b':
            case '\u266f':
            case '\ue76c':
            case '\ue7c7':
            case '\ue7c8':
            case '\uf06c':
            case '\uf075':
            case '\uf0bc':
            case '\uf0d8':
            case '\uf0de':
                return true;
            default:
                return false;
        }
    }

    public static int countDocChars(DocumentModel docModel, boolean preferPrevious, boolean shouldIncludePlaceholders) {
        int headerCount = docModel.getHeaderCount();
        int footerCount = docModel.getFooterCount();
        TextEditor editor = EditorHelper.getNavigationService().getEditor(docModel);
        int count = countNonSpaceInRange(editor, 0L, docModel.getAreaLength(0L), preferPrevious);
        if (shouldIncludePlaceholders) {
            if (headerCount > 0 && footerCount > 0) {
                count += countCharsInRange(editor, 3458764513820540928L, docModel.getAreaLength(3458764513820540928L), preferPrevious)
                        + countCharsInRange(editor, 4611686018427387904L, docModel.getAreaLength(4611686018427387904L), preferPrevious);
            } else if (headerCount > 0 && footerCount == 0) {
                count += countCharsInRange(editor, 3458764513820540928L, docModel.getAreaLength(3458764513820540928L), preferPrevious);
            } else if (headerCount == 0 && footerCount > 0) {
                count += countCharsInRange(editor, 4611686018427387904L, docModel.getAreaLength(4611686018427387904L), preferPrevious);
            }
            TextContent shape = ShapeLayoutUtil.getFirstTextBox(docModel, false, 0L);
            if (shape != null) {
                long start = shape.getModel().getStart(docModel);
                long end = docModel.getAreaEnd(start);
                ISolidObject solidObj = ObjectLocator.getObjectAt(docModel, end);
                while (true) {
                    boolean include = true;
                    if (solidObj != null && solidObj.isJalsaLio()) {
                        include = false;
                    }
                    count += include ? countCharsInRange(editor, start, end - start, preferPrevious) : 0;
                    solidObj = ShapeLayoutUtil.nextTextBox(docModel, solidObj, false);
                    if (solidObj == null) {
                        break;
                    }
                    RowSpanElement span = ((TextContent) solidObj.getDataByPointer()).getModel();
                    TextRun startRun = (TextRun) span.getChildren().getChild(span.getFirstChildIndex(docModel), 0);
                    TextRun endRun = (TextRun) span.getChildren().getChild(span.getChildEnd(docModel) - 1, 0);
                    if (!(startRun == null || endRun == null)) {
                        start = span.getStart(docModel);
                        end = span.getEnd(docModel);
                    }
                }
            }
        }
        return count;
    }

    public static int countChars(char[] charArray, boolean includeAdjust, boolean includePlaceholder) {
        int count = 0;
        if (charArray == null || charArray.length == 0) {
            return 0;
        }
        char last = charArray[0];
        int i = 0;
        while (i < charArray.length) {
            char cur = charArray[i];
            if (cur == '\u200c' || cur == '\u0014') {
                i++;
                continue;
            }
            if (includeAdjust) {
                if (cur > '\u000f') {
                    count++;
                } else if (cur != '\u0002' && cur != '\u0002') {
                    if (cur != '\t' && cur != '\0' && cur != '\u000b') {
                        if (cur == '\f') {
                            count--;
                        }
                    } else {
                        count++;
                    }
                } else {
                    count++;
                }
            } else if (cur > '\u000f' && cur != '\u3000' && cur != '\u00a0' && cur != '\u2002') {
                if (Character.isWhitespace(cur) && !includePlaceholder) {
                    i++;
                    continue;
                }
                count++;
            } else if (cur != '\u0002' && cur != '\u0002') {
                if (cur == '\0' || cur == '\u2002') {
                    count++;
                }
            } else {
                count++;
            }
            i++;
        }
        return count;
    }

    public static boolean isHiddenRun(DocumentModel docModel, CharStyle charStyle, TextRun run, TextRun nextRun) {
        short[] attrList = run.getRawAttributes(docModel);
        boolean hideFlag = false;
        boolean hasPrim = false;
        for (int i = 0; i < attrList.length; i += 3) {
            int key = attrList[i];
            int value = ShortPairTable.combineValue(attrList[i + 1], attrList[i + 2]);
            switch (key) {
                case -294:
                case -273:
                case -141:
                    if (value == 1) {
                        hasPrim = true;
                        break;
                    } else {
                        break;
                    }
                case -267:
                    hideFlag = value == 1;
                    break;
            }
        }
        if (hasPrim) {
            return true;
        }
        CellFormat attr = docModel.getEditor();
        if (attr.isHidden(run)) {
            return true;
        }
        if (attr.isHiddenByStyle(run, nextRun, charStyle)) {
            return true;
        }
        int idx = attr.getObjectIndex(run);
        if (idx >= 0) {
            ISolidObject object = (ISolidObject) CellHelper.getObject(docModel.getDocument(), 49, idx);
            if (object != null && object.getLayoutType() != 6) {
                return true;
            }
        }
        if (hideFlag && charStyle != null && charStyle.effects.hideMarked) {
            return true;
        }
        return false;
    }

    private static int countCharsInRange(TextEditor editor, long start, long length, boolean shouldIncludeCount) {
        DocumentModel doc = editor.getDocument();
        int count = 0;
        CellCursor startPage = doc.createCursor(start);
        CellCursor firstPage = startPage;
        CellCursor endPage = doc.createCursor(start);
        CellCursor endPageForCheck = endPage;
        CharStyle charStyle = new CharStyle();
        charStyle.effects.displayMode = doc.getDisplayMode();
        while (endPage != null && endPage.getEnd() <= start + length) {
            String label = ListNumbering.getListPrefix(editor, endPage.getElement(), charStyle);
            if (label != null) {
                count += countChars(label.toCharArray(), shouldIncludeCount, false);
            }
            endPage = endPage.next();
            endPageForCheck = endPage != null ? endPage : endPageForCheck;
        }
        DoorData doorData = doc.getDocument();
        FieldHandler fieldHandler = (FieldHandler) editor.getDocument().getHandler(24);
        while (startPage != null) {
            long pageStart = startPage.getStart();
            long pageEnd = startPage.getEnd();
            TextRun tr2 = startPage.getElement();
            if (isHiddenRun(doc, charStyle, tr2, doc.getParagraphAt(pageStart))) {
                startPage = startPage.next();
                firstPage = startPage != null ? startPage : firstPage;
                continue;
            }
            char[] charArray;
            if (pageEnd <= start + length && start <= pageStart) {
                charArray = ((TextLeaf) tr2).getChars();
            } else {
                char[] originalCharArray = ((TextLeaf) tr2).getChars();
                long startIndex = Math.max(start, pageStart);
                int copyLength = (int) (Math.min(pageEnd, start + length) - startIndex);
                charArray = new char[copyLength];
                System.arraycopy(originalCharArray, (int) (startIndex - pageStart), charArray, 0, copyLength);
            }
            count += countChars(charArray, shouldIncludeCount, fieldHandler.getFieldAt(doc, pageStart, pageStart + 1L) != null);
            int fieldIndex = ShortPairTable.lookup(tr2.getAttrs(), 32733);
            if (fieldIndex >= 0) {
                TextElement element = (TextElement) doorData.getValue(33, fieldIndex);
                if (element != null) {
                    count += PinyinUtil.getChars(element.getText()).length;
                }
            }
            if (pageEnd > start + length) {
                break;
            }
            startPage = startPage.next();
            firstPage = startPage != null ? startPage : firstPage;
        }
        CellCursor.release(firstPage);
        CellCursor.release(endPageForCheck);
        return count;
    }

    public static int countNonSpaceInRange(TextEditor editor, long start, long end, boolean includeAdjust) {
        DocumentModel doc = editor.getDocument();
        int count = 0;
        CellCursor startPage = doc.createCursor(start);
        CellCursor firstPage = startPage;
        long startOfParagraph = startPage.getStart();
        int startIndexUpdated = (int) (start - startOfParagraph);
        CellCursor endPage = doc.createCursor(start);
        CellCursor endPageForCheck = endPage;
        CharStyle charStyle = new CharStyle();
        charStyle.effects.displayMode = doc.getDisplayMode();
        long nextParagraphStart = BitMaskUtil.getTypeBits(start) == 0L ? doc.getAreaEnd(start) : 0L;
        CellFormat cellFormat = doc.getEditor();
        while (endPage != null && endPage.getEnd() <= end) {
            String prefix = ListNumbering.getListPrefix(editor, endPage.getElement(), charStyle);
            if (prefix != null) {
                count += countChars(prefix.toCharArray(), includeAdjust, false);
            }
            endPage = endPage.next();
            endPageForCheck = endPage != null ? endPage : endPageForCheck;
        }
        DoorData doorData = doc.getDocument();
        boolean flag = true;
        while (startPage != null && (flag || (startOfParagraph = startPage.getStart()) < end)) {
            int startTextIndex = 0;
            TextRun tr = startPage.getElement();
            if (isHiddenRun(doc, charStyle, tr, doc.getParagraphAt(startOfParagraph))) {
                startPage = startPage.next();
                firstPage = startPage != null ? startPage : firstPage;
                continue;
            }
            char[] charArray = ((TextLeaf) tr).getChars();
            if (!flag) {
                startTextIndex = 0;
            }
            flag = false;
            boolean isRightToLeft = cellFormat.isRightToLeft(tr.getCellRef());
            while (charArray != null && startTextIndex < charArray.length && startTextIndex + startOfParagraph < end) {
                char cur2 = charArray[startTextIndex];
                if (cur2 == '\u0014') {
                    startTextIndex++;
                    continue;
                }
                if (cur2 == '\u000f' && isRightToLeft && nextParagraphStart != 0L
                        && nextParagraphStart - 1L > startOfParagraph + startTextIndex + 1L
                        && doc.getCharAt(startOfParagraph + startTextIndex + 1L) == '\n') {
                    startTextIndex++;
                    count++;
                    continue;
                }
                if (includeAdjust) {
                    if (cur2 > '\u000f') {
                        count++;
                    } else if (cur2 != '\u0002' && cur2 != '\u0002') {
                        if (cur2 != '\t' && cur2 != '\0' && cur2 != '\u000b') {
                            if (cur2 == '\f') {
                                count--;
                            }
                        } else {
                            count++;
                        }
                    } else {
                        count++;
                    }
                } else if (cur2 > '\u000f' && cur2 != '\u3000' && cur2 != '\u00a0' && cur2 != '\u2002') {
                    if (Character.isWhitespace(cur2)) {
                        startTextIndex++;
                        continue;
                    }
                    count++;
                } else if (cur2 != '\u0002' && cur2 != '\u0002') {
                    if (cur2 == '\0' || cur2 == '\u2002') {
                        count++;
                    }
                } else {
                    count++;
                }
                startTextIndex++;
            }
            int fieldIndex = ShortPairTable.lookup(tr.getAttrs(), 32733);
            if (fieldIndex >= 0) {
                TextElement element = (TextElement) doorData.getValue(33, fieldIndex);
                if (element != null) {
                    count += PinyinUtil.getChars(element.getText()).length;
                }
            }
            startPage = startPage.next();
            firstPage = startPage != null ? startPage : firstPage;
        }
        CellCursor.release(firstPage);
        CellCursor.release(endPageForCheck);
        return count;
    }

    private static int countWordsIterator(CharacterIterator iterator) {
        if (iterator == null) {
            return 0;
        }
        int count = 0;
        char prev = iterator.first();
        boolean inWord = false;
        while (prev != '\uffff') {
            if (AttributeSet2.isWordChar(prev)) {
                if (!inWord) {
                    inWord = true;
                }
            } else if (inWord) {
                count++;
                inWord = false;
            }
            prev = iterator.next();
        }
        if (inWord) {
            return count + 1;
        }
        return count;
    }

    private static int countCjkChars(char[] chars) {
        if (chars == null || chars.length == 0) {
            return 0;
        }
        int count = 0;
        char prev = chars[0];
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            boolean surrogate = false;
            if (prev != 0 && Character.isHighSurrogate(prev) && Character.isLowSurrogate(ch)) {
                surrogate = true;
            }
            prev = ch;
            if ((ch >= '\u2000' && ch <= '\u2ffb' && ch != '\u2013' && ch != '\u2014'
                    || ch > '\u3000' && ch <= '\u303f' || ch >= '\u3041' && ch <= '\u3129'
                    || ch >= '\u3220' && ch <= '\u4db5' || ch >= '\u4e00' && ch <= '\ue864'
                    || ch >= '\uf92c' && ch <= '\ufa29' || ch >= '\ufe30' && ch <= '\ufe44'
                    || ch >= '\ufe49' && ch <= '\ufe6b' || ch == '\uff2f' || ch == '\u33a1'
                    || ch >= '\uff00' && ch <= '\uffef' || ch >= '\ufe50' && ch <= '\ufe6b') && !surrogate) {
                count++;
            }
        }
        return count;
    }

    private static int countWordsInRange(TextEditor editor, long globalStart, long globalEnd) {
        DocumentModel doc = editor.getDocument();
        int count = 0;
        CellCursor startPage = doc.createCursor(globalStart);
        CellCursor firstPage = startPage;
        CellCursor endPage = doc.createCursor(globalStart);
        CellCursor endPageForCheck = endPage;
        CharStyle charStyle = new CharStyle();
        charStyle.effects.displayMode = doc.getDisplayMode();
        CellFormat cellFormat = doc.getEditor();
        boolean firstValid = true;
        int startTextIndex = (int) (globalStart - startPage.getStart());
        while (endPage != null && endPage.getStart() < globalEnd) {
            String label = ListNumbering.getListPrefix(editor, endPage.getElement(), charStyle);
            if (label != null) {
                count += countCjkChars(label.toCharArray());
            }
            endPage = endPage.next();
            endPageForCheck = endPage != null ? endPage : endPageForCheck;
        }
        DoorData doorData = doc.getDocument();
        long pageStart;
        while (startPage != null && (pageStart = startPage.getStart()) < globalEnd) {
            TextRun tr2 = startPage.getElement();
            if (!firstValid) {
                startTextIndex = 0;
            }
            firstValid = false;
            if (isHiddenRun(doc, charStyle, tr2, doc.getParagraphAt(pageStart))) {
                startPage = startPage.next();
                firstPage = startPage != null ? startPage : firstPage;
                continue;
            }
            char[] charArray = ((TextLeaf) tr2).getChars();
            boolean isRightToLeft = cellFormat.isRightToLeft(tr2.getCellRef());
            char prev = '\0';
            for (; startTextIndex < charArray.length && startTextIndex + pageStart < globalEnd; startTextIndex++) {
                char ch = charArray[startTextIndex];
                boolean surrogate = false;
                if (prev != '\0' && Character.isHighSurrogate(prev) && Character.isLowSurrogate(ch)) {
                    surrogate = true;
                }
                prev = ch;
                if (isWideChar(ch)) {
                    if (isRightToLeft) {
                        count++;
                    }
                } else if ((ch >= '\u2000' && ch <= '\u2ffb' && ch != '\u2013' && ch != '\u2014' && ch != '\u200c'
                        && ch != '\u2022' && ch != '\u20aa' && ch != '\u263a' && ch != '\u2e17'
                        && (ch < '\u2c60' || ch > '\u2c6d') && (ch < '\u2c71' || ch > '\u2c77')
                        || ch > '\u3000' && ch <= '\u303f' || ch >= '\u3041' && ch <= '\u3129'
                        || ch >= '\u3220' && ch <= '\u4db5'
                        || ch >= '\u4e00' && ch <= '\ue864' && (ch != '\ue5e5' || isRightToLeft)
                        || ch >= '\uf92c' && ch <= '\ufa29' || ch >= '\ufe30' && ch <= '\ufe44'
                        || ch >= '\ufe49' && ch <= '\ufe6b' || ch == '\uff2f' || ch == '\u33a1'
                        || ch >= '\uff00' && ch <= '\uffef' || ch >= '\ufe50' && ch <= '\ufe6b') && !surrogate) {
                    count++;
                }
            }
            int fieldIndex = ShortPairTable.lookup(tr2.getAttrs(), 32733);
            if (fieldIndex >= 0) {
                TextElement element = (TextElement) doorData.getValue(33, fieldIndex);
                if (element != null) {
                    boolean fieldRightToLeft = cellFormat.isRightToLeft(tr2.getCellRef());
                    count += PinyinUtil.countSyllables(element.getText(), true, fieldRightToLeft);
                }
            }
            startPage = startPage.next();
            firstPage = startPage != null ? startPage : firstPage;
        }
        CellCursor.release(firstPage);
        CellCursor.release(endPageForCheck);
        return count;
    }

    private static int countSelectionChars(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        if (doc == null) {
            return 0;
        }
        long start = 0L;
        long end = doc.getAreaEnd(0L);
        ISolidObject[] selectedObjects = editor.getShapeMediator().getSelectedObjects();
        if (!(selectedObjects == null || selectedObjects.length != MODE_1)) {
            SolidContentInterface dataObj = selectedObjects[0].getDataByPointer();
            if ((dataObj instanceof TextContent) && !selectedObjects[0].isJalsaLio() && selectedObjects[0].getLayoutType() != 6 && !((TextContent) dataObj).isEditing()) {
                start = ((TextContent) dataObj).getStartOffset();
                end = ((TextContent) dataObj).getEndOffset();
            }
        }
        int headerCount = doc.getHeaderCount();
        int footerCount = doc.getFooterCount();
        int bodyCount = countWordsInRange(editor, start, end);
        int count2;
        if (doc.getEditor().isPageView((CellRef) doc)) {
            if (headerCount > 0 && footerCount > 0) {
                count2 = bodyCount + countWordsInRange(editor, 3458764513820540928L, doc.getAreaEnd(3458764513820540928L))
                        + countWordsInRange(editor, 4611686018427387904L, doc.getAreaEnd(4611686018427387904L));
            } else if (headerCount > 0 && footerCount == 0) {
                count2 = bodyCount + countWordsInRange(editor, 3458764513820540928L, doc.getAreaEnd(3458764513820540928L));
            } else if (headerCount == 0 && footerCount > 0) {
                count2 = bodyCount + countWordsInRange(editor, 4611686018427387904L, doc.getAreaEnd(4611686018427387904L));
            } else {
                count2 = bodyCount;
            }
            TextContent shape = ShapeLayoutUtil.getFirstTextBox(doc, false, 0L);
            if (shape != null) {
                long start2 = shape.getModel().getStart(doc);
                long end2 = doc.getAreaEnd(start2);
                ISolidObject solidObj = ObjectLocator.getObjectAt(doc, end2);
                while (true) {
                    count2 += (solidObj != null && solidObj.isJalsaLio()) ? 0 : countWordsInRange(editor, start2, end2);
                    solidObj = ShapeLayoutUtil.nextTextBox(doc, solidObj, false);
                    if (solidObj == null) {
                        return count2;
                    }
                    RowSpanElement span2 = ((TextContent) solidObj.getDataByPointer()).getModel();
                    TextRun startRun = (TextRun) span2.getChildren().getChild(span2.getFirstChildIndex(doc), 0);
                    TextRun endRun = (TextRun) span2.getChildren().getChild(span2.getChildEnd(doc) - 1, 0);
                    if (!(startRun == null || endRun == null)) {
                        start2 = span2.getStart(doc);
                        end2 = span2.getEnd(doc);
                    }
                }
            }
        } else {
            count2 = bodyCount;
        }
        return count2;
    }

    private static int countCharsInRanges(TextEditor editor, long start, long end) {
        DocumentModel doc = editor.getDocument();
        int count = 0;
        boolean inWord = false;
        int dashCount = 0;
        boolean afterDash = false;
        CellCursor leaf = doc.createCursor(start);
        CellCursor lastLeaf = leaf;
        CellCursor paragraph = doc.createCursor(start);
        CharStyle charStyle = new CharStyle();
        charStyle.effects.displayMode = doc.getDisplayMode();
        long mainAreaEnd = BitMaskUtil.getTypeBits(start) == 0L ? doc.getAreaEnd(start) : 0L;
        boolean firstLeaf = true;
        long leafStart = leaf.getStart();
        int index = (int) (start - leafStart);
        CellFormat cellFormat = doc.getEditor();
        DoorData doorData = doc.getDocument();
        FieldHandler fieldHandler = (FieldHandler) editor.getDocument().getHandler(24);
        while (leaf != null && (firstLeaf || (leafStart = leaf.getStart()) < end)) {
            TextRun run = leaf.getElement();
            if (isHiddenRun(doc, charStyle, run, doc.getParagraphAt(leafStart))) {
                leaf = leaf.next();
                lastLeaf = leaf != null ? leaf : lastLeaf;
                continue;
            }
            CellCursor.release(paragraph);
            CellCursor current = doc.createCursor(leafStart);
            paragraph = current;
            if ((firstLeaf ? start : leafStart) == current.getStart()) {
                String label = ListNumbering.getListPrefix(editor, current.getElement(), charStyle);
                if (label != null) {
                    char[] labelChars = label.toCharArray();
                    int labelIndex = 0;
                    boolean labelRightToLeft = cellFormat.isRightToLeft(run.getCellRef());
                    while (labelChars != null && labelIndex < labelChars.length) {
                        char ch = labelChars[labelIndex];
                        if (!isWideChar(ch) && (ch >= '!' && ch <= '\u051d' && ch != '\u00a0' || ch >= '\u0901' && ch <= '\u1ef3'
                                || ch == '\uf0dd' || ch == '\uf0a7' || ch == '\ue5e5' && !labelRightToLeft || ch == '\uf0a0'
                                || ch == '\u000f' && labelRightToLeft || ch >= '\u0620' && ch < '\u06ff')
                                || ch >= '\u05bf' && ch <= '\u0651' || ch == '\u1ffe' || ch == '\u20aa'
                                || ch >= '\u2c60' && ch <= '\u2c6d' || ch >= '\u2c71' && ch <= '\u2c77'
                                || ch == '\u263a' || ch == '\u2e17' || ch == '\u2002' && !labelRightToLeft || ch == '\uf062'
                                || ch >= '\uf06a' && ch <= '\uf06e' || ch == '\uf0d8' || ch == '\uf075'
                                || ch >= '\ufe10' && ch <= '\ufe19' || ch == '\uf076') {
                            if (!inWord) {
                                inWord = true;
                            }
                            if (ch == '-') {
                                dashCount++;
                                afterDash = true;
                            } else if (afterDash) {
                                afterDash = false;
                                if (dashCount > 1) {
                                    count++;
                                }
                                dashCount = 0;
                            }
                            labelIndex++;
                            if (labelIndex >= labelChars.length || labelChars[labelIndex] != '\uffff') {
                                continue;
                            }
                            count++;
                            continue;
                        }
                        if (ch >= '\ufb00' && ch <= '\ufb04') {
                            if (inWord) {
                                inWord = false;
                                dashCount = 0;
                                count++;
                            }
                            count++;
                        } else if (inWord) {
                            count++;
                            inWord = false;
                            dashCount = 0;
                        }
                        labelIndex++;
                    }
                }
            }
            char[] chars = ((TextLeaf) run).getChars();
            if (!firstLeaf) {
                index = 0;
            }
            firstLeaf = false;
            if (index == 0 && chars[0] == '\u0007' && chars.length == 1) {
                leaf = leaf.next();
                lastLeaf = leaf != null ? leaf : lastLeaf;
                continue;
            }
            boolean isRightToLeft = cellFormat.isRightToLeft(run.getCellRef());
            boolean hasField = fieldHandler.getFieldAt(doc, leafStart, leafStart + 1L) != null;
            while (chars != null && index < chars.length && index + leafStart < end) {
                char ch = chars[index];
                boolean wide = isWideChar(ch);
                boolean paragraphMark = false;
                if (ch == '\u000f' && isRightToLeft && mainAreaEnd != 0L && mainAreaEnd - 1L > leafStart + index + 1L
                        && doc.getCharAt(leafStart + index + 1L) == '\n') {
                    paragraphMark = true;
                }
                if (ch == ' ' && hasField || !wide && (ch >= '!' && ch <= '\u051d' && ch != '\u00a0'
                        || ch >= '\u0901' && ch <= '\u1ef3' || ch == '\uf0dd' || ch == '\uf0a7' || ch == '\ue5e5' && !isRightToLeft
                        || ch == '\uf0a0' || paragraphMark || ch >= '\u0620' && ch < '\u06ff')
                        || ch >= '\u05bf' && ch <= '\u0651' || ch == '\u1ffe' || ch == '\u20aa'
                        || ch >= '\u2c60' && ch <= '\u2c6d' || ch >= '\u2c71' && ch <= '\u2c77' || ch == '\u263a'
                        || ch == '\u2e17' || ch == '\u2002' && !isRightToLeft || ch == '\uf062' || ch >= '\uf06a' && ch <= '\uf06e'
                        || ch == '\uf0d8' || ch == '\uf075' || ch >= '\ufe10' && ch <= '\ufe19' || ch == '\uf076'
                        || !isRightToLeft && (wide || ch == '\u001f')) {
                    if (!inWord) {
                        inWord = true;
                    }
                    if (ch == '-') {
                        dashCount++;
                        afterDash = true;
                    } else if (afterDash) {
                        afterDash = false;
                        if (dashCount > 1) {
                            count++;
                        }
                        dashCount = 0;
                    }
                    index++;
                    if (index >= chars.length || chars[index] != '\uffff') {
                        continue;
                    }
                    count++;
                    continue;
                }
                if (ch >= '\ufb00' && ch <= '\ufb04' || ch == '\uf0d8') {
                    if (inWord) {
                        inWord = false;
                        dashCount = 0;
                        count++;
                    }
                    count++;
                } else if (inWord) {
                    count++;
                    inWord = false;
                    dashCount = 0;
                }
                index++;
            }
            int fieldIndex = ShortPairTable.lookup(run.getAttrs(), 32733);
            if (fieldIndex >= 0) {
                TextElement element = (TextElement) doorData.getValue(33, fieldIndex);
                if (element != null) {
                    count += PinyinUtil.countSyllables(element.getText(), false, isRightToLeft);
                }
            }
            leaf = leaf.next();
            lastLeaf = leaf != null ? leaf : lastLeaf;
        }
        if (inWord) {
            count++;
        }
        CellCursor.release(lastLeaf);
        CellCursor.release(paragraph);
        return count;
    }

    private static int countSelectionWords(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        if (doc == null) {
            return 0;
        }
        long start = 0L;
        long end = doc.getAreaEnd(0L);
        ISolidObject[] selectedObjects = editor.getShapeMediator().getSelectedObjects();
        if (!(selectedObjects == null || selectedObjects.length != MODE_1)) {
            SolidContentInterface dataObj = selectedObjects[0].getDataByPointer();
            if ((dataObj instanceof TextContent) && !selectedObjects[0].isJalsaLio() && selectedObjects[0].getLayoutType() != 6 && !((TextContent) dataObj).isEditing()) {
                start = ((TextContent) dataObj).getStartOffset();
                end = ((TextContent) dataObj).getEndOffset();
            }
        }
        int headerCount = doc.getHeaderCount();
        int footerCount = doc.getFooterCount();
        int bodyCount = countCharsInRanges(editor, start, end);
        int count2;
        if (doc.getEditor().isPageView((CellRef) doc)) {
            if (headerCount > 0 && footerCount > 0) {
                count2 = bodyCount + countCharsInRanges(editor, 3458764513820540928L, doc.getAreaEnd(3458764513820540928L))
                        + countCharsInRanges(editor, 4611686018427387904L, doc.getAreaEnd(4611686018427387904L));
            } else if (headerCount > 0 && footerCount == 0) {
                count2 = bodyCount + countCharsInRanges(editor, 3458764513820540928L, doc.getAreaEnd(3458764513820540928L));
            } else if (headerCount == 0 && footerCount > 0) {
                count2 = bodyCount + countCharsInRanges(editor, 4611686018427387904L, doc.getAreaEnd(4611686018427387904L));
            } else {
                count2 = bodyCount;
            }
            TextContent shape = ShapeLayoutUtil.getFirstTextBox(doc, false, 0L);
            if (shape != null) {
                long start2 = shape.getModel().getStart(doc);
                long end2 = doc.getAreaEnd(start2);
                ISolidObject solidObj = ObjectLocator.getObjectAt(doc, end2);
                while (true) {
                    count2 += (solidObj != null && solidObj.isJalsaLio()) ? 0 : countCharsInRanges(editor, start2, end2);
                    solidObj = ShapeLayoutUtil.nextTextBox(doc, solidObj, false);
                    if (solidObj == null) {
                        return count2;
                    }
                    RowSpanElement span2 = ((TextContent) solidObj.getDataByPointer()).getModel();
                    TextRun startRun = (TextRun) span2.getChildren().getChild(span2.getFirstChildIndex(doc), 0);
                    TextRun endRun = (TextRun) span2.getChildren().getChild(span2.getChildEnd(doc) - 1, 0);
                    if (!(startRun == null || endRun == null)) {
                        start2 = span2.getStart(doc);
                        end2 = span2.getEnd(doc);
                    }
                }
            }
        } else {
            count2 = bodyCount;
        }
        return count2;
    }

    public static int countTotal(TextEditor editor) {
        charCount = countSelectionChars(editor);
        wordCount = countSelectionWords(editor);
        return charCount + wordCount;
    }

    public static int countTotalSafe(TextEditor editor) {
        try {
            charCount = countSelectionChars(editor);
            wordCount = countSelectionWords(editor);
        } catch (Exception e) {}
        return charCount + wordCount;
    }

    public static int countRangeTotalSafe(TextEditor editor, long start, long end) {
        try {
            charCount = countRangeChars(editor, start, end);
            wordCount = countRangeWords(editor, start, end);
        } catch (Exception e) {}
        return charCount + wordCount;
    }

    public static int writeCountResult(AppContext2 context, TextEditor editor, StatusField field) {
        if (WordCounter.executor == null) {
            WordCounter.executor = Executors.newCachedThreadPool();
            completionService = new ExecutorCompletionService<>(WordCounter.executor);
        }
        int count = 0;
        DocumentModel doc = editor.getDocument();
        try {
            long end = doc.getAreaEnd(0L);
            ArrayList list = new ArrayList<>();
            // Large documents are counted in two halves in parallel.
            if (end > 100000L) {
                long middle = end / 2L;
                list.add(completionService.submit(new CountTask(editor, 0L, middle)));
                list.add(completionService.submit(new CountTask(editor, middle + 1L, end)));
            } else {
                list.add(completionService.submit(new CountTask(editor, 0L, end)));
            }
            for (int i = 0; i < list.size(); i++) {
                count += ((Integer) completionService.take().get()).intValue();
            }
        } catch (Exception e) {}
        int total = count + countMixedWordsInAreas(editor);
        field.setText(CountTextFormatter.format(context, String.valueOf(total), editor));
        ((WpDocument) editor.getDocument()).setCountPending(false);
        return total;
    }

    public static int countMixedWordsInRange(TextEditor editor, long start, long end) {
        return countMixedWords(editor, start, end);
    }

    public static int countMixedWordsInAreas(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        int count = 0;
        int headerCount = doc.getHeaderCount();
        int footerCount = doc.getFooterCount();
        if (doc.getEditor().isPageView((CellRef) doc)) {
            if (headerCount > 0 && footerCount > 0) {
                count = count + countMixedWords(editor, 3458764513820540928L, doc.getAreaEnd(3458764513820540928L))
                        + countMixedWords(editor, 4611686018427387904L, doc.getAreaEnd(4611686018427387904L));
            } else if (headerCount > 0 && footerCount == 0) {
                count += countMixedWords(editor, 3458764513820540928L, doc.getAreaEnd(3458764513820540928L));
            } else if (headerCount == 0 && footerCount > 0) {
                count += countMixedWords(editor, 4611686018427387904L, doc.getAreaEnd(4611686018427387904L));
            }
        }
        return count;
    }

    public static int countMixedWordsTotal(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        int headerCount = doc.getHeaderCount();
        int footerCount = doc.getFooterCount();
        int bodyCount = countMixedWords(editor, 0L, doc.getAreaEnd(0L));
        int count;
        if (doc.getEditor().isPageView((CellRef) doc)) {
            if (headerCount > 0 && footerCount > 0) {
                count = bodyCount + countMixedWords(editor, 3458764513820540928L, doc.getAreaEnd(3458764513820540928L))
                        + countMixedWords(editor, 4611686018427387904L, doc.getAreaEnd(4611686018427387904L));
            } else if (headerCount > 0 && footerCount == 0) {
                count = bodyCount + countMixedWords(editor, 3458764513820540928L, doc.getAreaEnd(3458764513820540928L));
            } else if (headerCount == 0 && footerCount > 0) {
                count = bodyCount + countMixedWords(editor, 4611686018427387904L, doc.getAreaEnd(4611686018427387904L));
            } else {
                count = bodyCount;
            }
        } else {
            count = bodyCount;
        }
        return count;
    }

    private static int countMixedWords(TextEditor editor, long start, long end) {
        DocumentModel doc = editor.getDocument();
        int count = 0;
        boolean inWord = false;
        int dashCount = 0;
        boolean afterDash = false;
        CellCursor leaf = doc.createCursor(start);
        CellCursor lastLeaf = leaf;
        CellCursor paragraph = doc.createCursor(start);
        CharStyle charStyle = new CharStyle();
        charStyle.effects.displayMode = doc.getDisplayMode();
        CellFormat cellFormat = doc.getEditor();
        while (leaf != null && leaf.getEnd() <= end) {
            TextRun run = leaf.getElement();
            if (isHiddenRun(doc, charStyle, run, doc.getParagraphAt(leaf.getStart()))) {
                leaf = leaf.next();
                lastLeaf = leaf != null ? leaf : lastLeaf;
                continue;
            }
            CellCursor.release(paragraph);
            CellCursor current = doc.createCursor(leaf.getStart());
            paragraph = current;
            if (leaf.getStart() == current.getStart()) {
                String label = ListNumbering.getListPrefix(editor, current.getElement(), charStyle);
                if (label != null) {
                    char[] labelChars = label.toCharArray();
                    int labelIndex = 0;
                    while (labelChars != null && labelIndex < labelChars.length) {
                        char ch = labelChars[labelIndex];
                        if (!isWideChar(ch) && (ch >= '!' && ch <= '\u051d' && ch != '\u00a0' || ch >= '\u0901' && ch <= '\u1ef3'
                                || ch == '\uf0dd' || ch == '\uf0a7' || ch == '\uf0a0' || ch >= '\u0620' && ch < '\u06ff')
                                || ch >= '\u05bf' && ch <= '\u0651' || ch == '\u1ffe' || ch == '\u20aa'
                                || ch >= '\u2c60' && ch <= '\u2c6d' || ch >= '\u2c71' && ch <= '\u2c77'
                                || ch == '\u263a' || ch == '\u2e17' || ch == '\u2002' || ch == '\uf062'
                                || ch >= '\uf06a' && ch <= '\uf06e' || ch == '\uf0d8' || ch == '\uf075'
                                || ch >= '\ufe10' && ch <= '\ufe19' || ch == '\uf076') {
                            if (!inWord) {
                                inWord = true;
                            }
                            if (ch == '-') {
                                dashCount++;
                                afterDash = true;
                            } else if (afterDash) {
                                afterDash = false;
                                if (dashCount > 1) {
                                    count++;
                                }
                                dashCount = 0;
                            }
                            labelIndex++;
                            if (labelIndex >= labelChars.length || labelChars[labelIndex] != '\uffff') {
                                continue;
                            }
                            count++;
                            continue;
                        }
                        if (ch >= '\ufb00' && ch <= '\ufb04') {
                            if (inWord) {
                                inWord = false;
                                dashCount = 0;
                                count++;
                            }
                            count++;
                        } else {
                            if (ch >= '\u2000' && ch <= '\u2ffb' && ch != '\u2013' && ch != '\u2014'
                                    || ch > '\u3000' && ch <= '\u303f' || ch >= '\u3041' && ch <= '\u3129'
                                    || ch >= '\u3220' && ch <= '\u4db5' || ch >= '\u4e00' && ch <= '\ue864'
                                    || ch >= '\uf92c' && ch <= '\ufa29' || ch >= '\ufe30' && ch <= '\ufe44'
                                    || ch >= '\ufe49' && ch <= '\ufe6b' || ch == '\uff2f' || ch == '\u33a1'
                                    || ch >= '\uff00' && ch <= '\uffef' || ch >= '\ufe50' && ch <= '\ufe6b') {
                                count++;
                            }
                            if (inWord) {
                                count++;
                                inWord = false;
                                dashCount = 0;
                            }
                        }
                        labelIndex++;
                    }
                }
            }
            char[] chars = ((TextLeaf) run).getChars();
            if (chars[0] == '\u0007' && chars.length == 1) {
                leaf = leaf.next();
                lastLeaf = leaf != null ? leaf : lastLeaf;
                continue;
            }
            int index = 0;
            boolean isRightToLeft = cellFormat.isRightToLeft(run.getCellRef());
            while (chars != null && index < chars.length) {
                char ch = chars[index];
                boolean wide = isWideChar(ch);
                if (!wide && (ch >= '!' && ch <= '\u051d' && ch != '\u00a0' || ch >= '\u0901' && ch <= '\u1ef3'
                        || ch >= '\u0620' && ch < '\u06ff') || ch >= '\u05bf' && ch <= '\u0651' || ch == '\u1ffe'
                        || ch == '\u20aa' || ch >= '\u2c60' && ch <= '\u2c6d' || ch >= '\u2c71' && ch <= '\u2c77'
                        || ch == '\u263a' || ch == '\u2e17' || ch == '\u2002' && !isRightToLeft || ch == '\uf062'
                        || ch >= '\uf06a' && ch <= '\uf06e' || ch == '\uf0d8' || ch == '\uf075'
                        || ch >= '\ufe10' && ch <= '\ufe19' || ch == '\uf076' || !isRightToLeft && (wide || ch == '\u001f')) {
                    if (!inWord) {
                        inWord = true;
                    }
                    if (ch == '-') {
                        dashCount++;
                        afterDash = true;
                    } else if (afterDash) {
                        afterDash = false;
                        if (dashCount > 1) {
                            count++;
                        }
                        dashCount = 0;
                    }
                    index++;
                    if (index >= chars.length || chars[index] != '\uffff') {
                        continue;
                    }
                    count++;
                    continue;
                }
                if (ch >= '\ufb00' && ch <= '\ufb04') {
                    if (inWord) {
                        inWord = false;
                        dashCount = 0;
                        count++;
                    }
                    count++;
                } else {
                    if (isWideChar(ch)) {
                        if (isRightToLeft) {
                            count++;
                        }
                    } else if (ch >= '\u2000' && ch <= '\u2ffb' && ch != '\u2013' && ch != '\u2014' && ch != '\u200c'
                            && ch != '\u2022' && ch != '\u20aa' && ch != '\u263a' && ch != '\u2e17'
                            && (ch < '\u2c60' || ch > '\u2c6d') && (ch < '\u2c71' || ch > '\u2c77')
                            || ch > '\u3000' && ch <= '\u303f' || ch >= '\u3041' && ch <= '\u3129'
                            || ch >= '\u3220' && ch <= '\u4db5'
                            || ch >= '\u4e00' && ch <= '\ue864' && (ch != '\ue5e5' || isRightToLeft)
                            || ch >= '\uf92c' && ch <= '\ufa29' || ch >= '\ufe30' && ch <= '\ufe44'
                            || ch >= '\ufe49' && ch <= '\ufe6b' || ch == '\uff2f' || ch == '\u33a1'
                            || ch >= '\uff00' && ch <= '\uffef' || ch >= '\ufe50' && ch <= '\ufe6b') {
                        count++;
                    }
                    if (inWord) {
                        count++;
                        inWord = false;
                        dashCount = 0;
                    }
                }
                index++;
            }
            if (ShortPairTable.lookup(run.getAttrs(), 32733) >= 0) {
                count++;
            }
            leaf = leaf.next();
            lastLeaf = leaf != null ? leaf : lastLeaf;
        }
        if (inWord) {
            count++;
        }
        CellCursor.release(lastLeaf);
        CellCursor.release(paragraph);
        return count;
    }

    private static int countDocumentLines(TextEditor editor, boolean includeTextBoxes) {
        int count = LayoutUtils.countLines(editor, 0L);
        DocumentModel doc = editor.getDocument();
        if (doc.getEditor().isPageView((CellRef) doc)) {
            count = count + LayoutUtils.countLines(editor, 4611686018427387904L) + LayoutUtils.countLines(editor, 3458764513820540928L);
            TextContent shape = !includeTextBoxes ? null : ShapeLayoutUtil.getFirstTextBox(doc, false, 0L);
            if (shape != null) {
                long start = shape.getModel().getStart(doc);
                long end = doc.getAreaEnd(start);
                ISolidObject solidObj = ObjectLocator.getObjectAt(doc, end);
                while (true) {
                    count += (solidObj != null && solidObj.isJalsaLio()) ? 0 : countLinesBetween(editor, start, end);
                    solidObj = ShapeLayoutUtil.nextTextBox(doc, solidObj, false);
                    if (solidObj == null) {
                        return count;
                    }
                    RowSpanElement span = ((TextContent) solidObj.getDataByPointer()).getModel();
                    TextRun startRun = (TextRun) span.getChildren().getChild(span.getFirstChildIndex(doc), 0);
                    TextRun endRun = (TextRun) span.getChildren().getChild(span.getChildEnd(doc) - 1, 0);
                    if (startRun != null && endRun != null) {
                        start = span.getStart(doc);
                        end = span.getEnd(doc);
                    }
                }
            }
        }
        return count;
    }

    public static Integer getSelectionCount(TextEditor editor) {
        ISolidObject[] selectedObjects = editor.getShapeMediator().getSelectedObjects();
        TextEditor target = editor;
        long[] ranges = target.getSelectionRanges();
        int mode;
        if (selectedObjects == null) {
            if (editor.getSelectionStart() == editor.getSelectionEnd()) {
                if (editor.getViewMode() != 13) {
                    return 0;
                }
                target = EditorHelper.getMainEditor(editor);
                mode = 0;
            } else {
                mode = 1;
            }
        } else if (selectedObjects.length == 1) {
            SolidContentInterface dataByPointer = selectedObjects[0].getDataByPointer();
            if (!(dataByPointer instanceof TextContent) || selectedObjects[0].isJalsaLio()
                    || selectedObjects[0].getLayoutType() == 6) {
                return 0;
            }
            if (!((TextContent) dataByPointer).isEditing()) {
                TextEditor boxEditor = ((TextContent) dataByPointer).getEditor();
                long start = ((TextContent) dataByPointer).getStartOffset();
                long end = ((TextContent) dataByPointer).getEndOffset();
                return new Integer(countRangeTotalSafe(boxEditor, start, end));
            }
            mode = editor.getSelectionStart() == editor.getSelectionEnd() ? 0 : 1;
            target = mode == 0 ? EditorHelper.getMainEditor(editor) : editor;
        } else {
            target = editor;
            mode = 0;
        }
        Integer integer = new Integer(countTotalWords(target, ranges, mode));
        resetCounts();
        return integer;
    }

    public static List getStatistics(TextEditor editor) {
        if (editor.getCaret() != null && !editor.getState().locked) {
            ShapeTextLayout.relayout(editor, editor.getDocument().getAreaEnd(editor.getCaret().getDot()), false);
        }
        DocumentModel doc = editor.getDocument();
        Vector vector = new Vector<>(10);
        boolean pageView = doc.getEditor().isPageView((CellRef) doc);
        ISolidObject[] selectedObjects = editor.getShapeMediator().getSelectedObjects();
        TextEditor target = editor;
        int mode;
        if (selectedObjects == null) {
            if (editor.getSelectionStart() == editor.getSelectionEnd()) {
                if (editor.getViewMode() == 13) {
                    target = EditorHelper.getMainEditor(editor);
                }
                mode = 0;
            } else {
                mode = 1;
            }
        } else if (selectedObjects.length == 1) {
            SolidContentInterface dataByPointer = selectedObjects[0].getDataByPointer();
            if (dataByPointer instanceof TextContent && !selectedObjects[0].isJalsaLio()
                    && selectedObjects[0].getLayoutType() != 6) {
                if (!((TextContent) dataByPointer).isEditing()) {
                    TextEditor boxEditor = ((TextContent) dataByPointer).getEditor();
                    return buildShapeStats(boxEditor, (TextContent) dataByPointer, pageView);
                }
                mode = editor.getSelectionStart() == editor.getSelectionEnd() ? 0 : 1;
                target = mode == 0 ? EditorHelper.getMainEditor(editor) : editor;
            } else {
                target = editor;
                mode = 0;
            }
        } else {
            target = editor;
            mode = 0;
        }
        vector.add(0, Boolean.valueOf(pageView));
        long[] ranges = target.getSelectionRanges();
        vector.add(1, new Integer(countPages(target, ranges, mode)));
        vector.add(2, new Integer(countTotalWords(target, ranges, mode)));
        vector.add(3, new Integer(countCharacters(target, ranges, mode, false, pageView)));
        vector.add(4, new Integer(countCharacters(target, ranges, mode, true, pageView)));
        vector.add(5, new Integer(countParagraphs(target, ranges, mode)));
        vector.add(6, new Integer(countLinesInRanges(target, ranges, mode)));
        vector.add(7, new Integer(wordCount));
        vector.add(8, new Integer(charCount));
        vector.add(9, Boolean.FALSE);
        resetCounts();
        return vector;
    }

    private static Vector buildShapeStats(TextEditor editor, TextContent shape, boolean pageView) {
        Vector vector = new Vector<>(10);
        long start = shape.getStartOffset();
        long end = shape.getEndOffset();
        vector.add(0, Boolean.valueOf(pageView));
        vector.add(1, new Integer(1));
        if (start != -1L && end != -1L) {
            charCount = countRangeChars(editor, start, end);
            wordCount = countRangeWords(editor, start, end);
            vector.add(2, new Integer(charCount + wordCount));
            vector.add(3, new Integer(countCharsInRange(editor, start, end - start, false)));
            vector.add(4, new Integer(countCharsInRange(editor, start, end - start, true)));
            vector.add(5, new Integer(countNonBlankParagraphs(editor, start, end)));
            vector.add(6, new Integer(countLinesInRange(editor, start, end)));
            vector.add(7, new Integer(wordCount));
            vector.add(8, new Integer(charCount));
            vector.add(9, Boolean.TRUE);
        } else {
            vector.add(2, Integer.valueOf(0));
            vector.add(3, Integer.valueOf(0));
            vector.add(4, Integer.valueOf(0));
            vector.add(5, Integer.valueOf(0));
            vector.add(6, Integer.valueOf(1));
            vector.add(7, Integer.valueOf(0));
            vector.add(8, Integer.valueOf(0));
            vector.add(9, Boolean.TRUE);
        }
        resetCounts();
        return vector;
    }

    private static int countNonBlankParagraphs(TextEditor editor, long start, long end) {
        DocumentModel doc = editor.getDocument();
        int count = 0;
        long last = end - 1L;
        TextRun paragraph;
        for (; start < last; start = paragraph.getEnd(doc)) {
            paragraph = doc.getParagraphAt(start);
            if (paragraph.getEnd(doc) - 1L > last) {
                break;
            }
            if (!ParagraphText.getText(doc, paragraph).trim().equals("")) {
                count++;
            }
        }
        return count;
    }

    private static int countLinesInRange(TextEditor editor, long start, long end) {
        LayoutNode root = editor.getEditorUI().getLayoutTarget().getRootNode();
        int count = 0;
        if (root instanceof PageLayout) {
            DocumentModel doc = editor.getDocument();
            PageLayout layout = (PageLayout) root;
            LayoutNode node;
            for (; start < end; start = node.getEnd(doc)) {
                node = layout.getNodeAt(start, false);
                if (node == null) {
                    return count;
                }
                count += ((LayoutElement) node).getLineCount();
            }
            return count;
        }
        return count;
    }

    private static int countRangeWords(TextEditor editor, long start, long end) {
        return countCharsInRanges(editor, start, end);
    }

    private static int countRangeChars(TextEditor editor, long start, long end) {
        return countWordsInRange(editor, start, end);
    }

    public static int countLineNodes(TextEditor editor, long start, long end) {
        int count = 0;
        int skippedBefore = 0;
        int skippedAfter = 0;
        DocumentModel doc = editor.getDocument();
        LayoutNode node = LayoutUtils.findAt(editor, start, false);
        app.text.layout3.LayoutNode lastNode = LayoutUtils.getLineNode(editor, end, true);
        long position = start;
        for (; node == null && position <= end; node = LayoutUtils.findAt(editor, position += 1L, false)) {
            skippedBefore++;
        }
        while (node != null) {
            if (!isInSkippedContainer(node)) {
                count++;
            }
            if (node == lastNode) {
                break;
            }
            if (start + 1L == end) {
                count--;
                return count + skippedBefore + skippedAfter;
            }
            long next = node.getEnd(doc);
            for (node = LayoutUtils.findAt(editor, next, false); node == null && next <= end; node = LayoutUtils.findAt(editor, next += 1L, false)) {
                skippedAfter++;
            }
        }
        return count;
    }

    public static int countLinesBetween(TextEditor editor, long start, long end) {
        LayoutNode root = editor.getEditorUI().getLayoutTarget().getRootNode();
        int count = 0;
        if (root instanceof PageLayout) {
            DocumentModel doc = editor.getDocument();
            CellCursor first = doc.createCursor(start);
            CellCursor lastFirst = first;
            CellCursor last = doc.createCursor(end - 1L);
            CellCursor lastLast = last;
            try {
                if (first == null || last == null) {
                    return 0;
                }
                if (first.getStart() == last.getStart() || first.getEnd() == last.getStart()) {
                    return countLineNodes(editor, start, end);
                }
                app.text.layout3.LayoutNode startLine = LayoutUtils.getLineNode(editor, start, false);
                app.text.layout3.LayoutNode endLine = LayoutUtils.getLineNode(editor, end - 1L, true);
                if (isInContainer(startLine) && isInContainer(endLine) && end - start < 1000L) {
                    return countLineNodes(editor, start, end);
                }
                app.text.layout3.LayoutNode line = LayoutUtils.getLineNode(editor, start, false);
                int total;
                if (isInContainer(line)) {
                    for (; isInContainer(line) || isInSkippedContainer(line); line = LayoutUtils.getLineNode(editor, first.getStart(), false)) {
                        first = first.next();
                        lastFirst = first != null ? first : lastFirst;
                    }
                    total = count + countLineNodes(editor, start, first.getEnd());
                } else {
                    total = count + countLineNodes(editor, start, first.getEnd());
                }
                if (first.getEnd() < last.getStart()) {
                    if (first.getEnd() < 1152921504606846976L) {
                        total += countPageLines(editor, 0L, first.getEnd(), last.getStart());
                    } else {
                        total += countLineNodes(editor, first.getEnd(), last.getStart());
                    }
                }
                if (first.getEnd() == last.getEnd()) {
                    return total;
                }
                return total + countLineNodes(editor, last.getStart(), end);
            } finally {
                CellCursor.release(lastFirst);
                CellCursor.release(lastLast);
            }
        }
        return count;
    }

    public static int countPageLines(TextEditor editor, long area, long start, long end) {
        LayoutNode root = editor.getEditorUI().getLayoutTarget().getRootNode();
        int count = 0;
        if (root != null && root instanceof PageLayout) {
            PageLayout layout = (PageLayout) root;
            DocumentModel doc = editor.getDocument();
            int pageIndex = doc.getPageIndex(start);
            int endPageIndex = doc.getPageIndex(end);
            if (pageIndex == endPageIndex) {
                return count + countLineNodes(editor, start, end);
            }
            LayoutNode page = layout.getNode(pageIndex, area);
            while (page != null && pageIndex < endPageIndex) {
                if (page.isSkipped()) {
                    pageIndex++;
                    page = (LayoutElement) layout.getNode(pageIndex, area);
                    continue;
                }
                if (page.getNext() == null && area == 0L && page.getEnd(doc) - page.getStart(doc) < 1L) {
                    pageIndex++;
                    page = (LayoutElement) layout.getNode(pageIndex, area);
                    continue;
                }
                count += ((LayoutElement) page).getVisibleLineCount();
                for (LayoutNode part = page.getContinuation(); part != null; part = part.getContinuation()) {
                    count += ((LayoutElement) part).getVisibleLineCount();
                }
                pageIndex++;
                page = layout.getNode(pageIndex, area);
            }
        }
        return count;
    }

    public static int countLinesInRanges(TextEditor editor, long[] ranges, int mode) {
        int extra = 0;
        if (mode == 0) {
            return countDocumentLines(editor, true);
        }
        if (mode == 1) {
            DocumentModel doc = editor.getDocument();
            if (ranges[0] == 1L && ranges[2] == 0L && doc.getAreaLength(0L) == ranges[3]) {
                return countDocumentLines(editor, false);
            }
            int count = 0;
            long[] objectRanges = new long[4];
            objectRanges[0] = 1L;
            boolean pageView = doc.getEditor().isPageView((CellRef) doc);
            long mainEnd = -1L;
            for (int r = 1; r <= ranges[0]; r++) {
                long rangeStart = ranges[r * 2];
                long rangeEnd = ranges[r * 2 + 1];
                if (BitMaskUtil.getTypeBits(rangeStart) == 0L) {
                    if (mainEnd == -1L) {
                        mainEnd = doc.getAreaEnd(rangeStart);
                    }
                    rangeEnd = Math.min(rangeEnd, mainEnd - 1L);
                }
                if (pageView) {
                    extra += countInObjects(doc, editor, rangeStart, rangeEnd - rangeStart, false, objectRanges, 1);
                }
                count += countLinesBetween(editor, rangeStart, rangeEnd);
            }
            return count + extra;
        }
        return 0;
    }

    // Whether the node sits inside a container of type 29 that is not of kind 36.
    private static boolean isInContainer(LayoutNode node) {
        if (node == null) {
            return false;
        }
        LayoutNode parent;
        for (parent = node.getParent(); parent != null && parent.getType() != 29; parent = parent.getParent()) {}
        if (parent != null && ((ContainerNode) parent).getKind() != 36) {
            return true;
        }
        return false;
    }

    // Whether the node sits inside a container of type 29 and kind 36.
    private static boolean isInSkippedContainer(LayoutNode node) {
        if (node == null) {
            return false;
        }
        LayoutNode parent;
        for (parent = node.getParent(); parent != null && parent.getType() != 29; parent = parent.getParent()) {}
        if (parent != null && ((ContainerNode) parent).getKind() == 36) {
            return true;
        }
        return false;
    }

    public static int countWordsForRanges(TextEditor editor, long[] ranges, int mode) {
        int count = 0;
        if (mode == 0) {
            return countSelectionWords(editor);
        }
        if (mode == 1) {
            long[] objectRanges = new long[4];
            objectRanges[0] = 1L;
            DocumentModel doc = editor.getDocument();
            boolean pageView = doc.getEditor().isPageView((CellRef) doc);
            new CharStyle().effects.displayMode = doc.getDisplayMode();
            for (int r = 1; r <= ranges[0]; r++) {
                long rangeStart = ranges[2 * r];
                long rangeEnd = ranges[2 * r + 1];
                if (pageView) {
                    count += countInObjects(doc, editor, rangeStart, rangeEnd - rangeStart, false, objectRanges, 4);
                }
                count += countCharsInRanges(editor, rangeStart, rangeEnd);
            }
            return count;
        }
        return count;
    }

    public static int countCharsForRanges(TextEditor editor, long[] ranges, int mode) {
        int count = 0;
        if (mode == 0) {
            return countSelectionChars(editor);
        }
        if (mode == 1) {
            long[] objectRanges = new long[4];
            objectRanges[0] = 1L;
            DocumentModel doc = editor.getDocument();
            boolean pageView = doc.getEditor().isPageView((CellRef) doc);
            for (int r = 1; r <= ranges[0]; r++) {
                long rangeStart = ranges[2 * r];
                long rangeEnd = ranges[2 * r + 1];
                if (pageView) {
                    count += countInObjects(doc, editor, rangeStart, rangeEnd - rangeStart, false, objectRanges, 3);
                }
                count += countWordsInRange(editor, rangeStart, rangeEnd);
            }
            return count;
        }
        return count;
    }

    public static int countParagraphs(TextEditor editor, long[] offsets, int type) {
        int extra = 0;
        if (type == 0) {
            return countParagraphsIn(editor, 0L, true);
        }
        if (type == 1) {
            Vector vector = new Vector<>();
            long[] objectRanges = new long[4];
            objectRanges[0] = 1L;
            DocumentModel doc = editor.getDocument();
            CharStyle charStyle = new CharStyle();
            charStyle.effects.displayMode = doc.getDisplayMode();
            boolean pageView = doc.getEditor().isPageView((CellRef) doc);
            long mainEnd = -1L;
            for (int r = 1; r <= offsets[0]; r++) {
                long start = offsets[2 * r];
                long end = offsets[2 * r + 1];
                if (start == 0L) {
                    if (mainEnd == -1L) {
                        mainEnd = doc.getAreaEnd(start);
                    }
                    if (end == mainEnd) {
                        return countParagraphsIn(editor, 0L, false);
                    }
                }
                TextRun paragraph = doc.getParagraphAt(start);
                if (pageView) {
                    extra += countInObjects(doc, editor, start, end - start, false, objectRanges, 0);
                }
                while (start < end && end >= paragraph.getEnd(doc)) {
                    long paraStart = paragraph.getStart(doc);
                    if (LayoutUtils.findAt(editor, paraStart, false) == null) {
                        start = paragraph.getEnd(doc);
                        paragraph = doc.getParagraphAt(start);
                        continue;
                    }
                    long paraEnd = paragraph.getEnd(doc);
                    if (paraStart + 1L == paraEnd) {
                        start = paraEnd;
                        paragraph = doc.getParagraphAt(start);
                        continue;
                    }
                    if (start + 1L == paraEnd) {
                        start = paraEnd;
                        paragraph = doc.getParagraphAt(start);
                        continue;
                    }
                    CellCursor leaf = doc.createCursor(start);
                    if (!vector.contains(paragraph) && !isBlankRun(editor, doc, paragraph, leaf, charStyle)) {
                        vector.add(paragraph);
                    }
                    start = paraEnd;
                    paragraph = doc.getParagraphAt(start);
                }
            }
            return vector.size() + extra;
        }
        return 0;
    }

    private static int countParagraphsIn(TextEditor editor, long docIndex, boolean flag) {
        int count = 0;
        DocumentModel doc = editor.getDocument();
        CharStyle charStyle = new CharStyle();
        charStyle.effects.displayMode = doc.getDisplayMode();
        boolean pageView = doc.getEditor().isPageView((CellRef) doc);
        CellCursor paragraph = doc.createCursor(docIndex);
        CellCursor lastParagraph = paragraph;
        while (paragraph != null) {
            TextRun run = paragraph.getElement();
            if (run instanceof ParagraphElement) {
                ParagraphElement element = (ParagraphElement) run;
                long paraStart = element.getStart(doc);
                if (LayoutUtils.findAt(editor, element.getStartOffset(), false) == null) {
                    paragraph = paragraph.next();
                    lastParagraph = paragraph != null ? paragraph : lastParagraph;
                    continue;
                }
                if (paraStart + 1L == element.getEnd(doc)) {
                    paragraph = paragraph.next();
                    lastParagraph = paragraph != null ? paragraph : lastParagraph;
                    continue;
                }
                if (!isBlankRun(editor, doc, element, doc.createCursor(element.getStart(doc)), charStyle)) {
                    count++;
                }
            }
            paragraph = paragraph.next();
            lastParagraph = paragraph != null ? paragraph : lastParagraph;
        }
        CellCursor.release(lastParagraph);
        if (pageView && docIndex == 0L) {
            count = count + countParagraphsIn(editor, 3458764513820540928L, false) + countParagraphsIn(editor, 4611686018427387904L, false);
            TextContent shape = !flag ? null : ShapeLayoutUtil.getFirstTextBox(doc, false, 0L);
            if (shape != null) {
                long boxStart = shape.getModel().getStart(doc);
                ISolidObject solidObj = ObjectLocator.getObjectAt(doc, boxStart);
                while (true) {
                    count += (solidObj != null && solidObj.isJalsaLio()) ? 0 : countParagraphsIn(editor, boxStart, false);
                    solidObj = ShapeLayoutUtil.nextTextBox(doc, solidObj, false);
                    if (solidObj == null) {
                        return count;
                    }
                    RowSpanElement span = ((TextContent) solidObj.getDataByPointer()).getModel();
                    TextRun startRun = (TextRun) span.getChildren().getChild(span.getFirstChildIndex(doc), 0);
                    TextRun endRun = (TextRun) span.getChildren().getChild(span.getChildEnd(doc) - 1, 0);
                    if (startRun != null && endRun != null) {
                        boxStart = span.getStart(doc);
                    }
                }
            }
        }
        return count;
    }

    private static boolean isBlankRun(TextEditor editor, DocumentModel doc, TextRun textRun, CellCursor page, CharStyle charStyle) {
        String label = ListNumbering.getListPrefix(editor, textRun, charStyle);
        if (label != null && label.length() > 0) {
            return false;
        }
        CellFormat cellFormat = doc.getEditor();
        FieldHandler fieldHandler = (FieldHandler) editor.getDocument().getHandler(24);
        while (page != null && page.getEnd() <= textRun.getEnd(doc)) {
            TextRun run = page.getElement();
            if (run != null) {
                char[] chars = ((TextLeaf) run).getChars();
                if (cellFormat.isHiddenIn(run, textRun, charStyle, true)) {
                    page = page.next();
                    continue;
                }
                long leafStart = page.getStart();
                boolean hasField = fieldHandler.getFieldAt(doc, leafStart, leafStart + 1L) != null;
                for (int i = 0; i < chars.length; i++) {
                    char ch = chars[i];
                    if (ch == ' ' && hasField) {
                        return false;
                    }
                    if (ch != ' ' && ch != '\u3000' && ch != '\n' && ch != '\b' && ch != '\r' && ch != '\u2014'
                            && ch != '\u25cb' && ch != '\u200c' && ch != '\t' && ch != '\u00a0' && ch != '\f'
                            && ch != '\u0002' && ch != '\u0002' && ch != '\u0007' && ch != '\f' && ch != '\u000f') {
                        return false;
                    }
                }
            }
            page = page.next();
        }
        return true;
    }

    public static int countCharacters(TextEditor editor, long[] ranges, int mode, boolean includeAdjust, boolean pageView) {
        DocumentModel doc = editor.getDocument();
        if (mode == 0) {
            return countDocChars(doc, includeAdjust, pageView);
        }
        if (mode == 1) {
            int count = 0;
            for (int r = 1; r <= ranges[0]; r++) {
                long rangeStart = ranges[2 * r];
                long rangeEnd = ranges[2 * r + 1];
                TextRun paragraph = doc.getParagraphAt(rangeStart);
                long paraStart = paragraph.getStart(doc);
                long paraEnd = paragraph.getEnd(doc);
                if (pageView) {
                    count += countInObjects(doc, editor, rangeStart, rangeEnd - rangeStart, includeAdjust, null, 5);
                }
                if (paraEnd >= rangeEnd) {
                    count += countNonSpaceInRange(editor, rangeStart, rangeEnd, includeAdjust);
                } else {
                    if (paraStart != rangeStart) {
                        count += countNonSpaceInRange(editor, rangeStart, paraEnd, includeAdjust);
                    } else {
                        count += countNonSpaceInRange(editor, paraStart, paraEnd, includeAdjust);
                    }
                    long middleStart = paraEnd;
                    TextRun lastParagraph = doc.getParagraphAt(rangeEnd - 1L);
                    long lastStart = lastParagraph.getStart(doc);
                    if (middleStart < lastStart) {
                        count += countNonSpaceInRange(editor, middleStart, lastStart, includeAdjust);
                    }
                    if (lastStart < rangeEnd) {
                        if (lastParagraph.getEnd(doc) != rangeEnd) {
                            count += countNonSpaceInRange(editor, lastStart, rangeEnd, includeAdjust);
                        } else {
                            count += countNonSpaceInRange(editor, lastStart, rangeEnd, includeAdjust);
                        }
                    }
                }
            }
            return count;
        }
        return 0;
    }

    public static int countTotalWords(TextEditor editor, long[] ranges, int mode) {
        if (mode == 0) {
            return countTotal(editor);
        }
        if (mode == 1) {
            DocumentModel doc = editor.getDocument();
            charCount = 0;
            wordCount = 0;
            boolean pageView = doc.getEditor().isPageView((CellRef) doc);
            new CharStyle().effects.displayMode = doc.getDisplayMode();
            for (int r = 1; r <= ranges[0]; r++) {
                long rangeStart = ranges[2 * r];
                long rangeEnd = ranges[2 * r + 1];
                if (pageView) {
                    countInObjects(doc, editor, rangeStart, rangeEnd - rangeStart, false, null, 2);
                }
                charCount += countWordsInRange(editor, rangeStart, rangeEnd);
                wordCount += countCharsInRanges(editor, rangeStart, rangeEnd);
            }
            return charCount + wordCount;
        }
        return 0;
    }

    private static int countInObjects(DocumentModel doc, TextEditor editor, long start, long end, boolean z, long[] offsets, int type) {
        int count = 0;
        TextRun[] floating = doc.getFloatingElements(start, end);
        if (floating.length != 0) {
            for (int i = 0; i < floating.length; i++) {
                if (floating[i] instanceof RowSpanElement) {
                    count += countInElement(doc, editor, (RowSpanElement) floating[i], z, offsets, type);
                }
            }
        }
        TextRun[] inline = doc.getInlineElements(start, end);
        if (inline.length != 0) {
            for (int i = 0; i < inline.length; i++) {
                if (inline[i] instanceof RowSpanElement) {
                    count += countInElement(doc, editor, (RowSpanElement) inline[i], z, offsets, type);
                }
            }
            return count;
        }
        return count;
    }

    private static int countInElement(DocumentModel doc, TextEditor editor, RowSpanElement element, boolean includeAdjust, long[] offsets, int type) {
        if (type == 2) {
            long start = element.getStart(doc);
            long end = element.getEnd(doc);
            charCount += countWordsInRange(editor, start, end);
            wordCount += countCharsInRanges(editor, start, end);
        } else {
            if (type == 5) {
                return countCharsInRange(editor, element.getStart(doc), element.getLength(doc), includeAdjust);
            }
            if (type == 3) {
                offsets[2] = element.getStart(doc);
                offsets[3] = element.getEnd(doc);
                return countCharsForRanges(editor, offsets, 1);
            }
            if (type == 4) {
                offsets[2] = element.getStart(doc);
                offsets[3] = element.getEnd(doc);
                return countWordsForRanges(editor, offsets, 1);
            }
            if (type == 0) {
                offsets[2] = element.getStart(doc);
                offsets[3] = element.getEnd(doc);
                return countParagraphs(editor, offsets, 1);
            }
            if (type == 1) {
                offsets[2] = element.getStart(doc);
                offsets[3] = element.getEnd(doc);
                return countLinesInRanges(editor, offsets, 1);
            }
        }
        return 0;
    }

    public static int countPages(TextEditor editor, long[] offsets, int type) {
        if (type == 0) {
            return LayoutUtils.getCountCurrent(editor);
        }
        if (type == 1) {
            ShapeEditor shapeEditor = (ShapeEditor) editor.getShapeMediator();
            if (shapeEditor != null) {
                ISolidObject[] selectedObjectsAndComment = shapeEditor.getSelectedObjectsAndComment(2);
                if (selectedObjectsAndComment != null && selectedObjectsAndComment[0].getDataByPointer().isEditing()) {
                    return 1;
                }
            }
            if (editor.getViewMode() == 13) {
                return 1;
            }
            Vector vector = new Vector<>();
            for (int r = 1; r <= offsets[0]; r++) {
                long start = offsets[r * 2];
                long end = offsets[r * 2 + 1];
                long area = BitMaskUtil.getTypeBits(start);
                if (area == 1152921504606846976L || area == 2305843009213693952L) {
                    return 1;
                }
                LayoutNode page = LayoutUtils.getPageNode(editor, start);
                PageNode lastPage = LayoutUtils.getPageNode(editor, end);
                for (; page != null; page = page.getNext()) {
                    if (!vector.contains(page)) {
                        vector.add(page);
                    }
                    if (page == lastPage) {
                        break;
                    }
                }
            }
            return vector.size();
        }
        return 0;
    }

    public static int countWordsByIterator(TextEditor editor) {
        return countLetterRuns(editor) + countSelectionWords(editor);
    }

    private static int countLetterRuns(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        int headerCount = doc.getHeaderCount();
        int footerCount = doc.getFooterCount();
        TextIterator body = doc.getTextIterator(0L, doc.getAreaLength(0L));
        int count;
        if (doc.getEditor().isPageView((CellRef) doc)) {
            if (headerCount > 0 && footerCount > 0) {
                TextIterator header = doc.getTextIterator(3458764513820540928L, doc.getAreaLength(3458764513820540928L));
                TextIterator footer = doc.getTextIterator(4611686018427387904L, doc.getAreaLength(4611686018427387904L));
                count = countWordsIterator(body) + countWordsIterator(header) + countWordsIterator(footer);
            } else if (headerCount > 0 && footerCount == 0) {
                TextIterator header = doc.getTextIterator(3458764513820540928L, doc.getAreaLength(3458764513820540928L));
                count = countWordsIterator(body) + countWordsIterator(header);
            } else if (headerCount == 0 && footerCount > 0) {
                TextIterator footer = doc.getTextIterator(4611686018427387904L, doc.getAreaLength(4611686018427387904L));
                count = countWordsIterator(body) + countWordsIterator(footer);
            } else {
                count = countWordsIterator(body);
            }
        } else {
            count = countWordsIterator(body);
        }
        return count;
    }
}
