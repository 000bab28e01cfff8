package app.hyperlink;

import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.DoorsUtil;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.MessageBox;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.shape.draw.ShapeUtil;
import app.fields.CharInfo;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.CellCursor;
import app.attrs.StyleUtil;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.barcode.ShapeLayoutUtil;
import app.doc.layout.DefaultLayerSource;
import app.doc.layout.DocumentHelper2;
import app.draw.model.DrawDocument;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.effects.RunEffect;
import app.fields.FieldManager;
import app.layout.LayoutUtil;
import app.link.PasteLinkUtil;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.placeholder.PlaceholderManager;
import app.shape.draw.DrawUtil;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.ObjectNode;
import app.style2.WpDocument;
import app.style2.CellLookup;
import app.comment.StylePanel;
import app.hyperlink.dialog.BorderState;
import app.hyperlink.dialog.ExternalLinks;
import app.border2.TableHelper;
import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.model.ViewFilter;
import app.text.model.RowEnumeration;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

/**
 * 超链接显示层
 * <p>
 * 负责文档中超级链接文字的划线、改变文字颜色的渲染
 */
public class LinkController extends DefaultLayerSource {

    private DocumentModel document;

    private TextEditor view;

    // 设置链接前文字原有的颜色与下划线，以超级链接为键
    private static Hashtable colorCache = new Hashtable();
    private static Hashtable widthCache = new Hashtable();

    boolean enabled = true;

    public LinkController(DocumentModel document) {
        this.document = document;
    }

    /**
     * 打开超级链接指向的文档，并定位到链接的书签
     */
    public static void openLink(BorderState link, TextEditor editor, Document2 binder) {
        if (link == null) {
            return;
        }
        int targetId = link.getTargetDocId();
        if (targetId != -1 && targetId != 0) {
            if (editor != null && EditorHelper.isEmbeddedMode(editor.getViewType()) && editor.getShapeMediator() != null) {
                editor.getShapeMediator().deSelectAll();
            }
            DoorData source = link.getSourceData();
            if (source != null) {
                binder = source.getBinder();
            }
            DoorData target = binder.getDoorData(targetId);
            if (target == null) {
                if (binder.getContext().getDocumentLoader().open(binder, targetId) == null) {
                    MessageBox.show("w10705");
                    return;
                }
                target = binder.getDoorData(targetId);
            }
            DoorData main = target.getMainData();
            binder.getContext().getDocumentLoader().activate(main.getBinder(), main);
            DocumentModel doc = EditorHelper.getNavigationService().getDocument(main);
            if (doc == null) {
                MessageBox.show("w10705");
                return;
            }
            if (editor == null || !EditorHelper.isEmbeddedMode(editor.getViewType()) && editor.getDocument().getDocType() != 12) {
                resolveBookmarkName(link, doc.getDocument());
            }
            TextEditor targetEditor = EditorHelper.getActiveEditor(binder.getContext());
            if (targetEditor == null) {
                targetEditor = EditorHelper.getNavigationService().getEditor(doc);
            }
            String markName = link.getBookmarkName();
            ShapeElement mark = ((MarkManager) doc.getHandler(0)).find(markName);
            if (targetEditor != null && mark == null) {
                // 文档内部地址：选择起点移到当前链接的起始位置
                if (editor != null && link != null && link.getAddress() != null && link.getAddress().startsWith("#")) {
                    long start = editor.getCaret().getStart();
                    long end = editor.getCaret().getEnd();
                    long linkStart = ((LinkController) editor.getDocument().getHandler(4)).getLinkStart(start, end);
                    editor.getCaret().setStart(linkStart);
                    return;
                }
                SelectionUtil.selectRange(targetEditor, 0L, 0L, true);
                return;
            }
            ((MarkManager) doc.getHandler(0)).select(targetEditor, markName, false);
            return;
        }
        MessageBox.show("w10705");
    }

    /**
     * 超级链接分层显示的优先级别
     *
     * @return 分层显示单元的分层优先级
     */
    public int getPriority() {
        return document.getDocument().getLevel();
    }

    /**
     * 获取文档顶部这一链接目标的显示名称
     */
    public String getTopLabel() {
        return "文档顶部";
    }

    /**
     * 获取文档中一至九级标题的链接目标信息，每个目标占六个元素
     *
     * @return 链接目标信息
     */
    public Vector getLinkItems(TextEditor editor) {
        // 获取焦点所在的文档
        int docType = document.getDocType();
        //向量，存储所有链接目标
        Vector items = new Vector();
        if (editor != null && EditorHelper.isEmbeddedMode(editor.getViewType())) {
            if (docType != 0 && docType != 10 && docType != 13) {
                if (docType == 12 || docType == 14) {
                    this.collectSelectionItems(document, items);
                }
            } else {
                this.collectDefaultItems(items);
                this.collectSelectionItems(document, items);
            }
        } else {
            this.collectDefaultItems(items);
            this.collectSelectionItems(document, items);
        }

        return items;
    }

    /**
     * 收集文档各子区块中的标题项
     */
    private void collectSelectionItems(DocumentModel doc, Vector items) {
        RowEnumeration rows = CellLookup.enumerateSpans(doc, 995328);

        RowSpanElement span = null;
        while (rows.hasMoreElements()) {
            span = (RowSpanElement) rows.nextElement();
            int subRange = TextEditUtil.getParagraphCount(doc, span.getStart(doc));
            this.collectItemsAt(doc, subRange, span, span.getStart(doc), items);
        }
    }

    /**
     * 收集文档各默认区间中的标题项
     */
    private void collectDefaultItems(Vector items) {
        // 各区间在文档中的起始偏移
        long[] rangs = new long[]{
                0L
                , 1152921504606846976L
                , 2305843009213693952L
                , 3458764513820540928L
                , 4611686018427387904L
        };

        for (int i = 0; i < rangs.length; i++) {
            int subRange = TextEditUtil.getParagraphCount(document, rangs[i]);

            this.collectItemsAt(document, subRange, null, rangs[i], items);
        }
    }

    /**
     * 在指定的文档及区间收集一至九级标题项至容器内
     * <p>
     * 每项依次为：级别、文字、位置、所在区块、区间起点、书签标识
     */
    private void collectItemsAt(DocumentModel doc, int subRange, RowSpanElement span, long start, Vector items) {
        CellFormat manager = doc.getEditor();
        MarkManager oprator = (MarkManager) doc.getHandler(0);

        int ii = 0;
        String bookmarkMark = "";// 书签标识
        for (int i = 0; i < subRange; i++) {
            TextRun tr = doc.getParagraph(start, i);
            if (Searcher.isContainer(doc, tr)) {
                // 获取当前段落的起始、末尾位置
                long fieldOff = tr.getStart(doc);
                long textLength = tr.getLength(doc);
                long end = fieldOff + ((textLength > 0) ? textLength - 1 : 0);
                int from = items.size();
                TextRun subTr;
                long size, pos = fieldOff;
                while (pos <= end) {
                    subTr = doc.getElementAt(pos);
                    ii = manager.getStyleIndex(subTr.getAttrRef());
                    size = subTr.getEnd(doc);
                    if (ii > 0 && ii < 10) {
                        int mark;
                        if (from == 0) {
                            mark = 1;
                        } else {
                            mark = (Integer) items.elementAt(from - 6) + 1;
                        }

                        String selStr = EditorHelper.getText(doc, pos, size - pos, (int) (size - pos));
                        ShapeElement[] shapes = oprator.getMarks(pos, pos + 1);
                        if (null != shapes) {
                            bookmarkMark = shapes[0].getName();
                        }
                        if (selStr != null && !selStr.equals("") && !selStr.equals("\r") && !selStr.equals("\n")) {
                            items.add(mark);
                            items.add(selStr);
                            items.add(pos);
                            items.add(span);
                            items.add(start);
                            items.add(bookmarkMark);
                        }
                    }

                    pos = size;
                }

            } else {
                ii = manager.getStyleIndex(tr.getAttrRef());
                long trOffset = tr.getStart(doc);
                long pos = skipControlRuns(trOffset);// 非控制字符的文字偏移
                if (ii > 0 && ii < 10) {
                    String selStr = DocumentHelper2.getParagraphText(doc, tr);
                    selStr = selStr.trim();
                    ShapeElement[] shapes = oprator.getMarks(pos, pos + 1);
                    if (null != shapes) {
                        bookmarkMark = shapes[0].getName();
                    }
                    if (!selStr.equals("")) {
                        items.add(ii);
                        items.add(selStr);
                        items.add(pos);
                        items.add(span);
                        items.add(start);
                        items.add(bookmarkMark);
                    }
                }
            }

        }
    }

