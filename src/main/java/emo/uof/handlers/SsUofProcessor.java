package emo.uof.handlers;

import app.format2.IntList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.milato.Attribute;
import org.milato.Document;
import org.milato.Element;

/**
 * UOF电子表格解析: the processor for a UOF spreadsheet body (u0049). Its handlers hand it each
 * part once the part has been read (at its start, where only its attributes count, or at its end,
 * where its whole content is there) and count the parts read for the progress.
 */
public class SsUofProcessor extends BaseSlideParser {

	/** 电子表格主体的路径 */
	private static final String BODY_PATH = "/u0000/u0049";

	/** 进度: the parts read by the counting handlers (formats, options, settings, tables) */
	int progressCount;

	/** 进度: the parts read by the other handlers (sections, lists, pages, headers, notes) */
	int elementIndex;

	/** 设置 */
	final Settings settings = new Settings();

	/** 页面读取器 */
	final PageReader pageReader = new PageReader();

	/** 当前列表: the locale id, then the values of the list element's attributes */
	IntList intList;

	/** 所有列表 (IntList) */
	Vector intLists = new Vector();

	/** 进度值 */
	private int progress;

	/** 读取的元素, by locID (Vector of Element) */
	private HashMap partsById = new HashMap();

	/** 格式, 选项, 设置 (Element) */
	private Vector formats = new Vector(), options = new Vector(), settingElements = new Vector();

	/** 工作表 (SheetSettings) */
	private Vector sheets = new Vector();

	/** 条目 (RangeInfo) */
	private Vector entries = new Vector();

	/** 页眉页脚, 批注 (Element) */
	private Vector headers = new Vector(), notes = new Vector();

	/** 分节 (DocumentOptions) */
	private Vector sections = new Vector();

	/**
	 * 构造一个uof的电子表格解析对象
	 */
	public SsUofProcessor() {
		super(0);
	}

	@Override
	public void initialize() {
		progressCount = 0;
		elementIndex = 0;
		progress = 0;
	}

	@Override
	public void prepare() {
		intLists.removeAllElements();
		intList = null;
	}

	/**
	 * 注册XML标签句柄: the body is handed to processElement once it has been read.
	 */
	@Override
	public void registerHandlers(Document doc) {
		doc.addHandler(BODY_PATH, new ElementEndHandler(this));
	}

	@Override
	public int getParsingFileType() {
		return 21;
	}

	@Override
	public void handleElement(Element e) {
		processElement(e);
	}

	@Override
	public void finish() {
		// The last progress value counts every part read.
		updateProgress(progressCount);
	}

	@Override
	public void release() {
		partsById.clear();
		formats.clear();
		options.clear();
		settingElements.clear();
		headers.clear();
		notes.clear();
		finishRelease();
	}

	/**
	 * Reads an element handed on whole: each child is kept by its locID.
	 * @param element 元素
	 */
	void processElement(Element element) {
		List children = element.elements();
		int size = children.size();
		for (int i = 0; i < size; i++) {
			keep((Element)children.get(i));
		}
		keep(element);
	}

	/** Keeps the element under its locID (or its name where it has none). */
	void keep(Element element) {
		String id = element.attributeValue("locID");
		if (id == null) {
			id = element.getName();
		}
		Vector list = (Vector)partsById.get(id);
		if (list == null) {
			list = new Vector();
			partsById.put(id, list);
		}
		list.addElement(element);
	}

	/** The elements read under that locID, or null. */
	Vector getParts(String locId) {
		return (Vector)partsById.get(locId);
	}

	/** 读取格式 */
	void readFormatElement(Element ele) {
		formats.addElement(ele);
		keep(ele);
	}

	/** 读取选项 */
	void readOptionElement(Element opt) {
		options.addElement(opt);
		keep(opt);
	}

	/** 读取设置: each attribute that holds a number goes into the settings, keyed by its name. */
	void readSettingElement(Element opt) {
		settingElements.addElement(opt);
		for (Iterator it = opt.attributeIterator(); it.hasNext();) {
			Attribute a = (Attribute)it.next();
			settings.values.put(a.getName(), a.getValue());
		}
		keep(opt);
	}

