package emo.interfaces.ss.ma;

/**
 * Holds the entries of a conditional format in their order.
 */
public interface EntryContainer {
	CellEntry[] getEntries();
	void setEntries(CellEntry[] entries);
}
