/*
 * Builds a character-picker panel for a dialog. It has a font combo, a subset combo listing the
 * code-point ranges the chosen font can display, a 15-column grid of displayable code points, a
 * one-row table of recently inserted symbol and font pairs, and a shortcut button with its labels.
 * The panel registers itself as listener on both tables and both combos, so selection, focus,
 * mouse and key events meet in shared state: activeTable (1 for the grid, 2 for the recent row),
 * recentColumn, currentFont and popupHandled. Choosing a font rebuilds the grid through
 * loadTableData and repopulates the subsets, while moving the selection updates the Unicode and
 * shortcut labels and picks the matching subset. Recent entries live in PlaySettings as a flat
 * array alternating symbol and font name, and for symbol fonts the cells hold code points offset
 * by 255.
 */
package app.symbol;

import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNames;
import emo.commonkit.font.FontUtils;
import game.commonkit.SheetUtils;
import app.text.table.NameTable;
import app.chart.style.PlaySettings;
import app.ui.toolbarmenu.ShortcutDialog;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.data.AcceleratorManager;
import emo.system.AcceleratorHost;
import emo.system.AppContext2;
import ui.LayoutMetrics;
import layout.dialog.DialogMetrics;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Implements seven listener interfaces on the panel itself, so handlers such as actionPerformed,
 * mouseClicked and focusGained compare the event source to tell the grid, the recent table and the
 * combos apart.
 */
