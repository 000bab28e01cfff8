package app.export.html;
import game.commonkit.CellPool;
import emo.commonkit.image.ImageUtils;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.file.print.Precision;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.format2.PictureObject;
import app.shape.ShapeObject;
import app.editor.input.TextContent;
import app.style2.TextEditUtil;
import app.doc.util.EditorHelper;
import app.outline.bar.OutlineController;
import app.chart.interaction.SheetShapeModel;
import app.numfmt.NumberParser;
import app.export.biff.CellStore;
import app.rich.text.core.DocumentModel;
import app.rich.text.core.TextRun;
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

import sun.text.IntHashtable;

// Imports HTML tables and CSS styling into spreadsheet sheet models.

public class HtmlSheetImporter implements IProcessor, MailCallback
{
    private static final int NO_STYLE = -1;
    private static final String HTML_TABLE_TAG = "table";
    private static final String HTML_DIV_TAG = "div";
    private static final String FONTS = "font";
    private static final String HTML_BI_TAG = "B";
    private static final String HTML_IMAGE_TAG = "img";
    private static final String HTML_I_TAG = "I";
    private static final String HTML_U_TAG = "U";
    private static final String HTML_P_TAG = "p";
    private static final String HTML_DIV2_TAG = "DIV";
    private static final String HTML_BR_TAG = "BR";
    private static final String HTML_H1_TAG = "h1";
    private static final String HTML_H2_TAG = "h2";
    private static final String HTML_H3_TAG = "h3";
    private static final String HTML_H4_TAG = "h4";

    private static final String HTML_SPAN_TAG = "SPAN";
    private static final String HTML_S_TAG = "S";
    private static final String HTML_SUP_TAG = "SUP";
    private static final String HTML_SUB_TAG = "SUB";
    private static final String HTML_MSO_SPACERUN = "mso-spacerun";
    private static final String HTML_NOV01 = "![IF !VML]";
    private static final String HTML_IE_SHAPETYPE = "ShapeType";

    private static final String HTML_XML_TAG = "xml";
    private static final String HTML_CLASS_TAG = "class";
    private static final String HTML_STYLE_TAG = "STYLE";
    private static final String HTML_WIDTH_TAG = "width";
    private static final String HTML_FORM_TAG = "form";
    private static final String HTML_SRC_TAG = "src";

    SpreadsheetView workbook;
    SheetFlags styleTable;
    SheetModel2 sheet;
    private CellStore cellFormatter;
    private DoorData document;
    private int baseIndex;

    private CellStyle cellBuilder;
    private int columnIndex2;

    int currentRow;
    int col;
    private HtmlDocumentLoader context;
    Vector pendingTexts;
    Vector pendingStyles;
    Vector cellSpans;
    private boolean hasLeftBorder;
    private Hashtable cssStyles;
    private WStyleSheet styleSheet;
    private StringBuffer textBuffer;
    boolean compatMode;
    private String basePath;
    private DocumentModel baseFormat;
    private IntList fontCache;
    private boolean hasShape;
    private IntList bodyRange;
    Stack tagStack = new Stack();
    String currentTag = null;
    private Hashtable attributeCache;
    private boolean hasSameCellPlacement;
    private int colSpan;
    private Vector cellRects;
    private Vector occupiedRanges;
    private boolean hasImages;
    private IntHashtable dirtyCells;
    private IntHashtable colStyles;
    boolean hasFrozenPane;
    Vector elementStack;

