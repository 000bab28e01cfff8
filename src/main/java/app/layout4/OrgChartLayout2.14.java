package app.layout4;

import app.shape.ShapeObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

public class OrgChartLayout2 {

	public static void layoutOrgTree(ISolidObject groupObj, IShapeMediator shapeSystem) {
		ISolidObject[] employeeObjs = groupObj.getEmployeeObjects();
		ISolidObject[] assistObjs = groupObj.getAssistObjects();
		// Assist objects are optional; a null array is treated as having none.
		int recAssistCount = assistObjs == null ? 0 : assistObjs.length;
		// With no employees, nothing is laid out, and every assist is collapsed to zero size,
		// hidden and made unselectable.
		if (employeeObjs == null || employeeObjs.length == 0) {
			for (int i = 0; i < recAssistCount; i++) {
				assistObjs[i].setBoundsByLayout(0, 0, 0, 0);
				assistObjs[i].setHide(1);
				assistObjs[i].setDrawSelectFlag(false);
			}
			return;
		}
		// A null first employee ends the method before any bounds are set or assists hidden, so
		// the group keeps its previous layout.
		if(employeeObjs[0] == null) {
			return;
		}

		float orgX = groupObj.getX();
		float orgY = groupObj.getY();
		float orgWidth = groupObj.getWidth();
		float orgHeight = groupObj.getHeight();
		float heightFactor = 0.8f;

		float useX = orgX;
		float useY = orgY;
		float useWidth = 0;
		float useHeight = 0;

		// fit a centered area with the fixed aspect ratio into the group bounds
		if (orgHeight > orgWidth * heightFactor) {
			useWidth = orgWidth;
			useX = orgX;
			useHeight = orgWidth * heightFactor;
			useY = orgY + (orgHeight - useHeight) / 2f;
		} else {
			useHeight = orgHeight;
			useY = orgY;
			useWidth = orgHeight / heightFactor;
			useX = orgX + (orgWidth - useWidth) / 2f;
		}

		// These sentinels collect the union of all placed boxes. The bottom employee is always
		// placed, so they are finite by the time the centering delta is computed.
		float minX = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		int empCount = employeeObjs.length;
		setLayoutType(employeeObjs, 4);
		// At most four employees are positioned. Employees past index 3 are never moved, shown or
		// retyped here.
		int keepLayoutEmpCount = empCount > 4 ? 4 : empCount;
		
		//底部员工位置
		int index = keepLayoutEmpCount - 1;
		ISolidObject empObj = employeeObjs[index];
		float objShapeWF = getShapeX(empObj);
		float objWidth = 0.6f * useWidth * objShapeWF;
		// The clamp is against the full group size, not the fitted area, so a large shape factor
		// can still spill outside the fitted area.
		objWidth = objWidth > orgWidth ? orgWidth : objWidth;
		
		// This centers the object in a slot 0.6 × useWidth wide that starts 0.05 × useWidth in.
		// With useWidth 100 and factor 1, the width is 60 and objX = useX + 5.
		float objX = useX + 0.05f * useWidth + 0.6f * useWidth / 2.0f - objWidth / 2;
		
		float objShapeHF = getShapeY(empObj);
		float objHeight = 0.6f * useWidth * 0.25f * objShapeHF;
		objHeight = objHeight > orgHeight ? orgHeight : objHeight;
		
		// The slot height is 0.15 × useWidth, derived from width rather than height, and starts at
		// 80% of useHeight.
		float objY = useY + 0.8f * useHeight + 0.6f * useWidth * 0.25f / 2.0f - objHeight / 2.0f;

		empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);
		minX = Math.min(objX, minX);
		maxX = Math.max(objX + objWidth, maxX);
		minY = Math.min(objY, minY);
		maxY = Math.max(objY + objHeight, maxY);
		