	/**
	 * 读取工作表
	 * @param ele 元素
	 * @param kind 类型 (1: a worksheet of the body)
	 * @param sheet the settings to fill, or null for new ones
	 */
	void readTableElement(Element ele, int kind, SheetSettings sheet) {
		if (sheet == null) {
			sheet = new SheetSettings();
		}
		sheet.index = sheets.size();
		sheet.sheetName = firstAttribute(ele, "名称");
		sheet.visible = !"true".equals(firstAttribute(ele, "隐藏"));
		sheet.children = new Vector(ele.elements());
		sheet.rowCount = sheet.children.size();
		sheets.addElement(sheet);
	}

	/**
	 * 读取条目
	 * @param element 元素
	 * @param order 序号
	 * @param parent the entry that holds it, or null for a top one
	 */
	void readEntry(Element element, int order, RangeInfo parent) {
		RangeInfo info = new RangeInfo();
		info.element = element;
		info.order = order;
		info.text = element.getTextTrim();
		for (Iterator it = element.attributeIterator(); it.hasNext();) {
			info.attributes.addElement(((Attribute)it.next()).getValue());
		}
		if (parent != null) {
			parent.childItems.addElement(info);
		} else {
			entries.addElement(info);
		}
		List children = element.elements();
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element)children.get(i);
			if (!child.elements().isEmpty()) {
				readEntry(child, i, info);
			}
		}
	}

	/** 读取页眉页脚 */
	void readHeader(Element element) {
		headers.addElement(element);
	}

	/** 读取批注 */
	void readNote(Element element) {
		notes.addElement(element);
	}

	/** 读取分节: read at its start, from its attributes. */
	void readSection(Element element) {
		DocumentOptions section = new DocumentOptions();
		section.position = sections.size();
		section.name = firstAttribute(element, "名称");
		section.label = element.attributeValue("locID");
		sections.addElement(section);
	}

	/** 读取列表属性: the attributes that hold a number go into the current list. */
	void readListAttributes(Element element) {
		for (Iterator it = element.attributeIterator(); it.hasNext();) {
			String v = ((Attribute)it.next()).getValue();
			try {
				intList.add(Integer.parseInt(v.trim()));
			} catch (NumberFormatException e) {
				// not a number: the attribute does not go into the list
			}
		}
	}

	/** 更新进度 (the counting handlers' count) */
	void updateProgress(int count) {
		progress = count + elementIndex;
	}

	/** 报告进度 (the other handlers' count) */
	void reportProgress(int count) {
		progress = progressCount + count;
	}

	/** The parts read so far. */
	int getProgress() {
		return progress;
	}

	/** The value of the attribute of that name, or of the element's first attribute. */
	private static String firstAttribute(Element element, String name) {
		String v = element.attributeValue(name);
		if (v == null && element.attributeCount() > 0) {
			v = element.attribute(0).getValue();
		}
		return v;
	}

	/**
	 * 设置: flag bytes by group and key, and the values of the setting elements by name.
	 */
	static class Settings {

		/** 简体中文的区域标识 (Windows LCID), UOF's default language */
		private static final int LCID_ZH_CN = 2052;
		/** 英文(美国)的区域标识 */
		private static final int LCID_EN_US = 1033;

		private final HashMap properties = new HashMap();

		final HashMap values = new HashMap();

		void setProperty(int group, int key, byte value) {
			properties.put(Long.valueOf(((long)group << 32) | (key & 0xffffffffL)), Byte.valueOf(value));
		}

		/** The locale id of the document: the program's language where it is English, else Chinese. */
		int getLocaleId() {
			return Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage())
				? LCID_EN_US : LCID_ZH_CN;
		}
	}

	/**
	 * 页面读取器: the page setups read, each with the locale id it was read with.
	 */
	static class PageReader {

		/** 页面 (Element), and their locale ids */
		final Vector pages = new Vector();
		final IntList localeIds = new IntList();

		void readPage(Element page, int localeId) {
			pages.addElement(page);
			localeIds.add(localeId);
		}
	}
}
