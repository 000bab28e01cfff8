/*
 * Shows a grid of list-style cells for bullets, numbering or multi-level lists (chosen by mode)
 * and applies the clicked cell to the document or chart selection. buildMenu must run first: when
 * editing is allowed it calls load, which reads a BorderData from the CellBinding. load then calls
 * applySelection to take the current paragraph's levels and deltas, and initCells to fill cells.
 * initCells marks the selection with markSelection or markChart and matches cells against stored
 * list entries. actionPerformed handles cancel, preview and commit, then calls applyStyle, which
 * builds the paragraph(s), fills styleData and hands it back through dataSource.writeTo.
 * clearReference drops this state and clears the static StyleCache.chartStyle.
 */
package app.dialog.numbering;

import game.commonkit.ChartUtils;
import game.commonkit.DlgUtility;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.CellFormat;
import app.editor.input.DocumentPane;
import app.editor.input.TextContent;
import app.barcode.ShapeLayoutUtil;
import app.slide.view.SlideEditorPanel;
import app.chart.style2.BorderData;
import app.preview.PreviewController;
import app.list.format.ListNumbering;
import app.contentcontrol.SelectionGuard;
import app.shape.draw.ShapeUtil;
import doc.paragraph.Paragraph;
import doc.edit.ShapeEditor;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Action;

/**
 * "项目符号和编号"样式选择面板.
 */
public class StylePickerPanel extends EPanel implements ActionListener {

	/**
	 * Also passed as the type to initCells and as buttonId to applyStyle, and each non-"无" icon is
	 * built with mode + 1.
	 */
	int mode;// 0 - 项目符号，1 - 段落编号, 2 - 多级列表

	/**
	 * Spacing in pixels after DPI scaling; used both in the preferred size and in the item
	 * positions computed in buildMenu.
	 */
	int gap = UIConstants.DPIAdjust(4);

	// 单元格排列方式，rows为行数，columns为列数
	int rows;
	/**
	 * rows * columns cells are laid out, and maxIndex is that count minus the "无" cell, so every
	 * per-cell array has maxIndex rows and cell position p (1-based) maps to array index p - 1.
	 */
	int columns;
	// 除"无"以外的单元格数目
	int maxIndex;
	
	// 样式单元格宽高
	int cellWidth = UIConstants.DPIAdjust(57);
	int cellHeight = UIConstants.DPIAdjust(63);
	
	/**
	 * Slots are one pixel plus a gap larger than the icon; if DPIAdjust returns its input
	 * unchanged this is 57 + 4 + 1 = 62.
	 */
	int slotWidth = cellWidth + gap + 1;
	/**
	 * Likewise 63 + 4 + 1 = 68 at an unscaled DPI.
	 */
	int slotHeight = cellHeight + gap + 1;

	/**
	 * Shared by load, applySelection, markSelection and applyStyle; applyStyle fills it with the
	 * chosen paragraph(s) and passes it to dataSource.writeTo.
	 */
	private BorderData styleData;// 要使用的数据
	/**
	 * Provides the AppContext2 via getStyle and does the read and write of style data; when null,
	 * load builds an empty BorderData and initCells is skipped.
	 */
	private CellBinding dataSource;// 数据来源

	/**
	 * Passed to every TextIcon and AlignParams factory; buildMenu fetches it, and load only fills
	 * it when it is still null.
	 */
	private CellFormat pageInfo; // 标准的页面属性

	// 保存所有的素材单元格
	private TextIcon[] items;

	/**
	 * Set when the options store has a value for the cell, or when the cell is overwritten with
	 * the current paragraph; the backward scan for a free cell skips filled cells.
	 */
	private boolean[] filled; // 是否有了自己的段落
	/**
	 * Chooses baseValues over origValues for the icon offsets in buildMenu, and is the starting
	 * value of the index flag passed to setUseIndex in applyStyle.
	 */
	private boolean[] flagged; // 是否标记为索引
	/**
	 * Set when a cell matches a stored list entry or when every cell is forced flagged; applyStyle
	 * uses an unmarked cell as one condition for forcing the index flag.
	 */
	private boolean[] marked; // 是否标记项目
	/**
	 * Second dimension is 9 for multi-level lists and 1 otherwise; row i holds cell position i +
	 * 1.
	 */
	private Paragraph[][] cells; // 存放素材数据
	/**
	 * Indexed by level; only set in applySelection when the read style has a type and is locked,
	 * and each entry's buffers are cleared in clearReference.
	 */
	private Paragraph[] current; // 当前段落样式的各级别
	// 单元格数据是否被替换
	boolean[] replaced;
	// 按钮上的值
	private int[][] baseValues;
	// 段落样式中取出的值,按钮默认不被标记时,需要还原为此处的值
	private int[][] origValues;
	// 是项目符号和段落编号的对齐是否需要改动
	private int[] deltas;
	// 是否使用了当前段落
	private boolean hasCurrent;
	// 记录使用当前段落的对齐位置
	private int currentBase;
	
	/**
	 * 0 bullet, 1 numbering, 2 multi-level. load forces 2 for a multi-level style outside chart
	 * mode, and applySelection forces 0 when nothing is set and flagMode is off.
	 */
	private int selectType = -1; // 段落样式选中的类型
	/**
	 * Keeps the type read at load only in flagMode, otherwise -1; applyStyle uses it to pick the
	 * apply mode and the index flag.
	 */
	private int origSelectType = -1; // 段落样式原来的类型
	/**
	 * 1-based cell position, 0 for "无", -1 for none; buildMenu highlights the item at this
	 * position only when editing is enabled.
	 */
	private int selectedIndex = -1;
	private int pendingType = -1, pendingIndex = -1;// 未选中项目符号或段落编号,但需要根据当前段落使用的类型选中

	/**
	 * Level index into current and deltas; a level of -1 in the read style becomes 0.
	 */
	private byte maxLevel;// 当前正在选择的级别
	private boolean flagMode; // 当前是否标记为索引
	private boolean keepSelected; // 下拉框列表是否选定了按钮,用于当前段落的进入方式
	/**
	 * Together with selectType >= 0, this makes applySelection read the current paragraph levels.
	 */
	private boolean locked;

	/**
	 * These three flags are set in applySelection. Numbering flags every cell when flagAt0 or
	 * flagAt2 is set, and multi-level does so when flagAt0 or flagAt1 is set.
	 */
	private boolean flagAt0; // 项目符号当前级别是否标记了索引
	private boolean flagAt1; // 段落编号当前级别是否标记了索引
	private boolean flagAt2;// 多级列表0 - 最大级别中是否有标记索引

	/**
	 * Pixels from DlgUtility.toPixels of the style's indent unit; added to the align, indent and
	 * tab offsets of cells not replaced by the current paragraph.
	 */
	private int offset; // 对齐缩进的单位和缩进的单位转换,左缩进
	/**
	 * The values 1, 3 and 4 select text mode; any other value turns chartMode on.
	 */
	private int typeCode; // 作用的类型代码

	// 是否是作用于组合图时.
	private boolean chartMode;

	/**
	 * Copied into each TextIcon in buildMenu.
	 */
	private int zoom;

	private int altCount; // 多级列表样式条目数
	/**
	 * Five slots per style: 5j+1 holds an int[] of per-level deltas, 5j+2 a Paragraph[], 5j+3 a
	 * Boolean flag, and 5j+4 an Integer list id; slot 5j+0 is not read here.
	 */
	private ArrayList altEntries;// 多级列表样式条目
	/**
	 * Filled lazily by matchAltEntry and shared by all cells, so each entry is unpacked at most
	 * once.
	 */
	Paragraph[][] altCells;
	int[][] altDeltas; // 各条目各级别的差值
	/**
	 * -1 means no stored style matched the cell, and applyStyle then sets no list id.
	 */
	int[] altChosen; // 单元格对应的多级列表样式编号

