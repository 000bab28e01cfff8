/*
 * Keeps a shape's text-rectangle formulas and its connection-site handles, both in shape
 * coordinate units. The setters parse formula strings into AdjustHandle corners and
 * IntFormulaShape handles, and setRect and setDirty flag a recomputation. computeBounds and
 * computeConnectorPoints first call updateHandles, which evaluates every formula once while dirty
 * is set, and then map the results onto the shape's position using its scale, or its flips when
 * hasSwitch is true. clone deep-copies the handles and corners and leaves the caches to be
 * rebuilt.
 */
package app.shape.connector;

import game.commonkit.ObjectRenderUtil;
import emo.interfaces.graphics.IBaseShape;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 文本框和连接点信息,这里的坐标系是Shape 的坐标系,即长度为coordWidth * coordHeight,
 * 通过 PresetShape 的 getXScale(),getYScale()的值换算成实际坐标
 */
public class TextBoxInfo implements Cloneable{
    /*package*/ String connectionSites;
    /**
     * Stays true unless setCustomAdjust receives something other than "custom" in any letter case.
     */
    boolean customAdjust = true;
    String rectFormula;
    AdjustHandle bottomRight;
    AdjustHandle topLeft;
    boolean fillable;
    int handleCount;
    boolean resetEnabled = true;
    boolean computeBoundsEnabled;
    /*package*/ Rectangle2D.Float bounds;

    /**
     * gdf表达式 ;间隔表示多个表达式值
     */
    /* package */ String adjustValues;

    /**
     * One entry per connection site: setAdjustValues fills the formulas and setConnectionSites the
     * site numbers, matched by index.
     */
    IntFormulaShape[] handles;

    // 存放经过调整变换的坐标,不要修改其值
    Point2D[] connectorPoints;

    // 是否需要重新计算连接点和文本框的坐标
    boolean dirty = true;

    /*
     *重置信息
     */
    public void reset() {
        // Clears the formulas and caches, but dirty and handleCount keep their values, so the
        // handles must be set again before another computation.
        rectFormula = null;
        topLeft = bottomRight = null;
        bounds = null;
        handles = null;
        connectorPoints = null;
    }

    /*package*/Rectangle2D.Float computeBounds(IBaseShape shape) {
        // 跟新内部信息
        updateHandles(shape);

        // With hasSwitch the scale is 1; when a customized rectangle exists, updateTextRect has
        // already multiplied it by extent / coordinate size.
        boolean negative = shape.hasSwitch();
        double xScale = negative ? 1 : ((PresetShape)shape).getXScale(), yScale = negative ? 1 : ((PresetShape)shape).getYScale();// 取得缩放因子
        double shapeX0 = shape.getStartX(), shapeY0 = shape.getStartY();
        double x1 = 0,y1 = 0,x2 = 0,y2 = 0;

        if (rectFormula != null) {//True, using the rectFormula and handles to computer the bounds
            // 求出文本框的坐标点
            x1 = shapeX0 + (topLeft.x - shape.getOriginX()) * xScale;
            y1 = shapeY0 + (topLeft.y - shape.getOriginY()) * yScale;
            x2 = shapeX0 + (bottomRight.x - shape.getOriginX()) * xScale;
            y2 = shapeY0 + (bottomRight.y - shape.getOriginY()) * yScale;

            // Type 62 ignores the formulas and insets each side by min(width, height) / 6 *
            // 0.29289; for 120 by 60 that is about 2.93.
            if (shape.getType() == 62) {		//以一个线宽的角度算出的偏移量
                double minus = Math.min(shape.getWidth(), shape.getHeight());
                x1 = shapeX0 + (minus/6)*0.29289;
                y1 = shapeY0 + (minus/6)*0.29289;
                x2 = shapeX0 + shape.getWidth()-(minus/6)*0.29289;
                y2 = shapeY0 + shape.getHeight()-(minus/6)*0.29289;
            }

            // 对于有反向的进行排序
            if (x1 > x2) {
                double tmp = x1;
                x1 = x2;
                x2 = tmp;
            }
            if (y1 > y2) {
                double tmp = y1;
                y1 = y2;
                y2 = tmp;
            }
            // Because the corners were ordered above, the frame has a non-negative width and
            // height even when the formulas place the right edge left of the left edge.
            bounds.setFrame(x1, y1, x2-x1, y2-y1);
        } else {//False, using the boundBox to computer bounds
        	// Without a rectangle formula the text box is the shape's own box, normalized with min
        	// and abs.
        	x1 = shapeX0;
            y1 = shapeY0;
            x2 = shape.getEndX();
            y2 = shape.getEndY();
            bounds.setFrame(Math.min(x1,x2), Math.min(y1,y2), Math.abs(x1-x2),  Math.abs(y1-y2));
        }
        return bounds;
    }

    /**
     * 设置是否需要重新计算坐标
     */
    /*package*/ void setDirty(boolean b) {
        dirty = b;
    }

