/*
 * Switches the application between its normal window and a borderless full-screen window, in one
 * of two modes. In FULLSCREEN_OFFICE mode the main control holds the full-screen state. In
 * FULLSCREEN_FRAME mode a local flag holds it. The constructor wires a full-screen action and a
 * cancel action into either a command bar or the ribbon view tab, and registers an Escape key
 * listener. Entering full screen saves the old frame, its bounds, the panel's parent, the visible
 * toolbars and the window-tab state, then moves the main panel into a screen-sized undecorated
 * JFrame. Leaving full screen moves the panel back and restores that saved state, so a restore is
 * only meaningful after an entry.
 */
package vba.office;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import vba.office.ribbon.RibbonControl;
import vba.office.ribbon.RibbonTab;

@SuppressWarnings("serial")
public class FullScreen implements KeyListener{
    AbstractApplication iapp;
    /**
     * Holds FULLSCREEN_OFFICE or FULLSCREEN_FRAME. It decides whether isFullScreen asks the main
     * control or reads the local fullScreen flag.
     */
    private int fullScreenType;
    public static final int FULLSCREEN_OFFICE=0;
    public static final int FULLSCREEN_FRAME=1;
    public final String FULL_SCREEN="全屏显示";//全屏
    public final String FULLSCREEN_TAB="全屏";
    public final String CLOSE_FULL_SCREEN="关闭全屏显示";//取消全屏
    public final String VIEW_TAB="视图";
    public final String FULLSCREEN_CONTROL="全屏";
    public final String CANCEL_SCREEN_CONTROL="取消全屏";
    private boolean isRibbon=false;
    /**
     * Set at the end of every setFullScreenVisible call, but isFullScreen only reads it in
     * FULLSCREEN_FRAME mode.
     */
    boolean fullScreen=false;
    /**
     * oldFrame, oldRec and oldContainer are captured on entry. The exit path reads them only when
     * oldFrame is non-null.
     */
    private Frame oldFrame;
    private Rectangle oldRec;
    private Container oldContainer;
    private boolean showTaskPanel;
    private boolean showWindowTab;
    private JFrame newFrame;
    /**
     * Indices of the toolbars hidden on entry, which are shown again on exit. The list is cleared
     * at the start of each entry, not on exit.
     */
    private Vector visibleBars=new Vector();
    /**
     * Toolbar indices the hiding loop skips, so these keep their current visibility.
     */
    private int[] otherToolbarIDs={8, 21, 22, 32, 33, 34, 44, 58, 59};
    FullScreenAction fullScreenAction;
    FullScreenAction cancelScreenAction;
    /**
     * Records whether the full-screen command bar was already visible before entry. When true, its
     * visibility is left alone on both entry and exit.
     */
    private boolean fullScreenBar=false;
    public FullScreen(AbstractApplication iapp,int fullScreenType){
	this.iapp=iapp;
	this.fullScreenType=fullScreenType;
	// Runs immediately, so iapp must already supply its command bars or ribbon view and its main
	// control.
	initFullScreenBar();
    }
    
    public int getType(){
	return fullScreenType;
	
    }
    
