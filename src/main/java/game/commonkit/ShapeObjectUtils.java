/*
 * Static helpers for the shape editor that flatten, filter and inspect arrays of ISolidObject,
 * plus a few geometry helpers for outlines and rotation. The array helpers share one pattern:
 * groups (and, in expandGroups, canvases) are opened one level through getObjects or
 * getDirectChild, and then a per-object test decides what is kept. Many of them return the input
 * array itself when nothing is dropped, and null when nothing is left, so callers must handle both
 * an alias and a null. rotateShape writes into one static AffineTransform that any caller of
 * getSharedTransform also sees.
 */
package game.commonkit;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeUtils;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Vector;

public class ShapeObjectUtils {

	public static final int DEFAULT_SIZE = 200;

	/**
	 * 无重复的集合形状的所有路径点;
	 * @param shape
	 * @return
	 */
	public static Vector collectPathPoints(Shape shape) {
		if (shape == null) {
			return null;
		}
		Vector vector = new Vector();
		PathIterator pathIterator = shape.getPathIterator(null, 0.001f);
		float[] flatSeg = new float[6];
		Point2D.Float pf = null;
		// A close segment writes no coordinates, so flatSeg still holds the last point read, and
		// the duplicate check drops it.
		while (pathIterator.isDone() == false) {
			int segType = pathIterator.currentSegment(flatSeg);
			if ((PathIterator.SEG_MOVETO == segType) || (PathIterator.SEG_LINETO == segType)
					|| (PathIterator.SEG_CLOSE == segType)) {
				if (pf == null) {
					pf = new Point2D.Float();
				}
				// Every stored point needs its own instance, because setLocation changes the
				// object it is called on; the template pf itself is never added.
				Point2D.Float op = (Point2D.Float) pf.clone();
				op.setLocation(flatSeg[0], flatSeg[1]);
				// 忽略重复的点
				if (vector.contains(op) == false) {
					vector.add(op);
				}
			}
			pathIterator.next();
		}
		return vector;
	}
	
	/**
	 * 旋转图形轮廓
	 * @param sx
	 * @param sy
	 * @param rotation
	 * @param shape
	 * @return
	 */
	public static Shape rotateShape(double sx, double sy, double rotation, Shape shape) {
		if (rotation != 0) {
			AffineTransform af = getSharedTransform();
			// setToRotation replaces the whole matrix, so anything a caller left in the shared
			// transform is lost here, and after this call the shared transform holds the rotation.
			af.setToRotation(rotation, sx, sy);
			return af.createTransformedShape(shape);
		}
		return shape;
	}
	
	/**
	 * 共享变换矩阵
	 * 
	 * @return
	 */
	public static final AffineTransform getSharedTransform() {
		return sharedTransform;
	}

	private static AffineTransform sharedTransform = new AffineTransform();

	/**
	 * 数组中如果包含有组对象或画布对象，则返回扁平化的对象数组
	 * 
	 * @param objs
	 * @return 空数组时返回null
	 */
	public static ISolidObject[] expandGroups(ISolidObject[] objs) {
		if (objs == null) {
			return objs;
		}
		// 检测是否含有组对象
		int cnt = 0, i, j;
		boolean hasGroupObj = false;
		for (i = 0; i < objs.length; i++) {
			if (objs[i] != null && (objs[i].isGroup() || objs[i].isCanvasObject())) {
				if (hasGroupObj == false) {
					hasGroupObj = true;
				}
				// The size is taken from getObjects here and the fill below calls getObjects again
				// through expandGroupOrCanvas, so both calls must return the same number of
				// children.
				cnt += objs[i].getObjects().length;
			} else {
				cnt++;
			}
		}
		// Only when no group or canvas was seen does the input go back as it is, since a group
		// with exactly one child would also leave cnt equal to the length.
		if (cnt == objs.length && hasGroupObj == false) {
			return objs.length == 0 ? null : objs;
		}
		ISolidObject[] objnorm = new ISolidObject[cnt], groupobjs;
		for (i = 0, j = 0; i < objs.length; i++) {
			if (objs[i] == null) {
				continue;
			}
			groupobjs = expandGroupOrCanvas(objs[i]);
			if (groupobjs == null) {
				continue;
			}
			for (int k = 0; k < groupobjs.length; k++) {
				objnorm[j++] = groupobjs[k];
			}
		}
		return objnorm == null || objnorm.length == 0 ? null : objnorm;
	}

