package emo.interfaces.graphics;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.ChartUtils;
import game.commonkit.ColorUtil2;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.ebeans.ColorPanel;
import emo.ebeans.EAction;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuItemData;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ImageLoader;
import emo.system.MenuResource;

import app.chart.Chart;
import app.format.presets.PatternFills;
import app.office.labels.PresetTables;
import app.shape.draw.ShapeUtil;
import app.props.ColorScheme;
import app.shape.edit.ShapeToolbarState;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Action;

/**
 * Builds the drop-down panels for shape 3D, shadow and line colour menus from the current
 * selection held in objectInfo. Methods that read objectInfo without a null check assume a
 * selection is present.
 */
public class IAutoShapeManager{

	/**
	 * Count of selected shapes. objectInfo is only read for the 3D type when this is positive, so
	 * zero means "nothing selected".
	 */
	public int selectSize;
	public IToolbarInfo objectInfo;
	private AppContext2 mainControl;

	/**
	 * 给定并设置三维效果菜单
	 * 
	 * @param ai
	 *            菜单
	 */
	public void getDrawingThreeD(EMenu ai) {
		EMenuItem item3 = ColorPanel.getButton(ai, "三维设置(3)...", '3', 5383, mainControl.menus.getAction(375),
				mainControl.visibility.isVisible(17));
		Action ebutton1 = mainControl.menus.getAction(374);//无三维效果
		set3DState();
		// -1 stands for "no selection", so neither the "no 3D" title nor any preset is marked when
		// nothing is selected.
		int threeD = -1;
		if (selectSize > 0) {
			threeD = objectInfo.get3DType();//三维类型
		}
		//建立三维设置按钮以及三维效果列表
		ColorPanel panel = ColorPanel.getPanel(ai, null, null, null, null, null, item3, 0, 4 * ColorPanel.PALLETTE_OTHER, 6
				* ColorPanel.PALLETTE_OTHER + ColorPanel.PALLETTE_TOP * 2);
		panel.setPreferredSize(new Dimension(4 * ColorPanel.PALLETTE_OTHER + UIConstants.DPIAdjust(10), 6
				* ColorPanel.PALLETTE_OTHER + ColorPanel.PALLETTE_TOP * 2));
		// "No 3D" is checked when the type is 20, or when a shape is selected but its 3D display
		// is off.
		panel.addTitleMenu("无三维效果", null, null, ebutton1, (threeD == 20) || ((threeD != -1) && !objectInfo.isShow3DOn()), 0,
				20);
		panel.addButtons(ebutton1, ColorPanel.PALLETTE_OTHER | 1024, 20, 0, mainControl.menus, 1286,
				PresetTables.threeDTypes, objectInfo != null && objectInfo.isShow3DOn() ? threeD : -1);
	}

	/**
	 * 三维方向
	 * @param panel
	 * @param ebutton1
	 * @param r2
	 * @param r3
	 */
	public void get3DDirection(EMenu panel, EAction ebutton1, EMenuItem r2, EMenuItem r3) {
		//透视
		r2.setIcon(ImageLoader.getIcon(535));
		//平行
		r3.setIcon(ImageLoader.getIcon(534));
		// Perspective and parallel are mutually exclusive, so exactly one of the two items is
		// selected, and only when 3D display is on.
		if (objectInfo != null && objectInfo.isShow3DOn()) {
			if (objectInfo.isPerspective()) {
				r2.setSelected(true);
			}
			else {
				r3.setSelected(true);
			}
		}
		ColorPanel panel4 = ColorPanel.getPanel(panel, null, null, null, null, null, new Object[] { r2, r3 },
				0, 3 * ColorPanel.PALLETTE_OTHER, 3 * ColorPanel.PALLETTE_OTHER + ColorPanel.PALLETTE_TOP * 2);
		// get3DDirection is read only while the action is enabled. This relies on the action being
		// disabled whenever objectInfo is null, since there is no null check here.
		int cur = ebutton1.isEnabled() ? objectInfo.get3DDirection() : -1;
		panel4.addButtons(ebutton1, 768, 9, 0, mainControl.menus,
				1417, PresetTables.threeDDirections, cur);
	}

