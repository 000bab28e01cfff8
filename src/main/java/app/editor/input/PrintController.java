/*
 * Prints, exports and measures the pages of a text editor's document by acting as its PrintSource.
 * A prepare step chooses a page collection, either a copy of the document laid out in a
 * PrintLayoutView or the editor's own page layout. It fills the PrintManager's page indexes, then
 * layoutPages turns them into pageOrder and the sheet counts. printPage maps each printer page
 * index to copies, sheets and slots, sets up the Graphics transform for every slot and paints,
 * records or saves each page. pageOrder, pagesPerSheet, pageCount, copyCount and the paper size
 * are shared by all these calls, so preparePrint (or preparePrintState) must come first and
 * finishPrint clears the state afterwards.
 */
package app.editor.input;

import app.api.core.print.Caret;
import app.api.core.print.PrintSource;
import app.doc.model.DocumentModel;
import app.api.core.text.Element;
import app.api.core.text.Section;
import app.api.core.view.PageSource;
import app.api.core.view.View;
import app.geom.render.ViewNode;
import app.pool.IntList;
import app.attrs.AttributeSet2;
import app.doc.attrs.SectionElement;
import app.doc.format.FormatFilter;
import app.doc.shape.ShapeTree;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.editor.doc.ClipHelper;
import app.editor.doc.ObjectStore;
import app.editor.doc.PositionUtil;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.editor.layout.PageSet;
import app.print.sheet.PageView;
import app.editor.layout.PrintLayoutView;
import app.editor.model.DocumentHelper;
import app.fields.FieldManager;
import app.editor.model.header.HeaderFooterHolder;
import app.editor.model.shapes.SolidObjectCollector;
import app.image.data.ImageObject;
import app.image.data.PageImages;
import app.doc.field.ExportOptions;
import app.output.graphics.GraphicsFactory;
import app.shape.edit.ShapeUtils;
import app.slide.SlideFiles;
import app.slide.SlideSession;
import app.pdf.ProgressDialog;
import game.commonkit.AppEnvironment;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.PooledGraphics;
import emo.commonkit.image.ImageSaver;
import emo.commonkit.image.PictureClipUtil;
import emo.doors.DocumentData;
import emo.doors.DoorsDocument;
import emo.ebeans.UIConstants;
import emo.file.print.BlankPagePainter;
import emo.file.print.EPaper;
import emo.file.print.PaperSizes;
import emo.file.print.PrintConstants;
import emo.file.print.PrintManager;
import emo.file.print.PrintProgress;
import emo.file.print.PrintSettings;
import emo.file.print.PrintState;
import emo.file.print.Units;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.Sheet;
import emo.interfaces.spreadsheet.SheetModel;
import emo.spreadsheet.CellEditor;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import sun.print.PeekGraphics;
import sun.print.PeekMetrics;

/**
 * The print lifecycle entry points (preparePrint, finishPrint, print, printPage, getPageCount,
 * getPageInfo, dispose) are synchronized on this instance because they all read and rewrite the
 * same layout fields; book.append(this, ...) also registers this object as the Printable for every
 * sheet.
 */
public class PrintController implements PrintSource {
	/**
	 * Editor whose document is printed; dispose sets it to null, and the disposed flag then makes
	 * printPage, getPageCount and getPageInfo return their "nothing" values before they touch it.
	 */
	TextEditor view;
	/**
	 * Pages being printed: a PrintLayoutView over a document copy when modelMode is true,
	 * otherwise the editor's own PageLayoutView (navigation view type 10); callers cast it to one
	 * or the other according to modelMode.
	 */
	PageSet pageSet;
	/**
	 * True while printing a separately laid out copy; it selects the cast used for pageSet and
	 * makes endDocumentPrint unregister the copy and restore object positions.
	 */
	public boolean modelMode;
	/**
	 * One PooledGraphics reused for all painting; getFontContext rebinds it to each new Graphics
	 * instead of wrapping a fresh one.
	 */
	private PooledGraphics fontContext;
	/**
	 * Reported by isPrinting; the export and image entry points set it before they start, and the
	 * reset helpers clear it.
	 */
	private boolean printing;
	/**
	 * Manager and settings of the current job; stored by every prepare method and read by the
	 * layout, paging and transform code until the next preparation.
	 */
	private PrintManager printManager;
	private PrintSettings printParams;
	/**
	 * Sheet width and height in points for the page being printed, swapped when computeOrientation
	 * picks the other orientation; printPage recomputes them per sheet, and the transform helpers
	 * also use them as the fallback page size.
	 */
	private double paperWidth;
	private double paperHeight;
	/**
	 * Printer page index handled by the last printPage call, or -1. A print job may call print
	 * several times for one index, and the paper setup and progress updates only run when the
	 * index differs from this value.
	 */
	private int lastPageIndex = -1;
	/**
	 * Document layout type, overridden to 3 or 4 by the page order setting. Types 3 and 4 reorder
	 * pages through bookletPageIndex; type 2 pairs consecutive pages and keeps unlike sizes apart.
	 */
	private int layoutMode;
	/**
	 * Number of pages in one folded block for layout types 3 and 4 when the document has no
	 * compose count; set from pageCount and paperSizeTable in layoutPages.
	 */
	private int gridColumnSize;
	// pairs of (page count limit, signature size) used for booklet layouts
	private short[] paperSizeTable = {48, 24, 56, 28, 64, 32, 72, 36, 80, 40, 84, 28, 96, 32, 108, 36, 120, 40, 128, 32, 144, 36,
			160, 40, 164, 32, 184, 36, 200, 40, 220, 36, 240, 40, 256, 36, 280, 40, 292, 36, 320, 40, 332, 36, 360, 40,
			368, 36};
	/**
	 * Print order as 1-based document page numbers; a -1 entry is an empty slot added to pair
	 * pages or to round the order up to a multiple of four.
	 */
	private IntList pageOrder;
	/**
	 * Number of copies the page index arithmetic repeats; left at 1 when the settings collate, so
	 * in that case the copies are not multiplied into the page indexes here.
	 */
	private int copyCount;
	/**
	 * Entries in pageOrder, plus one when a trailing extra page is printed; sheet counts are
	 * derived from it by dividing by pagesPerSheet and rounding up.
	 */
	private int pageCount;
	/**
	 * Output location for saved images: saveImage treats outputBase as a directory and appends the
	 * 1-based page number and outputSuffix; saveImagePage uses it as a file name prefix.
	 */
	private String outputBase;
	private String outputSuffix;
	/**
	 * Images written by saveImagePage during printToImages, handed out by getOutputImages until
	 * clearOutputImages or dispose drops them.
	 */
	private ArrayList outputImages;
	/**
	 * Pixel sizes collected by printPage when called with measureOnly in the image modes;
	 * getPageSizes returns and clears them.
	 */
	private ArrayList pixelSizes;
	/**
	 * Document that receives page image objects in saveImagePage; null means the editor's own
	 * document.
	 */
	private DocumentModel targetSheet;
	/**
	 * Document pages placed on one physical sheet: 1 by default, the configured N-up count, or 2
	 * for layout types 2 to 4 and fold mode.
	 */
	private int pagesPerSheet;
	/**
	 * Page images printed when the print type is 1; the page count then comes from their number.
	 */
	private Image[] pageImages;
	/**
	 * When set, preparePrint sends default jobs to prepareImageOutput instead of printPages.
	 */
	private boolean imageOutputMode;
	private boolean modelDisabled;
	private boolean pageSourceActive;
	/**
	 * Slide page tree walked in print type 2; setPageSource also sets pageSourceActive, which
	 * makes checkPrintable accept any printer at once.
	 */
	private PageSource pageSource;
	private boolean disposed;
	/**
	 * True from preparePrint or preparePrintState until finishPrint; finishPrint does nothing
	 * while it is false, so a second finishPrint call has no effect.
	 */
	private boolean printActive;
	/**
	 * Cache for getCachedRect: the printable rectangle last returned by the manager and the width,
	 * height and printer name it was computed for.
	 */
	private double cachedWidth;
	private double cachedHeight;
	private String cachedKey;
	private Rectangle cachedRect;
	/**
	 * Saved positions of the objects on three object layers, four ints per object (location x,
	 * location y, x, y, each times 100), written by collectLayer before printing and read back by
	 * restoreLayer after it.
	 */
	private IntList layer49Positions;
	private IntList layer65Positions;
	private IntList layer62Positions;
	/**
	 * Print type taken from the manager: 1 prints pageImages, 2 prints slides from pageSource, 3
	 * saves each sheet as an image file, 4 stores each sheet as an image object; other values
	 * print document pages.
	 */
	private int printMode;
	/**
	 * Book to which printPage appends one PageFormat per sheet, built from the page information of
	 * the next sheet.
	 */
	private Book book;
	/**
	 * Array shared with the print subsystem through setPaperInfo; getPageInfoAt writes into it:
	 * [0] left margin, [1] top margin, [2] width, [3] height, [4] orientation as a PageFormat
	 * constant.
	 */
	private double[] paperSpec;
	/**
	 * Last laid-out page of a layout that is still busy, kept so printPage can tell whether a
	 * requested page exists yet; cleared by finishPrint.
	 */
	private PageView lastPage;
	public static final int DEFAULT_GAP = 5;
	/**
	 * Document modified flag captured by applyMarginMode before it changes margins, so
	 * restoreMargins can put it back.
	 */
	private boolean savedModified;
	/**
	 * When set, endDocumentPrint refreshes the editor view after a copy-based print.
	 */
	private boolean suppressed;
	/**
	 * Set by getPageInfo when a padding sheet is needed for duplex copies with an odd sheet count;
	 * printPage resets it before each sheet and, on OS 0, returns without painting when it is set.
	 */
	private boolean extraSheet;
	private PageFormat lastFormat = null;
	/**
	 * Four parallel vectors, one entry per recorded sheet side on OS 1 for the output kinds that
	 * are recorded instead of drawn: the page view (or null for an empty side), its orientation,
	 * width and height. getPageTransform reads the same entry index from all of them.
	 */
	private Vector printables = new Vector<>();
	private Vector orientations = new Vector<>();
	private Vector paperWidths = new Vector<>();
	private Vector paperHeights = new Vector<>();

	/**
	 * Only stores the editor; no print state exists until a prepare method runs.
	 */
	public PrintController(TextEditor view) {
		this.view = view;
		disposed = false;
	}

	/**
	 * Builds the print order from the page indexes the manager already holds, so every prepare
	 * method calls it last. It chooses pagesPerSheet and copyCount, filters and orders page
	 * numbers into pageOrder, inserts -1 padding for paired or folded layouts, reverses the order
	 * when asked, and sets pageCount and gridColumnSize.
	 */
	private void layoutPages() {
		DocumentModel doc = view.getDocument();
		layoutMode = doc.getStyleManager().getLayoutType((Element) doc);
		pagesPerSheet = 1;
		// Layout types 2 to 4 and fold mode always put two pages on a sheet; otherwise N-up
		// applies only when more than one page per sheet is set and manual duplex is off.
		if (layoutMode != 2 && layoutMode != 4 && layoutMode != 3 && !printParams.isFoldMode()) {
			if (printParams.getPagesPerSheet() > 1 && !printParams.isManualDuplex()) {
				pagesPerSheet = printParams.getPagesPerSheet();
			}
		} else {
			pagesPerSheet = 2;
			// Page order settings 1 and 2 force the two folded orderings, so bookletPageIndex is
			// used even for documents whose layout type is 2.
			if (printParams.getPageOrder() == 1) {
				layoutMode = 3;
			} else if (printParams.getPageOrder() == 2) {
				layoutMode = 4;
			}
		}
		// Indexes as set by the prepare method: 1-based page numbers for ranges, or 1..n for "all"
		// and for slides.
		int[] pages = printManager.getPageIndexes();
		copyCount = printParams.getCopies();
		if (printParams.isCollate()) {
			copyCount = 1;
		}
		// Reverse order is ignored for paired, folded and manual duplex printing because those fix
		// the sheet order themselves.
		boolean reversePrint = printParams.isReverseOrder(view.getMainControl());
		if (layoutMode == 2 || layoutMode == 4 || layoutMode == 3 || printParams.isManualDuplex()) {
			reversePrint = false;
		}
		pageCount = pages.length;
		// Extra capacity for the -1 padding entries: an eighth of the pages, at least 2. Example:
		// 40 pages gives 45, 10 pages gives 12.
		pageOrder = new IntList(pageCount + (pageCount / 8 > 2 ? pageCount / 8 : 2));
		// For "all" and "selection" the positions 1..n are used rather than the values in pages:
		// page set 0 keeps every position, 1 keeps 1,3,5,…, 2 keeps 2,4,…. Example with 5 pages:
		// set 1 gives [1,3,5], set 2 gives [2,4].
		if (printParams.isPrintAll() || printParams.isPrintSelection()) {
			if (printParams.getPageSet() == 0) {
				int length = pages.length;
				for (int i = 0; i < length; i++) {
					pageOrder.insert(i + 1, i);
				}
			} else if (printParams.getPageSet() == 1) {
				int j = 0;
				int length = pages.length;
				for (int i = 0; i < length; i += 2) {
					pageOrder.insert(i + 1, j++);
				}
			} else {
				int j = 0;
				int length = pages.length;
				for (int i = 1; i < length; i += 2) {
					pageOrder.insert(i + 1, j++);
				}
			}
		} else if (!printParams.isPrintCurrent()) {
			if (AppEnvironment.isSlideApp()) {
				int total = pageSet.getStoreCount();
				int j = 0;
				int length = pages.length;
				for (int i = 0; i < length; i++) {
					if (pages[i] >= 1 && pages[i] <= total) {
						pageOrder.insert(pages[i], j++);
					}
				}
			} else if (printMode == 2) {
				int j = 0;
				int length = pages.length;
				for (int i = 0; i < length; i++) {
					pageOrder.insert(pages[i], j++);
				}
			} else {
				int total = pageSet.getStoreCount();
				if (printParams.getPageSet() == 0) {
					int j = 0;
					int length = pages.length;
					for (int i = 0; i < length; i++) {
						if (pages[i] >= 1 && pages[i] <= total) {
							pageOrder.insert(pages[i], j++);
						}
					}
				} else if (printParams.getPageSet() == 1) {
					int j = 0;
					int length = pages.length;
					for (int i = 0; i < length; i++) {
						if (pages[i] >= 1 && pages[i] <= total && pages[i] % 2 == 1) {
							pageOrder.insert(pages[i], j++);
						}
					}
				} else {
					int j = 0;
					int length = pages.length;
					for (int i = 0; i < length; i++) {
						if (pages[i] >= 1 && pages[i] <= total && pages[i] % 2 == 0) {
							pageOrder.insert(pages[i], j++);
						}
					}
				}
			}
		} else {
			// Printing the current page orders just the single index prepared for it.
			pageOrder.insert(pages[0], 0);
		}
		// Layout type 2 walks the order in pairs. When the two pages differ by more than 5 points
		// in width or height, a -1 goes after the first so each page gets its own sheet; an
		// unpaired last page gets a -1 partner. Example [1,2,3] with page 2 wider: becomes
		// [1,-1,2,3], then 2 and 3 form the second pair.
		if (layoutMode == 2) {
			int i = 0;
			while (i < pageOrder.size()) {
				int current = pageOrder.get(i) - 1;
				// A -1 entry becomes -2 here, so the size test is skipped for padding and the pair
				// is accepted as it stands.
				if (i + 1 < pageOrder.size()) {
					int next = pageOrder.get(i + 1) - 1;
					if (current >= 0 && next >= 0) {
						PageView currentPage = (PageView) ((PageLayoutView) pageSet).getItemAsPage(current);
						float w1 = currentPage != null ? DlgUtility.pixelToPoint(currentPage.getWidth()) : 0.0F;
						float h1 = currentPage != null ? DlgUtility.pixelToPoint(currentPage.getHeight()) : 0.0F;
						PageView nextPage = (PageView) ((PageLayoutView) pageSet).getItemAsPage(next);
						float w2 = nextPage != null ? DlgUtility.pixelToPoint(nextPage.getWidth()) : 0.0F;
						float h2 = nextPage != null ? DlgUtility.pixelToPoint(nextPage.getHeight()) : 0.0F;
						// pages of different size are not put on the same sheet
						if (Math.abs(w1 - w2) > 5.0F || Math.abs(h1 - h2) > 5.0F) {
							pageOrder.insert(-1, i + 1);
						}
					}
					i += 2;
					continue;
				}
				// No index advance after this insert: the loop then sees the page together with
				// the new -1 partner and steps past both.
				pageOrder.insert(-1, i + 1);
			}
		} else if (layoutMode != 4 && layoutMode != 3) {
			// Reversal swaps entries from both ends inward. Example [1,2,3,4,5] becomes
			// [5,4,3,2,1]; the middle entry of an odd count stays put.
			if (reversePrint) {
				int size = pageOrder.size();
				int half = size / 2;
				for (int i = 0; i < half; i++) {
					int temp = pageOrder.get(size - i - 1);
					pageOrder.set(pageOrder.get(i), size - i - 1);
					pageOrder.set(temp, i);
				}
			}
		} else {
			// Folded layouts need whole groups of four pages; -1 entries fill the rest. Example:
			// 10 entries get 2 more, giving 12.
			int rest = pageOrder.size() % 4;
			if (rest != 0) {
				for (; rest < 4; rest++) {
					pageOrder.insert(-1, pageOrder.size());
				}
			}
		}
		// pageCount now includes the padding entries, so sheet counts and bounds checks in the
		// paging code cover them.
		pageCount = pageOrder.size();
		// A block size is chosen only when the document sets no compose count; with a compose
		// count, bookletPageIndex derives the block from it.
		if ((layoutMode == 4 || layoutMode == 3) && ((AttrStyleManager) doc.getStyleManager()).getComposeCount((Element) doc) == 0) {
			if (pageCount <= 40) {
				// Up to 40 pages form one block rounded up to four. Example: 28 pages give 28.
				gridColumnSize = (pageCount / 4 + (pageCount % 4 == 0 ? 0 : 1)) * 4;
			} else if (pageCount <= 368) {
				int length = paperSizeTable.length;
				gridColumnSize = paperSizeTable[length - 1];
				for (int i = 0; i < length / 2; i++) {
					if (pageCount <= paperSizeTable[i * 2]) {
						gridColumnSize = paperSizeTable[i * 2 + 1];
						break;
					}
				}
			} else {
				gridColumnSize = 40;
			}
		}
		// One extra trailing page is counted for the extra page setting or an odd font style
		// value; printPage paints it through BlankPagePainter when it reaches the last order
		// position.
		if (!AppEnvironment.isSlideApp() && printMode != 2
				&& (printParams.hasExtraPage(view.getMainControl()) || printParams.getFontStyle() % 2 == 1)) {
			pageCount++;
		}
	}

	/**
	 * Entry point before a job: marks printing active and sends the request to the preparation for
	 * the manager's print type or for image output, so finishPrint later knows which reset to run.
	 */
	@Override
	public synchronized void preparePrint(PrintManager manager, PrintSettings params) {
		printActive = true;
		printMode = manager.getPrintType();
		if (printMode == 1) {
			prepareImagePrint(manager, params);
		} else if (printMode == 2) {
			prepareSlidePrint(manager, params);
		} else if (imageOutputMode) {
			prepareImageOutput(manager, params);
		} else {
			// For the document type code tested here the editor's print status is switched to
			// printing before pages are prepared; finishPrint's reset helpers switch it off again.
			if (view.getDocument().getDocData().getDocType() == 265537 && view.getMainControl().getPrintStatus() != null) {
				view.getMainControl().getPrintStatus().setPrinting(true);
			}
			printPages(manager, params);
		}
	}

	public void setImageOutput(boolean imageOutput) {
		imageOutputMode = imageOutput;
	}

	public boolean isImageOutput() {
		return imageOutputMode;
	}

	public void setModelDisabled(boolean disabled) {
		modelDisabled = disabled;
	}

	public boolean isModelDisabled() {
		return modelDisabled;
	}

