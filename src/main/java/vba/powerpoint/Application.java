package vba.powerpoint;

import emo.doors.Document2;
import emo.enative.EMenus;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.AppContext2;


import java.awt.Frame;
import java.util.HashMap;
import java.util.Vector;

import vba.office.AbstractApplication;
import vba.office.COMAPIUtil;
import vba.office.CommandBar;
import vba.office.CommandBars;
import vba.office.FileDialog;
import vba.office.IOfficeBase;
import vba.powerpoint.event.ApplicationListener;

/**
 * The presentation application of the macro object model: the presentations of one application
 * context, and their events, passed on to the ApplicationListeners that scripts add.
 */
public class Application extends AbstractApplication {

	/**
	 * The listeners that scripts added, each with the bridge that brings it the document events.
	 */
	private final HashMap<ApplicationListener, ApplicationEventBridge> listeners = new HashMap<ApplicationListener, ApplicationEventBridge>();

	/**
	 * The names of the events whose handlers are running, so that an event raised again from its
	 * own handler is not passed on twice.
	 */
	final Vector<String> runningEvents = new Vector<String>();

	private long startInfo;

	private boolean enableEvents = true;

	private int globalInfo;

	private Presentations presentations;

	public Application(AppContext2 mc) {
		super(mc);
	}

	@Override
	public String getName() {
		return "Microsoft PowerPoint";
	}

	/**
	 * @return the application's creator code, "PPT3" as four bytes
	 */
	@Override
	public int getCreator() {
		return 1347441715;
	}

	@Override
	public int getAppType() {
		return IOfficeBase.PPT_APP;
	}

	@Override
	public CommandBars getCommandBars() {
		if (commandBars == null)
			commandBars = new CommandBars(this, mainControl.getApp().getItemManager());
		return commandBars;
	}

	@Override
	public String[] getAllMSBarNames() {
		CommandBars bars = getCommandBars();
		int count = bars.getCount();
		String[] names = new String[count];
		for (int i = 0; i < count; i++) {
			CommandBar bar = bars.item(Integer.valueOf(i + 1));
			names[i] = bar == null ? null : bar.getName();
		}
		return names;
	}

	@Override
	public void setStartInfo(long ptr) {
		startInfo = ptr;
	}

	@Override
	public long getStartInfo() {
		return startInfo;
	}

	/**
	 * Raises the event of the given type on the active presentation.
	 */
	@Override
	public void fireEvent(int event_type) {
		Presentation pres = getActivePresentation();
		fireEvent(event_type, pres != null ? pres.getMWorkbook() : null);
	}

	@Override
	public void setCaption(String name) {
		mainControl.setTitle(name);
		Frame frame = getMainFrame();
		if (frame != null)
			frame.setTitle(name);
	}

	/**
	 * Closes every presentation, saving them as saveChanges says.
	 */
	@Override
	public void close(int saveChanges) {
		getPresentations().close(saveChanges);
	}

	@Override
	public void createBinderHandle(Workbook2 workbook2) {
		getPresentations().getPresentation(workbook2);
	}

	/**
	 * Runs the macro named "module.macro" (or just "macro") of the active presentation.
	 * @return the macro's result, -1 when there is no presentation or the macro can't run
	 */
	@Override
	public int Run(String function, long ptr) {
		Presentation pres = getActivePresentation();
		if (pres == null || function == null)
			return -1;
		int dot = function.lastIndexOf('.');
		String module = dot < 0 ? null : function.substring(0, dot);
		String macro = function.substring(dot + 1);
		return mainControl.getApp().getVbaProjectManager().runMacro(
				(Document2) pres.getMWorkbook(), module, macro, null);
	}

	@Override
	public String getDefaultFilePath() {
		Presentation pres = getActivePresentation();
		String path = pres != null ? ((Document2) pres.getMWorkbook()).getPath() : null;
		return path != null ? path : System.getProperty("user.home");
	}

	@Override
	public String createPreviewPicForOle() {
		return writePreview(getMainPanel(), getTempPath());
	}

	@Override
	public long getMenu(long id, int barType, int noUse) {
		return EMenus.getMenu(id, barType, noUse, noUse);
	}

	public Presentations getPresentations() {
		if (presentations == null)
			presentations = new Presentations(this, this);
		return presentations;
	}

	public Presentation getActivePresentation() {
		return getPresentations().getActivePresentation();
	}

	public FileDialog getFileDialog(int fileDialogType) {
		return new FileDialog(this, this, fileDialogType);
	}

	/**
	 * The native handle of this application's global object, made on first use.
	 */
	public int getGlobalInfo() {
		if (globalInfo <= 0)
			globalInfo = COMAPIUtil.createHandle(mainControl, IOfficeBase.PPT_APP, -1, -1, -1, this);
		return globalInfo;
	}

	public boolean isEnableEvents() {
		return enableEvents;
	}

	public void setEnableEvents(boolean enable) {
		enableEvents = enable;
	}

	/**
	 * Marks the named event as running.
	 * @return false when the event is running already, so that it is not passed on again from
	 *         its own handler; the caller removes the name from runningEvents when done
	 */
	public boolean isEnableEvents(String name) {
		synchronized (runningEvents) {
			if (runningEvents.contains(name))
				return false;
			runningEvents.add(name);
			return true;
		}
	}

	/**
	 * Adds a script's listener of the application's events; a bridge brings it the document
	 * events.
	 */
	public synchronized void addApplicationListener(ApplicationListener l) {
		if (listeners.containsKey(l))
			return;
		ApplicationEventBridge bridge = new ApplicationEventBridge(this, 0, l);
		listeners.put(l, bridge);
		mainControl.addAppListener(bridge, IOfficeBase.PPT_APP);
	}

	public synchronized void removeApplicationListener(ApplicationListener l) {
		ApplicationEventBridge bridge = listeners.remove(l);
		if (bridge != null)
			mainControl.removeAppListener(bridge);
	}
}
