/*
 * Static operations that edit picture shapes: step or set brightness, contrast, gamma, opacity and
 * color temperature, set a transparent color, reset format and size, swap the image file, crop and
 * scale, switch display mode, and compress every picture in a sheet set or document. Most
 * operations change the PictureObject reached through an object's getDataByPointer and record old
 * and new values as PropertyEdit entries in a CompoundEdit, so one undo restores them. The
 * IShapeMediator methods end that edit, pass it to fireUndoableEditUpdate, fire a selection state
 * change and call synchronizeState. The AppContext2 helpers and cropPicture instead return the
 * ended edit, or null, for the caller to register. Two static flags, resizePicInClip and
 * movePicInClip, hold crop-preview state shared by all callers.
 */
package app.shape.edit;

import app.chart.mouse.ChartCanvas;
import app.chart.mouse.ChartMediator;
import app.format2.PictureObject;
import app.chart.interaction.ChartShapeMouseHandler;
import app.macro.support.ribbon.ViewUpdater;
import app.clipboard.SelectionEvent;
import app.shape.GroupShape2;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeAttributes;
import sheet.edit.CompoundEdit;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageOptions;
import emo.commonkit.image.ImageUtils;
import emo.commonkit.image.PropertyEdit;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.awt.Frame;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * 图片格式：亮度、对比度、重设、裁剪、更改和压缩图片
 */
public class PictureFormat {

	/**
	 * 裁剪后图片是否随裁剪值大小而改变
	 */
	protected static boolean resizePicInClip = false;
	
	/**
	 * 当移动预览图片时如果存在已经切除用的图片则需要移动该图片
	 */
	public static boolean movePicInClip=false;

	/**
	 * 按增量调整图片亮度，结果限制在 -1 到 1 之间
	 */
	public final static void adjustBrightness(IShapeMediator shapeUI,
			int brightnessDelta) {
		// Passing null makes the full overload act on the current selection.
		adjustBrightness(shapeUI,brightnessDelta, null);
	}

	/**
	 * Adds brightnessDelta/100 to each picture's brightness and clamps the result to -1..1. For
	 * example, a stored 0.9 with delta 30 gives 1.2, which is clamped to 1.0. Non-picture objects
	 * and pictures without a PictureObject are skipped. When filterObjects returns null, nothing
	 * is fired and the compound edit is never ended.
	 */
	public final static void adjustBrightness(IShapeMediator shapeUI,
			int brightnessDelta,ISolidObject objects[]) {
		if(objects == null){
			// With no explicit objects, the selection goes through normalizeSelection, so the undo
			// edit and the loop start from the same array.
			objects = ShapeObjectUtils.normalizeSelection(shapeUI.getSelectedObjects());
		}

		// The compound edit is opened before any change so every PropertyEdit added in the loop
		// joins one undo step.
		CompoundEdit ce = new BarcodeEditCommand(shapeUI, objects,
				objects);
		ISolidObject objs[] = ShapeObjectUtils.filterObjects(objects);
		if (objs != null) {
			float iMin = 0f;
			float iMax = 1f;
			float iValue = 0f;
			float oldValue;
			PictureObject po;
			for (int i = 0, length = objs.length; i < length; i++) {
				if (!AttLibUtil.isPicture(objs[i])) {
					continue;
				}
				po = (PictureObject) objs[i].getDataByPointer();
				if (po == null) {
					continue;
				}
				// Brightness may go negative, so the lower bound becomes -1 here; the initial 0 is
				// never used for clamping.
				iMin = -1;
				oldValue = po.getBrightness();
				// The integer delta is read as hundredths: delta 30 adds 0.3.
				iValue = oldValue + brightnessDelta/100f;
				// 补充亮度检查
				iValue = iValue > iMax ? iMax : iValue;
				iValue = iValue < iMin ? iMin : iValue;
				po.setBrightness(iValue);
				// Both the pre-change value and the clamped value are logged so undo can put
				// oldValue back.
				ce.addEdit(new PropertyEdit(objs[i],  -436, oldValue, iValue));
			}
			// Listeners are notified before the edit is closed and posted to the undo stack.
			shapeUI.getModel().fireStateChangeEvent(
					SelectionEvent.obtainMultiFlagged(shapeUI.getView(), objs, false));
			ce.end();

			shapeUI.fireUndoableEditUpdate(ce, "设置图片格式");

			/**
			 * 刷新功能区
			 */
			ViewUpdater.updateBrightnessDelta(shapeUI.getMainControl(), brightnessDelta);
			// State is synchronized only after the ribbon has received the delta.
			shapeUI.synchronizeState(objs);
		}
	}

	/**
	 * 调节图片对比度
	 */
	public final static void adjustContrast(IShapeMediator shapeUI, int contrastDelta) {
		// A null array makes the overload use the current selection.
		adjustContrast(shapeUI, contrastDelta,null);
	}

	/**
	 * 调节图片对比度，结果限制在 0 到 2 之间
	 */
	public final static void adjustContrast(IShapeMediator shapeUI, int contrastDelta,ISolidObject objects[]) {
		if(objects == null){
			objects = ShapeObjectUtils.normalizeSelection(shapeUI.getSelectedObjects());
		}

		CompoundEdit ce = new BarcodeEditCommand(shapeUI, objects,
				objects);
		ISolidObject objs[] = ShapeObjectUtils.filterObjects(objects);
		if (objs != null) {
			float iMin = 0f;
			float iMax = 2f;
			float iValue = 1f;
			float oldValue;
			PictureObject po;
			for (int i = 0, length = objs.length; i < length; i++) {
				if (!AttLibUtil.isPicture(objs[i])) {
					continue;
				}
				po = (PictureObject) objs[i].getDataByPointer();
				if (po == null) {
					continue;
				}
				oldValue = po.getContrast();
				// The delta is in hundredths, as for brightness.
				iValue = oldValue + contrastDelta/100f;
				// 补充对比度检查
				iValue = iValue > iMax ? iMax : iValue;
				iValue = iValue < iMin ? iMin : iValue;
				po.setContrast(iValue);

				ce.addEdit(new PropertyEdit(objs[i], -437, oldValue, iValue));
			}
			shapeUI.getModel().fireStateChangeEvent(
					SelectionEvent.obtainMultiFlagged(shapeUI.getView(), objs, false));
			ce.end();

			shapeUI.fireUndoableEditUpdate(ce, "设置图片格式");

			/**
			 * 刷新功能区
			 */
			ViewUpdater.updateContrastDelta(shapeUI.getMainControl(), contrastDelta);
			shapeUI.synchronizeState(objs);
		}
	}

