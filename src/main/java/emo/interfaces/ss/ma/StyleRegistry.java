package emo.interfaces.ss.ma;

/**
 * The named cell styles of a workbook as the macro object model sees them: looked up, listed,
 * applied to the registry's ranges, stored, removed and imported from another book.
 * app.sheet.selection2.FormatRegistry implements it.
 */
public interface StyleRegistry {
	boolean hasStyle(String styleName);

	FormatStyle getStyle(String styleName);

	/** Applies the style to the registry's range and registers it under its name. */
	void setStyle(FormatStyle style);

	FormatStyle[] getStyles();

	String[] getStyleNames();

	int getStyleCount();

	/** Registers the style under its name without applying it to cells. */
	void storeStyle(FormatStyle style);

	void removeStyle(String styleName);

	/** Copies the styles of the book at path that this book lacks. */
	void importStyles(String path);
}
