/*
 * Runs in the background, popping page indices from the owning ImageCache2's index stack and
 * drawing each slide into a BufferedImage sized to the view's items. Each image is stored in the
 * cache and passed to the view. run calls renderNext until it is cancelled, the stack is empty or
 * the editor host is closing, then clears the busy and rendering flags and sets ready. Cache
 * entries are Integers packed as (id << 1) + 1, and their low bit tells renderNext whether a
 * cached image can be shown as is. The externally set busy flag turns on a size-drift check and a
 * one-time layout refresh of presentation slides.
 */
package app.slide.view;

import app.slide.page.binder.BinderImpl;

import app.chart.style.LayoutRecord;
import app.editor.input.TextContent;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.player.ui.SlideshowPanel2;
import app.shape.draw.ShapeUtil;
import app.sheet.edit5.AttrApplier;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;

import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * 缓存幻灯片缩略图的后台渲染线程。
 *
 * <p>从所属 {@link ImageCache2} 的 {@link IndexStack} 中逐个取出待处理的
 * 页索引，把对应幻灯片绘制成位图并写入缓存，完成后把结果交给界面显示。</p>
 */
class RenderThread extends Thread {
    /** 是否已被取消执行 */
    private boolean cancelled;
    /** 可缓存的图像数量上限 */
    private int batchSize = 15;
    /** 首次启动渲染线程时置位的标志 */
    private boolean busy;

    /**
     * Shared owner whose index stack, entry vector and rendering/ready flags this thread reads and
     * writes.
     */
    final ImageCache2 cache;

    /**
     * A mode above 7 replaces the default limit with twice its value; for example, mode 9 gives 18
     * and mode 5 keeps 15.
     */
    public RenderThread(ImageCache2 cache, int mode) {
        this.cache = cache;
        if (mode > 7)//可缓存图像数量
            batchSize = mode * 2;
    }

    /** 请求中断后台渲染任务。 */
    public void cancel() {//取消当前渲染任务
        // Only raises the flag, so the page being drawn still finishes; run stops before the next
        // page and renderNext skips handing over its result.
        cancelled = true;
    }

    /**
     * 取消渲染并清空待处理索引栈。
     */
    final void cancelAll() {//取消当前渲染任务
        // Emptying the stack also drops queued indices that a later run would otherwise pick up.
        cancelled = true;
        cache.indexStack.clear();//清空索引集合
    }

    /** 判断渲染线程是否带有首次启动标志。 */
    private boolean isBusy() {
        return busy;
    }

    /**
     * run clears this flag at its end, so it must be set again before each run that needs the
     * first-pass behaviour.
     */
    final void setBusy(boolean b) {
        busy = b;
    }

    /**
     * 渲染线程主体：先刷出图像缓存，逐个取出索引栈渲染页面，
     * 完成后复位所属 ImageCache2 的渲染标志。
     */
    @Override
    public void run() {//完成渲染的流程控制
        // With no view nothing is drawn, but the flags below are still reset so the cache is not
        // left marked as rendering.
        if (cache.view != null) {
            try {
                cache.getCacheStore().flushRetained();//图像缓存管理对象刷出之前保留的条目
                cache.view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // All three conditions are checked again before every page, so cancelling or
                // closing stops the loop between pages.
                while (!cancelled && !cache.indexStack.isEmpty() && !cache.view.getModel().getEditorHost().isClosing()) {
                    renderNext();//开始渲染数据
                }
                cache.view.setCursor(Cursor.getDefaultCursor());
                if (cache.view instanceof SlideshowPanel2)
                    ((SlideshowPanel2)cache.view).repaint();
            } catch (Exception e){}
        }
        // Reached even after a swallowed exception, so the owner always sees rendering finished
        // and ready set.
        setBusy(false);
        cache.rendering = false;
        cache.ready = true;
    }