    public void processContent(Element e, boolean htmlTab, boolean flag, CellStyle2 style) throws Exception
    {
        String start = null;
        boolean parsedContent = true;
        String temp;
        String content = null;
        CellStyle2 attrs2 = null;

        String alignment = null;

        // This null check guards only the push. e.content is called unconditionally further down,
        // so a null e still fails there.
        if (e != null)
        {
            tagStack.push(e.getName());
        }

        // The caller's style is cloned before use, so changes made for this subtree never leak
        // back to the parent's style object.
        if(style==null) {
            style = new CellStyle2(workbook.getBook());
        } else {
            style = (CellStyle2)style.clone();
        }

        // join the selectors of the enclosing styled blocks and apply them
        if (hasFrozenPane && elementStack != null && elementStack.size() > 0) {
          // Chains the fontSize strings of every stacked block, space separated, outermost first.
          // For example, entries "a", "b" and "c" give "a b c". A later entry with a null fontSize
          // is skipped, but a null first entry disables the whole chain.
          String fontSize = ((FontAttributes) elementStack.get(0)).fontSize;
          for (int i=1, sz=elementStack.size(); i<sz; i++)
            if (fontSize != null && ((FontAttributes) elementStack.get(i)).fontSize != null)
              fontSize += " " + ((FontAttributes) elementStack.get(i)).fontSize;

          if (fontSize != null)
            applyStyle(style, fontSize);
        }
        List nl = e.content(false);
        if(nl==null) {
            return;
        }
        AppContext2 app = document.getMainControl().getAppContext();
        int nodeCount = nl.size();
        for(int i=0; i<nodeCount; i++) {
            Node child = (Node)nl.get(i);

            String name = child.getName();

            // Node type 3 is a DOM text node. Its text is queued rather than written, so several
            // runs can later be merged into one cell by flushText.
            if(child.getNodeType()==3)
            {
                content = child.getStringValue();
                if(! (content==null||content.length()<=0)) {
                    CellStyle2 cellStyle = createCellStyle(e, style);
                    // These three vectors are appended in lockstep, so index i in each describes
                    // the same run. flushText relies on this and clears all three together.
                    pendingTexts.addElement(content);
                    pendingStyles.addElement(createCharAttributes(cellStyle, baseFormat));
                    cellSpans.addElement(cellStyle);
                }
            }
            else if(HTML_BI_TAG.equalsIgnoreCase(name))
            {
              start = child.getStringValue();
                // The class of the enclosing element is combined with the child tag name, for
                // example "x" plus " b" gives "x b", and the result is lowercased to match the
                // stored selector keys. A missing class leaves alignment null, and the lookup then
                // receives null.
                alignment = e.attributeValue(HTML_CLASS_TAG, true);
                if (alignment != null)
                  alignment = (alignment + " b").toLowerCase();
                attrs2 = (CellStyle2)resolveStyle(alignment, style).clone();

                if(!(start==null||start.length()<=0)) {
                    CellStyle2 cellStyle = cellStyleFrom(e, attrs2, false);
                    cellStyle.setBold(true);
                    processElement((Element)child, cellStyle);
                }
            }
            else if(HTML_H1_TAG.equalsIgnoreCase(name))
                  {
                    start = child.getStringValue();
                      alignment = e.attributeValue(HTML_CLASS_TAG, true);
                      if (alignment != null)
                        alignment = (alignment + " h1").toLowerCase();
                      // The heading branches clone the result of getStyle directly. A null return
                      // there would fail on clone.
                      attrs2 = (CellStyle2)getStyle(alignment).clone();

                    if(!(start==null||start.length()<=0)) {
                        CellStyle2 cellStyle = createCellStyle(e, attrs2);
                        cellStyle.setBold(true);
                        // A heading gets borderType 2 only when its resolved style did not already
                        // set a border.
                        if (! cellStyle.borderSet) {
                          cellStyle.borderSet = true;
                          cellStyle.borderType = 2;
                        }
                        int key = styleTable.indexOfStyle(cellStyle);
                        // Heading text is parsed as a cell value and written at column 0 of
                        // currentRow, which is then recorded in bodyRange. The queued pendingTexts
                        // are not flushed first.
                        CellData cd = CellPool.findAndCreateCell(sheet.parseValue(start, 0, 0), key);
                        sheet.setCellData(currentRow, 0, cd);
                        bodyRange.insert(currentRow);
                      currentRow++;
                    }
                  }
                  else if(HTML_H2_TAG.equalsIgnoreCase(name))
                  {
                    start = child.getStringValue();
                    alignment = e.attributeValue(HTML_CLASS_TAG, true);
                    if (alignment != null)
                      alignment = (alignment + " h2").toLowerCase();
                    attrs2 = (CellStyle2)getStyle(alignment).clone();

                    if(!(start==null||start.length()<=0)) {
                        CellStyle2 cellStyle = createCellStyle(e, attrs2);
                        cellStyle.setBold(true);

                        if (! cellStyle.borderSet) {
                          cellStyle.borderSet = true;
                          cellStyle.borderType = 2;
                        }

                        // h2 alone forces an 18 point font, and it advances two rows instead of
                        // one, which leaves a blank row after it.
                        cellStyle.fontSize = 18.0F;
                        int key = styleTable.indexOfStyle(cellStyle);
                        CellData cd = CellPool.findAndCreateCell(sheet.parseValue(start, 0, 0), key);
                        sheet.setCellData(currentRow, 0, cd);
                        bodyRange.insert(currentRow);
                      currentRow+=2;
                    }
                  }
                  else if(HTML_H3_TAG.equalsIgnoreCase(name))
                  {
                    start = child.getStringValue();
                    alignment = e.attributeValue(HTML_CLASS_TAG, true);
                    if (alignment != null)
                      alignment = (alignment + " h3").toLowerCase();
                    attrs2 = (CellStyle2)getStyle(alignment).clone();

                    if(!(start==null||start.length()<=0)) {
                        CellStyle2 cellStyle = createCellStyle(e, attrs2);
                        cellStyle.setBold(true);
                        if (! cellStyle.borderSet) {
                          cellStyle.borderSet = true;
                          cellStyle.borderType = 2;
                        }
                        int key = styleTable.indexOfStyle(cellStyle);
                        CellData cd = CellPool.findAndCreateCell(sheet.parseValue(start, 0, 0), key);
                        sheet.setCellData(currentRow, 0, cd);
                        bodyRange.insert(currentRow);
                      currentRow++;
                    }
                  }
                  else if(HTML_H4_TAG.equalsIgnoreCase(name))
                  {
                    start = child.getStringValue();
                    alignment = e.attributeValue(HTML_CLASS_TAG, true);
                      if (alignment != null)
                        alignment = (alignment + " h4").toLowerCase();
                    attrs2 = (CellStyle2)getStyle(alignment).clone();

                    if(!(start==null||start.length()<=0)) {
                      CellStyle2 cellStyle = createCellStyle(e, attrs2);
                      cellStyle.setBold(true);

                      if (! cellStyle.borderSet) {
                        cellStyle.borderSet = true;
                        cellStyle.borderType = 2;
                      }
                      int key = styleTable.indexOfStyle(cellStyle);
                      CellData cd = CellPool.findAndCreateCell(sheet.parseValue(start, 0, 0), key);
                      sheet.setCellData(currentRow, 0, cd);
                      bodyRange.insert(currentRow);
                      currentRow++;
                    }
                  }
            else if(HTML_TABLE_TAG.equalsIgnoreCase(name))
            {
            	// currentTag is saved here and restored after the nested table, so that ".class"
            	// scoping applies only inside this table.
            	String old = currentTag;
            	// The class is read from the parent element e, not from the table child. The table
            	// styling therefore follows the container's class.
            	temp = e.attributeValue(HTML_CLASS_TAG, false);
            	if(temp!=null)
            	{
            		attrs2 = (CellStyle2)resolveStyle(temp, style).clone();
            		CellStyle2 tableStyle = createCellStyle((Element) child, attrs2);
            		if (temp != null)
            	          { // assign to our current "dot tag"
            	            currentTag = '.' + temp;
            	            applyStyle(tableStyle, currentTag);
            	          }

            	        int key = styleTable.indexOfStyle(tableStyle);
            	        processTableElement((Element) child, key, htmlTab, flag);

            	        currentTag = old;

            	      }
            	else
            	{
            		CellStyle2 tableStyle = createCellStyle(e);

            	         if (tableStyle != null) {
            	           int styleIndex = styleTable.indexOfStyle(tableStyle);
            	           // A table without a class but with a derivable parent style is
            	           // processed with htmlTab and flag forced to false. Without any style
            	           // the plain processTable path is used.
            	           processTableElement((Element) child, styleIndex, false, false);
            	         }
            	         else
            	        	 processTable((Element) child);
            	}
            }
            else if(HTML_DIV_TAG.equalsIgnoreCase(name) || HTML_FORM_TAG.equalsIgnoreCase(name))
            {
        	    Element div = (Element)child;
                temp = div.attributeValue(HTML_STYLE_TAG, true);

                String className = div.attributeValue(HTML_CLASS_TAG, true);
                List list2 = div.content();

                parsedContent = true;
         // A styled or classed div or form first flushes the queued text onto its own row when
         // hasFrozenPane is set. Its selector is then pushed for the duration of the recursive
         // call and popped afterwards, which keeps elementStack balanced.
         if (temp != null || className != null)
              {
                if (hasFrozenPane && flushText(true))
                  currentRow++;

                if (hasFrozenPane && elementStack != null)
                  elementStack.add(buildSelector(div));

                processContent((Element) child, htmlTab, false, cellStyleFrom(e, style, false));
                parsedContent = false;

                if (hasFrozenPane && elementStack != null)
                  elementStack.remove(elementStack.size() - 1);
              }

                else if(child.getNodeType()!=3) {
                    int n = list2==null?0:list2.size();
                    // An unstyled element is recursed into only when it has exactly one child node
                    // and its name is DIV. Every other unstyled div or form is scanned only for
                    // shapes.
                    if(n==1 && HTML_DIV2_TAG.equalsIgnoreCase(div.getName())) {
                        processContent((Element)child, htmlTab, false, cellStyleFrom(e, style, false));
                        parsedContent = false;
                    }
                }

              // parsedContent stays true only if nothing above recursed into the element. This
              // prevents the same content from being both laid out and turned into shapes.
              if (parsedContent)
                processShapes(div);
            }
            else if(HTML_SPAN_TAG.equalsIgnoreCase(name))
            {
                  start = child.getStringValue();
                    alignment = e.attributeValue(HTML_CLASS_TAG, true);
                    if (alignment != null)
                      alignment = (alignment + " span").toLowerCase();
                    attrs2 = (CellStyle2)getStyle(alignment).clone();

                    if(!(start==null||start.length()<=0)) {
                        CellStyle2 cellStyle = cellStyleFrom(e, attrs2, false);
                        processElement((Element)child, cellStyle);
                    }
            }
            else if(HTML_P_TAG.equalsIgnoreCase(name))
            {
                start = child.getStringValue();
                alignment = e.attributeValue(HTML_CLASS_TAG, true);
                if (alignment != null)
                  alignment = (alignment + " p").toLowerCase();
                attrs2 = (CellStyle2)resolveStyle(alignment, style).clone();
                if(!(start==null||start.length()<=0)) {
                    // When text is pending, commitPending is called twice with the same style
                    // before the paragraph is processed. Otherwise, in frozen-pane mode, a blank
                    // row is left between paragraphs after the first row.
                    if(pendingTexts.size() > 0) {
                        commitPending(addStyle(style));
                        commitPending(addStyle(style));
                    } else if (hasFrozenPane && currentRow > 0) {
                        currentRow++;
                    }
                    CellStyle2 cellStyle = cellStyleFrom(e, attrs2, false);
                    processParagraph((Element)child, cellStyle);
                }
            }
            else if(HTML_BR_TAG.equalsIgnoreCase(name))
            {
                // A line break ends the current cell only outside table context and only at column
                // 0. A true return from flushText means a row was written, so the row advances.
                if(!(htmlTab || col != 0)) {
                  if(flushText(true)) {
                    currentRow++;
                          }
                }
            }
            else if (HTML_IMAGE_TAG.equalsIgnoreCase(name))
            {
              String link = ((Element) child).attributeValue(HTML_SRC_TAG, true);
              String path;
              // A failure to resolve the URL is swallowed, and the raw src value is used as the
              // path instead.
              try {
                link = ColorParser.resolveUrl(basePath, link, context.remote).getPath();
              } catch (Exception err) {
                ;
              }

              path = link;
              link = ImageUtils.normalizePath(path);
              PictureObject ob = new PictureObject(app, link, document);

              // The image is anchored at row 0, column 0 with zero offsets, whatever the current
              // row, and sized to the picture's physical size. It is added without an undo record.
              ISolidObject pob = new ShapeObject(document, ob, 75, null, null);
              pob.setFCReadFlag(true);
              pob.setStartRow(0);
              pob.setStartColumn(0);
              pob.setStartCellHorScale(0F);
              pob.setStartCellVerScale(0F);
              pob.setSize(ob.getPhysicalWidth(), ob.getPhysicalHeight());

              SheetShapeModel model = (SheetShapeModel) sheet.getShapeModel();
              model.addObjectNoUndo(pob, false);
            }
        }
        if(tagStack!=null && !tagStack.isEmpty()) {
            tagStack.pop();
        }
    }

