package emo.spreadsheet;

import app.hyperlink.dialog.BorderState;
import app.task.LineColorUndo;
import app.task.PropertyUndoAction;
import app.sheet.edit2.MergeRegionManager;
import app.names.RangeSelection;
import sheet.edit.CompoundEdit;
import app.util.text.ContentHelper;
import app.view.grid.paint.ColorSetter;
import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;
import emo.doors.Anchored;
import emo.doors.BaseSheet;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.util.Vector;

/**
 * 描述了一个工作表.主要包括工作表外观的各种属性, 数据区域, 以及各种对象集
 */
public class SheetContent extends BaseSheet implements Anchored, Disposable, SheetModel2 {

	/**
	 * 拥有这个工作表的视图.我们要通过它获取默认属性
	 */
	public SpreadsheetView sheet;

	/**
	 * 存储这个工作表的数据与非数据属性
	 */
	private DoorData attributeStore;

	/**
	 * 存储这工作表中数据表格
	 */
	public CellGrid cellTable;

	public int sheetIndex;

	/**
	 * 缓存的工作表名字
	 */
	private String name;

	/**
	 * 用于标识工作表属性的一些特征
	 * <pre>
	 *     位              功能
	 *      0      标识行折叠
	 *      1		标识列折叠
	 *      2		标识锁定
	 * </pre>
	 */
	private byte flags;

	private byte anchorType;

	/**
	 * 默认行高, -1 表示使用所属视图的默认值
	 */
	private int lastEditIndex = -1;

	/**
	 * 默认列宽, -1 表示使用所属视图的默认值
	 */
	private int borderWidth = -1;

	/**
	 * 缓存的总高度
	 */
	public int cachedHeight = -1;

	/**
	 * 缓存的总宽度
	 */
	public int cachedCol = -1;

	public int activeId = -1;

	private boolean autoRecalc;

	/**
	 * 缓存的工作表背景图片
	 */
	private java.awt.Image image;

	private Vector tags;

	private Vector links;

	private Vector commentRanges;

	private Vector guides;

	private CellArea[] hyperlinks;

	/**
	 * 扫描本表格中的所有行状态: 0 未扫描, 1 存在, -1 不存在
	 * @see #countLinesBefore(boolean, int)
	 */
	public byte rowScanState;

	/**
	 * 扫描本表格中的所有列状态: 0 未扫描, 1 存在, -1 不存在
	 * @see #countLinesBefore(boolean, int)
	 */
	public byte colScanState;

	/**
	 * 缓存的行计数, -1 表示没有
	 */
	public int cachedRowCount;

	/**
	 * 缓存的列计数, -1 表示没有
	 */
	public int cachedColCount;

	private static int defaultWidth = DlgUtility.toPixels(409.0F);

	private int[] rowIndexes;

	private int[] colIndexes;

	@Override
	public int addObject(CellArea arr) {
		// Loads or refreshes the cached array before searching, so the duplicate check below sees
		// the stored objects.
		loadObjects();

		// With no cached array, the property list (210, 15) is replaced by a single id here, even
		// if entries were already stored under it.
		if (hyperlinks == null) {
			hyperlinks = new CellArea[1];
			hyperlinks[0] = arr;
			int i = storeValues(new Object[]{
					new Integer(arr.getRow()),
					new Integer(arr.getColumn()),
					new CellRange(arr.getLeft(), arr.getTop(), arr.getRight(),
							arr.getBottom()),
					arr.getStyle(),});
			setProperty(210, 15, new int[]{i});
			arr.setIndex(0);
			return 0;
		}

		int blankPosition = -1;

		// A matching object returns its existing slot at once, so an object is never stored twice.
		// The first empty slot is remembered so it can be reused.
		for (int p = 0; p < hyperlinks.length; p++) {
			if (hyperlinks[p] == null) {
				if (blankPosition == -1) {
					blankPosition = p;
				}
			} else if (hyperlinks[p].sameAs(arr)) {
				arr.setIndex(p);
				return p;
			}
		}

		if (blankPosition != -1) {
			hyperlinks[blankPosition] = arr;
			Object[] obs = {
					new Integer(arr.getRow()),
					new Integer(arr.getColumn()),
					new CellRange(arr.getLeft(), arr.getTop(), arr.getRight(),
							arr.getBottom()), arr.getStyle(),};
			int[] arrs = (int[]) getProperty(210, 15);
			
			// Reuses the stored value id kept for the empty slot instead of adding a new one, so
			// the id list keeps its length.
			replaceValues(arrs[blankPosition], obs);
			arr.setIndex(blankPosition);
			return blankPosition;
		}

		CellArea[] ans = new CellArea[hyperlinks.length + 1];
		System.arraycopy(hyperlinks, 0, ans, 0, hyperlinks.length);
		ans[hyperlinks.length] = arr;
		hyperlinks = ans;
		arr.setIndex(hyperlinks.length - 1);
		int id = storeValues(new Object[]{
				new Integer(arr.getRow()),
				new Integer(arr.getColumn()),
				new CellRange(arr.getLeft(), arr.getTop(), arr.getRight(),
						arr.getBottom()), arr.getStyle(),});
		int[] arss = (int[]) getProperty(210, 15);

		// The id list grows in step with hyperlinks, so position p in it always names the stored
		// values for hyperlinks[p].
		arss = SheetUtils.growIntArray(arss, arss.length + 1);
		arss[arss.length - 1] = id;
		
		setProperty(210, 15, arss);
		

		return hyperlinks.length - 1;
	}