    /**
     * 跳过控制字符
     */
    private long skipControlRuns(long pos) {
        boolean isRtfRun = this.isControlRun(document, pos, pos + 1);
        while (isRtfRun) {
            pos += 1;

            isRtfRun = this.isControlRun(document, pos, pos + 1);
        }

        return pos;
    }

    /**
     * 判断区间内的字符是否全部为 0x0E 或 0x0F 控制字符
     */
    private boolean isControlRun(DocumentModel book, long offset, long endOffset) {
        if (offset >= endOffset) {
            return false;
        }

        long textRead = offset;
        String src;
        char c;
        boolean b1, b2;
        while (textRead < endOffset) {
            src = book.getText(textRead, 1L).toString();
            c = src.charAt(0);

            b1 = c == '\u000e';
            b2 = c == '\u000f';
            if (b1 || b2)
                textRead += 1;
            else {
                break;
            }
        }
        return textRead == endOffset;
    }

    /**
     * 获得文档中的书签名称
     */
    public String[] getLinkNames() {
        MarkManager oprator = MarkManager.getInstance(document);
        ShapeElement[] shapes = oprator.getAll();
        int subRange = shapes == null ? 0 : shapes.length;

        String[] linkNames = new String[subRange];
        if (subRange == 0)
            return linkNames;

        String markStr = null;
        for (int i = 0, k = 0; i < subRange; i++) {
            // 显式书签
            if (shapes[i].getKind() == 0) {
                markStr = shapes[i].getName();
                linkNames[k++] = markStr;
            }
        }

        // 按照字典顺序升序排序并去除空项
        TreeSet set = new TreeSet();
        for (int i = 0; i < subRange; i++) {
            if (linkNames[i] != null)
                set.add(linkNames[i]);
        }

        return (String[]) set.toArray(new String[0]);
    }

    /**
     * 获取指定超级链接对象在集合中的索引，如果指定的超链接不存在则返回-1
     */
    public int indexOfLink(BorderState link, Vector containter, String[] linkNames) {
        int linkType = link.getLinkType();
        if (linkType == 0) {
            return 0;
        }

        if (!DocumentHelper2.isValidOffset(document, 0L)) {
            return -1;
        }

        String linkName = link.getBookmarkName();
        MarkManager oprator = (MarkManager) document.getHandler(0);
        // 链接的书签存在时才查找
        if (oprator.find(linkName) != null) {
            if (linkType == 1) {
                if (containter != null) {
                    int itemSize = containter.size();
                    long linkStart = 0;
                    int linkIndex = 0;

                    long offset;
                    int liStart;
                    for (int j = 0; j < itemSize; j += 5) {
                        offset = (Long) containter.get(j + 2);
                        liStart = (Integer) containter.get(j + 3);
                        if (offset == linkStart && liStart == linkIndex) {
                            return j;
                        }
                    }
                    return -1;
                }
            } else if (linkType == 2) {
                int linkCount = (linkNames == null) ? -1 : linkNames.length;

                for (int i = 0; i < linkCount; i++) {
                    if (linkName.equalsIgnoreCase(linkNames[i]))
                        return i;
                }
                return -1;
            }
        }

        // 不存在此链接。
        return -1;
    }

    /**
     * 判断在指定的开始-结束位置之间是否含有超级链接
     *
     * @return true-存在
     */
    public boolean hasTargetBetween(long start, long end, boolean s) {
        long index = findLinkStart(start, end, s);
        if (index == -1)
            return false;
        else
            return true;
    }

    /**
     * 判断指定区间首末位置所在的超级链接是否不同
     */
    public boolean isCrossingPages(TextEditor view, long start, long end) {
        try {
            long selEnd = view.getCaret().getEnd();

            if (start < view.getDocument().getAreaStart(selEnd) && end > view.getDocument().getAreaEnd(selEnd))
                return false;

            if (endsAtLinkStart(start, end))
                end = end - 1;

            long linkStart = this.getLinkStart(start, end);
            long linkEnd = this.getLinkEnd(start, end, linkStart);

            // 无超级链接
            if (linkStart == -1 || linkEnd == -1)
                return false;

            // 获取开始-结束位置分别所在的run
            TextRun tr1 = document.getLeafElement(linkStart);
            TextRun tr2 = document.getLeafElement(linkEnd - 1);
            if (tr1 != tr2) {
                if (tr2 != null && ("\n".equals(tr2.getText())) && ((linkEnd - 2) > 0)) {
                    tr2 = document.getLeafElement(linkEnd - 2);
                }
            }
            CellFormat manager = document.getEditor();
            if (tr1 == null || tr2 == null || manager.getImageStyle(tr1.getAttrRef()) == manager.getImageStyle(tr2.getAttrRef())) {
                return false;
            }
            return true;
        } catch (Exception exp) {
            return false;
        }
    }

    /**
     * 判断区间的结束位置是否恰为超级链接的起始位置
     */
    private boolean endsAtLinkStart(long start, long end) {
        if (start == end)
            return false;

        if (end == this.getLinkStart(end, end))
            return true;
        else
            return false;
    }

    /**
     * 检查指定的文档区间是否只覆盖了超级链接的一部分
     * <p>(1)如果区间内没有链接，返回false
     * <p>(2)如果区间内只有一个链接：开始-结束只有一个位置在链接内则返回true
     * <p>(3)如果区间内存在两个及以上的链接，结束位置有链接则返回true
     *
     * @return true-存在
     */
    public boolean isSpanning(long start, long end) {
        long min = Math.min(start, end);
        long max = Math.max(start, end);

        // 获得超级链接数组
        BorderState[] links = this.getLinks(min, max - min);
        if (links.length == 0) {
            return false;
        }
        int len = links.length;
        long linkStart = this.getLinkStart(min, max);
        long linkEnd = this.getLinkEnd(min, max, linkStart);
        if (len == 1 && linkStart != -1 && linkEnd != -1) {
            // 分别检查开始结束
            if ((start < linkStart || start > linkEnd) && (end > linkStart && end < linkEnd)) {
                return true;
            }
            if ((end < linkStart || end > linkEnd) && (start > linkStart && start < linkEnd)) {
                return true;
            }
        }

        if (len > 1) {
            return hasLinkAtEnd(start, end);
        }
        return false;
    }

    /**
     * 检查指定区间的结束位置是否含有超级链接，结束位置在区间末尾时取前一个位置
     *
     * @return true-存在
     */
    public boolean hasLinkAtEnd(long start, long end) {
        if (end >= document.getAreaEnd(end)) {
            end = end - 1;
        }
        CellFormat manager = document.getEditor();
        TextRun tr = document.getLeafElement(end);
        CellRef layoutId = tr.getAttrRef();
        if (manager.getImageStyle(layoutId) != null) {
            return true;
        }

        return false;
    }

