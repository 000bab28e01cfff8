/*
 * Static native methods create, place and drive embedded objects, while call acts as a dispatcher
 * for numbered request types. call first resolves the AppContext2 host and then either answers at
 * once (menus, views, ids, region tests, some OLE updates) or packs its arguments into a fresh
 * EClient and posts it with SwingUtilities.invokeLater. run later unpacks that request on the
 * event dispatch thread and updates toolbars, menus, key events and OLE objects. The only state is
 * the per-request copy of call's arguments.
 */
package emo.enative;

import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EShortcut;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.ComponentHelper;
import emo.system.DocumentFrame;
import emo.system.ToolBarManager;

import app.clipboard.SelectionEvent;
import app.doc.util.TextEditor;
import app.shape.ole.OleObject2;
import app.shape.ole.helper.OleViewHelper;
import app.sheet.view.SheetView;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

public class EClient implements Runnable {

    static {
		ENativeMethods.loadLib("/EClient.dll", "EClient", false);
	}
    
    public EClient(){}

	public static native long setClient(long ptr, long wnd, long env, int state, Object model);

	public static native void setBorderSpace(long ptr, int left, int top, int right, int bottom);

	private static native long createView(long ptr, Object model);

	/**
	 * Public wrapper over the private native createView: it supplies host.idValue(1) as the ptr
	 * argument, so callers pass an AppContext2 instead of a raw value.
	 */
	public static long createView(AppContext2 host, Object model) {
		return createView(host.idValue(1), model);
	}

	public static native void setStatus(long ptr, int status);

	public static native long createShape(long ptr, String classID, String docName, Object model, int type, Object imgData);

	public static native long insertShape(long ptr, int x, int y, int w, int h, String classID, String docName, Object model, int type, Object imgData);

	public static native void setShapeBounds(long ptr, int x, int y, int w, int h);

	public static native void doVerb(long ptr, int verb);

	public static native long getObject(long ptr);

	public static native Object getInfo(long ptr, int attribute, Object model);

	public static native void setViewBounds(long ptr, int x, int y, int w, int h, int wPixel, int hPixel, float zoom);

	public static native Object[] insertObjectDialog(long ptr, int type);

	/**
	 * Request number in the low 8 bits and pos shifted left by 8, as packed by call; run splits
	 * them again.
	 */
	protected int type;

	protected Object shape;
	/**
	 * userData argument given to call, stored unchanged.
	 */
	protected Object jO;

	protected AppContext2 mc;
	protected Object view;

	/**
	 * locationBits and sizeBits from call, kept raw; run reads them as key code and modifiers for
	 * request 11 and as the two event arguments for requests 20 and 21.
	 */
	protected long nA;
	protected long nB;

	/**
	 * Bit 0x1 is set by call for requests 2 and 5 when pos is 0 or 1, and makes run switch
	 * appState bit 0x2000000 and toolbar saveFlag bit 0x40.
	 */
	protected int flags;

