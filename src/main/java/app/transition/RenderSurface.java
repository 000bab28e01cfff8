/*
 * Swing component that displays slide show frames and hosts native embedded (OLE) controls during
 * a show. paint either hands the whole job to the renderer's callback, or copies cachedImage, set
 * through setImage or updateImage, and lets the PageRenderer draw its offscreen layer on top. Two
 * ActionTimers feed actionPerformed: the primary one drives the callback's frame animation, and
 * the secondary one steps pages by elapsed time. On OS 0, initProperties clones the page's type-35
 * objects into shapes and binds them to a native view from ensureViewHandle. releaseResources
 * stops both timers, tears down the shapes and the view, and leaves document and sourceData null.
 */
package app.transition;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.enative.EClient;
import emo.enative.ENativeMethods;
import emo.enative.EProperty;
import emo.interfaces.graphics.ISolidObject;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetUtils;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ShapeContextMenu;
import app.shape.ShapeObject;
import app.shape.draw.ShapeUtil;
import app.shape.ole.OleHost;
import app.shape.ole.OleObject2;
import app.shape.ole.OleObjectApi;
import app.media.PlayerListener;
import app.sheet.edit5.EditorHelper;
import app.slide.layout.SheetModel;
import app.imagecache.DocumentModel;
import app.view.layout.event.DropEvent;
import animation.effect.AnimationEffect;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * 客户区面板
 * <p>
 * 这个类用于绘制幻灯片图像。<br>
 * 管理放映中的OLE对象。<br>
 * 定时更新当前绘画状态。<br>
 */
public class RenderSurface extends JComponent implements ActionListener, PlayerListener, OleHost {
    /**
     * The page renderer this surface paints for and steps; set in the constructor and nulled by
     * releaseResources.
     */
    PageRenderer document;
    /** 模式 */
    private int mode;
    /** 当前绘制完成的缓冲区图像快照，将直接拷贝至{@link #paint(Graphics)}方法所提供的屏幕画布<code>g</code>中。 */
    private BufferedImage cachedImage;
    /** 次级计时器，调频执行 */
    protected ActionTimer secondaryLayer;
    /** 运行{@link #renderTask}的线程 */
    private Thread renderThread;
    /** 本次幻灯片播放所关联的幻灯片 */
    SheetModel sourceData;
    /**
     * Picture scale factors stored by startRendering and read by ImageRenderTask.
     */
    double scaleX;
    double scaleY;
    /** 用来绘制图片的线程体 */
    private ImageRenderTask renderTask;
    /** 显示的状态文字 */
    protected String statusText;
    /** 状态文字矩形 */
    protected Rectangle textBounds;
    /** 提示文字 */
    protected String hintText;
    /** 提示矩形 */
    protected Rectangle hintBounds;
    /** 主计时器，用播放动画 */
    public ActionTimer primaryLayer;
    /** 上次计时器记录的时间 */
    public long lastTickTime;
    /** Timer 间隔 */
    private int frameInterval;
    /**
     * Replacement frame interval; advanceFrame switches frameInterval to it once it is non-zero
     * and different, unless the page is pendingIndex + 1.
     */
    private int nextInterval;
    /**
     * Page index that blocks the interval switch in advanceFrame; with the default -1 the check
     * tests against page 0.
     */
    private int pendingIndex;
    /**
     * Set to 1 after a catch-up jump and cleared on the next tick, so two late ticks in a row
     * produce only one jump.
     */
    private int skipCount;
    /** 帧步进的缩放系数 */
    private static float scaleFactor;
    /**
     * Native view handle; 0 means no view exists yet, and ensureViewHandle creates one on demand.
     */
    long viewHandle;
    /**
     * Edit-mode flag, written only on OS 0 by setEditing and always reported as false on OS 1.
     */
    private boolean editing;
    /**
     * Shape currently being inserted; updateShapeBounds skips it until insertShapeInto has
     * finished binding it.
     */
    private Object pendingShape;

    /** ole 对象集合 */
    public ArrayList shapes;

