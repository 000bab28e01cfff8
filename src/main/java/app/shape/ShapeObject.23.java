package app.shape;

import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.ImageUtils;
import emo.doors.Anchored;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import app.shape.edit.ShapeUtils;
import app.shape.line.CurveLine;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

public class ShapeObject extends DoorsObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable {

	private transient boolean isLocked;
	protected transient  DoorData doorData;
	transient double scale = 1.0;
	private transient boolean fixBoolean;
    private transient int[] prevVal;
	private transient boolean deleteBoolean;
	private	transient boolean needRefresh=false;
	private transient Point2D.Float[] controlPoints;
	transient boolean blnCreate = true;
	private transient boolean twoSideAtt = false;
	transient BufferedImage[] decorImgArr;
	transient boolean shadowChanged;
	transient int flagChanged;
	transient boolean adjusting;
	transient boolean layoutChanged;
	// assistant objects -- employee objects

	protected transient  ISolidObject[] childObjects;
	protected transient  ISolidObject[] employeeObjects;
	protected transient boolean assistChanged=true;
	protected transient boolean employeeChanged=true;
	protected transient  int depth;
    private transient boolean blnPaintBounds = true;
    transient boolean undo;
    protected transient  ArrayList absorbPoints;
	protected transient  int[] absorbPointsXY;
	protected transient  boolean absorbPointChanged;

	// converts the outline points (skipping the first two) into surround values relative to the shape bounds
	private void applySurroundPoints(final Point2D.Float[] points){
		if(points==null) return;
		this.controlPoints=points;
		final int len=points.length;
		// Each point is turned back by the total angle around the final center and unflipped, so
		// the stored values describe the unrotated shape.
		final double angle=this.getTotalAngle()*Math.PI/180.0;
		final float[] values=new float[len*2-4];
		final Point2D center=this.getFinalCenterPoint(1.0, 1.0, null);
		final boolean hFlip=this.isHorizontalFlip();
		final boolean vFlip=this.isVerticalFlip();
		final float unitX=(this.getX2()-this.getX())/100f;
		final float unitY=(this.getY2()-this.getY())/100f;
		final float x=this.getX();
		final float y=this.getY();
		int index=2;
		for(int i=0;i<len*2-4;i+=2){
			final double dx=points[index].x-center.getX();
			final double dy=points[index].y-center.getY();
			index++;
			values[i]=(float)(Math.cos(angle)*dx+Math.sin(angle)*dy);
			values[i+1]=(float)(Math.cos(angle)*dy-Math.sin(angle)*dx);
			if(hFlip) values[i]=-values[i];
			if(vFlip) values[i+1]=-values[i+1];
			// Values become percent of width and height, e.g. width 200 gives unitX 2, so an
			// offset of 50 is stored as 25. A zero width or height gives infinite or NaN values.
			values[i]=(float)(values[i]+center.getX()-x)/unitX;
			values[i+1]=(float)(values[i+1]+center.getY()-y)/unitY;
		}
		this.setSurroundPointsXByPointer(values);
		this.setRecalPath(false);
		this.needRefresh=false;
	}

	@Override
	public final boolean isHasLayout(){
		return this.layoutChanged;
	}

	@Override
	public final void setHasLayout(final boolean b){
		this.layoutChanged=b;
	}

	@Override
	public final boolean isPosError(){
		return ! this.blnCreate;
	}

	@Override
	public void setLinkBox(final boolean b){
		this.fixBoolean=b;
	}

    @Override
	public void setShadowImageFlag(final boolean b){
		this.shadowChanged=b;
	}

    @Override
	public void clearShadowImage(){
		if(this.decorImgArr==null) return;
		for(int i=this.decorImgArr.length-1;i>=0;i--){
			if(this.decorImgArr[i]!=null){
				this.decorImgArr[i].flush();
				this.decorImgArr[i]=null;
			}
		}
		this.decorImgArr=null;
	}

