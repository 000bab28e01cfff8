/*
 * Turns a flat outline into an extruded solid and paints it. setShape flattens a source Shape into
 * polyline rows relative to a centre point. update() then runs a staged pipeline gated by dirty
 * flags: rebuild, geometry, transform, attributes. Each stage re-arms the stages after it, so
 * changing an earlier input forces all later recomputation. Together the stages build a front row
 * and a back row per vertex, rotate, skew and optionally perspective-scale them, orient the side
 * normals and compute per-side shading. paint translates to the centre, fills the side quads in
 * depth order, then fills and outlines whichever cap faces the viewer. Bounds, hit-testing and the
 * outline getters all read the same projected rows. The scratch vectors and the path buffer are
 * static, so every instance shares them.
 */
package app.shape.edit;

import game.commonkit.CellAttributes2;
import game.commonkit.CellAttributes3;
import game.commonkit.ChartComponent;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import app.chart.style.ColorPalette;
import app.shape.draw.ShapeUtil;
import app.shape.draw.ShapeDrawUtil;
import app.shape.line.CurveLine;
import app.shape.path.PathBuffer;
import app.view.layout.DrawObject;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/***************************************************************************//**
 * <B>ThreeDShape类用于处理三维形状。</B>
 *
 */
public class ThreeDShape
{

	/**
	 * 存储每个边的法向量。
	 */
	private transient ArrayList normals;
	
	/**
	 * 存储内部轮廓的索引。
	 */
	private transient ArrayList contours;

	/**
	 * 线宽。
	 */
	private transient float strokeWidth = 0;
	
	/**
	 * 阴影索引。
	 */
	private transient int shadeIndex;
	
	/**
	 * 轮廓笔触。
	 */
	private static BasicStroke outlineStroke = new BasicStroke(1.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);

