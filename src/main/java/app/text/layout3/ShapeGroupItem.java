/*
 * Wraps a solid drawing object as a node in the text layout tree, so that the tree can position,
 * size, paint and relayout it like any other node. Most geometry and paint calls go through
 * getTargetObject, which uses the object's temporary copy while one exists, so a drag shows live
 * positions without moving the original. Bounds are cached in textBounds and rebuilt by getRect
 * whenever their width or height is zero; setVisibleFlag and createChild force that rebuild by
 * zeroing them. The parent node supplies the component and container, and the attached text
 * content supplies the frame returned as the first child. setData must be called before any
 * geometry or painting call, and clearChildren undoes it.
 */
package app.text.layout3;

import app.editor.layout.PrintLayoutView;
import app.geom.render.Container2;
import app.geom.render.ItemNode;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.geom.render.LevelMargins;
import app.doc.model.DocumentModel;
import app.attrs.CellHelper;
import app.text.run.EmptyShape;
import app.doc.util.TextEditor;
import app.shape.edit.ShapeUtils;
import app.shape.JalsaLioShape;
import app.editor.input.TextContent;
import app.barcode.OleObjectEditor;
import app.barcode.ShapeLayoutUtil;
import app.style2.CellLookup;
import g.x.b.OfdExporter;

import emo.ebeans.EMenuItem;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;

import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontConfig;

import java.awt.Color;
import java.awt.Component;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 图形对象项，封装对图形的访问操作。
 *
 */
public final class ShapeGroupItem extends EmptyShape implements ItemNode {
    /**
     * 图形所在的列。
     */
    private int columnIndex;
    /**
     * 图形所在的行。
     */
    private int rowIndex;
    /**
     * 关联的图形。
     */
    private ISolidObject solidObject;
    /**
     * 图形项的类型。
     */
    private byte kind;
    /**
     * 启用标识。
     */
    private boolean dirty;
    /**
     * 当前图形的边界。
     */
    private Rectangle2D.Float textBounds;
    /**
     * 父节点。
     */
    private LayoutNode parentNode;
    /**
     * 显示标识。
     */
    private boolean resizing;
    /**
     * 关联的文本内容。
     */
    private TextContent contentHolder;
    
    /**
     * 选中标识。
     */
    private boolean selected;

    /**
     * 图形在显示时的X偏移量。
     */
    private float offsetX;
    /**
     * 图形在显示时的Y偏移量。
     */
    private float offsetY;
    
    @Override
    public int getIndex() {
        // The fixed index 26 is the value that parent-chain walks, such as the one in applyFormat,
        // compare against to match node kinds.
        return 26;
    }

    @Override
    public Point2D getPoint() {
        // Reads from the target object, so during a drag this is the temporary copy's location,
        // not the original's.
        return getTargetObject().getLocationPoint();
    }

    @Override
    public void movePoint(Point2D location, int flag, boolean toShow) {
        // Only the display path forwards flag and toShow; the plain path ignores flag and uses the
        // one-argument setter.
        if(toShow){
            getTargetObject().setLocationPoint(location,flag,toShow);
        }else{
            getTargetObject().setLocationPoint(location);
        }
    }

    @Override
    public void setPoint(Point2D location) {
        getTargetObject().setLocationPoint(location);
    }

    /**
     * 返回图形的布局属性。
     */
    @Override
    public LevelMargins getMargins() {
        // getStartOffset and getEndOffset read the position ID from these margins, so both depend
        // on the target object being set.
        return getTargetObject().getLayoutByPointer();
    }
    