    // 构造函数
    public RenderSurface(int mode, PageRenderer document) {
        this.statusText = "载入中……";

        this.hintText = "放映结束，单击鼠标退出。";

        // Default spacing of 25 ms between frame steps, compared against elapsed time in
        // advanceFrame and advanceByElapsed.
        this.frameInterval = 25;
        this.nextInterval = 0;
        this.pendingIndex = -1;
        this.skipCount = 0;

        this.viewHandle = 0L;
        this.editing = false;

        this.mode = mode;
        this.document = document;
        // With a null layout, any child components must be positioned explicitly.
        this.setLayout(null);
        // Double buffering is off because paint draws the already finished cachedImage directly.
        this.setDoubleBuffered(false);
        // Both timers are created repeating, stopped, and with this surface as listener;
        // actionPerformed tells them apart by the event source.
        this.primaryLayer = new ActionTimer(0, this);
        this.primaryLayer.addActionListener(this);
        this.primaryLayer.setRepeats(true);
        this.primaryLayer.stop();
        this.secondaryLayer = new ActionTimer(0, this);
        this.secondaryLayer.addActionListener(this);
        this.secondaryLayer.setRepeats(true);
        this.secondaryLayer.stop();
    }

    /**
     * Chooses the frame step scale and AnimationEffect.scale from a memory figure. On OS_ARCH 0,
     * or when the weighted figure is below 2100, both take the low settings 0.6 and 18. Example:
     * 3000 on 4 cores becomes 3000 * (3 * 0.5 + 1) = 7500, which is not above 7500, so the scale
     * becomes 27. An argument of -1 changes nothing.
     */
    protected void tuneRenderParams(int totalMemory) {
        if (UIConstants.OS_ARCH == 0) {
            scaleFactor = 0.6F;
            AnimationEffect.scale = 18;
        } else if (totalMemory != -1) {
            int cores = Runtime.getRuntime().availableProcessors();
            if (cores > 1) {
                // The weight is 1 + 0.5 per extra core, e.g. 1.5 for 2 cores and 2.5 for 4 cores.
                totalMemory = (int)((double)totalMemory * ((double)(cores - 1) * 0.5D + 1.0D));
            }

            // Weighted values from 2100 to 4000 inclusive change nothing, and above 4000
            // scaleFactor keeps its current value.
            if (totalMemory < 2100) {
                scaleFactor = 0.6F;
                AnimationEffect.scale = 18;
            } else if (totalMemory > 7500) {
                AnimationEffect.scale = 30;
            } else if (totalMemory > 4000) {
                AnimationEffect.scale = 27;
            }

        }
    }

    // 显示文字
    public void paintStatusText(int mode, Graphics g) {
        Font font = null;
        font = SheetUtils.createFont(UIConstants.FONT_SCHEME[0], 1, 16.0F);
        g.setFont(font);
        FontRenderContext frc = new FontRenderContext((AffineTransform)null, true, true);
        this.textBounds = font.getStringBounds(this.statusText, frc).getBounds();
        this.hintBounds = font.getStringBounds(this.hintText, frc).getBounds();
        // Centring example: a surface 1000 pixels wide and text 120 pixels wide give x = (1000 -
        // 120) / 2 = 440.
        this.textBounds.setLocation( (int)(((double)this.getWidth() - this.textBounds.getWidth()) / 2.0D), (int)(((double)this.getHeight() - this.textBounds.getHeight()) / 2.0D));
        g.setColor(Color.white);
        if (mode == 1) {
            EBeanUtilities.paintText(g, this.statusText, this.textBounds.x, this.textBounds.y, g.getFont(), 8);
        } else if (mode == 2) {
            this.hintBounds.setLocation(this.hintBounds.x, UIConstants.DPIAdjust(50));
            EditorHelper.paintWrappedText(g, this.hintBounds, this.hintText, this, 0);
        }

    }