    @Override
	public BufferedImage[] getShadowImage(final BufferedImage image,final Color shadowColor,final Color glowColor){
		// The colored pair is rebuilt when there is none yet or the source image size changed;
		// otherwise the cached pair is reused until the flag is set from outside.
		if(this.decorImgArr==null) shadowChanged=true;
		else if(this.decorImgArr[0]!=null) if((this.decorImgArr[0].getWidth()!=image.getWidth())||(this.decorImgArr[0].getHeight()!=image.getHeight())) shadowChanged=true;
		if(this.shadowChanged) {
			shadowChanged=false;
			// The old images are handed in so the helper can reuse them where it is able.
			if(this.decorImgArr!=null) this.decorImgArr=ImageUtils.colorizeImagePair(image,this.decorImgArr[0],shadowColor,this.decorImgArr[1],glowColor);
			else this.decorImgArr=ImageUtils.colorizeImagePair(image,null,shadowColor,null,glowColor);
			// Bit 0x0001 of flagChanged records that the shadow images were regenerated.
			this.flagChanged|=0x0001;
		}
		return this.decorImgArr;
	}

	/**
	 * Returns true if this shape or any descendant is still adjusting; every direct child must be
	 * a ShapeObject or the cast fails.
	 */
	boolean hasPendingLayout(){
		if(this.adjusting) return true;
		final ISolidObject[] objs=this.getDirectChild();
		if(objs!=null)for(int i=objs.length-1;i>=0;i--){
			final ShapeObject shape=(ShapeObject)objs[i];
			if(shape!=null){
				if(shape.hasPendingLayout()) return true;
			}
		}
		return this.adjusting;
	}

	@Override
	public void setLayoutFlagForLink(final boolean b){
		this.twoSideAtt=b;
	}

	@Override
	public boolean getLayoutFlagForLink(){
		return this.twoSideAtt;
	}

	@Override
	public String getShowText(){
		return this.getDisplayName(true);
	}

	@Override
	public void setLeftOuterInset(final float f) {
		// Only a real change marks the shown bounds dirty; an unset attribute reads as 0, so
		// setting 0 on an unset inset does nothing.
		if(this.getLeftOuterInset()!=f){
			this.setShowBoundsChanged(true);
			this.attributes=DoorsUtil.setFloatAttribute(this.attributes, 16413, f, false);
		}
	}

	@Override
	public float getLeftOuterInset() {
		final float f=DoorsUtil.getFloatAttribute(this.attributes, 16413);
		if(DoorsUtil.isFloatSet(f))return f;
		return 0;
	}

	@Override
	public void setRightOuterInset(final float f) {
		if(this.getRightOuterInset()!=f){
			this.setShowBoundsChanged(true);
			this.attributes=DoorsUtil.setFloatAttribute(this.attributes, 16414, f, false);
		}
	}

	@Override
	public float getRightOuterInset() {
		final float f=DoorsUtil.getFloatAttribute(this.attributes, 16414);
		if(DoorsUtil.isFloatSet(f))return f;
		return 0;
	}

	@Override
	public void setTopOuterInset(final float f) {
		if(this.getTopOuterInset()!=f){
			this.setShowBoundsChanged(true);
			this.attributes=DoorsUtil.setFloatAttribute(this.attributes, 16415, f, false);
		}
	}

	@Override
	public float getTopOuterInset() {
		final float f=DoorsUtil.getFloatAttribute(this.attributes, 16415);
		if(DoorsUtil.isFloatSet(f))return f;
		return 0;
	}

	@Override
	public void setBottomOuterInset(final float f) {
		if(this.getBottomOuterInset()!=f){
			this.setShowBoundsChanged(true);
			this.attributes=DoorsUtil.setFloatAttribute(this.attributes, 16416, f, false);
		}
	}

	@Override
	public float getBottomOuterInset() {
		final float f=DoorsUtil.getFloatAttribute(this.attributes, 16416);
		if(DoorsUtil.isFloatSet(f))return f;
		return 0;
	}

