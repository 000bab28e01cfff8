package emo.doors;

/**
 * The document that a DoorData belongs to: it holds the shared attribute table of its data.
 */
public class Binder {

	private AttrTable attrTable;

	public AttrTable getAttrTable() {
		if (attrTable == null) {
			attrTable = new AttrTable();
		}
		return attrTable;
	}
}
