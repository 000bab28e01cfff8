/*
 * Applies text, paragraph and character formatting to the text inside selected shapes, reads back
 * their current formatting as lists or style objects, and deletes comments found in shape text.
 * Many methods walk the selection the same way. A shape whose content is a TextContent is edited
 * directly. A composite shape contributes its selected children, or all of its children when none
 * are selected. Each text span is changed through its TextEditor and DocumentModel inside a
 * begin/end edit, then refreshed, re-fitted by TextAutoFitter and passed to ClipUtils.refresh.
 * Range arrays shaped {count, 0, start, end, ...} follow the layout that setRangeIndent reads.
 */
package app.sheet.edit5;

import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.border.BorderUtil;
import app.border.ui.RecordSet;
import app.border2.TableHelper;
import app.chart.style2.CharacterStyle;
import app.chart.style2.ChartStyle;
import app.chart.style2.DrawSource;
import app.chart.style2.ShapeStyle;
import app.command2.EditCommandBase;
import app.commands.PropertyChangeAction;
import app.command2.ShapeEditCommand2;
import app.comment.nav.CommentSorter;
import app.dialog.numbering.BorderApplier;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doors.model.ClipUtils;
import app.editor.input.FormatController;
import app.editor.input.TextContent;
import app.layout4.JalsaLioUtil;
import app.layout4.SmartFlagAction;
import app.list.format.CellFormatter;
import app.macro.support.ActionLogger;
import app.shape.GroupShape;
import app.shape.GroupShape2;
import app.clipboard.SelectionEvent;
import app.shape.JalsaLioShape;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextAutoFitter;
import app.shape.draw.TextFormatUtils;
import app.shape.edit.AttLibUtil;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeSnapshot;
import app.shape.history.ObjectFormatCommand;
import emo.interfaces.spreadsheet.SheetDocument;
import app.style2.CellLookup;
import app.style2.WpDocument;
import app.quaverio.format.FormatUtil;
import app.view.layout.event.DropEvent;
import app.view.text.caret.CaretState;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.InsertQueue;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import app.slide.view.EditMediator;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.awt.Color;
import java.awt.Component;
import java.util.List;
import java.util.Vector;

/**
 * Text and paragraph formatting, conversion and comment helpers for shapes and
 * their text editors.
 */
public final class ShapeTextOps {
  /**
   * The class holds only static methods, so the private constructor prevents instances.
   */
  private ShapeTextOps() {}

  /**
   * A single text shape reuses the formatter's stored format and writes it back. A composite
   * instead builds a fresh paragraph for each text child from column and index. Both paths send
   * the shared stub and the formats array to applyParagraphs over the whole span.
   */
  public static void applyTextColumns(ISolidObject object, ShapeView view, int count) {
    ParagraphStub stub = new ParagraphStub();
    Paragraph[] formats = new Paragraph[1];
    // count is split into groups of seven. For count 9, column is 1 + 8 / 7 = 2 and index is 9 % 7
    // = 2. For count 14, column is 1 + 13 / 7 = 2 and index is 7, because a remainder of zero is
    // mapped to 7.
    int column = 1 + (count - 1) / 7;
    int index = (count % 7) == 0 ? 7 : count % 7;
    // Every target span receives the same stub, with low nibble 4 and flag bit 6 set, together
    // with the formats array.
    stub.setLowNibble((byte) 4);
    stub.setFlagBit6(true);
    SolidContentInterface content = object.getDataByPointer();
    AppContext2 appContext = object.getCellObjectSheet().getBinder().getContext();
    if (content instanceof TextContent) {
      TextContent textContent = (TextContent) content;
      RowSpanElement row = textContent.getContent();
      TextEditor editor = textContent.getEditor();
      DocumentModel doc = editor.getModel();
      long start = row.getStartPosition(doc);
      long end = row.getEndPosition(doc);
      CellFormatter format = (CellFormatter) doc.getHandler(6);
      // Count 1 reads the formatter's first stored format and sets it back; any other count uses
      // the second one. That same Paragraph object then becomes formats[0].
      if (count == 1) {
        formats[0] = format.getFmtFirst();
        format.setFmtFirst(formats[0]);
      } else {
        formats[0] = format.getFmtSecond();
        format.setFmtSecond(formats[0]);
      }
      // Element 0 is the number of ranges and the start/end pairs begin at index 2. Here that is
      // one range covering the span from start to end.
      long[] arrays = {1L, 0L, start,  end};
      format.applyParagraphs(editor, arrays, stub, formats);
      // The format change is logged only when the context tracks changes. col is derived the same
      // way as index, so count 7 logs 7, not 0.
      if (appContext.isTrackingChanges()) {
        int col = count % 7;
        col = col == 0 ? 7 : col;
        ActionLogger.logFormatChange(editor, formats[0], false, 2, (byte) column, col);
      }

      // The edit is closed per shape, before the text is refreshed, fitted with mode 2 and its
      // clip state refreshed.
      editor.endEdit();
      textContent.refreshText();
      TextAutoFitter.adjustTextSize(object, view, 2);
      ClipUtils.refresh(object);
    } else if (object.isComposite()) {
      GroupShape gs = (GroupShape) object;
      ISolidObject[] objects = gs.getSelectedObjects();
      // When the group reports no selected children, the loop covers every child.
      if (objects == null)
        objects = gs.getObjects();
      for (int m = 0; m < objects.length; m++) {
        content = objects[m].getDataByPointer();
        if (!(content instanceof TextContent))
          continue;
        TextContent textContent = (TextContent) content;
        RowSpanElement row = textContent.getContent();
        TextEditor editor = textContent.getEditor();
        DocumentModel doc = editor.getModel();
        long start = row.getStartPosition(doc);
        long end = row.getEndPosition(doc);
        CellFormat cellFormat = doc.getEditor();
        // formats[0] holds a clone of the built paragraph, so each child receives its own
        // instance.
        formats[0] = BorderApplier.buildParagraph(appContext, cellFormat, column, index, true);
        formats[0] = (Paragraph) formats[0].clone();
        TextRun run = doc.getLeafElement(start);
        CellRef attrRef = run.getCellRef();
        // If the span's first run belongs to a list (index 0 or above) that has not been removed,
        // the range is refreshed through CellFormatter before the new paragraph format is applied.
        int row1 = cellFormat.getListIndex(attrRef);
        if ((row1 >= 0) && (!cellFormat.isListRemoved(attrRef)))
          CellFormatter.refreshRange(doc, start, end);

        CellFormatter format = (CellFormatter) doc.getHandler(6);
        long[] arrays = {1L, 0L, start,  end};
        format.applyParagraphs(editor, arrays, stub, formats);
        editor.endEdit();
        textContent.refreshText();
        TextAutoFitter.adjustTextSize(objects[m], view, 2);
        ClipUtils.refresh(objects[m]);
      }
    }
  }

  /**
   * Builds one AttributeSet2 of border settings from the first text span found. It then passes
   * that set, with every object, to TextFormatUtils.applyCharAttribute in mode 0. A null color
   * with clear true removes the border entries; otherwise a null color falls back to
   * UIConstants.WINDOW_FONTCOLOR.
   */
  public static void applyBordersAndShading(
      IShapeMediator mediator, ISolidObject[] objects, Color color, boolean clear) {
    AttributeSet2 attrs = new AttributeSet2();
    TextEditor editor = null;
    int i = 0;
    // The scan stops at the first top-level text content, or at the first text child of a
    // composite. Later objects only receive the built attributes through applyCharAttribute.
    while (i < objects.length) {
      SolidContentInterface solidContent = objects[i].getDataByPointer();
      if (solidContent instanceof TextContent) {
        TextContent content = (TextContent) solidContent;
        editor = content.getEditor();
        CellFormat format = editor.getModel().getEditor();
        // Two arrays are built the same way, from value 0, the color and 0.5. They are stored as
        // the secondary and tertiary arrays. The child record is an empty array marked not
        // editable.
        if ((color != null) || (!clear)) {
          if (color == null)
            color = UIConstants.WINDOW_FONTCOLOR;
          short[] first = new short[0];
          short[] second = new short[0];
          short[] mid = format.withEditable(new short[0], false);
          short[] idx = format.setValue205(0, first);
          idx = format.setColor204(color, idx);
          idx = format.setPercent203(0.5F, idx);
          format.setSecondaryArray(attrs, idx);
          idx = format.setValue205(0, second);
          idx = format.setColor204(color, idx);
          idx = format.setPercent203(0.5F, idx);
          format.setTertiaryArray(attrs, idx);
          format.setChildRecord(attrs, mid);
        } else {
          format.setSecondaryArray(attrs, null);
          format.setTertiaryArray(attrs, null);
          format.setChildRecord(attrs, null);
        }
        break;
      }

      // For a composite, the first text child among the selected children (or all children when
      // none are selected) fills the attributes. The found flag then ends the outer loop as well.
      if (objects[i].isComposite()) {
        GroupShape gs = (GroupShape) objects[i];
        ISolidObject[] children = gs.getSelectedObjects();
        if (children == null)
          children = gs.getObjects();
        boolean found = false;
        if (children != null) {
          for (int j = 0; j < children.length; j++) {
            SolidContentInterface content2 = children[j].getDataByPointer();
            if (content2 instanceof TextContent) {
              TextContent content = (TextContent) content2;
              editor = content.getEditor();
              CellFormat format = editor.getModel().getEditor();
              if ((color != null) || (!clear)) {
                if (color == null)
                  color = UIConstants.WINDOW_FONTCOLOR;
                short[] first = new short[0];
                short[] second = new short[0];
                short[] mid = format.withEditable(new short[0], false);
                short[] idx = format.setValue205(0, first);
                idx = format.setColor204(color, idx);
                idx = format.setPercent203(0.5F, idx);
                format.setSecondaryArray(attrs, idx);
                idx = format.setValue205(0, second);
                idx = format.setColor204(color, idx);
                idx = format.setPercent203(0.5F, idx);
                format.setTertiaryArray(attrs, idx);
                format.setChildRecord(attrs, mid);
              } else {
                format.setSecondaryArray(attrs, null);
                format.setTertiaryArray(attrs, null);
                format.setChildRecord(attrs, null);
              }
              found = true;
              break;
            }
          }
        }
        if (found)
          break;
      }
      i++;
    }
    // The caret of the editor that supplied the attributes is passed as the holder, along with
    // mode 0 and the action name string.
    int mode = 0;
    Component comp = TextFormatUtils.getMainComponent(editor.getMainControl());
    CaretState holder = editor != null ? editor.getCaret() : null;
    TextFormatUtils.applyCharAttribute(comp, objects, attrs, mode, holder, "\u8fb9\u6846\u548c\u5e95\u7eb9");
  }

