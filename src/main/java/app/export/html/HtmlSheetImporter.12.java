package app.export.html;

import java.awt.Color;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import javax.swing.text.AttributeSet;
import org.milato.Element;
import org.milato.Node;
import org.ixsator.css.WStyleSheet;
import org.ixsator.sax.IProcessor;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.hyperlink.dialog.BorderState;
import app.numfmt.NumberParser;
import app.doc.model.text.CellRef;
import app.doc.model.text.DocumentModel;
import app.export.biff.SheetRecordParser;
import app.format2.CellRange;
import app.format2.CellStyle2;
import app.shared.model.constants.DefaultValues;
import game.commonkit.CellPool;
import game.commonkit.CellReferenceParser;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;

/**
 * Collects HTML text runs together with their character styles and writes
 * them into the sheet.
 */
public class HtmlSheetImporter implements IProcessor, MailCallback {

    // --- workbook / sheet references --------------------------------------
    SpreadsheetView workbook;

    SheetFlags styleTable;

    /** The sheet being filled. */
    SheetModel2 sheet;

    // --- document / importer-wide state -----------------------------------
    private DoorData document;

    private int baseIndex;

    private CellStyle cellBuilder;

    /** Current row cursor. */
    int currentRow;

    /** Current column cursor. */
    int col;

    /** Cloned shape data, parallel to {@link #cellElements}. */
    private Vector frameRefs;

    /** Ranges {startRow, startColumn, endRow, endColumn}, one per registered shape. */
    private Vector cellElements;

    private ImportContext context;

    /** Text of each collected run. */
    Vector pendingTexts;

    /** Character attributes of each collected run. */
    Vector pendingStyles;

    /** Cell style of each collected run. */
    Vector cellSpans;

    /** Named styles keyed by HTML class name. */
    private Hashtable namedStyles = new Hashtable();

    /** CSS stylesheet used to resolve inline {@code style="..."} declarations. */
    private WStyleSheet styleSheet;

    /** Colors handed to the cell builder. */
    private Color[] palette;

    private Vector pending;

    /** Compatibility flag (skips default font-size substitution for {@code <strong>}). */
    boolean compatMode;

    private String basePath;

    private DocumentModel baseFormat;

    int rowSpan;

    private boolean dirtyFlag;

    private int baseFontId;

    private int columnStart;

    private AttrTable borderStyle;

    /** Attribute-table indexes (plus one), keyed by run attributes. */
    private Hashtable cache;

    // --- per-parse state --------------------------------------------------
    String currentTag = null;

    private boolean hasSameCellPlacement;

    /** Hyperlink index; -1 while none is registered. */
    int linkId;

    private int cellIndex;



    /**
     * Collects the element's content in bold.
     */
    private void processHeading(Element table, CellStyle2 ruleView) throws Exception {
        // The style is cloned before bold is set, so the caller's style stays unchanged. Without
        // any inherited or default style, a fresh style is built.
        CellStyle2 inherit = (ruleView == null)
                ? workbook.getDefaultCellStyle()
                : ruleView;
        CellStyle2 child;
        if (inherit == null) {
            child = new CellStyle2(workbook.getStyleContext());
        } else {
            child = (CellStyle2) inherit.clone();
        }

        child.setBoldSpecified(true);
        child.bold = true;
        processElement(table, child);
    }

    /**
     * Collects the element's content underlined; a set text color also
     * becomes the underline color.
     */
    private void processUnderlined(Element paragraph, CellStyle2 style) throws Exception {
        CellStyle2 inherit = (style == null)
                ? workbook.getDefaultCellStyle()
                : style;
        CellStyle2 style2;
        if (inherit == null) {
            style2 = new CellStyle2(workbook.getStyleContext());
        } else {
            style2 = (CellStyle2) inherit.clone();
        }

        style2.underlineSet = true;
        style2.underlineType = 2;

        // The underline color follows the text color only when a color is already set at this
        // point.
        if (style2.colorSet) {
            style2.underlineColorSet = true;
            style2.underlineColor = style2.color;
        }
        processElement(paragraph, style2);
    }