	//for JalsaLio organization chart
	@Override
	public void setNodeType(final int i){
		// Node types outside 1 to 4 are stored as 0, which clearOrganizeInfo treats as not part of
		// an organization chart.
		final int value=(i<1)||(i>4)?0:i;
		this.attributes=DoorsUtil.setIntAttribute(this.attributes, 16434, value, false);
	}

	@Override
	public int getNodeType(){
		int nodeType=DoorsUtil.getIntAttribute(this.attributes, 16434);
		if((nodeType<1)||(nodeType>4)) nodeType=0;
		return nodeType;
	}

	@Override
	public void setLeader(final int i){
		this.attributes=DoorsUtil.setIntAttribute(this.attributes, 16435, i, false);
	}

	@Override
	public int getLeader(){
		int leader=DoorsUtil.getIntAttribute(this.attributes, 16435);
		if(!DoorsUtil.isIntSet(leader)) leader=-1;
		return leader;
	}

	@Override
	public ISolidObject getLeaderObject(){
		final int index=DoorsUtil.getIntAttribute(this.attributes, 16435);
		if(DoorsUtil.isIntSet(index)) return (ISolidObject)this.doorData.getEntry(49, index);
		return null;
	}

	/**
	 * The attribute holds an index into table 77. If none exists yet, a new array is placed there;
	 * otherwise the entry is replaced in place, and a null array also resets the index to -1.
	 */
	@Override
	public void setAssist(final int[] objIndexs){
		int oldIndex=DoorsUtil.getIntAttribute(this.attributes, 32680);
		if((!DoorsUtil.isIntSet(oldIndex))||(oldIndex==-1)){
			if(objIndexs!=null){
				oldIndex=this.doorData.indexOfValue(77, objIndexs);
				this.attributes=DoorsUtil.setIntAttribute(this.attributes, 32680, oldIndex, false);
			}
		}else{
			this.doorData.replaceItem(77, oldIndex, objIndexs);
			if(objIndexs==null) this.attributes=DoorsUtil.setIntAttribute(this.attributes, 32680, -1, false);
		}
		// Marking the cache changed drops childObjects so the next read resolves the new indexes.
		this.setAssistChanged(true);
	}

	@Override
	public int[] getAssist(){
		final int index=DoorsUtil.getIntAttribute(this.attributes, 32680);
		if(DoorsUtil.isIntSet(index)) return (int[])this.doorData.getEntry(77, index);
		return null;
	}

	@Override
	public ISolidObject[] getAssistObjects(){
		// The resolved objects are cached until the assist list changes. When the index list is
		// null the old array is not replaced, but setAssistChanged has already set it to null.
		if(this.assistChanged){
			final int[] indexs=this.getAssist();
			if(indexs!=null){
				final int size=indexs.length;
				this.childObjects=new ISolidObject[size];
				for(int i=0;i<size;i++)	this.childObjects[i]=(ISolidObject)this.doorData.getEntry(49, indexs[i]);
			}
			this.assistChanged=false;
		}
		return this.childObjects;
	}

	/**
	 * Same storage rules as setAssist, under attribute 32681.
	 */
	@Override
	public void setEmployee(final int[] employeesIndex){
		int oldIndex=DoorsUtil.getIntAttribute(this.attributes, 32681);
		if((!DoorsUtil.isIntSet(oldIndex))||(oldIndex==-1)){
			if(employeesIndex!=null){
				oldIndex=this.doorData.indexOfValue(77, employeesIndex);
				this.attributes=DoorsUtil.setIntAttribute(this.attributes, 32681, oldIndex, false);
			}
		} else{
			this.doorData.replaceItem(77, oldIndex, employeesIndex);
			if(employeesIndex==null) this.attributes=DoorsUtil.setIntAttribute(this.attributes, 32681, -1, false);
		}
		this.setEmployeeChangeed(true);
	}

	@Override
	public int[] getEmployee(){
		final int index=DoorsUtil.getIntAttribute(this.attributes, 32681);
		if(DoorsUtil.isIntSet(index)) return (int[])this.doorData.getEntry(77, index);
		return null;
	}

