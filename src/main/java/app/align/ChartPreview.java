/*
 * Provides a colour drop-down that previews and edits one fill or line effect stored in an
 * AttrTable under attribute key 0x10000017. applyEffectIndex and applyEffectIndexAuto read an
 * effect index out of the table into the inherited state (none, auto, color, scheme, extra) plus
 * displayType and textureImage. handleMenuAction has two roles: it builds the popup when the box
 * itself fires, and it handles a chosen menu item otherwise. A chosen item writes a new effect
 * back through CellAttributes3, keeps the returned index in effectLib, and fires an action event
 * to listeners. Callers set the document with setDocument and the palette with refreshScheme
 * before the popup or the effect dialogs need them.
 */
package app.align;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil2;
import emo.dialog.texture.PaintChooserDialog;
import emo.dialog.texture.TextureDialog;
import emo.doors.AttrTable;
import emo.ebeans.ColorPanel;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.EMenuItem;
import emo.ebeans.EShortcut;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.chart.style.ColorPalette;
import app.format.presets.PatternFills;
import app.props.ColorScheme;
import app.shape.draw.ShapeUtil;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

public class ChartPreview extends AutoColorBox {

	/** 无填充 */
	public static final int TYPE_NONE = 0;
	/** 纯色填充 */
	public static final int TYPE_SOLID = 1;
	/** 渐变填充 */
	public static final int TYPE_GRADIENT = 2;
	/** 纹理填充 */
	public static final int TYPE_TEXTURE = 3;
	/** 图案填充 */
	public static final int TYPE_PATTERN = 4;

	/**
	 * Read only through getNoneText and cleared in clearReference. While it is null, the popup
	 * adds no "none" title row and leaves it out of the row count bt.
	 */
	private String noneText;

	private String noneTip;

	/** 填充效果或图案线条菜单项 */
	protected String fillText;
	/** 填充效果或图案线条菜单项 */
	protected String fillTip;
	/** 填充效果或图案线条菜单项 */
	protected char fillMnemonic;

	/** 增加背景项目 */
	protected String backgroundText;
	/** 增加背景项目 */
	protected String backgroundTip;
	/** 增加背景项目 */
	protected char backgroundMnemonic;
	/** 显示类型 */
	private int displayType = -1;
	/** 背景项是否选中 */
	boolean textureSelected;
	/** 填充效果索引 */
	private int effectLib = -1;

	/** 颜色方案 */
	private ColorPalette colorScheme;
	/** 颜色索引 */
	private int[] paletteIndex;

	/** 属性表 */
	private AttrTable document;

	/**
	 * Attribute key passed to every CellAttributes3 call here. handleMenuAction passes the same
	 * value as a literal to setActive.
	 */
	private int documentKey = 0x10000017;

	/**
	 * Stays -1 until setLineWidth is called. FillOptionPanel feeds its transparency value in here,
	 * and setEffectColor passes it on only in fill mode.
	 */
	private int lineWidth = -1;

	/** 保存填充模式 */
	private int mode;

	/**
	 * Image for a pattern or picture fill. TextureDialog receives it as the pattern image when the
	 * fill type is 1 and as the picture image when the type is 3.
	 */
	private BufferedImage textureImage;

	public final static int MODE_FILL = 0;

	public final static int MODE_LINE = 1;
	/** 是否要禁用单色项目 */
	private boolean disableSingleColor = false;

	private AppContext2 appHost;

	/**
	 * Packs the width into the low 16 bits and the height into the high bits. For example, width
	 * 200 and height 150 give 200 | 150<<16 = 9830600.
	 */
	ChartPreview(int width, int height, boolean hasauto) {
		super(width);
		this.preferredMenuSize = (width) | (height) << 16;
		this.hasAuto = hasauto;
		this.type = 4;
	}

	/**
	 * Sizes the box from the LayoutMetrics combo width and height.
	 */
	public ChartPreview(int column, boolean hasauto) {
		this(LayoutMetrics.COMBO_WIDTH, LayoutMetrics.COMBO_HEIGHT, hasauto);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		handleMenuAction(e);
		// Refreshes colorObject after the menu action so the preview shows the effect just chosen.
		colorObject = getRealColor();
	}

