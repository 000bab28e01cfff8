/*
 * Exposes a sheet's print settings through the spreadsheet PageSetup interface by forwarding
 * values to the PageSetup object fetched from the sheet model at construction, so the getters and
 * setters that use it all share that one object. Print area and repeated titles go through
 * PrintNames instead, and field and text insertion goes through a HeaderFooterFiller bound to the
 * sheet's view. Cell font size and display text live in a document section looked up by a fixed
 * id, where this sheet's paragraph is found from its index in the view. getCellFontSize and
 * getCellDisplayText return defaults while that section is absent, and setCellFontSize creates it
 * when missing.
 */
package app.sheet.selection2;

import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.chart.style2.NumberingStyle;
import app.headerfooter.HeaderFooterFiller;
import app.sheet.fill.PrintNames;
import app.print.sheet.SheetPageLayout;
import app.sheet.border.CellFormatDialog;
import app.sheet.border.PrintJobUtil;
import app.style2.AttrStyleManager;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.doors.SectionGroup;
import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.util.Vector;

public class PrintSettingsAdapter implements emo.interfaces.ss.ma.PageSetup {
	private SheetModel2 sheet;
	/**
	 * Fetched once in the constructor and not refreshed afterwards.
	 */
	private PageSetup printer;
	private HeaderFooterFiller helper;
	private String centerHeader;
	private String rightHeader;

	public PrintSettingsAdapter(SheetModel2 model) {
		sheet = model;
		printer = model.getPageSetup();
		helper = new HeaderFooterFiller(model.getSheet(), model.getSheet().getAppContext());
	}

	@Override
	public boolean isPrintEnabled() {
		return printer.isLocked();
	}

	@Override
	public void setPrintEnabled(boolean enabled) {
		printer.setLocked(enabled);
	}

	@Override
	public void setPrintScale(double scale) {
		// Clears the locked flag before storing the scale, and the cast drops any fraction, so
		// 85.7 is stored as 85.
		printer.setLocked(false);
		printer.setScale((int)scale);
	}

	@Override
	public double getPrintScale() {
		return printer.getScale();
	}

	@Override
	public void setPrintGridlines(int value) {
		// Only 0 and 1 change the flag; any other value leaves it as it was, and the getter always
		// reports it back as 1 or 0.
		if(value == 0){
			printer.setSmoothFlag(false);
		}else if(value == 1){
			printer.setSmoothFlag(true);
		}
	}

	@Override
	public int getPrintGridlines() {
		return printer.isSmoothFlag() ? 1 : 0;
	}

	@Override
	public void setLeftHeader(String header) {
		// Passes the string to PrintNames as the sheet's print-area reference with the flag false;
		// the getter reads the reference back from PrintNames, not from a field.
		PrintNames.setPrintArea(sheet.getSheet(), sheet, header, false);
	}

	@Override
	public String getLeftHeader() {
		return PrintNames.getPrintAreaRef(sheet.getSheet(), sheet);
	}

	@Override
	public void setCenterHeader(String header) {
		// The pair puts the new value first and the page setup's sheet label second;
		// setRightHeader builds the mirror pair with the sheet note first, and the getters read
		// the repeat-columns and repeat-rows references back from PrintNames.
		String[] tmp = new String[] {header, printer.getSheetLabel()};
		PrintNames.setPrintTitles(sheet.getSheet(), sheet, tmp);
		centerHeader = header;
	}

	@Override
	public String getCenterHeader() {
		return PrintNames.getRepeatColumnsRef(sheet.getSheet(), sheet);
	}

	@Override
	public void setRightHeader(String header) {
		String[] tmp = new String[] {printer.getSheetNote(), header};
		PrintNames.setPrintTitles(sheet.getSheet(), sheet, tmp);
		rightHeader = header;
	}

	@Override
	public String getRightHeader() {
		return PrintNames.getRepeatRowsRef(sheet.getSheet(), sheet);
	}

	@Override
	public void setPaperSize(int size) {
		// The byte cast keeps only the low eight bits, so 200 is stored as -56.
		printer.setColorMode((byte)size);
	}

	@Override
	public int getPaperSize() {
		return printer.getColorMode();
	}

	@Override
	public void setPaperOrientation(int orientation) {
		printer.setQuality((byte)orientation);
	}

	@Override
	public int getPaperOrientation() {
		return printer.getQuality();
	}

	@Override
	public void setFitToPage(boolean fit) {
		printer.setShowGrid(fit);
		// Unlike the other plain setters, this one also marks the sheet model modified.
		sheet.setModified(33554432L);
	}

