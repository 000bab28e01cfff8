package vba.excel;

import emo.doors.Document2;
import emo.enative.EMenus;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.MWorksheet;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.AppContext2;

import java.awt.Frame;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Vector;

import app.api.office.WorkbookManager;
import vba.excel.event.ApplicationEvent;
import vba.excel.event.ApplicationListener;
import vba.excel.event.MainAdapter;
import vba.excel.event.WorkbookEvent;
import vba.excel.event.WorkbookListener;
import vba.office.AbstractApplication;
import vba.office.AbstractOptions;
import vba.office.COMAPIUtil;
import vba.office.CommandBar;
import vba.office.CommandBars;
import vba.office.FileDialog;
import vba.office.IOfficeBase;
import vba.office.RecentFiles;

/**
 * The spreadsheet application of the macro object model: the workbooks, sheets, windows and
 * calculation settings of one application context, and the events of its workbooks and sheets,
 * passed on to the ApplicationListeners that scripts add.
 */
public class Application extends AbstractApplication
{
	/**
	 * The listeners that scripts added, each with the bridge that brings it the document events.
	 */
	private final HashMap<ApplicationListener, ApplicationEventBridge> listeners = new HashMap<ApplicationListener, ApplicationEventBridge>();

	/**
	 * One listener that stands for all those added: a call on it is made on each of them in turn.
	 */
	private final ApplicationListener listener = (ApplicationListener) Proxy.newProxyInstance(
			ApplicationListener.class.getClassLoader(), new Class[] { ApplicationListener.class },
			new InvocationHandler()
			{
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
				{
					if (method.getDeclaringClass() == Object.class)
						return method.invoke(listeners, args);
					Object[] all = listeners.keySet().toArray();
					for (int i = 0; i < all.length; i++)
						method.invoke(all[i], args);
					return null;
				}
			});

	/**
	 * The listener that each workbook gets while scripts listen: it passes the events of the
	 * workbook's sheets, its new sheets and its saves on to the application's listeners. The
	 * workbook's own open, activate, print, save and close events come through the bridges.
	 */
	final WorkbookListener mainListener = new MainAdapter(0)
	{
		private ApplicationEvent sheetEvent(WorkbookEvent e)
		{
			return new ApplicationEvent(Application.this, e.getWorkbook(), e.getWorksheet(), e.getRange());
		}

		private ApplicationEvent bookEvent(WorkbookEvent e)
		{
			return new ApplicationEvent(Application.this, e.getWorkbook(), e.getType());
		}

		@Override
		public void sheetActivate(WorkbookEvent e)
		{
			listener.sheetActivate(sheetEvent(e));
		}

		@Override
		public void sheetBeforeDoubleClick(WorkbookEvent e)
		{
			ApplicationEvent ae = sheetEvent(e);
			listener.sheetBeforeDoubleClick(ae);
			e.setCancel(ae.isCancel());
		}

		@Override
		public void sheetBeforeRightClick(WorkbookEvent e)
		{
			ApplicationEvent ae = sheetEvent(e);
			listener.sheetBeforeRightClick(ae);
			e.setCancel(ae.isCancel());
		}

		@Override
		public void sheetCalculate(WorkbookEvent e)
		{
			listener.sheetCalculate(sheetEvent(e));
		}

		@Override
		public void sheetChange(WorkbookEvent e)
		{
			listener.sheetChange(sheetEvent(e));
		}

		@Override
		public void sheetDeactivate(WorkbookEvent e)
		{
			listener.sheetDeactivate(sheetEvent(e));
		}

		@Override
		public void sheetFollowHyperlink(WorkbookEvent e)
		{
			listener.sheetFollowHyperlink(sheetEvent(e));
		}

		@Override
		public void sheetPivotTableUpdate(WorkbookEvent e)
		{
			listener.sheetPivotTableUpdate(sheetEvent(e));
		}

		@Override
		public void sheetSelectionChange(WorkbookEvent e)
		{
			listener.sheetSelectionChange(sheetEvent(e));
		}

		@Override
		public void newSheet(WorkbookEvent e)
		{
			listener.WorkbookNewSheet(sheetEvent(e));
		}

		@Override
		public void afterSave(WorkbookEvent e)
		{
			ApplicationEvent ae = bookEvent(e);
			listener.WorkbookAfterSave(ae);
			e.setCancel(ae.isCancel());
		}
	};

	/**
	 * The names of the events whose handlers are running, so that an event raised again from its
	 * own handler is not passed on twice.
	 */
	final Vector<String> runningEvents = new Vector<String>();