    protected void initFullScreenBar(){

	iapp.writeLog("FullScreen::FullScreenAction::initFullScreenBar()"
		      +"::isActionEnabledWithVendorID(84)="+
		      iapp.isActionEnabledWithYozoID(84));
	// With action 84 enabled the method returns early. No actions are built and no key listener is
	// added, so fullScreenAction stays null.
	if(iapp.isActionEnabledWithYozoID(84)){
	    return;
	}
	//新建并设置“全屏”工具栏
	if(fullScreenAction==null){
	    // Both actions are created together, so cancelScreenAction is non-null whenever
	    // fullScreenAction is.
	    fullScreenAction=new FullScreenAction(this,true);
	    cancelScreenAction=new FullScreenAction(this,false);
	}
	
	// View type 1 uses classic command bars. Every other view type uses the ribbon.
	if(iapp.getViewType()==1){
	    // Builds a hidden bar with a full-screen control and a cancel control. The cancel control
	    // starts disabled until full screen is entered.
	    CommandBar fullScreenCommandBar=iapp.getCommandBars().add(FULL_SCREEN,0,true,false);
	    CommandBarControl fullScreenControl=fullScreenCommandBar.getControls().add(1,1,null,null,null);
	    int fullScreen_id=Utilities.translateID(254);
	    fullScreenControl.setCaption(this.FULL_SCREEN);
	    fullScreenControl.setAction(fullScreen_id,fullScreenAction);
	    fullScreenAction.setObject(fullScreenControl);
	    CommandBarControl cancelScreenControl=fullScreenCommandBar.getControls().add(1,1,null,null,null);
	    cancelScreenControl.setCaption(CLOSE_FULL_SCREEN);
	    int closeFull=Utilities.translateID(253);
	    cancelScreenControl.setAction(closeFull,cancelScreenAction);
	    cancelScreenAction.setObject(cancelScreenControl);
	    cancelScreenAction.setEnabled(false);
	    fullScreenCommandBar.setVisible(false);
	    //在“视图”工具栏中查找“全屏”菜单项,并设置action
	    CommandBar viewCommandBar=iapp.getCommandBars().getItem("view");
	    if(viewCommandBar!=null){
		CommandBarControl fullScreenViewControl=
		    viewCommandBar.getControls().getControlByYozoID(102);
		if(fullScreenViewControl!=null){
		    // The existing view-menu item gets only the command id, not the action object.
		    fullScreenViewControl.setAction(fullScreen_id);
		}
	    }
	}
	else{
	    CommandBars bars=iapp.getCommandBars();
	    int fullScreen_id=Utilities.translateID(254);
	    RibbonTab viewTab=iapp.getRibbonView().getTabs().getTab(VIEW_TAB);
	    if(viewTab!=null){
		RibbonControl fullScreenControl=viewTab.findControl(FULLSCREEN_CONTROL);
		fullScreenAction.setObject(fullScreenControl);
		if(fullScreenControl!=null){
		    fullScreenControl.setSize(1);
		    fullScreenControl.setAction(fullScreen_id,fullScreenAction);
		}
	    
		int closeScreen_id=Utilities.translateID(253);
		RibbonControl cancelScreenControl=viewTab.findControl(CANCEL_SCREEN_CONTROL);
		// When the view tab has no cancel control, one is inserted after index 0 of the named
		// group.
		if(cancelScreenControl==null){
		    cancelScreenControl=viewTab.getGroups().getGroup("显示比例").getControls().addControlAfterByIndex
			(0,bars.getMenuID(),0,CANCEL_SCREEN_CONTROL);
		}
		cancelScreenControl.setIcon(5134);
		cancelScreenControl.setSize(1);
		cancelScreenControl.setAction(closeScreen_id,cancelScreenAction);
		cancelScreenAction.setObject(cancelScreenControl);
		cancelScreenAction.setEnabled(false);
	    }
	}
	
	// Lets Escape on the input component leave full screen, through keyPressed.
	iapp.getMainControl().inputComponent.addKeyListener(this);
    }
    
    public void initRibbonTab(){
    }
    
