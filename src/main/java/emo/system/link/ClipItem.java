/*
 * Holds one clipboard entry: a table of data keyed by DataFlavor, a document binder with the
 * copied content, and facts about where the copy came from. A flavor can be announced before its
 * data exists. Two bits per flavor in flavorState record whether it has no data, is waiting to
 * load, is loading, or is loaded. Readers call IClipBoard.supClipData to start a load, and
 * getCallBackData then polls until the value arrives or a stop flag is set. Items built from the
 * system clipboard (fromSystem) keep no state bits and read the table directly after
 * IClipBoard.getSystemData. The binder can be written to a temp file with its clip properties, and
 * restoreBinder reads it back. While the clipboard's use state is 1, the static eduBinder takes
 * the place of the per-item clipBinder.
 */
package emo.system.link;

import game.commonkit.ReflectUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.image.ImageUtils;
import emo.doors.ConfigStore;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ErrorLog;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.style2.ObjectNode;
import app.style2.CellLookup;
import app.editor.input.SelectionUtil;
import app.format2.PictureObject;
import app.dalsavia.RecordStream;
import app.dalsavia.AppState;
import app.dispatch.Handler2;
import app.transfer.clip.ClipStorable;
import app.imagecache.SlideUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public class ClipItem implements Transferable, Serializable, Cloneable, ClipStorable {

	/**
	 * Set by the constructors, by setClipBinder and by the binder readers; cleared by dispose and
	 * by setClipBinder(null) on items not saved locally.
	 */
	private transient AppContext2 mainControl;
	/**
	 * Values may be strings, files, file paths, images or Boolean.TRUE; the Linux helpers below
	 * treat Boolean.TRUE as a placeholder for a flavor not yet filled.
	 */
	private Hashtable dataTable = new Hashtable();
	private String tooltip;
	private boolean delayFlag, isCut, canPasteLink , canPasteAsLink, docText;
	private transient Document2 clipBinder;
	/**
	 * Static, so every item shares it; it is read instead of clipBinder whenever the clipboard's
	 * use state is 1.
	 */
	private static Document2 eduBinder;
	protected int roots[][][];
	private Handler2 assistant;
	private Object assistant2;
	private String sourceBinderName;
	/**
	 * -1 means unset; writeObject skips items whose object type is -1, and getRootObject only
	 * reads clipBinder once the object type is set.
	 */
	private int sourceSheetID, sourceApplicationType = -1,
			sourceObjectType = -1;
	private boolean fromSystem;
	private Handler2[] textObjectNodes;
	private int[] textObjectNodesCols;
	private int shapeType = -1;
	/**
	 * HTML handed out as a Reader; getTransferData opens the stored file path for it.
	 */
	public static final DataFlavor HTML_DATAFLAVOR = new DataFlavor(
			"text/html; class=java.io.Reader; charset=Unicode", "text/html");
	public static final DataFlavor HTML_DATAFLAVOR_LINUX = new DataFlavor(
			"text/html", "text/html");
	public static final DataFlavor IMAGE_DATAFLAVOR = DataFlavor.imageFlavor;
	public static final DataFlavor TEXT_DATAFLAVOR = DataFlavor.stringFlavor;
	public static final DataFlavor RTF_DATAFLAVOR = new DataFlavor(
			"text/rtf; class=java.io.InputStream", "text/rtf");
	public static final DataFlavor EIO_DATAFLAVOR = new DataFlavor(
			ClipItem.class, "Acme Data Format");
	/**
	 * Built with the no-arg constructor and used only as a table key and a state slot (index 7).
	 */
	public static final DataFlavor BMP_DATAFLAVOR = new DataFlavor();
	public static final DataFlavor PNG_DATAFLAVOR = new DataFlavor(
			"image/png;class=java.io.InputStream", "image/png");
	public static final DataFlavor URILIST_FLAVOR = new DataFlavor(
			"text/uri-list;class=java.io.Reader", "text/uri-list");
	public static final DataFlavor FILE_FLAVOR = new DataFlavor(
			"x-special/gnome-copied-files", "x-special/gnome-copied-files");
	public static final DataFlavor STRINGREADER_FLAVOR = new DataFlavor(
			"text/plain; class=java.io.Reader; charset=Unicode", "text/plain");
	
	/**
	 * The only flavor mapped to state index 9, past the FLAVOR_LEN range that clone walks.
	 */
	public static final DataFlavor BYTEARRAY_FLAVOR = new DataFlavor(byte.class, "byte array");
	
	private ISolidObject copyObj;
	private transient ISolidObject copyTextBox;
	/**
	 * Static flag raised only for the length of writeObject and readObject, so code running inside
	 * binder serialization can query it through getIsSerialize.
	 */
	private static transient boolean isSerialize;
	/**
	 * True only while loadDataBinder is reading a saved binder; reset in its finally block.
	 */
	private static transient boolean isLoadBinderInPG;
	private transient boolean hasSaveToLocal;
	private transient boolean hasResolveHtml;
	/**
	 * binderFileName is set by a successful saveBinderToLocal; tempBinderFileName caches a
	 * generated base name that the next save consumes and clears.
	 */
	private String binderFileName, tempBinderFileName;
	private boolean isCopyAotoShape;
	private boolean isCopySmartConvas;
	private int clipID;
	private transient String otherInfo;
	public transient boolean hasCopySdt;
	public transient int startPosSdtType;
	public transient boolean hasReLoadBinder = false;
	public static transient TextEditor copyWord; 
	public boolean textFrameSelect;
	private boolean show;
	protected int copyType;
	private int runmodeByCopy;
	private int slideWidth, slideHeight;
	private transient boolean hasDecode;

	protected Object[] imageinfos;
	/**
	 * clone resets this to -1, so a copy never carries the original's system clipboard id.
	 */
	protected transient long sysClipID = -1;
	// Two bits of load state per flavor, indexed by getDelayLoadFlavorIndex.
	private transient long flavorState;
	/**
	 * Number of state slots clone checks, indices 0 to 8.
	 */
	public static final int FLAVOR_LEN = 9;
	/**
	 * Two-bit mask for one flavor slot in flavorState or forceStopThreadState.
	 */
	private static final long MASK = 0x3;

	/**
	 * Slot values: 0 no data, 1 announced but not loaded, 2 loaded, 3 a load in progress.
	 */
	public static final int FLAVOR_NODATA = 0;
	public static final int FLAVOR_NOLOAD = 1;
	public static final int FLAVOR_LOADED = 2;
	public static final int FLAVOR_LOADING = 3;

	/**
	 * Same two-bit-per-flavor layout as flavorState; THREAD_FOBBID in a slot makes getCallBackData
	 * stop waiting for that flavor.
	 */
	protected int forceStopThreadState;
	public static final int THREAD_ALLOW = 0;
	public static final int THREAD_FOBBID = 1;
	
	private boolean isMultiSelectMode;
	private long[] copySelect;

	/**
	 * Starts with a new empty binder from the config store and records the run mode at copy time;
	 * saveBinderToLocal stores that run mode.
	 */
	public ClipItem(AppContext2 mainControl) {
		this.mainControl = mainControl;
		clipBinder = ConfigStore.getInstance(mainControl).newClipBinder();
		fromSystem = false;
		runmodeByCopy = AppContext2.runMode;
	}

	public AppContext2 getMainControl() {
		return mainControl;
	}

	/**
	 * With use state 1 the binder becomes the shared eduBinder and clipBinder stays null; a null
	 * binder leaves mainControl null.
	 */
	public ClipItem(Document2 binder) {
		if (binder != null) {
			this.mainControl = binder.getApp();
		}

		if (IClipBoard.getClipBoard(null).getUseState() == 1) {
			eduBinder = binder;
		} else
			clipBinder = binder;
		fromSystem = false;
		runmodeByCopy = AppContext2.runMode;
	}

	/**
	 * On OS 0 the list follows the state bits, so it includes flavors announced but not yet
	 * loaded; since system items have no state bits, they get an empty list there. On other
	 * systems it follows the keys actually in the table. The order is fixed: HTML, text, image,
	 * EIO, RTF, uri-list, file, BMP. PNG, string reader and byte array are never listed.
	 */
	public DataFlavor[] getTransferDataFlavors() {

		ArrayList list = new ArrayList();
		if (UIConstants.OS == 0) {
			if (hasDelayFlavor(HTML_DATAFLAVOR)) {
				list.add(HTML_DATAFLAVOR);
			}
			if (hasDelayFlavor(TEXT_DATAFLAVOR)) {
				list.add(TEXT_DATAFLAVOR);
			}
			if (hasDelayFlavor(IMAGE_DATAFLAVOR)) {
				list.add(IMAGE_DATAFLAVOR);
			}
			if (hasDelayFlavor(EIO_DATAFLAVOR)) {
				list.add(EIO_DATAFLAVOR);
			}
			if (hasDelayFlavor(RTF_DATAFLAVOR)) {
				list.add(RTF_DATAFLAVOR);
			}
			if (hasDelayFlavor(URILIST_FLAVOR)) {
				list.add(URILIST_FLAVOR);
			}
			if (hasDelayFlavor(FILE_FLAVOR)) {
				list.add(FILE_FLAVOR);
			}
			if (hasDelayFlavor(BMP_DATAFLAVOR)) {
				list.add(BMP_DATAFLAVOR);
			}

			DataFlavor[] flavors = new DataFlavor[list.size()];
			list.toArray(flavors);

			return flavors;
		}

		if (dataTable.containsKey(HTML_DATAFLAVOR)) {
			list.add(HTML_DATAFLAVOR);
		}
		if (dataTable.containsKey(TEXT_DATAFLAVOR)) {
			list.add(TEXT_DATAFLAVOR);
		}
		if (dataTable.containsKey(IMAGE_DATAFLAVOR)) {
			list.add(IMAGE_DATAFLAVOR);
		}
		if (dataTable.containsKey(EIO_DATAFLAVOR)) {
			list.add(EIO_DATAFLAVOR);
		}
		if (dataTable.containsKey(RTF_DATAFLAVOR)) {
			list.add(RTF_DATAFLAVOR);
		}
		if (dataTable.containsKey(URILIST_FLAVOR)) {
			list.add(URILIST_FLAVOR);
		}
		if (dataTable.containsKey(FILE_FLAVOR)) {
			list.add(FILE_FLAVOR);
		}
		if (dataTable.containsKey(BMP_DATAFLAVOR)) {
			list.add(BMP_DATAFLAVOR);
		}

		DataFlavor[] flavors = new DataFlavor[list.size()];
		list.toArray(flavors);

		return flavors;
	}

	/**
	 * True if the flavor is announced in the state bits or already has a non-null table value.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (hasDelayFlavor(flavor)) {
			return true;
		}
		if (dataTable.get(flavor) == null) {
			return false;
		}
		return true;
	}

	/**
	 * First starts loading: system items fetch the flavor from the system clipboard, and other
	 * items whose flavor is still waiting start a delayed load. It then reads through
	 * getCallBackData, which may block until the load ends.
	 */
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {

		if (isFromSystem()) {
			IClipBoard.getClipBoard(null).getSystemData(this, flavor);
		} else if (isNeedLoadDelayFlavor(flavor)) {
			IClipBoard.getClipBoard(null).supClipData(this, flavor, false);
		}
		// An empty table gives null instead of an UnsupportedFlavorException.
		if (dataTable.size() == 0) {
			return null;
		}
		// PNG and RTF values are file paths; the caller gets an open stream and must close it.
		if (flavor.equals(PNG_DATAFLAVOR) || flavor.equals(RTF_DATAFLAVOR)) {

			return new FileInputStream((String) getCallBackData(flavor));
		}
		// The HTML file is decoded with the platform default charset.
		if (flavor.equals(HTML_DATAFLAVOR)) {
			return new InputStreamReader(new FileInputStream(
					(String) getCallBackData(flavor)));
		}
		// The string reader value must already be a File; any other value gives null. It is read
		// through getData, which may start a load first.
		if (flavor.equals(STRINGREADER_FLAVOR)) {
			Object data = getData(flavor);
			if (data == null || !(data instanceof File)) {
				return null;
			}
			return new InputStreamReader(new FileInputStream((File) data));
		}

		// Every other flavor is returned as stored; a null value ends in
		// UnsupportedFlavorException.
		Object obj = getCallBackData(flavor);
		if (obj != null) {
			return obj;
		}

		throw new UnsupportedFlavorException(flavor);
	}

	public Document2 getDataBinder() {
		if (IClipBoard.getClipBoard(null).getUseState() == 1) {
			return eduBinder;
		} else {
			return clipBinder;
		}
	}

	/**
	 * Picks the most useful form of the content. Under use state 1 it returns eduBinder, and for
	 * source object types 0, 1, 2, 4 and 5 it returns clipBinder as is. Otherwise it tries EIO,
	 * HTML, image, text and string reader in that order, loading each one first, and returns the
	 * first that yields data. For EIO it returns the binder, not the raw value.
	 */
	public Object getData() {

		IClipBoard iClipBoard = IClipBoard.getClipBoard(null);
		if (iClipBoard.getUseState() == 1) {
			return eduBinder;
		}

		switch (sourceObjectType) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 5:
			return clipBinder;
		}

		Object data;

		if (isDataFlavorSupported(ClipItem.EIO_DATAFLAVOR)) {

			if (isNeedLoadDelayFlavor(ClipItem.EIO_DATAFLAVOR)) {
				iClipBoard.supClipData(this, ClipItem.EIO_DATAFLAVOR, false);
			} else {
				if (fromSystem) {
					iClipBoard.getSystemData(this, ClipItem.EIO_DATAFLAVOR);
				}
			}

			data = getCallBackData(ClipItem.EIO_DATAFLAVOR);
			// EIO data counts only when a binder exists to hand back; otherwise the search moves
			// on to HTML.
			if (data != null && clipBinder != null) {
				return clipBinder;
			}
		}

		if (isDataFlavorSupported(ClipItem.HTML_DATAFLAVOR)) {

			if (isNeedLoadDelayFlavor(ClipItem.HTML_DATAFLAVOR)) {
				iClipBoard.supClipData(this, ClipItem.HTML_DATAFLAVOR, false);
			} else {
				if (fromSystem) {
					iClipBoard.getSystemData(this, ClipItem.HTML_DATAFLAVOR);
				}
			}

			data = getCallBackData(ClipItem.HTML_DATAFLAVOR);
			if (data != null) {
				return data;
			}
		}

		if (isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR)) {

			if (isNeedLoadDelayFlavor(ClipItem.IMAGE_DATAFLAVOR)) {
				iClipBoard.supClipData(this, ClipItem.IMAGE_DATAFLAVOR, false);
			} else {
				if (fromSystem) {
					iClipBoard.getSystemData(this, ClipItem.IMAGE_DATAFLAVOR);
				}
			}

			data = getCallBackData(ClipItem.IMAGE_DATAFLAVOR);
			// An image stored as a path becomes a File when the file exists; a path to a missing
			// file is returned as the String.
			if (data != null && data instanceof String) {
				File f = new File((String) data);
				if (f.exists()) {
					data = f;
				}
			}
			if (data != null) {
				return data;
			}
		}


		if (isDataFlavorSupported(ClipItem.TEXT_DATAFLAVOR)) {
			if (isNeedLoadDelayFlavor(ClipItem.TEXT_DATAFLAVOR)) {
				iClipBoard.supClipData(this, ClipItem.TEXT_DATAFLAVOR, false);
			} else {
				if (fromSystem) {
					iClipBoard.getSystemData(this, ClipItem.TEXT_DATAFLAVOR);
				}
			}
			data = getCallBackData(ClipItem.TEXT_DATAFLAVOR);
			if (data != null) {
				return data;
			}
		}

		if (isDataFlavorSupported(ClipItem.STRINGREADER_FLAVOR)) {
			if (isNeedLoadDelayFlavor(ClipItem.STRINGREADER_FLAVOR)) {
				iClipBoard.supClipData(this, ClipItem.STRINGREADER_FLAVOR,
						false);
			} else {
				if (fromSystem) {
					iClipBoard.getSystemData(this,
							ClipItem.STRINGREADER_FLAVOR);
				}
			}
			data = getCallBackData(ClipItem.STRINGREADER_FLAVOR);
			// Only a String value is returned here; a File or other value falls through to null.
			if (data != null && data instanceof String) {
				File f = new File((String) data);
				if (f.exists()) {
					data = f;
				}
				if (data != null) {
					return data;
				}
			}
		}
		return null;
	}

	/**
	 * Only a TEXT value stored as a File is decoded, as UTF-16LE; anything else gives
	 * data.toString(). Tooltip mode reads one buffer of at most 60 chars, turns line breaks into
	 * spaces and does not cache. Full mode reads the whole file, drops the last U+FFFD, turns CRLF
	 * into LF, strips one trailing LF and caches the string under TEXT. Example: "a\r\nb\r\n"
	 * becomes "a\nb". A read error is ignored and whatever was read is kept.
	 */
	private String convertTextData(DataFlavor dataflavor, Object data, boolean tooltip) {
		
		if (dataflavor == TEXT_DATAFLAVOR && data instanceof File) {
			StringBuilder sb = new StringBuilder();
			try {
				FileInputStream fis = new FileInputStream((File) data);
				InputStreamReader reader = new InputStreamReader(fis, "UTF-16LE");

				// The 60-char buffer limits tooltip text to the first read; full mode keeps
				// reading in 4096-char chunks until end of file.
				char[] buf = new char[tooltip? 60: 4096];
				int len;
				while ((len = reader.read(buf)) > 0) {
					sb.append(buf, 0, len);
					if(tooltip){
						break;
					}
				}
				if(tooltip){
					String tip = sb.toString();
					tip = tip.replaceAll("\r\n", " ");
					tip = tip.replace('\r', ' ');
					reader.close();
					return tip;
				}
				reader.close();
			} catch (Exception e) {
				
			}
			String tip = sb.toString();
			// Only the last replacement char is removed, such as one left by a split final pair of
			// bytes; earlier ones remain.
			int index = tip.lastIndexOf(0xFFFD);
			if (index != -1) {
				sb.deleteCharAt(index);
				tip = sb.toString();
			}
			tip = tip.replaceAll("\r\n", "\n");
			if (tip.endsWith("\n")) {
				tip = tip.substring(0, tip.length() - 1);
			}
			if (!tooltip) {
				dataTable.put(TEXT_DATAFLAVOR, tip);
			}
			return tip;
		}
		return data.toString();
	}

	/**
	 * Starts a load if the flavor is announced, then waits for the value through getCallBackData.
	 * A TEXT value held as a File is decoded once and written back as a String, so later calls
	 * return the string without reading the file. A null flavor gives null.
	 */
	public Object getData(DataFlavor dataflavor) {
		if (dataflavor == null) {
			return null;
		}
		if (isDataFlavorSupported(dataflavor)) {
			if (isNeedLoadDelayFlavor(dataflavor)) {
				IClipBoard.getClipBoard(null).supClipData(this, dataflavor,
						false);
			} else {
				if (fromSystem) {
					IClipBoard.getClipBoard(null).getSystemData(this, dataflavor);
				}
			}
		}
		Object data = getCallBackData(dataflavor);
		if (dataflavor == TEXT_DATAFLAVOR && data != null && data instanceof File) {
			String convertStr = convertTextData(dataflavor, data, false);
			dataTable.put(dataflavor, convertStr);
			return convertStr;
		}
		return data;

	}
	/**
	 * System items read the table directly without any waiting; other items go through the
	 * blocking read.
	 */
	Object getInnerData(DataFlavor dataFlavor){
		if (isFromSystem()) {
			return getHashData(dataFlavor);
		}
		return getCallBackData(dataFlavor);
	}
	public Object getHashData(DataFlavor flavor) {
		return dataTable != null ? dataTable.get(flavor) : null;
	}

	/**
	 * Null flavor or value is ignored. Setting LOADED and then putting the value lets a thread
	 * waiting in getCallBackData finish, because it needs both conditions. For system items the
	 * state call does nothing.
	 */
	public void setData(DataFlavor dataflavor, Object obj) {
		if (dataflavor == null || obj == null) {
			return;
		}
		setDelayLoadFlavor(dataflavor, FLAVOR_LOADED);
		dataTable.put(dataflavor, obj);
	}

	/**
	 * Keys are compared by reference, so only the exact object passed in is kept; each removed
	 * flavor also has its state reset to no data.
	 */
	public void deleteOtherData(DataFlavor dataflavor) {
		DataFlavor flavor;
		Enumeration en = dataTable.keys();
		while (en.hasMoreElements()) {
			flavor = (DataFlavor) en.nextElement();
			if (flavor != dataflavor) {
				setDelayLoadFlavor(flavor, FLAVOR_NODATA);
				dataTable.remove(flavor);

			}
		}
	}

	/**
	 * The state is reset even when the table has no entry, so an announced but never loaded flavor
	 * is also withdrawn.
	 */
	public void deleteData(DataFlavor dataflavor) {
		setDelayLoadFlavor(dataflavor, FLAVOR_NODATA);
		if (dataTable.containsKey(dataflavor)) {
			dataTable.remove(dataflavor);
		}

	}

	/**
	 * Copies the other item's values by reference for every flavor it reports, marking each as
	 * loaded here.
	 */
	public void setData(ClipItem clipItem) {
		DataFlavor f[] = clipItem.getTransferDataFlavors();
		for (int i = f.length - 1; i >= 0; i--) {
			setDelayLoadFlavor(f[i], FLAVOR_LOADED);
			dataTable.put(f[i], clipItem.dataTable.get(f[i]));
		}
	}

	
	/**
	 * Outside OS 0 it drops the BMP entry and replaces an image path with the loaded image. A
	 * missing file or a load error removes the image entry. The delay flag is cleared in every
	 * case.
	 */
	public void convertDalayFlavors() {
		if (assistant != null && dataTable.get(TEXT_DATAFLAVOR) == null
				&& (sourceObjectType == 0
				|| sourceObjectType == 1)) {
			String str = (String) assistant.callEvent(28, this);
			if (str != null) {
				str = removeLastEnter(str);
			}
		}
		if (UIConstants.OS != 0) {
			deleteData(ClipItem.BMP_DATAFLAVOR);
			Object data = getData(ClipItem.IMAGE_DATAFLAVOR);
			if (data instanceof String) {
				try {
					if (new File((String) data).exists()) {
						data = ImageUtils.loadImageFor((String) data, false,
								null, false);
						if (data != null) {
							setData(ClipItem.IMAGE_DATAFLAVOR, data);
						}
					} else {
						dataTable.remove(IMAGE_DATAFLAVOR);
					}
				} catch (Exception e) {
					dataTable.remove(IMAGE_DATAFLAVOR);
				}
			}
		}
		setDelayFlag(false);
	}

	/**
	 * Allowing paste-link also sets paste-as-link to the same value; setCanPasteAsLink alone does
	 * not touch canPasteLink.
	 */
	public void setCanPasteLink(boolean canPaste) {
		canPasteLink = canPaste;
		setCanPasteAsLink(canPaste);
	}

	/**
	 * Source application type 3 never allows paste-link, whatever the flag says.
	 */
	public boolean canPasteLink() {
		if (getSourceApplicationType() == 3) {
			return false;
		}
		return canPasteLink;
	}

	public void setCanPasteAsLink(boolean canPaste) {

		canPasteAsLink = canPaste;
	}

	public boolean canPasteAsLink() {
		return canPasteAsLink;
	}

	public void setCopyDocText(boolean docText) {

		this.docText = docText;
	}

	public boolean getCopyDocText() {
		return docText;
	}

	public void setCut(boolean cut) {
		isCut = cut;
	}

	public boolean isCut() {
		return isCut;
	}

	/**
	 * Under use state 1 the roots are also stored in eduBinder, which must exist then, so getRoots
	 * can recover them later.
	 */
	public void setRoots(int roots[][][]) {

		this.roots = roots;
		if (IClipBoard.getClipBoard(null).getUseState() == 1) {
			eduBinder.setClipRoots(roots);

		}
	}

	/**
	 * Under use state 1 the roots are read once from eduBinder and cached in the field.
	 */
	public int[][][] getRoots() {
		if (roots == null
				&& IClipBoard.getClipBoard(null).getUseState() == 1) {
			roots = (int[][][]) eduBinder.getClipRoots();
		}
		return roots;
	}

	/**
	 * Recomputes the auto-shape flag, which can come from the new assistant's event 15.
	 */
	public void setAssistant(Handler2 assistant) {
		this.assistant = assistant;
		isCopyAotoShape = isCopyAutoShape();
	}

	public Handler2 getAssistant() {
		return assistant;
	}
	
	public Object getAssistant2() {
		return assistant2;
	}

	public void setAssistant2(Object assistant) {
		this.assistant2 = assistant;
	}

	public String getSourceBinderName() {
		return sourceBinderName;
	}

	public void setSourceBinderName(String name) {
		sourceBinderName = name;
	}

	public int getSourceSheetID() {
		return sourceSheetID;
	}

	public void setSourceSheetID(int id) {
		sourceSheetID = id;
	}

	/**
	 * Reads from eduBinder under use state 1, otherwise from clipBinder only once a source object
	 * type is set. Types 0 and 1 both read a value at (r, s), type 2 reads a section object by r,
	 * and any other type gives null.
	 */
	public Object getRootObject(int root, int type, int r, int s) {

		DoorData doorData = null;
		if (IClipBoard.getClipBoard(null).getUseState() == 1) {
			doorData = eduBinder.getDoorData(root);
		} else if (sourceObjectType != -1 && clipBinder != null) {
			doorData = clipBinder.getDoorData(root);
		}

		if (doorData == null) {
			return null;
		}
		switch (type) {
		case 0:
			return doorData.getValue(r, s);
		case 1:
			return doorData.getValue(r, s);
		case 2:
			return doorData.getSectionObject(r);
		}
		return null;

	}

	public void setSourceApplicationType(int app) {
		sourceApplicationType = app;
	}

	public int getSourceApplicationType() {
		return sourceApplicationType;
	}

	public void setSourceObjectType(int obj) {
		sourceObjectType = obj;
	}

	public int getSourceObjectType() {
		return sourceObjectType;
	}

	/**
	 * The copy shares all field values but gets its own table. Values inside the table are still
	 * shared. Slots that are loading become not loaded, so the copy starts its own load instead of
	 * waiting on the original's. A copy from the system clipboard keeps its zero state, since
	 * setDelayLoadFlavor does nothing for it.
	 */
	public Object clone() {
		try {
			ClipItem t = (ClipItem) super.clone();
			t.hasDecode = this.hasDecode;
			t.sysClipID = -1;
			t.flavorState = flavorState;
			for (int i = 0; i < FLAVOR_LEN; ++i) {
				if (getFlavorDataState(i) == FLAVOR_LOADING) {
					t.setDelayLoadFlavor(i, FLAVOR_NOLOAD);
				}
			}
			t.dataTable = (Hashtable) dataTable.clone();
			return t;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gives the plain text of the clip. For source types 0 and 1 with text not yet loaded, the
	 * assistant's event 28 supplies the text; one trailing line break is removed and the result is
	 * stored. Otherwise it falls back to the string reader value as text. A TEXT value that is not
	 * a String ends the cast in an exception and gives null.
	 */
	public String toString() {
		String tip = null;
		if (assistant != null && isNeedLoadDelayFlavor(TEXT_DATAFLAVOR)
				&& (sourceObjectType == 0
				|| sourceObjectType == 1)) {
			String str = (String) assistant.callEvent(28, this);
			if (str != null) {
				str = removeLastEnter(str);
				setData(ClipItem.TEXT_DATAFLAVOR, str);
			}
		}
		try {
			tip = (String) getCallBackData(TEXT_DATAFLAVOR);
			if (tip == null) {
				Object o = getCallBackData(STRINGREADER_FLAVOR);
				if (o != null) {
					tip = convertTextData(STRINGREADER_FLAVOR, o, false);
				}
			}
		} catch (Exception e) {
			return null;
		}
		return tip;
	}

	/**
	 * Releases content and links. The binder is disposed only when it reports itself disposable,
	 * but the reference is dropped either way. A zero flavorState withdraws every announced
	 * flavor.
	 */
	public void dispose() {
		dataTable.clear();
		copyObj = null;
		copyTextBox = null;
		if (clipBinder != null) {
			if (clipBinder.isDisposable()) {
				clipBinder.dispose2();
			}
			clipBinder = null;
		}
		roots = null;
		if (assistant != null && assistant instanceof ObjectNode) {
			((ObjectNode) assistant).clearOwner();
		}
		assistant = null;
		textObjectNodes = null;
		mainControl = null;
		assistant2 = null;
		textObjectNodesCols = null;
		imageinfos = null;
		flavorState = 0;
	}

	/**
	 * An item never saved locally counts as disposed when it has no binder and no state bits. A
	 * saved item counts as disposed once its file name is cleared. In both cases the table must be
	 * empty and no copy object held.
	 */
	public boolean hasDisposed() {
		if (dataTable.isEmpty() && copyObj == null
				&& ((!hasSaveToLocal && clipBinder == null && flavorState == 0) || (hasSaveToLocal && binderFileName == null))) {
			return true;
		}
		return false;
	}
	/**
	 * True if the table has entries or a copy object exists. Otherwise it depends on the save
	 * state: an unsaved item needs a binder or state bits, and a saved item needs a file name.
	 */
	public boolean hasContent() {
		if (!(dataTable.isEmpty()|| dataTable.size() == 0) || copyObj != null
				|| ((!hasSaveToLocal && (clipBinder != null || flavorState != 0)) || (hasSaveToLocal && binderFileName != null))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Disposes the shared binder, which affects every item that reads it.
	 */
	void clearBinder() {
		if(eduBinder != null){
			eduBinder.dispose2();
			eduBinder = null;
		}
	}

	/**
	 * Newlines become spaces; a null tip leaves the current one unchanged.
	 */
	public void setTooltip(String t) {
		if (t != null) {
			t = t.replace('\n', ' ');
			tooltip = t;
		}
	}

	/**
	 * Built once and cached. Text held in a file gives its first 60 chars. Otherwise toString is
	 * flattened to one line and cut where SelectionUtil measures a width of 60. A null result is
	 * not cached, so the next call tries again.
	 */
	public String getTooltip() {
		if (tooltip == null) {
			Object o = getData(TEXT_DATAFLAVOR);
			if (o instanceof File) {
				String t = convertTextData(TEXT_DATAFLAVOR, o, true);
				tooltip = t;
				return tooltip;
			}
			tooltip = toString();
			if (tooltip != null) {
				tooltip = tooltip.replace('\n', ' ');
				if (SelectionUtil.getTextWidth(tooltip) > 60) {
					int endindex = SelectionUtil.getEndIndex(
							tooltip.toCharArray(), 0, tooltip.length(), 60);
					tooltip = tooltip.substring(0, endindex);
				}
			}
		}
		return tooltip;
	}

	/**
	 * Accepts an image stored as a path, a File or a BufferedImage. A missing file, a read error
	 * or any other value type gives null.
	 */
	public BufferedImage getImage() {
		Object o = getData(IMAGE_DATAFLAVOR);
		if (o != null) {
			BufferedImage bi = null;
			if (o instanceof String) {
				File f = new File((String) o);
				if (f.exists()) {
					try {
						bi = ImageIO.read(f);
					} catch (IOException e) {

					}
				}
			} else if (o instanceof File) {
				try {
					bi = ImageIO.read((File) o);
				} catch (IOException e) {

				}
			} else {
				if(o instanceof BufferedImage){
					bi = (BufferedImage) o;
				}
			}
			return bi;
		}
		return null;
	}

	/**
	 * Only for system items that have HTML but no EIO data and do have a binder. It scans row 48
	 * of root 300000 and returns the first PictureObject found.
	 */
	public PictureObject getFirstPictureForHtml() {
		if (isFromSystem() && !isDataFlavorSupported(EIO_DATAFLAVOR)
				&& (isDataFlavorSupported(HTML_DATAFLAVOR) || isDataFlavorSupported(HTML_DATAFLAVOR_LINUX))
				&& clipBinder != null) {
			DoorData datas = clipBinder.findObject(300000);
			if (datas != null) {
				int count = datas.getRowLength(48);
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						Object item = datas.getItem(48, i);
						if (item != null
								&& item instanceof PictureObject) {
							PictureObject pic = (PictureObject) item;
							return pic;
						}
					}
				}
			}
		}
		return null;
	}

	public void setDelayFlag(boolean flag) {
		delayFlag = flag;
	}

	public boolean getDelayFlag() {
		return delayFlag;
	}

	/**
	 * Any Boolean.TRUE placeholder means a system flavor is still pending; an empty table counts
	 * as finished.
	 */
	public boolean isLinuxSysLoadFinish() {
		if (dataTable == null) {
			return true;
		}
		DataFlavor flavor;
		Enumeration en = dataTable.keys();
		if (en != null) {
			while (en.hasMoreElements()) {
				flavor = (DataFlavor) en.nextElement();
				if (dataTable.get(flavor) == Boolean.TRUE) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * True if at least one entry holds real data rather than the placeholder; an empty table gives
	 * false.
	 */
	public boolean hasLinuxValidData() {
		if (dataTable == null) {
			return false;
		}
		DataFlavor flavor;
		Enumeration en = dataTable.keys();
		if (en != null) {
			while (en.hasMoreElements()) {
				flavor = (DataFlavor) en.nextElement();
				if (dataTable.get(flavor) != Boolean.TRUE) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Drops the placeholder entries so only real data remains.
	 */
	public void removeInValidData() {
		if (dataTable == null) {
			return;
		}
		DataFlavor flavor;
		Enumeration en = dataTable.keys();
		if (en != null) {
			while (en.hasMoreElements()) {
				flavor = (DataFlavor) en.nextElement();
				if (dataTable.get(flavor) == Boolean.TRUE) {
					dataTable.remove(flavor);
				}
			}
		}
	}

	/**
	 * OS 0 uses the delay flag; other systems check for pending placeholders.
	 */
	public boolean noCompleteData() {
		if (UIConstants.OS == 0) {
			return getDelayFlag();
		}
		return !isLinuxSysLoadFinish();
	}

	/**
	 * Under use state 1 the nodes are also kept in eduBinder, which must exist then.
	 */
	public void setTextObjectNodes(Handler2[] nodes) {

		textObjectNodes = nodes;
		if (IClipBoard.getClipBoard(null).getUseState() == 1) {
			eduBinder.setClipTextNodes(textObjectNodes);
		}
	}

	/**
	 * Under use state 1 the nodes are rebuilt from eduBinder once. Each one gets event 0 with that
	 * binder before the array is cached.
	 */
	public Handler2[] getTextObjectNodes() {
		if (textObjectNodes == null
				&& IClipBoard.getClipBoard(null).getUseState() == 1) {

			Object[] objs = eduBinder.getClipTextNodes();
			if (objs != null) {
				Handler2[] nodes = new Handler2[objs.length];
				for (int i = 0, len = nodes.length; i < len; i++) {
					nodes[i] = (Handler2) objs[i];
					nodes[i].fireEvent(0, eduBinder);
				}
				textObjectNodes = nodes;
			}
		}

		return textObjectNodes;
	}

	public int getShapeType() {
		return shapeType;
	}

	public void setCopyObj(ISolidObject obj) {
		copyObj = obj;
	}

	public ISolidObject getCopyObj() {
		return copyObj;
	}

	public void setCopyTextBox(ISolidObject obj) {
		copyTextBox = obj;
	}

	public ISolidObject getCopyTextBox() {
		return copyTextBox;
	}

	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
	}

	public static boolean getIsSerialize() {
		return isSerialize;
	}

	public static void setIsSerialize(boolean isSerialize) {
		ClipItem.isSerialize = isSerialize;
	}

	public static boolean getIsLoadBinderInPG() {
		return isLoadBinderInPG;
	}

	/**
	 * A null binder on an item not saved locally turns it into a system item with no context. From
	 * then on the state-bit methods ignore it and reads go straight to the table. A real binder
	 * supplies the context and is passed to every text node through event 0.
	 */
	private void setClipBinder(Document2 binder) {
		if(binder == null){
			if(!hasSaveToLocal){
				mainControl = null;
				fromSystem = true;
			}
			clipBinder = null;
			return;
		}
		this.mainControl = binder.getApp();
		clipBinder = binder;
		if (textObjectNodes != null) {
			for (Handler2 node: textObjectNodes) {
				node.fireEvent(0, binder);
			}
		}
	}
	/**
	 * Items with object type -1 write nothing. Otherwise the default fields come first and then
	 * the binder as one byte array, which readObject expects in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		if (sourceObjectType == -1) {
			return;
		}
		isSerialize = true;

		out.defaultWriteObject();

		RecordStream fs = new RecordStream();
		AppState.writeBinder(fs, clipBinder);
		byte[] buffer = fs.toByteArray();
		long len = fs.getLengthValue();
		// The stream buffer can be longer than the written length, so only the first len bytes are
		// kept.
		byte[] bytes = new byte[(int) len];
		System.arraycopy(buffer, 0, bytes, 0, (int) len);
		out.writeObject(bytes);

		isSerialize = false;
	}

	/**
	 * Mirrors writeObject. The binder is rebuilt under the binder's context, the stored context or
	 * one found by AppContext2.findContext. The assistant gets event 1 before setClipBinder
	 * attaches the binder and rebinds text nodes.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		if (sourceObjectType == -1) {
			return;
		}
		isSerialize = true;

		in.defaultReadObject();

		byte[] tmpB = (byte[]) in.readObject();
		RecordStream fs = new RecordStream(tmpB);
		AppContext2 appCtrl = clipBinder != null ? clipBinder.getApp()
				: mainControl;
		if (appCtrl == null) {
			appCtrl = AppContext2.findContext(null);
			mainControl = appCtrl;
		}
		clipBinder = AppState.readBinder(appCtrl, fs, 0, fs.getLength());
		assistant.fireEvent(1, clipBinder, this);
		setClipBinder(clipBinder);
		isSerialize = false;

	}

	/**
	 * Reads the binder saved at binderFileName and returns null when there is none or the read
	 * fails. A context with bit 0x4000 set in stateFlags is replaced by one from findContext. An
	 * IOException is logged.
	 */
	Document2 loadDataBinder(String fileName) {
		if (binderFileName == null) {
			return null;
		}

		isLoadBinderInPG = true;
		File file = new File(binderFileName);
		RecordStream recordStream = null;
		Document2 binder=null;
		try {
			recordStream = new RecordStream(file, "r");
			AppContext2 appCtrl = clipBinder != null ? clipBinder.getApp() : mainControl;
			if (appCtrl == null || (appCtrl != null && (appCtrl.stateFlags & 0x4000) != 0)) {
				appCtrl =  AppContext2.findContext(null);
				mainControl = appCtrl;
			}
			binder = AppState.readBinder(appCtrl, recordStream, 0,
					file.length());
			recordStream.close();
			recordStream = null;
		} catch (IOException e) {
			ErrorLog.log(e);
		} finally {
			isLoadBinderInPG = false;
		}

		if (binder != null) {
			return binder;
		}
		return null;
	}

	/**
	 * Synchronized so two saves do not share a temp name. The name is the cached or a new base
	 * plus ".tmp", and the cached base is then cleared so the next save gets a fresh one. Clip
	 * properties go into section 24 of root 600001 under keys 1 to 16 (15 unused), and text nodes
	 * into row 25. restoreBinder reads the same keys back. The file name is recorded and returned
	 * only if the file exists afterward.
	 */
	@Override
	public synchronized String saveBinderToLocal() {
		Document2 binder = getDataBinder();
		String fileName = tempBinderFileName == null ? getTempBinderFileName()
				+ ".tmp" : tempBinderFileName + ".tmp";
		tempBinderFileName = null;
		File file = new File(fileName);
		RecordStream recordStream = null;

		try {
			// Event 9 lets the assistant prepare the binder before properties are written into it.
			if (assistant != null) {
				assistant.fireEvent(9, binder, binder);
			}
			// Clip properties are stored in section 24 of the clip data root.
			DoorData d = binder.getDoorData(600001);
			d.setInt(24, 1, sourceApplicationType);
			d.setInt(24, 2, sourceObjectType);
			d.setInt(24, 3, sourceSheetID);
			d.setValue(24, 4, roots);
			// For source types 1, 2 and 5 the assistant writes its own data into row 25 through
			// event 10.
			if (sourceObjectType == 1
					|| sourceObjectType == 2
					|| sourceObjectType == 5) {
				if (assistant != null) {
					assistant.fireEvent(10, d, 25);
				}
			}

			if (textObjectNodes != null) {
				// Each node goes into the next free column of row 25, and its column is recorded
				// so restoreBinder can find it. A null node leaves 0 in its slot.
				textObjectNodesCols = new int[textObjectNodes.length];
				for (int i = 0; i < textObjectNodes.length; i++) {
					int col = CellLookup.getColumnCount(d, 25);
					if (textObjectNodes[i] != null) {
						d.setValue(25, col, textObjectNodes[i]);
						textObjectNodesCols[i] = col;
					}

				}
			}
			d.setValue(24, 5, textObjectNodesCols);
			d.setBoolean(24, 6, isCopyAotoShape);
			d.setInt(24, 7, shapeType);
			d.setValue(24, 8, otherInfo);
			d.setBoolean(24, 9, show);

			// The copy type is read from the clipboard when saving, not kept from the time of the
			// copy.
			copyType = IClipBoard.getClipBoard(binder.getApp()).getCopyType();

			d.setInt(24, 10, copyType);
			d.setInt(24, 11, slideWidth);
			d.setInt(24, 12, slideHeight);
			d.setInt(24, 13, runmodeByCopy);
			d.setValue(24, 14, sourceBinderName);
			d.setBoolean(24, 16, isCopySmartConvas);
			recordStream = new RecordStream(fileName, "rw");

			AppState.writeBinder(recordStream, binder);
			recordStream.close();
			recordStream = null;
		} catch (IOException e) {
			ErrorLog.log(e);
		}
		if (!file.exists()) {
			binderFileName = null;
			return null;
		}
		binderFileName = fileName;
		hasSaveToLocal = true;
		return fileName;

	}

	/**
	 * Reverses saveBinderToLocal. Keys 1 to 7 are cast without null checks, so a saved binder must
	 * hold them. The other keys fall back to the current field values when absent.
	 */
	public void restoreBinder(AppContext2 appCtrl) {
		Document2 binder = loadDataBinder(binderFileName);
		if (binder != null) {
			hasReLoadBinder = true;
			DoorData d = binder.getDoorData(600001);
			Object obj = d.getValue(24, 10);
			if (obj != null) {
				copyType = (Integer) obj;
			}
			Object objRunmode = d.getValue(24, 13);
			if (objRunmode != null) {
				runmodeByCopy = (Integer) objRunmode;
			}

			sourceApplicationType = (Integer) d.getValue(24, 1);
			sourceObjectType = (Integer) d.getValue(24, 2);
			sourceSheetID = (Integer) d.getValue(24, 3);
			roots = (int[][][]) d.getValue(24, 4);
			// Without an assistant, type 0 gets a new one by reflection. Types 1, 2 and 5 take it
			// from column 0 of row 25, where event 10 stored it during the save, and event 11 lets
			// it read the rest of its data.
			if (assistant == null) {
				if (sourceObjectType == 0) {
					assistant = (Handler2) ReflectUtil
							.newInstance2("g.a4.n.a.c");
				} else if (sourceObjectType == 1
						|| sourceObjectType == 2
						|| sourceObjectType == 5) {
					int cols = CellLookup.getColumnCount(d, 25);
					if (cols > 0) {
						assistant = (Handler2) d.getValue(25, 0);
						if (assistant != null) {
							assistant.fireEvent(11, d, 25, this);
						}
					}
				}
			}
			textObjectNodesCols = (int[]) d.getValue(24, 5);
			isCopyAotoShape = (Boolean) d.getValue(24, 6);
			shapeType = (Integer) d.getValue(24, 7);
			Object info = d.getValue(24, 8);
			if (info != null) {
				otherInfo = (String) info;
			}
			Object showPanel = d.getValue(24, 9);
			if (showPanel != null) {
				show = (Boolean) showPanel;
			}

			Object slideWidthObj = d.getValue(24, 11);
			if (slideWidthObj != null) {
				slideWidth = (Integer) slideWidthObj;
			}
			Object slideHeightObj = d.getValue(24, 12);
			if (slideHeightObj != null) {
				slideHeight = (Integer) slideHeightObj;
			}
			if (textObjectNodesCols != null) {
				textObjectNodes = new Handler2[textObjectNodesCols.length];
				for (int i = 0; i < textObjectNodesCols.length; i++) {
					textObjectNodes[i] = (Handler2) d.getValue(25,
							textObjectNodesCols[i]);
				}
			}
			Object binderName = d.getValue(24, 14);
			if (binderName != null) {
				sourceBinderName = (String) binderName;
			}

			Object isSmartConvas = d.getValue(24, 16);
			if (isSmartConvas != null) {
				isCopySmartConvas = (Boolean) isSmartConvas;
			}

			// Row 25 is cleared once the nodes and assistant are taken, so those saved objects do
			// not stay in the restored binder.
			d.clearRow(25);
			setDataBinder(appCtrl, binder);
			if(clipBinder != null){
				FontUtils.updateFonts(clipBinder);			
			}
			// For slide copies, each root of type 1 is prepared as a slide before use.
			if (sourceObjectType == 2) {
				int[] rootIds = binder.getRootIds();
				int count = rootIds != null ? rootIds.length : 0;
				for (int i = 0; i < count; i++) {
					DoorData doorData = binder.getDoorData(rootIds[i]);
					if (doorData != null
							&& doorData.getType() == 1) {
						SlideUtils.prepareSlide(doorData);
					}
				}
			}
			// If no text was restored, the assistant's event 28 supplies it; a null result is
			// ignored by setData.
			Object obj1 = getData(TEXT_DATAFLAVOR);
			if ((obj1 == null) && assistant != null) {
				String str = (String) assistant.callEvent(28, this);
				if ((obj1 == null) && assistant != null) {
					str = removeLastEnter(str);
					setData(ClipItem.TEXT_DATAFLAVOR, str);

				}
			}
		}
	}

	public String getBinderFileName() {
		return binderFileName;
	}

	public void setBinderFileName(String name) {
		binderFileName = name;
		if(binderFileName == null){
			hasSaveToLocal = false;
		}
	}

	/**
	 * Base is the clip temp path plus a random int below 1000000000 and the current millis. It is
	 * cached until saveBinderToLocal consumes it.
	 */
	public String getTempBinderFileName() {
		if (tempBinderFileName == null) {
			tempBinderFileName = IClipBoard.getClipTempPath()
					+ (int) (Math.random() * 1000000000)
					+ System.currentTimeMillis();
		}
		return tempBinderFileName;
	}

	/**
	 * Acts only for an item already saved to a file that is from the system or has a source object
	 * type other than 0. The previous binder is disposed when disposable, then replaced. The
	 * assistant gets event 0 only when a source application type is set.
	 */
	public void setDataBinder(AppContext2 appCtrl, Document2 binder) {
		if (binderFileName != null
				&& (isFromSystem() || sourceObjectType != 0)) {
			if (clipBinder != null && binder != clipBinder) {
				if (clipBinder.isDisposable()) {
					clipBinder.dispose2();
				}
				clipBinder = null;
			}
			setClipBinder(binder);
			if (getSourceApplicationType() != -1 && assistant != null) {
				assistant.fireEvent(0, binder, this, appCtrl);
			}
		}
	}


	public void setSSDataBinder(Document2 binder) {
		setClipBinder(binder);
	}

	/**
	 * Uses hashCode, which this class does not override.
	 */
	public void setID() {
		clipID = this.hashCode();
	}

	public int getID() {
		return clipID;
	}

	/**
	 * Turning the flag on also sets the bold flag on an ObjectNode assistant.
	 */
	public void setCopyAutoShape(boolean isCopy) {
		isCopyAotoShape = isCopy;
		if (isCopy && assistant != null && assistant instanceof ObjectNode) {
			((ObjectNode) assistant).setBoldFlag(true);
		}
	}

	/**
	 * When the stored flag is off, the assistant's event 15 decides.
	 */
	public boolean isCopyAutoShape() {
		if (assistant != null && !isCopyAotoShape) {
			return assistant.isEventEnabled(15);
		}
		return isCopyAotoShape;
	}

	public void setCopySmartConvas(boolean isCopy) {
		isCopySmartConvas = isCopy;
		if (isCopy && assistant != null && assistant instanceof ObjectNode) {
			((ObjectNode) assistant).setItalicFlag(true);
		}
	}

	/**
	 * Same fallback to event 15 as isCopyAutoShape.
	 */
	public boolean isCopySmartConvas() {
		if (assistant != null && !isCopySmartConvas) {
			return assistant.isEventEnabled(15);
		}
		return isCopySmartConvas;
	}

	/**
	 * Without an assistant images are allowed; with one, event 0 or event 8 must be enabled.
	 */
	public boolean canShowImageOnPanel() {
		if (assistant == null) {
			return true;
		}

		if (assistant.isEventEnabled(0)
				|| assistant.isEventEnabled(8)) {
			return true;
		}
		return false;
	}

	public boolean isHasSaveToLocal() {
		return hasSaveToLocal;
	}

	@Override
	public boolean isFromSystem() {
		return fromSystem;
	}

	public void setFromSystem(boolean flag) {
		fromSystem = flag;

	}

	@Override
	public void setOtherInfo(String info) {
		otherInfo = info;
	}

	@Override
	public String getOtherInfo() {
		return otherInfo;
	}

	/**
	 * Removes only one final line-break char, so "ab\r\n" becomes "ab\r"; null and empty strings
	 * come back unchanged.
	 */
	public String removeLastEnter(String str) {
		int len = str == null ? 0 : str.length();
		if (len == 0) {
			return str;
		}
		char c = str.charAt(len - 1);
		if (c == '\n' || c == '\r') {
			str = str.substring(0, len - 1);
		}
		return str;
	}

	/**
	 * Removes the bullet that starts each line after the first, for example "a\n•b" becomes
	 * "a\nb". The result replaces the stored text, or the string reader value when no text exists.
	 * Hashtable.replace leaves the table unchanged when the key is absent.
	 */
	public String removeSamrtTextDot(String str) {
		int len = str == null ? 0 : str.length();
		if (len == 0) {
			return str;
		}
		String[] tmp = str.split("\n•");
		String nStr = tmp[0];
		int tmpLen = tmp.length;
		for (int i = 1; i < tmpLen; i++) {
			nStr = nStr + '\n' + tmp[i];
		}
		if (dataTable.get(TEXT_DATAFLAVOR) != null) {
			dataTable.replace(TEXT_DATAFLAVOR, nStr);
		} else {
			dataTable.replace(STRINGREADER_FLAVOR, nStr);
		}
		return nStr;
	}

	public int getSlideWidth() {
		return slideWidth;
	}

	public void setSlideWidth(int width) {
		slideWidth = width;
	}

	public int getSlideHeight() {
		return slideHeight;
	}

	public void setSlideHeight(int height) {
		slideHeight = height;
	}

	public void setShow(boolean showPane) {
		show = showPane;
	}

	public boolean getShow() {
		return show;
	}

	public boolean isHasResolveHtml() {
		return this.hasResolveHtml;
	}

	public void setHasResolveHtml(boolean hasResolveHtml) {
		this.hasResolveHtml = hasResolveHtml;
	}

	public void setDecode(boolean isDecode) {
		hasDecode = isDecode;
	}

	public boolean hasDecode() {
		return hasDecode;
	}

	public boolean onlyHasEioData() {
		if (dataTable == null) {
			return false;
		}
		// True only when EIO is the single entry.
		if (dataTable.size() == 1 && dataTable.containsKey(EIO_DATAFLAVOR)) {
			return true;
		}
		return false;
	}

	public boolean onlyHasData(DataFlavor dataflavor) {
		if (dataTable == null) {
			return false;
		}
		if (dataTable.size() == 1 && dataTable.containsKey(dataflavor)) {
			return true;
		}
		return false;
	}

	/**
	 * Clears the flavor's two bits, then ORs in the new state. Example: image is index 2, so
	 * LOADED (2) becomes 2 << 4 = 0x20. System items keep no state.
	 */
	public void setDelayLoadFlavor(DataFlavor flavor, int state) {
		if (fromSystem) {
			return;
		}
		int i = getDelayLoadFlavorIndex(flavor);
		flavorState &= ~(MASK << (i * 2));
		flavorState |= (long) (state << (i * 2));

	}

	private void setDelayLoadFlavor(int index, int state) {
		if (fromSystem) {
			return;
		}
		flavorState &= ~(MASK << (index * 2));
		flavorState |= (long) (state << (index * 2));
	}

	/**
	 * System items never have state bits, so this is always false for them.
	 */
	public boolean isFinishDelayLoad(DataFlavor flavor) {
		if (getFlavorDataState(flavor) == FLAVOR_LOADED) {
			return true;
		}
		return false;
	}

	/**
	 * True only in the not-loaded state, the signal for a reader to call supClipData; system items
	 * never need this.
	 */
	public boolean isNeedLoadDelayFlavor(DataFlavor flavor) {
		if (fromSystem) {
			return false;
		}
		if (getFlavorDataState(flavor) == FLAVOR_NOLOAD) {
			return true;
		}
		return false;
	}

	public boolean isLoadingDelayFlavor(DataFlavor flavor) {
		if (fromSystem) {
			return false;
		}
		return getFlavorDataState(flavor) == FLAVOR_LOADING;
	}

	/**
	 * Any state other than no data counts as announced, including loading and loaded.
	 */
	public boolean hasDelayFlavor(DataFlavor flavor) {
		if (fromSystem) {
			return false;
		}
		return getFlavorDataState(flavor) != FLAVOR_NODATA;
	}

	/**
	 * Both HTML flavors share slot 0. PNG and any unlisted flavor give -1.
	 */
	private int getDelayLoadFlavorIndex(DataFlavor dataflavor) {
		if (dataflavor.equals(HTML_DATAFLAVOR)) {
			return 0;
		} else if (dataflavor.equals(HTML_DATAFLAVOR_LINUX)) {
			return 0;
		} else if (dataflavor.equals(TEXT_DATAFLAVOR)) {
			return 1;
		} else if (dataflavor.equals(IMAGE_DATAFLAVOR)) {
			return 2;
		} else if (dataflavor.equals(EIO_DATAFLAVOR)) {
			return 3;
		} else if (dataflavor.equals(RTF_DATAFLAVOR)) {
			return 4;
		} else if (dataflavor.equals(URILIST_FLAVOR)) {
			return 5;
		} else if (dataflavor.equals(FILE_FLAVOR)) {
			return 6;
		} else if (dataflavor.equals(BMP_DATAFLAVOR)) {
			return 7;
		} else if (dataflavor.equals(STRINGREADER_FLAVOR)) {
			return 8;
		} else if(dataflavor.equals(BYTEARRAY_FLAVOR)){
			return 9;
		} else {
			return -1;
		}
	}

	/**
	 * Shifts the flavor's slot down and masks two bits. Example: flavorState 0x20 with image at
	 * index 2 gives (0x20 >> 4) & 3 = 2, loaded.
	 */
	public int getFlavorDataState(DataFlavor flavor) {
		int i = getDelayLoadFlavorIndex(flavor);
		return (int) ((flavorState >> (i * 2)) & MASK);
	}

	private int getFlavorDataState(int index) {
		return (int) ((flavorState >> (index * 2)) & MASK);
	}

	/**
	 * Same slot layout as setDelayLoadFlavor, kept in an int.
	 */
	protected void setForceStopThread(DataFlavor flavor, int state) {
		int i = getDelayLoadFlavorIndex(flavor);
		forceStopThreadState &= ~(MASK << (i * 2));
		forceStopThreadState |= (state << (i * 2));
	}

	protected boolean isForceStopThread(DataFlavor flavor) {
		int i = getDelayLoadFlavorIndex(flavor);
		int state = (int) ((forceStopThreadState >> (i * 2)) & MASK);

		if (state == THREAD_FOBBID) {
			return true;
		}
		return false;
	}

	/**
	 * For a flavor with no state, system items read the table and other items get null. Otherwise
	 * the calling thread sleeps in 100 ms steps until the flavor is loaded with a non-null value,
	 * or until its stop flag is set. Interrupts are ignored. The stop flag is then reset so the
	 * next wait is not cut short. A stop before any data arrives returns null.
	 */
	protected Object getCallBackData(DataFlavor flavor) {
		if (!hasDelayFlavor(flavor)) {
			if (fromSystem) {
				return getHashData(flavor);
			}
			return null;
		}
		Object o = null;
		// Wait until the delayed flavor is loaded or loading is stopped.
		while (true) {
			if (isForceStopThread(flavor)) {
				break;
			} else {
				if (isFinishDelayLoad(flavor) && (o = dataTable.get(flavor)) != null) {
					break;
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
		}
		setForceStopThread(flavor, THREAD_ALLOW);
		return o;
	}

	/**
	 * Used for system clipboard items: no context and no binder, with reads going straight to the
	 * table.
	 */
	protected ClipItem() {
		setID();
		fromSystem = true;
	}

	public long[] getCopySelect() {
		return copySelect;
	}

	public void setCopySelect(long[] copySelect) {
		this.copySelect = copySelect;
	}

	public boolean getIsMultiSelect() {
		return isMultiSelectMode;
	}
	public void setIsMultiSelect(boolean isMultiSelect) {
		this.isMultiSelectMode = isMultiSelect;
	}
}