  /**
   * Builds a shading attribute from the first text span found and applies it to all objects
   * through applyCharAttribute in mode 0. patternIdx encodes the request. No color and not
   * clearing gives 3. A color and not clearing gives 1. Clearing gives -1, whatever the color.
   */
  public static void applyBorderLineColor(
      IShapeMediator mediator, ISolidObject[] objects, Color color, boolean clear) {
    AttributeSet2 attrs = new AttributeSet2();
    TextEditor editor = null;
    int i = 0;
    while (i < objects.length) {
      SolidContentInterface solidContent = objects[i].getDataByPointer();
      if (solidContent instanceof TextContent) {
        TextContent content = (TextContent) solidContent;
        editor = content.getEditor();
        DocumentModel model = editor.getModel();
        CellFormat format = model.getEditor();
        int style = 268435479;
        int value = -1;
        int patternIdx = -1;
        if ((color == null) && (!clear))
          patternIdx = 3;
        else if (!clear)
          patternIdx = 1;
        // The picture mode, a white secondary color and the fill color are written in turn, each
        // call taking the int returned by the one before. The three values are then read back at
        // that position, and buildShadow combines them into the quaternary array.
        int opacity = CellAttributes3.setPictureMode(CellLookup.resolve(model), style, value, patternIdx);
        int pos = CellAttributes3.setSecondaryColor(CellLookup.resolve(model), style, opacity, Color.WHITE);
        pos = CellAttributes3.setFillColor(CellLookup.resolve(model), style, pos, color);
        Color bg =
            CellAttributes3.getFillColor(CellLookup.resolve(model), style, pos);
        Color pattern =
            CellAttributes3.getSecondaryColor(CellLookup.resolve(model), style, pos);
        int useColorIdx =
            CellAttributes3.getPictureMode(CellLookup.resolve(model), style, pos);
        format.setQuaternaryArray(attrs, format.buildShadow(bg, pattern, useColorIdx));
        break;
      }

      // Composites are handled as in applyBordersAndShading: the first text child configures the
      // attributes and found ends the outer loop.
      if (objects[i].isComposite()) {
        GroupShape gs = (GroupShape) objects[i];
        ISolidObject[] children = gs.getSelectedObjects();
        if (children == null)
          children = gs.getObjects();
        boolean found = false;
        for (int j = 0; j < children.length; j++) {
          SolidContentInterface content2 = children[j].getDataByPointer();
          if (content2 instanceof TextContent) {
            TextContent content = (TextContent) content2;
            editor = content.getEditor();
            DocumentModel model = editor.getModel();
            CellFormat format = model.getEditor();
            int style = 268435479;
            int value = -1;
            int patternIdx = -1;
            if ((color == null) && (!clear))
              patternIdx = 3;
            else if (!clear)
              patternIdx = 1;
            int opacity =
                CellAttributes3.setPictureMode(
                    CellLookup.resolve(model), style, value, patternIdx);
            int pos = CellAttributes3.setSecondaryColor(CellLookup.resolve(model), style, opacity, Color.WHITE);
            pos = CellAttributes3.setFillColor(CellLookup.resolve(model), style, pos, color);
            Color bg =
                CellAttributes3.getFillColor(CellLookup.resolve(model), style, pos);
            Color pattern =
                CellAttributes3.getSecondaryColor(CellLookup.resolve(model), style, pos);
            int useColorIdx =
                CellAttributes3.getPictureMode(
                    CellLookup.resolve(model), style, pos);
            format.setQuaternaryArray(attrs, format.buildShadow(bg, pattern, useColorIdx));
            found = true;
            break;
          }
        }
        if (found)
          break;
      }
      i++;
    }
    int mode = 0;
    Component comp = TextFormatUtils.getMainComponent(editor.getMainControl());
    CaretState holder = editor != null ? editor.getCaret() : null;
    TextFormatUtils.applyCharAttribute(comp, objects, attrs, mode, holder, "\u8fb9\u6846\u548c\u5e95\u7eb9");
  }

  /**
   * Applies a border and a line style taken from vector to every text span in objects and in their
   * group children, all within one edit. vector is read as a List with a ChartStyle border at
   * index 0 and a ShapeStyle line at index 2. A null vector leaves both null, so only refreshing
   * and fitting take place.
   */
  public static void applyParagraphFormatData(ISolidObject[] objects, ShapeView view, Object vector) {
    if (objects == null)
      return;
    TextEditor editor = null;
    for (int i = 0; i < objects.length; i++) {
      SolidContentInterface content = objects[i].getDataByPointer();
      if (content instanceof TextContent) {
        TextContent textContent = (TextContent) content;
        TextEditor ed = textContent.getEditor();
        DocumentModel doc = ed.getModel();
        // Only the first editor found begins the edit, with an EditCommandBase over all objects.
        // The matching endEdit with the action name runs once, after the loop.
        if (editor == null) {
          editor = ed;
          editor.beginEdit(new EditCommandBase((SheetDocument) ShapeUtil.getDocumentOf(doc), objects));
        }
        RowSpanElement span = textContent.getContent();
        long startPos = span.getStartPosition(doc);
        long endPos = span.getEndPosition(doc);
        // The range ends at endPos - 1, whereas most methods here pass endPos itself.
        long[] arrays = {1L, 0L, startPos, endPos - 1L};

        ChartStyle border = null;
        ShapeStyle line = null;
        if (vector != null) {
          List v = (List) vector;
          border = (ChartStyle) v.get(0);
          line = (ShapeStyle) v.get(2);
        }
        // The border is applied only when it is not flagged, has neither diagonal present and is
        // not active2. Otherwise only the line style, if there is one, reaches the span.
        if (border != null
            && (!border.isFlagged()) && (!border.isFirstDiagonalPresent())
            && (!border.isSecondDiagonalPresent()) && (!border.isActive2()))
          BorderUtil.applyBorderRange(border, ed, arrays);
        if (line != null)
          BorderUtil.applyLineRange(line, ed, arrays);
        textContent.refreshText();
        TextAutoFitter.adjustTextSize(objects[i], view, 2);
      } else if (objects[i].isComposite()) {
        GroupShape gs = (GroupShape) objects[i];
        ISolidObject[] children = gs.getSelectedObjects();
        if (children == null)
          children = gs.getObjects();
        for (int j = 0; j < children.length; j++) {
          SolidContentInterface content2 = children[j].getDataByPointer();
          if (content2 instanceof TextContent) {
            TextContent textContent = (TextContent) content2;
            TextEditor ed = textContent.getEditor();
            DocumentModel doc = ed.getModel();
            if (editor == null) {
              editor = ed;
              editor.beginEdit(new EditCommandBase((SheetDocument) ShapeUtil.getDocumentOf(doc), objects));
            }
            RowSpanElement span = textContent.getContent();
            long startPos = span.getStartPosition(doc);
            long endPos = span.getEndPosition(doc);
            long[] arrays = {1L, 0L, startPos, endPos - 1L};
            ChartStyle border = null;
            ShapeStyle line = null;
            if (vector != null) {
              List v = (List) vector;
              border = (ChartStyle) v.get(0);
              line = (ShapeStyle) v.get(2);
            }
            if (border != null
                && (!border.isFlagged()) && (!border
                    .isFirstDiagonalPresent()) && (!border.isSecondDiagonalPresent())
                && (!border.isActive2()))
              BorderUtil.applyBorderRange(border, ed, arrays);
            if (line != null)
              BorderUtil.applyLineRange(line, ed, arrays);
            textContent.refreshText();
            TextAutoFitter.adjustTextSize(children[j], view, 2);
          }
        }
      }
      // Every top-level entry reaches ClipUtils.refresh, whether or not it held text.
      ClipUtils.refresh(objects[i]);
    }
    if (editor != null) {
      editor.endEdit("\u8fb9\u6846\u548c\u5e95\u7eb9");
    }
  }

  /**
   * Marks each text span with the direction through EditorHelper.applyEmphasis, then resets and
   * re-fits the shape. The edit is begun on the first text content's editor. endEdit runs on the
   * last editor seen, with an action name chosen by leftToRight.
   */
  public static void setTextDirection(ISolidObject[] objects, ShapeView view, boolean leftToRight) {
    TextEditor editor = null;
    for (int i = 0; i < objects.length; i++) {
      SolidContentInterface content = objects[i].getDataByPointer();
      if (content instanceof TextContent) {
        TextContent textContent = (TextContent) content;
        // editor is still null only at the first text content, so beginEdit runs once. After that,
        // editor is reassigned at every text content.
        if (editor == null) {
          SheetDocument sheetDoc = (SheetDocument) ShapeUtil.getDocumentFromSheet(objects[i].getCellObjectSheet());
          textContent.getEditor().beginEdit(new EditCommandBase(sheetDoc, objects));
        }
        editor = textContent.getEditor();
        DocumentModel doc = editor.getModel();
        RowSpanElement span = textContent.getContent();
        long startPos = span.getStartPosition(doc);
        long endPos = span.getEndPosition(doc);
        long[] arrays = {1L, 0L, startPos,  endPos};
        EditorHelper.applyEmphasis(doc, arrays, leftToRight);
        TextAutoFitter.resetAndAdjust(objects[i], view);
      } else if (objects[i].isComposite()) {
        // Composites are flattened through SelectionUtil.flattenObjects, so nested text shapes are
        // reached, not only direct children. A null result yields no iterations.
        ISolidObject[] objs = SelectionUtil.flattenObjects(new ISolidObject[] {objects[i]});
        int len = objs != null ? objs.length : 0;
        for (int k = 0; k < len; k++) {
          ISolidObject obj = objs[k];
          SolidContentInterface content2 = obj.getDataByPointer();
          if (content2 instanceof TextContent) {
            TextContent textContent = (TextContent) content2;
            if (editor == null) {
              SheetDocument sheetDoc = (SheetDocument) ShapeUtil.getDocumentFromSheet(obj.getCellObjectSheet());
              textContent.getEditor().beginEdit(new EditCommandBase(sheetDoc, objects));
            }
            editor = textContent.getEditor();
            DocumentModel doc = editor.getModel();
            RowSpanElement span = textContent.getContent();
            long startPos = span.getStartPosition(doc);
            long endPos = span.getEndPosition(doc);
            long[] arrays = {1L, 0L, startPos,  endPos};
            EditorHelper.applyEmphasis(doc, arrays, leftToRight);
            TextAutoFitter.resetAndAdjust(obj, view);
          }
        }
      }
    }
    // No edit was begun when no text content was found, so endEdit is skipped as well.
    if (editor != null) {
      editor.endEdit(leftToRight ? "\u4ece\u5de6\u5411\u53f3\u5f0f\u6bb5\u843d" : "\u4ece\u53f3\u5411\u5de6\u5f0f\u6bb5\u843d");
    }
  }