	/**
	 * Prepares document printing. It optionally relayouts the editor, picks pageSet (a laid-out
	 * copy in model mode, else the editor's layout), sets the manager's page indexes for the
	 * chosen scope (extra page only, current page, selection, range or all), and ends with
	 * layoutPages.
	 */
	private void printPages(PrintManager manager, PrintSettings params) {
		printManager = manager;
		printParams = params;
		DocumentModel doc = view.getDocument();
		// The copy below is taken from the editor's document, so the editor is relaid out first
		// when the settings require it and the document reports pending updates.
		if (params.needsRelayout(doc.getDocData().getBook().getActiveSheet()) && DocumentHelper.needsUpdate(doc)) {
			view.getLayoutHelper().relayout(view);
		}
		int sectionCount = doc.getSectionCount();
		for (int i = 0; i < sectionCount; i++) {
			((SectionElement) doc.getSection(i)).setCachedData(0, null);
		}
		// Model mode is the default; setModelDisabled makes the editor's own layout print
		// directly.
		modelMode = !modelDisabled;
		boolean bookFold = params.isFoldMode();
		if (modelMode) {
			// Fold mode copies the whole document and moves its objects, but takes the layout view
			// from the settings instead of building a PrintLayoutView here.
			if (bookFold) {
				WpDocument copy = (WpDocument) ((WpDocument) doc).copyDocument(false);
				copy.getStyleManager().setContentType(params.getFontStyle());
				collectSolidLayers(doc, copy);
				EditorHelper.getNavigationService().register(view, copy, view.getEditorUI().getRootView());
				pageSet = params.getLayoutView();
			} else {
				WpDocument copy;
				// Selection printing builds a new, locked document from the selected content
				// through clipboard copy and paste, with copied styles; its data is attached to
				// the navigation service so endDocumentPrint can unregister it.
				if (params.isPrintSelection()) {
					DocumentData data = doc.getDocData().getBook().createData(1);
					copy = new WpDocument(data);
					copy.setDocumentType((byte) 1);
					copy.setLocked(true);
					copy.setAttributes(new AttributeSet2(((WpDocument) doc).getDefaultAttributes(doc)));
					ClipItem item = ClipHelper.copy(view, doc, view.getSelectionRanges());
					ClipHelper.paste(view, copy, doc, view.getSelectionRanges(), 0L, item);
					AttrStyleManager.copyStyles(doc.getDocData(), data, copy);
					copy.getStyleManager().setContentType(params.getFontStyle());
					EditorHelper.getNavigationService().attach(copy, data);
					EditorHelper.getNavigationService().register(view, copy, view.getEditorUI().getRootView());
				} else {
					copy = (WpDocument) ((WpDocument) doc).copyDocument(false);
					copy.getStyleManager().setContentType(params.getFontStyle());
					collectSolidLayers(doc, copy);
					EditorHelper.getNavigationService().register(view, copy, view.getEditorUI().getRootView());
				}
				// Print layouts get the document's free-standing objects from addSolidObjects and
				// print mode 2 with the job settings before pageSet is switched to them.
				PrintLayoutView layoutView = new PrintLayoutView(view.getEditorUI().getRootView(), true, copy);
				addSolidObjects(doc, layoutView);
				layoutView.setSourceDocument(copy);
				layoutView.setPrintMode((byte) 2, params);
				pageSet = layoutView;
			}
		} else {
			// Without model mode the editor's existing page layout is printed; if none of view
			// type 10 exists, pageSet keeps its earlier value.
			View layout = EditorHelper.getNavigationService().getView(doc, 10);
			if (layout != null && layout.getType() == 10) {
				pageSet = (PageLayoutView) layout;
			}
		}
		// An odd font style value requests no document pages; layoutPages then counts only the
		// extra page.
		if (params.getFontStyle() % 2 == 1) {
			manager.setPageIndexes(new int[0]);
		} else if (params.isPrintCurrent()) {
			// Only a model layout needs laying out here; the editor's own layout already holds
			// pages.
			if (modelMode) {
				((PrintLayoutView) pageSet).layout(manager);
				LayoutUtils.initPages((PrintLayoutView) pageSet, pageSet.getStoreCount());
			}
			int currentPage;
			// A current page set in the settings is used once and reset to 0, so later jobs fall
			// back to the page visible in the editor.
			if (params.getCurrentPage() > 0) {
				currentPage = params.getCurrentPage();
				params.setCurrentPage(0);
			} else {
				currentPage = computeVisiblePage(view);
			}
			manager.setPageIndexes(new int[]{currentPage});
		} else if (params.isPrintSelection()) {
			// The selection copy starts at offset 0, so the selection's end maps to its length in
			// the copy. Example: a selection from 100 to 2600 is looked up at offsets 0 and 2500,
			// and pages start+1..end+1 are printed.
			long startPos = view.getSelectionStart();
			long endPos = view.getSelectionEnd();
			((PrintLayoutView) pageSet).layout(manager);
			LayoutUtils.initPages((PrintLayoutView) pageSet, pageSet.getStoreCount());
			int start = findPageIndex(0L, false);
			int end = findPageIndex(endPos - startPos, false);
			int[] pageNumbers = new int[end - start + 1];
			int size = end - start + 1;
			for (int i = 0; i < size; i++) {
				pageNumbers[i] = start + i + 1;
			}
			manager.setPageIndexes(pageNumbers);
		} else if (params.isPrintRange()) {
			// A range is parsed against the page count of the laid-out copy; a null result is
			// handed to the manager as is and the method returns before layoutPages. Numbers
			// outside 1..total are filtered out; e.g. [2,7,3] with 5 pages becomes [2,3].
			if (modelMode) {
				PrintLayoutView layoutView = (PrintLayoutView) pageSet;
				if (!bookFold) {
					layoutView.layout(manager);
				}
				if (!AppEnvironment.isSlideApp()) {
					int total = pageSet.getStoreCount();
					int[] pages = PrintConstants.parsePageRange(params.getRangeText(), 1, total);
					if (pages == null) {
						manager.setPageIndexes(pages);
						return;
					}
					// First pass counts the valid numbers so a second array is built only when
					// some must be removed.
					int valid = 0;
					int length = pages.length;
					for (int i = 0; i < length; i++) {
						if (pages[i] <= total && pages[i] > 0) {
							valid++;
						}
					}
					if (valid != pages.length) {
						int[] filtered = new int[valid];
						int j = 0;
						for (int i = 0; i < length; i++) {
							if (pages[i] <= total && pages[i] > 0) {
								filtered[j++] = pages[i];
							}
						}
						pages = filtered;
					}
					manager.setPageIndexes(pages);
				}
				LayoutUtils.initPages(layoutView, layoutView.getStoreCount());
			}
		} else if (params.isPrintAll()) {
			// Fold mode skips the layout call here; its page count comes from the layout's
			// selected page count instead of the store count.
			if (modelMode) {
				if (!bookFold) {
					((PrintLayoutView) pageSet).layout(manager);
				}
				LayoutUtils.initPages((PrintLayoutView) pageSet, pageSet.getStoreCount());
			}
			int total = pageSet.getStoreCount();
			int count;
			if (bookFold) {
				count = ((PageLayoutView) pageSet).getSelectedPageCount();
			} else {
				// Editor type 0 prints every page; other editor types use the limit
				// LayoutUtils.getPageLimit gives for the view.
				count = view.getMainControl().getEditorType() == 0 ? total : view != null ? LayoutUtils.getPageLimit(view, 10) : total;
			}
			int[] pages = new int[count];
			int i = 0;
			// The array index is taken before i is incremented and the stored value after, so the
			// array becomes 1..count. Example: count 3 gives [1,2,3].
			while (i < count) {
				pages[i++] = i;
			}
			manager.setPageIndexes(pages);
		}
		layoutPages();
	}

	/**
	 * Runs collectLayer for three object layers of the source document before the copy is printed;
	 * saveSolidObjects undoes this on the same layers after printing.
	 */
	private void collectSolidLayers(DocumentModel source, DocumentModel target) {
		DocumentData data = source.getObjectData();
		ShapeView shapeView = view.getShapeMediator().getView();
		collectLayer(target, data, shapeView, 49);
		collectLayer(target, data, shapeView, 65);
		collectLayer(target, data, shapeView, 62);
	}

	/**
	 * For each object of one layer, saves its location point and x, y as ints times 100 at slots
	 * i*4 to i*4+3. Embedded contents are marked as printing, grouped ones attached to the print
	 * document with their group roots collected, others detached, and ungrouped objects are
	 * relocated in the shape view. Roots are detached at the end and the positions kept in the
	 * layer's field.
	 */
	private void collectLayer(DocumentModel document, DocumentData data, ShapeView shapeView, int layer) {
		IntList positions = null;
		Vector roots = null;
		int total = ObjectStore.getCount(data, layer);
		if (total > 0) {
			if (layer == 49) {
				positions = layer49Positions;
			} else if (layer == 65) {
				positions = layer65Positions;
			} else if (layer == 62) {
				positions = layer62Positions;
			}
			// A list left from an earlier print is reused; restoreLayer empties it after use, so
			// inserting from index 0 starts fresh.
			if (positions == null) {
				positions = new IntList(total * 4);
			}
			for (int i = 0; i < total; i++) {
				boolean grouped = false;
				ISolidObject object = (ISolidObject) data.getObject(layer, i);
				if (object != null) {
					Point2D locationPoint = object.getLocationPoint();
					// Multiplying by 10000 and dividing by 100 keeps two decimals as an int.
					// Example: 12.345 is stored as 1234, and restoreLayer reads it back as 12.34.
					positions.insert((int) (locationPoint.getX() * 10000.0 / 100.0), i * 4);
					positions.insert((int) (locationPoint.getY() * 10000.0 / 100.0), i * 4 + 1);
					positions.insert((int) (object.getX() * 10000.0F / 100.0F), i * 4 + 2);
					positions.insert((int) (object.getY() * 10000.0F / 100.0F), i * 4 + 3);
				}
				SolidContentInterface content = object != null ? object.getDataByPointer() : null;
				if (content instanceof ObjectContent) {
					ObjectContent objectContent = (ObjectContent) content;
					DocumentData model = objectContent.getModel() == null ? null : objectContent.getModel().getData();
					// Objects whose sheet model is being edited in a cell editor are left alone;
					// their positions were already saved, so restoreLayer's slots still line up by
					// index.
					if (model instanceof SheetModel && ((SheetModel) model).getEditor() instanceof CellEditor
							&& ((SheetModel) model).getEditor().isEditing()) {
						continue;
					}
					objectContent.setPrinting(true);
					// Grouped objects are attached as a group and their root collected once, so
					// each root's content is detached once after the loop.
					if (ObjectRenderUtil.isGrouped(object)) {
						if (roots == null) {
							roots = new Vector<>();
						}
						objectContent.attach(document, false, false);
						ISolidObject root = ShapeTree.getRoot(object);
						if (!roots.contains(root)) {
							roots.add(root);
						}
						grouped = true;
					} else {
						objectContent.detach(document, false);
					}
				}
				// The static repaint flag is set for the relocate and set back to its prior value,
				// since other code shares it.
				if (!grouped) {
					boolean suppress = ShapeUtils.suppressRepaint;
					ShapeUtils.suppressRepaint = true;
					ShapeUtils.relocate(object, shapeView);
					ShapeUtils.suppressRepaint = suppress;
				}
			}
			if (roots != null) {
				int size = roots.size();
				for (int i = 0; i < size; i++) {
					if (((ISolidObject) roots.get(i)).getDataByPointer() instanceof ObjectContent) {
						((ObjectContent) ((ISolidObject) roots.get(i)).getDataByPointer()).detach(document, false);
					}
				}
				roots.clear();
			}
			if (layer == 49) {
				layer49Positions = positions;
			} else if (layer == 65) {
				layer65Positions = positions;
			} else if (layer == 62) {
				layer62Positions = positions;
			}
		}
	}

	/**
	 * Prepares slide printing: page indexes come from the shared slide session's page selection,
	 * or 1..n for whole-presentation printing, then layoutPages builds the order.
	 */
	private void prepareSlidePrint(PrintManager manager, PrintSettings params) {
		printManager = manager;
		printParams = params;
		if (params.getFontStyle() % 2 == 1) {
			manager.setPageIndexes(new int[0]);
		} else if (params.isPrintCurrent()) {
			manager.setPageIndexes(new int[]{1});
		} else if (params.isPrintSelection()) {
			manager.setPageIndexes(SlideSession.pageSelection.getPages());
		} else if (!params.isPrintRange()) {
			int[] pages = SlideSession.pageSelection.getPages();
			int count;
			if (pages == null) {
				count = 1;
			} else {
				count = pages.length;
			}
			// For slide app type 3 with a current view, the number of the view's children replaces
			// the selection count.
			if (SlideSession.appType == 3 && SlideSession.currentView != null) {
				count = ((ViewNode) SlideSession.currentView).getChildCount();
			}
			int[] numbers = new int[count];
			int i = 0;
			// The same index-then-increment pattern as in printPages stores 1..count.
			while (i < count) {
				numbers[i++] = i;
			}
			manager.setPageIndexes(numbers);
		} else {
			manager.setPageIndexes(SlideSession.pageSelection.getPages());
		}
		layoutPages();
	}

	/**
	 * Prepares printing of page images: indexes are found from the caret, the selection or the
	 * range text, or cover all images, and layoutPages orders them.
	 */
	private void prepareImagePrint(PrintManager manager, PrintSettings params) {
		printManager = manager;
		printParams = params;
		pageImages = PageImages.getImages(view.getMainControl());
		if (params.getFontStyle() % 2 == 1) {
			manager.setPageIndexes(new int[0]);
		} else if (params.isPrintCurrent()) {
			Caret caret = view.getCaret();
			// findPageIndex is 0-based, so one is added to get the page number the manager
			// expects.
			int page = findPageIndex(caret.getPosition(), caret.isAtLineEnd()) + 1;
			manager.setPageIndexes(new int[]{page});
		} else if (params.isPrintSelection()) {
			long start = view.getSelectionStart();
			long end = view.getSelectionEnd();
			int pageStart = findPageIndex(0L, false);
			int pageEnd = findPageIndex(end - start, false);
			int[] pages = new int[pageEnd - pageStart + 1];
			int size = pageEnd - pageStart + 1;
			for (int i = 0; i < size; i++) {
				pages[i] = pageStart + i + 1;
			}
			manager.setPageIndexes(pages);
		} else if (params.isPrintRange()) {
			// Ranges are checked against the number of images; with no images the count is 0.
			int count = pageImages == null ? 0 : pageImages.length;
			manager.setPageIndexes(PrintConstants.parsePageRange(params.getRangeText(), 1, count));
		} else if (params.isPrintAll()) {
			int count = pageImages == null ? 0 : pageImages.length;
			int[] pages = new int[count];
			int i = 0;
			while (i < count) {
				pages[i++] = i;
			}
			manager.setPageIndexes(pages);
		}
		layoutPages();
	}

	/**
	 * Prepares saving every page as an image. The editor's own layout is used only when change
	 * tracking is off, the manager's range is 1, the document has no fields of kind 98 and the
	 * page mode is not 1; otherwise a copy is laid out with image mode on.
	 */
	private void prepareImageOutput(PrintManager manager, PrintSettings params) {
		printManager = manager;
		printParams = params;
		DocumentModel doc = view.getDocument();
		Vector fields = ((FieldManager) doc.getHandler(5)).getFields(98);
		if (!view.getTrackState().isActive() && manager.getPrintRange() == 1 && fields.size() == 0
				&& doc.getPageInfo().getProperties().getPageMode() != 1) {
			modelMode = false;
		} else {
			modelMode = true;
		}
		if (modelMode) {
			WpDocument copy = (WpDocument) ((WpDocument) doc).copyDocument(false);
			copy.getStyleManager().setContentType(params.getFontStyle());
			collectSolidLayers(doc, copy);
			EditorHelper.getNavigationService().register(view, copy, view.getEditorUI().getRootView());
			PrintLayoutView layoutView = new PrintLayoutView(view.getEditorUI().getRootView(), true, copy);
			addSolidObjects(doc, layoutView);
			layoutView.setPrintMode((byte) 2, params);
			layoutView.setImageMode(true);
			layoutView.setSourceDocument(doc);
			pageSet = layoutView;
		} else {
			View layout = EditorHelper.getNavigationService().getView(doc, 10);
			if (layout != null && layout.getType() == 10) {
				pageSet = (PageLayoutView) layout;
			}
		}
		// Pages 1..n of the chosen layout are all requested, whatever the settings' scope.
		if (modelMode) {
			((PrintLayoutView) pageSet).layout(manager);
			LayoutUtils.initPages((PrintLayoutView) pageSet, pageSet.getStoreCount());
		}
		int count = pageSet.getStoreCount();
		int[] pages = new int[count];
		int i = 0;
		while (i < count) {
			pages[i++] = i;
		}
		manager.setPageIndexes(pages);
		layoutPages();
	}

	/**
	 * With deferred set, only the job state and the editor's page layout are taken; no pages are
	 * laid out and layoutPages is not called, so pageOrder and pagesPerSheet are not rebuilt.
	 * exportPrintFiles uses this for editor type 1, whose background task then prints through
	 * printPageImage.
	 */
	private void preparePrintState(PrintManager manager, PrintSettings params, boolean deferred) {
		if (deferred) {
			printActive = true;
			printManager = manager;
			printParams = params;
			printMode = manager.getPrintType();
			DocumentModel doc = view.getDocument();
			View layout = EditorHelper.getNavigationService().getView(doc, 10);
			if (layout != null && layout.getType() == 10) {
				pageSet = (PageLayoutView) layout;
			}
		} else {
			preparePrint(manager, params);
		}
	}

	/**
	 * Returns the 0-based index of the page holding a document offset. Model layouts answer
	 * directly; otherwise the node at the offset is climbed to its type 8 ancestor and the
	 * layout's children are counted up to it. If no such ancestor is found the page count is
	 * returned, an index past the last page.
	 */
	private int findPageIndex(long position, boolean atEnd) {
		if (modelMode) {
			return ((PrintLayoutView) pageSet).getPageIndex(position, atEnd);
		}
		PageLayoutView layout = (PageLayoutView) pageSet;
		ViewNode node = layout.findNode(position, atEnd);
		ViewNode pageNode = null;
		for (; node != null; node = node.getParent()) {
			if (node.getType() == 8) {
				pageNode = node;
				break;
			}
		}
		ViewNode child = layout.getFirstChild();
		int pageIndex = 0;
		while (child != null) {
			if (child == pageNode) {
				return pageIndex;
			}
			child = child.getNext();
			pageIndex++;
		}
		return pageIndex;
	}

	/**
	 * Ends a job started by preparePrint: margins changed by applyMarginMode are put back, the
	 * reset for the current print type runs, and the sheet tracking is cleared.
	 */
	@Override
	public synchronized void finishPrint() {
		if (!printActive) {
			return;
		}
		// restoreMargins acts only when the manager reports automatic paper.
		restoreMargins();
		if (printMode == 1) {
			resetImageMode();
		} else if (printMode == 2) {
			resetSlideMode();
		} else if (printMode == 3) {
			resetSimpleMode();
		} else {
			endDocumentPrint();
		}
		printActive = false;
		lastPage = null;
		lastPageIndex = -1;
	}

	/**
	 * Drops the image list and order and returns printMode to 0, so the next preparePrint starts
	 * from the manager's type.
	 */
	private void resetImageMode() {
		printing = false;
		if (view.getMainControl().getPrintStatus() != null) {
			view.getMainControl().getPrintStatus().setPrinting(false);
		}
		pageOrder = null;
		pageImages = null;
		printMode = 0;
	}

	/**
	 * Also drops the slide source and its active flag, so checkPrintable no longer accepts every
	 * printer.
	 */
	private void resetSlideMode() {
		printing = false;
		if (view.getMainControl().getPrintStatus() != null) {
			view.getMainControl().getPrintStatus().setPrinting(false);
		}
		pageOrder = null;
		pageSource = null;
		printMode = 0;
		pageSourceActive = false;
	}

	private void resetSimpleMode() {
		printing = false;
		printMode = 0;
		if (view.getMainControl().getPrintStatus() != null) {
			view.getMainControl().getPrintStatus().setPrinting(false);
		}
	}

	/**
	 * Document reset: clears the print status; without model mode it only drops the reference to
	 * the editor's layout. With a copy it unregisters the copy, unregisters selection data or
	 * restores object layers, refreshes the view where needed and updates an open preview.
	 */
	private void endDocumentPrint() {
		printing = false;
		printMode = 0;
		if (view.getMainControl().getPrintStatus() != null) {
			view.getMainControl().getPrintStatus().setPrinting(false);
		}
		// The editor's layout is shared with the editor, so only the reference is dropped here,
		// and the following branch does not run for it.
		if (!modelMode) {
			pageSet = null;
		}
		if (modelMode && pageSet != null) {
			DocumentModel doc = ((PageLayoutView) pageSet).getDocument();
			EditorHelper.getNavigationService().unregister(view, doc, view.getEditorUI().getRootView());
			DocumentData data = doc.getDocData();
			// A selection copy has its own data, which is unregistered; a full copy had its object
			// layers moved, which are restored instead.
			if (printParams.isPrintSelection()) {
				EditorHelper.getNavigationService().unregister(data);
			} else {
				saveSolidObjects(doc);
			}
			// View mode 25 and the suppressed flag each trigger a refresh of the editor after the
			// copy is gone.
			if (view.getViewMode() == 25) {
				ViewActions.refresh(view);
			}
			if (isSuppressed()) {
				ViewActions.refresh(view);
			}
		}
		// An open print preview is updated so it shows the state after printing.
		if (printManager != null && printManager.isPreview()) {
			PreviewPanel panel = (PreviewPanel) EditorHelper.getPreviewPanel(view);
			if (panel != null) {
				panel.update();
			}
		}
		pageOrder = null;
		if (view != null) {
			view.repaintAfterPrint();
		}
	}

	/**
	 * Restores the three object layers moved by collectSolidLayers, using the editor's document as
	 * the owner.
	 */
	private void saveSolidObjects(DocumentModel source) {
		DocumentData data = source.getObjectData();
		ShapeView shapeView = view.getShapeMediator().getView();
		DocumentModel doc = view.getDocument();
		restoreLayer(doc, data, shapeView, 49);
		restoreLayer(doc, data, shapeView, 65);
		restoreLayer(doc, data, shapeView, 62);
	}

	/**
	 * Reverses collectLayer for one layer: clears each content's printing flag, attaches grouped
	 * contents and detaches the rest, and writes the saved values back divided by 100 to top-level
	 * objects before relocating them. Slot i*4 relies on the layer listing objects in the same
	 * order as during collectLayer.
	 */
	private void restoreLayer(DocumentModel doc, DocumentData data, ShapeView shapeView, int layer) {
		IntList positions = null;
		Vector roots = null;
		int total = ObjectStore.getCount(data, layer);
		if (total > 0) {
			if (layer == 49) {
				positions = layer49Positions;
			} else if (layer == 65) {
				positions = layer65Positions;
			} else if (layer == 62) {
				positions = layer62Positions;
			}
			if (positions == null) {
				positions = new IntList(total * 4);
			}
			for (int i = 0; i < total; i++) {
				boolean grouped = false;
				ISolidObject object = (ISolidObject) data.getObject(layer, i);
				SolidContentInterface content = object != null ? object.getDataByPointer() : null;
				if (content instanceof ObjectContent) {
					ObjectContent objectContent = (ObjectContent) content;
					DocumentData model = objectContent.getModel() == null ? null : objectContent.getModel().getData();
					if (model instanceof SheetModel && ((SheetModel) model).getEditor() instanceof CellEditor
							&& ((SheetModel) model).getEditor().isEditing()) {
						continue;
					}
					// Grouped objects keep their group position; only their content is attached
					// here and each collected root is detached afterwards.
					if (ObjectRenderUtil.isGrouped(object)) {
						if (roots == null) {
							roots = new Vector<>();
						}
						objectContent.attach(doc, false, false);
						ISolidObject root = ShapeTree.getRoot(object);
						if (!roots.contains(root)) {
							roots.add(root);
						}
						grouped = true;
					} else {
						objectContent.detach(doc, false);
					}
					objectContent.setPrinting(false);
				}
				if (!grouped) {
					boolean suppress = ShapeUtils.suppressRepaint;
					ShapeUtils.suppressRepaint = true;
					// Only objects without a parent object get their saved position back. Example:
					// stored 1234 becomes 12.34.
					if (object != null && object.getParentObject() == null) {
						object.setLocationPoint(new Point2D.Float(positions.get(i * 4) / 100.0F, positions.get(i * 4 + 1) / 100.0F));
						object.setXY(positions.get(i * 4 + 2) / 100.0F, positions.get(i * 4 + 3) / 100.0F);
						ShapeUtils.relocate(object, shapeView);
					}
					ShapeUtils.suppressRepaint = suppress;
				}
			}
			if (roots != null) {
				int size = roots.size();
				for (int i = 0; i < size; i++) {
					((ObjectContent) ((ISolidObject) roots.get(i)).getDataByPointer()).detach(doc, false);
				}
				roots.clear();
			}
			// The list is emptied so the next collectLayer fills it from index 0.
			if (positions != null) {
				positions.removeRange(0, positions.size());
			}
		}
	}

