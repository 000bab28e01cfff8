/*
 * Builds the fill settings page of ShapeStyleDialog: a radio group picks the fill type and the
 * matching sub-panel is shown in one shared content area. refresh or readFill choose the starting
 * type and show its page, and selected swaps pages as the user clicks. applyFill turns the chosen
 * page's state into an attribute index in the AttrTable and passes it to the solid panel's fill
 * model, while writeFill copies the same state into a StyleAttributes. initialIndex, set by
 * refresh, is compared later to tell whether the type changed.
 */
package app.align;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;

import app.props.ColorScheme;
import app.shape.edit.AttLibUtil;

import app.ui.toolbar.ComboSizes;

import app.chart.style.ColorPalette;
import app.shape.draw.ShapeUtil;
import app.drawing.reader.PictureWriter;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.doors.ImageObject2;
import emo.doors.ShortPairBuffer;
import emo.system.AppContext2;
import emo.system.AppPaths;
import ui.LayoutMetrics;

import java.awt.Color;
import java.io.File;

/**
 * The position of each button in the group's array is the fill type code used by every method
 * here: 0 no fill, 1 solid, 2 gradient, 3 picture or texture, 4 pattern and 5 slide background
 * when that button exists.
 */
public class FillPanel extends EPanel implements EButtonGroupListener{

	private ISolidObject[] solidObjects;
	private EDialog dialog;
	private AttrTable document;
	protected int mode;
	private ColorPalette fillData;
	private int[] indices;
	private AppContext2 context;
	private boolean forFill;
	private boolean canFill;
	/**
	 * Copied from the dialog's isWordFormat at construction; when true the slide-background button
	 * is not created.
	 */
	private boolean isSlide;
	
	private ERadioButton noFillButton;
	private ERadioButton solidButton;
	private ERadioButton gradientButton;
	private ERadioButton pictureButton;
	private ERadioButton patternButton;
	private ERadioButton slideButton;
	private EButtonGroup buttonGroup;
	private EPanel contentPanel;
	protected Big5FontNameComparator solidPanel;
	protected GradientEditPanel gradientPanel;
	protected TextureFillPanel picturePanel;
	protected ColorSelectPanel patternPanel;
	
	/**
	 * Fill type that refresh selected; applyFill and isModified compare the current selection
	 * against it to detect a change of type, and readFill leaves it untouched.
	 */
	private int initialIndex;
	
	/**
	 * The dialog must be a ShapeStyleDialog, since this constructor and several methods cast it;
	 * the fields are set before init because buildControls reads forFill, canFill and isSlide.
	 */
	public FillPanel(AppContext2 context, AttrTable document, ColorPalette fillData, EDialog dialog, boolean forFill, boolean canFill, int[] indices){
		this.document = document;
		this.fillData = fillData;
		this.indices = indices;
		this.dialog = dialog;
		this.forFill = forFill;
		this.canFill = canFill;
		this.isSlide = ((ShapeStyleDialog)dialog).isWordFormat;
		init(context);
	}

	/**
	 * context is stored before buildControls, which reads the app type from it and passes it to
	 * TextureFillPanel; updateEnabled must follow buildControls, which creates the button group.
	 */
	private void init(AppContext2 context) {
		this.context = context;
		buildControls();
		updateEnabled();
		initListeners();
	}
	