    // 交给播放控制绘制
    @Override
    public void paint(Graphics g) {
        Graphics2D dc;
        if (document != null && document.hasActiveTextSet()) {
            document.getCallback().paint(g);
        } else {
            dc = (Graphics2D)g;
            if ((mode == 0 || mode == 2) && ShapeContextMenu.gridVisible) {
                dc.setColor(ShapeContextMenu.backColor);
                dc.fillRect(0, 0, this.getWidth(), this.getHeight());
                dc.drawImage(this.cachedImage, 0, 0, (ImageObserver)null);
                this.document.paintOffscreen(dc);
            } else if (this.document != null && this.cachedImage != null) {
                if (!this.document.finished) {
                    dc.drawImage(this.cachedImage, 0, 0, (ImageObserver)null);
                    this.document.paintOffscreen(dc);
                } else if (this.mode == 2 && this.document.getWindow2() == null) {
                    this.paintStatusText(2, g);
                }
            }
        }

    }

    /**
     * Hides the slide, so that the plain screen of the show window stands in its place, or shows
     * it again.
     */
    public void setBlanked(boolean blanked) {
        setVisible(!blanked);
        repaint();
    }

    public void setPendingIndex(int index) {
        this.pendingIndex = index;
    }

    public void setNextInterval(int interval) {
        this.nextInterval = interval;
    }

    public void setFrameInterval(int time) {
        this.frameInterval = time;
    }

    // 这是主要的时间触发过程
    public synchronized void advanceFrame() {
        this.document.invalidateView();
        int time = (int)(System.currentTimeMillis() - this.lastTickTime);
        if (time < this.frameInterval) {
            this.skipCount = 0;
        } else {
            if (this.skipCount > 0) {
                this.skipCount = 0;
                return;
            }

            ++this.skipCount;
            // Example with scaleFactor 0.5, interval 25, page 10 and 60 ms elapsed: tick is 2, so
            // value is 11. Then (int)(10 * 0.5 + 1) = 6 and 6 / 0.5 = 12, which is capped to 11.
            int tick = time / this.frameInterval;
            int index = this.document.getCurrentPage();
            int value = index + tick - 1;
            // The current page is rounded up to the next step of 1 / scaleFactor pages, so a
            // larger scaleFactor gives finer steps.
            int interval = (int)(index * scaleFactor + 1.0F);
            interval = (int)(interval / scaleFactor);
            if (interval > value) {
                interval = value;
            }
            this.document.gotoPage(interval);
            this.lastTickTime = System.currentTimeMillis();
            this.document.advanceFrame();
            // The interval is read again after the jump, so the pending-page test uses the page
            // the renderer has just moved to.
            if (this.frameInterval != this.nextInterval && this.nextInterval != 0 && this.document.getCurrentPage() != this.pendingIndex + 1) {
                this.frameInterval = this.nextInterval;
            }

        }
    }

    /**
     * Catch-up stepping without the scaleFactor rounding or the skip logic: with an interval of 25
     * and 80 ms elapsed, page p moves to p + 80 / 25 - 1 = p + 2, and then one frame advances.
     */
    private void advanceByElapsed() {
        long elapsed = System.currentTimeMillis() - this.lastTickTime;
        if (elapsed >= (long)this.frameInterval) {
            this.document.gotoPage(this.document.getCurrentPage() + (int)(elapsed / (long)this.frameInterval) - 1);
            this.lastTickTime = System.currentTimeMillis();
            this.document.advanceFrame();
        }
    }

    public void setImage(BufferedImage image) {
        this.updateImage(image, true);
    }

    /**
     * Keeps the given image reference as the frame to paint. It repaints only when isUpdate is
     * true, so a caller can swap the image without triggering a redraw.
     */
    public void updateImage(BufferedImage image, boolean isUpdate) {
        this.cachedImage = image;
        if (isUpdate) {
            this.repaint();
        }

    }

    public BufferedImage getImage() {
        return this.cachedImage;
    }

    public PageRenderer getDocument() {
        return this.document;
    }

    // 处理时间事件
    @Override
    public void actionPerformed(ActionEvent e) {
        // 帧动画执行
        if (e != null && e.getSource() == this.primaryLayer) {
            if (this.primaryLayer != null && this.primaryLayer.isRunning()) {
                if (this.document != null) {
                    this.document.getCallback().advanceFrame();
                }
            }
            return;
        } else if (this.secondaryLayer == null) {
            if (this.document != null) {
                this.document.refresh();
            }
        } else if (this.secondaryLayer.isRunning()) {
            if (this.document.autoAdvance && this.document.getCount() == 0) {
                this.advanceByElapsed();
            } else if (!ShapeContextMenu.gridVisible) {
                this.advanceFrame();
            }
        } else if (this.mode == 1) {
            this.document.advance();
        }

    }