	/**
	 * 发线笔触。
	 */
	private static BasicStroke hairlineStroke = new BasicStroke(0.75f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

	/**
	 * 形状中心的X坐标。
	 */
	public float centerX;
	
	/**
	 * 形状中心的Y坐标。
	 */
	public float centerY;
	
	/**
	 * 形状的路径。
	 */
	private GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
	
	/**
	 * 缓冲区对象。
	 */
	private static PathBuffer buff = new PathBuffer();
	/**
	 * 填充形状。
	 */
	private Shape fillShape;
	/**
	 * 底部坐标点。
	 */
	private float[][] basePoints;
	/**
	 * 绘制顺序。
	 */
	private int[] drawOrder;
	/**
	 * 投影点。
	 */
	private float[][] projectedPoints;
	/**
	 * 偏移量。
	 */
	private float[] offset;
	/**
	 * 分割点。
	 */
	private int[] breakPoints;
	/**
	 * 用于坐标转换的临时数组。
	 */
	private static float[] scratch = new float[3];
	/**
	 * 背面渲染深度偏移。
	 */
	private static final float hiddenDepth = 100;
	/**
	 * X方向绕X-Y平面的旋转角度（弧度）。
	 */
	private float angleX;
	/**
	 * Y方向绕X-Y平面的旋转角度（弧度）。
	 */
	private float angleY;
	/**
	 * 形状边界矩形。
	 */
	private Rectangle2D.Float bounds = new Rectangle2D.Float();

	/**
	 * 角度转弧度转换率。
	 */
	private static float degreesToRadians = 0.017453292f;
	
	/**
	 * 实体对象引用。
	 */
	private ISolidObject so;

	/**
	 * 临时边向量。
	 */
	private static float[] edgeVector;
	
	/**
	 * 临时法向量。
	 */
	private static float[] normalVector;
	/**
	 * 临时切线向量。
	 */
	private static float[] tmpVector;

	/**
	 * 摄像机位置。
	 */
	public static final float[] cameraPosition =
	{
		0, 0, 900
	};

	/**
	 * 最大点数。
	 */
	private static final int maxPoints = 500;
	
	/**
	 * 是否透视。
	 */
	private boolean isPerspective;
	/**
	 * 是否需要重建。
	 */
	private boolean needsRebuild = true;
	/**
	 * 是否需要形状布尔值。
	 */
	private boolean needsGeometry = false;
	/**
	 * 是否需要转换布尔值。
	 */
	private boolean needsTransform = false;
	/**
	 * 是否需要属性布尔值。
	 */
	private boolean needsAttributes = false;
	/**
	 * 是否需要更新路径。
	 */
	private boolean needsPathUpdate = true;
	/**
	 * 原始形状。
	 */
	private Shape sourceShape;
	/**
	 * 线段数。
	 */
	private int segmentCount;
	/**
	 * 反光值。
	 */
	private float[] shadingValues;
	/**
	 * 边界是否脏。
	 */
	private boolean boundsDirty = true;
	/**
	 * 是否应用了透视。
	 */
	private boolean projectionApplied;
	/**
	 * X方向偏移。
	 */
	private float shiftX;
	/**
	 * Y方向偏移。
	 */
	private float shiftY;
	/**
	 * 二维点。
	 */
	private static Point2D tangentPoint;
	/**
	 * 是否绘制全部侧面。
	 */
	private boolean fillAll;
	/**
	 * 拐角角度。
	 */
	private float[] cornerAngles;
	
	/**
	 * 光照向量。
	 */
	private float[] sunVector;
	/**
	 * 视图向量。
	 */
	private float[] viewVector;
	
	/**
	 * 阴影参数。
	 */
	private float[] shadeParams;
	/**
	 * 阴影缩放。
	 */
	private float shadeScale;
	/**
	 * 阴影模式。
	 */
	private int shadeMode;
	/**
	 * 厚度。
	 */
	private float thickness;
	
	/**
	 * 沿X轴的旋转角度。
	 */
	private float rotationX;
	
	/**
	 * 沿Y轴的旋转角度。
	 */
	private float rotationY;
	
	/**
	 * X方向倾斜。
	 */
	private float skewX;
	/**
	 * Y方向倾斜。
	 */
	private float skewY;
	
	/**
	 * 展开用缓冲区。
	 */
	private static float[] expansionBuffer = buff.getCoords();

	/**
	 * 尾部点。 
	 */
	private float [][] tailPoints;

	/**
	 * 填充颜色。
	 */
	private Color fillColor;
	/**
	 * 边线颜色。
	 */
	private Color lineColor;

	/**
	 * <B>设置形状。</B>
	 * @param shape Shape 形状对象。
	 * @param so ISolidObject
	 */
	public synchronized void setShape(Shape shape, ISolidObject so)
	{
		// Every attribute lookup in the pipeline goes through this object, so it must be set
		// before update() can run.
		this.so = so;

		// The source is created lazily and is only refilled while it is a GeneralPath. append with
		// connect=false keeps each subpath of the input separate, so break indices survive
		// flattening.
		if(sourceShape == null)
			sourceShape = new GeneralPath();

		if(sourceShape instanceof GeneralPath)
		{
			GeneralPath path = (GeneralPath)sourceShape;
			path.reset();
			path.append(shape, false);
		}

		// The centre comes from the solid object's final centre point, not from these bounds.
		// Every base point is later stored relative to that centre.
		Rectangle r = shape.getBounds();
		Point2D pt = so.getFinalCenterPoint(1, 1, null);
		centerX = (float)pt.getX();
		centerY = (float)pt.getY();

		// A zero-size shape clears the rows and the draw order. paintShape then returns at once
		// because drawOrder is null.
		if(r.width == 0 && r.height == 0)
		{
			basePoints = null;
			drawOrder = null;
		}
		else
			update();
	}

	/**
	 * <B>更新状态。</B>
	 */
	private void update()
	{
		// When the 3D attribute is disabled nothing is recomputed. The dirty flags keep their
		// values, so the pending work runs on a later update.
		if(!CellAttributes2.isEnabledAt(so.getShareAttLib(), so.getThreeDAttRow(),
				so.getThreeDAttLib()))
		{
			return;
		}

		// The rebuild stage re-flattens the outline. Only a successful initPoints arms the later
		// stages; on failure needsRebuild stays true and the next update retries.
		if(needsRebuild)
		{
			if(initPoints())
			{
				needsPathUpdate = true;
				needsGeometry = true;
				needsAttributes = true;
				needsTransform = true;
				needsRebuild = false;
			}
		}

		// The geometry stage derives 2D side normals from the base points, then rebuildProjection
		// rewrites projectedPoints without perspective.
		if(needsGeometry)
		{
			computeNormals();
			rebuildProjection();

			needsPathUpdate = true;
			needsAttributes = true;
			needsTransform = true;
			needsGeometry = false;

			// rebuildProjection has just replaced the rows with unprojected values, so the flag is
			// cleared. Without this, undoPerspective would divide out a perspective that was never
			// applied.
			projectionApplied = false;
		}

		// Every later stage indexes both arrays. A failed or empty flattening leaves them null, so
		// the pipeline stops here.
		if(basePoints == null || projectedPoints == null)
			return;

		// The transform stage re-reads thickness and angles, adds the extrusion offset and
		// reapplies perspective. It also marks the cached bounds dirty, so getBounds rescans the
		// rows.
		if(needsTransform)
		{
			projectPoints();

			needsPathUpdate = true;
			needsTransform = false;
			boundsDirty = true;
			needsAttributes = true;
		}

		if(needsAttributes)
		{
			updateAttributes();
			needsAttributes = false;
		}
	}

	/**
     * <B>更新属性。</B>
     */
	private void updateAttributes()
	{
		// There is one shading value per side face, that is, per pair of consecutive rows. For
		// example, a closed square flattened to 5 rows (the first point repeated) gives 4 faces.
		int max = projectedPoints.length - 1;

		AttrTable shareAttLib = so.getShareAttLib();
        int threeDAttRow = so.getThreeDAttRow();
        int threeDAttLib = so.getThreeDAttLib();

        // These are the light vector, a view vector and four shading parameters. shadeVertex uses
        // the parameters as an ambient factor, a diffuse weight, a specular weight and a specular
        // exponent.
        sunVector = CellAttributes2.getFillOffsets(shareAttLib, threeDAttRow, threeDAttLib);
        viewVector = CellAttributes2.getStrokeOffsets(shareAttLib, threeDAttRow, threeDAttLib);
        shadeParams = CellAttributes2.getDashPreset(shareAttLib, threeDAttRow, threeDAttLib);
		shadeScale = CellAttributes2.getLineWidth(shareAttLib, threeDAttRow, threeDAttLib);
		shadeIndex = CellAttributes2.getShadeIndex(shareAttLib, threeDAttRow, threeDAttLib);
				
		shadeMode = CellAttributes2.getLineStyle(shareAttLib, threeDAttRow, threeDAttLib);

		// The array is reallocated only when the face count changes. A fresh array is all zeros,
		// which matters to the NaN fallback in shadeVertex.
		if(shadingValues == null || shadingValues.length != max)
			shadingValues = new float[max];

		for(int i = 0; i < max; i++)
		{
			shadingValues[i] = shadeVertex(sunVector, viewVector, shadeParams,
					shadeMode, shadeScale, i);
		}
	}

	/**
	 * <B>阴影顶点。</B>
	 * @param sourcePoint float[] 原始点。
	 * @param mirrorPoint float[] 镜像点。
	 * @param rSource float 半径。
	 * @param mode int 模式。
	 * @param speed float 速度。
	 * @param index int 索引。
	 * @return float 计算得到的阴影值。
	 */
	private float shadeVertex(float[] sourcePoint, float[] mirrorPoint,
				 float[] rSource, int mode, float speed, int index)
	{
		// The face normal is the cross product of (front_i − back_i) and (front_{i+1} − back_i),
		// that is, of two edges of the side quad meeting at back_i.
		float[][] pj = projectedPoints;
		float p1x = pj[index+1][0];
		float p1y = pj[index+1][1];
		float p1z = pj[index+1][2];

		float[] ConeCenterV = sourcePoint;
		if(normalVector == null)
			normalVector = new float[3];

		normalVector[0] = (pj[index][1] - pj[index][4]) * (p1z - pj[index][5])
						- (pj[index][2] - pj[index][5]) * (p1y - pj[index][4]);

		normalVector[1] = (pj[index][2] - pj[index][5]) * (p1x - pj[index][3])
						- (pj[index][0] - pj[index][3]) * (p1z - pj[index][5]);

		normalVector[2] = (pj[index][0] - pj[index][3]) * (p1y - pj[index][4])
						- (pj[index][1] - pj[index][4]) * (p1x - pj[index][3]);

		// a=|L|², b=|N|², c=|L−N|², so the law of cosines gives cos = (a+b−c)/(2√(ab)). For
		// L=(0,0,1) and N=(0,0,2): a=1, b=4, c=1, so cos=(1+4−1)/4=1.
		float a = ConeCenterV[0] * ConeCenterV[0] + ConeCenterV[1] * ConeCenterV[1]
				+ ConeCenterV[2] * ConeCenterV[2];
		float b = normalVector[0] * normalVector[0] + normalVector[1] * normalVector[1]
				+ normalVector[2] * normalVector[2];

		float c = (ConeCenterV[0] - normalVector[0]) * (ConeCenterV[0] - normalVector[0])
				+ (ConeCenterV[1] - normalVector[1]) * (ConeCenterV[1] - normalVector[1])
				+ (ConeCenterV[2] - normalVector[2]) * (ConeCenterV[2] - normalVector[2]);

		float cosTheta = (float)((a + b - c) / (Math.sqrt(4 * a * b)));

		// NaN (x != x) arises when the light or the normal has zero length, as with a degenerate
		// face. The value is borrowed instead: the last face takes slot 0, every other face takes
		// slot index−1, clamped at 0. Earlier slots are already filled in this pass.
		if(cosTheta != cosTheta)
		{
			int idx = index == shadingValues.length - 1 ? 0
					: index - 1 < 0 ? 0 : index - 1;

			return shadingValues[idx];
		}

		cosTheta = cosTheta != cosTheta ? 0 : cosTheta;

		// This is the ambient plus diffuse term. With params[0]=0.3, speed=1, cos=0.5 and
		// params[1]=0.7, m = 0.3 + 0.5·0.7 = 0.65.
		float m = rSource[0] * speed + Math.abs(cosTheta / speed) * rSource[1];
		float n = 0;

		/* Compute the specular component */
		if(mode > 1)
		{
			// f1·N − L is the reflection of L about N, with the same length as L, because
			// 2·cos·√(a/b)·N equals 2(L·N̂)N̂.
			float f1 = (float)(Math.sqrt(a / b) * cosTheta * 2d);

			//eToO = f1 * N - LightDirectionV
			if(tmpVector == null)
				tmpVector = new float[]
                                    {
                        				f1 * normalVector[0] - ConeCenterV[0],
                        				f1 * normalVector[1] - ConeCenterV[1],
                        				f1 * normalVector[2] - ConeCenterV[2]
                            	};
			else
			{
				tmpVector[0] = f1 * normalVector[0] - ConeCenterV[0];
				tmpVector[1] = f1 * normalVector[1] - ConeCenterV[1];
				tmpVector[2] = f1 * normalVector[2] - ConeCenterV[2];
			}

	        /* compute the dot product between V and eToO */
	        if(tmpVector[2] < 0)
	        {
	        	// Only a reflection pointing toward negative z contributes. n is then |z|/|R|, the
	        	// cosine between the reflection and the z axis.
	        	float f2 = tmpVector[2] * tmpVector[2] / (tmpVector[0]
	                   * tmpVector[0] + tmpVector[1] * tmpVector[1]
		               + tmpVector[2] * tmpVector[2]);

	            n = (float)Math.sqrt(f2);
	        }

	        // The specular term is params[2]·n^params[3]. With n=0.9, params[2]=0.5 and
	        // params[3]=2, it adds 0.405.
	        m = (float)(m + rSource[2] * Math.pow(n, rSource[3]));
		}

		// The whole sum is scaled by √speed, so a scale of 1 leaves it unchanged.
		m = (float)(m * Math.sqrt(speed));

		// Faces whose normal has positive z get +100 (hiddenDepth). createPaint strips this with %
		// 100, and isBackFacing tests > 1, so the hundreds part flags facing without changing the
		// shade. For example, 0.65 becomes 100.65.
		return m + (normalVector[2] > 0 ? 0 : hiddenDepth);
	}

	 /**
     * <B>进行投影操作。</B>
     */
	private void projectPoints()
	{
		// The current perspective is divided out first, so the new offset is added in unprojected
		// space and perspective is not stacked on top of an old one.
		undoPerspective();

		AttrTable shareAttLib = so.getShareAttLib();
        int threeDAttRow = so.getThreeDAttRow();
        int threeDAttLib = so.getThreeDAttLib();

		// Unlike rebuildProjection, this keeps the attribute value in points. The point-to-pixel
		// factor is applied only inside the offset vector below.
		thickness = CellAttributes2.getScale(shareAttLib, threeDAttRow, threeDAttLib);

		/* Get the rotation angles in radians and clamp them */
		rotationX = CellAttributes2.getOffsetX(shareAttLib, threeDAttRow, threeDAttLib) * degreesToRadians;

		// The angles are read in degrees and converted to radians. For example, 30° becomes 0.5236
		// rad.
		rotationY = CellAttributes2.getOffsetY(shareAttLib, threeDAttRow, threeDAttLib) * degreesToRadians;
		rotationY = rotationY < -1.57f ? -1.57f : rotationY;
		// Both rotations are clamped to ±1.57 rad, just under 90°, so the solid cannot tip past
		// edge-on. For example, 120° (2.094 rad) becomes 1.57.
		rotationX = rotationX < -1.57f ? -1.57f : rotationX;
		rotationY = rotationY > 1.57f ? 1.57f : rotationY;
		rotationX = rotationX > 1.57f ? 1.57f : rotationX;

		/* Get skews */
		skewX = CellAttributes2.getDeltaY(shareAttLib, threeDAttRow, threeDAttLib);
		// skewX is read from getDeltaY and skewY from getDeltaX, the same pairing as in
		// rebuildProjection. The offset below is (0,0,depth) rotated and skewed, then cloned,
		// because rotatePoint returns the shared scratch array.
		skewY = CellAttributes2.getDeltaX(shareAttLib, threeDAttRow, threeDAttLib);

		/* Get a new 3rd point in the third dimension */
		offset = (float [])rotatePoint(rotationX, rotationY,
				new float[]{0.0f, 0.0f, thickness * (DlgUtility.POINT_TO_PIXEL)}, skewX, skewY).clone();

		int pathLen = projectedPoints.length;

		// Only the back row (columns 3–5) changes here. It becomes the front row plus the offset,
		// and the front row keeps the rotated values from rebuildProjection.
		for(int j = 0; j < pathLen; j++)
		{
			projectedPoints[j][3] = offset[0] + projectedPoints[j][0];
			projectedPoints[j][4] = offset[1] + projectedPoints[j][1];
			projectedPoints[j][5] = offset[2] + projectedPoints[j][2];
		}

		// Perspective must come before orientNormals, which builds face normals from the projected
		// rows.
		applyPerspective();
		orientNormals();
	}

	/**
     * <B>进行透视操作。</B>
     */
	private void applyPerspective()
	{
		// Without perspective the rows stay orthographic and projectionApplied stays false.
		if(!isPerspective)
			return;

		// The shift moves a corner of the source bounds to the origin, so the depth scaling
		// shrinks points toward that corner rather than toward the centre.
		computeShift();

		int pathLen = projectedPoints.length;

		for(int j = 0; j < pathLen; j++)
		{
			projectedPoints[j][0] += shiftX;
			projectedPoints[j][1] +=	shiftY;
			projectedPoints[j][3] += shiftX;
			projectedPoints[j][4] +=	shiftY;

			float scale = 0;
			// The scale is d/(d+z) with d=900. For z=100 it is 0.9, so x=50 (shift 0) becomes 45.
			// z is scaled too, and undoPerspective later reads the stored z.
			scale = cameraPosition[2] / (cameraPosition[2] + projectedPoints[j][2]);
			projectedPoints[j][0] *= scale;
			projectedPoints[j][1] *= scale;
			projectedPoints[j][2] *= scale;

			scale = cameraPosition[2] / (cameraPosition[2] + projectedPoints[j][5]);
			projectedPoints[j][3] *= scale;
			projectedPoints[j][4] *= scale;
			projectedPoints[j][5] *= scale;

			// The shift is undone so the rows stay relative to the shape centre that paint
			// translates to.
			projectedPoints[j][0] -= shiftX;
			projectedPoints[j][1] -= shiftY;
			projectedPoints[j][3] -= shiftX;
			projectedPoints[j][4] -= shiftY;
		}

		// This tells undoPerspective that the rows currently hold projected values.
		projectionApplied = true;
	}

	/**
     * <B>撤销透视操作。</B>
     */
	private void undoPerspective()
	{
		// Nothing is divided out unless perspective is on and was actually applied since the last
		// rebuild.
		if(!isPerspective || !projectionApplied)
			return;

		int pathLen = projectedPoints.length;

		for(int j = 0; j < pathLen; j++)
		{
			// Each coordinate is divided by d/(d+z), computed from the depth currently stored in
			// the row.
			float scale = cameraPosition[2] / (cameraPosition[2] + projectedPoints[j][2]);
			projectedPoints[j][0] /= scale;
			projectedPoints[j][1] /= scale;
			projectedPoints[j][2] /= scale;

			scale = cameraPosition[2] / (cameraPosition[2] + projectedPoints[j][5]);
			projectedPoints[j][3] /= scale;
			projectedPoints[j][4] /= scale;
			projectedPoints[j][5] /= scale;
		}

		projectionApplied = false;
	}

	/**
     * <B>重建投影。</B>
     */
	public void rebuildProjection()
	{
		// The rows are rebuilt from the centred base points. drawOrder must already be allocated
		// by initPoints, because sortByDepth writes into it.
		float[][] pn = basePoints;

		if(pn == null)
			return;

		float[] p4 = null;

		// The row array is reused when the vertex count is unchanged. Each row holds front x,y,z
		// then back x,y,z.
		if(projectedPoints == null || projectedPoints.length != pn.length)
			projectedPoints = new float[pn.length][6];

		AttrTable shareAttLib = so.getShareAttLib();
        int threeDAttRow = so.getThreeDAttRow();
        int threeDAttLib = so.getThreeDAttLib();

        // Here thickness is stored in pixels.
        thickness = CellAttributes2.getScale(shareAttLib, threeDAttRow, threeDAttLib) * (DlgUtility.POINT_TO_PIXEL);
		rotationX = CellAttributes2.getOffsetX(shareAttLib, threeDAttRow, threeDAttLib) * degreesToRadians;
		rotationY = CellAttributes2.getOffsetY(shareAttLib, threeDAttRow, threeDAttLib) * degreesToRadians;

		// The hatched flag of the 3D attributes switches perspective on.
		isPerspective = CellAttributes2.isHatched(shareAttLib, threeDAttRow, threeDAttLib);

		//Get skew parameters
		skewX = CellAttributes2.getDeltaY(shareAttLib, threeDAttRow, threeDAttLib);
		skewY = CellAttributes2.getDeltaX(shareAttLib, threeDAttRow, threeDAttLib);

		// The extrusion vector is (0,0,thickness) rotated and skewed. It is cloned because
		// rotatePoint returns the shared scratch array, which the loop below overwrites.
		offset = (float [])rotatePoint(rotationX, rotationY,
				new float[]{0.0f, 0.0f, thickness}, skewX, skewY).clone();

		int pathLen = projectedPoints.length;

		// Each base point is placed at z=0 and rotated into the front row, and the back row is
		// front plus offset. Rotation reads x, y and z before it writes scratch, so passing the
		// row itself is fine.
		for(int k = 0; k < pathLen; k++)
		{
			projectedPoints[k][0] = pn[k][0];
			projectedPoints[k][1] = pn[k][1];
			projectedPoints[k][2] = 0;

			p4 = rotatePoint(rotationX, rotationY, projectedPoints[k], skewX, skewY);

			for(int index = 0; index < 3; index++)
			{
				projectedPoints[k][index] = p4[index];
				projectedPoints[k][index + 3] = offset[index] + projectedPoints[k][index];
			}

		}

		// angleX and angleY are differences between the normalizedAngle of the offset with and
		// without the delta attribute applied. sortByDepth uses them as the rotation for its depth
		// key.
		angleX = normalizedAngle(offset[1] + offset[2] * CellAttributes2.getDeltaX(shareAttLib, threeDAttRow, threeDAttLib),
									offset[2])  - normalizedAngle(offset[1], offset[2]);

		angleY =  normalizedAngle(offset[0], offset[2])
					- normalizedAngle(offset[0] + offset[2] * CellAttributes2.getDeltaY(shareAttLib, threeDAttRow, threeDAttLib),
										offset[2]);

		// The side faces are ordered for painting on the unprojected rows. Perspective is added
		// later by projectPoints.
		sortByDepth(drawOrder, projectedPoints);

		// For shape type 96 the trailing subpath is also converted into tailPoints.
		if(so.getShapeType() == 96)
			buildExtensionPath();
	}

	/**
     * <B>初始化点。</B>
     * @return 是否成功初始化。
     */
	private synchronized boolean initPoints()
	{
		// The converter is called with 0.5f as passed. Its result holds the point rows at index 0
		// and the break indices at index 1, or is null.
		ArrayList scn = CurveConverter.hasRestoredSections(sourceShape, 0.5f, null, true);
		// On failure the object's rectangle is cached as bounds, so getBounds still has a value,
		// and update keeps needsRebuild set.
		if (scn == null)
		{
			bounds = (Rectangle2D.Float)so.getRectBounds().clone();
			return false;
		}

		// clone copies only the outer array. The row arrays are the converter's own, and the
		// centring loop below writes into them.
		basePoints = (float [][])(((float [][])scn.get(0)).clone());
		breakPoints = (int [])(scn.get(1));

		// Shape type 96 takes its points from the final shape but keeps the break indices of the
		// source outline.
		if(so.getShapeType() == 96)
		{
			basePoints = (float [][])(((float [][])CurveConverter.hasRestoredSections(so.getFinalShape(),
					0.5f, null, true).get(0)).clone());
			breakPoints = (int [])(scn.get(1));
		}


		// At least three points are needed to form a side face and a cap triangle.
		if(basePoints.length < 3)
			return false;

		//Remove degenerate lines
		if(hasDistinctPoints())
		{
			// Any non-degenerate outline is simplified, which also rebuilds the contour list. An
			// outline whose points all coincide only gets contours.
			simplifyPoints();
		}
		//Else build the contour information from the original points
		else
			buildContours();

		// One side face spans each consecutive pair of rows, so n points give n−1 faces. The < 0
		// guard keeps the count from going negative.
		segmentCount = basePoints.length - 1 < 0 ? 0 : basePoints.length - 1;
		
		drawOrder = new int[segmentCount];
		
		scn.clear();
		int pLen = basePoints.length;
		
		// Centring here makes every later rotation pivot on the shape centre.
		for(int i = 0; i < pLen; i++)
		{
			basePoints[i][0] -= centerX;
			basePoints[i][1] -= centerY;
		}

		// Outlines of 500 or more points skip the per-corner angles. createPaint applies the same
		// bounds before it reads cornerAngles, so it falls back to a flat colour.
		if(basePoints.length >= maxPoints || basePoints.length <= 2)
		{
			cornerAngles = null;
			return true;
		}

		pLen = basePoints.length;
		cornerAngles = new float[pLen - 1];
		// nextIndex with −1 wraps within the first contour. For a contour [0,4] the predecessor of
		// 0 is 3, skipping the closing duplicate at 4.
		int j = nextIndex(0, -1);
		
		cornerAngles[0] = (float)(angleBetween(basePoints[0][0], basePoints[0][1],
							basePoints[j][0], basePoints[j][1],
							basePoints[1][0], basePoints[1][1]));

		// Interior corners measure the angle at k between k−1 and its contour successor.
		for(int k = 1; k < pLen - 2; k++)
		{
			int p = nextIndex(k, 1);

			cornerAngles[k] = (float)(angleBetween(
								basePoints[k][0], basePoints[k][1],
								basePoints[k-1][0], basePoints[k-1][1],
								basePoints[p][0], basePoints[p][1]));
		}

		// The last corner pairs point pLen−2 with point pLen−3 and point 1.
		cornerAngles[pLen - 2] = (float)angleBetween(basePoints[pLen - 2][0], basePoints[pLen - 2][1],
				basePoints[pLen - 3][0], basePoints[pLen - 3][1], basePoints[1][0], basePoints[1][1]);
		
		int cLen = cornerAngles.length;
		
		// Storing π − angle makes a straight continuation 0 and a hairpin close to π. For example,
		// a 150° corner (2.618 rad) stores 0.524, under the 0.6 threshold at which createPaint
		// blends to the next face instead of using a flat colour.
		for(int q = 0; q < cLen; q++)
			cornerAngles[q] = (float)(Math.PI - cornerAngles[q]);
		
		return true;
	}

	/**
	 * <B>hasDistinctPoints</B>
	 * @return boolean true if the shape is reducible
	 */
	private boolean hasDistinctPoints()
	{
		// Fewer than three points, or a source no larger than 1×1, counts as not reducible.
		if(basePoints.length < 3 || (sourceShape.getBounds().getWidth() <= 1 && sourceShape.getBounds().getHeight() <= 1))
			return false;

		int pLen = basePoints.length - 1;
		
		// One consecutive pair differing by more than 0.01 in x or y is enough. For example, in
		// (0,0),(0,0.005),(0,0.02) the first step differs by only 0.005, but the second differs by
		// 0.015, which returns true.
		for(int i = 0; i < pLen; i++)
		{
			float[] p1 = basePoints[i];
			float[] p2 = basePoints[i + 1];

			if(Math.abs(p1[0] - p2[0]) > 0.01 || Math.abs(p1[1] - p2[1]) > 0.01)
				return true;
		}

		return false;
	}

	/**
	 * <B>绘制填充区域。</B>
	 * @param g 图形对象。
	 * @param selected boolean 是否反色绘制。
	 * @param mode 颜色绘制模式。
	 * @param printX double X方向缩放比例。
	 * @param printY double Y方向缩放比例。
	 * @param clip Point2D 偏移点。
	 * @param printerMode 是否打印模式。
	 */
	public synchronized void paint(Graphics2D g, boolean selected, int mode, double printX,
										double printY, final Point2D clip, boolean printerMode)
	{
		// The caller's transform and stroke are saved because paintShape changes both and scales
		// for print.
		final AffineTransform g_tr = g.getTransform();
		final Stroke g_stroke = g.getStroke();

		// The rows are stored relative to the centre, so the centre becomes the drawing origin.
		g.translate(centerX, centerY);

		// Any exception from painting is caught here, so the transform and stroke below are
		// restored in every case.
		try
		{
			paintShape(g, selected, mode, printX, printY, clip, printerMode);
		}
		catch(Exception e)
		{
		}

		g.translate(-centerX, -centerY);
		g.setTransform(g_tr);
		g.setStroke(g_stroke);
	}

	/**
     * <B>绘制形状。</B>
     * @param g 图形对象。
     * @param selected 是否反色绘制。
     * @param mode 颜色绘制模式。
     * @param printX X方向缩放比例。
     * @param printY Y方向缩放比例。
     * @param clip 偏移点。
     * @param printerMode 是否打印模式。
     */
	private void paintShape(Graphics2D g, boolean selected, int mode, double printX,
										double printY, final Point2D clip, boolean printerMode)
	{
		// A null draw order means initPoints has not succeeded, or setShape received an empty
		// shape.
		if(drawOrder == null)
		{
			return;
		}
		// The buffer is static and dispose sets it to null, so it is recreated on demand.
		if(buff == null)
			buff = new PathBuffer();

		/* Re-usable PathIterator */
		buff.setPathMode(4);

		// Pending pipeline stages run before the rows are read, so flags set by the setters take
		// effect here.
		update();

		// With perspective on, any depth below −10000 on either row cancels the paint.
		if(!isValidDepth())
			return;

		// Shade mode 0 draws the side faces as hairline outlines. It also skips the cap fill
		// further down.
		if(shadeMode == 0)
			g.setStroke(hairlineStroke);

		Color fillColor;

		AttrTable shareAttLib = so.getShareAttLib();
        int threeDAttRow = so.getThreeDAttRow();
        int threeDAttLib = so.getThreeDAttLib();
        int fillAttRow = so.getFillAttRow();
        int fillAttLib = so.getFillAttLib();
        int lineOtherLib = so.getLineOtherLib();

        // The cap counts as a filled contour only when the fill is visible and the object is
        // selectable. Several colour and outline choices below depend on this.
        boolean contourEnabled = false;

		if(CellAttributes3.isFillVisible(shareAttLib, fillAttRow, fillAttLib) &&
				ShapeUtil.isSelectableObject(so))
		{
			contourEnabled = true;
		}

		if(contourEnabled)
			CellAttributes3.getTransparency(shareAttLib, fillAttRow, fillAttLib);

		DrawObject parent = so.getParent();
		// Without a parent the palette comes from the application context and there is no colour
		// map.
		ColorPalette cp = parent == null ? AppContext2.findContext(null).getColorPalette() : parent.getPalette();
		int[] attr_flag = parent == null ? null : parent.getColorMap();
		boolean inheritFillColor = false;

		// Colour priority: an explicit setFillColor value (unless in mode 0), then black in mode
		// 2, then the 3D attribute colour (greyed in mode 1), then the fill or line colours.
		if(this.fillColor != null && shadeMode != 0)
			fillColor = this.fillColor;
		else if(mode == 2)
			fillColor = Color.black;
		else
		{
			fillColor = CellAttributes2.resolveColor(shareAttLib, threeDAttRow,
					threeDAttLib, cp, attr_flag);

			if(fillColor != null && mode == 1)
				fillColor = ShapeUtil.toGrayColor(fillColor);

			// In mode 0 the outline colour is black or the explicit line colour. Otherwise a
			// missing 3D colour falls back to the object's fill, which is taken from the parent's
			// flags for pattern fills, or else to its line fill.
			if(fillColor == null || shadeMode == 0)
			{
				if(shadeMode == 0)
				{
					fillColor = Color.black;
					if(this.lineColor != null)
						fillColor = this.lineColor;
				}
				else if(contourEnabled)
				{
					if(CellAttributes3.isPatternFill(shareAttLib, fillAttRow, fillAttLib)
							&& so.getParent() != null)
					{
						inheritFillColor = true;
						fillColor = so.getFillInfo().getFillColor(shareAttLib,
								268435479, so.getParent().getFlags(), cp, mode, 1, attr_flag);
					}
					else
						fillColor = so.getFillInfo().getFillColor(shareAttLib, fillAttRow, fillAttLib, cp, mode, 1, attr_flag);
				}
				else if(CellAttributes3.isFillVisible(shareAttLib, fillAttRow, lineOtherLib))
				{
					fillColor = so.getLineInfo().getFillColor(shareAttLib, fillAttRow, lineOtherLib, cp, mode, 2, attr_flag);
				}
			}

			// With no colour anywhere, nothing is painted: not the sides and not the cap.
			if(fillColor == null)
			{
				return;
			}

			// A selected object is painted in the inverted colour.
			if(selected)
				fillColor = (Color) ShapeUtil.invertPaint(fillColor);
		}

		/* Side faces are drawn only with a thickness or in hairline mode */
		if(thickness != 0 || shadeMode == 0)
		{
			// The transparency percentage t scales the current alpha by (100−t)/100. For example,
			// t=30 with alpha 1.0 gives 0.7. This assumes the current composite is an
			// AlphaComposite.
			int iAlignment = CellAttributes3.getTransparency(shareAttLib, fillAttRow, fillAttLib);

			Composite oldComposite = g.getComposite();
			
			if(iAlignment >= 0 && !printerMode)
			{
				g.setComposite(AlphaComposite.getInstance
						(AlphaComposite.SRC_OVER, ((100-iAlignment) * ((AlphaComposite)oldComposite).getAlpha())/100));
			}
			
			// Faces are visited in sortByDepth order, largest depth first, so nearer faces
			// overwrite farther ones.
			int sLen = drawOrder.length;
			
			for(int i3 = 0; i3 < sLen; i3++)
			{
				// A break index ends a subpath, so no side joins it to the following row.
				if(isBreakPoint(drawOrder[i3]))
					continue;
				
				// Faces whose oriented normal points away are skipped, except in wireframe mode or
				// while fillAll is set.
				if(!isVisibleFace(drawOrder[i3]) && shadeMode != 0 && !fillAll)
					continue;

				// The quad front_i, back_i, back_{i+1}, front_{i+1} is written straight into the
				// path buffer's coordinate array, which expansionBuffer aliases.
				expansionBuffer[0] = projectedPoints[drawOrder[i3]][0];
				expansionBuffer[1] = projectedPoints[drawOrder[i3]][1];
				expansionBuffer[2] = projectedPoints[drawOrder[i3]][3];
				expansionBuffer[3] = projectedPoints[drawOrder[i3]][4];
				expansionBuffer[4] = projectedPoints[drawOrder[i3]+1][3];
				expansionBuffer[5] = projectedPoints[drawOrder[i3]+1][4];
				expansionBuffer[6] = projectedPoints[drawOrder[i3]+1][0];
				expansionBuffer[7] = projectedPoints[drawOrder[i3]+1][1];
				// In shade mode 0 the quad is stroked in the outline colour instead of filled.
				if(shadeMode == 0)
				{
					g.setColor(fillColor);
					buff.setPathMode(5);
					g.draw(buff);
				}
				else
				{
					// The buffer scale is set before the paint is built on screen, and after it in
					// printer mode.
					if(!printerMode)
						buff.setScale(printX);

					Paint paint;

					// Mode 2 and pure black skip shading and use the plain colour.
					if(mode == 2 ||
							(fillColor != null && fillColor.equals(Color.black)))
						g.setColor(fillColor);
					else
					{
						// Each face gets its own lit colour or gradient, based on its shading
						// value and corner angle.
						paint = createPaint(fillColor, drawOrder[i3], printerMode);
						g.setPaint(paint);
					}

					if(printerMode)
					{
						buff.setScale(printX);
					}

					// In printer mode a gradient face is rasterised into an image.
					if(printerMode && g.getPaint() instanceof GradientPaint)
					{
						fillWithGradient(g, (GradientPaint)g.getPaint(), buff, 
								projectedPoints[drawOrder[i3]][0], projectedPoints[drawOrder[i3]][1]);
					}
					else
					{
						g.fill(buff);
					}
				}
			}
			
			if(oldComposite != null)
				g.setComposite(oldComposite);

			// fillAll affects only the current paint and is reset each time.
			fillAll = false;
		}

		// The cap is painted only when the front or the back row faces the viewer, and never in
		// shade mode 0.
		if((isFrontFacing(0) || isFrontFacing(1)) && shadeMode != 0)
		{
			/* Select which face is in front */
			int firstPtOffset = 0;

			// Column offset 3 selects the back row's x and y.
			if(!isFrontFacing(0))
			{
				/* If second is in front use that offset */
				firstPtOffset = 3;
			}

			// The cap path is rebuilt only after a pipeline stage has changed the rows. The row
			// after a break index starts a new subpath.
			if(needsPathUpdate)
			{
				// These shape types switch the cap path to non-zero winding. It stays non-zero on
				// later rebuilds because the new path replaces the field.
				if(so.getShapeType() == 96 || so.getShapeType() == 63 ||
						so.getShapeType() == 62 || so.getShapeType() == 61)
					path = new GeneralPath(GeneralPath.WIND_NON_ZERO);

				path.reset();
				path.moveTo(projectedPoints[0][0 + firstPtOffset], projectedPoints[0][1 + firstPtOffset]);
				int pLen = projectedPoints.length;
				
				for(int a = 1; a < pLen; a++)
				{
					if(isBreakPoint(a - 1))
						path.moveTo(projectedPoints[a][0 + firstPtOffset], projectedPoints[a][1 + firstPtOffset]);
					else
						path.lineTo(projectedPoints[a][0 + firstPtOffset], projectedPoints[a][1 + firstPtOffset]);

				}
				if(so.getShapeType() == 96)
				{
				}

				// fillShape is reused by the fill calls below, by isBackFacing and by the mode 2
				// outline.
				fillShape = path;
				needsPathUpdate = false;
			}

			Color faceColor = null;
			boolean isFillColRawRGB = false;
			Paint fillPaint;
			fillPaint = null;

			// A face colour is derived only when no explicit fill colour was set for this paint.
			if(this.fillColor == null)
			{
				boolean fillEnabled = true;

				// A closed CurveLine disables the raw line paint path.
				if(so.getShapeByPointer() instanceof CurveLine)
				{
					CurveLine cl = (CurveLine)so.getShapeByPointer();
					fillEnabled = !cl.isClosed();
				}
				// Bitmap or arrow shapes that are open and not filled contours take their paint
				// from the line settings.
				if((ShapeDrawUtil.isBitmapShape(so) || ShapeDrawUtil.isArrowShape(so)) &&
						fillEnabled && !contourEnabled)
					isFillColRawRGB = true;

				if(isFillColRawRGB)
				{
					fillPaint = so.getLineInfo().getPaint(shareAttLib, fillAttRow, lineOtherLib,
							null, false, cp, mode, false, 2, attr_flag);
					// Fill type −1 is treated as a solid colour, so the paint is used as a Color.
					// Any other type leaves faceColor null and fills with the paint itself.
					if(CellAttributes3.getFillType(shareAttLib, fillAttRow, lineOtherLib) == -1)
					{
						faceColor = (Color)fillPaint;
					}
				}
				else if(inheritFillColor)
				{
					// An inherited pattern fill takes the parent's colour, or white if there is
					// none.
					faceColor = CellAttributes3.getFillColor(shareAttLib, 268435479, so.getParent().getFlags());
					if(faceColor == null)
						faceColor = Color.white;
				}
				else if(contourEnabled && CellAttributes3.getFillType(shareAttLib, fillAttRow, fillAttLib) == -1)
					faceColor = (Color)so.getFillInfo().getPaint(shareAttLib, fillAttRow, fillAttLib, null, false, cp, mode, false, 1, attr_flag);
			}

			// The cap is lit from a triangle of its own vertices, unless in mode 2 or when no
			// solid colour is known.
			if(faceColor != null && mode != 2)
			{
				/* Pick three distinct points of the face to compute its shading */
				int firstPt = 0;
				// The three vertices are spread around the outline. For example, 12 segments give
				// vertices 0, 4 and 8.
				int secondPt = segmentCount / 3;
				int thirdPt = segmentCount * 2 / 3;

				// Exactly 2 segments use the only three rows, 0, 1 and 2.
				if(segmentCount == 2)
				{
					firstPt = 0;
					secondPt = 1;
					thirdPt = 2;
				}
				else if(samePoint(firstPt, secondPt, projectedPoints) || samePoint(secondPt, thirdPt, projectedPoints) ||
						samePoint(firstPt, thirdPt, projectedPoints))
				{
					// When the spread vertices coincide, the search restarts at 0, 1, 2 and slides
					// forward until all three differ. The loop is bounded by the row count.
					secondPt = 1;
					thirdPt = 2;

					for(int i8 = 0; i8 < projectedPoints.length - 2; i8++)
					{
						if(samePoint(firstPt, secondPt, projectedPoints))
						{
							secondPt++;
							thirdPt++;
						}
						else if(samePoint(secondPt, thirdPt, projectedPoints) || samePoint(firstPt, thirdPt, projectedPoints))
						{
							thirdPt++;
						}
						else
							break;
					}
				}

				// A shade index outside 0–15 lights the cap from its triangle normal. Inside that
				// range a fixed shade pattern scales the colour instead.
				if(shadeIndex < 0 || shadeIndex > 15)
					faceColor = computeVertexColor(projectedPoints[firstPt], projectedPoints[secondPt],
		                projectedPoints[thirdPt], true, faceColor);
				else
					faceColor = shadeColor(faceColor, shadeScale, shadeIndex);
			}

			// With no paint, filling is delegated to the object in device space. The centre
			// translation is undone and the shape moved by the centre, the print scale is removed,
			// and the clip offset is subtracted.
			if(fillPaint == null)
			{
				AffineTransform old_tf = g.getTransform();
				g.translate(-centerX, -centerY);
				AffineTransform af = ShapeObjectUtils.getSharedTransform();
				af.setToTranslation(centerX, centerY);

				Shape trfShape = af.createTransformedShape(fillShape);
				g.scale(1/printX, 1/printY);
				if(clip != null)
				{
					g.translate(-clip.getX(), -clip.getY());
				}
				so.fillVariegateShape(g, printX, printY, clip, selected, mode, printerMode, trfShape, faceColor);
				g.setTransform(old_tf);
			}
			else if(faceColor != null)
			{
				// A solid face colour fills the cap directly in centre-relative coordinates.
				g.setColor(faceColor);
				g.fill(fillShape);
			}
			else
			{
				// A non-solid paint is applied to the cap after converting it to device space.
				AffineTransform old_tf = g.getTransform();
				g.scale(1/printX, 1/printY);
				if(clip != null)
				{
					g.translate(-clip.getX(), -clip.getY());
				}
				g.setPaint(fillPaint);
				ShapeDrawUtil.fillWithPaint(g, 2, fillPaint,
						ChartComponent.toDeviceShape(fillShape, printX, printY, clip), printerMode, false);
				g.setTransform(old_tf);
			}
					
			// A positive width replaces the default outline stroke and colour for every cap edge
			// below.
			strokeWidth = CellAttributes2.getThickness(shareAttLib, threeDAttRow, threeDAttLib);
			
			// Cap edges are outlined unless the fill is inherited from the parent and no width is
			// set.
			if(!inheritFillColor || strokeWidth > 0)
			{
				g.setStroke(outlineStroke);
				buff.setPathMode(2);

				int sLen = drawOrder.length;
				
				for(int g1 = 0; g1 < sLen; g1++)
				{
					if(isBreakPoint(drawOrder[g1]))
						continue;

					// Each cap edge is taken from the row chosen above and follows the face draw
					// order. Break indices are skipped so subpaths are not joined.
					expansionBuffer[0] = projectedPoints[drawOrder[g1]][0 + firstPtOffset];
					expansionBuffer[1] = projectedPoints[drawOrder[g1]][1 + firstPtOffset];
					expansionBuffer[2] = projectedPoints[drawOrder[g1] + 1][0 + firstPtOffset];
					expansionBuffer[3] = projectedPoints[drawOrder[g1] + 1][1 + firstPtOffset];

					Color strokeColor;

					// Shade mode 3 lights each edge from its direction. Otherwise scaleColor with
					// factor 1 reproduces the fill colour.
					if(shadeMode == 3)
						strokeColor = edgeColor(projectedPoints[drawOrder[g1]],
								projectedPoints[drawOrder[g1] + 1], fillColor);
					else
						strokeColor = scaleColor(fillColor, 1);

					if(strokeWidth > 0)
					{
						// The stroke is built in pixels from the point width. The alternate colour
						// is used, falling back to the face colour.
						g.setStroke(new BasicStroke(strokeWidth * (DlgUtility.POINT_TO_PIXEL),
								BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
						strokeColor = CellAttributes2.getAltColor(shareAttLib, threeDAttRow, threeDAttLib);

						if(strokeColor == null)
							strokeColor = faceColor;
					}

					g.setPaint(strokeColor);

					int level = CellAttributes3.getFillType(shareAttLib, fillAttRow, fillAttLib);

					// Edges are drawn only when the fill is fully opaque (transparency 0), the
					// fill type is outside 0–3, and the shape is not an open line unless it is a
					// contour. The cast assumes line shape types are CurveLines.
					if(CellAttributes3.getTransparency(shareAttLib, fillAttRow, fillAttLib) == 0 &&
							(level < 0 || level > 3) &&
							(!ChartComponent.isLineShapeType2(so.getShapeType()) ||
							((CurveLine)so.getShapeByPointer()).isClosed() || contourEnabled))
					{
						g.draw(buff);
					}
				}
			}

			// The tail is drawn with the same transparency rule as the sides, and the composite is
			// restored afterwards.
			int alignment1 = CellAttributes3.getTransparency(shareAttLib, fillAttRow, fillAttLib);

			Composite oldComposite1 = g.getComposite();

			if(alignment1 >= 0)
			{
				g.setComposite(AlphaComposite.getInstance
						(AlphaComposite.SRC_OVER, ((100-alignment1) * ((AlphaComposite)oldComposite1).getAlpha())/100));
			}

			// tailPoints is set by buildExtensionPath. The tail path starts at its second entry.
			if(tailPoints != null)
			{
						GeneralPath tailPath = new GeneralPath();
						tailPath.reset();
						tailPath.moveTo(tailPoints[1][0], tailPoints[1][1]);
						for(int i2 = 2; i2 < tailPoints.length; i2++)
						{
							tailPath.lineTo(tailPoints[i2][0], tailPoints[i2][1]);
						}
						g.draw(tailPath);
			}
			if(oldComposite1 != null)
					g.setComposite(oldComposite1);

			// In mode 2 a filled contour also gets a black cap outline.
			if(mode == 2)
			{
				if(contourEnabled)
				{
					g.setColor(Color.BLACK);
					g.draw(fillShape);
				}
			}
		}
		// The override colours apply to one paint only, so callers must set them again before each
		// paint.
		this.fillColor = null;
		this.lineColor = null;
		
		// Near-zero thickness re-arms the attributes stage, so shading is recomputed on the next
		// update.
		if(this.thickness < 0.01)
			needsAttributes = true;
	}


	/**
	 * <b>Return true if the side faces away from the viewer</b>
	 *
	 * @return boolean true if the side faces away from the viewer
	 */
	private boolean isBackFacing()
	{
		// Returns true when the cap triangle has clockwise or zero orientation on screen.
		float[][] pj = projectedPoints;
		// At ±90° rotation the flat test is unreliable, so the facing flag folded into the first
		// face's shading value is used instead: a value above 1 carries hiddenDepth.
		if((Math.abs(Math.abs(rotationX) - Math.PI/2) < 0.0001) || (Math.abs(Math.abs(rotationY) - Math.PI/2) < 0.0001))
		{
			if(shadingValues[drawOrder[0]] > 1)
				return true;
			
			return false;
		}

		
		// The same cap row selection as in paintShape.
		int firstPtOffset = 0;

		if(!isFrontFacing(0))
			firstPtOffset = 3;
		// Builds the same cap path as paintShape when it is stale, because centroidInside needs
		// it.
		if(needsPathUpdate)
		{
			path.reset();
			path.moveTo(projectedPoints[0][0 + firstPtOffset], projectedPoints[0][1 + firstPtOffset]);
			int pLen = projectedPoints.length;
			for(int a = 1; a < pLen; a++)
			{
				if(isBreakPoint(a - 1))
					path.moveTo(projectedPoints[a][0 + firstPtOffset], projectedPoints[a][1 + firstPtOffset]);
				else
					path.lineTo(projectedPoints[a][0 + firstPtOffset], projectedPoints[a][1 + firstPtOffset]);
			}
			fillShape = path;
			needsPathUpdate = false;
		}
		
		/* Find the first usable triangle of the face */
		
		int firstPt = 0;
		// The window of three consecutive rows slides until the rows are distinct, their centroid
		// lies inside the cap and they are not collinear. It stops after rows−3 tries.
		int secondPt = 1;
		int thirdPt = 2;
		for(int count = 0; count < pj.length - 3; count++)
		{
			if(samePoint(firstPt, secondPt, projectedPoints) || samePoint(secondPt, thirdPt, projectedPoints) ||
					samePoint(firstPt, thirdPt, projectedPoints) || !centroidInside( firstPt, secondPt, thirdPt, firstPtOffset, fillShape ) ||
						areCollinear(firstPt, secondPt, thirdPt))
			{
				firstPt++;
				secondPt++;
				thirdPt++;
			}
			else
				break;
		}
		// The sign of the 2D cross product (p1−p2)×(p3−p2) decides the result. For
		// (0,0),(1,0),(1,1) it is −1, which returns true.
		if((pj[firstPt][0] - pj[secondPt][0]) * (pj[thirdPt][1] - pj[secondPt][1])
				- (pj[firstPt][1] - pj[secondPt][1]) * (pj[thirdPt][0] - pj[secondPt][0]) <= 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Return true if 3 points are collinear
	 *
	 * @param  firstPt, secondPt, thirdPt points
	 * @return boolean
	 */
	private boolean areCollinear(int firstPt, int secondPt, int thirdPt)
	{
		// Compares the ratios dx/dy from the first point to the other two. If either dy is zero
		// the points never count as collinear.
		float[][] pj = projectedPoints;
		
		float dx1 = pj[secondPt][0] - pj[firstPt][0];
		float dy1 = pj[secondPt][1] - pj[firstPt][1];
		float dx2 = pj[thirdPt][0] - pj[firstPt][0];
		float dy2 = pj[thirdPt][1] - pj[firstPt][1];
		
		// For example, (0,0),(1,2),(2,4) gives 0.5 and 0.5, so the points are collinear.
		if(dy1 != 0 && dy2 != 0 && Math.abs(dx1 / dy1 - dx2 / dy2) < 0.000001)
			return true;
		else
			return false;
	}
	
	/**
	 * Return true if the centroid of three points is inside the shape
	 *
	 * @param   firstPt, secondPt, thirdPt points, firstPtOffset, shape
	 * @return  boolean
	 *
	 */
	private boolean centroidInside( int firstPt, int secondPt, int thirdPt, int firstPtOffset, Shape shape )
	{
		// The centroid uses the row chosen by firstPtOffset, so it matches the cap path being
		// tested.
		float[][] pj = projectedPoints;
		float x = (pj[firstPt][0 + firstPtOffset] + pj[secondPt][0 + firstPtOffset] + pj[thirdPt][0 + firstPtOffset]) / 3;
		float y = (pj[firstPt][1 + firstPtOffset] + pj[secondPt][1 + firstPtOffset] + pj[thirdPt][1 + firstPtOffset]) / 3;
		
		return shape.contains(x, y);
	}
					
	/**
	 * Return true if two points are the same
	 *
	 * @param   a, b points in array, pj
	 * @return  boolean
	 */
	private boolean samePoint( int a, int b, float[][] pj)
	{
		// Compares only the front row, with exact float equality.
		if(pj[a][0] == pj[b][0] && pj[a][1] == pj[b][1] && pj[a][2] == pj[b][2])
			return true;
		else
			return false;
	}
	
	/**
	 * Return false if a projected depth is out of range
	 *
	 * @return boolean
	 */
	private boolean isValidDepth()
	{
		/* If no perspective ignore the check */
		if(!isPerspective)
			return true;

		// Any front or back depth below −10000 makes the projection unusable for painting.
		int pLen = projectedPoints.length;
		
		for(int j = 0; j < pLen; j++)
		{
			if(projectedPoints[j][2] < -10000 || projectedPoints[j][5] < -10000)
				return false;
		}


		return true;
	}

	/**
     * <B>创建绘制形状的颜色绘制对象。</B>
     * @param fillColor 填充颜色。
     * @param index 将画形状的索引。
     * @param printerMode 是否打印模式。
     * @return 形状的颜色绘制对象。
     */
	private Paint createPaint( Color fillColor, int index, boolean printerMode)
	{
		// % 100 strips the hiddenDepth flag and leaves the shade factor. For example, 100.65
		// becomes 0.65.
		float shadingValue = shadingValues[index] % 100;

		// Gradients need the per-corner angles, which exist only for 3 to 499 points. They are
		// also skipped in printer mode and for perspective with thickness below −200.
		if(basePoints.length < maxPoints && basePoints.length > 2 &&
				(!isPerspective || thickness >= -200) && !printerMode)
		{
			Paint fillPaint;
			if(tangentPoint == null)
				tangentPoint = new Point2D.Double();

			// The neighbouring face wraps: the last face pairs with face 0.
			int max = index == shadingValues.length - 1 ? 0 : index + 1;
			// The gradient ends at the foot of the perpendicular from this front point onto the
			// line through the next row's front and back points.
			tangentPoint = computeTangentPoint(projectedPoints[index][0], projectedPoints[index][1],
										projectedPoints[max][0], projectedPoints[max][1],
										projectedPoints[max][3], projectedPoints[max][4]);

			float endShade = shadingValues[max] % 100;

			// Corners of at least 0.6 rad, and faces followed by a new subpath, get a flat colour
			// so shading does not bleed across a crease.
			if(cornerAngles[index] >= 0.6 || isBreakPoint(index + 1))
			{
				Color color = scaleColor(fillColor, shadingValue);
				fillPaint = color;
			}
			else
			{
				// The gradient runs from this face's shade at its front point to the next face's
				// shade at the tangent point.
				fillPaint = new GradientPaint
							(projectedPoints[index][0],
							projectedPoints[index][1],
							scaleColor(fillColor, shadingValue),
							(float)(tangentPoint.getX()),
							(float)(tangentPoint.getY()),
							scaleColor(fillColor, endShade));
			}
			return fillPaint;
		}

		float colorScale = shadingValue;

		Paint paint = scaleColor(fillColor, colorScale);

		return paint;
	}
	
	private final void fillWithGradient(Graphics2D g, GradientPaint gPaint, Shape shape, float nx, float ny)
	{
		// The original clip is kept so it can be restored after clipping to the face.
		Shape clip = g.getClip();
		g.clip(shape);
		Rectangle bounds =  shape.getBounds();
		// Empty bounds would make BufferedImage throw, so only faces with a positive width and
		// height are rendered.
		if((bounds.width > 0) && (bounds.height > 0))
		{
			// The gradient is moved into image coordinates. For example, bounds x=10 and nx=15
			// give a start at 5, and point 2 keeps the same displacement from point 1.
			float xDelta = (float)(nx-bounds.getX());
			float yDelta = (float)(ny-bounds.getY());
			// The face bounds are filled with the gradient in an off-screen ARGB image, then drawn
			// through the face clip.
			BufferedImage buffer = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D bufferedGraphics = (Graphics2D)buffer.getGraphics();
			Paint transPaint = new GradientPaint(xDelta, yDelta, gPaint.getColor1(), 
							(float)(xDelta+gPaint.getPoint2().getX()-gPaint.getPoint1().getX()),
							(float)(yDelta+ gPaint.getPoint2().getY()-gPaint.getPoint1().getY()), gPaint.getColor2());
			bufferedGraphics.setPaint(transPaint);
			bufferedGraphics.fillRect(0, 0, bounds.width, bounds.height);
			g.drawImage(buffer, bounds.x, bounds.y, bounds.width, bounds.height, null);
			g.setClip(clip);
		}
	}

	/**
     * <B>计算切线点。</B>
     * @param p1X 第一点的X坐标。
     * @param p1Y 第一点的Y坐标。
     * @param p2X 第二点的X坐标。
     * @param p2Y 第二点的Y坐标。
     * @param virtX 虚拟点的X坐标。
     * @param virtY 虚拟点的Y坐标。
     * @return 切线点。
     */
	private Point2D computeTangentPoint( float p1X, float p1Y, float p2X, float p2Y, float virtX, float virtY )
	{
		// Projects (p1X,p1Y) onto the line through p2 and the virtual point, and writes the result
		// into the shared tangentPoint, which must already exist.
		double angleOfLine, theta, lengthOfTan, lin1, lin2;

		// A vertical line through p2 and the virtual point gives the point at p2's x and p1's y.
		if(p2X == virtX)
		{
			tangentPoint.setLocation(p2X, p1Y);
			return tangentPoint;
		}

		// For p2=(0,0), virt=(10,0), p1=(5,3): angleOfLine=2π, theta≈0.540, and the length is
		// √34·cos 0.540 = 5. The result is (10−5, 0) = (5,0).
		angleOfLine = angleOf(p2X, p2Y, virtX, virtY);
		theta = angleBetween(virtX, virtY, p1X, p1Y, p2X, p2Y);
		lengthOfTan = java.lang.Math.sqrt((p1X - virtX) * (p1X - virtX) + (p1Y - virtY) * (p1Y - virtY)) *
						java.lang.Math.cos(theta);

		lin1 = lengthOfTan * java.lang.Math.cos(angleOfLine);
		lin2 = lengthOfTan * java.lang.Math.sin(angleOfLine);

		tangentPoint.setLocation(virtX - lin1, virtY - lin2);

		return tangentPoint;

	}

	/**
     * <B>获得两个坐标确定的线段的角度。</B>
     * @param p1X double 第一点的X坐标。
     * @param p1Y double 第一点的Y坐标。
     * @param p2X double 第二点的X坐标。
     * @param p2Y double 第二点的Y坐标。
     * @return double 由两个坐标点确定的线段的角度。
     */
	protected double angleOf( double p1X, double p1Y, double p2X, double p2Y )
	{
		// Returns the direction angle of the vector from point 1 to point 2, in radians.
		double angle, offX, offY;

		offX = p2X - p1X;
		offY = p2Y - p1Y;

		// atan gives the angle for the right half-plane. A vertical vector is set to π/2 before
		// the adjustments below.
		if(offX != 0)
			angle = Math.atan(offY / offX);
		else
			angle = Math.PI / 2;

		// Vectors pointing left are moved into (π/2, 3π/2).
		if(offX < 0)
			angle += Math.PI;

		// Vectors with offX ≥ 0 and offY ≤ 0 get +2π. For example, (1,0) gives 2π and (1,−1) gives
		// 7π/4.
		if(offX >= 0 & offY <= 0)
			angle += 2 * Math.PI;

		return angle;

	}

	/**
     * <B>计算角点。</B>
     * @param lengthOfOpp 长度参数。
     * @param r 弧度。
     * @param theta 角度。
     * @param rayX 射线X坐标。
     * @param rayY 射线Y坐标。
     * @param vertX 顶点X坐标。
     * @param vertY 顶点Y坐标。
     * @return 角点。
     */
	protected Point2D computeArcPoint(double lengthOfOpp, double r, double theta, float rayX, float rayY, float vertX, float vertY)
	{
		// Applies the law of sines to find a distance, then steps that distance back from the
		// vertex along theta. The result goes into the shared tangentPoint.
		double length, x, y;

		// When sin r is 0 the sine ratio is undefined, so theta is used as the length instead.
		if(java.lang.Math.sin(r) != 0)
			length = java.lang.Math.sin(lengthOfOpp) * Math.sqrt((rayX - vertX) * (rayX - vertX)
				 + (rayY - vertY) * (rayY - vertY)) / java.lang.Math.sin(r);
		else
			length = theta;

		x = length * Math.cos(theta);
		y = length * Math.sin(theta);

		tangentPoint.setLocation(vertX - x, vertY - y);

		return tangentPoint;

	}

	/**
	 * <B>angleBetween</B>
	 *
	 * @param virtX float
	 * @param virtY float
	 * @param p1X float
	 * @param p1Y float
	 * @param p2X float
	 * @param p2Y float
	 * @return double
	 */
	protected double angleBetween( float virtX, float virtY, float p1X, float p1Y, float p2X, float p2Y )
	{
		// Takes the difference of two direction angles from the vertex and folds it into [0, π].
		// For example, 0.1 and 6.2 differ by 6.1, which folds to 2π−6.1 ≈ 0.183.
		double startAngle, angle;

		angle = angleOf(virtX, virtY, p2X, p2Y);
		startAngle = angleOf(virtX, virtY, p1X, p1Y);
		angle = Math.abs(angle - startAngle);

		if(angle > Math.PI)
			angle = 2 * Math.PI - angle;

		return angle;

	}

	/**
     * <B>颜色缩放。</B>
     * @param c 颜色。
     * @param scale 伸缩度。
     * @return 缩放后的颜色。
     */
	private Color scaleColor(Color c, float scale)
	{
		// Each channel is multiplied by the scale, rounded by adding 0.5 and truncating, and
		// capped at 255. For example, red 200 × 0.65 = 130.
		float red = c.getRed() * scale + 0.5f;
		float green = c.getGreen() * scale + 0.5f;
		float blue = c.getBlue() * scale + 0.5f;

		red = red > 255 ? 255 : red;
		green = green > 255 ? 255 : green;
		blue = blue > 255 ? 255 : blue;

		return ColorUtil.getColor((int)red, (int)green, (int)blue);
	}

	/**
     * <B>返回颜色填充色数组。</B>
     * @param c 颜色。
     * @param scale 缩放比例。
     * @param shade_idx 渐变索引。
     * @return 缩放后的颜色。
     */
	private Color shadeColor(Color c, float scale, int shade_idx)
	{
		// The shade pattern gives a separate multiplier per channel. paintShape calls this only
		// for indices 0 to 15.
		float[] pattern = SymbolPanel.getShadePattern(shade_idx);
		
		float red = c.getRed() * scale * pattern[0] + 0.5f;
		float green = c.getGreen() * scale * pattern[1] + 0.5f;
		float blue = c.getBlue() * scale * pattern[2] + 0.5f;

		red = red > 255 ? 255 : red;
		green = green > 255 ? 255 : green;
		blue = blue > 255 ? 255 : blue;

		return ColorUtil.getColor((int)red, (int)green, (int)blue);
	}
	
	/**
     * <B>判断某点是否为断点。</B>
     * @param point 点索引。
     * @return 点是否是断点。
     */
	public boolean isBreakPoint( int point )
	{
		// Index 0 never counts as a break. The search scans every break index and needs
		// breakPoints set by initPoints.
		if(point == 0)
			return false;
		   
		int bLen = breakPoints.length;
		
		for(int i = 0; i < bLen; i++)
		{
			if(point == breakPoints[i])
				return true;
		}

		return false;
	}

	/**
     * <B>是否前向。</B>
     * @param index 索引。
     * @return 是否前向。
     */
	private boolean isFrontFacing( int index )
	{
		// Index 1 tests the back row (columns 3–5) and any other index tests the front row.
		int faceOffset = index == 1 ? 3 : 0;
		
		// Perspective is applied to a copy so the shared offset vector stays unprojected for later
		// calls.
		float[] p = (float[])offset.clone();
		applyPerspectiveTo(p);

		float[] p1 = projectedPoints[0];
		float[] p2 = projectedPoints[1];
		float p1x, p1y, p1z;
		// The reference point is the origin for the front row and the projected offset for the
		// back row.
		p1x = faceOffset == 3 ? p[0] : 0;
		p1y = faceOffset == 3 ? p[1] : 0;
		p1z = faceOffset == 3 ? p[2] : 0;
		float[] eToO = {p1x, p1y, p1z};
		int breakCount = 2;
		
		// The second row advances until it differs from row 0 and is not nearly collinear with the
		// reference. This gives a non-degenerate cross product.
		while((samePosition(p1, p2)
					|| isParallel(p1,
								 p2, eToO, faceOffset)) && breakCount < basePoints.length)
		{
			p2 = projectedPoints[breakCount];
			breakCount++;
		}

		// The normal is (p1−p2)×(ref−p2) on the chosen row. It shares the static normalVector with
		// shadeVertex and computeVertexColor.
		if(normalVector == null)
			normalVector = new float[]
                {
				(p1[1 + faceOffset] - p2[1 + faceOffset])
			       * (p1z - p2[2 + faceOffset])
			       - (p1[2 + faceOffset] - p2[2 + faceOffset])
			       * (p1y - p2[1 + faceOffset]),
	               (p1[2 + faceOffset] - p2[2 + faceOffset])
			       * (p1x - p2[0 + faceOffset])
			       - (p1[0 + faceOffset] - p2[0 + faceOffset])
			       * (p1z - p2[2 + faceOffset]),
	               (p1[0 + faceOffset] - p2[0 + faceOffset])
			       * (p1y - p2[1 + faceOffset])
			       - (p1[1 + faceOffset] - p2[1 + faceOffset])
			       * (p1x - p2[0 + faceOffset])
                  };
		else
		{
			normalVector[0] = (p1[1 + faceOffset] - p2[1 + faceOffset])
			       * (p1z - p2[2 + faceOffset])
			       - (p1[2 + faceOffset] - p2[2 + faceOffset])
			       * (p1y - p2[1 + faceOffset]);

			normalVector[1] = (p1[2 + faceOffset] - p2[2 + faceOffset])
			       * (p1x - p2[0 + faceOffset])
			       - (p1[0 + faceOffset] - p2[0 + faceOffset])
			       * (p1z - p2[2 + faceOffset]);

			normalVector[2] = (p1[0 + faceOffset] - p2[0 + faceOffset])
			       * (p1y - p2[1 + faceOffset])
			       - (p1[1 + faceOffset] - p2[1 + faceOffset])
			       * (p1x - p2[0 + faceOffset]);
		}

		// The normal is normalised so the z sign tests below are not affected by tiny components.
		normalize(normalVector);

		// The sign of the cosine with the extrusion vector decides which z sign means facing. For
		// example, offset (0,0,50) and normal (0,0,−1) give −1, so the front row faces when z ≤ 0,
		// which is true here.
		float angle = dotCosine(offset, normalVector);

		if(angle < 0)
			return faceOffset == 0 ? normalVector[2] <= 0 : normalVector[2] > 0;
		else
			return faceOffset == 0 ? normalVector[2] >= 0 : normalVector[2] < 0;
	}

	/**
     * <B>对点进行透视操作。</B>
     * @param p float[] 点数组。
     */
	private void applyPerspectiveTo(float[] p)
	{
		// The same shift, scale and unshift as applyPerspective, applied in place to a single
		// 3-vector.
		if(isPerspective)
		{
			p[0] += shiftX;
			p[1] +=	shiftY;

			// d/(d+z) with d=900. For example, z=−300 gives 1.5, which enlarges the point.
			float scale = cameraPosition[2] / (cameraPosition[2] + p[2]);
			p[0] *= scale;
			p[1] *= scale;
			p[2] *= scale;

			p[0] -= shiftX;
			p[1] -= shiftY;
		}
	}

	/**
	 * <B>isEqual</B>
	 *
	 * @param p1 float[]
	 * @param p2 float[]
	 * @return boolean
	 */
	private boolean samePosition(float[] p1, float[] p2)
	{
		// Compares the first p2.length entries. For 6-element rows that covers both the front and
		// back coordinates.
		int pLen = p2.length;
		
		for(int i = 0; i < pLen; i++)
		{
			if(p1[i] != p2[i])
				return false;
		}
		
		return true;
	}

	/**
	 * <B>计算三个点确定的平面的颜色。</B>
	 * @param p1 第一点。
	 * @param p2 第二点。
	 * @param p3 第三点。
	 * @param shaded 未使用。
	 * @param color 原始颜色。
	 * @return 计算得到的颜色。
	 */
	private Color computeVertexColor(float[] p1, float[] p2, float[] p3, boolean shaded, Color color)
	{
		// The normal is (p1−p2)×(p3−p2). The lighting formula matches shadeVertex, but there is no
		// hiddenDepth and specular starts at mode 1.
		float p3x = p3[0];
		float p3y = p3[1];
		float p3z = p3[2];

		if(normalVector == null)
			normalVector = new float[]
				{
					(p1[1] - p2[1]) * (p3z - p2[2]) - (p1[2] - p2[2]) * (p3y - p2[1]),
					(p1[2] - p2[2]) * (p3x - p2[0]) - (p1[0] - p2[0]) * (p3z - p2[2]),
					(p1[0] - p2[0]) * (p3y - p2[1]) - (p1[1] - p2[1]) * (p3x - p2[0])
				};
		else
		{
			normalVector[0] = (p1[1] - p2[1]) * (p3z - p2[2]) - (p1[2] - p2[2]) * (p3y - p2[1]);
			normalVector[1] = (p1[2] - p2[2]) * (p3x - p2[0]) - (p1[0] - p2[0]) * (p3z - p2[2]);
			normalVector[2] = (p1[0] - p2[0]) * (p3y - p2[1]) - (p1[1] - p2[1]) * (p3x - p2[0]);
		}

		// The same law-of-cosines cosine between the light and the normal as in shadeVertex.
		float a = sunVector[0] * sunVector[0] + sunVector[1] * sunVector[1] + sunVector[2] * sunVector[2];
		float b = normalVector[0] * normalVector[0] + normalVector[1] * normalVector[1]
				+ normalVector[2] * normalVector[2];

		float cosTheta = (float)((a + b
				- ((sunVector[0] - normalVector[0]) * (sunVector[0] - normalVector[0])
				+ (sunVector[1] - normalVector[1]) * (sunVector[1] - normalVector[1])
				+ (sunVector[2] - normalVector[2]) * (sunVector[2] - normalVector[2])))
				/ Math.sqrt(4 * a * b));

		// n stays 0 in shade mode 0, so the specular term adds params[2]·0^params[3].
		float n = 0;

		/* Compute the specular component */
		if(shadeMode > 0)
		{
			// f1 scales the normal so that f1·N − L is the reflection of the light about the
			// normal.
			float f1 = (float)(Math.sqrt(a / b) * cosTheta * 2d);

			if(tmpVector == null)
				tmpVector = new float[]
					{
						f1 * normalVector[0] - sunVector[0],
						f1 * normalVector[1] - sunVector[1],
						f1 * normalVector[2] - sunVector[2]
					};
			else
			{
				tmpVector[0] = f1 * normalVector[0] - sunVector[0];
				tmpVector[1] = f1 * normalVector[1] - sunVector[1];
				tmpVector[2] = f1 * normalVector[2] - sunVector[2];
			}

			// Only a reflection pointing toward negative z contributes specular light.
			if(tmpVector[2] < 0)
			{
				n = (float)Math.sqrt(tmpVector[2] * tmpVector[2] / (tmpVector[0] * tmpVector[0]
						+ tmpVector[1] * tmpVector[1] + tmpVector[2] * tmpVector[2]));
			}
		}

		// The scale is ambient·s + |cos/s|·diffuse + specular·n^exp, all times √s, where s is
		// shadeScale.
		float scale = (float)((float)(shadeParams[0] * shadeScale + Math.abs(cosTheta / shadeScale) * shadeParams[1]
				+ shadeParams[2] * Math.pow(n, shadeParams[3])) * Math.sqrt(shadeScale));

		// A null colour gives null, but only after the scale is computed.
		if(color == null)
			return null;

		return scaleColor(color, scale);
	}

	/**
	 * <B>计算边线的颜色。</B>
	 * @param p1 起始点。
	 * @param p2 结束点。
	 * @param color 原始颜色。
	 * @return 计算得到的颜色。
	 */
	private Color edgeColor(float[] p1, float[] p2, Color color)
	{
		// Lights a cap edge from its 3D direction vector instead of from a face normal.
		if(edgeVector == null)
			edgeVector = new float[]
				{
					p2[0] - p1[0], p2[1] - p1[1], p2[2] - p1[2]
				};
		else
		{
			edgeVector[0] = p2[0] - p1[0];
			edgeVector[1] = p2[1] - p1[1];
			edgeVector[2] = p2[2] - p1[2];
		}

		// The cosine between the light and the edge, from the law of cosines.
		float a = sunVector[0] * sunVector[0] + sunVector[1] * sunVector[1] + sunVector[2] * sunVector[2];
		float b = edgeVector[0] * edgeVector[0] + edgeVector[1] * edgeVector[1] + edgeVector[2] * edgeVector[2];

		// The cosine is truncated to 4 decimals before acos. For example, 0.99996 becomes 0.9999,
		// which keeps rounding from pushing it past 1.
		float theta = (float)Math.acos((int)((a + b
				- ((sunVector[0] - edgeVector[0]) * (sunVector[0] - edgeVector[0])
				+ (sunVector[1] - edgeVector[1]) * (sunVector[1] - edgeVector[1])
				+ (sunVector[2] - edgeVector[2]) * (sunVector[2] - edgeVector[2])))
				/ Math.sqrt(4 * a * b) * 10000.0) / 10000.0f);

		// cosDiff is the cosine of the gap between the edge's angle to the light and its angle to
		// the z axis.
		float cosDiff = (float)Math.cos(Math.abs(theta
				- (float)Math.acos((int)(edgeVector[2] / Math.sqrt(b) * 10000.0) / 10000.0f)));

		// The result is capped at 1, so an edge is never brighter than its base colour.
		float scale = (float)(shadeParams[1] + Math.abs(Math.cos(theta)) * shadeParams[1]
				+ shadeParams[2] * Math.pow(cosDiff, shadeParams[3]));
		float clamped = scale > 1 ? 1 : scale;

		if(color == null)
			return null;

		// Each channel is multiplied by the clamped factor and truncated, with no +0.5 rounding.
		return ColorUtil.getColor((int)(color.getRed() * clamped), (int)(color.getGreen() * clamped),
				(int)(color.getBlue() * clamped));
	}

	/**
	 * <B>计算透视时的平移量。</B>
	 */
	private void computeShift()
	{
		// Chooses the corner of the source bounds that perspective shrinks toward.
		if(isPerspective)
		{
			// A skew of magnitude 1e-05 or less counts as zero. Otherwise the shift is the
			// distance from the centre to the right edge, signed by the skew. For example, centre
			// 100, maxX 150 and skew 0.2 give −50.
			if(Math.abs(skewX) > 1e-05)
				shiftX = (float)(skewX < 0 ? sourceShape.getBounds2D().getMaxX() - centerX
						: centerX - sourceShape.getBounds2D().getMaxX());
			else
				shiftX = 0;

			// The same rule vertically, using the bottom edge of the source bounds.
			if(Math.abs(skewY) > 1e-05)
				shiftY = (float)(skewY < 0 ? sourceShape.getBounds2D().getMaxY() - centerY
						: centerY - sourceShape.getBounds2D().getMaxY());
			else
				shiftY = 0;
		}
		else
		{
			shiftX = 0;
			shiftY = 0;
		}
	}

	/**
	 * <B>旋转并倾斜一个点，结果写入共享的临时数组。</B>
	 * @param rotX 绕X轴的旋转角度。
	 * @param rotY 绕Y轴的旋转角度。
	 * @param pt 原始点。
	 * @param sx X方向倾斜。
	 * @param sy Y方向倾斜。
	 * @return 变换后的点。
	 */
	private float[] rotatePoint(float rotX, float rotY, float[] pt, float sx, float sy)
	{
		// The point is rotated about Y by rotY, then about X by rotX. The coordinates are read
		// into locals first, so pt may itself be scratch, as depthOf passes it.
		float x = pt[0];
		float y = pt[1];
		float z = pt[2];

		// The result goes into the static scratch array. Callers must copy it before the next
		// call, as the clones and element copies elsewhere do.
		scratch[0] = (float)(x * Math.cos(rotY) + z * Math.sin(rotY));
		float z1 = (float)(z * Math.cos(rotY) - x * Math.sin(rotY));
		scratch[1] = (float)(y * Math.cos(rotX) - z1 * Math.sin(rotX));
		scratch[2] = (float)(y * Math.sin(rotX) + z1 * Math.cos(rotX));

		// Oblique skew moves x and y in proportion to depth. For example, (0,0,10) with sx=0.5 and
		// no rotation becomes (5,0,10).
		if(scratch[2] != 0)
		{
			scratch[0] += scratch[2] * sx;
			scratch[1] += scratch[2] * sy;
		}

		return scratch;
	}

	/**
	 * <B>按深度对侧面排序。</B>
	 * @param order 绘制顺序。
	 * @param points 投影点。
	 */
	private void sortByDepth(int[] order, float[][] points)
	{
		// Computes one depth per row, then orders the faces by the sum of their two rows' depths.
		float[] depths = new float[basePoints.length];

		// Any depth mode other than 4 re-rotates each row by angleX and angleY for its depth. Mode
		// 4 uses the stored z.
		if(CellAttributes2.getDepthMode(so.getShareAttLib(), so.getThreeDAttRow(), so.getThreeDAttLib()) != 4.0f)
		{
			int dLen = depths.length;

			for(int i = 0; i < dLen; i++)
				depths[i] = depthOf(scratch, points[i], angleX, angleY);
		}
		else
		{
			int dLen = depths.length;

			for(int i = 0; i < dLen; i++)
				depths[i] = points[i][2];
		}

		int oLen = order.length;

		// The order starts as the identity, so the sort is over face indices.
		for(int i = 0; i < oLen; i++)
			order[i] = i;

		/* Insertion sort, deepest faces first */
		for(int i = 1; i < oLen; i++)
		{
			// This is an insertion sort, largest sum first. Because of <=, equal sums put the
			// later face first. For example, sums 3, 7, 5 give the order 1, 2, 0.
			int current = order[i];
			float key = depths[order[i]] + depths[order[i] + 1];
			int j;

			for(j = i; j > 0 && depths[order[j - 1]] + depths[order[j - 1] + 1] <= key; j--)
				order[j] = order[j - 1];

			order[j] = current;
		}
	}

	/**
	 * <B>计算点旋转后的深度。</B>
	 * @param target 临时数组。
	 * @param p 原始点。
	 * @param rotX 绕X轴的旋转角度。
	 * @param rotY 绕Y轴的旋转角度。
	 * @return 深度。
	 */
	private float depthOf(float[] target, float[] p, float rotX, float rotY)
	{
		// The point is copied into target, which is scratch, before rotating. Only three entries
		// are copied because scratch has length 3.
		int tLen = target.length;

		for(int i = 0; i < tLen; i++)
			target[i] = p[i];

		return rotatePoint(rotX, rotY, target, skewX, skewY)[2];
	}

	/**
	 * <B>返回点相对原点的角度，范围为正值。</B>
	 * @param x X坐标。
	 * @param y Y坐标。
	 * @return 角度。
	 */
	private float normalizedAngle(float x, float y)
	{
		// Same quadrant rules as angleOf. For example, (1,1) gives π/4 and (−1,1) gives 3π/4.
		float angle = (float)Math.atan(y / x);

		// 0/0 gives NaN, which is replaced by π/2 before the adjustments.
		if(angle != angle)
			angle = 1.5707964f;

		if(x < 0)
			angle = (float)(angle + Math.PI);

		if(x >= 0 & y <= 0)
			angle = (float)(angle + 2 * Math.PI);

		return angle;
	}

	/**
	 * <B>判断点是否在三维形状内。</B>
	 * @param pt 点。
	 * @return 是否包含。
	 */
	public boolean contains(Point2D pt)
	{
		// With no rows nothing is hit.
		if(projectedPoints == null)
			return false;

		// The point is cloned so the caller's point is not moved into centre-relative coordinates.
		Point2D local = (Point2D)pt.clone();
		local.setLocation(local.getX() - centerX, local.getY() - centerY);

		// A flat extrusion with shading is just the cap, so the cap path decides.
		if(thickness == 0 && shadeMode != 0)
			return path.contains(local);

		AttrTable shareAttLib = so.getShareAttLib();
		int fillAttLib = so.getFillAttLib();

		// Side faces are tested when the cap does not count as a hit: either its fill is invisible
		// and the arrow check fails, or the point winds outside the front outline.
		if(!CellAttributes3.isFillVisible(shareAttLib, so.getFillAttRow(), fillAttLib) && !so.getShapeByPointer().isArrowOK()
				|| !insideOutline(local))
		{
			int pLen = projectedPoints.length;

			for(int i = 0; i < pLen - 1; i++)
			{
				if(inSideFace(local.getX(), local.getY(), i))
					return true;
			}

			return false;
		}

		return true;
	}

	/**
	 * <B>判断点是否在某个侧面内。</B>
	 * @param x X坐标。
	 * @param y Y坐标。
	 * @param index 侧面索引。
	 * @return 是否在侧面内。
	 */
	private boolean inSideFace(double x, double y, int index)
	{
		// Tests whether a point lies inside the quad of side index, using edge sides.
		if(isBreakPoint(index))
			return false;

		// Without skew the side faces are not tested, so only the cap can be hit.
		if(skewX == 0 && skewY == 0)
			return false;

		float[][] pj = projectedPoints;
		// The point must be on the same non-zero side of all four quad edges. A 0 from sideOf
		// makes a product 0, so points on an edge miss.
		int side = sideOf(x, y, pj[index][0], pj[index][1], pj[index][3], pj[index][4]);

		if(side * sideOf(x, y, pj[index][3], pj[index][4], pj[index + 1][3], pj[index + 1][4]) != 1)
			return false;

		if(side * sideOf(x, y, pj[index + 1][3], pj[index + 1][4], pj[index + 1][0], pj[index + 1][1]) != 1)
			return false;

		if(side * sideOf(x, y, pj[index + 1][0], pj[index + 1][1], pj[index][0], pj[index][1]) != 1)
			return false;

		return true;
	}

	/**
	 * <B>判断点是否靠近线段。</B>
	 * @param pt 点。
	 * @param x1 起点X坐标。
	 * @param y1 起点Y坐标。
	 * @param x2 终点X坐标。
	 * @param y2 终点Y坐标。
	 * @return 是否靠近。
	 */
	private boolean isNearSegment(Point2D pt, float x1, float y1, float x2, float y2)
	{
		// Tests whether a point lies near a segment, using the squared perpendicular distance
		// |p−p1|² − (dot²/|seg|²).
		float px = (float)pt.getX();
		float py = (float)pt.getY();
		float dot = (x2 - x1) * (px - x1) + (y2 - y1) * (py - y1);
		float dist = (px - x1) * (px - x1) + (py - y1) * (py - y1)
				- dot * dot / ((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));

		// For a vertical segment the point's y must lie strictly between the endpoints.
		if(x1 == x2)
			return (py - y1) * (py - y2) < 0 ? dist <= 3 : false;

		// Otherwise the x range decides. For example, segment (0,0)–(10,0) and point (5,1) give a
		// squared distance of 1 ≤ 3 with x inside the range, so the point is near.
		if(dist <= 3)
			return !((px - x1) * (px - x2) > 0);

		return false;
	}

	/**
	 * <B>返回点位于直线的哪一侧。</B>
	 * @param x X坐标。
	 * @param y Y坐标。
	 * @param x1 直线起点X坐标。
	 * @param y1 直线起点Y坐标。
	 * @param x2 直线终点X坐标。
	 * @param y2 直线终点Y坐标。
	 * @return 1或-1（或0）。
	 */
	private int sideOf(double x, double y, float x1, float y1, float x2, float y2)
	{
		// The result is +1 or −1, or 0 when the point is on the line or vertically above its
		// start.
		float dx = x2 - x1;
		float dy = y2 - y1;
		float px = (float)x - x1;
		float py = (float)y - y1;

		// For a vertical line the sign of the x offset decides, reversed for downward lines.
		if(dx == 0)
		{
			if(y2 > y1)
				return px > 0 ? 1 : -1;

			return px < 0 ? 1 : -1;
		}

		// Compares the slope of the line with the slope to the point. For example, the line
		// (0,0)–(1,0) and the point (1,1) give −1.
		return (int)(Math.signum(dy / dx - py / px) * Math.signum(dx) * Math.signum(px));
	}

	/**
	 * <B>用环绕角判断点是否在前面的轮廓内。</B>
	 * @param pt 点。
	 * @return 是否在轮廓内。
	 */
	private boolean insideOutline(Point2D pt)
	{
		// Uses the winding angle of the front outline. A point inside a closed loop gathers about
		// ±2π, and one outside about 0.
		float sum = 0;
		int pLen = projectedPoints.length;

		for(int i = 0; i < pLen - 1; i++)
		{
			// Break indices are skipped, so the jumps between subpaths add no angle.
			if(!isBreakPoint(i))
				sum += signedAngle(pt, projectedPoints[i], projectedPoints[i + 1]);
		}

		// |sum| ≥ π counts as inside. For example, the centre of a square gets 4·π/2 = 2π.
		if(Math.abs(sum) < Math.PI)
			return false;

		return true;
	}

	/**
	 * <B>计算点对线段所张的带符号角度。</B>
	 * @param pt 点。
	 * @param p1 线段起点。
	 * @param p2 线段终点。
	 * @return 角度。
	 */
	private float signedAngle(Point2D pt, float[] p1, float[] p2)
	{
		// The angle at the point between p1 and p2, from squared distances and the law of cosines.
		float a = (float)((p1[0] - pt.getX()) * (p1[0] - pt.getX()) + (p1[1] - pt.getY()) * (p1[1] - pt.getY()));
		float b = (float)((p2[0] - pt.getX()) * (p2[0] - pt.getX()) + (p2[1] - pt.getY()) * (p2[1] - pt.getY()));
		float cos = (float)((a + b - ((p1[0] - p2[0]) * (p1[0] - p2[0]) + (p1[1] - p2[1]) * (p1[1] - p2[1])))
				/ Math.sqrt(4 * a * b));
		// The cosine is capped at 1 before acos, so rounding cannot produce NaN from above.
		float angle = (float)Math.acos(cos > 1 ? 1 : cos);

		// The sign comes from which side of the segment the point lies on.
		if(sideOf(pt.getX(), pt.getY(), p1[0], p1[1], p2[0], p2[1]) == 1)
			return angle;

		return -angle;
	}

	/**
	 * <B>获得三维形状的边界。</B>
	 * @return 边界矩形。
	 */
	public Rectangle2D.Float getBounds()
	{
		// Runs pending stages first, so the bounds reflect any flags set since the last paint.
		update();

		// The cached rectangle is kept until the transform stage marks it dirty.
		if(!boundsDirty)
			return bounds;

		// Without base points this returns the previous rectangle, such as the one initPoints
		// stored when flattening failed.
		if(basePoints != null)
		{
			float[][] pj = projectedPoints;

			if(pj == null)
				return bounds;

			float minX;
			float maxX = minX = pj[0][0];
			float minY;
			float maxY = minY = pj[0][1];
			int pLen = pj.length;

			// Scans both rows so the extruded depth is included.
			for(int i = 0; i < pLen; i++)
			{
				float v = maxX < pj[i][0] ? pj[i][0] : maxX;
				maxX = v < pj[i][3] ? pj[i][3] : v;
				v = maxY < pj[i][1] ? pj[i][1] : maxY;
				maxY = v < pj[i][4] ? pj[i][4] : v;
				v = minX > pj[i][0] ? pj[i][0] : minX;
				minX = v > pj[i][3] ? pj[i][3] : v;
				v = minY > pj[i][1] ? pj[i][1] : minY;
				minY = v > pj[i][4] ? pj[i][4] : v;
			}

			// The extremes are moved back to absolute coordinates. setFrameFromDiagonal accepts
			// the corners in either order.
			bounds.setFrameFromDiagonal(maxX + centerX, maxY + centerY, minX + centerX, minY + centerY);
			boundsDirty = false;
		}

		return bounds;
	}

	/**
	 * <B>设置是否需要重建。</B>
	 * @param b 重建布尔量。
	 */
	public void setNeedsRebuild(boolean b)
	{
		// Only sets the flag. The rebuild runs at the next update from paint, getBounds or a
		// setter.
		needsRebuild = b;
	}

	/**
	 * <B>是否需要重建。</B>
	 * @return 是否需要重建。
	 */
	public boolean isRebuildNeeded()
	{
		return needsRebuild;
	}

	/**
     * <B>计算两个向量之间的余弦值。</B>
     * @param p1 第一个向量。
     * @param p2 第二个向量。
     * @return 向量之间的余弦值。
     */
	private float dotCosine( float[] p1, float[] p2 )
	{
		// Law-of-cosines cosine between two vectors. It is NaN if either has zero length.
		float a = p1[0] * p1[0] + p1[1] * p1[1]
				+ p1[2] * p1[2];
		float b = p2[0] * p2[0] + p2[1] * p2[1]
				+ p2[2] * p2[2];

		float c = (p1[0] - p2[0]) * (p1[0] - p2[0])
				+ (p1[1] - p2[1]) * (p1[1] - p2[1])
				+ (p1[2] - p2[2]) * (p1[2] - p2[2]);

		// For example, (1,0,0) and (0,1,0) give a=1, b=1, c=2, so the cosine is 0.
		float result = (float)((a + b - c) / (Math.sqrt(4 * a * b)));

		return result;
	}

	/**
     * <B>返回点序列的坐标数组。</B>
     * @param type int 0为前面，否则为后面。
     * @return 点序列的坐标数组。
     */
	public float[][] getScreenPoints( int type )
	{
		// Type 0 selects the front row and any other value the back row. The result is a new array
		// in absolute coordinates.
		int offset = (type == 0) ? 0 : 3;

		float[][] screenPoints = new float[projectedPoints.length][2];
		int pLen = screenPoints.length;
		
		for(int i = 0; i < pLen; i++)
		{
			screenPoints[i][0] = projectedPoints[i][0 + offset] + centerX;
			screenPoints[i][1] = projectedPoints[i][1 + offset] + centerY;
		}

		return screenPoints;
	}

	/**
     * <B>是否需要进行大小调整。</B>
     * @param b 调整布尔量。
     */
	public void setNeedsTransform(boolean b)
	{
		// Unlike setNeedsRebuild, this runs the pipeline immediately.
		needsTransform = b;
		update();
	}

	/**
     * <B>是否需要更新属性。</B>
     * @param b 更新属性布尔量。
     */
	public void setNeedsAttributes(boolean b)
	{
		// Runs the pipeline immediately, so shading follows the current attributes.
		needsAttributes = b;
		update();
	}

	/**
     * <B>是否需要更新点序列。</B>
     * @param b 更新点序列布尔量。
     */
	public void setNeedsGeometry(boolean b)
	{
		// Runs the pipeline immediately. The geometry stage re-arms the transform and attributes
		// stages too.
		needsGeometry = b;
		update();
	}

	/**
	 *
	 * @param pivotX float
	 * @param pivotY float
	 */
	public void setPivot(float pivotX, float pivotY)
	{
	}

	/**
     * <B>设置填充颜色。</B>
     * @param color 填充颜色。
     */
	public void setFillColor(Color color)
	{
		// Applies to the next paint only and wins over the attribute colours outside shade mode 0.
		fillColor = color;
	}

	/**
     * <B>设置边线颜色。</B>
     * @param color 边线颜色。
     */
	public void setLineColor(Color color)
	{
		// Used only in shade mode 0, as the wireframe colour. It is also cleared after each paint.
		lineColor = color;
	}
	/**
	 * <B>释放资源。</B>
	 */
	public void dispose()
	{
		// buff, scratch and the three vector fields are static, so clearing them affects every
		// instance. buff, normalVector, tmpVector and edgeVector are recreated on demand where
		// they are used.
		cornerAngles = null;
		path = null;
		buff.release();
		buff = null;
		scratch = null;
		fillShape = null;
		sourceShape = null;
		basePoints = null;
		projectedPoints = null;
		drawOrder = null;
		breakPoints = null;
		offset = null;
		bounds = null;
		so = null;
		edgeVector = null;
		normalVector = null;
		tmpVector = null;
	}

	/**
     * <B>获得形状局部轮廓。</B>
     * @return 形状局部轮廓。
     */
	public Shape getLocalOutline()
	{
		// Returns the back-row outline shifted so its bounding box starts at (0,0).
		if(projectedPoints.length < 1)
			return null;

		GeneralPath path = new GeneralPath();

		path.reset();
		// The first pass only measures the bounds.
		path.moveTo(projectedPoints[0][3], projectedPoints[0][4]);
		int pLen = projectedPoints.length;
		
		for(int i = 1; i < pLen; i++)
		{
			if(isBreakPoint(i - 1))
				path.moveTo(projectedPoints[i][3], projectedPoints[i][4]);
			else
				path.lineTo(projectedPoints[i][3], projectedPoints[i][4]);
		}

		// For example, bounds x=−40 moves every point right by 40.
		double x = path.getBounds().getX();
		double y = path.getBounds().getY();
		
		// The second pass rebuilds the same subpaths, offset by the measured corner.
		path.reset();
		path.moveTo(projectedPoints[0][3] - x, projectedPoints[0][4] - y);
		
		int pLen2 = projectedPoints.length;
		for(int i = 1; i < pLen2; i++)
		{
			if(isBreakPoint(i - 1))
				path.moveTo(projectedPoints[i][3] - x, projectedPoints[i][4] - y);
			else
				path.lineTo(projectedPoints[i][3] - x, projectedPoints[i][4] - y);
		}

		return path;
	}

	/**
     * <B>获得形状轮廓图形。</B>
     * @return 形状轮廓图形。
     */
	public Shape getOutline()
	{
		// Returns the back-row outline in absolute coordinates, with a new subpath after each
		// break index.
		if(projectedPoints.length < 1)
			return null;

		GeneralPath path = new GeneralPath();
		path.reset();
		path.moveTo(projectedPoints[0][3] + centerX, projectedPoints[0][4] + centerY);

		int pLen1 = projectedPoints.length;
		
		for(int i = 1; i < pLen1; i++)
		{
			if(isBreakPoint(i - 1))
				path.moveTo(projectedPoints[i][3] + centerX, projectedPoints[i][4] + centerY);
			else
				path.lineTo(projectedPoints[i][3] + centerX, projectedPoints[i][4] + centerY);
		}

		return path;
	}

	/**
     * <B>投影对象形状。</B>
     * @param shape 原始形状。
     * @return 投影后的形状。
     */
	public Shape[] projectShapes(Shape[] shape)
	{
		// Each shape is flattened and mapped through the current rotation, skew and unshifted
		// perspective scale, with no extrusion offset, then returned in absolute coordinates.
		Shape[] projectedShapes = new Shape[shape.length];

		int pLen = shape.length;
		
		for(int i = 0; i < pLen; i++)
		{
			// The same converter and tolerance as initPoints, so the subpaths line up with the
			// solid's own.
			ArrayList scn = CurveConverter.hasRestoredSections(shape[i], 0.5f, null, true);
			float[][] bp = (float [][])(((float [][])scn.get(0)).clone());
			int[] breakPts = (int [])(scn.get(1));

			GeneralPath path = new GeneralPath();

			path.reset();

			for(int i1 = 0; i1 < bp.length; i1++)
			{
				// Points are made relative to the centre so rotation pivots where the solid does.
				float p[] = {bp[i1][0] - centerX, bp[i1][1] - centerY, 0};
				// The result is the shared scratch array, read before any further rotatePoint
				// call.
				p = rotatePoint(rotationX, rotationY, p, skewX, skewY);

				// Only x and y are scaled, and there is no perspective shift here.
				if(isPerspective)
				{
					float scale = cameraPosition[2] / (cameraPosition[2] + p[2]);
					p[0] *= scale;
					p[1] *= scale;
				}

				if(i1 == 0)
				{
					path.moveTo(p[0] + centerX, p[1] + centerY);
					continue;
				}
				// Here a break index itself begins a new subpath, whereas the cap path in
				// paintShape moves at the row after a break.
				if(isSegmentStart(i1, breakPts))
					path.moveTo(p[0] + centerX, p[1] + centerY);
				else
					path.lineTo(p[0] + centerX, p[1] + centerY);
			}

			projectedShapes[i] = path;
		}

		return projectedShapes;
	}

	/**
	 *
	 * @param pt int
	 * @param breakPts int[]
	 * @return boolean
	 */
	private boolean isSegmentStart(int pt, int[] breakPts)
	{
		// Linear membership test on the given array. Unlike isBreakPoint, index 0 can match.
		int pLen = breakPts.length;
		
		for(int i = 0; i < pLen; i++)
		{
			if(pt == breakPts[i])
				return true;
		}

		return false;
	}

	 /**
     * <B>建立内部轮廓信息。</B>
     */
	private void buildContours()
	{
		// Each contour is an inclusive [start,end] pair ending at a break index or at the last
		// point. For example, 10 points with breaks {4} give [0,4] and [5,9].
		int last = 0;

		contours = new ArrayList();
		int bpLen = basePoints.length;
		
		for(int i = 0; i < bpLen; i++)
		{
			// isBreakPoint is false for index 0, so index 0 never closes a contour on its own.
			if(isBreakPoint(i) || i == basePoints.length - 1)
			{
				int[] cont =
				{
					last, i
				};
				
				contours.add(cont);
				last = i + 1;
			}
		}
	}

    /**
     * 获取内部轮廓的长度。
     *
     * @param pt int 内部轮廓点。
     * @return int 点的总数。
     */
	private int contourLength(int pt)
	{
		// Returns the point count of the contour containing pt, or −1. For example, pt 6 in [5,9]
		// gives 5.
		if(contours == null || contours.size() == 0)
			return -1;

		int size = contours.size();
		
		for(int i = 0; i < size; i++ )
		{
			int[] contour = (int[])contours.get(i);
			
			if(contour != null && contour.length == 2 && contour[0] <= pt && contour[1] >= pt)
				return contour[1] - contour[0] + 1;
		}

		return -1;
	}

	/**
	 * <B>nextIndex</B>
	 *
	 * @param index int
	 * @param inc int
	 * @return int
	 */
	private int nextIndex(int index, int inc)
	{
		// Steps inc positions within the contour containing index, wrapping around the closing
		// duplicate. Contours are built on first use.
		if(contours == null)
			buildContours();

		int nextIndex = index + inc;

		// With fewer than three points there are no usable contours. inc 0 gives index−1, and
		// other values give (index+inc) mod 2.
		if(basePoints.length < 3)
		{
			return inc == 0 ? index - 1 : nextIndex % 2;
		}

		int size = contours.size();
		
		for(int i = 0; i < size; i++ )
		{
			int[] contour = (int[])contours.get(i);
			int s = contour[0];
			int e = contour[1];
			// The closing index is treated as the contour start. For example, in [0,4] a step of 0
			// from 4 gives 0, and a step of +1 from 4 gives 1.
			if(index == e)
			{
				index = s;
				if(inc == 0)
					return index;
			}

			if(index < s || index > e)
				continue;

			// A target still inside the contour is returned as it is.
			if(nextIndex >= s && nextIndex <= e)
				return nextIndex;

			// Stepping before the start wraps from the end. For example, −1 from 0 in [0,4] gives
			// 3.
			if(nextIndex < s)
				return e + (nextIndex - s);

			// Stepping past the end wraps to the start. nextIndex was computed before index was
			// changed.
			if(nextIndex > e)
				return nextIndex - e + s;

		}

		// An index in no contour comes back unchanged.
		return index;
	}

	/**
     * <B>简化点表。将重复的点简化为单个点。</B>
     */
	private void simplifyPoints()
	{
		// Sources no larger than 1×1 are left as they are.
		if(sourceShape.getBounds().getWidth() > 1 || sourceShape.getBounds().getHeight() > 1)
		{
		    buildContours();
		    float[][] newPoints;
		    // Column 1 counts the removed points at or before each break, so the break indices can
		    // be shifted down afterwards.
		    int[][] breakCounts = new int[breakPoints.length][2];

		    int bLen = breakPoints.length;
		    
		    for(int i0 = 0; i0 < bLen; i0++)
		    {
		    	breakCounts[i0][0] = breakPoints[i0];
		    	breakCounts[i0][1] = 0;
		    }

		    ArrayList goodPoints = new ArrayList();
		    bLen = basePoints.length;
		    
			for(int i = 0; i < bLen; i++)
			{
				// Each point is compared with its contour successor, so a closing duplicate is
				// compared across the wrap.
				int next = nextIndex(i, 1);

				float[] p1 = basePoints[i];
				float[] p2 = basePoints[next];
				double w = 0.01;
				// Contours of two points or fewer are kept whole. −1 means the point lies in no
				// contour.
				int contourLength = contourLength(i);

				//Compare the x and y values
				if((contourLength > 2 || contourLength < 0) && Math.abs(p1[0] - p2[0]) < w && Math.abs(p1[1] - p2[1]) < w && !isBreakPoint(i))
				{
					// A removed point shifts every later break down by one. For example, removing
					// point 3 moves break 9 to 8.
					int bbLen = breakPoints.length;
					
					for(int i0 = 0; i0 < bbLen; i0++)
		    		{
						if(i <= breakPoints[i0])
		    	   			breakCounts[i0][1]++;
		    		}
					continue;
				}
				else
				{
					goodPoints.add(p1);
				}
			}
	
			// The new rows keep only x and y. Any extra columns from the converter are dropped.
			newPoints = new float[goodPoints.size()][2];
	
			int gpLen = goodPoints.size();
			
			for(int i = 0; i < gpLen; i++)
			{
				newPoints[i][0] = ((float[])goodPoints.get(i))[0];
				newPoints[i][1] = ((float[])goodPoints.get(i))[1];
			}

			basePoints = newPoints;
	
			ArrayList newBreakPoints = new ArrayList();
	
			int brLen = breakPoints.length;
			
			// The break indices are rewritten in place.
			for(int i = 0; i < brLen; i++)
			{
				breakPoints[i] = breakCounts[i][0] - breakCounts[i][1];
				newBreakPoints.add(breakPoints[i]);
			}
	
			// The contours are rebuilt so nextIndex and contourLength match the shortened rows.
			buildContours();
		}
	}
    /**
     * 判断某个面是否可见。
     *
     * @param index int 连接点序号。
     * @return boolean 结果。
     */
    private boolean isVisibleFace(int index)
    {

        // Break indices have no face.
        if(isBreakPoint(index))
            return false;

        // Before normals exist every face counts as visible.
        if(normals == null)
            return true;

        // After orientNormals, a face whose normal has z ≤ 0 counts as visible.
        float [] Ndrawwed = new float[]{((float[])normals.get(index))[0], ((float[])normals.get(index))[1], ((float[])normals.get(index))[2]};
        if(Ndrawwed[2]<=0)
    		return true;
    	return false;
    }

    /**
     *计算法向线段，保存所有法向量。
     */
  private void computeNormals()
  {
      // Builds one in-plane normal (z=0) per base point. Each is a unit vector perpendicular to
      // the side from that point to its successor.
      normals = new ArrayList();

      for(int i = 0; i < basePoints.length; i++)
      {
          float[] Nxy = new float[3];
          // Contour ends get a placeholder. Usually it is the zero vector, because the contour
          // start is already in the list.
          if(isBreakPoint(i) ||
             i ==basePoints.length-1)
          {
              // nextIndex with step 0 from a closing index returns that contour's start.
              int index = nextIndex(i, 0);
              if(index < normals.size() &&
                 index != i ||
                 normals.size() <= 0)
                  {
                      Nxy[0] = 0;
                      Nxy[1] = 0;
                      Nxy[2] = 0;
                  }
                  else
                  {
                      int breakPt = normals.size() - 1;
                      Nxy = (float[])normals.get(breakPt);
                      normalize(Nxy);
                  }

                  normals.add(Nxy);

                  continue;
          }

          // A ray is cast from the side's midpoint, and the number of other sides it crosses
          // decides which perpendicular direction is kept.
          int nextPt = nextIndex(i, 1);

          float[] basePoint = basePoints[i];
          float[] next = basePoints[nextPt];
          float[] currNextLine = new float[4];
          currNextLine[0] = basePoint[0];
          currNextLine[1] = basePoint[1];
          currNextLine[2] = next[0];
          currNextLine[3] = next[1];

          float[] midCurrNext = new float[2];
          midCurrNext[0] = (basePoint[0] + next[0])/2;
          midCurrNext[1] = (basePoint[1] + next[1])/2;

          //Ray leaving the bounding rectangle
          float[] infinL = new float[2];
          // The ray normally runs in +x, past the source width plus 100.
          infinL[0] = midCurrNext[0] + sourceShape.getBounds().width + 100;
          infinL[1] = midCurrNext[1];
          int count = 0;
          // Near-horizontal sides (|dy| < 0.1) cast in +y instead, so the ray does not run along
          // the side.
          if(Math.abs(basePoint[1] - next[1]) < 0.1)
          {
              infinL[0] = midCurrNext[0];
              infinL[1] = midCurrNext[1] + sourceShape.getBounds().height + 100;

              float[] R = new float[4];

              R[0] = midCurrNext[0];
              R[1] = midCurrNext[1];
              R[2] = infinL[0];
              R[3] = infinL[1];

              // Break indices, the side itself and the last index are skipped, so only real sides
              // are counted.
              for(int k = 0; k < basePoints.length; k++)
              {
                  if(isBreakPoint(k) ||
                     i == k ||
                     k ==basePoints.length-1)
                  {
                      continue;
                  }

                  int next_K = nextIndex(k, 1);

                  float[] X = basePoints[k];
                  float[] Y = basePoints[next_K];
                  float[] S = new float[4];

                  S[0] = X[0];
                  S[1] = X[1];
                  S[2] = Y[0];
                  S[3] = Y[1];

                  // lineIntersection returns null when the segments miss.
                  float[] xInt = lineIntersection(R, S);
                  if(xInt == null)
                      continue;

                  // A side at the ray's x (X[0] and Y[0] equal to R[0]) is skipped and does not
                  // count.
                  if(X[0] == R[0] && Y[0] == R[0])
                      continue;

                  if(xInt != null)
                      count++;

                  // When the ray also crosses the span from this side's start to two steps ahead
                  // and hits the shared vertex Y, the count drops by one. A vertex shared by two
                  // sides is then counted once.
                  int next_Plus_K = nextIndex(k, 2);
                  float[] intNext = basePoints[next_Plus_K];
                  float[] inBoundSeg = new float[4];
                  inBoundSeg[0] = X[0];
                  inBoundSeg[1] = X[1];
                  inBoundSeg[2] = intNext[0];
                  inBoundSeg[3] = intNext[1];

                  if(xInt != null  && segmentsIntersect(R, inBoundSeg))
                  {
                      if(Math.abs(xInt[0] - Y[0]) < 0.01 &&
                      Math.abs(xInt[1] - Y[1]) < 0.01)
                        count--;
                  }

              }
          }
          else
          {
              // The same crossing count for the horizontal ray.
              float[] R = new float[4];

              R[0] = midCurrNext[0];
              R[1] = midCurrNext[1];
              R[2] = infinL[0];
              R[3] = infinL[1];

              for(int k = 0; k < basePoints.length; k++)
              {
                  if(isBreakPoint(k) || i == k ||
                     k ==basePoints.length-1)
                      continue;

                  int next_K = nextIndex(k, 1);
                  float[] X = basePoints[k];
                  float[] Y = basePoints[next_K];
                  float[] S = new float[4];

                  S[0] = X[0];
                  S[1] = X[1];
                  S[2] = Y[0];
                  S[3] = Y[1];

                  float[] xInt = lineIntersection(R, S);
                  if(xInt == null)
                      continue;

                  // A side at the ray's height (X[1] and Y[1] equal to R[1]) is skipped and does
                  // not count.
                  if(X[1] == R[1] && Y[1] == R[1])
                      continue;

                  if(xInt != null)
                      count++;

                  int next_Plus_K = nextIndex(k, 2);
                  float[] intNext = basePoints[next_Plus_K];
                  float[] inBoundSeg = new float[4];
                  inBoundSeg[0] = X[0];
                  inBoundSeg[1] = X[1];
                  inBoundSeg[2] = intNext[0];
                  inBoundSeg[3] = intNext[1];
                  if(xInt != null  && segmentsIntersect(R, inBoundSeg))
                  {
                      if(Math.abs(xInt[0] - Y[0]) < 0.01 &&
                      Math.abs(xInt[1] - Y[1]) < 0.01)
                          count--;
                  }
              }
          }

          // The offset runs from the ray's far end to its foot on the side's line. Vertical and
          // horizontal sides get fixed directions.
          float[] delta = perpendicularOffset(currNextLine, infinL);
          Nxy = new float[3];

          float mag = (float)Math.sqrt(delta[0] * delta[0] +
                                       delta[1] * delta[1]);

          // The crossing parity picks the sign. An even count negates the unit offset and an odd
          // count keeps it.
          if(count % 2 == 0)
          {
              Nxy[0] = -(float)(delta[0]/mag);
              Nxy[1] = -(float)(delta[1]/mag);
              Nxy[2] = 0;
              normals.add(Nxy);
          }
          else
          {
              Nxy[0] = (float)(delta[0] / mag);
              Nxy[1] = (float)(delta[1] / mag);
              Nxy[2] = 0;
              normals.add(Nxy);
          }
      }
  }

  /**
   * <B>进行方向归正操作。</B>
   */
  private void orientNormals()
  {
      // Turns the 2D normals into 3D face normals on the projected rows. Each keeps the direction
      // its 2D normal had after rotation.
      for(int i = 0; i < projectedPoints.length; i++)
      {
          // Contour ends copy their contour start's normal. The values are copied, not the array,
          // so the two stay independent.
          if(isBreakPoint(i) || i == projectedPoints.length-1)
          {
              int index = nextIndex(i, 0);
              float[] namedNormal;
              namedNormal = (float[])((float[])normals.get(index)).clone();

              ((float[])normals.get(i))[0] = namedNormal[0];
              ((float[])normals.get(i))[1] = namedNormal[1];
              ((float[])normals.get(i))[2] = namedNormal[2];
              continue;
          }

          // The 2D normal is rotated and skewed like the geometry. n is the shared scratch array,
          // read before the next rotatePoint call.
          float[] n = rotatePoint(rotationX,
                                 rotationY,
                                 (float[])normals.get(i),
                                 skewX,
                                 skewY);

          int index = nextIndex(i, 1);

          // A is the front point, B the back point and C the next front point, so A, B and C span
          // the side quad.
          float[] A = {projectedPoints[i][0],
              projectedPoints[i][1],
              projectedPoints[i][2]};

          float[] B = {projectedPoints[i][3],
              projectedPoints[i][4],
              projectedPoints[i][5]};

          float[] C = {projectedPoints[index][0],
              projectedPoints[index][1],
              projectedPoints[index][2]};


          // The face normal is (B−A)×(C−A), then normalised.
          float[] normalToContiguous = crossProduct(A, B, C);

          normalize(normalToContiguous);

          // The cosine between the rotated normal and the face normal.
          double angleBetween = (n[0] * normalToContiguous[0] + n[1]
                                 * normalToContiguous[1]
                                 + n[2]
                                 * normalToContiguous[2])/
                                (Math.sqrt(n[0] * n[0] + n[1] * n[1] +
                                           n[2] * n[2])
                                 * Math.sqrt(normalToContiguous[0] *
                                             normalToContiguous[0]
                                             + normalToContiguous[1] *
                                             normalToContiguous[1] +
                                             normalToContiguous[2] *
                                             normalToContiguous[2])
                                      );

          // A positive cosine keeps the face normal, and anything else flips it. Either way it is
          // written into the list entry in place.
          if(angleBetween > 0)
          {
              ((float[])normals.get(i))[0] = normalToContiguous[0];
              ((float[])normals.get(i))[1] = normalToContiguous[1];
              ((float[])normals.get(i))[2] = normalToContiguous[2];
          }
          else
          {
              ((float[])normals.get(i))[0] = -normalToContiguous[0];
              ((float[])normals.get(i))[1] = -normalToContiguous[1];
              ((float[])normals.get(i))[2] = -normalToContiguous[2];
          }
      }
  }

  /**
   * <B>进行叉乘计算。</B>
   * @param a 第一点。
   * @param b 第二点。
   * @param c 第三点。
   * @return 计算得到的XYZ坐标。
   */
  private float[] crossProduct(float[] a, float[] b, float[] c)
  {
      // Returns (b−a)×(c−a) as a new array.
      float[] p = new float[3];
      float[] v1 = {b[0] - a[0],
          b[1] - a[1],
          b[2] - a[2]};

      float[] v2 = {c[0] - a[0],
          c[1] - a[1],
          c[2] - a[2]};

      // Standard cross product components. For example, v1=(1,0,0) and v2=(0,1,0) give (0,0,1).
      p[0] = (v1[1] * v2[2]) - (v1[2] * v2[1]);
      p[1] = (v1[2] * v2[0]) - (v1[0] * v2[2]);
      p[2] = (v1[0] * v2[1]) - (v1[1] * v2[0]);

      return p;

  }
  
  /**
   * 道到0边的垂直偏移量。
   *
   * @param l float[] 点。
   * @param i float[] 点。
   * @return float[] 計算得到的点。
   */
  private float[] perpendicularOffset(float[] l, float[] i)
  {
    // Returns the vector from i to its foot on line l, or a fixed axis direction.
    float[] p = new float[2];

    // A vertical line gives (−1,0) and a horizontal one gives (0,−1), whatever i is.
    if(l[0] - l[2] == 0)
    {
    	p[0] = -1;
    	p[1] = 0;
    }
    else if(l[1] - l[3] == 0)
    {
    	p[0] = 0;
    	p[1] = -1;
    }
    else
    {
      // The foot of the perpendicular comes from the line's slope and the perpendicular slope
      // −1/m1.
      float m1 = (l[1] - l[3])/(l[0] - l[2]);

      float m2 = -1/m1;
      float b1 = l[1] - (m1 * l[0]);
      p[0] = (i[1] - (m2 * i[0]) - b1)/(m1 - m2);
      p[1] = (p[0] * m1) + b1;

      // For example, l from (0,0) to (2,2) and i=(2,0): the foot is (1,1), so the result is
      // (−1,1).
      p[0] -= i[0];
      p[1] -= i[1];
    }

    return p;
  }

  /**
   * 判断两个线段的交点。
   *
   * @param   l1, l2 float[]
   * @return float[] 计算得到的交点。
   */
  private float[] lineIntersection(float[] l1, float[] l2)
  {
      //Snap the points to 0.01 of X or Y = 0
      snapToZero(l1);
      // snapToZero edits both arrays in place, so the caller's segments are changed too.
      snapToZero(l2);

      // Non-intersecting segments return null before any slope is computed.
      if(!segmentsIntersect(l1, l2))
          return null;

      float[] p = new float[2];

      // For a vertical l1, x is fixed and y is read from l2's line equation.
      if(l1[0] - l1[2] == 0)
      {
          p[0] = l1[0];

          if(l2[0] - l2[2] == 0)
          {
              p[1] = l1[1];
          }
          if(l2[1] - l2[3] == 0)
          {
              p[1] = l2[1];
          }

          // This line sets p[1] again after the special cases above.
          float m2 = (l2[1] - l2[3]) / (l2[0] - l2[2]);
          float b2 = l2[1] - (m2 * l2[0]);

          p[1] = (m2 * p[0]) + b2;

          return p;
      }

      // For a horizontal l1, y is fixed and x is solved from l2's line equation.
      if(l1[1] - l1[3] == 0)
      {
          p[1] = l1[1];

          if(l2[0] - l2[2] == 0)
          {
              p[0] = l2[0];
          }
          if(l2[1] - l2[3] == 0)
          {
              p[0] = l1[0];
          }
          float m2 = (l2[1] - l2[3]) / (l2[0] - l2[2]);
          float b2 = l2[1] - (m2 * l2[0]);
          // x is solved from y = m2·x + b2.
          p[0] = (p[1] - b2) / m2;

          return p;
      }

      // General case: both slopes are finite and the lines are solved together.
      float m2 = (l2[1] - l2[3]) / (l2[0] - l2[2]);
      float m1 = (l1[1] - l1[3]) / (l1[0] - l1[2]);

      float b2 = l2[1] - (m2 * l2[0]);

      // For example, l1 (0,0)–(2,2) and l2 (0,2)–(2,0) give m1=1, m2=−1 and b2=2, so the
      // intersection is (1,1).
      p[0] = (l1[1] - (m1 * l1[0]) - b2) / (m2 - m1);
      p[1] = (p[0] * m2) + b2;

      return p;
  }
  
  /**
   * 将接近0的坐标置为0。
   *
   * @param p float[]
   */
  private void snapToZero( float[] p )
  {
	  	// Sets any coordinate with magnitude under 0.01 to exactly 0, so the exact zero-difference
	  	// tests in lineIntersection can match.
	  	int pLen = p.length;
	  
      for(int i = 0; i < pLen; i++)
      {
          // For example, 0.004 becomes 0 and −0.02 is kept.
          if(Math.abs(p[i]) < 0.01)
              p[i] = 0;
      }
  }

  /**
   * 判断两个线段是否相交。
   *
   * @param l1, l2 float[]
   * @return boolean
   */
  private boolean segmentsIntersect(float[] l1, float[] l2)
  {
    // Orientation test: each segment's endpoints must lie on opposite sides of, or on, the other
    // segment's line.
    float[] a = {l1[0] - l1[2], l1[1] - l1[3]};
    float[] b = {l2[0] - l2[2], l2[1] - l2[3]};
    float[] s = {l2[0] - l1[2], l2[1] - l1[3]};
    float[] c = {l1[2] - l2[2], l1[3] - l2[3]};
    float[] d = {l1[0] - l2[2], l1[1] - l2[3]};
    float[] e = {l2[2] - l1[2], l2[3] - l1[3]};
    // c1 and c2 give the sides of l2's endpoints relative to l1, and c3 and c4 the sides of l1's
    // endpoints relative to l2.
    double c1 = (double)(a[0] * s[1] - a[1] * s[0]);
    double c2 = (a[0] * e[1] - a[1] * e[0]);
    double c3 = (double)(b[0] * c[1] - b[1] * c[0]);

    double c4 = (b[0] * d[1] - b[1] * d[0]);

    // Products ≤ 0 on both tests mean the segments cross or touch, so shared endpoints count as
    // intersecting.
    if( (c1 * c2 <= 0.0) && (c3 * c4 <= 0))
      return true;
    else
      return false;
  }

  /**
   * @param   vector float[]
   */
  private void normalize(float[] vector)
  {
      // Scales the vector to unit length in place.
      float mag = (float)Math.sqrt(vector[0] * vector[0]
                           + vector[1] * vector[1]
                           +vector[2] * vector[2]);
      // Vectors shorter than 0.0001 are left unchanged rather than divided by almost zero.
      if(Math.abs(mag) < 0.0001)
          return;

      vector[0] /= mag;
      vector[1] /= mag;
      vector[2] /= mag;

      // Components under 0.001 are set to 0 after scaling. For example, (3,4,0) becomes
      // (0.6,0.8,0).
      for(int i = 0; i < vector.length; i++)
      {
          if(Math.abs(vector[i]) < 0.001)
              vector[i] = 0;
      }
  }

  /**
   * <B>isParallel</B>
   *
   * @param p1
   * @param p2
   * @param v float[]
   * @param offset int
   * @return boolean
   */
  private boolean isParallel(float[] p1, float[] p2, float[] v, int offset)
  {
      // Builds the vectors from v to p1 and from v to p2 on the row chosen by offset.
      float[] v1 =
      {
          p1[0 + offset] - v[0], p1[1 + offset] - v[1], p1[2 + offset] - v[2]
      };

      float[] v2 =
      {
          p2[0 + offset] - v[0], p2[1 + offset] - v[1], p2[2 + offset] - v[2]
      };

      // The normalised dot product of the two vectors.
      double angle = (v1[0] * v2[0] + v1[1] * v2[1] + v1[2] * v2[2])
                      / (Math.sqrt(v1[0] * v1[0] + v1[1] * v1[1] + v1[2] * v1[2]) *
                      Math.sqrt(v2[0] * v2[0] + v2[1] * v2[1] + v2[2] * v2[2]));

      // |cos| > 0.999, within about 2.6°, counts as collinear in either direction.
      return angle > 0.999 || angle < -0.999;
  }

  /**
   * 构建延长点。
   */
  private void buildExtensionPath()
  {
	  // Build path for extended arc between theta and phi slices
      	ArrayList scn = CurveConverter.hasRestoredSections(sourceShape, 0.5f, null, true);
		// Re-flattens the source outline to find the trailing subpath of shape type 96.
		float[][] bp  = (float [][])(((float [][])(scn.get(0))).clone());
		int[] breakPts = (int [])(scn.get(1));
		
		// The tail holds the points from the last break to the end. For example, 20 points with a
		// last break at 15 give 5 tail points. At least one break index is needed.
		int numExtensionPoints = bp.length - breakPts[breakPts.length - 1];
      	if (numExtensionPoints <= 0)
         		return;
		// The tail is reallocated on each rebuild.
		tailPoints = new float[numExtensionPoints][2];

      // Create the transformed extended arc path
		for (int i = breakPts[breakPts.length - 1]; i < bp.length; i++ )
		{
			// Tail points are made relative to the centre, matching the rows paintShape draws
			// after translating.
			float p[] = {bp[i][0] - centerX, bp[i][1] - centerY, 0};

			// And transform it
			p = rotatePoint(rotationX, rotationY, p, skewX, skewY);

			// apply perspective if applicable
			if (isPerspective)
			{
				// The same unshifted perspective scale as projectShapes. z is not stored.
				float scale = cameraPosition[2] / (cameraPosition[2] + p[2]);
				p[0] *= scale;
				p[1] *= scale;
			}
			// Tail entries are indexed from the last break, so index 0 holds the break point
			// itself.
			tailPoints[i - breakPts[breakPts.length - 1]][0] = p[0];
			tailPoints[i - breakPts[breakPts.length - 1]][1] = p[1];
		}
	}	
}
