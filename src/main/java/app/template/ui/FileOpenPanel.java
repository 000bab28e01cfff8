/*
 * Shows a title label above one of two child panels: a FileTreePanel when openMode is true, a
 * SourcePanel otherwise. buildChildren creates and adds the label and both panels. Each doLayout
 * then sets the label text, removes whichever child does not match the mode, and stretches the
 * other across the panel below the label. A removed child comes back only if setup or
 * buildChildren runs again. release disposes both children and clears the references.
 */
package app.template.ui;

import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import app.docprops.SourcePanel;
import app.template.filebrowser.FontNameChecker;

import emo.system.AppContext2;

/**
 * 打开/另存为面板，打开时展示FileTreePanel，另存为时展示SourcePanel
 */

public class FileOpenPanel extends EPanel{
	/** 框架当前应用程序上下文环境 */
	private AppContext2 context;

	/** 打开还是另存为 */
	private boolean openMode;

	/** 提示信息标签 */
	private ELabel buttonLabel;

	/** 打开模式下的文件面板 */
	private FileTreePanel fileTree;

	/** 另存为模式下的面板 */
	private SourcePanel templateTree;

	/**
	 * 构造方法
	 * @param context 框架应用程序上下文环境对象
	 * @param openMode 是打开还是另存为
	 */
	public FileOpenPanel(AppContext2 context, boolean openMode){
		this.context = context;
		this.openMode = openMode;

		setup();
		setOpaque(true);
		setBackground(Theme.background);
	}

	/**
	 * 对当前模式下所有的组件进行初始化
	 */
	public void setup(){
		buildChildren();
	}

	/**
	 * 构建子组件
	 */
	public void buildChildren(){
		// The null checks let buildChildren run again without making new components; it re-adds
		// the existing ones instead.
		if(buttonLabel == null){
		    buttonLabel = new ELabel("打开");
			buttonLabel.setFont(FontNameChecker.titleFont);
		}
		add(buttonLabel);

		if(fileTree == null){
			fileTree = new FileTreePanel(context);
		}

		if(templateTree == null){
			templateTree = new SourcePanel(context);
		}
		// Both children are added whatever the mode; doLayout removes the one that does not fit
		// the current mode.
		add(fileTree);
		add(templateTree);
	}

	public void doLayout(){
		super.doLayout();

		if(openMode){
			buttonLabel.setText("打开");
		}else{
			buttonLabel.setText("另存为");
		}
		buttonLabel.setBounds(Theme.leftMargin, UIConstants.DPIAdjust(10), getWidth() - Theme.leftMargin, UIConstants.DPIAdjust(30));

		int width = getWidth();
		int height = getHeight();
		// The child starts 50 DPI-adjusted pixels down, below the label strip (top 10, height 30).
		// It is 2 DPI-adjusted pixels narrower than the panel.
		int gap = UIConstants.DPIAdjust(50);
		
		int gap_horizontal = UIConstants.DPIAdjust(2);
		if(openMode){
			if(templateTree != null){
				remove(templateTree);
			}
			fileTree.setBounds(0, gap, width - gap_horizontal, height - gap);
			fileTree.updateUI();
		}else{
			if(fileTree != null){
				remove(fileTree);
			}
			templateTree.setBounds(0, gap, width - gap_horizontal, height - gap);
			templateTree.updateUI();
		}
	}

	/**
	 * Only stores the flag. The label text and visible child change at the next doLayout.
	 */
	public void setOpenMode(boolean openMode){
		this.openMode = openMode;
	}

	public void setTreeEnabled(boolean isEnabled){
		fileTree.setTreeEnabled(isEnabled);
	}

	public void release(){
		if(fileTree != null){
			fileTree.release();
			fileTree = null;
		}

		if(templateTree != null){
			templateTree.dispose();
			templateTree = null;
		}
	}
	
	public void refreshTree(){
		if(fileTree != null){
			fileTree.refresh();
		}
	}
}
