/*
 * Lays out a supervisor's direct employees as columns inside the supervisor's bounds, stacks each
 * employee's own employees beneath it, and places each child's first attached object between that
 * child and the shape above it. A first pass measures every column's tree into a shared widths
 * array, LayoutUtil.arrangeColumnObjects places the columns from it, and a second pass scales and
 * positions all shapes from those column bounds.
 */
package app.layout4;

import app.shape.ShapeObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

public class Config {

	public static void layoutEmployees7(ISolidObject supervisor, IShapeMediator shapeMediator) {
		float width_scale = 1.0f;		
		ISolidObject[] employees = supervisor.getEmployeeObjects();
		
		// Only the first entry is checked for null before laying out.
		if(employees == null || employees.length == 0 || employees[0] == null){
			return;
		}
		
		float left = supervisor.getX();
		float top = supervisor.getY();
		float width = supervisor.getWidth();
		float height = supervisor.getHeight();
		int len = employees.length;
		
		// Column i stores its tree width at index 2i and its tree height divided by 4 at index
		// 2i+1.
		float[] widths = new float[len*2]; //保存各个一级关联对象为根的 树 的宽度和高度
		float tempWidth = 0f;
		int maxIndex = 0;
		float treeWidth = 0f, treeHeight = 0f;
		float positionRatio = 0.35f;
		for(int i=0;i<len;i++){ 			 //计算出 widths 中数据
			ISolidObject employee = employees[i];
			treeWidth = LayoutUtil.getScaleX(employee);
			treeHeight = LayoutUtil.getScaleY(employee);
			ISolidObject[] employee_employees = employee.getEmployeeObjects();
			if(employee_employees != null && employee_employees.length > 0){
				float h;

				for(ISolidObject employee_employee : employee_employees){	
					h = LayoutUtil.getScaleX(employee_employee);
					if(h > treeWidth) treeWidth = h;

					// Tree height is the employee's scale height plus, per child, its height and a
					// 0.35 gap. For example, height 1 with two children of height 1 gives 3.7,
					// stored as 0.925.
					treeHeight += positionRatio+LayoutUtil.getScaleY(employee_employee);
				}
			}

			widths[i*2] = treeWidth;
			float scaledHeight = treeHeight/4;
			widths[i*2+1] = scaledHeight;
			// tempWidth ends as the largest stored height, and maxIndex is its column.
			if(scaledHeight > tempWidth){			
				tempWidth = scaledHeight;
				maxIndex = i;
			}
		}

		// The final argument divides the supervisor height by the tallest stored tree height.
		// Direction is 0 for left-to-right, else 1.
		LayoutUtil.arrangeColumnObjects(employees, left, top, width, height, width_scale, 0.14f, 0f, widths, null, supervisor.isLayoutFromLeftToRight()?0:1, 0, height/tempWidth/width_scale);

		//计算 employees 中 最高的 高
		float max_height = employees[maxIndex].getHeight();

		//同层次中 默认垂直方向居中
		float move_y = len==1?0f:(height - max_height)/2;
		float obj_width;
		float obj_height;		
		float origin_x, origin_y, origin_width;

		float level_space_ratio = 0.175f;
		float level_ratio = 1f;
		float space_ratio = 0.25f;
		float ratio;

		for(int i=0;i<len;i++){
			ISolidObject employee = employees[i];

			origin_x = employee.getX(true);
			origin_y = employee.getY(true)+move_y;
			origin_width = employee.getWidth();
			// ratio converts scale units to the column's assigned width, and unit_height is a
			// quarter of it, matching the division by 4 above. For example, width 200 over tree
			// width 2 gives ratio 100 and unit height 25.
			ratio = origin_width/widths[i*2];
			float unit_height = ratio/4;

			obj_width = ratio*LayoutUtil.getScaleX(employee);
			// Centers the shape horizontally within its column.
			float obj_x = origin_x + origin_width/2 - obj_width/2;
			obj_height = unit_height*LayoutUtil.getScaleY(employee);
			employee.setBoundsByLayout(obj_x, origin_y, obj_width, obj_height);
			LayoutUtil.fitToScaledSize(employee, left, top, width, height, false);
			LayoutUtil.setJalsaLioRotation(employee, 0f);
			((ShapeObject)employee).setTextScale(0f);
			employee.resetContentSize(shapeMediator);
			employee.setHide(0);

			employee.setDrawSelectFlag(true);
			
			// 子对象自上而下依次排列在当前对象下方
			float next_y = origin_y + (obj_height + unit_height*positionRatio);
			ISolidObject[] employee_employees = employee.getEmployeeObjects();
			if(employee_employees != null && employee_employees.length > 0){
				for(ISolidObject employee_employee : employee_employees){
					float child_width = ratio*LayoutUtil.getScaleX(employee_employee);
					float child_x = origin_x + origin_width/2 - child_width/2;
					float child_height = unit_height*LayoutUtil.getScaleY(employee_employee);
					employee_employee.setBoundsByLayout(child_x, next_y, child_width, child_height);
					LayoutUtil.fitToScaledSize(employee_employee, left, top, width, height, false);
					LayoutUtil.setJalsaLioRotation(employee_employee, 0f);
					((ShapeObject)employee_employee).setTextScale(0f);
					employee_employee.resetContentSize(shapeMediator);
					employee_employee.setHide(0);
					employee_employee.setDrawSelectFlag(true);
					// Each following child starts a 0.35-unit gap below the previous one.
					next_y += child_height + unit_height*positionRatio;
				}

				int count = employee_employees.length;
				for(int j=0;j<count;j++){
					ISolidObject attached = employee_employees[j].getEmployeeObjects()[0];
					if(attached != null){
						// The first child's attached object sits below the column's employee, and
						// later ones sit below the previous child.
						ISolidObject previous = j==0 ? employees[i] : employee_employees[j-1];
						// Overwriting column 0's pair is harmless here, because each column reads
						// its own width before its children are processed.
						widths[0] = LayoutUtil.getScaleX(attached);
						widths[1] = LayoutUtil.getScaleY(attached);
						LayoutUtil.layoutBetween(supervisor, attached, previous, employee_employees[j], widths, null, unit_height, level_space_ratio, level_ratio, space_ratio, 0.25f, false);
						LayoutUtil.fitToScaledSize(attached, left, top, width, height, false);
						attached.setHide(0);
						attached.setDrawSelectFlag(true);
					}
				}
			} else if(len == 1){
				// A single column without children is recentred vertically in the supervisor,
				// replacing the bounds set above.
				employee.setBoundsByLayout(obj_x, top + (height - obj_height)/2, obj_width, obj_height);
			}
		}
	}
	
}
