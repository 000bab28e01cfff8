package emo.uof.handlers;

import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;

import app.style2.AttrStyleManager;
import app.style2.WpDocument;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.ixsator.sax.IProcessor;
import org.milato.Document;
import org.milato.Element;

/**
 * UOF文档解析的基类: the processor that ESAXReader makes for a UOF body (spreadsheet, text or
 * presentation). Once the start of the document has been read it is set up, reads what it needs
 * before the body, and adds its element handlers; the loader then takes the page it built and
 * releases and disposes of it.
 */
public abstract class BaseSlideParser implements IProcessor {

	/** The UOF extension element, its content, and the child whose text names it. */
	private static final String EXTENSION = "u0051";
	private static final String EXTENSION_BODY = "u0054";
	private static final String EXTENSION_NAME = "u0065";
	private static final String EXTENSION_CONTENT = "u0056";

	/**
	 * 应用类型: 0 spreadsheet, 1 text, 2 presentation (as DocumentFileKit.isCurrentFormat takes it)
	 */
	protected final int appType;

	/** 文件路径 */
	protected String path;

	/** The way the program opens the document (the reader's mode); 1 reopens an open document. */
	protected int phase;

	/** 根元素, null once released */
	protected Element rootElement;

	/** 解析得到的文档 */
	protected Document2 rootDocument;

	/** The document's data, handed out by getSolidObjects. */
	protected DoorData rootDoor;

	/** The working copy of the document's data that the parts are put into. */
	protected DoorData workingDoor;

	/** 版式文档 and the auxiliary text document of the data */
	protected WpDocument layoutDocument, auxDocument;

	/** 样式管理 of the layout document */
	protected AttrStyleManager styleManager;

	/** Where the content starts, below the page */
	protected int contentTop;

	/** The objects of the named table being read, and the tables read, by name */
	protected IntObjectTable objectTable;
	protected Hashtable tableByName;
	protected String currentName;

	/** 样式: by the hash of their identifier */
	protected HashMap shapeMap;

	/** 对象序号: by name */
	protected HashMap nameToIndex;

	/** Names waiting to be resolved once all parts are read */
	protected Vector pendingNames;

	/** Whether the paragraph spacing is dropped, and whether the layout must be redone */
	protected boolean dropSpacing, relayoutPending;

	/** The next animation group's index */
	protected int animGroupIndex;

	/** Set when the document could not be read; the parser then stops. */
	protected boolean failed;

	/**
	 * 构造
	 * @param appType 应用类型
	 */
	protected BaseSlideParser(int appType) {
		this.appType = appType;
	}

	/**
	 * The start of the document has been read: sets the parser up, reads what comes before the
	 * body and adds the element handlers.
	 */
	@Override
	public void parser(Document document) {
		rootElement = document.getRootElement();
		initialize();
		prepare();
		registerHandlers(document);
	}

	@Override
	public void endDocument(Document document) {
		finish();
	}

	@Override
	public boolean stopParser() {
		return failed;
	}

	@Override
	public void handleError() {
		failed = true;
	}

	/**
	 * Takes the values the reader hands on: "path" (the source path) and "mode" (the open mode).
	 */
	@Override
	public void setValue(String key, String value) {
		if ("path".equals(key)) {
			path = value;
		} else if ("mode".equals(key) && value != null) {
			try {
				phase = Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				phase = 0;
			}
		}
	}

	/** 初始化: makes the document that the parser fills. */
	public abstract void initialize();

	/** Reads the parts that the handlers need before the body (before any handler runs). */
	public abstract void prepare();

	/**
	 * 注册XML标签句柄
	 * @param doc 文档对象
	 */
	public abstract void registerHandlers(Document doc);

	/** Reads one element that no handler of its own takes. */
	public abstract void handleElement(Element e);

	/** The whole document has been read. */
	public abstract void finish();

	/** Ends the read: applies what is left to the document and lets go of the working state. */
	public abstract void release();

	/** 是否在解析 */
	protected boolean isParsing() {
		return rootElement != null && !failed;
	}

	/** 解析得到的文档 */
	public Document2 getPage() {
		return rootDocument;
	}

	/** The data of the document read. */
	public DoorData[] getSolidObjects() {
		return rootDoor == null ? new DoorData[0] : new DoorData[] {rootDoor};
	}

	/**
	 * The content of the extension element (u0051) of the root whose name text (u0065) is name,
	 * or null.
	 * @param name 名称
	 */
	protected Element findElementByName(String name) {
		if (rootElement == null || name == null) {
			return null;
		}
		List children = rootElement.elements();
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Element ext = (Element)children.get(i);
			if (!EXTENSION.equals(ext.attributeValue("locID"))) {
				continue;
			}
			Element body = UofXmlHelper.findChildByLocId(ext, EXTENSION_BODY);
			if (body == null) {
				continue;
			}
			Element typeNode = UofXmlHelper.findChildByLocId(body, EXTENSION_NAME);
			if (typeNode != null && name.equals(typeNode.getText())) {
				return UofXmlHelper.findChildByLocId(body, EXTENSION_CONTENT);
			}
		}
		return null;
	}

	/** The last step of release(): the root element goes, the document stays for the loader. */
	protected void finishRelease() {
		if (rootElement != null) {
			rootElement.dispose();
			rootElement = null;
		}
	}

	/** Lets go of everything, the document too; the parser cannot be used again. */
	public void dispose() {
		finishRelease();
		rootDocument = null;
		rootDoor = null;
		workingDoor = null;
		layoutDocument = null;
		auxDocument = null;
		styleManager = null;
		objectTable = null;
		tableByName = null;
		shapeMap = null;
		nameToIndex = null;
		pendingNames = null;
		path = null;
	}
}