    /**
     * Writes all queued runs as a single cell at column 0 of currentRow and clears the queues.
     * Several runs become one paragraph object, and a single run is stored as is. The style comes
     * from the first run's span. When flag is true, the row is also recorded in bodyRange, which
     * is created on demand. The return value is true only when something was written, and callers
     * use it to decide whether to advance currentRow.
     */
    final boolean flushText(boolean flag)
    {
      CellData cd;
      int key;
      if (pendingTexts != null && pendingTexts.size() > 0)
      {
        // mergeRuns runs before the size test, so adjacent runs may already have been combined and
        // the single-run path may then apply.
        mergeRuns();
        Object text = null;

        // A null cellSpans gives NO_STYLE (-1). Otherwise cellSpans.get(0) assumes at least one
        // entry, which holds while the three queues stay in lockstep.
        key = cellSpans != null ? addStyle((CellStyle2) cellSpans.get(0)) : NO_STYLE;

        if (pendingTexts.size() > 1)
        {
            text = buildParagraph();
        }
        else
          text = pendingTexts.get(0);

        cd = CellPool.findAndCreateCell(text, key);

        if (cd != null)
          sheet.setCellData(currentRow, 0, cd);
        pendingTexts.clear();
        pendingStyles.clear();

        cellSpans.clear();

        if (flag)
        {
          if (bodyRange == null)
            bodyRange = new IntList();
          bodyRange.add(currentRow);
        }

        return true;
      }

      return false;
    }

