package app.about;

import app.sheet.view.SheetView;
import emo.ebeans.InstantBar;
import emo.system.AppContext2;
import emo.system.ShapeContextMenu;

/**
 * The custom instant bar: the small tool bar shown by the selection that belongs to a context
 * menu. It keeps the id of the context menu it stands for (set after it is shown, as the
 * view learns which menu the click would open) and the kind of header or object it was opened on.
 */
public class ContextBar extends InstantBar {

	private static final long serialVersionUID = 1L;

	/** The id of the context menu the bar belongs to; -1 while none is known. */
	private int menuId;

	/** The kind of header or object the bar was opened on (1 rows, 2 columns). */
	private int state;

	/**
	 * @param menuId the id of the context menu the bar belongs to, or -1
	 * @param menu the context menu the bar belongs to
	 * @param anchor where the bar sits by the selection (the view places it)
	 * @param type the kind of bar
	 */
	public ContextBar(AppContext2 context, int menuId, ShapeContextMenu menu, SheetView page, int anchor, int type) {
		super(menu, type);
		this.menuId = menuId;
	}

	/** Sets the id of the context menu the bar belongs to. */
	public void setContext(int menuId) {
		this.menuId = menuId;
	}

	public int getMenuId() {
		return menuId;
	}

	/** Sets the kind of header or object the bar was opened on. */
	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

}
