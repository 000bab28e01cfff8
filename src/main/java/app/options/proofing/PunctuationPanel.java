/*
 * Provides an options page for the document's post- and pre-punctuation character sets.
 * loadSettings chooses an editor by the dialog mode and copies the document's flags and both
 * punctuation strings from its CellFormat; layout then builds a standard/custom radio pair and two
 * text fields seeded with those strings. Editing either field forces custom mode, and switching
 * back to standard after edits asks for confirmation before restoring the defaults. applySettings
 * deduplicates and sorts the strings and writes changed values as attributes on the document, then
 * refreshes the active editor and the character cache; saveToDocument writes a full settings list
 * through a separate edit session.
 */
package app.options.proofing;

import game.commonkit.ReflectUtil;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.SelectionUtil;
import app.macro.support.tracking.DocumentTracker;
import emo.doors.DoorData;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.MessageBox;

import ui.LayoutMetrics;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import ui.dialog.DialogMetrics2;

/**
 * 中文版式选项面板
 * 
 * @see OptionDialog
 *  
 */
public class PunctuationPanel extends EPanel implements OptionPanel, KeyListener, EButtonGroupListener, TextEventListener {
	protected int height;

	private ELabel charSettingLabel;
	protected ETextField postPunctField;
	protected ETextField prePunctField;

	private ERadioButton standardRadio;
	private ERadioButton customRadio;

	protected EButtonGroup modeGroup;
	
	/**
	 * True except while selected() resets the fields itself, so that reset does not count as a
	 * user edit.
	 */
	private boolean updating = true;

	protected boolean sortEnabled;
	protected boolean ignoreMode;
	/**
	 * Snapshot of the right-to-left flag; it decides which radio starts selected and whether the
	 * fields start enabled.
	 */
	protected boolean customMode;

	protected String postPunctValue;
	protected String prePunctValue;

	/**
	 * Set when the loaded mode is custom or the user edits or switches mode; it triggers the
	 * confirmation when standard is chosen.
	 */
	protected boolean modified; // 是否修改了标点符号
	
	/**
	 * Null when no editor was found, in which case applySettings does nothing.
	 */
	protected DocumentModel settings;
	protected CellFormat settingsEditor;

	protected OptionDialog parentDialog;
	protected AppContext2 app;

	/**
	 * parentDialog is assigned first because loadSettings reads its dialogMode; loadSettings must
	 * precede layout because the fields are seeded from the loaded strings.
	 */
	public PunctuationPanel(AppContext2 app, EDialog parent) {
		parentDialog = (OptionDialog) parent;
		this.app = app;
		loadSettings();
		layoutControls();
		refreshControls();
		setSize(getSize());
	}

	/**
	 * 在面板上添加控件。
	 */
	@Override
	public void layoutControls() {
		final int baseX = LayoutMetrics.OUTER_MARGIN + LayoutMetrics.SPACING;
		int y = LayoutMetrics.OUTER_MARGIN + LayoutMetrics.SPACING;
		int baseY = y + parentDialog.addLabel("\u4e2d\u6587\u7248\u5f0f\u9009\u9879", this, baseX, y);

		// The overload below does the actual layout and returns the offset under its last control.
		this.height = layoutControls(baseY);
	}