	/** 设定填充模式 */
	public void setFillMode(int mode, boolean isLine, boolean more) {
		this.mode = mode;
		if (isLine && this.mode == MODE_FILL) {
			setMore("其他填充颜色(M)...", "其他填充颜色", 'M');
			if (more) {
				this.fillText = "填充效果(F)...";
				this.fillTip = "填充效果";
				this.fillMnemonic = 'F';
			}
		} else if (isLine && this.mode == MODE_LINE) {
			setMore("其他线条颜色(M)...", "其他线条颜色", 'M');
			if (more) {
				this.fillText = "图案线条(P)...";
				this.fillTip = "图案线条";
				this.fillMnemonic = 'P';
			}
		} else {
			this.fillText = null;
			this.fillTip = null;
		}
	}

	@Override
	protected String getNoneText() {
		return noneText;
	}

	/** 当前效果是否是无填充 */
	@Override
	public boolean isNoFill() {
		// A fill-visible value of 0 for the current effect counts as no fill.
		if (CellAttributes3.getFillVisible(document, documentKey, this.effectLib) == 0) {
			return true;
		}
		return false;
	}

	/** 设定效果色 */
	@Override
	public void setEffectColor(Color color, int clrindex, ColorScheme extra) {
		// auto is true only when there is neither an explicit colour nor a scheme index. Fill mode
		// passes lineWidth and line mode passes 0, and the returned index replaces effectLib. The
		// image is dropped because a solid effect has none.
		auto = (color == null) && (clrindex < 0);
		if (mode == MODE_FILL && document != null) {
			this.effectLib = CellAttributes3.setSolidFillWithScheme(document, documentKey, -1, auto, clrindex, extra, color, lineWidth);
		} else if (mode == MODE_LINE && document != null) {
			this.effectLib = CellAttributes3.setSolidFillWithScheme(document, documentKey, -1, auto, clrindex, extra, color, 0);
		}
		textureImage = null;

	}

	/** Sets the palette index. */
	public void setPaletteIndex(int[] spec) {
		this.paletteIndex = spec;
	}

	/**
	 * disable1 greys out the effect item and disable2 the background item when the popup is next
	 * built.
	 */
	public void setDocument(AttrTable doc, boolean disable1, boolean disable2) {
		this.document = doc;
		this.item1Disabled = disable1;
		this.item2Disabled = disable2;
	}

	private boolean item1Disabled;
	private boolean item2Disabled;