	@Override
	public boolean isFitToPage() {
		return printer.isShowGrid();
	}

	@Override
	public void setCenterHorizontally(boolean center) {
		printer.setHalftone(center);
	}

	@Override
	public boolean isCenterHorizontally() {
		return printer.isHalftone();
	}

	@Override
	public void setMarginLeft(double margin) {
		printer.setOuterMargin(margin);
	}

	@Override
	public double getMarginLeft() {
		return printer.getOuterMargin();
	}

	@Override
	public void setHeaderMarginAndFlag(double margin, int flag) {
		// Margin and flag are stored together; getMarginBottom and getStartPage read them back
		// separately.
		printer.setGutter(margin);
		printer.setBindingMode(flag);
	}

	@Override
	public double getMarginBottom() {
		return printer.getGutter();
	}

	@Override
	public int getStartPage() {
		return printer.getBindingMode();
	}

	@Override
	public void setMarginRight(double margin) {
		printer.setInnerMargin(margin);
	}

	@Override
	public double getMarginRight() {
		return printer.getInnerMargin();
	}

	@Override
	public void setPrintMode(int mode) {
		// Both branches swap the stored height and width before setting the landscape flag, so
		// width 8.5 and height 11 become width 11 and height 8.5; only the flag differs between
		// the modes.
		if(mode == 0){
			double tmp = printer.getHeight();
			printer.setHeight(printer.getWidth());
			printer.setWidth(tmp);
			printer.setLandscape(false);
		}else{
			double tmp = printer.getHeight();
			printer.setHeight(printer.getWidth());
			printer.setWidth(tmp);
			printer.setLandscape(true);
		}
		// The page setup is then reapplied through CellFormatDialog, pages are recomputed for the
		// current printer, and the view is repainted, all acting on the active book's active
		// sheet.
		AppContext2 context = sheet.getBinder().getApp();
		SpreadsheetView view = context.getWorkspace().activeBook.getView();
		new CellFormatDialog(view, view.getSelectedIndices()).onPageApplied(view.getActiveSheet(), view.getActiveSheet().getPageSetup());
		PrintJobUtil.refreshPages(
				context.getWorkspace().getPrintControl().getPrinter(), view, false);
		sheet.refreshView(true);
	}

	@Override
	public int getPrintMode() {
		return printer.isLandscape() ? 1 : 0;
	}

	@Override
	public void setRangeStart(double start) {
		// The new height is paired with the current width to look up a matching paper id.
		printer.setHeight(start);
		updatePrintRange(printer.getWidth(), start);
	}

	@Override
	public double getRangeStart() {
		return printer.getHeight();
	}

	@Override
	public void setRangeEnd(double end) {
		printer.setWidth(end);
		updatePrintRange(end, printer.getHeight());
	}

	/**
	 * Asks PageSetup for the paper id whose size matches width by height, and writes it only when
	 * it differs from the stored id.
	 */
	private void updatePrintRange(double width, double height) {
		int idx = PageSetup.findPaperIdBySize(width, height);
		if (idx != this.printer.getPaperId()) {
			this.printer.setPaperId(idx);
		}
	}

	@Override
	public double getRangeEnd() {
		return printer.getWidth();
	}

	@Override
	public void setNumberFormat(String format) {
		// Converts the name to a paper id through PageSetup; the getter returns the stored paper's
		// name.
		printer.setPaperId(PageSetup.getPaperIdByName(format));
	}

	@Override
	public String getNumberFormat() {
		return printer.getPaperName();
	}

	@Override
	public void setPaperWidth(double width) {
		printer.setTopMargin(width);
	}

	@Override
	public double getPaperWidth() {
		return printer.getTopMargin();
	}

	@Override
	public void setPaperHeight(double height) {
		printer.setRightMargin(height);
	}

	@Override
	public double getPaperHeight() {
		return printer.getRightMargin();
	}

	@Override
	public void setHeaderHeight(double height) {
		printer.setBottomMargin(height);
	}

	@Override
	public double getHeaderHeight() {
		return printer.getBottomMargin();
	}

	@Override
	public void setFooterHeight(double height) {
		printer.setLeftMargin(height);
	}

	@Override
	public double getFooterHeight() {
		return printer.getLeftMargin();
	}

	@Override
	public int getResolution() {
		return printer.getResolution();
	}

	@Override
	public void setCopies(int copies) {
		printer.setResolution((byte)copies);
	}

	@Override
	public int getQuality() {
		return printer.getDither();
	}