	/**
	 * Uses absolute layout: y grows by one row height per radio button, and the content panel
	 * starts one row height to the right of the buttons at the y reached below them.
	 */
	private void buildControls() {
		setLayout(null);
		
		int x = LayoutMetrics.indent;
		int y = LayoutMetrics.gap;
		ELabel fillTitle = new ELabel(forFill ? "填充" : "文本填充");
		fillTitle.setFont(SpinnerUtil.getUiFont(UIConstants.OS));
		fillTitle.added(this, x, y);
		
		y += LayoutMetrics.titleHeight + LayoutMetrics.gap;
		noFillButton = new ERadioButton("无填充(N)", true, 'N');
		noFillButton.added(this, x, y);
		
		y += LayoutMetrics.rowHeight;
		solidButton = new ERadioButton("纯色填充(S)", false, 'S');
		solidButton.added(this, x, y);
		
		y += LayoutMetrics.rowHeight;
		gradientButton = new ERadioButton("渐变填充(G)", false, 'G');
		gradientButton.added(this, x, y);
		
		y += LayoutMetrics.rowHeight;
		pictureButton = new ERadioButton("图片或纹理填充(P)", false, 'P');
		pictureButton.added(this, x, y);
		
		y += LayoutMetrics.rowHeight;
		patternButton = new ERadioButton("图案填充(A)", false, 'A');
		patternButton.added(this, x, y);
		
		y += LayoutMetrics.rowHeight;
		// The extra button is added only for a shape fill that can be filled, outside Word-format
		// mode and when the app type is 2; only this branch adds the section gap before the
		// content panel.
		if (forFill && canFill && !isSlide && context.getAppType() == 2){
			slideButton = new ERadioButton("幻灯片背景填充(B)", false, 'B');
			slideButton.added(this, x, y);
			
			buttonGroup = new EButtonGroup(
						new ERadioButton[] { noFillButton, solidButton, gradientButton, pictureButton, patternButton, slideButton },
						(EDialog)dialog, this
					);
			
			y += LayoutMetrics.rowHeight + LayoutMetrics.sectionGap;
		}else{
			buttonGroup = new EButtonGroup(
						new ERadioButton[] { noFillButton, solidButton, gradientButton, pictureButton, patternButton },
						(EDialog)dialog, this
					);
		}
		
		// Shared host for the one sub-panel on show; selected clears it before showPanel adds the
		// next.
		contentPanel = new EPanel();
		contentPanel.added(this, x + LayoutMetrics.rowHeight, y);
		
		contentPanel.setSize(ComboSizes.comboDropWidth - LayoutMetrics.indent - LayoutMetrics.rowHeight, ComboSizes.comboPopupWidth);
		
		/* 构建各子面板 */
		solidPanel = new Big5FontNameComparator(dialog);
		// Sub-panels are built once and kept in fields; showPanel only attaches the chosen one to
		// contentPanel, so switching pages does not recreate them.
		gradientPanel = new GradientEditPanel(dialog, forFill, true);
		picturePanel = new TextureFillPanel(context, dialog, forFill);
		patternPanel = new ColorSelectPanel(fillData, dialog, 0, indices);
		patternPanel.setOpaque(false);
		
		setSize(ComboSizes.comboDropWidth, ComboSizes.comboListWidth);
	}
	
	private void updateEnabled() {
		buttonGroup.setEnabled(canFill);
	}

	/**
	 * Reads the fill type from the document attributes in Word format, otherwise as the common
	 * fill of the selected objects, then shows that page with initShow true so no defaults are
	 * forced.
	 */
	public void refresh() {
		ShapeStyleDialog ssd = (ShapeStyleDialog)dialog;
		if(ssd.isWordFormat){
			initialIndex = AttLibUtil.getFillPatternType(document, 268435479, solidPanel.fillModel.getEffectLib());
		} else{
			initialIndex = AttLibUtil.getCommonFillPattern(ssd.getSelectedObjects());
		}
		buttonGroup.setSelectIndex(initialIndex);
		patternPanel.load(document, solidPanel.fillModel.getEffectLib());
		showPanel(initialIndex, true);
	}
	
	private void initListeners() {}

	@Override
	public void selected(EButtonGroup bg, int index) {
		// Only its own group is handled; removing all children first keeps a single page in the
		// content panel.
		if (bg == buttonGroup){
			contentPanel.removeAll();
			showPanel(index, false);
		}
	}

	/**
	 * Outside text mode all work goes to showPanelWithEffects; in text mode the page is just
	 * attached and, only on a user switch (initShow false), given defaults.
	 */
	private void showPanel(int index, boolean initShow) {
		if (!((ShapeStyleDialog) dialog).isTextMode()) {
			showPanelWithEffects(index, initShow);
			return;
		}
		if (index == 1) { /* 纯色 */
			if (solidPanel != null) {
				solidPanel.added(contentPanel, 0, 0);
				// On a switch to solid with no color, the plain and effect colors are reset using
				// the model's current scheme and extra values, and the panel is redrawn.
				if (!initShow && solidPanel.fillModel.getColor() == null) {
					solidPanel.fillModel.setColor(null);
					solidPanel.fillModel.setEffectColor(null,
							solidPanel.fillModel.getScheme(),
							solidPanel.fillModel.getExtra());
					solidPanel.updateColor(true);
					solidPanel.fillModel.getRealColor();
				}
			}
		} else if (index == 2) { /* 渐变 */
			if (gradientPanel != null) {
				gradientPanel.added(contentPanel, 0, 0);
			}
		} else if (index == 3) { /* 图片或纹理 */
			if (picturePanel != null){
				picturePanel.added(contentPanel, 0, 0);
				// A texture page with no menu entry selected gets the first entry, so a switch
				// does not leave the menu empty.
				if (!initShow && picturePanel.isUseTexture() 
						&& picturePanel.getMenuAction().getSelectedIndex() == -1) {
					picturePanel.getMenuAction().setSelectedIndex(0);
				}
			}
		} else if (index == 4) { /* 图案 */
			if (patternPanel != null) {
				patternPanel.added(contentPanel, 0, 0);
				if (!initShow && patternPanel.swatches.getSelected() == -1) {
					patternPanel.swatches.setSelected(0);
				}
			}
		}

		// Runs after the swap so the picture panel's timer runs only while the group's selection
		// is 3.
		setAnimation(true);
		contentPanel.updateUI();
	}
	
