/*
 * Lets the user choose one character, one of three enclosing styles and an enclosing shape, and
 * sends them to a DocumentController. The constructor builds the layout, preselects controls from
 * the input list in loadSelection and shows the dialog. Text events keep the field to a single
 * character or surrogate pair: textInserted records the content to keep in lastText and schedules
 * run through SwingUtilities.invokeLater, and run writes it back with suppressCallback set so its
 * own events are ignored. Picking a sample fills the field, and arrow or page keys in the field
 * move the sample selection. On OK the input list is refilled, the recent samples are reordered
 * and the controller is called.
 */
package app.ui.textdialog;

import ui.controls.AlignIconButton;
import app.align.AlignIconUi;
import app.dialog.numbering.FontProvider;
import ui.LayoutMetrics;
import app.panel.geometry.PropertyPanelGeometry;
import app.doc.api.control.DocumentController;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontUtils;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 带圈字符
 */
public class CircledCharDialog extends EDialog implements ActionListener, EButtonGroupListener, KeyListener, ListSelectionListener, TextEventListener, Runnable {
	private static final long serialVersionUID = 1;
	private AlignIconButton[] styleRadios;
	private ELabel[] styleLabels;
	private EButtonGroup styleGroup;
	private ETitle styleTitle;
	private ETitle circleTitle;
	private ETextField textField;
	private EList sampleList;
	private EList circleList;
	private static int dialogId;
	/**
	 * Refers to the static sampleChars array itself, so reordering by updateRecent is seen by
	 * later dialogs of this class.
	 */
	private String[] recentItems;
	private static String[] sampleChars = {"A","a","!","1","21","一","壹","印"};
	/**
	 * The selected Character is returned as element 2 of the output and matched against element 2
	 * of the input when opening.
	 */
	private Character[] circleChars = {new Character('○'), new Character('△'), new Character('□'), new Character('◇')};
	private DocumentController callback;
	private List data;
	private int dialogWidth = PropertyPanelGeometry.defaultWidth  + 0  + 0;
	/**
	 * True only while run rewrites the field, so the text events that rewrite fires do not change
	 * lastText or schedule another run.
	 */
	private boolean suppressCallback;
	/**
	 * Content to keep in the field; run writes it back and selects it.
	 */
	private String lastText;

	public CircledCharDialog(Frame frame,boolean modal,List list,DocumentController controller) {
		super(frame,modal);
		setTitle("带圈字符");
		data = list;
		callback = controller;
		initLayout();
		loadSelection();
		show();
	}