    /**
     * 获得当前图形的X坐标。
     * @param toShow
     * @return
     */
    @Override
    public float getOffsetX(boolean toShow){
        if(toShow){
            // The bordered bounds come from the original object, not the target, and the
            // difference between the bordered x and the raw x is how far the border reaches beyond
            // the shape. Unrotated example: raw x 100, bordered x 98 and displayed x 200 give 200
            // + 98 - 100 = 198.
            Rectangle2D.Float bounds = ShapeLayoutUtil.getBoundsWithBorder(solidObject,textBounds==null?new Rectangle2D.Float():textBounds);
            ISolidObject object = getTargetObject();
            Rectangle2D shape = object.getRectBounds(false);
            float objectAngle = object.getViewRotateAngle();
            // The view angle is in degrees and is converted to radians. Both the raw rectangle and
            // the displayed rectangle are rotated about their own centres, and the border offset
            // is measured from the rotated raw bounds' left edge.
            if(objectAngle!=0){
                Shape shape2 = ShapeObjectUtils.rotateShape(shape.getCenterX(), shape.getCenterY(),objectAngle*Math.PI/180, shape);
                shape = shape2.getBounds2D();
                float x2 = (float) shape.getX();
                // Reuses the rectangle for the displayed geometry. It has to carry the full x, y,
                // width and height, because the rotated bounding box depends on all four.
                shape.setRect(getTargetObject().getX(toShow),getTargetObject().getY(toShow),getTargetObject().getWidth(toShow),getTargetObject().getHeight(toShow));
                Shape shape3 = ShapeObjectUtils.rotateShape(shape.getCenterX(), shape.getCenterY(),objectAngle*Math.PI/180, shape);
                return (float)shape3.getBounds2D().getX()+ bounds.x -x2;
            }else{
                float x2 = (float) shape.getX();
                return getTargetObject().getX(toShow)+ bounds.x -x2;
            }
        }else{
            // Without display mode, no border or rotation adjustment is made; the left edge of the
            // show bounds is used as is.
            return (float)getTargetObject().getShowBounds().getX();
        }
    }


    /**
     * 获得Y坐标。
     * @param toShow
     * @return
     */
    @Override
    public float getOffsetY(boolean toShow){
        if(toShow){
            // Same calculation as getOffsetX, applied to Y.
            Rectangle2D.Float bounds = ShapeLayoutUtil.getBoundsWithBorder(solidObject,textBounds==null?new Rectangle2D.Float():textBounds);
            ISolidObject object = getTargetObject();
            Rectangle2D shape = object.getRectBounds(false);
            float objectAngle = object.getViewRotateAngle();
            if(objectAngle!=0){
                Shape shape2 = ShapeObjectUtils.rotateShape(shape.getCenterX(), shape.getCenterY(),objectAngle*Math.PI/180, shape);
                shape = shape2.getBounds2D();
                float y2 = (float) shape.getY();
                // As in the X case, the full displayed rectangle is rebuilt before rotating, since
                // a rotated box's top depends on its width as well as its height.
                shape.setRect(getTargetObject().getX(toShow),getTargetObject().getY(toShow),getTargetObject().getWidth(toShow),getTargetObject().getHeight(toShow));
                Shape shape3 = ShapeObjectUtils.rotateShape(shape.getCenterX(), shape.getCenterY(),objectAngle*Math.PI/180, shape);
                return (float)shape3.getBounds2D().getY()+ bounds.y -y2;
            }else{
                float y2 = (float) shape.getY();
                return getTargetObject().getY(toShow)+ bounds.y -y2;
            }
        }else{
            // Without display mode this is the top edge of the show bounds, with no border or
            // rotation adjustment.
            return (float)getTargetObject().getShowBounds().getY();
        }
    }


    /**
     * 设置图形的坐标。
     * @param x 要设置的X坐标值。
     * @param y 要设置的Y坐标值。
     * @param flag 为true时才设置。
     */
    @Override
    public void setOffset(float x, float y, boolean flag) {
        // A call with flag false does nothing at all.
        if (flag == true) {
            getTargetObject().setXY(x, y, flag);
        }
    }

    /**
     * 移动图形到指定位置和点。
     * @param location 要移动到的点的位置信息
     * @param x 要移动到的X坐标。
     * @param y 要移动到的Y坐标。
     */
    @Override
    public void translate(Point2D location, float x, float y) {
        // The object is moved to x and y first, and then its location point is set through the
        // plain path, because movePoint with toShow false ignores the flag value 0.
        setOffset(x,y,true);
        movePoint(location,0,false);
    }