	/**
	 * Delegates with null so the current selection is reset.
	 */
	public final static void resetPictureFormat(IShapeMediator shapeUI,
			int type) {
		resetPictureFormat(shapeUI,type,null);
	}
	/**
	 * 重设图片格式
	 */
	public final static void resetPictureFormat(IShapeMediator shapeUI,
			int type,ISolidObject objects[]) {
		if(objects == null){
			objects = ShapeObjectUtils.normalizeSelection(shapeUI.getSelectedObjects());
		}

		CompoundEdit ce = new BarcodeEditCommand(shapeUI, objects,
				objects);

		/**
		 * 记录更改
		 */

		ce
				.addEdit(setPictureMode(shapeUI.getMainControl(),
						null,
						ShapeObjectUtils.filterObjects(objects),
						type));

		// The event carries the unfiltered objects even though only the filtered ones were
		// changed.
		shapeUI.getModel().fireStateChangeEvent(
				SelectionEvent.obtainMultiFlagged(shapeUI.getView(), objects, false));
		ce.end();

		shapeUI.fireUndoableEditUpdate(ce, "设置图片格式");

		shapeUI.synchronizeState(objects);
	}

	/**
	 * 获取图片在切除后大小随裁剪值大小而改变的标识
	 * 
	 * @return resizePicInClip
	 */
	public final static boolean getResizePicInClip() {
		return resizePicInClip;
	}

	/**
	 * 设置图片在切除后是否随裁剪值大小而改变
	 */
	public final static void setResizePicInClipState(
			IShapeMediator shapeUI, boolean state) {
		// Enabling resize-with-crop turns off the view's picture clip mode and fires action 101
		// for the selection. Disabling only clears the flag.
		if (state) {
			shapeUI.getView().setPictureClip(false);
			shapeUI.getModel().fireStateChangeEvent(
					SelectionEvent.createForAction(shapeUI.getView(),
							shapeUI.getSelectedObjects(),
							101));
		}
		// The flag is static, so every caller of getResizePicInClip sees the change.
		resizePicInClip = state;
	}

	/**
	 * 重设图片
	 */
	public final static void resetPicture(IShapeMediator shapeUI) {
		// Resets the current selection without restoring the original size.
		resetPicture(shapeUI, null, false);
	}

	/**
	 * 重设图片
	 */
	public final static void resetPicture(IShapeMediator shapeUI,ISolidObject so[]) {
		resetPicture(shapeUI, so, false);
	}

	/**
	 * 重新设置图片
	 * @param shapeUI
	 * @param objects
	 * @param resetAll  恢复图片原始状态，包括图片相关属性重新设置
	 */
	public final static void resetPicture(IShapeMediator shapeUI,
			ISolidObject[] objects, boolean resetAll) {


		// unchanged defaults to false, so format properties are cleared as well.
		resetPicture(shapeUI,objects,resetAll,false);

	}


