/*
 * Shows nine formula style rows, each with a style label, a font combo and bold and italic check
 * boxes, all filled from working copies of the nine character styles in `formats`. When the view
 * is not editable, each copy merges the stored default for the current style scheme with the
 * view's style, and OK saves the controls as the new defaults. Otherwise the copies come from the
 * view alone, and OK writes only the changed rows back into the view. Row 1 edits the Asian font
 * name and every other row edits the Latin font name. The static `dialogState` is passed to and
 * returned from `init`, so it carries over between dialog instances.
 */
package app.style.dialog2;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.view2.TextView;

import ui.LayoutMetrics;

import ui.layout.FormulaStyleLayout;
import app.text.table.label.StyleLabels;
import app.chart.style2.CharacterStyle;
import app.editor.input2.EquationEditor;
import app.doc.group.FormulaTables;
import app.formula.util.OperatorCodes;
import app.doc.util.EquationUtil;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * 公式样式设置对话框及其界面管理类
 */

public class FormulaStyleDialog extends EDialog
		implements ActionListener {

	private AppContext2 app;
	
	/**
	 * Shared by all instances; `buildLayout` passes it to `init` and stores the result.
	 */
	private static int dialogState;	//保存对话框状态
	private TextView settings;
	/**
	 * Nine working copies indexed like the rows; `commitStyle` compares the controls against them,
	 * so they must be rebuilt before each commit.
	 */
	private CharacterStyle[] formats;
	private Vector latinFonts;			// 存放西文下拉字体列表
	private EButton resetButton;	// "初始设置"按钮
	private EButton defaultButton;	// "默认"按钮
	private EComboBox[] fontCombos;	// 字体下拉列表框
	private ECheckBox[] italicBoxes;
	private ECheckBox[] boldBoxes;
	
	public AppContext2 getApp(){
		return this.app;
	}

	/**
	 * 构造公式样式设置对话框
	 */
	public FormulaStyleDialog(AppContext2 app, Frame frame, boolean bln, TextView texts) {
		super(frame, bln);  
		this.app = app;
		this.settings = texts;
		
		// 复制字样信息
		CharacterStyle[] frs=new CharacterStyle[9];
		// A non-editable view means the dialog is editing defaults, so each row starts from the
		// stored default for the current scheme, overlaid with the view's style.
		if (!texts.isEditable()) {
			for (int i=0; i<9; i++) {
				CharacterStyle fr=FormulaTables.loadStyle(app, i, app.getMainControl().getOptions().getStyleScheme());
				frs[i]=OperatorCodes.createStyle(app, fr, texts.getStyle(i));
			}
		} else {
			for (int i=0; i<9; i++) {
				frs[i]=OperatorCodes.createStyle(app, null, texts.getStyle(i));
			}
		}
		this.formats=frs;
		buildLayout();
		show();
	}

	/**
	 * 处理所有的控件布局
	 */
	private void buildLayout() {
		int x=LayoutMetrics.H_GAP, y=LayoutMetrics.V_GAP;
		FontMetrics fm=(TextFontMetrics)FontCache.getFontMetrics(UIConstants.FONT);
		ELabel title;
		// The style column is as wide as the widest of these five labels plus one gap, but never
		// narrower than STYLE_COLUMN_WIDTH.
		int rightmostwidth=fm.stringWidth(StyleLabels.labels[0]);
		rightmostwidth=Math.max(rightmostwidth, fm.stringWidth(StyleLabels.labels[1]));
		rightmostwidth=Math.max(rightmostwidth, fm.stringWidth(StyleLabels.labels[4]));
		rightmostwidth=Math.max(rightmostwidth, fm.stringWidth(StyleLabels.labels[5]));
		rightmostwidth=Math.max(rightmostwidth, fm.stringWidth(StyleLabels.labels[7]));
		// 样式列不窄于最小列宽
		rightmostwidth=Math.max(FormulaStyleLayout.STYLE_COLUMN_WIDTH, LayoutMetrics.H_GAP + rightmostwidth);
		ELabel italic=new ELabel("斜体");
		
		// The total width is the three fixed columns plus the italic header and four gaps; OK and
		// Cancel are right-aligned against it.
		int width=rightmostwidth + FormulaStyleLayout.FONT_COLUMN_WIDTH + FormulaStyleLayout.BOLD_COLUMN_WIDTH + italic.getWidth() + LayoutMetrics.H_GAP * 4;
		fontCombos=new EComboBox[9];
		italicBoxes =new ECheckBox[9];
		boldBoxes =new ECheckBox[9];

		title=new ELabel("样式");
		// The header row advances `x` column by column; `x` is reset before the rows so each combo
		// is placed relative to its row label.
		title.added(panel, x, y);
		title=new ELabel("字体");
		title.added(panel, x+=rightmostwidth, y);
		title=new ELabel("粗体");
		title.added(panel, x+=FormulaStyleLayout.FONT_COLUMN_WIDTH, y);
		italic.added(panel, x+=FormulaStyleLayout.BOLD_COLUMN_WIDTH, y);

		x=LayoutMetrics.H_GAP;
		for (int i=0; i<9; i++) {
			y+=LayoutMetrics.V_GAP + LayoutMetrics.BUTTON_HEIGHT;
			// Each row's mnemonic is the i-th character of this string, so the string must hold at
			// least nine characters.
			title=new ELabel(StyleLabels.labels[i], "LACVGUSMN".charAt(i));
			title.added(panel, x, y);
			String sffass;
			if (i==1) {
				fontCombos[i]=new EComboBox(FontFileParseKit.getAsianName(), FormulaStyleLayout.COMBO_WIDTH);
				sffass=formats[i].getAsiaFontName();
			} else {
				// Each Latin combo gets its own clone of the font list; the field keeps only the
				// last clone made.
				latinFonts = (Vector)FontFileParseKit.getLatinName().clone();
				fontCombos[i]=new EComboBox(latinFonts, FormulaStyleLayout.COMBO_WIDTH);
				sffass=formats[i].getLatinFontName();
			}
			fontCombos[i].setSelectedItem(sffass);
			fontCombos[i].added(panel, x, y, title, rightmostwidth, this);
			int fontStyle=formats[i].getFontStyle();
			italicBoxes[i]=new ECheckBox();
			// The check box x positions come from the combo's actual x, so they line up however
			// the combo was placed beside its label.
			italicBoxes[i].added(panel, fontCombos[i].getX()+FormulaStyleLayout.FONT_COLUMN_WIDTH, y);
			// Bit 1 of the font style means italic and bit 2 means bold; a style of 3 checks both
			// boxes.
			italicBoxes[i].setSelected((fontStyle&1)==1);
			boldBoxes[i]=new ECheckBox();
			boldBoxes[i].added(panel, italicBoxes[i].getX()+FormulaStyleLayout.BOLD_COLUMN_WIDTH, y);
			boldBoxes[i].setSelected((fontStyle&2)==2);
		}
		y+=LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.SECTION_GAP;
		// The button is at least BUTTON_WIDTH, or wider if the label text plus two gaps needs it.
		int buttonWidth = Math.max(LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.H_GAP * 2 + fm.stringWidth("初始设置(I)"));
		resetButton=new EButton("初始设置(I)", 'I', panel, 0, y, buttonWidth, this);
		resetButton.addActionListener(this);
		// Later buttons reuse the reset button's actual y, so the whole button row is aligned.
		y=resetButton.getY();
		// The "default" button exists only for an editable view, so `defaultButton` stays null
		// otherwise, and `extraAction` checks for that.
		if (!settings.isEditable()) {
			setTitle("默认公式样式");
		} else {
			setTitle("公式样式");
			defaultButton=new EButton("默认(D)...", 'D', panel, LayoutMetrics.H_GAP+resetButton.getX()+resetButton.getWidth(), y, this);
			defaultButton.addActionListener(this);
		}
		this.ok=new EButton("确定", panel, width-LayoutMetrics.BUTTON_WIDTH*2-LayoutMetrics.H_GAP, y, this);
		this.ok.addActionListener(this);
		this.cancel=new EButton("取消", panel, width-LayoutMetrics.BUTTON_WIDTH, y, this);
		// The dialog height is the button row plus one button height plus 3 pixels.
		dialogState = init(dialogState, width, y + LayoutMetrics.BUTTON_HEIGHT + 3);
	}

	// 事件处理
	public void actionPerformed(ActionEvent e) {
		Object obj=e.getSource();
		if (obj==this.ok) {
			if (settings.isEditable()) {
				settings.setTitle("改变风格");
				for (int i=0; i<9; i++) {
					// The copy is rebuilt from the view's current style, so `commitStyle` reports
					// only rows whose controls differ from what the view holds now.
					formats[i]=OperatorCodes.createStyle(app, null, settings.getStyle(i));
					if (commitStyle(i)) {
						short[] buffer=OperatorCodes.encodeStyle(formats[i], EquationUtil.resolveAttrTable(app, null));
						// Only modified rows are encoded, and a null encoding leaves that row of
						// the view untouched.
						if (buffer!=null) settings.replaceChars(i, buffer);
					} 
				}
				((EquationEditor)settings).getCaret().refresh();
				settings.undo();
			} else {
				resetToDefaults();
			}
			close();
		} else if (obj==resetButton) {
			// Resetting changes only the working copies and the controls; nothing reaches the view
			// or the defaults until OK or "default".
			for (int i=0; i<9; i++)
				FormulaTables.resetStyle(i, formats[i]);
			refreshControls();
		} else if (obj==defaultButton) {
			int n=MessageBox.prompt("q50815");
			// A prompt result of 1 abandons the action, and the dialog stays open.
			if (n==1)
				return;
			resetToDefaults();
		}
	}

	// 将对话框中的设置保存为默认样式
	private void resetToDefaults() {
		for (int i=0; i<9; i++) {
			// Each row starts from the stored default for the current scheme merged with the
			// view's style, takes the control values, and is then saved as the new default.
			this.formats[i]=OperatorCodes.createStyle(app, FormulaTables.loadStyle(app, i, app.getMainControl().getOptions().getStyleScheme()), settings.getStyle(i));
			commitStyle(i);
			FormulaTables.saveStyle(app, i, this.formats[i]);
		}
	}
	
	// 通过现有的字样设置属性
	private void refreshControls() {
		for (int i=0; i<9; i++) {	
			String sffass;
			if (i==1)
				sffass=formats[i].getAsiaFontName();
			else
				sffass=formats[i].getLatinFontName();
			fontCombos[i].setSelectedItem(sffass);
			int style=formats[i].getFontStyle();
			italicBoxes[i].setSelected((style&1)==1);
			boldBoxes[i].setSelected((style&2)==2);
		}
	}

	// 提取对话框中的样式设置
	// 返回样式是否被修改.
	private boolean commitStyle(int id) {
		String sff;
		if (id==1)
			sff=formats[id].getAsiaFontName();
		else
			sff=formats[id].getLatinFontName();
		boolean modified=false;
		if (!fontCombos[id].getSelectedText().equalsIgnoreCase(sff)) {
			modified=true;
			if (id==1) {
				formats[id].setAsiaFontSet(true);
				formats[id].setAsiaFontName(fontCombos[id].getSelectedText());
			} else {
				formats[id].setLatinFontSet(true);
				formats[id].setLatinFontName(fontCombos[id].getSelectedText());
			}
		}
		int styid=0;
		if (italicBoxes[id].isSelected()) styid+=1;
		if (boldBoxes[id].isSelected()) styid+=2;
		if (styid!=formats[id].getFontStyle()) {
			modified=true;
			formats[id].setFontStyleSet(true);
			formats[id].setFontStyleInt(styid);
		}
		return modified;
	}
	
	/**
	 * Detaches this listener from every button it was added to and drops the style copies.
	 */
	protected void extraAction(){
		ok.removeActionListener(this);
		cancel.removeActionListener(this);
		resetButton.removeActionListener(this);
		if(defaultButton != null){
			defaultButton.removeActionListener(this);
		}
		formats = null;
	}
	
}