	/**
	 * 返回此工作表的所有区域对象
	 * 
	 * @return 返回所有区域对象
	 */
	@Override
	public CellArea[] loadObjects() {
		// The cache is used unless the view asks for a refresh. Otherwise the objects are rebuilt
		// from the stored ids.
		if (hyperlinks != null && !sheet.needsRefresh()) {
			return hyperlinks;
		}
		int[] arss = (int[]) getProperty(210, 15);
		if (arss == null) {
			return hyperlinks;
		}
		int count = arss.length;
		if (count > 0) { // 有对象
			hyperlinks = new CellArea[count];
			for (int a = 0; a < count; a++) {
				// Ids of 250 or less are skipped, so those slots stay null and later become free
				// slots for addObject.
				if (arss[a] <= 250) {
					continue;
				}
				Object[] obj = getValues(arss[a]);
				RangeSelection image = new RangeSelection(this);
				image.setIndex(a);
				image.setRow((Integer) (obj[0]));
				image.setColumn((Integer) (obj[1]));
				CellRange cr = (CellRange) obj[2];
				image.setLeft(cr.getLeft());
				image.setTop(cr.getTop());
				image.setRight(cr.getRight());
				image.setBottom(cr.getBottom());
				image.setFormat((SheetStorage) (obj[3]));
				image.refresh();
				hyperlinks[a] = image;
			}
		}
		return hyperlinks;
	}

	/**
	 * 返回指定索引位置的对象
	 * 
	 * @return 返回对象
	 */
	@Override
	public CellArea getObject(int index) {
		if (hyperlinks == null) {
			loadObjects();
		}
		if (hyperlinks == null || index >= hyperlinks.length) {
			return null;
		}
		return hyperlinks[index];
	}

	/**
	 * 设置指定索引位置上的对象
	 * 
	 * 
	 * @param index
	 *            对象索引
	 * @param ea
	 *            对象
	 */
	@Override
	public void setObject(int index, CellArea ea) {
		// A null object or an index past the end triggers a reload. If the index is still out of
		// range after that, nothing is stored.
		if (ea == null || index >= hyperlinks.length) {
			loadObjects();
			if (ea == null || index >= hyperlinks.length) {
				return;
			}
		}
		hyperlinks[index] = ea;
		Object[] obs = {
				new Integer(ea.getRow()),
				new Integer(ea.getColumn()),
				new CellRange(ea.getLeft(), ea.getTop(), ea.getRight(),
						ea.getBottom()), ea.getStyle(),};
		int[] arss = (int[]) getProperty(210, 15);
		replaceValues(arss[index], obs);
	}

	/**
	 * 复制全部对象至目标工作表内
	 * 
	 * @param tar
	 *            目标工作表
	 */
	@Override
	public void copyObjectsTo(SheetModel2 tar) {
		if (hyperlinks == null || hyperlinks.length == 0) {
			loadObjects();
			if (hyperlinks == null || hyperlinks.length == 0) {
				return;
			}
		}
		int length = hyperlinks.length;
		CellArea[] objs = new CellArea[length];
		// Slots that are null in the source keep id 0 in the target's list, so the target's
		// indexes line up with the source's.
		int[] arss = new int[length];
		for (int i = 0; i < length; i++) {
			if (hyperlinks[i] != null) {
				// Each copy is pointed at the target sheet and marked dirty, and its values are
				// stored in the target's own store, not this one.
				CellArea eas = (CellArea) hyperlinks[i].copy();
				eas.setModel(tar);
				eas.setDirty(true);
				eas.refresh();
				objs[i] = eas;
				Object[] obs = {
						new Integer(eas.getRow()),
						new Integer(eas.getColumn()),
						new CellRange(eas.getLeft(), eas.getTop(),
								eas.getRight(), eas.getBottom()),
						eas.getStyle(),};
				arss[i] = tar.storeValues(obs);
			}
		}
		tar.setObjects(objs);
		tar.setProperty(210, 15, arss);
		
	}
	
	/**
	 * 设置这个工作表中的所有区域对象
	 * 
	 * @param objs
	 *            区域对象
	 */
	@Override
	public void setObjects(CellArea[] objs) {
		hyperlinks = objs;
	}

	/**
	 * 将文件设置为工作表的背景图像.
	 * <p>
	 * 文件位置将会记录在一个内部属性中.
	 * </p>
	 * 
	 * @param f
	 *            用作工作表背景的图像文件
	 */
	@Override
	public void setImageFile(File f) {
		setImagePath(f != null ? f.getAbsolutePath() : null);
	}

