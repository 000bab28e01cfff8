/*
 * Filters and routes every AWT window, key, focus, mouse, input-method and wheel event seen by the
 * toolkit through one globally registered instance, and also receives the main frame's own
 * unconsumed key events as a KeyEventPostProcessor. Events are consumed, recorded or turned into
 * deferred tasks using shared static state: the dialogState bit flags, the frameInfos table of
 * registered frames with their remembered focus component and owning shortcut, pointer coordinates
 * and click-tracking counters. Application behaviour is supplied by subclasses through the hooks
 * checkObject(int, Object), checkState, processAccelerator and mouseEvent, which the base class
 * answers with null, 0 or -1. Work that must wait for the event queue is posted with
 * SwingUtilities.invokeLater, and run() picks the task from flags set just before. register() or
 * registerFrame() must run before any event is seen, and remove() or removeAll() undoes the
 * listener registration.
 */
package emo.ebeans;

import emo.ebeans.data.AcceleratorManager;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.menu2.ButtonMenuPanel;
import app.editor.input.DocumentPane;
import app.view.popup.FloatingPopup;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.ref.WeakReference;
import java.util.HashSet;

import javax.swing.DesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class EShortcut implements AWTEventListener, java.awt.KeyEventPostProcessor, Runnable {

	protected JDesktopPane desktop; //desktopPane显示定位窗体需要
	/**
	 * When non-null a popup belongs to this shortcut; the key handler then reads bit 1 of flags to
	 * tell a closing popup (-1) from an open one (1).
	 */
	public JComponent popupComp;
	/**
	 * Negative while a frame is being dragged by keys, positive while it is being resized, zero
	 * when neither; processMove and endMove branch on its sign.
	 */
	protected int type; //拖动或改变Frame大小
	public int flags;
	/**
	 * Each holds the key code of the first arrow pressed along that axis during a keyboard resize,
	 * and zero until then; that first arrow decides which edge moves.
	 */
	protected int directionX, directionY; //记录Frame大小改变方向
	/**
	 * Bounds handed to the desktop manager on every keyboard move or resize step; endMove with
	 * Escape re-applies the component's real bounds instead.
	 */
	protected int x, frameY, width, height; //改变位置/大小使用的参数
	protected JComponent movingComponent; //记录正在移动的窗体
	protected Object pop; //记录最后点击菜单条目
	protected Window mainFrame; //主框架

	/**
	 * Tell run() which deferred task to perform when it is invoked through invokeLater on this
	 * instance.
	 */
	private boolean dispatchFocus, activateRangeInput;
	/**
	 * Cursor restored on the main frame and its windows when wait mode ends; it is set through
	 * checkObject(-2) and read back by checkObject(-3).
	 */
	protected Object frameCursor;
	public static Component activeWindow; //当前活动窗口,其值为Window或null
	/**
	 * A WINDOW_GAINED_FOCUS whose opposite window equals this object is ignored.
	 */
	public static Object needFocusWindow;
	/**
	 * Bits 0 to 2 hold the disable level, bit 8 an extra caller flag and bit 0x10 marks that the
	 * wait cursor has been applied; written only by setDumb under the class lock.
	 */
	public static byte dumbFlag; //等待禁用鼠标/键盘
	public static int waitFlags; //等待对话框
	public static int dialogState; //当前对话框状态
	public static long skipFocusTime; //跳过焦点处理的时间
	/**
	 * Component the pointer was last tracked over; together with absoluteX/Y and relativeX/Y it
	 * lets moveMouse rebuild the pointer's position.
	 */
	public static Component currentMouse; //鼠标当前组件	
	/**
	 * absoluteX/Y are the summed offsets of currentMouse up to and including its window,
	 * relativeX/Y the last event coordinates inside it, so their sums give the pointer's screen
	 * position.
	 */
	static int absoluteX, absoluteY, relativeX, relativeY; //鼠标绝对/相对位置
	protected static Component pressedComponent; //记录按下组件
	/**
	 * 0 when inactive, 1 while wait mode holds, then the time wait mode ended, which isWaiting
	 * uses for a short grace period; values above 1 before leaving also mark a window switch
	 * during the wait.
	 */
	private static long exitWaitTime; //终止等待时间
	//用于判断双击,三击
	private static byte pressed;
	/**
	 * pressed is 1 after a tracked press, 2 after a matching release and 0 once tracking is reset;
	 * the ints below hold identity hash codes of the pressed components.
	 */
	private static int doublePressed;
	private static int firstPressed, secondPressed;
	//判断键盘是否按下未释放
	private static int keyPressedCount;
	//组合键检查
	private static int lastPressedKeyCode;
	private static char lastPressedKeyChar;
	/**
	 * Packs the low bytes of up to four held key chars, newest in the lowest byte, so releases can
	 * be matched to presses.
	 */
	private static int pressedKeyCharSeries;
	//自动化测试
	private static byte testKeyCount;
	/**
	 * Hash code of the last released key event, used to recognise the same event seen a second
	 * time.
	 */
	private static int lastKeyEvent;
	/**
	 * Last key code pressed without modifiers when OS is not 0, consulted for the KEY_TYPED that
	 * follows.
	 */
	private static int lastKey;
	//模拟鼠标移动
	private static Robot robot;
	/**
	 * Set when a printable key is released that was never recorded as pressed.
	 */
	boolean isTyped;
	/**
	 * An Escape char arriving within 200 ms of this time is consumed.
	 */
	long keyTime;
	//禁用按键截止时间
	private static long endTime;
	//参数表：所有注册过Frame信息
	private static Object[][] frameInfos;
	//在对话框中捕获原组件焦点
	static Object[] dialogFocus;
	/**
	 * Component passed to register(Component) while a Frame held focus; update() uses it to move
	 * the frame's remembered focus into focusOnwer.
	 */
	private static Object focusMenu; //置焦于菜单标志量
	/**
	 * Focus owner to restore when close() runs; close() clears it after reading it.
	 */
	static Component focusOnwer; //记录菜单所有者用于恢复原焦点
	public static EShortcut instance; //当前注册实例
	static int hasMouseDragged; //鼠标拖动响应标志
	//窗口与其当前组件对
	private static Component[] currentComponents = new Component[8];
	/**
	 * Shortcut whose deferred focus request is still valid; a later request or remove() replaces
	 * or clears it so a stale run() does nothing.
	 */
	private static EShortcut dispatchInstance; //需要获取焦点实例
	/**
	 * Component that receives a synthetic MOUSE_RELEASED when the application loses window focus,
	 * ending its drag.
	 */
	protected static Component draggingCompnent; //需停止拖动的组件
	protected static HashSet nonModalDialogs = new HashSet(0, 1);
	/**
	 * Listener holder created by registerEvent(0, obj) and dropped when its last listener is
	 * removed.
	 */
	private static EAction eventAction;
	/**
	 * True between a mouse press and a release that leaves no button held; gates drags and the
	 * modifier handling of the input method switch.
	 */
	private boolean isPressed;//判断是否鼠标按下

	/**
	 * Switch key read from the native layer when the input method type is 0; reset to 0 after each
	 * handled release.
	 */
	private int sougouSwitchEnCnKey = 0; //存储搜狗中英文切换的快捷键, 0为shift，1为ctrl
	private int currentIme = 0; //存储当前输入法
	/**
	 * Time of the last forced input-method status restore; a restore is skipped when the next
	 * modifier release comes within 100 ms of it.
	 */
	private long start = 0;
	private long end = 0;
	public static boolean ifNativeDialogRunning = false;

	protected EShortcut(JDesktopPane desktop) {
		this.desktop = desktop;
	}

	public void setDesktopPane(JDesktopPane p) {
		desktop = p;
	}

	/**
	 * Returns the active window when it is a showing modal Dialog other than c and c is not a
	 * modal Dialog itself, raising that dialog unless c is null; otherwise null. For example a
	 * frame c under an open modal dialog gets the dialog back, a second modal dialog gets null.
	 */
	public static Object checkModalDialog(Object c) {
		Window component = (Window) EShortcut.activeWindow;
		if (component instanceof Dialog
				&& ((Dialog) component).isModal()
				&& c != component
				&& component.isShowing()
				&& (!(c instanceof Dialog) || !((Dialog) c).isModal())) { //focus dialog raising
			if (c != null) {
				component.toFront();
			}
			return component;
		}
		return null;
	}

	/**
	 * Bit 2 of dialogState is the dialog mode flag tested throughout the event handling.
	 */
	public static boolean isInDialog() {
		if ((EShortcut.dialogState & 2) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * While the disableKey deadline is pending, every event reports true except a KEY_PRESSED from
	 * a showing source; such a press, or the deadline passing, resets endTime to 0 and the method
	 * returns false from then on.
	 */
	public static boolean endDialog(KeyEvent keyEvent) {
		if (endTime > 0) {
			if (System.currentTimeMillis() < endTime
					&& (keyEvent == null || keyEvent.getID() != KeyEvent.KEY_PRESSED
					|| !((Component) keyEvent.getSource()).isShowing())) {
				return true;
			}
			endTime = 0;
		}
		return false;
	}

	/**
	 * Opens a 200 ms window during which endDialog swallows key events.
	 */
	public static void disableKey() {
		endTime = System.currentTimeMillis() + 200;
	}

	/**
	 * Only type 0 acts: it forgets the pressed component and clears the button-held bit 0x20, and
	 * on OS 1 lets the menu manager recheck the window that gained focus.
	 */
	public static void setFlag(int type) {
		if (type == 0 && pressedComponent != null) {
			pressedComponent = null;
			EShortcut.dialogState &= ~0x20;
			if (UIConstants.OS == 1) {
				EMenuSelectionManager.manager.checkGainedWindow();
			}
		}
	}

	/**
	 * Subclass hook; 0 means no special state for the given code.
	 */
	public int checkState(int type) {
		return 0; //缺省检查为无处理
	}

	/**
	 * A null component asks the global instance; otherwise the shortcut of the component's
	 * registered frame, and 0 when none exists.
	 */
	public static int checkState(Component component, int type) {
		EShortcut instance = component == null ? EShortcut.instance : getShortcut(component);
		return instance != null ? instance.checkState(type) : 0;
	}

	/**
	 * Inside dialog mode menus are always allowed. Otherwise the shortcut of the item's frame is
	 * asked checkState(0x44): 0 allows, 1 allows only items under the component returned by
	 * checkObject(1, null), any other value refuses.
	 */
	static boolean canProcessMenu(Component win, Component item) {
		if ((EShortcut.dialogState & 2) == 0) {
			EShortcut s = getShortcut(getRegisterWindow(win, false));
			int c = s == null ? 0 : s.checkState(0x44);
			if (c != 0 && (c != 1 || !EMenuSelectionManager.isChild(s.checkObject(1, null), item))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Positive flags are ORed into dumbFlag, other values are ANDed as a mask, so setDumb(~2)
	 * clears bit 2 and setDumb(0) clears all. Example: dumbFlag 0, setDumb(2) with no modal dialog
	 * showing gives value 2, wait 0x10 and dumbFlag 0x12, so the wait cursor is applied to the
	 * main frame and its showing non-modal owned windows.
	 */
	public static void setDumb(int flags) {
		int more = 0, wait = 0;
		EShortcut instance = EShortcut.instance;
		synchronized (EShortcut.class) {
			int newInt = EShortcut.dumbFlag;
			// Only the low three bits form the disable level; bits 8 and 0x10 are recomputed
			// below.
			int value = (flags > 0 ? newInt | flags : newInt & flags) & 7;
			int oldWait = newInt & 0x10, oldFlag = newInt & 8;
			if (value > 0) {
				wait = oldWait;
				more = (flags > 0 ? flags & 8 | oldFlag : oldFlag);
				// The wait cursor is only shown for level 2 or more, when no modal dialog is
				// showing and the subclass does not veto through checkObject(74).
				if (value > 1 && wait == 0) { //禁用鼠标/键盘
					Dialog dialog = EShortcut.activeWindow instanceof Dialog ? (Dialog) EShortcut.activeWindow : null;
					if ((dialog == null || !dialog.isModal() || !dialog.isShowing())
							&& (instance == null || instance.checkObject(74, null) == null)) {
						wait = 0x10;
					}
				}
			}
			EShortcut.dumbFlag = (byte) (value | wait | more);
			// The cursor work below runs only when the wait bit changed or the extra flag newly
			// appeared; otherwise the call ends here.
			if (wait == oldWait) {
				if (more <= oldFlag) {
					return;
				}
				wait = 0;
			}
		}
		if (instance != null) {
			Cursor cursor;
			if (wait != 0) { //禁用鼠标/键盘
				// Entering wait mode marks exitWaitTime with 1; with the extra flag set the cursor
				// is left alone.
				exitWaitTime = 1;
				if (more > 0) {
					return;
				}
				cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
			} else {
				if (more == 0) { //恢复鼠标/键盘
					// A value above 1 means a window gained focus during the wait, so the hover
					// records of all windows are reset before the exit time is stored.
					if (exitWaitTime > 1) {
						processCurrentComponent(null, null, -1);
					}
					exitWaitTime = System.currentTimeMillis();
				}
				//使用框架游标
				cursor = (Cursor) instance.frameCursor;
			}
			instance.checkObject(54, cursor);
			Window frame = instance.mainFrame;
			if (frame != null) {
				frame.setCursor(cursor);
				Window[] windows = frame.getOwnedWindows();
				int i = windows.length;
				while (i-- > 0) {
					Window win = windows[i];
					// Modal dialogs keep their own cursor; hidden JWindows only get the restored
					// cursor, never the wait one.
					if (win == null || (win instanceof Dialog && ((Dialog) win).isModal())) {
						continue; //模式对话框无需游标设置
					}
					if (win.isShowing() || (wait == 0 && win instanceof JWindow)) {
						win.setCursor(cursor);
					}
				}
			}
		}
	}

	/**
	 * Ctrl+End is never blocked. While dumbFlag or waitFlags is set, events are blocked unless
	 * their source lies inside a Dialog. After wait mode ends, for 500 ms on OS 0 any event
	 * stamped at or before the exit time is still blocked, elsewhere only the first 200 ms; after
	 * that, or when the clock runs backwards, exitWaitTime is cleared.
	 */
	public static boolean isWaiting(InputEvent iv) {
		if (iv instanceof KeyEvent) {
			KeyEvent e = (KeyEvent) iv;
			if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_END && e.getModifiers() == KeyEvent.CTRL_MASK) {
				//CTRL+END不视为等待
				return false;
			}
		}
		if (exitWaitTime > 0 || (waitFlags != 0 && iv != null)) {
			if (dumbFlag != 0 || (waitFlags != 0 && iv != null)) {
				Component component;
				component = iv != null ? (Component) iv.getSource() : null;
				while (component != null && !(component instanceof Dialog)) {
					component = component.getParent();
				}
				if (component == null) {
					return true;
				}
				return false;
			}
			long time = System.currentTimeMillis() - exitWaitTime;
			if (time < 500 && time >= 0) {
				return UIConstants.OS == 0 && iv != null ? iv.getWhen() <= exitWaitTime : time < 200;
			}
			exitWaitTime = 0;
		}
		return false;
	}

	/**
	 * A consumed event reports true. With no event but dumb mode on, the component is blocked
	 * unless dialog mode is set and it lies in a Dialog. Otherwise the walk up to a Frame reports
	 * true only when that frame's shortcut answers checkState(4) with 2; a modal Dialog, or when
	 * type is 0 a JDesktopPane above the component, stops the walk with false.
	 */
	public static boolean isConsumed(Component component, MouseEvent e, int type) {
		if (e != null) {
			if (e.isConsumed()) {
				return true;
			}
		} else if (dumbFlag != 0) {
			Component c;
			c = (EShortcut.dialogState & 2) != 0 ? component : null;
			while (c != null && !(c instanceof Dialog)) {
				c = c.getParent();
			}
			if (c == null) {
				return true;
			}
			return false;
		}

		for (Component c = component; c != null; c = c.getParent()) {
			if (c instanceof Frame) {
				Object[] os = search(c, 0);
				if (os != null) {
					EShortcut shortcut = (EShortcut) os[2];
					if (shortcut != null && shortcut.checkState(4) == 2) {
						return true;
					}
				}
				return false;
			}
			if ((type != 0 || c == component || !(c instanceof JDesktopPane))
					&& !(c instanceof Dialog && ((Dialog) c).isModal())) {
				continue;
			}
			break;
		}
		return false;
	}

	/**
	 * Events resolve through their source and fall back to checkObject(62) of the global instance.
	 * Components walk up to the first Frame with a frameInfos row; any Dialog on the way yields
	 * null, so components inside dialogs have no shortcut.
	 */
	public static EShortcut getShortcut(Object object) {
		if (!(object instanceof Component)) {
			if (object instanceof AWTEvent) {
				EShortcut shortcut = getShortcut(((AWTEvent) object).getSource());
				if (shortcut == null && instance != null) {
					shortcut = (EShortcut) instance.checkObject(62, null);
				}
				return shortcut;
			}
			return null;
		}
		Component component = (Component) object;
		while (component != null) {
			if (component instanceof Window) {
				if (component instanceof Frame) {
					Object[] os = search((Frame) component, 0);
					if (os != null) {
						return (EShortcut) os[2];
					}
				}
				if (component instanceof Dialog) {
					return null;
				}
			}
			component = component.getParent();
		}
		return null;
	}

	/**
	 * Refused when checkState(55) is non-zero or dialog mode is on; a move or resize already in
	 * progress is left untouched but still reports true.
	 */
	public final boolean processFrameKey(int type) {
		if (checkState(55) != 0 || (EShortcut.dialogState & 2) != 0) {
			return false;
		}
		if (this.type == 0) {
			checkFrameKey(type);
		}
		return true;
	}

	protected void checkFrameKey(int keyCode) {
	}

	/**
	 * Clears any pending popup selection, then finishes a keyboard drag or resize. Escape
	 * re-applies the component's current bounds first, discarding the adjusted x, frameY, width
	 * and height. checkObject(42, frame) then tells the subclass the move has ended.
	 */
	public void endMove(int keyCode) {
		if (pop != null) {
			//取消弹出菜单
			pop = null;
			EMenuSelectionManager.clearPath();
		}
		if (type != 0) {
			//拖动或改变Frame大小
			JComponent frame = movingComponent;
			DesktopManager desktopmanager = desktop.getDesktopManager();
			if (keyCode == KeyEvent.VK_ESCAPE) {
				//取消改变位置/大小
				if (type < 0) {
					desktopmanager.dragFrame(frame, frame.getX(), frame.getY());
				} else {
					desktopmanager.resizeFrame(frame, frame.getX(), frame.getY(),
							frame.getWidth(), frame.getHeight());
				}
			}
			if (type < 0) {
				desktopmanager.endDraggingFrame(frame);
			} else {
				desktopmanager.endResizingFrame(frame);
			}
			checkObject(42, frame);
			movingComponent = null;
			type = 0;
		}
	}

	/**
	 * Plain arrows step 10 pixels, arrows with any modifier 1 pixel; Escape and Enter end the
	 * move. Dragging changes x or frameY; any key other than up, down or left moves right. Always
	 * returns true.
	 */
	protected boolean processMove(KeyEvent evt, int keyCode) {
		if (type != 0) {
			//拖动或改变Frame大小
			DesktopManager desktopmanager = desktop.getDesktopManager();
			int axis = evt.getModifiers() == 0 ? 10 : 1;
			switch (keyCode) {
				case KeyEvent.VK_ESCAPE:
				case KeyEvent.VK_ENTER:
					endMove(keyCode);  //处理结束
					break;
				default:
					if (type < 0) { //KeyEvent.VK_UP,KeyEvent.VK_DOWN,KeyEvent.VK_LEFT,KeyEvent.VK_RIGHT
						if (keyCode == KeyEvent.VK_UP) {
							frameY -= axis;
						} else if (keyCode == KeyEvent.VK_DOWN) {
							frameY += axis;
						} else if (keyCode == KeyEvent.VK_LEFT) {
							x -= axis;
						} else {
							x += axis;
						}
						desktopmanager.dragFrame(movingComponent, x, frameY);
					} else {
						// Resize limits come from the screen size: height stays above 60 and below
						// the screen height, width above 150 and at most the screen width; steps
						// outside are ignored.
						Dimension desktopDimension = Toolkit.getDefaultToolkit().getScreenSize();
						// The first arrow fixes the edge. Example: height 300, first DOWN sets
						// directionY to DOWN and grows to 310 at the bottom; UP then gives -10
						// plus 300, shrinking back. If UP came first, frameY also moves up by 10,
						// so the top edge grows.
						if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_UP) {
							int toward = directionY;
							if (toward == 0) {
								toward = keyCode;
								directionY = keyCode;
							}
							if (toward != keyCode) {
								axis = -axis;
							}
							axis += height;
							if (axis > 60 && axis < desktopDimension.height) {
								if (toward != KeyEvent.VK_DOWN) {
									frameY -= axis - height;
								}
								height = axis;
							}
						} else {
							int toward = directionX;
							if (toward == 0) {
								toward = keyCode;
								directionX = keyCode;
							}
							if (toward != keyCode) {
								axis = -axis;
							}
							axis += width;
							if (axis > 150 && axis <= desktopDimension.width) {
								if (toward != KeyEvent.VK_RIGHT) {
									x -= axis - width;
								}
								width = axis;
							}
						}
						desktopmanager.resizeFrame(movingComponent, x, frameY, width, height);
					}
			}
		}
		return true;
	}

	/**
	 * For a frame the remembered focus wins, then the window's own focus owner. For any other
	 * window the first still-showing entry of dialogFocus is returned, a snapshot taken by
	 * register(Component), whichever dialog it came from.
	 */
	protected static Component getFocusOnwer(Component component) {
		while (component != null && !(component instanceof Window)) {
			component = component.getParent();
		}
		if (component == null) {
			return null;
		}
		if (!(component instanceof Frame)) {
			int i = dialogFocus != null ? dialogFocus.length : 0;
			for (int j = 0; j < i; j++) {
				Component c = (Component) EBeanUtilities.getReference((WeakReference) dialogFocus[j]);
				if (c != null && c.isShowing()) {
					return c;
				}
			}
			return null;
		}
		Object[] os = search(component, 0);
		if (os != null && os[1] != null) {
			return (Component) os[1]; //记录焦点
		}
		return ((Window) component).getFocusOwner();
	}

	/**
	 * Chooses the component to refocus after a popup closes: a pending focusOnwer first, else the
	 * frame's remembered focus, falling back to the default traversal component and finally the
	 * frame when the candidate is the frame or the closing component. When checkObject(34, frame)
	 * answers, run() is scheduled to activate range input.
	 */
	static void close(Frame frame, Object component) {
		Component owner = EShortcut.focusOnwer;
		if (owner != null) {
			EShortcut.focusOnwer = null;
		} else {
			owner = getFocusOnwer(frame);
			if (owner == null || owner == frame || owner == component) {
				owner = frame.getFocusTraversalPolicy().getDefaultComponent(frame);
				if (owner == null || owner == component) {
					owner = frame;
				}
			}
		}
		EShortcut shortcut = null;
		// A real component is recorded and focused; a focus landing on the frame clears the record
		// and lets the shortcut handle it through checkObject(43) instead.
		if (owner != frame) {
			update(frame, owner);
			owner.requestFocusInWindow();
			shortcut = getShortcut(frame);
		} else {
			Object[] os = search(frame, 0);
			if (os != null) {
				EShortcut instance = (EShortcut) os[2];
				os[1] = null; //清除焦点记录         
				if (instance != null) {
					instance.checkObject(43, null);
				} else {
					frame.requestFocusInWindow();
				}
				shortcut = instance;
			}
		}
		if (shortcut != null && shortcut.checkObject(34, frame) != null) {
			shortcut.activateRangeInput = true;
			SwingUtilities.invokeLater(shortcut);
		}
	}

	/**
	 * For a Frame it records focusOwner in focusMenu and returns the frame. For other windows it
	 * snapshots up to three focusable components from the focus owner upward as weak references
	 * and returns the focus owner, or the window when it has none.
	 */
	static Component register(Component focusOwner) {
		EShortcut.focusOnwer = null;
		EShortcut.dialogFocus = null;
		Component component = focusOwner;
		while (component != null) {
			if (component instanceof Window) {
				if (component instanceof Frame) {
					EShortcut.focusMenu = focusOwner;
				} else {
					Component owner = ((Window) component).getFocusOwner();
					if (owner != null) {
						EShortcut.dialogFocus = new Object[3];
						int i = 0;
						for (Component c = owner; c != null && i < 3; c = c.getParent()) {
							if (c.isFocusable()) {
								dialogFocus[i++] = EBeanUtilities.weakReference(c);
							}
						}
						return owner;
					}
				}
				return component;
			}
			component = component.getParent();
		}
		return null;
	}

	/**
	 * Records c as the remembered focus of the Frame containing component, creating its frameInfos
	 * row if needed; non-Frame windows are ignored, and on OS 1 an unselected EMenu is not
	 * recorded. A c equal to focusMenu moves the previous record into focusOnwer so close() can
	 * return focus there.
	 */
	public static void update(Component component, Component c) {
		while (component != null) {
			if (component instanceof Window) {
				if (!(component instanceof Frame)) {
					break;
				}
				if (UIConstants.OS == 1
						&& c instanceof EMenu
						&& !((EMenu) c).isSelected()) {
					break;
				}
				Object[] os = search(component, 1);
				if (c == null) {
					EShortcut.focusOnwer = null;
				} else if (c == EShortcut.focusMenu) {
					EShortcut.focusMenu = null;
					EShortcut.focusOnwer = (Component) os[1];
				}
				if (component != c) {
					os[1] = c;
				}
				break;
			}
			component = component.getParent();
		}
	}

	/**
	 * The frame's row is deleted and its hover pair cleared first, so no stale entry survives even
	 * when this object is not the global instance; only the global instance also detaches its
	 * listeners and returns true.
	 */
	public boolean remove() {
		if (dispatchInstance == this) {
			dispatchInstance = null;
		}
		search(mainFrame, -2);
		processCurrentComponent(mainFrame, null, -WindowEvent.WINDOW_CLOSED);
		if (instance == this) {
			instance = null;
			Toolkit.getDefaultToolkit().removeAWTEventListener(this);
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(this);
			return true;
		}
		return false;
	}

	/**
	 * Only the first caller becomes the global instance; later calls do nothing.
	 */
	public void register() {
		if (instance == null) {
			instance = this;
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(this);
			Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.WINDOW_EVENT_MASK
					| AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK
					| AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
					| AWTEvent.INPUT_METHOD_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
		}
	}

	/**
	 * Besides detaching the global listeners, drops the menu item cache and every frameInfos row.
	 */
	protected static void removeAll() {
		if (EShortcut.instance != null) {
			Toolkit.getDefaultToolkit().removeAWTEventListener(EShortcut.instance);
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(EShortcut.instance);
			EShortcut.instance = null;
		}
		EMenuItem.cashSize = 0;
		EMenuItem.itemCash = null;
		EShortcut.frameInfos = null;
	}

	/**
	 * Nothing happens in dialog mode or while bit 0x20000 is set, or when checkObject(18, win)
	 * vetoes. A negative force defers the request to run() via dispatchInstance. The target is the
	 * remembered focus, else the default traversal component, else the frame.
	 */
	public static void requestFocus(Container win, int force) {
		if ((EShortcut.dialogState & 0x20002) != 0) {
			return;
		}
		Object[] os = search(win, 0);
		if (os != null) {
			EShortcut shortcut = (EShortcut) os[2];
			if (shortcut != null && shortcut.checkObject(18, win) != null) {
				return;
			}
			if (force < 0 && shortcut != null) {
				//在下一次事件处理中置焦
				EShortcut.dispatchInstance = shortcut;
				shortcut.dispatchFocus = true;
				SwingUtilities.invokeLater(shortcut);
				return;
			}
			if ((UIConstants.systemConfig & 2) == 0 && (UIConstants.systemConfig & 0x10000) == 0) {
				((Frame) win).toFront();
			}
			Component comp = (Component) os[1];
			if (comp == null) {
				comp = win.getFocusTraversalPolicy().getDefaultComponent(win);
				if (comp == null) {
					comp = win;
				}
			}
			// An unusable target (the frame itself, hidden or disabled) only acts when force is
			// non-zero and no menu holds focus: focus is pulled off a child JWindow back to the
			// frame and the subclass handles it through checkObject(43).
			if (comp == win || !comp.isShowing() || !comp.isEnabled()) {
				if (force == 0 || EMenuSelectionManager.hasFocus()) {
					return;
				}
				Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				if (c instanceof JWindow && c.getParent() == win) {
					win.requestFocus();
				}
				if (shortcut != null) {
					shortcut.checkObject(43, null);
				}
			} else {
				if (force != 0 && EMenuSelectionManager.hasFocus()) {
					return;
				}
				if (comp.hasFocus()) { //已有焦点无需置焦
					return;
				}
				comp.requestFocus();
			}
		}
	}

	//paras[i][0]=Frame
	//paras[i][1]=focus缺省控件
	//paras[i][2]=帧EShortcut
	private static Object[] search(Component c, int mode) {
		// frameInfos rows are [frame, remembered focus, shortcut] packed from index 0; the first
		// null row ends the scan and is the free slot. Mode 0 finds, a positive mode finds or
		// creates, a negative mode finds and deletes by shifting later rows down. Example: a full
		// table of 5 grows to 10, old rows copied, the new row at index 5.
		Object[][] ps = EShortcut.frameInfos;
		int size = ps != null ? ps.length : 0;
		int i = size;
		for (int j = 0; j < size; j++) {
			Object[] obs = ps[j];
			if (obs == null) {
				i = j;
				break;
			}
			if (c == obs[0]) {
				if (mode < 0) {
					//删除
					int b = size - j - 1;
					if (b > 0) {
						System.arraycopy(ps, j + 1, ps, j, b);
					}
					ps[size - 1] = null;
				}
				return obs;
			}
		}
		if (mode > 0) {
			//创建
			Object[] obs = new Object[3];
			obs[0] = c; //Frame
			if (i == size) {
				Object[][] n = EShortcut.frameInfos;
				EShortcut.frameInfos = ps = new Object[size + 5][];
				if (size > 0) {
					System.arraycopy(n, 0, ps, 0, size);
				}
			}
			ps[i] = obs;
			return obs;
		}
		return null;
	}

	/**
	 * Registers the listeners only for the first shortcut, but gives every frame a row whose
	 * shortcut slot is this object. currentComponents[0] takes the frame so the first hover pair
	 * belongs to it.
	 */
	public final void registerFrame(Frame mainFrame) {
		if (instance == null) {
			instance = this;
			currentComponents[0] = mainFrame;
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(this);
			Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.WINDOW_EVENT_MASK
					| AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK
					| AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
					| AWTEvent.INPUT_METHOD_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
		}
		search(mainFrame, 1)[2] = this;
		this.mainFrame = mainFrame;
	}

	/**
	 * Only key events whose source is the main frame itself are handled here, since the global
	 * listener has already seen them; returning the consumed state stops further dispatch.
	 */
	@Override
	public boolean postProcessKeyEvent(KeyEvent e) {
		if (e.getSource() == mainFrame) {
			if (!e.isConsumed()) {
				eventDispatched(e);
			}
			return e.isConsumed();
		}
		return false;
	}

	/**
	 * The single entry point for all global events; mouse, key, focus and window events each take
	 * their own branch below, and the source must be a Component.
	 */
	@Override
	public void eventDispatched(AWTEvent event) {
		int id = event.getID();
		Object source = event.getSource();
		if (!(source instanceof Component)) {
			return;
		}
		Component compo = (Component) source;

		if (event instanceof MouseEvent) {
			//鼠标事件处理
			registerEvent(id, event);
			MouseEvent me = (MouseEvent) event;
			Component targetCompo = null;
			int mousemask = me.getModifiersEx()
					& (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK);
			int state = EShortcut.dialogState;
			// Bit 0x100 is set when focus moved between registered windows; the first entry
			// afterwards restores the hover record of the entered window and clears the bit.
			// Otherwise the previously hovered menu item or group is unmarked.
			if (id == MouseEvent.MOUSE_ENTERED) {
				if ((state & 0x100) != 0) {
					if (UIConstants.OS == 1
							&& (UIConstants.systemConfig & 0x800) != 0) {
						UIConstants.systemConfig &= ~0x800;
					}
					state &= ~0x100;
					processCurrentComponent(getRegisterWindow(compo, false), null, -id);
				} else if (EShortcut.currentMouse instanceof EMenuItem) {
					EMenuItem o = (EMenuItem) EShortcut.currentMouse;
					o.setMasks(0xfffffffd);
					if (o != compo && (o.flag & 8) != 0 && !o.isShowing()) {
						ToolTip.processMouse(null, o);
					}
				} else if (EShortcut.currentMouse instanceof Groupable) {
					((Groupable) EShortcut.currentMouse).setGroup(null, null);
				}
				// Entering a menu item marks it, and records it as the window's current item when
				// the application has lost window focus or a button is held inside a dialog.
				if (compo instanceof EMenuItem) {
					((EMenuItem) compo).masks |= 0x42;
					if ((UIConstants.systemConfig & 0x800) != 0
							|| (mousemask != 0 && EShortcut.activeWindow instanceof Dialog)) {
						processCurrentComponent(null, compo, 0);
					}
				}
				targetCompo = compo;
				// A pressed component is forgotten when no button is held any more or it has been
				// hidden; the local state is then written back with the entered bit 0x10.
				if (pressedComponent != null && (mousemask == 0 || !pressedComponent.isShowing())) {
					pressedComponent = null;
					state &= ~0x20;
				}
				EShortcut.dialogState = state | 0x10; //记录鼠标已进入
			} else if (id == MouseEvent.MOUSE_EXITED) {
				EShortcut.dialogState &= ~0x10;
				if (compo instanceof EMenuItem) {
					((EMenuItem) compo).setMasks(0xfffffff9);
				}
				EShortcut.currentMouse = null;
			} else {
				// Click tracking compares identity hash codes, so the same component always maps
				// to the same value.
				int targetIdentifyID = System.identityHashCode(compo);
				if (id == MouseEvent.MOUSE_PRESSED) {
					// On OS 0 a press with Shift or Ctrl sets native flags so the input method's
					// Chinese/English status is kept across the modifier release: type 0 depends
					// on its switch key, other types record 1 for Shift and 2 for Ctrl when the
					// native version value is 7 or higher.
					if (((me.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0 || (me.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0)
							&& UIConstants.OS == 0) {
						// 64为shift键，128为CTRL键
						if (currentIme == 0) {
							if ((me.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0 && sougouSwitchEnCnKey == 0) {
								ENativeMethods.ifKeepInputMethodStatus = true;
							}
							if ((me.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0 && sougouSwitchEnCnKey == 1) {
								ENativeMethods.ifKeepInputMethodStatus = true;
							}
						} else {
							if (ENativeMethods.getWinOSVersion() >= 7) {
								if (currentIme == 1 || currentIme == 5) {
									if ((me.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0) {
										ENativeMethods.lastkeepstatus = 1;
									}
									if ((me.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) {
										ENativeMethods.lastkeepstatus = 2;
									}
									ENativeMethods.ifKeepInputMethodStatus = true;
								} else if (currentIme == 4) {
									if ((me.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0) {
										ENativeMethods.ifKeepInputMethodStatus = true;
									}
								}
							} else {
								if (currentIme == 1 || currentIme == 4 || currentIme == 5) {
									if ((me.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0) {
										ENativeMethods.ifKeepInputMethodStatus = true;
									}
								}
							}
						}
					}
					// The press marks a button as held, ends any input composition, and lets
					// checkObject(73) veto and consume the press.
					UIConstants.systemConfig &= ~0x1000;
					EShortcut.dialogState |= 0x20; //记录鼠标按下未释放
					stopInputMethod(null);
					if (checkObject(compo, 73, compo) != null) {
						me.consume();
						return;
					}
					// For application type 1 on OS 1 a TextEditor gets a synthetic FOCUS_GAINED on
					// every press.
					if (AppContext2.appType == 1
							&& UIConstants.OS == 1
							&& compo instanceof TextEditor) {
						KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(new FocusEvent(compo, FocusEvent.FOCUS_GAINED, false));
					}
					//检测双击/三击
					if (EShortcut.pressed == 1) {
						if (EShortcut.doublePressed != 0) {
							EShortcut.firstPressed = EShortcut.doublePressed;
						}
						EShortcut.secondPressed = targetIdentifyID;
						EShortcut.doublePressed = targetIdentifyID;
					} else {
						if (me.getClickCount() == 2 && EShortcut.firstPressed != targetIdentifyID) {
							//不同组件双击处理
							if (EShortcut.secondPressed != targetIdentifyID) {
								UIConstants.systemConfig |= 0x1000;
								int i = System.identityHashCode(compo.getParent());
								if (i != EShortcut.firstPressed && i != EShortcut.secondPressed) {
									EShortcut.pressed = 0;
									me.consume();
									return;
								}
							}
						}
						EShortcut.firstPressed = targetIdentifyID;
						if (EShortcut.doublePressed != targetIdentifyID) {
							EShortcut.doublePressed = 0;
						}
						EShortcut.secondPressed = 0;
						EShortcut.pressed = 1;
					}
					// Pressing also closes open menu paths. A showing non-popup JWindow owned by a
					// Frame is raised above any other showing owned window it overlaps, and the
					// owner frame is raised when inactive unless config bit 2 is set.
					pressedComponent = compo;
					EMenuSelectionManager.clearPath(event, 0);
					Component window = compo;
					while (window != null) {
						if (window instanceof Window) {
							if (window instanceof JWindow
									&& !(window instanceof EPopup)
									&& window.isShowing()) {
								Container p = window.getParent();
								if (p instanceof Frame) {
									Window[] ws = ((Window) p).getOwnedWindows();
									int i = ws.length;
									while (i-- > 0) {
										Window w = ws[i];
										if (w == window) {
											continue;
										}
										if (w != null && w.isShowing()
												&& window.getX() + window.getWidth() > w.getX()
												&& w.getX() + w.getWidth() > window.getX()
												&& window.getY() + window.getHeight() > w.getY()
												&& w.getY() + w.getHeight() > window.getY()) {
											((Window) window).toFront();
											break;
										}
									}
									if ((UIConstants.systemConfig & 2) == 0 && !((Frame) p).isActive()) {
										((Frame) p).toFront();
									}
								}
							}
							break;
						}
						window = window.getParent();
					}
					isPressed = true;
				} else if (id == MouseEvent.MOUSE_RELEASED) {
					Component currentMouse = EShortcut.currentMouse;
					// A release counts as a menu entry release when menu flag 0x80 is set, the
					// target is not a menu item and something is hovered.
					boolean entryItem = (EMenuItem.menuFlag & 0x80) != 0
							&& !(compo instanceof EMenuItem)
							&& currentMouse != null;
					// A release away from the hovered component restores a modal dialog's hover
					// record when windows differ, finishes menu item handling in the same window,
					// or with no button left schedules moveMouse through bit 0x2000 and run().
					if (entryItem || compo != currentMouse) {
						Component w = getRegisterWindow(compo, false);
						if (w != null) {
							if (w != getRegisterWindow(currentMouse, false)) {
								if (w instanceof Dialog) {
									processCurrentComponent(w, null, -id);
								}
							} else if (entryItem || currentMouse instanceof EMenuItem) {
								EMenuItem o = entryItem ? null : (EMenuItem) currentMouse;
								if (dumbFlag == 0 && canProcessMenu(w, o)
										&& (entryItem || EMenuSelectionManager.manager.canEnter(o))) {
									if (o != null) {
										o.setMasks(0xffffffbf);
									}
									if (entryItem) {
										EMenuSelectionManager.checkMouseReleased(null, me, false);
									}
								}
							} else if (mousemask == 0) {
								EShortcut.dialogState |= 0x2000;
								SwingUtilities.invokeLater(this);
							}
						}
					}
					// The button-held state is cleared only when no mouse button remains down.
					if (mousemask == 0) {
						setFlag(0);
					}
					if ((EShortcut.dialogState & 0x20) == 0) {
						isPressed = false;
					}
					// Without a tracked press, a release on a menu item or in a Frame window is
					// consumed unless it matches doublePressed. With a tracked press, a release on
					// the first or second target sets pressed to 2 so the click passes; any other
					// such release is consumed.
					if (EShortcut.pressed != 1) {
						if ((EShortcut.pressed == 0 || EShortcut.doublePressed != targetIdentifyID)
								&& (compo instanceof EMenuItem || getRegisterWindow(compo, false) instanceof Frame)) {
							me.consume();
							EShortcut.pressed = 0;
							return;
						}
						EShortcut.doublePressed = 0;
					} else if (targetIdentifyID == EShortcut.firstPressed || targetIdentifyID == EShortcut.secondPressed) {
						EShortcut.pressed = 2;
					} else if (compo instanceof EMenuItem || getRegisterWindow(compo, false) instanceof Frame) {
						me.consume();
						return;
					}
				} else if (id == MouseEvent.MOUSE_CLICKED) {
					// A click passes only after a matching release (pressed 2) or when it lands on
					// the second press target.
					if (EShortcut.pressed != 2 && (EShortcut.pressed == 0 || targetIdentifyID != EShortcut.secondPressed)) {
						EShortcut.pressed = 0;
						me.consume();
						return;
					}
				} else if (id == MouseEvent.MOUSE_DRAGGED) {
					// Drags pass only while a press is held and only on the first or second press
					// target.
					if (!isPressed) {
						me.consume();
						return;
					}
					if (targetIdentifyID != firstPressed && targetIdentifyID != secondPressed) {
						me.consume();
						return;
					}
					targetCompo = compo;
				} else if (id == MouseEvent.MOUSE_MOVED) {
					// Moves over a new component are left to MOUSE_ENTERED; only moves over the
					// tracked component update the coordinates.
					targetCompo = compo;
					EShortcut.dialogState &= ~0x2000; //清除移动标志
					if (targetCompo != EShortcut.currentMouse) {
						return;
					}
				} else if (id == MouseEvent.MOUSE_WHEEL) {
					// The wheel closes menus and ends composition first; wheel events on disabled
					// components are consumed.
					EMenuSelectionManager.clearPath(compo, -1);
					stopInputMethod(null);
					if (!compo.isEnabled()) {
						me.consume();
						return;
					}
				}
			}

			// Offsets are summed up to and including the window. Example: component at (10,20) in
			// a panel at (5,5) in a window at (100,200) gives absolute (115,225). A drag onto
			// another component keeps the tracked one and converts its coordinates relative to it;
			// bit 0x80 forces a fresh record.
			if (targetCompo != null) {
				//更新绝对坐标
				int x = me.getX();
				int y = me.getY();
				int reset = EShortcut.dialogState & 0x80;
				if (targetCompo != EShortcut.currentMouse || reset != 0) {
					int absX = 0, absY = 0;
					Component c = targetCompo;
					while (c != null) {
						absX += c.getX();
						absY += c.getY();
						if (c instanceof Window) {
							break; //Window中坐标为绝对坐标
						}
						c = c.getParent();
					}
					if (id != MouseEvent.MOUSE_DRAGGED || reset != 0) {
						EShortcut.dialogState &= ~0x80;
						EShortcut.currentMouse = compo;
						EShortcut.absoluteX = absX;
						EShortcut.absoluteY = absY;
					} else {
						x += absX - EShortcut.absoluteX;
						y += absY - EShortcut.absoluteY;
					}
				}
				EShortcut.relativeX = x;
				EShortcut.relativeY = y;
			}
			// While a button is held, a press outside the floating popup disposes it and removes
			// it from the application context.
			if (isPressed) {
				AppContext2 app = AppContext2.findContext(null);
				FloatingPopup popup = (FloatingPopup) app.getAttribute(FloatingPopup.class);
				if (popup != null && !popup.containsPoint(event.getSource(), EShortcut.absoluteX, EShortcut.absoluteY)) {
					app.putProperty(FloatingPopup.class, null);
					popup.dispose();
				}
			}
			mouseEvent(id, me, compo);
			// Bit 0x4000 swallows exactly one release after the subclass hook has seen it.
			if (id == MouseEvent.MOUSE_RELEASED && (EShortcut.dialogState & 0x4000) != 0) {
				EShortcut.dialogState &= ~0x4000; //不予响应
				return;
			}
			// During wait mode, events outside dialog mode are consumed, except mouse exits and
			// exits on Fireable components.
			if (isWaiting(me)) { //处理等待游标
				if ((id == MouseEvent.MOUSE_EXITED || id == MouseEvent.MOUSE_EXITED) && compo instanceof Fireable) {
					return;
				}
				if (id != MouseEvent.MOUSE_EXITED && (EShortcut.dialogState & 2) == 0) {
					me.consume();
				}
			}
		} else if (event instanceof KeyEvent) {
			//键盘事件处理
			KeyEvent ke = (KeyEvent) event;
			char keyChar = ke.getKeyChar();
			int keyCode = ke.getKeyCode();
			// An Escape char within 200 ms of keyTime is consumed before any other key handling.
			if (keyChar == KeyEvent.VK_ESCAPE
					&& System.currentTimeMillis() - keyTime < 200) {
				ke.consume();
				return;
			}
			int modifiers = ke.getModifiers();
			int series = EShortcut.pressedKeyCharSeries;
			if (id == KeyEvent.KEY_PRESSED) {
				// On OS 0, Shift and Ctrl presses refresh the input method type; a press cancels a
				// pending keep set by the other modifier, and a held mouse button requests a keep,
				// matching the mouse press logic above.
				if ((keyCode == KeyEvent.VK_SHIFT || keyCode == KeyEvent.VK_CONTROL) && UIConstants.OS == 0) {
					//输入法中英文切换处理
					currentIme = ENativeMethods.getCurrentImeType();
					if (currentIme == 0) {
						sougouSwitchEnCnKey = ENativeMethods.GetSogouCnEnSwitchKey(); //0为shift，1为ctrl
						if (isPressed) {
							if (keyCode == KeyEvent.VK_SHIFT && sougouSwitchEnCnKey == 0) {
								ENativeMethods.ifKeepInputMethodStatus = true;
							}
							if (keyCode == KeyEvent.VK_CONTROL && sougouSwitchEnCnKey == 1) {
								ENativeMethods.ifKeepInputMethodStatus = true;
							}
						}
					} else {
						if (keyCode == KeyEvent.VK_SHIFT) {
							ENativeMethods.shiftReleased = false;
							if (ENativeMethods.lastkeepstatus > 0 && ENativeMethods.lastkeepstatus == 2) {
								ENativeMethods.ifKeepInputMethodStatus = false;
							}
						}
						if (keyCode == KeyEvent.VK_CONTROL) {
							ENativeMethods.ctrlReleased = false;
							if (ENativeMethods.lastkeepstatus > 0 && ENativeMethods.lastkeepstatus == 1) {
								ENativeMethods.ifKeepInputMethodStatus = false;
							}
						}
						if (isPressed) {
							if (ENativeMethods.getWinOSVersion() >= 7) {
								if (keyCode == KeyEvent.VK_SHIFT) {
									if (currentIme == 1 || currentIme == 4 || currentIme == 5) {
										ENativeMethods.lastkeepstatus = 1;
										ENativeMethods.ifKeepInputMethodStatus = true;
									}
								} else {
									if (currentIme == 1 || currentIme == 5) {
										ENativeMethods.lastkeepstatus = 2;
										ENativeMethods.ifKeepInputMethodStatus = true;
									}
								}
							} else {
								if (currentIme == 1 || currentIme == 4 || currentIme == 5) {
									ENativeMethods.ifKeepInputMethodStatus = true;
								}
							}
						}
						// A handle state of 2 discards any pending keep request and resets the
						// handle.
						if (ENativeMethods.cnenMessageHandle == 2) {
							if (ENativeMethods.ifKeepInputMethodStatus) {
								ENativeMethods.ifKeepInputMethodStatus = false;
							}
							ENativeMethods.cnenMessageHandle = 0;
						}
					}
				}
				int masks = ke.getModifiersEx()
						& (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK);
				// Alt with a mouse button held sets bit 0x400, which makes the Alt release forget
				// the last key; Alt, F2, F3 and F11 end the composition on the source.
				if (keyCode == KeyEvent.VK_ALT || keyCode == KeyEvent.VK_F2
						|| keyCode == KeyEvent.VK_F3 || keyCode == KeyEvent.VK_F11) {
					if (keyCode == KeyEvent.VK_ALT && masks != 0) {
						EShortcut.dialogState |= 0x400;
					}
					stopInputMethod(compo);
				}
				lastPressedKeyCode = keyCode;
				// Auto-repeat of the newest char is not added again. Example: pressing 'a' then
				// 'b' turns 0 into 0x61 then 0x6162; when the low byte has been cleared by a
				// release, the next char fills it without shifting.
				if ((byte) series != (byte) keyChar) {
					if ((byte) series != 0) {
						series = series << 8;
					}
					EShortcut.pressedKeyCharSeries = series |= keyChar & 0xff;
				}
				lastPressedKeyChar = keyChar;
				EMenuSelectionManager.consumeKeyTyped = false;
				keyPressedCount++;
				// Lock keys go to checkObject(22); Alt closes tooltips only while a menu is open;
				// Pause is consumed on OS 1 and otherwise falls through; other keys close tooltips
				// when no button is held.
				switch (keyCode) {
					case KeyEvent.VK_SCROLL_LOCK:
					case KeyEvent.VK_NUM_LOCK:
					case KeyEvent.VK_CAPS_LOCK:
						checkObject(22, ke);
						break;
					case KeyEvent.VK_ALT:
						if (EMenuSelectionManager.count > 0) {
							ToolTip.close();
							ToolTip2022.close();
						}
						break;
					case KeyEvent.VK_CONTROL:
					case KeyEvent.VK_SHIFT:
						break;
					case KeyEvent.VK_PAUSE:
						if (UIConstants.OS == 1) {
							ke.consume();
							return;
						}
					default:
						if (masks == 0) {
							ToolTip.close();
							ToolTip2022.close();
						}
				}
				if (EMenuSelectionManager.count == 0) {
					EMenuItem.exitInstPreview();  //按下其它键退出当前提示浮动窗
				}
				//自动化测试状态下忽略ALT键盘输入
				if (testKeyCount == 3 && (modifiers & KeyEvent.ALT_MASK) != 0) {
					ke.consume();
					return;
				}
				// Listeners registered through registerEvent may consume the press; the following
				// typed event is then swallowed too.
				registerEvent(id, ke);
				if (ke.isConsumed()) {
					EMenuSelectionManager.consumeKeyTyped = true;
					return;
				}
			} else if (id == KeyEvent.KEY_RELEASED) {
				// On OS 0 a modifier release restores the kept input method status, skipping it
				// when the previous restore was less than 100 ms ago.
				if (UIConstants.OS == 0) {
					//输入法中英文切换处理
					if (keyCode == KeyEvent.VK_SHIFT) {
						ENativeMethods.shiftReleased = true;
					}
					if (keyCode == KeyEvent.VK_CONTROL) {
						ENativeMethods.ctrlReleased = true;
					}
					if (ENativeMethods.ifKeepInputMethodStatus) {
						if (currentIme == 0) {
							if (keyCode == KeyEvent.VK_SHIFT || keyCode == KeyEvent.VK_CONTROL) {
								end = System.currentTimeMillis();
								if (end - start > 100) {
									if (keyCode == KeyEvent.VK_SHIFT && sougouSwitchEnCnKey == 0) {
										ENativeMethods.KeepInputMethodEnCnStatus(1);
									}
									if (keyCode == KeyEvent.VK_CONTROL && sougouSwitchEnCnKey == 1) {
										ENativeMethods.KeepInputMethodEnCnStatus(2);
									}
								}
								ENativeMethods.ifKeepInputMethodStatus = false;
								start = System.currentTimeMillis();
							}
							sougouSwitchEnCnKey = 0;
						} else {
							if (ENativeMethods.cnenMessageHandle == 1) {
								ENativeMethods.KeepInputMethodEnCnStatus(ENativeMethods.lastkeepstatus);
								ENativeMethods.ifKeepInputMethodStatus = false;
								ENativeMethods.cnenMessageHandle = 2;
							} else {
								if (keyCode == KeyEvent.VK_SHIFT) {
									if ((currentIme == 4)
											|| ((currentIme == 5) && ENativeMethods.getWinOSVersion() == 7)
											|| (ENativeMethods.getWinOSVersion() == 5)) {
										end = System.currentTimeMillis();
										if (end - start > 100) {
											ENativeMethods.KeepInputMethodEnCnStatus(1);
										}
										ENativeMethods.ifKeepInputMethodStatus = false;
										start = System.currentTimeMillis();
									}
								}
							}
							currentIme = 0;
						}
					}
				}
				// Releasing Alt after a mouse-assisted Alt press forgets it, so the bare Alt
				// release does not open the menu bar.
				if (keyCode == KeyEvent.VK_ALT && (EShortcut.dialogState & 0x400) != 0) {
					lastPressedKeyCode = -1;
					EShortcut.dialogState &= ~0x400;
				}
				boolean changed = true;
				// Mask 10 covers Ctrl and Alt. A printable char released that is not the newest
				// held one is removed from the series. Example: 0x616263 and release 'b' matches
				// at shift 8, leaving 0x63 plus 0x61 shifted to 0x6100, giving 0x6163. A char
				// found nowhere sets isTyped.
				if ((modifiers & 10) == 0 && (byte) keyChar > KeyEvent.VK_SPACE && (byte) keyChar != (byte) series) {
					for (int i = 8; i < 32; i += 8) {
						if ((byte) keyChar == (byte) (series >> i)) {
							changed = false;
							EShortcut.pressedKeyCharSeries = series & (1 << i) - 1
									| series >>> i + 8 << i;
							break;
						}
					}
					if (changed) {
						changed = false;
						isTyped = true;
					}
				}
				// Releasing the newest char clears only the low byte, leaving older ones in place.
				if (changed && (byte) keyChar == (byte) series) {
					EShortcut.pressedKeyCharSeries = series & ~0xff;
				}
				// lastPressedKeyCode survives only when the release matches the last press, which
				// the bare Alt check below needs.
				if (keyCode != lastPressedKeyCode) {
					lastPressedKeyCode = -1;
				}
				keyPressedCount = 0;
				int keyID = ke.hashCode();
				// The same event seen twice keeps the count. Otherwise Alt+9 from 0 gives 1, Alt+7
				// from 1 gives 2, Alt+9 from 2 gives 3, and any other release resets to 0.
				byte mode = keyID == lastKeyEvent ? testKeyCount : 0;
				lastKeyEvent = keyID;
				if ((modifiers & KeyEvent.ALT_MASK) != 0 && mode == 0) {
					switch (testKeyCount) {
						case 1:
							if (keyCode == KeyEvent.VK_7) {
								mode = 2;
							}
							break;
						// At count 3 an Alt release calls a static process(KeyEvent) looked up by
						// class name through reflection, ignoring any exception, and the count
						// returns to 0.
						case 3:
							//自动化测试处理
							try {
								Class.forName("test.MainProcess").getMethod("process", new Class[]{KeyEvent.class}).invoke(null, new Object[]{ke});
							} catch (Exception exception) {
							}
							break;
						default:
							if (keyCode == KeyEvent.VK_9) {
								mode = (byte) (testKeyCount + 1);
							}
					}
				}
				testKeyCount = mode;
				// A release whose press was consumed is consumed too.
				if (EMenuSelectionManager.consumeKeyTyped) {
					EMenuSelectionManager.consumeKeyTyped = false;
					ke.consume();
					return;
				}
			} else if (EMenuSelectionManager.consumeKeyTyped) { //跟随KeyPressed消耗
				if (lastPressedKeyChar == keyChar || (modifiers & KeyEvent.ALT_GRAPH_MASK) != 0) {
					lastPressedKeyChar = (char) 0;
					ke.consume();
					return;
				}
				EMenuSelectionManager.consumeKeyTyped = false;
			} else {
				if (EMenuSelectionManager.count == 0) {
					EMenuItem.exitInstPreview();  //按下其它键退出当前提示浮动窗
				}
				registerEvent(id, ke);
			}
			// Bit 1 of dialogState consumes every key event.
			if ((EShortcut.dialogState & 1) != 0) {
				ke.consume();
				return;
			}
			// The shortcut is that of the source's Frame; inside a modal dialog getShortcut yields
			// null.
			EShortcut shortcut = getShortcut(getRegisterWindow(compo, false));
			if (EMenuSelectionManager.checkMenuAndEditor(ke, shortcut == null ? null : shortcut.checkObject(6, null))) {
				return;
			}
			final boolean inDialog = (EShortcut.dialogState & 2) != 0;
			// Waiting consumes keys outside dialog mode; during the disableKey window only the
			// first press of a key passes, since auto-repeat raises keyPressedCount above 1.
			if ((isWaiting(ke) && !inDialog)
					|| (endDialog(ke) && (id != KeyEvent.KEY_PRESSED || keyPressedCount > 1))) {
				ke.consume();
				return;
			}
			EShortcut s = null;
			Component modal = null;
			int opened = 0; //0=未知,1=已打开,-1=准备关闭
			// Keys whose source lies in a Frame while dialog mode is on or the active window is a
			// modal dialog are consumed; a pressed component outside the dialog is forgotten.
			if (inDialog || EShortcut.activeWindow instanceof Dialog) {
				modal = compo;
				while (modal != null) {
					if (modal instanceof Dialog) {
						if (EShortcut.pressedComponent != null) {
							Component component = EShortcut.pressedComponent;
							while (component != null && component != modal) {
								component = component.getParent();
							}
							if (component == null) {
								EShortcut.pressedComponent = null;
							}
						}
						break;
					}
					if (modal instanceof Frame
							&& (inDialog || ((Dialog) EShortcut.activeWindow).isModal())) {
						ke.consume();
						return;
					}
					modal = modal.getParent();
				}
			}
			// While a button is held on a showing pressed component, keys other than Escape and
			// the modifiers are consumed unless checkObject approves; the key code rides above bit
			// 16, so Delete gives 0x7F003B.
			if (EShortcut.pressedComponent != null) {
				if (!EShortcut.pressedComponent.isShowing() || (ke.getModifiersEx()
						& (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) == 0) {
					EShortcut.pressedComponent = null;
				} else if (keyCode != KeyEvent.VK_ESCAPE && keyCode != KeyEvent.VK_CONTROL && keyCode != KeyEvent.VK_META
						&& keyCode != KeyEvent.VK_SHIFT && keyCode != KeyEvent.VK_ALT
						&& checkObject(compo, (keyCode << 16) | 59, null) == null) {
					ke.consume();
					return;
				}
			}
			// An EDialog without a selected menu item gets plain arrows through checkKey and other
			// defined chars through processKey; a handled press also swallows the typed event. On
			// OS 1 a typed Escape takes this path as well.
			if (modal != null) {
				if (EMenuSelectionManager.selectedMenuItem == null
						&& (id == KeyEvent.KEY_PRESSED
						|| (keyChar == KeyEvent.VK_ESCAPE && UIConstants.OS == 1 && id == KeyEvent.KEY_TYPED && modifiers == 0))
						&& modal instanceof EDialog) {
					boolean close = false;
					if (id == KeyEvent.KEY_PRESSED && modifiers == 0) {
						switch (keyCode) {
							case KeyEvent.VK_DOWN:
							case KeyEvent.VK_UP:
							case KeyEvent.VK_RIGHT:
							case KeyEvent.VK_LEFT:
								close = ((EDialog) modal).checkKey(ke);
								break;
						}
					}
					if (close || (keyChar != KeyEvent.CHAR_UNDEFINED
							&& ((EDialog) modal).processKey(ke, 0))) {
						ke.consume();
						if (id == KeyEvent.KEY_PRESSED) {
							EMenuSelectionManager.consumeKeyTyped = true;
						}
						return;
					}
				}
			} else if (shortcut != null) {
				s = shortcut;
				if (shortcut.popupComp != null) {
					opened = (shortcut.flags & 1) != 0 ? -1 : 1;
				}
			}
			int status = -1;
			if (id == KeyEvent.KEY_PRESSED) {
				if (s != null && !inDialog) {
					// The frame's shortcut gets first refusal through checkObject(0x401A), then
					// checkObject(55); a result equal to the event also swallows the typed event.
					if (keyCode > 0 && keyCode != KeyEvent.VK_ALT
							&& s.checkObject(0x401A, ke) != null) {
						EMenuSelectionManager.consumeKeyTyped = true;
						ke.consume();
						return;
					}
					Object target = s.checkObject(55, ke);
					if (target != null) {
						if (target == ke) {
							EMenuSelectionManager.consumeKeyTyped = true;
						}
						return;
					}
					// Key code and modifiers are mapped to an accelerator value; F1 opens help
					// through checkObject(13).
					int accelerator = AcceleratorManager.getAcceleratorValue(keyCode, modifiers);
					if (accelerator == KeyEvent.VK_F1) {
						checkObject(13, compo);
						ke.consume();
						return;
					}
					// Accelerators are handled fully only with no popup or menu open, outside text
					// fields and without the "DisableSystemKey" client property. Status 1
					// consumes; status 1 or more, or an accelerator value of 256 or more, swallows
					// the typed event.
					if (keyCode > 0 && opened == 0
							&& !EMenuSelectionManager.manager.isMenu(null)
							&& !(compo instanceof JTextField) && !(compo instanceof JTextArea)
							&& !(compo instanceof JComponent && ((JComponent) compo).getClientProperty("DisableSystemKey") != null)) {
						status = s.processAccelerator(compo, accelerator, true);
						if (status >= 1) {
							if (status == 1 || accelerator >= 256) {
								EMenuSelectionManager.consumeKeyTyped = true;
							}
							if (status == 1) {
								ke.consume();
							}
							return;
						}
					} else {
						status = s.processAccelerator(compo, accelerator, false);
					}
					// F10 opens the system menu unless an accelerator returned status 1.
					if (status != 1 && accelerator == KeyEvent.VK_F10) {
						//打开系统菜单
						EMenuSelectionManager.processAlt(s, accelerator, true);
						ke.consume();
						return;
					}
				}
				// Pure Alt combinations that no accelerator claimed are tried as menu mnemonics,
				// and the event goes no further either way.
				if (modifiers == KeyEvent.ALT_MASK && status < 0) { //查找菜单快捷键
					if (keyCode != KeyEvent.VK_F10 && keyCode > 0
							&& opened >= 0
							&& EMenuSelectionManager.processAlt(s, keyCode, true)) {
						EMenuSelectionManager.consumeKeyTyped = true;
						ke.consume();
					}
					return;
				}
			}
			// A bare Alt release activates the menu bar only when Alt was the last key pressed, no
			// menu is open, the popup is not closing, no other modifier is held and checkState(7)
			// is 0; the release is consumed either way.
			if (keyCode == KeyEvent.VK_ALT && id == KeyEvent.KEY_RELEASED
					&& keyCode == lastPressedKeyCode
					&& s != null && EMenuSelectionManager.count == 0 && opened >= 0) {
				ke.consume();
				if ((modifiers & ~KeyEvent.ALT_MASK) == 0
						&& s.checkState(7) == 0) {
					ToolTip.close();
					ToolTip2022.close();
					EMenuSelectionManager.checkMenuKey(s, KeyEvent.VK_2);
				}
				return;
			}
			// Escape without modifiers swallows its typed event; when OS is not 0, the last plain
			// key code is kept for the typed event check below.
			if (modifiers == 0) {
				if (id == KeyEvent.KEY_PRESSED) {
					if (keyCode == KeyEvent.VK_ESCAPE) {
						EMenuSelectionManager.consumeKeyTyped = true;
					}
					if (UIConstants.OS != 0) {
						EShortcut.lastKey = keyCode;
					}
				} else if (UIConstants.OS != 0
						&& id == KeyEvent.KEY_TYPED && keyCode == 0) {
					// After Delete a typed char 255 is consumed, after Escape a typed 'i'.
					if (EShortcut.lastKey == KeyEvent.VK_DELETE) {
						if (keyChar == 255) {
							ke.consume();
						}
					} else if (EShortcut.lastKey == KeyEvent.VK_ESCAPE && keyChar == 'i') {
						ke.consume();
					}
				}
			} else if (keyCode == KeyEvent.VK_F1
					&& (modifiers & (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK)) == (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK)) {
				// Ctrl+Shift+F1 goes straight to the source's own key listeners in reverse order
				// and never travels further.
				if (id == KeyEvent.KEY_PRESSED) {
					KeyListener[] kls = compo.getKeyListeners();
					int j = kls.length;
					while (j-- > 0) {
						kls[j].keyPressed(ke);
					}
				}
				ke.consume();
			} else if (keyCode == KeyEvent.VK_TAB && (modifiers & InputEvent.CTRL_MASK) > 0 &&
					(compo instanceof Dialog || (compo = EBeanUtilities.getWindow(compo)) != null)) {
				// Ctrl+Tab switches windows and reassigns compo to its window: an EDialog moves
				// focus forward or, with Shift, backward; on the main frame checkState(7) or
				// checkObject(9) may claim it; otherwise checkObject(10) gets this for forward,
				// null for backward.
				if (!EMenuSelectionManager.manager.canEnter(null)) {
					return;
				}
				EMenuSelectionManager.clearPath();
				if (compo instanceof EDialog) {
					if (id == KeyEvent.KEY_PRESSED) {
						((EDialog) compo).processTab(null, (modifiers & KeyEvent.SHIFT_MASK) == 0);
					}
					ke.consume();
					return;
				} else if (s != null && compo == s.mainFrame) {
					if (id == KeyEvent.KEY_PRESSED && checkState(7) != 0) {
						EMenuSelectionManager.consumeKeyTyped = true;
						ke.consume();
						return;
					}
					if (s.checkObject(9, compo) != null) {
						return;
					}
				}
				if (id == KeyEvent.KEY_PRESSED && s != null) {
					s.checkObject(10, (modifiers & KeyEvent.SHIFT_MASK) == 0 ? this : null);
				}
				ke.consume();
				return;
			}
		} else if (event instanceof FocusEvent) {
			// Mask 0xa00 clears the pending focus-restore and dialog-transfer bits, since any
			// focus change supersedes them.
			EShortcut.dialogState &= ~0xa00;  //清除激活标志
			FocusEvent fe = (FocusEvent) event;
			Component opposite = fe.getOppositeComponent();
			// Focus arriving from a DocumentPane of editor type 28 sets one of three application
			// states depending on what was pressed: the button menu panel or nothing with a named
			// attribute, or a non-combo menu item.
			if (id == FocusEvent.FOCUS_GAINED) {
				AppContext2 app = AppContext2.findContext(null);
				if (opposite instanceof DocumentPane && ((DocumentPane) opposite).getEditorType() == 28) {
					if ((EShortcut.pressedComponent == null && app.getAttribute("Create JalsaLio") != null) || EShortcut.pressedComponent instanceof ButtonMenuPanel) {
						app.getStateManager().setState(1, true);
					} else if ((EShortcut.pressedComponent instanceof EMenuItem) && (!(EShortcut.pressedComponent instanceof
							EComboItem))) {
						if (app.getStateManager().getState(4, null) == null) {
							app.getStateManager().setState(2, true);
						} else {
							app.getStateManager().setState(3, true);
						}
					}
				}
			}
			if (compo instanceof EMenuItem
					&& (((EMenuItem) compo).flag & 0x10000) != 0) {
				compo.repaint();
			}
			registerEvent(id, event);
			// On focus loss the 0x2000 skip bit expires 100 ms after skipFocusTime and the
			// opposite is handed to the menu manager.
			if (id != FocusEvent.FOCUS_GAINED) {  //lostFocus
				if ((UIConstants.systemConfig & 0x2000) != 0 && System.currentTimeMillis() - EShortcut.skipFocusTime > 100) {
					UIConstants.systemConfig &= ~0x2000;
				}
				EMenuSelectionManager.nextFocusOwner = opposite;
				if (UIConstants.OS != 1 || opposite == null) {
					return;
				}

				// On OS 1 focus leaving a showing modal dialog for a window that is one of its
				// ancestors is pulled back: the dialog is raised and the component refocused.
				Component parent = compo;
				while (parent != null) {
					if (parent instanceof Frame) {
						return;
					}
					if (parent instanceof Dialog) {
						if (!parent.isShowing() || !((Dialog) parent).isModal()) {
							return;
						}
						Component current = opposite; //获得焦点的另一组件所在窗口
						while (current != null) {
							if (current instanceof Frame || current instanceof Dialog) {
								break;
							}
							current = current.getParent();
						}
						if (parent == current || current == null) {
							return;
						}
						Component newParent = parent;
						while (newParent != null && newParent != current) {
							newParent = newParent.getParent();
						}
						if (newParent != current) {
							return;
						}
						((Window) parent).toFront();
						compo.requestFocus();
						return;
					}
					parent = parent.getParent();
				}
			} else {
				UIConstants.systemConfig &= ~0x8000;
				EMenuSelectionManager.nextFocusOwner = null;
				// A showing, enabled component other than the main frame is remembered as its
				// frame's focus unless checkObject(17) claims it; a Dialog instead gets a deferred
				// transferFocus through bit 0x800.
				if (compo != mainFrame && compo.isShowing() && compo.isEnabled()) {
					if (compo instanceof Dialog) {
						EShortcut.dialogState |= 0x800;
						SwingUtilities.invokeLater(this);
					} else if (checkObject(17, compo) == null) { //更新焦点记录
						update(compo, compo);
					}
				} else {
					// A hidden or disabled component is ignored within 1000 ms of skipFocusTime,
					// and unless the active window is the main frame or a plain window owned by
					// it, and the component's own window is the main frame.
					if (compo != mainFrame) {
						if (System.currentTimeMillis() - EShortcut.skipFocusTime < 1000) {
							return;
						}
						Component activeWindow = EShortcut.activeWindow;
						if (activeWindow != mainFrame) {
							if (activeWindow instanceof Dialog || activeWindow instanceof Frame) {
								return;
							}
							if (activeWindow != null && activeWindow.getParent() != mainFrame) {
								return;
							}
						}
						while (compo != null) {
							if (compo instanceof Window) {
								if (!(compo instanceof Frame) && !(compo instanceof Dialog)) {
									compo = compo.getParent(); //取所属窗体
								}
								if (compo != mainFrame) {
									return;
								}
								break;
							}
							compo = compo.getParent();
						}
					} else {
						// The main frame itself is ignored while bit 0x2000 is set or when focus
						// came from another Frame.
						if ((UIConstants.systemConfig & 0x2000) != 0) {
							return;
						}
						opposite = fe.getOppositeComponent();
						if (opposite instanceof Frame) {
							return;
						}
					}
					// Bit 0x200 makes run() restore the main frame's remembered focus unless
					// checkObject(70) claims it.
					EShortcut.dialogState |= 0x200;  //恢复主Frame焦点
					SwingUtilities.invokeLater(this);
				}
			}
		} else if (event instanceof WindowEvent) {
			//窗口事件处理
			registerEvent(id, event);
			switch (id) {
				// A closed window loses its frameInfos row, except the global instance's main
				// frame, and its hover pair; -202 is the negated WINDOW_CLOSED id.
				case WindowEvent.WINDOW_CLOSED:
					if (compo instanceof Dialog || compo instanceof Frame) {
						if (EShortcut.instance == null || EShortcut.instance.mainFrame != compo) {
							search(compo, -1);
						}
						processCurrentComponent(compo, null, -id);
					}
					return;
				case WindowEvent.WINDOW_ICONIFIED:
					EMenuSelectionManager.clearPath();
					return;
				case WindowEvent.WINDOW_DEICONIFIED:
					// A registered frame restored from the icon gets a synthetic resize and a
					// repaint.
					if (compo instanceof Frame && search(compo, 0) != null) {
						Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ComponentEvent(compo, ComponentEvent.COMPONENT_RESIZED));
						compo.repaint();
					}
					return;
				case WindowEvent.WINDOW_GAINED_FOCUS:
					break;
				case WindowEvent.WINDOW_LOST_FOCUS:
					// Only focus gain and loss continue; on OS 1 for application type 1 a loss
					// while a button is held is ignored.
					if (UIConstants.OS == 1 && (EShortcut.dialogState & 0x20) != 0 && AppContext2.appType == 1) {
						return;
					}
					break;
				default:
					return;
			}
			Window opposite = ((WindowEvent) event).getOppositeWindow();
			// Modal dialogs steal focus back first. Bit 0x800 means the application lost window
			// focus, so a gain after it is treated as coming from outside.
			if (id == WindowEvent.WINDOW_GAINED_FOCUS) {
				if (checkModalDialog(compo) != null) {
					return;
				}
				if (opposite != null) {
					if (opposite == EShortcut.needFocusWindow) {
						return;
					}
					if ((UIConstants.systemConfig & 0x800) != 0) {
						opposite = null;
					}
				}
			} else if ((UIConstants.systemConfig & 0x800) != 0) {
				return;
			}
			// With no opposite window focus crosses the application boundary. Leaving sets 0x800,
			// closes menus unless checkObject(67), and ends a registered drag; entering clears
			// 0x800. The shortcut sees 68 and 57 with the target, the global hooks 69 and 48.
			if (opposite == null) {
				Component target;
				if (id == WindowEvent.WINDOW_LOST_FOCUS) {
					if ((EShortcut.dialogState & 0x400) != 0) {//ALT激活窗口
						lastPressedKeyCode = -1;
						EShortcut.dialogState &= ~0x400;
					}
					UIConstants.systemConfig |= 0x800;
					target = null;
					if (checkObject(67, null) == null) {
						EMenuSelectionManager.clearPath(null, 0);
					}
					ScreenUtil.refresh();
					Component component = EShortcut.draggingCompnent;
					if (component != null) {
						//停止拖动
						EShortcut.draggingCompnent = null;
						component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, 0, false));
					}
				} else {
					UIConstants.systemConfig &= ~0x800;
					target = compo;
					if (id == WindowEvent.WINDOW_GAINED_FOCUS) {
						ScreenUtil.refresh();
					}
				}
				EShortcut shortcut = getShortcut(compo);
				if (shortcut == null && compo instanceof Dialog && compo.isShowing()) {
					shortcut = getShortcut(getRegisterWindow(compo, true));
				}
				if (shortcut != null) {
					if (shortcut.checkObject(68, target) != shortcut) {
						checkObject(69, target);
					}
					shortcut.checkObject(57, target);
				}
				checkObject(48, target);
			}
			// Moving between different registered windows sets 0x100 so the next entry restores
			// hover state, and notifies the owner frame's shortcut when focus leaves that frame's
			// family.
			Component activeCompo = getRegisterWindow(compo, false);
			if (activeCompo != getRegisterWindow(opposite, false)) {
				EShortcut.dialogState |= 0x100; //恢复鼠标已进入操作组件状态
				if (opposite != null) {
					Component ownerWindow = getRegisterWindow(activeCompo, true);
					Component focusWindow = id == WindowEvent.WINDOW_LOST_FOCUS ? null : ownerWindow;
					EShortcut shortcut;
					if ((ownerWindow != getRegisterWindow(opposite, true)
							|| focusWindow != null && !opposite.isShowing())
							&& (shortcut = getShortcut(ownerWindow)) != null) {
						shortcut.checkObject(57, focusWindow);
						if (focusWindow != null && shortcut.checkObject(68, focusWindow) != shortcut) {
							checkObject(69, focusWindow);
						}
					}
				}
				// On loss the tracked component is recorded as the hover item of the window it
				// belongs to.
				if (id == WindowEvent.WINDOW_LOST_FOCUS) {
					if (!(activeCompo instanceof Dialog) || activeCompo.isVisible()) {
						processCurrentComponent(activeCompo, EShortcut.currentMouse, id);
					}
					return;
				}
				// On gain during dumb mode the switch is only counted in exitWaitTime; otherwise
				// hover records are restored, all of them when a Frame gains focus.
				if (dumbFlag != 0) {
					if (exitWaitTime > 0) {
						exitWaitTime++;
					}
				} else {
					processCurrentComponent(activeCompo instanceof Frame ? null : activeCompo, null, -WindowEvent.WINDOW_GAINED_FOCUS);
				}
			} else if (id == WindowEvent.WINDOW_LOST_FOCUS) {
				return;
			}
			// A gaining Frame becomes the active window, its hover items are refreshed, and unless
			// checkObject(6) answers, focus restoration is deferred to run() through
			// dispatchFocus.
			if (compo instanceof Frame) {
				EShortcut.activeWindow = compo;
				EMenuSelectionManager.clearPath(compo, 1);
				processCurrentComponent(compo, EShortcut.currentMouse, -1);
				EShortcut shortcut = getShortcut(compo);
				if (shortcut != null && shortcut.checkObject(6, null) == null) {
					if (!(opposite instanceof EPopup) && !EMenuSelectionManager.hasFocus()
							&& (EShortcut.dialogState & 2) == 0) {
						dispatchInstance = shortcut;
						shortcut.dispatchFocus = true;
						SwingUtilities.invokeLater(shortcut);
					}
					return;
				}
			} else if (compo instanceof Dialog) {
				// A gaining Dialog may be vetoed by checkObject(53); when the owner answers
				// checkObject(6) the window focus check uses the owner instead.
				if (compo != activeCompo && checkObject(activeCompo, 53, compo) != null) {
					return;
				}
				EShortcut.activeWindow = compo;
				EMenuSelectionManager.clearPath(compo, 1);
				if (checkObject(activeCompo, 6, null) != null) {
					compo = activeCompo;
				} else if (UIConstants.OS != 0
						|| KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != null) {
					return;
				}
			} else if (EShortcut.activeWindow != null && !EShortcut.activeWindow.isShowing()) {
				Container parent = compo.getParent();
				if (parent instanceof Frame) {
					EShortcut.activeWindow = parent;
				}
			}
			EMenuSelectionManager.manager.checkWindowFocus(compo);
			return;
		}
	}

	/**
	 * A null component means the current focus owner. With config bit 0x100 an ETextComponent ends
	 * its own composition; otherwise, outside dialog mode and with no active Dialog, the shortcut
	 * handles it through checkObject(58).
	 */
	public static void stopInputMethod(Component component) {
		if (component == null) {
			component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		}
		if ((UIConstants.systemConfig & 0x100) != 0
				&& component instanceof ETextComponent) {
			((ETextComponent) component).endComposition();
			return;
		}
		if (component != null && (dialogState & 2) == 0
				&& !(activeWindow instanceof Dialog)) {
			checkObject(component, 58, component);
		}
	}

	/**
	 * Body of every invokeLater(this) or invokeLater(shortcut). Each call performs only the first
	 * pending task in this order: focus dispatch, range input, dialog focus transfer, main frame
	 * focus restore, mouse refresh.
	 */
	@Override
	public final void run() {
		if (dispatchFocus) {
			dispatchFocus = false;
			if (dispatchInstance == this) {
				dispatchInstance = null;
				checkObject(43, mainFrame);
			}
			return;
		}
		if (activateRangeInput) {
			activateRangeInput = false;
			if (!EMenuSelectionManager.checkMenuAndEditor(null, null)) {
				checkObject(33, mainFrame);
			}
			return;
		}
		if ((EShortcut.dialogState & 0x800) != 0) {
			EShortcut.dialogState &= ~0x800;
			Component component = EShortcut.activeWindow;
			if (component instanceof Dialog) {
				((Dialog) component).transferFocus();
			}
			return;
		}
		if ((EShortcut.dialogState & 0x200) != 0) {
			if (checkObject(70, null) == null) {
				requestFocus(mainFrame, 1);
			}
			return;
		}
		if ((EShortcut.dialogState & 0x2000) != 0) {
			moveMouse();
			EShortcut.dialogState &= ~0x2000;
			return;
		}
	}

	/**
	 * Returns the nearest Frame, or with inner false the nearest modal Dialog if that comes first;
	 * inner true skips modal dialogs to reach their frame.
	 */
	public static Component getRegisterWindow(Component child, boolean inner) {
		while (child != null) {
			if (child instanceof Window) {
				if (child instanceof Frame) {
					return child;
				}
				if (!inner && child instanceof Dialog && ((Dialog) child).isModal()) {
					return child;
				}
			}
			child = child.getParent();
		}
		return null;
	}

	/**
	 * currentComponents holds four (window, component) pairs at even and odd indexes. A negative
	 * type restores or clears the pair of component, or all pairs when it is null; -202 deletes
	 * the pair. A positive type records next under its registered window in its own or the first
	 * free pair; when all four are taken nothing is stored.
	 */
	private static void processCurrentComponent(Component component, Component next, int type) {
		Component[] cs = EShortcut.currentComponents;
		if (type < 0) { //回复条目
			for (int i = 0; i < 8; i++) {
				if (component == null) { //退出清除            	
					if (cs[i++] != null) {
						Component c = cs[i];
						if (c instanceof EMenuItem) {
							((EMenuItem) c).setMasks(0xffffffbf);
						} else if (c instanceof Groupable) {
							((Groupable) c).setGroup(null, c);
						}
					}
					continue;
				}
				// A menu item the pointer has left counts as exited. Example: pointer (300,200),
				// item at (280,190) sized 100x20 gives (20,10), inside; pointer (300,215) gives y
				// 25, outside, so the item is cleared.
				if (component == cs[i++]) {
					if (type == -202) {
						cs[i] = null;
						cs[i - 1] = null;
					} else {
						Component c = cs[i];
						if (c instanceof EMenuItem) {
							EMenuItem s = (EMenuItem) c;
							if (type != -MouseEvent.MOUSE_ENTERED) {
								try {
									//鼠标不在组件区域内时按退出处理
									Point p = MouseInfo.getPointerInfo().getLocation();
									int x = p.x, y = p.y;
									if (UIConstants.OS != 0 && !c.isShowing()) {
										Component w = c;
										while (w != null) {
											x -= w.getX();
											y -= w.getY();
											if (w instanceof Window) {
												break;
											}
											w = w.getParent();
										}
									} else {
										p = c.getLocationOnScreen();
										x -= p.x;
										y -= p.y;
									}
									if (x < 0 || y < 0 || x >= c.getWidth() || y >= c.getHeight()) {
										type = -MouseEvent.MOUSE_ENTERED;
									}
								} catch (Exception ex) {
								}
							}
							if (type == -MouseEvent.MOUSE_ENTERED) {
								s.setMasks(0xfffffffd);
								cs[i] = null;
							} else if (type != -1) {
								s.setMasks(0xffffffbf);
							}
						} else if (c instanceof Groupable) {
							Groupable s = (Groupable) c;
							if (type == -MouseEvent.MOUSE_ENTERED) {
								s.setGroup(null, null);
								cs[i] = null;
							} else if (type == -1) {
								if (EShortcut.currentMouse != c) {
									s.setGroup(null, null);
									cs[i] = null;
								}
							} else {
								s.setGroup(null, s);
							}
						}
					}
					return;
				}
			}
			return;
		}
		// 208 is WINDOW_LOST_FOCUS: a Frame passes its slot to next's registered window, any other
		// window drops next when it lies elsewhere.
		if (type == 208) {
			if (next != null) {
				if (component instanceof Frame) {
					component = getRegisterWindow(next, false);
				} else if (getRegisterWindow(next, false) != component) {
					next = null;
				}
			}
		} else {
			component = getRegisterWindow(next, false);
		}
		if (component == null) {
			return; //next不在注册窗口中
		}
		if (next instanceof EMenuItem) {
			((EMenuItem) next).setMasks(0x40);
		} else if (next instanceof Groupable) {
			((Groupable) next).setGroup(null, component);
		}
		int id = -1;
		for (int i = 0; i < 8; i++) { //记录入空闲位置
			Component c = cs[i++];
			if (c == component) {
				cs[i] = next;
				return;
			}
			if (id < 0 && c == null) {
				id = i;
			}
		}
		if (next != null && id > 0) {
			cs[id] = next;
			cs[id - 1] = component;
		}
	}

	/**
	 * Nudges the pointer one pixel so components under it refresh their hover state. Skipped on OS
	 * 1, while a component is pressed, or with nothing tracked. The robot moves only when the real
	 * pointer sits exactly on the tracked position; x ^ 1 flips the lowest bit, so 100 becomes 101
	 * and 101 becomes 100.
	 */
	public static void moveMouse() {
		if (UIConstants.OS == 1) {
			return;
		}
		if (EShortcut.pressedComponent != null) {
			return;
		}
		Component c = EShortcut.currentMouse;
		if (c == null) {
			return;
		}
		//鼠标绝对位置
		int absX = EShortcut.absoluteX + EShortcut.relativeX;
		int absY = EShortcut.absoluteY + EShortcut.relativeY;
		int state = 0; //检测结果
		try {
			// When run() calls this, bit 0x2000 is still set and the hit test is skipped; a direct
			// call checks the component tree first and does not move when the pointer is back on
			// its recorded spot.
			if ((dialogState & 0x2000) == 0) {
				Component component = c;
				while (component != null && !(component instanceof Window) && component.isVisible()) {
					component = component.getParent();
				}
				if (component != null && component.isVisible()) {
					Point p = component.getLocationOnScreen();
					state = checkComponent(component, absX - p.x, absY - p.y, c);
				}
			}
			if (state >= 0) {
				Point px = MouseInfo.getPointerInfo().getLocation();
				int x = px.x, y = px.y;
				if (state < 0 || x == absX && y == absY) {
					getRobot().mouseMove(x ^ 1, y);
				}
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * Depth-first hit test with children checked before their container: 0 when the point hits
	 * nothing, 2 when the deepest hit is another component, 1 when it is obj, and -1 when it is
	 * obj at exactly the recorded relative point.
	 */
	private static int checkComponent(Component component, int x, int y, Object obj) {
		if (x < 0 || y < 0) {
			return 0;
		}
		if (x >= component.getWidth() || y >= component.getHeight()) {
			return 0;
		}
		if (component.contains(x, y)) {
			if (component instanceof Container) {
				Container c = (Container) component;
				int size = c.getComponentCount();
				for (int i = 0; i < size; i++) {
					Component child = c.getComponent(i);
					if (child != null && child.isVisible()) {
						int state = checkComponent(child, x - child.getX(), y - child.getY(), obj);
						if (state != 0) {
							return state;
						}
					}
				}
			}
			if (obj != component) {
				return 2;
			}
			if (x == EShortcut.relativeX && y == EShortcut.relativeY) {
				return -1;
			}
			return 1;
		}
		return 0;
	}

	/**
	 * Created lazily; if creation fails it stays null and is tried again on the next call.
	 */
	public static Robot getRobot() {
		if (robot == null) {
			try {
				robot = new Robot();
			} catch (Exception e) {
			}
		}
		return robot;
	}

	/**
	 * A null object routes to the global instance, others to their frame's shortcut. Only the low
	 * 16 bits decide the mode, so callers can pack data above them. Negative short modes stay
	 * here: -2 stores the frame cursor, -3 reads it. Bit 0x800 also forwards to a global instance
	 * of another class; the frame's shortcut gets the mode without it.
	 */
	public static Object checkObject(Object object, final int mode, Object event) {
		EShortcut se = object == null ? EShortcut.instance : getShortcut(object);
		EShortcut shortcut = ((short) mode) > 0 && (mode & 0x800) != 0 ? EShortcut.instance : null;
		if (se != null) {
			if (((short) mode) < 0) {
				switch (mode) {
					case -2:
						se.frameCursor = event;
						return se.checkObject(54, event);
					case -3:
						if (se.frameCursor != null) {
							return se.frameCursor;
						}
						if ((EShortcut.dialogState & 2) == 0
								&& (EMenuItem.menuFlag & 0x80) == 0
								&& ((EMenuItem.menuFlag & 0x100) == 0 || object == EMenuSelectionManager.selectedMenuItem)) {
							return null;
						}
						return object;
					default:
						return null;
				}
			} else {
				if (shortcut != null && se != shortcut && se.getClass() != shortcut.getClass()) {
					shortcut.checkObject(mode, event);
				}
				return se.checkObject(mode & ~0x800, event);
			}
		} else if (shortcut != null) {
			shortcut.checkObject(mode, event);
		}
		return null;
	}

	/**
	 * Subclass hook answering numbered requests; null means no answer.
	 */
	public Object checkObject(int mode, Object event) {
		//根据应用定义返回值
		return null;
	}

	protected void mouseEvent(int id, MouseEvent me, Component component) {
		//根据应用定义
	}

	/**
	 * Subclass hook; the key handler treats -1 as unhandled, 1 as handled and consumed, and other
	 * values of 1 or more as handled but not consumed.
	 */
	protected int processAccelerator(Component c, int key, boolean canDeal) {
		return -1;
	}

	protected void startGc() {
	}

	public static void registerDraggingCompnent(Component compo) {
		//记录拖动组件，便于间接事件停止拖动
		EShortcut.draggingCompnent = compo;
	}

	/**
	 * A null obj ORs id into dialogState. Id 0 adds obj as a listener, a negative id removes it
	 * and drops eventAction once empty. A positive id hands obj and id to each live JComponent
	 * held by weak reference through add(null, obj, id), pruning dead references.
	 */
	public static void registerEvent(int id, Object obj) {
		if (obj == null) {
			EShortcut.dialogState |= id;
			return;
		}
		EAction eventAction = EShortcut.eventAction;
		if (id == 0) {
			if (eventAction == null) {
				EShortcut.eventAction = eventAction = new EAction();
			}
			eventAction.addListener(obj);
		} else if (eventAction != null) {
			synchronized (eventAction) {
				if (id >= 0) {
					Object listener = eventAction.listener;
					Object[] paras = listener instanceof Object[] ? (Object[]) listener : null;
					int i = paras != null ? paras.length : 1;
					while (i-- > 0) {
						if (paras != null) {
							listener = paras[i];
						}
						if (listener instanceof WeakReference) {
							Object l = ((WeakReference) listener).get();
							if (l == null) {
								eventAction.removeListener(listener);
								continue;
							}
							if (l instanceof JComponent) {
								((JComponent) l).add(null, obj, id);
							}
						}
					}
				} else {
					eventAction.removeListener(obj);
					if (eventAction.listener == null) {
						EShortcut.eventAction = null;
					}
				}
			}
		}
	}

	/**
	 * Closes open menus and broadcasts a synthetic MOUSE_PRESSED (id 501) on the desktop to the
	 * registered listeners.
	 */
	public static void mousePressed()
	{
		EMenuSelectionManager.clearPath();
		if (instance != null && instance.desktop != null) {
			registerEvent(501, new MouseEvent(instance.desktop, MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 0, false));
		}
	}

	protected void valid() {
		//根据应用定义
	}


}
