/*
 * Builds a font-format panel that edits one shared CharacterStyle and redraws a FontPreview after
 * each change. initComponents lays out name, style and size fields, each paired with a list, plus
 * an optional complex-script row, colour and underline controls, effect checkboxes and the
 * preview, all seeded from the model. Typing fires a text event that records the edited document
 * and defers the work to run() on the event thread; run() matches the text against its list and
 * rewrites fields flagged as pending. List selections, clicks, arrow keys and control actions
 * write the model directly. The validate methods correct bad style and size input, pushChanges
 * sets the model's change flags against the starting snapshots, and releaseListeners detaches
 * everything and drops the references.
 */
package emo.ss.dialog.format;

import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.chart.style2.CharacterStyle;
import app.chart.style2.NumberUtils2;
import app.font.dialog.FontListRenderer;
import app.font.preview.FontPreview;
import app.format.presets.FontOptions;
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
import emo.system.AppContext2;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import app.panel.geometry.DialogGeometry;

import java.awt.Color;
import java.awt.FontMetrics;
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
 * 字体Panel
 *
 */
public class FontFormatPanel extends EPanel implements ActionListener, ListSelectionListener, KeyListener, FocusListener, Runnable, TextEventListener, MouseListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every panel; validateFontSize and validateComplexSize pass 1 to parseSize when
	 * this equals 1 and 0 otherwise.
	 */
	public static int unitMode = 1;
	
	/**
	 * Text of the starting Latin size as formatted in initComponents; while pendingSizeSelect is
	 * set, run() selects the size-list entry equal to it, ignoring case, and clears the selection
	 * if none matches.
	 */
	private String sizeText;
	
	/**
	 * 用于控制listeners
	 */
	private boolean selectionEvents = true;

	/**
	 * 程序设置文本时为true
	 */
	private boolean updatingText;

	/**
	 * Names shown in the Latin font list: a clone of the Asian names with the Latin names
	 * appended, so the kit's own vectors stay unchanged and indexes in applyFontName follow this
	 * combined order.
	 */
	private Vector fontNames;
	/**
	 * Display name read from the model at start; pushChanges marks the name changed once the
	 * model's display name no longer equals it, with null counting as equal only to null.
	 */
	private String originalFontName;
	/**
	 * complexFontNames backs the complex font combo; lowerComplexNames is a lazily built
	 * lower-case copy of the kit's Arabic names, so an index found in it also indexes the original
	 * list.
	 */
	private Vector complexFontNames, lowerComplexNames;

	/**
	 * Complex font name at start, compared in pushChanges only when complexEnabled.
	 */
	private String complexFontName;

	/**
	 * Complex style index at start, used both to select the complex style combo and as the
	 * pushChanges baseline.
	 */
	private int complexStyleIndex;

	/**
	 * 字号
	 */
	private float fontSize, complexSize;
	
	/**
	 * 字颜色
	 */
	private Color fontColor; 
	/**
	 * Whether the model's foreground was automatic at start; pushChanges flags a colour change
	 * when this differs from the model's current auto flag.
	 */
	private boolean autoColor;
	/**
	 * Baseline for the model's style in pushChanges; it keeps its default of 0.
	 */
	private int savedStyle;
	/**
	 * Colour mode baseline; at -1 initComponents shows the model colour, or an empty box when the
	 * colour is automatic, and pushChanges compares the model's colour mode with it.
	 */
	private int colorMode = -1;

	/**
	 * 下划线类型
	 */
	private int underlineIndex;
	/**
	 * 字形
	 */
	private int latinFontIndex;
	/**
	 * Baseline for the model's line scheme in pushChanges; it keeps -1.
	 */
	private int lineSchemeIndex = -1;
	
	private Color savedColor;
	private boolean pendingFlag;

	/**
	 * 属性
	 */
	private byte strikeThrough, doubleStrike, superScript, subScript, fontShadow, outline, emboss, engrave, smallcaps, allcaps;

	/**
	 * 模式
	 */
	private byte mode = 1;
	private byte hidden;
	private EDialog owner;
	/**
	 * Model edited in place by every handler; the preview is redrawn from it after each write, and
	 * releaseListeners sets it to null.
	 */
	private CharacterStyle fontModel;
	/**
	 * Caller-supplied variant that decides which controls are built or disabled and how empty
	 * style and size fields are treated in the validate methods.
	 */
	private int dialogType;

	private ETextField fontNameField;

	private EList fontNameList;

	private EComboBox complexFontCombo;

	private ETextField latinShapeField;

	private EComboBox complexShapeCombo;

	private ETextField sizeField;
	private EComboBox complexSizeCombo;

	private EList latinShapeList;

	private EList sizeList;

	private ECheckBox strikeBox;

	private ECheckBox hiddenBox;
	private ECheckBox superBox;
	private ECheckBox subscriptBox;
	private ColorBox fontColorBox, highlightColorBox;
	private EComboBox underlineCombo;
	/**
	 * Created in initComponents and disposed and nulled in releaseListeners; focusLost checks it
	 * for null before applying the size.
	 */
	public FontPreview preview;

	/**
	 * Set by parseSize and by the trailing 'd' check; a size of -2 with this false is what
	 * triggers the invalid-number warning in the validate methods.
	 */
	private boolean validNumber = true;

	/**
	 * 原始字号
	 */
	private float originalSize;

	/**
	 * Latin style at start; validateFontShape writes it back when the style field is left empty in
	 * dialog types other than 3, 12, 13 and 19.
	 */
	private byte fontStyle;

	/**
	 * 忽略第一次选择事件
	 */
	private boolean skipFirstSelection = true;

	/**
	 * 是否显示复杂文种
	 */
	private boolean complexEnabled;

	/**
	 * 待在run()中处理的更新
	 */
	private boolean pendingNameText, pendingComplexName, pendingSizeSelect, pendingStyleText;

	/**
	 * Document of the latest text event; run() compares it with each field's document to choose a
	 * handler. It is overwritten even while an update is running, but only events outside run()
	 * schedule another run.
	 */
	private DocumentModel currentEvent;
	
	/**
	 * 防止递归调用
	 */
	private boolean runningUpdate;

	/**
	 * Same labels back the size list, the complex size combo and the prefix matching in
	 * selectSizeByPrefix.
	 */
	private static final String[] fontSizeNames = FontOptions.fontSizeLabelsShort;

	/**
	 * 根据传入的dialogType来确定对话框由哪部分组成
	 * 
	 * @param theDialog
	 * @param model
	 *            字体属性模型
	 * @param type
	 *            对话框判断类型
	 */
	public FontFormatPanel(EDialog theDialog, Object model, int type) {
		// Only stores the arguments; no component exists until initComponents runs, and every
		// handler except the null-guarded clear methods depends on that.
		fontModel = (CharacterStyle) model;
		owner = theDialog;
		dialogType = type;
	}

	public void initComponents() {

		// Complex-script controls are built only when the layout mode is 1 or 15 and the dialog
		// type is not 10, 11 or 12.
		int test = AppContext2.findContext(owner).getOptions().getLayoutMode();
		complexEnabled = test == 1 || test == 15;
		// Kept so validateFontSize, validateComplexSize and validateFontShape can fall back to the
		// starting values when their fields are left empty.
		originalSize = fontModel.getFontSize();
		fontStyle = fontModel.getFontStyle();

		final int pad = LayoutMetrics.GAP;
		int y = 0;
		fontNames = (Vector) FontFileParseKit.getAsianName().clone();
		fontNames.addAll((Vector) FontFileParseKit.getLatinName().clone());
		
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		// Latin column width: the colour label's text width, less a third of the label gap, plus
		// the extra list width; it also places the style column and, after widening by two gaps,
		// the underline combo.
		int fontListGap = fm.stringWidth("字体颜色(C):") - LayoutMetrics.LABEL_GAP / 3 + DialogGeometry.LIST_EXTRA_WIDTH;
		
		fontNameList = new EList(fontNames, fontListGap,LayoutMetrics.listHeight, true);

		
		fontNameList.added(this, pad, LayoutMetrics.ROW_HEIGHT + LayoutMetrics.LABEL_HEIGHT, null, 0, owner);
		originalFontName = fontModel.getDisplayFontName();
		fontNameField = new ETextField("", fontListGap);
		fontNameField.added(this, pad, y, new ELabel("字体(F):", 'F'), -1, owner);
		fontNameField.setText((String) fontNameList.getSelectedValue());

		// 字体恢复
		fontNameField.setText(originalFontName);
		fontNameList.setSelectedValue(originalFontName, true);
		
		int shapeColumnWidth = 0;
		int shapeOffset = fontListGap + (pad * 2);
		latinShapeList = new EList(FontOptions.fontStyleNames, DialogGeometry.styleWidth, LayoutMetrics.listHeight, true);
		latinShapeList.added(this, shapeOffset, LayoutMetrics.ROW_HEIGHT + LayoutMetrics.LABEL_HEIGHT, null, 0, owner);
		// The model's style doubles as the list index; -1 clears the selection, and a value
		// outside the list's range leaves nothing selected because the loop finds no match.
		latinFontIndex = fontModel.getFontStyle();
		if(latinFontIndex == -1)
			latinShapeList.clearSelection();
		int len = FontOptions.fontStyleNames.length;
		for (int i = 0; i < len; i++) { // 字形恢复
			if (latinFontIndex == i) {
				latinShapeList.setSelectedIndex(i);
				latinShapeList.ensureIndexIsVisible(i);
				break;
			}
		}

		latinShapeField = new ETextField("", DialogGeometry.styleWidth);
		latinShapeField.added(this, shapeOffset, shapeColumnWidth, new ELabel("字形(Y):", 'Y'), -1, owner);
		latinShapeField.setText((String) latinShapeList.getSelectedValue());

		// Size column starts one style-column width and one gap to the right of the style column.
		int now = shapeOffset + (DialogGeometry.styleWidth + pad);
		sizeField = new ETextField("", DialogGeometry.sizeWidth);

		sizeField.added(this, now, shapeColumnWidth, new ELabel("字号(S):", 'S'), -1, owner);
		// Type 8 truncates to two decimals, for example 12.345 × 100 = 1234.5, cast to 1234, then
		// 12.34; other types use NumberUtils2.roundFontSize.
		if (dialogType == 8) {
			fontSize = (int) (fontModel.getFontSize() * 100) / 100.0f;
		} else {
			fontSize = NumberUtils2.roundFontSize(fontModel.getFontSize());
		}
		CharacterStyle.applyOnSet = false;
		sizeText = NumberUtils2.format(fontSize);
		sizeList = new EList(fontSizeNames,
				DialogGeometry.sizeWidth,LayoutMetrics.listHeight, true);
		// A size of 0 or below shows an empty field, although sizeText still holds its formatted
		// text for run().
		sizeField.setText(fontSize > 0 ? sizeText : "");
		sizeList.added(this, now, sizeField.getY() + LayoutMetrics.LABEL_HEIGHT, null, 0, owner);
		sizeList.setPrefix("Font Size");
		// Selecting the matching list entry is deferred to run() on a later event-thread turn,
		// where selectionEvents is off so the selection copies text but does not apply the size.
		pendingSizeSelect = true;
		SwingUtilities.invokeLater(this);

		int column1Y = pad;
		y += LayoutMetrics.listHeight + 2 * LayoutMetrics.ROW_HEIGHT + 2;
		if (complexEnabled && dialogType != 10 && dialogType != 11
				&& dialogType != 12) {
			// 复杂文种
			new ETitle("复杂文种", LayoutMetrics.PANEL_WIDTH - 2 * LayoutMetrics.GAP).added(this,
					column1Y, y);
			int column1Temp = y + LayoutMetrics.ROW_HEIGHT;
			complexFontNames = FontFileParseKit.getArabicName();
			complexFontCombo = new EComboBox(complexFontNames, DialogGeometry.fontComboWidth);
			complexFontCombo.added(this, column1Y, column1Temp, new ELabel("复杂字体(X)", 'X'), -1, owner);
			// Index -1 together with editor text lets the model's complex name show even when it
			// is not among the listed names.
			complexFontCombo.setSelectedIndex(-1);
			complexFontCombo.setEditable(true);
			complexFontName = fontModel.getComplexFontName();
			complexFontCombo.editor.setText(complexFontName);

			int column2X = column1Y + (DialogGeometry.fontComboWidth + LayoutMetrics.GAP);
			// 实际上和latinShapeList是同一个列表
			complexShapeCombo = new EComboBox(FontOptions.fontStyleNames, DialogGeometry.sizeWidth);
			complexShapeCombo.added(this, column2X, column1Temp, new ELabel("字形(R)", 'R'), -1, owner);
			complexShapeCombo.setEditable(true);
			complexStyleIndex = fontModel.getComplexFontStyle();
			complexShapeCombo.setSelectedIndex(complexStyleIndex);

			int column3X = column2X + (DialogGeometry.sizeWidth + LayoutMetrics.GAP);
			// 实际上和sizeList是一样的
			String[] sizeValues = fontSizeNames;
			complexSizeCombo = new EComboBox(sizeValues, DialogGeometry.sizeWidth);
			complexSizeCombo.added(this, column3X, column1Temp, new ELabel("字号(Z)", 'Z'), -1, owner);
			complexSizeCombo.setEditable(true);
			complexSizeCombo.setSelectedIndex(-1);
			complexSize = fontModel.getComplexFontSize();
			// A complex size of -1 shows an empty editor; any other value is formatted with
			// NumberUtils2.
			if (complexSize == -1) {
				complexSizeCombo.editor.setText("");
			} else {
				String complexSizeText = NumberUtils2.format(complexSize);
				complexSizeCombo.editor.setText(complexSizeText);
			}
			column1Y = pad;
			y = column1Temp + (2 * LayoutMetrics.ROW_HEIGHT + 2);
		}
		// 所有文字
		new ETitle("所有文字", LayoutMetrics.PANEL_WIDTH - 2 * LayoutMetrics.GAP).added(this,
				column1Y, y);

		// 下一行
		int tempY = y + LayoutMetrics.ROW_HEIGHT;

		// Three equal columns fit into the panel width after five gaps; the colour box and
		// underline combo take their widths from it.
		int boxWidth = (DialogGeometry.panelWidth - 5 * LayoutMetrics.GAP) / 3; 

		fontColorBox = new ColorBox(boxWidth - UIConstants.DPIAdjust(5), 1);
		if (UIConstants.OS == 1) {
			fontColorBox.setFont(UIConstants.FONT);
		}

		fontColorBox.setAutoColor(UIConstants.WINDOW_FONTCOLOR);
		fontColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
		fontColor = fontModel.getForeground();
		autoColor = fontModel.isForegroundAuto();

		// With colorMode at -1, an automatic colour clears the box and shows no colour; otherwise
		// the model's foreground is shown.
		if (colorMode == -1) {
			if (!autoColor) {
				fontColor = fontModel.getForeground();
				fontColorBox.setColor(fontColor);
			} else {
				fontColorBox.clearSelected();
				fontColorBox.setColor(null);
			}
		} else if (colorMode == 1) {
			fontColor = fontModel.getForeground();
			fontColorBox.setColor(fontColor);
		}
		
		fontColorBox.added(this, column1Y, tempY, new ELabel(	"字体颜色(C):", 'C'), fontListGap - DialogGeometry.LIST_EXTRA_WIDTH + LayoutMetrics.LABEL_GAP * 2, owner);
		fontListGap = fontListGap + pad * 2;
		int h = 61;
		// Row set for the underline renderer: each entry pairs a label with an integer tag from 0
		// to 17.
		Object[] colors = { new Object[] { "(无)", new Integer(0) },
				new Object[] { "字下加线", new Integer(1) },
				new Object[] { "", new Integer(2) },
						new Object[] { "", new Integer(3) },
						new Object[] { "", new Integer(4) },
						new Object[] { "", new Integer(5) },
						new Object[] { "", new Integer(6) },
						new Object[] { "", new Integer(7) },
						new Object[] { "", new Integer(8) },
						new Object[] { "", new Integer(9) },
						new Object[] { "", new Integer(10) },
						new Object[] { "", new Integer(11) },
						new Object[] { "", new Integer(12) },
						new Object[] { "", new Integer(13) },
						new Object[] { "", new Integer(14) },
						new Object[] { "", new Integer(15) },
						new Object[] { "", new Integer(16) },
						new Object[] { "", new Integer(17) }
		};

		// Underline choices carry tags 0, 2 and 3, so combo index 0 stands for 0, index 1 for 2
		// and index 2 for 3.
		Object[] underlines = { new Object[] { "(无)", new Integer(0) },
				new Object[] { "", new Integer(2) },
				new Object[] { "", new Integer(3) } };

		// UnderLine
		underlineCombo = new EComboBox(underlines,
				boxWidth + shapeColumnWidth + UIConstants.DPIAdjust(5));
		// Model value to combo index: values 1 to 3 drop by one (3 → 2, 2 → 1, 1 → 0), 0 stays 0,
		// and values below 0 or above 3 become -1, which leaves the combo unselected.
		underlineIndex = fontModel.getUnderlineTypeValue();

		if (underlineIndex > underlines.length) {
			underlineIndex = -1;
		} else if (underlineIndex > 0) {
			underlineIndex--;
		} else if (underlineIndex < 0) {
			underlineIndex = -1;
		}

		underlineCombo.setSelectedIndex(underlineIndex);
		underlineCombo.added(this, fontListGap, tempY, new ELabel("下划线(U):", 'U'), fm.stringWidth("下划线(U):") + LayoutMetrics.LABEL_GAP, owner);
		
		// The renderer draws rows from a throwaway combo built on the colors table, while the
		// underline combo keeps its own three-entry model.
		underlineCombo.setRenderer(new FontListRenderer(new EComboBox(colors, 0),
				boxWidth + shapeColumnWidth));
		column1Y = pad;
		y = tempY;
		y += LayoutMetrics.ROW_HEIGHT;
		new ETitle("效果", LayoutMetrics.PANEL_WIDTH - 2 * LayoutMetrics.GAP).added(this,
				column1Y, y);
		column1Y += LayoutMetrics.GAP;

		tempY = y + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.INDENT;
		y = tempY;
		int i;
		y += 0;
		i = 0;
		y += i;
		superScript = fontModel.getSuperScript();
		// Model value 2 is passed as the box's initial checked flag and 1 as its last constructor
		// argument; the subscript and strikethrough boxes follow the same pattern.
		boolean superFlag = (superScript == 2);
		boolean superBoolean = (superScript == 1);
		superBox = new ECheckBox(" 上标(P)", superFlag,
				FontOptions.codeLetters[2],
				owner, this, superBoolean);
		superBox.added(this, column1Y, y);
		// Superscript and subscript are disabled for dialog type 12 here; other types adjust them
		// after the preview is built.
		superBox.setEnabled(dialogType != 12);
		int halfA = y;

		int halfB = (LayoutMetrics.PANEL_WIDTH - 2 * LayoutMetrics.GAP) / 2;
		y += LayoutMetrics.CHECK_ROW_HEIGHT;
		y += 0;
		i = 0;
		y += i;
		subScript = fontModel.getSubScript();
		boolean subFlag = (subScript == 2);
		boolean subBoolean = (subScript == 1);
		subscriptBox = new ECheckBox(" 下标(B)", subFlag,
				FontOptions.codeLetters[3],
				owner, this, subBoolean);
		subscriptBox.added(this, column1Y, y);
		subscriptBox.setEnabled(dialogType != 12);
		y += LayoutMetrics.CHECK_ROW_HEIGHT;
		y += 0;
		i = 0;
		y += i;
		strikeThrough = fontModel.getStrikeThrough();
		boolean strikeFlag = (strikeThrough == 2);
		boolean strikeBoolean = strikeThrough == 1;
		strikeBox = new ECheckBox(" 删除线(K)", strikeFlag,
				FontOptions.codeLetters[0], owner,
				this, strikeBoolean);

		// Placed in the right half on the superscript row, so strikethrough sits beside
		// superscript rather than below subscript.
		strikeBox.added(this, halfB + LayoutMetrics.INDENT, halfA);
		
		// 放在可见区域之外
		hiddenBox = new ECheckBox(null,false,
				'\u2200', owner,
				this, false);
		// Though never on screen, this box is strikeBox's partner in actionPerformed, and its
		// state is what the model stores as double strike.
		hiddenBox.added(this, Integer.MAX_VALUE, y);

		y = y + LayoutMetrics.CHECK_ROW_HEIGHT;
		
		
		// Recomputed from tempY, dropping the earlier increments: the effects area is two check
		// rows tall.
		y = tempY + LayoutMetrics.CHECK_ROW_HEIGHT + LayoutMetrics.CHECK_ROW_HEIGHT;
		
		tempY = y + (LayoutMetrics.ROW_HEIGHT - LayoutMetrics.CHECK_ROW_HEIGHT);
		column1Y = pad;
		tempY += LayoutMetrics.INDENT;
		y = tempY;
		new ETitle("预览", LayoutMetrics.PANEL_WIDTH - 2 * LayoutMetrics.GAP).added(this,
				column1Y, y);
		tempY += LayoutMetrics.ROW_HEIGHT;
		column1Y = 2 * LayoutMetrics.GAP;
		// Preview takes its mode from the model and is redrawn from the model after every change
		// handled below.
		preview = new FontPreview(0, fontModel.getPreviewMode());

		EBeanUtilities.added(preview, this, column1Y, tempY, DialogGeometry.previewWidth, DialogGeometry.previewHeight);

		preview.updatePreview(fontModel);
		preview.setBorder(EBorder.TEXT_BORDER);
		// Types 12, 19 and 20 clear the name selection and disable name and size input; 19 and 20
		// also disable superscript and subscript; 10 disables only those two; 11 disables size,
		// colour, underline and every effect box; 3 switches the effect boxes to three-state.
		if (dialogType == 12) {
			fontNameList.setSelectedIndex(-1);
			fontNameField.setEnabled(false);
			fontNameList.setEnabled(false);
			sizeField.setEnabled(false);
			sizeList.setEnabled(false);
		} else if (dialogType == 19) {
			fontNameList.setSelectedIndex(-1);
			fontNameField.setEnabled(false);
			fontNameList.setEnabled(false);
			sizeField.setEnabled(false);
			sizeList.setEnabled(false);
			superBox.setEnabled(false);
			subscriptBox.setEnabled(false);
		} else if (dialogType == 20) {
			fontNameList.setSelectedIndex(-1);
			fontNameField.setEnabled(false);
			fontNameList.setEnabled(false);
			sizeField.setEnabled(false);
			sizeList.setEnabled(false);
			superBox.setEnabled(false);
			subscriptBox.setEnabled(false);
		} else if (dialogType == 10) {
			superBox.setEnabled(false);
			subscriptBox.setEnabled(false);
		} else if (dialogType == 11) {
			sizeField.setEnabled(false);
			sizeList.setEnabled(false);
			fontColorBox.setEnabled(false);
			underlineCombo.setEnabled(false);
			if (highlightColorBox != null) {
				highlightColorBox.setEnabled(false);
			}
			strikeBox.setEnabled(false);
			hiddenBox.setEnabled(false);
			superBox.setEnabled(false);
			subscriptBox.setEnabled(false);
		} else if (dialogType == 3) {
			syncCheckBoxStates();
		}
		// Listeners are attached last, so the setText and selection calls above reach none of this
		// panel's handlers.
		addListeners();
	}

	/**
	 * Empties the name, complex name and size inputs; with all set it also clears style, colour,
	 * underline and highlight and puts strikethrough and its partner box into three-state with
	 * state 1. Each step is null-guarded, so it can run before initComponents.
	 */
	public void clearFields(boolean all) {
		if (fontNameField != null) {
			fontNameField.setText("");
			fontNameList.setSelectedIndex(-1);
		}
		if (complexFontCombo != null) {
			complexFontCombo.editor.setText("");
		}

		if (sizeField != null) {
			sizeField.setText("");
			sizeList.setSelectedIndex(-1);
		}

		if (all) {

			if (latinShapeField != null) {
				latinShapeField.setText("");
				latinShapeList.setSelectedIndex(-1);
			}

			if (fontColorBox != null) {
				fontColorBox.clearSelected();
			}

			if (underlineCombo != null) {
				underlineCombo.setSelectedIndex(-1);
			}

			if (highlightColorBox != null) {
				highlightColorBox.clearSelected();
			}

			if (strikeBox != null) {
				strikeBox.setThreeState(true);
				strikeBox.setState(1);
			}

			if (hiddenBox != null) {
				hiddenBox.setThreeState(true);
				hiddenBox.setState(1);
			}
		}
	}

	/**
	 * Same as clearFields(true), plus superscript and subscript are put into three-state with
	 * state 1.
	 */
	public void clearAll() {
		if (fontNameField != null) {
			fontNameField.setText("");
			fontNameList.setSelectedIndex(-1);
		}
		if (complexFontCombo != null) {
			complexFontCombo.editor.setText("");
		}

		if (latinShapeField != null) {
			latinShapeField.setText("");
			latinShapeList.setSelectedIndex(-1);
		}

		if (sizeField != null) {
			sizeField.setText("");
			sizeList.setSelectedIndex(-1);
		}

		if (fontColorBox != null) {
			fontColorBox.clearSelected();
		}

		if (underlineCombo != null) {
			underlineCombo.setSelectedIndex(-1);
		}

		if (highlightColorBox != null) {
			highlightColorBox.clearSelected();
		}

		if (strikeBox != null) {
			strikeBox.setThreeState(true);
			strikeBox.setState(1);
		}

		if (hiddenBox != null) {
			hiddenBox.setThreeState(true);
			hiddenBox.setState(1);
		}

		if (superBox != null) {
			superBox.setThreeState(true);
			superBox.setState(1);
		}

		if (subscriptBox != null) {
			subscriptBox.setThreeState(true);
			subscriptBox.setState(1);
		}
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}

	/**
	 * True focuses the underline combo, false the font name field.
	 */
	public void focusField(boolean type) {
		if (type) {
			underlineCombo.requestFocus();
		} else {
			fontNameField.requestFocus();
		}
	}

	/**
	 * 监听器
	 */
	protected void addListeners() {
		// Colour and underline report through actionPerformed; text documents through the text
		// event methods; lists through valueChanged and mouseClicked. The complex size combo is
		// the only complex control with action and focus listeners, while the other two complex
		// controls react only to text.
		fontColorBox.addActionListener(this);
		underlineCombo.addActionListener(this);
		if (dialogType != 7) {
		}
		if (complexFontCombo != null) {
			complexFontCombo.editor.getDocument().addTextEventListener(this);
		}

		if (complexShapeCombo != null) {
			complexShapeCombo.editor.getDocument().addTextEventListener(this);
		}

		if (complexSizeCombo != null) {
			complexSizeCombo.addActionListener(this);
			complexSizeCombo.addFocusListener(this);
		}

		fontNameField.addKeyListener(this);
		fontNameList.addMouseListener(this);
		fontNameList.addListSelectionListener(this);
		
		fontNameField.getDocument().addTextEventListener(this);

		latinShapeField.addKeyListener(this);
		latinShapeList.addMouseListener(this);
		latinShapeList.addListSelectionListener(this);
		latinShapeField.getDocument().addTextEventListener(this);

		sizeField.addKeyListener(this);
		sizeField.getDocument().addTextEventListener(this);
		sizeField.addFocusListener(this);
		sizeList.addMouseListener(this);
		sizeList.addListSelectionListener(this);
	}

	/**
	 * 直接设置字号
	 */
	private void applyFontSize() {
		// Applies the size field directly, for example "10.5" → 10.5, "abc" → parse failure → 12,
		// "2000" → outside 1 to 1638 → 12.
		String l = sizeField.getText();
		l = DlgUtility.normalizeInput(l);
		float size = 0;
		try {
			size = Float.valueOf(l);
		} catch (NumberFormatException ex) {
			size = 12;
		}

		if (size > 1638 || size < 1) {
			size = 12;
		}
		fontModel.setFontSize(size);
		CharacterStyle.applyOnSet = false;
		preview.updatePreview(fontModel);
	}

	/**
	 * 第一个字符联想
	 *
	 */
	private void selectSizeByPrefix(String[] sizeValues) {
		// Runs from run() when the size document changes; the selection is cleared first, so an
		// empty field leaves nothing selected.
		String sizePrefix = sizeField.getText();
		int len = sizePrefix.length();
		
		sizeList.clearSelection();
		if (len == 0) {
			return;
		}

		int prefixC = sizePrefix.charAt(0);
		int count = sizeValues.length;

		boolean cFound = false;
		int i = 0;
		for (; i < count; i++) {
			// Only the first character is compared, so the list scrolls to the first entry sharing
			// it, unless updatingText shows the change came from code. The exact search below
			// resumes from that entry.
			if (prefixC == sizeValues[i].charAt(0)) {
				if (!updatingText)
					sizeList.ensureIndexIsVisible(i);
				cFound = true;
				break;
			}
		}
		/**
		 * 4位以内才精确匹配
		 */
		if (len > 4) {
			return;
		}
		if (cFound) {
			for (; i < count; i++) {
				if (sizePrefix.equals(sizeValues[i])) {
					// With selectionEvents off, valueChanged copies the label into the field but
					// returns before applyFontSize.
					selectionEvents = false;
					sizeList.setSelectedIndex(i);
					sizeList.ensureIndexIsVisible(i);
					selectionEvents = true;
					break;
				}
			}
		}
	}

	/**
	 * 单选的checkbox.setThreeState if true 之后相关联的checkbox也要setThreeState
	 */
	private void syncCheckBoxStates() {
		// Each state is read before the box switches to three-state and written back afterward.
		// All four switch together because actionPerformed checks whether a box's partner is
		// three-state when choosing the partner's new state.
		int strikeCode = strikeBox.getState();
		strikeBox.setThreeState(true);
		strikeBox.setState(strikeCode);

		int combCode = hiddenBox.getState();
		hiddenBox.setThreeState(true);
		hiddenBox.setState(combCode);

		int super1Code = superBox.getState();
		superBox.setThreeState(true);
		superBox.setState(super1Code);

		int sub2Code = subscriptBox.getState();
		subscriptBox.setThreeState(true);
		subscriptBox.setState(sub2Code);
	}
	
	/**
	 * 名称字体字型设定
	 */
	private void applyFontShape() {
		// Matches the first four style names ignoring case. pendingStyleText is set before the
		// list is selected so valueChanged ignores that selection, and run() later replaces the
		// typed text with the model's style name, keeping the caret selection.
		String value = latinShapeField.getText();
		latinShapeList.clearSelection();
		for (int i = 0; i < 4; i++) {
			if (value.equalsIgnoreCase(FontOptions.fontStyleNames[i])) {
				pendingStyleText = true;
				latinShapeList.setSelectedIndex(i);
				fontModel.selectFontStyle(i);
				preview.updatePreview(fontModel);
				break;
			}
		}
	}

	/**
	 * 按输入的名称选择字体
	 */
	private void applyFontName() {

		String name = fontNameField.getText();

		// An exact, case-sensitive match selects the list entry; the resulting valueChanged writes
		// the name to the model, and run() rewrites the field from the model's display name.
		int index = fontNames.indexOf(name);

		if (fontNameList.isEnabled() && index != -1) {
			fontNameList.setSelectedValue(name, true);
			pendingNameText = true;
		}

		// With no exact match, a case-insensitive scan finds the first equal name, writes it to
		// the model and selects it, for example typed "arial" selects "Arial" if that name is
		// listed.
		if (fontNameList.isEnabled() && index == -1) {
			Object values[] = fontNames.toArray();
			String fontNames[] = new String[values.length];
			System.arraycopy(values, 0, fontNames, 0, values.length);
			for (int i = 0; i < fontNames.length; i++) {
				if (fontNames[i].toLowerCase().equals(name.toLowerCase())) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				fontModel.setFontName(fontNames[index]);
				fontNameList.setSelectedValue(fontNames[index], true);
				pendingNameText = true;
			}
		}
	}

	/**
	 * 复杂字体名称
	 */
	private void applyComplexFontName() {
		// The lower-case table is built on first use, or again if it is empty, by lowering each
		// cloned Arabic name in place.
		if (lowerComplexNames == null || lowerComplexNames.size() == 0) {
			lowerComplexNames = (Vector) FontFileParseKit.getArabicName().clone();
			int size = lowerComplexNames.size();
			for (int i = 0; i < size; i++) {
				lowerComplexNames.set(i, ((String) lowerComplexNames.get(i)).toLowerCase());
			}
		}

		String name = complexFontCombo.editor.getText();
		int index = lowerComplexNames.indexOf(name.toLowerCase());
		if (index != -1) {
			pendingComplexName = true;
			// The model gets the kit's original spelling at the matched index, and
			// pendingComplexName lets run() put that spelling back into the editor.
			fontModel.setComplexFontName((String) FontFileParseKit.getArabicName().get(index));
			preview.updatePreview(fontModel);
		}
	}

	/**
	 * 设复杂文种的字型
	 */
	private void applyComplexShape() {
		// Compares case-sensitively with the first four style names and writes each match to the
		// model as a byte index.
		String shape = complexShapeCombo.editor.getText();
		for (int i = 0; i < 4; i++) {
			if (FontOptions.fontStyleNames[i].equals(shape)) {
				fontModel.setComplexFontStyle((byte) i);
				preview.updatePreview(fontModel);
			}
		}
	}

	/**
	 * 设复杂文种的字号
	 */
	private void applyComplexSize() {
		// Text that does not parse is ignored, leaving the model as it was; range checks happen
		// only in validateComplexSize.
		String size = complexSizeCombo.editor.getText();
		try {
			float tempSize = Float.valueOf(size);
			fontModel.setComplexFontSize(tempSize);
			preview.updatePreview(fontModel);
		} catch (NumberFormatException ex) {
		}
	}

	
