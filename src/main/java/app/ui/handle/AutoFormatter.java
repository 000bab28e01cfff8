package app.ui.handle;

import game.commonkit.DlgUtility;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNames;
import emo.commonkit.font.FontUtils;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import app.border.BorderUtil;
import app.style2.CellLookup;
import app.doc.FormatUtil;
import app.doc.RevisionTable;
import app.style2.SprmUtil;
import app.doc.StoryUtil;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.layout.LayoutUtil;
import app.text.layout3.TextEditKit;
import app.list.format.ListMarkParser;
import app.list.format.NumberingFormat;
import app.doc.layout.DocumentHelper2;
import app.contentcontrol.ContentControls;
import app.ui.field.FieldHandler;
import app.ui.marker.Marker;
import app.ui.numbering.AutoNumbering;
import app.barcode.ShapeLayoutUtil;
import app.ui.spell.WpSpellChecker;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import field.mark.FieldMark;
import input.track.InputTracker;
import link.data.Hyperlink;
import link.data.LinkPaths;
import math.auto.data.MathCorrectEntries;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.view.text.caret.CaretState;
import model.text.view.SpellChecker;
import net.link.LinkPrefixes;
import sample.text.lorem.LoremIpsum;
import app.border2.TableHelper;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import text.attr.HyperlinkStyles;
import text.attr.OffsetUtil;
import text.attr.RunSearcher;
import app.attrs.TextLeaf;
import app.attrs.RowSpanElement;
import formula.autocorrect.AutoCorrectData;
import text.auto.correct.AutoCorrectOptions;
import text.auto.field.FieldInfo;
import g.a2.b.spell.SpellRangeUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.run.CharStyle;
import text.measure.MeasureUtil;
import sheet.edit.CompoundEdit;

import java.awt.Color;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 文本自动格式化，自动更正功能类。
 */
public class AutoFormatter implements ViewHandle {

    private DocumentModel host;
    /**
     * 确定是否设置分隔符标志
     */
    public boolean symbolMatched;
    /**
     * 是否有过文本修改标志
     */
    public static boolean changed;
    private static boolean suppressed;
    private Vector correctionList;
    /**
     * 是否处理在编辑状态标志
     */
    private static boolean editing;
    /**
     * 文档开始位置
     */
    public long startPos;
    /**
     * 文档结束位置
     */
    public long endPos;
    /**
     * 文档替换的目标字符串
     */
    public String replacement;
    private boolean active = true;
    private boolean pending;
    /**
     * 插入字符后偏移量
     */
    long lastPos;
    private boolean inserting = false;
    public static boolean dirty;
    private boolean modified;
    private boolean formatted;
    private static boolean quoteOpen;
    public static boolean enabled = true;
    /**
     * 上一次格式化偏移量
     */
    private long lastOffset;
    /**
     * 自动更正模式 1:格式化区域 2:键盘输入
     */
    private int mode;
    private boolean loremEnabled = false;

    /**
     * 构造一个自动格式化对象.
     *
     * @param doc Document
     */
    public AutoFormatter(DocumentModel doc) {
        host = doc;
    }

    /**
     * <br> 获取当前绑定的文档对象 .
     * <br> Get current doc object.
     */
    @Override
    public DocumentModel getDocument() {
        return host;
    }

    private static boolean isSpaceAround(char last, char beforeLast, char typed) {
        if ((last != '\n' && last != '\r' || typed != ' ') && last != ' ' && last != '\t' && (typed != '\n' && typed != '\r'
                || beforeLast != ' ' && beforeLast != '\n' && beforeLast != '\t' && beforeLast != '\r'
                || last != ' ' && last != '\n' && last != '\t' && last != '\r')) {
            return false;
        }
        return true;
    }

    private static boolean isLatinLetter(char ch) {
        return ch >= 'a' && ch <= 'z'
                || ch >= 'A' && ch <= 'Z'
                || ch >= '\uff41' && ch <= '\uff5a'
                || ch >= '\uff21' && ch <= '\uff3a';
    }

    private static boolean isUrlPrefix(String s) {
        return s != null &&
                (s.equalsIgnoreCase("http") ||
                        s.equalsIgnoreCase("http:") ||
                        s.equalsIgnoreCase("ftp") || s.equalsIgnoreCase("ftp:") ||
                        s.equalsIgnoreCase("www"));
    }

    private static boolean isSymbolString(String s) {
        return s != null &&
                (s.equals("\u00a9") ||
                        s.equals("\u00ae") ||
                        s.equals("\u2122") ||
                        s.equals("\u2192") ||
                        s.equals("\u2026\u2026"));
    }

    private static boolean startsWithBullet(String s) {
        if (s == null || s.length() <= 0) {
            return false;
        }
        char c = s.charAt(0);
        return s.startsWith("! ") ||
                s.startsWith(". ") ||
                s.startsWith("? ") ||
                s.startsWith(" ") ||
                c == '\u000b' ||
                c == '\u000e' ||
                c == '\u000f';
    }

    private static boolean startsIdeographicSpace(String s) {
        if (s == null || s.length() <= 0) {
            return false;
        }
        return s.startsWith("\u3002");
    }

    /**
     * 自动格式化选中Range内文本内容.
     *
     * @param editor 界面编辑窗口
     */
    public void formatSelection(TextEditor editor) {
        formatRange(editor, editor.getSelectionStart(), editor.getSelectionEnd());
    }

    /**
     * 自动格式化给定编辑窗口Range内文本内容.
     */
    public void formatRange(TextEditor editor, long start, long end) {
        long oldCaretPos = editor.getCaret().getDot();
        DocumentModel doc = editor.getDocument();
        long paraStart = doc.getParagraphStart(start);
        long paraEnd = doc.getParagraphEnd(start);
        if (start == end) {
            start = getParagraphStart(editor, start);
            end = paraEnd;
        }
        if (Math.abs(end - start) < 2L) {
            return;
        }
        lastOffset = start;
        inserting = true;
        char lastChar = 'a';
        int letters = 0;
        for (; start < end; start += 1L) {
            char c = doc.getCharAt(start);
            if (c != ' ' && c != '\n' && c != '\t') {
                letters++;
            }
            if (letters > 0 && (c == '\'' || c == '"' || c == '_' || c == '*' || c == ' ' || c == '\n' || c == '\t')) {
                if (c != '\'' && c != '"' && c != '*' && c != '_') {
                    c = '\n';
                }
                handleChar(editor, start, c, false);
            } else if (letters > 0
                    && (c == '\'' || c == '"' || c == ' ' || c == '{' || c == '[' || c == '(' || c == '\t')
                    && lastChar == '-') {
                c = '-';
                handleChar(editor, start - 1L, c, false);
            } else if (start + 1L >= end) {
                if (lastChar == '-' || lastChar == '_' || lastChar == '=') {
                    for (long ix = start; ix >= 0L; ix -= 1L) {
                        char cTemp = doc.getCharAt(ix);
                        if (cTemp == '\n' || cTemp == '\r') {
                            break;
                        }
                        if (lastChar != cTemp) {
                            return;
                        }
                    }
                }
                c = '\r';
                handleChar(editor, end, c, false);
            }
            long offset = getLastOffset();
            boolean moved = false;
            if (offset > paraStart && start - 1L != offset) {
                start = start == offset ? start : offset - 1L;
                moved = true;
            }
            if (pending) {
                long newEnd = doc.getParagraphEnd(moved ? offset : start);
                long diff = paraEnd - newEnd;
                end -= diff > 0L ? diff : 0L;
                paraEnd = newEnd;
                if (diff > 0L && editor.getCaret().getDot() < oldCaretPos) {
                    editor.getCaret().setPosition(oldCaretPos - diff);
                } else {
                    editor.getCaret().setPosition(oldCaretPos);
                }
            }
            reset();
            lastChar = c;
        }
    }

    /**
     * 键盘字符输入消息自动更正功能处理.
     *
     * @param editor 界面编辑窗口
     * @param pos    处理字符偏移量位置
     * @param ch     处理字符
     */
    public void onCharInput(TextEditor editor, long pos, char ch) {
        if (!AutoCorrectOptions.isAutoCorrectEnabled(editor.getMainControl())) {
            return;
        }
        inserting = false;
        handleChar(editor, pos, ch, true);
    }

    public static boolean isSentenceEnd(char c) {
        if (c != '`' && c != '~' && c != '!' && c != '#' && c != '$' && c != '%' && c != '^' && c != '&' && c != '*'
                && c != '(' && c != '_' && c != '+' && c != '=' && c != '|' && c != '\\' && c != '{' && c != '['
                && c != '}' && c != ']' && c != ':' && c != ';' && c != '"' && c != '\'' && c != '<' && c != ','
                && c != '?' && c != '\u3002') {
            return false;
        }
        return true;
    }

