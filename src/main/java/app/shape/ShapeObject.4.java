package app.shape;

import game.commonkit.DlgUtility;
import game.commonkit.CellAttributes3;
import emo.doors.Disposable;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.doors.Anchored;
import emo.graphics.wordart.WordArtShape;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import app.control.focus.ControlFocusUtil;
import app.format2.PictureObject;
import app.shape.edit.AbsorbPointTool;
import app.shape.edit.FrameRenderer;
import app.shape.edit.ShapeUtils;
import app.shape.edit.ThreeDShape;
import app.view.layout.DrawObject;
import app.view.smart.data.SmartArtData;
import app.imagecache.DocumentModel;
import app.slide.view.EditMediator;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;

public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable {

	protected String name;
	protected byte state;

	protected float width;
	protected float height;

	protected float boundsX;
	protected float boundsY;

	protected int animationTarget = -1;

	protected int objectType = -1;
	protected int shapeKind = -1;//图形的类型

	private int lastType = -1;

	public transient int shadowAttIndex;
	public transient int lineOtherIndex;

	protected transient DoorData document;

	protected transient AttrTable attrTable;

	transient int counter;

	public transient Point2D anchorPoint;
	protected transient ThreeDShape boundsHelper;
	private transient boolean dirty3, altAttRow;
	transient DrawObject attrCache;
	transient boolean changeContent = true;
	transient boolean dirtyFlag;
	protected transient boolean resizing;
	protected transient boolean locked;

	protected transient boolean flipped;
    transient double offsetX;
    transient double offsetY;

    public transient boolean contentChanged;

    protected transient boolean visibleFlag = true;
	protected transient boolean editable = true;
	private transient boolean moved = false;
	transient double[] coordinates;

	private transient List dataList;
	private transient float cachedAngle = -1;
	private transient boolean dragging2;

	private void refreshShape(boolean moveChildren) {
		IBaseShape shape = getShapeByPointer();
		float x1 = shape.getStartX();
		float y1 = shape.getStartY();
		float x2 = shape.getEndX();
		float y2 = shape.getEndY();
		float x0 = getX();
		float y0 = getY();
		float ax = anchorPoint != null ? (float) anchorPoint.getX() : 0;
		float ay = anchorPoint != null ? (float) anchorPoint.getY() : 0;
		boundsX = (x1 < x2) ? x1 : x2;
		boundsY = (y1 < y2) ? y1 : y2;
		boundsX -= ax;
		boundsY -= ay;
		width = Math.abs(x2 - x1);
		height = Math.abs(y2 - y1);
		// While resizing the extents keep their sign, so a shape whose start lies past its end
		// keeps a negative width or height and an origin at its far edge.
		if(resizing){
			if(x1 > x2){
				boundsX += width;
				width = -width;
			}
			if(y1 > y2){
				boundsY += height;
				height = -height;
			}
		}

		applyFlipAttributes(x2 - x1, y2 - y1);
		// 组合图形的子图形跟随移动
		if(moveChildren && getObjectType() == 21){
			ISolidObject[] objs = getDirectChild();
			if(objs != null){
				float offx = getX()-x0;
				float offy = getY()-y0;
				for(int i = objs.length-1; i>=0; i--){
					objs[i].moveByValue(offx, offy, offx, offy, 0);
				}
			}
		}
		setShapeChanged(2);
	}

	@Override
	public boolean beginResize() {
		boolean begin = false;
        if(!resizing){
            locked = true;
            resizing = true;
	        offsetX = width;
	        offsetY = height;
	        IBaseShape shape = getShapeByPointer();
	        if(shape == null){
	        	return false;
	        }
	        // A start point beyond the end point means the shape is mirrored, so the stored extent
	        // is made negative and the origin moved to the far edge; endResize normalises it back.
	        if(shape.getStartX() - shape.getEndX() > 0.001){
	        	boundsX += width;
	        	width = -width;
	        }
	        if(shape.getStartY() - shape.getEndY() > 0.001){
	        	boundsY += height;
	        	height = -height;
	        }
	        // Type 20 keeps its bounds relative to the parent's center; during a resize they are
	        // shifted to absolute coordinates and endResize subtracts the same offset.
	        if(getObjectType() == 20){
	        	ISolidObject parent = (ISolidObject)getParentObject();
	        	if(parent != null){
	        		Point2D pt = parent.getFinalCenterPoint(1, 1, null);
	        		boundsX += pt.getX();
	        		boundsY += pt.getY();
	        		getShapeByPointer().moveByValue((float)pt.getX(), (float)pt.getY(), (float)pt.getX(), (float)pt.getY(), 0);
	        	}
	        }
	        if(getParentObject() == null || getObjectType() == 20){
	        	shape.setCacheCenter(true);
	        }
			begin = true;
        }
		return begin;
	}

	@Override
	public void endResize() {
		endResize(null);
	}

	@Override
	public void endResize(IShapeMediator mediator){
		if(resizing){
			// The flag can hold resizing true until after applyFlipAttributes runs, so flip
			// attributes are computed while getX2/getY2 still read the live shape end points.
			if(!AppContext2.deferResizeReset){
				resizing = false;
			}
			IBaseShape shape = getShapeByPointer();
			shape.setCacheCenter(false);
			boundsX = shape.getStartX();
			boundsY = shape.getStartY();
			float x2 = shape.getEndX();
			float y2 = shape.getEndY();
			width = x2 - this.boundsX;
			height = y2 - this.boundsY;
			applyFlipAttributes(width, height);
			// Second half of the deferred reset; the flag is cleared exactly once on either path.
			if(AppContext2.deferResizeReset){
				resizing = false;
			}
			// Width and height are normalised to non-negative here, undoing the negative extents
			// set in beginResize for a shape dragged past its start point.
			if(width < 0){
				boundsX += width;
				width = -width;
			}
			if(height < 0){
				boundsY += height;
				height = -height;
			}
			float con1 = anchorPoint == null ? 0 : (float)anchorPoint.getX();
			float con2 = anchorPoint == null ? 0 : (float)anchorPoint.getY();
			boundsX -= con1;
			boundsY -= con2;
			if(getObjectType() == 20){
				ISolidObject parent = (ISolidObject)getParentObject();
				if(parent != null){
					Point2D pt = parent.getFinalCenterPoint(1, 1, null);
					boundsX -= pt.getX();
					boundsY -= pt.getY();
					getShapeByPointer().moveByValue(-(float)pt.getX(), -(float)pt.getY(), -(float)pt.getX(), -(float)pt.getY(), 0);
				}
			}
			if(!CellAttributes3.isSelected(attrTable, getTextAttRow(), getTextAttLib())){
				setTextSize(null);
			}
            if((changeContent || isUndo()) && !dirtyFlag && !isFCReadFlag() && getNodeType() != 0
                    && getNodeType() != 0){
	            if(!isJalsaLio() && !ShapeUtil.skipResizeUndo(getShapeType())){

		            // offsetX and offsetY hold the width and height captured in beginResize, so an
		            // undo step is recorded only when the size really changed, converted from
		            // pixels to points.
		            if(offsetX != width || offsetY != height){
			            FrameRenderer.recordResize(this, (float) (offsetX / DlgUtility.POINT_TO_PIXEL), (float) (offsetY / DlgUtility.POINT_TO_PIXEL),
					            width / DlgUtility.POINT_TO_PIXEL, height / DlgUtility.POINT_TO_PIXEL);
		            }
	            }
            }
			if(!dirtyFlag){
				// With an active editor on the view, content sizing is deferred instead of done
				// now.
				if(attrCache != null &&  attrCache.getView() != null && ((DocumentModel)attrCache.getView()).getActiveEditor() != null){
					setWantResetContentSize();
				}else{
					float ow = width;
					float oh = height;
					resetContentSize(mediator);
					// resetContentSize can change the size again, so a second undo step records
					// that change against the size measured just before it.
					if((changeContent || isUndo()) && !dirtyFlag && !isFCReadFlag() && getNodeType() != 0
							&& !ShapeUtil.skipResizeUndo(getShapeType())){

						if(ow != width || oh != height){
							FrameRenderer.recordResize(this, ow / DlgUtility.POINT_TO_PIXEL, oh / DlgUtility.POINT_TO_PIXEL,
									width / DlgUtility.POINT_TO_PIXEL, height / DlgUtility.POINT_TO_PIXEL);
						}

					}
				}
			}

			if (editable && !isFCReadFlag()){
				ShapeUtils.updateBounds(this);
            }
	        locked = false;
        }
	}

	@Override
	public boolean isResize() {
		return resizing;
	}

	@Override
	public void endDnd() {
		dragging2 = false;
		if(isComposite()){
			ISolidObject[] objs = getDirectChild();
			if(objs != null){
				for(ISolidObject obj : objs){
					obj.endDnd();
				}
			}
		}
	}

	@Override
	public void startDnd() {
		dragging2 = true;
		if(isComposite()){
			ISolidObject[] objs = getDirectChild();
			if(objs != null){
				for(ISolidObject obj : objs){
					obj.startDnd();
				}
			}
		}
	}

	@Override
    public boolean isDnd() {
		return dragging2;
	}

	@Override
	public boolean isObjectResize() {
		return locked;
	}

	@Override
	public boolean isMouseResize() {
		return flipped;
	}

	@Override
	public void setMouseResize(final boolean mouseResize) {
		flipped = mouseResize;
	}

	@Override
	public void setSSRC(final boolean editable) {
		this.editable = editable;
	}

	@Override
    public void dragFinish(final ISolidObject other, final int moveType){
		dragFinish(other, moveType, true, false, false);
	}

	/**
	 * 平移完成之后，更新图形
	 *
	 * @param other
	 *            平移后的图形对象
	 * @param moveKind
	 *            平移的类型
	 */
    @Override
    public void dragFinish(final ISolidObject other, final int moveKind, final boolean updateParentPos, boolean skipParent, boolean isChangeAnchor) {
		endDnd();
		float owidth = Math.abs(width);
		float oheight = Math.abs(height);
		IBaseShape obj = getShapeByPointer();
		Point2D pt = obj.getCenterPoint();
		float cx = (float)pt.getX();
		float cy = (float)pt.getY();
		int shapeType = 0;
		// Kinds 0 and 1 are reported as resizes and any other kind as a move; only kinds 0 and 1
		// refresh the bounds at the end.
		if(moveKind == 0 || moveKind == 1){
			ControlFocusUtil.onResize(document.getData().getControl(), other.getX() - getX(), other.getY() - getY(), other.getX2() - getX2(), other.getY2() - getY2());
		}else {
			ControlFocusUtil.onMove(document.getData().getControl(), other.getX() - getX(), other.getY() - getY(), other.getX2() - getX2(), other.getY2() - getY2(), moveKind);
		}
		if(moveKind == 0 && boundsHelper != null){
			boundsHelper.setPivot(other.getX() - getX(), other.getY() - getY());
		}
		boolean ok = false;
		if(!updateParentPos){
			if(isChangeAnchor){
				float dx = other.getX() - getX(true);
				float dy = other.getY() - getY(true);
				ok = moveByValue(dx, dy, dx, dy, moveKind);
				setLocationPoint(null);
			}else{
				float dx = other.getX() - getX();
				float dy = other.getY() - getY();
				ok = moveByValue(dx, dy, dx, dy, moveKind);
			}
			if(!skipParent && (getObjectType() == 5 || getObjectType() == 6)){
				DrawObject dw = getParent();
				if(dw != null){
					((EditMediator)dw.getView().getMediator()).relayout();
				}
			}
		} else
			ok = moveByValue(other.getX() - getX(), other.getY() - getY(), other.getX2() - getX2(), other.getY2() - getY2(), moveKind);

		if (ok && resizing) {
			setDefaultSize(false);
		}

		if(ShapeUtil.hasAdjustPoints(getShapeType(), false, false)){
			obj.dragFinish(other.getShapeByPointer());
			if (boundsHelper != null) {
				boundsHelper.setChanged(true);
			}
			setShowBoundsChanged(true);
		}
		if(moveKind == 3){
			moved = true;
		}
		boolean horale = isHorizontalFlip();
		boolean vertical = isVerticalFlip();
		changeParentPos();
		// 翻转状态改变后修正旋转角度
		float angle = getRotateAngle();
		// Each flip that changed during the move mirrors the rotation, so 30 degrees becomes 330;
		// two changed flips give 30 again and nothing is set.
		if(getGroup() == null && angle != 0){
			float newengle = angle;
			if(horale != isHorizontalFlip()){
				newengle = 360 - newengle;
			}
			if(vertical != isVerticalFlip()){
				newengle = 360 - newengle;
			}
			if(newengle != angle){
				setRotateAngle(newengle);
			}
		}

		shapeKind = obj.getType();
		if(updateParentPos){
			// A change of more than 0.01 in width or height decides which text alignment setting
			// is adjusted.
			boolean named = Math.abs(owidth - Math.abs(other.getX2() - other.getX())) > 0.01;
			boolean namec = Math.abs(oheight - Math.abs(other.getY2() - other.getY())) > 0.01;
			if(!isComposite()){
				adjustTextAlignment(named, namec);
			}else if(objectType != 21 || !((GroupShape)this).isPendingResize()){
				ISolidObject[] cs = getObjects();
				if(cs != null){
					for(int i = cs.length -1; i >= 0; i--){
						((ShapeObject)cs[i]).adjustTextAlignment(named, namec);
					}
				}
			}
		}
		// For type 28 a height change takes precedence over a width change when choosing the
		// autofit type.
		if (getObjectType() == 28) {
			if(Math.abs(oheight - Math.abs(height)) > 0.01){
				setElrinorAutofitType((byte) 1);
			}else{
				if(Math.abs(owidth - Math.abs(width)) > 0.01){
					setElrinorAutofitType((byte) 2);
				}
			}
		}
	    if(moveKind == 0 || moveKind == 1) {
			ShapeUtils.updateBounds(this);
		}
		if(!skipParent) {
			changeAnimationPathPos(obj, cx, cy);
		}
		if(ShapeUtil.needsFlipSync(shapeKind, true)){
			setHorizontalFlip(obj.isHorizonFlip());
			setVerticalFlip(obj.isVerticalFlip());
		}
		AbsorbPointTool.setPointChanged(this, true);
	}


    public void adjustTextAlignment(boolean namew, boolean named){
		SolidContentInterface data = getDataByPointer();

		if(data != null && data.getContentType() == 7){
			int alignmode = CellAttributes3.getMode(getShareAttLib(), getTextAttRow(), getTextAttLib());
	        boolean ishor = alignmode == 0 ||
	         alignmode == 4;
	        boolean change = false;
	        boolean lastisShow = CellAttributes3.isSelected(attrTable, getTextAttRow(), getTextAttLib());
			if(!isPGFreeTable() && ((namew && ishor) || (named && !ishor)) && !CellAttributes3.isEnabled(attrTable, getTextAttRow(), getTextAttLib()) && 
					(lastisShow || this.getApplicationType() == 1 )){
				setTextAttLib(CellAttributes3.setEnabled(attrTable, getTextAttRow(), getTextAttLib(), true));
				change = true;
			}
			if(((named && ishor) || (namew && !ishor))
					 && CellAttributes3.isSelected(attrTable, getTextAttRow(), getTextAttLib())){
				setTextAttLib(CellAttributes3.setSelected(attrTable, getTextAttRow(), getTextAttLib(), false));
				change = true;
			}
			if(change){
				((SmartArtData)data).refresh();
			}

		}
	}

	/**
	 * 根据坐标点移动动画路径
	 *
	 * @param obj 当前移动的图形
	 * @param cx 图形中心x坐标
	 * @param cy 图形中心y坐标
	 */
	@Override
	public void changeAnimationPathPos(IBaseShape obj, float cx, float cy) {
		int[] paths = getAnimationPathByPointer();
		if(paths !=null){
			int len = paths.length;
	        float ncx = (obj.getStartX() + obj.getEndX()) / 2;//取移动之后图形中心坐标
	        float ncy = (obj.getStartY() + obj.getEndY()) / 2;
	        // The offset points from the new center back to the old one, and is applied only to
	        // locked paths; unlocked paths are just marked for a bounds refresh.
	        float offx = cx - ncx;//图形偏移
	        float offy = cy - ncy;
			for(int i = 0; i < len; i++){
				ISolidObject path = getAnimationPath(paths[i]);
				if(path != null){
					if(path.isPathLock()){
						path.moveByValue(offx, offy, offx, offy, 0);
					}else{
						path.setShowBoundsChanged(true);
					}
				}
			}
		}
	}

	@Override
	public float getX2(){
		// While resizing, the far edge is read from the live shape, because width and height may
		// be negative or not yet updated.
		if(!resizing){
			return getX() + width;
		}else{
			return getShapeByPointer().getEndX();
		}
	}

	@Override
	public float getY2(){
		if(!resizing){
			return getY() + height;
		}else{
			return getShapeByPointer().getEndY();
		}
	}

	@Override
	public ISolidObject[] getDirectChild(){
		return null;
	}

	@Override
	public ISolidObject[] getObjects(){
		return null;
	}

	@Override
	public void setRecalcBounds(boolean recalc) {
	}

	@Override
	public boolean isComposite() {
		return false;
	}

	@Override
	public void lockRatio() {
	}

	private void syncShapeBounds() {
		IBaseShape shape = getShapeByPointer();
		// No bounds sync happens before the first paint.
		if(isFirstPaint()){
			return;
		}
		if(shape != null){
			shape.getRectBounds();
			if(shape.isBoundsChange()){
				// The old center is taken before the bounds-change flag is cleared, so animation
				// paths move by the real offset.
				float x = boundsX + width/2;
				float y = boundsY + height/2;
				shape.setBoundsChange(false);
				changeParentPos();
				ShapeUtils.updateBounds(this);
				changeAnimationPathPos(shape, x, y);
			}
		}
	}

	@Override
	public void setLocationPoint(final Point2D pt) {
		if(getPositionLock() == 1 && !isFirstPaint()){
			return;
		}
		// Float.MAX_VALUE in either coordinate is treated as no position and the call is ignored.
		if (pt != null && (pt.getX() == Float.MAX_VALUE || pt.getY() == Float.MAX_VALUE)) {
			return;
		}
		if(hasPendingLayout()){
			return;
		}
		// The anchor, the stored coordinate array and the shape position are updated together
		// under this object's lock so they stay consistent.
		synchronized (this) {
			anchorPoint = pt;
			updateLocationArray(pt);
			applyLocation(true);
		}
	}

	private void updateLocationArray(final Point2D pt) {
		int objType = getObjectType();
		// Only type 21 persists its anchor, in points, in document table 46; an anchor of (0,0)
		// removes the entry and clears attribute 32695 to -1.
		if (objType == 21) {
			if(coordinates == null){
				coordinates = new double[2];
			}
			int index = DoorsUtil.getAttribute(attributes, 32695);
			if (pt != null) {
				coordinates[0] = pt.getX()/DlgUtility.POINT_TO_PIXEL;
				coordinates[1] = pt.getY()/DlgUtility.POINT_TO_PIXEL;
			} else {
				coordinates[0] = 0;
				coordinates[1] = 0;
			}
			if(coordinates[0] == 0 && coordinates[1] == 0){
				if(DoorsUtil.isValid(index) && index != -1){
					document.replaceItem(46, index, null);
				}
				attributes = DoorsUtil.setAttribute(attributes, 32695, -1, false);
			}else{
				if(DoorsUtil.isValid(index) && index != -1){
					document.replaceItem(46, index, coordinates);
				}else{
					// With no valid stored index, the coordinates are added to table 46 and the
					// returned index is kept in attribute 32695.
					int attIndex = document.indexOfValue(46, coordinates);
					attributes = DoorsUtil.setAttribute(attributes, 32695, attIndex, false);
				}
			}
		}
	}

	@Override
	public void setLocationPoint(final Point2D pt, final int alignment, boolean rect) {
		if(getPositionLock() == 1){
			return;
		}
		if(hasPendingLayout()){
			return;
		}
		if (!rect) {
			setLocationPoint(pt);
			return;
		}

        float angle = getViewRotateAngle();
        Rectangle realRect;
        if (rect && (angle != 0)) {
            realRect = getFinalShape(getRectBounds(false)).getBounds();
        } else {
            realRect = new Rectangle();
            realRect.setFrame(getX(), getY(), getWidth(), getHeight());
        }

		realRect.add(getShowBounds());

		float offsetHoriz;
		float offsetVerti;
		// 横向
		if((alignment & 1)!=0) {
			// Bit 1 of alignment aligns horizontally and bit 2 vertically; an unset axis gets an
			// offset of 0.
			offsetHoriz = (float)(pt.getX() + boundsX) - realRect.x;
		} else {
			offsetHoriz = 0;
		}
		// 纵向
		if((alignment & 2)!=0) {
			offsetVerti = (float)(pt.getY() + boundsY) - realRect.y;
		} else {
			offsetVerti = 0;
		}

		// Setting resizing during the move makes getX2/getY2 read the live shape end points.
		resizing = true;
		moveByValue(offsetHoriz, offsetVerti, offsetHoriz, offsetVerti, 0);
		resizing = false;

		// boundsX and boundsY are restored after recording the anchor, so only the anchor and the
		// shape move.
		float oldBoundsX = boundsX;
		float oldBoundsY = boundsY;

		Rectangle2D.Float rOld = getRectBounds();
        float rx;
        // A negative rectangle extent means the origin is on the far side, so the smaller edge is
        // taken as the left or top.
        if(rOld.width >= 0)
            rx = rOld.x;
        else
            rx = rOld.x+rOld.width;
        float ry;
        if(rOld.height >= 0)
            ry = rOld.y;
        else
            ry = rOld.y+rOld.height;

		getLocationPoint().setLocation(rx - oldBoundsX, ry - oldBoundsY);

		updateLocationArray(pt);
		boundsX = oldBoundsX;
		boundsY = oldBoundsY;

	}

	@Override
	public void clearLocationPoint() {
		// The anchor offset is folded into boundsX and boundsY so the absolute position is kept
		// when the anchor is dropped.
		if (anchorPoint != null) {
            boundsX += anchorPoint.getX();
            boundsY += anchorPoint.getY();
			anchorPoint = null;
			updateLocationArray(anchorPoint);
			setPageX(this.boundsX);
			setPageY(this.boundsY);
			setCoordinateState((byte)0);
		}
	}

	private synchronized void applyLocation(final boolean rect){
        if(isCanvasObject() && anchorPoint != null){
            ISolidObject[] objects =  getSelectedObjects();
            if(objects != null && objects.length == 1 && objects[0].getApplicationType() != 1 && objects[0].getDataByPointer() instanceof PictureObject){
                boundsX = 0;
                boundsY = 0;
                anchorPoint.setLocation(objects[0].getX(), objects[0].getY());
            }
        }
		// The target position is bounds plus anchor, and the shape is moved by its distance from
		// the shape's current top left corner.
		float locationX = (float)(boundsX + (anchorPoint==null ? 0 : anchorPoint.getX()));
		float locationY = (float)(boundsY + (anchorPoint==null ? 0 : anchorPoint.getY()));

		IBaseShape shape = getShapeByPointer();

		float x = shape.getStartX();
		float x2 = shape.getEndX();
		float y = shape.getStartY();
		float y2 = shape.getEndY();

		float dx = (x < x2) ? x : x2;
		float dy = (y < y2) ? y : y2;
		// resizing is forced true for the move and restored afterwards, so the caller's resize
		// state is kept.
		boolean oresizing = resizing;
		resizing = true;

		if (visibleFlag && rect) {
			int enable = 0;
			if(document != null && document.getData() != null && document.getData().getDocumentInfo() != null){
				String way = document.getData().getDocumentInfo().getVersion();
				if(way != null && way.startsWith("4.1.18")){
					enable = 1;
				}
			}
			int objtype = getObjectType();
			if(objtype == 21){
				// With an anchor at or near the origin, or the document version check setting
				// enable to 1, only the underlying shape is moved, unless contentChanged is set.
				enable = coordinates == null && anchorPoint != null && anchorPoint.getX() <= 0.001 && anchorPoint.getY() <= 0.001 || enable == 1 ? 1 : 0;
			}else{
				enable = !isGroup() && anchorPoint != null && anchorPoint.getX() <= 0.001 && anchorPoint.getY() <= 0.001 || enable == 1 ? 1 : 0;
			}
				if(!contentChanged && (enable == 1)){
					shape.moveByValue( locationX - dx, locationY - dy,
							locationX - dx,locationY - dy, 2);
				}else{
					moveByValue( locationX - dx, locationY - dy,
							locationX - dx,locationY - dy, 2);
				}
			if(isRecalcBounds()){
				setShapeChanged(0);
			}
			// visibleFlag is cleared on both paths, so the first call with rect true takes this
			// branch at most once.
			visibleFlag = false;
		} else {
			visibleFlag = false;

			moveByValue(locationX - dx, locationY - dy,
					locationX - dx,locationY - dy, 2);

			// 艺术字图形另行刷新
			if(getShapeByPointer() instanceof WordArtShape){
				((WordArtShape)getShapeByPointer()).getWordArtData().refresh(2);
			}

		}

		resizing = oresizing;
		AbsorbPointTool.setPointChanged(this, true);
	}

	@Override
	public Point2D getLocationPoint() {
		// Creates an anchor at (0,0) on first access, so the result is never null and later writes
		// change this object's anchor.
		if(anchorPoint == null){
			anchorPoint = new Point2D.Double();
		}
		return anchorPoint;
	}

	/**
	 * 获取锚点的副本
	 */
	@Override
	public Point2D getLocationPointForUndo() {
		// A clone is returned, so undo data does not change when the live anchor moves.
		return anchorPoint != null ? (Point2D)anchorPoint.clone() : null;
	}

}