  /**
   * Applies a case type to the whole text of each shape through model.setIndent with that type. A
   * top-level text shape calls ed.endEdit() right after its change. Group children are left to the
   * final endEdit, which carries the action name and runs only if a text editor was found.
   */
  public static void changeCase(IShapeMediator mediator, ISolidObject[] objects, int type) {
    if (objects == null) {
      return;
    }
    int num = objects.length;
    TextEditor editor = null;
    for (int i= 0; i < num; i++) {
      ISolidObject object = objects[i];
      if (object != null) {
        SolidContentInterface solidContent = object.getDataByPointer();
        if (solidContent instanceof TextContent) {
          TextContent textContent = (TextContent) solidContent;
          TextEditor ed = textContent.getEditor();
          DocumentModel model = ed.getModel();
          // The first editor found opens the edit with an EditCommandBase over all objects. Later
          // editors are not begun separately.
          if (editor == null) {
            editor = ed;
            editor.beginEdit(new EditCommandBase((SheetDocument) ShapeUtil.getDocumentOf(model), objects));
          }
          RowSpanElement span = textContent.getContent();
          long startPos = span.getStartPosition(model);
          long len = span.getSpanLength(model);
          // The length comes from getSpanLength, not from end minus start, and the whole span is
          // converted.
          model.setIndent(startPos, len, type);
          textContent.refreshText();
          TextAutoFitter.adjustTextSize(object, mediator.getView(), 2);
          ed.endEdit();
        } else if (object.isComposite()) {
          GroupShape gs = (GroupShape) object;
          ISolidObject[] children = gs.getSelectedObjects();
          if (children == null) {
            children = gs.getObjects();
          }
          for (int k = 0; k < children.length; k++) {
            SolidContentInterface content2 = children[k].getDataByPointer();
            if (content2 instanceof TextContent) {
              TextContent textContent = (TextContent) content2;
              TextEditor ed = textContent.getEditor();
              DocumentModel model = ed.getModel();
              if (editor == null) {
                editor = ed;
                editor.beginEdit(new EditCommandBase((SheetDocument) ShapeUtil.getDocumentOf(model), objects));
              }
              RowSpanElement span = textContent.getContent();
              long startPos = span.getStartPosition(model);
              long len = span.getSpanLength(model);
              model.setIndent(startPos, len, type);
              textContent.refreshText();
              TextAutoFitter.adjustTextSize(children[k], mediator.getView(), 2);
            }
          }
        }
      }
      // Every index reaches ClipUtils.refresh here, including entries skipped as null above.
      ClipUtils.refresh(objects[i]);
    }

    if (editor != null) {
      editor.endEdit("\u66f4\u6539\u5927\u5c0f\u5199");
    }

  }

  /**
   * Steps the size of text in the selection up or down and records the change for undo. JalsaLio
   * shapes also get their change flag updated.
   */
  public static void changeFontSize(IShapeMediator mediator, ISolidObject[] selectedObjects, boolean increase) {
    if (selectedObjects == null)
      return;
    // findDocument supplies the editor that gives the caret holder and, when there is no holder,
    // closes the edit.
    TextEditor editor = SelectionUtil.findDocument(selectedObjects);
    ISolidObject[] objects = null;
    // A single non-group object of type 21 is handled through its own child objects. For JalsaLio,
    // only the children currently in use are handled.
    if ((selectedObjects.length == 1) && (selectedObjects[0] != null)
        && (!selectedObjects[0].isGroup())
        && (selectedObjects[0].getObjectType() == 21)) {
      if (selectedObjects[0].isJalsaLio())
        objects = ((JalsaLioShape) selectedObjects[0]).getCurrentObjects();
      else
        objects = selectedObjects[0].getObjects();
    } else if ((selectedObjects.length == 1) && (selectedObjects[0] != null)
        && (selectedObjects[0].isComposite())) {
      ISolidObject[] sp = selectedObjects[0].getSelectedObjects();
      if (sp == null)
        objects = ShapeObjectUtils.flattenGroupArray(selectedObjects);
      else
        objects = sp;
    } else {
      objects = ShapeObjectUtils.flattenGroupArray(selectedObjects);
    }
    // With a holder, the ObjectFormatCommand is attached here and later closed by finishEdit.
    // Without one, editor.endEdit records the change.
    CaretState holder = EditorHelper.getPropertyHolder(editor.getMainControl(), mediator);
    // The same expanded objects array is passed as both the before and after targets of the
    // command.
    CompoundEdit cc = new ObjectFormatCommand(mediator, objects, objects, editor);
    if (holder != null)
      holder.attachEdit(cc);
    int len = objects != null ? objects.length : 0;
    // Each JalsaLio flag value is captured before and after the change, so undo can restore it.
    for (int i = 0; i < len; i++) {
      ISolidObject spt = objects[i];
      if ((spt == null) || (!spt.isJalsaLio()))
        continue;
      int flag = spt.getSmartChangeFlag();
      spt.setChangeFontSize();
      int flag2 = spt.getSmartChangeFlag();
      cc.add(new SmartFlagAction(spt, flag, flag2));
    }
    boolean isJalsaLio = false;
    // setChangeFontSize is called again here for JalsaLio. isJalsaLio triggers a relayout after
    // the edit closes.
    for (int m = 0; m < objects.length; m++) {
      SolidContentInterface content = objects[m].getDataByPointer();
      if (objects[m].isJalsaLio()) {
        isJalsaLio = true;
        objects[m].setChangeFontSize();
      }

      if (content instanceof TextContent) {
        TextContent textContent = (TextContent) content;
        TextEditor ed = textContent.getEditor();
        DocumentModel model = ed.getModel();
        RowSpanElement span = textContent.getContent();
        long startPos = span.getStartPosition(model);
        long endPos = span.getEndPosition(model);
        // The size is stepped through TextFormatUtils.applyLineSpacing over the span from start to
        // end, in the direction given by increase.
        TextFormatUtils.applyLineSpacing(model, startPos, endPos, increase);
        textContent.refreshText();
        TextAutoFitter.adjustTextSize(objects[m], mediator.getView(), 2);
        ed.endEdit();
      } else if (objects[m].isComposite()) {
        GroupShape gs = (GroupShape) objects[m];
        ISolidObject[] children = gs.getSelectedObjects();
        if (children == null)
          children = gs.getObjects();
        if (children != null) {
          for (int j = 0; j < children.length; j++) {
            SolidContentInterface content2 = children[j].getDataByPointer();
            if (content2 instanceof TextContent) {
              TextContent textContent = (TextContent) content2;
              TextEditor ed = textContent.getEditor();
              DocumentModel model = ed.getModel();
              RowSpanElement span = textContent.getContent();
              long startPos = span.getStartPosition(model);
              long endPos = span.getEndPosition(model);
              TextFormatUtils.applyLineSpacing(model, startPos, endPos, increase);
              textContent.refreshText();
              TextAutoFitter.adjustTextSize(children[j], mediator.getView(), 2);
              ed.endEdit();
            }
          }
        }
      }
      ClipUtils.refresh(objects[m]);
    }
    // The action name depends only on increase.
    String action = null;
    if (increase)
      action = "\u589e\u5927\u5b57\u53f7";
    else
      action = "\u51cf\u5c0f\u5b57\u53f7";
    // After finishEdit, the main control's task queue is flushed when the mediator has a main
    // control.
    if (holder != null) {
      holder.finishEdit(action);
      if (mediator.getMainControl() != null)
      mediator.getMainControl().getTaskQueue().flush();
    } else {
      editor.endEdit(action);
    }
    // JalsaLio relayout happens after the edit is finished, so it is not part of the recorded
    // change.
    if (isJalsaLio)
      JalsaLioUtil.refreshLayout(mediator.getMainControl(), false);
    // The change event, with -1, and the state sync use the original selection, not the expanded
    // objects.
    mediator.fireChangeEvent(selectedObjects, -1);
    mediator.synchronizeState(selectedObjects);
  }

