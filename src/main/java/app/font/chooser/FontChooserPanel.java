/*
 * Builds the font chooser form: a name, style and size text field, each over a single-selection
 * list, plus a preview, with every widget stored on the shared FontDialog so FontKeyHandler and
 * FontFocusHandler can reach them. List selections, Enter in a field and the size field losing
 * focus all lead to applyFont, which reads the name field, the size field and the style list
 * index, builds a Font and hands it to the dialog once the preview can paint. The dialog's
 * nameIndex and defaultStyleIndex remember the last list choices so applyFont can restore them
 * when a list has no selection. A global key listener adds Alt+F/Y/S focus shortcuts.
 */
package app.font.chooser;

import application.util.Utilities;

import app.format.presets.FontOptions;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
final class FontChooserPanel extends EPanel implements AWTEventListener, ActionListener, FocusListener, ListSelectionListener {
	final FontDialog dialog;
	
	/**
	 * The constructor registers this with the Toolkit rather than on a component, so it receives
	 * every key event in the application. The visibility check keeps the shortcuts idle while this
	 * panel's window is hidden or the panel has no window. Alt plus F, Y or S moves focus to the
	 * name, style or size field, matching the mnemonic letters on the labels.
	 */
	@Override
	public void eventDispatched(AWTEvent ev) {
		if (ev instanceof KeyEvent) {
			Window frame = SwingUtilities.getWindowAncestor(this);
			if (frame == null || !frame.isVisible()){
				return;
			}
			
			try {
				KeyEvent event = (KeyEvent) ev;
				final int key = event.getKeyCode();
				if (event.isAltDown()) {
					if (key == KeyEvent.VK_F) {
						dialog.nameField.requestFocus();
					} else if (key == KeyEvent.VK_Y) {
						dialog.styleField.requestFocus();
					} else if (key == KeyEvent.VK_S) {
						dialog.sizeField.requestFocus();
					}
				}
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * The constructor attaches this listener only to the size field. Non-numeric text is left
	 * alone, while numeric text is applied with the current list selections, so leaving the field
	 * commits a typed size the way Enter does.
	 */
	@Override
	public void focusLost(final FocusEvent ev) {
		if (ev.getComponent() == dialog.sizeField) {
			if(!Utilities.isNumeric(dialog.sizeField.getText())){
				return;
			}
		}
		applyFont(dialog.nameList.getSelectedIndex(), dialog.styleList.getSelectedIndex());
	}
	
	@Override
	public void focusGained(FocusEvent e) {
	}
	
	/**
	 * Fills the lists from FontDialog's shared arrays and lays out four GridBag rows: labels,
	 * fields, lists and preview, each row ended by a REMAINDER width. The initial selections are
	 * made before the list selection listeners are attached, so setting them up does not call
	 * applyFont.
	 */
	FontChooserPanel(final FontDialog dialog) {
		this.dialog = dialog;
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
		
		dialog.nameList = new EList(FontDialog.familyNames, 1, 1, true);
		dialog.styleList = new EList(FontDialog.styleNames, 1, 1, true);
		dialog.sizeList = new EList(FontDialog.sizeValues, 1, 1, true);
		
		dialog.nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dialog.styleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dialog.sizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		Font font = UIConstants.FONT;
		dialog.nameList.setFont(font);
		dialog.styleList.setFont(font);
		dialog.sizeList.setFont(font);
		EList.setColor(dialog.nameList);
		EList.setColor(dialog.styleList);
		EList.setColor(dialog.sizeList);
		
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gb);
		
		gbc.gridwidth = 1;
		gbc.weightx = 1d;
		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.anchor = GridBagConstraints.WEST;
		
		ELabel flabel = new ELabel("字体(F):");
		flabel.setDisplayedMnemonic('f');
		gb.setConstraints(flabel, gbc);
		add(flabel);
		
		ELabel ylable = new ELabel("字形(Y):");
		ylable.setDisplayedMnemonic('y');
		gb.setConstraints(ylable, gbc);
		add(ylable);
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		ELabel slabel = new ELabel("字号(S):");
		slabel.setDisplayedMnemonic('s');
		gb.setConstraints(slabel, gbc);
		add(slabel);
		
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		dialog.nameField = new ETextField();
		gb.setConstraints(dialog.nameField, gbc);
		add(dialog.nameField);
		// The starting font's family is matched case-insensitively; if no entry matches, the field
		// still shows the font's name and the list stays unselected.
		if (dialog.font != null) {
			dialog.nameField.setText(dialog.font.getName());
			
			for (int i = 0; i < dialog.nameList.getModel().getSize(); i++) {
				if (dialog.nameList.getModel().getElementAt(i).toString().equalsIgnoreCase(dialog.font.getName())) {
					dialog.nameList.setSelectedIndex(i);
					break;
				}
			}
			// invokeLater runs the ListScrollTask on the event thread after the events already
			// queued, not during construction.
			SwingUtilities.invokeLater(new ListScrollTask(dialog.nameList));
		} else {
			dialog.nameField.setText(dialog.nameList.getSelectedValue().toString());
			dialog.nameList.setSelectedValue(FontDialog.familyNames[0], true);
			SwingUtilities.invokeLater(new ListScrollTask(dialog.nameList));
		}
		
		dialog.styleField = new ETextField();
		if (dialog.font != null) {
			int style = dialog.font.getStyle();
			// The Font style int is used directly as an index into fontStyleNames: PLAIN 0, BOLD
			// 1, ITALIC 2, BOLD|ITALIC 3. This is the order applyFont maps list indices back to,
			// so a bold italic font picks fontStyleNames[3].
			dialog.styleField.setText(FontOptions.fontStyleNames[style]);
			dialog.styleList.setSelectedValue(FontOptions.fontStyleNames[style], true);
			SwingUtilities.invokeLater(new ListScrollTask(dialog.styleList));
			
		} else {
			dialog.styleField.setText(FontOptions.fontStyleNames[0]);
			dialog.styleList.setSelectedValue(FontOptions.fontStyleNames[0], true);
			SwingUtilities.invokeLater(new ListScrollTask(dialog.styleList));
		}
		gb.setConstraints(dialog.styleField, gbc);
		add(dialog.styleField);
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		dialog.sizeField = new ETextField();
		// Only the size field gets this panel's focus listener, so leaving it applies the size; it
		// also receives the shared focus handler below.
		dialog.sizeField.addActionListener(this);
		dialog.sizeField.addFocusListener(this);
		gb.setConstraints(dialog.sizeField, gbc);
		add(dialog.sizeField);
		if (dialog.font != null) {
			int size = dialog.font.getSize();
			dialog.sizeField.setText(size + "");
			
			// The size list is only selected when the font's size is one of sizeValues; otherwise
			// the field shows the number and the list stays unselected.
			for (int i = 0; i < FontDialog.sizeValues.length; i++) {
				if (FontDialog.sizeValues[i].intValue() == size) {
					dialog.sizeList.setSelectedValue(FontDialog.sizeValues[i], true);
					SwingUtilities.invokeLater(new ListScrollTask(dialog.sizeList));
					break;
				}
			}
		} else {
			dialog.sizeField.setText("12");
			dialog.sizeList.setSelectedValue(new Integer(12), true);
			SwingUtilities.invokeLater(new ListScrollTask(dialog.sizeList));
		}
		
		FontKeyHandler keyHandler = new FontKeyHandler(dialog);
		FontFocusHandler focusHandler = new FontFocusHandler(dialog);
		
		dialog.nameField.addKeyListener(keyHandler);
		dialog.styleField.addKeyListener(keyHandler);
		dialog.sizeField.addKeyListener(keyHandler);
		dialog.nameField.addFocusListener(focusHandler);
		dialog.styleField.addFocusListener(focusHandler);
		dialog.sizeField.addFocusListener(focusHandler);
		
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1d;
		gbc.weighty = 1d;
		
		dialog.nameList.setVisibleRowCount(5);
		dialog.nameList.addListSelectionListener(this);
		JScrollPane listScroller = EBeanUtilities.getPane(dialog.nameList, 16);
		listScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		gb.setConstraints(listScroller, gbc);
		add(listScroller);
		
		dialog.styleList.setVisibleRowCount(5);
		dialog.styleList.addListSelectionListener(this);
		JScrollPane listScroller2 = EBeanUtilities.getPane(dialog.styleList, 16);
		listScroller2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		gb.setConstraints(listScroller2, gbc);
		add(listScroller2);
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		dialog.sizeList.setVisibleRowCount(5);
		dialog.sizeList.addListSelectionListener(this);
		JScrollPane listScroller3 = EBeanUtilities.getPane(dialog.sizeList, 16);
		listScroller3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		gb.setConstraints(listScroller3, gbc);
		add(listScroller3);
		
		// Enter in the name or style field re-applies the font; the size field got this listener
		// earlier.
		dialog.nameField.addActionListener(this);
		dialog.styleField.addActionListener(this);
		
		// Preview area
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// The preview row's weighty of 2 is twice the list row's, so it takes the larger share of
		// any extra height.
		gbc.weighty = 2d;
		
		EPanel panel = new EPanel();
		ELabel label = new ELabel(" 预览");
		EPanel horLine = new EPanel();
		horLine.setPreferredSize(new Dimension(2, 2));
		EPanel label_panel = new EPanel();
		label_panel.setLayout(new BorderLayout());
		label_panel.add("North", label);
		label_panel.add("South", horLine);
		label_panel.setPreferredSize(new Dimension(UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(25)));
		label_panel.setBorder(null);
		panel.setLayout(new BorderLayout());
		dialog.previewPanel = new FontPreview(dialog);
		panel.add("North", label_panel);
		panel.setBorder(null);
		panel.add("Center", dialog.previewPanel);
		gb.setConstraints(panel, gbc);
		add(panel);
		dialog.previewPanel.setBounds(0, UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(300), UIConstants.DPIAdjust(190));
	}
	
	/**
	 * Handles the ActionEvents generated by the font value text fields:
	 * selects the field's text and refreshes the preview.
	 * @param e the event generated by any of the ETextFields
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		Object target = e.getSource();
		
		// Each branch selects the field's text so the next typing replaces it. The font is rebuilt
		// from the name field's text and the current list indices; the style field's text is never
		// read.
		if (target == dialog.sizeField) {
			dialog.sizeField.selectAll();
			// Non-numeric size text is ignored, leaving the previous font in place.
			if (!Utilities.isNumeric(dialog.sizeField.getText())) {
				return;
			}
			applyFont(dialog.nameList.getSelectedIndex(), dialog.styleList.getSelectedIndex());
		} else if (target == dialog.nameField) {
			dialog.nameField.selectAll();
			applyFont(dialog.nameList.getSelectedIndex(), dialog.styleList.getSelectedIndex());
		} else if (target == dialog.styleField) {
			dialog.styleField.selectAll();
			applyFont(dialog.nameList.getSelectedIndex(), dialog.styleList.getSelectedIndex());
		}
		
	}
	
	/**
	 * Reset the Font value to match the FontDialogs Font.
	 */
	void resetFields() {
		// Unlike in the constructor, the selection listeners are attached by now. Each selection
		// that actually changes can fire valueChanged, which copies the value back into its field,
		// moves focus and calls applyFont.
		if (dialog.font != null) {
			dialog.nameField.setText(dialog.font.getName());
			
			for (int i = 0; i < dialog.nameList.getModel().getSize(); i++) {
				if (dialog.nameList.getModel().getElementAt(i).toString().equalsIgnoreCase(dialog.font.getName())) {
					dialog.nameList.setSelectedIndex(i);
					break;
				}
			}
			int style = dialog.font.getStyle();
			dialog.styleField.setText(FontOptions.fontStyleNames[style]);
			dialog.styleList.setSelectedValue(FontOptions.fontStyleNames[style], true);
			int size = dialog.font.getSize();
			dialog.sizeField.setText(size + "");
			
			for (int i = 0; i < FontDialog.sizeValues.length; i++) {
				if (FontDialog.sizeValues[i].intValue() == size) {
					dialog.sizeList.setSelectedValue(FontDialog.sizeValues[i], true);
					break;
				}
			}
		} else {
			dialog.nameField.setText(dialog.nameList.getSelectedValue().toString());
			dialog.nameList.setSelectedValue(FontDialog.familyNames[0], true);
			dialog.styleField.setText(FontOptions.fontStyleNames[0]);
			dialog.styleList.setSelectedValue(FontOptions.fontStyleNames[0], true);
			dialog.sizeField.setText("12");
			dialog.sizeList.setSelectedValue(new Integer(12), true);
		}
	}
	
	/**
	 * Returns the perfered dimensions of the panel.
	 * @return dimensions the perfered dimensions for the panel.
	 */
	@Override
	public final Dimension getPreferredSize() {
		return new Dimension(UIConstants.DPIAdjust(400), UIConstants.DPIAdjust(350));
	}
	
	/**
	 * Tries to create a new font based on the current options set by the user
	 * and, once the preview can be drawn, sets it as the FontDialog's value and
	 * repaints the preview. The size is clamped to 1..128.
	 */
	final void applyFont(int nameIndex, int styleIndex) {
		// An index of -1 means the family list has no selection, so the last name chosen from the
		// list, dialog.nameIndex, is restored to both the field and the list. That selection can
		// fire valueChanged, which calls applyFont again.
		if (nameIndex == -1) {
			dialog.nameField.setText(dialog.nameList.getModel().getElementAt(dialog.nameIndex).toString());
			dialog.nameList.setSelectedIndex(dialog.nameIndex);
		}
		
		int style = 0;
		String temp;
		Font new_font;
		int size;
		
		// The family comes from the name field's text, so a typed name that is not in the list
		// still goes to the Font constructor.
		temp = dialog.nameField.getText();
		
		try {
			// Out-of-range sizes are clamped here without rewriting the field: typing 200 builds a
			// 128-point font, and 0 or -5 gives 1. The field changes only if the size list
			// selection below changes and valueChanged rewrites it.
			size = Integer.parseInt(dialog.sizeField.getText());
			if (size < 1)
				size = 1;
			else if (size > 128)
				size = 128;
		} catch (NumberFormatException ex) {
			// Text that isn't an integer is replaced with the current font's size when there is
			// one, and nothing is applied.
			if (dialog.font != null)
				dialog.sizeField.setText(dialog.font.getSize() + "");
			return;
		}
		
		// Keeps the size list in step with the clamped size when that size is one of sizeValues. A
		// changed selection fires valueChanged, which writes the same number into the field and
		// calls applyFont once more.
		for (int i = 0; i < FontDialog.sizeValues.length; i++) {
			if (FontDialog.sizeValues[i].intValue() == size) {
				dialog.sizeList.setSelectedValue(FontDialog.sizeValues[i], true);
				dialog.sizeList.ensureIndexIsVisible(i);
				break;
			}
		}
		
		// The list order is plain, bold, italic, bold-italic. Any other index, including -1 for no
		// selection, falls back to dialog.defaultStyleIndex, the last style picked from the list.
		switch (styleIndex) {
		case 0:
			style = Font.PLAIN;
			break;
		case 1:
			style = Font.BOLD;
			break;
		case 2:
			style = Font.ITALIC;
			break;
		case 3:
			style = Font.BOLD | Font.ITALIC;
			break;
		default:
			dialog.styleField.setText(dialog.styleList.getModel().getElementAt(dialog.defaultStyleIndex).toString());
			dialog.styleList.setSelectedIndex(dialog.defaultStyleIndex);
			switch (dialog.defaultStyleIndex) {
			case 0:
				style = Font.PLAIN;
				break;
			case 1:
				style = Font.BOLD;
				break;
			case 2:
				style = Font.ITALIC;
				break;
			case 3:
				style = Font.BOLD | Font.ITALIC;
				break;
			}
		}
		
		new_font = new Font(temp, style, size);
		
		// getGraphics returns null until the preview is displayable, so before the dialog is shown
		// the font is built but neither stored nor painted.
		if (dialog.previewPanel != null && dialog.previewPanel.getGraphics() != null) {
			dialog.setValue(new_font);
			
			dialog.previewPanel.validate();
			dialog.previewPanel.repaint();
		}
	}
	
	/**
	 * A selection in any list copies its value into the matching field and calls applyFont. The
	 * name and style lists also record their index in the dialog for applyFont's fallback. Indices
	 * out of range, including -1 after clearSelection, return early, so clearing a selection never
	 * overwrites a field.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		Object target = e.getSource();
		int index;
		String s;
		
		if (target == dialog.nameList) {
			index = dialog.nameList.getSelectedIndex();
			if (index < 0 || index >= dialog.nameList.getModel().getSize())
				return;
			
			dialog.nameIndex = index;
			dialog.nameField.setText(dialog.nameList.getSelectedValue().toString());
			dialog.nameField.requestFocus();
			applyFont(dialog.nameList.getSelectedIndex(), dialog.styleList.getSelectedIndex());
		} else if (target == dialog.styleList) {
			index = dialog.styleList.getSelectedIndex();
			if (index < 0 || index >= dialog.styleList.getModel().getSize())
				return;
			
			dialog.defaultStyleIndex = index;
			dialog.styleField.setText(dialog.styleList.getSelectedValue().toString());
			dialog.styleField.requestFocus();
			applyFont(dialog.nameList.getSelectedIndex(), dialog.styleList.getSelectedIndex());
		} else if (target == dialog.sizeList) {
			index = dialog.sizeList.getSelectedIndex();
			if (index < 0 || index >= dialog.sizeList.getModel().getSize())
				return;
			
			// The size list records no index; its text goes into the size field, which applyFont
			// parses, and focus moves only after the font is applied.
			s = dialog.sizeList.getSelectedValue().toString();
			
			dialog.sizeField.setText(s);
			applyFont(dialog.nameList.getSelectedIndex(), dialog.styleList.getSelectedIndex());
			dialog.sizeField.requestFocus();
		}
	}
	
}
