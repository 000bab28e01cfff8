/*
 * Handles the shadow-color menu of a ShadowTaskPanel. perform turns either a click on the colour
 * button or a numbered menu command into a Color. It mirrors that Color into the owner's fields
 * and controls, then writes the owner's collected shadow settings onto the selected chart shape as
 * one undoable edit. setColor and setThemeColor let the owner preload a colour without applying
 * it. colorIndex and shadowColorProvider persist between calls; a later button click reuses the
 * index left by an earlier menu pick.
 */
package app.chart.axis;

import emo.ebeans.EAction;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.MenuItemData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;

import app.color.chooser.ColorChooser;
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.chart.mouse.ChartMediator;
import app.contentcontrol.ContentControls;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.fill2.UiState;
import app.props.ColorScheme;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.chart.style.ColorPalette;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;
import app.slide.layout.SheetModel;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.AttrStyleApplier;
import game.commonkit.ColorUtil2;
import game.commonkit.CommonKit;

/**
 * 设置阴影颜色菜单动作
 */
class ColorMenuAction extends EAction {
	/**
	 * The owner is fixed for the action's lifetime; perform writes straight into its color,
	 * colorIndex, colorButton and colorPicker.
	 */
	ColorMenuAction(ShadowTaskPanel owner) {
		this.owner = owner;
	}

	/**
	 * -1 means no theme or colour-table slot; perform sets it to a theme column (0–11) or a
	 * colour-table index.
	 */
	int colorIndex = -1;
	/**
	 * Shade variant from the last theme-grid pick; reset on every menu command.
	 */
	ColorScheme shadowColorProvider = null;
	int menuCommand;
	final ShadowTaskPanel owner;

	/**
	 * The local colorIndex hides the field, so only the menu selection and the owner change; an
	 * unknown colour gives -1.
	 */
	void setColor(Color newColor) {
		int colorIndex = ColorUtil2.indexOfColor(newColor);
		setSelectedIndex(colorIndex == -1 ? -1 : colorIndex);
		owner.colorIndex = colorIndex == -1 ? -1 : colorIndex;
		owner.color = newColor;
		owner.colorButton.setProperty(9, newColor);
	}

	/**
	 * Indices of 12 or more are ignored. Negative indices, a missing frame or a missing palette
	 * stop the method after the field is stored. Otherwise the owner receives an index encoded
	 * from the slot and provider, plus the mapped colour shaded by the provider.
	 */
	void setThemeColor(int themeColorIndex, ColorScheme provider) {
		if (themeColorIndex >= 12) {
			return;
		}
		this.colorIndex = themeColorIndex;
		if (owner.frame == null) {
			return;
		}
		if (themeColorIndex < 0) {
			return;
		}
		ColorPalette map = owner.frame.getColorPalette();
		if (map == null) {
			return;
		}
		owner.colorIndex = AttrStyleApplier.encodeIndex(map, themeColorIndex, provider,
				ShapeUtil.getSelectionIndexes(owner.frame));
		setSelectedIndex(owner.colorIndex);
		Color color = map.getMappedColor(ShapeUtil.getSelectionIndexes(owner.frame), themeColorIndex);
		if (provider != null) {
			color = provider.applyColor(color, 0);
		}
		owner.color = color;
		owner.colorButton.setProperty(9, color);
	}