	private int mainCount; // 项目符号和段落编号样式条目数
	/**
	 * Six slots per entry: 6j+0 Byte level key, 6j+1 Integer delta, 6j+2 Paragraph, 6j+3 Boolean
	 * flag, 6j+4 Integer list id, and 6j+5 either null or a nested ArrayList.
	 */
	private ArrayList mainEntries;// 项目符号和段落编号样式条目
	Paragraph[] mainCells;
	int[] mainValues; // 样式中单元格对应级别的值.
	/**
	 * Per cell, the matched list id or -1; chosenType holds the matching level key.
	 */
	int[] chosenIndex;
	byte[] chosenType;
	/**
	 * True for the entry whose nested list was adopted into subEntries.
	 */
	boolean[] mainFlags;

	private int subCount; // 嵌套条目数
	/**
	 * Four slots per entry: 4k+0 Byte level key, 4k+1 Integer delta, 4k+2 Paragraph, 4k+3 Boolean
	 * flag; only the first nested list met by matchMainEntry is kept.
	 */
	private ArrayList subEntries;// 嵌套的条目列表
	Paragraph[] subCells;
	int[] subValues; // 嵌套条目对应的值
	int[] subReserved;

	/**
	 * A null editor disables every item in buildMenu; actionPerformed may replace it with the
	 * active editor after opening a chart editor.
	 */
	private TextEditor sheetEditor;// 要操作编辑器

	/**
	 * When true, cells are built by the AlignParams create methods instead of being loaded,
	 * current-paragraph adoption in markSelection is skipped, and the multi-level selected index
	 * is offset differently.
	 */
	private boolean fresh; // 是否使用默认生成的数据

	/**
	 * @param mode        0 - 项目符号，1 - 段落编号，2 - 多级列表
	 * @param rows        单元格排列行数
	 * @param columns     单元格排列列数
	 * @param dataSource  数据来源
	 * @param typeCode    所作用的类型
	 * @param sheetEditor 要操作的编辑器
	 */
	public StylePickerPanel(int mode, int rows, int columns, CellBinding dataSource, int typeCode, TextEditor sheetEditor) {
		super(null);

		// The panel paints no background of its own; buildMenu places each item at computed
		// coordinates.
		setOpaque(false);

		this.mode = mode;

		this.rows = rows;
		this.columns = columns;

		this.sheetEditor = sheetEditor;

		// 获取单元格数量
		maxIndex = rows * columns - 1;

		// maxIndex, computed just above, is one less than the cell count because position 0 is the
		// "无" item.
		this.dataSource = dataSource;

		this.typeCode = typeCode;

		// chartMode is true for every typeCode other than 1, 3 and 4.
		this.chartMode = typeCode != 1 && 
				typeCode != 4 && typeCode != 3;

		// Width is columns * slotWidth + (columns + 1) * gap and height is rows * slotHeight +
		// (rows - 1) * gap + DPIAdjust(6); unscaled, 2 rows of 4 give 4*62 + 5*4 = 268 by 2*68 + 4
		// + 6 = 146.
		setPreferredSize(new Dimension(columns * (slotWidth) + (columns + 1) * gap, rows * slotHeight + (rows - 1) * gap + UIConstants.DPIAdjust(6)));

		// Stored in a static field, so it is shared by all panels until clearReference sets it
		// back to null.
		if (this.chartMode) 
			StyleCache.chartStyle = BorderData.fromContext(dataSource.getStyle());

	}

	/**
	 * 获取名字
	 *
	 * @return
	 */
	@Override
	public String getName() {
		return ".N00";
	}

	/**
	 * 构建菜单
	 *
	 * @param appContext
	 * @param shortCut    使用快捷键
	 * @param textLen     每项对应的文字长度
	 */
	public void buildMenu(AppContext2 appContext, String shortCut, int textLen) {

		// 当前是否可编辑
		boolean flag = true;
		// The enabled state of action 316 decides whether the items are editable; an action that
		// is not an EAction leaves the flag true.
		Action action = appContext.menuResource.getAction(316);
		if (action instanceof EAction) flag = ((EAction) action).isEnabled();

		// 获取标准的端页属性
		pageInfo = AlignParams.getPageFormat(appContext);

		if (this.sheetEditor == null) {

			// 不能操作编辑器,需要设置成不能使用
			flag = false;
		}

		// Both arrays include the "無" slot at 0. initDefault runs only when editing is enabled, so
		// a disabled panel keeps cells null and its icons show only the defaults.
		items = new TextIcon[maxIndex + 1];
		EMenuItem[] menuItems = new EMenuItem[maxIndex + 1];

		// 创建最多可能的单元格数组,以备后用
		if (flag) initDefault();

		// Icon 0 is a text cell; every other icon is built from mode + 1 and the current maxLevel.
		items[0] = new TextIcon("无", 0, cellWidth, cellHeight, pageInfo, typeCode);
		for (int i = 1; i < maxIndex + 1; i++) {
			items[i] = new TextIcon(mode + 1, maxLevel, cellWidth, cellHeight, pageInfo, typeCode);
		}

		if (flag) {
			// 如果读取的段落信息有效,重新设置按钮中的原始数据
			if (cells != null) {
				// Icon i shows array row i - 1; the flagged state picks the offsets that include
				// deltas over the plain start numbers.
				for (int i = 1; i < maxIndex + 1; i++) {
					items[i].setOffsets(flagged[i - 1] ? baseValues[i - 1] : origValues[i - 1]);
					items[i].setPictures(cells[i - 1]);
					items[i].setZoom(zoom);
				}
			}

			// The "无" item gets its own label as its shortcut text, and the others get the given
			// shortcut.
			for (int i = 0; i < maxIndex + 1; i++) {

				// 获取名称,第一项为 "无"
				menuItems[i] = EMenuItem.create(null, items[i], i == 0 ? "无" : shortCut, i << 8,
						32800,
						67108992);

			}
		}

		else {
			// 没有编辑的情况

			for (int i = 0; i < maxIndex + 1; i++) {

				// Disabled items get no shortcut text.
				menuItems[i] = EMenuItem.create(null, items[i], null, i << 8, 32800, 128);

			}

		}

		// 加入菜单中和面板中
		for (int i = 0; i < maxIndex + 1; i++) {

			// Items are laid out row by row; with 4 columns, position 5 lands in row 1, column 1.
			int row = i / columns;
			int column = i % columns;

			// The panel listens to every item, so actionPerformed receives every click on the
			// grid.
			menuItems[i].addActionListener(this);
			menuItems[i].setEnabled(flag);

			// 只有确需要选中才需要
			if (selectedIndex == i && flag) {

				((EMenuItem) menuItems[i]).setSelected(true);
				// selectedIndex is -1 when nothing applies, so no item is highlighted.
				items[i].setReversed(true);
			}

			// Each item's x step is slotWidth + gap after an initial DPIAdjust(5), and its y step
			// is slotHeight + gap after 3 pixels.
			menuItems[i].exFlag |= textLen;

			// 调整单元格之间空隙
			EBeanUtilities.added(menuItems[i], this, UIConstants.DPIAdjust(5) + column * (slotWidth+ gap), 3 + row * (slotHeight + gap), slotWidth, slotHeight);
		}
	}

	/**
	 * 默认的初始化. <br>
	 */
	private void initDefault() {
		// Loads with no preset data, non-fresh cells and null ranges, so the data source reads the
		// style itself.
		load(null, false, null);
	}

