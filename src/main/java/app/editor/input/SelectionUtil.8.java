package app.editor.input;

import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.attrs.StyleUtil;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.clipboard.HitTester;
import app.clipboard.ShapeCursor;
import app.doc.caret.CaretState;
import app.doc.field.CharInfo;
import app.doc.layout.DocumentHelper2;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.fields.FieldManager;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.hyperlink.LinkController;
import app.hyperlink.dialog.BorderState;
import app.layout.pagestate.PageStateExtended;
import app.layout.pagestate.TextFlowEditor;
import app.style2.SprmUtil;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayout3;
import app.text.layout3.RulerIndentMarker;
import app.text.marker.DocumentModelUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import text.chinese.ChineseUtils;
import text.chinese.WordInfo;
import text.chinese.WordSegmenter;

/**
 * TextEditor 的编辑助手，包含词边界查询、选区矩形计算等操作。
 */
public final class SelectionUtil extends EditorHelper {

    // 中文分词器，首次使用时创建
    public static WordSegmenter fontCache;

    /**
     * 计算指定offset处选区的矩形。
     * withZoom为true时按缩放比例换算；pointStash在计算期间临时缩放，之后恢复原值。
     */
    private static Bounds computeRangeRect(TextEditor target0, Bounds bounds, boolean withZoom, Point2D.Float pointStash, long offset) {
        // 获取缩放后的坐标
        float ratio = 0, x0 = pointStash.x, y0 = pointStash.y;
        // The caller's point is scaled in place only so the hit test below works in zoomed view
        // coordinates.
        if (withZoom) {
            ratio = target0.getZoomFactor();
            pointStash.x *= ratio;
            pointStash.y *= ratio;
        }
        // 文本框边框
        float borderX = 0;
        float borderY = 0;
        LayoutNode rootEditor = target0.getLayoutView().getRootNode();
        if (rootEditor != null) {
            LayoutNode lineInfo = rootEditor.getFirst();
            // 是不是文本框
            if (lineInfo != null && (lineInfo.getIndex() == 16 || lineInfo.getIndex() == 14)) {
                borderX = lineInfo.getX();
                borderY = lineInfo.getY();
            }
        }
        // 获取文本框事件处理器
        TextFlowEditor tfPad = BorderResolver.findHitTarget(target0, offset, false, pointStash);
        // The point is put back here, right after the hit test, so every later use sees the
        // caller's unscaled values, including the lookup at line 106.
        pointStash.x = x0;
        pointStash.y = y0;


        if (tfPad != null) {
            tfPad = (TextFlowEditor) BorderResolver.resolveTarget(tfPad, offset, false);
            if (tfPad != null) {
                PageStateExtended stateExtended = CursorFinder.findPageState(tfPad, offset, false);
                if (stateExtended != null) {
                    // A caller-supplied Bounds is reused and zeroed so that accumulation starts
                    // from the origin.
                    if (bounds == null) {
                        bounds = new Bounds();
                    } else {
                        bounds.setBounds(0, 0, 0, 0);
                    }
                    long flag = BitMaskUtil.getFlagBits(offset);

                    // Only these two flag values take the two-step path: accumulate to the break,
                    // then continue from the node under the unscaled point.
                    if (flag != 1152921504606846976L && flag != 2305843009213693952L) {
                        bounds = LayoutUtils.accumulateToEnd(stateExtended, bounds);
                    } else {
                        bounds = LayoutUtils.accumulateToBreak(stateExtended, bounds);
                        Anchor endCur = LayoutUtils.findNodeAtPoint(target0, pointStash.x, pointStash.y);
                        if (endCur != null) {
                            bounds = LayoutUtils.accumulateToEnd(endCur, bounds);
                        }
                    }

                    float toX = bounds.x;
                    float toY = bounds.y;
                    // The position becomes relative to the page state's origin, and width and
                    // height are replaced by the page state's margins 0 and 1.
                    bounds.setBounds(toX - stateExtended.getOriginX(), toY - stateExtended.getOriginY(), stateExtended.getMargin((byte) 0), stateExtended.getMargin((byte) 1));

                    // The text box border is taken off before zooming and added back after it, so
                    // only the part inside the box is scaled. For example, with border 10, x 50
                    // and ratio 2, the result is (50 - 10) * 2 + 10 = 90.
                    bounds.x -= borderX;
                    bounds.y -= borderY;

                    if (withZoom) {
                        bounds.x *= ratio;
                        bounds.y *= ratio;
                        bounds.width *= ratio;
                        bounds.height *= ratio;
                    }

                    //获取之前的坐标
                    bounds.x = bounds.x + borderX;
                    bounds.y = bounds.y + borderY;


                    return bounds;
                }
            }
        }
        // Null is returned when the hit target, the resolved target or the page state is missing.
        return null;
    }