	/**
	 * Maps a printer page index to the 0-based document page on the first slot of that sheet. It
	 * returns Integer.MIN_VALUE past the end and -1 for a padding sheet, the reverse of
	 * computeRowIndex's codes, which getPageInfo relies on.
	 */
	private int computeSheetIndex(int index, byte side, int offset) {
		int row = computeRowIndex(index);
		if (row == -1) {
			return Integer.MIN_VALUE;
		}
		if (row == Integer.MIN_VALUE) {
			return -1;
		}
		// Total slots is pageCount rounded up to a whole number of sheets. Example: 5 pages two
		// per sheet give 6.
		int total = pageCount % pagesPerSheet > 0 ? pagesPerSheet * (pageCount / pagesPerSheet + 1) : pageCount;
		// With duplex setting 2 or 3, several copies and an odd sheet count, one more slot is
		// counted when the pages fill their sheets exactly.
		if ((printParams.getDuplex() == 2 || printParams.getDuplex() == 3) && copyCount > 1
				&& getPageCount() % 2 == 1 && pageCount % pagesPerSheet == 0) {
			total++;
		}
		// Manual duplex mirrors the row for the side being printed; one side holds half the sheets
		// rounded up. Example: 5 sheets give 3 sheets' worth of slots per side.
		if (printParams.isManualDuplex() && side != 0) {
			row = mirrorIndex(row, side == 1);
			if (row == Integer.MIN_VALUE) {
				return -1;
			}
			int sheets = pageCount / pagesPerSheet + (pageCount % pagesPerSheet == 0 ? 0 : 1);
			total = (sheets / 2 + (sheets % 2 == 0 ? 0 : 1)) * pagesPerSheet;
		}
		// With N-up, sheet and row indexes become slot indexes by multiplying by pagesPerSheet.
		int sheetIndex = index;
		int rowIndex = row;
		if (pagesPerSheet > 1) {
			sheetIndex = index * pagesPerSheet;
			rowIndex = row * pagesPerSheet;
		}
		int first = sheetIndex + offset;
		int firstRow = rowIndex + offset;
		if (first < total * copyCount && firstRow >= 0) {
			int composeCount = 0;
			if (layoutMode == 4 || layoutMode == 3) {
				DocumentModel doc = view.getDocument();
				int count = ((AttrStyleManager) doc.getStyleManager()).getComposeCount((Element) doc);
				// In folded layouts, page orders 1 and 2 force a compose count of 1, one block for
				// the whole order; otherwise the document's compose count applies.
				composeCount = printParams.getPageOrder() != 1 && printParams.getPageOrder() != 2 ? count : 1;
			}
			return pageIndexAt(firstRow, pageOrder, composeCount);
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Maps a printer page index to a logical sheet row, taking copies and duplex padding into
	 * account. It returns -1 when the index lies past all copies and Integer.MIN_VALUE for the
	 * padding sheet that gives each copy an even number of sides.
	 */
	public int computeRowIndex(int index) {
		int sheets = getPageCount();
		boolean padded = (printParams.getDuplex() == 2 || printParams.getDuplex() == 3) && copyCount > 1
				&& sheets % 2 == 1;
		// On OS 1 with the driver making the copies (uncollated or reverse-collated), indexes map
		// straight to rows and stop at the sheet count.
		if (UIConstants.OS == 1 && (!printParams.isCollated() || printParams.isReverseCollate()) && printParams.isDriverCopies()) {
			if (index >= sheets) {
				return -1;
			}
			return index;
		}
		// With duplex setting 2 or 3, several copies and an odd sheet count, each copy takes
		// sheets+1 indexes.
		if (padded) {
			if (index >= (sheets + 1) * copyCount) {
				return -1;
			}
		} else if (index >= sheets * copyCount) {
			return -1;
		}
		int row;
		if (copyCount > 1) {
			// Collated copies repeat the whole run. Example: 3 sheets padded, 2 copies: index 3 is
			// the padding sheet (MIN_VALUE) and index 4 starts the second copy at row 0.
			if (printParams.isCollated()) {
				row = index % sheets;
				if ((printParams.getDuplex() == 2 || printParams.getDuplex() == 3) && sheets % 2 == 1) {
					row = index % (sheets + 1);
					if (index != 0 && row == sheets) {
						row = Integer.MIN_VALUE;
					}
				}
			} else {
				// Uncollated copies repeat each sheet copyCount times. Example: copies 2, index 5
				// gives row 2.
				row = index / copyCount;
				// With padding, sheets are taken two at a time (front and back), each pair
				// repeated per copy. Example: 3 sheets, 2 copies: indexes 0..7 give rows
				// 0,1,0,1,2,MIN,2,MIN.
				if ((printParams.getDuplex() == 2 || printParams.getDuplex() == 3) && sheets % 2 == 1) {
					row = index % 2 + index / (copyCount * 2) * 2;
					if (index != 0 && row == sheets) {
						row = Integer.MIN_VALUE;
					}
				}
			}
		} else {
			row = index;
		}
		return row;
	}

	/**
	 * For manual duplex, maps a row on one side to the real sheet row: the first side takes even
	 * rows and the second side odd rows, counted from the end when that side is set to reverse.
	 * Example with 5 sheets: first side 0,2,4, second side 1,3, and its last row has no sheet
	 * (MIN_VALUE).
	 */
	private int mirrorIndex(int row, boolean firstSide) {
		int sheets = pageCount / pagesPerSheet + (pageCount % pagesPerSheet == 0 ? 0 : 1);
		int half = sheets / 2 + (sheets % 2 == 0 ? 0 : 1);
		int result;
		if (firstSide && printParams.isReverseFront(view.getMainControl())
				|| !firstSide && printParams.isReverseBack(view.getMainControl())) {
			if (sheets % 2 == 0) {
				result = sheets - 1 - row * 2 - (firstSide ? 1 : 0);
			} else if (!firstSide) {
				if (row == 0) {
					return Integer.MIN_VALUE;
				}
				result = sheets - 1 - (row - 1) * 2 - 1;
			} else {
				result = sheets - 1 - row * 2;
			}
		} else if (sheets % 2 == 0) {
			result = row * 2 + (firstSide ? 0 : 1);
		} else if (!firstSide) {
			if (row == half - 1) {
				return Integer.MIN_VALUE;
			}
			result = row * 2 + 1;
		} else {
			result = row * 2;
		}
		return result;
	}

	/**
	 * Maps a position in the print sequence to a 0-based document page for folded layouts, or -1
	 * for padding or out-of-range positions. The order is cut into blocks; within a block,
	 * position o takes either the entry o/2 from the start or o/2 from the end, chosen by the
	 * parity of o, of o/2 and by layout type 3 or 4.
	 */
	private int bookletPageIndex(int index, IntList order, int composeCount) {
		int size = order.size();
		int groups = size / 4;
		if (size % 4 != 0) {
			groups++;
		}
		int blockSize;
		int blockLength;
		// Compose count 0 uses gridColumnSize blocks; 1 makes the whole order one block; n uses
		// blocks of (n-1)*4. A last, shorter block is rounded up to a multiple of four.
		if (composeCount == 0) {
			blockSize = gridColumnSize;
			if (index / blockSize == size / blockSize) {
				int rest = size % blockSize;
				blockLength = (rest / 4 + (rest % 4 == 0 ? 0 : 1)) * 4;
			} else {
				blockLength = blockSize;
			}
		} else if (composeCount == 1) {
			blockSize = groups * 4;
			blockLength = blockSize;
		} else {
			blockSize = (composeCount - 1) * 4;
			if (index / blockSize == size / blockSize) {
				int rest = size % blockSize;
				blockLength = (rest / 4 + (rest % 4 == 0 ? 0 : 1)) * 4;
			} else {
				blockLength = blockSize;
			}
		}
		// Positions beyond the order rounded up to groups of four have no page.
		if (index >= groups * 4) {
			return -1;
		}
		int block = index / blockSize;
		int offset = index % blockSize;
		// Example with a block length of 8: layout type 4 visits entries 0,7,6,1,2,5,4,3, and
		// layout type 3 visits 7,0,1,6,5,2,3,4.
		int position = block * blockSize
				+ (((layoutMode == 3) == (offset / 2 % 2 == 0)) == (offset % 2 == 0) ? blockLength - 1 - offset / 2 : offset / 2);
		// Order entries are 1-based, so 1 is subtracted; -1 padding and positions past the end
		// give -1.
		return position < size ? order.get(position) > 0 ? order.get(position) - 1 : -1 : -1;
	}

	/**
	 * Chooses the sheet orientation for a page; values follow PageFormat, where 0 is LANDSCAPE and
	 * 1 is PORTRAIT.
	 */
	private int computeOrientation(int orientation, PageView page) {
		int result;
		// Automatic orientation keeps the section's own value; 4 and 16 per sheet force portrait;
		// 2 per sheet (except layout 2), 6 and 8 force landscape.
		if (printParams.isAutoOrient()) {
			result = orientation;
		} else if (pagesPerSheet != 4 && pagesPerSheet != 16) {
			if (pagesPerSheet == 2 && layoutMode != 2 || pagesPerSheet == 6 || pagesPerSheet == 8) {
				result = 0;
			} else if (page != null) {
				List objects = page.getObjects();
				List notes = page.getNotes();
				if (objects != null && objects.size() > 0 || notes != null && notes.size() > 0) {
					// Only pages carrying objects or notes follow the view's rotate mode: mode 0
					// picks by page shape, mode 1 keeps the section's value, other modes use
					// landscape.
					int rotateMode = ((WpDocument) view.getDocument()).getViewSettings().getRotateMode();
					if (rotateMode == 0) {
						if (page.getWidth() > page.getHeight()) {
							result = 0;
						} else {
							result = 1;
						}
					} else if (rotateMode == 1) {
						result = orientation;
					} else {
						result = 0;
					}
				} else {
					result = orientation;
				}
			} else {
				result = orientation;
			}
		} else {
			result = 1;
		}
		return result;
	}

	/**
	 * Returns the 0-based document page for an order position, or a negative value. Plain orders
	 * subtract one from the 1-based entry, so a -1 padding entry gives -2; folded layouts go
	 * through bookletPageIndex.
	 */
	public int pageIndexAt(int index, IntList order, int composeCount) {
		if (order == null) {
			return -1;
		}
		int result;
		if (layoutMode != 4 && layoutMode != 3) {
			result = order.size() > 0 ? index < order.size() ? order.get(index) - 1 : -1 : -1;
		} else {
			result = bookletPageIndex(index, order, composeCount);
		}
		return result;
	}

	/**
	 * Adjusts the printer Graphics before a page is painted, only when a printer name is set. With
	 * automatic orientation and a landscape format it rotates and shifts the content according to
	 * the printer's feed code and widens the clip. It then applies the settings' zoom and finally
	 * scales to a requested paper size.
	 */
	private void applyPaperTransform(Graphics graphics, PageFormat format, boolean customSize, double contentWidth,
			double contentHeight) {
		String printerName = printParams.getPrinterName();
		if (printerName != null && printerName.length() > 0) {
			Paper paper = format.getPaper();
			double width = format.getWidth();
			double height = format.getHeight();
			if (paper instanceof EPaper) {
				width = ((EPaper) paper).getVirtualPaperWidth();
				height = ((EPaper) paper).getVirtualPaperHeight();
			}
			// The first capability value is the feed code (default 1); a non-zero second value
			// swaps codes 0 and 2, and 3 and 5.
			int[] caps = printManager.getPageSettings(printerName);
			int feed = caps != null && caps.length > 0 ? caps[0] : 1;
			if (caps != null && caps.length > 0 && caps[1] != 0) {
				if (feed == 0) {
					feed = 2;
				} else if (feed == 3) {
					feed = 5;
				} else if (feed == 2) {
					feed = 0;
				} else if (feed == 5) {
					feed = 3;
				}
			}
			// Landscape formats use a quarter turn for feed codes 1, 2 and 0 and only shifts for
			// the others; the clip is widened by each shift so the moved area still paints.
			// Example for feed 4 aligned to the top: paper height 842 and content height 595 give
			// a shift of 123.
			if (printParams.isAutoOrient()) {
				if (format.getOrientation() == 0) {
					boolean alignTop = caps != null && caps.length >= 3 && caps[2] == 0;
					if (feed == 1) {
						double shiftX = width;
						graphics.translate((int) shiftX, 0);
						((Graphics2D) graphics).rotate(1.5707963267948966);
						double shiftY = (height - contentWidth) / 2.0;
						graphics.translate((int) shiftY, 0);
						graphics.setClip((int) -(shiftX + shiftY), 0, (int) (contentWidth + shiftX + shiftY), (int) contentHeight);
					} else if (feed == 4) {
						if (alignTop) {
							double shift = (height - contentHeight) / 2.0;
							graphics.translate(0, (int) shift);
							graphics.setClip(0, (int) -shift, (int) contentWidth, (int) (contentHeight + shift));
						} else {
							double shiftX = width - contentWidth;
							double shiftY = (height - contentHeight) / 2.0;
							graphics.translate((int) shiftX, (int) shiftY);
							graphics.setClip((int) -shiftX, (int) -shiftY, (int) (contentWidth + shiftX), (int) (contentHeight + shiftY));
						}
					} else if (feed == 2) {
						double shiftX = width;
						graphics.translate((int) shiftX, 0);
						((Graphics2D) graphics).rotate(1.5707963267948966);
						double shiftY = height - contentWidth;
						graphics.translate((int) shiftY, 0);
						graphics.setClip((int) -(shiftX + shiftY), 0, (int) (contentWidth + shiftX + shiftY), (int) contentHeight);
					} else if (feed == 5) {
						if (!alignTop) {
							double shiftX = width - contentWidth;
							double shiftY = height - contentHeight;
							graphics.translate((int) shiftX, (int) shiftY);
							graphics.setClip((int) -shiftX, -(int) shiftY, (int) (contentWidth + shiftX), (int) (contentHeight + shiftY));
						}
					} else if (feed == 3) {
						if (alignTop) {
							double shift = height - contentHeight;
							graphics.translate(0, (int) shift);
							graphics.setClip(0, (int) -shift, (int) contentWidth, (int) (contentHeight + shift));
						} else {
							double shift = width - contentWidth;
							graphics.translate((int) shift, 0);
							graphics.setClip((int) -shift, 0, (int) (contentWidth + shift), (int) contentHeight);
						}
					} else if (feed == 0) {
						double shift = width;
						graphics.translate((int) shift, 0);
						((Graphics2D) graphics).rotate(1.5707963267948966);
						graphics.setClip((int) -shift, 0, (int) (contentWidth + shift), (int) contentHeight);
					}
				} else if (feed != 1 && feed != 4) {
					if (feed == 2 || feed == 5) {
						double shift = width - contentWidth;
						graphics.translate((int) shift, 0);
						graphics.setClip(-(int) shift, 0, (int) (contentWidth + shift), (int) contentHeight);
					}
				} else {
					double shift = (width - contentWidth) / 2.0;
					graphics.translate((int) shift, 0);
					graphics.setClip((int) -shift, 0, (int) (contentWidth + shift), (int) contentHeight);
				}
			}
			// Sheet and slide apps ignore the zoom setting.
			int zoom = printParams.getZoom();
			if (AppEnvironment.isSheetApp() || AppEnvironment.isSlideApp()) {
				zoom = 100;
			}
			// For 1-up printing without a requested paper width the zoomed content is also
			// centred. Example: zoom 80 and width 595 move it right by 59 before scaling by 0.8.
			if (zoom != 100) {
				if (printParams.getPaperWidth() == 0.0 && pagesPerSheet == 1) {
					double factor = zoom / 100.0;
					graphics.translate((int) ((contentWidth - contentWidth * factor) / 2.0), 0);
					((Graphics2D) graphics).scale(factor, factor);
				} else {
					double factor = zoom / 100.0;
					((Graphics2D) graphics).scale(factor, factor);
				}
			}
			// A requested paper size is swapped for landscape content, then each axis scales to
			// it. Example: target 420×595 and content 595×842 scale by about 0.706 and 0.707.
			double targetWidth = printParams.getPaperWidth();
			double targetHeight = printParams.getPaperHeight();
			if (targetWidth != 0.0 && targetHeight != 0.0) {
				if (contentWidth > contentHeight) {
					double temp = targetWidth;
					targetWidth = targetHeight;
					targetHeight = temp;
				}
				double scaleX = contentWidth != 0.0 ? targetWidth / contentWidth : 1.0;
				if (scaleX == 0.0) {
					scaleX = 1.0;
				}
				double scaleY = contentHeight != 0.0 ? targetHeight / contentHeight : 1.0;
				if (scaleY == 0.0) {
					scaleY = 1.0;
				}
				((Graphics2D) graphics).scale(scaleX, scaleY);
			}
		}
	}

	@Override
	public void setBook(Book book) {
		this.book = book;
	}

	/**
	 * printPage writes the next sheet's page information into this same array through
	 * getPageInfoAt, so the caller sees the values that were last computed.
	 */
	@Override
	public void setPaperInfo(double[] paperSpec) {
		this.paperSpec = paperSpec;
	}

	/**
	 * Returns the 1-based document page number printed at a position, or -1 when the position
	 * holds padding or no page; image and slide printing return 1.
	 */
	@Override
	public int pageNumberAt(int index, boolean firstSide) {
		if (printMode != 2 && printMode != 1) {
			int composeCount = 0;
			if (layoutMode == 4 || layoutMode == 3) {
				DocumentModel doc = view.getDocument();
				int count = ((AttrStyleManager) doc.getStyleManager()).getComposeCount((Element) doc);
				composeCount = printParams.getPageOrder() != 1 && printParams.getPageOrder() != 2 ? count : 1;
			}
			if (printParams.isManualDuplex()) {
				index = mirrorIndex(index, firstSide);
			}
			if (index < 0) {
				return -1;
			}
			int pageIndex = pageIndexAt(index, pageOrder, composeCount);
			if (pageIndex < 0) {
				return -1;
			}
			PageView page;
			if (modelMode) {
				page = (PageView) ((PrintLayoutView) pageSet).getItemAsPage(pageIndex);
			} else {
				page = (PageView) ((PageLayoutView) pageSet).getItemAsPage(pageIndex);
			}
			if (page == null) {
				return -1;
			}
			return page.getPageNumber() + 1;
		}
		return 1;
	}

	/**
	 * Printable entry used by the Book; prints at scale 1 without measuring. Results follow
	 * Printable: 0 is PAGE_EXISTS, 1 is NO_SUCH_PAGE.
	 */
	@Override
	public synchronized int print(Graphics graphics, PageFormat format, int pageIndex) throws PrinterException {
		return printPage(graphics, format, pageIndex, 1.0F, false);
	}

	/**
	 * Prints one printer page. It maps the index to a row and slots, sets up the Book format for
	 * the following sheet, picks the paper size and orientation, prepares the Graphics for the
	 * print type, and then, for each slot, transforms, paints (or records, or saves) the page and
	 * undoes the transform. In image modes the result is saved to a file or an image object.
	 */
	public synchronized int printPage(Graphics graphics, PageFormat format, int pageIndex, float scale, boolean measureOnly)
			throws PrinterException {
		boolean formDocument = view.getDocument().getObjectData().getFileType() == 22;
		int editorType = view.getMainControl().getEditorType();
		// The editor type decides the output kind (0 gives 5, 1 and 3 give 4, others 6); on OS 1,
		// kinds 4 and 5 and documents of file type 22 record pages into the parallel vectors
		// instead of painting them.
		int outputKind = editorType == 0 ? 5 : editorType != 1 && editorType != 3 ? 6 : 4;
		// After dispose or a stop request, printing ends by reporting no such page.
		if (disposed) {
			lastPageIndex = -1;
			return 1;
		}
		if (printManager.isStopped()) {
			lastPageIndex = -1;
			return 1;
		}
		int row = computeRowIndex(pageIndex);
		if (row == -1) {
			lastPageIndex = -1;
			return 1;
		}
		// A padding sheet is moved past the last row, so no document page is found for it and its
		// slots stay empty.
		if (row == Integer.MIN_VALUE) {
			row = getPageCount() + 1;
		}
		// While the print layout is still laying out, a page number beyond the last laid-out page
		// (plus one for an extra page) ends the job at this index.
		if (printMode != 2 && printMode != 1) {
			PrintLayoutView layoutView = (PrintLayoutView) pageSet;
			if (layoutView.isBusy()) {
				if (lastPage == null) {
					lastPage = (PageView) layoutView.getLastChild();
				}
				if (lastPage != null) {
					int lastNumber = lastPage.getPageNumber();
					if ((printParams.hasExtraPage(view.getMainControl()) || printParams.getFontStyle() % 2 == 1)
							&& !AppEnvironment.isSlideApp()) {
						lastNumber++;
					}
					if (lastNumber + 1 < getPageCountAt(pageIndex)) {
						lastPageIndex = -1;
						return 1;
					}
				}
			}
		}
		// One sheet is added per copy when duplex copies need padding, matching computeRowIndex.
		int total = this.pageCount;
		if ((printParams.getDuplex() == 2 || printParams.getDuplex() == 3) && copyCount > 1 && getPageCount() % 2 == 1) {
			total++;
		}
		// In manual duplex, a side without a sheet (MIN_VALUE) is still announced: the next format
		// goes to the Book on first sight, or the next Book format is sent to the manager, and on
		// OS 1 an empty entry is recorded. Returning 0 makes the printer emit a blank side.
		if (printParams.isManualDuplex() && printParams.getDuplexSide() != 0) {
			row = mirrorIndex(row, printParams.getDuplexSide() == 1);
			if (row == Integer.MIN_VALUE) {
				if (lastPageIndex != pageIndex) {
					PrinterJob job = printManager.getPrintJob();
					printManager.setPrintJob(job);
					// Page information for the following index is fetched because the Book needs
					// the format of the sheet after this one.
					if (format != null && getPageInfoAt(pageIndex + 1, paperSpec)) {
						Paper paper = format.getPaper();
						if (paper instanceof EPaper) {
							int paperId = PaperSizes.findPaper(PrintConstants.PAPER_TABLE, paperSpec[2], paperSpec[3]);
							if (paperId == -1) {
								double[] custom = PrintConstants.getCustomPaper(paperSpec[2], paperSpec[3]);
								paperId = (int) custom[0];
								((EPaper) paper).setVitualPaperWidth(custom[1]);
								((EPaper) paper).setVirtualPaperHeight(custom[2]);
							}
							((EPaper) paper).setPaperID(paperId);
						}
						paper.setSize(paperSpec[2], paperSpec[3]);
						paper.setImageableArea(0.0, 0.0, paperSpec[2], paperSpec[3]);
						PageFormat copy = (PageFormat) format.clone();
						copy.setPaper(paper);
						copy.setOrientation((int) paperSpec[4]);
						book.append(this, (PageFormat) copy.clone());
					}
				} else {
					// On a repeated call for the same index, the paper of the next Book format is
					// given to the manager in hundredths of a centimetre.
					PageFormat nextFormat = null;
					try {
						nextFormat = book.getPageFormat(pageIndex + 1);
					} catch (Exception e) {}
					if (nextFormat != null) {
						Paper paper = nextFormat.getPaper();
						int paperId = 9;
						if (paper instanceof EPaper) {
							paperId = ((EPaper) paper).getPaperID();
						}
						double width = paper.getWidth();
						double height = paper.getHeight();
						printManager.setPaperSize(paperId, (int) (emo.file.print.Precision.toCentimeters(width) * 100.0),
								(int) (emo.file.print.Precision.toCentimeters(height) * 100.0), nextFormat.getOrientation());
					}
				}
				if (UIConstants.OS == 1 && !(graphics instanceof PeekGraphics) && (outputKind == 5 || formDocument || outputKind == 4)) {
					orientations.add(Integer.valueOf((int) paperSpec[4]));
					paperWidths.add(Double.valueOf(paperSpec[2]));
					paperHeights.add(Double.valueOf(paperSpec[3]));
					printables.add(null);
				}
				lastPageIndex = pageIndex;
				return 0;
			}
			// One side holds half the sheets rounded up, counted in slots.
			int sheets = this.pageCount / pagesPerSheet + (this.pageCount % pagesPerSheet == 0 ? 0 : 1);
			total = (sheets / 2 + (sheets % 2 == 0 ? 0 : 1)) * pagesPerSheet;
		}
		int sheetIndex = pageIndex;
		int rowIndex = row;
		// N-up counts in slots: total is pageCount rounded up to whole sheets, and indexes are
		// multiplied by pagesPerSheet. Example: 5 pages two per sheet, page index 2 gives slot 4
		// of 6.
		if (pagesPerSheet > 1) {
			total = (this.pageCount / pagesPerSheet + (this.pageCount % pagesPerSheet == 0 ? 0 : 1)) * pagesPerSheet;
			sheetIndex = pageIndex * pagesPerSheet;
			rowIndex = row * pagesPerSheet;
		}
		if (sheetIndex < total * copyCount && rowIndex >= 0) {
			int composeCount = 0;
			if (layoutMode == 4 || layoutMode == 3) {
				DocumentModel doc = view.getDocument();
				int count = ((AttrStyleManager) doc.getStyleManager()).getComposeCount((Element) doc);
				composeCount = printParams.getPageOrder() != 1 && printParams.getPageOrder() != 2 ? count : 1;
			}
			// getPageInfo may set this again while the next sheet's information is fetched below.
			extraSheet = false;
			// The Book format for the next sheet is built only on the first call for an index,
			// from the size and orientation that getPageInfoAt wrote into paperSpec.
			if (lastPageIndex != pageIndex) {
				PrinterJob job = printManager.getPrintJob();
				if (job != null) {
					printManager.setPrintJob(job);
				}
				if (format != null && getPageInfoAt(pageIndex + 1, paperSpec)) {
					Paper paper = format.getPaper();
					if (paper instanceof EPaper) {
						int paperId = PaperSizes.findPaper(PrintConstants.PAPER_TABLE, paperSpec[2], paperSpec[3]);
						if (UIConstants.OS == 0 && paperId == -1) {
							paperId = printParams.getMarginTop();
							paperSpec[2] = printParams.getMarginLeft();
							paperSpec[3] = printParams.getMarginRight();
							((EPaper) paper).setVitualPaperWidth(paperSpec[2]);
							((EPaper) paper).setVirtualPaperHeight(paperSpec[3]);
						}
						((EPaper) paper).setPaperID(paperId);
					}
					// On OS 1 a landscape sheet gets its size swapped unless legacy font metrics
					// are on.
					if (UIConstants.OS == 1) {
						if (paperSpec[4] == 0.0 && !FontConfig.legacyMetrics) {
							paper.setSize(paperSpec[3], paperSpec[2]);
						} else {
							paper.setSize(paperSpec[2], paperSpec[3]);
						}
						paper.setImageableArea(0.0, 0.0, paperSpec[2], paperSpec[3]);
					} else {
						paper.setImageableArea(0.0, 0.0, paperSpec[2], paperSpec[3]);
						// On OS 0 with N-up, the next sheet's pages are drawn into a PeekGraphics
						// over a 1×1 image first; the metrics it gathers (non-solid colours or
						// compositing) decide whether the imageable area is changed.
						if (UIConstants.OS == 0 && pagesPerSheet > 1) {
							BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
							PeekGraphics peek = new PeekGraphics(probe.createGraphics(), job);
							if (peek != null) {
								int nextRow = computeRowIndex(pageIndex + 1);
								if (row != -1) {
									int firstIndex = nextRow * pagesPerSheet;
									for (int i = 0; i < pagesPerSheet; i++) {
										int index = pageIndexAt(firstIndex + i, pageOrder, composeCount);
										if (index >= 0) {
											drawPageAt(index, peek);
										}
									}
									PeekMetrics metrics = peek.getMetrics();
									if (metrics != null && (metrics.hasNonSolidColors() || metrics.hasCompositing())) {
										paper.setImageableArea(0.0, 0.0, paperSpec[3], paperSpec[3]);
									}
								}
							}
						}
						paper.setSize(paperSpec[2], paperSpec[3]);
					}
					PageFormat copy = (PageFormat) format.clone();
					copy.setPaper(paper);
					copy.setOrientation((int) paperSpec[4]);
					book.append(this, (PageFormat) copy.clone());
					// A padding sheet is recorded as an empty entry on OS 1; on OS 0 it is
					// reported as printed without painting anything.
					if (extraSheet) {
						if (UIConstants.OS == 1 && !(graphics instanceof PeekGraphics)
								&& (outputKind == 5 || formDocument || outputKind == 4)) {
							orientations.add(Integer.valueOf((int) paperSpec[4]));
							paperWidths.add(Double.valueOf(paper.getWidth()));
							paperHeights.add(Double.valueOf(paper.getHeight()));
							printables.add(null);
						}
						lastPageIndex = pageIndex;
						if (UIConstants.OS == 0) {
							return 0;
						}
					}
				}
			} else {
				PageFormat nextFormat = null;
				try {
					nextFormat = book.getPageFormat(pageIndex + 1);
				} catch (Exception e) {}
				if (nextFormat != null) {
					Paper paper = nextFormat.getPaper();
					int paperId = 9;
					if (paper instanceof EPaper) {
						paperId = ((EPaper) paper).getPaperID();
					}
					double width = paper.getWidth();
					double height = paper.getHeight();
					if (lastFormat == null || width != lastFormat.getWidth() || height != lastFormat.getHeight()
							|| nextFormat.getOrientation() != lastFormat.getOrientation()) {
						printManager.setPaperSize(paperId, (int) (emo.file.print.Precision.toCentimeters(width) * 100.0),
								(int) (emo.file.print.Precision.toCentimeters(height) * 100.0), nextFormat.getOrientation());
					}
				}
			}
			// The document printer's resolution, or 600×600 by default, is published for
			// drawPage's device scaling.
			if (view.getDocument() != null && view.getDocument().getPrinterInfo() != null) {
				int[] resolution = view.getDocument().getPrinterInfo().getResolution();
				if (resolution == null) {
					resolution = new int[]{600, 600};
				}
				EditorHelper.printResolution = resolution;
			}
			PageView sizePage = null;
			int index = pageIndexAt(rowIndex, pageOrder, composeCount);
			// On OS 1, document output kinds that are painted directly get a Graphics from
			// GraphicsFactory sized to the requested paper or to the page (pixels converted to
			// points); for a PeekGraphics the format's paper is resized instead.
			if (UIConstants.OS == 1 && outputKind != 4 && outputKind != 5 && !formDocument && printMode != 2 && printMode != 1
					&& printMode != 3 && printMode != 4) {
				float targetWidth;
				float targetHeight;
				if (printParams.getPaperWidth() != 0.0 && printParams.getPaperHeight() != 0.0) {
					targetWidth = (float) printParams.getPaperWidth();
					targetHeight = (float) printParams.getPaperHeight();
				} else {
					if (index >= 0) {
						if (modelMode) {
							sizePage = (PageView) ((PrintLayoutView) pageSet).getItemAsPage(index);
						} else {
							sizePage = (PageView) ((PageLayoutView) pageSet).getItemAsPage(index);
						}
					}
					targetWidth = sizePage != null && sizePage.getWidth() != 0.0F ? DlgUtility.pixelToPoint(sizePage.getWidth()) : (float) paperWidth;
					targetHeight = sizePage != null && sizePage.getHeight() != 0.0F ? DlgUtility.pixelToPoint(sizePage.getHeight()) : (float) paperHeight;
				}
				if (!(graphics instanceof PeekGraphics)) {
					try {
						graphics = GraphicsFactory.getInstance().createGraphics(targetWidth, targetHeight);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Paper paper = format.getPaper();
					paper.setSize(targetWidth, targetHeight);
					format.setPaper(paper);
				}
			}
			BufferedImage image = null;
			// Image rendering scale: the requested scale divided by the point-to-pixel factor.
			float imageScale = scale / DlgUtility.POINT_TO_PIXEL;
			int orientation = 1;
			PageView layoutPage = null;
			boolean customSize = false;
			// Page images are drawn at three quarters of their size.
			if (printMode == 1) {
				imageScale *= 0.75F;
				if (this.pageImages != null && index >= 0 && index < this.pageImages.length) {
					printManager.getPageSettings(printParams.getPrinterName());
				}
			} else if (printMode == 2) {
				if (pageSource != null && index >= 0 && index < pageSource.getPageCount()) {
					if (SlideSession.appType == 0) {
						if (SlideSession.slideSize.getWidth() >= SlideSession.slideSize.getHeight()) {
							orientation = 0;
						} else {
							orientation = 1;
						}
					} else if (SlideSession.slideSize.isLandscape()) {
						orientation = 0;
					} else {
						orientation = 1;
					}
					printManager.getPageSettings(printParams.getPrinterName());
				}
			} else if (printMode != 3 && printMode != 4) {
				if (index >= 0) {
					if (modelMode) {
						layoutPage = (PageView) ((PrintLayoutView) pageSet).getItemAsPage(index);
					} else {
						layoutPage = (PageView) ((PageLayoutView) pageSet).getItemAsPage(index);
					}
				}
				DocumentModel pageDoc;
				Section section;
				if (layoutPage != null) {
					pageDoc = layoutPage.getDocument();
					section = pageDoc.getSectionAt(layoutPage.getStartOffset(pageDoc));
				} else {
					pageDoc = view.getDocument();
					section = pageDoc.getSectionAt(0L);
				}
				AttrStyleManager styles = (AttrStyleManager) pageDoc.getStyleManager();
				Element element = section.getElement();
				orientation = styles.getOrientation(styles.getPageMargins(element));
				short[] size = styles.getPageSize(element);
				float width = styles.getPageWidth(size);
				float height = styles.getPageHeight(size);
				// Example: a 595×842 section forced to landscape leaves paperWidth 842 and
				// paperHeight 595.
				int pageOrientation = computeOrientation(orientation, layoutPage);
				if (orientation != pageOrientation && !printParams.isAutoOrient()) {
					paperWidth = height;
					paperHeight = width;
					orientation = pageOrientation;
				} else {
					paperWidth = width;
					paperHeight = height;
				}
				// Paper lookup uses portrait dimensions; when no standard paper matches, the page
				// counts as a custom size and is centred on the default size later.
				double portraitWidth = paperWidth;
				double portraitHeight = paperHeight;
				if (pageOrientation == 0) {
					double temp = portraitWidth;
					portraitWidth = portraitHeight;
					portraitHeight = temp;
				}
				double requestedWidth = printParams.getPaperWidth();
				double requestedHeight = printParams.getPaperHeight();
				int paperId;
				if (requestedWidth != 0.0 && requestedHeight != 0.0) {
					paperId = emo.file.print.PageSetup.findPaperId(-1, requestedWidth, requestedHeight);
				} else {
					paperId = emo.file.print.PageSetup.findPaperId(-1, portraitWidth, portraitHeight);
				}
				if (paperId == -1) {
					customSize = true;
				}
				ErrorLog.trace("\u539f\u59cb\u5bbd\u5ea6:" + paperWidth + "  \u539f\u59cb\u9ad8\u5ea6:" + paperHeight);
				applyPaperTransform(graphics, format, customSize, paperWidth, paperHeight);
				ErrorLog.trace("\u8c03\u6574\u4e4b\u540e\u5bbd\u5ea6:" + paperWidth + "  \u8c03\u6574\u4e4b\u540e\u9ad8\u5ea6:" + paperHeight);
			} else {
				if (index >= 0) {
					if (modelMode) {
						layoutPage = (PageView) ((PrintLayoutView) pageSet).getItemAsPage(index);
					} else {
						layoutPage = (PageView) ((PageLayoutView) pageSet).getItemAsPage(index);
					}
				}
				AttrStyleManager styles = (AttrStyleManager) view.getDocument().getStyleManager();
				Section section;
				if (layoutPage != null) {
					long offset = layoutPage.getStartOffset(view.getDocument());
					section = view.getDocument().getSectionAt(offset);
				} else {
					section = view.getDocument().getSectionAt(0L);
				}
				Element element = section.getElement();
				orientation = styles.getOrientation(styles.getPageMargins(element));
				short[] size = styles.getPageSize(element);
				float width = styles.getPageWidth(size);
				float height = styles.getPageHeight(size);
				int pageOrientation = computeOrientation(orientation, layoutPage);
				if (orientation != pageOrientation && !printParams.isAutoOrient()) {
					paperWidth = height;
					paperHeight = width;
					orientation = pageOrientation;
				} else {
					paperWidth = width;
					paperHeight = height;
				}
				int pixelWidth = (int) (paperWidth * DlgUtility.POINT_TO_PIXEL);
				int pixelHeight = (int) (paperHeight * DlgUtility.POINT_TO_PIXEL);
				if (measureOnly) {
					if (pixelSizes == null) {
						pixelSizes = new ArrayList<>();
					}
					pixelSizes.add(new float[]{pixelWidth, pixelHeight});
					return 0;
				}
				image = new BufferedImage((int) (pixelWidth * imageScale), (int) (pixelHeight * imageScale), BufferedImage.TYPE_3BYTE_BGR);
				graphics = image.getGraphics();
				graphics.setColor(Color.white);
				graphics.setClip(0, 0, (int) (pixelWidth * imageScale), (int) (pixelHeight * imageScale));
				graphics.fillRect(0, 0, (int) (pixelWidth * imageScale), (int) (pixelHeight * imageScale));
			}
			int firstRow = rowIndex;
			// Slots fill left to right up to pagesPerSheet and stop at the last slot of all
			// copies.
			for (int slot = 0; slot < pagesPerSheet && sheetIndex + slot < total * copyCount; slot++) {
				PageView slotPage = null;
				int orderIndex = firstRow + slot;
				int slotIndex = pageIndexAt(orderIndex, pageOrder, composeCount);
				// Mirroring flips the image about its width and flips back after drawing.
				if (printMode == 1) {
					if (this.pageImages != null && slotIndex >= 0 && slotIndex < this.pageImages.length) {
						Image pageImage = this.pageImages[slotIndex];
						if (printParams.getMirror()) {
							int imageWidth = pageImage.getWidth(null);
							graphics.translate(imageWidth, 0);
							((Graphics2D) graphics).scale(-1.0, 1.0);
							graphics.drawImage(pageImage, 0, 0, null);
							((Graphics2D) graphics).scale(-1.0, 1.0);
							graphics.translate(-imageWidth, 0);
							((Graphics2D) graphics).scale(0.75, 0.75);
						} else {
							((Graphics2D) graphics).scale(0.75, 0.75);
							graphics.drawImage(pageImage, 0, 0, null);
						}
					}
				} else if (printMode == 2) {
					if (pageSource != null && slotIndex >= 0) {
						ViewNode node = ((ViewNode) pageSource).getFirstChild();
						int position = 0;
						while (node != null) {
							if (position < slotIndex) {
								node = node.getNext();
								position++;
								continue;
							}
							if (position == slotIndex) {
								if (UIConstants.OS == 1 && !(graphics instanceof PeekGraphics)) {
									try {
										float imageableWidth = (float) format.getImageableWidth();
										float imageableHeight = (float) format.getImageableHeight();
										graphics = GraphicsFactory.getInstance().createGraphics(imageableWidth, imageableHeight);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								fontContext = getFontContext((Graphics2D) graphics);
								node.paint(fontContext, null, 0.0F, 0.0F, 1.0F / DlgUtility.POINT_TO_PIXEL);
							}
							break;
						}
					}
				} else {
					if (slotIndex >= 0) {
						if (modelMode) {
							slotPage = (PageView) ((PrintLayoutView) pageSet).getItemAsPage(slotIndex);
						} else {
							slotPage = (PageView) ((PageLayoutView) pageSet).getItemAsPage(slotIndex);
						}
					}
					// The page's own size in points is used when known, the sheet size otherwise.
					float pageWidth = slotPage != null && slotPage.getWidth() != 0.0F ? DlgUtility.pixelToPoint(slotPage.getWidth()) : (float) paperWidth;
					float pageHeight = slotPage != null && slotPage.getHeight() != 0.0F ? DlgUtility.pixelToPoint(slotPage.getHeight()) : (float) paperHeight;
					// Orientation from the fetched page information wins over the one computed
					// above.
					if (paperSpec != null && orientation != paperSpec[4]) {
						orientation = (int) paperSpec[4];
					}
					String paperName;
					if (orientation == 1) {
						paperName = emo.file.print.PageSetup.findPaperNameBySize(paperWidth, paperHeight);
					} else {
						paperName = emo.file.print.PageSetup.findPaperNameBySize(paperHeight, paperWidth);
					}
					ErrorLog.trace("\u7eb8\u5f20\u540d\u79f0:" + paperName + " \u7b2c" + slotIndex + "\u9875"
							+ "\u6253\u5370\u9875\u9762\u5bbd\u5ea6:" + pageWidth + "  \u539f\u59cb\u9ad8\u5ea6:" + pageHeight);
					// The last order position is the trailing extra page when one is requested.
					boolean blankPage = (printParams.hasExtraPage(view.getMainControl()) || printParams.getFontStyle() % 2 == 1)
							&& orderIndex == this.pageCount - 1;
					// The slot transform is applied before painting except for a blank page alone
					// on its sheet.
					if (!blankPage || blankPage && printParams.getPagesPerSheet() > 1) {
						// In fold mode with automatic rotation, wide pages are turned a quarter
						// turn back after moving down by the page height; the matching turn
						// follows the painting.
						if (printParams.isFoldMode()) {
							if (pageWidth > pageHeight && printParams.isAutoRotate()) {
								((Graphics2D) graphics).translate(0.0, pageHeight);
								((Graphics2D) graphics).rotate(-1.5707963267948966);
							}
							applyRotatedTransform((Graphics2D) graphics, slot, pagesPerSheet, pageWidth, pageHeight, orientation, true);
						} else {
							applyNormalTransform((Graphics2D) graphics, slot, pagesPerSheet, pageWidth, pageHeight, orientation, true);
						}
					}
					// A custom-size page is centred on the default size taken from the settings
					// (swapped for landscape). Example: default width 612 and page width 595 shift
					// it right by 8.
					if (customSize) {
						double defaultWidth = printParams.getMarginLeft();
						double defaultHeight = printParams.getMarginRight();
						if (orientation == 0) {
							double temp = defaultWidth;
							defaultWidth = defaultHeight;
							defaultHeight = temp;
						}
						int offsetX = 0;
						int offsetY = 0;
						if (defaultWidth > pageWidth) {
							offsetX = (int) (defaultWidth - pageWidth) / 2;
						}
						if (defaultHeight > pageHeight) {
							offsetY = (int) (defaultHeight - pageHeight) / 2;
						}
						if (defaultWidth > pageWidth || defaultHeight > pageHeight) {
							if (pageWidth <= pageHeight) {
								graphics.translate(offsetX, 0);
							} else if (pageWidth > pageHeight) {
								graphics.translate(offsetX, offsetY);
							}
						}
					}
					// The extra page is painted by BlankPagePainter over the page area, mirrored
					// if requested, on its own Graphics when OS 1 gave a PeekGraphics.
					if (blankPage && !AppEnvironment.isSlideApp()) {
						if (printParams.getMirror()) {
							graphics.translate((int) pageWidth, 0);
							((Graphics2D) graphics).scale(-1.0, 1.0);
						}
						DocumentModel doc = view.getDocument();
						if (UIConstants.OS == 1 && graphics instanceof PeekGraphics) {
							try {
								graphics = GraphicsFactory.getInstance().createGraphics(pageWidth, pageHeight);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						BlankPagePainter.paint(new Rectangle(0, 0, (int) pageWidth, (int) pageHeight), graphics, doc.getDocData().getBook());
						if (printParams.getMirror()) {
							((Graphics2D) graphics).scale(-1.0, 1.0);
							graphics.translate((int) -pageWidth, 0);
						}
					} else if (UIConstants.OS == 1 && (outputKind == 5 || formDocument || outputKind == 4) && printMode != 3) {
						if (!(graphics instanceof PeekGraphics)) {
							orientations.add(Integer.valueOf(orientation));
							paperWidths.add(Double.valueOf(paperWidth));
							paperHeights.add(Double.valueOf(paperHeight));
							printables.add(slotPage);
						}
					} else if (slotPage != null) {
						drawPage(graphics, slotPage, pageWidth, imageScale);
					}
					// The inverse slot transform is applied so the next slot starts from the sheet
					// transform.
					if (!blankPage) {
						if (printParams.isFoldMode()) {
							applyRotatedTransform((Graphics2D) graphics, slot, pagesPerSheet, pageWidth, pageHeight, orientation, false);
							if (pageWidth > pageHeight && printParams.isAutoRotate()) {
								((Graphics2D) graphics).rotate(1.5707963267948966);
								((Graphics2D) graphics).translate(0.0, -pageHeight);
							}
						} else {
							applyNormalTransform((Graphics2D) graphics, slot, pagesPerSheet, pageWidth, pageHeight, orientation, false);
						}
					}
				}
				// Progress moves for each slot while this index is being printed for the first
				// time, except when pages are only recorded.
				if (pageIndex != lastPageIndex && (UIConstants.OS != 1 || outputKind != 5 && !formDocument && outputKind != 4)) {
					PrintProgress progress = printManager.getProgress();
					if (progress != null && (printMode == 2 || printMode == 1 || AppEnvironment.isSlideApp())) {
						// Slide and image progress follows the order position, capped at one more
						// than the number of requested indexes.
						progress.setPage(orderIndex + 1 > printManager.getPageIndexes().length + 1 ? printManager.getPageIndexes().length + 1 : orderIndex + 1);
					} else if (progress != null && slotPage != null) {
						int number = slotPage.getPageNumber() + 1;
						if (number <= printManager.getPageIndexes().length + 1) {
							progress.setPage(number);
						}
					}
				}
			}
			// Modes 3 and 4 keep the rendered image as a file or as an image object.
			if (printMode == 3) {
				saveImage(image, pageIndex);
			} else if (printMode == 4) {
				saveImagePage(image, pageIndex);
			}
			lastPageIndex = pageIndex;
			return 0;
		}
		// A sheet index beyond all slots of all copies ends the job.
		lastPageIndex = -1;
		return 1;
	}

	/**
	 * Draws one page at scale 1, used for the peek pass that checks which colours and effects a
	 * sheet uses.
	 */
	public void drawPageAt(int index, Graphics graphics) {
		PageView page;
		if (modelMode) {
			page = (PageView) ((PrintLayoutView) pageSet).getItemAsPage(index);
		} else {
			page = (PageView) ((PageLayoutView) pageSet).getItemAsPage(index);
		}
		float pageWidth = page != null && page.getWidth() != 0.0F ? DlgUtility.pixelToPoint(page.getWidth()) : (float) paperWidth;
		if (page != null) {
			drawPage(graphics, page, pageWidth, 1.0F);
		}
	}

	/**
	 * Paints one page through the shared font context. While PrintState is active outside OS 1,
	 * the Graphics is scaled down by 72/dpi and the page scale raised by dpi/72 so it renders at
	 * device resolution; example 600 dpi gives 0.12 and 8.33. Mirroring flips about pageWidth on
	 * the font context and flips back after printing.
	 */
	private void drawPage(Graphics graphics, PageView page, double pageWidth, float scale) {
		if (page == null) {
			return;
		}
		fontContext = getFontContext((Graphics2D) graphics);
		float inverse = 0.0F;
		if (PrintState.active && UIConstants.OS != 1 && EditorHelper.printResolution != null) {
			float factor = EditorHelper.printResolution[0] / 72.0F;
			inverse = 72.0F / EditorHelper.printResolution[0];
			if (!printParams.getMirror()) {
				((Graphics2D) graphics).scale(inverse, inverse);
			}
			scale = factor * scale;
		}
		if (printParams.getMirror()) {
			fontContext.translate(pageWidth, 0.0);
			float mirrorScale = inverse == 0.0F ? 1.0F : inverse;
			fontContext.scale(-mirrorScale, mirrorScale);
			page.print(fontContext, pageSet.getLayoutContext().getSettings(), 0.0F, 0.0F, scale, printParams);
			fontContext.scale(-1.0F / mirrorScale, 1.0F / mirrorScale);
			fontContext.translate(-pageWidth, 0.0);
		} else {
			// The resolution scaling is removed again after printing, because the Graphics goes on
			// to the next slot.
			page.print(fontContext, pageSet.getLayoutContext().getSettings(), 0.0F, 0.0F, scale, printParams);
			if (PrintState.active && UIConstants.OS != 1 && inverse != 0.0F) {
				((Graphics2D) graphics).scale(1.0F / inverse, 1.0F / inverse);
			}
		}
	}

	/**
	 * Returns the printer's printable rectangle for a paper size, cached by width, height and
	 * printer name only. A matching key with no rectangle asks the manager again; sizes go in as
	 * hundredths of a centimetre, with orientation 1 for portrait-shaped paper.
	 */
	private Rectangle getCachedRect(double width, double height, int perSheet, boolean letter) {
		int paperId = -1;
		// A paper id is looked up only for one page per sheet; N-up passes -1.
		if (perSheet == 1) {
			paperId = emo.file.print.PageSetup.findPaperId(-1, width, height);
		}
		if (cachedWidth == width && cachedHeight == height && cachedKey != null && cachedKey.equals(printParams.getPrinterName())) {
			if (cachedRect == null) {
				int zoom = printParams.getZoom();
				if (AppEnvironment.isSheetApp() || AppEnvironment.isSlideApp()) {
					zoom = 100;
				}
				cachedRect = printManager.getPrintArea((int) (emo.file.print.Precision.toCentimeters(width) * 100.0),
						(int) (emo.file.print.Precision.toCentimeters(height) * 100.0), width < height ? 1 : 0, paperId, zoom, letter);
				cachedKey = printParams.getPrinterName();
			}
		} else {
			cachedWidth = width;
			cachedHeight = height;
			int zoom = printParams.getZoom();
			if (AppEnvironment.isSheetApp() || AppEnvironment.isSlideApp()) {
				zoom = 100;
			}
			cachedRect = printManager.getPrintArea((int) (emo.file.print.Precision.toCentimeters(width) * 100.0),
					(int) (emo.file.print.Precision.toCentimeters(height) * 100.0), width < height ? 1 : 0, paperId, zoom, letter);
			cachedKey = printParams.getPrinterName();
		}
		return cachedRect;
	}

	/**
	 * Places one slot on the sheet. A before call translates to the slot's cell and scales the
	 * page to fit; the second call scales by the reciprocal factor and translates back by the slot
	 * offsets, in the opposite order. Cells are halves, a 2×2 grid, 3×2, 4×2 or 4×4, numbered left
	 * to right and then down; image modes and a missing printable area use the whole paper.
	 */
	private void applyNormalTransform(Graphics2D g2, int slot, int perSheet, float pageWidth, float pageHeight, int orientation,
			boolean before) {
		double scale = 1.0;
		boolean imageExport = printMode == 3;
		boolean imageSave = printMode == 4;
		// Fit scale is one over the larger of the width and height ratios. Example 4-up: page
		// 595×842 in an area of 560×800 gives ratios 2.125 and 2.105, so the scale is about 0.47.
		if (before) {
			if (perSheet == 1) {
				String paperName;
				if (orientation == 1) {
					paperName = emo.file.print.PageSetup.findPaperNameBySize(paperWidth, paperHeight);
				} else {
					paperName = emo.file.print.PageSetup.findPaperNameBySize(paperHeight, paperWidth);
				}
				// Letter-named sheets are handled by scaleLetterPage.
				if (paperName != null && (paperName.startsWith("Letter") || paperName.startsWith("\u4fe1\u7eb8"))) {
					scaleLetterPage(g2, pageWidth, pageHeight, orientation, true);
				} else if (Math.abs(pageWidth - paperWidth) > 0.01 || Math.abs(pageHeight - paperHeight) > 0.01) {
					Rectangle area = getCachedRect(paperWidth, paperHeight, perSheet, false);
					if (area != null && !imageExport && !imageSave) {
						g2.translate(area.x, area.y);
						double scaleX = pageWidth / area.width;
						double scaleY = pageHeight / area.height;
						if (scaleX > scaleY) {
							scale /= scaleX;
							g2.translate(0.0, area.height * (1.0 - scale) / 2.0);
						} else {
							scale /= scaleY;
							g2.translate(area.width * (1.0 - scale) / 2.0, 0.0);
						}
					} else {
						// Without an area, a 3% border and a 94% box stand in for it. Example:
						// paper 595×842 and page 612×792 give ratios 1.094 and 1.0006, so the
						// scale is 0.914 and the page moves down about 34.
						g2.translate(paperWidth * 0.03, paperHeight * 0.03);
						double scaleX = pageWidth / paperWidth * 0.94;
						double scaleY = pageHeight / paperHeight * 0.94;
						if (scaleX > scaleY) {
							scale /= scaleX;
							g2.translate(0.0, paperHeight * 0.94 * (1.0 - scale) / 2.0);
						} else {
							scale /= scaleY;
							g2.translate(paperWidth * 0.94 * (1.0 - scale) / 2.0, 0.0);
						}
					}
				}
			} else if (perSheet == 2) {
				// Two per sheet: portrait sheets stack the halves vertically, landscape sheets
				// place them side by side.
				Rectangle area = getCachedRect(paperWidth, paperHeight, perSheet, false);
				if (area != null && !imageExport && !imageSave) {
					if (orientation == 1) {
						g2.translate(area.x, area.y + area.height * slot / 2);
						scale /= (double) Math.max(pageWidth / area.width, pageHeight * 2.0F / area.height);
					} else {
						g2.translate(area.x + area.width * slot / 2, area.y);
						scale /= (double) Math.max(pageWidth * 2.0F / area.width, pageHeight / area.height);
					}
				} else if (orientation == 1) {
					g2.translate(0.0, paperHeight * slot / 2.0);
					scale /= Math.max(pageWidth / paperWidth, pageHeight * 2.0F / paperHeight);
				} else {
					g2.translate(paperWidth * slot / 2.0, 0.0);
					scale /= Math.max(pageWidth * 2.0F / paperWidth, pageHeight / paperHeight);
				}
			} else if (perSheet == 4) {
				Rectangle area = getCachedRect(paperWidth, paperHeight, perSheet, false);
				if (area != null && !imageExport && !imageSave) {
					g2.translate(area.x + area.width * (slot % 2) / 2, area.y + area.height * (slot / 2) / 2);
					scale /= (double) Math.max(pageWidth * 2.0F / area.width, pageHeight * 2.0F / area.height);
				} else {
					g2.translate(paperWidth * (slot % 2) / 2.0, paperHeight * (slot / 2) / 2.0);
					scale /= Math.max(pageWidth * 2.0F / paperWidth, pageHeight * 2.0F / paperHeight);
				}
			} else if (perSheet == 6) {
				Rectangle area = getCachedRect(paperWidth, paperHeight, perSheet, false);
				if (area != null && !imageExport && !imageSave) {
					g2.translate(area.x + area.width * (slot % 3) / 3, area.y + area.height * (slot / 3) / 2);
					scale /= (double) Math.max(pageWidth * 3.0F / area.width, pageHeight * 2.0F / area.height);
				} else {
					g2.translate(paperWidth * (slot % 3) / 3.0, paperHeight * (slot / 3) / 2.0);
					scale /= Math.max(pageWidth * 3.0F / paperWidth, pageHeight * 2.0F / paperHeight);
				}
			} else if (perSheet == 8) {
				Rectangle area = getCachedRect(paperWidth, paperHeight, perSheet, false);
				if (area != null && !imageExport && !imageSave) {
					g2.translate(area.x + area.width * (slot % 4) / 4, area.y + area.height * (slot / 4) / 2);
					scale /= (double) Math.max(pageWidth * 4.0F / area.width, pageHeight * 2.0F / area.height);
				} else {
					g2.translate(paperWidth * (slot % 4) / 4.0, paperHeight * (slot / 4) / 2.0);
					scale /= Math.max(pageWidth * 4.0F / paperWidth, pageHeight * 2.0F / paperHeight);
				}
			} else if (perSheet == 16) {
				Rectangle area = getCachedRect(paperWidth, paperHeight, perSheet, false);
				if (area != null && !imageExport && !imageSave) {
					g2.translate(area.x + area.width * (slot % 4) / 4, area.y + area.height * (slot / 4) / 4);
					scale /= (double) Math.max(pageWidth * 4.0F / area.width, pageHeight * 4.0F / area.height);
				} else {
					g2.translate(paperWidth * (slot % 4) / 4.0, paperHeight * (slot / 4) / 4.0);
					scale /= Math.max(pageWidth * 4.0F / paperWidth, pageHeight * 4.0F / paperHeight);
				}
			}
			// The fit scale is applied once, after all the translations.
			g2.scale(scale, scale);
			ErrorLog.trace("\u6253\u5370\u7f29\u653e:" + scale);
		} else if (perSheet == 1) {
			// The undo steps mirror the before branches case for case, so both calls must get the
			// same slot, size and orientation.
			String paperName;
			if (orientation == 1) {
				paperName = emo.file.print.PageSetup.findPaperNameBySize(paperWidth, paperHeight);
			} else {
				paperName = emo.file.print.PageSetup.findPaperNameBySize(paperHeight, paperWidth);
			}
			if (paperName != null && (paperName.startsWith("Letter") || paperName.startsWith("\u4fe1\u7eb8"))) {
				scaleLetterPage(g2, pageWidth, pageHeight, orientation, false);
			} else if (Math.abs(pageWidth - paperWidth) > 0.01 || Math.abs(pageHeight - paperHeight) > 0.01) {
				Rectangle area = getCachedRect(paperWidth, paperHeight, perSheet, false);
				if (area != null && !imageExport && !imageSave) {
					double scaleX = pageWidth / area.width;
					double scaleY = pageHeight / area.height;
					double factor;
					if (scaleX > scaleY) {
						factor = scaleX;
						g2.translate(0.0, -area.height * (1.0 - factor) / 2.0);
					} else {
						factor = scaleY;
						g2.translate(-area.width * (1.0 - factor) / 2.0, 0.0);
					}
					g2.scale(factor, factor);
					g2.translate(-area.x, -area.y);
				} else {
					double scaleX = pageWidth / paperWidth * 0.94;
					double scaleY = pageHeight / paperHeight * 0.94;
					double factor;
					if (scaleX > scaleY) {
						factor = scaleX;
						g2.translate(0.0, -paperHeight * 0.94 * (1.0 - factor) / 2.0);
					} else {
						factor = scaleY;
						g2.translate(-paperWidth * 0.94 * (1.0 - factor) / 2.0, 0.0);
					}
					g2.scale(factor, factor);
					g2.translate(-paperWidth * 0.03, -paperHeight * 0.03);
				}
			}
		} else if (perSheet == 2) {
			Rectangle area = getCachedRect(paperWidth, paperHeight, perSheet, false);
			if (area != null && !imageExport && !imageSave) {
				if (orientation == 1) {
					double factor = Math.max(pageWidth / area.width, pageHeight * 2.0F / area.height);
					g2.scale(factor, factor);
					g2.translate(-area.x, -area.y - area.height * slot / 2);
				} else {
					double factor = Math.max(pageWidth * 2.0F / area.width, pageHeight / area.height);
					g2.scale(factor, factor);
					g2.translate(-area.x - area.width * slot / 2, -area.y);
				}
			} else if (orientation == 1) {
				double factor = Math.max(pageWidth / paperWidth, pageHeight * 2.0F / paperHeight);
				g2.scale(factor, factor);
				g2.translate(0.0, -paperHeight * slot / 2.0);
			} else {
				double factor = Math.max(pageWidth * 2.0F / paperWidth, pageHeight / paperHeight);
				g2.scale(factor, factor);
				g2.translate(-paperWidth * slot / 2.0, 0.0);
			}
		} else if (perSheet == 4) {
			Rectangle area = getCachedRect(paperWidth, paperHeight, perSheet, false);
			if (area != null && !imageExport && !imageSave) {
				double factor = Math.max(pageWidth * 2.0F / area.width, pageHeight * 2.0F / area.height);
				g2.scale(factor, factor);
				g2.translate(-area.x - area.width * (slot % 2) / 2, -area.y - area.height * (slot / 2) / 2);
			} else {
				double factor = Math.max(pageWidth * 2.0F / paperWidth, pageHeight * 2.0F / paperHeight);
				g2.scale(factor, factor);
				g2.translate(-paperWidth * (slot % 2) / 2.0, -paperHeight * (slot / 2) / 2.0);
			}
		} else if (perSheet == 6) {
			Rectangle area = getCachedRect(paperWidth, paperHeight, perSheet, false);
			if (area != null && !imageExport && !imageSave) {
				double factor = Math.max(pageWidth * 3.0F / area.width, pageHeight * 2.0F / area.height);
				g2.scale(factor, factor);
				g2.translate(-area.x - area.width * (slot % 3) / 3, -area.y - area.height * (slot / 3) / 2);
			} else {
				double factor = Math.max(pageWidth * 3.0F / paperWidth, pageHeight * 2.0F / paperHeight);
				g2.scale(factor, factor);
				g2.translate(-paperWidth * (slot % 3) / 3.0, -paperHeight * (slot / 3) / 2.0);
			}
		} else if (perSheet == 8) {
			Rectangle area = getCachedRect(paperWidth, paperHeight, perSheet, false);
			if (area != null && !imageExport && !imageSave) {
				double factor = Math.max(pageWidth * 4.0F / area.width, pageHeight * 2.0F / area.height);
				g2.scale(factor, factor);
				g2.translate(-area.x - area.width * (slot % 4) / 4, -area.y - area.height * (slot / 4) / 2);
			} else {
				double factor = Math.max(pageWidth * 4.0F / paperWidth, pageHeight * 2.0F / paperHeight);
				g2.scale(factor, factor);
				g2.translate(-paperWidth * (slot % 4) / 4.0, -paperHeight * (slot / 4) / 2.0);
			}
		} else if (perSheet == 16) {
			Rectangle area = getCachedRect(paperWidth, paperHeight, perSheet, false);
			if (area != null && !imageExport && !imageSave) {
				double factor = Math.max(pageWidth * 4.0F / area.width, pageHeight * 4.0F / area.height);
				g2.scale(factor, factor);
				g2.translate(-area.x - area.width * (slot % 4) / 4, -area.y - area.height * (slot / 4) / 4);
			} else {
				double factor = Math.max(pageWidth * 4.0F / paperWidth, pageHeight * 4.0F / paperHeight);
				g2.scale(factor, factor);
				g2.translate(-paperWidth * (slot % 4) / 4.0, -paperHeight * (slot / 4) / 4.0);
			}
		}
	}

	/**
	 * Two-per-sheet placement for fold mode, with a gutter between the halves. Centring moves each
	 * half vertically; automatic rotation of wide pages swaps their dimensions so the halves stack
	 * along y. The before call translates and scales; the second call scales by the reciprocal
	 * factor and translates back.
	 */
	private void applyRotatedTransform(Graphics2D g2, int slot, int perSheet, float pageWidth, float pageHeight, int orientation,
			boolean before) {
		double base = 1.0;
		float gutter = printParams.getGutter();
		boolean centered = printParams.isCenter();
		boolean rotated = printParams.isAutoRotate();
		boolean swapped = false;
		// A swapped wide page is treated as portrait for all sizes below.
		if (pageWidth > pageHeight && rotated) {
			float temp = pageWidth;
			pageWidth = pageHeight;
			pageHeight = temp;
			swapped = true;
		}
		if (before) {
			Rectangle area = getCachedRect(paperWidth, paperHeight, perSheet, false);
			double scale;
			if (area != null) {
				if (orientation == 1) {
					g2.translate(area.x, area.y + area.height * slot / 2);
					scale = base / Math.max(pageWidth / area.width, pageHeight * 2.0F / area.height);
				} else {
					// Landscape sheets split the width less the gutter. Example without an area:
					// sheet 842×595, gutter 20, page 595×842 give a scale of about 0.69, and slot
					// 1 starts at x 431 (half the width plus half the gutter).
					scale = base / Math.max(pageWidth * 2.0F / (area.width - gutter), pageHeight / area.height);
					if (centered && !rotated) {
						if (pageWidth > pageHeight) {
							g2.translate(area.x + slot * (area.width / 2 + gutter / 2.0F + (paperWidth - area.width)),
									area.y + paperHeight / 2.0 - Math.min(pageWidth, pageHeight) * scale / 2.0);
						} else {
							g2.translate(area.x
									+ slot * (area.width / 2 + gutter / 2.0F + (paperWidth - area.width) - 2 * area.x),
									area.y + paperHeight / 2.0 - Math.max(pageWidth, pageHeight) * scale / 2.0);
						}
					} else if (centered && rotated) {
						if (swapped) {
							g2.translate(area.x + paperHeight / 2.0 - Math.max(pageWidth, pageHeight) * scale / 2.0,
									area.y + slot * (area.width / 2 + gutter / 2.0F + (paperWidth - area.width)));
						} else {
							g2.translate(area.x
									+ slot * (area.width / 2 + gutter / 2.0F + (paperWidth - area.width) - 2 * area.x),
									slot * area.y + paperHeight / 2.0 - Math.max(pageWidth, pageHeight) * scale / 2.0);
						}
					} else if (!centered && rotated) {
						if (swapped) {
							g2.translate(area.x + (paperHeight - Math.max(pageWidth, pageHeight) * scale),
									area.y + slot * (area.width / 2 + gutter / 2.0F + (paperWidth - area.width)));
						} else {
							g2.translate(area.x
									+ slot * (area.width / 2 + gutter / 2.0F + (paperWidth - area.width - 2 * area.x)),
									area.y);
						}
					} else {
						g2.translate(area.x
								+ slot * (area.width / 2 + gutter / 2.0F + (paperWidth - area.width - 2 * area.x)),
								area.y);
					}
				}
			} else if (orientation == 1) {
				g2.translate(0.0, paperHeight * slot / 2.0);
				scale = base / Math.max(pageWidth / paperWidth, pageHeight * 2.0F / paperHeight);
			} else {
				scale = base / Math.max(pageWidth * 2.0F / (paperWidth - gutter), pageHeight / paperHeight);
				if (centered && !rotated) {
					if (pageWidth > pageHeight) {
						g2.translate(slot * (paperWidth / 2.0 + gutter / 2.0F), paperHeight / 2.0 - Math.min(pageWidth, pageHeight) * scale / 2.0);
					} else {
						g2.translate(slot * (paperWidth / 2.0 + gutter / 2.0F), paperHeight / 2.0 - Math.max(pageWidth, pageHeight) * scale / 2.0);
					}
				} else if (centered && rotated) {
					if (swapped) {
						g2.translate(paperHeight / 2.0 - Math.max(pageWidth, pageHeight) * scale / 2.0, slot * (gutter / 2.0F + paperWidth / 2.0));
					} else {
						g2.translate(slot * (paperWidth / 2.0 + gutter / 2.0F), paperHeight / 2.0 - Math.max(pageWidth, pageHeight) * scale / 2.0);
					}
				} else if (!centered && rotated) {
					if (swapped) {
						g2.translate(paperHeight - Math.max(pageWidth, pageHeight) * scale, slot * (gutter / 2.0F + paperWidth / 2.0));
					} else {
						g2.translate(slot * (paperWidth / 2.0 + gutter / 2.0F), 0.0);
					}
				} else {
					g2.translate(slot * (paperWidth / 2.0 + gutter / 2.0F), 0.0);
				}
			}
			// The scale is applied after the slot translation so the translation stays in sheet
			// units.
			g2.scale(scale, scale);
		} else {
			Rectangle area = getCachedRect(paperWidth, paperHeight, perSheet, false);
			if (area != null) {
				if (orientation == 1) {
					double factor = Math.max(pageWidth / area.width, pageHeight * 2.0F / area.height);
					g2.scale(factor, factor);
					g2.translate(-area.x, -area.y - area.height * slot / 2);
				} else {
					double factor = Math.max(pageWidth * 2.0F / (area.width - gutter), pageHeight / area.height);
					g2.scale(factor, factor);
					if (centered && !rotated) {
						if (pageWidth > pageHeight) {
							g2.translate(-area.x - slot * (area.width / 2 + gutter / 2.0F + (paperWidth - area.width)),
									-area.y - paperHeight / 2.0 + Math.min(pageWidth, pageHeight) / factor / 2.0);
						} else {
							g2.translate(-area.x
									- slot * (area.width / 2 + gutter / 2.0F + (paperWidth - area.width) - 2 * area.x),
									-area.y - paperHeight / 2.0 + Math.max(pageWidth, pageHeight) / factor / 2.0);
						}
					} else if (centered && rotated) {
						if (swapped) {
							g2.translate(-area.x - paperHeight / 2.0 + Math.max(pageWidth, pageHeight) / factor / 2.0,
									-area.y - slot * (area.width / 2 + gutter / 2.0F + (paperWidth - area.width)));
						} else {
							g2.translate(-area.x
									- slot * (area.width / 2 + gutter / 2.0F + (paperWidth - area.width) - 2 * area.x),
									-area.y - paperHeight / 2.0 + Math.max(pageWidth, pageHeight) / factor / 2.0);
						}
					} else if (!centered && rotated) {
						if (swapped) {
							g2.translate(-area.x - (paperHeight - Math.max(pageWidth, pageHeight) / factor),
									-area.y - slot * (area.width / 2 + gutter / 2.0F + (paperWidth - area.width)));
						} else {
							g2.translate(-area.x
									- slot * (area.width / 2 + gutter / 2.0F + (paperWidth - area.width) - 2 * area.x),
									-area.y);
						}
					} else {
						g2.translate(-area.x
								- slot * (area.width / 2 + gutter / 2.0F + (paperWidth - area.width - 2 * area.x)),
								-area.y);
					}
				}
			} else if (orientation == 1) {
				double factor = Math.max(pageWidth / paperWidth, pageHeight * 2.0F / paperHeight);
				g2.scale(factor, factor);
				g2.translate(0.0, -paperHeight * slot / 2.0);
			} else {
				double factor = Math.max(pageWidth * 2.0F / (paperWidth - gutter), pageHeight / paperHeight);
				g2.scale(factor, factor);
				if (centered && !rotated) {
					if (pageWidth > pageHeight) {
						g2.translate(-slot * (paperWidth / 2.0 + gutter / 2.0F), -paperHeight / 2.0 + Math.min(pageWidth, pageHeight) / factor / 2.0);
					} else {
						g2.translate(-slot * (paperWidth / 2.0 + gutter / 2.0F), -paperHeight / 2.0 + Math.max(pageWidth, pageHeight) / factor / 2.0);
					}
				} else if (centered && rotated) {
					if (swapped) {
						g2.translate(-paperHeight / 2.0 + Math.max(pageWidth, pageHeight) / factor / 2.0, -slot * (gutter / 2.0F + paperWidth));
					} else {
						g2.translate(-slot * (paperWidth / 2.0 + gutter / 2.0F), -paperHeight / 2.0 + Math.max(pageWidth, pageHeight) / factor / 2.0);
					}
				} else if (!centered && rotated) {
					if (swapped) {
						g2.translate(-paperHeight + Math.max(pageWidth, pageHeight) / factor, -slot * (gutter / 2.0F + paperWidth));
					} else {
						g2.translate(-slot * (paperWidth / 2.0 + gutter / 2.0F), 0.0);
					}
				} else {
					g2.translate(-slot * (paperWidth / 2.0 + gutter / 2.0F), 0.0);
				}
			}
		}
	}

	/**
	 * Returns {x, y, scale} placing a recorded page on its sheet instead of changing a Graphics.
	 * It follows the same grids as applyNormalTransform and applyRotatedTransform but uses a 3%
	 * inset (94% box) of the printable area. Without an area it uses the recorded sheet sizes at
	 * index entry, so entry must index the parallel vectors.
	 */
	public double[] getPageTransform(int slot, int perSheet, float pageWidth, float pageHeight, int entry) {
		double sheetWidth = getParams().getPaperWidth();
		float gutter = printParams.getGutter();
		boolean centered = printParams.isCenter();
		boolean rotated = printParams.isAutoRotate();
		// The sheet size comes from the settings, falling back to the current paper size.
		if (sheetWidth == 0.0) {
			sheetWidth = paperWidth;
		}
		double sheetHeight = getParams().getPaperHeight();
		if (sheetHeight == 0.0) {
			sheetHeight = paperHeight;
		}
		boolean swapped = false;
		if (printParams.isFoldMode() && pageWidth > pageHeight && rotated) {
			float temp = pageWidth;
			pageWidth = pageHeight;
			pageHeight = temp;
			swapped = true;
		}
		double[] result = new double[3];
		double base = 1.0;
		result[2] = base;
		boolean imageExport = printMode == 3;
		boolean imageSave = printMode == 4;
		// The printable area is shrunk by 3% on each side to give the inner box used by all grids.
		Rectangle area = getCachedRect(paperWidth, paperHeight, perSheet, false);
		Rectangle inner = null;
		if (area != null) {
			int x = (int) (area.x + area.width * 0.03);
			int y = (int) (area.y + area.height * 0.03);
			int width = (int) (area.width * 0.94);
			int height = (int) (area.height * 0.94);
			inner = new Rectangle(x, y, width, height);
		}
		if (perSheet == 1) {
			if (inner != null && !imageExport && !imageSave) {
				double scale = base / Math.max(pageWidth / inner.width, pageHeight / inner.height);
				result[0] = inner.x;
				result[1] = inner.y;
				result[2] = scale;
			} else {
				// The offsets are corrected by 0.75 divided by the screen DPI zoom.
				double zoomFactor = 0.75 / UIConstants.DPIZoom;
				// A page matching its paper within 0.01 point fills the recorded sheet and is
				// centred along the other axis.
				if (Math.abs(Units.round(paperWidth) - pageWidth) <= 0.01 && Math.abs(Units.round(paperHeight) - pageHeight) <= 0.01) {
					double scaleX = pageWidth / (Double) paperWidths.get(entry);
					double scaleY = pageHeight / (Double) paperHeights.get(entry);
					double offsetX = 0.0;
					double offsetY = 0.0;
					double scale;
					if (scaleX > scaleY) {
						scale = base / scaleX;
						offsetY = (Double) paperHeights.get(entry) * (1.0 - scale / zoomFactor) / 2.0;
					} else {
						scale = base / scaleY;
						offsetX = (Double) paperWidths.get(entry) * (1.0 - scale / zoomFactor) / 2.0;
					}
					result[0] = offsetX;
					result[1] = offsetY;
					result[2] = scale;
				} else {
					int pageOrientation = 1;
					if (paperSpec != null) {
						pageOrientation = (int) paperSpec[4];
					}
					String paperName;
					if (pageOrientation == 1) {
						paperName = emo.file.print.PageSetup.findPaperNameBySize(paperWidth, paperHeight);
					} else {
						paperName = emo.file.print.PageSetup.findPaperNameBySize(paperHeight, paperWidth);
					}
					// Letter-named sheets use the letter printable area with the same 3% inset, or
					// a 94% box of the recorded sheet.
					if (paperName != null && (paperName.startsWith("Letter") || paperName.startsWith("\u4fe1\u7eb8"))) {
						Rectangle letterArea = getCachedRect(paperWidth, paperHeight, perSheet, true);
						if (letterArea != null && !imageExport && !imageSave) {
							int x = (int) (letterArea.x + letterArea.width * 0.03);
							int y = (int) (letterArea.y + letterArea.height * 0.03);
							int width = (int) (letterArea.width * 0.94);
							int height = (int) (letterArea.height * 0.94);
							Rectangle letterInner = new Rectangle(x, y, width, height);
							double scale = base / Math.max(pageWidth / letterInner.width, pageHeight / letterInner.height);
							result[0] = letterInner.x;
							result[1] = letterInner.y;
							result[2] = scale;
						} else {
							double scale = base / Math.max(pageWidth / (((Double) paperWidths.get(entry)).doubleValue() * 0.94),
									pageHeight / (((Double) paperHeights.get(entry)).doubleValue() * 0.94));
							result[0] = (Double) paperWidths.get(entry) * 0.03;
							result[1] = (Double) paperHeights.get(entry) * 0.03;
							result[2] = scale;
						}
					} else {
						double scaleX = pageWidth / ((Double) paperWidths.get(entry) * 0.94);
						double scaleY = pageHeight / ((Double) paperHeights.get(entry) * 0.94);
						double offsetX = (Double) paperWidths.get(entry) * 0.03;
						double offsetY = (Double) paperHeights.get(entry) * 0.03;
						double scale;
						if (scaleX > scaleY) {
							scale = base / scaleX;
							offsetY += (Double) paperHeights.get(entry) * 0.94 * (1.0 - scale / zoomFactor) / 2.0;
						} else {
							scale = base / scaleY;
							offsetX += (Double) paperWidths.get(entry) * 0.94 * (1.0 - scale / zoomFactor) / 2.0;
						}
						result[0] = offsetX;
						result[1] = offsetY;
						result[2] = scale;
					}
				}
			}
		} else if (perSheet == 2) {
			// Fold mode mirrors applyRotatedTransform's placements on the inner box.
			if (printParams.isFoldMode()) {
				if (inner != null) {
					if (((Integer) orientations.get(entry)).intValue() == 1) {
						double scale = base / Math.max(pageHeight / inner.width, pageWidth / inner.height);
						result[0] = inner.x;
						result[1] = inner.y + inner.height * slot / 2;
						result[2] = scale;
					} else {
						double scale = base / Math.max(pageWidth * 2.0F / (inner.width - gutter), pageHeight / inner.height);
						if (centered && !rotated) {
							if (pageWidth > pageHeight) {
								result[0] = inner.x + slot * (inner.width / 2 + gutter / 2.0F + (paperWidth - inner.width));
								result[1] = inner.y + paperHeight / 2.0 - Math.min(pageWidth, pageHeight) * scale / 2.0;
							} else {
								result[0] = inner.x + slot * (inner.width / 2 + gutter / 2.0F + (paperWidth - inner.width));
								result[1] = inner.y + paperHeight / 2.0 - Math.max(pageWidth, pageHeight) * scale / 2.0;
							}
						} else if (centered && rotated) {
							if (swapped) {
								result[0] = inner.x + paperHeight / 2.0 - Math.max(pageWidth, pageHeight) * scale / 2.0;
								result[1] = inner.y + slot * (inner.width / 2 + gutter / 2.0F + (paperWidth - inner.width));
							} else {
								result[0] = inner.x + slot * (inner.width / 2 + gutter / 2.0F + (paperWidth - inner.width));
								result[1] = inner.y + paperHeight / 2.0 - Math.max(pageWidth, pageHeight) * scale / 2.0;
							}
						} else if (!centered && rotated) {
							if (swapped) {
								result[0] = inner.x + (paperHeight - Math.max(pageWidth, pageHeight) * scale);
								result[1] = inner.y + slot * (inner.width / 2 + gutter / 2.0F + (paperWidth - inner.width));
							} else {
								result[0] = inner.x + slot * (inner.width / 2 + gutter / 2.0F + (paperWidth - inner.width));
								result[1] = inner.y;
							}
						} else {
							result[0] = inner.x + slot * (inner.width / 2 + gutter / 2.0F + (paperWidth - inner.width));
							result[1] = inner.y;
						}
						result[2] = scale;
					}
				} else {
					// Without an area, the sheet is turned landscape and halved; the 2% reduction
					// below applies only to pages not already in the sheet's aspect ratio.
					// Example: a 595×842 page gives 595×1.414 ≈ 841.5, within 10 points, so it
					// fills its half.
					boolean marginAdjusted = false;
					if (sheetHeight > sheetWidth) {
						double temp = sheetHeight;
						sheetHeight = sheetWidth;
						sheetWidth = temp;
					}
					float shorter = pageWidth;
					float longer = pageHeight;
					if (pageWidth > pageHeight) {
						shorter = pageHeight;
						longer = pageWidth;
					}
					double scale;
					// pages already in the sheet's aspect ratio fill the half sheet, others keep a 2% margin
					if (Math.abs(shorter * Math.sqrt(2.0) - longer) < 10.0) {
						scale = base / Math.max(pageWidth * 2.0F / (sheetWidth - gutter), pageHeight / sheetHeight);
					} else {
						scale = base / Math.max(pageWidth * 2.0F / ((sheetWidth - gutter) * 0.98), pageHeight / (sheetHeight * 0.98));
					}
					if (centered && !rotated) {
						if (pageWidth > pageHeight) {
							result[0] = slot * (sheetWidth / 2.0 + gutter / 2.0F);
							result[1] = sheetHeight / 2.0 - Math.min(pageWidth, pageHeight) * scale / 2.0;
						} else {
							result[0] = slot * (sheetWidth / 2.0 + gutter / 2.0F);
							result[1] = sheetHeight / 2.0 - Math.max(pageWidth, pageHeight) * scale / 2.0;
						}
					} else if (centered && rotated) {
						if (swapped) {
							result[0] = sheetHeight / 2.0 - Math.max(pageWidth, pageHeight) * scale / 2.0;
							result[1] = slot * (gutter / 2.0F + sheetWidth / 2.0);
						} else {
							result[0] = slot * (sheetWidth / 2.0 + gutter / 2.0F);
							result[1] = sheetHeight / 2.0 - Math.max(pageWidth, pageHeight) * scale / 2.0;
						}
					} else if (!centered && rotated) {
						if (swapped) {
							result[0] = sheetHeight - Math.max(pageWidth, pageHeight) * scale;
							result[1] = slot * (gutter / 2.0F + sheetWidth / 2.0);
						} else {
							result[0] = slot * (sheetWidth / 2.0 + gutter / 2.0F);
							result[1] = 0.0;
						}
					} else {
						result[0] = slot * (sheetWidth / 2.0 + gutter / 2.0F);
						result[1] = 0.0;
					}
					if (marginAdjusted && slot == 0) {
						result[0] += (sheetWidth - gutter) * 0.01;
					}
					result[2] = scale;
				}
			} else if (inner != null && !imageExport && !imageSave) {
				// Non-fold two per sheet: portrait sheets stack the halves, landscape sheets set
				// them side by side.
				if (((Integer) orientations.get(entry)).intValue() == 1) {
					double scale = base / Math.max(pageHeight / inner.width, pageWidth / inner.height);
					result[0] = inner.x;
					result[1] = inner.y + inner.height * slot / 2;
					result[2] = scale;
				} else {
					double scale = base / Math.max(pageHeight / inner.height, pageWidth / inner.width);
					result[0] = inner.x + inner.width * slot / 2;
					result[1] = inner.y;
					result[2] = scale;
				}
			} else {
				// Without an area, the sheet is turned landscape and split into left and right
				// halves.
				if (sheetHeight > sheetWidth) {
					double temp = sheetHeight;
					sheetHeight = sheetWidth;
					sheetWidth = temp;
				}
				double scale = base / Math.max(pageWidth * 2.0F / sheetWidth, pageHeight / sheetHeight);
				result[0] = sheetWidth * slot / 2.0;
				result[1] = 0.0;
				result[2] = scale;
			}
		} else if (perSheet == 4) {
			if (inner != null && !imageExport && !imageSave) {
				double scale = base / Math.max(pageWidth * 2.0F / inner.width, pageHeight * 2.0F / inner.height);
				result[0] = inner.x + inner.width * (slot % 2) / 2;
				result[1] = inner.y + inner.height * (slot / 2) / 2;
				result[2] = scale;
			} else {
				double scale = base / Math.max(pageWidth * 2.0F / sheetWidth, pageHeight * 2.0F / sheetHeight);
				result[0] = sheetWidth * (slot % 2) / 2.0;
				result[1] = sheetHeight * (slot / 2) / 2.0;
				result[2] = scale;
			}
		} else if (perSheet == 6) {
			if (inner != null && !imageExport && !imageSave) {
				double scale = base / Math.max(pageWidth * 3.0F / inner.width, pageHeight * 2.0F / inner.height);
				result[0] = inner.x + inner.width * (slot % 3) / 3;
				result[1] = inner.y + inner.height * (slot / 3) / 2;
				result[2] = scale;
			} else {
				if (sheetHeight > sheetWidth) {
					double temp = sheetHeight;
					sheetHeight = sheetWidth;
					sheetWidth = temp;
				}
				// Six per sheet without an area uses a 90% box offset by 3%.
				double scale = base / Math.max(pageWidth * 3.0F / (sheetWidth * 0.9), pageHeight * 2.0F / (sheetHeight * 0.9));
				result[0] = sheetWidth * (slot % 3) / 3.0 + sheetWidth * 0.03;
				result[1] = sheetHeight * (slot / 3) / 2.0 + sheetHeight * 0.03;
				result[2] = scale;
			}
		} else if (perSheet == 8) {
			if (inner != null && !imageExport && !imageSave) {
				double scale = base / Math.max(pageWidth * 4.0F / inner.width, pageHeight * 2.0F / inner.height);
				result[0] = inner.x + inner.width * (slot % 4) / 4;
				result[1] = inner.y + inner.height * (slot / 4) / 2;
				result[2] = scale;
			} else {
				if (sheetHeight > sheetWidth) {
					double temp = sheetHeight;
					sheetHeight = sheetWidth;
					sheetWidth = temp;
				}
				double scale = base / Math.max(pageWidth * 4.0F / sheetWidth, pageHeight * 2.0F / paperHeight);
				result[0] = sheetWidth * (slot % 4) / 4.0;
				result[1] = sheetHeight * (slot / 4) / 2.0;
				result[2] = scale;
			}
		} else if (perSheet == 16) {
			if (inner != null && !imageExport && !imageSave) {
				double scale = base / Math.max(pageWidth * 4.0F / inner.width, pageHeight * 4.0F / inner.height);
				result[0] = inner.x + inner.width * (slot % 4) / 4;
				result[1] = inner.y + inner.height * (slot / 4) / 4;
				result[2] = scale;
			} else {
				double scale = base / Math.max(pageWidth * 4.0F / sheetWidth, pageHeight * 4.0F / paperHeight);
				result[0] = sheetWidth * (slot % 4) / 4.0;
				result[1] = sheetHeight * (slot / 4) / 4.0;
				result[2] = scale;
			}
		}
		return result;
	}

	/**
	 * Renders the editor's first page to fit twice a 250×268 box, never enlarged. Example: a
	 * 595×842 page gives scale 0.637 and a 379×536 image. It uses the job settings, or fresh
	 * settings in mode 2 before any job; failures are logged and give null.
	 */
	@Override
	public Image createThumbnail() {
		try {
			PageLayoutView layoutView = (PageLayoutView) EditorHelper.getNavigationService().getView(view.getDocument(), 10);
			PageView page = (PageView) layoutView.getItemAsPage(0);
			if (page == null) {
				return null;
			}
			int pageWidth = (int) page.getWidth();
			int pageHeight = (int) page.getHeight();
			double scale = Math.min((double) (250.0F / pageWidth), (double) (268.0F / pageHeight)) * 2.0;
			if (scale > 1.0) {
				scale = 1.0;
			}
			int width = (int) (pageWidth * scale + 0.5);
			int height = (int) (pageHeight * scale + 0.5);
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics graphics = image.getGraphics();
			graphics.setClip(0, 0, width, height);
			fontContext = getFontContext((Graphics2D) graphics);
			Rectangle rect = new Rectangle(0, 0, width, height);
			fontContext.setColor(Color.white);
			fontContext.fillRect(rect.x, rect.y, rect.width, rect.height);
			PrintSettings params;
			if (printParams == null) {
				params = new PrintSettings();
				params.setMode((byte) 2);
			} else {
				params = printParams;
			}
			page.print(fontContext, layoutView.getLayoutContext().getSettings(), 0.0F, 0.0F, (float) scale, params);
			return image;
		} catch (Exception e) {
			ErrorLog.log("WP073026", e);
			return null;
		}
	}

	/**
	 * True only for an object selection whose start is outside the one excluded region and whose
	 * current object type is not one of the listed types.
	 */
	@Override
	public boolean hasPrintableObjects() {
		long[] selection = view.getCurrentSelectionInfo();
		if (selection != null && selection[0] == 1L) {
			if (PositionUtil.getRegion(view.getSelectionStart()) == 5764607523034234880L) {
				return false;
			}
			int type = view.getCurrentObject() == null ? -1 : view.getCurrentObject().getObjectType();
			if (type != 1 && type != 3 && type != 6 && type != 8 && type != 9 && type != 10) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * True when headers and footers are being edited or the document has dual pages, and the dual
	 * page state is 0 or 2; the export entry points then put their settings in mode 2.
	 */
	@Override
	public boolean isDualPage() {
		DocumentModel doc = view.getDocument();
		if (((HeaderFooterHolder) doc.getHandler(22)).getHeaderFooter().isEditing(view) || DocumentHelper.hasDualPages(doc, 0L)) {
			int state = doc.getDualPageState();
			if (state == 0 || state == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Layout types 2 to 4, the types that layoutPages prints two per sheet.
	 */
	@Override
	public boolean isGridLayout() {
		DocumentModel doc = view.getDocument();
		int type = ((AttrStyleManager) doc.getStyleManager()).getLayoutType((Element) doc);
		if (type != 2 && type != 3 && type != 4) {
			return false;
		}
		return true;
	}

	@Override
	public int getLayoutType() {
		DocumentModel doc = view.getDocument();
		return ((AttrStyleManager) doc.getStyleManager()).getLayoutType((Element) doc);
	}

	/**
	 * True only for layout style 23.
	 */
	@Override
	public boolean isSinglePageView() {
		if (view != null) {
			if (view.getLayoutStyle() == 23) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * A width in the settings wins; otherwise the first section's page width is used.
	 */
	@Override
	public synchronized double getPaperWidth(PrintSettings params) {
		if (params != null) {
			double width = params.getPaperWidth();
			if (width != 0.0) {
				return width;
			}
		}
		DocumentModel doc = view.getDocument();
		AttrStyleManager styles = (AttrStyleManager) doc.getStyleManager();
		return styles.getPageWidth(styles.getPageSize(doc.getSection(0).getElement()));
	}

	/**
	 * A height in the settings wins; otherwise the first section's page height is used.
	 */
	@Override
	public synchronized double getPaperHeight(PrintSettings params) {
		if (params != null) {
			double height = params.getPaperHeight();
			if (height != 0.0) {
				return height;
			}
		}
		DocumentModel doc = view.getDocument();
		AttrStyleManager styles = (AttrStyleManager) doc.getStyleManager();
		return styles.getPageHeight(styles.getPageSize(doc.getSection(0).getElement()));
	}

	@Override
	public int getStartPage() {
		return 1;
	}

	/**
	 * Layout type 2, the type that layoutPages pairs with its size check.
	 */
	@Override
	public boolean isSpreadMode() {
		DocumentModel doc = view.getDocument();
		if (((AttrStyleManager) doc.getStyleManager()).getLayoutType((Element) doc) == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Same test as isSpreadMode, layout type 2.
	 */
	@Override
	public boolean isBookletMode() {
		DocumentModel doc = view.getDocument();
		if (((AttrStyleManager) doc.getStyleManager()).getLayoutType((Element) doc) == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Layout type 4.
	 */
	@Override
	public boolean isReverseBooklet() {
		DocumentModel doc = view.getDocument();
		if (((AttrStyleManager) doc.getStyleManager()).getLayoutType((Element) doc) == 4) {
			return true;
		}
		return false;
	}

	/**
	 * For spreadsheet documents: checks each sheet's margins, and its header and footer margins in
	 * header mode 1, against the printer's printable area for that paper. A dialog asks the user
	 * to confirm; a non-zero answer returns false, so printing does not go on.
	 */
	private boolean checkPaperLimits(Frame frame, String printerName, int paperSource, PrintSettings params) {
		DocumentModel doc = view.getDocument();
		AttrStyleManager styles = (AttrStyleManager) doc.getStyleManager();
		Sheet[] sheets = ((WpDocument) doc).getSheetContainer().getSheets();
		int length = sheets.length;
		// The feed code from the printer settings decides below whether bit 2 is added to the
		// orientation passed to the area lookup.
		int[] caps = new emo.file.print.PrintController(view.getMainControl(), 1).getPageSettings(printerName);
		int feed = 1;
		if (caps != null && caps.length > 0) {
			feed = caps[0];
		}
		for (int i = 0; i < length; i++) {
			Sheet sheet = sheets[i];
			if (sheet != null) {
				Section section = sheet.getSection();
				short[] size = styles.getPageSize(section.getElement());
				short[] margins = styles.getPageMargins(section.getElement());
				short[] headerFooter = styles.getHeaderFooterAttrs(section.getElement());
				float width = styles.getPageWidth(size);
				float height = styles.getPageHeight(size);
				int orientation = styles.getOrientation(margins);
				// The area lookup takes portrait dimensions, so landscape pages swap them.
				double portraitWidth = width;
				double portraitHeight = height;
				if (orientation == 0) {
					portraitWidth = height;
					portraitHeight = width;
				}
				if (feed == 1 || feed == 4) {
					orientation |= 2;
				}
				float[] area = PrintConstants.getPrintableArea(printerName, emo.file.print.PageSetup.findPaperIdBySize(portraitWidth, portraitHeight),
						(int) (emo.file.print.Precision.toCentimeters(portraitWidth) * 100.0), (int) (emo.file.print.Precision.toCentimeters(portraitHeight) * 100.0), orientation, paperSource);
				if (PrintManager.isOutOfBounds(styles.getTopMargin(margins), styles.getLeftMargin(margins), styles.getRightMargin(margins),
						styles.getBottomMargin(margins), width, height, area)
						&& MessageBox.showConfirm(frame, "q50820", String.valueOf(i + 1), "") != 0
						|| (styles.getHeader(section) != null || styles.getFooter(section) != null
						|| styles.getFirstHeader(section) != null || styles.getFirstFooter(section) != null)
						&& styles.getHeaderMode(headerFooter) == 1
						&& PrintManager.isOutOfBounds(styles.getHfTop(headerFooter, false), styles.getHfLeft(headerFooter, false),
						styles.getHfRight(headerFooter, false), styles.getHfBottom(headerFooter, false), width, height, area)
						&& MessageBox.showConfirm(frame, "q50885", String.valueOf(i + 1), "") != 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Margin check before printing, only on OS 0 with a printer name. An active slide source
	 * passes at once and spreadsheets use checkPaperLimits. Otherwise each non-empty section (only
	 * the first when printing the current page) is checked like checkPaperLimits does, after
	 * applyMarginMode so the reduced margins are used.
	 */
	@Override
	public boolean checkPrintable(Frame frame, String printerName, int paperSource, PrintSettings params) {
		if (UIConstants.OS == 0 && printerName != null) {
			if (pageSourceActive) {
				return true;
			}
			if (AppEnvironment.isSheetApp()) {
				return checkPaperLimits(frame, printerName, paperSource, params);
			}
			DocumentModel doc = view.getDocument();
			AttrStyleManager styles = (AttrStyleManager) doc.getStyleManager();
			int sectionCount = doc.getSectionCount();
			PrintManager manager = new emo.file.print.PrintController(view.getMainControl(), 1);
			int[] caps = manager.getPageSettings(printerName);
			int feed = 1;
			if (caps != null && caps.length > 0) {
				feed = caps[0];
			}
			long textLength = doc.getAreaLength(0L);
			FormatFilter filter = new FormatFilter();
			styles.fillFormat((Element) doc, filter);
			// Without settings, the manager's settings for mode 1 are used.
			if (params == null) {
				params = manager.getSettingsFor(1);
			}
			filter.exchangePage = params.getFontStyle() == 2;
			if (params != null) {
				sectionCount = params.isPrintCurrent() ? 1 : sectionCount;
			}
			applyMarginMode(params);
			for (int i = 0; i < sectionCount; i++) {
				Section section = doc.getSection(i);
				// A section whose last character is hidden under the format filter is skipped.
				if (!styles.isEmptySection(section)) {
					long end = section.getEnd(doc);
					if (end < textLength) {
						long position = end - 1L;
						if (styles.isHidden(doc.getAttributes(position), doc.getParagraphAttributes(position), filter)) {
							continue;
						}
					}
					short[] size = styles.getPageSize(section.getElement());
					short[] margins = styles.getPageMargins(section.getElement());
					short[] headerFooter = styles.getHeaderFooterAttrs(section.getElement());
					float width = styles.getPageWidth(size);
					float height = styles.getPageHeight(size);
					int orientation = styles.getOrientation(margins);
					double portraitWidth = width;
					double portraitHeight = height;
					if (orientation == 0) {
						portraitWidth = height;
						portraitHeight = width;
					}
					if (feed == 1 || feed == 4) {
						orientation |= 2;
					}
					float[] area = PrintConstants.getPrintableArea(printerName, emo.file.print.PageSetup.findPaperIdBySize(portraitWidth, portraitHeight),
							(int) (emo.file.print.Precision.toCentimeters(portraitWidth) * 100.0), (int) (emo.file.print.Precision.toCentimeters(portraitHeight) * 100.0), orientation, paperSource);
					if (PrintManager.isOutOfBounds(styles.getTopMargin(margins), styles.getLeftMargin(margins), styles.getRightMargin(margins),
							styles.getBottomMargin(margins), width, height, area)
							&& MessageBox.showConfirm(frame, "q50820", String.valueOf(i + 1), "") != 0
							|| (styles.getHeader(section) != null || styles.getFooter(section) != null
							|| styles.getFirstHeader(section) != null || styles.getFirstFooter(section) != null)
							&& styles.getHeaderMode(headerFooter) == 1
							&& PrintManager.isOutOfBounds(styles.getHfTop(headerFooter, false), styles.getHfLeft(headerFooter, false),
							styles.getHfRight(headerFooter, false), styles.getHfBottom(headerFooter, false), width, height, area)
							&& MessageBox.showConfirm(frame, "q50885", String.valueOf(i + 1), "") != 0) {
						return false;
					}
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Reuses the one PooledGraphics, binding it to the given Graphics each time.
	 */
	@Override
	public synchronized PooledGraphics getFontContext(Graphics2D graphics) {
		if (fontContext == null) {
			fontContext = PooledGraphics.wrap(graphics);
		} else {
			fontContext.bind(graphics);
		}
		return fontContext;
	}

	/**
	 * Stores every sheet as an image object: prepares print type 4, checks margins on OS 0, and
	 * prints indexes until one returns 1. saveImagePage stores each image at key page+1 and
	 * saveAllPages stores the count at key 0.
	 */
	@Override
	public void printToImages() {
		targetSheet = null;
		printing = true;
		PrintManager manager = new emo.file.print.PrintController(view.getMainControl(), 1);
		manager.setPrintType(4);
		PrintSettings settings = new PrintSettings();
		if (isDualPage()) {
			settings.setMode((byte) 2);
		}
		preparePrint(manager, settings);
		String printerName = settings.getPrinterName();
		int paperSource = PrintManager.getPaperSource(printerName, 1, settings);
		if (UIConstants.OS == 0 && !checkPrintable(view.getMainControl().getFrame(), printerName, paperSource, settings)) {
			return;
		}
		outputImages = new ArrayList<>(10);
		outputBase = SlideFiles.getTempPrefix();
		int result = 0;
		int page = 0;
		try {
			// The index is incremented after the final call too, so one is subtracted. Example:
			// calls 0 to 2 print and call 3 returns 1, so page ends at 4 and 3 is stored.
			while (result != 1) {
				result = print(null, null, page);
				page++;
			}
		} catch (PrinterException e) {}
		if (result == 1) {
			page--;
			saveAllPages(view.getDocument(), page);
		}
		finishPrint();
	}

	/**
	 * Same as printToImages but the image objects and the count go into the given document, which
	 * is cleared again at the end.
	 */
	@Override
	public void printToImagesFrom(DocumentModel source) {
		this.targetSheet = source;
		printing = true;
		PrintManager manager = new emo.file.print.PrintController(view.getMainControl(), 1);
		manager.setPrintType(4);
		PrintSettings settings = new PrintSettings();
		if (isDualPage()) {
			settings.setMode((byte) 2);
		}
		preparePrint(manager, settings);
		String printerName = settings.getPrinterName();
		int paperSource = PrintManager.getPaperSource(printerName, 1, settings);
		if (UIConstants.OS == 0 && !checkPrintable(view.getMainControl().getFrame(), printerName, paperSource, settings)) {
			return;
		}
		outputImages = new ArrayList<>(10);
		outputBase = SlideFiles.getTempPrefix();
		int result = 0;
		int page = 0;
		try {
			while (result != 1) {
				result = print(null, null, page);
				page++;
			}
		} catch (PrinterException e) {}
		if (result == 1) {
			page--;
			saveAllPages(source, page);
		}
		this.targetSheet = null;
		finishPrint();
	}

	/**
	 * Writes a sheet image to a timestamped file name, wraps it in an image object stored in layer
	 * 93 under key pageIndex+1, and keeps it in outputImages.
	 */
	private void saveImagePage(BufferedImage image, int pageIndex) {
		long time = System.currentTimeMillis();
		String path = outputBase + time + "." + PageImages.EXTENSION;
		ImageObject imageObject = new ImageObject(view.getMainControl(), path, String.valueOf(time));
		DocumentModel doc = targetSheet == null ? view.getDocument() : targetSheet;
		DocumentData data = doc.getObjectData();
		imageObject.setData(data);
		imageObject.setImage(image, false);
		ObjectStore.put(doc, data, 93, pageIndex + 1, imageObject);
		ImageSaver.saveToFileName(image, path);
		outputImages.add(image);
	}

	/**
	 * Stores the page count under key 0 of layer 93, next to the per-page entries.
	 */
	private void saveAllPages(DocumentModel doc, int count) {
		ObjectStore.put(doc, doc.getObjectData(), 93, 0, count);
	}

	@Override
	public ArrayList getOutputImages() {
		return outputImages;
	}

	@Override
	public void clearOutputImages() {
		outputImages = null;
	}

	/**
	 * Saves pages of a new page layout as images. For listed pages, the first page not yet
	 * available cancels that layout and the rest go to exportPrintFiles with zoom converted by the
	 * point-to-pixel factor; without a list every available page is saved.
	 */
	@Override
	public void exportPages(DoorsDocument document, File file, String baseName, ExportOptions options, boolean clearFlag,
			String suffix, int[] pages, float zoom) {
		this.outputBase = baseName;
		outputSuffix = suffix;
		PageLayoutView layoutView = new PageLayoutView(view.getEditorUI().getRootView());
		pageSet = layoutView;
		layoutView.setOrigin(0.0F, 0.0F);
		if (pages != null && pages.length > 0) {
			int length = pages.length;
			for (int i = 0; i < length; i++) {
				PageView page = (PageView) layoutView.getItemAsPage(pages[i]);
				if (page == null) {
					layoutView.cancel();
					int[] remaining = new int[length - i];
					System.arraycopy(pages, i, remaining, 0, length - i);
					exportPrintFiles(document, file, baseName, options, clearFlag, suffix, remaining, zoom * DlgUtility.POINT_TO_PIXEL, true);
					return;
				}
				exportPageImage(page, pages[i], zoom);
			}
			return;
		}
		for (int i = 0; i < layoutView.getStoreCount(); i++) {
			PageView page = (PageView) layoutView.getItemAsPage(i);
			if (page != null) {
				exportPageImage(page, i, zoom);
			}
		}
	}

	/**
	 * Renders a page at the given scale with its top-left corner moved to the image origin and
	 * highlighting off, then saves it as page index+1.
	 */
	private void exportPageImage(PageView page, int pageIndex, float scale) {
		int width = (int) (page.getWidth() * scale);
		int height = (int) (page.getHeight() * scale);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		fontContext = getFontContext((Graphics2D) image.getGraphics());
		fontContext.translate(-(int) (page.getX() * scale), -(int) (page.getY() * scale));
		page.setHighlight(false);
		page.paint(fontContext, pageSet.getLayoutContext().getSettings(), 0.0F, 0.0F, scale);
		saveImage(image, pageIndex);
	}

	/**
	 * Exports every page at scale 1 and shows the completion message.
	 */
	@Override
	public Vector exportFiles(DoorsDocument document, File file, String baseName, ExportOptions options, boolean clearFlag,
			String suffix) {
		return exportPrintFiles(document, file, baseName, options, clearFlag, suffix, null, 1.0F, true);
	}

	/**
	 * Saves sheets as image files named baseName/N plus suffix and returns those names. A picture
	 * clip in progress is applied and ended first and turned back on afterwards. PrintState is
	 * active throughout so drawPage uses printer-resolution scaling. Editor type 1 runs a
	 * background task with a progress dialog; others print in place.
	 */
	@Override
	public Vector exportPrintFiles(DoorsDocument document, File file, String baseName, ExportOptions options, boolean clearFlag,
			String suffix, int[] pages, float zoom, boolean saveAll) {
		AppContext2 context = view.getMainControl();
		IShapeMediator mediator = context.getShapeMediator();
		// A pending picture clip is applied to the selected picture before rendering, and
		// isPCChange marks it for restoring at the end.
		if (mediator != null && mediator.getView() != null) {
			ShapeView shapeView = mediator.getView();
			if (shapeView.isPictureClip()) {
				ISolidObject picObj = mediator.getPicObj();
				ISolidObject[] selectedObjects = mediator.getSelectedObjects();
				if (picObj != null && selectedObjects[0] != null && selectedObjects[0].getLayoutType() == 6) {
					PictureClipUtil.applyClip(selectedObjects[0], picObj);
				}
				shapeView.setPictureClip(false);
				shapeView.setIsPCChange(true);
				view.repaint();
			}
		}
		Vector vector = new Vector<>();
		// Print type 3 makes printPage save each sheet through saveImage.
		printing = true;
		PrintState.active = true;
		PrintManager manager = new emo.file.print.PrintController(context, 1);
		manager.setPrintType(3);
		PrintSettings settings = new PrintSettings();
		if (isDualPage()) {
			settings.setMode((byte) 2);
		}
		if (AppContext2.exportImages) {
			imageOutputMode = true;
		}
		// Editor type 1 only sets up state here; ImageExportTask does the printing.
		boolean deferred = context.getEditorType() == 1;
		preparePrintState(manager, settings, deferred);
		this.outputBase = baseName;
		outputSuffix = suffix;
		String printerName = settings.getPrinterName();
		if (printerName == null) {
			printerName = PrintManager.getDefaultPrinter(false);
		}
		int paperSource = PrintManager.getPaperSource(printerName, 1, settings);
		if (!checkPrintable(context.getFrame(), printerName, paperSource, settings)) {
			return vector;
		}
		// Reverse order is not applied to layout types 2 to 4; a notice naming the layout is shown
		// instead.
		if (printParams.isReverseOrder(view.getMainControl())) {
			if (isSpreadMode()) {
				MessageBox.showMessage("c11001", "\u62fc\u9875", "");
			} else if (isBookletMode()) {
				MessageBox.showMessage("c11001", "\u4e66\u7c4d\u6298\u9875", "");
			} else if (isReverseBooklet()) {
				MessageBox.showMessage("c11001", "\u53cd\u5411\u4e66\u7c4d\u6298\u9875", "");
			}
		}
		int result = 0;
		if (deferred) {
			if (pageSet != null) {
				ProgressDialog dialog = new ProgressDialog(context.getFrame(), true, 0, 0, null);
				dialog.setPrintManager(printManager);
				dialog.setTitle("\u8f93\u51fa\u4e3a\u56fe\u7247\u6587\u4ef6");
				new Thread(new ImageExportTask(this, dialog, zoom, vector, baseName, suffix, file)).start();
				SwingUtilities.invokeLater(new ProgressDialogTask(this, dialog));
			}
		} else if (pages != null && pages.length > 0) {
			int length = pages.length;
			try {
				for (int i = 0; i < length; i++) {
					int pageResult = printPage(null, null, pages[i], zoom, false);
					if (pageResult != 1) {
						vector.add(baseName + File.separator + (pages[i] + 1) + suffix);
					}
					if (pageResult == 1) {
						break;
					}
				}
			} catch (PrinterException e) {}
		} else {
			// Without a list, indexes run from 0 until printPage returns 1. Example: three sheets
			// give names 1, 2 and 3 with the suffix.
			int page = 0;
			try {
				while (result != 1) {
					result = printPage(null, null, page, zoom, false);
					if (result != 1) {
						vector.add(baseName + File.separator + (page + 1) + suffix);
					}
					page++;
				}
			} catch (PrinterException e) {}
		}
		// PrintState is switched off before finishPrint so later painting uses normal scaling.
		PrintState.active = false;
		finishPrint();
		if (mediator != null && mediator.getView() != null) {
			ShapeView shapeView = mediator.getView();
			if (shapeView.isPCChange()) {
				shapeView.setPictureClip(true);
			}
		}
		// The message shows the base name relative to the file's folder. Example: file /a/b.doc
		// and base /a/b_img show b_img.
		if (!deferred && saveAll && AppContext2.messageMode == 0) {
			if (context.exportType == 3) {
				MessageBox.showMessage("c11274", baseName.substring(file.getParent().length() + 1), "");
			} else {
				MessageBox.showMessage("c11000", baseName.substring(file.getParent().length() + 1), "");
			}
		}
		return vector;
	}

	/**
	 * Background export of one page: waits while the layout has not reached the page, renders it
	 * on white at zoom, and saves it. It returns 1 when there is no layout or page, on a stop
	 * request, or after the last stored page of a busy layout, which ends the task's loop.
	 */
	final int printPageImage(Graphics graphics, int index, float zoom) {
		if (pageSet == null) {
			return 1;
		}
		PageLayoutView layoutView = (PageLayoutView) pageSet;
		// wait until the background layout has reached the requested page
		while (!layoutView.isBusy() && index >= layoutView.getTraverser().getCurrentPage().getPageNumber()) {
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		PageView page = (PageView) layoutView.getItemAsPage(index);
		if (page != null && !printManager.isStopped()) {
			int width = (int) page.getWidth();
			int height = (int) page.getHeight();
			float imageScale = zoom / DlgUtility.POINT_TO_PIXEL;
			BufferedImage image = new BufferedImage((int) (width * imageScale), (int) (height * imageScale), BufferedImage.TYPE_3BYTE_BGR);
			Graphics imageGraphics = image.getGraphics();
			imageGraphics.setColor(Color.white);
			imageGraphics.setClip(0, 0, (int) (width * imageScale), (int) (height * imageScale));
			imageGraphics.fillRect(0, 0, (int) (width * imageScale), (int) (height * imageScale));
			// A page width of 0 is passed, so mirroring adds no shift.
			drawPage(imageGraphics, page, 0.0, imageScale);
			saveImage(image, index);
			if (layoutView.isBusy() && index == layoutView.getStoreCount() - 1) {
				return 1;
			}
			return 0;
		}
		return 1;
	}

	/**
	 * Measures sheet sizes by running an export pass with measureOnly. printPage then only records
	 * pixel sizes in the image modes; the list is returned as an array and cleared, or null if
	 * nothing was recorded.
	 */
	@Override
	public float[][] getPageSizes(DoorsDocument document) {
		AppContext2 context = view.getMainControl();
		printing = true;
		PrintManager manager = new emo.file.print.PrintController(context, 1);
		manager.setPrintType(3);
		PrintSettings settings = new PrintSettings();
		if (isDualPage()) {
			settings.setMode((byte) 2);
		}
		if (AppContext2.exportImages) {
			imageOutputMode = true;
		}
		preparePrint(manager, settings);
		int result = 0;
		int page = 0;
		try {
			while (result != 1) {
				result = printPage(null, null, page, 1.0F, true);
				page++;
			}
		} catch (PrinterException e) {}
		finishPrint();
		if (pixelSizes == null) {
			return null;
		}
		float[][] sizes = (float[][]) pixelSizes.toArray(new float[0][]);
		pixelSizes.clear();
		return sizes;
	}

	/**
	 * Writes the image to outputBase/(pageIndex+1)outputSuffix. Example: base /tmp/out, index 0
	 * and suffix .png give /tmp/out/1.png.
	 */
	private void saveImage(BufferedImage image, int pageIndex) {
		String directory = outputBase + "/";
		pageIndex++;
		ImageSaver.saveToFileName(image, directory + pageIndex + outputSuffix);
	}

	@Override
	public boolean isPrinting() {
		return printing;
	}

	public void setPrinting(boolean printing) {
		this.printing = printing;
	}

	/**
	 * True when any object on layer 49 has plug id 1.
	 */
	@Override
	public boolean hasPluginObject() {
		DocumentData data = view.getDocument().getObjectData();
		int count = ObjectStore.getCount(data, 49);
		for (int i = 0; i < count; i++) {
			ISolidObject object = (ISolidObject) data.getObject(49, i);
			if (object != null && object.getPlugID() == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first positive print count among plug id 1 objects on layer 49, else 0 if one of
	 * them has 0, else -1.
	 */
	@Override
	public int getPluginPrintCount() {
		DocumentData data = view.getDocument().getObjectData();
		int printCount = -1;
		int count = ObjectStore.getCount(data, 49);
		for (int i = 0; i < count; i++) {
			ISolidObject object = (ISolidObject) data.getObject(49, i);
			if (object != null && object.getPlugID() == 1) {
				if (object.getPrintCount() > 0) {
					return object.getPrintCount();
				}
				if (object.getPrintCount() == 0) {
					printCount = 0;
				}
			}
		}
		return printCount;
	}

	/**
	 * Updates only plug id 1 objects whose count is already positive and marks the owner modified
	 * for each.
	 */
	@Override
	public void setPluginPrintCount(int printCount) {
		DocumentData data = view.getDocument().getObjectData();
		int count = ObjectStore.getCount(data, 49);
		for (int i = 0; i < count; i++) {
			ISolidObject object = (ISolidObject) data.getObject(49, i);
			if (object != null && object.getPlugID() == 1 && object.getPrintCount() > 0) {
				object.setPrintCount(printCount);
				data.getOwner().setModified(true);
			}
		}
	}

	/**
	 * Returns sheets to print: pages divided by pagesPerSheet rounded up, half of that rounded up
	 * (at least 1) in manual duplex, the image count for image printing, and 0 after dispose.
	 * Example: 7 pages two per sheet give 4 sheets, 2 in manual duplex.
	 */
	@Override
	public synchronized int getPageCount() {
		if (disposed) {
			return 0;
		}
		if (printMode != 1) {
			int sheets = pageCount / pagesPerSheet + (pageCount % pagesPerSheet == 0 ? 0 : 1);
			if (printParams.isManualDuplex()) {
				int half = sheets / 2 + (sheets % 2 == 0 ? 0 : 1);
				return half <= 0 ? 1 : half;
			}
			return sheets;
		}
		return pageImages == null ? 0 : pageImages.length;
	}

	/**
	 * Fills info for the sheet at a printer page index: [0] left margin, [1] top margin, [2]
	 * width, [3] height, [4] orientation. Slides put their four margins in [0] to [3] instead. It
	 * returns false past the end, after dispose, or when no page is found.
	 */
	@Override
	public synchronized boolean getPageInfo(int pageIndex, double[] info, int[] templateInfo) {
		if (disposed) {
			return false;
		}
		// -1 marks a padding sheet, and MIN_VALUE an index past the end.
		int index = computeSheetIndex(pageIndex, printParams.getDuplexSide(), 0);
		if (index == Integer.MIN_VALUE) {
			return false;
		}
		if (printMode == 1) {
			if (index >= 0 && pageImages != null && index < pageImages.length) {
				Image image = pageImages[index];
				float width = image.getWidth(null) / DlgUtility.POINT_TO_PIXEL;
				float height = image.getHeight(null) / DlgUtility.POINT_TO_PIXEL;
				// Landscape images are reported with swapped sides and orientation 0, so [2] holds
				// the shorter side.
				int portrait = width <= height ? 1 : 0;
				if (portrait == 0) {
					float temp = width;
					width = height;
					height = temp;
				}
				info[2] = width;
				info[3] = height;
				info[4] = portrait;
				return true;
			}
		} else {
			if (printMode == 2) {
				if (SlideSession.appType == 0) {
					if (SlideSession.slideSize.getWidth() >= SlideSession.slideSize.getHeight()) {
						info[4] = 0.0;
					} else {
						info[4] = 1.0;
					}
				} else if (SlideSession.slideSize.isLandscape()) {
					info[4] = 0.0;
				} else {
					info[4] = 1.0;
				}
				info[0] = SlideSession.slideMargins.getLeft();
				info[1] = SlideSession.slideMargins.getTop();
				info[2] = SlideSession.slideMargins.getRight();
				info[3] = SlideSession.slideMargins.getBottom();
				return true;
			}
			// Document pages take their size and margins from their own section, swapped for
			// landscape; a paper size in the settings replaces the size.
			if (index >= 0 && pageSet != null && index < pageSet.getStoreCount()) {
				PageView page;
				if (modelMode) {
					page = (PageView) ((PrintLayoutView) pageSet).getItemAsPage(index);
				} else {
					page = (PageView) ((PageLayoutView) pageSet).getItemAsPage(index);
				}
				if (page != null) {
					DocumentModel doc = page.getDocument();
					AttrStyleManager styles = (AttrStyleManager) doc.getStyleManager();
					Element element = doc.getSectionAt(page.getStartOffset(doc)).getElement();
					short[] margins = styles.getPageMargins(element);
					short[] size = styles.getPageSize(element);
					float width = styles.getPageWidth(size);
					float height = styles.getPageHeight(size);
					int orientation = styles.getOrientation(margins);
					if (orientation == 0) {
						float temp = width;
						width = height;
						height = temp;
					}
					info[0] = styles.getLeftMargin(margins);
					info[1] = styles.getTopMargin(margins);
					if (printParams.getPaperWidth() != 0.0 && printParams.getPaperHeight() != 0.0) {
						info[2] = printParams.getPaperWidth();
						info[3] = printParams.getPaperHeight();
					} else {
						info[2] = width;
						info[3] = height;
					}
					info[4] = computeOrientation(orientation, (PageView) page);
					// A fit orientation swaps size and margins and flips the orientation: 2 makes
					// the width the larger side, other non-zero values the smaller. Example:
					// 842×595 with value 1 becomes 595×842 and the orientation flips.
					int fitOrientation = printParams.getFitOrientation();
					if (fitOrientation != 0) {
						boolean swap;
						if (fitOrientation == 2) {
							swap = info[2] < info[3];
						} else {
							swap = info[2] > info[3];
						}
						if (swap) {
							double temp = info[3];
							info[3] = info[2];
							info[2] = temp;
							double margin = info[0];
							info[0] = info[1];
							info[1] = margin;
							info[4] = 1.0 - info[4];
						}
					}
					adjustPaperSize(info);
					return true;
				}
			} else if (index == -1) {
				// A padding sheet reports the first page's information and flags extraSheet when
				// duplex copies have an odd sheet count.
				PageView page;
				if (modelMode) {
					page = (PageView) ((PrintLayoutView) pageSet).getItemAsPage(0);
				} else {
					page = (PageView) ((PageLayoutView) pageSet).getItemAsPage(0);
				}
				if (page != null) {
					AttrStyleManager styles = (AttrStyleManager) view.getDocument().getStyleManager();
					long offset = page.getStartOffset(view.getDocument());
					Element element = view.getDocument().getSectionAt(offset).getElement();
					short[] margins = styles.getPageMargins(element);
					short[] size = styles.getPageSize(element);
					float width = styles.getPageWidth(size);
					float height = styles.getPageHeight(size);
					int orientation = styles.getOrientation(margins);
					if (orientation == 0) {
						float temp = width;
						width = height;
						height = temp;
					}
					info[0] = styles.getLeftMargin(margins);
					info[1] = styles.getTopMargin(margins);
					if (printParams.getPaperWidth() != 0.0 && printParams.getPaperHeight() != 0.0) {
						info[2] = printParams.getPaperWidth();
						info[3] = printParams.getPaperHeight();
					} else {
						info[2] = width;
						info[3] = height;
					}
					adjustPaperSize(info);
					info[4] = computeOrientation(orientation, (PageView) page);
					if ((printParams.getDuplex() == 2 || printParams.getDuplex() == 3) && copyCount > 1 && getPageCount() % 2 == 1) {
						extraSheet = true;
					}
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isPrintable() {
		return true;
	}

	/**
	 * Returns the 1-based page number at an order position, or 1 when the order is empty or the
	 * position is past its end.
	 */
	@Override
	public int getPageCountAt(int index) {
		if (index < pageOrder.size() && pageOrder.size() != 0) {
			return pageOrder.get(index);
		}
		return 1;
	}

	@Override
	public boolean getPageInfoAt(int pageIndex, double[] info) {
		return getPageInfo(pageIndex, info, null);
	}

	/**
	 * While a source is active, checkPrintable accepts any printer without checks.
	 */
	@Override
	public void setPageSource(boolean active, PageSource source) {
		this.pageSourceActive = active;
		pageSource = source;
	}

	public void setPrintMode(int printMode) {
		this.printMode = printMode;
	}

	@Override
	public int getPrintMode() {
		return printMode;
	}

	/**
	 * Creates a manager on first use when no job has supplied one.
	 */
	@Override
	public PrintManager getSettings() {
		if (printManager == null) {
			printManager = new emo.file.print.PrintController(view.getMainControl(), 1);
		}
		return printManager;
	}

	@Override
	public PrintSettings getParams() {
		return printParams;
	}

	/**
	 * Prints sheets one by one with a fresh timestamped outputBase for each and returns the names
	 * of those printed. Mode 0 reuses the job already prepared; other modes prepare print type 5
	 * and finish it afterwards, while mode 0 only resets the print status.
	 */
	@Override
	public String[] printFiles(int mode, String prefix) {
		ArrayList list = new ArrayList<>();
		if (mode != 0) {
			targetSheet = null;
			printing = true;
			PrintManager manager = new emo.file.print.PrintController(view.getMainControl(), 1);
			manager.setPrintType(5);
			PrintSettings settings = new PrintSettings();
			if (isDualPage()) {
				settings.setMode((byte) 2);
			}
			preparePrint(manager, settings);
		}
		String printerName = printParams.getPrinterName();
		int paperSource = PrintManager.getPaperSource(printerName, 1, printParams);
		if (UIConstants.OS == 0 && !checkPrintable(view.getMainControl().getFrame(), printerName, paperSource, printParams)) {
			return null;
		}
		int result = 0;
		int page = 0;
		try {
			while (result != 1) {
				// The name is set before each print call, so each sheet gets its own timestamped
				// name.
				outputBase = prefix + System.currentTimeMillis() + "." + PageImages.EXTENSION;
				result = print(null, null, page);
				if (result != 1) {
					list.add(outputBase);
				}
				page++;
			}
		} catch (PrinterException e) {}
		if (result == 1) {
			page--;
			saveAllPages(view.getDocument(), page);
		}
		if (mode == 0 && view.appContext.getPrintStatus() != null) {
			view.appContext.getPrintStatus().setPrinting(false);
		} else {
			finishPrint();
		}
		return (String[]) list.toArray(new String[0]);
	}

	/**
	 * Applies a narrow, moderate or wide preset by capping each section's four margins at the
	 * preset value; margins already smaller stay. Example: preset 54 points, top 72 becomes 54 and
	 * left 40 stays 40. The margins as read and the modified flag are kept for restoreMargins.
	 */
	public void applyMarginMode(PrintSettings settings) {
		if (settings.getMarginMode() != PrintConstants.MARGIN_MODE_NONE) {
			DocumentModel doc = view.getDocument();
			AttrStyleManager styles = (AttrStyleManager) doc.getStyleManager();
			float margin = -1.0F;
			if (settings.getMarginMode() == PrintConstants.MARGIN_MODE_NARROW) {
				margin = DlgUtility.toPoints(PrintConstants.NARROW_MARGIN);
			} else if (settings.getMarginMode() == PrintConstants.MARGIN_MODE_MODERATE) {
				margin = DlgUtility.toPoints(PrintConstants.MODERATE_MARGIN);
			} else if (settings.getMarginMode() == PrintConstants.MARGIN_MODE_WIDE) {
				margin = DlgUtility.toPoints(PrintConstants.WIDE_MARGIN);
			}
			if (margin != -1.0F) {
				// Saved margins from an earlier call are dropped first.
				settings.getExtraProperties().clear();
				savedModified = doc.getDocument().isModified();
				int count = doc.getSectionCountFrom(0L);
				for (int i = 0; i < count; i++) {
					AttributeSet2 attributes = new AttributeSet2();
					Section section = doc.getSection(i);
					short[] margins = styles.getPageMargins(section.getElement());
					// The setters work on a copy, so the array stored under the section is not the
					// one handed to them.
					short[] copy = new short[margins.length];
					System.arraycopy(margins, 0, copy, 0, margins.length);
					settings.getExtraProperties().put(section, margins);
					// setPercent46 carries the capped bottom margin here.
					short[] withTop = styles.setTopMargin(copy, Math.min(margin, styles.getTopMargin(copy)));
					short[] withBottom = styles.setPercent46(withTop, Math.min(margin, styles.getBottomMargin(withTop)));
					short[] withLeft = styles.setLeftMargin(withBottom, Math.min(margin, styles.getLeftMargin(withBottom)));
					styles.putPageMargins(attributes, styles.setRightMargin(withLeft, Math.min(margin, styles.getRightMargin(withLeft))));
					doc.applyAttributes(section.getStart(doc), section.getEnd(doc) - section.getStart(doc), attributes);
				}
			}
		}
	}

	/**
	 * Puts back the margins saved per section by applyMarginMode and the document's modified flag,
	 * then refreshes the view, but only when the manager reports automatic paper.
	 */
	public void restoreMargins() {
		if (printManager.isAutoPaper()) {
			DocumentModel doc = view.getDocument();
			AttrStyleManager styles = (AttrStyleManager) doc.getStyleManager();
			int count = doc.getSectionCountFrom(0L);
			for (int i = 0; i < count; i++) {
				AttributeSet2 attributes = new AttributeSet2();
				Section section = doc.getSection(i);
				styles.getPageMargins(section.getElement());
				styles.putPageMargins(attributes, (short[]) printParams.getExtraProperties().get(section));
				doc.applyAttributes(section.getStart(doc), section.getEnd(doc) - section.getStart(doc), attributes);
			}
			printParams.getExtraProperties().clear();
			view.getDocument().getDocument().setModified(savedModified);
			ViewActions.refresh(view);
		}
	}

	/**
	 * Finds the 1-based page to print as "current". View mode 23 uses the page image at the top of
	 * the visible area (0 becomes 1); modes 1 and 2 hit-test the top centre; modes 0 and 25 look
	 * up the top left or the chart pane's top. A visible caret wins over the page found; without
	 * one the caret's page is used.
	 */
	private int computeVisiblePage(TextEditor editor) {
		if (editor.getViewMode() == 23) {
			int page = PageImages.getPageAt(editor, (int) (editor.getVisibleRect().y / editor.getZoom()));
			return page == 0 ? 1 : page;
		}
		PageView page = null;
		Rectangle visibleRect = editor.getVisibleRect();
		if (editor.getViewMode() != 0 && editor.getViewMode() != 25) {
			if (visibleRect != null && (editor.getViewMode() == 2 || editor.getViewMode() == 1)) {
				float x = visibleRect.x + visibleRect.width / 2;
				float y = (visibleRect.y + editor.getTopInset()) / EditorHelper.getBorderService().getZoom(editor);
				ViewNode root = editor.getEditorUI().getRootView().getFirstChild();
				if (root != null) {
					boolean[] atEnd = new boolean[1];
					atEnd[0] = editor.getCaret().isBack();
					page = LayoutUtils.getPageAt(editor, root.hitTest(x, y, atEnd, false));
				}
			}
		} else {
			float x = 0.0F;
			float y = 0.0F;
			float zoom = EditorHelper.getBorderService().getZoom(editor);
			if (visibleRect != null && editor.getViewMode() == 0) {
				x = visibleRect.x / zoom;
				y = (visibleRect.y + editor.getTopInset()) / zoom;
			} else if (editor.getViewMode() == 25) {
				int top = ViewActions.getChartPane(editor, false).getContent().getBounds().getTop();
				x = 0.0F;
				y = (top + editor.getTopInset()) / zoom;
			}
			page = LayoutUtils.findPage(editor, x, y, false);
		}
		Caret caret = editor.getCaret();
		if (caret != null && visibleRect != null) {
			Point point = caret.getLocation();
			if (visibleRect.contains(point.x, point.y)) {
				return findPageIndex(caret.getPosition(), caret.isAtLineEnd()) + 1;
			}
		}
		if (page != null) {
			return page.getPageNumber() + 1;
		}
		return findPageIndex(caret.getPosition(), caret.isAtLineEnd()) + 1;
	}

	/**
	 * Marks the controller disposed and releases the print layout, the font context and all job
	 * references; later paging calls return their empty values.
	 */
	@Override
	public synchronized void dispose() {
		disposed = true;
		view = null;
		if (pageSet != null) {
			((PageLayoutView) pageSet).release();
			pageSet = null;
		}
		if (fontContext != null) {
			fontContext.dispose();
		}
		fontContext = null;
		printManager = null;
		printParams = null;
		pageOrder = null;
		outputBase = null;
		outputSuffix = null;
		if (outputImages != null) {
			outputImages.clear();
			outputImages = null;
		}
		paperSizeTable = null;
		lastPage = null;
	}

	public PageSet getPageSet() {
		return pageSet;
	}

	/**
	 * Read by endDocumentPrint to refresh the editor after a copy-based print.
	 */
	@Override
	public boolean isSuppressed() {
		return suppressed;
	}

	@Override
	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	/**
	 * Recorded page views, parallel to the orientation and size vectors; the clear methods empty
	 * them one by one, so all four are cleared together to keep entries aligned.
	 */
	public Vector getPrintables() {
		return printables;
	}

	public void clearPrintables() {
		if (printables != null) {
			printables.clear();
		}
	}

	public Vector getOrientations() {
		return orientations;
	}

	public void clearOrientations() {
		if (orientations != null) {
			orientations.clear();
		}
	}

	public void clearPaperWidths() {
		if (paperWidths != null) {
			paperWidths.clear();
		}
	}

	public void clearPaperHeights() {
		if (paperHeights != null) {
			paperHeights.clear();
		}
	}

	public int getPagesPerSheet() {
		return pagesPerSheet;
	}

	public int getLayoutMode() {
		return layoutMode;
	}

	public TextEditor getView() {
		return view;
	}

	public IntList getPageOrder() {
		return pageOrder;
	}

	/**
	 * Fits the page onto an A4-sized sheet and centres it; the margin is 0 or 5 for portrait and 2
	 * or 10 for landscape, the larger when the page differs from the paper, and landscape is
	 * shifted by half the extra margin. Example with a 595×842 sheet and a 612×792 page at margin
	 * 0: scale 0.972, x 0, y 36.
	 */
	private void scaleLetterPage(Graphics2D g2, float pageWidth, float pageHeight, int orientation, boolean before) {
		boolean resized = Math.abs(pageWidth - paperWidth) > 0.01 || Math.abs(pageHeight - paperHeight) > 0.01;
		double sheetWidth;
		double sheetHeight;
		double margin;
		double shift;
		// the page is fitted on an A4 sheet
		if (orientation == 1) {
			sheetWidth = emo.file.print.Precision.toDeviceHeight(21.0);
			sheetHeight = emo.file.print.Precision.toDeviceHeight(29.7);
			margin = resized ? 5 : 0;
			shift = 0.0;
		} else {
			sheetWidth = emo.file.print.Precision.toDeviceHeight(29.7);
			sheetHeight = emo.file.print.Precision.toDeviceHeight(21.0);
			margin = resized ? 10 : 2;
			shift = (margin - 2.0) / 2.0;
		}
		double scale = Math.min((sheetWidth - margin) / pageWidth, (sheetHeight - margin) / pageHeight);
		double x = (sheetWidth - pageWidth * scale - margin) / 2.0;
		double y = (sheetHeight - pageHeight * scale - margin) / 2.0 + shift;
		// The before call translates and then scales.
		if (before) {
			g2.translate(x, y);
			g2.scale(scale, scale);
		} else {
			g2.scale(-scale, -scale);
			g2.translate(-x, -y);
		}
	}

	/**
	 * On OS 0, page information for a Letter-named paper is replaced by the A4 size of 21×29.7 cm.
	 */
	private void adjustPaperSize(double[] info) {
		if (UIConstants.OS == 0) {
			String paperName = emo.file.print.PageSetup.findPaperNameBySize(info[2], info[3]);
			if (paperName != null && (paperName.startsWith("Letter") || paperName.startsWith("\u4fe1\u7eb8"))) {
				info[2] = emo.file.print.Precision.toDeviceHeight(21.0);
				info[3] = emo.file.print.Precision.toDeviceHeight(29.7);
			}
		}
	}

	/**
	 * Adds the document's free-standing objects that carry data to the print layout.
	 */
	public void addSolidObjects(DocumentModel doc, PrintLayoutView layoutView) {
		ObjectContent[] contents = SolidObjectCollector.collect(doc);
		if (contents != null) {
			int length = contents.length;
			for (int i = 0; i < length; i++) {
				if (contents[i] != null && contents[i].getSolidObject() != null
						&& contents[i].getSolidObject().getDataByPointer() != null) {
					layoutView.addObject(contents[i].getSolidObject());
				}
			}
		}
	}

	/**
	 * Sets the fallback sheet size; printPage recomputes both fields for each sheet it prints in
	 * the document and image modes.
	 */
	public void setPaperWidth(double width) {
		paperWidth = width;
	}

	public void setPaperHeight(double height) {
		paperHeight = height;
	}
}