	private long startInfo;

	private boolean enableEvents = true;

	private boolean screenUpdating = true;

	private boolean userControl;

	/**
	 * 1 for A1 references, -4150 for R1C1.
	 */
	private int referenceStyle = 1;

	private int maxIterations = 100;

	private double maxChange = 0.001;

	private int globalInfo;

	private Workbooks workbooks;

	private Windows windows;

	private AbstractOptions options;

	private RecentFiles recentFiles;

	public Application(AppContext2 app)
	{
		super(app);
	}

	@Override
	public String getName()
	{
		return "Microsoft Excel";
	}

	/**
	 * @return the application's creator code, "XCEL" as four bytes
	 */
	@Override
	public int getCreator()
	{
		return 1480803660;
	}

	@Override
	public int getAppType()
	{
		return IOfficeBase.EXCEL_APP;
	}

	@Override
	public CommandBars getCommandBars()
	{
		if (commandBars == null)
			commandBars = new CommandBars(this, mainControl.getApp().getItemManager());
		return commandBars;
	}

	@Override
	public String[] getAllMSBarNames()
	{
		CommandBars bars = getCommandBars();
		int count = bars.getCount();
		String[] names = new String[count];
		for (int i = 0; i < count; i++)
		{
			CommandBar bar = bars.item(Integer.valueOf(i + 1));
			names[i] = bar == null ? null : bar.getName();
		}
		return names;
	}

	@Override
	public void setStartInfo(long ptr)
	{
		startInfo = ptr;
	}

	@Override
	public long getStartInfo()
	{
		return startInfo;
	}

	/**
	 * Raises the event of the given type on the active workbook.
	 */
	@Override
	public void fireEvent(int event_type)
	{
		Workbook book = getActiveWorkbook();
		fireEvent(event_type, book != null ? book.getMWorkbook() : null);
	}

	@Override
	public void setCaption(String name)
	{
		mainControl.setTitle(name);
		Frame frame = getMainFrame();
		if (frame != null)
			frame.setTitle(name);
	}

	/**
	 * Closes every workbook, saving them as saveChanges says (0 no, -1 yes, -2 ask).
	 */
	@Override
	public void close(int saveChanges)
	{
		getWorkbooks().close(null, null, Integer.valueOf(saveChanges));
	}

	@Override
	public void createBinderHandle(Workbook2 workbook2)
	{
		getWorkbooks().getWorkbook(workbook2);
	}

	/**
	 * Makes the wrapper, and with it the native handle, of a new sheet of a workbook.
	 */
	public void createWorksheetHandle(Workbook2 book, SheetModel2 sheet)
	{
		Workbook workbook = getWorkbooks().getWorkbook(book);
		if (workbook != null)
			workbook.getWorksheets().getWorksheet((MWorksheet) sheet);
	}

	/**
	 * Runs the macro named "module.macro" (or just "macro") of the active workbook.
	 * @return the macro's result, -1 when there is no workbook or the macro can't run
	 */
	@Override
	public int Run(String function, long ptr)
	{
		Workbook book = getActiveWorkbook();
		if (book == null || function == null)
			return -1;
		int dot = function.lastIndexOf('.');
		String module = dot < 0 ? null : function.substring(0, dot);
		String macro = function.substring(dot + 1);
		return mainControl.getApp().getVbaProjectManager().runMacro(
				(Document2) book.getMWorkbook(), module, macro, null);
	}

	@Override
	public String getDefaultFilePath()
	{
		Workbook book = getActiveWorkbook();
		String path = book != null ? book.getMWorkbook().getPath() : null;
		return path != null ? path : System.getProperty("user.home");
	}

	@Override
	public String createPreviewPicForOle()
	{
		return writePreview(getMainPanel(), getTempPath());
	}

	@Override
	public long getMenu(long id, int barType, int noUse)
	{
		return EMenus.getMenu(id, barType, noUse, noUse);
	}

	public Workbooks getWorkbooks()
	{
		if (workbooks == null)
			workbooks = new Workbooks(this, this, (WorkbookManager) mainControl.getDocumentManager());
		return workbooks;
	}

	public Workbook getActiveWorkbook()
	{
		Document2 book = mainControl.getDocumentManager().getActive();
		return book != null ? getWorkbooks().getWorkbook(book) : null;
	}

	/**
	 * @return the active sheet of the active workbook, or null without a workbook
	 */
	public Object getActiveSheet()
	{
		Workbook book = getActiveWorkbook();
		return book != null ? book.getActiveSheet() : null;
	}