public class SymbolPanel extends EPanel implements ActionListener,
		TableColumnModelListener,ListSelectionListener,PopupMenuListener,KeyListener,MouseListener,FocusListener {

	private final int fieldWidth = UIConstants.DPIAdjust(50);

	/**
	 * Width of the character grid's scroll pane minus LayoutMetrics.g; the recent-symbol pane uses
	 * it as is.
	 */
	public static final int panelWidth = DialogMetrics.a+2* LayoutMetrics.A+ 2 * DialogMetrics.c + DialogMetrics.b;

	private EDialog	owner;

	public JScrollPane tableScrollPane;

	/**
	 * Read once for the class; resolveFamily and defaultFamily compare against trimmed entries, so
	 * names with surrounding spaces still match.
	 */
	private static String[] fontFamilies = FontFileParseKit.getAllFamilyExcludeWrong();

	/**
	 * Preference order for defaultFamily when UIConstants.OS is 0: the first of these that is
	 * installed wins.
	 */
	private static String[] symbolFonts = { "Symbol", "Webdings", "Wingdings" };
	public EComboBox fontCombo;

	/**
	 * Must equal half the length of the bounds array in initRanges and not exceed
	 * NameTable.namesFull, since initRanges reads bounds[2*i+1] and namesFull[i] for each index
	 * below it.
	 */
	public  final static int rangeCount = 307;
	public final static int minVisibleRows = 4;


	public static final String DIALOG_FONT = "Dialog";
	private static final String LUCIDA_FONT = "Lucida Sans";

	/**
	 * One entry per named subset, built by initRanges before the components, because
	 * populateSubsets, onSubsetChanged and loadTableData read its start, end and name.
	 */
	private AnimationListCell[] unicodeRanges = new AnimationListCell[rangeCount];

	private EComboBox subsetCombo;

	public  SymbolTable charTable;
	public SymbolTable recentTable;

	/**
	 * 1 when the grid last took focus, a click or a selection, 2 for the recent row;
	 * updateUnicodeLabel and keyPressed branch on it.
	 */
	public int activeTable = 1;
	/**
	 * Last recent-table column the user selected, or -1; Alt+R restores it when focus moves to the
	 * recent row.
	 */
	private int recentColumn = -1;

	public ELabel unicodeLabel = new ELabel();
	public ELabel shortcutLabel = new ELabel("");

	private ELabel recentLabel;
	private EButton shortcutButton;
	private ELabel shortcutCaption;

	/**
	 * Capacity the grid model is grown to before filling; loadTableData then trims it to the rows
	 * actually used.
	 */
	private static final int MAX_ROWS = 20000;
	/**
	 * Grid width; the rest of the class indexes columns with the literals 15 and 14, so these must
	 * change together.
	 */
	private static final int COLUMNS = 15;
	/**
	 * When null, initComponents takes the character from PlaySettings.
	 */
	private String initialChar;
	/**
	 * When null, initComponents takes the stored symbol font, checked against installed families.
	 */
	private String initialFont;
	public static  String emptyText = "";
	private static int labelWidth = 114;

	public static String SPACE = " ";

	/**
	 * Model of charTable, cached when the grid is first created in loadTableData; row counts are
	 * resized through it.
	 */
	private DefaultTableModel charModel;

	/**
	 * Guards the one-time grid reload when the font popup closes; actionPerformed clears it after
	 * each font change.
	 */
	private boolean popupHandled;
	/**
	 * Plain 11-point (DPI-adjusted) font for the selected family; its canDisplay decides which
	 * code points and subsets appear.
	 */
	private Font currentFont;

	/**
	 * Starts from the character and font stored in PlaySettings.
	 */
	public SymbolPanel(EDialog owner) {
		this(owner, null, null);
	}

	/**
	 * initRanges must run before initComponents, because filling the subsets and the grid reads
	 * unicodeRanges.
	 */
	public SymbolPanel(EDialog owner, String startChar, String startFont) {
		this.owner = owner;
		this.initialChar = startChar;
		this.initialFont = startFont;
		setBorder(null);
		initRanges();
		initComponents();

	}

	/**
	 * Unlike the three-argument constructor, a non-empty preSelection overrides startChar, cut to
	 * its first char or first surrogate pair; for example "ab" gives "a".
	 */
	public SymbolPanel(EDialog owner, String startChar, String startFont, String preSelection) {
		this.owner = owner;
		this.initialFont = startFont;
		if (preSelection != null && preSelection.length() > 0) {
			String ch = preSelection;
			if (preSelection.length() >= 2) {
				char[] chs = ch.toCharArray();
				if (Character.isHighSurrogate(chs[0]) && Character.isLowSurrogate(chs[1])) {
					// keep a surrogate pair whole
					ch = preSelection.substring(0, 2);
				} else {
					ch = preSelection.substring(0, 1);
				}
			}
			startChar = ch;
		}
		this.initialChar = startChar;
		 setBorder(null);
		initRanges();
		initComponents();
	}

	/**
	 * Returns current only if it matches an installed family after trimming, otherwise falls back
	 * to defaultFamily, so a stored font that is no longer installed is not selected.
	 */
	private String resolveFamily(String current) {
		for (int i = 0; i < fontFamilies.length; i++)
			if (fontFamilies[i].trim().equals(current))
				return current;

		return defaultFamily();
	}

	/**
	 * When UIConstants.OS is nonzero, returns whichever of Dialog or Lucida Sans appears first in
	 * the family list, or Dialog if neither does. When it is 0, returns the first installed name
	 * in symbolFonts order, and only if none is installed falls through to the first family in the
	 * list.
	 */
	public static String defaultFamily(){
		if (UIConstants.OS != 0) {
			for (int i = 0; i < fontFamilies.length; i++) {
				if (fontFamilies[i].trim().equals(DIALOG_FONT)) {
					return DIALOG_FONT;
				} else if (fontFamilies[i].trim().equals(LUCIDA_FONT)) {
					return LUCIDA_FONT;
				}
			}
			return DIALOG_FONT;
		} else {
			for (int j = 0; j < symbolFonts.length; j++) {
				for (int i = 0; i < fontFamilies.length; i++) {
					if (fontFamilies[i].trim().equals(symbolFonts[j])) {
						return symbolFonts[j];
					}
				}
			}
		}
		return fontFamilies[0];
	}

	/**
	 * Uses absolute positioning, so every bound comes from the metrics. Order matters: the font
	 * combo's action listener is attached before its selection is set, and that action is what
	 * reaches loadTableData, the only place charTable is created; the grid must exist before
	 * tableScrollPane wraps it.
	 */
	private void initComponents() {
		 setLayout(null);
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		int labelCharWidth = fm.stringWidth("字体(F):") + LayoutMetrics.A;
		// Label column width shared by both combos so their fields line up: the wider of the
		// subset label text plus padding and DialogMetrics.c.
		int unit = Math.max(fm.stringWidth("子集(U):") + LayoutMetrics.A, DialogMetrics.c);
		fontCombo = new EComboBox(fontFamilies, DialogMetrics.a);
		fontCombo.added(this, LayoutMetrics.A, LayoutMetrics.B, new ELabel("字体(F):", 'F'), unit, owner);
		fontCombo.addActionListener(this);
		fontCombo.addPopupMenuListener(this);

		// A font passed in by the caller is used as given; only the stored setting is checked
		// against installed families.
		if (initialFont == null)
			initialFont = resolveFamily(PlaySettings.getSymbolFontName());
		subsetCombo = new EComboBox(DialogMetrics.b);
		subsetCombo.added(this,  DialogMetrics.a + unit
				+ LayoutMetrics.A * 5 + UIConstants.DPIAdjust(4) , LayoutMetrics.B, new ELabel("子集(U):", 'u'),
				unit,owner);
		fontCombo.setSelectedItem(initialFont);

		subsetCombo.addActionListener(this);
		// subsets are not offered for symbol fonts
		subsetCombo.setEnabled(!FontUtils.isSymbolFont(initialFont));

		// populateSubsets asks this font which ranges it can display, so it must be set first.
		currentFont = SheetUtils.getCachedFont(initialFont, Font.PLAIN, UIConstants.DPIAdjust(11));

		populateSubsets();

		if (initialChar == null)
			initialChar = String.valueOf(PlaySettings.getSymbolChar());

		tableScrollPane = EBeanUtilities.getPane(charTable, 16);
		if (initialChar != null) {
			// locateCharacter returns (row, column); rows 0 to 7 keep the top scroll position, and
			// a later row, say 10, is scrolled to y = 10 * rowHeight.
			Point p = locateCharacter(initialChar);
			charTable.changeSelection(p.x, p.y, false, false);
			if (p.x > 7)
				tableScrollPane.getViewport().setViewPosition(new Point(0, SymbolTable.rowHeight * p.x));
		} else {
			charTable.changeSelection(4, 6, false, false);
		}
		EBeanUtilities.added(tableScrollPane, this, LayoutMetrics.A,
				LayoutMetrics.g + 2 * LayoutMetrics.B, panelWidth + LayoutMetrics.g, DialogMetrics.d);
		recentLabel = new ELabel("最近插入的符号(R):");
		recentLabel.added(this, LayoutMetrics.A ,
				DialogMetrics.d + LayoutMetrics.g + 3 * LayoutMetrics.B);

		initRecentTable();

		shortcutButton = new EButton("快捷键(K)...", 'K');
		// Sits below the recent row, so its y adds one row height to the recent pane's offset.
		shortcutButton.added(this, LayoutMetrics.A,
				DialogMetrics.d + LayoutMetrics.g + LayoutMetrics.c + 4 * LayoutMetrics.B
						+ SymbolTable.rowHeight,
				fm.stringWidth("快捷键(K)...") + 2 * LayoutMetrics.A,owner);
		shortcutButton.addActionListener(this);

		shortcutCaption = new ELabel("快捷键:");
		int s1 = getFontMetrics(UIConstants.FONT).stringWidth("快捷键:");
		shortcutCaption.added(this,4*LayoutMetrics.A+LayoutMetrics.a, DialogMetrics.d + LayoutMetrics.g
				+ LayoutMetrics.c + 4 * LayoutMetrics.B + SymbolTable.rowHeight);

		// Starts after the caption's measured width s1 plus one more LayoutMetrics.A gap than the
		// caption has.
		shortcutLabel.added(this,5*LayoutMetrics.A+LayoutMetrics.a+s1, DialogMetrics.d + LayoutMetrics.g
				+ LayoutMetrics.c + 4 * LayoutMetrics.B + SymbolTable.rowHeight);
		shortcutLabel.setSize(labelWidth, LayoutMetrics.c);


		EBeanUtilities.added(unicodeLabel, this, panelWidth + 5 * LayoutMetrics.B-DialogMetrics.g,
				DialogMetrics.d + LayoutMetrics.g + LayoutMetrics.c + 4 * LayoutMetrics.B
						+ SymbolTable.rowHeight, DialogMetrics.g, LayoutMetrics.c);
	}

	public void popupMenuCanceled(PopupMenuEvent e) {

	}

	/**
	 * Reloads the grid once when the font popup closes; popupHandled stays true until the next
	 * font action resets it, so repeated close events do not rebuild again.
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		if (!popupHandled) {
			popupHandled = true;

			loadTableData();
		}
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

	}

	/**
	 * Lists a subset if the current font can display at least one code point in it. The inner loop
	 * stops at the first displayable point, so a covered range costs little, while a range with
	 * none is scanned to its end and left out.
	 */
	private void populateSubsets() {
		subsetCombo.removeAllItems();

		for (int i = 0; i < unicodeRanges.length; i++) {
			for (int j = unicodeRanges[i].start; j <= unicodeRanges[i].end
					&& j >= unicodeRanges[i].start; j++) {
				if (currentFont.canDisplay(j)) {
					subsetCombo.addItem(unicodeRanges[i].name);
					break;

				}
			}
		}

	}

	/**
	 * Shares one renderer across the 15 grid columns, looked up by column name; actionPerformed
	 * casts each column's renderer to SymbolCellRenderer and relies on this having run.
	 */
	private void applyCellRenderers() {
		TableModel t = charTable.getModel();
		SymbolCellRenderer renderer = new SymbolCellRenderer((String) fontCombo.getSelectedItem());

		for (int i = 0; i < 15; ++i) {
			String sheetid = t.getColumnName(i);
			TableColumn col = charTable.getColumn(sheetid);
			col.setCellRenderer(renderer);
		}

	}

	/**
	 * Before the grid exists this creates it; afterwards the grid takes the new font, the model is
	 * cut to 30 rows and refilled, and the view returns to the top since old row positions no
	 * longer match.
	 */
	private void refreshTable() {
		if (charTable == null) {
			loadTableData();
		} else {
			charModel.setNumRows(30);
			charTable.setFont(currentFont);
			loadTableData();
			tableScrollPane.getViewport().setViewPosition(new Point(0, 0));
		}
	}

	/**
	 * Returns early when the selected name equals the current font's name after trimming;
	 * otherwise rebuilds the grid before the subsets, since both read the new currentFont.
	 */
	private void onFontChanged() {
		String font = (String) fontCombo.getSelectedItem();
		if (currentFont != null && currentFont.getFontName().trim().equals(font.trim())) {
			return;
		}
		currentFont = SheetUtils.getCachedFont(font, Font.PLAIN, UIConstants.DPIAdjust(11));
		refreshTable();
		populateSubsets();
	}

	/**
	 * Scrolls only when the selected character lies outside the chosen range, so picking the
	 * subset of the current character leaves the grid in place. This matters because
	 * selectSubsetForCode sets this combo from the selection, which brings control back here.
	 */
	private void onSubsetChanged() {
		String name = (String) subsetCombo.getSelectedItem();
		if (name == null) {
			return;
		}
		int i = 0;
		// Linear search: i stops at the first range whose name equals the selection.
		while (i < unicodeRanges.length && name.compareTo(unicodeRanges[i].name) != 0) {
			i++;
		}

		int code = getSelectedCodePoint();
		if (code < unicodeRanges[i].start || code > unicodeRanges[i].end) {
			scrollToCodePoint(unicodeRanges[i].start);
		}
	}

	/**
	 * Pairs bounds[2i] and bounds[2i+1] with NameTable.namesFull[i]; index 0, for example, gets
	 * start 32 and end 127.
	 */
	private void initRanges() {
		// start and end code point of each subset, in pairs
		int[] bounds = { 32, 127, 128, 255, 256, 383, 384, 591, 592, 687, 688, 767, 768, 879, 880, 1023, 1024, 1279, 1280,
				1327, 1328, 1423, 1424, 1535, 1536, 1791, 1792, 1871, 1872, 1919, 1920, 1983, 1984, 2047, 2048, 2111,
				2112, 2143, 2144, 2159, 2208, 2303, 2304, 2431, 2432, 2559, 2560, 2687, 2688, 2815, 2816, 2943, 2944,
				3071, 3072, 3199, 3200, 3327, 3328, 3455, 3456, 3583, 3584, 3711, 3712, 3839, 3840, 4095, 4096, 4255,
				4256, 4351, 4352, 4607, 4608, 4991, 4992, 5023, 5024, 5119, 5120, 5759, 5760, 5791, 5792, 5887, 5888,
				5919, 5920, 5951, 5952, 5983, 5984, 6015, 6016, 6143, 6144, 6319, 6320, 6399, 6400, 6479, 6480, 6527,
				6528, 6623, 6624, 6655, 6656, 6687, 6688, 6831, 6832, 6911, 6912, 7039, 7040, 7103, 7104, 7167, 7168,
				7247, 7248, 7295, 7296, 7311, 7312, 7359, 7360, 7375, 7376, 7423, 7424, 7551, 7552, 7615, 7616, 7679,
				7680, 7935, 7936, 8191, 8192, 8303, 8304, 8351, 8352, 8399, 8400, 8447, 8448, 8527, 8528, 8591, 8592,
				8703, 8704, 8959, 8960, 9215, 9216, 9279, 9280, 9311, 9312, 9471, 9472, 9599, 9600, 9631, 9632, 9727,
				9728, 9983, 9984, 10175, 10176, 10223, 10224, 10239, 10240, 10495, 10496, 10623, 10624, 10751, 10752,
				11007, 11008, 11263, 11264, 11359, 11360, 11391, 11392, 11519, 11520, 11567, 11568, 11647, 11648, 11743,
				11744, 11775, 11776, 11903, 11904, 12031, 12032, 12255, 12272, 12287, 12288, 12351, 12352, 12447, 12448,
				12543, 12544, 12591, 12592, 12687, 12688, 12703, 12704, 12735, 12736, 12783, 12784, 12799, 12800, 13055,
				13056, 13311, 13312, 19903, 19904, 19967, 19968, 40959, 40960, 42127, 42128, 42191, 42192, 42239, 42240,
				42559, 42560, 42655, 42656, 42751, 42752, 42783, 42784, 43007, 43008, 43055, 43056, 43071, 43072, 43135,
				43136, 43231, 43232, 43263, 43264, 43311, 43312, 43359, 43360, 43391, 43392, 43487, 43488, 43519, 43520,
				43615, 43616, 43647, 43648, 43743, 43744, 43766, 43776, 43823, 43824, 43887, 43888, 43967, 43968, 44031,
				44032, 55215, 55216, 55295, 56064, 56319, 56320, 57343, 57344, 63743, 63744, 64255, 64256, 64335, 64336,
				65023, 65024, 65039, 65040, 65055, 65056, 65071, 65072, 65103, 65104, 65135, 65136, 65279, 65280, 65519,
				65520, 65535, 65536, 65663, 65664, 65791, 65792, 65855, 65856, 65935, 65936, 65999, 66000, 66047, 66176,
				66207, 66208, 66271, 66272, 66303, 66304, 66351, 66352, 66383, 66384, 66431, 66432, 66463, 66464, 66527,
				66560, 66639, 66640, 66687, 66688, 66735, 66736, 66815, 66816, 66863, 66864, 66927, 67072, 67455, 67584,
				67647, 67648, 67679, 67680, 67711, 67712, 67759, 67808, 67839, 67840, 67871, 67872, 67903, 67968, 67999,
				68000, 68095, 68096, 68191, 68192, 68223, 68224, 68255, 68288, 68351, 68352, 68415, 68416, 68447, 68448,
				68479, 68480, 68527, 68608, 68687, 68736, 68863, 68864, 68927, 69216, 69247, 69248, 69311, 69376, 69423,
				69424, 69487, 69552, 69599, 69600, 69631, 69632, 69743, 69760, 69839, 69840, 69887, 69888, 69967, 69968,
				70015, 70016, 70111, 70112, 70143, 70144, 70223, 70272, 70319, 70320, 70399, 70400, 70527, 70656, 70783,
				70784, 70879, 71040, 71167, 71168, 71263, 71264, 71295, 71296, 71375, 71424, 71487, 71680, 71759, 71840,
				71935, 71936, 72031, 72096, 72191, 72192, 72271, 72272, 72367, 72384, 72447, 72704, 72815, 72816, 72895,
				72960, 73055, 73056, 73135, 73440, 73471, 73648, 73663, 73664, 73727, 73728, 74751, 74752, 74879, 74880,
				75087, 77824, 78895, 78896, 78911, 82944, 83583, 92160, 92735, 92736, 92783, 92880, 92927, 92928, 93071,
				93760, 93855, 93952, 94111, 94176, 94207, 94208, 100351, 100352, 101119, 101120, 101631, 101632, 101775,
				110592, 110847, 110848, 110895, 110896, 110959, 110960, 111359, 113664, 113823, 113824, 113839, 118784,
				119039, 119040, 119295, 119296, 119375, 119520, 119539, 119552, 119647, 119648, 119679, 119808, 120831,
				120832, 121519, 122880, 122927, 123136, 123215, 123584, 123647, 124928, 125151, 125184, 125279, 126064,
				126143, 126208, 126287, 126464, 126719, 126976, 127023, 127024, 127135, 127136, 127231, 127232, 127487,
				127488, 127743, 127744, 128511, 128512, 128591, 128592, 128639, 128640, 128767, 128768, 128895, 128896,
				129023, 129024, 129279, 129280, 129535, 129536, 129647, 129648, 129791, 129792, 130047, 131072, 173791,
				173824, 177983, 177984, 178207, 178208, 183983, 183984, 191471, 194560, 195103, 196608, 201551, 917504,
				917631, 917760, 917999, 983040, 1048575, 1048576, 1114109 };

		for (int i = 0; i < rangeCount; i++) {
			unicodeRanges[i] = new AnimationListCell(NameTable.namesFull[i],
					bounds[2 * i], bounds[2 * i + 1]);
		}
	}

	/**
	 * First advances d to the next code point the font can display, since others are not in the
	 * grid. It then walks rows reading the last column until one ends at or beyond d; the grid is
	 * filled in ascending order, so that row holds d if anywhere. A last cell of 32 marks the
	 * padded final row and also stops the walk, and running out of rows selects the first cell.
	 * The found row is scrolled to the top and its columns searched for an exact match to select
	 * and focus. For example, if rows end at 45 and 60, d = 50 picks row 1.
	 */
	private void scrollToCodePoint(int code) {
		int myCode = 32;
		int r = -1, c = 14, b, d = code;
		int am = charTable.getRowCount();
		while(!currentFont.canDisplay(d))
			d++;
		// find the first row whose last cell reaches the code point
		while (true) {
			++r;
			if (r >= am)
			{
				charTable.changeSelection(0, 0, false, false);
				return;
			}
			b = (Integer) charTable.getValueAt(r, c);
			if (b == myCode)
			{
				c--;
				break;
			}
			if (b < d)
				continue;
			break;
		}
		tableScrollPane.getViewport().setViewPosition(
				new Point(0, SymbolTable.rowHeight * r));

		int dc = -1;
		while (true) {
			++dc;
			if (dc > 14)
				return;
			b = (Integer) charTable.getValueAt(r, dc);
			if (b == d) {
				charTable.changeSelection(r, dc, false, false);
				charTable.requestFocus();
				return;
			}
		}
	}

	private void updateSelection() {
		int r = charTable.getSelectedRow();
		int c = charTable.getSelectedColumn();
		if (r == -1 || c == -1 || c > 14)
			return;
	}

	/**
	 * Returns 0 with no selection, unlike getCurrentCode's 32; 0 lies below every range start, so
	 * onSubsetChanged then always scrolls.
	 */
	private int getSelectedCodePoint() {
		if (charTable == null) {
			loadTableData();
		}

		int r = charTable.getSelectedRow();
		int c = charTable.getSelectedColumn();
		if (r == -1 || c == -1)
			return 0;
		return (Integer) charTable.getValueAt(r, c);
	}

	/**
	 * Raw grid value, so symbol-font cells still carry the +255 offset; 32 with no selection,
	 * which updateUnicodeLabel treats as no shortcut lookup.
	 */
	public int getCurrentCode() {
		int r = charTable.getSelectedRow();
		int c = charTable.getSelectedColumn();
		if (r == -1 || c == -1)
			return 32;

		return (Integer) charTable.getValueAt(r, c);
	}

	public String getSelectedFontName() {

		return (String) fontCombo.getSelectedItem();
	}

	/**
	 * Takes the character from the grid when it has focus or activeTable is 1, otherwise from the
	 * selected recent entry, with 255 added to match the grid's encoding. For a symbol font 255 is
	 * subtracted before printing, so grid value 320 shows as 0x41.
	 */
	private void updateUnicodeLabel() {
		int code = 0;
		String cfontname = null;
		int modifiers = 6;
		int keyCode = 0;
		Object allAcceles = null;
		String[] dispAccelerators = null;

		if (charTable.hasFocus() || activeTable == 1) {
			keyCode = getCurrentCode();
			int r = charTable.getSelectedRow();
			int c = charTable.getSelectedColumn();
			if (r == -1 || c == -1 )
				return;
			code = (Integer) charTable.getValueAt(r, c);
			cfontname = currentFont.getFontName().trim();

		} else if ((recentTable != null && recentTable.hasFocus())
				|| (recentTable != null && activeTable == 2)) {

			String[] selectedEntry = getRecentSelection();
			if (selectedEntry == null) {
				unicodeLabel.setText("Unicode : ");
				return;
			} else {
				String ch = selectedEntry[0];

				keyCode = ch.codePointAt(0);
				code = keyCode;

				code = code + 255;
				cfontname = selectedEntry[1].trim();
			}

		}

		// The accelerator lookup is skipped when keyCode is 32, which is also the no-selection
		// value; the shortcut label is then cleared. Only the first accelerator text returned is
		// shown.
		AcceleratorHost h = AppContext2.findContext(owner).getAcceleratorHost();

		if (32 != keyCode) {
			h.resetState(0);
			allAcceles = h.manager.getAccelearator((byte) modifiers, keyCode, 0, null,
					AppContext2.findContext(owner).keyMap,  0);
		}
		if (allAcceles != null) {
			int[] allAccelesLink  = (int[]) allAcceles;
			dispAccelerators = new String[allAccelesLink.length];
			for (int i = 0; i < dispAccelerators.length; i++) {
				dispAccelerators[i] = AcceleratorManager.getAcceleratorText(allAccelesLink[i]);
			}
		} 
		if (dispAccelerators != null)
			this.shortcutLabel.setText(dispAccelerators[0]);
		else
			this.shortcutLabel.setText("");

		if (cfontname != null) {
			if (FontUtils.isSymbolFont(cfontname)) {
				code = code - 255;

			}
			// Uppercase hex without padding: code 8364 prints as 0x20AC.
			String text = Integer.toHexString(code).toUpperCase();

			unicodeLabel.setText(new StringBuilder().append("Unicode : 0x").append(text)
					.toString());
		} else {
			unicodeLabel.setText("Unicode : ");
		}
	}

	/**
	 * Selects the first range containing the selected grid value.
	 */
	private void selectSubsetForCode() {
		int r = charTable.getSelectedRow();
		int c = charTable.getSelectedColumn();
		if (r == -1 || c == -1)
			return;
		int code = (Integer) charTable.getValueAt(r, c);
		for (int i = 0; i < rangeCount; i++) {
			if (code >= unicodeRanges[i].start && code <= unicodeRanges[i].end) {
				subsetCombo.setSelectedItem(unicodeRanges[i].name);
				break;
			}
		}
	}

	public void columnAdded(TableColumnModelEvent e) {

	}

	public void columnMarginChanged(ChangeEvent e) {

	}

	public void columnMoved(TableColumnModelEvent e) {

	}

	/**
	 * Sets activeTable by comparing the source with the grid's selection model and the recent
	 * table's column model; a source matching neither leaves it unchanged. Then refreshes the
	 * labels and subset as valueChanged does.
	 */
	public void columnSelectionChanged(ListSelectionEvent e) {

		if (e.getSource() == (DefaultListSelectionModel) charTable.getSelectionModel()) {
			activeTable = 1;

		} else if (recentTable!=null && e.getSource() == recentTable.getColumnModel()) {
			activeTable = 2;
		}
		if (activeTable == 2 && recentTable.hasFocus()) { // remember the selected recent column
			recentColumn = recentTable.getSelectedColumn();
		}

		updateUnicodeLabel();
		selectSubsetForCode();
	}

	public void columnRemoved(TableColumnModelEvent e) {

	}

	/**
	 * Row selection changes in either table arrive here, moves within a row through
	 * columnSelectionChanged; both paths refresh the same labels.
	 */
	public void valueChanged(ListSelectionEvent e) {
		updateSelection();
		updateUnicodeLabel();
		selectSubsetForCode();
	}

	/**
	 * After a font change every grid column's renderer is pointed at the new family so cells draw
	 * in it, and popupHandled is reset so the next popup close reloads. The shortcut branch hides
	 * the owner dialog around the shortcut dialog's show call, then refreshes the label to pick up
	 * a new assignment.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == fontCombo) {
			onFontChanged();
			for (int i = 0; i < 15; ++i) {
				String sheetid = charTable.getColumnName(i);
				TableColumn col = charTable.getColumn(sheetid);
				SymbolCellRenderer renderer = (SymbolCellRenderer) col.getCellRenderer();
				renderer.setFontName((String) fontCombo.getSelectedItem());
			}
			this.repaint();
			popupHandled = false;
		} else if (source == subsetCombo) {
			onSubsetChanged();
		} else if (source == shortcutButton) {

			// A selected recent entry takes precedence over the grid, and its stored font name is
			// passed with the symbol.
			if (getRecentSelection() != null) {
				this.owner.setVisible(false);
				String item = getRecentSelection()[0];
				String fontname = getRecentSelection()[1];
				new ShortcutDialog(AppContext2.findContext(owner).frame,AppContext2.findContext(owner),
						item.charAt(0), true, fontname,item).show();
				this.updateUnicodeLabel();
				this.owner.setVisible(true);
			}
			else{
				this.owner.setVisible(false);
				// Character.toChars keeps a supplementary code point whole; the grid value is
				// passed without removing the symbol-font offset.
				String item = String.valueOf(Character.toChars(this.getCurrentCode()));
				new ShortcutDialog(AppContext2.findContext(owner).frame,AppContext2.findContext(owner),
						this.getCurrentCode(), true, this.fontCombo.getSelectedText(),item)
						.show();
				this.updateUnicodeLabel();
				this.owner.setVisible(true);
			}
		}

	}

	/**
	 * Converts the key's first code point, or its surrogate pair, to a grid position (row,
	 * column), comparing against grid values less 255 for symbol fonts. The row search takes the
	 * row before the first one whose first cell exceeds the target, or the last row if none does;
	 * that row's columns are then searched for an exact match. A miss yields (0, 0), which
	 * keyPressed treats as not found. For example, with rows starting 32, 47 and 62, target 50
	 * picks row 1.
	 */
	private Point locateCharacter(String key) {
		if (key.length() == 0)
			return new Point(0, 0);

		char[] ac = key.toCharArray();
		int code = key.codePointAt(0);
		if (ac.length > 1) {
			code = Character.toCodePoint(ac[0], ac[1]);
		}
		// Decided by the initial font, not the current selection: a code with any 0xf000 bit set
		// has 61440 subtracted, so 0xF041 becomes 0x41.
		if (initialFont != null && FontUtils.isSymbolFont(initialFont)
				&& (code & 0xf000) != 0) {
			code -= 61440;
		}
		int prow = -1, prel = -1;
		int c = 0;

		int rcount = charTable.getRowCount();
		for (int r = 0; r < rcount; r++) {
			int unicode = 0;
			if (FontUtils.isSymbolFont(getSelectedFontName())) {
				unicode = (Integer) charTable.getValueAt(r, 0) - 255;

			} else {
				unicode = (Integer) charTable.getValueAt(r, 0);

			}

			if (unicode > code) {
				prow = r - 1;
				break;

			}
		}
		if (prow == -1)
			prow = rcount - 1;

		for (c = 0; c < 15; c++) {
			int unicode = 0;
			if (FontUtils.isSymbolFont(getSelectedFontName())) {
				unicode = (Integer) charTable.getValueAt(prow, c) - 255;
			} else {
				unicode = (Integer) charTable.getValueAt(prow, c);
			}
			if (unicode == code) {
				prel = c;
				break;

			}

		}

		if (prow == -1 || prel == -1) {
			prow = 0;
			prel = 0;
		}

		return new Point(prow, prel);
	}

	/**
	 * Detaches listeners and renderers, uninstalls both tables' UIs and nulls references so the
	 * panel can be collected. It must be the last call on the panel, since later handlers would
	 * dereference the fields it clears.
	 */
	public void releaseResources() {
		subsetCombo.removeAllItems();
		subsetCombo.removeActionListener(this);
		subsetCombo = null;
		charTable.removeKeyListener(this);
		shortcutButton.removeActionListener(this);

		for (int i = 0; i < 15; ++i) {
			String sheetid = charTable.getModel().getColumnName(i);
			TableColumn col = charTable.getColumn(sheetid);
			col.setCellRenderer(null);
		}

		charTable.getUI().uninstallUI(charTable);
                charTable = null;


                tableScrollPane.removeAll();
                tableScrollPane.setAutoscrolls(false);


        this.removeAll();
        owner = null;
	tableScrollPane = null;
	subsetCombo = null;

	fontCombo=null;
 	for(int i= unicodeRanges.length-1;i>=0;i--){
 		unicodeRanges[i]=null;
 	}
	unicodeRanges=null;
 	unicodeLabel=null;
	recentTable.removeFocusListener(this);
	 recentTable.removeKeyListener(this);
	 recentTable.getColumnModel().removeColumnModelListener(this);
	 recentTable.getSelectionModel().removeListSelectionListener(this);
	 recentTable.removeMouseListener(this);

		for (int i = 0; i < 15; ++i) {
			String sheetid = recentTable.getModel().getColumnName(i);
			TableColumn col = recentTable.getColumn(sheetid);
			col.setCellRenderer(null);
		}

         recentTable.getUI().uninstallUI(recentTable);
         recentTable = null;

	unicodeLabel = null;
	shortcutLabel = null;
	recentLabel = null;
	shortcutButton = null;
	shortcutCaption = null;

}

	/**
	 * Creates the grid on first call, grows the model to MAX_ROWS and writes displayable code
	 * points 15 per row in range order. Symbol fonts instead get the fixed run 287 to 510 and a
	 * disabled subset combo. The last partial row is padded with 287 for symbol fonts or 32
	 * otherwise, at least 4 rows are kept, and the model is trimmed.
	 */
	private void loadTableData() {

		int SPACECode = 32;
		int SYMBOL = 287;
		if (charTable == null) {
			tableScrollPane = EBeanUtilities.getPane(charTable, 16);
			charTable = new SymbolTable(MAX_ROWS, COLUMNS);
			charModel = (DefaultTableModel) charTable.getModel();

			charTable.getColumnModel().addColumnModelListener(this);
			charTable.getSelectionModel().addListSelectionListener(this);
			charTable.addMouseListener(this);
			charTable.addKeyListener(this);
			charTable.addFocusListener(this);
			applyCellRenderers();
		}

		charModel.setNumRows(MAX_ROWS);

		int idx = 0;
		int len = unicodeRanges.length;

		String cfontname = (this.currentFont.getFamily());

		if (FontUtils.isSymbolFont(cfontname)) {
			subsetCombo.setEnabled(false);
			for (int j = SYMBOL; j <= 510; j++) {
				// idx is the running cell count: idx 17 lands at row 1, column 2.
				int row = idx / 15, col = idx % 15;
				charTable.setValueAt(j, row, col);
				idx++;

			}
		} else {
			subsetCombo.setEnabled(true);
			for (int i = 0; i < len; i++) {
				for (int j = unicodeRanges[i].start; j < unicodeRanges[i].end; j++) {

					 boolean b = this.currentFont.getFamily()
							.equals(FontNames.SPECIAL_FONT);
					 // on Windows this font hides zero-width and directional format characters
					 if (b)
					 {
						 if ((j >= 8204 && j <= 8207) || (j >= 8232 && j <= 8238)
								 || (j >= 8298 && j <= 8302)) {
							 if (UIConstants.OS == 0) {
								 continue;
							 }
						 }
					 }
					if (this.currentFont.canDisplay(j)) {

						int row = idx / 15, col = idx % 15;
						charTable.setValueAt(j, row, col);
						idx++;

					}

				}
			}

		}
		// pad the last row
		for (int i = idx % 15; i < 15; i++) {
			if (FontUtils.isSymbolFont(cfontname)) {
				charTable.setValueAt(SYMBOL, idx / 15, i);
			} else
				charTable.setValueAt(SPACECode, idx / 15, i);
		}

		// With 20 cells written, padding fills row 1 from column 5, idx drops to 19 and lastRow
		// becomes 2; rows 2 and 3 are then filled with 32 and the model keeps 4 rows.
		idx--;
		int lastRow = idx % 15 == 0 ? idx / 15 : idx / 15 + 1;

		if (lastRow < 4) {
			for (int i = 0; i < 4 - lastRow; i++) {
				for (int j = 0; j < 15; j++) {
					charTable.setValueAt(SPACECode, lastRow + i, j);
				}
			}
		}
		lastRow = lastRow < 4 ? 4 : lastRow;
		charModel.setNumRows(lastRow);
	}

	/**
	 * A single-row, 15-column table with no vertical scrollbar, filled from stored recents before
	 * it is placed and before its listeners are attached.
	 */
	private void initRecentTable() {
		recentTable = new SymbolTable(1, 15);
		JScrollPane pane = EBeanUtilities.getPane(recentTable, 16);
		pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		fillRecentTable(getStoredRecents());
		EBeanUtilities.added(pane, this, LayoutMetrics.A, DialogMetrics.d
				+ LayoutMetrics.g + LayoutMetrics.c + 3 * LayoutMetrics.B, panelWidth, UIConstants.DPIAdjust(36));
		recentTable.addFocusListener(this);
		recentTable.addKeyListener(this);
		recentTable.getColumnModel().addColumnModelListener(this);
		recentTable.getSelectionModel().addListSelectionListener(this);
		recentTable.addMouseListener(this);

	}

	/**
	 * Tab moves focus to OK, and Escape and Enter click Cancel and OK. Alt+R moves from the grid
	 * to the recent row, restoring the last recent column if it still holds a value. Afterwards
	 * the typed key char is looked up and selected in the grid, so typing a character jumps to it;
	 * Enter returns before this.
	 */
	public void keyPressed(KeyEvent e) {
		int code = e.getKeyCode();
		if (code == KeyEvent.VK_TAB) {
			((EDialog) owner).ok.requestFocus();
			e.consume();
		}
		if (code == KeyEvent.VK_ESCAPE) {
			e.consume();
			((EDialog) owner).cancel.doClick();
		} else if (code == KeyEvent.VK_ENTER) {
		      e.consume();
	                  ((EDialog) owner).ok.doClick();
		      return;
		    }
		else if (code == KeyEvent.VK_A && e.isControlDown())
		{
			e.consume();
		} else if (code == KeyEvent.VK_R && e.isAltDown()) {
			e.consume();
			if (activeTable == 1 && charTable.hasFocus()) {
				charTable.clearSelection();
				activeTable = 2;
				if (recentTable != null) {
					recentTable.requestFocus();
					// Restores recentColumn only when the stored list has at most 15 pairs and
					// that cell is filled, otherwise selects column 0.
					if (recentColumn != -1 && getStoredRecents() != null
							&& getStoredRecents().length / 2 <= 15
							&& recentTable.getValueAt(0, recentColumn) != null)
						recentTable.changeSelection(0, recentColumn, false, false);
					else
						recentTable.changeSelection(0, 0, false, false);
				}
			}

		}
		String key = String.valueOf(e.getKeyChar());
		Point p = locateCharacter(key);

		if (p.x == 0 && p.y == 0)
			return;

		if (activeTable == 1) {
			charTable.changeSelection(p.x, p.y, false, false);

		} else
			return;

	}

	public void keyReleased(KeyEvent e) {

	}

	public void keyTyped(KeyEvent e) {

	}

	/**
	 * Records which table was clicked before a double left click confirms through OK.
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() ==charTable) {
			activeTable = 1;
		} else if (e.getSource() == recentTable) {
			activeTable = 2;
		}

		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
			((EDialog) owner).ok.doClick();
		}

	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	/**
	 * Records the recent table's UI column index while the grid still holds focus.
	 */
	public void mousePressed(MouseEvent e) {
		if (activeTable == 1 && charTable.hasFocus()) {
			saveRecentColumn();
		}
	}

	public void mouseReleased(MouseEvent e) {

	}

	public String[] getRecentSymbols() {
		return PlaySettings.getRecentSymbols();
	}

	/**
	 * Keeps one table selected at a time; with the recent selection cleared, getRecentSelection
	 * returns null while the grid is in use.
	 */
	public void focusGained(FocusEvent e) {
		if (e.getSource() == charTable) {
			activeTable = 1;
			recentTable.clearSelection();
		} else if (e.getSource() == recentTable) {
			activeTable = 2;
			charTable.clearSelection();

		}

	}

	public void focusLost(FocusEvent e) {

	}

	/**
	 * Pair i, i+1 goes to column i/2 with a renderer for that entry's font, so entries 4 and 5
	 * fill column 2. Symbol-font entries get +255 to match the grid's encoding, and a pair with
	 * either half null leaves its column untouched.
	 */
	public void fillRecentTable(String[] recentList) {
		if (recentList == null)
			return;

		// entries are stored as symbol, font name pairs
		TableModel t = recentTable.getModel();
		int i = 0;
		while (i < recentList.length ) {
			if(!(recentList[i]==null||recentList[i + 1] == null)){
			String sheetid = t.getColumnName(i / 2);
			SymbolCellRenderer renderer = new SymbolCellRenderer(recentList[i + 1]);
			recentTable.getColumn(sheetid).setCellRenderer(renderer);

			int code = recentList[i].codePointAt(0);
			if (FontUtils.isSymbolFont(recentList[i + 1])) {
				code = code + 255;
				recentTable.setValueAt(code, 0, i / 2);
			} else {
				recentTable.setValueAt(code, 0, i / 2);
			}}
			i += 2;

		}


	}

	public String[] getStoredRecents() {

		return PlaySettings.getRecentSymbols();

	}

	/**
	 * Rebuilds the list newest first: walks stored pairs from the end, drops any with an equal
	 * symbol, appends the new pair, removes the oldest pair past 30 strings and reverses pair
	 * order. Stored [B,f,A,f] plus C gives [C,f,B,f,A,f]; adding A instead gives [A,f,B,f].
	 * Matching ignores the font, so the same character in another font replaces the older entry.
	 */
	public void addRecentSymbol(String symbol, String fontName) {

		if (symbol == null || fontName == null)
			return;
		ArrayList newRecentList = new ArrayList();
		if (getStoredRecents() == null) {
			newRecentList.add(symbol);
			newRecentList.add(fontName);
		} else {
			String[] lr = getStoredRecents();
			for (int i = lr.length - 2; i >= 0; i -= 2) {
				if (lr[i] == null)
					break;
				else {

					if (lr[i].equals(symbol))
						continue;
					newRecentList.add(lr[i]);
					newRecentList.add(lr[i + 1]);
				}
			}
			newRecentList.add(symbol);
			newRecentList.add(fontName);

			// keep at most 15 entries
			if (newRecentList.size() > 30) {
				newRecentList.remove(0);
				newRecentList.remove(0);
			}
		}
		String[] newList = new String[newRecentList.size()];
		int k = 0;
		for (int i = newRecentList.size() - 2; i >= 0; i -= 2) {
			newList[k++] = (String) newRecentList.get(i);
			newList[k++] = (String) newRecentList.get(i + 1);
		}

	PlaySettings.setRecentSymbols(newList);
	fillRecentTable(newList);

	}

	/**
	 * Maps the selected recent column to its pair: column 2 reads indices 4 and 5. With no column
	 * selected col is -2, and it returns null, as it does for a column past the stored entries.
	 */
	public String[] getRecentSelection() {
		if (this.recentTable.getModel() == null)
			return null;

		int col = (recentTable.getSelectedColumn()) * 2;
		String[] allRecent = getRecentSymbols();
		if (allRecent != null && allRecent.length > 0) {
			if (col >= 0 && col < allRecent.length - 1) {
				String[] selectedEntry = new String[2];
				selectedEntry[0] = (String) allRecent[col];
				selectedEntry[1] = (String) allRecent[col + 1];

				return selectedEntry;

			}
		}
		return null;

	}

	public int getActiveTable() {
		return activeTable;
	}

	public void setActiveTable(int activeTable) {
		this.activeTable = activeTable;
	}

	/**
	 * The recent table's UI delegate must be an ActionTarget2, or the cast fails.
	 */
	private void saveRecentColumn() {
		if (recentTable != null) {
			recentColumn = ((ActionTarget2) recentTable.getUI()).getColumnIndex();
		}

	}
}