	/**
	 * Lays out the controls starting at baseY and returns the offset below the last field, so a
	 * caller can place its own heading above.
	 */
	protected int layoutControls(int baseY) {
		setLayout(null);
		
		final int textX = LayoutMetrics.OUTER_MARGIN + LayoutMetrics.SPACING + DialogMetrics2.INDENT;
		int baseField = baseY;
		charSettingLabel = new ELabel("\u9996\u5c3e\u5b57\u7b26\u8bbe\u7f6e:");
		charSettingLabel.added(this, textX, baseField);
		baseField += LayoutMetrics.RADIO_HEIGHT;
		standardRadio = new ERadioButton("\u6807\u51c6(S)", !customMode, 'S');
		standardRadio.added(this, textX + DialogMetrics2.INDENT, baseField);
		baseField += LayoutMetrics.RADIO_HEIGHT;
		customRadio = new ERadioButton("\u81ea\u5b9a\u4e49(M)", customMode, 'M');
		customRadio.added(this, textX + DialogMetrics2.INDENT, baseField);
		modeGroup = new EButtonGroup(new ERadioButton[] { standardRadio,
				customRadio }, parentDialog, this);
		baseField += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.SMALL_GAP;

		final FontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		final int labelWidth = (Math.max(fm.stringWidth("\u540e\u7f6e\u6807\u70b9(A):"),
				fm.stringWidth("\u540e\u7f6e\u6807\u70b9(A):")) + LayoutMetrics.LABEL_GAP);
		// Fields take the panel width left after the indents, the label column and spacing.
		final int fieldWidth = DialogMetrics2.PANEL_WIDTH - 4 * DialogMetrics2.INDENT - textX - labelWidth - LayoutMetrics.SPACING;
		
		postPunctField = new ETextField(postPunctValue, fieldWidth);
		postPunctField.added(this, textX + 3 * DialogMetrics2.INDENT, baseField, new ELabel("\u540e\u7f6e\u6807\u70b9(A):", 'A'), labelWidth, parentDialog);
		// The offset advances by each field's measured height rather than a fixed row height.
		baseField += parentDialog.getTextFieldHeight(postPunctField, this, fieldWidth);

		prePunctField = new ETextField(prePunctValue, fieldWidth);
		prePunctField.added(this, textX + 3 * DialogMetrics2.INDENT, baseField, new ELabel("\u524d\u7f6e\u6807\u70b9(O):", 'O'), labelWidth, parentDialog);
		baseField += parentDialog.getTextFieldHeight(prePunctField, this, fieldWidth);
		
		postPunctField.addKeyListener(this);
		prePunctField.addKeyListener(this);
		// Text listeners route edits to onTextInserted and onTextDeleted; clearReference removes
		// them again.
		postPunctField.getTextModel().addTextEventListener(this);
		prePunctField.getTextModel().addTextEventListener(this);
		
		return baseField;
	}

	@Override
	public Dimension getSize() {
		return new Dimension(DialogMetrics2.PANEL_WIDTH, height);
	}

	@Override
	public boolean isApplicable() {
		return true;
	}

	@Override
	public void loadSettings() {
		// Modes 1 and 3 use the active editor and mode 2 the document behind the active handler;
		// any other mode leaves editor null.
		TextEditor editor = null;
		if (parentDialog.dialogMode == 1
				|| parentDialog.dialogMode == 3) {
			editor = EditorHelper.getActiveEditor(app);
		} else if (parentDialog.dialogMode == 2) {
			editor = SelectionUtil.getDocumentFromHandler(app.getActiveHandler());
		}
		
		if (editor != null) {
			settings = editor.getDocument();
			settingsEditor = settings.getEditor();
			
			sortEnabled = settingsEditor.isReversed((CellRef)settings);
			ignoreMode = settingsEditor.isVertical((CellRef)settings);
			customMode = settingsEditor.isRightToLeft((CellRef)settings);
			if (customMode) {
				// A document already in custom mode counts as modified, so choosing standard later
				// still prompts.
				modified = true;
			}
			postPunctValue = settingsEditor.getText((CellRef)settings);
			prePunctValue = settingsEditor.getAltText((CellRef)settings);
		} else if (parentDialog.dialogMode != 1) {
			postPunctValue = FontUtils.DEFAULT_POST_PUNCT;
			prePunctValue = FontUtils.DEFAULT_PRE_PUNCT;
		}
	}

	@Override
	public void refreshControls() {
		// The fields are editable only in custom mode.
		if (customMode) {
			postPunctField.setEnabled(true);
			prePunctField.setEnabled(true);
		} else {
			postPunctField.setEnabled(false);
			prePunctField.setEnabled(false);
		}
	}
	
	private String removeSpaces(String puncts) {
		puncts = puncts.trim();
		// 清除空格
		if (puncts.indexOf(" ") != -1
				|| puncts.indexOf(12288) != -1) {
			puncts = puncts.replaceAll(" ", "").replaceAll(
					String.valueOf('\u3000'), "");
		}
		return puncts;
	}
	