	/**
	 * A group or canvas gives its getObjects array, which may be null. Any other object comes back
	 * wrapped in a one-element array. obj must not be null.
	 */
	public static ISolidObject[] expandGroupOrCanvas(ISolidObject obj) {
		ISolidObject[] objs;
		if (obj.isGroup() || obj.isCanvasObject()) {
			objs = obj.getObjects();
		} else {
			objs = new ISolidObject[] { obj };
		}
		return objs;
	}

	/**
	 * 对象数组中如果包含有组合对象，则返回扁平化的对象
	 * 
	 * @param objs
	 * @return
	 */
	public static ISolidObject[] flattenGroupArray(ISolidObject[] objs) {
		if (objs == null) {
			return objs;
		}
		// 检测是否含有组对象
		int cnt = 0, i, j;
		boolean hasGroupObj = false;
		ISolidObject[] objnorm;
		for (i = 0; i < objs.length; i++) {
			if (objs[i] != null && objs[i].isGroup()) {
				if (hasGroupObj == false) {
					hasGroupObj = true;
				}
				cnt += objs[i].getObjects().length;
			} else {
				cnt++;
			}
		}
		if (cnt == objs.length && hasGroupObj == false) {
			return objs;
		}
		objnorm = new ISolidObject[cnt];
		for (i = 0, j = 0; i < objs.length; i++) {
			if (objs[i] == null) {
				continue;
			}
			ISolidObject[] groupobjs = expandGroup(objs[i]);
			if (groupobjs == null) {
				continue;
			}
			for (int k = 0; k < groupobjs.length; k++) {
				objnorm[j++] = groupobjs[k];
			}
		}
		return objnorm;
	}

	/**
	 * 返回扁平化的对象，排除父对象类型为21的子对象
	 * 
	 * @param objs
	 * @return 扁平化后的对象
	 */
	public static ISolidObject[] excludeJalsaLioChildren(ISolidObject[] objs) {
		if (objs == null) {
			return objs;
		}
		// 检测是否含有组对象
		int cnt = 0, i;
		boolean hasGroupObj = false;
		ISolidObject[] objnorm;
		for (i = 0; i < objs.length; i++) {
			if (objs[i] != null && objs[i].isGroup()) {
				if (hasGroupObj == false) {
					hasGroupObj = true;
				}
				cnt += objs[i].getObjects().length;
			} else {
				cnt++;
			}
		}
		if (cnt == objs.length && hasGroupObj == false) {
			return objs;
		}

		// 去除父对象类型为21的子对象
		Vector validObjs = new Vector();
		for (i = 0; i < objs.length; i++) {
			if (objs[i] == null) {
				continue;
			}
			ISolidObject[] groups = expandGroup(objs[i]);
			if (groups == null) {
				continue;
			}
			for (int k = 0; k < groups.length; k++) {
				// The parent is cast to ISolidObject to read its type, so a parent of any other
				// class would throw ClassCastException.
				if ((groups[k].getParentObject() != null) && ((ISolidObject) groups[k].getParentObject()).getObjectType() == 21) {
					continue;
				}
				validObjs.add(groups[k]);
			}
		}
		if (validObjs != null) {
			objnorm = new ISolidObject[validObjs.size()];
			for (i = 0; i < objnorm.length; i++) {
				objnorm[i] = (ISolidObject) validObjs.get(i);
			}
		} else {
			objnorm = objs;
		}
		return objnorm;
	}

	/**
	 * 移除含有内容的自由表格对象；只有一个对象时原样返回
	 * 
	 * @param objs
	 * @return
	 */
	public static ISolidObject[] removeFreeTableContent(ISolidObject[] objs) {
		if (objs == null) {
			return null;
		}
		int len = objs.length;
		if (len == 1 && objs[0].isPGFreeTable() && objs[0].hasContent()) {
			return objs;
		}
		// 统计非自由表格数量
		int validCount = 0;
		for (int i = 0; i < len; i++) {
			if ((!objs[i].isPGFreeTable()) || (!objs[i].hasContent())) {
				++validCount;
			}
		}
		if (validCount == len) {
			return objs;
		} else if (validCount == 0) {
			return null;
		}
		// 复制非自由表格对象
		ISolidObject[] validObjs = new ISolidObject[validCount];
		int index = 0;
		for (int i = 0; i < len; i++) {
			if ((!objs[i].isPGFreeTable()) || (!objs[i].hasContent())) {
				validObjs[index] = objs[i];
				++index;
			}
		}
		return validObjs;
	}

