package vba.word;

import emo.doors.Document2;
import emo.enative.EMenus;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.AppContext2;
import emo.system.AppPaths;
import app.api.frame.DialogHost;

import app.word.caption.CaptionRegistry;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.SwingUtilities;

import tools.wp.model.DrawOptions;
import vba.misc.plugin.Applications;
import vba.office.AbstractApplication;
import vba.office.CommandBar;
import vba.office.CommandBars;
import vba.office.FileDialog;
import vba.office.IOfficeBase;
import vba.office.RecentFiles;
import vba.office.SystemInfo;
import vba.word.event.ApplicationEvent;
import vba.word.event.ApplicationListener;

/**
 * The Word application of the macro object model: the documents, windows, options and dialogs of
 * one application context, and the events that its documents raise, passed on to the
 * ApplicationListeners that scripts add.
 */
public class Application extends AbstractApplication
{
	/**
	 * The listeners that scripts added; {@link #listener} passes every event on to each of them.
	 */
	private final Vector<ApplicationListener> listeners = new Vector<ApplicationListener>();

	/**
	 * One listener that stands for all those added: a call on it is made on each of them in turn.
	 */
	public final ApplicationListener listener = (ApplicationListener) Proxy.newProxyInstance(
			ApplicationListener.class.getClassLoader(), new Class[] { ApplicationListener.class },
			new InvocationHandler()
			{
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
				{
					if (method.getDeclaringClass() == Object.class)
						return method.invoke(Application.this.listeners, args);
					Object[] all = listeners.toArray();
					for (int i = 0; i < all.length; i++)
						method.invoke(all[i], args);
					return null;
				}
			});

	/**
	 * The native host's listener cookie, -1 while no host listener is registered.
	 */
	long listenerInfo = -1;

	/**
	 * The main frame's bounds at the last resize event, to tell a real resize from a repeat.
	 */
	public int oldX, oldY, oldWidth, oldHeight;

	/**
	 * The names of the events whose handlers are running, so that an event raised again from its
	 * own handler is not passed on twice.
	 */
	public final Vector<String> runningEvents = new Vector<String>();

	private final HashSet<String> locks = new HashSet<String>();

	/**
	 * The adapter registered with the context while any listener is added.
	 */
	private ApplicationEventAdapter eventAdapter;

	private long startInfo;

	private boolean enableEvents = true;

	private boolean screenUpdating = true;

	private final String defaultTableSeparator = "-";

	private int globalInfo;

	private Documents documents;

	private Options options;

	private Find find;

	private Templates templates;

	private Dialogs dialogs;

	private CaptionLabels captionLabels;

	private RecentFiles recentFiles;

	private Windows windows;

	public Application(AppContext2 mc)
	{
		super(mc);
	}

	@Override
	public String getName()
	{
		return "Microsoft Word";
	}

	/**
	 * @return the application's creator code, "MSWD" as four bytes
	 */
	@Override
	public int getCreator()
	{
		return 1297307460;
	}

