package app.export.html;

import java.awt.Color;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import javax.swing.text.AttributeSet;
import javax.swing.text.Style;
import org.milato.Element;
import org.milato.Node;
import org.ixsator.css.WStyleSheet;
import org.ixsator.sax.IProcessor;

import app.export.biff.CellStore;
import app.format2.CellStyle2;
import app.outline.bar.OutlineController;
import app.sheet.core.area.tokens.AreaToken;
import app.numfmt.NumberParser;
import emo.file.print.Precision;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import sun.text.IntHashtable;

public class HtmlSheetImporter implements IProcessor, MailCallback {

    SpreadsheetView workbook;
    SheetFlags styleTable;
    SheetModel2 sheet;
    private boolean inTable;
    private CellStore cellFormatter;
    int currentRow;
    int col;
    int maxCols;
    private Hashtable namedStyles = new Hashtable(); // styleName ->
    // CellStyle2
    private Hashtable cssStyles;
    private StringBuffer textBuffer;
    private app.format2.IntList cellFormats;
    private int defaultRowHeight;
    int linkId;
    boolean compatMode;
    private Vector pendingCells = new Vector();
    Stack tagStack = new Stack();
    String currentTag = null;
    private WStyleSheet styleSheet;
    private Vector cellRects;
    private app.format2.CellStyle2 currentStyle;
    boolean hasFrozenPane;
    private int colSpan;
    int rowSpan;
    private boolean hasImages;
    private IntHashtable mergedCells;
    private IntHashtable dirtyCells;
    private Vector occupiedRanges;
    private int cellIndex;
    private int cellIndex2;
    private int headerRowEnd;
    private Hashtable attributeCache;
    private boolean hasOutline;
    Vector pendingStyles;
    Vector elementStack;
    private boolean clearedFlag;
    private int filterFirstRow;
    private int filterFirstCol;

    public void processRoot(Node node, boolean style) throws Exception {
        processElement(node, null, style);
    }

    /**
     * 将单元节点实例化为对应的单元对象，写入单元数据表
     */
    public void processElement(Node node, CellStyle2 parentStyle, boolean style)
            throws Exception {
        processTableElement(node, parentStyle, style, false, false);
    }

