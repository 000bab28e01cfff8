package app.api.objects;

import tools.word.model.Host;

/**
 * The form fields of a document or of a range of it: fields are added at a range, listed, found
 * by index or name, and their shading can be switched on or off.
 */
public interface FormFieldCollection {

    /** Inserts a form field of the type at the start of the range; null when it can't be put there. */
    FormFieldData addField(Host host, int type);

    /** The form fields, in document order. */
    FormFieldData[] getFields();

    /** How many form fields there are. */
    int getCount();

    /** The form field at the 0-based index, or null when there is none. */
    FormFieldData getField(int index);

    /** The form field of the name, or null when none has it. */
    FormFieldData getFieldByName(String name);

    /** Whether form fields show shaded. */
    boolean isHighlightEnabled();

    /** Switches the shading of form fields on or off. */
    void setHighlightEnabled(boolean enable);
}