	/**
	 * @return the worksheets of the active workbook, or null without a workbook
	 */
	public Worksheets getWorksheets()
	{
		Workbook book = getActiveWorkbook();
		return book != null ? book.getWorksheets() : null;
	}

	public Windows getWindows()
	{
		if (windows == null)
			windows = new Windows(this, this, mainControl.getWindowManager());
		return windows;
	}

	public Window getActiveWindow()
	{
		return getWindows().getActiveWindow();
	}

	public AbstractOptions getOptions()
	{
		if (options == null)
			options = new AbstractOptions(this, this);
		return options;
	}

	public RecentFiles getRecentFiles()
	{
		if (recentFiles == null)
			recentFiles = new RecentFiles(this, mainControl.getRecentFileList());
		return recentFiles;
	}

	public FileDialog getFileDialog(int fileDialogType)
	{
		return new FileDialog(this, this, fileDialogType);
	}

	/**
	 * The native handle of this application's global object, made on first use.
	 */
	public int getGlobalInfo()
	{
		if (globalInfo <= 0)
			globalInfo = COMAPIUtil.createHandle(mainControl, IOfficeBase.EXCEL_APP, -1, -1, -1, this);
		return globalInfo;
	}

	public int getReferenceStyle()
	{
		return referenceStyle;
	}

	public void setReferenceStyle(int style)
	{
		referenceStyle = style;
	}

	/**
	 * @return how often a circular calculation or a goal seek iterates at most
	 */
	public int getMaxIterations()
	{
		return maxIterations;
	}

	public void setMaxIterations(int count)
	{
		maxIterations = count;
	}

	/**
	 * @return the change under which an iteration stops
	 */
	public double getMaxChange()
	{
		return maxChange;
	}

	public void setMaxChange(double change)
	{
		maxChange = change;
	}

	/**
	 * @return whether the user, and not a program, started the application
	 */
	public boolean isUserControl()
	{
		return userControl;
	}

	public void setUserControl(boolean user)
	{
		userControl = user;
	}

	public boolean isScreenUpdating()
	{
		return screenUpdating;
	}

	/**
	 * Turns the repainting of the sheets off while a macro runs, and on again.
	 */
	public void setScreenUpdating(boolean updating)
	{
		if (screenUpdating == updating)
			return;
		screenUpdating = updating;
		Frame frame = getMainFrame();
		if (frame != null)
		{
			frame.setIgnoreRepaint(!updating);
			if (updating)
				frame.repaint();
		}
	}

	public boolean isEnableEvents()
	{
		return enableEvents;
	}

	public void setEnableEvents(boolean enable)
	{
		enableEvents = enable;
	}

	/**
	 * Marks the named event as running.
	 * @return false when the event is running already, so that it is not passed on again from
	 *         its own handler; the caller removes the name from runningEvents when done
	 */
	public boolean isEnableEvents(String name)
	{
		synchronized (runningEvents)
		{
			if (runningEvents.contains(name))
				return false;
			runningEvents.add(name);
			return true;
		}
	}

	/**
	 * Adds a listener of a workbook's events, once.
	 */
	public void addBookListener(Workbook workbook, WorkbookListener l)
	{
		if (workbook != null && !workbook.workbookListener.containsKey(l))
			workbook.addWorkbookListener(l);
	}

	/**
	 * Adds a script's listener of the application's events: it gets the document events through
	 * a bridge, and those of the workbooks' sheets through mainListener.
	 */
	public synchronized void addApplicationListener(ApplicationListener l)
	{
		if (listeners.containsKey(l))
			return;
		ApplicationEventBridge bridge = new ApplicationEventBridge(this, 0, l);
		listeners.put(l, bridge);
		mainControl.addAppListener(bridge, IOfficeBase.EXCEL_APP);
		if (listeners.size() == 1)
		{
			Workbooks books = getWorkbooks();
			int count = books.getCount();
			for (int i = 1; i <= count; i++)
				addBookListener(books.item(Integer.valueOf(i)), mainListener);
		}
	}

	public synchronized void removeApplicationListener(ApplicationListener l)
	{
		ApplicationEventBridge bridge = listeners.remove(l);
		if (bridge == null)
			return;
		mainControl.removeAppListener(bridge);
		if (listeners.isEmpty())
		{
			Workbooks books = getWorkbooks();
			int count = books.getCount();
			for (int i = 1; i <= count; i++)
				books.item(Integer.valueOf(i)).removeWorkbookListener(mainListener);
		}
	}
}
