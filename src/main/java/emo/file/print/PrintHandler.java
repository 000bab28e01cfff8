/*
 * Routes print actions, chosen by a numeric code, to page selection, print preparation, page
 * counting, preview and print start. Each step writes its results into the shared controller held
 * in printSettings and marks the PrintSettings argument as printable or not. For spreadsheets, the
 * active view paginates and the chosen one-based page numbers are stored. For document handlers,
 * the editor's print source prepares itself. For other contexts, entries of a SheetContext are
 * gathered into slots and a page count is derived from them, with several entries sharing a page
 * when orientation is 1.
 */
package emo.file.print;

import app.doc.util.TextEditor;
import app.format2.ItemList;
import app.common.FrameEdge;
import app.shape.draw.ShapeUtil;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;
import app.api.core.print.PrintSource;
import game.commonkit.ColorUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.SheetFormulaUtil;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import java.util.Vector;

public class PrintHandler {

	/**
	 * Controller shared by every step: it receives page indexes, end page, slot selection and the
	 * skip flag, and it is handed to page creation, preview and print start.
	 */
	private PrintController printSettings;
	
	public PrintHandler(PrintController printSettings) {
		this.printSettings = printSettings;
	}
	
	/**
	 * Codes 1 and 3 both run printWithView, and any code outside 0 to 5 falls back to page
	 * selection like code 0; the handler argument is used only by code 2.
	 */
	public void dispatch(AppContext2 context, int actionType, CallbackHandler handler, PrintSettings printConfig) {
		switch (actionType) {
		case 0:
			choosePages(context, printConfig);
			break;
		
		case 1:
			printWithView(printConfig, context);
			break;
			
		case 2:
			computePrintPages(handler, printConfig, context);
			break;
		
		case 3:
			printWithView(printConfig, context);
			break;
		
		case 4:
			startPrint(printConfig);
			break;
		
		case 5:
			showPreview(printConfig);
			break;
		
		default:
			choosePages(context, printConfig);
		}
	}
	
	/**
	 * Paginates the active sheet and stores the one-based page numbers to print. When
	 * checkPrintArea rejects the area, only the printable flag is cleared and the controller's
	 * page indexes keep whatever they held before.
	 */
	private void choosePages(AppContext2 context, PrintSettings printConfig) {
		SpreadsheetView spreadsheetView = context.getMainControl().getWorkbook().getActiveView();
		
		if (spreadsheetView.getPrintManager().checkPrintArea(spreadsheetView, spreadsheetView.getActiveSheet(), printConfig, false)) {
			printConfig.setPrintable(true);
			// The static previewing flag is true only while createPages runs.
			SheetFormulaUtil.previewing = true;
			SheetModel model = spreadsheetView.createPages(this.printSettings);
			SheetFormulaUtil.previewing = false;
			int totalPages = model.getPageCount();
			int[] selectedPageList = new int[totalPages];
			
			int selectedCount;
			// Range type 2 is a typed page list: the text is parsed, expanded between 1 and
			// totalPages, and any value outside that span is dropped. With 5 pages and expanded
			// values 2, 4 and 7, the stored list is [2, 4].
			if (printConfig.isPrintRange() && printConfig.getRangeType() == 2) {
				int[] parsedPages = PrintConstants2.expandPageRanges(PrintConstants2.parsePageRanges(context, printConfig.getRangeText(), 0), 1, totalPages);
				selectedCount = 0;
				
				if (parsedPages != null) {
					for (int i = 0; i < parsedPages.length; i++) {
						if (parsedPages[i] > 0 && parsedPages[i] <= totalPages) {
							// Grows the array by one slot when more in-range values arrive than
							// there are pages, so repeated page numbers are kept instead of
							// overflowing the array.
							if (selectedCount + 1 > selectedPageList.length) {
								int[] newPageList = new int[selectedCount + 1];
								System.arraycopy(selectedPageList, 0, newPageList, 0, selectedPageList.length);
								selectedPageList = newPageList;
							}
							
							selectedPageList[selectedCount++] = parsedPages[i];
						}
					}
				}
				
				// No valid page gives a null list; a shorter list is trimmed to its exact length,
				// and a full or grown list is stored as it is.
				if (selectedCount == 0) {
					selectedPageList = null;
				} else if (selectedCount < totalPages) {
					int[] temp = new int[selectedCount];
					System.arraycopy(selectedPageList, 0, temp, 0, selectedCount);
					selectedPageList = temp;
				}
			} else {
				// Without a typed range every page is selected in order, e.g. [1, 2, 3] for three
				// pages.
				for (int i = 0; i < totalPages; i++) {
					selectedPageList[i] = i + 1;
				}
			}
			
			printSettings.setPageIndexes(selectedPageList);
		} else {
			printConfig.setPrintable(false);
		}
	}
	
