package app.bridge;

import app.attrs.BitMaskUtil;
import app.text.attrs.FontAttributes;
import app.api.attr.LayoutAttributes;
import app.api.attr.NumberingAttributes;
import app.api.attr.ParagraphAttributes;
import app.api.attr.TextStyleInfo;
import app.api.data.FieldData;
import app.api.graphics.ShapeHandle;
import app.api.graphics.ShapeSelection;
import app.api.graphics.SolidObjectList;
import app.api.text.BulletFormat;
import engine.text.model.CellRangeModel;
import app.api.text.DrawingItem;
import app.api.text.EditorList;
import tools.word.model.Host;
import app.api.text.ItemView;
import app.api.text.ListLevel;
import app.bridge.PageRangeInfo;
import app.api.text.PageSection;
import app.api.model.PageSetupModel;
import app.api.text.ParagraphCollection;
import app.api.doc.Revisions;
import app.api.text.SelectionArea;
import engine.text.model.SelectionHost;
import app.api.text.SelectionPart;
import app.bridge.Session2;
import app.api.control.ColumnLayout;
import app.api.text.SortOptions;
import app.api.text.Story;
import app.api.text.StyleCollection;
import app.api.text.TableLayout;
import app.api.text.TableSource;
import app.api.text.TextStyle;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.chart.style2.BorderData;
import app.chart.style2.CharacterStyle;
import app.chart.style2.ParagraphStyle;
import app.clipboard.ShapeObject;
import app.dialog.numbering.BorderDialogHelper;
import app.dialog.numbering.NumberingHelper;
import app.doc.caret.Caret;
import app.geom.render.Bounds;
import app.doc.layout.DocumentHelper2;
import app.doc.model.DocumentModel;
import app.doc.model.StyledDocument;
import app.doc.model.TextRun;
import app.doc.objects.BorderUtil;
import app.fields.CharInfo;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.mark.BookmarkManager;
import app.edit.input.EditController;
import app.editor.input.EditorCommandHandler;
import app.editor.input.FormatController;
import app.editor.input.ParagraphNavigator;
import app.editor.input.SelectionUtil;
import app.find.FindService;
import app.layout.align.BorderApplier;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.sheet.edit3.CellRangeModelHelper;
import app.sheet.edit3.TableTextConverter;
import app.sheet.edit5.ShapeTextOps;
import app.sheet.ops.SelectionRange;
import app.sheet.ops.SheetSelection;
import app.sheet.ops.TableView;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.CellLookup;
import app.style2.RangeOps;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.styles.StyleSheet;
import app.text.edit.TextEditorUtils;
import app.text.layout3.Anchor;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.LayoutUtils;
import app.text.layout3.RangeInfoProvider;
import text.lookup.ShortPairTable;
import app.text.run.CharStyle;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.writer.crossref.CaptionUtil;
import g.a9.e.fieldformat.FieldHandler;
import emo.commonkit.font.FontUtils;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import app.fields.FieldManager;

public class TextRange3 implements Host {

   private SelectionHost attrs;

   private long[] rangeData;

   private int startIndex;

   private int endIndex;

   TextEditor editor;

   long[] segments;

   private EditorList selectionState;

   private FieldManager cache;

   private ParagraphCollection paragraphs;

   private StyleCollection stylePane;

   private Revisions cachedFrame;

   private BulletFormat cachedSet;

   private final int zeroIndex = 0;

   private final int noIndex = -1;

   private int stateFlag = 0;

   private boolean showAll;

   private boolean selectedFlag;

   private ShapeSelection renderer;

   public TextRange3(TextEditor textEditor, long startPos, long endPos) {
      this.editor = textEditor;
      TableHelper.getTableAt(startPos, textEditor.getDocument());
      TableHelper.getTableAt(endPos, textEditor.getDocument());

      if (startPos == Long.MIN_VALUE && endPos == Long.MIN_VALUE) {
         this.stateFlag = -1;
      } else {
         segments = CellRangeModelHelper.expandRange(textEditor, startPos, endPos);
         long[] rawData = new long[segments.length + 2];
         rawData[0] = (long) (segments.length / 2);
         System.arraycopy(segments, 0, rawData, 2, segments.length);
         this.rangeData = this.toInternal(rawData);

         this.startIndex = (int) this.rangeData[2];
         this.endIndex = (int) this.rangeData[3];
      }
      this.attrs = ((TableView) this.createTableView()).getView();
   }

   public TextRange3(TextEditor textEditor, long[] rawRanges) {
      this.editor = textEditor;
      this.rangeData = this.toInternal(rawRanges);
      long rangeCount = rawRanges[0];
      this.startIndex = (int) this.rangeData[2];
      this.endIndex = (int) this.rangeData[(int) (rangeCount * 2L + 1L)];
      this.attrs = ((TableView) this.createTableView()).getView();
   }

   public TextRange3(TextEditor textEditor, SelectionHost selection, long startPos, long endPos) {
      this.editor = textEditor;
      this.attrs = selection;
      long[] rawData = new long[4];
      rawData[0] = 1L;
      rawData[2] = startPos;
      rawData[3] = endPos;
      this.rangeData = this.toInternal(rawData);
      this.startIndex = (int) this.rangeData[2];
      this.endIndex = (int) this.rangeData[3];

   }

   public TextRange3(TextEditor textEditor, long startPos, long endPos, boolean flag) {
      this.editor = textEditor;
      if (startPos == Long.MIN_VALUE && endPos == Long.MIN_VALUE) {
         this.stateFlag = -1;
      } else {
         long[] rawData = new long[4];
         rawData[0] = 1L;
         rawData[2] = startPos;
         rawData[3] = endPos;
         this.rangeData = this.toInternal(rawData);
         this.startIndex = (int) this.rangeData[2];
         this.endIndex = (int) this.rangeData[3];
      }
      this.attrs = ((TableView) this.createTableView()).getView();
   }

   /**
    * 获取编辑器
    */
   @Override
   public TextEditor getEditor() {
      return this.editor;
   }

   @Override
   public int getStateFlag() {
      return this.stateFlag;
   }

   /**
    * 设置属性集
    */
   public void setAttrs(SelectionHost selection) {
      this.attrs = selection;
   }