	/**
	 * 重新设置图片
	 * @param unchanged  为 true 时保留图片的颜色等格式属性
	 */
	public final static void resetPicture(IShapeMediator shapeUI,
										  ISolidObject[] objects, boolean resetAll,boolean unchanged) {
		if(objects == null){
			// A null array means the normalized current selection.
			objects = ShapeObjectUtils.normalizeSelection(shapeUI.getSelectedObjects());
		}

		ISolidObject objs[] = ShapeObjectUtils.filterObjects(objects);
		ConnectorStateAction csa = null;
		ShapeSnapshot ss = null;
		CompoundEdit ce = null;
		if (objs != null) {

			// Connector state is captured before any geometry changes, so undo can put attached
			// connectors back.
			csa = ShapeUtils.saveConnectorState(objs);

			ce = new BarcodeEditCommand(shapeUI, objs,
					objs, true);
			ce.addEdit(csa);
			// The snapshot is built before the loop mutates the shapes.
			ss = new ShapeSnapshot(shapeUI, objs,
					10, false, false, true);
			PictureObject po;
			// Property edits gather in a separate compound edit that is ended and added to ce
			// after the loop.
			CompoundEdit undoablePropertyChanges = new CompoundEdit();
			// Chart bounds are read once and reused for every object in the loop.
			Rectangle2D.Float chartBounds = ChartShapeMouseHandler
					.getChartBounds(shapeUI.getView());
			for (int i = 0, length = objs.length; i < length; i++) {
				if (AttLibUtil.isPicture(objs[i])) {
					po = (PictureObject) objs[i].getDataByPointer();
					if (po == null) {
						continue;
					}

					// 恢复图片,图形原始形状
					restorePictureBounds(objs[i],
							shapeUI.getView(), resetAll);

					// Bounds are restored before properties are reset because restorePictureBounds
					// reads the left and top crop percentages, and resetPictureProperties zeroes
					// them when resetAll is set.
					resetPictureProperties(
							undoablePropertyChanges,
							po, objs[i],
							resetAll, unchanged,
							shapeUI.getView());
					// A containing group must recompute its bounds after a child's size changes.
					GroupShape2 parentObject = Dispatch.getParentGroup(objs[i]);
					if (parentObject != null) {
						parentObject.setRecalcBounds(true);
					}
					// 重设图片:清除图片的旋转角度
					if (resetAll) {
						// Rotation is cleared only on a full reset.
						objs[i].setRotateAngle(0);
					}
					// 删除预设格式属性参数
					if(!unchanged){
						// The fill and line attribute handles are replaced by whatever the
						// setAntialias calls return.
						objs[i].setFillAttLib(objs[i].getFillInfo().setAntialias(
								objs[i].getShareAttLib(),
								objs[i].getFillAttRow(),
								objs[i].getFillAttLib(), false));
						objs[i].setLineOtherLib(objs[i].getLineInfo().setAntialias(
								objs[i].getShareAttLib(),
								objs[i].getFillAttRow(),
								objs[i].getLineOtherLib(), false));
						objs[i].setShadowAttLib(
								ListFormatUtil.resetShadow(
										objs[i].getShareAttLib(),
										objs[i].getShadowAttRow(),
										objs[i].getShadowAttLib(),0));
						objs[i].setReflectAttLib(
								ShapeAttributes.resetReflection(
										objs[i].getShareAttLib(),
										objs[i].getReflectAttRow(),
										objs[i].getReflectAttLib(), 0));
						objs[i].setShineAttLib(
								ShapeAttributes.resetShine(
										objs[i].getShareAttLib(),
										objs[i].getShineAttRow(),
										objs[i].getShineAttLib(),0));
						objs[i].setShineAttLib(
								ShapeAttributes.resetSoftEdge(
										objs[i].getShareAttLib(),
										objs[i].getShineAttRow(),
										objs[i].getShineAttLib(),0));
						// changeType(1) runs only when format attributes are being cleared.
						objs[i].changeType(1);
					}

					// 裁剪状态下同步预览图片的位置和大小
					if (ShapeUtils.isClipPicture(
							shapeUI.getView(), objs[i])) {
						// po is read again so the preview uses the object's data after the reset.
						po = (PictureObject) objs[i]
								.getDataByPointer();
						// In crop mode, the preview picture is moved to the reset picture's
						// bounds.
						shapeUI.getPicObj()
								.setBounds(
										po.getBoundsX(objs[i]),
										po.getBoundsY(objs[i]),
										po.getBoundsWidth(objs[i]),
										po.getBoundsHeight(objs[i]));
					}
				}

				// This clamp applies to every non-null object, not only pictures, when the app
				// type is 0.
				if (objs[i] != null && shapeUI.getAppType() == 0) {
					Dispatch.limitToBounds(chartBounds,
							objs[i]);
				}

			}
			// The crop preview object is kept inside the same chart bounds.
			ISolidObject o = shapeUI.getPicObj();
			if (o != null && shapeUI.getAppType() == 0) {
				Dispatch.limitToBounds(chartBounds, o);
			}

			// For chart mediators with exactly one selected object, that object is clamped to the
			// viewport rectangle.
			if(shapeUI instanceof ChartMediator){

				Rectangle2D.Float bounds =null;
				ISolidObject chart = null;

				ISolidObject[] slectedObjs=	shapeUI.getSelectedObjects();
				if(slectedObjs !=null && slectedObjs.length ==1 && slectedObjs[0]!=null) {

					chart = slectedObjs[0];
					bounds = new Rectangle2D.Float((float) shapeUI.getViewPortSize().getX(),
							(float) shapeUI.getViewPortSize().getY(),
							(float) shapeUI.getViewPortSize().getWidth(),
							(float) shapeUI.getViewPortSize().getHeight());

					Dispatch.limitToBounds(bounds, chart);
				}
			}


			// Property edits are ended before they are nested in ce.
			undoablePropertyChanges.end();

			// Objects are updated once, after all of them have been reset.
			AttLibUtil.updateObjects(objs);


			// Order inside ce is connector state, property edits, then the snapshot.
			ce.addEdit(undoablePropertyChanges);
			ce.addEdit(ss);
			ce.end();

			shapeUI.fireUndoableEditUpdate(ce, "设置图片格式");

			shapeUI.synchronizeState(objs);
			// Only the first object decides whether the mediator's crop-preview flags are cleared.
			if(ShapeUtils.isClipPicture(shapeUI.getView(), objs[0])){
				shapeUI.setResizePicInClipState(false);
				shapeUI.setMovePicInClipState(false);
			}

			// This event uses flag true, unlike the false passed by the other methods here.
			shapeUI
					.getModel()
					.fireStateChangeEvent(
							SelectionEvent.obtainMultiFlagged(
									shapeUI.getView(),
									objs, true));
			// The ribbon is refreshed last, after state and events are in place.
			ViewUpdater.updateAfterReset(shapeUI
					.getMainControl());
		}
	}

