package app.shape;

import ext.awt.adapter.print.PrintSurface;
import game.commonkit.CellAttributes2;
import emo.commonkit.font.FontConfig;
import emo.dialog.texture.PatternFactory;
import emo.doors.Anchored;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;
import emo.doors.AttrTable;
import emo.doors.Disposable;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import app.chart.style.ChartElement;
import app.shape.draw.ShapeUtil;
import app.shape.edit.AttLibUtil;
import app.shape.edit.PathStyler;
import app.view.layout.DrawObject;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable {
   protected int shapeKind = -1;
   public transient int fillAttIndex;
   public transient int lineAttLib;
   public transient int threeDAttIndex;
   public transient int shadowAttIndex;
   public transient int lineOtherIndex;
   public transient int textAttIndex;
   protected transient DoorData document;
   protected transient AttrTable attrTable;
   protected transient boolean visible = true;
   transient DrawObject attrCache;
   transient Object userData;
   private transient GeneralPath cachedPath;
   protected static transient boolean debugMode;
   private transient int cachedIndex;
   protected transient float[] dashPattern;
   private transient Vector children;
   private transient boolean clipEnabled = true;
   private transient boolean moved = false;
   transient int effectFlags;
   private transient boolean lineWidthSet;
   private transient float cachedRotateAngle = Float.NaN;
   /**
    * Builds, caches and paints the stroke outline of a shape. The outline depends on the stroke,
    * the end codes, the offset, the adjust values and the anchor; the hash of these decides
    * whether the cached GeneralPath can be reused.
    */
   protected void drawShape( Graphics2D g2d, Shape gp, BasicStroke bs, int capEc, int dashEc,  IBaseShape base, double x, double y,  boolean cache, Point2D anchor,  boolean isDraw) {

    Object aObject = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING );
    boolean antiAliasOff = false;
    // Unrotated or quarter-turned shapes of kinds 1, 109 and 202 are the case where the prior
    // antialias hint is saved for restoring at the end.
    if ( (getViewRotateAngle()%90) == 0 && ((shapeKind == 1 || shapeKind == 109 || shapeKind == 202))) {
        antiAliasOff = true;
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
    }

    g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

    int sum = 0;
    int[] adj = base.getAdj();
    if (adj != null) {
        for (int i = 0; i < adj.length; i++) {
            sum += adj[i];
        }
    }

    int index = ShapeUtil.hashObjects(new Object[]{
            gp.getBounds2D(),
            bs.getLineWidth(),
            bs.getLineJoin(),
            bs.getEndCap(),
            capEc,
            dashEc,
            x,
            y,
            sum,
            anchor
            });

    // The hash covers the outline bounds, stroke width, join, cap, both end codes, the offset, the
    // sum of the adjust values and the anchor; any change to one of these sets the shared static
    // flag so the stroke path is rebuilt on this pass.
    if( index!=cachedIndex ) { //如果缓存这次必须重新计算！！！
        debugMode = true;
        cachedIndex = index;
    }

	boolean nocache = false;

	// 只有非绘制状态、有锚点，且锚点不在原点或没有布局缓存时才使用缓存路径
	if( isDraw || ShapeUtil.isSessionActive() || cache || anchor==null || (attrCache!=null&&anchor.getX()==0&&anchor.getY()==0) ){
		nocache = true;
	}
	// With nocache set, path starts as null, so a new GeneralPath is always built and the cached
	// one is neither reused nor overwritten.
	GeneralPath path = nocache?null:cachedPath;
	// The path is rebuilt when the hash changed since the last build or when no usable cached path
	// exists; otherwise the cached stroke outline is filled as it is.
	if ( debugMode || path==null) {
		if( path==null){
			path = new GeneralPath();
		}
		else{
			path.reset();
		}
        int j = bs.getLineJoin();
        int endcap = bs.getEndCap();

        // Shape types 728 and 106 never use join code 0; it is promoted to 2 before the stroke
        // path is built.
        if ((getShapeType()==728 || getShapeType()==106) && j == 0) {
            j = 2;
        }

        PathStyler pathStyler = new PathStyler();

		if( AttLibUtil.isStandardContent(this) ){
			float[] arrowSizes = null;

			if(arrowSizes == null || arrowSizes.length != 2){
				arrowSizes = new float[2];
			}

			float[] arrowHead = PathStyler.createArrowHead(0, bs.getLineWidth(), arrowSizes, AttLibUtil.isStandardContent(this),base);

			// 需要合并时，先求箭头路径与原形状的并集，再生成描边路径
			if (pathStyler.needsBooleanUnion(gp) && ((getShapeType() != 728)&&(getShapeType()!=106))) {
                // The styler is switched to open for the arrow pass and back to closed before the
                // final stroke, so later calls on the same styler see the closed setting.
                pathStyler.setClosed(false);
                GeneralPath tempPath = pathStyler.buildStrokePath(gp, base, arrowHead, 0, 0, 0, 0);
                pathStyler.setClosed(true);
                Area areaTemp = new Area(tempPath);
                areaTemp.add(new Area(gp));
                Shape tempShape = pathStyler.buildReversedOutline(areaTemp, base);
                path = pathStyler.buildStrokePath(tempShape, base, dashPattern, capEc, j, endcap, dashEc);
			} else {
                path = pathStyler.buildStrokePath(gp, base, dashPattern, capEc, j, endcap, dashEc);
            }
		}
		else {
            path = pathStyler.buildStrokePath(gp, base, dashPattern, capEc, j, endcap, dashEc);
        }


		// Only a path built under caching conditions is stored, so a path made for drawing or for
		// a session never replaces the cached outline.
		if (!nocache ) {
			this.cachedPath = path;
		}
		// Clearing the static flag after a rebuild means the next object with an unchanged hash
		// reuses its own cache; the flag is class-wide, so it is shared by every instance.
		debugMode = false;
	}

    // When not drawing, the prebuilt stroke outline is filled with the current paint; when
    // drawing, the fill goes through the clip-based helper below.
    if (!isDraw) {
            g2d.fill(path);
        } else{
            fillOrStrokeShape(g2d, bs, path, g2d.getPaint());
        }

	// The saved antialias hint is put back only when this method had switched it off at entry.
	if (antiAliasOff) {
		g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, aObject);
	}

}
/**
 * Paints inside the given outline by clipping to it. The previous clip is saved first and restored
 * at the end, so callers keep their clip region.
 */