	/**
	 * eman may be the AppContext2 itself or an Object array whose first element is it. Rectangles
	 * arrive packed in two longs: x is the low 32 bits of locationBits and y the high 32, with w
	 * and h stored the same way in sizeBits; for example locationBits 0x0000001E0000000A gives x
	 * 10 and y 30. Cases that break out of the switch are queued for run, and the others return
	 * their result directly.
	 */
	public static Object call
			(Object eman, Object view, Object shape, int type, int pos, Object userData, long locationBits, long sizeBits) {
		AppContext2 host = (AppContext2) (eman instanceof AppContext2 ? eman : ((Object[]) eman)[0]);
		int flags = 0;
		Object ret = null;
		switch (type) {
		// These request types do nothing synchronously; run does all their work.
		case 0:
		case 10:
		case 11:
		case 12:
		case 15:
		case 17:
		case 21:
		case 22:
			break;
		case 1:
			// Only an OleObject2 whose isLoaded() is false gets new bounds; auto-update is
			// switched off around setBounds and back on afterwards, and the shape model then gets
			// a single-selection event at level 104.
			if (shape instanceof OleObject2) {
				if (((OleObject2) shape).isLoaded()) {
					return null;
				}
				((OleObject2) shape).setAutoUpdate(false);
				((OleObject2) shape).setBounds((int) locationBits, (int) (locationBits >> 32), (int) sizeBits, (int) (sizeBits >> 32));
				((OleObject2) shape).setAutoUpdate(true);
				if (host.getShapeMediator() != null) {
					ShapeModel model = host.getShapeMediator().getModel();
					if (model != null) {
						model.fireStateChangeEvent(SelectionEvent.obtainSingleAtLevel((ShapeView) view,
								(ISolidObject) ((OleObject2) shape).getSolidObject(), 104));
					}
				}
			}
			return null;
		case 2:
			// pos 0 or 1 sets flag 0x1 so run switches the appState and toolbar bits; other pos
			// values are still queued, but without the flag.
			if (pos == 0x1 || pos == 0x0) {
				flags = 1;
			}
			break;
		case 3:
			if (pos == 1) {
				break;
			}
			// For pos 2 in app type 0, the object's data is written back to itself and committed
			// while it is locked; every pos other than 1 returns here without queuing.
			if (pos == 2 && host.getAppType() == 0 && shape instanceof OleObject2) {
				OleObject2 obj = (OleObject2) shape;
				obj.setLocked(true);
				obj.setData(obj.getData());
				obj.commit();
				obj.setLocked(false);
			}
			return null;
		case 4:
			{
				// Attribute 71 yields a String array whose entries are added to the context's
				// OleViewHelper before a multi-selection event is fired; the request is still
				// queued afterwards, but run does nothing further for request 4.
				String[] info = (String[]) getInfo(((OleObject2) shape).ensureShape(false), 71, null);
				OleViewHelper helper = OleViewHelper.forContext(host);
				if (helper != null) {
					for (int i = 0; i < info.length; i++) {
						helper.addItem(info[i]);
					}
					IShapeMediator ctrl = host.getShapeMediator();
					if (ctrl != null) {
						ShapeModel model = host.getShapeMediator().getModel();
						if (model != null) {
							model.fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(ctrl.getView(),
									ctrl.getSelectedObjects(), false));
						}
					}
				}
				break;
			}
		case 5:
			// Unlike request 2, any other pos value is dropped here instead of queued.
			if (pos == 0x1 || pos == 0x0) {
				flags = 1;
				break;
			}
			return null;
		case 6:
			return null;
		case 7:
			// pos is passed as both menu arguments, and the result is wrapped in a one-element
			// long array.
			return new long[]{EMenus.getMenu(eman, locationBits, pos, pos)};
		case 8:
			{
				ActionInfo info = host.getWindowManager().findWindow(host.getWindowId(), -1, false);
				return info != null ? info.getView() : null;
			}
		case 9:
			EMenus.fillAccelerator(eman, locationBits);
			return null;
		case 13:
			// The host is returned only when menuFlag bits 0x180, dialogState bit 0x10000 and
			// checkState(63) are all zero; otherwise the result is null.
			if ((EMenuItem.menuFlag & 0x180) == 0) {
				if ((ComponentHelper.dialogState & 0x10000) == 0 &&
						host.componentHelper.checkState(63) == 0) {
					return host;
				}
			}
			return null;
		case 14:
			switch (pos) {
			case 1:
				return host;
			default:
				return null;
			}
		case 16:
			// Returns eman itself unless the window manager is locked.
			return ((AppContext2) eman).getWindowManager().locked ? null : eman;
		case 18:
			return ((AppContext2) eman).getClientManager().getClientView(view, shape);
		case 19:
			// Shape, owner and parent object are each null-checked, so any missing link gives null
			// instead of an id.
			return shape != null &&
					((OleObject2) shape).getOwner() != null &&
					((OleObject2) shape).getOwner().getParentObject() != null ?
					Integer.valueOf(((OleObject2) shape).getOwner().getParentObject().getId()) : null;
		case 20:
			// A true result from handleOleEvent with 0x2 ends the request here; otherwise it is
			// queued, and run calls handleOleEvent again with 0x1.
			if (host.handleOleEvent((int) locationBits, (int) sizeBits, 0x2)) {
				return null;
			}
			break;
		case 23:
			// The host comes back when isOleRegion is true for the rectangle unpacked from the two
			// longs; otherwise null.
			if (((DocumentFrame) host.getMainComponent()).isOleRegion((int) locationBits, (int) (locationBits >> 32), (int) sizeBits, (int) (sizeBits >> 32))) {
				return host;
			}
			return null;
		default:
			return null;
		}