	/**
	 * 判断是否只需要重新计算版面
	 * @param pa
	 */
	public boolean needsRefresh(AttributeSet2 pa) {
		// Hook for subclasses to demand a relayout for the collected attributes; the base version
		// never does.
		return false;
	}

	@Override
	public void applySettings() {
		if(settings == null)
			return;
		boolean needsRefresh = false;
		AttributeSet2 atts = new AttributeSet2();
		boolean trackChange = app.isTrackingChanges();
		// Index 1 of modeGroup is the custom radio.
		boolean cstPunctMode = modeGroup.getSelectIndex() == 1;
		String postPunct = dedupeChars(postPunctField.getText());
		String prePunct = dedupeChars(prePunctField.getText());
		if (customMode != cstPunctMode) {
			needsRefresh = true;
			settingsEditor.setRightToLeft(atts, cstPunctMode);
			if (trackChange) {
				DocumentTracker.recordCustomPunctuation(cstPunctMode);
			}
		}
		
		// Stored strings are sorted, but the comparisons below use the deduplicated unsorted text;
		// for example, a stored "ab" against a typed "ba" differs and "ab" is written again.
		char[] postPunctChars = postPunct.toCharArray();
		char[] prePunctChar = prePunct.toCharArray();
		Arrays.sort(postPunctChars);
		Arrays.sort(prePunctChar);
		if (!postPunctValue.equals(postPunct)) {
			needsRefresh = true;
			settingsEditor.setText(atts, String
					.valueOf(postPunctChars));
		}
		if (!prePunctValue.equals(prePunct)) {
			needsRefresh = true;
			settingsEditor.setAltText(atts, String
					.valueOf(prePunctChar));
		}
		// The hook is evaluated even when a refresh is already needed, so a subclass always sees
		// the attributes.
		needsRefresh = needsRefresh(atts) || needsRefresh;
		// All changes go to the document in one call, even when nothing was collected.
		settings.applyAttributes(atts);
		
		// The active editor always refreshes attributes, but relayouts only when a value changed
		// or the hook asked.
		TextEditor editor = EditorHelper.getActiveEditor(app);
		if (editor != null) {
			editor.refreshAttributes();
			if (needsRefresh) {
				editor.relayout();
			}
		}

		// 刷新缓存中字符的信息
		FontUtils.refreshCharCache(settings);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		int key = e.getKeyCode();
		if (key == KeyEvent.VK_ESCAPE || key == KeyEvent.VK_ENTER) {
			return;
		}
		if ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
			if (key != KeyEvent.VK_V && key != KeyEvent.VK_X) {
				return;
			}
		}
		if ((e.getModifiers() & KeyEvent.ALT_MASK) != 0) {
			return;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		// Comparing a char with VK_ENTER and VK_ESCAPE works because those key codes equal the
		// newline and escape character codes; Enter makes the dialog release its pages.
		if (c == KeyEvent.VK_ENTER) {
			parentDialog.releasePages();
			return;
		}
		if (c == KeyEvent.VK_ESCAPE) {
			return;
		}
	}

	@Override
	public void onTextInserted(TextEvent e) {
		// User edits mark the panel modified and switch the group to custom; edits made while
		// updating is false are ignored.
		if (updating) {
			modified = true;
			if (modeGroup.getSelectIndex() != 1) {
				modeGroup.setSelectIndex(1);
			}
		}
	}

	@Override
	public void onTextDeleted(TextEvent e) {
		if (updating) {
			modified = true;
			if (modeGroup.getSelectIndex() != 1) {
				modeGroup.setSelectIndex(1);
			}
		}
	}
	
	@Override
	public void onTextChanged(TextEvent e) {
	}
	
	@Override
	public void onTextFormatted(TextEvent e) {
	}

