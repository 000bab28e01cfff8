/*
 * Supplies one lazily created ChartMenuButton to a toolbar layer and answers that layer's fitSize
 * queries by state code. State 0 decides whether the button shows. It only can when action 1117 is
 * enabled and the shape is an editing footer-like or title placeholder, judged by its text
 * attributes or by its text size against the default. State 1 pushes two state values for action
 * 1117 to the action manager. clearSizes disposes the button and sets app to null, so later calls
 * that reach app have none.
 */
package chart.toolbar;

import app.shape.draw.ShapeUtil;
import app.view.layout.SizeList;
import app.view.layout.ToolWindow;
import game.commonkit.CellAttributes;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISize;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class GroupListener implements SizeList {
	private List items;
	private AppContext2 app;

	public GroupListener(AppContext2 app) {
		this.app = app;
	}

	@Override
	public List getSizes() {
		if (items == null) {
			items = new ArrayList();
		}
		// Rebuilds the button when the list is empty or slot 0 was nulled, so the list always
		// returns with a button at index 0.
		if (items.size() == 0 || items.get(0) == null) {
			ToolWindow b = new ChartMenuButton(app, null, 1666);
			b.setSizeList(this);
			items.add(0, b);
		}
		return items;
	}

	@Override
	public boolean fitSize(ISize shape, int state) {
		switch (state) {
		case 0: // 显示与否
			if(!app.getActionManager().isEnabled3(1117))
				return false;
			if (shape != null && shape instanceof ISolidObject) {
				ISolidObject solidObject = (ISolidObject) shape;
				int phtype = solidObject.getPlaceHolderType();
				if (solidObject.isHolder() && (ShapeUtil.isFooterLike(phtype) || ShapeUtil.isTitleType(phtype))) {
					if (solidObject.isEditing()) {
						AttrTable table = solidObject.getShareAttLib();
						int row = solidObject.getTextAttRow();
						int col = solidObject.getTextAttLib();
						if (CellAttributes.isSelected(table, row, col)) {
							return false;
						}
						if (CellAttributes.isBold(table, row, col)) {
							float h = CellAttributes.getSpacing(table, row, col) / 100000.0F;
							float s = CellAttributes.getPadding(table, row, col) / 100000.0F;
							// Attributes are scaled by 100000: spacing 100000 with padding 0 gives
							// h=1 and s=0, which falls through to false; spacing 150000 gives
							// h=1.5 and returns true.
							if ((h != 1.0F) || (s != 0.0F)) {
								return true;
							}
						} else {

							Rectangle2D rect = solidObject.getTextSize();
							Rectangle2D defaultRect = solidObject.getDefaultTextSize();
							// Mode 0 compares text heights; any other mode compares widths.
							if (CellAttributes.getMode(table, row, col) == 0) {
								if (rect.getHeight() > defaultRect.getHeight())
									return true;
								else
									return false;
							}
							if (rect.getWidth() > defaultRect.getWidth()) {
								return true;
							} else
								return false;

						}
					}
				}
			}
			break;
		case 1: // 状态变更 ,参数是形状
			// The shape must be an ISolidObject here; it is cast without a check.
			ISolidObject solidObject = (ISolidObject) shape;
			AttrTable table = solidObject.getShareAttLib();
			int row = solidObject.getTextAttRow();
			int col = solidObject.getTextAttLib();
			boolean standarLetter = true;
			if (CellAttributes.isBold(table, row, col)) {
				float h = CellAttributes.getSpacing(table, row, col) / 100000.0F;
				float s = CellAttributes.getPadding(table, row, col) / 100000.0F;
				if ((h != 1.0F) || (s != 0.0F))
					standarLetter = false;
			}
			app.getActionManager().setState(1117, standarLetter?1:0);

			float d = ShapeUtil.getTextRotation(solidObject);
			// Only rotations of exactly 90 or 270 set state index 2 to 1.
			boolean dir = d == 90.0F || d == 270.0F;
			app.getActionManager().setStateIndex(1117, 2, dir?1:0);
		}
		// States 2, 3 and any other code do nothing and return false, as does state 0 when no
		// branch returned.
		return false;
	}

	@Override
	public void clearSizes() {
		if (items != null) {
			int count = items.size();
			if (count > 0) {
				// Each button is disposed, from last to first, before the list is emptied.
				for (int i = count - 1; i >= 0; i--) {
					ToolWindow tw = (ToolWindow) items.get(i);
					tw.dispose();
				}
				items.clear();
			}
		}
		app = null;
	}
}