	/**
	 * Decodes effect ef into the display state. An invisible fill gives TYPE_NONE. A pattern fill
	 * counts as a background and sets textureSelected. Fill type -1 is solid, with either auto or
	 * a colour or scheme. Type 1 gives a pattern image. Type 3 gives a texture when the picture
	 * mode is >= 0 and a pattern otherwise.
	 */
	public void applyEffectIndex(int ef) {
		AppContext2 ac = AppContext2.findContext(null);
		IShapeMediator dp = ac != null ? ac.getShapeMediator() : null;
		int apptype = (dp != null) ? dp.getAppType() : ac.getAppType();
		this.effectLib = ef;
		if (CellAttributes3.isFillVisible(document, documentKey, ef)) {
			this.none = false;
			if (CellAttributes3.isPatternFill(document, documentKey, ef)) {
				textureSelected = true;
				this.auto = false;
				this.color = null;
				this.scheme = -1;
				this.extra = null;
			} else {
				textureSelected = false;
				int type = CellAttributes3.getFillType(document, documentKey, ef);
				if (type == -1) {
					auto = CellAttributes3.isAutoFill(document, documentKey, ef);
					if (!auto) {
						if (colorScheme == null) {
							colorScheme = AppContext2.findContext(null).getColorPalette();
						}
						if (apptype == 2) {
							scheme = CellAttributes3.getSchemeColorIndex(document, documentKey, ef);
							scheme = ColorUtil2.resolveColorIndex(scheme, paletteIndex, true);
							// In app type 2, an index of 0 to 11 is kept as a scheme slot with its
							// brush in extra, and color becomes null. For example, 14 falls
							// outside this range and is resolved to an RGB colour instead.
							if (scheme >= 0 && scheme <= 11) {
								extra = AttrStyleApplier.getBrushAt(document, documentKey, ef);
								color = null;
							} else {
								color = CellAttributes3.resolveFillColor(document, documentKey, ef, colorScheme, paletteIndex);
							}
						} else {
							color = CellAttributes3.resolveFillColor(document, documentKey, ef, colorScheme, paletteIndex);
						}
					} else if (apptype == 2) {
						if (mode == MODE_FILL) {
							scheme = 0;
							color = new Color(255, 255, 255);
						} else if (mode == MODE_LINE) {
							scheme = 1;
							color = new Color(0, 0, 0);
						}
					}
					displayType = TYPE_SOLID;
				} else {
					this.none = false;
					if (type == 1) {
						displayType = TYPE_PATTERN;
						textureImage = CellAttributes3.getCellImage(document, documentKey, ef, colorScheme, paletteIndex);
					} else if (type == 3) {
						displayType = CellAttributes3.getPictureMode(document, documentKey, ef) >= 0 ? TYPE_TEXTURE : TYPE_PATTERN;
						textureImage = CellAttributes3.loadImageWithEffects(document.getOwner().getMainControl(), document, documentKey, ef,
								CellAttributes3.getPictureObject(document, documentKey, ef), CellAttributes3.getPicturePath(document, documentKey, ef), colorScheme, paletteIndex, true);
					}
				}
			}
		} else {
			textureSelected = false;
			this.none = true;
			this.auto = false;
			this.scheme = -1;
			this.extra = null;
			this.color = null;
			displayType = TYPE_NONE;
		}
		// When color is null (none, background, scheme slot or image), the preview falls back to
		// getRealColor.
		colorObject = color;
		if (colorObject == null) {
			colorObject = this.getRealColor();
		}
	}

	/**
	 * Same decoding as applyEffectIndex, except that the caller supplies the auto flag instead of
	 * reading it from the table. Here slide-view state comes from ShapeUtil, and the image branch
	 * also clears scheme, extra and color.
	 */
	public void applyEffectIndexAuto(int ef, boolean auto) {
		this.effectLib = ef;
		if (CellAttributes3.isFillVisible(document, documentKey, ef)) {
			this.none = false;
			if (CellAttributes3.isPatternFill(document, documentKey, ef)) {
				textureSelected = true;
				this.auto = false;
				this.color = null;
				this.scheme = -1;
				this.extra = null;
			} else {
				textureSelected = false;
				int type = CellAttributes3.getFillType(document, documentKey, ef);
				if (type == -1) {
					this.auto = auto;
					if (!this.auto) {
						if (colorScheme == null) {
							colorScheme = AppContext2.findContext(null).getColorPalette();
						}
						// Outside slide view, a non-auto solid fill keeps the scheme and color it
						// had before this call.
						if (ShapeUtil.isSlideViewActive()) {
							this.scheme = CellAttributes3.getSchemeColorIndex(document, documentKey, ef);
							this.scheme = ColorUtil2.resolveColorIndex(scheme, paletteIndex, true);
							if (scheme >= 0 && scheme <= 11) {
								extra = AttrStyleApplier.getBrushAt(document, documentKey, ef);
								this.color = null;
							} else {
								this.color = CellAttributes3.resolveFillColor(document, documentKey, ef, colorScheme, paletteIndex);
							}
						}
					} else {
						this.scheme = -1;
						this.color = null;
					}
					displayType = TYPE_SOLID;
				} else {
					this.none = false;
					this.scheme = -1;
					this.extra = null;
					this.color = null;
					if (type == 1) {
						displayType = TYPE_PATTERN;
						textureImage = CellAttributes3.getCellImage(document, documentKey, ef, colorScheme, paletteIndex);
					} else if (type == 3) {
						displayType = CellAttributes3.getPictureMode(document, documentKey, ef) >= 0 ? TYPE_TEXTURE : TYPE_PATTERN;
						textureImage = CellAttributes3.loadImageWithEffects(document.getOwner().getMainControl(), document, documentKey, ef,
								CellAttributes3.getPictureObject(document, documentKey, ef), CellAttributes3.getPicturePath(document, documentKey, ef), colorScheme, paletteIndex, true);
					}
				}
			}
		} else {
			textureSelected = false;
			this.none = true;
			this.auto = false;
			this.scheme = -1;
			this.extra = null;
			this.color = null;
			displayType = TYPE_NONE;
		}
		colorObject = color;
		if (colorObject == null) {
			colorObject = this.getRealColor();
		}
	}