    /**
     * 获取文档中选中区间的文字内容，必要时调整选择区间；
     * 选区内容复杂时返回"<<在文档中选定的内容>>"
     */
    public String getSelectedText(TextEditor editor) {
        String maxStr = "<<在文档中选定的内容>>";

        long selStart = editor.getSelectionStart();
        long selEnd = editor.getSelectionEnd();

        long columerEnd = TextEditUtil.getColumnEnd(document, selStart);
        CellFormat manager = document.getEditor();

        long ret;
        if (selStart == selEnd) { // 不存在框选文本
            ret = ShapeLayoutUtil.adjustOffset(document, selStart, false, false);
            selEnd = ret;
        } else { // 存在框选文本
            ret = ShapeLayoutUtil.getStartOffset(document, selStart);
            AttrStyleManager styleManager = (AttrStyleManager) document.getEditor();
            if (document.getLeafElement(ret) != null && ret + 1 != selEnd) {
                // 跳过起始位置的文本框
                int intTemp = styleManager.getShapeIndex(document.getLeafElement(ret).getAttrRef());
                while (intTemp >= 0) {
                    ISolidObject shape = ShapeUtil.getShape(document, intTemp);
                    if (shape != null && shape.getLayoutType() == 6) {
                        ret += 1;
                        if (document.getLeafElement(ret) == null) {
                            break;
                        }
                        intTemp = styleManager.getShapeIndex(document.getLeafElement(ret).getAttrRef());
                    } else {
                        break;
                    }
                }
            }
        }

        editor.getCaret().setStart(ret);
        editor.getCaret().setEnd(selEnd);
        if (ret < 0) {
            return "";
        } else if (ret > selEnd) {
            return "";
        }
        String linkString = "";
        long linkStart = getLinkStart(ret, selEnd);
        long linkEnd = getLinkEnd(ret, selEnd, linkStart);
        // 单选一个超级链接最后位置
        if (linkStart != -1 && ret == selEnd) {
            ret = linkStart;
            selEnd = linkEnd;
        }
        // 选区位于一个超级链接内，且链接首末不在同一元素中
        if (linkStart != -1 && ret >= linkStart && selEnd <= linkEnd
                && document.getElementAt(linkStart) != document.getElementAt(linkEnd)) {
            return maxStr;
        }

        TextRun[] trs = Searcher.getParagraphs(document, ret, selEnd - ret);
        for (int i = 0; trs != null && i < trs.length; i++) {
            //  检查文档中是否含有批注条目
            if (trs[i] != null && manager.getCommentCount(trs[i]) > 0) {
                return maxStr;
            }
        }
        int selPage = editor.getDocument().getPageIndex(ret);
        int endPage = editor.getDocument().getPageIndex(selEnd);
        TextRun startRun = document.getParagraphAt(ret);
        if (Searcher.isContainer(document, startRun)) {
            if (document.getElementAt(ret) == document.getElementAt(selEnd)) {
                selPage = endPage;
            } else {
                selPage = -2;
            }
        }
        if (selPage != endPage && ret != selEnd) {
            return maxStr;
        }
        if (DocumentHelper2.containsObjects(document, ret, selEnd)) {
            return maxStr;
        }
        //有域的位置存在拖选
        if (DocumentHelper2.containsField(editor.getDocument(), ret, selEnd)) {
            FieldManager fManager = (FieldManager) document.getHandler(5);
            CharInfo info = fManager.getField(ret);
            CharInfo info2 = selEnd > ret ? fManager.getField(selEnd - 1) : info;
            if (info == null || info2 == null) {
                return maxStr;
            }
            long fieldOff = info.getStart(document);
            long fieldOff_1 = info.getEnd(document);
            if (ret == selEnd && ret == fieldOff) {
                return linkString;
            }
            long oStart = info.getContentStart(document);
            boolean isTabRun = manager.isTab(document.getLeafElement(selEnd).getAttrRef());
            if (info != info2 || ret <= oStart || selEnd >= fieldOff_1 || isTabRun) {
                if (info != info2) {
                    fieldOff_1 = info2.getEnd(document);
                }
                editor.getCaret().setStart(fieldOff);
                editor.getCaret().setEnd(fieldOff_1);

                return maxStr;
            }
        }

        if (EditorHelper.isEmbeddedMode(editor.getViewType()) && columerEnd < TextEditUtil.getSectionEnd(document, columerEnd)
                && (TextEditUtil.crossesColumns(editor.getDocument(), ret, selEnd - ret)
                || TextEditUtil.crossesSections(editor.getDocument(), ret, selEnd - ret))) {
            return maxStr;
        }

        //选内容为空
        if (SelectionUtil.isEmptySelection(editor, ret)) {
            return "";
        }

        linkString = EditorHelper.getText(document, ret, selEnd - ret, (int) (selEnd - ret));
        if (linkString.indexOf(String.valueOf('\u0002')) != -1) {
            return maxStr;
        }

        if (LayoutUtil.hasLayoutBreak(document, ret, selEnd)) {
            return maxStr;
        }
        //判断两端的超级链接属性
        TextRun vtr = document.getLeafElement(ret);
        TextRun vtrEnd = document.getLeafElement(document.getAreaEnd(ret) == selEnd ? selEnd - 1 : selEnd);
        BorderState st = manager.getImageStyle(vtr.getAttrRef());
        BorderState en = manager.getImageStyle(vtrEnd.getAttrRef());
        if (ret == selEnd && st == null) {
            return linkString;
        }
        // 两端存在链接时将选择区间扩展至链接边界
        if ((st != null || en != null)) {
            if (st != null && en == null) {
                ret = getLinkStart(ret, selEnd);
            } else if (st == null && en != null) {
                long adjIndex = selEnd;
                selEnd = getLinkEnd(ret, selEnd, getLinkStart(ret, selEnd));
                if (selEnd == -1)
                    selEnd = adjIndex;

            } else if (st != null && en != null) {
                if (st == en) {
                    ret = getLinkStart(ret, selEnd);
                    selEnd = getLinkEnd(ret, selEnd, ret);
                } else {
                    ret = getLinkStart(ret, selEnd);
                }
            }
        }

        linkString = EditorHelper.getText(document, ret, selEnd - ret, (int) (selEnd - ret));
        linkString = linkString.replaceAll(String.valueOf('\u0007'), "");
        linkString = linkString.replaceAll(String.valueOf('\u0014'), "");
        // 含有 <vertical-tab>
        if (linkString.indexOf(String.valueOf('\u000b')) != -1) {
            int index = linkString.indexOf(11);
            if (index == linkString.length() - 1) {
                linkString = linkString.substring(0, linkString.length() - 1);
                editor.getCaret().setStart(ret);
                editor.getCaret().setEnd(selEnd - 1);
            } else {
                if (linkString.endsWith(String.valueOf('\u000b'))) {
                    editor.getCaret().setStart(ret);
                    editor.getCaret().setEnd(selEnd - 1);
                }

                linkString = maxStr;
            }
        }

        TextRun colorRun = document.getElementAt(ret);
        if (colorRun != null) {
            AttributeSet2 selectIconStyle = SelectionUtil.getAttrSet(document, colorRun);
            // 含有图标
            if (((AttrStyleManager) manager).getIcon(selectIconStyle) != null) {
                linkString = maxStr;
            }
        }

        return linkString;
    }

    /**
     * 调整文本选择区间的位置以适应超级链接的边界
     *
     * @param editor 编辑对象
     * @return 适应超级链接位置的文本选择区间数组
     */
    public long[] adjustSelection(TextEditor editor, final long[] strIndex) {
        if (strIndex != null && (document.getAreaStart(strIndex[0]) != strIndex[0]
                || document.getAreaEnd(strIndex[0]) != strIndex[1])) {
            CellFormat manager = document.getEditor();
            TextRun trStart = document.getLeafElement(strIndex[0]);
            BorderState startli = manager.getImageStyle(trStart.getAttrRef());
            // 结束
            boolean selectionForward = editor.getCaret().isForward();
            long subend = strIndex[1] == document.getAreaEnd(strIndex[1]) ? strIndex[1] - 1
                    : strIndex[1];
            subend = selectionForward ? subend - 1 : subend;
            TextRun trEnd = document.getLeafElement(subend);
            BorderState endli = manager.getImageStyle(trEnd.getAttrRef());
            // 获取开始-结束位置分别所在的超级链接开始
            long linkStart = this.getLinkStart(strIndex[0], strIndex[1]);
            long linkEnd = this.getLinkEnd(strIndex[0], strIndex[1], linkStart);
            if (startli != null && endli != null && (linkStart == strIndex[0]) && endli != null) {
                strIndex[1] = linkEnd;
            }
            if ((startli != null && endli == null) || (startli != null && endli != null && startli != endli)) {
                if ((linkStart != -1 || linkEnd != -1)) {
                    if (strIndex[0] < strIndex[1]) {
                        strIndex[0] = linkStart;
                    } else {
                        strIndex[0] = linkEnd;
                    }
                }
            }

            if ((startli == null && endli != null) || (startli != null && endli != null && startli != endli)) {
                if (linkStart != -1 || linkEnd != -1) {
                    if (strIndex[0] < strIndex[1]) {
                        strIndex[1] = linkEnd;
                    } else {
                        strIndex[1] = linkStart;
                    }

                    if (strIndex[0] < strIndex[1] && strIndex[1] < strIndex[2]) {
                        strIndex[1] = linkStart;
                    } else if (strIndex[0] > strIndex[1]) {
                        long caret = strIndex[1];
                        long anchor = strIndex[2];
                    }
                }
            }
            return strIndex;
        }

        return strIndex;
    }

