/*
 * Navigation column with start, new, new official document and open toggle buttons, created once
 * by the constructor. All four join one EButtonGroup that reports to this panel. The official
 * button joins only when docLevel is 1 and FileTypes.supportsOfficialDoc allows it, making group
 * indices 0 start, 1 new, 2 open, 3 official, which match ContentPanel.showView. layoutButtons
 * stacks the buttons vertically; selected forwards a changed index to the content panel.
 */
package g.a6.i.start;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EPanel;
import emo.ebeans.EToggleButton;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.template.ui.FileTypes;
import app.template.ui.Theme;
import app.template.ui.ThemeToggleButton;

import java.awt.Color;

public class ToolbarPanel extends EPanel implements EButtonGroupListener {

	public int offsetX;
	int offsetY;
	int itemWidth;
	int itemHeight; 
	int gapX;
	int gapY;
	int rowCount;
	public String label;
	public int mode;
	public Color highlightColor;
	public Color borderColor;
	public boolean highlighted;
	public boolean disabled;
	public  String separator = "/";
	private AppContext2 frame;
	private StartPanel startPanel;
	private EToggleButton startButton; // 开始面板按钮
	private EToggleButton newButton; // 新建面板按钮
	private EToggleButton openButton; // 打开面板按钮
	private EToggleButton newOfficialButton; // 新建公文按钮
	private EButtonGroup buttonGroup;
	/**
	 * Starts at 0, matching the group's initial selection, so choosing start first triggers no
	 * view change.
	 */
	private int lastSelected;

	public ToolbarPanel(AppContext2 frame, StartPanel startPanel) {
		this.frame = frame;
		this.startPanel = startPanel;
		setOpaque(false);
		createButtons();
	}
	

    private void createButtons() {
    		// 开始按钮
    		if(startButton == null) {
                // Under UIConstants.OS 1 the three main buttons get a scaled 16 font; the official
                // button never does.
                startButton = new ThemeToggleButton("开始", ImageLoader.getIcon(8206), true, 1, frame);
                if (UIConstants.OS == 1) {
                	startButton.setFont(FileTypes.scaledFont(16, 0));
                }
    		}
    		this.add(startButton);
    		// 新建按钮
    		if (newButton == null) {
                newButton = new ThemeToggleButton("新建", ImageLoader.getIcon(8207), false, 1, frame);
                if (UIConstants.OS == 1) {
                	newButton.setFont(FileTypes.scaledFont(16, 0));
                }
            }
    		this.add(newButton);
    		// 新建公文
    		if (newOfficialButton == null) {
                newOfficialButton = new ThemeToggleButton("新建公文", ImageLoader.getIcon(8207), false, 1, frame);
            }
    		// The official button is always added to the panel, but outside the supported case it
    		// is never given bounds and keeps its default empty size.
    		this.add(newOfficialButton);
    		// 打开按钮
    		if (openButton == null) {
                openButton = new ThemeToggleButton("打开", ImageLoader.getIcon(8208), false, 1, frame);
                if (UIConstants.OS == 1) {
                	openButton.setFont(FileTypes.scaledFont(16, 0));
                }
            }
    		this.add(openButton);
    		// 导航列表按钮组
    		if (buttonGroup == null) {
                buttonGroup = new EButtonGroup();
                buttonGroup.setMode(3);
                buttonGroup.addEButtonGroupListener(this);
                buttonGroup.setSelectIndex(0);
                buttonGroup.add(startButton);
                buttonGroup.add(newButton);
                buttonGroup.add(openButton);
                // 文字组件且支持公文时才加入新建公文按钮
                if((frame.getDocLevel() == 1) && FileTypes.supportsOfficialDoc(frame)) {
                		buttonGroup.add(newOfficialButton);
                }
            }
    }
    
    @Override
    public void doLayout() {
        super.doLayout();
        layoutButtons(getWidth(), getHeight());
    }

    public void layoutButtons(int w, int h) {
    		// Buttons start 1 + 30 DPI from the top at x 1 ("top" is used as the x offset), each
    		// one item height below the last. With scale 1 and height 40: start 31, new 71,
    		// official 111, open 151, or open at 111 without the official button.
    		int start = 1 + UIConstants.DPIAdjust(30);
    		int top = 1;
    		startButton.setBounds(top, start, w - top, Theme.navigationItemHeight);
    		start += Theme.navigationItemHeight;
    		newButton.setBounds(top, start, w - top, Theme.navigationItemHeight);
    		start += Theme.navigationItemHeight;
    		// 文字组件且支持公文时显示新建公文按钮
    		if((frame.getDocLevel() == 1)  && FileTypes.supportsOfficialDoc(frame)) { 
    			newOfficialButton.setBounds(top, start, w - top, Theme.navigationItemHeight);
    			start += Theme.navigationItemHeight;
    		}
    		openButton.setBounds(top, start, w - top, Theme.navigationItemHeight);
    }
    
	@Override
	public void selected(EButtonGroup grp, int i) {
		// Events from other groups are ignored, and re-selecting the current index does nothing.
		if(grp.equals(buttonGroup)) {
            int select = grp.getSelectIndex();
            if(lastSelected != select) {
                showView(select);
                lastSelected = select;
            }
        }
		
	}
	/**
	 * 0 - 开始
	 * 1 - 新建 
	 * 2 - 打开
	 * 3 - 新建公文
	 * @param index
	 */
	public void showView(int index) {
		// The content panel is emptied before it is asked to show the index; indexes outside 0 to
		// 3 leave it empty.
		this.startPanel.getContentPanel().removeAll();
		this.startPanel.getContentPanel().clearReference();
        switch (index) {
           case 0:
        	   		this.startPanel.getContentPanel().showView(index);
        	   		break;
           case 1:
        	   		this.startPanel.getContentPanel().showView(index);
        	   		break;
    	   	case 2:
        	   		this.startPanel.getContentPanel().showView(index);
        	   		break;
    	  	case 3:
                   this.startPanel.getContentPanel().showView(index);
                   break;
        	default:
        		break;
           }
        this.startPanel.getContentPanel().updateUI();
	}
	
	
	/**
	 * StartPanel.releaseViews calls this just before discarding the toolbar.
	 */
	public void clearButtons(){
		this.startButton = null;
		this.newButton = null;
		this.openButton = null;
	}
	
}