    /**
     * 自动更正功能实现.
     *
     * @param editor 编辑器窗口实例
     * @param pos    更正/套用处理字符位置
     * @param ch     处理字符
     * @return 自动更正成功返回更改字符, 失败返回null / The autocorrect char returned if success, or null returned if fail.
     */
    public String autoCorrect(TextEditor editor, long pos, char ch) {
        if (EditorHelper.isLocked(editor)) {
            return null;
        }
        AutoFormatter.suppressed = false;
        long paraStart = getParagraphStart(editor, pos);
        AppContext2 appContext = editor.getMainControl();
        CellFormat attrs = host.getEditor();
        if (pos - 2L >= paraStart) {
            TextRun block = host.getBlock(pos - 2L);
            if (block != null && DocumentHelper2.isTableCell(host, block.getCellRef())) {
                return null;
            }
            if (attrs.getContentControl(host.getLeafElement(pos - 2L).getCellRef()) != null) {
                return null;
            }
        }
        TextRun curRun;
        if (host.getDocType() == 14 && TableHelper.hasTableAt(host, pos) && !TableHelper.isSameCell(pos - 1L, pos, host)) {
            curRun = host.getParagraphElement(pos);
        } else {
            curRun = host.getParagraphElement(pos == paraStart ? pos : pos - 1L);
        }
        if (paraStart != curRun.getStart(host)) {
            paraStart = curRun.getStart(host);
            if (ch == '\n' || ch == '\r') {
                char pre = host.getCharAt(paraStart);
                if (pre == '\u000f' || pre == '\u000e') {
                    curRun = host.getParagraphElement(paraStart - 1L);
                    paraStart = curRun.getStart(host);
                }
            }
        }
        ISolidObject object = findComment(editor, paraStart);
        if (object != null) {
            long offset = ((TextContent) object.getDataByPointer()).getStartOffset();
            if (paraStart == host.getParagraphElement(offset).getStart(host)) {
                paraStart = offset;
            }
        }
        if (pos - 2L >= paraStart && isSpaceAround(host.getCharAt(pos - 1L), host.getCharAt(pos - 2L), ch)) {
            return null;
        }
        int viewType = editor.getViewType();
        boolean doc = EditorHelper.isPageView(viewType);
        boolean web = SelectionUtil.isWebView(viewType);
        boolean draft = SelectionUtil.isDraftView(viewType);
        int i = 1;
        boolean paragraphEnd = false;
        String ret = null;
        String link = null;
        int linkCount = 0;
        if (ch != '\n' && ch != '\r' && ch != '\u000b' && ch != '\u000f' || pos - 1L <= paraStart) {
            if (isSentenceEnd(ch) && pos - 1L > paraStart) {
                pos -= 1L;
                if (TableHelper.getCell(pos, host) != null && TableHelper.isCellEnd(pos, host)) {
                    return null;
                }
                if (curRun.getStart(host) == pos) {
                    return null;
                }
            } else if (ch == ')' || ch == '.' || ch == '>' || ch == '-') {
                if (ch != ')' && ch != '-' && ch != '>') {
                    if (ch == '.' && pos - 6L >= paraStart && host.getString(pos - 6L, 6L).equalsIgnoreCase("......")) {
                        symbolMatched = true;
                    }
                } else {
                    int preNum = pos - 4L >= paraStart ? 4 : pos - 3L >= paraStart ? 3 : 0;
                    if (preNum > 0) {
                        String pre = host.getString(pos - preNum, preNum);
                        if (preNum == 4 && pre.equalsIgnoreCase("(tm)")) {
                            symbolMatched = true;
                        } else {
                            if (preNum == 4) {
                                pre = pre.substring(1);
                            }
                            if (pre.equalsIgnoreCase("(c)") || pre.equalsIgnoreCase("(r)") || pre.equalsIgnoreCase("-->")
                                    || pre.equalsIgnoreCase("<--")) {
                                symbolMatched = true;
                            }
                        }
                    }
                }
                if (!symbolMatched) {
                    pos -= 1L;
                }
            }
        } else {
            pos -= 1L;
        }
        long spacePos = paraStart;//上一个空格，或tab，或段落开始的偏移量
        try {
            spacePos = findWordStart(editor, pos, paraStart);
            if (isWordEnd(ch) && !canCorrectRange(host, paraStart, spacePos, pos, curRun)) {
                return null;
            }
        } catch (Exception e) {
        }
        //链接处理
        if (isDelimiter(ch)) {
            String linkWord = host.getString(spacePos, pos - spacePos + 1L);
            if (linkWord != null && linkWord.length() != 0) {
                int len = linkWord.length();
                int last = len - 2;
                boolean blank = false;
                int dot = 0;
                if (linkWord.charAt(len - 1) == '.') {
                    dot = 1;
                }
                for (; i < len; i++) {
                    char c = linkWord.charAt(len - i - 1);//上一个符号
                    if (doc) {
                        if (blank && (c != ' ' || c == '\t') && c != '.' || c == '\n'
                                || c == '\r') {
                            linkWord.substring(len - i - 1 < 0 ? 0 : len - i - 1);
                            break;
                        }
                    } else if (blank && (c != ' ' || c == '\t') && c != '.' || c == '\n'
                            || c == '\r') {
                        linkWord.substring(last + 2 - i).length();
                        break;
                    }
                    blank = c != ' ' && c != '\t' && c != '\n' && c != '\r' ? blank : true;
                    if (doc && isBreakChar(c) && len - i - 1 > 1) {
                        linkWord.substring(len - i - 1);
                        break;
                    }
                    if (isDelimiter(c) || i == len) {
                        linkCount++;
                        String potentialLink;
                        if (doc) {
                            potentialLink = linkWord.substring(len - i, len - dot);
                        } else {
                            potentialLink = linkWord.substring(last + 2 - i, last + 2 - dot);
                        }
                        if (!potentialLink.equals("")) {
                            link = findExactReplacement(appContext, potentialLink);
                        }
                        if (link != null) {
                            long start = pos + 1L - potentialLink.length() - dot;
                            TextRun run = host.getLeafElement(start);
                            short[] prop = SprmUtil.mergeProps(run.getProps(host), run.getPropsKind());
                            AttributeSet2 attr = new AttributeSet2(prop);
                            replaceText(editor, paraStart, start, potentialLink.length(), link, attr, false);
                            return null;
                        }
                    }
                }
                if (link == null) {
                    // 最长自动更正
                    long wordStart = paraStart;
                    long prevStart = paraStart;
                    long prevWordEnd = paraStart;
                    lastOffset = paraStart;
                    boolean sentence = false;
                    boolean noReplacement = true;
                    long spaceStart = spacePos;
                    if (spaceStart > paraStart) {
                        wordStart = findWordStart(editor, spaceStart, paraStart);//上上个空格偏移量
                    }
                    if (wordStart > paraStart) {
                        prevStart = findWordStart(editor, wordStart, paraStart);
                        prevWordEnd = findWordEnd(editor, prevStart);
                    }
                    String probWord = host.getString(spaceStart, pos - spaceStart);
                    String altProbWord = host.getString(wordStart, spaceStart - wordStart);
                    lastOffset = host.getParagraphElement(pos).getStart(host);
                    if (doc) {
                        ISolidObject comment = findComment(editor, lastOffset);
                        if (comment != null) {
                            long offset = ((TextContent) comment.getDataByPointer()).getStartOffset();
                            if (lastOffset == host.getParagraphElement(offset).getStart(host)) {
                                lastOffset = offset;
                            }
                        }
                    }
                    if (lastOffset > wordStart && lastOffset <= spaceStart || lastOffset == paraStart && wordStart == paraStart
                            && spaceStart > paraStart && "".equals(altProbWord.trim())) {
                        paragraphEnd = true;
                    }
                    long phraseStart = wordStart;
                    long phraseEnd = spaceStart;
                    String phrase = null;
                    String suggestion = null;
                    int length = 0;
                    boolean singleLetterWithDot = false;
                    if (probWord.length() == 1 && (ch == '.' || ch == ')')) {
                        singleLetterWithDot = true;
                    }
                    if (!"".equals(probWord) && probWord != null) {
                        if (AutoCorrectOptions.isReplaceTextEnabled(appContext) && !singleLetterWithDot) {
                            ret = findReplacement(appContext, probWord);
                            if (probWord.equals("i") && "I".equals(ret) && (ch == '\n' || ch == '\u000b')
                                    && !AutoCorrectOptions.isCapitalizeFirstLetter(appContext)) {
                                return null;
                            }
                            if (ret != null) {
                                noReplacement = false;
                            }
                        }
                        for (; length < 32 && phraseStart >= paraStart && ret == null && suggestion == null
                                && (spaceStart != wordStart || spaceStart == paraStart); length = (int) (pos - phraseStart)) {
                            phrase = host.getString(phraseStart, pos - phraseStart);
                            boolean firstUpper = Character.isUpperCase(phrase.charAt(0));
                            if (doc && containsBreak((int) (phraseStart - phraseEnd), phrase)) {
                                return null;
                            }
                            if (AutoCorrectOptions.isReplaceTextEnabled(appContext)) {
                                suggestion = findReplacement(appContext, phrase);
                                if (firstUpper && suggestion != null) {
                                    char[] sgstChar = suggestion.toCharArray();
                                    sgstChar[0] = Character.toUpperCase(sgstChar[0]);
                                    suggestion = new String(sgstChar);
                                }
                            }
                            if (phraseStart == paraStart) {
                                break;
                            }
                            if (phraseStart > paraStart && suggestion == null) {
                                phraseEnd = phraseStart;
                                phraseStart = findWordStart(editor, phraseEnd, paraStart);
                            }
                        }
                        if (suggestion != null) {
                            spaceStart = phraseEnd;
                            wordStart = phraseStart;
                            if (wordStart > paraStart) {
                                prevStart = findWordStart(editor, wordStart, paraStart);
                                prevWordEnd = findWordEnd(editor, prevStart);
                            }
                            ret = suggestion;
                            probWord = phrase;
                            altProbWord = host.getString(wordStart, spaceStart - wordStart);
                        }
                        // check autocorrect exception
                        if (ret == null) {
                            if (isFirstLetterException(probWord)) {
                                return null;
                            }
                            if (isInitialCapsException(probWord)) {
                                return null;
                            }
                        }
                        if (endsWithSentence(altProbWord)) {
                            String pre = null;
                            if (altProbWord.trim().equals(".")) {
                                pre = host.getString(prevStart, spaceStart - prevStart);
                            }
                            if (pre != null) {
                                if (pre.trim().length() == 2 && pre.trim().endsWith(".")) {
                                    if (web) {
                                        sentence = true;
                                    }
                                    if (doc && isLatinLetter(pre.charAt(0))) {
                                        sentence = true;
                                    }
                                }
                                if (!sentence) {
                                    sentence = isAbbreviation(appContext, pre);
                                }
                            }
                        }
                        String word = ret != null ? ret : probWord;
                        if (AutoCorrectOptions.isCorrectTwoInitialCaps(appContext)) {
                            word = AutoCorrectOptions.correctTwoInitialCaps(word);
                        }
                        boolean hasShape = false;
                        if (AutoCorrectOptions.isCapitalizeFirstLetter(appContext)) {
                            for (int j = 0; j < altProbWord.length() && altProbWord.charAt(j) == '\b'; j++) {
                                ISolidObject shape = ShapeLayoutUtil.getObjectAt(host, wordStart + j);
                                if (shape != null && shape.getLayoutType() == 6) {
                                    hasShape = true;
                                    break;
                                }
                            }
                        }
                        if (AutoCorrectOptions.isCapitalizeFirstLetter(appContext) && !hasShape) {
                            boolean isListItem = false;
                            if (doc) {
                                if (startsWithBullet(altProbWord) && !sentence && altProbWord.endsWith(" ")
                                        && prevWordEnd == wordStart) {
                                    isListItem = true;
                                }
                                if (startsIdeographicSpace(altProbWord) && wordStart - prevStart >= 1L
                                        && (!sentence || altProbWord.endsWith(" "))) {
                                    isListItem = true;
                                }
                            } else if (web) {
                                if (startsWithBullet(altProbWord) && (!sentence || altProbWord.endsWith(" "))
                                        || altProbWord.startsWith("- ") || altProbWord.startsWith("* ")
                                        || altProbWord.startsWith("> ")) {
                                    isListItem = true;
                                }
                                if (startsIdeographicSpace(altProbWord) && wordStart - prevStart >= 1L
                                        && (!sentence || altProbWord.endsWith(" ")) || altProbWord.startsWith("- ")
                                        || altProbWord.startsWith("* ") || altProbWord.startsWith("> ")) {
                                    isListItem = true;
                                }
                            } else if (!sentence && (startsWithBullet(altProbWord)
                                    || startsIdeographicSpace(altProbWord) && wordStart - prevStart >= 1L)) {
                                isListItem = true;
                            }
                            if (draft) {
                                if ((isListItem || paragraphEnd) && spaceStart != lastOffset && word.indexOf('\'') < 0
                                        && word.indexOf('"') < 0 && word.indexOf('.') < 0
                                        && altProbWord.indexOf('.') >= 0) {
                                    word = AutoCorrectOptions.capitalize(word);
                                }
                            } else if ((isListItem || spaceStart == paraStart || paragraphEnd) && !singleLetterWithDot
                                    && word.indexOf('\'') < 0 && word.indexOf('"') < 0 && word.indexOf('.') < 0) {
                                if (web) {
                                    long lastWordStart = findWordStart(editor, pos, paraStart);
                                    // 最后一个单词 / last word
                                    if (host.getParagraphElement(pos).getStart(host) >= lastWordStart || isListItem) {
                                        word = AutoCorrectOptions.capitalize(word);
                                    }
                                } else {
                                    word = AutoCorrectOptions.capitalize(word);
                                }
                            }
                        }
                        if (AutoCorrectOptions.isCorrectCapsLock(appContext) && word.indexOf('\'') < 0
                                && word.indexOf('"') < 0 && word.indexOf('.') < 0) {
                            word = AutoCorrectOptions.correctCapsLock(word);
                        }
                        if (AutoCorrectOptions.isCapitalizeDays(appContext)) {
                            word = AutoCorrectOptions.capitalizeDays(word);
                        }
                        if (ret == null && !word.equals(probWord)) {
                            long bottom = 0L;
                            int toplen = word.length();
                            int vtimes = 0;
                            int topLen = 0;
                            long finalb = pos - probWord.length();
                            boolean copyFormat = doc ? FormatUtil.hasMixedFormat(finalb, pos, host) : false;
                            if (noReplacement && doc) {
                                copyFormat = true;
                            }
                            for (; bottom <= pos && vtimes < toplen
                                    && !word.substring(topLen).equals(probWord.substring(topLen)); vtimes += topLen) {
                                long top = host.getRunStart(finalb);
                                bottom = host.getRunEnd(finalb);
                                if (doc && top < finalb) {
                                    top = finalb;
                                }
                                TextRun run = host.getLeafElement(finalb);
                                short[] prop = SprmUtil.mergeProps(run.getProps(host), run.getPropsKind());
                                AttributeSet2 attr = new AttributeSet2(prop);
                                topLen = (int) (bottom - top);
                                if (vtimes + topLen > toplen) {
                                    topLen = toplen - vtimes;
                                }
                                boolean checkAt = isUrlPrefix(word);
                                if (!checkAt) {//有可能是单个单词跟的@
                                    String proString = host.getString(pos, 1L);
                                    if (proString != null && proString.length() > 0) {
                                        checkAt = proString.charAt(0) == '@';
                                    }
                                }
                                if (checkAt) {
                                    word = word.toLowerCase();
                                    if (AutoCorrectOptions.isCorrectCapsLock(appContext) && word.indexOf('\'') < 0
                                            && word.indexOf('"') < 0 && word.indexOf('.') < 0) {
                                        word = AutoCorrectOptions.correctCapsLock(word);
                                    }
                                }
                                if (!host.getText(finalb, topLen).equals(word.substring(vtimes, vtimes + topLen))) {
                                    if (finalb + topLen > bottom) {
                                        topLen = (int) (bottom - finalb);
                                    }
                                    replaceText(editor, paraStart, finalb, topLen, word.substring(vtimes, vtimes + topLen),
                                            attr, copyFormat);
                                }
                                finalb = bottom;
                            }
                            return word;
                        }
                        if (!word.equals(probWord)) {
                            long finalb = pos - probWord.length();
                            TextRun run = host.getLeafElement(finalb);
                            short[] prop = SprmUtil.mergeProps(run.getProps(host), run.getPropsKind());
                            AttributeSet2 attr = new AttributeSet2(prop);
                            if (isUrlPrefix(word)) {
                                word = word.toLowerCase();
                            }
                            long length1 = probWord.length();
                            if (word.indexOf("http://") >= 0 || word.indexOf("Http://") >= 0) {
                                length1 += 1L;
                            }
                            isSymbolString(word);
                            replaceText(editor, paraStart, finalb, length1, word, attr, false);
                            return word;
                        }
                        return ret;
                    }
                }
                return ret;
            }
            return null;
        }
        return ret;
    }