    /**
     * 获取超级链接的起始位置。
     *
     * @param start 在文档中的开始索引。
     * @param end   在文档中的结束索引。
     * @return 返回的值有可能是指定的链接的起始位置，如果不存在则返回-1，此起点是相对于文档的。
     */
    public long getLinkStart(long start, long end) {
        long min = Math.min(start, end);
        long max = Math.max(start, end);

        long sectionEnd = TextEditUtil.getSectionEnd(document, min);
        // 检查参数有效性
        if (min < 0)
            return -1;

        if (min > max)
            return -1;

        if (max <= sectionEnd && min != sectionEnd) {
            TextRun tr = document.getLeafElement(min);
            CellFormat manager = document.getEditor();
            BorderState li = manager.getImageStyle(tr.getAttrRef());
            if (li != null) {
                // 向前查找同一链接的起点
                long linkStart;
                do {
                    long runStart = document.getRunStart(min);
                    linkStart = runStart;
                    if (linkStart == 0 || linkStart == 5764607523034234880L || linkStart == document.getAreaStart(runStart)) {
                        return linkStart;
                    }
                    min = runStart - 1;
                } while (manager.getImageStyle(document.getLeafElement(min).getAttrRef()) == li);
                return linkStart;
            }

            // 向后查找第一个含有超级链接的文字或图形
            ISolidObject shape;
            do {
                long next;
                if ((next = document.getRunEnd(min)) >= max) {
                    return -1;
                }
                min = next;
                if (manager.getImageStyle(document.getLeafElement(min).getAttrRef()) != null) {
                    return min;
                }
                shape = ShapeLayoutUtil.getObjectAt(document, min);
            } while (shape == null || shape.getHyperLinkByPointer() == null);
            return min;
        }
        return -1;
    }

    /**
     * 获取超级链接的起始位置，不检查图形上的超级链接。
     *
     * @param start   在文档中的开始索引。
     * @param end     在文档中的结束索引。
     * @param forward 为 false 时等同于 getLinkStart
     * @return 返回的值有可能是指定的链接的起始位置，如果不存在则返回-1，此起点是相对于文档的。
     */
    public long findLinkStart(long start, long end, boolean forward) {
        if (!forward) {
            return this.getLinkStart(start, end);
        }

        long min = Math.min(start, end);
        long max = Math.max(start, end);

        long sectionEnd = TextEditUtil.getSectionEnd(document, min);
        // 检查参数有效性
        if (min < 0)
            return -1;

        if (min > max)
            return -1;

        if (max <= sectionEnd && min != sectionEnd) {
            TextRun tr = document.getLeafElement(min);
            CellFormat manager = document.getEditor();
            BorderState li = manager.getImageStyle(tr.getAttrRef());
            if (li != null) {
                long linkStart;
                do {
                    long runStart = document.getRunStart(min);
                    linkStart = runStart;
                    if (linkStart == 0 || linkStart == 5764607523034234880L || linkStart == document.getAreaStart(runStart)) {
                        return linkStart;
                    }
                    min = runStart - 1;
                } while (manager.getImageStyle(document.getLeafElement(min).getAttrRef()) == li);
                return linkStart;
            }

            do {
                long next;
                if ((next = document.getRunEnd(min)) >= max) {
                    return -1;
                }
                min = next;
            } while (manager.getImageStyle(document.getLeafElement(min).getAttrRef()) == null);
            return min;
        }
        return -1;
    }

    /**
     * 获取文档中超级链接的结束位置
     *
     * @param start 在文档中的开始索引。
     * @param end   在文档中的结束索引。
     * @param fMark 超级链接的起始位置，为-1时直接返回-1
     * @return 返回超级链接的在document中的结束偏移量，否则为 - 1，即没有超级链接。
     */
    public long getLinkEnd(long start, long end, long fMark) {
        if (fMark == -1)
            return -1;

        long min = Math.min(start, end);
        long max = Math.max(start, end);

        if (min < 0)
            return -1;

        if (min > max)
            return -1;

        long pageEnd = document.getAreaEnd(min);
        if (pageEnd < max)
            return -1;

        long last = document.getAreaStart(min);
        long tEnd = pageEnd == max ? max - 1 : max;
        CellFormat manager = document.getEditor();
        if (endsAtLinkStart(min, tEnd))
            tEnd -= 1;
        BorderState laststartli = manager.getImageStyle(document.getLeafElement(tEnd).getAttrRef());
        if (laststartli != null) {
            // 向后查找链接的结束位置
            long next = tEnd;
            do {
                next = document.getRunEnd(next);
                if (manager.getImageStyle(document.getLeafElement(next == pageEnd ? next - 1 : next).getAttrRef()) != laststartli) {
                    return next;
                }
            } while (pageEnd != next);
            return next;
        }

        // 向前查找最后一个含有超级链接的文字或图形
        ISolidObject shape;
        do {
            long runStart;
            if ((runStart = document.getRunStart(tEnd)) < min)
                return -1;

            if (runStart == last)
                return -1;

            tEnd = runStart - 1;
            if (tEnd == -1) {
                return -1;
            }
            if (manager.getImageStyle(document.getLeafElement(tEnd).getAttrRef()) != null) {
                return tEnd + 1;
            }
            shape = ShapeLayoutUtil.getObjectAt(document, tEnd);
        } while (shape == null || shape.getHyperLinkByPointer() == null);

        return tEnd + 1;
    }

    /**
     * 获取链接及文字效果相同的区间的起始位置
     *
     * @param start 在文档中的开始索引。
     * @param end   在文档中的结束索引。
     * @return 区间的起始位置，如果不存在则返回-1
     */
    public long getStyledLinkStart(long start, long end) {
        long min = Math.min(start, end);
        long max = Math.max(start, end);

        long sectionEnd = TextEditUtil.getSectionEnd(document, min);

        // 检查参数有效性
        if (min < 0)
            return -1;

        if (min > max)
            return -1;

        if (max > sectionEnd)
            return -1;

        TextRun tr = document.getLeafElement(min);
        CellFormat manager = document.getEditor();
        CellRef el = tr.getAttrRef();
        RunEffect nowEffect = manager.getEffect(el);
        BorderState nLi = manager.getImageStyle(el);
        if (nowEffect == null || nowEffect.getType() == 0 && !nowEffect.isExplicit()) {
            nowEffect = manager.getParagraphEffect(el);
        }

        if (nowEffect == null && nLi == null) {
            // 向后查找第一个带链接或效果的位置
            RunEffect effect;
            BorderState li;
            do {
                long next;
                if ((next = document.getRunEnd(min)) >= max) {
                    return -1;
                }
                min = next;
                CellRef ref = document.getLeafElement(min).getAttrRef();
                effect = manager.getEffect(ref);
                li = manager.getImageStyle(ref);
                if (effect == null || effect.getType() == 0 && !effect.isExplicit()) {
                    effect = manager.getParagraphEffect(ref);
                }
            } while (effect == null && li == null);
            return min;
        }

        // 向前查找链接及效果相同的起点
        long linkStart;
        RunEffect effect;
        BorderState li;
        do {
            long runStart = document.getRunStart(min);
            linkStart = runStart;
            if (linkStart == 0 || linkStart == 5764607523034234880L || linkStart == document.getAreaStart(runStart)) {
                return linkStart;
            }
            min = runStart - 1;
            CellRef ref = document.getLeafElement(min).getAttrRef();
            effect = manager.getEffect(ref);
            li = manager.getImageStyle(ref);
            if (nowEffect == null || nowEffect.getType() == 0 && !nowEffect.isExplicit()) {
                nowEffect = manager.getParagraphEffect(ref);
            }
        } while (effect == nowEffect && li == nLi);
        return linkStart;
    }

