package app.text.model.base;

/**
 * Marks an object that extends a text document model with extra services, such as
 * {@link app.text.layout2.AttributeStore}, which reads and writes style data over a range.
 */
public interface ModelExtension {
}