	/**
	 * 三维方向
	 * @param panel
	 */
	public void get3DDirection(EMenu panel) {
		Action ebutton1 = mainControl.menus.getAction(438);
		EMenuItem r2 = (EMenuItem) MenuItemData.createItem("透视(P)", ebutton1, 589825, 0, 80);
		r2.setIcon(ImageLoader.getIcon(535));
		EMenuItem r3 = (EMenuItem) MenuItemData.createItem("平行(A)", ebutton1, 655361, 0, 65);
		r3.setIcon(ImageLoader.getIcon(534));
		// The same bit is set on the menu and on both items so they are treated alike by the
		// panel.
		panel.exFlag |= 0x200000;
		r2.exFlag |= 0x200000;
		r3.exFlag |= 0x200000;

		if (objectInfo != null && objectInfo.isShow3DOn()) {
			if (objectInfo.isPerspective()) {
				r2.setSelected(true);
			}
			else {
				r3.setSelected(true);
			}
		}
		ColorPanel panel4 = ColorPanel.getPanel(panel, null, null, null, null, null, new Object[] { r2, r3 },
				0, 3 * ColorPanel.PALLETTE_OTHER, 3 * ColorPanel.PALLETTE_OTHER + ColorPanel.PALLETTE_TOP * 2);
		// Same rule as the other overload: the direction is read only when the action is enabled,
		// and -1 means "no selection".
		int cur = ebutton1.isEnabled() ? objectInfo.get3DDirection() : -1;
		panel4.addButtons(ebutton1, 768, 9, 0, mainControl.menus,
				1417, PresetTables.threeDDirections, cur);
	}

	/**
	 * 三维光源
	 * @param panel
	 * @param ebutton1
	 * @param r2
	 * @param r3
	 * @param r4
	 */
	public void getLight(EMenu panel, EAction ebutton1, EMenuItem r2, EMenuItem r3,
			EMenuItem r4) {
		MenuResource resource = mainControl.menus;
		int cur = objectInfo == null ? -1 : objectInfo.get3DLightnessType();
		// Stores the current lightness type under setting 439 before the items are built, so the
		// lightness items can show the current state. It is -1 with no selection.
		mainControl.getSettings().setValue(439, cur);

		r2.setIcon(ImageLoader.getIcon(562));
		r3.setIcon(ImageLoader.getIcon(563));
		r4.setIcon(ImageLoader.getIcon(564));

		ColorPanel panel4 = ColorPanel.getPanel(panel, null, null, null, null, null, new Object[] { r2, r3, r4 },
				0, 3 * ColorPanel.PALLETTE_OTHER, 3 * ColorPanel.PALLETTE_OTHER + ColorPanel.PALLETTE_TOP * 2);
		// The light direction is only read while the action is enabled, as with the 3D direction
		// list.
		int dir = ebutton1.isEnabled() ? objectInfo.getLightDirection() : -1;
		panel4.addButtons(ebutton1, 768, 9, 0, resource,
				1454, PresetTables.lightDirections, dir);
	}


	/**
	 * 三维光源
	 * @param panel
	 */
	public void getLight(EMenu panel) {
		panel.exFlag |= 0x200000;
		MenuResource resource = mainControl.menus;
		int cur = objectInfo == null ? -1 : objectInfo.get3DLightnessType();
		mainControl.getSettings().setValue(439, cur);

		EMenuItem r2 = resource.getMenuItem(676, 2);
		EMenuItem r3 = resource.getMenuItem(677, 2);
		EMenuItem r4 = resource.getMenuItem(678, 2);

		ColorPanel panel4 = ColorPanel.getPanel(panel, null, null, null, null, null, new Object[] { r2, r3, r4 },
				0, 3 * ColorPanel.PALLETTE_OTHER, 3 * ColorPanel.PALLETTE_OTHER + ColorPanel.PALLETTE_TOP * 2);
		Action ebutton1 = resource.getAction(440);

		int dir = ebutton1.isEnabled() ? objectInfo.getLightDirection() : -1;
		panel4.addButtons(ebutton1, 768, 9, 0, resource,
				1454, PresetTables.lightDirections, dir);
	}