	@Override
	public ISolidObject[] getEmployeeObjects(){
		if(this.employeeChanged){
			final int[] indexs=this.getEmployee();
			if(indexs!=null){
				final int size=indexs.length;
				this.employeeObjects=new ISolidObject[size];
				for(int i=0;i<size;i++) this.employeeObjects[i]=(ISolidObject)this.doorData.getEntry(49, indexs[i]);
			}
			this.employeeChanged=false;
		}
		return this.employeeObjects;
	}

	@Override
	public void setFormatType(final int i){
		this.attributes=DoorsUtil.setIntAttribute(this.attributes, 16436, i, false);
	}

	@Override
	public int getFormatType(){
		int type=DoorsUtil.getIntAttribute(this.attributes, 16436);
		if(!DoorsUtil.isIntSet(type))type=0;
		return type;
	}

	@Override
	public void setOrganizationStyle(final int i){
		this.attributes=DoorsUtil.setIntAttribute(this.attributes, 16437, i, false);
	}

	@Override
	public int getOrganizationStyle(){
		int style=DoorsUtil.getIntAttribute(this.attributes, 16437);
		if(!DoorsUtil.isIntSet(style)) style=0;
		return style;
	}

	@Override
	public void setAutoLayout(final boolean b){
		this.attributes=DoorsUtil.setIntAttribute(this.attributes, 16438, b?1:0, false);
	}

	@Override
	public boolean isAutoLayout(){
		final int isAutoLayout=DoorsUtil.getIntAttribute(this.attributes, 16438);
		// An unset attribute counts as automatic layout; only a stored value of 1 also counts as
		// true.
		if(!DoorsUtil.isIntSet(isAutoLayout)) return true;
		if(isAutoLayout==1) return true;
		return false;
	}

	@Override
	public void setBoss(final int bossIndex){
		this.attributes=DoorsUtil.setIntAttribute(this.attributes, 16439, bossIndex, false);
	}

	@Override
	public ISolidObject getBossObject(){
		final int boss=DoorsUtil.getIntAttribute(this.attributes, 16439);
		if(DoorsUtil.isIntSet(boss)) return (ISolidObject)this.doorData.getEntry(49, boss);
		return null;
	}

	@Override
	public void setOrganization(final int i){
		this.attributes=DoorsUtil.setIntAttribute(this.attributes, 16440, i, false);
	}

	@Override
	public void setIsOrganization(final boolean b){
		this.setOrganization(b?1:0);
	}

	@Override
	public boolean isOrganization(){
		final int organization=DoorsUtil.getIntAttribute(this.attributes, 16440);
		if(!DoorsUtil.isIntSet(organization)) return false;
		if(organization==1) return true;
		return false;
	}

	/**
	 * The organization attribute is shared: 1 means an organization chart, 2 means this test
	 * passes.
	 */
	@Override
	public boolean isJalsaLioCan(){
		final int organization=DoorsUtil.getIntAttribute(this.attributes, 16440);
		if(!DoorsUtil.isIntSet(organization)) return false;
		if(organization==2) return true;
		return false;
	}

	@Override
	public final void setAssistChanged( final boolean assistChanged){
		this.assistChanged=assistChanged;
		if(this.assistChanged) this.childObjects=null;
	}

	@Override
	public final void setEmployeeChangeed( final boolean  employeeChanged){
		this.employeeChanged=employeeChanged;
		if(this.employeeChanged) this.employeeObjects=null;
	}

	@Override
	public void setDepth(final int depth) {
		 this.depth=depth;
	}

	@Override
	public int getDepth() {
		return  this.depth;
	}

	/**
	 * Bounds grow to include the subtrees of all assistants and employees except excluded nodes;
	 * the counts are read first so the cached arrays are filled.
	 */
	@Override
	public Rectangle2D.Float getTreeBounds(){
		final Rectangle2D.Float bounds=this.getRectBounds(false);
		final int assis=this.getAssistCount();
		for(int i=0;i<assis;i++) if(!isExcludedNode(this.childObjects[i])) bounds.add(this.childObjects[i].getTreeBounds());
		final int emps=this.getEmployeeCount();
		for(int i=0;i<emps;i++) if(!isExcludedNode(this.employeeObjects[i])) bounds.add(this.employeeObjects[i].getTreeBounds());
		return bounds;
	}

