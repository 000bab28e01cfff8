/*
 * Shows a chart held in a spreadsheet cell, either as a fixed icon with a text label or by
 * painting the chart's own ChartControl surface into the cell area. One of the two createComponent
 * methods must run first. It records the ChartObject and gets its surface from getChartEditor, and
 * the cell variant also stores the row, column, sheet and zoom that paint later reads. paint then
 * either draws the icon or clips, positions and rotates the surface before painting it.
 * stopEditing and cancelEditing reset the surface and notify registered CustomBarActionListeners,
 * with stopEditing firing beforeChange and cancelEditing firing afterChange.
 */
package emo.chart.control;

import game.commonkit.CommonKit;
import game.commonkit.CellAttributes3;
import game.commonkit.SheetUtils;
import emo.doors.DoorsConfig;
import emo.ebeans.UIConstants;
import emo.file.print.LineChain;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.CustomBarActionListener;
import emo.interfaces.spreadsheet.EmbeddedObjectView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.chart.data.ChartObject;
import app.doc.util.TextEditor;
import app.format2.CellStyle2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

/**
 * 表格中图表对象的视图与编辑组件，实现 EmbeddedObjectView 与 ObjectView 接口。
 * contentComponent 为绘图层。
 */
public class ChartEditor extends JComponent implements EmbeddedObjectView, ObjectView {

    /**
     * 当前活动的绘图层
     */
    private ChartControl contentComponent;

    /**
     * 图表对象
     */
    private ChartObject element;

    /**
     * Created lazily by addListener and set to null by dispose; both fire methods return at once
     * while it is null.
     */
    private EventListenerList listeners;
    /**
     * 缩放值，初始为1f
     */
    private float zoom = 1;
    /**
     * 图表列索引
     */
    private int column;
    /**
     * 图表行索引
     */
    private int row;
    /**
     * 指向当前表格模型对象
     */
    private SheetModel2 sheet;
    /**
     * 封装单元格数据对象的对象
     */
    private Object cellObject;
    /**
     * 配置编辑器时是否克隆图表对象
     */
    private boolean cloneOnAttach;
    /**
     * 本次绘制使用的是克隆出的绘图层
     */
    private boolean cloned;

    /**
     * 设置默认字体
     */
    public ChartEditor() {
        // The label text that paintChartIcon draws uses its own derived font, not this one.
        setFont(UIConstants.FONT);
    }

    /**
     * @param context 应用上下文（未使用）
     */
    public ChartEditor(AppContext2 context) {
        // Delegates to the no-argument constructor so the default font is still set.
        this();
    }

    /**
     * Returns the chart stored by the last successful createComponent call, or null before any
     * call or after dispose.
     */
    @Override
    public Object getValue() {
        return element;
    }

    /**
     * 结束当前图表编辑
     */
    @Override
    public boolean stopEditing() {
        // When no surface has been stored, nothing is reset, but beforeChange still fires and the
        // result is still true.
        if(contentComponent != null){
            // A stroke width of -1 is passed before the state is cleared and the change is
            // broadcast. cancelEditing does the same.
            contentComponent.setStrokeWidth(-1);
            contentComponent.clearState();
            // Both notifications run after clearState, so Config and Dispatch are handed a surface
            // whose state has already been cleared.
            Config.forSurface(contentComponent.getSurface()).onChanged(contentComponent.getSurface());
            Dispatch.dispatch(contentComponent.getSurface(), null);
        }
        fireEditEnded();
        return true;
    }

    @Override
    public void cancelEditing(AppContext2 context) {
        // Unlike stopEditing, this resets the view instead of clearing state, looks Config up from
        // the context rather than the surface, and ends with afterChange.
        if(contentComponent != null){
            contentComponent.setStrokeWidth(-1);
            contentComponent.resetView();
            Config.forSurface(context).onChanged(contentComponent.getSurface());
        }
        fireEditChanged();
    }

    /**
     * Returns the chart's own surface sized to contentRect, not this editor; a cell that is not a
     * ChartObject yields null and leaves every field as it was.
     */
    @Override
    public Component createComponent(ObjectMediatorHub ch, Object cell, boolean selected,
                    int row, int column, int sheetMask, Rectangle contentRect) {

        if(!(cell instanceof ChartObject)){
            return null;
        }

        element = (ChartObject) cell;

        // The surface comes from the chart object itself, so the editor and the chart share one
        // ChartControl.
        contentComponent = element.getChartEditor();
        contentComponent.setBounds(contentRect);
        // The surface is attached to its Config before notifyReady is sent for it.
        Config.forSurface(contentComponent.getSurface()).attach(contentComponent);
        Config.forSurface(contentComponent.getSurface()).notifyReady(contentComponent.getSurface());
                
        return contentComponent;
    }
    
