/*
 * Starts drags from one Swing component and routes drag-and-drop messages between handlers through
 * static state shared by every instance. The constructor installs the instance as the component's
 * transfer handler and mouse listener, and may add an autoscroll drop target. mousePressed records
 * the press, and mouseDragged, once the pointer moves far enough and the checks pass, calls
 * exportAsDrag. exportAsDrag records the source component and handler and fires the gesture.
 * dispatchMessage is the static hub that registers drop targets, forwards codes to them, resolves
 * file drops from outside and resets everything when a drag ends. dispose detaches the instance
 * again.
 */
package emo.system;

import app.doc.util.TextEditor;
import emo.ebeans.EShortcut;
import emo.interfaces.graphics.ShapeView;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.net.URLDecoder;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Manager class to handle drag&drop related action.
 */
public class DndManager extends TransferHandler implements MouseListener, MouseMotionListener {
	
	/**
	 * Stays null if the flavor cannot be built in the static block, and so do all its aliases and
	 * the first element of supportedFlavors.
	 */
	public static DataFlavor localObjectFlavor;
	public static DataFlavor[] supportedFlavors;
	public static boolean importEnabled = true;
	/** Whether dragging is enabled in the application, as AppContext2.setDragEnabled sets it. */
	public static boolean dragEnabled = true;
	