	@Override
	public void perform(int mod, int btn, EMenuItem item, MenuItemData data, int clicks, int count) {
		Color newColor = null;
		// A click on the button face reuses its colour property 9. In app type 2, a remembered
		// index is remapped through the current page's colour table so the colour follows that
		// page.
		if (item instanceof EButtonMenu) {
			newColor = (Color) item.getProperty(9);
			if (colorIndex != -1) {
				if (owner.frame.appType == 2) {
					SheetContext sheet = (SheetContext) owner.frame.getMediator().getModel();
					SheetModel tso = sheet.getCurrentPage();
					newColor = tso.getColorTable().getMappedColor(tso.getColorMap(), colorIndex);
				}
			}
		} else {
			colorIndex = -1;
			shadowColorProvider = null;
			menuCommand = clicks;

			// Commands 1000–1059 form a theme grid: offset / 12 is the shade row and offset % 12
			// is the column; for example, 1027 gives offset 27, so shade 2 and column 3.
			if (menuCommand >= 1000 && menuCommand < 1060) {

				int[] selectedTypes = ShapeUtil.getSelectionIndexes(owner.frame);
				colorIndex = menuCommand - 1000;

				int shadeIndex = colorIndex / 12;
				colorIndex = colorIndex % 12;

				ColorPalette palette = owner.frame.getColorPalette();
				newColor = palette.getMappedColor(selectedTypes, colorIndex);

				shadowColorProvider = AttrStyleApplier.createFromPalette(palette, shadeIndex, colorIndex,
						selectedTypes);
				if (shadowColorProvider != null) {
					if (newColor != null) {
						newColor = shadowColorProvider.applyColor(newColor, 0);
					}
				}
			} else if (menuCommand >= 64) {
				newColor = ColorUtil2.paletteColor(menuCommand);
			} else if (menuCommand == 40) {
				newColor = Color.gray;
			} else if (menuCommand == 41) {
				return;
			} else if (menuCommand == 42)// custom选项
			{
				// Cancelling the dialog leaves everything untouched; an accepted colour turns the
				// command into 41.
				newColor = ColorChooser.showDialog(owner.frame.appType,
						owner.frame.getMainWindow(),
						"\u989c\u8272",
						owner.color);
				if (newColor == null) {
					return;
				}
				menuCommand = 41;
			} else {
				// Every remaining command indexes the page colour table from 43; for example, 45
				// gives index 2.
				colorIndex = menuCommand - 43;
				SheetContext sheet = (SheetContext) owner.frame.getMediator().getModel();
				SheetModel tso = sheet.getCurrentPage();
				newColor = tso.getColorTable().getMappedColor(tso.getColorMap(), colorIndex);
			}
		}

		// The button and picker are updated before the text check below, so they show the new
		// colour even when that check returns early.
		owner.color = newColor;
		owner.colorButton.setProperty(9, newColor);
		owner.colorPicker.setSelectedIndex(clicks);
		owner.colorPicker.setProperty(2, clicks, true);
		owner.updatePresetSelection(null);

		// In anchor mode 2 with owner.owner set, no shadow is written when the caret's run ends
		// somewhere other than the caret + 1 and no content-control range exists, unless a
		// selection exists together with a non-zero text-box state; in that case the task pane is
		// only restored.
		int mode = UiState.getAnchorX();
		if (owner.owner != null && mode == 2) {
			TextEditor te = EditorHelper.getActiveEditor(owner.frame);
			IShapeMediator mediator = owner.frame.getMediator();
			ISolidObject[] selected = mediator.getSelectedObjects(2);
			if (te == null) {
				te = SelectionUtil.findDocument(selected);
			}
			boolean flag = true;
			boolean flag1 = false;
			if (mediator == null || selected == null
					|| !(mediator.getTextBoxState() != 0)) {
				flag = false;
			}

			long range[] = null;
			if (te != null) {
				range = ContentControls.getControlRanges(te, true);
			}
			if (te != null) {
				long cfsd = te.getCaret().getDot();
				DocumentModel doc = te.getDocument();
				TextRun oen = doc.getLeafElement(cfsd);
				long end = -1;
				if (oen != null) {
					end = oen.getEnd(doc);
				}
				flag1 = end != (cfsd + 1) && end != -1;
			}

			if ((range == null && selected == null || !flag && range == null) && flag1) {
				owner.chartHost.getTaskPane().restore();
				return;
			}

		}
		// Element 1 of the collected settings holds the colour; the result is stored only when the
		// panel reports a change.
		Object obj[] = owner.collectSettings();
		owner.color = (Color) obj[1];
		if (owner.isChanged()) {
			owner.storeResult(obj);
		}
		ChartControl chart = (ChartControl) owner.chartHost.getControl();
		ChartEditAction ceAction = ChartActions.createEditAction(chart);
		ChartUtil.setProperties(chart.getSelectedShape(), owner.chartHost.getControl().getDrawState(), 262144, -1, obj);
		ChartHelper.applyChartEdit(chart, ceAction, "\u9634\u5f71\u6548\u679c");

		ChartAccess.refreshChart(chart);

		// A ChartMediator is unwrapped to its target so the state of the real surface is
		// synchronised with the chart's solid object.
		IShapeMediator mgr = chart.getSurface().getMediator();
		if (mgr instanceof ChartMediator) {
			mgr = ((ChartMediator) mgr).getTargetMediator();
		}
		if (mgr != null) {
			mgr.synchronizeState((ISolidObject) chart.getChartEditor().getSolidObject());
		}
		chart.repaint();
		CommonKit.setModified(chart.document, chart.chartIndex, true);
		chart.document.getBinder().refreshView();

		owner.chartHost.refreshView();

	}
}
