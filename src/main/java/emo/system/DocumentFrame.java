/*
 * Hosts a document window and keeps its restored bounds, maximized state and full-screen state in
 * step with the AppContext2 controller. The restored bounds are packed into one long
 * (encodedBounds) and are persisted to configStore under keys (0,3,5) and (0,3,7). Each move or
 * resize goes through processComponentEvent, which enforces the minimum size, posts commands, and
 * restarts one single-shot timer. When that timer fires, actionPerformed records either the
 * settled normal bounds or the maximized state. Full-screen changes run setFullScreen and then
 * finishStateChange. On custom-decorated frames, handleDrag, hitTestEdge and checkSnapEdge do the
 * moving, resizing and edge snapping.
 */
package emo.system;

import emo.doors.ConfigStore;
import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.enative.Shell;

import app.chart.data.ChartObject;
import app.shape.menu.FormatCommandHandler;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.Timer;

public class DocumentFrame extends JFrame implements ActionListener {

	/**
	 * Extended state read at the last component event; updateMinSize uses it to decide whether a
	 * too-small frame may be grown.
	 */
	private int lastExtendedState;
	private int showCount;

	AppContext2 controller;
	/**
	 * Bit flags: 0x01 asks for a synthetic resize event, 0x06 mirrors MAXIMIZED_BOTH, 0x08 marks
	 * one mismatch already seen, 0x10 is set by any component event, 0x100 and 0x200 drive the
	 * two-step repaint in refreshOwnedWindows, and 0x400 marks the one-time maximize on first
	 * show.
	 */
	int windowFlags;

	/**
	 * Set by dismiss so that the next addNotify posts its restore command once the frame is
	 * displayable again.
	 */
	private boolean restorePending;
	private boolean wasMaximized;

	/**
	 * Bounds to go back to when full screen ends, taken from pendingBounds; 0 means there is
	 * nothing to restore.
	 */
	private long savedBounds;
	/**
	 * Normal bounds noted by the settle timer while a state change is pending, instead of being
	 * written into encodedBounds.
	 */
	private long pendingBounds;
	/**
	 * True when the frame should come back in normal (not maximized) state.
	 */
	public boolean normalState;

	// packed as x << 48 | (char)y << 32 | width << 16 | height
	public long encodedBounds;
	/**
	 * Size for the 49 ms timer, packed as height << 16 | width.
	 */
	int pendingSize;
	/**
	 * Bit 1: full screen; bit 2: between onFocusChange and endStateChange; bit 4: maximized by
	 * hand through maximizeToScreen rather than by the window manager.
	 */
	int stateFlags;
	/**
	 * Debounce timer restarted by every component event; actionPerformed tells it apart from other
	 * timers by identity.
	 */
	private Timer timer;
	private long lastDeactivatedTime;

	/**
	 * Part being dragged in handleDrag: -1 none, 0 or below a move, 4..11 a resize edge or corner
	 * as returned by hitTestEdge.
	 */
	private int dragPart;
	private int dragStartX;
	private int dragStartY;
	private int dragStartBoundsX;
	private int dragStartBoundsY;
	private int dragStartWidth;
	private int dragStartHeight;

	private int screenIndex;
	private int minWidth;
	private int minHeight;
	/**
	 * Bit 1: the work area has no insets on any screen, so maximized bounds are one pixel shorter.
	 */
	private byte edgeFlags;
	/**
	 * 0 snapping off, -1 armed, positive the snapped size as height << 16 | width.
	 */
	private int snapState;
	/**
	 * Nonzero while a dock is active; hitTestEdge then offers no edges, and resize events do not
	 * re-home encodedBounds.
	 */
	private int dockLock;
	/**
	 * Width << 16 | height at the last settled state change.
	 */
	private int lastSize;
	/**
	 * While a helper process docks beside the frames: the size the frame was pushed to, packed as
	 * height << 16 | width, -1 for a hidden frame left in place, 0 when the frame was not moved
	 * or is undocked again.
	 */
	public int dockState;
	private boolean dockMaximized;

