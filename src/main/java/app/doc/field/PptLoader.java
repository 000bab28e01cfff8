package app.doc.field;

import app.core.io.DataStream;
import app.core.io.FileSession;
import app.fileio.AsyncLoader;
import app.fileio.DocumentLoader;
import app.fileio.LoadHandle;
import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.ObjectRecordWriter;
import app.drawing.reader.PictureExporter;
import app.drawing.reader.ShapeContext;
import app.macro.MacroLoader;
import app.propset.ChartData;
import app.propset.PropertySetReader;
import app.office.color.BitFlags;
import app.format.CellStyle;
import app.format2.ImportException;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationScheme;
import doc.paragraph.Paragraph;
import game.commonkit.ColorUtil;
import game.commonkit.DocumentFileKit;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class PptLoader implements FileSession, LoadHandle {
	public File file;

	private String path;

	public int progressCount;

	public DoorData document;

	protected DoorData rootSlide;

	private ChartData options;

	public int[] header;

	public HashMap fontMap = new HashMap();

	public ExportOptions[] entries;

	public Vector groupVectors;

	public Vector solidVectors;

	public Vector shapeList;

	public int maxIndex;

	public HashMap shapeMap;

	public boolean flag;

	public Vector pending;

	public CellStyle bufferA;

	public CellStyle bufferB;

	public byte[] sizeBufOn, sizeBufOff;

	public char[] dotPrefix, emptyChars, parenChars, closeParen;

	public byte fileType;

	public Color background;

	public IntObjectTable slideStore;

	public IntObjectTable masterStore, pageStore;

	public HashMap fontCache;

	public IntObjectTable notesStore;

	protected Vector entryList;

	protected Hashtable lookupTable;

	protected ObjectRecordWriter textStore;

	private DataStream currentUserStream;

	private int nextOffset;

	private int childLength;

	protected int recordType;

	protected AppContext2 host;

	private int scriptType = -1;

	protected boolean encrypted;

	protected int recordCount;

	public DocumentLoader loader;

	protected String tag;
	private ShapeContext cache;

	protected PictureExporter stateHolder;

	public PptLoader(ChartData b, File file, DocumentLoader p) {
		options = b;
		this.file = file;
		path = this.file.getPath();
		this.scriptType = -1;
		this.loader = p;
		tag = BitFlags.getExtractDir(this.file);
	}
	
	public PptLoader(ChartData options, String p, DocumentLoader loader) {
		this.options = options;
		this.file = null;
		this.scriptType = -1;
		this.path = p;
		this.loader = loader;
		tag = BitFlags.getExtractDir(null);
	}

	@Override
	public AsyncLoader getWorker() {
		if (loader == null || file == null) {
			return null;
		}
		return AsyncLoader.create(tag, 6);
	}

	@Override
	public long getId() {
		return file.length();
	}

	@Override
	public void writeToSession(AppContext2 host, int fileFlag) throws Exception {
		this.host = host;
		this.host.busy = true;
		initBuffers();
		document = (fileFlag == 1) ? host.getDocumentFactory().createDocument(path) : host.getDocumentFactory().createAuxDocument(path);

		if (fileFlag == 1) {
			synchronized (this) {
				this.notify();
			}
		}

		if (document == null) {
			return;
		}
		if (options.isFlagged()) {
			document.setFlagged(true);
		}

		String passwd = options.getPassword();
		if (passwd != null && passwd.length() > 0) {
			document.getBinder().setPassword(passwd);
			host.getSecurity().applyPasswordOption(host, document.getBinder(), options.getPasswordOption());
			host.getSecurity().applyPasswordMode(host, document.getBinder(), options.getPasswordMode());
		}
		if (fileFlag == 1) {
			if (options.getProtectionType() == 1 && options.getProtectionValue() != null) {
				document.getBinder().setProtectionValue(options.getProtectionValue());
			} else if (options.getProtectionType() == 2) {
				document.getBinder().setProtected(true);
			}
		}
		rootSlide = document.copy();
		DocumentModel model = new DocumentModel(document);
		model.initialize();
		document.setAt(100, 0, model);
		loadDocument(fileFlag, options, model);

		host.busy = false;
	}

	public void loadDocument(int fileFlag, ChartData options, DocumentModel model) throws Exception, ImportException {
		currentUserStream = options.openStream("Current User");
		if (currentUserStream != null) {
			int p = readCurrentUserOffset();
			currentUserStream.closeStream();
			currentUserStream = null;

			PropertySetReader reader = new PropertySetReader(document.getBinder());
			if (fileFlag == 1) {
				currentUserStream = options.openStream("\u0005SummaryInformation");
				if (currentUserStream != null) {
					reader.parse(currentUserStream, 1, 1);
					currentUserStream.closeStream();
					currentUserStream = null;
				}
			}
			currentUserStream = options.openStream("\u0005DocumentSummaryInformation");
			if (currentUserStream != null) {
				reader.setSummary(this);
				reader.parse(currentUserStream, 0, fileFlag == 1 ? 3 : 2);
				currentUserStream.closeStream();
				currentUserStream = null;
			}
			if (fileFlag == 1) {
				reader.setDefaultProperties();
			}

			currentUserStream = options.openStream("PowerPoint Document");
			if (currentUserStream != null) {
				textStore = new ObjectRecordWriter(currentUserStream, options
						.openStream("Pictures"), rootSlide, getRegistry(), stateHolder);
				readUserEdits(p, model);

				DataSource ds = new DataSource();
				ds.read(currentUserStream, model, this);

			} else {
				new ImportException(0);
			}
			new MacroLoader(options, host);
		} else {
			throw new ImportException(1);
		}
	}

	private void initBuffers() {
		if (header == null) {
			header = new int[5];
		}
		stateHolder = new PictureExporter(tag);
	}

	@Override
	public void flushSession() {
		if (currentUserStream != null) {
			currentUserStream.closeStream();
			currentUserStream = null;
		}
		if (bufferA != null) {
			bufferA.dispose();
			bufferA = null;
		}
		if (bufferB != null) {
			bufferB.dispose();
			bufferB = null;
		}
		if (pageStore != null) {
			pageStore.clear();
			pageStore = null;
		}
		if (fontCache != null) {
			fontCache.clear();
			fontCache = null;
		}
		if (masterStore != null) {
			masterStore.clear();
			masterStore = null;
		}
		if (notesStore != null) {
			notesStore.clear();
			notesStore = null;
		}
		if (groupVectors != null) {
			groupVectors.clear();
			groupVectors = null;
		}
		if (shapeMap != null) {
			shapeMap.clear();
			shapeMap = null;
		}
		if (fontMap != null) {
			fontMap.clear();
			fontMap = null;
		}
		if (lookupTable != null) {
			lookupTable.clear();
			lookupTable = null;
		}
		if (entryList != null) {
			entryList.clear();
			entryList = null;
		}
		if (entries != null) {
			entries = null;
		}
		if (slideStore != null) {
			slideStore.clear();
			slideStore = null;
		}
		if (header != null) {
			header = null;
		}
		if (background != null) {
			background = null;
		}
		if (pending != null) {
			pending.clear();
			pending = null;
		}
		if (textStore != null) {
			textStore.dispose();
			textStore = null;
		}
		if (ENativeMethods.unconnectHostList != null) {
			ENativeMethods.unconnectHostList.removeAllElements();
		}
		if (cache != null) {
			cache.clear();
			cache = null;
		}
		if (options != null) {
			options.close();
			options = null;
		}
		if (stateHolder != null) {
			stateHolder.release();
			stateHolder = null;
		}
		tag = null;
		file = null;
		if(host != null && host.progress != null) {
			host.progress.setValue(90);
		}
		progressCount = 0;
	}

	private int readCurrentUserOffset() throws IOException, ImportException {
		currentUserStream.seekTo(2);
		int type = currentUserStream.readUnsignedShort();
		currentUserStream.skipBytes(4);
		if (type == 4086) {
			currentUserStream.skipBytes(8);
			return currentUserStream.readCount();
		}
		throw new ImportException(1);
	}

	private void readUserEdits(int offset, DocumentModel model)
			throws IOException {
		currentUserStream.seekTo(offset);

		FormatUtils.readFormatHeader(currentUserStream, header);
		if (header[1] != 4085) {
			currentUserStream.seekTo(currentUserStream.readVarInt() - 36);
			FormatUtils.readFormatHeader(currentUserStream, header);
			if (header[1] != 4085) {
				currentUserStream.seekTo(currentUserStream.readVarInt() - 8);
				FormatUtils.readFormatHeader(currentUserStream, header);
				while (header[1] != 4085 && currentUserStream.available() >= 9) {
					currentUserStream.seekTo(currentUserStream.available() - 9);
					FormatUtils.readFormatHeader(currentUserStream, header);
				}
			}
		}
		if (header[1] == 4085) {
			slideStore = new IntObjectTable();
			readAtomHeader(model);
			readPersistEntries();
			HashSet<Integer> visitedOffsets = new HashSet<Integer>();
			while (nextOffset != 0 && visitedOffsets.add(nextOffset)) {
				currentUserStream.seekTo(nextOffset + 8);
				readAtomHeader(model);
				readPersistEntries();
			}
		} else {
			new ImportException(0);
		}
	}

	private void readAtomHeader(DocumentModel model) throws IOException {
		recordType = currentUserStream.readCount();
		currentUserStream.skipBytes(4);
		nextOffset = currentUserStream.readCount();
		childLength = currentUserStream.readCount();
		if (scriptType == -1) {
			currentUserStream.skipBytes(8);
			scriptType = currentUserStream.readShort();
			switch (scriptType) {
			case 0:
			case 1:
			case 7:
				model.setDocumentType(0);
				break;
			case 2:
			case 10:
				model.setDocumentType(5);
				break;
			case 3:
				model.setDocumentType(9);
				break;
			case 4:
				model.setDocumentType(7);
				break;
			case 5:
				model.setDocumentType(8);
				break;
			case 8:
				model.setDocumentType(3);
				break;
			default:
				model.setDocumentType(0);
			}
		}
	}

	// reads runs of consecutive ids with their offsets; the first offset seen for an id wins
	private void readPersistEntries() throws IOException {
		currentUserStream.seekTo(childLength);
		long t = currentUserStream.available(), p, keyID, count;
		currentUserStream.skipBytes(4);
		p = t + currentUserStream.readCount() + 8;
		while (currentUserStream.available() < p) {
			keyID = currentUserStream.readShort();
			count = currentUserStream.readUnsignedShort() >> 4;
			while (count > 0) {
				int offset = currentUserStream.readCount();
				if (slideStore.get((int) keyID) == null) {
					slideStore.put((int) keyID, offset);
				}
				count--;
				keyID++;
			}
		}
	}

	public void reportProgress(int numSets) {
		int i;
		this.progressCount++;
		i = (90 * progressCount / numSets);
		if (i > 90)
			i = 90;
		host.progress.setValue(i);
	}

	public void readFillColor(DataStream src) throws IOException {
		int r, g, b;
		fileType = -1;
		src.skipBytes(3);
		byte i = src.readByte();
		if (i >= 0 && i <= 7) {
			fileType = i;
		} else {
			if (i == -1) {
				fileType = (byte) -3;
			}
			src.seekTo(src.available() - 4);
			r = src.readInt();
			g = src.readInt();
			b = src.readInt();
			src.skipBytes(1);
			background = ColorUtil.getColor(r, g, b);
		}
	}

	public char[] getBulletBuffer(short type) {
		switch (type) {
		case 0:
		case 1:
		case 3:
		case 6:
		case 7:
		case 38:
			if (dotPrefix == null) {
				dotPrefix = new char[2];
				dotPrefix[1] = '.';
			}
			return dotPrefix;
		case 2:
		case 5:
		case 9:
			if (closeParen == null) {
				closeParen = new char[2];
				closeParen[1] = ')';
			}
			return closeParen;
		case 8:
		case 10:
		case 12:
			if (parenChars == null) {
				parenChars = new char[3];
				parenChars[0] = '(';
				parenChars[2] = ')';
			}
			return parenChars;
		case 13:
		case 16:
		case 18:
		case 19:
		case 26:
			if (emptyChars == null) {
				emptyChars = new char[1];
			}
			return emptyChars;
		}
		if (dotPrefix == null) {
			dotPrefix = new char[2];
			dotPrefix[1] = '.';
		}
		return dotPrefix;
	}

	public byte[] getSizeBuffer(boolean large) {
		if (large) {
			if (sizeBufOn == null) {
				sizeBufOn = new byte[9];
				sizeBufOn[0] = 1;
			}
			return sizeBufOn;
		} else {
			if (sizeBufOff == null) {
				sizeBufOff = new byte[9];
				sizeBufOff[0] = 2;
			}
			return sizeBufOff;
		}
	}

	public void buildShapeGroups(ShapeContext registry, DoorData master) {
		if (shapeMap == null || shapeMap.size() <= 0) {
			return;
		}
		int lv = 0;
		AnimationScheme group = null;
		ISolidObject obj;
		AnimationEffect e;
		SolidContentInterface cnt;
		solidVectors = new Vector();
		for (; lv <= maxIndex; lv++) {
			e = (AnimationEffect) shapeMap.get(lv);
			if (e != null) {
				obj = registry.getShapeById(e.getRepeatType());
				if (obj != null) {
					cnt = obj.getDataByPointer();
					if (cnt != null && cnt.getContentType() == 7 && e.getShapeTarget() == -1) {
						e.setShapeTarget(0);
					}
					int columnNumber = obj.getColumnNumber();
					if (columnNumber == -1) {
						continue;
					}
					if (e.getDirection() == 0
							|| group == null) {
						group = new AnimationScheme(master);
						solidVectors.add(group);
					}
					group.addEffect(columnNumber, e, group.getEffectCount(), false);
				}
			}
		}
		shapeMap.clear();
		shapeMap = null;
	}

	public void writeCharRun(Paragraph paragraph, byte fontSize,
			int spaceWidth, char[] letterSpacing) {
		paragraph.setFontSize(fontSize);
		if (fontSize != 4 && fontSize != 3
				&& fontSize != 0) {
			paragraph.setSizeData(getSizeBuffer(true));
		} else {
			paragraph.setSizeData(getSizeBuffer(false));
		}
		paragraph.setSpaceWidth(spaceWidth);
		paragraph.setLetterSpacing(letterSpacing);
	}

	public ShapeContext getRegistry() {
		if (cache == null) {
			cache = new ShapeContext();
		}
		return cache;
	}

	@Override
	public int getStatus() {
		return 6;
	}

	@Override
	public void openSession() {
		DocumentFileKit.getFcDir();
	}

	@Override
	public void closeSession() {
		ObjectLayouter.clearFcReadFlags(this.rootSlide);
	}

	@Override
	public DoorData[] getSessionFiles() {
		return new DoorData[] { document };
	}

	@Override
	public Document2 getSessionInfo() {
		if (document != null) {
			return document.getBinder();
		} else {
			return null;
		}
	}
}