    private ISolidObject processShapes(Element e) throws Exception
    {
        List nl = e.content(false);
        if(nl==null) {
            return null;
        }

        ISolidObject shape = null;

        int nodeCount = nl.size();
        for(int i=0; i<nodeCount; i++) {
            Node node = (Node)nl.get(i);

            String name = node.getName();

            if(HTML_SPAN_TAG.equalsIgnoreCase(name)) {
                  processShapes((Element)node);
            } else if(HTML_XML_TAG.equalsIgnoreCase(name)) {
                // An xml block yields a shape. For object type 10, cellFormatter.setMargins is
                // called with the shape's comment row and comment column, the constant 32716 and
                // the shape's column number.
                shape = createShape((Element)node);
                if(shape!=null && shape.getObjectType()==10) {
                    cellFormatter.setMargins(shape.getCommentRow(),
                      shape.getCommentColumn(), 32716,
                      shape.getColumnNumber());
                }
            } else if(HTML_NOV01.equalsIgnoreCase(name) || HTML_DIV2_TAG.equalsIgnoreCase(name)) {
                // Text is attached only to a shape created earlier in the same child list. A text
                // block that comes before its xml block is ignored.
                if(shape!=null) {
                    attachTextData((Element)node, shape);
                }
            } else if(HTML_TABLE_TAG.equalsIgnoreCase(name)) {
                processTable((Element)node);
            }
        }
        return shape;
    }