    @Override
    public void release() {
        PageRenderer renderer = this.getDocument();
        if (renderer.autoAdvance && renderer.timer != null && !renderer.timer.isRunning()) {
            renderer.advance();
        }

    }

    @Override
    public void removeView(Component component) {
        this.document.getLayout().add(component);
    }

    @Override
    public void addView(Component component) {
        if (this.document != null && this.document.getLayout() != null) {
            this.document.getLayout().remove(component);
        }
    }

    /**
     * The secondary timer is stopped first, so ImageRenderTask and actionPerformed see it as null.
     * The callback and primary timer follow, then on OS 0 the shapes and native view, and finally
     * the image and references. A second call only reassigns nulls.
     */
    public void releaseResources() {
        if (this.secondaryLayer != null) {
            this.secondaryLayer.stop();
            this.secondaryLayer.removeActionListener(this);
            this.secondaryLayer = null;
        }

        if (this.primaryLayer != null) {
            if (this.document.getCallback() != null) {
                this.document.getCallback().dispose();
            }

            this.primaryLayer.stop();
            this.primaryLayer.removeActionListener(this);
            this.primaryLayer = null;
        }

        if (this.viewHandle != 0L && UIConstants.OS == 0) {
            // Shapes are flushed while document is still set, because flushShapes reads it.
            this.flushShapes();
            EClient.setStatus(this.viewHandle, 32);
            this.viewHandle = 0L;
            this.shapes = null;
        }

        if (this.renderThread != null) {
            this.renderTask = null;
            this.renderThread= null;
        }

        if (this.cachedImage != null) {
            this.cachedImage.flush();
            this.cachedImage = null;
        }

        this.document = null;
        this.sourceData = null;
    }

    // 开始进行渲染
    public void startRendering(SheetModel model, double scaleX, double scaleY) {
        this.sourceData = model;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        if (this.renderTask == null) {
            this.renderTask = new ImageRenderTask(this);
        }

        this.renderThread = new Thread(this.renderTask);
        this.renderThread.start();
    }

    // ole处理代码
    @Override
    public long ensureViewHandle(boolean create) {
        if (UIConstants.OS == 0 && create && this.viewHandle == 0L && this.document != null) {
            int viewMode = this.document.getMode();
            AppContext2 shell = null;
            if (viewMode == 2) {
                shell = this.document.getDocument().getSystemContext();
            } else if (viewMode == 0) {
                shell = this.document.getWindow2().getShell();
            }

            if (shell != null) {
                this.viewHandle = EClient.createView(shell, this);
                this.updateViewBounds();
                shell.getApplication().getViewManager().registerView(this.document.getDocument().getSystemContext().getFrame().getId(), this.document.getDocument().getTitle(), this.viewHandle);
            }
        }

        return this.viewHandle;
    }

    @Override
    public void resetViewHandle() {
        this.viewHandle = 0L;
    }

    @Override
    public void updateStatus(boolean canEdit) {
        if (this.getShapeCount() > 0) {
            long handle = this.ensureViewHandle(true);
            if (handle != 0L) {
                EClient.setStatus(handle, canEdit ? 38 : 37);
            }
        }

    }

    @Override
    public void updateViewBounds() {
        if (this.viewHandle != 0L && this.document != null && UIConstants.OS != 1 && this.getShapeCount() > 0) {
            int x;
            int y;
            if (this.mode == 2) {
                Window windowAncestor = SwingUtilities.getWindowAncestor(this);
                x = this.getX();
                y = this.getY();
                int width = this.getWidth();
                int height = this.getHeight();

                for(Component component = this.getParent(); component != null && component != windowAncestor; component = component.getParent()) {
                    x += component.getX();
                    y += component.getY();
                }

                EClient.setViewBounds(this.viewHandle, x, y, width, height, 0, 0, (float)this.document.getScaleX());
            } else if (this.mode == 0) {
                SlideShowFrame frame = this.document.getWindow2();
                x = this.getX();
                y = this.getY();
                EClient.setViewBounds(this.viewHandle, frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight(), -x, -y, (float)this.document.getScaleX());
            }
        }

    }

