package app.animation.effect2;
import emo.uof.handlers.NameUtils;
import emo.uof.handlers.UofConstants;
import emo.system.AppContext2;

import app.attrs.AttributeSet2;
import app.style2.AttrStyleManager;
import app.numfmt.NumberParser;
import app.export.html.ColorParser;
import app.drawing.reader.ObjectLayouter;
import app.doc.field.FormatUtils;
import app.chart.style.ColorPalette;
import app.slide.layout.PageTemplate;
import app.imagecache.DocumentModel;
import app.base.model.defaults.DefaultValues;
import app.uof.loader.attrs.AttrOps;
import app.uof.loader.ContentLoader;
import app.uof.util.DocUtil;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.milato.Element;
import app.text.table.LocaleOptions;
import app.chart.style.Item;
import app.chart.style.LayoutRecord;
import app.drawing.reader.ObjectRecordWriter;
import app.slide.layout.ChartSelector;
import app.slide.layout.GridKey;
import app.slide.layout.SheetModel;
import emo.interfaces.graphics.ISolidObject;
import app.shape.draw.ShapeUtil;
import app.sheet.edit5.AttrApplier;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationScheme;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.ShapeGroup;
import app.slide.layout.SlideLayout;
import app.editor.input.TextContent;
import java.math.BigDecimal;
import org.apache.commons.lang.StringUtils;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.SolidContentInterface;
import app.attrs.TextLeaf;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.style2.TextEditUtil;
import app.editor.list.format.ListFormatUtil;
import app.shape.edit.ArrowHelper;
import app.hyperlink.dialog.BorderState;
import app.layout.paragraph.range.TextRange;
import app.placeholder.PlaceholderTypes;

/**
 * Reads a presentation document into the page and style models: styles, colour schemes and
 * document settings first, then masters, then slides. Failures are logged, not thrown, so a
 * damaged part leaves the rest of the load in place.
 */
// Reads slides, their notes, transitions and animation sequences.
/**
 * Reads one animation sequence element into an AnimationEffect. The hasMasterLayout field carries
 * state from readTiming back to readObjectEffect, so one instance must not parse two elements at
 * once.
 *
 * 动画效果解析器。
 *
 * <p>按照 UOF 动画效果的 XML 元素嵌套结构逐层解析，将效果编号及其速度、方向、颜色、
 * 尺寸、角度等参数写入 {@link AnimationEffect}。
 *
 * 动画效果解析器：根据动画节点的子节点名称，把对应的效果编号和属性设置到 AnimationEffect 对象上。
 *
 * This parser reads animation and path data from the document elements. For each shape it builds
 * the text paragraphs and ranges its animation is bound to.
 */
public class AnimationEffectParser extends ContentLoader
{
	/**
	 * Embedded sound file names in first-registration order, filled by registerSound. A name's
	 * position in this list is the index that transitions and effects store, and load copies the
	 * list into the page model at the end, so entries must never be reordered or removed while
	 * loading.
	 */
	private Vector fontNameList;

	/**
	 * Colour palettes keyed by scheme id, built by loadColorSchemes and looked up by
	 * applyColorScheme. It stays null when the document has no scheme list, and then every lookup
	 * falls back to preset 0.
	 */
	private HashMap colorSchemes;

	/**
	 * The same palettes as colorSchemes, in document order and including entries whose id repeats.
	 * applyColorSchemes appends the ones that match no preset to each slide master's scheme list.
	 */
	private Vector colorSchemeList;

	private HashMap headerMap;

	private HashMap headerMapID;

	/**
	 * Copied from the page model in load and used as the first key of every paragraph-index slot
	 * written to doorData by the append helpers.
	 */
	private int layoutType;

	/**
	 * Master id to the style-level offset (baseIndex) of that master. buildSlide reads it to
	 * restore baseIndex for a slide that references the master. Entries are made for type codes 0,
	 * 1 and 3, never for type code 2.
	 */
	private HashMap effectMap;

	/**
	 * Next slot under store key 101. Only masters of type code 0 and 1 take a slot, so slots are
	 * consecutive across both kinds and a title master's slot directly follows its slide master's
	 * slot.
	 */
	private int masterCount;

	/**
	 * The last element of its kind kept by loadSlidesAndNotes. applyHeaderFooterToSheets reads its
	 * attributes and releaseResources disposes it.
	 */
	private Element headerFooterElement;

	private int slideCount;

	/**
	 * Running position for paragraph-index entries in doorData. Every helper that writes one
	 * post-increments it, so the entries keep the order in which shapes were processed.
	 */
	private int animationOrder;

	/**
	 * Text position saved before a new entry while a sequence is already running; startSequence
	 * copies it into lastPos and textPos on the first call of a sequence.
	 */
	private long timestamp;

	/**
	 * True only while loadMasters runs. appendAnimationEffect uses it to mark placeholder types 6
	 * to 9 as header/footer text for the checkFreeTable call, so the marking never happens for
	 * slides or notes.
	 */
	private boolean inMasterPage;

	// 定时中已按触发对象登记效果时置为 true，此时不再返回对象
	private boolean hasMasterLayout;

	/**
	 * Page model created in load; most document-level readers write their settings into it, and
	 * releaseResources sets it to null.
	 */
	protected DocumentModel pageSetup;

	/**
	 * Element by id from loadSlidesAndNotes. Masters and slides pick their header/footer settings
	 * from it through a reference attribute, and a repeated id keeps the later element.
	 */
	private Hashtable footers;

	/**
	 * Layout id to LayoutRecord, filled by loadPageLayouts, with its initial capacity set to the
	 * number of sibling elements of the first qualifying layout.
	 */
	private Hashtable idTable;

	/**
	 * Style element by id, holding sentence styles and text styles. loadMasterContent resolves a
	 * master's text-style reference here, and applyFontStyle reads bold, italic and underline
	 * children from it.
	 */
	private HashMap elementById;

	/**
	 * Pre-incremented by each slide master before being multiplied by 18, so the first slide
	 * master gets offset 36, the second 54 and the third 72.
	 */
	private int defaultLevel = 1;

	/**
	 * Style-level offset of the master or page being read. loadMasters sets it per master (36, 54,
	 * … for slide masters, the linked slide master's value for title masters, 0 for type code 2, 9
	 * for type code 3), buildSlide sets it per slide, and loadNotes sets 9.
	 */
	private int baseIndex;

	/**
	 * Frame index of the slide whose id equals the first entry of fontNames; load adds
	 * pageNumberStart to it when loadSlideshow chose fill type 1.
	 */
	private int firstSlideIndex;

	/**
	 * Frame index of the slide whose id equals the second entry of fontNames, used together with
	 * firstSlideIndex in load.
	 */
	private int endPos;

	/**
	 * The master of type code 3 built in loadMasters. beginGroup falls back to its style index for
	 * kind-5 objects that have no style index of their own.
	 */
	private PageTemplate parentNode;

	/**
	 * Two-entry split of a non-custom slide sequence, set by loadSlideshow. loadSlides compares
	 * each slide id with both entries; it stays null when no such sequence was read.
	 */
	private String[] fontNames;

	/**
	 * First page number from the page-number format, 1 when missing or not a number. load adds it
	 * to the two frame indexes.
	 */
	private int pageNumberStart = 1;

	public AnimationEffectParser(String url, String file, int mode)
	{
		super(url, file, mode);
	}

	@Override
	public void load(AppContext2 appCtx, int docType)
	{
		// Set before anything else and cleared in the finally block, so the application sees
		// loading during the whole pass, even when a reader throws.
		this.appContext = appCtx;
		this.appContext.loading = true;

		try
		{
			// docType 1 opens the id as a document; any other value opens it as a template.
			this.document = docType == 1 ? this.appContext.getDocumentManager().openDocument(this.id)
					: this.appContext.getDocumentManager().openTemplate(this.id);

			this.docProps = this.document.getDocProps();
			this.docLayout = this.document.getLayout();
			this.layoutKey = this.docLayout.getLayoutKey();
			this.layoutCache.register(this.layoutKey);

			// The page model starts with printable, visible, selectable and grouped turned off.
			// loadDateFooter, given no slide model, later writes printable and grouped again from
			// the first master's footer settings.
			this.pageSetup = FormatUtils.createPageModel(this.document);
			this.pageSetup.setModeText();
			this.pageSetup.setPrintable(false);
			this.pageSetup.setVisible(false);
			this.pageSetup.setSelectable(false);
			this.pageSetup.setGrouped(false);
			// The style model is built on top of the page model, so the page model must exist
			// first; its style manager is kept for the paragraph-style readers.
			this.model = FormatUtils.createStyleModel(this.document, this.pageSetup);
			this.styleManager = (AttrStyleManager) this.model.getStyleManager();
			this.layoutType = this.pageSetup.getLayoutType();
			this.pageSize = this.pageSetup.getDefaultSizeWithMargin();
			this.printSize = this.pageSize;

			// attrOps is created before any reader runs because the style and anchor readers write
			// through it.
			this.attrOps = new AttrOps(this, this.docProps);

			// The order matters: loadStyles fills elementById used by loadMasterContent,
			// loadColorSchemes fills the palette list used by applyColorSchemes, and
			// loadDocumentInfo fills footers and headerFooterElement used by loadMasters and
			// buildSlide.
			this.initDocument();
			this.loadStyles();
			this.initState();
			this.loadColorSchemes();
			this.loadDocumentInfo();


			// Progress goes to 30 here, to 50 after the masters, from 50 toward 90 across the
			// slides in loadSlides, and to 90 at the end.
			if (appContext != null)
				this.appContext.progress.setValue(30);

			// 读取母版与幻灯片
			Element docNode = this.getMainElement();
			if (docNode != null)
			{
				// Masters are read before slides because buildSlide resolves each slide's master
				// reference through fieldMap and effectMap, which loadMasters fills.
				Element masterPageElem = docNode.element("\u6bcd\u7248\u96c6_6C0C");

				if (masterPageElem != null)
				{// 母版页
					// The flag brackets loadMasters only, so header/footer marking in
					// appendAnimationEffect applies to master placeholders and not to slide
					// placeholders.
					this.inMasterPage = true;
					this.loadMasters(masterPageElem);
					this.inMasterPage = false;
					// Runs only when a master container was present, after all masters were read.
					this.applyHeaderFooterToSheets();
				}

				if (appContext != null)
					this.appContext.progress.setValue(50);

				// Without the slide container the document ends up with masters and settings only.
				Element slidesElem = docNode.element("\u5e7b\u706f\u7247\u96c6_6C0E");
				if (slidesElem != null)
					this.loadSlides(slidesElem);
			}

			if (this.pendingSync)
			{
				this.reportProgress(14);
			}

			// The sound names are copied in list order so that the index returned by registerSound
			// is also the position in the array the page model receives.
			if (this.fontNameList != null)
			{
				int fontCount = this.fontNameList.size();
				String[] names = new String[fontCount];

				for (int i = 0; i < fontCount; i++)
				{
					names[i] = (String) this.fontNameList.get(i);
				}
				this.pageSetup.setStringProperties(names);
			}

			DocUtil.attachModel(this.targetRef, this.model);
			ObjectLayouter.clearFcReadFlags(this.docProps);
			// Both indexes must differ from -1 and loadSlideshow must have chosen fill type 1.
			// Example: firstSlideIndex 2, endPos 5 and pageNumberStart 1 give offsets 3 and 6.
			if (this.firstSlideIndex != -1 && this.endPos != -1)
			{
				if (this.pageSetup.getFillType() == 1)
				{
					this.pageSetup.setOffsetX(this.firstSlideIndex + this.pageNumberStart);
					this.pageSetup.setOffsetY(this.endPos + this.pageNumberStart);
				}
			}


			// Runs after loadSlides because it resolves border-state names through shapeMap, which
			// loadSlides fills.
			this.bindTargetData();

			if (this.attrOps != null)
			{
				// Pending work is flushed before attrOps commits, so the commit includes it.
				this.flushPending();
				this.attrOps.commit();
			}

			if (appContext != null)
				this.appContext.progress.setValue(90);
		}
		catch (Exception e)
		{
			// Any exception that escapes a reader ends the load here; the finally block still
			// clears the loading flag and releases the tables.
			ObjectLayouter.logException(e);
		}
		finally
		{
			this.appContext.loading = false;
			// releaseResources empties every lookup table, so ids read during load can no longer
			// be resolved after this point.
			this.releaseResources();
		}
	}

	private void loadStyles()
	{
		try
		{
			// One try block covers the whole loop, so an exception in any style group stops the
			// groups after it while keeping the ones already read.
			Element bodyElem = this.getBodyElement();
			if (bodyElem == null)
				return;

			List children = bodyElem.elements();
			if (children == null)
				return;

			int count = children.size();
			for (int i = 0; i < count; i++)
			{

				Element elem = (Element) children.get(i);
				if (elem == null)
					continue;

				String tag = elem.getName();

				// Children are handled in document order and unknown tags are ignored; a tag that
				// appears twice is read twice, later ids replacing earlier ones in the maps.
				if ("\u5b57\u4f53\u96c6_990C".equals(tag))
				{
					this.loadFontSet(elem);
				}
				else if ("\u81ea\u52a8\u7f16\u53f7\u96c6_990E".equals(tag))
				{
					this.loadNumberingStyles(elem);
				}
				else if ("\u53e5\u5f0f\u6837\u96c6_990F".equals(tag))
				{
					this.loadSentenceStyles(elem);
				}
				else if ("\u6bb5\u843d\u5f0f\u6837\u96c6_9911".equals(tag))
				{
					this.loadParagraphStyles(elem);
				}
				else if ("\u6587\u672c\u5f0f\u6837\u96c6_9913".equals(tag))
				{
					this.loadTextStyles(elem);
				}
			}
		}
		catch (Exception e)
		{
			ObjectLayouter.logException(e);
		}
	}

	private void loadSentenceStyles(Element segTable) throws Exception
	{
		List children = segTable.elements();
		if (children == null)
			return;

		AttributeSet2 st = null;
		int count = children.size();
		for (int i = 0; i < count; i++)
		{

			Element elem = (Element) children.get(i);
			if (elem == null)
				continue;

			String tag = elem.getName();
			if ("\u53e5\u5f0f\u6837_9910".equals(tag))
			{

				// Elements without an id are skipped because the id is the key of both maps filled
				// below.
				String idStr = elem.attributeValue("\u6807\u8bc6\u7b26_4100");
				if (ColorParser.hasText(idStr))
				{
					if (this.elementById == null)
					{
						this.elementById = new HashMap();
					}
					// The raw element is kept so applyFontStyle can later read its bold, italic
					// and underline children by the same id.
					this.elementById.put(idStr, elem);

					// Each style starts from the shared defaults before readStyleRecord overlays
					// the element's own values.
					st = new AttributeSet2(DefaultValues.DEFAULT);
					this.readStyleRecord(elem, st, null);
					if (this.styleMap == null)
					{
						this.styleMap = new HashMap();
					}
					// Keyed by the id's hashCode(). A paragraph style with the same id that
					// carries sentence properties later stores its own entry under the same key
					// and replaces this one.
					this.styleMap.put(idStr.hashCode(), st);
				}
			}
		}
	}

