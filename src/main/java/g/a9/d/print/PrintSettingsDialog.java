/*
 * Builds and runs a booklet-printing dialog. A left column picks printer, copies, page range,
 * duplex and collation, plus paper size, binding side, gutter width and centering or rotation,
 * while a right-hand panel previews the document as two-page sheets. The constructor runs a fixed
 * sequence of steps, and each reads fields the earlier ones filled: printer discovery, defaults in
 * printParams, menu items, widgets, listeners, layout, a read-only print copy of the active
 * document, labels, then printer-specific settings. The dialog is its own listener for every
 * control; handlers write choices into printParams and call layoutPreviewPages, which rebuilds the
 * static pageMap of page pairs that the arrows and the Enter key step through. OK validates copies
 * and the page range, hands printParams to the application, calls startPrint and launches a
 * PrintTask thread; dispose unhooks listeners and resets the shared page counters.
 */
package g.a9.d.print;

import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageInfo;
import emo.doors.Binder;
import emo.doors.DoorData;
import emo.ebeans.EArrowButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.taskpane.ETPLabel;
import emo.enative.ENativeMethods;
import app.headerfooter.PagePanel;
import emo.file.print.PageSetup;
import emo.file.print.PpdOptionsDialog;
import emo.file.print.Precision;
import emo.file.print.PrintConstants2;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.file.print.PrinterPropertiesRequest;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.nav.page.action.ActionLogger;
import app.settings.DocumentSettings;
import app.about.TypedValueStore;
import app.pagesetup.margin.MarginLimits;
import app.print.ui.dialog.PrintDialogConstants;
import emo.file.print.PrintPreviewStrings;
import app.doc.api.control.DocumentController;
import emo.file.print.DocumentHandle;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.text.model.view.View;
import app.text.model.view.ViewElement;
import emo.file.print.MenuItemEntry;
import app.widget.menu.dropdown.DropDownButton;
import app.widget.menu.drop.NumberSpinner;
import app.doc.layout.DocumentHelper2;
import app.writer.layout.state.ProcessingState;
import app.style2.WpDocument;
import app.editor.layout.PrintLayoutView;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.editor.input.DocumentPane;
import g.a9.view.DocumentPanel;
import app.writer.view.HistorySnapshot;
import app.editor.input.RulerView;
import app.editor.input.SelectionUtil;

import ui.LayoutMetrics;
import app.dialog.geometry.TableMetrics;
import app.dialog.geometry.WindowMetrics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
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
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 页面打印设置
 */