    @Override
    public void refreshAllShapes() {
        long handle = this.ensureViewHandle(false);
        if (handle != 0L) {
            if (this.shapes != null && this.shapes.size() != 0) {
                int i = 0;

                for(int len = this.shapes.size(); i < len; ++i) {
                    this.updateShapeBounds((OleObjectApi)this.shapes.get(i));
                }

            }
        }
    }

    @Override
    public void updateShapeBounds(OleObjectApi obj) {
        if (obj != null && obj != this.pendingShape) {
            long view = this.ensureViewHandle(false);
            if (view != 0L) {
                long handle = obj.ensureShape(false);
                if (handle != 0L) {
                    EClient.setShapeBounds(handle, (int)(obj.getShapeX() + 0.5D), (int)(obj.getShapeY() + 0.5D), (int)((float)obj.getWidth() + 0.5D), (int)((float)obj.getHeight() + 0.5D));
                }
            }

        }
    }

    @Override
    public int getShapeCount() {
        if (this.document == null) {
            return 0;
        } else {
            return this.shapes == null ? 0 : this.shapes.size();
        }
    }

    @Override
    public int getObjectId(OleObjectApi obj) {
        if (obj == null) {
            return -1;
        } else {
            Object object = obj.getSolidObject();
            return ((ShapeObject)object).getObjectID();
        }
    }

    @Override
    public int indexOfShape(OleObjectApi obj) {
        if (obj == null || this.document == null) {
            return -1;
        } else {
            return this.shapes != null && this.shapes.size() != 0 ? this.shapes.indexOf(obj) : -1;
        }
    }

    @Override
    public OleObjectApi getShapeAt(int index) {
        // An index outside 0 to size - 1 returns null instead of throwing.
        if (this.shapes == null) {
            return null;
        } else {
            int len = this.shapes.size();
            return index >= 0 && index < len ? (OleObjectApi)this.shapes.get(index) : null;
        }
    }