    /**
     * 以't'开头的字符串表示true
     * @param value
     */
    /*package*/ void setResetEnabled(String value) {
        // Any value whose first letter is t or T counts as true; an empty string throws
        // StringIndexOutOfBoundsException.
        resetEnabled = Character.toLowerCase(value.charAt(0)) == 't';
    }
    /**
     * 以't'开头的字符串表示true
     * @param value
     */
    /*package*/ void setComputeBoundsEnabled(String value) {
        computeBoundsEnabled = Character.toLowerCase(value.charAt(0)) == 't';
    }
    /**
     * 设置文本框矩形表达式,格式为left,top,right,bottom,;之后的部分忽略
     * @param rectStr
     */
    /*package*/ void setRectFormula(String rectStr) {
        // Example: for "0,0,21600,21600;x" only the part before ';' is kept, and it needs at least
        // four comma segments for the two corners.
        this.rectFormula = rectStr;
        if (rectFormula != null) {
            int k = rectFormula.indexOf(";");
            String str = (k != -1) ? rectFormula.substring(0, k) : rectFormula;
            String[] segs = ObjectRenderUtil.splitString(str, ',');

            topLeft = new AdjustHandle();
            topLeft.xFormula = segs[0];
            topLeft.yFormula = segs[1];

            bottomRight = new AdjustHandle();
            bottomRight.xFormula = segs[2];
            bottomRight.yFormula = segs[3];
        }
    }

    /**
     * 设置默认的文本框矩形表达式0,0,21600,21600
     */
    /*package*/ void setDefaultRect() {
        rectFormula = "0,0,21600,21600";
        topLeft = new AdjustHandle();
        topLeft.xFormula = "0";
        topLeft.yFormula = "0";
        bottomRight = new AdjustHandle();
        bottomRight.xFormula = "21600";
        bottomRight.yFormula="21600";
    }

    /*package*/ void setRect(int left,int top,int right,int bottom){
    	// The corners get both their formula strings and their numeric x and y, so they hold
    	// values before any evaluation; setDirty(true) makes the next computation run
    	// updateHandles.
    	rectFormula = String.valueOf(left) + "," + String.valueOf(right) + "," + String.valueOf(top) + ","
        		+ String.valueOf(bottom);

        topLeft = new AdjustHandle();
        topLeft.xFormula = String.valueOf(left);
        topLeft.yFormula = String.valueOf(top);
        bottomRight = new AdjustHandle();
        bottomRight.xFormula = String.valueOf(right);
    	bottomRight.yFormula = String.valueOf(bottom);
    	topLeft.x = left;
    	topLeft.y = top;
    	bottomRight.x = right;
    	bottomRight.y = bottom;
    	setDirty(true);
    }

    /**
     * 以't'开头的字符串表示可填充
     * @param value
     */
    /*package*/ void setFillable(String value) {
        fillable = Character.toLowerCase(value.charAt(0)) ==  't';
    }
    /**
     * 设置是否可填充
     * @param b
     */
    /*package*/ void setFillable(boolean b) {
        fillable = b;
    }
    /**
     * 连接类型为custom时customAdjust为true
     * @param h
     */
    /*package*/ void setCustomAdjust(String h) {
        customAdjust = h.equalsIgnoreCase("custom");
    }

    /**
     * 设置连接点的坐标表达式,以;分隔多个点,每个点的x,y以,分隔
     * @param points
     */
    /*package*/ void setAdjustValues(String points) {
        adjustValues = points;
        if (adjustValues != null) {
                // Each ';' segment must be "x,y". The array is created only if it is absent, so an
                // existing one must already have at least handleCount entries.
                String[] segs = ObjectRenderUtil.splitString(points, ';');
                handleCount = segs.length;
                if(handles == null){
                	handles = new IntFormulaShape[handleCount];
                	for(int i = 0; i < handleCount; i++){
                		handles[i] = new IntFormulaShape();
                	}
                }
                String[] pt;
                for (int i = 0; i < handleCount; i++) {
                    pt = ObjectRenderUtil.splitString(segs[i], ',');
                    handles[i].xFormula = pt[0];
                    handles[i].yFormula = pt[1];
                }
        }
    }

    /**
     * 设置各连接点的编号,以,分隔
     * @param points
     */
    /*package*/ void setConnectionSites(String points) {
        connectionSites = points;
        if (points != null) {
                // Site numbers are matched to handles by index. When handles already exist, the
                // handleCount from setAdjustValues is kept, and segs must supply that many
                // numbers.
                String[] segs = ObjectRenderUtil.splitString(points, ',');
                if(handles == null){
                    handleCount = segs.length;
                	handles = new IntFormulaShape[handleCount];
                	for(int i = 0; i < handleCount; i++){
                		// 申请空间即可,剩下的一步能做
                		handles[i] = new IntFormulaShape();
                	}
                }
                for (int i = 0; i < handleCount; i++) {
                    handles[i].setNumber(segs[i]);
                }
        }
    }

