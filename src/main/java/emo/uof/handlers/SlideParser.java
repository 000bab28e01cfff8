/*
 * Builds a slide document model from a UOF presentation XML tree. initialize opens or creates the
 * root container, copies it into workingDoor, and installs a DocumentModel page configuration at
 * slot (100, 0). prepare harvests the color-index and demo-shape sections and detaches them;
 * parseSlideBody, parseTimingNode and parseTrigger then turn body settings,
 * master/layout/frame/transition nodes and slide nodes into objects stored in rootDoor under
 * numbered slots. Masters and layouts are tied to slides by identifier through shapesById and
 * shapeOffsets, and slides to their counter through indexById. The shared field layerBase, set by
 * each master, layout, slide and background, is added to style codes while that object's children
 * are styled. release applies deferred settings, resolves hyperlinks to slides and adds a fallback
 * master if none was parsed, then clears every map and resets the busy flag.
 */
package emo.uof.handlers;

import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.chart.style.ColorPalette;
import app.chart.style.Item;
import app.chart.style.LayoutRecord;
import app.hyperlink.dialog.BorderState;
import app.numfmt.NumberParser;
import app.config.model.defaults.DefaultValues;
import app.editor.input.TextContent;
import app.editor.edit.list.ListFormatter;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.layout.PlaceholderKinds;
import app.shape.draw.ArrowObject;
import app.shape.draw.ShapeUtil;
import app.shape.edit.ArrowHelper;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationScheme;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SheetModel;
import app.show.model.slide.SlideElement;
import app.show.model.slide.SlideFrame;
import app.slide.layout.SlideLayout;
import app.show.model.slide.Transition;
import app.sheet.edit5.AttrApplier;
import app.doc.field.FormatUtils;
import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.ObjectRecordWriter;
import app.util.text.CellStyle;
import app.export.html.ColorParser;
import app.util.view.DocUtil;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.milato.Document;
import org.milato.Element;

/**
 * UOF演示文稿解析
 */
public class SlideParser extends BaseSlideParser {

	/**
	 * 构造一个uof的幻灯片解析对象
	 */
	public SlideParser() {
		super(2);
	}
	
	/**
	 * 初始化
	 */
	@Override
	public void initialize() {
		// Phase 1 opens the existing container for documentId; any other phase creates a new one,
		// so later code always has a rootDoor to fill.
		if(phase == 1) {
			rootDoor = InputContextNotifier.instance().openById(documentId);
		}else{
			rootDoor = InputContextNotifier.instance().createById(documentId);
		}
		// The busy flag stays true until the end of release, so a parse that starts here must be
		// finished by release to clear it.
		InputContextNotifier.busy = true;
		// workingDoor is taken from rootDoor.copy() here and again below; the later assignment
		// replaces this one, so all later code uses the copy taken after pageConfig is stored and
		// the binder is read.
		workingDoor = rootDoor.copy();
		pageConfig = new DocumentModel(rootDoor);
		pageConfig.setPrintable(false);
		pageConfig.setVisible(false);
		pageConfig.setSelectable(false);
		pageConfig.setGrouped(false);
		pageConfig.setBaseScale(100);
		pageConfig.setMidScale(33);
		pageConfig.setMaxScale(66);
		pageConfig.setShowGrid(true);
		pageConfig.setCompact(true);
		// resetDefaults runs after the individual setters above; the scale, grid and compact
		// values are set first so it sees them.
		pageConfig.resetDefaults();
		// pageConfig sits at slot (100, 0); release later tests slot (100, 1) and slot (103, 0) to
		// decide whether document types 7 and 8 are kept.
		rootDoor.setAt(100, 0, pageConfig);
		rootDocument = rootDoor.getBinder();
		workingDoor = rootDoor.copy();
		layoutDocument = new WpDocument(rootDoor, 8);
		// auxDocument is the second text document; applyObjectStyle picks it instead of
		// layoutDocument whenever docIndex is not 0.
		auxDocument = (WpDocument)EditorHelper.getNavigationService().find(workingDoor, 14).value();
		pageConfig.setLayoutDocument(layoutDocument);
		styleManager = (AttrStyleManager)layoutDocument.getStyleManager();
		// Content starts 10 units below the page height read from the new page configuration.
		contentTop = pageConfig.getHeight() + 10;
		// pendingSlide of -1 means no master is waiting for its layout; parseTimingNode refuses
		// layout nodes while it is -1.
		pendingSlide = -1;
		objectCounter = 0;
		rootOpened = false;
	}
	
	/**
	 * 注册XML标签句柄
	 *
	 * @param doc 文档对象
	 */
	@Override
	public void registerHandlers(Document doc) {
		// Each handler is bound to a slash-separated path of locID segments and receives this
		// parser, so it can call back into the parse methods.
		doc.addHandler("/u0000/u0048/p0000/", new SlideBodyEndHandler(this));
		doc.addHandler("/u0000/u0048/p0034/p0035/p0036", new FlaggedEndHandler(this));
		doc.addHandler("/u0000/u0048/p0034/p0039/p0040", new TriggerEndHandler(this));
	}
	
	/**
	 * 删除UOF制造的演示稿幻灯片
	 *
	 */
	public void removeDraftSlides() {
		// Without a loaded root element there is nothing to scan.
		if(rootElement == null) {
			return;
		}
		List slides = rootElement.elements();
		int size = slides.size();
		for(int i=0;i<size;i++) {
			Element slide = (Element)slides.get(i);
			String locId = slide.attributeValue("locID");
			// Only top-level u0051 entries are candidates; such an entry is removed only when its
			// u0054 child has a u0065 child whose text is exactly "uof/演示文稿".
			if("u0051".equals(locId)) {
				Element t = UofXmlHelper.findChildByLocId(slide, "u0054");
				if(t != null) {
					Element typeNode = UofXmlHelper.findChildByLocId(t, "u0065");
					if(typeNode != null && "uof/演示文稿".equals(typeNode.getText())) {
						Element settingsNode = UofXmlHelper.findChildByLocId(t, "u0056");
						// Settings carried by the removed entry are applied before it is detached,
						// so they are not lost with the node.
						if(settingsNode != null) {
							applySettings(settingsNode);
						}
						slide.detach();
					}
				}
			}
		}
	}
	
	/**
	 * 应用用UOF幻灯片上设置的属性
	 *
	 * @param settings 设置属性
	 */
	public void applySettings(Element settings) {
		List children = settings.elements();
		int size = children.size();
		for(int i=0;i<size;i++) {
			Element node = (Element)children.get(i);
			String locId = node.attributeValue("locID");
			// attrList names the attributes of this node in a fixed order; the branches below read
			// values by position in that list rather than by fixed attribute names.
			String[] attrNames = NameUtils.split(node.attributeValue("attrList"));
			if("up001".equals(locId)) {
				String value = node.getText();
				if(ColorParser.hasText(value)) {
					// parseFlag returns -1 for unreadable text; that case leaves autoAdvance
					// untouched, 1 turns it on and any other value turns it off.
					int flag = NameUtils.parseFlag(value);
					if(flag != -1) {
						pageConfig.setAutoAdvance(flag == 1);
					}
				}
			}else if("up002".equals(locId)) {
				// The first listed attribute is compared with triggerValues[1]; only a match sets
				// direction 1, otherwise the current direction stays.
				String refValue = node.attributeValue(attrNames[0]);
				if(ActionTarget.triggerValues[1].equals(refValue)) {
					pageConfig.setDirection(1);
				}
			}else if("up003".equals(locId)) {
				String t = node.getText();
				if(!ColorParser.hasText(t)) {
					continue;
				}
				// Non-numeric text is swallowed here, so level4 keeps its previous value.
				try {
					pageConfig.setLevel4(Integer.parseInt(t));
				}catch(Exception e) {
					// ignore
				}
			}else if("up004".equals(locId)) {
				// The first listed attribute holds a slide identifier; indexById is filled by
				// parseTrigger, so this branch only takes effect once slides have been parsed, as
				// in release.
				String t = node.attributeValue(attrNames[0]);
				if(indexById != null) {
					Integer value = (Integer)indexById.get(t);
					// An identifier with no parsed slide is skipped rather than reset to a
					// default.
					if(value == null) {
						continue;
					}
					AttrApplier.resetRangeStyle(pageConfig, value, 0);
				}
			}
		}
	}
	
	/**
	 * 从UOF幻灯片上读取颜色索引配置信息
	 *
	 */
	private void loadColorIndex() {
		// findElementByName comes from the base parser; a missing section simply leaves fillStyles
		// null.
		Element present = findElementByName("简报制作样式中的颜色索引");
		if(present == null) {
			return;
		}
		List children = present.elements();
		int s = children.size();
		for(int i=0;i<s;i++) {
			present = (Element)children.get(i);
			String loc = present.attributeValue("locID");
			// Only w0027 entries with exactly two listed attributes are read, and the first of
			// them is the identifier the resulting style is stored under.
			if("w0027".equals(loc)) {
				String[] attrs = NameUtils.split(present.attributeValue("attrList"));
				if(attrs.length == 2) { 
					String idValue = present.attributeValue(attrs[0]);
					if(!ColorParser.hasText(idValue)) {
						continue;
					}
					List content = present.elements();
					if(present != null) {
						int contentSize = content.size();
						for(int j=0;j<contentSize;j++) {
							present = (Element)content.get(j);
							loc = present.attributeValue("locID");
							// Inside an entry, each w0030 child with a single listed attribute
							// carries a color index.
							if("w0030".equals(loc)) {
								attrs = NameUtils.split(present.attributeValue("attrList"));
								if(attrs.length == 1) {
									String colorValue = present.attributeValue(attrs[0]);
									if(!ColorParser.hasText(colorValue)) {
										continue;
									}
									// Unparsable text becomes -1 and is dropped by the range
									// check; only indexes 0 to 7 are kept, so "3" is stored while
									// "9" is skipped.
									int colorIndex = NumberParser.parseInt(colorValue, -1);
									if(colorIndex < 0 || colorIndex > 7) {
										continue;
									}
									// fillStyles is created lazily; parseSlide and parseAnimations
									// use its entries as base styles looked up by the same
									// identifiers.
									if(fillStyles == null) {
										fillStyles = new HashMap();
									}
									AttributeSet2 st = new AttributeSet2(DefaultValues.defaults);
									styleManager.setColorIndex(st, colorIndex);
									// A later w0030 under the same identifier replaces the earlier
									// style, so the last valid index wins.
									fillStyles.put(idValue, st);
								}
							}
						}
					}
				}
			}
		}
		// present now holds the last element the loops visited; the element two levels above it is
		// detached so this section is not parsed again with the rest of the tree.
		present = present.getParent().getParent();
		present.detach();
	}

	/**
	 * 从幻灯片上加载演示稿信息本地化
	 *
	 */
	private void loadDemoSlides() {
		// The section is located by its Chinese name through the base lookup; a missing section
		// leaves tableByName unchanged.
		Element present = findElementByName("演示文稿");
		if(present == null) {
			return;
		}
		List children = present.elements();
		boolean b = false;
		int s = children.size();
		for(int i=0;i<s;i++) {
			present = (Element)children.get(i);
			String loc = present.attributeValue("locID");
			// Only w0027 entries with two listed attributes count: the first gives a group name,
			// the second a positive index inside that group.
			if("w0027".equals(loc)) {
				String[] attrs = NameUtils.split(present.attributeValue("attrList"));
				if(attrs.length == 2) { 
					String text = present.attributeValue(attrs[0]);
					if(!ColorParser.hasText(text)) {
						continue;
					}
					String value = present.attributeValue(attrs[1]);
					if(!ColorParser.hasText(value)) {
						continue;
					}
					// A missing or unparsable index falls back to 0 and is then skipped by the
					// positive-index test.
					int index = NumberParser.parseInt(value, 0);
					if(index <= 0) {
						continue;
					}
					
					// b records that at least one entry was stored, so the final put below runs
					// only when there is a table to save.
					b = true;
					
					if(objectTable == null) {
						objectTable = new IntObjectTable(12);
					}
					if(tableByName == null) {
						tableByName = new Hashtable();
					}
					
					// Consecutive entries with the same name share one table; when the name
					// changes, the finished table is saved and a new one begun. Entries (A,1),
					// (A,2), (B,1) give A with indexes 1 and 2 and B with index 1, while a name
					// that reappears after another name starts a fresh table that replaces the
					// earlier one.
					if(currentName == null) {
						currentName = text;
					}else if(!text.equals(currentName)) {
						tableByName.put(currentName, objectTable);
						objectTable = new IntObjectTable(12);
						currentName = text;
					}
					
					// Each stored value is the color-index style read from the entry's children.
					objectTable.put(index, parseDemoShape(present));
				}
			}
		}
		
		// The last group is still open when the loop ends and is saved here.
		if(b) {
			tableByName.put(currentName, objectTable);
		}

		// Clearing these fields makes a later call start its first group from scratch.
		currentName = null;
		objectTable = null;
		
		// As in loadColorIndex, the element two levels above the last visited one is detached.
		present = present.getParent().getParent();
		present.detach();
	}
	
