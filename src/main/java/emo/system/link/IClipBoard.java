package emo.system.link;

import game.commonkit.DocumentFileKit;
import emo.commonkit.image.ImageSaver;
import emo.commonkit.image.ImageUtils;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.WorkbookDocument;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.MessageBox;

import app.render3.BarcodeData;
import app.clip.paste.CellGrid;
import app.rentavia.DocumentConverter;
import app.dispatch.Executable;
import app.dispatch.Handler2;
import app.attrs.AttributeSet2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doors.model.ClipUtils;
import app.edit.cache.ClipCache;
import app.edit.paste.Edits;
import app.editor.input.DocumentPane;
import g.a9.view.DocumentPanel;
import app.macro.support.EventLog;
import app.sheet.paste.ClipDataRenderer;
import app.sheet.paste.ClipItemFactory;
import app.sheet.view.SheetView;
import app.slide.clip.SlideClipHandler;
import app.slide.view.SlideEditorPanel;
import app.style2.ObjectNode;
import app.style2.PasteHandler;
import app.style2.WpDocument;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.ui.dialog.DialogConfig;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import sun.awt.X11.XClipboard;
import sun.awt.X11.XToolkit;

public class IClipBoard implements ClipboardOwner, Runnable
{
	/**
	 * Every platform branch in this class tests this value; OS code 0 selects the native Windows
	 * listener and delayed rendering, and any other code selects the AWT clipboard path.
	 */
	private boolean isWindows = UIConstants.OS == 0;
	/**
	 * Set once run has created the native listener window; updateHWND and closeClipBoardListener
	 * reset it so that a new window can be made.
	 */
	private boolean isClipBoardListen;
	/**
	 * Last Windows clipboard sequence number this class saw or caused. A different current number
	 * means the clipboard changed elsewhere, which getClipItem, dataChanged_1 and
	 * upStateBeforePaste check.
	 */
	private long sysClipID;
	/** State bits of the clipboard. */
	private int flag;
	/**
	 * Availability of system formats by slot: 0 html, 1 text, 2 image, 3 the private item format,
	 * 4 rtf; slot 5 is read only by the emptiness test in dataChanged. On Windows the slots hold
	 * native format ids that are compared with registered ids; updateSystemDataFlavors fills them
	 * with 0 or 1.
	 */
	private int systemDataFlavors[];
	/** Data callbacks keyed by source application type. */
	private Hashtable callBacks;
	/**
	 * True in interface mode; dataChanged and saveToSysClipboard then move work that arrives off
	 * the event dispatch thread onto it.
	 */
	private boolean isInterfaceCall;
	/**
	 * Worker pool for loading delayed flavors in the background; created by init on an already
	 * initialized clipboard and released by dispose.
	 */
	private ThreadPool pools;
	/**
	 * MD5 digester made by init outside Windows; compareDigest and the addClip overloads use it to
	 * recognize content already seen.
	 */
	private MessageDigest msgDigest;
	/**
	 * Feature bits: 1 keeps internal items, 2 allows reading the system clipboard, 4 allows
	 * writing it, 8 writes only the private item format, 16 drops the private item format. init
	 * sets it to 7, that is 1|2|4.
	 */
	private int copytype;

	/** Items held by the clipboard, newest first. */
	private LinkedList clipItemList = new LinkedList();
	/** The system clipboard. */
	public static Clipboard sysClipboard;
	/**
	 * Set by the first init call. Lookups call init lazily while it is false, and exit and
	 * closeClipBoardListener clear it.
	 */
	private boolean initialized;
	private int clipboardHWND;
	/**
	 * When true, getClipItem converts pasted system html into a document item once per item.
	 */
	public boolean isPasteHtml;
	public boolean isOleSheetCopy;
	/**
	 * False after this class has put an item on the AWT clipboard, and true again when a new item
	 * is added.
	 */
	public boolean hasSynSysClipForLinux = true;
	/**
	 * Ask mode: the system clipboard is then read only through getSystemClipForAsk, digests no
	 * longer suppress repeated content, and counts and lookups are judged from hasDataInSystem.
	 */
	private boolean askSysClipAllow = false;
	public boolean isDuringPaste = false;
	/**
	 * When false, native selection reads are skipped and any flavor still holding the Boolean.TRUE
	 * placeholder is deleted instead of loaded.
	 */
	public boolean canGetSystem = true;
	/** MD5 digest of the last content read from the system clipboard. */
	private byte[] sysCache;

	/**
	 * Time of the last item add; a system change or an add within 50 ms of it is treated as caused
	 * by this class.
	 */
	private long addClipItemTime;
	/**
	 * Current item not yet moved into clipItemList. While set, it is index 0 for getClipItem and
	 * the target of saves and delayed-render lookups.
	 */
	private ClipItem tempItem;
	/** Clipboard used when there is no AppContext. */
	private static IClipBoard nonOfficeClipBoard;
	/**
	 * STANDARD or EDU; in EDU state only eduItem is stored and returned.
	 */
	private int useState;
	public static final int STANDARD = 0;
	public static final int EDU = 1;
	/** The only item kept in EDU state. */
	private ClipItem eduItem;

	/**
	 * Copied into each item added through addClip via setOtherInfo.
	 */
	private String infoToClipItem;

	/**
	 * True while this object has put content on the AWT clipboard; dataChanged ignores changes
	 * then, and lostOwnership clears it.
	 */
	public boolean isOwner;

	/**
	 * Resolves the clipboard of the given or found AppContext. Only when no context exists is a
	 * single shared instance created and initialized, with a null context.
	 */
	public static IClipBoard getClipBoard(AppContext2 ac)
	{
		if (ac == null)
			ac = AppContext2.findContext(null);
		if (ac != null)
		{
			return ac.getClipBoard();
		}
		if (nonOfficeClipBoard == null)
		{
			nonOfficeClipBoard = new IClipBoard();
			nonOfficeClipBoard.init(ac);
		}
		return nonOfficeClipBoard;
	}

	/**
	 * The first callback stored for a key is kept, and later ones and null values are not stored;
	 * the passed value is returned either way.
	 */
	public Executable registerCallBack(final int key, final Executable value)
	{
		if (callBacks == null)
		{
			callBacks = new Hashtable();
		}
		if (value != null && !callBacks.containsKey(key))
		{
			callBacks.put(key, value);
		}
		return (value);
	}

	/**
	 * Cached after the first getClipTempPath call.
	 */
	private static String clipTempPath;

	/**
	 * @return the folder for temporary clipboard files
	 */
	public static String getClipTempPath()
	{
		// The path is built once: application path 6, then a clip folder made to exist, then a
		// trailing separator. Later calls only recreate the folder if it was removed.
		if (clipTempPath == null)
		{
			clipTempPath = AppPaths.getPath(6);
			if (!clipTempPath.endsWith(File.separator))
			{
				clipTempPath += File.separator;
			}
			clipTempPath += "clip";
			clipTempPath = DocumentFileKit.ensureDirExists(clipTempPath);
			clipTempPath += File.separator;
		}
		if (!new File(clipTempPath).exists())
		{
			DocumentFileKit.ensureDirectory(clipTempPath);
		}

		return clipTempPath;
	}

	/**
	 * Returns a new temporary file path in the clipboard folder.
	 * 
	 * @param appendName suffix of the file name
	 * @return
	 */
	public static String getClipTempFilePath(String appendName)
	{
		// The name joins a random number below one billion, the current milliseconds and the
		// suffix as text, e.g. random part 42, clock 1000 and suffix .png give 421000.png.
		String clipTempPath = getClipTempPath()
				+ (int) (Math.random() * 1000000000) + System.currentTimeMillis()
				+ appendName;
		return clipTempPath;
	}

	/**
	 * Deletes old temporary clipboard files when no other instance is running.
	 */
	public static void deleteClipTempFile(AppContext2 ac)
	{
		// The sweep runs only when the native count of running instances is at most one.
		int a = emo.enative.ENativeMethods.getRuningEIOCount();

		if (a <= 1)
		{
			long maxDay = 43200000L; // 12 hours
			long nowtime = System.currentTimeMillis();

			String RESTOREPATH = AppPaths.getPath(6);
			final String clipTempPath = RESTOREPATH + File.separatorChar
					+ "clip";
			final String htmlTempPath = RESTOREPATH + File.separatorChar
					+ "html";
			// Both the clip and the html folders under application path 6 are swept; the folders
			// themselves stay because delSelf is false.
			deleteAllFile(new File(clipTempPath), false, nowtime, maxDay);
			deleteAllFile(new File(htmlTempPath), false, nowtime, maxDay);
			ClipCache.current = null;

			if (UIConstants.OS == 1) ac.getClipBoard().clearCacheForLinux(ac);
		}

	}

