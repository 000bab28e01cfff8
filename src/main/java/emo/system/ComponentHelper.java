/*
 * Bridges the shared UI toolkit's numeric callbacks to one application context (`owner`).
 * `checkObject` is a large request switch. The low bits of a code pick the request, and the high
 * 16 bits carry an extra argument. `checkState` reports the busy and editing state that many of
 * those requests consult first. `processAccelerator` passes a key through a fixed chain of
 * handlers: escape, equation navigation, the menu resource, plugin tables, then system tables.
 * `checkFrameKey` handles window keys, and a keyboard move or resize ends through
 * `actionPerformed`. The helper keeps its editing object, the `dialogState` bits and two
 * accelerator caches that are loaded lazily.
 */
package emo.system;

import app.business.logic.BusinessLayer;
import app.color.chooser.ColorChooser;
import app.color.picker.ColorTable;
import app.doc.util.ButtonMenuAction;
import app.shape.menu.FormatCommandHandler;
import app.slide.view.SlideEditorPanel;
import game.commonkit.Color4LibUtil;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EDialog;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EPopupMenu;
import emo.ebeans.EShortcut;
import emo.ebeans.ETextField;
import emo.ebeans.ETree;
import emo.ebeans.UIConstants;
import emo.ebeans.data.AcceleratorManager;
import emo.ebeans.data.EToolBar;
import emo.ebeans.data.PluginUtility;
import emo.enative.EClient;
import emo.enative.EMenus;
import emo.enative.Shell;
import emo.enative.ShellApp;
import emo.equ.navigation.EquNavigation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.DesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/**
 * Extends EShortcut, so window keys, mouse presses, accelerators and object requests from the
 * toolkit arrive here as overridden callbacks. It also acts as the listener for the drag menu it
 * creates.
 */
public final class ComponentHelper extends EShortcut implements ActionListener {
    /**
     * Component being edited inline, set through `setEditingObject`. Wherever it is used it is
     * cast to ETree, so only an ETree may be stored here.
     */
    Object editingObject;
    /**
     * Both caches hold `this` as a "not loaded yet" marker, or null when lookup is off. On first
     * use `processAccelerator` replaces the marker with the loaded table, and it keeps a null
     * result too, so a failed lookup is not repeated.
     */
    private Object systemAccelerators,pluginAccelerators;
    AppContext2 owner;
    /**
     * When an earlier instance is still registered as the owner's helper, `removeAll` clears it
     * before the main frame is registered again.
     */
    protected ComponentHelper(AppContext2 owner, JDesktopPane desktop) {
        super(desktop);
        this.owner = owner;
        if (instance!=null && instance==owner.componentHelper){
            removeAll();
        }
        registerFrame(owner.getMainFrame());
        // Accelerator lookup is turned on only when bit 0x10 of the system configuration is set.
        // Otherwise both caches stay null and `processAccelerator` skips the plugin and system
        // tables.
        if((UIConstants.systemConfig & 0x10)!=0) {
        	systemAccelerators = pluginAccelerators = this;
        }
    }