	/**
	 * Unlike the text-mode path, the gradient and picture pages are reloaded on each show, from
	 * the document attributes in Word format or merged from the selected objects.
	 */
	private void showPanelWithEffects(int index, boolean initShow) {
		ShapeStyleDialog ssd = (ShapeStyleDialog) dialog;
		ISolidObject[] solidObjects = ssd.getSelectedObjects();
		if (index == 1) { /* 纯色 */
			if (solidPanel != null) {
				solidPanel.added(contentPanel, 0, 0);
				if (!initShow) {
					// The same reset runs when the resolved real color is missing and, failing
					// that, when only the plain color is missing.
					if (solidPanel.fillModel.getRealColor() == null) {
						solidPanel.fillModel.setColor(null);
						solidPanel.fillModel.setEffectColor(null, solidPanel.fillModel.getScheme(), solidPanel.fillModel.getExtra());
						solidPanel.updateColor(true);
						solidPanel.fillModel.getRealColor();
					} else if (solidPanel.fillModel.getColor() == null) {
						solidPanel.fillModel.setColor(null);
						solidPanel.fillModel.setEffectColor(null, solidPanel.fillModel.getScheme(), solidPanel.fillModel.getExtra());
						solidPanel.updateColor(true);
						solidPanel.fillModel.getRealColor();
					}
				}
			}
		} else if (index == 2) { /* 渐变 */
			if (gradientPanel != null) {
				gradientPanel.restoreState(ssd.isWordFormat ? AttLibUtil.getAttributeSet(document, 268435479, mode, fillData, indices) : AttLibUtil.mergeSelectionAttributes(solidObjects));
				gradientPanel.setRotateState(ssd.isWordFormat ? CellAttributes3.getRotateWithShape(document, 268435479, mode) : AttLibUtil.getCommonFillType(solidObjects));
				gradientPanel.modified = true;
				gradientPanel.added(contentPanel, 0, 0);
			}
		} else if (index == 3) { /* 图片或纹理 */
			if (picturePanel != null) {
				// states is read by position: 0 fill type, 1 tile flag, 3 rotate state, 4 menu
				// index, 5 and 6 images, 7 and 8 tile parameters, 9 and 10 stretch parameters.
				Object[] states = ssd.isWordFormat ? AttLibUtil.gatherAttributes(document, solidObjects, fillData, indices) : AttLibUtil.summarizeAttributes(solidObjects);
				int fillType = (Integer) states[0];
				ImageObject2 image = (ImageObject2) states[6];
				if (image != null) {
					picturePanel.setImagePath(image.resolvePicturePath());
				}
				picturePanel.setRotateState((Integer) states[3]);

				// Gives 2 when states[1] is 2, else 0 when fillType is 3 and 1 otherwise; for
				// example states[1]=0 with fillType=3 yields 0.
				int tileState = ((Integer) states[1]).intValue() == 2 ? 2 :
					fillType == 3 ? 0 : 1;
				picturePanel.setTileState(tileState);
				picturePanel.setStretchParams((float[]) states[9], (int[]) states[10]);
				picturePanel.setTileParams((float[]) states[7], (int[]) states[8]);

				// In Word format the rotate position is also updated and the controls disabled,
				// whatever the tile state.
				if (tileState == 2 || ssd.isWordFormat) {
					picturePanel.updateRotatePosition();
					if (ssd.isWordFormat)
						picturePanel.disableControls();
				}

				int fillIndex = (Integer) states[4];
				// Menu index 800 is passed as -1, so no menu entry is selected.
				picturePanel.setSelectedMenuIndex(fillIndex == 800 ? -1 : fillIndex);
				ImageObject2 imageObject = (ImageObject2) states[5];
				if (imageObject != null) {
					picturePanel.setPresetName(imageObject
							.resolvePicturePath());
				}
				// Texture mode is on only for fill type 1; attaching the page and setting ready
				// come last, after all state is pushed in.
				picturePanel.setUseTexture(fillType == 1);
				picturePanel.added(contentPanel, 0, 0);
				picturePanel.ready = true;
			}
		} else if (index == 4) { /* 图案 */
			if (patternPanel != null) {
				patternPanel.added(contentPanel, 0, 0);
				if (!initShow && patternPanel.swatches.getSelected() == -1) {
					patternPanel.swatches.setSelected(0);
				}
			}
		}

		setAnimation(true);
		contentPanel.updateUI();
	}
	
