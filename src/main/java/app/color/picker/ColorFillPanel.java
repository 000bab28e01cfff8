/*
 * Builds a fill-colour picker for a dialog and turns the user's picks into fill attribute writes
 * for one object id. The constructor records the attribute table, object id and palette source.
 * buildPanel then reads the object's current fill into selection state and lays out a colour grid
 * with "more colours" and "fill effects" buttons according to mode. actionPerformed turns each
 * grid pick or button result into attribute writes, replaces objectId with the id the setters
 * return, and forwards the event to the caller's listener. buildPanel must run before
 * actionPerformed, reset or getPanelRight, which use colorPanel, listener and mode.
 */
package app.color.picker;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.ColorUtil2;
import emo.commonkit.LeaderResolver;
import emo.commonkit.image.ImageUtils;
import emo.dialog.texture.TextureDialog;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.ebeans.ColorPanel;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.color.chooser.ColorChooser;
import app.constants.IconSpacing;
import app.format.presets.PatternFills;
import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import app.shape.draw.ShapeUtil;
import app.view.layout.DrawObject;
import app.slide.layout.SlideLayout;
import ui.geometry.GeometryBounds;
import app.panel.geometry.HeaderGeometry;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ColorFillPanel extends JPanel implements ActionListener {
	private AppContext2 appContext;
	private ColorPanel colorPanel;
	private EButton moreColorButton, effectButton; // 其他颜色按钮和填充效果按钮
	private ELabel colorLabel; // 当前颜色的描述(名称)
	private static final String separator = ",";
	/**
	 * When non-null, supplies the palette and colour map and switches the grid to scheme rows and
	 * the "automatic" entry.
	 */
	private DrawObject colorScheme;
	private ColorPalette colorTable;
	/**
	 * Colour map from colorScheme, or null; passed with an index to getMappedColor to resolve
	 * scheme colours.
	 */
	private int[] palette;
	private AttrTable attrTable;
	private int objectId;

	/**
	 * Scheme colour index 0..11 when the selection came from the scheme rows; -1 for explicit
	 * colours, no fill and effects.
	 */
	private int colorIndex = -1; // 当前选中的颜色索引
	private ColorScheme colorModifier = null; // 当前选中颜色的调整方案
	private Color selectedColor; // 当前选中的颜色值

	private Paint selectedPaint; // 当前选中的填充

	/**
	 * Object id to return to when "automatic" is picked; it is only filled while null, so the
	 * earliest id of a run of picks is kept.
	 */
	private Integer savedIndex = null;
	private Rectangle bounds;
	/**
	 * Grid code of the selection: 40 no fill, 41 or 55 automatic, 43..54 scheme row, 64..73 theme
	 * colours, 74..123 tints, 124 and up standard colours, 1000..1059 scheme shades, -1 none.
	 */
	private int colorPanel_code = -1; // 专供colorPanel用，内部编码

	private EDialog dialog;
	private int mode = -1; // 颜色框使用的模式
	private ActionListener listener;
	/**
	 * Set while a modal dialog opened from a button is showing, so a second button event returns
	 * early.
	 */
	private boolean busy;
	/**
	 * Set once a pick alters the fill; only the locked, grouped or rotated automatic case sets it
	 * back to false.
	 */
	private boolean changed;

	private boolean automatic; // 是否自动

	private BufferedImage textureImage;

	/**
	 * False while the colour chooser is open or after the fill dialog is cancelled; callers read
	 * it through isConfirmed.
	 */
	private boolean confirmed = true;

	public boolean isConfirmed() {
		return confirmed;
	}

	public ColorFillPanel(AppContext2 appContext, AttrTable attrTable, int objectId, Rectangle bounds) {
		this(appContext, attrTable, objectId, false, null, bounds);
	}

	/**
	 * Without a scheme the palette comes from the application context and palette stays null. The
	 * flag cleared here on the object is set again at the end of every actionPerformed.
	 */
	public ColorFillPanel(AppContext2 appContext, AttrTable attrTable, int objectId, boolean automatic,
			DrawObject colorScheme, Rectangle bounds) {

		this.appContext = appContext;
		this.attrTable = attrTable;
		this.objectId = objectId;
		this.automatic = automatic;
		this.colorScheme = colorScheme;

		colorTable = colorScheme != null ? colorScheme.getPalette() : appContext.getColorTable();
		palette = colorScheme != null ? colorScheme.getColorMap() : null;

		this.bounds = bounds;

		attrTable.setFlagged(268435479, objectId, false);

	}

	/**
	 * Loads the selection from objectId before building widgets, because the grid and label are
	 * initialised from colorPanel_code; an objectId of -1 means there is no fill to read.
	 */
	public JPanel buildPanel(EDialog dialog, JPanel panel, int mode, ActionListener listener) {

		this.dialog = dialog;

		this.mode = mode;
		this.listener = listener;

		if (objectId == -1) {

			// 初始值
			selectedPaint = null;
			selectedColor = null;
			colorIndex = -1;
			colorModifier = null;
			colorPanel_code = -1;
			textureImage = null;

		} else {

			int type = -1;
			// Fill type 3 loads the picture with its effects and scales it to the texture size,
			// type 1 uses the cell image as a texture, and any other visible type is resolved to a
			// paint directly.
			if (CellAttributes3.isFillVisible(attrTable, 268435479, objectId)) {
				type = CellAttributes3.getFillType(attrTable, 268435479, objectId);
				if (type == 3) {

					textureImage = CellAttributes3.loadImageWithEffects(
							attrTable.getOwner().getContext(), attrTable, 268435479, objectId,
							CellAttributes3.getPictureObject(attrTable, 268435479, objectId),
							CellAttributes3.getPicturePath(attrTable, 268435479, objectId),
							colorTable, palette, true);

					textureImage = ImageUtils.scaleImage(textureImage, GeometryBounds.textureWidth,
							GeometryBounds.textureHeight);

					// The picture is tiled only in mode 0 without a scheme and when the tile mode
					// is not 3; every other case stretches it over bounds.
					if (mode == 0 && colorScheme == null
							&& CellAttributes3.getTileMode(attrTable, 268435479, objectId) != 3) {
						selectedPaint = LeaderResolver.createTexturePaint(textureImage, bounds);
					} else {

						selectedPaint = LeaderResolver.createScaledTexturePaint(textureImage, bounds);

					}
				} else if (type == 1) {
					textureImage = CellAttributes3.getCellImage(attrTable, 268435479, objectId,
							colorTable, palette);
					selectedPaint = LeaderResolver.createTexturePaint(textureImage, bounds);
				} else {
					selectedPaint = CellAttributes3.resolveTexturedPaint(attrTable, 268435479, objectId,
							bounds, false, colorScheme == null ? null : colorScheme.getPalette(),
							0, colorScheme == null ? null : colorScheme.getColorMap());
				}
			} else {
				selectedPaint = null;
			}

			if (selectedPaint != null) {

				// Shape modes 1 and 5 take the secondary colour. Other modes take a colour only
				// for a plain Color paint that is not automatic, preferring the scheme index with
				// its modifier applied.
				if (mode == 1 || mode == 5) { // 形状

					selectedColor = CellAttributes3.getSecondaryColor(attrTable, 268435479, objectId);

				} else { // 单元格 等

					if (selectedPaint instanceof Color && !automatic) {

						colorIndex = CellAttributes3.getSchemeColorIndex(attrTable, 268435479, objectId);
						colorModifier = AttrStyleApplier.getBrushAt(attrTable, 268435479, objectId);
						if (colorIndex >= 0) {
							selectedColor = colorModifier != null
									? colorModifier.applyColor(colorTable.getMappedColor(palette, colorIndex), 0)
									: colorTable.getMappedColor(palette, colorIndex);
						} else {
							selectedColor = CellAttributes3.getFillColor(attrTable, 268435479, objectId);
						}
					}
				}
			}

			updateSelectionCode();

			// Shape modes with no colour and fill type 2 or none show the no-fill entry as
			// selected.
			if ((mode == 1 || mode == 5) && selectedColor == null && (type == 2 || type == -1)) {
				colorPanel_code = 40;
			}
		}

		int width = 0, left = 0, top = 0;
		if (mode == 1 || mode == 5) {
			width = HeaderGeometry.widthMode1;
			left = HeaderGeometry.leftMode1;
			top = HeaderGeometry.topMode1;
		} else if (mode == 3) {
			width = HeaderGeometry.widthMode3;
			left = HeaderGeometry.leftMode3;
			top = HeaderGeometry.topMode3;
		} else {
			width = colorScheme == null ? HeaderGeometry.widthDefault : HeaderGeometry.widthColorScheme;
			left = HeaderGeometry.leftDefault;
			top = HeaderGeometry.topDefault;
		}

		// The others array is positional: slot 0 colour, 1 index, 2 modifier, 4 automatic, 5
		// false, 6 and 7 geometry; slot 3 stays null.
		if (mode == 0 && colorScheme != null) {
			Color[] flags = colorTable.getMappedColors(palette);
			int[] icons = this.palette;
			Object[] others = new Object[8];
			others[0] = selectedColor;
			others[1] = colorIndex;
			others[2] = colorModifier;
			others[4] = automatic;
			others[5] = false;
			others[6] = HeaderGeometry.leftAll;
			others[7] = HeaderGeometry.widthColorScheme;
			colorPanel = ColorPanel.getColorPanel2020(null, flags, icons, this, others, null, 1, -1);
		} else {

			colorPanel = new ColorPanel(width,
					(int) (48.0 * UIConstants.DPIZoom - (UIConstants.DPIZoom + 1.0) * UIConstants.DPIZoom));
			colorPanel.setOpaque(false);

			// Mode 3 gets no title entry; the no-fill entry carries code 40, which actionPerformed
			// handles as clearing the fill.
			if (mode != 3) {
				if (mode == 0 && colorScheme != null) {
					colorPanel.addTitleMenu("自动", "自动", ColorUtil.getColor(224, 223, 227), this, null, 0, 41);
				} else {
					colorPanel.addTitleMenu("无填充色", "无填充色", null, this, null, 0, 40);
				}
			}

			if (colorScheme != null) {
				colorPanel.addColorsForColorSchemeDlg(this, IconSpacing.gap + UIConstants.DPIAdjust(24), 10, 10,
						43, colorTable.getMappedColors(colorScheme.getColorMap()),
						PatternFills.backgroundEffectNames, null);
			}

			// Rows are stacked downward, each advancing y by its item height plus gaps. Their
			// first codes 64, 74 and 124 match the ranges updateLabelText maps back to names.
			int y = UIConstants.DPIAdjust(colorScheme == null ? 20 : 40) + IconSpacing.gap * 2;
			colorPanel.addColorsForDlg(this, y, 10, 10, 64, ColorTable.THEME_COLORS,
					ColorTable.THEME_COLOR_NAMES, null);
			y += IconSpacing.itemHeight + IconSpacing.gap * 2;

			colorPanel.addColorsForDlg(this, y, 10, 50, 74,
					ColorTable.THEME_TINTS, ColorTable.THEME_TINT_NAMES, null);
			y += IconSpacing.itemHeight * 5 + IconSpacing.gap * 3; // 共5个色调

			colorPanel.addColorsForDlg(this, y, 10, 10, 124,
					ColorTable.STANDARD_COLORS, ColorTable.STANDARD_COLOR_NAMES, null);
			// Highlights the entry for the code derived from the object's current fill.
			colorPanel.setSelectedColor(null, colorPanel_code, -1);
		}

		EBeanUtilities.added(colorPanel, panel, left, top, HeaderGeometry.leftAll, width);

		// Mode 3 stacks both buttons under the grid, 10 DPI-adjusted pixels higher. Mode 1 places
		// only the colour button at a fixed spot. Modes 0, 4 and 5 also get the effects button,
		// and other modes get only the colour button.
		if (mode == 3) {
			moreColorButton = new EButton("其他颜色(M)...", 'M');
			moreColorButton.addActionListener(this);

			int secondTop = top - UIConstants.DPIAdjust(10);
			EBeanUtilities.added(moreColorButton, panel, left, secondTop + width + LayoutMetrics.gap, HeaderGeometry.leftAll, LayoutMetrics.buttonHeight);

			effectButton = new EButton("填充效果(F)...", 'F');
			effectButton.setToolTipText("填充效果(F)...");
			effectButton.addActionListener(this);
			EBeanUtilities.added(effectButton, panel, left, secondTop + width + LayoutMetrics.gap * 2 + LayoutMetrics.buttonHeight, HeaderGeometry.leftAll, LayoutMetrics.buttonHeight);
		} else {

			moreColorButton = new EButton(mode == 1 || mode == 5 ? "其他颜色(M)..." : "其他填充颜色(M)...", 'M');
			moreColorButton.setToolTipText(mode == 1 || mode == 5 ? "其他颜色" : "其他填充颜色");
			moreColorButton.addActionListener(this);

			if (mode == 1) {
				EBeanUtilities.added(moreColorButton, panel, HeaderGeometry.buttonLeft, HeaderGeometry.buttonTop, LayoutMetrics.buttonWidth,
						LayoutMetrics.buttonHeight);
			} else {
				EBeanUtilities.added(moreColorButton, panel, left, top + width + LayoutMetrics.gap, HeaderGeometry.leftAll, LayoutMetrics.buttonHeight);
				if (mode == 0 || mode == 4 || mode == 5) {
					effectButton = new EButton("填充效果(F)...", 'F');
					effectButton.setToolTipText("填充效果(F)...");
					effectButton.addActionListener(this);

					EBeanUtilities.added(effectButton, panel, left, top + width + 2 * LayoutMetrics.gap + LayoutMetrics.buttonHeight, HeaderGeometry.leftAll, LayoutMetrics.buttonHeight);
				}
			}
		}

		if (moreColorButton != null) {
			// 77 and 70 are the character codes of 'M' and 'F', matching the button labels.
			dialog.addMnemonic(moreColorButton, 77);
		}
		if (effectButton != null) {
			dialog.addMnemonic(effectButton, 70);
		}

		// The label exists only in mode 1; in other modes updateLabelText returns at once.
		if (mode == 1) {
			colorLabel = new ELabel();
			colorLabel.setBorder(BorderFactory.createLoweredBevelBorder());
			colorLabel.setHorizontalAlignment(SwingConstants.CENTER);

			updateLabelText();

		}
		return panel;
	}

	public int getPanelRight() {
		return colorPanel.getX() + colorPanel.getWidth();
	}

	/**
	 * Derives colorPanel_code from the selection state. Only positive door object ids get a
	 * derived code; others get 55 when automatic in view mode 2, else -1. A scheme index without
	 * modifier maps to 43 + index, e.g. index 2 gives 45. In mode 5 an explicit colour is looked
	 * up only when the picture mode is 0.
	 */
	private void updateSelectionCode() {
		int appType = AppContext2.findContext(null).getViewMode();
		if (objectId > 0 && DoorsUtil.isDoorObject(objectId)) {

			if (automatic) {
				this.colorPanel_code = appType == 2 && automatic ? 55 : 41;
			} else if (!CellAttributes3.isFillVisible(attrTable, 268435479, objectId)) {
				colorPanel_code = 40;
			} else if (colorIndex >= 0 && colorIndex <= 11) {

				if (colorModifier == null) {
					colorPanel_code = 43 + colorIndex;
				} else {
					colorPanel_code = AttrStyleApplier.encodeIndex(colorTable, colorIndex, colorModifier,
							colorScheme == null ? null : colorScheme.getColorMap());
				}

			} else if (this.selectedColor != null
					&& (mode != 5 || mode == 5
							&& CellAttributes3.getPictureMode(attrTable, 268435479, objectId) == 0)) {
				colorPanel_code = ColorUtil2.indexOfColor(this.selectedColor);

			} else
				colorPanel_code = -1;
		} else {
			colorPanel_code = appType == 2 && automatic ? 55 : -1;
		}
	}

	/**
	 * Names the selection from colorPanel_code, so the code must be current before the call. The
	 * checks run in order, and the 1000 range is tested before the open-ended 124 range, which
	 * would otherwise catch it.
	 */
	private void updateLabelText() {

		if (colorLabel == null) {
			return;
		}

		// The low six bits give the offset inside the 64 block: 70 gives 6, and tint 80 gives 16,
		// minus 10 equals 6, the same as 80 - 74.
		int index = colorPanel_code & 0x3f;

		if (colorPanel_code == 40) {
			colorLabel.setText("无填充色");
		} else if (colorPanel_code >= 64 && colorPanel_code <= 73) {
			colorLabel.setText(ColorTable.THEME_COLOR_NAMES[index]);
		} else if (colorPanel_code >= 74 && colorPanel_code <= 123) {
			index -= 10;
			colorLabel.setText(ColorTable.THEME_TINT_NAMES[index]);
		} else if (colorPanel_code >= 1000 && colorPanel_code < 1060) {
			index = colorPanel_code - 1000;

			// Each scheme row holds 12 colours, so the column picks the base colour: 1014 gives
			// index 14 and column 2.
			int x = index % 12, y = index / 12;

			String str = new StringBuilder(String.valueOf(ColorUtil2.colorName(colorTable.getMappedColor(palette, x))))
					.append(", ").append(PatternFills.backgroundEffectNames[x])
					.append(colorModifier != null ? colorModifier.describeShade(0) : null).toString();
			colorLabel.setText(str);
		} else if (colorPanel_code >= 124) {
			int standardIndex = colorPanel_code - 124;

			colorLabel.setText(ColorTable.STANDARD_COLOR_NAMES[standardIndex]);
		} else if (selectedColor != null) {
			// Falls back to the RGB components, e.g. "RGB(255,0,0)".
			colorLabel.setText(new StringBuilder("RGB(").append(selectedColor.getRed()).append(separator)
					.append(selectedColor.getGreen()).append(separator).append(selectedColor.getBlue())
					.append(")").toString());
		} else
			colorLabel.setText("");

	}

	/**
	 * The local oid collects the id returned by each attribute setter. It becomes objectId only
	 * after the flag on the old id is set again, and then the listener gets this panel as source
	 * with the original id and command.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		Object obj = e.getSource();

		int oid = objectId;
		Paint pnt = selectedPaint;

		if (obj instanceof EMenuItem) {
			textureImage = null;

			// The menu item's order is the grid code of the picked entry, and the branches below
			// test its ranges in order.
			colorPanel_code = ((EMenuItem) obj).order;
			confirmed = true;

			// No fill writes attributes only when a paint existed. Non-shape modes start a fresh
			// attribute entry; shape modes clear the secondary colour, and mode 5 also clears the
			// fill colour, resets the picture mode to -1 and hides the fill in slide view.
			if (colorPanel_code == 40) { // 无填充色
				if (savedIndex == null) {
					savedIndex = oid;
				}
				automatic = false;
				colorIndex = -1;
				colorModifier = null;
				selectedColor = null;
				obj = null;
				Paint newPnt = null;
				if (selectedPaint != null) {

					selectedPaint = newPnt;

					changed = true;

					if (mode != 1 && mode != 5) {
						oid = attrTable.setAttribute(268435479, -1, -233, 0);
					} else {

						oid = CellAttributes3.setSecondaryColor(attrTable, 268435479, oid, null);
						if (mode == 5) {
							oid = CellAttributes3.setFillColor(attrTable, 268435479, oid, null);
							oid = CellAttributes3.setPictureMode(attrTable, 268435479, oid, -1);
							if (ShapeUtil.isSlideViewActive()) {
								oid = CellAttributes3.setFillVisible(attrTable, 268435479, oid, false);
							}
						}

						if (colorLabel != null)
							colorLabel.setText("无填充色");

					}
				} else {
					if (colorLabel != null && colorLabel.getText().equals("")) {
						colorLabel.setText("无填充色");
					}

				}
			} else if (colorPanel_code >= 43
					&& colorPanel_code <= 54
					&& colorScheme != null) {
				if (savedIndex == null) {
					savedIndex = oid;
				}
				colorIndex = colorPanel_code - 43;
				colorModifier = null;
				selectedColor = colorTable.getMappedColor(palette, colorIndex);
				Color newColor = selectedColor;
				if (selectedPaint == null || (!newColor.equals(selectedPaint) || automatic)) {
					selectedPaint = newColor;
					changed = true;
					oid = CellAttributes3.setSchemeColorIndex(attrTable, 268435479, -1, colorIndex);
				}
				automatic = false;
			} else if (colorPanel_code >= 1000
					&& colorPanel_code < 1060) {
				int index = colorPanel_code - 1000;

				colorIndex = index % 12;
				int type = index / 12;

				colorModifier = AttrStyleApplier.createFromPalette(colorTable, type, colorIndex,
						ShapeUtil.getSelectionIndexes(appContext));

				selectedColor = colorModifier != null
						? colorModifier.applyColor(colorTable.getMappedColor(palette, colorIndex), 0)
						: colorTable.getMappedColor(palette, colorIndex);

				Color newColor = selectedColor;

				if (selectedPaint == null || (!newColor.equals(selectedPaint) || automatic)) {
					selectedPaint = newColor;
					changed = true;

					oid = CellAttributes3.setSchemeColor(attrTable, 268435479, -1, colorIndex,
							colorModifier);
				}

				automatic = false;
			} else if (colorPanel_code >= 64) {
				if (savedIndex == null) {
					savedIndex = oid;
				}
				automatic = false;
				colorIndex = -1;
				colorModifier = null;
				selectedColor = ColorUtil2.paletteColor(colorPanel_code);
				Color newColor = selectedColor;

				if (selectedPaint == null || !newColor.equals(selectedPaint)) {
					selectedPaint = newColor;
					changed = true;
					if (mode != 1 && mode != 5) {
						oid = CellAttributes3.setFillColor(attrTable, 268435479, -1, selectedColor);
					} else {
						oid = CellAttributes3.setSecondaryColor(attrTable, 268435479, oid, selectedColor);

						if (mode == 5) {
							oid = CellAttributes3.setFillColor(attrTable, 268435479, oid, null);
							oid = CellAttributes3.setPictureMode(attrTable, 268435479, oid, 0);
							oid = CellAttributes3.encodePaint(attrTable, 268435479, oid, selectedPaint);
						}

						updateLabelText();
					}
				}
			} else if (colorPanel_code == 41 && colorScheme != null
					|| mode == 0 && colorPanel_code == 55 && colorScheme != null) {

				automatic = true;
				colorIndex = -1;
				colorModifier = null;
				selectedColor = null;
				obj = null;
				pnt = null;
				if (colorScheme.isLocked2() || colorScheme.isGrouped()
						|| colorScheme.isRotated()) {
					changed = false;
				} else if (colorScheme.isEditable()) {
					changed = true;

					DrawObject colorScheme2 = ((SlideLayout) colorScheme).getMaster();
					int[] colorList = colorScheme2.getColorMap();

					savedIndex = colorScheme2.getFlags();

					selectedPaint = CellAttributes3.resolveTexturedPaint(attrTable, 268435479,
							colorScheme2.getFlags(), bounds, false, colorScheme == null ? null : colorScheme2.getPalette(),
							0, colorList);

				} else {
					changed = true;
					int[] colorList = colorScheme.getBaseObject().getFlagArray();

					selectedPaint = CellAttributes3.resolveTexturedPaint(attrTable, 268435479,
							colorScheme.getBaseObject().getFlags(), bounds, false,
							colorScheme == null ? null : colorScheme.getPalette(), 0, colorList);

				}

				if (savedIndex != null) {
					oid = savedIndex;
					savedIndex = null;
				}
			}

			// Refreshes the grid after a change; obj is null for no fill and automatic.
			if (changed) {
				colorPanel.setSelectedColor(obj, 0, 0);
			}
		} else if (obj instanceof EButton) {
			if (savedIndex == null) {
				savedIndex = oid;
			}
			this.automatic = false;
			if (busy)
				return;

			colorPanel.setSelectedColor(null, 0, 0);

			busy = true;
			// 查找所在的对话框作为颜色选择框的父窗口
			Component jc = ((JComponent) obj).getParent();
			while (!(jc instanceof EDialog) && jc != null) {
				jc = jc.getParent();
			}
			if (obj == moreColorButton) {

				textureImage = null;
				confirmed = false;
				Color currentColor;
				// Modes 1, 5 and 3 start the chooser from the selected colour, other modes from
				// the stored fill colour. Shape modes without a colour start from the window font
				// colour.
				if (mode == 1 || mode == 5 || mode == 3) {
					currentColor = selectedColor;
				} else {
					currentColor = CellAttributes3.getColor(attrTable, 268435479, objectId,
							colorScheme == null ? null : colorScheme.getPalette(), 0, 0,
							colorScheme == null ? null : colorScheme.getColorMap());
				}
				Color pickedColor = ColorChooser.showDialog(appContext.appType, jc,
						"颜色",
						currentColor == null && (mode == 1 || mode == 5)
								? UIConstants.WINDOW_FONTCOLOR
								: currentColor);

				busy = false;

				// A null result means the chooser was cancelled, so confirmed stays false and
				// nothing is written.
				if (pickedColor != null) {
					confirmed = true;

					colorIndex = -1;
					colorModifier = null;
					selectedColor = pickedColor;
					Color newColor = selectedColor;
					if (selectedPaint == null || !newColor.equals(selectedPaint)) {
						selectedPaint = newColor;
						changed = true;
						attrTable.setFlagged(268435479, oid, false);

						if (mode != 1 && mode != 5) {
							oid = CellAttributes3.setFillColor(attrTable, 268435479, oid, selectedColor);
							updateSelectionCode();
						} else {

							if (!CellAttributes3.isFillVisible(attrTable, 268435479, oid)) {
								oid = CellAttributes3.setFillVisible(attrTable, 268435479, oid, true);
							}

							oid = CellAttributes3.setSecondaryColor(attrTable, 268435479, oid, selectedColor);

							if (mode == 5) {
								oid = CellAttributes3.encodePaint(attrTable, 268435479, oid, selectedPaint);
							}

							updateSelectionCode();
							updateLabelText();

						}

					}
				}
			} else if (obj == effectButton) {
				// The flag is cleared while the dialog edits this id and set again afterwards.
				// With no paint and no fill type, a background colour is written first so the
				// dialog has a fill to start from.
				attrTable.setFlagged(268435479, oid, false);

				int oldoid = oid;
				int type = CellAttributes3.getFillType(attrTable, 268435479, oid);
				if (selectedPaint == null && type == -1) {
					oldoid = CellAttributes3.setFillColor(attrTable, 268435479, oid, UIConstants.WINDOW_BACKCOLOR); // 用背景色替代颜色
				}
				TextureDialog textureDialog = new TextureDialog(appContext, attrTable, "填充效果", oldoid,
						colorScheme == null ? null : colorTable, dialog,
						mode == 4 ? 1 : mode == 0 ? colorScheme == null ? 2 : 3
								: mode != 5 ? 4 : 5,
						type == 1 ? textureImage : null,
						type == 3 ? textureImage : null,
						colorScheme == null ? null : palette);
				int result = textureDialog.showTextureDialog();

				attrTable.setFlagged(268435479, oid, true);

				confirmed = textureDialog.isOK;
				// On OK the returned id is adopted and grid selection cleared. A returned image
				// becomes a tiled or stretched texture by fill type as in buildPanel; otherwise
				// the paint is resolved, and mode 5 re-resolves it with options and reads the
				// secondary colour for type 2.
				if (confirmed) {
					oid = result;
					int type2 = CellAttributes3.getFillType(attrTable, 268435479, oid);

					colorIndex = -1;
					colorModifier = null;
					selectedColor = null;
					colorPanel_code = -1;
					textureImage = textureDialog.getImage();
					if (textureImage != null) {
						if (type2 == 1) {
							selectedPaint = LeaderResolver.createTexturePaint(textureImage, bounds);
						} else if (type2 == 3) {
							if (mode == 0 && colorScheme == null
									&& CellAttributes3.getTileMode(attrTable, 268435479, oid) != 3) {
								selectedPaint = LeaderResolver.createTexturePaint(textureImage, bounds);
							} else {

								selectedPaint = LeaderResolver.createScaledTexturePaint(textureImage, bounds);

							}
						}
					} else {
						selectedPaint = CellAttributes3.resolveTexturedPaint(attrTable, 268435479, oid,
								bounds, false, colorScheme == null ? null : colorTable, 0,
										colorScheme == null ? null : palette);

						if (mode == 5) {
							selectedPaint = CellAttributes3.resolvePaintOptions(attrTable, 268435479, oid,
									bounds, false, colorScheme == null ? null : colorTable, 0, true, 0,
									colorScheme == null ? null : palette);

							if (type2 == 2) {
								selectedColor = CellAttributes3.getSecondaryColor(attrTable, 268435479, oid);
							}
						}

					}

					changed = true;
				}
				busy = false;
			}

			// After a button action the grid shows no highlight for a confirmed no fill, else the
			// current code.
			if (confirmed && colorPanel_code == 40) {
				colorPanel.setSelectedColor(null, -1, -1);
			} else {
				colorPanel.setSelectedColor(null, colorPanel_code, -1);
			}
		}

		attrTable.setFlagged(268435479, objectId, true);

		objectId = oid;

		listener.actionPerformed(
				new ActionEvent(this, e.getID(), e.getActionCommand()));
	}

	/**
	 * Replaces only the paint; index, modifier, colour and grid code are left as they were.
	 */
	public void setPaint(Color bc) {
		selectedPaint = bc;

	}

	/**
	 * An objectId of 0 makes updateSelectionCode treat the panel as having no object; changed and
	 * automatic keep their values.
	 */
	public void reset() {
		colorPanel.setSelectedColor(null, 0, 0);
		objectId = 0;
		colorIndex = -1;
		colorModifier = null;
		selectedColor = null;
		selectedPaint = null;
	}

	public int getObjectId() {
		return objectId;
	}

	public Paint getPaint() {
		return selectedPaint;
	}

	public Color getSelectedColor() {
		return selectedColor;
	}

	public boolean isChanged() {
		return changed;
	}

	public boolean isAutomatic() {
		return automatic;
	}
	
	/**
	 * Drops references and detaches this listener from the buttons; after this, actionPerformed,
	 * reset and getPanelRight would dereference nulls, so the panel must not be used again.
	 */
	public void release(){
		colorPanel=null;
		
		if (moreColorButton != null) {
			moreColorButton.removeActionListener(this);
			moreColorButton=null;
		}
		if (effectButton != null) {
			effectButton.removeActionListener(this);
			effectButton=null;	
		}
		
		colorScheme=null;
		attrTable=null;
		bounds=null;
		colorPanel_code=-1;
		dialog=null;
		mode=-1;
		listener=null;
		textureImage=null;
		colorTable=null;
		palette=null;
		colorModifier=null;		
	}
}
