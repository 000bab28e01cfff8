/*
 * Builds and drives the font page of a character-format dialog around one shared CharacterStyle.
 * buildControls reads the style, lays out the font, style, size, color, underline, emphasis and
 * effect controls, records the starting values, and registers the panel as their listener last.
 * Clicks, list selections, key presses and focus changes write straight into the style and repaint
 * the FontPreview. Typing in the editable fields only queues run() on the Swing event thread,
 * which applies the text and rewrites the field with the matched name. The validate methods check
 * typed text before commitToModel marks which attributes changed, and removeListeners must come
 * last.
 */
package app.font.dialog;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontFileParseKit;
import emo.ebeans.ColorBox;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.chart.style.ColorPalette;
import app.chart.style2.CharacterStyle;
import app.chart.text.FontValueUtils;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import g.a9.view.DocumentPanel;
import ui.controls.FontPreview;
import app.format.presets.FontOptions;
import app.format.presets.PatternFills;
import app.layout.util.LayoutUtil;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.print.sheet.PageView;
import app.props.ColorScheme;
import app.shape.edit.ShapeController;
import app.shape.ShapeObject;

import ui.LayoutMetrics;
import app.panel.geometry.DialogGeometry;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to its own child controls. Every handler writes into the same CharacterStyle and then
 * re-applies it to the preview, so the preview always shows the style's current state.
 */
public class FontFormatPanel extends EPanel implements ActionListener, ListSelectionListener, KeyListener, FocusListener, Runnable, TextEventListener, MouseListener {
	private AppContext2 appContext;
	private static final long serialVersionUID = 1L;
	private boolean hasSchemeData;
	/**
	 * Static, so it is shared by every panel instance. When it is 1, the size lists use the
	 * named-size tables and parseSize accepts size names. Any other value restricts sizes to the
	 * plain numeric strings in fontSizeStrings.
	 */
	public static int mode = 1;
	private String sizeText;
	/**
	 * When false, the list selection and click handlers copy the chosen entry into the text field
	 * but do not write it to the style. run() and selectSizeByPrefix clear it around their own
	 * selection changes so those changes are not written back.
	 */
	private boolean syncing = true;
	/**
	 * True only while a list handler pushes text into a field. selectSizeByPrefix checks it and
	 * then skips scrolling the list the user is already working in.
	 */
	private boolean updatingField;
	/**
	 * Set by matchLatinFont and matchAsianFont. actionPerformed reads them to decide whether the
	 * returned name may be stored, since a failed match returns a default name instead of null.
	 */
	private boolean latinMatched;
	private boolean asianMatched;
	/**
	 * Each *FontNames vector holds display names. The matching *NamesLower vector is built lazily
	 * with the same order, so an index found by a case-insensitive lookup also picks the display
	 * name.
	 */
	private Vector latinFontNames;
	private Vector latinNamesLower;
	private String latinFontName;
	private Vector asianFontNames;
	private Vector asianNamesLower;
	private String asianFontName;
	private Vector arabicFontNames;
	private Vector arabicNamesLower;
	private String arabicFontName;
	/**
	 * Snapshot of the complex-script font style taken when the controls are built; commitToModel
	 * compares against it.
	 */
	private int scriptIndex;
	private float fontSize;
	private float complexFontSize;
	private Color fontColor;
	private boolean autoFontColor;
	private int emphasisType;
	/**
	 * Read from getShapeStyle. For dialog type 2, a value of 0 or more selects a theme color to
	 * use as the automatic font color.
	 */
	private int colorIndex = -1;
	/**
	 * A value of -1 means the font color is an explicit or automatic color rather than a palette
	 * scheme entry. A scheme of 1 is handled as the automatic color in actionPerformed.
	 */
	private int colorScheme = -1;
	private ColorScheme colorExtra = null;
	private int underlineStyle;
	private int styleListIndex;
	private int underlineColorScheme = -1;
	private ColorScheme underlineExtra = null;
	private Color underlineColor;
	private boolean underlineAuto;
	private byte strikeType;
	private byte doubleStrikeType;
	private byte superscriptType;
	private byte subscriptType;
	private byte shadowType;
	private byte outlineType;
	private byte embossType;
	private byte engraveType;
	private byte smallCapsType;
	private byte allCapsType;
	/**
	 * Only stored and returned by setFontMode and getFontMode; nothing else in this class reads
	 * it.
	 */
	private byte fontMode = 1;
	private byte hiddenType;
	private ColorPalette schemeSource;
	private int[] colorIndices;
	private EDialog dialog;
	private CharacterStyle style;
	private int dialogType;
	private EComboBox fontCombo;
	private EComboBox asianFontCombo;
	private EComboBox arabicFontCombo;
	private ETextField styleField;
	private EComboBox styleCombo;
	private ETextField sizeField;
	private EComboBox sizeCombo;
	private EList styleList;
	private EList sizeList;
	private ECheckBox strikeBox;
	private ECheckBox doubleStrikeBox;
	private ECheckBox superscriptBox;
	private ECheckBox subscriptBox;
	private ECheckBox shadowBox;
	private ECheckBox outlineBox;
	private ECheckBox embossBox;
	private ECheckBox engraveBox;
	private ECheckBox smallCapsBox;
	private ECheckBox allCapsBox;
	private ECheckBox hiddenBox;
	private ColorBox fontColorBox;
	private EComboBox underlineCombo;
	private EComboBox emphasisCombo;
	private ColorBox underlineColorBox;
	public FontPreview preview;
	/**
	 * Shared by parseSize, validateSize and validateSizeCombo. A result of -2 combined with false
	 * selects the invalid-number message; a result of -2 with true falls through to the
	 * out-of-range message.
	 */
	private boolean validNumber = true;
	/**
	 * When the size or style field is left blank and the dialog type does not accept a blank
	 * value, these originals are written back into the style.
	 */
	private float originalSize;
	private byte originalFontStyle;
	/**
	 * Lets valueChanged drop the first non-adjusting selection event it receives. The list
	 * selections made while building therefore are not written into the style.
	 */
	private boolean skipFirstEvent = true;
	private boolean complexScript;
	/**
	 * Set by the apply methods and consumed once by run(), which rewrites the matching field with
	 * the stored name and then clears the flag.
	 */
	private boolean latinChanged;
	private boolean asianChanged;
	private boolean arabicChanged;
	/**
	 * Set once in buildControls so the first run() selects the size list entry that matches
	 * sizeText.
	 */
	private boolean needsSizeSync;
	/**
	 * Set by matchStyle. Besides triggering the rewrite in run(), it makes valueChanged ignore the
	 * style-list selection that matchStyle itself makes.
	 */
	private boolean styleChanged;
	/**
	 * Computed only by the three-argument constructor; the five-argument one leaves it false. When
	 * true, the underline combo omits type 1, so combo indexes above 0 sit one below the underline
	 * type codes.
	 */
	private boolean asianOnlyAllowed;
	/**
	 * The text model named by the latest text event. run() dispatches on it to decide which
	 * field's text to apply.
	 */
	private DocumentModel changedDocument;
	/**
	 * True while run() executes. Field rewrites inside run() raise text events, and this flag
	 * stops textInserted from queueing another run for them.
	 */
	private boolean running;

	/**
	 * Only stores the model and context; no controls exist until buildControls is called. The
	 * model must be a CharacterStyle, or the cast throws ClassCastException. asianOnlyAllowed
	 * becomes true only for application type 0 with an object view present.
	 */
	public FontFormatPanel(EDialog owner, Object model, int type) {
		this.style = (CharacterStyle) model;
		this.dialog = owner;
		this.dialogType = type;
		this.appContext = AppContext2.findContext(this);
		this.asianOnlyAllowed = (this.appContext.getAppType() == 0) && (AppContext2.findContext(this).getObjectView() != null);
	}

	/**
	 * Supplies a palette and index array so the color boxes can offer scheme colors; hasSchemeData
	 * is set only here. Dialog type 2 reads schemeSource for the underline automatic color, so it
	 * needs this constructor with a non-null palette.
	 */
	public FontFormatPanel(EDialog owner, Object model, int type, ColorPalette palette, int[] indices) {
		this.style = (CharacterStyle) model;
		this.dialog = owner;
		this.dialogType = type;
		this.schemeSource = palette;
		this.colorIndices = indices;
		this.hasSchemeData = true;
		this.appContext = AppContext2.findContext(this);
	}