    private ISolidObject createShape(Element e)
    {
        List nl = e.content(false);
        if(nl==null) {
            return null;
        }

        String name;
        Node node;

        int nodeCount = nl.size();
        for(int i=0; i<nodeCount; i++) {
            node = (Node)nl.get(i);
            name = node.getName();

            if(CellStyle.isShapeTag(name, true) && !HTML_IE_SHAPETYPE.equalsIgnoreCase(name)) {
                hasShape = true;
                this.cellBuilder.init(basePath, this.styleSheet, this.context, NO_STYLE);
                // The shape is anchored one row above currentRow, so it lines up with the row just
                // flushed. With currentRow at 0 this anchor is -1.
                cellBuilder.setAnchor(currentRow-1, 0);
                cellBuilder.parseShape((Element)node, 1, false);
                return cellBuilder.getShape();
            }
        }
        return null;
    }

    private void attachTextData(Element src, ISolidObject shape)
    {
        // The preferred text source is a DIV inside a SPAN. When there is no SPAN, src itself is
        // used. When there is a SPAN but no DIV inside it, no text is attached.
        Node node = ColorParser.findChild(src, HTML_SPAN_TAG);
        Element text_e = null;

        if(node!=null) {
            node = ColorParser.findChild(node, HTML_DIV2_TAG);
            if(node!=null) {
                text_e = (Element)node;
            }
        } else {
            text_e = src;
        }

        if(text_e!=null) {
            TextContent textdata = null;
            SolidContentInterface data = shape.getDataByPointer();

            if(data instanceof TextContent) {
                textdata = (TextContent)data;
            } else {
                textdata = new TextContent(document, 12);
                shape.setDataByPointer(textdata);
            }

            buildTextRuns(text_e, textdata, document);
        }
    }

