/*
 * Provides a dialog panel for managing text entries: the user types in a field, sees the stored
 * entries that start with that text, and can add, delete or insert one into the active editor. The
 * constructor loads the entry vector from EntryStore and builds the controls, prefilling the field
 * from the editor's current selection. Each edit of the field runs refreshMatches, which scrolls
 * the list and sets which buttons are enabled; each list selection runs applySelection, which
 * copies the entry back into the field. The idle and syncing flags stop these two paths from
 * triggering each other endlessly. releaseResources detaches every listener added here and drops
 * the references.
 */
package app.autofill;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;
import emo.system.CustomMenuListener;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.attrs.BitMaskUtil;
import app.attrs.DecodedText;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.editor.input.SelectionUtil;
import app.layout.page.ShapeNode;
import app.doc.autotext.EntryStore;
import app.doc.autotext.EntryIndex;

import ui.LayoutMetrics;
import ui.dialog.DialogMetrics;

import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AutoCompletePanel extends EPanel implements TextEventListener,
		ActionListener, WindowListener, KeyListener, MouseListener,
		ListSelectionListener {
	/**
	 * Owning dialog; it supplies the context, the button setters, and close().
	 */
	private EditorDialog host;
	/**
	 * Stored entries shown in entryList; the same vector is passed again to setListData after each
	 * add or delete.
	 */
	private Vector entries;
	private String initialText;
	private EList entryList;
	private EPanel contentPanel;
	private ECheckBox showSuggestionsBox;
	protected ETextField inputField;
	private EButton addButton;
	private EButton deleteButton;
	private EButton insertButton;
	private EButton toolbarButton;
	private ETextArea hintArea;
	private AppContext2 document;
	public ELabel previewLabel;
	private ELabel previewTitle;
	private ELabel inputLabel;
	/**
	 * False only while refreshMatches changes the list selection, so applySelection does not write
	 * the entry back into the field.
	 */
	private boolean idle = true;
	/**
	 * Never changed here, so every text event reruns refreshMatches.
	 */
	private boolean refreshOnEdit = true;
	/**
	 * True while one side (field or list) is pushing its value to the other, so the echoed event
	 * does not push back.
	 */
	private boolean syncing;
	private boolean showSuggestions;
	/**
	 * Set once in initComponents from the editor's border state; when true, add and insert stay
	 * disabled.
	 */
	private boolean restricted;
	private boolean measureByChar;

	/**
	 * entries must be loaded before initComponents builds the list from them, and
	 * updateToolbarState must run after it because toolbarButton is created there.
	 */
	public AutoCompletePanel(EditorDialog host, int index) {
		this.host = host;
		this.document = host.getContext();
		entries = EntryStore.getEntries(host.getContext(),false);
		initComponents();
		updateToolbarState();
		host.addWindowListener(this);
	}

	/**
	 * The list, checkbox and field follow the flag either way; the hint, add button and preview
	 * title are only switched off here, and the preview text is greyed with a translucent colour.
	 */
	public void setPanelEnabled(boolean enabled) {
		entryList.setEnabled(enabled);
		showSuggestionsBox.setEnabled(enabled);
		inputField.setEnabled(enabled);
		if (!enabled){
			hintArea.setEnabled(enabled);
			addButton.setEnabled(!restricted && enabled);
			previewTitle.setEnabled(enabled);
			previewLabel.setForeground(ColorUtil.getColor(212, 208, 200, 150));
		}
		repaint();
	}

	/**
	 * Persists the checkbox state; insertEntry calls it just before closing the dialog.
	 */
	public void saveShowSuggestions() {
		EntryIndex.setShowSuggestions(document, showSuggestionsBox.isSelected());
	}
	public void onDismiss(){}

	/**
	 * The three content-change callbacks all rerun the prefix match so buttons and preview track
	 * the field.
	 */
	@Override
	public void onTextInserted(TextEvent event) {
		if (refreshOnEdit)
			refreshMatches();
	}

	@Override
	public void onTextRemoved(TextEvent event) {
		if (refreshOnEdit)
			refreshMatches();
	}

	@Override
	public void onTextChanged(TextEvent event) {
		if (refreshOnEdit)
			refreshMatches();
	}

	@Override
	public void onTextUpdated(TextEvent event) {
	}

	/**
	 * Builds the controls in a fixed order: the field, list and buttons must exist before
	 * refreshMatches runs at the end.
	 */
	private void initComponents() {
		setBorder(null);
		ELabel label= new ELabel("在此输入自动文集条目(U):");
		// Always false here, so the column count comes from the label width divided by a
		// DPI-scaled 4 plus a DPI-scaled 6.
		measureByChar=false;
		int columns;
		if(measureByChar){
			FontMetrics metrics = label.getFontMetrics(label.getFont());
			int charWidth = metrics.charWidth(' ');
			columns=label.getPreferredSize().width/charWidth+1; 
		}else{
			columns=(label.getPreferredSize().width/UIConstants.DPIAdjust(4)+UIConstants.DPIAdjust(6));
		}
		// Top of the content panel: below the checkbox row and hint rows, with a gap above and
		// below.
		int panelY=LayoutMetrics.gap+LayoutMetrics.checkBoxHeight+LayoutMetrics.rowHeight + LayoutMetrics.gap;
		String sTest="                                                                                                                     ";
		// A run of spaces cut to the column count, when it is long enough, is passed as the
		// panel's first argument; the height leaves room for the bottom button row and margin.
		if(sTest.length()>(measureByChar ? columns:columns+1)){
			contentPanel = new EPanel(sTest.substring(0,columns),
				      host.dialogWidth - UIConstants.DPIAdjust(23),
				      EditorDialog.dialogHeight - LayoutMetrics.buttonHeight
				          - LayoutMetrics.bottomMargin - panelY - UIConstants.DPIAdjust(4));
		}else{
			contentPanel = new EPanel(sTest,  
				      host.dialogWidth - UIConstants.DPIAdjust(23),
				      EditorDialog.dialogHeight - LayoutMetrics.buttonHeight
				          - LayoutMetrics.bottomMargin - panelY - UIConstants.DPIAdjust(4));
		}
	
	    contentPanel.added(this, LayoutMetrics.leftMargin, panelY);
	    // 选区处于这些状态时不允许添加或插入条目
	    TextEditor te = EditorHelper.getActiveEditor(host.getContext());
	    // Checks the active editor's border state once; certain states mark the panel restricted.
	    if (te != null){
	    	int state = BorderResolver.getBorderState(te);
	    	if (state == 2 || state == 8 || state == 9 || state == 3
	    			|| state == 4){
	    		restricted = true;
	    	} 
	    }
		// Prefills the field and preview with up to 32 characters of the editor selection.
		initialText=readEntryText(host.getContext());
		inputField = new ETextField(initialText, LayoutMetrics.columnWidth);
		inputLabel = new ELabel("在此输入自动文集条目(U):", 'u');
		inputField.added(contentPanel, DialogMetrics.columnX, 0, inputLabel, -1, host);

		showSuggestions = EntryIndex.isShowSuggestions(document);
		showSuggestionsBox = new ECheckBox(" 输入时显示自动完成的内容(S)", showSuggestions, 's', host);
		showSuggestionsBox.added(this, LayoutMetrics.leftMargin, LayoutMetrics.gap);
		
		hintArea = new ETextArea(" 如接受自动完成的内容，请按 Enter 键。", this, 3 * LayoutMetrics.leftMargin, LayoutMetrics.gap + LayoutMetrics.checkBoxHeight, host.dialogWidth - 3 * LayoutMetrics.leftMargin, 2 * LayoutMetrics.rowHeight);

		int buttonWidth = 0;
		int buttonX = DialogMetrics.columnX + LayoutMetrics.columnWidth + LayoutMetrics.leftMargin;
		FontMetrics fontMetrics = getFontMetrics(UIConstants.FONT);
		// All four buttons share the width of the widest label plus two gaps, and each is stacked
		// one buttonHeight plus a gap below the previous one.
		buttonWidth = 2 * LayoutMetrics.gap + Math.max(Math.max(fontMetrics.stringWidth("添加(A)"), fontMetrics.stringWidth("删除(D)")), Math.max(fontMetrics.stringWidth("插入(I)"), fontMetrics.stringWidth("工具栏(T)")));
		addButton = new EButton("添加(A)", 'a', contentPanel, buttonX, LayoutMetrics.rowHeight, buttonWidth, host);
		deleteButton = new EButton("删除(D)", 'd', contentPanel, buttonX, addButton.getY() + LayoutMetrics.gap + LayoutMetrics.buttonHeight, buttonWidth, host);
		insertButton = new EButton("插入(I)", 'i', contentPanel, buttonX, deleteButton.getY() + LayoutMetrics.gap + LayoutMetrics.buttonHeight, buttonWidth, host);
		toolbarButton = new EButton("工具栏(T)", 't', contentPanel, buttonX, insertButton.getY() + LayoutMetrics.gap + LayoutMetrics.buttonHeight, buttonWidth, host);
		entryList = new EList(entries, LayoutMetrics.columnWidth, LayoutMetrics.listHeight, true);

		// Buttons start disabled and the list unselected; the refreshMatches call at the end sets
		// their real state from the prefilled text.
		addButton.setEnabled(false);
		deleteButton.setEnabled(false);
		insertButton.setEnabled(false);
		entryList.clearSelection();
		// The list is not focusable, so keyboard focus stays in the field and arrow keys reach
		// keyPressed.
		entryList.setFocusable(false);
		entryList.added(contentPanel, DialogMetrics.columnX, LayoutMetrics.rowHeight + LayoutMetrics.fieldHeight);

		previewTitle = new ELabel("预览");
		previewTitle.added(contentPanel, DialogMetrics.columnX, DialogMetrics.previewY);
		JPanel previewPanel = new JPanel();
		previewPanel.setLayout(new BorderLayout());
		previewPanel.setBackground(UIConstants.WINDOW_BACKCOLOR);
		previewLabel = new ELabel("");
		previewLabel.setVerticalAlignment(SwingConstants.TOP);
		previewLabel.setText(initialText);
		previewLabel.setForeground(Color.black);
		previewLabel.putClientProperty("K_FP", "K_FP");
		previewPanel.add(previewLabel, BorderLayout.CENTER);
		EBeanUtilities.added(previewPanel, contentPanel, DialogMetrics.columnX, previewTitle.getY() + LayoutMetrics.rowHeight, LayoutMetrics.columnWidth, DialogMetrics.previewHeight);
		inputField.addKeyListener(this);
		inputField.getTextModel().addTextEventListener(this);
		addButton.addActionListener(this);
		deleteButton.addActionListener(this);
		insertButton.addActionListener(this);
		toolbarButton.addActionListener(this);
		entryList.addListSelectionListener(this);
		entryList.addMouseListener(this);
		refreshMatches();
		inputField.requestFocus();
	}

	/**
	 * Reads at most 64 characters from the selection start, returns "" when there is no editor or
	 * the text is blank, then trims to 32 code points.
	 */
	public static String readEntryText(AppContext2 document) {
		TextEditor te = EditorHelper.getActiveEditor(document);
		String text = "";
		if (te != null) {
			long start = te.getSelectionStart(), end = te.getSelectionEnd();
			end = Math.min(end, start + 64);
			DecodedText textInfo = BitMaskUtil.getText(te.getDocument(),
					start, end - start);
			if (textInfo != null && textInfo.toString().trim().length() != 0) {
				text = textInfo.toString();
			} else {
				text = "";
			}
			
			// Counts a surrogate pair as one character; when the count reaches 32 the text is cut
			// after index i. For example, 40 plain characters become the first 32, and a pair
			// ending at that point is kept whole.
			int count=0;
			for (int i = 0; i < text.length()-1; i++) {
				if(SelectionUtil.isSurrogatePair(text.charAt(i), text.charAt(i+1))){
					i++;
				}
				count++;
				if (count == 32) {
					text=text.substring(0,i + 1);
				}
			}
		}
		return text;
	}

	/**
	 * Runs on list selection and single click; does nothing when the list is empty or nothing is
	 * selected.
	 */
	private void applySelection() {
		Object selected = null;
		if (entryList.getModel().getSize() > 0) {
			if (entryList.getSelectedValue() != null) {
				// While idle, copies the entry into the field under the syncing guard, selects it
				// for overtyping, and shows the resolved preview.
				if (idle) {
					selected = entryList.getSelectedValue();
					String text = selected.toString();
					if (!syncing) {
						syncing = true;
						inputField.setText(text);
						syncing = false;
					}
					inputField.requestFocus();
					inputField.selectAll();
					previewLabel.setText(new SignatureNameResolver(host.getContext(), text).resolve());
				}
				addButton.setEnabled(false);
				deleteButton.setEnabled(true);
				TextEditor te = EditorHelper.getActiveEditor(host.getContext());
				long start = te.getSelectionStart();
				long end = te.getSelectionEnd();
				long[] range = new long[]{start, end};
				// Insert is disabled when the selection start lies in a table and BorderResolver
				// says the range matches that table; otherwise it follows restricted.
				ShapeNode node = TableHelper.getTableAt(start,te.getDocument());
				if(node != null && BorderResolver.matchesTableBounds(te, range, node)){
					insertButton.setEnabled(false);
				}else{
					insertButton.setEnabled(!restricted);
				}
			}
		}
	}

	/**
	 * Compares case-insensitively, using at most 32 characters of input, against each entry in
	 * list order, and stops at the first entry that starts with the input.
	 */
	private void refreshMatches() {
		String inputString = inputField.getText().toUpperCase();
		if (inputString.length() > 32) {
			inputString = inputString.substring(0, 32);
		}
		int size = entryList.getModel().getSize();
		if (inputString.length() > 0 && size > 0) {
			// With no prefix match the index stays 0, so the list scrolls to the top. For example,
			// with entries Dear and Regards and input re, index 1 is scrolled to but not selected,
			// because REGARDS is not equal to RE.
			int matchIndex = 0;
			boolean matched = false;
			for (int i = 0; i < size; i++) {
				String entry = entryList.getModel().getElementAt(i).toString().toUpperCase();
				if (entry.startsWith(inputString)) {
					matchIndex = i;
					matched = entry.equals(inputString);
					break;
				}
			}
			idle = false;
			entryList.ensureIndexIsVisible(matchIndex);
			// An exact match selects the entry and makes insert the host's button; otherwise add
			// becomes the host's button and the selection is cleared.
			if (matched) {
				if (!syncing) {
					syncing = true;
					entryList.setSelectedIndex(matchIndex);
					syncing = false;
				}
				insertButton.setEnabled(!restricted);
				host.setButton(insertButton, null);
				addButton.setEnabled(false);
				deleteButton.setEnabled(true);
				Object selectedValue = entryList.getSelectedValue();
				if (selectedValue != null) {
					previewLabel.setText(new SignatureNameResolver(host.getContext(), selectedValue.toString()).resolve());
				}
			} else {
				host.setButton(addButton, null);
				addButton.setEnabled(!restricted);
				deleteButton.setEnabled(false);
				insertButton.setEnabled(false);
				entryList.clearSelection();
			}
		} else {
			host.setButton(host.defaultButton, null);
			addButton.setEnabled(!restricted && (inputString.length() > 0));
			deleteButton.setEnabled(false);
			insertButton.setEnabled(false);
			if (!syncing){
				entryList.clearSelection();
			}
			previewLabel.setText(inputField.getText());
		}
		idle = true;
	}

	/**
	 * Shows toolbar 29 if it is hidden, then closes the dialog.
	 */
	private void showToolbar() {
		if (!host.getContext().toolBars.isVisible(29)) {
			host.getContext().toolBars.setVisible(29, true);
		}
		host.close();
	}

	/**
	 * The toolbar button is enabled only when toolbars are not locked and toolbar 29 is hidden.
	 */
	private void updateToolbarState() {
		boolean enabled = (!host.getContext().toolbarsLocked) && (!host.getContext().toolBars.isVisible(29));
		toolbarButton.setEnabled(enabled);
	}

	/**
	 * Needs a selected entry; the two signature entries are replaced by the resolver's text, and
	 * an empty or null result inserts nothing and leaves the dialog open.
	 */
	private void insertEntry() {
		int size = entryList.getModel().getSize();
		if (size > 0 && entryList.getSelectedIndex() >= 0) {
			String value = entryList.getSelectedValue().toString();
			if ("签名单位".equals(value) || "签名".equals(value)) {
				value = new SignatureNameResolver(host.getContext(), value).resolve();
			}
			if(value!=null && (!"".equals(value))) {
				host.getContext().getCommands().doSpecial(3, 95, 0, value);
				saveShowSuggestions();
				host.close();
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object component = e.getSource();
		if (component == addButton) {
			// Limits the new entry to 32 code points: pairCount counts surrogate pairs, and
			// sReserve holds the prefix taken at the 32nd one. For example, 35 plain characters
			// give 35 - 0 > 32, so the first 32 are stored.
			String text = inputField.getText().toString();
			
			int pairCount=0;
			int count=0;
			String sReserve = null;
			for (int i = 0; i < text.length()-1; i++) {
				if(SelectionUtil.isSurrogatePair(text.charAt(i), text.charAt(i+1))){
					pairCount++;
					i++;
				}
				count++;
				if (count == 32) {
					sReserve = text.substring(0,i+1);
				}
			}
			if(text.length() -pairCount > 32){
				text = sReserve;
			}
			// Adds the entry to the store and the custom menu, rebuilds the list, resets the
			// field, and renames the cancel button to close.
			EntryStore.addEntry(host.getContext(), text);
			CustomMenuListener.addCustomItem(host.getContext(), text);
			entryList.setListData(entries);
			addButton.setEnabled(false);
			inputField.setText("");
			previewLabel.setText(null);
			inputField.grabFocus();
			host.getCancelButton().setText("关闭");
		}else if (component == deleteButton) {
			// Any positive result from the message box cancels the delete.
			int i= MessageBox.show("q51890");
			if(i>0)return;
			
			// Removal uses the selected entry's text, so delete is reached only through a path
			// that enabled it with a selection.
			String selectedItem =entryList.getSelectedValue().toString();
			EntryStore.removeEntry(host.getContext(),selectedItem);
			entryList.setListData(entries);
			CustomMenuListener.removeCustomItem(host.getContext(), selectedItem);
			entryList.clearSelection();
			inputField.setText("");
			previewLabel.setText(null);
			inputField.requestFocus();
			addButton.setEnabled(false);
			deleteButton.setEnabled(false);
			insertButton.setEnabled(false);
			host.getCancelButton().setText("关闭");
		}else if (component == insertButton) {
			insertEntry(); // 插入
		}else if (component == toolbarButton) { // 显示工具栏
			showToolbar();
		}
	}

	@Override
	public void windowActivated(WindowEvent e) {
		inputField.requestFocus();
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowOpened(WindowEvent e) {
		inputField.requestFocus();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Up and Down move the selection by 1, Page Up and Page Down by 10, clamped to the list
		// bounds. For example, from index 3, Page Up goes to 0. The selection change reaches
		// applySelection through valueChanged.
		int keyCode = e.getKeyCode();
		if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN
				|| keyCode == KeyEvent.VK_PAGE_UP
				|| keyCode == KeyEvent.VK_PAGE_DOWN) {
			int newIndex = entryList.getSelectedIndex();
			if(keyCode == KeyEvent.VK_UP){
				newIndex--;
				if (newIndex < 0) {
					newIndex = 0;
				}
			}else if(keyCode == KeyEvent.VK_DOWN){
				newIndex++;
				if (newIndex > entryList.getModel().getSize() - 1) {
					newIndex = entryList.getModel().getSize() - 1;
				}
			}else if(keyCode == KeyEvent.VK_PAGE_UP){
				newIndex -= 10;
				if (newIndex < 0) {
					newIndex = 0;
				}
			}else if(keyCode == KeyEvent.VK_PAGE_DOWN){
				newIndex += 10;
				if (newIndex > entryList.getModel().getSize() - 1) {
					newIndex = entryList.getModel().getSize() - 1;
				}
			}
			
			entryList.setSelectedIndex(newIndex);
			entryList.ensureIndexIsVisible(newIndex);
			// Focus returns to the field so typing continues after navigating.
			inputField.requestFocus();
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		 
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// A single click applies the entry; a double click inserts it at once.
		int clikCount = e.getClickCount();
		if (clikCount == 1) {
			applySelection();
		} else if (clikCount == 2) {
			insertEntry();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		applySelection();
	}

	/**
	 * Removes every listener this panel added, then nulls the fields, so no later event may reach
	 * this panel.
	 */
	protected void releaseResources() {
		host.removeWindowListener(this);
		addButton.removeActionListener(this);
		deleteButton.removeActionListener(this);
		insertButton.removeActionListener(this);
		toolbarButton.removeActionListener(this);
		previewLabel = null;
		previewTitle = null;
		inputLabel = null;
		host = null;
		if (entries != null) {
			entries = null;
		}
		initialText = null;
		if (entryList != null) {
			entryList.removeListSelectionListener(this);
			entryList.removeMouseListener(this);
			entryList = null;
		}
		contentPanel = null;
		showSuggestionsBox = null;
		if (inputField != null) {
			inputField.removeKeyListener(this);
			inputField.getTextModel().removeTextEventListener(this);
			inputField = null;
		}
		toolbarButton = null;
		insertButton = null;
		deleteButton = null;
		addButton = null;
		hintArea = null;
		document = null;
	}

}