public class PrintSettingsDialog extends EDialog implements ChangeListener,
		ActionListener, MouseListener, MouseMotionListener, FocusListener,
		DocumentController, TextEventListener, KeyListener {

	AppContext2 mainControl;

	/**
	 * Static, so shared by every instance: set in createComponents from the active editor and read
	 * later by initDocument and configureDocument, so createComponents must run before either of
	 * them.
	 */
	private static TextEditor documentRef;
	/**
	 * Static read-only pane built by createPrintDocument over the same document model; countPages
	 * counts its pages and dispose detaches it from navigation.
	 */
	private static DocumentPane printDocument;
	/**
	 * Static model of the active editor, assigned in initDocument before createPrintDocument runs;
	 * configureDocument makes its print copy from it.
	 */
	private static DocumentModel docModel;
	private static int lastIndex;
	protected PrintController printSettings;
	private Binder docInfo;
	/**
	 * printerList holds the sorted cached printer keys; printerNames holds display names lined up
	 * with it by index, filled from the native triples when UIConstants.OS is 0.
	 */
	private String[] printerNames, printerList;
	protected String[] printerPorts;
	/**
	 * selectedPrinter holds a printerList key and is what lookups, caches and native calls use;
	 * selectedPrinterPath holds the matching display name that printerMenu shows.
	 */
	private String selectedPrinter = "", selectedPrinterPath = "";
	/**
	 * Settings object created by printSettings.createSettings; every control writes its choice
	 * here and confirmPrint registers it with the application before printing.
	 */
	protected PrintSettings printParams;
	private Vector rangeList;
	protected static String[] printerInfo;
	private int printerCount;
	private String[] allPrinters;
	protected int copies = 1;
	/**
	 * copiesFromDriver comes from printParams.isCopiesEnabled; when false, loadSettings locks the
	 * copies spinner and restorePrinterData ignores driver copies. duplexSupported is set from
	 * driver data in loadDuplexFromData and restorePrinterData.
	 */
	private boolean copiesFromDriver = false, duplexSupported = false;
	/**
	 * Static counters shared by all dialogs: totalPages is the number of preview sheets, and
	 * totalLayouts caches the document page count, with -1 meaning not counted yet; dispose puts
	 * both back to -1.
	 */
	protected static int totalPages, totalLayouts = -1;
	/**
	 * Static one-based sheet number, written back into pageNumberField when that field is found
	 * empty.
	 */
	private static int currentPage;
	/**
	 * Set to the prompt string by focusGained just before it clears the range field;
	 * onTextCommitted skips one commit while it holds that value, then clears it.
	 */
	private String pendingPageText;
	/**
	 * Set by layoutPreviewPages when the typed range yields no pages; keyPressed then blanks the
	 * preview instead of navigating.
	 */
	private boolean rangeInvalid = false;
	/**
	 * Name of the last chosen paper; starts as A4 so createComponents preselects it, and the paper
	 * combo handler compares against it to decide whether to reset the gutter.
	 */
	private String paperSize = "A4";
	/**
	 * Per-printer driver data keyed by selectedPrinter, shared with printParams through
	 * getSettingsCache and setSettingsCache.
	 */
	private Hashtable propertiesCache;

	/**
	 * Four-slot scratch array reused for each printer: slot 0 feeds nameByPrinter, 1
	 * modelByPrinter, 2 locationByPrinter and 3 stateByPrinter, and slot 3 is also shown as the
	 * printer menu's description.
	 */
	private String[] printerStatus;
	/**
	 * Caches keyed by printer key, so a printer's attributes are fetched only when not already
	 * present here.
	 */
	private Hashtable propertiesByPrinter, nameByPrinter, modelByPrinter,
			locationByPrinter, stateByPrinter;

	private Hashtable pageCacheMap;

	private int[] pageIndexes;
	private EPanel contentPanel;
	private ELabel titleLabel;
	private DropDownButton printerMenu;
	protected MenuItemEntry[] printerItems;
	protected EMenuItem fileOutputItem;
	private ETPLabel propertiesLabel;
	private ELabel copiesLabel;
	private DropDownButton rangeMenu;
	private NumberSpinner copiesSpinner;
	protected MenuItemEntry[] rangeItems;
	protected EMenuItem[] layoutItems;
	private ELabel pageRangeLabel;
	private ETextField pageRangeField;
	/**
	 * Models of the range field, gutter editor and page-number field; onTextChanged and
	 * onTextCommitted tell events apart by comparing the event's document against these.
	 */
	private DocumentModel pageRangeSource;
	private DropDownButton duplexMenu;
	protected MenuItemEntry[] duplexItems;
	EComboBox paperSizeCombo;
	private EComboBox bindPosCombo;

	private DropDownButton orderMenu;
	protected MenuItemEntry[] orderItems;
	private ELabel bookSettingsLabel, paperSizeLabel, bindPosLabel,
			bindWidthLabel;

	/**
	 * Gutter width shown in the user's measuring unit; its editor model is watched so typing
	 * updates the preview before the value is committed.
	 */
	ESpinner bindWidthSpinner;
	private DocumentModel bindWidthSource;
	private ECheckBox autoCenterCheck, autoRotateCheck;
	PrintPreviewPanel previewPanel;
	private EArrowButton prevPageButton, nextPageButton;
	private ETextField pageNumberField;
	private DocumentModel pageNumberSource;
	private ELabel pageCountLabel;
	/**
	 * Check marks swapped onto the file-output and page-set items to show their toggled state;
	 * loadPrinters scales the unchecked one to LayoutMetrics.ICON_SIZE.
	 */
	protected ImageIcon checkedIcon, uncheckedIcon;
	/**
	 * Icons parallel to printerNames; set to null together with printerNames and printerPorts when
	 * no printer is found.
	 */
	protected Icon[] printerIcon;

	/**
	 * Item vectors behind the four drop-downs; buildItems builds a vector only while it is null,
	 * so switchPrinter nulls paperItemList to rebuild just the duplex items.
	 */
	protected Vector printerItemList, rangeItemList, paperItemList,
			orderItemList;
	/**
	 * Gutter bounds from MarginLimits.getGutterLimits: index 0 is the maximum and index 1 the
	 * minimum.
	 */
	private double maxBindWidth, minBindWidth;
	/**
	 * Paper table filled by PagePanel.fillValues: key 768 gives the paper names, 769 a row of two
	 * numbers per paper in the same order, and 518 an initial gutter value.
	 */
	TypedValueStore paperSizeTable;
	/**
	 * Set by loadPrinters, then recomputed in initParams from printerList alone; gates the printer
	 * items, the enabled state of several controls and the icon cleanup in dispose.
	 */
	private boolean hasPrinters;

	/**
	 * Static flag rewritten by updateDuplex for the chosen printer; initParams runs before
	 * buildItems calls updateDuplex, so it sees the value left by the last call, or true on first
	 * use.
	 */
	protected static boolean duplexEnabled = true;

	/**
	 * One-based duplex value read from driver data or native info in loadDuplexFromData.
	 */
	protected int duplexMode;

	/**
	 * Display names of the current duplex choices; duplexLabels holds the matching descriptions at
	 * the same indexes.
	 */
	protected String[] duplexOptions;

	protected String[] duplexLabels;

	private String[] paperSizeNames;

	/**
	 * Print layout view made by configureDocument; it is the preview panel's source and carries
	 * printSettings as its controller.
	 */
	PrintLayoutView printJob;

	// preview page pairs, two entries per preview sheet
	private static int[] pageMap;

	/**
	 * Checked only against the gutter text before the unit name, in stateChanged, keyPressed,
	 * onTextChanged and onTextCommitted; text that does not match counts as invalid.
	 */
	private Pattern pageNumberPattern = Pattern.compile("(^\\d+$)|(^[0-9]+d*.d*[0-9]+?d*$)|(^[0-9]+d*.d*$)|(^\\+d*.?d*[0-9]+d*\\s$)|(^[0-9]+d*.d*[0-9]+?d*\\s$)|(^[0-9]+d*\\.\\s$)");

	/**
	 * Each constructor step depends on the one before. initParams needs printerList; buildItems
	 * needs printParams and the caches; createComponents needs the item vectors and sets
	 * documentRef; initDocument needs documentRef and previewPanel; loadSettings needs the
	 * finished widgets.
	 */
	public PrintSettingsDialog(AppContext2 mainControl,
			PrintController printSettings, Frame owner, boolean modal) {
		super(owner, true);
		this.mainControl = mainControl;
		this.printSettings = printSettings;
		docInfo = mainControl.getDocumentManager().getCurrent();

		this.setSize(new Dimension(UIConstants.DPIAdjust(800), UIConstants
				.DPIAdjust(600)));

		this.setLocationRelativeTo(null);
		this.setTitle("\u6253\u5370\u6210\u5c0f\u518c\u5b50");
		// A null layout leaves all placement to the absolute bounds set in doLayout.
		this.setLayout(null);
		this.setResizable(false);
		loadPrinters();
		initParams();
		buildItems();
		createComponents();
		addListeners();
		doLayout();
		initDocument();
		refreshSelections();
		loadSettings();
		this.show();
	}

	/**
	 * Fills printerList, printerNames, printerPorts and printerIcon and sets hasPrinters, with
	 * separate branches for UIConstants.OS 0 and 1; if no printers are found, the three parallel
	 * arrays are cleared at the end.
	 */
	private void loadPrinters() {
		checkedIcon = ImageLoader.getIcon(6551);
		uncheckedIcon = ImageLoader.getIcon(6524);
		// Scales the unchecked icon to LayoutMetrics.ICON_SIZE; the checked icon is used as
		// loaded.
		Image image = uncheckedIcon.getImage();
		Image scaledImage = image.getScaledInstance(LayoutMetrics.ICON_SIZE,
				LayoutMetrics.ICON_SIZE, Image.SCALE_SMOOTH);
		uncheckedIcon = new ImageIcon(scaledImage);
		if (printerIcon == null || printerNames == null) {
			// The cached list is sorted here, and printerNames and printerIcon below are filled in
			// this sorted order.
			printerList = PrintController.getCachedPrinterList();
			if (printerList == null) {
				hasPrinters = false;
			} else {
				hasPrinters = true;
				printerList = PrintConstants2.sortStrings(printerList, false,
					false);
			}
			if (UIConstants.OS == 0) {
				// The native result is a flat array read three entries per printer: entry 0
				// becomes the display name, entry 1 is matched against printerList, and entry 2 is
				// the icon path handed to the image loader.
				printerInfo = ENativeMethods.getPrinterNameAndIconPath();
				if (printerInfo != null) {
					hasPrinters = true;
					int count = printerInfo.length / 3;
					ImageInfo iconLoader = CachedImageLoader.getService();
					printerIcon = new ImageIcon[count];
					printerNames = new String[count];
					printerPorts = new String[count];
					
					for(int i = 0; i < count; i++) {
						printerPorts[i] = printerInfo[i * 3 + 1];
					}
					
					// For each sorted position i, all native triples are scanned for the one whose
					// entry 1 equals printerList[i], so names and icons follow printerList's order
					// rather than the native order.
					for (int i = 0; i < count; i++) {
						for (int j = 0; j < count; j++) {
							if (printerPorts[j].equals(printerList[i])) {
								printerNames[i] = printerInfo[j * 3];
								BufferedImage buffImg = iconLoader
										.loadImage(printerInfo[3 * j + 2],
												LayoutMetrics.FIELD_HEIGHT, LayoutMetrics.FIELD_HEIGHT, 0, null);
								printerIcon[i] = new ImageIcon(buffImg);
							}
						}
					}
				} else {
					hasPrinters = false;
				}
			} else if (UIConstants.OS == 1 && printerList != null) {
				// Here the display names are the cached list itself, and the default printer gets
				// a different icon id from the others.
				printerNames = PrintController.getCachedPrinterList();
				if (printerNames != null) {
					hasPrinters = true;
					int count = printerNames.length;
					printerIcon = new ImageIcon[count];
					String defaultPrinter = PrintController.getDefaultPrinter();
					for(int i = 0; i < count; i++) {
						if(printerNames[i].equals(defaultPrinter)) {
							printerIcon[i] = ImageLoader.getIcon(6653);
						}
						else {
							printerIcon[i] = ImageLoader.getIcon(6652);
						}
					}
				} else {
					hasPrinters = false;
				}
			}
			if (!hasPrinters) {
				printerIcon = null;
				printerNames = null;
				printerPorts = null;
			}
		}
	}

	/**
	 * Creates printParams and writes the fixed booklet defaults into it. Runs after loadPrinters
	 * because it reads printerList, and before buildItems, which needs printParams and the printer
	 * caches allocated here.
	 */
	private void initParams() {
		hasPrinters = this.printerList != null && this.printerList.length > 0;
		this.printParams = this.printSettings
				.createSettings(mainControl.mainWindow);
		this.printParams.setShowProgress(hasPrinters);
		String nativeDefaultPrinter = PrintController.getDefaultPrinter();
		// When printers exist and the system default does not start with the application's
		// remembered printer name, the settings are flagged as changed and the controller is
		// marked as started.
		if (hasPrinters && !nativeDefaultPrinter.startsWith(mainControl.getPrinterName())) {
			printParams.setPrinterChanged(true);
			printSettings.setPrintStarted(true);
		}
		// A remembered printer name overrides the one in printParams and is passed to the
		// controller as well.
		if (mainControl.getPrinterName() != "") {
			printParams.setPrinterName(mainControl.getPrinterName());
			printSettings.setPrinter(mainControl.getPrinterName());
		}
		CallbackHandler receiver = mainControl.getActiveView();
		TextEditor editor = ((DocumentHandle) receiver).getCurrentEditor();
		// Font style 1 is kept; otherwise the style becomes 2 when the active editor's view
		// options are in book-fold mode, and 0 when not. syncDuplexSetting repeats this rule
		// later.
		if (printParams.getFontStyle() != 1) {
			if (editor.getViewOptions().isBookFold()) {
				printParams.setFontStyle((byte) 2);
			} else {
				printParams.setFontStyle((byte) 0);
			}
		}

		// Read after printParams exists, so later lookups start from the printer it names.
		this.selectedPrinter = this.printParams.getPrinterName();
		this.copiesFromDriver = this.printParams.isCopiesEnabled();
		propertiesByPrinter = new Hashtable();
		printerStatus = new String[4];
		nameByPrinter = new Hashtable();
		modelByPrinter = new Hashtable();
		locationByPrinter = new Hashtable();
		stateByPrinter = new Hashtable();
		pageCacheMap = new Hashtable();
		pageIndexes = new int[3];
		printParams.setPrinterInfo(receiver);
		printParams.setDocInfoManager(mainControl.getDocInfoManager());
		// The scale mode is defaulted only when none is set; applySelectedPrinter later writes the
		// same string anyway.
		if (printParams.getScaleMode() == null) {
			printParams.setScaleMode("\u65e0\u7f29\u653e");
		}
		// These defaults match the controls built later: both check boxes start selected, and
		// binding position 1 is what the combo handler stores for its first entry.
		printParams.setFoldMode(true);
		printParams.setBindingPosition(1);
		printParams.setAutoCenter(true);
		printParams.setAutoRotate(true);

		printParams.setManualDuplex(true);
		
		// Duplex values are one-based option positions (selectDuplex stores index + 1), so 4 or 2
		// picks the fourth or second entry of the list updateDuplex chooses.
		int duplexValue;
		if (duplexEnabled) {
			duplexValue = 4;
		} else {
			duplexValue = 2;
		}
		printParams.setDuplex(duplexValue);
		printParams.setCollate(true);
	}

	/**
	 * Builds the items of each drop-down lazily: each block runs only while its vector is null,
	 * which lets switchPrinter rebuild just the duplex items. Needs hasPrinters, the printer
	 * arrays, selectedPrinter and the attribute caches from earlier constructor steps.
	 */
	public void buildItems() {
		if (this.printerItemList == null) {
			this.printerItemList = new Vector();
			if (this.hasPrinters) {
				this.printerCount = printerList.length;
				this.allPrinters = new String[printerCount];
				// allPrinters becomes the same array as printerList, so both share indexes with
				// printerItems.
				this.allPrinters = printerList;
				this.printerItems = new MenuItemEntry[printerNames.length];
				if (UIConstants.OS == 0) {
					PrintConstants2.refreshDefaultPrinter();
					for (int i = 0; i < allPrinters.length; i++) {
						// Attributes are fetched only for printers not yet in propertiesByPrinter;
						// for a cached printer, its name and state are copied back into
						// printerStatus instead.
						if (this.propertiesByPrinter.get(allPrinters[i]) == null) {
							printerStatus = PrintConstants2.getPrinterAttributes(allPrinters[i]);
							this.propertiesByPrinter.put(allPrinters[i],
									printerStatus);
							this.nameByPrinter.put(allPrinters[i],
									printerStatus[0]);
							this.stateByPrinter.put(allPrinters[i],
									printerStatus[3]);
						} else {
							printerStatus[0] = (String) this.nameByPrinter
									.get(allPrinters[i]);
							printerStatus[3] = (String) this.stateByPrinter
									.get(allPrinters[i]);
						}

						// The item's description is the state text from slot 3; the title is set
						// afterwards through setItemLabel so that long names get shortened.
						printerItems[i] = new MenuItemEntry(null, null,
								0, null, printerStatus[3]);
						setItemLabel(printerNames[i], printerItems[i], 180, 1);
						printerItems[i].setItemIcon(printerIcon[i]);

						// Only the printer whose key equals selectedPrinter starts selected.
						if (this.selectedPrinter.equals(printerList[i])) {
							printerItems[i].setSelected(true);
						} else {
							printerItems[i].setSelected(false);
						}
						printerItems[i].addActionListener(this);
						printerItems[i].addMouseListener(this);
						printerItems[i].addMouseMotionListener(this);
						printerItemList.add(printerItems[i]);
					}
				} else {
					for (int i = 0; i < allPrinters.length; i++) {
						String[] installedPrinter = ENativeMethods
								.getPrinterStatusInfo(allPrinters[i].trim());
						int printerState = 0;
						if (installedPrinter != null) {
							printerState = Integer
									.parseInt(installedPrinter[0]);
						}
						printerStatus[0] = installedPrinter != null ? installedPrinter[1]
								: null;
						// The status code in entry 0 of the native info picks one of four fixed
						// state strings. Codes 3, 4 and 5 each have their own; anything else,
						// including a missing result that leaves the code at 0, gets the default
						// one.
						switch (printerState) {
						case 3:
							printerStatus[3] = "\u7a7a\u95f2";
							break;
						case 4:
							printerStatus[3] = "\u6b63\u5fd9";
							break;
						case 5:
							printerStatus[3] = "\u6682\u505c";
							break;
						default:
							printerStatus[3] = "\u672a\u77e5";
							break;
						}
						printerItems[i] = new MenuItemEntry(null, null,
								0, printerNames[i],
								printerStatus[3]);
						setItemLabel(printerNames[i], printerItems[i], 180, 1);
						printerItems[i].setItemIcon(printerIcon[i]);
						printerItems[i].addActionListener(this);
						printerItems[i].addMouseListener(this);
						printerItems[i].addMouseMotionListener(this);
						printerItemList.add(printerItems[i]);
					}
				}

			} else {
				// With no printers, a single placeholder entry stands in for the list, selected
				// and without listeners, and file output is disabled below.
				this.allPrinters = new String[1];
				this.allPrinters[0] = "\u672a\u5b89\u88c5\u6253\u5370\u673a";
				this.printerItems = new MenuItemEntry[this.allPrinters.length];
				this.printerItems[0] = new MenuItemEntry(null,
						ImageLoader.getIcon(6652), 1, this.allPrinters[0], null);
				this.printerItems[0].setSelected(true);
				printerItemList.add(this.printerItems[0]);
			}
			// The print-to-file toggle sits after the printer entries in the same menu.
			fileOutputItem = EMenuItem.create("\u6253\u5370\u5230\u6587\u4ef6", null,
					0, 1073741824);
			fileOutputItem.setPreferredSize(new Dimension(
					WindowMetrics.MENU_WIDTH, WindowMetrics.MENU_ITEM_HEIGHT));
			fileOutputItem.addActionListener(this);
			printerItemList.add(fileOutputItem);
			if(!this.hasPrinters) {
				fileOutputItem.setEnabled(false);
			}
		}
		int n = PrintDialogConstants.PAGE_SET_NAMES.length;
		if (this.rangeItemList == null) {
			this.rangeItemList = new Vector();
			this.rangeItems = new MenuItemEntry[2];
			ELabel documentLabel = new ELabel("\u6587\u6863\u5185\u5bb9");
			documentLabel.setPreferredSize(new Dimension(
					WindowMetrics.MENU_WIDTH, WindowMetrics.HEADER_HEIGHT));
			documentLabel.setFont(new Font(UIConstants.FONT.getFontName(),
					Font.BOLD, UIConstants.FONT.getSize()));
			documentLabel.setBackground(new Color(235, 235, 235));
			documentLabel.setOpaque(true);
			this.rangeItemList.add(documentLabel);
			for (int i = 0; i < rangeItems.length; i++) {
				// The two range entries map to RANGE_NAMES positions 0 and 3; actionPerformed
				// repeats the same 1 → 3 mapping.
				int j = i;
				if (i == 1) {
					j = 3;
				}
				// The subtitle comes from the tip array for the current page set: 0 uses
				// RANGE_TIPS_ALL, 1 RANGE_TIPS_ODD and 2 RANGE_TIPS_EVEN.
				if (printParams.getPageSet() == 0) {
					this.rangeItems[i] = new MenuItemEntry(null,
							ImageLoader.getIcon(PrintDialogConstants.RANGE_ICONS[j]),
							8, PrintDialogConstants.RANGE_NAMES[j],
							PrintDialogConstants.RANGE_TIPS_ALL[j]);
				} else if (printParams.getPageSet() == 1) {
					this.rangeItems[i] = new MenuItemEntry(null,
							ImageLoader.getIcon(PrintDialogConstants.RANGE_ICONS[j]),
							8, PrintDialogConstants.RANGE_NAMES[j],
							PrintDialogConstants.RANGE_TIPS_ODD[j]);
				} else if (printParams.getPageSet() == 2) {
					this.rangeItems[i] = new MenuItemEntry(null,
							ImageLoader.getIcon(PrintDialogConstants.RANGE_ICONS[j]),
							8, PrintDialogConstants.RANGE_NAMES[j],
							PrintDialogConstants.RANGE_TIPS_EVEN[j]);
				}
				this.rangeItems[i].addActionListener(this);
				this.rangeItemList.add(this.rangeItems[i]);
			}
			ELabel docInfoLabel = new ELabel("\u6587\u6863\u4fe1\u606f");
			docInfoLabel.setFont(new Font(UIConstants.FONT.getFontName(),
					Font.BOLD, UIConstants.FONT.getSize()));
			docInfoLabel.setPreferredSize(new Dimension(
					WindowMetrics.MENU_WIDTH, WindowMetrics.HEADER_HEIGHT));
			docInfoLabel.setBackground(new Color(235, 235, 235));
			docInfoLabel.setOpaque(true);
			this.rangeItemList.add(docInfoLabel);
			// One toggle item per page-set name, all starting unchecked; an item's position in the
			// array is the page-set value stored in printParams.
			this.layoutItems = new EMenuItem[n];
			for (int i = 0; i < layoutItems.length; i++) {
				this.layoutItems[i] = EMenuItem.create(PrintDialogConstants.PAGE_SET_NAMES[i],
						null, 0, 1073741824);
				this.layoutItems[i].setIcon(uncheckedIcon);
				this.layoutItems[i].setPreferredSize(new Dimension(
						WindowMetrics.MENU_WIDTH, WindowMetrics.MENU_ITEM_HEIGHT));
				this.layoutItems[i].addActionListener(this);
				this.rangeItemList.add(this.layoutItems[i]);
			}
		}
		if (this.paperItemList == null) {
			this.paperItemList = new Vector();
			// With printers, updateDuplex picks the option lists for the selected printer and also
			// rewrites the static duplexEnabled; without printers, the full duplex lists are used.
			if (this.hasPrinters) {
				updateDuplex(this.selectedPrinter.trim());
			} else {
				this.setDuplexOptions(PrintPreviewStrings.DUPLEX_NAMES);
				this.setDuplexLabels(PrintPreviewStrings.DUPLEX_DESCRIPTIONS);
			}
			this.duplexItems = new MenuItemEntry[duplexOptions.length];
			for (int i = 0; i < duplexOptions.length; i++) {
				this.duplexItems[i] = new MenuItemEntry(null, null,
						7, this.duplexOptions[i],
						this.duplexLabels[i]);
				// Icons are looked up by matching the item title against DUPLEX_NAMES, so options
				// from another list get an icon only where a title coincides.
				for (int j = 0; j < PrintPreviewStrings.DUPLEX_NAMES.length; j++) {
					if (PrintPreviewStrings.DUPLEX_NAMES[j]
							.equals(this.duplexItems[i].getTitle())) {
						this.duplexItems[i]
								.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.DUPLEX_ICONS[j]));
					}
				}
				this.duplexItems[i].addActionListener(this);
				this.paperItemList.add(this.duplexItems[i]);
			}
			if (duplexOptions.length == 4) {
				this.duplexItems[1].setEnabled(false);
			}
		}
		if (this.orderItemList == null) {
			this.orderItemList = new Vector();
			this.orderItems = new MenuItemEntry[PrintPreviewStrings.COLLATE_NAMES.length];
			for (int i = 0; i < orderItems.length; i++) {
				// Entry 0 stands for collated printing: the order handler sets collate only for
				// index 0, and updateOrderLabel shows index 0 when collated.
				this.orderItems[i] = new MenuItemEntry(null,
						ImageLoader.getIcon(6630 + i), 0,
						PrintPreviewStrings.COLLATE_NAMES[i],
						PrintPreviewStrings.COLLATE_DESCRIPTIONS[i]);
				this.orderItems[i].addActionListener(this);
				this.orderItemList.add(this.orderItems[i]);
			}
		}
	}

	/**
	 * Creates every widget from the item vectors and printParams. It also sets the static
	 * documentRef and fills paperSizeTable, both needed by initDocument and the preview code that
	 * runs afterwards.
	 */
	public void createComponents() {
		contentPanel = new EPanel();
		contentPanel.setBackground(new Color(241, 241, 241));
		contentPanel.setOpaque(true);
		titleLabel = new ELabel("\u6253\u5370\u8bbe\u7f6e");
		titleLabel.setFont(new Font(UIConstants.FONT.getFontName(), Font.BOLD,
				UIConstants.DPIAdjust(16)));
		titleLabel.setForeground(Color.BLACK);
		this.printerMenu = new DropDownButton(null, null,
				0, null, null);
		MenuData.addComponents(this.printerMenu, MenuData
				.getComponents(this.printerItemList, null, -1, 0));
		propertiesLabel = new ETPLabel("\u6253\u5370\u673a\u5c5e\u6027", null, null);
		propertiesLabel.setFont(UIConstants.FONT);
		propertiesLabel.setForeground(Color.BLUE);
		this.copiesLabel = new ELabel("\u4efd\u6570:");
		this.copiesLabel.setFont(UIConstants.TITLE_FONT);
		this.copiesSpinner = new NumberSpinner(1, 1, 10, copies);
		this.copiesSpinner.setFont(UIConstants.TITLE_FONT);
		// The spinner accepts 1 to 32767, the same bounds that confirmPrint and buildPrintData
		// check before using the value.
		this.copiesSpinner.setLimit(1.0, 32767.0, true, false, 1.0);
		this.copiesSpinner.installEditor();
		this.rangeMenu = new DropDownButton(null, null,
				0, null, null);
		MenuData.addComponents(rangeMenu, MenuData.getComponents(this.rangeItemList,
				null, -1, 0));
		this.pageRangeLabel = new ELabel("\u9875\u7801");
		this.pageRangeLabel.setFont(UIConstants.TITLE_FONT);
		// A stored range text is shown as is; otherwise the field shows the prompt string, which
		// focusGained, focusLost and confirmPrint recognise and treat as empty.
		String pageRange = printParams.getRangeText();
		pageRangeField = new ETextField();
		pageRangeField.setFont(UIConstants.FONT);
		pageRangeField.setText((pageRange != null && pageRange.length() >= 1) ? pageRange
				: "\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002");
		pageRangeField.setToolTipText("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\uff0c\u4f8b\u5982: 1,3,5-12 \u6216 p1s1,p1s2,p1s3-p8s3\u3002");
		pageRangeSource = pageRangeField.getDocumentModel();

		this.duplexMenu = new DropDownButton(null, null,
				0, null, null);
		MenuData.addComponents(this.duplexMenu, MenuData.getComponents(
				this.paperItemList, null, -1, 0));
		// Without printers, the copies, properties and duplex controls are disabled; the range,
		// order and booklet controls stay usable for the preview.
		if (!this.hasPrinters) {
			this.copiesSpinner.setEnabled(false);
			this.propertiesLabel.setEnabled(false);
			this.duplexMenu.setEnabled(false);
		}
		this.orderMenu = new DropDownButton(null, null,
				0, null,
				null);
		MenuData.addComponents(orderMenu, MenuData.getComponents(this.orderItemList,
				null, -1, 0));

		bookSettingsLabel = new ELabel("\u5c0f\u518c\u5b50\u8bbe\u7f6e");
		bookSettingsLabel.setFont(new Font(UIConstants.FONT.getFontName(),
				Font.BOLD, UIConstants.DPIAdjust(16)));
		bookSettingsLabel.setForeground(Color.BLACK);

		documentRef = EditorHelper.getActiveEditor(mainControl);

		// The page panel serves here only to fill paperSizeTable with the paper names, sizes and
		// gutter value read below.
		PagePanel printerPagePanel = new PagePanel(docInfo);
		printerPagePanel.setUnit(mainControl.getMeasureUnit());
		paperSizeTable = new TypedValueStore(45, 20, 15);
		printerPagePanel.fillValues(paperSizeTable, -1, 1);

		paperSizeLabel = new ELabel("\u7eb8\u5f20\u5c3a\u5bf8:");
		String[] paperSizeStrings = (String[]) paperSizeTable.getValue(768);
		// The table's last name is left out of the combo. For example, with five names, entries 0
		// to 3 are offered, and the preselected index is wherever paperSize matches, else 0.
		paperSizeNames = new String[paperSizeStrings.length - 1];
		int index = 0;
		for (int i = 0; i < paperSizeStrings.length - 1; i++) {
			this.paperSizeNames[i] = paperSizeStrings[i];
			if (paperSizeNames[i].equals(paperSize)) {
				index = i;
			}
		}
		paperSizeCombo = new EComboBox(paperSizeNames, TableMetrics.WIDE_COMBO_WIDTH);
		paperSizeCombo.setMaximumRowCount(5);
		paperSizeCombo.setSelectedIndex(index);
		paperSize = (String) paperSizeCombo.getSelectedItem();
		bindPosLabel = new ELabel("\u88c5\u8ba2\u4f4d\u7f6e:");

		bindPosCombo = new EComboBox(new String[] { "\u5de6", "\u53f3" }, LayoutMetrics.COMBO_WIDTH);

		bindWidthLabel = new ELabel("\u88c5\u8ba2\u5bbd\u5ea6:");

		float[] values = MarginLimits.getGutterLimits(this.mainControl);
		maxBindWidth = values[0];
		minBindWidth = values[1];

		// The spinner is built from the table's gutter value, then setValue replaces that with 0.5
		// converted from unit 1 to the user's unit, so the dialog always opens with that gutter.
		this.bindWidthSpinner = new ESpinner(DlgUtility.toUnitValue(mainControl,
				(float) paperSizeTable.getDouble(518)), minBindWidth,
				LayoutMetrics.COMBO_WIDTH, 2,
				DlgUtility.getUnitName(mainControl.getOptions().getMeasureUnit()), this);
		// Typed values are bounded to 0 through maxBindWidth.
		this.bindWidthSpinner.setLimit(0.0, maxBindWidth, false, false, 0.0);
		this.bindWidthSource = bindWidthSpinner.getEditor().getDocumentModel();
		float bindWidth = DlgUtility.convertUnit(0.5F, 1, mainControl.getOptions().getMeasureUnit());
		bindWidthSpinner.setValue(bindWidth);
		bindWidthSpinner.enableCheck();
		bindWidthSpinner.enableBlank();
		bindWidthSpinner.setMode(16);
		bindWidthSpinner.setEventFlag(true);
		this.autoCenterCheck = new ECheckBox("\u81ea\u52a8\u5c45\u4e2d", false, '0');
		this.autoCenterCheck.setSelected(true);
		this.autoRotateCheck = new ECheckBox("\u81ea\u52a8\u65cb\u8f6c", false, '0');
		this.autoRotateCheck.setSelected(true);
		this.previewPanel = new PrintPreviewPanel();
		this.previewPanel.setBackground(Color.WHITE);
		this.previewPanel.setOpaque(true);
		this.prevPageButton = new EArrowButton(3);
		this.prevPageButton.setMargin(new Insets(0, 0, 0, 0));
		this.prevPageButton.setBackground(new Color(241, 241, 241));
		this.prevPageButton.setBorderPainted(false);
		this.prevPageButton.setEnabled(false);
		this.pageNumberField = new ETextField();
		this.pageNumberField.setFont(UIConstants.TITLE_FONT);
		this.pageNumberSource = pageNumberField.getDocumentModel();
		// The preview starts on sheet 1 of 1 with both arrows disabled; setPageCount updates these
		// once layoutPreviewPages has counted sheets.
		this.pageNumberField.setText(String.valueOf(1));
		currentPage = 1;
		totalPages = 1;
		pageCountLabel = new ELabel("\u5171 " + totalPages + " \u9875");
		pageCountLabel.setFont(new Font(UIConstants.TITLE_FONT.getFontName(),
				Font.BOLD, UIConstants.TITLE_FONT.getSize()));
		pageCountLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.nextPageButton = new EArrowButton(2);
		this.nextPageButton.setMargin(new Insets(0, 0, 0, 0));
		this.nextPageButton.setBackground(new Color(241, 241, 241));
		this.nextPageButton.setBorderPainted(false);
		if (totalPages == 1) {
			this.nextPageButton.setEnabled(false);
		}
		ok = new EButton("\u786e\u5b9a");
		cancel = new EButton("\u53d6\u6d88");
	}

	/**
	 * The dialog listens to every control itself. Key presses from the copies field, the gutter
	 * editor and the page-number field all reach keyPressed, so Enter in any of them re-runs the
	 * page navigation.
	 */
	public void addListeners() {
		this.printerMenu.setActionListener(this);
		this.propertiesLabel.addActionListener(this);
		this.copiesSpinner.getTextField().addKeyListener(this);
		this.rangeMenu.setActionListener(this);
		this.pageRangeSource.addDocumentListener(this);
		this.duplexMenu.setActionListener(this);
		this.orderMenu.setActionListener(this);
		this.paperSizeCombo.addActionListener(this);
		this.bindPosCombo.addActionListener(this);
		this.bindWidthSpinner.getEditor().addKeyListener(this);
		this.bindWidthSource.addDocumentListener(this);
		this.autoCenterCheck.addActionListener(this);
		this.autoRotateCheck.addActionListener(this);
		this.prevPageButton.addActionListener(this);
		this.pageNumberField.addKeyListener(this);
		this.pageNumberSource.addDocumentListener(this);
		this.nextPageButton.addActionListener(this);
		this.ok.addActionListener(this);
		this.cancel.addActionListener(this);
		this.copiesSpinner.getTextField().addFocusListener(this);
		this.pageRangeField.addFocusListener(this);
	}

	/**
	 * Order matters: createPrintDocument runs configureDocument, which zeroes the mark flags, so
	 * applyDocumentSettings must follow to restore them from the options before applyPreview
	 * starts the preview.
	 */
	public void initDocument() {
		docModel = documentRef.getDocument();
		docInfo = mainControl.getDocumentManager().getCurrent();
		// The ruler comes from the panel hosting documentRef and is switched to extend mode 3
		// before the print pane is built.
		RulerView ruler = (RulerView) ((DocumentPanel) EditorHelper.getParentDocView(documentRef)).getSheetContext();
		ruler.setExtendMode(3);
		printDocument = createPrintDocument(mainControl, docModel);
		applyDocumentSettings(printDocument);
		if (ruler != null) {
			ruler.setExtendMode(3);
			ruler.setExtended(true);
		}
		applyPreview();
	}

	/**
	 * Makes the print pane read-only, sets the preview's first page range and paper size, then
	 * starts a RepaintTask thread for this dialog, so the method returns before that task
	 * finishes.
	 */
	protected void applyPreview() {
		printDocument.setEditable(false);
		View d = printDocument.getViewManager().getPageView()
				.getFirstChild();
		if (d.getType() == 10) {
			((PageLayoutView) d).setLayoutMode(2);
			((PageLayoutView) d).getLayoutInfo().incremental = false;
		}
		// Second argument of setPageRange: 0 when printing everything, 1 for page set 2, otherwise
		// -1; page set 2 wins when both apply.
		int l = -1;
		if (printParams.isPrintAll()) {
			l = 0;
		}
		if (printParams.getPageSet() == 2) {
			l = 1;
		}
		previewPanel.setPageRange(-1, l);
		previewPanel.setGap(DlgUtility.toPixels(2, 0.5F));
		// The paper row's second number is passed first, both converted from millimetres; the
		// paper combo handler builds its size the same way.
		double[] p1 = ((double[][]) paperSizeTable
				.getValue(769))[this.paperSizeCombo.getSelectedIndex()];
		this.previewPanel.setPageSize(new float[] {
				DlgUtility.fromUnit((float) p1[1], DlgUtility.MM),
				DlgUtility.fromUnit((float) p1[0], DlgUtility.MM) });
		this.previewPanel.setRotated(false);
		previewPanel.setVisible(true);
		RepaintTask postTaskHandler = new RepaintTask(this);
		new Thread(postTaskHandler).start();
	}

	public void refreshSelections() {
		this.updatePrinterLabel();
		this.updateRangeLabel();
		this.updateOrderLabel();
	}

	/**
	 * Shows the printer whose printerList key equals the one in printParams, with a fixed status
	 * text, and returns its display name, or null when no key matches. Without printers, it shows
	 * the placeholder and returns that.
	 */
	public String updatePrinterLabel() {
		String printer = null;
		if (this.hasPrinters) {
			int count = printerIcon.length;
			for (int i = 0; i < count; i++) {
				if (printerList[i].equals(printParams.getPrinterName())) {
					setMenuLabel(printerNames[i], printerMenu, 170, 1);
					printerMenu.setDescription("\u7a7a\u95f2");
					printerMenu.setIcon(printerIcon[i]);
					printer = printerNames[i];
				}
			}
		} else {
			setMenuLabel(allPrinters[0], printerMenu, 170, 1);
			printerMenu.setDescription(null);
			printerMenu.setIcon(ImageLoader.getIcon(6652));
			printer = allPrinters[0];
		}
		return printer;
	}

	/**
	 * Resets printParams to print everything, then labels the range menu. Font style 1 gets a
	 * fixed label, description and icon; any other style shows RANGE_NAMES[0] with the tip for the
	 * current page set.
	 */
	public String updateRangeLabel() {
		String range = null;
		printParams.setPrintAll(true);
		printParams.setPrintRange(false);
		int n = -1;
		if (printParams.getFontStyle() == 1) {
			printParams.setFontStyle((byte) 1);
			printParams.setFontName(PrintDialogConstants.PRINT_TYPE_NAMES[1]);
			rangeMenu.setText("\u6587\u6863\u4fe1\u606f");
			setMenuLabel("\u5c5e\u6027\u5217\u8868\uff0c \u4f8b\u5982\u6587\u4ef6\u540d\u3001\u4f5c\u8005\u548c\u6807\u9898", rangeMenu,
					165, 2);
			rangeMenu.setIcon(ImageLoader.getIcon(6628));
			range = "\u6587\u6863\u4fe1\u606f";
		} else if (printParams.isPrintAll()) {
			n = 0;
		} else if (printParams.isPrintRange()) {
			n = 3;
		}
		if (n != -1) {
			rangeMenu.setText(PrintDialogConstants.RANGE_NAMES[n]);
			if (printParams.getPageSet() == 0) {
				rangeMenu.setDescription(PrintDialogConstants.RANGE_TIPS_ALL[n]);
			} else if (printParams.getPageSet() == 1) {
				rangeMenu.setDescription(PrintDialogConstants.RANGE_TIPS_ODD[n]);
			} else if (printParams.getPageSet() == 2) {
				rangeMenu.setDescription(PrintDialogConstants.RANGE_TIPS_EVEN[n]);
			}
			rangeMenu.setIcon(ImageLoader.getIcon(PrintDialogConstants.RANGE_ICONS[n]));
			range = PrintDialogConstants.RANGE_NAMES[n];
		}
		return range;
	}

	/**
	 * Index 0 of the collate arrays stands for collated output and index 1 for uncollated; returns
	 * the name shown.
	 */
	public String updateOrderLabel() {
		String order = null;
		if (printParams.isCollated()) {
			this.orderMenu.setText(PrintPreviewStrings.COLLATE_NAMES[0]);
			this.orderMenu.setDescription(PrintPreviewStrings.COLLATE_DESCRIPTIONS[0]);
			this.orderMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.COLLATE_ICONS[0]));
			order = PrintPreviewStrings.COLLATE_NAMES[0];
		} else {
			this.orderMenu.setText(PrintPreviewStrings.COLLATE_NAMES[1]);
			this.orderMenu.setDescription(PrintPreviewStrings.COLLATE_DESCRIPTIONS[1]);
			this.orderMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.COLLATE_ICONS[1]));
			order = PrintPreviewStrings.COLLATE_NAMES[1];
		}
		return order;
	}

	/**
	 * Places every control with absolute bounds. The settings column is stacked top to bottom by
	 * adding each row's height and gap to rangeY; the preview fills the space to its right; the
	 * navigation row and the OK and Cancel buttons go below the preview.
	 */
	@Override
	public void doLayout() {
		super.doLayout();
		int dialogWidth = this.getWidth();
		int dialogHeight = this.getHeight();

		EBeanUtilities.added(contentPanel, this, 0, 0, dialogWidth,
				dialogHeight);

		int panelX = UIConstants.DPIAdjust(16);
		int panelY = UIConstants.DPIAdjust(10);
		int previewBaseX = 0;
		int previewBaseY = UIConstants.DPIAdjust(10);

		EBeanUtilities.added(titleLabel, contentPanel, panelX, panelY,
				UIConstants.DPIAdjust(100), WindowMetrics.TITLE_HEIGHT);
		int rangeY = panelY + (WindowMetrics.TITLE_HEIGHT + WindowMetrics.SMALL_GAP);
		EBeanUtilities.added(printerMenu, contentPanel, panelX, rangeY,
				WindowMetrics.PANEL_WIDTH, WindowMetrics.DROPDOWN_HEIGHT);
		rangeY += WindowMetrics.DROPDOWN_HEIGHT + LayoutMetrics.SECTION_GAP;

		EBeanUtilities.added(propertiesLabel, contentPanel,
				WindowMetrics.PANEL_WIDTH - UIConstants.DPIAdjust(50), rangeY, WindowMetrics.LABEL_WIDTH,
				WindowMetrics.HEADER_HEIGHT);
		rangeY += WindowMetrics.HEADER_HEIGHT + WindowMetrics.SMALL_GAP;
		EBeanUtilities.added(copiesLabel, contentPanel, panelX, rangeY,
				WindowMetrics.SHORT_LABEL_WIDTH, LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.FIELD_PADDING);
		EBeanUtilities.added(copiesSpinner, contentPanel, panelX
				+ WindowMetrics.PANEL_WIDTH - WindowMetrics.SHORT_LABEL_WIDTH * 2, rangeY, WindowMetrics.SHORT_LABEL_WIDTH
				* 2, LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.FIELD_PADDING);
		rangeY = rangeY + LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.FIELD_PADDING + WindowMetrics.SMALL_GAP * 2;
		EBeanUtilities.added(rangeMenu, contentPanel, panelX, rangeY,
				WindowMetrics.PANEL_WIDTH, WindowMetrics.DROPDOWN_HEIGHT);
		rangeY += WindowMetrics.DROPDOWN_HEIGHT + WindowMetrics.SMALL_GAP;
		EBeanUtilities.added(pageRangeLabel, contentPanel, panelX,
				rangeY, WindowMetrics.SHORT_LABEL_WIDTH + LayoutMetrics.FIELD_PADDING, WindowMetrics.LABEL_HEIGHT);
		EBeanUtilities.added(pageRangeField, contentPanel, panelX
				+ WindowMetrics.SHORT_LABEL_WIDTH + LayoutMetrics.FIELD_PADDING, rangeY, WindowMetrics.PANEL_WIDTH
				- WindowMetrics.SHORT_LABEL_WIDTH - LayoutMetrics.FIELD_PADDING,
				LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.FIELD_PADDING);
		rangeY += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.FIELD_PADDING + WindowMetrics.SMALL_GAP;
		EBeanUtilities.added(duplexMenu, contentPanel, panelX, rangeY,
				WindowMetrics.PANEL_WIDTH, WindowMetrics.DROPDOWN_HEIGHT);
		rangeY += WindowMetrics.DROPDOWN_HEIGHT + WindowMetrics.SMALL_GAP;
		EBeanUtilities.added(orderMenu, contentPanel, panelX, rangeY,
				WindowMetrics.PANEL_WIDTH, WindowMetrics.DROPDOWN_HEIGHT);
		rangeY += WindowMetrics.DROPDOWN_HEIGHT + LayoutMetrics.SECTION_GAP;

		EBeanUtilities.added(bookSettingsLabel, contentPanel, panelX,
				rangeY, UIConstants.DPIAdjust(100), WindowMetrics.TITLE_HEIGHT);
		rangeY += WindowMetrics.TITLE_HEIGHT + WindowMetrics.SMALL_GAP;
		EBeanUtilities.added(paperSizeLabel, contentPanel, panelX, rangeY,
				WindowMetrics.LABEL_WIDTH, LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.ROW_GAP);
		EBeanUtilities.added(paperSizeCombo, contentPanel, panelX
				+ WindowMetrics.LABEL_WIDTH, rangeY + LayoutMetrics.ROW_OFFSET, WindowMetrics.PANEL_WIDTH
				- WindowMetrics.LABEL_WIDTH, LayoutMetrics.FIELD_HEIGHT);
		rangeY += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.ROW_GAP;
		EBeanUtilities.added(bindPosLabel, contentPanel, panelX, rangeY,
				WindowMetrics.LABEL_WIDTH, LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.ROW_GAP);
		EBeanUtilities.added(bindPosCombo, contentPanel, panelX
				+ WindowMetrics.LABEL_WIDTH, rangeY + LayoutMetrics.ROW_OFFSET, WindowMetrics.PANEL_WIDTH
				- WindowMetrics.LABEL_WIDTH, LayoutMetrics.FIELD_HEIGHT);
		// previewBottom records where the binding-position row ends; the preview's height and the
		// navigation row below both hang off it.
		int previewBottom = rangeY + LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.ROW_OFFSET;
		rangeY += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.ROW_GAP;
		EBeanUtilities.added(bindWidthLabel, contentPanel, panelX,
				rangeY, WindowMetrics.LABEL_WIDTH, LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.ROW_GAP);
		EBeanUtilities.added(bindWidthSpinner, contentPanel, panelX
				+ WindowMetrics.LABEL_WIDTH, rangeY + LayoutMetrics.ROW_OFFSET, WindowMetrics.SHORT_LABEL_WIDTH * 2,
				LayoutMetrics.FIELD_HEIGHT);
		rangeY = rangeY + LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.ROW_GAP;
		// Only the check-box widths differ by UIConstants.OS; positions are the same.
		if (UIConstants.OS == 1) {
			EBeanUtilities.added(autoCenterCheck, contentPanel, panelX,
					rangeY, WindowMetrics.CHECKBOX_WIDTH, LayoutMetrics.FIELD_HEIGHT
							+ LayoutMetrics.ROW_GAP);
			EBeanUtilities.added(autoRotateCheck, contentPanel, panelX
					+ WindowMetrics.PAGE_LABEL_WIDTH * 2, rangeY, WindowMetrics.CHECKBOX_WIDTH,
					LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.ROW_GAP);
		} else {
			EBeanUtilities.added(autoCenterCheck, contentPanel, panelX,
					rangeY, WindowMetrics.LABEL_WIDTH, LayoutMetrics.FIELD_HEIGHT
							+ LayoutMetrics.ROW_GAP);
			EBeanUtilities.added(autoRotateCheck, contentPanel, panelX
					+ WindowMetrics.PAGE_LABEL_WIDTH * 2, rangeY, WindowMetrics.LABEL_WIDTH,
					LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.ROW_GAP);
		}

		// the preview sits right of the settings column and ends level with the binding position row
		int previewY = previewBaseY + (WindowMetrics.TITLE_HEIGHT + WindowMetrics.SMALL_GAP
				+ WindowMetrics.DROPDOWN_HEIGHT / 2);

		EBeanUtilities.added(previewPanel, contentPanel,
				panelX + WindowMetrics.MENU_WIDTH, previewY,
				WindowMetrics.MENU_WIDTH * 2, previewBottom - previewY);

		// The navigation row starts ARROW_OFFSET × 1.5 left of the preview's horizontal centre
		// (panelX + 2 × MENU_WIDTH). Prev arrow, page field, count label and next arrow follow one
		// another by width.
		int previewX = previewBaseX + (panelX + WindowMetrics.MENU_WIDTH * 2
				- WindowMetrics.ARROW_OFFSET * 3 / 2);
		previewY = previewBottom + LayoutMetrics.FIELD_PADDING;

		EBeanUtilities.added(prevPageButton, contentPanel, previewX, previewY,
				LayoutMetrics.BUTTON_HEIGHT, LayoutMetrics.BUTTON_HEIGHT);
		previewX += LayoutMetrics.BUTTON_HEIGHT;

		EBeanUtilities.added(pageNumberField, contentPanel, previewX, previewY
				- WindowMetrics.SMALL_GAP, WindowMetrics.PAGE_FIELD_WIDTH, WindowMetrics.PAGE_FIELD_HEIGHT);
		previewX += WindowMetrics.PAGE_FIELD_WIDTH;

		EBeanUtilities.added(pageCountLabel, contentPanel, previewX,
				previewY, WindowMetrics.PAGE_LABEL_WIDTH, LayoutMetrics.BUTTON_HEIGHT);
		previewX += WindowMetrics.PAGE_LABEL_WIDTH;

		EBeanUtilities.added(nextPageButton, contentPanel, previewX, previewY,
				LayoutMetrics.BUTTON_HEIGHT, LayoutMetrics.BUTTON_HEIGHT);

		previewY += WindowMetrics.BUTTON_ROW_GAP;
		// OK and Cancel are right-aligned: two button widths plus gaps, and one extra gap, are
		// taken from the dialog width.
		previewX = dialogWidth - (LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP) * 2
				- LayoutMetrics.BUTTON_GAP;
		EBeanUtilities.added(ok, contentPanel, previewX, previewY,
				LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT);

		previewX += LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP;
		EBeanUtilities.added(cancel, contentPanel, previewX, previewY,
				LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT);
	}


	/**
	 * Settles which printer is selected and loads its status, copies and duplex state into the
	 * controls. Runs last in the constructor because it needs the menus and spinner. With no
	 * printers, it only shows the placeholder and a fixed duplex entry.
	 */
	protected void loadSettings() {
		if (!mainControl.embedded || mainControl.embedLevel > '\0') {
			this.selectedPrinter = printParams.getPrinterName();
		}
		String defaultPrinterName = PrintController.getDefaultPrinter();
		// Fallback order: a printer not explicitly chosen gives way to the system default, an
		// empty name becomes the default, and a name matching no printerList entry becomes the
		// default too.
		if (this.printerList != null && this.printerList.length > 0) {
			if (!printParams.isPrinterChosen()
					&& !this.selectedPrinter.equals(defaultPrinterName)) {
				this.selectedPrinter = defaultPrinterName;
			}
			this.printerCount = printerList.length;
			this.allPrinters = new String[printerCount];
			this.allPrinters = printerList;
			if (this.selectedPrinter == null || this.selectedPrinter.equals("")) {
				this.selectedPrinter = defaultPrinterName;
			}
			boolean printerAvailable = false;
			for (int i = 0; i < printerCount; i++) {
				if (this.selectedPrinter.equals(defaultPrinterName)
						|| this.selectedPrinter.equals(printerList[i])) {
					// Only an exact printerList match sets the display name and ends the loop;
					// matching the default name alone does not.
					if (this.selectedPrinter.equals(printerList[i])) {
						this.selectedPrinterPath = printerNames[i];
						printerAvailable = true;
						break;
					}
				}
			}
			if (!printerAvailable) {
				this.selectedPrinter = defaultPrinterName;
			}
			allPrinters = PrintConstants2.sortStrings(allPrinters, false,
					false);
			// A remembered application printer name overrides the display name just chosen, and
			// that is what the menu then shows.
			if (mainControl.getPrinterName() != "") {
				for (int i = 0; i < printerCount; i++) {
					if (mainControl.getPrinterName().equals(printerList[i])) {
						this.selectedPrinterPath = printerNames[i];
					}
				}
			}
			setMenuLabel(selectedPrinterPath, printerMenu, 170, 1);
			updateDuplex(this.selectedPrinter.trim());
			int driverCopies = 1;
			if (UIConstants.OS == 0) {
				// Index of the selected printer in printerList, or 0 when none matches; its
				// attributes are cached in all four maps on first use.
				int selectedIndex = 0;
				for (int i = 0; i < printerCount; i++) {
					if (printerList[i].equals(this.selectedPrinter)) {
						selectedIndex = i;
						break;
					}
				}
				if (this.propertiesByPrinter.get(allPrinters[selectedIndex]) == null) {
					printerStatus = PrintConstants2
							.getPrinterAttributes(allPrinters[selectedIndex]);
					this.propertiesByPrinter.put(allPrinters[selectedIndex],
							printerStatus);
					this.nameByPrinter.put(allPrinters[selectedIndex],
							printerStatus[0]);
					this.modelByPrinter.put(allPrinters[selectedIndex],
							printerStatus[1]);
					this.locationByPrinter.put(allPrinters[selectedIndex],
							printerStatus[2]);
					this.stateByPrinter.put(allPrinters[selectedIndex],
							printerStatus[3]);
				} else {
					printerStatus[0] = (String) this.nameByPrinter
							.get(allPrinters[selectedIndex]);
					printerStatus[1] = (String) this.modelByPrinter
							.get(allPrinters[selectedIndex]);
					printerStatus[2] = (String) this.locationByPrinter
							.get(allPrinters[selectedIndex]);
					printerStatus[3] = (String) this.stateByPrinter
							.get(allPrinters[selectedIndex]);
				}
				this.printerMenu.setDescription(printerStatus[3]);
				// Copies are read from the printer's driver data when available; otherwise they
				// stay 1 until the check below.
				byte[] data = loadPrinterData();
				if (data != null) {
					driverCopies = ENativeMethods.getCopiesFromData(data);
				}
				// The duplex menu follows the static duplexEnabled: value 4 or 2 is stored with
				// manual duplex on and shown as the option at value − 1.
				int duplexmode;
				if(duplexEnabled) {
					duplexmode = 4;
				}
				else {
					duplexmode = 2;
				}
				printParams.setManualDuplex(true);
				printParams.setDuplex(duplexmode);
				duplexMenu.setText(duplexOptions[duplexmode - 1]);
				setMenuLabel(duplexLabels[duplexmode - 1], duplexMenu, 150,
					2);
				for (int i = 0; i < PrintPreviewStrings.DUPLEX_NAMES.length; i++) {
					if (PrintPreviewStrings.DUPLEX_NAMES[i]
							.equals(duplexOptions[duplexmode - 1])) {
						this.duplexMenu.setIcon(ImageLoader
								.getIcon(PrintPreviewStrings.DUPLEX_ICONS[i]));
					}
				}

			} else {
				// Here status comes from native info: entry 1 is the name, entry 2 goes to slot 2,
				// and the state code maps to the same four strings as in buildItems.
				String[] installedPrinter = ENativeMethods
						.getPrinterStatusInfo(this.selectedPrinter.trim());
				int printerState = 0;
				if (installedPrinter != null) {
					printerState = Integer.parseInt(installedPrinter[0]);
				}
				printerStatus[0] = installedPrinter != null ? installedPrinter[1]
						: null;
				printerStatus[1] = null;
				printerStatus[2] = installedPrinter != null ? installedPrinter[2]
						: null;
				switch (printerState) {
				case 3:
					printerStatus[3] = "\u7a7a\u95f2";
					break;
				case 4:
					printerStatus[3] = "\u6b63\u5fd9";
					break;
				case 5:
					printerStatus[3] = "\u6682\u505c";
					break;
				default:
					printerStatus[3] = "\u672a\u77e5";
					break;
				}
				this.printerMenu.setDescription(printerStatus[3]);
				// Shows the last option when the list has two or four entries, else the first; the
				// icon is always DUPLEX_ICONS[3].
				int n = 1;
				if (this.duplexOptions.length == 2) {
					n = 2;
				} else if (duplexOptions.length == 4) {
					n = 4;
				}
				this.duplexMenu.setText(duplexOptions[n - 1]);
				setMenuLabel(duplexLabels[n - 1], duplexMenu, 150,
						2);
				this.duplexMenu.setIcon(ImageLoader
						.getIcon(PrintPreviewStrings.DUPLEX_ICONS[3]));
			}
			// When copies are not taken from the driver, the value in printParams is shown and the
			// spinner is locked.
			if (!copiesFromDriver) {
				driverCopies = printParams.getCopies();
				copiesSpinner.setEnabled(false);
			}
			copiesSpinner.getTextField().setText(String.valueOf(driverCopies));
			// applySelectedPrinter pushes the choice to the controller and syncs font style and
			// duplex; scale-to-paper and the first output name are set after it.
			applySelectedPrinter();
			printParams.setScaleToPaper(true);
			printParams.setOutputName(PrintDialogConstants.OUTPUT_NAMES[0]);
			
		} else {
			this.selectedPrinter = "\u672a\u5b89\u88c5\u6253\u5370\u673a";
			this.duplexMenu.setText(PrintPreviewStrings.DUPLEX_NAMES[3]);
			this.duplexMenu.setDescription(PrintPreviewStrings.DUPLEX_DESCRIPTIONS[3]);
			this.duplexMenu.setIcon(ImageLoader
					.getIcon(PrintPreviewStrings.DUPLEX_ICONS[3]));
		}
	}

	/**
	 * Resets navigation to sheet 1: prev is disabled, next is enabled only when there is more than
	 * one sheet, and the count label is rebuilt.
	 */
	public void setPageCount(int pages) {
		pageNumberField.setText(String.valueOf(1));
		currentPage = 1;
		prevPageButton.setEnabled(false);
		totalPages = pages;
		if (pages == 1) {
			nextPageButton.setEnabled(false);
		} else {
			nextPageButton.setEnabled(true);
		}
		pageCountLabel.setText("\u5171 " + pages + " \u9875");
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == bindWidthSpinner) {// 装订线宽，纸张
			// The text before the unit name must match pageNumberPattern. A failed match, nothing
			// before the unit, or an infinite value resets the spinner to 0.5, normalised and
			// converted to the user's unit.
			String p = bindWidthSpinner
					.getEditor().getText();
			String unitFlag = DlgUtility.getUnitName(mainControl.getOptions()
					.getMeasureUnit());
			String[] a = p.split(unitFlag);
			boolean parse = false;
			if (a.length > 0) {
				Pattern pattern = pageNumberPattern;
				Matcher matcher = pattern.matcher(a[0]);
				if (matcher.matches()) {
					parse = false;
				} else {
					parse = true;
				}
			} else {
				parse = true;
			}
			float bindWidth = (float) bindWidthSpinner
					.getValue();
			int bindWidthUnit = mainControl.getOptions().getMeasureUnit();
			if (bindWidth == Double.POSITIVE_INFINITY || parse) {
				bindWidth = DlgUtility.normalizeInput(0.5f);
				bindWidth = DlgUtility.toUnit(bindWidth,
						bindWidthUnit);
				bindWidthSpinner.setValue(bindWidth);
			}
			// From here bindWidth is in the base unit. It is capped at 80% of the larger paper
			// number: a row of 100 and 150 caps it at 120, and the spinner is set back to the cap.
			bindWidth = DlgUtility.fromUnit(bindWidth,
					bindWidthUnit);
			int index = paperSizeCombo.getSelectedIndex();
			double[] p1 = ((double[][]) paperSizeTable
					.getValue(769))[index];
			double maxWidth = Math.max(p1[0], p1[1]) * 0.8;
			if (bindWidth > maxWidth) {
				bindWidth = (float) maxWidth;
				bindWidthSpinner
						.setValue(DlgUtility.toUnit((float) maxWidth,
								bindWidthUnit));
			}
			// Pages are re-laid out first; then the gap is drawn in pixels, while printParams
			// stores the base-unit value kept in temp.
			layoutPreviewPages(printParams.getPageSet());
			float temp = bindWidth;
			bindWidth = DlgUtility.toPixels(DlgUtility.POINT, bindWidth);
			previewPanel.setGap(bindWidth);
			previewPanel.repaint();

			printParams.setGutterWidth(temp);
		}
	}

	/**
	 * Dispatches by source: first the fixed controls, then the generated items of the printer,
	 * range, page-set, duplex and order menus, each loop returning once its item is handled.
	 * Opening a drop-down only syncs its items' selected marks with the current choice.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object target = e.getSource();

		if (target == ok) {
			confirmPrint();
		} else if (target == cancel) {
			this.close();
		} else if (target == printerMenu) {
			// Marks the item whose key equals selectedPrinter and shows the file-output check
			// taken from printParams.
			int i = 0;
			while (i < allPrinters.length) {
				if (this.selectedPrinter.equals(allPrinters[i])) {
					this.printerItems[i].setSelected(true);
				} else {
					this.printerItems[i].setSelected(false);
				}
				i++;
			}

			if (printParams.getPrintToFile()) {
				fileOutputItem.setSelected(true);
				fileOutputItem.setIcon(checkedIcon);
			} else {
				fileOutputItem.setSelected(false);
				fileOutputItem.setIcon(uncheckedIcon);
			}

		} else if (target == fileOutputItem) {
			// The item's own check and the print-to-file flag in printParams are toggled
			// separately, each from its own current state.
			if (fileOutputItem.isSelected()) {
				fileOutputItem.setIcon(uncheckedIcon);
				fileOutputItem.setSelected(false);
			} else {
				fileOutputItem.setIcon(checkedIcon);
				fileOutputItem.setSelected(true);
			}
			printerMenu.setSelected(false);
			printParams.setPrintToFile(!printParams.getPrintToFile());

		} else if (target == this.propertiesLabel) {
			// With UIConstants.OS 0, the driver data is loaded and patched by buildPrintData,
			// which may refuse the copies value. Only then is a PrinterPropertiesRequest sent with
			// this dialog as listener.
			if (UIConstants.OS == 0) {
				byte[] data = loadPrinterData();
				if (data == null) {
					MessageBox.showMessage(mainControl.mainFrame, "w10986");
					return;
				}
				byte[] printData = buildPrintData(data);
				if (printData == null) {
					return;
				}
				PrinterPropertiesRequest cp = new PrinterPropertiesRequest(
						mainControl.mainWindow);
				cp.setListener(this);
				// When embedded with embedLevel 0, the request is owned by the main frame.
				if (mainControl.embedded
						&& mainControl.embedLevel <= '\0') {
					cp.setOwner(mainControl.mainFrame);
				}
				cp.setPrinterName(selectedPrinter);
				cp.setData(printData);
				cp.execute();
			} else if (UIConstants.OS == 1) {
				// The local selectedPrinter comes from printParams and shadows the field. The
				// duplex write and the collate read use the field through this; the collate write
				// and the PPD lookup use the local. Duplex values of 4 or more are written as 1.
				int duplexMode = printParams.getDuplex();
				String selectedPrinter = printParams.getPrinterName().trim();
				if(duplexEnabled) {
					if (duplexMode < 4) {
						ENativeMethods.setDuplexInfo(duplexMode,
								this.selectedPrinter.trim(), mainControl);
					} else {
						ENativeMethods.setDuplexInfo(1,
								this.selectedPrinter.trim(), mainControl);
					}
				}
				// The collate value is written only when the printer reports a non-zero collate
				// setting.
				if (ENativeMethods.getCollateSetting(this.selectedPrinter
						.trim(), mainControl) != 0) {
					if (printParams.isCollated()) {
						ENativeMethods.WriteCollateSetting(selectedPrinter,
								"True", mainControl);
					} else {
						ENativeMethods.WriteCollateSetting(selectedPrinter,
								"False", mainControl);
					}
				}
				String[] options = ENativeMethods
						.getPPDOptions(selectedPrinter);
				// When there are no PPD options, the same message as for missing driver data is
				// shown and nothing opens.
				if (options == null) {
					MessageBox.showMessage(mainControl.mainFrame, "w10986");
					return;
				}
				new PpdOptionsDialog(this, true,
						selectedPrinter, 1, options, mainControl);
			}
		} else if (target == this.rangeMenu) {
			for (int i = 0; i < this.rangeItems.length; i++) {
				if (this.rangeMenu.getText().equals(this.rangeItems[i].getTitle())) {
					this.rangeItems[i].setSelected(true);
				} else {
					this.rangeItems[i].setSelected(false);
				}
			}
			for (int i = 0; i < this.layoutItems.length; i++) {
				if (printParams.getPageSet() == i) {
					this.layoutItems[i].setSelected(true);
					this.layoutItems[i].setIcon(checkedIcon);
				} else {
					this.layoutItems[i].setSelected(false);
					this.layoutItems[i].setIcon(uncheckedIcon);
				}
			}
		} else if (target == this.duplexMenu) {
			for (int i = 0; i < this.duplexItems.length; i++) {
				if (this.duplexMenu.getText().equals(this.duplexItems[i].getTitle())) {
					this.duplexItems[i].setSelected(true);
				} else {
					this.duplexItems[i].setSelected(false);
				}
			}
		} else if (target == this.orderMenu) {
			for (int i = 0; i < this.orderItems.length; i++) {
				if (this.orderMenu.getText().equals(this.orderItems[i].getTitle())) {
					this.orderItems[i].setSelected(true);
				} else {
					this.orderItems[i].setSelected(false);
				}
			}

		} else if (target == paperSizeCombo) {// 切换纸张
			// A paper whose name does not start with the previous name resets the gutter to 0.5,
			// normalised. The new size then goes to both printParams and the preview, second
			// number first.
			int paperSizeIndex = paperSizeCombo.getSelectedIndex();
			String paperSize0 = (String) (paperSizeCombo.getSelectedItem());
			if (!paperSize0.startsWith(paperSize)) {
				paperSize = paperSize0;
				float bindWidth = (float) bindWidthSpinner
						.getValue();
				int bindWidthUnit = mainControl.getOptions().getMeasureUnit();
				bindWidth = DlgUtility.normalizeInput(0.5f);
				bindWidth = DlgUtility.toUnit(bindWidth,
						bindWidthUnit);
				bindWidthSpinner.setValue(bindWidth);
			}
			double[] p1 = ((double[][]) paperSizeTable
					.getValue(769))[paperSizeIndex];
			printParams.setPaperSize(new float[] { DlgUtility.fromUnit((float) p1[1], DlgUtility.MM),
					DlgUtility.fromUnit((float) p1[0], DlgUtility.MM) });
			previewPanel.setPageSize(new float[] { DlgUtility.fromUnit((float) p1[1], DlgUtility.MM),
					DlgUtility.fromUnit((float) p1[0], DlgUtility.MM) });
			previewPanel.repaint();
		} else if (target == bindPosCombo) {// 装订位置，左 右
			// The first binding choice stores position 1 and reverses the preview order; the
			// second stores 2 and keeps the normal order.
			if (bindPosCombo.getSelectedItem().equals("\u5de6")) {
				printParams.setBindingPosition(1);
				previewPanel.setReverseOrder(true);
				previewPanel.repaint();
			} else if (bindPosCombo.getSelectedItem().equals("\u53f3")) {
				printParams.setBindingPosition(2);
				previewPanel.setReverseOrder(false);
				previewPanel.repaint();
			}
		} else if (target == autoCenterCheck) {
			if (autoCenterCheck.isSelected()) {
				previewPanel.setCentered(true);
				printParams.setAutoCenter(true);
			} else {
				previewPanel.setCentered(false);
				printParams.setAutoCenter(false);
			}
			previewPanel.repaint();
		} else if (target == autoRotateCheck) {
			if (autoRotateCheck.isSelected()) {
				previewPanel.setRotateLandscape(true);
				printParams.setAutoRotate(true);
			} else {
				previewPanel.setRotateLandscape(false);
				printParams.setAutoRotate(false);
			}
			previewPanel.repaint();
		} else if (target == prevPageButton) {
			goPrevPage();
		} else if (target == nextPageButton) {
			goNextPage();
		}

		// A printer item first checks that printers exist and that its display name is not in the
		// disabled list; each failure shows a message and returns.
		if (this.printerItems != null) {
			for (int i = 0; i < printerItems.length; i++) {
				if (target == printerItems[i]) { // 选择切换打印机
					if (printerList == null || printerList.length <= 0) {
						MessageBox.showMessage(mainControl.mainFrame, "w10016");
						return;
					}
					String[] disPrinterArr = PrintConstants2.getDisabledPrinters();
					if (disPrinterArr != null) {
						for (String disPrinter : disPrinterArr) {
							if (disPrinter.equals(this.printerNames[i])) {
								MessageBox.showMessage(mainControl.mainFrame,
										"w12055");
								return;
							}
						}
					}
					// switchPrinter runs only when the new display name does not start with the
					// menu's current text; the label, icon and duplex lists below are updated
					// either way.
					selectedPrinterPath = printerNames[i];
					selectedPrinter = allPrinters[i];
					if (!selectedPrinterPath.startsWith(printerMenu.getText())) {
						switchPrinter();
					}
					setMenuLabel(selectedPrinterPath, printerMenu, 170,
							1);
					printerMenu.setDescription(printerItems[i].getDescription());
					printerMenu.setIcon(printerIcon[i]);
					printParams.setPrinterName(selectedPrinter);
					// The duplex lists are reread for the new printer, and the last option is
					// selected for lists of two or four; selectDuplex marks that option as manual
					// duplex.
					updateDuplex(this.selectedPrinter.trim());
					if (this.duplexOptions.length == 2) {
						selectDuplex(1);
					} else if (duplexOptions.length == 4) {
						selectDuplex(3);
					}
					repaint();
					return;
				}
			}
		}

		if (rangeItems != null) {
			// The second range item maps to RANGE_NAMES position 3, the page-range entry; the
			// first maps to 0, print everything.
			int l = 0;
			for (int i = 0; i < rangeItems.length; i++) {
				if (target == rangeItems[i]) {
					if (i == 1) {
						l = 3;
					} else {
						l = i;
					}
					printParams.resetPrintType(mainControl, false);
					rangeMenu.setText(PrintDialogConstants.RANGE_NAMES[l]);
					if (printParams.getPageSet() == 0) {
						rangeMenu.setDescription(PrintDialogConstants.RANGE_TIPS_ALL[l]);
					} else if (printParams.getPageSet() == 1) {
						rangeMenu.setDescription(PrintDialogConstants.RANGE_TIPS_ODD[l]);
					} else if (printParams.getPageSet() == 2) {
						rangeMenu.setDescription(PrintDialogConstants.RANGE_TIPS_EVEN[l]);
					}
					rangeMenu.setIcon(ImageLoader.getIcon(PrintDialogConstants.RANGE_ICONS[l]));
					this.pageRangeField.setFocusable(true);
					// Leaving range mode clears the typed text and the stored page list. Entering
					// it with an empty or prompt field moves focus there with the text selected.
					if (l != 3) {
						this.pageRangeField.setText("");
						printParams.setPageList(null);
						printParams.setRangeText(null);
					} else {
						if (rangeMenu.getText().equals(PrintDialogConstants.RANGE_NAMES[3])) {
							if (this.pageRangeField.getText().length() == 0
									|| this.pageRangeField.getText()
											.equals("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002")) {
								this.pageRangeField.grabFocus();
								this.pageRangeField.selectAll();
								this.pageRangeField.setEnabled(true);
							}
						}
					}
					// All range flags are cleared before the one matching l is set, so only one
					// stays on.
					resetPrintFlags();
					this.rangeItems[i].setEnabled(true);
					switch (l) {
					case 0:
						printParams.setPrintAll(true);
						printParams.setPageList(null);
						break;
					case 1:
						printParams.setPrintCurrent(true);
						break;
					case 2:
						printParams.setPrintSelection(true);
						break;
					case 3:
						printParams.setPrintRange(true);
						break;
					}
					repaint();
					return;
				}
			}
		}
		if (layoutItems != null) {
			for (int i = 0; i < layoutItems.length; i++) {
				// Toggling an item either checks it (storing its index as the page set and
				// re-laying out the preview) or leaves every item unchecked with the page set
				// unchanged.
				if (target == layoutItems[i]) {
					clearLayoutIcons();
					layoutItems[i].setSelected(!layoutItems[i]
							.isSelected());
					if (layoutItems[i].isSelected()) {
						layoutItems[i].setIcon(checkedIcon);
						printParams.setPageSet((byte) i);
						printParams.setPageSetName(PrintDialogConstants.PAGE_SET_NAMES[i]);
						layoutPreviewPages(i);
					}
					// The range item subtitles follow the clicked page set, whether or not it
					// ended up checked.
					if (i == 0) {
						rangeItems[0]
								.setSubtitle(PrintDialogConstants.RANGE_TIPS_ALL[0]);
						rangeItems[1]
								.setSubtitle(PrintDialogConstants.RANGE_TIPS_ALL[3]);
					} else if (i == 1) {
						rangeItems[0]
								.setSubtitle(PrintDialogConstants.RANGE_TIPS_ODD[0]);
						rangeItems[1]
								.setSubtitle(PrintDialogConstants.RANGE_TIPS_ODD[3]);
					} else if (i == 2) {
						rangeItems[0]
								.setSubtitle(PrintDialogConstants.RANGE_TIPS_EVEN[0]);
						rangeItems[1]
								.setSubtitle(PrintDialogConstants.RANGE_TIPS_EVEN[3]);
					}
					int index = -1;
					// When the range menu shows the fixed label used for font style 1, the loop
					// ends here without a repaint, and the later loops find no matching item.
					if (rangeMenu.getText().equals("\u6587\u6863\u4fe1\u606f")) {
						break;
					}
					if (rangeMenu.getText().equals(
							PrintDialogConstants.RANGE_NAMES[0])) {
						index = 0;
					} else if (rangeMenu.getText().equals(
							PrintDialogConstants.RANGE_NAMES[1])) {
						index = 1;
					} else if (rangeMenu.getText().equals(
							PrintDialogConstants.RANGE_NAMES[2])) {
						index = 2;
					} else if (rangeMenu.getText().equals(
							PrintDialogConstants.RANGE_NAMES[3])) {
						index = 3;
					}
					if (index != -1) {
						if (i == 0) {
							rangeMenu.setDescription(PrintDialogConstants.RANGE_TIPS_ALL[index]);
						} else if (i == 1) {
							rangeMenu.setDescription(PrintDialogConstants.RANGE_TIPS_ODD[index]);
						} else if (i == 2) {
							rangeMenu.setDescription(PrintDialogConstants.RANGE_TIPS_EVEN[index]);
						}
					}
					repaint();
					return;
				}
			}
		}
		// Picking a duplex item stores it through selectDuplex and takes its icon from
		// DUPLEX_ICONS by title match.
		if (this.duplexItems != null) {
			for (int i = 0; i < duplexItems.length; i++) {
				if (target == duplexItems[i]) {
					selectDuplex(i);
					for (int j = 0; j < PrintPreviewStrings.DUPLEX_NAMES.length; j++) {
						if (PrintPreviewStrings.DUPLEX_NAMES[j]
								.equals(duplexItems[i].getTitle())) {
							this.duplexMenu.setIcon(ImageLoader
									.getIcon(PrintPreviewStrings.DUPLEX_ICONS[j]));
						}
					}
					duplexItems[i].setSelected(true);
					repaint();
					return;
				}
			}
		}
		if (this.orderItems != null) {
			for (int i = 0; i < orderItems.length; i++) {
				if (target == orderItems[i]) {
					orderMenu.setText(orderItems[i].getTitle());
					orderMenu.setDescription(orderItems[i].getDescription());
					orderMenu.setIcon(ImageLoader
							.getIcon(PrintPreviewStrings.COLLATE_ICONS[i]));
					// Only the first order item means collated.
					printParams.setCollate(i == 0 ? true : false);
					repaint();
					return;
				}
			}
		}
	}

	/**
	 * Validates and commits the dialog, stopping at the first failure with a message and focus on
	 * the offending field. The checks run in order: spinner check, positive-integer text, print
	 * limit, numeric bounds, page range. On success it registers printParams, runs command 3848
	 * and, unless that returns false, starts a PrintTask thread.
	 */
	private void confirmPrint() {
		if (!copiesSpinner.checkValid(null, 0)) {
			return;
		}
		// The pattern requires at least one non-zero digit, so 0 and 000 fail while 010 passes.
		if (!copiesSpinner.getInputText().matches(
				"^[0-9]*[1-9][0-9]*$")) {
			MessageBox.show("w10085");
			copiesSpinner.requestFocus();
			return;
		}
		if (printParams.getFontStyle() <= 0) {
			printParams.setFontStyle((byte) 0);
			printParams.setFontName(PrintDialogConstants.PRINT_TYPE_NAMES[0]);
		}
		printParams.setPreviewOnly(false);
		DocumentModel model = ((DocumentHandle) mainControl
				.getActiveView()).getCurrentEditor().getDocument();
		if(model.hasPrintLimit()) {
			if(model.isPrintLimitEnabled()) {
				// Remaining prints are the limit minus the count already made: with a limit of 10
				// and 7 printed, asking for 4 copies shows the message with 3.
				int count = model.getPrintLimit() - model.getPrintCount();
				if((int)copiesSpinner.getNumber() > count) {
					MessageBox.showMessage(mainControl.mainFrame, "w11029", String
							.valueOf(count), "");
					copiesSpinner.requestFocus();
					return;
				}
			}
		}
		// Nine digits or fewer keeps Integer.valueOf within int range (999999999 is below
		// 2147483647); the value must then lie between 1 and 32767.
		if (copiesSpinner.getInputText().length() <= 9
				&& Integer.valueOf(copiesSpinner.getInputText())
						.intValue() >= 1
				&& Integer.valueOf(copiesSpinner.getInputText())
						.intValue() <= 32767) {
			printParams.setCopies((int) this.copiesSpinner
					.getNumber());
			// The prompt string counts as an empty range.
			if ("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002".equals(
					this.pageRangeField.getText())) {
				this.pageRangeField.setText("");
			}
			// In range mode, the text is parsed by PrintConstants2.parsePageRanges; a null result
			// keeps the dialog open with the field focused and selected.
			if (PrintDialogConstants.RANGE_NAMES[3].equals(this.rangeMenu.getText())) {
				rangeList = PrintConstants2.parsePageRanges(
						mainControl, this.pageRangeField.getText(), 1);
				if (rangeList == null) {
					MessageBox.showMessage(mainControl.mainFrame, "w10018");
					this.pageRangeField.setEnabled(true);
					this.pageRangeField.grabFocus();
					this.pageRangeField.selectAll();
					return;
				}
				printParams.setRangeText(this.pageRangeField.getText());
				printParams.setPageList(this.rangeList);
			}
			// printParams is registered for docInfo before command 3848 runs; a false result
			// leaves the dialog open without starting a print.
			mainControl.putKey(docInfo, printParams);
			if (!mainControl.executeCommand(3848,
					docInfo, null)) {
				return;
			}
			printSettings.setProgress(0);
			printSettings.startPrint();
			PrintTask printTask = new PrintTask(this);

			new Thread(printTask).start();
		} else {
			MessageBox.show("w11437");
			this.copiesSpinner.requestFocus();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * An invalid or oversized gutter, or a range that last produced no pages, blanks the preview
	 * to one sheet. Otherwise the typed sheet number is shown, clamped into 1..totalPages.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// Accepts an optional sign followed by digits; empty or non-matching text is replaced
			// by currentPage.
			Pattern p = Pattern.compile("^[-\\+]?[\\d]*$");
			String bindWidthStr = bindWidthSpinner
					.getEditor().getText();
			String unitFlag = DlgUtility.getUnitName(mainControl.getOptions()
					.getMeasureUnit());
			String[] bindWidthArr = bindWidthStr.split(unitFlag);
			boolean nonZero = false;
			if (bindWidthArr.length > 0) {
				Pattern bindWidthPattern = pageNumberPattern;
				Matcher matcherp = bindWidthPattern
						.matcher(bindWidthArr[0]);
				if (matcherp.matches()) {
					nonZero = false;
				} else {
					nonZero = true;
				}
			} else {
				nonZero = true;
			}
			float bindWidth = DlgUtility.fromUnit((float) bindWidthSpinner.getValue(),
					mainControl.getOptions().getMeasureUnit());
			int index = paperSizeCombo.getSelectedIndex();
			double[] p1 = ((double[][]) paperSizeTable
					.getValue(769))[index];
			double maxWidth = Math.max(p1[0], p1[1]) * 0.8;
			if (bindWidth > maxWidth || rangeInvalid) {
				nonZero = true;
			}

			if (nonZero) {
				previewPanel.setPageRange(-2, -2);
				setPageCount(1);
			} else {
				if (p.matcher(pageNumberField.getText()).matches()
						&& pageNumberField.getText()
								.length() > 0) {
					int nIndex = Integer
							.parseInt(pageNumberField.getText());
					currentPage = nIndex;
					if (nIndex <= totalPages && nIndex > 0) {

						if (nIndex == 1) {
							prevPageButton.setEnabled(false);
						} else {
							prevPageButton.setEnabled(true);
						}

						if (totalPages == 1) {
							nextPageButton.setEnabled(false);
						} else if (nIndex == totalPages) {
							nextPageButton.setEnabled(false);
						} else {
							nextPageButton.setEnabled(true);
						}
						// Sheet k shows pageMap[2(k−1)] and pageMap[2(k−1)+1]; for k = 3 that is
						// entries 4 and 5.
						previewPanel
								.setPageRange(pageMap[(nIndex - 1) * 2], pageMap[((nIndex - 1) * 2 + 1)]);
						previewPanel.repaint();
					} else {
						// Too large: with 3 sheets, typing 5 shows sheet 3, which is entries 4 and
						// 5.
						if (nIndex > totalPages) {
							currentPage = nIndex = totalPages;
							if (totalPages > 1) {
								prevPageButton.setEnabled(true);
							} else {
								prevPageButton.setEnabled(false);
							}

							nextPageButton.setEnabled(false);

							pageNumberField.setText(String
									.valueOf(totalPages));

							previewPanel.setPageRange(pageMap[(nIndex - 1) * 2], pageMap[(nIndex)*2-1]);

							previewPanel.repaint();
						} else if (nIndex < 1) {
							currentPage = nIndex = 1;
							prevPageButton.setEnabled(false);
							if (totalPages > 1) {
								nextPageButton.setEnabled(true);
							} else {
								nextPageButton.setEnabled(false);
							}
							pageNumberField.setText(String
									.valueOf(nIndex));
							previewPanel
							.setPageRange(pageMap[0], pageMap[nIndex]);
							previewPanel.repaint();
						}
					}
				} else {
					pageNumberField.setText(String
							.valueOf(currentPage));
				}
			}
		}

	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Reacts while text is typed: the range field switches the menu into range mode and re-lays
	 * out, the gutter editor revalidates and redraws the gap, and the page-number field only
	 * repaints.
	 */
	@Override
	public void onTextChanged(TextEvent e) {
		DocumentModel tm = e.getDocument();
		if (tm == pageRangeSource) {
			// Real range text selects RANGE_NAMES[3] with the tip for the current page set, and
			// sets only the range flag before layoutPreviewPages parses it.
			if (pageRangeField.getText().length() != 0
					&& !pageRangeField.getText().equals(
							"\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002")) {
				rangeMenu.setIcon(ImageLoader.getIcon(PrintDialogConstants.RANGE_ICONS[3]));
				rangeMenu.setText(PrintDialogConstants.RANGE_NAMES[3]);
				byte rangeLayout = printParams.getPageSet();
				if (rangeLayout == 0) {
					rangeMenu.setDescription(PrintDialogConstants.RANGE_TIPS_ALL[3]);
				} else if (rangeLayout == 1) {
					rangeMenu.setDescription(PrintDialogConstants.RANGE_TIPS_ODD[3]);
				} else if (rangeLayout == 2) {
					rangeMenu.setDescription(PrintDialogConstants.RANGE_TIPS_EVEN[3]);
				}
				resetPrintFlags();
				printParams.setPrintRange(true);

				layoutPreviewPages(rangeLayout);

				contentPanel.repaint();
			}
		
			// The text is stored even when it is the prompt or empty.
			printParams
					.setRangeText(pageRangeField.getText());
		}
		if (tm == bindWidthSource) {
			String p = bindWidthSpinner
					.getEditor().getText();
			String unitFlag = DlgUtility.getUnitName(mainControl.getOptions()
					.getMeasureUnit());
			String[] a = p.split(unitFlag);
			boolean parse = false;
			if (a.length > 0) {
				Pattern pattern = pageNumberPattern;
				Matcher matcher = pattern.matcher(a[0]);
				if (matcher.matches()) {
					parse = false;
				} else {
					parse = true;
				}
			} else {
				parse = true;
			}
			// Unlike stateChanged, invalid or oversized gutter text is not corrected here; the
			// preview is blanked to one sheet instead.
			if (parse) {
				previewPanel.setPageRange(-2, -2);
				setPageCount(1);
				previewPanel.repaint();
				return;
			}
			float bindWidth = (float) bindWidthSpinner
					.getValue();
			int bindWidthUnit = mainControl.getOptions().getMeasureUnit();
			bindWidth = DlgUtility.fromUnit(bindWidth,
					bindWidthUnit);
			int index = paperSizeCombo.getSelectedIndex();
			double[] p1 = ((double[][]) paperSizeTable
					.getValue(769))[index];
			double maxWidth = Math.max(p1[0], p1[1]) * 0.8;
			if (bindWidth > maxWidth) {
				bindWidth = (float) maxWidth;
				previewPanel.setPageRange(-2, -2);
				setPageCount(1);
				return;
			}
			layoutPreviewPages(printParams.getPageSet());
			float temp = bindWidth;
			bindWidth = DlgUtility.toPixels(DlgUtility.POINT, bindWidth);
			previewPanel.setGap(bindWidth);
			previewPanel.repaint();

			printParams.setGutterWidth(temp);
		}
		if (tm == pageNumberSource) {
			contentPanel.repaint();
		}

	}

	/**
	 * Runs the same gutter checks as onTextChanged but also rejects empty text. For the range
	 * field, it falls back to printing everything when the text is empty.
	 */
	@Override
	public void onTextCommitted(TextEvent e) {
		DocumentModel tm = e.getDocument();
		if (tm == pageRangeSource) {
			// The first commit after focusGained cleared the prompt is skipped, and the marker is
			// cleared.
			if ("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002".equals(pendingPageText)) {
				pendingPageText = null;
				return;
			}
			byte rangeLayout = printParams.getPageSet();
			if (pageRangeField.getText().length() == 0) {
				int n = 0;
				resetPrintFlags();
				printParams.setPageList(null);
				printParams.setPrintAll(true);
				rangeMenu.setIcon(ImageLoader.getIcon(PrintDialogConstants.RANGE_ICONS[n]));
				rangeMenu.setText(PrintDialogConstants.RANGE_NAMES[n]);
				if (rangeLayout == 0) {
					rangeMenu.setDescription(PrintDialogConstants.RANGE_TIPS_ALL[n]);
				} else if (rangeLayout == 1) {
					rangeMenu.setDescription(PrintDialogConstants.RANGE_TIPS_ODD[n]);
				} else if (rangeLayout == 2) {
					rangeMenu.setDescription(PrintDialogConstants.RANGE_TIPS_EVEN[n]);
				}
			}
			layoutPreviewPages(rangeLayout);
			printParams
					.setRangeText(pageRangeField.getText());
			contentPanel.repaint();
		}
		if (tm == bindWidthSource) {

			String p = bindWidthSpinner
					.getEditor().getText();
			String unitFlag = DlgUtility.getUnitName(mainControl.getOptions()
					.getMeasureUnit());
			String[] a = p.split(unitFlag);
			boolean parse = false;
			if (a.length > 0) {
				Pattern pattern = pageNumberPattern;
				Matcher matcher = pattern.matcher(a[0]);
				if (matcher.matches() && bindWidthSpinner
						.getEditor().getText().length() != 0) {
					parse = false;
				} else {
					parse = true;
				}
			} else {
				parse = true;
			}
			if (parse) {
				previewPanel.setPageRange(-2, -2);
				setPageCount(1);
				previewPanel.repaint();
				return;
			}
			float bindWidth = (float) bindWidthSpinner
					.getValue();
			int bindWidthUnit = mainControl.getOptions().getMeasureUnit();
			bindWidth = DlgUtility.fromUnit(bindWidth,
					bindWidthUnit);
			int index = paperSizeCombo.getSelectedIndex();
			double[] p1 = ((double[][]) paperSizeTable
					.getValue(769))[index];
			double maxWidth = Math.max(p1[0], p1[1]) * 0.8;
			if (bindWidth > maxWidth) {
				bindWidth = (float) maxWidth;

				previewPanel.setPageRange(-2, -2);
				setPageCount(1);
				return;

			}

			layoutPreviewPages(printParams.getPageSet());
			float temp = bindWidth;
			bindWidth = DlgUtility.toPixels(DlgUtility.POINT, bindWidth);
			previewPanel.setGap(bindWidth);
			previewPanel.repaint();

			printParams.setGutterWidth(temp);
		}

	}

	@Override
	public void onSelectionChanged(TextEvent e) {
	}

	@Override
	public void onValueChanged(TextEvent e) {
	}

	@Override
	public Object execute(Object message, int msgType, int subType) {
		return null;
	}

	@Override
	public AppContext2 getIMainControl() {
		return null;
	}

	/**
	 * Clears the prompt when the range field is entered, remembering it in pendingPageText. An
	 * empty copies field is refilled with 1 unless the source is copiesSpinner itself.
	 */
	@Override
	public void focusGained(FocusEvent evt) {
		Object source = evt.getSource();

		if (source == pageRangeField) {
			if ("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002".equals(
					pageRangeField.getText())) {
				pendingPageText = "\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002";
				pageRangeField.setText("");
			}
		}
		if (source != copiesSpinner) {
			String tempTxt = copiesSpinner.getTextField().getText();

			if ("".equals(tempTxt)) {

				copiesSpinner.getTextField().setText(String.valueOf(1));
			}
		}
	}

	/**
	 * Leaving an empty range field restores the prompt, prints everything and stores the prompt as
	 * range text. Leaving a filled field sets range mode but stores the text only when the menu
	 * shows RANGE_NAMES[3].
	 */
	@Override
	public void focusLost(FocusEvent e) {
		Object source = e.getSource();
		if (source == pageRangeField) {
			if (pageRangeField.getText().equals("")) {
				pageRangeField
						.setText("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002");
				resetPrintFlags();
				printParams.setPrintAll(true);
				printParams
						.setRangeText("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002");
			} else {
				resetPrintFlags();
				printParams.setPrintRange(true);
				if (rangeMenu.getText().equals(PrintDialogConstants.RANGE_NAMES[3])) {
					printParams.setRangeText(pageRangeField
							.getText());
				} else {
					printParams.setRangeText(null);
				}
			}
		}
	}

	/**
	 * Takes a zero-based option index, stores index + 1 as the duplex value and marks manual
	 * duplex only for the last option; with four options, index 3 stores 4 with manual on.
	 */
	public void selectDuplex(int i) {
		duplexMenu.setText(duplexOptions[i]);
		setMenuLabel(duplexLabels[i], duplexMenu, 150, 2);
		printParams.setManualDuplex(i == duplexOptions.length - 1);
		printParams.setDuplex(i + 1);
		repaint();
	}

	private void clearLayoutIcons() {
		for (int i = 0; i < layoutItems.length; i++) {
			layoutItems[i].setIcon(uncheckedIcon);
		}
	}

	/**
	 * Resets the duplex menu and persists selectedPrinter, which the caller sets beforehand, in
	 * the controller and the application. Only the duplex items are rebuilt: nulling paperItemList
	 * and duplexItems makes buildItems skip every other block.
	 */
	private void switchPrinter() {
		duplexMenu.setText(PrintPreviewStrings.DUPLEX_NAMES[3]);
		duplexMenu.setDescription(PrintPreviewStrings.DUPLEX_DESCRIPTIONS[3]);
		duplexMenu.setIcon(ImageLoader
				.getIcon(PrintPreviewStrings.DUPLEX_ICONS[3]));
		this.paperItemList = null;

		this.duplexItems = null;
		printSettings.setPrinter(selectedPrinter);
		mainControl.setPrinterName(selectedPrinter);
		buildItems();
		int n = 0;
		duplexMenu.removeAll();
		MenuData.addComponents(duplexMenu, MenuData.getComponents(
				this.paperItemList, null, -1, n));
		printParams.setPrinterChanged(true);
	}

	/**
	 * Clears all four range flags, so callers set the one they want afterwards; font style 1 also
	 * has its print type reset.
	 */
	private void resetPrintFlags() {
		printParams.setPrintAll(false);
		printParams.setPrintCurrent(false);
		printParams.setPrintSelection(false);
		printParams.setPrintRange(false);
		if (printParams.getFontStyle() == 1) {
			printParams.resetPrintType(mainControl, false);
		}
	}

	/**
	 * Steps back one sheet from the number in the field, never below 1: from sheet 1 it stays on 1
	 * with prev disabled. Empty text is replaced by currentPage.
	 */
	private void goPrevPage() {
		if (pageNumberField.getText().length() > 0) {
			int target = Integer.parseInt(pageNumberField
					.getText()) - 1;
			if (target > 0) {
				pageNumberField.setText(String.valueOf(target));
			} else {
				target = 1;
				pageNumberField.setText("1");
			}
			currentPage = target;
			if (target == 1) {
				prevPageButton.setEnabled(false);
			}
			if (target < totalPages) {
				nextPageButton.setEnabled(true);
			}
			if (target > 0) {
				previewPanel.setPageRange(pageMap[(target - 1) * 2], pageMap[(target - 1) * 2 + 1]);
				previewPanel.repaint();
			}
		} else {
			pageNumberField.setText(String.valueOf(currentPage));
		}

	}

	/**
	 * Steps forward one sheet, clamped to totalPages: from sheet 3 of 3 it stays on 3 and disables
	 * next.
	 */
	private void goNextPage() {

		if (pageNumberField.getText().length() > 0) {
			int target = Integer.parseInt(pageNumberField
					.getText()) + 1;
			if (target <= totalPages) {
				pageNumberField.setText(String.valueOf(target));
			} else {
				target = totalPages;
				pageNumberField
						.setText(String.valueOf(totalPages));
			}
			currentPage = target;
			if (target > 1) {
				prevPageButton.setEnabled(true);
			}

			if (target == totalPages) {
				nextPageButton.setEnabled(false);
			}
			if (target > 0) {
				previewPanel.setPageRange(pageMap[(target - 1) * 2], pageMap[((target - 1) * 2 + 1)]);
				previewPanel.repaint();
			}
		} else {
			pageNumberField.setText(String.valueOf(currentPage));
		}
	}

	/**
	 * Pushes the chosen printer out: a special action value of the key in parentheses, then the
	 * controller's printer (the application's remembered name wins when set), a fixed scale mode,
	 * the book-fold font style, and finally the duplex state from driver data.
	 */
	private void applySelectedPrinter() {
		setSpecialPrinter(this.selectedPrinter);
		if (mainControl.getPrinterName() != "") {
			printSettings.setPrinter(mainControl.getPrinterName());
		} else {
			printSettings.setPrinter(selectedPrinter);
		}
		printParams.setScaleMode("\u65e0\u7f29\u653e");
		syncDuplexSetting();
		loadDuplexFromData();
	}

	private void setSpecialPrinter(String path) {
		mainControl.getActionManager().setValue2(
				14, "special", "(".concat(path).concat(")"));
	}

	/**
	 * Same book-fold rule as initParams; it also sets the font name to the matching
	 * PRINT_TYPE_NAMES entry unless embedded with embedLevel 0.
	 */
	private void syncDuplexSetting() {
		CallbackHandler v = mainControl.getActiveView();
		if (printParams.getFontStyle() != 1) {
			if (((DocumentHandle) v).getCurrentEditor()
					.getViewOptions().isBookFold()) {
				printParams.setFontStyle((byte) 2);
				if (!mainControl.embedded
						|| mainControl.embedLevel > '\0') {
					printParams.setFontName(PrintDialogConstants.PRINT_TYPE_NAMES[2]);
				}
			} else {
				printParams.setFontStyle((byte) 0);
				if (!mainControl.embedded
						|| mainControl.embedLevel > '\0') {
					printParams.setFontName(PrintDialogConstants.PRINT_TYPE_NAMES[0]);
				}
			}
		}
	}

	/**
	 * With UIConstants.OS 0, a duplex value above 1 in the driver data marks duplex as supported
	 * and is shown in the menu. Other systems read the value from native info, raised to at least
	 * 1, but leave duplexSupported false, so the menu is not changed.
	 */
	private void loadDuplexFromData() {
		if (UIConstants.OS == 0) {
			byte[] buf = loadPrinterData();
			if (buf != null) {
				int duplexmode = ENativeMethods.getDuplexFromData(buf);
				if (duplexmode > 1) {
					duplexSupported = true;
					this.duplexMode = duplexmode;
				} else {
					duplexSupported = false;
				}
			} else {
				duplexSupported = false;
			}

		} else {
			duplexSupported = false;
			this.duplexMode = ENativeMethods.getDuplexInfo(this.selectedPrinter.trim(),
					mainControl);
			duplexMode = (duplexMode < 1) ? 1 : duplexMode;
		}
		if (duplexSupported) {
			printParams.setDuplex(duplexMode);
			duplexMenu.setText(duplexOptions[duplexMode - 1]);
			setMenuLabel(duplexLabels[duplexMode - 1], duplexMenu, 150,
					2);
		}
	}

	/**
	 * Rewrites the static duplexEnabled for the given printer and picks the duplex or simplex name
	 * and description lists to match.
	 */
	private void updateDuplex(String selectedPrinter) {
		duplexEnabled = ENativeMethods.getDuplexInfo(selectedPrinter,
				mainControl) > 0;
		if(duplexEnabled) {
			setDuplexOptions(PrintPreviewStrings.DUPLEX_NAMES);
			setDuplexLabels(PrintPreviewStrings.DUPLEX_DESCRIPTIONS);
		}
		else {
			setDuplexOptions(PrintPreviewStrings.SIMPLEX_NAMES);
			setDuplexLabels(PrintPreviewStrings.SIMPLEX_DESCRIPTIONS);
		}
	}

	/**
	 * Copies into a new array, so the dialog's list is separate from the shared
	 * PrintPreviewStrings array.
	 */
	private void setDuplexOptions(String[] options) {
		int n = options.length;
		this.duplexOptions = new String[n];
		for (int i = 0; i < n; i++) {
			this.duplexOptions[i] = options[i];
		}
	}

	private void setDuplexLabels(String[] options) {
		int n = options.length;
		this.duplexLabels = new String[n];
		for (int i = 0; i < n; i++) {
			this.duplexLabels[i] = options[i];
		}

	}

	/**
	 * 
	 * @param labelText
	 * @param item
	 * @param flag  1: item text, 2: description
	 */
	public void setItemLabel(String labelText, MenuItemEntry item,
			int maxWidth, int flag) {
		// Text wider than WindowMetrics.MAX_LABEL_WIDTH is passed through DlgUtility.fitText for
		// the DPI-adjusted maxWidth, and the first and last characters of its result are dropped.
		// The measuring font depends on UIConstants.OS.
		FontMetrics metrics = null;
		if (UIConstants.OS == 1) {
			metrics = getFontMetrics(UIConstants.TITLE_FONT);
		} else {
			metrics = getFontMetrics(UIConstants.FONT);
		}
		if (labelText == null) {
			return;
		}
		if (metrics.stringWidth(labelText) > WindowMetrics.MAX_LABEL_WIDTH) {
			labelText = DlgUtility.fitText(labelText, metrics,
					UIConstants.DPIAdjust(maxWidth));
			labelText = labelText.substring(1, labelText.length() - 1);
			if (flag == 1) {
				item.setTitle(labelText);
			} else if (flag == 2) {
				item.setSubtitle(labelText);
			}
		} else {
			if (flag == 1) {
				item.setTitle(labelText);
			} else if (flag == 2) {
				item.setSubtitle(labelText);
			}
		}
	}

	/**
	 * Same shortening as setItemLabel, but sets the drop-down's text for flag 1 and its
	 * description for flag 2.
	 */
	public void setMenuLabel(String labelText, DropDownButton menuItem,
			int maxWidth, int flag) {
		FontMetrics metrics = null;
		if (UIConstants.OS == 1) {
			metrics = getFontMetrics(UIConstants.TITLE_FONT);
		} else {
			metrics = getFontMetrics(UIConstants.FONT);
		}
		if (labelText == null) {
			return;
		}
		if (metrics.stringWidth(labelText) > WindowMetrics.MAX_LABEL_WIDTH) {
			labelText = DlgUtility.fitText(labelText, metrics,
					UIConstants.DPIAdjust(maxWidth));
			labelText = labelText.substring(1, labelText.length() - 1);
			if (flag == 1) {
				menuItem.setText(labelText);
			} else if (flag == 2) {
				menuItem.setDescription(labelText);
			}
		} else {
			if (flag == 1) {
				menuItem.setText(labelText);
			} else if (flag == 2) {
				menuItem.setDescription(labelText);
			}
		}
	}

	/**
	 * Returns the driver data for selectedPrinter: from the cache in printParams when present,
	 * otherwise from ENativeMethods.getDefaultPropertiesData. Any non-null result is stored back
	 * into the cache; null means no data, and nothing is cached.
	 */
	private byte[] loadPrinterData() {
		propertiesCache = printParams.getSettingsCache();
		byte[] data = null;
		if (propertiesCache != null && !propertiesCache.isEmpty()) {
			data = (byte[]) propertiesCache.get(selectedPrinter);
		}
		if (data == null) {
			data = ENativeMethods.getDefaultPropertiesData(selectedPrinter);
		}
		if (data != null) {
			if (propertiesCache == null) {
				propertiesCache = new Hashtable();
			}
			propertiesCache.put(selectedPrinter, data);
			printParams.setSettingsCache(propertiesCache);
		}
		return data;
	}

	/**
	 * With UIConstants.OS 0, validates the copies text as confirmPrint does, then writes copies,
	 * paper, scale and duplex into the data; on a failed check it shows a message and returns
	 * null. Other systems get the data back untouched.
	 */
	public byte[] buildPrintData(byte[] data) {
		if (UIConstants.OS == 0) {
			// buffer and data are the same array, so every write below changes the caller's array.
			byte[] buffer = data;
			if (!copiesSpinner.getInputText().equals("")) {
				if (!copiesSpinner.getInputText().matches(
						"^[0-9]*[1-9][0-9]*$")) {
					MessageBox.show("w10085");
					copiesSpinner.requestFocus();
					return null;
				}
			}
			DocumentModel model = ((DocumentHandle) mainControl
					.getActiveView()).getCurrentEditor().getDocument();
			if(model.hasPrintLimit()) {
				if(model.isPrintLimitEnabled()) {
					int count = model.getPrintLimit() - model.getPrintCount();
					if((int)copiesSpinner.getNumber() > count) {
						MessageBox.showMessage(mainControl.mainFrame, "w11029", String
								.valueOf(count), "");
						copiesSpinner.requestFocus();
						return null;
					}
				}
			}
			if (copiesSpinner.getInputText().length() <= 9
					&& Integer.valueOf(copiesSpinner.getInputText())
							.intValue() >= 1
					&& Integer.valueOf(copiesSpinner.getInputText())
							.intValue() <= 32767) {
				ENativeMethods.setCopiesToData(buffer, Integer
						.valueOf(this.copiesSpinner.getTextField().getText()));
				PageSetup tempPagesetup = PageSetup.create(docInfo,
						(DoorData) mainControl.getActiveView().queryValue(
								15, null),
						2);
				// Page sizes are written in hundredths of an inch, truncated: 8.5 inches becomes
				// 850.
				int width = (int) (Precision
						.toInch(tempPagesetup.getWidth()) * 100.0);
				int height = (int) (Precision
						.toInch(tempPagesetup.getHeight()) * 100.0);
				int paperIDfromData = PageSetup.findPaperId(
					tempPagesetup.getPaperId(), width, height);
				ENativeMethods.setPaperSizeToData(data, paperIDfromData,
						width, height);
				int percent = printParams.getScalePercent();
				if (percent > 0) {
					ENativeMethods.setScaleToData(data, percent);
				}
				// Duplex values below 4 are written as they are; 4 and above, and any value when
				// duplexEnabled is false, are written as 1.
				int duplexMode = printParams.getDuplex();
				if(duplexEnabled) {
					if (duplexMode < 4) {
						ENativeMethods.setDuplexToData(buffer, duplexMode);
					} else {
						ENativeMethods.setDuplexToData(buffer, 1);
					}
				}
				else {
					ENativeMethods.setDuplexToData(buffer, 1);
				}
				return buffer;
			} else {
				MessageBox.show("w11437");
				this.copiesSpinner.requestFocus();
				return null;
			}
		}
		return data;
	}

	/**
	 * Reads driver data back into the dialog and printParams, only while visible and with
	 * UIConstants.OS 0, then caches the data under selectedPrinter.
	 */
	public void restorePrinterData(byte[] bb) {
		if (isVisible()) {
			if (UIConstants.OS == 0) {
				setPrintEnabled(true);
				if (propertiesCache == null) {
					propertiesCache = new Hashtable();
				}
				int copy = ENativeMethods.getCopiesFromData(bb);
				if (copiesFromDriver && copy > 0) {
					copiesSpinner.getTextField().setText(String.valueOf(copy));
				}
				// The driver's one-based duplex value becomes a zero-based option index: 2 selects
				// option 1, while 0 or 1 select option 0.
				int duplexMode = ENativeMethods.getDuplexFromData(bb);
				if(duplexMode > 1) {
					duplexSupported = true;
				}
				else {
					duplexSupported = false;
				}
				duplexMode = duplexMode > 0 ? duplexMode - 1 : 0;
				selectDuplex(duplexMode);
				int scale = ENativeMethods.getScaleFromData(bb);
				if (scale > 0) {
					printParams.setScalePercent(scale);
				}
				byte printerType = ENativeMethods.getColorFromData(bb);
				if (printerType > 0) {
					printParams.setColorCode(printerType);
				}
				int dpi[] = ENativeMethods.getDPIFromData(bb);
				// A resolution is accepted only when both values are at least 120.
				if (dpi != null && dpi[0] >= 120 && dpi[1] >= 120) {
					printParams.setDpi(dpi);
				}
				int paperSource = ENativeMethods.getPaperSourceFromData(bb);
				int paperFormatID = ENativeMethods.getPaperIndexFromData(bb);
				// index stays 0 when no paper id matches; only a match past position 0 replaces
				// the default width and height with the PageSetup.paperSizes row.
				int index = 0;
				double[] p1 = {PageSetup.defaultWidth, PageSetup.defaultHeight};
				int[] paperIds = PageSetup.paperIds;
				int orientation = ENativeMethods.getOrientationFromData(bb);
				for (int i = 0; i < paperIds.length; i++) {
					if (paperFormatID == paperIds[i]) {
						index = i;
						break;
					}
				}
				if (index > 0) {
					p1 = PageSetup.paperSizes[index];
				}
				double width = p1[0];
				double height = p1[1];
				printParams.setPaperSource(paperSource);
				printParams.setPaperId(paperFormatID);
				printParams.setPaperWidth(width);
				printParams.setPaperHeight(height);
				printParams.setOrientation(orientation);
				propertiesCache.put(selectedPrinter, bb);
				printParams.setSettingsCache(propertiesCache);
			}
		}
	}

	public void setPrintEnabled(boolean b) {
		propertiesLabel.setEnabled(b);
	}

	/**
	 * 删除指定打印机打印状态图标文件夹下的.ico文件
	 */
	public static void deleteIconFiles(String str) {
		// Deletes each entry ending in .ico directly inside the folder that contains the given
		// path; dispose passes the first native icon path.
		String parent = new File(str).getParent();
		File[] files = new File(parent).listFiles();
		File[] arrayOfFile1 = files;
		int j = files.length;
		for (int i = 0; i < j; i++) {
			File f = arrayOfFile1[i];
			if (f.getName().endsWith(".ico")) {
				f.delete();
			}
		}
	}

	/**
	 * Builds a second pane over the same document model, attaches it to the navigation service,
	 * initialises its view and runs configureDocument; the result becomes the static
	 * printDocument.
	 */
	private DocumentPane createPrintDocument(AppContext2 mainControl,
			DocumentModel docModel) {
		DocumentPane printPane = new DocumentPane(docModel, 0,
				mainControl);
		printPane.setModule(0);
		EditorHelper.getNavigationService().attach(printPane, docModel,
				printPane.getViewManager().getPageView());
	  
		printPane.unlockRefresh();
		printPane.initView();
		
		configureDocument(printPane);
		return printPane;
	}

	/**
	 * Reconfigures an existing pane, then relayouts it, clears the modified flag, refreshes and
	 * resets the selection; it scrolls only in page mode.
	 */
	public void initDocumentView(DocumentPane docPane, boolean gotoPage) {
		configureDocument(docPane);
		docPane.relayout();
		docPane.setModified(false);
		docPane.refresh();
		SelectionUtil.resetSelection(docPane);
		if (EditorHelper.isPageMode(docPane)) {
			ActionLogger.scrollToPage(docPane,
					gotoPage);
		}
	}

	/**
	 * Turns a pane into the preview source: hides the host's status panel, disables editing and
	 * the cursor, makes a print copy of docModel and wraps the page view in a PrintLayoutView that
	 * previewPanel draws from. Needs documentRef, docModel and previewPanel to be set first.
	 */
	protected void configureDocument(DocumentPane docPane) {
		docPane.setViewMode(1);
		docPane.clearSelection();
		DocumentPanel display = (DocumentPanel) EditorHelper
				.getParentDocView(documentRef);
		RulerView ruler = (RulerView) display.getSheetContext();
		display.getStatusPanel().setVisible(false);
		TextEditor editor = docPane;
		ruler.setUnits(mainControl.getUIManager().getItem(
				341));
		// The history state is read before the snapshot replaces it, and written back afterwards
		// for editor type 25 in states 1, 2 or 23.
		int historyState = editor.getHistory().getState();
		boolean resetLeadingLayout = editor.getEditorType() == 25
				&& (historyState == 1
						|| historyState == 2
						|| historyState == 23);

		if (editor.getEditorType() != 0) {
			editor.setHistorySnapshot(new HistorySnapshot(editor, 0));
		}

		if (resetLeadingLayout) {
			editor.getHistory().setState(historyState);
		}

		EditorHelper.setPreviewMode(mainControl, true);
		DocumentModel clientModel = docModel;
		resetDocumentFlags(editor, ruler);
		// Markup modes are set on the original model only when printing markup is on and
		// DocumentHelper2 reports the model printable.
		if (mainControl.getOptions().isPrintMarkup()
				&& DocumentHelper2.isPrintable(clientModel)) {
			((ProcessingState) clientModel.getState(5))
					.setModes(new int[] { 76, 80 });
		}

		// A separate PrintController with mode 1 supplies the settings given to the layout view;
		// the dialog's own printSettings is attached as controller at the end.
		PrintSettings parent = new PrintController(
				mainControl, 1).getSettingsFor(1);
		// The preview lays out a print copy of the model with the caret offset set to -1; both the
		// original and the copy are attached to the page view.
		DocumentModel printModel = (WpDocument) ((WpDocument) clientModel).createPrintCopy(true);
		printModel.getCaretInfo().setOffset(-1);

		printJob = new PrintLayoutView(editor
				.getViewManager().getPageView(), false, printModel);
		previewPanel.setSource(printJob);
		printJob.setPrintMode((byte) 2, parent);
		editor.getViewManager().getPageView().setBandHolder((byte) 0, printJob);

		EditorHelper.getNavigationService().attach(editor, clientModel,
				editor.getViewManager().getPageView());
		EditorHelper.getNavigationService().attach(editor, printModel,
				editor.getViewManager().getPageView());
		((DocumentPane) editor).setPrintModel(printModel);
		LayoutUtils.bind(docPane, docPane);

		editor.getCursorControl().setActive(false);

		editor.setEditingEnabled(false);
		editor.refresh();

		printJob.setController(printSettings);
	}

	/**
	 * Zeroes the five mark flags; applyDocumentSettings restores them from the options afterwards.
	 */
	protected void resetDocumentFlags(TextEditor editor, RulerView panel) {
		editor.setBookmarkFlags(0);
		editor.setCommentFlags(0);
		editor.setHiddenTextFlags(0);
		editor.setDrawingFlags(0);
		editor.setRevisionFlags(0);
	}

	/**
	 * Turns each visibility option into a 1 or 0 flag on the editor, and copies the field shading
	 * and mark colour.
	 */
	private void applyDocumentSettings(TextEditor editor) {
		DocumentSettings settings = mainControl
				.getOptions();
		editor.setRevisionFlags(settings
				.isRevisionVisible((WpDocument) docModel) ? 1
				: 0);
		editor.setHiddenTextFlags(settings.isHiddenTextVisible() ? 1 : 0);
		editor.setDrawingFlags(settings.isDrawingVisible() ? 1 : 0);
		editor.setBookmarkFlags(settings.isBookmarkVisible() ? 1 : 0);
		editor.setCommentFlags(settings.isCommentVisible() ? 1 : 0);
		editor.setFieldShading(settings.getFieldShading());
		editor.setMarkColor(settings.getMarkColor());
	}

	/**
	 * Rearranges the page list into booklet sheet order; padding slots hold -1.
	 */
	public int[] reorderPages(int[] source) {
		// Works on a length rounded up to a multiple of four and pairs the outermost remaining
		// entries. For eight entries s0..s7 the result is s7, s0, s1, s6, s5, s2, s3, s4, so the
		// sheets show (s7,s0), (s1,s6), (s5,s2) and (s3,s4).
		int[] result = new int[source.length];
		int length = source.length;

		for (int i = 0; i < source.length; i++) {
			int n = length / 4;
			int remainder = length % 4;
			if (remainder != 0) {
				n = n + 1;
			}
			n *= 4;
			if (i >= n) {
				result[i] = -1;
				continue;
			}
			int pageInSheet = i / n;
			int temp = i % n;
			int half = temp / 2;
			// When the pair number and the slot share parity, the entry comes from the end (n − 1
			// − half); otherwise it comes from the front (half).
			boolean evenPair = (half % 2) == 0;
			boolean evenSlot = (temp % 2) == 0;
			int tempIdx = pageInSheet * n + (evenPair == evenSlot ? n - 1 - half : half);
			// Positions reaching past the source length, and negative source entries, come out as
			// -1.
			if (tempIdx < length) {
				if (source[tempIdx] >= 0) {
					result[i] = source[tempIdx];
				} else {
					result[i] = -1;
				}
			} else {
				result[i] = -1;
			}
		}
		return result;
	}

	/**
	 * Returns the stored page count of the document's page view when positive; otherwise counts
	 * the page children, stores that count and returns it. A missing view, or one of another type,
	 * gives 1.
	 */
	public static int countPages(TextEditor doc) {
		ViewElement rootView = EditorHelper
				.getNavigationService().findView(doc.getDocument(), 10);
		if (rootView != null
				&& rootView.getType() == 10) {
			PageLayoutView tePageView = (PageLayoutView) rootView;
			int pages = tePageView.getStoreCount();
			if (pages > 0) {
				return pages;
			}
			for (View page = tePageView.getFirstChild(); page != null; page = page
					.getNext()) {
				pages++;
			}
			tePageView.setPageCount(pages);
			return pages;
		}
		return 1;
	}

	/**
	 * Rebuilds pageMap for page set 0 (all), 1 (every other page from the first) or 2 (every other
	 * from the second). The list is padded with -1 to a multiple of four, put in booklet order,
	 * and navigation is reset to half the padded length. An unparsable range blanks the preview
	 * with -2 and sets rangeInvalid.
	 */
	final void layoutPreviewPages(int layout) {
		rangeInvalid = false;
		int usedPageCount;
		// The document's page count is taken once and cached in the static totalLayouts until
		// dispose resets it.
		if (totalLayouts == -1) {
			usedPageCount = countPages(printDocument);
			totalLayouts = usedPageCount;
		} else {
			usedPageCount = totalLayouts;
		}
		int[] selectedPages = null;
		// In range mode, the chosen pages replace the full list, so the rest works on their count;
		// for example, 1,3-5 becomes indexes 0, 2, 3, 4.
		if (pageRangeField != null && printParams.isPrintRange()) {
			selectedPages = parsePageRange(PrintConstants2.parsePageRanges(mainControl,
					pageRangeField.getText(), 1), 1, usedPageCount);
			if (selectedPages == null) {
				rangeInvalid = true;
				previewPanel.setPageRange(-2, -2);
				setPageCount(1);
				return;
			}
			usedPageCount = selectedPages.length;
		}
		// layout 1 keeps the odd pages, layout 2 the even pages
		if (layout > 0) {
			usedPageCount = usedPageCount / 2 + (layout == 1 ? usedPageCount % 2
					: 0);
		}
		// Worked example: 10 pages with layout 0 stay 10, padded by 2 to 12, giving 6 sheets. With
		// layout 1 they give 5, padded by 3 to 8, giving 4 sheets. For 9 pages, layout 1 keeps 5
		// and layout 2 keeps 4.
		int padding;
		// A single page sits alone on its sheet, paired with -1, and counts as (1 + 1) / 2 = 1
		// sheet.
		if (usedPageCount == 1) {
			pageMap = new int[] { -1, selectedPages != null ? selectedPages[0] : 0 };
			padding = 1;
			previewPanel.setPageRange(pageMap[0], pageMap[1]);
		} else if (usedPageCount != 0 || layout != 2) {
			int pageRange = usedPageCount % 4;
			padding = pageRange > 0 ? 4 - pageRange : 0;

			pageMap = new int[usedPageCount + padding];
			if (layout == 0) {
				if (selectedPages != null) {
					for (int j = 0; j < usedPageCount; j++) {
						pageMap[j] = selectedPages[j];
					}
				} else {
					for (int j = 0; j < usedPageCount; j++) {
						pageMap[j] = j;
					}
				}
			} else if (layout == 1) {
				if (selectedPages != null) {
					for (int j = 0; j < usedPageCount; j++) {
						// Layout 1 takes every second entry of the selection starting at its
						// first, not odd page numbers: a selection of indexes 0, 2, 3, 4 keeps 0
						// and 3.
						pageMap[j] = selectedPages[j * 2];
					}
				} else {
					for (int j = 0; j < usedPageCount; j++) {
						pageMap[j] = j * 2;
					}
				}
			} else if (layout == 2) {
				if (selectedPages != null) {
					for (int j = 0; j < usedPageCount; j++) {
						pageMap[j] = selectedPages[j * 2 + 1];
					}
				} else {
					for (int j = 0; j < usedPageCount; j++) {
						pageMap[j] = j * 2 + 1;
					}
				}
			}
			for (int j = 0; j < padding; j++) {
				pageMap[usedPageCount + j] = -1;
			}
			pageMap = reorderPages(pageMap);
			previewPanel.setPageRange(pageMap[0], pageMap[1]);
		} else {
			// The remaining case, layout 2 with nothing left (such as a one-page document), shows
			// an empty sheet counted as one.
			usedPageCount = 1;
			padding = 1;
			previewPanel.setPageRange(-1, -1);
		}
		setPageCount((usedPageCount + padding) / 2);
	}

	/**
	 * Expands page ranges into zero-based page indexes. A start of -100 means
	 * from {@code min}, an end of -200 means up to {@code max}.
	 */
	public static int[] parsePageRange(Vector p, int min, int max) {
		// Each entry must be an int[2] of one-based start and end; other entries are skipped.
		// Ranges expand inclusively in either direction and duplicates are kept: {3,5} gives 3, 4,
		// 5; {5,3} gives 5, 4, 3; {2,2} plus {1,3} gives 2, 1, 2, 3. Each value then drops by 1,
		// and the result is null when nothing is produced.
		if (p != null && p.size() > 0) {
			int[] result = new int[2];
			Vector accumulator = new Vector();
			int size = p.size();
			for (int i = 0; i < size; i++) {
				result = (int[]) (p.elementAt(i));
				if (result !=null && result.length == 2) {
					int start = result[0];
					int end = result[1];
					if (start == end) {
						accumulator.add(ColorUtil.box(start));
					} else if (start == -100
							&& end == -200) {
						for (int j = min; j <= max; j++) {
							accumulator.add(ColorUtil.box(j));
						}

					} else if (start == -100) {
						for (int j = min; j <= end; j++) {
							accumulator.add(ColorUtil.box(j));
						}

					} else if (end == -200) {
						for (int j = start; j <= max; j++) {
							accumulator.add(ColorUtil.box(j));
						}
					} else if (start != end) {
						if (start < end) {
							for (int j = start; j <= end; j++) {
								accumulator.add(ColorUtil.box(j));
							}
						} else {
							for (int j = start; j >= end; j--) {
								accumulator.add(ColorUtil.box(j));
							}
						}
					} else {
						accumulator.add(ColorUtil.box(start));
					}
				}
			}
			if (accumulator.size() > 0) {
				int size2 = accumulator.size();
				int[] pages = new int[size2];
				for (int j = 0; j < size2; j++)
					pages[j] = ((Integer) (accumulator.get(j))).intValue() - 1;
				return pages;
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Escape with flag 0 closes the dialog; the key is still passed to the superclass, and false
	 * is returned in every case.
	 */
	@Override
	protected boolean processKey(KeyEvent e, int flag) {
		char c = e.getKeyChar();
		if (c == '\u001b' && flag == 0) {

			this.close();
		}

		super.processKey(e, flag);
		return false;
	}

	/**
	 * Runs the superclass dispose first. With UIConstants.OS 0 and printers, it deletes the .ico
	 * files next to the first native icon path. It then unhooks the listeners, drops widget
	 * references, resets totalPages and totalLayouts to -1 so the next dialog recounts, and
	 * detaches the print pane with its print model cleared.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if (UIConstants.OS == 0 && hasPrinters) {
			deleteIconFiles(printerInfo[2]);
		}
		contentPanel = null;
		titleLabel = null;
		if (printerMenu != null) {
			printerMenu.removeActionListener(this);
			printerMenu = null;
		}
		this.printerItemList = null;
		this.printerItems = null;
		fileOutputItem = null;
		if (propertiesLabel != null) {
			propertiesLabel.removeActionListener(this);
			propertiesLabel = null;
		}
		copiesLabel = null;
		if (copiesSpinner != null) {
			copiesSpinner.getTextField().removeKeyListener(this);
			copiesSpinner = null;
		}
		if (rangeMenu != null) {
			rangeMenu.removeActionListener(this);
			rangeMenu = null;
		}
		this.rangeItemList = null;
		this.rangeItems = null;
		this.layoutItems = null;
		pageRangeLabel = null;
		if (pageRangeField != null) {
			pageRangeField.removeFocusListener(this);
			pageRangeField = null;
		}
		if (this.pageRangeSource != null) {
			pageRangeSource.removeDocumentListener(this);
			pageRangeSource = null;
		}
		if (duplexMenu != null) {
			duplexMenu.removeActionListener(this);
			duplexMenu = null;
		}
		this.paperItemList = null;
		this.duplexItems = null;
		if (orderMenu != null) {
			orderMenu.removeActionListener(this);
			orderMenu = null;
		}
		this.orderItemList = null;
		this.orderItems = null;
		bookSettingsLabel = null;
		paperSizeLabel = null;
		if (paperSizeCombo != null) {
			paperSizeCombo.removeActionListener(this);
			paperSizeCombo = null;
		}
		bindPosLabel = null;
		if (bindPosCombo != null) {
			bindPosCombo.removeActionListener(this);
			bindPosCombo = null;
		}
		bindWidthLabel = null;
		if (bindWidthSpinner != null) {
			bindWidthSpinner.getEditor().removeKeyListener(this);
			bindWidthSpinner = null;
		}
		if (bindWidthSource != null) {
			bindWidthSource.removeDocumentListener(this);
			bindWidthSource = null;
		}
		if (autoCenterCheck != null) {
			autoCenterCheck.removeActionListener(this);
			autoCenterCheck = null;
		}
		if (autoRotateCheck != null) {
			autoRotateCheck.removeActionListener(this);
			autoRotateCheck = null;
		}

		previewPanel = null;
		if (prevPageButton != null) {
			prevPageButton.removeActionListener(this);
			prevPageButton = null;
		}
		if (pageNumberField != null) {
			pageNumberField.removeKeyListener(this);
			pageNumberField = null;
		}
		if (pageNumberSource != null) {
			pageNumberSource.removeDocumentListener(this);
			pageNumberSource = null;
		}
		pageCountLabel = null;
		if (nextPageButton != null) {
			nextPageButton.removeActionListener(this);
			nextPageButton = null;
		}
		totalPages = -1;
		totalLayouts = -1;

		if (printDocument != null) {
			EditorHelper.getNavigationService().detach(printDocument);
			printDocument.setPrintModel(null);
		}
	}
}