	/**
	 * Handles a window key for the focused document window. It does nothing while a modal state, a
	 * shape context menu or a dialog-host condition (query 29) is active. Read-only windows (flag
	 * 17) ignore the close, restore, minimize, maximize and move keys.
	 */
	@Override
	protected void checkFrameKey(int id) {
		DocWindowManager manager = owner.windowManager;
    	ActionInfo window = manager.getFocusedWindow();
        if (window == null || manager.modalState != 0 ||  ShapeContextMenu.getCurrent()!=null){
            return;
        }
        if (window.dialogHost.query(29, null)!= null){
            return;
        }
        boolean readOnly = window.hasFlag(17);
        switch (id){
            //关闭文档
            case 599:
            // 599 and 627 close manager.activeWindow, which need not be the window returned by
            // getFocusedWindow (a modal window comes first there).
            case 627:
                // Closing is also refused while the owner is locked.
                if(!readOnly && !owner.locked) {
               		manager.tryCloseWindow(manager.activeWindow);
                }
                return;
            //还原窗口
            case 628:
                if (!readOnly) {
                   if (window.isIcon()) {
                       window.setIconified(false);
                   }
                   manager.syncLayout();
                }
                return;
            // Both this key and 885 run the startup-page check through request 10. Passing `this`
            // makes the second argument of `StartupPage.check` true, while 885 passes null and so
            // false.
            case 629:
            	checkObject(10, this);
                return;
            //最小化窗口
            case 632:
            	if (!readOnly) {
	            	window.setIconified(true);
            	}
            	return;
            //最大化状态恢复
            case 633:
            	// Pressing the key on a window that is already maximized restores the managed
            	// layout instead, so the key toggles.
            	if (!readOnly) {
	            	if (window.isMaximum()) {
	               	   manager.syncLayout();
	                } else {
	                	window.setMaximum(true);
	                }
            	}
            	return;
            case 885:
            	checkObject(10, null);
            	return;
            default:
	        	// Remaining ids are compared by their low byte only. For example, id 0x176 casts
	        	// to 0x76 = 118 and starts a move. A maximized window cannot be moved or resized
	        	// by keyboard.
	        	if (readOnly || window.isMaximum()) {
	        		return;
	        	}
	        	//移动或调整子窗口大小
                JComponent frame1 = (JComponent)window;
                // An iconified window is handled through its desktop icon.
                if(window.isIcon()){
                    frame1 = window.getDesktopIcon();
                }
                // Resizing (119) is allowed only when the frame is the window itself, not its
                // icon. Moving (118) works for both.
                if ((byte)id == 118 || ((byte)id == 119 && frame1 == window)) {
                	// Records the starting bounds and clears the direction. Type -1 marks a move
                	// and 1 marks a resize, so the inherited key-driven move code knows what to
                	// change.
                	x = frame1.getX();
                	frameY = frame1.getY();
                    width = frame1.getWidth();
                    height = frame1.getHeight();
                    DesktopManager m = desktop.getDesktopManager();
                    directionX = 0;
                    directionY = 0;
                    if ((byte)id == 118) {
                    	type = -1; // 移动窗口状态
                    	m.beginDraggingFrame(frame1);
                    } else {
                    	type = 1; // 调整大小窗口状态
                    	m.beginResizingFrame(frame1, 0);
                    }
                    if (frame1 == window){
                        // The glass pane blocks mouse input to the window's content during the
                        // keyboard move.
                        window.getGlassPane().setVisible(true);
                    }
                    // An invisible button menu on the drag layer takes the keyboard focus while
                    // the move runs. Its action event, with `this` as the listener, ends the move
                    // in `actionPerformed`.
                    EButtonMenu pop = new EButtonMenu(11789);
                    desktop.add(pop, JLayeredPane.DRAG_LAYER);
                    pop.setActionListener(this);
                    EMenuSelectionManager.selectMenu(pop);
                    this.pop = pop;
                    movingComponent = frame1;
	            }
        }
	}
	@Override
	public void actionPerformed(ActionEvent e) {
        // Only an event with id 0 ends the move. Clearing `pop` first means a second such event
        // finds it null and does not call `endMove` twice.
        if (e.getID() == 0 && pop!=null){
            pop = null;
            endMove(0);
        }
	}
	/**
	 * @return 编辑模式，特殊编辑模式下为 2，否则为 0
	 */
	public int getEditMode() {
        if(owner.specialEditMode){
        	return 2;
        }
        return 0;
	}
    /**
     * Starting an edit sets bit 0x40 and tells the main control that editing began. Clearing ends
     * editing only when that bit is set, so a repeated null call returns before touching the glass
     * pane. A second non-null call does notify the main control again.
     */
    void setEditingObject(Object object) {
        editingObject = object;
        if (object!=null) {//启动
            dialogState |= 0x40;
            owner.mainControl.setEditing(true, -1);
        } else if((dialogState & 0x40)!=0) {//结束
            dialogState &= ~0x40;
            owner.mainControl.setEditing(false, 1);
        } else return;
        
        if(owner.windowManager.activeWindow != null) {//同步界面上的占位遮罩
            owner.windowManager.activeWindow.getGlassPane().setVisible(object!=null);
        }
    }