    public static void applyCursorOffset(TextEditor target0, long position, boolean b) {
        DocumentModel model = target0.getDocumentModel();
        // b chooses the start element or the end element at position. The caret moves to that
        // element's block offset.
        RowSpanElement rowSpanElement = (RowSpanElement) (b ? model.getStartElement(position) : model.getEndElement(position));
        long index = rowSpanElement.getBlockOffset(model);
        CaretState current = target0.getCaretState();
        current.moveTo(index);
    }

    public static void runWordAction(TextEditor target0, long l1, long l2, ActionListener actionListener) {
        // The link and the restored style form one update between beginUpdate and endUpdate.
        target0.beginUpdate();
        DocumentModel model = target0.getDocumentModel();
        CellFormat cellFormat = model.getCellFormat();
        if (isGroupE(target0.getDocType())) {
            StyleUtil.ensureLinkStyle85(model);
        }
        BorderState borderState = new BorderState();
        borderState.setDepth(3);
        borderState.setListener(actionListener);
        LinkController linkController = (LinkController) target0.getDocumentModel().getHelper(4);
        // The value at l1 is read before linking and written back over the whole range [l1, l2],
        // so applying the link leaves this attribute the same across the range.
        float value = cellFormat.getAttr304(model.getSpanAt(l1).asCursor());
        boolean isWord = false;
        linkController.applyLink(borderState, target0, l1, l2, isWord);
        // 处理后把原有的格式值再写回区域
        AttributeSet2 attributeSet2 = new AttributeSet2();
        cellFormat.setAttr304(attributeSet2, value);
        model.applyStyle(l1, l2, attributeSet2);
        target0.endUpdate();
    }

    public static final long getWordStart(AppContext2 context, DocumentModel model, long start) {
        return findWordStart(context, model, start);
    }

    public static final long resolveWordStart(TextEditor editor, long start) {
        DocumentModel docHost = editor.getDocumentModel();
        long alignOffset = findWordStart(editor.getAppContext(), docHost, start);

        Anchor anchor = LayoutUtils.getFirstAt(editor, start);
        CaretState caretExtended = editor.getCaretState();
        boolean VisualMode = caretExtended.getCaretMode();

        RulerIndentMarker markerStart = PageLayout3.getInstance().findItemAtPosition(anchor, start, VisualMode);
        RulerIndentMarker markerEnd = PageLayout3.getInstance().findItemAtPosition(anchor, alignOffset, VisualMode);

        // The word start cannot fall before the start of the marker that contains start.
        if (markerStart != null) {
            long offsetTemp = markerStart.getStartOffset(docHost);
            alignOffset = alignOffset < offsetTemp ? offsetTemp : alignOffset;
        }
        // When only the word start falls inside a marker, the search is redone from that marker's
        // start.
        if (markerEnd != null && markerStart == null) {
            long offsetTemp = markerEnd.getStartOffset(docHost);
            alignOffset = findWordStart(editor.getAppContext(), docHost, offsetTemp);
        }

        if (docHost.hasHelper(5)) {
            FieldManager manager = (FieldManager) docHost.getHelper(5);
            CharInfo unit = manager.fieldNear(alignOffset, true);
            if (unit != null) {
                long startOffset = unit.getStartOffset(docHost);
                long endOffset = unit.getEndOffset(docHost);
                // When the offset is on a field's last character and past its start, it resolves
                // to the field's start offset.
                if (alignOffset == endOffset - 1 && alignOffset > startOffset) {
                    long tailOffset = unit.getTailOffset(docHost);
                    alignOffset = alignOffset >= endOffset - 1 ? startOffset : tailOffset;
                }
            }
        }

        return alignOffset;
    }