    /**
     * Collects the text children of an element as runs. {@literal <}FONT>
     * children go through {@link #processFont}, {@literal <}S> children
     * become struck-through runs.
     */
    private void collectRuns(Element paragraph, CellStyle2 refStyle) {
        // An element without children adds nothing.
        List content = paragraph.content(false);
        int count;
        int i;
        if (content == null || (count = content.size()) <= 0) {
            return;
        }

        i = 0;
        while (i < count) {
            Node node = (Node) content.get(i);
            String tag;

            if (node.getNodeType() == 3) {
                String text = node.getStringValue();
                if (text != null && text.length() > 0) {
                    pendingTexts.addElement(text);
                    pendingStyles.addElement(
                            createCharAttributes(refStyle, baseFormat));
                    cellSpans.addElement(refStyle);
                }
            } else {
                tag = node.getName();
                if ("FONT".equals(tag)) {
                    processFont((Element) node, refStyle);
                } else if ("S".equals(tag)) {
                    // Struck-through children take their whole text from getText, so nested markup
                    // inside S is not styled separately.
                    pendingTexts.addElement(node.getText());
                    CellStyle2 child = (CellStyle2) refStyle.clone();
                    child.strikeSet = true;
                    child.strikeType = 1;
                    pendingStyles.addElement(
                            createCharAttributes(child, baseFormat));
                    cellSpans.addElement(child);
                }
            }

            i++;
        }
    }

    /**
     * Applies the element's class and inline style to a copy of the given
     * style and collects the element's children with it via
     * {@link #processNodes}.
     */
    final void processElement(Element paragraph, CellStyle2 style) throws Exception {
        CellStyle2 refStyle;
        // A copy is always used, so changes made while walking the children do not reach the
        // caller's style.
        if (style == null) {
            refStyle = new CellStyle2(workbook.getStyleContext());
        } else {
            refStyle = (CellStyle2) style.clone();
        }
        // The class style is applied first and the inline style on top of it, so inline
        // declarations win.
        CellStyle2 refStyle2 = resolveStyle(
                paragraph.attributeValue("class", true), refStyle);

        // Inline style="..." attribute on this paragraph - apply
        // its properties on top of the class declarations.
        String inlineStyle = paragraph.attributeValue("style", false);
        if (ColorParser.isNotEmpty(inlineStyle)) {
            AttributeSet decl = styleSheet.getDeclaration(inlineStyle);
            if (decl != null) {
                applyCellAttributes(refStyle2, decl);
            }
        }

        processNodes(paragraph.content(false), refStyle2);
    }