	static {
		try {
			localObjectFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "emo.system.link.ClipItem");//$NON-NLS-1$
		} catch (Exception ex) {}
		supportedFlavors = new DataFlavor[]{
				localObjectFlavor,
				DataFlavor.stringFlavor
		};
		// The alias fields are declared below this block, but their declarations carry no
		// initializer, so the values set here stay.
		FLAVOR = DATA_FLAVOR = CLIP_FLAVOR = objectFlavor = shapeFlavor = dataFlavor = localObjectFlavor;
		FLAVORS = flavors = supportedFlavors;
	}

	/** localObjectFlavor, under the names the drag sources and drop targets use. */
	public static DataFlavor FLAVOR, DATA_FLAVOR, CLIP_FLAVOR, objectFlavor, shapeFlavor, dataFlavor;
	/** supportedFlavors, under the names the sheet's drop handlers use. */
	public static DataFlavor[] FLAVORS, flavors;
	
	/**
	 * 指示是否正在拖动
	 */
	static boolean dragActive;
	
	public static final int OPEN_DRAG_EVENT = 5;
    public static final int COPY_ACTION = 1;
    
	/**
	 * 本次拖放的源组件
	 */
	static JComponent activeComponent;
	
	/**
	 * Passed with code 0x0212 to the primary target by message 7, and cleared by message 3.
	 */
	private static JComponent dropComponent;
	
	/**
	 * Handler of the component that started the current drag, set in exportAsDrag. While it is
	 * non-null, dispatchMessage treats the drag as coming from inside the application.
	 */
	static DragDropHandler activeDispatcher;
	
	/**
	 * primaryTarget is the handler currently under the drag, registered by message 0.
	 * secondaryTarget keeps the previous primary so that message 2 can still deliver a drop to it.
	 */
	static DragDropHandler primaryTarget;
	static DragDropHandler secondaryTarget;
	
	private static DropTargetListener primaryDropListener;
	private static DropTargetListener secondaryDropListener;
	
	/**
	 * Holds the flavor chosen for an outside drop by message 6, or the AppContext2 that takes the
	 * file drop. It is cleared by messages 1 and 3 and after the data is read.
	 */
	private static Object pendingDropData;
	
	public static void setDragActive(boolean active) {
		dragActive = active;
	}
	
	private static boolean exportLocked;
	
	public static void setExportLocked(boolean lock) {
		exportLocked = lock;
	}
	
	public static boolean getExportLocked() {
		return exportLocked;
	}
	
	public static boolean getDragActive() {
		return dragActive;
	}

	public static JComponent getActiveComponent() {
		return activeComponent;
	}
	
	public static void setActiveComponent(JComponent compnent) {
		activeComponent = compnent;
	}

	public static JComponent getDropComponent() {
		return dropComponent;
	}

	public static void setDropComponent(JComponent target) {
		dropComponent = target;
	}
	
	
	/**
	 * Recreated by exportAsDrag whenever the source component changes, and reused otherwise.
	 */
	private static FlavorGestureRecognizer dragExporter;
	public static MouseEvent pressEvent;
	private static boolean pressed;
	public static int pressModifiers;
	/** pressModifiers, under the names the drop targets and snap guides read it by. */
	public static int modifiers, state, keyState;
	
	/**
	 * Valid only while a drag is active, because activeDispatcher is null at other times.
	 */
	public static void forwardTransferData(Transferable data, DataFlavor type) {
		activeDispatcher.getTransferData2(data, type);
	}
	
	static Cursor dragCursor;

	public static void setDragCursor(Cursor c) {
		dragCursor = c;
	}

	JComponent component;
	
	DragDropHandler config;
	
	AutoscrollDropTarget autoscroll;

	public DndManager(JComponent c, DragDropHandler cfg) {
		this(c, cfg, DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK | DnDConstants.ACTION_REFERENCE);
	}
	
	/**
	 * autoscroll stays null when AppContext2.autoscrollDisabled is set, so the mouse handlers
	 * check it before use.
	 */
	public DndManager(JComponent c, DragDropHandler cfg, int actions) {
		component = c;
		config = cfg;
		if(!AppContext2.autoscrollDisabled) {
		    autoscroll = new AutoscrollDropTarget(c, new DropTargetHandler(cfg), cfg);
		    autoscroll.setDefaultActions(actions);
		}
		c.setTransferHandler(this);
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
	}
	
	public void stopAutoscroll() {
		autoscroll.clearAutoscroll();
	}
	
	@Override
	public void exportAsDrag(JComponent comp, InputEvent e, int action) {
		// The drag action is the intersection of the source and requested actions. For example,
		// source COPY_OR_MOVE|LINK|REFERENCE with a requested MOVE gives MOVE. A non-mouse event
		// or a headless environment ends in exportDone with no action.
		int srcActions = getSourceActions(comp);
		int dragAction = srcActions & action;
		if (!(e instanceof MouseEvent))
			dragAction = 0;
		if (dragAction != 0 && !GraphicsEnvironment.isHeadless()) {
			if (dragExporter == null || this.component != activeComponent) {
				activeComponent = this.component;
				activeDispatcher = this.config;
				dragExporter = new FlavorGestureRecognizer(new ExportContext(activeDispatcher));
			}
			dragExporter.fireGesture(comp, (MouseEvent)e, srcActions, dragAction);
		} else
			exportDone(comp, null, 0);
	}
	
	@Override
	public int getSourceActions(JComponent c) {
		return DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK | DnDConstants.ACTION_REFERENCE;
	}
	
	@Override
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
		// Only the local object flavor is importable, so an empty array gives false.
		int len = transferFlavors.length;
		for(int i = 0; i < len; i++) {
			if(transferFlavors[i].equals(localObjectFlavor))
				return true;
		}
		return false;
	}
	
	public static Transferable createTransferable(TransferData applet, DataFlavor[] flavors){
		return new DragTransferable(applet, flavors);
	}
	
	public static Transferable createNamedTransferable(TransferData applet, DataFlavor[] flavors, String name) {
		return new DragTransferable(applet, name, flavors);
	}
	
	public static Object dispatchMessage(int index, Object sender, Object data) {
		// 高位字节选择转发的处理器
		int mark = (short)index >> 8;
		if(mark != 0) {
			DragDropHandler c;
			if(mark == 0x04) {
				c = secondaryTarget != null ? secondaryTarget : primaryTarget;
				if(c == sender)
					return null;
			} else
				c = mark == 0x02 ? primaryTarget : mark == 0x03 ? secondaryTarget : activeDispatcher;
			return c != null ? c.dispatch(index, sender, data) : null;
		}
		switch(index) {
		case 0:
			// A handler entering becomes the primary target after the old target is told with
			// 0x0401. Any other sender means the target was left, and during an in-app drag it is
			// kept as secondary.
			if(sender instanceof DragDropHandler) {
				dispatchMessage(0x0401, sender, null);
				primaryTarget = (DragDropHandler)sender;
				primaryDropListener = (DropTargetListener)data;
				secondaryTarget = null;
				secondaryDropListener = null;
			}
			else if(primaryTarget != null) {
				if(activeDispatcher != null) {
					secondaryTarget = primaryTarget;
					secondaryDropListener = primaryDropListener;
				} 
				primaryTarget = null;
				primaryDropListener = null;
			}
			break;
		case 1: 
			// During an in-app drag a null sender is ignored. Otherwise the primary is demoted to
			// secondary and any pending outside data is dropped.
			if(activeDispatcher != null) {
				if(sender == null)
					break;
				secondaryTarget = primaryTarget;
				secondaryDropListener = primaryDropListener;
			}
			primaryTarget = null;
			primaryDropListener = null;
			pendingDropData = null;
			break;
		case 2:
			// Returning the event tells the caller that the secondary listener took the drop.
			if (secondaryDropListener != null) {
				secondaryDropListener.drop((DropTargetDropEvent)sender);
				return sender;
			}
			break;
		case 3:
			// The target is notified with 0x0404 before every drag field is reset.
			dispatchMessage(0x0404, sender, data);
			EShortcut.setFlag(0);
			pressEvent = null;
			dropComponent = null;
			activeDispatcher = null;
			dragExporter = null;
			dragCursor = null;
			secondaryTarget = null;
			secondaryDropListener = null;
			primaryTarget = null;
			primaryDropListener = null;
			pendingDropData = null;
			ShapeContextMenu current = ShapeContextMenu.getCurrent();
			// activeComponent is kept while the current ShapeContextMenu reports action code 66.
			if (current == null || current.getActionCode() != 66)
				activeComponent = null;
			setDragActive(false);
			break;
		case 4:
			return activeDispatcher;
		case 5:
			// The primary listener is notified first, and the secondary only when there is no
			// primary.
			DropTargetListener listener = primaryDropListener;
			if (listener != null || (listener = secondaryDropListener) != null)
                listener.dropActionChanged(null);
			break;
		case 6:
			// Handles drags from outside only, in three modes. Sender and data together ask
			// whether an AppContext2 is pending. A sender alone is a drag event and picks a
			// flavor. Data alone is a Transferable to read.
			if(activeDispatcher == null && importEnabled) {
				if(sender != null) {
					if(data != null) {
						if(pendingDropData != null && !(pendingDropData instanceof DataFlavor))
							return sender;
						break;
					}
					DropTargetDragEvent event = (DropTargetDragEvent)sender;
					AppContext2 ac = AppContext2.findContext(event.getDropTargetContext().getComponent());
					if (ac != null && ac.componentHelper.checkState(2) != 0) {
						break;
					}
					DataFlavor match = null;
					DataFlavor fileFlavor = null;
					DataFlavor[] flavors = event.getCurrentDataFlavors();
					// Scans from the last flavor. A file list wins at once. Among String text
					// flavors the first uri-list becomes the match, and plain replaces it once
					// both have been seen. For example, [plain, uri-list] selects plain.
					for (int i = flavors.length - 1; i > -1; --i) {
						DataFlavor flavor = flavors[i];
						if (flavor.equals(DataFlavor.javaFileListFlavor)) {
							match = flavor;
							break;
						}
						if (flavor.getRepresentationClass() != String.class || !"text".equals(flavor.getPrimaryType())) //$NON-NLS-1$
							continue;
						if (match == null && "uri-list".equals(flavor.getSubType())) //$NON-NLS-1$
							match = flavor;
						else if (fileFlavor == null && "plain".equals(flavor.getSubType())) //$NON-NLS-1$
							fileFlavor = flavor;
						if (match != null && fileFlavor != null) {
							match = fileFlavor;
							break;
						}
					}
					if (match != null) {
						// The context takes the drop and is stored in place of the flavor. When ac
						// is null, both stored and returned are null.
						if (ac == null || ac.acceptFileDrop || !ac.getOptions().isEnabled(1)) {
							pendingDropData = ac;
							return ac;
						}
					}
					pendingDropData = match;
					return match;
				}
				if(data != null && pendingDropData != null) {
					try {
						Transferable transferable = (Transferable)data;
						Object result = transferable.getTransferData((DataFlavor)pendingDropData);
						pendingDropData = null;
						// A file list is returned as is. A string is read as URL-decoded "file:"
						// entries, each ending at CR, LF or the end of the string. For example,
						// "file:/a\r\nfile:/b" yields /a and then /b, and only existing files are
						// kept.
						if(result instanceof List)
							return result;
						if(!(result instanceof String))
							break;
						List<File> files = new ArrayList<File>();
						String url = URLDecoder.decode((String)result);
						int i = 0, j, k, len = url.length();
						while(i < len) {
							i = url.indexOf("file:", i); //$NON-NLS-1$
							if(i < 0)
								break;
							i += 5;
							j = url.indexOf(13, i);
							k = url.indexOf(10, i);
							if(k > 0) {
								if(j < 0 || k < j)
									j = k;
							}
							if(j < 0)
								j = len;
							File file = new File(url.substring(i, j));
							if(file.exists())
								files.add(file);
							i = j;
						}
						return files;
					} catch(Exception e) {}
					break;
				}
				// Without data this reports the pending flavor, or null.
				return pendingDropData instanceof DataFlavor ? pendingDropData : null;
			}
			break;
		case 7:
			if(primaryTarget != null)
				primaryTarget.dispatch(0x0212, dropComponent, data);
			return data;
		case 8:
			return primaryTarget == null ? Boolean.TRUE : Boolean.FALSE;
		case 9:
			Object value = null;
			// An in-app drop of a handler or Class is taken only if activeDispatcher answers
			// 0x0113. An outside drop is taken only when a flavor is pending.
			if(data instanceof DragDropHandler || data instanceof Class<?>) {
				if(dispatchMessage(0x0113, null, null) != null)
					value = data;
			} else if(pendingDropData instanceof DataFlavor)
				value = sender;
			if(value != null) {
				DropTargetDropEvent event = (DropTargetDropEvent)sender;
				event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				try {
					Transferable transferable = event.getTransferable();
					Object dropped;
					if(value == sender)
						dropped = dispatchMessage(6, null, transferable);
					else 
						dropped = transferable.getTransferData(localObjectFlavor);
					// A Class request gets the raw data, while a list of files is handed to the
					// context's dropFiles at the drop point.
					if(value instanceof Class<?>)
						return dropped;
					if(dropped instanceof AbstractList<?>) {
						Component view = event.getDropTargetContext().getComponent();
						AppContext2.findContext(view).dropFiles(view, event.getLocation(), dropped);
					}
					// Returning the event marks the drop as handled. Any failure is swallowed and
					// yields null.
					event.dropComplete(false);
					return event;
				} catch(Throwable e) {
					
				}
			}
			break;
		}
		return null;
	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {		
		if(autoscroll != null) {
			autoscroll.clearAutoscroll();
		}
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		if(autoscroll != null) {
			autoscroll.clearAutoscroll();
		}
		// The press is kept so that mouseDragged can measure distance from it. The modifiers are
		// copied into all the alias fields.
		pressEvent = e;
		modifiers = state = keyState = pressModifiers = e.getModifiersEx();
		pressed = true;
	}

	/**
	 * Returns the press point once per press and the given point afterwards.
	 */
	public static Point consumePressPoint(Point p) {
		if(pressed && pressEvent != null) {
			pressed = false;
			return pressEvent.getPoint();
		}
		return p;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// 鼠标释放时通知应用程序的回调处理器
		if (e.getComponent() instanceof ShapeView) {
			CallbackHandler callback = (((ShapeView)e.getComponent()).getMediator().getMainControl()).getCallbackHandler();
			// Only views with app type 2 send callback event 33.
			if (callback != null && ((ShapeView)e.getComponent()).getAppType() == 2) {
				callback.handleEvent(33, this);
			}
		}
		// Clearing the press stops further drags from starting until the next press.
		pressEvent = null;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		try {
			modifiers = state = keyState = pressModifiers = e.getModifiersEx();
			// config.getDragAction() is the pixel threshold on either axis. For example, with a
			// threshold of 3, a press at (10,10) and a drag to (14,11) give dx 4 > 3, so the drag
			// starts.
			if(pressEvent != null && (Math.abs(e.getX() - pressEvent.getX()) > config.getDragAction() || Math.abs(e.getY() - pressEvent.getY()) > config.getDragAction())) {
				// 判断拖动组件是否在拖动范围之内，通过Component.getParent() 在指定的根容器查找。
				if(config.isDragEnabled() && config.dispatch(0x010F, this, null) == null && isWithinDragRoot(e.getComponent())) {
					primaryTarget = null;
					primaryDropListener = null;
					// Ctrl held gives a copy, and anything else a move.
					exportAsDrag((JComponent)e.getSource(), e, (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK ?
							DnDConstants.ACTION_COPY: DnDConstants.ACTION_MOVE);
				}
			}
		} catch (Exception ex) {

		}
	}
	
	/**
	 * 判断拖动组件是否在自己的拖动树
	 */
	private boolean isWithinDragRoot(Component c) {
		if (c == null)
			return false;
		Object view = null;
		if (c instanceof ShapeView)
			view = ((ShapeView)c).getMediator().getMainControl();
		else if (c instanceof TextEditor)
			view = ((TextEditor)c).getMainControl();
		if (view != null) {  // 有主视图
			CallbackHandler callback = ((AppContext2)view).getCallbackHandler();  // 由应用程序定义的跟容器
			// The callback's value 17 names the root container. When there is no root, every
			// component passes.
			Component root =  callback == null ? null : (Component) callback.queryValue(17, null);
			if (root != null) {
				while (c != null) {
					if (c == root)
						return true;
					c = c.getParent();
				}
				return false;
			}
		}
		return true;
	}

	@Override
	public void mouseMoved(MouseEvent e) {

	}
	
	public void dispose() {
		component.setTransferHandler(null);
		component.removeMouseListener(this);
		component.removeMouseMotionListener(this);
		config = null;
		component = null;
		// These static fields are shared by all instances, so clearing them here also clears them
		// for the others.
		activeComponent = null;
		dragExporter = null;
		if(autoscroll != null) {
			autoscroll.setComponent(null);
			autoscroll = null;
 		}
		pressEvent = null;
	}
}
