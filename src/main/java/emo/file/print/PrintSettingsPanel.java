/*
 * Builds a print settings panel for the active spreadsheet document: menu buttons for printer,
 * color, duplex, collate, orientation, paper size, margins, layout and scaling sit beside a live
 * page preview with page navigation and zoom. initialize runs a fixed chain that reads the printer
 * list and settings, builds each menu's item array, creates the preview and then wires listeners,
 * so later steps rely on fields set by earlier ones. actionPerformed dispatches on the event
 * source, writes choices into pageSetup or printSettings, and most page changes then call
 * refreshPreview to lay the pages out again. startPrint validates copies and page range before
 * handing printSettings to printerOptions. totalPages, suppressPageEvent and duplexSupported are
 * static, so every instance shares them.
 */
package emo.file.print;

import game.commonkit.DlgUtility;
import game.commonkit.Binder;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageInfo;
import emo.doors.Document2;
import emo.ebeans.EArrowButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.ELabel;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuItemData;
import emo.ebeans.taskpane.ETPLabel;
import emo.enative.ENativeMethods;
import emo.interfaces.spreadsheet.SheetModel;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.net.onlinediscussion.RecsWindow;
import emo.system.AppContext2;
import emo.system.DocumentFrame;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import emo.system.ZoomSlider;

import g.a1.labels.print.PrintLabels;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.drawing.style.ShapeStyle;
import app.doc.util.ButtonMenuAction;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.docprops.ExportHost;
import g.a9.view.DocumentPanel;
import app.editor.input.RulerView;
import app.editor.input.SelectionUtil;
import app.text.layout3.PageLayoutView;
import g.editor.panes.scroll.ScrollContainer;
import document.format.PaperSizes;
import app.chart.interaction.SheetShapeModel;
import app.print.sheet.SheetLayout;
import app.menu.PageSetupCommand;
import app.sheet.border.CellFormatDialog;
import app.sheet.border.PrintJobUtil;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import g.text.model.core.TextRange;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.widget.ArrowTextField;
import ui.LayoutMetrics;
import app.dialog.geometry.WindowMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as the listener for nearly every control it creates, so each handler method
 * starts by comparing the event source against fields; adding a control means adding both its
 * registration in addListeners and a matching branch in the handler.
 */