  /**
   * Runs setRangeIndent with pattern over each text span and closes the edit with an action name.
   * Pattern 20 selects the first of two names; any other value selects the second. For app type 2,
   * property actions are also appended to the caret's action list.
   */
  public static void convertChineseVariant(IShapeMediator mediator, ISolidObject[] objects, int pattern) {
    String actionName = null;
    if (pattern == 20)
      actionName = "\u7e41\u4f53\u4e2d\u6587\u8f6c\u6362\u4e3a\u7b80\u4f53\u4e2d\u6587";
    else
      actionName = "\u7b80\u4f53\u4e2d\u6587\u8f6c\u6362\u4e3a\u7e41\u4f53\u4e2d\u6587";
    TextEditor editor = SelectionUtil.findDocument(objects);
    // Pending edit state on the found editor is cleared before the loop. editor then tracks the
    // last text editor touched, and that editor closes the edit.
    if (editor != null)
      editor.clearEditState();
    for (int i = 0; i < objects.length; i++) {
      SolidContentInterface content = objects[i].getDataByPointer();
      if (content instanceof TextContent) {
        TextContent textContent = (TextContent) content;
        editor = textContent.getEditor();
        DocumentModel model = editor.getModel();
        RowSpanElement span = textContent.getContent();
        long startPos = span.getStartPosition(model);
        long endPos = span.getEndPosition(model);
        long[] arrays = {1L, 0L, startPos,  endPos};
        // For this one-range array, setRangeIndent takes its looped branch. It wraps
        // setIndent(start, end - start, pattern) in its own begin/end edit.
        setRangeIndent(pattern, editor, arrays);
        textContent.refreshText();
        TextAutoFitter.adjustTextSize(objects[i], mediator.getView(), 2);
      } else if (objects[i].isComposite()) {
        GroupShape gs = (GroupShape) objects[i];
        ISolidObject[] children = gs.getSelectedObjects();
        // Unlike the other methods, the fallback here reads the children through objects[i] rather
        // than through the GroupShape reference.
        if (children == null)
          children = objects[i].getObjects();
        for (int j = 0; j < children.length; j++) {
          SolidContentInterface content2 = children[j].getDataByPointer();
          if (content2 instanceof TextContent) {
            TextContent textContent = (TextContent) content2;
            editor = textContent.getEditor();
            DocumentModel model = editor.getModel();
            RowSpanElement span = textContent.getContent();
            long startPos = span.getStartPosition(model);
            long endPos = span.getEndPosition(model);
            long[] arrays = {1L, 0L, startPos,  endPos};
            setRangeIndent(pattern, editor, arrays);
            textContent.refreshText();
            TextAutoFitter.adjustTextSize(objects[i], mediator.getView(), 2);
          }
        }
      }
    }
    // Runs only for app type 2, with a view that is not editing, and when the caret's action list
    // is a ShapeEditCommand2. Each object gets a property-15 action with true in cc1 and one with
    // false in cc2. cc2 is added to the action list, and cc1 is appended to the ShapeEditCommand2.
    if ((mediator.getAppType() == 2) && (mediator.getView() != null) && (!mediator.getView().isEditing())
        && (editor != null)) {
      CaretState holder = editor.getCaret();
      if (holder != null) {
        ActionList actions = holder.getActions();
        if ((actions != null) && (actions instanceof ShapeEditCommand2)) {
          CompoundEdit cc1 = new CompoundEdit();
          CompoundEdit cc2 = new CompoundEdit();
          for (int ii = 0; ii < objects.length; ii++) {
            PropertyChangeAction pac1 = new PropertyChangeAction(objects[ii], 15, true);
            cc1.append(pac1);
            pac1 = new PropertyChangeAction(objects[ii], 15, false);
            cc2.add(pac1);
          }
          cc1.end();
          cc2.end();
          actions.add(cc2);
          ((ShapeEditCommand2) actions).append(cc1);
        }
      }
    }
    // The edit is closed before the change event and refreshObjects, which clears each object's
    // effect image.
    if (editor != null) {
      editor.endEdit(actionName);
    }
    mediator.fireChangeEvent(objects, -1);
    ShapeTextOps.refreshObjects(objects);
  }

  /**
   * Applies setIndent with the given value either to the area around the caret or to each range in
   * pos. pos[0] holds the number of ranges n, and the pairs start at index 2, so the array needs
   * at least 2 + 2n entries. A null or shorter array selects the caret branch.
   */
  public static void setRangeIndent(int indent, TextEditor editor, long[] pos) {
    DocumentModel model = editor.getModel();
    if ((pos == null) || (pos.length < 2 + pos[0] * 2)) {
      long startPos = editor.getSelectionStart();
      editor.beginEdit();
      long pathStart = model.getAreaStart(startPos);
      long len = model.getAreaEnd(startPos) - pathStart;
      // A marker object found at the area start has its values searched, so the change can begin
      // after the marker's entry.
      ISolidObject obj = EditorHelper.findMarkerObject(editor.getModel(), pathStart);
      if (obj != null) {
        List list = ((TextContent) obj.getDataByPointer()).getValues();
        // indexOf(7) looks for the Integer 7 in the marker's values. The start moves forward by
        // index + 1 and the length shrinks by the same amount. If 7 is absent, indexOf returns -1
        // and the shift is zero.
        int index = list.indexOf(7);
        pathStart += index + 1;
        len -= index + 1;
      }
      model.setIndent(pathStart, len, indent);
      editor.endEdit();
    } else {
      // Ranges are walked from the last pair back to the first. pos {2, 0, 10, 20, 30, 35} sets
      // 30..35 (length 5), then 10..20 (length 10). A pair whose start equals its end stops the
      // loop, so the pairs before it are not processed.
      for (int i = (int) pos[0]; i > 0; i--) {
        long pathStart = pos[i * 2];
        long len = pos[(i * 2 + 1)] - pathStart;
        if (pathStart == pos[(i * 2 + 1)])
          break;
        editor.beginEdit();
        model.setIndent(pathStart, len, indent);
        editor.endEdit();
      }
    }
  }

  /**
   * Builds a 12-entry list of paragraph state; a null selection returns null. Index 0 is a
   * DrawSource merged over every text span by collectParagraphAttrs. Indexes 1–4, 7 and 9–11 hold
   * the same fixed values in both branches. Indexes 5, 6 and 8 come from the last text span when
   * text exists, and are null, 0 and 0 otherwise.
   */
  public static List buildParagraphFormatList(ISolidObject[] selectedObjects, SheetDocument doc) {
    List vector = new Vector();
    DrawSource attribute = null;
    TextContent content = null;
    if (selectedObjects == null) {
      return null;
    }
    TextEditor editor = null;
    for (int i = 0; i < selectedObjects.length; i++) {
      ISolidObject obj = selectedObjects[i];
      if (obj == null) {
        continue;
      }
      SolidContentInterface sol = obj.getDataByPointer();

      if (sol instanceof TextContent) {
        content = (TextContent) sol;
        editor = content.getEditor();
        // attribute is passed back in, so every span merges into one DrawSource. content and
        // editor end as the last text span seen, which the else branch below reads.
        attribute = ShapeTextOps.collectParagraphAttrs(content, attribute);
      } else if (obj.isComposite()) {
        GroupShape gs = (GroupShape) obj;
        ISolidObject[] objs = gs.getSelectedObjects();
        if (objs == null)
          objs = obj.getObjects();
        if (objs != null) {
          for (int j = 0; j < objs.length; j++) {
            obj = objs[j];
            if (obj == null) {
              continue;
            }
            sol = obj.getDataByPointer();
            if (sol instanceof TextContent) {
              content = (TextContent) sol;
              editor = content.getEditor();
              attribute = ShapeTextOps.collectParagraphAttrs(content, attribute);
            }
          }
        }
      }
    }
    // With no text in the selection, the defaults come from the "SHAPE:1" style, resolved through
    // the document's resolver.
    if (editor == null) {
      attribute = new DrawSource();

      FontResolver mgr = doc.getResolver();
      short[] attrCodes = mgr.toAttributeCodes(
          mgr.lookupStyle("SHAPE:" + String.valueOf(1), null, -1, -1, 0));
      CellFormat cf = EditorHelper.getNavigationService()
          .getEditor(doc.getOwner(), 14)
          .getModel().getFormat();
      // When the selection has a common style key (not -1), matching attributes are stripped from
      // a clone of the codes. The resolver's own array is left unchanged.
      int colorIndex = AttrStyleApplier.getCommonStyleKey(selectedObjects);
      if ((colorIndex != -1) && (attrCodes != null))
        attrCodes = AttrStyleApplier.stripAttributes(((doc.getSettings()).getStyleTable()), colorIndex, attrCodes.clone());
      AttributeSet2 attr = new AttributeSet2(attrCodes);
      // The key, even when it is -1, is written as the border color index before the DrawSource is
      // filled.
      cf.setBorderColorIndex(attr, colorIndex);
      FormatUtil.fillStyle(cf, attr, attribute);
      vector.add(0, attribute);
      vector.add(1, Float.valueOf(0.0F));
      vector.add(2, ColorUtil.box(0));
      vector.add(3, ColorUtil.box(-1));
      vector.add(4, Boolean.valueOf(true));
      vector.add(5, null);
      vector.add(6, Float.valueOf(0.0F));
      vector.add(7, Boolean.valueOf(true));
      vector.add(8, Integer.valueOf(0));
      vector.add(9, ColorUtil.box(0));
      vector.add(10, Boolean.valueOf(false));
      vector.add(11, Boolean.valueOf(true));
    } else {
      // Indexes 5 and 6 use the cell ref of the leaf run at the span start. Index 8 uses the
      // span's own cell ref.
      DocumentModel model = editor.getModel();
      RowSpanElement span = content.getContent();
      CellFormat format = model.getEditor();
      CellRef ref = span.getCellRef();
      TextRun run = model.getLeafElement(span.getStartPosition(model));
      vector.add(0, attribute);
      vector.add(1, Float.valueOf(0.0F));
      vector.add(2, ColorUtil.box(0));
      vector.add(3, ColorUtil.box(-1));
      vector.add(4, Boolean.valueOf(true));
      vector.add(5, format.getStringAt(format.getStyleIndex(run
          .getCellRef())));
      vector.add(6, Float.valueOf(format.getLineSpacing(run.getCellRef())));
      vector.add(7, Boolean.valueOf(true));
      vector.add(8, Integer.valueOf(format.getValue36(format
          .getShadowList(ref))));
      vector.add(9, ColorUtil.box(0));
      vector.add(10, Boolean.valueOf(false));
      vector.add(11, Boolean.valueOf(true));
    }
    return vector;
  }

