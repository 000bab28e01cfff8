/*
 * Builds a print-preview screen on top of PrintSettingsPanel by overriding its building hooks. The
 * hooks add a corner menu item, a header title, a coloured sidebar with back and print buttons, a
 * scrollable column of printer and page settings, a preview area, and page navigation shown only
 * when pages exist. Many of the fields filled here, such as printButton, settingsPanel and the
 * drop-down boxes, are inherited and shared with the superclass. Both the back button and the menu
 * item close the host frame; every other action goes to the superclass handler.
 */
package emo.file.print;

import app.options.print.data.PrintOptionData;
import app.template.ui.FileTypes;
import app.widget.ArrowTextField;
import app.widget.menu.dropdown.DropDownButton;
import emo.ebeans.ELabel;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.taskpane.ETPLabel;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import ui.LayoutMetrics;
import app.dialog.geometry.WindowMetrics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;

public class PrintPreviewPanel extends PrintSettingsPanel {

	/**
	 * Sidebar button that closes the host; addListeners and releaseResources dereference it, so
	 * initFooter must have created it before either runs.
	 */
	private JButton backButton;
	/**
	 * Icon-only item in the top-right corner whose action closes the host, just like the back
	 * button.
	 */
	private EMenuItem menuItem;
	/**
	 * Full-height sidebar panel that holds the back and print buttons with their labels.
	 */
	private EPanel btnPanel;
	
	public PrintPreviewPanel(AppContext2 appcontext, PrintController controller, int panelType, PrintPropertyHost frame, int viewType, int previewPageIndex) {
		super(appcontext, controller, panelType, frame, viewType, previewPageIndex);
		initComponents();
	}

	@Override
	protected void initComponents(){
		Icon icon = res.Resources.getIcon(20049);
		menuItem = new EMenuItem("", icon, 32768, 200);
		menuItem.addActionListener(this);
		EBeanUtilities.added(menuItem, this, WindowMetrics.panelWidth - LayoutMetrics.edgeGap - LayoutMetrics.iconSize, LayoutMetrics.edgeGap, LayoutMetrics.iconSize, LayoutMetrics.iconSize);
	}
	
	@Override
	protected void initHeader(){
		ELabel titleLabel = new ELabel("\u6253\u5370\u9884\u89c8\u548c\u6253\u5370");
		titleLabel.setBackground(new Color(22, 118, 86));
		titleLabel.setForeground(Color.GRAY);
		if (UIConstants.OS == 1) titleLabel.setFont(FileTypes.scaledFont(14, Font.BOLD));
		else titleLabel.setFont(new Font(UIConstants.FONT_NAME, Font.BOLD, UIConstants.DPIAdjust(14)));
		EBeanUtilities.added(titleLabel, this, WindowMetrics.panelWidth / 2 - WindowMetrics.titleOffset, LayoutMetrics.titleTop, WindowMetrics.titleWidth, LayoutMetrics.iconSize);
	}
	