    protected void buildTextRuns(Element parent, TextContent data, DoorData document)
    {
        List nl, nl1;

        nl = parent.content(false);
        if(nl==null) {
            return;
        }

        DocumentModel f = EditorHelper.getPaintService().getTextHandler(document, 12).getModel();

        Vector textRuns = new Vector();

        // Every run list starts with a start run, so len < 2 below means that no font element
        // contributed any text.
        textRuns.addElement(TextEditUtil.createStartRun(f, null, 0L, 0L));

        int nodeCount = nl.size();
        for(int i=0; i<nodeCount; i++) {
            Node span = (Node)nl.get(i);
            // Only element nodes named font are read. Text and other tags directly under the
            // parent are skipped.
            if(!FONTS.equalsIgnoreCase(span.getName()) || span.getNodeType()!=1) {
                continue;
            }

            nl1 = ((Element)span).content(false);
            // A font element with no content list becomes a paragraph break run holding just '\r',
            // styled by its class.
            if(nl1==null) {
                textBuffer.setLength(0);
                CellStyle2 font = getStyle(((Element)span).attributeValue(HTML_CLASS_TAG, true));
                textBuffer.append((char)13); // '\r'

                textRuns.addElement(TextEditUtil.createRun(f,
                                createCharAttributes(font, f),
                                textBuffer.toString().toCharArray()
                                ));
                continue;
            }
            textBuffer.setLength(0);

            // get the font
            CellStyle2 fontSpec = getStyle(((Element)span).attributeValue(HTML_CLASS_TAG, true));
            // Without a class attribute, the style comes from the font element's own attributes,
            // replacing the getStyle result.
            if(((Element)span).attributeValue(HTML_CLASS_TAG, true)==null) {
                fontSpec = ColorParser.styleFromFont(document, span);
            }
            // get the text from the font tag
            textBuffer = collectText(nl1, textBuffer, fontSpec, false);
            if(textBuffer.length()==0) {
                continue;
            }

            // the last run ends with a return key
            if(i == nodeCount-1) {
                // On the last child, a trailing NUL character is dropped and the run is closed
                // with '\r'. This holds only when the last node is a font element; otherwise no
                // final '\r' is added.
                if(textBuffer.charAt(textBuffer.length()-1) == 0) {
                    textBuffer.delete(textBuffer.length()-1, textBuffer.length());
                }
                textBuffer.append((char)13); // '\r'
            }

            textRuns.addElement(TextEditUtil.createRun(f,
                                createCharAttributes(fontSpec, f),
                                textBuffer.toString().toCharArray()
                                ));
        }

        int len = textRuns.size();
        if(len<2) {
            return;
        }

        TextRun[][] textruns = new TextRun[1][len];
        for(int i=0; i<len; i++) {
            textruns[0][i] = (TextRun)textRuns.get(i);
        }
        data.setContent(TextEditUtil.createContent(12, f, document, textruns), null);
    }