private void fillOrStrokeShape(Graphics2D g2d, BasicStroke bs,Shape gp, Paint p) {
	if (bs != null) {
		g2d.setStroke(bs);
	}
	Shape ss = g2d.getClip();
	g2d.clip(gp);
	Rectangle rec = gp.getBounds();
	if( p instanceof Color){
		// On a print surface a solid color is painted as a pattern image stretched over the
		// outline bounds; elsewhere the outline is filled directly. Non-color paints go through
		// PrintPainter over the bounds.
		if (g2d instanceof FontConfig && ((FontConfig)g2d).getFontSource() instanceof PrintSurface) {
			Image img = PatternFactory.createPattern(null, (Color) p, rec);

			g2d.drawImage(img,rec.x,rec.y,rec.width,rec.height,null);
		} else {
            g2d.fill(gp);
        }

	}
	else {
        emo.file.print.PrintPainter.paintBounds(g2d, rec);
    }

	g2d.setClip(ss);
}

/**
 * Zero removes the hide attribute entirely instead of storing 0; getHide reports 0 for a missing
 * or invalid value either way.
 */
public void setHide(int isHide){
	if( isHide==0 ){
		this.attributes = DoorsUtil.clearAttr(attributes, 32602);
	}
	else{
		this.attributes = DoorsUtil.setAttr(attributes, 32602, isHide, false);
	}
}

public int getHide(){
	int iv = DoorsUtil.getAttr(attributes, 32602);
	return DoorsUtil.isValidAttr(iv) ? iv:0;
}
/**
 * Flipping is ignored when the shape cannot flip or its position is locked. A real change marks
 * the shape moved and visible; the stored flag is 1 or 0, and the cached rotation angle is reset
 * to NaN so it is recomputed.
 */
