/*
 * Joins an icon label and a borderless text field, painted by SearchBoxUI in mode 1. While the
 * field is empty and unfocused it shows a fixed hint string in the hint colour. Focus removes the
 * hint and switches to the normal text colour. Enter, or a left click on the icon, asks the owner
 * to start a search.
 */
package app.template.ui;

import emo.ebeans.EButtonMenu;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;

import app.doc.util.ButtonMenuAction;
import app.filebrowser.AppStyles;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

class SearchField extends EPanel implements FocusListener, KeyListener, MouseListener {
	ETextField input;
	ELabel icon;
	int iconSize = UIConstants.DPIAdjust(46);
	String lastText;
	String placeholder;
	final TemplateChooserPanel owner;

	public SearchField(TemplateChooserPanel chooser, String initText, int width, ImageIcon iconImg) {
		super();
		owner = chooser;
		setOpaque(false);

		icon = new ELabel(iconImg);
		add(icon);
		// Mode 1 draws the separator at scaled x 46, which matches the icon's scaled 46-pixel
		// size.
		setUI(new SearchBoxUI(owner, 1));

		// 图标
		icon.setBounds(UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(7), this.iconSize, this.iconSize);

		// 输入框
		input = new ETextField(initText, width);
		input.setForeground(AppStyles.hintForeground);
		input.setFont(UIConstants.FONT);
		input.setBorder(null);
		input.addFocusListener(this);
		input.addKeyListener(this);
		input.setLimit(3276);
		input.setFont(AppStyles.searchFont);
		add(input);

		// The input starts 15 scaled pixels past the icon; at scale 1 with width 400 this gives x
		// 61, width 344 and height 36.
		input.setBounds(this.iconSize + UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(10),
				width - iconSize - UIConstants.DPIAdjust(10), this.iconSize - UIConstants.DPIAdjust(10));

		icon.addMouseListener(this);
	}

	/**
	 * The text is returned as it stands, so it equals the hint string while the field shows the
	 * hint.
	 */
	public String getQuery() {
		return input.getText();
	}

	@Override
	public void focusGained(FocusEvent e) {
		if (input.getText() == null) {
			input.setText("");
		} else {
			// The field is cleared only when its text exactly equals the hint. Any other text is
			// kept and just changes to the normal colour.
			if (input.getText().equals("搜索更多模板")) {
				input.setText("");
				lastText = input.getText();
				input.setForeground(AppStyles.textForeground);
			} else {
				input.setForeground(AppStyles.textForeground);
			}
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		Component opposite = e.getOppositeComponent();
		boolean toMenuAction = false;
		// If focus moves to an EButtonMenu whose first item's action is a ButtonMenuAction, text
		// and colour are left unchanged. This keeps the hint from coming back while that menu is
		// in use.
		if (opposite != null && opposite instanceof EButtonMenu) {
			toMenuAction = ((EButtonMenu) opposite).getItem(0) == null ? false
					: ((EButtonMenu) opposite).getItem(0).getAction() instanceof ButtonMenuAction;
		}
		if (toMenuAction) {
			return;
		}

		// lastText records the text at focus loss. Empty text is replaced by the hint in the hint
		// colour.
		lastText = input.getText();
		if ((lastText == null || lastText.length() == 0)) {
			input.setText("搜索更多模板");
			input.setForeground(AppStyles.hintForeground);
		} else {
			input.setForeground(AppStyles.textForeground);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public void keyPressed(KeyEvent e) {

		// Only Enter, seen in keyPressed, starts a search; keyTyped and keyReleased do nothing.
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			this.owner.startSearch();
	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// The search starts only on a left click on the icon, and only when the text differs from
		// placeholder.
		if (e.getSource() == icon && SwingUtilities.isLeftMouseButton(e))
			if (!input.getText().equals(placeholder))
				this.owner.startSearch();
	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}
}
