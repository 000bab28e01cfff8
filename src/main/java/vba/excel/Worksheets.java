/*
 * Exposes a macro-facing collection over a workbook's sheets, wrapping the SheetCollection kept in
 * mSheets and handing out Worksheet wrappers. The isWorksheets flag decides whether chart sheets
 * (getSheetChartFlag true) are left out of the count and of numeric lookup. Copy, select and
 * setVisible act only on non-chart sheets, while move takes every sheet. Most public methods pass
 * their Impl method's name and parameter types to invoke, but add, delete, item, getItem and
 * getActiveSheet call their Impl directly. Every Worksheet handed out comes from createWorksheet,
 * which caches one wrapper per MWorksheet in the parent workbook's sheet map.
 */
package vba.excel;

import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetEntry;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.MWorksheet;
import emo.interfaces.ss.ma.SheetCollection;
import emo.system.AppInfo;
import emo.system.link.ClipItem;

import app.sheet.paste.CellDragDrop;
import app.sheet.paste.CellPaster;
import app.sheet.paste.ClipItemFactory;
import app.sheet.clip.paste.ContentsPaster;

import java.util.Vector;
import java.util.regex.Pattern;

import vba.office.COMAPIUtil;
import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Worksheets extends OfficeBaseImpl {

	private static final short clsid = 0x8B2;

	/**
	 * Parent cast to Workbook in the constructor; createWorksheet reads its sheet map to reuse
	 * wrappers.
	 */
	private Workbook book;
	
	SheetCollection mSheets;
	
	/**
	 * Built lazily on first request and reused afterwards, so later sheet changes do not rebuild
	 * it.
	 */
	private HPageBreaks hPageBreaks;
	private VPageBreaks vPageBreaks;
	// 用于区分 该对象表示的是Worksheets 还是 Sheets
	boolean isWorksheets;

	public Worksheets(Object application, Object parent,
			SheetCollection mSheets, boolean isWorksheets) {
		super(application, parent);
		this.mSheets = mSheets;
		// The parent must be a Workbook, or this cast throws ClassCastException at construction.
		this.book = (Workbook) parent;
		this.isWorksheets = isWorksheets;
	}

	public int getCount() {
		return (Integer) invoke(this, "getCountImpl", null, null);
	}

	/**
	 * Chart sheets are subtracted only in worksheet mode. For example, 5 sheets with 2 charts give
	 * 3 when isWorksheets is true and 5 when it is false.
	 */
	public int getCountImpl() {
		writeLog("Worksheets::getCount");
		// 过滤出是WorkSheet的页
		int count = 0;
		int nSheetCount = mSheets.getSheetCount();
		for (int i=0; i<nSheetCount; i++) {
			if (mSheets.getSheetAt(i).getSheetChartFlag() && isWorksheets) {
				count++;
			}
			
		}
		
		return nSheetCount - count;
	}

	public HPageBreaks getHPageBreaks() {
		return (HPageBreaks) invoke(this, "getHPageBreaksImpl", null, null);
	}

	public HPageBreaks getHPageBreaksImpl() {
		writeLog("Worksheets::getHPageBreaks");
		// Scans positions 0 to getCount()-1 and wraps the page breaks of the first non-chart sheet
		// found there; if none is found, the field stays null and null is returned.
		if (hPageBreaks == null) {
			// 如果是集成文件则取第一个是WorkSheet的页
			int count = this.getCount();
			for(int i=0; i<count; i++) {
				if (!mSheets.getSheetAt(i).getSheetChartFlag()) {
					hPageBreaks = new HPageBreaks(this.getApplication(), this.getParent(),
							mSheets.getSheetAt(i).getHPageBreaks());
					break;
				}
			}
		}
		return hPageBreaks;
	}

	public Object getVisible() {
		return invoke(this, "getVisibleImpl", null, null);
	}

	public Object getVisibleImpl() {
		writeLog("Worksheets::getVisible");
		throw new MacroRunException("对象错误");
	}

	public VPageBreaks getVPageBreaks() {
		return (VPageBreaks) invoke(this, "getVPageBreaksImpl", null, null);
	}

	public VPageBreaks getVPageBreaksImpl() {
		writeLog("Worksheets::getVPageBreaks");
		// Uses the same first-non-chart-sheet scan and caching as getHPageBreaksImpl, but for
		// vertical breaks.
		if (vPageBreaks == null) {
			int count = this.getCount();
			for(int i=0; i<count; i++) {
				if (!mSheets.getSheetAt(i).getSheetChartFlag()) {
					vPageBreaks = new VPageBreaks(this.getApplication(), this.getParent(),
							mSheets.getSheetAt(i).getVPageBreaks());
					break;
				}
			}
		}
		return vPageBreaks;
	}

	public void setVisible(Object Visible) {
		invoke(this, "setVisibleImpl", new Class[] { java.lang.Object.class },
				new Object[] { Visible });
	}

	public void setVisibleImpl(Object Visible) {
		writeLog(new StringBuilder("Worksheets::setVisible(")
				.append(Visible).append(")").toString());
		
		// A nonzero number returns at once with no change; any other value, including null or a
		// non-number, goes on to lock the sheets.
		if((Visible instanceof Number) && ((Number)Visible).intValue() != 0)
			return;
		
		MWorksheet[] sheets = mSheets.getAllSheets();
		boolean bChartSheet = false;
		
		for(int i=0; i<sheets.length; i++) {
			if(sheets[i].getSheetChartFlag()) {
				bChartSheet = true;
				break;
			}
		}
		
		// 没有图表页时不能隐藏全部工作表
		if(!bChartSheet) {
			throw new MacroRunException("集成文件中必须至少包含一个可见的工作表");
		}
		
		// Each non-chart sheet is passed by name to setSheetLocked with true, leaving chart sheets
		// untouched.
		for(int i=0; i<sheets.length; i++) {
			// 判断是否是图表页
			if(!sheets[i].getSheetChartFlag()) 
				mSheets.setSheetLocked(sheets[i].getName(), true);
		}
	}

	public Object add(Object Before, Object After, Object Count, Object Type) {
		return addImpl(Before, After, Count, Type);
	}

	public Object addImpl(Object Before, Object After, Object Count, Object Type) {
		writeLog(new StringBuilder("Worksheets::add(")
				.append(Before).append(",").append(After).append(",")
				.append(Count).append(",").append(Type).append(")").toString());

		// Produces a zero-based insert position: Before takes precedence over After, and a
		// Worksheet or a number is accepted for either. For example, Before = 3 gives 2 (ahead of
		// the third sheet) and After = 3 gives 3 (just behind it).
		int nBefore;
		if (Before instanceof Worksheet)
			nBefore = ((Worksheet)Before).getIndex()-1;
		else if (Before instanceof Number)
			nBefore = ((Number)Before).intValue()-1;
		else if (After instanceof Worksheet)
			nBefore = ((Worksheet)After).getIndex();
		else if (After instanceof Number)
			nBefore = ((Number)After).intValue();
		else {
			// With neither argument given, the position is the active sheet's index minus one, so
			// new sheets go in front of the active sheet.
			nBefore = getActiveSheet().getIndex();
			--nBefore;
		}

		// A missing or non-numeric Count adds a single sheet.
		int nCount = 1;
		if (Count instanceof Number) {
			nCount = ((Number) Count).intValue();
		}
		
		// Any Type not matched below keeps 0, the same code as -4167; both 3 and 4 map to 2.
		int nType = 0;
		if (Type instanceof Number) {
			int var = ((Number)Type).intValue();
			if( var == -4167) {// xlWorksheet
				nType = 0 ;
			}
			else if( var == 4109) {
				nType = 1;
			}
			else if( var == 3) {
				nType = 2;
			}
			else if( var == 4) {
				nType = 2;
			}
		}
		
		MWorksheet[] itemSheet = mSheets.getSheetRange(nBefore, nCount, (byte)nType);
		
		// Only the first sheet returned by getSheetRange is wrapped and activated; when nothing
		// was created, null is returned.
		if(itemSheet != null && itemSheet.length > 0) {
			Worksheet tmp = createWorksheet(itemSheet[0]);
			tmp.activate();
			return tmp;
		}
		else {
			return null;
		}
	}

	public void copy(Object Before, Object After) {
		invoke(this, "copyImpl", new Class[] { java.lang.Object.class,
				java.lang.Object.class }, new Object[] { Before, After });
	}

	public void copyImpl(Object Before, Object After) {
		writeLog(new StringBuilder("Worksheets::copy(").append(Before)
				.append(",").append(After).append(")").toString());
		
		MWorksheet[] sheets = mSheets.getAllSheets();
		int nLen = sheets.length;
		Vector<String> pNames = new Vector<String>();
		
		// Chart sheets are filtered out, so only non-chart sheets are copied.
		for(int i=0; i<nLen; i++) {
			if(!sheets[i].getSheetChartFlag()) {
				pNames.add(sheets[i].getName());
			}
		}
		
		String[] names = new String[pNames.size()];
		pNames.toArray(names);
		
		// Before wins over After. Copies go into Before's workbook, placed by Before's sheet name.
		if (Before instanceof Worksheet) {
			String pathName = ((Worksheet) Before).getMWorksheet()
					.getWorkBook().getPath();
			mSheets.copySheets(names, pathName, ((Worksheet) Before).getName());
		} else if (After instanceof Worksheet) {
			MWorksheet wsht = ((Worksheet) After).getMWorksheet();
			SpreadsheetView workBook = wsht.getWorkBook();
			int index = workBook.aL(wsht.getSheet());
			String nextSheetName = null;

			// Only when index + 1 is below aS() is the entry from aO(index + 1) consulted;
			// otherwise nextSheetName stays null and that null goes to copySheets as the placement
			// name.
			if ((index + 1) < workBook.aS()) {
				SheetEntry nextSheet = workBook.aO(index + 1);
				if (nextSheet != null) {
					nextSheetName = nextSheet.m();
				}
			}
			mSheets.copySheets(names, workBook.getPath(), nextSheetName);
		} else {
			// With no Worksheet in either argument, the sheets go to copySheetsToNew.
			mSheets.copySheetsToNew(names);
		}
	}

	public void delete() {
		deleteImpl();
	}

	public void deleteImpl() {
		writeLog("Worksheets::delete");

		mSheets.getSheetEditor().al();
	}

	public void fillAcrossSheets(Range Range, int Type) {
		invoke(this, "fillAcrossSheetsImpl", new Class[] { Range.class,
				int.class }, new Object[] { Range, new Integer(Type) });
	}

	/**
	 * Passes every sheet of the collection, charts included, to the worker; the worker skips chart
	 * sheets itself.
	 */
	public void fillAcrossSheetsImpl(Range Range, int Type) {
		writeLog(new StringBuilder("Worksheets::fillAcrossSheets(")
				.append(Range).append(",").append(Type).append(")").toString());
		MWorksheet mSheets[] = this.mSheets.getAllSheets();
		fillAcrossSheets(mSheets, Range, Type);
	}

	/**
	 * The source sheet comes from the range, and each other non-chart sheet in mSheets1 receives a
	 * paste of the same block, built from x, y, w and h.
	 */
	void fillAcrossSheets(MWorksheet mSheets1[], Range Range, int Type) {
		if(Range == null)
			return;		
		MWorksheet mSelSht = Range.getMRange().a();	//the selected sheet from which the range had been acquired
		// A range taken from a chart sheet is rejected before any paste happens.
		if(mSelSht.getSheetChartFlag()) {
			throw new MacroRunException("参数越界: ");
		}
		int nSelSht = mSelSht.getID();
		SpreadsheetView wbook = mSelSht.getWorkBook();
		AppInfo  gis = wbook.F().cd();	//application infomation
		String pathName = wbook.getPath();		//workbook pathName
		int x = Range.getMRange().d();
		int y = Range.getMRange().f();
		int w = Range.getMRange().aE();
		int h = Range.getMRange().aJ();
		
		//construct ClipItem, which records the information of selected range
		ClipItem ci = ClipItemFactory.createClipItem(gis, pathName, nSelSht, x, y, w, h);
		SheetDocument sd;
		for(int i=0; i<mSheets1.length; i++) {
			MWorksheet mSht1 = mSheets1[i];
			if(mSht1.getSheetChartFlag())
				continue;
			// The source sheet is skipped so that it is not pasted onto itself.
			if(mSht1.getID() == nSelSht)
				continue;
			
			sd = ClipItemFactory.createSheetDocument(gis, pathName, mSht1.getID(), x, y, w, h);
			if(Type == Integer.MAX_VALUE || Type == -4104) {	//Copy
				CellPaster.paste(ci, sd, null);
				// The target block's last cell is at x+w-1, y+h-1; for example, x = 2 and w = 3
				// cover columns 2 through 4.
				mSht1.getRange(x, y, x+w-1, y+h-1).a8();
			}
			else if(Type == 2) {	//contents
				ContentsPaster.b(ci, sd, false, false, 1, null);
			}
			else if(Type == -4122) {	//formats
				CellDragDrop.dropCells(ci, sd, false, false, null);
			}
			else {
				// An unknown Type throws on the first target sheet, but only after earlier targets
				// were skipped, so with no other non-chart sheet nothing throws.
				throw new MacroRunException("常量不存在: ");
			}
		}
	}

	public void move(Object Before, Object After) {
		invoke(this, "moveImpl", new Class[] { java.lang.Object.class,
				java.lang.Object.class }, new Object[] { Before, After });
	}

	public void moveImpl(Object Before, Object After) {
		writeLog(new StringBuilder("Worksheets::move(").append(Before)
				.append(",").append(After).append(")").toString());

		// Unlike copy, every sheet name is collected here, chart sheets included.
		MWorksheet[] sheets = mSheets.getAllSheets();
		String[] names = new String[sheets.length];
		for (int i = 0; i < sheets.length; i++) {
			names[i] = sheets[i].getName();
		}
		if (Before instanceof Worksheet) {
			String pathName = ((Worksheet) Before).getMWorksheet()
					.getWorkBook().getPath();
			// Placement follows the same Before, After, then new-workbook order as copyImpl.
			mSheets.moveSheets(names, pathName, ((Worksheet) Before).getName());
		} else if (After instanceof Worksheet) {
			MWorksheet wsht = ((Worksheet) After).getMWorksheet();
			SpreadsheetView workBook = wsht.getWorkBook();
			int index = workBook.aL(wsht.getSheet());
			String nextSheetName = null;

			if ((index + 1) < workBook.aS()) {
				SheetEntry nextSheet = workBook.aO(index + 1);
				if (nextSheet != null) {
					nextSheetName = nextSheet.m();
				}
			}
			mSheets.moveSheets(names, workBook.getPath(), nextSheetName);
		} else {
			mSheets.moveToNewWorkbook(names);
		}
	}

	public void printOut(Object From, Object To, Object Copies, Object Preview,
			Object ActivePrinter, Object PrintToFile, Object Collate,
			Object PrintRange, Object PrintWhat) {
		invoke(this, "printOutImpl", new Class[] { java.lang.Object.class,
				java.lang.Object.class, java.lang.Object.class,
				java.lang.Object.class, java.lang.Object.class,
				java.lang.Object.class, java.lang.Object.class,
				java.lang.Object.class, java.lang.Object.class },
				new Object[] { From, To, Copies, Preview, ActivePrinter,
						PrintToFile, Collate, PrintRange, PrintWhat });
	}

	public void printOutImpl(Object From, Object To, Object Copies,
			Object Preview, Object ActivePrinter, Object PrintToFile,
			Object Collate, Object PrintRange, Object PrintWhat) {
		writeLog(new StringBuilder("Worksheets::printOut(").append(From)
				.append(",").append(To).append(",").append(Copies).append(",")
				.append(Preview).append(",").append(ActivePrinter).append(",")
				.append(PrintToFile).append(",").append(Collate).append(",")
				.append(PrintRange).append(",").append(PrintWhat).append(")")
				.toString());
		// Selects all non-chart sheets before delegating, so the workbook print acts on that
		// selection. PrintWhat is logged but not passed on.
		select(null);
		Workbook workBook = (Workbook) this.getParent();
		workBook.printOut1(From, To, Copies, Preview, ActivePrinter,
				PrintToFile, Collate, PrintRange);
	}

	public void printPreview(Object EnableChanges) {
		invoke(this, "printPreviewImpl", new Class[] { java.lang.Object.class },
				new Object[] { EnableChanges });
	}

	public void printPreviewImpl(Object EnableChanges) {
		writeLog(new StringBuilder("Worksheets::printPreview(").append(
				EnableChanges).append(")").toString());
		Workbook workBook = (Workbook) this.getParent();
		// EnableChanges is only logged; the preview always receives null.
		workBook.printPreview(null);
	}

	public void select(Object Replace) {
		invoke(this, "selectImpl", new Class[] { java.lang.Object.class },
				new Object[] { Replace });
	}

	public void selectImpl(Object Replace) {
		writeLog(new StringBuilder("Worksheets::select(").append(Replace)
				.append(")").toString());
		
		// Collects the zero-based positions of non-chart sheets, then trims the array to the
		// number found. For example, sheets [ws, chart, ws] give {0, 2}.
		int nSheets = this.mSheets.getSheetCount();
		int[] selSheets = new int[nSheets];
		int nSelLen = 0;
		for(int i=0; i<nSheets; i++) {
			//选中表的索引
			if(!this.mSheets.getSheetAt(i).getSheetChartFlag()) {
				selSheets[nSelLen++] = i;
			}
		}
		if(nSelLen != nSheets) {
			int[] tmpSheets = new int[nSelLen];
			System.arraycopy(selSheets, 0, tmpSheets, 0, nSelLen);
			selSheets = tmpSheets;
		}
		
		// Only a nonzero numeric Replace calls bK, passing the first non-chart position; null or
		// zero skips that call.
		if ((Replace instanceof Number)
				&& ((Number) Replace).intValue() != 0) {
			
			//设置激活表
			mSheets.getSheetEditor().bK(selSheets[0]);
		}		
		//设置选中表
		mSheets.getSheetEditor().c4(selSheets, 0x100000L);
	}

	public Object item(Object index) {
		return itemImpl(index);
	}

	public Object itemImpl(Object index) {
		writeLog(new StringBuilder("Worksheets::item(").append(index).append(
				")").toString());
		Object obj = getItem(index);
		// Only an MWorksheet result from getItem is wrapped; an array or any other result gives
		// null.
		if (obj instanceof MWorksheet)
			return this.createWorksheet((MWorksheet)obj);
		else if (obj instanceof MWorksheet[]){
			return null;
		}
		else
			return null;
	}

	public Object getItem(Object index) {
		return getItemImpl(index);
	}

	public Object getItemImpl(Object index) {
		writeLog(new StringBuilder("Worksheets::getItem(")
				.append(index).append(")").toString());
		
		Object ret = null;
		// Numbers are 1-based and checked against the total sheet count, charts included;
		// out-of-range or non-positive values give null.
		if (index instanceof Number) {
			int i = ((Number) index).intValue();
			int nSheetNum = this.mSheets.getSheetCount();
			
			//处理超出范围和负数 直接返回null
			if( i < 1 || i > nSheetNum)
				return null;
			else
				i--;
			
			if(this.isWorksheets) {//如果是Worksheets表，则过滤图表
				// Counts non-chart sheets while walking all of them and returns the sheet where
				// the count reaches the wanted zero-based index. For example, with [ws, chart,
				// ws], item 2 becomes i = 1 and the count reaches 1 at j = 2, so the third sheet
				// is returned. If the count never reaches i, the loop ends and null is returned.
				int index0 = -1;
				for(int j=0; j<nSheetNum; j++) {
					MWorksheet sheet = this.mSheets.getSheetAt(j);
					if(!sheet.getSheetChartFlag()) {
						index0 ++;
					}
					if(index0 == i) {
						if (sheet instanceof MWorksheet) {
							return createWorksheet(sheet);
						}
						break;
					}					
				}
			}
			else {//如果是Sheets表则不需要过滤图表
				// In Sheets mode, the position maps straight onto the collection, so chart sheets
				// are counted too.
				MWorksheet sheet = this.mSheets.getSheetAt(i);
				if (sheet instanceof MWorksheet) {
					return createWorksheet(sheet);
				}
			}
		}
		if (index instanceof String) {			
			MWorksheet sheet = this.mSheets.getCellByName((String) index);
			//Excel中不区分大小写；找不到时把SheetN换成工作表N再查找
			if(sheet == null) {
				// The retry applies only to names like SHEET12 or sheet3; Sheet0 and Sheet01 do
				// not match, because the first digit must be 1 to 9.
				Pattern p = Pattern.compile("^(?i)sheet[1-9][0-9]*$");	//匹配Sheet1,sheet2,shEeT3等,数字开头不为0
				if(p.matcher((String) index).matches()) {
					// Only the first occurrence of the prefix is replaced, ignoring case, so
					// SHEET12 becomes the same digits behind the replacement prefix.
					String name = ((String) index).replaceFirst("(?i)sheet","工作表"); 
					sheet = this.mSheets.getCellByName(name);
				}
			}			
			if (sheet instanceof MWorksheet) {
				return createWorksheet(sheet);
			}
		}
		if (index instanceof String[]) {
			String[] s = (String[]) index;
			MWorksheet[] sheets = new MWorksheet[s.length];
			for (int i = 0; i < s.length; i++) {
				// A name that is not found leaves a null entry in the array.
				sheets[i] = this.mSheets.getCellByName(s[i]);
			}
			// This check holds for the freshly created non-null array, so a Sheets is returned
			// even when some entries are null.
			if( sheets instanceof MWorksheet[]){
				Sheets shts = new Sheets(this.getApplication(), this.getParent(), this.mSheets, sheets, this.isWorksheets);
				return shts;
			}
		}
		return ret;
	}

	public Worksheet getActiveSheet() {
		return getActiveSheetImpl();
	}

	public Worksheet getActiveSheetImpl() {
		writeLog("Worksheets::getActiveSheet");

		// Returns null when the collection reports no current sheet.
		MWorksheet sheet = mSheets.getCurrentSheet();
		if (sheet != null) {
			return createWorksheet(sheet);
		}
		return null;
	}

	/**
	 * Synchronized so that two callers cannot both miss the cache and create two wrappers for one
	 * MWorksheet.
	 */
	protected synchronized Worksheet createWorksheet(MWorksheet sheet) {
		if (sheet == null)
			return null;
		Worksheet worksheet = (Worksheet) this.book.getSheetMap()
		.get(sheet);
		if (worksheet != null) {
			return worksheet;
		}
		Application app = (Application) this.getApplication();
		Workbook wbook = (Workbook) this.getParent();
		// 创建worksheet
		worksheet = new Worksheet(app, wbook, sheet);

		// A native handle is made only when the main control's a().P() check passes and the
		// wrapper has none yet; the workbook's handle is passed as an argument.
		if (app.getMainControl().a().P() && worksheet.getNativeHandle() == 0) {
			worksheet
					.setNativeHandle(COMAPIUtil.createHandle(app
							.getMainControl(), 0, 0, wbook.getNativeHandle(),
							app.getGlobalInfo(), worksheet));
		}
		// 缓存
		wbook.getSheetMap().put(sheet, worksheet);
		return worksheet;
	}

	public Worksheet getWorksheet(MWorksheet sheet) {
		return (Worksheet) invoke(this, "getWorksheetImpl",
				new Class[] { MWorksheet.class }, new Object[] { sheet });
	}

	public Worksheet getWorksheetImpl(MWorksheet sheet) {
		writeLog(new StringBuilder("Worksheets::getWorksheet(").append(sheet)
				.append(")").toString());
		return createWorksheet(sheet);
	}

	/**
	 * Switches between worksheet and sheets behaviour; it changes getCount and numeric getItem
	 * lookups from then on, but the page-break objects already cached are not rebuilt.
	 */
	public void setWorksheets(boolean isWorksheets) {
		this.isWorksheets = isWorksheets;
	}
}