    /**
     * Walks a list of nodes, dispatching on the tag name, and adds each
     * text fragment to {@link #pendingTexts} / {@link #pendingStyles}.
     */
    private void processNodes(List content, CellStyle2 style) throws Exception {
        int count;
        int i;
        if (content == null) {
            return;
        }
        if ((count = content.size()) > 0) {
            i = 0;

            while (i < count) {
                Node node = (Node) content.get(i);
                Node node2 = node;
                String tag = node2.getName();

                if (node.getNodeType() == 3) {
                    String text = node2.getStringValue();
                    if (text != null
                            && text.replaceAll("\\u00A0", "").length() > 0) {
                        pendingTexts.addElement(replaceNbsp(text));
                        pendingStyles.addElement(
                                createCharAttributes(style, baseFormat));
                        cellSpans.addElement(style);
                    }

                } else if ("FONT".equals(tag)) {
                    processFont((Element) node, style);

                } else if ("TABLE".equals(tag)) {
                    importTableRows(node);

                } else if ("SPAN".equals(tag)) {
                    String mouseOverTitle = ((Element) node2)
                            .attributeValue("onmouseover", false);
                    String mouseOutElement = ((Element) node2)
                            .attributeValue("onmouseout", false);
                    // A span counts as a comment pop-up only when both handlers are present and
                    // start with the show and hide prefixes. Any other span is processed as styled
                    // content.
                    if (mouseOverTitle != null
                            && mouseOutElement != null
                            && (mouseOverTitle.startsWith("msoCommentShow")
                            && mouseOutElement.startsWith("msoCommentHide"))) {
                        // Comment pop-up spans are skipped.
                    } else {
                        processElement((Element) node, style);
                    }

                } else if ("B".equals(tag)) {
                    String text = node.getText();
                    if (text != null && text.length() > 0) {
                        pendingTexts.addElement(replaceNbsp(text));
                        // This sets bold on the style shared by later siblings in the same
                        // element. The caller's own style is not affected because processElement
                        // passes a clone.
                        style.setBoldSpecified(true);
                        style.bold = true;
                        pendingStyles.addElement(
                                createCharAttributes(style, baseFormat));
                        cellSpans.addElement(style);
                    }

                } else if ("P".equals(tag)) {
                    String text = node.getText();
                    if (text != null && text.length() > 0) {
                        pendingTexts.addElement(replaceNbsp(text));
                        pendingStyles.addElement(
                                createCharAttributes(style, baseFormat));
                        cellSpans.addElement(style);
                    }

                } else if ("BR".equals(tag)) {
                    // Line break, unless the break is the only child.
                    if (!hasSameCellPlacement && count > 1) {
                        commitPending(addStyle(style));
                    }

                } else if ("NOBR".equals(tag)) {
                    String text = node.getText();
                    if (text != null && text.length() > 0) {
                        pendingTexts.addElement(replaceNbsp(text));
                        // Like bold above, the no-wrap setting persists for following siblings.
                        style.wrapSet = true;
                        style.wrap = false;
                        pendingStyles.addElement(
                                createCharAttributes(style, baseFormat));
                        cellSpans.addElement(style);
                    }

                } else if ("A".equals(tag)) {
                    // Hyperlink: registered while no link id is set yet; the
                    // link text is then shown blue and underlined.
                    Element node2x = (Element) node;
                    String link = node2x.attributeValue("href", false);
                    String title = node2x.attributeValue("title", false);
                    BorderState bs = createHyperlink(0, document, link, title, null);
                    // Only the first link with a result is registered. The id is the current
                    // column count of table 30, so the link is appended at the next free slot.
                    if (bs != null && linkId == -1) {
                        linkId = document.getColumnCount(30);
                        document.setAt(30, linkId, bs);
                        // Blue and underline are put on the shared style, so the link text and any
                        // siblings that follow it get them.
                        style.colorSet = true;
                        style.color = Color.blue;
                        style.underlineSet = true;
                        style.underlineType = 2;
                    }

                    List list = node2x.content(false);
                    if (list != null) {
                        int j = 0;

                        while (j < list.size()) {
                            Node c = (Node) list.get(j);
                            String ctag = c.getName();

                            if ("font".equalsIgnoreCase(ctag)) {
                                String t = c.getText();
                                if (t != null && t.length() > 0) {
                                    pendingTexts.addElement(t);
                                    pendingStyles.addElement(
                                            createCharAttributes(
                                                    (CellStyle2) style.clone(),
                                                    baseFormat));
                                    cellSpans.addElement(style);
                                }
                            } else if ("SPAN".equals(ctag)) {
                                processElement((Element) c,
                                        (CellStyle2) style.clone());
                            } else if (c.getNodeType() == 3) {
                                String t = c.getText();
                                if (t != null && t.length() > 0) {
                                    pendingTexts.addElement(t);
                                    pendingStyles.addElement(
                                            createCharAttributes(
                                                    (CellStyle2) style.clone(),
                                                    baseFormat));
                                    cellSpans.addElement(style);
                                }
                            } else if (c.getNodeType() == 1
                                    && CellStyle.isHandledTag(
                                    c.getName(), false)) {
                                // The cell builder is created once and then reset for reuse. In
                                // both cases it is positioned at the current cursor before
                                // processing.
                                if (cellBuilder == null) {
                                    cellBuilder = new CellStyle(
                                            null, styleSheet, context, -1);
                                    cellBuilder.setPalette(palette);
                                } else {
                                    cellBuilder.reset(null, styleSheet, context, -1);
                                }
                                cellBuilder.setPosition(currentRow, col);
                                cellBuilder.setTarget(sheet, basePath);
                                cellBuilder.process(
                                        (Element) c, 1, false);
                            }
                            j++;
                        }
                    }
                }
                i++;
            }
            return;
        }
    }