    /**
     * Checks the flag bits in a fixed order and returns the code of the first condition that
     * holds, or 0 when none does. For example, flags 79 (0x4F) test, in turn: command 187 (gives
     * 3), the edit mode (2), a close listener (-1), a view query (-2) and the editing tree (-3).
     */
    @Override
    public int checkState(int flags) {
        if ((flags & 0x40) != 0 && owner.commands.getState(187) != 0) {
            return 3;
        }
        if ((flags & 4) != 0) {
            int mode = getEditMode();
            if (mode != 0) {
                return mode;
            }
        }
        if ((flags & 8) != 0 && owner.windowManager.closeListener != null) {
            return -1;
        }
        if ((flags & 1) != 0 && owner.appType == 0) {
            DocumentView view = owner.getActiveView();
            // Without flag 0x10 the view passes itself as the query argument. With the flag it
            // passes null.
            if (view != null && view.query(51, (flags & 0x10) != 0 ? null : view) != null) {
                return -2;
            }
        }
        // With flag 0x20, any editing object gives -3. Without it, `stopEditing(0)` is tried, and
        // -3 is returned only when that call returns true.
        if ((flags & 2) != 0 && editingObject != null
                && ((flags & 0x20) != 0 || ((ETree) editingObject).stopEditing(0))) {
            return -3;
        }
        return 0;
    }
    