public void setHorizontalFlip(boolean b) {
	if (!isCanFlip() || isLockLocation()){
		return;
	}

	if (isHorizontalFlip() != b) {
		this.moved = true;
		this.visible = true;
	}

	// Writing the attribute yields a new shared attribute row id, which must be stored back
	// through setShareAttLib or the change is lost.
	int attsID = this.attrTable.setAttrInt(getSolidAttRow(), getLevel(), -415, (b ? 1 : 0));
	setShareAttLib(attsID);
	this.cachedRotateAngle = Float.NaN;
}

public boolean isHorizontalFlip() {
	if (this.attrTable.getAttrInt(getSolidAttRow(), getLevel(), -415) == 1)
		return true;
	else {
        return false;
    }
}
public void setVerticalFlip(boolean b) {
	if (!isCanFlip()|| isLockLocation())
		return;
	if (isVerticalFlip() != b) {
		this.moved = true;
		this.visible = true;
	}
	int attsID = this.attrTable.setAttrInt(getSolidAttRow(), getLevel(), -416, (b ? 1 : 0));
	setShareAttLib(attsID);
	this.cachedRotateAngle = Float.NaN;
}

public boolean isVerticalFlip() {
	if (this.attrTable.getAttrInt(getSolidAttRow(), getLevel(), -416) == 1)
		return true;
	else {
        return false;
    }
}

//设置旋转的角度
public void setRotateAngle(float release) {
	// A changed angle sets clipEnabled when the 3D attributes are enabled and sets moved
	// otherwise. The angle is stored even when unchanged, the cached angle is reset, and the shape
	// is flagged changed with code 2.
	if (isCanRotate() && !isLockLocation()) {
		if (release != getRotateAngle()) {
			if( CellAttributes2.isEnabledAt( getShareAttLib(), getThreeDAttRow(), getThreeDAttLib() )){
				clipEnabled=true;
			}
			else{
				moved=true;
			}
		}
		int t = this.attrTable.setAttrFloat(getSolidAttRow(), getLevel(), -457, release);
		setShareAttLib(t);
		this.cachedRotateAngle = Float.NaN;
		setShapeChanged(2);
		// JalsaLio 节点需要同步旋转
		if (!lineWidthSet&&getJalsaLio_NodeType()!= -1) {
			setJalsaLioChangeRotateAngle(true);
		}
	}
}
public float getRotateAngle() {
	float ang = this.attrTable.getAttrFloat(getSolidAttRow(), getLevel(), -457);
	// A missing or invalid stored angle reads as 0 degrees.
	return DoorsUtil.isValidFloat(ang)?ang:0.0F;
}

public void setLockRatio(int b) {
	setShareAttLib(this.attrTable.setAttrInt(getSolidAttRow(), getLevel(), -417,b ));

}

public int getLockRatio() {
	int v = this.attrTable.getAttrInt(getSolidAttRow(), getLevel(),-417);
	return DoorsUtil.isValidAttr(v)?v:0 ;
}

public void setHalfDrag(int b) {
	setShareAttLib(this.attrTable.setAttrInt(getSolidAttRow(), getLevel(), -418, b));
}

public int getHalfDrag() {
	int i = this.attrTable.getAttrInt(getSolidAttRow(), getLevel(), -418);
	// Half drag, print mode and delete mode default to 1 when unset, while the lock values default
	// to 0.
	return DoorsUtil.isValidAttr(i) ? i: 1;
}

public void setPrintMode(int b) {
	setShareAttLib(this.attrTable.setAttrInt(getSolidAttRow(), getLevel(), -419, b));
}

public int getPrintMode() {
	int i = this.attrTable.getAttrInt(getSolidAttRow(), getLevel(), -419);
	return DoorsUtil.isValidAttr(i)? i:1;
}

public void setDeleteMode(int b) {
	setShareAttLib(this.attrTable.setAttrInt(getSolidAttRow(), getLevel(), -420, b));
}

