/*
 * Shows a modal dialog that asks for an item's name and description, with an optional file-name
 * row and an optional shortcut row that records key presses. The constructor lays out every
 * control, sizing labels to the widest one, and then shows the dialog. Callers read isOK, getName,
 * getDescription and getShortcut once it closes. A key combination is accepted as the new shortcut
 * only when NavigationSupport returns a command for it, and that command's name is shown in the
 * hint label.
 */
package app.style.dialog2;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.data.AcceleratorManager;
import emo.equ.navigation.NavigationSupport;
import emo.system.AppContext2;

import ui.LayoutMetrics;

import app.metrics.SplitLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

public class NamedItemDialog extends EDialog implements ActionListener, KeyListener {

	/**
	 * The static state is passed into init and replaced by its result, so it carries over between
	 * instances.
	 */
	private static int dialogState;
	
	private AppContext2 document;
	private ETextField fileNameField;
	private ETextField nameField;
	private ETextArea descriptionArea;
	
	private  boolean confirmed;
	private String nameText;
	private String descriptionText;
	/**
	 * The original shortcut is kept so that an unchanged shortcut can be reported as -1.
	 */
	private int originalShortcut;
	private int shortcut;
	
	private ETextField shortcutField;
	private ELabel shortcutHintLabel;
	

    /**
     * 创建名称对话框
     * 参数 
     * 		fix 为 true 时名称和描述不可编辑，
     * 		fileName 为 null 时不显示文件名，
     * 		shortcut 小于 0 时不显示快捷键设置
     */
    