	/**
	 * 三维设置深度颜色
	 * @param panel
	 * @param ebutton
	 */
	public void get3DSettingColor(EMenu panel, Action ebutton) {
		// Render type passed to the 2020-style colour panel for 3D colours.
		int colorRenderType = 13;
		Color[] colorTable = null;
		String[] texture = null;
		int colorSize = -1;
		ColorScheme colorScheme = null;
		Object styleName;
		Color autoColor = null;
		Object userDefined = Boolean.FALSE;
		int[] colorTransforms = null;
		// The panel itself is a sentinel meaning "unset". Any non-Color value is turned into null
		// before the 2020 panel is built.
		styleName = panel;
		if (objectInfo != null) {
			boolean setting = objectInfo.isShow3DOn();
			Color side = objectInfo.get3DSideColor();
			CallbackHandler callback;
			// The theme-aware path needs mode 2 and a callback handler. Otherwise only the plain
			// side colour is used.
			if (mainControl.mode == 2 && (callback = mainControl.getCallbackHandler()) != null) {
				int schemeIndex = objectInfo.get3DSchemeIndex();
				colorScheme = ((ShapeToolbarState) objectInfo).get3DSideScheme();
				colorTransforms = ShapeUtil.getSelectionIndexes(mainControl);
				// Maps the scheme index through the selection transforms. -1 means no theme colour
				// applies.
				colorSize = ColorUtil2.resolveColorIndex(schemeIndex, colorTransforms, true);

				colorTable = (Color[]) callback.queryValue(14, null);
				
				if (mainControl.getSettings().isOn(442)) {
					texture = PatternFills.backgroundEffectNames;
				}
				Color sheetColor = mainControl.getDocument().sheet == null ? null
						: CellAttributes3.resolveColorOrDefault(mainControl.getDocument().sheet.getEditor(),
								268435479, objectInfo.getFillInfo(), objectInfo.getLineInfo(), colorTable, colorTransforms,
								mainControl);
				autoColor = sheetColor == null ? Color.black : sheetColor;
				// With 3D display off, the side colour is reset to the automatic colour, so
				// turning 3D on later starts from "automatic".
				if (!setting) {
					objectInfo.set3DSideColor(autoColor);
				}
				else {
					// No theme index and no explicit side colour means "automatic" (Boolean.TRUE).
					if (colorSize == -1 && side == null) {
						styleName = Boolean.TRUE;// 自动
					}
					else if (colorSize >= 0 && colorSize <= 11) {
						if (colorSize == -2) {
							colorSize = -1;
							colorScheme = null;
							userDefined = Boolean.TRUE;
						}
						else {
							styleName = mainControl.getColorCache().resolve(colorTransforms, colorSize);
							if (colorScheme != null) {
								styleName = colorScheme.transform((Color) styleName, 0);
							}
						}
					}
					else {
						styleName = side;
					}
				}
			}
			else {
				autoColor = mainControl.getDocument().sheet == null ? null
						: CellAttributes3.resolveColorOrDefault(mainControl.getDocument().sheet.getEditor(),
								268435479, objectInfo.getFillInfo(), objectInfo.getLineInfo(), null, null,
								mainControl);
				if (!setting) {
					objectInfo.set3DSideColor(autoColor);
				}
				else {
					if (side == null) {
						styleName = Boolean.TRUE;// 自动
					}
					else {
						styleName = side;
					}
				}
			}
		}
		// Black is used as the automatic colour when no sheet colour could be resolved.
		Color backColor = autoColor == null ? Color.black : autoColor;
		if (mainControl.mode == 2) {
			if (!(styleName instanceof Color)) {
				styleName = null;
			}
			ColorPanel.getColorPanel2020(panel, colorTable, colorTransforms, ebutton, new Object[] { styleName, colorSize,
					colorScheme, backColor, userDefined, Boolean.FALSE }, "其他三维颜色(M)...", colorRenderType, 4);
		}
		else {
			ColorPanel colorPanel = ColorPanel.getColorPanel(panel, "自动", "自动", backColor, ebutton, styleName,
					"其他三维颜色(M)...", colorTable == null ? 0 : colorSize < 0 ? -1 : 1);
			if (colorTable != null) {
				colorPanel.addColors(ebutton, ColorPanel.ITEM_HEIGHT, colorTable, texture, colorSize);
			}
		}

	}