	/**
	 * Lays out controls row by row. x and y are pixel positions that are reset to the left margin
	 * for each section. The style's starting values are copied into fields for commitToModel, and
	 * the per-type enabling runs after all controls exist. Listeners are attached last, so none of
	 * the setText or setSelectedIndex calls made here reach the handlers.
	 */
	public void buildControls() {
		int languageId = AppContext2.findContext(this.dialog).getMainControl().getLanguageId();
		// Five specific language ids turn on the complex-script row. commitToModel later uses this
		// flag to decide whether complex-font attributes are compared.
		this.complexScript = ((languageId == 1) || (languageId == 2) || (languageId == 22) || (languageId == 17) || (languageId == 23));

		// Captured before any control edits the style; validateStyle and validateSize restore
		// these when their field is left empty.
		this.originalSize = this.style.getFontSize();
		this.originalFontStyle = this.style.getFontStyle();
		int x = LayoutMetrics.hGap;
		int y = 0;
		if (this.dialogType != 11) {
			// Dialog type 11 has no separate Asian font combo. Later code that touches
			// asianFontCombo either excludes type 11 or checks for null.
			this.asianFontNames = FontFileParseKit.getAsianName();

			this.asianFontCombo = new EComboBox(this.asianFontNames, DialogGeometry.fontComboWidth);

			this.asianFontCombo.added(this, x, y, new ELabel("中文字体(T):", 'T'), -1, this.dialog);
			// Clearing the selection before setting the editor text lets the field show the
			// style's name even when that name is not in the list.
			this.asianFontCombo.setSelectedIndex(-1);
			this.asianFontCombo.setEditable(true);
			this.asianFontName = this.style.getAsiaFontName();
			this.asianFontCombo.editor.setText(this.asianFontName);
			y += LayoutMetrics.listHeight + LayoutMetrics.comboGap - LayoutMetrics.labelGap;
		}
		if (this.dialogType == 11) {
			// Type 11 offers every font in a single combo. Other types list only Latin names. Both
			// take a clone of the vector returned by the parse kit.
			this.latinFontNames = ((Vector) FontFileParseKit.getAllFontName().clone());
		} else {
			this.latinFontNames = ((Vector) FontFileParseKit.getLatinName().clone());
		}
		this.fontCombo = new EComboBox(this.latinFontNames, DialogGeometry.fontComboWidth);
		this.fontCombo.added(this, x, y, new ELabel(this.dialogType == 11 ? "字体(F):" : "西文字体(F):", 'F'), -1, this.dialog);
		this.fontCombo.setEditable(true);
		this.latinFontName = this.style.getLatinFontName();
		// When a non-empty Latin name equals the Asian name, the editor shows the first entry of
		// the Latin list instead of that name.
		if ((this.latinFontName != null) && (this.latinFontName.length() != 0) && (this.latinFontName.equals(this.style.getAsiaFontName()))) {
			this.fontCombo.editor.setText((String) this.latinFontNames.firstElement());
		} else {
			this.fontCombo.editor.setText(this.latinFontName);
		}

		// The style and size columns start at the top again, to the right of the font combos.
		y = 0;
		x += LayoutMetrics.hGap + DialogGeometry.fontComboWidth;

		// Must run before the next lines, because the style field's initial text is taken from the
		// list selection this call makes.
		initStyleList();

		this.styleField = new ETextField("", DialogGeometry.styleWidth);
		this.styleField.added(this, x, y, new ELabel("字形(Y):", 'Y'), -1, this.dialog);
		this.styleField.setText((String) this.styleList.getSelectedValue());
		x += LayoutMetrics.hGap + DialogGeometry.styleWidth;

		this.sizeField = new ETextField("", DialogGeometry.sizeWidth);
		this.sizeField.added(this, x, y, new ELabel("字号(S):", 'S'), -1, this.dialog);
		// Type 8 truncates the size to hundredths, for example 10.567 becomes 10.56. Every other
		// type uses FontValueUtils.roundSize.
		if (this.dialogType == 8) {
			this.fontSize = ((int) (this.style.getFontSize() * 100.0F) / 100.0F);
		} else {
			this.fontSize = FontValueUtils.roundSize(this.style.getFontSize());
		}
		// The displayed size is the stored size times the shape's font scale. For example, 11 at
		// scale 1.25 gives 13.75, tenths 7, shown as 13.5. 10 at 1.25 gives 12.5, tenths 5, kept
		// as 12.5. A tenths digit of 8 or 9 rounds up to the next whole point, and 3 or less
		// rounds down.
		float scale = computeScale(false);
		if (scale != 1.0F) {
			this.fontSize *= scale;
			int tenths = (int) (this.fontSize * 10.0F) % 10;

			// round to the nearest half point
			this.fontSize = (float) ((int) this.fontSize + (tenths >= 4 ? (tenths <= 7 ? 0.5D : 1.0D) : 0.0D));
		}
		// Kept so the deferred run() can find the list entry whose text equals the displayed size.
		this.sizeText = FontValueUtils.formatSize(this.fontSize);

		// The same table choice is repeated for sizeCombo below and in run(). Changing one branch
		// without the others makes the list and the combo disagree. Type 2 uses fontSizeLabels.
		// Types 5 and 10 under application type 0 use fontSizeStrings. Everything else in mode 1
		// uses fontSizeNames.
		if (mode == 1) {
			if (this.dialogType != 2) {
				if (((this.dialogType != 5) && (this.dialogType != 10)) || (this.appContext.getAppType() != 0)) {
					this.sizeList = new EList(FontOptions.fontSizeNames, DialogGeometry.sizeWidth, LayoutMetrics.listHeight, true);
				} else {
					this.sizeList = new EList(FontOptions.fontSizeStrings, DialogGeometry.sizeWidth, LayoutMetrics.listHeight, true);
				}
			} else {
				this.sizeList = new EList(FontOptions.fontSizeLabels, DialogGeometry.sizeWidth, LayoutMetrics.listHeight, true);
			}
		} else {
			this.sizeList = new EList(FontOptions.fontSizeStrings, DialogGeometry.sizeWidth, LayoutMetrics.listHeight, true);
		}
		// A size of zero or less shows an empty field rather than a number.
		this.sizeField.setText(this.fontSize > 0.0F ? this.sizeText : "");

		this.sizeList.added(this, x, this.sizeField.getY() + LayoutMetrics.fieldHeight, null, 0, this.dialog);
		this.sizeList.setPrefix("Font Size");
		// Selecting the matching size entry is deferred to run() on the event queue, after the
		// panel is laid out.
		this.needsSizeSync = true;
		SwingUtilities.invokeLater(this);
		x = LayoutMetrics.hGap;
		y += (LayoutMetrics.listHeight + 2 * LayoutMetrics.titleHeight + UIConstants.DPIAdjust(2));
		// arabicFontCombo, styleCombo and sizeCombo are created only under this condition. Every
		// other method that touches them checks them for null first.
		if ((this.complexScript) && (this.dialogType != 10) && (this.dialogType != 11) && (this.dialogType != 12)) {
			new ETitle("复杂文种", DialogGeometry.panelWidth - 2 * LayoutMetrics.hGap).added(this, x, y);
			y += LayoutMetrics.titleHeight;
			this.arabicFontNames = FontFileParseKit.getArabicName();
			this.arabicFontCombo = new EComboBox(this.arabicFontNames, DialogGeometry.fontComboWidth);
			this.arabicFontCombo.added(this, x, y, new ELabel("复杂字体(X)", 'X'), -1, this.dialog);
			this.arabicFontCombo.setSelectedIndex(-1);
			this.arabicFontCombo.setEditable(true);
			this.arabicFontName = this.style.getComplexFontName();
			this.arabicFontCombo.editor.setText(this.arabicFontName);
			x += DialogGeometry.fontComboWidth + LayoutMetrics.hGap;

			this.styleCombo = new EComboBox(FontOptions.fontStyleNames, DialogGeometry.sizeWidth);
			this.styleCombo.added(this, x, y, new ELabel("字形(R)", 'R'), -1, this.dialog);
			this.styleCombo.setEditable(true);
			// The complex font style value is used directly as the combo index, so it must fall
			// within fontStyleNames.
			this.scriptIndex = this.style.getComplexFontStyle();
			this.styleCombo.setSelectedIndex(this.scriptIndex);
			x += DialogGeometry.sizeWidth + LayoutMetrics.hGap;

			String[] sizeNames = null;
			if (mode == 1) {
				if (this.dialogType != 2) {
					if (((this.dialogType != 5) && (this.dialogType != 10)) || (this.appContext.getAppType() != 0)) {
						sizeNames = FontOptions.fontSizeNames;
					} else {
						sizeNames = FontOptions.fontSizeStrings;
					}
				} else {
					sizeNames = FontOptions.fontSizeLabels;
				}
			} else {
				sizeNames = FontOptions.fontSizeStrings;
			}
			this.sizeCombo = new EComboBox(sizeNames, DialogGeometry.sizeWidth);
			this.sizeCombo.added(this, x, y, new ELabel("字号(Z)", 'Z'), -1, this.dialog);
			this.sizeCombo.setEditable(true);
			this.sizeCombo.setSelectedIndex(-1);
			this.complexFontSize = this.style.getComplexFontSize();
			// A complex size of -1 is shown as an empty editor.
			if (this.complexFontSize == -1.0F) {
				this.sizeCombo.editor.setText("");
			} else {
				String sizeString = FontValueUtils.formatSize(this.complexFontSize);
				this.sizeCombo.editor.setText(sizeString);
			}
			x = LayoutMetrics.hGap;
			y += (2 * LayoutMetrics.titleHeight + UIConstants.DPIAdjust(2));
		}
		new ETitle("所有文字", DialogGeometry.panelWidth - 2 * LayoutMetrics.hGap).added(this, x, y);
		y += LayoutMetrics.titleHeight;

		this.fontColorBox = new ColorBox(DialogGeometry.colorWidth, this.dialogType == 2 ? 0 : 1);

		// For dialog type 2, the automatic font color comes from the theme when colorIndex is 0 or
		// more. Otherwise it comes from palette entry 1. If neither yields a color, the window
		// font color is used.
		this.colorIndex = this.style.getShapeStyle();
		if (this.dialogType == 2) {
			Color autoColor = null;
			if (this.colorIndex >= 0) {
				autoColor = AttrStyleApplier.getThemeColor(AppContext2.findContext(null).getThemeSource(), this.colorIndices, this.colorIndex);
			} else if (this.schemeSource != null) {
				autoColor = this.schemeSource.getMappedColor(this.colorIndices, 1);
			}
			if (autoColor != null) {
				this.fontColorBox.setAutoColor(autoColor);
			} else {
				this.fontColorBox.setAutoColor(UIConstants.WINDOW_FONTCOLOR);
			}
		} else {
			this.fontColorBox.setAutoColor(UIConstants.WINDOW_FONTCOLOR);
		}
		this.fontColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
		if (this.hasSchemeData) {
			this.colorScheme = this.style.getFontSchemeIdx();
			this.colorExtra = this.style.getFontExtra();
			if (this.schemeSource != null) {
				this.fontColorBox.setScheme(this.schemeSource.getMappedColors(this.colorIndices), PatternFills.backgroundEffectNames, this.colorScheme, this.colorExtra);
			}
		}
		// The color and its automatic flag are copied here, before any edit, for the comparison in
		// commitToModel.
		this.fontColor = this.style.getForeground();
		this.autoFontColor = this.style.isForegroundAuto();
		// With no scheme, the box shows the explicit color or, when the color is automatic, no
		// selection. Scheme 1 without an extra also shows the stored color. Other schemes are
		// already represented by setScheme above.
		if (this.colorScheme == -1) {
			if (!this.autoFontColor) {
				this.fontColor = this.style.getForeground();
				this.fontColorBox.setColor(this.fontColor);
			} else {
				this.fontColorBox.clearSelected();
			}
		} else if ((this.colorScheme == 1) && (this.colorExtra == null)) {
			this.fontColor = this.style.getForeground();
			this.fontColorBox.setColor(this.fontColor);
		}
		this.fontColorBox.added(this, x, y, new ELabel("字体颜色(C):", 'C'), -1, this.dialog);
		x += DialogGeometry.colorWidth + LayoutMetrics.smallGap;
		UIConstants.DPIAdjust(61);

		// Each entry pairs a label with an underline type code. In this full list the index equals
		// the code, from 0 through 17.
		Object[] underlineItems = {
				new Object[]{
						"(无)", new Integer(0) }, new Object[] { "字下加线", new Integer(1) }, new Object[] { "", new Integer(2) }, new Object[] { "", new Integer(3) }, new Object[] {
						"", new Integer(4) }, new Object[] { "", new Integer(5) }, new Object[] { "", new Integer(6) }, new Object[] { "", new Integer(7) }, new Object[] { "",
						new Integer(8) }, new Object[] { "", new Integer(9) }, new Object[] { "", new Integer(10) }, new Object[] { "", new Integer(11) }, new Object[] {
						"", new Integer(12) }, new Object[] { "", new Integer(13) }, new Object[] { "", new Integer(14) }, new Object[] { "", new Integer(15) }, new Object[] {
						"", new Integer(16) }, new Object[] { "", new Integer(17) } };

		// same list without the "字下加线" entry
		Object[] asianUnderlineItems = (Object[]) null;
		if (this.asianOnlyAllowed) {
			asianUnderlineItems = new Object[] { new Object[] { "(无)", new Integer(0) }, new Object[] { "", new Integer(2) }, new Object[] { "", new Integer(3) }, new Object[] {
					"", new Integer(4) }, new Object[] { "", new Integer(5) }, new Object[] { "", new Integer(6) }, new Object[] { "", new Integer(7) },
					new Object[] { "", new Integer(8) }, new Object[] { "", new Integer(9) }, new Object[] { "", new Integer(10) }, new Object[] { "", new Integer(11) },
					new Object[] { "", new Integer(12) }, new Object[] { "", new Integer(13) }, new Object[] { "", new Integer(14) }, new Object[] { "", new Integer(15) },
					new Object[] { "", new Integer(16) }, new Object[] { "", new Integer(17) } };
		}
		// In the reduced list, type code 2 sits at index 1, code 3 at index 2, and so on.
		this.underlineCombo = new EComboBox(this.asianOnlyAllowed ? asianUnderlineItems : underlineItems, DialogGeometry.colorWidth);
		this.underlineStyle = this.style.getUnderlineType();
		// Type codes above 17 have no entry and are shown as 0.
		this.underlineStyle = (this.underlineStyle > underlineItems.length - 1 ? 0 : this.underlineStyle);
		// Converts the stored code to an index in the reduced list. For example, code 3 becomes
		// index 2 and code 1 becomes index 0. Any other nonzero value, such as a negative code,
		// becomes -1, meaning no selection.
		if (this.asianOnlyAllowed) {
			if (this.underlineStyle > 0) {
				this.underlineStyle -= 1;
			} else if (this.underlineStyle != 0) {
				this.underlineStyle = -1;
			}
		}
		this.underlineCombo.setSelectedIndex(this.underlineStyle);
		this.underlineCombo.added(this, x, y, new ELabel("下划线(U):", 'U'), -1, this.dialog);

		// The renderer is handed a combo over the full list even when the visible combo uses the
		// reduced one.
		this.underlineCombo.setRenderer(new FontListRenderer(this.asianOnlyAllowed ? new EComboBox(underlineItems, 0) : this.underlineCombo, DialogGeometry.colorWidth));
		x += DialogGeometry.colorWidth + LayoutMetrics.smallGap + UIConstants.DPIAdjust(2);
		this.underlineColorBox = new ColorBox(DialogGeometry.colorWidth, 1);
		if (this.dialogType == 2) {
			// For dialog type 2, schemeSource must be non-null here; only the five-argument
			// constructor sets it.
			this.underlineColorBox.setAutoColor(this.schemeSource.getMappedColor(this.colorIndices, 1));
		} else {
			this.underlineColorBox.setAutoColor(UIConstants.WINDOW_FONTCOLOR);
		}
		this.underlineColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
		if (this.hasSchemeData) {
			this.underlineColorScheme = this.style.getLineSchemeIdx();
			this.underlineExtra = this.style.getLineExtra();
			if (this.schemeSource != null) {
				this.underlineColorBox.setScheme(this.schemeSource.getMappedColors(this.colorIndices), PatternFills.backgroundEffectNames, this.underlineColorScheme,
						this.underlineExtra);
			}
		}
		this.underlineColor = this.style.getUnderlineColor();
		this.underlineAuto = this.style.isUnderlineColorAuto();
		// Three cases. A type of 0 disables the underline color box, except for dialog types 3,
		// 12, 19 and 13. A negative type leaves the box enabled with either no selection
		// (automatic) or the stored color. A positive type, or 0 in the excepted dialog types,
		// shows the stored color when no scheme is in use.
		if ((this.underlineStyle <= 0)
				&& ((this.underlineStyle != 0) || ((this.dialogType != 3) && (this.dialogType != 12) && (this.dialogType != 19) && (this.dialogType != 13)))) {
			if (this.underlineStyle != -1) {
				this.underlineColorBox.setEnabled(false);
			} else if (this.underlineAuto) {
				this.underlineColorBox.clearSelected();
			} else {
				this.underlineColorBox.setColor(this.underlineColor);
			}
		} else if (this.underlineColorScheme == -1) {
			if (!this.underlineAuto) {
				this.underlineColorBox.setColor(this.underlineColor);
			} else {
				this.underlineColor = this.style.getUnderlineColor();
				this.underlineColorBox.clearSelected();
			}
		}
		this.underlineColorBox.added(this, x, y, new ELabel("下划线颜色(I):", 'I'), -1, this.dialog);
		x += DialogGeometry.colorWidth + LayoutMetrics.smallGap;
		// The combo lists all marks only when the stored value is 3; otherwise it offers the first
		// two. Values 2 and 3 are shown one index lower, so value 3 selects index 2. Values 0 and
		// 1 are shown at the same index.
		this.emphasisType = this.style.getDot();
		String[] emphasisMarks;
		if (this.emphasisType == 3) {
			emphasisMarks = FontOptions.listBulletMarks;
		} else {
			emphasisMarks = new String[2];
			emphasisMarks[0] = FontOptions.listBulletMarks[0];
			emphasisMarks[1] = FontOptions.listBulletMarks[1];
		}
		this.emphasisCombo = new EComboBox(emphasisMarks, DialogGeometry.colorWidth);
		if ((this.emphasisType == 2) || (this.emphasisType == 3)) {
			this.emphasisCombo.setSelectedIndex(this.emphasisType - 1);
		} else {
			this.emphasisCombo.setSelectedIndex(this.emphasisType);
		}
		this.emphasisCombo.added(this, (this.dialogType == 2) || (AppContext2.findContext(this).getAppType() == 0) ? 2147483647 : x, y, new ELabel("着重号(M):",
				(this.dialogType == 2) || (AppContext2.findContext(this).getAppType() == 0) ? '\u6324' : 'M'), -1, this.dialog);

		x = LayoutMetrics.hGap;
		y += (2 * LayoutMetrics.titleHeight + UIConstants.DPIAdjust(4));

		ActionManager actionManager = AppContext2.findContext(this.dialog).getActionManager();
		// This is only the starting state. The restricted-range check below and the per-type list
		// further down can override it, and the later call wins.
		this.emphasisCombo.setEnabled(actionManager.isEnabled3(784));

		new ETitle("效果", DialogGeometry.panelWidth - 2 * LayoutMetrics.hGap).added(this, x, y);

		x += LayoutMetrics.hGap;
		y += (LayoutMetrics.titleHeight + LayoutMetrics.smallGap);
		// The second and third effect columns restart at this y, so the three columns line up.
		int effectsTop = y;

		this.strikeType = this.style.getStrikeThrough();
		// Every effect getter uses the same encoding: 2 means on, 1 means mixed, and 0 means off.
		// The check box is built checked or in the mixed state from that value, and
		// actionPerformed writes getState() back in the same encoding.
		boolean checked = this.strikeType == 2;
		boolean mixed = this.strikeType == 1;
		this.strikeBox = new ECheckBox(" 删除线(K)", checked, FontOptions.codeLetters[0], this.dialog, this, mixed);

		this.strikeBox.added(this, x, y);
		y += LayoutMetrics.checkHeight;

		this.doubleStrikeType = this.style.getDoubleStrike();
		checked = this.doubleStrikeType == 2;
		mixed = this.doubleStrikeType == 1;
		this.doubleStrikeBox = new ECheckBox(" 双删除线(G)", checked, FontOptions.codeLetters[1], this.dialog, this, mixed);

		this.doubleStrikeBox.added(this, x, y);
		y += LayoutMetrics.checkHeight;

		this.superscriptType = this.style.getSuperScript();
		checked = this.superscriptType == 2;
		mixed = this.superscriptType == 1;
		this.superscriptBox = new ECheckBox(" 上标(P)", checked, FontOptions.codeLetters[2], this.dialog, this, mixed);

		this.superscriptBox.added(this, x, y);
		y += LayoutMetrics.checkHeight;

		this.subscriptType = this.style.getSubScript();
		checked = this.subscriptType == 2;
		mixed = this.subscriptType == 1;
		this.subscriptBox = new ECheckBox(" 下标(B)", checked, FontOptions.codeLetters[3], this.dialog, this, mixed);

		this.subscriptBox.added(this, x, y);
		y = effectsTop;
		x = DialogGeometry.effectColumn2X;
		AppContext2 context = AppContext2.findContext(this);
		// Only when a document panel is the active view: a restricted selection range disables
		// emphasis, superscript and subscript, and an unrestricted one enables them.
		if ((context != null) && ((context.getActiveView() instanceof DocumentPanel))) {
			TextEditor editor = EditorHelper.getActiveEditor(context);

			boolean restricted = LayoutUtil.isRestrictedRange(editor.getModel(), editor.getSelectionStart(), editor.getSelectionEnd());
			if (restricted) {
				this.emphasisCombo.setEnabled(false);
				this.superscriptBox.setEnabled(false);
				this.subscriptBox.setEnabled(false);
			} else {
				this.emphasisCombo.setEnabled(true);
				this.superscriptBox.setEnabled(true);
				this.subscriptBox.setEnabled(true);
			}
		}
		// The shadow, outline, emboss and engrave boxes exist only under this condition; otherwise
		// they stay null. Handlers that use them are guarded by the same OS test.
		if ((UIConstants.OS == 1) && (this.dialogType != 19) && (this.dialogType != 2)) {
			this.shadowType = this.style.getFontShadow();
			checked = this.shadowType == 2;
			mixed = this.shadowType == 1;
			this.shadowBox = new ECheckBox(" 阴影(W)", checked, FontOptions.codeLetters[4], this.dialog, this, mixed);

			this.shadowBox.added(this, x, y);
			y += LayoutMetrics.checkHeight;

			this.outlineType = this.style.getOutline();
			checked = this.outlineType == 2;
			mixed = this.outlineType == 1;
			this.outlineBox = new ECheckBox(" 空心(O)", checked, FontOptions.codeLetters[5], this.dialog, this, mixed);

			this.outlineBox.added(this, x, y);
			y += LayoutMetrics.checkHeight;

			this.embossType = this.style.getEmboss();
			checked = this.embossType == 2;
			mixed = this.embossType == 1;
			this.embossBox = new ECheckBox(" 阳文(E)", checked, FontOptions.codeLetters[6], this.dialog, this, mixed);

			this.embossBox.added(this, x, y);
			y += LayoutMetrics.checkHeight;

			this.engraveType = this.style.getEngrave();
			checked = this.engraveType == 2;
			mixed = this.engraveType == 1;
			this.engraveBox = new ECheckBox(" 阴文(V)", checked, FontOptions.codeLetters[7], this.dialog, this, mixed);

			this.engraveBox.added(this, x, y);
		}
		x = DialogGeometry.effectColumn3X;
		y = effectsTop;

		this.smallCapsType = this.style.getSmallcaps();
		checked = this.smallCapsType == 2;
		mixed = this.smallCapsType == 1;
		this.smallCapsBox = new ECheckBox(" 小型大写字母(L)", checked, FontOptions.codeLetters[8], this.dialog, this, mixed);

		this.smallCapsBox.added(this, x, y);
		y += LayoutMetrics.checkHeight;

		this.allCapsType = this.style.getAllcaps();
		checked = this.allCapsType == 2;
		mixed = this.allCapsType == 1;
		this.allCapsBox = new ECheckBox(" 全部大写字母(A)", checked, FontOptions.codeLetters[9], this.dialog, this, mixed);

		this.allCapsBox.added(this, x, y);
		y += LayoutMetrics.checkHeight;

		this.hiddenType = this.style.getHidden();
		checked = this.hiddenType == 2;
		mixed = this.hiddenType == 1;
		this.hiddenBox = new ECheckBox(" 隐藏文字(H)", checked, (this.asianOnlyAllowed) || (AppContext2.findContext(this).getAppType() == 2) ? '\u6324' : FontOptions.codeLetters[10], this.dialog, this, mixed);

		this.hiddenBox.added(this, (this.asianOnlyAllowed) || (AppContext2.findContext(this).getAppType() == 2) ? 2147483647 : x, y);
		y += LayoutMetrics.checkHeight;

		// This disable relies on outlineBox existing. Types 8 and 15 pass the creation test above,
		// so it is non-null here.
		if ((UIConstants.OS == 1) && ((this.dialogType == 8) || (this.dialogType == 15))) {
			this.outlineBox.setEnabled(false);
		}
		x = LayoutMetrics.hGap;
		y += LayoutMetrics.titleHeight;
		new ETitle("预览", DialogGeometry.panelWidth - 2 * LayoutMetrics.hGap).added(this, x, y);
		y += LayoutMetrics.titleHeight;
		x = 2 * LayoutMetrics.hGap;

		// The preview is built from the palette and index array, which may be null with the
		// three-argument constructor. It is then given the full style so it starts out matching
		// the controls.
		this.preview = new FontPreview(0, this.schemeSource, this.style.getStyleName(), this.colorIndices);
		EBeanUtilities.added(this.preview, this, x, y, DialogGeometry.previewWidth, DialogGeometry.previewHeight);
		this.preview.applyCharacterStyle(this.style);

		this.preview.setBorder(EBorder.TEXT_BORDER);

		// The object view is cast to ShapeController. If it is null, no canvas is examined.
		ShapeController shapeController = (ShapeController) AppContext2.findContext(this.dialog).getObjectView();

		ISolidObject canvas = shapeController == null ? null : shapeController.getCurrentCanvas();

		// A current canvas that reports isJalsaLio disables the hidden-text box.
		if ((canvas != null) && (canvas.isJalsaLio())) {
			this.hiddenBox.setEnabled(false);
		}
		// The remaining enable rules depend only on the dialog type. They run after the generic
		// rules above, so they take precedence.
		if ((this.dialogType == 0) || (this.dialogType == 5) || (this.dialogType == 16) || (this.dialogType == 2) || (this.dialogType == 17) || (this.dialogType == 13)
				|| (this.dialogType == 14) || (this.dialogType == 12) || (this.dialogType == 19) || (this.dialogType == 7) || (this.dialogType == 15)
				|| (this.dialogType == 18) || (this.dialogType == 8) || (this.dialogType == 20)) {
			this.hiddenBox.setEnabled(false);
		}
		if ((this.dialogType == 16) || (this.dialogType == 15) || (this.dialogType == 8)) {
			this.smallCapsBox.setEnabled(false);
			this.allCapsBox.setEnabled(false);
		}
		if ((this.dialogType == 0) || (this.dialogType == 13) || (this.dialogType == 16) || (this.dialogType == 8) || (this.dialogType == 14) || (this.dialogType == 12)
				|| (this.dialogType == 19) || (this.dialogType == 7) || (this.dialogType == 15) || (this.dialogType == 20)) {
			this.emphasisCombo.setEnabled(false);
		}
		// Types 12, 19 and 20 clear the font selections and lock the font and size inputs. 19 and
		// 20 also lock several effects.
		if (this.dialogType == 12) {
			this.fontCombo.setSelectedIndex(-1);
			this.fontCombo.setEnabled(false);
			this.asianFontCombo.setSelectedIndex(-1);
			this.asianFontCombo.setEnabled(false);
			this.sizeField.setEnabled(false);
			this.sizeList.setEnabled(false);
		} else if ((this.dialogType == 19) || (this.dialogType == 20)) {
			this.fontCombo.setSelectedIndex(-1);
			this.fontCombo.setEnabled(false);
			this.asianFontCombo.setSelectedIndex(-1);
			this.asianFontCombo.setEnabled(false);
			this.sizeField.setEnabled(false);
			this.sizeList.setEnabled(false);

			this.hiddenBox.setEnabled(false);
			this.superscriptBox.setEnabled(false);
			this.subscriptBox.setEnabled(false);
			this.allCapsBox.setEnabled(false);
			this.smallCapsBox.setEnabled(false);
		} else if (this.dialogType == 10) {
			this.hiddenBox.setEnabled(false);
			this.superscriptBox.setEnabled(false);
			this.subscriptBox.setEnabled(false);
			this.allCapsBox.setEnabled(false);
			this.smallCapsBox.setEnabled(false);
		} else if (this.dialogType == 11) {
			this.sizeField.setEnabled(false);
			this.sizeList.setEnabled(false);
			this.fontColorBox.setEnabled(false);
			this.underlineCombo.setEnabled(false);
			this.underlineColorBox.setEnabled(false);
			this.emphasisCombo.setEnabled(false);
			this.strikeBox.setEnabled(false);
			this.doubleStrikeBox.setEnabled(false);
			this.superscriptBox.setEnabled(false);
			this.subscriptBox.setEnabled(false);
			if (UIConstants.OS == 1) {
				this.shadowBox.setEnabled(false);
				this.outlineBox.setEnabled(false);
				this.embossBox.setEnabled(false);
				this.engraveBox.setEnabled(false);
			}
			this.hiddenBox.setEnabled(false);
			this.allCapsBox.setEnabled(false);
			this.smallCapsBox.setEnabled(false);
		} else if (this.dialogType == 4) {
			this.smallCapsBox.setEnabled(false);
			if (UIConstants.OS == 1) {
				this.outlineBox.setEnabled(false);
			}
			if (AppContext2.findContext(this.dialog).getAppType() != 1) {
				this.hiddenBox.setEnabled(false);
			}
		} else if (this.dialogType == 3) {
			// Type 3 makes every effect box three-state while keeping its current state, so the
			// user can return any of them to mixed.
			refreshCheckStates();
		}
		// Attached last so the setup above does not trigger any handler.
		addListeners();
	}