    public NamedItemDialog(AppContext2 abook, Frame aframe,
    	boolean fix, String title, String fileName, String itemName,
    		String description, int shortcut) {
    	
    	super(aframe, true);
    	
    	setTitle(title);
    	document = abook;
    	
    	// flags is 0 here, so the shortcut is always stored and the shortcut row depends only on
    	// shortcut >= 0.
    	int flags = 0;
    	if (flags == 0) {
    		this.shortcut = shortcut;
    		originalShortcut = shortcut;
    	}

    	/* 设置布局参数 */
    	int dialogWidth = 2*LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap;
    	// Each row steps by the standard row height plus the label gap.
    	int space = SplitLayout.labelGap, rowHeight = LayoutMetrics.rowHeight + space;
    	int nameY = SplitLayout.fieldWidth, y = SplitLayout.topMargin;
    	int labelWidth = 0;
    	
    	ELabel label = null;
    	
    	/* 文件名 */
    	if (fileName != null) { // 文件名
    		label = new ELabel("文件名(F):", 'f');
    		// labelWidth ends as the widest label plus one gap, so every field starts at the same
    		// x.
    		int w = label.getPreferredSize().width + space;
    		if (w > labelWidth) labelWidth = w;
    	}
    	
    	/* 名称 */
    	ELabel nameLabel = new ELabel("名称(N):", 'n');
    	int w = nameLabel.getPreferredSize().width + space;
    	if (w > labelWidth) labelWidth = w;
    	
    	/* 描述 */
    	ELabel hintLabel = new ELabel("描述(D):", 'd');
    	w = hintLabel.getPreferredSize().width + space;
    	if (w > labelWidth) labelWidth = w;
    	
    	// The dialog widens past two buttons when the label column plus the field width needs more
    	// room.
    	w = labelWidth + nameY;
    	if (w > dialogWidth) dialogWidth = w;
    	
    	if (fileName != null) { // 文件名编辑框
    		fileNameField = new ETextField(fileName, nameY);
    		fileNameField.added(panel, 0, y, label, labelWidth, this);
    		fileNameField.setMode(-1);
    		y += rowHeight;
    	}
    	
    	/* 名称编辑框 */
    	nameField = new ETextField(itemName, nameY);
    	// Names are limited to 64 characters.
    	nameField.setLimit(64);
    	nameField.added(panel, 0, y, nameLabel, labelWidth, this);
    	nameField.setSelectionStart(0);
    	y += rowHeight;
    	
    	/* 描述编辑框 */
    	int h = SplitLayout.areaHeight;
    	// The description area fills the width left after the label column.
    	descriptionArea = new ETextArea(description, dialogWidth - labelWidth, h, true);
    	descriptionArea.added(panel, 0, y , hintLabel, labelWidth, this);
    	if (fix) {
    		nameField.setMode(-1);
    		descriptionArea.setMode(-1);
    		((JComponent) descriptionArea.getParent()).setOpaque(false);
    		((JComponent) descriptionArea.getParent().getParent()).setOpaque(false);
    	}
    	y += h + SplitLayout.areaGap;
    	
    	/* 请按新快捷键 */
    	if (shortcut >= 0 && flags == 0) {
    		label = new ELabel("请按新快捷键(S):", 'S');
    		w = label.getPreferredSize().width + space;
    		// The shortcut label column is at least as wide as the other labels, and its field
    		// takes the remaining width.
    		if (w < labelWidth) w = labelWidth;
    		shortcutField =
    			new ETextField(AcceleratorManager.getAcceleratorText(shortcut), dialogWidth - w);
    		shortcutField.added(panel, 0, y, label, w, this);
    		shortcutField.putClientProperty("disableMnemonic", "");
    		shortcutField.addKeyListener(this);
    		y += LayoutMetrics.rowHeight;
    		shortcutHintLabel = new ELabel("目前指定到:");
    		shortcutHintLabel.setBounds(0, y, dialogWidth, rowHeight);
    		panel.add(shortcutHintLabel);
    		y += LayoutMetrics.rowHeight;
    	}
    	
    	/* 确定或取消 */
    	y += LayoutMetrics.buttonTopGap;
    	int x = dialogWidth - LayoutMetrics.buttonWidth;
    	// Cancel sits at the right edge, and OK is one button width plus one gap to its left.
    	cancel = new EButton("取消", panel, x, y, this);
    	x -= LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap;
    	ok = new EButton("确定", panel, x, y, this);
    	ok.addActionListener(this);
    	y += LayoutMetrics.buttonRowHeight;
    	
    	dialogState = init(dialogState, dialogWidth, y);
    	
    	// With fix set, focus goes to the shortcut field, or to OK when there is no shortcut row;
    	// otherwise it goes to the name field.
    	ETextField defaultField = fix && flags ==0? shortcutField: nameField;
    	setDefaultFocus(defaultField != null? defaultField: ok);
    	
    	show();
    }

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// The texts are captured before close, since the getters return these stored copies. An
		// unchanged shortcut is turned into -1 here.
		confirmed = true;
		nameText = nameField.getText();
		descriptionText = descriptionArea.getText();
		if (shortcut == originalShortcut) shortcut = -1;
		close();
	}
	@Override
	public boolean isOK() {
		return confirmed;
	}
	@Override
	public String getName() {
		return nameText;
	}
	public String getDescription() {
		return descriptionText;
	}
	public int getShortcut() {
		// -1 means the shortcut is unchanged, and 0 means the user cleared it. For example, an
		// original value pressed again still reports -1.
		return shortcut == originalShortcut? -1: shortcut;
	}

	/** 按下快捷键 */
	@Override
	public void keyPressed(KeyEvent e) {
		// A modifier pressed on its own is ignored, so the field waits for the full combination.
		int key = e.getKeyCode();
		if (key == KeyEvent.VK_SHIFT || key == KeyEvent.VK_CONTROL
			|| key == KeyEvent.VK_ALT || key == KeyEvent.VK_META) return;
		int modi = e.getModifiers();
		int acc = AcceleratorManager.getAcceleratorValue(key, modi);
		// A zero value and the three listed values are rejected and leave the shortcut as it was.
		if (acc == 0) return;
		// 这些键不能作为快捷键
		if (acc == 27 ||
			acc == 10 ||
			acc == 4106) return;
		if (acc == 8 ||
			acc == 127) { // 取消快捷键
			// Clearing sets the shortcut to 0 and empties the field. It only does so when a
			// shortcut is currently set.
			e.consume();
			if (shortcut != 0) {
				shortcut = 0;
				shortcutField.setText("");
				shortcutHintLabel.setText("目前指定到:");		
			}
			return;
		}
		// Combinations with no command are ignored and not consumed.
		String com = NavigationSupport.get(this.document).getCommandByShortcut(acc, 0);
		if (com == null) return;
		e.consume();
		shortcut = acc;
		shortcutField.setText(AcceleratorManager.getAcceleratorText(shortcut));
		// The hint names the command unless the shortcut is back to its original value.
		shortcutHintLabel.setText(shortcut == originalShortcut? "目前指定到:": "目前指定到:".concat(com));
	}
	@Override
	public void keyReleased(KeyEvent e) {
	}
	/**
	 * Every typed character is consumed, so the shortcut field only ever shows text set by
	 * keyPressed.
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		// 屏蔽快捷键编辑框的字符输入
		e.consume();
	}

}