    /*package*/ boolean isCustomAdjust(){
        return customAdjust;
    }

    /**
     * 计算连接点在shape中的实际位置
     * @param shape
     * @return
     */
    /*package*/ Point2D[] computeConnectorPoints(IBaseShape shape) {
        // 更新缓存
        updateHandles(shape);
        // A flipped axis starts from the end coordinate with a scale of -1: with horizonFlip, endX
        // 300 and a handle x of 40 at origin 0, the point's x is 260.
        boolean hasSwitch = shape.hasSwitch();
        double xScale = hasSwitch ? 1 : ((PresetShape)shape).getXScale(), yScale = hasSwitch ? 1 : ((PresetShape)shape).getYScale();// 取得缩放因子
        double startX0 = shape.getStartX(), startY0 = shape.getStartY();
        if(hasSwitch){
            if(((PresetShape)shape).horizonFlip){
                startX0 = shape.getEndX();
                xScale = -xScale;
            }
            if(((PresetShape)shape).verticalFlip){
                startY0 = shape.getEndY();
                yScale = -yScale;
            }
        }

        // updateHandles allocates connectorPoints only when handleCount is above 0; with no
        // handles the loop does nothing and returns whatever connectorPoints holds.
        for (int i = 0; i < handleCount; i++) {
            connectorPoints[i].setLocation(startX0 + (handles[i].x - shape.getOriginX()) * xScale, startY0 + (handles[i].y - shape.getOriginY()) * yScale);
        }
        return connectorPoints;
    }

    /**
     *
     * @param index
     * @return  给定一个索引返回该连接点的编号,没有连接点编号或索引无效时返回-1
     *
     */
    /*package*/ int getHandleIndex(int index) {
        if (connectionSites == null) return -1;

        return (index >= 0 && index < handleCount) ? handles[index].number : -1;
    }

    /**
     * Evaluate each handle formula and store the result into its x,y values
     * It's careful to need to centain the fixed order in the Formula,or may
     * cause a unpredicted compute error
     */
    private void updateHandles(IBaseShape shape){
        // All evaluation happens once per dirty period: the handles first, then the rectangle
        // corners, then any customized rectangle that overrides them; dirty is cleared only at the
        // end.
        if(dirty){
            for (int i = 0; i < handleCount; i++) {
                handles[i].updateCoords(shape);
            }
            // 申请连接点坐标的空间
            if(handleCount > 0 && connectorPoints == null){
                // Sized once from the current handleCount; a later increase in handleCount does
                // not enlarge it.
                connectorPoints = new Point2D.Double[handleCount];
                for(int i = 0; i < handleCount; i++){
                    connectorPoints[i] = new Point2D.Double();
                }
            }
           // 申请文本框矩形
            if(bounds == null){
            	bounds = new Rectangle2D.Float();
            }

            if(rectFormula != null){
                topLeft.updateCoords(shape);
                bottomRight.updateCoords(shape);
                updateTextRect(shape);
            }
            dirty = false;
        }
    }

    private void updateTextRect(IBaseShape shape){
        int[] coord = shape.getCustomizedTextRect();
        // A customized rectangle with at least four values replaces the evaluated corners. With
        // hasSwitch each value is scaled by extent / coordinate size and truncated: a left of 2160
        // with width 200 and coordWidth 21600 gives 20.
        if(coord != null && coord.length >= 4){
            int l = coord[0], t = coord[1], r = coord[2], b = coord[3];
            if(shape.hasSwitch()){
                double xRatio = (shape.getEndX() - shape.getStartX())/shape.getCoordWidth();
                double yRatio = (shape.getEndY() - shape.getStartY())/shape.getCoordHeight();
                l = (int)(l * xRatio);
                t = (int)(t * yRatio);
                r = (int)(r * xRatio);
                b = (int)(b * yRatio);
            }

            topLeft.x = l;
            topLeft.y = t;
            bottomRight.x = r;
            bottomRight.y = b;
        }
    }

    /**
     * 深拷贝连接点和文本框矩形
     */
    public Object clone(){
        TextBoxInfo n = null;
        try{
          n = (TextBoxInfo)super.clone();
          // 深拷贝连接点信息
          if(handles != null){
              handleCount = handles.length;
              IntFormulaShape[] m = new IntFormulaShape[handleCount] ;
              for(int i = 0; i < handleCount; i++){
                  m[i] = (IntFormulaShape)handles[i].clone();
              }
              n.handles = m;
          }
          // The caches are dropped and dirty is set, so the copy allocates its own points and
          // bounds and re-evaluates on first use instead of sharing this object's.
          n.connectorPoints = null;
          n.bounds = null;
          // 深拷贝矩形坐标
          if(topLeft != null){
              n.topLeft = (AdjustHandle)topLeft.clone();
          }
          if(bottomRight != null){
              n.bottomRight = (AdjustHandle)bottomRight.clone();
          }
          n.dirty = true;
        }
        catch(CloneNotSupportedException e){

        }
        return n;
    }

}
