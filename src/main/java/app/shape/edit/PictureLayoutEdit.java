/*
 * Records selected solid objects at construction and lets undo and redo switch them between that
 * recorded state and the state they have when the command runs. The constructor copies each
 * object's state into a holding document: geometry, identity, types, shape and data pointers,
 * attribute-table rows and order data. The mode chooses which of these three groups are kept.
 * applyState runs for both undo and redo. It first records the objects' live state into the new*
 * arrays and swaps the attribute tables and sheets. It then writes the saved state back, refreshes
 * layout, groups and views, and finally makes the live snapshot the saved one, so each call flips
 * between the two states. While it runs, the shared static CurveConverter.updating flag is true.
 */
package app.shape.edit;

import game.commonkit.CellAttributes3;
import game.commonkit.ChartUtils;
import game.commonkit.ObjectRenderUtil;
import emo.doors.AttrTable;
import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Vector;

import app.layout.border.BorderUtil;
import app.clipboard.SelectionEvent;
import emo.interfaces.graphics.IBaseShape;
import app.shape.GroupShape;
import app.shape.ShapeObject;
import app.shape.ShapeUtil;
import app.shape.JalsaLioShape;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.jalsalio.JalsaLioData;
import sheet.edit.Command;

/**
 * Every per-object array is indexed in parallel with objects. An array is allocated only when the
 * mode needs its group, so arrays outside the mode's groups stay null.
 */
public class PictureLayoutEdit extends Command {

	private int mode; // 0: 属性  1: 坐标、层次、类型等 2: 批注
	private int[] objectIds;
	private String[] names;
	private float[] widths, heights;
	private float[] xs, ys;
	private Point2D[] locations;
	private int[] objectTypes, shapeTypes, applicationTypes;
	/**
	 * The new* arrays are allocated on the first applyState and reused after that. Each call fills
	 * them with the objects' state just before that call restores the saved one.
	 */
	int newObjectIds[];
	String newNames[];
	float newWidths[], newHeights[];
	float newXs[], newYs[];
	private Point2D newLocations[];
	int newObjectTypes[], newShapeTypes[], newApplicationTypes[];
	/**
	 * Holding document found from the binder of the first object's sheet. Converted pointers and
	 * copied attribute rows are stored in it.
	 */
	private Document2 sheetLib;
	private ISolidObject[] objects;
	private int[] solidAttIndexes, lineAttIndexes, lineOtherAttIndexes, fillAttIndexes;
	private int[] shadowAttIndexes, reflectAttIndexes, shineAttIndexes, threeDAttIndexes, textAttIndexes; 
	private int[] newSolidAttIndexes, newFillAttIndexes, newLineAttIndexes;
	private int[] newLineOtherAttIndexes, newShadowAttIndexes;
	private int[] newReflectAttIndexes, newShineAttIndexes, newThreeDAttIndexes, newTextAttIndexes; 
	private AttrTable attrs, newAttrs;
	private DoorData sheet, newSheet;
	/**
	 * Set to the sheet's size at construction, or -1 when there are no objects. It is passed as
	 * the sheet index to every convert, copy, resolve and remap call.
	 */
	int sheetIndex;
	/**
	 * shapePointers exist only for modes other than 4, 5, 7 and 8. dataPointers exist only for
	 * modes other than 4, 6, 7, 9, 10 and 11.
	 */
	private int[] shapePointers, dataPointers, newShapePointers, newDataPointers;
	/**
	 * One converted order array per object. An entry is null when the object had no order data.
	 */
	private short[][] shortData, newShortData;
	private boolean reselectAfterRestore;
	private boolean applyInGroup;
	private boolean notifyChange;
	/**
	 * Allocated together with newShortData in applyState. The capture loop fills it from each
	 * object's comment visibility before the restore loop reads it.
	 */
	private int[] commentVisibles;
	private IShapeMediator mediator;
	private int[] shapeTypesSM;//二级类型
	int[] newShapeTypesSM;
	private int[] jalsaLioFlags, newJalsaLioFlags, smartChangeFlags, newSmartChangeFlags;

	/**
	 * Mode -1 fills all three groups: geometry and types, attributes, and order data.
	 */
	public PictureLayoutEdit(IShapeMediator mediator, ISolidObject[] objects) {
		this(mediator, objects, -1);
	}

	public PictureLayoutEdit(IShapeMediator mediator, ISolidObject[] objects, int mode) {
		this(mediator, objects, mode, false);
	}

	public PictureLayoutEdit(IShapeMediator mediator, ISolidObject[] objects, int mode, boolean reselectAfterRestore) {
		this(mediator, objects, mode, reselectAfterRestore, false);
	}
	
	public PictureLayoutEdit(IShapeMediator mediator, ISolidObject[] objects, int mode, boolean reselectAfterRestore, boolean applyInGroup) {
		this(mediator, objects, mode, reselectAfterRestore, applyInGroup, false);
	}