	/**
	 * 加载数据.
	 *
	 * @param tmpData
	 * @param fresh
	 * @param headAndHeadap
	 */
	public void load(BorderData tmpData, boolean fresh, long[] headAndHeadap) {

		// Stored first, because initCells reads it to decide between default and loaded cells.
		this.fresh = fresh;

		// After this branch, the per-cell arrays are reallocated on every call (9 columns for
		// multi-level, 1 otherwise), so earlier cell data is dropped; initCells fills them only
		// when a data source exists.
		if (dataSource != null) {

			// 如果读取到的属性为空,设置一个标准的值
			if (pageInfo == null) pageInfo = AlignParams.getPageFormat(dataSource.getStyle());

			// 如果有直接传递进来的数据,不再从属性列表中获取
			if (tmpData != null) this.styleData = tmpData;
			else {
				// The ranges are passed through so the data source can read the style for that
				// range.
				styleData = (BorderData) dataSource.read(headAndHeadap);
			}

			// The property is set before any flag is read from the data.
			this.styleData.setProperty("byListPanel", true);

			this.keepSelected = styleData.isKeepSelected();

			// Kept for the icons built later in buildMenu.
			this.zoom = styleData.getZoom();

			this.keepSelected = styleData.isKeepSelected();
			// 是否有数据
			this.selectType = styleData.getListType();
			// 是否标记为确定
			this.locked = this.styleData.isLocked();

			// When keepSelected is set, flagMode keeps its prior value (initially false) and
			// origSelectType stays -1.
			if (!this.keepSelected) {
				this.flagMode = this.locked;
				// 记录下来原本的类型.
				this.origSelectType = flagMode ? this.selectType : -1;

				if (!chartMode) {
					if (styleData.isMultiLevel()) {
						this.selectType = 2;
					}
				}
			}

			// 获取最大级别
			this.maxLevel = styleData.getLevel() == -1 ? 0 : styleData.getLevel();

			// 对齐缩进的单位转换
			this.offset = (int) DlgUtility.toPixels(styleData.getIndentUnit());

			// The entry list alternates a Byte key with an ArrayList; keys 0 and 1 both go to the
			// bullet/numbering entries, so a later one replaces an earlier one, and every other
			// key goes to the multi-level entries.
			if (!chartMode) {
				ArrayList list = styleData.getListEntries();
				int len = list != null ? list.size() : 0;

				for (int m = 0; m < len; m += 2) {

					byte levelKey = (Byte) list.get(m);

					switch (levelKey) {
						case 0:
						case 1:
							mainEntries = (ArrayList) list.get(m + 1);
							// Integer division by the slot count, e.g. 13 items give 2 entries.
							mainCount = mainEntries.size() / 6;
							break;
						default:
							altEntries = (ArrayList) list.get(m + 1);
							altCount = altEntries.size() / 5;
							break;
					}

				}
			}

			// Runs after maxLevel is set, because it indexes current and deltas by that level.
			applySelection();

		} else {
			// With no data source there is no current paragraph, so every level gets the same
			// delta of 1.
			deltas = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1};
			styleData = new BorderData();
		}

		// 分配储存空间
		int len2 = mode == 2 ? 9 : 1;
		// 是否有了自己的段落
		filled = new boolean[maxIndex];
		// 是否标记为索引
		flagged = new boolean[maxIndex];
		// 保存标记,用于选择部分时,选中标记的项目
		marked = new boolean[maxIndex];
		// 保存样式中取出的值,
		cells = new Paragraph[maxIndex][len2];
		// 是否替换样式库
		replaced = new boolean[maxIndex];
		// 保存按钮为确定时的标准值
		baseValues = new int[maxIndex][len2];
		// 保存按钮不为确定时的标准值,用于点击后,按钮的默认值
		origValues = new int[maxIndex][len2];

