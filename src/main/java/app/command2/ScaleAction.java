/*
 * Compound undoable edit that resizes slide pages between two width/height pairs, each with its
 * keep-ratio flag. undo applies the new triple and redo applies the old one, both through
 * applyScale. tempMap is set as the sheet properties during the call and reset to null afterwards,
 * even when the base call refuses. applyScale derives scale factors against the sheet's base size
 * and rescales content, panels and background. It also refreshes placeholders, handles a change of
 * the ratio-lock flag, and relays out the editor unless layout is suspended.
 */
package app.command2;

import app.present.model.ContentScaler;
import app.imagecache.DocumentModel;
import app.slide.layout.ShapeCollection;
import app.present.model.slide.SlideCanvas;
import app.slide.view.PageFitter;
import app.slide.view.RibbonController;
import app.slide.view.SlideEditorPanel;
import sheet.edit.CompoundEdit;
import game.commonkit.DlgUtility;
import emo.system.AppContext2;
import java.util.HashMap;

/**
 * 幻灯片页面尺寸缩放编辑
 */
public final class ScaleAction extends CompoundEdit {

	private DocumentModel sheet;
	private int newWidth;
	private int newHeight;

	/**
	 * 新比例是否等比缩放（高宽比例是否相同）
	 */
	private boolean newKeepRatio;

	private int  oldWidth;
	private int oldHeight;

	/**
	 * 旧比例是否等比缩放（高宽比例是否相同）
	 */
	private boolean oldKeepRatio;

	private HashMap tempMap;

	/**
	 * This must be set before die is called: die calls tempMap.clear(), which throws
	 * NullPointerException if no map was ever set.
	 */
	public void setTempMap(HashMap tempMap) {
		this.tempMap = tempMap;
	}

	/**
	 * 构造该类对象
	 * @param sheet 幻灯片数据对象
	 * @param newWidth 新比例宽度
	 * @param newHeight 新比例高度
	 * @param newKeepRatio 新比例是否等比缩放（高宽比例是否相同）
	 * @param oldWidth 旧比例宽度
	 * @param oldHeight 旧比例高度
	 * @param oldKeepRatio 旧比例是否等比缩放（高宽比例是否相同）
	 */
	public ScaleAction(DocumentModel sheet, int newWidth, int newHeight, boolean newKeepRatio, int oldWidth, int oldHeight, boolean oldKeepRatio) {
		this.sheet = sheet;
		this.newWidth = newWidth;
		this.newHeight = newHeight;
		this.newKeepRatio = newKeepRatio;
		this.oldWidth = oldWidth;
		this.oldHeight = oldHeight;
		this.oldKeepRatio = oldKeepRatio;
	}

	@Override
	public boolean undo() {
		sheet.setProperties(tempMap);
		if (!super.undo()) {
			sheet.setProperties(null);
			return false;
		}
		// undo applies the new* values and redo applies the old* values, and each direction
		// refreshes the zoom state afterwards.
		applyScale(newWidth, newHeight, newKeepRatio);
		RibbonController.updateZoomState(sheet);
		sheet.setProperties(null);
		return true;
	}

	@Override
	public boolean redo() {
		sheet.setProperties(tempMap);
		if (!super.redo()) {
			sheet.setProperties(null);
			return false;
		}
		applyScale(oldWidth, oldHeight, oldKeepRatio);
		RibbonController.updateZoomState(sheet);
		sheet.setProperties(null);
		return true;
	}

