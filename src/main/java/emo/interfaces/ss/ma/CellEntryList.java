package emo.interfaces.ss.ma;

/**
 * The sheets of a workbook view looked up by index or by name, each handed out as an entry.
 */
public interface CellEntryList {
	int getNameCount();
	SheetEntry getCellAt(int index);
	SheetEntry getCellNamed(String name);
}