		// 获取段落属性数据来源
		if (dataSource != null) initCells(dataSource.getStyle(), mode, maxIndex);
	}

	/**
	 * Reads the current paragraph levels and deltas when an existing list is locked, then derives
	 * the per-type index flags that markSelection and markChart use to flag cells.
	 */
	private void applySelection() {

		// 在属性列表中原有数据
		if (this.selectType >= 0 && locked) {

			// 获取要操作的段落样式原有段落数据
			this.current = this.styleData.getLevels();

			// 要使用当前段落时
			this.currentBase = this.current[maxLevel].getAlignPosition();
			// Makes applyStyle move each applied paragraph so its align position equals
			// currentBase.
			hasCurrent = true;

			// 获取样式中的差值列表
			int[] accoppiare = this.styleData.getDeltas();
			// With no stored deltas, all nine levels get 1; otherwise a copy of the stored array
			// is used.
			if (accoppiare == null)
				// 最大也只能是9个级别
				this.deltas = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1};
			else this.deltas = accoppiare.clone();

		} else {
			// Without an existing locked list, the "无" cell is preselected unless keepSelected is
			// set.
			if (!this.keepSelected) this.selectedIndex = 0;
			// 设置差值,选中的标记为差值为1
			this.deltas = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1};
		}

		// 如果默认没有选中的类型，项目符号为默认类型
		if (!this.flagMode && this.selectType == -1) this.selectType = 0;

		// For multi-level, any positive delta in levels 0..maxLevel sets flagAt2; e.g. deltas
		// {0,0,1} set it at maxLevel 2 but not at maxLevel 1.
		if (this.flagMode) {
			if (this.selectType == 2) {
				for (int i = 0; i <= this.maxLevel; i++) {
					if (deltas[i] > 0) { // 大于0表示标记了索引
						this.flagAt2 = true;
						break;
					}
				}
			} else if (this.selectType == 1) {
				// 需要属性标记的级别
				ListNumbering.replaceMarkerChar(current[maxLevel], maxLevel, (byte) 0);

				// The marker character of the current level is replaced with 0 first; a positive
				// delta at that level then sets flagAt1.
				if (this.deltas[this.maxLevel] > 0)// 标记了索引
					this.flagAt1 = true;

			} else if (this.selectType == 0) {
				// In chart mode a bullet style never sets flagAt0.
				if (!chartMode && this.deltas[this.maxLevel] > 0) {
					this.flagAt0 = true;
				}
			}
		}

	}

	/**
	 * 更新面板的各个单元格. <br>
	 *
	 * @param appContext 应用上下文
	 * @param type       选择器类型, 0 - 项目符号, 1 - 段落编号, 2 - 多级列表符号
	 * @param cellsCount 要生成的单元格数
	 */
	private void initCells(AppContext2 appContext, int type, int cellsCount) {

		// 项目符号和段落编号
		if (type == 0 || type == 1) {

			// The option group key depends on both chart versus text mode and bullet versus
			// numbering.
			int code = !chartMode ? (type == 0 ? 53 : 54)
					: (type == 0 ? 37 : 38);

			// 项目符号
			boolean isBullet = type == 0;

			for (int i = 0; i < cellsCount; i++) {

				// A non-null option value at key 5*i + 1 (key 11 for cell index 2) marks the cell
				// as having stored data.
				if (appContext.getOptions().getValue(0, code, 5 * i + 1) != null) {

					filled[i] = true;
				}

				// Fresh cells come from the default factories using position i + 1; otherwise the
				// stored single-level style is loaded.
				if (fresh) {
					Paragraph para;
					if (type == 0) {
						para = AlignParams.createBullet(pageInfo, i + 1, false);
					} else {
						para = AlignParams.createNumbering(i + 1, false, pageInfo);
					}
				
					cells[i][0] = para;
				} else {
					cells[i][0] = AlignParams.loadSingleLevel(appContext, pageInfo, isBullet, chartMode, i + 1);
				}
				
				// Both values start at the cell's start number; the marking steps then raise
				// baseValues by the deltas.
				baseValues[i][0] = origValues[i][0] = cells[i][0].getStartNumber();
			}
		}

		// 多级列表
		else if (type == 2) {
			// The non-fresh path replaces the whole cells array with what loadMultiLevels returns.
			if (fresh)
				for (int i = 0; i < cellsCount; i++) {
					Paragraph[] paras = AlignParams.createMultiLevel(pageInfo, i + 1, chartMode);
					cells[i] = paras;
				}
			else cells = AlignParams.loadMultiLevels(appContext, pageInfo);

			for (int i = 0; i < cellsCount; i++) {

				// Multi-level cells use key 45*i + 1, so cell index 1 reads key 46.
				if (appContext.getOptions().getValue(0, 55, 45 * i + 1) != null) {

					filled[i] = true;
				}

				// 标准值是样式中的值或默认值. 原始值是选中按钮的标准值.
				for (int j = 0; j < 9; j++) {
					// Reads all nine levels of each cell row.
					baseValues[i][j] = origValues[i][j] = cells[i][j].getStartNumber();
				}

			}

		}

		// Chart mode skips entry matching, so chosenIndex and altChosen stay null and applyStyle
		// sets no list id.
		if (chartMode) {

			// 标记样式
			markChart(type, cellsCount);

		} else {
			// 标记样式
			markSelection(type, cellsCount);

			// Stored entries are matched only outside flagMode.
			if (!flagMode) {

				if (type == 2) {

					// -1 marks a cell that matched no stored multi-level style.
					altChosen = new int[maxIndex];
					for (int i = 0; i < altChosen.length; i++) {
						altChosen[i] = -1;
					}

					// 多级列表的选择是根据单元格和已有的样式中找到
					for (int i = 0; i < altChosen.length; i++) {
						matchAltEntry(i);
					}

				} else {
					if (type == 1 || type == 0) {

						// Both arrays start at -1 so matchMainEntry can tell unmatched cells
						// apart.
						chosenIndex = new int[maxIndex];
						chosenType = new byte[maxIndex];
						for (int i = 0; i < chosenIndex.length; i++) {
							chosenIndex[i] = -1;
							chosenType[i] = (byte) -1;
						}

						// 编号和项目符号根据索引获取已有样式
						for (int i = 0; i < chosenIndex.length; i++) {
							matchMainEntry(i);
						}

					}

				}

			}
		}

	}

	/**
	 * Finds the cell matching the current paragraph, copies the current paragraph into a cell when
	 * needed, and sets flagged, marked and baseValues from the deltas; numbering and multi-level
	 * may flag every cell.
	 */
	private void markSelection(int type, int cellsCount) {
		// 项目符号和段落编号
		if (type == 0 || type == 1) {

			// The first cell whose single level equals the current level (non-strict compare)
			// becomes the 1-based selection.
			if (current != null && (selectType == type || pendingType == type)) {
				for (int i = 0; i < cellsCount; i++) {
					// 索引只在当前级别判断
					if (cells[i][0].equalsWith(current[maxLevel], false)) {
						if (pendingType == type) pendingIndex = i + 1;
						else selectedIndex = i + 1;

						break;
					}
				}
			}

			// 项目符号
			if (type == 0) {

				// For a pending bullet position, a cell without stored data that differs from the
				// current level is overwritten with a clone of that level.
				if (current != null && pendingType == 0 && pendingIndex > 0) {

					// 如果没有项目符号,需要从当前段落中获取
					if (!filled[pendingIndex - 1] &&
                     !cells[pendingIndex - 1][0].isEqualTo(current[maxLevel])) {

						cells[pendingIndex - 1][0] = (Paragraph) current[maxLevel].clone();

						// 被设置了项目符号
						filled[pendingIndex - 1] = true;
						replaced[pendingIndex - 1] = true;

					}

					// Without indent info and while not locked, the pending cell is flagged.
					if (!styleData.hasIndentInfo() && !locked) {
						this.flagged[pendingIndex - 1] = true;
					}
				}
			}
			// 段落编号
			else if (type == 1) {

				// If the current list was flagged as a bullet or multi-level list, every numbering
				// cell is flagged and marked.
				if (current != null && (flagAt0 || flagAt2)) {
					for (int i = 0; i < cellsCount; i++) {
						flagged[i] = true;
						marked[i] = true;
					}
				}

				else if (current != null && pendingType == 1 && pendingIndex > 0) {

					// 如果没有项目符号,需要从当前段落中获取
					if (
							!filled[pendingIndex - 1] &&
                             !cells[pendingIndex - 1][0].isEqualTo(current[maxLevel])) {

						cells[pendingIndex - 1][0] = (Paragraph) current[maxLevel].clone();
						origValues[pendingIndex - 1][0] = cells[pendingIndex - 1][0].getStartNumber();


						// 被设置了项目符号
						filled[pendingIndex - 1] = true;
						replaced[pendingIndex - 1] = true;

					}

					if (!styleData.hasIndentInfo() && !locked) {
						flagged[pendingIndex - 1] = true;
						// The flagged case adds 1, so with delta 1 and original start 3 the base
						// is 5, against 4 when not flagged.
						baseValues[pendingIndex - 1][0] = this.deltas[maxLevel] + this.origValues[pendingIndex - 1][0] + 1;
					} else baseValues[pendingIndex - 1][0] = this.deltas[maxLevel] + this.origValues[pendingIndex - 1][0];
				}

			}
			// 使用当前段落的类型
			if (!fresh && current != null && selectType == type) {

				// A new cell is picked when nothing is selected in flagMode, or when the selected
				// cell holds stored data that differs from the current level.
				if (
						(selectedIndex <= 0 && flagMode) ||

                         (selectedIndex > 0 && filled[selectedIndex - 1] &&
                              !cells[selectedIndex - 1][0].isEqualTo(current[maxLevel]))) {


					// 从后向前找到第一个不被占用的按钮
					selectedIndex = maxIndex;
					// Takes the last unfilled cell; e.g. with seven cells and only the last two
					// free it picks position 7, and with none free it stays at maxIndex.
					for (int i = cellsCount - 1; i >= 0; i--) {

						if (!filled[i]) {
							selectedIndex = i + 1; // 下标转换成位置
							break;
						}
					}
				}

				if (selectedIndex > 0) {

					// A differing cell takes a clone of the current level and is marked filled and
					// replaced, so applyStyle will not add offset to it.
					if (!cells[selectedIndex - 1][0].isEqualTo(current[maxLevel])) {


						cells[selectedIndex - 1][0] = (Paragraph) current[maxLevel].clone();

						// 段落编号需要记录标准值
						if (type == 1) {
							origValues[selectedIndex - 1][0] = cells[selectedIndex - 1][0].getStartNumber();
						}

						// 被设置了新单元格数据
						filled[selectedIndex - 1] = true;
						replaced[selectedIndex - 1] = true;

					} else {
						// An identical cell counts as replaced only if it holds stored data.
						replaced[selectedIndex - 1] = filled[selectedIndex - 1];
					}

					// 段落编号需要计算差值
					if (type == 1) {
						// A zero delta sets the base to the original start number; a nonzero delta
						// flags the cell and leaves the base unchanged.
						if (this.deltas[maxLevel] == 0) {
							baseValues[selectedIndex - 1][0] = this.deltas[maxLevel] + this.origValues[selectedIndex - 1][0];
						}
						else flagged[selectedIndex - 1] = true;
					}
				}

			}

		}

		// 多级列表
		else if (type == 2) {

			// A multi-level cell matches only if all nine levels compare equal in strict mode.
			if (current != null && (selectType == 2 || pendingType == 2)) {
				for (int i = 0; i < cellsCount; i++) {
					// 九个级别都相同才算匹配
					boolean same = true;
					for (int k = 0; k < 9; k++) {
						if (!cells[i][k].equalsWith(current[k], true)) {
							same = false;
							break;
						}
					}
					if (same) {
						if (pendingType == 2) pendingIndex = i + 1;
						else selectedIndex = i + 1;

						break;
					}
				}
			}

			// When the list was flagged as a bullet or numbering list, every cell is flagged and
			// marked. Levels up to maxLevel get delta + current start, e.g. delta 2 and start 1
			// give 3 in every cell.
			if (current != null && (flagAt0 || flagAt1)) {
				for (int i = 0; i < cellsCount; i++) {
					flagged[i] = true;
					marked[i] = true;
					// With fewer than nine current levels this is 1, and since maxLevel is at
					// least 0 the loop below copies nothing.
					int levels = current.length < 9 ? 1 : 9;
					for (int k = maxLevel + 1; k < levels; k++) {
						baseValues[i][k] = current[k].getStartNumber();
					}
				}
				for (int k = 0; k <= maxLevel; k++) {
					int value = deltas[k] + current[k].getStartNumber();
					for (int i = 0; i < cellsCount; i++) {
						baseValues[i][k] = value;
					}
				}
			} else if (current != null && pendingType == 2 && pendingIndex > 0) {
				// For a pending cell without stored data, each differing level is cloned from
				// current and its original start is refreshed.
				if (!filled[pendingIndex - 1]) {
					boolean replace = false;
					for (int k = 0; k < 9; k++) {
						if (!cells[pendingIndex - 1][k].isEqualTo(current[k])) {
							replace = true;
							cells[pendingIndex - 1][k] = (Paragraph) current[k].clone();
							origValues[pendingIndex - 1][k] = cells[pendingIndex - 1][k].getStartNumber();
						}
					}
					if (replace)
						filled[pendingIndex - 1] = true;
				}
				if (!styleData.hasIndentInfo() && !locked) {
					flagged[pendingIndex - 1] = true;
					marked[pendingIndex - 1] = true;
				}
				// Levels below maxLevel get delta + original (+1 when flagged); levels from
				// maxLevel up take the current start numbers.
				for (int k = 0; k < maxLevel; k++) {
					if (!styleData.hasIndentInfo() && !locked) {
						baseValues[pendingIndex - 1][k] = deltas[k] + origValues[pendingIndex - 1][k] + 1;
					} else {
						baseValues[pendingIndex - 1][k] = deltas[k] + origValues[pendingIndex - 1][k];
					}
				}
				for (int k = maxLevel; k < 9; k++) {
					baseValues[pendingIndex - 1][k] = current[k].getStartNumber();
				}
			}

			if (!fresh && current != null && selectType == 2) {

				// Starts false only when "无" is selected in flagMode, which forces a free cell to
				// be picked.
				boolean match = selectedIndex != 0 || !flagMode;

				// 按钮已被占用时,需要判断当前段落是否直接对应该单元格
				if (match && selectedIndex > 0 && filled[selectedIndex - 1]) {
					// 各级缩进
					for (int i = 0; i < 9; i++) {
						// An occupied cell is kept only if all nine levels match the current
						// paragraph.
						if (!cells[selectedIndex - 1][i].equalsWith(current[i], true)) {
							match = false;
							break;
						}
					}
				}

				// 如果各个值不能对应上，重新选一个没有被占用的格子
				if (!match) {

					// Same backward scan as for single levels, defaulting to maxIndex when every
					// cell holds data.
					selectedIndex = maxIndex;

					for (int i = cellsCount - 1; i >= 0; i--) {
						if (!filled[i]) {
							selectedIndex = i + 1; // 下标转换成位置
							break;
						}
					}
				}

				if (selectedIndex > 0) {

					boolean replace = false;

					// 各级缩进
					for (int i = 0; i < 9; i++) {

						// Only the differing levels are cloned, and their original start numbers
						// are refreshed.
						if (!cells[selectedIndex - 1][i].isEqualTo(current[i])) {

							replace = true;
							// 替换单元格数据
							cells[selectedIndex - 1][i] = (Paragraph) current[i].clone();

							origValues[selectedIndex - 1][i] = cells[selectedIndex - 1][i].getStartNumber();

						}

					}


					// 被修改了
					if (replace)
						// 被设置了新单元格数据
						filled[selectedIndex - 1] = true;

					// 如果有标记索引的级别,所有格子都应该选中
					boolean matching = deltas[0] > 0;
					// A linked style deeper than level 1 also counts as flagged.
					if (!matching && maxLevel > 1 && styleData.isLinked()) {

						matching = true;
					}
					// Any positive delta in levels 1..8 counts as well.
					if (!matching) {
						for (int i = 1; i < 9; i++) {
							if (deltas[i] > 0) {
								matching = true;
								break;
							}
						}
					}

					// With no flagged level, the selected cell's base is delta + original per
					// level; otherwise every cell is flagged and marked.
					if (!matching) {
						// 根据差值,重新计算基准值
						for (int i = 0; i < 9; i++) {
							baseValues[selectedIndex - 1][i] = deltas[i] + origValues[selectedIndex - 1][i];
						}
					} else {
						// 都选中
						for (int i = 0; i < cellsCount; i++) {
							flagged[i] = true;
							marked[i] = true;
						}
					}

				}

			}
		}
	}

	/**
	 * Compares cell i with the stored bullet/numbering entries, unpacking each entry into
	 * mainCells or the nested list on first use; the first match sets the list id, level key, flag
	 * and base value for that cell.
	 */
	private void matchMainEntry(int i) {

		// Built on the first call and reused for later cells, because the unpacked entries live in
		// fields.
		if (mainCells == null && mainCount > 0) {
			mainCells = new Paragraph[mainCount];
			mainValues = new int[mainCount];
			mainFlags = new boolean[mainCount];
		}

		for (int j = 0; j < mainCount; j++) {

			// Slot 5 decides the kind of entry: null means a direct paragraph; otherwise the
			// nested list is adopted only if none has been adopted yet.
			if (mainCells[j] == null) {
				Object entriesIndex = mainEntries.get(6 * j + 5);

				if (entriesIndex == null) {
					Paragraph para = (Paragraph) mainEntries.get(6 * j + 2);
					mainCells[j] = para;

					byte levelKey = (Byte) mainEntries.get(6 * j + 0);
					// 需要属性标记的级别
					ListNumbering.replaceMarkerChar(mainCells[j], levelKey, (byte) 0);
					// The marker character is replaced with 0 before comparing, matching what
					// applySelection does to the current level.
					int tmpDelta = (Integer) mainEntries.get(6 * j + 1);
					mainValues[j] = tmpDelta;
				} else {
					if (subEntries == null) {

						subEntries = (ArrayList) entriesIndex;
						mainFlags[j] = true;
						subCount = subEntries.size() / 4;
						subCells = new Paragraph[subCount];
						subValues = new int[subCount];
					}
				}
			}

			// For the adopted nested list, each nested paragraph is unpacked once and compared.
			// The first match takes the outer list id, the nested level key and flag, and a base
			// of delta + original + 1, e.g. 2 + 1 + 1 = 4.
			if (mainFlags[j]) {

				for (int k = 0; k < subCount; k++) {

					if (subCells[k] == null) {
						Paragraph para = (Paragraph) subEntries.get(4 * k + 2);
						subCells[k] = para;

						byte levelKey = (Byte) subEntries.get(4 * k + 0);
						// 需要属性标记的级别
						ListNumbering.replaceMarkerChar(subCells[k], levelKey, (byte) 0);
						int tmpDelta = (Integer) subEntries.get(4 * k + 1);
						subValues[k] = tmpDelta;
					}

					// The -1 check keeps a match already found for this cell from being
					// overwritten by later entries.
					if (chosenIndex[i] == -1) {

						if (cells[i][0].equalsWith(subCells[k], false)) {
							chosenIndex[i] = (Integer) mainEntries.get(6 * j + 4);
							chosenType[i] = (Byte) subEntries.get(4 * k + 0);
							marked[i] = true;

							this.flagged[i] = (Boolean) subEntries.get(4 * k + 3);
							baseValues[i][0] = (subValues[k] + origValues[i][0]) + 1;
							replaced[i] = true;

							break;
						}
					}
				}

			} else {

				if (chosenIndex[i] == -1) {
					if (cells[i][0].equalsWith(mainCells[j], false)) {
						// A direct match puts the stored paragraph object itself into the cell.
						cells[i][0] = mainCells[j];
						chosenIndex[i] = (Integer) mainEntries.get(6 * j + 4);
						chosenType[i] = (Byte) mainEntries.get(6 * j + 0);
						marked[i] = true;
						this.flagged[i] = (Boolean) mainEntries.get(6 * j + 3);
						// The base is delta + original + 1, as in the nested case.
						baseValues[i][0] = (mainValues[j] + origValues[i][0]) + 1;
						replaced[i] = true;
						break;
					}
				}
			}

		}

	}

	/**
	 * Compares cell i against every stored multi-level style at all nine levels, unpacking entries
	 * into altCells the first time; the first match sets the list id, flag and per-level base
	 * values.
	 */
	private void matchAltEntry(int i) {

		// 不同单元格共享已读取的条目.
		if (altCells == null && altCount > 0) {
			altCells = new Paragraph[altCount][];
			altDeltas = new int[altCount][];
		}

		boolean match;

		for (int j = 0; j < altCount; j++) {

			// Paragraph references are copied into a new array, while the delta array is kept as
			// read.
			if (altCells[j] == null) {

				Paragraph[] paras = (Paragraph[]) altEntries.get(5 * j + 2);

				int len = paras.length;

				altCells[j] = new Paragraph[len];
				for (int k = 0; k < len; k++) {
					altCells[j][k] = paras[k];
				}

				int[] tmpDelta = (int[]) altEntries.get(5 * j + 1);

				altDeltas[j] = tmpDelta;

			}

			match = true;

			for (int k = 0; k < 9; k++) {

				if (!cells[i][k].equalsWith(altCells[j][k], true)) {

					match = false;
					break;
				}
			}

			if (match) {

				// The list id comes from slot 4 and the index flag from slot 3.
				altChosen[i] = (Integer) altEntries.get(5 * j + 4);
				marked[i] = true;

				this.flagged[i] = (Boolean) altEntries.get(5 * j + 3);

				// Levels up to maxLevel get delta + original + 1; e.g. at maxLevel 1 with deltas
				// {1,0} and starts {1,1} the bases are {3,2}. Higher levels take the stored start
				// numbers.
				for (int k = 0; k <= maxLevel; k++) {
					baseValues[i][k] = (altDeltas[j][k] + origValues[i][k]) + 1;
				}

				for (int k = (maxLevel + 1); k < 9; k++) {

					baseValues[i][k] = altCells[j][k].getStartNumber();
				}

				break;

			}
		}

	}

	/**
	 * 填充单元格数据,用于作用于组合图时.
	 *
	 * @param type       选择器类型, 0 - 项目符号, 1 - 段落编号, 2 - 多级列表符号
	 * @param cellsCount 要生成的单元格数
	 */
	private void markChart(int type, int cellsCount) {

		// 项目符号和段落编号
		if (type == 0 || type == 1) {

			// 当前段落被列表选择支持的类型
				if (current != null && (selectType == type || pendingType == type)) {
					// Chart counterpart of markSelection; it handles only bullet and numbering,
					// and does not check fresh.
					for (int i = 0; i < cellsCount; i++) {
						// 索引只在当前级别判断
						if (cells[i][0].equalsWith(current[maxLevel], false)) {
							if (pendingType == type) pendingIndex = i + 1;
							else selectedIndex = i + 1;

							break;
						}
					}
				}

			// 项目符号
			if (type == 0) {
				// Unlike text mode, a pending bullet cell is never flagged here.
				if (current != null && pendingType == 0 && pendingIndex > 0) {
					// 如果没有项目符号,需要从当前段落中获取
					if (!filled[pendingIndex - 1]) {
						if (
								!cells[pendingIndex - 1][0].isEqualTo(current[maxLevel])) {
							cells[pendingIndex - 1][0] = (Paragraph) current[maxLevel].clone();
							// 被设置了项目符号
							filled[pendingIndex - 1] = true;
							replaced[pendingIndex - 1] = true;
						}
					}
				}
			}
			// 段落编号
			else if (type == 1) {
				// Every cell gets delta + current start (delta 1 and start 5 give 6) and is
				// flagged, but not marked.
				if (current != null && (flagAt0 || flagAt2)) {

					// 所有单元格都使用当前段落的值
					int value = this.deltas[maxLevel] + current[maxLevel].getStartNumber();
					for (int i = 0; i < cellsCount; i++) {
						baseValues[i][0] = value;
						flagged[i] = true;
					}

				}
				else if (current != null && pendingType == 1 && pendingIndex > 0) {
					// 如果没有项目符号,需要从当前段落中获取
					if (
							!filled[pendingIndex - 1] &&
                             !cells[pendingIndex - 1][0].isEqualTo(current[maxLevel])) {

						cells[pendingIndex - 1][0] = (Paragraph) current[maxLevel].clone();
						origValues[pendingIndex - 1][0] = cells[pendingIndex - 1][0].getStartNumber();

						// 被设置了项目符号
						filled[pendingIndex - 1] = true;
						replaced[pendingIndex - 1] = true;
					}
					// Indent info or a locked style means no extra 1; otherwise the cell is
					// flagged and gets +1.
					if (styleData.hasIndentInfo() || locked)

						baseValues[pendingIndex - 1][0] = this.deltas[maxLevel] + this.origValues[pendingIndex - 1][0];

					else {
						flagged[pendingIndex - 1] = true;

						baseValues[pendingIndex - 1][0] = this.deltas[maxLevel] + this.origValues[pendingIndex - 1][0] + 1;
					}
				}
			}
			// 使用当前段落的类型
			if (current != null && selectType == type) {
				// If every cell holds data, the fallback position is 7.
				if (
						(selectedIndex <= 0 && flagMode) ||
                        (selectedIndex > 0 && filled[selectedIndex - 1] &&
                                !cells[selectedIndex - 1][0].isEqualTo(current[maxLevel]))) {
					// 从后向前找到第一个不被占用的按钮
					selectedIndex = 7;
					for (int i = cellsCount - 1; i >= 0; i--) {
						if (!filled[i]) {
							selectedIndex = i + 1; // 下标转换成位置
							break;
						}
					}
				}
				if (selectedIndex > 0) {
					if (
							!cells[selectedIndex - 1][0].isEqualTo(current[maxLevel])) {
						cells[selectedIndex - 1][0] = (Paragraph) current[maxLevel].clone();
						// 段落编号需要记录标准值
						if (type == 1) {
							origValues[selectedIndex - 1][0] = cells[selectedIndex - 1][0].getStartNumber();
						}
						// 被设置了新单元格数据
						filled[selectedIndex - 1] = true;
						replaced[selectedIndex - 1] = true;
					}
					// 段落编号需要计算差值
					if (type == 1) {
						// A nonzero delta gives every cell the selected cell's original + delta
						// and flags them all.
						if (this.deltas[maxLevel] == 0) {
							baseValues[selectedIndex - 1][0] = this.deltas[maxLevel] + this.origValues[selectedIndex - 1][0];
						} else {
							// 其他位置均被标记
							for (int i = 0; i < cellsCount; i++) {
								baseValues[i][0] = this.deltas[maxLevel] + this.origValues[selectedIndex - 1][0];
								flagged[i] = true;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 键盘 鼠标事件监听
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// 获取当前选中的索引
		Object source = e.getSource();

		// Only clicks from menu items carry a cell order.
		if (!(source instanceof EMenuItem)) {
			return;
		}

		// Orders outside 0..7 are ignored.
		int index = ((EMenuItem) source).order;
		if (index >= 8 || index < 0) return;

		// The sign and bits of the event ID choose between cancel, preview and commit.
		int id = e.getID();

		// Null ranges mean a document session: in chart mode this is passed as isDocSession, and
		// in text mode the document range is used instead.
		long[] headAndHeadap = sheetEditor.getSelectionRanges();

		if (chartMode) {
			AppContext2 appContext = dataSource.getStyle();

			// In chart mode nothing happens unless the active view is a SlideEditorPanel.
			if (appContext.getActiveView() instanceof SlideEditorPanel) {

				SlideEditorPanel sep = (SlideEditorPanel) appContext.getActiveView();

				// A negative ID only stops the controller and clears the running state.
				if (id < 0) {
					sep.getController().stop();
					sep.setRunning(false);
				} else if ((id & 0x40000000) != 0) {
					// A running controller is stopped before a new run. Painting is turned off
					// while the style is applied, the shape selection is collected and restored
					// around the call, and the previous painting flag is put back.
					if (sep.isRunning()) {
						sep.getController().stop();
					}
					sep.setRunning(true);
					boolean b = appContext.isPainting();
					appContext.setPainting(false);
					ArrayList iss = ShapeUtil.collectSelection(appContext);
					applyStyle(mode, index, headAndHeadap, headAndHeadap == null);
					ShapeUtil.restoreSelection(iss);
					appContext.setPainting(b);
				} else if ((id & 0x20000000) != 0) {
					// This bit stops the controller and then applies the style.
					sep.getController().stop();
					sep.setRunning(false);
					applyStyle(mode, index, headAndHeadap, headAndHeadap == null);
				} else {
					applyStyle(mode, index, headAndHeadap, headAndHeadap == null);
				}
			}
		} else {

			// The read-only check covers the leaf element at the caret, and a blocked range
			// returns without changes.
			DocumentModel model = sheetEditor.getDocument();
			TextRun run = model.getLeafElement(sheetEditor.getCaret().getDot());
			// 当前选区不允许编辑
			if (SelectionGuard.isReadOnly(sheetEditor, run.getStart(model), run.getEnd(model), false))
				return;
			// Captured before the null ranges are replaced by the document range, so applyStyle
			// still sees a document session.
			boolean isDocSession = headAndHeadap == null;
			if (headAndHeadap == null) {
				headAndHeadap = sheetEditor.getDocumentRange();
			}
			// 若当前图表选中，只作用于图表
			IShapeMediator mediator = sheetEditor.getShapeMediator();
			ISolidObject[] solids = mediator != null ? mediator.getSelectedObjects() : null;
			// A single selected chart narrows slots 2 and 3 of the range array to its position,
			// e.g. 120 and 121.
			if (mediator != null && solids != null &&
					solids.length == 1 && solids[0].isChartType()) {
				long pos = ShapeLayoutUtil.getPositionOf(sheetEditor.getDocument(), solids[0]);
				headAndHeadap[2] = pos;
				headAndHeadap[3] = pos + 1;
			}
			AppContext2 ac = sheetEditor.getContext();
			ShapeEditor selectedCharts = ChartUtils.getSelectedChart(ac);
			// After the chart editor opens, every later step uses the active editor in its place.
			if (selectedCharts != null && selectedCharts.isReady() && mediator != null) {
				ChartUtils.openChartEditor(mediator, ac);
				sheetEditor = EditorHelper.getActiveEditor(ac);
			}
			// A negative ID cancels the preview undo and applies nothing.
			if (id < 0 && sheetEditor != null) {
				PreviewController.cancelUndo((DocumentPane) sheetEditor, false);
				return;
			}
			// This bit cancels the preview with true, leaves picture-clip mode, and puts a single
			// text shape (not layout type 6) into editing with the caret over its content; then it
			// returns without applying.
			if ((id & 0x20000000) != 0 && sheetEditor != null) {
				PreviewController.cancelUndo((DocumentPane) sheetEditor, true);
				// 图片剪裁模式时，退出裁剪
				if (EditorHelper.isGroupG(sheetEditor.getEditorType()) && mediator != null) {
					ShapeView view = mediator.getView();
					if (null != view && view.isPictureClip() && ac.getEnvironment().state == 0) {
						view.setPictureClip(false);
						ac.getActionManager().setEnabled3(384, false);
						ac.getActionManager().setProperty(384, 8, 0, false);
					}
				}
				if (mediator != null && solids != null) {
					if (solids.length == 1) {
						SolidContentInterface data = solids[0].getDataByPointer();
						if (data instanceof TextContent) {
							TextContent content = (TextContent) data;
							if (!content.isEditing() && solids[0].getLayoutType() != 6) {
								mediator.getView().beginEdit(solids[0]);
								CaretState cs = sheetEditor.getCaret();
								cs.setStart(content.getContentStart());
								cs.setEnd(content.getContentEnd());
							}
						}
					}
				}
				return;
			}
			// Preview IDs wrap applyStyle between prepare and previewByUndo, labeled with the
			// dialog title.
			if ((id & 0x40000000) != 0 && sheetEditor != null) {
				// 进入预览模式
				PreviewController.prepare((DocumentPane) sheetEditor);
			}
			applyStyle(mode, index, headAndHeadap, isDocSession);
			if ((id & 0x40000000) != 0 && sheetEditor != null) {
				PreviewController.previewByUndo((DocumentPane) sheetEditor, headAndHeadap, "项目符号和编号");
			}
		}
	}

	/**
	 * 设置样式
	 */
	public void applyStyle(int buttonId, int selectedIndex, long[] headAndHeadap, boolean isDocSession) {

		// 默认值为0 - 也就是没有编号
		styleData.setSelectedIndex(selectedIndex);
		// Position 0 ("无") writes styleData with index 0 and nothing else; other positions become
		// 0-based array indexes.
		if (selectedIndex != 0) {
			selectedIndex -= 1;

			// 项目符号
			if (buttonId == 0) {
				// The index flag is forced on when the original type was bullet or numbering,
				// maxLevel > 0 and the style has no level index.
				boolean useIndex = this.flagged[selectedIndex];
				if ((this.origSelectType == 1 || this.origSelectType == 0) && this.maxLevel > 0 && !this.styleData.hasLevelIndex()) {
					useIndex = true;
				}

				// Apply mode 2 is used when the index is not used and an original type is known;
				// otherwise 0.
				this.styleData.setApplyMode(
						(!useIndex && this.origSelectType >= 0) ? 2 : 0
				);

				// A clone is applied, so the cell keeps its own values for later clicks.
				Paragraph para = (Paragraph)this.cells[selectedIndex][0].clone();
				// Cells not replaced by the current paragraph are shifted by offset; e.g. offset
				// 10 moves align 20 to 30.
				if (!this.replaced[selectedIndex]) {
					para.setAlignPosition(para.getAlignPosition() + this.offset);
					para.setIndent(para.getIndent() + this.offset);
					para.setTabOffset(para.getTabOffset() + this.offset);
				}

				// 使用了当前段落
				if (this.hasCurrent) {
					// The paragraph is moved so its align position is currentBase, and indent and
					// tab move by the same amount; align 30, base 18 and indent 50 give 18 and 38.
					int delta = para.getAlignPosition();
					para.setAlignPosition(this.currentBase);
					para.setIndent(para.getIndent() + this.currentBase - delta);
					para.setTabOffset(para.getTabOffset() + this.currentBase - delta);
				}


				// The chosen position is recorded under option key 34, with sub-key 1 for bullets,
				// 2 for numbering and 3 for multi-level.
				dataSource.getStyle().getOptions().setValue(0,
						34, 1, selectedIndex + 1);

				styleData.setParagraph(para);

				// A list id and level key are set only when the cell matched a stored entry.
				if (this.chosenIndex != null && this.chosenIndex[selectedIndex] != -1) {
					styleData.setListId(this.chosenIndex[selectedIndex]);
					styleData.setLevelKey(this.chosenType[selectedIndex]);
				}
				styleData.setUseIndex(useIndex);
			} else if (buttonId == 1) {

				// The index flag is forced by indent info, or by an unmarked cell in flagMode when
				// the type condition holds and there are no ranges or this is a document session.
				boolean flagIndex = this.flagged[selectedIndex];
				if (styleData.hasIndentInfo() || (!this.marked[selectedIndex] && this.flagMode
						&& (this.origSelectType != 0 || this.maxLevel > 0 && !this.styleData.hasLevelIndex())
						&& (headAndHeadap == null || isDocSession))) {
					flagIndex = true;
				}

				// For both callers in this class this works out to mode 0 for a document session
				// and mode 2 otherwise.
				if ((this.origSelectType == 0 && !flagIndex && !isDocSession) || (!isDocSession && headAndHeadap != null))
					this.styleData.setApplyMode(2);
				else this.styleData.setApplyMode(0);

				Paragraph para = (Paragraph) this.cells[selectedIndex][0].clone();
				if (!this.replaced[selectedIndex]) {
					para.setAlignPosition(para.getAlignPosition() + this.offset);
					para.setIndent(para.getIndent() + this.offset);
					para.setTabOffset(para.getTabOffset() + this.offset);
				}

				// 使用了当前段落
				if (this.hasCurrent) {
					int delta = para.getAlignPosition();
					para.setAlignPosition(this.currentBase);
					para.setIndent(para.getIndent() + this.currentBase - delta);
					para.setTabOffset(para.getTabOffset() + this.currentBase - delta);
				}


				// 标记了索引且值未改动时,还原为原始值
				if (flagIndex && para.getStartNumber() == this.baseValues[selectedIndex][0]) {
					// A flagged paragraph whose start still equals the base goes back to the
					// original; e.g. base 4 and original 3 turn start 4 into 3.
					para.setStartNumber(this.origValues[selectedIndex][0]);
				}


				dataSource.getStyle().getOptions().setValue(0,
						34, 2, selectedIndex + 1);

				// Numbering positions are stored after the bullet range: with maxIndex 7, position
				// 3 becomes 10, while bullets keep 1..7.
				styleData.setSelectedIndex(this.maxIndex + (selectedIndex + 1));
				styleData.setParagraph(para);

				if (this.chosenIndex != null && this.chosenIndex[selectedIndex] != -1) {
					styleData.setListId(this.chosenIndex[selectedIndex]);
					styleData.setLevelKey(this.chosenType[selectedIndex]);
				}
				styleData.setUseIndex(flagIndex);
			}

			// 多级列表
			else if (buttonId == 2) {

				// Mode 0 only when the original type was not bullet and there is a document
				// session or no ranges.
				if (this.origSelectType != 0 && (isDocSession || headAndHeadap == null)) {
					this.styleData.setApplyMode(0);
				} else {
					this.styleData.setApplyMode(2);
				}

				// Same forcing rule as numbering, without the level-index clause.
				boolean match = this.flagged[selectedIndex];
				if (this.styleData.hasIndentInfo() || (!this.marked[selectedIndex] && this.flagMode && this.origSelectType != 0
						&& (headAndHeadap == null || isDocSession))) {
					match = true;
				}
				// All nine levels are cloned, so the cells stay untouched.
				Paragraph[] paras = new Paragraph[9];

				for (int i = 0; i < 9; i++) {
					paras[i] = (Paragraph) this.cells[selectedIndex][i].clone();
				}

				// 标记了索引且值未改动时,还原为原始值
				if (match) {
					// Each level whose start still equals its base goes back to its original
					// start.
					for (int j = 0; j < 9; j++) {
						if (paras[j].getStartNumber() == this.baseValues[selectedIndex][j]) {
							paras[j].setStartNumber(this.origValues[selectedIndex][j]);
						}
					}
				}

				dataSource.getStyle().getOptions().setValue(0,
						34, 3, selectedIndex + 1);

				// Multi-level positions follow both earlier ranges: 2*maxIndex + position, or, for
				// fresh single-row panels, 2*(maxIndex + columns) + position; e.g. 7 and 8 give
				// 2*15 + 2 = 32 for position 2.
				if (fresh)
					this.styleData.setSelectedIndex(2 * ((rows == 1 ? (this.maxIndex + columns) : this.maxIndex)) + (selectedIndex + 1));
				else this.styleData.setSelectedIndex(2 * this.maxIndex + (selectedIndex + 1));
				styleData.setLevels(paras);

				if (this.altChosen != null && this.altChosen[selectedIndex] != -1) {

					styleData.setListId(this.altChosen[selectedIndex]);

				}
				styleData.setUseIndex(match);

				// 图片裁剪模式下退出裁剪模式
				IShapeMediator mediator = sheetEditor.getShapeMediator();
				// Picture-clip mode is also left here when the editor type is in group G and the
				// environment state is 0.
				if (EditorHelper.isGroupG(sheetEditor.getEditorType()) && mediator != null) {
					ShapeView view = mediator.getView();
					AppContext2 context = dataSource.getStyle();
					if (null != view && view.isPictureClip() && context.getEnvironment().state == 0) {
						view.setPictureClip(false);
						context.getActionManager().setEnabled3(384, false);
						context.getActionManager().setProperty(384, 8, 0, false);
					}
				}
			}

		}

		// Every path, "无" included, ends by handing styleData and the ranges to the data source.
		dataSource.writeTo(styleData, headAndHeadap);

	}


	/**
	 * 清空引用. <br>
	 */
	@Override
	public void clearReference() {

		pageInfo = null;

		// 源素材容器要销毁
		if (items != null) {

			// Each icon releases its own references before the array is dropped.
			for (int i = 0; i < items.length; i++) {
				items[i].clearReference();
				items[i] = null;
			}

			items = null;
		}

		// 需要清除
		if(current != null) {
			
			for(int i = 0; i < current.length; i++) {
				
				// Each current level has its buffers cleared before it is released.
				current[i].clearBuffers();
				current[i] = null;
			}
			
			current = null; 
		}

		if (cells != null) cells = null;

		styleData = null;
		if (dataSource != null) {
			// The data source is reset before it is dropped, so no later call can reach it through
			// this panel.
			dataSource.reset();
			dataSource = null;
		}

		// The chart style is static, so this clears it for every panel.
		StyleCache.chartStyle = null;
		
		sheetEditor = null;
	}
	
	
}
