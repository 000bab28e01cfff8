/*
 * Exposes a document's form fields as a collection: either every field, or, when kind is 1, only
 * fields whose span nests with a given range. Each query rebuilds the list from the FieldHandler
 * and wraps each CharInfo in a new FormField2. Counts and indexes therefore reflect the document
 * at call time, and wrappers are not shared between calls. addField creates fields from a default
 * property vector laid out like FormField2's. The highlight setting is read from and written to
 * the application options.
 */
package app.bridge;

import app.api.objects.FormFieldCollection;
import app.api.objects.FormFieldData;
import tools.word.model.Host;
import app.fields.CharInfo;
import app.doc.util.TextEditor;
import app.attrs.BitMaskUtil;
import app.editor.input.SelectionUtil;
import g.a9.e.fieldformat.FieldHandler;
import emo.system.AppContext2;
import java.util.Vector;

public class FormFieldList implements FormFieldCollection
   {
      private TextEditor document;
      private FieldHandler fieldService;
      private int kind;
      private TextRange3 range;

      public FormFieldList(TextEditor document, FieldHandler fieldService, TextRange3 range, int kind)
      {
         this.document = document;
         this.fieldService = fieldService;
         this.range = range;
         this.kind = kind;
      }

      @Override
      public FormFieldData addField(Host host, int type)
      {
         // Fields are added only when the host start lies in section index 0; otherwise null is
         // returned and nothing is changed.
         int level = BitMaskUtil.sectionIndex(host.getStart());
         if (level != 0)
            return null;
         document.beginEdit();
         document.beginUpdate();
         // The field is created at the host start with empty text and the type-specific defaults
         // below.
         CharInfo info = fieldService.createField(host.getStart(), type, "", buildFieldDefaults(type), true);
         document.endEdit();
         return new FormField2(document, fieldService, info);
      }

      @Override
      public FormFieldData[] getFields()
      {
         Vector allFields = fieldService.listFields();
         if (allFields == null)
            return new FormField2[0];
         Vector fields = new Vector();
         for (int i = 0; i < allFields.size(); i++) {
            CharInfo field = (CharInfo) allFields.get(i);
            // Any kind other than 1 keeps every field.
            if (kind == 1) {
               if (overlaps(field.getStart(fieldService.getDocument()), field.getEnd(fieldService.getDocument())))
                  fields.add(field);
            } else {
               fields.add(field);
            }
         }
         FormField2[] result = new FormField2[fields.size()];
         for (int i = 0; i < fields.size(); i++) {
            result[i] = new FormField2(document, fieldService, (CharInfo) fields.get(i));
         }
         return result;
      }

      /**
       * Returns true when one span lies inside the other, and false for partial or no overlap.
       * With range 10..20, field 12..18 and field 5..25 give true, while field 15..25 and field
       * 21..30 give false.
       */
      private boolean overlaps(long start, long end)
      {
         long s = range.getStart();
         long e = range.getEnd();
         if (s > end || e < start)
            return false;
         if (s <= start && e >= end)
            return true;
         if (s >= start && s <= end && e >= start && e <= end)
            return true;
         return false;
      }

      @Override
      public int getCount()
      {
         // getCount and getField each rebuild the full list, so an index is only meaningful
         // against a list taken in the same document state.
         FormFieldData[] fields = getFields();
         return fields.length;
      }

      @Override
      public FormFieldData getField(int index)
      {
         FormFieldData[] fields = getFields();
         if (index < 0 || index >= fields.length)
            return null;
         return fields[index];
      }

      @Override
      public FormFieldData getFieldByName(String name)
      {
         // Null or blank names give null. Otherwise the first field whose name equals the argument
         // exactly, with case counted, is returned.
         if (name == null || name.trim().length() == 0)
            return null;
         FormFieldData[] fields = getFields();
         for (int i = 0; i < fields.length; i++) {
            if (name.equals(fields[i].getName()))
               return fields[i];
         }
         return null;
      }

      @Override
      public boolean isHighlightEnabled()
      {
         AppContext2 control = document.getDocument().getAppContext();
         // Reads option 851; setHighlightEnabled writes through setFlag and then notifies the
         // controller so the view follows the change.
         return control.getOptions().isEnabled(851);
      }

      @Override
      public void setHighlightEnabled(boolean enable)
      {
         AppContext2 control = document.getDocument().getAppContext();
         control.getOptions().setFlag(control, enable);
         document.getController().notifyChange(document, enable);
      }

      /**
       * Defaults per type: a text field gets max length Integer.MAX_VALUE, format index 1 and the
       * name "text1". A check box gets "Check1" with outline level 10, and a drop-down gets
       * "Dropdown1" with no options. All three start locked, not hidden and with an empty tooltip,
       * and other types fill only slot 0.
       */
      private Vector buildFieldDefaults(int type)
      {
         Vector data = new Vector();
         data.add(0, Integer.valueOf(type));
         if (type == 131) {
            data.add(1, "FORMTEXT");
            data.add(2, Integer.valueOf(0));
            data.add(3, "");
            data.add(4, Integer.valueOf(Integer.MAX_VALUE));
            data.add(5, Integer.valueOf(1));
            data.add(6, "text1");
            data.add(7, Boolean.valueOf(true));
            data.add(8, Boolean.valueOf(false));
            data.add(9, "");
         } else if (type == 132) {
            data.add(1, "FORMCHECKBOX");
            data.add(2, Boolean.valueOf(true));
            data.add(3, Integer.valueOf(10));
            data.add(4, Boolean.valueOf(false));
            data.add(5, "Check1");
            data.add(6, Boolean.valueOf(true));
            data.add(7, Boolean.valueOf(false));
            data.add(8, "");
         } else if (type == 133) {
            data.add(1, "FORMDROPDOWN");
            data.add(2, new String[0]);
            data.add(3, "Dropdown1");
            data.add(4, Boolean.valueOf(true));
            data.add(5, Boolean.valueOf(false));
            data.add(6, "");
         }
         return data;
      }
   }