	@Override
	public void setQuality(int quality) {
		printer.setDither((byte)quality);
	}

	@Override
	public void setZoomPercent(int zoom) {
		// Stores the value, locks the setup, then recomputes the scale for this sheet through
		// SheetPageLayout and stores it; setPagesAcross runs the same sequence after storing the
		// sheet count.
		printer.setScaleValue(zoom);
		printer.setLocked(true);
		int s = (int)new SheetPageLayout().computeFitScale(printer, sheet) * 100;
		printer.setScale(s);
	}

	@Override
	public int getPagesAcross() {
		return printer.getColorDepth();
	}

	@Override
	public int getPagesDown() {
		return printer.getSheetCount();
	}

	@Override
	public void setPagesAcross(int pages) {
		printer.setSheetCount(pages);
		printer.setLocked(true);
		int s = (int)new SheetPageLayout().computeFitScale(printer, sheet) * 100;
		printer.setScale(s);
	}

	@Override
	public void setComment(String comment) {
	}

	@Override
	public void setPrintComments(boolean print) {
		printer.setTrimmed(print);
	}

	@Override
	public boolean isPrintObjects() {
		return printer.isTrimmed();
	}

	@Override
	public boolean isPrintBlankPages() {
		return printer.isAutoFit();
	}

	@Override
	public void setPrintBlankPages(boolean print) {
		printer.setAutoFit(print);
	}

	/**
	 * Several accessor pairs share one stored value: header margin with left margin (outer
	 * margin), footer margin with right margin (inner margin), paper margin with header height
	 * (bottom margin), and bottom margin with footer height (left margin).
	 */
	@Override
	public double getHeaderMargin() {
		return printer.getOuterMargin();
	}

	@Override
	public void setHeaderMarginValue(double margin) {
		printer.setOuterMargin(margin);
	}

	@Override
	public double getFooterMargin() {
		return printer.getInnerMargin();
	}

	@Override
	public void setFooterMarginValue(double margin) {
		printer.setInnerMargin(margin);
	}

	@Override
	public boolean isPrintFormulas() {
		return printer.isPageBreak();
	}

	@Override
	public void setPrintFormulas(boolean print) {
		printer.setPageBreak(print);
	}

	@Override
	public boolean isPrintNotes() {
		return printer.isSmoothFlag();
	}

	@Override
	public void setPrintNotes(boolean print) {
		printer.setSmoothFlag(print);
	}

	@Override
	public int getPrintSetting(int kind) {
		// Kind 2 selects the tile height; every other kind falls through to the tile width.
		switch (kind) {
		case 2:
			return this.printer.getTileHeight();
		default:
			return this.printer.getTileWidth();
		}
	}

	@Override
	public void setPrintSetting(int kind, int value) {
		// Kind 2 also writes the tile height, and the tile width is written after the switch for
		// every kind, including 2.
		switch (kind) {
		case 2:
			this.printer.setTileHeight(value);
			break;
		default:
			break;
		}
		this.printer.setTileWidth(value);
	}

	@Override
	public double getPaperMargin() {
		return printer.getBottomMargin();
	}

	@Override
	public void setPaperMargin(double margin) {
		printer.setBottomMargin(margin);
	}

	@Override
	public double getBottomMargin() {
		return printer.getLeftMargin();
	}

	@Override
	public void setBottomMargin(double margin) {
		printer.setLeftMargin(margin);
	}

	@Override
	public void applyPrintSheet(int kind, boolean field) {
		// Delegates to the filler with this sheet's position among the view's sheets as the
		// target.
		helper.insertFieldByType(
					sheet.getSheet().indexOfSheet(sheet), kind, field);
	}

	@Override
	public void applyPrintArea(String text, boolean isAreaBottom, int row, int column) {
		helper.insertTextBlock(
					sheet.getSheet().indexOfSheet(sheet), text, isAreaBottom, row, column);
 	}

	@Override
	public int getCellFontSize() {
		SpreadsheetView editor = sheet.getSheet();
		SectionGroup body = editor.getDocument()
				.getSection(265537);
		// This value is returned when the section is absent or the sheet's paragraph has no border
		// spec.
		int fontSize = -4105;
        if (body != null) {
		    DocumentModel model = EditorHelper.getNavigationService()
		    	.getDocument(body);
			// The leaf element at the sheet's index carries the cell reference whose border spec
			// holds the size.
			CellRef ref = model.getLeafElement(editor.indexOfSheet(sheet)).getCellRef();
			AttrStyleManager mgr = ((AttrStyleManager)model.getStyleManager());
			NumberingStyle border = mgr.getBorderSpec(ref);
			if (border != null) {
				fontSize = border.getSize();
			}
		}
		return fontSize;
	}

