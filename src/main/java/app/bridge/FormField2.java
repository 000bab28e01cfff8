/*
 * Adapts one form field in a document to the FormFieldData API, and most properties are forwarded
 * to a FieldHandler keyed by the field's CharInfo. Positions are never cached: each method asks
 * the CharInfo for its start, end or content start against the current document. setResult for
 * text fields and updateTextField remove the old content, re-create the field through createField
 * and replace the field reference with the new CharInfo. Later calls on the same object then act
 * on the new field. getNext and getPrevious build fresh wrappers from the handler's ordered field
 * list.
 */
package app.bridge;

import app.api.objects.FormFieldData;
import app.api.objects.FormFieldExtension;
import tools.word.model.Host;
import app.attrs.AttributeSet2;
import app.fields.CharInfo;
import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import g.a9.e.fieldformat.FieldHandler;
import app.style2.RangeOps;
import app.doc.model.DocumentModel;
import java.util.Vector;

public class FormField2 implements FormFieldData
   {
      private TextEditor editor;
      private FieldHandler fieldService;
      /**
       * Reassigned by setResult and updateTextField; every other method reads it at call time.
       */
      private CharInfo field;

      public FormField2(TextEditor editor, FieldHandler fieldService, CharInfo field)
      {
         this.editor = editor;
         this.fieldService = fieldService;
         this.field = field;
      }

      @Override
      public void flagRange()
      {
         // The span runs from the field start over end minus start characters. markRange and
         // clearRange pass the same span to their own DocumentActions operations.
         DocumentActions.setRangeFlags(editor, field.getStart(editor.getDocument()), field.getEnd(editor.getDocument()) - field.getStart(editor.getDocument()));
      }

      @Override
      public void markRange()
      {
         DocumentActions.setRangeMarks(editor, field.getStart(editor.getDocument()), field.getEnd(editor.getDocument()) - field.getStart(editor.getDocument()));
      }

      @Override
      public void clearRange()
      {
         DocumentActions.clearRangeAt(editor, field.getStart(editor.getDocument()), field.getEnd(editor.getDocument()) - field.getStart(editor.getDocument()));
      }

      @Override
      public boolean isFormField()
      {
         return true;
      }

      @Override
      public String getDescription()
      {
         // Description and status text are not stored: this getter always returns null,
         // getStatusText returns "", and both setters ignore their argument.
         return null;
      }

      @Override
      public String getName()
      {
         return fieldService.getFieldName(field);
      }

      @Override
      public String getStatusText()
      {
         return "";
      }

      @Override
      public Host getRange()
      {
         DocumentModel doc = fieldService.getDocument();
         long start = field.getStart(doc);
         long end = field.getEnd(doc);
         // The range covers the whole field from start to end, not only its content; getResult
         // instead reads from the content start.
         return new TextRange3(editor, start, end);
      }

      @Override
      public String getResult()
      {
         // 131: text field, 132: check box, 133: drop-down
         int type = field.getType();
         if (type == 131) {
            DocumentModel doc = fieldService.getDocument();
            // The text runs from the content start and stops one character short of the end. For
            // example, content start 10 and end 16 give length 16 - 10 - 1 = 5, so characters 10
            // to 14 are read.
            return RangeOps.getPlainTextForExport(doc, field.getContentStart(doc), field.getEnd(doc) - field.getContentStart(doc) - 1);
         } else if (type == 132) {
            // A check box reports "1" when the handler says the field is numbered and "0"
            // otherwise.
            return Integer.toString(fieldService.isNumbered(field) ? 1 : 0);
         } else if (type == 133) {
            int order = fieldService.getOrder(field);
            String[] options = fieldService.getOptions(field);
            // An order outside the option array gives "" instead of an index error.
            if (order >= 0 && order < options.length) {
               return options[order];
            } else {
               return "";
            }
         } else
            return "";
      }

      @Override
      public void setStatusText(String data)
      {
      }

      @Override
      public void setDescription(String text)
      {
      }

      @Override
      public void setName(String name)
      {
         fieldService.setFieldName(field, name);
      }

      @Override
      public int getType()
      {
         return field.getType();
      }

      @Override
      public FormFieldData getNext()
      {
         Vector fields = fieldService.listFields();
         int find = fields.indexOf(field);
         // The last field in the list has no successor and gives null; otherwise the next entry in
         // list order is wrapped with the same editor and handler.
         if (find == fields.size() - 1)
            return null;
         return new FormField2(editor, fieldService, (CharInfo) fields.get(find + 1));
      }

      @Override
      public FormFieldData getPrevious()
      {
         Vector fields = fieldService.listFields();
         int find = fields.indexOf(field);
         // find <= 0 covers both the first field and a field not found in the list, since indexOf
         // gives -1.
         if (find <= 0)
            return null;
         return new FormField2(editor, fieldService, (CharInfo) fields.get(find - 1));
      }

      @Override
      public void select()
      {
         // Selects the whole field from start to end; the false flag is passed to DocumentActions
         // unchanged.
         DocumentActions.setSelectionRange(editor, field.getStart(editor.getDocument()), field.getEnd(editor.getDocument()), false);
      }

      @Override
      public boolean isLocked()
      {
         return fieldService.isLocked(field);
      }

      @Override
      public void setLocked(boolean locked)
      {
         fieldService.setLocked(field, locked);
      }

      @Override
      public void setResult(String data)
      {
         fieldService.getDocument();
         // The edit is opened before any change and closed by endEdit after the view update at the
         // end of the method.
         editor.beginEdit();
         editor.beginUpdate();
         int type = field.getType();
         if (type == 131) {
            // Null is treated as empty text. The current format string is read now so it can be
            // written onto the re-created field afterwards.
            boolean isEmpty = (data == null ? true : false);
            String format = null;
            if (isEmpty) {
               format = fieldService.getFormatString(field);
               data = "";
            }
            long start = field.getStart(editor.getDocument());
            // start is captured before the old field is cleared and is reused as the position of
            // the new field.
            DocumentActions.clearRangeAt(editor, start, field.getEnd(editor.getDocument()) - start);
            // buildFieldData reads properties through the current field reference, so it must run
            // before field is reassigned below.
            Vector fieldData = buildFieldData(data);
            SelectionUtil.selectAt(editor, start, true);
            field = fieldService.createField(start, type, data, fieldData, true);
            if (isEmpty)
               fieldService.setFormatString(field, format);
         } else if (type == 132) {
            // Any non-null value checks the box, including "", and null unchecks it.
            fieldService.setNumbered(field, (data != null));
         } else if (type == 133) {
            // For a drop-down the value is appended as a new last option, and the stored order is
            // left as it was. A null option array counts as empty, so the first call yields a
            // one-element array.
            String[] options = fieldService.getOptions(field);
            if (options == null)
               options = new String[0];
            String[] newOptions = new String[options.length + 1];
            System.arraycopy(options, 0, newOptions, 0, options.length);
            newOptions[newOptions.length - 1] = data;
            fieldService.setOptions(field, newOptions);
         }
         // Every field type ends with the same view update code that updateTextField uses.
         editor.getController().updateView(editor, 15);
         editor.endEdit();
      }

      /**
       * Builds the positional property vector passed to createField. Slot 0 holds the type and
       * slot 1 the type keyword, and the later slots depend on the type; for a text field, the
       * value goes in slot 3 and the name in slot 6. A null name is stored as "". The slot order
       * matches buildFieldDefaults in FormFieldList, and an unrecognised type fills only slot 0.
       */
      private Vector buildFieldData(String value)
      {
         Vector data = new Vector();
         data.add(0, Integer.valueOf(field.getType()));
         int type = field.getType();
         if (type == 131) {
            data.add(1, "FORMTEXT");
            data.add(2, Integer.valueOf(fieldService.getFieldType(field)));
            data.add(3, value);
            data.add(4, Integer.valueOf(fieldService.getMaxLength(field)));
            data.add(5, Integer.valueOf(fieldService.getFormatIndex(field)));
            String name = fieldService.getFieldName(field);
            data.add(6, (name == null ? "" : name));
            data.add(7, Boolean.valueOf(fieldService.isLocked(field)));
            data.add(8, Boolean.valueOf(fieldService.isHidden(field)));
            data.add(9, fieldService.getTooltip(field));
         } else if (type == 132) {
            data.add(1, "FORMCHECKBOX");
            data.add(2, Boolean.valueOf(fieldService.isWrapped(field)));
            data.add(3, Integer.valueOf(fieldService.getOutlineLevelOrDefault(field)));
            data.add(4, Boolean.valueOf(fieldService.isNumbered(field)));
            String name = fieldService.getFieldName(field);
            data.add(5, (name == null ? "" : name));
            data.add(6, Boolean.valueOf(fieldService.isLocked(field)));
            data.add(7, Boolean.valueOf(fieldService.isHidden(field)));
            data.add(8, fieldService.getTooltip(field));
         } else if (type == 133) {
            data.add(1, "FORMDROPDOWN");
            data.add(2, fieldService.getOptions(field));
            String name = fieldService.getFieldName(field);
            data.add(3, (name == null ? "" : name));
            data.add(4, Boolean.valueOf(fieldService.isLocked(field)));
            data.add(5, Boolean.valueOf(fieldService.isHidden(field)));
            data.add(6, fieldService.getTooltip(field));
         }
         return data;
      }

      @Override
      public void updateTextField(int fieldType, String format, int formatIndex, Boolean locked)
      {
         int type = field.getType();
         // Only text fields are rebuilt. Any other type returns before an edit is opened.
         if (type != 131)
            return;
         DocumentModel doc = fieldService.getDocument();
         editor.beginEdit();
         editor.beginUpdate();
         long start = field.getContentStart(doc);
         if (type == 131) {
            AttributeSet2 set = new AttributeSet2(doc.getLeafElement(start).getStyleAttrs(doc));
            doc.getStyleManager().setFlagA(set, true);
            doc.getStyleManager().setFlagB(set, false);
            // Removes the current content but keeps the last character before the end, using the
            // same length rule as getResult.
            doc.removeText(start, field.getEnd(doc) - start - 1);
            Vector data = new Vector();
            data.add(0, Integer.valueOf(field.getType()));
            // A null format falls back to the stored format string, and then to "" if that is also
            // null. A negative formatIndex keeps the stored index, while fieldType and locked are
            // used exactly as passed.
            if (format == null)
               format = fieldService.getFormatString(field);
            if (format == null)
               format = "";
            if (formatIndex < 0)
               formatIndex = fieldService.getFormatIndex(field);
            data.add(1, "FORMTEXT");
            data.add(2, Integer.valueOf(fieldType));
            // Slot 3, which holds the value in buildFieldData, receives the format string here,
            // and the same string becomes the new field's text.
            data.add(3, format);
            data.add(4, Integer.valueOf(fieldService.getMaxLength(field)));
            data.add(5, Integer.valueOf(formatIndex));
            String name = fieldService.getFieldName(field);
            data.add(6, (name == null ? "" : name));
            data.add(7, locked);
            data.add(8, Boolean.valueOf(fieldService.isHidden(field)));
            data.add(9, fieldService.getTooltip(field));
            SelectionUtil.selectAt(editor, start, true);
            // The start is read from the old field before the reference is replaced by the new
            // CharInfo.
            field = fieldService.createField(field.getStart(doc), field.getType(), format, data, true);
         }
         editor.getController().updateView(editor, 15);
         editor.endEdit();
      }

      @Override
      public boolean isHidden()
      {
         return fieldService.isHidden(field);
      }

      @Override
      public void setHidden(boolean hidden)
      {
         fieldService.setHidden(field, hidden);
      }

      @Override
      public void setTooltip(String tooltip)
      {
         fieldService.setTooltip(field, tooltip);
      }

      @Override
      public String getTooltip()
      {
         return fieldService.getTooltip(field);
      }

      @Override
      public int getFormatIndex()
      {
         return fieldService.getFormatIndex(field);
      }

      @Override
      public void setFormatIndex(int index)
      {
         fieldService.setFormatIndex(field, index);
      }

      @Override
      public int getFieldType()
      {
         return fieldService.getFieldType(field);
      }

      @Override
      public void setFieldType(int type)
      {
         fieldService.setFieldType(field, type);
      }

      @Override
      public void setOutlineLevel(int level)
      {
         fieldService.setOutlineLevel(field, level);
      }

      @Override
      public int getOutlineLevelOrDefault()
      {
         return fieldService.getOutlineLevelOrDefault(field);
      }

      @Override
      public int getOutlineLevel()
      {
         return fieldService.getOutlineLevel(field);
      }

      @Override
      public void setFormatString(String format)
      {
         fieldService.setFormatString(field, format);
      }

      @Override
      public String getFormatString()
      {
         return fieldService.getFormatString(field);
      }

      @Override
      public void setWrapped(boolean wrapped)
      {
         fieldService.setWrapped(field, wrapped);
      }

      @Override
      public boolean isWrapped()
      {
         return fieldService.isWrapped(field);
      }

      @Override
      public void setNumbered(boolean numbered)
      {
         fieldService.setNumbered(field, numbered);
         // The view refresh is skipped when no editor was supplied; setNumberedDefault and
         // setOptions follow the same rule.
         if (editor != null)
            SelectionUtil.refreshView(editor);
      }

      @Override
      public boolean isNumbered()
      {
         return fieldService.isNumbered(field);
      }

      @Override
      public void setNumberedDefault(boolean numbered)
      {
         // The default variants read and write the same handler flag as setNumbered and
         // isNumbered, so no separate default is kept.
         fieldService.setNumbered(field, numbered);
         if (editor != null)
            SelectionUtil.refreshView(editor);
      }

      @Override
      public boolean isNumberedDefault()
      {
         return fieldService.isNumbered(field);
      }

      @Override
      public void setOrder(int order)
      {
         fieldService.setOrder(field, order);
      }

      @Override
      public int getOrder()
      {
         return fieldService.getOrder(field);
      }

      @Override
      public String getSelectedOption()
      {
         int order = fieldService.getOrder(field);
         String[] options = fieldService.getOptions(field);
         // Unlike getResult, this also guards against a null option array and returns "" for it.
         if (options != null && order >= 0 && order < options.length)
            return options[order];
         return "";
      }

      @Override
      public void setOptions(String[] options)
      {
         fieldService.setOptions(field, options);
         if (editor != null)
            SelectionUtil.refreshView(editor);
      }

      @Override
      public String[] getOptions()
      {
         return fieldService.getOptions(field);
      }

      @Override
      public boolean isInDocument()
      {
         DocumentModel doc = fieldService.getDocument();
         long start = field.getStart(doc);
         long end = field.getEnd(doc);
         // The field counts as present only while both its start and end are non-negative.
         if (start < 0 || end < 0)
            return false;
         return true;
      }

      @Override
      public FormFieldExtension asExtension()
      {
         return (FormFieldExtension) this;
      }

      /**
       * Always returns 0, and setIndex ignores its argument.
       */
      public long getIndex()
      {
         return 0;
      }

      public void setIndex(long index)
      {
      }
   
      @Override
      public int getMaxLength()
      {
            return fieldService.getMaxLength(field);
      }

      @Override
      public void setMaxLength(int length)
      {
            fieldService.setMaxLength(field, length);
      }
}