    /**
     * 按请求类型执行相应操作或返回相关对象
	 */
    @Override
    public Object checkObject(int code, Object Object) {
    	DocumentView editor;
    	AppContext2 app;
        // The mask drops bits 0x800, 0x8000 and everything above bit 15 before the switch. Several
        // cases read `code >> 16` as an argument, and the default branch looks at the unmasked
        // code again.
        switch (code & 0x77ff) {
            case 0: return ControlSystem.mainProcess;
            case 1: return owner.toolBars.getBar(6);
            case 2: return owner.root;
            case 3: return owner.getMainFrame();   
            case 5:
            	editor = owner.getActiveView();
            	// While a slide editor shows its popup, no toolbar target is returned. An embedded
            	// context with a working floating editor sends the request on to that editor.
            	if(editor!=null && editor instanceof SlideEditorPanel && 
            			SlideEditorPanel.class.cast(editor).isPopupActive()) {
                	return null;
            	} else if(owner.embedded && owner.floatingEditor!=null && !owner.isEditorDisabled()) {
                    return owner.floatingEditor.request(16, 5, Object);
                } else return owner.toolBars;
            case 6: return owner.windowManager.closeListener;
            case 7:
            	break;
            case 8: 
            	// The command is dispatched only when the application is not modal, not busy by
            	// `checkState(79)`, and neither state flag 0x20000 nor mode flag 8 is set.
            	if ((owner.stateFlags & 0x20000)==0 && owner.windowManager.modalState==0 && checkState(79)==0
            			&& (owner.modeFlags & 8)==0) {
            		owner.commands.dispatch(73, 93);
                }
                return null;
            case 9: editor = owner.mainControl.getFocusedView(); return editor==null ? null : editor.query(4, null);
            case 10:
                if (owner.windowManager.modalState == 0 && ShapeContextMenu.getCurrent()==null) {
                	StartupPage.check(owner, Object!=null);
                }
                return null;
            case 13:
                EMenuSelectionManager.clearPath();
	            // When neither state bit 0x10000 nor 0x400 is set, dispatches (279, 359). When
	            // 0x400 is set, dispatches (280, 360). When only 0x10000 is set, nothing is
	            // dispatched.
	            if((owner.stateFlags & 0x10400)==0) {
	                owner.commands.dispatch(279, 359);
	            } else if((owner.stateFlags & 0x400) !=0){
	            	owner.commands.dispatch(280, 360);
	            }
	            return null;
            case 14: return owner.documentView;
            case 15:
            	// Activates the application only when the main frame is the active window and no
            	// dialog is open. A non-null result reports that this happened.
            	if(mainFrame == activeWindow && !isInDialog()) {
            		AppContext2.setAppActive(true);
            		return this;
            	} return null;
            case 16: AppContext2.setAppActive(false); return null;
            case 17: // 自定义按钮
            	app = AppContext2.findContext(Object);
                if (app.mainControl.getMode() != 2) {
                    app.actionRouter.route(-1, -17, Object);
                }
                // Returns `this` only when the request came from the context's default focus
                // component and a document window is active.
                if (Object == app.defaultFocus && app.windowManager.activeWindow != null){
	                return this;
                } else return null;
            case 18: 
            	if (Object == mainFrame && owner.windowManager.closeListener!=null && EMenuSelectionManager.checkMenuAndEditor(null, null) == false){
            		owner.windowManager.closeListener.actionPerformed(null);
            		return this;
	            } else return null;
            case 19: {
            	// Walks up to the first Frame ancestor. Any frame other than the main or secondary
            	// frame gives null. When there is no Frame ancestor the walk ends at null and the
            	// code falls through to request 13.
            	Component comp = (Component)Object;
            	while (comp != null) {
            		if (!(comp instanceof Frame)) {
            			comp = comp.getParent();
            			continue;
            		}
            		if (comp != mainFrame && comp != AppContext2.secondaryFrame) {
            			return null;
            		}
            		break;
            	}
            	checkObject(13, null);
            	return this;
            }
            case 20:
            	// Request 0 stands in for "main process exists". The payload must be a String or
            	// an Object array.
            	if (checkObject(0, null) != null && (Object instanceof String || Object instanceof Object[])) {
            		owner.mainControl.doSpecial(10, 279, -1, Object);
            	}
            	return null;
            case 21: return null;
            case 22:
            	owner.mainControl.reset(2097152);
            	return null;
			case 23: {
				ActionInfo target = owner.windowManager.getFocusedWindow();
                if(target!=null) {
                	target.activate(true);
                }
				return target;}
            case 24: {
            	app = AppContext2.findContext(Object);
            	// Any object other than the context's main document gets "ME/". Types above 3 ask
            	// the plugin for its prefix. Otherwise type 1 gives "WP/", 2 gives "PG/", and
            	// every other type gives "SS/".
            	if (Object != null && Object != app.mainDocument) {
            		return "ME/";
            	}
            	int docType = app.appType;
            	if (docType > 3) {
            		return ComponentFactory.getPluginProperty(null, docType, 5, null);
            	}
            	return docType==1 ? "WP/" : docType==2 ? "PG/" : "SS/";
            }
            case 25:
            	Object obj[] = (Object[])Object;
        	// A two-element array shows the short message. Any other length is read as four
        	// elements: owner, text, and two more strings.
        	if(obj.length==2) {
        		MessageBox.showMessage(obj[0], (String)obj[1]);
        	} else MessageBox.showMessage(obj[0], (String)obj[1], (String)obj[2], (String)obj[3]);
            	return null;
			case 26:
				return ColorChooser.showDialog(owner.appType, 
	    				(Component)((Object[])Object)[0], "颜色", (Color)((Object[])Object)[1]);
            case 27:
            	return owner.mainControl.controlThread;
            case 28:
            	// With argument bit 0x400 this runs command 35. Otherwise it falls through to the
            	// business-layer dispatch shared by codes 30 to 41.
            	if((code >> 16 & 0x400) != 0) {
            		owner.mainControl.executeCommand(35, Object);
            		return null;
            	}
            case 30:
            case 31:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
	        case 41:
        	    return BusinessLayer.dispatchAppKeyRequest(owner, code, Object);
            case 29:
            	// Argument bit 0x400 resets the window layout. Without it, the tool handler
            	// applies the request to the current layout info.
            	if((code >> 16 & 0x400) == 0) {
            		owner.getToolHandler().apply(owner, code, owner.windowManager.layoutInfo);
            	} else {
            		owner.windowManager.resetLayout();
            	}
            	return null;
            case 32: return owner.windowManager.modalWindow!=null ? owner.windowManager.modalWindow : owner.windowManager.activeWindow;
            case 33:
            case 34:
            	if (owner.windowManager.closeListener!=null && Object == mainFrame){
		            // Code 34 only reports that a close listener would handle the main frame and
		            // does not invoke it. Code 33 invokes it.
		            if (code==34){
	                    return this;
	                }
            		owner.windowManager.closeListener.actionPerformed(null);
	            	return this;
	            } else return null;
            case 42:
            	if(Object instanceof JInternalFrame)
                	((JInternalFrame)Object).getGlassPane().setVisible(false);
            	return null;
            case 43:
                // Restores focus, trying each in order: the input target (unless it is the action
                // router), ending an inline tree edit, the popup component, and finally activating
                // the focused window or, with none, focusing through request 47. Presses on a tree
                // or text field are left alone.
                if (owner.inputTarget != null){
	                if (owner.inputTarget != owner.actionRouter){
	                    owner.inputTarget.add(null, Object, 2);
	                }
	            } else if (editingObject != null){
                    ((ETree)editingObject).stopEditing(2);
                } else if (popupComp != null){
                    popupComp.add(null, mainFrame.getFocusOwner(), 1004);
                } else if(!(pressedComponent instanceof ETree)
                		&& !(pressedComponent instanceof ETextField)){
                    if (desktop.isShowing()){//界面渲染时
                	    ActionInfo w = owner.windowManager.getFocusedWindow();
                        if(w!=null) {//文档存在
                           	w.activate(true);
                        }else {
                        	checkObject(47, null);
                        }
                    }
	            }
                // A non-null payload also releases key 32 twice through the robot on OS type 0,
                // then resets the main control through request 22.
                if(Object != null){
                	if (UIConstants.OS == 0) {
                		getRobot().keyRelease(32);
                		getRobot().keyRelease(32);
                	}
                	checkObject(22, null);
	            }
                return null;
            case 44:
            	// Suppresses the context menu of request 44 in this case. Otherwise the break
            	// leads to the popup code after the switch.
            	if (owner.appType == 0 && owner.windowManager.activeWindow != null && owner.mainControl.hasState(32768)) {
            		return null;
            	}
            	break;
	        case 46:
	           	int id1 = code >> 16;
	        	if (id1 == 2048 && Object != null) {
	        		owner.toolBars.show(2);
	        	}
	        	// For example, code (2048 << 16) | 46 first shows toolbar 2 when a payload is
	        	// given, then executes command (2048 << 16) | 0x18.
	        	owner.mainControl.executeCommand(id1 << 16 | 0x18, Object);
	        	return null;
            case 47: {
            	Component comp = (Component)Object;
            	// Without an active window, the router picks the component and the default focus
            	// is the fallback. A non-null payload only looks the component up and does not
            	// move focus.
            	if (owner.windowManager.activeWindow == null) {
            		comp = (Component)owner.actionRouter.route(-1, -47, Object);
            		if (comp == null) {
            			comp = owner.defaultFocus;
            		}
            	}
            	if (Object == null && comp != null) {
            		update(owner.getMainFrame(), comp);
            		// The focus request is skipped while focus changes are suspended, although the
            		// component is still brought up to date and returned.
            		if (AppContext2.focusSuspendCount == 0) {
            			comp.requestFocus();
            		}
            	}
            	return comp;
            }
            case 48:
            	if(Object!=null && owner.embedded && owner.mainDocument instanceof DocumentFrame) {
            		DocumentFrame frame = (DocumentFrame)owner.mainDocument;
            		frame.update(-1, true, false);
            	}
            	return null;
            case 49:return owner.actionRouter.route(-1, -49, Object);
            case 50:
            	owner.windowManager.enterModal((ActionListener)Object, code >> 16);
            	return null;
            case 51: 
            	// When bit 0x800 is clear, the command id is the full code minus 26, so the high
            	// argument is kept. For example, (3 << 16) | 51 runs (3 << 16) | 25.
            	if((code & 0x800) ==0) {
            		owner.mainControl.executeCommand(code-26, Object);
            	}
            	return null;
            case 52:
            	if(Object instanceof Integer) {
            		// An Integer payload asks the plugin for a property, and the low code bits are
            		// added to 0x14. Otherwise the icon is loaded by the id in the high 16 bits.
            		return ComponentFactory.getPluginProperty(null, (Integer)Object,
                            0x14 | code - 52, owner.menuResource);
            	} else return IconLoader.getIcon(code >> 16);
            case 53:
            	Container prt = ((Component)Object).getParent();
        		// The inline edit is stopped only for a component outside the editing tree.
        		// Components under a popup of a button menu whose first item carries a
        		// ButtonMenuAction, or with no parent at all, skip that stop. Either way the
        		// result is `this` when editing is stopped or `checkEditing` reports true.
        		if(editingObject!=null && prt !=editingObject) {
                	if( prt ==null ||
                			(prt instanceof EPopupMenu && 
	                        ((EPopupMenu)prt).getInvoker() instanceof EButtonMenu && 
	                        ((EButtonMenu)((EPopupMenu)prt).getInvoker()).getItem(0)!=null && 
	                        ((EButtonMenu)((EPopupMenu)prt).getInvoker()).getItem(0).getAction() instanceof ButtonMenuAction)) {
        			} else {
        				return ((ETree)editingObject).stopEditing(0) ? this:owner.checkEditing() ? this : null;
        			}        			
        		}
        		return owner.checkEditing() ? this : null;
            case 54:
            	owner.mainControl.executeCommand(0x10027, Object);
            	return null;
            case 55:
            	if(owner.inputTarget!=null) {
	            	owner.inputTarget.add(null, Object, 0);
	            	return null;
            	} else {
            		editor = owner.mainControl.getFocusedView();
	            	return editor==null ? null : editor.query(22, Object);
            	}
            case 56:
				owner.mainControl.executeCommand(39, Object);
				return null;
	        case 57:
	        	owner.refreshOrder(Object, 0);
	        	return null;
	        case 58:
	        	owner.mainControl.executeCommand(41, Object);
	        	return null;
	        case 59:
	        	if (owner.specialEditMode) {
	        		// The high argument decides the answer. Special edit mode accepts only 10, and
	        		// edition type 1 accepts 10 or 32.
	        		return code>>16 == 10 ? this : null;
	        	} else if(owner.editionType==1) {
            		code = code >> 16;
	        		return code==10 || code==32 ? this : null;
            	}
	        	return null;
            case 60:
            	// Garbage collection is scheduled only when neither bit 0x80 nor 0x20 is set. Bit
            	// 0x80 is then set, so repeated requests schedule it once.
            	if ((dialogState & 0xa0) == 0) {
            		dialogState |= 0x80;
          			emo.system.GarbageCollectionHelper.setWaitTicks(1);
                }
            	return null;
            case 61:
            	for(EDialog dlg : (HashSet<EDialog>)nonModalDialogs) {
            		// A null payload applies mode 0 to every non-modal dialog. Passing the owner
            		// applies mode 1 to all of them. Any other payload applies mode 1 only to
            		// dialogs whose state bit 15 is set.
            		if (Object==null || Object == owner || dlg.checkState(1<<15)) {
            			dlg.checkModalHidden(Object==null?0:1);
            		}
            	}
            	return null;
			case 62: app = AppContext2.findContext(null); return app!=null ? app.componentHelper : null;
            case 63:
	            if (owner.toolBars!=null && (owner.toolBars.saveFlag & 16)!=0) {
	            	owner.toolBars.show(2);
	            	return this;
	            }
	            return null;
			case 65:
			case 66: {
		        Object[] objs = (Object[])Object;
				MouseEvent event = (MouseEvent)objs[0];
				ToolBarManager oc = owner.toolBars;
				// The payload is {mouse event, bar key}. Bar index 0 is not accepted as a match.
				int id = oc.findBarIndex(objs[1], 4);
		        if(id > 0) {
		        	// The bar is placed 20 px left of and 15 px above the pointer, in screen
		        	// coordinates. The location is packed as y in the high 16 bits and x in the
		        	// low 16. For example, (300, 200) becomes 200 << 16 | 300, and a negative x
		        	// keeps its low 16 bits through the char cast.
		        	Point p = new Point(event.getX()-20, event.getY()-15);
		        	SwingUtilities.convertPointToScreen(p, (Component)event.getSource());
		        	oc.setLocation(id, p.y<<16|(char)p.x);
		        	EToolBar b = oc.getBar(id);
		        	if(b!=null) {
			        	// Code 66 passes true as the third argument of `moveTo`. A bar that has
			        	// not been created yet is only made visible at the stored location.
			        	b.moveTo(p.x, p.y, code==66);
		        	} else {
		        		oc.setVisible(id, true);
		        	}
		        	return this;
		        }
		        return null;
			}
			case 67: return owner.locked || (owner.modeFlags & 512) != 0 ? this : null;
			case 68: 	owner.processObject(Object);
			// The flag given to the format handler is true when the payload was null.
			FormatCommandHandler.update(
					owner, Object==null);
				return this;
			case 69: 	app = AppContext2.findContext(null);
				app.processObject(Object);
				return null;
            case 70: return ActionInfo.focusLock==null ? null : owner.windowManager.activeWindow;
            case 71: {
            	// Reports whether the component lies inside an ExtensionManager. This is checked
            	// only for embedded contexts.
            	if(!owner.embedded) return null;
            	Component comp =(Component)Object;
	            while (comp != null){
	                if (comp instanceof ExtensionManager){
	                    return this;
	                }
	                comp = comp.getParent();
	            }
	            return null;
            }
			case 72: {
				ActionInfo target = owner.windowManager.activeWindow;
				// The active window may claim the request with its operation 62. Failing that, the
				// client handle (when non-zero) answers it.
				if(target!=null && target.perform(62, Object)!=null) {
					return this;
				}
				return owner.clientHandle==0?null : EClient.getInfo(owner.clientHandle, 2, Object);
			}
			case 73:
                if(owner.clientHandle != 0) {
                	// Notifies the client first, then answers exactly as request 53 does.
                	EClient.getInfo(owner.clientHandle, 3, null);
                }
                return checkObject(53, Object);
			case 74:
				if (UIConstants.OS == 0) {
					long handle = 0;
					if(handle != 0) {
						return EMenus.hasDialog(handle);
					}
				}
				return null;
            default:
            	int i;
            	// The signed short cast means codes with bit 0x8000 set skip this branch. Without
            	// 0x4000, the code runs as a command with bit 0x2000 cleared. With 0x4000, bit
            	// 0x1000 decides whether the id fills the first or the second lookup slot.
            	if((short)code >= 0x800) {
            		if((code & 0x4000)==0) {
            			owner.mainControl.executeCommand(code & ~0x2000, Object);
            			return null;
        	        }else if((code & 0x1000)!=0) {
        	        	return owner.menuResource.getAppInfo(owner.appType, null, 
        	        			code & ~0x4000, -1, code>>16, Object);
        	        }else {
			            	return owner.menuResource.getAppInfo(owner.appType, null, 
			            			-1, code & ~0x4000, code>>16, Object);
        	        }
            	}
            	// Colour codes are checked from the highest range down, so each range starts where
            	// the one before ends. For example, 0x30c gives i = 12, which selects
            	// THEME_TINTS[2] because the first 10 values of the theme range are the base theme
            	// colours. 0x280 gives the grey with all three components at 128.
            	if(code>=0x400) {// 标准颜色表
	            	return ColorTable.STANDARD_COLORS[code-0x400];
            	}
            	if(code>=0x300) {// 主题颜色表
            		i = code - 0x300;
            		if(i < 10) {
            			return ColorTable.THEME_COLORS[i];
            		} else return ColorTable.THEME_TINTS[i-10];
            	}
            	if(code>=0x200) {// 灰色色表
            		i = code - 0x200;
	            	return Color4LibUtil.getColor(i, i, i);
            	} else if(code>=0x100) {// 索引色表
                	return ColorTable.INDEXED_COLORS[code-0x100];
            	}
            	return null;
        }
        // Codes 7 and 44 reach this point. Code 7 shows nothing in modal state 2 or while state
        // bit 0x400 is set.
        if (code == 7 && (owner.windowManager.modalState == 2 || (owner.stateFlags & 0x400) != 0)) {
        	return null;
        }
        // 弹出上下文菜单
        MouseEvent me = (MouseEvent)Object;
        if ((owner.modeFlags & 8)==0 && checkState(79)==0) {
        	new ShapeContextMenu(owner).showAt(code == 7?12:7, (Component)me.getSource(), me.getX(), me.getY());
        }
        return null;
	}
	
