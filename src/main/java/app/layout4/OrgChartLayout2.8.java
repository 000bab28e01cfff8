package app.layout4;

import app.shape.ShapeObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

// Layout routines for hanging and type-based employee arrangements.
public class OrgChartLayout2 {
	// Shared buffer for the customized text rectangle of a node.
	private static int[] customTextRect;

	public static void layoutHanging(ISolidObject shape,
			IShapeMediator mediator) {
		ISolidObject[] emps = shape.getEmployeeObjects();

		if ((emps == null) || (emps.length == 0) || (emps[0] == null)) {
			return;
		}
		int numEmps = emps.length;
		float boundsX = shape.getX();
		float boundsY = shape.getY();

		float boundsW = shape.getWidth();
		float boundsH = shape.getHeight();

		// Direction code passed on to layoutSpaced: 2 when laid out left to right, 3 otherwise.
		int from = shape.isLayoutFromLeftToRight() ? 2 : 3;

		float tangle = 0.5F;
		float okx = 0.5555556F;
		float oky = 0.5F;
		float minSizeWidth = 0.0F;
		int lineNum = 1;
		float radio = -1.0F;
		int horizontalTreeAlignment = 1;

		// Holds an x,y pair per node read from getShapeX and getShapeY; later the first pair is
		// overwritten for each connector call, so only its first two slots are reused after
		// layoutSpaced.
		float[] tempPadding = new float[numEmps * 2];
		for (int i = 0; i < numEmps; i++) {
			ISolidObject emp = emps[i];
			tempPadding[i * 2] = getShapeX(emp);
			tempPadding[i * 2 + 1] = getShapeY(emp);
		}

		layoutSpaced(emps, boundsX, boundsY, boundsW, boundsH, okx,
				oky, minSizeWidth, tempPadding, null, from, lineNum,
				radio, horizontalTreeAlignment);

		for (int i = 0; i < numEmps; i++) {
			ISolidObject emp = emps[i];
			layoutObjectBounds(emp, boundsX, boundsY, boundsW,
					boundsH, false);
			setObjectRotation(emp, 0.0F);
			((ShapeObject) emp).setTextScale(0.0F);
			emp.resetContentSize(mediator);
			emp.setHide(0);
			emp.setDrawSelectFlag(true);
		}

		for (int i = 0; i < numEmps; i++) {
			ISolidObject emp = emps[i];
			if (emp != null) {
				ISolidObject[] supportEops = emp.getEmployeeObjects();
				ISolidObject supportEop = null;
				if ((supportEops != null) && (supportEops.length > 0)
						&& (supportEops[0] != null)) {
					// The last node has no following node to connect to, so its first employee
					// object is collapsed to zero bounds and hidden instead of laid out.
					if (i == numEmps - 1) {
						supportEops[0].setBoundsByLayout(0.0F, 0.0F, 0.0F,
								0.0F);
						supportEops[0].setHide(1);
						supportEops[0].setDrawSelectFlag(false);
					} else {
						supportEop = supportEops[0];
						supportEop.setHide(0);
						supportEop.setDrawSelectFlag(true);
					}
				}
				if (supportEop != null) {
					// Ratio of the node height to its getShapeY value; getShapeY of zero gives an
					// infinite or NaN ratio.
					float rX = emp.getHeight() / getShapeY(emp);
					tangle = 0.5F;
					okx = 0.9F;
					oky = 0.125F;
					tempPadding[0] = getShapeX(supportEop);
					tempPadding[1] = getShapeY(supportEop);
					layoutConnected(shape, supportEop, emp,
							i + 1 < numEmps ? emps[(i + 1)] : null, tempPadding, null, rX, tangle, okx, oky, 0.125F, false);

					// Snap the text angle to the quadrant of the connector's rotation.
					float curAngle = supportEop.getRotateAngle();
					// Normalizes negative angles into 0 to 360 so the quadrant tests below cover
					// every value; an angle of 315 or more falls to the last branch and gets 0
					// like the first quadrant.
					if (curAngle < 0.0F) {
						curAngle += 360.0F;
					}
					if ((curAngle >= 0.0F) && (curAngle < 45.0F)) {
						((ShapeObject) supportEop).setTextScale(0.0F);
					} else if ((curAngle >= 45.0F) && (curAngle < 135.0F)) {
						((ShapeObject) supportEop).setTextScale(-90.0F);
					} else if ((curAngle >= 135.0F) && (curAngle < 225.0F)) {
						((ShapeObject) supportEop).setTextScale(180.0F);
					} else if ((curAngle >= 225.0F) && (curAngle < 315.0F)) {
						((ShapeObject) supportEop).setTextScale(90.0F);
					} else {
						((ShapeObject) supportEop).setTextScale(0.0F);
					}

					layoutObjectBounds(supportEop, boundsX, boundsY, boundsW, boundsH, false);
					supportEop.setHide(0);
					supportEop.setDrawSelectFlag(true);
				}
			}
		}
	}

