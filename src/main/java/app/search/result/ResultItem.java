/*
 * A read-only, word-wrapping text editor showing one result entry, with the start and end
 * positions given to it kept in public fields. The constructor configures the editor, installs
 * HighlightBorderUI through getEditorUI, and inserts the text with a fixed font, size and grey
 * colour. The highlighted and focused flags are plain state read by that delegate when painting;
 * setting them does not repaint.
 */
package app.search.result;

import game.commonkit.DlgUtility;
import emo.commonkit.font.TextFontHelper;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.util.ShapeHandleUI;
import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;

/** 一个搜索项。一般为一段可选择文字。 **/
public class ResultItem extends TextEditor {

	private boolean highlighted;
	private boolean focused;

	/**
	 * Taken from the constructor and stored unchanged.
	 */
	public long startPos;
	public long endPos;

	public ResultItem(String string , AppContext2 context, long start, long end) {
		super(18 , context);
		startPos = start;
		endPos = end;

		setFont(UIConstants.FONT);
		setRulerVisible(false);
		setTextMode(18);
		setScrollBarVisible(false);
		
		// Must run before applyText, because it assigns document, which applyText reads.
		initStyle();

		// 设置要显示的内容
		applyText(string);

		setFormulaRecognition(0);
		setAutoCorrect(0);
		setChineseConversion(0);
	}
	private void initStyle()
	{
		// 创建界面委托
		getEditorUI();
		
		// 设置背景
		setBackground(new Color(0xE5,0xE7,0xE8));
		
		// 设置内边距
		setBorder(BorderFactory.createEmptyBorder(
					UIConstants.DPIAdjust(10) ,
					UIConstants.DPIAdjust(10) ,
					UIConstants.DPIAdjust(10) ,
					UIConstants.DPIAdjust(10) ));
		
		// 允许自动换行
		setLineWrap(true);

		// 禁止编辑
		setEditable(false);
		setContentEditable(false);
		// 设置可以获取输入焦点
		setRequestFocusEnabled(true);
		
		// 设置尺寸
		setBounds(0, 0, getWidth(), getHeight());
		
		// document is taken from the editor here; the next line sets its view state to its own
		// current value.
		document = getTextDocument();
		document.setViewState(document.getViewState());
	}
	
	/**
	 * 设置要显示的内容
	 */
	private void applyText(String string)
	{
		CellFormat format = document.getEditor();
		AttributeSet2 attrs = new AttributeSet2();
		// 设置字体
		TextFontHelper.applyFontNames(format, attrs, UIConstants.FONT_NAME);
		// 设置字号
		format.setFontSize(attrs, UIConstants.FONT.getSize()/DlgUtility.POINT_TO_PIXEL+0.01f);
		format.setColor(attrs, new Color(0x44,0x44,0x44));
		// The same attrs are applied to this range and passed to insertString for the new text.
		document.applyAttributes(0, string.length()-1, attrs);
		
		insertString(0, string, attrs);
		
		// 光标回归文档首部
		getTextPane().moveCaret(0L);
	}

	@Override
	public void setToolTipText(String tip) {
		EBeanUtilities.setToolTip(this, tip);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	@Override
	public ShapeHandleUI getEditorUI() {
		// Creates one HighlightBorderUI per item on first call and reuses it. initStyle calls this
		// first, so the delegate exists before the rest of the setup.
		if (uiDelegate == null) {
			uiDelegate = new HighlightBorderUI();
		}
		return uiDelegate;
	}
}