	/**
	 * 三维设置深度颜色
	 * @param panel
	 */
	public void get3DSettingColor(EMenu panel) {
		// Same as the overload above, but it fetches action 442 itself and marks the panel with
		// the shared flag bit.
		panel.exFlag |= 0x200000;
		int colorRenderType = 13;
		Color[] colorTable = null;
		String[] texture = null;
		int colorSize = -1;
		ColorScheme colorScheme = null;
		Object styleName;
		Object userDefined = Boolean.FALSE;
		int[] colorTransforms = null;
		Color backColor = null;
		styleName = panel;
		Action ebutton = mainControl.menus.getAction(442);
		if (objectInfo != null) {
			boolean setting = objectInfo.isShow3DOn();
			Color side = objectInfo.get3DSideColor();
			CallbackHandler callback;
			if (mainControl.mode == 2 && (callback = mainControl.getCallbackHandler()) != null) {
				int schemeIndex = objectInfo.get3DSchemeIndex();
				colorScheme = ((ShapeToolbarState) objectInfo).get3DSideScheme();
				colorTransforms = ShapeUtil.getSelectionIndexes(mainControl);
				colorSize = ColorUtil2.resolveColorIndex(schemeIndex, colorTransforms, true);

				colorTable = (Color[]) callback.queryValue(14, null);
				
				if (mainControl.getSettings().isOn(442)) {
					texture = PatternFills.backgroundEffectNames;
				}
				Color sheetColor = mainControl.getDocument().sheet == null ? null
						: CellAttributes3.resolveColorOrDefault(mainControl.getDocument().sheet.getEditor(),
								268435479, objectInfo.getFillInfo(), objectInfo.getLineInfo(), colorTable, colorTransforms,
								mainControl);
				backColor = sheetColor == null ? Color.black : sheetColor;
				if (!setting) {
					objectInfo.set3DSideColor(backColor);
				}
				else {
					if (colorSize == -1 && side == null) {
						styleName = Boolean.TRUE;// 自动
						// Unlike the other overload, "automatic" here also sets userDefined.
						userDefined = Boolean.TRUE;
					}
					else if (colorSize >= 0 && colorSize <= 11) {
						if (colorSize == -2) {
							colorSize = -1;
							colorScheme = null;
							userDefined = Boolean.TRUE;
						}
						else {
							styleName = mainControl.getColorCache().resolve(colorTransforms, colorSize);
							if (colorScheme != null) {
								styleName = colorScheme.transform((Color) styleName, 0);
							}
						}
					}
					else {
						styleName = side;
					}
				}
			}
			else {
				backColor = mainControl.getDocument().sheet == null ? null
						: CellAttributes3.resolveColorOrDefault(mainControl.getDocument().sheet.getEditor(),
								268435479, objectInfo.getFillInfo(), objectInfo.getLineInfo(), null, null,
								mainControl);
				if (!setting) {
					objectInfo.set3DSideColor(backColor);
				}
				else {
					if (side == null) {
						styleName = Boolean.TRUE;// 自动
					}
					else {
						styleName = side;
					}
				}
			}
		}
		// This overload keeps a single backColor, so the black fallback is applied after both
		// paths.
		if (backColor == null) {
			backColor = Color.black;
		}
		if (mainControl.mode == 2) {
			if (!(styleName instanceof Color)) {
				styleName = null;
			}
			ColorPanel.getColorPanel2020(panel, colorTable, colorTransforms, ebutton, new Object[] { styleName, colorSize,
					colorScheme, backColor, userDefined, Boolean.FALSE }, "其他三维颜色(M)...", colorRenderType, 4);
		}
		else {
			ColorPanel colorPanel = ColorPanel.getColorPanel(panel, "自动", "自动", backColor, ebutton, styleName,
					"其他三维颜色(M)...", colorTable == null ? 0 : colorSize < 0 ? -1 : 1);
			if (colorTable != null) {
				colorPanel.addColors(ebutton, ColorPanel.ITEM_HEIGHT, colorTable, texture, colorSize);
			}
		}

	}

	
	/**
	 * 阴影颜色菜单(2010样式)
	 * @param panel
	 * @param ebutton
	 */
	public void getShadowSettingColor2010(EMenu panel, Action ebutton) {
		EAction ebutton2 = null;
		Color[] colorTable = null;
		String[] texture = null;
		String securityStyle = null;
		Color autoColor = null;
		Object styleName;
		int colorSize = -1;
		Object userDefined = Boolean.FALSE;
		int[] colorTransforms = null;
		ColorScheme colorScheme = null;
		Object transparency = null;
		styleName = panel;
		if (objectInfo != null) {
			CallbackHandler callback;
			if (mainControl.mode == 2 && (callback = mainControl.getCallbackHandler()) != null) {
				int shadowIndex = ((ShapeToolbarState) objectInfo).getShadowColorIndex();
				colorScheme = ((ShapeToolbarState) objectInfo).getShadowColorScheme();
				colorTransforms = ShapeUtil.getSelectionIndexes(mainControl);
				colorSize = ColorUtil2.resolveColorIndex(shadowIndex, colorTransforms, true);
				colorTable = (Color[]) callback.queryValue(14, null);
				
				if (mainControl.getSettings().isOn(429)) {
					texture = PatternFills.backgroundEffectNames;
				}
				securityStyle = "自动";
				autoColor = Color.gray;
				// Both -1 and -2 mean "no theme colour". The result is normalised to -1, and the
				// shadow colour itself decides between none, automatic and explicit.
				if (colorSize != -1 && colorSize != -2) {
					styleName = mainControl.getColorCache().resolve(colorTransforms, colorSize);
					if (colorScheme != null) {
						styleName = colorScheme.transform((Color) styleName, 0);
					}
				}
				else {
					colorSize = -1;
					if (objectInfo.getShadowColor() == null) {
						styleName = null;
					}
					else {
						// A gray shadow counts as "automatic", matching the gray automatic colour
						// set above.
						if (objectInfo.getShadowColor().equals(Color.gray)) {
							styleName = Boolean.TRUE;// 自动
						}
						else {
							styleName = objectInfo.getShadowColor();
						}
					}
				}
			}
			else {
				styleName = objectInfo == null ? null : objectInfo.getShadowColor();
			}
		}
		// 建立其他阴影颜色按钮以及阴影颜色列表
		EMenuItem item = ColorPanel.getButton(panel, "其他阴影颜色(M)...", 'M', 10754, ebutton, false);
		if (mainControl.mode == 2) {
			if (!(styleName instanceof Color)) {
				styleName = null;
			}
			ColorPanel.getColorPanel2020(panel, colorTable, colorTransforms, ebutton, new Object[] { styleName, colorSize,
					colorScheme, transparency, userDefined, Boolean.FALSE }, new Object[] { item }, 0, 2);
		}
		else {

			ColorPanel panel4 = ColorPanel.getPanel(panel, null, securityStyle, autoColor, ebutton, styleName, new Object[] { item },
					colorTable == null ? 0 : colorSize < 0 ? -1 : 1, 0, 0);
			if (colorTable != null) {
				// ebutton2 is always null here, so this offset is always 0.
				panel4.addColors(ebutton, ((ebutton2 != null) ? ColorPanel.ITEM_HEIGHT : 0), colorTable, texture, colorSize);
			}

		}

	}
	/**
	 * 给定并为图形中自选图形设置阴影颜色菜单
	 * 
	 * @param panel
	 *            菜单
	 */
	public void getShadowSettingColor(EMenu panel) {
		
		Action ebutton1 = mainControl.menus.getAction(429);
		Color[] colorTable = null;
		String[] texture = null;
		String securityStyle = null;
		String autoColor = null;
		Color backColor = null;
		Object styleName;
		int colorSize = -1;
		Object userDefined = Boolean.FALSE;
		int[] colorTransforms = null;
		ColorScheme colorScheme = null;
		Object transparency = null;
		styleName = panel; 
		if (objectInfo != null) {
			CallbackHandler callback;
			if (mainControl.mode == 2 && (callback = mainControl.getCallbackHandler()) != null) {
				int shadowIndex = ((ShapeToolbarState) objectInfo).getShadowSchemeIndex();
				colorScheme = ((ShapeToolbarState) objectInfo).getShadowColorScheme();
				colorTransforms = ShapeUtil.getSelectionIndexes(mainControl);

				colorSize = ColorUtil2.resolveColorIndex(shadowIndex, colorTransforms, true);

				colorTable = (Color[]) callback.queryValue(14, null);
				
				if (mainControl.getSettings().isOn(429)) {
					texture = PatternFills.backgroundEffectNames;
				}
				autoColor = "自动";
				securityStyle = "自动";
				backColor = Color.gray;
				if (colorSize != -1 && colorSize != -2) {
					styleName = mainControl.getColorCache().resolve(colorTransforms, colorSize);
					if (colorScheme != null) {
						styleName = colorScheme.transform((Color) styleName, 0);
					}
				}
				else {
					colorSize = -1;
					if (objectInfo.getShadowColor() == null) {
						styleName = null;
					}
					else {
						if (objectInfo.getShadowColor().equals(Color.gray)) {
							styleName = Boolean.TRUE;// 自动
						}
						else {
							styleName = objectInfo.getShadowColor();
						}
					}
				}
			} else {
				styleName = objectInfo == null ? null : objectInfo.getShadowColor();
			}
		}
		// The semi-transparent item is checked from the selection, and is off when nothing is
		// selected.
		ColorPanel.getButton(panel, "半透明阴影(S)", 'S', 10499, ebutton1,
				objectInfo == null ? false : objectInfo.isSemiTransparent());
		
		// 建立其他阴影颜色按钮以及阴影颜色列表
		EMenuItem item2 = ColorPanel.getButton(panel, "其他阴影颜色(M)...", 'M', 10754, ebutton1, false);
		if (mainControl.mode == 2) {
			if (!(styleName instanceof Color)) {
				styleName = null;
			}
			ColorPanel.getColorPanel2020(panel, colorTable, colorTransforms, ebutton1, new Object[] { styleName, colorSize,
					colorScheme, transparency, userDefined, Boolean.FALSE }, new Object[] { null, item2 }, 12,
					2);
		}
		else {

			ColorPanel panel4 = ColorPanel.getPanel(panel, securityStyle, autoColor, backColor, ebutton1, styleName, new Object[] { null, item2 },
					colorTable == null ? 0 : colorSize < 0 ? -1 : 1, 0, 0);
			if (colorTable != null) {
				panel4.addColors(ebutton1, ColorPanel.ITEM_HEIGHT, colorTable, texture, colorSize);
			}

		}

	}

	
	/**
	 * 给定并设置图形线条颜色菜单
	 * 
	 * @param panel
	 *            菜单
	 */
	public void getDrawingLineColor(EMenu panel) {
		
		Action ebutton = mainControl.menus.getAction(366);
		
		
		Color[] annLineColor = null;
		CallbackHandler callback;
		if (mainControl.mode == 2 && mainControl.getDocument().sheet != null
				&& (callback = mainControl.getCallbackHandler()) != null) {
			annLineColor = (Color[]) callback.queryValue(14, null);
		}
		Color lineColor = null;
		Object attr;
		int colorSize = -1;
		ColorScheme colorScheme = null;
		Object userDefinedStyle = Boolean.FALSE;
		Object userDefined = Boolean.FALSE;
		int[] colorTransforms;

		attr = null;
		colorTransforms = mainControl.mode == 2 ? ShapeUtil.getSelectionIndexes(mainControl) : null;
		
		// 墨迹
		IShapeMediator mediator = mainControl.getMediator();
		ShapeView view = mediator == null ? null : mediator.getView();
		// The ink-mark view exists only when both the mediator and the view exist. It counts only
		// in modes 1 and 3.
		boolean isInkMark = view == null ? false : view.isInkMark() ? true : false;
		if (isInkMark && (mainControl.mode == 1 || mainControl.mode == 3)) {
			attr = mediator.getMarkTexture();
			// Boolean.TRUE from the mark texture means "use the window font colour". The chosen
			// colour is also pushed to the painter as the mark colour.
			if (attr == Boolean.TRUE) {
				lineColor = UIConstants.WINDOW_FONTCOLOR;
			}
			else if (attr instanceof Color) {
				lineColor = (Color) attr;
			}
			mainControl.getPainter().markColor = lineColor;
		}
		else {
			// 绘图
			int drawingColors = selectSize > 0 ? objectInfo.getLineInfo() : -1;
			if (drawingColors == -1)
				attr = null;
			else if (mainControl.getDocument().sheet == null)
				attr = null;
			else {
				AttrTable table = mainControl.getDocument().sheet.getEditor();
				// Type 1 marks a line with its own attributes. Any other valid type is shown as
				// the Boolean.FALSE state with userDefined set.
				int type = table.getAttribute(268435479, drawingColors, -233);
				if (DoorsUtil.isValid(type)) {
					if (type == 1) {
						// Only level -1 entries are resolved. Other levels leave attr null so that
						// no colour is marked.
						if (CellAttributes3.getLevel(table, 268435479, drawingColors) == -1) {
							boolean over = CellAttributes3.isWrapText(table, 268435479, drawingColors);
							// Boolean.TRUE here means "no line colour", which is a different
							// meaning from the ink branch.
							if (over) {
								attr = Boolean.TRUE;// 无线条颜色
								userDefinedStyle = Boolean.TRUE;
							}
							else {
								int cId = CellAttributes3.getColorWithPalette(table, 268435479, drawingColors, mainControl.getColorCache(),
										colorTransforms);
								Color realAttr = ColorUtil2.toPaletteColor(cId);
								if (realAttr != null) {
									attr = realAttr;
								}
								// In mode 2 the theme index and brush scheme are also recorded so
								// the 2020 panel can highlight the theme slot. A -1 index leaves
								// colorSize at -1.
								if (mainControl.mode == 2) {
									colorScheme = AttrStyleApplier.getBrushAt(table, 268435479, drawingColors);
									cId = CellAttributes3.getBorderSide(table, 268435479, drawingColors);
									cId = ColorUtil2.resolveColorIndex(cId, colorTransforms, true);
									if (cId != -1) {
										colorSize = cId;
									}
								}
							}
						}
						else {
							attr = null;
						}
					}
					else {
						attr = Boolean.FALSE;
						userDefined = Boolean.TRUE;
					}
				}
			}
		}
		Object styleName = null;

		// 建立图案线条按钮
		EMenuItem item = ColorPanel.getButton(panel, "图案线条(L)...", 'L', 10754, ebutton, false);
		IShapeMediator mediator1 = mainControl.getMediator();
		// The pattern line item is disabled for ink marks or for shapes that cannot take pattern
		// lines. objectInfo is read whenever the mediator has a view that is not an ink mark.
		if (mediator1 != null && mediator1.getView() != null && (mediator1.getView().isInkMark() || !objectInfo.canPatternLine())) {
			item.setEnabled(false);
		}
		ColorPanel panel4 = null;

		Chart chartId = ChartUtils.findSelectedChart(mainControl, false, false);
		
		// Charts always use the classic panel, even in mode 2.
		if (mainControl.mode == 2 && chartId == null) {
			if (!(attr instanceof Color)) {
				attr = null;
			}
			panel4 = ColorPanel.getColorPanel2020(panel, annLineColor, colorTransforms, ebutton, new Object[] { attr,
					colorSize, colorScheme, styleName, userDefinedStyle, userDefined }, new Object[] { "其他颜色(M)..." },
					13, 1);
		}
		else {
			// 低8位为颜色表选中状态
			panel4 = ColorPanel.getPanel(panel, "无线条颜色", "线条颜色(无)", null, ebutton, 
					attr == Boolean.TRUE ? null : (attr == Boolean.FALSE ? Boolean.TRUE : attr), new Object[] { "其他颜色(M)...", item },
					(mainControl.mode == 2 ? 0 : 256) | (annLineColor == null ? 0
							: colorSize < 0 ? -1 : 1) & 0xff, 0, 0);
		}
		// Only the classic panel gets an "automatic" title. Its check state follows attr ==
		// Boolean.TRUE.
		if (mainControl.mode != 2) {
			panel4.addTitleMenu("自动", "自动颜色", UIConstants.WINDOW_FONTCOLOR, ebutton, attr == Boolean.TRUE ? Boolean.TRUE : Boolean.FALSE, ColorPanel.ITEM_HEIGHT,
					51);
		}

	}
}