   /**
    * 验证数据有效性并初始化默认值
    */
   private boolean ensureValid(long[] dataArr) {
      // 状态为 -1 时使用从 0 到文档末尾的范围
      if (this.stateFlag == -1) {
         long[] rawData = new long[4];
         rawData[0] = 1L;
         rawData[3] = this.editor.getDocument().getAreaEnd(0L);
         this.rangeData = this.toInternal(rawData);
         dataArr = this.rangeData;
         this.startIndex = (int) dataArr[2];
         this.endIndex = (int) dataArr[3];
      }

      // 检查数据长度是否匹配
      long rangeCount = dataArr[0];
      if (dataArr.length >= rangeCount * 2L + 2L) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   public FieldManager getFieldManager() {
      if (this.cache == null) {
         this.cache = new FieldManager(this.editor, this);
      }
      return this.cache;
   }

   @Override
   public void setRangeFlags() {
      if (this.ensureValid(this.rangeData)) {
         long[] convertedRanges = this.toExternal(this.rangeData);
         DocumentActions.setRangeFlagsArray(this.editor, convertedRanges);
      }
   }

   @Override
   public void setRangeMarks() {
      if (this.ensureValid(this.rangeData)) {
         this.editor.mainControl.getClipBoard().clear(this.editor.mainControl);
         long[] convertedRanges = this.toExternal(this.rangeData);
         DocumentActions.setRangeMarksArray(this.editor, convertedRanges);
      }
   }

   public void deleteRange() {
      if (this.ensureValid(this.rangeData)) {
         this.toExternal(this.rangeData);
         DocumentActions.undoLast(this.editor);
      }
   }

   @Override
   public void pasteFromClipboard() {
      if (this.ensureValid(this.rangeData)) {
         long[] convertedRanges = this.toExternal(this.rangeData);
         DocumentActions.pasteClipboard(this.editor, convertedRanges);
      }
   }

   @Override
   public void pasteSpecial(int type) {
      if (this.ensureValid(this.rangeData)) {
         long[] convertedRanges = (long[]) null;
         DocumentActions.pasteClipboardSpecial(this.editor, convertedRanges, type);
      }
   }

   @Override
   public void clearRange() {
      if (this.ensureValid(this.rangeData)) {
         if (BitMaskUtil.getTypeBits(this.rangeData[2]) != 5764607523034234880L) {
            this.editor.getShapeMediator().deSelectAll(true);
         }
         long[] convertedRanges = this.toExternal(this.rangeData);
         if (convertedRanges != null && convertedRanges[0] > 0L) {
            long endPos = convertedRanges[3];
            DocumentModel doc = this.editor.getDocument();
            if (EditorHelper.getCellAlignment(doc) != 0 && SelectionUtil.isWholeParagraph(doc, convertedRanges[2], endPos) && convertedRanges[2] != endPos && doc.getParagraphElement(endPos - 1L).getEnd(doc) == endPos && !TableHelper.isRowEnd(endPos, doc) && !TableHelper.isCellEnd(endPos - 1L, doc)) {
               int paragraphType = doc.getEditor().getParagraphType(doc.getParagraphElement(endPos - 1L).getCellRef());
               if (paragraphType != -48 && paragraphType != 1) {
                  convertedRanges[3] = endPos - 1L;
               }
            }
         }
         this.editor.getActionHandler().deleteRanges(this.editor, convertedRanges);
      }
   }

   @Override
   public void lockRange() {
      if (this.ensureValid(this.rangeData)) {
         long[] convertedRanges = this.toExternal(this.rangeData);
         DocumentActions.lockArray(this.editor, convertedRanges);
      }
   }

   @Override
   public void toggleRange() {
      if (this.ensureValid(this.rangeData)) {
         long[] convertedRanges = this.toExternal(this.rangeData);
         DocumentActions.toggleArray(this.editor, convertedRanges);
      }
   }

   @Override
   public FontAttributes getBorderAttrs() {
      return this.ensureValid(this.rangeData) ? DocumentActions.getBorderRange(this.editor, this.getStart(), this.getEnd()) : new CharacterStyle();
   }

   @Override
   public FontAttributes getBorderStart() {
      if (this.ensureValid(this.rangeData)) {
         WpDocument doc = (WpDocument) this.editor.getDocument();
         long startPos = doc.getLayoutCache().getPosition((int) this.rangeData[2]);
         long endPos = doc.getLayoutCache().getPosition((int) this.rangeData[3]);
         return DocumentActions.getBorderRange(this.editor, startPos, endPos);
      } else {
         return new CharacterStyle();
      }
   }

   @Override
   public FontAttributes getBorderEnd() {
      if (this.ensureValid(this.rangeData)) {
         long startPos = ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition((int) this.rangeData[2]);
         return DocumentActions.getBorderRange(this.editor, startPos, startPos);
      } else {
         return new CharacterStyle();
      }
   }

   @Override
   public void applyBorderAttrs(FontAttributes attrs, boolean apply) {
      if (this.ensureValid(this.rangeData)) {
         long[] convertedRanges = this.toExternal(this.rangeData);
         if (apply) {
            FontAttributes formatCopy = (FontAttributes) ((CharacterStyle) attrs).clone();
            formatCopy.markSet();
            DocumentActions.applyBorderArray(this.editor, convertedRanges, formatCopy, apply);
         } else {
            DocumentActions.applyBorderArray(this.editor, convertedRanges, attrs, apply);
         }
      }
   }

   /**
    * The character attributes of the range as the macro Font object reads them; the effects keep
    * their three states (off, on over part of the range, on).
    */
   @Override
   public tools.text.attr.FontAttributes getFontAttribute() {
      FontAttributes chars = this.getBorderAttrs();
      tools.text.attr.FontAttributes font = new tools.text.attr.FontAttributes();
      font.setFontName(chars.getLatinFontValue());
      font.setComplexFontName(chars.getComplexFontValue());
      font.setFontSize((float) chars.getFontSizeValue());
      font.setFontStyle(chars.getFontStyleInt() < 0 ? tools.text.attr.FontAttributes.PLAIN : chars.getFontStyleInt());
      font.setColor(chars.getForegroundValue());
      font.setUnderlineType(chars.getUnderlineTypeValue());
      font.setOutline(chars.getOutlineMode() == tools.text.attr.FontAttributes.ON);
      font.setShadow(chars.getFontShadowMode() == tools.text.attr.FontAttributes.ON);
      font.setStrikethrough(chars.getStrikeThroughMode() == tools.text.attr.FontAttributes.ON);
      font.setSubscript(chars.getSubScriptMode() == tools.text.attr.FontAttributes.ON);
      font.setSuperscript(chars.getSuperScriptMode() == tools.text.attr.FontAttributes.ON);
      return font;
   }

   /**
    * Applies the macro Font object's attributes to the range's text: the names and size it holds,
    * the style and colour where it marks them modified, and the effects that are not mixed.
    */
   @Override
   public void setFontAttribute(tools.text.attr.FontAttributes font, boolean replace) {
      if (font == null) {
         return;
      }
      FontAttributes chars = new CharacterStyle();
      if (font.getFontName() != null) {
         chars.setFontName(font.getFontName());
      }
      if (font.getComplexFontName() != null) {
         chars.applyComplexFontName(font.getComplexFontName());
      }
      if (font.getFontSize() > 0.0F) {
         chars.applyFontSize(font.getFontSize());
      }
      if (font.isBoldModified() || font.isItalicModified()) {
         chars.setFontStyleInt(font.getFontStyle());
      }
      if (font.isColorModified()) {
         chars.applyForeground(font.getIndexedColor() != null ? font.getIndexedColor() : font.getColor());
      }
      chars.applyUnderlineType(font.getUnderlineType());
      if (font.getOutline() != tools.text.attr.FontAttributes.MIXED) {
         chars.setOutlineMode(font.getOutline() == tools.text.attr.FontAttributes.ON);
      }
      if (font.getShadow() != tools.text.attr.FontAttributes.MIXED) {
         chars.setFontShadowMode(font.getShadow() == tools.text.attr.FontAttributes.ON);
      }
      if (font.getStrikethrough() != tools.text.attr.FontAttributes.MIXED) {
         chars.setStrikeThroughMode(font.getStrikethrough() == tools.text.attr.FontAttributes.ON);
      }
      if (font.getSubscript() == tools.text.attr.FontAttributes.ON) {
         chars.setSubScriptMode(true);
      } else if (font.getSuperscript() == tools.text.attr.FontAttributes.ON) {
         chars.setSuperScriptMode(true);
      } else if (font.getSubscript() == tools.text.attr.FontAttributes.OFF && font.getSuperscript() == tools.text.attr.FontAttributes.OFF) {
         chars.setSubScriptMode(false);
         chars.setSuperScriptMode(false);
      }
      this.applyBorderAttrs(chars, replace);
   }

   @Override
   public ParagraphAttributes getFrameAttrs() {
      this.ensureValid(this.rangeData);
      return DocumentActions.getFrameRange(this.editor, this.getStart(), this.getEnd());
   }

   @Override
   public void setFrameAttrs(ParagraphAttributes attrs, boolean flag) {
      this.ensureValid(this.rangeData);
      long[] rawData = new long[4];
      rawData[0] = 1L;
      rawData[2] = this.getStart();
      rawData[3] = this.getEnd();
      TextEditorUtils.applyParagraphAttributes(this.editor, rawData, (ParagraphStyle) attrs, flag);
   }

   @Override
   public void replaceWithText(String text, FontAttributes charFormat) {
      if (this.ensureValid(this.rangeData)) {
         WpDocument doc = (WpDocument) this.editor.getDocument();
         String safeText = DocumentActions.normalizeNewlines(text);
         long endPos = doc.getLayoutCache().getPosition((int) this.rangeData[3]);
         long startPos = doc.getLayoutCache().getPosition((int) this.rangeData[2]);
         this.editor.getCaret().setPosition(startPos);
         if (endPos != startPos) {
            endPos = this.adjustPosition(endPos);
         }
         DocumentActions.insertTextAt(this.editor, endPos, safeText, charFormat);
         this.moveCursor(startPos, endPos, (long) safeText.length(), doc);
      }
   }

   /**
    * 在范围内插入文本
    */
   @Override
   public void insertText(String html, FontAttributes charFormat) {
      if (this.ensureValid(this.rangeData)) {
         WpDocument doc = (WpDocument) this.editor.getDocument();
         String safeText = DocumentActions.normalizeNewlines(html);
         long startPos = doc.getLayoutCache().getPosition((int) this.rangeData[2]);
         long endPos = doc.getLayoutCache().getPosition((int) this.rangeData[3]);
         DocumentActions.insertTextAt(this.editor, startPos, safeText, charFormat);
         this.moveCursor(startPos, endPos, (long) safeText.length(), doc);
      }
   }

   @Override
   public void insertPlainText(String html) {
      this.ensureValid(this.rangeData);
      String safeText = DocumentActions.normalizeNewlines(html);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      doc.getLayoutCache().getPosition(this.startIndex);
      doc.getLayoutCache().getPosition(this.endIndex);
      MarkManager markMgr = (MarkManager) doc.getHandler(0);
      if (safeText != null && safeText.length() > 0) {
         this.editor.beginEdit();
         this.insertText(safeText, (FontAttributes) null);
         long startPos = doc.getLayoutCache().getPosition(this.startIndex);
         long endPos = startPos + (long) safeText.length();
         markMgr.markRange(startPos, endPos);
         this.editor.endEdit();
         this.editor.getCaret().setPosition(endPos);
      }
   }

   @Override
   public void insertPlainTextAtEnd(String html) {
      this.ensureValid(this.rangeData);
      String safeText = DocumentActions.normalizeNewlines(html);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      MarkManager markMgr = (MarkManager) doc.getHandler(0);
      if (safeText != null && safeText.length() > 0) {
         this.editor.beginEdit();
         long startPos = this.adjustPosition(endPos);
         this.replaceWithText(safeText, (FontAttributes) null);
         endPos = doc.getLayoutCache().getPosition(this.endIndex);
         markMgr.markRange(startPos, endPos);
         this.editor.endEdit();
         this.editor.getCaret().setPosition(endPos);
      }
   }

   /**
    * 获取纯文本内容
    */
   @Override
   public String getPlainText() {
      if (this.editor.mainControl.getDebugger().isEnabled()) {
         StringBuffer bufferPlain = new StringBuffer();
         if (this.ensureValid(this.rangeData)) {
            for (int rangeIndex = 0; rangeIndex < this.rangeData[0]; ++rangeIndex) {
               int index = 2 * rangeIndex + 2;
               WpDocument doc = (WpDocument) this.editor.getDocument();
               long rangeStart = doc.getLayoutCache().getPosition((int) this.rangeData[index]);
               long rangeEnd = doc.getLayoutCache().getPosition((int) this.rangeData[index + 1]);
               boolean appended = false;
               if (TableHelper.hasTableInRange(doc, rangeStart, rangeEnd) || TableHelper.intersectsTable(doc, rangeStart, rangeEnd)) {
                  ShapeNode[] tables = TableHelper.getTablesInRange(doc, rangeStart, rangeEnd);
                  if (tables != null && tables.length > 0) {
                     ShapeNode[] parents = new ShapeNode[tables.length];
                     int count = tables.length;

                     for (int i = 0; i < count; ++i) {
                        ShapeNode table = tables[i];
                        if (table != null) {
                           long start = table.getStart();
                           long end = table.getEnd();
                           if (start >= rangeStart && end <= rangeEnd) {
                              parents[i] = (ShapeNode) table.getParentNode();
                           }
                        }
                     }

                     // 父表格也在列表中时去掉其子表格
                     for (int i = 0; i < count; ++i) {
                        ShapeNode parent = parents[i];
                        if (parent != null) {
                           for (int j = 0; j < count; ++j) {
                              if (tables[j] == parent) {
                                 tables[i] = null;
                              }
                           }
                        }
                     }
                  }

                  if ((tables != null && tables.length != 0 && tables[0] != null
                        || !TableHelper.coversTable(rangeStart, rangeEnd, doc) && !BorderResolver.spansBoundary(doc, rangeStart, rangeEnd))
                        && TableHelper.intersectsTable(doc, rangeStart, rangeEnd)) {
                     boolean hasFirst = false;
                     boolean hasLast = false;
                     ShapeNode first = TableHelper.getTableAt(TableHelper.getFirstTablePosition(doc, rangeStart, rangeEnd), doc);
                     ShapeNode last = TableHelper.getTableAt(rangeEnd, doc);
                     if (tables != null && tables.length > 0) {
                        int count = tables.length;

                        for (int i = 0; i < count; ++i) {
                           if (first != null && tables[i] == first) {
                              hasFirst = true;
                           }

                           if (last != null && tables[i] == last) {
                              hasLast = true;
                           }
                        }

                        if (!hasFirst && first != null) {
                           ShapeNode[] grown = new ShapeNode[tables.length + 1];
                           System.arraycopy(tables, 0, grown, 1, tables.length);
                           grown[0] = first;
                           tables = grown;
                        }

                        if (!hasLast && last != null) {
                           ShapeNode[] grown = new ShapeNode[tables.length + 1];
                           System.arraycopy(tables, 0, grown, 0, tables.length);
                           grown[tables.length] = last;
                           tables = grown;
                        }
                     } else {
                        tables = new ShapeNode[1];
                        tables[0] = first;
                     }
                  }

                  for (int i = 0; i < tables.length; ++i) {
                     if (tables[i] != null) {
                        long frameStart = tables[i].getStart();
                        long frameEnd = tables[i].getEnd();
                        String strTmp;
                        if (frameStart > rangeStart) {
                           if (this.isShowAll()) {
                              strTmp = doc.getString(rangeStart, rangeEnd - rangeStart);
                           } else {
                              strTmp = RangeOps.getVisibleText(this.editor.getDocument(), rangeStart, frameStart - rangeStart);
                           }

                           bufferPlain.append(strTmp == null ? "" : strTmp);
                           if (this.isShowAll()) {
                              rangeStart = rangeEnd;
                           } else {
                              rangeStart = frameStart;
                           }

                           appended = true;
                        }

                        ShapeNode holder = tables[i];
                        int rowCount = holder.getRowCount();

                        for (int j = 0; j < rowCount; ++j) {
                           ContainerNode row = holder.getRowAt(j);
                           if (row.getEnd() <= rangeEnd && row.getStart() >= rangeStart) {
                              ArrayList cells = row.getItems();
                              int size = cells.size();

                              for (int k = 0; k < size; ++k) {
                                 PageLayout cell = (PageLayout) cells.get(k);
                                 if (cell != null) {
                                    long segStart = cell.getStart();
                                    long segEnd = cell.getEnd();
                                    if (this.isShowAll()) {
                                       strTmp = doc.getString(segStart, segEnd - segStart);
                                    } else {
                                       strTmp = RangeOps.getVisibleText(this.editor.getDocument(), segStart, segEnd - segStart);
                                    }

                                    String cellText = strTmp == null ? "" : strTmp;
                                    bufferPlain.append(cellText);
                                    if (!cellText.endsWith("\n")) {
                                       bufferPlain.append("\n");
                                    }

                                    bufferPlain.append("\u0007");
                                    appended = true;
                                 }
                              }

                              rangeStart = row.getEnd();
                           }
                        }

                        if (frameEnd < rangeEnd) {
                           if (i + 1 < tables.length && tables[i + 1] != null) {
                              ShapeNode next = tables[i + 1];
                              long nextStart = next.getStart();
                              next.getEnd();
                              if (this.isShowAll()) {
                                 strTmp = doc.getString(rangeStart, rangeEnd - rangeStart);
                              } else {
                                 strTmp = RangeOps.getVisibleText(this.editor.getDocument(), rangeStart, nextStart - rangeStart);
                              }

                              bufferPlain.append(strTmp == null ? "" : strTmp);
                              rangeStart = nextStart;
                              appended = true;
                              continue;
                           }

                           if (this.isShowAll()) {
                              strTmp = doc.getString(rangeStart, rangeEnd - rangeStart);
                           } else {
                              strTmp = RangeOps.getVisibleText(this.editor.getDocument(), rangeStart, rangeEnd - rangeStart);
                           }

                           bufferPlain.append(strTmp == null ? "" : strTmp);
                           rangeStart = frameEnd;
                           appended = true;
                        }
                     }
                  }

                  if (!appended) {
                     String strTmp;
                     if (this.isShowAll()) {
                        strTmp = doc.getString(rangeStart, rangeEnd - rangeStart);
                     } else {
                        strTmp = RangeOps.getVisibleText(this.editor.getDocument(), rangeStart, rangeEnd - rangeStart);
                     }

                     bufferPlain.append(strTmp == null ? "" : strTmp);
                  }
               } else {
                  String strTmp;
                  if (this.isShowAll()) {
                     strTmp = doc.getString(rangeStart, rangeEnd - rangeStart);
                  } else {
                     strTmp = RangeOps.getVisibleText(this.editor.getDocument(), rangeStart, rangeEnd - rangeStart);
                  }

                  bufferPlain.append(strTmp == null ? "" : strTmp);
               }
            }

            return bufferPlain.toString();
         }

         return "";
      } else {
         StringBuffer bufferPlain = new StringBuffer();
         if (this.ensureValid(this.rangeData)) {
            for (int i = 0; i < this.rangeData[0]; ++i) {
               int startIdx = 2 * i + 2;
               WpDocument doc = (WpDocument) this.editor.getDocument();
               long startPos = doc.getLayoutCache().getPosition((int) this.rangeData[startIdx]);
               long endPos = doc.getLayoutCache().getPosition((int) this.rangeData[startIdx + 1]);
               String strTmp;
               if (this.isShowAll()) {
                  strTmp = doc.getString(startPos, endPos - startPos);
               } else {
                  strTmp = RangeOps.getVisibleText(this.editor.getDocument(), startPos, endPos - startPos);
               }

               bufferPlain.append(strTmp == null ? "" : strTmp);
            }

            return bufferPlain.toString();
         }

         return "";
      }
   }

   public String getText() {
      if (this.editor.mainControl.getDebugger().isEnabled()) {
         this.editor.mainControl.getDebugger().log("WTextRange::getText2()::isShowAllText=" + this.isShowAll(), 2);

         StringBuffer buffer = new StringBuffer();
         if (this.ensureValid(this.rangeData)) {
            for (int i = 0; i < this.rangeData[0]; i++) {
               int startIdx = 2 * i + 2;
               WpDocument doc = (WpDocument) this.editor.getDocument();
               long startPos = doc.getLayoutCache().getPosition((int) this.rangeData[startIdx]);
               long endPos = doc.getLayoutCache().getPosition((int) this.rangeData[startIdx + 1]);
               if (TableHelper.hasTableInRange(doc, startPos, endPos)) {
                  buffer.append(this.getNestedText(doc, startPos, endPos));
               } else if (TableHelper.isInTable(doc, startPos, endPos)) {
                  buffer.append(this.getPlainSegment(doc, startPos, endPos));
               } else {
                  buffer.append(this.getSegmentText(doc, startPos, endPos));
               }
            }

            return buffer.toString();
         }

         return "";
      } else {
         StringBuffer bufferPlain = new StringBuffer();
         if (this.ensureValid(this.rangeData)) {
            for (int i = 0; i < this.rangeData[0]; ++i) {
               int index = 2 * i + 2;
               WpDocument doc = (WpDocument) this.editor.getDocument();
               long startPos = doc.getLayoutCache().getPosition((int) this.rangeData[index]);
               long endPos = doc.getLayoutCache().getPosition((int) this.rangeData[index + 1]);
               String strTmp;
               if (this.isShowAll()) {
                  strTmp = doc.getString(startPos, endPos - startPos);
               } else {
                  strTmp = RangeOps.getVisibleText(this.editor.getDocument(), startPos, endPos - startPos);
               }

               bufferPlain.append(strTmp == null ? "" : strTmp);
            }

            return bufferPlain.toString();
         }

         return "";
      }
   }

   private String getPlainSegment(WpDocument doc, long start, long end) {
      ShapeNode node = TableHelper.getTableAt(start, doc);
      if (node != null) {
         String segText;
         int rowCount = node.getRowCount();

         for (int i = 0; i < rowCount; i++) {
            ArrayList cells = node.getRowAt(i).getItems();
            int size = cells.size();

            for (int j = 0; j < size; j++) {
               PageLayout cell = (PageLayout) cells.get(j);
               if (cell != null) {
                  long segStart = cell.getStart();
                  long segEnd = cell.getEnd();

                  if (segStart == start && segEnd == end) {
                     segText = this.getSegmentText(doc, segStart, segEnd);
                     segText = segText + "\u0007";
                     return segText;
                  }
               }
            }
         }
      }

      return this.getSegmentText(doc, start, end);
   }

   private String getNestedText(WpDocument doc, long start, long end) {
      ArrayList contents = new ArrayList<>(0);
      long cursor = start;
      long nextStart = this.findMinStart(doc, start, end);
      String segment = null;

      while (nextStart != -1L) {
         segment = this.getSegmentText(doc, cursor, nextStart);
         if (!"".equals(segment)) {
            contents.add(segment);
         }

         ShapeNode table = this.findCoveringNode(doc, nextStart, end);
         if (table != null) {
            segment = this.getChildrenText(doc, table);
            if (!"".equals(segment)) {
               contents.add(segment);
            }

            cursor = table.getEnd();
            if (TableHelper.hasTableInRange(doc, cursor, end)) {
               nextStart = this.findMinStart(doc, cursor, end);
            } else {
               nextStart = -1L;
            }
         }
      }

      if (nextStart == -1L) {
         segment = this.getSegmentText(doc, cursor, end);
         if (!"".equals(segment)) {
            contents.add(segment);
         }
      }

      String result = "";
      int size = contents.size();

      for (int i = 0; i < size; ++i) {
         result = result + (String) contents.get(i);
      }

      contents.clear();
      return result;
   }

   private ShapeNode findCoveringNode(DocumentModel doc, long start, long end) {
      if (start >= 0L && end >= 0L) {
         ShapeNode[] tables = TableHelper.getTablesInRange(doc, start, end);
         int length = tables.length;
         ArrayList tmp = new ArrayList<>(0);

         for (int i = 0; i < length; ++i) {
            ShapeNode table = tables[i];
            if (table != null) {
               tmp.add(table);
            }
         }

         tables = (ShapeNode[]) tmp.toArray(new ShapeNode[tmp.size()]);
         if (tables == null) {
            return null;
         } else {
            length = tables.length;
            if (length < 1) {
               return null;
            } else if (length == 1) {
               return tables[0];
            } else {
               ShapeNode current = TableHelper.getTableAt(this.findMinStart(doc, start, end), doc);
               if (current != null) {
                  for (; current.getParentNode() != null; current = (ShapeNode) current.getParentNode()) {
                     ShapeNode parent = (ShapeNode) current.getParentNode();
                     long parentStart = parent.getStart();
                     long parentEnd = parent.getEnd();
                     if (parentStart < start && parentEnd > end) {
                        return current;
                     }

                     if (parentStart < start || parentEnd > end) {
                        break;
                     }
                  }
               }

               tmp.clear();
               return current;
            }
         }
      } else {
         return null;
      }
   }

   private String getChildrenText(WpDocument doc, ShapeNode table) {
      String result = "";
      int rowCount = table.getRowCount();

      for (int i = 0; i < rowCount; ++i) {
         ArrayList cells = table.getRowAt(i).getItems();
         int size = cells.size();

         for (int j = 0; j < size; ++j) {
            PageLayout cell = (PageLayout) cells.get(j);
            if (cell != null) {
               long segStart = cell.getStart();
               long segEnd = cell.getEnd();
               String segment;
               if (TableHelper.hasTableInRange(doc, segStart, segEnd)) {
                  segment = this.getNestedText(doc, segStart, segEnd);
               } else {
                  segment = this.getSegmentText(doc, segStart, segEnd);
               }

               if (!segment.endsWith("\n")) {
                  segment = segment + "\n";
               }

               String cellText = segment + "\u0007";
               result = result + cellText;
            }
         }
      }

      return result;
   }

   private String getSegmentText(WpDocument doc, long start, long end) {
      if (this.isShowAll() && this.isHiddenRange(this.getTextEditor(), start, end - start)) {
         return "";
      } else {
         String segment;
         if (this.isShowAll()) {
            segment = doc.getString(start, end - start);
         } else {
            segment = RangeOps.getVisibleText(this.editor.getDocument(), start, end - start);
         }

         return segment == null ? "" : segment;
      }
   }

   private boolean isHiddenRange(TextEditor editorInstance, long offset, long length) {
      boolean result = false;
      DocumentModel model = editorInstance.getDocument();
      CellFormat manager = model.getEditor();
      CharStyle style = new CharStyle();
      manager.initCharStyle((StyledDocument) model, style);
      style.effects.documentKey = model.getDocumentKey();
      TextRun run = model.getLeafElement(offset);
      if (manager.isHidden(run)) {
         result = ((AttrStyleManager) manager).isHidden(run, model.getParagraphElement(offset), style, true);
      }

      return result;
   }

   private long findMinStart(DocumentModel doc, long startPos, long endPos) {
      if (startPos >= 0L && endPos >= 0L) {
         ShapeNode[] frameArray = TableHelper.getTablesInRange(doc, startPos, endPos);
         int frameCount = frameArray.length;
         ArrayList tmp = new ArrayList<>(0);

         for (int i = 0; i < frameCount; i++) {
            ShapeNode startNode = frameArray[i];
            if (startNode != null) {
               tmp.add(startNode);
            }
         }

         frameArray = (ShapeNode[]) tmp.toArray(new ShapeNode[tmp.size()]);
         if (frameArray == null) {
            return -1L;
         } else {
            frameCount = frameArray.length;
            if (frameCount < 1) {
               return -1L;
            } else {
               long minStart = frameArray[0].getStart();

               for (int i = 0; i < frameCount; i++) {
                  ShapeNode startNode = frameArray[i];
                  if (startNode != null) {
                     minStart = Math.min(minStart, startNode.getStart());
                  }
               }

               tmp.clear();
               return minStart;
            }
         }
      } else {
         return -1L;
      }
   }

   @Override
   public void setText(String text) {
      this.ensureValid(this.rangeData);
      this.editor.beginEdit();
      long start = this.getStart();
      long end = this.getEnd();
      this.getBorderAt(0L);
      FontAttributes charFormat;
      if (start != end) {
         charFormat = this.getBorderAttrs();
      } else {
         charFormat = DocumentActions.getCharStyle(this.editor, start);
      }

      this.clearRange();
      this.insertText(text, charFormat);
      this.editor.endEdit("键入");
   }

   @Override
   public void setTextWithStyle(String text, FontAttributes charFormat) {
      this.clearRange();
      this.replaceWithText(text, charFormat);
   }

   @Override
   public void clearLayout() {
      if (this.ensureValid(this.rangeData)) {
         long[] convertedRanges = this.toExternal(this.rangeData);
         DocumentActions.clearLayoutArray(this.editor, convertedRanges);
         DocumentActions.resetLayoutArray(this.editor, convertedRanges);
      }
   }

   @Override
   public void setLevel(int level) {
      if (this.ensureValid(this.rangeData)) {
         long[] convertedRanges = this.toExternal(this.rangeData);
         DocumentActions.setLevelArray(this.editor, convertedRanges, level);
      }
   }

   @Override
   public int getMode() {
      return TextEditorUtils.getViewMode(this.editor);
   }

   @Override
   public int getSelectionCode() {
      return TextEditorUtils.getSelectionType(this.editor, this.editor.getSelectionStart(), this.editor.getSelectionEnd());
   }

   @Override
   public void insertLineBreakAtEnd() {
      if (this.ensureValid(this.rangeData)) {
         WpDocument doc = (WpDocument) this.editor.getDocument();
         long startPos = doc.getLayoutCache().getPosition((int) this.rangeData[2]);
         long endPos = this.adjustPosition(doc.getLayoutCache().getPosition((int) this.rangeData[3]));
         FontAttributes charFormat = DocumentActions.getBorderRange(this.editor, endPos, endPos);
         DocumentActions.insertTextAt(this.editor, endPos, "\n", charFormat);
         this.moveCursor(startPos, endPos, 1L, doc);
      }
   }

   @Override
   public void insertLineBreakAtStart() {
      if (this.ensureValid(this.rangeData)) {
         WpDocument doc = (WpDocument) this.editor.getDocument();
         long startPos = doc.getLayoutCache().getPosition((int) this.rangeData[2]);
         long endPos = doc.getLayoutCache().getPosition((int) this.rangeData[3]);
         FontAttributes charFormat = DocumentActions.getBorderRange(this.editor, startPos, startPos);
         DocumentActions.insertTextAt(this.editor, startPos, "\n", charFormat);
         this.moveCursor(startPos, endPos, 1L, doc);
      }
   }

   @Override
   public ShapeHandle insertShapeAtEnd(String text, float top, float left) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = this.adjustPosition(doc.getLayoutCache().getPosition(this.endIndex));
      ShapeHandle shape = DocumentActions.getSolidFill(this.editor, endPos, text, top, left);
      this.moveCursor(startPos, endPos, 1L, doc);
      return shape;
   }