    private static boolean containsBreak(int count, String text) {
        for (int i = 0; i < count; i++) {
            if (isBreakChar(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean canCorrectRange(DocumentModel doc, long paraStart, long start, long end, TextRun run) {
        if (start < paraStart) {
            return false;
        }
        AttrStyleManager attrs = (AttrStyleManager) doc.getEditor();
        for (; start <= end; start = doc.getRunEnd(start)) {
            TextRun leaf = doc.getLeafElement(start);
            String asciiFont = attrs.getFontName(leaf);
            String eastAsianFont = attrs.getAsianFontName(leaf);
            if (attrs.getImageStyle(leaf) != null || attrs.getFieldType(leaf) != 0 || attrs.getFieldCode(leaf) != null
                    || attrs.getFieldResult(leaf) != null || attrs.isHidden(leaf) || attrs.getFieldDepth(leaf) > 0
                    || FontUtils.isSymbolFont(asciiFont) || FontUtils.isSymbolFont(eastAsianFont)
                    || attrs.getAttr297(leaf) != 0) {
                return false;
            }
        }
        return true;
    }

    private static boolean canFormatRange(DocumentModel doc, long paraStart, long start, long end) {
        if (start < paraStart) {
            return false;
        }
        AttrStyleManager attrs = (AttrStyleManager) doc.getEditor();
        for (; start <= end; start = doc.getRunEnd(start)) {
            TextRun leaf = doc.getLeafElement(start);
            int length = (int) leaf.getLength(doc);
            String asciiFont = attrs.getFontName(leaf);
            String eastAsianFont = attrs.getAsianFontName(leaf);
            if (attrs.getFieldType(leaf) != 0 || attrs.getFieldCode(leaf) != null || attrs.getFieldResult(leaf) != null
                    || attrs.isFormula(leaf) && ((TextLeaf) leaf).charAt(length - 1) != '}'
                    || attrs.isHidden(leaf) || attrs.getFieldDepth(leaf) > 0 || FontUtils.isSymbolFont(asciiFont)
                    || FontUtils.isSymbolFont(eastAsianFont) || attrs.getAttr297(leaf) != 0) {
                return false;
            }
        }
        return true;
    }

    private String findReplacement(AppContext2 appContext, String text) {
        String result = null;
        correctionList = AutoCorrectData.getReplaceList(appContext);
        int index = AutoCorrectOptions.search(text, correctionList, true);
        if (index >= 1) {
            index--;
        }
        String key = AutoCorrectOptions.getEntry(index, correctionList, true);
        if (text.compareToIgnoreCase(key) == 0) {
            if (text.equalsIgnoreCase(key)) {
                result = AutoCorrectOptions.getEntry(index, correctionList, false);
            }
        } else if (text.compareToIgnoreCase(key) < 0 && index > 0) {
            if (text.equalsIgnoreCase(AutoCorrectOptions.getEntry(index - 1, correctionList, true))) {
                result = AutoCorrectOptions.getEntry(index - 1, correctionList, false);
            }
        } else if (text.compareToIgnoreCase(key) > 0
                && text.equalsIgnoreCase(AutoCorrectOptions.getEntry(index + 1, correctionList, true))) {
            result = AutoCorrectOptions.getEntry(index + 1, correctionList, false);
        }
        if (result != null && AutoCorrectOptions.isCapitalized(text) && result.indexOf('\'') < 0
                && result.indexOf('"') < 0 && result.indexOf('.') < 0) {
            boolean allUpper = true;
            for (int i = 1; i < text.length(); i++) {
                if (!Character.isUpperCase(text.charAt(i))) {
                    allUpper = false;
                    break;
                }
            }
            if (allUpper && text.length() > 1) {
                return result.toUpperCase();
            }
            return AutoCorrectOptions.capitalize(result);
        }
        return result;
    }

    private String findExactReplacement(AppContext2 appContext, String text) {
        String result = null;
        correctionList = AutoCorrectData.getReplaceList(appContext);
        int index = AutoCorrectOptions.search(text, correctionList, true);
        String key = AutoCorrectOptions.getEntry(index, correctionList, true);
        if (text.equals(key)) {
            result = AutoCorrectOptions.getEntry(index, correctionList, false);
        } else if (!text.equals(key) && result == null
                && text.equals(AutoCorrectOptions.getEntry(index + 1, correctionList, true))) {
            result = AutoCorrectOptions.getEntry(index + 1, correctionList, false);
        }
        return result;
    }

    private boolean isAbbreviation(AppContext2 appContext, String text) {
        Vector vector = AutoCorrectData.getAbbreviations(appContext);
        if (!vector.isEmpty() && AutoCorrectOptions.getAt(AutoCorrectOptions.findIndex(text, vector), vector).trim()
                .equalsIgnoreCase(text.trim())) {
            return true;
        }
        return false;
    }

    private static boolean isFirstLetterException(String text) {
        Vector vector = AutoCorrectData.getFirstLetterExceptions();
        if (!vector.isEmpty() && AutoCorrectOptions.getAt(AutoCorrectOptions.findIndex(text, vector), vector).equals(text)) {
            return true;
        }
        return false;
    }

    private static boolean isInitialCapsException(String text) {
        Vector vector = AutoCorrectData.getInitialCapsExceptions();
        if (!vector.isEmpty()
                && AutoCorrectOptions.getAt(AutoCorrectOptions.findIndex(text, vector), vector).equalsIgnoreCase(text)) {
            return true;
        }
        return false;
    }

    private static boolean isBreakChar(char c) {
        if (c != '\n' && c != '\r' && (c < '\u0001' || c > '\u0006') && c != '\b' && c != '\u000b' && c != '\f'
                && c != '\u000f') {
            return false;
        }
        return true;
    }

    public static boolean isDelimiter(char c) {
        return !Character.isLetterOrDigit(c);
    }

    private static long getParagraphStart(TextEditor editor, long pos) {
        ISolidObject object = findComment(editor, pos);
        if (object != null) {
            return ((TextContent) object.getDataByPointer()).getStartOffset();
        }
        return editor.getDocument().getParagraphStart(pos);
    }

    public static ISolidObject findComment(TextEditor editor, long pos) {
        if (EditorHelper.isCommentOffset(pos)) {
            DocumentModel doc = editor.getDocument();
            int count = CellLookup.getValueCount(doc.getDocument(), 65);
            for (int i = 0; i < count; i++) {
                ISolidObject object = (ISolidObject) CellLookup.getValueAt(doc.getDocument(), 65, i);
                RowSpanElement range = ((TextContent) object.getDataByPointer()).getContent();
                if (range.getStart(doc) <= pos && range.getEnd(doc) >= pos) {
                    return object;
                }
            }
            return null;
        }
        return null;
    }

    private static boolean endsWithSentence(String text) {
        if (text != null && !text.equals(" ") && text.endsWith(". ")) {
            return true;
        }
        return false;
    }

    private void replaceText(TextEditor editor, long paraStart, long start, long length, String text, CellRef attr,
            boolean copyFormat) {
        if (overlapsComment(editor, start, start + length)) {
            return;
        }
        if (start + length >= host.getParagraphEnd(start)) {
            length -= 1L;
        }
        TextRun run = host.getParagraphElement(start);
        if (run != null && start + length == run.getEnd(host)) {
            length -= 1L;
            char last = text.charAt(text.length() - 1);
            if (last == '\n' || last == '\r') {
                text = text.substring(0, text.length() - 1);
            }
        }
        AutoFormatter.editing = true;
        if (isLetterListPrefix(editor, paraStart, start, length) || startsWithTwoCaps(editor, paraStart, start, length)) {
            setReplacement(host.getString(start, length));
            setStartPos(start);
            setEndPos(start + length);
        }
        if (copyFormat) {
            ((WpDocument) host).insertWithFormat(start + length, text, attr);
        } else {
            host.insertString(start + length, text, attr);
        }
        updateMarkers(editor, start, length, text, attr);
        boolean modifyTrack = host.isTrackChanges();
        int trackUndelLen = 0;
        if (modifyTrack) {
            trackUndelLen = (int) DocumentViewUtils.measureSelectedLength(editor, start, start + length);
        }
        if (copyFormat) {
            ((WpDocument) host).removeWithFormat(start, length);
        } else {
            host.removeText(start, length);
        }
        if (editor instanceof DocumentPane) {
            if (attr instanceof AttributeSet2) {
                ((DocumentPane) editor).getInputRecorder().record(text, (AttributeSet2) attr);
            } else {
                ((DocumentPane) editor).getInputRecorder().record(text, new AttributeSet2(attr.getProps(host)));
            }
        }
        int removedLen = modifyTrack ? trackUndelLen : (int) length;
        SpellChecker checker = editor.getSpellChecker();
        if (checker != null && checker instanceof WpSpellChecker) {
            ((WpSpellChecker) checker).recheck(start, 1L);
        }
        int type = host.getLayoutCache().insert(start, false);
        ContentControls.refreshControl(host, start);
        long newCaretPos = host.getLayoutCache().getPosition(type);
        host.getLayoutCache().removeMark(type);
        editor.refresh();
        if (length != text.length()) {
            CaretState caret = editor.getCaret();
            caret.setUpdate(false);
            caret.setScrollEnabled(false);
            if (modifyTrack) {
                caret.setAdjust(false);
                caret.setPosition(newCaretPos + text.length() + length - removedLen);
                caret.setAdjust(true);
            } else {
                caret.setPosition(newCaretPos + text.length());
            }
            caret.setScrollEnabled(true);
            caret.setUpdate(true);
            suppressed = true;
        }
        AutoFormatter.editing = false;
        changed = true;
    }

    private boolean overlapsComment(TextEditor editor, long start, long end) {
        int count = CellLookup.getValueCount(host.getDocument(), 65);
        for (int i = 0; i < count; i++) {
            ISolidObject object = (ISolidObject) CellLookup.getValueAt(host.getDocument(), 65, i);
            long commentStart = host.getPosition(object.getWpCommentStart());
            long commentEnd = host.getPosition(object.getWpCommentEnd());
            if (start <= commentStart && commentStart <= end || start <= commentEnd && commentEnd <= end) {
                return true;
            }
        }
        return false;
    }

    private void updateMarkers(TextEditor editor, long start, long length, String text, CellRef attr) {
        DocumentModel doc = editor.getDocument();
        int textLen = text == null ? 0 : text.length();
        if (DocumentHelper2.hasMarkers(doc, start)) {
            int count = CellLookup.getValueCount(doc.getDocument(), 63);
            for (int i = 0; i < count; i++) {
                Marker marker = (Marker) CellLookup.getValueAt(doc.getDocument(), 63, i);
                long markStart = marker.getStart(doc);
                long markEnd = marker.getEnd(doc);
                if (start + textLen <= markStart + length && markStart + length <= start + length + textLen) {
                    marker.setStart(markStart + length, doc);
                }
                if (start + textLen <= markEnd + length && markEnd + length <= start + length + textLen) {
                    marker.setEnd(markEnd + length, doc);
                }
            }
            return;
        }
    }

    public static boolean isEditing() {
        return editing;
    }

    public static void setEditing(boolean editing) {
        AutoFormatter.editing = editing;
    }

    public static boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        AutoFormatter.changed = changed;
    }

    public static boolean isSuppressed() {
        return suppressed;
    }

    public void setSuppressed(boolean suppressed) {
        AutoFormatter.suppressed = suppressed;
    }

    private long findWordStart(TextEditor editor, long pos, long limit) {
        TextRun run = host.getParagraphElement(pos);
        long start = run.getStart(host);
        if (EditorHelper.isPageView(editor.getViewType())) {
            ISolidObject object = findComment(editor, lastOffset);
            if (object != null) {
                long offset = ((TextContent) object.getDataByPointer()).getStartOffset();
                if (start == host.getParagraphElement(offset).getStart(host)) {
                    start = offset;
                }
            }
        }
        long end = run.getEnd(host);
        String text = host.getString(start, end - start);
        if (start > 0L && text.charAt(0) == '\u000f') {
            TextRun prev = host.getParagraphElement(start - 1L);
            start = prev.getStart(host);
            long prevEnd = prev.getEnd(host);
            text = host.getString(start, prevEnd - start);
        }
        BreakIterator wordInstance = BreakIterator.getWordInstance();
        wordInstance.setText(text);
        if (wordInstance.following((int) (pos - start)) == -1) {
            wordInstance.last();
        }
        int previous = wordInstance.previous();
        if (previous == pos - start) {
            previous = wordInstance.previous();
        }
        if (previous == -1) {
            if (start - 1L < limit) {
                return limit;
            }
            return findWordStart(editor, start - 1L, limit);
        }
        if (!Character.isWhitespace(text.charAt(previous))) {
            return start + previous;
        }
        int previous1 = wordInstance.previous();
        if (previous1 != -1) {
            return start + previous1;
        }
        if (previous1 < 0) {
            return start;
        }
        return previous1;
    }

    private long findWordEnd(TextEditor editor, long pos) {
        TextRun run = host.getParagraphElement(pos);
        long start = run.getStart(host);
        if (EditorHelper.isPageView(editor.getViewType())) {
            ISolidObject object = findComment(editor, lastOffset);
            if (object != null) {
                long offset = ((TextContent) object.getDataByPointer()).getStartOffset();
                if (start == host.getParagraphElement(offset).getStart(host)) {
                    start = offset;
                }
            }
        }
        long length = Math.min(run.getEnd(host), host.getParagraphEnd(pos)) - start;
        String text = host.getString(start, length);
        if (text != null && text.length() > 0) {
            BreakIterator wordInstance = BreakIterator.getWordInstance();
            wordInstance.setText(text);
            int index = (int) (pos - start);
            if (index >= wordInstance.last()) {
                index = wordInstance.last() - 1;
            }
            pos = start + wordInstance.following(index);
        }
        return pos;
    }

    private boolean isLetterListPrefix(TextEditor editor, long paraStart, long start, long length) {
        if (start - 3L < paraStart) {
            return false;
        }
        String text = host.getString(start - 3L, length);
        if (text != null && text.length() >= 3) {
            char first = text.charAt(0);
            if ((first >= 'a' && first <= 'z' || first >= 'A' && first <= 'Z') && text.charAt(1) == '.'
                    && text.charAt(2) == ' ') {
                return true;
            }
        }
        return false;
    }

    private boolean startsWithTwoCaps(TextEditor editor, long paraStart, long start, long length) {
        if (start < paraStart && length < 3L) {
            return false;
        }
        String text = host.getString(start, length);
        if (text != null && text.length() > 1 && text.charAt(0) >= 'A' && text.charAt(0) <= 'Z' && text.charAt(1) >= 'A'
                && text.charAt(1) <= 'Z') {
            return true;
        }
        return false;
    }

    private void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    private void setEndPos(long endPos) {
        this.endPos = endPos;
    }

    private void setReplacement(String replacement) {
        this.replacement = replacement;
    }

    private void handleChar(TextEditor editor, long pos, char ch, boolean typed) {
        if (EditorHelper.isLocked(editor)) {
            return;
        }
        int viewType = editor.getViewType();
        long paraStart = getParagraphStart(editor, pos);
        AppContext2 appContext = editor.getMainControl();
        AttrStyleManager attrs = (AttrStyleManager) host.getEditor();
        if (pos - 2L >= paraStart) {
            TextRun block = host.getBlock(pos - 2L);
            if (block != null && DocumentHelper2.isTableCell(host, block)) {
                return;
            }
            if (attrs.getContentControl(host.getLeafElement(pos - 2L)) != null) {
                return;
            }
        }
        long runPos = !inserting && (ch == '\r' || ch == '\n' || ch == '\u000b') && pos > paraStart ? pos - 1L : pos;
        TextRun run = host.getParagraphElement(runPos);
        enabled = true;
        long runStart = run.getStart(host);
        char first = host.getCharAt(runStart);
        if (first == '\u000e' || first == '\u000f') {
            runStart += 1L;
        }
        FieldInfo field = ((FieldHandler) host.getHandler(5)).getFieldAt(runStart);
        if (String.valueOf(first).equals("}") && field != null && field.getEnd(host) == runStart + 1L) {
            runStart += 1L;
        }
        ISolidObject object = findComment(editor, runStart);
        if (object != null) {
            long offset = ((TextContent) object.getDataByPointer()).getStartOffset();
            if (runStart == host.getParagraphElement(offset).getStart(host)) {
                runStart = offset;
            }
        }
        String text;
        if (runPos - runStart > 0L) {
            text = host.getString(runStart, runPos - runStart);
        } else {
            text = runPos == runStart ? host.getText(runStart, 1L) : "";
        }
        ArrayList list = new ArrayList<>();
        list.add(run);
        list.add(text != null ? text.toCharArray() : new char[0]);
        list.add(Character.valueOf(ch));
        mode = !inserting ? 2 : 1;
        active = true;
        pending = false;
        DocumentViewUtils.autoFormatted = false;
        DocumentViewUtils.listChanged = false;
        DocumentViewUtils.numberingChanged = false;
        modified = false;
        formatted = false;
        boolean pageView = EditorHelper.isPageView(viewType);
        try {
            if (pageView && AutoCorrectOptions.isAutoIndentEnabled(appContext) && !inserting && ch == ' ') {
                pos = applyAutoIndent(editor, pos, list);
            }
            if (pageView && (ch == '\n' || ch == '\r') && AutoCorrectOptions.isFirstIndentEnabled(appContext)
                    && !AutoCorrectOptions.hasIndent(attrs, run)) {
                pos = applyFirstIndent(editor, pos, list);
            }
            if (pos != runStart) {
                long wordStart = findWordStart(editor, pos, paraStart);
                if ((isSeparator(ch) || ch == ' ') && !canFormatRange(host, paraStart, wordStart, pos - 1L)) {
                    lastOffset = pos;
                    return;
                }
            }
        } catch (Exception e) {
        }
        char[] chars = (char[]) list.get(1);
        int length = chars.length;
        if (pos - 2L >= paraStart) {
            char c1 = length > 0 ? chars[length - 1] : host.getCharAt(pos - 1L);
            char c2 = length > 1 ? chars[length - 2] : host.getCharAt(pos - 2L);
            if (((c1 == '\n' || c1 == '\r') && ch == ' ' || c1 == ' ' || c1 == '\t' || (ch == '\n' || ch == '\r')
                    && (c2 == ' ' || c2 == '\n' || c2 == '\r' || c2 == '\t')
                    && (c1 == ' ' || c1 == '\n' || c1 == '\r' || c1 == '\t')) && ch != '\'' && ch != '"') {
                if (ch == '\n' || ch == '\r') {
                    if (pos - 1L >= paraStart && !inserting) {
                        pos -= 1L;
                    }
                    pos = autoFormatWord(editor, paraStart, formatParagraph(editor, paraStart, pos, run, runStart), ch);
                }
                lastOffset = pos;
                return;
            }
        }
        if (ch == '\n' || ch == '\r' || ch == '\u000b') {
            if ((length > 0 ? chars[length - 1] : host.getCharAt(pos - 1L)) == '\u0007' && pos - 1L >= paraStart && !inserting) {
                pos -= 1L;
            }
            if (pos - 1L >= paraStart && !inserting) {
                pos -= 1L;
            }
            pos = formatParagraph(editor, paraStart, pos, run, runStart);
            if (pos <= 0L) {
                return;
            }
        }
        if (isSeparator(ch) && ch != '>' || ch == ' ') {
            pos = replaceDashes(editor, paraStart, pos, run, runStart);
        }
        long wordPos = autoFormatWord(editor, paraStart, pos, ch);
        if (ch != '*' && ch != '_') {
            if (ch == '"') {
                replaceQuote(editor, paraStart, wordPos, 0);
            } else if (ch == '\'') {
                replaceQuote(editor, paraStart, wordPos, 1);
            } else if (ch == '\u3002' && wordPos > runStart && AutoCorrectOptions.isAutoNumberEnabled(appContext)) {
                replaceQuote(editor, paraStart, wordPos, 2);
            }
        } else {
            applyBoldItalic(editor, paraStart, wordPos);
        }
        lastOffset = wordPos;
    }

    private long getLastOffset() {
        return lastOffset;
    }

    private void reset() {
        active = true;
        pending = false;
        modified = false;
        formatted = false;
        DocumentViewUtils.autoFormatted = false;
        DocumentViewUtils.listChanged = false;
        DocumentViewUtils.numberingChanged = false;
        quoteOpen = false;
        enabled = true;
        lastOffset = 0L;
        mode = 0;
        dirty = false;
    }

    private long applyFirstIndent(TextEditor editor, long pos, ArrayList markinfo) {
        AttrStyleManager attrs = (AttrStyleManager) host.getEditor();
        TextRun run = (TextRun) markinfo.get(0);
        long end = run == null ? 0L : run.getLength(host);
        long start = run == null ? 0L : run.getStart(host);
        int len = (int) (end > 5L ? 5L : end - 1L);
        if (len >= 3 && pos - start >= 3L) {
            float size = attrs.getIndentAmount(run);
            boolean sub = attrs.getListId(run) >= 0;
            if (size == 0.0F && !sub) {
                int spaces = 0;
                int chineseSpaces = 0;
                char[] pstring = (char[]) markinfo.get(1);
                CharStyle str = new CharStyle();
                for (int i = 0; i < len && !attrs.hasTab(host.getLeafElement(start + i), str); i++) {
                    char ch = pstring[i];
                    if (ch == ' ') {
                        spaces++;
                    } else {
                        if (ch != '\u3000') {
                            break;
                        }
                        chineseSpaces++;
                    }
                }
                if (spaces + 2 * chineseSpaces == 4 && len > spaces + chineseSpaces) {
                    float zoom = EditorHelper.getBorderService().getZoom(editor);
                    int direction = attrs.getTextDirection(host.getBlock(start));
                    float textSizeT;
                    if (direction != 1 && direction != 2 && direction != 3) {
                        textSizeT = (editor.modelToView(start + spaces + chineseSpaces, false).x
                                - editor.modelToView(start, false).x) / DlgUtility.POINT_TO_PIXEL / zoom;
                    } else {
                        textSizeT = Math.abs(editor.modelToView(start + spaces + chineseSpaces, false).y
                                - editor.modelToView(start, false).y) / DlgUtility.POINT_TO_PIXEL / zoom;
                    }
                    editing = true;
                    boolean modifyTrack = host.isTrackChanges();
                    CaretState caret = editor.getCaret();
                    long caretPos = caret.getDot();
                    int removeLen = spaces + chineseSpaces;
                    int trackUndelLen = 0;
                    if (modifyTrack) {
                        trackUndelLen = (int) DocumentViewUtils.measureSelectedLength(editor, start, start + removeLen);
                    }
                    host.removeText(start, removeLen);
                    editing = false;
                    int deltaLen = modifyTrack ? trackUndelLen : removeLen;
                    long oldCaretPos = caretPos - deltaLen;
                    int type = host.getLayoutCache().insert(oldCaretPos, false);
                    ContentControls.refreshControl(host, oldCaretPos);
                    long newCaretPos = host.getLayoutCache().getPosition(type);
                    host.getLayoutCache().removeMark(type);
                    if (caretPos != newCaretPos) {
                        caret.setUpdate(false);
                        caret.setScrollEnabled(false);
                        caret.setPosition(newCaretPos);
                        caret.setUpdate(true);
                        caret.setScrollEnabled(true);
                    }
                    AttributeSet2 attr = new AttributeSet2();
                    attrs.setFirstIndentUnit(attr, 1);
                    attrs.setFirstLineIndentChars(attr, textSizeT);
                    host.setParagraphAttributes(start, pos - deltaLen - start + 1L, attr);
                    char[] newString = new char[pstring.length - removeLen];
                    System.arraycopy(pstring, removeLen, newString, 0, newString.length);
                    markinfo.set(1, newString);
                    dirty = true;
                    return pos - spaces - chineseSpaces;
                }
                return pos;
            }
            return pos;
        }
        return pos;
    }

    private long applyAutoIndent(TextEditor editor, long pos, ArrayList markinfo) {
        AttrStyleManager attrs = (AttrStyleManager) host.getEditor();
        TextRun run = (TextRun) markinfo.get(0);
        if (run == null) {
            return pos;
        }
        int autoNum = attrs.getJustification(run);
        if (!attrs.hasAutoIndent(run) && autoNum == 2) {
            if (run.getEnd(host) < pos - 1L) {
                return pos;
            }
            long start = run.getStart(host);
            AttributeSet2 attr = new AttributeSet2();
            attrs.setAutoIndent(attr, true);
            host.setParagraphAttributes(start, 1L, attr);
            setPending(true);
            return pos;
        }
        return pos;
    }

    private long formatParagraph(TextEditor editor, long parastart, long pos, TextRun run, long runstart) {
        AttrStyleManager attrs = (AttrStyleManager) host.getEditor();
        boolean afterBreak = false;
        TextRun preRun = null;
        String prestr = null;
        if (runstart - 1L >= parastart) {
            preRun = host.getParagraphElement(runstart - 1L);
            long preend = preRun.getStart(host);
            prestr = host.getString(preend, runstart - preend);
            char prestart = prestr.charAt(prestr.length() >= 1 ? prestr.length() - 1 : prestr.length());
            if (prestart == '\u000f' || prestart == '\f') {
                afterBreak = true;
            }
        }
        AppContext2 appContext = editor.getMainControl();
        boolean matchNumFormat = AutoCorrectOptions.isJoinListEnabled(appContext) && preRun != null && prestr != null;
        String str = host.getString(runstart, pos - runstart + 1L);
        if (str != null && str.length() != 0) {
            str = str.replaceAll(String.valueOf('\u0014'), "");
        }
        if (str != null && str.length() != 0) {
            char endChar = str.charAt(str.length() - 1);
            long nextStart = endChar == '\n' ? pos - 1L : -1L;
            int leftSpace = 0;
            int leftpara = 0;
            boolean inSpaces = false;
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (ch == '\b' && !inSpaces) {
                    ISolidObject object = ShapeLayoutUtil.getObjectAt(host, runstart + i);
                    if (object != null && object.getLayoutType() != 6) {
                        leftpara++;
                    }
                } else {
                    if (ch != ' ' && ch != '\t') {
                        break;
                    }
                    leftSpace++;
                    inSpaces = true;
                }
            }
            long wordStart = runstart + leftpara;
            if (leftSpace + leftpara <= str.length() - 1) {
                str = str.substring(leftSpace + leftpara, str.length() - 1);
            }
            if (str == null) {
                return pos;
            }
            int wordLen = str.length();
            int type = editor.getViewType();
            boolean isNoteId = EditorHelper.isPageView(type);
            boolean isFullDraftId = EditorHelper.isFieldView(type);
            CellRef sourceFormat = run.getCellRef();
            if (attrs.getListId(sourceFormat) >= 0 && !attrs.isListHidden(sourceFormat) && (isNoteId || isFullDraftId)) {
                return pos;
            }
            if (isNoteId && matchNumFormat && StoryUtil.getStoryType(parastart) == 0L && prestr != null
                    && prestr.length() > 1) {
                char lastChar = prestr.charAt(prestr.length() - 2);
                if (lastChar == '.' || lastChar == ',' || lastChar == ';' || lastChar == ':' || lastChar == '?'
                        || lastChar == '!') {
                    return pos;
                }
                char typedEnd = endChar;
                char lastChar1 = prestr.charAt(prestr.length() - 1);
                if (lastPos == nextStart - 1L && nextStart != -1L && wordLen == 0 && typedEnd == '\n' && lastChar1 == '\n'
                        || typedEnd == '\r' && lastChar1 == '\r') {
                    int lastParaAutoNum = attrs.getOutlineLevel(run);
                    int currentParaAutoNum = attrs.getOutlineLevel(preRun);
                    if (lastParaAutoNum != 0 || currentParaAutoNum != 0) {
                        return pos;
                    }
                    if (attrs.getListId(preRun) >= 0 && !attrs.isListHidden(preRun)) {
                        return pos;
                    }
                    long startValue = preRun.getStart(host);
                    int spaceNum = 0;
                    String pre = prestr;
                    for (int i = 0; i < pre.length(); i++) {
                        if (pre.charAt(i) == '\b') {
                            ISolidObject object = ShapeLayoutUtil.getObjectAt(host, wordStart + i);
                            if (object != null && object.getLayoutType() == 6) {
                                return pos;
                            }
                        }
                    }
                    for (int i = 0; i < pre.length() && (pre.charAt(i) == ' ' || pre.charAt(i) == '\t'); i++) {
                        spaceNum++;
                    }
                    try {
                        int style = attrs.getStyleIndex(1);
                        host.setParagraphAttributes(startValue, pos - startValue, style);
                        host.removeText(pos, 1L);
                        if (spaceNum > 0) {
                            host.removeText(startValue, spaceNum);
                            pos -= (long) spaceNum;
                        }
                        int type2 = host.getLayoutCache().insert(pos, false);
                        ContentControls.refreshControl(host, pos);
                        pos = host.getLayoutCache().getPosition(type2);
                        host.getLayoutCache().removeMark(type2);
                        CaretState caret = editor.getCaret();
                        caret.setUpdate(false);
                        caret.setScrollEnabled(false);
                        caret.setPosition(pos);
                        caret.setScrollEnabled(true);
                        caret.setUpdate(true);
                        modified = true;
                        setPending(true);
                        nextStart = -1L;
                    } catch (StringIndexOutOfBoundsException e) {
                    }
                }
            }
            lastPos = -1L;
            if (isNoteId && AutoCorrectOptions.isBorderLinesEnabled(appContext) && !afterBreak && leftSpace == 0
                    && endChar != '\u000b' && wordLen >= 3) {
                int dashes = 0;
                int underscores = 0;
                int equalsigns = 0;
                int stars = 0;
                int tildes = 0;
                int numbers = 0;
                for (int i = 0; i < wordLen; i++) {
                    char ch = str.charAt(i);
                    if (ch == '-' && underscores == 0 && equalsigns == 0 && stars == 0 && tildes == 0 && numbers == 0) {
                        dashes++;
                    } else if (ch == '_' && dashes == 0 && equalsigns == 0 && stars == 0 && tildes == 0 && numbers == 0) {
                        underscores++;
                    } else if (ch == '=' && underscores == 0 && dashes == 0 && stars == 0 && tildes == 0 && numbers == 0) {
                        equalsigns++;
                    } else if (ch == '*' && underscores == 0 && equalsigns == 0 && dashes == 0 && tildes == 0
                            && numbers == 0) {
                        stars++;
                    } else if (ch == '~' && underscores == 0 && equalsigns == 0 && dashes == 0 && stars == 0
                            && numbers == 0) {
                        tildes++;
                    } else {
                        if (ch != '#' || underscores != 0 || equalsigns != 0 || dashes != 0 || tildes != 0 || stars != 0) {
                            break;
                        }
                        numbers++;
                    }
                }
                int lineStyle = -1;
                float lineWidth = 0.0F;
                if (dashes == wordLen) {
                    lineStyle = 0;
                    lineWidth = 0.75F;
                } else if (underscores == wordLen) {
                    lineStyle = 0;
                    lineWidth = 1.5F;
                } else if (equalsigns == wordLen) {
                    lineStyle = 6;
                    lineWidth = 0.75F;
                } else if (stars == wordLen) {
                    lineStyle = 1;
                    lineWidth = 3.0F;
                } else if (tildes == wordLen) {
                    lineStyle = 17;
                    lineWidth = 0.75F;
                } else if (numbers == wordLen) {
                    lineStyle = 13;
                    lineWidth = 1.5F;
                }
                if (lineStyle != -1) {
                    long end = replaceRange(editor, wordStart, pos - wordStart, null, run, false);
                    applyBorder(lineStyle, lineWidth, parastart, run, wordStart, end + 1L, editor);
                    active = false;
                    modified = true;
                    lastOffset = end;
                    return -1L;
                }
            }
            if (appContext.getAppType() != 0 || OffsetUtil.getAreaBits(nextStart) != 5764607523034234880L) {
                long post = applyAutoList(editor, run, pos, str, endChar, leftSpace, mode, preRun, prestr, wordStart);
                if (post != pos) {
                    return post;
                }
            }
            if (type == 10) {
                long post = expandRandText(editor, run, pos, str, leftSpace);
                if (post != pos) {
                    return post;
                }
            }
            long blockEnd = host.getParagraphEnd(pos);
            char nextC = ' ';
            if (pos + 1L < blockEnd) {
                nextC = host.getCharAt(pos + 1L);
            }
            if (endChar != '\u000b' && nextC != '\f') {
                long post = expandRandText(editor, run, pos, str, leftSpace);
                if (post != pos) {
                    return post;
                }
                lastPos = nextStart;
                return pos;
            }
            return pos;
        }
        return pos;
    }

    private long applyAutoList(TextEditor editor, TextRun run, long pos, String str, char endChar, int leftSpace,
            int mode, TextRun preRun, String prestr, long wordStart) {
        AppContext2 appContext = editor.getMainControl();
        boolean markupchar = AutoCorrectOptions.isAutoBulletEnabled(appContext);
        boolean bdmorefix = AutoCorrectOptions.isAutoNumberEnabled(appContext);
        if (!editor.getMainControl().isReadOnly() && (markupchar || bdmorefix)) {
            int beginV = editor.getViewType();
            int wordLen = str.length();
            if (wordLen >= 3 && endChar != '\u000b') {
                DocumentModel doc = editor.getDocument();
                boolean noteAppend = EditorHelper.isPageView(beginV);
                ArrayList markinfo = AutoNumbering.parseListMark(doc, run, noteAppend, str, markupchar, bdmorefix);
                if (markinfo == null) {
                    return pos;
                }
                if (noteAppend && LockedTextHelper.getProtection(editor.getDocument()) == 6
                        && StoryUtil.getStoryType(pos) == 0L
                        && !SelectionUtil.canFormatAt(editor, pos, editor.getPane().getHitInfo().getPoint())) {
                    setPending(false);
                    return pos;
                }
                ArrayList listmark = (ArrayList) markinfo.get(8);
                byte levelt = 0;
                if (listmark != null) {
                    levelt = (byte) (listmark.size() / 3 - 1);
                }
                if (!noteAppend && levelt > 0) {
                    return pos;
                }
                byte mtype = (Byte) markinfo.get(0);
                int numberFormat = (Integer) markinfo.get(1);
                String prefixStr = (String) markinfo.get(2);
                String mainBody = (String) markinfo.get(3);
                String suffixStr = (String) markinfo.get(4);
                int prefixDif = (Integer) markinfo.get(5);
                int spaceLen = ((Integer) markinfo.get(6)).intValue() - prefixDif;
                long markStart = wordStart + prefixDif;
                int validLength = wordLen - (((Integer) markinfo.get(7)).intValue() + spaceLen) - prefixStr.length()
                        - mainBody.length() - suffixStr.length() - prefixDif;//有效标记长度
                if (validLength > 0 && (markupchar || bdmorefix)) {
                    if (preRun != null && prestr != null) {
                        ArrayList preInfo = AutoNumbering.parseListMark(doc, preRun, noteAppend, prestr, true, true);
                        if (preInfo != null) {
                            byte preType = (Byte) preInfo.get(0);
                            if (preType == mtype && preType == 23) {
                                return pos;
                            }
                        }
                    }
                    boolean bullet = mtype == 23;
                    short[] listProps = NumberingFormat.createListProps(doc, markStart + leftSpace + spaceLen + prefixStr.length(),
                            bullet, editor.getInputAttributes(), mainBody.equals("-"));
                    editing = true;
                    float textIndent = 0.0F;
                    int trackUndelLen = 0;
                    boolean modifyTrack = false;
                    float hanging = 0.0F;
                    float firstIndent = 0.0F;
                    AttrStyleManager attrs = (AttrStyleManager) doc.getEditor();
                    int removeLen;
                    if (!noteAppend) {
                        removeLen = wordLen - validLength;
                        doc.removeText(markStart + leftSpace, removeLen);
                    } else {
                        removeLen = leftSpace + wordLen - validLength - prefixDif;
                        modifyTrack = doc.isTrackChanges();
                        if (modifyTrack) {
                            trackUndelLen = (int) DocumentViewUtils.measureSelectedLength(editor, markStart, markStart + removeLen);
                        }
                        float leftIndent = attrs.getMeasure(run);
                        if (attrs.hasFlagBit(run)) {
                            leftIndent *= MeasureUtil.getCharWidth(doc, markStart);
                        }
                        int indentType = attrs.getSpecialIndentType(run);
                        if (indentType != 0) {
                            float indent = attrs.getIndentAmount(run);
                            if (attrs.isIndentFlagged(run)) {
                                indent *= LayoutUtil.getIndentCharWidth(doc, markStart);
                            }
                            if (indentType == 1) {
                                hanging = indent;
                            } else if (indentType == 2) {
                                firstIndent = indent;
                            }
                        }
                        long textStart = markStart + leftSpace + spaceLen;
                        float markWidth = markStart == textStart ? 0.0F : LayoutUtil.measureText(editor, markStart, textStart, false);
                        textIndent = Math.max(18.0F, DlgUtility.pixelToPoint(textStart == markStart + removeLen ? 0.0F
                                : LayoutUtil.measureText(editor, textStart, markStart + removeLen, false)));
                        float indent;
                        if (firstIndent > 0.0F) {
                            indent = markWidth + leftIndent;
                        } else {
                            indent = markWidth + leftIndent + hanging;
                        }
                        AttributeSet2 attr = new AttributeSet2();
                        attrs.setFirstIndentUnit(attr, 0);
                        attrs.setLeftIndent(attr, DlgUtility.pixelToPoint(indent));
                        doc.setParagraphAttributes(markStart, 1L, attr);
                        doc.removeText(markStart, removeLen);
                    }
                    editing = false;
                    long caretOffset = validLength + mode + (noteAppend ? 0 : leftSpace)
                            + (modifyTrack ? removeLen - trackUndelLen : 0);
                    long caretPos = markStart + caretOffset - 1L;
                    int type = doc.getLayoutCache().insert(caretPos, false);
                    ContentControls.refreshControl(doc, caretPos);
                    long newCaretPos = doc.getLayoutCache().getPosition(type);
                    doc.getLayoutCache().removeMark(type);
                    if (bullet) {
                        AutoNumbering.applyBullets(editor, markStart, caretOffset, mainBody, 1, listProps, !noteAppend,
                                textIndent);
                    } else if (bdmorefix) {
                        if (levelt > 0) {
                            AutoNumbering.applyMultiLevel(editor, markStart, caretOffset, listmark, listProps, textIndent);
                        } else {
                            AutoNumbering.applyNumbering(editor, markStart, caretOffset, prefixStr, suffixStr, mtype,
                                    numberFormat, listProps, !noteAppend, textIndent);
                        }
                    }
                    CaretState caret = editor.getCaret();
                    caret.setUpdate(false);
                    caret.setScrollEnabled(false);
                    if (doc.isTrackChanges() && noteAppend) {
                        caret.setAdjust(false);
                        caret.setPosition(newCaretPos);
                        caret.setAdjust(true);
                    } else {
                        caret.setPosition(newCaretPos);
                    }
                    caret.setScrollEnabled(true);
                    caret.setUpdate(true);
                    modified = true;
                    setPending(true);
                    DocumentViewUtils.numberingChanged = true;
                    active = true;
                    return markStart + validLength;
                }
                return pos;
            }
            return pos;
        }
        return pos;
    }

    private long expandRandText(TextEditor editor, TextRun run, long pos, String str, int wordStart) {
        if (host.getEditor().getLineBreakMode(run.getCellRef()) == 0) {
            str = str.substring(str.lastIndexOf(11) + 1);
        }
        int leftSpaceStf = countLeadingWhitespace(str);
        String trimmed = str.trim();
        boolean hasLorem = false;
        boolean hasRand = false;
        if (trimmed.length() > 0 && trimmed.charAt(0) == '=' && trimmed.charAt(trimmed.length() - 1) == ')'
                && (str.charAt(0) > '\u000f' || str.charAt(0) == '\t' || str.charAt(0) == '\b' || str.charAt(0) == '\u0007')) {
            String body = trimmed.substring(1, trimmed.length() - 1).trim();
            if (body.length() > 5 && loremEnabled) {
                hasLorem = "lorem".equalsIgnoreCase(body.substring(0, 5));
            }
            if (body.length() > 4) {
                hasRand = "rand".equalsIgnoreCase(body.substring(0, 4));
            }
            if (hasRand || hasLorem) {
                String args = body.substring(hasLorem ? 5 : 4, body.length()).trim();
                int dotIndx = 0;
                int dotNums = 0;
                int length = args.length();
                if (args.charAt(0) == '(') {
                    int times;
                    if (hasLorem) {
                        dotNums = length - args.replaceAll(",", "").length();
                        dotIndx = dotNums == 1 ? args.indexOf(',') : 0;
                        if (dotIndx == 0) {
                            times = length > 1 ? parseNumber(args.substring(1).trim()) : 5;
                        } else {
                            times = dotIndx > 1 ? parseNumber(args.substring(1, dotIndx).trim()) : -1;
                        }
                    } else {
                        times = length > 1 ? parseNumber(args.substring(1).trim()) : 5;
                    }
                    if (times <= 1000 && times >= 0) {
                        int paraNum = dotNums == 1 ? parseNumber(args.substring(dotIndx + 1, length).trim()) : 1;
                        if (paraNum <= 1000 && paraNum >= 0) {
                            if (times * paraNum >= 20000) {
                                return pos;
                            }
                            int sentences = dotNums == 1 ? parseNumber(args.substring(dotIndx + 1, length).trim()) : -1;
                            editor.finishComposition();
                            editing = true;
                            int deltaLen = str.length() - leftSpaceStf;
                            boolean canTracked = host.isTrackChanges();
                            int trackUndelLen = 0;
                            if (canTracked) {
                                trackUndelLen = (int) DocumentViewUtils.measureSelectedLength(editor, pos - deltaLen, pos);
                            }
                            int caretUndelLen = canTracked ? trackUndelLen : deltaLen;
                            CellRef type = host.getLeafElement(pos).getCellRef();
                            String positionR = times == 0 ? "" : buildSampleText(editor, times, sentences, hasLorem);
                            host.insertString(pos, positionR, type);
                            host.removeText(pos - deltaLen, deltaLen);
                            if (hasLorem) {
                                SpellRangeUtil.applyRange(host, pos - deltaLen, positionR.length(), -2, 1, true);
                            }
                            int caretType = host.getLayoutCache().insert(pos, false);
                            ContentControls.refreshControl(host, pos);
                            long newCaretPos = host.getLayoutCache().getPosition(caretType);
                            host.getLayoutCache().removeMark(caretType);
                            editor.refresh();
                            CaretState caret = editor.getCaret();
                            caret.setUpdate(false);
                            caret.setScrollEnabled(false);
                            caret.setPosition(newCaretPos - caretUndelLen + positionR.length() + 1L);
                            caret.setScrollEnabled(true);
                            caret.setUpdate(true);
                            setPending(true);
                            editing = false;
                            return caret.getDot();
                        }
                        return pos;
                    }
                    return pos;
                }
            }
        }
        return pos;
    }

    private String buildSampleText(TextEditor editor, int paranum, int timesoption, boolean hasLorem) {
        int type = editor.getViewType();
        StringBuffer s = new StringBuffer("千里之行始于足下！A journey of a thousand miles begins with a first step! ");
        int splitChar;
        if (type == 10) {
            long pos = editor.getCaret().getDot();
            TextRun run = host.getParagraphElement(pos);
            if (host.getEditor().getLineBreakMode(run.getCellRef()) == 0) {
                splitChar = 11;
            } else {
                splitChar = 10;
            }
        } else {
            splitChar = 10;
        }
        if (hasLorem) {
            s = new StringBuffer();
            int paraIds = 0;
            if (timesoption == -1) {
                for (int i = 0; i < paranum; i++) {
                    for (int multPara = i * 3; multPara < i * 3 + 3; multPara++) {
                        int paraID = multPara < 81 ? multPara : multPara % 81;
                        paraIds++;
                        if (paraIds % 3 != 0) {
                            s.append(new StringBuilder(String.valueOf(LoremIpsum.SENTENCES[paraID])).append(" ").toString());
                        } else {
                            s.append(LoremIpsum.SENTENCES[paraID]);
                        }
                    }
                    if (i != paranum - 1) {
                        s.append((char) splitChar);
                    }
                }
            } else {
                for (int i = 0; i < paranum; i++) {
                    for (int multPara = i * timesoption; multPara < i * timesoption + timesoption; multPara++) {
                        int paraID = multPara < 81 ? multPara : multPara % 81;
                        paraIds++;
                        if (paraIds % timesoption != 0) {
                            s.append(new StringBuilder(String.valueOf(LoremIpsum.SENTENCES[paraID])).append(" ").toString());
                        } else {
                            s.append(LoremIpsum.SENTENCES[paraID]);
                        }
                    }
                    if (i != paranum - 1) {
                        s.append((char) splitChar);
                    }
                }
            }
        } else {
            for (int i = 0; i < paranum * 3 - 1; i++) {
                if ((i + 1) % 3 == 0) {
                    s.append((char) splitChar);
                }
                s.append("千里之行始于足下！A journey of a thousand miles begins with a first step! ");
            }
        }
        return s.toString();
    }

    private int parseNumber(String str) {
        int ret = -1;
        try {
            ret = Integer.parseInt(str);
        } catch (NumberFormatException ex) {
        }
        return ret;
    }

    private void replaceQuote(TextEditor editor, long paraStart, long pos, int quote) {
        String c = host.getString(pos, 1L);
        if (!c.equals("“") && !c.equals("”") && !c.equals("‘") && !c.equals("’")) {
            if (quote == 2) {
                String prevPreStr = "";
                if (pos > paraStart) {
                    long ls = host.getParagraphElement(pos).getStart(host);
                    prevPreStr = host.getString(ls, pos - ls);
                }
                CellRef where;
                if (inserting) {
                    where = host.getLeafElement(pos);
                } else {
                    where = editor.getInputAttributes();
                }
                if (isListMark(prevPreStr, paraStart, pos)) {
                    replaceRange(editor, pos, 1L, "．", where, false);
                    DocumentViewUtils.autoFormatted = true;
                    return;
                }
            } else if (AutoCorrectOptions.isSmartQuotesEnabled(editor.getMainControl())) {
                char cntX = ' ';
                String lq = "“";
                String rq = "”";
                if (quote == 1) {
                    lq = "‘";
                    rq = "’";
                }
                if (pos > paraStart) {
                    cntX = host.getCharAt(pos - 1L);
                }
                CellRef where;
                if (inserting) {
                    where = host.getLeafElement(pos);
                } else {
                    where = editor.getInputAttributes();
                }
                CellFormat attrs = host.getEditor();
                if (where instanceof AttributeSet2) {
                    attrs.setEastAsian((AttributeSet2) where, false);
                }
                char next = host.getCharAt(pos + 1L);
                if (next != '\'' && next != '"' && (cntX == '‘' || cntX == '“')) {
                    replaceRange(editor, pos, 1L, rq, where, true);
                    quoteOpen = true;
                    return;
                }
                replaceRange(editor, pos, 1L, lq, where, true);
                quoteOpen = false;
                return;
            }
            return;
        }
    }

    private boolean isListMark(String mark, long paraStart, long pos) {
        mark.length();
        int[] ret = ListMarkParser.parse(mark);
        if (ret != null && ret[0] != -1 && ret[1] != -1) {
            byte listType = (byte) ret[0];
            if (listType != 0 && listType != 1 && listType != 2 && listType != 3 && listType != 4 && listType != 39
                    && listType != 38 && listType != 30 && listType != 31) {
                return false;
            }
            return true;
        }
        return false;
    }

    public long autoFormatAt(TextEditor editor, long firstVisualOff, char ch) {
        inserting = false;
        return autoFormatWord(editor, getParagraphStart(editor, firstVisualOff), firstVisualOff, ch);
    }

    private long autoFormatWord(TextEditor editor, long paraStart, long pos, char ch) {
        long end = host.getParagraphEnd(pos);
        if (pos > paraStart && pos <= end) {
            char prev = host.getCharAt(pos - 1L);
            if (ch > '\u007f' && pos > 0L && prev > '\u007f') {
                return pos;
            }
            if (pos > paraStart && (prev == ' ' || prev == '\t')) {
                return pos;
            }
            if (!SelectionUtil.isDraftView(editor.getViewType())) {
                pos = replaceFractionOrOrdinal(editor, paraStart, pos, ch, prev);
            }
            long ls = host.getParagraphElement(pos - 1L).getStart(host);
            ISolidObject object = findComment(editor, pos - 1L);
            if (object != null) {
                long offset = ((TextContent) object.getDataByPointer()).getStartOffset();
                if (ls == host.getParagraphElement(offset).getStart(host)) {
                    ls = offset;
                }
            }
            String preStrParaStart = host.getString(ls, pos - ls);
            if (preStrParaStart.indexOf("www") >= 0 && prev >= '\u4e00' && prev <= '\ufa29') {
                return pos;
            }
            if (preStrParaStart.startsWith("=") && preStrParaStart.contains("@") && preStrParaStart.contains(".")) {
                return pos;
            }
            long wordStart = ls;
            String word = null;
            char wordC = ' ';
            CellFormat attrs = host.getEditor();
            if (pos >= 1L + ls) {
                char[] distChars = preStrParaStart.toCharArray();
                int offset = (int) (pos - 1L - ls);
                if (offset > 0) {
                    wordC = distChars[offset];
                    do {
                        if (wordC == ' ' || offset <= 0 || wordC == '\n' || wordC == '\t' || wordC == '\u000b'
                                || wordC == '\uff1a' || wordC == '\r') {
                            break;
                        }
                        offset--;
                        wordC = distChars[offset];
                    } while (editor.getMainControl().charsetType != 2
                            || (wordC < '\u4e00' || wordC > '\ufa29') && (wordC < '\u3000' || wordC > '\u3015'));
                }
                if (offset == 0) {
                    if (wordC != ' ' && wordC != '\n' && wordC != '\t' && wordC != '\u000b' && wordC != '\uff1a'
                            && wordC != '\r' && wordC != '(') {
                        word = String.valueOf(distChars, offset, (int) (pos - ls - offset));
                    } else {
                        word = String.valueOf(distChars, offset + 1, (int) (pos - ls - offset - 1L));
                    }
                } else if (offset < 0) {
                    word = null;
                } else {
                    word = editor.getViewType() != 7
                            ? String.valueOf(distChars, offset + 1, (int) (pos - ls - offset - 1L)) : preStrParaStart;
                }
                wordStart += (long) offset;
            }
            if (word != null) {
                String curString = word.trim();
                AppContext2 appContext = editor.getMainControl();
                if (!isSymbol(ch)
                        && (AutoCorrectOptions.isHyperlinkEnabled(appContext) && editor.getViewType() != 11
                        && editor.getViewType() != 7
                        || AutoCorrectOptions.isSheetHyperlinkEnabled(appContext) && editor.getViewType() == 7)) {
                    boolean isMail = false;
                    boolean isAddr = false;
                    int uncIndex = curString.lastIndexOf("\\\\");
                    int atIndex = curString.indexOf('@');
                    int length = curString.length();
                    int index = curString.indexOf("www");
                    char[] distWord = curString.toCharArray();
                    try {
                        if (curString.indexOf("http") >= 1 && distWord[curString.indexOf("http") - 1] > '\u0100') {
                            curString = curString.substring(curString.indexOf("http:"));
                        } else if (curString.indexOf("ftp") >= 1 && distWord[curString.indexOf("ftp") - 1] > '\u0100') {
                            curString = curString.substring(curString.indexOf("ftp"));
                        } else if (index >= 1 && curString.indexOf("http://") != 0 && curString.indexOf("ftp://") != 0
                                && distWord[index - 1] > '\u0100' && distWord[index - 1] != '\uff08') {
                            curString = curString.substring(curString.indexOf("www"));
                        } else if (atIndex > 0) {
                            boolean addrCheck = length > atIndex && distWord[atIndex + 1] != '@';
                            if (addrCheck) {
                                for (int i = length - 1; i >= atIndex; i--) {
                                    if (distWord[i] > '\u007f') {
                                        addrCheck = false;
                                        break;
                                    }
                                }
                            }
                            if (addrCheck) {
                                for (int i = 0; i < atIndex; i++) {
                                    if (distWord[i] == '<' || distWord[i] == '>' || distWord[i] == '[' || distWord[i] == ']'
                                            || distWord[i] == '‘' || distWord[i] == '’' || distWord[i] == '“'
                                            || distWord[i] == '”' || distWord[i] == ')' || distWord[i] == '\'') {
                                        addrCheck = false;
                                        break;
                                    }
                                }
                            }
                            if (addrCheck) {
                                char chInAddr = '\0';
                                if (atIndex >= 0) {
                                    chInAddr = distWord[atIndex - 1];
                                }
                                if (isSymbol(distWord[length - 1]) && isSymbol(distWord[length - 2])
                                        && distWord[length - 1] == distWord[length - 2]) {
                                    isAddr = false;
                                    isMail = false;
                                } else if (curString.indexOf('.') > 0 && chInAddr != '(' && chInAddr != ')'
                                        && chInAddr != '\uff08' && chInAddr != '\uff09' && !containsSymbol(curString)
                                        && distWord[length - 1] != '.') {
                                    isAddr = true;
                                    isMail = true;
                                } else {
                                    isAddr = false;
                                    isMail = false;
                                }
                            }
                        } else if (uncIndex > 0 && distWord[uncIndex - 1] >= '\u4e00' && distWord[uncIndex - 1] <= '\ufa29') {
                            curString = curString.substring(uncIndex);
                        }
                    } catch (Exception e) {
                    }
                    int strLen = curString.length();
                    char[] chArStr = curString.toCharArray();
                    boolean hasSymbol = containsSymbol(word);
                    if (strLen == 3 && isSymbol(chArStr[2]) || strLen > 2 && chArStr[2] == '\\') {
                        isAddr = false;
                    } else if (strLen > 2 && chArStr[0] == '\\' && chArStr[1] == '\\' && !hasSymbol && containsLetter(word)) {
                        isAddr = true;
                    } else if (!hasSymbol) {
                        if (strLen > 7 && chArStr[4] == ':' && chArStr[5] == '/' && chArStr[6] == '/') {
                            String tmpValue = curString.substring(0, 4);
                            if (tmpValue.equalsIgnoreCase("http") || tmpValue.equalsIgnoreCase("file")) {
                                isAddr = true;
                            }
                        } else if (strLen > 6 && chArStr[3] == ':' && chArStr[4] == '/' && chArStr[5] == '/') {
                            if (curString.substring(0, 3).equalsIgnoreCase("ftp")) {
                                isAddr = true;
                            }
                        } else if (strLen > 4 && chArStr[3] == '.' && chArStr[4] != '.') {
                            if (curString.substring(0, 3).equalsIgnoreCase("www")) {
                                isAddr = true;
                            }
                        } else if (strLen > 8 && chArStr[5] == ':' && chArStr[6] == '/' && chArStr[7] == '/') {
                            if (curString.substring(0, 5).equalsIgnoreCase("https")) {
                                isAddr = true;
                            }
                        } else if (strLen > 2 && chArStr[0] == '\\' && chArStr[1] == '\\') {
                            isAddr = true;
                        }
                    }
                    if (isAddr) {
                        boolean allLinked = true;
                        int prelen = word.length();
                        int postlen = curString.length();
                        int blanks = countLeadingBlanks(word);
                        for (long i = pos - prelen + blanks; i < pos - (prelen - postlen); i = host.getRunEnd(i)) {
                            if (attrs.getImageStyle(host.getLeafElement(i)) == null) {
                                allLinked = false;
                                break;
                            }
                        }
                        if (!allLinked) {
                            if (isMail) {
                                long urlS = wordStart;
                                long urlE = wordStart + atIndex - 1L;
                                while (urlE >= wordStart) {
                                    char c = host.getCharAt(urlE);
                                    if (c != ' ' && c != ' ' && c != '(' && c != ')' && c != '\uff08' && c != '\uff09'
                                            && c != ':' && c != '\uff0c' && c != '\u3002') {
                                        urlE -= 1L;
                                        continue;
                                    }
                                    if (editor.getViewType() == 7) {
                                        curString = host.getString(urlS, pos - urlS);
                                        break;
                                    }
                                    curString = host.getString(urlE + 1L, pos - urlE - 1L);
                                    break;
                                }
                            }
                            Hyperlink hyperlink = new Hyperlink();
                            DoorData door = host.getDocument();
                            hyperlink.setDoor(door);
                            ObjectMediatorHub hub = appContext.getMediatorHub();
                            if (hub != null && ((IShapeMediator) hub.invoke(16, null)).getView().getEditMode() == 0) {
                                String pattern = trimTrailingPunctuation(curString);
                                if (word.equals(pattern)) {
                                    hyperlink.setTarget(appContext, isMail ? 3 : 0,
                                            LinkPaths.resolve(pattern, appContext.getDocumentInfo().getPath()));
                                    hyperlink.setText(pattern);
                                    CompoundEdit me = new CompoundEdit();
                                    SheetModel2 sheet = ((SpreadsheetView) hub.invoke(23, null)).getActiveSheet();
                                    int row = (Integer) hub.invoke(10, null);
                                    int col = (Integer) hub.invoke(8, null);
                                    sheet.setHyperlink(row, col, row, col, hyperlink, me);
                                    me.end();
                                    SheetFormulaUtil.applyToSheet(me, (SpreadsheetView) hub.invoke(23, null), "插入超链接");
                                }
                                return pos;
                            }
                            int cntY = curString.length();
                            String pattern = trimTrailingPunctuation(curString);
                            int linkType = isMail ? 3 : 0;
                            AttributeSet2 attr = new AttributeSet2();
                            hyperlink.setTarget(appContext, linkType,
                                    LinkPaths.resolve(pattern, appContext.getDocumentInfo().getPath()));
                            hyperlink.setText(pattern);
                            if (!EditorHelper.isFieldView(host.getDocType())) {
                                attrs.setHyperlink(attr, hyperlink);
                                if (EditorHelper.isPageView(editor.getViewType())) {
                                    attrs.markStyleUsed(attrs.getStyleIndex(85));
                                    attrs.markStyleApplied(attrs.getStyleIndex(85));
                                }
                                int style;
                                if (host.getDocType() != 0) {
                                    style = HyperlinkStyles.getStyle(host);
                                    HyperlinkStyles.reset(host);
                                } else {
                                    style = attrs.getStyleIndex(85);
                                }
                                boolean hasLink = false;
                                TextRun[] tr = RunSearcher.findRuns(host, pos - cntY, pattern.length());
                                for (int i = 0; tr != null && i < tr.length; i++) {
                                    if (tr[i] != null && (attrs.getFieldDepth(tr[i]) > 0
                                            || attrs.getImageStyle(tr[i].getCellRef()) != null)) {
                                        hasLink = true;
                                        break;
                                    }
                                }
                                if (!hasLink) {
                                    host.applyAttributes(pos - cntY, pattern.length(), attr);
                                    host.setCharacterStyle(pos - cntY, pattern.length(), style);
                                }
                            } else {
                                FieldMark fieldStart = new FieldMark(door, 0);
                                FieldMark fieldEnd = new FieldMark(door, 1);
                                fieldStart.setType(1);
                                fieldStart.setHyperlink(hyperlink);
                                fieldStart.setCode(hyperlink.getFieldCode());
                                fieldStart.setFlags(8);
                                attrs.setFieldStart(attr, fieldStart);
                                attrs.setFieldEnd(attr, fieldEnd);
                                attrs.setHyperlink(attr, hyperlink);
                                if (!isMail) {
                                    host.applyAttributes(pos - prelen + blanks, pattern.length(), attr);
                                } else {
                                    host.applyAttributes(pos - cntY, pattern.length(), attr);
                                }
                            }
                            editor.refresh();
                            active = false;
                            setPending(true);
                            formatted = true;
                            DocumentViewUtils.autoFormatted = true;
                        }
                        return pos;
                    }
                }
                return pos;
            }
            return pos;
        }
        return pos;
    }

    private long replaceFractionOrOrdinal(TextEditor editor, long paraStart, long pos, char ch, char prev) {
        String word = null;
        char wordC = ' ';
        if (pos >= 1L + paraStart) {
            long offset = pos - 1L;
            if (offset > paraStart) {
                try {
                    wordC = host.getCharAt(offset);
                } catch (Exception ex) {
                }
                while (offset > paraStart && wordC != '\n' && wordC != '\t' && wordC != '\r' && wordC != 11
                        && wordC != '`' && wordC != '~' && wordC !=
                        '!' && wordC != '@' && wordC != '#' && wordC != '$' && wordC != '%' && wordC !=
                        '^' && wordC != '&' && wordC != '*' && wordC != '(' && wordC != ')' && wordC != '_' && wordC != '-'
                        && wordC != '+' && wordC != '=' && wordC != '|' && wordC != '\\' && wordC
                        != '{' && wordC != '[' && wordC != '}' && wordC != ']' && wordC != ':' && wordC
                        != ';' && wordC != '"' && wordC != '\'' && wordC != '<' && wordC != ',' &&
                        wordC != '>' && wordC != '.' && wordC != '?' && wordC != ' ' && wordC != 7) {
                    offset--;
                    wordC = host.getCharAt(offset);
                }
            }
            if (offset == paraStart) {
                word = host.getString(offset, pos - offset);
            } else if (offset < paraStart) {
                word = null;
            } else {
                try {
                    word = host.getString(offset + 1L, pos - offset - 1L);
                } catch (Exception ex) {
                }
            }
        }
        if (word != null) {
            String curString = word.trim();
            AppContext2 appContext = editor.getMainControl();
            AttrStyleManager attrs = (AttrStyleManager) host.getEditor();
            if (AutoCorrectOptions.isFractionsEnabled(appContext)) {
                boolean preGet = false;
                String symbol = null;
                if (curString.equals("1/2")) {
                    preGet = true;
                    symbol = "\u00bd";
                } else if (curString.equals("1/4")) {
                    preGet = true;
                    symbol = "\u00bc";
                } else if (curString.equals("3/4")) {
                    preGet = true;
                    symbol = "\u00be";
                }
                if (preGet) {
                    for (int i = 0; i < 3; i++) {
                        CellRef cr = host.getLeafElement(pos - curString.length() + i).getCellRef();
                        if (attrs.isHidden(cr) || attrs.getFieldDepth(cr) > 0) {
                            return pos;
                        }
                    }
                    replaceWithSymbol(editor, pos - curString.length(), 3L, symbol);
                    formatted = true;
                    DocumentViewUtils.autoFormatted = true;
                    active = false;
                    setPending(true);
                    return pos - curString.length() + symbol.length();
                }
            }
            if (!isSymbol(ch) && ch > ' ' || !AutoCorrectOptions.isOrdinalsEnabled(appContext) || curString.length() <= 2
                    || curString.equals(" ") || !isOrdinal(curString) || hasVerticalAlign(host, attrs, pos - 3L, 3L)) {
                return pos;
            }
            AttributeSet2 sa = new AttributeSet2();
            attrs.setAttr297(sa, 1);
            host.applyAttributes(pos - 2L, 2L, sa);
            editor.refresh();
            formatted = true;
            DocumentViewUtils.autoFormatted = true;
            setPending(true);
            return pos;
        }
        return pos;
    }

    /**
     * 检查从 pos开始到 pos+len 之间（不超过单词结尾），是否有上标和下标。
     */
    private boolean hasVerticalAlign(DocumentModel doc, AttrStyleManager manager, long pos, long len) {
        TextRun sTr = doc.getLeafElement(pos);
        long tmpPos = pos;
        long caretPos = DocumentViewUtils.getWordEnd(doc, pos);
        while (tmpPos < pos + len && tmpPos < caretPos) {
            if (manager.getAttr297(sTr) != 0) {
                return true;
            }
            tmpPos = doc.getRunEnd(tmpPos);
            sTr = doc.getLeafElement(tmpPos);
        }
        return false;
    }

    private static boolean isWordEnd(char ch) {
        if (ch != ' ' && ch != '\u000f') {
            return isSeparator(ch);
        }
        return true;
    }

    private static boolean isSeparator(char ch) {
        if (ch != '\n' && ch != '\t' && ch != '\r' && ch != '\u000b') {
            return isSymbol(ch);
        }
        return true;
    }

    private static boolean isSymbol(char c) {
        if (c != '`' && c != '~' && c != '!' && c != '@' && c != '#' && c != '$' && c != '%' && c != '^' && c != '&'
                && c != '*' && c != '(' && c != ')' && c != '_' && c != '-' && c != '+' && c != '=' && c != '|'
                && c != '\\' && c != '{' && c != '[' && c != '}' && c != ']' && c != ':' && c != ';' && c != '"'
                && c != '\'' && c != '<' && c != ',' && c != '>' && c != '.' && c != '?' && c != '/') {
            return false;
        }
        return true;
    }

    private static boolean isTrailingPunctuation(char c) {
        if (c != '!' && c != '.' && c != '+' && c != ',' && c != '?' && c != ':' && c != ';' && c != '[' && c != ']'
                && c != '{' && c != '}' && c != '\u3002' && c != '>') {
            return false;
        }
        return true;
    }

    private long replaceRange(TextEditor editor, long startOffset, long delLen, String str, CellRef attr,
            boolean quote) {
        if (quote) {
            char text = host.getCharAt(startOffset);
            if (text != '"' && text != '\'') {
                return startOffset;
            }
        }
        boolean modifyTrack = host.isTrackChanges();
        int undelLen = 0;
        if (modifyTrack) {
            undelLen = (int) DocumentViewUtils.measureSelectedLength(editor, startOffset, startOffset + delLen);
        }
        editing = true;
        host.removeText(startOffset, delLen);
        editing = false;
        if (modifyTrack) {
            startOffset += delLen - undelLen;
        }
        int strLen = str != null ? str.length() : 0;
        if (str != null) {
            host.insertStringWithFlag(startOffset, str, attr, false);
        }
        if (editor instanceof DocumentPane) {
            if (attr instanceof AttributeSet2) {
                ((DocumentPane) editor).getInputRecorder().record(str, (AttributeSet2) attr);
            } else {
                ((DocumentPane) editor).getInputRecorder().record(str, new AttributeSet2(attr.getProps(host)));
            }
        }
        int type = host.getLayoutCache().insert(startOffset, false);
        ContentControls.refreshControl(host, startOffset);
        long newCaretPos = host.getLayoutCache().getPosition(type);
        host.getLayoutCache().removeMark(type);
        editor.refresh();
        if (str != null) {
            CaretState caret = editor.getCaret();
            caret.setUpdate(false);
            caret.setScrollEnabled(false);
            caret.setPosition(newCaretPos + strLen);
            caret.setScrollEnabled(true);
            caret.setUpdate(true);
        }
        setPending(true);
        return newCaretPos;
    }

    private void replaceWithSymbol(TextEditor editor, long startOffset, long delLen, String str) {
        TextRun run = host.getLeafElement(startOffset);
        AttributeSet2 attr = new AttributeSet2(run, host);
        AttributeSet2 oldAttr = attr.copy();
        editing = true;
        boolean modifyTrack = host.isTrackChanges();
        int undelLen = 0;
        if (modifyTrack) {
            undelLen = (int) DocumentViewUtils.measureSelectedLength(editor, startOffset, startOffset + delLen);
        }
        host.removeText(startOffset, delLen);
        if (modifyTrack) {
            startOffset += delLen - undelLen;
        }
        host.insertString(startOffset, str, attr);
        editing = false;
        host.applyAttributes(startOffset, str.length(), attr);
        if (editor instanceof DocumentPane) {
            ((DocumentPane) editor).getInputRecorder().record(str, attr);
        }
        int type = host.getLayoutCache().insert(startOffset, false);
        ContentControls.refreshControl(host, startOffset);
        long newCaretPos = host.getLayoutCache().getPosition(type);
        host.getLayoutCache().removeMark(type);
        editor.refresh();
        CaretState caret = editor.getCaret();
        caret.setUpdate(false);
        caret.setScrollEnabled(false);
        caret.setPosition(newCaretPos + str.length());
        caret.setScrollEnabled(true);
        caret.setUpdate(true);
        editor.applySelectionStyle(oldAttr);
        setPending(true);
    }

    private void applyBoldItalic(TextEditor editor, long paraStart, long pos) {
        if (AutoCorrectOptions.isBoldItalicEnabled(editor.getMainControl())) {
            AttrStyleManager attrs = (AttrStyleManager) host.getEditor();
            char c = host.getCharAt(pos);
            if (c == '_') {
                int len = 1;
                if (pos > paraStart) {
                    c = host.getCharAt(pos - 1L);
                }
                search: {
                    if ((c != ' ' || c != '\t') && c != '_') {
                        do {
                            if (c == '_' || pos - len <= paraStart || (c == '\n' || c == '\r' || c == '\t')) {
                                break search;
                            }
                            len++;
                            if (pos < len) {
                                len--;
                                break search;
                            }
                            c = host.getCharAt(pos - len);
                        } while (c != '_' || pos - len <= paraStart);
                        char before = host.getCharAt(pos - len - 1L);
                        int back = 1;
                        while (before == '\b' || before == '\u0001') {
                            if (pos - len - back <= paraStart) {
                                before = '\n';
                                break;
                            }
                            before = host.getCharAt(pos - len - back);
                            back++;
                        }
                        if (before != ' ' && before != '\t' && before != '\n' && before != '\r' && before != '\u000b') {
                            c = 'a';
                        }
                    }
                }
                if (c == '_') {
                    char pre = host.getCharAt(pos - len + 1L);
                    if ((pre != ' ' || pre != '\t') && pos - len >= paraStart) {
                        if ("".equals(host.getString(pos - len + 1L, len - 1).trim())) {
                            return;
                        }
                        CellRef where = editor.getInputAttributes();
                        AttributeSet2 sattr = new AttributeSet2(where, host);
                        AttributeSet2 italicAttr = new AttributeSet2();
                        attrs.setItalic(italicAttr, true);
                        editing = true;
                        ((WpDocument) host).removeWithFormat(pos - len, 1L);
                        editing = false;
                        editing = true;
                        ((WpDocument) host).removeWithFormat(pos - 1L, 1L);
                        editing = false;
                        host.applyAttributes(pos - len, len - 1, italicAttr);
                        editor.refresh();
                        CaretState caret = editor.getCaret();
                        caret.setUpdate(false);
                        caret.setScrollEnabled(false);
                        caret.setPosition(pos - 1L);
                        caret.setScrollEnabled(true);
                        caret.setUpdate(true);
                        editor.applySelectionStyle(sattr);
                        setPending(true);
                        DocumentViewUtils.autoFormatted = true;
                        active = false;
                        enabled = false;
                    }
                }
            } else if (c == '*') {
                int len = 1;
                if (pos > paraStart) {
                    c = host.getCharAt(pos - 1L);
                }
                search: {
                    if ((c != ' ' || c != '\t') && c != '*') {
                        do {
                            if (c == '*' || pos - len <= paraStart || (c == '\n' || c == '\r' || c == '\t')) {
                                break search;
                            }
                            len++;
                            if (pos < len) {
                                len--;
                                break search;
                            }
                            c = host.getCharAt(pos - len);
                        } while (c != '*' || pos - len <= paraStart);
                        char before = host.getCharAt(pos - len - 1L);
                        int back = 1;
                        while (before == '\b' || before == '\u0001') {
                            if (pos - len - back <= paraStart) {
                                before = '\n';
                                break;
                            }
                            before = host.getCharAt(pos - len - back);
                            back++;
                        }
                        if (before != ' ' && before != '\t' && before != '\n' && before != '\r' && before != '\u000b') {
                            c = 'a';
                        }
                    }
                }
                if (c == '*') {
                    char pre = host.getCharAt(pos - len + 1L);
                    if ((pre != ' ' || pre != '\t') && pos - len >= paraStart) {
                        String preWord = host.getString(pos - len + 1L, len - 1);
                        if (!preWord.equals(preWord.trim())) {
                            return;
                        }
                        if ("".equals(preWord)) {
                            return;
                        }
                        CellRef where = editor.getInputAttributes();
                        AttributeSet2 sattr = new AttributeSet2(where, host);
                        AttributeSet2 boldAttr = new AttributeSet2();
                        attrs.setBold(boldAttr, true);
                        editing = true;
                        ((WpDocument) host).removeWithFormat(pos - len, 1L);
                        editing = false;
                        editing = true;
                        ((WpDocument) host).removeWithFormat(pos - 1L, 1L);
                        editing = false;
                        host.applyAttributes(pos - len, len - 1, boldAttr);
                        editor.refresh();
                        CaretState caret = editor.getCaret();
                        caret.setUpdate(false);
                        caret.setScrollEnabled(false);
                        caret.setPosition(pos - 1L);
                        caret.setScrollEnabled(true);
                        caret.setUpdate(true);
                        editor.applySelectionStyle(sattr);
                        setPending(true);
                        DocumentViewUtils.autoFormatted = true;
                        active = false;
                        enabled = false;
                    }
                }
            }
        }
    }

    private long replaceDashes(TextEditor editor, long paraStart, long pos, TextRun run, long rstart) {
        if (AutoCorrectOptions.isDashEnabled(editor.getMainControl()) && pos >= paraStart) {
            String word = null;
            if (pos >= rstart) {
                long rend = host.getParagraphEnd(rstart);
                if (pos != rstart || rstart != rend && rstart + 1L != rend) {
                    word = host.getString(rstart, pos - rstart);
                }
            }
            if (word == null || word.length() < 3) {
                return pos;
            }
            int index = word.lastIndexOf("--");
            if (index <= 0) {
                return pos;
            }
            if (word.length() - index + 1 < 2) {
                return pos;
            }
            char before = word.charAt(index - 1);
            char after = word.length() <= index + 2 ? '\0' : word.charAt(index + 2);
            boolean revised = false;
            if (host instanceof WpDocument) {
                CellFormat attrs = host.getEditor();
                RevisionTable ctrl = ((WpDocument) host).getRevisionTable();
                int[] ids = attrs.getRevisions(host.getLeafElement(rstart + index).getCellRef());
                if (ids != null) {
                    revised = ctrl.indexOf(ids, 2) >= 0;
                }
                if (!revised) {
                    int[] nextIds = attrs.getRevisions(host.getLeafElement(rstart + index + 1L).getCellRef());
                    if (nextIds != null) {
                        revised = ctrl.indexOf(nextIds, 2) >= 0;
                    }
                }
            }
            if (!revised && before != '<' && before != '-' && before != '*' && before != '\u3008' && after != '>'
                    && after != '-' && after != '*' && after != '\u3009' && before != '\u000f' && before != '\u000e'
                    && before != '\u000b') {
                int type = host.getLayoutCache().insert(pos, true);
                replaceRange(editor, rstart + index, 2L, "—", host.getLeafElement(rstart + index), false);
                setPending(false);
                active = false;
                CaretState caret = editor.getCaret();
                caret.setUpdate(false);
                caret.setScrollEnabled(false);
                caret.setPosition(host.getLayoutCache().getPosition(type) + 1L);
                caret.setScrollEnabled(true);
                caret.setUpdate(true);
                host.getLayoutCache().removeMark(type);
                editor.setEditName("自动套用格式");
                return pos - 1L;
            }
        }
        return pos;
    }

    private boolean isOrdinal(String word) {
        boolean ret = false;
        if (word.length() > 2) {
            String code = word.substring(word.length() - 2, word.length());
            int suffixType = -1;
            if (code.equalsIgnoreCase("st")) {
                suffixType = 1;
            } else if (code.equalsIgnoreCase("nd")) {
                suffixType = 2;
            } else if (code.equalsIgnoreCase("rd")) {
                suffixType = 3;
            } else if (code.equalsIgnoreCase("th")) {
                suffixType = 4;
            }
            if (suffixType == -1) {
                return false;
            }
            String pre = word.substring(0, word.length() - 2);
            boolean digits = true;
            int len = pre.length();
            for (int i = 0; i < len; i++) {
                char c = pre.charAt(i);
                if ((c < '0' || c > '9') && !isSymbol(c)) {
                    digits = false;
                    break;
                }
            }
            if (digits) {
                if (len >= 2) {
                    if (pre.charAt(len - 2) == '1') {
                        return suffixType == 4;
                    }
                    if (pre.charAt(len - 1) == '1') {
                        return suffixType == 1;
                    }
                    if (pre.charAt(len - 1) == '2') {
                        return suffixType == 2;
                    }
                    if (pre.charAt(len - 1) == '3') {
                        return suffixType == 3;
                    }
                    return suffixType == 4;
                }
                if (len == 1) {
                    if (pre.charAt(len - 1) == '1') {
                        return suffixType == 1;
                    }
                    if (pre.charAt(len - 1) == '2') {
                        return suffixType == 2;
                    }
                    if (pre.charAt(len - 1) == '3') {
                        return suffixType == 3;
                    }
                    return suffixType == 4;
                }
            }
            return ret;
        }
        return ret;
    }

    private void applyBorder(int lineStyle, float lineWidth, long start, TextRun attrRun, long end, long off,
            TextEditor editor) {
        AttrStyleManager atrmgr = (AttrStyleManager) host.getEditor();
        long paraS = attrRun.getStart(host);
        TextRun preParaRun = paraS > start ? host.getParagraphElement(paraS - 1L) : null;
        boolean pgSamePre = false;
        if (paraS > start && preParaRun != null && atrmgr.getBorderTop(preParaRun) != null) {
            pgSamePre = true;
        }
        if (paraS > start && !pgSamePre && !TableHelper.isRowEnd(paraS - 1L, host) && !TableHelper.isCellEnd(paraS - 1L, host)
                && !TableHelper.isCellEnd(end, host) && preParaRun != null
                && atrmgr.getBorderOffset(preParaRun) == Integer.MIN_VALUE) {
            end -= 1L;
            off -= 1L;
            host.removeText(off, 1L);
        }
        AttributeSet2 newBorderAttr = new AttributeSet2(attrRun, host);
        if (preParaRun != null) {
            atrmgr.setBorderTop(newBorderAttr, null);
        }
        short[] pa = atrmgr.createBorder(Color.black, lineStyle, lineWidth);
        atrmgr.setBorderBottom(newBorderAttr, pa);
        boolean mergeBefore = false;
        if ((attrRun != null && TableHelper.hasTableAt(host, paraS))
                == (preParaRun != null && TableHelper.hasTableAt(host, preParaRun.getStart(host)))) {
            mergeBefore = preParaRun != null && sameBorders(host, preParaRun, newBorderAttr);
        }
        boolean mergeAfter = sameBorders(host, attrRun, newBorderAttr);
        if (!mergeBefore && mergeAfter) {
            editor.getCaret().setPosition(off);
            return;
        }
        if (!mergeBefore && preParaRun != null) {
            long preStart = preParaRun.getStart(host);
            TextRun tmp = preStart > start ? host.getParagraphElement(preStart - 1L) : null;
            if (tmp != null && sameBorders(host, tmp, newBorderAttr)) {
                AttributeSet2 tmpAttr = new AttributeSet2();
                atrmgr.setBorderBottom(tmpAttr, null);
                host.setParagraphAttributes(preStart - 1L, 1L, tmpAttr);
                atrmgr.setBorderTop(newBorderAttr, pa);
                atrmgr.setBorderBottom(newBorderAttr, pa);
                host.setParagraphAttributes(preStart, 1L, newBorderAttr);
                setPending(true);
                DocumentViewUtils.autoFormatted = true;
                editor.getCaret().setPosition(off);
                return;
            }
        }
        if (mergeBefore) {
            AttributeSet2 borderAttr = new AttributeSet2();
            atrmgr.setBorderBottom(borderAttr, null);
            host.setParagraphAttributes(paraS - 1L, 1L, borderAttr);
            short[] pna = atrmgr.createBorder(Color.black, lineStyle, lineWidth);
            atrmgr.setBorderTop(newBorderAttr, pna);
            atrmgr.setBorderBottom(newBorderAttr, pna);
            host.setParagraphAttributes(end, off - end, newBorderAttr);
            setPending(true);
            DocumentViewUtils.autoFormatted = true;
            editor.getCaret().setPosition(off);
            return;
        }
        if (mergeAfter && mergeBefore) {
            atrmgr.setBorderBetween(newBorderAttr, atrmgr.createBorder(Color.black, lineStyle, lineWidth));
            host.setParagraphAttributes(end, off - end, newBorderAttr);
            setPending(true);
            DocumentViewUtils.autoFormatted = true;
            editor.getCaret().setPosition(off);
            return;
        }
        host.setParagraphAttributes(end, off - end, newBorderAttr);
        DocumentViewUtils.autoFormatted = true;
        setPending(true);
        editor.getCaret().setPosition(off);
    }

    private static boolean sameBorders(DocumentModel host, CellRef run1, CellRef run2) {
        AttrStyleManager atrmgr = (AttrStyleManager) host.getEditor();
        if (BorderUtil.sameBorder(atrmgr, atrmgr.getBorderLeft(run1), atrmgr.getBorderLeft(run2))
                && BorderUtil.sameBorder(atrmgr, atrmgr.getBorderTop(run1), atrmgr.getBorderTop(run2))
                && BorderUtil.sameBorder(atrmgr, atrmgr.getBorderBottom(run1), atrmgr.getBorderBottom(run2))
                && BorderUtil.sameBorder(atrmgr, atrmgr.getBorderRight(run1), atrmgr.getBorderRight(run2))
                && BorderUtil.sameBorder(atrmgr, atrmgr.getBorderBetween(run1), atrmgr.getBorderBetween(run2))) {
            short[] pt = atrmgr.getShading(run1);
            short[] pt2 = atrmgr.getShading(run2);
            if (!BorderUtil.sameSize(pt, pt2)) {
                return false;
            }
            if (BorderUtil.samePattern(atrmgr, pt, pt2) && BorderUtil.sameForeground(atrmgr, pt, pt2)
                    && BorderUtil.sameBackground(atrmgr, pt, pt2) && BorderUtil.sameStyle(atrmgr, pt, pt2)) {
                boolean leftInChars1 = atrmgr.hasFlagBit(run1);
                boolean leftInChars2 = atrmgr.hasFlagBit(run2);
                float left1 = atrmgr.getMeasure(run1);
                float left2 = atrmgr.getMeasure(run2);
                if (leftInChars1) {
                    left1 = 0.0F;
                }
                if (leftInChars2) {
                    left2 = 0.0F;
                }
                boolean rightInChars1 = atrmgr.isRightIndentInChars(run1);
                boolean rightInChars2 = atrmgr.isRightIndentInChars(run2);
                float right1 = atrmgr.getRightIndent(run1);
                float right2 = atrmgr.getRightIndent(run2);
                if (rightInChars1) {
                    right1 = 0.0F;
                }
                if (rightInChars2) {
                    right2 = 0.0F;
                }
                if (left1 == left2 && right1 == right2) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public void setPending(boolean p) {
        pending = p;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isActive() {
        return active;
    }

    private static int countLeadingBlanks(String preStrForDoor) {
        int strLen = preStrForDoor.length();
        int ret = 0;
        char[] strAsCharArray = preStrForDoor.toCharArray();
        while (ret < strLen && strAsCharArray[ret] <= ' ' && strAsCharArray[ret] != '\b') {
            ret++;
        }
        return ret;
    }

    private static int countLeadingWhitespace(String str) {
        int strLen = str.length();
        int ret = 0;
        char[] strAsCharArray = str.toCharArray();
        while (ret < strLen && strAsCharArray[ret] <= ' ') {
            ret++;
        }
        return ret;
    }

    static String trimTrailingPunctuation(String origin) {
        int len = origin.length();
        char[] charArr = origin.toCharArray();
        while (len > 0 && isTrailingPunctuation(charArr[len - 1])) {
            len--;
        }
        return len < origin.length() ? origin.substring(0, len) : origin;
    }

    private static boolean containsSymbol(final String url) {
        if (url.indexOf("\u00a9") == -1
                && url.indexOf("\u00ae") == -1
                && url.indexOf("\u2122") == -1
                && url.indexOf("\u2192") == -1
                && url.indexOf("\u2026\u2026") == -1
                && url.indexOf("\u2190") == -1
                && !url.endsWith(String.valueOf('\u0002'))
                && !url.endsWith(String.valueOf('\u0002'))) {
            return false;
        }
        return true;
    }

    private static boolean containsLetter(String str) {
        int len = str.length();
        char[] strAsCharArray = str.toCharArray();
        for (int i = 0; i < len; i++) {
            if (Character.isLetter(strAsCharArray[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispose() {
        host = null;
    }

    @Override
    public int getKind() {
        return 11;
    }

    private void applyNoProof(TextEditor editor, CellRef attr, String bstrCurHyperlink) {
        for (int i = 0; i < LinkPrefixes.PREFIXES.length; i++) {
            if (bstrCurHyperlink.startsWith(LinkPrefixes.PREFIXES[i])) {
                editor.getDocument().getEditor().setNoSpellCheck((AttributeSet2) attr, true);
                return;
            }
        }
    }

    public String mathAutoCorrect(TextEditor editor, long pos, char ch) {
        AutoFormatter.suppressed = false;
        long paraStart = getParagraphStart(editor, pos);
        long spaceStart = host.getParagraphElement(pos == paraStart ? pos : pos - 1L).getStart(host);
        int i = 1;
        String ret = null;
        if (ch != ' ' && ch != '\t') {
            pos -= 1L;
        }
        long spacePos = findWordStart(editor, pos, spaceStart);
        if (isDelimiter(ch)) {
            String word = host.getString(spacePos, pos - spacePos + 1L);
            if (word != null && word.length() != 0) {
                int len = word.length();
                boolean blank = false;
                for (; i < len; i++) {
                    char c = word.charAt(len - i - 1);
                    if (blank && (c != ' ' || c == '\t') && c != '.' || c == '\n' || c == '\r') {
                        word.substring(len - i - 1 < 0 ? 0 : len - i - 1);
                        break;
                    }
                    blank = c != ' ' && c != '\t' && c != '\n' && c != '\r' ? blank : true;
                    if (isBreakChar(c) && len - i - 1 > 1) {
                        word.substring(len - i - 1);
                        break;
                    }
                }
                long wordStart = spaceStart;
                lastOffset = spaceStart;
                long probStart = spacePos;
                if (probStart > spaceStart) {
                    wordStart = findWordStart(editor, probStart, spaceStart);
                }
                String probWord = host.getString(probStart, pos - probStart);
                lastOffset = host.getParagraphElement(pos).getStart(host);
                long altStartPos = wordStart;
                long phraseEnd = probStart;
                String phrase = null;
                String suggestion = null;
                int length = 0;
                if (!"".equals(probWord) && probWord != null) {
                    AppContext2 appContext = editor.getMainControl();
                    ret = findMathReplacement(appContext, probWord);
                    for (; length < 32 && altStartPos >= spaceStart && ret == null && suggestion == null
                            && probStart != wordStart; length = (int) (pos - altStartPos)) {
                        phrase = host.getString(altStartPos, pos - altStartPos);
                        if (containsBreak((int) (altStartPos - phraseEnd), phrase)) {
                            return null;
                        }
                        suggestion = findMathReplacement(appContext, phrase);
                        if (altStartPos == spaceStart) {
                            break;
                        }
                        if (altStartPos > spaceStart && suggestion == null) {
                            phraseEnd = altStartPos;
                            altStartPos = findWordStart(editor, phraseEnd, spaceStart);
                        }
                    }
                    if (suggestion != null) {
                        ret = suggestion;
                        probWord = phrase;
                    }
                    String replaced = ret != null ? ret : probWord;
                    if (!replaced.equals(probWord)) {
                        long finalb = pos - probWord.length();
                        TextRun run = host.getLeafElement(finalb);
                        short[] prop = SprmUtil.mergeProps(run.getProps(host), run.getPropsKind());
                        AttributeSet2 attr = new AttributeSet2(prop);
                        host.getEditor().setEastAsian(attr, false);
                        if (isUrlPrefix(replaced)) {
                            replaced = replaced.toLowerCase();
                        }
                        long length1 = probWord.length();
                        boolean spaceTyped = ch == ' ';
                        if (spaceTyped) {
                            length1 += 1L;
                        }
                        applyNoProof(editor, attr, probWord);
                        replaceMathText(editor, spaceStart, finalb, length1, replaced, attr);
                        if (spaceTyped) {
                            AutoFormatter.suppressed = false;
                        }
                        return replaced;
                    }
                    return ret;
                }
                return ret;
            }
            return null;
        }
        return ret;
    }

    public static String findMathReplacement(AppContext2 appContext, String probWord) {
        String s = null;
        Vector vector = MathCorrectEntries.getEntries(appContext);
        int index = AutoCorrectOptions.search(probWord, vector, true);
        if (!probWord.equals(AutoCorrectOptions.getEntry(index, vector, true))) {
            for (int i = index + 1; i < vector.size(); i++) {
                String search = AutoCorrectOptions.getEntry(i, vector, true);
                if (probWord.equals(search)) {
                    s = AutoCorrectOptions.getEntry(i, vector, false);
                    break;
                }
                if (!probWord.equalsIgnoreCase(search)) {
                    break;
                }
            }
            for (int i = index - 1; i >= 0 && s == null; i--) {
                String search = AutoCorrectOptions.getEntry(i, vector, true);
                if (probWord.equals(search)) {
                    return AutoCorrectOptions.getEntry(i, vector, false);
                }
                if (!probWord.equalsIgnoreCase(search)) {
                    return s;
                }
            }
            return s;
        }
        s = AutoCorrectOptions.getEntry(index, vector, false);
        return s;
    }

    private void replaceMathText(TextEditor editor, long paraStart, long pos, long len, String s, CellRef attr) {
        if (overlapsComment(editor, pos, pos + len)) {
            return;
        }
        if (pos + len >= host.getParagraphEnd(pos)) {
            len -= 1L;
        }
        TextRun run = host.getParagraphElement(pos);
        if (run != null && pos + len == run.getEnd(host)) {
            len -= 1L;
            char last = s.charAt(s.length() - 1);
            if (last == '\n' || last == '\r') {
                s = s.substring(0, s.length() - 1);
            }
        }
        CellFormat attrs = host.getEditor();
        AttributeSet2 preAttr = new AttributeSet2(editor.getInputAttributes(), host);
        String fontName = attrs.getFontName(preAttr);
        if (FontUtils.isSymbolFont(fontName)) {
            char[] chars = s.toCharArray();
            int length = s.length();
            char[] newChar = chars;
            boolean isChangeCode = false;
            for (int i = 0; i < length; i++) {
                // 符号字体的字符映射到 0xF000 区
                if (chars[i] >> 12 == 0) {
                    newChar[i] = (char) (chars[i] + 61440);
                    isChangeCode = true;
                }
            }
            if (isChangeCode) {
                s = new String(newChar);
            }
            attrs.setSymbolFontName(preAttr, fontName);
            attrs.setEastAsian(preAttr, false);
        } else if (fontName != null && fontName.length() > 0) {
            if (FontFileParseKit.isCJKFont(fontName)) {
                char ch0 = s.charAt(0);
                if (!FontFileParseKit.canDisplay(fontName, 0, ch0)) {
                    fontName = FontNames.PRIMARY_ASIAN_FONT;
                }
                attrs.setEastAsian(preAttr, true);
                attrs.setAsianFontName(preAttr, fontName);
                attrs.setFontName(preAttr, fontName);
                if (FontUtils.isLatinChar(ch0)) {
                    attrs.setOtherFont(preAttr, FontNames.DEFAULT_LATIN_FONT);
                }
            } else {
                attrs.setEastAsian(preAttr, false);
                attrs.setFontName(preAttr, fontName);
                attrs.setOtherFont(preAttr, fontName);
            }
        } else {
            attrs.setAsianFontName(preAttr, UIConstants.FONT_SCHEME[0]);
            attrs.setFontName(preAttr, UIConstants.FONT_SCHEME[2]);
        }
        TextEditKit.autoCorrecting = true;
        AutoFormatter.editing = true;
        ((WpDocument) host).insertString(pos + len, s, attr);
        InputTracker.onInsert(pos + len, host, s, editor.inputContext);
        updateMarkers(editor, pos, len, s, attr);
        boolean modifyTrack = host.isTrackChanges();
        int trackUndelLen = 0;
        if (modifyTrack) {
            trackUndelLen = (int) DocumentViewUtils.measureSelectedLength(editor, pos, pos + len);
        }
        ((WpDocument) host).removeText(pos, len);
        int trackAdjustLen = modifyTrack ? trackUndelLen : (int) len;
        SpellChecker check = editor.getSpellChecker();
        if (check != null && check instanceof WpSpellChecker) {
            ((WpSpellChecker) check).recheck(pos, 1L);
        }
        int updateType = host.getLayoutCache().insert(pos, false);
        ContentControls.refreshControl(host, pos);
        long addr = host.getLayoutCache().getPosition(updateType);
        host.getLayoutCache().removeMark(updateType);
        editor.refresh();
        if (len != s.length()) {
            CaretState caret = editor.getCaret();
            caret.setUpdate(false);
            caret.setScrollEnabled(false);
            if (modifyTrack) {
                caret.setAdjust(false);
                caret.setPosition(addr + s.length() + len - trackAdjustLen);
                caret.setAdjust(true);
            } else {
                caret.setPosition(addr + s.length());
            }
            caret.setScrollEnabled(true);
            caret.setUpdate(true);
            suppressed = true;
        }
        AutoFormatter.editing = false;
        changed = true;
        TextEditKit.autoCorrecting = false;
    }
}