    /**
     * 渲染栈顶待处理的一个页索引。
     *
     * <p>从索引栈取页索引，能直接使用缓存图像时直接显示，否则按目标
     * 尺寸绘制幻灯片、写入缓存并把结果交给界面显示。</p>
     */
    void renderNext() {
        try {
            BufferedImage buf;
            // A popped -1 means there is no page to process.
            int next = cache.indexStack.pop();//获得待处理整数索引
            if (next != -1) {
                DocumentModel dm = cache.view.getModel();
                float sclx, scly;
                int w = cache.view.getItemCount() - 1;
                int h = cache.view.getSelectionIndex() - 1;
                SheetModel item = cache.view.getItem(next);
                if (item == null) return;//该页面幻灯已经不存在
                boolean masterTag = (cache.docType == 11);
                // In document type 11, non-master items are drawn at 80%; for example, w 199
                // becomes (int)(200*0.8)-1 = 159.
                if (masterTag && !item.isMaster()) {//修改缩略图尺寸
                    w = (int)((w+1)*0.8)-1;
                    h = (int)((h+1)*0.8)-1;
                }
                // Scale is taken from width only, and scly copies it, so the slide keeps its
                // aspect ratio.
                sclx = (float)w / dm.getSlideSize().width;
                scly = sclx;
                // A non-positive size aborts before any image is allocated or stored.
                if (w <= 0 || h <= 0) return;
                buf = null;
                int id=-1;
                boolean flag = true;
                if (cache.view != null) {
                    // Master mode keys the cache by a key computed from the layout; otherwise it
                    // uses the item id.
                    id = masterTag? ShapeUtil.computeObjectKey((SlideLayout)item) : item.getId();
                    buf = cache.fetchImage(id, true);
                    //查询缓存条目的渲染标志
                    int index = cache.indexOf(id);
                    // Without an entry the flag stays true, so a fetched image alone can still be
                    // shown directly.
                    if (index != -1) {
                        int state = ((Integer)cache.entries.get(index)).intValue();
                        flag = ((state & 1) == 1);
                    }//是否需要重新渲染(flag=false)
                    // Shown without redrawing only when the cache is ready, the entry's low bit is
                    // set and an image exists.
                    if (cache.ready && flag && buf != null) {//直接显示缓存图像
                        cache.view.setItemImage(next, buf);
                        return;
                    }
                }
                boolean sizeFlag = false;
                // Relative size drift: an old width of 200 and a w of 230 give 0.15, which forces
                // a redraw if it exceeds sizeTolerance.
                if (isBusy() && cache.docType==10 && cache.dynamicSize && buf != null) {//根据ui尺寸，确定是否重新生成缓存项目
                    double old_w = buf.getWidth();
                    double old_h = buf.getHeight();
                    double err1 = Math.abs(w - old_w)/old_w;
                    double err2 = Math.abs(h - old_h)/old_h;
                    sizeFlag = (err1 > ImageCache2.sizeTolerance || err2 > ImageCache2.sizeTolerance);
                }
                // layoutChanged makes this refresh happen once per slide, even across later busy
                // passes.
                if (isBusy() && item.isPresentation()) {//首次渲染时更新幻灯片的版式
                    PresentationSlide slide = (PresentationSlide)item;
                    int fachId = slide.getLayoutId();
                    // The stored layout id is mapped to a document layout id, and the old value is
                    // kept as the template id.
                    int layId = dm.mapIndex(fachId);
                    LayoutRecord lr = slide.getLayoutRecord();//获取当前版式特征
                    if (!slide.layoutChanged) {//是否已更换版式
                        slide.layoutChanged = true;
                        slide.setLayoutId(layId);//更新版式
                        slide.setLayoutModel(dm.getFlatById(layId));
                        slide.setTemplateId(fachId);
                        // The old layout record is adjusted against the new layout before the
                        // slide is refreshed.
                        LayoutRecord nlr = SlideUtils.adjustLayoutRecord(slide.getLayout(), lr);
                        slide.setLayoutRecord(nlr);
                        SlideUtils.refreshLayout(slide, false);
                        DoorData dd = dm.getDocument();
                        // Each placeholder is re-parented. Text content of type 25 is copied into
                        // document slot 48 at its data pointer; other content is attached to the
                        // slide.
                        ArrayList holder = slide.getPlaceholderObjects();//待更新的占位对象集合
                        for (int i = 0; i < holder.size(); i++) {
                            ISolidObject obj = (ISolidObject)holder.get(i);
                            obj.setParent(slide);//修改父对象
                            if (obj.getPlaceHolderType() == 25)
                            {
                                SolidContentInterface sci = obj.getDataByPointer();
                                int dataIndex = obj.getDataPointer();
                                if (sci != null && sci instanceof TextContent)
                                {
                                    dd.setAt(48, dataIndex, AttrApplier.copyToEditable(dm, (TextContent)sci));
                                } else {
                                    AttrApplier.attachObjectToParent(dm, slide, obj);
                                }
                            } else {
                                // Other placeholder types are attached only when their position is
                                // a body position in the new record.
                                if (ShapeUtil.isBodyTypeAt(nlr, obj.getLayoutPosition()))
                                    AttrApplier.attachObjectToParent(dm, slide, obj);
                            }
                            int phType = obj.getPlaceHolderType();
                            if (ShapeUtil.isTitleType(phType) || ShapeUtil.isFooterLike(phType))
                                obj.setWantResetContentSize();
                        }
                    }
                }
                // Redraws unless busy, an image exists, its size is close enough and there is no
                // external cache.
                if (!isBusy() || buf == null || sizeFlag || cache.externalCache != null) {//需要重新绘制位图
                    if (buf == null) {
                        buf = new BufferedImage(w, h, (UIConstants.OS == 1) ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_INT_ARGB);
                    } else {
                        // The existing image is reused only when it already matches w by h;
                        // otherwise a new one with the OS-dependent pixel type replaces it.
                        int new_w = buf.getWidth(null);
                        int new_h = buf.getHeight(null);
                        if (w - new_w != 0 || h - new_h != 0)
                            buf = new BufferedImage(w, h, (UIConstants.OS == 1) ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_INT_ARGB);
                    }
                    BinderImpl mgr = null;
                    //优先使用已初始化的渲染上下文
                    if (cache.renderContext == null)
                        mgr = ShapeUtil.getEditorFactory();//获得默认的渲染对象
                    else
                        mgr = cache.renderContext;
                    mgr.setContentObject(item);//更新关联对象
                    cache.unhideObjects(item);
                    // Returning here skips storing, so the entry's flag is left unchanged.
                    if (dm.getViewport() == null || item == null || buf == null || id == -1)
                        return;
                    Graphics g = buf.getGraphics();
                    // The saved index holds the view mode only while painting and is reset to 0
                    // after storing.
                    ShapeUtil.setSavedIndex(dm.getViewMode());
                    try {
                        // Paints the whole slide at the origin into w by h using the width-based
                        // scale.
                        mgr.paintCell(g, 0, 0, w, h, 0, -1, sclx, scly, true, 1);
                        g.dispose();
                        g = null;
                    } catch(Exception e) {
                        g.dispose();
                        g = null;
                    }
                }
                // The image is stored even when it was not redrawn, which refreshes its cache
                // position.
                cache.storeImage(id, buf, true);//将整个图像临时缓存起来

                ShapeUtil.setSavedIndex(0);//恢复渲染点
                // Removing and re-adding moves the entry to the end, so the vector runs from
                // oldest to newest; for example, id 6 is stored as 13.
                int index = cache.indexOf(id);
                if (index != -1) {
                    cache.entries.removeElementAt(index);
                    cache.entries.add(Integer.valueOf((id << 1) + 1));
                } else {//当前没有图像缓存
                    cache.entries.add(Integer.valueOf((id << 1) + 1));
                }
                if (!cancelled)
                    cache.view.setItemImage(next, buf);//把绘制结果交给界面显示
            }
        } catch (Exception ex) {}
    }