    /**
     * Every non-breaking space is swapped for a space one to one, so the result has the same
     * length as the input.
     */
    private String replaceNbsp(String text) {
        char[] character = text.toCharArray();
        int i = 0;
        int length = character.length;
        char[] to = new char[length];

        while (i < length) {
            if (character[i] == '\u00A0') {
                to[i] = ' ';
            } else {
                to[i] = character[i];
            }
            i++;
        }
        return String.valueOf(to);
    }


    /**
     * Collects the content of a {@literal <}FONT> element, styled by its
     * class, face, color, size and inline style, and by the inline
     * children (S, SUP, SUB, B, strong). Returns the style index of the
     * result, or -2 when nothing was added.
     */
    private int processFont(Element tab, CellStyle2 set) {
        // A named style from the class attribute (or the parent's) is the
        // base for the per-element attributes.
        String classAttr = tab.attributeValue("class", true);
        // Without its own class attribute, the element takes its parent's class.
        if (classAttr == null) {
            String parent = tab.getParent().attributeValue("class", true);
            if (parent != null) {
                classAttr = parent;
            }
        }
        CellStyle2 named = (classAttr != null)
                ? (CellStyle2) namedStyles.get(classAttr) : null;
        CellStyle2 style;
        if (named == null) {
            if (set == null) {
                style = new CellStyle2(workbook.getStyleContext());
            } else {
                style = (CellStyle2) set.clone();
            }
        } else {
            // A matching named style replaces the inherited style completely instead of being
            // merged into it.
            style = (CellStyle2) named.clone();
        }

        String face = tab.attributeValue("face");
        applyFontFamily(style, face);

        String attrColor = tab.attributeValue("color", true);
        if (attrColor != null) {
            Color color = ColorParser.parseColor(attrColor);
            if (color != null) {
                style.colorSet = true;
                style.color = color;
            }
        }

        String fontSizeStr = tab.attributeValue("size", true);
        if (fontSizeStr != null) {
            style.fontSpecified = true;
            style.sizeSpecified = true;
            style.sizeSet = true;
            // The size attribute is parsed with 0 as the fallback. For example, "abc" becomes
            // level 0 and therefore 12 points.
            style.fontSize = fontSizeToPoints(
                    NumberParser.parseInt(fontSizeStr, 0));
        }

        // Inline style attribute (if any) applies on top
        String inlineStyle = tab.attributeValue("style", false);
        // The inline style is applied last, after the face, color and size attributes, so its
        // declarations take precedence.
        if (ColorParser.isNotEmpty(inlineStyle)) {
            AttributeSet decl = styleSheet.getDeclaration(inlineStyle);
            if (decl != null) applyCellAttributes(style, decl);
        }

        String str = null;
        List content = tab.content(false);
        int count;
        if (content == null || (count = content.size()) <= 0) {
            str = tab.getText();
            if (str != null && str.length() > 0) {
                pendingTexts.addElement(str);
                pendingStyles.addElement(createCharAttributes(style, baseFormat));
                cellSpans.addElement(style);
                return addStyle(style);
            }
            // -2 tells the caller that the element had neither children nor text, and no run was
            // added.
            return -2;
        }
        int i = 0;
        // All children share one style object. Bold, strike or script set by one child therefore
        // also applies to every child after it in this element.
        while (i < count) {

            Node child = (Node) content.get(i);
            Node childWrapper = child;
            String tag = childWrapper.getName();
            if ("S".equals(tag)) {
                List innerContent;
                if ((innerContent = ((Element) childWrapper).content(false)) != null && innerContent.size() > 0) {

                    int d = 0;
                    while (d < innerContent.size()) {

                        Node node = (Node) innerContent.get(d);
                        Node e = node;
                        String superscriptTag = e.getName();
                        if ("SUP".equals(superscriptTag)) {
                            str = e.getText();
                            style.scriptSet = true;
                            style.scriptType = 1;
                        } else if ("SUB".equals(superscriptTag)) {
                            str = e.getText();
                            style.scriptSet = true;
                            style.scriptType = 2;
                        } else if (node.getNodeType() == 3) {
                            str = childWrapper.getText();
                        }
                        d++;
                    }
                } else {
                    str = childWrapper.getText();
                }
                // Strike is set after the inner SUP/SUB scan, so struck text keeps any script flag
                // set inside it.
                style.strikeSet = true;
                style.strikeType = 1;
            } else if ("SUP".equals(tag)) {
                str = childWrapper.getText();
                style.scriptSet = true;
                style.scriptType = 1;
            } else if ("SUB".equals(tag)) {
                str = childWrapper.getText();
                style.scriptSet = true;
                style.scriptType = 2;
            } else if ("SPAN".equals(tag)) {
                str = childWrapper.getText();
            } else if ("BR".equals(tag)) {
                // Line break becomes a newline run.
                str = String.valueOf('\n');
            } else if ("U".equals(tag)) {
                str = childWrapper.getText();
            } else if ("B".equals(tag)) {
                style.setBoldSpecified(true);
                style.bold = true;
                str = childWrapper.getText();
            } else if (childWrapper.getNodeType() == 3) {
                str = childWrapper.getText();
            } else if ("strong".equalsIgnoreCase(tag)) {
                style.bold = true;
                style.setBoldSpecified(true);
                str = childWrapper.getText();
                // <strong> is bold like <B> and also marks the size as set.
                style.sizeSet = true;
                // The default size replaces the font size only when it is exactly 12, the level-3
                // value. Compatibility mode keeps 12.
                if (!compatMode && style.fontSize == 12.0F) {
                    style.fontSize = defaultFontSize();
                }
            } else {
                // Other elements add no run.
                i++;
                continue;
            }
            if (str == null || str.length() <= 0) {
            } else {
                pendingTexts.addElement(replaceNbsp(str));
                pendingStyles.addElement(createCharAttributes(style, baseFormat));
                cellSpans.addElement(style);
            }
            i++;
        }

        return addStyle(style);
    }