	/** 返回当前的填充效果索引 */
	@Override
	public int getEffectLib() {
		return effectLib;
	}

	@Override
	public void refreshScheme(ColorPalette _colorScheme, int[] index) {
		this.colorScheme = _colorScheme;
		this.paletteIndex = index;
		setScheme(colorScheme.getMappedColors(index), PatternFills.backgroundEffectNames, scheme, extra);
		if (mode == MODE_FILL) {
			this.backgroundText = "背景(B)";
			this.backgroundTip = "背景";
			this.backgroundMnemonic = 'B';
		} else {
			this.backgroundText = null;
			this.backgroundTip = null;
		}

	}

	public ColorPalette getColorScheme() {
		return this.colorScheme;
	}

	public int[] getPaletteIndex() {
		return this.paletteIndex;
	}

	/** 是否选中了“自动”颜色 */
	public boolean isAutoColor() {
		return this.auto;
	}

	/** 重置效果，将填充效果清除掉 */
	public void resetEffect() {
		if (document == null) {
			return;
		}
		textureSelected = false;
		// Writes a hidden fill when displayType is none or unset (<= 0) or when the current effect
		// is still visible, and keeps the returned index.
		if (displayType <= 0 || CellAttributes3.isFillVisible(document, documentKey, effectLib)) {
			effectLib = CellAttributes3.setFillVisible(document, documentKey, -1, false);
		}
		textureImage = null;
		auto = false;
		none = false;
	}

	/**
	 * Adopts the given effect index and clears the background and none flags.
	 */
	public void setTextureIndex(int effectLib, BufferedImage image) {
		textureSelected = false;
		this.effectLib = effectLib;
		none = false;
	}

	/** Shows the chosen colour at the given transparency, 0 to 100 percent. */
	public void setPreviewValue(int transparency) {
		if (color != null) {
			int alpha = Math.round(255 * (100 - Math.max(0, Math.min(100, transparency))) / 100f);
			color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
			repaint();
		}
	}

	/** 设置填充效果库中的id */
	public void setEffectIndex(int id) {
		effectLib = id;
	}

	public void selectTransparent() {

		// Only the first call writes a pattern-fill effect; later calls leave effectLib alone
		// until textureSelected is cleared.
		if (!textureSelected) {
			textureSelected = true;

			effectLib = CellAttributes3.setPatternFill(document, documentKey, -1, true);
			textureImage = null;
			auto = false;
			none = false;
		}
	}

