/*
 * Provides a color drop-down whose effective color comes from a scheme color array, picked by the
 * scheme index and optionally transformed by the extra ColorScheme, or else from the plain or auto
 * color. getRealColor does this resolution and caches the result in colorObject, and
 * setColor(null) and each action event refresh that cache. Painting replaces the inherited border
 * with a rounded fill and outline whose colors follow the button mask bits and focus.
 */
package app.align;

import ui.LayoutMetrics;
import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import app.format.presets.PatternFills;
import emo.ebeans.ColorBox;
import emo.ebeans.EButtonMenuUI;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class AutoColorBox extends ColorBox { 
	
	public AutoColorBox(int width, int menuWidth, boolean hasAuto) {
		super(width);
		// Packs width into the low 16 bits and menuWidth into the high bits: width 20 and
		// menuWidth 100 give 20 | 6553600 = 6553620, so width must stay below 65536 to keep the
		// halves apart.
		this.preferredMenuSize = width | (menuWidth << 16);
		this.hasAuto = hasAuto;
		type = 4;
		setMore("其他颜色(M)...", "其他颜色", 'M');
		flag |= 0x40000000;
		exFlag |= 0x800000;
	}
	
	public AutoColorBox(int width, boolean hasAuto) {
		this(width, LayoutMetrics.menuWidth, hasAuto);
	}
	public AutoColorBox(int width) {
		this(width, false);
	}
	public void applyScheme(ColorPalette palette, int selected, int[] fileFormat,
			ColorScheme scheme) {
		if (palette != null) {
			setScheme(palette.getMappedColors(fileFormat), PatternFills.backgroundEffectNames, selected, scheme);
		}
	}
	/**
	 * Stores the index and transform only; refreshScheme later passes them to setScheme together
	 * with freshly mapped palette colors.
	 */
	public void setSchemeIndex(int selected, ColorScheme scheme) {
		this.scheme = selected;
		this.extra = scheme;
	}

	public void refreshScheme(ColorPalette palette, int[] fileFormat) {
		setScheme(palette.getMappedColors(fileFormat), PatternFills.backgroundEffectNames, scheme, extra);
	}
	
	public void setAutoEnabled(boolean hasAuto) {
		this.hasAuto = hasAuto;
	}
	
	@Override
	public Icon getIcon() {
		return ImageLoader.getIcon(204);
	}
	
	@Override
	public void setColor(Color c) {
		super.setColor(c);
		// a null color falls back to the resolved scheme or auto color
		if(c == null){
			colorObject = getRealColor();
		}
	}
	
	@Override
	public Color getRealColor() {
		if (!none) {
			Color col = null;
			// A missing array or an index outside 0..length-1 falls back to the auto color when
			// auto is set and to the plain color otherwise; with 12 scheme colors, index 12 takes
			// this path.
			if (this.scheme < 0 || this.schemeColors == null || this.scheme >= schemeColors.length)
				col = auto ? this.autoColor : this.color;
			else {
				col = schemeColors[scheme];
				if (extra != null) {
					col = extra.applyColor(col, 0);
				}
			}
			colorObject = col;
			return col;
		}else {
			colorObject = color;
			return null;
		}
	}

	@Override
	protected void paintBorder(Graphics g) {
		// the rounded background already draws the outline
     	return;
 	}

	@Override
	protected void paintBackground(Graphics g) {
		UI2019 ui = UI2019.get(g, true);
		int width = getWidth();
		int height = getHeight();
		int r = UIConstants.DPIAdjust(8);
		Color backColor, lineColor;
		// pressed, rollover or normal state from the button masks
		if ((masks & 3) == 3 || (masks & 8) != 0) {
			backColor = UIConstants.C2019_RADIO_PRESSED;
			lineColor = UIConstants.C2019_RADIO_PRESSED_BORDER;
		}
		else if ((masks & 0x42) == 2) {
			backColor = UIConstants.C2019_BUTTON_ROLLOVER;
			lineColor = UIConstants.C2019_BUTTON_ROLLOVER_BORDER;
		}
		else {
			backColor = Color.white;
			lineColor = hasFocus() ? UIConstants.C2019_BUTTON_ROLLOVER_BORDER : UIConstants.C2019_BUTTON_NORMAL_BORDER;
		}
		
		// The fill is drawn first and the 1-pixel outline second, so the outline stays visible on
		// top of the fill.
		ui.rect(0, 0, width, height, r, 0, backColor, 0);
		ui.rect(0, 0, width, height, r, 0, lineColor, UIConstants.DPIAdjust(1.0F));
	}
	
	@Override
	public void updateUI() {
		setUI(new EButtonMenuUI());
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		colorObject = getRealColor();
	}
}