public class PrintSettingsPanel extends EPanel implements ActionListener,
		MouseListener, MouseMotionListener, FocusListener, ChangeListener,
		TextEventListener, KeyListener {
	protected AppContext2 app;
	private TextEditor document;
	private Document2 docContext;
	protected DocumentPanel previewDoc;
	protected Component parentComponent;
	/**
	 * Controller that receives the chosen printer, hands out the PrintSettings used here through
	 * getSettingsFor, and runs the job in startPrint.
	 */
	protected PrintController printerOptions;
	/**
	 * Page setup of the sheet in printState; selectPage swaps it when the preview moves to a page
	 * of another sheet, so a copy held across navigation can go stale.
	 */
	protected PageSetup pageSetup;
	protected SpreadsheetView printSession;
	/**
	 * Sheet that currently drives the buttons; it starts as the active sheet and is replaced by
	 * selectPage.
	 */
	private SheetModel2 printState;
	/**
	 * Page setup dialog bound at first to every selected sheet; selectPage rebuilds it for the
	 * single sheet under the current preview page.
	 */
	private CellFormatDialog pageRange;
	/**
	 * The constructor's pageLen argument, later passed to getSettingsFor and to parsePageRanges.
	 */
	private int initialPage;
	protected int width;
	protected int height;
	protected PrintSettings printSettings;
	/**
	 * Flat array from the native call on OS 0, read in groups of three per printer: slot 0 goes
	 * into printerPaths, slot 1 is the name matched against printerList, and slot 2 is the icon
	 * source.
	 */
	protected String[] printerNames;
	private boolean printerChosen;
	private String currentPrinter = "";
	private String selectedPrinter = "";
	private String selectedPrinterPath = "";
	/**
	 * Sorted printer names; printerPaths, printerIcons and printerItems are filled so that index i
	 * in each refers to printerList[i].
	 */
	private String[] printerList;
	private boolean reserved;
	private Vector pageRanges;
	private int printerCount;
	/**
	 * Same array object as printerList once initPrinter or buildMenus assigns it; with no printer
	 * it holds one placeholder entry.
	 */
	private String[] printerNameList;
	private String[] printerPaths;
	private boolean duplexEnabled;
	private String[] paperSizeNames;
	/**
	 * Width and height for each entry of paperSizeNames, in the same order; loadPaperSizes keeps
	 * both arrays the same length.
	 */
	private double[][] paperSizeValues;
	protected int defaultCopies = 2;
	/**
	 * Page count of the preview document; static, so all instances read and write one shared
	 * value, and zero means there are no preview pages.
	 */
	protected static int totalPages;
	/**
	 * Static result of the last loadDuplexInfo call: true when the native duplex query for the
	 * selected printer returned a positive mode.
	 */
	private static boolean duplexSupported = true;
	/**
	 * One-based duplex type: index dt in duplexLabels corresponds to mode dt + 1, and several
	 * paths clamp it to at least 1.
	 */
	private int duplexMode;
	private boolean duplexFlag;
	private boolean copiesEnabled;
	/**
	 * Set when any sheet is a chart sheet or holds a chart; the color menu then disables its third
	 * entry, the mode that setColorMode turns into black and white.
	 */
	boolean hasMultiDuplex;
	String[] extraLabels;
	/**
	 * Last page the navigation moved to; used as the fallback whenever the page number field holds
	 * invalid text.
	 */
	private int currentPageNo;
	public boolean pageChanged;
	protected boolean hasPrinter;
	/** The widget the host dialog focuses first. */
	public Component defaultFocus;
	protected boolean isPreviewMode;
	/**
	 * Native settings blobs keyed by printer name, stored in printSettings so they outlive this
	 * panel's reads.
	 */
	private Hashtable propertiesCache;
	/**
	 * Four attribute slots for one printer, filled from getPrinterAttributes or the caches; slot 3
	 * is the status string shown on printer items.
	 */
	private String[] printerStatus;
	/**
	 * Records which printers were already queried; nameCache, portCache, commentCache and
	 * statusCache hold slots 0, 1, 2 and 3 of printerStatus under the same printer name.
	 */
	private Hashtable modelCache;
	private Hashtable nameCache;
	private Hashtable portCache;
	private Hashtable commentCache;
	private Hashtable statusCache;
	protected EPanel previewPanel;
	protected JButton printButton;
	protected EPanel settingsPanel;
	protected EPanel previewArea;
	protected ZoomSlider zoomSlider;
	protected ELabel titleLabel;
	protected MenuButton printerButton;
	protected MenuItemEntry[] printerItems;
	private EMenuItem printToFileItem;
	protected ETPLabel propertiesLabel;
	protected ELabel copiesLabel;
	protected ArrowTextField copiesField;
	protected ELabel colorLabel;
	protected MenuButton colorButton;
	protected MenuItemEntry[] colorItems;
	protected ELabel pageRangeLabel;
	protected ETextField pageRangeField;
	protected DocumentModel documentModel;
	protected MenuButton duplexButton;
	private MenuItemEntry[] duplexItems;
	protected MenuButton collateButton;
	private MenuItemEntry[] collateItems;
	protected MenuButton orientationButton;
	protected MenuItemEntry[] orientationItems;
	protected MenuButton paperSizeButton;
	private MenuItemEntry[] paperSizeItems;
	private EMenuItem otherPaperItem;
	protected MenuButton marginButton;
	protected MenuItemEntry[] marginItems;
	private EMenuItem customMarginItem;
	protected MenuButton layoutButton;
	protected MenuItemEntry[] layoutItems;
	private EMenuItem customLayoutItem;
	protected MenuButton scaleButton;
	protected MenuItemEntry[] scaleItems;
	protected EMenu fitToPaperMenu;
	private MenuItemEntry[] fitToPaperItems;
	protected ETPLabel pageSetupLabel;
	protected EPanel canvasPanel;
	protected EArrowButton prevPageButton;
	protected ETextField pageNumberField;
	/**
	 * Arms textChanged: while true, a positive number typed into pageNumberField makes textChanged
	 * call selectPage, which clears the flag again. Navigation code raises it before moving the
	 * page.
	 */
	protected static boolean suppressPageEvent = false;
	protected EArrowButton nextPageButton;
	protected EMenuItem gridToggleItem;
	protected EMenuItem viewToggleItem;
	protected ELabel pageCountLabel;
	private ImageIcon[] marginIcons;
	private Icon[] printerIcons;
	private String[] printerModels;
	private ImageIcon checkedIcon;
	private ImageIcon uncheckedIcon;
	private String[] duplexLabels;
	private String[] duplexValues;
	/**
	 * Result of building the preview: a DocumentPanel when pages exist, otherwise a String used as
	 * a key into the errorFile resource bundle, or null.
	 */
	Object pageResult;
	protected ELabel errorLabel;
	/**
	 * Display mode from CellFormatDialog.resolveDisplayMode, with -1 replaced by 4, the index of
	 * the optional last layout entry.
	 */
	private int layoutIndex;
	protected Vector printerVec;
	protected Vector colorVec;
	protected Vector duplexVec;
	protected Vector collateVec;
	protected Vector orientationVec;
	protected Vector paperSizeVec;
	protected Vector marginVec;
	protected Vector layoutVec;
	protected Vector scaleVec;
	/**
	 * Preview canvas size derived from the panel size; setPanelWidth and setPanelHeight recompute
	 * it with the constructor's formulas.
	 */
	protected int previewWidth;
	protected int previewHeight;
	/**
	 * Current page size put in portrait order (the sides are swapped for a landscape page), shown
	 * by the custom paper entry.
	 */
	private double customWidth;
	private double customHeight;
	/**
	 * Index of the paper item last chosen; findPaperSizeIndex tests it first so that when two
	 * entries share the same dimensions the chosen one stays selected.
	 */
	private int selectedPaperIndex;

	/**
	 * Sizes are fixed before initialize runs because buildPreviewPanel reads previewWidth and
	 * previewHeight in the embedded layout. For example, with width 1000, a sidebar of 300, an
	 * icon size of 32 and a right inset of 20, previewWidth is 648.
	 */
	public PrintSettingsPanel(AppContext2 app, PrintController printerOptions, int pageLen, Component parent, int width, int height) {
		this.width = width;
		this.height = height;
		this.previewWidth = width - (WindowMetrics.sidebarWidth + LayoutMetrics.printerIconSize) - LayoutMetrics.rightInset;
		// The height loses the header, the footer and five row gaps: with height 700, header 60,
		// footer 40 and a gap of 8 it is 560.
		this.previewHeight = height - WindowMetrics.headerHeight - WindowMetrics.footerHeight - WindowMetrics.rowGap * 5;
		
		this.initialize(app, printerOptions, pageLen, parent);
		// Chosen after initialize because hasPrinter is only known once initSettings has run;
		// without any printer the page range field takes first focus instead of the print button.
		this.defaultFocus = this.hasPrinter ? this.printButton : this.pageRangeField;
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// Only in the embedded layout (backstage mode, no open dialog, not preview mode) is the
		// view mode re-applied after a look-and-feel update; the document test keeps it from
		// running before createPreview has set an editor.
		if(this.document != null && this.app.backstageMode && this.app.dialogDepth <= 0 && !this.isPreviewMode) {
			if(RulerView.verbose) {
				// Mode 1 when RulerView.verbose is set and mode 2 otherwise, the same rule
				// refreshPreview and buildPreviewPanel apply.
				this.document.getViewControl().setViewMode(this.document, 1);
			} else {
				this.document.getViewControl().setViewMode(this.document, 2);
			}

			LayoutNode tle = this.document.getLayout().getRootView().getFirstChild();
			// A first child of type 10 is a PageLayoutView; its renderFlag is cleared and it is
			// refreshed, as buildPreviewPanel does after zooming.
			if(tle.getType() == 10) {
				((PageLayoutView)tle).getRenderState().renderFlag = false;
				((PageLayoutView)tle).refresh();
			}
		}
	}

	/**
	 * Runs from the constructor, and the call order matters: loadIcons fills printerList and
	 * printerPaths, initSettings derives hasPrinter and creates the caches, initPrinter resolves
	 * the printer and its duplex labels, buildMenus needs the paper sizes, and the preview must
	 * exist before listeners and page navigation are set up.
	 */
	protected void initialize(AppContext2 app, PrintController printerOptions, int sheetPlace, Component parentComponent) {
		this.app = app;
		this.setBackground(new Color(241, 241, 241));
		this.printerOptions = printerOptions;
		this.initialPage = sheetPlace;
		this.parentComponent = parentComponent;
		this.docContext = app.getWorkspace().activeDocument;
		this.printSession = this.docContext.getActiveSheet();
		this.printState = this.printSession.getActiveSheet();
		this.pageSetup = this.printState.getPageSetup();
		// Resets PrintController's static printing flag before any preview is built.
		PrintController.setPrinting(false);
		this.pageRange = new CellFormatDialog(this.printSession, this.printSession.getSelectedSheetIds());
		// Print mode 1 turns on preview mode, which excludes the embedded layout everywhere the
		// class tests backstageMode, dialogDepth and this flag together.
		this.isPreviewMode = app.getOptions().getPrintMode() == 1;
		if(app.backstageMode && app.dialogDepth <= 0 && !this.isPreviewMode) {
			this.setBorder(null);
		} else {
			this.setBorder(new LineBorder(PaintGraphics.tabScheme));
		}

		// Stops at the first sheet that is a chart sheet or contains a chart; a null or empty
		// sheet array leaves hasMultiDuplex false.
		SheetModel2[] states = this.printSession.getSheets();
		if(states != null) {
			int stateCount = states.length;
			if(stateCount > 0) {
				for(int currentSheet = 0; currentSheet < stateCount; ++currentSheet) {
					SheetModel2 currentState = states[currentSheet];
					SheetShapeModel shapeModel = (SheetShapeModel)currentState.getShapeModel();
					if(currentState.isChartSheet() || shapeModel.hasChart()) {
						this.hasMultiDuplex = true;
						break;
					}
				}
			}
		}

		this.loadIcons();
		this.initSettings();
		this.initPrinter();
		this.loadPaperSizes();
		this.initHeader();
		this.initFooter();
		this.buildMenus();
		this.initSettingsPanel();
		this.initPreviewPanel();
		this.createPreviewControls();
		this.createPreview();
		// The embedded layout is laid out at once, before listeners and page navigation are set
		// up.
		if(app.backstageMode && app.dialogDepth <= 0 && !this.isPreviewMode) {
			this.doLayout();
		}

		// addListeners touches every control, including those the overridable init hooks create,
		// so it runs only after the preview is built.
		this.addListeners();
		this.initPageNavigation();
		this.initDuplex();
		this.initSelections();
		this.initCopies();
		// Only the standalone preview gives the print button the extra key handler.
		if(this.isPreviewMode) {
			this.printButton.addKeyListener(new PrintButtonKeyHandler(this));
		}

		this.setOpaque(true);
	}

	/**
	 * Empty hooks that initialize calls between loadPaperSizes and buildMenus; an override can add
	 * header and footer controls.
	 */
	protected void initHeader() {
	}

	protected void initFooter() {
	}

	/**
	 * Builds the subclass's own controls. initialize does not call it; PageSetupPanel and
	 * PrintPreviewPanel override it.
	 */
	protected void initComponents() {
	}

	/**
	 * Scales each margin icon with hint 4 (Image.SCALE_SMOOTH) to marginIconSize. The printer list
	 * and its icons are read only while printerIcons or printerPaths is still null, and the
	 * reading is split by platform: OS 0 uses the native triples and OS 1 a cached path list.
	 */
	private void loadIcons() {
		int count = PrintLabels.marginNames.length;
		this.marginIcons = new ImageIcon[count];
		Image[] scaledIcons = new Image[count];

		for(int i = 0; i < count; ++i) {
			this.marginIcons[i] = ImageLoader.getCachedIcon(PrintLabels.marginIconIds[i], true);
			scaledIcons[i] = this.marginIcons[i].getImage().getScaledInstance(WindowMetrics.marginIconSize, WindowMetrics.marginIconSize, 4);
			this.marginIcons[i] = new ImageIcon(scaledIcons[i]);
		}

		this.checkedIcon = ImageLoader.getIcon(6551);
		this.uncheckedIcon = ImageLoader.getIcon(6524);
		Image uncheckedImage = this.uncheckedIcon.getImage().getScaledInstance(LayoutMetrics.smallIconSize, LayoutMetrics.smallIconSize, 4);
		this.uncheckedIcon = new ImageIcon(uncheckedImage);
		if(this.printerIcons == null || this.printerPaths == null) {
			// Sorted once here, and every array indexed by printer follows this sorted order.
			this.printerList = PrintController.getPrinterNames(false);
			this.printerList = PrintConstants2.sortStrings(this.printerList, false, false);
			if(UIConstants.OS == 0 && this.printerList != null) {
				this.printerNames = ENativeMethods.getPrinterNameAndIconPath();
				int temp = 0;
				if(this.printerNames != null) {
					// Three strings per printer, so integer division gives the printer count; a
					// null native result gives zero-length arrays.
					temp = this.printerNames.length / 3;
				}

				ImageInfo imageinfo = CachedImageLoader.getService();
				this.printerIcons = new ImageIcon[temp];
				this.printerPaths = new String[temp];
				this.printerModels = new String[temp];

				for(int i = 0; i < temp; ++i) {
					this.printerModels[i] = this.printerNames[i * 3 + 1];
				}

				// For each sorted printer i, finds the native triple j with the same name and
				// copies its path and icon into slot i. If the native order is B, A and the sorted
				// list is A, B, slot 0 takes triple 1.
				for(int i = 0; i < temp; ++i) {
					for(int j = 0; j < temp; ++j) {
						if(this.printerModels[j].equals(this.printerList[i])) {
							this.printerPaths[i] = this.printerNames[j * 3];
							// The icon is decoded at printerIconSize square from the third string
							// of the matched triple.
							BufferedImage image = imageinfo.loadImage(this.printerNames[3 * j + 2], LayoutMetrics.printerIconSize, LayoutMetrics.printerIconSize, 0, null);
							this.printerIcons[i] = new ImageIcon(image);
						}
					}
				}
				return;
			}

			if(UIConstants.OS == 1 && this.printerList != null) {
				// On OS 1 the paths come from PrintController's cached list, and each path's icon
				// only shows whether it equals the default printer.
				this.printerPaths = PrintController.getCachedPrinterList();
				int count1 = 0;
				if(this.printerPaths != null) {
					count1 = this.printerPaths.length;
				}

				this.printerIcons = new ImageIcon[count1];
				String defaultPrinter = PrintController.getDefaultPrinter();

				for(int i = 0; i < count1; ++i) {
					if(this.printerPaths[i].equals(defaultPrinter)) {
						this.printerIcons[i] = ImageLoader.getIcon(6653);
					} else {
						this.printerIcons[i] = ImageLoader.getIcon(6652);
					}
				}
				return;
			}
		}
	}

	/**
	 * Without a preview document the page is 0, and since createPreview then leaves totalPages at
	 * 0 as well, the block below does nothing.
	 */
	protected void initPageNavigation() {
		String pageIndex = this.document == null ? "0" : Integer.toString(this.pageSetup.getCurrentPage());
		this.currentPageNo = Integer.parseInt(pageIndex);
		if(totalPages > 0) {
			// Raised before setText so the text change can reach selectPage for this page and
			// refresh the buttons for its sheet.
			suppressPageEvent = true;
			this.pageNumberField.setText(pageIndex);
			// Page 1 has no previous page, and a single-page preview has no next page either.
			if(Integer.parseInt(this.pageNumberField.getText()) == 1 || totalPages == 0) {
				this.prevPageButton.setEnabled(false);
			}

			if(totalPages == 1 || totalPages == 0) {
				this.nextPageButton.setEnabled(false);
			}

			// The label embeds the shared page count; refreshPreview, updatePageCount and
			// setTotalPages rewrite it the same way.
			this.pageCountLabel.setText("\u5171 " + totalPages + " \u9875");
		}

	}

	protected void refreshLayout() {
	}

	protected void onPreviewAttached(boolean changed) {
	}

	/**
	 * Must run after loadIcons, which fills printerList; it also creates the caches and the
	 * printerStatus array that initPrinter and buildMenus fill.
	 */
	private void initSettings() {
		this.hasPrinter = this.printerList != null && this.printerList.length > 0;
		this.printSettings = this.printerOptions.getSettingsFor(this.initialPage);
		this.printSettings.setShowProgress(this.hasPrinter);
		this.printSettings.setEndPage(1);
		String defaultPrinter = PrintController.getDefaultPrinter();
		// When printers exist and the system default name does not start with the app's current
		// printer, the settings and the controller are flagged as having a changed printer.
		if(this.hasPrinter && !defaultPrinter.startsWith(this.app.getCurrentPrinter())) {
			this.printSettings.setPrinterChanged(true);
			this.printerOptions.setPrintStarted(true);
		}

		// A non-empty current printer on the app overrides the printer stored in the settings.
		if(this.app.getCurrentPrinter() != "") {
			this.printSettings.setPrinterName(this.app.getCurrentPrinter());
			this.printerOptions.setPrinter(this.app.getCurrentPrinter());
		}

		this.printerChosen = this.printSettings.isPrinterChosen();
		this.selectedPrinter = this.printSettings.getPrinterName();
		this.copiesEnabled = this.printSettings.isCopiesEnabled();
		this.modelCache = new Hashtable();
		this.printerStatus = new String[4];
		this.nameCache = new Hashtable();
		this.portCache = new Hashtable();
		this.commentCache = new Hashtable();
		this.statusCache = new Hashtable();
		// A missing scale mode becomes the literal that also marks the no-scaling entry of the
		// fit-to-paper menu.
		if(this.printSettings.getScaleMode() == null) {
			this.printSettings.setScaleMode("\u65e0\u7f29\u653e");
		}

	}

	/**
	 * Syncs each menu button's face with the state loaded earlier, so it runs late in initialize,
	 * after the buttons and item arrays exist.
	 */
	private void initSelections() {
		if(this.hasPrinter) {
			String status = "";

			// Finds the selected printer's sorted index and shows its path, icon and cached
			// status; if no name matches, the subtitle stays an empty string.
			for(int i = 0; i < this.printerIcons.length; ++i) {
				if(this.selectedPrinter.equals(this.printerList[i])) {
					this.setButtonText(this.printerPaths[i], this.printerButton, 170, 1);
					this.printerButton.setItemIcon(this.printerIcons[i]);
					status = (String)this.statusCache.get(this.printerPaths[i]);
				}
			}

			this.printerButton.setSubtitle(status);
		} else if(!this.hasPrinter) {
			this.setButtonText(this.printerNameList[0], this.printerButton, 170, 1);
			this.printerButton.setSubtitle(null);
			this.printerButton.setItemIcon(ImageLoader.getIcon(6652));
		}

		this.updateMarginButton();
		this.updateLayoutButton();
		this.updateCollateButton();
		this.updateScaleButton();
		// The grid toggle mirrors the grid flag of the preview document's ruler.
		if(this.document != null) {
			RulerView ruler = (RulerView)EditorHelper.getParentLayout(this.document);
			if(ruler.isGridShown()) {
				this.gridToggleItem.setSelected(true);
			} else {
				this.gridToggleItem.setSelected(false);
			}
		}

	}

	/**
	 * Each menu is built only while its Vector is null, so a second call rebuilds just the menus
	 * whose Vectors were cleared; the printer handler relies on this to renew the duplex, paper
	 * and scale items for a new printer.
	 */
	protected void buildMenus() {
		if(this.printerVec == null) {
			this.printerVec = new Vector();
			if(this.hasPrinter) {
				this.printerCount = this.printerList.length;
				this.printerNameList = new String[this.printerCount];
				this.printerNameList = this.printerList;
				// Sized by printerPaths, the array that loadIcons aligned with the sorted
				// printerList.
				this.printerItems = new MenuItemEntry[this.printerPaths.length];
				if(UIConstants.OS == 0) {
					PrintConstants2.refreshDefaultPrinter();

					for(int i = 0; i < this.printerNameList.length; ++i) {
						// Native attributes are fetched once per printer name and cached; later
						// passes copy the cached name and status into printerStatus instead.
						if(this.modelCache.get(this.printerNameList[i]) == null) {
							this.printerStatus = PrintConstants2.getPrinterAttributes(this.printerNameList[i]);
							this.modelCache.put(this.printerNameList[i], this.printerStatus);
							this.nameCache.put(this.printerNameList[i], this.printerStatus[0]);
							this.statusCache.put(this.printerNameList[i], this.printerStatus[3]);
						} else {
							this.printerStatus[0] = (String)this.nameCache.get(this.printerNameList[i]);
							this.printerStatus[3] = (String)this.statusCache.get(this.printerNameList[i]);
						}

						// The fifth argument is the item's description, which the printer handler
						// later shows as the button subtitle; the title comes from setItemText so
						// long paths are shortened.
						this.printerItems[i] = new MenuItemEntry(null, null, 0, null, this.printerStatus[3]);
						this.setItemText(this.printerPaths[i], this.printerItems[i], 180, 1);
						this.printerItems[i].setItemIcon(this.printerIcons[i]);
						if(this.selectedPrinter.equals(this.printerList[i])) {
							this.printerItems[i].setSelected(true);
						} else {
							this.printerItems[i].setSelected(false);
						}

						this.printerItems[i].addActionListener(this);
						this.printerItems[i].addMouseListener(this);
						this.printerItems[i].addMouseMotionListener(this);
						this.printerVec.add(this.printerItems[i]);
					}
				} else {
					for(int i = 0; i < this.printerNameList.length; ++i) {
						// Native status codes 3, 4 and 5 map to three fixed strings; any other
						// code, including 0 from a null result, maps to the fourth.
						String[] state = ENativeMethods.getPrinterStatusInfo(this.printerNameList[i].trim());
						int nStatus = state != null ? Integer.parseInt(state[0]) : 0;
						this.printerStatus[0] = state != null ? state[1] : null;
						switch(nStatus) {
						case 3:
							this.printerStatus[3] = "\u7a7a\u95f2";
							break;
						case 4:
							this.printerStatus[3] = "\u6b63\u5fd9";
							break;
						case 5:
							this.printerStatus[3] = "\u6682\u505c";
							break;
						default:
							this.printerStatus[3] = "\u672a\u77e5";
						}

						this.printerItems[i] = new MenuItemEntry(null, null, 0, this.printerPaths[i], this.printerStatus[3]);
						this.setItemText(this.printerPaths[i], this.printerItems[i], 180, 1);
						this.printerItems[i].setItemIcon(this.printerIcons[i]);
						this.printerItems[i].addActionListener(this);
						this.printerItems[i].addMouseListener(this);
						this.printerItems[i].addMouseMotionListener(this);
						this.printerVec.add(this.printerItems[i]);
					}
				}
			} else {
				this.printerNameList = new String[1];
				this.printerNameList[0] = "\u672a\u5b89\u88c5\u6253\u5370\u673a";
				this.printerItems = new MenuItemEntry[this.printerNameList.length];
				this.printerItems[0] = new MenuItemEntry(null, ImageLoader.getIcon(6652), 1, this.printerNameList[0], null);
				this.printerItems[0].setSelected(true);
				this.printerVec.add(this.printerItems[0]);
			}

			// Print-to-file is appended after the printers and disabled when no printer exists.
			this.printToFileItem = EMenuItem.create("\u6253\u5370\u5230\u6587\u4ef6", null, 0, 1073741824);
			this.printToFileItem.setPreferredSize(new Dimension(WindowMetrics.menuItemWidth, WindowMetrics.menuItemHeight));
			this.printToFileItem.addActionListener(this);
			this.printToFileItem.setEnabled(true);
			this.printerVec.add(this.printToFileItem);
			if(!this.hasPrinter) {
				this.printToFileItem.setEnabled(false);
			}
		}

		int colorCount = PrintLabels.colorNames.length;
		if(this.colorVec == null) {
			this.colorVec = new Vector();
			this.colorItems = new MenuItemEntry[colorCount];

			// Index k follows PrintLabels.colorNames and the case numbers of setColorMode, so item
			// 2 is the black-and-white mode.
			for(int k = 0; k < this.colorItems.length; ++k) {
				if(this.printSettings.getColorSupport() == 0) {
					this.colorItems[k] = new MenuItemEntry(null, ImageLoader.getIcon(PrintLabels.colorIconIds[k]), 0, PrintLabels.colorNames[k], PrintLabels.colorHints[k]);
				}

				this.colorItems[k].addActionListener(this);
				this.colorVec.add(this.colorItems[k]);
			}
		}

		if(this.duplexVec == null) {
			this.duplexVec = new Vector();
			// With a printer, loadDuplexInfo picks the full duplex labels or the simplex labels by
			// the printer's support; without one the full list is used.
			if(this.hasPrinter) {
				this.loadDuplexInfo(this.selectedPrinter.trim());
			} else {
				this.setDuplexLabels(PrintLabels.duplexNames);
				this.setDuplexValues(PrintLabels.duplexHints);
			}

			this.duplexItems = new MenuItemEntry[this.duplexLabels.length];

			for(int i = 0; i < this.duplexLabels.length; ++i) {
				this.duplexItems[i] = new MenuItemEntry(null, null, 0, this.duplexLabels[i], this.duplexValues[i]);

				// Icons are matched by title against duplexNames, so labels from the simplex set
				// that do not appear there get no icon.
				for(int labelCount = 0; labelCount < PrintLabels.duplexNames.length; ++labelCount) {
					if(PrintLabels.duplexNames[labelCount].equals(this.duplexItems[i].getTitle())) {
						this.duplexItems[i].setItemIcon(ImageLoader.getIcon(PrintLabels.duplexIconIds[labelCount]));
					}
				}

				this.duplexItems[i].addActionListener(this);
				this.duplexVec.add(this.duplexItems[i]);
			}
		}

		if(this.collateVec == null) {
			this.collateVec = new Vector();
			this.collateItems = new MenuItemEntry[PrintLabels.collateNames.length];

			for(int i = 0; i < this.collateItems.length; ++i) {
				this.collateItems[i] = new MenuItemEntry(null, ImageLoader.getIcon(6630 + i), 0, PrintLabels.collateNames[i], PrintLabels.collateHints[i]);
				this.collateItems[i].addActionListener(this);
				this.collateVec.add(this.collateItems[i]);
			}
		}

		if(this.orientationVec == null) {
			this.orientationVec = new Vector();
			this.orientationItems = new MenuItemEntry[PrintLabels.orientationNames.length];

			for(int i = 0; i < this.orientationItems.length; ++i) {
				this.orientationItems[i] = new MenuItemEntry(null, ImageLoader.getIcon(PrintLabels.orientationIconIds[i]), 1, PrintLabels.orientationNames[i], null);
				this.orientationItems[i].setPreferredSize(new Dimension(WindowMetrics.orientationItemWidth, WindowMetrics.orientationItemHeight));
				this.orientationItems[i].addActionListener(this);
				this.orientationVec.add(this.orientationItems[i]);
			}
		}

		if(this.paperSizeVec == null) {
			this.paperSizeVec = new Vector();
			this.loadPaperSizes();
			// One more slot than paper names: the last item is the custom size entry, found
			// everywhere by the index paperSizeNames.length.
			this.paperSizeItems = new MenuItemEntry[this.paperSizeNames.length + 1];

			for(int i = 0; i < this.paperSizeItems.length; ++i) {
				if(i == this.paperSizeNames.length) {
					this.paperSizeItems[i] = new MenuItemEntry(null, null, 6, "\u81ea\u5b9a\u4e49(U):", null);
					// The custom entry shows the page size in portrait order, so a landscape page
					// 842 wide and 595 high is shown as 595 by 842.
					if(this.pageSetup.isLandscape()) {
						this.customWidth = this.pageSetup.getHeight();
						this.customHeight = this.pageSetup.getWidth();
					} else {
						this.customWidth = this.pageSetup.getWidth();
						this.customHeight = this.pageSetup.getHeight();
					}

					this.paperSizeItems[i].setSubtitle(this.formatPaperSize(this.customWidth, this.customHeight));
					this.paperSizeItems[i].setItemIcon(ImageLoader.getIcon(6524));
				} else {
					this.paperSizeItems[i] = new MenuItemEntry(null, null, 6, this.paperSizeNames[i], null);
					// OS 1 shortens names to 160 pixels before DPI adjustment, other systems to
					// 190.
					if(UIConstants.OS == 1) {
						this.setItemText(this.paperSizeNames[i], this.paperSizeItems[i], 160, 1);
					} else {
						this.setItemText(this.paperSizeNames[i], this.paperSizeItems[i], 190, 1);
					}

					this.paperSizeItems[i].setSubtitle(this.formatPaperSize(this.paperSizeValues[i][0], this.paperSizeValues[i][1]));
					this.paperSizeItems[i].setItemIcon(ImageLoader.getIcon(this.getPaperIconId(this.paperSizeNames[i])));
				}

				this.paperSizeVec.add(this.paperSizeItems[i]);
				this.paperSizeItems[i].addActionListener(this);
			}

			this.otherPaperItem = EMenuItem.create("\u5176\u4ed6\u7eb8\u5f20\u5927\u5c0f(A)...", null, 0, 1073741824);
			this.otherPaperItem.setPreferredSize(new Dimension(WindowMetrics.menuItemWidth, WindowMetrics.menuItemHeight));
			this.otherPaperItem.setIcon(this.uncheckedIcon);
			this.otherPaperItem.addActionListener(this);
			this.paperSizeVec.add(this.otherPaperItem);
		}

		if(this.marginVec == null) {
			this.marginVec = new Vector();
			// Three fewer items than marginNames; item i uses icon i, name i and the preset values
			// from getMarginValues(i).
			this.marginItems = new MenuItemEntry[PrintLabels.marginNames.length - 3];
			// A bold, opaque header label leads the margin menu ahead of the preset items.
			ELabel commonLabel = new ELabel("\u5e38\u89c4");
			commonLabel.setFont(new Font(UIConstants.FONT.getFontName(), 1, UIConstants.FONT.getSize()));
			commonLabel.setPreferredSize(new Dimension(WindowMetrics.wideMenuItemWidth, WindowMetrics.headerItemHeight));
			commonLabel.setBackground(new Color(235, 235, 235));
			commonLabel.setOpaque(true);
			this.marginVec.add(commonLabel);

			for(int i = 0; i < this.marginItems.length; ++i) {
				this.marginItems[i] = new MenuItemEntry(null, ImageLoader.getIcon(PrintLabels.marginIconIds[i]), 3, PrintLabels.marginNames[i], null, this.getMarginValues(i), this.app);
				this.marginItems[i].addActionListener(this);
				this.marginVec.add(this.marginItems[i]);
			}

			this.customMarginItem = EMenuItem.create("\u81ea\u5b9a\u4e49\u8fb9\u8ddd...", null, 0, 1073741824);
			this.customMarginItem.setIcon(this.uncheckedIcon);
			this.customMarginItem.setPreferredSize(new Dimension(WindowMetrics.wideMenuItemWidth, WindowMetrics.menuItemHeight));
			this.customMarginItem.addActionListener(this);
			this.marginVec.add(this.customMarginItem);
		}

		if(this.layoutVec == null) {
			this.layoutVec = new Vector();
			int count = PrintLabels.layoutNames.length;
			this.layoutItems = new MenuItemEntry[count];

			for(int j = 0; j < count; ++j) {
				this.layoutItems[j] = new MenuItemEntry(null, ImageLoader.getIcon(PrintLabels.layoutIconIds[j]), 1, PrintLabels.layoutNames[j], null);
				this.layoutItems[j].addActionListener(this);
				this.layoutVec.add(this.layoutItems[j]);
			}

			// The custom scaling item always closes the layout menu; rebuildLayoutMenu appends it
			// last again.
			this.customLayoutItem = EMenuItem.create("\u81ea\u5b9a\u4e49\u7f29\u653e\u9009\u9879...", null, 0, 1073741824);
			this.customLayoutItem.setEnabled(true);
			this.customLayoutItem.setIcon(this.uncheckedIcon);
			this.customLayoutItem.setPreferredSize(new Dimension(WindowMetrics.wideMenuItemWidth, WindowMetrics.menuItemHeight));
			this.customLayoutItem.addActionListener(this);
			this.layoutVec.add(this.customLayoutItem);
		}

		if(this.scaleVec == null) {
			this.scaleVec = new Vector();
			this.scaleItems = new MenuItemEntry[PrintLabels.scaleNames.length];

			for(int i = 0; i < this.scaleItems.length; ++i) {
				this.scaleItems[i] = new MenuItemEntry(null, ImageLoader.getIcon(PrintLabels.scaleIconIds[i]), 1, PrintLabels.scaleNames[i], null);
				this.scaleItems[i].addActionListener(this);
				this.scaleVec.add(this.scaleItems[i]);
			}

			// Fit-to-paper submenu: item 0 is the no-scaling entry, and item i for i of 1 or more
			// scales to paperSizeNames[i - 1] with that paper's size as its hint.
			this.fitToPaperMenu = new EMenu("\u7f29\u653e\u81f3\u7eb8\u5f20\u5927\u5c0f...", ImageLoader.getIcon(6632), '\0');
			this.fitToPaperMenu.flag |= 0x44000000;
			this.fitToPaperMenu.setPreferredSize(new Dimension(WindowMetrics.menuItemWidth, WindowMetrics.menuItemHeight));
			this.fitToPaperMenu.addActionListener(this);
			if(this.fitToPaperItems == null) {
				this.loadPaperSizes();
				this.fitToPaperItems = new MenuItemEntry[this.paperSizeNames.length + 1];

				for(int i = 0; i < this.fitToPaperItems.length; ++i) {
					if(i == 0) {
						this.fitToPaperItems[i] = new MenuItemEntry(null, ImageLoader.getIcon(6524), 1, "\u65e0\u7f29\u653e", null);
					} else {
						this.fitToPaperItems[i] = new MenuItemEntry(null, ImageLoader.getIcon(this.getPaperIconId(this.paperSizeNames[i - 1])), 0, this.paperSizeNames[i - 1], this.formatPaperSize(this.paperSizeValues[i - 1][0], this.paperSizeValues[i - 1][1]));
						if(UIConstants.OS == 1) {
							this.setItemText(this.paperSizeNames[i - 1], this.fitToPaperItems[i], 160, 1);
						} else {
							this.setItemText(this.paperSizeNames[i - 1], this.fitToPaperItems[i], 180, 1);
						}
					}

					this.fitToPaperItems[i].addActionListener(this);
					this.fitToPaperMenu.add(this.fitToPaperItems[i]);
				}
			}

			this.scaleVec.add(this.fitToPaperMenu);
			// Scaling to another paper needs a printer, so the submenu is disabled without one.
			if(!this.hasPrinter) {
				this.fitToPaperMenu.setEnabled(false);
			}
		}
	}

	/**
	 * Empty hook that initialize runs before the preview is built; settingsPanel and the menu
	 * buttons, copies and range fields used by addListeners must exist once the hooks have run.
	 */
	protected void initSettingsPanel() {
	}

	/**
	 * Empty hook run before createPreviewControls and createPreview; createPreview mounts the
	 * preview on canvasPanel, so canvasPanel must exist by then.
	 */
	protected void initPreviewPanel() {
	}

	/**
	 * Creates the page navigation, zoom and toggle controls ahead of createPreview, because
	 * buildPreviewPanel removes them from the panel when there is nothing to preview.
	 */
	protected void createPreviewControls() {
		this.prevPageButton = new EArrowButton(3);
		this.prevPageButton.setMargin(new Insets(0, 0, 0, 0));
		this.prevPageButton.setBackground(new Color(241, 241, 241));
		this.prevPageButton.setBorderPainted(false);
		this.pageNumberField = new ETextField();
		this.pageNumberField.setFont(UIConstants.TITLE_FONT);
		this.pageCountLabel = new ELabel();
		this.pageCountLabel.setFont(new Font(UIConstants.TITLE_FONT.getFontName(), 1, UIConstants.TITLE_FONT.getSize()));
		this.pageCountLabel.setHorizontalAlignment(0);
		this.nextPageButton = new EArrowButton(2);
		this.nextPageButton.setMargin(new Insets(0, 0, 0, 0));
		this.nextPageButton.setBackground(new Color(241, 241, 241));
		this.nextPageButton.setBorderPainted(false);
		this.zoomSlider = new ZoomSlider(this.app);
		this.zoomSlider.setRange(10, 500, 100, 10);
		this.zoomSlider.setVisible(true);
		Image scaledInstance = ImageLoader.getCachedIcon(5031, true).getImage().getScaledInstance(LayoutMetrics.smallIconSize, LayoutMetrics.smallIconSize, 4);
		ImageIcon icon = new ImageIcon(scaledInstance);
		this.gridToggleItem = (EMenuItem)MenuItemData.createItem(null, this, 1, 0, 0);
		this.gridToggleItem.flag |= 0x40000000;
		this.gridToggleItem.setToolTipText(PrintLabels.previewTips[1]);
		this.gridToggleItem.setIcon(icon);
		this.viewToggleItem = (EMenuItem)MenuItemData.createItem(null, this, 1, 0, 0);
		this.viewToggleItem.flag |= 0x40000000;
		this.viewToggleItem.setToolTipText(PrintLabels.previewTips[0]);
		this.viewToggleItem.setIcon(ImageLoader.getIcon(6629));
		// Selected exactly when RulerView.verbose is false, the same rule updateViewToggle
		// applies.
		this.viewToggleItem.setSelected(!RulerView.verbose);
	}

	/**
	 * Precondition: every control named here, including printButton, the menu buttons,
	 * copiesField, pageRangeField and documentModel, must already exist; initialize calls it after
	 * the init hooks and createPreview.
	 */
	protected void addListeners() {
		this.printButton.addActionListener(this);
		this.printerButton.setActionListener(this);
		this.propertiesLabel.addActionListener(this);
		this.copiesField.getTextField().addKeyListener(this);
		this.colorButton.setActionListener(this);
		this.documentModel.addDocumentListener(this);
		this.duplexButton.setActionListener(this);
		this.collateButton.setActionListener(this);
		this.orientationButton.setActionListener(this);
		this.paperSizeButton.setActionListener(this);
		this.marginButton.setActionListener(this);
		this.layoutButton.setActionListener(this);
		this.scaleButton.setActionListener(this);
		this.pageSetupLabel.addActionListener(this);
		this.prevPageButton.addActionListener(this);
		this.pageNumberField.addActionListener(this);
		// Text events on the page number field drive textChanged, which turns a flagged page
		// change into selectPage.
		this.pageNumberField.getTextModel().addTextEventListener(this);
		this.pageNumberField.addKeyListener(this);
		this.nextPageButton.addActionListener(this);
		this.printButton.addMouseListener(this);
		this.printerButton.addMouseListener(this);
		this.printerButton.addMouseMotionListener(this);
		this.propertiesLabel.addMouseListener(this);
		this.colorButton.addMouseListener(this);
		this.pageRangeField.addMouseListener(this);
		this.duplexButton.addMouseListener(this);
		this.collateButton.addMouseListener(this);
		this.orientationButton.addMouseListener(this);
		this.paperSizeButton.addMouseListener(this);
		this.marginButton.addMouseListener(this);
		this.layoutButton.addMouseListener(this);
		this.scaleButton.addMouseListener(this);
		this.pageSetupLabel.addMouseListener(this);
		this.prevPageButton.addMouseListener(this);
		this.pageNumberField.addMouseListener(this);
		this.nextPageButton.addMouseListener(this);
		this.printButton.addFocusListener(this);
		this.printerButton.addFocusListener(this);
		this.propertiesLabel.addFocusListener(this);
		this.copiesField.getTextField().addFocusListener(this);
		this.colorButton.addFocusListener(this);
		this.pageRangeField.addFocusListener(this);
		this.duplexButton.addFocusListener(this);
		this.collateButton.addFocusListener(this);
		this.orientationButton.addFocusListener(this);
		this.paperSizeButton.addFocusListener(this);
		this.marginButton.addFocusListener(this);
		this.layoutButton.addFocusListener(this);
		this.scaleButton.addFocusListener(this);
		this.pageSetupLabel.addFocusListener(this);
		this.prevPageButton.addFocusListener(this);
		this.pageNumberField.addFocusListener(this);
		this.nextPageButton.addFocusListener(this);
	}

	/**
	 * Builds the preview document through loadPreview and mounts it in canvasPanel. On success it
	 * records the editor and page count; otherwise it falls back to the active editor and picks
	 * the message shown in place of pages.
	 */
	protected void createPreview() {
		String errorFileName = "\u627e\u4e0d\u5230\u8981\u6253\u5370\u7684\u4efb\u4f55\u5185\u5bb9";
		RulerView ruler;
		if(this.loadPreview() instanceof DocumentPanel) {
			this.previewDoc = (DocumentPanel)this.pageResult;
			this.document = this.previewDoc.getCurrentEditor();
			totalPages = this.document.getModel().getPageModel().getPageCount();
			ruler = (RulerView)this.previewDoc.getSheetContext();
		} else {
			this.document = EditorHelper.getActiveEditor(this.app);
			this.previewDoc = null;
			// A String result is looked up as a key in the errorFile bundle unless it is the
			// "error" literal, in which case the default message set above stays.
			if(this.pageResult != null && this.pageResult instanceof String && this.pageResult != "error") {
				ResourceBundle setup = ResourceBundle.getBundle("g/a1/errorFile");
				errorFileName = setup.getString((String)this.pageResult);
			}

			// No pages to navigate, so initPageNavigation and the arrows see zero.
			totalPages = 0;
			ruler = null;
		}

		// The preview's ruler is put in mode 1 and activated; startPrint later returns the active
		// editor's ruler to mode 0.
		if(ruler != null) {
			ruler.setMode(1);
			ruler.setActive(true);
		}

		this.previewArea = this.buildPreviewPanel(this.docContext, this.previewDoc, errorFileName);
		EBeanUtilities.added(this.previewArea, this.canvasPanel, 0, 0, this.previewWidth, this.previewHeight);
	}

	/**
	 * Builds the preview only when the document reports ready for check 8; otherwise print command
	 * 13 is disabled and null is returned, which sends createPreview to its error branch.
	 */
	private Object loadPreview() {
		if(this.docContext != null && this.docContext.isReady(8, null)) {
			if(RecsWindow.instance != null) {
				RecsWindow.instance.dispose();
			}

			// Action 574 receives 1 when the view mode is 0 and 0 otherwise, before the preview is
			// built.
			this.app.getActionManager().perform(574, this.app.getViewState().viewMode == 0 ? 1 : 0);
			this.pageResult = PrintJobUtil.buildPreview(this.printSession, this.printState, this.printSettings, this.pageSetup, false);
			if(this.pageResult != null) {
				// Any result resets the shared page count; createPreview recounts it from the
				// document when the result is a DocumentPanel.
				totalPages = 0;
			}

			// Outside backstage mode, task pane entry 18 is hidden while the preview shows.
			if(this.app.taskPane != null && this.app.isTaskPaneShown() && !this.app.backstageMode) {
				this.app.taskPane.setVisible(18, false);
			}

			// After a preview attempt, command 13 follows SheetFormulaUtil.canPrint.
			this.app.getCommandBar().setCommandEnabled(13, SheetFormulaUtil.canPrint());
			return this.pageResult;
		}

		this.app.getCommandBar().setCommandEnabled(13, false);
		return null;
	}

	/**
	 * Puts either the preview document or an error label into previewPanel. The embedded layout
	 * sizes to previewWidth and previewHeight, other layouts to canvasPanel's current size.
	 */
	protected EPanel buildPreviewPanel(Document2 doc, Object _doc, String errorFileName) {
		boolean paintToCanvas = this.app.backstageMode && this.app.dialogDepth <= 0 && !this.isPreviewMode;
		boolean isSideBarVisible = false;
		if(this.document != null) {
			isSideBarVisible = SelectionUtil.getScrollContainer(this.document).getVerticalScrollBar().isVisible();
		}

		int canvasWidth;
		int canvasHeight;
		if(paintToCanvas) {
			canvasWidth = this.previewWidth;
			canvasHeight = this.previewHeight;
		} else {
			canvasWidth = this.canvasPanel.getWidth();
			canvasHeight = this.canvasPanel.getHeight();
		}

		if(this.previewPanel == null) {
			this.previewPanel = new EPanel();
		}

		if(_doc instanceof DocumentPanel) {
			this.previewPanel.removeAll();
			DocumentPanel dp = (DocumentPanel)_doc;
			dp.setScrollable(false);
			this.document = dp.getCurrentEditor();
			// With the vertical scrollbar showing, 16 pixels (DPI adjusted) are left for it: a
			// 600-pixel canvas gives the editor 584 where DPIAdjust(16) is 16.
			if(isSideBarVisible) {
				this.document.setBounds(0, 0, canvasWidth - UIConstants.DPIAdjust(16), canvasHeight);
			} else {
				this.document.setBounds(0, 0, canvasWidth, canvasHeight);
			}

			// The preview is made read-only: no caret position, a locked ruler, no editing and a
			// hidden caret that does not blink.
			this.document.setCaret(-1);
			((RulerView) dp.getSheetContext()).setLocked(true);
			this.document.setEditable(false);
			this.document.getCaret().hide();
			this.document.getCaret().stopBlink();
			ScrollContainer scroll = SelectionUtil.getScrollContainer(this.document);
			if(scroll != null) {
				if(RulerView.verbose) {
					this.document.getViewControl().setViewMode(this.document, 1);
				} else {
					this.document.getViewControl().setViewMode(this.document, 2);
				}

				scroll.setScrollStep(20);
				scroll.getContentPane().setBounds(this.document.getBounds());
			}

			// Both sizes are compared in pixels, converting the page setup's width and height with
			// toPixels; any difference writes a page size attribute over the whole document range.
			float[] dj = this.document.getPageSizes();
			float[] sj = new float[2];
			sj[0] = DlgUtility.toPixels((float)this.pageSetup.getWidth());
			sj[1] = DlgUtility.toPixels((float)this.pageSetup.getHeight());
			if(dj[0] != sj[0] || dj[1] != sj[1]) {
				// the page size of the preview document differs from the page setup, so it is written back into the document
				DocumentModel model = this.document.getModel();
				TextRange range = model.getRange(0L);
				AttributeSet2 attrs = new AttributeSet2();
				CellFormat format = model.getEditor();
				short[] pageAttrs = new short[format.getPageAttrs(attrs).length];
				short[] newAttrs;
				// In grayscale mode the document's own pixel sizes are written back as points;
				// otherwise the page setup's width and height are written.
				if(this.printSettings.isGrayscale()) {
					newAttrs = format.setPageHeight(format.setPageWidth(pageAttrs, DlgUtility.pixelToPoint(dj[0])), DlgUtility.pixelToPoint(dj[1]));
				} else {
					newAttrs = format.setPageHeight(format.setPageWidth(pageAttrs, (float)this.pageSetup.getWidth()), (float)this.pageSetup.getHeight());
				}

				format.setPageAttrs(attrs, newAttrs);
				model.applyAttributes(range.getStart(model), range.getEnd(model) - range.getStart(model), attrs);
			}

			// Embedded: the document panel goes straight onto canvasPanel and subclasses are told
			// through onPreviewAttached. Otherwise it is zoomed to the preset computed for the
			// literal passed below, re-rendered and placed inside previewPanel.
			if(paintToCanvas) {
				EBeanUtilities.added(dp, this.canvasPanel, 0, 0, canvasWidth, canvasHeight);
				this.onPreviewAttached(true);
			} else {
				// computeZoom returns a percentage that is passed back to the view as text, such
				// as "75%".
				short zoom = EditorHelper.getBorderService().computeZoom(this.document, "\u6574\u9875", new ShapeStyle());
				this.document.getViewControl().setZoom(this.document, zoom + "%", null);
				LayoutNode tle = this.document.getLayout().getRootView().getFirstChild();
				if(tle.getType() == 10) {
					((PageLayoutView)tle).getRenderState().renderFlag = false;
					((PageLayoutView)tle).refresh();
				}

				dp.setBounds(0, 0, canvasWidth, canvasHeight);
				this.previewPanel.setBounds(0, 0, canvasWidth, canvasHeight);
				this.previewPanel.add(dp);
			}
		} else {
			// The embedded layout clears canvasPanel and the old error label; other layouts clear
			// previewPanel.
			if(this.app.backstageMode && this.app.dialogDepth <= 0 && !this.isPreviewMode) {
				if(this.errorLabel != null) {
					this.previewPanel.remove(this.errorLabel);
				}

				this.canvasPanel.removeAll();
			} else {
				this.previewPanel.removeAll();
			}

			this.document = null;
			// The label is centered horizontally: with a 600-pixel canvas and text 200 pixels wide
			// it starts at x 200, at half the canvas height.
			this.errorLabel = new ELabel(errorFileName);
			FontMetrics fm = this.getFontMetrics(this.errorLabel.getFont());
			int width = fm.stringWidth(errorFileName);
			this.errorLabel.added(this.previewPanel, (canvasWidth - width) / 2, canvasHeight / 2);
			// Page navigation, zoom and toggles come off this panel because there are no pages to
			// move through.
			this.remove(this.prevPageButton);
			this.remove(this.pageNumberField);
			this.remove(this.pageCountLabel);
			this.remove(this.nextPageButton);
			this.remove(this.zoomSlider);
			this.remove(this.gridToggleItem);
			this.remove(this.viewToggleItem);
			this.revalidate();
			this.repaint();
		}

		this.previewPanel.setVisible(true);
		return this.previewPanel;
	}

	/**
	 * Resolves which printer is selected, its path, status and duplex state, and the initial print
	 * range mode. With no printer it sets the placeholder name and returns before any of that.
	 */
	protected void initPrinter() {
		this.selectedPrinter = this.printSettings.getPrinterName();
		this.currentPrinter = this.selectedPrinter;
		String defaultPrinter = PrintController.getDefaultPrinter();
		if(this.printerList == null || this.printerList.length <= 0) {
			this.selectedPrinter = "\u672a\u5b89\u88c5\u6253\u5370\u673a";
			return;
		}

		// A printer not explicitly chosen in the settings is replaced by the system default.
		if(!this.printSettings.isPrinterChosen() && !this.selectedPrinter.equals(defaultPrinter)) {
			this.selectedPrinter = defaultPrinter;
		}

		this.printerCount = this.printerList.length;
		this.printerNameList = new String[this.printerCount];
		this.printerNameList = this.printerList;
		if(this.selectedPrinter == null || this.selectedPrinter.equals("")) {
			this.selectedPrinter = defaultPrinter;
		}

		boolean flag = false;

		for(int i = 0; i < this.printerCount; ++i) {
			// The condition reduces to the name being equal to printerList[i], whose path becomes
			// selectedPrinterPath; if no entry matches, the default printer is used.
			if((this.selectedPrinter.equals(defaultPrinter) || this.selectedPrinter.equals(this.printerList[i])) && this.selectedPrinter.equals(this.printerList[i])) {
				this.selectedPrinterPath = this.printerPaths[i];
				flag = true;
				break;
			}
		}

		if(!flag) {
			this.selectedPrinter = defaultPrinter;
		}

		this.printerNameList = PrintConstants2.sortStrings(this.printerNameList, false, false);
		// Loads duplexMode and the label set for the resolved printer before the platform-specific
		// status and duplex reading.
		this.loadDuplexInfo(this.selectedPrinter.trim());
		if(UIConstants.OS == 0) {
			int index = 0;

			// The index stays 0, the first sorted printer, when the name is not in the list.
			for(int i = 0; i < this.printerCount; ++i) {
				if(this.printerList[i].equals(this.selectedPrinter)) {
					index = i;
					break;
				}
			}

			if(this.modelCache.get(this.printerNameList[index]) == null) {
				this.printerStatus = PrintConstants2.getPrinterAttributes(this.printerNameList[index]);
				this.modelCache.put(this.printerNameList[index], this.printerStatus);
				this.nameCache.put(this.printerNameList[index], this.printerStatus[0]);
				this.portCache.put(this.printerNameList[index], this.printerStatus[1]);
				this.commentCache.put(this.printerNameList[index], this.printerStatus[2]);
				this.statusCache.put(this.printerNameList[index], this.printerStatus[3]);
			} else {
				this.printerStatus[0] = (String)this.nameCache.get(this.printerNameList[index]);
				this.printerStatus[1] = (String)this.portCache.get(this.printerNameList[index]);
				this.printerStatus[2] = (String)this.commentCache.get(this.printerNameList[index]);
				this.printerStatus[3] = (String)this.statusCache.get(this.printerNameList[index]);
			}

			// Duplex mode comes from the printer's settings blob when one exists, otherwise from
			// the current mode clamped to at least 1.
			byte[] propertiesData = this.getPropertiesData();
			if(propertiesData != null) {
				this.duplexMode = ENativeMethods.getDuplexFromData(propertiesData);
			} else {
				this.duplexMode = this.duplexMode < 1 ? 1 : this.duplexMode;
			}

			// When the printer supports duplex, mode 4 is manual duplex. Otherwise mode 2 is.
			if(duplexSupported) {
				this.duplexFlag = this.duplexMode == 4;
			} else {
				this.duplexFlag = this.duplexMode == 2;
			}

			this.printSettings.setManualDuplex(this.duplexFlag);
			this.printSettings.setDuplex(this.duplexMode);
		} else {
			// On other systems the status comes from the native query with the same code mapping
			// as in buildMenus, and the port slot is left null.
			String[] state = ENativeMethods.getPrinterStatusInfo(this.selectedPrinter.trim());
			int nStatus = state != null ? Integer.parseInt(state[0]) : 0;
			this.printerStatus[0] = state != null ? state[1] : null;
			this.printerStatus[1] = null;
			this.printerStatus[2] = state != null ? state[2] : null;
			switch(nStatus) {
			case 3:
				this.printerStatus[3] = "\u7a7a\u95f2";
				break;
			case 4:
				this.printerStatus[3] = "\u6b63\u5fd9";
				break;
			case 5:
				this.printerStatus[3] = "\u6682\u505c";
				break;
			default:
				this.printerStatus[3] = "\u672a\u77e5";
			}

			this.duplexMode = this.duplexMode < 1 ? 1 : this.duplexMode;
			this.printSettings.setDuplex(this.duplexMode);
			this.printSettings.copyDuplexToBackup(this.duplexMode);
		}

		this.updatePrinterStatus(this.selectedPrinter);
		// The controller gets the app's current printer when one is set, otherwise the resolved
		// name.
		if(this.app.getCurrentPrinter() != "") {
			this.printerOptions.setPrinter(this.app.getCurrentPrinter());
		} else {
			this.printerOptions.setPrinter(this.selectedPrinter);
		}

		this.printSettings.setPreviewOpened(true);
		String userPageRanges = this.printSettings.getRangeText();
		// Saved range text selects range printing, otherwise print all; clearPrintRange runs first
		// so only one range mode is on.
		if(userPageRanges != null && userPageRanges.length() >= 1) {
			this.clearPrintRange();
			this.printSettings.setPrintRange(true);
		} else {
			this.clearPrintRange();
			this.printSettings.setPrintAll(true);
		}

		this.printSettings.setPrintWhat(PrintLabels.printWhatOptions[0]);
		// A sheet with charts cannot stay in black and white: the settings switch to color, in
		// line with the color menu disabling item 2 for sheets with charts.
		if(((SheetShapeModel)this.printState.getShapeModel()).hasChart() && this.printSettings.isBlackWhite()) {
			this.printSettings.setColorPrint(true);
			this.printSettings.setGrayscale(false);
			this.printSettings.setBlackWhite(false);
		}

	}

	/**
	 * Queries the native duplex mode; a positive value means the printer supports duplex and
	 * selects the full label set, otherwise the simplex set. It updates the static
	 * duplexSupported, which all instances share.
	 */
	private void loadDuplexInfo(String selectedPrinter) {
		this.duplexMode = ENativeMethods.getDuplexInfo(selectedPrinter, this.app);
		duplexSupported = this.duplexMode > 0;
		if(duplexSupported) {
			this.setDuplexLabels(PrintLabels.duplexNames);
			this.setDuplexValues(PrintLabels.duplexHints);
		} else {
			this.setDuplexLabels(PrintLabels.simplexNames);
			this.setDuplexValues(PrintLabels.simplexHints);
		}
	}

	/**
	 * Copies the given labels element by element, so this panel's array is a separate array from
	 * the PrintLabels one it came from; setDuplexValues does the same for the hints.
	 */
	private void setDuplexLabels(String[] duplexLabels) {
		int count = duplexLabels.length;
		this.duplexLabels = new String[count];

		for(int i = 0; i < count; ++i) {
			this.duplexLabels[i] = duplexLabels[i];
		}

	}

	private void setDuplexValues(String[] duplexValues) {
		int count = duplexValues.length;
		this.duplexValues = new String[count];

		for(int i = 0; i < count; ++i) {
			this.duplexValues[i] = duplexValues[i];
		}

	}

	/**
	 * Turns off all five range modes; each caller then turns exactly one back on.
	 */
	private void clearPrintRange() {
		this.printSettings.setPrintAll(false);
		this.printSettings.setPrintSelection(false);
		this.printSettings.setPrintCurrent(false);
		this.printSettings.setPrintRange(false);
		this.printSettings.setPrintActiveSheets(false);
	}

	private void updatePrinterStatus(String selectedPrinter) {
		// Publishes the printer name in parentheses, so "P1" becomes "(P1)", as value 14 under
		// "special" on the action manager of the context that holds this panel.
		AppContext2.findContext(this).getActionManager().setValue2(14, "special", "(".concat(selectedPrinter).concat(")"));
	}

	/**
	 * Sets the duplex button and the stored duplex type after the menus exist; without a printer
	 * it shows the first duplex entry.
	 */
	private void initDuplex() {
		if(!this.hasPrinter) {
			this.duplexButton.setTitle(PrintLabels.duplexNames[0]);
			this.duplexButton.setSubtitle(PrintLabels.duplexHints[0]);
			this.duplexButton.setItemIcon(ImageLoader.getIcon(PrintLabels.duplexIconIds[0]));
		} else {
			if(UIConstants.OS == 0) {
				byte[] propertiesData = this.getPropertiesData();
				if(propertiesData != null) {
					int duplexFromData = ENativeMethods.getDuplexFromData(propertiesData);
					// Only modes above 1 count as duplex; mode 1 or a missing settings blob leaves
					// duplex off.
					if(duplexFromData > 1) {
						this.duplexEnabled = true;
						this.duplexMode = duplexFromData;
					} else {
						this.duplexEnabled = false;
					}
				} else {
					this.duplexEnabled = false;
				}
			} else {
				this.duplexMode = this.duplexMode < 1 ? 1 : this.duplexMode;
				if(this.duplexMode > 1) {
					this.duplexEnabled = true;
				} else {
					this.duplexEnabled = false;
				}
			}

			if(this.duplexEnabled) {
				// A mode beyond the label count falls back to the first label: if duplexLabels
				// held two entries and the mode were 3, duplex 1 would be stored and label 0
				// shown.
				if(this.duplexLabels.length < this.duplexMode) {
					this.printSettings.setDuplex(1);
					this.duplexButton.setTitle(this.duplexLabels[0]);
					this.setButtonText(this.duplexValues[0], this.duplexButton, 150, 2);
				} else {
					this.printSettings.setDuplex(this.duplexMode);
					this.duplexButton.setTitle(this.duplexLabels[this.duplexMode - 1]);
					this.setButtonText(this.duplexValues[this.duplexMode - 1], this.duplexButton, 150, 2);
				}
			} else {
				this.printSettings.setDuplex(1);
				this.duplexButton.setTitle(this.duplexLabels[0]);
				this.setButtonText(this.duplexValues[0], this.duplexButton, 150, 2);
			}
		}

	}

	/**
	 * Dispatches on the source. Clicking a menu button only re-checks the item matching its
	 * current title before the menu opens; direct actions such as print, properties, page setup
	 * and page moves return early. Any other source falls through to the loops below, which find
	 * the clicked menu item by identity and apply it.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source == this.printButton) {
			this.startPrint();
			return;
		}
		if(source == this.printerButton) {
			for(int i = 0; i < this.printerNameList.length; ++i) {
				if(this.selectedPrinter.equals(this.printerNameList[i])) {
					this.printerItems[i].setSelected(true);
				} else {
					this.printerItems[i].setSelected(false);
				}
			}

			// The print-to-file item's check icon mirrors the setting each time the printer menu
			// opens.
			if(this.printSettings.getPrintToFile()) {
				this.printToFileItem.setSelected(true);
				this.printToFileItem.setIcon(this.checkedIcon);
			} else {
				this.printToFileItem.setSelected(false);
				this.printToFileItem.setIcon(this.uncheckedIcon);
			}
		} else if(source == this.printToFileItem) {
			if(this.printToFileItem.isSelected()) {
				this.printToFileItem.setIcon(this.uncheckedIcon);
				this.printToFileItem.setSelected(false);
			} else {
				this.printToFileItem.setIcon(this.checkedIcon);
				this.printToFileItem.setSelected(true);
			}

			this.printerButton.setSelected(false);
			// Toggles the stored flag on its own, independent of the item's selected state.
			this.printSettings.setPrintToFile(!this.printSettings.getPrintToFile());
		} else if(source == this.propertiesLabel) {
			this.deselectButtons();
			// OS 0 edits the native settings blob: applySettingsToData writes the current copies,
			// paper, orientation and duplex into it, returning null when the copies field is
			// invalid, which aborts; then a properties request opens with the blob.
			if(UIConstants.OS == 0) {
				byte[] propertiesData = this.getPropertiesData();
				if(propertiesData == null) {
					MessageBox.showMessage(this.app.mainFrame, "w10986");
					return;
				}
				byte[] settingsData = this.applySettingsToData(propertiesData);
				if(settingsData == null) {
					return;
				}
				// Orientation 1 is written when the button shows the first orientation name, the
				// one updatePageSetupButtons shows for a non-landscape page, and 0 otherwise.
				ENativeMethods.setOrientationToData(settingsData, this.orientationButton.getTitle() == PrintLabels.orientationNames[0] ? 1 : 0);
				PrinterPropertiesRequest request = new PrinterPropertiesRequest(this.initialPage);
				request.setComponent(this.parentComponent);
				request.setFrame(this.app.mainFrame);
				request.setPrinterName(this.selectedPrinter);
				request.setProperties(settingsData);
				request.start2();
			} else if(UIConstants.OS == 1) {
				int duplexType = this.printSettings.getDuplex();
				String printerName = this.printSettings.getPrinterName().trim();
				if(duplexSupported) {
					// Types 4 and above reach the printer as 1; lower types are written as they
					// are.
					if(duplexType < 4) {
						ENativeMethods.setDuplexInfo(duplexType, this.selectedPrinter.trim(), this.app);
					} else {
						ENativeMethods.setDuplexInfo(1, this.selectedPrinter.trim(), this.app);
					}
				}

				// Collate is written only when the native collate query for the printer returns
				// non-zero.
				if(ENativeMethods.getCollateSetting(this.selectedPrinter.trim(), this.app) != 0) {
					if(this.printSettings.isCollate()) {
						ENativeMethods.WriteCollateSetting(printerName, "True", this.app);
					} else {
						ENativeMethods.WriteCollateSetting(printerName, "False", this.app);
					}
				}

				ENativeMethods.setPaperSize(printerName, this.paperSizeButton.getTitle(), this.app);
				String[] ppdOptions = ENativeMethods.getPPDOptions(printerName);
				// Without PPD options the same warning as for a missing settings blob is shown.
				if(ppdOptions == null) {
					MessageBox.showMessage(this.app.mainFrame, "w10986");
					return;
				}

				new PpdOptionsDialog(this, true, printerName, 0, ppdOptions, this.app);
			}
		} else if(source == this.colorButton) {
			for(int i = 0; i < this.colorItems.length; ++i) {
				if(this.colorButton.getTitle().equals(this.colorItems[i].getTitle())) {
					this.colorItems[i].setSelected(true);
				} else {
					this.colorItems[i].setSelected(false);
				}
			}

			// Item 2, black and white, stays disabled while any sheet has charts.
			if(this.hasMultiDuplex) {
				this.colorItems[2].setEnabled(false);
			}
		} else if(source == this.duplexButton) {
			for(int i = 0; i < this.duplexItems.length; ++i) {
				if(this.duplexButton.getTitle().equals(this.duplexItems[i].getTitle())) {
					this.duplexItems[i].setSelected(true);
				} else {
					this.duplexItems[i].setSelected(false);
				}
			}
		} else if(source == this.collateButton) {
			for(int i = 0; i < this.collateItems.length; ++i) {
				if(this.collateButton.getTitle().equals(this.collateItems[i].getTitle())) {
					this.collateItems[i].setSelected(true);
				} else {
					this.collateItems[i].setSelected(false);
				}
			}
		} else if(source == this.orientationButton) {
			for(int i = 0; i < this.orientationItems.length; ++i) {
				if(this.orientationButton.getTitle().equals(this.orientationItems[i].getTitle())) {
					this.orientationItems[i].setSelected(true);
				} else {
					this.orientationItems[i].setSelected(false);
				}
			}
		} else if(source == this.paperSizeButton) {
			for(int i = 0; i < this.paperSizeItems.length; ++i) {
				if(this.paperSizeButton.getTitle().equals(this.paperSizeItems[i].getTitle())) {
					this.paperSizeItems[i].setSelected(true);
				} else {
					this.paperSizeItems[i].setSelected(false);
				}
			}
		} else if(source == this.marginButton) {
			for(int i = 0; i < this.marginItems.length; ++i) {
				if(this.marginButton.getTitle().equals(this.marginItems[i].getTitle())) {
					this.marginItems[i].setSelected(true);
				} else {
					this.marginItems[i].setSelected(false);
				}
			}
		} else if(source == this.layoutButton) {
			// The optional last layout entry exists only while the display mode is -1, so the menu
			// is rebuilt first and null slots are skipped.
			this.rebuildLayoutMenu();

			for(int i = 0; i < this.layoutItems.length; ++i) {
				if(this.layoutItems[i] != null) {
					if(this.layoutButton.getTitle().equals(this.layoutItems[i].getTitle())) {
						this.layoutItems[i].setSelected(true);
					} else {
						this.layoutItems[i].setSelected(false);
					}
				}
			}
		} else if(source == this.scaleButton) {
			for(int i = 0; i < this.scaleItems.length; ++i) {
				if(this.scaleButton.getTitle().equals(this.scaleItems[i].getTitle())) {
					this.scaleItems[i].setSelected(true);
				} else {
					this.scaleItems[i].setSelected(false);
				}
			}

			// A null scale subtitle means no fit-to-paper scaling, so entry 0 is checked;
			// otherwise the entry whose title equals the stored scale mode is.
			for(int i = 0; i < this.fitToPaperItems.length; ++i) {
				if(this.scaleButton.getSubtitle() == null) {
					this.fitToPaperItems[0].setSelected(true);
					if(i != 0) {
						this.fitToPaperItems[i].setSelected(false);
					}
				} else if(this.printSettings.getScaleMode().equals(this.fitToPaperItems[i].getTitle())) {
					this.fitToPaperItems[i].setSelected(true);
				} else {
					this.fitToPaperItems[i].setSelected(false);
				}
			}
		} else {
			if(source == this.pageSetupLabel) {
				this.deselectButtons();
				// After the page setup dialog closes, the buttons are resynced from pageSetup and
				// the preview is laid out again.
				this.pageRange.showPageSetup(this.app.getFrame());
				this.updatePageSetupButtons();
				this.refreshPreview();
				return;
			}

			if(source == this.gridToggleItem) {
				this.deselectButtons();
				this.gridToggleItem.requestFocus();
				if(this.document != null) {
					RulerView ruler = (RulerView)EditorHelper.getParentLayout(this.document);
					// Flips the grid of the preview's ruler and repaints the editor.
					ruler.setGridShown(!ruler.isGridShown());
					this.document.repaint();
				}
			} else {
				if(source == this.prevPageButton) {
					this.deselectButtons();
					this.pageChanged = false;
					EditorHelper.getBorderService().clearSelection(this.document);
					int nSetted;
					// The field counts only if it is digits with an optional plus sign and under
					// 10 characters, which keeps parseInt within int range. The target is the
					// typed page minus 1; a typed page outside 1 to totalPages shows a warning and
					// keeps currentPageNo, and other text steps back from currentPageNo.
					if(Pattern.compile("^[+]?[\\d]+$").matcher(this.pageNumberField.getText()).matches() && !this.pageNumberField.getText().equals("") && this.pageNumberField.getText().length() < 10) {
						nSetted = Integer.parseInt(this.pageNumberField.getText()) - 1;
						if(nSetted + 1 > totalPages || nSetted + 1 < 1) {
							MessageBox.show("w10326");
							nSetted = this.currentPageNo;
						}
					} else {
						nSetted = this.currentPageNo - 1;
					}

					// Clamps to 1 through totalPages and enables each arrow only when a further
					// step exists: with field "5" and 8 pages the target is 4 and both arrows are
					// enabled.
					if(nSetted <= 1) {
						nSetted = 1;
						this.prevPageButton.setEnabled(false);
					} else {
						this.prevPageButton.setEnabled(true);
					}

					if(nSetted >= totalPages) {
						nSetted = totalPages;
						this.nextPageButton.setEnabled(false);
					} else {
						this.nextPageButton.setEnabled(true);
					}

					// The flag is raised before the view moves; the explicit selectPage below
					// clears it again.
					suppressPageEvent = true;
					PrintJobUtil.setPageNumber(this.printSession, this.printSettings, nSetted);
					PrintJobUtil.updateZoomedView(this.printSession, this.document, this.app);
					this.selectPage(nSetted);
					this.pageNumberField.setText(Integer.toString(nSetted));
					this.currentPageNo = nSetted;
					return;
				}

				if(source == this.nextPageButton) {
					this.deselectButtons();
					this.pageChanged = false;
					EditorHelper.getBorderService().clearSelection(this.document);
					int nSetted;
					// Mirror of the previous-page branch: with field "8" and 8 pages the target 9
					// passes the range check, since page 8 is valid, and is then clamped to 8 with
					// the next arrow disabled.
					if(Pattern.compile("^[+]?[\\d]+$").matcher(this.pageNumberField.getText()).matches() && !this.pageNumberField.getText().equals("") && this.pageNumberField.getText().length() < 10) {
						nSetted = Integer.parseInt(this.pageNumberField.getText()) + 1;
						if(nSetted - 1 > totalPages || nSetted - 1 < 1) {
							MessageBox.show("w10326");
							nSetted = this.currentPageNo;
						}
					} else {
						nSetted = this.currentPageNo + 1;
					}

					if(nSetted >= totalPages) {
						nSetted = totalPages;
						this.nextPageButton.setEnabled(false);
					} else {
						this.nextPageButton.setEnabled(true);
					}

					if(nSetted <= 1) {
						nSetted = 1;
						this.prevPageButton.setEnabled(false);
					} else {
						this.prevPageButton.setEnabled(true);
					}

					suppressPageEvent = true;
					PrintJobUtil.setPageNumber(this.printSession, this.printSettings, nSetted);
					PrintJobUtil.updateZoomedView(this.printSession, this.document, this.app);
					this.selectPage(nSetted);
					this.pageNumberField.setText(Integer.toString(nSetted));
					this.currentPageNo = nSetted;
					return;
				}

				if(source == this.viewToggleItem) {
					this.deselectButtons();
					this.viewToggleItem.requestFocus();
					// Switching into mode 1: the container gets 16 pixels narrower when the
					// vertical scrollbar is hidden but the page is taller than the preview, or 16
					// wider when there are several pages and the display height is below the
					// preview height.
					if(!RulerView.verbose) {
						this.viewToggleItem.setSelected(false);
						RulerView.verbose = true;
						Rectangle docContainer = this.document.getViewBounds();
						if(!SelectionUtil.getScrollContainer(this.document).getVerticalScrollBar().isVisible() && this.pageSetup.getDisplayHeight() > this.previewHeight) {
							docContainer.width -= UIConstants.DPIAdjust(16);
						} else if(this.pageSetup.getPageCount() > 1 && this.pageSetup.getDisplayHeight() < this.previewHeight) {
							docContainer.width += UIConstants.DPIAdjust(16);
						}

						this.document.getParent().setBounds(docContainer);
						this.document.getViewControl().setViewMode(this.document, 1);
					} else {
						// Switching into mode 2: the editor moves to the origin, gains 16 pixels
						// of height if a horizontal scrollbar shows, and its width is adjusted for
						// the vertical scrollbar by page count.
						this.document.setLocation(0, 0);
						Rectangle docContainer = this.document.getViewBounds();
						if(SelectionUtil.getScrollContainer(this.document).getHorizontalScrollBar().isVisible()) {
							docContainer.height += UIConstants.DPIAdjust(16);
						}

						if(this.pageSetup.getPageCount() > 1 && !SelectionUtil.getScrollContainer(this.document).getVerticalScrollBar().isVisible()) {
							docContainer.width -= UIConstants.DPIAdjust(16);
						} else if(this.pageSetup.getPageCount() == 1 && SelectionUtil.getScrollContainer(this.document).getVerticalScrollBar().isVisible()) {
							docContainer.width += UIConstants.DPIAdjust(16);
						}

						this.document.getParent().setBounds(docContainer);
						this.viewToggleItem.setSelected(true);
						RulerView.verbose = false;
						this.document.getViewControl().setViewMode(this.document, 2);
					}
				} else {
					// Both the other paper size item and the custom margin item open the page
					// setup dialog in its first mode, then resync the buttons and refresh.
					if(source == this.otherPaperItem || source == this.customMarginItem) {
						this.deselectButtons();
						this.pageRange.showFirstMode(this.app.getFrame(), true, true);
						this.updatePageSetupButtons();
						this.refreshPreview();
						return;
					}

					if(source instanceof MenuItemEntry) {
						MenuItemEntry menuItem = (MenuItemEntry)source;

						// A margin preset is written into pageSetup, the preview is laid out
						// again, and the margin button takes the item's icon, name and subtitle.
						for(int i = 0; i < this.marginItems.length; ++i) {
							if(this.marginItems[i] == source) {
								if(this.marginItems[i].isSelected()) {
									this.printState.setModified(true);
								}

								this.applyMargins(i);
								this.refreshPreview();
								this.marginButton.setItemIcon(this.marginIcons[i]);
								this.marginButton.setTitle(this.marginItems[i].getTitle());
								this.marginButton.setSubtitle(menuItem.getSubtitle());
								this.marginButton.setSelected(false);
								this.settingsPanel.repaint();
								return;
							}
						}
					} else if(source == this.customLayoutItem) {
						this.deselectButtons();
						this.pageRange.showSecondMode(this.app.getFrame(), true, true);
						this.updatePageSetupButtons();
						this.updateLayoutButton();
						this.refreshPreview();
					}
				}
			}
		}

		if(this.paperSizeItems != null) {
			// The last paper index is the custom entry: it applies customWidth and customHeight,
			// titles the button with the custom label and shows the size in portrait order. Other
			// indices apply that paper's size, name, hint and icon.
			for(int i = 0; i < this.paperSizeNames.length + 1; ++i) {
				if(source == this.paperSizeItems[i]) {
					this.selectedPaperIndex = i;
					// Choosing a paper item that is not already checked marks the sheet modified.
					if(!this.paperSizeItems[i].isSelected()) {
						this.printState.setModified(true);
					}

					if(i == this.paperSizeNames.length) {
						this.setPaperSize(this.customWidth, this.customHeight);
						this.updatePageSetupButtons();
						this.paperSizeButton.setTitle("\u81ea\u5b9a\u4e49(U):");
						if(this.pageSetup.isLandscape()) {
							this.setButtonText(this.formatPaperSize(this.pageSetup.getHeight(), this.pageSetup.getWidth()), this.paperSizeButton, 170, 2);
						} else {
							this.setButtonText(this.formatPaperSize(this.pageSetup.getWidth(), this.pageSetup.getHeight()), this.paperSizeButton, 170, 2);
						}

						this.paperSizeButton.setItemIcon(ImageLoader.getIcon(6524));
					} else {
						this.setPaperSize(this.paperSizeValues[i][0], this.paperSizeValues[i][1]);
						this.updatePageSetupButtons();
						this.setButtonText(this.paperSizeNames[i], this.paperSizeButton, 180, 1);
						this.setButtonText(this.formatPaperSize(this.paperSizeValues[i][0], this.paperSizeValues[i][1]), this.paperSizeButton, 170, 2);
						int iconId = this.getPaperIconId(this.paperSizeNames[i]);
						this.paperSizeButton.setItemIcon(ImageLoader.getIcon(iconId));
					}

					this.refreshPreview();
					this.paperSizeButton.setSelected(false);
					this.settingsPanel.repaint();
					return;
				}
			}
		}

		if(this.printerItems != null) {
			for(int i = 0; i < this.printerItems.length; ++i) {
				if(source == this.printerItems[i]) {
					if(this.printerList != null && this.printerList.length > 0) {
						// A printer whose path appears in the list returned by
						// getAvailablePrinters is refused with a warning and nothing changes.
						String[] unavailable = PrintConstants2.getAvailablePrinters();
						if(unavailable != null) {
							for(String path : unavailable) {
								if(path.equals(this.printerPaths[i])) {
									MessageBox.showMessage(this.app.mainFrame, "w12055");
									return;
								}
							}
						}

						this.selectedPrinterPath = this.printerPaths[i];
						this.selectedPrinter = this.printerNameList[i];
						// When the new path does not start with the current button title, the
						// printer changes: duplex, paper and scale menus are dropped and rebuilt
						// for it, and the controller and app record the new printer.
						if(this.printerButton.getTitle() != null && !this.selectedPrinterPath.startsWith(this.printerButton.getTitle())) {
							this.duplexButton.setTitle(PrintLabels.duplexNames[0]);
							this.duplexButton.setSubtitle(PrintLabels.duplexHints[0]);
							this.duplexButton.setItemIcon(ImageLoader.getIcon(PrintLabels.duplexIconIds[0]));
							this.duplexVec = null;
							this.duplexItems = null;
							this.paperSizeVec = null;
							this.paperSizeItems = null;
							this.scaleVec = null;
							this.scaleItems = null;
							this.fitToPaperItems = null;
							this.printerOptions.setPrinter(this.selectedPrinter);
							this.app.setCurrentPrinter(this.selectedPrinter);
							this.buildMenus();
							this.loadPaperSizes();
							this.updatePageSetupButtons();
							boolean found = false;
							String scaleString = this.printSettings.getScaleMode();

							// Keeps the fit-to-paper mode only if its paper name still exists for
							// the new printer; otherwise the target paper size is cleared to 0 and
							// the no-scaling literal restored.
							for(int j = 0; j < this.fitToPaperItems.length - 1 && (scaleString != null && !scaleString.equals("\u65e0\u7f29\u653e")); ++j) {
								if(scaleString.equals(this.paperSizeNames[j])) {
									found = true;
									break;
								}
							}

							if(!found) {
								this.printSettings.setPaperWidth(0.0D);
								this.printSettings.setPaperHeight(0.0D);
								this.printSettings.setScaleMode("\u65e0\u7f29\u653e");
								this.scaleButton.setSubtitle(null);
							}

							// The rebuilt item Vectors replace the components of the three menu
							// buttons.
							this.duplexButton.removeAll();
							MenuData.addComponents(this.duplexButton, MenuData.getComponents(this.duplexVec, null, -1, 0));
							this.paperSizeButton.removeAll();
							MenuData.addComponents(this.paperSizeButton, MenuData.getComponents(this.paperSizeVec, null, -1, 0));
							this.scaleButton.removeAll();
							MenuData.addComponents(this.scaleButton, MenuData.getComponents(this.scaleVec, null, -1, 0));
							this.printSettings.setPrinterChanged(true);
						}

						this.setButtonText(this.selectedPrinterPath, this.printerButton, 170, 1);
						this.printerButton.setSubtitle(this.printerItems[i].getDescription());
						this.printerButton.setItemIcon(this.printerIcons[i]);
						this.printSettings.setPrinterName(this.selectedPrinter);
						this.loadDuplexInfo(this.selectedPrinter.trim());
						// OS 0 reloads the new printer's settings blob without touching
						// orientation, then shows the duplex label for the blob's mode; a blob
						// reporting mode 2 selects label index 1.
						if(UIConstants.OS == 0) {
							byte[] propertiesData = this.getPropertiesData();
							if(propertiesData != null) {
								this.loadPropertiesData(propertiesData, false);
							}

							byte[] currentData = this.getPropertiesData();
							int nSelectMode = 1;
							if(currentData != null) {
								nSelectMode = ENativeMethods.getDuplexFromData(currentData);
							}

							this.duplexButton.setTitle(this.duplexLabels[nSelectMode - 1]);
							this.setButtonText(this.duplexValues[nSelectMode - 1], this.duplexButton, 150, 2);
							this.printSettings.setDuplex(nSelectMode);
						}

						if(UIConstants.OS == 1) {
							String[] state = ENativeMethods.getPrinterStatusInfo(this.selectedPrinter.trim());
							int nStatus = state != null ? Integer.parseInt(state[0]) : 0;
							// loadDuplexInfo has already run, so this is the new printer's mode.
							// The first branch runs only when it is exactly 0; a negative mode
							// falls to the else branch and is clamped to 1.
							int oldDuplexMode = this.duplexMode;
							if(!duplexSupported && (duplexSupported || oldDuplexMode == 0)) {
								this.duplexButton.setTitle(this.duplexLabels[0]);
								this.setButtonText(this.duplexValues[0], this.duplexButton, 150, 2);
								this.printSettings.setDuplex(1);
							} else {
								int newDuplexMode = oldDuplexMode < 1 ? 1 : oldDuplexMode;
								this.duplexButton.setTitle(this.duplexLabels[newDuplexMode - 1]);
								this.setButtonText(this.duplexValues[newDuplexMode - 1], this.duplexButton, 150, 2);
								this.printSettings.copyDuplexToBackup(newDuplexMode);
							}
						}

						this.printerButton.setSelected(false);
						this.settingsPanel.repaint();
						// Copies are reloaded because they come from the new printer's settings.
						this.initCopies();
						return;
					}

					// Reached only without a printer list: the placeholder item shows a warning.
					MessageBox.showMessage(this.app.mainFrame, "w10016");
					return;
				}
			}
		}

		if(this.colorItems != null) {
			for(int i = 0; i < this.colorItems.length; ++i) {
				if(source == this.colorItems[i]) {
					this.colorItems[i].setSelected(false);
					if(source == this.colorItems[i]) {
						this.setColorMode(i);
						this.colorItems[i].setSelected(true);
						this.colorButton.setSelected(false);
						this.settingsPanel.repaint();
						return;
					}
				}
			}
		}

		if(this.duplexItems != null) {
			for(int i = 0; i < this.duplexItems.length; ++i) {
				if(source == this.duplexItems[i]) {
					this.duplexItems[i].setSelected(false);
					if(source == this.duplexItems[i]) {
						// setDuplexIndex stores type i + 1 and the manual flag; the icon is then
						// found by matching the title against duplexNames.
						this.setDuplexIndex(i);

						for(int j = 0; j < PrintLabels.duplexNames.length; ++j) {
							if(PrintLabels.duplexNames[j].equals(this.duplexItems[i].getTitle())) {
								this.duplexButton.setItemIcon(ImageLoader.getIcon(PrintLabels.duplexIconIds[j]));
							}
						}

						this.duplexItems[i].setSelected(true);
						this.duplexButton.setSelected(false);
						this.settingsPanel.repaint();
						return;
					}
				}
			}
		}

		if(this.collateItems != null) {
			for(int i = 0; i < this.collateItems.length; ++i) {
				if(source == this.collateItems[i]) {
					// Item 0 turns collating on and item 1 off.
					this.setCollateIndex(i);
					this.collateButton.setItemIcon(ImageLoader.getIcon(PrintLabels.collateIconIds[i]));
					this.collateButton.setSelected(false);
					this.settingsPanel.repaint();
					return;
				}
			}
		}

		if(this.orientationItems != null) {
			for(int i = 0; i < this.orientationItems.length; ++i) {
				if(source == this.orientationItems[i]) {
					// Choosing the orientation not already checked marks the sheet modified before
					// the page is turned.
					if(!this.orientationItems[i].isSelected()) {
						this.printState.setModified(true);
					}

					this.setOrientation(i);
					this.orientationButton.setTitle(this.orientationItems[i].getTitle());
					this.orientationButton.setItemIcon(ImageLoader.getIcon(PrintLabels.orientationIconIds[i]));
					this.orientationButton.setSelected(false);
					this.settingsPanel.repaint();
					return;
				}
			}
		}

		if(this.layoutItems != null) {
			for(int i = 0; i < this.layoutItems.length; ++i) {
				if(source == this.layoutItems[i]) {
					this.applyLayoutOption(i);
					this.layoutButton.setSelected(false);
					// Scaling changes the editor's bounds, so the scroll content pane is resized
					// to match.
					ScrollContainer scroll = SelectionUtil.getScrollContainer(this.document);
					if(scroll != null) {
						scroll.getContentPane().setBounds(this.document.getBounds());
					}

					this.settingsPanel.repaint();
					return;
				}
			}
		}

		if(this.scaleItems != null) {
			for(int i = 0; i < this.scaleItems.length; ++i) {
				if(source == this.scaleItems[i]) {
					this.scaleButton.setTitle(this.scaleItems[i].getTitle());
					// Stores both the index and the title; updateScaleButton later finds the
					// button label by comparing this stored option.
					this.printSettings.setScaleIndex((byte)i);
					this.printSettings.setScaleOption(this.scaleItems[i].getTitle());
					this.scaleButton.setItemIcon(ImageLoader.getIcon(PrintLabels.scaleIconIds[i]));
					this.scaleButton.setSelected(false);
					this.settingsPanel.repaint();
					return;
				}
			}
		}

		if(this.fitToPaperItems != null) {
			for(int i = 0; i < this.fitToPaperItems.length; ++i) {
				if(source == this.fitToPaperItems[i]) {
					// Entry 0 clears the target paper size to 0 and stores the no-scaling literal
					// with no subtitle; entry i stores the size and name of paper i - 1, and the
					// subtitle shows that size.
					if(i == 0) {
						this.printSettings.setPaperWidth(0.0D);
						this.printSettings.setPaperHeight(0.0D);
						this.printSettings.setScaleMode("\u65e0\u7f29\u653e");
						this.scaleButton.setSubtitle(null);
					} else {
						this.printSettings.setPaperWidth(this.paperSizeValues[i - 1][0]);
						this.printSettings.setPaperHeight(this.paperSizeValues[i - 1][1]);
						this.printSettings.setScaleMode(this.fitToPaperItems[i].getTitle());
						this.scaleButton.setSubtitle("\u7f29\u653e" + this.formatPaperSize(this.paperSizeValues[i - 1][0], this.paperSizeValues[i - 1][1]));
					}

					this.scaleButton.setSelected(false);
					this.settingsPanel.repaint();
				}
			}
		}
	}

	/**
	 * Only the exact names "A3", "A4" and "A5" get their own icons; names with added dimensions,
	 * like those appended by loadPaperSizes, and all other names get the fallback icon that the
	 * custom entry also uses.
	 */
	private int getPaperIconId(String pName) {
		if(pName.equals("A3")) {
			return 6608;
		} else if(pName.equals("A5")) {
			return 6610;
		} else {
			return pName.equals("A4") ? 6609 : 6524;
		}
	}

	/**
	 * Re-reads pageSetup into the orientation, paper, margin and layout buttons; called after any
	 * dialog or page change that can alter the setup.
	 */
	protected void updatePageSetupButtons() {
		this.orientationButton.setTitle(PrintLabels.orientationNames[this.pageSetup.isLandscape() ? 1 : 0]);
		this.orientationButton.setItemIcon(ImageLoader.getIcon(PrintLabels.orientationIconIds[this.pageSetup.isLandscape() ? 1 : 0]));
		int paperSizeIndex = this.findPaperSizeIndex();
		// No known size matched within 0.1 mm: the custom entry's hint (slot
		// paperSizeValues.length, the last item) and the button show the page size in portrait
		// order.
		if(paperSizeIndex == -1) {
			if(this.pageSetup.isLandscape()) {
				this.customWidth = this.pageSetup.getHeight();
				this.customHeight = this.pageSetup.getWidth();
			} else {
				this.customWidth = this.pageSetup.getWidth();
				this.customHeight = this.pageSetup.getHeight();
			}

			this.paperSizeItems[this.paperSizeValues.length].setSubtitle(this.formatPaperSize(this.customWidth, this.customHeight));
			this.paperSizeButton.setTitle("自定义尺寸");
			this.paperSizeButton.setSubtitle(this.formatPaperSize(this.customWidth, this.customHeight));
			this.paperSizeButton.setItemIcon(ImageLoader.getIcon(6524));
		} else {
			this.setButtonText(this.paperSizeNames[paperSizeIndex], this.paperSizeButton, 180, 1);
			this.paperSizeButton.setSubtitle(this.formatPaperSize(this.paperSizeValues[paperSizeIndex][0], this.paperSizeValues[paperSizeIndex][1]));
			int iconID = this.getPaperIconId(this.paperSizeNames[paperSizeIndex]);
			this.paperSizeButton.setItemIcon(ImageLoader.getIcon(iconID));
		}

		int index;
		// The three margin presets that pageSetup recognizes map to menu items 1 to 3; anything
		// else is item 0, whose values are first reloaded from the current margins.
		if(this.pageSetup.matchesPresetA()) {
			index = 1;
		} else if(this.pageSetup.matchesPresetB()) {
			index = 2;
		} else if(this.pageSetup.matchesPresetC()) {
			index = 3;
		} else {
			index = 0;
			this.marginItems[0].setMarginValues(this.getMarginValues(0));
		}

		this.marginButton.setItemIcon(this.marginIcons[index]);
		this.marginButton.setTitle(PrintLabels.marginNames[index]);
		this.marginButton.setSubtitle(this.marginItems[index].getSubtitle());
		this.updateLayoutButton();
		this.settingsPanel.repaint();
	}

	/**
	 * Formats both sizes with two decimals in the app's display unit as width, unit suffix, " x ",
	 * height, unit suffix. Unit indices 0 to 4 each have a suffix; any other index returns null.
	 * With unit 1 and sizes converting to 21 and 29.7, the text reads "21.00", the suffix, " x ",
	 * "29.70" and the suffix.
	 */
	private String formatPaperSize(double pWidth, double pHeight) {
		String size = null;
		if(this.app.getUnitSettings().getUnitIndex() == 0) {
			size = (new DecimalFormat("0.00")).format(DlgUtility.toDisplayUnit((float)pWidth, 0)) + " 英寸" + " x " + (new DecimalFormat("0.00")).format(DlgUtility.toDisplayUnit((float)pHeight, 0)) + " 英寸";
		} else if(this.app.getUnitSettings().getUnitIndex() == 1) {
			size = (new DecimalFormat("0.00")).format(DlgUtility.toDisplayUnit((float)pWidth, 1)) + " 厘米" + " x " + (new DecimalFormat("0.00")).format(DlgUtility.toDisplayUnit((float)pHeight, 1)) + " 厘米";
		} else if(this.app.getUnitSettings().getUnitIndex() == 2) {
			size = (new DecimalFormat("0.00")).format(DlgUtility.toDisplayUnit((float)pWidth, 2)) + " 毫米" + " x " + (new DecimalFormat("0.00")).format(DlgUtility.toDisplayUnit((float)pHeight, 2)) + " 毫米";
		} else if(this.app.getUnitSettings().getUnitIndex() == 3) {
			size = (new DecimalFormat("0.00")).format(DlgUtility.toDisplayUnit((float)pWidth, 3)) + " 磅" + " x " + (new DecimalFormat("0.00")).format(DlgUtility.toDisplayUnit((float)pHeight, 3)) + " 磅";
		} else if(this.app.getUnitSettings().getUnitIndex() == 4) {
			size = (new DecimalFormat("0.00")).format(DlgUtility.toDisplayUnit((float)pWidth, 4)) + " 十二点活字" + " x " + (new DecimalFormat("0.00")).format(DlgUtility.toDisplayUnit((float)pHeight, 4)) + " 十二点活字";
		}

		return size;
	}

	/**
	 * Lays the preview out again after a setup change. Without a document the whole preview is
	 * created anew; otherwise the page setup is marked for relayout, the print manager prepared
	 * again, all pages regenerated on the workspace preview panel, and the panel rebuilt with the
	 * new page count.
	 */
	final void refreshPreview() {
		if(this.document == null) {
			this.createPreview();
			this.updateUI();
			this.previewArea.revalidate();
			this.previewArea.repaint();
			return;
		}

		this.pageSetup.setNeedsRelayout(true);
		// Selecting the current page again reloads printState, pageSetup and the buttons for the
		// sheet under it.
		this.selectPage(this.pageSetup.getCurrentPage());
		PageSetupCommand.update(this.printState);
		this.layoutIndex = CellFormatDialog.resolveDisplayMode(this.app, this.printState, false);
		this.layoutIndex = this.layoutIndex == -1 ? 4 : this.layoutIndex;
		this.printSession.getPrintManager().preparePrint(this.printSession, this.printState, this.printSettings, false);
		this.pageRange.apply(this.printState, this.pageSetup);
		PrintJobUtil.setPageNumber(this.printSession, this.printSettings, this.pageSetup.getCurrentPage());
		DocumentPanel _doc = this.app.getWorkspace().getPreviewPanel();
		this.pageResult = PrintJobUtil.refreshAllPages(_doc.getCurrentEditor(), this.printSession, false);
		PrintJobUtil.attachPreview(_doc);
		// A String result means nothing to print: the editor's navigation state is disposed and
		// the error message replaces the pages.
		if(this.pageResult != null && this.pageResult instanceof String) {
			if(_doc != null && _doc.getMainEditor() != null) {
				EditorHelper.getNavigationService().dispose(_doc.getMainEditor());
			}

			this.buildPreviewPanel(this.docContext, null, ResourceBundle.getBundle("g/a1/errorFile").getString((String)this.pageResult));
			this.canvasPanel.revalidate();
			this.canvasPanel.repaint();
			return;
		}

		totalPages = this.document.getModel().getPageModel().getPageCount();
		// If the page count shrank below the current page, the selection moves to the new last
		// page.
		if(this.pageSetup.getCurrentPage() > totalPages) {
			this.selectPage(totalPages);
		}

		// A null result passes an empty message.
		this.buildPreviewPanel(this.docContext, _doc, this.pageResult != null ? ResourceBundle.getBundle("g/a1/errorFile").getString((String)this.pageResult) : "");
		this.pageCountLabel.setText("\u5171 " + totalPages + " \u9875");
		this.canvasPanel.revalidate();
		this.canvasPanel.repaint();
		this.updatePageCount();
		if(RulerView.verbose) {
			this.document.getViewControl().setViewMode(this.document, 1);
		} else {
			this.document.getViewControl().setViewMode(this.document, 2);
		}

		this.settingsPanel.repaint();
	}

	/**
	 * An empty page field counts as 0. A field value at or beyond the new count is clamped to it
	 * and disables the next arrow, and with a single page the previous arrow too; field 9 with 6
	 * pages becomes 6.
	 */
	private void updatePageCount() {
		totalPages = this.document.getModel().getPageModel().getPageCount();
		this.pageCountLabel.setText("\u5171 " + totalPages + " \u9875");
		int pageVal = Integer.parseInt(this.pageNumberField.getText().equals("") ? "0" : this.pageNumberField.getText());
		if(pageVal >= totalPages) {
			this.pageNumberField.setText(Integer.toString(totalPages));
			this.nextPageButton.setEnabled(false);
			if(totalPages == 1) {
				this.prevPageButton.setEnabled(false);
			}
		} else if(pageVal < totalPages) {
			this.nextPageButton.setEnabled(true);
		}

	}

	/**
	 * Validates the copies and page range, stores them in printSettings, lets command 3848 veto
	 * the job, resets preview state and hands printSettings to the controller in the way the host
	 * component expects.
	 */
	final void startPrint() {
		// Orientation is derived from the current page size before anything else.
		this.updatePaperOrientation();
		String p = "(\\d)+[[-](\\d)+]*[[,](\\d)+]*";
		if(!this.copiesField.checkValid(null, 0)) {
			return;
		}

		// A non-empty count must be digits containing a non-zero digit: "007" passes, "0" and "-2"
		// do not.
		if(!this.copiesField.getInputText().equals("") && !this.copiesField.getInputText().matches("^[0-9]*[1-9][0-9]*$")) {
			MessageBox.show("w10085");
			this.copiesField.requestFocus();
			return;
		}

		if(!this.copiesField.checkValid(null, 0)) {
			return;
		}

		// Up to 9 digits keeps Integer.valueOf within int range; the count must lie between 1 and
		// 32767, otherwise the warning at the end is shown.
		if(this.copiesField.getInputText().length() <= 9 && Integer.valueOf(this.copiesField.getInputText()).intValue() >= 1 && Integer.valueOf(this.copiesField.getInputText()).intValue() <= 32767) {
			this.printSettings.setCopies((int)this.copiesField.getValue());
			this.printSettings.setCancelled(false);
			// The placeholder text counts as no range, so the stored range is left unchanged.
			if(this.pageRangeField.getText() != null && !this.pageRangeField.getText().equals("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002")) {
				this.pageRanges = PrintConstants2.parsePageRanges(this.app, this.pageRangeField.getText(), this.initialPage);
				// Unparseable ranges and the single value "0" are refused and the field is
				// selected for editing.
				if(this.pageRanges == null || this.pageRangeField.getText().matches("0")) {
					MessageBox.showMessage(this.app.mainFrame, "w10018");
					this.pageRangeField.grabFocus();
					this.pageRangeField.selectAll();
					return;
				}

				// A single page number above totalPages is refused as well: "12" with 8 pages
				// fails.
				if(this.pageRangeField.getText().matches("^-?[0-9]*[1-9][0-9]*$") && (Integer.valueOf(this.pageRangeField.getText()).intValue() > totalPages || Integer.valueOf(this.pageRangeField.getText()).intValue() < 0)) {
					MessageBox.showMessage(this.app.mainFrame, "w10018");
					this.pageRangeField.grabFocus();
					this.pageRangeField.selectAll();
					return;
				}

				this.printSettings.setRangeText(this.pageRangeField.getText());
				this.printSettings.setPageList(this.pageRanges);
			}

			this.app.putKey(this.docContext, this.printSettings);
			// Command 3848 receives the document with printSettings stored under it and cancels
			// printing by returning false.
			if(!this.app.executeCommand(3848, this.docContext)) {
				return;
			}

			PrintJobUtil.preparePrintJob(this.printSession);
			PrintJobUtil.resetPreviewFlag(this.app);
			this.app.getPrintRecorder().record(this.printSession.getName(), this.printState);
			SheetModel2 state = this.printSession.getActiveSheet();
			String printArea = state.getPageSetup().getSheetName();
			// A non-empty sheet name in the page setup marks the sheet as having a print area; the
			// sheet is then flagged for relayout, through markDirty when a layout is pending.
			if(printArea != null && printArea.length() > 0) {
				state.setHasPrintArea(true);
			} else {
				state.setHasPrintArea(false);
			}

			if(state.isLayoutPending()) {
				state.markDirty(2147483648L);
			} else {
				state.setLayoutDirty(true);
			}

			EditorHelper.setPreviewMode(this.app, false);
			// Leaves preview mode and returns the active editor's ruler to mode 0 with no handler.
			RulerView ruler = (RulerView)EditorHelper.getParentLayout(EditorHelper.getActiveEditor(this.app));
			if(ruler != null) {
				ruler.setMode(0);
				ruler.setHandler(null);
			}

			this.printerOptions.setStatus(0);
			// The embedded layout and an ExportHost parent switch the host to tab 0 and print; an
			// ActionTarget parent is closed first and prints only if it was not cancelled.
			if(this.app.backstageMode && this.app.dialogDepth <= 0 && !this.isPreviewMode) {
				((ExportHost)this.parentComponent).setSelectedTab(0);
				this.printerOptions.doPrint(this.app.getFrame(), this.printSettings, true);
			} else if(this.parentComponent instanceof ExportHost) {
				((ExportHost)this.parentComponent).setSelectedTab(0);
				this.printerOptions.doPrint(this.app.getFrame(), this.printSettings, true);
			} else if(this.parentComponent instanceof ActionTarget) {
				((ActionTarget)this.parentComponent).close();
				this.app.getWorkspace().setPreviewPanel(null);
				if(!((ActionTarget)this.parentComponent).isCancelled()) {
					this.printerOptions.printDocument(this.app.getFrame(), this.printSettings);
				}
			}

			this.printerOptions.finishJob();
			// On OS 1 print-to-file holds for one job and is switched off afterwards.
			if(UIConstants.OS == 1 && this.printSettings.getPrintToFile()) {
				this.printSettings.setPrintToFile(false);
			}
			return;
		}

		MessageBox.show("w11437");
		this.copiesField.requestFocus();
	}

	/**
	 * Sets the settings orientation from the page size put in portrait order: 0 for a custom size
	 * matching no entry of paperSizeTable, 2 when wider than tall, 1 otherwise. A non-landscape
	 * page 297 wide and 210 high gives 2.
	 */
	private void updatePaperOrientation() {
		double w = this.pageSetup.getWidth();
		double h = this.pageSetup.getHeight();
		if(this.pageSetup.isLandscape()) {
			double temp = w;
			w = h;
			h = temp;
		}

		if(this.pageSetup.getPaperId() == -1 && this.paperSizeButton.getTitle().equals("\u81ea\u5b9a\u4e49(U):") && PageSetup.findPaperIndex(PrintConstants2.paperSizeTable, w, h) == -1) {
			this.printSettings.setOrientation(0);
		} else if(w > h) {
			this.printSettings.setOrientation(2);
		} else {
			this.printSettings.setOrientation(1);
		}

	}

	/**
	 * Index 0 makes the page portrait and any other index landscape. Width and height swap only
	 * when the orientation actually changes, so picking the current one leaves the size alone; the
	 * preview refreshes either way.
	 */
	private void setOrientation(int ot) {
		int level;
		if(ot == 0) {
			level = 14;
		} else {
			level = 13;
		}

		switch(level) {
		case 13:
			if(!this.pageSetup.isLandscape()) {
				double h = this.pageSetup.getHeight();
				this.pageSetup.setHeight(this.pageSetup.getWidth());
				this.pageSetup.setWidth(h);
				this.pageSetup.setLandscape(true);
			}
			break;
		case 14:
			if(this.pageSetup.isLandscape()) {
				double h = this.pageSetup.getHeight();
				this.pageSetup.setHeight(this.pageSetup.getWidth());
				this.pageSetup.setWidth(h);
				this.pageSetup.setLandscape(false);
			}
		}

		this.refreshPreview();
	}

	/**
	 * Every option resets the scale to 100. Option 0 copies getSavedFitWidth into scaleValue and
	 * getSavedFitHeight into sheetCount and unlocks; 1 sets both to 1; 2 sets sheetCount 1 and
	 * scaleValue -1; 3 the reverse; 1 to 3 lock. Other indices only refresh.
	 */
	private void applyLayoutOption(int lt) {
		switch(lt) {
		case 0:
			this.pageSetup.setScaleValue(this.pageSetup.getSavedFitWidth());
			this.pageSetup.setSheetCount(this.pageSetup.getSavedFitHeight());
			this.pageSetup.setLocked(false);
			this.pageSetup.setScale(100);
			break;
		case 1:
			this.pageSetup.setSheetCount(1);
			this.pageSetup.setScaleValue(1);
			this.pageSetup.setLocked(true);
			this.pageSetup.setScale(100);
			break;
		case 2:
			this.pageSetup.setSheetCount(1);
			this.pageSetup.setScaleValue(-1);
			this.pageSetup.setLocked(true);
			this.pageSetup.setScale(100);
			break;
		case 3:
			this.pageSetup.setScaleValue(1);
			this.pageSetup.setSheetCount(-1);
			this.pageSetup.setLocked(true);
			this.pageSetup.setScale(100);
		}

		this.refreshPreview();
	}

	/**
	 * Index 0 collates and any other index does not; updateCollateButton maps the flag back to
	 * index 0 or 1.
	 */
	public void setCollateIndex(int ct) {
		this.collateButton.setTitle(PrintLabels.collateNames[ct]);
		this.collateButton.setSubtitle(PrintLabels.collateHints[ct]);
		this.printSettings.setCollate(ct == 0);
		this.settingsPanel.repaint();
	}

	/**
	 * Turns on exactly one of color, grayscale and black and white for indices 0, 1 and 2. Page
	 * setups of all sheets are marked for relayout only when there is more than one sheet, then
	 * the preview refreshes.
	 */
	private void setColorMode(int ct) {
		this.colorButton.setTitle(PrintLabels.colorNames[ct]);
		this.colorButton.setSubtitle(PrintLabels.colorHints[ct]);
		this.colorButton.setItemIcon(ImageLoader.getIcon(PrintLabels.colorIconIds[ct]));
		switch(ct) {
		case 0:
			this.printSettings.setColorPrint(true);
			this.printSettings.setGrayscale(false);
			this.printSettings.setBlackWhite(false);
			break;
		case 1:
			this.printSettings.setColorPrint(false);
			this.printSettings.setGrayscale(true);
			this.printSettings.setBlackWhite(false);
			break;
		case 2:
			this.printSettings.setColorPrint(false);
			this.printSettings.setGrayscale(false);
			this.printSettings.setBlackWhite(true);
		}

		SheetModel2[] ps = this.printSession.getSheets();
		if(ps != null) {
			int count = ps.length;
			for(int i = 0; i < count && count > 1; ++i) {
				ps[i].getPageSetup().setNeedsRelayout(true);
			}
		}

		this.settingsPanel.repaint();
		this.refreshPreview();
	}

	/**
	 * Inverse of setColorMode; with no flag set it returns 0.
	 */
	protected int getColorModeIndex() {
		int index = 0;
		if(this.printSettings.getColorPrint()) {
			index = 0;
		} else if(this.printSettings.isGrayscale()) {
			index = 1;
		} else if(this.printSettings.isBlackWhite()) {
			index = 2;
		}

		return index;
	}

	public void setDuplexIndex(int dt) {
		this.duplexButton.setTitle(this.duplexLabels[dt]);
		this.setButtonText(this.duplexValues[dt], this.duplexButton, 150, 2);
		// The last label is the manual duplex entry. The stored type is 1-based, so index 0 becomes
		// type 1.
		this.printSettings.setManualDuplex(dt == this.duplexLabels.length - 1);
		this.printSettings.setDuplex(dt + 1);
		this.settingsPanel.repaint();
	}

	/**
	 * Returns the native settings blob for selectedPrinter: the one cached in printSettings when
	 * present, otherwise the printer's default from the native call, which is then cached under
	 * the printer name. With neither it returns null and callers skip their blob-based steps.
	 */
	private byte[] getPropertiesData() {
		this.propertiesCache = this.printSettings.getSettingsCache();
		byte[] data = null;
		if(this.propertiesCache != null && !this.propertiesCache.isEmpty()) {
			data = (byte[])this.propertiesCache.get(this.selectedPrinter);
		}

		if(data == null) {
			data = ENativeMethods.getDefaultPropertiesData(this.selectedPrinter);
		}

		if(data != null) {
			if(this.propertiesCache == null) {
				this.propertiesCache = new Hashtable();
			}

			this.propertiesCache.put(this.selectedPrinter, data);
			this.printSettings.setSettingsCache(this.propertiesCache);
		}

		return data;
	}

	/**
	 * On OS 0 writes the panel's copies, paper size, orientation and duplex into the blob and
	 * returns it, or returns null after a warning when the copies are invalid. Other systems get
	 * the blob back unchanged.
	 */
	private byte[] applySettingsToData(byte[] data) {
		byte[] result = data;
		if(UIConstants.OS == 0) {
			if(!this.copiesField.checkValid(null, 0)) {
				this.copiesField.requestFocus();
				return null;
			}

			if(!this.copiesField.getInputText().equals("") && !this.copiesField.getInputText().matches("^[0-9]*[1-9][0-9]*$")) {
				MessageBox.show("w10085");
				this.copiesField.requestFocus();
				return null;
			}

			this.app.stopEditing();
			if(this.copiesField.getInputText().length() <= 9 && Integer.valueOf(this.copiesField.getInputText()).intValue() >= 1 && Integer.valueOf(this.copiesField.getInputText()).intValue() <= 32767) {
				ENativeMethods.setCopiesToData(result, Integer.valueOf(this.copiesField.getTextField().getText()));
				// Sizes go in as hundredths of a millimetre, so a 210 mm width is written as
				// 21000.
				int nWidth = (int)(UnitConverter.toMillimeters(this.pageSetup.getWidth()) * 100.0D);
				int nHeight = (int)(UnitConverter.toMillimeters(this.pageSetup.getHeight()) * 100.0D);
				ENativeMethods.setPaperSizeToData(data, this.pageSetup.getPaperId(), nWidth, nHeight);
				// Landscape is written as 0 and portrait as 1, the convention loadPropertiesData
				// reads back.
				ENativeMethods.setOrientationToData(data, this.pageSetup.isLandscape() ? 0 : 1);
				int selectedDuplexMode = this.printSettings.getDuplex();
				// Types 4 and above, and all types on a printer without duplex, are written as 1.
				if(duplexSupported) {
					if(selectedDuplexMode < 4) {
						ENativeMethods.setDuplexToData(result, selectedDuplexMode);
					} else {
						ENativeMethods.setDuplexToData(result, 1);
					}
				} else {
					ENativeMethods.setDuplexToData(result, 1);
				}

				return result;
			}

			MessageBox.show("w11437");
			this.copiesField.requestFocus();
			return null;
		}

		return result;
	}

	/**
	 * Builds paperSizeNames and paperSizeValues from PageSetup's known papers plus a fixed list of
	 * standard sizes whose dimensions are the matching rows of PaperSizes.STANDARD_SIZES. On OS 0
	 * and 1 the loop stops one short, so the list's last name is never appended there.
	 */
	private void loadPaperSizes() {
		String[] unionNameTemp = new String[]{"A3(29.7x42 \u5398\u7c73)", "A4(21x29.7 \u5398\u7c73)", "A5(14.8x21 \u5398\u7c73)", "B4(25x35.4 \u5398\u7c73)", "B5(18.2x25.7 \u5398\u7c73)", "\u4fe1\u51fd(8 1/2x11 \u82f1\u5bf8)", "8 \u5f00(260x368 \u6beb\u7c73)", "16 \u5f00(184x260 " + "\u6beb\u7c73)", "32 \u5f00(130x184 \u6beb\u7c73)" + "", "\u5927 32 \u5f00(140x203" + " \u6beb\u7c73)", "\u81ea\u5b9a\u4e49\u5c3a\u5bf8"};
		int unionNameTempNum = unionNameTemp.length;
		if(UIConstants.OS == 0 || UIConstants.OS == 1) {
			int total = PageSetup.paperNames.length + unionNameTempNum;
			this.paperSizeNames = new String[total];
			int num = PageSetup.paperNames.length;
			System.arraycopy(PageSetup.paperNames, 0, this.paperSizeNames, 0, num);
			this.paperSizeValues = new double[total][2];
			// System.arraycopy on a two-dimensional array copies row references, so the leading
			// rows are PageSetup.paperSizes' own arrays and writing through them would change
			// PageSetup's table.
			System.arraycopy(PageSetup.paperSizes, 0, this.paperSizeValues, 0, num);
			int validNum = PageSetup.paperNames.length;
			double valid = UnitConverter.fromMillimeters(0.1D);

			for(int and = 0; and < unionNameTempNum - 1; ++and) {
				// On OS 1 only standard entries 0, 7 and 8 are considered; on OS 0 all but the
				// last are.
				if(UIConstants.OS != 1 || and == 0 || and == 7 || and == 8) {
					boolean included = false;

					for(int j = 0; j < validNum; ++j) {
						// A standard size is skipped when a known paper matches it within 0.1 mm
						// on both sides, so a size PageSetup already lists does not appear twice.
						if(Math.abs(PaperSizes.STANDARD_SIZES[and][0] - PageSetup.paperSizes[j][0]) < valid && Math.abs(PaperSizes.STANDARD_SIZES[and][1] - PageSetup.paperSizes[j][1]) < valid) {
							included = true;
							break;
						}
					}

					if(!included) {
						this.paperSizeNames[num] = unionNameTemp[and];
						this.paperSizeValues[num][0] = PaperSizes.STANDARD_SIZES[and][0];
						this.paperSizeValues[num][1] = PaperSizes.STANDARD_SIZES[and][1];
						++num;
					}
				}
			}

			// Trims both arrays to the entries actually filled, keeping their lengths equal.
			double[][] temp = new double[num][2];
			System.arraycopy(this.paperSizeValues, 0, temp, 0, num);
			String[] temp_ = new String[num];
			System.arraycopy(this.paperSizeNames, 0, temp_, 0, num);
			this.paperSizeNames = temp_;
			this.paperSizeValues = temp;
		} else {
			// On other systems the fixed list is used as it is, including its last name, with its
			// sizes from STANDARD_SIZES.
			this.paperSizeNames = unionNameTemp;
			this.paperSizeValues = new double[unionNameTempNum][2];
			System.arraycopy(PaperSizes.STANDARD_SIZES, 0, this.paperSizeValues, 0, unionNameTempNum);
		}

	}

	/**
	 * Returns left, right, top, bottom, header and footer for margin item ml in the unit
	 * toDisplayUnit uses for index 1. Items 1 to 3 are full presets, 4 to 6 set only the four
	 * sides and keep the page's header and footer, and item 0 or any other index returns the
	 * page's current margins. Item 2 gives 2.54 on each side with 1.27 for header and footer.
	 */
	private float[] getMarginValues(int ml) {
		float left = 0.0F;
		float right = 0.0F;
		float top = 0.0F;
		float bottom = 0.0F;
		double[] verge = this.pageSetup.getMargins();
		float header = DlgUtility.toDisplayUnit((float)verge[4], 1);
		float footer = DlgUtility.toDisplayUnit((float)verge[5], 1);
		switch(ml) {
		case 1:
			left = 1.91F;
			right = 1.91F;
			top = 1.78F;
			bottom = 1.78F;
			header = 0.76F;
			footer = 0.76F;
			break;
		case 2:
			left = 2.54F;
			right = 2.54F;
			top = 2.54F;
			bottom = 2.54F;
			header = 1.27F;
			footer = 1.27F;
			break;
		case 3:
			left = 1.91F;
			right = 1.91F;
			top = 0.64F;
			bottom = 0.64F;
			header = 0.76F;
			footer = 0.76F;
			break;
		case 4:
			left = 2.0F;
			right = 2.0F;
			top = 2.0F;
			bottom = 2.0F;
			break;
		case 5:
			left = 1.5F;
			right = 1.5F;
			top = 1.5F;
			bottom = 1.5F;
			break;
		case 6:
			left = 1.0F;
			right = 1.0F;
			top = 1.0F;
			bottom = 1.0F;
			break;
		default:
			left = DlgUtility.toDisplayUnit((float)verge[0], 1);
			right = DlgUtility.toDisplayUnit((float)verge[1], 1);
			top = DlgUtility.toDisplayUnit((float)verge[2], 1);
			bottom = DlgUtility.toDisplayUnit((float)verge[3], 1);
		}

		// Unit index 0 passes each value through cmToUnit and Binder.round with 2; other units
		// keep the values as computed.
		if(this.app.getUnitSettings().getUnitIndex() == 0) {
			left = (float)Binder.round((double)DlgUtility.cmToUnit(this.app, left), 2);
			right = (float)Binder.round((double)DlgUtility.cmToUnit(this.app, right), 2);
			top = (float)Binder.round((double)DlgUtility.cmToUnit(this.app, top), 2);
			bottom = (float)Binder.round((double)DlgUtility.cmToUnit(this.app, bottom), 2);
			header = (float)Binder.round((double)DlgUtility.cmToUnit(this.app, header), 2);
			footer = (float)Binder.round((double)DlgUtility.cmToUnit(this.app, footer), 2);
		}

		return new float[]{left, right, top, bottom, header, footer};
	}

	/**
	 * Writes item mt's values back into pageSetup; the header value goes to the inner margin and
	 * the footer value to the outer margin.
	 */
	private void applyMargins(int mt) {
		float[] fa = this.getMarginValues(mt);
		this.pageSetup.setLeftMargin(DlgUtility.fromDisplayUnit(fa[0]));
		this.pageSetup.setRightMargin(DlgUtility.fromDisplayUnit(fa[1]));
		this.pageSetup.setTopMargin(DlgUtility.fromDisplayUnit(fa[2]));
		this.pageSetup.setBottomMargin(DlgUtility.fromDisplayUnit(fa[3]));
		this.pageSetup.setInnerMargin(DlgUtility.fromDisplayUnit(fa[4]));
		this.pageSetup.setOuterMargin(DlgUtility.fromDisplayUnit(fa[5]));
	}

	/**
	 * Clears the page range placeholder when its field gains focus. For other sources an empty
	 * copies field is reset to "1", unless focus came from an EButtonMenu without a first item.
	 */
	@Override
	public void focusGained(FocusEvent e) {
		if(e.getSource() == this.pageRangeField && this.pageRangeField.getText().equals("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002")) {
			this.pageRangeField.setText("");
		}

		if(e.getSource() != this.copiesField) {
			Component co = e.getOppositeComponent();
			boolean cond = false;
			if(co != null && co instanceof EButtonMenu) {
				cond = ((EButtonMenu)co).getItem(0) == null;
			}

			if(!cond && "".equals(this.copiesField.getTextField().getText())) {
				this.copiesField.getTextField().setText("1");
			}
		}

	}

	@Override
	public void focusLost(FocusEvent e) {
		// When the print button loses focus after the main frame's size changed from its recorded
		// size, the button takes focus back. The size is packed as width shifted 16 bits with
		// height in the low bits: 800 by 600 is 52429400.
		if(e.getSource() == this.printButton && this.app.mainFrame instanceof DocumentFrame) {
			DocumentFrame df = (DocumentFrame)this.app.mainFrame;
			if(df.getLastSize() != (df.getWidth() << 16 | df.getHeight())) {
				this.printButton.requestFocus();
			}
		}

		if(e.getSource() == this.pageRangeField) {
			// An empty range field shows the placeholder again, unless focus moved to a button
			// menu whose first item has a ButtonMenuAction.
			if(this.pageRangeField.getText().equals("")) {
				String defaultIndex = "\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002";
				Component co = e.getOppositeComponent();
				boolean cond = false;
				if(co != null && co instanceof EButtonMenu) {
					cond = ((EButtonMenu)co).getItem(0) == null ? false : ((EButtonMenu)co).getItem(0).getAction() instanceof ButtonMenuAction;
				}

				if(!cond) {
					this.pageRangeField.setText(defaultIndex);
				}
			}

			// The text is stored and parsed on each focus loss: a parseable range turns on range
			// printing, anything else print all.
			this.printSettings.setRangeText(this.pageRangeField.getText());
			this.pageRanges = PrintConstants2.parsePageRanges(this.app, this.pageRangeField.getText(), this.initialPage);
			if(this.pageRanges == null) {
				this.clearPrintRange();
				this.printSettings.setPrintAll(true);
			} else {
				this.clearPrintRange();
				this.printSettings.setPrintRange(true);
			}
		} else if(e.getSource() == this.copiesField.getTextField()) {
			this.printSettings.setCopies((int)this.copiesField.getValue());
		}

	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if(e.getSource() == this.copiesField) {
			this.printSettings.setCopies((int)this.copiesField.getValue());
		}

	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Clears the pressed look of each menu button except the one released on, so at most that
		// one still appears selected.
		Object source = e.getSource();
		if(source != this.printerButton) {
			this.printerButton.setSelected(false);
			this.printerButton.repaint();
		}

		if(source != this.propertiesLabel && this.settingsPanel != null) {
			this.settingsPanel.repaint();
		}

		if(source != this.colorButton) {
			this.colorButton.setSelected(false);
			this.colorButton.repaint();
		}

		if(source != this.duplexButton) {
			this.duplexButton.setSelected(false);
			this.duplexButton.repaint();
		}

		if(source != this.collateButton) {
			this.collateButton.setSelected(false);
			this.collateButton.repaint();
		}

		if(source != this.orientationButton) {
			this.orientationButton.setSelected(false);
			this.orientationButton.repaint();
		}

		if(source != this.paperSizeButton) {
			this.paperSizeButton.setSelected(false);
			this.paperSizeButton.repaint();
		}

		if(source != this.marginButton) {
			this.marginButton.setSelected(false);
			this.marginButton.repaint();
		}

		if(source != this.layoutButton) {
			this.layoutButton.setSelected(false);
			this.layoutButton.repaint();
		}

		if(source != this.scaleButton) {
			this.scaleButton.setSelected(false);
			this.scaleButton.repaint();
		}

	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Hides the printer tooltip when the pointer leaves the printer button or any printer
		// item.
		Object source = e.getSource();
		if(source == this.printerButton) {
			EditorHelper.getDrawingService().hideTip();
		}

		if(this.printerItems != null) {
			for(int i = 0; i < this.printerItems.length; ++i) {
				if(source == this.printerItems[i]) {
					EditorHelper.getDrawingService().hideTip();
				}
			}
		}

	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Shows a four-line tooltip for the selected printer or the hovered printer item, built
		// from printerStatus slots 0, 1, 3 and 2 in that order, 16 pixels (DPI adjusted) below the
		// pointer. Attributes are fetched natively the first time a printer is hovered and from
		// the caches after that.
		Object source = e.getSource();
		int xx;
		int yy;
		if(source == this.printerButton && this.hasPrinter) {
			ArrayList list = new ArrayList();
			if(this.modelCache.get(this.selectedPrinter) == null) {
				this.printerStatus = PrintConstants2.getPrinterAttributes(this.selectedPrinter);
				this.modelCache.put(this.selectedPrinter, this.printerStatus);
				this.nameCache.put(this.selectedPrinter, this.printerStatus[0]);
				this.portCache.put(this.selectedPrinter, this.printerStatus[1]);
				this.commentCache.put(this.selectedPrinter, this.printerStatus[2]);
				this.statusCache.put(this.selectedPrinter, this.printerStatus[3]);
			} else {
				this.printerStatus[0] = (String)this.nameCache.get(this.selectedPrinter);
				this.printerStatus[1] = (String)this.portCache.get(this.selectedPrinter);
				this.printerStatus[2] = (String)this.commentCache.get(this.selectedPrinter);
				this.printerStatus[3] = (String)this.statusCache.get(this.selectedPrinter);
			}

			list.add("\u578b\u53f7: " + this.printerStatus[0]);
			list.add("\u7aef\u53e3: " + this.printerStatus[1]);
			list.add("\u72b6\u6001: " + this.printerStatus[3]);
			list.add("\u6ce8\u91ca: " + this.printerStatus[2]);
			xx = e.getPoint().x;
			yy = e.getPoint().y + UIConstants.DPIAdjust(16);
			EditorHelper.getDrawingService().showItemsTip(list, this.printerButton, new Point(xx, yy), 1000);
		}

		if(this.printerItems != null && this.hasPrinter) {
			for(int i = 0; i < this.printerItems.length; ++i) {
				if(source == this.printerItems[i]) {
					// The previous tip is hidden first so only one printer's tip shows.
					EditorHelper.getDrawingService().hideTip();
					ArrayList list = new ArrayList();
					if(this.modelCache.get(this.printerNameList[i]) == null) {
						this.printerStatus = PrintConstants2.getPrinterAttributes(this.printerNameList[i]);
						this.modelCache.put(this.printerNameList[i], this.printerStatus);
						this.nameCache.put(this.printerNameList[i], this.printerStatus[0]);
						this.portCache.put(this.printerNameList[i], this.printerStatus[1]);
						this.commentCache.put(this.printerNameList[i], this.printerStatus[2]);
						this.statusCache.put(this.printerNameList[i], this.printerStatus[3]);
					} else {
						this.printerStatus[0] = (String)this.nameCache.get(this.printerNameList[i]);
						this.printerStatus[1] = (String)this.portCache.get(this.printerNameList[i]);
						this.printerStatus[2] = (String)this.commentCache.get(this.printerNameList[i]);
						this.printerStatus[3] = (String)this.statusCache.get(this.printerNameList[i]);
					}

					list.add("\u578b\u53f7: " + this.printerStatus[0]);
					list.add("\u7aef\u53e3: " + this.printerStatus[1]);
					list.add("\u72b6\u6001: " + this.printerStatus[3]);
					list.add("\u6ce8\u91ca: " + this.printerStatus[2]);
					xx = e.getPoint().x;
					yy = e.getPoint().y + UIConstants.DPIAdjust(16);
					EditorHelper.getDrawingService().showItemsTip(list, this.printerItems[i], new Point(xx, yy), 1000);
				}
			}
		}

	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Ignores its argument: finds the layout node of type 10 in the preview model and returns the
	 * page index at the start of its first child, or -1 when there is no document or no such node.
	 */
	public int getSheetIndex(int index) {
		if(this.document == null) {
			return -1;
		}

		Container2 spa = EditorHelper.getNavigationService().findNode(this.document.getModel(), 10);
		LayoutNode nt = null;
		if(spa != null && spa.getType() == 10) {
			nt = ((LayoutNode)spa).getFirstChild();
		}

		if(nt != null) {
			DocumentModel model = this.document.getModel();
			return model.getPageIndex(nt.getStart(model));
		}

		return -1;
	}

	/**
	 * Clears suppressPageEvent, then for a page within 1 to totalPages switches printState,
	 * pageSetup and pageRange to the sheet found through getSheetIndex, falling back to the active
	 * sheet, and updates the buttons. Out-of-range pages only clear the flag.
	 */
	public void selectPage(int sheet) {
		suppressPageEvent = false;
		if(sheet <= totalPages && sheet >= 1) {
			int sheetIndex = this.getSheetIndex(sheet);
			if(sheetIndex != -1) {
				this.printState = this.printSession.getSheetById(this.printSession.getSheetIdAt(sheetIndex));
			}

			if(this.printState == null) {
				this.printState = this.printSession.getActiveSheet();
			}

			this.pageSetup = this.printState.getPageSetup();
			this.pageRange = new CellFormatDialog(this.printSession, new int[]{this.printState.getIndex()});
			this.updatePageSetupButtons();
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Enter (key code 10) in either text field: a page number from 1 to totalPages moves the
		// preview there, stores it in pageSetup and sets the arrows, while anything else restores
		// the field to currentPageNo. An empty copies field is then reset to "1".
		if(e.getKeyCode() == 10) {
			if(this.pageNumberField != null) {
				if(Pattern.compile("^[+]?[\\d]+$").matcher(this.pageNumberField.getText()).matches() && !this.pageNumberField.getText().equals("") && this.pageNumberField.getText().length() < 10) {
					int pageIndex = Integer.parseInt(this.pageNumberField.getText());
					if(pageIndex <= totalPages && pageIndex > 0) {
						if(this.document != null) {
							EditorHelper.getBorderService().clearSelection(this.document);
							suppressPageEvent = true;
							PrintJobUtil.setPageNumber(this.printSession, this.printSettings, pageIndex);
							PrintJobUtil.updateZoomedView(this.printSession, this.document, this.app);
							this.pageSetup.setCurrentPage(pageIndex);
							if(pageIndex == 1) {
								this.prevPageButton.setEnabled(false);
							} else {
								this.prevPageButton.setEnabled(true);
							}

							if(totalPages != 1 && pageIndex != totalPages) {
								this.nextPageButton.setEnabled(true);
							} else {
								this.nextPageButton.setEnabled(false);
							}
						}
					} else {
						this.pageNumberField.setText(Integer.toString(this.currentPageNo));
					}
				} else {
					this.pageNumberField.setText(Integer.toString(this.currentPageNo));
				}
			}

			if(this.copiesField.getTextField().getText().equals("")) {
				this.copiesField.getTextField().setText("1");
			}
		}

	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Page field: while the flag is raised, a positive number in the field selects the sheet of
	 * that page. documentModel: any change while pageRangeField is non-empty switches the settings
	 * to range printing.
	 */
	@Override
	public void textChanged(TextEvent te) {
		DocumentModel model = te.getDocument();
		if(model == this.pageNumberField.getTextModel() && suppressPageEvent && this.pageNumberField.getText().matches("[1-9][0-9]*")) {
			this.selectPage(Integer.parseInt(this.pageNumberField.getText()));
		}

		if(model == this.documentModel && this.pageRangeField.getText().length() != 0) {
			this.clearPrintRange();
			this.printSettings.setPrintRange(true);
			this.settingsPanel.repaint();
		}

	}

	@Override
	public void textInserted(TextEvent te) {
	}

	@Override
	public void textRemoved(TextEvent te) {
	}

	@Override
	public void attributesChanged(TextEvent te) {
	}

	/**
	 * Resyncs the toggle with RulerView.verbose, which is static and therefore shared.
	 */
	public void updateViewToggle() {
		if(RulerView.verbose) {
			this.viewToggleItem.setSelected(false);
		} else {
			this.viewToggleItem.setSelected(true);
		}

	}

	/**
	 * Moves the navigation to page pn: sets the field, raises the flag only when pn differs from
	 * currentPageNo, sets the arrows as keyPressed does and resyncs the buttons.
	 */
	public void setCurrentPage(int pn) {
		this.pageNumberField.setText(Integer.toString(pn));
		if(this.currentPageNo != pn) {
			suppressPageEvent = true;
		}

		if(pn == 1) {
			this.prevPageButton.setEnabled(false);
		} else {
			this.prevPageButton.setEnabled(true);
		}

		if(totalPages != 1 && pn != totalPages) {
			this.nextPageButton.setEnabled(true);
		} else {
			this.nextPageButton.setEnabled(false);
		}

		this.currentPageNo = pn;
		this.updatePageSetupButtons();
	}

	/**
	 * Updates the static page count and its label without touching the arrows.
	 */
	public void setTotalPages(int np) {
		totalPages = np;
		this.pageCountLabel.setText("\u5171 " + np + " \u9875");
	}

	/**
	 * Shows the margin preset that pageSetup matches, or item 0 otherwise; the returned label is
	 * always null.
	 */
	private String updateMarginButton() {
		String marginButtonLabel = null;
		int i;
		if(this.pageSetup.matchesPresetA()) {
			i = 1;
		} else if(this.pageSetup.matchesPresetB()) {
			i = 2;
		} else if(this.pageSetup.matchesPresetC()) {
			i = 3;
		} else {
			i = 0;
		}

		this.marginButton.setTitle(PrintLabels.marginNames[i]);
		this.marginButton.setSubtitle(this.marginItems[i].getSubtitle());
		this.marginButton.setItemIcon(this.marginIcons[i]);
		return marginButtonLabel;
	}

	/**
	 * Shows item 0 when collating and item 1 otherwise, and returns that item's name.
	 */
	public String updateCollateButton() {
		String collateButtonLabel;
		if(this.printSettings.isCollate()) {
			this.collateButton.setTitle(PrintLabels.collateNames[0]);
			this.collateButton.setSubtitle(PrintLabels.collateHints[0]);
			this.collateButton.setItemIcon(ImageLoader.getIcon(PrintLabels.collateIconIds[0]));
			collateButtonLabel = PrintLabels.collateNames[0];
		} else {
			this.collateButton.setTitle(PrintLabels.collateNames[1]);
			this.collateButton.setSubtitle(PrintLabels.collateHints[1]);
			this.collateButton.setItemIcon(ImageLoader.getIcon(PrintLabels.collateIconIds[1]));
			collateButtonLabel = PrintLabels.collateNames[1];
		}

		return collateButtonLabel;
	}

	/**
	 * Shows the layout entry for the resolved display mode, -1 meaning entry 4, disables the
	 * button while the sheet's scale is locked, and returns null.
	 */
	private String updateLayoutButton() {
		String result = null;
		this.layoutIndex = CellFormatDialog.resolveDisplayMode(this.app, this.printState, false);
		this.layoutIndex = this.layoutIndex == -1 ? 4 : this.layoutIndex;
		this.layoutButton.setTitle(PrintLabels.layoutNames[this.layoutIndex]);
		this.layoutButton.setItemIcon(ImageLoader.getIcon(PrintLabels.layoutIconIds[this.layoutIndex]));
		if(this.printState.isScaleLocked()) {
			this.layoutButton.setEnabled(false);
		} else {
			this.layoutButton.setEnabled(true);
		}

		return result;
	}

	/**
	 * Compares the stored scale option with each scale name using ==, taking the label of the
	 * entry it is. The subtitle shows the target paper size when the scale mode names a known
	 * paper, and is cleared for the no-scaling literal.
	 */
	public String updateScaleButton() {
		String scaleButtonLabel = null;

		for(int count = 0; count < PrintLabels.scaleNames.length; ++count) {
			if(this.printSettings.getScaleOption() == PrintLabels.scaleNames[count]) {
				this.scaleButton.setTitle(PrintLabels.scaleNames[count]);
				this.scaleButton.setItemIcon(ImageLoader.getIcon(PrintLabels.scaleIconIds[count]));
				scaleButtonLabel = PrintLabels.scaleNames[count];
			}
		}

		if(!this.printSettings.getScaleMode().equals("\u65e0\u7f29\u653e")) {
			for(int i = 0; i < this.paperSizeNames.length; ++i) {
				if(this.paperSizeNames[i].equals(this.printSettings.getScaleMode())) {
					this.scaleButton.setSubtitle("缩放" + this.formatPaperSize(this.paperSizeValues[i][0], this.paperSizeValues[i][1]));
				}
			}
			return scaleButtonLabel;
		}

		this.scaleButton.setSubtitle(null);
		return scaleButtonLabel;
	}

	/**
	 * Sets the item's title (flag 1) or subtitle (flag 2), shortening text wider than
	 * maxLabelWidth: fitText cuts it to nLimit pixels after DPI adjustment, and the result's first
	 * and last characters are then dropped. Null text or another flag changes nothing; OS 1
	 * measures with the title font.
	 */
	public void setItemText(String item, MenuItemEntry mitem, int nLimit, int nFlag) {
		FontMetrics fontM = null;
		if(UIConstants.OS == 1) {
			fontM = this.getFontMetrics(UIConstants.TITLE_FONT);
		} else {
			fontM = this.getFontMetrics(UIConstants.FONT);
		}

		if(item == null) {
			return;
		}

		if(fontM.stringWidth(item) > WindowMetrics.maxLabelWidth) {
			String tmpItem = DlgUtility.fitText(item, fontM, UIConstants.DPIAdjust(nLimit));
			tmpItem = tmpItem.substring(1, tmpItem.length() - 1);
			if(nFlag == 1) {
				mitem.setTitle(tmpItem);
			} else if(nFlag == 2) {
				mitem.setSubtitle(tmpItem);
			}
		} else if(nFlag == 1) {
			mitem.setTitle(item);
		} else if(nFlag == 2) {
			mitem.setSubtitle(item);
		}

	}

	/**
	 * Same shortening rule as setItemText, applied to a menu button's title or subtitle.
	 */
	public void setButtonText(String item, MenuButton btn, int nLimit, int btnFlag) {
		FontMetrics fontM = null;
		if(UIConstants.OS == 1) {
			fontM = this.getFontMetrics(UIConstants.TITLE_FONT);
		} else {
			fontM = this.getFontMetrics(UIConstants.FONT);
		}

		if(item == null) {
			return;
		}

		if(fontM.stringWidth(item) > WindowMetrics.maxLabelWidth) {
			String tmpItem = DlgUtility.fitText(item, fontM, UIConstants.DPIAdjust(nLimit));
			tmpItem = tmpItem.substring(1, tmpItem.length() - 1);
			if(btnFlag == 1) {
				btn.setTitle(tmpItem);
			} else if(btnFlag == 2) {
				btn.setSubtitle(tmpItem);
			}
		} else if(btnFlag == 1) {
			btn.setTitle(item);
		} else if(btnFlag == 2) {
			btn.setSubtitle(item);
		}

	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
	}

	/**
	 * Clears the pressed state of all nine menu buttons and repaints the settings area; called
	 * before actions that open dialogs or move pages.
	 */
	public void deselectButtons() {
		this.printerButton.setSelected(false);
		this.colorButton.setSelected(false);
		this.duplexButton.setSelected(false);
		this.collateButton.setSelected(false);
		this.orientationButton.setSelected(false);
		this.paperSizeButton.setSelected(false);
		this.marginButton.setSelected(false);
		this.layoutButton.setSelected(false);
		this.scaleButton.setSelected(false);
		this.settingsPanel.repaint();
	}

	/**
	 * Deletes each file ending in ".ico" in the directory holding filePath, or in filePath itself
	 * when it has no parent; a null listing does nothing and failed deletions are ignored.
	 */
	protected void deleteIconFiles(String filePath) {
		File inputFile = new File(filePath);
		String parentPath = inputFile.getParent();
		if(parentPath != null) {
			inputFile = new File(parentPath);
		}

		File[] fileList = inputFile.listFiles();
		if(fileList != null) {
			File[] files = fileList;
			int count = fileList.length;

			for(int i = 0; i < count; ++i) {
				File file = files[i];
				if(file.getName().endsWith(".ico")) {
					file.delete();
				}
			}
		}

	}

	public void release() {
	}

	/**
	 * Returns the size given to the constructor or setPanelWidth rather than the component's
	 * current bounds, so code calling getWidth sees the configured size; getHeight works the same
	 * way.
	 */
	@Override
	public int getWidth() {
		return this.width;
	}

	/**
	 * Keeps previewWidth in step with the new width through the constructor's formula;
	 * setPanelHeight does the same for previewHeight.
	 */
	public void setPanelWidth(int w) {
		this.width = w;
		this.previewWidth = w - (WindowMetrics.sidebarWidth + LayoutMetrics.printerIconSize) - LayoutMetrics.rightInset;
	}

	@Override
	public int getHeight() {
		return this.height;
	}

	public void setPanelHeight(int h) {
		this.height = h;
		this.previewHeight = h - WindowMetrics.headerHeight - WindowMetrics.footerHeight - WindowMetrics.rowGap * 5;
	}

	/**
	 * Detaches this panel from the action and some focus listeners added in addListeners and drops
	 * its references to sub-panels and item arrays; the controls made in createPreviewControls are
	 * null-checked first.
	 */
	public void releaseResources() {
		this.printButton.removeActionListener(this);
		this.printerButton.removeActionListener(this);
		this.propertiesLabel.removeActionListener(this);
		this.colorButton.removeActionListener(this);
		this.pageRangeField.removeFocusListener(this);
		this.documentModel.removeDocumentListener(this);
		this.duplexButton.removeActionListener(this);
		this.collateButton.removeActionListener(this);
		this.orientationButton.removeActionListener(this);
		this.paperSizeButton.removeActionListener(this);
		this.marginButton.removeActionListener(this);
		this.layoutButton.removeActionListener(this);
		this.scaleButton.removeActionListener(this);
		this.pageSetupLabel.removeActionListener(this);
		if(this.prevPageButton != null) {
			this.prevPageButton.removeActionListener(this);
		}

		if(this.pageNumberField != null) {
			this.pageNumberField.removeFocusListener(this);
		}

		if(this.nextPageButton != null) {
			this.nextPageButton.removeActionListener(this);
		}

		if(this.gridToggleItem != null) {
			this.gridToggleItem.removeActionListener(this);
		}

		if(this.viewToggleItem != null) {
			this.viewToggleItem.removeActionListener(this);
		}

		if(this.settingsPanel != null) {
			this.settingsPanel.clearReference();
			this.settingsPanel = null;
		}

		this.errorLabel = null;
		if(this.previewArea != null) {
			this.previewArea.clearReference();
			this.previewArea = null;
		}

		if(this.printerItems != null) {
			this.printerItems = null;
		}

		if(this.colorItems != null) {
			this.colorItems = null;
		}

		if(this.duplexItems != null) {
			this.duplexItems = null;
		}

		if(this.collateItems != null) {
			this.collateItems = null;
		}

		if(this.orientationItems != null) {
			this.orientationItems = null;
		}

		if(this.marginItems != null) {
			this.marginItems = null;
		}

		if(this.scaleItems != null) {
			this.scaleItems = null;
		}

		if(this.fitToPaperItems != null) {
			this.fitToPaperItems = null;
		}

		if(this.canvasPanel != null) {
			this.canvasPanel.clearReference();
			this.canvasPanel = null;
		}

		if(this.paperSizeItems != null) {
			this.paperSizeItems = null;
		}

		this.marginIcons = null;
	}

	/**
	 * Only while visible on OS 0: takes copies from the blob when the field is enabled and the
	 * count positive, the duplex state, the scale percent when positive, the blob's color value
	 * into setPagesPerSheet when positive, and the resolution when both axes are at least 120; the
	 * blob is then cached for the selected printer.
	 */
	private void updateFromData(byte[] data) {
		if(this.isVisible() && UIConstants.OS == 0) {
			if(this.propertiesCache == null) {
				this.propertiesCache = new Hashtable();
			}

			int copiesNum = ENativeMethods.getCopiesFromData(data);
			if(this.copiesEnabled && copiesNum > 0) {
				this.copiesField.setValue(copiesNum);
			}

			if(ENativeMethods.getDuplexFromData(data) > 1) {
				this.duplexEnabled = true;
			} else {
				this.duplexEnabled = false;
			}

			int scaleNum = ENativeMethods.getScaleFromData(data);
			if(scaleNum > 0) {
				this.printSettings.setScalePercent(scaleNum);
			}

			byte col_mode = ENativeMethods.getColorFromData(data);
			if(col_mode > 0) {
				this.printSettings.setPagesPerSheet(col_mode);
			}

			int[] res = ENativeMethods.getDPIFromData(data);
			if(res != null && res[0] >= 120 && res[1] >= 120) {
				this.printSettings.setDpi(res);
			}

			this.propertiesCache.put(this.selectedPrinter, data);
			this.printSettings.setSettingsCache(this.propertiesCache);
		}

	}

	/**
	 * Applies a blob including its orientation, unlike the printer-switch path, which passes
	 * false.
	 */
	protected void applyPropertiesData(byte[] data) {
		this.loadPropertiesData(data, true);
	}

	/**
	 * Applies a native settings blob to the page and settings while visible on OS 0, then
	 * refreshes the preview. The row spans of each page layout of the preview document are reset
	 * first.
	 */
	protected void loadPropertiesData(byte[] data, boolean is_orientation) {
		if(this.isVisible() && UIConstants.OS == 0) {
			this.propertiesLabel.setEnabled(true);
			this.pageSetup.setPrinterDataChanged(true);
			if(this.document != null) {
				SheetModel sheetModel = this.document.getModel().getPageModel();
				if(sheetModel != null && sheetModel.getPageLayouts() != null) {
					int sheetNum = sheetModel.getPageLayouts().length;

					for(int i = 0; i < sheetNum; ++i) {
						if(sheetModel.getPageLayouts()[i] != null) {
							RowSpanElement sa = (RowSpanElement)((SheetLayout)sheetModel.getPageLayouts()[i]).getRowSpan();
							if(sa != null) {
								sa.reset(0, null);
							}
						}
					}
				}
			}

			if(this.propertiesCache == null) {
				this.propertiesCache = new Hashtable();
			}

			int copiesNum = ENativeMethods.getCopiesFromData(data);
			if(this.copiesEnabled && copiesNum > 0) {
				this.copiesField.setValue(copiesNum);
			}

			// With is_orientation, blob orientation 1 makes the page portrait and 0 landscape; the
			// size is not swapped here.
			boolean isHorizonal = this.pageSetup.isLandscape();
			if(is_orientation) {
				int orientationNum = ENativeMethods.getOrientationFromData(data);
				if(isHorizonal && orientationNum == 1) {
					this.pageSetup.setLandscape(false);
				} else if(!isHorizonal && orientationNum == 0) {
					this.pageSetup.setLandscape(true);
				}
			}

			this.orientationButton.setTitle(PrintLabels.orientationNames[this.pageSetup.isLandscape() ? 1 : 0]);
			this.orientationButton.setItemIcon(ImageLoader.getIcon(PrintLabels.orientationIconIds[this.pageSetup.isLandscape() ? 1 : 0]));
			int paperNum = ENativeMethods.getPaperIndexFromData(data);
			// The blob's paper id is looked up in PageSetup.paperIds: an id equal to paperIds[3]
			// gives paperSizes[3], while an id found at index 0 or not found keeps the default
			// width and height.
			if(paperNum > 0 && is_orientation) {
				this.pageSetup.setPaperId(paperNum);
				int _pIndex_ = 0;
				double[] _pSize_ = new double[]{PageSetup.defaultWidth, PageSetup.defaultHeight};
				int[] sizeNum = PageSetup.paperIds;

				for(int i = 0; i < sizeNum.length; ++i) {
					if(paperNum == sizeNum[i]) {
						_pIndex_ = i;
						break;
					}
				}

				if(_pIndex_ > 0) {
					_pSize_ = PageSetup.paperSizes[_pIndex_];
				}

				// The size is stored sideways for a landscape page.
				if(this.pageSetup.isLandscape()) {
					this.pageSetup.setWidth(_pSize_[1]);
					this.pageSetup.setHeight(_pSize_[0]);
				} else {
					this.pageSetup.setWidth(_pSize_[0]);
					this.pageSetup.setHeight(_pSize_[1]);
				}
			}

			int scale = this.pageSetup.getScale();
			this.printSettings.setScalePercent(scale);
			byte col_mode = ENativeMethods.getColorFromData(data);
			if(col_mode > 0) {
				this.printSettings.setPagesPerSheet(col_mode);
			}

			int[] res = ENativeMethods.getDPIFromData(data);
			if(res != null && res[0] >= 120 && res[1] >= 120) {
				this.printSettings.setDpi(res);
			}

			int duplexMode = ENativeMethods.getDuplexFromData(data);
			if(duplexMode > 1) {
				this.duplexEnabled = true;
			} else {
				this.duplexEnabled = false;
			}

			// The blob's one-based duplex mode becomes menu index mode - 1.
			this.setDuplexIndex(duplexMode - 1);
			this.updatePrintAreaState(this.pageSetup, this.printSession, this.printSession.getActiveSheet());
			this.propertiesCache.put(this.selectedPrinter, data);
			this.printSettings.setSettingsCache(this.propertiesCache);
			// Off the event dispatch thread the refresh is queued with invokeLater; on it the
			// preview refreshes at once.
			if(!SwingUtilities.isEventDispatchThread()) {
				Runnable r = new PreviewRefreshTask(this);
				SwingUtilities.invokeLater(r);
			} else {
				this.refreshPreview();
			}

		}
	}

	/**
	 * Same print-area and relayout marking that startPrint performs, applied to the given page
	 * setup and sheet.
	 */
	private void updatePrintAreaState(PageSetup ps, SpreadsheetView ss, SheetModel2 sp) {
		String printArea = ps.getSheetName();
		if(printArea != null && printArea.length() > 0) {
			sp.setHasPrintArea(true);
		} else {
			sp.setHasPrintArea(false);
		}

		if(sp.isLayoutPending()) {
			sp.markDirty(2147483648L);
		} else {
			sp.setLayoutDirty(true);
		}

	}

	protected void setPropertiesEnabled(boolean boolValue) {
		this.propertiesLabel.setEnabled(boolValue);
	}

	/**
	 * Shows the copies stored in printSettings and disables the field when copies are not enabled.
	 */
	private void initCopies() {
		int copies = 1;
		if(UIConstants.OS == 0) {
			byte[] notes = this.getPropertiesData();
			if(notes != null) {
				copies = ENativeMethods.getCopiesFromData(notes);
			}
		}

		if(!this.copiesEnabled) {
			copies = this.printSettings.getCopies();
			this.copiesField.setEnabled(false);
		}

		this.copiesField.getTextField().setText(String.valueOf(this.printSettings.getCopies()));
	}

	/**
	 * Matches the page size in portrait order against paperSizeValues within 0.1 mm per side,
	 * trying selectedPaperIndex first; returns the first matching index, or -1 when nothing
	 * matches or no setup exists. A landscape page 297 by 210 is compared as 210 by 297.
	 */
	private int findPaperSizeIndex() {
		if(this.pageSetup == null) {
			return -1;
		} else {
			double width;
			double height;
			if(this.pageSetup.isLandscape()) {
				width = this.pageSetup.getHeight();
				height = this.pageSetup.getWidth();
			} else {
				width = this.pageSetup.getWidth();
				height = this.pageSetup.getHeight();
			}

			double valid = UnitConverter.fromMillimeters(0.1D);
			if(this.paperSizeValues.length > this.selectedPaperIndex && Math.abs(this.paperSizeValues[this.selectedPaperIndex][0] - width) < valid && Math.abs(this.paperSizeValues[this.selectedPaperIndex][1] - height) < valid) {
				return this.selectedPaperIndex;
			} else {
				int count;
				if(this.paperSizeValues != null && (count = this.paperSizeValues.length) > 0 && this.paperSizeNames != null) {
					for(int i = 0; i < count; ++i) {
						if(Math.abs(this.paperSizeValues[i][0] - width) < valid && Math.abs(this.paperSizeValues[i][1] - height) < valid) {
							return i;
						}
					}

					return -1;
				} else {
					return -1;
				}
			}
		}
	}

	/**
	 * Takes sizes in portrait order and stores them sideways for a landscape page: 210 by 297
	 * becomes width 297 and height 210.
	 */
	private void setPaperSize(double w, double h) {
		if(this.pageSetup.isLandscape()) {
			this.pageSetup.setWidth(h);
			this.pageSetup.setHeight(w);
		} else {
			this.pageSetup.setWidth(w);
			this.pageSetup.setHeight(h);
		}

	}

	public boolean isPageChanged() {
		return this.pageChanged;
	}

	public void setPageChanged(boolean newPageChanged) {
		this.pageChanged = newPageChanged;
	}

	/**
	 * Keeps the optional last layout entry in step with the display mode: it exists only while
	 * resolveDisplayMode returns -1. The menu is rebuilt only when the two are out of step; mode
	 * -1 with slot 4 empty creates the entry. The test reads slot 4 while the loop uses len - 1,
	 * so they agree while layoutNames has five entries.
	 */
	private void rebuildLayoutMenu() {
		this.layoutIndex = CellFormatDialog.resolveDisplayMode(this.app, this.printState, false);
		if(this.layoutIndex == -1 && this.layoutItems[4] == null || this.layoutIndex != -1 && this.layoutItems[4] != null) {
			this.layoutButton.removeAll();
			this.layoutVec = new Vector();
			int len = PrintLabels.layoutNames.length;

			for(int i = 0; i < PrintLabels.layoutNames.length; ++i) {
				if(i == len - 1 && this.layoutIndex != -1 && this.layoutItems[i] != null) {
					this.layoutItems[i] = null;
				}

				if(i == len - 1 && this.layoutIndex == -1 && this.layoutItems[i] == null) {
					this.layoutItems[i] = new MenuItemEntry(null, ImageLoader.getIcon(PrintLabels.layoutIconIds[i]), 1, PrintLabels.layoutNames[i], null);
					this.layoutItems[i].addActionListener(this);
				}

				this.layoutVec.add(this.layoutItems[i]);
			}

			// The custom scaling item is appended after the entries, keeping it last in the
			// rebuilt menu.
			this.layoutVec.add(this.customLayoutItem);
			MenuData.addComponents(this.layoutButton, MenuData.getComponents(this.layoutVec, null, -1, 0));
		}
	}
}