	@Override
	public int getEmployeeCount(){
		if(this.employeeChanged) this.getEmployeeObjects();
		return this.employeeObjects!=null?this.employeeObjects.length:0;
	}

	@Override
	public int getAssistCount(){
		if(this.assistChanged) this.getAssistObjects();
		return this.childObjects!=null?this.childObjects.length:0;
	}

	/**
	 * Moves this node and, recursively, every non-excluded assistant and employee by the same
	 * offset, and marks their absorb points for recompute.
	 */
	@Override
	public void moveNode(final float x,final float y){
		this.moveByValue(x, y, x, y, 0);
		this.absorbPointChanged=true;
		for(int i=0, len=this.getAssistCount();i<len;i++){
			if(!isExcludedNode(this.childObjects[i])){
				this.childObjects[i].moveNode(x, y);
				this.childObjects[i].setPointIsChanged(true);
			}
		}
		for(int i=0, len=this.getEmployeeCount();i<len;i++){
			if(!isExcludedNode(this.employeeObjects[i])){
				this.employeeObjects[i].moveNode(x, y);
				this.employeeObjects[i].setPointIsChanged(true);
			}
		}
	}

	/**
	 * A node is left out of tree moves and bounds when it has an organization node type and a
	 * JalsaLio node type of 8.
	 */
	private boolean isExcludedNode(final ISolidObject obj){
		return (obj.getNodeType()>0)&&(obj.getJalsaLio_NodeType()==8);
	}

	@Override
	public void setEmployeeTarget(final int i){
		this.attributes=DoorsUtil.setIntAttribute(this.attributes, 16445, i, false);
	}

	@Override
	public int getEmployeeTarget(){
		int target=DoorsUtil.getIntAttribute(this.attributes, 16445);
		if(!DoorsUtil.isIntSet(target)) target=-1;
		return target;
	}

	@Override
	public ISolidObject getTargetObject(){
		final int index=DoorsUtil.getIntAttribute(this.attributes, 16445);
		if(DoorsUtil.isIntSet(index)) return (ISolidObject)this.doorData.getEntry(49, index);
		return null;
	}

	@Override
	public void setDuty(final int i){
		this.attributes=DoorsUtil.setIntAttribute(this.attributes, 16637, i, false);
	}

	@Override
	public int getDuty(){
		int  duty=DoorsUtil.getIntAttribute(this.attributes, 16637);
		if(!DoorsUtil.isIntSet(duty)) duty=-1;
		return duty;
	}

	@Override
	public ISolidObject getDutyObject(){
		final int index=DoorsUtil.getIntAttribute(this.attributes, 16637);
		if(DoorsUtil.isIntSet(index)) return (ISolidObject)this.doorData.getEntry(49, index);
		return null;
	}

	/**
	 * Only acts on organization nodes; resetting the node type first means a second call does
	 * nothing.
	 */
	@Override
	public void clearOrganizeInfo(){
		if(getNodeType()!=0){
			setNodeType(0);
			setLeader(-1);
			setEmployeeTarget(-1);
			setAssist(null);
			setEmployee(null);
		}
	}

	@Override
	public final boolean isPaintBorder() {
		return this.blnPaintBounds;
	}

	@Override
	public final void setPaintBorder(final boolean paintBorder) {
		this.blnPaintBounds = paintBorder;
	}

	@Override
	public final boolean isUndo() {
		return this.undo;
	}

	@Override
	public void setUndo(final boolean undo) {
		this.undo = undo;
	}

	@Override
	public void setIsShowIcon(final int b){
		this.attributes=DoorsUtil.setIntAttribute(this.attributes, 16446, b, false);
	}

	@Override
	public int getIsShowIcon(){
		return DoorsUtil.getIntAttribute(this.attributes, 16446);
	}

	@Override
	public void adjustChartShape(final DoorData doorData){
		ShapeUtils.adjustShape(doorData, this);
	}