	/**
	 * 初始化，包括布局、添加事件和图标
	 */
	private void initLayout() {
		int x = 0;
		int y = 0;
		FontMetrics fm = getFontMetrics(UIConstants.FONT);

		// 构建样式组面板
		styleTitle = new ETitle("样式", dialogWidth);
		styleTitle.added(panel, 0, 0);

		styleRadios = new AlignIconButton[3];

		AlignIconUi radioUi = new AlignIconUi((byte)7);

		styleRadios[0] = new AlignIconButton('N',false,0);
		styleRadios[1] = new AlignIconButton('S',false,1);
		styleRadios[2] = new AlignIconButton('E',false,2);

		styleRadios[0].setBadgeIcon(ImageLoader.getIcon(578));
		styleRadios[0].setUI(radioUi);
		styleRadios[1].setBadgeIcon(ImageLoader.getIcon(579));
		styleRadios[1].setUI(radioUi);
		styleRadios[2].setBadgeIcon(ImageLoader.getIcon(580));
		styleRadios[2].setUI(radioUi);

		styleLabels = new ELabel[3];
		// Each label is centered under its radio: xx = radio left + (radioWidth - labelWidth) / 2,
		// so a radio width of 60 and a label width of 40 give an offset of 10.
		x = 0 + LayoutMetrics.radioSpacing  + 0;
		y += LayoutMetrics.rowGap + LayoutMetrics.radioHeight;
		int xx = LayoutMetrics.leftMargin;
		int xn = fm.stringWidth("无(N)");
		xx += (PropertyPanelGeometry.radioWidth - xn) / 2;
		styleRadios[0].added(panel, LayoutMetrics.leftMargin, y - LayoutMetrics.radioHeight, PropertyPanelGeometry.radioWidth, LayoutMetrics.radioHeight, this);
		styleLabels[0] = new ELabel("无(N)",'N');
		styleLabels[0].added(panel, xx, y);

		xx = LayoutMetrics.leftMargin + x + PropertyPanelGeometry.radioWidth ;
		xn = fm.stringWidth("缩小文字(S)");
		xx += ((PropertyPanelGeometry.radioWidth) - xn) / 2;
		styleRadios[1].added(panel, LayoutMetrics.leftMargin + x + PropertyPanelGeometry.radioWidth , y - LayoutMetrics.radioHeight, PropertyPanelGeometry.radioWidth, LayoutMetrics.radioHeight, this);
		styleLabels[1] = new ELabel("缩小文字(S)",'S');
		styleLabels[1].added(panel,xx,y);

		xx = LayoutMetrics.leftMargin + (x + PropertyPanelGeometry.radioWidth) * 2;
		xn = fm.stringWidth("增大圈号(E)");
		xx += ((PropertyPanelGeometry.radioWidth) - xn) / 2;
		styleRadios[2].added(panel, LayoutMetrics.leftMargin + (x + PropertyPanelGeometry.radioWidth) * 2, y - LayoutMetrics.radioHeight, PropertyPanelGeometry.radioWidth, LayoutMetrics.radioHeight, this);
		styleLabels[2] = new ELabel("增大圈号(E)",'E');
		styleLabels[2].added(panel,xx,y);

		styleGroup = new EButtonGroup(styleRadios, this, this);
		
		// 构建圈号组面板
		y += LayoutMetrics.rowGap + LayoutMetrics.sectionGap;
		circleTitle = new ETitle("圈号", dialogWidth);
		circleTitle.added(panel, 0, y);

		y += LayoutMetrics.rowGap;
		x = PropertyPanelGeometry.textFieldWidth  + 0  + 0;
		textField = new ETextField("", x);
		textField.added(panel, LayoutMetrics.leftMargin, y, new ELabel("文字(T):", 'T'), -1, this);
		
		// 构建示例列表
		y += LayoutMetrics.listGap + LayoutMetrics.rowGap;
		recentItems = sampleChars;
		sampleList = new EList(recentItems, x, LayoutMetrics.listHeight, true);
		sampleList.setVisibleRowCount(4);
		sampleList.added(panel,LayoutMetrics.leftMargin, y, null, -1, this);

		// 构建圈号列表
		circleList = new EList(circleChars, x, PropertyPanelGeometry.circleListHeight, false);
		// Moves y back to the text-field row so the shape list sits on the right with its top
		// level with the text field.
		y -= LayoutMetrics.listGap + LayoutMetrics.rowGap; // 回到同一行
		circleList.added(panel, dialogWidth - x - LayoutMetrics.sectionGap, y, new ELabel("圈号(O):", 'O'), -1, this);
		
		// 构建按钮
		y += LayoutMetrics.rowGap + Math.max(PropertyPanelGeometry.circleListHeight, LayoutMetrics.listGap + LayoutMetrics.listHeight) + LayoutMetrics.buttonRowGap;


		// When a number font is available it renders the shapes; otherwise the list keeps its
		// default font.
		CompositeFont temp = FontProvider.getNumberFont();
		if(temp != null) {
			circleList.setFont(temp);
		}

		ok = new EButton("确定",panel,dialogWidth - 2*LayoutMetrics.buttonWidth  - LayoutMetrics.buttonGap,y,this);
		cancel = new EButton("取消",panel,dialogWidth - LayoutMetrics.buttonWidth,y,this);
		y += LayoutMetrics.bottomGap;
		setDefaultFocus(textField);

		// 初始化对话框尺寸
		dialogId = init(dialogId, dialogWidth, y);
		addListeners();
	}

	/**
	 * 给控件添加事件
	 */
	private void addListeners() {
		textField.getTextModel().addTextEventListener(this);
		textField.addKeyListener(this);
		sampleList.addListSelectionListener(this);
		circleList.addListSelectionListener(this);
		ok.addActionListener(this);
	}