  /**
   * Merges the paragraph style of every run in the span into attrs and returns it. A null attrs is
   * created and seeded from the first run, which is then skipped. A non-null attrs has the first
   * run appended like all the others.
   */
  public static DrawSource collectParagraphAttrs(TextContent content, DrawSource attrs) {
    TextEditor editor = content.getEditor();
    DocumentModel model = editor.getModel();
    CellFormat format = model.getEditor();
    RowSpanElement span = content.getContent();
    long startPos = span.getStartPosition(model);
    CellCursor cursor = model.createCursor(startPos);
    CellCursor next = cursor;
    long endPos = span.getEndPosition(model);
    TextRun run = cursor.getRun();
    if (attrs == null) {
      attrs = new DrawSource();
      FormatUtil.fillStyle(format, run.getCellRef(), attrs);
      cursor = cursor.next();
      if (cursor != null)
        next = cursor;
    }
    // Runs are taken while they end at or before endPos. next keeps the last non-null cursor,
    // because the loop can end with cursor set to null.
    while ((cursor != null) && (cursor.getRun().getEndPosition(model) <= endPos)) {
      run = cursor.getRun();
      cursor = cursor.next();
      if (cursor != null)
        next = cursor;
      FormatUtil.appendStyle(editor.getMainControl(), format, run.getCellRef(), attrs);
    }
    // The cursor kept in next is released once the walk is done.
    CellCursor.release(next);
    return attrs;
  }

  /**
   * Merges character styles across every text span in the selection and its group children through
   * accumulateCharacterState. A null selection returns null.
   */
  public static CharacterStyle buildCharacterState(ISolidObject[] selectedObjects, SheetDocument doc) {
    CharacterStyle base = null;
    if (selectedObjects == null) {
      return null;
    }
    for (int i = 0; i < selectedObjects.length; i++) {
      ISolidObject obj = selectedObjects[i];
      if (obj == null) {
        continue;
      }
      SolidContentInterface sol = obj.getDataByPointer();
      if (sol instanceof TextContent) {
        base = ShapeTextOps.accumulateCharacterState((TextContent) sol, base);
      } else if (obj.isComposite()) {
        GroupShape gs = (GroupShape) obj;
        ISolidObject[] objs = gs.getSelectedObjects();
        if (objs == null) {
          objs = obj.getObjects();
        }
        if (objs != null) {
          for (int j = 0; j < objs.length; j++) {
            obj = objs[j];
            if (obj == null) {
              continue;
            }
            sol = obj.getDataByPointer();
            if (sol instanceof TextContent) {
              base = ShapeTextOps.accumulateCharacterState((TextContent) sol, base);
            }
          }
        }
      }
    }
    // With no text found, the style is built from the "SHAPE:1" defaults, as in
    // buildParagraphFormatList. initStyle receives the same attribute set for both of its style
    // arguments.
    if (base == null) {
      base = new CharacterStyle();
      FontResolver mgr = doc.getResolver();
      short[] attrCodes = mgr.toAttributeCodes(
          mgr.lookupStyle("SHAPE:" + String.valueOf(1), null, -1, -1, 0));
      CellFormat cf = EditorHelper.getNavigationService().getEditor(doc.getOwner(), 14)
          .getModel().getFormat();
      int colorIndex = AttrStyleApplier.getCommonStyleKey(selectedObjects);
      if ((colorIndex != -1) && (attrCodes != null))
        attrCodes = AttrStyleApplier.stripAttributes(((doc.getSettings()).getStyleTable()), colorIndex, attrCodes.clone());
      AttributeSet2 attr = new AttributeSet2(attrCodes);
      cf.setBorderColorIndex(attr, colorIndex);
      FormatUtil.initStyle(cf, base, attr, attr);
    }
    return base;
  }

  /**
   * Folds the character style of each position in the span into chs. When chs is null, it is
   * seeded from the first position and the walk starts at the next one. Otherwise the first
   * position is added like the rest. run1 and run2 are looked up at the same position each time.
   */
  public static CharacterStyle accumulateCharacterState(TextContent content, CharacterStyle chs) {
    DocumentModel model = content.getEditor().getModel();
    CellFormat format = model.getEditor();
    RowSpanElement span = content.getContent();
    long startPos = span.getStartPosition(model);
    long endPos = span.getEndPosition(model);
    long pos = startPos;
    TextRun run1 = model.getLeafElement(startPos);
    TextRun run2 = model.getLeafElement(startPos);
    // Whether a table sits at the span start is checked once. Inside a table, positions in merged
    // cells are left out.
    boolean isCellWord = TableHelper.hasTableAt(model, startPos);
    if (chs == null) {
      chs = new CharacterStyle();
      FormatUtil.initStyle(format, chs, run1.getCellRef(), run2
          .getCellRef());
      pos = model.nextPosition(startPos);
    }
    // The condition amounts to pos < endPos, so endPos itself is never added.
    while ((pos <= endPos) && (pos != endPos)) {
      run1 = model.getLeafElement(pos);
      run2 = model.getLeafElement(pos);
      if (isCellWord) {
        if (!TableHelper.isCellMerged(pos, model)) {
          chs = FormatUtil.addStyle(format, chs,
              run1.getCellRef(), run2.getCellRef(), false);
        }
      } else {
        chs = FormatUtil.addStyle(format, chs, run1.getCellRef(), run2
            .getCellRef(), false);
      }
      pos = model.nextPosition(pos);
    }
    return chs;
  }

  /**
   * Returns the first selected child of a composite. A non-composite, or a composite with no
   * selection, returns obj itself.
   */
  public static ISolidObject getFirstSelectedObject(ISolidObject obj) {
    ISolidObject spb = obj;
    if (obj.isComposite()) {
      ISolidObject[] objects = ((GroupShape) obj).getSelectedObjects();
      if (objects != null)
        spb = objects[0];
    }
    return spb;
  }

