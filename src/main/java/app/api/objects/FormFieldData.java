package app.api.objects;

import tools.word.model.Host;

/**
 * One form field of a text document (type 131 text input, 132 check box, 133 drop-down), read and
 * edited through the field's stored settings.
 */
public interface FormFieldData
{
   /** Copies the field's range. */
   void flagRange();

   /** Cuts the field's range. */
   void markRange();

   /** Removes the field's range from the document. */
   void clearRange();

   boolean isFormField();

   String getDescription();

   void setDescription(String text);

   String getName();

   void setName(String name);

   String getStatusText();

   void setStatusText(String data);

   /** The document range the field covers. */
   Host getRange();

   /** The field's result: the text, "1"/"0" for a check box, the chosen option of a drop-down. */
   String getResult();

   void setResult(String data);

   /** 131 text input, 132 check box, 133 drop-down. */
   int getType();

   /** The next form field of the document, or null after the last. */
   FormFieldData getNext();

   /** The previous form field of the document, or null before the first. */
   FormFieldData getPrevious();

   void select();

   /** Whether the field can be filled in (written as the field's enabled flag). */
   boolean isLocked();

   void setLocked(boolean locked);

   /** Rebuilds a text input with a new text type, default text, format index and enabled flag. */
   void updateTextField(int fieldType, String format, int formatIndex, Boolean locked);

   /** Whether the document recalculates on leaving the field (written as calcOnExit). */
   boolean isHidden();

   void setHidden(boolean hidden);

   /** The status and help text. */
   String getTooltip();

   void setTooltip(String tooltip);

   /** The index of the text input's format in the list its text type uses. */
   int getFormatIndex();

   void setFormatIndex(int index);

   /** The text input's type, 0 to 5 (regular, number, date, current date, current time, calculation). */
   int getFieldType();

   void setFieldType(int type);

   /** The text input's maximum length; Integer.MAX_VALUE for no limit. */
   int getMaxLength();

   void setMaxLength(int length);

   /** The check box size in points. */
   void setOutlineLevel(int level);

   /** The check box size in points, 10 where none is set. */
   int getOutlineLevelOrDefault();

   int getOutlineLevel();

   /** The text input's default text. */
   void setFormatString(String format);

   String getFormatString();

   /** Whether the check box sizes itself to the text. */
   void setWrapped(boolean wrapped);

   boolean isWrapped();

   /** Whether the check box is checked. */
   void setNumbered(boolean numbered);

   boolean isNumbered();

   /** Whether the check box is checked by default. */
   void setNumberedDefault(boolean numbered);

   boolean isNumberedDefault();

   /** The 0-based index of the drop-down's chosen option. */
   void setOrder(int order);

   int getOrder();

   /** The drop-down's chosen option, or "" where none is chosen. */
   String getSelectedOption();

   void setOptions(String[] options);

   /** The drop-down's options. */
   String[] getOptions();

   /** Whether the field still stands in the document. */
   boolean isInDocument();

   FormFieldExtension asExtension();
}