    private static final long findWordStart(AppContext2 context, DocumentModel model, long start) {
        TextRun paragraph = model.getRunAt(start);
        if (paragraph == null) {
            ErrorLog.log(new Exception("指定offset处无段落存在。"));
        }
        long paraStart = paragraph.getStartOffset(model);

        long paraEnd = paragraph.getEndOffset(model);
        long visualEnd = DocumentViewUtils.getEndPosition(model, start);
        // Text is read only up to the nearer of the paragraph end and the visual end.
        visualEnd = (paraEnd < visualEnd) ? paraEnd : visualEnd;
        String context0 = model.getText(paraStart, visualEnd - paraStart);
        long retIndex = start;

        if (context0 != null && context0.length() > 0) {
            BreakIterator iterator = BreakIterator.getWordInstance();
            iterator.setText(context0);

            int posArgs = (int) (start - paraStart);
            // The position is clamped into the text so that charAt and following stay in range.
            // For example, with 5 characters and start = paraStart + 5, posArgs becomes 4.
            if (posArgs >= iterator.last()) {
                posArgs = iterator.last() - 1;
            }

            // 蒙古文字符：向前跳过连续的蒙古文字符，直接返回位置
            char ch = context0.charAt(posArgs);
            if (FontLayoutUtil.isMongolianRange(ch) || FontLayoutUtil.isPrivateUseRange(ch)) {
                // This scans back over the run of Mongolian or private-use characters. If the run
                // reaches the paragraph start, posArgs ends at -1 and paraStart is returned.
                for (; posArgs >= 0; posArgs--) {
                    ch = context0.charAt(posArgs);
                    if (!(FontLayoutUtil.isMongolianRange(ch) || FontLayoutUtil.isPrivateUseRange(ch))) {
                        break;
                    }
                }
                retIndex = paraStart + posArgs + 1;
                return retIndex;
            }

            // following() gives the first boundary after posArgs and previous() steps back one, so
            // the result is the word boundary at or before posArgs.
            int boundary = iterator.following(posArgs);
            boundary = iterator.previous();
            retIndex = paraStart + boundary;

            if (ChineseUtils.startsWithHan(context0.substring(boundary, boundary + 1))) {
                if (context.getSettings().isSegmentEnabled()) {
                    if (fontCache == null) {
                        fontCache = new WordSegmenter(context);
                    }
                    // The segmenter is created on first use with the first context it sees and is
                    // then shared by all callers. Only the word between the current and next
                    // boundaries is segmented.
                    ArrayList<WordInfo> segs = fontCache.segment(context0.substring(iterator.current(), iterator.next()));
                    if (segs != null) {
                        for (int i = segs.size() - 1; i >= 0; i--) {
                            final WordInfo winfo = segs.get(i);
                            int svalue = winfo.getWeight();
                            // The code treats getWeight as a segment's offset inside the word and
                            // getCategory as its length. Scanning from the last segment picks the
                            // one whose span contains start.
                            if ((paraStart + boundary + svalue <= start) && (paraStart + boundary + svalue + winfo.getCategory() >= start)) {
                                retIndex = paraStart + boundary + svalue;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return retIndex;
    }

    public static long findWordEnd(AppContext2 context, DocumentModel model, long origStart) {
        long start = origStart;
        TextRun paragraph = model.getRunAt(start);
        if (paragraph == null) {
            ErrorLog.log(new Exception("指定offset处无段落存在。"));
        }
        long paraStart = paragraph.getStartOffset(model);
        long paraEnd = paragraph.getEndOffset(model);
        long visualEnd = DocumentViewUtils.getEndPosition(model, start);
        paraEnd = (paraEnd < visualEnd) ? paraEnd : visualEnd;
        String context0 = model.getText(paraStart, paraEnd - paraStart);
        long retIndex = start;
        if (context0 != null && context0.length() > 0) {
            BreakIterator iterator = BreakIterator.getWordInstance();
            iterator.setText(context0);
            int posArgs = (int) (start - paraStart);
            if (posArgs >= iterator.last()) {
                posArgs = iterator.last() - 1;
            }

            // The next boundary becomes the word end. previous() then moves back to that word's
            // start for the Han check.
            int boundary = iterator.following(posArgs);
            retIndex = paraStart + boundary;
            boundary = iterator.previous();

            if (ChineseUtils.startsWithHan(context0.substring(boundary, boundary + 1))) {
                if (context.getSettings().isSegmentEnabled()) {
                    if (fontCache == null) {
                        fontCache = new WordSegmenter(context);
                    }
                    ArrayList<WordInfo> segs = fontCache.segment(context0.substring(iterator.current(), iterator.next()));
                    if (segs != null) {
                        for (int i = 0; i < segs.size(); i++) {
                            final WordInfo winfo = segs.get(i);
                            int weight = winfo.getWeight();
                            // This takes the first segment that ends by the current end and starts
                            // after the word start of origStart.
                            if ((paraStart + boundary + weight + winfo.getCategory() <= retIndex) && (paraStart + boundary + weight > getWordStart(context, model, origStart))) {
                                retIndex = paraStart + boundary + weight;
                                break;
                            }
                        }
                    }
                }
            }
            boolean uniform = DocumentViewUtils.isRangeUniform(model, origStart, retIndex);
            // When the found range is uniform, the search continues from retIndex.
            if (uniform) {
                retIndex = findWordEnd(context, model, retIndex);
            }
        }
        return retIndex;
    }

    public static long findNextWordBoundary(TextEditor target, long origStart) {
        DocumentModel doc = target.getDocumentModel();
        long start = origStart, startTemp = start;

        TextRun paragraph = doc.getRunAt(origStart);
        if (paragraph == null) {
            ErrorLog.log(new Exception("指定offset处无段落存在。"));
        }

        long paraStart = paragraph.getStartOffset(doc);
        long paraEnd = paragraph.getEndOffset(doc);
        long visualEnd = DocumentViewUtils.getEndPosition(doc, origStart);
        paraEnd = Math.min(paraEnd, visualEnd);

        String context0 = doc.getText(paraStart, paraEnd - paraStart);
        long retIndex = start;
        if (context0 != null && context0.length() > 0) {
            BreakIterator iterator = BreakIterator.getWordInstance();
            iterator.setText(context0);
            int posArgs = (int) (start - paraStart);

            if (posArgs >= iterator.last()) {
                posArgs = iterator.last() - 1;
            }

            // 蒙古文字符：向后跳过连续的蒙古文字符，直接返回位置
            char chs = context0.charAt(posArgs);
            if (FontLayoutUtil.isMongolianRange(chs) || FontLayoutUtil.isPrivateUseRange(chs)) {
                for (; posArgs < paraEnd; posArgs++) {
                    chs = context0.charAt(posArgs);
                    if (!(FontLayoutUtil.isMongolianRange(chs) || FontLayoutUtil.isPrivateUseRange(chs))) {
                        break;
                    }
                }
                retIndex = paraStart + posArgs;
                return retIndex;
            }

            // 起始位置处有特殊标记时，向前退一位
            if (DocumentModelUtil.containsMarker(doc, origStart, origStart + 1)) {
                posArgs -= 1;
                if (posArgs < 0) {
                    posArgs = 0;
                }
            }
            boolean jump = false;
            Object property = doc != null ? doc.getProperty("isCrossOffset") : null;
            if ((property != null) && property.equals(Boolean.valueOf(true))) {
                jump = true;
            }

            int boundary;
            if (jump) {
                // In cross-offset mode, a start that is already a boundary stays put. The iterator
                // is moved past it so that the previous() at line 399 returns posArgs again.
                iterator.following(posArgs);
                //判断起始位置是否为边界
                if (iterator.previous() == posArgs) {
                    boundary = posArgs;
                    iterator.following(posArgs);
                } else {
                    boundary = iterator.following(posArgs);
                }
            } else {
                boundary = iterator.following(posArgs);
            }
            boolean notCloseField = false;
            if (doc.hasHelper(5)) {
                CharInfo unit = ((FieldManager) doc.getHelper(5)).fieldNear(origStart, true);
                if (unit != null) {
                    long tailOffset = unit.getTailOffset(doc);
                    long endOffset = unit.getEndOffset(doc);
                    long selectionEnd = target.getSelectionEnd();
                    long startOffset = unit.getStartOffset(doc);
                    // For an unclosed field whose tail lies past the selection end, the end jumps
                    // to the field end and the word boundary is ignored. In cross-offset mode this
                    // does not happen when the field starts exactly at the selection end.
                    if (!unit.isClosed() && tailOffset > selectionEnd && (!jump || startOffset != selectionEnd)) {
                        retIndex = endOffset;
                        notCloseField = true;
                    }
                }
            }
            if (!notCloseField) {
                retIndex = paraStart + boundary;
            }
            // This steps back to the start of the word just crossed, so the Han check looks at
            // that word.
            boundary = iterator.previous();
            //分割多字节字符
            if (ChineseUtils.startsWithHan(context0.substring(boundary, boundary + 1))) {
                if (target.getAppContext().getSettings().isSegmentEnabled()) {
                    if (fontCache == null) {
                        fontCache = new WordSegmenter(target.getAppContext());
                    }
                    ArrayList<WordInfo> segs = fontCache.segment(context0.substring(iterator.current(), iterator.next()));
                    if (segs != null) {
                        for (int i = 0; i < segs.size(); i++) {
                            final WordInfo winfo = segs.get(i);
                            int weight = winfo.getWeight();
                            if ((paraStart + boundary + weight + winfo.getCategory() <= retIndex) && (paraStart + boundary + weight > resolveWordStart(target, origStart))) {
                                retIndex = paraStart + boundary + weight;
                                break;
                            }
                        }
                    }
                }
            }
            boolean uniform = DocumentViewUtils.isRangeUniform(doc, origStart, retIndex);
            if (uniform) {
                retIndex = findNextWordBoundary(target, retIndex);
            }
        }

        Anchor anchor = LayoutUtils.getFirstAt((LayoutHost) target, startTemp);
        CaretState current = target.getCaretState();
        boolean isVisualMode = current.getCaretMode();

        RulerIndentMarker markerStart = PageLayout3.getInstance().findItemAtPosition(anchor, startTemp, isVisualMode);
        RulerIndentMarker markerEnd = PageLayout3.getInstance().findItemAtPosition(anchor, retIndex, isVisualMode);
        List<RulerIndentMarker> items = PageLayout3.getInstance().collectItemsAt(anchor, retIndex, doc, true);

        // A start inside a marker cannot move past that marker's end.
        if (markerStart != null) {
            long offsetTemp = markerStart.getEndOffset(doc);
            retIndex = retIndex > offsetTemp ? offsetTemp : retIndex;
        }

        // When only the result falls inside a marker, the search restarts from that marker's end
        // so that the marker is skipped as a whole.
        if (markerEnd != null && markerStart == null) {
            long offsetTemp = markerEnd.getEndOffset(doc);
            retIndex = findNextWordBoundary(target, offsetTemp);
        }

        if (items != null && !items.isEmpty() && markerEnd == null && markerStart == null) {
            // This lookup always uses visual mode. Starting at the marker's start skips past it;
            // otherwise the result is extended to at least the marker's end.
            RulerIndentMarker marker3 = PageLayout3.getInstance().findItemAtPosition(anchor, retIndex, true);
            if (marker3 != null) {
                long offsetTemp = marker3.getEndOffset(doc);
                if (startTemp == marker3.getStartOffset(doc)) {
                    retIndex = findNextWordBoundary(target, marker3.getEndOffset(doc));
                } else {
                    retIndex = (retIndex < offsetTemp) ? offsetTemp : retIndex;
                }
            }
        }

        return retIndex;
    }

    public static long findPrevWordBoundary(TextEditor target, long origStart) {
        DocumentModel doc = target.getDocumentModel();

        long start = origStart, startTemp = start;
        TextRun paragraph = doc.getRunAt(origStart);
        if (paragraph == null) {
            ErrorLog.log(new Exception("指定offset处无段落存在。"));
        }

        long paraStart = paragraph.getStartOffset(doc);
        // At the paragraph start there is no earlier boundary, so the offset is returned
        // unchanged.
        if (paraStart == start) {
            return start;
        }

        long paraEnd = paragraph.getEndOffset(doc);
        long visualEnd = DocumentViewUtils.getEndPosition(doc, origStart);
        paraEnd = (paraEnd < visualEnd) ? paraEnd : visualEnd;
        String context0 = doc.getText(paraStart, paraEnd - paraStart);
        long retIndex = start;

        if (context0 != null && context0.length() > 0) {
            BreakIterator iterator = BreakIterator.getWordInstance();
            iterator.setText(context0);
            int posArgs = (int) (start - paraStart);

            if (posArgs >= iterator.last()) {
                posArgs = iterator.last() - 1;
            }

            // preceding() gives the last boundary strictly before posArgs.
            int boundary = iterator.preceding(posArgs);

            if (ChineseUtils.startsWithHan(context0.substring(boundary, boundary + 1))) {
                if (target.getAppContext().getSettings().isSegmentEnabled()) {
                    if (fontCache == null) {
                        fontCache = new WordSegmenter(target.getAppContext());
                    }
                    ArrayList<WordInfo> segs = fontCache.segment(context0.substring(iterator.current(), iterator.next()));
                    if (segs != null) {
                        for (int i = segs.size() - 1; i >= 0; i--) {
                            final WordInfo winfo = segs.get(i);
                            int weight = winfo.getWeight();
                            // This picks the last segment that starts before start and ends at or
                            // after it.
                            if ((paraStart + boundary + weight < start) && (paraStart + boundary + weight + winfo.getCategory() >= start)) {
                                retIndex = paraStart + boundary + weight;
                                break;
                            }
                        }
                    }
                }
            }
            boolean uniform = DocumentViewUtils.isRangeUniform(doc, origStart, retIndex);
            if (uniform) {
                retIndex = findPrevWordBoundary(target, retIndex);
            }

        }

        Anchor anchor = LayoutUtils.getFirstAt((LayoutHost) target, startTemp);
        CaretState current = target.getCaretState();
        boolean isVisualMode = current.getCaretMode();

        RulerIndentMarker marker1 = PageLayout3.getInstance().findItemAtPosition(anchor, startTemp, isVisualMode);
        RulerIndentMarker marker2 = PageLayout3.getInstance().findItemAtPosition(anchor, retIndex, isVisualMode);

        if (marker1 != null) {
            long offsetTemp = marker1.getEndOffset(doc);
            retIndex = retIndex > offsetTemp ? offsetTemp : retIndex;
        }

        // When only the result falls inside a marker, the search continues forward from that
        // marker's end.
        if (marker2 != null && marker1 == null) {
            long nextOffset = marker2.getEndOffset(doc);
            retIndex = findNextWordBoundary(target, nextOffset);
        }

        return retIndex;
    }

    /**
     * @param model   文档模型
     * @param pointer 当前的offset
     * @return 返回一个start和end长度为2的数组
     */
    public static long[] getWordRange(AppContext2 context, DocumentModel model, long pointer) {
        // Start and end come from separate searches. They are narrowed only when the character at
        // startPos is Han.
        long startPos = getWordStart(context, model, pointer);
        long endPos = findWordEnd(context, model, pointer);
        return getWordBounds(context, model, startPos, endPos, pointer);
    }

    /**
     * @param model   文档模型
     * @param pointer 当前的offset
     * @return 返回一个start和end长度为2的数组
     */
    public static long[] getWordBounds(AppContext2 context, DocumentModel model, long startPos, long endPos, long pointer) {
        if (ChineseUtils.startsWithHan(String.valueOf(model.getCharAt(startPos)))) {
            String context0 = model.getText(startPos, endPos - startPos);
            // 获取分词数组
            if (fontCache == null) {
                fontCache = new WordSegmenter(context);
            }
            ArrayList<WordInfo> segs = fontCache.segment(context0);
            int num = segs.size();
            for (int i = 0; i < num; i++) {
                int svalue = segs.get(i).getWeight();
                int scategory = segs.get(i).getCategory();
                // The word is narrowed to the segment whose span [offset, offset + length)
                // contains pointer. For example, with startPos 100, segments (0, 2) and (2, 3),
                // and pointer 103, the result is [102, 105].
                if ((startPos + svalue <= pointer) && (pointer < startPos + svalue + scategory)) {
                    startPos = startPos + svalue;
                    endPos = startPos + scategory;
                    break;
                }
            }
        }
        return new long[]{startPos, endPos};
    }

    /**
     * 获取当前文字的分词边界
     *
     * @param model   文档模型
     * @param start   起始offset
     * @param end     结束offset
     * @param pointer 当前的offset
     * @return 返回一个start和end长度为2的数组
     */
    public static long[] getWordBoundsByRule(AppContext2 context, DocumentModel model, long start, long end, long pointer) {
        char ch = model.getCharAt(start);
        if (ChineseUtils.startsWithHan(String.valueOf(ch))) {
            String context0 = model.getText(start, end - start);
            // 获取分词数组
            if (fontCache == null) {
                fontCache = new WordSegmenter(context);
            }
            // This works like getWordBounds but uses segmentTokens. Start and end are unchanged
            // when no segment contains pointer or the first character is not Han.
            ArrayList<WordInfo> segs = fontCache.segmentTokens(context0, true);
            int num = segs.size();
            for (int i = 0; i < num; i++) {
                int svalue = segs.get(i).getWeight();
                int scategory = segs.get(i).getCategory();
                if ((start + svalue <= pointer) && (pointer < start + svalue + scategory)) {
                    start = start + svalue;
                    end = start + scategory;
                    break;
                }
            }
            return new long[]{start, end};
        }
        return new long[]{start, end};
    }

    /**
     * 设置所有文档面板的部件可见性。
     */
    public static void setPartsVisible(TextEditor obj, boolean value) {
        // A null editor is ignored.
        if (obj == null) {
            return;
        }
        DocumentPanel[] panels = toSegments(obj.getAppContext());
        if (panels != null) {
            for (int i = 0; i < panels.length; i++) {
                panels[i].setPartVisible(value);
            }
        }
    }

    /**
     * 刷新所有文档面板的部件可见性，并重绘当前面板右上角区域。
     */
    public static void refreshPartsVisible(TextEditor obj, boolean value) {

        DocumentPanel[] panels = toSegments(obj.getAppContext());
        if (panels != null) {
            for (int i = 0; i < panels.length; i++) {
                panels[i].refreshPartVisible(value);
            }
        }
        DocumentPanel panel = (DocumentPanel) EditorHelper.getParentDocView(obj);
        if (panel != null) {
            // Only the 20-by-6 strip at the panel's top-right corner is repainted.
            panel.repaint(panel.getWidth() - 20, 0, 20, 6);
        }
    }

    public static void updateShapeFrame(DocumentModel model, RowSpanElement context, final float leftBandControlPoint, final float topBandControlPoint, final float rightBandControlPoint, final float bottomBandControlPoint, float x1ControlPoint, float y1ControlPoint) {
        CellFormat format = model.getCellFormat();
        int line2Width = SprmUtil.getSprmInt(-31, 13);
        int frameStyle = SprmUtil.getSprmInt(-30, 13);
        int frameColor = SprmUtil.getSprmInt(-29, 13);
        int line1Width = SprmUtil.getSprmInt(-28, 13);
        int line1Color = SprmUtil.getSprmInt(-27, 13);

        //先读取原有格式
        short[] borderOrigin = format.getOutlinePattern(context);
        float ltOrigin = format.getTop(borderOrigin);
        float lbOrigin = format.getPercent30(borderOrigin);

        short[] dashType = format.getDashPattern(context);

        float reOrigin = format.getPercent47(dashType);
        float rbOrigin = format.getPercent46(dashType);
        float teOrigin = format.getPercent45(dashType);
        float beOrigin = format.getPercent44(dashType);

        final float l = MathUtil.toWholeUnits(leftBandControlPoint);
        final float t = MathUtil.toWholeUnits(topBandControlPoint);

        final float r = rightBandControlPoint;
        final float rb = x1ControlPoint;
        final float b = bottomBandControlPoint;
        final float te = y1ControlPoint;
        // Values are compared after truncation to int, so changes below one unit write nothing.
        // Only left and top are rounded to whole units first.
        if (((int) ltOrigin != (int) t) || ((int) lbOrigin != (int) l) || ((int) reOrigin != (int) r) || ((int) rbOrigin != (int) rb) || ((int) teOrigin != (int) b) || ((int) beOrigin != (int) te)) {

            AttributeSet2 outAttrs = new AttributeSet2();
            // The dash pattern is rebuilt from the raw control points, and the outline is rebuilt
            // from the rounded left and top.
            short[] borders = format.buildLayout(rightBandControlPoint, x1ControlPoint, bottomBandControlPoint, y1ControlPoint,
                    SprmUtil.getColorValue(-43, 13, model), SprmUtil.getSprmInt(-42, 13), SprmUtil.getSprmInt(-41, 13),
                    SprmUtil.getSprmInt(-40, 13), SprmUtil.getColorValue(-39, 13, model), SprmUtil.getSprmInt(-38, 13), SprmUtil.getSprmInt(-37, 13));
            format.setDashPattern(outAttrs, borders);

            short[] outline = format.createFrame(line2Width, l, t, line1Width, line1Color);
            format.setOutlinePattern(outAttrs, outline);
            // Both patterns are applied together, and only when some value differs.
            EditorHelper.getAttrService().applyAttrs(model, context, outAttrs, true);
        }
    }

    /**
     * 获取点所在文本对象的起始offset
     *
     * @param target0 编辑器
     * @param point   相对于编辑器的坐标
     * @return 起始offset，找不到时返回-1
     */
    public static long getObjectIdAtPoint(TextEditor target0, Point point) {
        DocumentModel model = target0.getDocumentModel();
        ISolidObject shape = hitTest(target0, point);

        if (shape != null) {

            SolidContentInterface objectData = shape.getDataByPointer();
            if (objectData instanceof TextContent) {
                float ratio = target0.getZoomFactor();
                // The view point is divided by zoom to get layout coordinates.
                float pointX = (float) point.getX() / ratio;
                float pointY = (float) point.getY() / ratio;
                // A shape of layout type 4 counts as a text hit only when no line lies under the
                // point, or the point is at or left of the x of the line's first character.
                boolean hitText = shape.getLayoutType() != 4;
                if (!hitText) {

                    LayoutNode lineInfo = LayoutUtils.hitTest(target0, pointX, pointY, true, true, true, false);
                    if (lineInfo != null) {
                        Rectangle rect = target0.getLayoutView().getBoundsOf(lineInfo.getStartOffset(model), false);
                        if (rect != null && pointX <= rect.x) {
                            hitText = true;
                        }
                    } else {
                        hitText = true;
                    }
                }
                if (hitText) {
                    TextContent content = (TextContent) objectData;
                    // The layout reference offset is used when one exists. Otherwise the start
                    // position of the content's model is used.
                    if (content.getLayoutRef() != null) {
                        return content.getLayoutRef().getOffset(model);
                    } else {
                        return content.getOrCreateModel().getStartPosition(model);
                    }
                }
            }
        }
        // -1 means no text-bearing object is under the point.
        return -1;
    }

    public static boolean isTargetAtPoint(TextEditor target0, Point point) {
        boolean isGroup = EditorHelper.isGroupG(target0.getDocType());
        // Only documents in group G that have a section are tested. Other documents always return
        // false.
        if (isGroup) {
            DocumentModel model = target0.getDocumentModel();
            boolean hasSection = DocumentHelper2.hasSection(target0.getDocumentModel());
            if (hasSection) {
                ShapeEditor shapeEditor = (ShapeEditor) target0.getShapeEditor();

                ISolidObject objectAtPoint = null;
                float ratio = target0.getZoomFactor();
                boolean noHitSelectHandles = false;
                boolean autoslect = false;
                ShapeCursor nullPointer = ShapeCursor.create(null, -1, null);
                Anchor anchor = LayoutUtils.findNodeAtPoint(target0, point.x / ratio, point.y / ratio);
                if (anchor == null) {
                    return false;
                }
                ShapeCursor objectAtPointEx = HitTester.hitTestShape(shapeEditor, shapeEditor.getModel(), null, ratio, ratio, ShapeLayoutUtil.toViewPoint(target0, point), noHitSelectHandles, autoslect, false, nullPointer, point, ShapeLayoutUtil.toObjectArray(anchor, model));
                // A secondary object from the hit test takes precedence over the primary object.
                objectAtPoint = objectAtPointEx.getSecondaryObject();
                if (objectAtPoint == null) {
                    objectAtPoint = objectAtPointEx.getObject();
                }
                if (objectAtPoint != null && objectAtPoint.getObjectType() == 20000) {
                    return true;
                }
            }
        }
        return false;
    }

}