    @Override
    public Component getComponent() {
        return contentComponent;
    }

    @Override
    public void dispose() {
        // Listeners are dropped first, so no beforeChange or afterChange event fires during disposal.
        listeners = null;
        if(contentComponent != null){
            // The surface is disposed before the chart that supplied it.
            contentComponent.dispose();
            contentComponent = null;
        }
        if(element != null){
            element.dispose();
            element = null;
        }
    }

    @Override
    public void addListener(CustomBarActionListener listener) {
        // EventListenerList does not check for duplicates, so a listener added twice is stored
        // twice and notified twice per event.
        if(listeners == null) {
            listeners = new EventListenerList();
        }
        listeners.add(CustomBarActionListener.class, listener);
    }

    @Override
    public void removeListener(CustomBarActionListener listener) {
        // Before the first add there is no list, so there is nothing to remove.
        if(listeners == null) {
            return;
        }
        listeners.remove(CustomBarActionListener.class, listener);
    }

    /**
     * Called by stopEditing; each registered CustomBarActionListener receives beforeChange, newest
     * first.
     */
    protected void fireEditEnded() {
        if(listeners == null) {
            return;
        }
        // Guaranteed to return a non-null array
        Object[] l = listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for(int i = l.length - 2; i >= 0; i -= 2) {
            if(l[i] == CustomBarActionListener.class) {
                ((CustomBarActionListener)l[i+1]).beforeChange();
            }
        }
    }
    
    /**
     * Called by cancelEditing; each registered CustomBarActionListener receives afterChange,
     * newest first.
     */
    protected void fireEditChanged(){
        if(listeners == null) {
            return;
        }
        // Guaranteed to return a non-null array
        Object[] l = listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for(int i = l.length - 2; i >= 0; i -= 2) {
            if(l[i] == CustomBarActionListener.class) {
                ((CustomBarActionListener)l[i+1]).afterChange();
            }
        }
    }
    
    /**
     * Accepts only CellData whose value is a SheetStorage wrapping a ChartObject, or a ChartObject
     * itself; anything else returns null. On success it returns this editor, so the cell is drawn
     * by paint.
     */
    @Override
    public Component createComponent(Object ch, SheetModel2 sheet,
                    Object obj, CellStyle2 style, int row, int column,
                    int x, int y, int w, int h, int sheetMask, int visualRow) {

        if(!(obj instanceof CellData)){
            return null;
        }
        
        Object value = ((CellData)obj).getValue();
        
        if(value instanceof SheetStorage){

            Object sotrageObj = ((SheetStorage)value).getPayload();
            
            if(!(sotrageObj instanceof ChartObject)) {
                return null;
            }
            
            // 存储中的图表使用副本进行编辑
            ChartObject source = (ChartObject) sotrageObj;
            element = (ChartObject) source.clone();

            contentComponent = new ChartControl(element.getShape(), element.getObjectPointer(), element);
            element.attachSurface(contentComponent);
        } else if(value instanceof ChartObject) {
            element = (ChartObject) value;
            // Setting cloned here makes paint dispose this surface after a single draw.
            if(cloneOnAttach) {

                cloned = true;
                element = (ChartObject) element.clone();

                // The sheet here is the parameter, not the field; the sheet's active shape is
                // removed from the copy only when the copy has no current shape.
                if (element.getCurrentShape() == null && sheet != null) {
                    element.removeShape(sheet.getActiveShape());
                }

                contentComponent = new ChartControl(element.getShape(), element.getObjectPointer(), element);
                element.attachSurface(contentComponent);
            }

        }else{

            return null;
        }
        
        
        // This replaces any surface built above with the element's own editor surface, so the
        // ChartControl constructed in either branch is used only if getChartEditor returns it.
        contentComponent = element.getChartEditor();
        // The surface receives the visual row, while the field keeps the model row passed in.
        contentComponent.setRowIndex(visualRow);

        // Only an attached chart records row, column, cell and sheet; paintChartIcon reads them
        // and runs only for attached charts, so those fields must be set before such a paint.
        if(!element.isDetached()) {
            this.row = row;
            this.column = column;
            cellObject = obj;
            this.sheet = sheet;
        }
        
        // When ch is not an ObjectMediatorHub, zoom keeps the value from setScale or the previous
        // call.
        if(ch != null && ch instanceof ObjectMediatorHub) {

            zoom = (Float)((ObjectMediatorHub)ch).invoke(33, null);
        }
        
        return this;
    }