    private StringBuffer collectText(List list, StringBuffer buffer,
      CellStyle2 font, boolean removeNbsp)
    {
        int i, n;
        String tag;
        Node e;

        n = list.size();
        for(i=0; i<n; i++) {
            e = (Node)list.get(i);
            tag = e.getName();

            if(HTML_I_TAG.equalsIgnoreCase(tag)) {
                // These branches change the shared font object in place. Formatting from a nested
                // tag therefore stays in effect for every later sibling in the same run, not only
                // for the tag's own text.
                font.fontStyleSet = true;
                font.fontStyle |= 0x2;
                font.italic = true;

                if(((Element)e).content(false)!=null) {
                    collectText(((Element)e).content(false), buffer, font, removeNbsp);
                }
            } else if(HTML_BI_TAG.equalsIgnoreCase(tag)) {
                font.bold = true;
                font.fontStyleSet = true;
                font.fontStyle |= 0x1;

                if(((Element)e).content(false)!=null) {
                    collectText(((Element)e).content(false), buffer, font, removeNbsp);
                }
            } else if(HTML_U_TAG.equalsIgnoreCase(tag)) {
                font.underlineSet = true;
                // Underline takes the text colour only when a colour was already set on this font.
                font.underlineType = 0x2;

                if(font.colorSet) {
                    font.underlineColorSet = true;
                    font.underlineColor = font.color;
                }

                // Unlike the sibling branches, this recursion has no null check on the content
                // list.
                collectText(((Element)e).content(false), buffer, font, removeNbsp);
            } else if(HTML_S_TAG.equalsIgnoreCase(tag)) {
                font.strikeSet = true;
                font.strikeType = 0x1;
                if(((Element)e).content(false)!=null) {
                    collectText(((Element)e).content(false), buffer, font, removeNbsp);
                }
            } else if(HTML_SUP_TAG.equalsIgnoreCase(tag)) {
                font.scriptSet = true;
                font.scriptType = 0x1;
                if(((Element)e).content(false)!=null) {
                    collectText(((Element)e).content(false), buffer, font, removeNbsp);
                }
            } else if(HTML_SUB_TAG.equalsIgnoreCase(tag)) {
                font.scriptSet = true;
                font.scriptType = 0x2;
                if(((Element)e).content(false)!=null) {
                    collectText(((Element)e).content(false), buffer, font, removeNbsp);
                }
            } else if(HTML_BR_TAG.equalsIgnoreCase(tag)) {
                // A line break always appends '\n'. Any content inside it is then collected with
                // nbsp replacement controlled by the element's mso-spacerun style.
                buffer.append('\n');

                if(e.getNodeType()==1 && e.hasContent()) {
                    collectText(((Element)e).content(false), buffer, font,
                                ColorParser.hasStyleValue(e, HTML_MSO_SPACERUN, "yes", styleSheet));
                }
            } else if(HTML_SPAN_TAG.equalsIgnoreCase(tag)) {
                if(((Element)e).content(false)!=null) {
                    collectText(((Element)e).content(false), buffer, font,
                                ColorParser.hasStyleValue(e, HTML_MSO_SPACERUN, "yes", styleSheet));
                }
            } else if(e.getNodeType()==3) {
              tag = e.getText();
                if(removeNbsp) {
                    // turn non-breaking spaces into plain spaces
                    char[] arr = tag.toCharArray();
                    // U+00A0 (160) is mapped to a plain space (32) in place. This happens only
                    // when the enclosing span or break had mso-spacerun set to yes.
                    for (int ii = arr.length-1; ii >= 0; ii--)
                      if (arr[ii] == 160)
                        arr[ii] = 32;
                    tag = new String(arr);
                }
                buffer.append(tag);
            }
        }
        return buffer;
    }

