/*
 * Moves header and footer text between a door document and three column editors, turning fields
 * into "&[...]" markers and back. splitIntoColumns splits each tab-separated line of a source
 * model into three column models and keeps the columns aligned by line. It then calls
 * replaceFieldMarkers to swap field results for markers. mergeColumns joins the columns again with
 * two tabs per line, and expandFieldsInSegment with insertFieldCode turns the markers back into
 * fields or pictures. The door's slots are RowSpanElement values addressed as 3 * row + offset
 * under key 102 or 103, and insertTextBlock chains these steps to rewrite one slot.
 */
package app.headerfooter;

import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.chart.style2.NumberingStyle;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.fields.CharInfo;
import app.text.run.CharStyle;
import app.doc.util.CellUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.editor.input.DocumentPane;
import app.editor.input.SelectionUtil;
import app.field.dialog.FieldTables;
import app.pagetext.StylePreviewField;
import app.ui.text3.PageFieldInserter;
import app.fields.FieldCodeUtil;
import app.fields.FieldManager;
import app.barcode.ShapeEditor;
import app.barcode.SolidObjectModel;
import app.office.format.cells.FormatUtil;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.SprmUtil;
import app.settings.DocumentPropertyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * 页眉页脚填充用的工具.
 */
public class HeaderFooterFiller {

    /**
     * Opens a field marker such as &[页码] inside column text. expandFieldsInSegment searches for
     * it, and unescapeText treats every '&' as an escape.
     */
    private final static  String FIELD_OPEN = "&[";
    /**
     * Closes a field marker. The first occurrence after the opening is used, so markers cannot
     * nest.
     */
    private final static String FIELD_CLOSE = "]";
    /**
     * Default value of the +n/-n format switch; also used to strip newlines from the last fragment
     * of a line.
     */
    private final static String EMPTY = "";
    /**
     * The view whose door manager holds the header/footer door (key 265537). dispose sets it to
     * null.
     */
    private SpreadsheetView document;
    /**
     * Supplies the clipboard, the document properties and the field managers. dispose clears it
     * too, so no other method may be called after dispose.
     */
    private AppContext2 application;

    /**
     * Only stores the two collaborators; nothing is read until a public method runs.
     */
    public HeaderFooterFiller(SpreadsheetView view, AppContext2 context) {
        this.document = view;
        this.application = context;
    }

    /**初始化文档信息*/
    private boolean initFields(DocumentModel model, SpreadsheetView view) {
        // Acts only when the model's doc type is 1. It then inserts one section per sheet of the
        // view at indices 0, 1, 2 and so on, so three sheets give sections 0–2. Any other type is
        // left as it is and false is returned. Both callers ignore the result.
        Vector sections = view.getSheets();
        int sectIndex = 0;
        if (model.getDocType() == 1) {
            int size = sections.size();
            for (int i = 0; i < size; i++) {
                model.insertSection(sectIndex++, new AttributeSet2(), 0x3, 0);
            }
            return true;
        }
        return false;
    }