	/**
	 * Only a press is handled, and only when dialog bit 2 is clear. Every other event, including a
	 * press blocked by that bit, clears mouse flag 0x80000.
	 */
	@Override
	protected void mouseEvent(int id, MouseEvent e, Component com) {
        AppContext2 app = AppContext2.findContext(com);
        if(id == MouseEvent.MOUSE_PRESSED && (dialogState & 2)==0){
            // A running shell is notified through the shell app messages. Otherwise an attached
            // Shell object is notified directly. After that, command 1 receives the pressed
            // component.
            if(app.shellState>0) {
                ShellApp.send(2, 9, null);
            }else if(app.shell != null) {
            	((Shell)app.shell).processApp(0, 9);
            }
            app.mainControl.executeCommand(1, com);
            // With flag 0x80000, the first document-window ancestor below the top window records
            // the clicked component. Otherwise, when the router accepts the component (-57), the
            // first such ancestor is marked active.
            if((app.mouseFlags & 0x80000)!=0) {
                Component parent = com.getParent();
                while(parent!=null && !(parent instanceof Window)){
                    if(parent instanceof ActionInfo){
                        ((ActionInfo)parent).setClickedComponent(com);
                        break;
                    } else parent = parent.getParent();
                }
            }else if(app.actionRouter.route(-1, -57, com)!=null) {
                Component parent = com.getParent();
                while(parent!=null){
                    if(parent instanceof ActionInfo){
                        ((ActionInfo)parent).markActive(true);
                        break;
                    } else parent = parent.getParent();
                }
            }
        } else app.mouseFlags &= ~0x80000;
    }