	/**
	 * 移除所有对象类型为3的对象；只有一个对象时原样返回
	 * 
	 * @param objs
	 * @return
	 */
	public static ISolidObject[] removeType3Objects(ISolidObject[] objs) {
		if (objs == null) {
			return null;
		}
		int len = objs.length;
		if (len == 1 && objs[0].getObjectType() == 3) {
			return objs;
		}
		// 统计类型不为3的对象
		int validCount = 0;
		for (int i = 0; i < len; i++) {
			if (objs[i].getObjectType() != 3) {
				++validCount;
			}
		}
		if (validCount == len) {
			return objs;
		} else if (validCount == 0) {
			return null;
		}
		// 复制类型不为3的对象
		ISolidObject[] validObjs = new ISolidObject[validCount];
		int index = 0;
		for (int i = 0; i < len; i++) {
			if (objs[i].getObjectType() != 3) {
				validObjs[index] = objs[i];
				++index;
			}
		}
		return validObjs;
	}

	/**
	 * 只保留满足ShapeUtils#isMatchingObject的对象
	 * 
	 * @param ioa
	 * @return
	 */
	public static ISolidObject[] filterMatching(ISolidObject[] ioa) {
		if (ioa == null) {
			return null;
		}
		int len = ioa.length;
		if (len == 1 && ShapeUtils.isMatchingObject(ioa[0])) {
			return ioa;
		}
		// 统计满足条件的对象
		int validCount = 0;
		for (int i = 0; i < len; i++) {
			if (ShapeUtils.isMatchingObject(ioa[i])) {
				++validCount;
			}
		}
		if (validCount == len) {
			return ioa;
		} else if (validCount == 0) {
			return null;
		}
		// 复制满足条件的对象
		ISolidObject[] validObjs = new ISolidObject[validCount];
		int index = 0;
		for (int i = 0; i < len; i++) {
			if (ShapeUtils.isMatchingObject(ioa[i])) {
				validObjs[index] = ioa[i];
				++index;
			}
		}
		return validObjs;
	}

	/**
	 * 收集选择集列表中满足条件的元素，如果是组合对象，则收集组合对象中满足条件的元素
	 * 
	 * @param selobjs
	 * @return
	 */
	public static ISolidObject[] collectMatchingChildren(ISolidObject[] selobjs) {
		if (selobjs == null) {
			return selobjs;
		}
		// 对象列表，可能扩展组合对象
		Vector items = new Vector();
		for (int index = 0, size = selobjs.length; index < size; index++) {
			if (selobjs[index] == null) {
				continue;
			}
			ISolidObject[] objs = expandGroup(selobjs[index]);
			if (objs == null) {
				continue;
			}
			// 扩展了组合对象
			for (int k = 0, nl = objs.length; k < nl; k++) {
				if (objs[k] == null) {
					continue;
				}
				if (ShapeUtils.isMatchingChild(objs[k])) {
					items.add(objs[k]);
				}
			}
		}
		if (items != null) {
			selobjs = new ISolidObject[items.size()];
			for (int items_i = 0, len = selobjs.length; items_i < len; items_i++) {
				selobjs[items_i] = (ISolidObject) items.get(items_i);
			}
		}
		return selobjs;
	}

	/**
	 * 扩展组合对象
	 * 
	 * @param ioj
	 * @return
	 */
	public static ISolidObject[] expandGroup(ISolidObject ioj) {
		ISolidObject[] ioa;
		if (ioj.isGroup()) {
			ioa = ioj.getObjects();
		} else {
			ioa = new ISolidObject[] { ioj };
		}
		return ioa;
	}