	/**
	 * Always blanks the font and size inputs. Only when clearAll is true does it also clear style,
	 * color and underline, and put the two strike boxes into the mixed state (1).
	 */
	public void clearFields(boolean clearAll) {
		if (this.asianFontCombo != null) {
			this.asianFontCombo.editor.setText("");
		}
		if (this.fontCombo != null) {
			this.fontCombo.editor.setText("");
		}
		if (this.arabicFontCombo != null) {
			this.arabicFontCombo.editor.setText("");
		}
		if (this.sizeField != null) {
			this.sizeField.setText("");
			this.sizeList.setSelectedIndex(-1);
		}
		if (clearAll) {
			if (this.styleField != null) {
				this.styleField.setText("");
				this.styleList.setSelectedIndex(-1);
			}
			if (this.fontColorBox != null) {
				this.fontColorBox.clearSelected();
			}
			if (this.underlineCombo != null) {
				this.underlineCombo.setSelectedIndex(-1);
			}
			if (this.underlineColorBox != null) {
				this.underlineColorBox.clearSelected();
			}
			if (this.strikeBox != null) {
				this.strikeBox.setThreeState(true);
				this.strikeBox.setState(1);
			}
			if (this.doubleStrikeBox != null) {
				this.doubleStrikeBox.setThreeState(true);
				this.doubleStrikeBox.setState(1);
			}
		}
	}