	/**
	 * Only the solid (1) and picture (3) pages report a transparency; any other selection returns
	 * -1.
	 */
	public int getSelectedValue() {
		int selectIndex = buttonGroup.getSelectIndex();
		switch (selectIndex) {
		case 1:
			return solidPanel.getTransparency();
		case 3:
			return picturePanel.getTransparency();
		default:
			return -1;
		}
	}

	public int getFillType() {
		return buttonGroup.getSelectIndex();
	}

	/**
	 * Solid and picture pages answer through their isTransparencyEmpty; every other page counts as
	 * valid.
	 */
	public boolean isSelectionValid(){
		int selectIndex = buttonGroup.getSelectIndex();
		switch (selectIndex) {
			case 1:
				return solidPanel.isTransparencyEmpty();
			case 3:
				return picturePanel.isTransparencyEmpty();
			default:
				return true;
		}
	}
	
	/**
	 * The timer starts only when visible is true and the group's current selection is 3; the page
	 * index passed to showPanel plays no part.
	 */
	public void setAnimation(boolean visible) {
		if (!visible || !(buttonGroup.getSelectIndex() == 3)) {
			picturePanel.timer.stop();
		} else {
			picturePanel.timer.start();
		}
	}
	
	/**
	 * Each branch writes under the same key 268435479; branches 2 to 4 chain setter calls, each
	 * returning a new index fed into the next, and the last index goes to the fill model.
	 */
	public void applyFill(){
		int selectIndex = buttonGroup.getSelectIndex();
		if (selectIndex == 0) {
			// No fill is cleared only when the type changed since refresh; keeping no fill writes
			// nothing.
			if (initialIndex != selectIndex) {
				solidPanel.fillModel.clearFill();
			}
		} else if (selectIndex == 1) {
			// 纯色填充在此无需处理
		} else if (selectIndex == 2) { /* 渐变色 */
			int attribIndex = 268435479;
			int scheme = solidPanel.fillModel.getEffectLib();
			Object[] fillAttribs = gradientPanel.saveState();
			// Nothing is written when the saved gradient state has no color array in slot 4.
			if (fillAttribs[4] != null) {
				int tempIndex = CellAttributes3.setShadingIndex(document, attribIndex, scheme, (Integer) fillAttribs[0]);
				tempIndex = CellAttributes3.setPatternBits(document, attribIndex, tempIndex, (int[]) fillAttribs[1]);
				tempIndex = CellAttributes3.setBorderWidth(document, attribIndex, tempIndex, (Integer) fillAttribs[2]);
				tempIndex = CellAttributes3.setBorderOffset(document, attribIndex, tempIndex, (Integer) fillAttribs[3]);
				tempIndex = CellAttributes3.encodeStopsGradient(document, attribIndex, tempIndex, selectIndex,
						(Color[]) fillAttribs[4],
						(int[]) fillAttribs[7],
						(ColorScheme[]) fillAttribs[8],
						(int[]) fillAttribs[6],
						(float[]) fillAttribs[5],
						0, 0, 0, 0);
				// Extra pairs are queued in the document's pair buffer and flushTo merges them
				// into the index built so far; the rotate pair is added only for rotate states 0
				// and 1.
				ShortPairBuffer pairBuffer = document.getPairBuffer();
				pairBuffer.putPair(-231, 0);
				pairBuffer.putPair(-104, 0);
				int gradientType = gradientPanel.getRotateState();
				if (gradientType == 0 || gradientType == 1) {
					pairBuffer.putPair(-213, gradientType);
				}
				attribIndex = pairBuffer.flushTo(attribIndex, tempIndex);

				solidPanel.fillModel.applyFillIndex(attribIndex, null);
			}
		} else if (selectIndex == 3) { /* 纹理填充或图片填充 */
			int attribIndex = 268435479;
			boolean isUseTexture = picturePanel.isUseTexture();
 
			int resultIndex = -1;
			String filePath = null;
			// When the type changed since refresh and the tile state is unset (-1), it defaults to
			// 1 for texture and 0 for picture.
			boolean isDifferent = initialIndex != buttonGroup.getSelectIndex();
			filePath = isUseTexture ? picturePanel.getPresetName() : picturePanel.getImagePath();
			int tileState = picturePanel.getTileState();
			if (isDifferent && tileState == -1) {
				tileState = isUseTexture ? 1 : 0;
			}
			final int NOT_ADJUST = 0;
			final int EVEN_ADJUST = 1;
			int index = -1;

			// Tile state 0 stores a path: a preset index 0 to 23 is exported from resource 1170
			// plus that index to a timestamped png in the folder from AppPaths.getPath(6), preset
			// 800 uses the image path, others the preset name; a failed export or empty path uses
			// encodeLabelSimple.
			if (tileState == NOT_ADJUST) {
				String path = null;
				if (isUseTexture) {
					int buildInFillIndex = picturePanel.getPresetIndex();
					if (buildInFillIndex >= 0 && buildInFillIndex <= 23) {
						path = AppPaths.getPath(6) + File.separator + System.currentTimeMillis() + ".png";
						if (!PictureWriter.exportResource(1170 + buildInFillIndex, path)) {
							path = null;
						}
					} else if (buildInFillIndex == 800) {
						path = picturePanel.getImagePath();
					} else
						path = filePath;
				} else {
					path = picturePanel.getImagePath();
				}

				if (path == null || path.equals("")) {
					resultIndex = CellAttributes3.encodeLabelSimple(document, attribIndex, -1, -1, 0);
				} else
					resultIndex = CellAttributes3.encodeLabel(document, attribIndex, -1, path, -1, 0);
			} else if (tileState == EVEN_ADJUST || isUseTexture) {
				index = picturePanel.getPresetIndex();
				index = index >= 0 ? index : 800;
				String path = null;
				if (index < 0 || index > 23) {
					path = isUseTexture ? picturePanel.getPresetName() : picturePanel.getImagePath();
				}
				if (path == null || path.equals("")) {
					resultIndex = CellAttributes3.encodeTextSimple(document, attribIndex, -1, index, "", 0);
				} else
					resultIndex = CellAttributes3.encodeText(document, attribIndex, -1, index, "", path, 0);
			}
			int gradientType;
			ShortPairBuffer pairBuffer = document.getPairBuffer();
			pairBuffer.putPair(-104, 0);
			gradientType = picturePanel.getRotateState();
			if (gradientType == 0 || gradientType == 1) {
				pairBuffer.putPair(-213, gradientType);
			}
			resultIndex = pairBuffer.flushTo(attribIndex, resultIndex);
			// Read again from the panel rather than the defaulted tileState, so an unset -1 writes
			// no tile mode; 1 maps to mode 1 and 0 to mode 3.
			int alignState = picturePanel.getTileState();
			if (alignState == 0 || alignState == 1) {
				resultIndex = CellAttributes3.setTileMode(document, attribIndex, resultIndex, alignState == EVEN_ADJUST ? 1 : 3);
			}
			if (tileState == EVEN_ADJUST) {
				float[] values = picturePanel.getTileParams();
				// x == x is false only for NaN, so NaN entries in the parameter arrays are skipped
				// and write nothing.
				if (values[0] == values[0]) {
					resultIndex = CellAttributes3.setOffsetY(document, attribIndex, resultIndex, values[0]);
				}
				if (values[1] == values[1]) {
					resultIndex = CellAttributes3.setSkew(document, attribIndex, resultIndex, values[1]);
				}
				if (values[2] == values[2]) {
					resultIndex = CellAttributes3.setTileWidth(document, attribIndex, resultIndex, values[2]);
				}
				if (values[3] == values[3]) {
					resultIndex = CellAttributes3.setTileHeight(document, attribIndex, resultIndex, values[3]);
				}
				if (values[4] == values[4]) {
					resultIndex = CellAttributes3.setLeftInset(document, attribIndex, resultIndex, (int) values[4]);
				}
				if (values[5] == values[5]) {
					resultIndex = CellAttributes3.setRightInset(document, attribIndex, resultIndex, (int) values[5]);
				}
			} else if (tileState == NOT_ADJUST) {
				float[] values = picturePanel.getStretchParams();
				if (values[0] == values[0]) {
					resultIndex = CellAttributes3.setOpacity(document, attribIndex, resultIndex, values[0]);
				}
				if (values[1] == values[1]) {
					resultIndex = CellAttributes3.setScaleX(document, attribIndex, resultIndex, values[1]);
				}
				if (values[2] == values[2]) {
					resultIndex = CellAttributes3.setScaleY(document, attribIndex, resultIndex, values[2]);
				}
				if (values[3] == values[3]) {
					resultIndex = CellAttributes3.setOffsetX(document, attribIndex, resultIndex, values[3]);
				}
			}
			// Any non-null path taken from the panel sets the text flag to 1.
			if (filePath != null) {
				resultIndex = CellAttributes3.setTextFlag(document, attribIndex, resultIndex, 1);
			}
			solidPanel.fillModel.applyFillIndex(resultIndex, null);
		} else if (selectIndex == 4) { /* 图案 */
			// save returns the pattern's index; only a positive result is written, with three
			// fixed pairs merged through the pair buffer.
			int result = patternPanel.save();
			if (result > 0) {
				int attribIndex = 268435479;
				int texture;
				ShortPairBuffer pairBuffer = document.getPairBuffer();
				pairBuffer.putPair(-231, 2);
				pairBuffer.putPair(-104, 0);
				pairBuffer.putPair(-213, 0);
				texture = pairBuffer.flushTo(attribIndex, result);
				solidPanel.fillModel.applyFillIndex(texture, null);
			}
		} else if (selectIndex == 5) { /* 幻灯片背景填充 */
			solidPanel.fillModel.useSlideBackground();
		}
	}
	
