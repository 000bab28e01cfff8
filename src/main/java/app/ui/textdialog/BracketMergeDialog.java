/*
 * Lets the user edit a short text and pick an optional bracket style, shows a live preview, and
 * hands a two-element result list to a DocumentController. The constructor stores the input list
 * and controller, then initLayout builds the controls, sets their state from the input, attaches
 * listeners and draws the first preview. Edits to the text, the check box and the combo all go
 * through refreshPreview, which rebuilds the shared result list before passing it to the preview
 * field. OK and delete rebuild the same list, send it to the controller and close the dialog;
 * extraAction then drops listeners and references.
 */
package app.ui.textdialog;

import ui.LayoutMetrics;
import app.pagetext.StylePreviewField;
import app.panel.geometry.PropertyPanelGeometry;
import app.doc.api.control.DocumentController;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

/*
 * 输入：0 文字，1 删除按钮是否可用，2 括号样式（0 表示不带括号），3 剪贴内容
 */
public class BracketMergeDialog extends EDialog implements ActionListener, TextEventListener, ItemListener {
	/*
	 * 输出：0 文字或剪贴内容，1 括号样式（0 表示不带括号）
	 */
	private static int windowId;

	/**
	 * Caller's input list, read by index: 0 is the initial text, 1 a Boolean for the delete
	 * button, 2 an Integer bracket style, 3 the ClipItem reported while the text is left unedited.
	 */
	private List items;
	
	/**
	 * Two-element output list, created on the first collectResult call and updated in place
	 * afterwards, so the preview and the controller receive the same list object.
	 */
	List result;
	DocumentController callback;
	private ETextArea textArea;
	private StylePreviewField preview;
	private ECheckBox bracketCheck;
	private EButton deleteButton;
	private EComboBox bracketCombo;
	
	/**
	 * A bracket style value n greater than zero maps to entry n-1, so style 1 is "()" and style 4
	 * is "{}".
	 */
	private String[] brackets = {"()","[]","<>","{}"};
	/**
	 * Set on the first committed insert or removal; until then collectResult reports the ClipItem
	 * instead of the typed text.
	 */
	private boolean textEdited;
	private String currentText;

	public BracketMergeDialog(Frame parent,boolean modal,List list,DocumentController control) {
		super(parent,modal);
		items = list;
		callback = control;
		setTitle("双行合一");
		initLayout();
		show();
	}
	
	public BracketMergeDialog(Frame parent,boolean modal) {//test only
		super(parent,modal);
		setTitle("双行合一");
		initLayout();
	}

	/**
	 *  初始化，包括布局和添加事件
	 */
	private void initLayout() {
		int textX = 0,textY = 0;

		TextFontMetrics fm = (TextFontMetrics)FontCache.getFontMetrics(UIConstants.FONT);
		// Read here so that updateControls can enable OK only when this initial text is non-empty.
		currentText = (String)items.get(0);
		textArea = new AttrOps(this , "" , PropertyPanelGeometry.width, PropertyPanelGeometry.textAreaHeight , true);
		textArea.setLimit(255);

		textArea.setText(currentText);
		textArea.added(panel,textX,textY,new ELabel("文字(T):",'T'),-1,this);

		ETitle settingTitle = new ETitle("设置",PropertyPanelGeometry.width);
		// textY accumulates each row's vertical position; its final value becomes the dialog
		// height passed to init.
		textY +=LayoutMetrics.rowGap + PropertyPanelGeometry.textAreaHeight;
		settingTitle.added(panel,textX,textY);
		
		textY += LayoutMetrics.rowGap;
		bracketCheck = new ECheckBox("带括号(E):",false,'E',this);
		bracketCheck.added(panel,0,textY);
		bracketCombo = new EComboBox(brackets,LayoutMetrics.comboWidth);
		bracketCombo.added(panel,PropertyPanelGeometry.width/2+2*LayoutMetrics.leftMargin,textY,
					new ELabel("括号样式(B):",'B'),fm.stringWidth("括号样式(B):")+LayoutMetrics.leftMargin, this);

		ETitle previewTitle = new ETitle("预览",PropertyPanelGeometry.width);
		textY += LayoutMetrics.titleGap;
		previewTitle.added(panel,textX,textY);
		
		textY += LayoutMetrics.rowGap;
		preview = new StylePreviewField(3,"",AppContext2.findContext(this));
		textY += LayoutMetrics.sectionGap;
		EBeanUtilities.added(preview,panel,textX,textY,PropertyPanelGeometry.width,PropertyPanelGeometry.previewHeight);

		textY += PropertyPanelGeometry.previewHeight +2*LayoutMetrics.sectionGap;
		deleteButton = new EButton("删除(D)",'D');
		deleteButton.added(panel,LayoutMetrics.leftMargin,textY,this);
		textX = PropertyPanelGeometry.width/2 - LayoutMetrics.leftMargin;
		ok = new EButton("确定",panel,textX,textY,this);
		textX += LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap;
		cancel = new EButton("取消",panel,textX,textY,this);

		textY += LayoutMetrics.bottomGap;
		// windowId is static, so the value returned by init is shared by every instance of this
		// dialog.
		windowId = init(windowId,PropertyPanelGeometry.width,textY);

		setButton(ok,cancel);
		// The combo selection made in updateControls happens before addListeners registers the
		// item listener, so only the final refreshPreview builds the first result.
		updateControls();
		addListeners();
		refreshPreview();
	}
	
