/*
 * Writes a spreadsheet's used area as tab-separated text, either in the platform default encoding
 * or as UTF-16LE with a leading marker, to a file or to a byte array. The format is picked by
 * whether the format or sheet-name string starts with 'U'. computeExportRange finds the first row
 * with content and the leftmost used column, and both body writers walk rows and columns from
 * there. After writing, the export paths may rename the sheet from the file name and then record
 * an undo edit.
 */
package app.dalsavia;

import game.commonkit.DocumentFileKit;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.MessageBox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TextImporter extends Thread {
	
	private final static byte[] bomBytes = new byte[] { -1, -2 };
	private final static byte[] tabBytes = new byte[] { 9 };
	private final static byte[] tabBytesUtf16 = new byte[] { 9, 0 };
	private final static byte[] newlineBytes = new byte[] { 13, 10 };
	private final static byte[] newlineBytesUtf16 = new byte[] { 13, 0, 10, 0 };
	private final static byte[] quoteBytes = new byte[] { 34 };
	private final static byte[] quoteBytesUtf16 = new byte[] { 34, 0 };
	private final static String UTF16_CHARSET = "UTF-16LE";
	
	private SheetModel2 sheet;
	private File targetFile;
	private String sheetName;
	
	/**
	 * Only stores the arguments; run passes them to exportToFile and ignores its result code.
	 */
	public TextImporter(SheetModel2 sheet, File targetFile, String sheetName) {
		this.sheet = sheet;
		this.targetFile = targetFile;
		this.sheetName = sheetName;
	}

	@Override
	public void run() {
		exportToFile(sheet, targetFile, sheetName);
	}
	
	/**
	 * Returns 0 when the user answers 2 to the multi-sheet prompt or the file cannot be opened,
	 * and 2 once the body has been written; notify is true for any non-zero answer to the second
	 * dialog.
	 */
	public final static int exportToFile(SheetModel2 sheet, File file, String sheetName) {
		int choice = 0;
		if (sheet.getSheet().getSheetSet().getSheetCount() > 1)
			choice = MessageBox.show("w20045");
		
		if (choice == 2)
			return 0;
		
		boolean unicode = sheetName.charAt(0) == 'U';
		
		String fileName = file.getName();
		boolean notify = MessageBox.showFormattedDialog(
				unicode? "C50539" : "c50046", fileName, "") != 0;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException ex) {
			return 0;
		}
		writeExport(sheet, fos, fileName, sheetName);
		if (notify)
			DocumentFileKit.notifyDocumentChanged(sheet.getSheet().getAppContext());
		return 2;
	}
	
	/**
	 * Writes into memory, with str used as the name for sheet renaming and str1 as the format
	 * selector.
	 */
	public final static byte[] exportToBytes(SheetModel2 sheet, String str, String str1) {
		String name = str;
		String extension = str1;
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeExport(sheet, out, name, extension);
		return out.toByteArray();
	}
	
	private final static void writeExport(SheetModel2 sheet, OutputStream out, String name, String format) {
		boolean unicode = format.charAt(0) == 'U';
		if (unicode)
			writeUnicodeBody(sheet, out);
		else
			writeTextBody(sheet, out);
		if (sheet.getSourceType() != 0) {
			// Drops the last four characters, so "data.txt" gives the sheet name "data".
			String sn = name.substring(0,name.length() - 4);
			SheetUtils.trySetSheetName(sheet, sn, false);
		}
		// Runs after the body is written, so the undo entry follows any sheet rename.
		SheetFormulaUtil.getCurrentUndoManager(sheet.getSheet().getAppContext())
				.addEdit(sheet.getEditContext().getEditId(), 2);
	}
	
	/**
	 * Works like writeExport but also closes the stream, and ignores any failure while closing it.
	 */
	public final static void saveToFile(SheetModel2 sheet, File file, String sheetName) {
		boolean unicode = sheetName.charAt(0) == 'U';
		String fileName = file.getName();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException ex) {
			return;
		}
		if (unicode)
			writeUnicodeBody(sheet, fos);
		else
			writeTextBody(sheet, fos);
		
		if (sheet.getSourceType() != 0) {
			String sn = fileName.substring(0,fileName.length() - 4);
			SheetUtils.trySetSheetName(sheet, sn, false);
		}
		
		SheetFormulaUtil.getCurrentUndoManager(sheet.getSheet().getAppContext())
				.addEdit(sheet.getEditContext().getEditId(), 2);
		
		try {
			fos.close();
		} catch (Exception ex) {}
	}
	
	/**
	 * Returns 0, or -1 as a byte if any write throws, which stops the output at that point.
	 */
	public final static byte writeTextBody(SheetModel2 sheet, OutputStream out) {
		
		int[] rowInfo = computeExportRange(sheet);
		int rowCount = rowInfo[2];
		int errorCode = 0;
		boolean formatted = sheet.isFormatted();
		
		try {
			for (int i = rowInfo[0]; i < rowCount; i++) {
				int min = sheet.getLastColumnInRow(i);
				// Rows ending left of the range's first column still get a line break, so row
				// positions are kept.
				if (min < rowInfo[1]) {
					out.write(newlineBytes);
					continue;
				}
				// rangeMinCol is 1-based, so j starts one lower; with rangeMinCol 2 and last
				// column 4, cells 1, 2 and 3 are written with tabs after 1 and 2 and a line break
				// after 3.
				for (int j = rowInfo[1] - 1; j < min; j++) {
					Object value = sheet.getCellValue(i, j);
					String text = null;
					if (value != null) {
						if (formatted && value instanceof SheetStorage)
							text = sheet.formatCell((SheetStorage) value, i, j);
						else
							text = SheetUtils.getCellDisplayText(sheet, i, j);
						// Quotes are added only when a newline appears after the first character,
						// and quotes inside the text are not doubled.
						boolean quoted = text.indexOf('\n') > 0;
						if (quoted) {
							out.write(quoteBytes);
						}
						// getBytes() without an argument uses the platform default charset.
						out.write(text.getBytes());
						if (quoted)
							out.write(quoteBytes);
					}
					out.write((j == min - 1) ? newlineBytes : tabBytes);
				}
			}
		} catch (IOException ex) {
			errorCode = -1;
		}
		
		return (byte)errorCode;
	}
	
	public final static byte writeUnicodeBody(SheetModel2 sheet, OutputStream out) {
		
		int[] rowInfo = computeExportRange(sheet);
		int rowCount = rowInfo[2];
		int errorCode = 0;
		boolean formatted = sheet.isFormatted();
		
		try {
			// The marker bytes are written once, before any row, even when the sheet has no
			// content.
			out.write(bomBytes);
			for (int i = rowInfo[0]; i < rowCount; i++) {
				int min = sheet.getLastColumnInRow(i);
				if (min < rowInfo[1]) {
					out.write(newlineBytesUtf16);
					continue;
				}
				for (int j = rowInfo[1] - 1; j < min; j++) {
					Object value = sheet.getCellValue(i, j);
					String text = null;
					if (value != null) {
						if (formatted && value instanceof SheetStorage) {
							text = sheet.formatCell(
									(SheetStorage) value, i, j);
						} else {
							text = SheetUtils.getCellDisplayText(sheet, i, j);
						}
						boolean quoted = text.indexOf('\n') > 0;
						if (quoted) {
							out.write(quoteBytesUtf16);
						}
						out.write(text.getBytes(UTF16_CHARSET));
						if (quoted)
							out.write(quoteBytesUtf16);
					}
					out.write((j == min - 1) ? newlineBytesUtf16 : tabBytesUtf16);
				}
			}
		} catch (IOException ex) {
			errorCode = -1;
		}
		return (byte)errorCode;
	}
	
	/**
	 * Returns {first content row, leftmost positive row start (at least 1), row count}. If no row
	 * has content, the first row equals the row count, so the writers write no rows.
	 */
	private final static int[] computeExportRange(SheetModel2 sheet) {
		int rowCount = sheet.getRowCount();
		int rangeMinCol = -1;
		int rangeMinRow = 0;
		
		boolean hasContent = false;
		for (int i = 0; i < rowCount; i++) {
			int curMin;
			if (!hasContent && sheet.getLastColumnInRow(i) == 0) {
				rangeMinRow++;
				continue;
			}
			if (rangeMinCol == -1) {
				// Seeded from the first content row, then lowered by any later row that starts
				// further left; a row start of 0 is ignored.
				rangeMinCol = Math.max(sheet.getRowStart(rangeMinRow), 1);
			}
			hasContent = true;
			if ((curMin = sheet.getRowStart(i)) < rangeMinCol && curMin > 0) {
				rangeMinCol = curMin;
			}
		}
		return new int[] { rangeMinRow, rangeMinCol, rowCount };
	}
	
}
