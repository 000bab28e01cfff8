/*
 * Edits a document's Chinese typography options. These are letter spacing for Western text only or
 * also for punctuation, punctuation compression, and the standard or custom sets of line-head and
 * line-tail punctuation. buildUi first loads current values from the active editor's document, or
 * uses defaults, then builds three radio groups, two text areas and a template checkbox. Editing
 * either text area switches the head/tail group to custom through the text-event callbacks, and
 * choosing standard after edits asks before restoring the default sets. apply compares the
 * controls with the loaded values, writes only the changed attributes to the document and, when
 * the checkbox is set, also writes all of them to the default template.
 */
package app.backup.settings;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;
import game.commonkit.ReflectUtil;
import emo.doors.DoorData;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextArea;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.shape.draw.SelectionUtil;
import app.macro.support.tracking.DocumentTracker;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JScrollPane;

/**
 * 中文版式的选项面板。
 * 前置标点和后置标点取自当前编辑的文档或缺省值，取决于何处调用本选项面板。
 */
public class PunctuationOptionsPanel extends EPanel implements KeyListener,
		EButtonGroupListener, TextEventListener {
	/**
	 * Set at the end of buildUi. clearReference removes key listeners only when this is true,
	 * because the text areas do not exist before then.
	 */
	boolean built; // 界面是否已建立
	/**
	 * True when the third constructor argument is 2. It disables the spacing and compression
	 * controls and the template checkbox.
	 */
	boolean readOnly;
	private AppContext2	app;
	private EDialog                          owner; // 所属的选项对话框
	private ECheckBox defaultCheckBox;
	private ETitle spacingTitle;
	private ETitle ctrlSpacingTitle;
	private ETitle headTailTitle;
	private ETextArea afterPunctArea, beforePunctArea; // 后置标点和前置标点文本编辑区
	private ERadioButton westernOnlyRadio, westernAndPunctRadio; // 字距只用于西文、用于西文和标点符号
	private ERadioButton noCompressRadio, compressPunctRadio; // 不压缩、只压缩标点符号
	private ERadioButton standardRadio, customRadio; // 标准、自定义，用于首尾字符
	private EButtonGroup charSetGroup, compressGroup, headTailGroup;
	/**
	 * Holds the third constructor argument, which OptionsDialog fills with its sourceId. It is
	 * compared with OptionsDialog.PRINT, EDIT and 2 to choose the editor and the refresh step.
	 */
	private int mode;
	/**
	 * Cleared while selected() resets the text areas, so those programmatic edits are not taken as
	 * user edits.
	 */
	private boolean listening = true;
	/**
	 * Values loaded from the document. apply compares the controls against them to decide which
	 * attributes changed.
	 */
	private boolean westernOnly, compressPunctOnly, customPunct; // 字距也用于标点符号、只压缩标点符号、自定义
	private String afterPunct, beforePunct; // 后置标点和前置标点
	/**
	 * True once either text area has been edited, or when a custom set was loaded. Choosing
	 * standard while it is true asks before discarding the custom text.
	 */
	private boolean modified; // 是否修改过首尾字符
	/**
	 * Stays null when loadSettings finds no editor, and apply then returns at once.
	 */
	private DocumentModel doc;
	private CellFormat format;
	
    /**
     * 构造方法。
     * @param app
     * @param owner
     * @param mode
     */
	public PunctuationOptionsPanel(final AppContext2 app, 
	        final EDialog owner,final int mode) {
		this.app = app;
		this.owner = owner;
		this.mode = mode;
		readOnly = mode == 2;
	}
	
	/**
	 * 载入当前文档的中文版式设置。
	 */
    private void loadSettings() {
        // Source 1 or 3 reads the active editor, and source 2 reads the editor of the active
        // view's selection. Any other source leaves editor null.
        TextEditor editor = null;
        if (mode == OptionsDialog.PRINT || mode == OptionsDialog.EDIT) {
			editor = EditorHelper.getActiveEditor(app);
        } else if (mode == 2) {
            editor = SelectionUtil.getEditor(app.getActiveView());
        }
		
		// With an editor, every setting comes from its document's format. A loaded custom set also
		// sets modified, so a later switch to standard asks first.
		if (editor != null) {
			doc = editor.getDocument();
			format = doc.getEditor();
			westernOnly = format.isSpacingForPunct((CellRef) doc);
			compressPunctOnly = format.isCompressPunct((CellRef) doc);
			customPunct = format.isCustomPunct((CellRef) doc);
			if (customPunct) {
				modified = true;
			}
			afterPunct = format.getAfterPunct((CellRef) doc);
			beforePunct = format.getBeforePunct((CellRef) doc);
		}else if(mode != OptionsDialog.PRINT){
			afterPunct = FontUtils.DEFAULT_POST_PUNCT; // 标准标点符号集合
			beforePunct = FontUtils.DEFAULT_PRE_PUNCT;
		}
	}

	/**
	 * 建立中文版式对话框。首先根据当前文本内容确定所有用户选项并建立各控件，显示当前设置。
	 */
    protected void buildUi() {
        // Absolute layout: each control is placed at x0 or MARGIN and at a running y that grows by
        // row, title and group heights.
        setLayout(null);
        // 载入当前设置
        loadSettings();
        TextFontMetrics fontMetrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        // 计算合适的文本输入区宽度。
        int maxLabelWidth = Math.max(fontMetrics.stringWidth("\u540e\u7f6e\u6807\u70b9(A):"),
                fontMetrics.stringWidth("\u524d\u7f6e\u6807\u70b9(O):"));
        maxLabelWidth += LayoutMetrics.MARGIN;
        int x0 = 2 * LayoutMetrics.MARGIN;
        int titleWidth = ConfirmableDialog.baseWidth - LayoutMetrics.MARGIN;
        
        int y = 0;
        // 第一组: 字距调整
        spacingTitle = new ETitle("\u5b57\u8ddd\u8c03\u6574", titleWidth);
        spacingTitle.added(this, LayoutMetrics.MARGIN, y);
        
        y += LayoutMetrics.TITLE_HEIGHT;
        // The second radio (index 1) is selected when westernOnly is true, which matches apply
        // reading index 1 as true.
        westernOnlyRadio = new ERadioButton("\u53ea\u7528\u4e8e\u897f\u6587(L)", !westernOnly,
                'L');
        westernOnlyRadio.added(this, x0, y);
        
        y += LayoutMetrics.ROW_HEIGHT;
        westernAndPunctRadio = new ERadioButton("\u7528\u4e8e\u897f\u6587\u548c\u6807\u70b9\u7b26\u53f7(P)", westernOnly,
                'P');
        westernAndPunctRadio.added(this, x0, y);
        
        charSetGroup = new EButtonGroup(new ERadioButton[] {
                westernOnlyRadio, westernAndPunctRadio }, owner, null);
        
        // 第二组: 控制字符间距
        y += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GROUP_GAP;
        ctrlSpacingTitle = new ETitle("\u63a7\u5236\u5b57\u7b26\u95f4\u8ddd", titleWidth);
        ctrlSpacingTitle.added(this, LayoutMetrics.MARGIN, y);
        y += LayoutMetrics.TITLE_HEIGHT;
        noCompressRadio = new ERadioButton("\u4e0d\u538b\u7f29(D)", !compressPunctOnly,
                'D');
        noCompressRadio.added(this, x0, y);
        
        y += LayoutMetrics.ROW_HEIGHT;
        compressPunctRadio = new ERadioButton("\u53ea\u538b\u7f29\u6807\u70b9\u7b26\u53f7(C)", compressPunctOnly,
                'C');
        compressPunctRadio.added(this, x0, y);
        
        compressGroup = new EButtonGroup(new ERadioButton[] { noCompressRadio, compressPunctRadio }, owner, null);
        
        // 第三组: 首尾字符
        y += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GROUP_GAP;
        headTailTitle = new ETitle("\u9996\u5c3e\u5b57\u7b26", titleWidth);
        headTailTitle.added(this, LayoutMetrics.MARGIN, y);
        
        y += LayoutMetrics.TITLE_HEIGHT;
        standardRadio = new ERadioButton("\u6807\u51c6(S)", !customPunct,
                'S');
        standardRadio.added(this, x0, y);
        
        customRadio = new ERadioButton("\u81ea\u5b9a\u4e49(M)", customPunct, 'M');
        customRadio.added(this, x0 + ConfirmableDialog.baseWidth / 2, y);
        
        // Unlike the other two groups, this one passes the panel itself, an EButtonGroupListener,
        // as its third argument.
        headTailGroup = new EButtonGroup(
                new ERadioButton[] { standardRadio, customRadio }, owner, this);
        
        // 文本编辑区: 后置标点
        y += LayoutMetrics.ROW_HEIGHT + 4 * LayoutMetrics.SMALL_GAP;
        afterPunctArea = new ETextArea(afterPunct, ConfirmableDialog.baseWidth
                - x0 - maxLabelWidth,
                DialogMetrics2.TEXT_AREA_HEIGHT, false);
        afterPunctArea.added(this, x0, y, new ELabel(
                "\u540e\u7f6e\u6807\u70b9(A):", 'A'), maxLabelWidth, owner);
        
        // 前置标点
		y += DialogMetrics2.TEXT_AREA_HEIGHT + LayoutMetrics.GROUP_GAP;
        beforePunctArea = new ETextArea(beforePunct, ConfirmableDialog.baseWidth
                - x0 - maxLabelWidth,
                DialogMetrics2.TEXT_AREA_HEIGHT, false);
        beforePunctArea.added(this, x0, y, new ELabel(
                "\u524d\u7f6e\u6807\u70b9(O):", 'O'), maxLabelWidth, owner);

		((JScrollPane) afterPunctArea.getParent().getParent())
				.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		((JScrollPane) beforePunctArea.getParent().getParent())
				.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		afterPunctArea.setBackground(UIConstants.WINDOW_BACKCOLOR);
		beforePunctArea.setBackground(UIConstants.WINDOW_BACKCOLOR);
		
		// The areas are editable only when the loaded setting is custom; selected() toggles them
		// later.
		if (customPunct) {
			afterPunctArea.setEnabled(true);
			beforePunctArea.setEnabled(true);
		} else {
			afterPunctArea.setEnabled(false);
			beforePunctArea.setEnabled(false);
		}
		
		y += DialogMetrics2.TEXT_AREA_HEIGHT + 3 * LayoutMetrics.TITLE_HEIGHT;
		defaultCheckBox = new ECheckBox("\u8bbe\u4e3a\u65b0\u6587\u6863\u7684\u9ed8\u8ba4\u503c(T)", false, 'T', owner);
		defaultCheckBox.added(this, x0, y);

        // 添加事件监听。
		afterPunctArea.addKeyListener(this);
		beforePunctArea.addKeyListener(this);
		// 将本面板添加为两个文本区的文本改动通知监听对象。
		afterPunctArea.getDocument().addTextEventListener(this);
		beforePunctArea.getDocument().addTextEventListener(this);
		// Marked only after the listeners are attached, so clearReference detaches only what was
		// added.
		built = true;
	        		
		// The head/tail radios and both text areas are not disabled here.
		if (readOnly) {
			spacingTitle.setEnabled(false);
			westernOnlyRadio.setEnabled(false);
			charSetGroup.setEnabled(false);
			ctrlSpacingTitle.setEnabled(false);
			compressGroup.setEnabled(false);
			defaultCheckBox.setEnabled(false);
		}
	}

	/**
     * 从输入字符串中消除半角和全角空格。
     * @param s 输入的字符串。
     * @return 处理后的字符串。
     */
    private String removeSpaces(String s) {
        // Trims the ends, then strips every ASCII space and ideographic space U+3000 left inside.
        // For example, " a b c " gives "abc".
        String t = s.trim();
        
        if (t.indexOf(" ") != -1 || t.indexOf('\u3000') != -1) {
            // 含有半角或全角的空格。
            t = t.replaceAll(" ", "").replaceAll(String.valueOf('\u3000'),
                    "");
        }
        
        return t;
    }
    
	/**
	 * 将本选项面板的当前设置写入文档，需要时同时写入缺省模板。
	 */
    public void apply() {
        // No document was loaded, so there is nothing to compare or write.
        if (doc == null) {
            return;
        }
        boolean changed = false;
        // Collects only the changed attributes, which are applied to the document in one
        // setAllAttributes call below.
        AttributeSet2 ase = new AttributeSet2();
		boolean toRecord = app.isRecording();
		// Index 1 of each group is the second radio, read as true.
		boolean customPunctuation = headTailGroup.getSelectIndex() == 1; // 首尾字符：是否自定义？
        // Both sets are de-duplicated and stripped of spaces before any comparison.
        String after = removeDuplicateChars(afterPunctArea.getText());
        String before = removeDuplicateChars(beforePunctArea.getText());
		
		if (customPunct != customPunctuation) {
			changed = true;
			format.setCustomPunct(ase, customPunctuation);
			if (toRecord) {
				DocumentTracker.recordCustomPunctuation(customPunctuation);
			}
		}
		boolean westernOnly = charSetGroup.getSelectIndex() == 1; // 字距调整
		boolean compressPunctuation = compressGroup.getSelectIndex() == 1; // 字符间距
		
		// The sorted copies are what get stored, while the unsorted strings are compared with the
		// loaded ones. For example, typing "ba" where "ab" was loaded counts as a change and
		// stores "ab".
		char[] after0 = after.toCharArray();
		char[] before0 = before.toCharArray();
		Arrays.sort(after0);
		Arrays.sort(before0);
		
		// this.westernOnly is the loaded value; the local variable is the current radio choice.
		if (this.westernOnly != westernOnly) {
		    changed = true;
		    format.setSpacingForPunct(ase, westernOnly);
		    if (toRecord) {
				// Recording passes the template checkbox state along with the new value.
				DocumentTracker.recordSpacingForPunct(westernOnly, defaultCheckBox.isSelected());
		    }
		}
		
		if (this.compressPunctOnly != compressPunctuation) {
		    changed = true;
		    format.setCompressPunct(ase, compressPunctuation);
		    if (toRecord) {
				DocumentTracker.recordCompressPunct(compressPunctuation,
						defaultCheckBox.isSelected());
		    }
		}
		
		if (!afterPunct.equals(after)) {
		    changed = true;
		    format.setAfterPunct(ase, String.valueOf(after0));
		}
		
		if(!beforePunct.equals(before)){
		    changed = true;
		    format.setBeforePunct(ase, String.valueOf(before0));
		}
		// 缺省模板中的标点符号集合要单独维护。
		if (defaultCheckBox.isSelected()) {
		    // The template list always carries all five settings, changed or not, in the order
		    // writeSettings reads them. Spacing, compression and custom come first as 1 or 0, then
		    // the sorted after and before sets.
		    ArrayList dftts = new ArrayList();
		    dftts.add(Integer.valueOf(westernOnly ? 1 : 0));
			dftts.add(Integer.valueOf(compressPunctuation ? 1 : 0));
			dftts.add(Integer.valueOf(customPunctuation ? 1 : 0));
		    dftts.add(String.valueOf(after0));
		    dftts.add(String.valueOf(before0));
		    writeSettings(doc, dftts);
		}
		// 将设置应用到文档。
		doc.setAllAttributes(ase);
		
		// Only source PRINT refreshes the active editor here, and it reformats only when some
		// attribute changed.
		if (this.mode == OptionsDialog.PRINT) {
		    TextEditor editor = EditorHelper.getActiveEditor(app);
			editor.refresh();
			if (changed) {
				editor.reformat();
			}
		}
		
		// Runs for every document that reaches this point, changed or not.
		FontUtils.refreshPunctuation(doc);
	}

	@Override
	public void keyPressed(final KeyEvent e) {
        int keyCode = e.getKeyCode();
        
        if (keyCode == KeyEvent.VK_ESCAPE || keyCode == '\n') {
            return;
        }
        
        int modifiers = e.getModifiers();
        
        if ((modifiers & InputEvent.CTRL_MASK) != 0 && keyCode != KeyEvent.VK_V 
                && keyCode != KeyEvent.VK_X) {
            return;
        }
        
        if ((modifiers & InputEvent.ALT_MASK) != 0) {
            return;
        }
   }

	/**
	 * 处理回车键的按键事件，按回车时应用设置。
	 * 
	 * @param e
	 *            按键事件对象
	 */
	@Override
	public void keyTyped (final KeyEvent e)
	{
		// Enter confirms the owner dialog: a ConfirmableDialog through confirm, or an
		// OptionsDialog through applyChanges, which validates, saves and closes.
		char ch = e.getKeyChar();
		if (ch == '\n')
		{
			if (owner instanceof ConfirmableDialog)
				((ConfirmableDialog) owner).confirm();
			else if (owner instanceof OptionsDialog)
				((OptionsDialog) owner).applyChanges();
			return;
		}
		if (ch == KeyEvent.VK_ESCAPE) {
			return;
		}
	}
	
	@Override
	public void keyReleased(final KeyEvent e) {
	}
    
	// -------------------------- 下面的方法与通知情形有关 ------------------------------------
    
    /**
     * 处理文本改动通知事件。
     * @param te
     */
    @Override
    public void textInserted(TextEvent te) {
	    // Any insertion while listening marks the sets as modified and switches the head/tail
	    // group to custom (index 1).
	    if (listening) {
			modified = true;
			if (headTailGroup.getSelectIndex() != 1) {
				headTailGroup.setSelectIndex(1); // 选中自定义
			}
	    }
	}

	@Override
	public void textRemoved(TextEvent te) {
        // Removals are handled the same way, so deleting characters also counts as a custom edit.
        if (listening) {
        	modified = true;
        	if (headTailGroup.getSelectIndex() != 1) {
        		headTailGroup.setSelectIndex(1); // 选中自定义
        	}
        }
	}

	@Override
	public void textChanged(TextEvent te) {
	}
	
    @Override
    public void textReplaced(TextEvent te) {
    }

	@Override
	public void selected(EButtonGroup bg, int index) {
        // Choosing standard after an edit asks through a message box, and answer 0 restores the
        // default sets.
        if (bg.equals(headTailGroup) && index == 0 && modified) {
        	if (MessageBox.prompt("q50978") == 0) {
        		// Listening is off around setText so the replacements are not taken for user
        		// edits, which would re-select custom and set modified again.
        		listening = false; // 临时屏蔽文本改动通知事件的处理。
				modified = false;
				afterPunctArea.setText(FontUtils.DEFAULT_POST_PUNCT);
				beforePunctArea.setText(FontUtils.DEFAULT_PRE_PUNCT);
           		listening = true; // 恢复文本改动通知事件的处理。
	    		afterPunctArea.setEnabled(false);
				beforePunctArea.setEnabled(false);
           	} else {
           		// Any other answer puts the selection back to custom and keeps the edited text.
           		headTailGroup.setSelectIndex(1); // 回到自定义模式
           		customRadio.requestFocus();
           	}
        } else {
           	// Selecting custom, or selecting standard with no edits, enables both areas and sets
           	// modified.
           	afterPunctArea.setEnabled(true);
			beforePunctArea.setEnabled(true);
           	modified = true;
		}
    }
	
	// ---------------------------- 下面是公共和辅助方法 ------------------------------------
	
	/**
	 * 将给定的中文版式设置项写入文档的缺省模板。
	 * @param doc 当前文档。
	 * @param cfg 设置项列表。
	 */
    public static void writeSettings(DocumentModel doc, ArrayList cfg) {
        // Returns without writing when there is no document or its default template has no data.
        if (doc == null) {
            return;
        }
        DoorData dd = doc.getContainer().getWorkbook().getTemplateManager().getDefaultTemplate()
                .getDoorData();
        
        if (dd == null) {
            return;
        }
		// The template data is wrapped in a model created by reflection from a named class, so the
		// attribute calls below act on the template data.
		DocumentModel dm = (DocumentModel) ReflectUtil.newInstanceWithArgs(
                "g.a9.h.b5", dd);
        
        // beginBatch is paired with endBatch in finally, so the batch is closed even if a cast or
        // attribute call throws.
        try {
            dm.beginBatch();
            AttributeSet2 ase = new AttributeSet2();
            CellFormat format = dm.getEditor();
            // cfg must hold five entries in the order apply builds: three Integers, where 1 means
            // true, then two Strings.
            format.setSpacingForPunct(ase, ((Integer) cfg.get(0)).intValue() == 1);
			format.setCompressPunct(ase, ((Integer) cfg.get(1)).intValue() == 1);
			format.setCustomPunct(ase, ((Integer) cfg.get(2)).intValue() == 1);
			format.setAfterPunct(ase, (String) cfg.get(3));
			format.setBeforePunct(ase, (String) cfg.get(4));
			// The new attributes are merged onto the template's existing ones and stored as one
			// index, which the model and CellHelper then use.
			int idx = format.storeAttributes(
                    format.mergeAttributes(((CellRef) dm).getRawAttributes(dm), ase), 268435467);
			dm.setAttributeIndex(idx);
            format.flush();
			CellHelper.applyDefaultAttribute(doc, dd, 1, 0, new Integer(idx));
        } finally {
            dm.endBatch();
        }
        
        // The commit runs after the batch has ended, with all attributes already in place.
        doc.getContainer().getWorkbook().getTemplateManager()
                .getDefaultTemplate().commit(); // 提交缺省模板文档。
	}
	
    /**
     * 剔除重复的标点符号。
     * @param s
     * @return
     */
    private String removeDuplicateChars(String s) {
        // Example "a,b,a": i=0 turns later 'a's into spaces, giving "a,b, ". i=1 turns the later
        // ',' into a space, giving "a,b  ". Later steps change nothing, and removeSpaces returns
        // "a,b".
        int len = s.length();
        
        // 每次循环将该次使用的字符在其后的所有重复替换为空格，最后去掉空格即不再有重复字符。
        for (int i = 0; i < len - 1; i++, len = s.length()) {
            s = s.substring(0, i+1).concat(s.substring(i + 1).replace(
                    s.charAt(i), ' '));
        }
        
        // Spaces from the loop and any the user typed are dropped here, leaving each character
        // only at its first position.
        s = removeSpaces(s);
        return s;
    }

    /**
     * 清除引用。
     */
	@Override
	public void clearReference() {
		// Key listeners are removed only when buildUi has attached them.
		if (built) {
		    afterPunctArea.removeKeyListener(this);
		    beforePunctArea.removeKeyListener(this);
		    afterPunctArea.clearReference();
		    beforePunctArea.clearReference();
		}
		// Every reference is dropped afterwards, whether or not the UI was built.
		afterPunctArea = null;
		beforePunctArea = null;
		owner = null;
		defaultCheckBox = null;
		headTailTitle = null;
		ctrlSpacingTitle = null;
		spacingTitle = null;
		westernAndPunctRadio = null;
		westernOnlyRadio = null;
		compressPunctRadio = null;
		noCompressRadio = null;
		customRadio = null; // 自定义
		standardRadio = null; // 标准
		headTailGroup = null;
		compressGroup = null;
		charSetGroup = null;
		doc = null;
		format = null;
		app = null;
	}
	
}
