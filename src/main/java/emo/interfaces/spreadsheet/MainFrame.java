package emo.interfaces.spreadsheet;


/**
 * The window a pivot table or data source dialog works for: its workbook, active sheet and range,
 * and where the fields move.
 */
public interface MainFrame {
	void moveField(int i0, int i1, int i2, int i3);
	Object getMainControl();
	Object getRange();
	Object getWorkbook();
	Object getRangeResolver();
	Object getEnvironment();
	int getLayout();
	Object getActiveSheet();
	Object getSource();
	Object getId();
}
