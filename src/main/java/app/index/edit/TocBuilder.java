package app.index.edit;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.api.doc.model.FrameEdge;
import app.doc.model.TextRun;
import app.api.doc.plugin.EntrySource;
import app.api.table.Table;
import app.api.table.TableCell;
import app.base.model.ShapeLookup;
import app.base.model.border.BorderInfo;
import app.fields.CharInfo;
import app.base.model.list.ListLevel;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.base.text.ParagraphIterator;
import app.attrs.Searcher;
import app.attrs.StyleUtil;
import app.base.text.SubDocument;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.chart.data.ChartObject;
import text.lookup.ShortPairTable;
import app.common.doc.DocUtil;
import app.common.doc.TableUtil;
import app.chart.style2.NumberingStyle;
import app.undo.edit.RangeUtil;
import app.wp.dialog.toc.CaptionTocDialog;
import app.wp.dialog.toc.TocUpdateDialog;
import app.wp.edit.TextUtil;
import app.ui.shape.ShapeElement;
import app.ui.shape.MarkManager;
import app.fields.FieldCodeUtil;
import app.fields.FieldManager;
import app.contentcontrol.ContentControls;
import app.wp.edit.form.FormStore;
import app.wp.edit.list.ListUtil;
import app.comment.nav.CommentSorter;
import app.editor.input.TextContent;
import app.wp.edit.page.PageNumberUtil;
import app.wp.edit.shape.ShapeCollector;
import app.text.layout3.LayoutUtils;
import app.wp.layout.LayoutWorker;
import app.style2.AttrStyleManager;
import app.wp.style.FrameSize;
import app.wp.style.PositionUtil;
import app.wp.style.RunTree;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.wp.view.Caret;
import app.wp.view.EditorActions;
import app.wp.view.ViewUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class TocBuilder implements EntrySource {
    private AppContext2 view;
    private boolean busy;
    private boolean enabled;
    private boolean pendingFix;
    private boolean atDocEnd;
    private DocumentModel host;
    private CharStyle layoutInfo;
    private ParaStyle helper;
    private Vector pendingActions;
    private String keyword;
    private boolean trimText;
    private boolean collectingChildren;
    private AttributeSet2 paraStyle;
    static boolean active;

    public TocBuilder(DocumentModel aDoc) {
        this.enabled = true;
        this.keyword = "";
        this.trimText = true;
        this.pendingFix = false;
        this.collectingChildren = false;
        this.host = aDoc;
        this.layoutInfo = new CharStyle();
        this.helper = new ParaStyle();
        this.view = aDoc.getAppContext();
    }

    public CharInfo insertFromParams(long pos2, long b, Object param) {
        String str = (String) ((List) param).get(1);
        return insertToc(pos2, b, str);
    }

    public CharInfo insertToc(long pos2, long b, String param) {
        try {
            long offset = 0L;
            int count = 0;
            this.busy = false;
            boolean isWarnStyle = false;
            FormStore helper = ContentControls.getFormStore(this.host);
            app.contentcontrol.ShapeElement ct = null;
            if (helper != null) {
                ct = helper.getControlAt(pos2, true);
            }
            if (ct != null && ct.isBlock()) {
                long tcStart = ct.getSizeAttr(this.host);
                if (pos2 - 1 == tcStart) {
                    long tcEnd = ct.getPosAttr(this.host);
                    if (b + 1 == tcEnd) {
                        isWarnStyle = true;
                    }
                }
            }
            TextRun bT = this.host.getLeafElement(pos2);
            CellFormat aT = this.host.getEditor();
            this.pendingFix = bT != null && bT.getLength(this.host) == 1L && aT.getListId(bT) >= 0;
            long tocLen = (param == null || !param.contains("\\a")) ? (param == null || !param.contains("\\c")) ? applyTocInsert(pos2, b, param) : applyTocSelection(pos2, b, param) : applyTocSelection(pos2, b, param);
            if (tocLen == -1L) {
                return null;
            }
            if (tocLen != this.host.getLeafElement(tocLen).getStartOffset(this.host) && ShortPairTable.lookup(this.host.getLeafElement(tocLen).getAttrs(), 16659) == 2 && param != null && (param.contains("\\a") || param.contains("\\c"))) {
                this.host.insertString(tocLen, "\n", null);
                int bMark = 1;
            }
            TextEditor tp = EditorHelper.getActiveEditor(this.view);
            AttributeSet2 ta = tp != null ? (AttributeSet2) tp.getInputAttributes() : null;
            TextRun bT0 = this.host.getLeafElement(tocLen - 1L);
            TextRun bT1 = this.host.getLeafElement(tocLen);
            // a revision boundary at the insertion point drops the revision marks from the field attributes
            if (ta != null && (bT0 != null && aT.getRevisionType(bT0) == 2 && aT.getRevisionType(bT1) != 2
                    || bT0 != null && aT.getRevisionType(bT0) != 2 && aT.getRevisionType(bT1) == 2
                    || bT0 != null && aT.getRevisionType(bT0) == 2 && aT.getRevisionType(bT1) == 2 && aT.getRevisionId(bT0) != aT.getRevisionId(bT1))) {
                ta.removeAttribute(-487);
                ta.removeAttribute(-488);
            }
            if (ta != null && aT.getFlags16040(ta) > 0) {
                ta = new AttributeSet2(SprmUtil.remove(ta.getRawAttributes(this.host), 16040));
            }
            if (isWarnStyle) {
                aT.setColor(ta, null);
            }
            FieldManager fieldManager = (FieldManager) this.host.getHandler(5);
            CharInfo result = fieldManager.insertFieldWithAttr(tocLen, 86, param, ta);
            return result;
        } finally {
            this.host.setOption("noManageWPShapeUtil", null);
        }
    }

    public void rebuildToc(CharInfo aCharRef) {
        rebuildEntries(aCharRef, true);
    }

    public void rebuildTocLite(CharInfo aCharRef) {
        buildTocSimple(aCharRef, true);
    }

    private void rebuildEntries(CharInfo charRef, boolean complete) {
        AppContext2.setBusy(true);
        this.view.setWorking(true);
        this.view.progress.start(0, 100, Color.blue, Color.lightGray, "", false, "\u6b63\u5728\u91cd\u65b0\u5206\u9875");
        long pos2 = charRef.getContentStart(this.host);
        try {
            CellFormat aT = this.host.getEditor();
            AttributeSet2 commentAttr = wrapNoSpacing(new AttributeSet2());
            AttributeSet2 textAttr = wrapNoSpacing(new AttributeSet2(this.host.getLeafElement(charRef.getStart(this.host) + 2L).getCellRef(), this.host));
            if (PositionUtil.getStoryOffset(pos2) != 0L) {
                aT.setBold(textAttr, true);
                this.host.insertString(pos2, "错误！脚注、尾注、页眉、页脚、批注或文本框中不允许有目录。", textAttr);
                ContentControls.refreshControl(this.host, pos2);
                this.enabled = true;
                return;
            }
            long st = charRef.getStart(this.host);
            charRef.getEnd(this.host);
            AttributeSet2 hiddenAttr = new AttributeSet2();
            aT.setTabPositions(hiddenAttr, new float[]{Float.MIN_VALUE});
            boolean isNewLine = false;
            if (st != this.host.getLeafElement(st).getStartOffset(this.host)) {
                isNewLine = true;
                this.host.insertString(pos2, "\n", new AttributeSet2());
                pos2 += 1L;
            }
            aT.setListId(hiddenAttr, Integer.MIN_VALUE);
            aT.setListLevel(hiddenAttr, (byte) -1);
            String code = FieldCodeUtil.getFieldCode(this.host, charRef);
            Vector entryList = null;
            int entryCount = 0;
            int pairCount = 0;
            TextRun tocPara = insertTocParagraph(this.host, charRef, pos2, hiddenAttr, complete);
            if (code != null) {
                entryList = collectHeadingEntries(code, charRef);
                entryCount = entryList.size();
                pairCount = entryCount / 2;
            }
            if (pairCount > 0) {
                boolean pageNumber = FieldCodeUtil.hasPageNumbers(code);
                boolean addTab = FieldCodeUtil.hasTabLeader(code);
                TextEditor tp = EditorHelper.getActiveEditor(this.view);
                String separator = "";
                Vector pageTexts = new Vector<>();
                if (pageNumber) {
                    separator = addTab ? "\t" : " ";
                }
                long[] positions = new long[pairCount * 3 * (FieldCodeUtil.hasPageNumbers(code) ? 2 : 1)];
                Vector pieces = new Vector<>();
                Vector pieceAttrs = new Vector<>();
                Vector objectLinks = new Vector<>();
                AttributeSet2 normalAttr = wrapSpacing(new AttributeSet2());
                long templatePos = pos2;
                int absIndex = 0;
                CellRef caption = null;
                int captionNumber = -1;
                NumberingStyle nf = null;
                ArrayList numbering = new ArrayList<>();
                // each entry becomes a hyperlink field around its text, optionally followed by a page reference field
                for (int entryIndex = 0; entryIndex < entryCount; entryIndex += 2) {
                    String closing = "";
                    ShapeElement tocLink = (ShapeElement) entryList.get(entryIndex);
                    positions[absIndex] = templatePos;
                    String forward = new StringBuilder("Hyperlink \\l \"").append(tocLink.getName()).append("\"").toString();
                    long textStart = templatePos + (forward.length() + 2);
                    positions[absIndex + 1] = textStart;
                    pieces.add("{".concat(forward).concat("|"));
                    pieceAttrs.add(normalAttr);
                    long textEnd = textStart + appendEntries(textStart, tocLink, pieces, pieceAttrs, objectLinks, false, numbering);
                    if (pageNumber) {
                        long refStart = textEnd + separator.length();
                        pieces.add(separator);
                        pieceAttrs.add(commentAttr);
                        positions[absIndex + 3] = refStart;
                        String forward2 = new StringBuilder("PageRef ").append(tocLink.getName()).append(" \\h").toString();
                        long refTextStart = refStart + (forward2.length() + 2);
                        positions[absIndex + 4] = refTextStart;
                        pieces.add("{".concat(forward2).concat("|"));
                        pieceAttrs.add(normalAttr);
                        CellRef curSec = this.host.getSectionAt(tocLink.readStart(this.host)).getCellRef();
                        if (entryIndex == 0 || caption != null && caption != curSec) {
                            caption = curSec;
                            nf = ((AttrStyleManager) aT).getPageNumberFormat(caption);
                            captionNumber = FieldCodeUtil.getNumberFormat(nf.getFormatSwitch());
                        }
                        String pageText = buildPageRefText(tp, tocLink, nf, captionNumber);
                        long refTextEnd = refTextStart + pageText.length();
                        pieces.add(pageText);
                        pieceAttrs.add(commentAttr);
                        pageTexts.add(pageText);
                        closing = "}";
                        textEnd = refTextEnd + 1L;
                        positions[absIndex + 5] = textEnd;
                    }
                    templatePos = textEnd + 1L;
                    String end = closing.concat("}");
                    positions[absIndex + 2] = templatePos;
                    pieces.add(end);
                    pieceAttrs.add(normalAttr);
                    absIndex += pageNumber ? 6 : 3;
                    if (entryIndex != entryCount - 2) {
                        pieces.add("\n");
                        pieceAttrs.add(commentAttr);
                        templatePos += 1L;
                    }
                }
                String[] contents = (String[]) pieces.toArray(new String[0]);
                this.host.insertStrings(pos2, contents, PositionUtil.computeLengths(contents), (CellRef[]) pieceAttrs.toArray(new AttributeSet2[0]));
                CharInfo[] fields = ((FieldManager) this.host.getHandler(5)).createChildFields(charRef, positions, pageNumber ? new int[]{66, 71} : new int[]{66});
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i].getType() == 66) {
                        fields[i].setDisplayMode(1);
                    }
                }
                AttributeSet2 tabAttr = new AttributeSet2();
                short[] tabPosCL = null;
                if (addTab) {
                    tabPosCL = SprmUtil.createTabStop(getTextWidth(pos2), 2, FieldCodeUtil.getTabLeader(code));
                }
                for (int i = 0; i < pairCount; i++) {
                    if (addTab) {
                        tabPosCL = SprmUtil.createTabStop(getTextWidth(pos2), 2, FieldCodeUtil.getTabLeader(code));
                    }
                    ShapeElement en2 = (ShapeElement) entryList.get(2 * i);
                    int insLevel = aT.findStyleIndex((Integer) entryList.get(2 * i + 1));
                    Object[] sp = numbering.size() < 1 ? null : (Object[]) numbering.get(i);
                    ShapeElement sameEntry = (ShapeElement) entryList.get(2 * i);
                    if (sp != null) {
                        ListLevel pFormat = (ListLevel) sp[2];
                        byte followChar = pFormat.getFollowChar();
                        if (pFormat != null) {
                            short[] tabPos = aT.getData(insLevel);
                            StyleUtil.getValue(tabPos, 145);
                            short[] numAttrs = ((ListLevel) sp[2]).getAttrs();
                            AttributeSet2 levelAttr = new AttributeSet2(tabPos);
                            if (followChar == 0) {
                                float ppcFirst = StyleUtil.getAttributeValue(-406, 0, this.host) / 100.0F;
                                float fontSize = FlagUtil.getFontSize(this.host, positions[(pageNumber ? 6 : 3) * i]);
                                float mag = ppcFirst / fontSize;
                                String sampChar = (String) sp[0];
                                int sampLen = sampChar.length();
                                String font = aT.getFontName(numAttrs);
                                int fsize = (int) (fontSize + 0.5);
                                int fontStyle = aT.getFontStyle(levelAttr);
                                double numberWidth = (((TextFontMetrics) FontCache.getFontMetrics(new Font(font, fontStyle, fsize)))
                                        .stringWidth(sampChar.substring(0, 1)) * sampLen / (int) ppcFirst + 1) * mag * fontSize;
                                boolean inChars = aT.hasFlagBit(levelAttr);
                                float leftIndent = aT.getMeasure(levelAttr);
                                float firstLine = aT.getSignedIndent(levelAttr);
                                float hanging = 0.0F;
                                if (firstLine > 0.0F) {
                                    if (aT.isIndentFlagged(levelAttr)) {
                                        hanging = (int) (aT.getIndentAmount(levelAttr) * LayoutUtils.getCharWidth(this.host, pos2));
                                    } else {
                                        hanging = aT.getIndentAmount(levelAttr) * DlgUtility.POINT_TO_PIXEL;
                                    }
                                }
                                if (inChars) {
                                    leftIndent *= FlagUtil.getFontSize(this.host, pos2);
                                }
                                float tabStop = (float) (leftIndent + numberWidth + hanging);
                                if (tabPosCL == null) {
                                    short[] tabs = aT.getTabs(tocPara);
                                    tabPosCL = tabs == null ? null : (short[]) tabs.clone();
                                }
                                tabPosCL = SprmUtil.addTabStop(tabPosCL, tabStop, 6, 0);
                            }
                        }
                    }
                    if (tabPosCL != null && !EditorHelper.isCompatMode(this.host)) {
                        aT.setTabs(tabAttr, tabPosCL);
                    }
                    int[] restricted = EditorHelper.isCompatMode(this.host) ? aT.getRestrictedStyles((CellRef) this.host) : null;
                    if (restricted != null && EditorHelper.isCompatMode(this.host)) {
                        for (int j = 0; j < restricted.length; j++) {
                            if (restricted[j] == insLevel) {
                                insLevel = 0;
                                break;
                            }
                        }
                    }
                    long startMC1 = this.host.getPosition(en2.getStart());
                    TextRun[] items1 = Searcher.getRuns(this.host, startMC1, this.host.getPosition(en2.getEnd()) - startMC1);
                    ((WpDocument) this.host).setParagraphAttributes(positions[(pageNumber ? 6 : 3) * i], 1L, insLevel);
                    int tabCount = StyleUtil.getAttrTripleCount(tabPosCL);
                    aT.setSnapToGrid(tabAttr, false);
                    if (items1 == null && sp != null && tabCount > 1) {
                        AttributeSet2 sh2 = new AttributeSet2();
                        if (addTab) {
                            aT.setTabs(sh2, SprmUtil.withoutTab(tabPosCL, 1));
                            ((WpDocument) this.host).applyAttributes(positions[(pageNumber ? 6 : 3) * i], 1L, sh2);
                            continue;
                        }
                    }
                    if (addTab) {
                        ((WpDocument) this.host).applyAttributes(positions[(pageNumber ? 6 : 3) * i], 1L, tabAttr);
                    }
                }
                int linkCount = objectLinks.size();
                if (linkCount > 0) {
                    for (int a = 1; a < linkCount; a += 2) {
                        objectLinks.set(a, new Integer(this.host.getLayoutCache().insert(((Long) objectLinks.get(a)).longValue(), true)));
                    }
                    for (int a2 = 0; a2 < linkCount; a2 += 2) {
                        ClipItem obj = this.view.getClipBoard().createClipItem(this.view);
                        int nOff = (Integer) objectLinks.get(a2);
                        int nOff2 = (Integer) objectLinks.get(a2 + 1);
                        this.host.setClipData(this.host.getLayoutCache().getPosition(nOff), 1L, obj);
                        this.host.setClipAt(this.host.getLayoutCache().getPosition(nOff2), obj);
                        this.host.getLayoutCache().removeMark(nOff);
                        this.host.getLayoutCache().removeMark(nOff2);
                    }
                }
                if (!complete) {
                    long endPos = charRef.getEnd(this.host);
                    long startPos = charRef.getStart(this.host);
                    ISolidObject[] spElems = ((CommentSorter) this.host.getHandler(3)).getObjectsInRange(startPos, endPos + 1L);
                    char endChar = this.host.getCharAt(endPos);
                    if (ShortPairTable.lookup(this.host.getLeafElement(endPos).getRawAttributes(this.host), -10) < 0 && endPos + 1L < this.host.getAreaLength(endPos)
                            && (endChar == '\n' || endChar == '\u0007')) {
                        if (spElems != null) {
                            this.host.removeText(endPos + 2L, 1L);
                        } else {
                            this.host.removeText(endPos, 1L);
                        }
                    }
                }
                if (this.pendingFix) {
                    long en3 = charRef.getEnd(this.host);
                    if (en3 + 2L < ViewUtil.getStoryEnd(tp, en3)) {
                        this.host.removeText(en3 + 2L, 1L);
                    }
                    this.pendingFix = false;
                }
                boolean dto = true;
                if (((ShapeElement) entryList.get(entryCount - 2)).readEnd(this.host) < charRef.getStart(this.host)) {
                    dto = false;
                }
                // after relayout, page numbers that changed are written again
                if (pageNumber && dto) {
                    updateProgress();
                    for (int j = 0; j < pairCount; j++) {
                        ShapeElement tocLink2 = (ShapeElement) entryList.get(2 * j);
                        CellRef cap = this.host.getSectionAt(tocLink2.readStart(this.host)).getCellRef();
                        if (j == 0 || caption != null && caption != cap) {
                            caption = cap;
                            nf = ((AttrStyleManager) aT).getPageNumberFormat(caption);
                            captionNumber = FieldCodeUtil.getNumberFormat(nf.getFormatSwitch());
                        }
                        String bmName = buildPageRefText(tp, tocLink2, nf, captionNumber);
                        String refVal = (String) pageTexts.get(j);
                        if (!refVal.equals(bmName)) {
                            this.host.replaceString(fields[2 * j + 1].getContentStart(this.host), refVal.length(), bmName);
                        }
                    }
                }
                return;
            }
            this.host.removeText(pos2, 1L);
            insertTocParagraph(this.host, charRef, charRef.getEnd(this.host), hiddenAttr, complete);
            if (!EditorHelper.isCompatMode(this.host)) {
                aT.setBold(textAttr, true);
            }
            textAttr.removeAttribute(-304);
            textAttr.removeAttribute(-294);
            textAttr.removeAttribute(-287);
            this.host.insertString(pos2, "\u9519\u8bef! \u672a\u627e\u5230\u76ee\u5f55\u9879.", textAttr);
            this.host.applyAttributes(pos2, 1L, 0);
            short[] resetAttrs = new short[3];
            resetAttrs[0] = -9;
            AttributeSet2 resetSet = new AttributeSet2(resetAttrs);
            this.host.setParagraphAttributes(pos2, 1L, resetSet);
            if (this.enabled && this.host.getCharAt(charRef.getEnd(this.host)) == '\n') {
                this.host.removeText(charRef.getEnd(this.host), 1L);
            }
            if (isNewLine) {
                this.host.removeText(charRef.getContentStart(this.host), 1L);
            }
            this.enabled = true;
            int startMark = this.host.getLayoutCache().insert(charRef.getStart(this.host), false);
            int endMark = this.host.getLayoutCache().insert(charRef.getEnd(this.host), true);
            RangeUtil.invalidateRange(this.host, startMark, endMark);
            this.host.getLayoutCache().removeMark(startMark);
            this.host.getLayoutCache().removeMark(endMark);
        } finally {
            this.enabled = true;
            ContentControls.refreshControl(this.host, pos2);
            this.view.setWorking(false);
            AppContext2.setBusy(false);
        }
    }

    private void buildTocSimple(CharInfo charRef, boolean complete) {
        AppContext2.setBusy(true);
        this.view.setWorking(true);
        this.view.progress.start(0, 100, Color.blue, Color.lightGray, "", false, "\u6b63\u5728\u91cd\u65b0\u5206\u9875");
        try {
            CellFormat aT = this.host.getEditor();
            long pos2 = charRef.getContentStart(this.host);
            AttributeSet2 commentAttr = wrapNoSpacing(new AttributeSet2());
            AttributeSet2 textAttr = wrapNoSpacing(new AttributeSet2(this.host.getLeafElement(charRef.getStart(this.host) + 2L).getCellRef(), this.host));
            if (PositionUtil.getStoryOffset(pos2) != 0L) {
                aT.setBold(textAttr, true);
                this.host.insertString(pos2, "错误！脚注、尾注、页眉、页脚、批注或文本框中不允许有目录。", textAttr);
                ContentControls.refreshControl(this.host, pos2);
                return;
            }
            long st = charRef.getStart(this.host);
            charRef.getEnd(this.host);
            AttributeSet2 hiddenAttr = new AttributeSet2();
            aT.setTabPositions(hiddenAttr, new float[]{Float.MIN_VALUE});
            boolean isNewLine = false;
            if (st != this.host.getLeafElement(st).getStartOffset(this.host)) {
                isNewLine = true;
                this.host.insertString(pos2, "\n", new AttributeSet2());
                pos2 += 1L;
            }
            aT.setListId(hiddenAttr, Integer.MIN_VALUE);
            aT.setListLevel(hiddenAttr, (byte) -1);
            this.host.insertString(pos2, "\n", new AttributeSet2());
            this.host.setParagraphAttributes(pos2, 1L, hiddenAttr);
            if (!complete) {
                long endPos = charRef.getEnd(this.host);
                char endChar = this.host.getCharAt(endPos);
                if (endPos + 1L < this.host.getAreaLength(endPos) && (endChar == '\n' || endChar == '\u0007')) {
                    this.host.setParagraphAttributes(pos2 + 1L, 1L, hiddenAttr);
                }
            }
            TextRun tocPara = this.host.getLeafElement(pos2);
            ListUtil.clearNumbering(tocPara, null, 8);
            String code = FieldCodeUtil.getFieldCode(this.host, charRef);
            Vector entryList = null;
            int entryCount = 0;
            int pairCount = 0;
            if (code != null) {
                entryList = collectCaptionEntries(code, charRef);
                entryCount = entryList.size();
                pairCount = entryCount / 2;
            }
            if (pairCount > 0) {
                boolean pageNumber = FieldCodeUtil.hasPageNumbers(code);
                boolean addTab = FieldCodeUtil.hasTabLeader(code);
                TextEditor tp = EditorHelper.getActiveEditor(this.view);
                String separator = "";
                Vector pageTexts = new Vector<>();
                if (pageNumber) {
                    separator = addTab ? "\t" : " ";
                }
                long[] positions = new long[pairCount * 3 * (FieldCodeUtil.hasPageNumbers(code) ? 2 : 1)];
                Vector pieces = new Vector<>();
                Vector pieceAttrs = new Vector<>();
                Vector objectLinks = new Vector<>();
                AttributeSet2 normalAttr = wrapSpacing(new AttributeSet2());
                long templatePos = pos2;
                int absIndex = 0;
                CellRef caption = null;
                int captionNumber = -1;
                NumberingStyle nf = null;
                ArrayList numbering = new ArrayList<>();
                for (int entryIndex = 0; entryIndex < entryCount; entryIndex += 2) {
                    String closing = "";
                    ShapeElement tocLink = (ShapeElement) entryList.get(entryIndex);
                    positions[absIndex] = templatePos;
                    String forward = new StringBuilder("Hyperlink \\l \"").append(tocLink.getName()).append("\"").toString();
                    long textStart = templatePos + (forward.length() + 2);
                    positions[absIndex + 1] = textStart;
                    pieces.add("{".concat(forward).concat("|"));
                    pieceAttrs.add(normalAttr);
                    long textEnd = textStart + appendEntries(textStart, tocLink, pieces, pieceAttrs, objectLinks, true, numbering);
                    if (pageNumber) {
                        long refStart = textEnd + separator.length();
                        pieces.add(separator);
                        pieceAttrs.add(commentAttr);
                        positions[absIndex + 3] = refStart;
                        String forward2 = new StringBuilder("PageRef ").append(tocLink.getName()).append(" \\h").toString();
                        long refTextStart = refStart + (forward2.length() + 2);
                        positions[absIndex + 4] = refTextStart;
                        pieces.add("{".concat(forward2).concat("|"));
                        pieceAttrs.add(normalAttr);
                        CellRef curSec = this.host.getSectionAt(tocLink.readStart(this.host)).getCellRef();
                        if (entryIndex == 0 || caption != null && caption != curSec) {
                            caption = curSec;
                            nf = ((AttrStyleManager) aT).getPageNumberFormat(caption);
                            captionNumber = FieldCodeUtil.getNumberFormat(nf.getFormatSwitch());
                        }
                        String pageText = buildPageRefText(tp, tocLink, nf, captionNumber);
                        long refTextEnd = refTextStart + pageText.length();
                        pieces.add(pageText);
                        pieceAttrs.add(commentAttr);
                        pageTexts.add(pageText);
                        closing = "}";
                        textEnd = refTextEnd + 1L;
                        positions[absIndex + 5] = textEnd;
                    }
                    templatePos = textEnd + 1L;
                    String end = closing.concat("}");
                    positions[absIndex + 2] = templatePos;
                    pieces.add(end);
                    pieceAttrs.add(normalAttr);
                    absIndex += pageNumber ? 6 : 3;
                    if (entryIndex != entryCount - 2) {
                        pieces.add("\n");
                        pieceAttrs.add(commentAttr);
                        templatePos += 1L;
                    }
                }
                this.trimText = true;
                String[] contents = (String[]) pieces.toArray(new String[0]);
                this.host.insertStrings(pos2, contents, PositionUtil.computeLengths(contents), (CellRef[]) pieceAttrs.toArray(new AttributeSet2[0]));
                CharInfo[] fields = ((FieldManager) this.host.getHandler(5)).createChildFields(charRef, positions, pageNumber ? new int[]{66, 71} : new int[]{66});
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i].getType() == 66) {
                        fields[i].setDisplayMode(1);
                    }
                }
                AttributeSet2 tabAttr = new AttributeSet2();
                short[] tabPosCL = null;
                if (addTab) {
                    tabPosCL = SprmUtil.createTabStop(getTextWidth(pos2), 2, FieldCodeUtil.getTabLeader(code));
                }
                for (int i = 0; i < pairCount; i++) {
                    int insLevel = aT.findStyleIndex((Integer) entryList.get(2 * i + 1));
                    ((WpDocument) this.host).setParagraphAttributes(positions[(pageNumber ? 6 : 3) * i], 1L, insLevel);
                    Object[] sp = numbering.size() < 1 ? null : (Object[]) numbering.get(i);
                    ShapeElement en2 = (ShapeElement) entryList.get(2 * i);
                    if (addTab) {
                        tabPosCL = SprmUtil.createTabStop(getTextWidth(pos2), 2, FieldCodeUtil.getTabLeader(code));
                    }
                    if (sp != null) {
                        ListLevel pFormat = (ListLevel) sp[2];
                        byte followChar = pFormat.getFollowChar();
                        long entryStart = this.host.getPosition(en2.getStart());
                        TextRun entryPara = this.host.getLeafElement(entryStart);
                        if (pFormat != null) {
                            short[] tabPos = aT.getData(insLevel);
                            if (StyleUtil.getValue(tabPos, 145) == Integer.MIN_VALUE) {
                                if (followChar == 0) {
                                    float tabStop;
                                    if (!pFormat.hasTabPosition()) {
                                        tabStop = pFormat.getTextIndent() - aT.getMeasure(entryPara.getCellRef());
                                    } else {
                                        tabStop = pFormat.getTabPosition();
                                    }
                                    if (tabPosCL == null) {
                                        short[] tabs = aT.getTabs(tocPara);
                                        tabPosCL = tabs == null ? null : (short[]) tabs.clone();
                                    }
                                    tabPosCL = SprmUtil.addTabStop(tabPosCL, tabStop, 6, 0);
                                }
                            } else {
                                tabPosCL = aT.getStyleTabs(tabPos);
                            }
                        }
                    }
                    if (tabPosCL != null) {
                        aT.setTabs(tabAttr, tabPosCL);
                    }
                    if (addTab) {
                        ((WpDocument) this.host).applyAttributes(positions[(pageNumber ? 6 : 3) * i], 1L, tabAttr);
                    }
                }
                int linkCount = objectLinks.size();
                if (linkCount > 0) {
                    for (int a = 1; a < linkCount; a += 2) {
                        objectLinks.set(a, new Integer(this.host.getLayoutCache().insert(((Long) objectLinks.get(a)).longValue(), true)));
                    }
                    for (int a2 = 0; a2 < linkCount; a2 += 2) {
                        ClipItem obj = this.view.getClipBoard().createClipItem(this.view);
                        int nOff = (Integer) objectLinks.get(a2);
                        int nOff2 = (Integer) objectLinks.get(a2 + 1);
                        this.host.setClipData(this.host.getLayoutCache().getPosition(nOff), 1L, obj);
                        this.host.setClipAt(this.host.getLayoutCache().getPosition(nOff2), obj);
                        this.host.getLayoutCache().removeMark(nOff);
                        this.host.getLayoutCache().removeMark(nOff2);
                    }
                }
                if (!complete) {
                    long endPos = charRef.getEnd(this.host);
                    long startPos = charRef.getStart(this.host);
                    ISolidObject[] spElems = ((CommentSorter) this.host.getHandler(3)).getObjectsInRange(startPos, endPos + 1L);
                    char endChar = this.host.getCharAt(endPos);
                    if (ShortPairTable.lookup(this.host.getLeafElement(endPos).getRawAttributes(this.host), -10) < 0 && endPos + 1L < this.host.getAreaLength(endPos)
                            && (endChar == '\n' || endChar == '\u0007')) {
                        if (spElems != null) {
                            this.host.removeText(endPos + 2L, 1L);
                        } else {
                            this.host.removeText(endPos, 1L);
                        }
                    }
                }
                boolean dto = true;
                if (((ShapeElement) entryList.get(entryCount - 2)).readEnd(this.host) < charRef.getStart(this.host)) {
                    dto = false;
                }
                if (pageNumber && dto) {
                    updateProgress();
                    for (int j = 0; j < pairCount; j++) {
                        ShapeElement tocLink2 = (ShapeElement) entryList.get(2 * j);
                        CellRef cap = this.host.getSectionAt(tocLink2.readStart(this.host)).getCellRef();
                        if (j == 0 || caption != null && caption != cap) {
                            caption = cap;
                            nf = ((AttrStyleManager) aT).getPageNumberFormat(caption);
                            captionNumber = FieldCodeUtil.getNumberFormat(nf.getFormatSwitch());
                        }
                        String bmName = buildPageRefText(tp, tocLink2, nf, captionNumber);
                        String refVal = (String) pageTexts.get(j);
                        if (!refVal.equals(bmName)) {
                            this.host.replaceString(fields[2 * j + 1].getContentStart(this.host), refVal.length(), bmName);
                        }
                    }
                }
            } else {
                this.host.removeText(pos2, 1L);
                aT.setBold(textAttr, true);
                textAttr.removeAttribute(-304);
                this.host.insertString(pos2, "\u672a\u627e\u5230\u56fe\u8868\u76ee\u5f55\u9879.", textAttr);
                if (isNewLine) {
                    this.host.removeText(charRef.getContentStart(this.host), 1L);
                }
            }
            ContentControls.refreshControl(this.host, pos2);
        } finally {
            this.view.setWorking(false);
            AppContext2.setBusy(false);
        }
    }

    private int appendEntries(long start, ShapeElement entry, Vector texts, Vector attrs, Vector objectLinks, boolean keepBold, ArrayList listInfos) {
        int skipIndex = -1;
        int length = 0;
        CellFormat format = this.host.getEditor();
        long entryStart = this.host.getPosition(entry.getStart());
        TextRun para = this.host.getLeafElement(entryStart);
        TextRun[] runs = Searcher.getRuns(this.host, entryStart, this.host.getPosition(entry.getEnd()) - entryStart);
        Object[] listInfo = getListInfo(para);
        boolean useList = true;
        if (listInfo != null) {
            useList = format.getAttrValue(((ListLevel) listInfo[2]).getAttrs(), -294) != 1;
        }
        if (useList) {
            listInfos.add(listInfo);
        }
        byte followChar = 2;
        if (listInfo != null && useList) {
            texts.add((String) listInfo[0]);
            short[] attrArray = SprmUtil.remove(SprmUtil.remove(SprmUtil.remove(SprmUtil.remove(((CellRef) listInfo[1]).getRawAttributes(this.host), 51), 151), 150), 215);
            ((AttributeSet2) listInfo[1]).setAttrs(attrArray);
            attrs.add(wrapNoSpacing((AttributeSet2) listInfo[1]));
            length += ((String) listInfo[0]).length();
            followChar = ((ListLevel) listInfo[2]).getFollowChar();
        }
        boolean first = true;
        if (runs != null) {
            resetFilter();
            for (int i = 0; i < runs.length; i++) {
                TextRun run = runs[i];
                int kind = format.getRunKind(run.getCellRef());
                if (kind != 10001 && kind != 10002 && kind != 10003 && kind != 10005 && kind != 10006) {
                    if (!format.isHiddenText(run.getCellRef(), para, this.layoutInfo, false) && ShortPairTable.lookup(run.getAttrs(), 16659) <= 0 && !format.isDeleted(run.getCellRef())) {
                        int[] fieldInfo = format.getFieldInfo(run.getCellRef());
                        if (fieldInfo == null || format.getFieldCodeState(fieldInfo, 0) != 2) {
                            int builtinId = format.getBuiltinId(format.getData(format.getStyleIndex(run)));
                            if (builtinId != 38 && builtinId != 42) {
                                ISolidObject object = ShapeLookup.findObject(this.host, format.getObjectIndex(run.getCellRef()));
                                if (object != null) {
                                    if (object.getLayoutType() == 6) {
                                        if (first && listInfo != null) {
                                            if (followChar == 0) {
                                                texts.add("\t");
                                            } else if (followChar == 1) {
                                                texts.add(" ");
                                            }
                                            if (followChar == 0 || followChar == 1) {
                                                attrs.add(wrapNoSpacing(new AttributeSet2()));
                                                length++;
                                            }
                                        }
                                        long anchor = Math.max(entryStart, para.getStartOffset(this.host));
                                        for (int j = 0; j < i; j++) {
                                            anchor += runs[j].getLength(this.host);
                                        }
                                        // inline object: remember its source offset and the target offset to copy it later
                                        objectLinks.add(new Integer(this.host.getLayoutCache().insert(anchor, true)));
                                        objectLinks.add(new Long(start + length));
                                        first = false;
                                    }
                                } else {
                                    char[] chars = cleanChars(((FrameEdge) run).copyChars());
                                    if (first && chars.length > 0) {
                                        chars = trimLeading(chars);
                                    }
                                    if (chars.length > 0) {
                                        if (first && listInfo != null) {
                                            if (followChar == 0) {
                                                texts.add("\t");
                                            }
                                            if (followChar == 0) {
                                                attrs.add(wrapNoSpacing(new AttributeSet2()));
                                                length++;
                                            }
                                        }
                                        first = false;
                                        String text = new String(chars);
                                        AttributeSet2 runAttr = cleanEntryAttributes(new AttributeSet2(run.getCellRef(), this.host), para);
                                        if (kind == 10004) {
                                            runAttr.removeAttribute(16744);
                                        }
                                        BorderInfo border = ((AttrStyleManager) format).getBorder(runAttr);
                                        if (border != null) {
                                            BorderInfo copy = (BorderInfo) border.clone();
                                            ((AttrStyleManager) format).setBorder(runAttr, copy);
                                        }
                                        if (!this.trimText) {
                                            if (i != skipIndex) {
                                                text = "";
                                            }
                                            text = text.trim();
                                        }
                                        if (i == runs.length - 1) {
                                            int textLength = text.length();
                                            for (; textLength > 0 && text.charAt(textLength - 1) == ' '; text = text.substring(0,
                                                    textLength - 1), textLength--) {}
                                        }
                                        if (keepBold && format.isBold(run, para)) {
                                            format.setBold(runAttr, true);
                                        }
                                        if (format.isItalic(run, para)) {
                                            format.setItalic(runAttr, format.isItalic(run, para));
                                        }
                                        texts.add(text);
                                        attrs.add(wrapNoSpacing(runAttr));
                                        length += text.length();
                                    }
                                }
                            }
                        }
                    } else if (String.valueOf(((FrameEdge) run).getChars()).trim().equals("}") && !this.trimText) {
                        int next = i + 1;
                        String following = String.valueOf(((FrameEdge) runs[next]).getChars()).trim();
                        skipIndex = next;
                        for (; following.equals("") && next < runs.length; next++) {
                            following = String.valueOf(((FrameEdge) runs[next]).getChars()).trim();
                            skipIndex = next;
                        }
                    }
                }
            }
            return length;
        }
        return length;
    }

    private String buildPageRefText(TextEditor editor, ShapeElement entry, NumberingStyle format, int numberFormat) {
        long start = entry.readStart(this.host);
        String text = FieldCodeUtil.formatNumber(numberFormat, LayoutUtils.getPageNumberAt(editor, start, false, 10));
        if (format != null && format.hasChapter()) {
            text = PageNumberUtil.formatPageNumber(start, format, (AttrStyleManager) this.host.getEditor(), text, this.host, null);
        }
        return text;
    }

    private Object[] getListInfo(TextRun para) {
        AttrStyleManager manager = (AttrStyleManager) this.host.getEditor();
        int listId = manager.getListId(para);
        if (listId >= 0) {
            byte level = manager.getListLevel(para);
            int[] overrides = manager.getListOverrides(para, level);
            Object numberText = ListUtil.getNumberText(this.host, listId, level, manager.getListFormat(para, level), false, overrides);
            if (numberText != null) {
                Object[] info = new Object[3];
                if (numberText instanceof String) {
                    if (((String) numberText).length() <= 0) {
                        return null;
                    }
                    ListLevel listLevel = ListUtil.getListLevel(this.host, listId, level);
                    info[0] = numberText;
                    if (listLevel != null && listLevel.getFollowChar() != 0) {
                        info[0] = ((String) info[0]).concat(" ");
                    }
                    info[1] = cleanEntryAttributes(ListUtil.getNumberAttributes(this.host, para, listLevel), para.getCellRef());
                    info[2] = listLevel;
                } else if (numberText instanceof Image) {
                    // picture bullets are shown as a Wingdings bullet
                    info[0] = String.valueOf('l');
                    AttributeSet2 bulletAttr = new AttributeSet2();
                    manager.setCharset(bulletAttr, 0);
                    manager.setFontName(bulletAttr, "Wingdings");
                    info[1] = bulletAttr;
                    info[2] = ListUtil.getListLevel(this.host, listId, level);
                }
                return info;
            }
        }
        return null;
    }

    private AttributeSet2 cleanEntryAttributes(AttributeSet2 attr, CellRef paraAttr) {
        AttrStyleManager manager = (AttrStyleManager) this.host.getEditor();
        int styleIndex = manager.getStyleIndex(attr);
        if (styleIndex >= 0) {
            short[] merged = manager.getData(styleIndex);
            short[] baseAttrs;
            for (int base = manager.getAttrValueOf(attr, -307); base != Integer.MIN_VALUE; base = manager.getAttrValue(baseAttrs, -307)) {
                baseAttrs = manager.getData(base);
                merged = SprmUtil.merge(baseAttrs, merged);
            }
            attr.setAttrs(SprmUtil.merge(merged, attr.getRawAttributes(this.host)));
            manager.setStyleIndex(attr, -1);
        }
        attr.removeAttribute(-304);
        attr.removeAttribute(-302);
        attr.removeAttribute(-303);
        attr.removeAttribute(-301);
        attr.removeAttribute(32728);
        attr.removeAttribute(-294);
        if (manager.getLanguage(attr) == manager.getLanguage(paraAttr)) {
            attr.removeAttribute(107);
        }
        attr.removeAttribute(-306);
        if (manager.getFieldInfo(attr) != null) {
            manager.setFieldInfo(attr, null);
            SprmUtil.setAttribute(attr, 16362, Integer.MIN_VALUE);
        }
        attr.removeAttribute(16742);
        attr.removeAttribute(16744);
        return attr;
    }

    public float getTextWidth(long pos) {
        AttrStyleManager manager = (AttrStyleManager) this.host.getEditor();
        CellRef sectionAttr = this.host.getSectionAt(pos).getCellRef();
        float width = 0.0F;
        TextRun cell = this.host.getLeafElement(pos);
        if (manager.getFrame(cell) != null) {
            FrameSize size = manager.getFrameSize(cell);
            int flow = manager.getTextFlow(cell);
            if ((flow == 0 || flow == 4) && size.getWidthFlag() != 0) {
                return size.getWidth();
            }
            if (size.getHeightFlag() != 0) {
                return size.getHeight();
            }
        }
        if (manager.getColumnCount(sectionAttr) > 1) {
            return manager.getColumnWidths(sectionAttr)[0];
        }
        short[] pageSetup = manager.getPageSetup(sectionAttr);
        int flow = manager.getTextFlow(sectionAttr);
        short[] margins = manager.getPageMargins(sectionAttr);
        float pageSize;
        float marginBefore;
        float marginAfter;
        if (flow != 0 && flow != 4) {
            pageSize = manager.getPageHeight(pageSetup);
            marginBefore = manager.getTopMargin(margins);
            marginAfter = manager.getBottomMargin(margins);
        } else {
            pageSize = manager.getPageWidth(pageSetup);
            marginBefore = manager.getLeftMargin(margins);
            marginAfter = manager.getRightMargin(margins);
        }
        float gutter = 0.0F;
        if (manager.getGutterPosition((CellRef) this.host) == 0) {
            gutter = manager.getGutter(margins);
        }
        return pageSize - marginBefore - marginAfter - gutter;
    }

    private Vector collectHeadingEntries(String code, CharInfo charRef) {
        long tocEnd = charRef.getEnd(this.host);
        AttrStyleManager manager = (AttrStyleManager) this.host.getEditor();
        Vector entries = new Vector<>();
        int[] levels = FieldCodeUtil.getOutlineLevels(code);
        String[] styleLevels = buildStyleLevelTable(levels, FieldCodeUtil.getStyleLevels(code), manager);
        boolean useOutline = FieldCodeUtil.hasSwitch(code, "\\u", true);
        int counter = 0;
        int step = 1;
        int index = 0;
        resetFilter();
        long docLength = this.host.getAreaLength(0L);
        ParagraphIterator iterator = this.host.getParagraphIterator(0L);
        ParagraphIterator last = iterator;
        while (iterator != null && iterator.getPosition() < docLength - 1L) {
            TextRun para = iterator.current();
            iterator = iterator.next();
            last = iterator != null ? iterator : last;
            if (para.getLength(this.host) == 1L && DocUtil.isCellEnd(para.getStartOffset(this.host), this.host)
                    || para.getStartOffset(this.host) >= charRef.getStart(this.host) && para.getEndOffset(this.host) <= charRef.getEnd(this.host)) {
                continue;
            }
            CellRef paraAttr = para.getCellRef();
            int level = manager.getOutlineLevel(para);
            int styleLevel = manager.getStyleOutlineLevel(manager.getData(manager.getStyleIndex(para)));
            String styleName = manager.getStyleName(manager.getStyleIndex(paraAttr));
            boolean handled = false;
            int size = entries.size();
            if (styleLevel != level && styleLevel >= 1 && styleLevel <= 9) {
                level = styleLevel;
            }
            if (useOutline && Arrays.binarySearch(levels, level) >= 0) {
                if (levels != null) {
                    if (addEntry(para, entries, tocEnd, code) != -1L && size != entries.size()) {
                        int tocLevel = levels != null ? levels[Arrays.binarySearch(levels, level)] : level;
                        entries.add(new Integer(getTocStyleIndex(tocLevel)));
                    }
                    handled = true;
                }
            } else if (indexOfStyle(styleLevels, styleName) >= 0) {
                addEntry(para, entries, tocEnd, code);
                if (size != entries.size()) {
                    int intValue;
                    try {
                        intValue = Integer.valueOf(styleLevels[indexOfStyle(styleLevels, styleName) + 1]);
                    } catch (NumberFormatException e) {
                        intValue = 1;
                    }
                    entries.add(new Integer(getTocStyleIndex(intValue)));
                }
                handled = true;
            }
            if (!handled) {
                TextRun[] runs = Searcher.getRuns(this.host, para);
                for (int i = 0; i < runs.length; i++) {
                    ISolidObject object = ShapeLookup.findObject(this.host, manager.getObjectIndex(runs[i].getCellRef()));
                    if (object != null && object.getDataByPointer() instanceof TextContent && object.getLayoutType() != 6) {
                        SubDocument body = ((TextContent) object.getDataByPointer()).getBody();
                        ParagraphIterator inner = ParagraphIterator.forBody(this.host, body);
                        ParagraphIterator innerLast = inner;
                        while (inner != null) {
                            TextRun innerPara = inner.current();
                            inner = inner.next();
                            innerLast = inner != null ? inner : innerLast;
                            if (innerPara.getLength(this.host) == 1L && DocUtil.isCellEnd(innerPara.getStartOffset(this.host), this.host)) {
                                continue;
                            }
                            size = entries.size();
                            int innerLevel = manager.getOutlineLevel(innerPara);
                            if (levels != null && Arrays.binarySearch(levels, innerLevel) >= 0) {
                                addEntry(innerPara, entries, tocEnd, code);
                                if (size != entries.size()) {
                                    int tocLevel = levels != null ? levels[Arrays.binarySearch(levels, innerLevel)] : innerLevel;
                                    entries.add(new Integer(getTocStyleIndex(tocLevel)));
                                }
                            }
                        }
                        ParagraphIterator.release(innerLast);
                    }
                }
                String firstStyle = "";
                for (int i = 0; i < runs.length; i++) {
                    if (!manager.isHiddenText(runs[i].getCellRef(), para.getCellRef(), this.layoutInfo, false) && String.valueOf(((FrameEdge) runs[i]).getChars()).trim().length() > 0) {
                        firstStyle = manager.getStyleName(manager.getStyleIndex(runs[i].getCellRef()));
                        break;
                    }
                }
                if (indexOfStyle(styleLevels, firstStyle) >= 0) {
                    addStyledRange(para, entries, firstStyle);
                    if (size != entries.size()) {
                        int intValue;
                        try {
                            intValue = Integer.valueOf(styleLevels[indexOfStyle(styleLevels, firstStyle) + 1]);
                        } catch (NumberFormatException e) {
                            intValue = 1;
                        }
                        entries.add(Integer.valueOf(getTocStyleIndex(intValue)));
                    }
                }
            }
        }
        ParagraphIterator.release(last);
        int count = entries.size();
        Vector bookmarkRequests = new Vector<>();
        for (int i = 0; i < count; i += 2) {
            bookmarkRequests.add(entries.get(i));
            bookmarkRequests.add(Integer.valueOf(2));
        }
        Vector bookmarks = ((MarkManager) this.host.getHandler(0)).createTocMarks(bookmarkRequests);
        for (int i = 0; i < count; i += 2) {
            entries.set(i, bookmarks.get(i / 2));
        }
        return entries;
    }

    public Vector sortByAnchor(TextEditor editor, Vector objects, int from, int to) {
        if (to <= from) {
            return null;
        }
        int middle = from + (to - from) / 2;
        sortByAnchor(editor, objects, from, middle);
        sortByAnchor(editor, objects, middle + 1, to);
        return mergeByAnchor(editor, objects, from, middle, to);
    }

    private Vector mergeByAnchor(TextEditor editor, Vector objects, int from, int middle, int to) {
        int left = from;
        int right = middle + 1;
        Vector copy = new Vector<>();
        for (int i = 0; i < objects.size(); i++) {
            copy.add(i, objects.get(i));
        }
        for (int i = from; i <= to; i++) {
            if (left > middle) {
                objects.set(i, copy.get(right++));
            } else if (right > to) {
                objects.set(i, copy.get(left++));
            } else if (EditorHelper.getAnchorPosition(editor, (ISolidObject) copy.get(left))
                    > EditorHelper.getAnchorPosition(editor, (ISolidObject) copy.get(right))) {
                objects.set(i, copy.get(right++));
            } else {
                objects.set(i, copy.get(left++));
            }
        }
        return objects;
    }

    private Vector collectCaptionEntries(String code, CharInfo charRef) {
        AttrStyleManager manager = (AttrStyleManager) this.host.getEditor();
        Vector entries = new Vector<>();
        String[] labels = parseCaptionSwitches(code);
        int counter = 0;
        resetFilter();
        ISolidObject[] allObjects = new ShapeCollector(this.host).getAllObjects(false);
        Vector textBoxes = new Vector<>();
        TextEditor editor = EditorHelper.getActiveEditor(this.view);
        if (allObjects != null) {
            for (int i = 0; i < allObjects.length; i++) {
                if (allObjects[i].getDataByPointer() instanceof TextContent) {
                    textBoxes.add(allObjects[i]);
                }
                int objectType = allObjects[i].getObjectType();
                ISolidObject[] directChild = allObjects[i].getDirectChild();
                for (int j = 0; directChild != null && j < directChild.length; j++) {
                    if (objectType == 21 && directChild[j] != null && directChild[j].getDataByPointer() instanceof TextContent) {
                        textBoxes.add(directChild[j]);
                    }
                }
            }
        }
        if (textBoxes.size() > 1) {
            textBoxes = sortByAnchor(editor, textBoxes, 0, textBoxes.size() - 1);
        }
        long docLength = this.host.getAreaLength(0L);
        ParagraphIterator iterator = this.host.getParagraphIterator(0L);
        ParagraphIterator last = iterator;
        while (iterator != null && iterator.getPosition() < docLength) {
            TextRun para = iterator.current();
            // captions inside text boxes anchored in this paragraph come first
            for (int i = 0; i < textBoxes.size(); i++) {
                ISolidObject object = (ISolidObject) textBoxes.get(i);
                long anchor = EditorHelper.getAnchorPosition(editor, object);
                if (anchor >= para.getStartOffset(this.host) && anchor < para.getEndOffset(this.host)) {
                    SubDocument body = ((TextContent) object.getDataByPointer()).getBody();
                    ParagraphIterator inner = ParagraphIterator.forBody(this.host, body);
                    ParagraphIterator innerLast = inner;
                    while (inner != null) {
                        TextRun innerPara = inner.current();
                        inner = inner.next();
                        innerLast = inner != null ? inner : innerLast;
                        if (innerPara.getLength(this.host) == 1L && DocUtil.isCellEnd(innerPara.getStartOffset(this.host), this.host)) {
                            continue;
                        }
                        String styleName = manager.getStyleName(manager.getStyleIndex(innerPara.getCellRef()));
                        int size = entries.size();
                        if (this.keyword.equals("") && indexOfStyle(labels, styleName) >= 0) {
                            addEntry(innerPara, entries, charRef.getEnd(this.host), code);
                        } else if (matchesCaptionLabel(this.keyword, innerPara, this.trimText)) {
                            addEntry(innerPara, entries, charRef.getEnd(this.host), code);
                        }
                        if (size != entries.size()) {
                            entries.add(Integer.valueOf(35));
                        }
                    }
                    ParagraphIterator.release(innerLast);
                }
            }
            iterator = iterator.next();
            last = iterator != null ? iterator : last;
            if (para.getLength(this.host) != 1L || !DocUtil.isCellEnd(para.getStartOffset(this.host), this.host)) {
                String styleName = manager.getStyleName(manager.getStyleIndex(para.getCellRef()));
                int size = entries.size();
                if (this.keyword.equals("") && indexOfStyle(labels, styleName) >= 0) {
                    if (allObjects != null && allObjects.length > 0) {
                        for (int i = 0; i < allObjects.length; i++) {
                            long anchor = EditorHelper.getAnchorPosition(editor, allObjects[i]);
                            if (anchor >= para.getStartOffset(this.host) && anchor < para.getEndOffset(this.host)) {
                                this.collectingChildren = true;
                            }
                        }
                    }
                    addEntry(para, entries, charRef.getEnd(this.host), code);
                } else if (matchesCaptionLabel(this.keyword, para, this.trimText)) {
                    long tocEnd = charRef.getEnd(this.host);
                    long start = para.getStartOffset(this.host);
                    if (start + 1L == tocEnd) {
                        start += 1L;
                    }
                    addEntryRange(para, entries, start, code, charRef);
                }
                if (size != entries.size()) {
                    entries.add(Integer.valueOf(35));
                }
                this.collectingChildren = false;
            }
        }
        ParagraphIterator.release(last);
        int count = entries.size();
        Vector bookmarkRequests = new Vector<>();
        for (int i = 0; i < count; i += 2) {
            bookmarkRequests.add(entries.get(i));
            bookmarkRequests.add(Integer.valueOf(2));
        }
        Vector bookmarks = ((MarkManager) this.host.getHandler(0)).createTocMarks(bookmarkRequests);
        for (int i = 0; i < count; i += 2) {
            entries.set(i, bookmarks.get(i / 2));
        }
        return entries;
    }

    private String[] buildStyleLevelTable(int[] levels, String[][] styleLevels, AttrStyleManager manager) {
        Vector table = new Vector<>();
        if (levels != null) {
            String[] names = new String[levels.length];
            for (int i = 0; i < levels.length; i++) {
                names[i] = getHeadingStyleName(levels[i], manager);
                table.add(names[i]);
                table.add(String.valueOf(levels[i]));
            }
            if (names.length > 0) {
                // styles based on a heading style take the heading's level
                String[] allStyles = manager.getStyleNames();
                for (int i = 0; i < allStyles.length; i++) {
                    for (int index = manager.getStyleIndex(new AttributeSet2(manager.getStyleAttrsByName(allStyles[i]))); index >= 0; index = manager.getStyleIndex(new AttributeSet2(manager.getData(index)))) {
                        if (Arrays.binarySearch(names, manager.getStyleName(index)) >= 0) {
                            for (int j = 0; j < table.size(); j += 2) {
                                if (((String) table.get(j)).equals(manager.getStyleName(index))) {
                                    table.add(allStyles[i]);
                                    table.add((String) table.get(j + 1));
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        if (styleLevels != null) {
            for (int i = 0; i < styleLevels.length; i++) {
                table.add(styleLevels[i][0].trim());
                table.add(styleLevels[i][1].trim());
            }
        }
        if (table.size() < 1) {
            for (int i = 1; i <= 9; i++) {
                table.add(getHeadingStyleName(i, manager));
                table.add(String.valueOf(i));
            }
        }
        return (String[]) table.toArray(new String[1]);
    }

    private String[] parseCaptionSwitches(String code) {
        Vector labels = new Vector<>();
        String lower = code.toLowerCase();
        this.keyword = "";
        this.trimText = true;
        int indexOf = lower.indexOf(" \\t");
        if (indexOf != -1) {
            String rest = code.substring(indexOf + 5);
            labels.add(rest.substring(0, rest.indexOf("\"")));
            labels.add("1");
            return (String[]) labels.toArray(new String[1]);
        }
        int indexOf1 = lower.indexOf(" \\a");
        if (indexOf1 != -1) {
            this.trimText = false;
            String rest = code.substring(indexOf1 + 5);
            this.keyword = rest.substring(0, rest.indexOf("\""));
            labels.add("\u9898\u6ce8");
            labels.add("1");
            return (String[]) labels.toArray(new String[1]);
        }
        int indexOf2 = lower.indexOf(" \\c");
        if (indexOf2 != -1) {
            String rest = code.substring(indexOf2 + 5);
            this.keyword = rest.substring(0, rest.indexOf("\""));
            labels.add("\u9898\u6ce8");
            labels.add("1");
        }
        return (String[]) labels.toArray(new String[1]);
    }

    private int indexOfStyle(String[] table, String styleName) {
        if (table != null && table.length > 0) {
            for (int i = 0; i < table.length; i += 2) {
                if (table[i].equalsIgnoreCase(styleName)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    private long addEntry(TextRun para, Vector entries, long tocEnd, String code) {
        return addEntryRange(para, entries, tocEnd, code, null);
    }

    private long addEntryRange(TextRun para, Vector entries, long tocEnd, String code, CharInfo charRef) {
        long start = para.getStartOffset(this.host);
        String paraText = collectParagraphText(this.host, para, entries, code, tocEnd);
        String text = TextUtil.normalize(new String(cleanChars(paraText.toCharArray())));
        AttrStyleManager manager = (AttrStyleManager) this.host.getEditor();
        long entryStart = -1L;
        long entryEnd = -1L;
        if (charRef == null) {
            charRef = getTocInRange(tocEnd, tocEnd);
        }
        if (text.length() > 0) {
            entryStart = start;
            entryEnd = para.getEndOffset(this.host) - 1L;
            if (charRef != null && this.host.getLeafElement(charRef.getContentStart(this.host)) == this.host.getLeafElement(entryEnd)) {
                entryEnd = charRef.getStart(this.host);
            }
        } else if (text.length() == 0 && this.collectingChildren) {
            entryStart = start;
            entryEnd = para.getEndOffset(this.host) - 1L;
        } else {
            resetFilter();
            this.helper.reset();
            this.helper.viewOptions = manager.getViewOptions((CellRef) this.host);
            if (!LayoutUtils.isHiddenParagraph(this.host, manager, this.layoutInfo, this.helper, para) && manager.getListId(para) >= 0) {
                TextRun[] runs = Searcher.getRuns(this.host, para);
                long offset = 0L;
                for (int i = 0; i < runs.length && manager.isHiddenText(runs[i].getCellRef(), para.getCellRef(), this.layoutInfo, false); i++) {
                    offset += runs[i].getLength(this.host);
                }
                if (runs.length == 1 && runs[0].getLength(this.host) == 1L && runs[0].getText().charAt(0) == '\f') {
                    entryStart = -1L;
                } else {
                    entryStart = entryEnd = start + offset;
                }
            }
        }
        if (entryStart != -1L) {
            boolean visible = false;
            TextRun[] runs = Searcher.getRuns(this.host, entryStart, entryEnd - entryStart);
            if (runs != null) {
                for (int i = 0; i < runs.length; i++) {
                    TextRun run = runs[i];
                    if (run != null) {
                        int builtinId = manager.getBuiltinId(manager.getData(manager.getStyleIndex(run)));
                        if (builtinId != 38 && builtinId != 42) {
                            visible = true;
                            break;
                        }
                    }
                }
            } else {
                visible = true;
            }
            if (!visible) {
                entryStart = -1L;
            }
        }
        if (entryStart != -1L) {
            long[] range = new long[2];
            range[0] = entryStart;
            range[1] = entryEnd;
            entries.add(range);
        }
        return entryStart;
    }

    private String collectParagraphText(DocumentModel doc, TextRun para, Vector entries, String code, long tocEnd) {
        AttrStyleManager manager = (AttrStyleManager) doc.getEditor();
        CharStyle filter = new CharStyle();
        manager.fillViewOptions((CellRef) doc, filter);
        long start = para.getStartOffset(doc);
        TextRun leaf = doc.getLeafElement(start);
        DoorData container = leaf.getDoorData(doc);
        int index = (int) leaf.getIndexAt(doc, start);
        int childCount = RunTree.getChildCount(container, index);
        String text = "";
        for (int i = 1; i < childCount; i++) {
            int marker = 1;
            TextRun child = RunTree.getChild(container, index, i);
            ISolidObject object = ShapeLookup.findObject(doc, manager.getObjectIndex(child.getCellRef()));
            int[] fieldInfo = manager.getFieldInfo(child.getCellRef());
            if (fieldInfo == null || manager.getFieldCodeState(fieldInfo, 0) != 2) {
                if ((object == null || object != null && object.getLayoutType() == 6)
                        && !manager.isHiddenText(child.getCellRef(), para.getCellRef(), filter, false) && !manager.isDeleted(child.getCellRef())) {
                    text = text.concat(String.valueOf(((FrameEdge) child).getChars()));
                }
                if (object != null && object.getDataByPointer() instanceof TextContent) {
                    ParagraphIterator iterator = ParagraphIterator.forBody(doc, ((TextContent) object.getDataByPointer()).getBody());
                    int[] levels = FieldCodeUtil.getOutlineLevels(code);
                    String[] styleLevels = buildStyleLevelTable(levels, FieldCodeUtil.getStyleLevels(code), manager);
                    ParagraphIterator last = iterator;
                    while (iterator != null) {
                        TextRun inner = iterator.current();
                        iterator = iterator.next();
                        last = iterator != null ? iterator : last;
                        if (inner.getLength(doc) == 1L && DocUtil.isCellEnd(inner.getStartOffset(doc), doc)) {
                            continue;
                        }
                        CellRef innerAttr = inner.getCellRef();
                        int size = entries.size();
                        String styleName = manager.getStyleName(manager.getStyleIndex(innerAttr));
                        int level = manager.getOutlineLevel(inner);
                        if (levels != null && Arrays.binarySearch(levels, level) >= 0) {
                            addEntry(inner, entries, inner.getStartOffset(doc), code);
                            if (size != entries.size()) {
                                Integer tocLevel = levels != null ? levels[Arrays.binarySearch(levels, level)] : level;
                                entries.add(new Integer(getTocStyleIndex(tocLevel.intValue())));
                            }
                            continue;
                        }
                        if (indexOfStyle(styleLevels, styleName) >= 0) {
                            addEntry(inner, entries, tocEnd, code);
                            if (size != entries.size()) {
                                Integer tocLevel;
                                try {
                                    tocLevel = Integer.valueOf(styleLevels[indexOfStyle(styleLevels, styleName) + 1]);
                                } catch (NumberFormatException e) {
                                    tocLevel = 1;
                                }
                                entries.add(new Integer(getTocStyleIndex(tocLevel.intValue())));
                            }
                        }
                    }
                }
            }
        }
        return text;
    }

    private void addStyledRange(TextRun para, Vector entries, String styleName) {
        AttrStyleManager manager = (AttrStyleManager) this.host.getEditor();
        TextRun[] runs = Searcher.getRuns(this.host, para);
        long start = -1L;
        long end = -1L;
        long offset = 0L;
        for (int i = 0; i < runs.length; i++) {
            if (manager.getStyleName(manager.getStyleIndex(runs[i].getCellRef())) != null && manager.getStyleName(manager.getStyleIndex(runs[i].getCellRef())).equals(styleName)) {
                if (start == -1L) {
                    start = this.host.getAreaStart(para.getStartOffset(this.host) + offset);
                }
                end = this.host.getAreaEnd(para.getStartOffset(this.host) + offset);
            } else if (!manager.isHiddenText(runs[i].getCellRef(), para.getCellRef(), this.layoutInfo, false) && String.valueOf(((FrameEdge) runs[i]).getChars()).trim().length() > 0) {
                break;
            }
            offset += runs[i].getLength(this.host);
        }
        if (start != -1L) {
            long first = skipBreaks(start, end);
            long[] range = new long[2];
            range[0] = first;
            range[1] = end;
            entries.add(range);
        }
    }

    private long skipBreaks(long start, long end) {
        for (; start < end; start += 1L) {
            char ch = this.host.getCharAt(start);
            if (ch != '\n' && ch != '\u000b' && ch != '\f' && ch != '\r' && ch != '\u000e' && ch != '\u000f') {
                break;
            }
        }
        return start;
    }

    private char[] cleanChars(char[] chars) {
        int length = chars.length;
        int cut = -1;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            if (c != '\u000b' && c != '\t') {
                if (c != '\n' && c != '\r' && c != '\u0002' && c != '\u0002' && c != '\f' && c != '\u000e'
                        && c != '\u000f') {
                    if (c == '\0') {
                        cut = i;
                        break;
                    }
                } else {
                    if (i != length - 1) {
                        System.arraycopy(chars, i + 1, chars, i, length - 1 - i);
                    }
                    chars[length - 1] = '\0';
                    i--;
                }
            } else {
                chars[i] = ' ';
            }
        }
        if (cut != -1) {
            char[] result = new char[cut];
            System.arraycopy(chars, 0, result, 0, cut);
            chars = result;
        }
        return chars;
    }

    private char[] trimLeading(char[] chars) {
        int first = -1;
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            if (chars[i] != ' ' && chars[i] != '\u3000') {
                first = i;
                break;
            }
        }
        if (first != -1) {
            if (first != 0) {
                char[] result = new char[length - first];
                System.arraycopy(chars, first, result, 0, length - first);
                return result;
            }
            return chars;
        }
        return new char[0];
    }

    private char[] trimTrailing(char[] chars) {
        int last = -1;
        for (int i = chars.length - 1; i >= 0; i--) {
            if (chars[i] != ' ' && chars[i] != '\u3000') {
                last = i;
                break;
            }
        }
        if (last != -1) {
            if (last != chars.length - 1) {
                char[] result = new char[last + 1];
                System.arraycopy(chars, 0, result, 0, last + 1);
                return result;
            }
            return chars;
        }
        return new char[0];
    }

    private int getTocStyleIndex(int level) {
        int styleId;
        switch (level) {
            case 1:
                styleId = 19;
                break;
            case 2:
                styleId = 20;
                break;
            case 3:
                styleId = 21;
                break;
            case 4:
                styleId = 22;
                break;
            case 5:
                styleId = 23;
                break;
            case 6:
                styleId = 24;
                break;
            case 7:
                styleId = 25;
                break;
            case 8:
                styleId = 26;
                break;
            case 9:
                styleId = 27;
                break;
            default:
                styleId = 19;
                break;
        }
        return styleId;
    }

    private String getHeadingStyleName(int level, AttrStyleManager manager) {
        String name = "";
        switch (level) {
            case 1:
                name = manager.getStyleName(manager.findStyleIndex(1));
                break;
            case 2:
                name = manager.getStyleName(manager.findStyleIndex(2));
                break;
            case 3:
                name = manager.getStyleName(manager.findStyleIndex(3));
                break;
            case 4:
                name = manager.getStyleName(manager.findStyleIndex(4));
                break;
            case 5:
                name = manager.getStyleName(manager.findStyleIndex(5));
                break;
            case 6:
                name = manager.getStyleName(manager.findStyleIndex(6));
                break;
            case 7:
                name = manager.getStyleName(manager.findStyleIndex(7));
                break;
            case 8:
                name = manager.getStyleName(manager.findStyleIndex(8));
                break;
            case 9:
                name = manager.getStyleName(manager.findStyleIndex(9));
                break;
            default:
                break;
        }
        return name;
    }

    private long applyTocInsert(long pos, long end, String code) {
        long result = pos;
        TextEditor editor = EditorHelper.getActiveEditor(this.view);
        Caret caret = (Caret) editor.getCaret();
        boolean found = false;
        int foundIndex = 0;
        Vector all = ((FieldManager) this.host.getHandler(5)).allFieldsOfType(86, 0);
        Vector tocs = new Vector<>();
        if (all != null && all.size() > 0) {
            int size = all.size();
            for (int i = 0; i < size; i++) {
                String fieldCode = FieldCodeUtil.getFieldCode(this.host, (CharInfo) all.get(i));
                if (!fieldCode.contains("\\a") && !fieldCode.contains("\\c")) {
                    tocs.add((CharInfo) all.get(i));
                }
            }
        }
        if (tocs != null && tocs.size() > 0) {
            int size = tocs.size();
            for (int i = 0; i < size; i++) {
                CharInfo toc = (CharInfo) tocs.get(i);
                long tocStart = toc.getStart(this.host);
                long tocEnd = toc.getEnd(this.host);
                if (tocStart <= pos && tocStart < end && pos < tocEnd && end < tocEnd || pos <= tocStart && tocEnd <= end) {
                    found = true;
                    foundIndex = i;
                    break;
                }
            }
        }
        CellFormat format = this.host.getEditor();
        if (found) {
            CharInfo toc = (CharInfo) tocs.get(foundIndex);
            long tocStart = toc.getStart(this.host);
            long tocEnd = toc.getEnd(this.host);
            caret.select(tocStart, tocEnd, false);
            int endsWithBreak = this.host.getCharAt(tocEnd) != '\n' && this.host.getCharAt(tocEnd) != '\r' ? 0 : 1;
            if (tocStart <= pos && pos < tocEnd && end <= tocEnd) {
                if (MessageBox.show("q50579") == 0) {
                    deleteTocRange(tocStart, tocEnd - tocStart, toc, editor);
                    result = tocStart;
                } else {
                    if (pos != end) {
                        caret.select(pos, end, false);
                    } else {
                        caret.setDot(pos);
                    }
                    result = -1L;
                }
            } else {
                int choice = MessageBox.show("q60897");
                if (choice == 0) {
                    deleteTocRange(tocStart, tocEnd - tocStart, toc, editor);
                    result = tocStart;
                } else if (choice == 1) {
                    caret.select(pos, end, false);
                    deleteTocRange(pos, end - pos, toc, editor);
                    result = pos;
                } else {
                    caret.select(pos, end, false);
                    result = -1L;
                }
            }
        } else if (tocs != null && tocs.size() != 0) {
            CharInfo toc = findFirstToc();
            long tocStart = toc.getStart(this.host);
            long tocEnd = toc.getEnd(this.host);
            caret.select(tocStart, tocEnd, false);
            caret.refresh();
            int choice = MessageBox.show("q60897");
            if (choice == 0) {
                int endsWithBreak = this.host.getCharAt(tocEnd) != '\n' && this.host.getCharAt(tocEnd) != '\r' ? 0 : 1;
                int flag = 0;
                deleteTocRange(tocStart, tocEnd - tocStart, toc, editor);
                result = tocStart;
            } else if (choice == 1) {
                caret.select(pos, end, false);
                if (!this.enabled) {
                    editor.select(pos, end - pos);
                    CellRef attrs = editor.getDocument().getAttributesAt(pos);
                    if (attrs != null) {
                        this.host.insertString(pos, "\n", attrs);
                    } else {
                        this.host.insertString(pos, "\n", new AttributeSet2());
                    }
                    boolean paraStart = false;
                    TextRun para;
                    if (pos == this.host.getLeafElement(pos).getStartOffset(this.host)) {
                        para = this.host.getLeafElement(pos);
                    } else {
                        if (pos != 0L) {
                            int objectId = format.getObjectIndex(this.host.getLeafElement(pos - 1L).getCellRef());
                            if (objectId != -2) {
                                // step back over anchors of floating objects
                                for (; objectId != -2; objectId = format.getObjectIndex(this.host.getLeafElement(pos - 1L).getCellRef())) {
                                    ISolidObject object = ShapeLookup.findObject(this.host, objectId);
                                    if (object == null || object.getLayoutType() == 6 || object.getHorAlignTo() == 3) {
                                        break;
                                    }
                                    pos -= 1L;
                                    if (pos == 0L) {
                                        break;
                                    }
                                }
                            }
                        }
                        if (pos == this.host.getLeafElement(pos).getStartOffset(this.host)) {
                            paraStart = true;
                            para = this.host.getLeafElement(pos);
                        } else {
                            para = this.host.getLeafElement(pos + 1L);
                            if (para.getLength(this.host) == 1L) {
                                pos += 1L;
                            }
                        }
                    }
                    if (para.getLength(this.host) != 1L) {
                        this.host.insertString(pos, "\n", new AttributeSet2());
                        if (!paraStart) {
                            pos += 1L;
                        }
                    }
                    this.host.applyAttributes(pos, 1L, 0);
                    AttributeSet2 alignAttr = new AttributeSet2();
                    format.setFormatId(alignAttr, 0);
                    this.host.setParagraphAttributes(pos, 1L, alignAttr);
                    AttributeSet2 titleAttr = new AttributeSet2();
                    format.setColor(titleAttr, new Color(46, 116, 181));
                    format.setFontSize(titleAttr, 16.0F);
                    this.host.insertString(pos, "\u76ee\u5f55", titleAttr);
                    long titleEnd = pos + "\u76ee\u5f55".length();
                    this.host.insertString(titleEnd, "\n", titleAttr);
                    result = titleEnd + 1L;
                    this.busy = true;
                }
            } else {
                if (pos != end) {
                    caret.select(pos, end, false);
                } else {
                    caret.setDot(pos);
                }
                result = -1L;
            }
        } else {
            long[] selection = editor.getCaret().getSelectionRanges2();
            if (selection != null && TableUtil.getSelectionType(this.host, null, selection[0], selection[1] - 1L) == 4) {
                Table table = TableUtil.getTableAt(this.host, editor.getSelectionRanges());
                if (table != null) {
                    TableCell cell = table.getCellAt(selection[0], this.host);
                    if (cell != null) {
                        pos = selection[0];
                        end = cell.getEnd();
                    }
                }
            }
            FormStore formStore = ContentControls.getFormStore(this.host);
            app.contentcontrol.ShapeElement control = formStore == null ? null : formStore.getControlAt(pos, true);
            if (this.enabled && control != null && pos == control.getSizeAttr(this.host) && end == control.getPosAttr(this.host)) {
                pos += 1L;
                end -= 1L;
                result = pos;
            }
            editor.select(pos, end - pos);
            if (!this.enabled) {
                int first = 0;
                int second = 0;
                TextRun para = this.host.getLeafElement(pos);
                long paraStart = para.getStartOffset(this.host);
                long paraEnd = para.getEndOffset(this.host);
                boolean movedToStart = false;
                int third = 0;
                if (pos != paraStart) {
                    char[] chars = this.host.getText(paraStart, pos - paraStart).getChars();
                    boolean onlyAnchors = true;
                    for (int i = 0; i < chars.length; i++) {
                        if (chars[i] != '\b') {
                            onlyAnchors = false;
                            break;
                        }
                        TextRun run = this.host.getLeafElement(paraStart + i);
                        ISolidObject object = run != null ? ShapeLookup.findObject(this.host, format.getObjectIndex(run.getCellRef())) : null;
                        if (object != null && object.getLayoutType() == 6) {
                            onlyAnchors = false;
                            break;
                        }
                    }
                    if (onlyAnchors) {
                        pos = paraStart;
                        movedToStart = true;
                    }
                }
                boolean sameCell = false;
                boolean atTableEnd = false;
                boolean inTable = false;
                boolean tableChange = false;
                if (!movedToStart && pos == paraEnd - 1L && pos != this.host.getLeafElement(pos).getStartOffset(this.host)) {
                    TextRun current = this.host.getLeafElement(pos);
                    paraStart = pos + 1L;
                    current.getEndOffset(this.host);
                    inTable = DocUtil.isInTable(this.host, pos);
                    sameCell = DocUtil.isSameCell(pos, paraStart, this.host);
                    atTableEnd = DocUtil.isTableEnd(paraStart, this.host);
                    boolean nextInTable = DocUtil.isInTable(this.host, paraStart);
                    boolean notEmpty = current.getLength(this.host) != 1L;
                    char ch = this.host.getCharAt(pos);
                    tableChange = inTable && !nextInTable || !inTable && nextInTable;
                    if (notEmpty && ch == '\n') {
                        TextRun next = this.host.getLeafElement(paraStart);
                        if (next != null && (sameCell || !atTableEnd || !inTable) && next.getLength(this.host) == 1L && !tableChange) {
                            pos += 1L;
                        }
                    }
                }
                boolean needBreak = !(this.host.getLeafElement(pos + 1L).getLength(this.host) == 1L && !tableChange);
                boolean atStart = false;
                if (needBreak || !sameCell && atTableEnd && inTable) {
                    CellRef attrs = editor.getDocument().getAttributesAt(pos);
                    if (attrs != null) {
                        this.host.insertString(pos, "\n", attrs);
                    } else {
                        this.host.insertString(pos, "\n", new AttributeSet2());
                    }
                    if (pos != paraStart) {
                        pos += 1L;
                    } else {
                        atStart = true;
                    }
                }
                AttributeSet2 titleAttr = new AttributeSet2();
                format.setColor(titleAttr, new Color(46, 116, 181));
                format.setFontSize(titleAttr, 16.0F);
                int flow = format.getTextFlow(this.host.getSectionAt(pos).getCellRef());
                long titleEnd;
                // vertical text flow uses the Mongolian title
                if (active && flow != 0 && flow != 4) {
                    this.host.setOption("noManageWPShapeUtil", true);
                    format.setComplexFontName(titleAttr, "Menk Qagan Tig");
                    this.host.insertString(pos, "\u182d\u1820\u1837\u1834\u1820\u182d", titleAttr);
                    titleEnd = pos + "\u182d\u1820\u1837\u1834\u1820\u182d".length();
                } else {
                    this.host.setOption("noManageWPShapeUtil", true);
                    this.host.insertString(pos, "\u76ee\u5f55", titleAttr);
                    titleEnd = pos + "\u76ee\u5f55".length();
                }
                long next;
                if (!atStart) {
                    this.host.insertString(titleEnd, "\n", titleAttr);
                    next = titleEnd + 1L;
                    this.host.applyAttributes(next - 1L, 1L, 0);
                } else {
                    this.host.applyAttributes(titleEnd - "\u76ee\u5f55".length(), 1L, 0);
                    next = titleEnd + 1L;
                }
                result = next;
                this.busy = true;
            }
        }
        return result;
    }

    private long applyTocSelection(long pos, long end, String code) {
        long original = pos;
        TextEditor editor = EditorHelper.getActiveEditor(this.view);
        Caret caret = (Caret) editor.getCaret();
        boolean found = false;
        int foundIndex = 0;
        Vector all = ((FieldManager) this.host.getHandler(5)).allFieldsOfType(86, 0);
        Vector tocs = new Vector<>();
        if (all != null && all.size() > 0) {
            int size = all.size();
            for (int i = 0; i < size; i++) {
                String fieldCode = FieldCodeUtil.getFieldCode(this.host, (CharInfo) all.get(i));
                boolean endsHere = false;
                if (pos == end) {
                    Vector children = new Vector<>();
                    ((CharInfo) all.get(i)).collectChildren(children, this.host);
                    if (children != null) {
                        for (int j = 0; j < children.size(); j++) {
                            if (children.get(j) instanceof CharInfo && ((CharInfo) children.get(j)).getEnd(this.host) == pos) {
                                endsHere = true;
                                break;
                            }
                        }
                    }
                }
                if (fieldCode.contains("\\a") || fieldCode.contains("\\c") || endsHere) {
                    tocs.add((CharInfo) all.get(i));
                }
            }
        }
        if (tocs != null && tocs.size() > 0) {
            int size = tocs.size();
            for (int i = 0; i < size; i++) {
                CharInfo toc = (CharInfo) tocs.get(i);
                long tocStart = toc.getStart(this.host);
                long tocEnd = toc.getEnd(this.host);
                if (tocStart <= pos && tocStart < end && pos < tocEnd && end < tocEnd || pos <= tocStart && tocEnd <= end) {
                    found = true;
                    foundIndex = i;
                    break;
                }
            }
        }
        long result;
        if (found) {
            CharInfo toc = (CharInfo) tocs.get(foundIndex);
            long tocStart = toc.getStart(this.host);
            long tocEnd = toc.getEnd(this.host);
            caret.select(tocStart, tocEnd, false);
            if (tocStart <= pos && pos < tocEnd && end <= tocEnd) {
                if (MessageBox.show("q21920") == 0) {
                    deleteTocRange(tocStart, tocEnd - tocStart, toc, editor);
                    result = tocStart;
                } else {
                    if (pos != end) {
                        caret.select(pos, end, false);
                    } else {
                        caret.setDot(pos);
                    }
                    result = -1L;
                }
            } else {
                int choice = MessageBox.show("q61919");
                if (choice == 0) {
                    deleteTocRange(tocStart, tocEnd - tocStart, toc, editor);
                    result = tocStart;
                } else if (choice == 1) {
                    caret.select(pos, end, false);
                    deleteTocRange(pos, end - pos, toc, editor);
                    result = pos;
                } else {
                    caret.select(pos, end, false);
                    result = -1L;
                }
            }
        } else if (tocs != null && tocs.size() != 0) {
            boolean matched = false;
            CharInfo toc = null;
            String label = getCaptionLabel(code);
            int size = tocs.size();
            if (!label.equals("")) {
                for (int i = 0; i < size; i++) {
                    if (label.equals(getCaptionLabel(FieldCodeUtil.getFieldCode(this.host, (CharInfo) tocs.get(i))))) {
                        toc = (CharInfo) tocs.get(i);
                        matched = true;
                        break;
                    }
                }
            } else {
                toc = (CharInfo) tocs.get(0);
                matched = true;
            }
            if (matched) {
                long tocStart = toc.getStart(this.host);
                long tocEnd = toc.getEnd(this.host);
                caret.select(tocStart, tocEnd, false);
                caret.refresh();
                int choice = MessageBox.show("q61919");
                if (choice == 0) {
                    deleteTocRange(tocStart, tocEnd - tocStart, toc, editor);
                    result = tocStart;
                } else if (choice == 1) {
                    caret.select(pos, end, false);
                    editor.select(pos, end - pos);
                    result = pos;
                } else {
                    if (pos != end) {
                        caret.select(pos, end, false);
                    } else {
                        caret.setDot(pos);
                    }
                    result = -1L;
                }
            } else {
                editor.select(pos, end - pos);
                result = pos;
            }
        } else {
            ISolidObject[] selectedObjects = editor.getShapeMediator().getSelectedObjects();
            if (selectedObjects != null) {
                SolidContentInterface dataByPointer = selectedObjects[0].getDataByPointer();
                if (dataByPointer instanceof ChartObject && ((ChartObject) dataByPointer).getSeries() != null) {
                    end = pos;
                }
            }
            long[] ranges = editor.getSelectionRanges();
            if (ranges != null && DocUtil.isWholeTable(ranges, this.host)) {
                Table table = DocUtil.getTable(this.host, editor.getCurrentSelectionInfo());
                if (table != null) {
                    long tableStart = table.getStart();
                    long tableEnd = table.getEnd();
                    if (tableStart == pos && tableEnd == end) {
                        TableCell cell = table.getCell(0, 0);
                        if (cell != null) {
                            end = cell.getEnd();
                        }
                    }
                }
            }
            editor.select(pos, end - pos);
            long paraStart = this.host.getLeafElement(pos).getStartOffset(this.host);
            int flag = 0;
            if (pos != paraStart) {
                char[] chars = this.host.getText(paraStart, pos - paraStart).getChars();
                boolean onlyAnchors = true;
                for (int i = 0; i < chars.length; i++) {
                    if (chars[i] != '\b') {
                        onlyAnchors = false;
                        break;
                    }
                    TextRun run = this.host.getLeafElement(paraStart + i);
                    CellFormat format = this.host.getEditor();
                    if ((run != null ? ShapeLookup.findObject(this.host, format.getObjectIndex(run.getCellRef())) : null).getLayoutType() == 6) {
                        onlyAnchors = false;
                        break;
                    }
                }
                if (onlyAnchors) {
                    pos = paraStart;
                    this.view.putProperty("IsSetCreateTof", true);
                }
            }
            result = pos;
        }
        return result;
    }

    public void deleteTocRange(long start, long length, CharInfo toc, TextEditor editor) {
        if (editor == null) {
            return;
        }
        for (CharInfo child = toc.getFirstChild(this.host); child != null; child = child.getNextSibling(this.host)) {
            String childCode = FieldCodeUtil.getFieldCode(this.host, child);
            String bookmark = null;
            if (childCode != null && childCode.length() > 0) {
                bookmark = FieldCodeUtil.getBookmarkName(childCode);
            }
            if (bookmark != null) {
                ((MarkManager) this.host.getHandler(0)).removeMark(bookmark);
            }
        }
        AttributeSet2 paraAttr = null;
        if (start != this.host.getLeafElement(start).getStartOffset(this.host)) {
            paraAttr = new AttributeSet2(this.host.getLeafElement(start).getCellRef(), this.host);
        }
        FieldManager fieldManager = (FieldManager) this.host.getHandler(5);
        fieldManager.setDeleting(true);
        editor.remove(start, length, true, false, false);
        fieldManager.setDeleting(false);
        boolean hasFields = fieldManager.containsFields(start, length);
        if (this.host.isTrackChanges() && hasFields) {
            fieldManager.refreshRange(start, length);
        }
        if (paraAttr != null) {
            short[] resetAttrs = new short[3];
            resetAttrs[0] = -9;
            AttributeSet2 resetSet = new AttributeSet2(resetAttrs);
            this.host.setParagraphAttributes(start, 1L, resetSet);
            this.host.setParagraphAttributes(start, 1L, paraAttr);
        }
    }

    private AttributeSet2 wrapNoSpacing(AttributeSet2 attr) {
        ((AttrStyleManager) this.host.getEditor()).setFieldText(attr, true);
        ((AttrStyleManager) this.host.getEditor()).setSpacing(attr, false);
        return attr;
    }

    private AttributeSet2 wrapSpacing(AttributeSet2 attr) {
        ((AttrStyleManager) this.host.getEditor()).setFieldText(attr, true);
        ((AttrStyleManager) this.host.getEditor()).setSpacing(attr, true);
        return attr;
    }

    private String trimTrailingSpaces(String text) {
        int length = text.length();
        int original = length;
        for (; length > 0 && (text.charAt(length - 1) == ' ' || text.charAt(length - 1) == '\u3000'); length--) {}
        return length < original ? text.substring(0, length) : text;
    }

    public void updateToc(CharInfo toc) {
        CellFormat format = this.host.getEditor();
        if (format.getProtection((CellRef) this.host) == 4) {
            return;
        }
        TextRun endPara = this.host.getLeafElement(toc.getEnd(this.host));
        this.atDocEnd = endPara != null && format.getCellIndex(endPara) < 0;
        int mode = 2;
        if (this.pendingActions != null) {
            for (int i = 0; i < this.pendingActions.size(); i += 2) {
                if (this.pendingActions.get(i) == toc) {
                    mode = (Integer) this.pendingActions.get(i + 1);
                    this.pendingActions.remove(i);
                    this.pendingActions.remove(i);
                    break;
                }
            }
        }
        if (mode == 2) {
            TextRun lastPara = this.host.getLeafElement(toc.getEnd(this.host) - 1L);
            int marker = 0;
            if (lastPara.getStartOffset(this.host) == toc.getEnd(this.host) - 1L) {
                long inserted = this.host.insertString(toc.getEnd(this.host), "\n", new AttributeSet2());
                marker = this.host.getLayoutCache().insert(inserted, false);
            }
            TextEditor editor = EditorHelper.getActiveEditor(this.view);
            if (toc != null) {
                long tocStart = toc.getStart(this.host);
                long tocEnd = toc.getEnd(this.host);
                if (tocStart - 1L != -1L) {
                    char before = this.host.getCharAt(tocStart - 1L);
                    if (before != '\n' && before != '\r' && before != '\b') {
                        this.host.insertString(tocStart, "\n", null);
                    }
                }
                char after = this.host.getCharAt(tocEnd);
                if (tocEnd + 1L < this.host.getAreaLength(tocEnd) && after != '\n' && after != '\u0007') {
                    this.host.insertString(tocEnd, "\n", null);
                }
            }
            deleteTocRange(toc.getContentStart(this.host), toc.getEnd(this.host) - 1L - toc.getContentStart(this.host), toc, editor);
            long tocStart = toc.getStart(this.host);
            TextRun firstPara = this.host.getLeafElement(tocStart);
            if (tocStart == firstPara.getStartOffset(this.host) && tocStart == firstPara.getStartOffset(this.host)) {
                format.resetParagraph(firstPara);
            }
            String code = FieldCodeUtil.getFieldCode(this.host, toc);
            if (code != null && (code.contains("\\a") || code.contains("\\c"))) {
                buildTocSimple(toc, false);
                this.host.getLayoutCache().removeMark(marker);
            } else {
                this.host.getLayoutCache().removeMark(marker);
                if (editor != null) {
                    rebuildEntries(toc, false);
                }
            }
        } else if (mode == 1) {
            TextEditor editor = EditorHelper.getActiveEditor(this.view);
            if (editor != null) {
                EditorActions.refresh(editor);
            }
            updateChildFields(toc);
        }
    }

    private CharInfo findChildField(CharInfo parent, int type) {
        CharInfo child = parent.getFirstChild(this.host);
        while (child != null) {
            if (child.getType() == type) {
                return child;
            }
            if (child.getFirstChild(this.host) != null) {
                CharInfo nested = findChildField(child, type);
                if (nested != null) {
                    return nested;
                }
                child = child.getNextSibling(this.host);
                continue;
            }
            child = child.getNextSibling(this.host);
        }
        return null;
    }

    private void updateChildFields(CharInfo toc) {
        for (CharInfo child = toc.getFirstChild(this.host); child != null; child = child.getNextSibling(this.host)) {
            CharInfo nested = child.getFirstChild(this.host);
            if (nested != null) {
                ((FieldManager) this.host.getHandler(5)).updateField(nested);
            }
        }
    }

    private void updateProgress() {
        TextEditor editor = EditorHelper.getActiveEditor(this.view);
        editor.stopLayout();
        editor.startLayout();
        int total = this.host.getAreaLength(0L);
        LayoutWorker worker = (LayoutWorker) EditorHelper.getLayoutService().createWorker(editor.getPageView(), 10);
        while (!worker.isFinished()) {
            this.view.progress.setValue(worker.getPosition() * 100 / total);
            worker.layoutNext();
        }
    }

    private CharInfo findFirstToc() {
        CharInfo toc = null;
        Vector tocs = ((FieldManager) this.host.getHandler(5)).allFieldsOfType(86, 0);
        if (tocs != null && tocs.size() > 0) {
            for (int i = 0; i < tocs.size(); i++) {
                if (!isCaptionToc((CharInfo) tocs.get(i))) {
                    return (CharInfo) tocs.get(i);
                }
            }
            return toc;
        }
        return toc;
    }

    public void updateTocAt(long start, long end, long mode) {
        CharInfo toc = findTocAt(start, end);
        if (toc != null) {
            prepareUpdate(toc, toc.getStart(this.host), toc.getEnd(this.host) - toc.getStart(this.host), mode);
            updateToc(toc);
        } else {
            MessageBox.show("c10901");
        }
    }

    public CharInfo findTocAt(long start, long end) {
        if (start == end) {
            CharInfo toc = getTocInRange(start, start);
            if (toc != null) {
                if (toc.getStart(this.host) == start || toc.getEnd(this.host) == start) {
                    return toc;
                }
                for (CharInfo child = toc.getFirstChild(this.host); child != null; child = child.getNextSibling(this.host)) {
                    if (child.getStart(this.host) == start || child.getEnd(this.host) == start) {
                        return toc;
                    }
                }
            }
            return findFirstToc();
        }
        CharInfo toc = getTocInRange(start, start);
        if (toc != null) {
            return toc;
        }
        return findFirstToc();
    }

    public void selectToc() {
        CharInfo toc = findFirstToc();
        if (toc != null) {
            Caret caret = (Caret) EditorHelper.getActiveEditor(this.view).getCaret();
            caret.setDot(toc.getStart(this.host));
            caret.moveDot(toc.getEnd(this.host));
        } else {
            MessageBox.show("c10901");
        }
    }

    public String getTocCode(long start, long end) {
        CharInfo toc = getTocInRange(start, end);
        return toc != null ? FieldCodeUtil.getFieldCode(this.host, toc) : "";
    }

    public CharInfo getTocInRange(long start, long end) {
        long storyOffset = PositionUtil.getStoryOffset(start);
        long story = 0L;
        if (storyOffset != 0L) {
            story = storyOffset;
        }
        Vector tocs = ((FieldManager) this.host.getHandler(5)).getFieldsInStory(86, story);
        if (tocs != null) {
            int size = tocs.size();
            for (int i = 0; i < size; i++) {
                CharInfo toc = (CharInfo) tocs.get(i);
                if (toc.getStart(this.host) <= start && toc.getEnd(this.host) >= end || start <= toc.getStart(this.host) && end >= toc.getEnd(this.host)) {
                    return toc;
                }
            }
            return null;
        }
        return null;
    }

    public boolean hasToc(long start, long end) {
        Vector tocs = ((FieldManager) this.host.getHandler(5)).getFieldsInRange(86, start, end);
        boolean result = tocs != null && tocs.size() >= 1;
        if (!result) {
            CharInfo field = ((FieldManager) this.host.getHandler(5)).fieldAt(start);
            if (field != null && field.getType() == 86) {
                result = true;
            }
        }
        return result;
    }

    public boolean isCaptionTocInRange(long start, long end) {
        boolean result = false;
        CharInfo toc = getTocInRange(start, end);
        if (toc != null) {
            String code = FieldCodeUtil.getFieldCode(this.host, toc);
            if (code.contains("\\c") || code.contains("\\a")) {
                result = true;
            }
        }
        return result;
    }

    public boolean isCaptionTocAt(long pos) {
        boolean result = false;
        CharInfo field = ((FieldManager) this.host.getHandler(5)).fieldAt(pos);
        if (field != null && field.getType() == 86) {
            String code = FieldCodeUtil.getFieldCode(this.host, field);
            if (code.contains("\\c") || code.contains("\\a")) {
                result = true;
            }
        }
        return result;
    }

    public boolean isCaptionToc(CharInfo toc) {
        boolean result = false;
        if (toc != null && toc.getType() == 86) {
            String code = FieldCodeUtil.getFieldCode(this.host, toc);
            if (code.contains("\\c") || code.contains("\\a")) {
                result = true;
            }
        }
        return result;
    }

    public void prepareUpdate(CharInfo toc, long start, long length, long mode) {
        CaptionTocDialog.setChoice(0);
        if (((AttrStyleManager) this.host.getEditor()).getProtection((CellRef) this.host) == 4) {
            return;
        }
        if (this.pendingActions == null) {
            this.pendingActions = new Vector<>();
        } else {
            this.pendingActions.clear();
        }
        int action = 2;
        while (toc != null) {
            if (toc.getType() == 86) {
                // ask how to update only when the table has page references
                if (mode == -1L && PositionUtil.getStoryOffset(toc.getStart(this.host)) == 0L) {
                    CharInfo pageRef = findChildField(toc, 71);
                    if (isCaptionToc(toc)) {
                        if (CaptionTocDialog.getChoice() != 3 && CaptionTocDialog.getChoice() != 2) {
                            action = pageRef != null ? CaptionTocDialog.show(this.view) : 2;
                            if (action == 0) {
                                CaptionTocDialog.setChoice(3);
                            }
                        }
                    } else {
                        action = pageRef != null ? TocUpdateDialog.show(this.view) : 2;
                    }
                }
                this.pendingActions.add(toc);
                this.pendingActions.add(new Integer(action));
                action = 2;
            }
            toc = toc.getNextSibling(this.host);
            if (toc == null || toc.getStart(this.host) >= start + length) {
                break;
            }
        }
    }

    private void resetFilter() {
        this.layoutInfo.reset();
        this.layoutInfo.markupFlags = this.view.getDisplaySettings().getMarkupFlags((WpDocument) this.host);
        this.layoutInfo.showMarkup = this.view.getDisplaySettings().getShowMarkup(this.view);
    }

    @Override
    public DocumentModel getDocument() {
        return this.host;
    }

    @Override
    public void dispose() {
        this.host = null;
        this.layoutInfo = null;
        this.helper = null;
        this.pendingActions = null;
        this.view = null;
    }

    @Override
    public int getType() {
        return 14;
    }

    private boolean matchesCaptionLabel(String label, TextRun para, boolean wholeParagraph) {
        CellFormat format = this.host.getEditor();
        TextRun[] runs = Searcher.getRuns(this.host, para);
        if ("".equals(label)) {
            return false;
        }
        boolean matched = false;
        int lastMatchRun = 0;
        String following = "";
        int i = 0;
        while (true) {
            if (i >= runs.length - (runs.length <= 3 ? 0 : 3)) {
                if (!wholeParagraph) {
                    for (int j = lastMatchRun + 1; j < runs.length - 1; j++) {
                        if (format.isHiddenText(runs[j].getCellRef(), para.getCellRef(), this.layoutInfo, false)
                                && String.valueOf(((FrameEdge) runs[j]).getChars()).trim().equals("}")) {
                            int next = j + 1;
                            for (following = String.valueOf(((FrameEdge) runs[next]).getChars()).trim(); following.equals("") && next < runs.length; following = String.valueOf(((FrameEdge) runs[next])
                                    .getChars()).trim(), next++) {}
                            break;
                        }
                    }
                }
                if (matched) {
                    if (wholeParagraph) {
                        return true;
                    }
                    if (!wholeParagraph && !following.equals("")) {
                        return true;
                    }
                }
                return false;
            }
            if (format.isHiddenText(runs[i].getCellRef(), para.getCellRef(), this.layoutInfo, false)) {
                String[] words = label.split(" ");
                int wordCount = words.length;
                String[] parts = String.valueOf(((FrameEdge) runs[i]).getChars()).split(" ");
                int word = 0;
                for (int p = 0; p < parts.length; p++) {
                    if (word < wordCount && parts[p].equals(words[word])) {
                        lastMatchRun = i;
                        if (word >= wordCount - 1) {
                            matched = true;
                            break;
                        }
                        word++;
                    } else {
                        word = 0;
                    }
                }
            }
            i++;
        }
    }

    private String getCaptionLabel(String code) {
        String lower = code.toLowerCase();
        String label = "";
        int indexOf = lower.indexOf(" \\a");
        if (indexOf != -1) {
            String rest = code.substring(indexOf + 5);
            label = rest.substring(0, rest.indexOf("\""));
        }
        int indexOf1 = lower.indexOf(" \\c");
        if (indexOf1 != -1) {
            String rest = code.substring(indexOf1 + 5);
            label = rest.substring(0, rest.indexOf("\""));
        }
        return label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void updateTocWithMode(long start, long end, int mode) {
        CharInfo toc = findTocAt(start, end);
        if (toc != null) {
            prepareUpdateWithMode(toc, toc.getStart(this.host), toc.getEnd(this.host) - toc.getStart(this.host), mode);
            updateToc(toc);
        } else {
            MessageBox.show("c10901");
        }
    }

    public void prepareUpdateWithMode(CharInfo toc, long start, long length, int mode) {
        CaptionTocDialog.setChoice(0);
        if (((AttrStyleManager) this.host.getEditor()).getProtection((CellRef) this.host) == 4) {
            return;
        }
        if (this.pendingActions == null) {
            this.pendingActions = new Vector<>();
        } else {
            this.pendingActions.clear();
        }
        int action = 2;
        while (toc != null) {
            if (toc.getType() == 86) {
                int current = mode;
                this.pendingActions.add(toc);
                this.pendingActions.add(new Integer(current));
                int reset = 2;
            }
            toc = toc.getNextSibling(this.host);
            if (toc == null || toc.getStart(this.host) >= start + length) {
                break;
            }
        }
    }

    public TextRun insertTocParagraph(DocumentModel doc, CharInfo toc, long pos, CellRef attrs, boolean complete) {
        toc.getEnd(doc);
        int rowFlag = ShortPairTable.lookup(doc.getLeafElement(pos).getRawAttributes(doc), -10);
        doc.insertString(pos, "\n", new AttributeSet2());
        doc.setParagraphAttributes(pos, 1L, attrs);
        if (!complete) {
            long tocEnd = toc.getEnd(doc);
            char endChar = doc.getCharAt(tocEnd);
            if ((this.atDocEnd || rowFlag == Integer.MIN_VALUE) && tocEnd + 1L < doc.getAreaLength(tocEnd) && (endChar == '\n' || endChar == '\u0007')) {
                doc.setParagraphAttributes(pos + 1L, 1L, attrs);
            }
        }
        TextRun para = doc.getLeafElement(pos);
        ListUtil.clearNumbering(para, null, 8);
        return para;
    }

    public boolean isInsideToc(long start, long end) {
        if (hasToc(start, 1L) && hasToc(end - 1L, 1L)) {
            CharInfo toc = getTocInRange(start, start + 1L);
            long tocStart = toc.getStart(this.host);
            long tocEnd = toc.getEnd(this.host);
            if (tocStart <= start && tocEnd >= end) {
                if (start != 0L && start - this.host.getLeafElement(start - 1L).getLength(this.host) > tocStart || end + this.host.getLeafElement(end).getLength(this.host) < tocEnd) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public Vector filterTocs(Vector tocs, int kind) {
        if (kind == 1) {
            Vector result = new Vector<>();
            for (CharInfo toc : (Vector<CharInfo>) tocs) {
                String code = FieldCodeUtil.getFieldCode(this.host, toc);
                if (!code.contains("\\c") && !code.contains("\\a")) {
                    result.add(toc);
                }
            }
            return result;
        }
        if (kind == 2) {
            Vector result = new Vector<>();
            for (CharInfo toc : (Vector<CharInfo>) tocs) {
                String code = FieldCodeUtil.getFieldCode(this.host, toc);
                if (!code.contains("\\c") && !code.contains("\\a")) {
                    continue;
                }
                result.add(toc);
            }
            return result;
        }
        return tocs;
    }
}