    /**
     * 获得图形的宽度。
     * @return
     */
    @Override
    public float getWidth10() {
        // Taken from getRect, so the width is never zero: a zero value is recomputed and then
        // clamped to 1.
        Rectangle2D.Float bounds = getRect();
        return bounds.width;
    }

    /**
     * 获得偏移的X坐标。
     * @return
     */
    @Override
    public float getOffsetX() {
        // Returns the stored value from setLeft or setVisibleFlag, not the live value that
        // getOffsetX(boolean) computes from the object.
        return offsetX;
    }

    /**
     * 获得偏移的Y坐标。
     * @return
     */
    @Override
    public float getOffsetY() {
        return offsetY;
    }

    /**
     * 获得图形的高度。
     * @return
     */
    @Override
    public float getHeight7() {
        // Like getWidth10, the height is never zero, because getRect clamps it to 1.
        Rectangle2D.Float bounds = getRect();
        return bounds.height;
    }

    /**
     * 获得图形的边界矩形。
     * @return
     */
    @Override
    public Rectangle2D.Float getRect() {
        // The cache is created lazily, on first use or after clearChildren.
        if(textBounds==null){
            textBounds = new Rectangle2D.Float();
        }
        // A zero width or height marks the cache as stale, so it is refilled from the target
        // object's bordered bounds.
        if(textBounds.width==0 || textBounds.height ==0){
            textBounds = ShapeLayoutUtil.getBoundsWithBorder(getTargetObject(),textBounds);
            // Clamping to 1 keeps a flat shape from looking stale on every call. For example, a
            // horizontal line of height 0 is cached with height 1, so it is not recomputed each
            // time.
            textBounds.width = textBounds.width==0?1:textBounds.width;
            textBounds.height = textBounds.height==0?1:textBounds.height;
        }
        return textBounds;
    }

    /**
     * 获得当前指定方向的间距。
     * @param direction  位置方向。
     * @return
     */
    @Override
    public float getSize(byte direction) {
        // Returns zero for every direction value.
        return 0;
    }

    /**
     * 获得当前对象的行索引值。
     * @return
     */
    @Override
    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * 设置当前图形项的行索引值。
     * @param rowIndex
     */
    @Override
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * 获得当前对象的列索引值。
     * @return
     */
    @Override
    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * 设置当前图形项的列索引值。
     * @param columnIndex
     */
    @Override
    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /**
     * 获得关联的图形。
     * @return
     */
    @Override
    public Object getData() {
        // Returns the temporary copy while one exists. setData, by contrast, stores the original,
        // so the value read back can differ from the value written.
        return getTargetObject();
    }

    /**
     * 设置关联的图形。
     * @param value
     */
    @Override
    public void setData(Object value) {
        // The value must be an ISolidObject or null; any other type throws ClassCastException. The
        // cached bounds are kept and are not reset here.
        solidObject = (ISolidObject) value;
    }
    
    /**
     * While a temporary object exists, for example during a drag, location, bounds and rotation
     * come from it rather than the original. Returns null after clearChildren or before
     * setData.
     */
    public ISolidObject getTargetObject(){
        if(solidObject !=null && solidObject.getTempObject()!=null){
            return solidObject.getTempObject();
        }else{
            return solidObject;
        }
    }
    
    /**
     * 设置类型。
     * @param value
     */
    @Override
    public void setMark(byte value) {
        // The kind code is stored and returned as is, with no checking.
        kind = value;
    }

    /**
     * 获得类型。
     * @return
     */
    @Override
    public byte getMark() {
        return kind;
    }
    