	@Override
	protected void initFooter(){
		Color bgColor = new Color(22, 118, 86);
		int xStart = WindowMetrics.buttonInset;
		int yPos = 0;
		btnPanel = new EPanel();
		btnPanel.setBackground(bgColor);
		EBeanUtilities.added(btnPanel, this, 0, yPos, WindowMetrics.sidebarWidth, height);
		btnPanel.setOpaque(true);
		yPos += WindowMetrics.sidebarTop;
		
		backButton = new JButton();
		// Each cached icon is rescaled smoothly to a buttonSize square; getScaledInstance returns
		// a new image, so the cached icon keeps its size.
		ImageIcon backIcon = ImageLoader.getCachedIcon(6615, true);
		Image backImg = backIcon.getImage();
		backImg = backImg.getScaledInstance(WindowMetrics.buttonSize, WindowMetrics.buttonSize, Image.SCALE_SMOOTH);
		ImageIcon backIconScaled = new ImageIcon(backImg);
		backButton.setIcon(backIconScaled);
		backButton.setBackground(bgColor);
		backButton.setBorderPainted(false);
		EBeanUtilities.added(backButton, btnPanel, xStart, yPos, WindowMetrics.buttonSize, WindowMetrics.buttonSize);
		yPos += WindowMetrics.buttonSize;
		
		ELabel backLabel = new ELabel("\u8fd4\u56de");
		backLabel.setForeground(Color.WHITE);
		EBeanUtilities.added(backLabel, btnPanel, xStart, yPos, WindowMetrics.buttonSize, WindowMetrics.buttonSize);
		yPos += WindowMetrics.buttonSize + LayoutMetrics.gap;
		
		// printButton is inherited; it must exist before initSettingsPanel, which disables it when
		// there is no printer.
		printButton = new JButton();
		printButton.setBackground(bgColor);
		ImageIcon printIcon = ImageLoader.getCachedIcon(6616, true);
		Image printImg = printIcon.getImage();
		printImg = printImg.getScaledInstance(WindowMetrics.buttonSize, WindowMetrics.buttonSize, Image.SCALE_SMOOTH);
		ImageIcon printIconScaled = new ImageIcon(printImg);
		printButton.setIcon(printIconScaled);
		printButton.setBorderPainted(false);
		EBeanUtilities.added(printButton, btnPanel, xStart, yPos, WindowMetrics.buttonSize, WindowMetrics.buttonSize);
		yPos += WindowMetrics.buttonSize;
		
		ELabel printLabel = new ELabel("\u6253\u5370");
		printLabel.setForeground(Color.WHITE);
		EBeanUtilities.added(printLabel, btnPanel, xStart, yPos, WindowMetrics.buttonSize, WindowMetrics.buttonSize);
		
		// Label fonts are set after layout, using the same OS 1 versus DPI-adjusted choice as the
		// header.
		if (UIConstants.OS == 1) {
			backLabel.setFont(FileTypes.scaledFont(14, Font.BOLD));
			printLabel.setFont(FileTypes.scaledFont(14, Font.BOLD));
		}
		else {
			backLabel.setFont(new Font(UIConstants.FONT_NAME, Font.BOLD, UIConstants.DPIAdjust(14)));
			printLabel.setFont(new Font(UIConstants.FONT_NAME, Font.BOLD, UIConstants.DPIAdjust(14)));
		}
	}
	