    /**
     * 获取链接及文字效果相同的区间的结束位置
     */
    public long getStyledLinkEnd(long start, long end, long nPosition) {
        if (nPosition == -1)
            return -1;

        long min = Math.min(start, end);
        long max = Math.max(start, end);

        long sectionEnd = TextEditUtil.getSectionEnd(document, min);

        // 检查参数有效性
        if (min < 0)
            return -1;

        if (min > max)
            return -1;

        if (sectionEnd < max)
            return -1;

        long pageEnd = document.getAreaEnd(min);
        long pageStart = pageEnd == max ? max - 1 : max;

        CellFormat manager = document.getEditor();
        CellRef el = document.getLeafElement(pageStart).getAttrRef();
        RunEffect nowEffect = manager.getEffect(el);
        BorderState nowLink = manager.getImageStyle(el);
        if (nowEffect == null || nowEffect.getType() == 0 && !nowEffect.isExplicit()) {
            nowEffect = manager.getParagraphEffect(el);
        }

        if (nowEffect == null && nowLink == null) {
            // 向前查找最后一个带链接或效果的位置
            RunEffect effect;
            BorderState li;
            do {
                long runStart;
                if ((runStart = document.getRunStart(pageStart)) < min)
                    return -1;

                pageStart = runStart - 1;
                if (pageStart == -1)
                    return -1;

                CellRef ref = document.getLeafElement(pageStart).getAttrRef();
                effect = manager.getEffect(ref);
                li = manager.getImageStyle(ref);
                if (effect == null || effect.getType() == 0 && !effect.isExplicit()) {
                    effect = manager.getParagraphEffect(ref);
                }
            } while (effect == null && li == null);
            return pageStart + 1;
        }

        // 向后查找链接及效果相同的终点
        do {
            pageStart = document.getRunEnd(pageStart);
            CellRef ref = document.getLeafElement(pageStart == pageEnd ? pageStart - 1 : pageStart).getAttrRef();
            RunEffect effect = manager.getEffect(ref);
            BorderState li = manager.getImageStyle(ref);
            if (nowEffect == null || nowEffect.getType() == 0 && !nowEffect.isExplicit()) {
                nowEffect = manager.getParagraphEffect(ref);
            }
            if (effect != nowEffect || li != nowLink) {
                return pageStart;
            }
        } while (pageEnd != pageStart);

        return pageStart;
    }

    /**
     * 针对指定的文本范围设置超级链接及其样式
     * <p>
     * shouldModifyCmd 为 false 时先清除文字颜色与下划线，并缓存原有的颜色与下划线
     */
    public void applyLink(BorderState bs, TextEditor view, long start, long end, boolean shouldModifyCmd) {
        CellFormat manager = document.getEditor();

        AttributeSet2 cr = new AttributeSet2();
        manager.setImageStyle(cr, bs);

        if (EditorHelper.isEmbedded(document.getDocType())) {
            WpDocument doc = (WpDocument) document;
            doc.applyAttributes(start, end, cr);
            return;
        }
        boolean hide = document.getContext().getTrackManager().isHidden(document);
        if (DocumentViewUtils.isPlainRange(document, start, start + end) && !hide) {
            manager.setHidden(cr, false);
        }
        Color preColor = manager.getColor303(document.getLeafElement(start).getAttrRef());
        int preUnderline = manager.getUnderlineType(document.getLeafElement(start).getAttrRef());

        boolean isTracked = ((WpDocument) document).isRecording();
        document.setRecording(false);
        // 超级链接样式的索引
        int forCode;
        if (document.getDocType() != 0) {
            forCode = StyleUtil.getHyperlinkStyle(document);
            StyleUtil.ensureHyperlinkStyle(document);
        } else {
            forCode = manager.findStyleIndex(85);
        }
        int[] sdtStyleIds = EditorHelper.isCellDocument(document)
                ? manager.getStyleIds((CellRef) document)
                : null;
        if (sdtStyleIds != null && EditorHelper.isCellDocument(document)) {
            for (int i = 0; i < sdtStyleIds.length; i++) {
                if (sdtStyleIds[i] == forCode) {
                    forCode = 0;
                    break;
                }
            }
        }

        if (!shouldModifyCmd) {
            manager.setFill(cr, null);
            manager.setUnderline(cr, 0);
            manager.setStyleIndex(forCode);
            manager.setBaseStyle(forCode);

            // 原有颜色与下划线存储
            if (preColor != null)
                colorCache.put(bs, preColor);
            if (preUnderline != -1 && preUnderline != 0)
                widthCache.put(bs, preUnderline);
        }

        if (shouldModifyCmd) {
            manager.setStyleIndex(forCode);
            manager.setBaseStyle(forCode);
            if (forCode <= 0 || document.getDocument().getAppType() != 1) {
                document.getDocument().getAppType();
            }
            WpDocument doc = (WpDocument) document;
            doc.applyAttributes(start, end, cr);
        } else {
            WpDocument doc = (WpDocument) document;
            doc.applyAttributes(start, end, cr);

            if (forCode > 0
                    && (document.getDocument().getAppType() == 1
                    || document.getDocument().getAppType() == 26 || document.getDocument().getAppType() == 15)) {

                ((WpDocument) document).setStyleRange(start, end,
                        forCode);
            }
            // 恢复下划线
            cr = new AttributeSet2();
            manager.setShading(cr, -2147483148);
            manager.setColor(cr, -2147483148);
            doc.applyAttributes(start, end, cr);

        }
        document.setRecording(isTracked);
    }

    /**
     * 为尚未设置书签的超级链接确定目标书签名称
     */
    public static void resolveBookmarkName(BorderState link, DoorData data) {
        if (link != null && data != null) {
            String address = link.getAddress();
            int targetId = link.getTargetDocId();
            if (link.getBookmarkName() != null) {
                return;
            }
            DoorData target = data.getBinder().lookupDoorData(targetId);
            if (target == null) {
                return;
            }
            MarkManager marks = (MarkManager) EditorHelper.getNavigationService().getDocument(target).getHandler(0);
            if (link.getLinkType() == 0) {
                String name;
                if (marks.find("_Top") == null) {
                    name = marks.create(0L, 0L, 3).getName();
                } else {
                    name = "_Top";
                }
                link.setBookmarkName(name);
            } else if (link.getLinkType() == 1) {
                long offset = link.getTargetOffset();
                String name;
                if (marks.find("_" + address) == null) {
                    name = marks.create(offset, offset, 4).getName();
                } else {
                    ShapeElement[] found = marks.getMarks(offset, offset + 1L);
                    if (found == null) {
                        name = marks.create(offset, offset, 4).getName();
                    } else {
                        name = found[0].getName();
                    }
                }
                link.setBookmarkName(name);
            } else if (link.getLinkType() == 2) {
                link.setBookmarkName(address);
            }
            return;
        }
    }

    /**
     * 为指定区间设置超级链接并应用链接样式
     */
    public void insertLinkStyle(AppContext2 resource2, BorderState bs, long nPos, long nMoveRel, boolean shouldModifyCmd) {
        CellFormat manager = document.getEditor();

        document.getDocument().setBusy(true);
        try {
            AttributeSet2 ss = new AttributeSet2();
            bs.setApplied(true);
            int urlstyle = manager.getStyleId(manager.getStyle(manager.getStyleIndex(document.getLeafElement(nPos).getAttrRef())));
            manager.setImageStyle(ss, bs);

            int index = manager.findStyleIndex(86);
            manager.setStyleIndex(index);
            manager.setBaseStyle(index);

            if (shouldModifyCmd)
                ((WpDocument) document).applyAttributes(nPos, nMoveRel, ss);
            else if (urlstyle != 0)
                document.applyAttributes(nPos, nMoveRel, ss);
            StylePanel.refresh(resource2);
        } finally {
            document.getDocument().setBusy(false);
        }
    }