    @Override
    public boolean isRotated() {
        // Any non-zero view angle, positive or negative, counts as rotated. Calling this with no
        // object set throws, because getTargetObject returns null.
        if(getTargetObject().getViewRotateAngle()!=0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 绘制图形。
     * @param editor 当前的文档视图组件
     * @param config 图形环境
     * @param info 父节点布局信息。
     * @param zoom 当前的显示比例。
     */
    @Override
    public void applyFormat(TextEditor editor, FontConfig config,LayoutParams info, float zoom) {
        OfdExporter.drawText(config, this);
        LayoutNode node = getFirst();
        // The content is read from the original object, not from the temporary copy.
        SolidContentInterface content = solidObject.getDataByPointer();
        int state = 0;
        // The paint state is taken from config only inside a PrintLayoutView container; otherwise it
        // stays 0.
        if (getContainer() instanceof PrintLayoutView) {
            state = config.getPaintState();
        }
        // 需要时把内容节点挂到本节点链上同类型的节点下
        if(content !=null && (node!=null && node.getParent()!=null) && content instanceof TextContent){
            // The frame is reattached only when it belongs to a component other than this editor.
            // It is then moved if its content is being edited, if it is an unlinked node of index
            // 18, or if its own component is in edit mode.
            Component component = node.getComponent();
        	boolean temp = editor != component;
            if (temp) {
                temp = content.isEditing();
                if (node.getIndex() == 18 && !((TextFrame) node).isLinked()) {
                    temp = true;
                }
                if (!temp&&component!=null) {
                    temp =((TextEditor) component).isEditMode();
                }
            }
            if (temp) {
                // Walks up from this item, itself included, to the first ancestor whose index
                // matches the frame's current parent. The frame is reparented there; if no
                // ancestor matches, the frame is left as it was.
                int type = node.getParent().getIndex();
                LayoutNode node2 = this;
                while ((node2 != null)) {
                    if (node2.getIndex() == type) {
                        node.setParent(node2);
                        break;
                    }
                    node2 = node2.getParent();
                }
            }
        }

        // For a composite object, every child text frame is reparented to the topmost node of this
        // item's parent chain.
        if (solidObject.isComposite()) {
            LayoutNode node2 = this;
            ISolidObject[] objects = solidObject.getObjects();
            if (objects != null) {
                while ((node2 != null) && (node2.getParent() != null)) {
                    node2 = node2.getParent();
                }
                if (node2 != null) {
                    int size = objects.length;
                    ShapeView shapeView = null;
                    boolean result = false;
                    if (editor != null) {
                        IShapeMediator mediator = editor.getShapeMediator();
                        shapeView = mediator != null ? mediator.getView() : null;
                    }
                    for (int i = 0; i < size; i++) {
                        SolidContentInterface content2 = objects[i].getDataByPointer();
                        if (content2 instanceof TextContent) {
                            TextFrame frame = ((TextContent)content2).getLayoutRef();
                            if (frame != null) {
                                frame.setParent(node2);
                            }
                        }
                        // The selection check stops testing once any child is found selected in
                        // the editor's shape view.
                        if (result == false && shapeView != null
                                && ShapeUtils.isSelectedInView(shapeView, objects[i]) == true) {
                            result = true;
                        }
                    }
                    // The repaint covers the whole object's rectangle. It can use editor without a
                    // null check, because result is true only when shapeView, and therefore
                    // editor, was non-null.
                    if (solidObject.getObjectType() == 21 && result == true
                            && (EMenuItem.menuFlag & 0x180) != 0) {
                        Rectangle2D.Float rect = solidObject.getRectBounds();
                        editor.repaint((int)rect.x,(int)rect.y,(int)rect.width,(int)rect.height);
                    }
                }
            }
        }
        
        // From here on, editor must be non-null, and its mediator's view must be an
        // OleObjectEditor, or the cast throws.
        ShapeView view = editor.getShapeMediator().getView();
        OleObjectEditor shapeEditor = (OleObjectEditor)view;
        // During a drag with a temporary copy, the original is painted in place only if the
        // controller asks for the source. A preview of the copy is then drawn over it.
        if((view.isDndDragging() == true || view.isDraging() == true)&&solidObject.getTempObject()!=null){
            if(shapeEditor.getController().isPaintSource()){
                ShapeLayoutUtil.paintObjectWithState(
                        view,config,solidObject, zoom,ShapeUtils.getRenderMode(config),state);
            }
            // Saves the graphics state before the antialiased preview and restores it afterwards,
            // so the hint and any paint, stroke or colour changes do not leak into later drawing.
            Paint paint = config.getPaint();
            Stroke stroke = config.getStroke();
            Color color = config.getColor();
            RenderingHints hints = config.getRenderingHints();
            config.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            
            // Both preview paths use the temporary copy's cache image key, even when the original
            // draws the preview.
            int id_pght = solidObject.getTempObject().getCacheImageKey();
            boolean paintJalsaLio = solidObject.isJalsaLio() ||
                    solidObject.isChartType() == true || solidObject.getObjectType() == 27;
            // For these kinds, a resizing original draws the preview itself; in every other case
            // the temporary copy draws it.
            if(paintJalsaLio){
                if(solidObject.isResize()){
                    solidObject.paintPreview(config, zoom, zoom,null,id_pght);
                }else{
                    solidObject.getTempObject().paintPreview(config, zoom, zoom,null,id_pght);
                }

            }else{
                solidObject.getTempObject().paintPreview(config, zoom, zoom,null,id_pght);
            }
            config.setRenderingHints(hints);
            config.setPaint(paint);
            config.setStroke(stroke);
            config.setColor(color);
        }else{
            // Normal painting uses the paint state read above, which is 0 outside a print layout
            // container.
            ShapeLayoutUtil.paintObjectWithState(view,config,solidObject, zoom,ShapeUtils.getRenderMode(config),state);
        }
    }

    @Override
    public void drawText(FontConfig config,LayoutParams info, float x, float y, float zoom) {
        // The editor is the parent chain's component. Nothing is painted when there is no parent
        // or the component is null.
        TextEditor editor = (TextEditor)getComponent();
        if(editor !=null){
            applyFormat(editor,config,info,zoom);
        }
    }

    /**
     * 始终返回false。
     * @return
     */
    @Override
    public boolean isAC() {
        return false;
    }

    /**
     * 设置当前显示标识。
     * @param value
     */
    @Override
    public void setVisibleFlag(boolean value) {
        // Turning the flag on always clears the cached size, even when the flag is already on, so
        // the next getRect rebuilds it.
        if(value==true&&textBounds !=null){
            textBounds.width = 0;
            textBounds.height = 0;
        }
        // Only an actual change runs this block. On a change to false, the show-bounds X and Y are
        // captured into offsetX and offsetY.
        if (value ^ resizing) {
            if(textBounds!=null){
                textBounds.width = 0;
                textBounds.height = 0;
            }
            if (value == false) {
                setLeft(getOffsetX(false));
                setRight(getOffsetY(false));
            }
            resizing = value;
        }
    }

    /**
     * 获得当前显示标识。
     * @return
     */
    @Override
    public boolean isVisibleFlag() {
        return this.resizing;
    }

    @Override
    public boolean isValidFor(DocumentModel model) { //判断当前图形是不是选中的
        
        // Returns true only when the lookup at this item's column and row is non-null and rowIndex
        // appears in the array read from key 77. The scan covers the first n entries, where n is
        // the count read from key 78, or 0 if that count is missing.
        if(CellLookup.getValueAt(model.getEditor(),getColumnIndex(),getRowIndex())!=null){
            int[] rows = (int[]) CellLookup.getValueAt(model.getEditor(),77,1);
            int rowLength = 0;
            Object value = CellHelper.getValueAt(model.getEditor(),78,1);
            if(value !=null){
                rowLength = ((Integer)value).intValue();
            }
            int index = rowLength - 1;
            // Scans from the last counted entry down to the first. For example, rows {3,5,8} with
            // count 3 and rowIndex 5 fail at index 2 and match at index 1, giving true.
            while (index>=0&& rows[index] !=rowIndex) {
                index--;
            }
            if(index>=0){
                return true;
            }else{
                return false;
            }
        }
        return false;
    }

    /**
     * 获得父节点。
     * @return
     */
    @Override
    public LayoutNode getParent() {
        return parentNode;
    }

    /**
     * 设置父节点。
     * @param value
     */
    @Override
    public void setParent(LayoutNode value) {
        parentNode = value;
    }

    /**
     * 获得图形在文档中的起始位置。
     * @param model
     * @return
     */
    @Override
    public long getStartOffset(DocumentModel model) {
        // Maps the margins' position ID through the model, so the item occupies a single document
        // position.
        return model.getPosition(getMargins().getPositionID());
    }

    /**
     * 返回的和起始位置一样。
     * @param model
     * @return
     */
    @Override
    public long getEndOffset(DocumentModel model) {
        return model.getPosition(getMargins().getPositionID());
    }

    /**
     * 返回两个对象是否相等。
     * @param other
     */
    @Override
    public boolean equals(Object other) {
        // Besides identity, another ShapeGroupItem is equal when its getData result is the same
        // reference as this item's original object. While the other item has a temporary copy,
        // that comparison uses the copy.
        if((this == other) || (other instanceof ShapeGroupItem && ((ItemNode)other).getData()==solidObject)){
            return true;
        }
        return false;
    }

    /**
     * 设置X偏移量。
     * @param value
     */
    @Override
    public void setLeft(float value) {
        offsetX = value;
    }

    /**
     * 设置Y偏移量。
     * @param value
     */
    @Override
    public void setRight(float value) {
        offsetY = value;
    }

    /**
     * 设置偏移量。
     * @param x X偏移量。
     * @param y Y偏移量。
     */
    @Override
    public void setPosition(float x, float y) {
        setLeft(x);
        setRight(y);
    }

    @Override
    public void setEnabled(boolean value) {
        // Stored in dirty; isEnabled reads the same field back.
        this.dirty = value;
    }
    @Override
    public boolean isEnabled() {
        return this.dirty;
    }



    /**
     * 清除关联的图形、边界和父节点。
     */
    @Override
    public void clearChildren() {
        // After this, methods that go through getTargetObject need setData to be called
        // again first.
        solidObject = null;
        // Row, column, kind, offsets and the selected and visible flags are kept; only the object,
        // the cached bounds and the parent are dropped.
        textBounds = null;
        parentNode = null;
    }
    
    /**
     * 设置文本内容。
     * @param value
     */
    public void setContentHolder(TextContent value){
        // The holder's layout reference becomes the node returned by getFirst, getChildAt and
        // getChildAtOffset.
        this.contentHolder = value;
    }
    /**
     * 返回第一个节点。
     * @return
     */
    @Override
    public LayoutNode getFirst(){
        return contentHolder == null?null:contentHolder.getLayoutRef();
    }
    /**
     * 返回内容的布局节点。
     * @return
     */
    @Override
    public LayoutNode getChildAt(long pos){
        // Any position maps to the same single content frame.
        return contentHolder == null?null:contentHolder.getLayoutRef();
    }
    /**
     * 返回内容的布局节点。
     * @return
     */
    @Override
    public LayoutNode getChildAtOffset(long pos,boolean atLeft){
        // Neither the position nor the side changes the result.
        return contentHolder == null?null:contentHolder.getLayoutRef();
    }
    /**
     * 从第一个节点起沿后续节点找到最后一个节点。
     */
    public LayoutNode getRootNode() {
        LayoutNode node = getFirst();
        // Returns null when there is no content holder or its layout reference is null.
        while(node!=null&&node.getNext()!=null){
            node = node.getNext();
        }
        return node;
    }
    @Override
    public Component getComponent() {
        // Returns null before setParent or after clearChildren.
        LayoutNode parent = getParent();
        if(parent!=null){
            return parent.getComponent();
        }
        return null;
    }

    @Override
    public LayoutNode createChild(float paragraphX, float childX, float adjustedRightEdge, float adjustedWidth, LayoutDispatcher origLeftIndent) {
        // Type-21 objects are treated as JalsaLioShape. Each of their text or type-1 children is
        // refitted instead of this item's own frame.
        if(solidObject!=null&&solidObject.getObjectType() ==21){
            // The object list may be null, in which case the loop does not run and the method
            // returns null.
            ISolidObject[] objects = ((JalsaLioShape)solidObject).getCurrentObjects();
            int size = objects!=null?objects.length:0;
            boolean shapeLayout = false;
            for(int i = 0; i < size;i++){
                // Only children of type 7 or 1 whose content is text take part.
                if(objects[i] !=null &&
                        (objects[i].getObjectType() == 7
                        || objects[i].getObjectType() == 1)){
                    SolidContentInterface content = objects[i].getDataByPointer();
                    if(content instanceof TextContent){
                        TextFrame frame = ((TextContent)content).getTextLayout();
                        shapeLayout = false;
                        // A frame is relaid out only when it is the first or last line on its
                        // page.
                        if(frame !=null&&(frame.isFirstLineOnPage() || frame.isLastLineOnPage())){
                            shapeLayout = true;
                        }
                        if(shapeLayout==true){
                            Rectangle2D.Float bounds = getRect();
                            // The content size is captured before relayout so that the change can
                            // be measured afterwards.
                            float oldWidth = frame.getContentWidth();
                            float oldHeight = frame.getContentHeight();
                            frame.relayout();
                            float x = 0,y = 0;
                            // Inset 0 governs width and inset 1 governs height, and only the
                            // values 1 or 2 count the change. For example, an old width of 100, a
                            // new width of 120 and inset 0 equal to 2 give x = 20, which triggers
                            // the text box recalculation.
                            float autoFit = frame.getInsetFor((byte) 0);
                            if(autoFit==2 || autoFit ==1){
                                x = frame.getContentWidth()-oldWidth;
                            }
                            autoFit = frame.getInsetFor((byte) 1);
                            if(autoFit==2 || autoFit ==1){
                                y = frame.getContentHeight()-oldHeight;
                            }
                            if(x!=0|| y!=0){
                                TextEditor editor = (TextEditor)getComponent();
                                if(editor !=null){
                                    editor.getShapeMediator().getView().recalcTextBox(solidObject,0);
                                    // Zeroing the width invalidates the cached bounds so the next
                                    // getRect recomputes them.
                                    bounds.width = 0;
                                }
                            }
                        }
                    }
                }
            }
            // This branch always returns null, without going on to the item's own frame.
            return null;
        }
        
        // Otherwise the item's own first frame is used. It must be a TextFrame or null, or the
        // cast throws.
        TextFrame child =(TextFrame) getFirst();
        boolean shapeLayout = false;
        if(child !=null&&(child.isFirstLineOnPage() || child.isLastLineOnPage())){
            shapeLayout = true;
        }
        if(shapeLayout==true){
            Rectangle2D.Float bounds = getRect();
            float oldWidth = child.getContentWidth();
            float oldHeight = child.getContentHeight();
            child.relayout();
            float x = 0,y = 0;
            float autoFit = child.getInsetFor((byte) 0);
            if(autoFit==2 || autoFit ==1){
                x = child.getContentWidth()-oldWidth;
            }
            autoFit = child.getInsetFor((byte) 1);
            if(autoFit==2 || autoFit ==1){
                y = child.getContentHeight()-oldHeight;
            }
            if(x!=0|| y!=0){
                TextEditor editor = (TextEditor)getComponent();
                if(editor !=null){
                    editor.getShapeMediator().getView().recalcTextBox(solidObject,0);
                    // Zeroing the width makes the next getRect recompute the bounds after the text
                    // box has changed size.
                    bounds.width = 0;
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public Container2 getContainer() {
        // Returns null when the item has no parent, which also keeps applyFormat's paint state at
        // 0.
        LayoutNode parent = getParent();
        Container2 temp = null;
        if(parent!=null){
            temp = parent.getContainer();
        }
        return temp;
    }

    /**
     * @return the selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * @param selected the selected to set
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