	/**
	 * A null objects array becomes an empty one. In that case sheet, sheetLib, newSheet and both
	 * attribute tables stay null, sheetIndex is -1 and the capture loop does not run. Elements
	 * must be non-null, because each one is dereferenced.
	 */
	public PictureLayoutEdit(IShapeMediator mediator, ISolidObject[] objects, int mode,
			boolean reselectAfterRestore, boolean applyInGroup, boolean notifyChange) {
		this.mediator = mediator;
		this.mode = mode;
		this.objects = objects != null ? objects : new ISolidObject[0];
		this.reselectAfterRestore = reselectAfterRestore;
		this.applyInGroup = applyInGroup;
		this.notifyChange = notifyChange;
		int len = (objects != null) ? objects.length : 0;
		// Only the first object's sheet is read. Every object's pointers and attribute rows are
		// converted against it.
		sheet = (objects == null || objects.length <= 0) ? null : objects[0].getCellObjectSheet();
		sheetLib = (sheet != null) ? ConfigStore.getDocumentOf(sheet.getBinder()) : null;
		sheetIndex = (sheet != null) ? sheet.size() : -1;
		// findSheetData looks up the holding sheet by the chart id of the live sheet and by
		// sheetIndex.
		newSheet = sheetLib != null ? sheetLib.findSheetData(ChartUtils.getChartId(sheet), sheetIndex) : null;
		attrs = sheet != null ? sheet.getBinder().getAttTable() : null;
		newAttrs = (sheetLib != null) ? sheetLib.getAttTable() : null;

		// Modes that keep geometry, identity and type: every mode listed here, which is everything
		// except 0 and 2.
		if (mode == 1 || mode == -1 || (mode == 3) || (mode == 7) 
				|| mode == 9 || mode == 8 || mode == 4 || (mode == 6) ||
				mode == 5 || mode == 10 || mode == 11) {
			objectIds = new int[len];
			names = new String[len];
			widths = new float[len];
			heights = new float[len];
			xs = new float[len];
			ys = new float[len];
			locations = new Point2D[len];
			objectTypes = new int[len];
			shapeTypes = new int[len];
			shapeTypesSM = new int[len];
			applicationTypes = new int[len];
			// Modes 4, 5, 7 and 8 keep geometry but not the shape pointer.
			if (mode != 4 && mode != 5 && mode != 7 && mode != 8) {
				shapePointers = new int[len];
			}
			// Modes 4, 6, 7, 9, 10 and 11 keep geometry but not the data pointer.
			if (mode != 4 && mode != 6 && mode != 7 &&
					mode != 9 && mode != 10 && mode != 11) {
				dataPointers = new int[len];
			}
		}

		// Modes that keep attribute-table rows and the two flags.
		if (mode == 0 || mode == -1 || mode == 3 || mode == 7 || mode == 9 || mode == 8 
				|| mode == 10 || mode == 11) {
			solidAttIndexes = new int[len];
			lineAttIndexes = new int[len];
			lineOtherAttIndexes = new int[len];
			fillAttIndexes = new int[len];
			shadowAttIndexes = new int[len];
			reflectAttIndexes = new int[len];
			shineAttIndexes = new int[len];
			threeDAttIndexes = new int[len];
			textAttIndexes = new int[len];
			jalsaLioFlags = new int[len];
			smartChangeFlags = new int[len];
		}

		// Modes that keep order data: 2, -1 and 10.
		if (mode == 2 || mode == -1 || mode == 10) {
			shortData = new short[len][];
		}

		// k becomes 1 when an object of type 20 is being resized. It is never reset, so every
		// later object in this loop also gets the parent-centre shift around its shape pointer
		// conversion.
		int k = 0;
		int length = objects == null ? 0 : objects.length;
		for (int j = 0; j < length; j++) {
			if (mode == 1 || mode == -1 || (mode == 3) || (mode == 7)
					|| mode == 9 || mode == 8 || mode == 4 || (mode == 6) ||
					mode == 5 || mode == 10 || mode == 11) {
				objectIds[j] = objects[j].getObjectID();
				names[j] = objects[j].getName();
				widths[j] = objects[j].getWidth();
				heights[j] = objects[j].getHeight();
				float anchor = 0;
				float anchor1 = 0;
				// For a type 20 object that is not resizing, the parent shape's centre point is
				// added to x and y. For example, x 10 with a parent centre x of 200 stores 210.
				if(objects[j].getObjectType() == 20){
					if (!objects[j].isResize()) {
						Point2D centerPoint = ((ISolidObject)objects[j].getParentObject()).getShapeByPointer().getCenterPoint();
						anchor = (float)centerPoint.getX();
						anchor1 = (float)centerPoint.getY();
					} else {
						k = 1;
					}
				}
				xs[j] = objects[j].getX() + anchor;
				ys[j] = objects[j].getY() + anchor1;
				
				// 缩放时宽高可能为负，需规范为正值
				if(objects[j].isResize()){
					if (widths[j] < 0) {
						xs[j] = xs[j] + widths[j];
						widths[j] = - widths[j];
					}
					if (heights[j] < 0) {
						ys[j] = ys[j] + heights[j];
						heights[j] = - heights[j];
					}
				}
				locations[j] = objects[j].getLocationPointForUndo();
				// In app type 2, getObjectTypeDirect is recorded instead of getObjectType.
				objectTypes[j] = mediator.getAppType() == 2 ? objects[j]
						.getObjectTypeDirect() : objects[j].getObjectType();
				shapeTypes[j] = objects[j].getShapeType();
				shapeTypesSM[j] =objects[j].getShapeTypeSM();
				applicationTypes[j] = objects[j].getApplicationType();
				if (mode != 4 && mode != 5 && mode != 7 && mode != 8) {
					// The shift runs only when k is set and the parent is not null. The shape is
					// moved by minus the parent's final centre, converted, and then moved back by
					// the same amount, so the live object ends where it started.
					if (k != 0) {// 转换前先按父对象中心点移动图形
						ISolidObject picObj = (ISolidObject)objects[j].getParentObject();
						if (picObj != null) {
							Point2D point = picObj.getFinalCenterPoint(1.0, 1.0, null);
							objects[j].getShapeByPointer().moveByValue(-(float)point.getX(), -(float)point.getY(), -(float)point.getX(), -(float)point.getY(), 0);
						}
					}
					// Pointer kind 26 is passed through convertPointer from sheet toward sheetLib.
					// applyState later hands the returned value to remapPointer.
					shapePointers[j] = DoorsUtil.convertPointer(sheet,
							26, objects[j].getShapePointer(),
							sheetLib, 26, -1, sheetIndex);
					if (k != 0) {// 转换后将图形移回原来的位置
						ISolidObject picObj = (ISolidObject)objects[j].getParentObject();
						if (picObj != null) {
							Point2D point = picObj.getFinalCenterPoint(1.0, 1.0, null);
							objects[j].getShapeByPointer().moveByValue((float)point.getX(), (float)point.getY(), (float)point.getX(), (float)point.getY(), 0);
						}
					}
				}
				if (mode != 4 && mode != 6 && mode != 7 &&
						mode != 9 && mode != 10 && mode != 11) {
					// The data pointer is converted the same way, using kind 48.
					dataPointers[j] = DoorsUtil.convertPointer(sheet,
							48, objects[j].getDataPointer(),
							sheetLib, 48, -1, sheetIndex);
				}
			}

			if (mode == 0 || mode == -1 || mode == 3 || mode == 7
					|| mode == 9 || mode == 8 || mode == 10 || mode == 11) {
				
				// Each attribute row is copied from the binder's table into sheetLib's table, and
				// the returned index is marked used with count 1. The solid row passes the
				// object's level where the other rows pass their own library.
				solidAttIndexes[j] = AttrTable.copyAttr(attrs, newAttrs,
						objects[j].getSolidAttRow(), ((DoorsObject)objects[j]).getLevel(), sheetIndex);
				newAttrs.markAttUsed(objects[j].getSolidAttRow(),
						solidAttIndexes[j], 1);

				fillAttIndexes[j] = AttrTable.copyAttr(attrs, newAttrs,
						objects[j].getFillAttRow(), objects[j].getFillAttLib(), sheetIndex);
				newAttrs.markAttUsed(objects[j].getFillAttRow(),
						fillAttIndexes[j], 1);

				lineAttIndexes[j] = AttrTable.copyAttr(attrs, newAttrs,
						objects[j].getLineAttRow(), objects[j].getLineAttLib(), sheetIndex);
				newAttrs.markAttUsed(objects[j].getLineAttRow(),
						lineAttIndexes[j], 1);

				lineOtherAttIndexes[j] = AttrTable.copyAttr(attrs, newAttrs,
						objects[j].getFillAttRow(), objects[j].getLineOtherLib(), sheetIndex);
				newAttrs.markAttUsed(objects[j].getFillAttRow(),
						lineOtherAttIndexes[j], 1);

				shadowAttIndexes[j] = AttrTable.copyAttr(attrs, newAttrs,
						objects[j].getShadowAttRow(), objects[j].getShadowAttLib(), sheetIndex);
				reflectAttIndexes[j] = AttrTable.copyAttr(attrs, newAttrs,
						objects[j].getReflectAttRow(), objects[j].getReflectAttLib(), sheetIndex);
				shineAttIndexes[j] = AttrTable.copyAttr(attrs, newAttrs,
						objects[j].getShineAttRow(), objects[j].getShineAttLib(), sheetIndex);
				newAttrs.markAttUsed(objects[j].getShadowAttRow(),
						shadowAttIndexes[j], 1);
				newAttrs.markAttUsed(objects[j].getShadowAttRow(),
						reflectAttIndexes[j], 1);
				newAttrs.markAttUsed(objects[j].getShadowAttRow(),
						shineAttIndexes[j], 1);
				
				threeDAttIndexes[j] = AttrTable.copyAttr(attrs, newAttrs,
						objects[j].getThreeDAttRow(), objects[j].getThreeDAttLib(), sheetIndex);
				newAttrs.markAttUsed(objects[j].getThreeDAttRow(),
						threeDAttIndexes[j], 1);
				
				textAttIndexes[j] = AttrTable.copyAttr(attrs, newAttrs,
						objects[j].getTextAttRow(), objects[j].getTextAttLib(), sheetIndex);
				newAttrs.markAttUsed(objects[j].getTextAttRow(),
						textAttIndexes[j], 1);
				jalsaLioFlags[j] = objects[j].getJalsaLioFlag();
				smartChangeFlags[j] = objects[j].getSmartChangeFlag();
			}

			// The order array is converted and cloned. It is scanned in triples, stepping by 3,
			// for the first entry equal to 16429. The following two shorts are combined and
			// written back at i+1. For example, a match at index 6 combines entries 7 and 8 and
			// writes the result starting at index 7.
			if (mode == 2 || mode == -1 || mode == 10) {
				if(((DoorObject)objects[j]).getOrder() != null){
					short[] srcShortData = ((DoorObject)objects[j]).getOrder();
					shortData[j] = (short[])DoorsUtil.convertAttributes(((DoorObject)objects[j]).getOrder(), sheet, sheetLib, sheetIndex).clone();
					for(int i=0;i<srcShortData.length;i+=3){
						if(srcShortData[i] == 16429){
							int exhibitValue = DoorsUtil.combine(srcShortData[i+1],srcShortData[i+2]);
							DoorsUtil.putInt(shortData[j],i+1,exhibitValue);
							break;
						}
					}
				}else
					shortData[j] = null;
			}
		}
	}