/**
 * 文本变化后延迟处理
 */
@Override
public void textInserted(TextEvent event) {
	// The document is recorded even during run(), but only events arriving outside run() schedule
	// another run(), so setText calls made by run() do not loop.
	currentEvent = event.getDocument();
	if(runningUpdate)
		return;//加锁以防递归
	SwingUtilities.invokeLater(this);
}

@Override
public void textRemoved(TextEvent event) {
	// Removal and change go through the same deferred path as insertion, so every edit of a
	// watched field ends in run().
	textInserted(event);
}

@Override
public void textChanged(TextEvent event) {
	textInserted(event);
}

@Override
public void attributeChanged(TextEvent event) {	
}

	/**
	 * Checkbox pairs follow one rule: when a box reaches state 1, its partner goes to 0 if the
	 * partner is two-state, or to 1 if it is three-state; any state other than 0 or 1 forces the
	 * partner to 0. Both boxes' states are then written to the model.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == strikeBox) {
			// strikeBox pairs with hiddenBox, whose state is written as double strike.
			int stateNew = strikeBox.getState();
			fontModel.setStrikeThrough((byte) stateNew);
			switch (stateNew) {
			case 0:
				break;
			case 1:
				if (!hiddenBox.isThreeState()) {
					hiddenBox.setState(0);
				} else if (hiddenBox.getState() != 1) {
					hiddenBox.setState(1);
				}
				break;
			default:
				if (hiddenBox.getState() != 0) {
					hiddenBox.setState(0);
				}
			}
			fontModel.setDoubleStrike((byte) hiddenBox.getState());
			preview.updatePreview(fontModel);
		} else if (source == hiddenBox) {
			// Same pairing rule from the other side: hiddenBox's state sets double strike and
			// strikeBox's resulting state sets strikethrough.
			int combCode = hiddenBox.getState();
			fontModel.setDoubleStrike((byte) combCode);
			switch (combCode) {
			case 0:
				break;
			case 1:
				if (!strikeBox.isThreeState()) {
					strikeBox.setState(0);
				} else if (strikeBox.getState() != 1) {
					strikeBox.setState(1);
				}
				break;
			default:
				if (strikeBox.getState() != 0) {
					strikeBox.setState(0);
				}
			}

			fontModel.setStrikeThrough((byte) strikeBox.getState());
			preview.updatePreview(fontModel);

		} else if (source == superBox) {
			// 上标选中后，下标不可选
			int super1Code = superBox.getState();

			// Superscript and subscript pair the same way, so reaching state 2 on one forces the
			// other to 0.
			fontModel.setSuperScript((byte) super1Code);
			switch (super1Code) {
			case 0:
				break;
			case 1:
				if (!subscriptBox.isThreeState()) {
					subscriptBox.setState(0);
				} else if (subscriptBox.getState() != 1) {
					subscriptBox.setState(1);
				}
				break;
			default:
				if (subscriptBox.getState() != 0) {
					subscriptBox.setState(0);
				}
			}
			fontModel.setSubScript((byte) subscriptBox.getState());
			preview.updatePreview(fontModel);

		} else if (source == subscriptBox) {
			// 下标选中后，上标不可选
			int sub2Code = subscriptBox.getState();
			fontModel.setSubScript((byte) sub2Code);
			switch (sub2Code) {
			case 0:
				break;
			case 1:
				if (!superBox.isThreeState()) {
					superBox.setState(0);
				} else if (superBox.getState() != 1) {
					superBox.setState(1);
				}
				break;
			default:
				if (superBox.getState() != 0) {
					superBox.setState(0);
				}
			}

			fontModel.setSuperScript((byte) superBox.getState());
			preview.updatePreview(fontModel);

		} else if (source == fontColorBox) {
			// Choosing any colour turns the automatic colour off before the chosen colour is
			// stored.
			fontModel.setForegroundAuto(false);
			Color sourceColor = fontColorBox.getColor();
			fontModel.setForeground(sourceColor);
			preview.updatePreview(fontModel);
		} else if (source == underlineCombo) {
			int selectIndex = underlineCombo.getSelectedIndex();
			// Combo index back to underline value: 2 → 3, 1 → 2, while 0 and -1 pass through
			// unchanged.
			fontModel.applyUnderlineType(selectIndex > 0 ? selectIndex + 1 : selectIndex);
			preview.updatePreview(fontModel);
		} else {// complexsize related
			if (complexSizeCombo != null && source == complexSizeCombo) {
				applyComplexSize();
			}
		}
	}

	public void valueChanged(ListSelectionEvent event) {
		Object source = event.getSource();
		// The first non-adjusting selection event is swallowed once and then the flag stays
		// cleared for all lists.
		if (skipFirstSelection && !event.getValueIsAdjusting()) {
            skipFirstSelection = false;
			return;
		}
		if (source == latinShapeList) {
			// Returns while applyFontShape's own selection is pending, so typing a style is not
			// overwritten by the list.
			if (pendingStyleText || latinShapeList.isSelectionEmpty()) {
				return;
			}
			latinShapeField.requestFocus();
			String record = latinShapeList.getSelectedValue().toString();
			if (!latinShapeField.getText().equals(record)) {
				latinShapeField.setText(record);
			}
			// The text copy above always happens; selectionEvents only blocks the preview refresh.
			if (!selectionEvents) {
				return;
			}
			preview.updatePreview(fontModel);
		} else if (source == sizeList) {
			// 单击的内容为空则返回
			if (sizeList.isSelectionEmpty()) {
				return;
			}
			sizeField.requestFocus();
			String record = sizeList.getSelectedValue().toString();
			// 保证单元格文字的正确性
			if (!sizeField.getText().equals(record)) {
				// 防止文档事件的乱触
				updatingText = true;
				// updatingText tells selectSizeByPrefix that this text came from the list, so it
				// does not scroll the list again.
				sizeField.setText(record);
				updatingText = false;
			}
			if (!selectionEvents) {
				return;
			}
			applyFontSize();
		} else if (source == fontNameList) {
			if (fontNameList.isSelectionEmpty()) {
				return;
			}
			fontNameField.requestFocus();
			String record = fontNameList.getSelectedValue().toString();
			// 保证单元格文字的正确性
			if (!fontNameField.getText().equals(record)) {
				fontNameField.setText(record);
			}
			// Asian fonts also set the model's Asian font name; other fonts reset it to
			// CharacterStyle.DEFAULT_ASIAN_FONT before the Latin name is stored.
			if (NumberUtils2.isAsianFont(record)) {
				fontModel.setAsiaFontName(record);
			} else {
				fontModel.setAsiaFontName(CharacterStyle.DEFAULT_ASIAN_FONT);
			}
			fontModel.setFontName(record);
			preview.updatePreview(fontModel);
		}
	}

	/**
	 * Arrow and page keys on each text field move the selection of the list beneath it.
	 */
	public void keyPressed(KeyEvent event) {
		Object source = event.getSource();
		if (source == latinShapeField) {
			handleArrowKeys(event, latinShapeField, latinShapeList);
		} else if (source == sizeField) {
			handleArrowKeys(event, sizeField, sizeList);
		} else if (source == fontNameField) {
			handleArrowKeys(event, fontNameField, fontNameList);
		}
	}

	private void handleArrowKeys(KeyEvent event, ETextField textField,
			EList itemList) {
		int code = event.getKeyCode();
		// Up and Down move one row and Page Up and Page Down three rows, clamped to the list, for
		// example index 5 of 10 with Page Down gives 8, then 11 clamped to 9. With no selection,
		// Up, Down and the page keys all land on 0.
		int index = itemList.getSelectedIndex();
		if (code == KeyEvent.VK_UP) {
			index--;
			if (index <= 0)
				index = 0;
		} else if (code == KeyEvent.VK_DOWN) {
			int len = itemList.getModel().getSize();
			index++;
			if (index >= len-1)
				index = len - 1;
		} else if (code == KeyEvent.VK_PAGE_UP) {
			if (index == -1)
				index = 0;
			else
				index -= 3;
			if (index < 0)
				index = 0;
		} else if (code == KeyEvent.VK_PAGE_DOWN) {
			if (index == -1)
				index = 0;
			else {
				index += 3;
				if (index > itemList.getModel().getSize() - 1)
					index = itemList.getModel().getSize() - 1;
			}
		}

		if (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN
				|| code == KeyEvent.VK_PAGE_UP || code == KeyEvent.VK_PAGE_DOWN) {
			itemList.setSelectedIndex(index);
			itemList.ensureIndexIsVisible(index);
			Object elem = itemList.getSelectedValue();
			if (elem != null && !textField.getText().equals(elem.toString())) {
				// updatingText marks the copied text as coming from the list so selectSizeByPrefix
				// does not scroll again.
				updatingText = true;
				textField.setText(elem.toString());
				updatingText = false;
			}
			textField.selectAll();
			// Change flags are refreshed on each keyboard move before the preview is redrawn.
			pushChanges();
			preview.updatePreview(fontModel);
		}
	}

	public void keyReleased(KeyEvent event) {
	}

	/**
	 * Returns true only when the typed style matched none of the first four names and was reset to
	 * the first style after a warning.
	 */
	public boolean validateFontShape() {
		int fontStyle = 0;
		// 字体字型
		String tempFontStyle = latinShapeField.getText();
		if (!tempFontStyle.equals("")) {
			// A mismatch sets -2 at each step, but a later match overwrites it and breaks, so only
			// text matching no name leaves -2.
			for (int i = 0; i < 4; i++) {
				if (tempFontStyle.equals(FontOptions.fontStyleNames[i])) {
					fontStyle = i;
					break;
				} else {
					fontStyle = -2;
				}
			}
		} else {
			// An empty field means "no style" (-1) for dialog types 3, 12, 13 and 19, and the
			// starting style (-3) for every other type.
			if (dialogType == 3
					|| dialogType == 12
					|| dialogType == 19
					|| dialogType == 13) {
				fontStyle = -1;
			} else {
				fontStyle = -3;
			}
		}

		/**
		 * 为空时取普通ModelField记录的值
		 */
		if (fontStyle == -3) {
			fontModel.setFontStyle(this.fontStyle);
		} else if (fontStyle == -2) {
			MessageBox.showMessage(owner, "W10475");
			latinShapeField.requestFocus();
			// 默认
			fontStyle = 0;
			fontModel.setFontStyle((byte) fontStyle);
			preview.updatePreview(fontModel);
			return true;
		} else {
			fontModel.setFontStyle((byte) fontStyle);
			preview.updatePreview(fontModel);
		}
		return false;
	}

	// 返回是否被校正过
	public boolean validateFontSize() {
		// Full-width digits are converted first, the text then passes through the validity and
		// range checks, and out-of-range input is reset to 12.
		float fontSize = 0;
		// 字号
		String tempFontSize = sizeField.getText();
		tempFontSize = tempFontSize.trim();
		tempFontSize = DlgUtility.normalizeInput(tempFontSize);
		if (!tempFontSize.equals("")) {
			char[] chars = tempFontSize.toCharArray();
			int len = chars.length;
			StringBuffer buf = new StringBuffer(len);
			for(int i=0; i<len; i++){
				// Full-width digits U+FF10 to U+FF19 shift by 0xFEE0 to ASCII '0' to '9', so "１２"
				// becomes "12".
				if(chars[i] >= 0xFF10 && chars[i] <= 0xFF19)
					chars[i] -= 0xFEE0;
				buf.append(chars[i]);
			}
			String str = buf.toString();
			// Text ending in 'd' is rejected as a non-number before parsing.
			if (chars[len - 1] == 'd') {
				fontSize = -2.0f;
				validNumber = false;
			} else {
				fontSize = parseSize((unitMode == 1) ? 1 : 0, str);
			}
		} else {
			// For dialog types 3, 12, 13 and 19 an empty field stores -1 and counts as valid;
			// other types restore the starting size.
			if (dialogType == 3
					|| dialogType == 12
					|| dialogType == 19
					|| dialogType == 13) {
				fontModel.applyFontSizeInt(-1);
				return false;
			} else {
				fontSize = -3.0f;
			}
		}

		/**
		 * 为空时取普通ModelField记录的值
		 */
		if (fontSize == -3.0f) {
			fontModel.setFontSize(originalSize);
			return false;
		}

		if (fontSize == -2.0f && !validNumber) {
			MessageBox.showMessage(owner, "w10611");
			sizeField.requestFocus();
			fontSize = 12;
			fontModel.applyFontSizeInt((int) fontSize);
			preview.updatePreview(fontModel);
			return true;
		} else if (fontSize < 1 || fontSize > 1638) {
			MessageBox.showMessage(owner, "w10347");
			requestFocus(false);
			sizeField.requestFocus();
			fontSize = 12;
			fontModel.applyFontSizeInt((int) fontSize);
			preview.updatePreview(fontModel);
			return true;
		} else {
			fontModel.setFontSize(fontSize);
			CharacterStyle.applyOnSet = false;
			preview.updatePreview(fontModel);
		}
		return false;
	}

	/**
	 * True if corrected
	 */
	public boolean validateComplexShape() {
		if (complexShapeCombo == null) {
			return false;
		}
		String shape = complexShapeCombo.editor.getText();
		if (shape.length() == 0) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			if (shape.endsWith(FontOptions.fontStyleNames[i])) {
				return false;
			}
		}
		MessageBox.showMessage(owner, "W10475");
		complexShapeCombo.editor.requestFocus();
		return true;
	}

	/**
	 * Mirrors validateFontSize on the complex size editor and writes to the model's complex size,
	 * returning true when the value was reset to 12.
	 */
	public boolean validateComplexSize() {
		if (complexSizeCombo == null) {
			return false;
		}
		float fontSize = 0.0f;
		// 字号
		String tempFontSize = complexSizeCombo.editor.getText();
		tempFontSize = tempFontSize.trim();

		if (!tempFontSize.equals("")) {
			char[] chars = tempFontSize.toCharArray();
			int len = chars.length;
			StringBuffer buf = new StringBuffer(len);
			for(int i=0; i<len; i++){
				if(chars[i] >= 0xFF10 && chars[i] <= 0xFF19)
					chars[i] -= 0xFEE0;
				buf.append(chars[i]);
			}
			String str = buf.toString();
			if (chars[len - 1] == 'd') {
				fontSize = -2.0f;
				validNumber = false;
			} else {
				fontSize = parseSize(
						(unitMode == 1) ? 1 : 0,
						str);
			}

		} else {
			if (dialogType == 3
					|| dialogType == 12
					|| dialogType == 19
					|| dialogType == 13) {
				fontModel.setComplexFontSize(-1);
				return false;
			} else {
				fontSize = -3.0f;
			}
		}

		/**
		 * 为空时取普通ModelField记录的值
		 */
		if (fontSize == -3.0f) {
			// Empty input in ordinary dialog types takes originalSize, the starting Latin size.
			fontModel.setComplexFontSize(originalSize);
			return false;
		}

		if (fontSize == -2.0f && !validNumber) {
			MessageBox.showMessage(owner, "w10611");
			complexSizeCombo.editor.requestFocus();
			fontModel.applyComplexFontSizeInt(12);
			preview.updatePreview(fontModel);
			return true;
		} else if (fontSize < 1 || fontSize > 1638) {
			MessageBox.showMessage(owner, "w10347");
			requestFocus(false);
			complexSizeCombo.editor.requestFocus();
			fontModel.applyComplexFontSizeInt(12);
			preview.updatePreview(fontModel);
			return true;
		} else {
			fontModel.setComplexFontSize(fontSize);
			CharacterStyle.applyOnSet = false;
			preview.updatePreview(fontModel);
		}
		return false;
	}

	public void keyTyped(KeyEvent event) {
	}

	public void focusGained(FocusEvent event) {

	}

	/**
	 * The size field applies its text only when the preview exists and focus moves to a known
	 * component; the complex size combo applies on any focus loss.
	 */
	public void focusLost(FocusEvent event) {
		Object source = event.getSource();
		if (source == sizeField){
			if(preview != null && event.getOppositeComponent() != null)
				applyFontSize();
		} else if (complexSizeCombo != null && source.equals(complexSizeCombo)) {
			applyComplexSize();
		}
	}

	/**
	 * Mirrors valueChanged for clicks and selects the field's text. A font-list click refreshes
	 * the change flags through pushChanges but, unlike valueChanged, does not itself write the
	 * name to the model.
	 */
	public void mouseClicked(MouseEvent event) {
		Object source = event.getSource();
		if (source == latinShapeList) {
			if (latinShapeList.isSelectionEmpty()) {
				return;
			}
			latinShapeField.requestFocus();
			String record = latinShapeList.getSelectedValue().toString();
			if (!latinShapeField.getText().equals(record)) {
				latinShapeField.setText(record);
			}

			latinShapeField.selectAll();
			if (!selectionEvents) {
				return;
			}
			preview.updatePreview(fontModel);
		} else if (source == sizeList) {
			// 单击的内容为空则返回
			if (sizeList.isSelectionEmpty()) {
				return;
			}
			sizeField.requestFocus();
			String record = sizeList.getSelectedValue().toString();
			// 保证单元格文字的正确性
			if (sizeField.isEnabled() && !sizeField.getText().equals(record)) {
				updatingText = true;
				sizeField.setText(record);
				updatingText = false;
			}
			sizeField.selectAll();
			if (!selectionEvents) {
				return;
			}
			applyFontSize();
		} else if (source == fontNameList) {
			// 单击的内容为空则返回
			if (fontNameList.isSelectionEmpty()) {
				return;
			}
			fontNameField.requestFocus();
			String record = fontNameList.getSelectedValue().toString();
			// 保证单元格文字的正确性
			if (fontNameField.isEnabled()
					&& !fontNameField.getText().equals(record)) {
				updatingText = true;
				fontNameField.setText(record);
				updatingText = false;
			}
			fontNameField.selectAll();
			if (!selectionEvents) {
				return;
			}
			pushChanges();
			preview.updatePreview(fontModel);
		}
	}

	/**
	 * 在这里验证值
	 */
	private float parseSize(int type, String str) {

		float v;
			try {
				v = Float.parseFloat(DlgUtility.normalizeInput(str));

				CharacterStyle.applyOnSet = false;
				validNumber = true;
			} catch (NumberFormatException e) {
				validNumber = false;
				v = -2.0f;
			}
		return v;
	}

	public void mousePressed(MouseEvent event) {

	}

	public void mouseReleased(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	/**
	 * 处理文本变化后的联动更新
	 */
	@Override
	public void run() {
		try {
			// Set for the whole run so text edits made here record their document but schedule no
			// further run.
			runningUpdate = true;
			if(currentEvent != null){
				// Only one handler runs per call, chosen by the document of the latest text event.
				if(currentEvent.equals(latinShapeField.getDocument()))
					applyFontShape();
				else if(currentEvent.equals(sizeField.getDocument()))
					selectSizeByPrefix(fontSizeNames);
				else if(currentEvent == fontNameField.getDocument())
					applyFontName();
				else if(complexFontCombo != null && currentEvent.equals(complexFontCombo.editor.getDocument()))
					applyComplexFontName();
				else if(complexShapeCombo != null && currentEvent.equals(complexShapeCombo.editor.getDocument()))
					applyComplexShape();
			}
			// Each pending flag rewrites its field from the model and puts the earlier caret
			// selection back, so the user keeps typing where they were.
			if (pendingStyleText) {
				final long s, e;
				s = latinShapeField.getSelectionStart();
				e = latinShapeField.getSelectionEnd();
				latinShapeField.setText(FontOptions.fontStyleNames[fontModel.getFontStyle()]);
				latinShapeField.restoreSelection(s, e);
				pendingStyleText = false;
			}
			if (pendingNameText) {
				final long s, e;
				s = fontNameField.getSelectionStart();
				e = fontNameField.getSelectionEnd();
				fontNameField.setText(fontModel.getDisplayFontName());
				fontNameField.restoreSelection(s, e);
				pendingNameText = false;
			}
			if (pendingComplexName) {
				final long s, e;
				s = complexFontCombo.editor.getSelectionStart();
				e = complexFontCombo.editor.getSelectionEnd();
				complexFontCombo.editor.setText(fontModel.getComplexFontName());
				complexFontCombo.editor.restoreSelection(s, e);
				pendingComplexName = false;
			}
			// The return inside the loop skips the clearSelection below, and the finally block
			// still resets runningUpdate.
			if (pendingSizeSelect) {
				int i = 0;
				int len = fontSizeNames.length;
				for (; i < len; i++) {
					if (fontSizeNames[i].equalsIgnoreCase(sizeText)) {
						selectionEvents = false;
						sizeList.setSelectedIndex(i);
						sizeList.ensureIndexIsVisible(i);
						selectionEvents = true;
						pendingSizeSelect = false;
						return;
					}
				}
				sizeList.clearSelection();
				pendingSizeSelect = false;
			}
		} catch(Exception ex){} 
		   finally {
			runningUpdate = false;//运行结束恢复状态
		}
	}

	/**
	 * Test and save pending change to model
	 */
	public void pushChanges() {
		// Each flag is sticky: it is ORed with its previous value, so once a difference is seen it
		// stays set even if the value later returns to the baseline.
		fontModel.setFontNameChanged(fontModel.isFontNameChanged()
				|| !equalsNullable(fontModel.getDisplayFontName(),
						originalFontName));
		fontModel.setFontSizeChanged(fontModel.isFontSizeChanged()
				|| fontModel.getFontSize() != fontSize);
		fontModel.setColorChanged(fontModel.isColorChanged()
				|| autoColor != fontModel.isForegroundAuto()
				|| !equalsNullable(fontModel.getForeground(),
						fontColor));
		fontModel.setColorModeChanged(fontModel.isColorModeChanged()
				|| fontModel.getColorMode() != colorMode);
		// Underline counts as changed when the model value differs from either the mapped starting
		// index or the combo's current index.
		fontModel
				.setUnderlineChanged(fontModel.isUnderlineChanged()
						|| fontModel.getUnderlineTypeValue() != underlineIndex
						|| fontModel.getUnderlineTypeValue() != underlineCombo.getSelectedIndex());
		fontModel.setFontStyleChanged(fontModel.isFontStyleChanged()
				|| fontModel.getFontStyle() != latinFontIndex);
		fontModel.setLineSchemeChanged(fontModel.isUnderlineChanged()
				|| fontModel.getLineScheme() != lineSchemeIndex);
		fontModel.setOutlineChanged(fontModel.isOutlineChanged()
				|| fontModel.getOutline() != outline);
		fontModel.setStyleChanged(fontModel.isStyleChanged()
				|| fontModel.getStyle() != savedStyle);
		fontModel.setStrikethroughChanged(fontModel.isStrikethroughChanged()
				|| fontModel.getStrikeThrough() != strikeThrough);
		fontModel.setDoubleStrikeChanged(fontModel.isDoubleStrikeChanged()
				|| fontModel.getDoubleStrike() != doubleStrike);
		fontModel.setSuperscriptChanged(fontModel.isSuperscriptChanged()
				|| fontModel.getSuperScript() != superScript);
		fontModel.setSubscriptChanged(fontModel.isSubscriptChanged()
				|| fontModel.getSubScript() != subScript);
		fontModel.setShadowChanged(fontModel.isShadowChanged()
				|| fontModel.getFontShadow() != fontShadow);
		fontModel.setEmbossChanged(fontModel.isEmbossChanged()
				|| fontModel.getEmboss() != emboss);
		fontModel.setEngraveChanged(fontModel.isEngraveChanged()
				|| fontModel.getEngrave() != engrave);
		fontModel.setSmallCapsChanged(fontModel.isSmallCapsChanged()
				|| fontModel.getSmallcaps() != smallcaps);
		fontModel.setAllCapsChanged(fontModel.isAllCapsChanged()
				|| fontModel.getAllcaps() != allcaps);
		fontModel.setHiddenChanged(fontModel.isHiddenChanged()
				|| fontModel.getHidden() != hidden);
		// Complex flags are updated only when the complex row could exist, judged by the layout
		// mode alone.
		if(complexEnabled){
			fontModel.setComplexFontNameChanged(fontModel.isComplexFontNameChanged()
					|| !equalsNullable(fontModel.getComplexFontName(),
							complexFontName));
			fontModel.setComplexFontSizeChanged(fontModel.isComplexFontSizeChanged()
				|| fontModel.getComplexFontSize() != complexSize);
			fontModel.setComplexFontStyleChanged(fontModel.isComplexFontStyleChanged()
				|| fontModel.getComplexFontStyle() != complexStyleIndex);
		}
		CharacterStyle.applyOnSet = false;
	}

	/**
	 * Null-safe equality: two nulls are equal, one null is not, and otherwise Object.equals
	 * decides.
	 */
	private boolean equalsNullable(Object a, Object b) {
		if (a == null && b != null) {
			return false;
		}
		if (a != null && b == null) {
			return false;
		}
		if (a == null && b == null) {
			return true;
		}
		if (a.equals(b)) {
			return true;
		}
		return false;
	}

	public CharacterStyle getFontModel() {
		return fontModel;
	}

	public ColorBox getFontColorBox() {
		return fontColorBox;
	}

	/**
	 * 移除监听并释放引用
	 */
	public void releaseListeners() {
		// Detaches this panel from every component it was added to, disposes the preview and nulls
		// the model and controls; most methods then fail, so nothing may call them afterwards.
		fontNameField.removeKeyListener(this);
		fontNameField.getDocument().removeTextEventListener(this);
		fontNameField.removeFocusListener(this);
		fontNameList.removeFocusListener(this);
		fontNameList.removeMouseListener(this);
		fontNameList.removeListSelectionListener(this);
		sizeField.removeKeyListener(this);
		sizeField.getDocument().removeTextEventListener(this);
		sizeField.removeFocusListener(this);
		sizeList.removeMouseListener(this);
		sizeList.removeListSelectionListener(this);
		latinShapeField.removeKeyListener(this);
		latinShapeList.removeMouseListener(this);
		latinShapeList.removeListSelectionListener(this);
		latinShapeField.getDocument().removeTextEventListener(this);
		if (complexFontCombo != null) {
			complexFontCombo.editor.getDocument().removeTextEventListener(this);
		}

		if (complexShapeCombo != null) {
			complexShapeCombo.editor.getDocument().removeTextEventListener(this);
		}

		if (complexSizeCombo != null) {
			complexSizeCombo.removeFocusListener(this);
		}

		if (preview != null) {
			preview.dispose();
			preview = null;
		}

		fontModel = null;
		owner = null;
		complexFontCombo = null;
		latinShapeField = null;
		complexShapeCombo = null;
		sizeField = null;
		complexSizeCombo = null;

		latinShapeList = null;
		sizeList = null;
		fontColorBox = null;
		underlineCombo = null;
		highlightColorBox = null;
	}
}