	/**
	 * Returns 1 when a handler consumed the key and -1 when it is to be ignored. Otherwise it
	 * returns the menu resource's own result.
	 */
	@Override
	protected int processAccelerator(Component comp, int code, boolean first) {
    	AppContext2 app = owner;
        // Only the first delivery of a key is handled, and never while a shell is attached.
        if (!first || app.shell !=null){
            return -1;
        }
        MenuResource resND = app.menuResource;
        // Escape with no active view first tries the application's escape handler.
        if(code==27 && app.getActiveView()==null) {
        	if(app.handleEscape(0)){
        		return 1;
        	}
        }
        int i=app.appType;
        // For application types 0 to 2, a set bit in the scheme-disabled mask turns off all
        // accelerator handling for that type.
        if(i < 3 && (resND.schemeDisabledFlag & (1<<i))!=0 ) {
        	return -1;
        }

        // While one equation is selected and being edited, keys that come from inside the active
        // window go to equation navigation first. A key that the menu resource marks for this type
        // is returned as -1 instead.
        if(app.autoShapeManager.selectSize ==1 && app.autoShapeManager.selectEquation !=-1 && // 公式
        		app.autoShapeManager.isEquEdit()) {
        	for (Component c=comp; c != null; c = c.getParent()){
        		if (c == app.windowManager.activeWindow) {
        			if(i < 3 && resND.getProperty(code, 0, 1<<i)) {
        	        	return -1;
        			}
        			if(EquNavigation.get(app).fireAccelerator(comp, code, 0, 0)==1) {
        				return 1;
        			}
        			break;
        		}
        	}
        }
        
        // A result of 1 or -2 from the menu resource ends the search. Any other value is kept in
        // `i` and becomes the result when no later table consumes the key.
        if ((i = resND.fireAccelerator(comp, code, app.appType, 0))==1 || i==-2){
            return i;
        }

        Object b = pluginAccelerators;
        if(b==this) {
        	b = PluginUtility.getPluginInfo(app, 1435, Object.class, null, null);
        	pluginAccelerators = b;
        }
        if(b!=null) {
        	Object accelerators[] = (Object[])b;
        	// Each plugin Vector alternates Integer key codes and items. Only the first entry
        	// matching the code is tried in each vector, and on failure the search moves on to the
        	// next vector.
        	for(int n=0; n<accelerators.length; n++) {
        		if (accelerators[n]!=null){
                    Vector v = (Vector)accelerators[n];
                    for (int j=0, s=v.size(); j<s; j+=2){
                        if (((Integer)v.get(j)).intValue()==code){
                            if (resND.performItem(v.get(j+1), -1, comp)==1){
                	            return 1;
                            }
                            break;
                        }
                    }
                }
        	}
        }
        
        b = systemAccelerators;
        if(b==this) {
        	b = owner.mainControl.getSetting(4180, -1, Object.class, 0);
        	systemAccelerators = b;
        }
        
        if (b != null){
            Object accelerators[] = (Object[])b;
            int len = accelerators.length;
            for (int j=0; j<len; ++j){
                Object acc = accelerators[j];
                // System entries are either accelerator managers or char arrays of (argument, key
                // code) pairs. A matching pair performs the item identified by the entry's table
                // index, passing the pair's first char as its argument.
                if (acc instanceof AcceleratorManager){
                    if (((AcceleratorManager)acc).fireAccelerator(comp, code, app.appType, 0)==1){
                        return 1;
                    }
                } else if (acc instanceof char[]){
                    char v[] = (char[])acc;
                    int count = v.length;
                    for (int k=1; k<count; k+=2){
                        if (code==v[k]){
                            if (resND.performItem(Integer.valueOf(j), v[k-1], comp)==1){
	                    	    return 1;
                            }
                            break;
                    	}
                    }
                }
            }
        } return i;
	}
	/**
	 * Nothing is done here.
	 */
	@Override
	protected void valid() {
	}
	@Override
	protected void startGc() {
		// Request type 4 is passed to the collection helper.
		GarbageCollectionHelper.requestGc(4);
    }
}
