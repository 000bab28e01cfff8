package app.office.props.custom;

/**
 * Names of the types of a document's custom properties and of the two values of a yes-or-no
 * property, as the custom properties store and show them.
 */
public final class CustomPropertyTypes {

	/**
	 * The type names by type index: 0 text, 1 date, 2 number, 3 yes or no. Readers and writers
	 * of the file formats look a stored type up here by its position.
	 */
	public static final String[] typeNames = { "Text", "Date", "Number", "Yes or no" };

	/** The values of a yes-or-no property: 0 is true, 1 is false. */
	public static final String[] booleanNames = { "Yes", "No" };

	private CustomPropertyTypes() {
	}
}
