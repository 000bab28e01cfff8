package emo.interfaces.graphics;
import emo.chart.control.ChartAccess;
import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.ChartUtils;
import game.commonkit.ColorUtil2;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.ebeans.ColorPanel;
import emo.ebeans.EMenu;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.chart.mouse.ChartMediator;
import app.props.ColorScheme;
import doc.edit.ShapeEditor;
import app.format.line.util.FormatUtil;
import constants.ShapeTypeTable;
import app.format2.PictureObject;
import app.view.control2.OfdExporter;
import app.view.control2.ZoomSettingsPanel;
import app.pdf.view.PdfViewController;
import app.shape.edit.ShapeToolbarState;
import app.shape.GroupShape2;
import app.shape.JalsaLioShape;
import app.shape.connector.IconStyles;
import app.jalsalio.style.JalsaLioTextBuilder;
import app.align.StyleAttributes;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Builds the line-colour menu and answers getData queries for the shape toolbar; most values
 * depend on mainControl.appKind, and kind 2 takes a separate path throughout.
 */
public class IAutoShapeManager {
	public int selectSize;
	public IToolbarInfo objectInfo;
	private AppContext2 mainControl;
	private int MASK_AUTOSHAPE = 32;
	

	public void getDrawingLineColor2010(EMenu lineColorMenu, boolean outlineColor) {
		Action act = this.mainControl.actions.getAction(366);

        Color[] extra = null;
        // Extra colours are only asked of the sheet callback in app kind 2 when an attribute
        // source exists; otherwise extra stays null and the panel flags below treat it as absent.
        if (this.mainControl.appKind == 2 && this.mainControl.getSheetState().attrSource != null) {
           CallbackHandler sheetController = this.mainControl.getCallbackHandler();
           if (sheetController != null) {
              extra = (Color[])sheetController.queryValue(14, (Object)null);
           }
        }

		Object color = null;
		int index = -1;
		ColorScheme scheme = null;
		Object extraState = null;
		Boolean other = Boolean.FALSE;
		Boolean isNoColor = Boolean.FALSE;
		int[] supportColorScheme = this.mainControl.appKind == 2 ? ShapeUtil.getSelectionIndexes(this.mainControl) : null;
		IShapeMediator mediator = this.mainControl.getMediator();
		ShapeEditor chart = ChartUtils.findSelectedChart(this.mainControl, false, false);
		if (chart != null)
			mediator = chart.getMediator();
		ShapeView view = (mediator != null) ? mediator.getView() : null;
		boolean isInk = (view != null && view.isInkMark());
		boolean isOfdHide = OfdExporter.isOfdType(this.mainControl.appKind);
		// OFD documents show no line-colour menu at all, so this returns before any menu state
		// changes.
		if (isOfdHide)
			return;

		boolean isSelectedGraphics = (mediator instanceof ChartMediator && ((ChartMediator) mediator).getSelectedObjects() != null) ? true : false;
		// Ink marks in app kinds 1 and 3 take their colour from the mark texture; TRUE means the
		// window font colour, and that colour is also stored as the current mark colour.
		if (isInk && (this.mainControl.appKind == 1 || this.mainControl.appKind == 3)) {
			color = mediator.getMarkTexture();
			Color c = null;
			if (color == Boolean.TRUE)
				c = UIConstants.WINDOW_FONTCOLOR;
			else if (color instanceof Color)
				c = (Color) color;
			this.mainControl.getDrawState().markColor = c;
		} else if (mediator instanceof ChartMediator && !isSelectedGraphics) {
			color = ChartAccess.getChartOptions(this.mainControl);
		} else {
			// Line style is read only when something is selected; -1 skips the attribute lookup
			// and leaves color null.
			int styleIndex = (this.selectSize > 0) ? this.objectInfo.getLineInfo() : -1;
			if (styleIndex != -1 && this.mainControl.getSheetState().attrSource != null) {
				AttrTable attrs = this.mainControl.getSheetState().attrSource.getAttrTable();
				if (CellAttributes3.isFlag(attrs, 268435479, styleIndex)) {
					// A level of -1 means a single line setting; then wrap-text stands for
					// "automatic", and otherwise a palette colour is used.
					if (CellAttributes3.getLevel(attrs, 268435479, styleIndex) == -1) {
						if (CellAttributes3.isWrapText(attrs, 268435479, styleIndex)) {
							color = Boolean.TRUE;
							other = Boolean.TRUE;
						} else {
							color = ColorUtil2.toPaletteColor(CellAttributes3.getColorWithPalette(attrs, 268435479, styleIndex, this.mainControl.getPalette(), supportColorScheme));
							if (this.mainControl.appKind == 2) {
								scheme = AttrStyleApplier.getBrushAt(attrs, 268435479, styleIndex);
								index = CellAttributes3.getBorderSide(attrs, 268435479, styleIndex);
                                index = ColorUtil2.resolveColorIndex(index, supportColorScheme, true);
							}
						}
					}
				} else {
					// No line flag on the style means no line: FALSE selects the "none" item and
					// marks isNoColor.
					color = Boolean.FALSE;
					isNoColor = Boolean.TRUE;
				}
			}
		}
		this.mainControl.getMediator();
		lineColorMenu.exFlag |= 0x200000;
		String noColor = null;
		ColorPanel panel = null;
		if (this.mainControl.appKind == 2 && chart == null) {
			// The 2020 panel takes only a real Color as its selection; TRUE and FALSE markers are
			// dropped.
			if (!(color instanceof Color))
				color = null;
			int tv = 14;
			panel = ColorPanel.getColorPanel2020(lineColorMenu, extra, supportColorScheme, act,
					new Object[] { color, Integer.valueOf(index), scheme, extraState, other, isNoColor },
					new Object[] { "其他颜色(M)..." }, tv, 1);
		} else {
			if (outlineColor) {
				noColor = "无轮廓";
			} else {
				noColor = "无线条颜色";
			}
			// TRUE (automatic) shows as no selection, FALSE (no line) selects the "none" item
			Object selected = color;
			if (color == Boolean.TRUE) {
				selected = null;
			} else if (color == Boolean.FALSE) {
				selected = Boolean.TRUE;
			}
			// Flags: 256 unless app kind 2, plus -1 or 1 when extra colours exist, depending on
			// whether an index was resolved. Because & binds tighter than |, the & 255 applies
			// only to the extra part.
			panel = ColorPanel.getColorPanel(lineColorMenu, noColor, outlineColor ? "无轮廓" : "线条颜色(无)", null, act, selected, new Object[] { "其他颜色(M)..." }, ((this.mainControl.appKind == 2) ? 0 : 256) | ((extra == null) ? 0 : ((index < 0) ? -1 : 1)) & 255);
		}
		if (this.mainControl.appKind != 2) {
			// The "automatic" item is added only outside app kind 2, and it is checked when the
			// colour resolved to TRUE.
			panel.addTitleMenu("自动", "自动颜色", UIConstants.WINDOW_FONTCOLOR, act,
				(color == Boolean.TRUE) ? Boolean.TRUE : Boolean.FALSE, ColorPanel.ITEM_HEIGHT, 51);
		}
		if (this.mainControl.showExtraItems && !isOfdHide) {
			lineColorMenu.addSeparator();
			lineColorMenu.add(createMenu(4334));
			lineColorMenu.add(createMenu(4335));
			lineColorMenu.add(createMenu(4336));
		}
	}