	@Override
	public void selected(EButtonGroup src, int index) {
		// Choosing standard after edits asks first: answer 0 restores the default sets and
		// disables the fields, anything else reselects custom. Every other selection, including
		// standard with nothing modified, enables both fields and sets modified.
		if (src.equals(modeGroup) && index == 0 && modified) {
			if (MessageBox.prompt("q50978") == 0) {
				// updating is cleared around setText so the resulting text events neither set
				// modified nor flip the mode back to custom.
				updating = false;
				modified = false;
				postPunctField.setText(FontUtils.DEFAULT_POST_PUNCT);
				prePunctField.setText(FontUtils.DEFAULT_PRE_PUNCT);
				updating = true;
				postPunctField.setEnabled(false);
				prePunctField.setEnabled(false);
			} else {
				modeGroup.setSelectIndex(1);
				customRadio.requestFocus();
			}
		} else {
			postPunctField.setEnabled(true);
			prePunctField.setEnabled(true);
			modified = true;
		}
	}
	
	/**
	 * kerningSettings must hold, in order, three Integer flags where 1 means true (reversed,
	 * vertical, right-to-left) followed by the post and pre punctuation strings. The method
	 * returns silently when editor is null or no edit session can be begun.
	 */
	public static void saveToDocument(DocumentModel editor, ArrayList kerningSettings) {
		if (editor == null)
			return;
		
		DoorData door = editor.getOwner().getFrame().getWorkspace().getDoorSession().beginEdit();
		
		if (door == null)
			return;

		DocumentModel edit = (DocumentModel) ReflectUtil.newInstanceWithArgs("g.a9.h.b5", door);
		// endBatch runs even if applying the attributes throws.
		try {
			edit.beginBatch();
			AttributeSet2 pa = new AttributeSet2();
			CellFormat format = edit.getEditor();
			int index, i = 0;
			format.setReversed(pa, ((Integer)kerningSettings.get(i++)).intValue() == 1);
			format.setVertical(pa, ((Integer)kerningSettings.get(i++)).intValue() == 1);
			format.setRightToLeft(pa, ((Integer)kerningSettings.get(i++)).intValue() == 1);
			format.setText(pa, (String)kerningSettings.get(i++));
			format.setAltText(pa, (String)kerningSettings.get(i++));
			
			// The new attributes are merged over the document's raw attributes, registered, and
			// the resulting index becomes the document's attribute index, which is then broadcast.
			index = format.registerAttributes(format.mergeAttributes(((CellRef) edit).getRawAttributes(edit), pa), 268435467);
			edit.setAttributeIndex(index);
			format.flush();
			CellHelper.notifyAttributeChange(editor, door, 1, 0, new Integer(index));
		} finally {
			edit.endBatch();
		}

		editor.getOwner().getFrame().getWorkspace().getDoorSession().endEdit();
	}
	
	/**
	 * For each position, later copies of that character are turned into spaces and removeSpaces
	 * then strips them; "abca" becomes "abc " and then "abc". Spaces typed by the user are removed
	 * the same way.
	 */
	protected String dedupeChars(String value) {
		int length = value.length();
		String result = value;
		for (int i = 0; i < length - 1; i++) {
			result = result.substring(0, i + 1).concat(result.substring(i + 1).replace(result.charAt(i), ' '));
			// replace keeps the string length, so this stays equal to the original length.
			length = result.length();
		}
		return removeSpaces(result);
	}

	@Override
	public void clearReference() {
		// Listeners are removed before the fields are cleared and dropped, so their text models no
		// longer refer to this panel.
		super.clearReference();
		// 释放组件中的引用
		if (postPunctField != null) {
			postPunctField.removeKeyListener(this);
			if (postPunctField.getTextModel() != null)
				postPunctField.getTextModel().removeTextEventListener(this);
			postPunctField.clearReference();
		}

		if (prePunctField != null) {
			prePunctField.removeKeyListener(this);
			if (prePunctField.getTextModel() != null)
				prePunctField.getTextModel().removeTextEventListener(this);
			prePunctField.clearReference();
		}

		postPunctField = null;
		prePunctField = null;
								
		charSettingLabel = null;
		customRadio = null;
		standardRadio = null;
		modeGroup = null;
		settings = null;
		settingsEditor = null;
		app = null;
		parentDialog = null;
	}
}
