package app.shape;

import game.commonkit.CommonKit;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.CellAttributes3;
import emo.commonkit.image.ImageScaler;
import emo.doors.AttrTable;
import emo.doors.Anchored;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.Disposable;
import emo.doors.JustSaver;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.format2.PictureObject;
import app.attr.FlagsAttr;
import app.chart.style.ColorPalette;
import app.shape.edit.ShapeUtils;
import app.shape.edit.ThreeDShape;
import app.shape.edit.ShapeCombiner;
import app.shape.edit.ObjectFilters;
import app.shape.connector.PresetShape;
import app.shape.connector.SubPath;
import app.doors.model.ClipUtils;
import doc.edit.EditController;
import app.view.layout.DrawObject;
import constants.ShapeTypeTable;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Enumeration;

public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable{
	protected int shapeKind = -1;
	private int pendingIndex = -1;
	private transient boolean clipPending;
	private transient int cacheIndex = -1;
	public transient int fillAttIndex;
	protected transient DoorData document;
	protected transient AttrTable attrTable;
	protected transient boolean visible = true;
	protected transient ThreeDShape boundsHelper;
	private transient boolean dirty2;
	protected transient Color fillColor;

	@Override
	public void fillVariegateShape(Graphics2D  g,double dx,double dy,Point2D shift,boolean sel,int mode,boolean copyImpl,Shape clip,Color color) {
		if (isLinkChartType()){
			try {
				EditController edit = ClipUtils.getEditController(this);
				boolean isConnector = false;
				if (edit != null && edit.getShape() != null && edit.getShape().getConnector() != null) {
					Object obj[] = edit.getShape().getLinkedObjects(edit.getMode());
					if (obj != null && obj[0] instanceof FlagsAttr) {
						isConnector = true;
					}
				}
				// Only a linked connector asks for confirmation. Any answer other than 1 cancels
				// the fill, and any exception thrown while checking also skips the fill.
				if (isConnector && CommonKit.showConfirmDialog(edit.getTool().getFrame(), edit.getTool().getComponent(), 196608, 19, -210, true) != 1) return;
			}catch (Exception e) {
				return;
			}
		}
		boolean hasPaint = getFillInfo().hasFill(attrTable,getFillAttRow(),getPaintFillLib()) || fillColor!=null;
		// With no fill and no picture with content, there is nothing to paint and g is left
		// unchanged.
		if (!hasPaint && !(getDataByPointer() instanceof PictureObject && getDataByPointer().hasContent()))  return;
		if (CellAttributes3.isPatternFill(attrTable,getFillAttRow(),getPaintFillLib())){
			paintPatternFill(g,dx,dy,shift,sel,mode,copyImpl,clip,color);
			return;
		}

		int fillType = CellAttributes3.getFillType(attrTable,getFillAttRow(),getPaintFillLib());   //填充类型
		int transparency = CellAttributes3.getTransparency(attrTable,getFillAttRow(),getPaintFillLib()); //透明度
		Composite oldcom = null;
		// Fill type 0 only gets the alpha in mode 2. When gamma is on, the existing alpha is
		// multiplied in, so 50 transparency over alpha 0.8 gives 0.8*50/100 = 0.4.
		if (transparency != 0 && (fillType!=0 || (fillType==0 && mode == 2))){
			float alpha = 1f;
			if(app.draw.ShapeUtil.gammaEnabled){
				oldcom = g.getComposite();
				alpha = ((AlphaComposite)oldcom).getAlpha();
			}
			if (transparency>=0)g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alpha*(100-transparency)/100f));   //设置透明度
		}
		AffineTransform af = g.getTransform();                    //预备缩放

		// For fill type 1 the scale goes onto g itself, so shapes stay unscaled. Every other type
		// scales the shapes through scaleShape instead, which is why the fillType != 1 checks come
		// in pairs.
		if (fillType == 1) {
			if (shift != null) g.translate(shift.getX(),shift.getY());
			g.scale(dx,dy);
		}

		Shape fillShape = (clip != null) ? clip : getFinalShape(getRectBounds(false));
		if (fillType != 1){
			fillShape = ObjectRenderUtil.scaleShape(fillShape,dx,dy,shift);
		}
		Point2D center = getFinalCenterPoint(1,1,null);
		if (fillType != 1){
			center = ShapeUtils.scalePoint(center,dx,dy,shift);
		}
		int oldmode = mode;
		IBaseShape shape = getShapeByPointer();
		Shape fill = shape.getFillShape(this);
		// When dirty2 is set the raw fill shape is used untransformed and theta is forced to 0, so
		// no rotation is applied.
		Shape s = (!dirty2)? ((clip != null) ? clip : getTransformedShape(fill)):
		    fill ;
		if (fillType != 1){
			s = ObjectRenderUtil.scaleShape(s, dx, dy, shift);
		}
		float theta = (float)(!dirty2? (getTotalAngle() * Math.PI / 180.0f) : 0F);
		Paint paint = null;
		if (fillColor!=null){
			paint = fillColor;
		}
		boolean rotated = false;
		boolean specialGradient = false;
		boolean rotateWithShape = false;
		if (CellAttributes3.getFillMode(attrTable,getFillAttRow(),getFillAttLib()) == 3){
			specialGradient = shape.isSpecialGradient();
		}
		if (CellAttributes3.getShadingType(attrTable, getFillAttRow(), getPaintFillLib()) == 5){
			specialGradient = shape.isSpecialGradient();
			if (theta != 0f){
				// The shapes are rotated back by -theta and g is rotated by +theta, so the fill is
				// laid out unrotated and ends up turned with the shape. The rotated flag records
				// when g must be turned back.
				fillShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -theta, fillShape);
				s = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -theta, s);
				if (!isJalsaLio()){
					g.rotate(theta, center.getX(), center.getY());
					rotated = true;
				}
			}
		}else{
			rotateWithShape = CellAttributes3.isRotateWithShape(attrTable, getFillAttRow(), getPaintFillLib());
			boolean editing = isEditing();
			if (theta != 0f && (!editing || (!editing && isJalsaLio())) && fillType != 2 && fillType != -1 && rotateWithShape){
				fillShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -theta, fillShape);
				s = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -theta, s);
				g.rotate(theta, center.getX(), center.getY());
				rotated = true;
			}else if (theta != 0f && editing && isJalsaLio() && fillType != 2 && fillType != -1){
				// JalsaLio node types 4 and 6 with align mode 1 rotate the text shape and g. All
				// other cases rotate only the outer fill shape, which leaves g untouched.
				if (getJalsaLio_NodeType() != 4 && getJalsaLio_NodeType() != 6 || CellAttributes3.getAlignMode(attrTable, getFillAttRow(), getPaintFillLib()) != 1){
					fillShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -theta, fillShape);
				}else{
					s = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -theta, s);
					g.rotate(theta, center.getX(), center.getY());
					rotated = true;
				}
			}
		}
		
		DrawObject parent  = getParent();
        AppContext2 context = AppContext2.getInstance(null);
        ColorPalette colorPalette = (parent == null) ?
        		context.getPalette(document) : parent.getStyle();
        if (colorPalette == null) colorPalette = context.getDefaultPalette();
        
		int flags[] = (parent == null) ? app.draw.ShapeUtil.getSelectionIndexes(context) : parent.getFlagArray() ;
		boolean specialType = false;
		boolean isLinkShape = ShapeUtil.isLinkedShapeTypeFlagged(shapeKind, true);
		boolean isStrstSqurtChart = false;
		for (int i = 0; i < ShapeTypeTable.BOUNDS_PAINT_TYPES.length; i++) {
			if (shapeKind == ShapeTypeTable.BOUNDS_PAINT_TYPES[i] && ObjectFilters.matches(this)){
				isStrstSqurtChart = true;
				break;
			}
		}
		for (int i = 0; i < ShapeTypeTable.SPECIAL_GRADIENT_TYPES.length; i++) { //判断是否有特殊渐变
			if (shapeKind == ShapeTypeTable.SPECIAL_GRADIENT_TYPES[i]){
				specialGradient = true;
				break;
			}
		}
		if (paint == null) {
			specialType = (shapeKind == 3) || (shapeKind == 96) || (shapeKind == 120) || (shapeKind == 123) || (shapeKind == 124);
			if (copyImpl){
				paint = (color != null) ? color : CellAttributes3.createFillPaint(attrTable,getFillAttRow(),getPaintFillLib(),(specialGradient || isLinkShape) ? s : fillShape,specialGradient,colorPalette,mode,false,1,false,false,specialType,transparency,flags);
			}else if (((PresetShape)shape).morphed){          //如果是变形
				// Bit 0 is set in both halves. For example, mode 0x20000 gives (0x2 | 1) << 16 | 1
				// = 0x30001.
				int morphMode = (1 | ((mode >> 16 | 1) << 16));
				if(isStrstSqurtChart) {
					paint = (color != null) ? color : getFillInfo().createPaint(attrTable,getFillAttRow(),getPaintFillLib(),s.getBounds(),true,colorPalette,mode,false,morphMode, shapeKind != 704,getParentObject() != null,flags);
				}else {
					paint = (color != null) ? color: getFillInfo().createPaint(attrTable,getFillAttRow(),getPaintFillLib(),(specialGradient||isLinkShape) ? s : fillShape,false,colorPalette,mode,false,morphMode,specialType,getParentObject()!=null,flags);
				}
				((PresetShape)shape).morphed = false;
			}else if(isStrstSqurtChart){
				paint = (color!=null) ? color: getFillInfo().createPaint(attrTable,getFillAttRow(),getPaintFillLib(),s.getBounds(),true,colorPalette,oldmode,false,1, shapeKind != 704,getParentObject()!=null,flags);

			}else{
				paint = (color!=null) ? color: getFillInfo().createPaint(attrTable,getFillAttRow(),getPaintFillLib(),(specialGradient || isLinkShape) ? s : fillShape,false,colorPalette,oldmode==2&&fillType==3?1:oldmode,false,1,specialType,getParentObject()!=null,flags);
			}
		}
		SubPath[] subPaths = (!sel) ? (((PresetShape)shape).getTextPaths()) : (((PresetShape)shape).getHighlightSubPaths());
		boolean highlighted = sel && subPaths != null;
		if (sel && !highlighted){
			subPaths = ((PresetShape)shape).getTextPaths();
			// A selection without highlight subpaths falls back to the text paths and paints with
			// the inverted paint.
			paint  = app.draw.ShapeUtil.invertPaint(paint);
		}
		g.setPaint(paint);

		if (hasPaint){
			// A shrunken copy (dx or dy below 1) takes a separate path. Linked shapes are clipped
			// to the parent's scaled bounds, offset by shift, so they do not spill past it.
			if (fillType == 2 || fillType != 1 && copyImpl && (dx < 1 || dy < 1)){
				if (isLinkShape && parent != null){
					Area area = new Area(s);
					area.intersect(new Area(new Rectangle2D.Double(shift != null ? shift.getX() : 0,shift != null ? shift.getY() : 0,parent.getWidth()*dx,parent.getHeight()*dy)));
					s = area;
				}
				paintFillShape(g,fillType,paint,s,copyImpl,copyImpl && fillType == 3 && CellAttributes3.getImageLayout(attrTable,getFillAttRow(),getFillAttLib())==2,shape,rotateWithShape,specialType);
			}else if (fillType == 1 && copyImpl && (dx < 1 || dy < 1)){
				Shape shape2 = ObjectRenderUtil.scaleShape(s,dx,dy,shift);
				// g is scaled back to unit scale so the image can be rebuilt at the reduced size
				// and not resampled by g. The translate and scale after painting put the fill type
				// 1 scale back again.
				g.scale(1/dx,1/dy);
				if (shift != null) g.translate(-shift.getX(),-shift.getY());      //缩放并平移至指定位置
				if (oldmode != 2){   //按缩放比例重建图片纹理
					BufferedImage im = CellAttributes3.getFillImage(attrTable,getFillAttRow(),getPaintFillLib(),colorPalette,flags);
					if (im != null){
						// The image size is truncated by the int cast. A 100x40 image at dx=0.5,
						// dy=0.25 becomes 50x10.
						im = ImageScaler.scaleImage(im, (int)(im.getWidth()*dx), (int)(im.getHeight()*dy));
						paint = CellAttributes3.createImagePaint(attrTable,getFillAttRow(),getPaintFillLib(),im,shape2,oldmode,transparency);
					}
				}
				paintFillShape(g,fillType,paint,shape2,copyImpl,copyImpl && fillType == 3 && CellAttributes3.getImageLayout(attrTable,getFillAttRow(),getFillAttLib())==2,shape,rotateWithShape,specialType);
				if (shift != null) g.translate(shift.getX(),shift.getY());  //平移至指定位置
				g.scale(dx,dy);       //缩放
			}else {
				paintFillShape(g,fillType,paint,s,copyImpl,copyImpl && fillType == 3 && CellAttributes3.getImageLayout(attrTable,getFillAttRow(),getFillAttLib())==2,shape,rotateWithShape,specialType);
			}
		}

		if (rotated) g.rotate(-theta,center.getX(),center.getY());    //图形校正

		// The composite is reset on the same condition under which it was set, but only when gamma
		// is off. In the gamma case the saved composite is restored at the end instead.
		if (transparency != 0 && (fillType!=0 || (fillType==0 && oldmode == 2)) && !app.draw.ShapeUtil.gammaEnabled) g.setComposite(AlphaComposite.SrcOver);      //重设透明度


		// 绘制形状本身效果
		int size = subPaths!=null?subPaths.length:0;
		Shape links[] = size!=0?new Shape[size]:null;

		for (int i = 0; i < size; i++) {
			Shape elink = subPaths[i].getShape();
			links[i] = getTransformedShape(elink);     //预处理
		}
		// Shape type 96 subpaths are projected through the 3D helper before they are scaled.
		if (ObjectFilters.matches(this) && boundsHelper != null && getShapeType() == 96) {
			links = boundsHelper.projectShapes(links);
		}
		if  (fillType != 1){
			for (int i = 0; i < size; i++) {
				links[i] = ObjectRenderUtil.scaleShape(links[i],dx,dy,shift);      //缩放
			}
		}
		paintColorBlocks(g,size,getFillAttRow(),getFillAttLib(),mode,subPaths,sel,highlighted,links,copyImpl);
		// fillColor is a one-shot override. Clearing it keeps later fills from reusing the colour.
		fillColor = null;
		// The graphics transform is restored here, so the rotate and scale steps above do not need
		// their own exact undo to keep the caller's transform.
		g.setTransform(af);    //图形重置
		if(oldcom!=null)g.setComposite(oldcom);
	}

	private void paintFillShape(Graphics2D g,int fillType,Paint paint,Shape fillShape,boolean copy,boolean actual,IBaseShape shape,boolean rotateWithShape,boolean specialType){
		if (paint == null) return;
		// Fills that do not rotate with the shape, type 2 and type -1, and textured special
		// gradients of type 0 are painted plainly and never mirrored.
		if (!rotateWithShape || fillType == 2 || fillType == -1 || (fillType == 0 && shape.isSpecialGradient() && paint instanceof TexturePaint)){
			ShapeUtil.paintShape(g,fillType,paint,fillShape,copy,false,true,specialType,getWaterMarkStringByPointer() != null);
		}else{
			boolean horiz = shape.isHorizonFlip();
			boolean vert = shape.isVerticalFlip();
			if (horiz || vert){
				// 按翻转方向镜像后绘制
				Rectangle2D bds = ShapeCombiner.boundsOf(fillShape);
				double x = bds.getCenterX(); double y = bds.getCenterY();
				// The shared transform is overwritten here. The shape is mirrored about its own
				// bounds centre, and g is mirrored the same way so the paint stays aligned. g's
				// transform is restored right after.
				AffineTransform af = ShapeObjectUtils.getSharedTransform();
				af.setToTranslation(x,y);
				af.scale(horiz? -1:1,vert? -1:1);
				af.translate(-x,-y);
				fillShape = af.createTransformedShape(fillShape);
				AffineTransform af2 = g.getTransform();
				g.translate(x,y);
				g.scale(horiz? -1:1,vert? -1:1);
				g.translate(-x,-y);
				ShapeUtil.paintAlignedShape(g,fillType,paint,fillShape,copy,actual,true,specialType);
				g.setTransform(af2);
			}else{
				ShapeUtil.paintAlignedShape(g,fillType,paint,fillShape,copy,actual,true,specialType);
			}
		}
	}

}