    /**
     * HTML size levels map to points: 1 is 7.5, 2 is 10, 3 is 12, 4 is 13.5, 5 is 18, 6 is 24, and
     * both 7 and 8 are 36. Any other value, including the 0 returned for an unparsable size, gives
     * 12.
     */
    private float fontSizeToPoints(int styleLevel) {
        float fontSize = 12.0F;
        switch (styleLevel) {
            case 1:
                fontSize = 7.5F;
                break;
            case 2:
                fontSize = 10.0F;
                break;
            case 3:
                fontSize = 12.0F;
                break;
            case 4:
                fontSize = 13.5F;
                break;
            case 5:
                fontSize = 18.0F;
                break;
            case 6:
                fontSize = 24.0F;
                break;
            case 7:
            case 8:
                fontSize = 36.0F;
        }
        return fontSize;
    }

    /**
     * Runs collected here are always struck through. SUP or SUB children additionally set the
     * script type, and the last matching child decides the text.
     */
    private int processScriptText(Element src, CellStyle2 set) {
        CellStyle2 style;
        String str = null;
        style = (CellStyle2) set.clone();

        // Take the text of the <sup>, <sub> or text children, else the element's own text
        List bodyContent;
        int bodySize;
        if ((bodyContent = src.content(false)) != null && (bodySize = bodyContent.size()) > 0) {

            int d = 0;
            int e = bodySize;
            Node f;
            String superscriptTag;
            for (; d < e; ++d) {

                f = (Node) bodyContent.get(d);
                superscriptTag = f.getName();
                if ("SUP".equals(superscriptTag)) {
                    str = f.getText();
                    style.scriptSet = true;
                    style.scriptType = 1;
                } else if ("SUB".equals(superscriptTag)) {
                    str = f.getText();
                    style.scriptSet = true;
                    style.scriptType = 2;
                } else if (f.getNodeType() == 3) {
                    str = f.getText();
                }
            }
        } else {
            str = src.getText();
        }
        style.strikeSet = true;
        style.strikeType = 1;
        if (str != null && str.length() > 0) {
            pendingTexts.addElement(str);
            pendingStyles.addElement(createCharAttributes(style, baseFormat));
            cellSpans.addElement(style);
            return addStyle(style);
        }
        // As in processFont, -2 means no text was found and nothing was collected.
        return -2;
    }