	/**
	 * Puts every control into the blank or mixed state. The underline combo is the exception for
	 * dialog type 12: it selects index 0 instead of no selection.
	 */
	public void resetFields() {
		if (this.asianFontCombo != null) {
			this.asianFontCombo.editor.setText("");
		}
		if (this.fontCombo != null) {
			this.fontCombo.editor.setText("");
		}
		if (this.arabicFontCombo != null) {
			this.arabicFontCombo.editor.setText("");
		}
		if (this.styleField != null) {
			this.styleField.setText("");
			this.styleList.setSelectedIndex(-1);
		}
		if (this.sizeField != null) {
			this.sizeField.setText("");
			this.sizeList.setSelectedIndex(-1);
		}
		if (this.fontColorBox != null) {
			this.fontColorBox.clearSelected();
		}
		if (this.underlineCombo != null) {
			// For dialog type 12 the underline combo shows index 0 rather than no selection.
			if (this.dialogType == 12)
				this.underlineCombo.setSelectedIndex(0);
			else {
				this.underlineCombo.setSelectedIndex(-1);
			}
		}
		if (this.underlineColorBox != null) {
			this.underlineColorBox.clearSelected();
		}
		if (this.emphasisCombo != null) {
			this.emphasisCombo.setSelectedIndex(-1);
		}
		if (this.strikeBox != null) {
			this.strikeBox.setThreeState(true);
			this.strikeBox.setState(1);
		}
		if (this.doubleStrikeBox != null) {
			this.doubleStrikeBox.setThreeState(true);
			this.doubleStrikeBox.setState(1);
		}
		if (this.superscriptBox != null) {
			this.superscriptBox.setThreeState(true);
			this.superscriptBox.setState(1);
		}
		if (this.subscriptBox != null) {
			this.subscriptBox.setThreeState(true);
			this.subscriptBox.setState(1);
		}
		if ((UIConstants.OS == 1) && (this.shadowBox != null)) {
			this.shadowBox.setThreeState(true);
			this.shadowBox.setState(1);
		}
		if ((UIConstants.OS == 1) && (this.outlineBox != null)) {
			this.outlineBox.setThreeState(true);
			this.outlineBox.setState(1);
		}
		if ((UIConstants.OS == 1) && (this.embossBox != null)) {
			this.embossBox.setThreeState(true);
			this.embossBox.setState(1);
		}
		if ((UIConstants.OS == 1) && (this.engraveBox != null)) {
			this.engraveBox.setThreeState(true);
			this.engraveBox.setState(1);
		}
		if (this.smallCapsBox != null) {
			this.smallCapsBox.setThreeState(true);
			this.smallCapsBox.setState(1);
		}
		if (this.allCapsBox != null) {
			this.allCapsBox.setThreeState(true);
			this.allCapsBox.setState(1);
		}
		if (this.hiddenBox != null) {
			this.hiddenBox.setThreeState(true);
			this.hiddenBox.setState(1);
		}
	}

	public void setFontMode(byte newMode) {
		this.fontMode = newMode;
	}

	public byte getFontMode() {
		return this.fontMode;
	}

	/**
	 * Focuses the underline combo when asked. Otherwise it focuses the Asian font editor if that
	 * combo exists, falling back to the Latin font editor.
	 */
	public void focusField(boolean underline) {
		if (underline)
			this.underlineCombo.requestFocus();
		else if (this.asianFontCombo != null)
			this.asianFontCombo.editor.requestFocus();
		else
			this.fontCombo.editor.requestFocus();
	}

	/**
	 * Selects and scrolls to the entry whose index equals the stored font style. A style of -1, or
	 * one outside the list, leaves nothing selected.
	 */
	private void initStyleList() {
		this.styleList = new EList(FontOptions.fontStyleNames, DialogGeometry.styleWidth, LayoutMetrics.listHeight, true);
		this.styleList.added(this, DialogGeometry.styleListX, LayoutMetrics.titleHeight + LayoutMetrics.fieldHeight, null, 0, this.dialog);

		this.styleListIndex = this.style.getFontStyle();
		if (this.styleListIndex == -1) {
			this.styleList.clearSelection();
			return;
		}
		int count = FontOptions.fontStyleNames.length;
		for (int i = 0; i < count; i++)
			if (this.styleListIndex == i) {
				this.styleList.setSelectedIndex(i);
				this.styleList.ensureIndexIsVisible(i);
				break;
			}
	}

	/**
	 * Font, style and size text fields report through text events handled in run(). Lists report
	 * through selection and mouse events, and the color, underline and emphasis controls through
	 * action events. The Asian combo gets no listeners for dialog type 7 and does not exist for
	 * type 11.
	 */
	protected void addListeners() {
		this.fontColorBox.addActionListener(this);
		this.underlineCombo.addActionListener(this);
		this.underlineColorBox.addActionListener(this);
		this.emphasisCombo.addActionListener(this);

		if ((this.dialogType != 7) && (this.dialogType != 11)) {
			this.asianFontCombo.addActionListener(this);
			this.asianFontCombo.editor.getTextModel().addTextEventListener(this);
		}

		if (this.arabicFontCombo != null) {
			this.arabicFontCombo.editor.getTextModel().addTextEventListener(this);
		}

		if (this.styleCombo != null) {
			this.styleCombo.editor.getTextModel().addTextEventListener(this);
		}

		// The complex size combo is applied on action or focus loss. The complex font and style
		// combos react only to text events.
		if (this.sizeCombo != null) {
			this.sizeCombo.addActionListener(this);
			this.sizeCombo.addFocusListener(this);
		}

		this.fontCombo.addActionListener(this);
		this.fontCombo.editor.getTextModel().addTextEventListener(this);
		this.styleField.addKeyListener(this);
		this.styleList.addMouseListener(this);
		this.styleList.addListSelectionListener(this);
		this.styleField.getTextModel().addTextEventListener(this);
		this.sizeField.addKeyListener(this);
		this.sizeField.getTextModel().addTextEventListener(this);
		this.sizeField.addFocusListener(this);
		this.sizeList.addMouseListener(this);
		this.sizeList.addListSelectionListener(this);
	}

	/**
	 * Unparsable text falls back to 12. The value is divided by the current font scale, and
	 * results outside 1 to 1638 become 12; for example, 24 typed at scale 2 stores 12.
	 */
	private void applySize() {
		String text = this.sizeField.getText();
		text = DlgUtility.normalizeInput(text);
		float value = 12.0F;
		try {
			value = Float.valueOf(text).floatValue();
		} catch (NumberFormatException e) {
			value = 12.0F;
		}
		float scale = computeScale(true);
		float size = value / scale;
		if ((size > 1638.0F) || (size < 1.0F)) {
			size = 12.0F;
		}
		// In mode 1, a selected list entry below reversedPointSizes.length is stored as that
		// table's size and flagged as a named size, but only when the list holds more entries than
		// that table. For type 2 the list is two tables joined, and only the second part counts,
		// after subtracting the first part's length. Application type 0 always takes the numeric
		// path.
		if (mode == 1) {
			int count = FontOptions.reversedPointSizes.length;
			int index = this.sizeList.getSelectedIndex();
			int inSecondPart = 0;
			if ((this.dialogType == 2) && (index >= FontOptions.fontSizeStrings.length)) {
				index -= FontOptions.fontSizeStrings.length;
				inSecondPart = 1;
			}

			if ((index >= 0) && (index < count) && (count < this.sizeList.getModel().getSize())
					&& ((this.dialogType != 2) || ((this.dialogType == 2) && (inSecondPart != 0))) && (this.appContext.getAppType() != 0)) {
				this.style.setFontSize(FontOptions.reversedPointSizes[index]);
				this.appContext.getMainControl().setNamedFontSize(this.appContext, true);
				CharacterStyle.applyOnSet = true;
			} else {
				this.style.setFontSize(size);
				this.appContext.getMainControl().setNamedFontSize(this.appContext, false);
				CharacterStyle.applyOnSet = false;
			}
		} else {
			this.style.setFontSize(size);
		}
		this.preview.applyCharacterStyle(this.style);
	}

	/**
	 * Runs from run() after each edit of the size field. The list scrolls to the first entry whose
	 * first character matches. Texts of up to four characters are then compared exactly from that
	 * entry on, and a match is selected with syncing off so it is not applied again. Typing "1"
	 * only scrolls; typing "12" also selects an entry equal to "12".
	 */
	private void selectSizeByPrefix(String[] sizes) {
		String text = this.sizeField.getText();
		int length = text.length();
		this.sizeList.clearSelection();
		if (length == 0) {
			return;
		}

		char first = text.charAt(0);
		int count = sizes.length;
		boolean found = false;
		int start = 0;
		for (int i = 0; i < count; i++)
			if (first == sizes[i].charAt(0)) {
				if (!this.updatingField) {
					this.sizeList.ensureIndexIsVisible(i);
				}
				start = i;
				found = true;
				break;
			}
		if (length > 4) {
			return;
		}
		if (found)
			for (int i = start; i < count; i++)
				if (text.equals(sizes[i])) {
					this.syncing = false;
					this.sizeList.setSelectedIndex(i);
					this.sizeList.ensureIndexIsVisible(i);
					this.syncing = true;
					return;
				}
	}

	/**
	 * Returns the name to store, or null for empty text. When the editor shows the "(使用中文字体)"
	 * text, the Asian editor's text is returned. It first searches the Asian names that also pass
	 * isAsianLatinFont, then the Latin list with that many leading entries skipped. With no match
	 * it returns the default Latin font and leaves latinMatched false.
	 */
	private String matchLatinFont() {
		String text = this.fontCombo.editor.getText();
		if (text.equals("(使用中文字体)")) {
			return this.asianFontCombo.editor.getText().trim();
		}
		if (text.length() == 0) {
			return null;
		}

		this.latinMatched = false;
		Vector asianNames = FontFileParseKit.getAsianName();
		// Both passes keep the parse kit's order, so the array stays sorted only if that source
		// list is; binarySearch needs sorted input.
		Vector asianLatinNames = new Vector();
		int asianCount = asianNames.size();
		for (int i = 0; i < asianCount; i++) {
			String name = (String) asianNames.get(i);
			if (FontFileParseKit.isAsianLatinFont(name)) {
				asianLatinNames.add(name);
			}
		}

		int count = asianLatinNames.size();
		String[] asianLatinArray = new String[count];

		for (int i = 0; i < count; i++) {
			String name = (String) asianLatinNames.get(i);
			if (FontFileParseKit.isAsianLatinFont(name)) {
				asianLatinArray[i] = name;
			}
		}
		int index = binarySearch(asianLatinArray, text);
		if (index >= 0) {
			this.latinMatched = true;
			if (this.dialogType == 11) {
				this.fontCombo.setSelectedItem(text);
			} else {
				// Outside type 11 the combo index is offset by one from the array index.
				this.fontCombo.setSelectedIndex(index + 1);
			}
			String name = asianLatinArray[index];
			this.fontCombo.editor.setText(name);
			return name;
		}
		Vector latinNames = (Vector) FontFileParseKit.getLatinName().clone();
		if (this.dialogType == 11)
			latinNames.remove(0);
		Object[] latinArray = latinNames.toArray();
		// Assumes the Latin list begins with as many entries as there are Asian-Latin names, and
		// skips exactly that many.
		String[] remainingNames = new String[latinArray.length - asianLatinArray.length];
		System.arraycopy(latinArray, asianLatinArray.length, remainingNames, 0, latinArray.length - asianLatinArray.length);
		int remainingIndex = binarySearch(remainingNames, text);
		if (remainingIndex >= 0) {
			this.latinMatched = true;
			String name = remainingNames[remainingIndex];
			this.fontCombo.setSelectedItem(name);
			this.fontCombo.editor.setText(name);
			// The first remaining entry stands for the Asian font, so the Asian editor's text is
			// returned in its place when that combo exists.
			if ((remainingIndex == 0) && (this.asianFontCombo != null)) {
				return this.asianFontCombo.editor.getText();
			}
			return name;
		}
		return CharacterStyle.DEFAULT_LATIN_FONT;
	}

	/**
	 * A case-insensitive binary search, comparing upper-cased strings. It returns the index on a
	 * hit, or -(insertion point + 1) on a miss. For names ARIAL, COURIER, TIMES, the key "courier"
	 * returns 1, while "Dotum" ends with low at 2 and returns -3.
	 */
	private int binarySearch(String[] names, String key) {
		int low = 0;
		int high = names.length - 1;
		while (low <= high) {
			int mid = (low + high) / 2;
			int cmp = names[mid].toUpperCase().compareTo(key.toUpperCase());
			if (cmp < 0)
				low = mid + 1;
			else if (cmp > 0)
				high = mid - 1;
			else
				return mid;
		}
		return -(low + 1);
	}

	/**
	 * An exact case-insensitive search over the Asian names. On a hit it selects the entry and
	 * rewrites the editor with the listed spelling. Empty text returns null, and a miss returns
	 * the default Asian font with asianMatched false.
	 */
	private String matchAsianFont() {
		this.asianMatched = false;
		String text = this.asianFontCombo.editor.getText();
		if (text.length() == 0) return null;

		Object[] nameObjects = FontFileParseKit.getAsianName().toArray();
		String[] names = new String[nameObjects.length];
		System.arraycopy(nameObjects, 0, names, 0, nameObjects.length);
		int index = binarySearch(names, text);
		if (index >= 0) {
			this.asianMatched = true;
			this.asianFontCombo.setSelectedIndex(index);
			String name = names[index];
			this.asianFontCombo.editor.setText(name);
			return name;
		}
		return CharacterStyle.DEFAULT_ASIAN_FONT;
	}