	private void loadParagraphStyles(Element segTable) throws Exception
	{
		List children = segTable.elements();
		if (children == null)
			return;

		AttributeSet2 c = null;
		int count = children.size();
		for (int i = 0; i < count; i++)
		{

			Element elem = (Element) children.get(i);
			if (elem == null)
				continue;

			if ("\u6bb5\u843d\u5f0f\u6837_9912".equals(elem.getName()))
			{

				String idStr = elem.attributeValue("\u6807\u8bc6\u7b26_4100");
				if (ColorParser.hasText(idStr))
				{
					// The name attribute is dereferenced directly, so it must be present; it
					// decides between outline styles and ordinary paragraph styles.
					String styleName = elem.attributeValue("\u540d\u79f0_4101");

					c = new AttributeSet2(DefaultValues.DEFAULT);
					// Names equal, ignoring case, to entry 2 or entry 1 of STYLE_TYPE_NAMES become
					// outline styles of style type 2, read with outline handling on and level
					// argument -1.
					if (styleName.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[2])
							|| styleName.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[1]))
					{

						this.styleManager.setStyleType(c, 2);
						this.readParagraphStyle(elem, c, true, -1, false);

						// 设置大纲的显示
						int level = this.styleManager.getStyleLevel(c);
						// Levels 1 to 8 map to slots 1 to 8, or 10 to 17 for name entry 1.
						// Example: level 3 under entry 1 gives slot 12. The slot is the value in
						// styleIdMap and the index in docProps property 50.
						if (level > 0 && level <= 8)
						{
							int l = level;
							if (styleName.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[1]))
								l += 9;

							this.styleIdMap.put(idStr.hashCode(), l);
							this.docProps.setProperty(50, l, c.getRawAttributes(null));
						}
						else if (level == 0 && styleName.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[2]))
						{
							this.styleIdMap.put(idStr.hashCode(), 9);
							this.docProps.setProperty(50, 9, c.getRawAttributes(null));
						}
					}
					else
					{
						// Ordinary paragraph styles are read without outline handling, with -2 as
						// the level argument, and stored by id hash.
						this.readParagraphStyle(elem, c, false, -2, false);
						if (this.paragraphStyleMap == null)
							this.paragraphStyleMap = new HashMap();

						this.paragraphStyleMap.put(idStr.hashCode(), c);

						// A nested sentence-property child gives the paragraph its own character
						// style, stored in styleMap under the same id hash as the paragraph.
						Element lvprop = elem.element("\u53e5\u5c5e\u6027_4158");
						if (lvprop != null)
						{
							AttributeSet2 lc = new AttributeSet2(DefaultValues.DEFAULT);
							this.readStyleRecord(lvprop, lc, null);
							if (this.styleMap == null)
								this.styleMap = new HashMap();
							this.styleMap.put(idStr.hashCode(), lc);
						}
					}
				}
			}
		}
	}

	private void loadTextStyles(Element segTable) throws Exception
	{
		List children = segTable.elements();
		if (children == null)
			return;

		String idStr;
		int count = children.size();
		for (int i = 0; i < count; i++)
		{

			Element elem = (Element) children.get(i);
			if (elem == null)
				continue;

			String tag = elem.getName();

			if ("\u6587\u672c\u5f0f\u6837_9914".equals(tag))
			{

				// Text-style elements carry an id attribute of their own, different from the one
				// sentence and paragraph styles use.
				idStr = elem.attributeValue("\u6807\u8bc6\u7b26_9909");

				if (ColorParser.hasText(idStr))
				{
					if (this.elementById == null)
					{
						this.elementById = new HashMap();
					}
					// Registered before its children are read, so loadMasterContent can later hand
					// this element to applyTextStyle by the master's reference.
					this.elementById.put(idStr, elem);

					// The children of a text style are also read as ordinary paragraph styles, so
					// their entries land in the same maps as top-level paragraph styles.
					this.loadParagraphStyles(elem);
				}
			}
		}
	}

	private void applyTextStyle(Element paramsLibrary) throws Exception
	{
		// Called by loadMasterContent with the element of the master's text style, after
		// loadMasters has set baseIndex for that master; the computed slots depend on that value.
		List children = paramsLibrary.elements();
		if (children == null)
			return;

		AttributeSet2 lc;
		int count = children.size();
		for (int i = 0; i < count; i++)
		{

			Element elem = (Element) children.get(i);
			if (elem == null)
				continue;

			if ("\u6bb5\u843d\u5f0f\u6837_9905".equals(elem.getName()))
			{

				String idStr = elem.attributeValue("\u6807\u8bc6\u7b26_4100");
				if (ColorParser.hasText(idStr))
				{
					String tp = elem.attributeValue("\u540d\u79f0_4101");
					// Only names equal, ignoring case, to STYLE_TYPE_NAMES entries 0, 1 and 3 are
					// applied; other paragraph children are ignored here.
					if (tp.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[0])
							|| tp.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[1])
							|| tp.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[3]))
					{

						lc = new AttributeSet2(DefaultValues.DEFAULT);

						String baseId = elem.attributeValue("\u57fa\u5f0f\u6837\u5f15\u7528_4104");
						// A style with no base-style reference first gets the defaults from
						// createBaseStyle, except under name entry 1.
						if (!ColorParser.hasText(baseId) && !tp.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[1]))
						{
							this.createBaseStyle(lc);
						}

						this.styleManager.setStyleType(lc, 2);
						this.readParagraphStyle(elem, lc, true, -1, false);

						int level = this.styleManager.getStyleLevel(lc);
						// Levels outside 0 to 8 are skipped without registering anything.
						if (level < 0 || level > 8)
							continue;

						// 设置大纲级别
						if (tp.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[0]))
						{
							level = level + this.baseIndex + 9;
						}
						else if (tp.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[3]))
						{
							level = level + this.baseIndex;
							this.styleManager.setStyleLevel(lc, level + 9);
						}
						else if (tp.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[1]))
						{
							level = level + 9;
						}

						// Distinct baseIndex values keep the slots of different masters apart;
						// entry 1 slots do not depend on baseIndex, so a later master overwrites
						// them.
						this.styleIdMap.put(idStr.hashCode(), level);
						this.docProps.setProperty(50, level, lc.getRawAttributes(null));
					}
				}
			}
		}
	}

	private void loadColorSchemes()
	{
		try
		{
			Element colorListElem = this.getColorSchemeElement();
			if (colorListElem == null)
				return;

			// The map and list exist only when the document has a scheme list, which tells
			// applyColorSchemes and applyColorScheme whether to look at document schemes at all.
			this.colorSchemes = new HashMap();
			this.colorSchemeList = new Vector();

			List schemes = colorListElem.elements();
			if (schemes != null)
			{
				int count = schemes.size();

				for (int i = 0; i < count; i++)
				{
					Element scheme = (Element) schemes.get(i);
					if (scheme != null && "\u914d\u8272\u65b9\u6848_6BE4".equals(scheme.getName()))
					{
						String id = scheme.attributeValue("\u6807\u8bc6\u7b26_6B0A");
						if (ColorParser.hasText(id))
						{
							ColorPalette t = new ColorPalette();
							// Eight slots in fixed order, one per colour child; a missing child or
							// empty text leaves its slot null until the fill loop below.
							Color[] colors = new Color[8];

							// 配色方案中的 8 种颜色
							Element color = scheme.element("\u80cc\u666f\u8272_6B02");
							if (color != null)
							{
								String strColor = color.getText();
								if (ColorParser.hasText(strColor))
								{
									colors[0] = NameUtils.parseColor(strColor);
								}
							}

							color = scheme.element("\u6587\u672c\u548c\u7ebf\u6761_6B03");
							if (color != null)
							{
								String strColor = color.getText();
								if (ColorParser.hasText(strColor))
								{
									colors[1] = NameUtils.parseColor(strColor);
								}
							}

							color = scheme.element("\u9634\u5f71_6B04");
							if (color != null)
							{
								String strColor = color.getText();
								if (ColorParser.hasText(strColor))
								{
									colors[2] = NameUtils.parseColor(strColor);
								}
							}

							color = scheme.element("\u6807\u9898\u6587\u672c_6B05");
							if (color != null)
							{
								String strColor = color.getText();
								if (ColorParser.hasText(strColor))
								{
									colors[3] = NameUtils.parseColor(strColor);
								}
							}

							color = scheme.element("\u586b\u5145_6B06");
							if (color != null)
							{
								String strColor = color.getText();
								if (ColorParser.hasText(strColor))
								{
									colors[4] = NameUtils.parseColor(strColor);
								}
							}

							color = scheme.element("\u5f3a\u8c03_6B07");
							if (color != null)
							{
								String strColor = color.getText();
								if (ColorParser.hasText(strColor))
								{
									colors[5] = NameUtils.parseColor(strColor);
								}
							}

							color = scheme.element("\u5f3a\u8c03\u548c\u8d85\u7ea7\u94fe\u63a5_6B08");
							if (color != null)
							{
								String strColor = color.getText();
								if (ColorParser.hasText(strColor))
								{
									colors[6] = NameUtils.parseColor(strColor);
								}
							}

							color = scheme.element("\u5f3a\u8c03\u548c\u5c3e\u968f\u8d85\u7ea7\u94fe\u63a5_6B09");
							if (color != null)
							{
								String strColor = color.getText();
								if (ColorParser.hasText(strColor))
								{
									colors[7] = NameUtils.parseColor(strColor);
								}
							}

							// Null slots become white, so every stored palette has eight non-null
							// colours, which the RGB comparison in applyColorSchemes depends on.
							int len = colors.length;
							for (int k = 0; k < len; k++)
							{
								if (colors[k] == null)
								{
									colors[k] = Color.WHITE;
								}
								t.setColor(k, colors[k]);
							}
							// Slots 8 to 11 are filled from the palette's own theme colours after
							// the eight document colours are set.
							for (int k = 8; k < 12; k++)
							{
								t.setColor(k, t.getThemeColor(k));
							}
							// A repeated id replaces the map entry, but both palettes stay in the
							// list.
							this.colorSchemes.put(id, t);
							this.colorSchemeList.add(t);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// An exception ends the loop; palettes stored before it stay in both tables.
			ObjectLayouter.logException(e);
		}
	}

	private void loadDocumentInfo() throws Exception
	{
		// Nothing is read without a root element. The method declares Exception and has no catch,
		// so errors go to load's catch and stop the rest of the load.
		if (this.root == null)
			return;

		// User and comment settings are read before the presentation section; each is optional.
		Element elem = this.root.element("\u7528\u6237\u96c6_B667");
		if (elem != null)
		{
			this.loadUserSettings(elem);
		}

		elem = this.root.element("\u6279\u6ce8\u96c6_B669");
		if (elem != null)
		{
			this.loadCommentSettings(elem);
		}

		elem = this.root.element("\u6f14\u793a\u6587\u7a3f_B66D");
		if (elem != null)
		{

			// Children of the presentation section are dispatched by tag in document order. A
			// later setting of the same kind overwrites an earlier one, and loadSlideshow and
			// loadFrontDisplay both write the direction flag, so their relative order decides it.
			List children = elem.elements();
			if (children == null)
				return;

			int count = children.size();
			for (int i = 0; i < count; i++)
			{

				elem = (Element) children.get(i);
				if (elem == null)
					continue;

				String tag = elem.getName();
				if ("\u9875\u9762\u8bbe\u7f6e\u96c6_B670".equals(tag))
				{
					this.loadPageSetup(elem);
				}
				else if ("\u6700\u540e\u89c6\u56fe_B639".equals(tag))
				{
					this.loadLastView(elem);
				}
				else if ("\u7ed8\u56fe\u7f51\u683c\u4e0e\u53c2\u8003\u7ebf_B602".equals(tag))
				{
					this.loadGridSettings(elem);
				}
				else if ("\u663e\u793a\u6bd4\u4f8b_B63F".equals(tag))
				{
					this.loadZoomRatio(elem);
				}
				else if ("\u9875\u7709\u9875\u811a\u96c6_B640".equals(tag))
				{
					// This reader fills footers and headerFooterElement, which loadMasters and
					// buildSlide need, so this section is read before the masters.
					this.loadSlidesAndNotes(elem);
				}
				else if ("\u9875\u9762\u7248\u5f0f\u96c6_B651".equals(tag))
				{
					// Fills idTable with one layout record per layout id.
					this.loadPageLayouts(elem);
				}
				else if ("\u653e\u6620\u8bbe\u7f6e_B653".equals(tag))
				{
					this.loadSlideshow(elem);
				}
				else if ("\u5e7b\u706f\u7247\u64ad\u653e\u7c7b\u578b_B663".equals(tag))
				{
					this.loadFrontDisplay(elem);
				}
			}
		}
	}

	private void loadPageSetup(Element paramsLibrary)
	{
		try
		{
			Element info = paramsLibrary.element("\u9875\u9762\u8bbe\u7f6e_B638");
			if (info == null)
				return;

			List metas = info.elements();
			if (metas != null)
			{
				int count = metas.size();
				for (int i = 0; i < count; i++)
				{

					Element elem = (Element) metas.get(i);
					if (elem == null)
						continue;

					String tag = elem.getName();

					if ("\u7eb8\u5f20_6BDD".equals(tag))
					{
						// 读取纸张长度
						String strW = elem.attributeValue("\u957f_C604");
						// Both measurements are converted by unitFactor and accepted only between
						// 72 and 1583 inclusive; an accepted value is stored as an integer scaled
						// by 1000, so 720.5 becomes 720500. A missing or unparseable value parses
						// to 0 and is ignored.
						float w = NameUtils.parseFloat(strW, 0.0F);
						w = (float) (w * this.unitFactor);
						if (w >= 72 && w <= 1583)
						{
							int width = (int) (w * 1000.0F);
							// The first attribute read feeds setPageHeight and the second feeds
							// setPageWidth.
							this.pageSetup.setPageHeight(width);
						}

						// 读取纸张宽度
						String strH = elem.attributeValue("\u5bbd_C605");
						float h = NameUtils.parseFloat(strH, 0.0F);
						h = (float) (h * this.unitFactor);
						if (h >= 72 && h <= 1583)
						{
							int height = (int) (h * 1000.0F);
							this.pageSetup.setPageWidth(height);
						}
					}

					else if ("\u9875\u7801\u683c\u5f0f_6BDF".equals(tag))
					{
						// 读取页号
						String a = elem.attributeValue("\u8d77\u59cb\u7f16\u53f7_6BE0");
						// Missing or non-numeric start numbers fall back to 1; the same value is
						// kept in pageNumberStart for the offset step in load.
						this.pageNumberStart = NameUtils.parseInt(a, 1);
						pageSetup.setLevel4(pageNumberStart);
						// 读取文本
						String txt = elem.getStringValue();
						if (ColorParser.hasText(txt))
						{
							// A format text that parsePageNumberFormat does not recognise gives -1
							// and leaves the format unchanged; an exception inside setIndexValue
							// is swallowed so the rest of the page setup still loads.
							int index = NameUtils.parsePageNumberFormat(txt);
							if (index != -1)
							{
								try
								{
									pageSetup.setIndexValue(index);
								}
								catch (Exception e)
								{
								}
							}
						}
					}
					// 读取页面方向
					else if ("\u7eb8\u5f20\u65b9\u5411_6BE1".equals(tag))
					{
						String or = elem.getText();
						// Only "portrait", in any case, clears the flag; any other text, including
						// an empty one, sets it.
						if ("portrait".equalsIgnoreCase(or))
						{
							this.pageSetup.setFlagBit16101(false);
						}
						else
						{
							this.pageSetup.setFlagBit16101(true);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void loadLastView(Element record)
	{
		try
		{
			List properties = record.elements();

			if (properties == null)
				return;

			// Starts at 1 and drops to 0 only when the type element carries entry 6 of
			// HEADER_TYPE_NAMES; a divider element read before the type element therefore always
			// uses 1.
			int diplayType = 1;
			int count = properties.size();
			for (int i = 0; i < count; i++)
			{

				Element elem = (Element) properties.get(i);
				if (elem == null)
					continue;

				String tag = elem.getName();

				// 设置视图类型
				if ("\u7c7b\u578b_B63A".equals(tag))
				{

					String value = elem.getText();
					// Entries 0 to 5 of HEADER_TYPE_NAMES map to layer indexes 0, 3, 5, 7, 8 and
					// 9; entry 6 also uses layer 0 but switches the display type. An unknown name
					// leaves the layer unchanged.
					if (UofConstants.HEADER_TYPE_NAMES[0].equalsIgnoreCase(value))
					{
						this.pageSetup.setLayerIndex(0);
					}
					else if (UofConstants.HEADER_TYPE_NAMES[1].equalsIgnoreCase(value))
					{
						this.pageSetup.setLayerIndex(3);
					}
					else if (UofConstants.HEADER_TYPE_NAMES[2].equalsIgnoreCase(value))
					{
						this.pageSetup.setLayerIndex(5);
					}
					else if (UofConstants.HEADER_TYPE_NAMES[3].equalsIgnoreCase(value))
					{
						this.pageSetup.setLayerIndex(7);
					}
					else if (UofConstants.HEADER_TYPE_NAMES[4].equalsIgnoreCase(value))
					{
						this.pageSetup.setLayerIndex(8);
					}
					else if (UofConstants.HEADER_TYPE_NAMES[5].equalsIgnoreCase(value))
					{
						this.pageSetup.setLayerIndex(9);
					}
					else if (UofConstants.HEADER_TYPE_NAMES[6].equalsIgnoreCase(value))
					{
						this.pageSetup.setLayerIndex(0);
						diplayType = 0;
					}

					// The order value is written for every type element, even one with an unknown
					// name.
					this.pageSetup.setOrderValue(diplayType);
				}
				// 读取是否为缩略图
				else if ("\u662f\u5426\u4e3a\u7f29\u7565\u56fe_B63B".equals(tag))
				{
					// 默认不为缩略图
					String thouline = elem.getText();
					// Anything but "true" clears the flag, so a missing text counts as false.
					if ("true".equalsIgnoreCase(thouline))
					{
						this.pageSetup.setLockedFlag(true);
					}
					else
					{
						this.pageSetup.setLockedFlag(false);
					}
				}
				// 设置分隔栏位置
				else if ("\u5206\u9694\u680f\u4f4d\u7f6e_B63C".equals(tag))
				{

					String strY = elem.attributeValue("\u5782\u76f4_B63D");
					// Divider positions are in hundredths: "2500" becomes 25.0. A missing or bad
					// value parses to 0.
					float shortY = NumberParser.parseFloat(strY, 0) / 100.0f;
					// Display type 0 routes the two values to applyScaleX and applyZoomScale;
					// otherwise they go to setRatioY and setLineScale.
					if (diplayType == 0)
					{
						this.pageSetup.applyScaleX(shortY);
					}
					else
					{
						this.pageSetup.setRatioY(shortY);
					}

					String strX = elem.attributeValue("\u6c34\u5e73_B63E");
					float catchX = NumberParser.parseFloat(strX, 0) / 100.0f;
					if (diplayType == 0)
					{
						this.pageSetup.applyZoomScale(catchX);
					}
					else
					{
						this.pageSetup.setLineScale(catchX);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void loadGridSettings(Element data)
	{
		try
		{
			// 设置是否显示参考线
			String status = data.attributeValue("\u662f\u5426\u663e\u793a\u53c2\u8003\u7ebf_C600");

			// Each of the three switches is on only for "true" in any case; a missing attribute
			// turns it off.
			if ("true".equalsIgnoreCase(status))
			{
				this.pageSetup.setTextFlag(true);
			}
			else
			{
				this.pageSetup.setTextFlag(false);
			}

			// 设置绘图对象是否对齐绘图网格
			status = data.attributeValue("\u5bf9\u8c61\u662f\u5426\u5bf9\u9f50\u7ed8\u56fe\u7f51\u683c_C601");
			if ("true".equalsIgnoreCase(status))
			{
				this.pageSetup.setAutoFit2(true);
			}
			else
			{
				this.pageSetup.setAutoFit2(false);
			}

			// 是否显示绘图网格
			status = data.attributeValue("\u662f\u5426\u663e\u793a\u7ed8\u56fe\u7f51\u683c_C602");
			if ("true".equalsIgnoreCase(status))
			{
				this.pageSetup.setPreviewFlag(true);
			}
			else
			{
				this.pageSetup.setPreviewFlag(false);
			}

			// 绘图网格间距
			String spanStr = data.attributeValue("\u7ed8\u56fe\u7f51\u683c\u95f4\u8ddd_C603");
			float span = NumberParser.parseFloat(spanStr, 0);
			// The spacing is converted to centimetres: millimetres divided by 10, points times
			// 0.035278, inches times 2.5398128; any other unit name is taken as it is. Example: 72
			// pt gives about 2.54.
			if ("mm".equals(this.unitName))
			{
				span = span / 10;
			}
			else if ("pt".equals(this.unitName))
			{
				span = span * 0.035278F;
			}
			else if ("inch".equals(this.unitName))
			{
				span = span * 2.5398128F;
			}

			// Spacings outside 0.1 to 5.079 leave the page model unchanged, including the 0 that a
			// missing attribute parses to.
			if (span >= 0.1 && span <= 5.079)
			{
				this.pageSetup.setTransitionRatio(span);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void loadZoomRatio(Element data)
	{
		try
		{
			String scaleStr = data.getText();
			int scale = NumberParser.parseInt(scaleStr, 0);
			// Only 10 to 200 inclusive are applied, and applying also turns the grid flag off.
			// Other values, including the 0 from bad text, change nothing.
			if (scale >= 10 && scale <= 200)
			{
				this.pageSetup.setShowGrid(false);
				this.pageSetup.setRowCount(scale);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void loadSlidesAndNotes(Element record)
	{
		try
		{
			List infos = record.elements();
			if (infos == null)
				return;

			int count = infos.size();

			for (int i = 0; i < count; i++)
			{

				Element elem = (Element) infos.get(i);
				if (elem == null)
					continue;

				String tag = elem.getName();

				if ("\u5e7b\u706f\u7247_B641".equals(tag))
				{
					// Entries without an id are dropped, since masters and slides can only refer
					// to them by id.
					String id = elem.attributeValue("\u6807\u8bc6\u7b26_B646");
					if (ColorParser.hasText(id))
					{
						if (this.footers == null)
						{
							this.footers = new Hashtable();
						}
						this.footers.put(id, elem);
					}
				}
				else if ("\u8bb2\u4e49\u548c\u5907\u6ce8_B64C".equals(tag))
				{
					// Only one element of this kind is kept; a later one replaces an earlier one.
					this.headerFooterElement = elem;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


    /**
     * Master id to master object for type codes 0, 1 and 3. buildSlide casts its lookups to
     * SlideLayout and loadNotes casts to PageTemplate. Created together with effectMap on first
     * use.
     */
    private HashMap fieldMap;

    /**
     * Slide id to frame index, filled by loadSlides; bindTargetData resolves border-state names
     * through it.
     */
    private HashMap shapeMap;

    private void loadDateFooter(final Element element, final SheetModel model) {
        try {
            // A null model means page-level settings, which loadMasters requests at most once;
            // otherwise the values go to the given slide.
            if (element == null) {
                return;
            }
            // The flags later passed to setShowDateTime and setShowFooter default to on unless
            // their attribute is "false"; the ones passed to setAutoUpdateDateTime,
            // setShowSlideNumber and setAutoFit default to off unless "true". Example: no
            // attributes at all give date/time and footer on and the rest off.
            boolean f5 = true;
            final String attributeValue = element.attributeValue("\u662f\u5426\u663e\u793a\u65e5\u671f\u548c\u65f6\u95f4_B647");
            if ("false".equalsIgnoreCase(attributeValue)) {
                f5 = false;
            }
            boolean b2 = true;
            final String attributeValue2 = element.attributeValue("\u662f\u5426\u663e\u793a\u9875\u811a_B648");
            if ("false".equalsIgnoreCase(attributeValue2)) {
                b2 = false;
            }
            boolean flag3 = false;
            final String attributeValue3 = element.attributeValue("\u662f\u5426\u81ea\u52a8\u66f4\u65b0\u65e5\u671f\u548c\u65f6\u95f4_B649");
            if ("true".equalsIgnoreCase(attributeValue3)) {
                flag3 = true;
            }
            boolean flag4 = false;
            final String attributeValue4 = element.attributeValue("\u662f\u5426\u663e\u793a\u5e7b\u706f\u7247\u7f16\u53f7_B64A");
            if ("true".equalsIgnoreCase(attributeValue4)) {
                flag4 = true;
            }
            boolean ck = false;
            final String attributeValue5 = element.attributeValue("\u6807\u9898\u5e7b\u706f\u7247\u4e2d\u662f\u5426\u663e\u793a_B64B");
            if ("true".equalsIgnoreCase(attributeValue5)) {
                ck = true;
            }
            // index holds the format kind and index2 the position in the matching format table;
            // both stay 0 when no table entry matches.
            int index = 0;
            int index2 = 0;
            String s = null;
            if (f5) {
                if (flag3) {
                    final Element element2 = element.element("\u65e5\u671f\u548c\u65f6\u95f4\u683c\u5f0f_B642");
                    if (element2 != null) {
                        String text = element2.getText();
                        if (ColorParser.hasText(text)) {
                            // kind 1 when the format is in the time list, kind 0 when it is in the date list
                            boolean b3 = false;
                            for (int length = LocaleOptions.timeFormats.length, i = 0; i < length; ++i) {
                                if (text.equalsIgnoreCase(LocaleOptions.timeFormats[i])) {
                                    b3 = true;
                                    index2 = i;
                                    index = 1;
                                    break;
                                }
                            }
                            if (!b3) {
                                final int length2 = LocaleOptions.dateFormats.length;
                                // Before the date table is searched, the three-character marker is
                                // replaced by "aaaa": with the marker at position 4, characters 0
                                // to 3, then "aaaa", then everything from position 7 on are
                                // joined.
                                final int index3 = text.indexOf("\u661f\u671fW");
                                if (index3 >= 0) {
                                    text = String.valueOf(text.substring(0, index3)) + "aaaa" + text.substring(index3 + 3);
                                }
                                for (int j = 0; j < length2; ++j) {
                                    if (text.equalsIgnoreCase(LocaleOptions.dateFormats[j])) {
                                        index = 0;
                                        index2 = j;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // Without auto-update the date is a fixed text, applied below only when
                    // non-empty.
                    final Element element3 = element.element("\u65e5\u671f\u548c\u65f6\u95f4\u5b57\u7b26\u4e32_B643");
                    if (element3 != null) {
                        s = element3.getText();
                    }
                }
            }
            String text2 = null;
            if (b2) {
                final Element element4 = element.element("\u9875\u811a_B644");
                if (element4 != null) {
                    text2 = element4.getText();
                }
            }
            // At page level the value the slide branch passes to setShowSlideNumber goes to
            // setGrouped, and the setAutoFit flag is written; the slide branch has no counterpart
            // for the setAutoFit flag.
            if (model == null) {
                this.pageSetup.setPrintable(f5);
                this.pageSetup.setShowFooter(b2);
                this.pageSetup.setAutoUpdateDateTime(flag3);
                this.pageSetup.setGrouped(flag4);
                this.pageSetup.setAutoFit(ck);
                if (f5) {
                    if (flag3) {
                        this.pageSetup.setDateFormatIndex(index2);
                        this.pageSetup.setDateFormatKind(index);
                    }
                    else if (ColorParser.hasText(s)) {
                        this.pageSetup.setDateTimeText(s);
                    }
                }
                if (b2 && ColorParser.hasText(text2)) {
                    this.pageSetup.setFooterText(text2);
                }
            }
            else {
                model.setShowDateTime(f5);
                model.setShowFooter(b2);
                model.setAutoUpdateDateTime(flag3);
                model.setShowSlideNumber(flag4);
                if (f5) {
                    if (flag3) {
                        model.setDateFormatIndex(index2);
                        model.setDateFormatKind(index);
                    }
                    else if (ColorParser.hasText(s)) {
                        model.setDateTimeText(s);
                    }
                }
                if (b2 && ColorParser.hasText(text2)) {
                    model.setFooterText(text2);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void applyHeaderFooterToSheets() {
        try {
            final PageTemplate pageTemplate = this.pageSetup.getActiveObject();
            final ChartSelector chartSelector = this.pageSetup.getCurrentObject();
            // Nothing happens unless at least one of the two page-level objects exists and
            // loadSlidesAndNotes kept an element; each setting then goes to whichever of the
            // objects exist.
            if (pageTemplate == null && chartSelector == null) {
                return;
            }
            if (this.headerFooterElement == null) {
                return;
            }
            // The flags for setShowFooter, setShowHeader, setShowSlideNumber and setShowDateTime
            // default to on unless "false"; the auto-update flag defaults to off unless "true".
            boolean b2 = true;
            final String attributeValue = this.headerFooterElement.attributeValue("\u662f\u5426\u663e\u793a\u9875\u811a_B648");
            if ("false".equalsIgnoreCase(attributeValue)) {
                b2 = false;
            }
            if (pageTemplate != null) {
                pageTemplate.setShowFooter(b2);
            }
            if (chartSelector != null) {
                chartSelector.setShowFooter(b2);
            }
            boolean b3 = true;
            final String attributeValue2 = this.headerFooterElement.attributeValue("\u662f\u5426\u663e\u793a\u9875\u7709_B64F");
            if ("false".equalsIgnoreCase(attributeValue2)) {
                b3 = false;
            }
            if (pageTemplate != null) {
                pageTemplate.setShowHeader(b3);
            }
            if (chartSelector != null) {
                chartSelector.setShowHeader(b3);
            }
            boolean b4 = true;
            final String attributeValue3 = this.headerFooterElement.attributeValue("\u662f\u5426\u663e\u793a\u9875\u7801_B650");
            if ("false".equalsIgnoreCase(attributeValue3)) {
                b4 = false;
            }
            if (pageTemplate != null) {
                pageTemplate.setShowSlideNumber(b4);
            }
            if (chartSelector != null) {
                chartSelector.setShowSlideNumber(b4);
            }
            boolean f5 = true;
            final String attributeValue4 = this.headerFooterElement.attributeValue("\u662f\u5426\u663e\u793a\u65e5\u671f\u548c\u65f6\u95f4_B647");
            if ("false".equalsIgnoreCase(attributeValue4)) {
                f5 = false;
            }
            if (pageTemplate != null) {
                pageTemplate.setShowDateTime(f5);
            }
            if (chartSelector != null) {
                chartSelector.setShowDateTime(f5);
            }
            boolean flag3 = false;
            final String attributeValue5 = this.headerFooterElement.attributeValue("\u662f\u5426\u81ea\u52a8\u66f4\u65b0\u65e5\u671f\u548c\u65f6\u95f4_B649");
            if ("true".equalsIgnoreCase(attributeValue5)) {
                flag3 = true;
            }
            if (pageTemplate != null) {
                pageTemplate.setAutoUpdateDateTime(flag3);
            }
            if (chartSelector != null) {
                chartSelector.setAutoUpdateDateTime(flag3);
            }
            // Header and footer texts are copied only when their flag is on and the text is
            // non-empty, so an empty text keeps whatever the objects had.
            if (b3) {
                final Element element = this.headerFooterElement.element("\u9875\u7709_B64D");
                if (element != null) {
                    final String text = element.getText();
                    if (ColorParser.hasText(text)) {
                        if (pageTemplate != null) {
                            pageTemplate.setHeaderText(text);
                        }
                        if (chartSelector != null) {
                            chartSelector.setHeaderText(text);
                        }
                    }
                }
            }
            if (b2) {
                final Element element2 = this.headerFooterElement.element("\u9875\u811a_B644");
                if (element2 != null) {
                    final String text2 = element2.getText();
                    if (ColorParser.hasText(text2)) {
                        if (pageTemplate != null) {
                            pageTemplate.setFooterText(text2);
                        }
                        if (chartSelector != null) {
                            chartSelector.setFooterText(text2);
                        }
                    }
                }
            }
            // With date/time hidden, neither the format nor the fixed text is applied.
            if (!f5) {
                return;
            }
            if (flag3) {
                final Element element3 = this.headerFooterElement.element("\u65e5\u671f\u548c\u65f6\u95f4\u683c\u5f0f_B642");
                if (element3 != null) {
                    final String text3 = element3.getText();
                    if (ColorParser.hasText(text3)) {
                        // Same lookup as loadDateFooter: the time table first with kind 1, then
                        // the date table after the marker substitution with kind 0; no match
                        // leaves index 0 and kind 0.
                        int n = 0;
                        int n2 = 0;
                        boolean b5 = false;
                        for (int length = LocaleOptions.timeFormats.length, i = 0; i < length; ++i) {
                            if (text3.equalsIgnoreCase(LocaleOptions.timeFormats[i])) {
                                b5 = true;
                                n2 = i;
                                n = 1;
                                break;
                            }
                        }
                        if (!b5) {
                            final int length2 = LocaleOptions.dateFormats.length;
                            String s = text3;
                            final int index = s.indexOf("\u661f\u671fW");
                            if (index >= 0) {
                                s = String.valueOf(s.substring(0, index)) + "aaaa" + s.substring(index + 3);
                            }
                            for (int j = 0; j < length2; ++j) {
                                if (s.equalsIgnoreCase(LocaleOptions.dateFormats[j])) {
                                    n = 0;
                                    n2 = j;
                                    break;
                                }
                            }
                        }
                        if (pageTemplate != null) {
                            pageTemplate.setDateFormatIndex(n2);
                            pageTemplate.setDateFormatKind(n);
                        }
                        if (chartSelector != null) {
                            chartSelector.setDateFormatIndex(n2);
                            chartSelector.setDateFormatKind(n);
                        }
                        // Returns once the format is applied; the fixed text below is used only
                        // when auto-update is off.
                        return;
                    }
                }
            }
            else {
                final Element element4 = this.headerFooterElement.element("\u65e5\u671f\u548c\u65f6\u95f4\u5b57\u7b26\u4e32_B643");
                if (element4 != null) {
                    final String text4 = element4.getText();
                    if (ColorParser.hasText(text4)) {
                        if (pageTemplate != null) {
                            pageTemplate.setDateTimeText(text4);
                        }
                        if (chartSelector != null) {
                            chartSelector.setDateTimeText(text4);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadPageLayouts(final Element element) {
        try {
            final List elements = element.elements();
            if (elements == null) {
                return;
            }
            for (int size = elements.size(), i = 0; i < size; ++i) {
                final Element element2 = (Element) elements.get(i);
                if (element2 != null) {
                    if ("\u9875\u9762\u7248\u5f0f_B652".equals(element2.getName())) {
                        final LayoutRecord layoutRecord = new LayoutRecord();
                        final String attributeValue = element2.attributeValue("\u6807\u8bc6\u7b26_6B0D");
                        // Layouts without an id are skipped, since slides refer to them by id.
                        if (ColorParser.hasText(attributeValue)) {
                            String s = null;
                            final Element element3 = element2.element("\u5e03\u5c40\u7c7b\u578b_6BE2");
                            if (element3 != null) {
                                s = element3.getText();
                            }
                            // A missing layout-type child passes null, which layoutTypeCode maps
                            // to 16.
                            layoutRecord.setType(this.layoutTypeCode(s));
                            // Anchors are read only when the layout has at least one anchor child;
                            // otherwise the record keeps its default values.
                            if (element2.element("\u951a\u70b9_C644") != null) {
                                this.loadAnchors(element2, layoutRecord);
                            }
                            if (this.idTable == null) {
                                this.idTable = new Hashtable(size);
                            }
                            // A repeated id replaces the earlier record.
                            this.idTable.put(attributeValue, layoutRecord);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadAnchors(final Element element, final LayoutRecord layoutRecord) {
        try {
            final List elements = element.elements();
            if (elements == null) {
                return;
            }
            // at most eight placeholder types are kept
            final int[] array = new int[8];
            // The count of filled slots; anchors without a placeholder child or a type value are
            // skipped and use no slot.
            int n2 = 0;
            for (int size = elements.size(), i = 0; i < size; ++i) {
                final Element element2 = (Element) elements.get(i);
                if (element2 != null) {
                    if ("\u951a\u70b9_C644".equals(element2.getName())) {
                        final Element element3 = element2.element("\u5360\u4f4d\u7b26_C626");
                        if (element3 != null) {
                            final String attributeValue = element3.attributeValue("\u7c7b\u578b_C627");
                            if (ColorParser.hasText(attributeValue)) {
                                // Slots fill in anchor order, so buildSlide can test slot 0 for
                                // type 15 and slot 1 for type 16. Unused slots stay 0.
                                array[n2++] = NameUtils.parseFieldPart(attributeValue, 4, "");
                                if (n2 >= array.length) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // The array is set even when no anchor qualified, which gives eight zeros.
            layoutRecord.setValues(array);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // maps a UOF layout name to the internal layout code
    private int layoutTypeCode(final String s) {
        // A missing or empty name gives 16, the same code as entry 6; a name matching no entry
        // gives 1. Several names share codes 1 and 8, so the code does not identify the name.
        if (!ColorParser.hasText(s)) {
            return 16;
        }
        if (UofConstants.layoutNames[0].equalsIgnoreCase(s)) {
            return 0;
        }
        if (UofConstants.layoutNames[1].equalsIgnoreCase(s)) {
            return 7;
        }
        if (UofConstants.layoutNames[2].equalsIgnoreCase(s)) {
            return 1;
        }
        if (UofConstants.layoutNames[3].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[4].equalsIgnoreCase(s)) {
            return 1;
        }
        if (UofConstants.layoutNames[5].equalsIgnoreCase(s)) {
            return 17;
        }
        if (UofConstants.layoutNames[6].equalsIgnoreCase(s)) {
            return 16;
        }
        if (UofConstants.layoutNames[7].equalsIgnoreCase(s)) {
            return 1;
        }
        if (UofConstants.layoutNames[8].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[9].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[10].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[11].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[12].equalsIgnoreCase(s)) {
            return 1;
        }
        if (UofConstants.layoutNames[13].equalsIgnoreCase(s)) {
            return 1;
        }
        if (UofConstants.layoutNames[14].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[15].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[16].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[17].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[18].equalsIgnoreCase(s)) {
            return 18;
        }
        if (UofConstants.layoutNames[19].equalsIgnoreCase(s)) {
            return 1;
        }
        return 1;
    }

    private void loadSlideshow(final Element element) {
        try {
            final List elements = element.elements();
            if (elements == null) {
                return;
            }
            // Sequence id to custom-show position, built in the same pass, so the show-order
            // element can only resolve custom sequences that appear before it.
            final HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
            // Next custom-show position; it advances only for custom sequences.
            int n = 0;
            String attributeValue = null;
            for (int size = elements.size(), i = 0; i < size; ++i) {
                final Element element2 = (Element) elements.get(i);
                if (element2 != null) {
                    final String name = element2.getName();
                    if ("\u5e7b\u706f\u7247\u5e8f\u5217_B654".equalsIgnoreCase(name)) {
                        final String attributeValue2 = element2.attributeValue("\u6807\u8bc6\u7b26_B655");
                        if (!ColorParser.hasText(attributeValue2)) {
                            continue;
                        }
                        final String attributeValue3 = element2.attributeValue("\u540d\u79f0_B656");
                        final Item item = new Item();
                        if (ColorParser.hasText(attributeValue3)) {
                            item.setName(attributeValue3);
                        }
                        // The element text is split into entries. For custom sequences each entry
                        // becomes a slide index, and entries for which parseIndex returns -1 are
                        // dropped.
                        final String[] splitList = NameUtils.split(element2.getText());
                        final String attributeValue4 = element2.attributeValue("\u662f\u5426\u81ea\u5b9a\u4e49_B657");
                        if ("true".equalsIgnoreCase(attributeValue4)) {
                            final Vector items = new Vector();
                            for (int k = 0; k < splitList.length; ++k) {
                                final int slideIndex;
                                if ((slideIndex = NameUtils.parseIndex(splitList[k])) != -1) {
                                    items.addElement(slideIndex);
                                }
                            }
                            // A custom sequence with no usable entry keeps no item list but still
                            // takes a position in property list 81.
                            if (items.size() > 0) {
                                item.setItems(items);
                            }
                            if (ColorParser.hasText(attributeValue2)) {
                                hashMap.put(attributeValue2, n);
                            }
                            this.docProps.insertItem(81, n++, item);
                        }
                        else {
                            // A non-custom sequence is kept only when it splits into exactly two
                            // entries, which loadSlides compares with slide ids; its id is
                            // remembered for the show-order check.
                            if (splitList.length != 2) {
                                continue;
                            }
                            this.fontNames = splitList;
                            attributeValue = attributeValue2;
                        }
                    }
                    else if ("\u653e\u6620\u987a\u5e8f_B658".equalsIgnoreCase(name)) {
                        final String text = element2.getText();
                        if (ColorParser.hasText(text)) {
                            // Naming the non-custom sequence selects fill type 1; naming a custom
                            // one selects fill type 2 and stores its position as shadow index; an
                            // unknown name changes nothing.
                            if (text.equals(attributeValue)) {
                                this.pageSetup.setFillType(1);
                            }
                            else {
                                final Integer n2 = hashMap.get(text);
                                if (n2 == null) {
                                    continue;
                                }
                                this.pageSetup.setFillType(2);
                                this.pageSetup.setShadowIndex(n2);
                            }
                        }
                    }
                    else if ("\u662f\u5426\u5faa\u73af\u653e\u6620_B65A".equalsIgnoreCase(name)) {
                        final String text2 = element2.getText();
                        // This switch and the next three are on only for "true" in any case;
                        // anything else, including empty text, turns them off.
                        if ("true".equalsIgnoreCase(text2)) {
                            this.pageSetup.setUnderline(true);
                        }
                        else {
                            this.pageSetup.setUnderline(false);
                        }
                    }
                    else if ("\u662f\u5426\u624b\u52a8\u65b9\u5f0f_B65C".equalsIgnoreCase(name)) {
                        final String text3 = element2.getText();
                        if ("true".equalsIgnoreCase(text3)) {
                            this.pageSetup.setGlow(true);
                        }
                        else {
                            this.pageSetup.setGlow(false);
                        }
                    }
                    else if ("\u662f\u5426\u653e\u6620\u52a8\u753b_B65E".equalsIgnoreCase(name)) {
                        final String text4 = element2.getText();
                        if ("true".equalsIgnoreCase(text4)) {
                            this.pageSetup.setOutline(true);
                        }
                        else {
                            this.pageSetup.setOutline(false);
                        }
                    }
                    else if ("\u662f\u5426\u524d\u7aef\u663e\u793a_B65F".equalsIgnoreCase(name)) {
                        // Only a parsed flag of 1 writes direction 1; any other value leaves the
                        // direction as it was.
                        final int flag = NameUtils.parseFlag(element2.getText());
                        if (flag == 1) {
                            this.pageSetup.setDirection(1);
                        }
                    }
                    else if ("\u7ed8\u56fe\u7b14\u989c\u8272_B661".equalsIgnoreCase(name)) {
                        final String text5 = element2.getText();
                        if (!ColorParser.hasText(text5)) {
                            continue;
                        }
                        final Color color = NameUtils.parseColor(text5);
                        // An explicit pen colour is stored together with a colour index of -1.
                        this.pageSetup.setFillColor(color);
                        this.pageSetup.setFillColorIndex(-1);
                    }
                    else {
                        // Any other tag is ignored.
                        if (!"\u662f\u5426\u4f7f\u7528\u58f0\u97f3\u65c1\u767d_B662".equalsIgnoreCase(name)) {
                            continue;
                        }
                        final String text6 = element2.getText();
                        if ("true".equalsIgnoreCase(text6)) {
                            this.pageSetup.setShadow(true);
                        }
                        else {
                            this.pageSetup.setShadow(false);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadFrontDisplay(final Element element) {
        try {
            final String text = element.getText();
            // Entry 1 of frontDisplayValues sets direction 1; any other text, including none, sets
            // 0, overwriting what loadSlideshow stored when this element comes later.
            if (UofConstants.frontDisplayValues[1].equalsIgnoreCase(text)) {
                this.pageSetup.setDirection(1);
            }
            else {
                this.pageSetup.setDirection(0);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadMasters(final Element element) {
        try {
            final List elements = element.elements();
            if (elements == null) {
                return;
            }
            // shapeGroup is the master being read; position is the slot of the last slide master
            // still waiting for a title master, -1 when none is waiting; the boolean records that
            // page-level footer settings were already taken.
            ShapeGroup shapeGroup = null;
            int position = -1;
            boolean b = false;
            for (int size = elements.size(), i = 0; i < size; ++i) {
                final Element element2 = (Element) elements.get(i);
                if (element2 != null) {
                    if ("\u6bcd\u7248_6C0D".equals(element2.getName())) {
                        final String attributeValue = element2.attributeValue("\u6807\u8bc6\u7b26_6BE8");
                        if (ColorParser.hasText(attributeValue)) {
                            final String attributeValue2 = element2.attributeValue("\u540d\u79f0_6BE9");
                            final int masterTypeCode = this.masterTypeCode(element2.attributeValue("\u7c7b\u578b_6BEA"));
                            // Masters with an unknown type code are skipped entirely, including
                            // their content.
                            if (masterTypeCode != -1) {
                                switch (masterTypeCode) {
                                    case 0: {
                                        // Slide master: it gets the preset and document colour
                                        // schemes, its name and a new style-level offset.
                                        shapeGroup = new GridKey();
                                        ((GridKey)shapeGroup).setLayoutType(1);
                                        shapeGroup.setDocument(this.pageSetup);
                                        shapeGroup.setModel(this.docProps);
                                        shapeGroup.setLayer2(this.masterCount);
                                        position = this.masterCount;
                                        this.applyColorSchemes(shapeGroup);
                                        if (ColorParser.hasText(attributeValue2)) {
                                            ((GridKey)shapeGroup).setText32744(attributeValue2);
                                        }
                                        final String attributeValue3 = element2.attributeValue("\u9875\u7709\u9875\u811a\u5f15\u7528_6C16");
                                        // Only the first slide master whose footer reference
                                        // resolves writes page-level footer settings; later slide
                                        // masters do not.
                                        if (ColorParser.hasText(attributeValue3) && this.footers != null && !b) {
                                            final Element element3 = (Element) this.footers.get(attributeValue3);
                                            if (element3 != null) {
                                                this.loadDateFooter(element3, null);
                                                b = true;
                                            }
                                        }
                                        // defaultLevel starts at 1, so the first slide master gets
                                        // (1 + 1) × 18 = 36 and the second (2 + 1) × 18 = 54. The
                                        // offset is stored on the master and in effectMap.
                                        this.baseIndex = ++this.defaultLevel * 18;
                                        ((GridKey)shapeGroup).setPosition(this.baseIndex);
                                        // Stored under key 101 at the next consecutive slot;
                                        // position keeps this slot for a title master that may
                                        // follow.
                                        this.shapeStore.putShape(101, this.masterCount++, shapeGroup);
                                        if (this.fieldMap == null) {
                                            this.fieldMap = new HashMap();
                                            this.effectMap = new HashMap();
                                        }
                                        this.fieldMap.put(attributeValue, shapeGroup);
                                        this.effectMap.put(attributeValue, this.baseIndex);
                                        break;
                                    }
                                    case 1: {
                                        // a title master is linked to the slide master read just before it
                                        if (position == -1) {
                                            // A title master with no slide master waiting is
                                            // skipped, content included; this also covers a second
                                            // title master after the same slide master.
                                            continue;
                                        }
                                        shapeGroup = new SlideLayout();
                                        shapeGroup.setDocument(this.pageSetup);
                                        shapeGroup.setModel(this.docProps);
                                        shapeGroup.setLayer2(this.masterCount);
                                        this.shapeStore.putShape(101, this.masterCount++, shapeGroup);
                                        if (this.fieldMap == null) {
                                            this.fieldMap = new HashMap();
                                            this.effectMap = new HashMap();
                                        }
                                        this.fieldMap.put(attributeValue, shapeGroup);
                                        // The title master is linked to the waiting slide master
                                        // and shares its offset, so slides on either master use
                                        // the same style slots; position is then cleared.
                                        final GridKey linkedGrid = (GridKey)this.shapeStore.getShape(101, position);
                                        ((SlideLayout)shapeGroup).setGridKey(linkedGrid);
                                        this.baseIndex = linkedGrid.getPosition();
                                        this.effectMap.put(attributeValue, this.baseIndex);
                                        position = -1;
                                        break;
                                    }
                                    case 2: {
                                        // Type code 2 goes to key 100, slot 1, with offset 0, and
                                        // is not registered in fieldMap, so slides cannot
                                        // reference it by id.
                                        shapeGroup = new ChartSelector();
                                        shapeGroup.setDocument(this.pageSetup);
                                        shapeGroup.setModel(this.docProps);
                                        shapeGroup.setLayer2(0);
                                        this.shapeStore.putShape(100, 1, shapeGroup);
                                        this.baseIndex = 0;
                                        break;
                                    }
                                    case 3: {
                                        // Type code 3 goes to key 103, slot 0, with all
                                        // header/footer flags off and offset 9, the same offset
                                        // loadNotes uses for notes pages.
                                        shapeGroup = new PageTemplate();
                                        shapeGroup.setDocument(this.pageSetup);
                                        shapeGroup.setModel(this.docProps);
                                        shapeGroup.setLayer2(1);
                                        shapeGroup.setShowDateTime(false);
                                        shapeGroup.setShowFooter(false);
                                        shapeGroup.setShowHeader(false);
                                        shapeGroup.setShowSlideNumber(false);
                                        this.shapeStore.putShape(103, 0, shapeGroup);
                                        this.parentNode = (PageTemplate)shapeGroup;
                                        if (this.fieldMap == null) {
                                            this.fieldMap = new HashMap();
                                            this.effectMap = new HashMap();
                                        }
                                        this.fieldMap.put(attributeValue, shapeGroup);
                                        this.baseIndex = 9;
                                        this.effectMap.put(attributeValue, this.baseIndex);
                                        break;
                                    }
                                }
                                // Content is read after the switch so applyTextStyle sees this
                                // master's baseIndex. One try block covers all masters, so an
                                // exception stops the masters after it.
                                this.loadMasterContent(element2, shapeGroup);
                                ObjectRecordWriter.applyAttributes(shapeGroup, shapeGroup.getKind(), this.docUtil);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int masterTypeCode(final String anObject) {
        // Exact, case-sensitive match against masterTypeNames; a missing attribute counts as type
        // code 1, and any other text gives -1.
        int n = -1;
        if (UofConstants.masterTypeNames[0].equals(anObject)) {
            n = 0;
        }
        else if (UofConstants.masterTypeNames[1].equals(anObject) || anObject == null) {
            n = 1;
        }
        else if (UofConstants.masterTypeNames[2].equals(anObject)) {
            n = 2;
        }
        else if (UofConstants.masterTypeNames[3].equals(anObject)) {
            n = 3;
        }
        return n;
    }

    private void loadMasterContent(final Element element, final ShapeGroup shapeGroup) throws Exception {
        // A missing or unknown scheme reference gives preset 0.
        this.applyColorScheme(shapeGroup, element.attributeValue("\u914d\u8272\u65b9\u6848\u5f15\u7528_6BEB"));
        final String attributeValue = element.attributeValue("\u6587\u672c\u5f0f\u6837\u5f15\u7528_6BED");
        // The text-style reference is resolved through elementById, so loadStyles must have run;
        // applyTextStyle then registers the style slots under the current baseIndex.
        if (ColorParser.hasText(attributeValue) && this.elementById != null) {
            final Element element2 = (Element) this.elementById.get(attributeValue);
            if (element2 != null) {
                this.applyTextStyle(element2);
            }
        }
        // Style index taken before any anchor is read; applyPendingObjects hands it to every
        // pending shape.
        final int beginGroup = this.beginGroup(shapeGroup);
        final List elements;
        if ((elements = element.elements()) == null) {
            return;
        }
        // First pass reads only anchors, so every shape exists before animations in the second
        // pass refer to it.
        for (int size = elements.size(), i = 0; i < size; ++i) {
            final Element element3 = (Element) elements.get(i);
            if (element3 != null) {
                if ("\u951a\u70b9_C644".equals(element3.getName())) {
                    ((AttrOps) this.attributeSet).applyAnchor(element3, shapeGroup, false);
                }
            }
        }
        // Pending shapes from the anchor pass get their text paragraphs here, before backgrounds
        // and animations are read.
        this.applyPendingObjects(beginGroup);
        // Second pass: background fill and animation sequences; other children are ignored.
        for (int size2 = elements.size(), j = 0; j < size2; ++j) {
            final Element element4 = (Element) elements.get(j);
            if (element4 != null) {
                final String name = element4.getName();
                if ("\u80cc\u666f_6B2C".equals(name)) {
                    shapeGroup.setAttrValue(((AttrOps) this.attributeSet).readFill(element4, this.colorSource, 268435479, shapeGroup.getFlags()));
                }
                else {
                    if (!"\u52a8\u753b_6B1A".equals(name)) {
                        continue;
                    }
                    this.loadAnimations(element4, shapeGroup);
                }
            }
        }
    }

	private Hashtable layoutTable;

	private int frameCount;

	private HashMap referenceMap;

	private int objectCount;

    private void loadSlides(Element root) {
		List list = root.elements();
		if(list == null) return;

		int l = list.size();
		Element e;
		String id;
		for(int i = 0; i < l; i++){
			e = (Element)list.get(i);
			// Only slide elements with an id become slides; frameCount counts only those, so frame
			// indexes stay consecutive even when other children are skipped.
			if(e == null || !"\u5e7b\u706f\u7247_6C0F".equals(e.getName()))
				continue;
			
			id = e.attributeValue("\u6807\u8bc6\u7b26_6B0A");
			if(ColorParser.hasText(id)){
				// A slide whose id equals an entry of the non-custom sequence marks the start or
				// the end of the show range.
				if(fontNames != null){
					if(id.equals(fontNames[0]))
						firstSlideIndex = frameCount;
					if(id.equals(fontNames[1]))
						endPos = frameCount;
				}
				//缓存每张幻灯片的索引
				if(shapeMap == null)
					shapeMap = new HashMap();
				shapeMap.put(id, frameCount);
				
				PresentationSlide slide = new PresentationSlide();
				slide.setDocumentModel(pageSetup);
				slide.setDocProps(DocProps);
				slide.setLayer2(frameCount);
				// Registered under key 104 at its frame index before its content is read.
				objectRegistry.register(104, frameCount, slide);
				buildSlide(slide, e, frameCount);
				frameCount++;
				// Progress uses the child position with integer arithmetic: child 3 of 10 gives 50
				// + 120 / 10 = 62.
				if(appContext != null)
					appContext.progress.setValue(50 + 40 * i / l);
			}
		}
	}

	/**
	 * 构建一张幻灯片，包括了动画的解析
	 * @param slide
	 * @param root
	 */
    private void buildSlide(PresentationSlide slide, Element root, int index) {
		try{
			//母版模板引用
			String temp = root.attributeValue("\u6bcd\u7248\u5f15\u7528_6B26");
			SlideLayout tmplate = null;
			// A master id found in fieldMap gives the layout and, through effectMap, the
			// style-level offset; otherwise the page model's first flat layout supplies both.
			if(fieldMap != null && ColorParser.hasText(temp))
				tmplate = (SlideLayout)fieldMap.get(temp);
			
			if(tmplate != null){
				slide.setLayoutModel(tmplate);
				baseIndex = ((Integer)effectMap.get(temp)).intValue();
			}
			else{
				tmplate = pageSetup.getFlatById(0);
				slide.setLayoutModel(tmplate);
				SlideLayout temLayout = tmplate;
				baseIndex = temLayout.getBaseIndex();
			}
			
			
			//页版式引用
			temp = root.attributeValue("\u9875\u9762\u7248\u5f0f\u5f15\u7528_6B27");
			
			if(ColorParser.hasText(temp) && layoutTable != null){
				LayoutRecord layout = (LayoutRecord)layoutTable.get(temp);
				if(layout != null){
					// Layout type 0 whose first two anchor slots hold 15 and 16 marks the slide as
					// needing layout.
					if(layout.getLayoutType() == 0 && layout.getPlaceholderType(0) == 15 
							&& layout.getPlaceholderType(1) == 16){						
						slide.setNeedsLayout(true);
					}

					slide.setLayoutRecord(layout);
				}
			}
			
			//页眉页脚
			temp = root.attributeValue("\u9875\u7709\u9875\u811a\u5f15\u7528_6C15");
			// Footer settings the slide references go to the slide model itself, not to the page
			// model.
			if(ColorParser.hasText(temp)){
				Element e = (Element)footers.get(temp);
				if(e != null)
					loadDateFooter(e, slide);
			} 
			
			//是否显示
			temp = root.attributeValue("\u662f\u5426\u663e\u793a_6B28");
			// The value "false" hides the slide, and in the next step its background objects;
			// missing attributes leave both shown.
			if("false".equalsIgnoreCase(temp))
				slide.setHidden(true);
			
			//是否显示背景对象
			temp = root.attributeValue("\u662f\u5426\u663e\u793a\u80cc\u666f\u5bf9\u8c61_6B2A");
			if("false".equalsIgnoreCase(temp))
				slide.setHideBackgroundObjects(true);
			
			//配色
			temp = root.attributeValue("\u914d\u8272\u65b9\u6848\u5f15\u7528_6C12");
			// Without a scheme reference the slide keeps whatever palette it had, whereas masters
			// always fall back to preset 0.
			if(ColorParser.hasText(temp)){
				applyColorScheme(slide, temp);
			}
			
			// Style index taken before the anchors, later handed to applyPendingObjects.
			int oldNum = beginGroup(slide);
			
			//标题
			boolean existsTitle = false;
			//内容
			boolean existsBody = false;
			//对象
			boolean existsObject = false;
			
			
			boolean existsNotes = false;
			
			// Both passes below walk the children in the order they were read.
			List list = root.elements(); //写回时的顺序
			if(list == null)
				return;
			
			Element e;
			String name, type;
			Element e1;
			int l = list.size();
			for(int i = 0; i < l; i++){
				e = (Element)list.get(i);
				if(e == null)
					continue;
				
				name = e.getName();
				if("\u951a\u70b9_C644".equals(name)){ //读取锚点
					e1 = e.element("\u5360\u4f4d\u7b26_C626");
					if(e1 != null){
						type = e1.attributeValue("\u7c7b\u578b_C627");
						// The first title-type anchor is read with the flag on; a body-type anchor
						// gets the flag only while no title was seen; all other anchors are read
						// with it off.
						if(UofConstants.placeholderTypes[0].equals(type)){
							existsTitle = true;
							((AttrOps)elementReader).readAnchor(e, slide, true);
						}
						else if(existsTitle == false && UofConstants.placeholderTypes[17].equals(type)){
							existsBody = true;
							((AttrOps)elementReader).readAnchor(e, slide, true);
						}
						else if(existsTitle == false && existsBody == false && UofConstants.placeholderTypes[0].equals(type)){
							existsObject = true;
							((AttrOps)elementReader).readAnchor(e, slide, true);
						}
						else
							((AttrOps)elementReader).readAnchor(e, slide, false);
					}
					else
						((AttrOps)elementReader).readAnchor(e, slide, false);
				}
			}
			
			//当前页没有标题及内容占位符时写入默认属性
			if(existsTitle == false && existsBody == false && existsObject == false){
				AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
				defaultStyles.applyDefaultStyle(attrs, slide.getKind() == 0 ? baseIndex : baseIndex + 9);
				appendSequenceNode(attrs);
			}
			
			// Pending shapes get their paragraphs after all anchors, so the text positions follow
			// the slide's anchor order.
			applyPendingObjects(oldNum);
			
			
			//动画等需等所有对象加进幻灯片再解析
			int k = list.size();
			// Animations, notes, background and transition are read in document order; loadNotes
			// sets baseIndex to 9 as a side effect.
			for(int i = 0; i < k; i++){
				e = (Element)list.get(i);
				if(e == null)
					continue;
				name = e.getName();
				if("\u52a8\u753b_6B1A".equals(name)){ //读取动画
					loadAnimations(e, slide);
				}
				else if("\u5e7b\u706f\u7247\u5907\u6ce8_6B1D".equals(name)){//读取备注
					existsNotes = true;
					loadNotes(e, slide, index);
				}
				else if("\u80cc\u666f_6B2C".equals(name)){
					slide.setBackground(((AttrOps)elementReader).readBackground(e, documentRoot, 268435479, slide.getPageBounds()));
				}
				else if("\u5207\u6362_6B1F".equals(name)){//读取切换
					applyTransition(e, slide);
				}
			}
			
			//折叠显示大纲
			temp = root.attributeValue("\u662f\u5426\u6298\u53e0\u663e\u793a\u5927\u7eb2_6B2B");
			// A collapsed outline resets the style of the slide's outline range to 0.
			if("true".equalsIgnoreCase(temp)){
				AttrApplier.resetRangeStyle(pageSetup, slide.getOutlineRange(), 0);
			}
			
			// Slides without a notes element get the hidden flag set.
			if(existsNotes == false)
				slide.setHiddenFlag(true);
			ISolidObject[] objs = slide.getChildren();
			if(objs != null && objs.length > 0){
				// Placeholders without a layout position are numbered in child order: the first
				// title type gets 0 and every other one 1, 2, 3 and so on. Example: body, title
				// and picture placeholders become 1, 0 and 2.
				int k1 = 1;
				boolean bt = false;
				for(int i = 0; i < objs.length; i++){
					if(objs[i].getPlaceHolderType() > 0 && objs[i].getLayoutPosition() < 0){
						if(ShapeUtil.isTitleType(objs[i].getPlaceHolderType()) && bt == false){
							objs[i].setLayoutPosition(0);
							bt = true;
						}
						else{
							objs[i].setLayoutPosition(k1);
							k1 ++;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 预设的12种配色方案
	 * @param group
	 */
	private void applyColorSchemes(ShapeGroup group){
		try {
			ColorPalette[] schemes = new ColorPalette[12];
			// Presets 0 to 11 always come first, so preset indexes are the same in every master's
			// list.
			for(int i = 0; i < 12; i++)
				schemes[i] = ColorPalette.getPreset(i);
			
			//加上读取过程中增加的配色方案
			if(colorSchemeList != null){
				int size = colorSchemeList.size();
				Vector list = new Vector(size);
				boolean isum;
				Color[] cs, ccs;
				ColorPalette cp;
				for(int i = 0; i < size; i++){
					cp = (ColorPalette)colorSchemeList.elementAt(i);
					cs = cp.getColors();
					isum = false;
					
					// A document scheme is kept only when no preset has the same length and the
					// same RGB in slots 0 to 7; theme slots 8 to 11 are not compared.
					for(int k = 0; k < 12; k++){
						ccs = schemes[k].getColors();
						if(ccs.length == cs.length && cs[0].getRGB() == ccs[0].getRGB() 
								&& cs[1].getRGB() == ccs[1].getRGB() && cs[2].getRGB() == ccs[2].getRGB()
								&& cs[3].getRGB() == ccs[3].getRGB() && cs[4].getRGB() == ccs[4].getRGB() 
								&& cs[5].getRGB() == ccs[5].getRGB() && cs[6].getRGB() == ccs[6].getRGB() 
								&& cs[7].getRGB() == ccs[7].getRGB()){
							isum = true;
							break;
						}
					}
					
					if(isum == false)
						list.add(cp);
				}
				
				int k = list.size();
				if(k > 0){
					// Example: three document schemes, one equal to a preset, give a list of 14
					// with the two new ones at positions 12 and 13.
					ColorPalette[] sums = new ColorPalette[12+k];
					System.arraycopy(schemes, 0, sums, 0, 12);
					for(int i = 0; i < k; i++)
						sums[12+i] = (ColorPalette)list.elementAt(i);
					
					group.setColorSchemes(sums);
				}
				else
					group.setColorSchemes(schemes);
			}
			else
				group.setColorSchemes(schemes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 应用配色方案
	 * @param sheet
	 * @param value
	 */
	private void applyColorScheme(SheetModel sheet, String value){
		// Any failed lookup (no map, empty value or unknown id) falls back to preset 0, so the
		// sheet never keeps an earlier palette.
		if(colorSchemes != null && ColorParser.hasText(value)){
			ColorPalette scheme = (ColorPalette)colorSchemes.get(value);
			if(scheme != null){
				sheet.setPalette(scheme);
			}
			else
				sheet.setPalette(ColorPalette.getPreset(0));
		}
		else
			sheet.setPalette(ColorPalette.getPreset(0));
	}

	/**
	 * 读切换动画
	 * @param root 切换元素
	 * @param sheet 幻灯片
	 */
	private void applyTransition(Element root, SheetModel sheet){
		try {
			List list = root.elements();
			if(list == null)
				return;
			
			int l = list.size();
			Element e;
			String name, value;
			Element c;
			for(int i = 0; i < l; i++){
				e = (Element)list.get(i);
				if(e == null)
					continue;
				
				name = e.getName();
				//效果
				if("\u6548\u679c_6B20".equals(name)){
					// Effect names go through setEffectPreset, which always writes an effect and a
					// direction, 0 and 0 for an unknown name.
					value = e.getText();
					//幻灯片效果设置
					setEffectPreset(sheet,value);
				}
				//速度
				else if("\u901f\u5ea6_6B21".equals(name)){
					value = e.getText();
					// The speed's position in transitionSpeeds becomes the bright level; position
					// 0 sets 1000, 1 sets 750 and any later one 500. An unknown speed changes
					// nothing.
					for(int k1= 0; k1 < UofConstants.transitionSpeeds.length; k1++){
						if(UofConstants.transitionSpeeds[k1].equals(value)){
							sheet.setBrightLevel(k1);
							if(k1 == 0)
								sheet.setSharpen(1000);
							else if(k1 == 1)
								sheet.setSharpen(750);
							else
								sheet.setSharpen(500);
							break;
						}
					}
				}
				//声音
				else if("\u58f0\u97f3_6B17".equals(name)){
					// The loop flag is parsed first because both the preset and the custom sound
					// branch store it.
					boolean loop = NameUtils.parseBoolean(e.attributeValue("\u662f\u5426\u5faa\u73af\u64ad\u653e_C633"));
					//预定义声音
					String defaultMedia = e.attributeValue("\u9884\u5b9a\u4e49\u58f0\u97f3_C631");
					boolean initsound = false;
					// A preset sound match stores its table position and skips the custom sound.
					if(ColorParser.hasText(defaultMedia))
						for(int k1= 0; k1 < UofConstants.presetSounds.length; k1++){
							if(UofConstants.presetSounds[k1].equalsIgnoreCase(defaultMedia)){
								sheet.setShapeEffects(k1);
								sheet.setLuminance(loop);
								initsound = true;
								break;
							}
						}
					
					if(initsound)
						continue;
					
					
					//自定义声音
					String customsound = e.attributeValue("\u81ea\u5b9a\u4e49\u58f0\u97f3_C632");
					// No custom sound means sound 0. A custom sound that registerSound accepts
					// stores its list position as an offset; one it cannot resolve also falls back
					// to 0.
					if(!ColorParser.hasText(customsound)){ 
						sheet.setShapeEffects(0);
						continue;
					}
					int fo = registerSound(customsound);
					if(fo >= 0){
						sheet.setShapeEffectsOffset(fo);
						sheet.setLuminance(loop);
					}
					else
						sheet.setShapeEffects(0);
					
					
					
				}
				//方式
				else if("\u65b9\u5f0f_6B23".equals(name)){
					c = e.element("\u5355\u51fb\u9f20\u6807_6B24");
					if(c != null){
						// Only "false" turns off advancing on click; other values leave the
						// setting unchanged.
						if("false".equalsIgnoreCase(c.getText()))
							sheet.setColorBrightTrans(false);
					}
					
					c = e.element("\u65f6\u95f4\u95f4\u9694_6B25");
					if(c != null){
						value = c.getText();
						if(ColorParser.hasText(value)){
							// The interval in seconds is stored as whole milliseconds: "2.5"
							// becomes 2500.
							float sec = NameUtils.parseFloat(value);
							sheet.setGoboIndex((int)(sec * 1000));
							sheet.setGoboType(true);
						}
					}
					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setEffectPreset(SheetModel slide, String presetName){
		// Entries 1 to 63 of transitionEffects map to an effect id and direction; entry 0, null
		// and unknown names keep 0 and 0. The match is exact and case-sensitive, and entries 11
		// and 12 map to the same pair.
		int id = 0;
		int dir = 0;
		
		if(UofConstants.transitionEffects[1].equals(presetName)){
			id = 14;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[2].equals(presetName)){
			id = 14;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[3].equals(presetName)){
			id = 8;
			dir = 3;
		}
		else if(UofConstants.transitionEffects[4].equals(presetName)){
			id = 8;
			dir = 4;
		}
		else if(UofConstants.transitionEffects[5].equals(presetName)){
			id = 13;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[6].equals(presetName)){
			id = 13;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[7].equals(presetName)){
			id = 17;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[8].equals(presetName)){
			id = 17;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[9].equals(presetName)){
			id = 10;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[10].equals(presetName)){
			id = 10;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[11].equals(presetName)){
			id = 10;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[12].equals(presetName)){
			id = 10;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[13].equals(presetName)){
			id = 10;
			dir = 4;
		}
		else if(UofConstants.transitionEffects[14].equals(presetName)){
			id = 10;
			dir = 5;
		}
		else if(UofConstants.transitionEffects[15].equals(presetName)){
			id = 10;
			dir = 6;
		}
		else if(UofConstants.transitionEffects[16].equals(presetName)){
			id = 10;
			dir = 7;
		}
		else if(UofConstants.transitionEffects[17].equals(presetName)){
			id = 1;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[18].equals(presetName)){
			id = 1;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[19].equals(presetName)){
			id = 12;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[20].equals(presetName)){
			id = 2;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[21].equals(presetName)){
			id = 2;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[22].equals(presetName)){
			id = 18;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[23].equals(presetName)){
			id = 3;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[24].equals(presetName)){
			id = 3;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[25].equals(presetName)){
			id = 3;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[26].equals(presetName)){
			id = 3;
			dir = 3;
		}
		else if(UofConstants.transitionEffects[27].equals(presetName)){
			id = 7;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[28].equals(presetName)){
			id = 7;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[29].equals(presetName)){
			id = 8;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[30].equals(presetName)){
			id = 8;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[31].equals(presetName)){
			id = 8;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[32].equals(presetName)){
			id = 5;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[33].equals(presetName)){
			id = 5;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[34].equals(presetName)){
			id = 5;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[35].equals(presetName)){
			id = 5;
			dir = 3;
		}
		else if(UofConstants.transitionEffects[36].equals(presetName)){
			id = 4;
			dir = 4;
		}
		else if(UofConstants.transitionEffects[37].equals(presetName)){
			id = 4;
			dir = 5;
		}
		else if(UofConstants.transitionEffects[38].equals(presetName)){
			id = 4;
			dir = 6;
		}
		else if(UofConstants.transitionEffects[39].equals(presetName)){
			id = 4;
			dir = 7;
		}
		else if(UofConstants.transitionEffects[40].equals(presetName)){
			id = 9;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[41].equals(presetName)){
			id = 9;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[42].equals(presetName)){
			id = 9;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[43].equals(presetName)){
			id = 9;
			dir = 3;
		}
		else if(UofConstants.transitionEffects[44].equals(presetName)){
			id = 9;
			dir = 4;
		}
		else if(UofConstants.transitionEffects[45].equals(presetName)){
			id = 9;
			dir = 5;
		}
		else if(UofConstants.transitionEffects[46].equals(presetName)){
			id = 9;
			dir = 6;
		}
		else if(UofConstants.transitionEffects[47].equals(presetName)){
			id = 9;
			dir = 7;
		}
		else if(UofConstants.transitionEffects[48].equals(presetName)){
			id = 15;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[49].equals(presetName)){
			id = 15;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[50].equals(presetName)){
			id = 16;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[51].equals(presetName)){
			id = 16;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[52].equals(presetName)){
			id = 16;
			dir = 3;
		}
		else if(UofConstants.transitionEffects[53].equals(presetName)){
			id = 16;
			dir = 4;
		}
		else if(UofConstants.transitionEffects[54].equals(presetName)){
			id = 4;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[55].equals(presetName)){
			id = 4;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[56].equals(presetName)){
			id = 4;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[57].equals(presetName)){
			id = 4;
			dir = 3;
		}
		else if(UofConstants.transitionEffects[58].equals(presetName)){
			id = 19;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[59].equals(presetName)){
			id = 6;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[60].equals(presetName)){
			id = 11;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[61].equals(presetName)){
			id = 15;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[62].equals(presetName)){
			id = 18;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[63].equals(presetName)){
			id = 18;
			dir = 1;
		}
		
		// Both values are written even when nothing matched.
		slide.setWatermarkEffect(id);
		slide.setColorOpacity(dir);
	}

	/**
	 * 读取当前幻灯片的备注
	 * @param root
	 * @param slide
	 */
    private void loadNotes(Element root, SheetModel slide, int index) {
		try {
			int l;
			// Notes pages use offset 9, matching the master of type code 3.
			baseIndex = 9;
			
			ShapeCollection shapes = new ShapeCollection();
			shapes.setDocumentModel(pageSetup);
			shapes.setDocProps(DocProps);
			shapes.setLayer2(index);
			//获得引用的备注模板
			String temp = root.attributeValue("\u5907\u6ce8\u6bcd\u7248\u5f15\u7528_6B2D");
			// The template is set only when the reference resolves in fieldMap; the cast expects
			// it to name a type-3 master.
			if(fieldMap != null && fieldMap.get(temp) != null)
				shapes.setTemplate((PageTemplate)fieldMap.get(temp));
			// Registered under key 105 at the slide's frame index.
			objectRegistry.register(105, index, shapes);
			
			int oldNum = beginGroup(shapes);
			List list = root.elements();
			if(list == null)
				return;
			
			Element e;
			l = list.size();
			// A single pass reads anchors, all with the placeholder flag off, and the background.
			for(int i = 0; i < l; i++){
				e = (Element)list.get(i);
				if(e == null){
					continue;
				}
				else{
					temp = e.getName();
					if("\u951a\u70b9_C644".equals(temp))
						((AttrOps)elementReader).readAnchor(e, shapes, false);
					else if("\u80cc\u666f_6B2C".equals(temp))
						shapes.setBackground(((AttrOps)elementReader).readBackground(e, shapes.getDocumentRoot(), 268435479, shapes.getPageBounds()));
				}
			}
			// Pending shapes get their paragraphs before the notes placeholder is looked up.
			applyPendingObjects(oldNum);
			
			//加入备注
			ISolidObject shape = shapes.getPlaceholderObject(12);
			if(shape != null){
				TextContent tb = (TextContent)shape.getDataByPointer();
				if(tb != null){
					slide.setEditObjectRef(tb.getOrCreateModel());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int registerSound(String value){
		//获取真实嵌入声音文件名
		value = elementReader.getEmbeddedFileName(value);
		if(ColorParser.hasText(value)){
			if(fontNameList == null)
				fontNameList = new Vector();
			// Names are de-duplicated: registering "a", "b", "a" returns 0, 1, 0, and the list
			// order is what load hands to the page model.
			if(!fontNameList.contains(value)){
				fontNameList.add(value);
				return fontNameList.size() - 1;
			}
			else
				return fontNameList.indexOf(value);
		}
		else
			return -1;
	}

	private void loadAnimations(Element root, SheetModel slide){
		try{
			List list = root.elements();
			if(list == null)
				return;
			Element e;
			int l;
			Vector vs = new Vector();
			AnimationScheme scheme;
			
			// One scheme per animation element collects every sequence that resolves to an object.
			scheme = new AnimationScheme(DocProps);
			l = list.size();
			for(int i = 0; i < l; i++){
				e = (Element)list.get(i);
				if(e == null)
					continue;
				
				if("\u5e8f\u5217_6B1B".equals(e.getName())){
					AnimationEffect effect = new AnimationEffect(DocProps);
					ISolidObject obj = readObjectEffect(e, effect, slide);
					// Triggered effects and sequences without an object come back as null and are
					// not added; the others are appended at the current count under the object's
					// column number.
					if(obj != null){
						scheme.addEffect(obj.getColumnNumber(), effect, scheme.getEffectCount(), false);
					}
				}
			}
			
			// Only a non-empty scheme claims a group index: it is stored as a one-element array,
			// the slide records the index, and groupIndex and lastGroupIndex advance by one.
			if(scheme.getEffectCount() > 0){
				vs.add(scheme);
				Object[] effects = vs.toArray();
				DocProps.putAnimations(groupIndex, effects);
				slide.setAnimationIndex(groupIndex);
				groupIndex++;
				lastGroupIndex = (groupIndex);
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 顺序实现（动画父节点） <p> 读取顺序实现元素，得到效果所属的 ISolidObject 对象并读取其定时、增强及效果。
	 *
	 * @param element
	 *            XML顺序实现元素
	 * @param effect
	 *            外部动画效果
	 * @param model
	 *            登记触发效果的外部对象
	 * @return 效果所属对象；无对象引用、无子节点或已按触发对象登记时为 null
	 */
	private ISolidObject readObjectEffect(Element element, AnimationEffect effect, SheetModel model)
			throws Exception {
		String rId = element.attributeValue("对象引用_6C28");
		// Without an object reference the sequence is dropped before the effect is touched.
		if (!ColorParser.hasText(rId)) {
			return null;
		}
		String paragraphId = element.attributeValue("段落引用_6C27");
		// A paragraph reference found in paragraphIndexMap targets that paragraph (shape target
		// 2); otherwise the whole object is targeted, with index -1 and shape target 0.
		if (ColorParser.hasText(paragraphId) && paragraphIndexMap != null) {
			Integer value = (Integer) paragraphIndexMap.get(paragraphId);
			if (value != null) {
				effect.setTargetIndex(value);
				effect.setShapeTarget(2);
			} else {
				effect.setTargetIndex(-1);
				effect.setShapeTarget(0);
			}
		} else {
			effect.setTargetIndex(-1);
			effect.setShapeTarget(0);
		}
		// 状态复位
		hasMasterLayout = false;
		ISolidObject obj = null;
		// Objects are looked up by name in the shared AttributeSet2.objectsByName table; an
		// unknown name skips all children and returns null.
		if (AttributeSet2.objectsByName != null) {
			obj = (ISolidObject) AttributeSet2.objectsByName.get(rId);
		}
		if (obj != null) {
			// Objects whose content is not of type 7 get shape target -1, replacing the paragraph
			// targeting above; readAnimText may replace it again.
			if (obj.getDataByPointer() != null
					&& obj.getDataByPointer().getContentType() != 7) {
				effect.setShapeTarget(-1);
			}
			// The column number is kept as repeat type so readTiming can copy it into the order of
			// a triggered effect.
			effect.setRepeatType(obj.getColumnNumber());
			List children = element.elements();
			if (children == null) {
				return null;
			}
			int size = children.size();
			// Timing, enhancement and effect children are read in document order into the same
			// effect, so a later child overwrites fields an earlier one set.
			for (int i = 0; i < size; i++) {
				Element child = (Element) children.get(i);
				if (child == null) {
					continue;
				}
				String tag = child.getName();
				if ("定时_6B2E".equals(tag)) {
					readTiming(child, effect, model);
				} else if ("增强_6B35".equals(tag)) {
					readEnhancement(child, effect);
				} else if ("效果_6B40".equals(tag)) {
					readEffectList(child, effect, obj);
				}
			}
		}
		if (hasMasterLayout)
			return null;
		return obj;
	}

	/**
	 * 定时（动画父节点） <p> <i>动画父节点的定时</i>
	 * <p> 定时包含定时节点及必选属性及节点。
	 *
	 * @param element
	 *            XML定时元素
	 * @param effect
	 *            外部动画效果
	 * @param model
	 *            登记触发效果的外部对象
	 */
	private void readTiming(Element element, AnimationEffect effect, SheetModel model) {
		String prop = "";
		try {
			prop = element.attributeValue("事件_6B2F");
			// Event entries 1 and 2 give direction 1 and 2; anything else, including no attribute,
			// gives 0.
			if (UofConstants.TIMING_EVENTS[1].equalsIgnoreCase(prop)) {
				effect.setDirection(1);
			} else if (UofConstants.TIMING_EVENTS[2].equalsIgnoreCase(prop)) {
				effect.setDirection(2);
			} else {
				effect.setDirection(0);
			}
			prop = element.attributeValue("延时_6B30");
			if (ColorParser.hasText(prop)) {
				effect.setStartTime(NameUtils.parseTime(prop));
			}
			// Repeat entries 1 to 7 give the same number as easing; no match gives 0. The emphasis
			// readers may later overwrite easing through parseRepeatCount.
			int state = 0;
			prop = element.attributeValue("重复_6B32");

			if (UofConstants.REPEAT_TYPES[1].equalsIgnoreCase(prop)) {
				state = 1;
			} else if (UofConstants.REPEAT_TYPES[2].equalsIgnoreCase(prop)) {
				state = 2;
			} else if (UofConstants.REPEAT_TYPES[3].equalsIgnoreCase(prop)) {
				state = 3;
			} else if (UofConstants.REPEAT_TYPES[4].equalsIgnoreCase(prop)) {
				state = 4;
			} else if (UofConstants.REPEAT_TYPES[5].equalsIgnoreCase(prop)) {
				state = 5;
			} else if (UofConstants.REPEAT_TYPES[6].equalsIgnoreCase(prop)) {
				state = 6;
			} else if (UofConstants.REPEAT_TYPES[7].equalsIgnoreCase(prop)) {
				state = 7;
			}

			effect.setEasing(state);
			prop = element.attributeValue("是否回卷_6B33");
			// Only the exact lower-case "true" turns rewind on.
			if ("true".equals(prop)) {
				effect.setReverse(true);
			} else {
				effect.setReverse(false);
			}
			prop = element.attributeValue("触发对象引用_6B34");
			// A trigger object that resolves registers the effect on the model under that object's
			// column, its order copied from the repeat type; the flag then makes readObjectEffect
			// return null, so the effect is not also added to the normal sequence. An unresolved
			// trigger leaves it in the normal sequence.
			if (ColorParser.hasText(prop) && AttributeSet2.objectsByName != null) {
				ISolidObject obj = (ISolidObject) AttributeSet2.objectsByName.get(prop);
				if (obj != null) {
					int column = obj.getColumnNumber();
					effect.setOrder(effect.getRepeatType());
					model.addTriggerEffect(column, effect);
					hasMasterLayout = true;
				}
			}
		} catch (Exception e) {
			// An exception is printed and the fields already set stay.
			e.printStackTrace();
		}
	}

	/**
	 * 增强（动画父节点） <p> <i>动画父节点的增强</i>
	 * <p> 包含增强节点下必选及选定的节点。
	 *
	 * @param element
	 *            XML增强元素
	 * @param effect
	 *            外部动画效果
	 */
	private void readEnhancement(Element element, AnimationEffect effect) {
		try {
			List children = element.elements();
			if (children == null) {
				return;
			}
			int size = children.size();
			// Children are dispatched in order and other tags are ignored; one try block covers
			// them, so an exception skips the remaining children.
			for (int i = 0; i < size; i++) {
				Element child = (Element) children.get(i);
				if (child == null) {
					continue;
				}
				String tag = child.getName();
				if ("动画播放后_6B36".equals(tag)) {
					readAfterPlay(child, effect);
				} else if ("动画文本_6B3A".equals(tag)) {
					readAnimText(child, effect);
				} else if ("声音_6B22".equals(tag)) {
					readSound(child, effect);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void readAfterPlay(Element element, AnimationEffect effect) throws Exception {

		List children = element.elements();
		if (children == null) {
			return;
		}
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) children.get(i);
			if (child == null) {
				continue;
			}
			String tag = child.getName();
			// Only the first recognised child is applied; the loop breaks after it even when its
			// value is empty or not "true".
			if ("颜色_6B37".equals(tag)) {
				String fillColor = child.getText();
				if (ColorParser.hasText(fillColor)) {
					// A colour sets the anchor RGB and loop type 1; hiding after play gives loop
					// type 3 and hiding after a click gives 4.
					Integer rgb = NameUtils.parseColor(fillColor).getRGB();
					effect.setAnchorRgb(rgb.intValue());
					effect.setLoopType(1);
				}
				break;
			} else if ("是否播放后隐藏_6B38".equals(tag)) {
				if ("true".equalsIgnoreCase(child.getText())) {
					effect.setLoopType(3);
				}
				break;
			} else if ("是否单击后隐藏_6B39".equals(tag)) {
				if ("true".equalsIgnoreCase(child.getText())) {
					effect.setLoopType(4);
				}
				break;
			}
		}
	}

	/**
	 * 读取动画文本（增强节点下） <p> <i>包含增强下可选节点动画文本的实现</i>
	 *
	 * @param element
	 *            XML文本元素
	 * @param effect
	 *            外部动画效果
	 */
	private void readAnimText(Element element, AnimationEffect effect) throws Exception {

		String value = element.attributeValue("发送_6B3B");
		if (ColorParser.hasText(value)) {
			// Send entries 0 to 2 select split mode 0 to 2; an unknown value keeps the current
			// mode.
			if (UofConstants.TEXT_SEND_TYPES[0].equalsIgnoreCase(value)) {
				effect.setSplitMode(0);

			} else if (UofConstants.TEXT_SEND_TYPES[1].equalsIgnoreCase(value)) {
				effect.setSplitMode(1);

			} else if (UofConstants.TEXT_SEND_TYPES[2].equalsIgnoreCase(value)) {
				effect.setSplitMode(2);
			}
		}
		value = element.attributeValue("间隔_6B3C");
		// A non-empty interval is stored as delay time.
		if (ColorParser.hasText(value)) {
			effect.setAutoPlay(true);
			effect.setDelayTime(NameUtils.parseTime(value));
		}
		value = element.attributeValue("是否使用动画形状_6B3D");
		if ("true".equalsIgnoreCase(value)) {
			effect.setAutoPlay(true);
		} else {
			effect.setAutoPlay(false);
		}
		value = element.attributeValue("是否使用相反顺序_6B3E");
		// Reverse order is stored as looping, on only for "true" in any case.
		if ("true".equalsIgnoreCase(value)) {
			effect.setLooping(true);
		} else {
			effect.setLooping(false);
		}
		value = element.attributeValue("组合文本_6B3F");
		if (ColorParser.hasText(value)) {
			// The matching position in TEXT_GROUP_TYPES becomes the shape target, overriding what
			// readObjectEffect chose; no match leaves it.
			int len = UofConstants.TEXT_GROUP_TYPES.length;
			for (int i = 0; i < len; i++) {
				if (UofConstants.TEXT_GROUP_TYPES[i].equalsIgnoreCase(value)) {
					effect.setShapeTarget(i);
				}
			}
		}
	}

	/**
	 * 读取声音（增强节点下） <p> <i>包含增强下可选声音的实现</i>
	 *
	 * @param element
	 *            XML文本元素
	 * @param effect
	 *            外部动画效果
	 */
	private void readSound(Element element, AnimationEffect effect) throws Exception {

		String str = element.attributeValue("预定义声音_C631");
		if (ColorParser.hasText(str)) {
			// A preset sound stores its table position as repeat count and returns, so a custom
			// sound on the same element is ignored.
			for (int i = 0; i < UofConstants.PREDEFINED_SOUNDS.length; i++) {
				if (UofConstants.PREDEFINED_SOUNDS[i].equalsIgnoreCase(str)) {
					effect.setRepeatCount(i);
					return;
				}
			}
		}
		str = element.attributeValue("自定义声音_C632");
		if (!ColorParser.hasText(str)) {
			effect.setRepeatCount(0);
			return;
		}
		// A custom sound stores its registerSound index as after index, with repeat count -1 as
		// the marker; a missing or unresolvable custom sound gives repeat count 0.
		int index = registerSound(str);
		if (index >= 0) {
			effect.setAfterIndex(index);
			effect.setRepeatCount(-1);
		} else {
			effect.setRepeatCount(0);
		}
	}

	/**
	 * 效果（增强节点下） <p> <i>包含增强下可选效果的实现</i>
	 *
	 * @param element
	 *            XML文本元素
	 * @param effect
	 *            外部动画效果
	 * @param obj
	 *            外部ISolidObject对象，效果所属动画组实体
	 */
	private void readEffectList(Element element, AnimationEffect effect, ISolidObject obj) {

		try {
			List children = element.elements();
			if (children == null) {
				return;
			}
			// 4 means no recognised category; each recognised child overwrites it, so the last one
			// decides the effect type: 0 entrance, 1 emphasis, 2 exit, 3 motion path.
			int state = 4;
			int size = children.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element) children.get(i);
				if (child == null) {
					continue;
				}
				String tag = child.getName();
				if ("进入_6B41".equals(tag)) {
					readEnterEffect(child, effect);
					state = 0;
				} else if ("强调_6B07".equals(tag)) {
					parseEffectCategory(child, effect);
					state = 1;
				} else if ("退出_6BBE".equals(tag)) {
					dealWithAnimationType(child, effect);
					state = 2;
				} else if ("动作路径_6BD1".equals(tag)) {
					// obj is the object the sequence animates; readAnimationPath attaches the new
					// path shape to it.
					readAnimationPath(child, effect, obj);
					state = 3;
				}
			}

			effect.setEffectType(state);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 进入（效果下） <p> <i>包含增强-效果-可选节点进入的实现</i>
	 *
	 * @param element
	 *            XML效果元素
	 * @param effect
	 *            外部动画效果
	 */
	private void readEnterEffect(Element element, AnimationEffect effect) throws Exception {

		List children = element.elements();
		if (children == null) {
			return;
		}
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) children.get(i);
			if (child == null) {
				continue;
			}
			String tag = child.getName();
			// The four groups set effect ids 0 to 18, 19 to 22, 23 to 34 and 35 to 51; when
			// several groups are present the last one's id stays.
			if ("基本型_6B42".equals(tag)) {
				readBasicType(child, effect);
			} else if ("细微型_6B66".equals(tag)) {
				readSubtleType(child, effect);
			} else if ("温和型_6B6D".equals(tag)) {
				parseEntranceEffects(child, effect);
			} else if ("华丽型_6B7C".equals(tag)) {
				parseMotionEffects(child, effect);
			}
		}
	}

	/**
	 * 基本型（进入节点下） <p> <i>包含增强-效果-进入-可选节点基本型的实现</i>
	 *
	 * @param element
	 *            XML基本型元素
	 * @param effect
	 *            外部动画效果
	 */
	private void readBasicType(Element element, AnimationEffect effect) throws Exception {

		String prop = "";
		List children = element.elements();
		if (children == null) {
			return;
		}
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) children.get(i);
			if (child == null) {
				continue;
			}
			String tag = child.getName();
			// Each child sets its effect id, its speed through applySpeed and, where it has one, a
			// direction in level3; the last child wins. Unlisted directions leave level3
			// unchanged, except for blinds and random lines, where anything but "vertical" gives
			// 0.
			if ("百叶窗_6B43".equals(tag)) {
				effect.setEffectId(0);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				if ("vertical".equalsIgnoreCase(child.attributeValue("方向_6B45"))) {
					effect.setLevel3(1);
				} else {
					effect.setLevel3(0);
				}
			} else if ("擦除_6B57".equals(tag)) {
				effect.setEffectId(1);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B58");
				if (ColorParser.hasText(prop)) {
					// Entries 0 to 3 of DIRECTIONS map to levels 0 to 3; wipe, crawl-in and
					// peek-in accept only these four.
					if (UofConstants.DIRECTIONS[0].equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if (UofConstants.DIRECTIONS[1].equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					} else if (UofConstants.DIRECTIONS[2].equalsIgnoreCase(prop)) {
						effect.setLevel3(2);
					} else if (UofConstants.DIRECTIONS[3].equalsIgnoreCase(prop)) {
						effect.setLevel3(3);
					}
				}
			} else if ("出现_6B46".equals(tag)) {
				effect.setEffectId(2);
			} else if ("飞入_6B59".equals(tag)) {
				effect.setEffectId(3);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B5A");
				// Fly-in accepts all eight DIRECTIONS entries, 0 to 7.
				if (ColorParser.hasText(prop)) {
					if (UofConstants.DIRECTIONS[0].equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if (UofConstants.DIRECTIONS[1].equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					} else if (UofConstants.DIRECTIONS[2].equalsIgnoreCase(prop)) {
						effect.setLevel3(2);
					} else if (UofConstants.DIRECTIONS[3].equalsIgnoreCase(prop)) {
						effect.setLevel3(3);
					} else if (UofConstants.DIRECTIONS[4].equalsIgnoreCase(prop)) {
						effect.setLevel3(4);
					} else if (UofConstants.DIRECTIONS[5].equalsIgnoreCase(prop)) {
						effect.setLevel3(5);
					} else if (UofConstants.DIRECTIONS[6].equalsIgnoreCase(prop)) {
						effect.setLevel3(6);
					} else if (UofConstants.DIRECTIONS[7].equalsIgnoreCase(prop)) {
						effect.setLevel3(7);
					}
				}
			} else if ("盒状_6B47".equals(tag)) {
				effect.setEffectId(4);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B48");
				if (ColorParser.hasText(prop)) {
					if ("in".equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					}else if ("out".equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					}
				}
			} else if ("缓慢进入_6B5B".equals(tag)) {
				effect.setEffectId(5);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B58");
				if (ColorParser.hasText(prop)) {
					if (UofConstants.DIRECTIONS[0].equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if (UofConstants.DIRECTIONS[1].equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					} else if (UofConstants.DIRECTIONS[2].equalsIgnoreCase(prop)) {
						effect.setLevel3(2);
					} else if (UofConstants.DIRECTIONS[3].equalsIgnoreCase(prop)) {
						effect.setLevel3(3);
					}
				}
			} else if ("阶梯状_6B49".equals(tag)) {
				effect.setEffectId(6);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B4A");
				if (ColorParser.hasText(prop)) {
					if ("left-down".equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if ("left-up".equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					} else if ("right-down".equalsIgnoreCase(prop)) {
						effect.setLevel3(2);
					} else if ("right-up".equalsIgnoreCase(prop)) {
						effect.setLevel3(3);
					}
				}
			} else if ("菱形_6B5D".equals(tag)) {
				effect.setEffectId(7);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B48");
				if (ColorParser.hasText(prop)) {
					if ("in".equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if ("out".equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					}
				}
			} else if ("轮子_6B4B".equals(tag)) {
				effect.setEffectId(8);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("轮辐_6B4D");
				if (ColorParser.hasText(prop)) {
					// Spoke counts 1, 2, 3, 4 and 8 map to levels 0 to 4; other counts leave
					// level3.
					if ("1".equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if ("2".equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					} else if ("3".equalsIgnoreCase(prop)) {
						effect.setLevel3(2);
					} else if ("4".equalsIgnoreCase(prop)) {
						effect.setLevel3(3);
					} else if ("8".equalsIgnoreCase(prop)) {
						effect.setLevel3(4);
					}
				}
			} else if ("劈裂_6B5E".equals(tag)) {
				effect.setEffectId(9);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B5F");
				if (ColorParser.hasText(prop)) {
					if ("horizontal-in".equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if ("vertical-in".equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					} else if ("horizontal-out".equalsIgnoreCase(prop)) {
						effect.setLevel3(2);
					} else if ("vertical-out".equalsIgnoreCase(prop)) {
						effect.setLevel3(3);
					}
				}
			} else if ("棋盘_6B4E".equals(tag)) {
				effect.setEffectId(10);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B50");
				if (ColorParser.hasText(prop)) {
					if ("across".equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if ("down".equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					}
				}
			} else if ("切入_6B60".equals(tag)) {
				effect.setEffectId(11);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B58");
				if (ColorParser.hasText(prop)) {
					if (UofConstants.DIRECTIONS[0].equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if (UofConstants.DIRECTIONS[1].equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					} else if (UofConstants.DIRECTIONS[2].equalsIgnoreCase(prop)) {
						effect.setLevel3(2);
					} else if (UofConstants.DIRECTIONS[3].equalsIgnoreCase(prop)) {
						effect.setLevel3(3);
					}
				}
			} else if ("闪烁一次_6B51".equals(tag)) {
				effect.setEffectId(12);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
			} else if ("扇形展开_6B61".equals(tag)) {
				effect.setEffectId(13);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
			} else if ("十字形扩展_6B53".equals(tag)) {
				effect.setEffectId(14);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B48");
				if (ColorParser.hasText(prop)) {
					if ("in".equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if ("out".equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					}
				}
			} else if ("随机线条_6B62".equals(tag)) {
				effect.setEffectId(15);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				if ("vertical".equalsIgnoreCase(child.attributeValue("方向_6B45"))) {
					effect.setLevel3(1);
				} else {
					effect.setLevel3(0);
				}
			} else if ("随机效果_6B55".equals(tag)) {
				effect.setEffectId(16);
			} else if ("向内溶解_6B64".equals(tag)) {
				effect.setEffectId(17);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
			} else if ("圆形扩展_6B56".equals(tag)) {
				effect.setEffectId(18);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B48");
				if (ColorParser.hasText(prop)) {
					if ("in".equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if ("out".equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					}
				}
			} else {
				// An unknown child resets the id to 0 without touching speed or direction.
				effect.setEffectId(0);
				// 默认值
			}
		}
	}

	/**
	 * 细微型（进入节点下） <p> <i>包含增强-效果-进入-可选节点细微型的实现</i>
	 *
	 * @param element
	 *            XML细微型元素
	 * @param effect
	 *            外部动画效果
	 */
	private void readSubtleType(Element element, AnimationEffect effect) throws Exception {

		String prop = "";
		List children = element.elements();
		if (children == null) {
			return;
		}
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) children.get(i);
			if (child == null) {
				continue;
			}
			String tag = child.getName();
			// Ids 19 to 22; an unknown child gives 19.
			if ("渐变_6B67".equals(tag)) {
				effect.setEffectId(19);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
			} else if ("渐变式回旋_6B69".equals(tag)) {
				effect.setEffectId(20);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
			} else if ("渐变式缩放_6B6A".equals(tag)) {
				effect.setEffectId(21);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
			} else if ("展开_6B6B".equals(tag)) {
				effect.setEffectId(22);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
			} else {
				// 默认值
				effect.setEffectId(19);
			}
		}
	}

    /**
     * 解析效果编号 23–34 的动画效果（翻转时由远及近_6B6E、回旋_6B75、渐入_6B6F、上升_6B76、
     * 伸展_6B70、升起_6B77、缩放_6B72、下降_6B78、压缩_6B74、颜色打字机_6B79、展开_6B6B、
     * 中心旋转_6B7B），未知元素按编号 23 处理。
     */
    private void parseEntranceEffects(Element entranceEffectsElem, AnimationEffect effect)
            throws Exception {
        List allElements = entranceEffectsElem.elements();
        if (allElements == null) {
            return;
        }
        int count = allElements.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) allElements.get(i);
            if (child == null) {
                continue;
            }
            String childName = child.getName();
            if ("翻转时由远及近_6B6E".equals(childName)) {
                effect.setEffectId(23);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("回旋_6B75".equals(childName)) {
                effect.setEffectId(24);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("渐入_6B6F".equals(childName)) {
                effect.setEffectId(25);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("上升_6B76".equals(childName)) {
                effect.setEffectId(26);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("伸展_6B70".equals(childName)) {
                effect.setEffectId(27);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String paramStr = child.attributeValue("方向_6B71");
                if (ColorParser.hasText(paramStr)) {
                    // Five stretch directions map to levels 0 to 4; any other value leaves level3.
                    if ("across".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(0);
                    } else if ("from-bottom".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(1);
                    } else if ("from-left".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(2);
                    } else if ("from-right".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(3);
                    } else if ("from-top".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(4);
                    }
                }
            } else if ("升起_6B77".equals(childName)) {
                effect.setEffectId(28);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("缩放_6B72".equals(childName)) {
                effect.setEffectId(29);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String paramStr = child.attributeValue("方向_6B73");
                if (ColorParser.hasText(paramStr)) {
                    // Six zoom directions map to levels 0 to 5; any other value leaves level3.
                    if ("in".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(0);
                    } else if ("in-from-screen-center".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(1);
                    } else if ("in-slightly".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(2);
                    } else if ("out".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(3);
                    } else if ("out-from-screen-bottom".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(4);
                    } else if ("out-slightly".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(5);
                    }
                }
            } else if ("下降_6B78".equals(childName)) {
                effect.setEffectId(30);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("压缩_6B74".equals(childName)) {
                effect.setEffectId(31);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("颜色打字机_6B79".equals(childName)) {
                effect.setEffectId(32);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("展开_6B6B".equals(childName)) {
                effect.setEffectId(33);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("中心旋转_6B7B".equals(childName)) {
                effect.setEffectId(34);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else {
                effect.setEffectId(23);
            }
        }
    }

    /**
     * 解析效果编号 35–51 的动画效果（弹跳_6B7D、放大_6B89、飞旋_6B7E、浮动_6B8A、光速_6B7F、
     * 滑翔_6B8B、挥鞭式_6B80、挥舞_6B8C、空翻_6B81、螺旋飞入_6B8D、曲线向上_6B82、投掷_6B8E、
     * 玩具风车_6B83、线形_6B8F、旋转_6B84、折叠_6B90、字幕式_6B87），未知元素按编号 35 处理。
     */
    private void parseMotionEffects(Element motionEffectsElem, AnimationEffect effect)
            throws Exception {
        List allElements = motionEffectsElem.elements();
        if (allElements == null) {
            return;
        }
        int count = allElements.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) allElements.get(i);
            if (child == null) {
                continue;
            }
            String childName = child.getName();
            if ("弹跳_6B7D".equals(childName)) {
                effect.setEffectId(35);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("放大_6B89".equals(childName)) {
                effect.setEffectId(36);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("飞旋_6B7E".equals(childName)) {
                effect.setEffectId(37);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("浮动_6B8A".equals(childName)) {
                effect.setEffectId(38);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("光速_6B7F".equals(childName)) {
                effect.setEffectId(39);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("滑翔_6B8B".equals(childName)) {
                effect.setEffectId(40);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("挥鞭式_6B80".equals(childName)) {
                effect.setEffectId(41);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("挥舞_6B8C".equals(childName)) {
                effect.setEffectId(42);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("空翻_6B81".equals(childName)) {
                effect.setEffectId(43);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("螺旋飞入_6B8D".equals(childName)) {
                effect.setEffectId(44);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("曲线向上_6B82".equals(childName)) {
                effect.setEffectId(45);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("投掷_6B8E".equals(childName)) {
                effect.setEffectId(46);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("玩具风车_6B83".equals(childName)) {
                effect.setEffectId(47);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("线形_6B8F".equals(childName)) {
                effect.setEffectId(48);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("旋转_6B84".equals(childName)) {
                effect.setEffectId(49);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String rotateDir = child.attributeValue("方向_6B45");
                // Only "vertical" gives level 1; a missing or other value gives 0.
                if ("vertical".equalsIgnoreCase(rotateDir)) {
                    effect.setLevel3(1);
                } else {
                    effect.setLevel3(0);
                }
            } else if ("折叠_6B90".equals(childName)) {
                effect.setEffectId(50);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("字幕式_6B87".equals(childName)) {
                effect.setEffectId(51);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else {
                effect.setEffectId(35);
            }
        }
    }

    /**
     * 解析效果类（基本型_6C19、细微型_6C20、温和型_6C21、华丽型_6C22）。
     */
    private void parseEffectCategory(Element effectClassElem, AnimationEffect effect)
            throws Exception {
        List allElements = effectClassElem.elements();
        if (allElements == null) {
            return;
        }
        int count = allElements.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) allElements.get(i);
            if (child == null) {
                continue;
            }
            String childName = child.getName();
            // The four groups set emphasis ids 0 to 8, 9 to 21, 22 to 25 and 26 to 30.
            if ("基本型_6C19".equals(childName)) {
                parseBasicEffects(child, effect);
            } else if ("细微型_6C20".equals(childName)) {
                parseSubtleEffects(child, effect);
            } else if ("温和型_6C21".equals(childName)) {
                parseModerateEffects(child, effect);
            } else if ("华丽型_6C22".equals(childName)) {
                dealwithEmphasis(child, effect);
            }
        }
    }

    /**
     * 解析基本效果（更改填充颜色_6B9F、更改线条颜色_6B94、更改字号_6BA0、更改字体_6B99、
     * 更改字体颜色_6BA2、更改字形_6B96、透明_6BA3、陀螺旋_6B9B、缩放_6B72）。
     */
    private void parseBasicEffects(Element basicEffectsElem, AnimationEffect effect)
            throws Exception {
        List allElements = basicEffectsElem.elements();
        if (allElements == null) {
            return;
        }
        int count = allElements.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) allElements.get(i);
            if (child == null) {
                continue;
            }
            String childName = child.getName();
            if ("缩放_6B72".equals(childName)) {
                effect.setEffectId(0);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String scaleDir = child.attributeValue("方向_6B91");
                if (ColorParser.hasText(scaleDir)) {
                    // The scale direction is stored in colorMode: horizontal 0, vertical 1, both
                    // 2.
                    if ("horizontal".equalsIgnoreCase(scaleDir)) {
                        effect.setColorMode(0);
                    } else if ("vertical".equalsIgnoreCase(scaleDir)) {
                        effect.setColorMode(1);
                    } else if ("both".equalsIgnoreCase(scaleDir)) {
                        effect.setColorMode(2);
                    }
                }
                String scalePreset = child.attributeValue("预定义尺寸_6B92");
                if (ColorParser.hasText(scalePreset)) {
                    // Preset sizes set fill type 0 to 3 with factors 0.25, 0.5, 1.5 and 4.0 in
                    // opacityScale; a custom size is read only when no preset attribute is
                    // present.
                    if (UofConstants.PRESET_SIZES[0].equalsIgnoreCase(scalePreset)) {
                        effect.setFillType(0);
                        effect.setOpacityScale(0.25F);
                    } else if (UofConstants.PRESET_SIZES[1].equalsIgnoreCase(scalePreset)) {
                        effect.setFillType(1);
                        effect.setOpacityScale(0.5F);
                    } else if (UofConstants.PRESET_SIZES[2].equalsIgnoreCase(scalePreset)) {
                        effect.setFillType(2);
                        effect.setOpacityScale(1.5F);
                    } else if (UofConstants.PRESET_SIZES[3].equalsIgnoreCase(scalePreset)) {
                        effect.setFillType(3);
                        effect.setOpacityScale(4.0F);
                    }
                } else {
                    String customScale = child.attributeValue("自定义尺寸_6B93");
                    if (ColorParser.hasText(customScale)) {
                        // A custom size gives fill type -1 and a factor rounded half up to two
                        // decimals of a percent. Example: 1.23456 becomes 123.456, then 123.46,
                        // then about 1.2346. Unparseable text counts as 1.5.
                        effect.setFillType(-1);
                        float scaleVal = NameUtils.parseFloat(customScale, 1.5F);
                        // 按百分比保留两位小数
                        effect.setOpacityScale(
                                new BigDecimal(scaleVal * 100.0F)
                                        .setScale(2, 4)
                                        .floatValue()
                                / 100.0F);
                    }
                }
            } else if ("更改填充颜色_6B9F".equals(childName)) {
                effect.setEffectId(1);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                // Fill, line and font colour changes all store the target colour's RGB in
                // strokeId.
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.hasText(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("更改线条颜色_6B94".equals(childName)) {
                effect.setEffectId(2);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.hasText(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("更改字号_6BA0".equals(childName)) {
                effect.setEffectId(3);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String fontSizeStr = child.attributeValue("预定义尺寸_6B92");
                // Font-size presets set only the fill type; a custom size goes to opacityScale
                // without changing the fill type.
                if (ColorParser.hasText(fontSizeStr)) {
                    if (UofConstants.PRESET_SIZES[0].equalsIgnoreCase(fontSizeStr)) {
                        effect.setFillType(0);
                    } else if (UofConstants.PRESET_SIZES[1].equalsIgnoreCase(fontSizeStr)) {
                        effect.setFillType(1);
                    } else if (UofConstants.PRESET_SIZES[2].equalsIgnoreCase(fontSizeStr)) {
                        effect.setFillType(2);
                    } else if (UofConstants.PRESET_SIZES[3].equalsIgnoreCase(fontSizeStr)) {
                        effect.setFillType(3);
                    }
                } else {
                    String customSize = child.attributeValue("自定义尺寸_6B93");
                    if (ColorParser.hasText(customSize)) {
                        effect.setOpacityScale(NameUtils.parseFloat(customSize, 1.5F));
                    }
                }
            } else if ("更改字体_6B99".equals(childName)) {
                effect.setEffectId(4);
                // Font change has no speed; the font name goes into the effect text.
                String fontName = child.attributeValue("字体_6B9A");
                if (ColorParser.hasText(fontName)) {
                    effect.setText(fontName);
                }
            } else if ("更改字体颜色_6BA2".equals(childName)) {
                effect.setEffectId(5);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.hasText(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("更改字形_6B96".equals(childName)) {
                effect.setEffectId(6);
                // The font style attribute is a style id that applyFontStyle turns into flags; the
                // period maps through parseRepeatCount into easing.
                String fontStyle = child.attributeValue("字形_6B97");
                if (ColorParser.hasText(fontStyle)) {
                    applyFontStyle(fontStyle, effect);
                }
                String periodStr = child.attributeValue("期间_6B98");
                if (ColorParser.hasText(periodStr)) {
                    effect.setEasing(parseRepeatCount(periodStr));
                }
            } else if ("透明_6BA3".equals(childName)) {
                effect.setEffectId(7);
                String trPreset = child.attributeValue("预定义透明度_6BA4");
                if (ColorParser.hasText(trPreset)) {
                    // Transparency presets "25", "50", "75" and "100" give fill type 0 to 3; a
                    // custom transparency goes to opacityScale, 0.5 when unparseable.
                    if ("25".equals(trPreset)) {
                        effect.setFillType(0);
                    } else if ("50".equals(trPreset)) {
                        effect.setFillType(1);
                    } else if ("75".equals(trPreset)) {
                        effect.setFillType(2);
                    } else if ("100".equals(trPreset)) {
                        effect.setFillType(3);
                    }
                } else {
                    String customTr = child.attributeValue("自定义透明度_6BA5");
                    if (ColorParser.hasText(customTr)) {
                        effect.setOpacityScale(NameUtils.parseFloat(customTr, 0.5F));
                    }
                }
                String periodStr = child.attributeValue("期间_6BA6");
                if (ColorParser.hasText(periodStr)) {
                    effect.setEasing(parseRepeatCount(periodStr));
                }
            } else if ("陀螺旋_6B9B".equals(childName)) {
                effect.setEffectId(8);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String clockwiseStr = child.attributeValue("是否顺时针方向_6B9C");
                // Only "false" makes the spin counter-clockwise (group id 1); anything else is
                // clockwise.
                if ("false".equalsIgnoreCase(clockwiseStr)) {
                    effect.setGroupId(1);
                } else {
                    effect.setGroupId(0);
                }
                String angleStr = child.attributeValue("预定义角度_6B9D");
                // Preset angles give fill type 0 to 3 with 90, 180, 360 and 720 degrees, and an
                // unknown preset falls back to a full spin. A custom angle gives fill type -1, 1.5
                // when unparseable.
                if (ColorParser.hasText(angleStr)) {
                    if ("quarter-spin".equalsIgnoreCase(angleStr)) {
                        effect.setFillType(0);
                        effect.setOpacityScale(90.0F);
                    } else if ("half-spin".equalsIgnoreCase(angleStr)) {
                        effect.setFillType(1);
                        effect.setOpacityScale(180.0F);
                    } else if ("full-spin".equalsIgnoreCase(angleStr)) {
                        effect.setFillType(2);
                        effect.setOpacityScale(360.0F);
                    } else if ("two-spins".equalsIgnoreCase(angleStr)) {
                        effect.setFillType(3);
                        effect.setOpacityScale(720.0F);
                    } else {
                        effect.setFillType(2);
                        effect.setOpacityScale(360.0F);
                    }
                } else {
                    String customAngle = child.attributeValue("自定义角度_6B9E");
                    if (ColorParser.hasText(customAngle)) {
                        effect.setFillType(-1);
                        effect.setOpacityScale(NameUtils.parseFloat(customAngle, 1.5F));
                    }
                }
            } else {
                // An unknown child resets the id to 0.
                effect.setEffectId(0);
            }
        }
    }

    /**
     * 解析细微效果（变淡_6BA7、补色_6BAE、补色2_6BA8、不饱和_6BAF、彩色波纹_6BA9、
     * 垂直突出显示_6BB0、对比色_6BAA、忽明忽暗_6BB2、混色_6BAB、加粗闪烁_6BB3、
     * 加深_6BAC、添加下划线_6BB4、着色_6BAD）。
     */
    private void parseSubtleEffects(Element subtleEffectsElem, AnimationEffect effect)
            throws Exception {
        List allElements = subtleEffectsElem.elements();
        if (allElements == null) {
            return;
        }
        int count = allElements.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) allElements.get(i);
            if (child == null) {
                continue;
            }
            String childName = child.getName();
            if ("变淡_6BA7".equals(childName)) {
                effect.setEffectId(9);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("补色_6BAE".equals(childName)) {
                effect.setEffectId(10);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("补色2_6BA8".equals(childName)) {
                effect.setEffectId(11);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("不饱和_6BAF".equals(childName)) {
                effect.setEffectId(12);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("彩色波纹_6BA9".equals(childName)) {
                effect.setEffectId(13);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                // Colour effects in this group store their RGB in strokeId; an unknown child gives
                // id 9.
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.hasText(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("垂直突出显示_6BB0".equals(childName)) {
                effect.setEffectId(14);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.hasText(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("对比色_6BAA".equals(childName)) {
                effect.setEffectId(15);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("忽明忽暗_6BB2".equals(childName)) {
                effect.setEffectId(16);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("混色_6BAB".equals(childName)) {
                effect.setEffectId(17);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.hasText(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("加粗闪烁_6BB3".equals(childName)) {
                effect.setEffectId(18);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("加深_6BAC".equals(childName)) {
                effect.setEffectId(19);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("添加下划线_6BB4".equals(childName)) {
                effect.setEffectId(20);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("着色_6BAD".equals(childName)) {
                effect.setEffectId(21);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.hasText(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else {
                effect.setEffectId(9);
            }
        }
    }

    /**
     * 解析温和效果（彩色延伸_6BB5、跷跷板_6BB7、闪动_6BB6、闪现_6BB8）。
     */
    private void parseModerateEffects(Element moderateEffectsElem, AnimationEffect effect)
            throws Exception {
        List allElements = moderateEffectsElem.elements();
        if (allElements == null) {
            return;
        }
        int count = allElements.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) allElements.get(i);
            if (child == null) {
                continue;
            }
            String childName = child.getName();
            if ("彩色延伸_6BB5".equals(childName)) {
                effect.setEffectId(22);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.hasText(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("跷跷板_6BB7".equals(childName)) {
                effect.setEffectId(23);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.hasText(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("闪动_6BB6".equals(childName)) {
                effect.setEffectId(24);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.hasText(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("闪现_6BB8".equals(childName)) {
                effect.setEffectId(25);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else {
                // An unknown child gives id 22.
                effect.setEffectId(22);
            }
        }
    }

	/**
	 * 将强调动画的属性设置到AnimationEffect对象
	 * 
	 * @param nd
	 *            强调动画节点
	 * @param ae
	 *            设置动画属性的 AnimationEffect 对象
	 * @throws Exception
	 */
	private void dealwithEmphasis(Element nd, AnimationEffect ae)
			throws Exception {
		List chList = nd.elements();
		if (chList == null) {
			return;
		}
		int len = chList.size();
		Element childEle = null;
		String childName = null;// 获取强调动画子类型名称
		int i = 0;
		for (; i < len; i++) {
			childEle = (Element) chList.get(i);
			if (childEle == null) {
				continue;
			}
			childName = childEle.getName();

			if ("爆炸_6BB9".equals(childName)) {
				ae.setEffectId(26);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
				String color = childEle.attributeValue("颜色_6B95");
				// Colours here are parsed with ColorParser.parseColor, and StringUtils.isNotEmpty
				// is false for both null and empty text.
				if (StringUtils.isNotEmpty(color)) {
					Color col = ColorParser.parseColor(color);
					if (col != null) {
						ae.setStrokeId(col.getRGB());// 设置目标颜色
					}
				}
			} else if ("波浪形_6BBC".equals(childName)) {
				ae.setEffectId(27);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("加粗展示_6BBA".equals(childName)) {
				ae.setEffectId(28);
				// Bold reveal has no speed; its period maps through parseRepeatCount into easing.
				String kong = childEle.attributeValue("期间_6B98");
				if (StringUtils.isNotEmpty(kong)) {
					ae.setEasing(parseRepeatCount(kong));
				}
			} else if ("闪烁_6BBD".equals(childName)) {
				ae.setEffectId(29);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("样式强调_6BBB".equals(childName)) {
				ae.setEffectId(30);
				String color = childEle.attributeValue("颜色_6B95");
				if (StringUtils.isNotEmpty(color)) {
					Color col = ColorParser.parseColor(color);
					if (col != null) {
						ae.setStrokeId(col.getRGB());// 设置目标颜色
					}
				}
				String kong = childEle.attributeValue("期间_6B98");
				if (StringUtils.isNotEmpty(kong)) {
					ae.setEasing(parseRepeatCount(kong));
				}
			} else {
				// An unknown child gives id 26.
				ae.setEffectId(26);
			}
		}
	}

	/**
	 * 按动画类别（基本型、细微型、温和型、华丽型）分派处理
	 * 
	 * @param nd
	 *            动画节点
	 * @param ae
	 *            设置动画属性的 AnimationEffect 对象
	 * @throws Exception
	 */
    private void dealWithAnimationType(Element nd, AnimationEffect ae)
            throws Exception {
        List chList = nd.elements();
        if (chList == null) {
            return;
        }
        int len = chList.size();
        Element childEle = null;
        String childName = null;// 获取动画子类型名称
        int i = 0;
        for (; i < len; i++) {
            childEle = (Element) chList.get(i);
            if (childEle == null) {
                continue;
            }
            childName = childEle.getName();
            // The exit groups set ids 0 to 18, 19 to 22, 23 to 34 and 35 to 51.
            if ("基本型_6C23".equals(childName)) {
                dealWithBasicAnimEffect(childEle, ae);
            } else if ("细微型_6C24".equals(childName)) {
                dealWithSubtleAnimEffect(childEle, ae);
            } else if ("温和型_6C25".equals(childName)) {
                dealWithMidAnimEffect(childEle, ae);
            } else if ("华丽型_6C26".equals(childName)) {
                dealWithGorgeousAnimEffect(childEle, ae);
            }
        }
    }

	/**
	 * 将基本型的属性依次设置到 AnimationEffect 对象上
	 * 
	 * @param nd
	 *            基本型节点
	 * @param ae
	 *            设置动画属性的 AnimationEffect 对象
	 * @throws Exception
	 */
	private void dealWithBasicAnimEffect(Element nd, AnimationEffect ae)
			throws Exception {
		List chList = nd.elements();
		if (chList == null) {
			return;
		}
		int len = chList.size();
		Element childEle = null;
		String childName = null;// 获取动画子类型列表的节点名称
		int i = 0;
		for (; i < len; i++) {
			childEle = (Element) chList.get(i);
			if (childEle == null) {
				continue;
			}
			childName = childEle.getName();

			// The while(true) acts as a block: every branch ends in break, so one pass tests the
			// names in order, and the final else sets id 0 only when none matched.
			while (true) {
				if ("百叶窗_6B43".equals(childName)) {
					ae.setEffectId(0);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					String strLevel3 = childEle.attributeValue("方向_6B45");
					if ("vertical".equalsIgnoreCase(strLevel3)) {
						ae.setLevel3(1);
						break;
					}
					ae.setLevel3(0);
					break;
				}
				if ("擦除_6B57".equals(childName)) {
					ae.setEffectId(1);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6B58");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					// Exit wipe directions: from-bottom 0, from-left 1, from-right 2, from-top 3;
					// an empty or other value leaves level3.
					if ("from-bottom".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("from-left".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else if ("from-right".equalsIgnoreCase(value)) {
						ae.setLevel3(2);
						break;
					} else if ("from-top".equalsIgnoreCase(value)) {
						ae.setLevel3(3);
						break;
					} else {
						break;
					}

				}
				if ("飞出_6BBF".equals(childName)) {
					ae.setEffectId(2);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6BC0");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					// Fly-out maps its eight to-… directions to levels 0 to 7.
					if ("to-bottom".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("to-left".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else if ("to-right".equalsIgnoreCase(value)) {
						ae.setLevel3(2);
						break;
					} else if ("to-top".equalsIgnoreCase(value)) {
						ae.setLevel3(3);
						break;
					} else if ("to-bottom-left".equalsIgnoreCase(value)) {
						ae.setLevel3(4);
						break;
					} else if ("to-bottom-right".equalsIgnoreCase(value)) {
						ae.setLevel3(5);
						break;
					} else if ("to-top-left".equalsIgnoreCase(value)) {
						ae.setLevel3(6);
						break;
					} else if ("to-top-right".equalsIgnoreCase(value)) {
						ae.setLevel3(7);
						break;
					} else {
						break;
					}

				}
				if ("盒状_6B47".equals(childName)) {
					ae.setEffectId(3);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6B48");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("in".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("out".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else {
						break;
					}
				}
				if ("缓慢移出_6BC1".equals(childName)) {
					ae.setEffectId(4);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6BC2");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("to-bottom".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("to-left".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else if ("to-right".equalsIgnoreCase(value)) {
						ae.setLevel3(2);
						break;
					} else if ("to-top".equalsIgnoreCase(value)) {
						ae.setLevel3(3);
						break;
					} else {
						break;
					}
				}
				if ("阶梯状_6B49".equals(childName)) {
					ae.setEffectId(5);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6B4A");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("left-down".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("left-up".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else if ("right-down".equalsIgnoreCase(value)) {
						ae.setLevel3(2);
						break;
					} else if ("right-up".equalsIgnoreCase(value)) {
						ae.setLevel3(3);
						break;
					} else {
						break;
					}
				}
				if ("菱形_6B5D".equals(childName)) {
					ae.setEffectId(6);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6B48");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("in".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("out".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else {
						break;
					}
				}
				if ("轮子_6B4B".equals(childName)) {
					ae.setEffectId(7);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("轮辐_6B4D");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					// Spoke counts are compared with plain equals; 1, 2, 3, 4 and 8 give levels 0
					// to 4.
					if ("1".equals(value)) {
						ae.setLevel3(0);
						break;
					} else if ("2".equals(value)) {
						ae.setLevel3(1);
						break;
					} else if ("3".equals(value)) {
						ae.setLevel3(2);
						break;
					} else if ("4".equals(value)) {
						ae.setLevel3(3);
						break;
					} else if ("8".equals(value)) {
						ae.setLevel3(4);
						break;
					} else {
						break;
					}
				}
				if ("劈裂_6B5E".equals(childName)) {
					ae.setEffectId(8);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6B5F");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("horizontal-in".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("vertical-in".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else if ("horizontal-out".equalsIgnoreCase(value)) {
						ae.setLevel3(2);
						break;
					} else if ("vertical-out".equalsIgnoreCase(value)) {
						ae.setLevel3(3);
						break;
					} else {
						break;
					}
				}
				if ("棋盘_6B4E".equals(childName)) {
					ae.setEffectId(9);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6B50");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					// The exit checkerboard accepts "across" and "up", where the entrance reader
					// accepts "across" and "down".
					if ("across".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("up".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else {
						break;
					}
				}
				if ("切出_6BC4".equals(childName)) {
					ae.setEffectId(10);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6BC2");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("to-bottom".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("to-left".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else if ("to-right".equalsIgnoreCase(value)) {
						ae.setLevel3(2);
						break;
					} else if ("to-top".equalsIgnoreCase(value)) {
						ae.setLevel3(3);
						break;
					} else {
						break;
					}
				}
				if ("闪烁一次_6B51".equals(childName)) {
					ae.setEffectId(11);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("扇形展开_6B61".equals(childName)) {
					ae.setEffectId(12);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("十字形扩展_6B53".equals(childName)) {
					ae.setEffectId(13);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					String level3 = childEle.attributeValue("方向_6B48");
					if (!StringUtils.isNotEmpty(level3)) {
						break;
					}
					if ("in".equalsIgnoreCase(level3)) {
						ae.setLevel3(0);
						break;
					} else if ("out".equalsIgnoreCase(level3)) {
						ae.setLevel3(1);
						break;
					} else {
						break;
					}
				}
				if ("随机线条_6B62".equals(childName)) {
					ae.setEffectId(14);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					String level3 = childEle.attributeValue("方向_6B45");
					if ("vertical".equalsIgnoreCase(level3)) {
						ae.setLevel3(1);
						break;
					} else {
						ae.setLevel3(0);
						break;
					}
				}
				if ("随机效果_6B55".equals(childName)) {
					ae.setEffectId(15);
					break;
				}
				if ("向外溶解_6BC5".equals(childName)) {
					ae.setEffectId(16);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("消失_6BC7".equals(childName)) {
					ae.setEffectId(17);
					break;
				}
				if ("圆形扩展_6B56".equals(childName)) {
					ae.setEffectId(18);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6B48");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("in".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("out".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else {
						break;
					}
				} else {
					ae.setEffectId(0);
					break;
				}
			}
		}
	}

	/**
	 * 将细微型的属性依次设置到 AnimationEffect 对象上。
	 * 
	 * @param nd
	 *            细微型节点
	 * @param ae
	 *            设置动画属性的 AnimationEffect 对象
	 * @throws Exception
	 */
	private void dealWithSubtleAnimEffect(Element nd, AnimationEffect ae)
			throws Exception {
		List chList = nd.elements();
		if (chList == null) {
			return;
		}
		int len = chList.size();
		Element childEle = null;
		String childName = null;// 获取动画子类型列表的节点名称
		int i = 0;
		for (; i < len; i++) {
			childEle = (Element) chList.get(i);
			if (childEle == null) {
				continue;
			}
			childName = childEle.getName();
			// Ids 19 to 22; an unknown child gives 19.
			if ("渐变_6B67".equals(childName)) {
				ae.setEffectId(19);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("渐变式回旋_6B69".equals(childName)) {
				ae.setEffectId(20);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("渐变式缩放_6B6A".equals(childName)) {
				ae.setEffectId(21);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("收缩_6BC8".equals(childName)) {
				ae.setEffectId(22);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else {
				ae.setEffectId(19);
			}
		}
	}

	/**
	 * 将温和型的属性依次设置到 AnimationEffect 对象上。
	 * 
	 * @param nd
	 *            温和型节点
	 * @param ae
	 *            设置动画属性的 AnimationEffect 对象
	 * @throws Exception
	 */
	private void dealWithMidAnimEffect(Element nd, AnimationEffect ae)
			throws Exception {
		List chList = nd.elements();
		if (chList == null) {
			return;
		}
		int len = chList.size();
		Element childEle = null;
		String childName = null;// 获取动画子类型列表的节点名称
		int i = 0;
		for (; i < len; i++) {
			childEle = (Element) chList.get(i);
			if (childEle == null) {
				continue;
			}
			childName = childEle.getName();
			// Same block pattern as dealWithBasicAnimEffect: exactly one branch runs, and the
			// final else gives id 23.
			while (true) {
				if ("层叠_6BC9".equals(childName)) {
					ae.setEffectId(23);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6BCA");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					// Five cascade directions map to levels 0 to 4.
					if ("across".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("to-bottom".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else if ("to-left".equalsIgnoreCase(value)) {
						ae.setLevel3(2);
						break;
					} else if ("to-right".equalsIgnoreCase(value)) {
						ae.setLevel3(3);
						break;
					} else if ("to-top".equalsIgnoreCase(value)) {
						ae.setLevel3(4);
						break;
					} else {
						break;
					}
				}
				if ("翻转时由近及远_6BCB".equals(childName)) {
					ae.setEffectId(24);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("回旋_6B75".equals(childName)) {
					ae.setEffectId(25);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("渐出_6BCC".equals(childName)) {
					ae.setEffectId(26);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("上升_6B76".equals(childName)) {
					ae.setEffectId(27);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("伸缩_6BCD".equals(childName)) {
					ae.setEffectId(28);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("缩放_6B72".equals(childName)) {
					ae.setEffectId(29);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					// The zoom direction comes from a different attribute than in the entrance
					// reader; six values map to levels 0 to 5.
					String str29value = childEle.attributeValue("方向_E829");
					if (!StringUtils.isNotEmpty(str29value)) {
						break;
					}
					if ("out".equalsIgnoreCase(str29value)) {
						ae.setLevel3(0);
						break;
					} else if ("out-to-screen-center".equalsIgnoreCase(str29value)) {
						ae.setLevel3(1);
						break;
					} else if ("out-slightly".equalsIgnoreCase(str29value)) {
						ae.setLevel3(2);
						break;
					} else if ("in".equalsIgnoreCase(str29value)) {
						ae.setLevel3(3);
						break;
					} else if ("in-to-screen-bottom".equalsIgnoreCase(str29value)) {
						ae.setLevel3(4);
						break;
					} else if ("in-slightly".equalsIgnoreCase(str29value)) {
						ae.setLevel3(5);
						break;
					} else {
						break;
					}
				}
				if ("下沉_6BCE".equals(childName)) {
					ae.setEffectId(30);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("下降_6B78".equals(childName)) {
					ae.setEffectId(31);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("颜色打字机_6B79".equals(childName)) {
					ae.setEffectId(32);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("展开_6B6B".equals(childName)) {
					ae.setEffectId(33);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("中心旋转_6B7B".equals(childName)) {
					ae.setEffectId(34);
					applySpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				} else {
					ae.setEffectId(23);
					break;
				}
			}
		}
	}

	/**
	 * 将华丽型的属性依次设置到 AnimationEffect 对象上。
	 * 
	 * @param nd
	 *            华丽型节点
	 * @param ae
	 *            设置动画属性的 AnimationEffect 对象
	 * @throws Exception
	 */
	private void dealWithGorgeousAnimEffect(Element nd, AnimationEffect ae)
			throws Exception {
		List chList = nd.elements();
		if (chList == null) {
			return;
		}
		int len = chList.size();
		Element childEle = null;
		String childName = null;// 获取动画子类型列表的节点名称
		int i = 0;
		for (; i < len; i++) {
			childEle = (Element) chList.get(i);
			if (childEle == null) {
				continue;
			}
			childName = childEle.getName();

			// Ids 35 to 51; an unknown child gives 35.
			if ("弹跳_6B7D".equals(childName)) {
				ae.setEffectId(35);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("放大_6B89".equals(childName)) {
				ae.setEffectId(36);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("飞旋_6B7E".equals(childName)) {
				ae.setEffectId(37);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("浮动_6B8A".equals(childName)) {
				ae.setEffectId(38);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("光速_6B7F".equals(childName)) {
				ae.setEffectId(39);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("滑翔_6B8B".equals(childName)) {
				ae.setEffectId(40);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("挥鞭式_6B80".equals(childName)) {
				ae.setEffectId(41);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("挥舞_6B8C".equals(childName)) {
				ae.setEffectId(42);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("空翻_6B81".equals(childName)) {
				ae.setEffectId(43);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("螺旋飞出_6BCF".equals(childName)) {
				ae.setEffectId(44);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("投掷_6B8E".equals(childName)) {
				ae.setEffectId(45);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("玩具风车_6B83".equals(childName)) {
				ae.setEffectId(46);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("线形_6B8F".equals(childName)) {
				ae.setEffectId(47);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("向下曲线_6BD0".equals(childName)) {
				ae.setEffectId(48);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("旋转_6B84".equals(childName)) {
				ae.setEffectId(49);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
				String level3a = childEle.attributeValue("方向_6B45");
				// Only "vertical" gives level 1; a missing or other value gives 0.
				if ("vertical".equalsIgnoreCase(level3a)) {
					ae.setLevel3(1);
				} else {
					ae.setLevel3(0);
				}
			} else if ("折叠_6B90".equals(childName)) {
				ae.setEffectId(50);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("字幕式_6B87".equals(childName)) {
				ae.setEffectId(51);
				applySpeed(childEle.attributeValue("速度_6B44"), ae);
			} else {
				ae.setEffectId(35);
			}
		}
	}

	private Vector shapeNames;

	private void readAnimationPath(Element pathElement, AnimationEffect effect, ISolidObject shape)
			throws Exception {
		List childList;
		int size;

		String speedStr = pathElement.attributeValue("速度_6B44");
		// The speed comes from the path element's own attribute.
		applySpeed(speedStr, effect);

		String pathStr = pathElement.attributeValue("路径_6BD6");
		// The path string builds a new shape through ArrowHelper; setupPath and extendShapeData
		// prepare it before its flags are set.
		ISolidObject pathShape = ArrowHelper.createShapeWithMediator(DocProps, pathStr,
				1, 1, null, -1);
		setupPath(pathShape);
		ObjectLayouter.extendShapeData(pathShape);

		String isLockStr = pathElement.attributeValue("是否锁定_6BD7");
		// Lock and reverse are stored on the path shape; smooth start, smooth end and auto-reverse
		// go to the effect as visible, enabled and shrinking. Each is on only for "true" in any
		// case.
		if("true".equalsIgnoreCase(isLockStr)){
			pathShape.setPathLock(true);
		}else{
			pathShape.setPathLock(false);
		}

		String isFlatStartStr = pathElement.attributeValue("是否平稳开始_6BD8");
		if("true".equalsIgnoreCase(isFlatStartStr)){
			effect.setVisible(true);
		}else {
			effect.setVisible(false);
		}

		String isFlatEndStr = pathElement.attributeValue("是否平稳结束_6BD9");
		if("true".equalsIgnoreCase(isFlatEndStr)){
			effect.setEnabled(true);
		}else{
			effect.setEnabled(false);
		}

		String isAutoStr = pathElement.attributeValue("是否自动翻转_6BDA");
		if("true".equalsIgnoreCase(isAutoStr)){
			effect.setShrinking(true);
		}else{
			effect.setShrinking(false);
		}

		String isReverStr = pathElement.attributeValue("是否反转路径方向_6BDC");
		if("true".equalsIgnoreCase(isReverStr)){
			pathShape.setPathReverse(true);
		}else{
			pathShape.setPathReverse(false);
		}
		// Rotation is reset to 0, then the path joins the animated object's path list; the effect
		// refers to it through the path shape's column number.
		pathShape.setRotateAngle(0);
		shape.addAnimationPath(pathShape);

		effect.setSourceId(pathShape.getColumnNumber());


		Element shapeNode = pathElement.element("形状_6BD2");
		// Each shape-category child sets the effect id through applyShapeType; the last child
		// wins.
		if(shapeNode != null){
			childList = shapeNode.elements();
			if (childList != null) {
				size = childList.size();
				for (int i = 0; i < size; i++) {

					Element tempElement = (Element) childList.get(i);
					if (tempElement != null) {

						String nodeName = tempElement.getName();

						if ("基本_6BD3".equals(nodeName)) {
							applyShapeType(tempElement.getText(), effect);

						} else if ("直线和曲线_6BD4".equals(nodeName)) {
							applyShapeType(tempElement.getText(), effect);
						} else if ("特殊_6BD5".equals(nodeName)) {
							applyShapeType(tempElement.getText(), effect);
						}

					}

				}
			}else {
				return;
			}
		}



	}

	private void applyShapeType(String shapeStr, AnimationEffect effect) throws Exception {

		// Names map to ids 0 to 63; an empty text leaves the id unchanged, and an unknown name
		// gives 48.
		if (ColorParser.hasText(shapeStr)) {

			if ("octagon".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(0);

			} else if ("8-point-star".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(1);

			} else if ("equal-triangle".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(2);

			} else if ("football".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(3);

			} else if ("teardrop".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(4);

			} else if ("diamond".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(5);

			} else if ("hexagon".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(6);

			} else if ("6-point-star".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(7);

			} else if ("parallelogram".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(8);

			} else if ("4-point-star".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(9);

			} else if ("trapezoid".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(10);

			} else if ("pentagon".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(11);

			} else if ("5-point-star".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(12);

			} else if ("heart".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(13);

			} else if ("crescent-moon".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(14);

			} else if ("circle".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(15);

			} else if ("square".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(16);

			} else if ("right-triangle".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(17);

			} else if ("s-curve-1".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(18);

			} else if ("s-curve-2".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(19);

			} else if ("wave".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(20);

			} else if ("spring".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(21);

			} else if ("diagonal-up-right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(22);

			} else if ("diagonal-down-right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(23);

			} else if ("funnel".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(24);

			} else if ("spiral-right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(25);

			} else if ("spiral-left".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(26);

			} else if ("decaying-wave".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(27);

			} else if ("zigzag".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(28);

			} else if ("up".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(29);

			} else if ("arc-up".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(30);

			} else if ("turn-up".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(31);

			} else if ("down".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(32);

			} else if ("arc-down".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(33);

			} else if ("stairs-down".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(34);

			} else if ("turn-down".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(35);

			} else if ("right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(36);

			} else if ("bounce-right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(37);

			} else if ("arc-right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(38);

			} else if ("turn-up-right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(39);

			} else if ("curvy-right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(40);

			} else if ("turn-down-right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(41);

			} else if ("left".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(42);

			} else if ("bounce-left".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(43);

			} else if ("arc-left".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(44);

			} else if ("curvy-left".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(45);

			} else if ("heartbeat".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(46);

			} else if ("sine-wave".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(47);

			} else if ("vertical-figure-8".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(48);

			} else if ("bean".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(49);

			} else if ("peanut".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(50);

			} else if ("pointy-star".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(51);

			} else if ("swoosh".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(52);

			} else if ("loop-de-loop".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(53);

			} else if ("inverted-triangle".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(54);

			} else if ("plus".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(55);

			} else if ("figure-8-four".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(56);

			} else if ("horizontal-figure-8".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(57);

			} else if ("curved-x".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(58);

			} else if ("curvy-star".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(59);

			} else if ("curved-square".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(60);

			} else if ("buzz-saw".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(61);

			} else if ("inverted-square".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(62);

			} else if ("neutron".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(63);

			} else {
				effect.setEffectId(48);
			}
		}

	}

	private void applySpeed(String speedStr, AnimationEffect effect) {

		// Five named speeds give timing 0 to 4. Only the two literal durations "0.08s" and "15.0s"
		// set timing -1 with an explicit duration; other second values and empty text leave timing
		// and duration unchanged.
		if (ColorParser.hasText(speedStr)) {

			if ("very-slow".equalsIgnoreCase(speedStr)) {
				effect.setTiming(0);

			} else if ("slow".equalsIgnoreCase(speedStr)) {
				effect.setTiming(1);

			} else if ("medium".equalsIgnoreCase(speedStr)) {
				effect.setTiming(2);

			} else if ("fast".equalsIgnoreCase(speedStr)) {
				effect.setTiming(3);

			} else if ("very-fast".equalsIgnoreCase(speedStr)) {
				effect.setTiming(4);

			} else if ("0.08s".equalsIgnoreCase(speedStr)) {
				effect.setTiming(-1);
				effect.setDuration(0.08f);
			} else if ("15.0s".equalsIgnoreCase(speedStr)) {
				effect.setTiming(-1);
				effect.setDuration(15.0f);
			}
		}

	}

	private int parseRepeatCount(String repeatStr) {
		// Exact string matches only: "2.0" gives 2, while anything unlisted, such as "4.0", gives
		// 6, the same as until-end-of-slide.
		int repeatTime = 6;

		if ("5.0".equals(repeatStr)) {
			repeatTime = 0;

		} else if ("3.0".equals(repeatStr)) {
			repeatTime = 1;

		} else if ("2.0".equals(repeatStr)) {
			repeatTime = 2;

		} else if ("1.0".equals(repeatStr)) {
			repeatTime = 3;

		} else if ("0.5".equals(repeatStr)) {
			repeatTime = 4;

		} else if ("until-next-click".equals(repeatStr)) {
			repeatTime = 5;

		} else if ("until-end-of-slide".equals(repeatStr)) {
			repeatTime = 6;
		}
		return repeatTime;
	}

	private void applyFontStyle(String fontExtraId, AnimationEffect effect) {

		// The id is looked up in elementById, so only styles registered by loadSentenceStyles or
		// loadTextStyles resolve; unknown ids and elements without a child list leave the flags
		// unchanged.
		if (elementById != null) {
			Element fontElement = (Element) elementById.get(fontExtraId);

			List childList;
			int size;
			if (fontElement != null) {
				childList = fontElement.elements();
				if (childList != null) {
					int flag = 0;
					size = childList.size();
					for (int i = 0; i < size; i++) {
						Element tempElement = (Element) childList.get(i);
						if (tempElement != null) {

							String nodeName = tempElement.getName();

							if ("是否粗体_4130".equals(nodeName)) {

								if ("true".equalsIgnoreCase(tempElement.getText())) {
									// Bold sets bit 1 and italic bit 2 only for "true"; underline
									// sets bit 4 whenever its child is present. Example: bold
									// "true" plus an underline child gives 5.
									flag = (flag | 1);
								}

							} else if ("是否斜体_4131".equals(nodeName)) {

								if ("true".equalsIgnoreCase(tempElement.getText())) {
									flag = (flag | 2);
								}

							} else if ("下划线_4136".equals(nodeName)) {
								flag = (flag | 4);
							}
						}

					}
					effect.setFlagsRaw(flag);
				} else {
					return;
				}
			}
		}

	}

	private int beginGroup(SheetModel shape) {
		// The object's own style index wins; -1 falls back to the slide's layout for kind 4 and to
		// parentNode for kind 5, and otherwise -1 is returned.
		int layoutIdx = shape.getStyleIndex();
		if (layoutIdx == -1) {
			int type = shape.getKind();
			if (type == 4) {
				layoutIdx = ((PresentationSlide) shape).getLayout().getStyleIndex();
			} else if (type == 5) {
				if (parentNode != null) {
					layoutIdx = parentNode.getStyleIndex();
				}
			}
		}
		return layoutIdx;
	}

	/** 为待处理的形状逐个建立动画段落，处理后清空待处理列表 */
	private void applyPendingObjects(int pass) {
		// Nothing happens without the reader's object table or with either pending list missing.
		if (pageSetupRef == null || pageSetupRef.objectsByName == null)
			return;

		Vector names = ((AttrOps) pageSetupRef).getPendingNames();
		HashMap entries = pageSetupRef.getPendingElements();
		if (names == null || entries == null)
			return;

		// The value is kept in animationPass and handed to each shape; names are processed in list
		// order, so text is appended in the order the pending list was filled.
		this.animationPass = pass;
		int total = names.size();
		for (int idx = 0; idx < total; idx++) {
			String name = (String) names.get(idx);
			if (name == null)
				continue;
			applyObjectAnimation(
					(ISolidObject) pageSetupRef.objectsByName.get(name),
					(Element) entries.get(name), pass);
		}
		// Both lists are cleared so the next master, slide or notes page starts with no pending
		// shapes.
		names.clear();
		entries.clear();
	}

	private void applyObjectAnimation(ISolidObject shape, Element dataNode, int slideIndex) {

		// A name with no object in the table is skipped.
		if (shape == null) {
			return;
		}
		int effectType = shape.getPlaceHolderType();

		// A data element with children means the shape carries its own content; otherwise default
		// text is built by placeholder type. The third argument is the group's style index, passed
		// on to bindRange.
		if (dataNode != null && dataNode.elements().size() > 0) {
			applyTypedAnimation(shape, dataNode, slideIndex, effectType);
		} else {
			applyDefaultAnimation(shape, slideIndex, effectType);
		}
		// The placeholder type is read again after the helpers ran, and its layout classification
		// goes into the text content's flags.
		effectType = shape.getPlaceHolderType();
		SolidContentInterface shapeContent = shape.getDataByPointer();
		if (shapeContent != null && shapeContent instanceof TextContent) {
			TextContent content = (TextContent) shapeContent;

			content.setFlags(FormatUtils.classifyLayoutType(effectType));

			// pendingAlign applies list formatting once, to the first text range processed after
			// it was set, and is then cleared.
			if (pendingAlign){
				RowSpanElement spanElement = content.getOrCreateModel();
				if (spanElement != null){
					ListFormatUtil.applyRange(document, spanElement.getStartPosition(document), spanElement.getEndPosition(document));
				}
				pendingAlign = false;
			}
		}
	}

	private void applyTypedAnimation(ISolidObject shape, Element dataNode, int effectType, int placeHolderType) {
		// Placeholder types 13 to 18, and type 19 on a kind-4 parent without a text-table child,
		// get a paragraph index; all other shapes get a range of text rows.
		if (placeHolderType == 14 || placeHolderType == 13 || placeHolderType == 18
				|| placeHolderType == 17 || placeHolderType == 15 || placeHolderType == 16 || (
				placeHolderType == 19 && shape.getParent().getKind() == 4 && dataNode.element("文字表_416C") == null)) {
			appendPlaceholderEffect(dataNode, shape, effectType, placeHolderType);
			return;
		}

		appendAnimationEffect(dataNode, shape, effectType, placeHolderType);

	}

	private void applyDefaultAnimation(ISolidObject shape, int effectType, int placeHolderType) {

		// Style per type: 1 for type 0 with object type 7 or a linked shape, and for types 6 to 9;
		// 10 for types 5 and 12 only without content; baseIndex + 10 for 14, 2 and 18; baseIndex +
		// 1 for 16 and 10; baseIndex for 15 (new paragraph) and 3; baseIndex + 9 for 13 (new
		// paragraph) and 1. Example: baseIndex 36 and type 16 give 37. Other types get nothing.
		if (placeHolderType == 0 && (shape.getObjectType() == 7 || app.shape.ShapeUtil.isLinkedShapeType(shape.getShapeType())) || placeHolderType == 6 || placeHolderType == 8 || placeHolderType == 7 || placeHolderType == 9) {
			appendEffectNode(shape, 1, false, effectType, placeHolderType);
		} else if (placeHolderType == 5 || placeHolderType == 12) {

			if (shape.getDataByPointer() == null) {
				appendEffectNode(shape, 10, false, effectType, placeHolderType);
			}

		} else if (placeHolderType == 14 || placeHolderType == 2 || placeHolderType == 18) {
			appendEffectNode(shape, baseIndex + 10, false, effectType, placeHolderType);

		} else if (placeHolderType == 16 || placeHolderType == 10) {
			appendEffectNode(shape, baseIndex + 1, false, effectType, placeHolderType);

		} else if (placeHolderType == 15) {
			appendEffectNode(shape, baseIndex, true, effectType, placeHolderType);

		} else if (placeHolderType == 3) {
			appendEffectNode(shape, baseIndex, false, effectType, placeHolderType);

		} else if (placeHolderType == 13) {
			appendEffectNode(shape, baseIndex + 9, true, effectType, placeHolderType);

		} else if (placeHolderType == 1) {
			appendEffectNode(shape, baseIndex + 9, false, effectType, placeHolderType);
		}
	}

	private void appendSequenceNode(AttributeSet2 template) {
		// The paragraph takes one character at textPos: a textPos of 40 becomes 41, and lastPos
		// follows.
		this.startSequence();

		Object block = TextEditUtil.insertStyledRange(this.document, template, this.textPos,
				++this.textPos);
		this.lastPos = this.textPos;
		Object leaf = TextEditUtil.createTextRun(this.document, null, DefaultValues.defaultText);

		// The row, a styled block and a default text leaf, goes into doorData at cellIndex; the
		// paragraph index then spans prevCellIndex to the new cellIndex and is stored at the next
		// animationOrder slot.
		this.doorData.setRowValues(this.cellIndex, new Object[] { block, leaf });
		this.cellIndex++;

		// 构建段落索引对象
		TextRange paragraph = TextEditUtil.createRun(this.document, null,
				this.prevCellIndex, this.cellIndex);
		this.doorData.setAt(this.layoutType, this.animationOrder++, paragraph);
		this.prevCellIndex = this.cellIndex;
	}

	protected void appendAnimationEffect(Element animationNode, ISolidObject shape, int effectType, int placeHolderType) {

		if (animationNode == null || shape == null) {
			return;
		}

		// An entry in a running sequence first saves lastPos into timestamp.
		if (this.started) {
			this.timestamp = this.lastPos;
		}
		// 清除低32位
		this.bits &= ~0xffffffffL;
		// bits holds two counters: the low half, cleared here, takes the length of any prompt text
		// written for this entry, and the high half counts the ranges built.
		this.beginEntry(6);
		// Header/footer placeholder types 6 to 9 on masters set headerFooterSet only for the
		// checkFreeTable call; it is reset right after.
		if (inMasterPage) {
			if ((placeHolderType == 6) || (placeHolderType == 9)
					|| (placeHolderType == 8) || (placeHolderType == 7)) {
				headerFooterSet = true;
			}
		}

		boolean isExporting = checkFreeTable(animationNode);
		if (isExporting) {
			shape.setPGFreeTable(true);
		}
		headerFooterSet = false;

		// For a notes placeholder on a kind-5 parent, a pending range of one row holding one
		// character flags the slide hidden and replaces that row's text with the prompt, adding
		// its 8 characters to bits; any other range clears the flag.
		if ((placeHolderType == 12) && (shape.getParent().getKind() == 5)) {
			PresentationSlide page = (PresentationSlide) this.doorData.getAt(104, shape.getParent()
					.getObjectCode());
			FtRangeAttr range = (FtRangeAttr) this.DocProps.getAt(this.rangeStart, 0);
			if ((range != null) && ((this.rangeEnd - this.rangeStart) == 1)
					&& ((range.getEndPos() - range.getStartPos()) == 1L)) {
				page.setHiddenFlag(true);
				TextLeaf leaf = (TextLeaf) this.DocProps.getAt(this.rangeStart, 1);
				leaf.setText("单击此处添加备注\r".toCharArray());
				this.bits += "单击此处添加备注".length();
			} else {
				page.setHiddenFlag(false);
			}
		}
		// Only a non-empty row range from rangeStart to rangeEnd becomes text; an empty one leaves
		// the shape untouched.
		if (this.rangeStart < this.rangeEnd) {

			int forceMode = 0;
			// Placeholder types 2, 3, 1, 10 and 5 register a default attribute set whose result
			// becomes the span's force mode; other types use 0.
			if ((placeHolderType == 2) || (placeHolderType == 3) || (placeHolderType == 1)
					|| (placeHolderType == 10) || (placeHolderType == 5)) {
				AttributeSet2 temp = new AttributeSet2(DefaultValues.defaultAttrs);
				this.textOps.fillDefaults(temp, true);
				forceMode = this.textOps.addAttributes(temp.resolve(this.document), 268435468);
			}
			// 建立文本段落索引
			RowSpanElement spanElement = new RowSpanElement(this.DocProps, this.rangeStart,
					this.rangeEnd, forceMode, (short) 350);
			// Stored in slot 23 before it is bound to the shape.
			this.DocProps.setObject(23, spanElement);

			// An existing text content is re-bound as kind 14; otherwise a new kind-14 text
			// content is created.
			SolidContentInterface content = shape.getDataByPointer();
			if (content != null && content instanceof TextContent) {
				TextContent textContent = (TextContent) content;
				textContent.setContentKind(14);
				textContent.bindModel(spanElement, null);
			} else {
				shape.setDataByPointer(new TextContent(spanElement, null, this.textCache,
						this.DocProps, 14));
			}
			this.bindRange(effectType, spanElement);
			// rangeStart catches up with rangeEnd so the next shape starts after these rows, and
			// the high half of bits counts one more range.
			this.rangeStart = this.rangeEnd;
			// 高32位计数加一
			this.bits += 0x100000000L;
		}
	}

	private void startSequence() {
		// Only the first call while started is false resets counter and restores lastPos and
		// textPos from timestamp; later calls leave the positions alone.
		if (!this.started) {
			this.counter = 0;
			this.started = true;
			this.lastPos = timestamp;
			this.textPos = this.lastPos;
		}
	}

	private void appendPlaceholderEffect(Element animationNode, ISolidObject shape, int effectType, int placeHolderType) {
		if (animationNode == null || shape == null) {
			return;
		}
		this.startSequence();

		int tpos = this.cellIndex;
		long rcell = this.lastPos;

		if (PlaceholderTypes.shouldSkipAnimationOnEmptySlots(placeHolderType) && this.cellIndex - tpos == 1
				&& this.lastPos - rcell == 1) {
			this.lastPos = rcell;
			this.cellIndex = tpos;
			this.textPos = this.lastPos;
			this.doorData.deleteRows(tpos, 1);

			this.appendAnimationEffect(animationNode, shape, effectType, placeHolderType);
			return;
		}
		checkFreeTable(animationNode);

		// 构建段落索引对象
		RowSpanElement paragraph = (RowSpanElement) TextEditUtil.createRun(this.document, null,
				this.prevCellIndex, this.cellIndex);
		this.doorData.setAt(this.layoutType, this.animationOrder++, paragraph);
		this.prevCellIndex = this.cellIndex;

		SolidContentInterface content = shape.getDataByPointer();
		// Text content is re-bound as kind 10; a type-19 shape without content that is not a free
		// table becomes object type 7 and is attached to its parent slide before getting a new
		// kind-10 content; anything else gets a new kind-10 content.
		if (content != null && content instanceof TextContent) {
			TextContent textContent = (TextContent) content;
			textContent.setContentKind(10);
			textContent.bindModel(paragraph, null);
		} else if (content == null && placeHolderType == 19
				&& !(shape.isPGFreeTable())) {
			shape.setObjectType(7);

			PresentationSlide slide = (PresentationSlide) shape.getParent();

			AttrApplier.attachObjectToParent(this.pageSetup, slide, shape);

			shape.setDataByPointer(new TextContent(paragraph, null, this.textCache, this.DocProps,
					10));

		} else {
			shape.setDataByPointer(new TextContent(paragraph, null, this.textCache, this.DocProps,
					10));
		}

		this.bindRange(effectType, paragraph);
	}

	private void appendEffectNode(ISolidObject shape, int animationMode, boolean newParagraph, int effectType, int placeHolderType) {

		SolidContentInterface content = shape.getDataByPointer();
		// Shapes whose content is not text keep it and get nothing.
		if (content != null && !(content instanceof TextContent)) {
			return;
		}

		AttributeSet2 template = new AttributeSet2(DefaultValues.defaultAttrs);
		// animationMode is the style chosen by applyDefaultAnimation's table.
		this.textOps.setStyle(template, animationMode);

		// The new-paragraph path builds a one-character paragraph indexed in doorData (kind 10),
		// as appendSequenceNode does; the other path appends a row to the DocProps range (kind
		// 14), as appendAnimationEffect does.
		if (newParagraph) {
			// 需要在后台增加一个自然段和段落索引
			this.startSequence();

			Object block = TextEditUtil.insertStyledRange(this.document, template, this.textPos,
					++this.textPos);
			this.lastPos = this.textPos;
			Object leaf = TextEditUtil.createTextRun(this.document, null,
					DefaultValues.defaultText);

			this.doorData.setRowValues(this.cellIndex, new Object[] { block, leaf });
			this.cellIndex++;

			// 构建段落索引对象
			RowSpanElement paragraph = (RowSpanElement) TextEditUtil.createRun(this.document, null,
					this.prevCellIndex, this.cellIndex);
			this.doorData.setAt(this.layoutType, this.animationOrder++, paragraph);
			this.prevCellIndex = this.cellIndex;

			TextContent previousContent = (TextContent) content;
			if (previousContent == null) {
				shape.setDataByPointer(new TextContent(paragraph, null, this.textCache,
						this.DocProps, 10));
			} else {
				previousContent.setContentKind(10);
				previousContent.bindModel(paragraph, null);
			}

			this.bindRange(effectType, paragraph);
		} else {
			Object block = null;
			Object leaf = null;

			if (this.started) {
				this.timestamp = this.lastPos;
			}
			// 清除低32位
			this.bits &= ~0xffffffffL;
			this.beginEntry(6);
			// A notes placeholder on a kind-5 parent gets the prompt text, 9 characters with the
			// trailing carriage return, so textPos 100 becomes 109, and the slide is flagged
			// hidden.
			if ((placeHolderType == 12) && (shape.getParent().getKind() == 5)) {
				PresentationSlide page = (PresentationSlide) this.doorData.getAt(104, shape
						.getParent().getObjectCode());
				page.setHiddenFlag(true);
				char[] chars = "单击此处添加备注\r".toCharArray();
				int lgh = chars.length;
				block = TextEditUtil.insertStyledRange(this.document, template, this.textPos,
						this.textPos + lgh);
				leaf = TextEditUtil.createTextRun(this.document, null, chars);
				this.lastPos = (this.textPos += lgh);
			} else {
				// Other shapes get one default character: textPos 100 becomes 101.
				block = TextEditUtil.insertStyledRange(this.document, template, this.textPos,
						++this.textPos);
				leaf = TextEditUtil.createTextRun(this.document, null, DefaultValues.defaultText);
				this.lastPos = this.textPos;
			}

			// The row goes to rangeEnd, which then grows by one, so the span below covers every
			// row since rangeStart.
			this.DocProps.setRowValues(this.rangeEnd, new Object[] { block, leaf });
			this.rangeEnd++;

			int forceMode = 0;
			if ((placeHolderType == 2) || (placeHolderType == 3) || (placeHolderType == 1)
					|| (placeHolderType == 10) || (placeHolderType == 5)) {
				AttributeSet2 temp = new AttributeSet2(DefaultValues.defaultAttrs);
				this.textOps.fillDefaults(temp, true);
				forceMode = this.textOps.addAttributes(temp.resolve(this.document), 268435468);
			}
			// 建立文本段落索引
			RowSpanElement object = new RowSpanElement(this.DocProps, this.rangeStart,
					this.rangeEnd, forceMode, (short) 350);
			this.DocProps.setObject(23, object);

			TextContent previousContent = (TextContent) content;
			if (previousContent == null) {
				shape.setDataByPointer(new TextContent(object, null, this.textCache, this.DocProps,
						14));
			} else {
				previousContent.setContentKind(14);
				previousContent.bindModel(object, null);
			}

			this.bindRange(effectType, object);
			// The same closing steps as appendAnimationEffect: the next shape starts after these
			// rows and the range count grows by one.
			this.rangeStart = this.rangeEnd;
			// 高32位计数加一
			this.bits += 0x100000000L;
		}
	}

	private void bindTargetData() {
		try {

			// borderStates and borderNames are parallel by position; a name resolves to a frame
			// index through shapeMap, and the state gets that index and the slide's title. Null
			// states, empty names and unknown names are skipped.
			if (this.borderStates != null && this.borderNames != null && this.shapeMap != null) {

				int entryCount = this.borderStates.size();

				for (int index = 0; index < entryCount; index++) {

					BorderState theBorderState = (BorderState) this.borderStates
							.elementAt(index);
					if (theBorderState == null) {
						continue;
					}

					String entry = (String) this.borderNames.elementAt(index);

					if (ColorParser.hasText(entry)) {
						Integer integer = ((Integer) this.shapeMap.get(entry));
						if (integer != null) {
							theBorderState.setIndex(integer);
							PresentationSlide page = (PresentationSlide) doorData.getAt(
									104, integer);
							theBorderState.applyValue(attrOps, 1, page.getTitle());
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public Document2 getDocument() {
		// Returns binder, not the document opened in load.
		return binder;
	}

	@Override
	public DoorData[] getDoorDataArray() {
		// Builds a new one-element array on each call.
		return new DoorData[] { doorData };
	}

	@Override
	public void releaseResources() {
		// The superclass releases first; then each table is cleared before it is dropped, the kept
		// header/footer element is disposed, and pageSetup, fontNames and parentNode are set to
		// null. load calls this from its finally block.
		super.releaseResources();
		pageSetup = null;

		if (this.colorSchemes != null) {
			this.colorSchemes.clear();
			this.colorSchemes = null;
		}
		if (this.colorSchemeList != null) {
			this.colorSchemeList.clear();
			this.colorSchemeList = null;
		}

		if (this.headerFooterElement != null) {
			this.headerFooterElement.dispose();
			this.headerFooterElement = null;
		}

		if (this.footers != null) {
			this.footers.clear();
			this.footers = null;
		}

		if (this.idTable != null) {
			this.idTable.clear();
			this.idTable = null;
		}

		if (this.fieldMap != null) {
			this.fieldMap.clear();
			this.fieldMap = null;
		}

		if (this.effectMap != null) {
			this.effectMap.clear();
			this.effectMap = null;
		}

		if (this.elementById != null) {
			this.elementById.clear();
			this.elementById = null;
		}

		if (this.shapeNames != null) {
			this.shapeNames.clear();
			this.shapeNames = null;
		}

		if (this.shapeMap != null) {
			this.shapeMap.clear();
			this.shapeMap = null;
		}
		this.fontNames = null;
		this.parentNode = null;

	}
}