    /**文本样式*/
    public void applyFieldStyle(DocumentModel[] ppmodelArray,
                                DocumentModel[] foottermodelArray,
                                FieldManager fieldmanager, FieldManager fieldmanager1, boolean bo, boolean footphrase,int distance,int[] cindex) {
        // Restyles the selected paragraphs of the door document. It then refills every slot row
        // from the smallest to the largest selected index with the three header models (key 102)
        // and the three footer models (key 103). Preconditions: cindex must be non-empty, and both
        // model arrays need at least three entries.
        RowSpanElement elem;
        RowSpanElement eleb;
        // Finds the door by key 265537, or creates one with type 22 and seeds its sections through
        // initFields. The same lookup appears in insertFieldByType and insertTextBlock.
        DoorData d1 = document.getDoorManager().getDoor(265537);
        DocumentModel model = null;
        if (d1 == null) {
            d1 = document.getDoorManager().createDoor(22);
            model = EditorHelper.getNavigationService().getDocument(d1);
            initFields(model, document);
        } else {
            model = EditorHelper.getNavigationService().getDocument(d1);
        }

        d1.setAlign(1);
        model.setEditable(true);

        // index is the caller's array, not a copy, so Arrays.sort reorders the caller's cindex in
        // place. The later loop over k depends on index[0] being the minimum and the last entry
        // the maximum.
        int[] index=cindex;
        Arrays.sort(index);

        AppContext2 app = document.getDoorManager().getAppContext();
        AttrStyleManager cf = (AttrStyleManager)model.getEditor();
        int len=0;
        int j;
        // 修改所选段落的段落样式
        for(j=0,len=index.length;j<len;j++) {
            // Each selected paragraph gets a clone of its current paragraph style, so the cached
            // style object is not changed.
            TextRun ntr = model.getParagraphElement(index[j]);
            NumberingStyle ns = (NumberingStyle)cf.getParagraphStyle(ntr.getCachedAttr()).clone();
            // Integer.MIN_VALUE 表示不指定距离
            if(distance==Integer.MIN_VALUE){
                // Integer.MIN_VALUE selects the default distance and stores 0. Any other value,
                // including 0 or negative numbers, is stored as an explicit distance.
                ns.setDefaultDistance(true);
                ns.setDistance(0);
            }else{
                ns.setDefaultDistance(false);
                ns.setDistance(distance);
            }
            AttributeSet2 attr=new AttributeSet2();
            cf.setParagraphStyle(attr, ns);
            cf.setParagraphFlag(attr,footphrase);
            // Only the paragraph's first character (length 1) is passed to
            // changeParagraphAttributes; this is enough to address the whole paragraph.
            model.changeParagraphAttributes(ntr.getStartOffset(model),1,attr);
            attr = new AttributeSet2();
            // A fresh set carrying only the document flag bo is applied to the whole model. This
            // repeats for every selected paragraph with the same value, so the result equals a
            // single call.
            cf.setDocumentFlag(attr,bo);
            model.setAllAttributes(attr);
         }
        // Pair i of header and footer models fills slot offset 2 - i in each row: i = 0 fills
        // offset +2, i = 1 fills +1, i = 2 fills +0.
        for (int i = 0; i < 3; i++) {
            DocumentModel ppModel = ppmodelArray[i];
            DocumentModel footModel = foottermodelArray[i];

            // The copy range covers area 0 without its final character. For example, start 0 and
            // end 6 ("Hello" plus the paragraph end) give ppLen = 6 - 1 - 0 = 5.
            long ppPos = ppModel.getAreaStart(0);     // 首个字符偏移
            long ppLen = ppModel.getAreaEnd(0) - 1; // 不含最后一个字符的结束偏移

            long footPos = footModel.getAreaStart(0);     // 首个字符偏移
            long footLen = footModel.getAreaEnd(0) - 1; // 不含最后一个字符的结束偏移

            ppLen -= ppPos;        // 字符数
            footLen -= footPos;    // 字符数

            // Every row between the smallest and largest index is refilled, including rows that
            // were not in cindex. For example, indices {1, 4} also rewrite rows 2 and 3.
            for (int k = index[0]; k <= index[index.length - 1]; k++) {
                AttributeSet2 attr = null;
                ClipItem ppClip = app.getClipBoard().createClipItem(app);
                if(i==0){
                     // For row k = 2 and i = 0 this reads element 3 * 2 + 2 = 8 under key 102.
                     elem = (RowSpanElement) d1.getValue(102, (3 * k + 2));
                }else if(i==1){
                     elem = (RowSpanElement) d1.getValue(102, (3 * k + 1));
                }else{
                     elem = (RowSpanElement) d1.getValue(102, 3 * k + 0);
                }

                long posa = elem.getStartPosition(model);
                long posb = elem.getEndPosition(model);
                // Removes the slot's text except its last character, so the slot element keeps its
                // terminator and posa stays a valid paste point.
                model.removeText(posa, posb - posa - 1);

                // 设置、复制编辑器模型的文本内容
                if (ppLen > 1) {
                    // Content of one character or less (ppLen <= 1) is not pasted, so the slot
                    // stays emptied.
                    long[] range = new long[] { ppPos, ppPos + ppLen };
                    ppModel.copy(range, ppClip);

                    model.paste(posa, ppClip);

                    attr = new AttributeSet2(); //空的属性

                    // Float.MIN_VALUE is passed as the only indent. Two tab stops follow, at half
                    // and at the full available width. For example, width 420 gives stops at 210
                    // and 420.
                    cf.setIndents(attr, new float[] { Float.MIN_VALUE });
                    short[] tabs = null;
                    float width = computeAvailableWidth(model, posa);
                    tabs = SprmUtil.addTabStop(tabs, width / 2, 1, 0);
                    tabs = SprmUtil.addTabStop(tabs, width / 1, 2, 0);
                    cf.setTabs(attr, tabs);

                    // ppLen, the length of the source content, is used as the attribute range
                    // length.
                    model.setParagraphAttributes(posa, ppLen, attr);
                }

                // The footer slot for the same row and offset is processed next, under key 103.
                ClipItem footClip = app.getClipBoard().createClipItem(app);
                if(i==0){
                    eleb = (RowSpanElement) d1.getValue(103, (3 * k + 2));
                }else if(i==1){
                    eleb = (RowSpanElement) d1.getValue(103, (3 * k + 1));
                }else{
                    eleb = (RowSpanElement) d1.getValue(103, 3 * k + 0);
                }
                posa = eleb.getStartPosition(model);
                posb = eleb.getEndPosition(model);
                model.setFlagBit(0, true);
                // As with the header slot, the last character of the element is kept.
                model.removeText(posa, posb - posa - 1);

                if (footLen > 1) {
                    long[] range = new long[] { footPos, footPos + footLen };
                    footModel.copy(range, footClip);
                    model.paste(posa, footClip);
                    // Reuses the header's attribute set if one was built for this row. Otherwise
                    // it builds the same indents and tab stops here, measured at the footer
                    // position.
                    if (attr == null) {
                        attr = new AttributeSet2(); //空的属性

                        cf.setIndents(attr, new float[] { Float.MIN_VALUE });
                        short[] tabs = null;
                        float width = computeAvailableWidth(model, posa);
                        tabs = SprmUtil.addTabStop(tabs, width / 2, 1, 0);
                        tabs = SprmUtil.addTabStop(tabs, width / 1, 2, 0);
                        cf.setTabs(attr, tabs);
                    }

                    model.setParagraphAttributes(posa,footLen, attr);
                }

            }
        }
    }

    /**
     * Available text width is the page width from the paragraph's outline pattern minus the left
     * and right margins from its dash pattern. For example, 600 - (90 + 90) = 420.
     */
    private float computeAvailableWidth(DocumentModel doc, long off) {
        CellFormat cf = doc.getEditor();
        TextRun tr = doc.getParagraphAt(off);

        float w = cf.getPageWidth(cf.getOutlinePattern(tr));
        short[] bdrs = cf.getDashPattern(tr);
        float f = cf.getLeftMargin(bdrs) + cf.getRightMargin(bdrs);

        return w - f;
    }

    /**
     * Clears dst and rebuilds it from three column editors. Each output line is the segment from
     * column 1, a tab, the segment from column 2, a tab, and the segment from column 3, with
     * markers expanded back into fields or pics[0..2]. Lines are joined by "\n" while any column
     * still has segments. For example, columns "A", "B", "C" give "A\tB\tC". Returns the end
     * offset, or 0 when only the two tabs of one empty line were written (pos <= 2).
     */
    protected long mergeColumns(TextEditor dst, TextEditor tab1, TextEditor tab2, TextEditor tab3, ISolidObject[] pics) {

        DocumentModel doc1 = tab1.getModel();
        DocumentModel doc2 = tab2.getModel();
        DocumentModel doc3 = tab3.getModel();

        // The outcursor copies remember the last non-null cursor of each column, so the walk can
        // end with null cursors and still release what was created.
        CellCursor cursor1 = doc1.createCursor(0);
        CellCursor outcursor1 = cursor1;

        CellCursor cursor2 = doc2.createCursor(0);
        CellCursor outcursor2 = cursor2;

        CellCursor cursor3 = doc3.createCursor(0);
        CellCursor outcursor3 = cursor3;

        DocumentModel doc = dst.getModel();

        doc.removeText(0, doc.getAreaLength(0));

        long pos = 0;

        dst.getCaret().setPosition(pos);

        AttributeSet2 attrs = new AttributeSet2();
        // An empty attribute set is applied to the first character, and the same set is the base
        // for every inserted tab and newline.
        doc.applyAttributes(0, 1, attrs);

        // The columns are walked in lockstep. A column that has run out adds nothing, but its tab
        // separators are still written, so later columns keep their tab positions.
        while (cursor1 != null || cursor2 != null || cursor3 != null) {

            if (cursor1 != null) {

                pos = expandFieldsInSegment(dst, pos, tab1, cursor1, attrs, pics[0]);
                cursor1 = cursor1.next();
                outcursor1 = cursor1 != null ? cursor1 : outcursor1;

            }

            doc.insertString(pos, "\t", attrs);
            pos += 1;

            if (cursor2 != null) {

                pos = expandFieldsInSegment(dst, pos, tab2, cursor2, attrs, pics[1]);
                cursor2 = cursor2.next();
                outcursor2 = cursor2 != null ? cursor2 : outcursor2;

            }

            doc.insertString(pos, "\t", attrs);
            pos += 1;

            if (cursor3 != null) {

                pos = expandFieldsInSegment(dst, pos, tab3, cursor3, attrs, pics[2]);
                cursor3 = cursor3.next();
                outcursor3 = cursor3 != null ? cursor3 : outcursor3;

            }

            // The newline is written only if another row follows, so the result has no trailing
            // newline.
            if (cursor1 != null || cursor2 != null || cursor3 != null) {

                doc.insertString(pos, "\n", attrs);
                pos += 1;
            }

        }

        CellCursor.release(outcursor1);
        CellCursor.release(outcursor2);
        CellCursor.release(outcursor3);

        // Two characters or fewer means a single row of two tabs with no content. The caller then
        // gets 0 as the "nothing written" value.
        if (pos <= 2) {
            return 0;
        }

        return pos;
    }