	public void applyScale(int width, int height, boolean newKeepRatio) {
		// Scale factors are taken relative to the current base size. For example, width 1000 on a
		// base of 800 gives xScale 1.25, and if both factors are 1 the content steps are skipped.
		float xScale = (float)width / sheet.getBaseWidth();
		float yScale = (float)height / sheet.getBaseHeight();
		// This is true only when the requested ratio flag differs from the sheet's current one;
		// for example, true against false gives true.
		boolean scaleChanged = newKeepRatio ^ sheet.isRatioLocked();
		SlideEditorPanel slidePage = sheet.getSlideEditorPanel();

		// applyScale sets tempMap itself and never clears it, so a caller outside undo and redo
		// leaves it installed.
		sheet.setProperties(tempMap);
		if (xScale != 1.0f || yScale != 1.0f) {
			ContentScaler.scaleContent(sheet, xScale, yScale);
			sheet.setDocumentSize(width, height);
			// width / 1000 is integer division, so any width below 1000 gives 0 and 2500 gives 2,
			// which is then multiplied by POINT_TO_PIXEL and 0.25.
			float pixelsPerEm = width / 1000 * DlgUtility.POINT_TO_PIXEL * 0.25f;
			// bOne is the height-to-width ratio; for example, 750 / 1000 gives 0.75.
			float bOne = (float)height / (float)width;
			if (slidePage.getNormalPanel() != null) {
				//设置Slide大小，和预览画布大小
				slidePage.getNormalPanel().getView().getContext().getPageFitter().scale(xScale, yScale);
				slidePage.getNormalPanel().getScrollPanel().setSpacing(pixelsPerEm, bOne);
			}
			if (sheet.getViewMode() == 5) {
				slidePage.getOutlineView().getPanel().getPageFitter().scale(xScale, yScale);
				slidePage.getOutlinePanel().getSlideArea().setSpacing(pixelsPerEm, bOne);
			}
			SlideCanvas background = sheet.getBackgroundCanvas();
			// When the ratio flag is also changing, the background is scaled in the later branch
			// instead, so it is scaled only once.
			if (background != null && !scaleChanged) {
				background.setCanvasScale(xScale, yScale);
			}
			if (slidePage.getCurrentMode() == 4) {
				slidePage.getTextPanel().setVisible(false);
				slidePage.getTextPanel().refresh();
			}
		}
		int slideNums = sheet.getSlideCount();
		ShapeCollection shapes;
		// widen is 4/3 and narrow is 3/4, which are reciprocals. Scaling by one pair and later by
		// the swapped pair returns the fitter to its size.
		float widen = 1.3333333333333333F;
		float narrow = 0.75f;
		if (scaleChanged) {
			// The lock flag is stored and the view refreshed before the background and the special
			// panel are rescaled.
			sheet.setRatioLocked(newKeepRatio);
			sheet.refreshView();
			SlideCanvas bg = sheet.getBackgroundCanvas();
			if (bg != null) {
				if (newKeepRatio) {
					bg.setCanvasScale(xScale, yScale);					
				} else {
					bg.setCanvasScale(xScale, yScale);
				}
			}
			PageFitter fitter;

			int i;
			if (newKeepRatio) {
				if (slidePage.getSpecialPanel() != null) {
					fitter = slidePage.getSpecialPanel().getCanvas().getPageFitter();
					if (fitter.isVertical()) {
						fitter.scale(narrow, widen);
					} else {
						fitter.scale(widen, narrow);
					}
				}
				// Placeholders are refreshed on every slide index, and null collections are
				// skipped.
				for (i=0; i<slideNums; i++) {
					shapes = sheet.getObjectAtIndex(i);
					if (shapes != null) {
						shapes.refreshPlaceholders(xScale, yScale);
					}
				}
			} else {

				if (slidePage.getSpecialPanel() != null) {
					fitter = slidePage.getSpecialPanel().getCanvas().getPageFitter();
					if (fitter.isVertical()) {
						fitter.scale(widen, narrow);
					} else {
						fitter.scale(narrow, widen);
					}
				}
				for (i=0; i<slideNums; i++) {
					shapes = sheet.getObjectAtIndex(i);
					if (shapes != null) {
						shapes.refreshPlaceholders(xScale, yScale);
					}
				}
			}
		} else if (xScale != 1.0f || yScale != 1.0f) {
			for (int i=0; i<slideNums; i++) {
				shapes = sheet.getObjectAtIndex(i);
				if (shapes != null) {
					shapes.refreshPlaceholders(xScale, yScale);
				}
			}
		}

		// In mode 9 the special panel's canvas is repainted, and getSpecialPanel must be non-null
		// in that mode.
		if (slidePage.getCurrentMode() == 9) {
			slidePage.getSpecialPanel().getCanvas().repaint();
		}
		// The relayout is skipped while AppContext2.layoutSuspended is set.
		if(!AppContext2.layoutSuspended){
			slidePage.relayoutNow();
		}
	}

	@Override
	public void die() {
		super.die();
		tempMap.clear();
		tempMap = null;
		sheet = null;
	}
}