	/**
	 * Other methods use these fields without null checks, so none of them should be called after
	 * dispose.
	 */
	protected void dispose() {
		noFillButton = null;
		solidButton = null;
		gradientButton = null;
		pictureButton = null;
		patternButton = null;
		slideButton = null;
		if (buttonGroup != null) {
			buttonGroup.removeEButtonGroupListener(this);
			buttonGroup = null;
		}
		dialog = null;
		context = null;
		contentPanel = null;

		if (solidPanel != null) {
			solidPanel.release();
			solidPanel = null;
		}

		if (gradientPanel != null) {
			gradientPanel.release();
			gradientPanel = null;
		}

		if (picturePanel != null) {
			picturePanel.release();
			picturePanel = null;
		}
	}

	public void setSolidObjects(ISolidObject[] obj) {
		solidObjects = obj;
	}

	/**
	 * A changed fill type counts first; otherwise any page that reports a change marks the whole
	 * panel modified.
	 */
	protected boolean isModified() {
		if (buttonGroup != null && initialIndex != buttonGroup.getSelectIndex())
			return true;
		if (solidPanel.isModified()) {
			return true;
		}
		if (gradientPanel.isModified()) {
			return true;
		}
		if (picturePanel.isModified()) {
			return true;
		}
		if (patternPanel.isModified()) {
			return true;
		}
		return false;
	}