	/**
	 * Reads each box's state before switching it to three-state and writes it back, so the visible
	 * state survives the mode change. The shadow group is touched only under the same OS test that
	 * created it.
	 */
	private void refreshCheckStates() {
		int state = this.strikeBox.getState();
		this.strikeBox.setThreeState(true);
		this.strikeBox.setState(state);

		state = this.doubleStrikeBox.getState();
		this.doubleStrikeBox.setThreeState(true);
		this.doubleStrikeBox.setState(state);

		state = this.superscriptBox.getState();
		this.superscriptBox.setThreeState(true);
		this.superscriptBox.setState(state);

		state = this.subscriptBox.getState();
		this.subscriptBox.setThreeState(true);
		this.subscriptBox.setState(state);
		if (UIConstants.OS == 1) {
			state = this.shadowBox.getState();
			this.shadowBox.setThreeState(true);
			this.shadowBox.setState(state);

			state = this.outlineBox.getState();
			this.outlineBox.setThreeState(true);
			this.outlineBox.setState(state);

			state = this.embossBox.getState();
			this.embossBox.setThreeState(true);
			this.embossBox.setState(state);

			state = this.engraveBox.getState();
			this.engraveBox.setThreeState(true);
			this.engraveBox.setState(state);
		}
		state = this.smallCapsBox.getState();
		this.smallCapsBox.setThreeState(true);
		this.smallCapsBox.setState(state);

		state = this.allCapsBox.getState();
		this.allCapsBox.setThreeState(true);
		this.allCapsBox.setState(state);

		state = this.hiddenBox.getState();
		this.hiddenBox.setThreeState(true);
		this.hiddenBox.setState(state);
	}

	/**
	 * Compares the field text, ignoring case, with the four style names. On a match it selects
	 * that entry, stores the index as the font style and sets styleChanged so run() rewrites the
	 * field with the listed spelling.
	 */
	private void matchStyle() {
		String text = this.styleField.getText();
		this.styleList.clearSelection();
		for (int i = 0; i < 4; i++) {
			if (text.equalsIgnoreCase(FontOptions.fontStyleNames[i])) {
				this.styleChanged = true;
				this.styleList.setSelectedIndex(i);
				this.style.setFontStyleInt(i);
				this.preview.applyCharacterStyle(this.style);
				break;
			}
		}
	}

	/**
	 * The lowercase copy is built once on first use. A case-insensitive match stores the listed
	 * name as the Asian font. When the Latin editor shows "(使用中文字体)", the same name also becomes
	 * the Latin font. Text without a match changes nothing.
	 */
	private void applyAsianFont() {
		if ((this.asianNamesLower == null) || (this.asianNamesLower.size() == 0)) {
			this.asianNamesLower = ((Vector) FontFileParseKit.getAsianName().clone());
			int size = this.asianNamesLower.size();
			for (int i = 0; i < size; i++) {
				this.asianNamesLower.set(i, ((String) this.asianNamesLower.get(i)).toLowerCase());
			}
		}
		this.asianFontNames = FontFileParseKit.getAsianName();
		String text = this.asianFontCombo.editor.getText();
		int index = this.asianNamesLower.indexOf(text.toLowerCase());

		if (index != -1) {
			this.asianChanged = true;
			String name = (String) this.asianFontNames.get(index);
			String latinText = this.fontCombo.editor.getText();
			if (latinText.equals("(使用中文字体)")) {
				this.style.setLatinFontName(name);
			}
			this.style.setAsiaFontName(name);
			this.preview.applyCharacterStyle(this.style);
		}
	}

	/**
	 * The lowercase list comes from the same source as latinFontNames for this dialog type, so
	 * indexes line up. The "(使用中文字体)" text copies the Asian editor's raw text into the Latin font
	 * without any lookup. Under type 11, a matched Asian font name is stored as the Asian font as
	 * well.
	 */
	private void applyLatinFont() {
		if ((this.latinNamesLower == null) || (this.latinNamesLower.size() == 0)) {
			if (this.dialogType != 11)
				this.latinNamesLower = ((Vector) FontFileParseKit.getLatinName().clone());
			else {
				this.latinNamesLower = ((Vector) FontFileParseKit.getAllFontName().clone());
			}
			int size = this.latinNamesLower.size();
			for (int i = 0; i < size; i++) {
				this.latinNamesLower.set(i, ((String) this.latinNamesLower.get(i)).toLowerCase());
			}
		}

		String text = this.fontCombo.editor.getText();

		if (text.equals("(使用中文字体)")) {
			String asianText = this.asianFontCombo.editor.getText();

			this.style.setLatinFontName(asianText);
		} else {
			int index = this.latinNamesLower.indexOf(text.toLowerCase());

			if (index != -1) {
				this.latinChanged = true;
				String name = (String) this.latinFontNames.get(index);
				if ((FontValueUtils.isAsianFontName(name)) && (this.dialogType == 11)) {
					this.style.setAsiaFontName(name);
				}
				this.style.setLatinFontName(name);
				this.preview.applyCharacterStyle(this.style);
			}
		}
	}

	/**
	 * Looks the typed text up case-insensitively and stores the parse kit's spelling of a matched
	 * name as the complex font. Unmatched text is ignored.
	 */
	private void applyArabicFont() {
		if ((this.arabicNamesLower == null) || (this.arabicNamesLower.size() == 0)) {
			this.arabicNamesLower = ((Vector) FontFileParseKit.getArabicName().clone());
			int size = this.arabicNamesLower.size();
			for (int i = 0; i < size; i++) {
				this.arabicNamesLower.set(i, ((String) this.arabicNamesLower.get(i)).toLowerCase());
			}
		}
		String text = this.arabicFontCombo.editor.getText();
		int index = this.arabicNamesLower.indexOf(text.toLowerCase());
		if (index != -1) {
			this.arabicChanged = true;
			String name = (String) FontFileParseKit.getArabicName().get(index);
			this.style.setComplexFontName(name);
			this.preview.applyCharacterStyle(this.style);
		}
	}

	/**
	 * Exact, case-sensitive comparison against the four style names. A hit stores the index as the
	 * complex font style.
	 */
	private void applyScript() {
		String text = this.styleCombo.editor.getText();
		for (int i = 0; i < 4; i++)
			if ((FontOptions.fontStyleNames[i]).equals(text)) {
				this.style.setComplexFontStyle((byte) i);
				this.preview.applyCharacterStyle(this.style);
			}
	}