    /**
     * Joins all collected runs into one when every run maps to the same
     * style index.
     */
    final void mergeRuns() {
        // With no collected runs there is nothing to merge, and the vectors stay untouched.
        if (cellSpans == null || cellSpans.size() <= 0) {
            return;
        }

        // All runs share one style only if each cell style maps to the same index through
        // addStyle. The first mismatch stops the scan.
        int base = addStyle((CellStyle2) cellSpans.get(0));
        int count = cellSpans.size();
        boolean same = true;

        int i = 1;
        while (i < count) {
            int p = addStyle((CellStyle2) cellSpans.get(i));
            if (base != p) {
                same = false;
                break;
            }
            ++i;
        }

        if (same) {
            StringBuffer buf = new StringBuffer();
            count = pendingTexts.size();

            i = 0;
            while (i < count) {
                buf.append((String) pendingTexts.get(i));
                i++;
            }

            pendingTexts.clear();
            pendingTexts.add(buf.toString());
            // After merging, the single remaining run keeps the first run's character attributes
            // and cell style. For "a" and "b" with equal styles, the result is one run "ab".
            pendingStyles.setSize(1);
            cellSpans.setSize(1);
        }
    }

    /**
     * Builds a paragraph from the collected runs: each run becomes a text
     * leaf, and the last one ends in a carriage return.
     */
    final RowSpanElement buildParagraph() {
        if (cache == null) {
            borderStyle = workbook.getAttrTable();
            // This block runs once, guarded by the null cache, and fixes the border table, base
            // font id and column start for every later paragraph.
            baseFontId = baseFormat.getCellFormat().lookupIndexValue(-1, 268435468);
            columnStart = baseFormat.getCellFormat().lookupValue(DefaultValues.DEFAULT, 268435469);
            cache = new Hashtable();
        }

        // Paragraph rows are anchored at row 251 or higher. A row count below 250 is raised to
        // 251, and a count of exactly 250 or more is used as it is.
        int anchorRow = document.getRowCount();
        if (anchorRow < 250) {
            anchorRow = 251;
        }

        int len = pendingTexts.size();
        TextLeaf[] tmp = new TextLeaf[len];
        int last = len - 1;
        int size = 1;

        for (int i = 0; i < len; i++) {
            // The cache maps run attributes to the attribute-table index plus one. The leaf below
            // subtracts the one again, so both lookup paths yield the same index.
            Integer index = (Integer) cache.get(pendingStyles.elementAt(i));
            if (index == null) {
                index = Integer.valueOf(borderStyle.indexOf(
                        ((CellRef) pendingStyles.elementAt(i)).toAttributes(baseFormat), 268435470) + 1);
                cache.put((CellRef) pendingStyles.elementAt(i), (Object) index);
            }

            char[] buf = ((String) pendingTexts.elementAt(i)).toCharArray();
            size += buf.length;

            TextLeaf leaf;
            if (i != last) {
                leaf = new TextLeaf(index.intValue() - 1, buf, document);
            } else {
                int blen = buf.length;
                char[] buf2 = new char[blen + 1];
                System.arraycopy(buf, 0, buf2, 0, blen);
                buf = buf2;
                // Only the final run ends in a carriage return (13). The paragraph length counts
                // it through the initial size of 1. For runs "ab" and "c", size is 1 + 2 + 1 = 4,
                // which matches the four stored characters "ab", "c", CR.
                buf[blen] = 13;
                leaf = new TextLeaf(index.intValue() - 1, buf, document);
            }

            tmp[i] = leaf;
        }

        // Leaves go to positions 1..N, the range head to position 0
        int i = tmp.length;
        // Leaves go in reverse order but land at positions i + 1. The range head is written to
        // position 0 only after all leaves are in place.
        while (--i >= 0) {
            document.setAt(anchorRow, i + 1, tmp[i]);
        }

        // The range head carries the total character length computed above, including the closing
        // carriage return.
        document.setAt(anchorRow, 0, new FtRangeAttr(columnStart, 0L, size, baseFormat));

        RowSpanElement rng = new RowSpanElement(document, anchorRow, anchorRow + 1,
                baseFontId, (short) 350);

        if (compatMode) {
            document.lastIndexOfValue(23, (Object) rng);
        }

        rng.attachToSheet(baseFormat, document);

        return rng;
    }