    public void processTableElement(Node node, CellStyle2 parentStyle, boolean style,
            boolean fixedStyle, boolean markAsHorizontal) throws Exception {
        if (!fixedStyle) {
            cellIndex2 = 0;
        }
        int idx;
        if (node != null) {
            tagStack.add(node.getName());// 标签名存入堆栈
        }
        if (node.getNodeType() != Node.ELEMENT_NODE) { // 除标签以外的节点类型
            return;
        }
        Element elem = (Element) node;
        if (elementStack != null) {
            elementStack.add(buildSelector(elem));
        }
        rowSpan = applyRowHeight(elem, style, fixedStyle);
        String className = elem.attributeValue("class", true);// 获取节点的class属性
        CellStyle2 currentStyle;
        if (parentStyle == null) {
            currentStyle = new CellStyle2(workbook.getDefaultFont());
        } else {
            currentStyle = (CellStyle2) parentStyle.clone();// 克隆父样式
        }
        String originalCurrentTag = currentTag;
        if (className != null) {
            applyStyle(currentStyle, "." + className);
        } else {
            currentTag = currentTag + " " + elem.getName().toLowerCase();
            applyStyle(currentStyle, currentTag);
        }
        CellStyle2 rowStyle = cellStyleFrom(elem, currentStyle, false);
        String bgcolor = elem.attributeValue("bgcolor", false);
        if (bgcolor != null) {
            Color c = ColorNames.parseColor(bgcolor);
            if (c != null) {
                rowStyle.setBackground(workbook, c);
            } else {
                rowStyle.setBackground(workbook, Color.gray);
            }
        }
        if (occupiedRanges == null) {
            occupiedRanges = new Vector();
        } else if (occupiedRanges.size() > 0) {
            occupiedRanges.clear();
        }
        List content = ((Element) node).content(false);
        int rowElements = content == null ? 0 : content.size();
        // 单元格键为 100000*行号+列号
        int baseRowIndex = 100000 * currentRow;
        int startCol = col;
        Node child;
        String name;
        if (!this.inTable) {
            for (int i = 0; i < rowElements; i++) {
                Node subNode = (Node) content.get(i);
                app.format2.CellStyle2 cellStyle;
                name = subNode.getName();
                if (name == null || (!"TD".equals(name) && !"TH".equals(name))) {
                    if (subNode.getNodeType() == 3) {
                        String textContent = subNode.getText();
                        int newStyleIdx;
                        CellData c;
                        if (textContent != null) {
                            newStyleIdx = addStyle((app.format2.CellStyle2) rowStyle
                                    .clone());
                            c = game.commonkit.CellPool.findOrCreateCell(
                                    textContent, newStyleIdx);
                            sheet.setCellData(currentRow, col, c);
                        }
                        col++;
                    }
                    continue;
                }
                cellStyle = (CellStyle2) rowStyle.clone();
                String inlineStyle;
                Style cssStyle;
                if ("TH".equals(name)) {
                    boolean fontWeight = true;
                    child = subNode;
                    Element el = (Element) child;
                    String className1 = el.attributeValue("class", true);
                    if (className1 != null) {
                        cssStyle = (Style) cssStyles.get(className1);
                        if (cssStyle == null) {
                            cssStyle = (Style) cssStyles
                                    .get(className1.toLowerCase());// 更改类名的大小写
                        }
                        if (cssStyle != null) {
                            Object fontWeightValue = cssStyle
                                    .getAttribute("font-weight");
                            if (fontWeightValue != null
                                    && "normal".equals(fontWeightValue)) {
                                fontWeight = false;
                            }
                        }
                    }
                    String savedTag = currentTag;
                    currentTag = currentTag + " "
                            + ((Element) child).getName().toLowerCase();// 将当前节点名称追加到currentTag字符串末尾
                    cssStyle = (Style) cssStyles.get(currentTag);// 节点名称作样式的标签名
                    if (cssStyle == null) {
                        cssStyle = (Style) cssStyles
                                .get(currentTag.toLowerCase());// 更改标签名的大小写
                    }
                    if (cssStyle != null) {
                        Object fontWeightValue = cssStyle
                                .getAttribute("font-weight");
                        if (fontWeightValue != null
                                && "normal".equals(fontWeightValue)) {
                            fontWeight = false;
                        }
                    }
                    currentTag = originalCurrentTag + " "
                            + ((Element) child).getName().toLowerCase();
                    cssStyle = (Style) cssStyles.get(currentTag);
                    if (cssStyle == null) {
                        cssStyle = (Style) cssStyles
                                .get(currentTag.toLowerCase());
                    }
                    if (cssStyle != null) {
                        Object fontWeightValue = cssStyle
                                .getAttribute("font-weight");
                        if (fontWeightValue != null
                                && "normal".equals(fontWeightValue)) {
                            fontWeight = false;
                        }
                    }
                    currentTag = savedTag;
                    inlineStyle = el.attributeValue("STYLE", true); // 获取内联样式
                    if (inlineStyle != null) {
                        AttributeSet attrSet = styleSheet.getDeclaration(
                                inlineStyle, true);
                        Object fontWeightValue = attrSet
                                .getAttribute("font-weight");
                        if (fontWeightValue != null
                                && "normal".equals(fontWeightValue)) {
                            fontWeight = false;
                        }
                    }
                    applyHeaderStyle(cellStyle, fontWeight);
                }
                applyAutoFilter((Element) subNode);
                int cellPos = baseRowIndex + col;
                while (mergedCells.get(cellPos) == 1 || dirtyCells.get(cellPos) == 1) {
                    if (mergedCells.get(cellPos) == 1) {
                        occupiedRanges.add(new int[]{ 0, col });
                    } else {
                        occupiedRanges.add(new int[]{ 1, col });
                    }
                    col++;
                    cellPos = baseRowIndex + col;
                }
                if (i == rowElements - 1) {
                    if (attributeCache != null && "TH".equals(name)) {
                        headerRowEnd = col;
                    } else if ("TD".equals(name) && headerRowEnd != 0
                            && headerRowEnd > col) {
                        for (int j = headerRowEnd; j > col; j--) {
                            sheet.setCellData(currentRow, j,
                                    getSheetStyle(addStyle(rowStyle)));
                            if (!attributeCache.containsKey(j)) {
                                Vector v = new Vector();
                                v.add(new Integer(currentRow));
                                attributeCache.put(j, v);
                            } else {
                                ((Vector) attributeCache.get(j))
                                        .add(new Integer(currentRow));
                            }
                        }
                        for (int j = col; j >= startCol
                                && attributeCache.containsKey(j); j--) {
                            Vector v = (Vector) attributeCache.get(j);
                            int startIndex = ((Integer) v.get(0)).intValue();
                            mergeCells(startIndex, j, ((Integer) v.lastElement())
                                    .intValue() - startIndex + 1, 1);
                            attributeCache.remove(j);
                        }
                    }
                }
                processCell(subNode, (CellStyle2) cellStyle.clone(), style,
                        markAsHorizontal);
                if (colSpan != 0) {
                    currentRow -= colSpan;
                    colSpan = 0;
                }
            }
            CellData c;
            for (int i = pendingCells.size() - 1; i >= 0; i--) {
                AreaToken token = (AreaToken) pendingCells.get(i);
                if (token.row > 0 && token.col > 0) {
                    c = sheet.getCellData(token.row, token.col);
                    if (c != null) {
                        Object testValue = c.getValue();
                        idx = c.getStyleIndex();
                        if (testValue instanceof String) {
                            String str = testValue.toString();
                            if (str != null && str.trim().equals("")) { // 文本为空白时清空单元格数据
                                CellData blankCell = game.commonkit.CellPool
                                        .findOrCreateCell(null, idx);
                                sheet.setCellData(token.row, token.col, blankCell);
                            }
                        }
                        pendingCells.remove(i);
                    }
                }
            }
        } else {
            for (int i = 0; i < rowElements; i++) {
                child = (Node) content.get(i);
                name = child.getName();
                if (name != null && ("TD".equals(name) || "TH".equals(name))) {
                    CellStyle2 cellStyle = (CellStyle2) rowStyle.clone();
                    if ("TH".equals(name)) {
                        boolean fontWeight = true;
                        Element el = (Element) child;
                        String className1 = el.attributeValue("class", true);
                        if (className1 != null) {
                            Style cssStyle;
                            cssStyle = (Style) cssStyles.get(className1);
                            if (cssStyle == null) {
                                cssStyle = (Style) cssStyles
                                        .get(className1.toLowerCase());
                            }
                            if (cssStyle != null) {
                                Object fontWeightValue = cssStyle
                                        .getAttribute("font-weight");
                                if (fontWeightValue != null
                                        && "normal".equals(fontWeightValue)) {
                                    fontWeight = false;
                                }
                            }
                        }
                        String savedTag = currentTag;
                        currentTag = currentTag + " "
                                + ((Element) child).getName().toLowerCase();
                        Style cssStyle;
                        cssStyle = (Style) cssStyles.get(currentTag);
                        if (cssStyle == null) {
                            cssStyle = (Style) cssStyles
                                    .get(currentTag.toLowerCase());
                        }
                        if (cssStyle != null) {
                            Object fontWeightValue = cssStyle
                                    .getAttribute("font-weight");
                            if (fontWeightValue != null
                                    && "normal".equals(fontWeightValue)) {
                                fontWeight = false;
                            }
                        }
                        currentTag = originalCurrentTag + " "
                                + ((Element) child).getName().toLowerCase();
                        cssStyle = (Style) cssStyles.get(currentTag);
                        if (cssStyle == null) {
                            cssStyle = (Style) cssStyles
                                    .get(currentTag.toLowerCase());
                        }
                        if (cssStyle != null) {
                            Object fontWeightValue = cssStyle
                                    .getAttribute("font-weight");
                            if (fontWeightValue != null
                                    && "normal".equals(fontWeightValue)) {
                                fontWeight = false;
                            }
                        }
                        currentTag = savedTag;
                        String inlineStyle = el.attributeValue("STYLE", true);
                        if (inlineStyle != null) {
                            AttributeSet attrSet = styleSheet.getDeclaration(
                                    inlineStyle, true);
                            Object fontWeightValue = attrSet
                                    .getAttribute("font-weight");
                            if (fontWeightValue != null
                                    && "normal".equals(fontWeightValue)) {
                                fontWeight = false;
                            }
                        }
                        applyHeaderStyle(cellStyle, fontWeight);
                    }
                    int cellPos = baseRowIndex + col;
                    while (mergedCells.get(cellPos) == 1 || dirtyCells.get(cellPos) == 1) {
                        if (mergedCells.get(cellPos) == 1) {
                            occupiedRanges.add(new int[]{ 0, col });
                        } else {
                            occupiedRanges.add(new int[]{ 1, col });
                        }
                        col++;
                        cellPos = baseRowIndex + col;
                    }

                    if (i == rowElements - 1) {
                        if (attributeCache != null && "TH".equals(name)) {
                            headerRowEnd = col;
                        } else if ("TD".equals(name) && headerRowEnd != 0
                                && headerRowEnd > col) {
                            for (int j = headerRowEnd; j > col; j--) {
                                sheet.setCellData(currentRow, j,
                                        getSheetStyle(addStyle(rowStyle)));
                                if (!attributeCache.containsKey(j)) {
                                    Vector v = new Vector();
                                    v.add(new Integer(currentRow));
                                    attributeCache.put(j, v);
                                } else {
                                    ((Vector) attributeCache.get(j))
                                            .add(new Integer(currentRow));
                                }
                            }
                            for (int j = col; j >= startCol
                                    && attributeCache.containsKey(j); j--) {
                                Vector v = (Vector) attributeCache.get(j);
                                int startIndex = ((Integer) v.get(0)).intValue();
                                mergeCells(startIndex, j, ((Integer) v
                                        .lastElement()).intValue() - startIndex + 1,
                                        1);
                                attributeCache.remove(j);
                            }
                        }
                    }
                    processCell(child, (app.format2.CellStyle2) cellStyle.clone(),
                            style, markAsHorizontal);
                    if (colSpan != 0) {
                        currentRow -= colSpan;
                        colSpan = 0;
                    }
                }
            }
        }
        if (tagStack != null && !tagStack.isEmpty()) {
            tagStack.pop();
        }
        currentTag = originalCurrentTag;

        if (hasImages) {
            int cellPos = baseRowIndex + col;
            while (mergedCells.get(cellPos) == 1 || dirtyCells.get(cellPos) == 1) {
                if (mergedCells.get(cellPos) == 1) {
                    occupiedRanges.add(new int[]{ 0, col });
                } else {
                    occupiedRanges.add(new int[]{ 1, col });
                }
                col++;
                cellPos = baseRowIndex + col;
            }
            applySpans();
            hasImages = false;
        }
        if (cellRects != null && cellRects.size() > 0) {
            cellRects.clear();
            cellRects = null;
        }
        if (elementStack != null) {
            elementStack.remove(elementStack.size() - 1);
        }
        node.detach();
    }

