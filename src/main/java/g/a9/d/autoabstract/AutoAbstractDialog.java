/*
 * Asks for a name for a new entry built from the current selection, prefilled from the selection's
 * first line. On confirmation it checks the name and sends the list, with the name placed first,
 * to the document controller.
 */
package g.a9.d.autoabstract;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.fields.FieldCodeUtil;
import app.autofill.AutoCompletePanel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

import app.doc.api.control.DocumentController;

import ui.LayoutMetrics;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

public class AutoAbstractDialog extends EDialog implements ActionListener, TextEventListener {

	private ETextField nameField;

	private ELabel nameLabel;

	private DocumentController control;

	private List items;

	private String text;

	public int width;

	public int height;

	private AppContext2 context;

	public AutoAbstractDialog(AppContext2 context, Frame owner, boolean model, List list, DocumentController control) {
		super(owner, model);
		this.context = context;
		this.items = list;
		this.control = control;
		buildUI();
		show();
	}

	private void buildUI () {
		setTitle("创建“自动文集”");

		// Width is the prompt text width plus two gaps; height stacks two info lines, a gap, the
		// field, the buttons and the bottom margin.
		FontMetrics fontMetrics = getFontMetrics(UIConstants.FONT);
		int firstWidth = fontMetrics.stringWidth("请命名您的“自动文集”词条(P):");
		int lastWidth = firstWidth;
		width = 2 * LayoutMetrics.H_GAP + lastWidth;
		height = 2*LayoutMetrics.LINE_HEIGHT +  LayoutMetrics.V_GAP + LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BOTTOM_MARGIN;

		ETextArea infoLabel = new ETextArea("利用当前所选内容来创建“自动文集”词条。", super.panel, 0, 0, width, 2*LayoutMetrics.LINE_HEIGHT);

		nameLabel = new ELabel("请命名您的“自动文集”词条(P):" , 'P');
		nameField = new ETextField("", width);
		nameField.setEditable(true);
		// Names are limited to 32 characters.
		nameField.setLimit(32);
		nameField.added(super.panel, 0, LayoutMetrics.V_GAP + LayoutMetrics.LINE_HEIGHT + LayoutMetrics.V_GAP, nameLabel, -1, this);
		// Text events from the field drive the OK button state.
		nameField.getTextModel().addTextEventListener(this);

		cancel = new EButton("取消");
		cancel.added(super.panel, width - LayoutMetrics.BUTTON_WIDTH, height - LayoutMetrics.BUTTON_HEIGHT);

		ok = new EButton("确定");
		ok.added(super.panel, width - LayoutMetrics.BUTTON_WIDTH * 2 - LayoutMetrics.H_GAP, height - LayoutMetrics.BUTTON_HEIGHT, this);
		ok.addActionListener(this);

		loadSelectedText();

		initState = init(initState, width, height);

	}

	/**
	 * Prefills the field with the entry text from the main control, cut at the first carriage
	 * return and then at the first line feed, so only the first line remains; for example
	 * "Title\r\nBody" becomes "Title". OK starts enabled only when that line is non-empty.
	 */
	private void loadSelectedText() {
		text = (String) items.get(0);
		text = AutoCompletePanel.readEntryText(control.getIMainControl());
		if (text.indexOf("\r") != -1)
			text = text.substring(0, text.indexOf("\r"));
		if (text.indexOf("\n") != -1)
			text = text.substring(0, text.indexOf("\n"));
		nameField.setText(text);
		ok.setEnabled(text.length() > 0);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok) {
			if (control != null) {
				if (items == null)
					items = new Vector(1);
				text = nameField.getText();
				items.add(0, text);
				// The name is inserted at index 0 before the check; on rejection the command is
				// not sent and the dialog closes only if the reply is 0.
				if(!FieldCodeUtil.checkEntryName(context,text)) {
					int r = MessageBox.show("q50394");
					if (r == 0) {
						this.close();
					}
					return;
				}
				// Command code 50 receives the list with the name first.
				control.execute(items, 50, 0);
			}
			close();
		}
	}

	private static int initState;

	@Override
	protected void extraAction() {
		nameField = null;
		nameLabel = null;
		items = null;
		control = null;
	}

	/**
	 * Disables OK once the field becomes empty; textInserted re-enables it when text appears.
	 */
	public void textRemoved(TextEvent e) {
		if (nameField.getText().toUpperCase().length() == 0)
				ok.setEnabled(false);
	}

	public void textChanged(TextEvent e) {
	}

	public void textInserted(TextEvent e) {
		if (nameField.getText().toUpperCase().length() != 0)
				ok.setEnabled(true);
	}

	public void textReplaced(TextEvent e) {
	}

}