	@Override
	public boolean isCanvasObject(){
		if(this instanceof JalsaLioShape) return true;
		return false;
	}

	@Override
	public ISolidObject[] getCurrentObjects(){
		return null;
	}

	@Override
	public ISolidObject[] getSelectedObjects(){
		return null;
	}

	@Override
	public Point2D getOrigin(){
		return null;
	}

	@Override
	public void setIsInkMark(final boolean b){
		final IBaseShape graph=this.getShapeByPointer();
		if(graph instanceof CurveLine){
			final CurveLine curve=(CurveLine)graph;
			curve.setFreehand(b);
		}
	}

	@Override
	public void insertAbsorbPoint(final float fx,final float fy){
		if(this.absorbPoints==null) this.absorbPoints=new ArrayList();
		this.absorbPoints.add(new Float(fx));
		this.absorbPoints.add(new Float(fy));
		this.setPointIsChanged(true);
		this.flushScaleValues();
	}

	/**
	 * Compares against pixel positions. On a match the x and y entries sit at the same index, so
	 * removing index i twice deletes both.
	 */
	@Override
	public void deleteAbsorbPoint(final int x,final int y,final boolean deleteScale){
		this.absorbPointsXY=this.getAbsorbPointsXY();
		if(this.absorbPointsXY==null) return;
		final int len=this.absorbPointsXY.length;
		for(int i=0;i<len;i+=2){
			if(this.absorbPointsXY[i]==x&&this.absorbPointsXY[i+1]==y){
				this.absorbPoints.remove(i);
				this.absorbPoints.remove(i);
				this.setPointIsChanged(true);
				if(deleteScale) this.flushScaleValues();
				break;
			}
		}
	}

	/**
	 * A null or empty array clears the list entirely; values are stored flat as x, y pairs.
	 */
	@Override
	public void setAbsorbPoints(final float[] absorbPoints){
		final int len=absorbPoints==null?0:absorbPoints.length;
		if(len==0){
			this.absorbPoints=null;
			return;
		}
		if(this.absorbPoints==null) this.absorbPoints=new ArrayList();
		else this.absorbPoints.clear();
		for(int i=0;i<len;i++) this.absorbPoints.add(new Float(absorbPoints[i]));
		this.absorbPointChanged=true;
		this.flushScaleValues();
	}

	@Override
	public float[] getAbsorbPoints(){
		if(this.absorbPoints==null) return null;
		final int num=this.absorbPoints.size();
		if(num==0) return null;
		final float[] temp=new float[num];
		for(int i=0;i<num;i++) temp[i]=((Float)this.absorbPoints.get(i)).floatValue();
		return temp;
	}

	@Override
	public int[] getAbsorbPointsXY(){
		return getAbsorbPointsXY(false, 1.0, 1.0, null, false);
	}