    // Reads a col element: width, hidden state and outline level of the columns it spans.
    public void processColumn(Node e)
    {
        int end;
        int w;
        Element div;
        int level = 0;

        div = (Element)e;

        // columnIndex2 serves as the "no width given" sentinel. The class lookup further down runs
        // only while w still equals it.
        w = columnIndex2;
        short flags = 0;

        String body = div.attributeValue(HTML_SPAN_TAG, true);
        int len = 1;
        if(body!=null) {
            // The span attribute gives how many columns this col covers, with a default of 1. col
            // advances by this amount at the end of the method.
            len = NumberParser.toInt(body, 1);
        }

        if(compatMode) {
            int width = NumberParser.toInt(div.attributeValue(HTML_WIDTH_TAG, true), columnIndex2);
            if(width>0) {
                for(int i=0; i<len; i++) {
                    sheet.setColumnWidth(col+i, width, false, null);
                }
            }
        } else {

            // see if the width is specified as an attribute
            body = div.attributeValue(HTML_WIDTH_TAG, true);
            if(body!=null) {
                w = NumberParser.toInt(body, w);
                flags |= 2;
            }

            body = div.attributeValue(HTML_STYLE_TAG, true);
                    AttributeSet as;
                    String s;
            if(body!=null) {
                        as = styleSheet.getDeclaration(body, true);
                        s = (String)as.getAttribute("display");

                        if("none".equalsIgnoreCase(s)) {
                            // display:none replaces every flag set so far with exactly 1, the
                            // hidden marker. A width found afterwards ORs in 2, so a hidden column
                            // with a width has flags 3. Hidden columns are queued into fontCache
                            // only when flags is still exactly 1.
                            flags = 1;
                        }

                        if(flags==1) {
                            Object wid = as.getAttribute("mso-width-alt");
                            if(wid!=null) {
                                // mso-width-alt is divided by 32. For example, 2048 gives 64. A
                                // result of 0 falls back to the sentinel width.
                                w = Integer.parseInt(wid.toString()) / 32;
                                if(w==0) {
                                    w = columnIndex2;
                                }
                                flags |= 2;
                            }
                        }

                        // find the width in the attributes
                        s = (String)as.getAttribute("width");
                        if(s!=null) {
                            end = s.indexOf("pt");
                            if(end>0) {
                                // A point width is converted to pixels and rounded half up. For
                                // example, 48pt at 96 dpi becomes 64 pixels.
                                w = (int)(Precision.toPixels(NumberParser.toDouble(s.substring(0, end), columnIndex2)) + 0.5);
                            } else {
                                w = NumberParser.toInt(s, columnIndex2);
                            }
                            flags |= 2;
                        }

            // get the outline information
            s = (String)as.getAttribute("mso-outline-level");
            if (s != null && s.length() > 0) {
                level = Integer.parseInt(s);
                if(level>0) {
                    end = col + len;
                    for(int item=col; item<end; item++) {
                        // Every column in the range col to col+len-1 gets the outline level, and
                        // any positive level sets hasLeftBorder.
                        OutlineController.setColFlag(item, level);
                    }
                    hasLeftBorder = true;
                }
            }
        }

        // no width given, look it up in the class style
            if(w==columnIndex2) {
            	body = div.attributeValue(HTML_CLASS_TAG, true);
            	if(body!=null) {
            		s = "." + body.toLowerCase();
            		Style style = (Style)cssStyles.get(s);
            		if(style!=null) {
            			s = (String)style.getAttribute(HTML_WIDTH_TAG);
            			if(s==null) {
            				// The ";width" key is tried as a second lookup for class styles that
            				// were stored with a leading separator.
            				s = (String)style.getAttribute(";"+HTML_WIDTH_TAG);
            			}
            			if(s!=null) {
            				end = s.indexOf("pt");
            				int px = s.indexOf("px");
            				if(end>0) {
            					w = (int)(Precision.toPixels(NumberParser.toDouble(s.substring(0, end), columnIndex2)) + 0.5);
            				} else if(px>0) {
                            double dwidth = NumberParser.toDouble(s.substring(0, px), columnIndex2);
                            // A px value is rounded half up, so 12.6px gives 13. An unparsable px
                            // value takes columnIndex2, and an explicit 0px gives a width of 0.
                            if(dwidth != 0.0) {
                                w = (int)(dwidth + 0.5);
                            } else {
            					w = 0;
            				}
            				} else {
                            w = NumberParser.toInt(s, columnIndex2);
            				}
            				flags |= 2;
            			}
            		}
            	}
        	}
        }
        int key = NO_STYLE;
            body = div.attributeValue(HTML_CLASS_TAG, true);

            if(body!=null) {
            	key = styleIndex(body);
            }
        if(flags==1) {
            if(fontCache==null) {
                fontCache = new IntList();
            }
            end = col + len;
            for(int i=col; i<end; i++) {
                fontCache.add(i);
            }
        }

        // The node is disposed here, so the element must not be used after this point.
        e.dispose();
        // In compat mode an unclassed column only advances col. No border cell is written for it.
        if (compatMode && key < 0) {
                col += len;
            return;
            }

        // One pooled cell that carries the width, the flags, the outline level and the menu font
        // colour is filled across the whole spanned range. The cell's style key is taken from the
        // column's class.
        CellData cd = CellPool.findAndCreateCell(CellPool.createBorderCell(w, flags, level,
                UIConstants.MENU_FONTCOLOR.getRGB()), key);

        cellFormatter.fillColumn(col, col+len-1, cd);
        col += len;
    }
}