    private void registerShape(String cellRef, SheetStorage data) {
        if (frameRefs == null) {
            frameRefs = new Vector();
            cellElements = new Vector();
        }

        // Any failure while parsing or registering the reference is swallowed, and the shape is
        // then simply not recorded.
        try {
            CellRange parsed = CellReferenceParser.parseReferenceDefault(cellRef, sheet);
            if (parsed != null) {
                int x1 = parsed.startRow;
                int y1 = parsed.startColumn;
                int x2 = parsed.endRow;
                int y2 = parsed.endColumn;

                // A negative end coordinate means the reference named a single cell, so the range
                // collapses to that cell.
                if (x2 < 0) x2 = x1;
                if (y2 < 0) y2 = y1;

                int[] box = new int[]{x1, y1, x2, y2};
                cellElements.addElement(box);
                // A copy of the shape data is stored, so later changes to the caller's object do
                // not alter the registered shape.
                frameRefs.addElement((SheetStorage) ((DoorsObject) data).clone());

                sheet.getRangeRegistry().addRange(sheet.getBook().getId(),
                        workbook.getBookIndex(), sheet.getSheetIndex(),
                        x1, y1, x2, y2);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns a copy of the last registered shape whose range holds the
     * cursor, else the cursor cell's value when it is shape data.
     */
    private SheetStorage findShapeAtCursor() {
        if (cellElements != null) {
            // The search runs from newest to oldest, so where ranges overlap, the most recently
            // registered shape wins.
            for (int i = cellElements.size() - 1; i >= 0; i--) {
                int[] box = (int[]) cellElements.elementAt(i);
                if (currentRow >= box[0] && currentRow <= box[2]
                        && col >= box[1] && col <= box[3]) {

                    // Registered shapes are returned as copies, while the fallback below returns
                    // the cell's own value object.
                    return (SheetStorage) ((DoorsObject) frameRefs
                            .elementAt(i)).clone();
                }
            }
        }

        CellData data = sheet.getCellData(currentRow, col);
        if (data != null) {
            Object q = data.getValue();
            if (q instanceof SheetStorage) {
                return (SheetStorage) q;
            }
        }

        return null;
    }

    /**
     * Builds the character attributes of a run from a {@link CellStyle2}
     * (size, italic, strike, color, bold, script, underline, font name).
     */
    private static CellRef createCharAttributes(CellStyle2 ss, DocumentModel baseDoc) {
        AttributeSet2 result = new AttributeSet2(DefaultValues.DEFAULT);

        if (ss == null) {
            return result;
        } else {
            CellFormat fontAttrs = baseDoc.getCellFormat();
            float fs = ss.fontSize;
            if (fs > 0.0F) {
                // The size is rounded to half points before it is stored.
                int halfPoints = SheetRecordParser.roundToHalfPoint(fs);
                fontAttrs.setFontSize(result, halfPoints);
            }

            if (ss.italic) {
                fontAttrs.setItalic(result, true);
            } else {
                fontAttrs.setItalic(result, false);
            }

            if (ss.strikeSet && ss.strikeType == 1) {
                fontAttrs.setStrikethrough(result, 1);
            } else {
                fontAttrs.setStrikethrough(result, 0);
            }

            if (ss.colorSet && ss.color != null) {
                fontAttrs.setColor(result, ss.color);
            } else {
                // An unset color is written explicitly as null, so the run does not keep a color
                // from elsewhere.
                fontAttrs.setColor(result, (Color) null);
            }

            if (ss.bold) {
                fontAttrs.setBold(result, true);
            } else {
                fontAttrs.setBold(result, false);
            }

            // Script and underline are written only when set. Without them, these attributes are
            // left at the defaults of the new set.
            if (ss.scriptSet) {
                fontAttrs.setScript(result, ss.scriptType);
            }

            if (ss.underlineSet) {
                fontAttrs.setUnderline(result, ss.underlineType);
                if (ss.underlineColorSet) {
                    fontAttrs.setUnderlineColor(result, ss.underlineColor);
                }
            }

            fontAttrs.setAsianFontName(result, ss.fontName);
            fontAttrs.setFontName(result, ss.fontName);

            return result;
        }
    }

    private boolean processTables(List list) throws Exception {
        if (list == null) {
            return true;
        } else {
            int count;
            if ((count = list.size()) == 0) {
                return true;
            } else {
                boolean noTables = true;
                // The cursor is saved here and restored after all nested tables are imported. The
                // return value is true only when no TABLE child was found, including for a null or
                // empty list.
                int savedRow = currentRow;
                int savedCol = col;

                for (int i = 0; i < count; i++) {
                    Node node = (Node) list.get(i);

                    if ("TABLE".equals(node.getName())) {
                        noTables = false;
                        importTableRows(node);
                    }
                }

                currentRow = savedRow;
                col = savedCol;
                return noTables;
            }
        }
    }

    final void processParagraph(Element tab) {
        if (tab == null) {
        } else {
            List content;
            int count;
            if ((content = tab.content(false)) != null && (count = content.size()) > 0) {
                CellStyle2 style = workbook.getDefaultCellStyle();
                CellStyle2 temp = style == null
                        ? new CellStyle2(workbook.getStyleContext())
                        : (CellStyle2) style.clone();

                // Paragraph text always uses 10 points, whatever the default style specifies.
                temp.fontSize = 10.0F;
                col = 0;
                // cellIndex points to the row just above the first row written.
                cellIndex = currentRow - 1;

                int i = 0;
                while (i < count) {
                    Node node = (Node) content.get(i);
                    int nodeType = node.getNodeType();
                    // Each BR moves the cursor down one row. The column stays at 0, so every text
                    // node lands in the first column.
                    if (nodeType == 1 && "BR".equals(node.getName())) {
                        ++currentRow;
                    }
                    if (nodeType == 3) {
                        String text = node.getStringValue();
                        if (text != null && text.length() > 0) {
                            // Text is trimmed and the literal "&nbsp" is replaced with a space
                            // before the cell is looked up or created with this style index.
                            sheet.setCellValue(
                                    currentRow, col,
                                    CellPool.findOrCreateCell(
                                            text.trim().replaceAll("&nbsp", " "),
                                            addStyle(temp)));
                        }
                    }

                    ++i;
                }
            }
        }
    }


}