    /**
     * 切换全屏显示状态
     * @param full boolean
     */
    public void setFullScreenVisible(boolean full){
	iapp.writeLog("FullScreen::setFullScreenVisible("+full+")");
	iapp.writeLog("FullScreen::setFullScreenVisible()"
		      +"::isActionEnable(84)="+
		      iapp.isActionEnabledWithYozoID(84));
	// A repeated request to enter is ignored, but a request to exit always runs the restore steps.
	if(full==true&&isFullScreen()){
	    return;
	}
	if(full==true){
	    // Captured before the window tab is hidden further down, so the exit path can restore it.
	    showWindowTab=iapp.isWindowTabVisible();
	}
	// With action 84 enabled in office mode, the main control handles the switch itself and no
	// frame swap takes place.
	if(iapp.isActionEnabledWithYozoID(84)&&fullScreenType==FULLSCREEN_OFFICE){
	    iapp.getMainControl().setFullScreenMode(full?1:0);
	}
	else{
	    if(fullScreenType==FULLSCREEN_OFFICE){
		iapp.getMainControl().a3(full);
	    }
	    if(!full){
		//恢复原来的窗口
		if(newFrame!=null){
		    newFrame.getContentPane().remove(iapp.getMainControl().mainPanel);
		    newFrame.setVisible(false);
		}
		// oldFrame is null if full screen was never entered, and then the window swap is skipped.
		if(oldFrame!=null){
		    iapp.setMainframe(oldFrame);
		    oldContainer.add(iapp.getMainControl().mainPanel);
		    iapp.setMainFrameStatus(0);
		    oldFrame.setLocation(oldRec.x,oldRec.y);
		    oldFrame.setSize(oldRec.width,oldRec.height);
		    oldFrame.setVisible(true);
		    oldFrame.toFront();
		    boolean result=oldFrame.requestFocusInWindow();
		    iapp.writeLog("FullScreen::oldFrame.requestFocusInWindow is "+result);		    
		}
		//恢复任务面板
		iapp.setTaskPanelVisible(-1,showTaskPanel,false);
		if(!full){
		    //恢复窗口标签
		    iapp.setWindowTabVisible(showWindowTab);
		}
		for(int i=0;i<visibleBars.size();i++){
		    iapp.setToolbarVisible(((Integer)visibleBars.get(i)).intValue(),true);
		}
		
	    }
	    else{
		if(iapp.getViewType()==1){
		    // If the full-screen bar is missing, it is rebuilt through initFullScreenBar.
		    CommandBar fullCommandBar=iapp.getCommandBars().getItem(FULL_SCREEN);
		    if(fullCommandBar!=null){
			fullScreenBar=fullCommandBar.isVisible();
		    }
		    else{
			initFullScreenBar();
		    }
		    if(fullScreenType==FULLSCREEN_OFFICE){
			Vector un_show=new Vector();
			for(int i=0;i<otherToolbarIDs.length;i++){
			    un_show.add(new Integer(otherToolbarIDs[i]));
			}
			visibleBars.clear();
			// For example, a visible toolbar 5 is recorded and hidden, while toolbar 8 is skipped
			// because it is in otherToolbarIDs.
			for(int i=0;i<58;i++){
			    if(!un_show.contains(i)){
				if(iapp.isToolbarVisible(i)){
				    visibleBars.add(new Integer(i));
				    iapp.setToolbarVisible(i,false);
				}
			    }
			}
		    }
		}else{
		    isRibbon=true;
		}
		// The bounds and the parent are read before the panel is removed, because getParent
		// returns null once the panel is detached.
		oldFrame=iapp.getMainFrame();
		oldRec=oldFrame.getBounds();
		oldContainer=iapp.getMainControl().mainPanel.getParent();
		oldContainer.remove(iapp.getMainControl().mainPanel);
		// setUndecorated must run before the frame first becomes displayable, so it is done only
		// when the frame is created.
		if(newFrame==null){
		    newFrame=new JFrame();
		    newFrame.setUndecorated(true);
		    newFrame.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		}
		
		newFrame.setLocation(0,0);
		newFrame.setSize(Toolkit.getDefaultToolkit().getScreenSize());
		// The new frame is registered as the main frame before the panel is added and the frame is
		// shown.
		iapp.setMainframe(newFrame);
		
		newFrame.getContentPane().add(iapp.getMainControl().mainPanel);
		//FullScreen时隐藏任务面板
		if(fullScreenType==FULLSCREEN_OFFICE){
		    // Flag 63 is set while the task pane shows a page (NavigationPanel.showLeft).
		    showTaskPanel=iapp.getMainControl().flagSet.isSet(63);
		    if(showTaskPanel){
			iapp.setTaskPanelVisible(-1,false,false);
			showTaskPanel=false;
		    }
		}
		//FullScreen时隐藏窗口标签
		iapp.setWindowTabVisible(false);
		newFrame.setVisible(true);
		newFrame.toFront();
		boolean result=newFrame.requestFocusInWindow();
		iapp.writeLog("FullScreen::newFrame.requestFocusInWindow is "+result);
		if(isRibbon){
		    //在新线程中更新Ribbon控件状态
		    Thread thread=new Thread(new FullScreenSetupTask(this));
		    thread.start();
		}
	    }
	    // Recomputed from the view type so that both the entry and exit paths take the ribbon
	    // steps below.
	    isRibbon=iapp.getViewType()==1?false:true;
	    //1、设置全屏action的可用状态及全屏工具栏的可见性
	    if(fullScreenAction!=null){
		fullScreenAction.setEnabled(!full);
		cancelScreenAction.setEnabled(full);
	    }
	    CommandBar fullCommandBar=iapp.getCommandBars().getItem(FULL_SCREEN);	    
	    if(fullCommandBar!=null){
		// The bar follows the full-screen state only if it was hidden before entry.
		if(!fullScreenBar){
		    fullCommandBar.setVisible(full);
		}
	    }
	    
	    CommandBar fullScreenBar=iapp.getCommandBars().getItem(FULLSCREEN_TAB);	    
	    if(fullScreenBar!=null){
		fullScreenBar.setVisible(false);		
	    }	    
	    //2、设置全屏标签的可见性
	    if(isRibbon){
		if(getType()==FULLSCREEN_FRAME){
		    initRibbonTab();
		}
		RibbonTab fullScreenTab=iapp.getRibbonView().getTabs().getTab(FULLSCREEN_TAB);
		if(fullScreenTab!=null){
		    fullScreenTab.setVisible(full);
		}
		//3、全屏功能按钮是否可用
		RibbonControl fileCtrl=iapp.getRibbonView().getFileMenu().findControl(19);
		if(fileCtrl!=null){
		    fileCtrl.setEnabled(!full);
		}
		//4、取消视图标签中“全屏”控件的选中状态
		RibbonTab viewTab=iapp.getRibbonView().getTabs().getTab(VIEW_TAB);
		if(viewTab!=null){
		    RibbonControl vctrl=viewTab.findControl(FULLSCREEN_CONTROL);
		    if(vctrl!=null){
			// The view-tab full-screen control is deselected on both entry and exit.
			vctrl.setSelected(false);
		    }
		}
	    }
	}
	this.fullScreen=full;
	// The focus task is queued on the event thread, so it runs after this call returns and sees
	// the updated flag.
	SwingUtilities.invokeLater(new FullScreenFocusTask(this,full));
    }
    