    @Override
    public OleObjectApi findShapeById(int objectId) {
        if (this.document == null) {
            return null;
        } else {
            if (this.shapes != null && this.shapes.size() != 0) {
                for(int i = 0, len = this.shapes.size(); i < len; ++i) {
                    OleObjectApi shape = (OleObjectApi)this.shapes.get(i);
                    ISolidObject solidObject = (ISolidObject)shape.getSolidObject();
                    if (solidObject.getObjectID() == objectId) {
                        return shape;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Attaches a freshly inserted native shape to its API object. It returns false when the handle
     * is 0, when the renderer is gone, or when shapes is empty, so the list must already hold
     * entries. A shape without a control name gets one built from the highest msId among the
     * listed shapes (at least 1) and the count of those matching the new data. The name is then
     * sent to the native shape, which gets status 68.
     */
    private boolean bindShape(OleObjectApi shapeApi, long handle, int flags) {
        if (handle == 0L) {
            return false;
        } else if (this.document == null) {
            return false;
        } else if (this.shapes == null || this.shapes.size() == 0) {
            return false;
        } else {
            shapeApi.setShapeHandle(handle);
            shapeApi.setHost(this);
            shapeApi.setFlags(flags);
            shapeApi.setData(EClient.getInfo(handle, 67, null));
            if (shapeApi.getControlName() == null) {
                Object data = shapeApi.getData();
                ISolidObject solidObject = null;
                int maxIndex = 1;
                int matchCount = 0;
                int i = 0;

                for(int count = this.shapes.size(); i < count; ++i) {
                    OleObjectApi entry = (OleObjectApi)this.shapes.get(i);
                    solidObject = (ISolidObject)entry.getSolidObject();
                    // Only shapes that have an msId and are not temporary icons count, e.g. msIds
                    // 2 and 5 give maxIndex 5.
                    if (solidObject.hasMsId() && !solidObject.isForTempIcon()) {
                        maxIndex = Math.max(maxIndex, solidObject.getMsId());
                        if (ObjectRenderUtil.matchesObjectKey(solidObject, 35, data)) {
                            ++matchCount;
                        }
                    }
                }

                ObjectRenderUtil.assignMsIdAndName((ISolidObject)shapeApi.getSolidObject(), maxIndex, matchCount);
            }

            EProperty property = new EProperty();
            property.vt = 8;
            property.obj = shapeApi.getControlName();
            // The control name is passed to the native shape inside an EProperty.
            EClient.getInfo(handle, -33947574, property);
            EClient.setStatus(handle, 68);
            this.repaint();
            return true;
        }
    }

    @Override
    public boolean insertShape(float objX, float objY, float width, float height, OleObjectApi shape, Object controlObject, int flags, int extraFlags) {
        long memoryHandle = 0L;
        if (shape != null && UIConstants.OS == 0) {
            memoryHandle = this.ensureViewHandle(true);
            return this.insertShapeInto(memoryHandle, objX, objY, width, height, shape, controlObject, flags, extraFlags);
        } else {
            return false;
        }
    }

    @Override
    public boolean insertShapeInto(long memoryHandle, float objX, float objY, float width, float height, OleObjectApi shape, Object controlObject, int flags, int extraFlags) {
        if (shape != null && UIConstants.OS == 0) {
            this.pendingShape = shape;
            long shapeHandle = EClient.insertShape(memoryHandle, (int)(objX + 0.5D), (int)(objY + 0.5D), (int)(width + 0.5D), (int)(height + 0.5D), shape.getFilePath(), shape.getImagePath(), controlObject, flags | extraFlags, shape);
            boolean bound = this.bindShape(shape, shapeHandle, flags);
            // Cleared whether or not binding succeeded, so later bound updates for this shape are
            // not blocked.
            this.pendingShape = null;
            return bound;
        } else {
            return false;
        }
    }

    @Override
    public boolean insertShapeDefault(float proportionX, float proportionY, float width, float height, OleObjectApi incidentOle, Object control, int flagControllable, int msId ) {
        return this.insertShape(proportionX,proportionY,width,height,incidentOle,control,flagControllable,msId);
    }

    @Override
    public boolean isHandledName(String name) {
        return false;
    }

    @Override
    public float getScaleFactor() {
        return (float) this.document.getScaleX();
    }

    @Override
    public void removeShape(OleObjectApi shape) {
        if (shape != null) {
            long shapeHandle = shape.ensureShape(false);
            if (shapeHandle != 0L) {
                if (this.viewHandle != 0L) {
                    EClient.setStatus(shapeHandle, 64);
                }

                shape.setShapeHandle(0L);
                this.shapes.remove(shape);
                shape.dispose();
            }
        }

    }

    /**
     * Removes shapes from last to first, so removals do not shift indices that are still to be
     * visited. Parents flagged as needing a refresh are refreshed and collected. Outside mode 2,
     * when the document has a current page, they are passed to it as a DropEvent. The final clear
     * also drops entries that removeShape left in place.
     */
    public void flushShapes() {
        int size = this.shapes != null ? this.shapes.size() : 0;
        if (this.shapes != null && size > 0) {
            if (this.viewHandle != 0L) {
                EClient.setStatus(this.viewHandle, 39);
                EClient.setStatus(this.viewHandle, 37);
            }

            ArrayList solidObjects = new ArrayList();

            OleObjectApi shapeApi;
            OleObjectApi parentShape;
            for(int index = size - 1; index >= 0; --index) {
                shapeApi = (OleObjectApi)this.shapes.get(index);
                parentShape = shapeApi.getParent();
                this.removeShape(shapeApi);
                if (parentShape != null && parentShape.isNeedsRefresh()) {
                    parentShape.refresh();
                    solidObjects.add((ISolidObject)parentShape.getSolidObject());
                }
            }

            this.shapes.clear();
            if (this.mode != 2 && solidObjects.size() > 0) {
                DocumentModel documentModel = this.document.getDocument();
                if (documentModel.getCurrentPage() != null) {
                    ISolidObject[] objects = (ISolidObject[]) solidObjects.toArray(new ISolidObject[solidObjects.size()]);
                    documentModel.addShapeListener(new DropEvent(documentModel.getCurrentPage(), 203, objects));
                }
            }

        }
    }

    @Override
    public void setEditing(boolean editing) {
        if (UIConstants.OS == 0) {
            this.editing = editing;
            if (this.shapes != null && this.shapes.size() != 0) {
                long handle = Long.MIN_VALUE;
                int index = 0;

                for(int size = this.shapes.size(); index < size; ++index) {
                    OleObjectApi obj = (OleObjectApi)this.shapes.get(index);
                    if (handle == Long.MIN_VALUE) {
                        handle = this.ensureViewHandle(true);
                    }

                    if (!editing) {
                        obj.setHost(this);
                        obj.ensureShape(true);
                        this.updateShapeBounds(obj);
                    }
                }

                if (handle != Long.MIN_VALUE && ENativeMethods.getOSType() == 1) {
                    EClient.setStatus(handle, editing ? 35 : 36);
                    EClient.setStatus(handle, !editing ? 38 : 37);
                    if (editing) {
                        this.document.getDocument2().getMediator().exitOleCtrlEdit();
                    }

                }
            }
        }
    }

    @Override
    public boolean isEditing() {
        return UIConstants.OS == 1 ? false : this.editing;
    }

    @Override
    public String createFilePath(String controlName, int sheetIndex) {
        if (controlName == null) {
            controlName = "MyOLE_0000";
        }

        // A negative index is replaced by the active sheet's row length for 121, with values of 0
        // or less becoming 0.
        if (sheetIndex < 0) {
            sheetIndex = this.document.getDocument2().getMediator().getActiveCellSheet().getRowLength(121);
            if (sheetIndex <= 0) {
                sheetIndex = 0;
            }
        }

        int extIndex = controlName.lastIndexOf(".");
        String ext = null;
        // Only a dot after the first character counts as the start of an extension.
        if (extIndex > 0) {
            ext = controlName.substring(extIndex, controlName.length());
        }

        String prefix = controlName.substring(0, controlName.indexOf("_"));
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(Integer.toHexString(this.hashCode()));
        builder.append("_");
        builder.append(Integer.toHexString(sheetIndex));
        if (ext != null) {
            builder.append(ext);
        }

        builder.insert(0, '\\');
        builder.insert(0, AppPaths.getPath(6));
        return builder.toString();
    }

    @Override
    public void initProperties() {
        SheetModel sheetDrawLayer = this.document.getPageLayer();
        if (sheetDrawLayer != null) {
            boolean found = false;
            if (this.shapes == null) {
                this.shapes = new ArrayList();
            } else {
                this.flushShapes();
            }

            if (UIConstants.OS == 0) {
                ISolidObject[] objects = ShapeUtil.collectPlaceholders(sheetDrawLayer);
                objects = ShapeObjectUtils.flattenGroupArray(objects);
                objects = ShapeObjectUtils.filterType35Objects(objects);
                if (objects != null) {
                    ISolidObject obj = null;
                    OleObject2 original = null;
                    OleObject2 copy = null;

                    // Walking backwards stores the clones in the reverse of the collected order.
                    for(int index = objects.length - 1; index >= 0; --index) {
                        obj = objects[index];
                        if (obj != null && obj.getObjectType() == 35) {
                            original = (OleObject2)obj.getDataByPointer();
                            if (original != null) {
                                // The clone, not the page's own object, is hosted here;
                                // flushShapes later reaches the original through getParent.
                                copy = (OleObject2)original.clone();
                                copy.setParent(original);
                                this.shapes.add(copy);
                                copy.setSolidObject(obj);
                                copy.setHost(this);
                                copy.ensureShape(true);
                                found = true;
                            }
                        }
                    }
                }

                if (found) {
                    this.ensureViewHandle(true);
                }

            }
        }
    }

    @Override
    public boolean canEditInPlace(OleObjectApi shape) {
        return this.mode != 2 && this.mode != 0 && !this.editing;
    }

    @Override
    public void onShapeChanged(OleObjectApi shape) {

    }

    @Override
    public String[] getFieldNames(long handle) {
        // The same four names are returned whatever the handle.
        String[] names = new String[]{"Left", "Top", "Width", "Height"};
        return names;
    }

    static {
        // Default step scale, kept unless tuneRenderParams sets it to 0.6.
        scaleFactor = 0.5F;
    }

}