	/**
	 * 返回工作表背景图像, 已缓存时直接返回缓存的图像
	 * 
	 * @return an Image object
	 */
	@Override
	public java.awt.Image getImage() {
		if (image != null) {
			return image;
		}
		emo.doors.ImageObject2 holder = getImageSource();
		if (holder == null) {
			image = null;
			return null;
		}
		String filePath = holder.resolvePicturePath();
		// Files ending in .wmf are loaded through the scaled image loader instead of the holder.
		if (filePath != null && filePath.toLowerCase().endsWith(".wmf")) {
			image = emo.commonkit.image.CachedImageLoader.getInstance().loadScaled(filePath, -1, -1, 0);
			return image;
		}
		image = holder.getImage(getDataStore());
		return image;
	}

	/**
	 * 返回对象锚定方式
	 * 
	 * @return 类型不大于 65536 时返回 0, 否则返回 4
	 */
	@Override
	public int getAnchorMode() {
		// Uses sheetIndex, the value setStyle stores, to choose between mode 0 and 4.
		if (sheetIndex <= 65536) {
			return 0;
		}
		return 4;
	}

	@Override
	public int indexOfStyle(BorderState style) {
		return attributeStore.indexOfValue(30, style);
	}

	@Override
	public BorderState getStyle(int pos) {
		return (BorderState) (attributeStore.getEntry(30, pos));
	}

	@Override
	public ISolidObject getSolidObject(int pos) {
		Object obj = attributeStore.getEntry(49, pos);
		if (obj instanceof ISolidObject) {
			ISolidObject object = (ISolidObject) obj;
			if (object.getObjectType() == 10) {
				return object;
			}
		}
		return null;
	}

	/**
	 * 设置指定工作表的类型
	 * 
	 * @param style
	 *            the style of the sheet
	 */
	@Override
	public void setStyle(int style) {
		sheetIndex = style;
		setIntProperty(201, 1, sheetIndex);
	}

	/**
	 * 获取当前工作表的类型
	 * 
	 * @return 返回当前工作表的类型
	 */
	@Override
	public int size() {
		return sheetIndex;
	}

	/**
	 * 设置工作表的名字
	 * 
	 * @param name
	 *            名字
	 */
	@Override
	public void setName(String name) {
		this.name = name;
		setProperty(201, 2, name);
	}

	/**
	 * 获取当前工作表的名字,如果没有名字,那么就返回
	 * <code>null</code>
	 * 
	 * @return 当前工作表的名字
	 */
	@Override
	public String getName() {
		if (name != null) {
			return name;
		}
		Object obj = getProperty(201, 2);
		if (obj instanceof String) {
			name = (String) obj;
			return name;
		} else if (obj != null) {
			// A non-String value under the name key is cleared, so the next read returns null
			// without a cast error. The other getters below handle wrong types the same way.
			setProperty(201, 2, null);
		}
		return null;

	}

	/**
	 * 设置是否折叠行
	 * 
	 * @param wrap
	 *            是否折叠
	 * @see #setWrapColumns(boolean)
	 * @see #isWrapRows()
	 */
	@Override
	public void setWrapRows(boolean wrap) {
		if (wrap) {
			flags |= 0x1;
		} else {
			// Clears bit 0 and keeps bits 1 and 2. The mask is applied to the byte, so only its
			// low 8 bits matter.
			flags &= 0xFE;
		}
		// Changing the wrap setting voids the row scan, the row count and the cached height, so
		// all of them are recomputed on next use.
		rowScanState = 0;
		cachedRowCount = 0;
		setIntProperty(201, 4, flags);
		cachedHeight = -1;
		cellTable.clearCache();
		markDirty(16L);
	}