    /**
     * 设置缩放比例
     */
    @Override
    public void setScale(float zoom) {

        this.zoom = zoom;
    }

    /**
     * 设置配置编辑器时是否克隆图表对象
     * @param cloneOnAttach
     */
    public void setCloneOnAttach(boolean cloneOnAttach) {

        this.cloneOnAttach = cloneOnAttach;
    }
    
    /**
     * 未分离时绘制图表图标，否则绘制绘图层内容
     */
    @Override
    public void paint(Graphics g){

        // Only a detached element draws its surface content. Otherwise the cell shows a fixed icon
        // plus a text label. This branch dereferences sheet, so createComponent must have stored
        // it first.
        if (!element.isDetached()) {

            // The icon is loaded through ImageLoader by a fixed id.
            paintChartIcon((Graphics2D)g, ImageLoader.getImageFor(421, false));

            return;
        }
        Graphics2D g2d = (Graphics2D) g;


        // paintElement rotates and translates the shared Graphics, so transform and clip are saved
        // here and restored after it.
        AffineTransform transform = g2d.getTransform();
        Shape clip = g2d.getClip();
        clipToBounds(clip, g2d);
        
        paintSafely(g2d);
        
        g2d.setTransform(transform);
        g2d.setClip(clip);

        // A surface built from a clone in createComponent lives for one paint only. It is disposed
        // here, so the next createComponent call has to build it again.
        if (cloneOnAttach && cloned) {

            contentComponent.dispose();
            contentComponent = null;
        }

        // Reset after every detached paint, so a surface not built from a clone survives into
        // later paints.
        cloned = false;
    }

    /**
     * 绘制图表图标
     * @param g2d
     * @param image
     */
    private void paintChartIcon(Graphics2D g2d, Image image) {

        // The default style is fetched only when a cell object was recorded and no explicit style
        // exists.
        CellStyle2 style = sheet.getCellStyle(row, column);
        if(cellObject != null && style == null){
            style = sheet.getDefaultCellStyle(row, column);
        }

        Color fore = UIConstants.MESSAGEBOX_FONTCOLOR;

        if(style != null) {
            paintBackground(g2d, style);
        }

        // The scaled icon width positions the label; for example, a 16-pixel-wide image at zoom
        // 1.5 gives 24, so the text starts at x = 26.
        int width = (int)(image.getWidth(this) * zoom);
        int height = (int)(image.getHeight(this) * zoom);

        int x = 1;
        int y = 0;

        // Shift binds looser than subtraction, so this is (getHeight() - height) / 2; a 30-pixel
        // cell with a 20-pixel icon gives y = 5. A taller icon stays at y = 0.
        if (getHeight() > height) {
            y = getHeight() - height >> 1;
        }

        // Drawing at x / zoom under a zoom scale puts the icon at (x, y) on screen; the inverse
        // scale then restores the transform for the text.
        g2d.scale(zoom, zoom);
        g2d.drawImage(image, (int) (x / zoom), (int) (y / zoom), this);
        g2d.scale(1/zoom, 1/zoom);

        // The label is drawn in XOR mode against white; setPaintMode at the end returns to normal
        // painting.
        g2d.setXORMode(Color.white);
        g2d.setColor(fore);
        //paint text
        Font font = SheetUtils.deriveFont(DoorsConfig.symbolFontFamily, zoom);

        g2d.setFont(font);
        String text = "图表";
        // The baseline sits one pixel above y plus the font ascent, two pixels right of the scaled
        // icon.
        g2d.drawString(text, width + 2, y + getFontMetrics(font).getAscent() - 1);
        g2d.setPaintMode();       
    }

    /**
     * 绘制背景
     * @param g2d
     * @param style
     */
    private void paintBackground(Graphics2D g2d, CellStyle2 style) {

        // Nothing is drawn when the style has no background or its fill cannot be resolved to a
        // Paint.
        if(style == null || !style.hasBackground){

            return;
        }

        Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
        Paint paint = CellAttributes3.resolvePaintForShape(sheet.getBinder().getContext(), 268435479, style.backgroundFill, rect);
        if(paint == null){

            return;
        }

        // A plain Color fills the rectangle directly; any other Paint is filled through LineChain.
        if(paint instanceof Color){

            g2d.setColor((Color) paint);
            g2d.fill(rect);
        }else{

            g2d.setPaint(paint);
            LineChain.fill(g2d, rect);
        }
    }