    /**
     * 为指定区间中的超级链接重新设置蓝色单下划线的显示格式
     */
    public void restoreLinkFormat(DocumentModel doc, long start, long end) {
        if (EditorHelper.isEmbedded(doc.getDocType()))
            return;

        CellFormat manager = doc.getEditor();

        AttributeSet2 ss = new AttributeSet2();

        long pos = start;
        long linkEnd = -1;
        while (pos < start + end) {
            BorderState bs = manager.getImageStyle(doc.getLeafElement(pos).getAttrRef());
            long nextPos = doc.getRunEnd(pos);
            BorderState nextBorder = manager.getImageStyle(doc.getLeafElement(nextPos).getAttrRef());

            if (bs == null && nextBorder == null) {
                if (pos == nextPos)
                    return;
                pos = nextPos;
            }

            if (bs == null && nextBorder != null)
                pos = nextPos;

            // 链接的末尾
            if (bs != null && nextBorder == null) {
                manager.setUnderline(ss, 2);
                manager.setColor(ss, Color.blue);
                manager.setFill(ss, null);
                ((WpDocument) doc).applyAttributes(pos, nextPos - pos, ss);
                pos = nextPos;
            }

            // 超级链接的内部区域
            if (bs != null && nextBorder != null && (bs == nextBorder)) {
                long linkStart = pos;
                while (pos < start + end) {
                    nextPos = doc.getRunEnd(pos);
                    nextBorder = manager.getImageStyle(doc.getLeafElement(nextPos).getAttrRef());
                    if (bs == nextBorder) {
                        pos = nextPos;
                        continue;
                    }
                    linkEnd = nextPos;
                    break;
                }

                if (linkStart != -1 && linkEnd != -1) {
                    manager.setUnderline(ss, 2);
                    manager.setColor(ss, Color.blue);
                    manager.setFill(ss, null);
                    ((WpDocument) doc).applyAttributes(linkStart, linkEnd - linkStart, ss);
                }
            }

            // 两个不同的超级链接相接
            if (bs != null && nextBorder != null && (bs != nextBorder)) {
                manager.setUnderline(ss, 2);
                manager.setColor(ss, Color.blue);
                manager.setFill(ss, null);
                ((WpDocument) doc).applyAttributes(pos, nextPos - pos, ss);
                pos = nextPos;
            }
        }
    }

    /**
     * 清除文档中指定区间的超级链接
     */
    public void removeLink(long nPositionStart, long nMoveRel) {
        removeLinkFormat(nPositionStart, nMoveRel, false);
    }

    /**
     * 清除文档中指定区间的超级链接，并恢复文字原有的颜色与下划线
     *
     * @param isSubtract true-不将非链接样式的文字重置为黑色无下划线
     */
    public void removeLinkFormat(long nPositionStart, long nMoveRel, boolean isSubtract) {
        boolean isTracked = document.isRecording();
        document.setRecording(false);
        CellFormat manager = document.getEditor();

        AttributeSet2 ss = new AttributeSet2();
        // 清除超级链接
        manager.setImageStyle(ss, null);

        DrawDocument drawDocument = (DrawDocument) DrawUtil.getDrawDocument(document);
        if (drawDocument != null) {
            RunEffect effect = manager.getEffect(ss);
            if (effect != null) {
                effect.setType(0);
            }
            manager.setEffect(ss, null);
            manager.setParagraphEffect(ss, null);
        }

        long index = nPositionStart;
        long lStart = document.getRunStart(nPositionStart);
        long lEnd = document.getRunEnd(nPositionStart);
        boolean isBlock = false;
        if (lStart == nPositionStart && lEnd == nPositionStart + nMoveRel) {
            isBlock = true;
        }

        PlaceholderManager phShapeManager = (PlaceholderManager) DocumentHelper2.getService(25, document);
        AttributeSet2 plainSet = null;
        while (index < nPositionStart + nMoveRel) {
            ss.removeAttribute(-307);

            TextRun tr = document.getLeafElement(index);
            BorderState styleLink = manager.getImageStyle(tr.getAttrRef());
            Object width = styleLink != null ? widthCache.get(styleLink) : null;
            // 字体颜色
            Color fontColor = styleLink != null && colorCache.get(styleLink) != null ? (Color) colorCache.get(styleLink) : null;
            // 下划线
            int widthCache1 = width != null ? ((Integer) width).intValue() : -1;

            boolean s = phShapeManager.getPlaceholder(index, true) != null;

            if (s) {
                if (plainSet == null) {
                    plainSet = new AttributeSet2();
                    manager.setImageStyle(plainSet, null);
                }
                document.applyAttributes(index, document.getRunEnd(index) - index, plainSet);

                index = document.getRunEnd(index);
                continue;
            }

            short[] codes = tr.getStyleAttrs(document);
            for (int i = 0; codes != null && isBlock && i < codes.length; i += 3) {
                if (codes[i] == -303) {
                    fontColor = manager.getColor303(new AttributeSet2(codes));
                    break;
                }
            }
            for (int i = 0; codes != null && isBlock && i < codes.length; i += 3) {
                if (codes[i] == -301) {
                    widthCache1 = manager.getUnderlineType(new AttributeSet2(codes));
                    break;
                }
            }

            int rtfStyleCode = manager.getStyleIndex(tr.getAttrRef());
            if (manager.getStyle(rtfStyleCode) != null
                    && manager.getStyleId(manager.getStyle(rtfStyleCode)) == 85) {
                manager.setForeground(ss, -1);
                if (fontColor == null) {
                    manager.setColor(ss, null);
                } else {
                    manager.setColor(ss, fontColor);
                }

                if (widthCache1 != -1 && widthCache1 != 0)
                    manager.setUnderline(ss, widthCache1);
            } else if (styleLink != null && rtfStyleCode == Integer.MIN_VALUE) {
                manager.setUnderline(ss, Integer.MIN_VALUE);
                manager.setColor(ss, null);
            } else if (!isSubtract) {
                manager.setUnderline(ss, 0);
                manager.setColor(ss, Color.BLACK);
            }

            // 段落的属性变更
            if (manager.getCommentCount(tr) > 0) {
                short[] cellCodes = manager.getParagraphCodes(tr);
                AttributeSet2 cs = new AttributeSet2((short[]) cellCodes.clone());
                int underLine = manager.getUnderlineType(cs);
                if ((widthCache1 == -1 || widthCache1 == 0) && underLine > 0) {
                    manager.setUnderline(cs, 0);
                    manager.addParagraphAttrs(ss, cs);
                }
            }

            // 断开图形上的超级链接
            ISolidObject shape = ShapeLayoutUtil.getObjectAt(document, index);
            if (shape != null) {
                Object linkptr = shape.getHyperLinkByPointer();
                if (linkptr != null && (styleLink == null || (styleLink != null && linkptr.equals(styleLink)))) {
                    shape.setHyperLinkByPointer(null);
                    shape.setHyperLinkPointer(-1);
                }
            }

            document.applyAttributes(index, document.getRunEnd(index) - index, ss);

            index = document.getRunEnd(index);

            document.setRecording(isTracked);
        }

        if (drawDocument != null && drawDocument.getEditor() != null && drawDocument.getEditor().getView() != null) {
            drawDocument.getEditor().getView().changeEditorBackground();
        }
    }

    /**
     * 去除当前选择位置的超级链接
     */
    public void removeLinkAtSelection(BorderState link) {
        long nMsgIndexEnd = view.getCaret().getEnd();
        long nMsgIndexStart = view.getCaret().getStart();

        long linkStart = getLinkStart(nMsgIndexStart, nMsgIndexEnd - 1);
        long linkEnd = getLinkEnd(nMsgIndexStart, nMsgIndexEnd - 1, linkStart);

        CellFormat manager = document.getEditor();

        AttributeSet2 ss = new AttributeSet2();
        // 清除超级链接
        manager.setImageStyle(ss, null);
        manager.setForeground(ss, -1);
        document.applyAttributes(linkStart, linkEnd - linkStart, ss);
    }

    /**
     * 返回指定区间内的超级链接
     *
     * @param fMsgIndexStart 从此偏移量开始进行查找。
     * @param length         查找的长度。
     */
    public BorderState[] getLinks(long fMsgIndexStart, long length) {
        return collectLinks(fMsgIndexStart, length, false);
    }