    public boolean isFullScreen(){
	if(this.fullScreenType==FullScreen.FULLSCREEN_OFFICE){
	    return iapp.getMainControl().isFullScreen();
	}else if(fullScreenType==FULLSCREEN_FRAME){
	    return fullScreen;
	}
	// Any type other than the two constants reports false.
	return false;
    }
    
    public void dispose(){
	// Leaves full screen first so the panel returns to its old container before newFrame is
	// disposed.
	if(isFullScreen()){
	    setFullScreenVisible(false);
	}
	if(this.newFrame!=null){
	    newFrame.dispose();
	    newFrame=null;
	}
    }
    
    public Frame getFrame(){
	if(isFullScreen()){
	    if(this.fullScreenType==FullScreen.FULLSCREEN_OFFICE){
		// In office full screen this falls back to the main control's frame when newFrame is null.
		// Otherwise it returns newFrame, which is null before the first entry.
		return newFrame==null?iapp.getMainControl().getFrame():newFrame;
	    }else if(fullScreenType==FULLSCREEN_FRAME){
		return newFrame;
	    }
	}
	return newFrame;
    }
    
    /* 
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent e) {
	
    }
    
    /* 
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent e) {
	// Only Escape is handled. The other key callbacks do nothing.
	if(e.getKeyCode()==KeyEvent.VK_ESCAPE){
	    setFullScreenVisible(false);
	}
    }
    
    /* 
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent e) {
	
    }
}