	@Override
	protected void initSettingsPanel(){
		JScrollPane scrollPane = new JScrollPane();
		EBeanUtilities.added(scrollPane, this, WindowMetrics.sidebarWidth, 0, WindowMetrics.settingsWidth, height + LayoutMetrics.scrollExtra);
		
		int xOffset = WindowMetrics.settingsLeft;
		int yOffset = 0;
		
		settingsPanel = new EPanel();
		settingsPanel.setBackground(new Color(241, 241, 241));
		
		yOffset += (WindowMetrics.headerHeight - WindowMetrics.labelHeight - WindowMetrics.spacing * 2);
		ELabel printerLabel = new ELabel("\u6253\u5370\u673a");
		printerLabel.setForeground(Color.BLACK);
		// On OS 1 the printer caption is widened by comboHeight.
		EBeanUtilities.added(printerLabel, settingsPanel, xOffset, yOffset, WindowMetrics.captionWidth + (UIConstants.OS == 1 ? WindowMetrics.comboHeight : 0), WindowMetrics.labelHeight);
		
		yOffset += WindowMetrics.labelHeight + WindowMetrics.spacing * 2;
		
		printerBox = new DropDownButton(null, null, 0, null, null);
		MenuData.addComponents(printerBox, MenuData.getComponents(printerItems, null, -1, 0));
		EBeanUtilities.added(printerBox, settingsPanel, xOffset, yOffset, WindowMetrics.comboWidth, WindowMetrics.comboHeight);
		
		yOffset += WindowMetrics.comboHeight + LayoutMetrics.edgeGap;
		propertiesLabel = new ETPLabel("\u6253\u5370\u673a\u5c5e\u6027", null, null);
		propertiesLabel.setFont(UIConstants.FONT);
		propertiesLabel.setForeground(Color.BLUE);
		EBeanUtilities.added(propertiesLabel, settingsPanel, WindowMetrics.linkLeft, yOffset, WindowMetrics.captionWidth, WindowMetrics.linkHeight);
		
		// labelWidth is 0, so the copies caption is exactly captionColumn wide and the field takes
		// the rest of comboWidth.
		int labelWidth = 0;
		yOffset += LayoutMetrics.iconSize + LayoutMetrics.gap;
		ELabel copiesLabel = new ELabel("\u4efd\u6570:");
		copiesLabel.setFont(UIConstants.TITLE_FONT);
		EBeanUtilities.added(copiesLabel, settingsPanel, xOffset, yOffset, WindowMetrics.captionColumn + labelWidth, LayoutMetrics.iconSize + LayoutMetrics.gap);
		
		copiesField = new ArrowTextField(1, 1, 10, margin);
		copiesField.setFont(UIConstants.TITLE_FONT);
		// The copies field is given a range of 1 to 32767 and refreshed before the panel is
		// registered as its listener.
		copiesField.setRange(1.0D, 32767.0D, true, false, 1.0D);
		copiesField.refresh();
		copiesField.addListener(this);
		EBeanUtilities.added(copiesField, settingsPanel, xOffset + WindowMetrics.captionColumn + labelWidth, yOffset, WindowMetrics.comboWidth - WindowMetrics.captionColumn - labelWidth, LayoutMetrics.iconSize + LayoutMetrics.gap);
		
		yOffset += LayoutMetrics.iconSize + LayoutMetrics.gap + WindowMetrics.spacing * 2;
		ELabel titleLabel = new ELabel("\u8bbe\u7f6e");
		EBeanUtilities.added(titleLabel, settingsPanel, xOffset, yOffset, WindowMetrics.captionWidth, WindowMetrics.labelHeight);
		
		yOffset += WindowMetrics.labelHeight + WindowMetrics.spacing * 2;
		
		// The layout box's icon and label follow getDuplexIndex, while its tooltip always uses the
		// first tip.
		int layoutIdx = getDuplexIndex();
		layoutBox = new DropDownButton(null, ImageLoader.getIcon(PrintOptionData.layoutIcons[layoutIdx]), 0, PrintOptionData.layoutLabels[layoutIdx], PrintOptionData.layoutTips[0]);
		MenuData.addComponents(layoutBox, MenuData.getComponents(layoutItems, null, -1, 0));
		EBeanUtilities.added(layoutBox, settingsPanel, xOffset, yOffset, WindowMetrics.comboWidth, WindowMetrics.comboHeight);
		
		yOffset += WindowMetrics.comboHeight + WindowMetrics.spacing;
		ELabel pageRangeLabel = new ELabel("\u9875\u7801");
		pageRangeLabel.setFont(UIConstants.TITLE_FONT);
		EBeanUtilities.added(pageRangeLabel, settingsPanel, xOffset, yOffset, WindowMetrics.captionColumn + LayoutMetrics.gap, WindowMetrics.fieldHeight);
		
		// Shows the stored range when it has at least one character; otherwise the field shows the
		// same text that serves as its tooltip.
		String rangeValue = PageRangeConfig.getRange();
		pageRangeField = new ETextField();
		pageRangeField.setFont(UIConstants.FONT);
		pageRangeField.setText(rangeValue != null && rangeValue.length() >= 1 ? rangeValue : "\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002");
		pageRangeField.setToolTipText("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002");
		pageRangeHandle = pageRangeField.getHandle();
		EBeanUtilities.added(pageRangeField, settingsPanel, xOffset + WindowMetrics.captionColumn + LayoutMetrics.gap, yOffset, WindowMetrics.comboWidth - WindowMetrics.captionColumn - LayoutMetrics.gap, LayoutMetrics.iconSize + LayoutMetrics.gap);
		
		yOffset += LayoutMetrics.iconSize + LayoutMetrics.gap + WindowMetrics.spacing;
		collateBox = new DropDownButton(null, ImageLoader.getIcon(PrintOptionData.collateIcons[0]), 0, null, null);
		MenuData.addComponents(collateBox, MenuData.getComponents(sideItems, null, -1, 0));
		EBeanUtilities.added(collateBox, settingsPanel, xOffset, yOffset, WindowMetrics.comboWidth, WindowMetrics.comboHeight);
		
		yOffset += WindowMetrics.comboHeight + WindowMetrics.spacing;
		orientationBox = new DropDownButton(null, null, 0, null, null);
		MenuData.addComponents(orientationBox, MenuData.getComponents(sortItems, null, -1, 0));
		EBeanUtilities.added(orientationBox, settingsPanel, xOffset, yOffset, WindowMetrics.comboWidth, WindowMetrics.comboHeight);
		
		yOffset += WindowMetrics.comboHeight + WindowMetrics.spacing;
		// The duplex box starts at entry 1 when SystemCheck.isActive() returns true, and at entry
		// 0 otherwise.
		int duplexIdx = SystemCheck.isActive() ? 1 : 0;
		duplexBox = new DropDownButton(null, ImageLoader.getIcon(PrintOptionData.duplexIcons[duplexIdx]), 0, PrintOptionData.duplexLabels[duplexIdx], null);
		MenuData.addComponents(duplexBox, MenuData.getComponents(copyItems, null, -1, 0));
		EBeanUtilities.added(duplexBox, settingsPanel, xOffset, yOffset, WindowMetrics.comboWidth, WindowMetrics.comboHeight);
		
		yOffset += WindowMetrics.comboHeight + WindowMetrics.spacing;
		paperBox = new DropDownButton(null, null, 0, null, null);
		MenuData.addComponents(paperBox, MenuData.getComponents(paperItems, null, -1, 0));
		EBeanUtilities.added(paperBox, settingsPanel, xOffset, yOffset, WindowMetrics.comboWidth, WindowMetrics.comboHeight);
		
		if (!hasPrinter) {
			printButton.setEnabled(false);
			copiesField.setEnabled(false);
			propertiesLabel.setEnabled(false);
			collateBox.setEnabled(false);
			paperBox.setEnabled(false);
		}
		
		// Controls added from here on, such as paper size, margin and scale, stay enabled even
		// without a printer.
		yOffset += WindowMetrics.comboHeight + WindowMetrics.spacing;
		paperSizeBox = new DropDownButton(null, null, 0, null, null);
		MenuData.addComponents(paperSizeBox, MenuData.getComponents(colorItems, null, -1, 0));
		EBeanUtilities.added(paperSizeBox, settingsPanel, xOffset, yOffset, WindowMetrics.comboWidth, WindowMetrics.comboHeight);
		// Paper size starts at the first size option, and refreshPaperMenu runs only after every
		// box exists.
		paperSizeBox.selectItem(sizeOptions[0].getValue());
		
		yOffset += WindowMetrics.comboHeight + WindowMetrics.spacing;
		marginBox = new DropDownButton(null, null, 0, null, null);
		MenuData.addComponents(marginBox, MenuData.getComponents(scaleItems, null, -1, 0));
		EBeanUtilities.added(marginBox, settingsPanel, xOffset, yOffset, WindowMetrics.comboWidth, WindowMetrics.comboHeight);
		
		yOffset += WindowMetrics.comboHeight + WindowMetrics.spacing;
		scaleBox = new DropDownButton(null, null, 0, null, null);
		MenuData.addComponents(scaleBox, MenuData.getComponents(frameItems, null, -1, 0));
		EBeanUtilities.added(scaleBox, settingsPanel, xOffset, yOffset, WindowMetrics.comboWidth, WindowMetrics.comboHeight);
		
		refreshPaperMenu();
		
		yOffset += WindowMetrics.comboHeight + LayoutMetrics.edgeGap;
		pageSetupLabel = new ETPLabel("\u9875\u9762\u8bbe\u7f6e", null, null);
		pageSetupLabel.setFont(UIConstants.FONT);
		pageSetupLabel.setForeground(Color.BLUE);
		EBeanUtilities.added(pageSetupLabel, settingsPanel, WindowMetrics.linkLeft + LayoutMetrics.gap, yOffset, WindowMetrics.captionWidth, WindowMetrics.linkHeight);
		
		if (UIConstants.OS == 1) {
			printerLabel.setFont(FileTypes.scaledFont(24, Font.PLAIN));
			titleLabel.setFont(FileTypes.scaledFont(16, Font.PLAIN));
		}
		else {
			printerLabel.setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(18)));
			titleLabel.setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(18)));
		}
		
		// The column is as tall as its content (yOffset plus linkHeight) when that exceeds the
		// visible height, so the scroll pane can scroll; otherwise it matches height. With height
		// 600 and content 720, the column is 720 tall.
		if (yOffset + WindowMetrics.linkHeight > height) {
			settingsPanel.setPreferredSize(new Dimension(WindowMetrics.settingsWidth, yOffset + WindowMetrics.linkHeight));
			EBeanUtilities.added(settingsPanel, scrollPane, 0, 0, WindowMetrics.settingsWidth, yOffset + WindowMetrics.linkHeight);
		}
		else {
			settingsPanel.setPreferredSize(new Dimension(WindowMetrics.settingsWidth, height));
			EBeanUtilities.added(settingsPanel, scrollPane, 0, 0, WindowMetrics.settingsWidth, height);
		}
		
		scrollPane.setViewportView(settingsPanel);
		scrollPane.setPreferredSize(new Dimension(WindowMetrics.settingsWidth, height));
		// 31 is Swing's HORIZONTAL_SCROLLBAR_NEVER; vertical scrolling moves 15 pixels per unit.
		scrollPane.setHorizontalScrollBarPolicy(31);
		scrollPane.getVerticalScrollBar().setUnitIncrement(15);
		settingsPanel.setOpaque(true);
	}
	
	@Override
	protected void initPreviewPanel(){
		int xOffset = WindowMetrics.previewLeft;
		if (previewPanel == null) previewPanel = new EPanel();
		previewPanel.setBackground(new Color(241, 241, 241));
		EBeanUtilities.added(previewPanel, this, xOffset + LayoutMetrics.iconSize, WindowMetrics.headerHeight, WindowMetrics.panelWidth - (xOffset + LayoutMetrics.iconSize) - LayoutMetrics.largeIconSize, height - WindowMetrics.headerHeight - WindowMetrics.toolbarOffset - WindowMetrics.spacing * 5);
		previewPanel.setOpaque(true);
	}

	
	@Override
	protected void createPreviewControls(){
		super.createPreviewControls();
		
		totalPages = printerCache == null ? printSession.paginate(printerOptions).getPageCount() : 0;
		int xOffset = WindowMetrics.previewLeft;
		
		if (totalPages > 0) {
			xOffset += WindowMetrics.buttonSize;
			EBeanUtilities.added(prevPageButton, this, xOffset, height - WindowMetrics.buttonInset, LayoutMetrics.navIconSize, LayoutMetrics.navIconSize);
			xOffset += LayoutMetrics.navIconSize;
			EBeanUtilities.added(pageNumberField, this, xOffset, height - WindowMetrics.toolbarOffset, WindowMetrics.pageFieldWidth, WindowMetrics.buttonInset);
			
			xOffset += WindowMetrics.pageFieldWidth;
			EBeanUtilities.added(nextPageButton, this, xOffset, height - WindowMetrics.buttonInset, WindowMetrics.navButtonWidth, LayoutMetrics.navIconSize);
			xOffset += WindowMetrics.navButtonWidth;
			EBeanUtilities.added(lastPageButton, this, xOffset, height - WindowMetrics.buttonInset, LayoutMetrics.navIconSize, LayoutMetrics.navIconSize);
			
			EBeanUtilities.added(zoomOutButton, this, WindowMetrics.panelWidth - WindowMetrics.buttonInset - LayoutMetrics.largeIconSize - WindowMetrics.spacing * 2, height - WindowMetrics.buttonSize - 2, LayoutMetrics.iconSize, LayoutMetrics.iconSize);
			EBeanUtilities.added(fitButton, this, WindowMetrics.panelWidth - WindowMetrics.buttonInset, height - WindowMetrics.buttonSize, LayoutMetrics.largeIconSize, LayoutMetrics.largeIconSize);
		}
	}

	@Override
	protected void addListeners(){
		super.addListeners();
		backButton.addActionListener(this);
		backButton.addMouseListener(this);
		backButton.addFocusListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		if (source == menuItem || source == backButton) {
			if (UIConstants.OS == 0) {
				if (hasPrinter) {
					deleteIconFiles(printerNames[2]);
				}
			}
			((PrintPropertyHost) parentComponent).close();
		}
		else {
			super.actionPerformed(e);
		}
	}

	@Override
	public void releaseResources() {
		backButton.removeActionListener(this);
		super.releaseResources();
	}
}