	/**
	 * 获取组合对象的直接子对象，复合子对象展开为其子对象<br>
	 * (类型为27且有条码的对象，以及非智能图形的画布对象不展开)
	 * 
	 * @param obj
	 * @return 非组合对象时返回只含该对象的数组，没有子对象时返回null
	 */
	public static ISolidObject[] getFlattenedChildren(ISolidObject obj) {
		if ((obj == null) || (obj.isGroup() == false)) {
			return new ISolidObject[] { obj };
		}
		ISolidObject[] objs = obj.getDirectChild();
		ArrayList al = new ArrayList();
		int objs_len = objs != null ? objs.length : 0;
		for (int i = 0; i < objs_len; i++) {
			obj = objs[i];
			if (objs != null) {
				if (obj.isComposite() == false) {
					al.add(obj);
					continue;
				} else {
					// Type-27 objects with a barcode, and canvases that are not JalsaLio, are kept
					// whole even though they are composite.
					if (((obj.getObjectType() == 27) && (BarcodeUtils.getBarcode(obj) != null))
							|| ((obj.isCanvasObject()) && (obj.isJalsaLioCan() == false))) {
						al.add(obj);
						continue;
					} else {
						ISolidObject[] children = obj.getObjects();
						if (children != null) {
							for (ISolidObject child : children) {
								al.add(child);
							}
						}
					}
				}
			}
		}
		objs = null;
		if (al.size() > 0) {
			// The one-slot template is only a type hint; with at least one element, toArray fills
			// it if it fits or allocates an array of the exact size.
			objs = (ISolidObject[]) al.toArray(new ISolidObject[1]);
			al.clear();
		}
		return objs;
	}

	/**
	 * A new array holding the same objects (the objects themselves are not copied), or null
	 * for null, so that a command's two arrays never share one instance.
	 * 
	 * @param objs
	 * @return
	 */
	public static ISolidObject[] copyObjects(ISolidObject[] objs) {
		if (objs == null) {
			return null;
		}
		ISolidObject[] copy = new ISolidObject[objs.length];
		System.arraycopy(objs, 0, copy, 0, objs.length);
		return copy;
	}