    /**
     * 获取指定区间内的超链接数据
     *
     * @param showBook true-同时收集图形上的超级链接
     */
    public BorderState[] collectLinks(long fMsgIndexStart, long length, boolean showBook) {
        ArrayList result = new ArrayList();
        long nOff = fMsgIndexStart;
        BorderState pre = null;

        long nPageEndOffset = document.getAreaEnd(fMsgIndexStart);
        CellCursor first = document.createCursor(fMsgIndexStart);

        CellCursor left = first;
        CellFormat manager = document.getEditor();
        while (first != null && first.getStart() < fMsgIndexStart + length
                && first.getStart() < nPageEndOffset) {
            TextRun tr = first.getRun();

            if (tr == null) {
                CellCursor.release(left);
                return new BorderState[0];
            }

            BorderState nLi = manager.getImageStyle(tr.getAttrRef());
            int nNext = result.size();
            if (nNext != 0) {
                pre = (BorderState) result.get(nNext - 1);
            }

            if (nLi != null && pre == null) {
                nLi = locateLink(nLi, nOff, fMsgIndexStart, length);
                result.add(nLi);
            }
            if (nLi != null && pre != null && nLi != pre) {
                result.add(locateLink(nLi, nOff, fMsgIndexStart, length));
            } else if (showBook) {
                int nStartat = manager.getShapeIndex(tr);
                if (nStartat >= 0) {
                    ISolidObject store = (ISolidObject) CellLookup.getObject(document.getDocument(), 49, nStartat);
                    if (store != null) {
                        BorderState link = (BorderState) store.getHyperLinkByPointer();
                        link.setOffset(nOff);
                        link.setLength(1L);
                        result.add(link);
                    }
                }
            }
            nOff = first.getEnd();
            first = first.next();

            left = first != null ? first : left;
        }
        // 释放不使用行
        CellCursor.release(left);

        return (BorderState[]) (result.toArray(new BorderState[0]));
    }

    /**
     * 设置超级链接相对于查找起点的偏移及在查找范围内的长度
     *
     * @param link            超级链接
     * @param deltaEditOffset 超级链接所在位置
     * @param start           查找的起始位置
     * @param end             查找的长度
     */
    public BorderState locateLink(BorderState link, long deltaEditOffset, long start, long end) {
        if (link == null)
            return null;

        long nStartMarkOffset = getLinkStart(deltaEditOffset, deltaEditOffset);
        long nEndMarkOffset = getLinkEnd(deltaEditOffset, deltaEditOffset, nStartMarkOffset);
        if (nStartMarkOffset == -1 || nEndMarkOffset == -1)
            return link;

        long nFMsgIndexStart = deltaEditOffset - start;
        long nFMsgIndex_ = (nEndMarkOffset > end + start) ? (end + start - deltaEditOffset) : (nEndMarkOffset - deltaEditOffset);

        link.setOffset(nFMsgIndexStart);
        link.setLength(nFMsgIndex_);
        return link;
    }

    /**
     * 获取指定索引的超级链接
     */
    public BorderState getLink(int index) {
        checkIndex(index);

        return (BorderState) CellLookup.getObject(document.getDocument(), 30, index);
    }

    /**
     * 检查所指定的索引位置对文档中的已有超级链接是否越界。
     *
     * @param index 索引位置。
     */
    private void checkIndex(int index) {
        int size = getLinkCount();

        if (index >= size || index < 0)
            throw new IndexOutOfBoundsException("Index:" + index + ",Size: "
                    + size);
    }

    /**
     * 获取文档中超级链接的数量。
     */
    public int getLinkCount() {
        int size = CellLookup.getValueCount(document.getDocument(), 30);

        return size > 0 ? size : 0;
    }

    /**
     * 获取指定链接的编号，如果未找到则返回-1。
     *
     * @param target 目标超链接。
     */
    public int indexOf(BorderState target) {
        int size = getLinkCount();
        BorderState now = null;

        for (int i = 0; i < size; i++) {
            now = getLink(i);

            if (target == now)
                return i;
        }

        return -1;
    }

    /**
     * 获取指定区间的超级链接渲染
     */
    @Override
    public int[][] getRenderLayers(DocumentModel document, long start, long tr1, ViewFilter filter) {
        CellFormat format = document.getEditor();

        BorderState preLink = format.getImageStyle(document.getLeafElement(start).getAttrRef());
        BorderState nowLink = format.getImageStyle(document.getLeafElement(start + tr1 - 1).getAttrRef());
        int dock = 30;
        ArrayList props = null;
        //链接区间的确认
        long linkStart = getLinkStart(start, start);
        long linkEnd = getLinkEnd(start, start, linkStart);
        long mStart = start;
        long mEnd = start + tr1;
        if (preLink == nowLink && linkEnd > 0 && linkEnd == document.getElementAt(linkEnd - 1).getEnd(document)) {
            linkEnd -= 1;
        }
        boolean jalsaLioIsSelected = false;
        DrawDocument drawDocument = (DrawDocument) DrawUtil.getDrawDocument(document);
        if (drawDocument != null && drawDocument.getEditor() != null) {
            ISolidObject[] selectedObj = drawDocument.getEditor().getSelectedObjects();
            if (selectedObj != null && selectedObj.length == 1 && selectedObj[0].isJalsaLio()) {
                jalsaLioIsSelected = true;
            }
        }
        ArrayList<Integer> dpis = new ArrayList<Integer>();
        ArrayList<Long> delataStartAt = new ArrayList<Long>();
        ArrayList<Long> deltaEndAt = new ArrayList<Long>();
        if (preLink != nowLink || (mStart != linkStart || mEnd >= linkEnd)
                && (mStart <= linkStart || mEnd != linkEnd) && (mStart <= linkStart || mEnd >= linkEnd) || jalsaLioIsSelected) {
            BorderState[] links = getLinks(start, tr1);
            int len = links.length;
            int priority, dpi;
            for (int i = 0; i < len; i++) {
                if (props == null)
                    props = new ArrayList();

                priority = indexOf(links[i]);
                if (priority != -1) {
                    dpi = DoorsUtil.copyCell(document.getDocument(), dock, priority, filter.getSourceBinder(), dock, priority,
                            document.getDocument().getLevel());

                    props.add(1966080);
                    props.add(dock);
                    props.add(dpi);
                    dpis.add(dpi);

                    delataStartAt.add(links[i].getLength());
                    deltaEndAt.add(links[i].getOffset());
                }
            }
        } else {
            // 区间位于同一个链接内部
            filter.setFlag(true, 4);
        }

        if (props != null && props.size() > 0) {
            int[][] sets1 = ObjectNode.toLayerArray(props, document.getDocument().getLevel(), 1);

            filter.setLayers(sets1);
            filter.setLayerIdList(dpis);
            filter.setLengthList(delataStartAt);
            filter.setOffsetList(deltaEndAt);
            return sets1;
        }
        return null;
    }

    /**
     * 获取指定区间的超级链接渲染
     */
    @Override
    public int[][] getCopyLayers(DocumentModel document, long start, long tr1, ViewFilter filter) {
        return getRenderLayers(document, start, tr1, filter);
    }

    /**
     * 还原指定分区的超级链接显示
     */
    @Override
    public void applyRange(DocumentModel document, long start, long tr1, ViewFilter filter) {
        boolean isEmbed = EditorHelper.isEmbedded(document.getDocType());
        if (isEmbed) {
            if (document.getDocType() == 11) {
                return;
            }
            if (document.getDocType() == 14) {
                TextEditor editor1 = EditorHelper.getNavigationService().getEditor(document.getDocument(), 14);
                if (editor1.getShapeEditor() != null) {
                    ISolidObject temp = editor1.getShapeEditor().getSolidObject();
                    if (temp != null && temp.getPlaceHolderType() == 12) {
                        return;
                    }
                }
            }
        }

        CellFormat manager = document.getEditor();
        filter.reset();

        ArrayList endAt = filter.getLengthList(), startAt = filter.getOffsetList();
        int[][] op = filter.getLayers();
        if (op != null && op.length >= 1) {
            int dock = 30;
            for (int j = 0; j < op.length; j++) {
                int kind = op[j][0];
                int doorId = op[j][2];
                BorderState cellLink = (BorderState) DoorsUtil.resolveEntry(
                        filter.getValue(doorId, kind, op[j][3], op[j][4]),
                        filter.getSourceBinder().getDoorData(doorId), dock, document.getDocument(), dock,
                        536870912);

                if (cellLink != null) {
                    // 起始偏移
                    long st = (Long) startAt.get(j);
                    long end = (Long) endAt.get(j);
                    CellRef el = document.getLeafElement(start).getAttrRef();
                    if (end == 0) {
                        BorderState current = manager.getImageStyle(el);
                        if (current != null) {
                            end = current.getLength();
                        }
                    }

                    if (st + start >= document.getAreaStart(start) && st + start + end <= document.getAreaEnd(start)) {
                        applyLink(cellLink, view, st + start, end, true);
                        if (isEmbed) {
                            RunEffect effect = manager.getEffect(el);
                            if (effect != null) {
                                effect.setSource(manager.getAttr(document.getLeafElement(start).getCachedAttr(), 32728));
                            }
                        }
                    }
                    // 从其他文件粘贴时修正链接地址
                    AppContext2 context = ((WpDocument) document).getAppContext();
                    ClipItem item = context.getClipBoard() != null ? context.getClipBoard().getClipItem(context, 0) : null;
                    String sourceName = item != null ? item.getSourceBinderName() : null;
                    String binderName = context.getMainBinder() != null ? context.getMainBinder().getName() : null;
                    if (sourceName != null && !sourceName.equalsIgnoreCase(binderName)) {
                        cellLink.setAddress(ExternalLinks.resolveAddress(cellLink.getTargetPath(), sourceName, cellLink.getAddress()));
                    }
                }
            }
            return;
        }
        restorePastedLink(document, start, tr1, filter);
    }

