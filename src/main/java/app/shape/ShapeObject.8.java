package app.shape;

import core.api.env.config.RuntimeEnv;
import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import app.view.control2.OfdExporter;
import app.shape.draw.ShapeUtil;
import app.clipboard.HitTester;
import app.shape.edit.AttLibUtil;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ObjectFilters;
import app.shape.edit.ShapePainter;
import app.shape.edit.ShapeUtils;
import app.shape.edit.ThreeDShape;
import app.doc.util.EditorHelper;
import app.imagecache.DocumentModel;
import app.imagecache.ImageCache;
import emo.doors.AttrTable;
import emo.doors.Anchored;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.Disposable;
import emo.doors.JustSaver;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Enumeration;

public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver,	Serializable {

	protected int objectType = -1;
	protected byte applicationType = -1;
    protected int cachedAttLib = -1;
	protected boolean enabled = true;
	protected transient DoorData document;
	public transient int connectorId = -1;
    /** 所属的属性库 */
	protected transient AttrTable attrTable;
    
	private transient boolean boundsValid;
	protected transient ThreeDShape boundsHelper;
	// 标识对象处于尺寸调整状态
    protected transient boolean resizing;
    protected transient Color fillColor;
    protected transient Color backColor;
    // 标识组中图片已在剪切板
	private transient boolean movePicInClip;

	@Override
	public void paintPreview(Graphics g, double zoomX, double zoomY, Point2D p, int pictureCache) {
		IShapeMediator medator = document.getData().getMainControl().getMediator();
		if(medator == null){
			return;
		}
		ShapeView v = medator.getView();
		movePicInClip = medator.isMovePicInClipState();
		// 文档索引
		int index = 0;
		// 文档
		if (medator.getAppType() == 2) {
			// A view index is needed only for application type 2. Other types keep index 0.
			index = ((DocumentModel) medator.getModel()).getViewIndex();
		}
		// 图片对象直接绘制缓存中的图片
		if (HitTester.isPictureObject(this) && pictureCache != -1) {
			paintImage(g, zoomX, zoomY,p, pictureCache);
			return;
		}
		boolean hapPaint = v.isPictureClip();
		// The quick outline-style paint is used while dragging unless a picture clip is active.
		if (v.isDndDragging() && !hapPaint) {
			paint(g, zoomX, zoomY, p, true, false, -1, index);
		} else {
			paintShape(g, zoomX, zoomY, p
					, false, true, -1, index
					,false,false, false);
		}
	}
	
	/**
	 * 用缓存中的图片绘制图片形状
	 * @param g Graphices对象，绘制所用
	 * @param zoomX 	x方向缩放比例
	 * @param zoomY 	y方向缩放比例
	 * @param pt 	绘制起点
	 * @param pictureCache 图片缓存
	 */
	public void paintImage(Graphics g, double zoomX, double zoomY, Point2D pt, int pictureCache){
		// 实际需要的坐标
		int nx, ny, nw, nh;
		// 预览状态的图片
		BufferedImage img = null;
		// 通过key 获取指定图片
		img = ImageCache.getInstance().getImageByKey(pictureCache);
		if (img == null) // null，不进行绘制
			return;
		if(pt==null) {
			// zeroPoint is shared, so it is reset to (0,0) before every use.
			ObjectRenderUtil.zeroPoint.setLocation(0, 0);
			pt = ObjectRenderUtil.zeroPoint;
		}
		int flip = this.getFlip();//水平和垂直翻转情况
		int flipX = 1,flipY = 1;//实际上向x轴翻转时,x坐标乘-1;向y轴翻转时,y坐标乘(-1)
		if(flip != -1){
			// Flip code 0 mirrors x, 1 mirrors y, 2 mirrors both, and -1 means none.
			flipX = (flip == 0||flip == 2)?-1:1;
			flipY = (flip == 1||flip == 2)?-1:1;
		} 
		nx = (int)(getRectBounds(false).getX()*zoomX+pt.getX()); // 图形真实的左上角的x
		ny = (int)(getRectBounds(false).getY()*zoomY+pt.getY()); // y坐标
		nw = Math.abs((int)(getWidth(true)*zoomX)); // 宽度
		nh = Math.abs((int)(getHeight(true)*zoomY)); // 高度
		boolean extendPic = false;
		if(isChartType()||(isPGFreeTable())||(getObjectType()==27)){
			extendPic = true;
		}
		// For these types the cached image already has its final pixel size, so it is drawn at
		// that size instead of the zoomed bounds.
		if (extendPic){
			nx = (int)(getShowBounds().getX()*zoomX+pt.getX()); // 图形真实的左上角的x
			ny = (int)(getShowBounds().getY()*zoomY+pt.getY()); // y坐标
			nw = img.getWidth(); // 宽度
			nh = img.getHeight(); // 高度
		}
		double angle = (double)(getViewRotateAngle()*Math.PI/180); //图片预览时要以视觉旋转角度为准
		Point2D p = ShapeUtils.transformPoint(getShapeByPointer()
				.getCenterPoint(), zoomX, zoomY, pt);
		double centerX = p.getX();
		double centerY = p.getY();
		// The remaining rotation is taken about the group centre, and the view angle about the
		// shape's own centre. Their sum is the total angle.
		double totalAngle = (double)(this.getTotalAngle()*Math.PI/180)-angle;
		GroupShape2 group = BarcodeUtils.findGroupObject(this);
		if(group!=null) {
			 p = ShapeUtils.transformPoint(group
						.getShapeByPointer().getCenterPoint(), zoomX, zoomY, pt);
		}
		// 组合对象时以组合的中心旋转
		double groupCenterX = p.getX();
		double groupCenterY = p.getY();
		Graphics2D g2d = (Graphics2D)g;
		// The flip is a scale of ±1 about the shape centre. Applying the same scale again below
		// restores the transform, so the two blocks must stay paired.
		if(flipX != 1 || flipY != 1){
			g2d.translate(centerX, centerY);
			g2d.scale(flipX, flipY);
			g2d.translate(-centerX, -centerY);
			// A mirror on only one axis reverses the sense of rotation, so the angle is negated to
			// keep the visual rotation unchanged. The second negation below restores it.
			if(flipX!=flipY) angle = -angle;
		}
		if(totalAngle!=0) {
			g2d.rotate(totalAngle, groupCenterX, groupCenterY); //考虑组合对象内的图形绘制
		}
		if(angle!=0){
			g2d.rotate(angle, centerX, centerY);
		}
		g2d.drawImage(img, nx, ny, nw, nh, null);
		if(angle!=0){
			g2d.rotate(-angle, centerX, centerY);
		}
		if(totalAngle!=0) {
			g2d.rotate(-totalAngle, groupCenterX, groupCenterY);
		}	
		// The transform is undone in the reverse order it was applied: view rotation, then the
		// group rotation, then the flip. Changing the order leaves the Graphics transformed for
		// later drawing.
		if(flipX != 1 || flipY != 1){
			g2d.translate(centerX, centerY);
			g2d.scale(flipX, flipY);
			g2d.translate(-centerX, -centerY);
			if(flipX!=flipY) angle = -angle;
		}
	}
	
	@Override
	public void fillContainer(Graphics g, double zoomX, double zoomY, 
			Point2D pt, boolean ignoreFlip, int coordinate, boolean changeSize) {
		Graphics2D g2 = (Graphics2D) g;
		float rate = 1;
		boolean fontScale = false;
		// 不需要按 72 DPI 缩放的情况
		if((changeSize && !RuntimeEnv.isForceScale() && getApplicationType() == 2) || OfdExporter.isOfdGraphics(g2)){
			fontScale = false;
		}else if(changeSize){
			// With the Graphics scaled by 1/rate and the zoom and point scaled by rate, device
			// positions stay the same while drawing happens at 72 DPI. For example, if
			// defaultSize[0] is 96, rate is 0.75.
			rate = 72.0F/EditorHelper.defaultSize[0];
			fontScale = true;
		}
		if(ObjectFilters.matchesFilter(this)){
			// Shapes being resized, or with connectorId of 100 or more, are drawn as an outline
			// only.
			if (resizing || connectorId >= 100) {
				drawContainer(g2, zoomX, zoomY, pt, ignoreFlip, coordinate, changeSize);
			} else {
				if (boundsHelper == null) {
					boundsHelper = new ThreeDShape();
				}
				if (fillColor != null)
					boundsHelper.setFillColor(fillColor);
				else if (backColor != null)
					boundsHelper.setBackColor(backColor);
				if(fontScale){
					g2.scale(1/rate, 1/rate);
					zoomX = rate*zoomX;
					zoomY = rate*zoomY;
					Point2D p = null;
					if(pt != null){
						// A copy is scaled so that the caller's point is left unchanged.
						p = new Point2D.Double();
						p.setLocation(pt);
						p.setLocation(p.getX()*rate, p.getY()*rate);
					} 
					ShapePainter.drawObject(g, this, boundsHelper, zoomX, zoomY, p,
							ignoreFlip, boundsValid ? 0 : coordinate, changeSize);
					// This restores the scale applied above, so it must run even though drawing is
					// done.
					g2.scale(rate, rate);
				}else{
					ShapePainter.drawObject(g, this, boundsHelper, zoomX, zoomY, pt,
							ignoreFlip, boundsValid ? 0 : coordinate, changeSize);
				}
				// The colours apply to one draw only. Clearing them keeps a later paint from
				// reusing them.
				fillColor = null;
				backColor = null;
				return;
			}
		} 
		if(!AttLibUtil.isSelectableObject(this)) {
			return;
		}
		if (ShapeUtil.isExporting()) {
			// While exporting, fill level 1, or level 3 outside application type 1, draws nothing.
			int level = CellAttributes3.getLevel(attrTable, getFillAttRow(), getPaintFillLib());
			if (level == 1 || (applicationType != 1 && level == 3)) {
				return;
			}
		}
		if(fontScale){
			g2.scale(1/rate, 1/rate);
			zoomX = rate*zoomX;
			zoomY = rate*zoomY;
			Point2D p = null;
			if(pt != null){
				p = new Point2D.Double();
				p.setLocation(pt);
				p.setLocation(p.getX()*rate, p.getY()*rate);
			} 
			paintFill(g2, zoomX, zoomY, p, ignoreFlip, coordinate, changeSize);
			g2.scale(rate, rate);
		}else{
			paintFill(g2, zoomX, zoomY, pt, ignoreFlip, coordinate, changeSize);
		}
	}

	@Override
	public void drawContainer(Graphics g, double zoomX, double zoomY,
			Point2D pt, boolean ignoreFlip, int coordinate, boolean changeSize) {
		drawContainer(g, zoomX, zoomY, pt, ignoreFlip, false, coordinate, null, changeSize);
	}

	@Override
	public void drawContainer(Graphics g, double zoomX, double zoomY,
			Point2D pt, boolean ignoreFlip, boolean preDraw, int coordinate, Shape clipRegion, boolean changeSize) {
		drawOutline(g, zoomX, zoomY, pt, ignoreFlip, false, coordinate, null,
				changeSize, false);
	}
}
