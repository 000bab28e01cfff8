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

import app.attrs.RowSpanElement;
import app.doc.text.format.DocumentModel;
import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import app.hyperlink.dialog.BorderState;
import game.commonkit.CellAttributes3;
import game.commonkit.CellPool;
import game.commonkit.ReflectUtil;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;

import sun.text.IntHashtable;

public class HtmlSheetImporter
        implements IProcessor, MailCallback {
    SpreadsheetView view;
    SheetFlags styleTable;
    SheetModel2 sheetModel;
    private DoorData document;
    private int baseIndex;
    private CellStyle cellBuilder;
    int currentRow;
    int col;
    private IntHashtable mergedCells;
    private HtmlDocumentLoader context;
    Vector pendingTexts;
    Vector pendingStyles;
    Vector cellSpans;
    private WStyleSheet styleSheet;
    WStyleSheet styleSheet2;
    private Hashtable colorPalette = new Hashtable<>();
    private Vector pending;
    private String basePath;
    private DocumentModel baseFormat;
    private boolean inTable;
    int rowSpan;
    private boolean hasShape;
    private boolean aborted;
    private float maxWidth;
    private Hashtable borderMap2;
    private Vector styleStack = new Vector<>();
    private Hashtable attributeCache;
    private boolean hasSameCellPlacement;
    private int colSpan;
    private Vector cellRects;
    int linkId;
    private int cellIndex;

    /**
     * Builds the style for a table element starting from a clone of parent or of the default
     * style, then applies in order border, align, valign, bgcolor, width, inline style and finally
     * class, so a class rule wins over the inline attributes.
     */
    private CellStyle2 cellStyleFrom(Element element, CellStyle2 parent, boolean measure) {
        CellStyle2 CellAttributes;
        if (parent == null) {
            CellAttributes = this.view.getDefaultCellStyle() != null ? (CellStyle2) this.view.getDefaultCellStyle().clone() : new CellStyle2(this.view.getWorkbook());
        } else {
            CellAttributes = (CellStyle2) parent.clone();
        }
        String attValue = element.attributeValue("border", true);
        if (ColorParser.hasText(attValue)) {
            // Any border value other than "none" or "0" draws a 0.75 pt border on all four sides;
            // "none" or "0" marks each side as set with style -1, which overrides any border
            // inherited from parent.
            if ((!"none".equalsIgnoreCase(attValue)) && (!"0".equalsIgnoreCase(attValue))) {
                Color color = parseColor(element.attributeValue("bordercolor", true));
                applyBorder(1, CellAttributes, 0, 0.75F, color);
                applyBorder(2, CellAttributes, 0, 0.75F, color);
                applyBorder(3, CellAttributes, 0, 0.75F, color);
                applyBorder(4, CellAttributes, 0, 0.75F, color);
            } else {
                CellAttributes.topBorderStyle = -1;
                CellAttributes.topBorderSet = true;
                CellAttributes.leftBorderStyle = -1;
                CellAttributes.leftBorderSet = true;
                CellAttributes.bottomBorderStyle = -1;
                CellAttributes.bottomBorderSet = true;
                CellAttributes.rightBorderStyle = -1;
                CellAttributes.rightBorderSet = true;
            }
        }
        attValue = element.attributeValue("align", true);
        if (attValue != null) {
            applyHorizontalAlign(CellAttributes, attValue);
        }
        attValue = element.attributeValue("valign", true);
        if (attValue != null) {
            applyVerticalAlign(CellAttributes, attValue);
        }
        attValue = element.attributeValue("bgcolor", true);
        if (attValue != null) {
            Color color = null;
            // bgcolor "auto" stores a fill with a null color rather than leaving the fill unset.
            if (!"auto".equals(attValue)) {
                color = ColorParser.toColor(attValue);
            }
            CellAttributes.fillSet = true;
            CellAttributes.fillAttribute = CellAttributes3.setCellState(this.document.getData().getAttributeTable(), 268435479, 0, false, -1, color, 0);
        }
        String styleValue = element.attributeValue("STYLE", true);
        Object obj = null;
        AttributeSet aSet = null;
        attValue = element.attributeValue("width", true);
        // The width attribute takes priority; the inline style is parsed only when there is no
        // width attribute, so in that case the inline style is not applied at all.
        if ((styleValue != null) || (attValue != null)) {
            if (attValue != null) {
                obj = attValue;
            } else {
                aSet = this.styleSheet.getDeclaration(styleValue, true);
                obj = aSet.getAttribute("width");
            }
            if ((obj != null) && (measure)) {
                String widthText = obj.toString();
                float width;
                int pxIndex = widthText.indexOf("px");
                // "120px" gives 120; a percentage gives 0, so it never raises maxWidth; other text
                // goes through parseLength. A decimal px value such as "12.5px" makes
                // Integer.parseInt throw.
                if (pxIndex > 0) {
                    width = Integer.parseInt(widthText.substring(0, pxIndex));
                } else if ((widthText.indexOf("%") > 0)) {
                    width = 0.0F;
                } else {
                    width = ColorParser.parseLength(widthText);
                }
                if (width > this.maxWidth) {
                    this.maxWidth = width;
                }
            }
            if (aSet != null) {
                applyCellAttributes(CellAttributes, aSet);
            }
        }
        String cssClass = element.attributeValue("class", false);
        if (cssClass != null) {
            applyStyle(CellAttributes, new StringBuilder(".").append(cssClass).toString());
        }
        return CellAttributes;
    }

    private boolean parseNodes(Element element, List nodeList, int i, String className, SheetStorage sheetStorage,
                               int targetCol, int numRows, boolean b, int yellow, int fill, boolean inline, boolean endWithBr)
            throws Exception {
        boolean result = false;
        Object obj = null;
        int linkIdx = -1;
        CellStyle2 parent = null;
        int styleIndex = i;
        List list = null;
        // Trailing BR nodes are removed from the list passed in, not from a copy; this is skipped
        // when hasSameCellPlacement is set, because then BR turns into an in-cell newline instead.
        if (!this.hasSameCellPlacement) {
            nodeList = removeTrailingBreaks(nodeList);
        }
        int size = nodeList.size();
        boolean firstDiv = false;
        boolean isRuby = false;
        for (int idx = 0; idx < size; idx++) {
            Node tmpNode = (Node) nodeList.get(idx);
            if (tmpNode.getNodeType() == 3) {
                String text = tmpNode.getText();
                // When the cell holds only one text node, its value is parsed first; a parse
                // failure keeps the raw text, and the text run is recorded only when the result is
                // not a SheetStorage.
                if (size == 1) {
                    try {
                        obj = this.sheetModel.parseValue(text, this.currentRow, this.col);
                    } catch (Exception e) {
                        obj = text;
                    }
                    if (!(obj instanceof SheetStorage)) {
                        this.pendingTexts.addElement(text);
                        if (parent == null) {
                            parent = getStyle(className);
                        }
                        this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                        this.cellSpans.addElement(parent);
                    }
                } else if ((idx != size - 1) || ((text != null) && (text.trim().length() > 0))) {
                    if ((obj instanceof String)) {
                        obj = new StringBuilder(String.valueOf(obj.toString())).append(text).toString();
                    } else {
                        obj = text;
                    }
                    if (parent == null) {
                        // When there is no class name, the style stored at index i comes first,
                        // and getStyle(className) is used only when that index yields nothing.
                        if ((className == null) || (className.length() == 0)) {
                            parent = this.styleTable.getCellStyle(i);
                        }
                        if (parent == null) {
                            parent = getStyle(className);
                        }
                    }
                    this.pendingTexts.addElement(text);
                    this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                    this.cellSpans.addElement(parent);
                }
            } else {
                String tagName = tmpNode.getName();
                if ((tagName != null) && (tmpNode.getNodeType() == 1)) {
                    int nameLength = tagName.length();
                    // nameLength is checked before equals only to narrow the tag match cheaply;
                    // the match stays case-sensitive, so the tags are expected in upper case.
                    if ((nameLength == 1) && ("A".equals(tagName))) {
                        Element anchor = (Element) tmpNode;
                        String href = anchor.attributeValue("href", false);
                        String title = anchor.attributeValue("title", false);
                        BorderState border = createHyperlink(0, this.document, href, title, null);
                        if (border != null) {
                            // The new link is appended at the end of table 30, and its index is
                            // kept so the finished cell can point to it.
                            linkIdx = this.document.getColumnCount(30);
                            this.document.setAt(30, linkIdx, border);
                            styleIndex = createDefaultLinkStyle(styleIndex);
                        }
                        // This test repeats the node-type check already made above, so it always
                        // passes here.
                        if (tmpNode.getNodeType() == 1) {
                            List children = anchor.content(false);
                            if (children != null) {
                                int childCount = children.size();
                                for (int childIdx = 0; childIdx < childCount; childIdx++) {
                                    Node child = (Node) children.get(childIdx);
                                    String childName = child.getName();
                                    // A text child is recorded here, and again below when its name
                                    // is four characters long, so such a child can be added twice.
                                    if (child.getNodeType() == 3) {
                                        this.pendingTexts.addElement(child.getText());
                                        if (parent == null) {
                                            parent = getStyle(className);
                                        }
                                        this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                                        this.cellSpans.addElement(parent);
                                    }
                                    if (childName != null) {
                                        if (childName.length() == 4) {
                                            if (child.getNodeType() == 3) {
                                                this.pendingTexts.addElement(child.getText());
                                                if (parent == null) {
                                                    parent = getStyle(className);
                                                }
                                                this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                                                this.cellSpans.addElement(parent);
                                            } else if ("SPAN".equals(childName)) {
                                                List spanContent = ((Element) child).content(false);
                                                int spanCount = spanContent.size();
                                                if (spanCount > 0) {
                                                    if (parent == null) {
                                                        parent = getStyle(className);
                                                    }
                                                    processNodes(spanContent, parent);
                                                } else {
                                                    this.pendingTexts.addElement(child.getText());
                                                    this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                                                    this.cellSpans.addElement(parent);
                                                }
                                            } else if ("FONT".equals(childName)) {
                                                if (parent == null) {
                                                    parent = getStyle(className);
                                                }
                                                processFont((Element) child, parent);
                                            } else if ("RUBY".equals(childName)) {
                                                if (parent == null) {
                                                    parent = getStyle(className);
                                                }
                                                collectRuns((Element) child, parent);
                                            }
                                        }
                                        // Shape tags inside a link start the shape reader at the
                                        // current row and column; isRuby then lets a later ![IF
                                        // !VML] fallback element be read.
                                        if (CellStyle.isShapeTag(childName, true)) {
                                            this.hasShape = true;
                                            isRuby = true;
                                            this.cellBuilder.init(this.basePath, this.styleSheet, this.context, -1);
                                            this.cellBuilder.setSiblings(nodeList);
                                            this.cellBuilder.setPosition(this.currentRow, this.col);
                                            if (child.getNodeType() == 1) {
                                                Element shapeElement = (Element) child;
                                                this.cellBuilder.readElement(shapeElement, 1, false);
                                                list = shapeElement.content(false);
                                                if (parent == null) {
                                                    parent = getStyle(className);
                                                }
                                                processNodes(list, parent);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if ((nameLength == 1) && ("S".equals(tagName))) {
                        if (parent == null) {
                            parent = getStyle(className);
                        }
                        styleIndex = processScriptText((Element) tmpNode, parent);
                        // A returned -2 means no new style was made, so the cell keeps its
                        // starting index i.
                        if (styleIndex == -2) {
                            styleIndex = i;
                        }
                    } else if ((nameLength == 1) && ("B".equals(tagName))) {
                        List boldContent = ((Element) tmpNode).content(false);
                        // A B element with at most one child is treated as one bold run; the bold
                        // style is built on a clone and the stack is popped, so parent itself
                        // stays non-bold.
                        if ((boldContent == null) || (boldContent.size() <= 1)) {
                            String text = tmpNode.getText();
                            if ((obj instanceof String)) {
                                obj = new StringBuilder(String.valueOf(obj.toString())).append(text).toString();
                            } else {
                                obj = text;
                            }
                            this.pendingTexts.addElement(text);
                            if (parent == null) {
                                parent = getStyle(className);
                            }
                            CellStyle2 CellAttributes = pushStyle(parent);
                            CellAttributes.setBold(true);
                            CellAttributes.boldSet = true;
                            this.pendingStyles.addElement(createCharAttributes(CellAttributes, this.baseFormat));
                            this.cellSpans.addElement(CellAttributes);
                            parent = popStyle(CellAttributes);
                        } else {
                            if (parent == null) {
                                parent = getStyle(className);
                            }
                            // With several children, bold is set on parent itself, so every later
                            // run in this cell is also bold.
                            parent.setBold(true);
                            parent.boldSet = true;
                            processNodes(boldContent, parent);
                        }
                    } else if ((nameLength == 3) && ("DIV".equals(tagName))) {
                        processBlock((Element) tmpNode, endWithBr, false, null);
                    } else if ((nameLength == 4) && ("RUBY".equals(tagName))) {
                        if (parent == null) {
                            parent = getStyle(className);
                        }
                        collectRuns((Element) tmpNode, parent);
                    } else if ((nameLength == 4) && ("FONT".equals(tagName))) {
                        if (parent == null) {
                            if ((className == null) || (className.length() == 0)) {
                                parent = this.styleTable.getCellStyle(styleIndex);
                            } else {
                                parent = getStyle(className);
                            }
                        }
                        styleIndex = processFont((Element) tmpNode, parent);
                        if (styleIndex == -2) {
                            styleIndex = i;
                        }
                    } else if ((nameLength == 4) && ("SPAN".equals(tagName))) {
                        if (parent == null) {
                            parent = resolveStyle(className, i > -1 ? this.styleTable.getCellStyle(i) : null);
                        }
                        processElement((Element) tmpNode, parent);
                    } else if ((nameLength == 3) && ("SUP".equals(tagName))) {
                        CellStyle2 supStyle;
                        if (parent == null) {
                            supStyle = getStyle(className);
                        } else {
                            supStyle = (CellStyle2) parent.clone();
                        }
                        supStyle.scriptSet = true;
                        supStyle.scriptType = 1;
                        styleIndex = addStyle(supStyle);
                        List supContent = ((Element) tmpNode).content(false);
                        // Only a SUP holding exactly one element child is handled by walking into
                        // that child, and only when the child is a SPAN; in all other cases the
                        // SUP's whole text becomes one superscript run.
                        if ((supContent == null) || (supContent.size() != 1) || (((Node) supContent.get(0)).getNodeType() != 1)) {
                            String text = tmpNode.getText();
                            this.pendingTexts.addElement(text);
                            this.pendingStyles.addElement(createCharAttributes(supStyle, this.baseFormat));
                            this.cellSpans.addElement(supStyle);
                        } else {
                            Node firstChild = (Node) supContent.get(0);
                            if ("SPAN".equals(firstChild.getName())) {
                                processElement((Element) firstChild, supStyle);
                            }
                        }
                    } else if ((nameLength == 3) && ("SUB".equals(tagName))) {
                        if (parent == null) {
                            parent = getStyle(className);
                        }
                        String text = tmpNode.getText();
                        // Unlike SUP, SUB changes parent in place, so every later run in this cell
                        // stays subscript.
                        parent.scriptSet = true;
                        parent.scriptType = 2;
                        this.pendingTexts.addElement(text);
                        this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                        this.cellSpans.addElement(parent);
                        styleIndex = addStyle(parent);
                    } else if ((nameLength == 2) && ("BR".equals(tagName))) {
                        // Without hasSameCellPlacement a BR ends the current line by committing
                        // the pending runs; with it, a BR becomes a newline run unless it is the
                        // last node.
                        if (!this.hasSameCellPlacement) {
                            commitPending(addStyle(parent));
                        } else if (idx < size - 1) {
                            if (parent == null) {
                                parent = getStyle(className);
                            }
                            this.pendingTexts.addElement(String.valueOf('\n'));
                            this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                            this.cellSpans.addElement(parent);
                        }
                    } else if ((nameLength == 10) && ("![IF !VML]".equalsIgnoreCase(tagName))) {
                        if (isRuby) {
                            this.cellBuilder.readFallback((Element) tmpNode);
                        }
                    } else if (CellStyle.isShapeTag(tagName, true)) {
                        this.hasShape = true;
                        isRuby = true;
                        this.cellBuilder.init(this.basePath, this.styleSheet, this.context, -1);
                        this.cellBuilder.setSiblings(nodeList);
                        this.cellBuilder.setPosition(this.currentRow, this.col);
                        if (tmpNode.getNodeType() == 1) {
                            Element shapeElement = (Element) tmpNode;
                            this.cellBuilder.readElement(shapeElement, 1, false);
                            list = shapeElement.content(false);
                            if (parent == null) {
                                parent = getStyle(className);
                            }
                            processNodes(list, parent);
                        }
                    } else if ("TABLE".equals(tagName)) {
                        // A nested table that follows other content starts rowSpan rows lower;
                        // afterwards the column goes back to 0.
                        if (idx != 0) {
                            this.currentRow += this.rowSpan;
                        }
                        processTable((Element) tmpNode);
                        this.col = 0;
                    } else if ("P".equals(tagName)) {
                        if (parent == null) {
                            parent = this.styleTable.getCellStyle(i);
                            if (parent == null) {
                                parent = getStyle(className);
                            }
                        }
                        Element paragraph = (Element) tmpNode;
                        // a paragraph holding only a line break adds nothing
                        if ((paragraph.content().size() == 1) && (((Node) paragraph.content().get(0)).getNodeType() == 1) && ("BR".equals(((Node) paragraph.content().get(0)).getName()))) {
                            continue;
                        }
                        // Pending runs are committed only before the second and later paragraphs,
                        // so the first paragraph joins any text that came before it.
                        if (firstDiv) {
                            commitPending(addStyle(parent));
                        }
                        processParagraph((Element) tmpNode, parent);
                        firstDiv = true;
                    } else {
                        if (parent == null) {
                            parent = getStyle(className);
                        }
                        processContent((Element) tmpNode, parent);
                    }
                }
            }
        }
        if (this.cellRects == null) {
            this.cellRects = new Vector<>();
        }
        // Each recorded rectangle is {col, numRows, targetCol, colSpan}, in that order; numRows is
        // used as a count of columns to the right and targetCol as a count of rows downward, so
        // readers of cellRects must keep this order.
        int[] cellRect = {this.col, numRows, targetCol, this.colSpan};
        this.cellRects.add(cellRect);
        boolean richText = false;
        if ((this.pendingTexts != null) && (this.pendingTexts.size() > 0)) {
            mergeRuns();
        }
        String plain;
        Object parsed;
        // Several runs become one rich paragraph; it is stored as a plain number only when inline
        // is true, the trimmed text parses to a Number and isLeadingZeroFraction rejects it, so
        // mixed-format text stays rich.
        if (this.pendingTexts.size() > 1) {
            obj = buildParagraph();
            richText = true;
            try {
                plain = ((RowSpanElement) obj).getText().trim();
                parsed = this.sheetModel.parseValue(plain, 0, 0);
                if ((!isLeadingZeroFraction(plain)) && (inline) && ((parsed instanceof Number))) {
                    obj = parsed;
                    richText = false;
                }
            } catch (Exception e) {
            } finally {
                this.pendingTexts.clear();
                this.pendingStyles.clear();
                this.cellSpans.clear();
            }
        } else if ((this.pendingTexts.size() == 1) &&
                ((this.pendingStyles.size() == 1) || (this.pendingStyles.size() == 0))) {
            // Note that i is replaced here by the style index reached through links, FONT or S
            // handling, so the stored cell uses the last style chosen while reading its content.
            if (this.pendingStyles.size() == 0) {
                i = styleIndex;
                obj = this.pendingTexts.elementAt(0);
                try {
                    plain = obj.toString();
                    parsed = this.sheetModel.parseValue(plain, 0, 0);
                    if ((!isLeadingZeroFraction(plain)) && ((parsed instanceof Number))) {
                        obj = parsed;
                    }
                } catch (Exception e) {
                } finally {
                    this.pendingTexts.clear();
                    this.pendingStyles.clear();
                    this.cellSpans.clear();
                }
            } else if ((this.pendingTexts.size() == 1) && (this.pendingStyles.size() == 1) &&
                    (this.cellSpans.size() == 1)) {
                obj = this.pendingTexts.elementAt(0);
                i = addStyle((CellStyle2) this.cellSpans.get(0));
                this.pendingTexts.clear();
                this.pendingStyles.clear();
                this.cellSpans.clear();
            } else {
                obj = buildParagraph();
                this.pendingTexts.clear();
                this.pendingStyles.clear();
                this.cellSpans.clear();
            }
        }
        CellData cd = null;
        if (sheetStorage == null) {
            // With no value and no style index (i < 0), no cell is created and setCell below is
            // skipped.
            if ((obj != null) || (i >= 0)) {
                if (linkIdx < 0) {
                    cd = CellPool.findOrCreateCell(obj, i);
                } else {
                    // Cells carrying a hyperlink are built by reflection and given the link index
                    // under property 32715; plain cells come from the shared pool through
                    // findOrCreateCell.
                    cd = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.e", obj, i);
                    cd.setProperty(32715, linkIdx);
                }
            }
        } else {
            // A storage-backed cell keeps only the plain text of a rich paragraph, so run
            // formatting is lost on this path.
            if (richText) {
                obj = ((RowSpanElement) obj).getText();
            }
            sheetStorage.setValue(obj);
            if (i >= 0) {
                if (linkIdx < 0) {
                    cd = (CellData) ReflectUtil
                            .newInstanceWithArgs("emo.ss1.f", sheetStorage, i);
                } else {
                    cd = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.e", sheetStorage, i);
                    cd.setProperty(32715, linkIdx);
                }
            } else if (linkIdx < 0) {
                cd = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.Cell", sheetStorage);
            } else {
                cd = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.e", sheetStorage, -1);
                cd.setProperty(32715, linkIdx);
            }
        }
        // Once aborted is set, nothing is written to the sheet and no merge bookkeeping is done,
        // but the pending lists have already been emptied above, so the cell's text is dropped.
        if (this.aborted) {
            return result;
        }
        if (cd != null) {
            this.sheetModel.setCell(this.currentRow, this.col, cd);
        }
        if (numRows > 1) {
            CellData SheetCellStyle = getSheetStyle(i);
            // numRows is a column count here: a cell at col 2 with numRows 3 fills columns 4 and
            // 3, walking right to left down to col + 1, while the anchor cell itself was set
            // above.
            for (int column = this.col + numRows - 1; column > this.col; column--) {
                // The yellow style goes only into the rightmost filler column, because it is reset
                // to -1 after the first use; fill, if given, covers every remaining filler column.
                if (yellow >= 0) {
                    this.sheetModel.setCell(this.currentRow, column, getSheetStyle(yellow));
                    yellow = -1;
                } else if (fill >= 0) {
                    this.sheetModel.setCell(this.currentRow, column, getSheetStyle(fill));
                } else {
                    // Filler columns take the anchor style with its left and right borders
                    // cleared, so the merged block shows no inner vertical lines; if cloning or
                    // adding fails, the plain anchor style is used unchanged.
                    try {
                        CellStyle2 aCellStyle = (CellStyle2) this.styleTable
                                .getCellStyle(i).clone();
                        aCellStyle.rightBorderSet = false;
                        aCellStyle.leftBorderSet = false;
                        aCellStyle.rightBorderStyle = -1;
                        aCellStyle.leftBorderStyle = -1;
                        this.sheetModel
                                .setCell(this.currentRow, column,
                                        getSheetStyle(addStyle(aCellStyle)));
                    } catch (Exception e) {
                        this.sheetModel.setCell(this.currentRow, column, SheetCellStyle);
                    }
                }
            }
        }
        if ((targetCol > 1) && (this.colSpan == 0)) {
            CellData SheetCellStyle = getSheetStyle(i);
            // targetCol is a row count here: for a cell in row 5 with targetCol 3, rows 7 and 6
            // get the anchor style in the same column; this is skipped while colSpan is non-zero.
            for (int row = this.currentRow + targetCol - 1; row > this.currentRow; row--) {
                this.sheetModel.setCell(row, this.col, SheetCellStyle);
            }
        }
        if ((this.borderMap2 != null) && (this.borderMap2.get(this.currentRow) != null)) {
            mergeCells(this.currentRow, this.col, ((Integer) this.borderMap2.get(this.currentRow)).intValue(), 1);
        }
        // A false result from processTables makes this method return true; otherwise spanned cells
        // with b false and colSpan 0 receive their outer borders.
        if (!processTables(list)) {
            result = true;
        } else if (((numRows > 1) || (targetCol > 1)) && (!b) && (this.colSpan == 0)) {
            applyCellBorders(targetCol, numRows, element, this.styleTable.getCellStyle(i));
        }
        // Java gives && higher precedence than ||, so this reads numRows > 1 || (targetCol > 1 &&
        // colSpan == 0); a cell spanning several columns is marked even when colSpan is non-zero,
        // unlike the row branch above it.
        if ((numRows > 1) || (targetCol > 1) && (this.colSpan == 0)) {
            for (int row = this.currentRow; row < this.currentRow + targetCol; row++) {
                // merged-cell key: row * 100000 + column
                int rowKey = row * 100000;
                for (int column = this.col; column < this.col + numRows; column++) {
                    this.mergedCells.put(rowKey + column, 1);
                }
            }
        }
        return result;
    }

    /**
     * Removes BR elements from the end of the list, in place, stopping at the first node that is
     * not a BR element; a null list is returned as it is.
     */
    private List removeTrailingBreaks(List nodes) {
        if (nodes != null) {
            for (int i = nodes.size() - 1; i >= 0; i--) {
                Node node = (Node) nodes.get(i);
                if (node.getNodeType() == 1) {
                    if ("BR".equals(node.getName())) {
                        nodes.remove(i);
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        return nodes;
    }

    /**
     * Walks the element's direct content; an empty or missing content list adds nothing.
     */
    private void processContent(Element element, CellStyle2 parent) {
        List content = element.content(false);
        if (!ColorParser.hasItems(content)) {
            return;
        }
        for (int size = content.size(), i = 0; i < size; i++) {
            processNode((Node) content.get(i), parent);
        }
    }

    /**
     * Adds formatted text runs from one node: B, DIV and SPAN nest with a cloned style, text nodes
     * add a run, and other elements are skipped. Errors are logged and not rethrown, so one bad
     * node does not stop the cell.
     */
    private void processNode(Node node, CellStyle2 parent) {
        try {
            if (node == null) {
                return;
            }
            if (node.getNodeType() == 1) {
                Element element = (Element) node;
                String elementName = element.getName();
                if ("B".equals(elementName)) {
                    CellStyle2 CellAttributes = pushStyle(parent);
                    CellAttributes.setBold(true);
                    CellAttributes.boldSet = true;
                    processContent(element, CellAttributes);
                    popStyle(CellAttributes);
                } else if ("DIV".equals(elementName)) {
                    // A DIV adds a line break only when some text already exists, so a leading DIV
                    // adds no empty first line.
                    if (this.pendingTexts.size() > 0) {
                        String strBreak = replaceNbsp("\n");
                        this.pendingTexts.addElement(strBreak);
                        this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                        this.cellSpans.addElement(parent);
                    }
                    CellStyle2 CellAttributes = pushStyle(parent);
                    processContent(element, CellAttributes);
                    popStyle(CellAttributes);
                } else if ("SPAN".equals(elementName)) {
                    CellStyle2 CellAttributes = pushStyle(parent);
                    String styleName = element.attributeValue("STYLE", true);
                    if (ColorParser.hasText(styleName)) {
                        AttributeSet aSet = this.styleSheet.getDeclaration(styleName, true);
                        if (aSet != null) {
                            applyCellAttributes(CellAttributes, aSet);
                        }
                    }
                    processContent(element, CellAttributes);
                    popStyle(CellAttributes);
                }
            } else if (node.getNodeType() == 3) {
                String str = node.getText();
                this.pendingTexts.addElement(str);
                this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                this.cellSpans.addElement(parent);
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Saves the given style on the stack and returns a clone, so changes made to the clone inside
     * a nested element never reach the caller's style.
     */
    private CellStyle2 pushStyle(CellStyle2 style) {
        this.styleStack.addElement(style);
        CellStyle2 newStyle = (CellStyle2) style.clone();
        return newStyle;
    }

    /**
     * Returns the most recently pushed style; with an empty stack the argument is returned
     * unchanged. The return value must be used, because the argument itself is not restored.
     */
    private CellStyle2 popStyle(CellStyle2 style) {
        int size = this.styleStack.size();
        if (size > 0) {
            style = (CellStyle2) this.styleStack.remove(size - 1);
        }
        return style;
    }

    /**
     * Reads one paragraph into text runs on a cloned style, applying its class and then its inline
     * style; errors are logged and not rethrown.
     */
    private void processParagraph(Element element, CellStyle2 baseStyle) {
        try {
            CellStyle2 parent = baseStyle;
            if (parent == null) {
                parent = this.view.getDefaultCellStyle();
            }
            CellStyle2 child = null;
            if (parent == null) {
                child = new CellStyle2(this.view.getWorkbook());
            } else {
                child = (CellStyle2) parent.clone();
            }
            String className = element.attributeValue("class", true);
            parent = resolveStyle(className, child);
            String styleName = element.attributeValue("style", false);
            if (ColorParser.hasText(styleName)) {
                AttributeSet declaration = this.styleSheet.getDeclaration(styleName);
                if (declaration != null) {
                    applyCellAttributes(parent, declaration);
                }
            }
            List content = element.content(false);
            if (content == null) {
                return;
            }
            for (int size = content.size(), i = 0; i < size; i++) {
                Node node = (Node) content.get(i);
                String elementName = node.getName();
                if (node.getNodeType() == 3) {
                    String str = node.getStringValue();
                    if ((str != null) && (str.length() > 0)) {
                        this.pendingTexts.addElement(replaceNbsp(str));
                        this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                        this.cellSpans.addElement(parent);
                    }
                } else if ("B".equals(elementName)) {
                    processHeading((Element) node, parent);
                } else if ("U".equals(elementName)) {
                    processUnderlined((Element) node, parent);
                } else if ("SPAN".equals(elementName)) {
                    processElement((Element) node, parent);
                } else if ("font".equalsIgnoreCase(elementName)) {
                    processFont((Element) node, parent);
                } else if ("A".equals(elementName)) {
                    Element ele = (Element) node;
                    String ref = ele.attributeValue("href", false);
                    String title = ele.attributeValue("title", false);
                    BorderState border = createHyperlink(0, this.document, ref, title, null);
                    if (border != null) {
                        this.linkId = this.document.getColumnCount(30);
                        this.document.setAt(30, this.linkId, border);
                        // The link's blue underlined style is applied to a clone, but parent is
                        // replaced with it, so runs after the link in this paragraph are blue and
                        // underlined too.
                        parent = (CellStyle2) parent.clone();
                        parent.colorSet = true;
                        parent.color = Color.blue;
                        parent.underlineSet = true;
                        parent.underlineType = 2;
                    }
                    String str = node.getText();
                    if ((str != null) && (str.length() > 0)) {
                        this.pendingTexts.addElement(replaceNbsp(str));
                        this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                        this.cellSpans.addElement(parent);
                    }
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

}