    /**
     * 尝试从缓存条目中挑选并读取可复用的位图。
     *
     * <p>当缓存条目数量超过上限时，按存入次序找出第一个不在显示页面上的
     * 条目并读取其图像；strict 为 {@code true} 时不读取任何位图。</p>
     *
     * @param strict 为 {@code true} 时不读取位图
     * @return 可复用的位图；当不需要或无合适条目时返回 {@code null}
     */
    private BufferedImage pollImage(boolean strict) {//strict=false时读取不在当前显示上的位图
        BufferedImage img = null;
        // For example, 17 entries with a limit of 15 and strict false give 3, so the three oldest
        // entries are examined.
        int diff =  cache.entries.size() - batchSize + ((strict)? 0 : 1);
        if (diff > 0) {
            int entry = 0;
            for (int j = 0; j < diff; j++) {
                // Shifting right drops the rendered bit and recovers the id.
                entry = ((Integer)cache.entries.get(j)).intValue() >> 1;
                boolean used = isOnPage(entry);
                if (!strict && !used) {//使用可用图像
                    img = cache.loadImage(entry);
                    break;
                }
            }
        }
        return img;
    }

    /**
     * 判断给定索引对应的项目当前是否在画板显示范围之内。
     *
     * <p>仅对文档类型 10 有效，检查画板中显示的前若干张幻灯片的索引。</p>
     *
     * @param index 页索引
     * @return 该页索引对应的项目在显示页面上时返回 {@code true}
     */
    private boolean isOnPage(int index) {//判断当前页索引对象是否在画板显示范围之内？
        // Only document type 10 has visible pages; every other type reports false.
        if (cache.docType != 10) return false;
        int visible = ((SlideSorterPanel2)cache.view).getVisibleSlideCount();
        DocumentModel dm = cache.view.getModel();
        // Limits the check to the smaller of the visible count and the slide count.
        int count = (visible < dm.getSlideCount()) ? visible : dm.getSlideCount();
        // Compares ids of the first count slides, walking from the last of them back to the first.
        for (int i = count; i > 0; i--)
            if (dm.getSlide(i-1).getId() == index)
                return true;
        return false;
    }
}
