/*
 * Asks which editor should open a file: it shows the file's base name, three type toggles in one
 * EButtonGroup, an Open button and a close item. The constructor builds the UI, sizes the dialog
 * through init and shows it. selected keeps selectedIndex in step with the group, and
 * actionPerformed turns the choice into the static lastResult before closing. Callers read
 * lastResult after the dialog closes; it is shared by every instance and reset to closeCode each
 * time a dialog is built.
 */
package app.filebrowser;

import app.cloud.account.DraggableDialog;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.border.LineBorder;

public class OpenFileDialog extends DraggableDialog implements ActionListener, EButtonGroupListener {
	/**
	 * closeCode is the same value the close item writes, so a dialog left without pressing Open
	 * reports it.
	 */
	public static int closeCode = -5;// 关闭时的返回值
	private int result;
	private int dialogWidth = UIConstants.DPIAdjust(300);
	private int dialogHeight = UIConstants.DPIAdjust(400);
	private AppContext2 appContext;
	private EPanel contentPanel;
	private EPanel typePanel;
	private ELabel hintLabel;
	private ELabel fileNameLabel;
	private EButton openButton;
	private TypeToggleButton wordTypeButton;
	private TypeToggleButton sheetTypeButton;
	private TypeToggleButton slideTypeButton;
	private EButtonGroup typeGroup;
	private int selectedIndex;
	private EMenuItem closeItem;
	private String fileName;
	/**
	 * lastResult is static, so the most recently closed dialog's outcome overwrites any earlier
	 * one.
	 */
	public static int lastResult = closeCode;

	public OpenFileDialog(final AppContext2 appContext, boolean modal, String fileName) {
		super(appContext.getMainFrame(), modal);
		this.appContext = appContext;
		this.fileName = fileName;
		buildUi();
		result = init(result, dialogWidth, dialogHeight, false);
		show();
	}

	private void buildUi() {
		// The reset ensures a dialog closed without any choice reports closeCode rather than an
		// earlier dialog's result.
		lastResult = closeCode;
		contentPanel = new EPanel();
		contentPanel.setOpaque(true);
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(new LineBorder(Color.lightGray));//画边框线
		// The content panel is one DPI-scaled unit smaller than the dialog in each direction so
		// its line border stays visible.
		EBeanUtilities.added(contentPanel, panel, 0, 0, dialogWidth - UIConstants.DPIAdjust(1), dialogHeight - UIConstants.DPIAdjust(1));

		int leftX = UIConstants.DPIAdjust(20);
		int topY = UIConstants.DPIAdjust(25);
		int heightP = UIConstants.DPIAdjust(30);
		int typePWidth = UIConstants.DPIAdjust(250);
		int typePHeight = UIConstants.DPIAdjust(230);

		hintLabel = new ELabel("请选择打开文件的方式");
		hintLabel.setFont(AppStyles.titleFont);
		hintLabel.setForeground(UIConstants.C2019_BUTTON_D_ROLLOVER);
		EBeanUtilities.added(hintLabel, contentPanel, leftX, topY, UIConstants.DPIAdjust(200), heightP);

		// 关闭按钮
		closeItem = EMenuItem.create(null, ImageLoader.getIcon(53),
				"关闭", 0, 32768, 1073758208);
		closeItem.addActionListener(this);
		EBeanUtilities.added(closeItem, contentPanel, dialogWidth - UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(20));

		int index;
		if (fileName != null) {
			// Only the part after the last '/' or platform separator is kept; "docs/a/report.doc"
			// gives "report.doc". With neither present the index is -1 and the whole name remains.
			// A null name becomes "".
			index = Math.max(fileName.lastIndexOf("/"), fileName.lastIndexOf(File.separator));
			fileName = fileName.substring(index + 1, fileName.length());
		} else {
			fileName = "";
		}
		
		fileNameLabel = new ELabel(fileName);
		fileNameLabel.setFont(AppStyles.labelFont);
		EBeanUtilities.added(fileNameLabel, contentPanel, leftX, UIConstants.DPIAdjust(60), UIConstants.DPIAdjust(200), heightP);

		typePanel = new EPanel();
		typePanel.setOpaque(true);
		typePanel.setBackground(Color.white);
		typePanel.setBorder(new LineBorder(Color.lightGray));//画边框线
		EBeanUtilities.added(typePanel, contentPanel, leftX, UIConstants.DPIAdjust(100), typePWidth, typePHeight);

		openButton = new EButton("打开");
		openButton.addActionListener(this);
		setButton(openButton, null);
		openButton.setFont(AppStyles.labelFont);
		EBeanUtilities.added(openButton, contentPanel, UIConstants.DPIAdjust(200), UIConstants.DPIAdjust(350), UIConstants.DPIAdjust(80), heightP);

		wordTypeButton = new TypeToggleButton(this, "文字处理", ImageLoader.getIcon(4503), true);
		sheetTypeButton = new TypeToggleButton(this, "电子表格", ImageLoader.getIcon(4502), false);
		slideTypeButton = new TypeToggleButton(this, "简报制作", ImageLoader.getIcon(4504), false);
		// buildUi runs once from the constructor, so the group is created here and the listener
		// and all three buttons are registered exactly once.
		if (typeGroup == null) {
			typeGroup = new EButtonGroup();
			typeGroup.addEButtonGroupListener(this);
			typeGroup.add(wordTypeButton);
			typeGroup.add(sheetTypeButton);
			typeGroup.add(slideTypeButton);
		}
		selectedIndex = 0;
		typeGroup.setSelectIndex(selectedIndex);
		int minusSize = UIConstants.DPIAdjust(1);
		// The toggles are stacked 50 DPI-scaled units apart starting at y 2, each one unit shorter
		// than the pitch and inset one unit from each side of the type panel.
		EBeanUtilities.added(wordTypeButton, typePanel, UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(2), typePWidth - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(50) - minusSize);
		EBeanUtilities.added(sheetTypeButton, typePanel, UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(50) + UIConstants.DPIAdjust(2), typePWidth - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(50) - minusSize);
		EBeanUtilities.added(slideTypeButton, typePanel, UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(100) + UIConstants.DPIAdjust(2), typePWidth - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(50) - minusSize);
	}

	@Override
	public void selected(EButtonGroup source, int index) {
		if (source.equals(typeGroup)) {
			selectedIndex = typeGroup.getSelectIndex();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(openButton)) {
			// The mapping is not positional: index 0 gives 1, index 1 gives 0 and index 2 gives 2.
			// Any other index leaves lastResult at closeCode.
			if (selectedIndex == 0) {
				lastResult = 1;
			} else if (selectedIndex == 1) {
				lastResult = 0;
			} else if (selectedIndex == 2) {
				lastResult = 2;
			}
			close();
		} else if (e.getSource().equals(closeItem)) {
			lastResult = -5;
			close();
		}
	}

	@Override
	public void close() {
		super.close();
		
	}

}