	/**
	 * 记录图片属性的撤销信息并恢复默认值；resetAll 时同时清除裁剪、翻转并恢复原始大小
	 */
	private final static void resetPictureProperties(
			CompoundEdit undoablePropertyChanges, PictureObject po1,
			ISolidObject obj, boolean resetAll, boolean unchanged,
			ShapeView view) {
		// Objects that refuse formatting are left untouched.
		if((obj==null) || (obj!=null && obj.isCanFormat())){
			if (resetAll) {
				// The four crop percentages are logged with target 0 before the resetAll block
				// below sets them.
				undoablePropertyChanges.addEdit(new PropertyEdit(obj,
						16185, po1.getShadowSizeX(),
						0f));
				undoablePropertyChanges.addEdit(new PropertyEdit(obj,
						16186, po1.getShadowSizeY(),
						0f));
				undoablePropertyChanges.addEdit(new PropertyEdit(obj,
						16183, po1.getShadowOffsetX(),
						0f));
				undoablePropertyChanges.addEdit(new PropertyEdit(obj,
						16184, po1.getShadowOffsetY(),
						0f));
			}
			if (!unchanged) {
				// The defaults recorded here are: no shadow color, effect type 0, contrast 1,
				// brightness 0, opacity 0, gamma 1, color temperature 6500, and border width and
				// color -1.
				undoablePropertyChanges.addEdit(new PropertyEdit(obj,
						16187, po1.getShadowColor(), null));
				undoablePropertyChanges.addEdit(new PropertyEdit(obj,
						-438, po1.getEffectType(), 0.0f));
				undoablePropertyChanges.addEdit(new PropertyEdit(obj,
						-437, po1.getContrast(), 1.0f));
				undoablePropertyChanges.addEdit(new PropertyEdit(obj,
						-436, po1.getBrightness(), 0.0f));
				undoablePropertyChanges.addEdit(new PropertyEdit(obj,
						-599, po1.getOpacity(), 0.0f));
				undoablePropertyChanges.addEdit(new PropertyEdit(obj,
						-600, po1.getGamma(), 1.0f));
				undoablePropertyChanges.addEdit(new PropertyEdit(obj,
						-605, po1.getColorTemperature(), 6500f));
				undoablePropertyChanges.addEdit(new PropertyEdit(obj,
						-608, po1.getBorderColor(), -1.0f));
				undoablePropertyChanges.addEdit(new PropertyEdit(obj,
						-607, po1.getBorderWidth(), -1.0f));


				// The values are set after all edits are logged, so each edit holds the prior
				// value.
				po1.setShadowColor(null);
				po1.setEffectType(0);
				po1.setContrast(1.0f);
				po1.setBrightness(0.0f);
				po1.setOpacity(0.0f);
				po1.setGamma(1.0f);
				po1.setColorTemperature(6500);
				po1.setBorderWidth(-1);
				po1.setBorderColor(-1);
			}
			// 重设原始大小
			if (resetAll) {
				// Flips are cleared only on a full reset.
				obj.setHorizontalFlip(false);
				obj.setVerticalFlip(false);
				po1.setShadowOffsetX(0f); // 上下左右裁剪比
				po1.setShadowOffsetY(0f);
				po1.setShadowSizeX(0f);
				po1.setShadowSizeY(0f);
				// The size goes back to the picture's normal width and height.
				float nominalWidth = po1.getNormalWidth();
				float nominalHeight = po1.getNormalHeight();
				if (view instanceof ChartCanvas) {
					// On a chart canvas, each side is capped by the canvas bounds on its own. A
					// normal width of 800 on a 600-wide canvas becomes 600, so the aspect ratio
					// can change.
					Object getChartCanvasBounds = view.getMediator().call(8, null);
					float chartWidth = ((Rectangle2D.Float)getChartCanvasBounds).width;
					float chartHeight = ((Rectangle2D.Float)getChartCanvasBounds).height;
					nominalWidth = nominalWidth > chartWidth ? chartWidth
							: nominalWidth;
					nominalHeight = nominalHeight > chartHeight ? chartHeight
							: nominalHeight;
				}
				obj.setSize(nominalWidth, nominalHeight);
			}
		}
	}



