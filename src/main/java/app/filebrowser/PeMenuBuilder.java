/*
 * Answers the host's numbered requests for the "pe" component in resolve, which picks a case from
 * the low 16 bits of the id and may read data from the upper bits. Request 4239 has to come before
 * the others, because it builds the ItemPanel that getMenu and requests 4162 and 4235 use. Request
 * 4240 can defer showMenu to the event thread by queuing this object, so it arrives through run.
 */
package app.filebrowser;

import javax.swing.SwingUtilities;

import emo.system.ActionInfo;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.ComponentFactory;
import emo.system.DocWindowManager;
import emo.system.ImageLoader;
import emo.system.ValueResolver;

/**
 * Answers the host's requests for the "pe" component: settings, menu data,
 * menu state and opening its window.
 */
public class PeMenuBuilder implements ValueResolver,
		Runnable {
	public static int peFlags;

	AppContext2 control;

	int state;

	ItemPanel menuData;

	public static int peId;

	public PeMenuBuilder(AppContext2 parent) {
		control = parent;
		// Starts at -2, the value request 4235 computes when no top-level action is active, so
		// nothing is pushed to the menu bar until that changes.
		state = -2;
	}

	@Override
	public void run() {
		showMenu();
	}

	@Override
	public Object resolve(int id, Object par) {
		switch ((short) id) {
		case 4096:
			return new DocSettings(control, this);
		case 4162:
			// the upper 16 bits carry the action index
			return menuData.getAction(id >> 16 | 0x80000000);
		case 4172:
			return new PeMenuMethods(this);
		case 4176:
			return "g/a6/g/pMenuData";
		case 4235: {
			ActionInfo ai = control.getActiveAction();
			final DocWindowManager dw = control.getWindowManager();
			// For example, an active action with a null parent gives 1, which differs from the
			// initial -2, so the three menu-bar items get state 1 and focus moves to -1.
			int c = (ai != null && ai.parent == null) ? 1 : -2;
			if (c != state) {
				state = c;
				control.getMenuBar().setItemState(62, c);
				control.getMenuBar().setItemState(65, c);
				control.getMenuBar().setItemState(63, c);
				control.focusManager.setFocus(c < 0 ? control.focusId
						: -1, -1);
			}
			menuData.setItemEnabled(28672, dw.modalState == 0 && dw.modalWindow == null);
		}
			return null;
		case 4239: {
			if (peFlags == 0) {
				peFlags = ((Integer) control.getPluginValue(2, "pe",
						null, null)).intValue()
						| 0x4000;
				peId = ComponentFactory.getComponentType("pe");
			}

			menuData = new ItemPanel(control);
			break;
		}
		case 4240: {
			if (control.getState() < 3 && (control.getActiveAction() == null
					|| (control.getActiveAction() != null && control.getActiveView() != null
							&& control.getActiveView().getDocument() != null
							&& control.getActiveView().getDocument().isEmpty()))
					&& control.getOptions().isAutoShow()) {
				control.focusManager.setFocus(-1, -1);
				SwingUtilities.invokeLater(this);
			}
			break;
		}
		case 4242: {
			ActionInfo ac[] = control.getWindowManager().findDocWindows(null, peId, null);
			if (ac.length > 0) {
				control.getWindowManager().activate(ac[0]);
			}
		}
		}
		return null;
	}

	public ActionManager getMenu() {
		return menuData;
	}

	public void showMenu() {
		Object pars[] = new Object[] {
				null,
				null,
				control.texts.getText(0x7000 | peFlags << 16, 0),
				ImageLoader.getIcon(0x17a5) };

		control.getFrameManager().open(null, pars, peId, 0, false);
	}
}