	/**
	 * 更新界面控件状态
	 */
	public void updateControls() {
		deleteButton.setEnabled((Boolean)items.get(1));
		ok.setEnabled(currentText!=null && currentText.length()>0);

		// Example: style 3 selects the check box and picks combo index 2, "<>"; style 0 clears the
		// box and disables the combo.
		bracketCheck.setSelected(((Integer)items.get(2)).intValue()>0);
		if(!bracketCheck.isSelected()) {
			bracketCombo.setEnabled(false);
		} else {
			bracketCombo.setSelectedIndex(((Integer)items.get(2)).intValue()-1);
		}
	}
	
	/**
	 * 给控件添加事件
	 */
	public void addListeners() {
		textArea.getDocument().addTextListener(this);
		bracketCombo.addItemListener(this);
		ok.addActionListener(this);
		deleteButton.addActionListener(this);
		bracketCheck.addActionListener(this);
	}
	
	/**
	 * 动作发生事件
	 */
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();

		if(obj==ok) {
			collectResult();
			// Both buttons send the same list with code 79; only the last argument differs, 0 for
			// OK and 4 for delete.
			callback.execute(result,79,0);
			close();
		} else if(obj==deleteButton) {
			collectResult();
			callback.execute(result,79,4);
			close();
		} else if(obj==bracketCheck) {
			// Toggling the box enables or disables the combo and redraws the preview with or
			// without brackets.
			bracketCombo.setEnabled(bracketCheck.isSelected());
			refreshPreview();
		}
	}
	
	/**
	 * 插入字符
	 */
	public void textInserted(TextEvent e) {
		if(e.getDocument().equals(textArea.getDocument())) {
			// Events during input-method composition are ignored, so partly composed text neither
			// counts as an edit nor redraws the preview.
			if(textArea.getInputContext().isComposing()) return;
			textEdited = true;
			// OK follows the live text and is disabled once the area is emptied.
			ok.setEnabled(textArea.getText().length()>0);
			refreshPreview();
		}
	}
	
	/**
	 * 删除字符
	 */
	public void textRemoved(TextEvent e) {
		if(e.getDocument().equals(textArea.getDocument())) {
			if(textArea.getInputContext().isComposing()) return;
			textEdited = true;
			ok.setEnabled(textArea.getText().length()>0);
			refreshPreview();
		}
	}
	
	public void attributesChanged(TextEvent e) {}
	public void textReplaced(TextEvent e) {} 

	/**
	 * 括号样式改变事件
	 */
	public void itemStateChanged(ItemEvent e) {
		if(e.getSource() == bracketCombo) {
			refreshPreview();
		}
	}
	
	/**
	 * 收集结果
	 */
	final void collectResult() {
		// The first call, from refreshPreview during initLayout, fills the list with add; every
		// later call replaces both entries with set.
		if(result==null) {
			result = new ArrayList(2);
			if(textEdited) {
				result.add(0,textArea.getText());			// 添加文字
			} else {
				result.add(0,(ClipItem)items.get(3));
			}
			
			// The combo index is stored plus one so that 0 keeps meaning no brackets; "[]" at
			// index 1 is reported as 2.
			if(bracketCheck.isSelected())			// 添加带括号样式
				result.add(1,new Integer(bracketCombo.getSelectedIndex()+1));
			else {
				result.add(1,new Integer(0));
			}
		} else {
			if(textEdited) {
				String text = "";
				// On this path carriage returns are dropped one character at a time, so "ab\r\ncd"
				// becomes "ab\ncd".
				char[] b = textArea.getText().toCharArray();
				for(int i=0;i<b.length;i++) {
					if(b[i]!='\r') {
						text = text + b[i];
					}
				}
				result.set(0,text);			// 添加文字
			} else {
				result.set(0,(ClipItem)items.get(3));
			}
			
			if(bracketCheck.isSelected())			// 添加带括号样式
				result.set(1,new Integer(bracketCombo.getSelectedIndex()+1));
			else {
				result.set(1,new Integer(0));
			}
		}
	}

	/**
	 * 刷新预览控件
	 */
	private void refreshPreview() {
		// Rebuilding first keeps the preview showing exactly the list OK would send.
		collectResult();
		preview.insertFormattedList(result);
	}

	public static void main(String[] args) {
		emo.ebeans.UIConstants.initialize(-1);
		BracketMergeDialog bm = new BracketMergeDialog(new Frame(),true);
		bm.show();
	}

	/**
	 * Detaches the action and item listeners added in addListeners and drops the references to
	 * controls, controller and lists.
	 */
	protected void extraAction() {
		ok.removeActionListener(this);
		deleteButton.removeActionListener(this);
		bracketCheck.removeActionListener(this);
		deleteButton = null;
		if(preview!=null) {
			preview.dispose();
			preview = null;
		}
		callback = null;
		items = null;
		result = null;
		textArea = null;
		if(bracketCombo!=null) {
			bracketCombo.removeItemListener(this);
			bracketCombo = null;
		}
		bracketCheck = null;
	}
}