	/**
	 * 更改图片，iconName 为空时弹出选择图片对话框
	 */
	public static void changePicture(IShapeMediator shapeUI,
			Frame frame, ISolidObject obj, String iconName) {
		// With no name given, the first chosen file is used. If the dialog returns nothing,
		// iconName stays null and is still passed to loadParams.
		if (iconName == null) {
			String strs[] = ImageUtils.chooseImages(
					shapeUI.getMainControl(), frame,
					"更改图片",
					false);
			if (strs != null && strs.length > 0) {
				iconName = strs[0];
			}
		}
		// Everything below runs only when image parameters load.
		ImageOptions io = CachedImageLoader
				.getService().loadParams(
						iconName);
		if (io != null) {
			ShapeView sUI = shapeUI.getView();
			// Crop mode is left before the image is swapped.
			if (sUI.isPictureClip()) {
				sUI.setPictureClip(false);
				sUI.setIsPCChange(false);
			}
			CompoundEdit ce = new BarcodeEditCommand(shapeUI,
					new ISolidObject[]{obj}, new ISolidObject[]{obj});
			PictureObject po = (PictureObject) obj.getDataByPointer();

			// Every old value is logged before any is changed; the setters follow after resizing.
			ce.addEdit(new PropertyEdit(obj, -300,
					po.getImagePath(), iconName));
			ce.addEdit(new PropertyEdit(obj,
					16185,
					po.getShadowSizeX(), 0.0f));
			ce.addEdit(new PropertyEdit(obj,
					16186,
					po.getShadowSizeY(), 0.0f));
			ce.addEdit(new PropertyEdit(obj,
					16183,
					po.getShadowOffsetX(), 0.0f));
			ce.addEdit(new PropertyEdit(obj,
					16184,
					po.getShadowOffsetY(), 0.0f));
			ce.addEdit(new PropertyEdit(obj,
					16187, po.getShadowColor(),
					null));
			ce.addEdit(new PropertyEdit(obj,
					-437, po.getContrast(), 1f));
			ce.addEdit(new PropertyEdit(obj,
					-436, po.getBrightness(), 0f));
			ce.addEdit(new PropertyEdit(obj,
					-438, po.getEffectType(), 0f));
			ce.addEdit(new PropertyEdit(obj, -607, po.getBorderWidth(), -1.0f));
			ce.addEdit(new PropertyEdit(obj,
					-605, po.getColorTemperature(), 6500.0f));
			ce.addEdit(new PropertyEdit(obj,
					-600, po.getGamma(), 1f));
			ce.addEdit(new PropertyEdit(obj, -599, po.getOpacity(), 0f));
			ce.addEdit(new ShapeSnapshot(shapeUI,
					new ISolidObject[]{obj}, 2));
			ce.addEdit(new ObjectBoundsAction(shapeUI,
					new ISolidObject[]{obj}));

			// DPI converts pixel size to physical size for the aspect ratio; when either DPI is
			// zero, raw pixels are used. For example, 800x600 at 96 by 96 dpi gives a ratio of
			// 1.333.
			float nWidth = io.getWidth();
			float nHeight = io.getHeight();
			float dpiX = io.getDpiX();
			float dpiY = io.getDpiY();
			float width = obj.getWidth();
			float height = obj.getHeight();
			float ratio;
			if (dpiX == 0 || dpiY == 0) {
				ratio = nWidth / nHeight;
			} else {
				ratio = (nWidth / dpiX) / (nHeight / dpiY);
			}
			float oldX = obj.getX();
			float oldY = obj.getY();
			float oldCenterX = oldX + width / 2;
			float oldCenterY = oldY + height / 2;
			// 按新图片的宽高比缩放，保持中心点不变
			if (nHeight >= nWidth) {
				if ((width) < (height * ratio)) {
					height = width / ratio;
				} else {
					width = height * ratio;
				}
			} else {
				if (height < width / ratio) {
					width = height * ratio;
				} else {
					height = width / ratio;
				}
			}
			float newX = oldCenterX - width / 2;
			float newY = oldCenterY - height / 2;
			// Size is set before position so the shape ends centered on the old center.
			obj.setSize(width, height);
			obj.setXY(newX, newY);
			ShapeUtils.refreshObject(obj);

			// The picture data gets the new path and default crop and effect values, matching the
			// logged edits.
			po.setImagePath(iconName);
			po.setShadowOffsetY(0f);
			po.setShadowSizeX(0f);
			po.setShadowSizeY(0f);
			po.setShadowOffsetX(0f);
			po.setShadowColor(null);
			po.setEffectType(0);
			po.setContrast(1f);
			po.setBrightness(0f);
			po.setGamma(1f);
			po.setBorderWidth(-1);
			po.setColorTemperature(6500);
			po.setOpacity(0f);
			((ISolidObject) po
					.getSolidObject()).setHyperLinkByPointer(obj.getHyperLinkByPointer());
			// A parent group recomputes its bounds for the new size.
			Object p = obj.getParentObject();
			if (p != null && p instanceof GroupShape2) {
				((GroupShape2) p).setRecalcBounds(true);
			}

			// In application type 1, the object is selected again before the edit is posted.
			if(shapeUI.getMainControl().getApplicationType()==1){
				shapeUI.select(obj, true, true, false);
			}
			ce.end();
			shapeUI.fireUndoableEditUpdate(ce, "更改图片");

			shapeUI.synchronizeState(obj);

			shapeUI.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(shapeUI.getView(), new ISolidObject[]{obj},false));

			// Application type 0 marks the sheet's binder dirty; any other type marks the document
			// dirty.
			if (shapeUI.getMainControl().getApplicationType() == 0) {
				po.getSheet().getBinder().setDirty(
						true);
			} else{
				po.getDocument().setDirty(true);
			}

			 obj.setShadowImageFlag(true);
		}
	}

	/**
	 * 重新设置图片和端点位置
	 */
	private static void restorePictureBounds(ISolidObject obj,
			ShapeView shapeUI, boolean resetAll) {
		// Objects that refuse formatting keep their bounds.
		if(obj!=null && !obj.isCanFormat()){
			return;
		}
		if (obj != null && AttLibUtil.isPicture(obj)) {
			PictureObject po = (PictureObject) obj
					.getDataByPointer();
			// Crop-disabled pictures always return to their normal size.
			if (po.isCropDisabled()) {
				AttLibUtil.setBoundsClamped(obj,shapeUI, po.getNormalWidth(), po.getNormalHeight());
			} else {
				float pw = po.getNormalWidth();
				float ph = po.getNormalHeight();
				float preRatLeft = po.getShadowSizeX();
				float preRatTop = po.getShadowOffsetX();
				float pic_width = obj.getWidth();
				float pic_height = obj.getHeight();

				// A full reset moves the origin back by the left and top crop, then applies the
				// full normal size. For example, with normal width 400 and a 12.5 percent left
				// crop, x moves left by 50.
				if (resetAll) {
					obj.setXY(obj.getX() - pw * preRatLeft / 100.0f,
							obj.getY() - ph * preRatTop / 100.0f);

					AttLibUtil.setBoundsClamped(obj,shapeUI, pw, ph);

					// In app type 2 crop mode, the preview object is moved and sized to match.
					if (shapeUI.isPictureClip()&& shapeUI.getAppType()==2) {
						ISolidObject clipObj = shapeUI.getMediator().getPicObj();
						if(clipObj!=null){
							((ISolidObject) clipObj).setXY(obj.getX(), obj.getY());
							AttLibUtil.setBoundsClamped(clipObj, shapeUI, pw, ph);
						}
					}
					// Flipped pictures have their start and end points set from the new corners.
					if(obj.isVerticalFlip() || obj.isHorizontalFlip()) {
						float x1 = obj.getX();
						float x2 = obj.getX2();
						float y1 = obj.getY();
						float y2 = obj.getY2();
						obj.setStartEnd(x1, y1, x2, y2);
					}

				} else {
						// Without resetAll, the current position and size are reapplied through
						// setBoundsClamped.
						obj.setXY(
								obj.getX(),
								obj.getY());
						AttLibUtil.setBoundsClamped(obj,shapeUI, pic_width, pic_height);

				}
			}
			// Slide placeholders are marked as having a modified position.
			if (obj.isSlideHolder()) {
				obj.setPositionModify(true);
			}
		}
	}

	/**
	 * 修改图片缩放和裁剪属性
	 */
	public static CompoundEdit cropPicture(ISolidObject objs2[],
			float cropL_value, float cropR_value, float cropT_value,
			float cropB_value, float scaleX, float scaleY,
			boolean isRecordUndo, ShapeView shapeUI) {
		// Passes -1 sizes with isScaleWidthHeight false, so the picture's normal size is used.
		return cropPicture(objs2, cropL_value, cropR_value, cropT_value,
				cropB_value, -1, -1, scaleX, scaleY, isRecordUndo, shapeUI,
				false);
	}

	/**
	 * 修改图片缩放和裁剪属性
	 */
	public static CompoundEdit cropPicture(ISolidObject objs2[],
			float cropL_value, float cropR_value, float cropT_value,
			float cropB_value, float objWidth, float objHeight, float scaleX,
			float scaleY, boolean isRecordUndo, ShapeView shapeUI,
			boolean isScaleWidthHeight) {
		// Crop values are in the picture's own units and are stored as percentages of its size:
		// left in shadowSizeX, right in shadowSizeY, top in shadowOffsetX and bottom in
		// shadowOffsetY. Returns null when filterObjects yields null, when no picture is changed,
		// or when isRecordUndo is false.
		ISolidObject objs[] = ShapeObjectUtils.filterObjects(objs2);
		if (objs == null) {
			return null;
		}
		CompoundEdit ce = null;
		float cropL, cropR, cropT, cropB, picRealWidth, picRealHeight;
		PictureObject po;
		int length = objs.length;
		for (int i = 0; i < length; i++) {
			if (objs[i] == null || objs[i]!=null && !objs[i].isCanFormat() || !AttLibUtil.isPicture(objs[i])) {
				continue;
			}
			cropL = cropL_value;
			cropR = cropR_value;
			cropT = cropT_value;
			cropB = cropB_value;

			po = (PictureObject) objs[i].getDataByPointer();

			/**
			 * 不可裁剪的图片只在裁剪值全为 0 时处理
			 */
			if (po.isCropDisabled()
					&& (cropL != 0 || cropR != 0 || cropT != 0 || cropB != 0)) {
				// Crop-disabled pictures are skipped unless all four crop values are zero.
				continue;
			}

			picRealWidth = po.getNormalWidth();
			picRealHeight = po.getNormalHeight();

			// An explicit size replaces the normal size only when both values are given and
			// isScaleWidthHeight is set.
			if (isScaleWidthHeight && objWidth != -1 && objHeight != -1) {
				picRealWidth = objWidth;
				picRealHeight = objHeight;
			}

			float pre_cropLeftRatio = po.getShadowSizeX();
			float pre_cropTopRatio = po.getShadowOffsetX();
			float pre_cropRightRatio = po.getShadowSizeY();
			float pre_cropBottomRatio = po.getShadowOffsetY();
			// A scale other than 1 is recomputed as the shape's width over its visible width. For
			// example, width 160 with normal width 400 and prior crops of 10 and 10 percent gives
			// 160/320 = 0.5.
			scaleX = (scaleX == 1) ? 1 : objs[i].getWidth()
					/ (picRealWidth - Math.round((pre_cropLeftRatio + po
							.getShadowSizeY())
							* picRealWidth / 100));
			scaleY = (scaleY == 1) ? 1 : objs[i].getHeight()
					/ (picRealHeight - Math.round((pre_cropTopRatio + po
							.getShadowOffsetY())
							* picRealHeight / 100));
			// Crops are capped so left plus right never exceeds the width. A left crop of 500 on
			// width 400 becomes 400, and right then becomes 0; top and bottom follow the same
			// rule.
			if (cropL_value > picRealWidth) {
				cropL = picRealWidth;
			}
			if (cropL + cropR_value > picRealWidth) {
				cropR = picRealWidth - cropL;
			}
			if (cropT_value > picRealHeight) {
				cropT = picRealHeight;
			}
			if (cropT + cropB_value > picRealHeight) {
				cropB = picRealHeight - cropT;
			}
			// For example, left 50 and right 30 on width 400 store 12.5 and 7.5.
			po.setShadowSizeX(cropL * 100 / picRealWidth);
			po.setShadowSizeY(cropR * 100 / picRealWidth);
			po.setShadowOffsetX(cropT * 100 / picRealHeight);
			po.setShadowOffsetY(cropB * 100 / picRealHeight);


			// The ribbon shows the capped values, not the requested ones.
			ViewUpdater.updateCropLeft(shapeUI.getMediator().getMainControl(), cropL);
			ViewUpdater.updateCropRight(shapeUI.getMediator().getMainControl(), cropR);
			ViewUpdater.updateCropTop(shapeUI.getMediator().getMainControl(), cropT);
			ViewUpdater.updateCropBottom(shapeUI.getMediator().getMainControl(), cropB);

			// The origin moves by the change in left and top crop, times scale. Raising the left
			// crop from 0 to 12.5 percent at width 400 and scale 1 moves x right by 50.
			objs[i]
					.setXY(
							objs[i].getX()
									+ (po.getShadowSizeX() - pre_cropLeftRatio)
									* picRealWidth * scaleX / 100,
							objs[i].getY()
									+ (po.getShadowOffsetX() - pre_cropTopRatio)
									* picRealHeight * scaleY / 100);
			// The visible size is the normal size minus both crops, times scale: (400-50-30)*1 =
			// 320.
			AttLibUtil.setBoundsClamped(objs[i], shapeUI,
					(picRealWidth - cropL - cropR) * scaleX,
					(picRealHeight - cropT - cropB) * scaleY);
			if (objs[i].isSlideHolder()) {
				objs[i].setPositionModify(true);
			}
			// Undo entries log the old percentages against the newly stored ones.
			if (isRecordUndo) {
				if (ce == null) {
					ce = new CompoundEdit();
				}
				ce.addEdit(new PropertyEdit(objs[i],
						16185,
						pre_cropLeftRatio, cropL * 100 / picRealWidth));
				ce.addEdit(new PropertyEdit(objs[i],
						16186,
						pre_cropRightRatio, cropR * 100 / picRealWidth));
				ce.addEdit(new PropertyEdit(objs[i],
						16183,
						pre_cropTopRatio, cropT * 100 / picRealHeight));
				ce.addEdit(new PropertyEdit(objs[i],
						16184,
						pre_cropBottomRatio, cropB * 100 / picRealHeight));
			}

		}
		// All objects are updated even when none changed.
		AttLibUtil.updateObjects(objs);
		if (ce != null) {
			ce.end();
		}
		return ce;
	}

	/**
	 * 设置图片的显示模式
	 */
	public static CompoundEdit setPictureMode(AppContext2 ui,
			AttrTable prt, ISolidObject objs[], int drawMode) {
		// Uses a default lighten scale of 0.5.
		return setPictureMode(ui,prt,objs,drawMode,0.5f);
	}

	/**
	 * 设置图片的显示模式，prt 为空时使用对象的共享属性表；模式 2 时同时设置冲蚀比例
	 */
	public static CompoundEdit setPictureMode(AppContext2 ui,
			AttrTable prt, ISolidObject objs[], int drawMode,
			float lightenScale) {
		// A null array returns null before the ribbon is touched.
		if (objs == null) {
			return null;
		}
		ISolidObject obj;
		PictureObject po;
		// The ribbon receives drawMode even if no object ends up changed.
		ViewUpdater.updatePictureMode(ui, drawMode);
		CompoundEdit undoablePropertyChanges = null;
		for (int i = 0, length = objs.length; i < length; i++) {
			obj = objs[i];
			if (obj == null || !obj.isCanFormat() || !AttLibUtil.isPicture(obj)) {
				continue;
			}
			po = (PictureObject) obj.getDataByPointer();
			if (po == null) {
				continue;
			}
			// When prt is null, the object's shared attribute table is used; objects with no table
			// are skipped.
			if (prt == null) {
				prt = obj.getShareAttLib();
			}
			if (prt == null) {
				continue;
			}
			// The level and its attribute row are read before and after setEffectType so the edit
			// can swap both.
			int dwOldMap = po.getLevel();
			short oldAttr[] = prt.getAttrs(268435475,
					dwOldMap);
			int oldTemperature = po.getColorTemperature();
			int oldEffectType = po.getEffectType();
			po.setEffectType(drawMode);
			if (drawMode == 2) {
				po.setLightenScale(lightenScale);
			}
			if (undoablePropertyChanges == null) {
				undoablePropertyChanges = new CompoundEdit();
			}
			int dwNewMap = po.getLevel();

			// The move flag is set when mode 2 is newly applied and the color temperature differs
			// after the mode change.
			if(drawMode == 2 && drawMode!=oldEffectType && oldTemperature != po.getColorTemperature()){
				setMovePicInClip(true);
			}

			undoablePropertyChanges.addEdit(new PropertyEdit(obj,
					-100, dwOldMap,
					dwNewMap,
					oldAttr,
					prt
							.getAttrs(
									268435475,
									dwNewMap)));
		}
		if (undoablePropertyChanges != null) {
			undoablePropertyChanges.end();
		}
		return undoablePropertyChanges;
	}

	/**
	 * 设置对比度
	 */
	public static CompoundEdit setContrast(AppContext2 ui,
			ISolidObject objs[], int iContrast) {
		// The contrast is stored as a level, and the recorded new value is iContrast/50, so 50
		// maps to 1.0 and 100 maps to 2.0.
		if (objs == null) {
			return null;
		}
		ISolidObject obj;
		PictureObject po;
		float oldContrast;
		ViewUpdater.updateContrast(ui, iContrast);
		CompoundEdit undoableTextPropertyChanges = null;
		for (int i = 0, length = objs.length; i < length; i++) {
			obj = objs[i];
			if (obj == null || !obj.isCanFormat() || !AttLibUtil.isPicture(obj)) {
				continue;
			}
			po = (PictureObject) obj.getDataByPointer();
			oldContrast = po.getContrast();
			po.setContrastLevel(iContrast);
			if (undoableTextPropertyChanges == null) {
				undoableTextPropertyChanges = new CompoundEdit();
			}
			undoableTextPropertyChanges
					.addEdit(new PropertyEdit(obj, -437,
							oldContrast,
							iContrast / 50f));
		}
		if (undoableTextPropertyChanges != null) {
			undoableTextPropertyChanges.end();
		}
		return undoableTextPropertyChanges;
	}

	/**
	 * 设置亮度
	 */
	public static CompoundEdit setBrightness(AppContext2 ui,
			ISolidObject objs[], int iBrightness) {
		// The recorded brightness is iBrightness/50 - 1, so 0 gives -1, 50 gives 0 and 100 gives
		// 1.
		if (objs == null) {
			return null;
		}
		ISolidObject obj;
		PictureObject po;
		float oldBrightness;
		ViewUpdater.updateBrightness(ui, iBrightness);
		CompoundEdit undoableTextPropertyChanges = null;
		for (int i = 0, length = objs.length; i < length; i++) {
			obj = objs[i];
			if (obj == null || !obj.isCanFormat() || !AttLibUtil.isPicture(obj)) {
				continue;
			}
			po = (PictureObject) obj.getDataByPointer();
			oldBrightness = po.getBrightness();
			po.setBrightnessLevel(iBrightness);
			if (undoableTextPropertyChanges == null) {
				undoableTextPropertyChanges = new CompoundEdit();
			}
			undoableTextPropertyChanges.addEdit(new PropertyEdit(obj,
					-436, oldBrightness,
					iBrightness / 50f - 1));
		}
		if (undoableTextPropertyChanges != null) {
			undoableTextPropertyChanges.end();
		}
		return undoableTextPropertyChanges;
	}

	/**
	 * 压缩工作表或文档中的所有图片
	 */
	public static void compressPictures(AppContext2 ui,Object obj
			, int imgVer) {
		// Pictures are gathered from every sheet of a SpreadsheetView or from one DoorData. Any
		// other obj yields none and returns early with no edit.
		Vector vct = new Vector();
		if (obj instanceof SpreadsheetView) {
			Vector dt = ((SpreadsheetView) obj)
					.getSheets();
			int size = dt.size();
			for (int i = 0; i < size; i++) {
				collectImages(
						((SheetModel2) dt.get(i)).getDoorData(),
						vct);
			}
		} else if (obj instanceof DoorData) {
			collectImages((DoorData) obj, vct);
		}
		int size = vct.size();
		if (size == 0) {
			return;
		}
		ISolidObject objs[] = new ISolidObject[size];
		vct.copyInto(objs);
		IShapeMediator controller = ui.getShapeMediator();
		// One compound edit covers every picture compressed in this call.
		CompoundEdit ce = new BarcodeEditCommand(controller, objs,
				objs);

		PictureObject po;
		for (int i = 0; i < size; i++) {

			po = (PictureObject) objs[i]
					.getDataByPointer();
			// Each picture is compressed against its current shape size and adds its own edits to
			// ce.
			if (po != null) {
				po.compress(
						imgVer,
						objs[i]
								.getWidth(),
						objs[i]
								.getHeight(),
						ce);
			}
		}
		ce.end();
		controller.fireUndoableEditUpdate(ce, "压缩图片");
	}

	/**
	 * Scans row 49 of dt and keeps the non-null objects whose type is 0.
	 */
	private static void collectImages(DoorData dt, Vector vct) {
		int nobjs = dt.getRowLength(49);
		ISolidObject obj;
		for (int i = 0; i < nobjs; i++) {
			obj = (ISolidObject) dt
					.getValue(49, i);
			if (obj != null && obj.getObjectType() == 0) {
				vct.addElement(obj);
			}
		}
	}

	/**
	 * 饱和度
	 */
	public static CompoundEdit setSaturation(AppContext2 sUI,
			ISolidObject objs[], float value) {
		// Writes value to opacity for each formattable picture with no range check and logs the
		// old opacity.
		if (objs == null) {
			return null;
		}
		ISolidObject s;
		PictureObject picObj;
		float oldSaturation;
		CompoundEdit undoablePropertyChanges = null;
		for (int i = 0, length = objs.length; i < length; i++) {
			s = objs[i];
			if (s == null || !s.isCanFormat() || !AttLibUtil.isPicture(s)) {
				continue;
			}
			picObj = (PictureObject) s
					.getDataByPointer();
			oldSaturation = picObj.getOpacity();
			picObj.setOpacity(value);
			if (undoablePropertyChanges == null) {
				undoablePropertyChanges = new CompoundEdit();
			}
			undoablePropertyChanges
					.addEdit(new PropertyEdit(s,
							-599,
							oldSaturation, value));
		}
		if (undoablePropertyChanges != null) {
			undoablePropertyChanges.end();
		}
		return undoablePropertyChanges;
	}

	/**
	 * 色调
	 */
	public static CompoundEdit setHue(AppContext2 sUI,
			ISolidObject objs[], float value) {
		// Writes value to gamma for each formattable picture and logs the old gamma.
		if (objs == null) {
			return null;
		}
		ISolidObject s;
		PictureObject picObj;
		float oldHue;
		CompoundEdit undoablePropertyChanges = null;
		for (int i = 0, length = objs.length; i < length; i++) {
			s = objs[i];

			if (s == null || !s.isCanFormat() || !AttLibUtil.isPicture(s)) {
				continue;
			}
			picObj = (PictureObject) s
					.getDataByPointer();
			oldHue = picObj.getGamma();
			picObj.setGamma(value);
			if (undoablePropertyChanges == null) {
				undoablePropertyChanges = new CompoundEdit();
			}
			undoablePropertyChanges
					.addEdit(new PropertyEdit(s,
							-600, oldHue, value));
		}
		if (undoablePropertyChanges != null) {
			undoablePropertyChanges.end();
		}
		return undoablePropertyChanges;
	}


	/**
	 * 色温
	 */
	public static CompoundEdit setColorTemperature(AppContext2 sUI, ISolidObject objs[], int value) {
		// Sets the color temperature as given; the reset paths above use 6500 as the default.
		if (objs == null) {
			return null;
		}
		int oldValue;
		PictureObject picObj;
		ISolidObject s;
		CompoundEdit undoablePropertyChanges = null;
		for (int i = 0, length = objs.length; i < length; i++) {
			s = objs[i];
			if (s == null || !s.isCanFormat() || !AttLibUtil.isPicture(s)) {
				continue;
			}
			picObj = (PictureObject) s.getDataByPointer();

			oldValue = picObj.getColorTemperature();
			picObj.setColorTemperature(value);
			if (undoablePropertyChanges == null) {
				undoablePropertyChanges = new CompoundEdit();
			}
			undoablePropertyChanges.addEdit(new PropertyEdit(s,
					-605, oldValue, value));
		}
		if (undoablePropertyChanges != null) {
			undoablePropertyChanges.end();
		}
		return undoablePropertyChanges;
	}


	/**
	 * 设置透明色，values[0] 为颜色，values[1] 小于 0 时取消透明并恢复效果类型
	 */
	public static CompoundEdit setTransparentColor(AppContext2 sUI,
			ISolidObject objs[], int[] values) {
		// values must hold at least two elements. A negative values[1] stores border width -1 and
		// sets effect type 0; otherwise the width is values[1].
		if (objs == null) {
			return null;
		}
		int oldColor, oldEffectType, oldValue;
		PictureObject picObj;
		ISolidObject s;
		CompoundEdit undoablePropertyChanges = null;
		for (int i = 0, length = objs.length; i < length; i++) {
			s = objs[i];
			if (s == null || !s.isCanFormat() || !AttLibUtil.isPicture(s)) {
				continue;
			}
			// The compound edit is created at the first picture, so a null return means no picture
			// was changed.
			if (undoablePropertyChanges == null) {
				undoablePropertyChanges = new CompoundEdit();
			}
			picObj = (PictureObject) s
					.getDataByPointer();
			oldValue = picObj.getBorderWidth();
			oldColor = picObj.getBorderColor();
			oldEffectType = picObj.getEffectType();
			picObj.setBorderColor(values[0]);
			picObj.setBorderWidth((values[1] < 0) ? -1
					: values[1]);

			undoablePropertyChanges.addEdit(new PropertyEdit(s,
					-608,oldColor, values[0]));
			undoablePropertyChanges.addEdit(new PropertyEdit(s,
					-607, oldValue,
					(values[1] < 0) ? -1 : values[1]));
			if (values[1] < 0) {
				picObj
						.setEffectType(
								0);
				undoablePropertyChanges.addEdit(new PropertyEdit(s,
						-438, oldEffectType,
						0.0f));
			} else {
				// The effect type is logged here only if it differs from its value before this
				// loop pass.
				if (picObj.getEffectType() != oldEffectType) {
					undoablePropertyChanges.addEdit(new PropertyEdit(s,
							-438, oldEffectType,
							0.0f));
				}
			}
		}

		if (undoablePropertyChanges != null) {
			undoablePropertyChanges.end();
		}
		return undoablePropertyChanges;
	}

	/**
	 * 获取是否移动预览切除图片
	 * @return movePicInClip
	 */
	public static final boolean getMovePicInClip() {
		return movePicInClip;
	}

	/**
	 * 设置是否需要移动已切除的预览图片
	 */
	public static final void setMovePicInClip(boolean state) {
		// setPictureMode also sets this flag, and since it is static every caller shares it.
		movePicInClip = state;
	}
}