	/**
	 * Any source other than this is a chosen menu item. Its order code 0x29, 0x2A or 39 (0x27)
	 * matches the upper byte of the flags the more, fill and background items are created with
	 * below, and code 59 matches the "none" title row. Unknown codes go to the superclass. When
	 * the source is this, id 0 recycles the box and any other id builds the popup.
	 */
	public void handleMenuAction(ActionEvent e) {
		AppContext2 ac = AppContext2.findContext(null);
		IShapeMediator dp = ac != null ? ac.getShapeMediator() : null;
		int apptype = (dp != null) ? dp.getAppType() : ac.getAppType();
		Object src = e.getSource();
		if (src != this) {// 不是菜单弹出标志,则表明为菜单项被选中
			int code = ((EMenuItem) src).order;
			int cindex = -1;
			Color selectedColor = null;
			boolean isAuto = false;
			boolean isOK = false;
			textureSelected = false;
			if (code == 0x02A) {// 填充效果或图案线条
				Component owner = getParent();
				// Climbs the parent chain to the enclosing EDialog, which owns the effect dialog.
				// The result is null when there is none.
				while ((!(owner instanceof EDialog)) && owner != null) {
					owner = owner.getParent();
				}
				document.setActive(0x10000017, effectLib, false);
				int orgeffect = effectLib;
				if (mode == MODE_FILL) {
					clearColorPanel();
					int type = CellAttributes3.getFillType(document, documentKey, effectLib);
					TextureDialog d = new TextureDialog(document.getOwner().getMainControl(), document, "填充效果", orgeffect, colorScheme,
							(EDialog) owner, 0, type == 1 ? textureImage : null, type == 3 ? textureImage : null, paletteIndex);
					int ind = d.showTextureDialog();
					// Restores the active flag before the cancel check, so a cancelled dialog also
					// undoes the setActive(false) above.
					document.setActive(0x10000017, effectLib, true);
					isOK = d.isOK;
					// Cancel returns early: effectLib keeps its old value and no action event
					// fires.
					if (!isOK)
						return;
					effectLib = ind;
					textureImage = d.getImage();
				} else {
					clearColorPanel();
					PaintChooserDialog dialog = new PaintChooserDialog("图案线条", orgeffect, colorScheme, (EDialog) owner, paletteIndex);
					dialog.setDocument(document);
					int ind = dialog.showDialog("图案线条", orgeffect);
					document.setActive(0x10000017, effectLib, true);
					isOK = dialog.confirmed;
					if (!isOK)
						return;
					effectLib = ind;
				}
			} else if (code == 59) {// 无
				effectLib = CellAttributes3.setFillVisible(document, documentKey, -1, false);
				setColor(null);
				textureImage = null;
				isAuto = false;
				none = true;
				cindex = -1;
				extra = null;
			} else if (code == 0x029) {// 其他颜色
				clearColorPanel();
				if (document == null) {
					selectedColor = getRealColor();
				} else {
					selectedColor = CellAttributes3.getColor(document, documentKey, effectLib, colorScheme, 0, mode == MODE_FILL ? 1 : 2, paletteIndex);
				}
				// A null result means nothing was picked, and the method returns with no state
				// change or event.
				selectedColor = (Color) EShortcut.checkObject(null, 0x1A, new Object[] {
						EBeanUtilities.getWindow(this), selectedColor });
				if (selectedColor == null)
					return;
				none = false;
				auto = false;
				scheme = -1;
				extra = null;
				setEffectColor(this.color = selectedColor, -1, extra);
			} else {
				if (code != 39) {
					super.actionPerformed(e);
					return;
				}
				// 背景
				textureSelected = true;
				effectLib = CellAttributes3.setPatternFill(document, documentKey, -1, true);
				isAuto = false;
				none = false;
				selectedColor = null;
				textureImage = null;
				cindex = -1;
				extra = null;
			}
			// Shared tail for the handled codes: it overwrites scheme, auto and color from the
			// locals, repaints, and fires ACTION_PERFORMED (1001) to this box's listeners.
			scheme = cindex;
			auto = isAuto;
			this.color = selectedColor;
			none = false;
			repaint();
			fireSuperActionPerformed(new ActionEvent(this, 1001, ""));
			return;
		}
		// An event from this box with id 0 recycles it instead of opening a popup.
		if (e.getID() == 0) {
			checkRecycle(this);
			return;
		}
		EMenuItem more = null;
		if (moreText != null) {
			if (apptype == 2) {
				more = EMenuItem.create(moreText, ImageLoader.getIcon(6309), moreTip, 0x2900 | moreMnemonic, 32768, 256);
			} else {
				more = EMenuItem.create(moreText, null, moreTip, 0x2900 | moreMnemonic, 32768, 288);
			}
			more.addActionListener(this);
		}
		EMenuItem fill = null;
		if (fillText != null) {
			fill = EMenuItem.create(fillText, null, fillTip, 0x2a00 | fillMnemonic, 32768, 288);
			fill.addActionListener(this);
			fill.setEnabled(!item1Disabled);
		}
		/** 增加背景项目 */
		EMenuItem bkgnd = null;
		if (backgroundText != null) {
			bkgnd = EMenuItem.create(backgroundText, null, backgroundTip, 0x2700 | backgroundMnemonic, 32768, 288);
			bkgnd.addActionListener(this);
		}
		// A box with an "auto" row never offers the effect item.
		if (hasAuto) {
			fill = null;
		}
		// Possible item sets are fill alone, more alone, more plus fill, or more plus fill plus
		// background. The background item is added only alongside both of the others.
		Object items = fill;
		if (more != null) {
			items = more;
			if (fill != null) {
				if (bkgnd != null) {
					items = new Object[] { more, fill, bkgnd };
					bkgnd.setEnabled(!item2Disabled);
					if (!item2Disabled)
						bkgnd.setSelected(textureSelected);
				} else {
					items = new Object[] { more, fill };
				}
			}
		}
		/** 无，自动，颜色数量 */
		int bt = (noneText != null ? 1 : 0) + (hasAuto ? 1 : 0);
		Color currcolor = null;
		// A colour is marked as current only for a plain custom colour, not for a background,
		// scheme slot, auto or none.
		if (!textureSelected && scheme < 0 && !auto && !this.none) {
			currcolor = color;
		}
		if (apptype == 2) {
			colorPanel = ColorPanel.getColorPanel2020(this, this.schemeColors, ShapeUtil.getSelectionIndexes(AppContext2.findContext(null)), this,
					new Object[] { currcolor, scheme, extra, autoColor, hasAuto & auto, !auto && isNoFill() }, items, hasAuto ? 1 : 0, -1);
		} else {
			colorPanel = ColorPanel.getPanel(this, null, null, null, this, currcolor,
					items, (bt) << 8 | ((schemeColors == null) ? 0
							: (scheme < 0 ? 0xff : 1)),
					0, 0);
			if (noneText != null) {
				colorPanel.addTitleMenu(noneText, noneTip, null, this,
						!auto && isNoFill(), 0, 59);
			}
			if (hasAuto) {
				colorPanel.addTitleMenu("自动", "自动颜色", autoColor, this, auto,
						noneText == null ? 0 : UIConstants.DPIAdjust(24),
						40);
			}
			if (schemeColors != null) {
				colorPanel.addColors(this, (bt)
						* UIConstants.DPIAdjust(24), schemeColors, schemeTips, scheme);
			}
		}
	}