	// absorb points are kept as fractions of the shape bounds and mapped to absolute coordinates here
	@Override
	public int[] getAbsorbPointsXY(boolean flush, final double scaleX,
								   final double scaleY, final Point2D origin, final boolean shearOnly) {
		// On first use, loads the stored scale values as percentages (e.g. 50 becomes 0.5) into
		// the absorb point list, then forces a recompute; this runs once per object because the
		// prepared flag is never cleared here.
		if(!this.absorbPointsPrepared){
			final int[] temp=this.getScaleValueArray();
			if(temp!=null){
				final int len=temp.length;
				if(len>0){
					if(this.absorbPoints==null) this.absorbPoints=new ArrayList();
					for(int i=0;i<len;i++) this.absorbPoints.add(new Float(temp[i]/100f));
				}
			}
			flush=true;
			this.absorbPointsPrepared=true;
		}
		final int aps=this.absorbPoints!=null?this.absorbPoints.size():0;
		Rectangle2D bounds;
		// No absorb points means no pixel array; the cache is cleared so callers see null rather
		// than a stale array.
		if(aps==0) return this.absorbPointsXY=null;
		// Recomputes only when there is no cache, a point changed, or the caller forces it;
		// otherwise the previous array is returned even if scale or origin differ.
		if(this.absorbPointsXY==null||this.absorbPointChanged||flush){
			this.absorbPointsXY=new int[aps];
			final float angleTemp=(float)(this.getTotalAngle()*Math.PI/180);
			// Unrotated case: each fraction maps straight onto the bounds, e.g. bounds x=100,
			// width=200 and fraction 0.25 give x=150.
			if(angleTemp==0){
				if(shearOnly) bounds=ObjectRenderUtil.transformShape(this.getFinalShape(this.getRectBounds(false)),scaleX,scaleY,origin).getBounds2D();
				else bounds=this.getRectBounds(false);
				final IBaseShape sp=this.getShapeByPointer();
				// A horizontal flip moves the origin to the right edge and makes the width
				// negative, so fraction 0 lands on the right side and 1 on the left.
				if(sp.isHorizonFlip()) bounds.setRect(bounds.getMaxX(),bounds.getMinY(),-bounds.getWidth(),bounds.getHeight());
				if(sp.isVerticalFlip()) bounds.setRect(bounds.getMinX(),bounds.getMaxY(),bounds.getWidth(),-bounds.getHeight());
				for(int i=0;i<aps;i+=2){
					// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative
					// coordinates.
					this.absorbPointsXY[i]=(int)(bounds.getX()+bounds.getWidth()*((Float)this.absorbPoints.get(i)).floatValue()+0.5);
					this.absorbPointsXY[i+1]=(int)(bounds.getY()+bounds.getHeight()*((Float)this.absorbPoints.get(i+1)).floatValue()+0.5);
				}
			}else{
				Shape shape=null;
				if(shearOnly){
					shape=this.getFinalShirrShape();
					shape=ObjectRenderUtil.transformShape(shape,scaleX,scaleY,origin);
				}else shape=this.getFinalShape(this.getRectBounds(false));
				bounds=shape.getBounds2D();
				final IBaseShape sp=this.getShapeByPointer();
				// With shearOnly the center of the transformed bounds is used, since the shape's
				// own center point is in untransformed coordinates.
				final Point2D centroid=shearOnly?new Point2D.Double(bounds.getCenterX(),bounds.getCenterY()):sp.getCenterPoint();
				// The shape is turned back by the total angle so the fractions apply to the
				// unrotated bounds; the points are then rotated forward about the same centroid.
				shape=ShapeObjectUtils.rotateShape(centroid.getX(),centroid.getY(),-angleTemp,shape);
				bounds=shape.getBounds2D();
				if(sp.isHorizonFlip()) bounds.setRect(bounds.getMaxX(),bounds.getMinY(),-bounds.getWidth(),bounds.getHeight());
				if(sp.isVerticalFlip()) bounds.setRect(bounds.getMinX(),bounds.getMaxY(),bounds.getWidth(),-bounds.getHeight());
				final Point2D pt=ShapeUtils.createPoint();
				// The transform is shared, so it is reset by setToRotation here and must not be
				// kept across calls.
				final AffineTransform at=ShapeObjectUtils.getSharedTransform();
				at.setToRotation(angleTemp,centroid.getX(),centroid.getY());
				for(int i=0;i<aps;i+=2){
					pt.setLocation(bounds.getX()+bounds.getWidth()*((Float)this.absorbPoints.get(i)).floatValue(),
							bounds.getY()+bounds.getHeight()*((Float)this.absorbPoints.get(i+1)).floatValue());
					at.transform(pt,pt);
					this.absorbPointsXY[i]=(int)(pt.getX()+0.5);
					this.absorbPointsXY[i+1]=(int)(pt.getY()+0.5);
				}
			}
		}
		// Clearing the changed flag after every call, including cached returns, marks the array as
		// current.
		this.absorbPointChanged=false;
		return this.absorbPointsXY;
	}

	@Override
	public void setPointIsChanged(final boolean b){
		this.absorbPointChanged=b;
	}

    private transient boolean absorbPointsPrepared;
}