	/**
	 * Only a DocumentHandle handler is prepared, and the controller's own print document takes
	 * priority over the handler's current editor. When the source cannot print, the printable flag
	 * is left unchanged.
	 */
	private void printWithView(PrintSettings printConfig, AppContext2 context)  {
		CallbackHandler callbackHandler = context.getActiveHandler();
		
		if (callbackHandler instanceof DocumentHandle) {
			TextEditor editor = printSettings.getPrintDoc();
			editor = editor == null ? ((DocumentHandle) callbackHandler).getCurrentEditor() : editor;
			PrintSource source = editor.getPrintSource();
			
			if (source.canPrint()) {
				printConfig.setPrintable(true);
				source.preparePrint(printSettings, printConfig);
			}
		}
	}
	
	/**
	 * Builds the slot list and output page count for app type 2, or for the given handler during
	 * picture export. Any other context returns after only clearing the skip flag.
	 */
	public void computePrintPages(CallbackHandler callbackHandler, PrintSettings printConfig, AppContext2 context) {
		printSettings.setSkipPrint(false);
		
		int pageCount = 0;
		
		boolean includeHiddenSheets = printConfig.isPrintHidden();
		int orientation = printConfig.getOrientation();
		int pageSizeIndex = printConfig.getPageSizeIndex();
		
		CallbackHandler handler = context.getActiveHandler();
		SheetContext rangeContext;
		// The SheetContext comes from the active handler for app type 2, otherwise from the
		// callbackHandler argument.
		if (context.getAppType() == 2) {
			rangeContext = (SheetContext) handler.queryValue(46, null);
		} 
		else if (callbackHandler != null && ShapeUtil.inPictureExport) {
			rangeContext = (SheetContext) callbackHandler.queryValue(46, null);
		} 
		else {
			return;
		}

		int[] tempSlots;
		// Printing the current entry uses the index from getLayerCount; otherwise the selection,
		// the named list (not with orientation 3) or all entries are collected.
		if (!printConfig.isPrintCurrent()) {
			if (printConfig.isPrintSelection()) {
				// Selected entries, hidden ones only when they are included
				int[] slotBuffer = new int[rangeContext.getIndexCount()];
				Vector<Object> colorSlots = null;

				for (int i = 0; i < rangeContext.getIndexCount(); i++) {
					if (includeHiddenSheets || !rangeContext.getEntry(rangeContext.getSelectedIndexes()[i]).isHidden()) {
						if (colorSlots == null) {
							colorSlots = new Vector<>();
						}

						// Kept indexes pass through ColorUtil.valueOf and are read back as
						// Integer, so they become the slot values.
						colorSlots.add(ColorUtil.valueOf(rangeContext.getSelectedIndexes()[i]));
					}
				}

				// When no entry survives, the vector is still null and the method returns with
				// nothing stored.
				if (colorSlots == null || colorSlots.size() < 0) {
					printSettings.setSkipPrint(false);
					return;
				}

				pageCount = colorSlots.size();
				tempSlots = new int[pageCount];

				for (int i = 0; i < pageCount; i++) {
					tempSlots[i] = (Integer) colorSlots.get(i);
				}
			} 
			else if (printConfig.isPrintCustomShow() && orientation != 3) {
				// Entries of the named range, resolved to their positions
				ItemList displayEnv = rangeContext.getItemList();

				if (displayEnv.findItem(printConfig.getCustomShowName()) == null) {
					return;
				}

				// The named item holds ids; each id is matched against the ids of getSlides to
				// find its position.
				int[] flattenedSlots = displayEnv.findItem(printConfig.getCustomShowName()).getSlideIds();

				if (flattenedSlots == null) {
					return;
				}

				int[] resolvedSlots = new int[flattenedSlots.length];
				DrawObject[] drawObjects = rangeContext.getSlides();
				Vector<Object> sheetSlots = null;

				for (int i = 0; i < flattenedSlots.length; i++) {
					if (sheetSlots == null) {
						sheetSlots = new Vector<>();
					}

					// An id that matches nothing keeps position 0, and when several ids match, the
					// last match wins.
					for (int j = 0; j < rangeContext.getSlideCount(); j++) {
						if (flattenedSlots[i] == drawObjects[j].getId()) {
							resolvedSlots[i] = j;
						}
					}

					// A position with no entry record counts as visible.
					if (includeHiddenSheets
							|| rangeContext.getEntry(resolvedSlots[i]) == null
							|| !rangeContext.getEntry(resolvedSlots[i]).isHidden()) {
						sheetSlots.add(ColorUtil.valueOf(resolvedSlots[i]));
					}
				}

				if (sheetSlots == null || sheetSlots.size() < 0) {
					printSettings.setSkipPrint(false);
					return;
				}

				pageCount = sheetSlots.size();
				tempSlots = new int[pageCount];

				for (int i = 0; i < pageCount; i++) {
					tempSlots[i] = (Integer) sheetSlots.get(i);
				}
			} 
			else {
				// All entries, hidden ones only when they are included
				int entryCount = rangeContext.getSlideCount();

				// An empty context returns before any state is set besides the cleared skip flag.
				if (entryCount < 1) {
					return;
				}

				Vector<Object> sheetSlots = null;

				for (int i = 0; i < entryCount; i++) {
					if (includeHiddenSheets || !rangeContext.getEntry(i).isHidden()) {
						if (sheetSlots == null) {
							sheetSlots = new Vector<>();
						}

						sheetSlots.add(ColorUtil.valueOf(i));
					}
				}

				// Here, unlike the other branches, finding no visible entry sets the skip flag to
				// true.
				if (sheetSlots == null || sheetSlots.size() < 0) {
					printSettings.setSkipPrint(true);
					return;
				}

				pageCount = sheetSlots.size();
				tempSlots = new int[pageCount];

				for (int i = 0; i < pageCount; i++) {
					tempSlots[i] = (Integer) sheetSlots.get(i);
				}
			}
		} 
		else {
			int currentIndex = rangeContext.getLayerCount();

			if (!includeHiddenSheets && rangeContext.getEntry(currentIndex).isHidden()) {
				printSettings.setSkipPrint(false);
				return;
			}

			tempSlots = new int[1];
			tempSlots[0] = rangeContext.getLayerCount();
			
			// Outside orientation 3 the single entry prints as one page and the method ends here;
			// with orientation 3 it falls through so the layout engine counts its pages.
			if (orientation != 3) {
				int[] pages = new int[1];
				pages[0] = 1;
				printSettings.setPageIndexes(pages);
				printSettings.setPageSelection(tempSlots);
				printConfig.setPrintable(true);
				return;
			}
		}

		// Several entries share one page
		if (orientation == 1 && printConfig.getPageSizeIndex() >= 0) {
			int perPage;
			// pageSizeIndex 0 to 3 gives 2, 3, 4 or 6 entries per page, and any other index gives
			// 9. The page count is rounded up, so 7 entries at 3 per page give 7 / 3 + 1 = 3
			// pages.
			switch (pageSizeIndex) {
			case 0:
				perPage = 2;
				break;

			case 1:
				perPage = 3;
				break;

			case 2:
				perPage = 4;
				break;

			case 3:
				perPage = 6;
				break;

			default:
				perPage = 9;
			}
			
			if (pageCount % perPage == 0) {
				pageCount /= perPage;
			} else {
				pageCount = pageCount / perPage + 1;
			}
		}

		// Orientation 3 replaces the count with the layout engine's result for 595 by 841, after a
		// page setup is published in FrameEdge.pageSetup. The two branches differ only in whether
		// the engine is created before or after that setup.
		if (orientation == 3) {
			DoorData doorData = (DoorData) callbackHandler.queryValue(15, null);
			
			if (callbackHandler != null && ShapeUtil.inPictureExport) {
				FrameEdge.pageSetup = PageSetup.create(doorData.getBinder(), doorData, 2);
				pageCount = ((app.view.layout.PrintHandler) ReflectUtil.newInstanceWithArgs("g.z.i.b", callbackHandler)).computePageNumber(595, 841);
			} 
			else {
				app.view.layout.PrintHandler layoutEngine = (app.view.layout.PrintHandler) ReflectUtil.newInstanceWithArgs("g.z.i.b", callbackHandler);
				FrameEdge.pageSetup = PageSetup.create(doorData.getBinder(), doorData, 2);
				pageCount = layoutEngine.computePageNumber(595, 841);
			}
		}

		// A zero count stores nothing and leaves the printable flag unchanged.
		if (pageCount <= 0) {
			printSettings.setSkipPrint(false);
			return;
		}

		// Pages are numbered from 1, so a count of 3 gives [1, 2, 3] and end page 3.
		int[] pages = new int[pageCount];

		for (int i = 1; i <= pageCount; i++) {
			pages[i - 1] = i;
		}

		printSettings.setPageIndexes(pages);
		printSettings.setEndPage(pageCount);
		printSettings.setPageSelection(tempSlots);
		printConfig.setPrintable(true);
	}
	
