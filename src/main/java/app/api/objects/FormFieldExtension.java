package app.api.objects;

/**
 * The further side of a form field that some fields offer beside {@link FormFieldData}; a field
 * hands itself out as one through {@link FormFieldData#asExtension()}.
 */
public interface FormFieldExtension
{
}