    private void applyDefaultStyle(CellStyle2 style) {
        if (!compatMode) {
            style.hasFontName = true;
            style.fontName = "\u7b49\u7ebf";
            style.fontSet = true;
        }
        if (!compatMode && style.fontSize == 12) {
            style.fontSize = namedStyles.get("style0") == null ? 11
                    : ((CellStyle2) namedStyles.get("style0")).fontSize;
        }
    }

    private void applyHeaderStyle(CellStyle2 style, boolean boldFlag) {
        if (boldFlag) {
            style.setBold(true);
            style.boldSet = true;
        }
        style.hasBorder = true;
        style.borderStyle = 2;
    }

    private int createDefaultLinkStyle(int defaultStyleIndex0) {
        CellStyle2 defaultStyle = styleTable
                .getCellStyle(defaultStyleIndex0);
        if (defaultStyle == null) {
            defaultStyle = workbook.getDefaultStyle();
        }
        CellStyle2 linkStyle = (CellStyle2) defaultStyle.clone();
        linkStyle.fontColorSet = true;
        linkStyle.fontColor = Color.blue;
        linkStyle.underlined = true;
        linkStyle.underlineType = 2;
        return addStyle(linkStyle);
    }

    private int createLinkStyle(Element a, int defaultStyleIndex0) {
        CellStyle2 defaultStyle = styleTable
                .getCellStyle(defaultStyleIndex0);
        if (defaultStyle == null) {
            defaultStyle = workbook.getDefaultStyle();
        }
        CellStyle2 linkStyle = (CellStyle2) defaultStyle.clone();
        linkStyle.fontColorSet = true;
        linkStyle.fontColor = Color.blue;
        linkStyle.underlined = true;
        linkStyle.underlineType = 2;
        List contents = a.content(false);
        AttributeSet attrSet = null;
        if (contents != null && contents.size() == 1) {
            Node span = (Node) contents.get(0);
            if (span.getNodeType() == Node.ELEMENT_NODE) {
                String inlineStyle = ((Element) span).attributeValue("STYLE",
                        true);
                attrSet = styleSheet.getDeclaration(inlineStyle, true);
            }
        }
        if (attrSet != null) {
            if (attrSet.getAttribute("color") != null) {
                applyTextColor(linkStyle, attrSet.getAttribute("color"));
            }
            if ("underline".equals(attrSet
                    .getAttribute("text-decoration"))
                    && attrSet.getAttribute("text-underline-style") != null) {
                // 内联样式里面定义如何显示下划线 单划线还是双划线
            } else {
                linkStyle.underlined = false;
            }
        }
        return addStyle(linkStyle);
    }

