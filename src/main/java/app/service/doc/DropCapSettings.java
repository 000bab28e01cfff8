package app.service.doc;

/**
 * The drop cap of a paragraph as the document service hands it on: the name of the font it is
 * set in (label), its kind (index: none, dropped, in the margin), the number of lines it spans
 * (count) and its distance from the text (scale, in points).
 */
public interface DropCapSettings {

	String getLabel();

	void setLabel(String label);

	int getIndex();

	void setIndex(int index);

	int getCount();

	void setCount(int count);

	float getScale();

	void setScale(float scale);
}
