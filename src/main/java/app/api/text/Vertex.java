package app.api.text;

/**
 * One vertex of a drawn path of the text: its position along the path, its type (how the path
 * runs on from it) and its style; a locked vertex is a copy that may not be changed.
 */
public interface Vertex {

	float getPosition();

	void setPosition(float position);

	int getType();

	void setType(int type);

	int getStyle();

	void setStyle(int style);

	void setLocked(boolean locked);
}