    private int applyRowHeight(Element elem, boolean style, boolean fixedStyle) {
        short flag = 0;
        int level = 0;
        int rowSpan = 1;
        int rowHeight = defaultRowHeight;
        String inlineStyle = elem.attributeValue("STYLE", true);
        if (!compatMode) { // 不兼容低版本
            String height = elem.attributeValue("height", true);
            if (height != null) {
                rowHeight = NumberParser.parseInt(height, defaultRowHeight);
                flag |= 2;
            } else {
                List content = elem.content(false);
                if (content != null && content.size() == 1) {
                    Node node = (Node) content.get(0);
                    String name = node.getName();
                    if (name != null && name.equals("TD")) {
                        height = ((Element) node).attributeValue("height", true);
                        if (height != null && rowHeight == defaultRowHeight) {
                            rowHeight = NumberParser.parseInt(height,
                                    defaultRowHeight);
                            flag |= 2;
                        }
                    }
                }
            }
            if (inlineStyle != null) {
                AttributeSet attrSet = styleSheet.getDeclaration(inlineStyle,
                        true);
                String rowSpanAttr = (String) attrSet.getAttribute("mso-xlrowspan");
                if (rowSpanAttr != null && rowSpanAttr.length() > 0) {
                    int span = Integer.parseInt(rowSpanAttr);
                    if (span > 0) {
                        rowSpan = span;
                        // 为行跨预先写入空单元格
                        sheet.setCellData(cellFormatter.getLastIndex() + rowSpan, 1,
                                null);
                    }
                }
                String dispaly = (String) attrSet.getAttribute("display");
                if (dispaly != null && "none".equalsIgnoreCase(dispaly)) {
                    if (rowHeight == 0) {
                        rowHeight = defaultRowHeight;
                    }
                    flag = 1;
                    if (cellFormats == null) {
                        cellFormats = new app.format2.IntList();
                    }
                    for (int i = 0; i < rowSpan; i++) {
                        cellFormats.add(currentRow + i);
                    }
                }
                String cssHeight = (String) attrSet.getAttribute("height");
                if (cssHeight != null && flag != 1) {
                    int ptIndex = cssHeight.indexOf("pt");
                    int pxIndex = cssHeight.indexOf("px");
                    if (ptIndex > 0) {
                        cssHeight = cssHeight.substring(0, ptIndex);
                        double hh = NumberParser.parseDouble(cssHeight,
                                defaultRowHeight);
                        if (hh != 0) {
                            rowHeight = (int) (Precision.toPixels(hh) + 0.5);
                        } else {
                            rowHeight = 0;
                        }
                    } else if (pxIndex > 0) {
                        cssHeight = cssHeight.substring(0, pxIndex);
                        double hh = NumberParser.parseDouble(cssHeight,
                                defaultRowHeight);
                        if (hh != 0) {
                            rowHeight = (int) hh;
                        } else {
                            rowHeight = 0;
                        }
                    } else {
                        rowHeight = NumberParser.parseInt(cssHeight,
                                defaultRowHeight);
                    }
                    NumberParser.parseDouble(cssHeight, defaultRowHeight);
                    flag |= 2;
                }
                String heightSource = (String) attrSet
                        .getAttribute("mso-height-source");
                if (heightSource != null && "userset".equalsIgnoreCase(heightSource)) {
                    flag |= 2;
                }
                String outlineLevel = (String) attrSet
                        .getAttribute("mso-outline-level");
                if (outlineLevel != null && outlineLevel.length() > 0) {
                    level = Integer.parseInt(outlineLevel);
                    if (level > 0) {
                        for (int i = 0; i < rowSpan; i++) {
                            OutlineController.setRowFlag(currentRow + i, level);
                        }
                        hasOutline = true;
                    }
                }
            }
        }
        if (compatMode && inlineStyle != null) {
            AttributeSet attrSet = styleSheet.getDeclaration(inlineStyle, true);
            String rowSpanAttr = (String) attrSet.getAttribute("mso-xlrowspan");
            if (rowSpanAttr != null && rowSpanAttr.length() > 0) {
                int span = Integer.parseInt(rowSpanAttr);
                if (span > 0) {
                    rowSpan = span;
                    // 为行跨预先写入空单元格
                    sheet.setCellData(cellFormatter.getLastIndex() + rowSpan, 1,
                            null);
                }
            }
            String height = elem.attributeValue("height", true);
            if (height != null) {
                sheet.setRowHeight(currentRow,
                        NumberParser.parseInt(height, defaultRowHeight), false,
                        null);
            }
        }
        if (!style) { // 不是样式表中的样式
            return rowSpan;
        }
        String className = elem.attributeValue("class", true); // 取得行元素的class属性值
        int styleIdx = className == null || fixedStyle ? -1
                : styleIndex(className);

        Style cssRowStyle = (Style) cssStyles.get("." + className);
        if (cssRowStyle != null) {
            Object h = cssRowStyle.getAttribute("height");
            if (h != null) {
                String hs = h.toString();
                int ptIndex = hs.indexOf("pt");
                int pxIndex = hs.indexOf("px");
                double hh = 0;
                if (ptIndex > 0) {
                    hh = NumberParser.parseDouble(hs.substring(0, ptIndex),
                            rowHeight);
                    hh = Precision.toPixels(hh);
                } else if (pxIndex > 0) {
                    hh = NumberParser.parseDouble(hs.substring(0, pxIndex),
                            rowHeight);
                } else {
                    hh = NumberParser.parseDouble(hs, rowHeight);
                    hh = Precision.toPixels(hh);
                }
                rowHeight = (int) (hh + 0.5);
                flag |= 2;
            }
        }
        if (compatMode && styleIdx < 0) {
            return rowSpan;
        }
        if (rowHeight == defaultRowHeight && elem.nodeCount() > 0) { // 用Element的首个标签名作为页内样式标签的标签名
            Object obj = elem.content().get(0);
            Element e = null;
            if (obj instanceof Element) {
                e = (Element) elem.content().get(0);
            }
            if (e != null) {
                String originalCurrentTag = currentTag;
                currentTag = currentTag + " "
                        + e.getName().toLowerCase();
                Style cssStyle = (Style) cssStyles.get(currentTag);
                if (cssStyle == null) { // 改样式标签名大小写（一般都是大写）
                    cssStyle = (Style) cssStyles.get(currentTag.toLowerCase());
                }
                if (cssStyle == null && elementStack != null && elementStack.size() > 0) {
                    String fontSizeStyle = null;
                    int size = elementStack.size();
                    for (int i = 0; i < size; i++) {
                        if (((FontAttributes) elementStack.get(i)).fontSize != null) {
                            if (fontSizeStyle == null) {
                                fontSizeStyle = ((FontAttributes) elementStack.get(i)).fontSize;
                            } else {
                                fontSizeStyle = fontSizeStyle + " " + ((FontAttributes) elementStack.get(i)).fontSize;
                            }
                        }
                    }
                    if (fontSizeStyle != null) {
                        cssStyle = (Style) cssStyles.get(fontSizeStyle);
                    }
                }
                currentTag = originalCurrentTag;
                if (cssStyle != null) {
                    String rowHeightStr = (String) cssStyle
                            .getAttribute("height"); // 获得行高数据
                    if (rowHeightStr == null) { // 空值则改用带分号的属性名
                        rowHeightStr = (String) cssStyle
                                .getAttribute(";height");
                    }
                    if (rowHeightStr != null) {
                        int ptIndex = rowHeightStr.indexOf("pt");
                        int pxIndex = rowHeightStr.indexOf("px");
                        if (ptIndex > 0) {
                            rowHeightStr = rowHeightStr.substring(0,
                                    ptIndex);
                        } else if (pxIndex > 0) {
                            rowHeightStr = rowHeightStr.substring(0,
                                    pxIndex);
                        } else {
                            NumberParser.parseInt(rowHeightStr,
                                    defaultRowHeight);
                        }
                        double h = NumberParser.parseDouble(
                                rowHeightStr, defaultRowHeight);
                        if (h != 0) {
                            rowHeight = (int) (h + 0.5);
                        } else {
                            rowHeight = 0;
                        }
                        flag |= 2;
                    }
                }
            }
        }
        if ((flag & 1) != 1) {
            rowHeight /= rowSpan;
        }
        int rowElements = elem.content(false) == null ? 0 : elem.content(false)
                .size();
        if (styleIdx >= 0 || flag > 0 || rowHeight != defaultRowHeight
                || level > 0 || rowElements > 0) {
            for (int m = 0; m < rowSpan; m++) {
                cellFormatter.applyFormat(currentRow + m, styleIdx,
                        flag, rowHeight, level, rowElements,
                        currentRow > filterFirstRow && currentRow <= filterFirstCol);
            }
        }
        return rowSpan;
    }

}