	/**
	 * 设置控件选择状态
	 */
	private void loadSelection() {
		// With no input or empty text the dialog opens on the second style, no sample and the
		// first shape.
		if(data == null || data.get(0) == null || ((String)data.get(0)).length() == 0) {
			styleGroup.setSelectIndex(1);
			sampleList.clearSelection();
			circleList.setSelectedIndex(0);
			return;
		}

		String item = normalizeText((String)data.get(0));
		int index = indexOfRecent(item);
		if(index >= 0) {
			sampleList.setSelectedIndex(index);
			sampleList.ensureIndexIsVisible(index);
		} else {
			sampleList.clearSelection();
		}

		textField.setText(item);
		// An input style of 0 is replaced by 1, so opening never preselects the first radio; 2
		// stays 2.
		int state = ((Integer)data.get(1)).intValue() == 0 ? 1 : ((Integer)data.get(1)).intValue();
		styleGroup.setSelectIndex(state);

		// The first shape is the default, and the loop moves the selection to a matching shape; a
		// character not among the four leaves index 0.
		circleList.setSelectedIndex(0);
		char chars = ((Character)data.get(2)).charValue();
		for(int i = 0; i < circleChars.length; i++) {
			if(chars == circleChars[i].charValue()) {
				circleList.setSelectedIndex(i);
			}
		}
	}