	/**
	 * 是否折叠行
	 * 
	 * @return 是否折叠
	 * @see #setWrapRows(boolean)
	 */
	@Override
	public boolean isWrapRows() {
		if ((flags & 0x1) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 设置是否折叠列
	 * 
	 * @param wrap
	 *            是否折叠
	 * @see #setWrapRows(boolean)
	 * @see #isWrapColumns()
	 */
	@Override
	public void setWrapColumns(boolean wrap) {
		if (wrap) {
			flags |= 0x2;
		} else {
			flags &= 0xFD;
		}
		// Resets the column scan, column count and cached width in the same way as for rows.
		colScanState = 0;
		cachedColCount = 0;
		setIntProperty(201, 4, flags);
		cachedCol = -1;
		markDirty(32L);
	}

	/**
	 * 是否折叠列
	 * 
	 * @return 是否折叠
	 * @see #setWrapColumns(boolean)
	 */
	@Override
	public boolean isWrapColumns() {
		if ((flags & 0x2) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 设置是否这个工作表<code>锁定</code>
	 * 
	 * @param lock
	 *            是否锁定
	 */
	@Override
	public void setLocked(boolean lock) {
		if (lock) {
			flags |= 0x4;
		} else {
			flags &= 0xFB;
		}
		setIntProperty(201, 4, flags);
	}

	/**
	 * 这个工作表是否<code>锁定</code>
	 * 
	 * @return 是否锁定
	 */
	@Override
	public boolean isLocked() {
		if ((flags & 0x4) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 设置工作表的一些标识位
	 * 
	 * @param flags
	 *            位信息
	 */
	@Override
	public void setFlags(byte flags) {
		if (this.flags != flags) {
			this.flags = flags;
			setIntProperty(201, 4, flags);
		}
	}

	/**
	 * 获取工作表的一些标识位
	 * 
	 * @return 位标识
	 */
	@Override
	public byte getFlags() {
		return flags;
	}

	/**
	 * 检测工作表中是否存在满足条件的行或是列.
	 * 
	 * @param isRow
	 *            <strong>true</strong>:行, <strong>false</strong>:列
	 * @param index
	 *            索引, 不小于0时只检测该行或列
	 * @return 是否存在
	 */
	@Override
	public boolean hasLine(boolean isRow, int index) {
		if (index >= 0) {
			return isRow ? isRowVisible(index) : isColumnVisible(index);
		}
		if (isRow) {
			if (rowScanState == 0) {
				int rc = getRowCount();
				// With wrapping on and the last used row within the limit, rows past the used area
				// exist, so the answer is yes without scanning.
				if (isWrapRows() && rc <= 1048575) {
					rowScanState = 1;
					return true;
				}
				// A count of -1 leaves rowScanState at 0, so the scan is tried again on the next
				// call.
				if (rc != -1) {
					rowScanState = -1;
					int r = rc;
					while (r-- > 0) {
						if (isRowVisible(r)) {
							rowScanState = 1;
							break;
						}
					}
				}
			}
			if (rowScanState > 0) {
				return true;
			}
		} else {
			if (colScanState == 0) {
				int cc = getColumnCount();
				if (isWrapColumns() && cc <= 16383) {
					colScanState = 1;
					return true;
				}
				if (cc != -1) {
					colScanState = -1;
					int c = cc;
					while (c-- > 0) {
						colScanState = -1;
						if (isColumnVisible(c)) {
							colScanState = 1;
							break;
						}
					}
				}
			}
			if (colScanState > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 指定位置前满足条件的<code>行或是列</code>数目.
	 * 
	 * @param isRow
	 *            <strong>true</strong>:行, <strong>false</strong>:列
	 * @param index
	 *            索引位置<br>
	 *            - 如果为<code>-1</code>统计全部满足条件的行或是列数目
	 * @return 行或是列的数目
	 */
	@Override
	public int countLinesBefore(boolean isRow, int index) {
		if (index >= 0) {
			// Calling with -1 first makes sure cachedRowCount or cachedColCount is filled (or
			// reset to 0) before it is read below.
			if (countLinesBefore(isRow, -1) <= 0) {
				return 0;
			}
			int count = isRow ? getRowCount() : getColumnCount();
			int visible = isRow ? cachedRowCount : cachedColCount;
			if (visible < 0) {
				visible = 0;
			}
			if (index < count) {
				if (visible == 0) {
					return 0;
				} else if (index < count / 2) {
					int countVisible = 0;
					while (index-- > 0) {
						if (hasLine(isRow, index)) {
							countVisible++;
							if (countVisible >= visible) {
								return visible;
							}
						}
					}
					return countVisible;
				} else {
					while (true) {
						if (index >= count) {
							break;
						}
						// 要包含index所占一行的影响
						if (hasLine(isRow, index++)) {
							visible--;
							if (visible == 0) {
								return 0;
							}
						}
					}
					return visible;
				}
			} else {
				boolean wrap = isRow ? isWrapRows() : isWrapColumns();
				if (wrap) {
					// When wrapping is on, every position past count counts as visible; e.g.
					// visible = 5, count = 10, index = 14 gives 5 + 14 - 10 = 9.
					return visible + index - count;
				}
				return visible;
			}
		}
		boolean triRow = hasLine(isRow, -1);
		if (isRow) {
			if (!triRow) {
				cachedRowCount = 0;
				return 0;
			}
			int visible = cachedRowCount;
			int count = getRowCount();
			// A cached -1 means a scan already found no visible lines, so it is treated as 0
			// without rescanning. A cached 0 means the count has not been computed yet.
			if (visible < 0) {
				visible = 0;
			} else if (visible == 0) {
				int i = count;
				while (i-- > 0) {
					if (isRowVisible(i)) {
						visible++;
					}
				}
				// Stores -1 instead of 0 so that "scanned and empty" can be told apart from "not
				// scanned" next time.
				cachedRowCount = (visible == 0) ? -1 : visible;
			}
			if (isWrapRows() && count <= 1048575) {
				// With row wrap on, all rows from count up to 1048576 count as visible; e.g. 7
				// visible of count 100 gives 7 + 1048576 - 100.
				return visible + 1048576 - count;
			}
			return visible;
		} else {
			if (!triRow) {
				cachedColCount = 0;
				return 0;
			}
			int count = getColumnCount();
			int visible = cachedColCount;
			if (visible < 0) {
				visible = 0;
			} else if (visible == 0) {
				int i = count;
				while (i-- > 0) {
					if (isColumnVisible(i)) {
						visible++;
					}
				}
				cachedColCount = (visible == 0) ? -1 : visible;
			}
			if (isWrapColumns() && count <= 16383) {
				// Same rule for columns: rows are capped at 1048576 and columns at 16384.
				return visible + 16384 - count;
			}
			return visible;
		}
	}

	/**
	 * 设置行高的默认值
	 * 
	 * @param lw
	 *            行高
	 */
	@Override
	public void setLineWidth(int lw) {
		updateLineWidth(lw, null);
	}

	/**
	 * 设置行高的默认值
	 * 
	 * @param lw
	 *            行高
	 * @param ce
	 *            用于记录操作的事务
	 * @return 如果行高有变化，返回 true
	 */
	@Override
	public boolean updateLineWidth(int lw, CompoundEdit ce) {
		// An unchanged value returns false with no undo entry and no property write.
		if (lw == lastEditIndex) {
			return false;
		}
		if (ce != null) {
			// The undo entry records the old value before it is overwritten.
			PropertyUndoAction esa = new PropertyUndoAction(this, lastEditIndex, anchorType, true);
			ce.add(esa);
		}
		lastEditIndex = lw;
		// A value of -1 removes the stored property, so the view's default is used again.
		if (lastEditIndex == -1) {
			setProperty(201, 6, null);
		} else {
			// Stored in points; the pixel value is divided by POINT_TO_PIXEL.
			setFloatProperty(201, 6, lastEditIndex / DlgUtility.POINT_TO_PIXEL);
		}
		cachedHeight = -1;
		cellTable.clearCache();
		markDirty(4L);
		return true;
	}

	/**
	 * 获取行高的默认值
	 * 
	 * @return 行高
	 */
	@Override
	public int getLineWidth() {
		// Any value of 0 or less falls back to the owning view's default.
		return (lastEditIndex > 0) ? lastEditIndex : ((ChartPreviewModel) sheet).defaultLineWidth;
	}

	/**
	 * 直接赋予工作表的默认行高
	 * 
	 * @param width
	 *            指定行高
	 */
	@Override
	public void assignLineWidth(int width) {
		lastEditIndex = width;
	}

	/**
	 * 设置默认列宽
	 * 
	 * @param cw
	 *            列宽
	 * @param ce
	 *            用于记录操作的事务
	 */
	@Override
	public void updateBorderWidth(int cw, CompoundEdit ce) {
		if (this.borderWidth == cw) {
			return;
		}
		if (ce != null) {
			PropertyUndoAction esa = new PropertyUndoAction(this, borderWidth, anchorType, false);
			ce.add(esa);
		}
		borderWidth = cw;
		if (borderWidth == -1) {
			setProperty(201, 7, null);
		} else {
			setFloatProperty(201, 7, borderWidth / DlgUtility.POINT_TO_PIXEL);
		}
		cachedCol = -1;
		markDirty(8L);
	}

	/**
	 * 获取默认列宽
	 * 
	 * @return 返回默认列宽
	 */
	@Override
	public int getBorderWidth() {
		return (borderWidth > 0) ? borderWidth : ((ChartPreviewModel) sheet).defaultBorderWidth;
	}

	/**
	 * 返回所有行的总体高度，以最高的范围计算
	 * 
	 * @return 总体高度
	 */
	@Override
	public int getTotalHeight() {
		return computeTotalHeight(sheet.getRevision());
	}

	/**
	 * 返回所有行的总体高度，以最高的范围计算
	 * 
	 * @param init
	 *            传给行高计算的参数
	 * @return 总体高度
	 */
	private int computeTotalHeight(int init) {
		int rc = getRowCount();
		if (rc < 0) {
			rc = 0;
		}
		// Every row from rc through 1048575 is charged the height reported for row rc; e.g. rc = 0
		// gives 1048576 * getRowHeightMode(0, init).
		int total = (1048575 - rc + 1) * getRowHeightMode(rc, init);
		for (int i = rc - 1; i >= 0; i--) {
			total += getRowHeightMode(i, init);
		}
		return total;
	}

	/**
	 * 返回所有行的总体高度，以最高的范围计算
	 * 
	 * @return 总体高度
	 */
	@Override
	public int getCachedHeight() {
		if (cachedHeight < 0) {
			cacheHeight();
		}
		return cachedHeight;
	}

	private void cacheHeight() {
		int rc = getRowCount();
		if (rc < 0) {
			rc = 0;
		}
		// 折叠行时不计入末尾按默认行高计算的行
		cachedHeight = isWrapRows() ? 0 : (1048575 - rc + 1) * getLineWidth();
		for (int i = rc - 1; i >= 0; i--)
			cachedHeight += getRowHeight(i);
	}

	/**
	 * 返回所有列的总体宽度，以最高的范围计算
	 * 
	 * @return 总体宽度
	 */
	@Override
	public int getTotalWidth() {
		return computeTotalWidth(sheet.getRevision());
	}

	/**
	 * 返回所有列的总体宽度，以最高的范围计算
	 * 
	 * @param init
	 *            传给列宽计算的参数
	 * @return 总体宽度
	 */
	private int computeTotalWidth(int init) {
		int cc = getColumnCount();
		if (cc < 0) {
			cc = 0;
		}
		// Every column from cc through 16383 is charged the width reported for column cc.
		int total = (16383 - cc + 1) * getColumnWidthMode(cc, init);
		for (int i = cc - 1; i >= 0; i--)
			total += getColumnWidthMode(i, init);
		return total;
	}

	/**
	 * 返回所有列的总体宽度，以最高的范围计算
	 * 
	 * @return 总体宽度
	 */
	@Override
	public int getCachedWidth() {
		if (cachedCol < 0) {
			cacheWidth();
		}
		return cachedCol;
	}

	private void cacheWidth() {
		int cc = getColumnCount();
		if (cc < 0) {
			cc = 0;
		}
		// 折叠列时不计入末尾按默认列宽计算的列
		cachedCol = isWrapColumns() ? 0 : (16383 - cc + 1) * getBorderWidth();
		for (int i = cc - 1; i >= 0; i--)
			cachedCol += getColumnWidth(i);
	}

	/**
	 * 返回与工作表相连的表格单元合并区域的管理器。
	 * 
	 * @param force
	 *            没有管理器时是否创建
	 * @return 范围管理器
	 */
	@Override
	public MergeRegionManager getRangeStore(boolean force) {
		MergeRegionManager ranges = (MergeRegionManager) getSheetItem(2);
		// With force set, a new manager is created when none exists. It is not registered here.
		if (force && ranges == null) {
			ranges = new MergeRegionManager(this);
		}
		return ranges;
	}

	/**
	 * 获取在指定位置的合并区域的范围
	 * 
	 * @param r
	 *            检测的行索引
	 * @param c
	 *            检测的列索引
	 * @return 返回指定位置的合并区域的范围, 如果为空则返回<code>null</code>
	 */
	@Override
	public CellRange getRangeAt(int r, int c) {
		MergeRegionManager ranges = (MergeRegionManager) getSheetItem(2);
		if (ranges == null) {
			return null;
		} else {
			return ranges.findMergeAt(r, c);
		}
	}

	/**
	 * 设置本工作表的单元格范围
	 * 
	 * @param ranges
	 *            单元格范围集合
	 */
	@Override
	public void setRangeList(Vector ranges) {
		MergeRegionManager rangeStore = getRangeStore(true);
		rangeStore.setMerges(ranges);
	}

	/**
	 * 测试指定的位置是否已经和其它的单元相合并
	 * 
	 * @param r
	 *            检测的行索引
	 * @param c
	 *            检测的列索引
	 * @return 返回是否已经和其它的单元相合并
	 */
	@Override
	public boolean containsCell(int r, int c) {
		MergeRegionManager ranges = (MergeRegionManager) getSheetItem(2);
		if (ranges == null) {
			return false;
		}
		return ranges.containsMerge(r, c);
	}

	/**
	 * 获取本工作表的单元格范围
	 * 
	 * @return 返回单元格范围集合
	 */
	@Override
	public Vector getRangeList() {
		MergeRegionManager ranges = (MergeRegionManager) getSheetItem(2);
		if (ranges == null) {
			return null;
		}
		return ranges.getMerges();
	}

	@Override
	public void setActiveIndex(int index) {
		if (activeId != index) {
			// Under single selection, choosing the view's active sheet stores -1 instead of the
			// index.
			activeId = isSingleSelection() && sheet.getActiveSheetIndex() == index ? -1 : index;
			setIntProperty(201, 18, activeId);
		}
	}

	@Override
	public int getActiveIndex() {
		// activeId is re-read from storage only when the view asks for a refresh; otherwise the
		// cached field is returned.
		if (sheet.needsRefresh()) {
			Object obj = getProperty(201, 18);
			if (obj instanceof Integer) {
				activeId = (Integer) obj;
			}
		}
		return activeId;
	}

	@Override
	public void setAutoRecalc(boolean autoRecalc) {
		if (autoRecalc != this.autoRecalc) {
			this.autoRecalc = autoRecalc;
			setBooleanProperty(201, 19, autoRecalc);
			markDirty(8796093022208L);
		}
	}

	@Override
	public boolean isAutoRecalc() {
		return autoRecalc;
	}

	/**
	 * 直接设置工作表的背景图片，{@link #getImage()}将直接返回该图像
	 * 
	 * @param image
	 *            工作表的背景图片
	 */
	@Override
	public void setImage(java.awt.Image image) {
		this.image = image;
	}

	/**
	 * 设置工作表的背景图片
	 * 
	 * @param file
	 *            背景图片文件所在路径
	 */
	@Override
	public void setImagePath(String file) {
		// Clears both caches before changing the path, so getImage reloads on its next call.
		sheet.resetImageCache();
		image = null;
		if (file == null) {
			setProperty(201, 26, null);
		} else {
			setProperty(201, 26, new emo.doors.ImageObject2(file));
		}
	}

	/**
	 * 以当前显示方式返回工作表背景图像对应的文件
	 * 
	 * @return 工作表背景图像对应的文件，如果不存在背景图片，返回null
	 */
	@Override
	public String getImageDisplayName() {
		emo.doors.ImageObject2 holder = getImageSource();
		return holder != null
				? ContentHelper.displayName(holder.getLinkPath(), holder.resolvePicturePath())
				: null;
	}

	private emo.doors.ImageObject2 getImageSource() {
		Object o = getProperty(201, 26);
		if (o instanceof emo.doors.ImageObject2) {
			return (emo.doors.ImageObject2) o;
		} else if (o instanceof String) {
			// A plain String path is upgraded to an image object and stored. The recursive call
			// then finds that object and returns it.
			setImagePath((String) o);
			return getImageSource();
		} else {
			return null;
		}
	}

	/**
	 * 设置工作表的背景颜色
	 * 
	 * @param color
	 *            背景颜色
	 * @param ce
	 *            复合事务
	 */
	@Override
	public void setFillColor(java.awt.Color color, CompoundEdit ce) {
		if (ce != null) {
			app.task.FillColorUndo esa = new app.task.FillColorUndo(this);
			ce.add(esa);
		}
		setProperty(201, 27, color != null ? color.getRGB() : null);
		sheet.notifyChanged(11, sheet.getRevision());
	}

	/**
	 * 获取工作表的背景颜色,未使用{@link #setFillColor}方法设置时将返回
	 * <code>null</code>
	 * 
	 * @return 工作表的背景颜色
	 */
	@Override
	public java.awt.Color getFillColor() {
		Object obj = getProperty(201, 27);
		if (obj instanceof Integer) {
			return game.commonkit.ColorUtil.toColor((Integer) obj);
		} else if (obj != null) {
			setProperty(201, 27, null);
		}
		return null;
	}

	/**
	 * 设置工作表网格分割线色
	 * 
	 * @param c
	 *            网格分割线颜色
	 * @param ce
	 *            复合事务
	 */
	@Override
	public void dispatchCommand(java.awt.Color c, CompoundEdit ce) {
		if (ce != null) {
			LineColorUndo esa = new LineColorUndo(this);
			ce.add(esa);
		}
		setProperty(201, 28, c != null ? c.getRGB() : null);
		ColorSetter.apply(sheet.getColorScheme(), c);
		sheet.notifyChanged(11, sheet.getRevision());
	}

	/**
	 * 返回工作表网格分割线色
	 * 
	 * @return 网格分割线颜色, 未设置时返回<code>null</code>
	 */
	@Override
	public Color getLineColor() {
		Object obj = getProperty(201, 28);
		if (obj instanceof Integer) {
			return game.commonkit.ColorUtil.toColor((Integer) obj);
		} else if (obj != null) {
			setProperty(201, 28, null);
		}
		return null;
	}

	/**
	 * 如果增加的范围使此工作表的行或列数目超出界限,那么会给出一个超出界限的警告
	 * 
	 * @param cr
	 *            增加的范围
	 * @return 正常时返回<code>null</code>,超出界限时返回警告信息的<code>key</code>.
	 *         如果系统不需要进行验证或范围无效,那么则返回<code>false</code>.
	 */
	public Object validateRanges(CellRange[] cr, int type, boolean isHint) {

		// Returns Boolean false, not null, when neither check is enabled. Callers must tell false
		// ("not checked or invalid range"), null ("within bounds") and a String key ("over the
		// limit") apart.
		if (!isValidationEnabled() && !isBoundsCheckEnabled()) {
			return false;
		}
		int ccol = 0;
		int cr2 = 0;
		int ncc = 0;
		int ncr = 0;
		CellRange crt;
		int c11, c12, c21, c22, mc, mr;
		for (int i = 0; i < cr.length; i++) {
			crt = cr[i];
			c11 = crt.getLeft();
			c12 = crt.getTop();
			c21 = crt.getRight();
			c22 = crt.getBottom();
			// Assumes ccol still holds the previous range's right edge, so the span of range i is
			// measured from where range i-1 ended; e.g. a previous right of 4 and a current right
			// of 9 give 9 - 4 + 1 = 6. For the first range the start is 0, so a right edge of 9
			// counts 10.
			ccol = c21 - ccol + 1;
			// Row spans use the same carry-over as columns: cr2 holds the previous range's bottom
			// edge, and the span is bottom - cr2 + 1.
			cr2 = c22 - cr2 + 1;
			mc = crt.getMaxColumns();
			mr = crt.getMaxRows();
			// Any negative edge makes the whole batch invalid and returns false, even if earlier
			// ranges were already counted.
			if (c11 < 0 || c12 < 0 || c21 < 0 || c22 < 0) {
				return false;
			}

			// Each span is capped at the range's own getMaxColumns() before it is added, so one
			// oversized range adds at most mc to the running total.
			if (ccol < mc) {
				ncc += ccol;
			} else {
				ncc += mc;
			}
			if (cr2 < mr) {
				ncr += cr2;
			} else {
				ncr += mr;
			}
			// Saves this range's far edges so the next iteration measures its span from them.
			ccol = c21;
			cr2 = c22;
			// The check runs once per range against the running totals ncc/ncr, so the first range
			// that pushes past the limit decides the result. An unknown type returns null right
			// after the first range, without checking the rest.
			switch (type) {
			case 2 :
				// Type 2 adds the running column span to the extent across the full column range
				// 0..16383 and compares the sum with 1048576.
				if (getRowExtent(0, 16383, false) + ncc > 1048576) {
					if (isHint) {
						MessageBox.showWarning("w10004");
					}
					return "w10004";
				}
				break;
			case 4 :
				// Type 4 adds the running row span to the extent across the full row range
				// 0..1048575 and compares the sum with 16384.
				if (getColumnExtent(0, 1048575, false) + ncr > 16384) {
					if (isHint) {
						MessageBox.showWarning("w10004");
					}
					return "w10004";
				}
				break;
			case 6 :
				// Types 6 and 8 use only the current range's own rows (c12..c22) or columns
				// (c11..c21) as the base, not the whole sheet.
				if (getRowExtent(c12, c22, false) + ncc > 1048576) {
					if (isHint) {
						MessageBox.showWarning("w10004");
					}
					return "w10004";
				}
				break;
			case 8 :
				if (getColumnExtent(c11, c21, false) + ncr > 16384) {
					if (isHint) {
						MessageBox.showWarning("w10004");
					}
					return "w10004";
				}
				break;
			default :
				return null;
			}

		}
		return null;
	}

	@Override
	public void setTags(Vector bf) {
		tags = bf;
		setProperty(201, 30, app.layout.BorderMatcher.wrap(bf));
	}

	@Override
	public Vector getTags() {
		return tags;
	}

	@Override
	public void setLinks(Vector ir) {
		links = ir;
		setProperty(201, 31, app.layout.BorderMatcher.wrap(ir));
	}

	@Override
	public Vector getLinks() {
		return links;
	}

	@Override
	public void setEdges(Vector bh) {
		commentRanges = bh;
		setProperty(201, 32, app.layout.BorderMatcher.wrap(bh));
	}

	@Override
	public Vector getEdges() {
		return commentRanges;
	}

	@Override
	public void setGuides(Vector bi) {
		guides = bi;
		setProperty(201, 33, app.layout.BorderMatcher.wrap(bi));
	}

	@Override
	public Vector getGuides() {
		return guides;
	}

	@Override
	public void setRowIndexes(int[] rowIndexes) {
		this.rowIndexes = rowIndexes;
	}

	@Override
	public void setColIndexes(int[] colIndexes) {
		this.colIndexes = colIndexes;
	}

	@Override
	public int[] getRowIndexes() {
		return rowIndexes;
	}

	@Override
	public int[] getColIndexes() {
		return colIndexes;
	}

	@Override
	public void setSelectable(boolean isSelectable) {
		setBooleanProperty(201, 35, isSelectable);
	}

	@Override
	public boolean isSelectable() {
		Object obj = getProperty(201, 35);
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		} else if (obj != null) {
			setProperty(201, 35, null);
		}
		return false;
	}

	@Override
	public void setSortIndex(int sortIndex) {
		setIntProperty(201, 36, sortIndex);
	}

	@Override
	public int getSortIndex() {
		Object obj = getProperty(201, 36);
		if (obj instanceof Integer) {
			return (Integer) obj;
		} else if (obj != null) {
			setProperty(201, 36, null);
		}
		return -1;
	}

	@Override
	public void setGroupIndex(int groupIndex) {
		setIntProperty(201, 37, groupIndex);
	}

	@Override
	public int getGroupIndex() {
		Object obj = getProperty(201, 37);
		if (obj instanceof Integer) {
			return (Integer) obj;
		} else if (obj != null) {
			setProperty(201, 37, null);
		}
		return -1;
	}

	@Override
	public void setLayerIndex(int layerIndex) {
		setIntProperty(201, 38, layerIndex);
	}

	@Override
	public int getLayerIndex() {
		Object obj = getProperty(201, 38);
		if (obj instanceof Integer) {
			return (Integer) obj;
		} else if (obj != null) {
			setProperty(201, 38, null);
		}
		return -1;
	}

}
