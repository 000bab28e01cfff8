/*
 * Works out a color from a color-menu pick and applies it as the 3D side color for the host
 * ThreeDPanel. perform builds the Color from the button, palette slot, tint, dialog or delayed
 * command, then sends it to the shape mediator and to the active document pane. It then refreshes
 * the host and returns focus. selectColorIndex and applyColor set the host's sideColor and combo
 * directly. selectedIndex, lastCommand and colorSource persist between calls, so a later button
 * press reuses the slot and tint from the previous menu pick.
 */
package app.fill2;

import game.commonkit.AttrStyleApplier;
import game.commonkit.ColorUtil2;
import emo.ebeans.EAction;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.MenuItemData;
import emo.interfaces.graphics.IShapeMediator;
import emo.system.AppContext2;

import app.color.chooser.ColorChooser;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.props.ColorScheme;
import app.chart.style.ColorPalette;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;
import app.slide.layout.SheetModel;

import java.awt.Color;

import javax.swing.Timer;

/** 颜色按钮动作。 */
class ColorMenuAction extends EAction {
	/**
	 * Palette slot of the last pick, or -1 when the color did not come from a slot; perform passes
	 * it on to the mediator and the document pane.
	 */
	int selectedIndex = -1;
	int lastCommand = -1;
	/** 当前选择项对应的 ColorScheme（用于预设色 Tint 应用） */
	private ColorScheme colorSource = null;
	final ThreeDPanel host;
	
	ColorMenuAction(ThreeDPanel host) {
		this.host = host;
	}

	// 设置当前侧面颜色
	void applyColor(Color color) {
        host.sideColor = color;
		host.sideColorCombo.setProperty(9, color);
	}

	// 选择某个分量
	void selectColorIndex(int index) {
        // Indexes outside 0..9 leave every field untouched.
        if (index < 0 || index > 9)
            return;
		selectedIndex = index; // 分量索引
		// The host index is the slot offset by 64, e.g. slot 3 gives 67, the same threshold
		// perform uses for color components.
		host.sideColorIndex = index + 64;
		setSelectedIndex(host.sideColorIndex);

		// 配色方案中当前颜色
        AppContext2 tempApp = host.app;
        if (tempApp != null) {
			ColorPalette pale =
				((ColorPalette)tempApp.getCallbackHandler().queryValue(
						38, null));
			// Without a palette only the indexes change; the side color keeps its previous value.
			if (pale != null) {
				Color color = pale.getColor(index);
				host.sideColor = color; // 当前侧面颜色
				host.sideColorCombo.setProperty(9, color);
				return;
			}
        }
        return; // 获取失败
	}