	public void setLineWidth(int i) {
		this.lineWidth = i;
		repaint();
	}

	public void setTextureSelected(boolean b) {
		this.textureSelected = b;
	}

	public boolean isTextureSelected() {
		return textureSelected;
	}

	/**
	 * Besides the inherited selection, it forgets the line width and effect index, both back to
	 * -1.
	 */
	@Override
	public void clearSelected() {
		super.clearSelected();
		lineWidth = -1;
		effectLib = -1;
	}

	@Override
	public void clearReference() {
		setModel(null);
		super.clearReference();
		if (colorPanel != null) {
			clearColorPanel();
			colorPanel = null;
		}
		setUI(null);
		this.noneText = null;
		noneTip = null;
		fillText = null;
		fillTip = null;
		colorScheme = null;
		paletteIndex = null;
		document = null;
		textureImage = null;
	}

	@Override
	protected void open(int b) {
		if (b == 0 && colorPanel != null) {
			clearColorPanel();
		}
		super.open(b);
	}

	/**
	 * Built by handleMenuAction and emptied by clearColorPanel and clearReference.
	 */
	ColorPanel colorPanel;
	
	
	/**
	 * colorPanel must be non-null here. Menu items in the panel and in its parent container lose
	 * their icon and this listener, then both containers are emptied.
	 */
	private void clearColorPanel(){
		for (int i = colorPanel.getComponentCount() - 1; i >= 0; --i) {
			Component cc = colorPanel.getComponent(i);
			if (cc instanceof EMenuItem) {
				EMenuItem mi = (EMenuItem) cc;
				mi.setIcon(null);
				mi.removeActionListener(this);
			}
		}
		colorPanel.removeAll();
		Container menu = colorPanel.getParent();
		if (menu != null) {
			for (int i = menu.getComponentCount() - 1; i >= 0; --i) {
				Component cc = menu.getComponent(i);
				if (cc instanceof EMenuItem) {
					EMenuItem mi = (EMenuItem) cc;
					mi.removeActionListener(this);
					mi.setIcon(null);
				}
			}
			menu.removeAll();
		}
	}
}