    /**
     * 还原粘贴内容两端的超级链接格式
     */
    private void restorePastedLink(DocumentModel document, long start, long tr1, ViewFilter filter) {
        if (tr1 == 0) {
            return;
        }

        TextEditor editor = EditorHelper.getActiveEditor(document.getAppContext());
        long[] pasteStrIndex = editor == null ? null : editor.getPasteRange();
        // 单元格拖选时尾部多取一个字符
        if (pasteStrIndex != null && pasteStrIndex[0] == 1) {
            ShapeNode cellRef = TableHelper.getCell(document, start);
            if (cellRef != null && Math.abs(pasteStrIndex[3] - pasteStrIndex[2]) == (tr1 + 1)
                    && cellRef.getIndex() + 1 == pasteStrIndex[3]) {
                tr1 += 1;
            }
        }

        CellFormat format = document.getEditor();
        TextRun startRun = document.getLeafElement(start == document.getAreaStart(start) ? start : start - 1);
        TextRun endRun = document.getLeafElement(start + tr1 == document.getAreaEnd(start + tr1) ? start + tr1 - 1 : start + tr1);
        int fr = format.getStyleIndex(startRun.getAttrRef());

        BorderState sLi = format.getImageStyle(startRun.getAttrRef());
        BorderState eLi = format.getImageStyle(endRun.getAttrRef());
        if (sLi != null && eLi != null) {
            if (sLi != null && eLi != null && sLi == eLi) {
                if (fr == 85) {
                    applyLink((BorderState) sLi, editor, start, tr1,
                            true);
                } else if (fr == 86) {
                    insertLinkStyle(document.getDocument().getBinder().getContext(),
                            (BorderState) sLi, start, tr1, true);
                }
            }
            return;
        }
        if (filter.hasFlag(4) && PasteLinkUtil.getPending() == null) {
            Object toMakePropertyCodes = AppContext2.findContext(null).getAttribute("isInsertPasteLink");
            AttributeSet2 ss = new AttributeSet2();
            format.setImageStyle(ss, null);
            if (toMakePropertyCodes == null
                    || !((Boolean) toMakePropertyCodes).booleanValue()) {
                ss.removeAttribute(-307);
                format.setForeground(ss, -1);
            }

            ((WpDocument) document).applyAttributes(start, tr1, ss);
        }
    }

    /**
     * 清除指定区间的超级链接并采用默认颜色
     */
    public void clearLink(long start, long tr1) {
        CellFormat format = document.getEditor();

        AttributeSet2 ss = new AttributeSet2();

        format.setImageStyle(ss, null);//清除链接
        ss.removeAttribute(-307);
        format.setForeground(ss, -1);//采用默认颜色
        ((WpDocument) document).applyAttributes(start, tr1, ss);
    }

    /**
     * 获取链接的提示文本
     */
    public String[] getTipLines(TextEditor editor, long offset) {
        DocumentModel doc = editor.getDocument();
        BorderState cellLink = doc.getEditor().getImageStyle(doc.getLeafElement(offset).getAttrRef());
        if (cellLink != null) {
            if (cellLink.getLinkType() == 3)
                return null;
            String data = cellLink.getTooltip();
            if (data == null || data.equals("")) {
                data = cellLink.getText(editor.getMainControl());
            }

            return V(data, editor.getMainControl().getMode());
        } else
            return null;

    }

    /**
     * 按屏幕宽度将提示文本拆成多行
     *
     * @param value 需要显示的链接字符串
     */
    public static String[] V(String value, int type) {
        char[] sub = value.toCharArray();
        int width = Toolkit.getDefaultToolkit().getScreenSize().width;
        Font f = UIConstants.FONT;
        FontRenderContext context = new FontRenderContext(new AffineTransform(), true, true);
        StringBuffer s1 = new StringBuffer();

        ArrayList<String> results = new ArrayList<String>();
        double wid = f.getStringBounds(sub, 0, sub.length - 1, context).getBounds().getWidth();
        if (wid >= width * 3) {
            for (int i = 0; i < sub.length; i++) {
                Rectangle bound = f.getStringBounds(s1.toString(), context).getBounds();
                s1.append(sub[i]);
                if (bound.getWidth() >= width * 3 / 8) {
                    results.add(s1.toString());
                    s1 = new StringBuffer();
                }
            }
            if (s1.length() > 0)
                results.add(s1.toString());
        } else if (wid < width * 3 && wid >= width * 2) {
            for (int i = 0; i < sub.length; i++) {
                Rectangle bound = f.getStringBounds(s1.toString(), context).getBounds();
                s1.append(sub[i]);
                if (bound.getWidth() >= width / 5) {
                    results.add(s1.toString());
                    s1 = new StringBuffer();
                }
            }
            if (s1.length() > 0)
                results.add(s1.toString());
        } else if (wid < width * 2 && wid >= width) {
            for (int i = 0; i < sub.length; i++) {
                Rectangle bound = f.getStringBounds(s1.toString(), context).getBounds();
                s1.append(sub[i]);
                if (bound.getWidth() >= width / 6) {
                    results.add(s1.toString());
                    s1 = new StringBuffer();
                }
            }
            if (s1.length() > 0)
                results.add(s1.toString());
        } else {
            for (int i = 0; i < sub.length; i++) {
                Rectangle bound = f.getStringBounds(s1.toString(), context).getBounds();
                s1.append(sub[i]);
                if (bound.getWidth() >= width / 7) {
                    results.add(s1.toString());
                    s1 = new StringBuffer();
                }
            }
            if (s1.length() > 0)
                results.add(s1.toString());
        }
        if (type != 2) {
            results.add("单击以跟踪链接。");
        }
        return results.toArray(new String[results.size()]);
    }

    /**
     * 文档区间变化时清除其中各段超级链接的格式
     */
    @Override
    public long measureRange(long start, long tr1) {
        if (tr1 == 0)
            return 0;
        long leftPos;
        long cStart = start;
        CellFormat format = document.getEditor();
        while ((leftPos = document.getRunEnd(cStart)) <= start + tr1) {
            TextRun tr = document.getLeafElement(cStart);
            if (format.getImageStyle(tr.getAttrRef()) != null) {
                removeLink(tr.getStart(document), tr.getLength(document));
            }
            cStart = leftPos;

            if (cStart == start + tr1)
                break;
        }

        return 0;
    }

    @Override
    public void dispose() {
        document = null;
        view = null;
    }

    @Override
    public int getInterest() {
        return 4;
    }

    /**
     * 重置文档中所有超级链接的应用标记
     */
    public void resetLinkFlags() {
        int size = CellLookup.getValueCount(document.getDocument(), 30);

        BorderState li;
        for (int i = 0; i < size; i++) {
            li = (BorderState) CellLookup.getObject(document.getDocument(), 30, i);
            li.setApplied(false);
        }
    }
}