	@Override
	public void setCellFontSize(int size) {
		SpreadsheetView editor = sheet.getSheet();
		editor.getDocument().prepare();
		SectionGroup body = editor.getDocument()
			.getSection(265537);
		DocumentModel model;
		// A missing section is created, and initializeRows tries to seed it with one paragraph per
		// sheet so the index lookup below finds this sheet's element.
		if (body == null) {
			body = editor.getDocument()
				.createSection(22);
			model = EditorHelper.getNavigationService().getDocument(body);
			initializeRows(model, editor);
		} else {
			model = EditorHelper.getNavigationService().getDocument(body);
		}

        body.setAlign(1);
        model.setChanged(true);
		TextRun table = model.getLeafElement(editor.indexOfSheet(sheet));
		CellRef ref = table.getCellRef();
		AttrStyleManager mgr = (AttrStyleManager)model.getStyleManager();
		NumberingStyle style;
		// Changes are made on the clone and reach the model only through the attribute set applied
		// below.
		style = (NumberingStyle)mgr.getBorderSpec(ref).clone();
		// Integer.MIN_VALUE requests automatic sizing, stored as size 0 with the automatic flag
		// set; any other value, including 0, is stored as an explicit size.
		if (size == Integer.MIN_VALUE) {
			style.setAutomatic(true);
			style.setSize(0);
		} else {
			style.setAutomatic(false);
			style.setSize(size);
		}
        AttributeSet2 attr = new AttributeSet2();
        mgr.setBorderSpec(attr, style);
		// The locked flag mirrors the page setup's auto-fit flag and goes with the style onto the
		// single paragraph at the table's start offset.
		mgr.setLocked2(attr, printer.isAutoFit());
        long id = table.getStartOffset(model);
        model.setParagraphAttributes(id, 1L, attr );
		attr = new AttributeSet2();
		// A second set carries only the hidden flag, taken from the page-break flag, and is
		// applied to the whole model.
		mgr.setHidden(attr, printer.isPageBreak());
		model.setAllAttributes(attr);
	}

	/**
	 * Returns false without inserting unless the model has exactly one main paragraph; otherwise
	 * it inserts one paragraph per sheet with a fresh attribute set at positions 0, 1, 2 and so
	 * on, so three sheets give paragraphs at 0, 1 and 2.
	 */
	private boolean initializeRows(DocumentModel model, SpreadsheetView sheet) {
		Vector names = sheet.getSheets();
		int count = 0;
		if (model.getMainParagraphCount() != 1) {
			return false;
		} else {
			int size = names.size();

            for(int i = 0; i < size; ++i) {
                AttributeSet2 attr = new AttributeSet2();
                model.insertParagraph(count++, attr, 3, 0);
            }

			return true;
		}
	}

	public String getCellDisplayText() {
		SpreadsheetView editor = sheet.getSheet();
		SectionGroup body = editor.getDocument()
				.getSection(265537);
		String text = "";
        if (body != null) {
		    DocumentModel model = EditorHelper.getNavigationService()
		    	.getDocument(body);
			// Each sheet spans three entries, and the entry at offset one within them is read, so
			// sheet index 2 reads entry 7.
			RowSpanElement row = (RowSpanElement)body.getAt(
                    102, editor.indexOfSheet(sheet) * 3 + 1);
			long start = row.getStartPosition(model);
			// One is subtracted to leave out the row's final character, so positions 10 to 16
			// yield 5 characters before trimming.
			long count = row.getEndPosition(model) - start - 1L;
			text = model.getText(start, count).trim();
        }
		return text;
	}

	public String getCellText() {
		SectionGroup body = sheet.getSheet().getDocument()
				.getSection(265537);
		String text = "";
        if (body != null) {
		    EditorHelper.getNavigationService()
		    	.getDocument(body);
        }
		return text;
	}

	@Override
	public int getPagesDownCount() {
		return printer.getSheetCount();
	}

	@Override
	public void setPagesDownCount(int n) {
		// Unlike setPagesAcross, this stores the count without locking the setup or recomputing
		// the scale.
		printer.setSheetCount(n);
	}

	@Override
	public int getPagesAcrossCount() {
		return printer.getColorDepth();
	}

	@Override
	public void setPagesAcrossCount(int n) {
		printer.setScaleValue(n);
	}
}