   @Override
   public ShapeHandle insertShape(String text, float top, float left) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      ShapeHandle shape = DocumentActions.getSolidFill(this.editor, startPos, text, top, left);
      this.moveCursor(startPos, endPos, 1L, doc);
      return shape;
   }

   @Override
   public void applyTextFormatAtEnd(String text, float top, float left) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = this.adjustPosition(doc.getLayoutCache().getPosition(this.endIndex));
      DocumentActions.applyTextFormat(this.editor, endPos, text, top, left);
      this.moveCursor(startPos, endPos, 1L, doc);
   }

   @Override
   public void applyTextFormat(String text, float top, float left) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      DocumentActions.applyTextFormat(this.editor, startPos, text, top, left);
      this.moveCursor(startPos, endPos, 1L, doc);
   }

   @Override
   public void applyWordArtAtEnd(String text, float top, float left) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = this.adjustPosition(doc.getLayoutCache().getPosition(this.endIndex));
      DocumentActions.applyWordArt(this.editor, endPos, text, top, left);
      this.moveCursor(startPos, endPos, 1L, doc);
   }

   @Override
   public void applyWordArt(String text, float top, float left) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      DocumentActions.applyWordArt(this.editor, startPos, text, top, left);
      this.moveCursor(startPos, endPos, 1L, doc);
   }

   @Override
   public void insertOutlineAtEnd(String outlineTxt, FontAttributes formatInfo) {
      if (!this.ensureValid(this.rangeData)) {
         return;
      }
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long pos = this.adjustPosition(doc.getLayoutCache().getPosition((int) this.rangeData[3]));
      DocumentActions.insertOutline(this.editor, pos, 0L, outlineTxt, formatInfo);
      this.setEndIndex(doc.getLayoutCache().getPosition((int) this.rangeData[3]));
   }

   @Override
   public void insertOutline(String outlineTxt, FontAttributes formatInfo) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long pos = doc.getLayoutCache().getPosition((int) this.rangeData[2]);
      DocumentActions.insertOutline(this.editor, pos, 0L, outlineTxt, formatInfo);
      this.setStartIndex(doc.getLayoutCache().getPosition((int) this.rangeData[2]));
   }

   @Override
   public void syncSelection() {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      ShapeNode startTable = TableHelper.getTableAt(startPos, this.editor.getDocument());
      ShapeNode endTable = TableHelper.getTableAt(endPos, this.editor.getDocument());
      if (BitMaskUtil.getTypeBits(startPos) == 5764607523034234880L) {
         ShapeHandle shape = DocumentActions.getShapeAt(this.editor, this);
         if (shape != null) {
            shape.select();
         }
      } else {
         this.editor.getShapeMediator().deSelectAll(true);
      }

      if (SwingUtilities.isEventDispatchThread()) {
         if (this.segments != null && startPos != endPos && (!DocumentHelper2.isTableMode(this.editor.getDocument()) || startTable == null || endTable == null)) {
            this.editor.getCaret().setPosition(this.segments[0]);
            this.editor.getCaret().setRanges(this.segments);
         } else {
            this.editor.select(startPos, endPos);
         }
      } else {
         SwingUtilities.invokeLater(new DeferredUpdate(this, startPos, endPos, startTable, endTable));
      }

      this.editor.mainControl.getOptions().update(doc.getAttrTable().getVersion());
   }

   @Override
   public void setCaretSelection() {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      if (BitMaskUtil.getTypeBits(startPos) != 5764607523034234880L) {
         this.editor.getShapeMediator().deSelectAll(true);
      }

      Caret controller = this.editor.getCaret();
      if (controller != null) {
         if (startPos != endPos) {
            controller.setAdjusting(true);
         }

         controller.setCaretPosition(startPos);
         controller.setAdjusting(false);
         if (startPos != endPos) {
            controller.setNotify(false);
            controller.moveCaretPosition(endPos);
            controller.setNotify(true);
         }
      }
   }

   @Override
   public void setSelectionRange(boolean forward) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      if (!this.editor.mainControl.getDebugger().isEnabled() && BitMaskUtil.getTypeBits(startPos) != 5764607523034234880L) {
         this.editor.getShapeMediator().deSelectAll(true);
      }

      DocumentActions.setSelectionRange(this.editor, startPos, endPos, forward);
   }

   @Override
   public TextStyleInfo getCharStyle() {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      SelectionArea selection = this.getRangeSelection();
      SelectionPart start = selection.getFirst();
      SelectionPart end = selection.getLast();
      boolean mode = start == end && (start.getStart() != startPos || end.getEnd() != endPos);
      return DocumentActions.buildCharStyle(this.editor, startPos, endPos, mode ? 0 : 1);
   }

   @Override
   public void applyListStyle(TextStyleInfo formatInfo) {
      if (this.ensureValid(this.rangeData)) {
         long[] convertedRanges = this.toExternal(this.rangeData);
         DocumentActions.applyListArray(this.editor, convertedRanges, formatInfo);
      }
   }

   @Override
   public NumberingAttributes getNumberStyle() {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      return DocumentActions.buildNumberStyle(this.editor, startPos, endPos, 0);
   }

   @Override
   public void applyTableStyle(NumberingAttributes formatInfo) {
      if (!this.ensureValid(this.rangeData)) {
         return;
      }
      long[] convertedRanges = this.toExternal(this.rangeData);
      DocumentActions.applyTableArray(this.editor, convertedRanges, formatInfo);
   }

   @Override
   public void setRangeModeFlag(boolean recalcFlag) {
      if (!this.ensureValid(this.rangeData)) {
         return;
      }
      long[] convertedRanges = this.toExternal(this.rangeData);
      DocumentActions.setRangeModeArray(this.editor, convertedRanges, recalcFlag);
   }

   @Override
   public FieldData getCharProps() {
      this.ensureValid(this.rangeData);
      long startPos = ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition(this.startIndex);
      return DocumentActions.getCharProperties(this.editor, startPos);
   }

   @Override
   public BulletFormat getBulletHelper() {
      this.ensureValid(this.rangeData);
      if (this.cachedSet == null) {
         this.cachedSet = new BulletHelper(this.editor, this);
      }

      return this.cachedSet;
   }

   @Override
   public void exportRange(FieldData properties) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      DocumentActions.exportEio(this.editor, startPos, endPos - startPos, properties);
   }

   @Override
   public void expandSelection() {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      DocumentActions.expandRangeRef(this.editor, startPos, endPos);
   }

   @Override
   public void applyStyleModel(TextStyle dataStyle) {
      this.ensureValid(this.rangeData);
      String styleName = dataStyle.getName();
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      DocumentActions.applyTextStyle(this.editor, startPos, endPos - startPos, styleName);
   }

   @Override
   public void setRangeColor(Color colorStyleLite) {
      if (!this.ensureValid(this.rangeData)) {
         return;
      }
      long[] convertedRanges = this.toExternal(this.rangeData);
      DocumentActions.setRangeColorArray(this.editor, convertedRanges, colorStyleLite);
   }

   @Override
   public Color getRangeColor() {
      if (!this.ensureValid(this.rangeData)) {
         return null;
      } else {
         WpDocument doc = (WpDocument) this.editor.getDocument();
         AttrStyleManager manager = (AttrStyleManager) doc.getEditor();
         long startPos = doc.getLayoutCache().getPosition(this.startIndex);
         return manager.getHighlightColor(this.editor.getDocument().getLeafElement(startPos).getCellRef());
      }
   }

   @Override
   public void clearRangeColor() {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      DocumentActions.clearRangeColor(this.editor, startPos, endPos - startPos);
   }

   @Override
   public void applyRangeShading() {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      DocumentActions.applyRangeShading(this.editor, startPos, endPos - startPos);
   }

   @Override
   public ListLevel getItemAt(int x, int y) {
      return null;
   }

   @Override
   public ListLevel[] getItemsAt(int x, int y) {
      return null;
   }

   /**
    * 获取范围选区
    */
   @Override
   public SelectionArea getRangeSelection() {
      this.ensureValid(this.rangeData);
      return new RangeSelection2(this.startIndex, this.endIndex, this.editor);
   }

   @Override
   public void clearRangeFormatting() {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long start = doc.getLayoutCache().getPosition(this.startIndex);
      long end = doc.getLayoutCache().getPosition(this.endIndex);
      DocumentActions.clearLayoutRange(this.editor, start, end - start);
   }

   @Override
   public void insertComment(int position, String commentText, FontAttributes attributes) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long block = this.adjustPosition(doc.getLayoutCache().getPosition(this.endIndex));
      CharInfo commentInfo = DocumentActions.insertComment(this.editor, block, block, position, commentText, attributes);
      String insertedText = "";
      if (commentInfo != null) {
         long offset = commentInfo.getStart(doc);
         insertedText = doc.getString(offset, commentInfo.getEnd(doc) - offset - 1L);
      }

      this.moveCursor(startPos, block, (long) insertedText.length(), doc);
   }

   @Override
   public void insertCommentAt(int position, String commentText, FontAttributes attributes) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long block = doc.getLayoutCache().getPosition(this.endIndex);
      CharInfo commentInfo = DocumentActions.insertComment(this.editor, startPos, startPos, position, commentText, attributes);
      String insertedText = "";
      if (commentInfo != null) {
         long offset = commentInfo.getStart(doc);
         insertedText = doc.getString(offset, commentInfo.getEnd(doc) - offset - 1L);
      }

      this.moveCursor(startPos, block, (long) insertedText.length(), doc);
   }

   @Override
   public void insertFormattedAtEnd(String xmlData, boolean replaceMode, boolean overwriteMode, FontAttributes moveMode) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = this.adjustPosition(doc.getLayoutCache().getPosition(this.endIndex));
      String insertedText = DocumentActions.getTextFormatted(this.editor, endPos, xmlData, replaceMode, overwriteMode, moveMode);
      this.moveCursor(startPos, endPos, insertedText == null ? 0 : insertedText.length(), doc);
   }

   @Override
   public void insertFormattedAt(String xmlData, boolean replaceMode, boolean overwriteMode, FontAttributes moveMode) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      String insertedText = DocumentActions.getTextFormatted(this.editor, startPos, xmlData, replaceMode, overwriteMode, moveMode);
      this.moveCursor(startPos, endPos, insertedText == null ? 0 : insertedText.length(), doc);
   }

   @Override
   public void insertPlain(String formatInfo, boolean append, boolean recalcFlag, FontAttributes attributes) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = this.adjustPosition(doc.getLayoutCache().getPosition(this.endIndex));
      String insertedText = DocumentActions.getTextPlain(this.editor, endPos, formatInfo, append, recalcFlag, attributes);
      this.moveCursor(startPos, endPos, insertedText == null ? 0 : insertedText.length(), doc);
   }

   @Override
   public String getPlainTextAt(String formatInfo, boolean append, boolean recalcFlag, FontAttributes attributes) {
      return DocumentActions.getTextPlain(this.editor, this.getStart(), formatInfo, append, recalcFlag, attributes);
   }

   @Override
   public void insertPlainAt(String formatInfo, boolean append, boolean recalcFlag, FontAttributes attributes) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      String insertedText = DocumentActions.getTextPlain(this.editor, startPos, formatInfo, append, recalcFlag, attributes);
      this.moveCursor(startPos, endPos, insertedText == null ? 0 : insertedText.length(), doc);
   }

   public void moveUp() throws Exception {
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long start = doc.getLayoutCache().getPosition(this.startIndex);
      long end = doc.getLayoutCache().getPosition(this.endIndex);
      if (BitMaskUtil.sectionIndex(start) == 5) {
         throw new Exception("It'snt move up paragraph in textbox");
      }
      DocumentActions.unlockRange(this.editor, start, end - start);
   }

   public void moveDown() throws Exception {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long start = doc.getLayoutCache().getPosition(this.startIndex);
      long end = doc.getLayoutCache().getPosition(this.endIndex);
      if (BitMaskUtil.sectionIndex(start) == 5) {
         throw new Exception("It'snt move up paragraph in textbox");
      }
      DocumentActions.lockParagraphs(this.editor, start, end - start);
   }

   @Override
   public Vector getParagraphDetails() {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long start = doc.getLayoutCache().getPosition(this.startIndex);
      long end = doc.getLayoutCache().getPosition(this.endIndex);
      Vector fragmentInfo = new Vector<>();
      long[] info = new long[4];
      info[0] = 1L;
      info[2] = start;
      info[3] = end;
      DocumentModel model = this.editor.getDocument();
      AttrStyleManager manager = (AttrStyleManager) model.getEditor();
      BorderData borderData = BorderDialogHelper.collectNumbering(this.editor, info, false, 0, -1);
      int levelType = -1;
      int listId = borderData.getListId();
      boolean mixed = borderData.isMixed();

      if (listId > -1 && !mixed) {
         ParagraphStub stub = (ParagraphStub) CellLookup.getValueAt(model.getAttrTable(), 52, listId);
         int levelCount = stub.isFlagBit6() ? 1 : 9;
         Paragraph[] levels = new Paragraph[levelCount];

         for (int i = 0; i < levelCount; ++i) {
            levels[i] = (Paragraph) ((Paragraph) CellLookup.getValueAt(model.getAttrTable(), 53 + i, listId)).clone();
            NumberingHelper.applyDefaults(this.editor.getContext(), (AttrStyleManager) model.getEditor(), levels[i]);
         }

         borderData.setLevels(levels);
         byte levelIndex = borderData.getLevel() == -1 ? (byte) 0 : borderData.getLevel();
         if (stub.getLowNibble() == 0 && levelCount == 9) {
            levelType = 2;
         } else {
            levelType = levels[levelIndex].getKind() == 23 ? 0 : 1;
         }
      }

      if (levelType == -1) {
         fragmentInfo.add(null);
         fragmentInfo.add(new Integer(-1));
         return fragmentInfo;
      }

      Paragraph[] rawParas = borderData.getLevels();
      int paragraphCount = rawParas.length;
      ListLevel[] clonedParas = new ListLevel[paragraphCount];

      for (int i = 0; i < paragraphCount; ++i) {
         clonedParas[i] = (Paragraph) rawParas[i].clone();
         if ((CharacterStyle) clonedParas[i].getCharacterStyle() == null) {
            CharacterStyle charStyle = NumberingHelper.createCharacterStyle(manager, (Paragraph) clonedParas[i]);
            clonedParas[i].setCharacterStyle(charStyle);
         }
      }

      fragmentInfo.add(clonedParas);
      fragmentInfo.add(new Integer(levelType));
      return fragmentInfo;
   }

   @Override
   public int[] getScoresFor(byte item) {
      this.ensureValid(this.rangeData);
      long start = ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition(this.startIndex);
      DocumentModel model = this.editor.getDocument();
      return ((AttrStyleManager) model.getEditor()).getListNumbers(model.getParagraphElement(start), item);
   }

   @Override
   public byte getKindCode() {
      this.ensureValid(this.rangeData);
      long start = ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition(this.startIndex);
      DocumentModel model = this.editor.getDocument();
      AttrStyleManager aMgr = (AttrStyleManager) model.getEditor();
      TextRun run = model.getParagraphElement(start);
      int listId = aMgr.getListId(run);
      byte groupId = listId < 0 ? (byte) -1 : aMgr.getListLevel(run);
      if (BorderUtil.isListActive(model, listId, groupId)) {
         return groupId;
      }
      return -1;
   }

   @Override
   public void applyBullet(ListLevel value, boolean flag, int uint) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      ListLevel[] entries = new ListLevel[1];
      entries[0] = value;
      int formatCode = value.getNumberStyle() == 23 ? 1 : 2;
      DocumentActions.applyBulletStyle(this.editor, startPos, endPos - startPos, entries, flag, uint, (byte) formatCode, 1);
   }

   @Override
   public void applyBullets(ListLevel[] value, boolean flag, int uint, int uint2, int entryCount) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      DocumentActions.applyBulletStyle(this.editor, startPos, endPos - startPos, value, flag, uint, (byte) uint2, entryCount);
   }

   @Override
   public long getRelativeStart() {
      this.ensureValid(this.rangeData);
      long startPos = ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition(this.startIndex);
      int segKind = BitMaskUtil.sectionIndex(startPos);
      Story story = this.editor.getDocumentApi().getStory(startPos);
      if (segKind != 0) {
         long storyStart = story.getStartOffset();
         if (segKind == 3 || segKind == 4) {
            storyStart = segKind == 3 ? this.editor.getDocumentApi().getSection(0).getHeader(0).getStartOffset() : this.editor.getDocumentApi().getSection(0).getFooter(0).getStartOffset();
         }

         startPos -= storyStart;
      }

      return startPos;
   }

   @Override
   public long getRelativeEnd() {
      this.ensureValid(this.rangeData);
      long endPos = ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition(this.endIndex);
      int segKind = BitMaskUtil.sectionIndex(endPos);
      Story story = this.editor.getDocumentApi().getStory(endPos);
      if (segKind != 0) {
         long storyStart = story.getStartOffset();
         if (segKind == 3 || segKind == 4) {
            storyStart = segKind == 3 ? this.editor.getDocumentApi().getSection(0).getHeader(0).getStartOffset() : this.editor.getDocumentApi().getSection(0).getFooter(0).getStartOffset();
         }

         endPos -= storyStart;
      }

      return endPos;
   }

   @Override
   public long getStart() {
      this.ensureValid(this.rangeData);
      return ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition(this.startIndex);
   }

   @Override
   public long getEnd() {
      this.ensureValid(this.rangeData);
      return ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition(this.endIndex);
   }

   @Override
   public Host setRange(long start, long end) {
      this.ensureValid(this.rangeData);
      this.setStartIndex(start);
      this.setEndIndex(end);
      return this;
   }

   @Override
   public ColumnLayout getShapeFormat() {
      this.ensureValid(this.rangeData);
      long startPos = ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition(this.startIndex);
      return new ShapeFormatBridge(this.editor, startPos);
   }

   @Override
   public void applyShapeFormat(ColumnLayout formatTab) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long start = doc.getLayoutCache().getPosition(this.startIndex);
      long end = doc.getLayoutCache().getPosition(this.endIndex);
      DocumentActions.applyStyleChange(this.editor, formatTab, start, end - start);
   }

   @Override
   public TextEditor getTextEditor() {
      return this.editor;
   }

   @Override
   public void applyRangeStyle(long start, long end, FontAttributes formatInfo, boolean flag) {
      this.ensureValid(this.rangeData);
      long nStart = ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition(this.startIndex) + start;
      if (flag) {
         FontAttributes formatCopy = (FontAttributes) ((CharacterStyle) formatInfo).clone();
         formatCopy.markSet();
         DocumentActions.applyFontAttributes(this.editor, nStart, end, formatCopy, flag);
      } else {
         DocumentActions.applyFontAttributes(this.editor, nStart, end, formatInfo, flag);
      }
   }

   @Override
   public void clearRangeAt(long start, long end) {
      long startPos = ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition(this.startIndex) + start;
      DocumentActions.clearRangeAt(this.editor, startPos, end);
   }

   @Override
   public void insertTextAt(long start, String text, FontAttributes charFormat) {
      if (start <= 0L) {
         this.insertText(text, charFormat);
      } else if (start >= this.getPlainText().length() - 1) {
         this.insertText(text, charFormat);
      } else {
         long startPos = ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition(this.startIndex) + start;
         DocumentActions.insertTextAt(this.editor, startPos, text, charFormat);
      }
   }

   @Override
   public FontAttributes getBorderAt(long pos) {
      long startPos = ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition(this.startIndex) + pos;
      return DocumentActions.getCharStyle(this.editor, startPos);
   }

   @Override
   public Revisions getFrame(TextEditor editor) {
      this.ensureValid(this.rangeData);
      return new RevisionList(editor, this);
   }

   private static void collectParagraphs(ArrayList textList, ArrayList attributeList, DocumentModel model, long start, long end) {
      do {
         TextRun run = model.getLeafElement(start);
         AttributeSet2 attributeSet = new AttributeSet2();
         short[] shortAttrs = run.getShortAttributes();
         int visible = 1;
         if (shortAttrs != null && (ShortPairTable.lookup(shortAttrs, 16043) & 2) == 2) {
            visible = 0;
         }

         if (visible != 0) {
            attributeList.add(attributeSet);
            textList.add(model.getText(model.getParagraphStart(start), model.getParagraphEnd(start) - model.getParagraphStart(start)));
         }

         start = model.getParagraphEnd(start);
      } while (start < end);
   }

   @Override
   public void setStartIndex(long newValue) {
      this.ensureValid(this.rangeData);
      long offset = newValue < 0L ? 0L : newValue;
      long bStart = SelectionUtil.getRangeStart(this.editor, this.getStart()) + offset;
      WpDocument doc = (WpDocument) this.editor.getDocument();
      doc.getLayoutCache().removeMark(this.startIndex);
      this.startIndex = doc.getLayoutCache().insert(bStart, true);
      this.rangeData[2] = (long) this.startIndex;
      if (this.stateFlag == -1 && bStart != 0L) {
         this.stateFlag = 0;
      }
   }

   @Override
   public void setEndIndex(long newValue) {
      this.ensureValid(this.rangeData);
      long bStart = SelectionUtil.getRangeStart(this.editor, this.getStart());
      long bEnd = SelectionUtil.getSegmentEnd(this.editor, this.getEnd());
      long docLen = bEnd - bStart;
      if (newValue >= bStart && newValue <= bEnd) {
         newValue -= bStart;
      }

      long target = bStart + (newValue < 0L ? 0L : newValue > docLen ? docLen : newValue);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      doc.getLayoutCache().removeMark(this.endIndex);
      this.endIndex = doc.getLayoutCache().insert(target, true);
      this.rangeData[3] = (long) this.endIndex;
      if (this.stateFlag == -1 && target != doc.getAreaEnd(0L)) {
         this.stateFlag = 0;
      }
   }

   @Override
   public void setStart(long start) {
      this.ensureValid(this.rangeData);
      long pos = start < 0L ? 0L : start;
      WpDocument doc = (WpDocument) this.editor.getDocument();
      doc.getLayoutCache().removeMark(this.startIndex);
      this.startIndex = doc.getLayoutCache().insert(pos, true);
      this.rangeData[2] = (long) this.startIndex;
      if (this.stateFlag == -1 && pos != 0L) {
         this.stateFlag = 0;
      }
   }

   @Override
   public void setEnd(long end) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long areaEnd = doc.getAreaEnd(0L);
      long pos = end < 0L ? 0L : end;
      doc.getLayoutCache().removeMark(this.endIndex);
      this.endIndex = doc.getLayoutCache().insert(pos, true);
      this.rangeData[(int) (this.rangeData[0] * 2L + 1L)] = (long) this.endIndex;
      if (this.stateFlag == -1 && pos != areaEnd) {
         this.stateFlag = 0;
      }
   }

   @Override
   public void collapseTo(int direction) {
      if (direction == 1) {
         this.setEnd(this.getStart());
      } else {
         this.setStart(this.getEnd());
      }
   }

   @Override
   public Host subRange(int start, int end) {
      long storyStart = SelectionUtil.getRangeStart(this.editor, this.getStart());
      return new TextRange3(this.editor, storyStart + start, storyStart + end);
   }

   @Override
   public int getHostType() {
      int segKind = this.getSegmentKind();
      return segKind == 3 ? 1 : segKind == 4 ? 2 : 0;
   }

   @Override
   public void refresh() {
      this.ensureValid(this.rangeData);
   }

   /**
    * Converts the range's Chinese text between its simplified and traditional forms, as one edit.
    */
   @Override
   public void setTcscMode(boolean toTraditional) {
      if (this.ensureValid(this.rangeData)) {
         this.editor.beginEdit();
         ShapeTextOps.setRangeIndent(toTraditional ? 21 : 20, this.editor, this.toExternal(this.rangeData));
         this.editor.endEdit(toTraditional ? "简体中文转换为繁体中文" : "繁体中文转换为简体中文");
      }
   }

   @Override
   public boolean isSelected() {
      return this.selectedFlag;
   }

   @Override
   public void setSelected(boolean newValue) {
      this.selectedFlag = newValue;
   }

   @Override
   public void applyGroupLayout(TextEditor editor, int value) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) editor.getDocument();
      DocumentActions.setGroupLayout(editor, doc.getLayoutCache().getPosition(this.startIndex), doc.getLayoutCache().getPosition(this.endIndex), value);
   }

   @Override
   public void clearGroupLayout() {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long start = doc.getLayoutCache().getPosition(this.startIndex);
      long end = doc.getLayoutCache().getPosition(this.endIndex);
      DocumentActions.clearGroupLayout(this.editor, start, end);
   }

   @Override
   public boolean isWrapped() {
      return Boolean.valueOf(RangeInfoProvider.getInstance().getRangeInfo(this.editor, this.toExternal(this.rangeData)).get(1).toString());
   }

   @Override
   public void insertAndSelect(String selectMode, String text) {
      this.ensureValid(this.rangeData);
      long pos = ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition(this.startIndex);
      FontAttributes charFormat = DocumentActions.getCharStyle(this.editor, pos);
      DocumentActions.insertAndSelect(this.editor, pos, selectMode, charFormat, text);
   }

   private boolean isAtEnd(long position) {
      this.ensureValid(this.rangeData);
      if (position == this.getRangeSelection().getLast().getEnd()) {
         return true;
      }
      return false;
   }

   private void moveCursor(long startPos, long endPos, long count, WpDocument doc) {
      long currentStart;
      if (this.isAtEnd(endPos)) {
         if (endPos - startPos == 0L) {
            currentStart = doc.getLayoutCache().getPosition(this.startIndex);
            if (currentStart > endPos) {
               this.setStartIndex(endPos);
               this.setEndIndex(endPos + count);
            } else {
               this.setEndIndex(currentStart + count);
            }
         }
      } else if (endPos - startPos == 0L) {
         currentStart = doc.getLayoutCache().getPosition(this.startIndex);
         if (currentStart > endPos) {
            this.setStartIndex(endPos);
            this.setEndIndex(endPos + count);
         } else {
            this.setEndIndex(currentStart + count);
         }
      } else {
         this.setEndIndex(endPos + count);
      }
   }

   @Override
   public float getFontScale() {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      return DocumentActions.getFontScale(this.editor, startPos, endPos);
   }

   @Override
   public void setFontScale(float scale) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      DocumentActions.setFontScale(this.editor, startPos, endPos, scale);
   }

   @Override
   public void refreshText() {
      this.ensureValid(this.rangeData);
      long start = ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition(this.startIndex);
      DocumentActions.refreshTextRange(this.editor, start);
   }

   @Override
   public void sortTable(SortOptions choice) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long start = doc.getLayoutCache().getPosition(this.startIndex);
      long end = doc.getLayoutCache().getPosition(this.endIndex);
      DocumentActions.sortTable(this.editor, start, end - start, choice);
   }

   @Override
   public LayoutAttributes getLayoutRange() {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long pos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      return DocumentActions.getLayoutRange(this.editor, pos, endPos - pos);
   }

   @Override
   public void setLayoutRange(LayoutAttributes formatTab) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      DocumentActions.setLayoutRange(this.editor, startPos, endPos, formatTab);
   }

   @Override
   public void insertCrossRef(String type, String ref) {
      this.ensureValid(this.rangeData);
      FieldHandler fieldH = (FieldHandler) this.editor.getDocument().getHandler(17);
      Vector v = new Vector<>();
      if (type != null && fieldH.hasType(type)) {
         v.clear();
         boolean isPictureRef = CaptionUtil.isPictureType(fieldH.getTypeId(type));
         v.add(0, type);
         v.add(1, ref);
         v.add(2, Boolean.valueOf(isPictureRef));
         v.add(3, Boolean.valueOf(true));
         this.editor.getActionHandler().insertCrossReference(this.editor, v);
      }
   }

   /**
    * 插入交叉参照
    */
   @Override
   public void insertCrossRefWith(String type, String refer, boolean number) {
      this.ensureValid(this.rangeData);
      FieldHandler fieldH = (FieldHandler) this.editor.getDocument().getHandler(17);
      Vector v = new Vector<>();
      if (type != null && fieldH.hasType(type)) {
         v.clear();
         v.add(0, type);
         v.add(1, refer);
         v.add(2, Boolean.valueOf(number));
         v.add(3, Boolean.valueOf(true));
         this.editor.getActionHandler().insertCrossReference(this.editor, v);
      }
   }

   @Override
   public PageRangeInfo getPageRange() {
      this.ensureValid(this.rangeData);
      return new DocumentPageRange(this.editor, this.getStart(), this.getEnd());
   }

   @Override
   public app.api.model.TextStatistics getStatistics(boolean flag) {
      return new PageRangeInfo(this.editor, flag, this);
   }

   @Override
   public Host expandForward(int head, int tail) {
      this.ensureValid(this.rangeData);
      long pointer = this.getBoundary(this.editor, false);
      long start = ParagraphNavigator.nextParagraphStart(this.editor, pointer);
      long end = start;

      for (int t = 0; t < tail + 1; t++) {
         end = ParagraphNavigator.nextParagraphStart(this.editor, end);
      }

      if (start != end) {
         this.editor.select(start, end);
      }

      return new TextRange3(this.editor, start, end);
   }

   @Override
   public Host expandBackward(int head, int tail) {
      this.ensureValid(this.rangeData);
      long boundary = this.getBoundary(this.editor, true);
      long pointer = ParagraphNavigator.previousParagraphStart(this.editor, boundary);
      long start = pointer;

      for (int t = 0; t < tail; ++t) {
         start = ParagraphNavigator.previousParagraphStart(this.editor, start - 1L);
      }

      if (start != pointer) {
         this.editor.select(start, pointer);
      }

      return new TextRange3(this.editor, start, pointer);
   }

   @Override
   public Session2 getItemSession(boolean flag) {
      return new ItemSession(this, flag);
   }

   private long getBoundary(TextEditor editorSession, boolean flag) {
      DocumentModel doc = (WpDocument) editorSession.getDocument();
      long startPos = Math.min(doc.getLayoutCache().getPosition(this.startIndex), doc.getLayoutCache().getPosition(this.endIndex));
      if (BorderResolver.isInCell(doc, startPos)) {
         ShapeNode tableNode = TableHelper.findTableContaining(doc, startPos);
         PageLayout cell = tableNode != null ? tableNode.getCellAtOffset(startPos, doc) : null;
         if (cell != null) {
            PageLayout adjacent = TableHelper.findAdjacentCell(cell, flag);
            if (adjacent != null && tableNode.getStart() != adjacent.getStart() && tableNode.getEnd() != adjacent.getEnd()) {
               Caret controller = editorSession.getCaret();
               controller.setDot(adjacent.getStart());
               controller.moveDot(adjacent.getEnd());
               return -1L;
            }
         }
      }

      return startPos;
   }

   @Override
   public void setTextStyle(String styleName) {
      this.ensureValid(this.rangeData);
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long startPos = doc.getLayoutCache().getPosition(this.startIndex);
      long endPos = doc.getLayoutCache().getPosition(this.endIndex);
      DocumentActions.applyTextStyle(this.editor, startPos, endPos - startPos, styleName);
      this.editor.repaint();
      this.editor.getCaret().setChanged(true);
      this.editor.getActionHandler().updateView(this.editor, 15);
   }

   @Override
   public TextStyle getFontFamily() {
      this.ensureValid(this.rangeData);
      long startPos = ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition(this.startIndex);
      return DocumentActions.getFontFamilyAt(this.editor, startPos);
   }

   @Override
   public CellRangeModel getCellRange() {
      return this.getCellRangeFrom((SelectionHost) null);
   }

   @Override
   public CellRangeModel getCellRangeFrom(SelectionHost selection) {
      long start = this.getStart();
      ShapeNode table;
      if (selection != null) {
         table = selection.getModel();
      } else {
         table = TableHelper.getTableAt(start, this.editor.getDocument());
      }

      if (table == null) {
         return null;
      }
      PageLayout layout = table.getCellAtOffset(start, this.editor.getDocument());
      if (layout == null) {
         return null;
      }
      SheetSelection sheet = new SheetSelection(this.editor, this.attrs, table);
      return new SelectionRange(sheet, this.attrs, layout.getRange().getFirstRow(), layout.getRange().getFirstColumn(), layout.getRange().getLastRow(), layout.getRange().getLastColumn());
   }

   @Override
   public DrawingItem[] getDrawingItems() {
      this.ensureValid(this.rangeData);
      ShapeElement[] elements = ((BookmarkManager) this.editor.getDocument().getHandler(23)).getMarksInRange(this.getStart(), this.getEnd());
      int count = elements == null ? 0 : elements.length;
      DrawingItem[] items = new DrawingItem[count];
      for (int i = 0; i < count; i++) {
         items[i] = new ShapeItem(this.editor, elements[i]);
      }
      return items;
   }

   @Override
   public ShapeSelection getShapeSelection() {
      if (this.renderer == null) {
         this.renderer = new ShapeObject(this.editor.mainControl, this.editor.getShapeMediator(), null, 0);
      }
      return this.renderer;
   }

   @Override
   public boolean findText(String text) {
      this.ensureValid(this.rangeData);
      return FindService.getInstance(this.editor).getFinder().find(this.editor, text, "", 0);
   }

   @Override
   public void insertSymbolCode(int code, Object font, Object unicode, Object extra) {
      Object unicodeFlag = unicode == null ? Boolean.valueOf(true) : unicode;
      if (!unicodeFlag.equals(Boolean.TRUE) && (!(unicodeFlag instanceof Number) || ((Number) unicodeFlag).intValue() == 0)) {
         if (unicodeFlag.equals(Boolean.FALSE) || unicodeFlag instanceof Number && ((Number) unicodeFlag).intValue() == 0) {
            // 双字节编码：高字节在前
            byte[] bytes = new byte[2];
            bytes[0] = (byte) (code >> 8 & 0xff);
            bytes[1] = (byte) (code & 0xff);
            long start = this.getStart();
            long end = this.getEnd();
            try {
               String charsetName = Charset.defaultCharset().name();
               String symbol = new String(bytes, charsetName);
               TextEditorUtils.insertSymbol(this.editor, start, end, String.valueOf(font), symbol, false);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      } else {
         char symbol = (char) (code & 0xffff);
         long start = this.getStart();
         long end = this.getEnd();
         TextEditorUtils.insertSymbol(this.editor, start, end, String.valueOf(font), String.valueOf(symbol), false);
      }
   }

   @Override
   public CellRangeModel getRangeCell() {
      return this.getRangeCellFrom((SelectionHost) null);
   }

   @Override
   public CellRangeModel getRangeCellFrom(SelectionHost selection) {
      this.ensureValid(this.rangeData);
      DocumentModel model = this.editor.getDocument();
      long start = model.getLayoutCache().getPosition(this.startIndex);
      long end = model.getLayoutCache().getPosition(this.endIndex);
      ShapeNode table;
      if (selection != null) {
         table = selection.getModel();
      } else {
         table = TableHelper.findTableContaining(model, start);
      }

      ShapeNode rTable = CellRangeModelHelper.findCommonTable(model, table, start, end);
      if (rTable == null) {
         if (table == null) {
            return null;
         }

         rTable = table;
      }

      long tableStart = rTable.getStart();
      long tableEnd = rTable.getEnd();
      long rStart = start > tableStart ? start : tableStart;
      long rEnd = end < tableEnd ? end : tableEnd;
      if (rTable.getEnd() == rEnd) {
         --rEnd;
      } else if (rStart != rEnd && TableHelper.isRowEnd(rEnd, model)) {
         --rEnd;
      }

      PageLayout first = rTable.getCellAtOffset(rStart, model);
      PageLayout last = rTable.getCellAtOffset(rEnd, model);
      if (first.isVisible()) {
         first = first.getParent();
         if (first.getEnd() == start) {
            return null;
         }
      }

      if (last.isVisible()) {
         last = last.getParent();
      }

      SheetSelection sheet = new SheetSelection(this.editor, this.attrs, rTable);
      return new SelectionRange(sheet, this.attrs, first.getRange().getFirstRow(), first.getRange().getFirstColumn(), last.getRange().getLastRow(), last.getRange().getLastColumn());
   }

   @Override
   public String getRenderedText() {
      this.ensureValid(this.rangeData);
      long[] rangeArr = this.copyRangeData(this.toExternal(this.rangeData));
      return DocumentActions.renderPlainText(this.editor, rangeArr);
   }

   @Override
   public void copyTo(String fileto) throws Exception {
      this.ensureValid(this.rangeData);
      String fileFrom = this.getRenderedText();
      File fFrom = new File(fileFrom);
      byte[] b = new byte[(int) fFrom.length()];
      InputStream fis = new FileInputStream(fFrom);
      OutputStream os = new FileOutputStream(new File(fileto));
      fis.read(b);
      os.write(b);
      os.flush();
      os.close();
      fis.close();
   }

   @Override
   public String getRenderedTextTo() {
      this.ensureValid(this.rangeData);
      long[] rangeArr = this.copyRangeData(this.toExternal(this.rangeData));
      return DocumentActions.renderTextTo(this.editor, rangeArr);
   }

   private long[] copyRangeData(long[] sourceArray) {
      if (sourceArray == null) {
         return null;
      } else {
         long[] newArray = new long[(int) sourceArray[0] * 2];

         for (int i = 0; (long) i < sourceArray[0] * 2L; ++i) {
            newArray[i] = sourceArray[i + 2];
         }

         return newArray;
      }
   }

   @Override
   public CellAttr getCellAttr() {
      this.ensureValid(this.rangeData);
      long startPos = ((WpDocument) this.editor.getDocument()).getLayoutCache().getPosition(this.startIndex);
      DocumentModel model = this.editor.getDocument();
      return ((AttrStyleManager) model.getEditor()).getCellAttr(model.getParagraphElement(startPos).getCellRef());
   }

   @Override
   public TableSource createTableView() {
      long start = this.getStart();
      long end = this.getEnd();
      return new TableView(this.editor, start, end);
   }

   @Override
   public void applyMarkers() {
      DocumentActions.setMarkers(this.editor, new TextRange3[] { this });
   }

   @Override
   public PageSetupModel getParagraphSetup() {
      PageSetupModel para = DocumentActions.getParagraphFormat(this.editor, this.getStart());
      para.setScope(0);
      para.setScopeNames(new String[] { "所选节" });
      return para;
   }

   @Override
   public void applyParagraphSetup(PageSetupModel parapara) {
      this.ensureValid(this.rangeData);
      if (this.stateFlag == 0) {
         int sClass = this.getSegmentKind();
         if (sClass != 3 && sClass != 4) {
            parapara.setScope(0);
            parapara.setScopeNames(new String[] { "本节" });
            DocumentActions.setParagraphFormat(this.editor, this.getStart(), this.getEnd(), parapara);
         } else {
            return;
         }
      } else {
         parapara.setScope(0);
         parapara.setScopeNames(new String[] { "整篇文档" });
         DocumentActions.setParagraphFormat(this.editor, this.getStart(), this.getEnd(), parapara);
      }
   }

   @Override
   public ParagraphCollection getParagraphs() {
      if (this.paragraphs == null) {
         this.paragraphs = new ParagraphList(this.editor, this.getStart(), this.getEnd());
      }

      return this.paragraphs;
   }

   @Override
   public StyleCollection getStylePane() {
      if (this.stylePane == null) {
         this.stylePane = new DocumentStyles(this.editor, (StyleSheet) this.editor.getDocument().getHandler(24), this, 1);
      }

      return this.stylePane;
   }

   @Override
   public boolean canEditFormat() {
      this.ensureValid(this.rangeData);
      int protection = EditorHelper.getCellAlignment(this.editor.getDocument());
      if (protection == 3) {
         return true;
      }
      if (protection == 2) {
         DocumentModel doc = this.editor.getDocument();
         if (EditorHelper.isReadOnly(doc, doc.getLayoutCache().getPosition(this.startIndex))) {
            return false;
         }
      }
      if (protection == 6) {
         long start = this.getStart();
         long end = this.getEnd();
         return !SelectionUtil.isReadOnlyRange(this.editor.getDocument(), start, end - start);
      }
      return false;
   }

   @Override
   public int getSegmentKind() {
      return BitMaskUtil.sectionIndex(this.getStart());
   }

   @Override
   public SolidObjectList getSelectedObjects() {
      ISolidObject[] objs = BorderUtil.getSolidObjects(this.editor.getDocument(), this.getStart(), this.getEnd());
      return new ShapeObject(this.editor.getContext(), this.editor.getShapeMediator(), objs, 1);
   }

   @Override
   public void insertFieldText(int kindCode, int action, String option) {
      this.ensureValid(this.rangeData);
      new EditController().insertField(this.editor, kindCode, option, option != null ? option : String.valueOf(action), null);
   }

   @Override
   public void insertFieldNumber(int kindCode, int listType, String option) {
      this.ensureValid(this.rangeData);
      new EditController().insertNumberField(this.editor, kindCode, option, listType);
   }

   @Override
   public void selectObjectWith(int item, int arg2) {
      WpDocument doc = (WpDocument) this.editor.getDocument();
      long start = doc.getLayoutCache().getPosition(this.startIndex);
      long end = doc.getLayoutCache().getPosition(this.endIndex);
      if (BitMaskUtil.getTypeBits(start) != 5764607523034234880L) {
         this.editor.getShapeMediator().deSelectAll(true);
      }

      this.editor.select(start, end);
      if (this.ensureValid(this.rangeData)) {
         List args = new Vector<>();
         args.add(0, Integer.valueOf(item));
         args.add(1, Integer.valueOf(arg2));
         this.editor.getActionHandler().pasteGraphic(this.editor, this.editor.getShapeMediator(), args);
      }
   }

   private long adjustPosition(long pos) {
      SelectionRange range = (SelectionRange) this.getRangeCell();
      if (range != null) {
         int column = range.getLastColumn();
         int row = range.getLastRow();
         int count = range.getTable().getRow(row).getCellCount();
         if (count < column) {
            column = count - 1;
         }

         PageLayout layout = range.getTable().getCellNode(row, column);
         if (layout == null) {
            return pos - 1L;
         }

         long offset = layout.getEnd();
         if (pos > offset) {
            pos -= 2L;
         } else if (pos == offset) {
            --pos;
         }
      } else if (pos == this.editor.getDocument().getAreaEnd(0L)) {
         --pos;
      }

      return pos;
   }

   @Override
   public PageSection getSegmentAt(int arg) {
      return new DocumentPageRangeHelper(this.editor, this, arg);
   }

   @Override
   public Rectangle getScreenBounds(boolean transformed) {
      FormatController controller = (FormatController) this.editor.getCaret();
      Bounds bStart = DrawObjectFactory.defaultInstance();
      Bounds bounds1 = controller.modelToView(this.getStart(), controller.getBias(), bStart);
      Bounds bEnd = DrawObjectFactory.defaultInstance();
      Bounds bounds2 = controller.modelToView(this.getEnd(), controller.getBias(), bEnd);
      int x = Math.min((int) bounds1.x, (int) bounds2.x);
      int y = (int) bounds1.y;
      Point pt = new Point(x, y);
      if (transformed) {
         SwingUtilities.convertPointToScreen(pt, this.editor);
      } else {
         Point paraPt = new Point(x, y);
         SwingUtilities.convertPointToScreen(paraPt, this.editor);
         Anchor anchor = LayoutUtils.getFirstAt(this.editor, this.getStart());
         if (anchor != null) {
            Bounds fixBounds = LayoutUtils.getAnchorBounds(anchor, new Bounds());
            Point fixPt = new Point((int) fixBounds.x, (int) fixBounds.y);
            SwingUtilities.convertPointToScreen(fixPt, this.editor);
            int dx = paraPt.x - fixPt.x;
            int dy = paraPt.y - fixPt.y;
            pt = new Point(dx, dy);
         }
      }

      int width = (int) (bounds1.x < bounds2.x ? bounds2.x - bounds1.x : bounds1.x - bounds2.x);
      int height = (int) (bounds2.y - bounds1.y);
      if (height == 0) {
         height = (int) bounds2.height;
      }

      return new Rectangle(pt.x, pt.y, width, height);
   }

   @Override
   public void insertImage(String filename, String idx) throws IOException {
      String resolved = DocumentActions.resolveImage(filename);
      this.editor.getDocumentApi().insertPicture(2, 0, resolved, idx, 0, false);
      this.editor.getDocumentApi().refresh();
   }

   @Override
   public void applySetting() {
      long start = this.getStart();
      long end = this.getEnd();
      DocumentActions.applyRangeSetting(this.editor, start, end - start);
   }

   @Override
   public Revisions getCachedFrame() {
      if (this.cachedFrame == null) {
         this.cachedFrame = new RevisionList(this.editor, this);
      }

      return this.cachedFrame;
   }

   @Override
   public int getStyleCode() {
      this.ensureValid(this.rangeData);
      DocumentModel doc = this.editor.getDocument();
      long start = doc.getLayoutCache().getPosition((int) this.rangeData[2]);
      long end = doc.getLayoutCache().getPosition((int) this.rangeData[3]);
      return EditorHelper.getStyleCode(this.editor, start, end);
   }

   @Override
   public void setHighlight(int clr) {
      ((EditorCommandHandler) this.editor.getActionHandler()).highlight(this.editor, clr, this.getStart(), this.getEnd(), null);
   }

   @Override
   public SelectionHost createSelection(char separator, int startRow, int startColumn, int fieldCount, int dataCount, boolean hasValues, int direction,
         int layout) {
      SelectionHost sel = this.createTableView().convertToTable(this.getStart(), this.getEnd() - this.getStart(), separator, startRow, startColumn);
      sel.setOrientation(direction);
      TableLayout view = sel.getLayout();
      if (direction == 2 && fieldCount != 0) {
         view.setHeaderCount(fieldCount);
      }

      int[] styles = new int[5];
      styles[1] = 2;
      styles[2] = 2;
      styles[3] = 2;
      styles[4] = 2;
      sel.setBorderStyles(styles);
      return sel;
   }

   @Override
   public int[] getCharCounts(char delim) {
      char separator = delim;
      long start = this.getStart();
      long end = this.getEnd();
      int rows = TableTextConverter.countRows(this.editor, separator, start, end);
      int columns = TableTextConverter.countColumns(this.editor, rows, separator, start, end);
      int[] result = new int[2];
      result[0] = columns;
      result[1] = rows;
      return result;
   }

   private char getDefaultSeparator() {
      String delimiter;
      byte separatorType = BorderApplier.getSeparatorType(this.editor);
      if (separatorType == 3) {
         Object objValue = this.editor.mainControl.getOptions().getValue(0, 73, 6);
         delimiter = objValue == null ? "*" : (String) objValue;
      } else if (separatorType == 1) {
         delimiter = "\t";
      } else if (separatorType == 2) {
         delimiter = ",";
      } else if (separatorType == 4) {
         delimiter = " ";
      } else {
         delimiter = "\n";
      }

      return delimiter.charAt(0);
   }

   @Override
   public AppContext2 getAppContext() {
      return this.editor.mainControl;
   }

   @Override
   public long[] getRangeData() {
      return this.rangeData;
   }

   @Override
   public long[] getRangeDataCopy() {
      this.ensureValid(this.rangeData);
      return this.toExternal(this.rangeData);
   }

   private long[] toInternal(long[] rawData) {
      return DocumentActions.toInternalRanges(this.editor, rawData);
   }

   private long[] toExternal(long[] internalData) {
      return DocumentActions.toExternalRanges(this.editor, internalData);
   }

   @Override
   public boolean isShowAll() {
      return this.showAll;
   }

   @Override
   public void setShowAll(boolean newValue) {
      this.showAll = newValue;
   }

   @Override
   public ItemView createItemPanel(boolean visible) {
      return new ItemPanel(this.editor, visible, this);
   }

   @Override
   public void selectPosition(int direction) {
      long currentPos;
      if (direction == 1) {
         currentPos = this.getStart();
         this.setRange(currentPos, currentPos);
      } else {
         currentPos = this.stateFlag == -1 ? this.getEnd() - 1L : this.getEnd();
         this.setRange(currentPos, currentPos);
      }

      this.syncSelection();
   }

   @Override
   public EditorList getEditorList() {
      if (this.selectionState == null) {
         this.selectionState = new FieldFinder(this);
      }

      return this.selectionState;
   }

   @Override
   public void insertSymbolAt(Object element, Object strategy, Object param) {
      String text = this.getPlainText();
      long bufferStart = this.getRelativeStart();
      long bufferEnd = this.getRelativeEnd();
      long[] range = new long[4];
      range[0] = 1L;
      range[2] = bufferStart;
      range[3] = bufferEnd;

      String insertedText;
      if (text.isEmpty()) {
         if (param == null) {
            return;
         }

         String word = ((String) param).replaceAll("\\s*", "");
         if (word.isEmpty()) {
            return;
         }

         if (FontUtils.isWideChar(word.charAt(0), false)) {
            insertedText = word.substring(0, 1);
         } else if (word.length() <= 2 && word.length() != 2) {
            insertedText = word.substring(0, 1);
         } else {
            insertedText = word.substring(0, 2);
         }
      } else if (text.length() > 2 || text.length() == 2) {
         String word = text.substring(0, 2);
         if (word.trim().isEmpty()) {
            return;
         }

         if (FontUtils.isWideChar(word.charAt(0), false)) {
            this.setRange(bufferStart, bufferStart + 1L);
            range[2] = bufferStart;
            range[3] = bufferStart + 1L;
            insertedText = word.substring(0, 1);
            if (insertedText.equals(" ")) {
               return;
            }
         } else {
            this.setRange(bufferStart, bufferStart + 2L);
            range[2] = bufferStart;
            range[3] = bufferStart + 2L;
            insertedText = word.substring(0, 2).trim();
         }
      } else {
         if (text.trim().isEmpty()) {
            return;
         }

         this.setRange(bufferStart, bufferStart + 1L);
         range[2] = bufferStart;
         range[3] = bufferStart + 1L;
         insertedText = text;
      }

      DocumentActions.insertSymbol(this.editor, element, strategy, insertedText, range);
      this.setRange(range[2], range[2]);
      this.syncSelection();
   }
}