	public static void layoutByType(ISolidObject shape,
			IShapeMediator mediator) {
		ISolidObject[] emps = shape.getEmployeeObjects();

		if ((emps == null) || (emps.length == 0) || (emps[0] == null)) {
			return;
		}
		int numEmps = emps.length;
		int oid = JalsaLioLayoutHelper.getNodeCategory(shape
				.getJalsaLio_Type());
		setLayoutType(emps, oid);

		// The node count is capped at the category value from getNodeCategory, so nodes past that
		// index are never positioned here; setLayoutType runs before the cap and sees the whole
		// array.
		if (numEmps > oid) {
			numEmps = oid;
		}
		float boundsX = shape.getX();
		float boundsY = shape.getY();

		float boundsW = shape.getWidth();
		float boundsH = shape.getHeight();

		boolean isLR = shape.isLayoutFromLeftToRight();

		// Per node, 8 fractions of the bounds: center x, center y, width and height
		// of the node, then the same for its first employee object.
		float[] point;
		// Per node, 4 text rectangle values in 21600 units.
		int[] rect;

		// Each branch fills point with 8 entries per node and rect with 4 per node; the loop below
		// reads both by index i, so adding a case for a new count must keep those strides. Counts
		// of 5 and above share the 5-node tables, which hold exactly 5 nodes, so the cap above
		// must keep numEmps at 5 or less.
		if (numEmps != 1) {
			if (numEmps == 2) {
				if (isLR) {
					// Employee object center x sits at the node's right edge minus half its own
					// width; that width is 0.65 of the node height, converted to a fraction of
					// boundsW. For example boundsW 1000 and boundsH 400 give a width of
					// 400*0.45*0.65/1000 = 0.117 and a center of 0.85 - 0.0585 = 0.7915.
					point = new float[] { 0.425F, 0.225F, 0.85F, 0.45F,
							0.85F - boundsH * 0.45F * 0.65F / boundsW / 2f, 0.5F,
							boundsH * 0.45F * 0.65F / boundsW, 0.2925F,
							0.575F, 0.775F, 0.85F, 0.45F, };

					rect = new int[numEmps * 4];
					// Right edge of the text rectangle in 21600 units of the node width, keeping
					// text clear of the employee object on the right. With boundsW 1000 and
					// boundsH 400: (850 - 117 - 90) / 850 * 21600 is about 16340.
					rect[2] = ((int) ((boundsW * 0.85F - boundsH * 0.45F
							* 0.65F - boundsH * 0.45F * 0.5F)
							/ (boundsW * 0.85F) * 21600.0F));
					rect[3] = 21600;

					rect[6] = ((int) ((boundsW * 0.85F - boundsH * 0.45F
							* 0.65F - boundsW * 0.15F)
							/ (boundsW * 0.85F) * 21600.0F));
					rect[7] = 21600;
				} else {
					point = new float[] { 0.575F, 0.225F, 0.85F, 0.45F,
							0.14999998F + boundsH * 0.45F * 0.65F / boundsW / 2f, 0.5F,
							boundsH * 0.45F * 0.65F / boundsW, 0.2925F,
							0.425F, 0.775F, 0.85F, 0.45F, };

					rect = new int[numEmps * 4];
					// In right-to-left order the employee object sits at the left, so the left
					// text edge moves in instead of the right one; the arrays run mirrored to the
					// left-to-right branch.
					rect[0] = ((int) ((boundsH * 0.45F * 0.65F + boundsH
							* 0.45F * 0.5F)
							/ (boundsW * 0.85F) * 21600.0F));
					rect[2] = 21600;
					rect[3] = 21600;

					rect[4] = ((int) ((boundsW * 0.14999998F + boundsH * 0.45F
							* 0.65F)
							/ (boundsW * 0.85F) * 21600.0F));
					rect[6] = 21600;
					rect[7] = 21600;
				}
			} else if (numEmps == 3) {
				if (isLR) {
					point = new float[] { 0.425F, 0.15F, 0.85F, 0.3F,
							0.85F - boundsH * 0.3F * 0.65F / boundsW / 2f, 0.325F,
							boundsH * 0.3F * 0.65F / boundsW, 0.19500001F,
							0.5F, 0.5F, 0.85F, 0.3F,
							0.925F - boundsH * 0.3F * 0.65F / boundsW / 2.0F,
							0.673F, boundsH * 0.3F * 0.65F / boundsW,
							0.19500001F, 0.575F, 0.85F, 0.85f, 0.3f, };

					rect = new int[numEmps * 4];
					// The 0.57 factor is a double literal, so this sum is computed in double
					// before the int cast.
					rect[2] = ((int) ((boundsW * 0.85F - boundsH * 0.3F
							* 0.65F - boundsH * 0.3F * 0.65F * 0.57)
							/ (boundsW * 0.85F) * 21600.0D));
					rect[3] = 21600;

					rect[6] = ((int) ((boundsW * 0.85F - boundsH * 0.3F
							* 0.65F - boundsW * 0.07499999F)
							/ (boundsW * 0.85F) * 21600.0F));
					rect[7] = 21600;

					rect[10] = ((int) ((boundsW * 0.925F - boundsH * 0.3F
							* 0.65F - boundsW * 0.14999998F)
							/ (boundsW * 0.85F) * 21600.0F));
					rect[11] = 21600;
				} else {
					point = new float[] { 0.575F, 0.15F, 0.85F, 0.3F,
							0.14999998F + boundsH * 0.3F * 0.65F / boundsW / 2f, 0.325F,
							boundsH * 0.3F * 0.65f / boundsW, 0.19500001F, 0.5F,
							0.5F, 0.85F, 0.3F, 0.07499999F + boundsH * 0.3F * 0.65F / boundsW / 2f,
							0.673F, boundsH * 0.3F * 0.65F / boundsW,
							0.19500001F, 0.425F, 0.85F, 0.85F, 0.3F, };

					rect = new int[numEmps * 4];
					rect[0] = ((int) ((boundsH * 0.3F * 0.65F + boundsH
							* 0.3F * 0.65F * 0.55)
							/ (boundsW * 0.85F) * 21600.0D));
					rect[2] = 21600;
					rect[3] = 21600;

					rect[4] = ((int) ((boundsW * 0.14999998F + boundsH * 0.3F
							* 0.65F - boundsW * 0.07499999F)
							/ (boundsW * 0.85F) * 21600.0F));
					rect[6] = 21600;
					rect[7] = 21600;

					rect[8] = ((int) ((boundsW * 0.07499999F + boundsH * 0.3F
							* 0.65F)
							/ (boundsW * 0.85F) * 21600.0F));
					rect[10] = 21600;
					rect[11] = 21600;
				}
			} else if (numEmps == 4) {
				if (isLR) {
					point = new float[] { 0.4F, 0.11F, 0.8F, 0.22F,
							0.8F - boundsH * 0.22F * 0.65F / boundsW / 2.0F,
							0.24F, boundsH * 0.22F * 0.65F / boundsW,
							0.14299999F, 0.467F, 0.37F, 0.8F, 0.22F,
							0.867F - boundsH * 0.22F * 0.65F / boundsW / 2.0F,
							0.5F, boundsH * 0.22F * 0.65F / boundsW,
							0.14299999F, 0.533F, 0.63F, 0.8F, 0.22F,
							0.93299997F - boundsH * 0.22F * 0.65F
									/ boundsW / 2.0F, 0.76F,
							boundsH * 0.22F * 0.65F / boundsW, 0.14299999F,
							0.6F, 0.89F, 0.8F, 0.22F, };

					rect = new int[numEmps * 4];

					rect[2] = ((int) ((boundsW * 0.8F - boundsH * 0.22F
							* 0.65F - boundsH * 0.22F * 0.65F * 0.7F)
							/ (boundsW * 0.8F) * 21600.0F));
					rect[3] = 21600;

					rect[6] = ((int) ((boundsW * 0.8F - boundsH * 0.22F
							* 0.65F - boundsW * 0.067F)
							/ (boundsW * 0.8F) * 21600.0F));
					rect[7] = 21600;

					rect[10] = ((int) ((boundsW * 0.867F - boundsH * 0.22F
							* 0.65F - boundsW * 0.13299999F)
							/ (boundsW * 0.8F) * 21600.0F));
					rect[11] = 21600;

					rect[14] = ((int) ((boundsW * 0.93299997F - boundsH
							* 0.22F * 0.65F - boundsW * 0.19999999F)
							/ (boundsW * 0.8F) * 21600.0F));
					rect[15] = 21600;
				} else {
					point = new float[] { 0.6F, 0.11F, 0.8F, 0.22F,
							0.19999999F + boundsH * 0.22F * 0.65F / boundsW / 2.0F,
							0.24F, boundsH * 0.22F * 0.65F / boundsW,
							0.14299999F, 0.533F, 0.37F, 0.8F, 0.22F,
							0.13299999F + boundsH * 0.22F * 0.65F
									/ boundsW / 2.0F, 0.5F,
							boundsH * 0.22F * 0.65F / boundsW, 0.14299999F,
							0.467F, 0.63F, 0.8F, 0.22F,
							0.067F + boundsH * 0.22F * 0.65F / boundsW / 2.0F,
							0.76F, boundsH * 0.22F * 0.65F / boundsW,
							0.14299999F, 0.4F, 0.89F, 0.8F, 0.22F, };

					rect = new int[numEmps * 4];
					rect[0] = ((int) ((boundsH * 0.22F * 0.65F + boundsH
							* 0.22F * 0.65F * 0.69F)
							/ (boundsW * 0.8F) * 21600.0F));
					rect[2] = 21600;
					rect[3] = 21600;

					rect[4] = ((int) ((boundsW * 0.19999999F + boundsH * 0.22F
							* 0.65F - boundsW * 0.13299999F)
							/ (boundsW * 0.8F) * 21600.0F));
					rect[6] = 21600;
					rect[7] = 21600;

					rect[8] = ((int) ((boundsW * 0.13299999F + boundsH
							* 0.22F * 0.65F - boundsW * 0.067F)
							/ (boundsW * 0.8F) * 21600.0F));
					rect[10] = 21600;
					rect[11] = 21600;

					rect[12] = ((int) ((boundsW * 0.067F + boundsH * 0.22F
							* 0.65F)
							/ (boundsW * 0.8F) * 21600.0F));
					rect[14] = 21600;
					rect[15] = 21600;
				}
			} else if (isLR) {
				point = new float[] { 0.385F, 0.09F, 0.77F, 0.18F,
						0.77F - boundsH * 0.18F * 0.65F / boundsW / 2.0F, 0.19F,
						boundsH * 0.18F * 0.65f / boundsW, 0.117F,
						0.4425F, 0.295F, 0.77F, 0.18F,
						0.8275F - boundsH * 0.18F * 0.65F / boundsW / 2.0F, 0.395F,
						boundsH * 0.18F * 0.65F / boundsW, 0.117F,
						0.5F, 0.5F, 0.77F, 0.18F,
						0.885F - boundsH * 0.18F * 0.65F / boundsW / 2.0F, 0.597F,
						boundsH * 0.18F * 0.65F / boundsW, 0.117F,
						0.5575F, 0.705F, 0.77F, 0.18F,
						0.9425F - boundsH * 0.18F * 0.65F / boundsW / 2.0F, 0.804F,
						boundsH * 0.18F * 0.65F / boundsW, 0.117F,
						0.615F, 0.90999997F, 0.77F, 0.18F, };

				// Sized for 5 nodes regardless of numEmps, matching the 5-node point table.
				rect = new int[20];
				rect[2] = ((int) ((boundsW * 0.77F - boundsH * 0.18F
						* 0.65F - boundsH * 0.18F * 0.65F * 0.75F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[3] = 21600;

				rect[6] = ((int) ((boundsW * 0.77F - boundsH * 0.18F
						* 0.65F - boundsW * 0.057500005F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[7] = 21600;

				rect[10] = ((int) ((boundsW * 0.8275F - boundsH * 0.18F
						* 0.65F - boundsW * 0.11500001F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[11] = 21600;

				rect[14] = ((int) ((boundsW * 0.885F - boundsH * 0.18F
						* 0.65F - boundsW * 0.17250001F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[15] = 21600;

				rect[18] = ((int) ((boundsW * 0.9425F - boundsH * 0.18F
						* 0.65F - boundsW * 0.23000002F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[19] = 21600;
			} else {
				point = new float[] { 0.615F, 0.09F, 0.77F, 0.18F,
						0.23000002F + boundsH * 0.18F * 0.65F / boundsW / 2.0F, 0.19F,
						boundsH * 0.18F * 0.65F / boundsW, 0.117F,
						0.5575F, 0.295F, 0.77F, 0.18F,
						0.17250001F + boundsH * 0.18F * 0.65F / boundsW / 2.0F, 0.395F,
						boundsH * 0.18F * 0.65F / boundsW, 0.117F,
						0.5F, 0.5F, 0.77F, 0.18F,
						0.11500001F + boundsH * 0.18F * 0.65F / boundsW / 2.0F, 0.597F,
						boundsH * 0.18F * 0.65F / boundsW, 0.117F,
						0.4425F, 0.705F, 0.77F, 0.18F,
						0.057500005F + boundsH * 0.18F * 0.65F / boundsW / 2.0F,
						0.804F, boundsH * 0.18F * 0.65F / boundsW, 0.117F,
						0.385F, 0.90999997F, 0.77F, 0.18F, };

				rect = new int[20];
				rect[0] = ((int) ((boundsH * 0.18F * 0.65F + boundsH
						* 0.18F * 0.65F * 0.73F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[2] = 21600;
				rect[3] = 21600;

				rect[4] = ((int) ((boundsW * 0.23000002F + boundsH * 0.18F
						* 0.65F - boundsW * 0.17250001F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[6] = 21600;
				rect[7] = 21600;

				rect[8] = ((int) ((boundsW * 0.17250001F + boundsH * 0.18F
						* 0.65F - boundsW * 0.11500001F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[10] = 21600;
				rect[11] = 21600;

				rect[12] = ((int) ((boundsW * 0.11500001F + boundsH * 0.18F
						* 0.65F - boundsW * 0.057500005F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[14] = 21600;
				rect[15] = 21600;

				rect[16] = ((int) ((boundsW * 0.057500005F + boundsH * 0.18F
						* 0.65f) / (boundsW * 0.77F) * 21600.0F));
				rect[18] = 21600;
				rect[19] = 21600;
			}

			for (int i = 0; i < numEmps; i++) {
				ISolidObject emp = emps[i];
				float rX = getShapeX(emp);
				// Width is the table fraction of the bounds scaled by the node's own getShapeX
				// factor, clamped to boundsW so a factor above the table's share cannot overflow
				// the bounds; height is handled the same way below.
				float width = boundsW * point[(i * 8 + 2)] * rX;
				if (width > boundsW) {
					width = boundsW;
				}
				float x = boundsX + boundsW * point[(i * 8)] - width / 2.0F;

				float rY = getShapeY(emp);
				float height = boundsH * point[(i * 8 + 3)] * rY;
				if (height > boundsH) {
					height = boundsH;
				}
				float y = boundsY + boundsH * point[(i * 8 + 1)] - height / 2.0F;
				emp.setBoundsByLayout(x, y, width, height);
				layoutObjectBounds(emp, boundsX, boundsY, boundsW, boundsH, false);
				setObjectRotation(emp, 0.0F);
				((ShapeObject) emp).setTextScale(0.0F);
				emp.setHide(0);
				emp.setDrawSelectFlag(true);
				// customTextRect is a shared static buffer filled fresh for every node before
				// setCustomizedTextRect; it is never assigned in this class, so it must be set up
				// elsewhere before layoutByType runs.
				customTextRect[0] = rect[(i * 4)];
				customTextRect[1] = rect[(i * 4 + 1)];
				customTextRect[2] = rect[(i * 4 + 2)];
				customTextRect[3] = rect[(i * 4 + 3)];
				emp.setCustomizedTextRect(customTextRect);
				emp.resetContentSize(mediator);

				ISolidObject[] supportEops = emp.getEmployeeObjects();

				// Unlike layoutHanging, supportEops[0] is not checked for null here, so a null
				// first entry would fail on the calls below.
				if ((supportEops != null) && (supportEops.length > 0)) {
					ISolidObject supportEop = supportEops[0];

					// The last counted node has nothing after it, so its employee object is
					// collapsed and hidden rather than placed from the table.
					if (i == numEmps - 1) {
						supportEop.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
						supportEop.setHide(1);
						supportEop.setDrawSelectFlag(false);
					} else {
						rX = getShapeX(supportEop);
						width = boundsW * point[(i * 8 + 6)] * rX;
						if (width > boundsW) {
							width = boundsW;
						}
						x = boundsX + boundsW * point[(i * 8 + 4)] - width / 2.0F;
						rY = getShapeY(supportEop);
						height = boundsH * point[(i * 8 + 7)] * rY;
						if (height > boundsH) {
							height = boundsH;
						}
						y = boundsY + boundsH * point[(i * 8 + 5)] - height / 2.0F;

						supportEop.setBoundsByLayout(x, y, width, height);
						layoutObjectBounds(supportEop, boundsX, boundsY, boundsW, boundsH, false);
						setObjectRotation(supportEop, 0.0F);
						((ShapeObject) supportEop).setTextScale(0.0F);
						supportEop.setHide(0);
						supportEop.setDrawSelectFlag(true);
					}
				}
			}
		} else {
			// A single node is centered, using the full width and half the height before the shape
			// factors and clamps, and its employee object is always hidden since there is no
			// second node.
			ISolidObject emp = emps[0];
			float rX = getShapeX(emp);
			float width = boundsW * rX;
			if (width > boundsW) {
				width = boundsW;
			}
			float x = boundsX + boundsW / 2f - width / 2.0F;
			float rY = getShapeY(emp);
			float height = boundsH * 0.5F * rY;
			if (height > boundsH) {
				height = boundsH;
			}
			float y = boundsY + boundsH / 2f - height / 2.0F;
			emp.setBoundsByLayout(x, y, width, height);
			layoutObjectBounds(emp, boundsX, boundsY, boundsW, boundsH, false);
			setObjectRotation(emp, 0.0F);
			((ShapeObject) emp).setTextScale(0.0F);
			emp.resetContentSize(mediator);
			emp.setHide(0);
			emp.setDrawSelectFlag(true);

			ISolidObject[] supportEops = emp.getEmployeeObjects();

			if ((supportEops != null) && (supportEops.length > 0)) {
				ISolidObject supportEop = supportEops[0];
				supportEop.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
				supportEop.setHide(1);
				supportEop.setDrawSelectFlag(false);
			}
		}
	}

}