	/**
	 * The saved state is applied only when the base Command accepts the undo. Otherwise false is
	 * returned and the objects are left unchanged.
	 */
	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		applyState();
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		applyState();
		return true;
	}

	/**
	 * The order of steps matters. Capture the live state into the new* arrays, swap tables and
	 * sheets, restore from the saved arrays, refresh, and then copy new* into the saved arrays. If
	 * the copy ran before the restore, the saved state would be lost.
	 */
	private void applyState() {
		int length;
		// Nothing is done for an empty array or a null first element. The updating flag is not
		// touched in that case.
		if (objects == null || (length = objects.length) == 0 || objects[0] == null) {
			return;
		}
		// Shared static flag that stays true until the end of this method.
		CurveConverter.updating = true;
		// Allocation happens only on the first call, because newObjectIds is null only then.
		if ((mode == 1 || mode == -1 || (mode == 3) || (mode == 7) 
				|| mode == 9 || mode == 8 || mode == 4 || (mode == 6) ||
				mode == 5 || mode == 10 || mode == 11) && (newObjectIds == null)) {
			newObjectIds = new int[length];
			newNames = new String[length];
			newWidths = new float[length];
			newHeights = new float[length];
			newXs = new float[length];
			newYs = new float[length];
			newLocations = new Point2D[length];
			newObjectTypes = new int[length];
			newShapeTypes = new int[length];
			newShapeTypesSM = new int[length];
			newApplicationTypes = new int[length];
			if (mode != 4 && mode != 5 && mode != 7 && mode != 8) {
				newShapePointers = new int[length];
			}
			if (mode != 4 && mode != 6 && mode != 7 &&
					mode != 9 && mode != 10) {
				newDataPointers = new int[length];
			}
		}

		if ((mode == 0 || mode == -1 || mode == 3 || mode == 7
				|| mode == 9 || mode == 8 || mode == 10 || mode == 11) && (newSolidAttIndexes == null)) {
			newSolidAttIndexes = new int[length]; 
			newLineAttIndexes = new int[length];
			newLineOtherAttIndexes = new int[length];
			newFillAttIndexes = new int[length];
			newShadowAttIndexes = new int[length]; 
			newReflectAttIndexes = new int[length];
			newShineAttIndexes = new int[length];
			newThreeDAttIndexes = new int[length];
			newTextAttIndexes = new int[length];
			newJalsaLioFlags = new int[length];
			newSmartChangeFlags = new int[length];
		}

		if ((mode == 2 || mode == -1 || mode == 10) && (newShortData == null)) {
			newShortData = new short[length][];
			commentVisibles = new int[length];
		}

		// Sheets and attribute tables are read fresh from the first object and sheetLib. The swap
		// near the end of the previous call left these fields exchanged.
		sheet = objects[0].getCellObjectSheet();
		newSheet = sheetLib.getSheetData(ChartUtils.getChartId(sheet), sheetIndex);
		attrs = sheet.getBinder().getAttTable();
		newAttrs = sheetLib.getAttTable();
		int attlen = objects.length;
		// The capture mirrors the constructor, with two differences. Negative sizes are not
		// normalised, and the parent-centre move around conversion is not done. The parent centre
		// is still added for type 20 objects that are not resizing.
		for (int j = 0; j < attlen; j++) {
			if (mode == 1 || mode == -1 || (mode == 3) || (mode == 7)
					|| mode == 9 || mode == 8 || mode == 4 || (mode == 6) ||
					mode == 5 || mode == 10 || mode == 11) {
				newObjectIds[j] = objects[j].getObjectID();
				newNames[j] = objects[j].getName();
				newWidths[j] = objects[j].getWidth();
				newHeights[j] = objects[j].getHeight();
				float anchor = 0.0f;
				float anchor21 = 0.0f;
				 if(objects[j].getObjectType() == 20 && !objects[j].isResize()){
						Point2D centerPoint = ((ISolidObject)objects[j].getParentObject()).getShapeByPointer().getCenterPoint();
						anchor = (float)centerPoint.getX();
						anchor21 = (float)centerPoint.getY();
				 }
				newXs[j] = objects[j].getX() + anchor;
				newYs[j] = objects[j].getY() + anchor21;
				newLocations[j] = objects[j].getLocationPointForUndo();
				newObjectTypes[j] = mediator.getAppType() == 2 ? objects[j]
						.getObjectTypeDirect() : objects[j].getObjectType();
				newShapeTypes[j] = objects[j].getShapeType();
				newShapeTypesSM[j] =objects[j].getShapeTypeSM();
				newApplicationTypes[j] = objects[j].getApplicationType();
				if (mode != 4 && mode != 5 && mode != 7 && mode != 8) {
					newShapePointers[j] = DoorsUtil.convertPointer(sheet,
							26, objects[j].getShapePointer(),
							sheetLib, 26, -1, sheetIndex);
				}
				if (mode != 4 && mode != 6 && mode != 7 &&
						mode != 9 && mode != 10 && mode != 11) {
					newDataPointers[j] = DoorsUtil.convertPointer(sheet,
							48, objects[j].getDataPointer(),
							sheetLib, 48, -1, sheetIndex);					
				}
			}

			if (mode == 0 || mode == -1 || mode == 3 || mode == 7
					|| mode == 9 || mode == 8 || mode == 10 || mode == 11) {
				// Live attribute rows are copied into sheetLib. These indexes become the saved
				// indexes at the end of this call.
				newSolidAttIndexes[j] = AttrTable.copyAttr(attrs, newAttrs,
						objects[j].getSolidAttRow(), ((DoorsObject)objects[j]).getLevel(), sheetIndex);
				newFillAttIndexes[j] = AttrTable.copyAttr(attrs,
						newAttrs, objects[j].getFillAttRow(), objects[j].getFillAttLib(), sheetIndex);
				newLineAttIndexes[j] = AttrTable.copyAttr(attrs,
						newAttrs, objects[j].getLineAttRow(), objects[j].getLineAttLib(), sheetIndex);
				newLineOtherAttIndexes[j] = AttrTable
						.copyAttr(attrs, newAttrs,
								objects[j].getFillAttRow(), objects[j]
										.getLineOtherLib(), sheetIndex);
				newShadowAttIndexes[j] = AttrTable.copyAttr(attrs,
						newAttrs, objects[j].getShadowAttRow(), objects[j].getShadowAttLib(), sheetIndex); 
				newReflectAttIndexes[j] = AttrTable.copyAttr(attrs,
						newAttrs, objects[j].getReflectAttRow(), objects[j].getReflectAttLib(), sheetIndex);
				newShineAttIndexes[j] = AttrTable.copyAttr(attrs,
						newAttrs, objects[j].getShineAttRow(), objects[j].getShineAttLib(), sheetIndex);
				
				newThreeDAttIndexes[j] = AttrTable.copyAttr(attrs,
						newAttrs, objects[j].getThreeDAttRow(), objects[j].getThreeDAttLib(), sheetIndex);
				
				newTextAttIndexes[j] = AttrTable.copyAttr(attrs,
						newAttrs, objects[j].getTextAttRow(), objects[j].getTextAttLib(), sheetIndex);
				newJalsaLioFlags[j] = objects[j].getJalsaLioFlag();
				newSmartChangeFlags[j] = objects[j].getSmartChangeFlag();
			}

			// Order data is captured exactly as in the constructor, including the 16429 triple
			// rewrite.
			if (mode == 2 || mode == -1 || mode == 10) {
				if(((DoorObject)objects[j]).getOrder()!=null){
					short[] srcShortData = ((DoorObject)objects[j]).getOrder();
					newShortData[j] = (short[])DoorsUtil.convertAttributes(((DoorObject)objects[j]).getOrder(), sheet, sheetLib, sheetIndex).clone();
					for(int i=0;i<srcShortData.length;i+=3){
						if(srcShortData[i] == 16429){
							int exhibitValue = DoorsUtil.combine(srcShortData[i+1],srcShortData[i+2]);
							DoorsUtil.putInt(newShortData[j],i+1,exhibitValue);
							break;
						}
					}
				}else{
					newShortData[j] = null;
				}
				commentVisibles[j] = objects[j].getCommentVisible();
			}
		}
		// Collects the owners of linked JalsaLio objects, so that each owner is refreshed once
		// after the restore loop.
		Vector<ISolidObject> delayUp = null;
		// 交换当前与保存的属性表和工作表
		AttrTable curattrs = attrs;
		attrs = newAttrs;
		newAttrs = curattrs;
		DoorData cursheet = sheet;
		sheet = newSheet;
		newSheet = cursheet;
		// Set when any object's rotation angle differs after its restore. In app type 2 it
		// triggers a selection event at the end.
		boolean flag = false;
		float oldAngle = Float.NaN;
		int validCount = objects.length;			
		// The rotation angle and flip flags are read before the restore, so they can be compared
		// with the values after it.
		for (int i = 0; i < validCount; ++i) {
			float angle = objects[i].getRotateAngle();
			((ShapeObject)objects[i]).resetViewRotateCache();
			boolean flipH = objects[i].isHorizontalFlip();
			boolean flipV = objects[i].isVerticalFlip();
			// After the swap, sheet is the holding sheet and newSheet is the live one. The saved
			// order data is encoded from the first toward the second.
			if (mode == 2 || mode == -1 || mode == 10) {
				((DoorObject)objects[i]).setAttributes(DoorsUtil.encodeAttributes(shortData[i], sheet, newSheet, sheetIndex, sheetIndex));
				objects[i].setCommentVisible(commentVisibles[i]);
				objects[i].setShadowImageFlag(true);
			}
			// Each library index is resolved from its saved index. When the fill row equals
			// 201326602, that constant is passed as the row and the object's current library as
			// the fourth argument. Otherwise the object's own row is passed with sheetIndex twice.
			// For the solid row, the level is passed instead of the current library.
			if (mode == 0 || mode == -1 || mode == 3 || mode == 7
					|| mode == 9 || mode == 8 || mode == 10 || mode == 11) {
				int val = -1;
				if (objects[i].getFillAttRow() == 201326602) {
					val = AttrTable.resolveAttIndex(attrs, newAttrs,
							201326602, solidAttIndexes[i],
							((DoorObject)objects[i]).getLevel(), sheetIndex);
				} else {
					val = AttrTable.resolveAttIndex(attrs, newAttrs,
							objects[i].getSolidAttRow(), solidAttIndexes[i], sheetIndex, sheetIndex);
				}
				objects[i].setShareAttLib(val);
				if (objects[i].getFillAttRow() == 201326602) {
					val = AttrTable.resolveAttIndex(attrs, newAttrs,
							201326602, fillAttIndexes[i], objects[i]
									.getFillAttLib(), sheetIndex);
				} else {
					val = AttrTable.resolveAttIndex(attrs, newAttrs, objects[i]
							.getFillAttRow(), fillAttIndexes[i], sheetIndex, sheetIndex);
				}
				objects[i].setFillAttLib(val);
				// 编辑状态下同步编辑器的背景颜色
				if (objects[i].isEditing()) {
					Color background = CurveConverter.savedSectionSet(objects[i]);
					objects[i].getDataByPointer().getEditor().setBackground(background);
				}
				if (objects[i].getFillAttRow() == 201326602) {
					val = AttrTable.resolveAttIndex(attrs, newAttrs,
							201326602, lineAttIndexes[i], objects[i]
									.getLineAttLib(), sheetIndex);
				} else {
					val = AttrTable.resolveAttIndex(attrs, newAttrs, objects[i]
							.getLineAttRow(), lineAttIndexes[i], sheetIndex, sheetIndex);
				}
				objects[i].setLineAttLib(val);
				// 线型属性改变后需重新处理箭头
				objects[i].getShapeByPointer().setArrowChange();
				if (objects[i].getFillAttRow() == 201326602) {
					val = AttrTable.resolveAttIndex(attrs, newAttrs,
							201326602, lineOtherAttIndexes[i], objects[i]
									.getLineOtherLib(), sheetIndex);
				} else {
					val = AttrTable.resolveAttIndex(attrs, newAttrs, objects[i]
							.getFillAttRow(), lineOtherAttIndexes[i], sheetIndex, sheetIndex);
				}
				objects[i].setLineOtherLib(val);
				if (objects[i].getFillAttRow() == 201326602) {
					val = AttrTable.resolveAttIndex(attrs, newAttrs,
							201326602, shadowAttIndexes[i], objects[i]
									.getShadowAttLib(), sheetIndex);
				} else {
					val = AttrTable.resolveAttIndex(attrs, newAttrs, objects[i]
							.getShadowAttRow(), shadowAttIndexes[i], sheetIndex, sheetIndex);
				}
				objects[i].setShadowAttLib(val);
				if (objects[i].getFillAttRow() == 201326602) {
					val = AttrTable.resolveAttIndex(attrs, newAttrs,
							201326602, reflectAttIndexes[i], objects[i]
									.getReflectAttLib(), sheetIndex);
				} else {
					val = AttrTable.resolveAttIndex(attrs, newAttrs, objects[i]
							.getReflectAttRow(), reflectAttIndexes[i], sheetIndex, sheetIndex);
				}
				objects[i].setReflectAttLib(val);
				
				if ( objects[i].getFillAttRow() == 201326602 ) {
					val = AttrTable.resolveAttIndex(attrs, newAttrs,
							201326602, shineAttIndexes[i], 
							objects[i].getShineAttLib(), sheetIndex);
				} else {
					val = AttrTable.resolveAttIndex(attrs, newAttrs,
							objects[i].getShineAttRow(), shineAttIndexes[i], sheetIndex, sheetIndex);
				}
				objects[i].setShineAttLib(val);

				if (objects[i].getFillAttRow() == 201326602) {
					val = AttrTable.resolveAttIndex(attrs, newAttrs,
							201326602, threeDAttIndexes[i], 
							objects[i].getThreeDAttLib(), sheetIndex);
				} else {
					val = AttrTable.resolveAttIndex(attrs, newAttrs,
							objects[i].getThreeDAttRow(), threeDAttIndexes[i], sheetIndex, sheetIndex);
				}
				objects[i].setThreeDAttLib(val);
				
				if (objects[i].getFillAttRow() == 201326602) {
					val = AttrTable.resolveAttIndex(attrs, newAttrs,
							201326602, textAttIndexes[i], 
							objects[i].getTextAttLib(), sheetIndex);
				} else {
					val = AttrTable.resolveAttIndex(attrs, newAttrs,
							objects[i].getTextAttRow(), textAttIndexes[i], sheetIndex, sheetIndex);
				}
				objects[i].setTextAttLib(val);
				objects[i].setJalsaLioFlag(jalsaLioFlags[i]);
				objects[i].setSmartChangeFlag(smartChangeFlags[i]);
				// After all attribute libraries are set, library groups 0 to 6 are synced to the
				// master.
				PictureUtil.syncMasterAttLibs(objects[i], new int[]{0, 1, 2, 3, 4, 5, 6});

				// The path is marked for recalculation and the shape is marked changed with state
				// 2 after the attributes are restored.
				objects[i].setRecalPath(true);
				objects[i].setShapeChanged(2);
			}
			// 恢复原有的图形ID，避免与文档中其他图形的ID冲突
			if (mode == 1 || mode == -1 || (mode == 3)
					|| (mode == 7) || mode == 9 || 
					mode == 8 || mode == 4 || (mode == 6) ||
					mode == 5 || mode == 10 || mode == 11) {
				objects[i].setObjectID(objectIds[i]);
				objects[i].setName(names[i]);
				objects[i].setLocationPoint(locations[i]);
				
				// Rendering is disabled while bounds change, and the original flag is put back
				// afterwards. The JalsaLio children lock is also released and restored around this
				// block.
				boolean orgEnable = ObjectRenderUtil.getEnabledFlag();
				ObjectRenderUtil.setEnabledFlag(false);
				// JalsaLio children are allowed to move only for the duration of the bounds change
				// when applying inside a group, and are locked again below.
				if (applyInGroup && objects[i] instanceof JalsaLioShape) {
					((JalsaLioShape) objects[i]).setChildrenMovable(true);
				}
				// Explicit bounds are restored only in modes 4, 5, 7, 8, 9, 10 and 11, or for
				// composite objects, or when the node type is not 0. Other objects are restored
				// through the location point set just above. setUndo(true) wraps setBounds.
				if (mode == 4 || mode == 5 || mode == 7 || mode == 8
						|| mode == 9 || mode == 10 || mode == 11 
						|| objects[i].isComposite() || objects[i].getNodeType() != 0) {
					objects[i].setChangeContent(false);
					objects[i].setUndo(true);
					objects[i].setBounds(xs[i], ys[i], widths[i], heights[i]);
					objects[i].setUndo(false);
					ShapeView view = mediator.getView();
					// When the view's section table is restored for this object, the view's
					// picture object takes the object's restored location.
					if (view != null && CurveConverter.restoredSectionTable(view, objects[i])) {
						view.getMediator().getPicObj().setLocationPoint(objects[i].getLocationPoint());
					}
				}

				// XOR gives true where the restore changed a flip. For example, flipped
				// horizontally before and not after gives flipH true, and the group is flipped
				// about its centre to match.
				if (objects[i].isGroup()) {
					flipH = flipH ^ objects[i].isHorizontalFlip();
					flipV = flipV ^ objects[i].isVerticalFlip();
					ShapeTransforms.flipAboutCenter(objects[i], flipH, flipV);
				}

				objects[i].setChangeContent(true);
				
				if (applyInGroup && objects[i] instanceof JalsaLioShape) {
					((JalsaLioShape) objects[i]).setChildrenMovable(false);
				}		
				ObjectRenderUtil.setEnabledFlag(orgEnable);
				objects[i].setCoordinateState((byte) 1);
				
				// setUndo(true) is set only around setShapeType. The other type setters run
				// without it.
				objects[i].setObjectType(objectTypes[i]);
				objects[i].setUndo(true);
				objects[i].setShapeType(shapeTypes[i]);
				objects[i].setUndo(false);
				objects[i].setShapeTypeSM(shapeTypesSM[i]);
				objects[i].setApplicationType((byte) applicationTypes[i]);
				// remapPointer takes the saved pointer in the holding sheet and the object's
				// current pointer and returns the pointer to install. The shape is then marked
				// unchanged, the parent position is updated and the shape is flagged as changed.
				if (mode != 4 && mode != 5 && mode != 7 && mode != 8) {
					int shapePointer = DoorsUtil.remapPointer(sheet,
							26, shapePointers[i], newSheet,
							26, objects[i].getShapePointer(),
							sheetIndex, sheetIndex);
					objects[i].setShapePointer(shapePointer);
					objects[i].setShapeChanged(0);
                    objects[i].changeParentPos();
					AttrTable att = objects[i].getShareAttLib();
					int fill = objects[i].getFillAttRow();
					int fillIndex = objects[i].getFillAttLib();
					// The fill info is invalidated only when all three hold: the fill is visible,
					// the fill type is 0 and the gradient angle is 5.
					if (CellAttributes3.isFillVisible(att, fill, fillIndex)
							&& CellAttributes3.getFillType(att, fill, fillIndex) == 0
							&& CellAttributes3.getGradientAngle(att, fill, fillIndex) == 5) {
						objects[i].getFillInfo().invalidate();
					}
					objects[i].getShapeByPointer().setChanged(true);
				}
				// Data pointers are restored in the same modes in which the constructor recorded
				// them.
				if (mode != 4 && mode != 6 && mode != 7 && mode != 9 
						&& mode != 10 && mode != 11) {
					SolidContentInterface dataByPointer = objects[i].getDataByPointer();
					JalsaLioData data = dataByPointer instanceof JalsaLioData ? (JalsaLioData)dataByPointer : null;
					// A JalsaLio object is removed from its layout pool before its data pointer
					// changes and is added back only if the remapped data is JalsaLio too. This
					// keeps the pool from holding an object under stale data.
					if (data != null) {
						data.getSession().getLayoutContext().getPool().removeObject(objects[i]);
					}
					int dataPointer = DoorsUtil.remapPointer(sheet,
							48, dataPointers[i], newSheet,
							48, objects[i].getDataPointer(),
							sheetIndex, sheetIndex);
					objects[i].setDataPointer(dataPointer);
					dataByPointer = objects[i].getDataByPointer();
					if(dataByPointer != null){
						dataByPointer.setSolidObject(objects[i]);
						data = dataByPointer instanceof JalsaLioData ? 
								(JalsaLioData)dataByPointer : null;
						if (data != null) {
							data.getSession().getLayoutContext().getPool().addObject(objects[i]);
						}
					}
				}
			}
			// The recalc flag is on only while the content size is recomputed for this mediator.
			// This runs for every object, whatever the mode.
			objects[i].setRecalc(true);
			objects[i].resetContentSize(mediator);
			objects[i].setRecalc(false);
			SolidContentInterface dataByPointer = objects[i].getDataByPointer();
			if (reselectAfterRestore && dataByPointer != null && dataByPointer instanceof JalsaLioData) {
				// Linked JalsaLio of application type 1 is not refreshed here. Its owner is queued
				// once, and every queued owner is refreshed after the loop, so shared owners
				// refresh a single time. Other JalsaLio refreshes at once and recalculates its
				// text box.
				if (objects[i].getApplicationType() == 1
						&& ObjectRenderUtil.isLinked(objects[i])) {
					if (delayUp == null) {
						delayUp = new Vector<ISolidObject>();
					}
					((JalsaLioData) dataByPointer).setSuppressed(false);
					ISolidObject parent = BorderUtil.findOwner(objects[i]);
					if (!delayUp.contains(parent)) {
						delayUp.add(parent);
					}
				} else {
					((JalsaLioData) dataByPointer).refresh();
					if (mediator.getView() != null) {
						mediator.getView().recalcTextBox(objects[i], 2);
					}
				}
			}
            // After each object, its enclosing group (or the object itself when there is none) is
            // updated and the view is refreshed.
            GroupShape groupShape = Dispatch.findGroupShape(objects[i]);
            CustomBarActionListener.updateShape(groupShape == null ? objects[i] : groupShape, true);
            CustomBarActionListener.refreshView(false, null, null, false);
            if(!(flag) && angle !=  objects[i].getRotateAngle()){
            	flag =true;
            }
		}
		// Each queued owner is refreshed only if its data is still JalsaLio data.
		if (delayUp != null) {
			for (int i = 0; i < delayUp.size(); ++i) {
				if (delayUp.get(i).getDataByPointer() instanceof JalsaLioData) {
					((JalsaLioData) delayUp.get(i).getDataByPointer()).refresh();
				}
			}
		}
		
		validCount = objects.length;
		// Second pass after all restores. Enclosing groups are flagged to recalculate their
		// bounds, and objects without a parent are detached by CurveConverter.
		for (int i = 0; i < validCount; ++i) {
			if (objects[i] != null) {
				GroupShape groupShape = Dispatch.findGroupShape(objects[i]);
				if (groupShape != null) {
					groupShape.setRecalcBounds(true);
				}//if
				if (objects[i].getParentObject() == null) {
					CurveConverter.detachOrphan(objects[i]);
				}//if
			}//if
		}//for
		
		// 保存当前状态，供下一次撤销/恢复使用
		length = objects.length;
		// The live state captured at the start becomes the saved state, so the next undo or redo
		// restores what was showing before this call.
		for (int i = 0; i < length; i++) {
			if (mode == 0 || mode == -1 || mode == 3
					|| mode == 7 || mode == 9 || mode == 8 || mode == 10 || mode == 11) {
				solidAttIndexes[i] = newSolidAttIndexes[i];
				fillAttIndexes[i] = newFillAttIndexes[i];
				lineAttIndexes[i] = newLineAttIndexes[i];
				lineOtherAttIndexes[i] = newLineOtherAttIndexes[i];
				shadowAttIndexes[i] = newShadowAttIndexes[i]; 
				reflectAttIndexes[i] = newReflectAttIndexes[i];
				shineAttIndexes[i] = newShineAttIndexes[i];
				threeDAttIndexes[i] = newThreeDAttIndexes[i];
				textAttIndexes[i] = newTextAttIndexes[i];
				jalsaLioFlags[i] = newJalsaLioFlags[i];
				smartChangeFlags[i] = newSmartChangeFlags[i];
			}

			if (mode == 2 || mode == -1 || mode == 10) {
				// The inner short arrays are shared with newShortData. The next capture replaces
				// its entries instead of editing them.
				shortData = (short[][])newShortData.clone();
			}

			if (mode == 1 || mode == -1 || (mode == 3) || (mode == 7) 
					|| mode == 9 || mode == 8 || mode == 4 || (mode == 6) ||
					mode == 5 || mode == 10 || mode == 11) {
				objectIds[i] = newObjectIds[i];
				names[i] = newNames[i];
				widths[i] = newWidths[i];
				heights[i] = newHeights[i];
				
				xs[i] = newXs[i];
				ys[i] = newYs[i];
				locations[i] = newLocations[i];
				objectTypes[i] = newObjectTypes[i];
				shapeTypes[i] = newShapeTypes[i];
				shapeTypesSM[i] = newShapeTypesSM[i];
				applicationTypes[i] = newApplicationTypes[i];
				if (mode != 4 && mode != 5 && mode != 7 && mode != 8) {
					shapePointers[i] = newShapePointers[i];
				}
				if (mode != 4 && mode != 6 && mode != 7 &&
						mode != 9 && mode != 10 && mode != 11) {
					dataPointers[i] = newDataPointers[i];
				}
			}
			// Texture (connector) shape types have their aim recomputed from
			// the restored object.
			if(ShapeUtil.isTextureShapeType(objects[i].getShapeType())){
				IBaseShape lineShape = objects[i].getShapeByPointer();
				lineShape.updateAimByPoint(objects[i]);
			}
		}

		// The editor's bounds and background are always refreshed. The holder is updated only when
		// reselecting and the first object has application type 2. A selection event with false is
		// fired only when notifyChange is set.
		if (mediator != null && mediator.getView() != null) {
			ShapeView view = mediator.getView();
			view.resetEditorBounds();
			view.changeEditorBackground();
			if (reselectAfterRestore && objects[0].getApplicationType() == 2) {
				mediator.updateHolder(objects, 8);
			}
			
			if (this.notifyChange) {
				mediator.getModel().fireStateChangeEvent(
						SelectionEvent.obtainMultiFlagged(view, objects, false));
			}
		}
		
		// For app type 2, the slide layout is refreshed in the modes that restore data pointers. A
		// selection event with true is fired when a rotation changed and both a document and a
		// view exist.
		if (mediator.getAppType() == 2) {
			if (mode != 4 && mode != 6 && mode != 7 &&
					mode != 9 && mode != 10 && mode != 11) {
				SlideUtils.refreshSlideLayout(mediator, objects);
			}
			DocumentModel obj000 = ((DocumentModel) mediator.getModel());
			if (flag && obj000.getDocument() != null
					&& mediator.getView() != null) {
				mediator.getModel().fireStateChangeEvent(
						SelectionEvent.obtainMultiFlagged(mediator.getView(), objects, true));
			}
		}
		// Clears the shared flag that was set at the start of applyState.
		CurveConverter.updating = false;
	}

}