    /**
     * 调整剪切区域
     * @param clip 剪切区域(原区域)
     * @param g2d
     */
    private void clipToBounds(Shape clip, Graphics2D g2d) {
        
        // Only a clip whose size equals the component's is replaced, moved to the origin; for a
        // 100 by 40 component a clip at (5, 5, 100, 40) becomes (0, 0, 100, 40). Any other clip is
        // kept.
        Rectangle sRect = clip.getBounds();

        if(sRect.height == getHeight() && sRect.width == getWidth()){
            g2d.setClip(0, 0, sRect.width, sRect.height);
        }
    }
    
    /**
     * 执行绘制，这里屏蔽了异常
     * @param g2d
     */
    private void paintSafely(Graphics2D g2d) {
        
        // Any Exception from paintElement is caught and dropped, so paint still restores the saved
        // transform and clip.
        try {

            paintElement(g2d);
        } catch (Exception e) {
        }
    }

    /**
     * 执行绘制
     * @param g2d
     */
    private void paintElement(Graphics2D g2d) {
              
        // The surface is null after a one-shot cloned surface was disposed, or after dispose.
        if (contentComponent == null) {

            return;
        }

        // The code reads these chart properties as layout inputs: getBorderColor and getFillStyle
        // become the left and top offset, getBorderStyle the horizontal and getBorderWidth the
        // vertical alignment.
        boolean rotation = element.getDisplayMode();
        float shadowWidthRatio = element.getShadowOffsetY();
        float shadowHeightRatio = element.getShadowBlur();

        int valign = element.getBorderWidth();
        int align = element.getBorderStyle();
        int left = element.getBorderColor();
        int top = element.getFillStyle();
        int direction = element.getTextDirection();

        int zx = element.getWidth();
        int zy = element.getHeight();

        int bx = 0;
        int by = 0;

        int xx = left;
        int yy = top;

        // An offset lying beyond the component leaves nothing to draw.
        if (xx > getWidth() || yy > getHeight()) {

            return;
        }

        int newDirection = direction;

        double pi2 = rotationAngle(newDirection);
        // The rotating branch turns about the offset point and fills the space to the right of and
        // below it. For a 200 by 100 component with left 10 and top 5 this gives 190 by 95; with
        // direction 3, xx becomes 10 - 95 = -85 and the size swaps to 95 by 190.
        if (rotation) {

            g2d.rotate(-pi2, xx, yy);

            int tempWidth = getWidth() - bx - xx;
            int tempHeight = getHeight() - by - yy;

            if (newDirection == 3) {
                xx = xx - (getHeight() - by - yy);
                tempWidth = getHeight() - by - yy;
                tempHeight = getWidth() - bx - left;
            }//逆时针旋转90度 左边
            else if (newDirection == 2) {
                xx = xx - (getWidth() - bx);
                yy = yy - (getHeight() - by);
            }//逆时针旋转180度
            else if (newDirection == 1) {
                yy = yy - (getWidth() - bx - xx);
                tempWidth = getHeight() - by - top;
                tempHeight = getWidth() - bx - xx;
            }//逆时针旋转270度 右边
            
            // When this read returns 1, the area shrinks by one pixel on each side.
            if (CommonKit.read(contentComponent.document, contentComponent.chartIndex,
                            196608, 27, -155)==1) {
                xx += 1;
                yy += 1;
                tempWidth -= 2;
                tempHeight -= 2;
            }
            g2d.translate(xx, yy);

            contentComponent.setScale(zoom);
            contentComponent.setRotationAngle(zoom);
            contentComponent.setSize(tempWidth, tempHeight);

            contentComponent.paintComponent(g2d);
            
            g2d.translate(-xx, -yy);
        } else {

            // In the non-rotating branch, a ratio below 0.01 on either axis draws nothing.
            if (shadowWidthRatio < 0.01 || shadowHeightRatio < 0.01) {
                return;
            }
            int drawWidth = 0, drawHeight = 0;
            // When the shadow is visible, one ratio scales both axes; otherwise each axis uses its
            // own ratio. Either way the result is multiplied by the chart size and zoom, e.g. 200
            // * 0.5 * 2 = 200.
            if (element.isShadowVisible()) {

                float sv = element.getShadowOffsetX();
                drawWidth = (int) (zx * sv * zoom);
                drawHeight = (int) (zy * sv * zoom);
            } else {

                drawWidth = (int) (zx * shadowWidthRatio * zoom);
                drawHeight = (int) (zy * shadowHeightRatio * zoom);
            }

            // Alignment 1 centres and 2 pushes to the far edge, both after subtracting the offset;
            // any other value keeps the offset. A 300-pixel width, a 200-pixel draw and left 10
            // with align 1 give 50 - 10 = 40.
            if (drawWidth < getWidth()) {

                if (align == 1) {

                    xx = (getWidth() - drawWidth) / 2 - bx - xx;
                } else if (align == 2) {

                    xx = getWidth() - drawWidth - bx - xx;
                }
            }
            if (drawHeight < getHeight()) {
                if (valign == 1) {
                    yy = (getHeight() - drawHeight) / 2 - by - yy;
                } else if (valign == 2) {
                    yy = getHeight() - drawHeight - by - yy;
                }
            }
            // The turn is about the centre of the draw box, so the box then needs shifting for
            // quarter turns.
            g2d.rotate(-pi2, xx + (drawWidth / 2), yy + (drawHeight / 2));
            // Only directions 3 and 1, the quarter turns, shift the box, by half the width-height
            // difference with signs set by alignment; a 200 by 100 box shifts by 50. Directions 0
            // and 2 need no shift.
            if (newDirection != 0) {

                int tempAlign = align;
                int tempValign = valign;
                if (newDirection == 3) {

                    if (tempAlign == 0) {
                        yy = yy - ((drawWidth - drawHeight) >> 1);
                        if (tempValign == 0) {
                            xx = xx - ((drawWidth - drawHeight) >> 1);
                        } else if (tempValign > 1) {
                            xx = xx + ((drawWidth - drawHeight) >> 1);
                        }
                    }
                    else if (tempAlign == 1) {

                        if (tempValign == 0) {
                            xx = xx - ((drawWidth - drawHeight) >> 1);
                        } else if (tempValign == 2) {
                            xx = xx + ((drawWidth - drawHeight) >> 1);
                        }
                    } else {

                        yy = yy + ((drawWidth - drawHeight) >> 1);

                        if (tempValign == 0) {
                            xx = xx - ((drawWidth - drawHeight) >> 1);
                        } else if (tempValign > 1) {
                            xx = xx + ((drawWidth - drawHeight) >> 1);
                        }
                    }
                } else if (newDirection == 1) {

                    if (tempAlign == 0) {

                        yy = yy + ((drawWidth - drawHeight) >> 1);
                        if (tempValign == 0) {
                            xx = xx + ((drawWidth - drawHeight) >> 1);
                        } else if (tempValign > 1) {
                            xx = xx - ((drawWidth - drawHeight) >> 1);
                        }
                    }
                    else if (tempAlign == 1) {

                        if (tempValign == 0) {
                            xx = xx + ((drawWidth - drawHeight) >> 1);
                        } else if (tempValign == 2) {
                            xx = xx - ((drawWidth - drawHeight) >> 1);
                        }
                    } else {

                        yy = yy - ((drawWidth - drawHeight) >> 1);
                        if (tempValign == 0) {
                            xx = xx + ((drawWidth - drawHeight) >> 1);
                        } else if (tempValign > 1) {
                            xx = xx - ((drawWidth - drawHeight) >> 1);
                        }
                    }
                }
            }
            
            int tempWidth = drawWidth;
            int tempHeight = drawHeight;

            g2d.translate(xx, yy);

            contentComponent.setScale(zoom);
            contentComponent.setRotationAngle(zoom);
            contentComponent.setSize(tempWidth, tempHeight);

            contentComponent.paintComponent(g2d);
            g2d.translate(-xx, -yy);
        }
    }

    /**
     * Maps 0 to 0, 1 to 3π/2, 2 to π and any other value, 3 included, to π/2; callers rotate by
     * the negative of this angle.
     */
    private double rotationAngle(int direction) {

        double pi2 = 0;
        switch (direction) {
            case 1:
                pi2 = Math.PI * 3 / 2;
                break;
            case 0:
                pi2 = 0;
                break;
            case 2://逆时针180度
                pi2 = Math.PI;
                break;
            default:
                pi2 = Math.PI / 2;
                break;
        }

        return pi2;
    }

    @Override
    public TextEditor getEditor() {
        // Always null: this editor supplies no text editor.
        return null;
    }

    @Override
    public long getKey() {

        // Always 0 for every chart.
        return 0;
    }
}
