/*
 * Static helpers for a coordinate-system shape: a cross-shaped path built on a shape's outline, a
 * mapping of integer codes to categories, moving the system's center to a point, and opening the
 * formula dialog and the curve editor. It also hit-tests the system, the curves it holds and its
 * axes, lists the names offered in the formula input, and reverses the axes as an undoable edit.
 * The class keeps no fields; hit testing reuses the transform from
 * ShapeObjectUtils.getSharedTransform.
 */
package shape.calc;

import constants.ShapeTypeTable;
import app.graph.formula.dialog.FormulaDialog;
import app.graph.formula.GraphController;
import ruler.CoordinateSystem;
import ruler.CurveData;
import app.clipboard.HitTester;
import app.clipboard.ShapeCursor;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeUtils;
import game.commonkit.ShapeObjectUtils;
import emo.doors.ConfigStore;
import emo.doors.DoorsUtil;
import emo.doors.SheetTable;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class ShapeUtil {

	/******************************************************************************************
	 * 创建十字光标路径对象。
	 * 以图形的填充路径为基础，附加穿过中心的水平线和竖直线。
	 *
	 * @param  shape	图形。
	 * @return 十字光标路径对象。
	 ******************************************************************************************/
	public static final GeneralPath createCrossPath(IBaseShape shape) {
		float  left = shape.getStartX();
		float   top = shape.getStartY();
		float right = shape.getEndX();
		float bottom = shape.getEndY();
		float cx = shape.getCenterX();
		float cy = shape.getCenterY();

		GeneralPath path = new GeneralPath(shape.getFillShape());
		// Passing false keeps each line a separate subpath instead of joining it to the fill
		// outline.
		path.append(new Line2D.Float(left, cy, right,  cy), false);
		path.append(new Line2D.Float(cx, top,   cx, bottom), false);
		return path;
	}

	/**
	 * 将代码映射为对应的分类值。
	 */
	public static final short mapCodeToType(int operator) {
		// Codes 0-3 give 0, 4-11 give 1, 12-16 give 2, 17-18 give 3, 19 gives 6, 20 gives 4 and 21
		// gives 5; any other code, negatives included, gives 0.
		switch (operator) {
		case 0:
		case 1:
		case 2:
		case 3:
			return 0;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			return 1;
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			return 2;
		case 17:
		case 18:
			return 3;
		case 19:
			return 6;
		case 20:
			return 4;
		case 21:
			return 5;
		default:
			return 0;
		}
	}

	/**************************************************************
	 * 将坐标系的中心移动到指定位置。
	 *
	 * @param coor  坐标系。
	 * @param pt    目标位置。
	 * @param dx    窗口和缩放级别修正系数x。
	 * @param dy    窗口和缩放级别修正系数y。
	 * @param panBarCorg   滚动条偏移量。
	 **************************************************************/
	public static final void shiftToCenter(CoordinateSystem coor,
									Point2D 		 pt,
									double 			 dx,
									double 			 dy,
									Point2D 		 panBarCorg)
	{
		// pt goes through ShapeUtils.toModelPoint with the view corrections before it is compared
		// with the system's coordinates.
		pt = ShapeUtils.toModelPoint(pt, dx, dy, panBarCorg);

		float x1 =  coor.getX();
		float y1 =  coor.getY();
		float x2 = coor.getX2();
		float y2 = coor.getY2();
		// Moves by the distance from the bounds' midpoint to the point: bounds 0..100 by 0..50 and
		// point (70,30) give a move of (20,5).
		coor.moveBy((float) (pt.getX() - (x1 + x2) / 2F),
												(float) (pt.getY() - (y1 + y2) / 2F));
	}

	public static final void showFormulaDialog(IShapeMediator mediator, CoordinateSystem coord) {
		FormulaDialog formula = new FormulaDialog(mediator.getMainControl().getFrame(), true);
		formula.setCoordinateSystem(coord);
		formula.show();
	}

	public static final boolean openSelectionEditor(IShapeMediator mediator, CoordinateSystem coord) {
		ISolidObject[] objects = coord.getSelectedObjects();
		// Returns false when nothing is selected; otherwise only the first selected object is
		// opened, and the cast requires it to be a CurveData.
		if (objects == null) {
			return false;
		}
		new GraphController(mediator.getMainControl(),
								 				mediator.getMainControl().getFrame(),
								 				true,
								 				(CurveData) objects[0]);
		return true;
	}

	/**********************************************************
	 * 分析坐标系中被点定位的组件。
	 *
	 * @param mediator   图形中介。
	 * @param sel        坐标系图形。
	 * @param pt         鼠标位置。
	 * @param pt_org     鼠标位置的原始坐标。
	 * @param dx         窗口和缩放级别修正系数x。
	 * @param dy         窗口和缩放级别修正系数y。
	 * @param panBarCorg 滚动条偏移量。
	 * @param cursor     图形对象指针。
	 * @return 命中的部位，未命中时由通用的拾取处理决定。
	 **********************************************************/
	public static final int hitTestShape(IShapeMediator mediator,
									 	 				 CoordinateSystem sel, Point2D pt, Point pt_org,
									 	 				 double dx, double dy, Point2D panBarCorg, ShapeCursor cursor)
	{
		double rotate = sel.getRotateAngle();		// 坐标系的旋转角度。
		Point2D hitPt = pt;
		Point2D hitOrg = pt_org;
		Point2D.Float corg = sel.getOrigin();

		if (rotate != 0) {	// 对于旋转过的坐标系，将位置逆向旋转后作为当前点。
			// The angle is in degrees and pi/180 turns it into radians; the pointer is rotated
			// back about the origin, and hitOrg is rebuilt in view coordinates from the rotated
			// point.
			double ro = rotate * 0.017453292519943295;

			AffineTransform af = ShapeObjectUtils.getSharedTransform();
			af.setToRotation(-ro, corg.x, corg.y);

			hitPt = af.transform(hitPt, null);

			hitOrg = ShapeUtils.modelToView(hitPt, dx, dy, panBarCorg);
		}

		int rs = -1;
		// The bounds test uses the unrotated pt.
		if (sel.getShowBounds().contains(pt)) {
			// Because && binds tighter than ||, a linked object alone is enough for state 13; the
			// hyperlink path needs an unselected system, a link under the pointer, links enabled
			// and an app type other than 2.
			if (!sel.isSelected() && sel.getHyperLinkByPointer() != null
				&& ShapeUtils.isHyperlinkEnabled(mediator.getMainControl(), sel)
				&& mediator.getAppType() != 2
				|| BarcodeUtils.getLinkedObject(sel) != null) {
				cursor.setState(sel, 13, pt_org);
				return 13;
			}

			ISolidObject[] objects = sel.getObjects();
			// 按加入的反顺序拾取。
			if (objects != null) {
				// Later objects are tested first, and the loop stops at index 1, so the object at
				// index 0 is never tested here.
				for (int i = objects.length - 1; i >= 1; i--) {
					if(objects[i].isSelected()) {
						rs = ShapeUtils.hitTestHandle(mediator.getView(), objects[i], pt_org, dx, dy, panBarCorg);
					}
					if (rs == -1) {
						// 坐标原点设置到坐标系的原点。
						objects[i].moveByValue(corg.x, corg.y, corg.x, corg.y, 0);
						rs = HitTester.hitTest(mediator, objects[i], hitPt, hitOrg, dx, dy, panBarCorg, cursor);
						objects[i].moveByValue(-corg.x, -corg.y, -corg.x, -corg.y, 0);
					}
					if (rs != -1) {
						cursor.setState(sel, 34, pt_org);
						cursor.setSecondaryObject(objects[i]);
						return 34;
					}
				}
			}

			// An axis hit of 31 sets the X axis and 32 the Y axis as the secondary object; other
			// codes are returned without one.
			rs = sel.hitTestAxis(hitPt, hitOrg, dx, dy, panBarCorg);
			if (rs != -1) {
				cursor.setState(sel, rs, pt_org);
				if (rs == 31) {
					cursor.setSecondaryObject(sel.getAxis(true));	// x轴
				} else if (rs == 32) {
					cursor.setSecondaryObject(sel.getAxis(false));	// y轴
				}
				return rs;
			}
		}

		// Misses, and points outside the shown bounds, fall back to the generic test with the
		// original point.
		return HitTester.hitTest(mediator, sel, pt, pt_org, dx, dy, panBarCorg, cursor);
	}

	/*********************************************************
	 * 建立函数命名数组。
	 *
	 * @param  type 图形类别。
	 * @return 显示在表达式输入域中的函数命名数组。
	 *********************************************************/
	public static final String[] buildFunctionNames(int type) {
		// One slot for the variable plus constants, six operator characters and functions, so
		// every slot is filled.
		String[] funcs = new String[ShapeTypeTable.CONSTANT_NAMES.length + "+-*/%^".length()	+ ShapeTypeTable.FUNCTION_NAMES.length + 1];
		int k = 0;
		// 参变量名称
		if (type == 19) {
			funcs[k] = "x";
			k++;
		} else {
			funcs[k] = "t";
			k++;
		}

		// 有参变量的函数名称
		for (int i = 0; i < ShapeTypeTable.CONSTANT_NAMES.length; i++) {
			funcs[k] = ShapeTypeTable.CONSTANT_NAMES[i];
			k++;
		}

		// 运算符。
		for (int i = 0; i < "+-*/%^".length(); i++) {
			funcs[k] = Character.toString("+-*/%^".charAt(i));
			k++;
		}

		// 一个和两个参数函数名称
		for (int i = 0; i < ShapeTypeTable.FUNCTION_NAMES.length; i++) {
			// A function with argument count 1 is listed as name(a); any other count gives
			// name(a,b).
			if (ShapeTypeTable.ARGUMENT_COUNTS[i] == 1) {
				funcs[k] = ShapeTypeTable.FUNCTION_NAMES[i] + "(a)";
				k++;
			} else {
				funcs[k] = ShapeTypeTable.FUNCTION_NAMES[i] + "(a,b)";
				k++;
			}
		}
		return funcs;
	}

	/**
	 * 反转坐标轴方向。
	 *
	 * @param mediator 图形中介。
	 */
	public static void reverseAxisDirection(IShapeMediator mediator) {
		CoordinateSystem coor = (CoordinateSystem)ShapeObjectUtils.getSingleSelectedObject(mediator);

		SheetTable data = coor.getCellObjectSheet();

		mediator.getMainControl().stopEditing();

		// The backup copy is taken before flipAxes, so it holds the axes as they were, and
		// ReplaceCurveAction pairs it with the changed system.
		SheetTable sheet = ConfigStore.getBook(data.getBookId()).getSheet(data.getSheetId());

		// 复制修改前的坐标系，用于撤销。
		CoordinateSystem backup = (CoordinateSystem)sheet.getCellObject(49,
															DoorsUtil.copyCell(data,
																   									49,
																   									coor.getColumnNumber(),
																   									sheet,
																   									49,
																   									-1,
																   									268435456));
		coor.flipAxes(mediator);	// 修改坐标系的坐标轴指向。

		ReplaceCurveAction ops = new ReplaceCurveAction(mediator, backup, coor, true);

		ISolidObject[] objects = {coor};
		// The replace action is wrapped in one command whose two object arrays are the same
		// one-element array, then ended and reported with the given label.
		BarcodeEditCommand editCommand = new BarcodeEditCommand(mediator,
																objects,
																objects,
																true);
		editCommand.addEdit(ops);
		editCommand.end();

		mediator.fireUndoableEditUpdate(editCommand, "反转坐标轴方向");
	}
}