public int getDeleteMode() {
	int i = this.attrTable.getAttrInt(getSolidAttRow(), getLevel(), -420);
	return DoorsUtil.isValidAttr(i)?i:1;
}

/**
 * 设置位置是否锁定。
 */
public void setPositionLock(int b) {
	setShareAttLib(this.attrTable.setAttrInt(getSolidAttRow(), getLevel(), -421, b));
}

public int getPositionLock() {
	int i = this.attrTable.getAttrInt(getSolidAttRow(), getLevel(), -421);
	return DoorsUtil.isValidAttr(i) ? i : 0;
}

/**
 * 设置尺寸是否锁定。
 */
public void setSizeLock(int b) {
	setShareAttLib(this.attrTable.setAttrInt(getSolidAttRow(), getLevel(), -414, b));
}

public int getSizeLock() {
	int i = this.attrTable.getAttrInt(getSolidAttRow(), getLevel(), -414);
	return DoorsUtil.isValidAttr(i) ? i : 0;
}

/**
 * 设置内容是否锁定。
 */
public void setContentLock(int b) {
	setShareAttLib(this.attrTable.setAttrInt(getSolidAttRow(), getLevel(), -422, b));
}

public int getContentLock() {
	int i = this.attrTable.getAttrInt(getSolidAttRow(), getLevel(), -422);
	return DoorsUtil.isValidAttr(i) ? i : 0;
}

	public void setFillAttLib(int index)
	{
		setFillAttLib(index,false);
	}

	public void setFillAttLib(int index,boolean isnew){
		// Setting the same index again is a no-op unless isnew is set. With isnew the old
		// reference is not released (-1 triplet), so the new index is registered as a fresh
		// reference.
		if(!isnew && (this.fillAttIndex == index)){
			return;
		}
		if (isnew) {
			this.fillAttIndex = this.attrTable.setAttrIndex(-1,-1,-1, getFillAttRow(), index, this.document.size());
		} else
			this.fillAttIndex = this.attrTable.setAttrIndex(
				getFillAttRow(),
				this.fillAttIndex,
				this.document.size(),
				getFillAttRow(),
				index,
				this.document.size());
		// Any existing effect image is discarded because it was rendered with the previous fill.
		if (effectFlags != 0) {
			clearEffectImage();
		}
	}

	public int getFillAttLib(){
		return this.fillAttIndex;
	}

	public void setLineAttLib(int index){
		setLineAttLib(index, false);
	}

	public void setLineAttLib(int index,boolean isnew){
		if ((!isnew) && (this.lineAttLib == index)) {
			return;
		}
		if (isnew)
			this.lineAttLib = this.attrTable.setAttrIndex( -1,-1,-1, getLineAttRow(), index, this.document.size());
		else
			this.lineAttLib = this.attrTable.setAttrIndex(
				getLineAttRow(),
				this.lineAttLib,
				this.document.size(),
				getLineAttRow(),
				index,
				this.document.size());
		if (effectFlags != 0) {
			clearEffectImage();
		}
	}

	public int getLineAttLib(){
		return this.lineAttLib;
	}

	public void setLineOtherLib(int index)
	{
		setLineOtherLib(index,false);
	}

	public void setLineOtherLib(int index,boolean isnew){
		if((!isnew) && (this.lineOtherIndex == index)){
			return;
		}
		if(isnew){
			// The other-line index is registered under the fill attribute row, the same row as
			// setFillAttLib.
			this.lineOtherIndex =this.attrTable.setAttrIndex(-1,-1,-1, getFillAttRow(), index, this.document.size());
		} else{
			this.lineOtherIndex = this.attrTable.setAttrIndex(
				getFillAttRow(),
				this.lineOtherIndex,
				this.document.size(),
				getFillAttRow(),
				index,
				this.document.size());
		}
		if(effectFlags !=0 ){
			clearEffectImage();
		}
	}

	public int getLineOtherLib(){
		return this.lineOtherIndex;
	}

	public void setThreeDAttLib(int index)
	{
		setThreeDAttLib(index,false);
	}

	public void setThreeDAttLib(int index,boolean isnew){
		if ((!isnew) && (this.threeDAttIndex == index))
			return;
		if (isnew)
			this.threeDAttIndex = this.attrTable.setAttrIndex(-1,-1,-1, getThreeDAttRow(), index, this.document.size());
		else
			this.threeDAttIndex =this.attrTable.setAttrIndex(
			getThreeDAttRow(),
			this.threeDAttIndex,
			this.document.size(),
			getThreeDAttRow(),
			index,
			this.document.size());
	}

	public int getThreeDAttLib(){
		return this.threeDAttIndex;
	}

	public void setShadowAttLib(int index)
	{
		setShadowAttLib(index,false);
	}

	public void setShadowAttLib(int index,boolean isnew){
		// Objects of type 14 never take a shadow attribute; the call is ignored.
		if (getObjectType() == 14) {
			return;
		}
		if ((!isnew) && (this.shadowAttIndex == index))
			return;
		if (isnew)
			this.shadowAttIndex = this.attrTable.setAttrIndex(-1,-1,-1, getShadowAttRow(), index, this.document.size());
		else
			this.shadowAttIndex =
				this.attrTable.setAttrIndex(
					getShadowAttRow(),
					this.shadowAttIndex,
					this.document.size(),
					getShadowAttRow(),
					index,
					this.document.size());
	}

	public int getShadowAttLib(){
		return this.shadowAttIndex;
	}

	public void setTextAttLib(int index)
	{	setTextAttLib(index,false);
	}

	public void setTextAttLib(int index,boolean isnew){
		if ((!isnew) && (this.textAttIndex == index))
			return;
		// The two text values are read under the old index before it is replaced, so the JalsaLio
		// checks below can compare the old and new settings.
		int bf = this.attrTable.getAttrInt(getTextAttRow(),textAttIndex,-424);
		int bsf = this.attrTable.getAttrInt(getTextAttRow(),textAttIndex,-429);
		if (isnew)
			this.textAttIndex = this.attrTable.setAttrIndex(-1,-1,-1, getTextAttRow(), index, this.document.size());
		else

			this.textAttIndex = this.attrTable.setAttrIndex(
				getTextAttRow(),
				this.textAttIndex,
				this.document.size(),
				getTextAttRow(),
				index,
				this.document.size());
		// The content attached to this shape is notified with code 1 after the text attribute
		// changes.
		SolidContentInterface sci = getDataByPointer();
		if(sci!=null){
			sci.fireAttrChange(1);
		}

		if (!lineWidthSet&&getJalsaLio_NodeType()!= -1) { // jalsaLio
			// 设置文本后处理Smart属性。
			if(this.attrTable.getAttrInt(getTextAttRow(),index,-424)!=bf){
				setJalsaLioChange(true,6);
			}
			if(this.attrTable.getAttrInt(getTextAttRow(),index,-429)!=bsf){
				setJalsaLioChange(true,7);
			}
		}
	}

	public int getTextAttLib(){
		return this.textAttIndex;
	}

	public void setRegroupIDPointer(int index){
		this.attributes = DoorsUtil.setAttr(this.attributes, 32721, index,false);
	}

	public int getRegroupIDPointer(){
		return DoorsUtil.getAttr(this.attributes,32721);
	}

	public void setRegroupIDByPointer(int[] ids){
		int id = getRegroupIDPointer();
		// With no valid group pointer, a null list leaves nothing to store and returns; otherwise
		// the list is added to table 27 and its index stored. With a pointer, the entry is
		// replaced in place, and a null list also resets the pointer to -1.
		if (!DoorsUtil.isValidAttr(id)|| (id==-1)) {
			if (ids == null) {
                return;
            }
			int index = this.document.indexOfValue(27, ids);
			this.attributes = DoorsUtil.setAttr(this.attributes, 32721, index, false);
		} else {
			this.document.replaceItem(27, id, ids);
			if (ids == null)
				this.attributes = DoorsUtil.setAttr(this.attributes, 32721, -1, false);
		}
	}

	public int[] getRegroupIDByPointer(){
		int index = getRegroupIDPointer();
		return (int[])this.document.getEntry(27, index);
	}

	public void setParentObject(Object solidParent){
		userData = solidParent;
		if (solidParent instanceof ISolidObject && (getObjectType() == 20)) {
			setAnimationParentObjectColumn(((ISolidObject)solidParent).getColumnNumber());
		}
		// For node type 1 the parent records this shape's column as its boss; the parent must then
		// be an ISolidObject or the cast fails.
		if (userData != null && getNodeType() == 1) {
            ((ISolidObject)userData).setBoss(getColumnNumber());
        }
	}
	public Object getParentObject(){
		// For type 20 a missing parent is looked up lazily from table 49 by the stored animation
		// parent column.
		if (userData == null && getObjectType() == 20) {
			userData = (ISolidObject)this.document.getEntry(49,getAnimationParentObjectColumn());
		}

		// A shape never reports itself as its own parent.
		if(userData == this)
			return null;
		else
			return userData;
	}

	public void setSubPointer(int index){
		this.attributes = DoorsUtil.setAttr(this.attributes, 32722, index,false);
	}

	public int getSubPointer(){
		return DoorsUtil.getAttr(this.attributes,32722);
	}

	public void setSubByPointer(int[] ids){
		setSubByPointer(ids,true);
	}

	public void setSubByPointer(int[] ids, boolean deep){
		// Without deep, or when no sub list is stored yet, the list is added to table 38 and its
		// index stored, -1 for null. Otherwise the existing entry is replaced in place.
		if ((!deep)||(getSubByPointer() == null)) {
			int index = this.document.indexOfValue(38, ids);
			if (ids == null) {
                index = -1;
            }
			this.attributes = DoorsUtil.setAttr(this.attributes, 32722, index, false);
		} else {
			this.document.replaceItem(38, getSubPointer(), ids);
			if (ids == null)
				this.attributes = DoorsUtil.setAttr(this.attributes, 32722, -1, false);
		}
	}

	public int[] getSubByPointer(){
		int index = getSubPointer();
		return (int[])this.document.getEntry(38, index);
	}

	public void setSurroundPointsXPointer(int index){
		this.attributes = DoorsUtil.setAttr(this.attributes, 32723, index,false);
	}

	public int getSurroundPointsXPointer(){
		return DoorsUtil.getAttr(this.attributes,32723);
	}

	public void setSurroundPointsXByPointer(Object ias){
		int index = this.document.indexOfValue(34, ias);
		this.attributes = DoorsUtil.setAttr(this.attributes, 32723, index, false);
	}

	public Object getSurroundPointsXByPointer(){
		int index = getSurroundPointsXPointer();
		return this.document.getEntry(34, index);
	}

	public void setSurroundPointsYPointer(int index){
		this.attributes = DoorsUtil.setAttr(this.attributes, 32724, index,false);
	}

	public int getSurroundPointsYPointer(){
		return DoorsUtil.getAttr(this.attributes,32724);
	}

	public void setSurroundPointsYByPointer(Object ias){
		int index = this.document.indexOfValue(34, ias);
		this.attributes = DoorsUtil.setAttr(this.attributes, 32724, index, false);
	}

	public Object getSurroundPointsYByPointer(){
		int index = getSurroundPointsYPointer();
		return this.document.getEntry(34, index);
	}

	public void setConnectorsByPointer(Vector vc){
		this.children = vc;
	}

	public Vector getConnectorsByPointer(){
		return this.children;
	}

	public void setActionMovePointer(int index) {
		this.attributes = DoorsUtil.setAttr(this.attributes, 32726, index, false);
	}

	public int getActionMovePointer() {
		return DoorsUtil.getAttr(this.attributes, 32726);
	}

	public void setActionMoveByPointer(ChartElement move) {
		int index = this.document.indexOfValue(29, move);
		this.attributes = DoorsUtil.setAttr(this.attributes, 32726, index, false);
	}

	public ChartElement getActionMoveByPointer() {
		int index = getActionMovePointer();
		return (ChartElement)this.document.getEntry(29, index);
	}

	public void setActionClickPointer(int index) {
		this.attributes = DoorsUtil.setAttr(this.attributes, 32727, index, false);
	}

	public int getActionClickPointer() {
		return DoorsUtil.getAttr(this.attributes, 32727);
	}

	public void setActionClickByPointer(ChartElement click) {
		int index = this.document.indexOfValue(29, click);
		this.attributes = DoorsUtil.setAttr(this.attributes, 32727, index, false);
	}

	public ChartElement getActionClickByPointer() {
		int index = getActionClickPointer();
		return (ChartElement)this.document.getEntry(29, index);
	}

	public void setHyperLinkPointer(int index) {
		this.attributes = DoorsUtil.setAttr(this.attributes, 32728, index, false);
	}

	public int getHyperLinkPointer() {
		return DoorsUtil.getAttr(this.attributes, 32728);
	}

	public void setHyperLinkByPointer(Object link) {
		if(link != null){
			int index = this.document.indexOfValue(30, link);
			this.attributes = DoorsUtil.setAttr(this.attributes, 32728, index, false);
		}else{
			this.attributes = DoorsUtil.clearAttr(this.attributes, 32728);
		}
	}

	public Object getHyperLinkByPointer() {
		int index = getHyperLinkPointer();
		return this.document.getEntry(30, index);
	}

	public void setPositionModify(boolean bool) {
		// Attribute 16001 is a bit set: 1 for position, 2 for shape type, 4 for rotation. When
		// unset it is started from just the requested bit, e.g. setRotateModify(true) on an empty
		// value stores 4.
		int modify = DoorsUtil.getAttr(attributes, 16001);
		if (!DoorsUtil.isValidAttr(modify))
			modify = bool ? 1 : 0;
		else
			modify = bool ? (modify | 1) : (modify & 0xfffe);
		this.attributes = DoorsUtil.setAttr(this.attributes,16001,modify,false);
	}

	public boolean isPositionModify() {
		int modify = DoorsUtil.getAttr(attributes, 16001);
		if (!DoorsUtil.isValidAttr(modify))
			return false;
		return (modify & 1) != 0;
	}

	public void setShapeTypeModify(boolean bool){
		int modify = DoorsUtil.getAttr(attributes, 16001);
		if (!DoorsUtil.isValidAttr(modify))
			modify = bool ? 2 : 0;
		else
			modify = bool ? (modify | 2) : (modify & 0xffd);
		this.attributes = DoorsUtil.setAttr(attributes, 16001, modify,false);
	}

	public boolean isShapeTypeModify(){
		int modify = DoorsUtil.getAttr(attributes, 16001);
		if (!DoorsUtil.isValidAttr(modify))
			return false;
		return (modify & 2) != 0;
	}
	public void setRotateModify(boolean bool){
		int modify = DoorsUtil.getAttr(attributes, 16001);
		if (!DoorsUtil.isValidAttr(modify))
			modify = bool ? 4 : 0;
		else
			modify = bool ? (modify | 4) : (modify & 0xffb);
		this.attributes = DoorsUtil.setAttr(attributes, 16001, modify,false);
	}

	public boolean isRotateModify(){
		int modify = DoorsUtil.getAttr(attributes, 16001);
		if (!DoorsUtil.isValidAttr(modify))
			return false;
		return (modify & 4) != 0;
	}

	/**
	 * 设置自选图形的type为placeholder类型。
	 */
	public void setPlaceHolderType(int type){
		// -1 is stored as 0, and getPlaceHolderType reports 0 for any value of 104 or more.
		if (type == -1) {
            type = 0;
        }
		attributes=DoorsUtil.setAttr(attributes, 16002, type,false);
	}

	/**
	 * 获得自选图形的type为placeholder类型。
	 */
	public int getPlaceHolderType(){
		int type = DoorsUtil.getAttr(attributes, 16002);
		type = (DoorsUtil.isValidAttr(type) && (type < 104)) ? type : 0;
		return type;
	}


}
