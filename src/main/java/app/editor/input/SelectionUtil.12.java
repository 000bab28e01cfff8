package app.editor.input;
import emo.ebeans.UIConstants;

import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.geom.render.Bounds;
import app.core.view.geom.LayoutRow;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.attrs.CellFormat;
import app.text.run.FillStyle;
import app.doc.text.chars.CharInfo;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import g.a9.e.fieldformat.FieldHandler;
import g.a9.e.fieldformat.TableEditUtil;
import app.text.layout3.DrawObjectFactory;
import app.editor.layout.LayoutNode;
import app.text.layout3.LayoutUtils;
import app.style2.WpDocument;
import text.chinese.WordSegmenter;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.system.AppContext2;
import emo.system.MessageBox;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static helpers for selection hit-testing, surrogate-aware text handling and font measurement.
 */
public final class SelectionUtil extends EditorHelper {

    /**
     * These start as empty strings, but clearCaches sets them to null.
     */
    private static String cachedKeyA = "";
    private static String cachedKeyB = "";
    private static String cachedKeyC = "";
    private static String cachedKeyD = "";

    /**
     * Created on first use by hasCachedEntry or cachedStyleIndex, and dropped by clearCaches.
     */
    public static WordSegmenter fontCache;

    /**
     * Tests pagePoint against the handles of each selected range: returns 1 near a range's start,
     * 2 near its end, and 0 when nothing is hit.
     */
    public static int hitTestObject(TextEditor editor, long selectStart, Point pagePoint, int styleType, boolean resetFlag, boolean newObjectFlag) {
        long selectIndex = selectStart;
        long[] ranges = editor.getSelectionRanges();
        // ranges[0] holds the range count n, and range i sits in slots 2i and 2i+1, so the array
        // must hold at least 2n+2 entries. For n = 2 that is 6 entries, with the last pair in
        // slots 4 and 5. A negative selectStart reports no hit.
        if (ranges != null && ranges.length >= ranges[0] * 2L + 2L && selectIndex >= 0L) {
            DocumentModel model = editor.getDocument();
            // -1 asks for the style to be resolved from the document. Cell alignment comes first,
            // then the format depth of the start or end run, or of the shape at selectStart. With
            // neither, the style is 0. View modes 1 and 2 always end up at 0.
            if (styleType == -1) {
                CellFormat format = model.getCellFormat();
                TextRun run = null;
                int styleIndex = getStyleIndex(selectStart);
                if (styleIndex == 1 || styleIndex == 2) {
                    if (styleIndex == 1) {
                        run = model.getStartRun(selectStart);
                    } else {
                        run = model.getEndRun(selectStart);
                    }
                }
                TextRun attrs = DocumentViewUtils.findShapeAt(editor, selectStart, true);
                if (run != null) {
                    styleType = BorderResolver.getCellAlignment(editor, selectStart);
                    if (styleType == -1) {
                        styleType = format.getDepth(run);
                    }
                } else if (attrs != null) {
                    styleType = BorderResolver.getCellAlignment(editor, selectStart);
                    if (styleType == -1) {
                        styleType = format.getDepth(attrs);
                    }
                } else {
                    styleType = 0;
                }
                if (editor.getViewMode() == 1 || editor.getViewMode() == 2) {
                    styleType = 0;
                }
            }
            Point2D.Float pntCopy = new Point2D.Float();
            float scale = editor.getZoom();
            for (int i = 1; i <= (int) ranges[0]; i++) {
                long rangeStart = ranges[i * 2];
                long rangeEnd = ranges[i * 2 + 1];
                Bounds startBox = DrawObjectFactory.defaultInstance();
                Point2D.Float topLeftPoint = editor.getView().getOrigin();
                Point2D.Float fxPoint = new Point2D.Float(topLeftPoint.x, topLeftPoint.y);
                Bounds startBounds = editor.getViewRoot().getLayout().getCaretBounds(rangeStart, false, fxPoint, startBox);
                Rectangle left1 = new Rectangle((int) (startBounds.x * scale), (int) (startBounds.y * scale), (int) (startBounds.width * scale),
                        (int) (startBounds.height * scale));
                // left1 has already copied the start box, so the same Bounds is cleared and reused
                // as the target for the end caret. Do not read startBounds after this point.
                startBounds.setBounds(0.0F, 0.0F, 0.0F, 0.0F);
                Bounds endBounds = editor.getViewRoot().getLayout().getCaretBounds(rangeEnd, true, fxPoint, startBounds);
                Rectangle right1 = new Rectangle((int) (endBounds.x * scale), (int) (endBounds.y * scale), (int) (endBounds.width * scale),
                        (int) (endBounds.height * scale));
                // Both bounds are computed before this check; a null pagePoint ends the whole test
                // with 0.
                if (pagePoint == null || right1 == null || left1 == null) {
                    return 0;
                }
                // Selection type 25 reports the start handle for any non-null point, without
                // testing the boxes of this range or later ones.
                if (editor.getMediator().getSelection().getType() == 25) {
                    return 1;
                }
                if (model instanceof WpDocument && DocumentViewUtils.hasListItems(model)) {
                    if (newObjectFlag) {
                        selectIndex -= 1L;
                    }
                    ShapeNode shape = TableHelper.getTableAt(selectIndex, model);
                    if (shape != null) {
                        PageLayout layout = shape.getLayoutAt(selectIndex, model);
                        if (layout != null) {
                            long layoutEnd = layout.getEnd();
                            // Only a range overlapping the layout's start..end span, both ends
                            // inclusive, is tested here. Otherwise the style-based tests below
                            // run.
                            if (rangeEnd >= layout.getStart() && rangeStart <= layoutEnd) {
                                // scratchBox is a shared static reused across calls.
                                // computeRangeRect's result replaces it, and a null result is
                                // recreated on the next pass.
                                if (scratchBox == null) {
                                    scratchBox = new Bounds();
                                } else {
                                    scratchBox.setBounds(0.0F, 0.0F, 0.0F, 0.0F);
                                }
                                pntCopy.setLocation(pagePoint.x, pagePoint.y);
                                scratchBox = computeRangeRect(editor, scratchBox, true, pntCopy, selectIndex);
                                if (scratchBox != null && scratchBox.containsPoint(pagePoint.x, pagePoint.y)) {
                                    // Handle boxes are 60 wide, centred on the rect's right edge
                                    // (end, 2) or left edge (start, 1), and reach 5 beyond its top
                                    // and bottom. For x 100 and width 50, the end box spans x 120
                                    // to 180.
                                    Rectangle hitBox = new Rectangle((int) (scratchBox.x + scratchBox.width) - 30, (int) scratchBox.y - 5,
                                            60, (int) scratchBox.height + 10);
                                    if (hitBox.contains(pagePoint)) {
                                        return 2;
                                    }
                                    hitBox.setBounds((int) scratchBox.x - 30, (int) scratchBox.y - 5, 60, (int) scratchBox.height + 10);
                                    if (hitBox.contains(pagePoint)) {
                                        return 1;
                                    }
                                }
                            }
                        }
                    }
                }
                // Types 0 and 4 grow the caret boxes vertically by the row padding; all other
                // types grow them horizontally.
                if (styleType != 0 && styleType != 4) {
                    if (styleType != 1 && styleType != 3) {
                        boolean mark = editor.getMediator().getSelection().isExtended();
                        float pad = 0.0F;
                        float endPad = 0.0F;
                        LayoutNode node = LayoutUtils.findAtPosition(editor, selectStart, pagePoint.x, pagePoint.y, mark, scale);
                        if (node != null && node.getRow() != null) {
                            LayoutRow row = node.getRow();
                            if (row != null) {
                                if (row.getFirstNode() == node) {
                                    pad = row.getStartPadding();
                                }
                                if (row.getLastNode() == node) {
                                    endPad = row.getEndPadding();
                                }
                            }
                        }
                        // Start padding applies only when the hit node is the row's first, end
                        // padding only when it is the last. Caret x 100, width 2 and pads 4 and 6
                        // give x 96 and width 12.
                        right1.x = (int) (right1.x - pad);
                        right1.width = (int) (right1.width + (pad + endPad));
                        left1.x = (int) (left1.x - pad);
                        left1.width = (int) (left1.width + (pad + endPad));
                        // The end box runs from 20 above the caret top to 10 below it.
                        Rectangle hitBox = new Rectangle(right1.x, right1.y - 20, right1.width, 30);
                        if (hitBox.contains(pagePoint)) {
                            return 2;
                        }
                        hitBox.setBounds(left1.x, left1.y - 20, left1.width, 30);
                        if (hitBox.contains(pagePoint)) {
                            return 1;
                        }
                    } else {
                        boolean mark = editor.getMediator().getSelection().isExtended();
                        float pad = 0.0F;
                        float endPad = 0.0F;
                        LayoutNode node = LayoutUtils.findAtPosition(editor, selectStart, pagePoint.x, pagePoint.y, mark, scale);
                        if (node != null && node.getRow() != null) {
                            LayoutRow row = node.getRow();
                            if (row != null) {
                                if (row.getFirstNode() == node) {
                                    pad = row.getStartPadding();
                                }
                                if (row.getLastNode() == node) {
                                    endPad = row.getEndPadding();
                                }
                            }
                        }
                        right1.x = (int) (right1.x - pad);
                        right1.width = (int) (right1.width + (pad + endPad));
                        left1.x = (int) (left1.x - pad);
                        left1.width = (int) (left1.width + (pad + endPad));
                        // For types 1 and 3 the boxes are 40 tall: the end one starts 20 above the
                        // caret top, the start one 10 above. Both report 2.
                        Rectangle hitBox = new Rectangle(right1.x, right1.y - 20, right1.width, 40);
                        if (hitBox.contains(pagePoint)) {
                            return 2;
                        }
                        hitBox.setBounds(left1.x, left1.y - 10, left1.width, 40);
                        if (hitBox.contains(pagePoint)) {
                            return 2;
                        }
                    }
                } else {
                    boolean mark = editor.getMediator().getSelection().isExtended();
                    float pad = 0.0F;
                    float endPad = 0.0F;
                    // Padding is skipped for view modes accepted by isGroupB, leaving the caret
                    // boxes as measured.
                    if (!isGroupB(editor.getViewMode())) {
                        LayoutNode node = LayoutUtils.findAtPosition(editor, selectStart, pagePoint.x, pagePoint.y, mark, scale);
                        if (node != null && node.getRow() != null) {
                            LayoutRow row = node.getRow();
                            if (row != null) {
                                if (row.getFirstNode() == node) {
                                    pad = row.getStartPadding();
                                }
                                if (row.getLastNode() == node) {
                                    endPad = row.getEndPadding();
                                }
                            }
                        }
                    }
                    right1.y = (int) (right1.y - pad);
                    right1.height = (int) (right1.height + (pad + endPad));
                    left1.y = (int) (left1.y - pad);
                    left1.height = (int) (left1.height + (pad + endPad));
                    // The boxes are 60 wide, centred on each caret's x, and reach 5 beyond its top
                    // and bottom.
                    Rectangle intersects2 = new Rectangle(right1.x - 30, right1.y - 5, 60,
                            right1.height + 10);
                    if (intersects2.contains(pagePoint)) {
                        return 2;
                    }
                    intersects2.setBounds(left1.x - 30, left1.y - 5, 60, left1.height + 10);
                    if (intersects2.contains(pagePoint)) {
                        return 1;
                    }
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Acts only when a field is selected and the char info at the caret has type 132 and is
     * editable. It then passes it to the object handler, refreshes the view and applies a range at
     * the caret. Returns true only in that case.
     */
    public static boolean deleteObjectAtPoint(TextEditor editor) {
    DocumentModel model = editor.getDocument();
    if(TableEditUtil.isFieldSelected(editor)) {
        long dataLen = editor.getCaretPosition();
        FieldHandler handler = (FieldHandler)model.getHandler(24);
        CharInfo ci = handler.getCharInfo(model, dataLen);
        if(ci != null && ci.getType() == 132 && handler.isEditable(ci)) {
            editor.getObjectHandler().handleObject(editor, ci);
            editor.repaint();
            editor.updateView();
            applyRange(editor, dataLen);
            return true;
        }
    }

    return false;
}

    /**
     * isUbuntuSystem — when UIConstants.OS is 1, returns true if /etc/issue
     * contains the substring "ubuntu" (case-insensitive).
     */
    public static boolean isUbuntuSystem() {
        // Only OS value 1 is probed; otherwise false is returned without starting a process.
        if(UIConstants.OS != 1) {
            return false;
        }

        BufferedReader reader = null;
        String line = null;
        try {
            // The file is read through a cat child process. Failing to start it or to read its
            // output yields false through the IOException handler.
            Process process = Runtime.getRuntime().exec("cat /etc/issue");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String lineNullCheck = "ubuntu";

            while((line = reader.readLine()) != null) {
                // Lines are lowercased before the search, so ubuntu matches in any case.
                if(line.toLowerCase().indexOf(lineNullCheck) != -1) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if(reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            reader = null;
            line = null;
        }

        return false;
    }

    /**
     * isSystemIssueContaining — when UIConstants.OS is 1, returns true if
     * /etc/issue contains the given text.
     *
     * @param text the text to search for in /etc/issue (case-insensitive)
     */
    public static boolean isSystemIssueContaining(String text) {
        if(UIConstants.OS != 1) {
            return false;
        }

        BufferedReader reader = null;
        String line = null;
        try {
            // text is lowercased here, so null text throws NullPointerException, which the
            // IOException handler does not catch.
            String needle = text.toLowerCase();
            Process process = Runtime.getRuntime().exec("cat /etc/issue");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            while((line = reader.readLine()) != null) {
                if(line.toLowerCase().indexOf(needle) != -1) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if(reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            reader = null;
            line = null;
        }

        return false;
    }

    /**
     * The cachedKey fields become null, not their initial empty strings, so readers must handle
     * null. fontCache and scratchBox are rebuilt on next use by hasCachedEntry, cachedStyleIndex
     * and hitTestObject.
     */
    public static void clearCaches() {
        cachedKeyA = null;
        cachedKeyB = null;
        cachedKeyC = null;
        cachedKeyD = null;
        sharedBuffer = null;
        scratchBox = null;
        fontCache = null;
    }

    /**
     * Returns the index just past the char at which the graphemes-th code point from start is reached,
     * or the array length when it is shorter than graphemes or the count is never reached.
     */
    public static int findCharOffset(char[] text, int start, int end, int graphemes) {
        int strLen = text == null ? 0 : text.length;
        // This early exit compares the whole array length with graphemes, not end - start.
        if(strLen < graphemes) {
            return strLen;
        }
        int charPos = 0;
        boolean notReached = true;
        // For {a, high, low, b} with start 0, end 4 and graphemes 2, the count reaches 2 on the
        // low surrogate at index 2, and 3 is returned. A graphemes of 0 or less stops on the first
        // counted char.
        for(; start < end; start++) {
            // a high surrogate followed by its low surrogate is counted on the low one
            if((!Character.isHighSurrogate(text[start]) || start + 1 >= end || !Character.isLowSurrogate(text[start + 1]))
                    && ++charPos >= graphemes) {
                strLen = start;
                notReached = false;
                break;
            }
        }
        if(notReached) {
            return strLen;
        }
        return strLen + 1;
    }

    /**
     * Returns the one or two chars of the code point at zero-based cpIndex, or null when cpIndex
     * is negative or past the end. For {a, high, low, b}, index 1 gives the pair and index 2 gives
     * {b}. An unpaired surrogate counts as one code point.
     */
    public static char[] codePointCharsAt(char[] chars, int cpIndex) {
        if(chars == null) {
            return null;
        } else {
            int i = 0;
            int cpPos = 0;
            int maxCodePointCount = chars.length;

            while(i < maxCodePointCount) {
                char ch = chars[i];
                if(Character.isHighSurrogate(ch) && i + 1 < maxCodePointCount && Character.isLowSurrogate(chars[i + 1])) {
                    if(cpPos == cpIndex) {
                        return new char[]{chars[i], chars[i + 1]};
                    }

                    ++i;
                } else if(cpPos == cpIndex) {
                    return new char[]{ch};
                }

                ++cpPos;
                ++i;
            }

            return null;
        }
    }

    public static String substringByCodePoints(String str, int startGrapheme, int endGrapheme) {
    if(str == null) {
        return null;
    } else {
        char[] ch = str.toCharArray();
        int len = ch.length;
        int arrIndex = -1;
        int cpCount = 0;
        int start = 0;
        if(startGrapheme > 0) {
            start = startGrapheme;
        }

        // Both bounds count code points and the end is exclusive, but endGrapheme is clamped
        // against the char length. A negative startGrapheme counts as 0.
        int end = len - 1;
        if(endGrapheme < len) {
            end = endGrapheme - 1;
        }

        // The whole-string case returns str itself without scanning.
        if(start == 0 && end == len - 1) {
            return str;
        } else {
            int low = -1;

            // For {a, high, low, b} with bounds 1 and 2, the pair sets low to 1 and arrIndex to 2,
            // giving substring(1, 3), which is the pair alone.
            for(int i = 0; i < len; cpCount++) {
                char c = ch[i];
                if(Character.isHighSurrogate(c) && i + 1 < len && Character.isLowSurrogate(ch[i + 1])) {
                    if(cpCount == start) {
                        low = i;
                    }

                    if(cpCount == end) {
                        arrIndex = i + 1;
                        break;
                    }

                    ++i;
                } else {
                    if(cpCount == start) {
                        low = i;
                    }

                    if(cpCount == end) {
                        arrIndex = i;
                        break;
                    }
                }

                ++i;
            }

            // Null means neither bound's code point was reached.
            if(low < 0 && arrIndex < 0) {
                return null;
            } else {
                if(low < 0) {
                    low = 0;
                }

                if(arrIndex >= len) {
                    arrIndex = len - 1;
                }

                arrIndex++;
                if(arrIndex >= len) {
                    return str.substring(low);
                } else {
                    return str.substring(low, arrIndex);
                }
            }
        }
    }
}

    /**
     * A valid pair counts once, an unpaired surrogate counts once on its own, and null gives 0.
     */
    public static int codePointCount(String str) {
        if (str == null) {
            return 0;
        } else {
            int len = str.length();
            char[] ch = str.toCharArray();
            int count = 0;
            int i = 0;
            while (i < len) {
                char c = ch[i];
                // 完整判断：当前是高代理 + 下一个是低代理
                if (Character.isHighSurrogate(c) && i + 1 < len) {
                    char next = ch[i + 1];
                    if (Character.isLowSurrogate(next)) {
                        count++;
                        i += 2; // 跳过下一个低代理
                        continue;
                    }
                }
                // 普通字符
                count++;
                i++;
            }
            return count;
        }
    }
    

    /**
     * Measures with the composite metrics of fm's font rather than fm itself. Null text or metrics
     * give 0.
     */
    public static float stringWidth(String str, FontMetrics fm) {
        if(str != null && fm != null) {

            char[] ch = str.toCharArray();

            CompositeFontMetrics m = FontCache.getGroupMetricsFor(fm.getFont());
            return LayoutUtils.measureWidth(ch, 0, ch.length, m, FillStyle.DEFAULT, false, 0, 0, true);
        }
        return 0.0F;
    }

    /**
     * A valid pair is measured as one code point by FontUtils.codePointWidth, which does not take
     * isLigatureLeader. Every other char, lone surrogates included, goes through glyphWidth.
     */
    public static float measureText(String str, CompositeFontMetrics m, FillStyle fs, boolean isLigatureLeader, int glyphGroup) {
        if(str != null && m != null) {
            float result = 0.0F;
            int len = str.length();
            char[] chars = str.toCharArray();

            for(int i = 0; i < len; ++i) {
                char ch = chars[i];
                if(i + 1 < len && isSurrogatePair(ch, chars[i + 1])) {
                    result += FontUtils.codePointWidth(m, Character.toCodePoint(ch, chars[i + 1]), fs, glyphGroup);
                    ++i;
                } else {
                    result += m.glyphWidth(ch, fs, isLigatureLeader, glyphGroup);
                }
            }
            return result;
        }
        return 0.0F;
    }

    public static float measureChars(char[] chars, int start, int length, CompositeFontMetrics m, FillStyle fs, boolean isLigatureLeader, int glyphGroup) {
    if(chars != null && m != null) {
        float result = 0.0F;
        int end = start + length;

        for(int i = start; i < end; ++i) {
            char ch = chars[i];
            // A pair is joined only when both halves lie inside [start, start + length), so a pair
            // cut by the end is measured as two chars. The caller keeps start + length within the
            // array.
            if(i + 1 < end && isSurrogatePair(ch, chars[i + 1])) {
                result += FontUtils.codePointWidth(m, Character.toCodePoint(ch, chars[i + 1]), fs, glyphGroup);
                ++i;
            } else {
                result += m.glyphWidth(ch, fs, isLigatureLeader, glyphGroup);
            }
        }

        return result;
    }
    return 0.0F;
}

    /**
     * Returns two arrays with one slot per code point: the first holds each single char or high
     * surrogate, the second the matching low surrogate (left 0 for single chars).
     */
    public static List splitSurrogatePairs(String str) {
    if(str == null) {
        return null;
    } else {
        int len = str.length();
        char[] ch = str.toCharArray();
        int cpCount = codePointCount(str);
        // For {a, high, low}, both arrays have length 2: highs is {a, high} and lows is {0, low}.
        // An empty string gives two empty arrays.
        char[] highs = new char[cpCount];
        char[] lows = new char[cpCount];
        int outIndex = 0;

        for(int i = 0; i < len; ++i) {
            Boolean isPair = false;
            if(Character.isHighSurrogate(ch[i]) && i + 1 < len && Character.isLowSurrogate(ch[i + 1])) {
                lows[outIndex] = ch[i + 1];
                highs[outIndex] = ch[i];
                isPair = true;
            } else {
                highs[outIndex] = ch[i];
            }

            if(isPair) {
                ++i;
            }

            if(outIndex < cpCount) {
                ++outIndex;
            }
        }

        List list = new ArrayList<>();
        list.add(highs);
        list.add(lows);
        return list;
    }
}

    /**
     * A composite font tries its asian font before its normal font. The SimSun-ExtB fallback is
     * fetched at the same style and size only when neither can display cp, or when a plain font
     * cannot. A null from getScaledFont leaves the original font in place.
     */
    public static Font fontForCodePoint(int cp, Font font) {
        if (font == null) return null;

        FamilyFont result = null;

        // ==========================
        // 组合字体处理
        // ==========================
        if (font instanceof CompositeFont) {
            CompositeFont cf = (CompositeFont) font;
            if (cf.asianFont.canDisplay(cp)) {
                result = cf.asianFont;
            } else if (cf.normalFont.canDisplay(cp)) {
                result = cf.normalFont;
            } else {
                result = FontCache.getScaledFont("SimSun-ExtB",
                        cf.asianFont.getStyle(),
                        cf.asianFont.getSize());
            }
        }
        // ==========================
        // 普通字体处理
        // ==========================
        else {
            if (!font.canDisplay(cp)) {
                result = FontCache.getScaledFont("SimSun-ExtB",
                        font.getStyle(),
                        font.getSize());
            }
        }

        // ==========================
        // 兜底返回
        // ==========================
        return (result != null) ? result : font;
    }

    /**
     * True only when suppL lies in [0, count) and a high surrogate at suppL is followed by a low
     * one at suppL + 1 < count. Arrays shorter than 2 always give false.
     */
    public static Boolean isSurrogatePairAt(char[] ca, int suppL, int count) {
		if (ca != null && ca.length >= 2) {
			if (suppL >= 0 && suppL < count && count > 0) {
				return Character.isHighSurrogate(ca[suppL]) && suppL
						+ 1 < count
						&& Character.isLowSurrogate(ca[suppL + 1]) ? true
						: false;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Order matters: the high surrogate must come first.
	 */
	public static Boolean isSurrogatePair(char l, char r) {
		return Character.isHighSurrogate(l) && Character.isLowSurrogate(r) ? true
				: false;
	}

public static int truncateToWidth(String v, int limit, FontMetrics fm) {
    int end = 0;
    float width = 0.0F;
    int i = 0;
    char[] ch = v.toCharArray();
    // Three dot widths are reserved first, so the text plus an ellipsis must fit in limit. With
    // limit 30, a dot width of 3 and chars 10 wide, the total goes 19, 29, 39, and end is 2.
    width += fm.charWidth('.') * 3;
    CompositeFontMetrics cs = FontCache.getGroupMetricsFor(fm.getFont());

    for(i = 0; i < ch.length; ++i) {
        float lengthC2 = 0.0F;
        float lengthC1 = 0.0F;
        boolean isPair = false;
        if(i + 1 < ch.length && Character.isHighSurrogate(ch[i]) && Character.isLowSurrogate(ch[i + 1])) {
            isPair = true;
            lengthC2 = LayoutUtils.measureWidth(ch, i, i + 2, cs, FillStyle.DEFAULT, false, 0, 0, true);
        } else {
            isPair = false;
            lengthC1 = LayoutUtils.measureWidth(ch, i, i + 1, cs, FillStyle.DEFAULT, false, 0, 0, true);
        }

        int next;
        if(isPair) {
            next = i + 1;
        } else {
            next = i;
        }

        i = next;
        width += lengthC1 + lengthC2;
        // On overflow, end is the index where the overflowing code point begins, stepping back
        // from a low surrogate to its high one. When every char fits, end is the last char's
        // index, and an empty string gives 0.
        if(width > (float)limit) {
            if(isPair) {
                next = i - 1;
            } else {
                next = i;
            }

            end = next;
            break;
        }

        end = i;
    }

    return end;
}

    /**
     * The shared segmenter is built with the context of the first call and kept. Later contexts
     * only reach getDictionary. A null primary map reports false.
     */
    public static boolean hasCachedEntry(String w, AppContext2 context) {
		if (fontCache == null) {
			fontCache = new WordSegmenter(context);
		}
		HashMap cache = fontCache.getDictionary(context).getPrimaryMap();
		if (cache == null) {
			return false;
		} else {
			return cache.containsKey(w);
		}
	}

	/**
	 * Returns the highest of attribute keys 2, 3 and 4 at p whose value is in the secondary map,
	 * or 0 if none is. If keys 2 and 4 both match, the result is 4.
	 */
	public static int cachedStyleIndex(DocumentModel model, long p,
			AppContext2 context) {
		int max = 0;
		if (fontCache == null) {
			fontCache = new WordSegmenter(context);
		}
		HashMap caches = fontCache.getDictionary(context).getSecondaryMap();
		if (caches == null) {
			return 0;
		} else {
			for (int i = 2; i < 5; i++) {
				if (caches.containsKey(model.getAttribute(p, i))) {
					max = i;
				}
			}
			return max;
		}
	}

    public static boolean isFileSizeAllowed(File f) {
		long length = f.length();
		// Files of 76,000,000 bytes or more are refused after the message is shown. File.length
		// gives 0 for a missing file, so a missing file passes.
		if (length >= 76000000L) {
			MessageBox.showMessage(
					"w11405");
			return false;
		} else {
			return true;
		}
	}
}