	/**
	 * 从数组中移除空对象
	 * 
	 * @param objs
	 * @return
	 */
	public static ISolidObject[] removeNulls(ISolidObject[] objs) {
		if ((objs == null) || (objs.length == 0)) {
			return objs;
		}
		ArrayList al = new ArrayList();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] != null) {
				al.add(objs[i]);
			}
		}
		int size = al.size();
		if (size == 0) {
			return new ISolidObject[0];
		}
		return (ISolidObject[]) al.toArray(new ISolidObject[size]);
	}

	/**
	 * 获取已选择的子对象
	 * 
	 * @param objs
	 * @return
	 */
	public static ISolidObject[] getSelectedChildren(ISolidObject[] objs) {
		if ((objs == null) || (objs.length == 0)) {
			return null;
		}
		if ((objs.length != 1) || (objs[0] == null) || (objs[0].isGroup() == false)) {
			return objs;
		}
		ISolidObject[] original = objs;
		objs = objs[0].getObjects();
		if ((objs == null) || (objs.length == 0)) {
			return null;
		}
		int count = 0;
		int objs_len = objs.length;
		int objs_index = 0;
		// When the first child has JalsaLio type -2 and is selected, all the remaining children
		// are returned whether or not they are selected. For example, children [A(-2, selected),
		// B, C] give [B, C].
		if ((objs[0].getJalsaLio_Type() == -2) && (objs[0].isSelected())) {
			ISolidObject[] objs_new = new ISolidObject[objs_len - 1];
			for (int i = 0; i < objs_len - 1; i++) {
				objs_new[objs_index++] = objs[i + 1];
			}
			return objs_new;
		}
		for (int i = 0; i < objs_len; i++) {
			// A selected JalsaLio canvas that has its own selected objects is not counted. The
			// selection is taken to lie inside it.
			if ((objs[i].isSelected()) && ((!objs[i].isJalsaLioCan()) || (objs[i].getSelectedObjects() == null))) {
				count++;
			}
		}
		// When every child counts as selected, the group's own children array is returned, not a
		// copy.
		if (count == objs_len) {
			return objs;
		}
		// 没有选择的子对象时返回原数组
		if (count == 0) {
			// With nothing selected inside, the caller gets back its original one-element array
			// holding the group itself.
			return original;
		}
		ISolidObject[] objs_new = new ISolidObject[count];
		objs_index = 0;
		for (int i = 0; i < objs_len; i++) {
			if ((objs[i].isSelected()) && ((!objs[i].isJalsaLioCan()) || (objs[i].getSelectedObjects() == null))) {
				objs_new[objs_index++] = objs[i];
			}
		}
		return objs_new;
	}

	/**
	 * 筛选对象类型为0或17的对象
	 * 
	 * @param ioa
	 * @return
	 */
	public static final ISolidObject[] filterPlainObjects(ISolidObject[] ioa) {
		if (ioa == null) {
			return null;
		}
		ArrayList items = new ArrayList();
		for (int index = 0; index < ioa.length; index++) {
			if (ioa[index] != null) {
				if ((ioa[index].getObjectType() == 0) || (ioa[index].getObjectType() == 17)) {
					items.add(ioa[index]);
				}
			}
		}
		if (items.size() == 0) {
			return null;
		}
		if (items.size() == ioa.length) {
			return ioa;
		}
		return (ISolidObject[]) items.toArray(new ISolidObject[items.size()]);
	}

	/**
	 * 筛选对象类型为35的对象，没有时返回null
	 * 
	 * @param objs
	 * @return
	 */
	public static ISolidObject[] filterType35Objects(ISolidObject[] objs) {
		if ((objs == null) || (objs.length == 0)) {
			return null;
		}
		ArrayList items = new ArrayList();
		for (int index = 0; index < objs.length; index++) {
			if ((objs[index] != null) && (objs[index].getObjectType() == 35)) {
				items.add(objs[index]);
			}
		}
		if (items.size() == 0) {
			return null;
		}
		if (items.size() == objs.length) {
			return objs;
		}
		return (ISolidObject[]) items.toArray(new ISolidObject[items.size()]);
	}

	/**
	 * 返回编辑器中唯一被选择的类型为27的对象 <br>
	 * 或被选择组合中唯一的类型为27的直接子对象
	 * 
	 * @param mediator
	 *            IShapeMediator
	 * @return ISolidObject
	 */
	public static final ISolidObject getSingleSelectedObject(IShapeMediator mediator) {
		ISolidObject objs[] = mediator.getSelectedObjects();
		if ((objs == null) || (objs.length != 1)) {
			return null;
		}
		if (objs[0].getObjectType() == 27) {
			return objs[0];
		}
		if (objs[0].isGroup()) {
			ISolidObject[] subobjs = objs[0].getDirectChild();
			if ((subobjs != null) && (subobjs.length == 1) && (subobjs[0].getObjectType() == 27)) {
				return subobjs[0];
			}
		}
		return null;
	}

	/**
	 * 将分类及样式编号映射为形状类型
	 * 
	 * @param category
	 * @param styleType
	 * @return 没有对应形状时返回-1
	 */
	public static int mapShapeType(int category, int styleType) {
		int shapeType = -1;
		if (category == 0) {
			// Styles 0 to 2 give 20 and any higher style gives 0.
			shapeType = styleType < 3 ? 20 : 0;
		} else if (category == 1) {
			// Styles up to 2 give 32, 3 to 5 give 33, and 6 and above give 37.
			if (styleType <= 2) {
				shapeType = 32;
			} else if (styleType >= 6) {
				shapeType = 37;
			} else {
				shapeType = 33;
			}
		} else if (category == 2) {
			switch (styleType) {
			case 0:
				shapeType = 1;
				break;
			case 1:
			case 2:
				shapeType = 6 + styleType;
				break;
			case 3:
				shapeType = 4;
				break;
			case 4:
				shapeType = 2;
				break;
			case 5:
				shapeType = 10;
				break;
			case 6:
			case 7:
				shapeType = styleType - 1;
				break;
			case 8:
				shapeType = 3;
				break;
			case 9:
				shapeType = 9;
				break;
			case 10:
				shapeType = 11;
				break;
			case 11:
				shapeType = 56;
				break;
			case 12:
				shapeType = 22;
				break;
			case 13:
				shapeType = 16;
				break;
			case 14:
				shapeType = 84;
				break;
			case 15:
				shapeType = 65;
				break;
			case 16:
				shapeType = 96;
				break;
			case 17:
				shapeType = 23;
				break;
			case 18:
				shapeType = 57;
				break;
			case 19:
				shapeType = 95;
				break;
			case 20:
				shapeType = 74;
				break;
			case 21:
				shapeType = 73;
				break;
			case 22:
				shapeType = 183;
				break;
			case 23:
				shapeType = 184;
				break;
			case 24:
				shapeType = 19;
				break;
			case 25:
				shapeType = 185;
				break;
			case 26:
				shapeType = 186;
				break;
			case 27:
				shapeType = 21;
				break;
			case 28:
			case 29:
			case 30:
			case 31:
				shapeType = 57 + styleType;
				break;
			case 32:
				shapeType = 500;
				break;
			case 33:
				shapeType = 501;
				break;
			case 34:
				shapeType = 723;
				break;
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
				shapeType = 716 + (styleType - 35);
				break;
			case 42:
				shapeType = 706;
				break;
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
				shapeType = 707 + (styleType - 43);
				break;
			case 52:
				shapeType = 728;
				break;
			default:
				break;
			}
		} else if (category == 3) {
			switch (styleType) {
			case 0:
				shapeType = 13;
				break;
			case 1:
				shapeType = 66;
				break;
			case 2:
				shapeType = 68;
				break;
			case 3:
				shapeType = 67;
				break;
			case 4:
				shapeType = 69;
				break;
			case 5:
				shapeType = 70;
				break;
			case 6:
				shapeType = 76;
				break;
			case 7:
				shapeType = 182;
				break;
			case 8:
				shapeType = 91;
				break;
			case 9:
				shapeType = 101;
				break;
			case 10:
				shapeType = 89;
				break;
			case 11:
				shapeType = 90;
				break;
			case 12:
				shapeType = 102;
				break;
			case 13:
				shapeType = 103;
				break;
			case 14:
				shapeType = 104;
				break;
			case 15:
				shapeType = 105;
				break;
			case 16:
				shapeType = 93;
				break;
			case 17:
				shapeType = 94;
				break;
			case 18:
				shapeType = 15;
				break;
			case 19:
				shapeType = 55;
				break;
			case 20:
				shapeType = 78;
				break;
			case 21:
				shapeType = 77;
				break;
			case 22:
				shapeType = 79;
				break;
			case 23:
				shapeType = 80;
				break;
			case 24:
				shapeType = 81;
				break;
			case 25:
				shapeType = 82;
				break;
			case 26:
				shapeType = 83;
				break;
			case 27:
				shapeType = 99;
				break;
			default:
				break;
			}
		} else if (category == 4) {
			if (styleType == 0) {
				shapeType = 109;
			} else if (styleType == 1) {
				shapeType = 176;
			} else if (styleType <= 12) {
				shapeType = 108 + styleType;
			} else if (styleType == 13) {
				shapeType = 177;
			} else if (styleType > 21 && styleType < 24) {
				if (styleType == 22) {
					shapeType = 130;
				} else {
					shapeType = 135;
				}
			} else {
				shapeType = 107 + styleType;
			}
		} else if (category == 5) {
			switch (styleType) {
			case 0:
				shapeType = 71;
				break;
			case 1:
				shapeType = 72;
				break;
			case 2:
				shapeType = 187;
				break;
			case 3:
				shapeType = 12;
				break;
			case 4:
				shapeType = 58;
				break;
			case 5:
				shapeType = 59;
				break;
			case 6:
				shapeType = 92;
				break;
			case 7:
				shapeType = 60;
				break;
			case 8:
				shapeType = 54;
				break;
			case 9:
				shapeType = 53;
				break;
			case 10:
				shapeType = 108;
				break;
			case 11:
				shapeType = 107;
				break;
			case 12:
				shapeType = 97;
				break;
			case 13:
				shapeType = 98;
				break;
			case 14:
				shapeType = 64;
				break;
			case 15:
				shapeType = 188;
				break;
			case 16:
				shapeType = 724;
				break;
			case 17:
				shapeType = 725;
				break;
			case 18:
				shapeType = 726;
				break;
			case 19:
				shapeType = 727;
				break;
			default:
				break;
			}
		} else if (category == 6) {
			switch (styleType) {
			case 0:
				shapeType = 61;
				break;
			case 1:
				shapeType = 62;
				break;
			case 2:
				shapeType = 63;
				break;
			case 3:
				shapeType = 106;
				break;
			case 4:
				shapeType = 180;
				break;
			case 5:
				shapeType = 47;
				break;
			case 6:
				shapeType = 48;
				break;
			case 7:
				shapeType = 49;
				break;
			case 8:
				shapeType = 179;
				break;
			case 9:
				shapeType = 44;
				break;
			case 10:
				shapeType = 45;
				break;
			case 11:
				shapeType = 46;
				break;
			case 12:
				shapeType = 178;
				break;
			case 13:
				shapeType = 41;
				break;
			case 14:
				shapeType = 42;
				break;
			case 15:
				shapeType = 43;
				break;
			case 16:
				shapeType = 181;
				break;
			case 17:
				shapeType = 50;
				break;
			case 18:
				shapeType = 51;
				break;
			case 19:
				shapeType = 52;
				break;
			case 20:
				shapeType = 503;
				break;
			case 21:
				shapeType = 502;
				break;
			default:
				break;
			}
		} else if (category == 7) {
			switch (styleType) {
			case 0:
				shapeType = 189;
				break;
			case 1:
				shapeType = 190;
				break;
			case 2:
				shapeType = 191;
				break;
			case 3:
				shapeType = 192;
				break;
			case 4:
				shapeType = 194;
				break;
			case 5:
				shapeType = 193;
				break;
			case 6:
				shapeType = 196;
				break;
			case 7:
				shapeType = 195;
				break;
			case 8:
				shapeType = 197;
				break;
			case 9:
				shapeType = 198;
				break;
			case 10:
				shapeType = 199;
				break;
			case 11:
				shapeType = 200;
				break;
			// The style numbers 1001 to 1005 all map to the same shape type 1.
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 1005:
				shapeType = 1;
				break;
			default:
				break;
			}
		}
		// A separate if rather than another else-if, but category 12 matches none of the earlier
		// branches, so it cannot override them. Styles 0 to 5 give 700 to 705.
		if(category == 12) {
			if(styleType >= 0 && styleType <= 5) {
				shapeType = 700 + styleType;
			}
		}
		return shapeType;
	}

	/**
	 * 判断数组是否只含一个受支持的对象
	 * 
	 * @param objs
	 * @return 对象是一个数组且唯一有效则true,否则false
	 */
	public static boolean isSingleSupported(ISolidObject[] objs) {
		if ((objs != null) && (objs.length == 1) && isSupportedObject(objs[0])) {
			return true;
		}
		return false;
	}

	/**
	 * 判断对象的对象类型与形状类型是否受支持
	 * 
	 * @param obj
	 * @return
	 */
	public static boolean isSupportedObject(ISolidObject obj) {
		if (obj == null) {
			return false;
		}
		int odtype = obj.getObjectType();
		int shapetype = obj.getShapeType();
		boolean supported =
				((odtype == 1)
						|| (odtype == 7)
						|| (odtype == 36)
						|| (odtype == 23)
						|| (odtype == 10)
						|| (odtype == 18)
						|| (odtype == 28)
						|| (odtype == 3)
				)
						&& shapetype != 20
						&& ObjectRenderUtil.isConnectorType(shapetype, false) == false
						&& obj.isGroup() == false
						&& shapetype != 500
						&& shapetype != 501
		;
		return supported;
	}

	/**
	 * 获取根对象
	 * 
	 * @param obj
	 * @return
	 */
	public static final ISolidObject getRootParent(ISolidObject obj) {
		if ((obj == null) || (obj.getObjectType() == 20)) {
			return null;
		}
		ISolidObject ooc = (ISolidObject) obj.getParentObject();
		if (ooc != null) {
			while (ooc.getParentObject() != null) {
				ooc = (ISolidObject) ooc.getParentObject();
			}
			return ooc;
		}
		return null;
	}

	/**
	 * 获取文本显示，如果是组合对象则取其唯一被选择的子对象
	 * 
	 * @param ioj
	 * @return
	 */
	public static String getDisplayText(ISolidObject ioj) {
		if (ioj.isGroup()) {
			ISolidObject[] objs = getSelectedChildren(new ISolidObject[] { ioj });
			if (objs == null || objs.length != 1) {
				return "";
			}
			ioj = objs[0];
		}
		// For JalsaLio, the text comes from the leader object when that object is type 21.
		if (ioj.isJalsaLio()) {
			ISolidObject lobj = ioj.getLeaderObject();
			if (lobj != null && lobj.getObjectType() == 21) {
				return lobj.getShowText();
			}
		}
		return ioj.getShowText();
	}

}