	@Override
	public int getAppType()
	{
		return IOfficeBase.WORD_APP;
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
	 * Raises the event of the given type on the active document.
	 */
	@Override
	public void fireEvent(int event_type)
	{
		Document doc = getActiveDocument();
		fireEvent(event_type, doc != null ? doc.getMWorkbook() : null);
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
	 * Closes every document, saving them as saveChanges says (0 no, -1 yes, -2 ask).
	 */
	@Override
	public void close(int saveChanges)
	{
		getDocuments().close(Integer.valueOf(saveChanges), null, null);
	}

	/**
	 * Closes every document as saveChanges, originalFormat and routeDocument say, then quits.
	 */
	public void quit(Object saveChanges, Object originalFormat, Object routeDocument)
	{
		writeLog("Application::quit(" + saveChanges + "," + originalFormat + "," + routeDocument + ")");
		getDocuments().close(saveChanges, originalFormat, routeDocument);
		quit();
	}

	@Override
	public void createBinderHandle(Workbook2 workbook2)
	{
		getDocuments().getDocument(workbook2);
	}

	/**
	 * Runs the macro named "module.macro" (or just "macro") of the active document.
	 * @return the macro's result, -1 when there is no document or the macro can't run
	 */
	@Override
	public int Run(String function, long ptr)
	{
		Document doc = getActiveDocument();
		if (doc == null || function == null)
			return -1;
		int dot = function.lastIndexOf('.');
		String module = dot < 0 ? null : function.substring(0, dot);
		String macro = function.substring(dot + 1);
		return mainControl.getApp().getVbaProjectManager().runMacro(
				(Document2) doc.getMWorkbook(), module, macro, null);
	}

	@Override
	public String getDefaultFilePath()
	{
		File dir = getFileOpenDirectory();
		return dir == null ? null : dir.getAbsolutePath();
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

	public Documents getDocuments()
	{
		if (documents == null)
			documents = new Documents(this, mainControl);
		return documents;
	}

	public Document getActiveDocument()
	{
		return getDocuments().getActiveDocument();
	}

	public Window getActiveWindow()
	{
		Document doc = getActiveDocument();
		return doc != null ? doc.getActiveWindow() : null;
	}

	public Selection getSelection()
	{
		Window window = getActiveWindow();
		return window != null ? window.getSelection() : null;
	}

	public Windows getWindows()
	{
		if (windows == null)
			windows = new Windows(this, this);
		return windows;
	}

	public Options getOptions()
	{
		if (options == null)
			options = new Options(this, this);
		return options;
	}

	/**
	 * The application's one find state; each range that asks for it points it at itself.
	 */
	public Find getFind()
	{
		if (find == null)
			find = new Find(this, this, (DrawOptions) mainControl.getFindOptions());
		return find;
	}

	public Templates getTemplates()
	{
		if (templates == null)
			templates = new Templates(this, this);
		return templates;
	}

	public Dialogs getDialogs()
	{
		if (dialogs == null)
			dialogs = new Dialogs(this, this, (DialogHost) mainControl.getApp().getDialogHost(IOfficeBase.WORD_APP));
		return dialogs;
	}

	public CaptionLabels getCaptionLabels()
	{
		if (captionLabels == null)
			captionLabels = new CaptionLabels(this, this, (CaptionRegistry) mainControl.getCaptionRegistry());
		return captionLabels;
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

	public SystemInfo getSystem()
	{
		return new SystemInfo(this, this);
	}

	/**
	 * The folder that open dialogs start in: the user's documents folder where it exists.
	 */
	public File getFileOpenDirectory()
	{
		String path = AppPaths.getDefaultDataPath();
		File dir = path == null ? null : new File(path);
		return dir != null && dir.isDirectory() ? dir : null;
	}

	/**
	 * The native handle of this application's global object, made on first use.
	 */
	public int getGlobalInfo()
	{
		if (globalInfo <= 0)
			globalInfo = vba.office.COMAPIUtil.createHandle(mainControl, IOfficeBase.WORD_APP, -1, -1, -1, this);
		return globalInfo;
	}

	public Object getParent()
	{
		return this;
	}

	public String getDefaultTableSeparator()
	{
		return defaultTableSeparator;
	}

	public boolean isScreenUpdating()
	{
		return screenUpdating;
	}

	/**
	 * Turns the repainting of the document views off while a macro runs, and on again.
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

	public boolean isCapsLock()
	{
		return Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
	}

	public boolean isNumLock()
	{
		return Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_NUM_LOCK);
	}

	/**
	 * Lines to points, a line being 12 points.
	 */
	public double linesToPoints(float lines)
	{
		return lines * 12f;
	}

	public double pointsToLines(float points)
	{
		return points / 12f;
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
	 * @return false when events are off or the event is running already, so that it is not
	 *         passed on again from its own handler; the caller removes the name from
	 *         {@link #runningEvents} when done
	 */
	public boolean isEnableEvents(String name)
	{
		synchronized (runningEvents)
		{
			if (!enableEvents || runningEvents.contains(name))
				return false;
			runningEvents.add(name);
			return true;
		}
	}

	/**
	 * @return false when the lock of this category is held already
	 */
	public boolean lock(String category)
	{
		synchronized (locks)
		{
			return locks.add(category);
		}
	}

	public void unlock(String category)
	{
		synchronized (locks)
		{
			locks.remove(category);
		}
	}

	/**
	 * Adds a script's listener of the application's events. A listener of the native host (any
	 * other object) is registered with the host, which then gets the events through
	 * {@link #fireJSEvent}.
	 */
	public synchronized void addApplicationListener(Object l)
	{
		if (!(l instanceof ApplicationListener))
		{
			listenerInfo = Applications.registerListener(getStartInfo(), this, l);
			return;
		}
		if (listeners.contains(l))
			return;
		listeners.add((ApplicationListener) l);
		if (eventAdapter == null)
		{
			eventAdapter = new ApplicationEventAdapter(this);
			mainControl.addAppListener(eventAdapter, IOfficeBase.WORD_APP);
			Frame frame = getMainFrame();
			if (frame != null)
			{
				oldX = frame.getX();
				oldY = frame.getY();
				oldWidth = frame.getWidth();
				oldHeight = frame.getHeight();
				frame.addWindowListener(eventAdapter);
				frame.addComponentListener(eventAdapter);
			}
		}
	}

	public synchronized void removeApplicationListener(Object l)
	{
		if (!(l instanceof ApplicationListener))
		{
			if (listenerInfo != -1)
				Applications.removeListener(listenerInfo);
			listenerInfo = -1;
			return;
		}
		listeners.remove(l);
		if (listeners.isEmpty() && eventAdapter != null)
		{
			mainControl.removeAppListener(eventAdapter);
			Frame frame = getMainFrame();
			if (frame != null)
			{
				frame.removeWindowListener(eventAdapter);
				frame.removeComponentListener(eventAdapter);
			}
			eventAdapter = null;
		}
	}

	/**
	 * Passes an event to the native host's listener, on the event thread.
	 */
	public void fireJSEvent(ApplicationEvent e)
	{
		if (listenerInfo == -1)
			return;
		Runnable work = new Application$1Work(this, e);
		if (SwingUtilities.isEventDispatchThread())
			work.run();
		else
			SwingUtilities.invokeLater(work);
	}
}
