package app.api.text;

/**
 * The vertices of a drawn path of the text, packed three entries a vertex (position, type,
 * style): built up by appendPoint and appendVertex, read back as Vertex objects.
 */
public interface VertexStore {

	/** Empties the store. */
	void clear();

	/** Appends a vertex at the position with the type and style. */
	void appendPoint(float position, int type, int style);

	void appendVertex(Vertex vertex);

	/** Removes the vertex at the index. */
	void removeVertices(int index);

	/** A copy of the vertex at the index. */
	Vertex getVertex(int index);

	/** Copies of all the vertices, locked. */
	Vertex[] getVertices();

	/** The packed entries, three a vertex; null before anything was stored. */
	short[] getData();

	int getCount();
}