	/**
	 * <p>
	 * 三维侧面颜色动作, 按 p 确定颜色来源
	 * </p>
	 * 
	 * @param command
	 *            事件标识
	 * @param state
	 *            状态
	 * @param obj
	 *            事件所对应的颜色框
	 * @param args
	 *            附加参数
	 * @param p
	 *            颜色菜单所对应的索引
	 * @param index
	 *            附加参数
	 */
	@Override
public void perform(int command, int state, EMenuItem obj,
			MenuItemData args, int p, int index) {
	UiState.setFlagB(true) ;

	    Color color = null;
	    IShapeMediator mediator = host.app.getShapeMediator();
		// A button press reuses the last pick: it starts from the button's shown color, but in
		// mode 2 with a remembered slot it recomputes the color from the current page's color map
		// and reapplies the remembered tint.
		if (obj instanceof EButtonMenu) {
			color = (Color) obj.getProperty(9);
			if (selectedIndex == -1 || host.app.mode != 2)
				;
			else {
				SheetModel drawObject = ((SheetContext)host.app.getShapeMediator().getModel()).getCurrentPage();
				color = drawObject.getColorTable().getMappedColor(
						drawObject.getColorMap(), selectedIndex);
				if (colorSource != null) {
					color   = colorSource.applyColor(color, 0);
				}
			}
		} else {
			// A menu pick clears the remembered slot and tint before decoding p, so a stale tint
			// never carries into a different kind of pick.
			selectedIndex = -1;
			colorSource = null;
			lastCommand = p;

			if (lastCommand < 0) {
				color = (Color) host.app.property(Timer.class, null);
			} else if (p >= 1000 && p < 1000 + 60) {
				int idx = p - 1000;
				selectedIndex = idx % 12;
				int suffix = idx / 12;
				SheetModel drawObject = ((SheetContext)host.app.getShapeMediator().getModel()).getCurrentPage();
				int[] arr = drawObject.getColorMap();
				color = drawObject.getColorTable()
						.getMappedColor(arr, selectedIndex);
				// The tint source is kept in colorSource so a later button press can apply the
				// same tint again.
				colorSource = AttrStyleApplier.createFromPalette(drawObject.getColorTable(), suffix, selectedIndex, arr);
				if(colorSource != null && color != null)
				color   = colorSource.applyColor(color, 0);
				
			} else if (lastCommand >= 64) {
				// 颜色分量  0 ~ 9
				color = ColorUtil2.paletteColor(lastCommand);
            } else if (lastCommand == 40 ||
            			lastCommand == 55) {
            	// 不取颜色
            } else if (lastCommand == 41) {
				// The dialog opens on the selection's current 3D side color; on cancel the method
				// returns with slot and tint already cleared and nothing applied.
				color = ColorChooser.showDialog(host.app.mode, host.app.getFrame(),"\u989c\u8272",host.app.getSelectionState().objectInfo.get3DSideColor()) ;
                if (color == null)
                    return;
            } else if (lastCommand == 56) {
				// The real work runs later through the timer under command 322; color is still
				// null at this point, so the method returns right after scheduling.
				performDelayed(322, state, obj, args, p, index);
				if (color == null)
                    return;
            }  else {
				// Other commands map to slots by subtracting 43, e.g. 45 gives slot 2.
				selectedIndex = lastCommand  - 43;
				SheetModel drawObject = ((SheetContext)host.app.getShapeMediator().getModel()).getCurrentPage();
				color = drawObject.getColorTable()
						.getMappedColor(drawObject.getColorMap(), selectedIndex);
			}
				// The third argument is null exactly when no palette slot applies.
				host.app.getActionManager().setValue2(command, "", selectedIndex < 0 ? null : "");
		}
		// 设置三维侧面颜色
		int selNum = UiState.getAnchorX();
		// The mediator is updated only when the anchor value is 0 or 1.
		if ((selNum==0 || selNum == 1)
				&& mediator != null) {
			mediator.method_setThreedSideColor(color, selectedIndex, colorSource);
		}
		TextEditor textEditor = EditorHelper.getActiveEditor(host.app) ; // 编辑窗口是否存在
	    // The pane gets the color only when it is not in its input state and a color was produced.
	    if(textEditor!=null && textEditor instanceof DocumentPane && !((DocumentPane)textEditor).getInputFlag()){
	        if(color != null)
	        ((DocumentPane)textEditor).getImeSecondary().applyColorAt(13, 5, command, color, selectedIndex);
	    }

	    host.updateFromSelection();
	    if(textEditor!=null){
			textEditor.requestFocusInWindow();
		} else {
			host.app.getShapeMediator().restoreFocus();
		}
    }

	/**
	 * Only command is forwarded; the other arguments are ignored. The single-shot 5 ms Swing timer
	 * fires on the event thread after the current event has finished.
	 */
	private void performDelayed(int command, int state, EMenuItem item, MenuItemData data, int actionIndex, int latest) {
		final int cmd = command;
		final AppContext2 view = host.app;
		Timer timer = new Timer(5, new DelayedPerformListener(this, view, cmd)); 
		timer.setRepeats(false);
	    timer.start(); 
	}

}