  /**
   * Applies params through FormatController to the resolved targets, inside an EditCommandBase
   * attached to the caret holder. An empty selection, or one that yields no targets, returns
   * before any edit is attached.
   */
  public static void executeObjectCommand(
      Component component, ISolidObject[] selectedObjects, CaretState caretStateHolder, String actionName, Object params) {
    if ((selectedObjects == null) || (selectedObjects.length == 0))
      return;
    DoorData sheet = selectedObjects[0].getCellObjectSheet();
    SheetDocument doc = null;
    // The document is resolved only when the sheet has 2 slots. Otherwise doc stays null, the
    // command gets a null document and the state event below is skipped.
    if (sheet.getSlotCount() == 2)
      doc = (SheetDocument) ShapeUtil.getDocumentFromSheet(sheet);
    String sheetName = sheet.getBinder().getTitle().intern();
    // The extra-info name is InsertQueue.nullMarker, then the char whose code is the size of
    // sheet.duplicate(), then the sheet title. A size of 3 and title "S" give the char with code 3
    // followed by "S" after the marker.
    char c = (char) sheet.duplicate().size();
    String name = InsertQueue.nullMarker + (c + sheetName).intern();
    EditCommandBase cmd = new EditCommandBase(doc, selectedObjects);
    String[] names = {name};
    cmd.setExtraInfo(names);

    ISolidObject[] tempObjs = null;
    // Targets are resolved as in changeFontSize but without the JalsaLio case. A single non-group
    // object of type 21 uses its own objects. A single composite uses its selected children, or
    // the flattened group when none are selected. Anything else is flattened.
    if ((selectedObjects.length == 1) && (selectedObjects[0] != null)
        && (!selectedObjects[0].isGroup())
        && (selectedObjects[0].getObjectType() == 21)) {
      tempObjs = selectedObjects[0].getObjects();
    } else if ((selectedObjects.length == 1) && (selectedObjects[0] != null)
        && (selectedObjects[0].isComposite())) {
      GroupShape2 group = (GroupShape2) selectedObjects[0];
      ISolidObject[] spt = group.getSelectedObjects();
      if (spt == null)
        tempObjs = ShapeObjectUtils.flattenGroupArray(selectedObjects);
      else
        tempObjs = spt;
    } else {
      tempObjs = ShapeObjectUtils.flattenGroupArray(selectedObjects);
    }
    if (tempObjs == null || tempObjs.length == 0)
      return;
    // The command is attached only after the targets are known to be non-empty.
    if (caretStateHolder != null) {
      caretStateHolder.attachEdit(cmd);
    }

    FormatController.applyToObjects(((ShapeView) component).getMediator(), tempObjs, params);

    if (doc != null) {
      doc.getMediator().getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(
          doc.getMediator().getView(),
          tempObjs, true));
    }
    ((ShapeView) component).getMediator().synchronizeState(tempObjs);
    // finishEdit closes the command under actionName. The sheet context's task queue is flushed
    // even when there is no holder.
    if (caretStateHolder != null) {
      caretStateHolder.finishEdit(actionName);
    }
    sheet.getBinder().getContext().getTaskQueue().flush();
  }

  /**
   * Sets the text alignment attribute of each supported target. align 2 maps to textAtt 1, align 3
   * to 2, and any other value to 0. A BarcodeEditCommand holding a kind-10 ShapeSnapshot is nested
   * in cmd. cmd is pushed onto the document's history after the changes.
   */
  public static void applyObjectFormat(IShapeMediator mediator, int align) {
    ISolidObject[] selectedObjects = mediator.getSelectedObjects();
    if (selectedObjects == null) {
      return;
    }
    DoorData sheet = selectedObjects[0].getCellObjectSheet();
    SheetDocument doc = (SheetDocument) ShapeUtil
        .getDocumentFromSheet(sheet);
    String sheetName = sheet.getBinder().getTitle().intern();
    char c = (char) sheet.duplicate().size();
    String name = InsertQueue.nullMarker + (c + sheetName).intern();
    EditCommandBase cmd = new EditCommandBase(doc, selectedObjects);
    String[] names = {name};
    cmd.setExtraInfo(names);

    CompoundEdit command;
    command = new BarcodeEditCommand(mediator, selectedObjects, selectedObjects, true);
    ISolidObject[] tempObjs = null;
    if ((selectedObjects.length == 1) && (selectedObjects[0] != null)
        && (!selectedObjects[0].isGroup())
        && (selectedObjects[0].getObjectType() == 21)) {
      tempObjs = selectedObjects[0].getObjects();
    } else if ((selectedObjects.length == 1) && (selectedObjects[0] != null)
        && (selectedObjects[0].isComposite())) {
      GroupShape2 group = (GroupShape2) selectedObjects[0];
      ISolidObject[] spt = group.getSelectedObjects();
      if (spt == null)
        tempObjs = ShapeObjectUtils.flattenGroupArray(selectedObjects);
      else
        tempObjs = spt;
    } else {
      tempObjs = ShapeObjectUtils.flattenGroupArray(selectedObjects);
    }
    // The snapshot is created before the loop changes any object. command is closed and added to
    // cmd before the changes.
    ShapeSnapshot pac = new ShapeSnapshot(mediator, tempObjs, 10, true);
    command.add(pac);
    command.end();
    cmd.add(command);

    int textAtt = 0;
    if (align == 2)
      textAtt = 1;
    else if (align == 3)
      textAtt = 2;

    int len = tempObjs != null ? tempObjs.length : 0;
    int i;
    for (i = 0; i < len; i++) {
      ISolidObject obj = tempObjs[i];
      if (ShapeObjectUtils.isSupportedObject(obj)) {
        // For each supported object, layout column 5 is applied and textAtt is written into the
        // text attribute lib at the object's text row. The change is then synced to the master
        // libs, and the content size is reset.
        int[] attColumns = { 5 };
        ShapeUtil.applyLayoutAtt(obj, attColumns);
        obj.setTextAttLib(CellAttributes.setIndex(obj.getShareAttLib(), obj.getTextAttRow(),
            obj.getTextAttLib(), textAtt));
        AttLibUtil.syncMasterAttLibs(obj, attColumns);
        obj.resetContentSize(mediator);
      }
    }
    if ((doc != null)) {
      doc.getMediator().getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(
          doc.getMediator().getView(),
          tempObjs, true));
    }

    // Text boxes are reset and the mediator synced before the command is pushed. updateHolder with
    // 16 runs last.
    AttLibUtil.resetTextBoxes(tempObjs, mediator.getView());
    mediator.synchronizeState(tempObjs);
    doc.getHistory().getStack().push(cmd, "\u5bf9\u8c61\u683c\u5f0f");
    mediator.updateHolder(tempObjs, 16);
  }

  /**
   * Clears every object's effect image, then syncs the mediator and fires a DropEvent with code
   * 200 through the document of the first object's sheet. The loop expects no null entries. The
   * document step is skipped when the sheet yields no document.
   */
  public static void refreshObjects(ISolidObject[] objects) {
    if (objects != null) {
      for (ISolidObject obj : objects) {
        obj.clearEffectImage();
      }
      SheetDocument doc = (SheetDocument) ShapeUtil
          .getDocumentFromSheet(objects[0].getCellObjectSheet());
      if (doc != null) {
        doc.getMediator().synchronizeState(objects);
        doc.fireDrop(new DropEvent(doc.getSourceId(), 200, objects));
      }
    }
  }

  /**
   * Returns a 5-entry list for the first text span found. Index 0 is the empty rule name. Index 1
   * is a boxed 1 or 0 for visibility setting 37. Index 2 is the ChartStyle border range, index 3
   * the RecordSet of border properties at the selection target, and index 4 the ShapeStyle line
   * range.
   */
  public static List buildTextInfoList(ISolidObject[] selectedObjects) {
    if (selectedObjects == null)
      return null;
    long startPos = 0;
    long endPos = 0;
    WpDocument model = null;
    TextEditor editor = null;
    for (int i = 0; i < selectedObjects.length; i++) {
      SolidContentInterface sol = selectedObjects[i].getDataByPointer();
      if (sol instanceof TextContent) {
        TextContent content = (TextContent) sol;
        editor = content.getEditor();
        RowSpanElement span = content.getContent();
        model = (WpDocument) editor.getModel();
        startPos = span.getStartPosition(model);
        endPos = span.getEndPosition(model);
        break;
      } else if (selectedObjects[i].isComposite()) {
        GroupShape gs = (GroupShape) selectedObjects[i];
        ISolidObject[] objs = gs.getSelectedObjects();
        if (objs == null)
          objs = selectedObjects[i].getObjects();
        // The inner break leaves only the child loop. The editor check below ends the outer loop.
        for (int j = 0; j < objs.length; j++) {
          sol = objs[j].getDataByPointer();
          if (sol instanceof TextContent) {
            TextContent content = (TextContent) sol;
            editor = content.getEditor();
            RowSpanElement span = content.getContent();
            model = (WpDocument) editor.getModel();
            startPos = span.getStartPosition(model);
            endPos = span.getEndPosition(model);
            break;
          }
        }
      }
      if (editor != null)
        break;
    }
    String ruleName = "";
    boolean optiopnVisible = editor.getMainControl().docSettings.isVisible(37);
    ChartStyle prop = new ChartStyle();
    // The border range is resolved over start..end of the chosen span. The line style below reuses
    // its mode as the style index.
    prop = BorderUtil.resolveBorderRange(prop, model, startPos, endPos);
    RecordSet frame = new RecordSet();
    frame = BorderUtil.loadBorderProps(frame, model, BorderUtil.resolveSelectionTarget(editor, startPos));
    ShapeStyle style = new ShapeStyle(model);
    style.setStyleIndex(prop.getMode());
    style = BorderUtil.resolveLineRange(style, model, startPos, endPos);
    // Entries go in by index, 0 to 4, on a Vector created with capacity 10.
    List info = new Vector(10);
    info.add(0, ruleName);
    info.add(1, ColorUtil.box(optiopnVisible ? 1 : 0));
    info.add(2, prop);
    info.add(3, frame);
    info.add(4, style);
    return info;
  }

  /**
   * Deletes comments inside the text of objects and their group children, through the history
   * session's editor. Its edit state is cleared at the start. The edit is closed with the action
   * name, followed by refreshObjects, only if at least one span held a comment. When none did,
   * endEdit is not called.
   */
  public static void deleteComments(
    SheetDocument doc, EditMediator mediator, ISolidObject[] objects) {
    if (objects == null) {
      return;
    }
    boolean bool = false;
    TextEditor editor = doc.getHistory().getSession();
    editor.clearEditState();
    for (int i = 0; i < objects.length; i++) {
      // A composite is handled entirely in this branch, and continue skips the direct check, so
      // the group's own content is not examined.
      if (objects[i].isComposite()) {
        GroupShape gs = (GroupShape) objects[i];
        ISolidObject[] children = gs.getSelectedObjects();
        if (children == null) {
          children = objects[i].getObjects();
        }
        for (int j = 0; j < children.length; j++) {
          SolidContentInterface sol = children[j].getDataByPointer();
          if (sol instanceof TextContent) {
            TextContent textContent = (TextContent) sol;
            TextEditor textEditor = textContent.getEditor();
            DocumentModel model = textEditor.getModel();
            RowSpanElement span = textContent.getContent();
            long startPos = span.getStartPosition(model);
            long len = span.getSpanLength(model);
            if (ShapeTextOps.deleteCommentRange(textEditor, startPos, len)) {
              bool = true;
              textContent.refreshText();
              TextAutoFitter.adjustTextSize(children[j], mediator.getView(), 2);
            }
          }
        }
        continue;
      }

      SolidContentInterface sol = objects[i].getDataByPointer();
      if (sol instanceof TextContent) {
        TextContent textContent = (TextContent) sol;
        TextEditor textEditor = textContent.getEditor();
        DocumentModel model = textEditor.getModel();
        RowSpanElement span = textContent.getContent();
        long startPos = span.getStartPosition(model);
        long len = span.getSpanLength(model);
        if (ShapeTextOps.deleteCommentRange(textEditor, startPos, len)) {
          bool = true;
          textContent.refreshText();
          TextAutoFitter.adjustTextSize(objects[i], mediator.getView(), 2);
        }
      }
    }

    if (bool) {
      editor.endEdit("\u5220\u9664\u6279\u6ce8");
      refreshObjects(objects);
    }
  }

  /**
   * Asks the comment handler (handler 3) whether the span from start to start + n holds comments.
   * If so, it deletes that range through the sorter and returns true. Deletion logging runs
   * whenever input is allowed, even when nothing was deleted.
   */
  public static boolean deleteCommentRange(TextEditor editor, long start, long n) {
    DocumentModel model = editor.getModel();
    CommentSorter sorter = (CommentSorter) model.getHandler(3);
    boolean result = sorter.contains(start, n);
    if (result) {
      sorter.deleteRangeAt(editor, start, start + n, false);
    }
    if (EditorHelper.isInputAllowed(editor)) {
      ActionLogger.logDeletion(editor);
    }
    return result;
  }

  /**
   * Builds one font alignment attribute and applies it through applyCharAttribute in mode 1.
   * Nothing happens when the selection has no text editor. align 0, 1 and 3 each have their own
   * action name; any other value, including 2, uses a fourth.
   */
  public static void applyVerticalAlignment(ISolidObject[] objects, ShapeView view, int align) {
    AttributeSet2 attr = new AttributeSet2();
    TextEditor editor = SelectionUtil.findDocument(objects);
    if (editor != null) {
      CellFormat format = editor.getModel().getEditor();
      format.setFontAlignment(attr, align);
      Component comp = TextFormatUtils.getMainComponent(editor.getMainControl());
      CaretState holder = (editor) != null ? editor.getCaret() : null;
      String actionName = null;
      if(align == 0) {
        actionName = "\u9876\u7aef\u5bf9\u9f50";
      } else if(align == 1) {
        actionName = "\u5c45\u4e2d\u5bf9\u9f50";
      } else if(align == 3) {
        actionName = "\u5e95\u7aef\u5bf9\u9f50";
      } else {
        actionName = "\u7f57\u9a6c\u65b9\u5f0f\u5bf9\u9f50";
      }
      TextFormatUtils.applyCharAttribute(comp, objects, attr, 1, holder, actionName);
    }
  }

  /**
   * Sets one line spacing rule on every text span of objects and their group children. config 0–2
   * are used as the rule directly. 3 and 4 set rule 5 with spacing 2.5 or 3.0. Any other value
   * keeps the rule set to config itself by the call before the switch.
   */
  public static void applyParagraphSpacing(ISolidObject[] objects, int config) {
    if (objects == null) {
      return;
    }
    TextEditor editor = SelectionUtil.findDocument(objects);
    if (editor != null) {
      // The sequence is editor.beginEdit, holder.attachEdit(cmd), the attribute changes,
      // synchronizeState, holder.finishEdit and editor.endEdit, then a task-queue flush.
      // applyCharScale, applyCharSpacing and applyLineSpacing repeat it.
      editor.beginEdit();
      CellFormat format = editor.getModel().getEditor();
      AttributeSet2 attr = new AttributeSet2();
      format.setLineSpacingRule(attr, config);
      switch (config) {
        case 0:
          format.setLineSpacingRule(attr, 0);
          break;
        case 1:
          format.setLineSpacingRule(attr, 1);
          break;
        case 2:
          format.setLineSpacingRule(attr, 2);
          break;
        case 3:
          format.setLineSpacingRule(attr, 5);
          format.setLineSpacing(attr, 2.5F);
          break;
        case 4:
          format.setLineSpacingRule(attr, 5);
          format.setLineSpacing(attr, 3.0F);
          break;
        default:
          break;
      }
      Component comp = TextFormatUtils.getMainComponent(editor.getMainControl());
      CaretState holder = editor.getCaret();
      // The command name is built from the first object's sheet, as in executeObjectCommand.
      DoorData sheet = objects[0].getCellObjectSheet();
      SheetDocument doc = (SheetDocument) ShapeUtil.getDocumentFromSheet(sheet);
      String sheetName = sheet.getBinder().getTitle().intern();
      char c = (char) sheet.duplicate().size();
      String name = InsertQueue.nullMarker + (c + sheetName).intern();
      EditCommandBase cmd = new EditCommandBase(doc, objects);
      String[] names = {name};
      cmd.setExtraInfo(names);
      if (holder != null) {
        holder.attachEdit(cmd);
      }
      for (int i = 0; i < objects.length; i++) {
        if (objects[i].isComposite()) {
          GroupShape gs = (GroupShape) objects[i];
          ISolidObject[] children = gs.getSelectedObjects();
          if (children == null)
            children = gs.getObjects();
          for (int j = 0; j < children.length; j++) {
            SolidContentInterface content = children[j].getDataByPointer();
            if (content instanceof TextContent) {
              TextContent textContent = (TextContent) content;
              DocumentModel model = textContent.getEditor().getModel();
              long startPos = textContent.getContent().getStartPosition(model);
              long endPos = textContent.getContent().getEndPosition(model);
              // The attribute covers the span as length end - start. Layout is marked dirty with
              // 2, and fitting uses mode 1 instead of the mode 2 used elsewhere.
              model.applyAttributes(startPos, endPos - startPos, attr);
              model.getLayout().markDirty(startPos, endPos, 2);
              textContent.refreshText();
              TextAutoFitter.adjustTextSize(children[j], (ShapeView) comp, 1);
            }
          }
        } else {
          SolidContentInterface content = objects[i].getDataByPointer();
          if (content instanceof TextContent) {
            TextContent textContent = (TextContent) content;
            DocumentModel model = textContent.getEditor().getModel();
            long startPos = textContent.getContent().getStartPosition(model);
            long endPos = textContent.getContent().getEndPosition(model);
            model.applyAttributes(startPos, endPos - startPos, attr);
            model.getLayout().markDirty(startPos, endPos, 2);
            textContent.refreshText();
            TextAutoFitter.adjustTextSize(objects[i], (ShapeView) comp, 1);
          }
        }
        ClipUtils.refresh(objects[i]);
      }
      ((ShapeView) comp).getMediator().synchronizeState(objects);
      // finishEdit runs before endEdit, so the attached command closes under its action name
      // first.
      if (holder != null) {
        holder.finishEdit("\u6bb5\u843d\u95f4\u8ddd");
      }
      editor.endEdit();
      editor.getMainControl().getTaskQueue().flush();
    }
  }

  /**
   * Applies one font scale chosen by mode: 1 → 2.0, 2 → 1.5, 3 → 1.0, 4 → 0.9, 5 → 0.8, 6 → 0.66,
   * 7 → 0.5, 8 → 0.33. Any other mode leaves the attribute set empty, but the edit, refresh and
   * flush still run.
   */
  public static void applyCharScale(ISolidObject[] objects, int mode) {
    if (objects == null) {
      return;
    }
    TextEditor editor = SelectionUtil.findDocument(objects);
    if (editor != null) {
      editor.beginEdit();
      CellFormat format = editor.getModel().getEditor();
      AttributeSet2 attr = new AttributeSet2();
      switch (mode) {
        case 1:
          format.setFontScale(attr, 2.0F);
          break;
        case 2:
          format.setFontScale(attr, 1.5F);
          break;
        case 3:
          format.setFontScale(attr, 1.0F);
          break;
        case 4:
          format.setFontScale(attr, 0.9F);
          break;
        case 5:
          format.setFontScale(attr, 0.8F);
          break;
        case 6:
          format.setFontScale(attr, 0.66F);
          break;
        case 7:
          format.setFontScale(attr, 0.5F);
          break;
        case 8:
          format.setFontScale(attr, 0.33F);
          break;
        default:
          break;
      }
      Component comp = TextFormatUtils.getMainComponent(editor.getMainControl());
      CaretState holder = editor.getCaret();
      DoorData sheet = objects[0].getCellObjectSheet();
      SheetDocument doc = (SheetDocument) ShapeUtil.getDocumentFromSheet(sheet);
      String sheetName = sheet.getBinder().getTitle().intern();
      char c = (char) sheet.duplicate().size();
      String name = InsertQueue.nullMarker + (c + sheetName).intern();
      EditCommandBase cmd = new EditCommandBase(doc, objects);
      String[] names = {name};
      cmd.setExtraInfo(names);
      if (holder != null) {
        holder.attachEdit(cmd);
      }
      for (int i = 0; i < objects.length; i++) {
        if (objects[i].isComposite()) {
          GroupShape gs = (GroupShape) objects[i];
          ISolidObject[] children = gs.getSelectedObjects();
          if (children == null)
            children = gs.getObjects();
          for (int j = 0; j < children.length; j++) {
            SolidContentInterface content = children[j].getDataByPointer();
            if (content instanceof TextContent) {
              TextContent textContent = (TextContent) content;
              DocumentModel model = textContent.getEditor().getModel();
              long startPos = textContent.getContent().getStartPosition(model);
              long endPos = textContent.getContent().getEndPosition(model);
              model.applyAttributes(startPos, endPos - startPos, attr);
              model.getLayout().markDirty(startPos, endPos, 2);
              textContent.refreshText();
              TextAutoFitter.adjustTextSize(children[j], (ShapeView) comp, 1);
            }
          }
        } else {
          SolidContentInterface content = objects[i].getDataByPointer();
          if (content instanceof TextContent) {
            TextContent textContent = (TextContent) content;
            DocumentModel model = textContent.getEditor().getModel();
            long startPos = textContent.getContent().getStartPosition(model);
            long endPos = textContent.getContent().getEndPosition(model);
            model.applyAttributes(startPos, endPos - startPos, attr);
            model.getLayout().markDirty(startPos, endPos, 2);
            textContent.refreshText();
            TextAutoFitter.adjustTextSize(objects[i], (ShapeView) comp, 1);
          }
        }
        ClipUtils.refresh(objects[i]);
      }
      ((ShapeView) comp).getMediator().synchronizeState(objects);
      if (holder != null) {
        holder.finishEdit("\u5b57\u7b26\u7f29\u653e");
      }
      editor.endEdit();
      editor.getMainControl().getTaskQueue().flush();
    }
  }

  /**
   * Applies one character spacing chosen by mode. 0 gives spacing mode 2 with 3.0, 1 gives mode 2
   * with 1.5, and 2 gives mode 0 with 0.0. 3 gives mode 1 with 3.0, and 4 gives mode 1 with 6.0.
   * Other modes leave the attribute set empty.
   */
  public static void applyCharSpacing(ISolidObject[] objects, int mode) {
    if (objects == null) {
      return;
    }
    TextEditor editor = SelectionUtil.findDocument(objects);
    if (editor != null) {
      editor.beginEdit();
      CellFormat format = editor.getModel().getEditor();
      AttributeSet2 attr = new AttributeSet2();
      switch (mode) {
        case 0:
          format.setSpacingMode(attr, 2);
          format.setCharSpacing(attr, 3.0F);
          break;
        case 1:
          format.setSpacingMode(attr, 2);
          format.setCharSpacing(attr, 1.5F);
          break;
        case 2:
          format.setSpacingMode(attr, 0);
          format.setCharSpacing(attr, 0.0F);
          break;
        case 3:
          format.setSpacingMode(attr, 1);
          format.setCharSpacing(attr, 3.0F);
          break;
        case 4:
          format.setSpacingMode(attr, 1);
          format.setCharSpacing(attr, 6.0F);
          break;
        default:
          break;
      }
      Component comp = TextFormatUtils.getMainComponent(editor.getMainControl());
      CaretState holder = editor.getCaret();
      DoorData sheet = objects[0].getCellObjectSheet();
      SheetDocument doc = (SheetDocument) ShapeUtil.getDocumentFromSheet(sheet);
      String sheetName = sheet.getBinder().getTitle().intern();
      char c = (char) sheet.duplicate().size();
      String name = InsertQueue.nullMarker + (c + sheetName).intern();
      EditCommandBase cmd = new EditCommandBase(doc, objects);
      String[] names = {name};
      cmd.setExtraInfo(names);
      if (holder != null) {
        holder.attachEdit(cmd);
      }
      for (int i = 0; i < objects.length; i++) {
        if (objects[i].isComposite()) {
          GroupShape gs = (GroupShape) objects[i];
          ISolidObject[] children = gs.getSelectedObjects();
          if (children == null)
            children = gs.getObjects();
          for (int j = 0; j < children.length; j++) {
            SolidContentInterface content = children[j].getDataByPointer();
            if (content instanceof TextContent) {
              TextContent textContent = (TextContent) content;
              DocumentModel model = textContent.getEditor().getModel();
              long startPos = textContent.getContent().getStartPosition(model);
              long endPos = textContent.getContent().getEndPosition(model);
              model.applyAttributes(startPos, endPos - startPos, attr);
              model.getLayout().markDirty(startPos, endPos, 2);
              textContent.refreshText();
              TextAutoFitter.adjustTextSize(children[j], (ShapeView) comp, 1);
            }
          }
        } else {
          SolidContentInterface content = objects[i].getDataByPointer();
          if (content instanceof TextContent) {
            TextContent textContent = (TextContent) content;
            DocumentModel model = textContent.getEditor().getModel();
            long startPos = textContent.getContent().getStartPosition(model);
            long endPos = textContent.getContent().getEndPosition(model);
            model.applyAttributes(startPos, endPos - startPos, attr);
            model.getLayout().markDirty(startPos, endPos, 2);
            textContent.refreshText();
            TextAutoFitter.adjustTextSize(objects[i], (ShapeView) comp, 1);
          }
        }
        ClipUtils.refresh(objects[i]);
      }
      ((ShapeView) comp).getMediator().synchronizeState(objects);
      if (holder != null) {
        holder.finishEdit("\u5b57\u7b26\u95f4\u8ddd");
      }
      editor.endEdit();
      editor.getMainControl().getTaskQueue().flush();
    }
  }

  /**
   * Steps each span's line spacing from its current value through adjustRunSpacing, unlike
   * applyParagraphSpacing, which sets one value for all spans. The finishEdit action name depends
   * on increase.
   */
  public static void applyLineSpacing(ISolidObject[] objects, ShapeView view, boolean increase) {
    if (objects == null) {
      return;
    }
    TextEditor editor = SelectionUtil.findDocument(objects);
    if (editor != null) {
      editor.beginEdit();
      Component comp = TextFormatUtils.getMainComponent(editor.getMainControl());
      CaretState holder = editor.getCaret();
      DoorData sheet = objects[0].getCellObjectSheet();
      SheetDocument doc = (SheetDocument) ShapeUtil.getDocumentFromSheet(sheet);
      String sheetName = sheet.getBinder().getTitle().intern();
      char c = (char) sheet.duplicate().size();
      String name = InsertQueue.nullMarker + (c + sheetName).intern();
      EditCommandBase cmd = new EditCommandBase(doc, objects);
      String[] names = {name};
      cmd.setExtraInfo(names);
      if (holder != null) {
        holder.attachEdit(cmd);
      }
      for (int i = 0; i < objects.length; i++) {
        if (objects[i].isComposite()) {
          GroupShape gs = (GroupShape) objects[i];
          ISolidObject[] children = gs.getSelectedObjects();
          if (children == null)
            children = gs.getObjects();
          for (int j = 0; j < children.length; j++) {
            SolidContentInterface content = children[j].getDataByPointer();
            if (content instanceof TextContent) {
              TextContent textContent = (TextContent) content;
              DocumentModel model = textContent.getEditor().getModel();
              long startPos = textContent.getContent().getStartPosition(model);
              long endPos = textContent.getContent().getEndPosition(model);
              // Layout is marked dirty after adjustRunSpacing has written its per-run attributes,
              // so the whole span is laid out again.
              adjustRunSpacing(model, startPos, endPos, increase);
              model.getLayout().markDirty(startPos, endPos, 2);
              textContent.refreshText();
              TextAutoFitter.adjustTextSize(children[j], (ShapeView) comp, 1);
            }
          }
        } else {
          SolidContentInterface content = objects[i].getDataByPointer();
          if (content instanceof TextContent) {
            TextContent textContent = (TextContent) content;
            DocumentModel model = textContent.getEditor().getModel();
            long startPos = textContent.getContent().getStartPosition(model);
            long endPos = textContent.getContent().getEndPosition(model);
            adjustRunSpacing(model, startPos, endPos, increase);
            model.getLayout().markDirty(startPos, endPos, 2);
            textContent.refreshText();
            TextAutoFitter.adjustTextSize(objects[i], (ShapeView) comp, 1);
          }
        }
        ClipUtils.refresh(objects[i]);
      }
      ((ShapeView) comp).getMediator().synchronizeState(objects);
      if (holder != null) {
        holder.finishEdit(increase ? "\u589e\u52a0\u884c\u95f4\u8ddd" : "\u51cf\u5c11\u884c\u95f4\u8ddd");
      }
      editor.endEdit();
      editor.getMainControl().getTaskQueue().flush();
    }
  }

  /**
   * Steps the line spacing of every paragraph between the two positions up or
   * down; paragraphs already at their limit are left as they are.
   */
  public static void adjustRunSpacing(DocumentModel model, long startPos, long endPos, boolean increase) {
    // newLineSpacing carries over between runs and is compared with prevLineSpacing at the end of
    // each pass.
    int run_lineSpaceType;
    float lineSpacing, prevLineSpacing;
    float newLineSpacing = 0;
    CellFormat format = model.getEditor();
    TextRun run;
    long pos = startPos;
    boolean isSeparator;
    while (pos <= endPos) {
      run = model.getLeafElement(pos);
      // The spacing and rule are read per run. Rule 0 is treated as 1.0, rule 1 as 1.5 and rule 2
      // as 2.0. Any other rule keeps the stored value.
      lineSpacing = prevLineSpacing = format.getLineSpacing(run);
      run_lineSpaceType = format.getLineSpacingRule(run);
      if (run_lineSpaceType == 0) {
        prevLineSpacing = lineSpacing = 1.0F;
      }
      if (run_lineSpaceType == 2) {
        prevLineSpacing = lineSpacing = 2.0F;
      }
      if (run_lineSpaceType == 1) {
        prevLineSpacing = lineSpacing = 1.5F;
      }
      isSeparator = false;
      // Rules other than 3 and 4 step by 0.1 within 0.06–43.83. Rules 3 and 4 step by a tenth of
      // the run's font size, converted by toPoints and divided by DlgUtility.POINT_TO_PIXEL,
      // within 0–383.
      if (!increase) {
        if (run_lineSpaceType != 3 && run_lineSpaceType != 4) {
          // A spacing already at or below 0.06 is left alone; the walk jumps to the end of the
          // run.
          if (!(lineSpacing > 0.06F)) {
            pos = run.getEndPosition(model);
            if (pos >= endPos) {
              break;
            }
            continue;
          }
          // With rule 1, 1.5 becomes 1.4. A spacing of 0.1 would reach 0.0, below 0.06, so 0.06 is
          // used.
          if (prevLineSpacing - 0.1F < 0.06F) {
            newLineSpacing = 0.06F;
          } else {
            newLineSpacing = prevLineSpacing - 0.1F;
          }
        } else {
          // isSeparator marks rules 3 and 4, whose rule is kept and only the spacing value
          // rewritten.
          isSeparator = true;
          if (!(lineSpacing > 0.0F)) {
            pos = run.getEndPosition(model);
            if (pos >= endPos) {
              break;
            }
            continue;
          }
          float offset = TextFormatUtils.toPoints(format.getFontSize(model.getLeafElement(pos), run));
          offset = offset / DlgUtility.POINT_TO_PIXEL;
          float delta;
          // If the converted font size is 12, delta is 1.2 and a spacing of 10 becomes 8.8. A
          // spacing of 1.0 would go below 0, so it becomes 0.
          delta = 0.1F * offset;
          if (lineSpacing - delta < 0.0F) {
            newLineSpacing = 0.0F;
          } else {
            newLineSpacing = prevLineSpacing - delta;
          }
        }
      } else {
        if (run_lineSpaceType != 3 && run_lineSpaceType != 4) {
          if (!(lineSpacing < 43.83F)) {
            pos = run.getEndPosition(model);
            if (pos >= endPos) {
              break;
            }
            continue;
          }
          // 43.8 + 0.1 = 43.9 exceeds 43.83, so the result is clamped to 43.83.
          if (prevLineSpacing + 0.1F > 43.83F) {
            newLineSpacing = 43.83F;
          } else {
            newLineSpacing = prevLineSpacing + 0.1F;
          }
        } else {
          isSeparator = true;
          if (!(lineSpacing < 383.0F)) {
            pos = run.getEndPosition(model);
            if (pos >= endPos) {
              break;
            }
            continue;
          }
          float offset = TextFormatUtils.toPoints(format.getFontSize(model.getLeafElement(pos), run));
          offset = offset / DlgUtility.POINT_TO_PIXEL;
          float delta;
          delta = 0.1F * offset;
          // The same clamp at 383 applies to rules 3 and 4. For example, 382.5 with a delta of 1.2
          // becomes 383.
          if (lineSpacing + delta > 383.0F) {
            newLineSpacing = 383.0F;
          } else {
            newLineSpacing = prevLineSpacing + delta;
          }
        }
      }
      // Nothing is written when the step leaves the value unchanged. Rules other than 3 and 4 are
      // rewritten as rule 5 with the new value, so a rule 1 run becomes rule 5 with 1.4. The set
      // is applied at pos with length 1.
      if (newLineSpacing != prevLineSpacing) {
        AttributeSet2 set = new AttributeSet2();
        if (!isSeparator) {
          format.setLineSpacingRule(set, 5);
        }
        format.setLineSpacing(set, newLineSpacing);
        model.applyAttributes(pos, 1L, set);
      }
      // The next run starts where this one ends. The walk stops once that reaches endPos, so a run
      // starting exactly at endPos is not visited.
      pos = run.getEndPosition(model);
      if (pos >= endPos) {
        break;
      }
    }
  }
}
