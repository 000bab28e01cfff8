/*
 * Keeps slide thumbnails for a view host, either in an external ThumbnailCache or in the shared
 * ImageCache singleton, and records in the entries vector which page indexes have images. Each
 * entry packs a page index and a rendered bit as (index << 1) + bit, so a rendered page 3 is 7 and
 * a stale page 3 is 6; indexOf, isRendered and the invalidation methods all decode this form.
 * scheduleRender pushes indexes onto the IndexStack and starts a RenderThread, which pops them,
 * paints the slides, calls storeImage and sets the rendered bit. Every read goes through
 * fetchImage and then validateSize, so an image of the wrong size comes back as null and marks the
 * cache dirty. dispose nulls the view, stack and entries that the other methods dereference, so it
 * has to be the last call.
 */
package app.slide.view;

import app.slide.page.binder.BinderImpl;

import app.doc.field.ThumbnailCache;
import app.imagecache.DocumentModel;
import app.imagecache.ImageCache;
import app.imagecache.render.RenderContext;
import app.shape.draw.ShapeUtil;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;

import game.commonkit.DocumentFileKit;
import emo.commonkit.image.ImageSaver;
import emo.doors.DoorData;
import emo.doors.ImageObject2;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * 面向若干类型页面视图的缩略图缓存服务（包装底层 {@link ImageCache#getInstance()}）。
 *
 * <p>维护一份缩略图索引缓存（{@link #entries}）和一个待渲染索引栈
 * （{@link #indexStack}），由内部 {@link RenderThread} 后台线程完成实际渲染。</p>
 */
public class ImageCache2 {
	/** 待渲染的页索引栈 */
	IndexStack indexStack = new IndexStack(this);
	/** 已缓存的页索引条目（编码含渲染完成标志位） */
	Vector<Integer> entries = new Vector<Integer>();
	/** 后台渲染线程 */
	private RenderThread worker;     // 后台渲染线程对象
	/**
	 * Volatile because RenderThread clears it at the end of run, on its own thread or on the event
	 * dispatch thread, while scheduleRender reads it to decide whether a new worker is needed.
	 */
	volatile boolean rendering;  // 是否正在渲染的标记
	/** 当前关联的页面宿主视图 */
	ViewHost view;
	/** 为 true 时可直接显示已缓存的图像 */
	boolean ready = true;
	/** 是否为首次启动渲染线程，首次渲染采用 setBusy(true) 处理 */
	private boolean firstStart = true;
	/** 动态大小下触发重新渲染的尺寸误差阈值 */
	static double sizeTolerance = 0.14;// 显示大小超差允许范围(14%)
	/** 是否启用动态（随画板尺寸变化的）缩略图尺寸 */
	boolean dynamicSize;
	/** 文档类型 10 的缓存键前缀 */
	private final char nodeCode = 'n';
	/** 文档类型 3 的缓存键前缀 */
	private final char sheetCode = 's';
	/** 文档类型 11 的缓存键前缀 */
	private final char mapCode = 'm';
	/** 文档类型 13 的缓存键前缀 */
	private final char drawingCode = 'd';
	/** 未知页面类型的兜底编码 */
	private final char defaultCode = 'k';
	/** 当前宿主的文档类型 */
	int docType;
	/** 当前关联的文档数据模型 */
	private DocumentModel document;
	/** 缓存是否处于脏状态，需要整体重绘 */
	private boolean dirty;
	/** 渲染阶段使用的渲染上下文 */
	RenderContext renderContext;
	/** 生成缓存键时使用的类型前缀字符 */
	private char keyPrefix;
	/** 外部提供的可选图像缓存 */
	ThumbnailCache externalCache;

	/**
	 * 构造函数，根据宿主视图初始化缓存。
	 *
	 * <p>根据文档类型决定是否启用动态尺寸，并获取可选的外部图像缓存。</p>
	 *
	 * @param view 页面视图宿主，提供文档模型和类型
	 */
	public ImageCache2(ViewHost view) {
		this.view = view;
		document = view.getModel();
		docType = view.getState();
		// The prefix is fixed here from the host's state, so every key built later uses it.
		keyPrefix=typeCode(docType);// 存放类型区别字符

		// Only type 10 hosts can turn on dynamic size or get an external cache; for every other
		// type externalCache stays null and all keys and images go through the internal
		// ImageCache.
		if (docType==10) {// 判断是否使用动态尺寸
			dynamicSize = document.usesDynamicSize();
			EditorHost host = null;
			if ((host =  document.getEditorHost()) != null)
				externalCache = host.thumbnailCache;//获得外部图像缓存
		} else
			dynamicSize = false;
	}

	/**
	 * 从缓存中读取一张位图，不保留引用。
	 *
	 * @param index 页索引
	 * @return 对应页的缓存位图，未命中时返回 {@code null}
	 */
	public BufferedImage loadImage(int index) {// 读取图像，不在图像管理对象中额外保留一份
		return fetchImage(index, false);
	}

	/**
	 * 读取指定页索引的缓存位图。
	 *
	 * <p>通过外部缓存或内部缓存存取，找不到 key 对应数据或尺寸不符时返回 null。</p>
	 *
	 * @param index 页索引
	 * @param fix true表示需要额外保留一份(长驻)
	 * @return 缓存位图；未命中时返回 null
	 */
	public BufferedImage fetchImage(int index, boolean fix) {
		ThumbnailCache cache = externalCache;
		BufferedImage buf = null;
		if (cache != null) {
			// An external lookup uses the slide key and skips the entries check, so a hit does not
			// need a matching entry.
			buf = cache.getImage(document.getSlideKey(index));
		} else if (index >= 0 && indexOf(index) >= 0) {
			// An internal lookup needs an entry for the page, but a stale one is enough, so an old
			// image is still returned if its size passes.
			buf = getCacheStore().fetchImage(buildKey(index), fix);
		}
		return validateSize(buf, index);
	}

	/**
	 * 将一张缩略图位图写入缓存。
	 *
	 * <p>页索引有效时，根据缓存类型（外部/内部）写入 key 对应的数据。</p>
	 *
	 * @param index 页索引
	 * @param buf 需要写入的位图
	 * @param fix true表示需要额外保留一份(长驻)
	 */
	public void storeImage(int index, BufferedImage buf, boolean fix) {
		if (index >= 0) {
			ThumbnailCache cache = externalCache;
			if (cache != null) {
				// Given to the external cache as its last argument: true when this cache is dirty
				// or option 1 of the document info is non-zero.
				boolean flag = (dirty || document.getDocument().getInfo().getOption(1) != 0);
				cache.cacheImage(document.getSlideKey(index), index, buildKey(index), buf, flag);
			} else { // 文件没有提供额外外部缓存服务
				String key = buildKey(index);
				// The old image under the same key is removed before the new one is put in the
				// store.
				getCacheStore().removeImage(key);
				getCacheStore().putImageCached(key, buf, fix, false, true);
			}
		}
	}

	/**
	 * 从缓存中丢弃一张位图。
	 *
	 * @param index 页索引
	 * @param fix 传给底层图像缓存的保留标志
	 */
	public void discardImage(int index, boolean fix) {
		if (index >= 0) {
			// Always removes from the shared ImageCache, even when an external cache is set.
			getCacheStore().removeImageForced(buildKey(index), fix);
		}
	}

	/**
	 * 构造指定页索引的缓存键。
	 *
	 * <p>外部缓存下由文档信息、页索引和类型前缀计算哈希码；内部缓存则
	 * 把类型前缀、自身哈希码与页索引拼在一起。</p>
	 *
	 * @param offset 页索引
	 * @return 构造出的缓存键字符串
	 */
	public String buildKey(int offset) {
		// Hashing path, name, serial, offset and prefix gives a key that depends only on the
		// document and page, not on this cache object.
		if (externalCache != null) {
			Object[] args = new Object[5];
			args[0] = document.getDocument().getInfo().getPath();
			args[1] = document.getDocument().getName();
			args[2] = Integer.valueOf(document.getDocument().getSerial());
			args[3] = Integer.valueOf(offset);
			args[4] = Character.valueOf(keyPrefix);
			return String.valueOf(ShapeUtil.hashObjects(args)); // 获得对象数组的哈希码
		} else {
			StringBuilder buf = new StringBuilder();
			buf.append(keyPrefix);// 存放类型区别字符
			// The object's own hash code keeps keys of different ImageCache2 instances apart in
			// the shared store; prefix 'n', hash code 1234 and page 5 give n12345.
			buf.append(hashCode());//缓存对象自身的哈希码
			buf.append(offset);
			return buf.toString();//字符串化
		}
	}

	/**
	 * 返回图像缓存管理器，用于位图读取
	 * @return 全局图像缓存管理器
	 */
	public ImageCache getCacheStore() {
		return ImageCache.getInstance();
	}

	/**
	 * 返回当前已缓存的页索引条目向量。
	 *
	 * @return 已缓存的页索引条目向量（编码含渲染完成标志）
	 */
	public Vector getEntries() {
		return entries;
	}

	/**
	 * 标记所有缓存条目失效（不设置脏标志）。
	 */
	public void invalidate() {// 作废缓存条目
		invalidateEntries(false);
	}

	/**
	 * 清除所有缓存条目的渲染完成标志，条目位置保持不变。
	 *
	 * @param bool true表示同时把脏标志置为 true
	 */
	public void invalidateEntries(boolean bool) {
		// While ShapeUtil.suspendFlag is set nothing changes, not even the dirty flag.
		if (ShapeUtil.suspendFlag) return;

		int count = entries.size();
		if (count > 0) {
			Integer tmp;
			for (int i = 0; i < count; i++) {
				// Shifting right and then left clears only the rendered bit, so 7 becomes 6:
				// indexOf still finds the page but isRendered returns false. Reinserting at i
				// keeps the order of the entries.
				tmp = Integer.valueOf(entries.remove(i).intValue() >> 1 << 1);
				entries.insertElementAt(tmp, i);
			}
		}
		if (bool) // 需要重新渲染
			dirty = true;
	}

	/**
	 * 清除指定页索引缓存条目的渲染完成标志，并设置脏标志。
	 *
	 * <p>条目保持在原来的位置。</p>
	 *
	 * @param offset 页索引
	 */
	public void markStale(int offset) {
		if (ShapeUtil.suspendFlag) return;

		int index = indexOf(offset);
		// Only the first entry for the offset is cleared, since indexOf stops at the first match;
		// dirty is set even when the offset has no entry.
		if (index != -1 && !entries.isEmpty()) {
			Integer tmp = Integer.valueOf(entries.remove(index).intValue() >> 1 << 1);
			entries.add(index,tmp);
		}
		dirty = true;
	}

	/**
	 * 查询指定页索引的缓存条目是否已完成渲染。
	 *
	 * @param offset 页索引
	 * @return 已渲染返回true,未渲染或者不存在返回false
	 *
	 * */
	public boolean isRendered(int offset) {// offset为整型索引号
		int index = indexOf(offset);
		if (index != -1) {
			int val = ((Integer)entries.get(index)).intValue();
			return ((val & 1) == 1);
		}
		return false;
	}

	// 释放所有图像
	/**
	 * 释放全部资源：丢弃缓存图像、停止渲染线程、释放持有引用。
	 *
	 * <p>释放范围包括所有缩略图位图、索引栈、条目集合，以及渲染上下文引用。</p>
	 */
	public void dispose() {
		// discardAll reads the page indexes from entries, so it must run before entries is emptied
		// and nulled below.
		discardAll();
		if (worker != null) {
			// cancel only sets a flag that run checks between pages; it does not wait for the
			// thread.
			worker.cancel();
			worker = null;
		}
		if (indexStack != null) {
			indexStack.release();
		}
		if (entries != null)
			entries.removeAllElements();
		// 释放所有图像数组

		view = null;
		indexStack = null;
		entries = null;
		document = null;
		if (renderContext != null) {
			renderContext.dispose();
			renderContext = null;
		}
		externalCache = null;
	}

	// 丢弃所有图像的内部方法
	/**
	 * 丢弃所有缓存条目对应的缩略图位图。
	 *
	 * <p>遍历缓存条目集合，用条目值算出每个页索引，逐个丢弃缓存图像；
	 * 条目集合本身不变。</p>
	 */
	private void discardAll() {
		int size = (entries != null) ? entries.size() : 0;
		for (int index = 0; index < size; index++) {
			// Shifting right by one turns each entry back into its page index and drops the
			// rendered bit.
			discardImage(((Integer)entries.get(index)).intValue() >> 1, false);  // 丢弃页面保留的缓存图像
		}
	}

	/**
	 * 安排图像缓存在后台进行一次渲染。
	 *
	 * <p>mode 为 1 时只压入单个页索引，否则压入整个页索引区间。</p>
	 *
	 * @param start 起始页索引
	 * @param end 结束页索引
	 * @param mode 为1表示只渲染起始页
	 */
	public void scheduleRender(int start, int end, int mode) {
		// 填充图像缓存集合以生成图像
		if (mode != 1)
			indexStack.pushRange(start, end);
		else
			indexStack.push(start);

		// A new worker is made only when none exists or the last one has cleared rendering; while
		// one is running, the indexes just pushed are picked up by its loop.
		if (worker == null || !rendering) {// 初始化构造或重新渲染
			worker = new RenderThread(this, mode);
			worker.setPriority(3);
			if (view != null) {// 这个地方有可能出现null值
				// The first worker runs as its own thread with the busy flag, which turns on the
				// size check and layout update in renderNext. Later workers go through
				// SwingUtilities.invokeLater, so their run method executes on the event dispatch
				// thread rather than on a new thread.
				if (firstStart) {// 初始状态，只运行一次
					worker.setBusy(firstStart);
					firstStart = false;
					worker.start();
				} else {
					SwingUtilities.invokeLater(worker);
				}
			}
			rendering = true;
		}

		if (view != null) {
			// ready records whether the view was already busy before this call. RenderThread shows
			// cached images without redrawing only while ready is true, and run sets it back to
			// true at the end.
			ready = view.isBusy();
			view.setBusy(true);
		}
	}

	// 判断指定索引对象是否已经存在
	/**
	 * 返回指定页索引在缓存条目集合中的位置。
	 *
	 * @param index 页索引
	 * @return 指定页的位置，从0开始；未建立缓存时返回-1
	 */
	public int indexOf(int index) {
		int count = entries.size();
		for (int i = 0; i < count; i++) {
			// Linear scan over the packed entries: entry 9 matches page 4 whether or not its
			// rendered bit is set.
			if (index == ((Integer) entries.get(i)).intValue() >> 1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 将显示在画板中的幻灯片缩略图保存为图像文件，并登记到文档数据中。
	 *
	 * <p>为每张可见幻灯片生成缩略图文件，并以路径构造图像对象存入
	 * 键 <code>150</code> 下；仅适用于文档类型 10。</p>
	 */
	public void saveThumbnails() {
		if (view == null) return;

		if (entries != null && docType == 10) { // 画板上全部页面
			int visibleSlideCount = ((SlideSorterPanel2)view).getVisibleSlideCount();// 画板中显示幻灯片数量
			DocumentModel dm = view.getModel();
			// Clamped so that getSlide is never asked for more slides than the document has.
			if (visibleSlideCount > dm.getSlideCount())
				visibleSlideCount = dm.getSlideCount();
			DoorData dd = dm.getDocument();
			BufferedImage buf = null;
			File f = null;

			PresentationSlide ps;
			int index;
			ThumbnailCache io = externalCache;
			for (int i = 0; i < visibleSlideCount; i++) {
				ps = dm.getSlide(i);
				index = ps.getId();
				// A page without a rendered entry is painted here on the calling thread, with the
				// same size and paint call that RenderThread uses.
				if (!isRendered(index)) {// 是否已经存放在图像集合中
					discardImage(index, true);
					// 自己重新渲染生成图像
					int w = view.getItemCount() - 1;
					int h = view.getSelectionIndex() - 1;
					float scalex = (float)w / (float)dm.getSlideSize().width;
					float scaley = scalex;
					// A view with no width or height ends the whole method, not just this slide,
					// so no later slide gets a file either.
					if (w <= 0 || h <= 0) return;
					buf = new BufferedImage(w, h, (UIConstants.OS == 1) ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_INT_ARGB);
					BinderImpl mgr = ShapeUtil.getEditorFactory();//获得默认的渲染对象
					mgr.setContentObject(ps);//更新关联对象
					if (dm.getViewport() == null || ps == null) return;
					Graphics g = buf.getGraphics();
					ShapeUtil.setSavedIndex(dm.getViewMode());
					try {
						mgr.paintCell(g, 0, 0, w, h, 0, -1, scalex, scaley, true, 1);
						g.dispose();
						g = null;
					} catch(Exception e) {
						g.dispose();
						g = null;
					}
					// The saved index is reset after painting, even when paintCell threw.
					ShapeUtil.setSavedIndex(0);//恢复渲染点
					storeImage(index, buf, false);
					// The entry moves to the end of the vector with the rendered bit set, so page
					// 4 is stored as 9.
					int entryIndex = indexOf(index);
					if (entryIndex != -1) {
						entries.removeElementAt(entryIndex);//刷新缓存索引键
						entries.add(Integer.valueOf((index << 1) + 1));
					} else {//当前没有图像缓存
						entries.add(Integer.valueOf((index << 1) + 1));
					}
				} else {// 读取已缓存的图像
					// This can be null when there is no image or its size fails validateSize, and
					// then no file is written for the slide.
					buf = fetchImage(index, false);
				}
				if (buf != null) {
					// With an external cache the name comes from its directory and the hashed key,
					// so a file that already exists is reused; otherwise each call gets a new
					// temporary name.
					String drive = (io != null) ? io.getDirectory() + buildKey(index) + ".png" :
												  DocumentFileKit.createTempName(".png");
					f = new File(drive);
					if (!f.exists()) {
						ImageSaver.writeImage(buf, drive, 3);
					}

					ImageObject2 rimg = new ImageObject2(drive);// 图像对象只保存图像路径
					// The object holds only the path and is stored under key 150 at the visible
					// position i, not at the slide id.
					dd.putObject(150, i, rimg);

					rimg = null;
				}
			}
		}
	}

	// 结束后台渲染线程
	/**
	 * 请求结束后台渲染器的运行。
	 *
	 * <p>只作出请求，对线程何时关闭不做保证。</p>
	 *
	 * @return 始终返回 false
	 */
	public boolean cancelWorker() {
		// This also clears the pending stack, and false is returned whether or not a worker
		// existed.
		if (worker != null)
			worker.cancelAll();
		return false;
	}

	/**
	 * 查询是否存在当前正在执行渲染任务的活动后台渲染器。
	 *
	 * @return 存在渲染工作器且仍存活时返回true,否则返回false
	 */
	public boolean isWorking() {
		if (worker != null)
			return worker.isAlive();
		return false;
	}

	/**
	 * 渲染缩略图前把页面中的对象重新设为显示。
	 *
	 * <p>仅对文档类型 10 且会话活动时生效：页面只有一个对象时将其显示，
	 * 否则只显示对象类型为 8 的对象。</p>
	 *
	 * @param slide 需要展开隐藏对象的幻灯片内容对象
	 */
	public void unhideObjects(SheetModel slide) {
		if (docType == 10 && ShapeUtil.isSessionActive() && slide != null) {
			ISolidObject so[] = slide.getChildren();
			int oCount = (so != null) ? so.length : 0;
			for (int j=0; j<oCount; j++) {
				// A single child is shown whatever its type; with more children only those of
				// object type 8 are shown, and the rest keep their hide state.
				if (oCount <= 1 || so[j].getObjectType() == 8)
					so[j].setHide(0);
			}
		}
	}

	/**
	 * 把一张缩略图位图直接放入缓存。
	 *
	 * <p>当图像不为空且条目集合中尚无该页索引的已渲染条目时才放入。</p>
	 *
	 * @param buf 缩略图图像
	 * @param index 图像的页索引
	 */
	public void cacheImage(BufferedImage buf, int index) {
		// Only a rendered entry for the page counts here, so a stale entry for the same page does
		// not stop a second entry being appended.
		if (buf != null && !entries.contains((index << 1) + 1)) {
			storeImage(index, buf, true);
			entries.add(Integer.valueOf((index << 1) + 1));
		}
	}

	/**
	 * 为前 nimg 个页索引登记已渲染的缓存条目。
	 * @param nimg 需要登记的页数
	 */
	public void addPlaceholders(int nimg) {
		for (int i=0; i<nimg; i++) {
			// Entries are added for pages 0 to nimg-1 without storing any image, so isRendered
			// becomes true for those pages.
			if (!entries.contains((i << 1) + 1))
				entries.add(Integer.valueOf((i << 1) + 1));
		}
	}

	/**
	 * 检测图像尺寸的有效性。
	 *
	 * <p>比较缓存位图的尺寸与当前宿主预期的尺寸，尺寸偏差超出容差时标记
	 * 缓存为脏并返回 null。</p>
	 *
	 * @param image 需要检查尺寸的位图
	 * @param index 位图对应的页索引
	 * @return 尺寸有效时返回原图像，否则返回 null
	 */
	public BufferedImage validateSize(BufferedImage image, int index) {
		if (image == null || view == null) return null;
		double old_w, old_h;
		old_w = image.getWidth();
		old_h = image.getHeight();
		// The expected size is the item count and selection index minus one, the same values
		// RenderThread uses as width and height.
		int w = view.getItemCount() - 1;
		int h = view.getSelectionIndex() - 1;
		boolean masterTag = (docType == 11);
		if (masterTag) {//非母版页缩小缩略图尺寸
			// For type 11, an index whose value shifted right by 29 is 1 counts as a master page
			// and keeps full size; any other page is cut to 80%, so 100 becomes (int)(101 * 0.8) -
			// 1 = 79.
			boolean master = (index>>29 == 1);
			if (!master) {
				w = (int)((w+1)*0.8)-1;
				h = (int)((h+1)*0.8)-1;
			}
		}
		// Errors are measured against the cached image. For a 100-pixel image, an expected width
		// of 86 gives 0.14, which is not above sizeTolerance and passes; 85 gives 0.15 and is
		// rejected.
		double err1 = Math.abs(w - old_w)/old_w;// 计算新旧图像尺寸的误差量
		double err2 = Math.abs(h - old_h)/old_h;
		boolean sizeFlag = (err1 > sizeTolerance || err2 > sizeTolerance);
		if (sizeFlag && !dirty)// 新旧图像出现明显的尺寸差别，需要重新渲染
			dirty = true;
		return (sizeFlag ? null : image);
	}

	/**
	 * 将文档类型映射为缓存键的类型前缀字符。
	 *
	 * @param docType 文档类型码
	 * @return 对应缓存键的类型前缀字符；未识别的类型返回默认前缀 'k'
	 */
	private char typeCode(int docType) {// 区别所有缓存键的区别字符
		// Type 3 maps to 's', 13 to 'd', 11 to 'm' and 10 to 'n'; any other type maps to 'k'.
		switch(docType) {
			case 3:
				return sheetCode;
			case 13:
				return drawingCode;
			case 11:
				return mapCode;
			case 10:
				return nodeCode;
		}
		return defaultCode;
	}

	/**
	 * 新建并初始化渲染上下文。
	 */
	public void initRenderer() {
		renderContext = new RenderContext();
		renderContext.setThumbnailMode(true);
	}

	/**
	 * 设置脏标志。
	 *
	 * @param bool 新设置的脏标志，true表示需要重新渲染
	 */
	public void setDirty(boolean bool) {
		this.dirty = bool;
	}

}