	/**
	 * getSpacing carries the fill type; -2 becomes 1 in an active slide view when getRevision is
	 * not -1, else -1. The page is shown before every sub-panel receives the attributes.
	 */
	protected void readFill(StyleAttributes attributes) {
		int fillType = attributes.getSpacing();
		if (fillType == -2) {
			boolean slide = ShapeUtil.isSlideViewActive();
			fillType = slide && attributes.getRevision() != -1 ? 1
					: -1;
		}
		buttonGroup.setSelectIndex(fillType);
		showPanel(fillType, true);

		solidPanel.applyState(attributes);
		gradientPanel.loadFromParams(attributes);
		picturePanel.applyState(attributes);
		patternPanel.applyState(attributes);
	}
	
	/**
	 * Mirrors readFill: the selection is stored through setSpacing and only the selected page
	 * saves its state, so types 0 and 5 store just the index.
	 */
	protected void writeFill(StyleAttributes attributes) {
		int fillType = buttonGroup.getSelectIndex();
		attributes.setSpacing(fillType);
		if (fillType == 1) {
			solidPanel.storeState(attributes);
		} else if (fillType == 2) {
			gradientPanel.saveToParams(attributes);
		} else if (fillType == 3) {
			picturePanel.saveState(attributes);
		} else if (fillType == 4) {
			patternPanel.storeState(attributes);
		}
	}
}