	/**
	 * Deletes the files older than the given age.
	 * 
	 * @param delSelf whether an emptied folder is deleted too
	 * @param nowtime the current time
	 * @param maxDay the age in milliseconds
	 * @return true if nothing is left
	 */
	public static boolean deleteAllFile(File file, boolean delSelf,
			long nowtime, long maxDay)
	{
		// Files older than maxDay are deleted. Subfolders recurse with an age of 0, so every file
		// in them modified before now is deleted. isEmp starts true only for an empty listing, so
		// a folder that had entries returns false even if all of them were deleted. delSelf
		// therefore removes only folders that were already empty, and only at exit through
		// deleteOnExit.
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			boolean isEmp = (files == null || files.length == 0);
			if (!isEmp)
			{
				for (int i = files.length; i-- > 0;)
				{
					if (files[i].isFile())
					{
						if (nowtime
								- files[i].lastModified() > maxDay)
						{
							files[i].delete();
						} else
						{
							isEmp = false;
						}
					} else if (files[i].isDirectory())
					{
						if (!deleteAllFile(files[i], true, nowtime, 0))
						{
							isEmp = false;
						}
					}
				}
			}
			if (isEmp && delSelf)
			{
				file.deleteOnExit();
			}
			return isEmp;
		} else
		{
			// A plain file passed in is deleted when it is older than maxDay; true means it was
			// deleted.
			if (nowtime - file.lastModified() > maxDay)
			{
				file.delete();
				return true;
			}
			return false;
		}

	}

	/**
	 * Every call resets the feature bits to 7 before either branch runs.
	 */
	public void init(AppContext2 ac)
	{
		copytype = 7;
		// A repeat call registers the data callbacks for source application types 1, 2 and 0,
		// makes a new ThreadPool(this, 4, 6) and refreshes action states; the first call takes the
		// branch below instead.
		if (initialized)
		{
			registerCallBack(1, new PasteHandler());
			registerCallBack(2, new SlideClipHandler());
			registerCallBack(0, new ClipDataRenderer());
			pools = new ThreadPool(this, 4, 6);

			DialogConfig dialog = ac.getDialogConfig();
			isInterfaceCall = (dialog != null && dialog.isInterfaceMode());
			if (copytype == 0)
			{
				processAll(2, null, null);
				return;
			}
			// With an outside OLE object marked, every context gets the OLE action states and
			// nothing else is done.
			if ((flag & 16) != 0)
			{
				processAll(1, null, null);
				return;
			}
			// Otherwise the states follow the pending item, or the newest list item, or no item at
			// all.
			ClipItem item = tempItem != null ? tempItem
					: (clipItemList.size() > 0 ? (ClipItem) clipItemList
							.getFirst() : null);
			try
			{
				setStatusByItem(ac, item);
			} catch (Exception e)
			{
			}
			return;
		}
		// First call: all state bits are cleared before listening is set up.
		flag = 0;
		if (copytype == 0)
		{
			IClipBoard.this.processAll(2, null, null);
			return;
		}
		initialized = true;

		if (!AppContext2.headless)
		{
			if (isWindows)
			{
				// The sequence number is recorded only when the clipboard is empty, so content
				// already present still counts as a change to read.
				if (!ENativeMethods.clipboardHasData())
					sysClipID = ENativeMethods.getClipboardSequenceNumber();

				// The short sleep gives the listener thread time to start before init returns.
				new Thread(this).start(); // starts the clipboard listener
				try
				{
					Thread.sleep(10);
				} catch (Exception e)
				{
				}
				return;
			}
			// Outside Windows, the AWT system clipboard and an MD5 digester are used instead of a
			// native listener.
			sysClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			if (msgDigest == null)
			{
				try
				{
					msgDigest = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e)
				{
				}
			}
			flag = flag | 32;
			// If an outside drop object is present, bits 16|4 mark it and every context is
			// refreshed; then bits 32|2|1 are cleared.
			if (ENativeMethods.hasDropObject(systemDataFlavors))
			{
				flag |= 20;
				IClipBoard.this.processAll(1, null, null);
				flag &= ~35;
				return;
			}
		}
	}

	@Override
	public void run()
	{
		// Runs on the thread that init or updateHWND starts; it creates the native listener window
		// once, guarded by isClipBoardListen.
		if (!AppContext2.headless && copytype != 0)
		{
			if (isWindows)
			{
				if (!this.isClipBoardListen)
				{
					clipboardHWND = ENativeMethods.createClipboardHWD();
					isClipBoardListen = true;
					ENativeMethods.createClipboardListener(this.clipboardHWND);
				}
			}
		}
	}

	/**
	 * Closes the clipboard listener window and starts a new one.
	 */
	public void updateHWND() {
		// Only an active listener is replaced: the old window and its native handles are closed
		// first, then on Windows a new run thread makes a fresh window.
		if (!AppContext2.headless) {
			if(isClipBoardListen){
				isClipBoardListen = false;
				ENativeMethods.closeListenerWnd(clipboardHWND);
				ENativeMethods.eioHwnd = -1;
				ENativeMethods.closeYozoMutex(clipboardHWND);
				if (isWindows) {
					new Thread(this).start();
					try {
						Thread.sleep(10);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Called when this object is no longer the owner of the system clipboard.
	 * 
	 * @param clipboard the clipboard that is no longer owned
	 * @param contents the contents this object had placed on the clipboard
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
		// Outside Windows, losing ownership marks new outside data with bit 32 and clears bits
		// 4|2, so the next read takes the system content.
		if (!isWindows)
		{
			flag |= 32;
			flag &= ~6;
		}
		isOwner = false;
	}

	/**
	 * @return true if the clipboard item can be pasted as a worksheet
	 */
	public boolean canPasteAsWorkTable(AppContext2 ac)
	{
		// System content never qualifies; an internal item qualifies only when its assistant is a
		// sheet document that is not hidden.
		if (isFromSystem())
			return false;
		ClipItem clipItem = getClip(ac);
		if (clipItem == null)
			return false;
		if (!(clipItem.getAssistant() instanceof SheetDocument))
			return false;
		return !((SheetDocument) clipItem.getAssistant())
				.isHidden();
	}

	/**
	 * @return true if a single linked range was copied
	 */
	public boolean isSingleCopyLinkRange(AppContext2 ac)
	{
		// Event 12 of the item's assistant decides the answer; system content gives false.
		if (isFromSystem())
			return false;
		ClipItem clipItem = getClip(ac);
		if (clipItem != null && clipItem.getAssistant() != null)
			return clipItem.getAssistant().isEventEnabled(12);
		return false;
	}


	/**
	 * @return true if a single slide was copied
	 */
	public boolean isSingleCopySlide(AppContext2 ac)
	{
		if (isFromSystem())
			return false;
		ClipItem clipItem = getClip(ac);
		if (clipItem != null && clipItem.getAssistant() != null)
		{
			Handler2 handler2 = clipItem.getAssistant();
			// Either event 8 or event 10 enabled on the assistant counts as a single slide.
			if (handler2.isEventEnabled(8)
					|| handler2.isEventEnabled(10))
			{
				return true;
			}
		}
		return false;
	}

	public boolean isOleSheetCopy()
	{
		return isOleSheetCopy;
	}

	public void setOleSheetCopy(boolean b)
	{
		isOleSheetCopy = b;
	}

	/**
	 * With no shapes, the given slide copy type is stored as the shape type; otherwise the shapes
	 * decide.
	 */
	public void setCopyObjectType(ClipItem item, ISolidObject shapes[],
			int copySlide)
	{
		if (shapes == null || shapes.length == 0)
		{
			item.setShapeType(copySlide);
			return;
		}
		setCopyObjectType(item, shapes);
	}

	public void setCopyObjectType(ClipItem item, ISolidObject shapes[])
	{
		if (shapes.length == 0)
			return;
		// Several shapes give shape type 1. A single shape maps its object type to a shape type,
		// e.g. object type 14 gives 5 and an unlisted type such as 2 gives 4.
		if (shapes.length > 1)
		{
			item.setShapeType(1);
		} else
		{
			switch (shapes[0].getObjectType())
			{
			case 0:
				item.setShapeType(3);
				break;
			case 3:
			case 14:
				item.setShapeType(5);
				break;
			case 5:
			case 6:
			case 12:
				item.setShapeType(6);
				break;
			case 8:
				item.setShapeType(7);
				break;
			case 11:
				item.setShapeType(8);
				break;
			case 13:
				item.setShapeType(9);
				break;
			case 15:
				item.setShapeType(10);
				break;
			case 16:
				item.setShapeType(11);
				break;
			case 17:
				item.setShapeType(12);
				break;
			// A barcode object gives 17 when its tag type is positive and 13 otherwise; if its
			// data is not barcode data, the shape type is left unchanged.
			case 24:
				SolidContentInterface data = shapes[0].getDataByPointer();
				if (data != null && data instanceof BarcodeData)
				{
					int type = ((BarcodeData) data).getTagType();
					if (type > 0)
					{
						item.setShapeType(17);
					} else
					{
						item.setShapeType(13);
					}
				}
				break;
			case 25:
			case 26:
			case 27:
				item.setShapeType(14);
				break;
			default:
				item.setShapeType(4);
			}
		}
	}

	/**
	 * Sets whether system data is pasted through its html.
	 * 
	 * @param isPasteHtml
	 */
	public void pasteWithHtml(boolean isPasteHtml)
	{
		this.isPasteHtml = isPasteHtml;
	}

	public boolean isPasteWithHtml()
	{
		return isPasteHtml;
	}

	/**
	 * @return the shape type of the item, -1 if it has no assistant
	 */
	public int getCopyShapeType(AppContext2 ac, ClipItem item)
	{
		// A null item also gives -1; setStatus relies on this when there is no pending item.
		if (item == null || item.getAssistant() == null)
		{
			return -1;
		}
		return item.getShapeType();
	}

	/**
	 * @return true if the system clipboard holds an image
	 */
	public boolean isHasSystemImage(AppContext2 ac)
	{
		// Only system content counts. Outside Windows, the AWT clipboard's image flavor answers.
		// Otherwise the item is asked for image data, unless its data is a Document2, which gives
		// false.
		if (!isFromSystem())
			return false;
		ClipItem item = getClip(ac);
		if (item == null)
			return false;
		boolean dataFlavorAvailable = sysClipboard
				.isDataFlavorAvailable(ClipItem.IMAGE_DATAFLAVOR);
		if (!isWindows && dataFlavorAvailable)
		{
			return true;
		}
		if (!(item.getData() instanceof Document2))
		{
			Object data = item.getData(ClipItem.IMAGE_DATAFLAVOR);
			if (data != null)
				return true;
			return false;
		}
		return false;
	}

	/**
	 * Called when the content of the system clipboard changed.
	 * 
	 * @param ac
	 * @param FlavorIndexs
	 */
	public void dataChanged(AppContext2 ac, int[] FlavorIndexs)
	{
		// Ignored when reading is turned off in copytype or when dataChanged_1 is already running
		// (bit 64).
		if ((copytype & 2) == 0
				|| (flag & 64) != 0)
			return;
		if (!isWindows)
		{
			if (AppContext2.headless)
				return;
			if (isOwner)
				return;
			// Outside Windows the reported flavors are stored before the emptiness test, so later
			// reads see the new array.
			systemDataFlavors = FlavorIndexs;
			// No array, or all six slots zero, means the system clipboard is empty, and states are
			// reset for no item.
			if (systemDataFlavors == null
					|| (systemDataFlavors[0] == 0
							&& systemDataFlavors[1] == 0
							&& systemDataFlavors[2] == 0
							&& systemDataFlavors[3] == 0
							&& systemDataFlavors[4] == 0 && systemDataFlavors[5] == 0))
			{ // system clipboard is empty
				setStatusByItem(ac, null);
				return;
			}
			// A change within 50 ms of the last add while a pending item exists is taken as an
			// echo of this class's own write. The timestamp moves forward so that a burst of such
			// echoes stays ignored.
			long temp = System.currentTimeMillis();
			if (tempItem != null && (temp - addClipItemTime) <= 50)
			{
				addClipItemTime = temp;
				return;
			}
		}
		// In interface mode the work is posted to the event dispatch thread through
		// ClipDataChangedTask.
		if (isInterfaceCall && !SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new ClipDataChangedTask(this, ac,
					FlavorIndexs));
		} else
			dataChanged_1(ac, FlavorIndexs);
	}

	/**
	 * Bit 1 blocks handling. Bit 64 is held for the whole run so that dataChanged drops nested
	 * notifications; every early return below clears it too.
	 */
	public void dataChanged_1(AppContext2 ac, int[] FlavorIndexs)
	{
		if (!initialized)
			return;
		if ((copytype & 2) == 0
				|| (flag & 1) != 0)
			return;
		flag |= 64;
		if (isWindows)
		{
			// On Windows new content is taken only when the clipboard has data and its sequence
			// number differs from the one last recorded.
			if (ENativeMethods.clipboardHasData()
					&& sysClipID != ENativeMethods
							.getClipboardSequenceNumber())
			{
				flag &= ~4;
				boolean f = true;
				// Any nonzero slot among the first five marks outside data with bit 32 and clears
				// bit 2.
				this.systemDataFlavors = FlavorIndexs;
				if (systemDataFlavors != null
						&& (systemDataFlavors[0] != 0
								|| systemDataFlavors[1] != 0
								|| systemDataFlavors[2] != 0
								|| systemDataFlavors[3] != 0 || systemDataFlavors[4] != 0))
				{
					flag |= 32;
					flag &= ~2;
				}
				// Content without an outside OLE object, or with rtf text beside one, is read as
				// ordinary data.
				if (!ENativeMethods.hasExternOleObject() || ENativeMethods.hasRtfText())
				{
					flag &= ~16;
					long temp = System.currentTimeMillis();
					// For this echo the sequence number is accepted without reading, bits 64|32|2
					// are cleared and bit 4 is set.
					if (temp - addClipItemTime <= 50) // change caused by our own copy
					{
						addClipItemTime = temp;
						sysClipID = ENativeMethods
								.getClipboardSequenceNumber();
						flag &= ~98;
						flag |= 4;
						return;
					}
					if (systemDataFlavors != null
							&& (systemDataFlavors[0] != 0
									|| systemDataFlavors[1] != 0
									|| systemDataFlavors[2] != 0
									|| systemDataFlavors[3] != 0 || systemDataFlavors[4] != 0))
					{
						flag |= 32;
						flag &= ~2;
					}
					// getSystemClip builds the system item; on success the add time is updated, so
					// an immediate repeat notification is treated as an echo.
					if (f && getSystemClip(ac))
					{
						addClipItemTime = temp;
					}
				} else
				{ // an OLE object from another application
					ClipItem item = tempItem != null ? tempItem
							: (clipItemList.size() > 0 ? (ClipItem) clipItemList
									.get(0) : null);
					// Without a current item, a system item is built first so that its paste
					// option can be reset below.
					if (item == null)
					{
						getSystemClip(ac);
						item = tempItem;
					}
					// Bits 16|4 mark the OLE object as coming from the system, and every context
					// then gets the OLE action states.
					flag |= 16 | 4;
					sysClipID = ENativeMethods.getClipboardSequenceNumber();
					processAll(1, null, null);
					if (item != null)
					{
						// Only a pending or newest item whose source application type is 0 resets
						// the paste option. A sheet view's paste option panel is disposed, and the
						// pending item is dropped.
						if (item.getSourceApplicationType() == 0)
						{
							ClipItemFactory.resetPasteOption(ac);
						}
						if(ac.getActiveView() instanceof SheetView)
						{
							SheetView sheetView = (SheetView)ac.getActiveView();
							if(sheetView != null)
								sheetView.getSheet().getPasteOptionPanel().dispose();
						}
						tempItem = null;

					} else
					{
						if (clipItemList.size() > 0
								&& clipItemList.get(0) != null
								&& ((ClipItem) clipItemList.get(0))
										.getSourceApplicationType() == 0)
						{
							ClipItemFactory.resetPasteOption(ac);
						}
					}
					// Clears bits 64|2, which ends the guard.
					flag &= ~66;
					return;
				}
			} else
			{
				if (!ENativeMethods.clipboardHasData()
						&& ((flag & 16) != 0))
				{ // the OLE object was removed from the system clipboard
					sysClipID = ENativeMethods.getClipboardSequenceNumber();
					flag &= ~16;
					ClipItem item = tempItem != null ? tempItem
							: (clipItemList.size() > 0 ? (ClipItem) clipItemList
									.getFirst() : null);
					setStatusByItem(ac, item);
				} else if (sysClipID != ENativeMethods
						.getClipboardSequenceNumber())
				{
					// Sequence number changed without new data: the paste option of the pending or
					// newest item is reset, and a pending item is dropped.
					if (tempItem != null)
					{
						if (tempItem.getSourceApplicationType() == 0)
						{
							ClipItemFactory.resetPasteOption(ac);
						}
						tempItem = null;
					} else
					{
						if (clipItemList.size() > 0
								&& clipItemList.get(0) != null
								&& ((ClipItem) clipItemList.get(0))
										.getSourceApplicationType() == 0)
						{
							ClipItemFactory.resetPasteOption(ac);
						}
					}
				}
				// Bit 32 is cleared on this path whether or not anything was done.
				flag &= ~32;
			}
		} else
		{
			// Outside Windows, an outside drop object gets the same OLE handling as on Windows,
			// and bits 64|32|2|1 are cleared afterwards.
			if (ENativeMethods.hasDropObject(systemDataFlavors))
			{
				flag |= 20;
				IClipBoard.this.processAll(1, null, null);

				if (tempItem != null)
				{
					if (tempItem.getSourceApplicationType() == 0)
					{
						ClipItemFactory.resetPasteOption(ac);
					}
					tempItem = null;
				} else
				{
					if (clipItemList.size() > 0
							&& clipItemList.get(0) != null
							&& ((ClipItem) clipItemList.get(0))
									.getSourceApplicationType() == 0)
					{
						ClipItemFactory.resetPasteOption(ac);
					}
				}
				flag &= ~99;
				return;
			}
			flag &= ~16;
			// In ask mode nothing is read now. The pending item is dropped and every context is
			// re-registered with no item; bits 4|128 are set first when the system holds readable
			// data.
			if (askSysClipAllow)
			{
				boolean support = hasDataInSystem();
				if (support)
				{
					ClipItemFactory.resetPasteOption(ac);
					flag |= 4;
					flag |= 128;
					tempItem = null;
					IClipBoard.this.processAll(2, tempItem, null);
					flag &= ~34;
				} else
				{
					tempItem = null;
					IClipBoard.this.processAll(2, tempItem, null);
					flag &= ~34;
				}
			} else
			{
				// Otherwise the system content is read at once. On success the add time, the paste
				// option and bit 4 are updated, and bit 32 is cleared.
				flag |= 32;
				flag &= ~2;
				if (getSystemClip(ac))
				{
					addClipItemTime = System.currentTimeMillis();
					ClipItemFactory.resetPasteOption(ac);
					flag |= 4;
					flag &= ~32;
				}
			}
		}
		// Ends the re-entry guard on the normal path.
		flag &= ~64;
	}

	/**
	 * Closes the paste options of all visible AppContexts.
	 * 
	 * @param ac
	 */
	private void closePasteOptionAllMainControl(AppContext2 ac)
	{
		// With several contexts, every one whose frame is showing is handled; with one context, it
		// is handled whether shown or not.
		if (ac == null)
			return;
		Vector temp = AppContext2.instances;
		int len = temp.size();
		if (len > 1)
		{
			for (int i = len; i-- > 0;)
			{
				AppContext2 tempMc = (AppContext2) temp.get(i);
				if (tempMc.frame.isShowing())
				{
					closePasteOption(tempMc);
				}
			}
		} else
		{
			closePasteOption(ac);
		}
	}

	/**
	 * Closes the paste options of the documents of one AppContext.
	 * 
	 * @param ac
	 */
	private void closePasteOption(AppContext2 ac)
	{
		// For each document, the active sheet's paste option panel is hidden, and each data entry
		// with exactly one slot has its text editor refreshed later.
		Document2[] docs = ac.getDocumentManager().getAll();
		int len = docs == null ? 0 : docs.length;
		for (int i = 0; i < len; i++)
		{
			if (docs[i] == null)
				continue;
			SpreadsheetView ssv = docs[i].getActiveSheet();
			if (ssv != null)
			{
				ssv.getPasteOptionPanel().hidePanel();
			}
			Vector dataVec = docs[i].getDataVector();
			for (int j = 0, size = dataVec.size(); j < size; j++)
			{
				DoorData dd = (DoorData) dataVec.get(j);
				if (dd == null || dd.getSlotCount() != 1)
					continue;
				WpDocument wpDoc = (WpDocument) EditorHelper
						.getNavigationService().getDocument(dd);
				TextEditor te = EditorHelper.getNavigationService().getEditor(
						wpDoc);
				if (te != null)
					te.refreshLater(true);
			}
		}
	}

	private void setStatusByItem(AppContext2 ac, ClipItem item)
	{
		// Bit 128 takes precedence over the item. With no item, the first code depends on the OLE
		// bit; with an item, the second depends on whether it copied an auto shape.
		if (hasLinuxDataInSystem())
		{
			setStatus(ac, null, -4, -4);
			return;
		}
		if (item == null)
			setStatus(ac, null, (flag & 16) != 0 ? -4 : 3, 3);
		else
		{
			setStatus(ac, item, -4, item.isCopyAutoShape() ? 3 : -4);
		}
	}

	/**
	 * Update only copy buttons status.
	 */
	public void updateState(AppContext2 mc)
	{
		// Uses the item at index 0 of getClipItem, which may read the system clipboard first.
		setStatusByItem(mc, getClipItem(mc, 0));
	}

	/**
	 * @param flavor
	 * @return the native data type of the flavor
	 */
	private int getDataType(Object flavor)
	{
		// These codes are the type argument of addDataFromSys, where a negative value loads all
		// flavors.
		if (flavor != null)
		{
			if (flavor.equals(ClipItem.EIO_DATAFLAVOR))
				return 3;
			if (flavor.equals(ClipItem.HTML_DATAFLAVOR))
				return 0;
			if (flavor.equals(ClipItem.TEXT_DATAFLAVOR))
				return 1;
			if (flavor.equals(ClipItem.IMAGE_DATAFLAVOR))
				return 2;
		}
		return -1;
	}

	/**
	 * Loads the data of a system item from the system clipboard.
	 * 
	 * @param clipItem the item to load.
	 */
	void getSystemData(ClipItem clipItem, Object flavor)
	{
		// Only system items are loaded, and only while reading is enabled. A flavor still holding
		// the Boolean.TRUE placeholder is copied from the native clipboard into a file, or removed
		// when that fails; a null flavor loads all of them. Errors are swallowed, leaving any
		// flavor not yet reached as it was.
		if ((copytype & 2) == 0
				|| clipItem == null || !clipItem.isFromSystem())
			return;
		try
		{
			if (isWindows)
			{
				// The private format yields a file name, which is used only if that file exists.
				if (clipItem.getInnerData(ClipItem.EIO_DATAFLAVOR) == Boolean.TRUE
						&& (flavor == null || flavor == ClipItem.EIO_DATAFLAVOR))
				{
					String tempFileName = ENativeMethods
							.getEIOTypeFileName(ENativeMethods
									.registerClipboardFormat("CF_YOZO_CLIPITEM"));
					if (tempFileName != null && tempFileName.length() > 0
							&& new File(tempFileName).exists())
						clipItem.setData(ClipItem.EIO_DATAFLAVOR, tempFileName);
					else
						clipItem.deleteData(ClipItem.EIO_DATAFLAVOR);
				}
				Object html = clipItem
						.getInnerData(ClipItem.HTML_DATAFLAVOR);
				if (html == Boolean.TRUE
						&& (flavor == null || flavor == ClipItem.HTML_DATAFLAVOR))
				{
					// Html, text and rtf are each written by the native call into a new temp file
					// that is deleted at exit.
					File file = File.createTempFile("html", ".dat");
					if (ENativeMethods
							.getClipboardContent(
									DocumentFileKit
											.canonicalPathOf(file),
									ENativeMethods
											.registerClipboardFormat("CF_HTML")))
					{
						clipItem.setData(ClipItem.HTML_DATAFLAVOR, file);
					} else
					{
						clipItem.deleteData(ClipItem.HTML_DATAFLAVOR);
					}
					file.deleteOnExit();
				}
				Object text = clipItem.getInnerData(ClipItem.TEXT_DATAFLAVOR);
				if (text == Boolean.TRUE
						&& (flavor == null || flavor == ClipItem.TEXT_DATAFLAVOR))
				{
					File file = File.createTempFile("text", ".dat");
					if (ENativeMethods.getClipboardContent(
							DocumentFileKit.canonicalPathOf(file),
							ENativeMethods.registerClipboardFormat("CF_TEXT")))
					{
						clipItem.setData(ClipItem.TEXT_DATAFLAVOR, file);
					} else
					{
						clipItem.deleteData(ClipItem.TEXT_DATAFLAVOR);
					}
					file.deleteOnExit();
				}
				if (clipItem.getInnerData(ClipItem.RTF_DATAFLAVOR) == Boolean.TRUE
						&& (flavor == null || flavor == ClipItem.RTF_DATAFLAVOR))
				{
					File file = File.createTempFile("rtf", ".dat");
					if (ENativeMethods.getClipboardContent(
							file.getCanonicalPath(),
							ENativeMethods.registerClipboardFormat("CF_RTF")))
					{
						clipItem.setData(ClipItem.RTF_DATAFLAVOR, file);
					} else
						clipItem.deleteData(ClipItem.RTF_DATAFLAVOR);
					file.deleteOnExit();
				}

				// the image is only loaded when there is no html or text, or when it is asked for
				if ((html != null || text != null) && flavor != ClipItem.IMAGE_DATAFLAVOR)
					return;
				// The native call writes an EMF file and may write a png beside it, and the png is
				// preferred, e.g. image42.emf is checked as image42.png.
				if (clipItem.getInnerData(ClipItem.IMAGE_DATAFLAVOR) == Boolean.TRUE)
				{
					File file = File.createTempFile("image", ".emf");
					if (ENativeMethods.getClipboardEMFImage(DocumentFileKit
							.canonicalPathOf(file)))
					{
						StringBuilder emfPath = new StringBuilder(
								DocumentFileKit.canonicalPathOf(file));
						int index = emfPath.lastIndexOf("emf");
						emfPath.replace(index, emfPath.length(), "png");
						File pngFile = new File(emfPath.toString());
						if (pngFile.exists())
						{
							clipItem.setData(ClipItem.IMAGE_DATAFLAVOR, pngFile);
							pngFile.deleteOnExit();
						} else
						{
							clipItem.setData(ClipItem.IMAGE_DATAFLAVOR, file);
							file.deleteOnExit();
						}
					}
				}
			} else if (!clipItem.isLinuxSysLoadFinish())
			{
				// Outside Windows the selection is read through addDataFromSys, unless the item
				// has already finished loading.
				this.addDataFromSys(clipItem, getDataType(flavor));
			}
		} catch (Exception ex)
		{
		}
	}

	/**
	 * Reads the system clipboard when the user allowed it.
	 * 
	 * @return true if an item was added
	 */
	private synchronized boolean getSystemClipForAsk(AppContext2 ac)
	{
		// Synchronized together with getSystemClip so that two reads cannot build items at once.
		// Gives false while an OLE object is marked or when no readable data exists.
		if ((copytype & 2) == 0)
			return false;
		if ((flag & 16) != 0)
			return false;
		if (!hasDataInSystem())
		{
			flag &= ~32;
			return false;
		}
		try
		{
			boolean f = false;
			// On architecture code 4, ownership is asked of the X11 clipboard itself; elsewhere
			// the isOwner field answers.
			if (UIConstants.OS_ARCH == 4)
			{
				XClipboard clipboard = (XClipboard) ((XToolkit) Toolkit
						.getDefaultToolkit()).getSystemClipboard();
				if (clipboard.isOwner())
					f = true;
			} else
			{
				if (isOwner)
					f = true;
			}
			// When the clipboard is owned elsewhere, an item of placeholders taken from
			// systemDataFlavors is loaded through native selection reads; every flavor but text
			// needs a non-null ac.
			if (!f)
			{
				ClipItem item = createSystemClipItem();
				if (ac != null && systemDataFlavors[0] != 0)
					item.setData(ClipItem.HTML_DATAFLAVOR, Boolean.TRUE);
				if (systemDataFlavors[1] != 0)
					item.setData(ClipItem.TEXT_DATAFLAVOR, Boolean.TRUE);
				if (ac != null && systemDataFlavors[2] != 0)
					item.setData(ClipItem.IMAGE_DATAFLAVOR, Boolean.TRUE);
				if (ac != null && systemDataFlavors[3] != 0)
					item.setData(ClipItem.EIO_DATAFLAVOR, Boolean.TRUE);
				if (ac != null && systemDataFlavors[4] != 0)
					item.setData(ClipItem.RTF_DATAFLAVOR, Boolean.TRUE);
				this.addDataFromSys(item, -1);
				if (item.hasContent())
				{
					this.addClip(ac, item, 0);
					flag |= 4;
					flag &= ~34;
					return true;
				}
			} else if (sysClipboard != null)
			{
				// When this process owns the clipboard, the AWT contents are read directly; empty
				// contents, or nothing new, give false.
				Transferable content = sysClipboard.getContents(null);
				boolean isImgSupport = sysClipboard
						.isDataFlavorAvailable(ClipItem.IMAGE_DATAFLAVOR);
				if (content == null
						|| content.getTransferDataFlavors().length == 0)
				{
					flag &= ~32;
					return false;
				}
				ClipItem item = createSystemClipItem();
				if (!addDataFromSys(content, item, isImgSupport, ac))
				{
					flag &= ~32;
					return false;
				}
				addClip(ac, item, 0);
				flag |= 4;
				flag &= ~34;
				return true;
			}
		} catch (Exception e)
		{
		}
		// Failure or an exception clears bits 32|4.
		flag &= ~(32 | 4);
		return false;
	}

	/**
	 * Creates an item from the content of the system clipboard.
	 */
	private synchronized boolean getSystemClip(AppContext2 ac)
	{
		// On Windows a read needs outside data marked (bit 32) and no system item already made
		// (bit 4).
		if (isWindows)
		{
			if ((flag & 32) == 0 || (flag & 4) != 0)
				return false;
		}
		if ((copytype & 2) == 0)
			return false;
		// The sequence number is recorded before reading, so getClipItem does not see the change
		// being read as new again.
		sysClipID = ENativeMethods.getClipboardSequenceNumber();
		if (systemDataFlavors != null
				&& (systemDataFlavors[0] != 0 || systemDataFlavors[1] != 0
						|| systemDataFlavors[2] != 0
						|| systemDataFlavors[3] != 0 || systemDataFlavors[4] != 0))
		{
			if (!isWindows && this.isOwner)
				return false;
			ClipItem item = createSystemClipItem();
			// On Windows each slot must equal the registered id of its native format to mark the
			// flavor; text and rtf need no context.
			if (isWindows)
			{
				if (ac != null
						&& systemDataFlavors[0] == ENativeMethods
								.registerClipboardFormat("CF_HTML"))
					item.setData(ClipItem.HTML_DATAFLAVOR, Boolean.TRUE);
				if (systemDataFlavors[1] == ENativeMethods
						.registerClipboardFormat("CF_TEXT"))
					item.setData(ClipItem.TEXT_DATAFLAVOR, Boolean.TRUE);
				if (ac != null
						&& systemDataFlavors[2] == ENativeMethods
								.registerClipboardFormat("CF_DIB"))
					item.setData(ClipItem.IMAGE_DATAFLAVOR, Boolean.TRUE);
				if (ac != null
						&& systemDataFlavors[3] == ENativeMethods
								.registerClipboardFormat("CF_YOZO_CLIPITEM"))
					item.setData(ClipItem.EIO_DATAFLAVOR, Boolean.TRUE);
				if (systemDataFlavors[4] == ENativeMethods
						.registerClipboardFormat("CF_RTF"))
					item.setData(ClipItem.RTF_DATAFLAVOR, Boolean.TRUE);
			} else
			{
				if (ac != null && systemDataFlavors[0] != 0)
					item.setData(ClipItem.HTML_DATAFLAVOR, Boolean.TRUE);
				if (systemDataFlavors[1] != 0)
					item.setData(ClipItem.TEXT_DATAFLAVOR, Boolean.TRUE);
				if (ac != null && systemDataFlavors[2] != 0)
					item.setData(ClipItem.IMAGE_DATAFLAVOR, Boolean.TRUE);
				if (ac != null && systemDataFlavors[3] != 0)
					item.setData(ClipItem.EIO_DATAFLAVOR, Boolean.TRUE);
				if (ac != null && systemDataFlavors[4] != 0)
					item.setData(ClipItem.RTF_DATAFLAVOR, Boolean.TRUE);
				// Outside Windows the data is loaded now only while edit state 4 is set; otherwise
				// the placeholders stay until a paste.
				if (!AppContext2.headless && ac.editState.isSet(4))
				{
					this.addDataFromSys(item, -1);
				}
			}
			// An item with no content is not added, and bits 32|4 are cleared.
			if (item.hasContent())
			{
				this.addSysClip(ac, item);
				flag |= 4;
				flag &= ~32;
				return true;
			} else
			{
				flag &= ~(32 | 4);
				return false;
			}
		}
		flag &= ~32;
		return false;
	}

	/**
	 * Save the top item in the clipboard to the system clipboard.
	 * 
	 * @return false if nothing was saved
	 */
	public boolean saveToSysClipboard(AppContext2 mc, boolean foreground,
			boolean force)
	{
		// Nothing is saved when writing is off, when there is no item, or when any of bits 16|4|2
		// is set without bit 8.
		if ((copytype & 4) == 0)
			return false;
		if (clipItemList.size() == 0 && tempItem == null)
			return false;
		if (((flag & 22) != 0) && ((flag & 8) == 0))
			return false;
		ClipItem item = tempItem != null ? tempItem
				: (clipItemList.size() == 0 ? null : (ClipItem) clipItemList
						.get(0));
		if (tempItem != null)
			item = tempItem;
		// Saving needs missing data or force. True is returned once the save has started,
		// including when it is posted to the event dispatch thread through ClipSaveTask.
		if (item != null && (item.noCompleteData() || force))
		{
			if (this.isInterfaceCall && !SwingUtilities.isEventDispatchThread())
			{
				SwingUtilities.invokeLater(new ClipSaveTask(this, mc,
						foreground, force));
			} else
				this._saveToSysClipboard(mc, foreground, force);
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Delegates with foreground and force both false.
	 */
	public boolean _saveToSysClipboard(AppContext2 mc, boolean foreground)
	{
		return this.saveToSysClipboard(mc, false, false);
	}

	/**
	 * Save the top item in the clipboard to the system clipboard.
	 */
	public boolean _saveToSysClipboard(AppContext2 mainControl,
			boolean foreground, boolean isCopyAll)
	{
		// The checks of saveToSysClipboard are repeated, so a direct or posted call tests the
		// state again at the time it runs.
		if ((copytype & 4) == 0)
			return false;
		if (clipItemList.size() == 0 && tempItem == null)
			return false;

		if (((flag & 22) != 0) && ((flag & 8) == 0))
		{
			return false;
		}
		ClipItem item2Save = clipItemList.size() == 0 ? null
				: (ClipItem) clipItemList.get(0);
		if (tempItem != null)
			item2Save = tempItem;
		if (item2Save != null
				&& (item2Save.noCompleteData() || isCopyAll))
		{
			// Bit 8 is cleared and bit 2 is set before writing.
			flag &= ~8;
			flag |= 2;
			// Delayed flavors load on the worker pool only on Windows outside interface mode,
			// where delayed rendering can supply them later; otherwise they load synchronously.
			boolean isLoadInBack = this.isWindows && !isInterfaceCall;
			if ((copytype & 8) == 0)
			{
				if (item2Save.isNeedLoadDelayFlavor(ClipItem.TEXT_DATAFLAVOR))
				{
					this.supClipData(item2Save,
							ClipItem.TEXT_DATAFLAVOR, isLoadInBack);
				}
				if (item2Save.isNeedLoadDelayFlavor(ClipItem.IMAGE_DATAFLAVOR))
				{
					this.supClipData(item2Save,
							ClipItem.IMAGE_DATAFLAVOR, isLoadInBack);
				}
				if (item2Save.isNeedLoadDelayFlavor(ClipItem.HTML_DATAFLAVOR))
				{
					this.supClipData(item2Save,
							ClipItem.HTML_DATAFLAVOR, isLoadInBack);
				}
				if (item2Save.isNeedLoadDelayFlavor(ClipItem.RTF_DATAFLAVOR))
				{
					this.supClipData(item2Save,
							ClipItem.RTF_DATAFLAVOR, isLoadInBack);
				}
				if (isWindows)
				{
					if (item2Save.isNeedLoadDelayFlavor(ClipItem.BMP_DATAFLAVOR))
						this.supClipData(item2Save, ClipItem.BMP_DATAFLAVOR,
								isLoadInBack);
				} else
				{ // no bmp outside Windows
					item2Save.deleteData(ClipItem.BMP_DATAFLAVOR);
				}
			}
			if ((copytype & 16) == 0
					&& item2Save.isNeedLoadDelayFlavor(ClipItem.EIO_DATAFLAVOR))
			{
				this.supClipData(item2Save, ClipItem.EIO_DATAFLAVOR,
						isLoadInBack);
			}
			if (isWindows)
			{
				try
				{
					// The native clipboard is opened and emptied before writing. Each supported
					// flavor is either written now, when its delayed load has finished, or
					// announced for delayed rendering, which callBackDataForDelayOnWindows
					// answers.
					if (ENativeMethods.openClipboard())
					{
						if (ENativeMethods.emptyClipboard())
						{
							if ((copytype & 8) == 0)
							{
								if (item2Save
										.isDataFlavorSupported(ClipItem.TEXT_DATAFLAVOR))
								{
									if (item2Save.isFinishDelayLoad(ClipItem.TEXT_DATAFLAVOR))
									{
										String t = (String) item2Save.getData(ClipItem.TEXT_DATAFLAVOR);
										StringBuffer sb = new StringBuffer(t);
										for (int i = 0; i < sb.length(); i++)
										{
											if (sb.charAt(i) == '\r')
											{
												sb.setCharAt(i, '\n');
												continue;
											} else if (sb.charAt(i) == '\n')
											{
												sb.replace(i, i + 1, "\r\n");
												i++;
											}
										}
										String str = sb.toString();
										// UTF-16LE bytes for the unicode text format
										byte[] b = new byte[(str.length() + 1) * 2];
										// Each char gives its low byte, then its high byte. The
										// array has room for one more char, so its last two bytes
										// stay zero, e.g. ab gives 97,0,98,0,0,0.
										for(int i=0;i < str.length();i++)
										{
											char c = str.charAt(i);
											b[i*2] = (byte)c;
											b[i*2+1] = (byte)(c>>8);
										}
										ENativeMethods.setDataToClipboard(13, b);
										ENativeMethods.setStringToClipboard(1, str);
									} else
									{
										ENativeMethods.setDelayedDataToClipboard(13);
										ENativeMethods.setDelayedDataToClipboard(1);
									}
								}
								if (item2Save
										.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR))
								{
									// Images of items that are not auto shapes go out as format
									// 14, and auto shapes as the registered PNG format;
									// callBackDataForDelayOnWindows answers both.
									int factor = 0;
									if (!item2Save.isCopyAutoShape())
									{
										factor = 14;
									} else
									{
										factor = ENativeMethods.getClipboardFormatID("PNG");
									}
									if (item2Save.isFinishDelayLoad(ClipItem.IMAGE_DATAFLAVOR))
									{
										ENativeMethods
												.setDataFromFileToClipboard(factor,
														(String) (item2Save
																.getData(ClipItem.IMAGE_DATAFLAVOR)));
									} else
									{
										ENativeMethods
												.setDelayedDataToClipboard(factor);
									}
								}
								if (item2Save
										.isDataFlavorSupported(ClipItem.HTML_DATAFLAVOR))
								{
									int format = ENativeMethods
											.getClipboardFormatID("HTML Format");
									if (item2Save
											.isFinishDelayLoad(ClipItem.HTML_DATAFLAVOR))
									{
										ENativeMethods
												.setDataFromFileToClipboard(format,
														(String) (item2Save
																.getData(ClipItem.HTML_DATAFLAVOR)));
									} else
									{
										ENativeMethods
												.setDelayedDataToClipboard(format);
									}
								}
								if (item2Save
										.isDataFlavorSupported(ClipItem.RTF_DATAFLAVOR))
								{
									int format = ENativeMethods
											.getClipboardFormatID("Rich Text Format");
									if (item2Save
											.isFinishDelayLoad(ClipItem.RTF_DATAFLAVOR))
									{
										ENativeMethods
												.setDataFromFileToClipboard(format,
														(String) (item2Save
																.getData(ClipItem.RTF_DATAFLAVOR)));
									} else
									{
										ENativeMethods
												.setDelayedDataToClipboard(format);
									}
								}
								if (item2Save
										.isDataFlavorSupported(ClipItem.BMP_DATAFLAVOR))
								{
									if (item2Save
											.isFinishDelayLoad(ClipItem.BMP_DATAFLAVOR))
									{
										ENativeMethods
												.setDataFromFileToClipboard(
														2,
														(String) (item2Save
																.getData(ClipItem.BMP_DATAFLAVOR)));
									} else
									{
										ENativeMethods
												.setDelayedDataToClipboard(2);
									}
								}
							}
							if ((copytype & 16) == 0)
							{
								if (item2Save
										.isDataFlavorSupported(ClipItem.EIO_DATAFLAVOR))
								{
									int format = ENativeMethods
											.registerClipboardFormat("CF_YOZO_CLIPITEM");
									if (item2Save
											.isFinishDelayLoad(ClipItem.EIO_DATAFLAVOR))
									{
										ENativeMethods
												.setDataToClipboard(
														format,
														((String) item2Save
																.getData(ClipItem.EIO_DATAFLAVOR))
																.getBytes());
									} else
									{
										ENativeMethods
												.setDelayedDataToClipboard(format);
									}
								}
							}
						}
						ENativeMethods.closeClipboard();
					}
					// The new sequence number is stored in the item so that getClipBySysID finds
					// it when Windows asks for delayed data.
					sysClipID = ENativeMethods.getClipboardSequenceNumber();
					item2Save.sysClipID = sysClipID;
				} catch (Exception e)
				{
					e.printStackTrace();
					return false;
				}
			} else
			{
				// Outside Windows the item is handed to the AWT clipboard.
				saveSysItemDataLinux(item2Save);
			}
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Loads the data of a delayed flavor.
	 * 
	 * @param item
	 * @param flavor
	 * @param isbackground
	 */
	public void supClipData(ClipItem item, DataFlavor flavor,
			boolean isbackground)
	{
		// Delay state 3 is set before loading so that callBackFromApply can see the load is in
		// progress.
		item.setDelayLoadFlavor(flavor, 3);
		if (isbackground)
		{
			pools.submit(new ClipApplyTask(this, item, flavor));
		} else
		{
			callBackFromApply(item, flavor);
		}
	}

	/**
	 * Gets the data of a flavor from the callback of the source application.
	 * 
	 * @param item
	 * @param flavor
	 */
	final void callBackFromApply(ClipItem item, final DataFlavor flavor)
	{
		// The callback registered for the item's source application type renders the flavor. An
		// exception counts as no data, and no data resets the delay state to 0.
		int type2Render = item.getSourceApplicationType();
		Executable render = (Executable) callBacks.get(type2Render);
		Object ret = null;
		try
		{
			ret = render.execute(0, item, flavor);
		} catch (Exception ex)
		{
			ret = null;
		}
		if (ret == null)
		{
			item.setDelayLoadFlavor(flavor, 0);
		} else if (flavor.equals(ClipItem.IMAGE_DATAFLAVOR))
		{
			if (isWindows)
			{
				if (ret instanceof Image)
				{
					// On Windows an image result is saved as a png file, and its path is stored
					// only while the flavor is still marked as loading; an ObjectNode assistant
					// also gets the path as its label.
					String imgPath = ImageSaver.saveAsPng((Image) ret);
					if (item.isLoadingDelayFlavor(flavor))
						item.setData(flavor, imgPath);
					Handler2 assist = item.getAssistant();
					if (assist instanceof ObjectNode)
					{
						((ObjectNode) assist).label = imgPath;
					}
				} else
				{
					item.setData(flavor, ret);
				}
			} else
			{
				// Outside Windows a path result is loaded into a BufferedImage for the AWT
				// clipboard; the flavor is removed when the file is missing or cannot be read.
				if (ret instanceof String)
				{
					try
					{
						if (new File((String) ret).exists())
						{
							BufferedImage img = ImageUtils.loadImageFor(
									(String) ret, false, null, false);
							if (img != null)
								item.setData(ClipItem.IMAGE_DATAFLAVOR, img);
						} else
						{
							item.deleteData(ClipItem.IMAGE_DATAFLAVOR);
						}
					} catch (Exception ex)
					{
						item.deleteData(ClipItem.IMAGE_DATAFLAVOR);
					}
				} else
				{
					item.setData(flavor, ret);
				}
			}
		}
		else if (flavor.equals(ClipItem.BMP_DATAFLAVOR))
		{
			if (ret instanceof Image)
			{
				Image img = (Image) ret;
				// A bitmap result is saved to a temp .bmp file named after the current
				// milliseconds.
				String tempFileName = DocumentFileKit.getTempDir()
						+ "" + System.currentTimeMillis() + ".bmp";
				ImageSaver.saveToFileName(img, tempFileName);
				item.setData(flavor, tempFileName);
			} else
				item.setData(flavor, ret);
		} else if (flavor.equals(ClipItem.HTML_DATAFLAVOR)
				|| flavor.equals(ClipItem.HTML_DATAFLAVOR_LINUX)
				|| flavor.equals(ClipItem.RTF_DATAFLAVOR)
				|| flavor.equals(ClipItem.EIO_DATAFLAVOR)
				|| flavor.equals(ClipItem.STRINGREADER_FLAVOR)
				|| flavor.equals(ClipItem.TEXT_DATAFLAVOR))
		{
			// Text-like flavors store the result as it is; any other flavor is ignored.
			item.setData(flavor, ret);
		}
	}

	/**
	 * Returns the delayed data asked for by Windows.
	 * 
	 * @param clipId
	 * @param format
	 * @return
	 */
	public Object callBackDataForDelayOnWindows(long clipId, int format)
	{
		// -1 means there is no item. Otherwise the item saved with that sequence number answers
		// the requested format.
		if (clipId == -1)
			return (null);
		ClipItem item = getClipBySysID(clipId);
		if (item == null)
			return null;
		if (format == 1
				|| format == 13)
		{
			Object res = null;
			// Format 13 first reuses bytes cached by an earlier request. Otherwise the text is
			// normalized to CR LF and packed low byte first, e.g. a\nb becomes a\r\nb and 10
			// bytes. The bytes are cached, and format 1 gets the string instead.
			if (format == 13)
			{
				Object temp = item
						.getData(ClipItem.BYTEARRAY_FLAVOR);
				res = temp != null ? (byte[]) temp : null;
			}
			if (res == null)
			{
				Object text = item
						.getCallBackData(ClipItem.TEXT_DATAFLAVOR);
				if (text != null)
				{
					String str = ((String) text).replace('\r', '\n')
							.replaceAll("\n", "\r\n");
					byte[] b = new byte[(str.length() + 1) * 2];
					for (int i = 0; i < str.length(); i++)
					{
						char c = str.charAt(i);
						b[i * 2] = (byte) c;
						b[i * 2 + 1] = (byte) (c >> 8);
					}

					item.setData(ClipItem.BYTEARRAY_FLAVOR, b);
					if (format == 1)
						res = str;
					else
						res = b;
				}
			}
			return res;
		} else if (format == 2)
		{
			// Format 2 gets bitmap data, and format 14 or PNG gets image data, matching what
			// _saveToSysClipboard announced.
			return item.getCallBackData(ClipItem.BMP_DATAFLAVOR);
		} else if (format == ENativeMethods
				.getClipboardFormatID("PNG"))
		{
			return item.getCallBackData(ClipItem.IMAGE_DATAFLAVOR);
		} else if (format == 14)
		{
			return item.getCallBackData(ClipItem.IMAGE_DATAFLAVOR);
		} else if (format == ENativeMethods
				.getClipboardFormatID("HTML Format"))
		{
			return item.getCallBackData(ClipItem.HTML_DATAFLAVOR);
		} else if (format == ENativeMethods
				.getClipboardFormatID("Rich Text Format"))
		{
			return item.getCallBackData(ClipItem.RTF_DATAFLAVOR);
		} else if (format == ENativeMethods
				.registerClipboardFormat("CF_YOZO_CLIPITEM"))
		{
			return item.getCallBackData(ClipItem.EIO_DATAFLAVOR);
		} else
		{
			return null;
		}
	}

	/**
	 * @param sysClipID the system clipboard sequence number
	 * @return the item saved with that number
	 */
	ClipItem getClipBySysID(long sysClipID)
	{
		// The pending item is checked first, then the list from newest to oldest.
		if (tempItem != null && tempItem.sysClipID == sysClipID)
			return tempItem;
		if (clipItemList != null)
		{
			int len = clipItemList.size();
			for (int i = 0; i < len; i++)
			{
				ClipItem ci = (ClipItem) clipItemList
						.get(i);
				if (ci != null && ci.sysClipID == sysClipID)
					return ci;
			}
			return null;
		}
		return null;
	}

	/**
	 * Moves the temp item into the list before the clipboard panel is shown.
	 */
	void refreshDataBeforeShowPanel()
	{
		// The pending item joins the list front. An item of source object type 0 gets its binder
		// saved to a local file if there is none yet, so the list can restore it later.
		if (tempItem != null)
		{
			clipItemList.addFirst(tempItem);
			if (tempItem.getSourceObjectType() == 0)
			{
				String binderFileName = tempItem.getBinderFileName();
				if (binderFileName == null
						|| !new File(binderFileName).exists())
					tempItem.saveBinderToLocal();
			}
			tempItem = null;
		}
		// The newest item's placeholders are loaded so that the panel can show them.
		if (clipItemList.size() > 0)
		{
			getSystemData((ClipItem) clipItemList.get(0), null);
		}
	}

	/**
	 * Set status which is related with Clipboard.
	 * 
	 * @param clip
	 * @param type 0 to register the item as the new current item.
	 */
	private void setClipboardStatus(AppContext2 ac, ClipItem clip, int type)
	{
		// Action 4236 is dispatched first on every call.
		ac.getActionDispatcher().dispatch(4236, null);
		int AutoStatus;
		int copyAutoShapeStatus;
		if (clip != null)
		{
			// Type 0 registers a new current item: it gets a new id, bit 8 is cleared, and the
			// item is linked to a binder file through the private format.
			if (type == 0)
			{
				clip.setID();
				flag &= ~8;
				// An internal item without the private format has its binder saved to a local
				// file, with the application marked busy meanwhile, and the file name is stored as
				// that flavor.
				if (!clip.isFromSystem()
						&& !clip.isDataFlavorSupported(ClipItem.EIO_DATAFLAVOR))
				{
					try
					{
						AppContext2.setBusy(true);
						if (clip.getBinderFileName() == null)
							clip.saveBinderToLocal();
						clip.setData(ClipItem.EIO_DATAFLAVOR, clip
								.getBinderFileName());
					} finally
					{
						AppContext2.setBusy(false);
					}
				} else if (clip.isFromSystem()
						&& clip.isDataFlavorSupported(ClipItem.EIO_DATAFLAVOR)
						&& clip.getDataBinder() == null)
				{
					// A system item carrying the private format gets its binder restored from the
					// file path that flavor holds; the placeholder is loaded first.
					Object temp = clip.getData(ClipItem.EIO_DATAFLAVOR);
					if (temp != null && temp == Boolean.TRUE)
					{
						getSystemData(clip, ClipItem.EIO_DATAFLAVOR);
						temp = clip.getData(ClipItem.EIO_DATAFLAVOR);
					}
					if (temp != null && temp instanceof String)
					{
						clip.setBinderFileName((String) temp);
					}
					clip.restoreBinder(ac);
				}
				// The item at the list front drops its in-memory binder; getClipItem restores it
				// from its file when it is needed.
				if (clipItemList.size() >= 1)
				{
					ClipItem temp = (ClipItem) clipItemList.get(0);
					if (temp.isDataFlavorSupported(ClipItem.EIO_DATAFLAVOR))
						temp.setDataBinder(ac, null);
				}
				if (clipItemList.size() > 24) // keeps at most 25 items
				{
					((ClipItem) clipItemList.removeLast()).dispose();
				}
			}
			// With an item, the first code is -4 and the second is 3 only for an auto shape on
			// Windows. With no item, the first code is 3 only when there is no OLE object and no
			// bit 128.
			AutoStatus = -4;
			copyAutoShapeStatus = isWindows && clip.isCopyAutoShape() ? 3 : -4;
		} else
		{
			if (!hasOleObjectInSystem() && (flag & 128) == 0)
			{
				AutoStatus = 3;
			} else
			{
				AutoStatus = -4;
			}
			copyAutoShapeStatus = 3;
		}
		setStatus(ac, clip, AutoStatus, copyAutoShapeStatus);
		// On Windows, while edit state 4 is set, the item's system data is loaded and the state is
		// updated.
		if (ac.editState != null && isWindows
				&& ac.editState.isSet(4))
		{
			getSystemData(clip, null);
			ac.editState.update(4, 16386, null);
		}
	}

	/**
	 * Runs an action on all AppContexts.
	 */
	protected Object processAll(int type, ClipItem paramClipItem,
			AppContext2 exeptMC)
	{
		// Types: 0 returns this as soon as a context on Windows is in edit state 4; 1 sets OLE
		// states; 2 registers or refreshes through setClipboardStatus; 3 refreshes ClipUtils
		// state; 4 updates edit state in all contexts but exeptMC; 5 derives states again from the
		// native clipboard. Any Throwable ends the loop silently, and null is returned.
		Vector temp = AppContext2.instances;
		try
		{
			for (int i = 0, len = temp.size(); i < len; i++)
			{
				AppContext2 ac = (AppContext2) temp.get(i);
				switch (type)
				{
				case 0:
				{
					if (ac.editState != null && isWindows
							&& ac.editState.isSet(4))
					{
						return this;
					}
					break;
				}
				case 1:
				{
					setStatus(ac, null, -4, 3);
					break;
				}
				case 2:
				{
					// The index i is passed as the type, so only the first context takes the
					// registration branch and the item is registered once.
					setClipboardStatus(ac, paramClipItem, i);
					break;
				}
				case 3:
				{
					ClipUtils.refreshState(ac, paramClipItem);
					break;
				}
				case 4:
				{
					if (!AppContext2.headless && ac != exeptMC)
						ac.editState.update(4, 16386, null);
					break;
				}
				case 5:
				{
					boolean hasClip = ENativeMethods.clipboardHasData();
					boolean hasOleObj = ENativeMethods.hasExternOleObject() && !ENativeMethods.hasRtfText();
					if (hasClip && !hasOleObj)
					{
						flag &= ~4;
						flag |= 32;
					}
					setStatus(ac, null,
							hasClip ? -4 : 3,
							hasOleObj ? 3 : -4);
					break;
				}
				}

			}
		} catch (Throwable ex)
		{
		}
		return null;
	}

	/**
	 * Updates the enabled state of the paste actions.
	 * 
	 * @param mc
	 * @param clip
	 * @param AutoStatus
	 * @param copyAutoShapeStatus
	 */
	private void setStatus(AppContext2 mc, ClipItem clip, int AutoStatus,
			int copyAutoShapeStatus)
	{
		// Sets the enabled codes of the paste actions from the item and the flag bits; a null
		// context does nothing. Paste-move and paste-link start from copyAutoShapeStatus and are
		// changed only for system content.
		if (mc == null)
			return;

		int pasteMoveStatus = copyAutoShapeStatus;

		int pasteLinkStatus = copyAutoShapeStatus;
		if (isFromSystem())
		{
			// Outside Windows, an item not fully loaded decides from its placeholders: link from
			// the text flavor, and move from whether the item has content.
			if (!isWindows && clip != null && !clip.isLinuxSysLoadFinish())
			{
				if (clip.getInnerData(ClipItem.TEXT_DATAFLAVOR) == null)
				{
					pasteLinkStatus = 3;
				} else
				{
					pasteLinkStatus = -4;
				}
				pasteMoveStatus = clip.hasContent() ? -4 : 3;
			} else if ((flag & 128) != 0)
			{
				// With bit 128 the flavor slots decide. Text gives link -4; move takes 3 when
				// there is no image, no pending shape and link is 3.
				if (systemDataFlavors != null
						&& systemDataFlavors[1] != 0)
				{
					pasteLinkStatus = -4;
				} else
				{
					pasteLinkStatus = 3;
				}
				if ((systemDataFlavors == null || systemDataFlavors[2] == 0)
						&& getCopyShapeType(mc, tempItem) == -1
						&& pasteLinkStatus == 3)
				{
					pasteMoveStatus = 3;
				}
				// A pending item of source application type 2 with event 10 or 16 enabled forces
				// move to -4, as does a missing pending item under bit 128.
				if (tempItem != null
						&& tempItem.getSourceApplicationType() == 2)
				{
					Handler2 assist = tempItem.getAssistant();
					if (assist.isEventEnabled(10)
							|| assist.isEventEnabled(16))
					{
						pasteMoveStatus = -4;
					}
				}
				if (tempItem == null && (flag & 128) != 0)
				{
					pasteMoveStatus = -4;
				}
			} else
			{
				// Otherwise, no text sets link to 3; text with neither an assistant nor roots sets
				// move to 3; and an image, or no text with image type 1, without a shape sets both
				// to 3.
				int type = getSystemImageType(mc, clip);
				Object temp = clip == null ? null : clip
						.getData(ClipItem.TEXT_DATAFLAVOR);
				if (temp == null)
				{
					pasteLinkStatus = 3;
				} else if (clip.getAssistant() == null
						&& clip.getRoots() == null)
				{
					pasteMoveStatus = 3;
				}
				if (getCopyShapeType(mc, clip) == -1
						&& (type == 2 || (type == 1 && temp == null)))
				{
					pasteMoveStatus = 3;
					pasteLinkStatus = 3;
				}
			}
		}
		// An item of source application type 2 without bit 128 allows a link paste only when
		// events 10 and 16 are both off and its assistant is a CellGrid; with either event on,
		// move becomes -4.
		boolean canPasteLink = false;
		if (clip != null
				&& clip.getSourceApplicationType() == 2
				&& ((flag & 128) == 0))
		{
			Handler2 assist = clip.getAssistant();
			if (!assist.isEventEnabled(10)
					&& !assist.isEventEnabled(16))
			{
				if (assist instanceof CellGrid)
				{
					canPasteLink = true;
				}
			} else
			{
				pasteMoveStatus = -4;
			}
		}

		ActionManager aManager = mc.getActionManager();
		aManager.setEnabledState(22, AutoStatus);
		aManager.setEnabledState(24, canPasteLink ? 3 : AutoStatus);
		// Action 1086 and the override of action 22 apply only in app type 0, to items of source
		// object type 0.
		if (mc.getAppType() == 0 && clip != null && clip.getSourceObjectType() == 0)
		{
			aManager.setEnabledState(1086, AutoStatus);
			if (ClipItemFactory.isPasteLocked()
					&& ClipItemFactory.isPasteBlocked() && AutoStatus == -4)
			{
				aManager.setEnabledState(22, 3);
			}
		}
		ClipUtils.refreshState(mc, clip);

		// Actions 285 and 286 are left alone in app type 1.
		if (mc.getAppType() != 1)
		{
			aManager.setEnabledState(285, pasteMoveStatus);
			aManager.setEnabledState(286, pasteMoveStatus);
		}
		aManager.setEnabledState(287, canPasteLink ? 3 : pasteLinkStatus);
		// Actions 575 and 992 take 3 for no item or for an item of another source object type. 992
		// also takes 3 for cut items and for source application type -1.
		aManager
				.setEnabledState(
						575,
						(clip == null) ? 3
								: (clip.getSourceObjectType() != 0 ? 3
										: (clip.getSourceApplicationType() == -1 ? 3
												: copyAutoShapeStatus)));
		aManager
				.setEnabledState(
						992,
						(clip == null) ? 3
								: (clip.getSourceObjectType() != 0 ? 3
										: (clip.getSourceApplicationType() != -1 && !clip.isCut()
												? copyAutoShapeStatus
												: 3)));

		int size = clipItemList.size();

		// isEmpty is 3 only with no list items, no pending item and no bit 128.
		int isEmpty = ((size == 0) && (tempItem == null) && ((flag & 128) == 0)) ? 3
				: -4;
		// In app type 0, action 338 is 3 when any listed item copied an auto shape, or when the
		// current one did, in which case 285 is also set to 3.
		if (mc.getAppType() == 0
				&& -4 == isEmpty
				&& (size > 0 || clip != null))
		{
			if (clip == null || !clip.isCopyAutoShape())
			{
				boolean temp = true;
				for (int i = 0; i < size; i++)
				{
					if (((ClipItem) clipItemList.get(i)).isCopyAutoShape())
					{
						aManager.setEnabledState(338, 3);
						temp = false;
						break;
					}
				}
				if (temp)
				{
					aManager.setEnabledState(338, isEmpty);
				}
			} else
			{
				aManager.setEnabledState(338, 3);
				aManager.setEnabledState(285, 3);
			}

		} else if (mc.getAppType() == 2
				&& clip != null)
		{
			aManager.setEnabledState(338, isEmpty);
			// In app type 2, an auto shape whose shape type is not 3, 5 or 6 sets 285 and 286 to
			// -4.
			if (clip.isCopyAutoShape() && clip.getShapeType() != 3
					&& clip.getShapeType() != 6
					&& clip.getShapeType() != 5)
			{
				aManager.setEnabledState(285, -4);
				aManager.setEnabledState(286, -4);
			}
		} else
		{
			aManager.setEnabledState(338, isEmpty);
		}

		aManager.setEnabledState(340, isEmpty);
		aManager.setEnabledState(339, isEmpty);

		// A slide editor panel is told that the current item changed.
		if (mc.getAppType() == 2)
		{
			SlideEditorPanel sep = (SlideEditorPanel) mc.getViewPanel();
			if (sep != null){
				sep.getEditorContext().clipChanged(sep, clip);
			}
		}
	}

	public void addClip(AppContext2 ac, ClipItem item)
	{
		// Internal items are dropped while keeping them is disabled. The 50 ms window marks an add
		// right after another add as coming from the system, and bits 16|4 are cleared before the
		// real add.
		if ((copytype & 1) == 0 && !item.isFromSystem())
			return;
		this.closePasteOptionAllMainControl(ac);
		boolean isfromSystem = (System.currentTimeMillis() - addClipItemTime) <= 50;
		flag &= ~(16 | 4);
		this.addClip(ac, item, isfromSystem);
		// Outside Windows, the digest of the binder file name is stored so that addDataFromSys
		// treats the same name read back from the clipboard as already known.
		if (!AppContext2.headless && !isWindows && item.isDataFlavorSupported(ClipItem.EIO_DATAFLAVOR))
		{
			sysCache = msgDigest.digest(item.getBinderFileName().getBytes());
		}
	}

	/**
	 * Works as the two-argument form but passes the position on to the four-argument addClip.
	 */
	public void addClip(AppContext2 ac, ClipItem item, int position)
	{
		if ((copytype & 1) == 0 && !item.isFromSystem())
			return;
		this.closePasteOptionAllMainControl(ac);
		boolean isfromSystem = (System.currentTimeMillis() - addClipItemTime) <= 50;
		flag &= ~(16 | 4);
		this.addClip(ac, item, isfromSystem, position);
		if (!AppContext2.headless && !isWindows && item.isDataFlavorSupported(ClipItem.EIO_DATAFLAVOR))
		{
			sysCache = msgDigest.digest(item.getBinderFileName().getBytes());
		}
	}

	public void addClip(AppContext2 ac, ClipItem item, boolean isfromSystem)
	{
		// Passes tag 1.
		addClip(ac, item, isfromSystem, 1);
	}

	/**
	 * Adds an item read from the system clipboard.
	 * 
	 * @param clipItem
	 */
	private void addSysClip(AppContext2 ac, ClipItem clipItem)
	{
		// Adds the item, with the 50 ms window deciding whether the add counts as coming from the
		// system.
		if ((copytype & 1) == 0 && !clipItem.isFromSystem())
			return;
		this.addClip(ac, clipItem, (System.currentTimeMillis() - addClipItemTime) <= 50);
	}

	/**
	 * Makes the item the current clipboard item.
	 * 
	 * @param eduItem the item to add
	 * @param isfromSystem true if the item came within 50 ms of the previous one
	 */
	public void addClip(AppContext2 ac, ClipItem eduItem, boolean isfromSystem, int tag)
	{
		// A null context falls back to the found one. The active editor's paste option index is
		// reset and the paste options are closed.
		if (ac == null)
			ac = AppContext2.findContext(null);
		eduItem.setOtherInfo(infoToClipItem);
		if (ac != null)
		{
			TextEditor dui = EditorHelper.getActiveEditor(ac);
			if (dui != null && dui instanceof DocumentPane)
			{
				((DocumentPane) dui).setPasteOptionIndex(-1);
			}
			this.closePasteOptionAllMainControl(ac);
		}
		// In EDU state the item replaces eduItem, and nothing else changes but the sync mark.
		if (this.useState == EDU)
		{
			this.eduItem = eduItem;
			hasSynSysClipForLinux = true;
			return;
		}

		// Initialization happens lazily here, unless copytype is 0.
		if (!initialized)
		{
			if (copytype == 0)
				return;
			init(ac);
		}
		addClipItemTime = System.currentTimeMillis();
		// An internal item that does not closely follow another add must be written to the system
		// clipboard at the end; bits 16|4|2 are cleared for it.
		boolean needAddSys = !eduItem.isFromSystem() && !isfromSystem;
		if (needAddSys)
		{
			flag &= ~22;
		}
		// A quick follow-up add, on Windows, or elsewhere with a pending item and no edit state 4,
		// just replaces the pending item. If a context on Windows is in edit state 4, the newest
		// list item is removed and disposed first.
		if (isfromSystem
				&& ac != null
				&& (isWindows || (tempItem != null && !ac.editState
						.isSet(4))))
		{
			if (IClipBoard.this.processAll(0, null, null) != null
					&& this.clipItemList.size() > 0)
			{
				ClipItem removeItem = (ClipItem) clipItemList.removeFirst();
				removeItem.dispose();
			}
			// The cut mark of the new or the old pending item decides whether edit state 4 is
			// turned on afterwards.
			boolean isCut = eduItem.isCut() || tempItem != null
					&& tempItem.isCut() ? true : false;
			tempItem = eduItem;
			this.setClipboardStatus(ac, eduItem, 0);
			if (!eduItem.isFromSystem() && isWindows && !AppContext2.headless && !isCut
					&& !ac.editState.isSet(4))
			{
				ac.editState.setState(4, true);
			}
			return;
		}
		hasSynSysClipForLinux = true;
		// On Windows, when writing is enabled, no system item is marked and the item is not
		// delayed, its text is written to the native clipboard at once as format 13 bytes and a
		// format 1 string. Success records the sequence number and sets bit 2.
		if ((copytype & 4) != 0 && (flag & 4) == 0 && !eduItem.getDelayFlag()
				&& isWindows && ENativeMethods.openClipboard())
		{
			boolean hasCopy = false;
			if (ENativeMethods.emptyClipboard()
					&& eduItem.isDataFlavorSupported(ClipItem.TEXT_DATAFLAVOR))
			{
				try
				{
					String str = ((String) eduItem.getData(ClipItem.TEXT_DATAFLAVOR))
							.replace('\r', '\n').replaceAll("\n",
									"\r\n");
					byte[] b = new byte[(str.length() + 1) * 2];
					for (int i = 0; i < str.length(); i++)
					{
						char c = str.charAt(i);
						b[i * 2] = (byte) c;
						b[i * 2 + 1] = (byte) (c >> 8);
					}
					ENativeMethods.setDataToClipboard(13, b);
					ENativeMethods.setStringToClipboard(1, str);
					hasCopy = true;
				} catch (Exception e)
				{
					hasCopy = false;
				}
			}
			ENativeMethods.closeClipboard();
			if (hasCopy)
			{
				sysClipID = ENativeMethods.getClipboardSequenceNumber();
				flag |= 2;
			}
		}

		// A system item with only text and no hash for it is not kept: the pending item becomes
		// null and contexts are refreshed with no item.
		if (eduItem != null && eduItem.isFromSystem()
				&& eduItem.onlyHasData(ClipItem.TEXT_DATAFLAVOR)
				&& eduItem.getHashData(ClipItem.TEXT_DATAFLAVOR) == null)
			eduItem = null;
		tempItem = eduItem;
		this.processAll(2, eduItem, null);
		// Finally an internal item is forced onto the system clipboard, which fills its delayed
		// flavors.
		if (needAddSys)
		{
			this.saveToSysClipboard(ac, false, true);
		}
	}

	/**
	 * Delete the item at specified in the clip board.
	 * 
	 * @param mc
	 * @param item index of the item
	 */
	public void deleteClip(AppContext2 mc, int item)
	{
		// Index 0 with a pending item removes only that item. Otherwise the index addresses the
		// list directly, and with one list item or fewer the whole clipboard is cleared.
		if (item == 0 && tempItem != null)
		{
			if (tempItem.isFromSystem())
				sysCache = null;
			tempItem = null;
		} else
		{
			if (clipItemList.size() > 1)
			{
				ClipItem temp = (ClipItem) clipItemList.get(item);
				// Deleting the newest system item forgets its digest, so the same content can be
				// read again.
				if (item == 0 && temp.isFromSystem())
					sysCache = null;
				mc.getClipPanel().removeItem(true, temp);
				((ClipItem) clipItemList.remove(item)).dispose();
				// When the front changed, the new front item gets its binder back and the contexts
				// refresh; edit states then update in every other context.
				if (item == 0)
				{
					ClipItem first = (ClipItem) clipItemList.getFirst();
					if (first.isDataFlavorSupported(ClipItem.EIO_DATAFLAVOR)
							&& first.getDataBinder() == null)
					{
						first.restoreBinder(mc);
					}
					this.processAll(3, first, null);
				}
				processAll(4, null, mc);
			} else
			{
				clear(mc);
			}
		}
	}

	/**
	 * Deletes the temp item.
	 * 
	 * @param mc
	 */
	public void deleteTempItem(AppContext2 mc)
	{
		// After the pending item is dropped, the list front becomes current: its binder is
		// restored if needed, then every context re-registers and refreshes.
		tempItem = null;
		mc.getClipPanel().removeItem(true, tempItem);
		ClipItem first = null;
		if (clipItemList.size() > 0)
		{
			first = (ClipItem) clipItemList.getFirst();
			if (first.isDataFlavorSupported(ClipItem.EIO_DATAFLAVOR)
					&& first.getDataBinder() == null)
			{
				first.restoreBinder(mc);
			}
		}
		this.processAll(2, first, null);
		this.processAll(3, first, null);
	}

	/**
	 * Returns an instance of ClipItem.
	 */
	public ClipItem createClipItem(AppContext2 ac)
	{
		// In EDU state a new workbook document with encoding 268435456 backs the item, which
		// becomes eduItem with source object type -1.
		if (this.useState == EDU)
		{
			Document2 doc = new WorkbookDocument(ac);
			doc.setEncoding(268435456);
			eduItem = new ClipItem(doc);
			eduItem.setSourceObjectType(-1);
			return eduItem;
		}
		return new ClipItem(ac);
	}

	/**
	 * Returns an instance of ClipItem with a Binder.
	 */
	public ClipItem createClipItem(Document2 doc)
	{
		// In EDU state the item also becomes eduItem, with source object type -1.
		if (this.useState == EDU)
		{
			eduItem = new ClipItem(doc);
			eduItem.setSourceObjectType(-1);
			return eduItem;
		}
		return new ClipItem(doc);
	}

	/**
	 * Returns a new item for data of the system clipboard.
	 */
	public ClipItem createSystemClipItem()
	{
		// Creating a system item also sets bit 4 and clears bit 2; getSystemClip,
		// saveToSysClipboard and addClip test these bits later.
		flag |= 4;
		flag &= ~2;
		return new ClipItem();
	}

	/**
	 * Puts the item on the system clipboard outside Windows.
	 * 
	 * @param item clip item
	 */
	public void saveSysItemDataLinux(ClipItem item)
	{
		// Bitmap data is dropped. An image path is replaced by the loaded BufferedImage, or
		// removed when the file is missing, and the delay flag is then cleared.
		item.deleteData(ClipItem.BMP_DATAFLAVOR);
		Object temp = item.getData(ClipItem.IMAGE_DATAFLAVOR);
		if (temp instanceof String)
		{
			try
			{
				if (new File((String) temp).exists())
				{
					BufferedImage img = ImageUtils.loadImageFor(
							(String) temp, false, null, false);
					if (img != null)
						item.setData(ClipItem.IMAGE_DATAFLAVOR, img);
				} else
				{
					item.deleteData(ClipItem.IMAGE_DATAFLAVOR);
				}
			} catch (Exception ex)
			{
				item.deleteData(ClipItem.IMAGE_DATAFLAVOR);
			}
			item.setDelayFlag(false);
		}

		if (!isWindows && sysClipboard != null)
		{
			// Bit 8 writes a clone holding only the private format, bit 16 a clone without it, and
			// otherwise the item itself, so clones leave the stored item's data intact. Each write
			// makes this object the owner and mirrors the flavors into systemDataFlavors.
			if ((copytype & 8) != 0)
			{
				ClipItem newitem = (ClipItem) item.clone();
				ClipItem newItem = adjustForSuYuan(item.getMainControl(), newitem);
				newItem.deleteOtherData(ClipItem.EIO_DATAFLAVOR);
				sysClipboard.setContents(newItem, this);
				updateSystemDataFlavors(newItem);
				hasSynSysClipForLinux = false;
				isOwner = true;
			} else if ((copytype & 16) != 0)
			{
				ClipItem newitem = (ClipItem) item.clone();
				ClipItem newItem = adjustForSuYuan(item.getMainControl(), newitem);
				newItem.deleteData(ClipItem.EIO_DATAFLAVOR);
				sysClipboard.setContents(newItem, this);
				updateSystemDataFlavors(newItem);
				hasSynSysClipForLinux = false;
				isOwner = true;
			} else
			{
				ClipItem newItem = adjustForSuYuan(item.getMainControl(), item);
				sysClipboard.setContents(newItem, this);
				updateSystemDataFlavors(newItem);
				hasSynSysClipForLinux = false;
				isOwner = true;
			}
		}
	}

	/**
	 * Returns the item at the top of this list.
	 * 
	 * @return ClipItem
	 */
	public ClipItem getClip(AppContext2 ac)
	{
		// EDU state returns eduItem, a marked OLE object gives null, and otherwise index 0 is
		// looked up without paste loading.
		if (this.useState == EDU)
		{
			return eduItem;
		}
		if (hasOleObjectInSystem())
		{
			return null;
		}
		return getClipItem(ac, 0, false);
	}

	/**
	 * Returns the item at the top of this list.
	 * 
	 * @param ac
	 * @return ClipItem
	 */
	public ClipItem getClip(AppContext2 ac, boolean isPaste)
	{
		if (this.useState == EDU)
		{
			return eduItem;
		}
		if (hasOleObjectInSystem())
		{
			return null;
		}
		return getClipItem(ac, 0, isPaste);
	}

	/**
	 * @return true if the current item came from the system clipboard
	 */
	public boolean isFromSystem()
	{
		// The pending item decides first, then the newest list item, then the OLE bit and bit 128.
		if (tempItem != null)
			return tempItem.isFromSystem();
		if (clipItemList.size() > 0
				&& ((ClipItem) clipItemList.getFirst()).isFromSystem())
			return true;
		if (hasOleObjectInSystem())
			return true;
		if ((flag & 128) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the item at the given index.
	 * 
	 * @return ClipItem
	 */
	public ClipItem getClip(AppContext2 ac, int index)
	{
		if (this.useState == EDU)
		{
			return eduItem;
		}
		if (hasOleObjectInSystem())
		{
			return null;
		}
		return getClipItem(ac, index, false);
	}

	/**
	 * @param id the id of the item
	 * @return the index of the item with that id, -1 if there is none
	 */
	public int getClipIndexById(AppContext2 ac, int id)
	{
		// The pending item is merged into the list first, so the index returned is a list index.
		if (!initialized)
		{
			if (copytype == 0)
				return -1;
			init(ac);
		}
		refreshDataBeforeShowPanel();
		if (clipItemList.size() > 0)
		{
			for (int i = 0; i < clipItemList.size(); i++)
			{
				if (((ClipItem) clipItemList.get(i)).getID() == id)
					return i;
			}
			return -1;
		}
		return -1;
	}

	/**
	 * @param index item index.
	 * @param isPaste
	 * @return
	 */
	public ClipItem getClipString(AppContext2 ac, int index, boolean isPaste)
	{
		// Passes isWindows as isFromCopy, so on Windows the item is returned before binder
		// restoring and html or rtf conversion.
		return getClipItem(ac, index, isPaste, this.isWindows);
	}

	/** The controller of the embedded editor that edits in the context, and its kind (-1 none). */
	private Object editController;
	private int editControllerKind = -1;
	/** Turned off while an embedded editor starts to edit. */
	private boolean editingEnabled = true;

	/** Sets the controller of the embedded editor that edits now; null and -1 when it stops. */
	public void setController(Object controller, int kind)
	{
		// Each call enables editing again, also when the controller is cleared.
		this.editController = controller;
		this.editControllerKind = controller == null ? -1 : kind;
		this.editingEnabled = true;
	}

	public void setEditingEnabled(boolean enabled)
	{
		this.editingEnabled = enabled;
	}

	/**
	 * @param index position of the item.0 is always the temp item, others starts from 1.
	 * @return the item
	 */
	public ClipItem getClipItem(AppContext2 ac, int index)
	{
		// Uses neither paste loading nor the copy shortcut.
		return getClipItem(ac, index, false, false);
	}

	public ClipItem getClipItem(AppContext2 ac, int index, boolean isPaste)
	{
		return getClipItem(ac, index, isPaste, false);
	}

	/**
	 * @param index position of the item.0 is always the temp item, others starts from 1.
	 * @return the item
	 */
	public ClipItem getClipItem(AppContext2 ac, int index, boolean isPaste,
			boolean isFromCopy)
	{
		// Index 0 is the pending item when one exists, and the other indexes then shift down by
		// one. For example, with a pending item index 2 reads list position 1; without one, index
		// 0 reads position 0.
		if (this.useState == EDU)
		{
			return eduItem;
		}
		if (!initialized)
		{
			if (copytype == 0)
				return null;
			init(ac);
		}

		// In ask mode a paste needs readable system data and drops the pending item so that it is
		// read fresh; other lookups need a pending item.
		if (askSysClipAllow)
		{
			if (isPaste)
			{
				if (!hasDataInSystem())
				{
					flag &= ~32;
					return null;
				}
				tempItem = null;
			} else
			{
				if (tempItem == null)
				{
					return null;
				}
			}
		}

		// With no context, or in ask mode outside Windows without a pending item, the system
		// clipboard is read first; bit 128 is cleared afterwards.
		if (ac == null || (askSysClipAllow && tempItem == null && !isWindows))
		{
			if (askSysClipAllow)
			{
				getSystemClipForAsk(ac);
			} else
			{
				getSystemClip(ac);
			}
			flag &= ~128;
		}

		// On Windows a changed sequence number refreshes the native format list and reads the new
		// content before indexing.
		if (isWindows && sysClipID != ENativeMethods.getClipboardSequenceNumber())
		{
			boolean hasClip = ENativeMethods.clipboardHasData();
			boolean hasOleObj = ENativeMethods.hasExternOleObject() && !ENativeMethods.hasRtfText();
			if (hasClip && !hasOleObj)
			{
				flag &= ~4;
				flag |= 32;
			}
			systemDataFlavors = ENativeMethods.getFormats();
			getSystemClip(ac);
		}

		ClipItem temp = null;
		boolean isSystem = false;
		if (this.tempItem != null && index == 0)
		{
			temp = this.tempItem;
			isSystem = true;
		} else
		{
			if (this.tempItem != null)
				--index;
			if (index < 0 || this.clipItemList.size() == 0
					|| index >= this.clipItemList.size())
			{
				return null;
			}
			temp = (ClipItem) clipItemList.get(index);
		}

		// Outside Windows a paste or copy loads the item's selection data first. With reading off,
		// only valid data is kept, and an item left empty gives null.
		if (!isWindows && (isPaste || isFromCopy) && !temp.isLinuxSysLoadFinish())
		{
			if (!canGetSystem)
			{
				if (!temp.hasLinuxValidData())
					return null;
				temp.removeInValidData();
			} else
			{
				this.addDataFromSys(temp, isFromCopy ? 1 : -1);
				if (!temp.hasContent())
				{
					return null;
				}
			}
		}
		// A copy lookup returns here, before the binder is restored.
		if (isFromCopy)
			return temp;

		// An item with the private format but no binder gets its binder restored, taken from the
		// path that flavor holds when it is a string.
		if (temp.isDataFlavorSupported(ClipItem.EIO_DATAFLAVOR)
				&& temp.getDataBinder() == null)
		{
			Object tempObj = temp.getData(ClipItem.EIO_DATAFLAVOR);
			if (tempObj != null && tempObj instanceof String)
			{
				temp.setBinderFileName((String) tempObj);
			}
			temp.restoreBinder(ac);
		}
		// A system item pasted with a real private-format value is returned as it is; the
		// placeholder alone does not count.
		if (isPaste && temp.isFromSystem())
		{
			Object dataBinder = temp.getData(ClipItem.EIO_DATAFLAVOR);
			if (dataBinder != null && dataBinder != Boolean.TRUE)
			{
				return temp;
			}

			// System html, held as a File or an existing path, is converted once while html paste
			// is on. The new item keeps the html, image, bitmap and text data and takes the old
			// item's slot; an old list entry is disposed.
			Object res = temp.getData(ClipItem.HTML_DATAFLAVOR);
			if (res != null)
			{
				if (res instanceof File)
				{
					if (isPasteWithHtml() && !temp.isHasResolveHtml())
					{
						ClipItem item = DocumentConverter.convertPastedHtml(ac, temp,
								(File) res);
						item.setHasResolveHtml(true);
						item.setData(ClipItem.HTML_DATAFLAVOR, res);
						if (temp.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR))
							item.setData(ClipItem.IMAGE_DATAFLAVOR, temp
									.getInnerData(ClipItem.IMAGE_DATAFLAVOR));
						if (temp.isDataFlavorSupported(ClipItem.BMP_DATAFLAVOR))
							item.setData(ClipItem.BMP_DATAFLAVOR, temp
									.getInnerData(ClipItem.BMP_DATAFLAVOR));
						if (temp.isDataFlavorSupported(ClipItem.TEXT_DATAFLAVOR))
							item.setData(ClipItem.TEXT_DATAFLAVOR, temp
									.getInnerData(ClipItem.TEXT_DATAFLAVOR));
						item.setFromSystem(temp.isFromSystem());
						if (isSystem)
						{
							this.tempItem = item;
						} else
						{
							((ClipItem) clipItemList.remove(index)).dispose();
							clipItemList.add(index, item);
						}
						return item;
					}
					return temp;
				}
				if (res instanceof String)
				{
					File f = new File((String) res);
					if (f.exists())
					{
						if (isPasteWithHtml() && !temp.isHasResolveHtml())
						{
							ClipItem item = DocumentConverter.convertPastedHtml(ac, temp, f);
							item.setHasResolveHtml(true);
							item.setData(ClipItem.HTML_DATAFLAVOR, res);
							if (temp.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR))
								item.setData(ClipItem.IMAGE_DATAFLAVOR, temp
										.getInnerData(ClipItem.IMAGE_DATAFLAVOR));
							if (temp.isDataFlavorSupported(ClipItem.BMP_DATAFLAVOR))
								item.setData(ClipItem.BMP_DATAFLAVOR, temp
										.getInnerData(ClipItem.BMP_DATAFLAVOR));
							if (temp.isDataFlavorSupported(ClipItem.TEXT_DATAFLAVOR))
								item.setData(ClipItem.TEXT_DATAFLAVOR, temp
										.getInnerData(ClipItem.TEXT_DATAFLAVOR));
							item.setFromSystem(temp.isFromSystem());
							if (isSystem)
							{
								this.tempItem = item;
							} else
							{
								((ClipItem) clipItemList.remove(index)).dispose();
								clipItemList.add(index, item);
							}
							return item;
						}
						return temp;
					}
				}
			}
			// Rtf, reached when the html was not used, is converted on every such paste, and the
			// result replaces the item in the same way.
			res = temp.getData(ClipItem.RTF_DATAFLAVOR);
			if (res != null)
			{
				if (res instanceof File)
				{
					ClipItem item = DocumentConverter.convertRtfClipItem(ac, temp,
							(File) res);
					item.setData(ClipItem.RTF_DATAFLAVOR, res);
					if (temp.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR))
						item.setData(ClipItem.IMAGE_DATAFLAVOR, temp
								.getInnerData(ClipItem.IMAGE_DATAFLAVOR));
					if (temp.isDataFlavorSupported(ClipItem.BMP_DATAFLAVOR))
						item.setData(ClipItem.BMP_DATAFLAVOR, temp
								.getInnerData(ClipItem.BMP_DATAFLAVOR));
					if (temp.isDataFlavorSupported(ClipItem.TEXT_DATAFLAVOR))
						item.setData(ClipItem.TEXT_DATAFLAVOR, temp
								.getInnerData(ClipItem.TEXT_DATAFLAVOR));
					item.setFromSystem(temp.isFromSystem());
					if (isSystem)
					{
						this.tempItem = item;
					} else
					{
						((ClipItem) clipItemList.remove(index)).dispose();
						clipItemList.add(index, item);
					}
					return item;
				}
				if (res instanceof String)
				{
					File f = new File((String) res);
					if (f.exists())
					{
						ClipItem item = DocumentConverter.convertRtfClipItem(ac, temp, f);
						item.setData(ClipItem.RTF_DATAFLAVOR, res);
						if (temp.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR))
							item.setData(ClipItem.IMAGE_DATAFLAVOR, temp
									.getInnerData(ClipItem.IMAGE_DATAFLAVOR));
						if (temp.isDataFlavorSupported(ClipItem.BMP_DATAFLAVOR))
							item.setData(ClipItem.BMP_DATAFLAVOR, temp
									.getInnerData(ClipItem.BMP_DATAFLAVOR));
						if (temp.isDataFlavorSupported(ClipItem.TEXT_DATAFLAVOR))
							item.setData(ClipItem.TEXT_DATAFLAVOR, temp
									.getInnerData(ClipItem.TEXT_DATAFLAVOR));
						item.setFromSystem(temp.isFromSystem());
						if (isSystem)
						{
							this.tempItem = item;
						} else
						{
							((ClipItem) clipItemList.remove(index)).dispose();
							clipItemList.add(index, item);
						}
						return item;
					}
				}
			} else
			{ // no html and no rtf: an html file made from the item's data
				File dataFile = DocumentConverter.getHtmlFile(temp);
				// Without such a file the item is returned unchanged.
				if (dataFile != null)
				{
					if (isPasteWithHtml() && !temp.isHasResolveHtml())
					{
						ClipItem item = DocumentConverter.convertPastedHtml(ac, temp,
								dataFile);
						item.setHasResolveHtml(true);
						item.setData(ClipItem.HTML_DATAFLAVOR, dataFile);
						if (temp.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR))
							item.setData(ClipItem.IMAGE_DATAFLAVOR, temp
									.getInnerData(ClipItem.IMAGE_DATAFLAVOR));
						if (temp.isDataFlavorSupported(ClipItem.BMP_DATAFLAVOR))
							item.setData(ClipItem.BMP_DATAFLAVOR, temp
									.getInnerData(ClipItem.BMP_DATAFLAVOR));
						if (temp.isDataFlavorSupported(ClipItem.TEXT_DATAFLAVOR))
							item.setData(ClipItem.TEXT_DATAFLAVOR, temp.getInnerData(ClipItem.TEXT_DATAFLAVOR));
						item.setFromSystem(temp.isFromSystem());
						if (isSystem)
						{
							this.tempItem = item;
						} else
						{
							((ClipItem) clipItemList.remove(index)).dispose();
							clipItemList.add(index, item);
						}
						return item;
					}
					return temp;
				}
			}
		}
		return temp;
	}

	/**
	 * Pastes the html or rtf data of the item into a hidden editor.
	 * 
	 * @param te the editor
	 * @param item the ClipItem to load
	 */
	public static void getClipItemToPic(TextEditor te, final ClipItem item)
	{
		// Only items of source object type 1 or 5 that have html or rtf and no image yet are
		// rendered.
		final int type = item.getSourceObjectType();
		if (type != 1
				&& type != 5)
			return;
		AppContext2 mc = te.getMainControl();
		Object html = item.getData(ClipItem.HTML_DATAFLAVOR);
		Object rtf = item.getData(ClipItem.RTF_DATAFLAVOR);
		Object img = item.getData(ClipItem.IMAGE_DATAFLAVOR);
		if (html == null && rtf == null)
		{
			return;
		}
		if (img != null)
			return;
		boolean isCopyAutoShape = item.isCopyAutoShape();
		// A hidden, non-editable pane over a new workbook document starts with zero alignment,
		// indent and spacing.
		Document2 doc = new WorkbookDocument(mc);
		WpDocument wpDoc = new WpDocument(doc.createElement(1));
		DocumentPane pane = new DocumentPane(wpDoc, 0, mc);
		pane.setEditable(false);
		pane.setAlignment(0);
		pane.setIndent(0);
		pane.setSpacingRule(0);
		pane.setSpacingBefore(0);
		pane.setSpacingAfter(0);
		pane.setLineSpacing(0);

		DocumentModel e = te.getDocument();
		DocumentModel ed = pane.getDocument();
		// The character attributes at the target editor's selection start are copied onto the
		// pane's first character, so the pasted content takes them on.
		long pos = te.getSelectionStart();
		new AttributeSet2();
		TextRun run = (TextRun) DoorsUtil.copyAttributes(e.getAttributes(pos),
				e.getDocumentData(), -1, ed.getDocumentData(), -1, (1 << 29));
		ed.applyAttributes(0, 1, new AttributeSet2(run
				.getCellRef(), ed));

		// The context's paste mark is saved and then restored in finally. The outer panel's
		// selected editor is switched to the pane and back, and an editor of type 19 is replaced
		// by the outer panel's current editor.
		boolean oldIsInline = mc.inPaste;
		DocumentPanel outer = (DocumentPanel) EditorHelper.getOuterPanel(te);
		if (te.getEditorType() == 19 && outer != null)
		{
			te = outer.getCurrentEditor();
		}
		try
		{
			pane.setPasting(true);
			mc.inPaste = true;
			pane.getPasteHandler().paste(pane, item, pane.getCaret());
			pane.doLayout();
			pane.validate();
			if (outer != null)
			{
				outer.selectEditor(pane);
			}
			Edits.insertClip(pane, 0, item,
					isCopyAutoShape, false);
		} finally
		{
			pane.setPasting(false);
			mc.inPaste = oldIsInline;
			if (outer != null)
			{
				outer.selectEditor(te);
			}
		}
		// The pane and its document are released after the paste.
		pane.dispose();
		pane = null;
		if (doc != null)
		{
			doc.dispose2();
			doc = null;
			wpDoc = null;
		}
	}

	/**
	 * Returns an item with the image of the OLE object on the system clipboard.
	 */
	public ClipItem getOleClipItem(AppContext2 ac)
	{
		// Windows only. In ask mode an OLE object with AWT contents must be present, or the OLE
		// bit is cleared and null is returned. The item holds the EMF image, or the png written
		// beside it.
		if (!isWindows)
			return null;
		if (askSysClipAllow)
		{
			Transferable content = null;
			if (hasOleObjectInSystem())
				content = sysClipboard.getContents(null);
			if (content == null
					|| content.getTransferDataFlavors().length == 0)
			{
				flag &= ~16;
				return null;
			}
		}
		ClipItem item = createSystemClipItem();
		try
		{
			File file = File.createTempFile("image", ".emf");
			if (ENativeMethods.getClipboardEMFImage(DocumentFileKit
					.canonicalPathOf(file)))
			{
				StringBuilder emfPath = new StringBuilder(
						DocumentFileKit.canonicalPathOf(file));
				int index = emfPath.lastIndexOf("emf");
				emfPath.replace(index, emfPath.length(), "png");
				File pngFile = new File(emfPath.toString());
				if (pngFile.exists())
				{
					item.setData(ClipItem.IMAGE_DATAFLAVOR, pngFile);
					pngFile.deleteOnExit();
				} else
				{
					item.setData(ClipItem.IMAGE_DATAFLAVOR, file);
					file.deleteOnExit();
				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Clear all elements from the clipboard.
	 */
	public void clear(AppContext2 ac)
	{
		// Forgets the digest, both single items and every list item, then clears bits 16|4.
		this.sysCache = null;
		ac.getClipPanel().removeItem(true, tempItem);
		eduItem = null;
		tempItem = null;
		for (int i = clipItemList.size() - 1; i >= 0; i--)
		{
			((ClipItem) clipItemList.remove(i)).dispose();
		}
		flag &= ~(16 | 4);
		boolean isSetToClipBoard = true;
		if (!AppContext2.headless)
		{
			// On Windows the native clipboard is emptied; if it cannot be opened or emptied,
			// message w11998 is shown at the end.
			if (isWindows)
			{
				if (ENativeMethods.openClipboard())
				{
					if (!ENativeMethods.emptyClipboard())
					{
						isSetToClipBoard = false;
					}
					ENativeMethods.closeClipboard();
				} else
				{
					isSetToClipBoard = false;
				}
			} else
			{
				// Outside Windows, an owned AWT clipboard is replaced by an empty item and
				// ownership is given up.
				if (UIConstants.OS == 1 && isOwner)
				{
					ClipItem newitem = createSystemClipItem();
					sysClipboard.setContents(newitem, null);
					updateSystemDataFlavors(null);
					hasSynSysClipForLinux = false;
					isOwner = false;
				}
			}
		}
		// The new sequence number is recorded so that the emptying is not later read as outside
		// content.
		if (this.isWindows && isSetToClipBoard)
		{
			sysClipID = ENativeMethods.getClipboardSequenceNumber();
		}
		processAll(2, null, null);
		DocumentConverter.clearHtmlCache();
		ClipCache.current = null;

		// A context that is recording logs the action.
		if(ac.isRecording())
			EventLog.record(ac);

		if (!isSetToClipBoard)
			MessageBox.show("w11998");
	}

	public void clearCacheForLinux(AppContext2 ac)
	{
		// Acts only on Windows: the current item is first written to the system clipboard, then
		// every item is dropped. Elsewhere it returns at once.
		if (isWindows)
		{
			ClipItem item = null;
			if (tempItem != null)
			{
				item = tempItem;
			} else if (clipItemList.size() > 0)
			{
				item = (ClipItem) clipItemList.get(0);
			}
			if (item != null)
				this.saveToSysClipboard(item.getMainControl(), false, false);
		} else
		{
			return;
		}
		flag &= ~4;
		isOwner = false;
		this.sysCache = null;
		ac.getClipPanel().removeItem(true, tempItem);
		eduItem = null;
		tempItem = null;
		for (int i = clipItemList.size() - 1; i >= 0; i--)
		{
			((ClipItem) clipItemList.remove(i)).dispose();
		}
		this.processAll(2, null, null);
	}

	/**
	 * @return true if the current item can be pasted as a link
	 */
	public boolean canPasteLink()
	{
		// The pending item decides, or else the newest list item; with neither the answer is
		// false.
		boolean isCanPasteLink = false;
		if (tempItem != null)
		{
			isCanPasteLink = tempItem.canPasteLink();
		} else if (clipItemList.size() > 0)
		{
			isCanPasteLink = ((ClipItem) clipItemList.get(0)).canPasteLink();
		}
		return isCanPasteLink;
	}

	/**
	 * @return the number of items
	 */
	public int getClipAmount()
	{
		return getClipAmount(true);
	}

	/**
	 * @param mergeTemp whether the temp item is moved into the list first
	 * @return the number of items
	 */
	public int getClipAmount(boolean mergeTemp)
	{
		// In ask mode the count is 1 when the system holds readable data, and 0 otherwise.
		if (askSysClipAllow)
		{
			boolean isup = this.hasDataInSystem();
			return isup ? 1 : 0;
		}
		// Merging moves the pending item to the list front, and one item is trimmed from the end
		// when the list holds more than 24.
		if (mergeTemp && tempItem != null)
		{
			clipItemList.addFirst(tempItem);
			tempItem = null;
		}
		if (clipItemList.size() > 24)
		{
			((ClipItem) clipItemList.removeLast()).dispose();
		}
		return clipItemList.size();
	}

	/**
	 * @param ac
	 * @param type
	 * @return true if the current item has the given source object type
	 */
	public boolean checkClipType(AppContext2 ac, int type)
	{
		// getClip may give null for a marked OLE object or a failed read, and that gives false.
		if (clipItemList == null
				|| (clipItemList.size() == 0 && tempItem == null))
		{
			return false;
		}
		ClipItem item = getClip(ac);
		if (item == null)
			return false;
		if (item.getSourceObjectType() == type)
		{
			return true;
		}
		return false;
	}

	/**
	 * @param clipUseState
	 */
	public void setUseState(int clipUseState)
	{
		useState = clipUseState;
	}

	/**
	 * @return
	 */
	public int getUseState()
	{
		return useState;
	}

	/** Puts the current item on the system clipboard and shuts the clipboard down. */
	public void exit()
	{
		// Ask mode skips the shutdown. Outside Windows an internal current item leaves nothing
		// behind: the list is cleared and initialization is reset.
		if (askSysClipAllow)
			return;
		if (clipItemList.size() > 0 || tempItem != null)
		{
			ClipItem item = tempItem != null ? tempItem
					: (ClipItem) clipItemList.getFirst();
			if (!isWindows && !item.isFromSystem())
			{
				clipItemList.clear();
				initialized = false;
				return;
			}
			// An internal item, or a system item kept by bit 8 without an OLE object, is written
			// to the native clipboard directly from its data and files rather than as delayed
			// rendering.
			if (!item.isFromSystem() || ((flag & 8) != 0 && (flag & 16) == 0))
			{
				flag &= ~8;
				String imporintPic = null;
				if (isWindows
						&& item.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR))
				{
					Object temp = item.getData(ClipItem.IMAGE_DATAFLAVOR);
					if (temp instanceof String)
					{
						imporintPic = (String) temp;
					} else if (temp instanceof File)
					{
						imporintPic = ((File) temp).getAbsolutePath();
					}
				}
				String syscontent = null;
				if (isWindows
						&& item.isDataFlavorSupported(ClipItem.BMP_DATAFLAVOR))
				{
					Object temp = item.getData(ClipItem.BMP_DATAFLAVOR);
					if (temp instanceof String)
					{
						syscontent = (String) temp;
					} else if (temp instanceof File)
					{
						syscontent = ((File) temp).getAbsolutePath();
					}
				}
				String oleObj = null;
				if (isWindows
						&& item.isDataFlavorSupported(ClipItem.EIO_DATAFLAVOR))
				{
					Object temp = item.getData(ClipItem.EIO_DATAFLAVOR);
					if (temp instanceof String)
					{
						oleObj = (String) temp;
					} else if (temp instanceof File)
					{
						oleObj = ((File) temp).getAbsolutePath();
					}
				}
				String rtf = null;
				if (item.isDataFlavorSupported(ClipItem.RTF_DATAFLAVOR))
				{
					Object temp = item.getData(ClipItem.RTF_DATAFLAVOR);
					if (temp instanceof String)
					{
						rtf = (String) temp;
					} else if (temp instanceof File)
					{
						rtf = ((File) temp).getAbsolutePath();
					}
				}
				// Writing follows the same copytype bits 8 and 16 as _saveToSysClipboard; bit 2 is
				// set and bit 4 cleared first.
				if ((copytype & 4) != 0)
				{
					flag |= 2;
					flag &= ~4;
					if (ENativeMethods.openClipboard())
					{
						if (ENativeMethods.emptyClipboard())
						{
							try
							{
								if ((copytype & 8) == 0)
								{
									if (item.isDataFlavorSupported(ClipItem.TEXT_DATAFLAVOR))
									{
										String str = ((String) item
												.getData(ClipItem.TEXT_DATAFLAVOR))
												.replace('\r', '\n').replaceAll("\n",
														"\r\n");
										byte[] b = new byte[(str.length() + 1) * 2];
										for (int i = 0; i < str.length(); i++)
										{
											char c = str.charAt(i);
											b[i * 2] = (byte) c;
											b[i * 2 + 1] = (byte) (c >> 8);
										}
										ENativeMethods.setDataToClipboard(13, b);
										ENativeMethods.setStringToClipboard(1, str);
									}
									if (imporintPic != null)
									{
										ENativeMethods
												.setDataFromFileToClipboard(
														ENativeMethods
																.getClipboardFormatID("PNG"),
														imporintPic);
									}
									if (item.isDataFlavorSupported(ClipItem.HTML_DATAFLAVOR))
									{
										ENativeMethods
												.setDataFromFileToClipboard(
														ENativeMethods
																.getClipboardFormatID("HTML Format"),
														(String) (item
																.getData(ClipItem.HTML_DATAFLAVOR)));
									}
									if (rtf != null)
									{
										ENativeMethods
												.setDataFromFileToClipboard(
														ENativeMethods
																.getClipboardFormatID("Rich Text Format"),
														rtf);
									}
									if (syscontent != null)
										ENativeMethods.setDataFromFileToClipboard(
												2,
												syscontent);
								}
								if ((copytype & 16) == 0
										&& item.isDataFlavorSupported(ClipItem.EIO_DATAFLAVOR)
										&& oleObj != null)
								{
									ENativeMethods.setDataToClipboard(
											ENativeMethods
													.registerClipboardFormat("CF_YOZO_CLIPITEM"),
											oleObj.getBytes());
								}
							} catch (Exception ex)
							{
							}
						}
						ENativeMethods.closeClipboard();
						sysClipID = ENativeMethods.getClipboardSequenceNumber();
					}
				}
			}
		}
		// Internal items release their binders; then the list is cleared, the listener closed, and
		// the callbacks and pool disposed.
		for (int i = 0; i < clipItemList.size(); i++)
		{
			ClipItem temp = (ClipItem) clipItemList.get(i);
			if (temp != null && !temp.isFromSystem())
			{
				temp.setDataBinder(temp.getMainControl(), null);
			}
		}
		clipItemList.clear();
		initialized = false;
		if (isWindows)
		{
			ENativeMethods.closeClipboardListener(clipboardHWND);
		}
		dispose();
	}

	/**
	 * Turns the items of a closing AppContext into system items.
	 * 
	 * @param mc AppContext
	 */
	public void exit(AppContext2 mc)
	{
		// Windows only, and not in ask mode. Each internal item of the closing context becomes a
		// system item holding copies of its html, rtf, image, text and private-format data and its
		// tooltip; an item left with no content is removed.
		if (askSysClipAllow)
			return;
		if (!isWindows)
			return;
		if (mc == null)
			return;
		if (tempItem != null)
		{
			clipItemList.addFirst(tempItem);
			tempItem = null;
		}

		int size = clipItemList.size();
		if (size > 0)
		{
			boolean isAdd = true;
			if ((flag & 22) != 0)
			{
				isAdd = false;
			}
			ClipItem item = null;
			// The loop runs from the end, so removing an entry does not shift the entries still to
			// visit.
			for (; size > 0; size--)
			{
				item = (ClipItem) clipItemList.get(size - 1);
				if (!item.isFromSystem() && item.getMainControl() == mc)
				{
					if (item.getAssistant() != null)
						item.getAssistant().fireEvent(5, item);
					ClipItem newitem = createSystemClipItem();
					if (item.isDataFlavorSupported(ClipItem.HTML_DATAFLAVOR))
						newitem.setData(ClipItem.HTML_DATAFLAVOR,
								item.getData(ClipItem.HTML_DATAFLAVOR));
					if (item.isDataFlavorSupported(ClipItem.RTF_DATAFLAVOR))
						newitem.setData(ClipItem.RTF_DATAFLAVOR,
								item.getData(ClipItem.RTF_DATAFLAVOR));
					if (item.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR))
						newitem.setData(ClipItem.IMAGE_DATAFLAVOR,
								item.getData(ClipItem.IMAGE_DATAFLAVOR));
					if (item.isDataFlavorSupported(ClipItem.TEXT_DATAFLAVOR))
						newitem.setData(ClipItem.TEXT_DATAFLAVOR,
								item.getData(ClipItem.TEXT_DATAFLAVOR));
					if (item.isDataFlavorSupported(ClipItem.EIO_DATAFLAVOR))
						newitem.setData(ClipItem.EIO_DATAFLAVOR,
								item.getData(ClipItem.EIO_DATAFLAVOR));
					newitem.setTooltip(item.getTooltip());
					if (newitem.hasContent())
					{
						clipItemList.set(size - 1, newitem);
						// A converted front item gets bit 8 unless any of bits 16|4|2 was set when
						// the loop began, so exit can still write it later.
						if ((size - 1) == 0 && isAdd)
						{
							flag |= 8;
						}
					} else
					{
						clipItemList.remove(size - 1);
					}
					item.dispose();
					item = null;
				}
			}
			this.processAll(2,
					clipItemList.size() > 0 ? (ClipItem) clipItemList.get(0)
							: null, null);
		}
	}

	/**
	 * Updates the items when a document is closed.
	 */
	public void exit(Document2 doc)
	{
		// Windows only, and not in ask mode; handles a document that is closing. Bit 8 is cleared
		// first.
		if (askSysClipAllow)
			return;
		if (!isWindows)
			return;
		AppContext2 ac = doc.getApp();
		flag &= ~8;
		if (this.tempItem != null)
		{
			ClipItem item = this.tempItem;
			String binderName = item.getSourceBinderName();
			Document2 sourceDoc = ac.getDocumentManager().findBinder(binderName);
			boolean isSameFile = doc.getBinderName().equals(binderName);
			if (item.isFromSystem())
				return;
			// Closing the pending item's own source document stops link pastes from it.
			if (isSameFile)
			{
				item.setCanPasteLink(false);
				ClipUtils.refreshState(ac, item);
			}
			// The rest runs only when no context is in edit state 4; an assistant that is still
			// referenced keeps the item and sets bit 8.
			if (this.processAll(0, null, null) == null)
			{
				Handler2 assist = item.getAssistant();
				if (assist != null && assist.getReferenceCount() != 0)
				{
					flag |= 8;
					return;
				}
				// When properties 2 and 3 of the assistant multiply to more than 100, e.g. 20 by 6
				// gives 120, message w51269 is shown. Any answer other than 0 sets bit 8 and drops
				// the pending item.
				if (isWindows
						&& assist != null
						&& ((Integer) assist.getProperty(2)).intValue()
								* ((Integer) assist.getProperty(3))
										.intValue() > 100
						&& MessageBox.show("w51269") != 0)
				{
					flag |= 8;
					this.tempItem = null;
					return;
				}
				// An item of source object type 0 that is not an auto shape, whose source document
				// is gone or is the closing one, is copied flavor by flavor into a delayed system
				// item at the list front. Otherwise the contexts are registered with no item.
				ClipItem newitem = null;
				if (item.getSourceObjectType() == 0
						&& (sourceDoc == null || isSameFile) && !item.isCopyAutoShape())
				{
					DataFlavor[] flavors = item.getTransferDataFlavors();
					newitem = createSystemClipItem();
					for (DataFlavor flavor : flavors)
					{
						newitem.setData(flavor, item.getData(flavor));
					}
				}
				if (this.tempItem != null)
				{
					this.tempItem.dispose();
					this.tempItem = null;
				}
				if (newitem != null)
				{
					flag |= 8;
					newitem.setDelayFlag(true);
					clipItemList.addFirst(newitem);
					this.setStatus(ac, newitem, -4,
							item.isCopyAutoShape() ? 3 : -4);
				} else
				{
					this.setClipboardStatus(ac, null, 0);
				}
			}
		}
		// Every internal list item whose assistant is unreferenced receives event 2 with its
		// binder and the closing document.
		for (int i = 0; i < clipItemList.size(); i++)
		{
			ClipItem temp = (ClipItem) clipItemList.get(i);
			if (!temp.isFromSystem())
			{
				Handler2 assist = temp.getAssistant();
				if (assist != null && assist.getReferenceCount() == 0)
					assist.fireEvent(2,
							temp.getDataBinder(), doc);
			}
		}
	}

	/**
	 * Updates the items when a sheet is deleted.
	 */
	public void deleteSheetUpdate(Document2 delDoc)
	{
		// Sends the same notification as the end of exit(Document2), here for a deleted sheet.
		for (int i = 0; i < clipItemList.size(); i++)
		{
			ClipItem temp = (ClipItem) clipItemList.get(i);
			if (!temp.isFromSystem())
			{
				Handler2 assist = temp.getAssistant();
				if (assist != null && assist.getReferenceCount() == 0)
					assist.fireEvent(2,
							temp.getDataBinder(), delDoc);
			}
		}
	}

	public void closeClipBoardListener()
	{
		// Windows only. It also marks the clipboard as uninitialized, so the next lookup runs init
		// again.
		if (isWindows)
		{
			initialized = false;
			ENativeMethods.closeClipboardListener(clipboardHWND);
			this.isClipBoardListen = false;
		}
	}

	/**
	 * Renames the source binder of the items.
	 * 
	 * @param oldName older not null
	 * @param newName new not null
	 */
	public void updateSourceBinderNameInItems(String oldName, String newName)
	{
		// Only list items are renamed; the local variable shadows the tempItem field, so the
		// pending item is not visited.
		if (newName == null || oldName == null)
			return;
		ClipItem tempItem;
		String binderName;
		Iterator iterator = clipItemList.iterator();
		while (iterator.hasNext())
		{
			tempItem = (ClipItem) iterator.next();
			binderName = tempItem.getSourceBinderName();
			if (binderName == null)
				continue;
			if (binderName.equals(oldName))
				tempItem.setSourceBinderName(newName);
		}
	}

	/**
	 * @param mc
	 * @return 1 for an image, 2 for an OLE object, 0 for other system data, -1 otherwise
	 */
	public int getSystemImageType(AppContext2 mc, ClipItem clip)
	{
		// For internal content, 1 means the item has image, bitmap or png data, and -1 means it
		// has none.
		if (!isFromSystem())
		{
			if (clip != null && (clip.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR)
					|| clip.isDataFlavorSupported(ClipItem.BMP_DATAFLAVOR) || clip
					.isDataFlavorSupported(ClipItem.PNG_DATAFLAVOR)))
				return 1;
			return -1;
		}
		if (hasOleObjectInSystem())
		{
			return 2;
		}
		if (clip == null)
		{
			return 0;
		}
		if (!isWindows && !clip.isLinuxSysLoadFinish()
				&& clip.getInnerData(ClipItem.IMAGE_DATAFLAVOR) != null)
		{
			return 1;
		}
		// The AWT image check runs between waitNativeEvent and releaseNativeEvent.
		int event = ENativeMethods.waitNativeEvent();
		boolean isImgType = ENativeMethods
				.isDataFlavorAvailable(sysClipboard,
						ClipItem.IMAGE_DATAFLAVOR);
		ENativeMethods.releaseNativeEvent(event);
		if (!isWindows && isImgType)
		{
			return 1;
		}
		if (clip != null && clip.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR))
		{
			return 1;
		} else
			return 0;
	}

	/**
	 * Whether clipboard contains OLE object.
	 * 
	 * @return
	 */
	public boolean hasOleObjectInSystem()
	{
		// Bit 16 is the mark of an outside OLE object.
		if ((flag & 16) != 0)
		{
			return true;
		}
		return false;
	}

	public boolean hasLinuxDataInSystem()
	{
		// Bit 128 is set by dataChanged_1 in ask mode when the system holds readable data.
		if ((flag & 128) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Whether an OLE object is pasted from the system clipboard.
	 * 
	 * @return
	 */
	public boolean isOleObjectPasteFromSystem()
	{
		// True only when the OLE bit and the system item bit 4 are both set.
		if ((flag & 16) != 0
				&& (flag & 4) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Updates the states when the clipboard is empty but the system clipboard changed.
	 */
	public void upStateBeforePaste()
	{
		// Acts only when there are no items at all. On Windows, new native data, judged by
		// sequence number, makes every context derive its states again from the native clipboard.
		if (this.tempItem != null || this.clipItemList.size() > 0)
		{
			return;
		}
		if (isWindows && ENativeMethods.clipboardHasData()
				&& sysClipID != ENativeMethods.getClipboardSequenceNumber())
				processAll(5, null, null);
	}

	public void setInfoToClipItem(String infoToClipItem)
	{
		this.infoToClipItem = infoToClipItem;
	}

	public int getCopyType()
	{
		return copytype;
	}

	public void setCopyType(int copyType)
	{
		this.copytype = copyType;
	}

	/**
	 * @return true if the data is the same as the last content read
	 */
	private boolean compareDigest(byte[] b)
	{
		// A match with the stored digest sets bit 32 and returns true. Otherwise the new digest
		// replaces the stored one, so the next identical content matches.
		byte[] newb = msgDigest.digest(b);
		if (sysCache != null)
		{
			if (MessageDigest.isEqual(sysCache, newb))
			{
				flag |= 32;
				return true;
			}
		}
		sysCache = newb;
		return false;
	}

	/**
	 * Reads the data of the item from the system selection.
	 * 
	 * @param item
	 * @param type the native data type, negative for all
	 */
	public void addDataFromSys(ClipItem item, int type)
	{
		// Flavors holding the Boolean.TRUE placeholder are loaded from the native selection into
		// temp files named by milliseconds. With a negative type, the private format, html, rtf
		// and image are tried in that order, and the rest are skipped once one yields data; text
		// is loaded whenever it is a placeholder. With reading off, placeholders are deleted
		// instead.
		boolean f = false;
		Object temp = item.getInnerData(ClipItem.EIO_DATAFLAVOR);
		boolean all = type < 0;
		if (temp == Boolean.TRUE && (all || type == 3))
		{
			if (canGetSystem)
			{
				String eioPath = DocumentFileKit.getTempPath()
						+ "" + System.currentTimeMillis();
				if (ENativeMethods
						.getDataForSelection(3, eioPath, 0) > 0)
				{
					File file = new File(eioPath);
					try
					{
						FileInputStream fis = new FileInputStream(file);
						// The stream may hold only a String naming the binder file. Any other
						// class, or a proxy, makes the resolve step throw, and the flavor is then
						// deleted.
						ObjectInputStream inputStream = new ObjectInputStream(fis)
						{
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc)
									throws IOException, ClassNotFoundException
							{
								if (!String.class.getName().equals(desc.getName()))
									throw new InvalidClassException(desc.getName(),
											"unexpected class");
								return super.resolveClass(desc);
							}

							@Override
							protected Class<?> resolveProxyClass(String[] interfaces)
									throws IOException, ClassNotFoundException
							{
								throw new InvalidClassException("proxy",
										"unexpected class");
							}
						};
						String bPath = (String) inputStream.readObject();
						fis.close();
						inputStream.close();
						f = true;
						item.setData(ClipItem.EIO_DATAFLAVOR, bPath);
					} catch (Exception ex)
					{
						item.deleteData(ClipItem.EIO_DATAFLAVOR);
					}
				} else
				{
					item.deleteData(ClipItem.EIO_DATAFLAVOR);
				}
			} else
			{
				item.deleteData(ClipItem.EIO_DATAFLAVOR);
			}
		} else
		{
			if (temp != null)
			{
				f = true;
			}
		}

		if ((all && !f) || type == 0)
		{
			temp = item.getInnerData(ClipItem.HTML_DATAFLAVOR);
			if (temp == Boolean.TRUE)
			{
				if (canGetSystem)
				{
					String htmlPath = DocumentFileKit.getTempPath()
							+ "" + System.currentTimeMillis();
					if (ENativeMethods.getDataForSelection(
							0, htmlPath, 0) > 0)
					{
						f = true;
						item.setData(ClipItem.HTML_DATAFLAVOR, htmlPath);
					} else
						item.deleteData(ClipItem.HTML_DATAFLAVOR);
				} else
				{
					item.deleteData(ClipItem.HTML_DATAFLAVOR);
				}
			} else
			{
				if (temp != null)
				{
					f = true;
				}
			}
		}

		if ((all && !f) || type == 4)
		{
			temp = item.getInnerData(ClipItem.RTF_DATAFLAVOR);
			if (temp == Boolean.TRUE)
			{
				if (canGetSystem)
				{
					String rtfPath = DocumentFileKit.getTempPath()
							+ "" + System.currentTimeMillis();
					if (ENativeMethods.getDataForSelection(
							0, rtfPath, 0) > 0)
					{
						f = true;
						item.setData(ClipItem.RTF_DATAFLAVOR, rtfPath);
					} else
						item.deleteData(ClipItem.RTF_DATAFLAVOR);
				} else
				{
					item.deleteData(ClipItem.RTF_DATAFLAVOR);
				}
			} else
			{
				if (temp != null)
				{
					f = true;
				}
			}
		}
		if ((all && !f) || type == 2)
		{
			temp = item.getInnerData(ClipItem.IMAGE_DATAFLAVOR);
			if (temp == Boolean.TRUE)
			{
				if (canGetSystem)
				{
					String imgPath = DocumentFileKit.getTempPath()
							+ "" + System.currentTimeMillis();
					// The native return code picks the file extension: 2 gives png, 3 gives bmp,
					// and any other positive value gives jpg.
					int type2 = ENativeMethods.getDataForSelection(
							2, imgPath, 0);
					if (type2 > 0)
					{
						String fileName;
						if (type2 == 2)
						{
							fileName = imgPath + ".png";
						} else if (type2 == 3)
						{
							fileName = imgPath + ".bmp";
						} else
						{
							fileName = imgPath + ".jpg";
						}
						item.setData(ClipItem.IMAGE_DATAFLAVOR, fileName);
						f = true;
					} else
					{
						item.deleteData(ClipItem.IMAGE_DATAFLAVOR);
					}
				} else
				{
					item.deleteData(ClipItem.IMAGE_DATAFLAVOR);
				}
			} else
			{
				if (temp != null)
				{
					f = true;
				}
			}
		}

		if (item.getInnerData(ClipItem.TEXT_DATAFLAVOR) == Boolean.TRUE)
		{
			if (canGetSystem)
			{
				String txtPath = DocumentFileKit.getTempPath()
						+ "" + System.currentTimeMillis();
				if (ENativeMethods.getDataForSelection(
						1, txtPath, 0) > 0)
				{
					StringBuilder sb = new StringBuilder();
					try
					{
						// The text file is read as UTF-8 in chunks of 4096 chars.
						InputStreamReader in = new InputStreamReader(new FileInputStream(
								new File(txtPath)), "UTF-8");
						char[] cbuf = new char[4096];
						int len;
						while ((len = in.read(cbuf)) > 0)
						{
							sb.append(cbuf, 0, len);
						}
						in.close();
					} catch (Exception ex)
					{

					}
					String str = sb.toString();
					int index = str.lastIndexOf(65533);
					if (index != -1)
					{
						// drops the replacement character
						str = sb.deleteCharAt(index).toString();
					}
					// CR LF becomes LF, and one trailing newline is dropped, e.g. ab\r\n gives ab.
					str = str.replaceAll("\r\n", "\n");
					if (str.endsWith("\n"))
					{
						str = str.substring(0, str.length() - 1);
					}
					f = true;
					item.setData(ClipItem.TEXT_DATAFLAVOR, str);
				} else
				{
					item.deleteData(ClipItem.TEXT_DATAFLAVOR);
				}
			} else
			{
				item.deleteData(ClipItem.TEXT_DATAFLAVOR);
			}
		}
	}

	/**
	 * Reads the content of the system clipboard into the item.
	 * 
	 * @param content
	 * @param item
	 * @param isImgSupport
	 * @return true if the item has new data
	 * @throws Exception
	 */
	public boolean addDataFromSys(Transferable content, ClipItem item,
			boolean isImgSupport, AppContext2 mc) throws Exception
	{
		// Reads an AWT transferable in order of priority: an existing private-format file path,
		// then html through the native selection, then an image; text is copied whenever it is
		// offered. Content whose digest matches the last one read does not count as new, except in
		// ask mode. Returns true only when something new was found.
		int handled = 0;
		boolean isNeedProcess = false;
		// A null context or null content skips the private format and html.
		boolean isSysItem = mc == null || content == null ? false : true;
		if (isSysItem
				&& content.isDataFlavorSupported(ClipItem.EIO_DATAFLAVOR))
		{
			Object con = content.getTransferData(ClipItem.EIO_DATAFLAVOR);
			if (con != null && con instanceof String
					&& new File((String) con).exists())
			{
				handled = 1;
				// Outside ask mode, a repeated path leaves the item without that flavor.
				if (this.askSysClipAllow || !compareDigest(((String) con).getBytes()))
				{
					item.setData(ClipItem.EIO_DATAFLAVOR, con);
					isNeedProcess = true;
				}
			}
		}
		if (handled == 0 && isSysItem
				&& (sysClipboard.isDataFlavorAvailable(ClipItem.HTML_DATAFLAVOR) || sysClipboard
				.isDataFlavorAvailable(ClipItem.HTML_DATAFLAVOR_LINUX)))
		{
			String eioPath = DocumentFileKit.getTempPath()
					+ "" + System.currentTimeMillis();
			if (ENativeMethods.getDataForSelection(0,
					eioPath, 0) > 0)
			{
				File file = new File(eioPath);
				FileInputStream stream = new FileInputStream(file);
				byte[] b = new byte[stream.available()];
				stream.read(b);
				stream.close();
				handled = 1;
				// Outside ask mode, repeated html bytes make the temp file get deleted.
				if (!this.askSysClipAllow && compareDigest(b))
				{
					file.delete();
				} else
				{
					item.setData(ClipItem.HTML_DATAFLAVOR, eioPath);
					isNeedProcess = true;
				}
			}
		}

		// rtf is not read from the system clipboard
		if (handled == 0 && content.isDataFlavorSupported(ClipItem.RTF_DATAFLAVOR))
		{
		}

		// The image is decoded and encoded again to get bytes for the digest; a repeat, or a file
		// that cannot be decoded, deletes the temp file.
		if (handled == 0 && isImgSupport && mc != null)
		{
			File file = null;
			try
			{
				String nativeImgPath = DocumentFileKit.getTempPath()
						+ "" + System.currentTimeMillis();
				int type = ENativeMethods.getDataForSelection(
						2, nativeImgPath, 0);
				if (type > 0)
				{
					String fileName;
					if (type == 2)
					{
						fileName = nativeImgPath + ".png";
					} else if (type == 3)
					{
						fileName = nativeImgPath + ".bmp";
					} else
					{
						fileName = nativeImgPath + ".jpg";
					}
					file = new File(fileName);
					BufferedImage img = ImageIO.read(file);
					if (img == null)
					{
						file.delete();
					} else
					{
						String formatName = "png";
						if (type != 2)
						{
							if (type == 3)
							{
								formatName = "bmp";
							} else
							{
								formatName = "jpg";
							}
						}
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						if (ImageIO.write(img, formatName, os)
								&& (this.askSysClipAllow || !compareDigest(os.toByteArray())))
						{
							item.setData(ClipItem.IMAGE_DATAFLAVOR, fileName);
							isNeedProcess = true;
						} else
						{
							file.delete();
						}
						os.close();
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				if (file != null)
					file.delete();
			}
		}

		if (content != null
				&& content.isDataFlavorSupported(ClipItem.TEXT_DATAFLAVOR))
		{
			Object temp = content.getTransferData(ClipItem.TEXT_DATAFLAVOR);
			if (temp instanceof String)
			{
				// Text counts as new only when nothing earlier was handled and it differs from the
				// last digest; text data that is not a string always counts.
				if (handled == 0
						&& (this.askSysClipAllow || !compareDigest(((String) temp).getBytes())))
				{
					isNeedProcess = true;
				}
				item.setData(ClipItem.TEXT_DATAFLAVOR, ((String) temp)
						.replaceAll("\r\n", "\n"));
			} else
			{
				isNeedProcess = true;
				item.setData(ClipItem.TEXT_DATAFLAVOR, temp);
			}
		}

		return isNeedProcess;
	}

	/**
	 * @return true if the system clipboard holds data we can read
	 */
	private boolean hasDataInSystem()
	{
		// True when any of the first five flavor slots is set, or when the AWT clipboard offers
		// image, text, the private format or either html flavor.
		if (systemDataFlavors != null
				&& (systemDataFlavors[0] != 0 || systemDataFlavors[1] != 0
						|| systemDataFlavors[2] != 0
						|| systemDataFlavors[3] != 0 || systemDataFlavors[4] != 0))
		{
			return true;
		}
		if (sysClipboard != null
				&& (sysClipboard.isDataFlavorAvailable(ClipItem.IMAGE_DATAFLAVOR)
						|| sysClipboard.isDataFlavorAvailable(ClipItem.TEXT_DATAFLAVOR)
						|| sysClipboard.isDataFlavorAvailable(ClipItem.EIO_DATAFLAVOR)
						|| sysClipboard.isDataFlavorAvailable(ClipItem.HTML_DATAFLAVOR)
						|| sysClipboard.isDataFlavorAvailable(ClipItem.HTML_DATAFLAVOR_LINUX)))
		{
			return true;
		}
		return false;
	}

	/**
	 * Updates the dataFlavors indeed the system clipBoard contained data.
	 * 
	 * @param contItem the ClipItem that contains data in current system clipboard.
	 */
	private void updateSystemDataFlavors(ClipItem contItem)
	{
		// The array is created with six slots even for a null item, which then changes nothing
		// else; slot 5 is always reset to 0.
		if (systemDataFlavors == null)
			systemDataFlavors = new int[6];
		if (contItem == null)
			return;
		if (contItem.isDataFlavorSupported(ClipItem.HTML_DATAFLAVOR))
			systemDataFlavors[0] = 1;
		else
			systemDataFlavors[0] = 0;
		if (contItem.isDataFlavorSupported(ClipItem.TEXT_DATAFLAVOR))
			systemDataFlavors[1] = 1;
		else
			systemDataFlavors[1] = 0;
		if (contItem.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR))
			systemDataFlavors[2] = 1;
		else
			systemDataFlavors[2] = 0;
		if (contItem.isDataFlavorSupported(ClipItem.EIO_DATAFLAVOR))
			systemDataFlavors[3] = 1;
		else
			systemDataFlavors[3] = 0;
		if (contItem.isDataFlavorSupported(ClipItem.RTF_DATAFLAVOR))
			systemDataFlavors[4] = 1;
		else
			systemDataFlavors[4] = 0;
		systemDataFlavors[5] = 0;
	}

	/**
	 * Resets the flags according to the current item.
	 */
	public void resetFlag()
	{
		// With no items, every bit is cleared and ownership dropped. Otherwise only bit 2 remains,
		// and ownership follows whether the current item is internal.
		if (tempItem == null && (clipItemList == null || clipItemList.size() == 0))
		{
			flag = 0;
			isOwner = false;
			hasSynSysClipForLinux = true;
		} else
		{
			ClipItem item = tempItem != null ? tempItem
					: ((clipItemList != null && clipItemList.size() > 0) ? (ClipItem) clipItemList
							.get(0)
							: null);
			if (item != null)
			{
				flag = 0;
				flag |= 2;
				isOwner = !item.isFromSystem();
				hasSynSysClipForLinux = false;
			}
		}
	}

	/**
	 * @param canGetSysClip The canGetSysClip to set.
	 */
	public void setAskSysClipAllow(boolean canGetSysClip)
	{
		this.askSysClipAllow = canGetSysClip;
	}

	/**
	 * @return Returns the canGetSysClip.
	 */
	public boolean isAskSysClipAllow()
	{
		return askSysClipAllow;
	}

	/**
	 * @param ac
	 * @param item
	 * @return the item to put on the system clipboard
	 */
	private ClipItem adjustForSuYuan(AppContext2 ac, ClipItem item)
	{
		// Returns the item itself, or null for null; saveSysItemDataLinux passes each item it
		// writes through it.
		if (item == null)
			return null;
		return item;
	}

	/**
	 * Releases the callbacks and the thread pool.
	 */
	public void dispose()
	{
		// Each callback is released before the table is dropped, and the pool is released too.
		if (callBacks != null)
		{
			Enumeration e = callBacks.elements();
			while (e.hasMoreElements())
			{
				((Executable) e.nextElement())
						.release();
			}
			callBacks.clear();
			callBacks = null;
		}
		if (pools != null)
		{
			pools.release();
			pools = null;
		}
	}

	/**
	 * Replaces a system clipboard sequence number.
	 * 
	 * @param oldID
	 * @param newID
	 */
	public void updateSysID(int oldID, int newID)
	{
		// Only when the recorded number equals oldID are it and every item carrying it given
		// newID.
		if (this.sysClipID == oldID)
		{
			this.sysClipID = newID;
			if (tempItem != null && tempItem.sysClipID == oldID)
			{
				tempItem.sysClipID = newID;
			}
			if (this.clipItemList != null && this.clipItemList.size() > 0)
			{
				for (int i = 0, len = this.clipItemList.size(); i < len; i++)
				{
					ClipItem ci = (ClipItem) clipItemList.get(i);
					if (ci.sysClipID == oldID)
						ci.sysClipID = newID;
				}
			}
		}
	}
}