	/**
	 * In mode 1, text equal to one of the first 16 size names stores that name's point size. Other
	 * text is parsed as a number, and text that fails to parse leaves the complex size unchanged.
	 */
	private void applySizeText() {
		String text = this.sizeCombo.editor.getText();
		int notNamed = 1;
		if (mode == 1) {
			for (int i = 0; i < 16; i++) {
				if (text.equals(FontOptions.fontSizeNames[i])) {
					notNamed = 0;
					this.style.setComplexFontSize(FontOptions.reversedPointSizes[i]);
					this.preview.applyCharacterStyle(this.style);
				}

			}

			if (notNamed != 0) {
				try {
					float value = Float.valueOf(text).floatValue();
					this.style.setComplexFontSize(value);
					this.preview.applyCharacterStyle(this.style);
				} catch (NumberFormatException e) {
				}
			}
		} else {
			try {
				float value = Float.valueOf(text).floatValue();
				this.style.setComplexFontSize(value);
				this.preview.applyCharacterStyle(this.style);
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * Only records which text model changed. The work is queued for run() so it happens after the
	 * edit completes. Events raised while run() is executing update changedDocument but do not
	 * queue another run.
	 */
	@Override
	public void textInserted(TextEvent event) {
		this.changedDocument = event.getDocument();
		if (this.running) {
			return;
		}
		SwingUtilities.invokeLater(this);
	}

	@Override
	public void textRemoved(TextEvent event) {
		textInserted(event);
	}

	@Override
	public void textChanged(TextEvent event) {
	}

	@Override
	public void attributesChanged(TextEvent event) {
	}

	/**
	 * Dispatches on the event source. Effects that exclude each other are kept consistent. Turning
	 * one on (state 2) turns its partner off. Setting one to mixed (1) makes a three-state partner
	 * mixed too and clears a two-state one. The partner's resulting state is then written into the
	 * style as well.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == this.strikeBox) {
			int state = this.strikeBox.getState();
			this.style.setStrikeThrough((byte) state);
			if (state != 0) {
				if (state == 1) {
					if (!this.doubleStrikeBox.isThreeState()) this.doubleStrikeBox.setState(0);
					else if (this.doubleStrikeBox.getState() != 1) this.doubleStrikeBox.setState(1);
				} else if (this.doubleStrikeBox.getState() != 0) {
					this.doubleStrikeBox.setState(0);
				}

			}

			this.style.setDoubleStrike((byte) this.doubleStrikeBox.getState());
			this.preview.applyCharacterStyle(this.style);
		} else if (source == this.doubleStrikeBox) {
			int state = this.doubleStrikeBox.getState();
			this.style.setDoubleStrike((byte) state);
			if (state != 0) {
				if (state == 1) {
					if (!this.strikeBox.isThreeState()) this.strikeBox.setState(0);
					else if (this.strikeBox.getState() != 1) this.strikeBox.setState(1);
				} else if (this.strikeBox.getState() != 0) {
					this.strikeBox.setState(0);
				}

			}

			this.style.setStrikeThrough((byte) this.strikeBox.getState());
			this.preview.applyCharacterStyle(this.style);
		} else if (source == this.superscriptBox) {
			int state = this.superscriptBox.getState();
			this.style.setSuperScript((byte) state);
			if (state != 0) {
				if (state == 1) {
					if (!this.subscriptBox.isThreeState()) this.subscriptBox.setState(0);
					else if (this.subscriptBox.getState() != 1) this.subscriptBox.setState(1);
				} else if (this.subscriptBox.getState() != 0) {
					this.subscriptBox.setState(0);
				}

			}

			this.style.setSubScript((byte) this.subscriptBox.getState());
			this.preview.applyCharacterStyle(this.style);
		} else if (source == this.subscriptBox) {
			int state = this.subscriptBox.getState();
			this.style.setSubScript((byte) state);
			if (state != 0) {
				if (state == 1) {
					if (!this.superscriptBox.isThreeState()) this.superscriptBox.setState(0);
					else if (this.superscriptBox.getState() != 1) this.superscriptBox.setState(1);
				} else if (this.superscriptBox.getState() != 0) {
					this.superscriptBox.setState(0);
				}

			}

			this.style.setSuperScript((byte) this.superscriptBox.getState());
			this.preview.applyCharacterStyle(this.style);
		} else if ((UIConstants.OS == 1) && (source == this.shadowBox)) {
			int state = this.shadowBox.getState();
			this.style.setFontShadow((byte) state);
			if (state != 0) {
				if (state == 1) {
					if (this.dialogType != 3) {
						if (!this.embossBox.isThreeState()) this.embossBox.setState(0);
						else if (this.embossBox.getState() != 1) this.embossBox.setState(1);

						if (!this.engraveBox.isThreeState()) this.engraveBox.setState(0);
						else if (this.engraveBox.getState() != 1) this.engraveBox.setState(1);
					}
				} else {
					// When shadow or outline is switched on and the font color is the window
					// background color, that color is reset to null so the text does not stay
					// drawn in the background color.
					if ((this.fontColorBox.getRealColor() != null) && (this.fontColorBox.getColor() != null)
							&& (this.fontColorBox.getColor().equals(UIConstants.WINDOW_BACKCOLOR))) {
						this.fontColorBox.setColor(null);
					}
					if (this.dialogType != 3) {
						this.engraveBox.setState(0);
						this.embossBox.setState(0);
					}
				}
			}
			this.style.setForeground(this.fontColorBox.getColor());
			this.fontColorBox.repaint();
			this.style.setEmboss((byte) this.embossBox.getState());
			this.style.setEngrave((byte) this.engraveBox.getState());
			this.preview.applyCharacterStyle(this.style);
		} else if ((UIConstants.OS == 1) && (source == this.outlineBox)) {
			int state = this.outlineBox.getState();
			this.style.setOutline((byte) state);
			if (state != 0) {
				if (state == 1) {
					if (this.dialogType != 3) {
						if (!this.embossBox.isThreeState()) this.embossBox.setState(0);
						else if (this.embossBox.getState() != 1) this.embossBox.setState(1);

						if (!this.engraveBox.isThreeState()) this.engraveBox.setState(0);
						else if (this.engraveBox.getState() != 1) this.engraveBox.setState(1);
					}
				} else {
					if ((this.fontColorBox.getRealColor() != null) && (this.fontColorBox.getColor() != null)
							&& (this.fontColorBox.getColor().equals(UIConstants.WINDOW_BACKCOLOR))) {
						this.fontColorBox.setColor(null);
					}
					if (this.dialogType != 3) {
						this.engraveBox.setState(0);
						this.embossBox.setState(0);
					}
				}
			}
			this.style.setForeground(this.fontColorBox.getColor());
			this.fontColorBox.repaint();
			this.style.setEmboss((byte) this.embossBox.getState());
			this.style.setEngrave((byte) this.engraveBox.getState());
			this.style.setOutline((byte) state);
			this.preview.applyCharacterStyle(this.style);
		} else if ((UIConstants.OS == 1) && (source == this.embossBox)) {
			int state = this.embossBox.getState();
			this.style.setEmboss((byte) state);
			// Switching emboss or engrave off undoes the background-colored text. The color goes
			// back to null, and for type 2 the scheme returns to entry 1. Switching it on turns a
			// null (automatic) color into the window background color; for type 2 this happens
			// only from scheme 1 and also sets the scheme to -1. Type 3 changes neither the color
			// nor the other effect boxes.
			if (state == 0) {
				if ((this.fontColorBox.getRealColor() != null) && (this.fontColorBox.getColor() != null) && (this.fontColorBox.getColor().equals(UIConstants.WINDOW_BACKCOLOR))) {
					if (this.dialogType == 2) {
						this.fontColorBox.setColor(null);
						if (this.schemeSource != null)
							this.fontColorBox.setScheme(this.schemeSource.getMappedColors(this.colorIndices), PatternFills.backgroundEffectNames, 1, null);
					} else if (this.dialogType != 3) {
						this.fontColorBox.setColor(null);
					}
				}
			} else if (state == 1) {
				if (this.dialogType != 3) {
					if (!this.shadowBox.isThreeState()) this.shadowBox.setState(0);
					else if (this.shadowBox.getState() != 1) this.shadowBox.setState(1);

					if (!this.outlineBox.isThreeState()) this.outlineBox.setState(0);
					else if (this.outlineBox.getState() != 1) this.outlineBox.setState(1);

					if (!this.engraveBox.isThreeState()) this.engraveBox.setState(0);
					else if (this.engraveBox.getState() != 1) this.engraveBox.setState(1);
				}
			} else {
				if ((this.fontColorBox.getRealColor() != null) && (this.fontColorBox.getColor() == null)) {
					if (this.dialogType == 2) {
						if ((this.schemeSource != null) && (this.fontColorBox.getScheme() == 1)) {
							this.fontColorBox.setColor(UIConstants.WINDOW_BACKCOLOR);
							this.fontColorBox.setScheme(this.schemeSource.getMappedColors(this.colorIndices), PatternFills.backgroundEffectNames, -1, null);
						}
					} else if (this.dialogType != 3) this.fontColorBox.setColor(UIConstants.WINDOW_BACKCOLOR);

				}

				if (this.dialogType != 3) {
					this.shadowBox.setState(0);
					if (this.outlineBox.isEnabled()) {
						this.outlineBox.setState(0);
					}
					this.engraveBox.setState(0);
				}
			}
			this.style.setForeground(this.fontColorBox.getColor());
			if (this.schemeSource != null) this.style.setFontSchemeAndExtra(this.fontColorBox.getScheme(), this.fontColorBox.getExtra());
			this.fontColorBox.repaint();
			this.style.setFontShadow((byte) this.shadowBox.getState());
			this.style.setOutline((byte) this.outlineBox.getState());
			this.style.setEngrave((byte) this.engraveBox.getState());
			this.preview.applyCharacterStyle(this.style);
		} else if ((UIConstants.OS == 1) && (source == this.engraveBox)) {
			int state = this.engraveBox.getState();
			this.style.setEngrave((byte) state);
			if (state == 0) {
				if ((this.fontColorBox.getRealColor() != null) && (this.fontColorBox.getColor() != null) && (this.fontColorBox.getColor().equals(UIConstants.WINDOW_BACKCOLOR))) {
					if (this.dialogType == 2) {
						this.fontColorBox.setColor(null);
						if (this.schemeSource != null)
							this.fontColorBox.setScheme(this.schemeSource.getMappedColors(this.colorIndices), PatternFills.backgroundEffectNames, 1, null);
					} else if (this.dialogType != 3) {
						this.fontColorBox.setColor(null);
					}
				}
			} else if (state == 1) {
				if (this.dialogType != 3) {
					if (!this.shadowBox.isThreeState()) this.shadowBox.setState(0);
					else if (this.shadowBox.getState() != 1) this.shadowBox.setState(1);

					if (!this.outlineBox.isThreeState()) this.outlineBox.setState(0);
					else if (this.outlineBox.getState() != 1) this.outlineBox.setState(1);

					if (!this.embossBox.isThreeState()) this.embossBox.setState(0);
					else if (this.embossBox.getState() != 1) this.embossBox.setState(1);
				}
			} else {
				if ((this.fontColorBox.getRealColor() != null) && (this.fontColorBox.getColor() == null)) {
					if (this.dialogType == 2) {
						if ((this.schemeSource != null) && (this.fontColorBox.getScheme() == 1)) {
							this.fontColorBox.setColor(UIConstants.WINDOW_BACKCOLOR);
							this.fontColorBox.setScheme(this.schemeSource.getMappedColors(this.colorIndices), PatternFills.backgroundEffectNames, -1, null);
						}
					} else if (this.dialogType != 3) this.fontColorBox.setColor(UIConstants.WINDOW_BACKCOLOR);

				}

				if (this.dialogType != 3) {
					this.shadowBox.setState(0);
					if (this.outlineBox.isEnabled()) {
						this.outlineBox.setState(0);
					}
					this.embossBox.setState(0);
				}
			}
			this.style.setForeground(this.fontColorBox.getColor());
			if (this.schemeSource != null) this.style.setFontSchemeAndExtra(this.fontColorBox.getScheme(), this.fontColorBox.getExtra());
			this.fontColorBox.repaint();
			this.style.setFontShadow((byte) this.shadowBox.getState());
			this.style.setOutline((byte) this.outlineBox.getState());
			this.style.setEmboss((byte) this.embossBox.getState());
			this.preview.applyCharacterStyle(this.style);
		} else if (source == this.smallCapsBox) {
			int state = this.smallCapsBox.getState();
			this.style.setSmallcaps((byte) state);
			// Small caps and all caps exclude each other with the same on, mixed and off rules.
			// All caps changes small caps only while the small-caps box is enabled.
			if (state == 1) {
				if (!this.allCapsBox.isThreeState()) this.allCapsBox.setState(0);
				else if (this.allCapsBox.getState() != 1) this.allCapsBox.setState(1);
			} else if ((state == 2) && (
					(this.allCapsBox.getState() == 2) || (this.allCapsBox.getState() == 1))) {
				this.allCapsBox.setState(0);
			}

			this.style.setAllcaps((byte) this.allCapsBox.getState());
			this.preview.applyCharacterStyle(this.style);
		} else if (source == this.allCapsBox) {
			int state = this.allCapsBox.getState();
			this.style.setAllcaps((byte) state);
			if ((this.smallCapsBox.isEnabled()) && (state != 0)) {
				if (state == 1) {
					if (!this.smallCapsBox.isThreeState()) this.smallCapsBox.setState(0);
					else if (this.smallCapsBox.getState() != 1) this.smallCapsBox.setState(1);
				} else if (this.smallCapsBox.getState() != 0) {
					this.smallCapsBox.setState(0);
				}

			}

			this.style.setSmallcaps((byte) this.smallCapsBox.getState());
			this.preview.applyCharacterStyle(this.style);
		} else if (source == this.hiddenBox) {
			int state = this.hiddenBox.getState();
			this.style.setHidden((byte) state);
		} else if (source == this.fontCombo) {
			// Fires on selection or Enter in the combo. Storing happens only when matchLatinFont
			// found a name, since its fallback return is not a user choice.
			String latinName = matchLatinFont();
			this.fontCombo.getEditor().selectAll();

			if (this.latinMatched) {
				if ((FontValueUtils.isAsianFontName(latinName)) && (this.dialogType == 11)) {
					this.style.setAsiaFontName(latinName);
				}
				this.style.setLatinFontName(latinName);
				this.preview.applyCharacterStyle(this.style);
			}
		} else if (source == this.asianFontCombo) {
			String asianName = matchAsianFont();
			this.asianFontCombo.getEditor().selectAll();
			if (this.asianMatched) {
				this.style.setAsiaFontName(asianName);
				this.preview.applyCharacterStyle(this.style);
			}
		} else if (source == this.fontColorBox) {
			// Any color pick clears the automatic flag. With scheme data, scheme -1 keeps the box
			// color, scheme 1 means null, and other schemes map through the palette and apply the
			// extra if present. A null result is stored as scheme 1 with no extra, and the box is
			// reset to match.
			this.style.setForegroundAuto(false);
			Color color;
			if (this.hasSchemeData) {
				color = this.fontColorBox.getColor();
				int scheme = this.fontColorBox.getScheme();
				ColorScheme extra = this.fontColorBox.getExtra();
				if (scheme != -1)
					if (scheme == 1) {
						color = null;
					} else {
						color = this.schemeSource.getMappedColor(this.colorIndices, scheme);
						if (extra != null) {
							color = extra.applyColor(color, 0);
						}
					}
				if (color == null) {
					scheme = 1;
					extra = null;
					if (this.schemeSource != null)
						this.fontColorBox.setScheme(this.schemeSource.getMappedColors(this.colorIndices), PatternFills.backgroundEffectNames, scheme, extra);
				}

				this.style.setForeground(color);
				this.style.setFontSchemeAndExtra(scheme, extra);
			} else {
				color = this.fontColorBox.getColor();

				this.style.setForeground(color);
			}
			// Clears the theme's color index, extra and scheme so the explicit choice is not
			// overridden by the theme.
			if (this.style.getTheme() != null) {
				this.style.getTheme().setColorIndex(-2);
				this.style.getTheme().setColorExtra(null);

				this.style.getTheme().setColorScheme(-1, null);
			}

			this.preview.applyCharacterStyle(this.style);
		} else if (source == this.underlineCombo) {
			int selectedIndex = this.underlineCombo.getSelectedIndex();
			// Converts a reduced-list index back to a type code; for example, index 2 stores code
			// 3. Index 0 and -1 are stored as they are.
			this.style.setUnderlineType((this.asianOnlyAllowed) && (selectedIndex > 0) ? selectedIndex + 1 : selectedIndex);
			// Except for type 3, choosing index 0 disables the underline color box. Any other
			// choice enables it and reloads its color or scheme from the style.
			if (this.dialogType != 3) {
				if (selectedIndex == 0) {
					this.underlineColorBox.setEnabled(false);
				} else {
					this.underlineColorBox.setEnabled(true);
					if (!this.hasSchemeData) {
						if (selectedIndex == -1) {
							this.underlineColorBox.clearSelected();
						} else {
							Color lineColor = this.style.getUnderlineColor();
							this.underlineColorBox.setColor(lineColor);
						}
					} else {
						int lineScheme = this.style.getLineSchemeIdx();
						ColorScheme lineExtra = this.style.getLineExtra();
						if (this.schemeSource != null) this.underlineColorBox.setScheme(this.schemeSource.getMappedColors(this.colorIndices), PatternFills.backgroundEffectNames, lineScheme,
								lineExtra);
						if (lineScheme == -1)
							if (selectedIndex == -1) {
								this.underlineColorBox.clearSelected();
							} else {
								Color lineColor = this.style.getUnderlineColor();
								this.underlineColorBox.setColor(lineColor);
							}
					}
				}
			}
			this.preview.applyCharacterStyle(this.style);
		} else if (source == this.underlineColorBox) {
			this.style.setUnderlineColorAuto(false);
			if (this.hasSchemeData) {
				this.style.setUnderlineColor(this.underlineColorBox.getColor());
				this.style.setLineSchemeIdxAndExtra(this.underlineColorBox.getScheme(), this.underlineColorBox.getExtra());
				this.preview.applyCharacterStyle(this.style);
			} else {
				this.style.setUnderlineColor(this.underlineColorBox.getColor());
				this.style.setLineSchemeIdxAndExtra(this.underlineColorBox.getScheme(), this.underlineColorBox.getExtra());
				this.preview.applyCharacterStyle(this.style);
			}
		} else if (source == this.emphasisCombo) {
			int selectedIndex = this.emphasisCombo.getSelectedIndex();
			// A cleared selection (-1) is ignored, so the stored emphasis value is kept.
			if (selectedIndex != -1) {
				this.style.setDot(selectedIndex);
				this.preview.applyCharacterStyle(this.style);
			}
		} else if ((this.sizeCombo != null) && (source == this.sizeCombo))
			applySizeText();
	}

	/**
	 * Copies the selected entry into the field and selects the text. For the size list it also
	 * applies the size. For the style list the style changes through the text event that setText
	 * raises, which run() passes to matchStyle. Selections made while styleChanged is set come
	 * from matchStyle and are skipped.
	 */
	public void valueChanged(ListSelectionEvent event) {
		Object source = event.getSource();
		if ((this.skipFirstEvent) && (!event.getValueIsAdjusting())) {
			this.skipFirstEvent = false;
			return;
		}
		if (source == this.styleList) {
			if ((!this.styleChanged) && (!this.styleList.isSelectionEmpty())) {
				this.styleField.requestFocus();
				String value = this.styleList.getSelectedValue().toString();
				if (!this.styleField.getText().equals(value)) this.styleField.setText(value);
				this.styleField.selectAll();
				if (!this.syncing) return;
				this.preview.applyCharacterStyle(this.style);
			}
		} else if (source == this.sizeList) {
			if (this.sizeList.isSelectionEmpty()) {
				return;
			}

			this.sizeField.requestFocus();
			String value = this.sizeList.getSelectedValue().toString();
			if (!this.sizeField.getText().equals(value)) {
				this.updatingField = true;
				this.sizeField.setText(value);
				this.updatingField = false;
			}
			if (!this.syncing) {
				return;
			}
			applySize();
		}
	}

	/**
	 * Up, Down, Page Up and Page Down (key codes 38, 40, 33 and 34) move the list selection beside
	 * the focused field. Page keys step three rows, and with nothing selected they jump to row 0.
	 * Up from no selection also lands on 0. The moved entry is then copied into the field.
	 */
	public void keyPressed(KeyEvent event) {
		Object source = event.getSource();
		if (source == this.styleField) {
			int keyCode = event.getKeyCode();
			int index = this.styleList.getSelectedIndex();

			if (keyCode == 38) {
				index--;
				if (index <= 0) index = 0;
			} else if (keyCode == 40) {
				int count = mode == 0 ? FontOptions.fontSizeStrings.length : FontOptions.fontSizeNames.length;

				index++;
				if (index >= count - 1) index = count - 1;
			} else if (keyCode == 33) {
				if (index == -1)
					index = 0;
				else {
					index -= 3;
					if (index < 0) index = 0;
				}
			} else if (keyCode == 34) {
				if (index == -1)
					index = 0;
				else {
					index += 3;
					if (index > this.styleList.getModel().getSize() - 1) index = this.styleList.getModel().getSize() - 1;
				}
			}
			if ((keyCode == 38) || (keyCode == 40) || (keyCode == 33) || (keyCode == 34)) {
				this.styleList.setSelectedIndex(index);
				this.styleList.ensureIndexIsVisible(index);
				Object selectedValue = this.styleList.getSelectedValue();
				if ((selectedValue != null) && (!this.styleField.getText().equals(selectedValue.toString()))) {
					this.updatingField = true;
					this.styleField.setText(selectedValue.toString());
					this.updatingField = false;
				}
				this.styleField.selectAll();
				this.preview.applyCharacterStyle(this.style);
			}

		} else if (source == this.sizeField) {
			// For the size field the new entry is applied at once through applySize. For the style
			// field the new text reaches the style through run() and matchStyle.
			int keyCode = event.getKeyCode();
			int index = this.sizeList.getSelectedIndex();

			if (keyCode == 38) {
				index--;
				if (index <= 0) index = 0;
			} else if (keyCode == 40) {
				index++;
				if (index > this.sizeList.getModel().getSize() - 1) index = this.sizeList.getModel().getSize() - 1;
			} else if (keyCode == 33) {
				if (index == -1)
					index = 0;
				else {
					index -= 3;
					if (index < 0) index = 0;
				}
			} else if (keyCode == 34) {
				if (index == -1)
					index = 0;
				else {
					index += 3;
					if (index > this.sizeList.getModel().getSize() - 1) index = this.sizeList.getModel().getSize() - 1;
				}
			}
			if ((keyCode == 38) || (keyCode == 40) || (keyCode == 33) || (keyCode == 34)) {
				this.sizeList.setSelectedIndex(index);
				this.sizeList.ensureIndexIsVisible(index);
				Object selectedValue = this.sizeList.getSelectedValue();
				if ((selectedValue != null) && (!this.sizeField.getText().equals(selectedValue.toString()))) {
					this.updatingField = true;
					this.sizeField.setText(selectedValue.toString());
					this.updatingField = false;
				}
				this.sizeField.selectAll();
				applySize();
			}
		}
	}

	public void keyReleased(KeyEvent event) {
	}

	/**
	 * Returns true when the dialog must stay open. Unknown text shows a warning, focuses the field
	 * and stores style 0. Blank text stores -1 for dialog types 3, 12, 19, 13 and 20, and restores
	 * the original style for the others.
	 */
	public boolean validateStyle() {
		int styleIndex = 0;
		String text = this.styleField.getText();

		if (!text.equals("")) {
			// Checks the text against all four names; it ends as -2 only when none matches.
			for (int i = 0; i < 4; i++) {
				if (text.equals(FontOptions.fontStyleNames[i])) {
					styleIndex = i;
					break;
				}
				styleIndex = -2;
			}
		}
		else if ((this.dialogType == 3) || (this.dialogType == 12) || (this.dialogType == 19) || (this.dialogType == 13) || (this.dialogType == 20)) styleIndex = -1;
		else {
			styleIndex = -3;
		}
		if (styleIndex == -3) {
			this.style.setFontStyle(this.originalFontStyle);
		} else {
			if (styleIndex == -2) {
				MessageBox.showMessage(this.dialog, "W10475");
				this.styleField.requestFocus();
				this.style.setFontStyle((byte) 0);
				this.preview.applyCharacterStyle(this.style);
				return true;
			}
			this.style.setFontStyle((byte) styleIndex);
			this.preview.applyCharacterStyle(this.style);
		}
		return false;
	}

	/**
	 * Returns true when the input was rejected. The message is shown, the field is focused and the
	 * size is set to 12. Blank text stores -1 for types 3, 12, 19 and 13, and restores the
	 * original size for the others. Accepted sizes from 1 to 1638 are divided by the font scale,
	 * so 24 at scale 2 stores 12.
	 */
	public boolean validateSize() {
		String text = DlgUtility.normalizeInput(this.sizeField.getText().trim());
		float size;
		if (!text.equals("")) {
			char[] chars = text.toCharArray();
			int length = chars.length;
			StringBuffer buffer = new StringBuffer(length);
			for (int i = 0; i < length; i++) {
				// full-width digits to ASCII digits
				if ((chars[i] >= '\uff10') && (chars[i] <= '\uff19')) chars[i] -= 65248;

				buffer.append(chars[i]);
			}
			text = buffer.toString();
			// Text ending in 'd' is rejected as an invalid number without calling parseSize.
			if (chars[(length - 1)] == 'd') {
				this.validNumber = false;
				size = -2.0F;
			} else {
				size = parseSize(mode == 1 ? 1 : 0, text);
			}
		} else {
			if ((this.dialogType == 3) || (this.dialogType == 12) || (this.dialogType == 19) || (this.dialogType == 13)) {
				this.style.applyFontSizeInt(-1);
				return false;
			}
			size = -3.0F;
		}
		if (size == -3.0F) {
			this.style.setFontSize(this.originalSize);
			return false;
		}
		if ((size == -2.0F) && (!this.validNumber)) {
			MessageBox.showMessage(this.dialog, "w10611");
			this.sizeField.requestFocus();
			this.style.applyFontSizeInt(12);
			this.preview.applyCharacterStyle(this.style);
			return true;
		}
		// Written so that NaN, which fails both comparisons, would pass this range test.
		if (!(size < 1.0F) && !(size > 1638.0F)) {
			float scaledSize = size / computeScale(false);
			this.style.setFontSize(scaledSize);
			if (mode == 1) {
				boolean namedSize = FontValueUtils.isNamedSize(text);
				this.appContext.getMainControl().setNamedFontSize(this.appContext, namedSize);
				CharacterStyle.applyOnSet = namedSize;
			}
			this.preview.applyCharacterStyle(this.style);
			return false;
		}
		MessageBox.showMessage(this.dialog, "w10347");
		requestFocus(false);
		this.sizeField.requestFocus();
		this.style.applyFontSizeInt(12);
		this.preview.applyCharacterStyle(this.style);
		return true;
	}

	/**
	 * True when the size exactly equals one of the point sizes in reversedPointSizes.
	 */
	private boolean isStandardSize(float size) {
		int count = FontOptions.reversedPointSizes.length;
		for (int i = 0; i < count; i++)
			if (size == FontOptions.reversedPointSizes[i]) return true;
		return false;
	}

	/**
	 * Returns true after a warning when the complex style text does not end with one of the four
	 * style names. Blank text, a missing combo or a match returns false.
	 */
	public boolean validateScript() {
		if (this.styleCombo == null)
			return false;
		String text = this.styleCombo.editor.getText();
		if (text.length() == 0) return false;

		for (int i = 0; i < 4; i++) {
			if (text.endsWith(FontOptions.fontStyleNames[i])) return false;
		}
		MessageBox.showMessage(this.dialog, "W10475");
		this.styleCombo.editor.requestFocus();
		return true;
	}

	/**
	 * Same flow as validateSize, but for the complex size combo. No font scale is applied. Blank
	 * text for types 3, 12, 19 and 13 stores -1, and for the others it restores the Latin original
	 * size, except under type 4.
	 */
	public boolean validateSizeCombo() {
		if (this.sizeCombo == null)
			return false;
		String text = this.sizeCombo.editor.getText().trim();
		float size;
		if (!text.equals("")) {
			char[] chars = text.toCharArray();
			int length = chars.length;
			StringBuffer buffer = new StringBuffer(length);
			for (int i = 0; i < length; i++) {
				// full-width digits to ASCII digits
				if ((chars[i] >= '\uff10') && (chars[i] <= '\uff19')) chars[i] -= 65248;

				buffer.append(chars[i]);
			}
			text = buffer.toString();
			if (chars[(length - 1)] == 'd') {
				this.validNumber = false;
				size = -2.0F;
			} else {
				size = parseSize(mode == 1 ? 1 : 0, text);
			}
		} else {
			if ((this.dialogType == 3) || (this.dialogType == 12) || (this.dialogType == 19) || (this.dialogType == 13)) {
				this.style.setComplexFontSize(-1.0F);
				return false;
			}
			size = -3.0F;
		}
		if (size == -3.0F) {
			if (this.dialogType != 4)
				this.style.setComplexFontSize(this.originalSize);
			return false;
		}
		if ((size == -2.0F) && (!this.validNumber)) {
			MessageBox.showMessage(this.dialog, "w10611");
			this.sizeCombo.editor.requestFocus();
			this.style.applyComplexFontSizeInt(12);
			this.preview.applyCharacterStyle(this.style);
			return true;
		}
		if (!(size < 1.0F) && !(size > 1638.0F)) {
			this.style.setComplexFontSize(size);
			if (mode == 1) {
				boolean namedSize = FontValueUtils.isNamedSize(text);
				this.appContext.getMainControl().setNamedFontSize(this.appContext, namedSize);
				CharacterStyle.applyOnSet = namedSize;
			}
			this.preview.applyCharacterStyle(this.style);
			return false;
		}
		MessageBox.showMessage(this.dialog, "w10347");
		requestFocus(false);
		this.sizeCombo.editor.requestFocus();
		this.style.applyComplexFontSizeInt(12);
		this.preview.applyCharacterStyle(this.style);
		return true;
	}

	/**
	 * Returns the number if the text parses as one, with validNumber true. Otherwise it returns
	 * -2, unless names are allowed and the text, at most two characters long, names a size. A name
	 * is found by its first character; text starting with '小' needs a second character from the
	 * suffix table. For example, "小四" finds '四' at suffix index 4 and returns
	 * reversedPointSizes[9]. A name match also flags a named size on the main control.
	 */
	private float parseSize(int allowNames, String text) {
		try {
			float value = Float.parseFloat(text);
			this.validNumber = true;
			return value;
		} catch (NumberFormatException e) {
			if (allowNames != 1) { this.validNumber = false; return -2.0F;
			} if (text.length() > 2) {
				if (this.validNumber) {
					for (int i = 0; i < text.length(); i++) {
						if ((text.charAt(i) < '0') || (text.charAt(i) > '9')) {
							this.validNumber = false;
							return -2.0F;
						}
					}
				}
				return -2.0F;
			}

			int count = FontOptions.reversedPointSizes.length;
			char first = text.charAt(0);
			int namesDisabled = 0;

			this.validNumber = false;

			// Types 5 and 10 under application type 0 take no size names, so their text must be
			// numeric.
			boolean smallTypeDialog = (this.dialogType == 5) || (this.dialogType == 10);
			if ((smallTypeDialog) && (AppContext2.findContext(this).getAppType() == 0)) {
				namesDisabled = 1;
			}
			if (namesDisabled != 0) {
				this.validNumber = false;
				return -2.0F;
			}

			for (int i = 0; i < count; i++) {
				if (first != FontOptions.fontSizeNames[i].charAt(0)) {
					continue;
				}
				if (first == '小') {
					if (text.length() > 1) {
						char[] suffixes = { '初', '一', '二', '三', '四', '五', '六' };
						float[] sizes = { FontOptions.reversedPointSizes[1], FontOptions.reversedPointSizes[3], FontOptions.reversedPointSizes[5], FontOptions.reversedPointSizes[7], FontOptions.reversedPointSizes[9], FontOptions.reversedPointSizes[11], FontOptions.reversedPointSizes[13] };

						count = suffixes.length;
						char second = text.charAt(1);
						for (int j = 0; j < count; j++)
							if (second == suffixes[j]) {
								this.appContext.getMainControl().setNamedFontSize(this.appContext, true);
								CharacterStyle.applyOnSet = true;
								return sizes[j];
							}
						return -2.0F;
					}
					return -2.0F;
				}
				this.appContext.getMainControl().setNamedFontSize(this.appContext, true);
				CharacterStyle.applyOnSet = true;
				return FontOptions.reversedPointSizes[i];
			}
			return -2.0F;
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * The size field is applied when focus moves to another component, and skipped when the
	 * opposite component is null. The complex size combo is applied on any focus loss.
	 */
	public void focusLost(FocusEvent e) {
		Object source = e.getSource();
		if (source == this.sizeField) {
			if ((this.preview != null) && (e.getOppositeComponent() != null)) applySize();
		} else if ((this.sizeCombo != null) && (source.equals(this.sizeCombo))) applySizeText();
	}

	/**
	 * Repeats the valueChanged path so clicking an entry that is already selected still copies it
	 * into the field and applies it.
	 */
	public void mouseClicked(MouseEvent e)
	{
		Object source = e.getSource();
		if (source == this.styleList) {
			if (this.styleList.isSelectionEmpty()) {
				return;
			}

			this.styleField.requestFocus();
			String value = this.styleList.getSelectedValue().toString();
			if (!this.styleField.getText().equals(value)) this.styleField.setText(value);
			this.styleField.selectAll();
			if (!this.syncing) return;
			this.preview.applyCharacterStyle(this.style);
		} else if (source == this.sizeList) {
			if (this.sizeList.isSelectionEmpty()) {
				return;
			}

			this.sizeField.requestFocus();
			String value = this.sizeList.getSelectedValue().toString();
			if (!this.sizeField.getText().equals(value)) {
				this.updatingField = true;
				this.sizeField.setText(value);
				this.updatingField = false;
			}
			this.sizeField.selectAll();
			if (!this.syncing) return;
			applySize();
		}
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * Runs on the event thread after a text edit, or once after buildControls. It first applies
	 * the edited field's text. It then rewrites any field whose change flag was set, keeping the
	 * caret range. On the first run it selects the size entry matching sizeText. Exceptions are
	 * swallowed, and running is always reset in finally.
	 */
	public void run()
	{
		try
		{
			this.running = true;

			DocumentModel document = this.changedDocument;
			if (document != null) {
				if (document.equals(this.styleField.getTextModel()))
					matchStyle();
				else if (document.equals(this.sizeField.getTextModel()))
				{
					if (mode == 0)
						selectSizeByPrefix(FontOptions.fontSizeStrings);
					else if (mode == 1) {
						// Picks the same size table that selectSizeByPrefix must search for this
						// dialog type and application type.
						boolean smallTypeDialog = ((this.dialogType == 5) || (this.dialogType == 10)) && (AppContext2.findContext(this).getAppType() == 0);
						selectSizeByPrefix((this.dialogType != 2) && (!smallTypeDialog) ? FontOptions.fontSizeNames : FontOptions.fontSizeLabels);
					}
				}
				else if (document == this.fontCombo.editor.getTextModel())
					applyLatinFont();
				else if ((this.asianFontCombo != null) && (document == this.asianFontCombo.editor.getTextModel()))
					applyAsianFont();
				else if ((this.arabicFontCombo != null) && (document.equals(this.arabicFontCombo.editor.getTextModel())))
					applyArabicFont();
				else if ((this.styleCombo != null) && (document.equals(this.styleCombo.editor.getTextModel()))) {
					applyScript();
				}
			}

			// restore the caret selection after replacing the field text
			long selectionStart;
			long selectionEnd;
			if (this.styleChanged) {
				selectionStart = this.styleField.getSelectionStart();
				selectionEnd = this.styleField.getSelectionEnd();
				this.styleField.setText(FontOptions.fontStyleNames[this.style.getFontStyle()]);
				this.styleField.setSelectionRange(selectionStart, selectionEnd);
				this.styleChanged = false;
			}
			String name;
			if (this.latinChanged) {
				selectionStart = this.fontCombo.editor.getSelectionStart();
				selectionEnd = this.fontCombo.editor.getSelectionEnd();
				name = this.style.getLatinFontName();
				this.fontCombo.editor.setText(name);
				this.fontCombo.editor.setSelectionRange(selectionStart, selectionEnd);
				this.latinChanged = false;
			}

			if (this.asianChanged) {
				selectionStart = this.asianFontCombo.editor.getSelectionStart();
				selectionEnd = this.asianFontCombo.editor.getSelectionEnd();
				name = this.style.getAsiaFontValue();
				this.asianFontCombo.editor.setText(name);
				this.asianFontCombo.editor.setSelectionRange(selectionStart, selectionEnd);
				this.asianChanged = false;
			}
			if (this.arabicChanged) {
				selectionStart = this.arabicFontCombo.editor.getSelectionStart();
				selectionEnd = this.arabicFontCombo.editor.getSelectionEnd();
				name = this.style.getComplexFontName();
				this.arabicFontCombo.editor.setText(name);
				this.arabicFontCombo.editor.setSelectionRange(selectionStart, selectionEnd);
				this.arabicChanged = false;
			}
			// Selects the list entry equal to the displayed size, with syncing off so the
			// selection is not applied again. Types 19 and 20 skip the selection in the named-size
			// branch. With no match the list is cleared.
			if (this.needsSizeSync) {
				boolean found = false;
				if (mode == 1) {
					if (this.dialogType != 2) {
						String[] sizeNames;
						if (((this.dialogType != 5) && (this.dialogType != 10)) || (AppContext2.findContext(this).getAppType() != 0))
							sizeNames = FontOptions.fontSizeNames;
						else {
							sizeNames = FontOptions.fontSizeStrings;
						}
						int count = sizeNames.length;
						for (int i = 0; i < count; i++) {
							if (sizeNames[i].equalsIgnoreCase(this.sizeText)) {
								this.syncing = false;
								if ((this.dialogType != 19) && (this.dialogType != 20)) {
									this.sizeList.setSelectedIndex(i);
									this.sizeList.ensureIndexIsVisible(i);
								}
								this.syncing = true;
								found = true;
								break;
							}
						}
					} else {
						int count = FontOptions.fontSizeLabels.length;
						for (int i = 0; i < count; i++) {
							if (FontOptions.fontSizeLabels[i].equalsIgnoreCase(this.sizeText)) {
								this.syncing = false;
								this.sizeList.setSelectedIndex(i);
								this.sizeList.ensureIndexIsVisible(i);
								this.syncing = true;
								found = true;
								break;
							}
						}
					}
				} else {
					int count = FontOptions.fontSizeStrings.length;
					String sizeFieldText = this.sizeField.getText().trim();
					for (int i = 0; i < count; i++) {
						if (FontOptions.fontSizeStrings[i].equalsIgnoreCase(sizeFieldText)) {
							this.syncing = false;
							this.sizeList.setSelectedIndex(i);
							this.sizeList.ensureIndexIsVisible(i);
							this.syncing = true;
							found = true;
							break;
						}
					}
				}
				if (!found) this.sizeList.clearSelection();
				this.needsSizeSync = false;
			}
		} catch (Exception e) {
		} finally {
			this.running = false;
		}
	}

	/**
	 * Marks each attribute as set if it already was, or if its value now differs from the snapshot
	 * taken in buildControls. A flag never goes from set back to unset here. For example, a
	 * strike-through snapshot of 0 and a current value of 2 set the strike flag.
	 */
	public void commitToModel()
	{
		this.style.setLatinFontSet(this.style.isLatinFontSet() ? true : !equalValues(this.style.getLatinFontName(), this.latinFontName));

		this.style.setAsiaFontSet(this.style.isAsiaFontSet() ? true : !equalValues(this.style.getAsiaFontName(), this.asianFontName));

		this.style.setFontSizeSet(this.style.isFontSizeSet() ? true : this.style.getFontSize() != this.fontSize);

		this.style.setForegroundSet(this.style.isForegroundSet() ? true : this.autoFontColor != this.style.isForegroundAuto() ? true : !equalValues(this.style.getForeground(), this.fontColor));

		this.style.setFontSchemeSet(this.style.isFontSchemeSet() ? true : this.style.getFontSchemeIdx() != this.colorScheme);

		// The underline is also marked set when the stored type differs from the combo's selected
		// index.
		this.style.setUnderlineTypeSet(this.style.isUnderlineTypeSet() ? true : this.style.getUnderlineType() != this.underlineStyle ? true : this.style.getUnderlineType() != this.underlineCombo.getSelectedIndex());

		this.style.setFontStyleSet(this.style.isFontStyleSet() ? true : this.style.getFontStyle() != this.styleListIndex);

		this.style.setLineSchemeSet(this.style.isUnderlineTypeSet() ? true : this.style.getLineSchemeIdx() != this.underlineColorScheme);

		this.style.setUnderlineColorSet(this.style.isUnderlineColorSet() ? true : this.underlineAuto != this.style.isUnderlineColorAuto() ? true : !equalValues(this.style.getUnderlineColor(), this.underlineColor));

		this.style.setOutlineSet(this.style.isOutlineSet() ? true : this.style.getOutline() != this.outlineType);

		this.style.setDotSet(this.style.isDotSet() ? true : this.style.getDot() != this.emphasisType);

		this.style.setStrikeThroughSet(this.style.isStrikeThroughSet() ? true : this.style.getStrikeThrough() != this.strikeType);

		this.style.setDoubleStrikeSet(this.style.isDoubleStrikeSet() ? true : this.style.getDoubleStrike() != this.doubleStrikeType);

		this.style.setSuperScriptSet(this.style.isSuperScriptSet() ? true : this.style.getSuperScript() != this.superscriptType);

		this.style.setSubScriptSet(this.style.isSubScriptSet() ? true : this.style.getSubScript() != this.subscriptType);

		this.style.setFontShadowSet(this.style.isFontShadowSet() ? true : this.style.getFontShadow() != this.shadowType);

		this.style.setEmbossSet(this.style.isEmbossSet() ? true : this.style.getEmboss() != this.embossType);

		this.style.setEngraveSet(this.style.isEngraveSet() ? true : this.style.getEngrave() != this.engraveType);

		this.style.setSmallcapsSet(this.style.isSmallcapsSet() ? true : this.style.getSmallcaps() != this.smallCapsType);

		this.style.setAllcapsSet(this.style.isAllcapsSet() ? true : this.style.getAllcaps() != this.allCapsType);

		this.style.setHiddenSet(this.style.isHiddenSet() ? true : this.style.getHidden() != this.hiddenType);

		// Complex-script attributes are compared only when the complex row could exist.
		if (this.complexScript) {
			this.style.setComplexFontSet(this.style.isComplexFontSet() ? true : !equalValues(this.style.getComplexFontName(), this.arabicFontName));

			this.style.setComplexFontSizeSet(this.style.isComplexFontSizeSet() ? true : this.style.getComplexFontSize() != this.complexFontSize);

			this.style.setComplexFontStyleSet(this.style.isComplexFontStyleSet() ? true : this.style.getComplexFontStyle() != this.scriptIndex);
		}
		// sizeCombo is read only under the conditions that created it, so it is non-null there.
		// Either field holding a size name turns on the global named-size flag.
		boolean namedSize = (FontValueUtils.isNamedSize(this.sizeField.getText().trim())) || ((this.complexScript) && (this.dialogType != 10) && (this.dialogType != 11) && (this.dialogType != 12) && (FontValueUtils.isNamedSize(this.sizeCombo.editor.getText().trim())));

		CharacterStyle.applyOnSet = namedSize;
		this.appContext.getMainControl().setNamedFontSize(this.appContext, namedSize);
	}

	/**
	 * Null-safe equality: two nulls are equal, one null is unequal, and otherwise equals decides.
	 */
	private boolean equalValues(Object first, Object second)
	{
		if ((first == null) && (second != null))
			return false;
		if ((first != null) && (second == null))
			return false;
		if ((first == null) && (second == null))
			return true;
		if (first.equals(second))
			return true;
		return false;
	}

	public CharacterStyle getModel()
	{
		return this.style;
	}

	public ColorBox getFontColorBox()
	{
		return this.fontColorBox;
	}

	/**
	 * Returns 1 except for application type 2, where the scale comes from the shape holding the
	 * text. That shape is found through the active editor, or through the selected objects when
	 * there is no editor. With reset true and a single-cell text range, it first zeroes the
	 * shape's padding, rewrites its spacing attribute and returns 1.
	 */
	private float computeScale(boolean reset) {
		AppContext2 context = AppContext2.findContext(this);
		float scale = 1.0F;
		if (context.getAppType() == 2)
		{
			TextEditor editor = EditorHelper.getActiveEditor(context);
			ISolidObject[] selectedObjects;
			DocumentModel document;
			if (editor == null) {
				selectedObjects = context.getObjectView().getSelectedObjects();
				editor = SelectionUtil.findDocument(selectedObjects);
				if (editor == null)
					return scale;
				document = editor.getModel();
			} else {
				document = editor.getModel();
				selectedObjects = ((PageView) ShapeUtil.getPageView(document)).getObjectView().getSelectedObjects();
			}
			ISolidObject shape;
			if ((selectedObjects != null) && (selectedObjects.length > 0))
				shape = ShapeUtil.findSelectedObject(document, selectedObjects, editor.getSelectionStart());
			else {
				shape = ShapeUtil.findObjectAt(document, editor.getSelectionStart());
			}
			boolean singleCell = false;
			if ((shape != null) && ((shape instanceof ShapeObject))) {
				ShapeObject shapeObject = (ShapeObject) shape;
				// A selected shape that is not being edited counts as a single-cell range.
				// Otherwise the range is recomputed from the caret position.
				if ((shapeObject.isSelected()) && (!shapeObject.isEditing()))
					shapeObject.setSingleCellRange(true);
				else
					shapeObject.updateSingleCellRange(document, editor.getCaretPosition());
				singleCell = shapeObject.isSingleCellRange();
			}
			if ((singleCell) && (reset)) {
				CellAttributes.setPadding(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), 0);
				shape.setTextAttLib(CellAttributes.setSpacing(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), 100000));
				scale = 1.0F;
			} else {
				scale = ShapeUtil.getFontScale(shape);
			}
		}
		return scale;
	}

	/**
	 * Detaches the text, key, mouse, selection and focus listeners, disposes the preview and drops
	 * the control and model references. Nearly every other method dereferences those fields, so
	 * this must be the last call made on the panel.
	 */
	public void removeListeners()
	{
		this.sizeField.removeKeyListener(this);
		this.sizeField.getTextModel().removeTextEventListener(this);
		this.sizeField.removeFocusListener(this);

		this.sizeList.removeMouseListener(this);
		this.sizeList.removeListSelectionListener(this);

		this.styleField.removeKeyListener(this);
		this.styleList.removeMouseListener(this);
		this.styleList.removeListSelectionListener(this);
		this.styleField.getTextModel().removeTextEventListener(this);

		if (this.arabicFontCombo != null) {
			this.arabicFontCombo.editor.getTextModel().removeTextEventListener(this);
		}
		if (this.styleCombo != null) {
			this.styleCombo.editor.getTextModel().removeTextEventListener(this);
		}
		if (this.sizeCombo != null) {
			this.sizeCombo.removeFocusListener(this);
		}

		if (this.asianFontCombo != null) {
			this.asianFontCombo.editor.getTextModel().removeTextEventListener(this);
		}

		if (this.fontCombo != null) {
			this.fontCombo.editor.getTextModel().removeTextEventListener(this);
		}

		if (this.preview != null) {
			this.preview.dispose();
			this.preview = null;
		}
		this.schemeSource = null;
		this.colorIndices = null;
		this.style = null;
		this.dialog = null;
		this.asianFontCombo = null;
		this.arabicFontCombo = null;
		this.styleField = null;
		this.styleCombo = null;
		this.sizeField = null;
		this.sizeCombo = null;
		this.styleList = null;
		this.sizeList = null;
		this.fontColorBox = null;
		this.underlineCombo = null;
		this.emphasisCombo = null;
		this.underlineColorBox = null;
		this.colorExtra = null;
		this.underlineExtra = null;
	}
}