    /**
     * Copies one segment of a column into target at pos. Plain text goes through insertPlainText;
     * each "&[...]" marker goes through insertFieldCode, with an optional "+n"/"-n" suffix turned
     * into a format switch. Returns the offset after the last inserted character.
     */
    private long expandFieldsInSegment(TextEditor target, long pos, TextEditor source, CellCursor seg, AttributeSet2 attrs,
                                       ISolidObject so) {

        DocumentModel doc1 = target.getModel();
        DocumentModel doc2 = source.getModel();

        long segstart = seg.getStart();

        long segend = seg.getEnd();

        // The segment's final character (the paragraph end) is excluded. For example, segment
        // 10–16 gives len = 5.
        long len = segend - segstart - 1; //由于读下来一直有个段结尾.

        String s = doc2.getString(segstart, len);

        // For an empty segment, EMPTY is inserted with a hidden attribute, and pos advances by
        // EMPTY's length.
        if(s!=null&&s.length()==0){

            s=EMPTY;

            AttributeSet2 att = new AttributeSet2();

            doc2.getEditor().setHidden(att, true);

            doc1.insertString(pos, s, att);

            pos += EMPTY.length();
        }

        long beg = segstart;
        int i = 0, k;
        long fragbeg;
        AttributeSet2 attr;

        while (true) {

            // Ends once the scan index passes the segment length, for example after a marker at
            // the very end.
            if (i >= len) {
                return pos;
            }

            k = s.indexOf(FIELD_OPEN, i);

            // With no further marker, the rest of the segment from beg is copied as styled plain
            // text and its end is returned.
            if (k < 0) {
                return insertPlainText(doc1, doc2, pos, beg, segstart + s.length(), attrs);
            }

            // Text before the marker is copied first. fragbeg is where the field will go.
            fragbeg = insertPlainText(doc1, doc2, pos, beg, segstart + k, attrs);

            // The marker takes the character style found at its "&", added on top of a clone of
            // the shared attrs.
            short[] ds = doc2.getLeafElement(segstart + k).getStyleAttrs(doc2);
            attr = (AttributeSet2) attrs.clone();
            if (ds != null && ds.length > 0) {
                //按样式需求更改属性内容
                attr.addAttributes(ds);
            }

            int end = s.indexOf(FIELD_CLOSE, k + 1);

            // With no closing ']' after the opening, indexOf returns -1. The loop then exits, and
            // the rest is inserted below as unescaped literal text.
            if (end <= k) {
                break;
            }

            // frag runs from "&[" through the first ']' after it. So "&[a&[页码]" becomes one
            // fragment, which insertFieldCode splits at its known marker.
            String frag = s.substring(k, end + 1);

            i = end + 1;

            beg = segstart + i;

            String args = EMPTY;

            // 字段后可跟 +n 或 -n 作为格式参数
            if (i < len) {

                // The sign character is consumed and then digits are read. For example, "&[页码]+2
                // of" gives args ` \s "+2"` and the scan resumes at " of".
                char sign = s.charAt(i);

                if (sign == '+' || sign == '-') {

                    i++;

                    if (i < len) {

                        int p = i;

                        StringBuffer sb = new StringBuffer();

                        for (; p < len; p++) {

                            char ch = s.charAt(p);
                            if (ch < '0' || ch > '9') {
                                break;
                            }

                            sb.append(ch);

                        }

                        // The switch is kept only when at least one digit was read and the digits
                        // do not reach the segment end. Otherwise beg is unchanged and the "+2" is
                        // copied as plain text on the next pass.
                        if (p < len && sb.length() > 0) {

                            try {
                                args = sb.toString();
                                // The parse only checks that the digits form an int. An
                                // overflowing number throws here, and args then keeps the raw
                                // digits instead of the switch form.
                                Integer.parseInt(args);
                                args = (new StringBuilder()).append(" \\s \"").append(sign).append(args)
                                        .append("\"").toString();
                                i = p;
                                beg = segstart + i;
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }

            }

            // The returned field end becomes pos, so the next plain text goes directly after the
            // field.
            pos = insertFieldCode(target, fragbeg, frag, args, attr, so);
        }

        // Reached only when a marker was left open. The text from beg onward is inserted at
        // fragbeg with the marker's style.
        String frag = unescapeText(s.substring((int) (beg - segstart)));

        if (frag != null) {

            doc1.insertString(fragbeg, frag, attr);

            fragbeg += frag.length();

        }

        return fragbeg;
    }

    /**
     * Removes the "&" escape. "&&" becomes "&", while "&" with any other character drops both, so
     * "a&&b" gives "a&b" and "a&[x" gives "ax". A trailing lone "&" is dropped. Returns null, not
     * "", when no characters remain, and callers test for null before inserting.
     */
    private String unescapeText(String str) {

        char[] oldchar = str.toCharArray();

        int oldLen = oldchar.length;

        char[] newchar = new char[oldLen];

        int p = 0;
        int i;
        for (i = 0; i < oldLen; i++) {

            switch (oldchar[i]) {

                case '&':
                    if (i + 1 < oldLen) {
                        if (oldchar[i + 1] == '&') {

                            newchar[p++] = '&';

                        }
                        i++;

                    }

                    break;
                default:
                    newchar[p++] = oldchar[i];
                    break;

            }

        }

        if (p > 0) {
            char[] ret = new char[p];
            System.arraycopy(newchar, 0, ret, 0, p);
            return new String(ret);
        } else {
            return null;
        }
    }

    /**
     * Copies [beg, end) of the template model run by run. Each run's own character style is added
     * onto a clone of attrs, and the text is unescaped. Returns pos advanced by the number of
     * characters inserted.
     */
    private long insertPlainText(DocumentModel dstModel, DocumentModel tmplateModel, long pos, long beg, long end,
                                 AttributeSet2 attrs) {

        long offset = beg;

        for (;;) {

            // so is the run start limited to beg, so the first piece starts at beg even when beg
            // falls inside a run.
            long so = Math.max(beg, tmplateModel.getRunStart(offset));
            short[] sa = tmplateModel.getLeafElement(offset).getStyleAttrs(tmplateModel);
            AttributeSet2 at = (AttributeSet2) attrs.clone();
            if (sa != null && sa.length > 0) {
                at.addAttributes(sa);
            }
            long eo = tmplateModel.getRunEnd(offset);
            // The run that reaches end is cut at end and returns. Earlier runs are copied whole,
            // and the loop moves on to the next run start.
            if (eo >= end) {
                String part = tmplateModel.getString(offset, end - so);
                if (part != null && part.length() > 0) {
                    String plainText = unescapeText(part);
                    if (plainText != null) {
                        // In this last piece, tab characters are turned into spaces before
                        // insertion.
                        plainText = plainText.replaceAll("\t", " ");
                        dstModel.insertString(pos, plainText, at);
                        pos += plainText.length();
                    }
                }
                return pos;
            }

            String part = tmplateModel.getString(offset, eo - so);
            if (part != null && part.length() > 0) {

                String plainText = unescapeText(part);
                if (plainText != null) {
                    dstModel.insertString(pos, plainText, at);
                    pos += plainText.length();
                }
            }
            offset = eo;
        }
    }

    /**
     * Turns one marker fragment into document content at pos. Any text before the known marker is
     * unescaped and inserted first. A picture marker inserts so, and other known markers insert a
     * field through a new FieldManager. Unknown fragments are inserted as unescaped text. Returns
     * the offset after what was inserted.
     */
    private long insertFieldCode(TextEditor target, long pos, String fieldCode, String format, AttributeSet2 attr,
                                 ISolidObject so) {

        DocumentModel doc = target.getModel();
        int q = -1;
        // The picture marker is checked first. If no picture was kept for this column (so is
        // null), only the prefix text is written.
        if ((q = fieldCode.indexOf("&[图片]")) >= 0) {

            if (q > 0) {
                String s = fieldCode.substring(0, q);
                s = unescapeText(s);
                if (s != null) {

                    doc.insertString(pos, s, attr);

                    pos += s.length();

                }

            }
            // The object is inserted through the target's ShapeEditor model and takes one
            // character position.
            if (so != null) {
                ShapeEditor tor  = (ShapeEditor)target.getComponent();
                SolidObjectModel model = (SolidObjectModel)tor.getModel();
                model.insertObject(so, pos, attr, true);
                pos=pos+1;
            }

        } else {

            // A new FieldManager is bound to target, so fields land in the editor being filled,
            // not in the door document.
            FieldManager fm = new FieldManager(application, target);

            if ((q = fieldCode.indexOf("&[页码]")) >= 0) {

                if (q > 0) {
                    String s = fieldCode.substring(0, q);
                    s = unescapeText(s);
                    if (s != null) {

                        doc.insertString(pos, s, attr);

                        pos += s.length();

                    }

                }

                // The page number code has the +n/-n switch from expandFieldsInSegment appended.
                // format is empty when there was no suffix.
                pos = fm.insertFieldWithAttr(pos, 55, FieldTables.codes[5] + format, attr).getEnd(doc);
            } else if ((q = fieldCode.indexOf("&[总页数]")) >= 0) {

                if (q > 0) {
                    String s = fieldCode.substring(0, q);
                    s = unescapeText(s);
                    if (s != null) {

                        doc.insertString(pos, s, attr);

                        pos += s.length();

                    }

                }

                // The total pages field also takes the format switch. Date, time, path, file and
                // sheet name ignore it.
                pos = fm.insertFieldWithAttr(pos, 98, FieldTables.codes[48] + format, attr).getEnd(doc);
            } else if ((q = fieldCode.indexOf("&[日期]")) >= 0) {

                if (q > 0) {
                    String s = fieldCode.substring(0, q);
                    s = unescapeText(s);
                    if (s != null) {

                        doc.insertString(pos, s, attr);

                        pos += s.length();

                    }

                }

                // The date format comes from entry 7 of the label list for the target's format
                // context, placed after "DATE \@ ".
                String dateFormat = CellUtil.getLabelsForType(FormatUtil.getFormatContext(target))[7];
                StringBuffer strBuffer = new StringBuffer();
                strBuffer.append("DATE \\@ ");
                strBuffer.append(dateFormat);

                pos = fm.insertFieldWithAttr(pos, 76, strBuffer.toString(), attr).getEnd(doc);
            } else if ((q = fieldCode.indexOf("&[时间]")) >= 0) {

                if (q > 0) {
                    String s = fieldCode.substring(0, q);
                    s = unescapeText(s);
                    if (s != null) {

                        doc.insertString(pos, s, attr);

                        pos += s.length();

                    }

                }

                // The time field uses a fixed "h:mm" picture.
                pos = fm.insertFieldWithAttr(pos, 80, "TIME \\@ \"h:mm\"", attr).getEnd(doc);

            } else if ((q = fieldCode.indexOf("&[路径]")) >= 0) {

                if (q > 0) {
                    String s = fieldCode.substring(0, q);
                    s = unescapeText(s);
                    if (s != null) {

                        doc.insertString(pos, s, attr);

                        pos += s.length();

                    }

                }

                pos = fm.insertFieldWithAttr(pos, 46, "FilePath", attr).getEnd(doc);

            } else if ((q = fieldCode.indexOf("&[文件]")) >= 0) {

                if (q > 0) {
                    String s = fieldCode.substring(0, q);
                    s = unescapeText(s);
                    if (s != null) {

                        doc.insertString(pos, s, attr);

                        pos += s.length();

                    }

                }

                pos = fm.insertFieldWithAttr(pos, 91, FieldTables.codes[41], attr).getEnd(doc);
            } else if ((q = fieldCode.indexOf("&[标签名]")) >= 0) {

                if (q > 0) {
                    String s = fieldCode.substring(0, q);
                    s = unescapeText(s);
                    if (s != null) {

                        doc.insertString(pos, s, attr);

                        pos += s.length();

                    }

                }

                pos = fm.insertFieldWithAttr(pos, 49, "WorksheetName", attr).getEnd(doc);

            } else {

                // An unrecognised marker such as "&[x]" is kept as text. Since '&' followed by '['
                // is dropped, "&[x]" is written as "x]".
                String sToInsert = unescapeText(fieldCode);
                if (sToInsert != null) {

                    doc.insertString(pos, sToInsert, attr);

                    pos += sToInsert.length();

                }

            }

        }
        return pos;
    }

    /**
     * Clears the three column editors and deals the source's tab-separated pieces into them, line
     * by line. Text after a third tab on a line is dropped. Picture objects become &[图片]
     * placeholders, and the last picture seen in each column is returned in pics. Before the
     * result is returned, field results are swapped for markers and the columns are refreshed.
     */
    protected ISolidObject[] splitIntoColumns(TextEditor source, TextEditor tab1, TextEditor tab2, TextEditor tab3) {

        DocumentModel doc1 = tab1.getModel();
        // Each column is emptied first, so positions pos1–pos3 start at 0.
        doc1.removeText(0, doc1.getAreaLength(0));
        DocumentModel doc2 = tab2.getModel();
        doc2.removeText(0, doc2.getAreaLength(0));
        DocumentModel doc3 = tab3.getModel();
        doc3.removeText(0, doc3.getAreaLength(0));

        DocumentModel srcModel = source.getModel();

        // cursor walks the source line by line and gives each line's end. cursor1 walks segments
        // and is advanced only while its segments end within the current line.
        CellCursor cursor = srcModel.createCursor(0);
        CellCursor outcursor = cursor;

        CellCursor cursor1 = srcModel.createCursor(0);
        CellCursor outcursor1 = cursor1;

        // 段落属性
        AttributeSet2 attrs = new AttributeSet2();

        long pos1 = 0;
        long pos2 = 0;
        long pos3 = 0;

        // line counts source lines from 1. lineN is the last line written into column N and is
        // used to pad skipped lines.
        int line1 = 1;
        int line2 = 1;
        int line3 = 1;
        int line = 1;
        CellFormat cf = srcModel.getEditor();
        ISolidObject[] pics = new ISolidObject[3];

        while (cursor != null) {

            long end = cursor.getEnd(); // 行末

            long beginPos = cursor1.getStart(); // 片段开始位置
            long segmentEnd = cursor1.getEnd(); // 片段结束位置
            int newline1 = 1, newline2 = 1, newline3 = 1;

            int column = 0;
            // column is reset only per line, so tabs found in later segments of the same line keep
            // moving right.
            while (cursor1 != null && segmentEnd <= end) {

                String txt = srcModel.getString(beginPos, segmentEnd - beginPos);

                short[] ds = cursor1.getLeaf().getStyleAttrs(srcModel);

                AttributeSet2 atrrstr = (AttributeSet2) attrs.clone();
                if (ds != null && ds.length > 0) {
                    atrrstr.addAttributes(ds);
                }

                // Splits the segment at its first tab. With no tab, the whole segment goes to the
                // current column.
                int k = txt.indexOf('\t');

                String frag = k >= 0 ? txt.substring(0, k) : txt;

                // 以制表符分隔的三段分别写入三栏
                while (k >= 0 || txt.length() > 0) {

                    // Empty pieces and a bare newline are not written, and the column's line
                    // counter does not advance for them.
                    if (frag != null && frag.length() > 0 && !frag.equals("\n")) {

                        // The leaf's object index is looked up in table 49. Only objects of type 0
                        // are turned into picture placeholders.
                        int idx = cf.getObjectIndex((TextLeaf) cursor1.getLeaf()); // 返回属性表中对象的索引
                        ISolidObject obj = (ISolidObject) CellLookup.getObject(srcModel.getDocument(), 49, idx);

                        boolean tabEmpty = false;
                        if (frag.length() == 1 && (frag.equals(EMPTY) || frag.equals("\n"))
                                && doc1.getEditor().isHidden(atrrstr)) {
                            atrrstr.removeAttribute(-294);
                            cursor1 = cursor1.next();
                            if (cursor1 != null) {
                                outcursor1 = cursor1;
                                String nextText = ((TextLeaf) cursor1.getLeaf()).getText();
                                int tabPos = ((TextLeaf) cursor1.getLeaf()).getText().indexOf('\t');
                                if (tabPos == 0) {
                                    tabEmpty = true;
                                    txt = nextText;
                                    frag = nextText;
                                    k = tabPos;
                                }
                            }
                        }

                        switch (column) {
                            case 0:
                                if (newline1 != 0) {
                                    for (int q = 0; q < line - line1; q++) {
                                        doc1.insertString(pos1, "\n", (AttributeSet2) attrs.clone());
                                        pos1 += 1;
                                    }
                                    line1 = line;
                                }
                                if (obj != null && obj.getObjectType() == 0) {
                                    doc1.insertString(pos1, "&[图片]", atrrstr);
                                    pos1 += "&[图片]".length();
                                    // The picture is cloned into the source document with flag
                                    // value 0x10000000. A later picture in the same column
                                    // replaces this one.
                                    pics[0] = (ISolidObject) obj.clone(srcModel.getDocument(), srcModel.getDocument(), 0x10000000, false);
                                } else if (!tabEmpty) {
                                    doc1.insertString(pos1, frag, atrrstr);
                                    pos1 += frag.length();
                                }
                                newline1 = 0;
                                break;
                            case 1:
                                if (newline2 != 0) {
                                    for (int q = 0; q < line - line2; q++) {
                                        doc2.insertString(pos2, "\n", (AttributeSet2) attrs.clone());
                                        pos2 += 1;
                                    }
                                    line2 = line;
                                }
                                if (obj != null && obj.getObjectType() == 0) {
                                    doc2.insertString(pos2, "&[图片]", atrrstr);
                                    pos2 += "&[图片]".length();
                                    pics[1] = (ISolidObject) obj.clone(srcModel.getDocument(), srcModel.getDocument(), 0x10000000, false);
                                } else if (!tabEmpty) {
                                    doc2.insertString(pos2, frag, atrrstr);
                                    pos2 += frag.length();
                                }
                                newline2 = 0;
                                break;
                            case 2:
                                if (newline3 != 0) {
                                    for (int q = 0; q < line - line3; q++) {
                                        doc3.insertString(pos3, "\n", (AttributeSet2) attrs.clone());
                                        pos3 += 1;
                                    }
                                    line3 = line;
                                }
                                if (obj != null && obj.getObjectType() == 0) {
                                    doc3.insertString(pos3, "&[图片]", atrrstr);
                                    pos3 += "&[图片]".length();
                                    pics[2] = (ISolidObject) obj.clone(srcModel.getDocument(), srcModel.getDocument(), 0x10000000, false);
                                } else if (!tabEmpty) {
                                    doc3.insertString(pos3, frag, atrrstr);
                                    pos3 += frag.length();
                                }
                                newline3 = 0;
                                break;
                            default:
                                break;
                        }

                    }
                    // Without a tab, the segment is complete and the next segment continues in the
                    // same column.
                    if (k < 0) {
                        break;
                    }

                    // A tab moves to the next column. After the third column, the rest of the
                    // segment is discarded.
                    column++;
                    if (column > 2)
                        break;
                    txt = txt.substring(k + 1);
                    k = txt.indexOf('\t');
                    if (k >= 0) {
                        frag = txt.substring(0, k);
                        continue;
                    }
                    // The last piece after the final tab has newlines removed, so a line-ending
                    // "\n" does not become column text.
                    frag = txt.replace("\n", EMPTY);
                }

                cursor1 = cursor1.next();
                if (cursor1 != null) {
                    outcursor1 = cursor1;

                    beginPos = cursor1.getStart();
                    segmentEnd = cursor1.getEnd();

                }

            }

            cursor = cursor.next();
            outcursor = cursor != null ? cursor : outcursor;

            // Increments once per source line, whether or not any column received text.
            line++;

        }

        CellCursor.release(outcursor1);
        CellCursor.release(outcursor);

        // Runs after all columns are filled, because it searches their full text for each field's
        // result.
        replaceFieldMarkers(source, doc1, doc2, doc3);

        tab1.refresh();
        tab2.refresh();
        tab3.refresh();
        return pics;
    }

    /**
     * For each field in the source editor, replaces the first place that field's displayed text
     * appears in each column. Date, time, page, total pages, path, file and sheet name become
     * markers. Author becomes a document property value, and title becomes the document title.
     * Page and total pages keep the field's switches after the marker. Other field types are left
     * as plain text.
     */
    private void replaceFieldMarkers(TextEditor editor, DocumentModel doc1, DocumentModel doc2, DocumentModel doc3) {

        DocumentModel doc = editor.getModel();

        FieldManager fm = new FieldManager(application, editor);

        // With no fields in the source, nothing is replaced.
        CharInfo[] charInfos = fm.getFieldsInRange(0, doc.getAreaLength(0));

        if (charInfos == null) {
            return;
        }

        CharInfo[] arrcharInfo = charInfos;
        int k = arrcharInfo.length;

        for (int i = 0; i < k; i++) {

            CharInfo charInfo = arrcharInfo[i];

            String s = readRangeText(doc, charInfo);

            // The switches of the field text are read once per field but used only by the page and
            // total pages cases.
            String newFmVal = FieldCodeUtil.getSwitches(s);

            switch (charInfo.getFieldType()) {

                case 46:
                    replaceInColumns(doc1, doc2, doc3, s, "&[路径]");
                    break;
                case 49:
                    replaceInColumns(doc1, doc2, doc3, s, "&[标签名]");
                    break;
                case 55:
                    replaceInColumns(doc1, doc2, doc3, s, (new StringBuilder()).append("&[页码]").append(newFmVal).toString());
                    break;
                case 58:
                case 98:
                    replaceInColumns(doc1, doc2, doc3, s, (new StringBuilder()).append("&[总页数]").append(newFmVal).toString());
                    break;
                case 75:
                case 76:
                    replaceInColumns(doc1, doc2, doc3, s, "&[日期]");
                    break;
                case 80:
                    replaceInColumns(doc1, doc2, doc3, s, "&[时间]");
                    break;
                case 88:
                    // The Author field result is replaced by the value from docPropertyValue, not
                    // by a marker.
                    replaceInColumns(doc1, doc2, doc3, s, fm.docPropertyValue(FieldTables.codes[38], "Author"));
                    break;
                case 90: {
                    FieldCodeUtil.getArgument(FieldCodeUtil.getFieldCode(doc, charInfo), 90);
                    String sval = DocumentPropertyUtils.getTitle(application.getDocument().getProperties());
                    // An empty or null title becomes a single space, so the replacement text is
                    // never empty.
                    if (EMPTY.equals(sval) || sval == null) {
                        sval = " ";
                    }

                    replaceInColumns(doc1, doc2, doc3, s, sval);
                    break;
                }
                case 91:
                    replaceInColumns(doc1, doc2, doc3, s, "&[文件]");
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * 取得指定域的文本值, 返回经过修剪后的字符串
     *
     * @param doc
     * @param r
     */
    public static String readRangeText(DocumentModel doc, CharInfo r) {

        // Returns "" for a null range, a negative start, a length below 1, or a null string.
        // Otherwise it returns the text trimmed at both ends.
        if (r == null)
            return "";

        long beginPos = r.getStart(doc);

        long endPos = r.getEnd(doc);

        long len = (endPos - beginPos);

        if (beginPos < 0) {
            return "";
        }

        if (len < 1) {
            return "";
        }

        String strVal = doc.getString(beginPos, len);
        if (strVal == null) {
            strVal = "";
        }

        strVal = strVal.trim();

        return strVal;
    }

    /**
     * Replaces only the first occurrence of source in each column. Columns whose whole text is one
     * character or less are skipped.
     */
    private void replaceInColumns(DocumentModel doc1, DocumentModel doc2, DocumentModel doc3, String source,
                                  String target) {

        String text1 = null;
        String text2 = null;
        String text3 = null;
        text1 = doc1.getString(0, doc1.getAreaLength(0));
        text2 = doc2.getString(0, doc2.getAreaLength(0));
        text3 = doc3.getString(0, doc3.getAreaLength(0));

        int pos;

        if (text1 != null && text1.length() > 1) {
            pos = text1.indexOf(source);
            if (pos >= 0)
                doc1.replace(pos, source.length(), target);
        }

        if (text2 != null && text2.length() > 1) {
            pos = text2.indexOf(source);
            if (pos >= 0)
                doc2.replace(pos, source.length(), target);
        }

        if (text3 != null && text3.length() > 1) {
            pos = text3.indexOf(source);
            if (pos >= 0)
                doc3.replace(pos, source.length(), target);
        }

    }

    /**
     * After this call the fields are null, and any other method on this instance fails.
     */
    public void dispose() {

        document = null;

        application = null;

    }

    /**按字段类型向指定行的栏位插入字段.
     *
     * @param rowIndex  行索引
     * @param fieldType  代表插入的字段类型
     * @param lrsign 为 true 时使用 102 类元素, 否则使用 103 类元素
     * */
    public void insertFieldByType(int rowIndex, int fieldType, boolean lrsign) {

        DocumentModel doc = null;
        // Same door lookup and creation as in applyFieldStyle.
        DoorData d1 = document.getDoorManager().getDoor(265537);
        if (d1 == null) {
            d1 = document.getDoorManager().createDoor(22);
            doc = EditorHelper.getNavigationService().getDocument(d1);
            initFields(doc, document);
        } else {
            doc = EditorHelper.getNavigationService().getDocument(d1);
        }

        d1.setAlign(1);
        doc.setEditable(true);
        // The whole door document is cleared before the slot is looked up.
        doc.removeText(0, doc.getAreaLength(0));

        TextEditor tab = SelectionUtil.createEditor(application, doc);
        RowSpanElement elem;
        // Always uses the middle slot (offset +1) of the row, under key 102 when lrsign is true
        // and 103 otherwise.
        if (lrsign){
            elem = (RowSpanElement) d1.getValue(102, 3 * rowIndex+1);
        }else{
            elem = (RowSpanElement) d1.getValue(103, 3 * rowIndex+1);
        }
        long clippos = 0;
        FieldManager fm = (FieldManager) doc.getHandler(5);
        long posa = elem.getStartPosition(doc);
        long posb = elem.getStartPosition(doc);
        // The slot is emptied except for its last character, and the chosen preset then writes at
        // its start posa.
        doc.removeText(posb, elem.getEndPosition(doc) - posb - 1);
        switch (fieldType){
            // Type 0 only refreshes the editor, leaving the slot empty. Types 1–15 call the
            // matching preset, and any other value does nothing.
            case 0:
                tab.refresh();
                break;
            case 1:
                PageFieldInserter.applyFirstPreset(tab, fm, posa);
                break;
            case 2:
                PageFieldInserter.applySecondPreset(tab, fm, posa);
                break;
            case 3:
                PageFieldInserter.applyThirdPreset(tab, fm, posa);
                break;
            case 4:
                PageFieldInserter.applyFourthPreset(tab, fm, posa);
                break;
            case 5:
                PageFieldInserter.applyFifthPreset(tab, fm, posa);
                break;
            case 6:
                PageFieldInserter.applySixthPreset(tab, fm, posa);
                break;
            case 7:
                PageFieldInserter.applySeventhPreset(tab, fm, posa);
                break;
            case 8:
                PageFieldInserter.applyEighthPreset(tab, fm, posa);
                break;
            case 9:
                PageFieldInserter.applyNinthPreset(tab, fm, posa);
                break;
            case 10:
                PageFieldInserter.applyTenthPreset(tab, fm, posa);
                break;
            case 11:
                PageFieldInserter.applyEleventhPreset(tab, fm, posa);
                break;
            case 12:
                PageFieldInserter.applyTwelfthPreset(tab, fm, posa);
                break;
            case 13:
                PageFieldInserter.applyThirteenthPreset(tab, fm, posa);
                break;
            case 14:
                PageFieldInserter.applyFourteenthPreset(tab, fm, posa);
                break;
            case 15:
                PageFieldInserter.applyFifteenthPreset(tab, fm, posa);
                break;
            default:
                break;
        }
    }

    /**将文本写入指定栏位, 重新合并三栏后回填到文档.
     *
     * @param rowIndex  行索引
     * @param output  要写入的文本
     * @param lrsign 为 true 时使用 102 类元素, 否则使用 103 类元素
     * @param slotType  代表填充的栏位类型
     * @param fieldType  元素索引的偏移
     * */
    public void insertTextBlock(int rowIndex,String output, boolean lrsign, int slotType, int fieldType) {

        DocumentModel doc = null;
        // Same door lookup and creation as in applyFieldStyle.
        DoorData d1 = document.getDoorManager().getDoor(265537);
        if (d1 == null) {
            d1 = document.getDoorManager().createDoor(22);
            doc = EditorHelper.getNavigationService().getDocument(d1);
            initFields(doc, document);
        } else {
            doc = EditorHelper.getNavigationService().getDocument(d1);
        }

        d1.setAlign(1);
        doc.setEditable(true);

        int cindex;
        if (lrsign)
            cindex = 102;
        else
            cindex = 103;

        // A scratch preview pane holds the slot's current content while it is split and merged.
        DocumentPane tabu = new StylePreviewField(4, EMPTY, application);
        DocumentModel u = tabu.getModel();

        // Copies slot 3 * rowIndex + fieldType into the scratch model. The clip returned is
        // replaced later, before the paste.
        ClipItem item = createRangeClip(u, d1, rowIndex, doc, cindex, fieldType);

        TextEditor tab1 = new TextEditor(18, application);
        TextEditor tab2 = new TextEditor(18, application);
        TextEditor tab3 = new TextEditor(18, application);

        // Splitting has to come before the column rewrite, because it clears the three column
        // editors and returns the pictures mergeColumns needs.
        ISolidObject[] pics = splitIntoColumns(tabu, tab1, tab2, tab3);

        // slotType 0–2 chooses which column is replaced by output. Any other value changes
        // nothing, and the slot is rewritten with its merged content as before.
        switch (slotType){
            case 0:
                tab1.remove(0L, tab1.getModel().getAreaLength(0));
                appendText(output, tab1);
                break;
            case 1:
                tab2.remove(0L, tab2.getModel().getAreaLength(0));
                appendText(output, tab2);
                break;
            case 2:
                tab3.remove(0L, tab3.getModel().getAreaLength(0));

                appendText(output, tab3);
                break;
            default:
                break;
        }

        // Rebuilds the scratch model from the columns; the return value is not used.
        mergeColumns(tabu, tab1, tab2, tab3, pics);
        RowSpanElement elem;
        // For example, row 2 with fieldType 1 addresses element 7 under the chosen key.
        elem = (RowSpanElement) d1.getValue(cindex,3*rowIndex+fieldType);

        long posa = elem.getStartPosition(doc);
        // The slot's last character is kept, and the merged text is pasted in front of it.
        doc.removeText(posa,elem.getEndPosition(doc) - posa - 1);
        item = application.getClipBoard().createClipItem(application);
        DocumentModel model = tabu.getModel();
        // The whole scratch area is copied, and its length posb is also the range for the
        // paragraph attributes.
        long posb = model.getAreaLength(0);
        model.copy(new long[]{0, posb}, item );

        doc.paste(posa, item);
        AttributeSet2 attr = new AttributeSet2();

        doc.getEditor().setIndents(attr, new float[]{Float.MIN_VALUE});

        short[] tabs = null;
        float width = computeAvailableWidth(doc, posa);
        tabs = SprmUtil.addTabStop(tabs, width / 2, 1, 0);
        tabs = SprmUtil.addTabStop(tabs, width / 1, 2, 0);

        doc.getEditor().setTabs(attr, tabs);
        // Same Float.MIN_VALUE indent and half/full-width tab stops as in applyFieldStyle,
        // measured at the slot position.
        doc.setParagraphAttributes(posa, posb, attr);

    }

    /**
     * Replaces the editor's current selection with output and puts the caret right after the
     * inserted text, at the old selection start plus output's length.
     */
    private void appendText(String output, TextEditor tab1) {
        CellRef ref = tab1.getTextDocument();
        long pos = tab1.getSelectionStart();

        tab1.replaceRange(output, tab1.getSelectionStart(), tab1.getSelectionEnd(), ref, true);

        tab1.getCaret().setPosition(pos + output.length());

    }

    /**
     * Clears srcModel and pastes into it a copy of element 3 * slotType + fieldType from doc.
     * Despite its name, the third argument is the row. The copy range stops one character before
     * the element end, so the terminator is not copied. The clip used is returned.
     */
    public ClipItem createRangeClip(DocumentModel srcModel, DoorData d1, int slotType, DocumentModel doc, int cindex, int fieldType) {
        srcModel.removeText(0L, srcModel.getAreaLength(0));
        RowSpanElement elem;
        elem = (RowSpanElement) d1.getValue(cindex, 3 * slotType + fieldType);

        long clippos = 0;
        long posa = elem.getStartPosition(doc);
        long posb = elem.getEndPosition(doc);
        long[] ranges = new long[]{posa, posb -1};
        ClipItem item = application.getClipBoard().createClipItem(application);
        doc.copy(ranges, item);
        srcModel.paste(clippos, item);
        return item;
    }

    /**
     * Builds a DecodedText for nbrChars characters from offset and leaves out runs that
     * isFieldBoundary rejects. If sa is null, a style is created from the document. The fast path
     * returns the single run's characters. Otherwise visible runs are joined, hidden or blocked
     * runs are counted in len, and "{NUMPAGES|" runs are given a "?" in their place. Returns null
     * when the whole range is hidden or blocked.
     */
    static synchronized DecodedText buildLayoutRange(DocumentModel doc, long offset, long nbrChars,
                                                     CharStyle sa) {
        CellFormat cell = doc.getEditor();
        if (sa == null) {
            sa = new CharStyle();
            cell.fillFormat((CellRef) doc, sa);
        }
        sa.effects.viewMode = doc.getViewMode();
        TextRun tr = doc.getLeafElement(offset);
        long startRunPos = doc.getRunStart(offset);
        long runLen = tr.getLength(doc);
        int runOffset = (int) (offset - startRunPos);

        /* 整段都在同一个文本片段内 */
        if (offset >= startRunPos && runOffset + nbrChars <= runLen) {
            // When the range lies in one run, a hidden or blocked run gives null rather than an
            // empty text.
            if (isFieldBoundary(doc, sa, tr, doc.getEndLeaf(offset))) {
                return null;
            }
            char[] s = ((TextLeaf) tr).getChars();
            return DecodedText.obtain().set(s, offset, runOffset, (int) nbrChars);
        }

        ArrayList strList = new ArrayList();
        long len = 0;

        // skip is the offset of the last character in the range. For example, offset 10 with 5
        // chars gives 14. A count of 0 gives offset itself.
        long skip = offset + (nbrChars > 0 ? (nbrChars - 1) : 0);
        long start;
        TextRun leaf;
        // 跳过起始的控制字符文本
        for (start = offset; start <= skip; start += leaf.getLength(doc)) {
            leaf = doc.getLeafElement(start);
            if (!isFieldBoundary(doc, sa, leaf, doc.getEndLeaf(start))) {
                break;
            }
        }
        // Once leading hidden runs have been skipped, the text starts at the beginning of the
        // first visible run, so the offset into that run becomes 0.
        if (start > offset) {
            runOffset = 0;
        }
        // Every run up to skip was hidden or blocked, so there is nothing to lay out.
        if (start > skip) {
            return null;
        }

        long runEnd = doc.getRunStart(start);
        // runEnd is advanced to the start of the next run before its run is classified, so the
        // checks below compare run ends with skip.
        while (runEnd <= skip) {
            TextRun run = doc.getLeafElement(runEnd);
            TextRun endLeaf = doc.getEndLeaf(runEnd);
            runEnd += run.getLength(doc);
            if (!isFieldBoundary(doc, sa, run, endLeaf)) {
                // A visible run ending at 11 when the leaf at 0 has the text "{NUMPAGES|" is
                // replaced by "?" instead of its own characters.
                if (runEnd == 11 && "{NUMPAGES|".equals(doc.getLeafElement(0).getText())) {
                    strList.add("?".toCharArray());
                    continue;
                }
                strList.add(((TextLeaf) run).getChars());
                continue;
            }
            // A hidden run crossing the range end counts only its part inside the range. For
            // example, a 6-char run ending at 18 for a range ending at 15 adds 6 - 3 = 3.
            if (runEnd > skip) {
                len += run.getLength(doc) - (runEnd - (offset + nbrChars));
                continue;
            }
            len += run.getLength(doc);
            // A hidden "{NUMPAGES|" run still gets a "?" placeholder, and the next character
            // position is skipped as well.
            if ("{NUMPAGES|".equals(run.getText())) {
                /* 文字占位 */
                strList.add("?".toCharArray());
                runEnd += 1;
            }
        }

        /* Convert Element List to an Array. */
        char[][] textArray = new char[strList.size()][];
        strList.toArray(textArray);
        // The length passed is nbrChars less the hidden characters counted in len and the skipped
        // leading span (start - offset).
        DecodedText dt = DecodedText.obtain().concat(textArray, offset,
                runOffset, (int) (nbrChars - len - (start - offset)));
        strList.clear();
        return dt;
    }

    /**
     * A run is treated as a boundary, and so left out of layout text, when the cell format reports
     * it blocked between leaf and endLeaf, or hidden.
     */
    private static boolean isFieldBoundary(DocumentModel doc, CharStyle sa, TextRun leaf, TextRun endLeaf) {
        CellFormat cell = doc.getEditor();
        if (cell.isBlockedBy(leaf, endLeaf, sa, true)) {
            return true;
        }
        if (cell.isHidden(leaf)) {
            return true;
        }
        return false;
    }

}