		// Queued requests carry everything in a fresh EClient; request 17 with pos 2 packs to 17 |
		// (2 << 8) = 529. ret is never assigned, so call returns null for every queued request.
		EClient shell = new EClient();
		shell.mc = host;
		shell.type = type | (pos << 8);
		shell.flags = flags;
		shell.view = view;
		shell.shape = shape;
		shell.jO = userData;
		shell.nA = locationBits;
		shell.nB = sizeBits;
		SwingUtilities.invokeLater(shell);
		return ret;
	}

	/**
	 * Runs on the event dispatch thread through invokeLater. pos is recovered as type >> 8 and the
	 * request number as (byte) type, so 529 gives pos 2 and request 17.
	 */
	@Override
	public void run() {
		AppContext2 host = this.mc;
		ToolBarManager bar = host.toolBars;
		int pos = type >> 8;
		if ((flags & 0x1) != 0) {
			if (pos == 0) {
				host.appState &= ~0x2000000;
				if (bar != null) {
					bar.saveFlag &= ~0x40;
				}
			} else {
				if (bar != null) {
					bar.saveFlag |= 0x40;
				}
				host.appState |= 0x2000000;
			}
			if (bar != null) {
				// Counts i down from 3 to 0, revalidating all four bar docks after the flag
				// change.
				for(int i = 4; i-- > 0;) {
					bar.getBarDock(i).revalidate();
				}
			}
		}
		switch ((byte)type) {
		case 0:
			// Refreshes the OLE object and then fires a multi-selection event for the current
			// selection.
			if (shape instanceof OleObject2) {
				((OleObject2) shape).refresh();
				IShapeMediator ctrl = host.getShapeMediator();
				if (ctrl != null) {
					ShapeModel model = host.getShapeMediator().getModel();
					if (model != null) {
						model.fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(ctrl.getView(),
								ctrl.getSelectedObjects(), false));
					}
				}
			}
			break;
		case 2:
			if (host.navPanel != null) {
				host.navPanel.revalidate();
			}
			break;
		case 3:
			if (pos == 1) {
				((OleObject2) shape).detach();
			}
			break;
		case 4:
			break;
		case 5:
			// Nothing happens without a toolbar manager; pos 0 calls show before update, and any
			// other pos calls update first, each branch with its own fixed masks.
			if (bar != null) {
				if (pos == 0) {
					bar.show(0xFFFFFFFF);
					host.viewManager.update(0xFFF);
				} else {
					host.viewManager.update(0x1000);
					bar.show(0x203);
				}
			}
			break;
		case 10:
			// Skipped when componentHelper is null; otherwise checkState(3) runs before the menu
			// selection path is cleared.
			if (host.componentHelper != null) {
				host.componentHelper.checkState(0x3);
				EMenuSelectionManager.clearPath();
			}
			break;
		case 11:
			// The key code comes from nA and the modifiers from nB; adding mods & 4 moves bit 4 up
			// to bit 8 when bit 8 is clear, so 4 becomes 8 and 5 becomes 9, while values without
			// bit 4 pass unchanged.
			int mods = (int) nB;
			Component c = host.getMainComponent();
			// 高位为 0 表示按下, 否则为松开
			c.dispatchEvent(new KeyEvent(c, pos == 0 ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, mods + (mods & 4), (int) nA, (char) 0));
			break;
		case 12:
			{
				// Acts on the context of EShortcut.activeWindow, not on host, and only for app
				// type 0.
				AppContext2 hostTop = AppContext2.findContext(EShortcut.activeWindow);
				if (hostTop.getAppType() == 0) {
					SheetView sm = (SheetView) hostTop.getView(3, null);
					// Only while a cell or shape text is being edited: view 3 is taken as a
					// SheetView, command 46 is invoked in batch mode, and editing is checked again
					// afterwards.
					boolean rme = sm.isCellEditing() || hostTop.getShapeMediator().getView().isEditing();
					if (rme) {
						sm.setBatchMode(true);
						TextEditor e = null;
						if (sm.isCellEditing()) {
							e = sm.getEditorHost().getTextEditor();
						} else if (hostTop.getShapeMediator().getView().isEditing()) {
							e = (TextEditor) hostTop.getShapeMediator().getView().getEditor();
						}
						sm.invoke(46, null);
						sm.setBatchMode(false);
						boolean rm2 = sm.isCellEditing() || hostTop.getShapeMediator().getView().isEditing();
						// If an editor existed before and editing has since ended, status 0x45 is
						// sent to the OLE shape in a further invokeLater, so it runs after the
						// current event finishes.
						if (e != null && !rm2 && shape instanceof OleObject2) {
							OleObject2 obj = (OleObject2) shape;
							SwingUtilities.invokeLater(() -> setStatus(obj.ensureShape(false), 0x45)
							);
						}
					}
				}
				break;
			}
		case 15:
			// Only pos 1 dispatches a command.
			if (pos == 1) {
				host.getCommands().dispatch(1, 2);
			}
			break;
		case 17:
			// pos values 0 to 2 give the size state of the host window (restored, minimized,
			// maximized), which the active window follows; anything higher reactivates it.
			if (pos <= 2) {
				host.getWindowManager().applyLayoutMode(pos);
			} else {
				ActionInfo.activate(host, true);
			}
			break;
		case 20:
			host.handleOleEvent((int) nA, (int) nB, 0x1);
			break;
		case 21:
			// pos 5 forwards the packed event with 0x3; any other pos reports a mouse press to
			// EShortcut.
			if (pos == 5) {
				host.handleOleEvent((int) nA, (int) nB, 0x3);
			} else {
				EShortcut.mousePressed();
			}
			break;
		case 22:
			// Request 22 ignores nA and nB and passes zeros together with 0x4.
			host.handleOleEvent(0, 0, 0x4);
			break;
		}
	}

}
