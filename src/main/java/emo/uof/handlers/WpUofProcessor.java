package emo.uof.handlers;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.milato.Document;
import org.milato.Element;

/**
 * UOF文字处理解析: the processor for a UOF text body (u0047). Its handlers hand it each part of the
 * body once the part has been read whole; paragraphs are read inside blocks that the handlers open
 * and close.
 */
public class WpUofProcessor extends BaseSlideParser {

	/** 文字处理主体的路径 (主体 t0016 under 文字处理 u0047, as UofExporter2 writes it) */
	private static final String BODY_PATH = "/u0000/u0047/t0016";

	/** 分节 */
	private static final String SECTION = "t0017";

	/** 打开的块的层数 */
	private int blockDepth;

	/** 是否在块中 */
	private boolean inBlock;

	/** 正文: the text of the paragraphs read, a line each */
	private StringBuffer text = new StringBuffer();

	/** 段落 (Element), 段落的层次 (Integer) */
	private Vector paragraphs = new Vector(), levels = new Vector();

	/** 修订记录, 附着对象, 条目, 未知文件 (Element) */
	private Vector records = new Vector(), attached = new Vector(), items = new Vector(),
		unknownFiles = new Vector();

	/** 对象: by their identifier (Element), and whether each is inline (Boolean) */
	private HashMap objects = new HashMap(), inlineObjects = new HashMap();

	/**
	 * 构造一个uof的文字处理解析对象
	 */
	public WpUofProcessor() {
		super(1);
	}

	@Override
	public void initialize() {
		blockDepth = 0;
		inBlock = false;
		text.setLength(0);
	}

	@Override
	public void prepare() {
		paragraphs.clear();
		levels.clear();
	}

	/**
	 * 注册XML标签句柄: the body is read child by child once it has been read.
	 */
	@Override
	public void registerHandlers(Document doc) {
		doc.addHandler(BODY_PATH, new org.milato.ElementHandler() {
			@Override
			public boolean onStart(org.milato.ElementPath path) {
				return false;
			}

			@Override
			public boolean onEnd(org.milato.ElementPath path) {
				handleElement(path.getCurrent());
				return true;
			}
		});
	}

	@Override
	public int getParsingFileType() {
		return 22;
	}

	/**
	 * Reads the body: a section's properties are kept with the objects; every other child is read
	 * as a paragraph in its own block.
	 */
	@Override
	public void handleElement(Element e) {
		List children = e.elements();
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element)children.get(i);
			if (SECTION.equals(child.attributeValue("locID"))) {
				processObjectContainer(child, false);
				continue;
			}
			beginBlock();
			processParagraph(child, true, 0);
			endBlock();
		}
	}

	@Override
	public void finish() {
		// Blocks left open by an unfinished document are closed.
		while (blockDepth > 0) {
			endBlock();
		}
	}

	@Override
	public void release() {
		records.clear();
		attached.clear();
		items.clear();
		unknownFiles.clear();
		objects.clear();
		inlineObjects.clear();
		finishRelease();
	}

	/** 开始一个块 */
	void beginBlock() {
		blockDepth++;
		inBlock = true;
	}

	/** 结束一个块 */
	void endBlock() {
		if (blockDepth > 0) {
			blockDepth--;
		}
		inBlock = blockDepth > 0;
	}

	/** 设置是否在块中 */
	void setInBlock(boolean inBlock) {
		this.inBlock = inBlock;
	}

	/**
	 * 处理段落: keeps the paragraph, its level and its text.
	 * @param paragraph 段落
	 * @param topLevel whether it is a paragraph of the body itself (an empty one still makes a line)
	 * @param level 层次
	 */
	void processParagraph(Element paragraph, boolean topLevel, int level) {
		paragraphs.addElement(paragraph);
		levels.addElement(Integer.valueOf(level));
		String t = paragraph.getStringValue();
		if (t.length() > 0 || topLevel) {
			text.append(t).append('\n');
		}
	}

	/** 处理修订记录 */
	void processRecord(Element element) {
		records.addElement(element);
	}

	/** 处理附着的对象 */
	void processAttachedContainer(Element element) {
		attached.addElement(element);
	}

	/** 处理条目 */
	void processItem(Element element) {
		items.addElement(element);
	}

	/**
	 * 处理对象: kept by its identifier (its first attribute, else its locID).
	 * @param element 对象
	 * @param inline whether it stands in the text
	 */
	void processObjectContainer(Element element, boolean inline) {
		String id = element.attributeCount() > 0 ? element.attribute(0).getValue()
			: element.attributeValue("locID");
		if (id == null) {
			id = element.getName();
		}
		objects.put(id, element);
		inlineObjects.put(id, Boolean.valueOf(inline));
	}

	/** 处理未知文件 */
	void processUnknownFile(Element element) {
		unknownFiles.addElement(element);
	}

	/** 正文 */
	String getText() {
		return text.toString();
	}
}