	/**
	 * 动作发生事件
	 */
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if(obj == ok) {
			String text = textField.getText();
			// Empty text sends null to the controller and leaves the recent list unchanged.
			if(text.length() > 0) {
				if(data == null) {
					data = new Vector();
				} else {
					data.clear();
				}
				// Output order: normalized text, style index, then the selected shape Character.
				data.add(0, normalizeText(text));
				data.add(1, new Integer(styleGroup.getSelectIndex()));
				data.add(2, circleList.getSelectedValue());
				int index = indexOfRecent(normalizeText(text));
				updateRecent(index);
			} else {
				data = null;
			}
			callback.execute(data, 44, 0);
			close();
		}
	}

	/**
	 * 修改事件
	 */
	public void selected(EButtonGroup buttongroup, int i) {
		// Choosing the first style disables the shape list.
		circleList.setEnabled(i != 0);
	}
	
	/**
	 * 改变选择项事件
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Only settled selections are copied, and selectAll lets the next keystroke replace the
		// copied sample.
		if (e.getSource() == sampleList && !e.getValueIsAdjusting() && sampleList.getSelectedIndex() > -1) {
			textField.setText(sampleList.getSelectedValue().toString());
			textField.selectAll();
			textField.requestFocus();
		}
	}

	public void textInserted(TextEvent e) {
		if(suppressCallback) {
			return;
		}

		String text = textField.getText();
		if(!textField.isComposing() && !textField.isProcessing()) {
			// length is the size of the content before this insertion, taken from lastText.
			int length = lastText == null ? 0 : lastText.length();

			// 在空白文本框插入一个理论上可以合法输入文本框中的字符
			if(length == 0 && FontUtils.isWideChar(text.charAt(0), false)) {
				if(text.length() == 2 && Character.isHighSurrogate(text.charAt(0)) && Character.isLowSurrogate(text.charAt(1))){
					lastText = text;
				} else {
					lastText = String.valueOf(text.charAt(0));
				}
				SwingUtilities.invokeLater(this);
				return;
			}

			// 有一个理论上可以合法输入到文本框中的字符，然后插入一个字符；或者已经有两个或两个以上并且其中有一个属于理论上可以合法输入文本框的字符时，又插入一个字符
			if((length == 1 && (FontUtils.isWideChar(text.charAt(0), false) || FontUtils.isWideChar(text.charAt(1), false))) || length > 1) {
				// 没有选中文字时全选，否则只保留第一个字符
				if(textField.getSelectionEnd() == textField.getSelectionStart()) {
					textField.selectAll();
				} else {
					if(text.length() == 2 && Character.isHighSurrogate(text.charAt(0)) && Character.isLowSurrogate(text.charAt(1))) {
						lastText = text;
					} else {
						lastText = text.substring(0, 1);
					}
				}
				SwingUtilities.invokeLater(this);
				return;
			}

			// 字符总数大于等于2时，选中全部字符
			if(text.length() >= 2) {
				SwingUtilities.invokeLater(this);
			}
		}

		// Reached when nothing was scheduled to rewrite the field, including during composition,
		// so lastText simply follows the field.
		lastText = text;
	}

	public void attributesChanged(TextEvent e) {
	}

	public void textReplaced(TextEvent e) {
	}

	public void textRemoved(TextEvent textevent) {
		if(suppressCallback) {
			return;
		}

		// Keeps lastText matching the field so the next insertion measures the right previous
		// length.
		lastText = textField.getText();
	}

	public void run() {
		// The flag must be set before setText, whose own events would otherwise recurse into
		// textInserted.
		suppressCallback = true;
		textField.setText(lastText);
		textField.selectAll();
		suppressCallback = false;
	}

	/**
	 *  Invoked when a key has been typed. See the class description for
	 * {@link KeyEvent} for a definition of a key typed event.
	 */
	public void keyTyped(KeyEvent e) {
	}

	/**
	 *  Invoked when a key has been pressed. See the class description for
	 * {@link KeyEvent} for a definition of a key pressed event.
	 */
	public void keyPressed(KeyEvent e) {
		int code = e.getKeyCode();

		// Up and Down move one row, PageUp and PageDown three, clamped to the list; with no
		// selection (-1) both Up and Down land on row 0.
		if (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN || code == KeyEvent.VK_PAGE_UP || code == KeyEvent.VK_PAGE_DOWN) {
			if (sampleList.getModel().getSize()==0)return;
			int row = sampleList.getSelectedIndex();
			if(code == KeyEvent.VK_UP) {
				if (--row < 0 ) row = 0;
			} else if(code == KeyEvent.VK_DOWN) {
				if (++row > sampleList.getModel().getSize()-1) row = sampleList.getModel().getSize()-1;
			} else if(code == KeyEvent.VK_PAGE_UP) {
				row -= 3;
				if (row < 0) row = 0;
			} else if(code == KeyEvent.VK_PAGE_DOWN) {
				row += 3;
				if (row > sampleList.getModel().getSize()-1) row = sampleList.getModel().getSize()-1;
			}
			sampleList.setSelectedIndex(row);
			sampleList.ensureIndexIsVisible(row);
			// Selecting all lets typing replace the field's text.
			textField.selectAll();
		}

		if(sampleList.getSelectedText() != textField.getText()) {
			sampleList.clearSelection();
		}
	}

	/**
	 *  Invoked when a key has been released. See the class description for
	 * {@link KeyEvent} for a definition of a key released event.
	 */
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * 获得索引
	 * @param s 字符
	 * @return 索引
	 */
	private int indexOfRecent(String s) {
		// Exact, case-sensitive match; -1 when absent.
		for(int i = 0; i < recentItems.length; i++) {
			if(s.equals(recentItems[i])) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Moves the chosen text to the front. New text (index < 0) shifts every entry right and drops
	 * the last one; for index 2 in [A, a, !, 1, ...] entries 0 to 1 shift right to give [A, A, a,
	 * 1, ...], then slot 0 gets "!"; index 0 changes nothing.
	 */
	private void updateRecent(int index) {
		if(index < 0) {
			System.arraycopy(recentItems, 0, recentItems, 1, recentItems.length - 1);
			recentItems[0] = textField.getText();
		}

		if(index > 0) {
			System.arraycopy(recentItems, 0, recentItems, 1, index);
			recentItems[0] = textField.getText();
		}
	}

	/**
	 * Keeps text before the first "\r", then before the first "\n", and turns tabs into spaces:
	 * "ab\r\ncd" gives "ab" and "a\tb" gives "a b".
	 */
	private String normalizeText(String s1) {
		int index = s1.indexOf("\r");

		if(index != -1) {
			s1 = s1.substring(0, index);
		}

		index = -1;
		String s2 = "\n";
		index = s1.indexOf(s2);
		if(index != -1) {
			s1 = s1.substring(0, index);
		}

		s1 = s1.replace('\t', ' ');
		return s1;
	}

	/**
	 * Removes the listener registrations made by this dialog, drops control and data references,
	 * and resets the text-guard state.
	 */
	protected void extraAction() {
		styleGroup.removeEButtonGroupListener(this);
		textField.getTextModel().removeTextEventListener(this);
		textField.removeKeyListener(this);
		sampleList.removeListSelectionListener(this);
		circleList.removeListSelectionListener(this);
		ok.removeActionListener(this);

		styleRadios = null;
		styleLabels = null;
		styleGroup = null;
		circleTitle = null;
		styleTitle = null;
		textField = null;
		sampleList = null;
		circleList = null;
		circleChars = null;
		callback = null;
		data = null;
		recentItems = null;

		suppressCallback = false;
		lastText = null;
	}
	
}
