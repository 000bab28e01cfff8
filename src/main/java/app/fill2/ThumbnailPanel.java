/*
 * Builds up to eighteen table-style buttons for the active sheet and lays them out in wrapping
 * rows inside a bordered panel. rebuildButtons collects three groups of six styles from the
 * sheet's table style manager, binds each button to action 150 and selects the button whose style
 * matches the table at the active cell. layoutButtons then places the non-null buttons and reports
 * the resulting size. getWidth is overridden to return the stored width, so layout uses the value
 * given to setWidth rather than the component's bounds. layoutButtons and clearSelection need a
 * built button array, which releaseButtons discards.
 */
package app.fill2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.Color;

import javax.swing.BorderFactory;

import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyle;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.view.EditSessionHandler;
import app.sheet.view.SheetView;
import app.sheet.table.dialog.ActionTarget;
import app.sheet.table.dialog.TableItemModel;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

public class ThumbnailPanel extends EPanel {

	private ActionTarget[] buttons;

	private int width;

	private AppContext2 app;

	public ThumbnailPanel(AppContext2 app) {
		this.app = app;
		setBorder(BorderFactory.createLineBorder(new Color(0xd4d4d4)));
		setBackground(new Color(0xe6e6e6));
		rebuildButtons();
	}

	@Override
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void rebuildButtons() {
		CallbackHandler handler = app.getCallbackHandler();
		// With a callback handler that is not an edit-session handler, the method returns early
		// and leaves any previous buttons in place.
		if (!(handler instanceof EditSessionHandler)) {
			return;
		}
		SpreadsheetView view = ((SheetView) ((EditSessionHandler) handler).getPanel()).getSheet();
		TableStyleManager mgr = (TableStyleManager) view.findEntry(10);
		if (mgr == null) {
			// When the sheet has no manager stored under key 10, a new manager is created for this
			// rebuild.
			mgr = new TableStyleManager(view);
		}
		TableStyle[] l1 = mgr.getAllStyles(true);
		if (l1 == null) {
			// A missing group becomes six empty slots, and empty slots produce no button.
			l1 = new TableStyle[6];
		}
		TableStyle[] l2 = mgr.getPresetStyles();
		if (l2 == null) {
			l2 = new TableStyle[6];
		}
		TableStyle[] l3 = mgr.getLightStyles();
		if (l3 == null) {
			l3 = new TableStyle[6];
		}
		// three groups of six styles, one after the other
		TableStyle[] ls = new TableStyle[18];
		for (int i = 0; i < 6; i++) {
			ls[i] = l1[i];
			ls[i + 6] = l2[i];
			ls[i + 12] = l3[i];
		}
		buttons = new ActionTarget[18];
		int buttonFlags = 32800;
		int buttonColor = 1140850824;
		String sname0 = null;
		int row = view.getSelectionModel().getActiveRow();
		int col = view.getSelectionModel().getActiveColumn();
		AutoFilter filter = mgr.findCellAt(view.getSelectionModel(), row, col, row, col);
		if (filter != null && filter.getTableStyle() != null) {
			sname0 = filter.getTableStyle().getName();
		}
		for (int i = 0; i < buttons.length; i++) {
			if (ls[i] == null) {
				continue;
			}
			TableItemModel model = new TableItemModel(ls[i], view, mgr);
			buttons[i] = new ActionTarget(mgr, ls[i], mgr.getDisplayName(ls[i]), model, buttonFlags, buttonColor);
			buttons[i].setAction(app.actionManager.getAction(150));
			// Order encodes group and position as group times 100 plus position; for example, i =
			// 8 is in group 2 at position 2, giving 202.
			buttons[i].order = (i / 6 + 1) * 100 + (i % 6);
			// sname0 stays null when no table covers the active cell, and equals(null) is false,
			// so no button is selected in that case.
			if (ls[i].getName().equals(sname0)) {
				buttons[i].setSelected(true);
			}
		}
	}

	public int[] layoutButtons(int butw, int buth) {
		removeAll();
		int offset = UIConstants.DPIAdjust(4);
		int x = offset, y = offset;
		// Width grows to fit at least one button plus a margin on each side; for example, a button
		// width of 60 with an offset of 4 gives 68.
		if (width < butw + offset * 2) {
			width = butw + offset * 2;
		}
		for (int i = 0, len = buttons.length; i < len; i++) {
			ActionTarget b = buttons[i];
			if (b == null) {
				continue;
			}
			// A button that would cross the right margin starts a new row at the left offset.
			if (x + butw > width - offset) {
				x = offset;
				y = y + buth;
			}
			EBeanUtilities.added(b, this, x, y, butw, buth);
			x = x + butw;
		}
		// Height is the last row's top plus one row plus the bottom margin: with two rows of
		// height 30 and an offset of 4, y is 34 after the wrap and ends at 68.
		y += (buth + offset);
		int[] size = new int[2];
		size[0] = width;
		size[1] = y;
		return size;
	}

	public void clearSelection() {
		for (int i = 0, len = buttons.length; i < len; i++) {
			ActionTarget b = buttons[i];
			if (b == null) {
				continue;
			}
			if (b.isSelected()) {
				b.setSelected(false);
			}
		}
	}

	public void releaseButtons() {
		buttons = null;
	}
}