	/**
	 * Marks the settings printable, then opens a preview over the shared controller.
	 */
	public void showPreview(PrintSettings printConfig){
		printConfig.setPrintable(true);
		app.preview.PreviewLauncher.forController(printSettings).show();
	}
	
	/**
	 * Marks the settings printable, then starts printing with the shared controller.
	 */
	private void startPrint(PrintSettings printConfig){
		printConfig.setPrintable(true);
		app.desktop.output.PrintStarter.of(printSettings).start();
	}
	
	/**
	 * Runs the same page selection as choosePages, but on a view supplied by the caller instead of
	 * the workbook's active view.
	 */
	public void selectPages(AppContext2 context, PrintSettings printConfig, SpreadsheetView spreadsheetView){
		setSelectedPages(context, printConfig, spreadsheetView);
	}
	
	private void setSelectedPages(AppContext2 context, PrintSettings printConfig, SpreadsheetView spreadsheetView) {
		if (spreadsheetView.getPrintManager().checkPrintArea(spreadsheetView, spreadsheetView.getActiveSheet(), printConfig, false)) {
			printConfig.setPrintable(true);
			SheetFormulaUtil.previewing = true;
			SheetModel model = spreadsheetView.createPages(this.printSettings);
			SheetFormulaUtil.previewing = false;
			int totalPages = model.getPageCount();
			int[] selectedPageList = new int[totalPages];

			int selectedCount;
			if (printConfig.isPrintRange() && printConfig.getRangeType() == 2) {
				int[] parsedPages = PrintConstants2.expandPageRanges(PrintConstants2.parsePageRanges(context, printConfig.getRangeText(), 0), 1, totalPages);
				selectedCount = 0;

				if (parsedPages != null) {
					for (int i = 0; i < parsedPages.length; i++) {
						if (parsedPages[i] > 0 && parsedPages[i] <= totalPages) {
							if (selectedCount + 1 > selectedPageList.length) {
								int[] newPageList = new int[selectedCount + 1];
								System.arraycopy(selectedPageList, 0, newPageList, 0, selectedPageList.length);
								selectedPageList = newPageList;
							}

							selectedPageList[selectedCount++] = parsedPages[i];
						}
					}
				}

				if (selectedCount == 0) {
					selectedPageList = null;
				} else if (selectedCount < totalPages) {
					int[] temp = new int[selectedCount];
					System.arraycopy(selectedPageList, 0, temp, 0, selectedCount);
					selectedPageList = temp;
				}
			} else {
				for (int i = 0; i < totalPages; i++) {
					selectedPageList[i] = i + 1;
				}
			}

			printSettings.setPageIndexes(selectedPageList);
		} else {
			printConfig.setPrintable(false);
		}
	}
}