		// Each assist is placed only if it exists. Assists past index 2 are ignored.
		if(recAssistCount > 0) {
			empObj = assistObjs[0]; 
			objShapeWF = getShapeX(empObj);
			objWidth = 0.645f * useWidth * objShapeWF;
			objWidth = objWidth > orgWidth ? orgWidth : objWidth;
			objX = useX +  0.0265f * useWidth + 0.645f * useWidth / 2.0f - objWidth / 2;
			
			objShapeHF = getShapeY(empObj);
			objHeight = 0.28f * useHeight * objShapeHF;
			objHeight = objHeight > orgHeight ? orgHeight : objHeight;
			objY = useY + 0.0275f * useHeight + 0.28f * useHeight / 2.0f - objHeight / 2.0f;
			
			empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);
			
			minX = Math.min(objX, minX);
			maxX = Math.max(objX + objWidth, maxX);
			minY = Math.min(objY, minY);
			maxY = Math.max(objY + objHeight, maxY);
		}
		
		if(recAssistCount > 1) {
			empObj = assistObjs[1];
			objShapeWF = getShapeX(empObj);
			objWidth = 0.125f * useWidth * objShapeWF;
			objWidth = objWidth > orgWidth ? orgWidth : objWidth;
			objX = useX + 0.2875f * useWidth + 0.125f * useWidth / 2.0f - objWidth / 2;
			
			objShapeHF = getShapeY(empObj);
			objHeight = 0.1f * useHeight * objShapeHF;
			objHeight = objHeight > orgHeight ? orgHeight : objHeight;

			objY = useY + 0.72f * useHeight + 0.1f * useHeight / 2.0f - objHeight / 2.0f;
			
			empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);
			
			minX = Math.min(objX, minX);
			maxX = Math.max(objX + objWidth, maxX);
			minY = Math.min(objY, minY);
			maxY = Math.max(objY + objHeight, maxY);
		}

		if(recAssistCount > 2) {
			empObj = assistObjs[2];
			objShapeWF = getShapeX(empObj);
			objWidth = 0.7f * useWidth * objShapeWF;
			objWidth = objWidth > orgWidth ? orgWidth : objWidth;
			objX = useX + 0.7f * useWidth / 2.0f - objWidth / 2;
			
			objShapeHF = getShapeY(empObj);
			objHeight = 0.7f * useHeight * objShapeHF;
			objHeight = objHeight > orgHeight ? orgHeight : objHeight;
			objY = useY + 0.7f * useHeight / 2.0f - objHeight / 2.0f;

			empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);
			minX = Math.min(objX, minX);
			maxX = Math.max(objX + objWidth, maxX);
			minY = Math.min(objY, minY);
			maxY = Math.max(objY + objHeight, maxY);
		}
		
		// the last laid-out employee is already placed at the bottom; place the others
		if (keepLayoutEmpCount <= 2) {
			if (keepLayoutEmpCount == 2) {
				index = 0;
				empObj = employeeObjs[index];
				objShapeWF = getShapeX(empObj);
				float objShapeHs2F = 0.35f * useWidth;
				objWidth = objShapeHs2F * objShapeWF;
				objWidth = objWidth > orgWidth ? orgWidth : objWidth;
				
				objX = useX + 0.125f * useWidth + objShapeHs2F / 2 - objWidth / 2;
				objShapeHF = getShapeY(empObj);
				objHeight = objShapeHs2F * objShapeHF;
				objHeight = objHeight > orgHeight ? orgHeight : objHeight;
				
				objY = useY + 0.05f * useHeight + objShapeHs2F / 2.0f - objHeight / 2.0f;
				empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);

				minX = Math.min(objX, minX);
				maxX = Math.max(objX + objWidth, maxX);
				minY = Math.min(objY, minY);
				maxY = Math.max(objY + objHeight, maxY);
			}
		} else if(keepLayoutEmpCount == 3) {
			index = 0;
			empObj = employeeObjs[index];
			objShapeWF = getShapeX(empObj);
			float objShapeHs2F = 0.225f * useWidth;
			objWidth = objShapeHs2F * objShapeWF;
			objWidth = objWidth > orgWidth ? orgWidth : objWidth;
			objX = useX + 0.1f * useWidth + objShapeHs2F / 2.0f - objWidth / 2;
			
			objShapeHF = getShapeY(empObj);
			objHeight = objShapeHs2F * objShapeHF;
			objHeight = objHeight > orgHeight ? orgHeight : objHeight;
			objY = useY + 0.125f * useHeight + objShapeHs2F / 2.0f - objHeight / 2.0f;
			empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);

			minX = Math.min(objX, minX);
			maxX = Math.max(objX + objWidth, maxX);
			minY = Math.min(objY, minY);
			maxY = Math.max(objY + objHeight, maxY);
			
			index++;
			empObj = employeeObjs[index];
			objShapeWF = getShapeX(empObj);
			objShapeHs2F = 0.225f * useWidth;
			objWidth = objShapeHs2F * objShapeWF;
			objWidth = objWidth > orgWidth ? orgWidth : objWidth;
			objX = useX + 0.261f * useWidth + objShapeHs2F / 2.0f - objWidth / 2;
			objShapeHF = getShapeY(empObj);
			objHeight = objShapeHs2F * objShapeHF;
			objHeight = objHeight > orgHeight ? orgHeight : objHeight;
			objY = useY + 0.336f * useHeight + objShapeHs2F / 2.0f - objHeight / 2.0f;
			empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);

			minX = Math.min(objX, minX);
			maxX = Math.max(objX + objWidth, maxX);
			minY = Math.min(objY, minY);
			maxY = Math.max(objY + objHeight, maxY);
		} else {
			index = 0;
			empObj = employeeObjs[index];
			objShapeWF = getShapeX(empObj);
			float objShapeHs2F = 0.225f * useWidth;
			objWidth = objShapeHs2F * objShapeWF;
			objWidth = objWidth > orgWidth ? orgWidth : objWidth;
			objX = useX + 0.33f * useWidth + objShapeHs2F / 2.0f - objWidth / 2;
			objShapeHF = getShapeY(empObj);
			objHeight = objShapeHs2F * objShapeHF;
			objHeight = objHeight > orgHeight ? orgHeight : objHeight;
			objY = useY + 0.057f * useHeight + objShapeHs2F / 2.0f - objHeight / 2.0f;
			empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);

			minX = Math.min(objX, minX);
			maxX = Math.max(objX + objWidth, maxX);
			minY = Math.min(objY, minY);
			maxY = Math.max(objY + objHeight, maxY);
			
			index++;
			empObj = employeeObjs[index];
			objShapeWF = getShapeX(empObj);
			objShapeHs2F = 0.225f * useWidth;
			objWidth = objShapeHs2F * objShapeWF;
			objWidth = objWidth > orgWidth ? orgWidth : objWidth;
			objX = useX + 0.1f * useWidth + objShapeHs2F / 2.0f - objWidth / 2;
			objShapeHF = getShapeY(empObj);
			objHeight = objShapeHs2F * objShapeHF;
			objHeight = objHeight > orgHeight ? orgHeight : objHeight;
			objY = useY + 0.125f * useHeight + objShapeHs2F / 2.0f - objHeight / 2.0f;
			empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);

			minX = Math.min(objX, minX);
			maxX = Math.max(objX + objWidth, maxX);
			minY = Math.min(objY, minY);
			maxY = Math.max(objY + objHeight, maxY);

			index++;
			empObj = employeeObjs[index];
			objShapeWF = getShapeX(empObj);
			objShapeHs2F = 0.225f * useWidth;
			objWidth = objShapeHs2F * objShapeWF;
			objWidth = objWidth > orgWidth ? orgWidth : objWidth;
			objX = useX + 0.261f * useWidth + objShapeHs2F / 2.0f - objWidth / 2;
			objShapeHF = getShapeY(empObj);
			objHeight = objShapeHs2F * objShapeHF;
			objHeight = objHeight > orgHeight ? orgHeight : objHeight;
			objY = useY + 0.336f * useHeight + objShapeHs2F / 2.0f - objHeight / 2.0f;
			empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);

			minX = Math.min(objX, minX);
			maxX = Math.max(objX + objWidth, maxX);
			minY = Math.min(objY, minY);
			maxY = Math.max(objY + objHeight, maxY);
		}

		// shift everything so the laid-out content is centered in the group
		float garpDeltaX = orgX + orgWidth / 2 - (maxX + minX) / 2;
		float garpDeltaY = orgY + orgHeight / 2 - (maxY + minY) / 2;
		// Positions are read back through getX/getY, so this relies on the first pass having
		// stored the bounds just set.
		if(recAssistCount > 0) {
			ISolidObject recObj = assistObjs[0];
			recObj.setBoundsByLayout(recObj.getX() + garpDeltaX, recObj.getY() + garpDeltaY, recObj.getWidth(), recObj.getHeight());
			
			setObjectRotation(recObj, 0);
			IBaseShape recShap = recObj.getShapeByPointer();
			// The shape type is forced only when the object is not flagged by isChangeShapeTypeSM.
			// Otherwise its current type is kept.
			if(!recObj.isChangeShapeTypeSM() && recShap != null && recShap.getType() != 3) {
				recObj.changeType(3);
				recObj.setShapeTypeSM(3);
			}
			recObj.setHide(0);
			recObj.setDrawSelectFlag(true);
			layoutObjectBounds(recObj, orgX, orgY, orgWidth, orgHeight, false);
		}
		
		if(recAssistCount > 1) {
			ISolidObject recObj = assistObjs[1];
			recObj.setBoundsByLayout(recObj.getX() + garpDeltaX, recObj.getY() + garpDeltaY, recObj.getWidth(), recObj.getHeight());
			IBaseShape recShap = recObj.getShapeByPointer();
			
			if(!recObj.isChangeShapeTypeSM() && recShap != null && recShap.getType() != 67) {
				recObj.changeType(67);
				recObj.setShapeTypeSM(67);
			}
			// Unlike the other assists, rotation is reset here after the type change. Both steps
			// run in either order on this path.
			setObjectRotation(recObj, 0);
			recObj.setHide(0);
			recObj.setDrawSelectFlag(true);
			layoutObjectBounds(recObj, orgX, orgY, orgWidth, orgHeight, false);
		}
		
		if(recAssistCount > 2) {
			ISolidObject recObj = assistObjs[2];
			recObj.setBoundsByLayout(recObj.getX() + garpDeltaX, recObj.getY() + garpDeltaY, recObj.getWidth(), recObj.getHeight());
			setObjectRotation(recObj, 0);
			IBaseShape recShap = recObj.getShapeByPointer();
			if(!recObj.isChangeShapeTypeSM() && recShap != null && recShap.getType() != 731) {
				recObj.changeType(731);
				recObj.setShapeTypeSM(731);
			}
			recObj.setHide(0);
			recObj.setDrawSelectFlag(true);
			layoutObjectBounds(recObj, orgX, orgY, orgWidth, orgHeight, false);
		}
		
		// This runs after the assists so that every object uses the same delta, computed before
		// any object is moved.
		for (int i = 0; i < keepLayoutEmpCount; i++) {
			empObj = employeeObjs[i];
			empObj.setBoundsByLayout(empObj.getX() + garpDeltaX, empObj.getY() + garpDeltaY, empObj.getWidth(), empObj.getHeight());
			
			setObjectRotation(empObj, 0);
			((ShapeObject) empObj).setTextScale(0);
			IBaseShape empShape = empObj.getShapeByPointer();
			// The bottom employee keeps whatever shape type it already has. When four employees
			// are laid out, index 3 is that same bottom employee.
			if(i == keepLayoutEmpCount - 1 || i == 3) {
				// the bottom employee keeps its shape type
			} else if (!empObj.isChangeShapeTypeSM() && empShape != null && empShape.getType() != 3) {
				empObj.changeType(3);
				empObj.setShapeTypeSM(3);
			}
			empObj.setHide(0);
			empObj.setDrawSelectFlag(true);
			layoutObjectBounds(empObj, orgX, orgY, orgWidth, orgHeight, false);
			// The content size is reset only after the final bounds are applied, so it reflects
			// the centered, constrained size.
			empObj.resetContentSize(shapeSystem);
		}
	}

}
