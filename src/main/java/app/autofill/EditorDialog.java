package app.autofill;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.util.TextEditor;

import formula.autocorrect.AutoCorrectPanel;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The auto-correct dialog: one tab for the auto-correct entries (tex code and its replacement),
 * one for the auto-complete entries. The tab number passed in picks the tab shown first (2 the
 * auto-complete one); the panels set the buttons the dialog's Enter and Escape press.
 */
public class EditorDialog extends EDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/** No button for Enter (setButton's first argument). */
	public static final EButton BUTTON_NONE = null;

	/** The tab number of the auto-complete tab. */
	public static final int TAB_AUTO_COMPLETE = 2;

	/** The height of a tab's page. */
	public static int dialogHeight = UIConstants.DPIAdjust(330);

	/** The width of a tab's page. */
	public int dialogWidth = UIConstants.DPIAdjust(360);

	/** The button Enter presses unless a panel sets another: OK. */
	public EButton defaultButton;

	/** Where the dialog stood when last closed (EDialog.init's id). */
	private static int position;

	private final AppContext2 context;
	private Entry selectedEntry;
	private ETabbedPane tabs;
	private AutoCorrectPanel correctPanel;
	private AutoCompletePanel completePanel;
	private EButton okButton;
	private EButton closeButton;

	public EditorDialog(AppContext2 context, Frame owner, boolean modal) {
		this(context, owner, modal, 0, null, true);
	}

	public EditorDialog(AppContext2 context, Frame owner, boolean modal, int tab) {
		this(context, owner, modal, tab, null, true);
	}

	/** The editor's selected text fills the replacement of the new entry. */
	public EditorDialog(AppContext2 context, Frame owner, boolean modal, TextEditor editor) {
		this(context, owner, modal, 0, editor, true);
	}

	/** completeEnabled false leaves the auto-complete tab disabled (no text is being edited). */
	public EditorDialog(AppContext2 context, Frame owner, boolean modal, boolean completeEnabled) {
		this(context, owner, modal, 0, null, completeEnabled);
	}

	private EditorDialog(AppContext2 context, Frame owner, boolean modal, int tab, TextEditor editor,
			boolean completeEnabled) {
		super(owner, modal);
		this.context = context;
		if (editor != null) {
			String text = editor.getSelectedText();
			if (text != null && text.length() > 0) {
				selectedEntry = new Entry(text);
			}
		}
		buildUI(tab, completeEnabled);
		setVisible(true);
	}

	private void buildUI(int tab, boolean completeEnabled) {
		setTitle("\u81ea\u52a8\u66f4\u6b63");
		int gap = LayoutMetrics.gap;
		int tabHeight = UIConstants.DPIAdjust(28);

		okButton = new EButton("\u786e\u5b9a", panel, 0, 0, this);
		closeButton = new EButton("\u53d6\u6d88", panel, 0, 0, this);
		defaultButton = okButton;
		setButton(okButton, closeButton);

		tabs = new ETabbedPane();
		correctPanel = new AutoCorrectPanel(this, 0);
		completePanel = new AutoCompletePanel(this, TAB_AUTO_COMPLETE);
		tabs.addTab("\u81ea\u52a8\u66f4\u6b63", correctPanel);
		tabs.addTab("\u81ea\u52a8\u5b8c\u6210", completePanel);
		if (!completeEnabled) {
			completePanel.setPanelEnabled(false);
		}
		tabs.setSelectedIndex(tab == TAB_AUTO_COMPLETE ? 1 : 0);
		panel.add(tabs);
		tabs.setBounds(0, 0, dialogWidth, dialogHeight + tabHeight);

		int y = dialogHeight + tabHeight + gap;
		int x = dialogWidth - 2 * LayoutMetrics.buttonWidth - gap;
		okButton.setBounds(x, y, LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
		closeButton.setBounds(x + LayoutMetrics.buttonWidth + gap, y, LayoutMetrics.buttonWidth,
				LayoutMetrics.buttonHeight);
		okButton.addActionListener(this);
		closeButton.addActionListener(this);
		position = init(position, dialogWidth, y + LayoutMetrics.buttonHeight);
	}

	public AppContext2 getContext() {
		return context;
	}

	/** The application whose auto-correct settings the dialog edits. */
	public AppContext2 getSettings() {
		return context;
	}

	/** The entry made from the editor's selection, or null. */
	public Entry getSelectedEntry() {
		return selectedEntry;
	}

	public EButton getCancelButton() {
		return closeButton;
	}

	/** The button that closes the dialog (Cancel, or Close once an entry was changed). */
	public EButton getActionButton() {
		return closeButton;
	}

	@Override
	public void close() {
		super.close();
	}

	@Override
	protected void extraAction() {
		correctPanel.releaseResources();
		completePanel.releaseResources();
		super.extraAction();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == okButton) {
			correctPanel.saveSettings();
			completePanel.saveShowSuggestions();
			setDialogResult(-1);
			close();
		} else if (source == closeButton) {
			close();
		}
	}

	/** An auto-correct entry offered for adding: the text that replaces the typed code. */
	public static class Entry {

		private final String replacement;

		public Entry(String replacement) {
			this.replacement = replacement;
		}

		public String getReplacement() {
			return replacement;
		}
	}
}