	public Object getData(int type) {
        CallbackHandler ch = mainControl.getCallbackHandler();
        // PDF and zoom-panel hosts have no shape data, so every query returns null for them.
        if (ch != null && (ch instanceof PdfViewController || ch instanceof ZoomSettingsPanel)) {
           return null;
        }
        IShapeMediator mediator = this.mainControl.getMediator();
        // While a shape's text is being edited, queries go to the editor's own mediator, but only
        // if it has selected objects; otherwise the outer mediator stays.
        if(mediator != null && mediator.getView() != null) {
        	if(mediator.getView().isEditing()) {
        		JComponent comp = mediator.getView().getEditor();
        		if(comp != null && comp instanceof TextEditor) {
        			IShapeMediator textEditorMed = ((TextEditor)comp).getEditMediator();
        			ISolidObject[] obs = textEditorMed.getSelectedObjects();
        			if(obs != null && obs.length > 0) {
        				mediator = textEditorMed;
        			}
        		}
        	}
        }
		// Every query below reads from the mediator picked above, which may be the text editor's
		// inner mediator when it has a selection.
		switch (type) {
		case 8668:
			if (this.mainControl.appKind != 2)
				break;
			return JalsaLioTextBuilder.getDefaultPreset();
		case 4455:
		case 4456:
		case 4457:
		case 4458:
			// Types 4455 to 4458 map to entries 0 to 3; for example 4457 gives 2. Cases 4524 to
			// 4527 below use the same offset.
			return IconStyles.getRenderedLineEntries(this.mainControl, (type - 4455));
		case 4450:
			return IconStyles.createPresetMenuItems(this.mainControl);
		case 4452:
			return IconStyles.createShapeMenuItems(this.mainControl);
		case 4607:
			final AppContext2 ct = this.mainControl;
			StyleAttributes sa = FormatUtil.getStyleAttrs(this.mainControl);
			int lineDashCode = (sa == null) ? -1 : IconStyles.findLineStyleIndex(sa);
			// Maps the found line-style index into one command code: a negative index stays -1, 0
			// becomes 236, and n > 0 becomes 259 + n, so index 3 gives 262.
			lineDashCode = (lineDashCode < 0) ? -1 : ((lineDashCode == 0) ? 236 : (259 + lineDashCode));

            boolean r = ct.getSettings().getBool(515);
            ShapeToolbarState sts = (ShapeToolbarState)ct.getToolbar().objectInfo;
            // A selected chart object turns the 515 setting off unless the mode is 1; the result
            // is stored under 831 together with the dash code.
            if ((sts != null ? sts.hasChartObject() : false)
                && ct.getMode() != 1) {
               r = false;
            }
            ct.getSettings().putBool(831, r);
            ct.getSettings().putInt(831, lineDashCode);
			return IconStyles.buildTextIconEntries(1, true);

		case 4505:
		case 4507:
			int shadowType = (int) ((float[]) ((ShapeToolbarState) this.mainControl.getToolbar().objectInfo).getFillSettings()[1])[0];
			// Same mapping for shadows: negative stays -1, 0 becomes 84, and n > 0 becomes 999 +
			// n, so 2 gives 1001.
			shadowType = (shadowType < 0) ? -1 : ((shadowType == 0) ? 84 : (999 + shadowType));
			boolean shadow = isShadowEnabled();
			this.mainControl.getSettings().putBool(830, shadow);
			if (shadow) {
				// Only when a shadow is on is the autoshape bit (32) masked out of setting 830, so
				// the flag and mask stay in step.
				this.mainControl.getSettings().putMask(830, ~this.MASK_AUTOSHAPE);
			}
			this.mainControl.getSettings().putInt(830, shadowType);
			return IconStyles.buildTextIconEntries((type == 4505) ? 0 : 1, false);

		case 4520:
		case 4609:
			Object[] names = IconStyles.getIconNameTable();
			boolean t = this.mainControl.getSettings().getBool(515);
			this.mainControl.getSettings().putBool(831, t);
			return names;
		case 4524:
		case 4525:
		case 4526:
		case 4527:
			return IconStyles.getCellStyleRendered(this.mainControl, (type - 4524));
		case 4920:
			return IconStyles.createLayoutMenuItems(this.mainControl);
		case 4921:
			return IconStyles.createTemplateMenuItems(this.mainControl);
		case 4659:
		case 4663:
		case 4664:
		case 4665:
		case 4666:
		case 4667:
		case 4668:
		case 4669:
		case 4670:
		case 4673:
		case 4674:
			ShapeToolbarState info = (ShapeToolbarState) this.getObjectInfo();
			if (info == null)
				return null;
			if (mediator == null)
				return null;
			ISolidObject obc = mediator.getCurrentCanvas();
			if (obc == null) {
				ISolidObject[] obs = mediator.getSelectedObjects();
				if (obs != null && obs.length > 0) {
					if (obs[0] instanceof GroupShape2) {
						obc =  info.getSelectJalsaLioCanvas((GroupShape2) obs[0]);
					}
				}
			}
			if (obc == null)
				return null;
			if (!obc.isJalsaLio())
				return null;
			// The object type is read and then replaced at once; only the layout flag picks the
			// preset name.
			int stp = obc.getObjectType();
			stp = ((JalsaLioShape) obc).getLayoutFlag();
			if (type == 4659) {
				return JalsaLioTextBuilder.getPresetName(stp + 1);
			} else if (type == 4663) {
				return JalsaLioTextBuilder.getPresetItem(obc.getJalsaLio_Type(), 0);
			} else if (type == 4664) {
				return JalsaLioTextBuilder.getPresetItem(obc.getJalsaLio_Type(), 1);
			} else if (type == 4665) {
				return JalsaLioTextBuilder.getPresetItem(obc.getJalsaLio_Type(), 2);
			} else if (type == 4666) {
				return JalsaLioTextBuilder.getPresetItem(obc.getJalsaLio_Type(), 3);
			} else if (type == 4667) {
				return JalsaLioTextBuilder.getPresetItem(obc.getJalsaLio_Type(), 4);
			} else if (type == 4668) {
				return JalsaLioTextBuilder.getPresetItem(obc.getJalsaLio_Type(), 5);
			} else if (type == 4669) {
				return JalsaLioTextBuilder.getPresetItem(obc.getJalsaLio_Type(), 6);
			} else if (type == 4670) {
				return JalsaLioTextBuilder.getPresetItem(obc.getJalsaLio_Type(), 7);
			} else if (type == 4673) {
				int tag = this.mainControl.getSettings().getInt(910) - 1;
				// A stored variant tag outside 0 to 37 (after subtracting 1) falls back to 9.
				tag = (tag >= 0 && tag < 38) ? tag
						: 9;
				return JalsaLioTextBuilder.getPresetVariant(obc.getJalsaLio_Type(), tag, 0);
			} else if(type == 4674){
				return null;
			}
			break;

		case 4820:
			// These picture cases use mediator without a null check, unlike the JalsaLio cases
			// above.
			ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
            objs = ShapeObjectUtils.filterPlainObjects(objs);
			ImageIcon[] content = IconStyles.renderIconVariants(objs, 0, ShapeTypeTable.softenLevels);
			if (content == null) {
				return null;
			}
			int nodeLen = content.length;
			String[] docInfo = new String[] { "柔化: 50%", "柔化: 25%", "锐化: 0%", "锐化: 25%", "锐化: 50%" };
			Object[] childLen = new Object[nodeLen];
			// Labels are paired with icons by position, so the label array must be at least as
			// long as what renderIconVariants returns, or the loop runs past the end.
			for (int i = 0; i < nodeLen; i++) {
				childLen[i] = new Object[]{content[i], docInfo[i]};
			}
			float opacity = ((PictureObject) objs[0].getDataByPointer()).getOpacity();
			Object[] data = ShapeTypeTable.softenLevels;
			int n = -1;
			for (int i = 0; i < data.length; i++) {
				// The stored levels are percentages; the picture's value is a fraction, so 50
				// matches an opacity of 0.5. If nothing matches, -1 is stored, meaning no preset
				// is highlighted.
				if (opacity == (double)data[i] / 100) {
					n = i;
					break;
				}
			}
			mainControl.getSettings().putInt(966, n);
			return childLen;
		case 4821:
			objs = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
            objs = ShapeObjectUtils.filterPlainObjects(objs);
			content = IconStyles.renderIconVariants(objs, 1, new Object[] { ShapeTypeTable.firstOpts, ShapeTypeTable.secondOpts });
			if (content == null) {
				return null;
			}
			nodeLen = content.length;
			docInfo = new String[] { "亮度: 30% 对比度: 30%", "亮度: 40% 对比度: 30%", "亮度: 50%(正常) 对比度: 30%", "亮度: 60% 对比度: 30%",
					"亮度: 70% 对比度: 30%", "亮度: 30% 对比度: 40%", "亮度: 40% 对比度: 40%", "亮度: 50%(正常) 对比度: 40%", "亮度: 60% 对比度: 40%",
					"亮度: 70% 对比度: 40%", "亮度: 30% 对比度: 50%(正常)", "亮度: 40% 对比度: 50%(正常)", "亮度: 50%(正常) 对比度: 50%(正常)",
					"亮度: 60% 对比度: 50%(正常)", "亮度: 70% 对比度: 50%(正常)", "亮度: 30% 对比度: 60%", "亮度: 40% 对比度: 60%", "亮度: 50%(正常) 对比度: 60%",
					"亮度: 60% 对比度: 60%", "亮度: 70% 对比度: 60%", "亮度: 30% 对比度: 70%", "亮度: 40% 对比度: 70%", "亮度: 50%(正常) 对比度: 70%",
					"亮度: 60% 对比度: 70%", "亮度: 70% 对比度: 70%" };
			childLen = new Object[nodeLen];
			for (int i = 0; i < nodeLen; i++) {
				childLen[i] = new Object[]{content[i], docInfo[i]};
			}
			PictureObject pic = (PictureObject)objs[0].getDataByPointer();
			float contrastPercent = pic.getContrastPercent();
			float brightnessPercent = pic.getBrightnessPercent();
			Object[] firstOpts = ShapeTypeTable.firstOpts;
			Object[] secondOpts = ShapeTypeTable.secondOpts;
			int m = -1;
			for (int i = 0; i < firstOpts.length; i++) {
				// A preset is matched only when contrast and brightness both equal the same
				// position in the two parallel tables, so the tables must have the same length.
				if (contrastPercent == (double)firstOpts[i] && brightnessPercent == (double)secondOpts[i]) {
					m = i;
					break;
				}
			}
			mainControl.getSettings().putInt(967, m);
			return childLen;
		case 4822:
			objs = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
            objs = ShapeObjectUtils.filterPlainObjects(objs);
			content = IconStyles.renderIconVariants(objs, 2, ShapeTypeTable.gammaLevels);
			if (content == null) {
				return null;
			}
			docInfo = new String[] { "饱和度: 0%", "饱和度: 33%", "饱和度: 66%", "饱和度: 100%", "饱和度: 200%", "饱和度: 300%", "饱和度: 400%" };
			nodeLen = content.length;
			childLen = new Object[nodeLen];
			for (int i = 0; i < nodeLen; i++) {
				childLen[i] = new Object[]{content[i], docInfo[i]};
			}
			float gamma = ((PictureObject) objs[0].getDataByPointer()).getGamma();
			data = ShapeTypeTable.gammaLevels;
			int idx;
			int q = -1;
			for (idx = 0; idx < data.length; idx++) {
				// Gamma is compared as a float after dividing the percentage by 100, so it matches
				// the precision of the float the picture holds.
				if (gamma == (float)((double)data[idx] / 100)) {
					q = idx;
					break;
				}
			}
			mainControl.getSettings().putInt(968, q);
			return childLen;
		case 4823:
			objs = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
            objs = ShapeObjectUtils.filterPlainObjects(objs);
			content = IconStyles.renderIconVariants(objs, 3, ShapeTypeTable.temperatureLevels);
			if (content == null) {
				return null;
			}
			docInfo = new String[] { "色温: 4700 K", "色温: 5300 K", "色温: 5900 K", "色温: 6500 K", "色温: 7200 K", "色温: 8800 K", "色温: 11200 K" };
			nodeLen = content.length;
			childLen = new Object[nodeLen];
			for (int k = 0; k < nodeLen; k++) {
				childLen[k] = new Object[]{content[k], docInfo[k]};
			}
			float colorTemperature = ((PictureObject) objs[0].getDataByPointer()).getColorTemperature();
			data = ShapeTypeTable.temperatureLevels;
			int j;
            int p;
            p = -1;
			for (j = 0; j < data.length; j++) {
				if (colorTemperature == (double)data[j]) {
					p = j;
					break;
				}
			}
			mainControl.getSettings().putInt(969, p);
			return childLen;
		case 4824:
			objs = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
            objs = ShapeObjectUtils.filterPlainObjects(objs);
			content = IconStyles.renderIconVariants(objs, 4, null);
			if (content == null) {
				return null;
			}
			int len = 21;
			docInfo = new String[] { "不重新着色", "灰度", "褐色", "冲蚀", "黑白: 25%", "黑白: 50%", "黑白: 75%", "深蓝, 深色", "蓝色, 深色", 
								"红色, 深色", "橄榄色, 深色", "紫色, 深色", "水绿色, 深色", "橙色, 深色", "茶色, 浅色", "蓝色, 浅色", 
								"红色, 浅色", "橄榄色, 浅色", "紫色, 浅色", "水绿色, 浅色", "橙色, 浅色" };
			nodeLen = content.length;
			childLen = new Object[nodeLen];
			for (int i = 0; i < nodeLen; i++) {
				childLen[i] = new Object[]{content[i], docInfo[i]};
			}
			PictureObject picobj = (PictureObject)objs[0].getDataByPointer();
			int effect = picobj.getEffectType();
			float softness = picobj.getSoftness();
			int bc = picobj.getBorderColor();
			int bw = picobj.getBorderWidth();
			Color[] colors = new Color[len];
			for (int i = 0; i < len; i++)
				colors[i] = IconStyles.getPresetColor(i);
			int[] rgb = new int[len];
			Object matchedColor = null;
			for(int i = 0; i<len; i++){
				if(colors[i] != null) 
					rgb[i] = new Color(0xff000000 | colors[i].getRed() << 16 | colors[i].getGreen() <<8 | colors[i].getBlue()).getRGB();
			}
			int presetIndex = 0;
			// A border width other than -1 means a colour preset; the first preset whose RGB
			// matches wins, and if none match the index stays 0, which is the "no recolour" entry.
			if(bw != -1){
				for(int i = 0; i<len; i++){
					if(bc == rgb[i]){
						presetIndex = i;
						break;
					}
				}
			} else if(effect == 1){
				presetIndex = 1;
			} else if(effect == 3){
				presetIndex = 3;
			} else if(effect == 2){
				// Effect 2 maps only softness 0.25, 0.5 and 0.75 to the black-and-white presets;
				// any other softness leaves index 0.
				if(softness == (float)0.25) presetIndex = 4;
				else if(softness == (float)0.5) presetIndex = 5;
				else if(softness == (float)0.75) presetIndex = 6;
			}
			mainControl.getSettings().putInt(970, presetIndex);
			return childLen;
		case 4825:
			Object[] name = IconStyles.getIconNameTable();
			boolean tc = this.mainControl.getSettings().getBool(515);
			this.mainControl.getSettings().putBool(831, tc);
			return name;
		}
		return null;
	}
}
