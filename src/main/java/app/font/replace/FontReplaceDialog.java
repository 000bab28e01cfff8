/*
 * Lets the user pick a replacement for each font missing from a document, then applies every pair
 * to the document when OK is pressed. Each list entry is one string: the missing font name, a
 * newline, then the replacement name. The list, the read-only name field, the combo and the
 * description label are all kept in step from that string. Selecting an entry loads its
 * replacement into the combo, and changing the combo rewrites the selected entry. The constructors
 * fill the model, build the layout and register listeners in that order, because buildPanel reads
 * the model and registerListeners needs the built widgets.
 */
package app.font.replace;

import emo.commonkit.font.FontUtils;
import emo.doors.Document2;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.system.MessageBox;

import app.document.renderer.FontListCellRenderer;

import ui.LayoutMetrics;
import layout.sizes.BorderWidths;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import app.doc.api.control.DocumentController;
import app.chart.style2.NumberUtils2;

/**
 *	字体替换
 */
/*
 *	列表每项格式: 文档所缺字体 + '\n' + 替换字体
 */
public class FontReplaceDialog extends EDialog 
	implements ActionListener, ItemListener, ListSelectionListener{

	private static final long serialVersionUID = 1L;
	
	private String[] fontList; // 字体列表
	private DocumentController callback;
	
	/**
	 * Static, so the value returned by init is reused by the next dialog of this class.
	 */
	private static int windowState;
	private int panelWidth = BorderWidths.DIALOG_WIDTH;
	private int panelHeight = BorderWidths.DIALOG_HEIGHT;
	
	private EList fontJList;
	private DefaultListModel listModel;
	private ETextField fontNameField; // 文档所缺字体名称
	private EComboBox replaceFontCombo;	// 替换字体
	private ELabel descriptionLabel; // 描述
	private Document2 document;
	
	/**
	 * fontList is stored, not copied, so confirmed entries are written back into the caller's
	 * array.
	 */
	public FontReplaceDialog(Frame owner, boolean modal, String[] fontList,
			Document2 document, DocumentController callback) {
		super(owner, modal);

		this.fontList = fontList;
		this.document = document;
		this.callback = callback;
		
		setTitle("字体替换");

		fillListModel();
		buildPanel();
		registerListeners();
		
		windowState = init(windowState, panelWidth, panelHeight);
		show();
	}
	
	public FontReplaceDialog(Dialog owner, boolean modal, String[] fontList,
			Document2 document, DocumentController callback) {
		super(owner, modal);

		this.fontList = fontList;
		this.document = document;
		this.callback = callback;
		
		setTitle("字体替换");

		fillListModel();
		buildPanel();
		registerListeners();
		
		windowState = init(windowState, panelWidth, panelHeight);
		show();
	}
	
	/**
	 * A null fontList leaves the model empty.
	 */
	private void fillListModel() {
		listModel = new DefaultListModel();
		if (fontList != null) {
			for (int i = 0; i < fontList.length; ++i) {
				listModel.addElement(fontList[i]);
			}
		}
	}
	
	private void buildPanel() {
		int x = 0;
		int y = 0;
		new ETitle("字体替换", panelWidth).added(panel, x, y);
		
		x += LayoutMetrics.GAP;
		y += LayoutMetrics.ROW_HEIGHT;
		
		new ELabel("替换字体").added(panel, BorderWidths.LABEL_X, y);
		
		fontJList = new EList(listModel, BorderWidths.LIST_WIDTH, BorderWidths.LIST_HEIGHT, true);
		fontJList.setCellRenderer(new FontListCellRenderer(4));
		fontJList.disableDoubleClick();
		fontJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fontJList.added(panel, x, y, new ELabel("文档所缺字体(M)", 'M'), -1, this);
		
		// Moves below the list by its label row, its height and two spacings.
		y += LayoutMetrics.ROW_HEIGHT + BorderWidths.LIST_HEIGHT + 2 * LayoutMetrics.SPACING;
		
		fontNameField = new ETextField("", BorderWidths.FIELD_WIDTH);
		fontNameField.added(panel, x, y, new ELabel("文档所缺字体:"), -1, null);
		fontNameField.setEditable(false);
		fontNameField.setText("hahahah");
		
		// Places the combo just right of the name field, three pixels past the gap.
		x += BorderWidths.FIELD_WIDTH + LayoutMetrics.GAP + 3;
		
		replaceFontCombo = new EComboBox(NumberUtils2.getFontNames(), BorderWidths.FIELD_WIDTH);
		replaceFontCombo.added(panel, x, y, new ELabel("替换字体(S):", 'S'), -1, this);
		
		x = LayoutMetrics.GAP;
		y += 2 * LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP / 2;
		
		descriptionLabel = new ELabel("");
		EBeanUtilities.added(descriptionLabel, panel, x, y, BorderWidths.LIST_WIDTH, LayoutMetrics.ROW_HEIGHT);
		descriptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		// Right-aligns the two buttons: OK ends one gap before Cancel, and Cancel ends at the
		// panel edge.
		x = panelWidth - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.GAP;
		y = panelHeight - LayoutMetrics.BUTTON_ROW_HEIGHT;
		ok = new EButton("确定", panel, x, y, this);
		
		x = panelWidth - LayoutMetrics.BUTTON_WIDTH;
		cancel = new EButton("取消", panel, x, y, this);
		
		new ETitle("", panelWidth).added(panel, 0, y - LayoutMetrics.ROW_HEIGHT);
		
		// Selects the first entry and seeds the field, the description and the combo from it; the
		// text after the newline becomes the combo selection.
		fontJList.setSelectedIndex(0);
		String fontString = listModel.getElementAt(0).toString();
		showSelectedFont(fontString);
		
		int index = fontString.indexOf('\n');
		String replaceFont = fontString.substring(index + 1);
		replaceFontCombo.setSelectedItem(replaceFont);
	}
	
	/**
	 * OK listens for actions, the list for selection changes and the combo for item changes;
	 * extraAction removes the last two.
	 */
	private void registerListeners() {
		ok.addActionListener(this);
		fontJList.addListSelectionListener(this);
		replaceFontCombo.addItemListener(this);
	}
	
	/*
	 * ActionListener
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(ok)) {
			boolean ok = true;
			
			// Each entry is copied back into fontList, split at its newline, validated and applied
			// to the document right away. The first invalid pair shows message w10129 and stops
			// the loop, so earlier pairs stay applied and the dialog stays open.
			for (int i = 0, size = listModel.getSize(); i < size; ++i) {
				String fontString = listModel.getElementAt(i).toString();
				fontList[i] = fontString;
				
				int index = fontString.indexOf('\n');
				if (!FontUtils.isValidEntry(fontString.substring(0, index), fontString.substring(index + 1))) {
					MessageBox.showMessage(this, "w10129");
					ok = false;
					break;
				} else {
					FontUtils.applyReplacement(document,
							fontString.substring(0, index), fontString.substring(index + 1));
				}
			}
			
			
			// Closes only when every pair was valid.
			if (ok) {
				close();
			}
		}
	}

	/*
	 * ItemListener
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource().equals(replaceFontCombo)) {
			int selectedIndex = fontJList.getSelectedIndex();
			// Rebuilds the selected entry from the name field and the new combo item; for example,
			// field "A" and combo "B" give "A\nB".
			String stringBuffer = fontNameField.getText().concat("\n").concat(replaceFontCombo.getSelectedItem().toString());
			listModel.setElementAt(stringBuffer, selectedIndex);
			
			// Refreshes the description from the rewritten entry.
			showSelectedFont(fontJList.getSelectedValue().toString());
			
		}
	}
	
	/*
	 * ListSelectionListener
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getSource().equals(fontJList)) {
			// Shows the missing font and the description, then puts the replacement part into the
			// combo.
			String fontString = fontJList.getSelectedValue().toString();
			
			showSelectedFont(fontString);
			
			int index = fontString.indexOf('\n');
			String replaceFont = fontString.substring(index + 1);
			replaceFontCombo.setSelectedItem(replaceFont);
		}
	}
	
	/**
	 * Embeds both names in a fixed sentence that is shown in the description label.
	 */
	private String buildDescription(String selectedFont, String replaceFont) {
		String description = "\u201c" + selectedFont + "\u201d \u5c06\u4ee5 \u201c"
			+ replaceFont + "\u201d \u6765\u663e\u793a\u548c\u6253\u5370\u3002";
		return description;
	}
	
	/**
	 * Splits at the first newline and trims both halves: for "A \n B", index 2 gives "A" and "B".
	 * Every entry must contain a newline, because index -1 would make substring(0, -1) throw. A
	 * null argument changes nothing.
	 */
	private void showSelectedFont(String fontString) {
		if (fontString != null) {
			int index = fontString.indexOf('\n');
			String selectedFont = fontString.substring(0, index).trim();
			String replaceFont = fontString.substring(index + 1).trim();
			
			fontNameField.setText(selectedFont);
			descriptionLabel.setText(buildDescription(selectedFont, replaceFont));
		}
	}

	/**
	 * Detaches the list and combo listeners and drops references to the widgets, the model and the
	 * document.
	 */
	protected void extraAction() {
		fontJList.removeListSelectionListener(this);
		replaceFontCombo.removeItemListener(this);

		fontJList = null;
		listModel = null;
		fontNameField = null;
		replaceFontCombo = null;
		descriptionLabel = null;
		document = null;
	}

}