	public DocumentFrame( AppContext2 controller, int state ) {
		this.controller = controller;
		// On OS 0 without a shell the content pane gets a layout that is given this frame.
		if (UIConstants.OS == 0 && controller.shell == null) {
			getContentPane().setLayout( new PaddedBorderLayout(this) );
		}

		// No drag is in progress until handleDrag records a part.
		dragPart = -1;
		ShellMethods.enableInputMethods(this, false);
        // Lets processComponentEvent and processWindowEvent see events even when no listeners are
        // registered.
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK);
    }

	@Override
	public String getName() {
		return ".A00";
	}

	/**
	 * Disposing makes the frame non-displayable, which JFrame requires before setUndecorated may
	 * change. restorePending lets addNotify post the matching command when the peer is recreated.
	 * Snapping and dock state are reset.
	 */
	private void dismiss() {
		controller.postCommand( 18 );
		restorePending = true;
		snapState = 0;
		dockLock = 0;
		dispose();
	}

    @Override
    public void addNotify() {
		// Commands posted here follow peer creation, so they run again every time the frame
		// becomes displayable after dismiss.
		super.addNotify();
        if (UIConstants.OS == 0) {
			AppContext2 ctx = controller;
			if (restorePending) {
				restorePending = false;
				ctx.postCommand( ctx.customDecorated ? 275 : 19 );
			}

			if (ctx.customDecorated) {
				ctx.postCommand( -1 );
				// The minimum size is sent again in the same packed form that updateMinSize
				// builds, and snapping is armed if it was off.
				ctx.postCommand( 24 | minWidth << 8 | minHeight << 20 );
				if ( snapState == 0 ) {
					snapState = -1;
				}
			}
        }
    }

	/**
	 * A negative state means first setup: the icon is set, bounds come from the config store or a
	 * centred default, and prevState's bits act as option flags. For state >= 0, delta holds the
	 * bits that changed.
	 */
	protected void applyState(final int state, final int prevState) {
		int delta = state ^ prevState;
		// The method goes on only when bit 1 changed, or when bit 1 stays set and bit 2 changed.
		// Bounds are saved only when bit 1 is being cleared.
		if (state >= 0) {
			if ((delta & 1) != 0) {
				if ((state & 1) == 0) {
					saveBounds();
				}

				dismiss();
			} else if ((state & 1) == 0 || (delta & 2) == 0) {
				return;
			}
		} else {
			// App types 0..2 map to fixed icon ids. Larger types ask menuResource, which may
			// return an Image or an id; otherwise the id stays 64.
			Image icon = null;
			int key = controller.getAppType();
			int ico = 64;
			if (key >= 0) {
				if (key < 3) {
					ico = 4502 + key;
				} else {
					Object o = controller.menuResource.getAppInfo( key, null, 4183, -1, 0, null );
					if (o instanceof Image) {
						icon = (Image)o;
					} else if (o instanceof Integer) {
						ico = (Integer)o;
					}
				}
			}

			setIconImage( icon != null ? icon : ImageLoader.getImageFor( ico, false ) );
		}

		// Passing -1 resets the minimum size to the defaults without resizing the frame.
		this.updateMinSize( -1, -1 );

		int index = -1;
		Object prop = null;
		if (state < 0) {
			int x = 0;
			int y = 0;
			int w = 0;
			int h = 0;
			// With prevState bit 2048 the controller's value 1, or this frame when that value is
			// null, replaces the stored bounds. A float[] value supplies size fractions.
			if ((prevState & 2048) != 0) {
				prop = controller.idValue( 1 );
				if (prop == null) {
					prop = this;
				}
			}

			Object o = prop != null ? null : controller.configStore.getData( 0, 3, 5 );
			if (o instanceof Long) {
				long bounds = this.encodedBounds = ((Long)o).longValue();
				x = (int)(bounds >> 48);
				y = (short)(int)(bounds >> 32);
				w = (int)bounds >> 16;
				h = (short)(int)bounds;
				// A stored rectangle is used only if it is at least 50 high, has positive width,
				// and its centre lies on a screen; for example 100,100,800,600 has its centre at
				// 500,400.
				if (h >= 50 && w > 0) {
					x += w / 2;
					y += h / 2;
					index = ScreenUtil.getScreen( x, y );
					Rectangle r = ScreenUtil.getBounds( index );
					if (!r.contains( x, y )) {
						index = -1;
					}
				}
			}

			// Default: a fraction of screen 0, centred. With 0.75 on a 1920x1080 screen at 0,0
			// this gives w=1440, h=810, x=240, y=135.
			if (index < 0) {
				float fixedWidth = 0.75f;
				float fixedHeight = 0.75f;
				if (prop instanceof float[]) {
					float[] values = (float[])prop;
					if (values.length > 0) {
						fixedWidth = values[0];
						fixedHeight = values.length > 1 ? values[1] : fixedWidth;
					}
				}

				Rectangle r = ScreenUtil.getBounds( 0 );
				w = (int) (r.width * fixedWidth);
				h = (int) (r.height * fixedHeight);
				x = r.x + (r.width - w) / 2;
				y = r.y + (r.height - h) / 2;
				this.encodedBounds = (long)(w << 16 | h) | ((long)((x << 16) | (char)y)) << 32;
				index = 0;
			}
		} else {
			index = ScreenUtil.getScreen( getX() + getWidth() / 2, getY() + getHeight() / 2 );
		}

		this.screenIndex = index;
		if ((prevState & 1) != 0) {
			// The frame was disposed by dismiss, or is not yet shown, so decoration can change
			// here. It then covers the whole screen, or the work area when prevState bit 2 is set.
			setUndecorated( true );
			if ((prevState & 1024) != 0) {
				placeOnScreen( index, true, true );
			} else {
				Rectangle bounds = ScreenUtil.getBounds( index );
				if ((prevState & 2) != 0) {
					Insets insets = ScreenUtil.getScreenInsets( index, null );
					setBounds( bounds.x + insets.left, bounds.y + insets.top,
							bounds.width - (insets.left + insets.right),
							bounds.height - (insets.top + insets.bottom) );
				} else {
					setBounds( bounds.x, bounds.y, bounds.width, bounds.height );
				}

				normalState = true;
			}
		} else if (state >= 0) {
			if ((state & 1024) != 0) {
				edgeFlags = 0;
				setMaximizedBounds( null );
			}

			setUndecorated( false );
		}

		if (state < 0) {
			restoreBounds( this.encodedBounds );
			// A caller-supplied value always starts in normal state. Otherwise the stored flag
			// must be the Boolean.TRUE instance, or the frame is maximized on OS 0.
			if ( (prop != null ? Boolean.TRUE : controller.configStore.getData( 0, 3, 7 )) == Boolean.TRUE ) {
				normalState = true;
			} else {
				normalState = false;
				if (UIConstants.OS == 0) {
					setExtendedState( MAXIMIZED_BOTH );
				}
			}
		} else {
			// When bit 1024 changed while maximized, the normal bounds are re-applied, and a
			// hand-made maximize becomes a window-manager maximize.
			if ((delta & 1024) != 0 && !normalState) {
				int topState = stateFlags & 4;
				stateFlags &= ~4;
				restoreBounds( encodedBounds );
				if (topState != 0) {
					setExtendedState( MAXIMIZED_BOTH );
				}
			}

			// The 5 ms delay is how actionPerformed recognises this timer; it is not stored in the
			// timer field.
			Timer timer = new Timer(5, this);
			timer.setRepeats( false );
			timer.start();
		}

		lastSize = getWidth() << 16 | getHeight();
	}

	/**
	 * If index is negative, the screen under the frame centre is used. Work is done only when
	 * updateOnly is set or the frame changed screen. Maximized bounds are set to the work area
	 * only in full screen or in the no-insets case, and otherwise cleared.
	 */
	protected void placeOnScreen(int index, boolean updateOnly, boolean dontRestore) {
		if (index < 0) {
			index = ScreenUtil.getScreen( getX() + getWidth() / 2, getY() + getHeight() / 2 );
		}

		if (updateOnly || index != this.screenIndex) {
			this.screenIndex = index;
			Rectangle bounds = ScreenUtil.getBounds( index );
			int tx = 0;
			int ty = 0;
			int tw = bounds.width;
			int th = bounds.height;
			int rw = 0;
			int rh = 0;
			byte edges = 0;
			if (UIConstants.OS == 0) {
				Insets insets = ScreenUtil.getScreenInsets( index, null );
				tx = insets.left;
				ty = insets.top;
				rw = insets.right;
				rh = insets.bottom;
				// When no screen reports any inset, maximized bounds are kept one pixel short of
				// the screen height.
				if (rh == 0 && (tx | ty | rw) == 0 && (stateFlags & 1) == 0) {
					edges |= 1;
					int n = ScreenUtil.getScreenCount();
					while (n-- > 0) {
						if (n != index) {
							insets = ScreenUtil.getScreenInsets( n, null );
							if ((insets.left | insets.right | insets.top | insets.bottom) != 0) {
								edges &= ~1;
								break;
							}
						}
					}
				}

				edgeFlags = edges;
			}

			tw -= (tx + rw);
			th -= (ty + rh + (edges & 1));
			Rectangle mb = this.getMaximizedBounds();
			Rectangle rc = null;
			if (edges < 2) {
				if ((stateFlags & 1) != 0 || (edges & 1) != 0) {
					// Nothing is done when the current maximized bounds already equal the target.
					if (mb != null && mb.x == tx && mb.y == ty && mb.width == tw && mb.height == th) {
						return;
					}

					rc = new Rectangle( tx, ty, tw, th );
				}
			} else if (!dontRestore && (stateFlags & 4) != 0 && th != getHeight()) {
				setBounds( bounds.x + tx, bounds.y + ty, tw, th );
			}

			// This is a reference comparison: a new rc always counts as a change, and two nulls do
			// not.
			if (mb != rc) {
				setMaximizedBounds( rc );
				if (mb != null && !dontRestore && UIConstants.OS == 0
						&& getExtendedState() == MAXIMIZED_BOTH
						&& ScreenUtil.getScreenCount() > 1) {
					// Iconifying and re-maximizing makes an already maximized frame pick up the
					// new maximized bounds on a multi-screen setup.
					setExtendedState( MAXIMIZED_BOTH | ICONIFIED );
					setExtendedState( MAXIMIZED_BOTH );
				}
			}
		}
	}

	/**
	 * A negative width or height selects the defaults: 750x600 with a shell, DPI-adjusted 300x200
	 * when custom decorated, else 200x0. The frame is grown only when height was non-negative and
	 * it is not maximized in either direction.
	 */
	public void updateMinSize(int width, int height) {
		boolean test = height >= 0;
		if (width < 0 || !test) {
			if (controller.shell != null) {
				width = UIConstants.DPIAdjust( 750 );
				height = UIConstants.DPIAdjust( 600 );
			} else {
				boolean custom = controller.customDecorated;
				width = custom ? UIConstants.DPIAdjust( 300 ) : 200;
				height = custom ? UIConstants.DPIAdjust( 200 ) : 0;
			}
		}

		this.minWidth = width;
		this.minHeight = height;
		// The command packs width from bit 8 and height from bit 20; for 300x200 this is 24 +
		// 76800 + 209715200 = 209792024.
		controller.postCommand( 24 | width << 8 | height << 20 );
		if (test && (lastExtendedState & (MAXIMIZED_VERT | MAXIMIZED_HORIZ)) == 0) {
			width = getWidth();
			height = getHeight();
			if (width < this.minWidth || height < this.minHeight) {
				setSize( width < this.minWidth ? this.minWidth : width, height < this.minHeight ? this.minHeight : height );
			}
		}
	}

	protected void saveBounds() {
		if ( controller.getAttribute(ChartObject.class) == null ) {
			// Current bounds replace encodedBounds only in normal state and when not docked with a
			// pushed size. Both values are written to the config store in any case, unless a
			// ChartObject attribute is present.
			if ( getExtendedState() != MAXIMIZED_BOTH && dockState <= 0 ) {
				encodedBounds = (long)getX() << 48 | (long)(char)getY() << 32 | getWidth() << 16 | getHeight();
			}

			ConfigStore propSet = this.controller.configStore;
			propSet.setBoolean( 0, 3, 7, normalState );
			propSet.setData( 0, 3, 5, new Long(encodedBounds) );
		}
	}

	protected void setFullScreen(boolean flag) {
		boolean needRestore = true;
		boolean appFull = controller.customDecorated;
		// A full-screen request during a focus change remembers whether the frame was normal and
		// the bounds the timer noted.
		if (flag && (stateFlags & 2) != 0) {
			wasMaximized = (getNormalizedState() == 0);
			savedBounds = pendingBounds;
		}

		Rectangle fullBounds = null;
		if (!appFull) {
			fullBounds = ScreenUtil.getBounds( ScreenUtil.getScreen(this) );
			// Non-custom frames are disposed first so that resizability and decoration can change,
			// then take the full screen's bounds.
			dismiss();
			setResizable( !flag );
		}

		if (flag) {
			stateFlags |= 1;
			if (!appFull) {
				setExtendedState( 0 );
				setBounds( fullBounds );
			} else {
				placeOnScreen( screenIndex, true, false );
				if (UIConstants.OS == 1 && appFull) {
					// On OS 1, custom-decorated full screen uses the device's exclusive
					// full-screen window, and finishStateChange is told not to maximize.
					GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[screenIndex];
					device.setFullScreenWindow( this );
					needRestore = false;
				} else if ( (stateFlags & 4) == 0 ) {
					setExtendedState( MAXIMIZED_BOTH );
				}
			}
		} else {
			stateFlags &= ~1;
			if (appFull) {
				placeOnScreen( screenIndex, true, normalState );
				if (UIConstants.OS == 1 && appFull) {
					GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
					device.setFullScreenWindow( null );
				}
			}

			// During a focus change, leaving full screen restores the remembered bounds. Otherwise
			// the normal bounds are re-applied when the frame was normal or is not custom
			// decorated.
			if ((stateFlags & 2) != 0) {
				if (savedBounds != 0) {
					needRestore = wasMaximized;
					restoreBounds( savedBounds );
				}
			} else {
				needRestore = normalState;
				if (needRestore || !appFull) {
					stateFlags &= ~4;
					restoreBounds( encodedBounds );
				}
			}

			savedBounds = 0L;
		}

		if (!appFull) {
			setUndecorated( flag || (controller.decorationFlags & 1) != 0 );
		}

		// force is false only when leaving full screen on OS 1, which is the only case where
		// finishStateChange may return the frame to state 0.
		finishStateChange( needRestore, UIConstants.OS == 1 ? flag : true );
	}

	/**
	 * A false flag maximizes the frame unless it is maximized by hand; OS 1 repeats the maximize
	 * from a 50 ms timer. A true flag with force false sets normal state.
	 */
	protected void finishStateChange(boolean flag, boolean force) {
		if (!flag) {
			if ((stateFlags & 4) == 0) {
				setExtendedState( MAXIMIZED_BOTH );
			}

			if (UIConstants.OS == 1) {
				Timer timer = new Timer(50, this);
				timer.setRepeats( false );
				timer.start();
			}
		} else if (!force) {
			setExtendedState( 0 );
		}
	}

	/**
	 * Unpacks encodedBounds; for example x=-1920, y=100, 800x600 packs so that >> 48 gives -1920,
	 * the short at bit 32 gives 100, and the low int gives 800 and 600.
	 */
	private void restoreBounds(long bounds) {
		setBounds( (int)(bounds >> 48), (short)(int)(bounds >> 32), (int)bounds >> 16, (short)(int)bounds );
	}

	/**
	 * On OS 1 bounds are ignored while callback value 66 is present. The null check covers calls
	 * made before the constructor body assigns controller.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		if (UIConstants.OS == 1 && controller != null
				&& controller.getCallbackHandler() != null && controller.getCallbackHandler().queryValue( 66, null ) != null) {
			return;
		}

		super.setBounds( x, y, width, height );
	}

	/**
	 * With no delay, normalState follows focus only when no state bits are set. With a delay and
	 * focus on OS 1, a size is applied 49 ms later. Either way, bit 2 stays set until
	 * endStateChange.
	 */
	protected void onFocusChange(boolean focused, int delay) {
		if (delay <= 0) {
			if (stateFlags == 0) {
				normalState = !focused;
			}
		} else if (focused && UIConstants.OS == 1) {
			pendingSize = delay;
			Timer timer = new Timer(49, this);
			timer.setRepeats( false );
			timer.start();
		}

		stateFlags |= 2;
	}

	/**
	 * Ends what onFocusChange began. Unless delayed, it re-applies the normal bounds and sets the
	 * maximized or normal state from normalState.
	 */
	protected void endStateChange(boolean delayed) {
		stateFlags &= ~2;
		savedBounds = 0L;
		if (!delayed) {
			restoreBounds( encodedBounds );
			finishStateChange( normalState, false );
		}
	}

	/**
	 * This takes two calls: the first sees 0x100 and arms 0x200, and the next clears both and
	 * repaints the frame and every showing owned window.
	 */
	protected void refreshOwnedWindows()
	{
		int state = this.windowFlags;
		if ( (state & 0x200) != 0 )
		{
			this.windowFlags = state & ~0x300;
			this.repaint();

			Window[] windows = this.getOwnedWindows();
			int i = windows.length;
			while ( i-- > 0 )
			{
				Window window = windows[i];
				if ( window.isShowing() )
					window.repaint();
			}
		}
		else if ( (state & 0x100) != 0 )
		{
			this.windowFlags = state | 0x200;
		}
	}

	protected void updateExtendedState()
	{
		if ( controller.getApplication().isLocked() )
			return;

		int state = this.windowFlags;
		// The 0x08 bit toggles on each mismatch between the mirrored and actual maximized bits.
		// Two mismatches in a row set 0x01, and a match clears 0x08.
		if ( (state & MAXIMIZED_BOTH) != (this.getExtendedState() & MAXIMIZED_BOTH) )
		{
			state ^= 0x08;
			if ( (state & 0x08) == 0 )
			{
				state |= 0x01;
			}
		}
		else
		{
			state &= ~0x08;
		}

		// Bit 0x01, whether from here or from a move while maximized, is consumed and turned into
		// a posted resize event.
		this.windowFlags = state & ~0x01;
		if ( (state & 1) != 0 )
		{
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
					new ComponentEvent(this, ComponentEvent.COMPONENT_RESIZED) );
		}
	}

	@Override
	public void setVisible( boolean b )
	{
		super.setVisible( b );
		// On platforms other than OS 0 the first show maximizes a frame that is not in normal
		// state; bit 0x400 stops this from happening again.
		if ( b && UIConstants.OS != 0
				&& this.showCount == 0 && (this.windowFlags & 0x0400) == 0 )
		{
			this.windowFlags |= 0x0400;
			if ( !normalState )
				this.setExtendedState( JFrame.MAXIMIZED_BOTH );
		}
	}

	/**
	 * Timers are told apart by identity for the debounce timer and by delay for the rest: 5
	 * refreshes layout, 50 maximizes, 11 restores bounds, and any other delay applies pendingSize.
	 * Menu items go to handleMenuAction by their order.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		Object source = evt.getSource();
		if ( source == timer )
		{
			timer = null;
			int state = getNormalizedState();
			if (state == 0) {
				long bounds = (long)getX() << 48 | (long)(char)getY() << 32 | getWidth() << 16 | getHeight();
				// While a state change is pending, settled normal bounds are only noted, except in
				// custom-decorated full screen. There they become the normal bounds, and full
				// screen is left unless callback value 64 is present.
				if (stateFlags != 0 && ((stateFlags & 1) == 0 || !controller.customDecorated) ) {
					pendingBounds = bounds;
					return;
				}

				normalState = true;
				encodedBounds = bounds;
				if (stateFlags != 0) {
					CallbackHandler handler = controller.getCallbackHandler();
					if (handler != null && handler.queryValue( 64, null ) != null)
						return;

					controller.exitFullScreenMode( 0 );
				}
			} else {
				// On a maximized frame, normalState is cleared only when no state change is
				// pending. With edgeFlags bit 2, the frame is refitted by hand, moving it only if
				// it is not already at the screen origin and is not maximized by the window
				// manager.
				if ( stateFlags == 0 ) {
					normalState = false;
				}

				if ( (edgeFlags & 2) != 0 ) {
					maximizeToScreen( (state & 6) == 0 );
				}
			}

			lastSize = getWidth() << 16 | getHeight();
		}
		else if ( source instanceof Timer )
		{
			if ( ((Timer)source).getDelay() == 5 )
			{
				controller.refreshLayout();
				if (UIConstants.OS == 1)
					finishStateChange( normalState, true );
			}
			else if (UIConstants.OS == 1)
			{
				if ( ((Timer)source).getDelay() == 50 ) {
					setExtendedState( MAXIMIZED_BOTH );
				} else if ( ((Timer)source).getDelay() == 11 ) {
					restoreBounds( encodedBounds );
				} else if (pendingSize != 0) {
					// The low 16 bits are the width and the high bits are the height.
					setSize( (char)pendingSize, pendingSize >> 16 );
					pendingSize = 0;
				}
			}
		}
		else
		{
			int opt = ((EMenuItem)source).order;
			// Order 2 is passed to the frame listener when one exists; orders other than 0, 1 and
			// 2 close the window.
			if (opt == 2 && controller.frameListener != null) {
				controller.frameListener.add( null, null, 33 );
				return;
			}

			handleMenuAction( opt );
		}
	}

	/**
	 * 0 iconifies, 1 toggles between maximized and normal, and anything else is handled as a
	 * window-closing event.
	 */
	public void handleMenuAction(int opt) {
		if (opt == 0) {
			setExtendedState( getExtendedState() | JFrame.ICONIFIED );
			FormatCommandHandler.restoreSubChartEditor( controller, true );
		}
		else if (opt == 1)
		{
			lastSize = getWidth() << 16 | getHeight();
			// In OS 1 custom full screen, the frame returns to normal state. Full-screen mode is
			// left first unless callback value 64 is present.
			if (UIConstants.OS == 1 && controller.customDecorated && controller.isFullScreenMode()) {
				CallbackHandler handler = controller.getCallbackHandler();
				if (handler != null && handler.queryValue( 64, null ) != null) {
					setExtendedState( 0 );
					return;
				}

				controller.exitFullScreenMode( 0 );
				setExtendedState( 0 );
			} else if ( (stateFlags & 4) != 0 ) {
				stateFlags &= ~4;
				restoreBounds( encodedBounds );
			} else if ( (edgeFlags & 2) != 0 ) {
				maximizeToScreen( false );
			} else {
				setExtendedState( getExtendedState() != MAXIMIZED_BOTH ? MAXIMIZED_BOTH : 0 );
			}
		} else {
			processWindowEvent( new WindowEvent(this, WindowEvent.WINDOW_CLOSING) );
		}
	}

    @Override
	protected void processComponentEvent(ComponentEvent evt)
	{
		super.processComponentEvent(evt);

		AppContext2 controller = this.controller;
		int id = evt.getID();
		if ( (controller.layoutFlags & 0x4000) != 0 )
			return;

		int ePrev = this.lastExtendedState;
		// The actual maximized bits are mirrored into windowFlags and lastExtendedState before any
		// early return below.
		windowFlags = (this.windowFlags & ~MAXIMIZED_BOTH) | (lastExtendedState = this.getExtendedState()) & MAXIMIZED_BOTH | 0x10;
		if (id == ComponentEvent.COMPONENT_RESIZED)
		{
			windowFlags &= ~1;
			int width = getWidth();
			int height = getHeight();
			// A snapped frame on an OS 0 custom-decorated window may stay below the minimum size.
			boolean snap = UIConstants.OS == 0 && controller.customDecorated
				&& checkSnapEdge( getX(), getY(), width, height );

			int dw = width - minWidth;
			int dh = height - minHeight;
			// (dw | dh) < 0 is true when either difference is negative. setSize raises a new
			// resize event, so this one stops here.
			if ( (dw | dh) < 0 && !snap )
			{
				setSize( dw < 0 ? minWidth : width, dh < 0 ? minHeight : height );
				return;
			}

			if ( controller.shell != null && UIConstants.OS == 1 ) {
				((Shell)controller.shell).processApp(0, 5);
			}
			if ( lastExtendedState != 0 && UIConstants.OS == 0 ) {
				controller.postCommand( 23 );
			}
			controller.postCommand( 16 );

			// If the frame moved to another screen, encodedBounds is re-homed. While maximized,
			// the saved size is centred on the new screen; otherwise the current bounds are used.
			if (snapState == -1 && dockLock == 0) {
				long bounds = encodedBounds;
				int x = 0;
				int y = 0;
				int w = (int)bounds >> 16;
				int h = (short)(int)bounds;
				x = (int)(bounds >> 48) + w / 2;
				y = (short)(int)(bounds >> 32) + h / 2;
				int t = ScreenUtil.getScreen( x, y );
				x = ScreenUtil.getScreen( getX() + getWidth() / 2, getY() + height / 2 );
				if (t != x) {
					if (getExtendedState() == MAXIMIZED_BOTH) {
						Rectangle r = ScreenUtil.getBounds( x );
						x = r.x + (r.width - w) / 2;
						y = r.y + (r.height - h) / 2;
						bounds = (long)x << 48 | (long)(char)y << 32 | w << 16 | h;
					} else {
						bounds = (long)getX() << 48 | (long)(char)getY() << 32 | getWidth() << 16 | getHeight();
					}

					encodedBounds = bounds;
				}
			}
		}
		else if ( id == ComponentEvent.COMPONENT_MOVED )
		{
			controller.notifier.post( 27, this );
			// Move handling is skipped when a resize is queued, since that event follows. A move
			// while maximized asks updateExtendedState for a synthetic resize.
			if ( Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent( ComponentEvent.COMPONENT_RESIZED ) == null )
			{
				if ( ((ePrev | lastExtendedState) & MAXIMIZED_BOTH) != 0 )
				{
					windowFlags |= 1;
				}

				if (UIConstants.OS == 0 && controller.customDecorated && ScreenUtil.getScreenCount() > 1) {
					placeOnScreen( -1, false, true );
				}
				if ( controller.shell != null && UIConstants.OS == 1 ) {
					((Shell)controller.shell).processApp(0, 7);
				}
			}
		}

		// Each event pushes the settle timer back: 200 ms, or 10 ms with edgeFlags bit 2.
		if (controller.ready)
		{
			if ( timer != null )
			{
				timer.restart();
			}
			else
			{
				timer = new Timer( (edgeFlags & 2) != 0 ? 10 : 200, this );
				timer.setRepeats( false );
				timer.start();
			}

			if ( id == ComponentEvent.COMPONENT_MOVED || id == ComponentEvent.COMPONENT_RESIZED )
				ComponentHelper.registerEvent( id, evt );

			// Listeners see MAXIMIZED_BOTH for a hand-made maximize as well as a real one.
			int state = (stateFlags & 4) != 0 ? MAXIMIZED_BOTH : lastExtendedState;
			if ( controller.frameListener != null )
				controller.frameListener.add(null, null, 0x40 | state);

			if ( controller.customDecorated && controller.titleBar != null )
				controller.titleBar.notifyState(1, state, null);
		}
	}

	@Override
	protected void processWindowFocusEvent(WindowEvent e) {
		super.processWindowFocusEvent( e );
	}

    @Override
	protected void processWindowEvent(WindowEvent evt)
	{
		AppContext2 controller = this.controller;
		if (controller != null && controller.getAttribute( "suspendType" ) != null) {
			controller.putProperty( "suspendType", null );
		}

		// Controller event flag 0x4000 passes every window event straight to JFrame.
		if ( (controller.eventFlags & 0x4000) == 0 )
		{
			switch ( evt.getID() )
			{
				// WINDOW_OPENED is not passed on to JFrame.
				case WindowEvent.WINDOW_OPENED:
				{
					if (UIConstants.OS == 0) {
						this.requestFocusInWindow();
					}
					return;
				}
				case WindowEvent.WINDOW_CLOSING:
				{
					controller.setActive( false );
					// A close first closes open popups and stops there. An active action or a
					// full-screen exit may also take the close instead.
					if (controller.menuResource.popupCount != 0) {
						controller.menuResource.closePopups( null );
						return;
					} else if (controller.menuResource.menuDepth != 0) {
						EMenuSelectionManager.clearPath();
					}

					ActionInfo action = controller.menuResource.getActiveAction();
					if (action != null && action.perform( 27, null ) != null) {
						return;
					}

					if (controller.customDecorated && controller.isFullScreenMode() && UIConstants.OS == 1) {
						CallbackHandler handler = controller.getCallbackHandler();
						if (handler != null && handler.queryValue( 64, null ) != null)
							return;
						controller.exitFullScreenMode( 0 );
					} else {
						Object info = this.controller.getAttribute( "subChartEditor" );
						if ( info != null )
							((AppContext2)info).close();
						// Closing returns without calling JFrame, so the close is done only by the
						// controller.
						this.controller.close();
						if (UIConstants.OS == 1) {
							ENativeMethods.releaseInhibitor();
						}
					}
					return;
				}
				case WindowEvent.WINDOW_ICONIFIED:
				{
					// The frame is detached from the controller while iconified and attached again
					// on deiconify.
					this.controller.attachFrame( null, 0 );
					super.processWindowEvent(evt);
					ENativeMethods.lockMemory();
					return;
				}
				case WindowEvent.WINDOW_DEICONIFIED:
				{
					if (UIConstants.OS == 0 && this.controller.shell != null)
					{
						this.windowFlags |= 0x100;
					}
					this.controller.attachFrame( this, 0 );
					super.processWindowEvent(evt);
					ENativeMethods.unlockMemory();
					return;
				}
				case WindowEvent.WINDOW_DEACTIVATED:
				{
					if (UIConstants.OS == 0)
						lastDeactivatedTime = System.currentTimeMillis();
					break;
				}
				case WindowEvent.WINDOW_ACTIVATED:
				{
					ENativeMethods.makeWin7GestureEnable(this);
					if ( controller.componentHelper != null )
						controller.componentHelper.registerFrame( this );
					AppContext2.activeFrame = this;
					if (UIConstants.OS == 0 && lastDeactivatedTime > 0)
					{
						// On OS 0, reactivation after more than 120000 ms inactive arms the
						// repaint in refreshOwnedWindows.
						if (System.currentTimeMillis() - lastDeactivatedTime > 120000) {
							windowFlags |= 0x100;
						}
						lastDeactivatedTime = 0;
					}
					break;
				}
			}
		}

		super.processWindowEvent(evt);
	}

	/**
	 * Returns 0 only in normal state. For example, a hand-made maximize on a
	 * window-manager-maximized frame gives -16 | 6 = -10.
	 */
	public int getNormalizedState() {
		return ((stateFlags & 4) > 0 ? -16 : 0) | getExtendedState() & MAXIMIZED_BOTH;
	}

	/**
	 * Fills the work area of screenIndex, one pixel shorter with edgeFlags bit 1, and marks it as
	 * a hand-made maximize.
	 */
	private void maximizeToScreen(boolean onlyMoveIfChanged) {
		Rectangle bounds = ScreenUtil.getBounds( screenIndex );
		Insets insets = ScreenUtil.getScreenInsets( screenIndex, null );
		int tx = bounds.x + insets.left;
		int ty = bounds.y + insets.top;
		if ( !onlyMoveIfChanged || tx != getX() || ty != getY() )
		{
			stateFlags |= 4;
			setBounds( tx, ty, bounds.width - insets.left - insets.right,
					bounds.height - insets.top - insets.bottom - (edgeFlags & 1) );
		}
	}

	/**
	 * A non-null event with flags other than -1 starts a drag; resize parts start only in normal
	 * state. flags -1 continues the drag. A null event ends it and passes a non-negative flags
	 * value to handleMenuAction.
	 */
	public void handleDrag(int flags, MouseEvent e)
	{
		if (e != null) {
			if (flags != -1) {
				if (flags <= 0 || getNormalizedState() == 0) {
					dragPart = flags;
					dragStartX = e.getXOnScreen();
					dragStartY = e.getYOnScreen();
					dragStartBoundsX = getX();
					dragStartBoundsY = getY();
					dragStartWidth = getWidth();
					dragStartHeight = getHeight();
				}
			} else if (dragPart != -1) {
				int sx = e.getXOnScreen();
				int sy = e.getYOnScreen();
				// On a single OS 0 screen the pointer is held inside the work area, so the frame
				// cannot be dragged off it.
				if (UIConstants.OS == 0 && ScreenUtil.getScreenCount() == 1) {
					int index = ScreenUtil.getScreen( sx, sy );
					Rectangle bounds = ScreenUtil.getBounds( index );
					Insets insets = ScreenUtil.getScreenInsets( index, null );
					int t = bounds.x + insets.left;
					if (sx < t) {
						sx = t;
					} else if (sx > (t = bounds.x + bounds.width - insets.right - 1)) {
						sx = t;
					}

					if (sy < (t = bounds.y + insets.top)) {
						sy = t;
					} else if (sy > (t = bounds.y + bounds.height - insets.bottom - 1)) {
						sy = t;
					}
				}

				int dx = sx - dragStartX;
				int dy = sy - dragStartY;
				int mResize = 0;
				int x = dragStartBoundsX;
				int y = dragStartBoundsY;
				int w = dragStartWidth;
				int h = dragStartHeight;
				// bit 0x1: right, 0x10: left, 0x100: bottom, 0x1000: top edge moves
				switch (dragPart) {
					case 4: mResize = 0x110; break;
					case 5: mResize = 0x101; break;
					case 6: mResize = 0x1010; break;
					case 7: mResize = 0x1001; break;
					case 8: mResize = 0x1000; break;
					case 9: mResize = 0x100; break;
					case 10: mResize = 0x10; break;
					case 11: mResize = 0x01; break;
					// Moving a maximized frame first returns it to its saved size, at least the
					// minimum. It then re-anchors horizontally so the pointer stays over the
					// frame: with the right edge at 1920 and a saved width of 800, a pointer at
					// 1000 gives x=600, and a pointer past 1520 gives x=1120.
					default: {
						int c;
						if ((c = getNormalizedState()) == 0) {
							x += dx;
							y += dy;
						} else {
							if (c > 0) {
								setExtendedState( 0 );
							} else {
								stateFlags &= ~4;
							}

							int t = x + w;
							w = dragStartWidth = Math.max( (int)encodedBounds >> 16, minWidth );
							h = dragStartHeight = Math.max( (short)(int)encodedBounds, minHeight );
							c = w / 2;
							if (sx > dragStartBoundsX + c) {
								x = dragStartBoundsX = sx > t - c ? t - w : sx - c;
							}
						}
					}
				}

				if ((mResize & 1) != 0) {
					w += dx;
				}

				// Moving the left edge keeps the right edge fixed at the minimum width: x=100,
				// w=500, min 300 and dx=250 give x=300, and setBounds then widens the frame to
				// 300.
				if ((mResize & 0x10) != 0) {
					x += dx;
					if ((w -= dx) < minWidth) {
						x -= minWidth - w;
					}
				}

				if ((mResize & 0x100) != 0) {
					h += dy;
				}

				if ((mResize & 0x1000) != 0) {
					y += dy;
					if ((h -= dy) < minHeight) {
						y -= minHeight - h;
					}
				}

				// A move on OS 1 was handed to the window manager through a toolkit call that this
				// JDK lacks; setBounds below moves the frame.
				setBounds( x, y, w < minWidth ? minWidth : w, h < minHeight ? minHeight : h );
				// Re-checks the screen so that maximized bounds follow a frame dragged onto
				// another screen.
				placeOnScreen( -1, false, true );
			}
		} else {
			dragPart = -1;
			if (flags >= 0) {
				handleMenuAction( flags );
			}
		}
	}

	public AppContext2 getController() {
		return controller;
	}

	/**
	 * Called as a helper process docks beside the frame: a size of 0 (or -1 for a hidden frame)
	 * starts the dock and keeps whether the frame was maximized; a positive size, height << 16 |
	 * width, is the size a docked frame is pushed to. While docked the frame offers no resize
	 * edges and saves no bounds as its normal ones.
	 */
	public void setDockSize(boolean maximized, int size) {
		if (size <= 0) {
			dockMaximized = maximized;
			dockLock = 1;
			dockState = size;
		} else if (dockLock != 0) {
			dockState = size;
		}
	}

	/**
	 * Ends the dock once the frame's bounds are restored. A hidden frame's bounds were recorded
	 * as not maximized, so its maximized state is put back here.
	 */
	public void restoreDock(boolean hidden) {
		dockState = 0;
		dockLock = 0;
		if (hidden && dockMaximized) {
			normalState = false;
			setExtendedState( MAXIMIZED_BOTH );
		}

		dockMaximized = false;
	}

	/**
	 * A zero size is a control call. x=0 arms snapping, x=1 leaves it as it is, and other values
	 * turn it off; x also becomes dockLock.
	 */
	public boolean checkSnapEdge(int x, int y, int w, int h) {
		int value = this.snapState;
		if ( (w | h) == 0) {
			if (value <= 0 && x != 1) {
				value = x != 0 ? 0 : -1;
				this.snapState = value;
			}

			this.dockLock = x;
			return false;
		}

		if (value == 0)
			return false;
		// A frame still at its snapped size stays snapped without checking its position.
		if (value == (w | h << 16)) {
			return true;
		}

		int index = ScreenUtil.getScreen( x + (w >> 1), y + (h >> 1) );
		Rectangle bounds = ScreenUtil.getBounds( index );
		Insets insets = ScreenUtil.getScreenInsets( index, null );
		int sx = bounds.x + insets.left;
		int sw = bounds.width - insets.left - insets.right;
		int sy = bounds.y + insets.top;
		// The frame must touch a left or right work-area edge and the top or bottom edge.
		if (x == sx || x + w == sx + sw) {
			int sh = bounds.height - insets.top - insets.bottom;
			if (y == sy || y + h == sy + sh) {
				int t;
				if (value < 0) {
					// An armed frame snaps when its height is full or within one pixel of half,
					// and its width is within one pixel of half. For example, 960x1040 at 0,0 on a
					// 1920x1040 work area is stored as 1040 << 16 | 960.
					if (h == sh || ((t = h - (sh >> 1)) >= -1 && t <= 1)) {
						if ((t = w - (sw >> 1)) >= -1 && t <= 1) {
							value = 1;
						}
					}
				}

				if (value > 0) {
					this.snapState = h << 16 | w;
					return true;
				}
			}
		}

		// Any other size or position re-arms snapping.
		this.snapState = -1;
		return false;
	}

	// returns the resize part under (x, y): 4..11 edges and corners, -1 none
	int hitTestEdge(Component comp, int x, int y) {
		// While docked, 64 is returned and no edge command is posted.
		if (this.dockLock != 0)
			return 64;

		int edges = -1;
		int rx = comp.getWidth() - x;
		int ry = comp.getHeight() - y;
		if (rx >= 0 && rx < 12 && ry >= 0 && ry < 12) {
			edges = 5;
		} else if (y >= 0 && y < 6) {
			edges = x >= 0 && x < 6 ? 6 : rx >= 0 && rx < 6 ? 7 : 8;
		} else if (ry >= 0 && ry < 6) {
			edges = x >= 0 && x < 6 ? 4 : 9;
		} else if (x >= 0 && x < 6) {
			edges = 10;
		} else if (rx >= 0 && rx < 6) {
			edges = 11;
		}

		if (controller.customDecorated) {
			// -1 is sent as 0xFFFF in the bits from 8 up.
			controller.postCommand( (char)edges << 8 | 23 );
		}

		return edges;
	}

	/**
	 * Returns how far the frame sticks out left of its screen. Failing that, it returns how far it
	 * sticks out above; for example, x 30 left of the screen edge gives 30.
	 */
	int getScreenOffset() {
		int x = getX();
		int y = getY();
		Rectangle bounds = ScreenUtil.getBounds( ScreenUtil.getScreen( x + (getWidth() >> 1), y + (getHeight() >> 1) ) );
		if ((x = x - bounds.x) < 0 || (x = y - bounds.y) < 0) {
			return -x;
		}

		return 0;
	}

	/**
	 * The value is packed as width << 16 | height.
	 */
	public int getLastSize()
	{
		return lastSize;
	}
}