	/**
	 * 解析演示文稿里面的形状颜色索引
	 *
	 * @param n 节点
	 * @return 属性集
	 */
	private AttributeSet2 parseDemoShape(Element n) {
		// The style always starts from the shared defaults, so a node without a valid color index
		// still yields a usable style.
		AttributeSet2 style = new AttributeSet2(DefaultValues.defaults);
		// 只处理颜色索引
		List children = n.elements();
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Element node = (Element) children.get(i);
			String id = node.attributeValue("locID");
			if ("w0030".equals(id)) {
				String[] attrNames = NameUtils.split(node.attributeValue("attrList"));
				if (attrNames.length == 1) {
					String t = node.attributeValue(attrNames[0]);
					if (!ColorParser.hasText(t)) {
						continue;
					}
					int v = NumberParser.parseInt(t, -1);
					// Indexes outside 0 to 7, including -1 from a failed parse, leave the default
					// color index in place.
					if (v >= 0 && v <= 7) {
						styleManager.setColorIndex(style, v);
					}
				}
			}
		}
		return style;
	}

	/**
	 * 解析一个slideXML节点
	 *
	 * @param xml XML
	 */
	@Override
	public void parseSlide(Element xml) {
		// The base parser handles the node first; the loops below only add shape and fill
		// mappings.
		super.parseSlide(xml);
		List children = xml.elements();

		// The u0042 child supplies fallback styles and is detached afterwards so it is not handled
		// again.
		Element fill = UofXmlHelper.findChildByLocId(xml, "u0042");
		if (fill != null) {
			applyFallbackStyles(fill);

			fill.detach();
		}

		// parsing is true while the children are walked; isParsing reports it to the base parser.
		parsing = true;
		int size = children.size();
		for (int i = 0; i < size; i++) {
			// beginItem opens per-child work and endItem at the end of the loop body closes it.
			beginItem();
			Element node = (Element)children.get(i);
			String locId = node.attributeValue("locID");
			String[] attrNames = NameUtils.split(node.attributeValue("attrList"));
			// 样式
			AttributeSet2 style = null;
			// Shape entries need all six listed attributes: the first is the identifier and the
			// second the effect string whose prefix selects the branch.
			if( "u0044".equals(locId) && attrNames.length == 6) {
				String effect = node.attributeValue(attrNames[1]);
				String id = node.attributeValue(attrNames[0]);
				if(effect != null && effect.length() > 0 &&
					(effect.startsWith(ActionTarget.typePrefixes[2]) || effect.startsWith(ActionTarget.typePrefixes[1]))
				) {
					// 形状映射
					if(fillStyles != null) {
						// The base style comes straight from fillStyles when the identifier has
						// one; unlike parseAnimations, this branch works on the stored object
						// itself rather than a clone.
						style = (AttributeSet2)fillStyles.get(id);
					}
					if(style == null) {
						style = new AttributeSet2(DefaultValues.defaults);
					}
						
					// Fill type 2 is forced before the node's own attributes are applied, so the
					// node can still override other properties.
					styleManager.setFillType(style, 2);
					
					applyStyleElement(node, style, true, -1, false);
					// The border style read back becomes the storage code; only codes 0 to 8 are
					// accepted.
					int code = styleManager.getBorderStyle(style);
					if(code < 0 || code > 8) {
						continue;
					}
					// The typePrefixes[1] family is shifted up by 9, so border style 3 gives code
					// 12 there and code 3 under typePrefixes[2].
					if(effect.startsWith(ActionTarget.typePrefixes[1])) {
						code += 9;
					}else if(!effect.startsWith(ActionTarget.typePrefixes[2])) {
						continue;
					}
					
					// 记录形状映射
					AppContext2.record(id.hashCode(), code);
					workingDoor.setAt(50, code, style.snapshot(null));
				}else {
					// 形状映射
					if(fillStyles != null) {
						style = (AttributeSet2)fillStyles.get(id);
					}
					if(style == null) {
						style = new AttributeSet2(DefaultValues.defaults);
					}
					// Other effects do not produce a code; the styled set goes into shapeMap keyed
					// by the identifier hash instead.
					applyStyleElement(node, style, true, -1, false);
					// 添加形状映射
					if(shapeMap == null) {
						shapeMap = new HashMap();
					}
					shapeMap.put(id.hashCode(), style);
				}
			}else if("u0043".equals(locId) && attrNames.length == 6) { // 填充
				String id = node.attributeValue(attrNames[0]);
				style = new AttributeSet2(DefaultValues.defaults);
				applyFillStyle(node, style);
				
				// 添加形状映射
				if(shapeMap == null) {
					shapeMap = new HashMap();
				}
				// Fill styles share shapeMap with the shape styles above, so an identifier present
				// in both keeps whichever was stored last.
				shapeMap.put(id.hashCode(), style);
			}
			endItem();
		}
		parsing = false;
	}
	
	/**
	 * 解析一个动画动作组
	 *
	 * @param n 节点
	 */
	public void parseAnimations(Element n) {
		List children = n.elements();
		parsing = true;
		int size = children.size();
		for(int i=0;i<size;i++) {
			beginItem();
			Element node = (Element)children.get(i);
			String loc = node.attributeValue("locID");
			String[] attrNames = NameUtils.split(node.attributeValue("attrList"));
			// Only p0135 entries with six listed attributes whose effect starts with
			// typePrefixes[0] or typePrefixes[3] are turned into stored styles.
			if("p0135".equals(loc) && attrNames.length == 6) {
				String effect = node.attributeValue(attrNames[1]);
				String id = node.attributeValue(attrNames[0]);
				if(effect != null && effect.length() > 0 && 
					(effect.startsWith(ActionTarget.typePrefixes[0]) || effect.startsWith(ActionTarget.typePrefixes[3]))
				) {
					// 形状映射
					AttributeSet2 style = null;
					if(fillStyles != null) {
						style = (AttributeSet2)fillStyles.get(id);
					}
					if(style == null) { // 新建样式
						style = new AttributeSet2(DefaultValues.defaults);
					}else { // 拷贝存储
						// The stored fillStyles entry is cloned so that applying this node leaves
						// the shared base style unchanged for other users.
						style = (AttributeSet2)style.clone();
					}
					
					// When the fifth listed attribute is empty, the default fill is applied before
					// fill type 2 is forced and the node is applied on top.
					if(!ColorParser.hasText(node.attributeValue(attrNames[4]))) {
						applyDefaultFill(style);
					}
					styleManager.setFillType(style, 2);
					
					applyStyleElement(node, style, true, -1, false);
					int code = styleManager.getBorderStyle(style);
					// The 0 to 8 check is made on the raw border style, before layerBase is added.
					if(code < 0 || code > 8
					) {
						continue;
					}
					// With layerBase 36 and border style 2, typePrefixes[0] gives 2 + 9 + 36 = 47,
					// while typePrefixes[3] gives 38 and sets the indent value to 47.
					if(effect.startsWith(ActionTarget.typePrefixes[0])) {
						code += 9 + layerBase;
					}else if(
						effect.startsWith(ActionTarget.typePrefixes[3])
						) {
						code += layerBase;
						styleManager.setIndentValue(style, code + 9);
					}else {
						continue;
					}
					
					// 记录形状映射
					AppContext2.record(id.hashCode(), code);
					// As in parseSlide, the identifier hash is recorded against the code and the
					// style snapshot is stored at slot 50 under that code.
					workingDoor.setAt(50, code, style.snapshot(null));
				}
			}
			endItem();
		}
		// The whole text-style node is detached once its entries have been read.
		n.detach();
		parsing = false;
	}

	/**
	 * 解析母版、版式等p0036节点
	 *
	 * @param timingNode 节点
	 */
	protected void parseTimingNode(Element timingNode) {
		try {
			// 配色方案
			Element scheme = UofXmlHelper.findChildByLocId(timingNode, "p0007");
			// A p0007 child replaces colorSchemes with a new map, so scheme references resolve
			// against the most recent node that carried schemes.
			if(scheme != null) {
				colorSchemes = new HashMap();
				parseColorSchemes(scheme);
			}
			String locId = timingNode.attributeValue("locID");
			if( "p0036".equals(locId) ) {
				// parseNodeType maps the type attribute to 0 master, 1 layout (also for a missing
				// attribute), 2 or 3; unknown names give -1 and the node is ignored.
				int type = parseNodeType(timingNode.attributeValue("类型"));
				if(type == -1) { // 无效节点类型
					return;
				}
				SlideElement g = null;
				switch(type) {
				case 0: // 母版
					// masterCreated stops release from adding its fallback master.
					masterCreated = true;
					g = new GridKey();
					((GridKey)g).setHeaderFlag(1);// 母版对象的标记
					g.setModel(pageConfig);
					g.setDoor(workingDoor);
					g.setSlot(objectCounter);
					
					// Remembering the master's slot lets the next layout node attach to this
					// master.
					pendingSlide = objectCounter;
					
					// 配色方案
					applyColorSchemes(g);

					String name = timingNode.attributeValue("名称");
					if(name != null && name.length() > 0) {
						((GridKey)g).setLabel(name);
					}
					
					// slideSeq starts at 1 and is pre-incremented, so the first master gets 2 * 18
					// = 36 and the second 54; the value is stored as the master's layout offset,
					// as layerBase, and in shapeOffsets under the master's identifier.
					int entryNum = ++slideSeq * 18;
					((GridKey)g).setLayoutOffset(entryNum);
					// Masters and layouts share the slot-101 sequence numbered by objectCounter.
					rootDoor.setAt(101, objectCounter++, g);
					
					if(shapesById == null) {
						shapesById = new HashMap();
						shapeOffsets = new HashMap();
					}
					String id = timingNode.attributeValue("标识符");
					shapesById.put(id, g);
					shapeOffsets.put(id, layerBase = entryNum);
					break;
				case 1:
					// A layout is built only right after a master; otherwise the node is dropped
					// before any attributes are applied.
					if(pendingSlide == -1) {
						return;
					}
					GridKey parentG = (GridKey)rootDoor.getAt(101, pendingSlide);
					g = new SlideLayout(parentG);
					g.setModel(pageConfig);
					g.setDoor(workingDoor);
					g.setSlot(objectCounter);
					rootDoor.setAt(101, objectCounter++, g);
					
					if(shapesById == null) {
						shapesById = new HashMap();
						shapeOffsets = new HashMap();
					}
					String pid = timingNode.attributeValue("标识符");
					shapesById.put(pid, g);
					// The layout inherits layerBase from its master through getSubtype, and that
					// value is stored in shapeOffsets under the layout's identifier for slides
					// that reference it.
					layerBase = parentG.getSubtype();
					shapeOffsets.put(pid, layerBase);

					// Resetting pendingSlide means a second layout after the same master is
					// ignored.
					pendingSlide = -1; // 复位
					break;
				case 2:
					g = new SlideFrame();
					
					g.setModel(pageConfig);
					g.setDoor(workingDoor);
					g.setSlot(0);
					// The frame lives at slot (100, 1) and uses layerBase 0; release keeps
					// document type 7 only when this slot is filled.
					rootDoor.setAt(100, 1, g);
					layerBase = 0;
					break;
				case 3:
					// The transition starts with cycle, fade, repeat and pause all off;
					// parseMasterFormat may switch them on later through the page's layout style.
					g = new Transition();
					g.setModel(pageConfig);
					g.setDoor(workingDoor);
					g.setSlot(1);
					g.setCycle(false);
					g.setFade(false);
					g.setRepeat(false);
					g.setPause(false);
					// It is kept in the transition field so backgrounds and type-5 objects can
					// find it, and release keeps document type 8 only when slot (103, 0) is
					// filled.
					rootDoor.setAt(103, 0, g);
					transition = (Transition)g;
					layerBase = 9;
					break;
				default:
					break;
				}
				
				// 应用UOF样式
				applyElementAttributes(timingNode, g);
				
				// 应用样式
				ObjectRecordWriter.applyAttributes(g, g.getKind(), getWriterOptions());
			}
		} catch (Exception e) {
			// Any failure is only logged; objects already stored in rootDoor stay there.
			ObjectLayouter.logException(e);
		}
	}
	
	/**
	 * 应用配色方案
	 *
	 * @param g 要设置的对象
	 */
	public void applyColorSchemes(SlideElement g) {
		// 处理配色方案
		if(defaultSchemes != null) {
			// Every default palette collected by parseColorSchemes is handed over in collection
			// order.
			int defaultCount = defaultSchemes.size();
			if(defaultCount > 0) {
				ColorPalette[] variations = new ColorPalette[defaultCount];
				for(int index=0;index<defaultCount;index++) {
					variations[index] = (ColorPalette)defaultSchemes.get(index);
				}
				g.setPalettes(variations);
			}else{
				// 添加一个默认
				g.setPalettes(new ColorPalette[] {
						ColorPalette.getPreset(0)
				});
			}
		}else { // 默认添加一个颜色
			g.setPalettes(new ColorPalette[] {
					ColorPalette.getPreset(0)
			});
		}
	}
	
	/**
	 * 解析幻灯片节点
	 *
	 * @param triggerNode 幻灯片节点
	 */
	public void parseTrigger(Element triggerNode) {
		try {
			String locId = triggerNode.attributeValue("locID");
			// Only p0040 nodes with a non-empty identifier become slides; others leave the counter
			// unchanged.
			if("p0040".equals(locId)) {
				String id = triggerNode.attributeValue("标识符");
				if(id != null && id.length() > 0) {
					if(effectIds != null) {
						// effectIds holds two identifiers from parseTextSequence; a slide matching
						// either records its counter as beginIndex or endIndex, which release
						// turns into page offsets.
						if(id.equals(effectIds[0])) {
							beginIndex = effectCounter;
						}
						if(id.equals(effectIds[1])) {
							endIndex = effectCounter;
						}
					}
					
					if(indexById == null) {
						indexById = new HashMap();
					}
					// indexById maps each slide identifier to its counter, used by applySettings
					// and by hyperlink resolution in release.
					indexById.put(id, effectCounter);
					
					PresentationSlide slide = new PresentationSlide();
					slide.setModel(pageConfig);
					slide.setDoor(workingDoor);
					slide.setLayer2(effectCounter);
					// Slides are stored at slot 104 under their counter, the same number later
					// used for their background at slot 105.
					rootDoor.setAt(104, effectCounter, slide);

					try {
						// 设置幻灯片对象属性
						parseNodeAttributes(slide, triggerNode, effectCounter++);
					}catch(Exception e) {
						ObjectLayouter.logException(e);
					}
				}
			}
		}catch(Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	/**
	 * 应用UOF幻灯片属性
	 *
	 * @param slide 幻灯片对象
	 * @param obj 运行时属性
	 * @param index 幻灯片编号
	 */
	protected void parseNodeAttributes(PresentationSlide slide, Element obj, int index) {
		// The master reference picks the layout this slide hangs on and the layerBase its children
		// are styled with.
		String ref = obj.attributeValue("母版引用");
		SlideLayout p = (SlideLayout)shapesById.get(ref);
		if(p != null) {
			// 记录母版引用关系
			slide.setLayoutModel(p);
			layerBase = ((Integer)shapeOffsets.get(ref)).intValue();
		}else {
			// 默认一个
			p = pageConfig.getFlatById(0);
			slide.setLayoutModel(p);
			layerBase = p.getSubtype();
		}
		
		// Only an explicit 0 flag hides the slide; 1 or unreadable text leaves it visible, and the
		// same holds for the background objects below.
		if(NameUtils.parseFlag(obj.attributeValue("显示")) == 0) {
			slide.setHidden(true);
		}
		
		if(NameUtils.parseFlag(obj.attributeValue("显示背景对象")) == 0) {
			slide.setBackgroundHidden(true);
		}
		
		// 页面版式引用
		String releaseId = obj.attributeValue("页面版式引用");
		LayoutRecord style = buildPageLayout(releaseId);
		slide.setLayoutRecord(style);
		
		// A layout of kind 0 whose first two placeholders are 15 and 16 marks the slide for
		// relayout.
		if(style.getKindCode() == 0 &&
			style.getPlaceholderType(0) == 15 && 
			style.getPlaceholderType(1) == 16) {
			slide.setNeedsLayout(true);
		}

		// 解析对象属性
		parseObjectAttributes(obj, slide);
		
		// 动画
		Element e = UofXmlHelper.findChildByLocId(obj, "p0042");
		if(e != null) {
			parseAnimationGroups(e, slide);
		}
		
		// 公式
		e = UofXmlHelper.findChildByLocId(obj, "p0057");
		if(e != null) {
			slide.setFormula(formulas.parseFormula(e, null, slide.getFormulaRef(), 268435479, slide.getFormatFlags()));
		}
		
		// 应用效果和速度设置
		e = UofXmlHelper.findChildByLocId(obj, "p0058");
		if(e != null) {
			parseEffectAndSpeed(e, slide);
		}
		
		// 背景
		e = UofXmlHelper.findChildByLocId(obj, "p0054");
		if(e != null) {
			// Background objects are styled with layerBase 9; the value persists after this
			// method, and the next slide sets it again from its own master reference.
			layerBase = 9;
			ShapeCollection background = new ShapeCollection();
			background.setModel(pageConfig);
			background.setDoor(workingDoor);
			// The background is stored at slot 105 under the slide's index and shares the
			// transition when one was parsed.
			background.setLayer2(index);
			if(transition != null) {
				background.setTransition(transition);
			}
			// 记录引用
			rootDoor.setAt(105, index, background);
			// 解析对象
			parseObjectAttributes(e, background);
			// 引用背景图片
			ISolidObject bg = background.getShape(12);
			if(bg != null) {
				TextContent g = (TextContent)bg.getDataByPointer();
				if(g != null) {
					slide.setImageData(g.getStyle());
				}
			}
			
			// 公式
			e = UofXmlHelper.findChildByLocId(e, "p0057");
			if(e != null) {
				background.setFormula(formulas.parseFormula(e, null, background.getFormulaRef(), 268435479, background.getFormatFlags()));
			}
		}else { // 没有背景对象
			// A slide without a p0054 background is flagged instead of getting an empty
			// collection.
			slide.setHiddenFlag(true);
		}
		
		ISolidObject[] children = slide.getChildren();
		if(children != null && children.length > 0) {
			// 占位符文本索引编号
			int index2 = 1;
			boolean assigned = false;
			for(int i=0;i<children.length;i++) {
				if(children[i].getPlaceHolderType() > 0 && children[i].getLayoutPosition() < 0) {
					if(PlaceholderKinds.isTitleType(children[i].getPlaceHolderType())) {
						if(!assigned) {
							// 第一个标题占位符放在首位
							children[i].setLayoutPosition(0);
							assigned = true;
						}else {
							children[i].setLayoutPosition(index2++);
						}
					}else {
						children[i].setLayoutPosition(index2++);
					}
				}
			}
		}
	}
	
	/**
	 * 构建页面版式
	 *
	 * @param refId 引用标识符
	 * @return 页面版式对象
	 */
	private LayoutRecord buildPageLayout(String refId) {
		// The returned record always has a type: a reference that is missing or unknown gives type
		// 16.
		LayoutRecord style = new LayoutRecord();
		if(ColorParser.hasText(refId)) {
			Element releaseStyle = (Element)layoutElements.get(refId);
			if(releaseStyle != null) {
				Element p = UofXmlHelper.findChildByLocId(releaseStyle, "p0129");
				if(p != null) {
					// The layout type comes from p0129 when present; a found layout without p0129
					// keeps the record's own default type.
					style.setType(layoutTypeOf(p.attributeValue("类型")));
				}
				// At most eight placeholders are read; slots left unfilled stay 0.
				int[] indices = new int[8];
				int index = 0;
				// 占位符
				List children = releaseStyle.elements();
				int size = children.size();
				for(int i=0;i<size;i++) {
					Element node = (Element)children.get(i);
					String locId = node.attributeValue("locID");
					if("u0064".equals(locId)) {
						String value = node.attributeValue("占位符");
						if(!ColorParser.hasText(value)) {
							continue;
						}
						// Each placeholder value is converted with mask 0x04, and the loop stops
						// once all eight slots are filled.
						indices[index++] = NameUtils.parseFieldPart(value, 0x04, "");
						if(index >= indices.length) {
							break;
						}
					}
				}
				// 设置占位符编号到索引
				style.setValues(indices);
				return style;
			}
		}
		style.setType(16);
		return style;
	}
	
	/**
	 * 通过UOF的版式值找到简报版式值
	 *
	 * @param type 类型
	 * @return 简报版式值
	 */
	public int layoutTypeOf(String type) {
		// Empty text and any name not in the table both map to 16.
		if(!ColorParser.hasText(type)) {
			return 16;
		}
		// Names are compared ignoring case; index 0 is tested last, so a name that also equals an
		// earlier entry takes that entry's value.
		if(ActionTarget.placeholderTypeNames[1].equalsIgnoreCase(type)) {
			return 0;
		}
		if(ActionTarget.placeholderTypeNames[2].equalsIgnoreCase(type)) {
			return 1;
		}
		if(ActionTarget.placeholderTypeNames[3].equalsIgnoreCase(type)) {
			return 8;
		}
		if(ActionTarget.placeholderTypeNames[4].equalsIgnoreCase(type)) {
			return 18;
		}
		if(ActionTarget.placeholderTypeNames[5].equalsIgnoreCase(type)) {
			return 17;
		}
		if(ActionTarget.placeholderTypeNames[6].equalsIgnoreCase(type)) {
			return 15;
		}
		if(ActionTarget.placeholderTypeNames[7].equalsIgnoreCase(type)) {
			return 9;
		}
		if(ActionTarget.placeholderTypeNames[8].equalsIgnoreCase(type)) {
			return 10;
		}
		if(ActionTarget.placeholderTypeNames[9].equalsIgnoreCase(type)) {
			return 11;
		}
		
		if(ActionTarget.placeholderTypeNames[10].equalsIgnoreCase(type)) {
			return 13;
		}
		if(ActionTarget.placeholderTypeNames[11].equalsIgnoreCase(type)) {
			return 14;
		}
		if(ActionTarget.placeholderTypeNames[0].equalsIgnoreCase(type)) {
			return 7;
		}
		return 16;
	}
	
	/**
	 * 应用对象属性
	 *
	 * @param o 对象
	 */
	public void applyObjectStyles(SheetModel o) {
		// 对象类型
		int type = o.getKind();
		// 对象标识符
		int slotId = o.getLayer();
		// 如果是子对象取父对象标识符
		if(slotId == -1) {
			// A slot of -1 marks a child object; a slide then takes its parent style's slot and a
			// type-5 object the transition's slot, when one exists.
			if(type == 4) {
				slotId = ((PresentationSlide)o).getParentStyle().getSlot();
			}else if(type == 5
				&& transition != null) {
				slotId = transition.getSlot();
			}
		}

		ISolidObject lr = null;
		String lp = null;
		// Slides are the only kind whose layout helper object is handled separately before the
		// ordinary children.
		if(type == 4) {
			lr = ((PresentationSlide)o).getLayoutHelperObject();
			if(lr == null) {
				// 创建一个默认
				AttributeSet2 as = new AttributeSet2(DefaultValues.defaults);
				// Without a helper, a default style is indented by layerBase, or by layerBase + 9
				// unless bullet kind is 0; with layerBase 36 and bullet kind 1 the indent is 45.
				int offset = ((PresentationSlide)o).getBulletKind() == 0 ? 
						layerBase : layerBase + 9;
				styleManager.setIndentValue(as, offset);
				// The root layer is opened once per parse; rootOpened records it so release can
				// close it.
				if(!rootOpened) {
					enterLayer(0);
					rootOpened = true;
				}
				applyStyleSet(as);
			}else {
				// The helper is styled only when formulas knows a name for its object ID.
				if(formulas.objectNames != null && formulas.objectNames.size() > 0) {
					lp = (String)formulas.objectNames.get(lr.getObjectID());
				}
				if(lp != null) {
					applyObjectStyle(lr, lp, slotId);
				}
			}
		}
		
		String parentName = null;

		for(int i=0;i<o.getChildCount();i++) {
			ISolidObject child = o.getChild(i);
			// parentName keeps its previous value unless formulas has names, and it is null when a
			// child has no name.
			if(formulas.objectNames != null && formulas.objectNames.size() > 0) {
				parentName = (String)formulas.objectNames.get(child.getObjectID());
			}
			// Composite children have no style of their own; their members are styled through the
			// child-name table.
			if(child.isComposite()) { // 多对象组合，应用子对象样式
				if(parentName != null) {
					applyCompositeStyles(parentName, slotId);
				}
			}else {
				// The reference comparison skips a child whose name is the same String object as
				// the helper's, so the helper is not styled twice.
				if(parentName != null && parentName != lp) {
					applyObjectStyle(child, parentName, slotId);
				}
			}
		}
	}
	
	/**
	 * 应用多对象组合的样式
	 *
	 * @param parentName 父节点名称
	 * @param slotId 标识符
	 */
	private void applyCompositeStyles(String parentName, int slotId) {
		// 处理子对象
		if(formulas.childNames == null
			|| formulas.childNames.size() <= 0) {
			// Without child-name data no member of the composite can be found.
			return;
		}
		ArrayList children = (ArrayList)formulas.childNames.get(parentName);
		// 组合子对象
		ISolidObject child = null;
		int childSize = children.size();
		// Members are visited in stored order; nested composites recurse depth-first and names
		// without a registered object are skipped.
		for(int counter=0;counter<childSize;counter++) {
			String name = (String)children.get(counter);
			child = (ISolidObject)formulas.objectsById.get(name);
			if(child != null) {
				if(child.isComposite()) { // 嵌套多对象
					applyCompositeStyles(name, slotId);
				}else {
					applyObjectStyle(child, name, slotId);
				}
			}
		}
	}
	
	/**
	 * 应用对象样式
	 *
	 * @param child 子对象
	 * @param analysisStr 对象名称
	 * @param slotId 标识符
	 */
	protected void applyObjectStyle(ISolidObject child, String analysisStr, int slotId) {
		Element e = null;
		int childType = child.getPlaceHolderType();
		// Placeholder type 4 never looks up an XML element, so it always falls through to the
		// default styling below.
		if(formulas.elementsById != null
			&& formulas.elementsById.size() > 0
			&& childType != 4
			) {
			e = (Element)formulas.elementsById.get(analysisStr);
			if(e != null) {
				if(e.elements().size() > 0) {
					// Types 13 to 18 go to the text-placeholder path in the root layer; every
					// other type is applied inside layer 5, which flushSection closes after each
					// object.
					if(childType != 14
						&& childType != 13
						&& childType != 18
						&& childType != 17
						&& childType != 15
						&& childType != 16
						){
						enterLayer(5);
						// In compat mode, types 6 to 9 drop spacing only while their placeholder
						// is applied; the flag is cleared straight after.
						if(compatMode
								&& (childType == 6
									|| childType == 9
									|| childType == 8
									|| childType == 7
								)) {
							dropSpacing = true;
						}
						applyPlaceholder(e, child, slotId);
						dropSpacing = false;
						flushSection();
					}else {
						if(!rootOpened) {
							enterLayer(0);
							rootOpened = true;
						}
						applyTextPlaceholder(e, child, slotId);
					}
				}
				// The element is released from formulas once used, whether or not it had children.
				formulas.releaseElement(e, child);
			}
		}
		// No element, or one without children, means the object is placed with the default style
		// for its placeholder type.
		if( e == null 
				|| e.elements().size() <= 0 ) {
			// 应用默认的对象样式
			applyDefaultAnimation(child, slotId);
		}
		
		SolidContentInterface g = child.getDataByPointer();
		// Text content of type 7 gets its kind from the placeholder type.
		if(g != null && g.getContentType()
			== 7) {
			((TextContent)g).setKind(FormatUtils.classifyLayoutType(childType));
			// A pending relayout reformats the list range of this text in layoutDocument or
			// auxDocument, chosen by docIndex, and is then cleared so it runs once per request.
			if(relayoutPending) {
				RowSpanElement as = ((TextContent)g).getStyle();
				if(as != null) {
					WpDocument ld = this.docIndex == 0 ? layoutDocument : auxDocument;
					ListFormatter.apply(ld, as.getStartPosition(ld), as.getEndPosition(ld));
				}
				relayoutPending = false;
			}
		}
	}
	
	/**
	 * 应用默认对象样式
	 *
	 * @param child 对象
	 * @param slotId 对象编号
	 */
	private void applyDefaultAnimation(ISolidObject child, int slotId) {
		int childType = child.getPlaceHolderType();
		// Plain linked or type-7 objects and placeholder types 6 to 9 get fixed code 1,
		// independent of layerBase.
		if(
			((childType == 0 &&
				(child.getObjectType() == 7
					|| app.shape.ShapeUtil.isLinkedShapeType(child.getShapeType())))
			|| childType == 6
			|| childType == 8
			|| childType == 7
			|| childType == 9
			)
			) {
			placeObject(child, 1, false, slotId);
		}else if(
			((childType == 5 || childType == 12) && child.getDataByPointer() == null)
			) {
			// Types 5 and 12 get fixed code 10 only when they have no content; with content they
			// receive nothing here.
			placeObject(child, 10, false, slotId);
		}else if(childType == 14
			|| childType == 2
			|| childType == 18){
			// With layerBase 36: types 14, 2 and 18 get 46, types 16 and 10 get 37, types 15 and 3
			// get 36, and types 13 and 1 get 45.
			placeObject(child, layerBase + 10, false, slotId);
		}else if(childType == 16
			|| childType == 10) {
			placeObject(child, layerBase + 1, false, slotId);
		}else if(childType == 15) {
			// Types 15 and 13 are placed with the third argument true and need the root layer
			// open, so it is opened here if it is not yet.
			if(!rootOpened) {
				enterLayer(0);
				rootOpened = true;
			}
			placeObject(child, layerBase, true, slotId);
		}else if(childType == 3) {
			placeObject(child, layerBase, false, slotId);
		}else if(childType == 13) {
			if(!rootOpened) {
				enterLayer(0);
				rootOpened = true;
			}
			placeObject(child, layerBase + 9, true, slotId);
		}else if(childType == 1){
			placeObject(child, layerBase + 9, false, slotId);
		}
	}
	
	// =================================================================================================
	// 						幻灯片效果属性解析
	// =================================================================================================
	
	/**
	 * 解析对象属性
	 *
	 * @param n XML元素
	 * @param o 属性对象
	 */
	private void parseObjectAttributes(Element n, SheetModel o) {
		List children = n.elements();
		int size = children.size();
		for(int i=0;i<size;i++) {
			Element node = (Element)children.get(i);
			// 读取公式
			String locId = node.attributeValue("locID");
			// Every u0064 child is registered with formulas before any styling, so
			// applyObjectStyles can find all names and elements.
			if("u0064".equals(locId)) {
				formulas.applyFormulaAttr(node, o);
			}
		}
		// 应用对象样式
		applyObjectStyles(o);
	}

	/**
	 * 解析幻灯片效果和速度设置
	 *
	 * @param effect 效果
	 * @param slide 幻灯片对象
	 */
	protected void parseEffectAndSpeed(Element effect, SheetModel slide) {
		String effectType = effect.attributeValue("效果");
		if(effectType != null && effectType.length() > 0) {
			// The effect name becomes a type and direction pair through applyEffectType.
			applyEffectType(slide, effectType);
		}
		
		String speedType = effect.attributeValue("速度");
		if(speedType != null && speedType.length() > 0) {
			// 速度
			int length = ActionTarget.speedNames.length;
			// The position of the speed name decides the level; position 0 sets sharpen 1000, 1
			// sets 750, and all later positions 500. An unknown name changes nothing.
			for(int i=0;i<length;i++) {
				if(ActionTarget.speedNames[i].equals(speedType)) {
					slide.setBrightLevel(i);
					if(i == 0) {
						slide.setSharpen(1000);
					}else if(i == 1) {
						slide.setSharpen(750);
					}else{
						slide.setSharpen(500);
					}
					break;
				}
			}
		}
		
		// 声音
		Element sound = UofXmlHelper.findChildByLocId(effect, "p0061");
		if(sound != null) {
			String[] attrs = NameUtils.split(sound.attributeValue("attrList"));
			// The optional third listed attribute is the loop flag; a list with two names reads it
			// as null.
			boolean loop = NameUtils.parseBoolean(attrs.length > 2 ? sound.attributeValue(attrs[2]) : null);
			String s = sound.attributeValue(attrs[0]);
			boolean internalName = false;
			if(ColorParser.hasText(s)) {
				// A built-in sound name is stored as its index in textTypeNames; otherwise the
				// second attribute is resolved into the shared text list.
				for(int i=0;i<ActionTarget.textTypeNames.length;i++) {
					if(ActionTarget.textTypeNames[i].equalsIgnoreCase(s)) {
						slide.setShapeEffects(i);
						slide.setLuminance(loop);
						internalName = true;
						break;
					}
				}
			}
			
			if(!internalName) {
				int index = addTextIndex(sound, sound.attributeValue(attrs[1]));
				// A reference that does not resolve gives -1 and leaves the slide's sound unset.
				if(index >= 0) {
					slide.setShapeEffectsOffset(index);
					slide.setLuminance(loop);
				}
			}
		}
		
		Element entry = UofXmlHelper.findChildByLocId(effect, "p0062");
		if(entry != null) {
			Element hide = UofXmlHelper.findChildByLocId(entry, "p0065");
			if(hide != null) {
				String value = hide.getText();
				if(value != null && value.length() > 0) {
					int flag = NameUtils.parseFlag(value);
					if(flag != -1) {
						// Flag 1 turns advance on click on, another readable flag turns it off,
						// and -1 leaves it unchanged.
						slide.setAdvanceOnClick(flag == 1);
					}
				}
			}
			
			Element hideTime = UofXmlHelper.findChildByLocId(entry, "p0066");
			if(hideTime != null) {
				// The presence of p0066 alone turns auto advance on, even when its text is empty.
				slide.setAutoAdvance(true);
				String value = hideTime.getText();
				if(value != null && value.length() > 0) {
					// Seconds become milliseconds truncated to an int, so "2.5" gives 2500.
					slide.setAdvanceTime((int)(NameUtils.parseNumber(value) * 1000.0F));
				}
			}
		}
	}
	
	/**
	 * 应用效果类型
	 *
	 * @param slide 幻灯片对象
	 * @param effectType 效果
	 */
	private void applyEffectType(SheetModel slide, String effectType) {
		// Type and direction start at 0 and are written even when no name matches, so
		// effectNames[0] or an unknown name resets both to 0.
		int type = 0;
		int dir = 0;
		if(ActionTarget.effectNames[1].equals(effectType)) {
			type = 14;
			dir = 1;
		}else if(ActionTarget.effectNames[2].equals(effectType)) {
			type = 14;
			dir = 0;
		}else if(ActionTarget.effectNames[3].equals(effectType)) {
			type = 8;
			dir = 3;				
		}else if(ActionTarget.effectNames[4].equals(effectType)) {
			type = 8;
			dir = 4;
		}else if(ActionTarget.effectNames[5].equals(effectType)) {
			type = 13;
			dir = 0;
		}else if(ActionTarget.effectNames[6].equals(effectType)) {
			type = 13;
			dir = 1;
		}else if(ActionTarget.effectNames[7].equals(effectType)) {
			type = 17;
			dir = 0;
		}else if(ActionTarget.effectNames[8].equals(effectType)) {
			type = 17;
			dir = 1;
		}else if(ActionTarget.effectNames[9].equals(effectType)) {
			type = 10;
			dir = 0;
		}else if(ActionTarget.effectNames[10].equals(effectType)) {
			type = 10;
			dir = 1;
		}else if(ActionTarget.effectNames[11].equals(effectType)) {
			// effectNames[11] and effectNames[12] both give type 10 with direction 2.
			type = 10;
			dir = 2;
		}else if(ActionTarget.effectNames[12].equals(effectType)) {
			type = 10;
			dir = 2;
		}else if(ActionTarget.effectNames[13].equals(effectType)) {
			type = 10;
			dir = 4;
		}else if(ActionTarget.effectNames[14].equals(effectType)) {
			type = 10;
			dir = 5;				
		}else if(ActionTarget.effectNames[15].equals(effectType)) {
			type = 10;
			dir = 6;
		}else if(ActionTarget.effectNames[16].equals(effectType)) {
			type = 10;
			dir = 7;
		}else if(ActionTarget.effectNames[17].equals(effectType)) {
			type = 1;
			dir = 0;
		}else if(ActionTarget.effectNames[18].equals(effectType)) {
			type = 1;
			dir = 1;
		}else if(ActionTarget.effectNames[19].equals(effectType)) {
			type = 12;
			dir = 0;
		}else if(ActionTarget.effectNames[20].equals(effectType)) {
			type = 2;
			dir = 0;
		}else if(ActionTarget.effectNames[21].equals(effectType)) {
			type = 2;
			dir = 1;
		}else if(ActionTarget.effectNames[22].equals(effectType)) {
			type = 18;
			dir = 2;
		}else if(ActionTarget.effectNames[23].equals(effectType)) {
			type = 3;
			dir = 0;
		}else if(ActionTarget.effectNames[24].equals(effectType)) {
			type = 3;
			dir = 1;
		}else if(ActionTarget.effectNames[25].equals(effectType)) {
			type = 3;
			dir = 2;
		}else if(ActionTarget.effectNames[26].equals(effectType)) {
			type = 3;
			dir = 3;
		}else if(ActionTarget.effectNames[27].equals(effectType)) {
			type = 7;
			dir = 0;
		}else if(ActionTarget.effectNames[28].equals(effectType)) {
			type = 7;
			dir = 1;
		}else if(ActionTarget.effectNames[29].equals(effectType)) {
			type = 8;
			dir = 0;
		}else if(ActionTarget.effectNames[30].equals(effectType)) {
			type = 8;
			dir = 1;
		}else if(ActionTarget.effectNames[31].equals(effectType)) {
			type = 8;
			dir = 2;
		}else if(ActionTarget.effectNames[32].equals(effectType)) {
			type = 5;
			dir = 0;
		}else if(ActionTarget.effectNames[33].equals(effectType)) {
			type = 5;
			dir = 1;
		}else if(ActionTarget.effectNames[34].equals(effectType)) {
			type = 5;
			dir = 2;
		}else if(ActionTarget.effectNames[35].equals(effectType)) {
			type = 5;
			dir = 3;
		}else if(ActionTarget.effectNames[36].equals(effectType)) {
			type = 4;
			dir = 4;
		}else if(ActionTarget.effectNames[37].equals(effectType)) {
			type = 4;
			dir = 5;
		}else if(ActionTarget.effectNames[38].equals(effectType)) {
			type = 4;
			dir = 6;
		}else if(ActionTarget.effectNames[39].equals(effectType)) {
			type = 4;
			dir = 7;
		}else if(ActionTarget.effectNames[40].equals(effectType)) {
			type = 9;
			dir = 0;
		}else if(ActionTarget.effectNames[41].equals(effectType)) {
			type = 9;
			dir = 1;
		}else if(ActionTarget.effectNames[42].equals(effectType)) {
			type = 9;
			dir = 2;
		}else if(ActionTarget.effectNames[43].equals(effectType)) {
			type = 9;
			dir = 3;
		}else if(ActionTarget.effectNames[44].equals(effectType)) {
			type = 9;
			dir = 4;
		}else if(ActionTarget.effectNames[45].equals(effectType)) {
			type = 9;
			dir = 5;
		}else if(ActionTarget.effectNames[46].equals(effectType)) {
			type = 9;
			dir = 6;
		}else if(ActionTarget.effectNames[47].equals(effectType)) {
			type = 9;
			dir = 7;
		}else if(ActionTarget.effectNames[48].equals(effectType)) {
			type = 15;
			dir = 2;
		}else if(ActionTarget.effectNames[49].equals(effectType)) {
			type = 15;
			dir = 0;
		}else if(ActionTarget.effectNames[50].equals(effectType)) {
			type = 16;
			dir = 1;
		}else if(ActionTarget.effectNames[51].equals(effectType)) {
			type = 16;
			dir = 2;
		}else if(ActionTarget.effectNames[52].equals(effectType)) {
			type = 16;
			dir = 3;
		}else if(ActionTarget.effectNames[53].equals(effectType)) {
			type = 16;
			dir = 4;
		}else if(ActionTarget.effectNames[54].equals(effectType)) {
			type = 4;
			dir = 0;
		}else if(ActionTarget.effectNames[55].equals(effectType)) {
			type = 4;
			dir = 1;
		}else if(ActionTarget.effectNames[56].equals(effectType)) {
			type = 4;
			dir = 2;
		}else if(ActionTarget.effectNames[57].equals(effectType)) {
			type = 4;
			dir = 3;
		}else if(ActionTarget.effectNames[58].equals(effectType)) {
			type = 19;
			dir = 0;
		}else if(ActionTarget.effectNames[59].equals(effectType)) {
			type = 6;
			dir = 0;
		}else if(ActionTarget.effectNames[60].equals(effectType)) {
			type = 11;
			dir = 0;
		}else if(ActionTarget.effectNames[61].equals(effectType)) {
			type = 15;
			dir = 1;
		}else if(ActionTarget.effectNames[62].equals(effectType)) {
			type = 18;
			dir = 0;
		}else if(ActionTarget.effectNames[63].equals(effectType)) {
			type = 18;
			dir = 1;
		}

		// The pair is stored through setWatermarkEffect and setColorOpacity.
		slide.setWatermarkEffect(type);
		slide.setColorOpacity(dir);
	}

	/**
	 * 应用节点上的配色方案、文本式样、对象、动画和公式
	 *
	 * @param node 节点
	 * @param g 要设置的对象
	 */
	protected void applyElementAttributes(Element node, SlideElement g) {
		String schemeRef = node.attributeValue("配色方案引用");
		// A scheme reference is resolved against the most recent colorSchemes map; an unknown
		// reference leaves the palette unchanged.
		if(schemeRef != null && colorSchemes != null) {
			ColorPalette palette = (ColorPalette)colorSchemes.get(schemeRef);
			if(palette != null) {
				g.setPalette(palette);
			}
		}else if(g.getKind() == 0) {
			g.setPalette(ColorPalette.getPreset(0));
		}
		
		// Kind 0 also applies its text style by running parseAnimations on the referenced p0132
		// node collected by parseSlideBody.
		if(g.getKind() == 0) {
			String textStyleRef = node.attributeValue("文本式样引用");
			if(textStyleRef != null) {
				Element textStyle = (Element)textStyles.get(textStyleRef);
				if(textStyle != null) {
					parseAnimations(textStyle);
				}
			}
		}
		
		// 解析对象属性
		parseObjectAttributes(node, g);
		
		// 动画
		Element e = UofXmlHelper.findChildByLocId(node, "p0042");
		if(e != null) {
			parseAnimationGroups(e, g);
		}
		
		// 公式
		e = UofXmlHelper.findChildByLocId(node, "p0057");
		if(e != null) {
			g.setFormula(formulas.parseFormula(e, null, g.getFormulaRef(), 268435479, g.getFormatFlags()));
		}
	}

	/**
	 * 解析演示文稿主体属性
	 *
	 * @param slideNode 主体节点
	 */
	protected void parseSlideBody(Element slideNode) {
		try {
			// The title text, when present, is applied first.
			Element title = UofXmlHelper.findChildByLocId(slideNode, "p0055");
			if(title != null) {
				String s = title.getText();
				if(ColorParser.hasText(s)) {
					applyTitle(s);
				}
			}
			
			// 解析页面大小
			Element pageSize = UofXmlHelper.findChildByLocId(slideNode, "p0001");
			if(pageSize != null) {
				parsePageSize(pageSize);
			}
			
			// Layout nodes and text styles are collected here; buildPageLayout and
			// applyElementAttributes find them only after this has run.
			Element shapeStyles = UofXmlHelper.findChildByLocId(slideNode, "p0017");
			if(shapeStyles != null) {
				collectStyleElements(shapeStyles);
			}
			
			Element textStyleSet = UofXmlHelper.findChildByLocId(slideNode, "p0131");
			if(textStyleSet != null) {
				textStyles = new HashMap();
				List children = textStyleSet.elements();
				int size = children.size();
				for(int i=0;i<size;i++) {
					Element node = (Element)children.get(i);
					String loc = node.attributeValue("locID");
					// Only p0132 entries are kept, keyed by their identifier; a repeated
					// identifier keeps the last node.
					if("p0132".equals(loc)) {
						String ref = node.attributeValue("标识符");
						textStyles.put(ref, node);
					}
				}
			}
			
			Element fillStyle = UofXmlHelper.findChildByLocId(slideNode, "p0136");
			if(fillStyle != null) {
				parseFillType(fillStyle);
			}
			
			Element spacing = UofXmlHelper.findChildByLocId(slideNode, "p0020");
			if(spacing != null) {
				parseSpacing(spacing);
			}
			
			// The p0021 sequence also sets effectIds, which parseTrigger compares against slide
			// identifiers.
			Element background = UofXmlHelper.findChildByLocId(slideNode, "p0021");
			if(background != null) {
				parseTextSequence(background);
			}

			// The settings node is only saved here; release passes it to parseMasterFormat.
			settingsNode = UofXmlHelper.findChildByLocId(slideNode, "p0140");
		} catch (Exception e) {
			// A failure skips the remaining steps of the body and is only logged.
			ObjectLayouter.logException(e);
		}
	}
	
	/**
	 * 收集页面版式节点
	 *
	 * @param shapeStyles 样式集
	 */
	protected void collectStyleElements(Element shapeStyles) {
		List children = shapeStyles.elements();
		int size = children.size();
		for(int i=0;i<size;i++) {
			Element node = (Element)children.get(i);
			String[] attrNames = NameUtils.split(node.attributeValue("attrList"));
			// Only p0018 entries with two listed attributes are kept, keyed by the first
			// attribute; a repeated key keeps the last node.
			if("p0018".equals(node.attributeValue("locID")) && attrNames.length == 2) {
				String ref = node.attributeValue(attrNames[0]);
				if(layoutElements == null) {
					layoutElements = new HashMap();
				}
				layoutElements.put(ref, node);
			}
		}
	}
	
	/**
	 * 解析幻灯片页面大小
	 *
	 * @param pageSize 幻灯片属性
	 */
	protected void parsePageSize(Element pageSize) {
		Element presentSize = UofXmlHelper.findChildByLocId(pageSize, "p0002");
		if(presentSize != null) {
			Element coord = UofXmlHelper.findChildByLocId(presentSize, "p0003");
			if(coord != null) {
				String[] attrNames = NameUtils.split(coord.attributeValue("attrList"));
				if(attrNames.length == 3) {
					String value = coord.attributeValue(attrNames[0]);
					if(ColorParser.hasText(value)) {
						// Each dimension is scaled by the factor v and accepted only between 72
						// and 1583; a scaled width of 720 is stored as 720000 and out-of-range
						// values leave the page size unchanged.
						float w = (float)(NameUtils.parseFloat(value, 0.0F) * v);
						if(w >= 72.0F && w <= 1583.0F) { // 限定大小
							pageConfig.setPageWidth((int)(w * 1000.0F));
						}
					}
					value = coord.attributeValue(attrNames[1]);
					if(ColorParser.hasText(value)) {
						float h = (float)(NameUtils.parseFloat(value, 0.0F) * v);
						if(h >= 72.0F && h <= 1583.0F) { // 限定大小
							pageConfig.setPageHeight((int)(h * 1000.0F));
						}
					}
				}
			}
			
			Element sizeType = UofXmlHelper.findChildByLocId(presentSize, "p0005");
			if(sizeType != null) {
				String value = sizeType.getText();
				if(!ColorParser.hasText(value)) {
					return;
				}
				// -1 marks text that is not an integer; both early returns end only this method.
				int id = NameUtils.parseIntValue(value);
				if(id == -1) {
					return;
				}

				try {
					// A value rejected by setIndexValue is ignored.
					pageConfig.setIndexValue(id);
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * 解析UOF幻灯片标准配色方案
	 *
	 * @param scheme 配色方案节点
	 */
	protected void parseColorSchemes(Element scheme) {
		List children = scheme.elements();
		// The default list is emptied on each call, so only the schemes of the latest p0007 node
		// count as defaults.
		if(defaultSchemes == null) {
			defaultSchemes = new Vector();
		}
		if(defaultSchemes.size() > 0) {
			defaultSchemes.clear();
		}
		int size = children.size();
		for(int i=0;i<size;i++) {
			Element node = (Element)children.get(i);
			String locId = node.attributeValue("locID");
			String[] attrNames = NameUtils.split(node.attributeValue("attrList"));
			// Schemes need three listed attributes and a non-empty reference; colorSchemes must
			// already exist, which parseTimingNode ensures.
			if("p0008".equals(locId) && attrNames.length == 3) {
				String ref = node.attributeValue(attrNames[0]);
				if(ref == null || ref.length() <= 0) {
					continue;
				}
				// 存入方案
				ColorPalette palette = new ColorPalette();
				parseColorScheme(node, palette);
				colorSchemes.put(ref, palette);
				
				// 默认方案
				String h = node.attributeValue(attrNames[2]);
				// A scheme whose third attribute equals schemeKeys[0] is also collected as a
				// default.
				if(ActionTarget.schemeKeys[0].equals(h)) {
					defaultSchemes.add(palette);
				}
			}
		}
	}
	
	/**
	 * 解析配色方案
	 *
	 * @param node 节点
	 * @param palette 颜色方案
	 */
	protected void parseColorScheme(Element node, ColorPalette palette) {
		Color[] colors = new Color[8];
		List children = node.elements();
		int size = children.size();
		for(int i=0;i<size;i++) {
			Element color = (Element)children.get(i);
			String locId = color.attributeValue("locID");
			// 获得颜色值
			String s = color.getText();
			// The eight locIDs p0009 to p0016 fill color slots 0 to 7 in that order; unknown
			// children are ignored.
			if("p0009".equals(locId)) {
				colors[0] = NameUtils.parseColor(s);
			}else if("p0010".equals(locId)) {
				colors[1] = NameUtils.parseColor(s);
			}else if("p0011".equals(locId)) {
				colors[2] = NameUtils.parseColor(s);
			}else if("p0012".equals(locId)) {
				colors[3] = NameUtils.parseColor(s);
			}else if("p0013".equals(locId)) {
				colors[4] = NameUtils.parseColor(s);
			}else if("p0014".equals(locId)) {
				colors[5] = NameUtils.parseColor(s);
			}else if("p0015".equals(locId)) {
				colors[6] = NameUtils.parseColor(s);
			}else if("p0016".equals(locId)) {
				colors[7] = NameUtils.parseColor(s);
			}
		}
		
		// 设置方案颜色，缺省为白色
		int len = colors.length;
		// Slots the node did not supply become white, so all eight are always set.
		for(int counter=0;counter<len;counter++) {
			if(colors[counter] == null) {
				colors[counter] = Color.WHITE;
			}
			palette.setColor(counter, colors[counter]);
		}
		
		// 其余颜色索引取主题颜色
		for(int counter=8;counter<12;counter++) {
			palette.setColor(counter, palette.getThemeColor(counter));
		}
	}
	
	/**
	 * 匹配模板类型
	 *
	 * @param fillStyle 属性节点
	 */
	protected void parseFillType(Element fillStyle) {
		String[] attrNames = NameUtils.split(fillStyle.attributeValue("attrList"));
		// The first listed attribute is compared ignoring case with alignNames 0 to 5, which map
		// to document types 0, 3, 5, 7, 8 and 9; unmatched text leaves the type unchanged, and
		// release drops types 7 and 8 back to 0 when their frame or transition is missing.
		String s = fillStyle.attributeValue(attrNames[0]);
		if(ColorParser.hasText(s)) {
			if(ActionTarget.alignNames[0].equalsIgnoreCase(s)) {
				pageConfig.setDocumentType(0);
			}else if(ActionTarget.alignNames[1].equalsIgnoreCase(s)) {
				pageConfig.setDocumentType(3);
			}else if(ActionTarget.alignNames[2].equalsIgnoreCase(s)) {
				pageConfig.setDocumentType(5);
			}else if(ActionTarget.alignNames[3].equalsIgnoreCase(s)) {
				pageConfig.setDocumentType(7);
			}else if(ActionTarget.alignNames[4].equalsIgnoreCase(s)) {
				pageConfig.setDocumentType(8);
			}else if(ActionTarget.alignNames[5].equalsIgnoreCase(s)) {
				pageConfig.setDocumentType(9);
			}
		}
	}
	
	/**
	 * 设置字体缩放比例
	 *
	 * @param spacing 节点
	 */
	protected void parseSpacing(Element spacing) {
		String value = spacing.getText();
		if(value != null && value.length() > 0) {
			int rate = NameUtils.parseInt(value, -1);
			// Only rates from 10 to 200 apply; they turn the grid off, so "150" is used while "5"
			// leaves the grid on.
			if(rate >= 10 && rate <= 200) {
				pageConfig.setShowGrid(false);
				pageConfig.setRowCount(rate);
			}
		}
	}
	
	/**
	 * 解析文本序列
	 *
	 * @param bg 背景
	 */
	protected void parseTextSequence(Element bg) {
		HashMap textIndex = new HashMap();
		// 标识符
		String id = null;
		List children = bg.elements();
		int index = 0;
		int size = children.size();
		for(int i=0;i<size;i++) {
			Element node = (Element)children.get(i);
			String locId = node.attributeValue("locID");
			String[] attrNames = NameUtils.split(node.attributeValue("attrList"));
			String t = node.getText();
			// Entries need three listed attributes and non-empty text, which is split into the
			// values below.
			if("p0022".equals(locId) && attrNames.length == 3 && t != null && t.length() > 0) {
				String ref = node.attributeValue(attrNames[0]);
				String name = node.attributeValue(attrNames[1]);
				String value = node.attributeValue(attrNames[2]);
				Item scheme = null;
				if(name != null && name.length() > 0) {
					scheme = new Item();
					scheme.setName(name);
				}else {
					scheme = new Item();
				}
				
				// 索引集
				String[] values = NameUtils.split(t);
				// A third attribute of "false" with exactly two values marks the pair of slide
				// identifiers; it is kept as effectIds and id and gets no slot.
				if("false".equalsIgnoreCase(value)
					&& values.length == 2) {
					id = ref;
					effectIds = values;
				}else {
					// Other entries become an Item of parsed indexes, with -1 results dropped. For
					// entries R1, a "false" pair, then R3, R1 lands in slot (81, 0) and R3 in slot
					// (81, 1).
					Vector vector = new Vector();
					// 文本索引
					for(String textIndexStr : values) {
						int textIndexValue = NameUtils.parseIndex(textIndexStr);
						if(textIndexValue != -1) {
							vector.addElement(textIndexValue);
						}
					}
					
					scheme.setItems(vector);
					
					if(ref != null && ref.length() > 0) {
						textIndex.put(ref, index);
					}
					workingDoor.setAt(81, index++, scheme);
				}
			}
		}
		
		Element rootBackground = UofXmlHelper.findChildByLocId(bg, "p0023");
		if(rootBackground != null) {
			// The second of the two listed attributes names the root background: the marked pair
			// gives fill type 1, and a stored entry gives fill type 2 with its slot as shadow
			// index.
			String[] attrNames = NameUtils.split(rootBackground.attributeValue("attrList"));
			if(attrNames.length == 2) {
				String ref = rootBackground.attributeValue(attrNames[1]);
				if(ColorParser.hasText(ref)) {
					if(ref.equals(id)) {
						pageConfig.setFillType(1);
					}else {
						Integer ti = (Integer)textIndex.get(ref);
						if(ti != null) {
							pageConfig.setFillType(2);
							pageConfig.setShadowIndex(ti);
						}
					}
				}
			}
		}
		
		Element hideObjects = UofXmlHelper.findChildByLocId(bg, "p0025");
		if(hideObjects != null) {
			String value = hideObjects.getText();
			if(value != null && value.length() > 0) {
				int flag = NameUtils.parseFlag(value);
				if(flag != -1) {
					// For these three flags, -1 leaves the setting unchanged, 1 turns it on and
					// other values turn it off.
					pageConfig.setUnderline(flag == 1);
				}
			}
		}
		
		Element showMasterAnimations = UofXmlHelper.findChildByLocId(bg, "p0027");
		if(showMasterAnimations != null) {
			String value = showMasterAnimations.getText();
			if(value != null && value.length() > 0) {
				int flag = NameUtils.parseFlag(value);
				if(flag != -1) {
					pageConfig.setGlow(flag == 1);
				}
			}
		}
		
		Element showFooter = UofXmlHelper.findChildByLocId(bg, "p0030");
		if(showFooter != null) {
			String value = showFooter.getText();
			if(value != null && value.length() > 0) {
				int flag = NameUtils.parseFlag(value);
				if(flag != -1) {
					pageConfig.setOutline(flag == 1);
				}
			}
		}
		
		Element autoEffects = UofXmlHelper.findChildByLocId(bg, "p0031");
		if(autoEffects != null) {
			String value = autoEffects.getText();
			// Only flag 1 sets direction 1; other values leave it as it was.
			if(NameUtils.parseFlag(value) == 1) {
				pageConfig.setDirection(1);
			}
		}
		
		Element backgroundColor = UofXmlHelper.findChildByLocId(bg, "p0139");
		if(backgroundColor != null) {
			String value = backgroundColor.getText();
			if(value != null && value.length() > 0) {
				pageConfig.setFillColor(NameUtils.parseColorCode(value));
			}
		}else {
			pageConfig.setFillColor(new Color(0));
			pageConfig.setFillColorIndex(-1);
		}
	}
	
	/**
	 * 解析幻灯片节点类型
	 *
	 * @param type 节点类型
	 * @return 整型值
	 */
	private int parseNodeType(String type) {
		int result = -1;
		// equals(null) is false, so a null type skips this test and is taken as a layout by the
		// next one.
		if(ActionTarget.nodeTypeNames[0].equals(type)) {
			return 0;
		}
		
		if(ActionTarget.nodeTypeNames[1].equals(type) ||	type == null) {
			return 1;
		}else if(ActionTarget.nodeTypeNames[2].equals(type)) {
			return 2;
		}else if(ActionTarget.nodeTypeNames[3].equals(type)) {
			return 3;
		}
		
		return result;
	}
	
	// =================================================================================================
	// 										辅助方法
	// =================================================================================================
	
	/**
	 * 通过存储引用添加一个文档索引
	 *
	 * @param font 文档
	 * @param ref 存储引用
	 * @return 索引位置值
	 */
	protected int addTextIndex(Element font, String ref) {
		// 存储
		String id = (String)formulas.resolveFormula(ref, false, null, false);
		if(ColorParser.hasText(id)) {
			if(textList == null) {
				textList = new Vector();
			}
			// Text names are stored once each: "x" gives 0, "y" gives 1, and a second "x" gives 0
			// again. release copies the list into the page's text names.
			if(!textList.contains(id)) {
				textList.add(id);
				return textList.size() - 1;
			}else {
				return textList.indexOf(id);
			}
		}
		return -1;
	}
	
	/**
	 * 解析幻灯片母版信息
	 *
	 * @param settingsNode 设置节点
	 */
	private void parseMasterFormat(Element settingsNode) {
		try {
			Element default1 = UofXmlHelper.findChildByLocId(settingsNode, "p0141");
			if(default1 != null) {
				String[] attrNames = NameUtils.split(default1.attributeValue("attrList"));
				// The five listed attributes set printable, visible, auto numbering, grouping and,
				// inverted, auto fit; an empty value leaves its setting unchanged.
				if(attrNames.length == 5) {
					String s = default1.attributeValue(attrNames[0]);
					if(ColorParser.hasText(s)) {
						boolean flag = NameUtils.parseBoolean(s);
						pageConfig.setPrintable(flag);
					}
					
					s = default1.attributeValue(attrNames[1]);
					if(ColorParser.hasText(s)) {
						boolean flag = NameUtils.parseBoolean(s);
						pageConfig.setVisible(flag);
					}
					
					s = default1.attributeValue(attrNames[2]);
					if(ColorParser.hasText(s)) {
						boolean flag = NameUtils.parseBoolean(s);
						pageConfig.setAutoNumber(flag);
					}
					
					s = default1.attributeValue(attrNames[3]);
					if(ColorParser.hasText(s)) {
						boolean flag = NameUtils.parseBoolean(s);
						pageConfig.setGrouped(flag);
					}
					
					s = default1.attributeValue(attrNames[4]);
					if(ColorParser.hasText(s)) {
						boolean flag = NameUtils.parseBoolean(s);
						pageConfig.setAutoFit(!flag);
					}
				}

				// p0161 and p0162 are read even when the attribute count is not five.
				Element autoLayout = UofXmlHelper.findChildByLocId(default1, "p0161"); 
				if(autoLayout != null) {
					String value = autoLayout.getText();
					if(value != null && value.length() > 0) {
						pageConfig.setLayoutBits(NameUtils.parseBitsValue(value));
					}
				}
				
				Element subTitle = UofXmlHelper.findChildByLocId(default1, "p0162");
				if(subTitle != null) {
					String value = subTitle.getText();
					if(value != null && value.length() > 0) {
						pageConfig.setSubtitle(value);
					}
				}
			}
			
			// Transition settings apply only when a title style exists; they go to the page's
			// layout style object.
			if(pageConfig.getTitleStyle() != null) {
				default1 = UofXmlHelper.findChildByLocId(settingsNode, "p0142");
				if(default1 != null) {
					String[] attrNames = NameUtils.split(default1.attributeValue("attrList"));
					Transition st = pageConfig.getLayoutStyle();
					if(attrNames.length == 5) {
						String s = default1.attributeValue(attrNames[0]);
						if(ColorParser.hasText(s)) {
							boolean flag = NameUtils.parseBoolean(s);
							st.setCycle(flag);
						}
						
						s = default1.attributeValue(attrNames[1]);
						if(ColorParser.hasText(s)) {
							boolean flag = NameUtils.parseBoolean(s);
							st.setFade(flag);
						}
						
						s = default1.attributeValue(attrNames[2]);
						if(ColorParser.hasText(s)) {
							boolean flag = NameUtils.parseBoolean(s);
							st.setSpin(flag);
						}
						
						s = default1.attributeValue(attrNames[3]);
						if(ColorParser.hasText(s)) {
							boolean flag = NameUtils.parseBoolean(s);
							st.setRepeat(flag);
						}
						
						s = default1.attributeValue(attrNames[4]);
						if(ColorParser.hasText(s)) {
							boolean flag = NameUtils.parseBoolean(s);
							st.setPause(flag);
						}
					}
					
					// 声音
					Element sound = UofXmlHelper.findChildByLocId(default1, "p0163");
					if(sound != null) {
						String value = sound.getText();
						if(value != null && value.length() > 0) {
							st.setSoundName(value);
						}
					}
					
					// 声音路径
					sound = UofXmlHelper.findChildByLocId(default1, "p0164");
					if(sound != null) {
						String value = sound.getText();
						if(value != null && value.length() > 0) {
							st.setSoundPath(value);
						}
					}
				}
			}
		}catch (Exception e) {
		}
	}
	
	/**
	 * 解析动画集
	 *
	 * @param animations 动画集节点
	 * @param g 幻灯片对象
	 */
	private void parseAnimationGroups(Element animations, SheetModel g) {
		Vector vector = new Vector();
		List children = animations.elements();
		
		// All steps of one animation group go into a single scheme.
		AnimationScheme scheme = new AnimationScheme(workingDoor);
		int size = children.size();
		for(int i=0;i<size;i++) {
			Element node = (Element)children.get(i);
			String locId = node.attributeValue("locID");
			if("p0043".equals(locId)) {
				AnimationEffect effect = new AnimationEffect(workingDoor);
				ISolidObject o = parseStep(node, effect, g);
				// Steps whose target object cannot be found are dropped; the rest are added under
				// the object's column number at the current end of the scheme.
				if(o != null) {
					scheme.addEffect(o.getColumnNumber(), effect, scheme.getEffectCount(), false);
				}
			}
		}
		// A group with effects is stored as a one-element array at animGroupIndex and referenced
		// by the object; the index then advances so each group gets its own slot.
		if(scheme != null && scheme.getEffectCount() > 0) {
			vector.add(scheme);
			Object[] effects = vector.toArray();
			workingDoor.setAllFromArray(animGroupIndex, effects);
			g.setSceneRef(animGroupIndex);
			animGroupIndex++;
		}
	}

	/**
	 * 解析每一步的动画
	 *
	 * @param obj 对象
	 * @param effect 效果
	 * @param g 幻灯片属性对象
	 * @return 解析的对象
	 */
	private ISolidObject parseStep(Element obj, AnimationEffect effect, SheetModel g) {
		ISolidObject o = null;
		// attrValues is a field shared by all step helpers, and each helper overwrites it with its
		// own node's list.
		attrValues = NameUtils.split(obj.attributeValue("attrList"));
		if(attrValues.length == 2) {
			// 编号
			String s = obj.attributeValue(attrValues[0]);
			// The first attribute names a target in nameToIndex; a match sets shape target 2,
			// while a missing name or map gives index -1 and target 0.
			if(ColorParser.hasText(s) && nameToIndex != null) {
				Integer objectIndex = (Integer)nameToIndex.get(s);
				if(objectIndex != null) {
					// 引用对象
					effect.setTargetIndex(objectIndex.intValue());
					effect.setShapeTarget(2);
				}else {
					effect.setTargetIndex(-1);
					effect.setShapeTarget(0);
				}
			}else {
				effect.setTargetIndex(-1);
				effect.setShapeTarget(0);
			}
			
			// 标识符
			s = obj.attributeValue(attrValues[1]);
			if(s != null && s.length() > 0) {
				// The second attribute must name an object registered in formulas; otherwise the
				// step yields null and is discarded.
				o = (ISolidObject)formulas.objectsById.get(s);
				if(o != null) {
					// 对象序号
					effect.setRepeatType(o.getColumnNumber());
					List children = obj.elements();
					int size = children.size();
					for(int i=0;i<size;i++) {
						Element node = (Element)children.get(i);
						String locId = node.attributeValue("locID");
						// Children are read in document order, so path flags from p0143 reach the
						// path in parseStepPaths only when p0143 comes before p0069.
						if("p0067".equals(locId)) {
							parseStepTiming(node, effect);
						}else if("p0068".equals(locId)) {
							parseStepEffects(node, effect, g);
						}else if("p0069".equals(locId)) {
							parseStepPaths(node, effect, o);
						}else if("p0143".equals(locId)) { // 动画路径属性
							parsePathFlags(node, effect);
						}
					}

					// For motion paths the flags are applied again to the arrow stored at slot 49
					// under the effect's source id, which covers p0143 read after the path.
					if(effect.getEffectType() == 3
						&& pathFlags != null
						&& pathFlags.length == 3) {
						ISolidObject p = (ArrowObject)rootDoor.copy().getEntry(49,
								effect.getSourceId());
						if(p != null) {
							p.setPathLock(pathFlags[0]);
							p.setPathReverse(pathFlags[1]);
							p.setPathClose(pathFlags[2]);
							return o;
						}
					}
					return o;
				}
			}
		}else {
			attrValues = null;
		}
		return null;
	}

	/**
	 * 解析步进的动画起始顺序和开始属性
	 *
	 * @param obj XML节点
	 * @param effect 效果
	 */
	private void parseStepTiming(Element obj, AnimationEffect effect) {
		attrValues = NameUtils.split(obj.attributeValue("attrList"));
		// At least five listed attributes are needed; fewer leaves the effect's timing untouched.
		if(attrValues.length >= 5) {
			// 步进开始顺序
			String s = obj.attributeValue(attrValues[0]);
			if(s != null && s.length() > 0) {
				// "with previous" gives 1, "after previous" 2, and any other start text 0.
				int direction = 0;
				if("with previous".equals(s)) {
					direction = 1;
				}else if("after previous".equals(s)) {
					direction = 2;
				}
				effect.setDirection(direction);
			}
			s = obj.attributeValue(attrValues[1]);
			if(s != null && s.length() > 0) {
				effect.setStartTime(NameUtils.parseNumber(s));
			}
			// 动画速度
			s = obj.attributeValue(attrValues[2]);
			if(s != null && s.length() > 0) {
				// Unknown speed text, including "medium", gives 2.
				int timing = 2;
				if("very slow".equals(s)) {
					timing = 0;
				}else if("slow".equals(s)) {
					timing = 1;
				}else if("fast".equals(s)) {
					timing = 3;
				}else if("very fast".equals(s)) {
					timing = 4;
				}
				effect.setTiming(timing);
			}
			
			// 动画重复
			s = obj.attributeValue(attrValues[3]);
			if(s != null && s.length() > 0) {
				// Repeat text maps "2", "3", "4", "5" and "10" to 1 through 5 and the two
				// until-phrases to 6 and 7; any other text gives 0.
				int easing = 0;
				if("2".equals(s)) {
					easing = 1;
				}else if("3".equals(s)) {
					easing = 2;
				}else if("4".equals(s)) {
					easing = 3;
				}else if("5".equals(s)) {
					easing = 4;
				}else if("10".equals(s)) {
					easing = 5;
				}else if("until next click".equals(s)) {
					easing = 6;
				}else if("until end of slide".equals(s)) {
					easing = 7;
				}
				effect.setEasing(easing);
			}
			s = obj.attributeValue(attrValues[4]);
			if(s != null && s.length() > 0) {
				boolean reverse = false;
				if("true".equals(s)) {
					reverse = true;
				}
				effect.setReverse(reverse);
			}
		}else {
			attrValues = null;
		}
	}

	/**
	 * 解析UOF效果信息转换为简报幻灯片动画效果
	 *
	 * @param parent 参照节点
	 * @param effect 效果
	 * @param g 幻灯片属性
	 */
	private void parseStepEffects(Element parent, AnimationEffect effect, SheetModel g) {
		Element node;
		String locId;
		List children = parent.elements();
		// Without children there is nothing to convert.
		if(children == null) {
			return;
		}
		int size = children.size();
		for(int i=0;i<size;i++) {
			node = (Element)children.get(i);
			locId = node.attributeValue("locID");
			if("p0070".equals(locId)) {
				List grandSon = node.elements();
				if(grandSon == null || grandSon.size() <= 0) {
					continue; // 空节点
				}
				// Only the first grandchild decides the loop type: a color gives 1, a "true" p0137
				// gives 3, a "true" p0138 gives 4, and anything else 2.
				int loopType = 2;
				Element roundColor = (Element)grandSon.get(0);
				String roundColorId = roundColor.attributeValue("locID");
				if("p0165".equals(roundColorId)) {
					String s = roundColor.getText();
					if(s != null && s.length() > 0) {
						effect.setAnchorRgb(NameUtils.parseColorCode(s).getRGB());
						loopType = 1;
					}
				}else if("p0137".equals(roundColorId)) {
					String s = roundColor.getText();
					if(s != null && s.length() > 0 && "true".equals(s)) {
						loopType = 3;
					}
				}else if("p0138".equals(roundColorId)) {
					String s = roundColor.getText();
					if(s != null && s.length() > 0 && "true".equals(s)) {
						loopType = 4;
					}
				}
				effect.setLoopType(loopType);
			}else if("p0071".equals(locId)) { // 解析动画文本
				attrValues = NameUtils.split(node.attributeValue("attrList"));
				if(attrValues.length >= 4) {
					// 分组文本
					String groupText = node.attributeValue(attrValues[0]);
					int type = 0;
					if(groupText != null && groupText.length() > 0) {
						if("all at once".equals(groupText)) {
							type = 0;
						}else if("by word".equals(groupText)) {
							type = 1;
						}else if("by letter".equals(groupText)) {
							type = 2;
						}
						effect.setSplitMode(type);
					}
					String delayText = node.attributeValue(attrValues[1]);
					// Any delay turns auto play on, but a non-empty third attribute then sets auto
					// play to its own value, so "false" there cancels it.
					if(delayText != null && delayText.length() > 0) {
						effect.setAutoPlay(true);
						effect.setDelayTime(NameUtils.parseNumber(delayText));
					}
					String reverseText = node.attributeValue(attrValues[2]);
					if(reverseText != null && reverseText.length() > 0) {
						boolean reverse = false;
						if("true".equals(reverseText)) {
							reverse = true;
						}
						effect.setAutoPlay(reverse);
					}
					
					String autoBackText = node.attributeValue(attrValues[3]);
					if(autoBackText != null && autoBackText.length() > 0) {
						if("true".equals(autoBackText)) {
							effect.setLooping(true);
						}
					}
				}else {
					attrValues = null;
				}
			}else if("p0061".equals(locId)) { // 声音
				String[] attrs = NameUtils.split(node.attributeValue("attrList"));
				String s = node.attributeValue(attrs[0]);
				boolean internalName = false;
				// A built-in sound name stores its index and returns from the whole method, so
				// later siblings of this node are not read.
				for(int i2=0;i2<ActionTarget.textTypeNames.length;i2++) {
					if(ActionTarget.textTypeNames[i2].equalsIgnoreCase(s)) {
						effect.setRepeatCount(i2);
						internalName = true;
						return;
					}
				}
				if(!internalName) {
					// Other sound references are added to the text list; the effect keeps that
					// index and repeat count -1.
					int index = addTextIndex(node, node.attributeValue(attrs[1]));
					if(index >= 0) {
						effect.setAfterIndex(index);
						effect.setRepeatCount(-1);
					}
				}
			}
		}
	}

	/**
	 * 解析动画路径
	 *
	 * @param parent 父节点
	 * @param effect 效果
	 * @param o 对象
	 */
	private void parseStepPaths(Element parent, AnimationEffect effect, ISolidObject o) {
		List children = parent.elements();
		int size = children.size();
		for(int i=0;i<size;i++) {
			Element node = (Element)children.get(i);
			String locId = node.attributeValue("locID");
			if("p0073".equals(locId)) { // 进入效果
				parseEntranceEffects(node, effect);
			}else if("p0074".equals(locId)) { // 退出效果
				parseExitEffects(node, effect);
			}else if("p0075".equals(locId)) { // 强调效果
				parseEmphasisEffects(node, effect);
			}else if("p0133".equals(locId)) { // 动作路径
				// A motion path is recorded as effect type 3, id 0.
				effect.setEffectTypeAndId(3, 0);
				attrValues = NameUtils.split(node.attributeValue("attrList"));
				if(attrValues.length == 1) {
					// 点字符串
					String points = node.attributeValue(attrValues[0]);
					// The arrow is built from the point string, given the writer options and
					// extended data before its flags and rotation are set.
					ISolidObject arrow = ArrowHelper.createShapeWithMediator(workingDoor, points, 1, 1,
						null, -1);
					CellStyle.applyTo(arrow, getWriterOptions());
					ObjectLayouter.extendShapeData(arrow);
					
					if(pathFlags != null && pathFlags.length == 3) {
						arrow.setPathLock(pathFlags[0]);
						arrow.setPathReverse(pathFlags[1]);
						arrow.setPathClose(pathFlags[2]);
					}
					
					arrow.setRotateAngle(0.0F);
					// The arrow is attached to the animated object, and its column number becomes
					// the effect's source id, which parseStep uses to find it again.
					o.addAnimationPath(arrow);
					effect.setSourceId(arrow.getColumnNumber());
				}
			}
		}
	}
	
	// 路径属性
	private boolean[] pathFlags;
	
	/**
	 * 解析动画路径属性
	 *
	 * @param node 节点
	 * @param effect 效果
	 */
	private void parsePathFlags(Element node, AnimationEffect effect) {
		// The flag array is recreated for each p0143 node, so flags the node does not list are
		// false; it then stays in place for later steps until the next p0143.
		pathFlags = new boolean[3];
		List children = node.elements();
		int size = children.size();
		for(int i=0;i<size;i++) {
			Element child = (Element)children.get(i);
			String loc = child.attributeValue("locID");
			if("p0144".equals(loc)) {
				// p0145, p0146 and p0147 accept "true" in any case, and every other text turns the
				// setting off.
				effect.setFillType(NameUtils.parseIntCode(child.getText()));
			}else if("p0145".equals(loc)) {
				if("true".equalsIgnoreCase(child.getText())) {
					effect.setVisible(true);
				}else {
					effect.setVisible(false);
				}
			}else if("p0146".equals(loc)) {
				if("true".equalsIgnoreCase(child.getText())) {
					effect.setEnabled(true);
				}else {
					effect.setEnabled(false);
				}
			}else if("p0147".equals(loc)) {
				if("true".equalsIgnoreCase(child.getText())) {
					effect.setShrinking(true);
				}else {
					effect.setShrinking(false);
				}
			}else if("p0158".equals(loc)) { // 锁定路径
				pathFlags[0] = NameUtils.toBoolean(child.getText(), false);
			}else if("p0159".equals(loc)) { // 反转路径方向
				pathFlags[1] = NameUtils.toBoolean(child.getText(), false);
			}else if("p0160".equals(loc)) { // 闭合
				pathFlags[2] = NameUtils.toBoolean(child.getText(), false);
			}
		}
	}

	/**
	 * 解析UOF进入效果信息转换为简报进入效果
	 *
	 * @param parent 参照节点
	 * @param effect 效果
	 */
	private void parseEntranceEffects(Element parent, AnimationEffect effect) {
		Element effectInstance;
		String ref;
		List children = parent.elements();
		// dir is shared by all children of this node and not reset, so an unmatched direction
		// keeps the value from an earlier child.
		int dir = 0;
		int size = children.size();
		for(int i=0;i<size;i++) {
			effectInstance = (Element)children.get(i);
			ref = effectInstance.attributeValue("locID");
			if("p0080".equals(ref)) {
				// Entrance ids follow the locID: p0080 to p0089 give even ids 0 to 18 and p0090 to
				// p0098 odd ids 1 to 17; the last recognized child wins.
				effect.setEffectTypeAndId(0, 0);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("horizontal".equals(type)) {
							dir = 0;
						}else if("vertical".equals(type)) {
							dir = 1;
						}
					}
					// This entry sets level 3 even when the direction text is empty, unlike most
					// other entries.
					effect.setLevel3(dir);
				}
			}else if("p0081".equals(ref)) {
				effect.setEffectTypeAndId(0, 2);
			}else if("p0082".equals(ref)) {
				effect.setEffectTypeAndId(0, 4);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("in".equals(type)) {
							dir = 0;
						}else if("out".equals(type)) {
							dir = 1;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0083".equals(ref)) {
				effect.setEffectTypeAndId(0, 6);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("left down".equals(type)) {
							dir = 0;
						}else if("left up".equals(type)) {
							dir = 1;
						}
						// 右下、右上按左上处理
						else if("right down".equals(type)) {
							dir = 1;
						}
						else if("right up".equals(type)) {
							dir = 1;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0084".equals(ref)) {
				effect.setEffectTypeAndId(0, 8);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("1".equals(type)) {
							dir = 0;
						}else if("2".equals(type)) {
							dir = 1;
						}else if("3".equals(type)) {
							dir = 2;
						}else if("4".equals(type)) {
							dir = 3;
						}else if("8".equals(type)) {
							dir = 4;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0085".equals(ref)) {
				effect.setEffectTypeAndId(0, 10);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("across".equals(type)) {
							dir = 0;
						}else if("down".equals(type)) {
							dir = 1;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0086".equals(ref)) {
				effect.setEffectTypeAndId(0, 12);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 1) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
				}
			}else if("p0087".equals(ref)) {
				effect.setEffectTypeAndId(0, 14);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("in".equals(type)) {
							dir = 0;
						}else if("out".equals(type)) {
							dir = 1;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0088".equals(ref)) {
				effect.setEffectTypeAndId(0, 16);
			}else if("p0089".equals(ref)) {
				effect.setEffectTypeAndId(0, 18);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("in".equals(type)) {
							dir = 0;
						}else if("out".equals(type)) {
							dir = 1;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0090".equals(ref)) {
				effect.setEffectTypeAndId(0, 1);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("from bottom".equals(type)) {
							dir = 0;
						}else if("from left".equals(type)) {
							dir = 1;
						}else if("from right".equals(type)) {
							dir = 2;
						}else if("from top".equals(type)) {
							dir = 3;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0091".equals(ref)) {
				effect.setEffectTypeAndId(0, 3);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("from bottom".equals(type)) {
							dir = 0;
						}else if("from left".equals(type)) {
							dir = 1;
						}else if("from right".equals(type)) {
							dir = 2;
						}else if("from top".equals(type)) {
							dir = 3;
						}else if("from bottom-left".equals(type)) {
							dir = 4;
						}else if("from bottom-right".equals(type)) {
							dir = 5;
						}else if("from top-left".equals(type)) {
							dir = 6;
						}else if("from top-right".equals(type)) {
							dir = 7;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0092".equals(ref)) {
				effect.setEffectTypeAndId(0, 5);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("from bottom".equals(type)) {
							dir = 0;
						}else if("from left".equals(type)) {
							dir = 1;
						}else if("from right".equals(type)) {
							dir = 2;
						}else if("from top".equals(type)) {
							dir = 3;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0093".equals(ref)) {
				effect.setEffectTypeAndId(0, 7);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("in".equals(type)) {
							dir = 0;
						}else if("out".equals(type)) {
							dir = 1;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0094".equals(ref)) {
				effect.setEffectTypeAndId(0, 9);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("horizontal in".equals(type)) {
							dir = 0;
						}else if("vertical in".equals(type)) {
							dir = 1;
						}else if("horizontal out".equals(type)) {
							dir = 2;
						}else if("vertical out".equals(type)) {
							dir = 3;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0095".equals(ref)) {
				effect.setEffectTypeAndId(0, 11);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("from bottom".equals(type)) {
							dir = 0;
						}else if("from left".equals(type)) {
							dir = 1;
						}else if("from right".equals(type)) {
							dir = 2;
						}else if("from top".equals(type)) {
							dir = 3;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0096".equals(ref)) {
				effect.setEffectTypeAndId(0, 13);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 1) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
				}
			}else if("p0097".equals(ref)) {
				effect.setEffectTypeAndId(0, 15);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}

					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("horizontal".equals(type)) {
							dir = 0;
						}else if("vertical".equals(type)) {
							dir = 1;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0098".equals(ref)) {
				effect.setEffectTypeAndId(0, 17);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 1) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
				}
			}
		}
	}

	/**
	 * 解析UOF退出效果信息转换为简报幻灯片退出效果
	 *
	 * @param parent 参照节点
	 * @param effect 效果
	 */
	private void parseExitEffects(Element parent, AnimationEffect effect) {
		Element effectInstance;
		String ref;
		// 退出
		List children = parent.elements();
		// dir is not reset between children, so an unrecognized direction keeps the previous
		// child's value.
		int dir = 0;
		int size = children.size();
		for(int i=0;i<size;i++) {
			effectInstance = (Element)children.get(i);
			ref = effectInstance.attributeValue("locID");
			if("p0100".equals(ref)) {
				// Exit ids follow the same pattern: p0100 to p0109 give even ids 0 to 18 and p0110
				// to p0118 odd ids 1 to 17, with type 2.
				effect.setEffectTypeAndId(2, 0);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("horizontal".equals(type)) {
							dir = 0;
						}else if("vertical".equals(type)) {
							dir = 1;
						}
					}
					effect.setLevel3(dir);
				}
			}else if("p0101".equals(ref)) {
				effect.setEffectTypeAndId(2, 2);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("to bottom".equals(type)) {
							dir = 0;
						}else if("to left".equals(type)) {
							dir = 1;
						}else if("to right".equals(type)) {
							dir = 2;
						}else if("to top".equals(type)) {
							dir = 3;
						}else if("to bottom-left".equals(type)) {
							dir = 4;
						}else if("to bottom-right".equals(type)) {
							dir = 5;
						}else if("to top-left".equals(type)) {
							dir = 6;
						}else if("to top-right".equals(type)) {
							dir = 7;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0102".equals(ref)) {
				effect.setEffectTypeAndId(2, 4);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("to bottom".equals(type)) {
							dir = 0;
						}else if("to left".equals(type)) {
							dir = 1;
						}else if("to right".equals(type)) {
							dir = 2;
						}else if("to top".equals(type)) {
							dir = 3;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0103".equals(ref)) {
				effect.setEffectTypeAndId(2, 6);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("in".equals(type)) {
							dir = 0;
						}else if("out".equals(type)) {
							dir = 1;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0104".equals(ref)) {
				effect.setEffectTypeAndId(2, 8);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("horizontal in".equals(type)) {
							dir = 0;
						}else if("vertical in".equals(type)) {
							dir = 1;
						}else if("horizontal out".equals(type)) {
							dir = 2;
						}else if("vertical out".equals(type)) {
							dir = 3;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0105".equals(ref)) {
				effect.setEffectTypeAndId(2, 10);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("to bottom".equals(type)) {
							dir = 0;
						}else if("to left".equals(type)) {
							dir = 1;
						}else if("to right".equals(type)) {
							dir = 2;
						}else if("to top".equals(type)) {
							dir = 3;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0106".equals(ref)) {
				effect.setEffectTypeAndId(2, 12);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 1) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
				}
			}else if("p0107".equals(ref)) {
				effect.setEffectTypeAndId(2, 14);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("horizontal".equals(type)) {
							dir = 0;
						}else if("vertical".equals(type)) {
							dir = 1;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0108".equals(ref)) {
				effect.setEffectTypeAndId(2, 16);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 1) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
				}
			}else if("p0109".equals(ref)) {
				effect.setEffectTypeAndId(2, 18);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("in".equals(type)) {
							dir = 0;
						}else if("out".equals(type)) {
							dir = 1;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0110".equals(ref)) {
				effect.setEffectTypeAndId(2, 1);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("from bottom".equals(type)) {
							dir = 0;
						}else if("from left".equals(type)) {
							dir = 1;
						}else if("from right".equals(type)) {
							dir = 2;
						}else if("from top".equals(type)) {
							dir = 3;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0111".equals(ref)) {
				effect.setEffectTypeAndId(2, 3);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("in".equals(type)) {
							dir = 0;
						}else if("out".equals(type)) {
							dir = 1;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0112".equals(ref)) {
				effect.setEffectTypeAndId(2, 5);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("left down".equals(type)) {
							dir = 0;
						}else if("left up".equals(type)) {
							dir = 1;
						}else if("right down".equals(type)) {
							dir = 1;
						}else if("right up".equals(type)) {
							dir = 1;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0113".equals(ref)) {
				effect.setEffectTypeAndId(2, 7);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("1".equals(type)) {
							dir = 0;
						}else if("2".equals(type)) {
							dir = 1;
						}else if("3".equals(type)) {
							dir = 2;
						}else if("4".equals(type)) {
							dir = 3;
						}else if("8".equals(type)) {
							dir = 4;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0114".equals(ref)) {
				effect.setEffectTypeAndId(2, 9);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("across".equals(type)) {
							dir = 0;
						}else if("down".equals(type)) {
							dir = 1;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0115".equals(ref)) {
				effect.setEffectTypeAndId(2, 11);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 1) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
				}
			}else if("p0116".equals(ref)) {
				effect.setEffectTypeAndId(2, 13);
				attrValues = NameUtils.split(effectInstance.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = effectInstance.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = effectInstance.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						if("in".equals(type)) {
							dir = 0;
						}else if("out".equals(type)) {
							dir = 1;
						}
						effect.setLevel3(dir);
					}
				}
			}else if("p0117".equals(ref)) {
				effect.setEffectTypeAndId(2, 15);
			}else if("p0118".equals(ref)) {
				effect.setEffectTypeAndId(2, 17);
			}
		}
	}
	
	/**
	 * 解析UOF强调效果信息转换为简报幻灯片强调效果
	 *
	 * @param parent 参照节点
	 * @param effect 效果
	 */
	private void parseEmphasisEffects(Element parent, AnimationEffect effect) {
		Element node;
		String refValue;
		List children = parent.elements();
		int dir = 0;
		int size = children.size();
		for(int i=0;i<size;i++) {
			node = (Element) children.get(i);
			refValue = node.attributeValue("locID");

			if("p0120".equals(refValue)) {
				effect.setEffectTypeAndId(1, 0);
				attrValues = NameUtils.split(node.attributeValue("attrList"));
				if(attrValues.length == 4) {
					// 速度
					String speedType = node.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String objectColor = node.attributeValue(attrValues[1]);
					if(objectColor != null && objectColor.length() > 0) {
						if("horizontal".equals(objectColor)) {
							dir = 0;
						}else if("vertical".equals(objectColor)) {
							dir = 1;
						}else if("both".equals(objectColor)) {
							dir = 2;
						}
					}
					// The color mode is written even when the direction attribute is empty, then
					// keeps dir from earlier children.
					effect.setColorMode(dir);
					
					String mount = node.attributeValue(attrValues[2]);
					if(mount != null && mount.length() > 0) {
						int mode = 0;
						float value = 0.25f;
						// Preset amounts give mode 0 to 3 with scale 0.25, 0.5, 1.5 and 4; unknown
						// text keeps mode 0 and 0.25.
						if(ActionTarget.amountNames[0].equals(mount)) {
							mode = 0;
							value = 0.25f;
						}else if(ActionTarget.amountNames[1].equals(mount)) {
							mode = 1;
							value = 0.5f;
						}else if(ActionTarget.amountNames[2].equals(mount)) {
							mode = 2;
							value = 1.5f;
						}else if(ActionTarget.amountNames[3].equals(mount)) {
							mode = 3;
							value = 4f;
						}
						
						effect.setFillType(mode);
						effect.setOpacityScale(value);
					}
					
					String textFillAmount = node.attributeValue(attrValues[3]);
					if(textFillAmount != null && textFillAmount.length() > 0) {
						effect.setFillType(-1);
						// A custom amount overrides the preset with mode -1; it is taken as a
						// factor, rounded half up to two decimals of a percentage, so "1.23456"
						// gives 123.456, then 123.46, then 1.2346. Unreadable text falls back to
						// 1.5.
						float value = NameUtils.parseFloat(textFillAmount, 1.5f) * 100.0f;
						effect.setOpacityScale(new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() / 100.0f);
					}
				}
			}else if("p0121".equals(refValue)) {
				effect.setEffectTypeAndId(1, 2);
				attrValues = NameUtils.split(node.attributeValue("attrList"));
				if(attrValues.length == 2) {
					// 速度
					String speedType = node.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String colorType = node.attributeValue(attrValues[1]);
					if(colorType != null && colorType.length() > 0) {
						effect.setStrokeId(NameUtils.parseColorCode(colorType).getRGB());
					}
				}
			}else if("p0122".equals(refValue)) {
				effect.setEffectTypeAndId(1, 6);
				attrValues = NameUtils.split(node.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String text = node.attributeValue(attrValues[0]);
					if(text != null && text.length() > 0) {
						effect.setText(text);
					}
					
					text = node.attributeValue(attrValues[1]);
					if(text != null && text.length() > 0) {
						effect.setEasing(parseRepeatCount(text));
					}
				}
			}else if("p0123".equals(refValue)) {
				effect.setEffectTypeAndId(1, 8);
				attrValues = NameUtils.split(node.attributeValue("attrList"));
				if(attrValues.length == 4) {
					// 速度
					String speedType = node.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					
					String groupText = node.attributeValue(attrValues[1]);
					if(groupText != null && groupText.length() > 0) {
						// "true" selects group 0 and any other text group 1.
						if("true".equals(groupText)) {
							effect.setGroupId(0);
						}else {
							effect.setGroupId(1);
						}
					}
					
					int dir1 = 90;
					String styleText = node.attributeValue(attrValues[2]);
					if(styleText != null && styleText.length() > 0) {
						int mode = 0;
						// Spin styles set mode and degrees: quarter 0 and 90, half 1 and 180, full
						// 1 and 360, two spins 1 and 720; unknown text keeps 0 and 90.
						if("quarter spin".equals(styleText)) {
							mode = 0;
							dir1 = 90;
						}else if("half spin".equals(styleText)) {
							mode = 1;
							dir1 = 180;
						}else if("full spin".equals(styleText)) {
							mode = 1;
							dir1 = 360;
						}else if("two spins".equals(styleText)) {
							mode = 1;
							dir1 = 720;
						}
						effect.setFillType(mode);
						effect.setOpacityScale(dir1);
					}
					
					styleText = node.attributeValue(attrValues[3]);
					if(styleText != null && styleText.length() > 0) {
						// A custom spin overrides with mode -1 and its degree value, defaulting to
						// 360 when unreadable.
						effect.setFillType(-1);
						float frequency = NameUtils.parseFloat(styleText, 360.0F);
						effect.setOpacityScale(frequency);
					}
				}
			}else if("p0124".equals(refValue)) {
				effect.setEffectTypeAndId(1, 1);
				attrValues = NameUtils.split(node.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = node.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					
					String colorType = node.attributeValue(attrValues[1]);
					if(colorType != null && colorType.length() > 0) {
						effect.setStrokeId(NameUtils.parseColorCode(colorType).getRGB());
					}
				}
			}else if("p0125".equals(refValue)) {
				effect.setEffectTypeAndId(1, 3);
				attrValues = NameUtils.split(node.attributeValue("attrList"));
				if(attrValues.length == 3) {
					String speedType = node.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String type = node.attributeValue(attrValues[1]);
					if(type != null && type.length() > 0) {
						int mode = 0;
						if(ActionTarget.amountNames[0].equals(type)) {
							mode = 0;
						}else if(ActionTarget.amountNames[1].equals(type)) {
							mode = 1;
						}else if(ActionTarget.amountNames[2].equals(type)) {
							mode = 2;
						}else if(ActionTarget.amountNames[3].equals(type)) {
							mode = 3;
						}
						effect.setFillType(mode);
					}
					
					type = node.attributeValue(attrValues[2]);
					if(type != null && type.length() > 0) {
						// A custom amount overrides with mode -1 and defaults to 150 when
						// unreadable.
						effect.setFillType(-1);
						float value = NameUtils.parseFloat(type, 150.0F);
						effect.setOpacityScale(value);
					}
				}
			}else if("p0126".equals(refValue)) {
				effect.setEffectTypeAndId(1, 5);
				attrValues = NameUtils.split(node.attributeValue("attrList"));
				if(attrValues.length == 2) {
					String speedType = node.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						effect.setTiming(parseSpeed(speedType));
					}
					String colorType = node.attributeValue(attrValues[1]);
					if(colorType != null && colorType.length() > 0) {
						effect.setStrokeId(NameUtils.parseColorCode(colorType).getRGB());
					}
				}
			}else if("p0127".equals(refValue)) {
				effect.setEffectTypeAndId(1, 7);
				attrValues = NameUtils.split(node.attributeValue("attrList"));
				if(attrValues.length == 3) {
					String speedType = node.attributeValue(attrValues[0]);
					if(speedType != null && speedType.length() > 0) {
						// Values 25, 50, 75 and 100 give modes 0 to 3; other text gives 1, the
						// same as 50.
						int mode = 1;
						if("25".equals(speedType)) {
							mode = 0;
						}else if("50".equals(speedType)) {
							mode = 1;
						}else if("75".equals(speedType)) {
							mode = 2;
						}else if("100".equals(speedType)) {
							mode = 3;
						}
						effect.setFillType(mode); // 选项：0：25,1:50,2:75,3:100
					}
					String alphaType = node.attributeValue(attrValues[1]);
					if(alphaType != null && alphaType.length() > 0) {
						// A custom transparency overrides with mode -1 and defaults to 50 when
						// unreadable.
						effect.setFillType(-1);
						float value = NameUtils.parseFloat(alphaType, 50.0F);
						effect.setOpacityScale(value);
					}
					String speedText = node.attributeValue(attrValues[2]);
					if(speedText != null && speedText.length() > 0) {
						effect.setEasing(parseRepeatCount(speedText));
					}
				}
			}
		}
	}

	/**
	 * 解析速度
	 *
	 * @param type 速度
	 * @return 整型值
	 */
	private int parseSpeed(String type) {
		// Unknown text gives 0, the same as "very slow", unlike parseStepTiming where unknown
		// speed gives 2.
		int speedType = 0;
		if("very slow".equals(type)) {
			speedType = 0;
		}else if("slow".equals(type)) {
			speedType = 1;
		}else if("medium".equals(type)) {
			speedType = 2;
		}else if("fast".equals(type)) {
			speedType = 3;
		}else if("very fast".equals(type)) {
			speedType = 4;
		}
		return speedType;
	}

	/**
	 * 解析重复次数
	 *
	 * @param value 类型
	 * @return 速度
	 */
	private int parseRepeatCount(String value) {
		// Values map 5.0, 3.0, 2.0, 1.0 and 0.5 to 0 through 4 and both until-phrases to 5;
		// unknown text gives 0, the same as "5.0".
		int speedType = 0;
		if("5.0".equals(value)) {
			speedType = 0;
		}else if("3.0".equals(value)) {
			speedType = 1;
		}else if("2.0".equals(value)) {
			speedType = 2;
		}else if("1.0".equals(value)) {
			speedType = 3;
		}else if("0.5".equals(value)) {
			speedType = 4;
		}else if("until next click".equals(value)) {
			speedType = 5;
		}else if("until end of slide".equals(value)) {
			speedType = 5;
		}
		return speedType;
	}
	
	@Override
	public boolean stopParser() {
		// Always false, so parsing is never cut short from here.
		return false;
	}

	@Override
	public int getParsingFileType() {
		return 23;
	}
	
	@Override
	public void endDocument(Document xml) {
		// ignore
	}

	@Override
	public Document2 getPage() {
		// The binder read from rootDoor in initialize.
		return rootDocument;
	}

	@Override
	public DoorData[] getSolidObjects() {
		// Only the root container is reported; workingDoor is not listed separately.
		return new DoorData[] {rootDoor};
	}

	@Override
	public void release() {
		// Deferred settings are applied before the root tree is disposed, while indexById still
		// maps slide identifiers.
		if(rootElement != null) {
			Element settingsNode = findElementByName("uof/演示文稿");
			if(settingsNode != null) {
				applySettings(settingsNode);
			}
			
			rootElement.dispose();
			rootElement = null;
		}
		
		// Master formatting runs while pageConfig is still set; it is cleared further down.
		if(settingsNode != null) {
			parseMasterFormat(settingsNode);
		}
		
		if(formulas != null) {
			formulas.reset(locked);
		}
		
		ObjectLayouter.clearFcReadFlags(workingDoor);
		
		// Closes the root layer opened by the first default or text placeholder styling.
		if(rootOpened) {
			flushSection();
			rootOpened = false;
		}
		
		// Offsets apply only when both marked slides were found and the background uses fill type
		// 1; begin 2, end 5 and selection index 1 give offsets 3 and 6.
		if(beginIndex != -1 && endIndex != -1
			&& pageConfig.getFillType() == 1) {
			pageConfig.setOffsetX(beginIndex + pageConfig.getSelectionIndex());
			pageConfig.setOffsetY(endIndex + pageConfig.getSelectionIndex());
		}
		
		if(pendingNames != null && pendingNames.size() > 0) {
			AppContext2 ar = workingDoor.getBinder().getContext();
			// The loop runs over the count reported for slot 30, reading the pending name at the
			// same position.
			int s = workingDoor.getFlags(30);
			for(int c=0;c<s;c++) {
				String name = (String)pendingNames.get(c);
				if(!ColorParser.hasText(name)) {
					continue;
				}
				// A name that resolves to a slide points the link at slot (30, c) to that slide
				// index and takes the range from that slide's title.
				Integer index = (Integer)indexById.get(name);
				if(index != null) {
					BorderState hlink = (BorderState)workingDoor.getAt(
						30, c);
					hlink.setIndex(index);
					hlink.setRange(ar, 1, 
						((PresentationSlide)rootDoor.getAt(
						104, 
						index.intValue()
						)).getTitle()
					);
				}
			}
		}
		
		// 设置文本序列集合
		if(textList != null) {
			// The shared text list becomes the page's array of text names in the same order, so
			// indexes from addTextIndex stay valid.
			int size = textList.size();
			String[] items = new String[size];
			for(int i=0;i<size;i++) {
				items[i] = (String)textList.get(i);
			}
			pageConfig.setTextNames(items);
		}
		
		// A document without any master still gets one, labelled "Slide母版", in the next slot-101
		// position.
		if(!masterCreated) {
			// 母版
			SlideElement g = new GridKey();
			((GridKey)g).setHeaderFlag(1);// 母版对象的标记
			g.setModel(pageConfig);
			g.setDoor(workingDoor);
			g.setSlot(objectCounter);
			
			((GridKey)g).setLabel("Slide母版");
			rootDoor.setAt(101, objectCounter++, g);

			masterCreated = true;
		}
		
		// 修订页面模式
		if(pageConfig.getDocumentType() == 7
			&& rootDoor.getAt(100, 1) == null
			) {
			pageConfig.setDocumentType(0);
		}
		else if (pageConfig.getDocumentType() == 8
				&& rootDoor.getAt(103, 0) == null) {
			pageConfig.setDocumentType(0);
		}
		
		// The view is refreshed and event 90 fired before references are dropped.
		DocUtil.refresh(owner, layoutDocument);
		
		InputContextNotifier.events.fire(90);
		
		// 去除引用对象
		pageConfig = null;
		
		// 去除配色方案
		if(colorSchemes != null) {
			colorSchemes.clear();
			colorSchemes = null;
		}
		
		if(defaultSchemes != null) {
			defaultSchemes.clear();
			defaultSchemes = null;
		}
		
		effectIds = null;
		
		if(shapesById != null) {
			shapesById.clear();
			shapesById = null;
		}
		
		if(shapeOffsets != null) {
			shapeOffsets.clear();
			shapeOffsets = null;
		}
		
		if(textList != null) {
			textList.clear();
			textList = null;
		}
		
		// 属性
		attrValues = null;
		
		// 幻灯片标识符
		if(indexById != null) {
			indexById.clear();
			indexById = null;
		}

		if(layoutElements != null) {
			layoutElements.clear();
			layoutElements = null;
		}
		
		if(fillStyles != null) {
			fillStyles.clear();
			fillStyles = null;
		}

		// The busy flag set in initialize is cleared only here, after all maps are released.
		InputContextNotifier.busy = false;

		// The base class finishes its release last.
		super.finishRelease();
	}

	@Override
	public void prepare() {
		// The color index runs before the demo slides, and both detach their sections before the
		// rest of the tree is handled.
		loadColorIndex();
		loadDemoSlides();
		
		// -1 means a marked slide was not found; release needs both set to use them.
		beginIndex = -1;
		endIndex = -1;
	}
	
	@Override
	public void handleElement(Element e) {
	}

	@Override
	public void finish() {
		// ignore
	}
	
	@Override
	protected boolean isParsing() {
		// Reports whether parseSlide or parseAnimations is walking children.
		return parsing;
	}
	
	/** 文档模型 */
	private DocumentModel pageConfig;
	/** 配色方案集，使用哈希表快速定位，ColorPalette */
	private HashMap colorSchemes;
	/** 默认方案 */
	private Vector defaultSchemes;
	/** 标识符 */
	private String[] effectIds;
	/** 开始和结束位置 */
	private int beginIndex, endIndex;
	/** 幻灯片计数器 */
	private int effectCounter;
	/** 母版和版式映射 */
	private HashMap shapesById, shapeOffsets;
	/** 文本列表集 */
	private Vector textList;
	/** 辅助属性 */
	private String[] attrValues;
	/** 标识符映射 */
	private HashMap indexById;
	/** 过渡效果 */
	private Transition transition;
	/** 对象计数器 */
	private int objectCounter;
	/** 是否创建了母版 */
	private boolean masterCreated;
	/** 幻灯片序列 */
	private int slideSeq = 1, layerBase, pendingSlide;
	/** 页面版式节点 */
	private HashMap layoutElements;
	/** 文本样式 */
	private HashMap textStyles;
	/** 是否打开了根节点样式分组 */
	private boolean rootOpened;
	/** 颜色索引样式 */
	private HashMap fillStyles;
	/** 设置节点 */
	private Element settingsNode;
	/** 是否在解析 */
	private boolean parsing;
	
	/**
	 * Defaults to false; applyObjectStyle reads it to drop spacing for placeholder types 6 to 9.
	 */
	boolean compatMode;
}
