package app.animation.effect2;
import emo.uof.handlers.NameUtils;
import emo.uof.handlers.UofConstants;
import emo.system.AppContext2;

import app.attrs.core.AttributeSet2;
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

/**
 * Reads a presentation document into the page and style models: styles, colour schemes and
 * document settings first, then masters, then slides. Failures are logged, not thrown, so a
 * damaged part leaves the rest of the load in place.
 */
public class AnimationEffectParser extends ContentLoader
{
	private Vector fontNameList;

	private HashMap colorSchemes;

	private Vector colorSchemeList;

	private HashMap headerMap;

	private HashMap headerMapID;

	private int layoutType;

	private HashMap effectMap;

	private int masterCount;

	private Element headerFooterElement;

	private int slideCount;

	private int animationOrder;

	private long timestamp;

	private boolean inMasterPage;

	private boolean hasMasterLayout;

	protected DocumentModel pageSetup;

	private Hashtable footers;

	private Hashtable idTable;

	private HashMap elementById;

	private int defaultLevel = 1;

	private int baseIndex;

	private int firstSlideIndex;

	private int endPos;

	private PageTemplate parentNode;

	private String[] fontNames;

	private int pageNumberStart = 1;

	public AnimationEffectParser(String url, String file, int mode)
	{
		super(url, file, mode);
	}

	@Override
	public void load(AppContext2 appCtx, int docType)
	{
		// The loading flag stays set for the whole load. The finally block clears it and releases
		// resources even when loading fails.
		this.appContext = appCtx;
		this.appContext.loading = true;

		try
		{
			// docType 1 opens a document. Any other value opens a template.
			this.document = docType == 1 ? this.appContext.getDocumentManager().openDocument(this.id)
					: this.appContext.getDocumentManager().openTemplate(this.id);

			this.docProps = this.document.getDocProps();
			this.docLayout = this.document.getLayout();
			this.layoutKey = this.docLayout.getLayoutKey();
			this.layoutCache.register(this.layoutKey);

			this.pageSetup = FormatUtils.createPageModel(this.document);
			this.pageSetup.setModeText();
			this.pageSetup.setPrintable(false);
			this.pageSetup.setVisible(false);
			this.pageSetup.setSelectable(false);
			this.pageSetup.setGrouped(false);
			this.model = FormatUtils.createStyleModel(this.document, this.pageSetup);
			this.styleManager = (AttrStyleManager) this.model.getStyleManager();
			this.layoutType = this.pageSetup.getLayoutType();
			this.pageSize = this.pageSetup.getDefaultSizeWithMargin();
			this.printSize = this.pageSize;

			this.attrOps = new AttrOps(this, this.docProps);

			this.initDocument();
			// Styles, initial state and colour schemes are loaded before document info and slides,
			// which may refer to them.
			this.loadStyles();
			this.initState();
			this.loadColorSchemes();
			this.loadDocumentInfo();


			if (appContext != null)
				this.appContext.progress.report(30);

			// 读取母版与幻灯片
			Element docNode = this.getMainElement();
			if (docNode != null)
			{
				Element masterPageElem = docNode.element("\u6bcd\u7248\u96c6_6C0C");

				if (masterPageElem != null)
				{// 母版页
					// inMasterPage is true only while masters load, so shared loading code can
					// tell master content from slide content.
					this.inMasterPage = true;
					this.loadMasters(masterPageElem);
					this.inMasterPage = false;
					// Header and footer settings are applied once all masters exist, and before
					// slides are loaded.
					this.applyHeaderFooterToSheets();
				}

				if (appContext != null)
					this.appContext.progress.report(50);

				Element slidesElem = docNode.element("\u5e7b\u706f\u7247\u96c6_6C0E");
				if (slidesElem != null)
					this.loadSlides(slidesElem);
			}

			if (this.pendingSync)
			{
				this.reportProgress(14);
			}

			if (this.fontNameList != null)
			{
				int fontCount = this.fontNameList.size();
				// The font names are copied in list order into a plain array for the page model.
				String[] names = new String[fontCount];

				for (int i = 0; i < fontCount; i++)
				{
					names[i] = (String) this.fontNameList.get(i);
				}
				this.pageSetup.setStringProperties(names);
			}

			DocUtil.attachModel(this.targetRef, this.model);
			ObjectLayouter.clearFcReadFlags(this.docProps);
			// Applied only when both indexes are set and the fill type is 1. They are shifted by
			// the start number: index 0 with start 1 gives 1.
			if (this.firstSlideIndex != -1 && this.endPos != -1)
			{
				if (this.pageSetup.getFillType() == 1)
				{
					this.pageSetup.setOffsetX(this.firstSlideIndex + this.pageNumberStart);
					this.pageSetup.setOffsetY(this.endPos + this.pageNumberStart);
				}
			}


			this.bindTargetData();

			if (this.attrOps != null)
			{
				// Pending work is flushed before the attribute operations are committed.
				this.flushPending();
				this.attrOps.commit();
			}

			if (appContext != null)
				this.appContext.progress.report(90);
		}
		catch (Exception e)
		{
			ObjectLayouter.logException(e);
		}
		finally
		{
			this.appContext.loading = false;
			this.releaseResources();
		}
	}

	private void loadStyles()
	{
		try
		{
			Element bodyElem = this.getBodyElement();
			if (bodyElem == null)
				return;

			// An exception in one style set stops the sets after it. It is logged, and the load
			// goes on.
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

				// Elements without an id are skipped.
				String idStr = elem.attributeValue("\u6807\u8bc6\u7b26_4100");
				if (ColorParser.isPresent(idStr))
				{
					if (this.elementById == null)
					{
						this.elementById = new HashMap();
					}
					this.elementById.put(idStr, elem);

					st = new AttributeSet2(DefaultValues.DEFAULT);
					this.readStyleRecord(elem, st, null);
					if (this.styleMap == null)
					{
						this.styleMap = new HashMap();
					}
					// Keyed by the id's hashCode, so two ids with equal hashes replace each other.
					// The same id seen twice keeps the later entry.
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
				if (ColorParser.isPresent(idStr))
				{
					String styleName = elem.attributeValue("\u540d\u79f0_4101");

					c = new AttributeSet2(DefaultValues.DEFAULT);
					if (styleName.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[2])
							|| styleName.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[1]))
					{

						this.styleManager.setStyleType(c, 2);
						this.readParagraphStyle(elem, c, true, -1, false);

						// 设置大纲的显示
						int level = this.styleManager.getStyleLevel(c);
						if (level > 0 && level <= 8)
						{
							int l = level;
							if (styleName.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[1]))
								l += 9;

							this.styleIdMap.put(idStr.hashCode(), l);
							this.docProps.setProperty(50, l, c.getAttributes(null));
						}
						else if (level == 0 && styleName.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[2]))
						{
							this.styleIdMap.put(idStr.hashCode(), 9);
							this.docProps.setProperty(50, 9, c.getAttributes(null));
						}
					}
					else
					{
						this.readParagraphStyle(elem, c, false, -2, false);
						if (this.paragraphStyleMap == null)
							this.paragraphStyleMap = new HashMap();

						this.paragraphStyleMap.put(idStr.hashCode(), c);

						Element lvprop = elem.element("\u53e5\u5c5e\u6027_4158");
						if (lvprop != null)
						{
							AttributeSet2 lc = new AttributeSet2(DefaultValues.DEFAULT);
							this.readStyleRecord(lvprop, lc, null);
							if (this.styleMap == null)
								this.styleMap = new HashMap();
							// This shares the id hash key with sentence styles, so it replaces any
							// sentence style whose id has the same hash.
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

				// Text styles use a different id attribute from sentence and paragraph styles.
				idStr = elem.attributeValue("\u6807\u8bc6\u7b26_9909");

				if (ColorParser.isPresent(idStr))
				{
					if (this.elementById == null)
					{
						this.elementById = new HashMap();
					}
					this.elementById.put(idStr, elem);

					// A text style element is passed to loadParagraphStyles itself, so its direct
					// paragraph style children are registered the same way as top-level ones.
					this.loadParagraphStyles(elem);
				}
			}
		}
	}

	private void applyTextStyle(Element paramsLibrary) throws Exception
	{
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
				if (ColorParser.isPresent(idStr))
				{
					String tp = elem.attributeValue("\u540d\u79f0_4101");
					if (tp.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[0])
							|| tp.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[1])
							|| tp.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[3]))
					{

						lc = new AttributeSet2(DefaultValues.DEFAULT);

						String baseId = elem.attributeValue("\u57fa\u5f0f\u6837\u5f15\u7528_4104");
						// A default base style is added only when no base style is referenced, and
						// never for the [1] kind.
						if (!ColorParser.isPresent(baseId) && !tp.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[1]))
						{
							this.createBaseStyle(lc);
						}

						this.styleManager.setStyleType(lc, 2);
						this.readParagraphStyle(elem, lc, true, -1, false);

						int level = this.styleManager.getStyleLevel(lc);
						// Only levels 0 to 8 are registered. Others are read but dropped.
						if (level < 0 || level > 8)
							continue;

						// 设置大纲级别
						if (tp.equalsIgnoreCase(UofConstants.STYLE_TYPE_NAMES[0]))
						{
							// Outline levels are shifted into the shared level space. With
							// baseIndex 0, a level 2 style of the [0] kind maps to 11 and one of
							// the [1] kind to 11 as well. For the [3] kind, the style itself gets
							// level+9 but the map and property 50 get level+baseIndex without the
							// 9.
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

						this.styleIdMap.put(idStr.hashCode(), level);
						this.docProps.setProperty(50, level, lc.getAttributes(null));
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

			// Both collections stay null when the document has no colour scheme element.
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
						if (ColorParser.isPresent(id))
						{
							ColorPalette t = new ColorPalette();
							Color[] colors = new Color[8];

							// 配色方案中的 8 种颜色
							Element color = scheme.element("\u80cc\u666f\u8272_6B02");
							if (color != null)
							{
								String strColor = color.getText();
								if (ColorParser.isPresent(strColor))
								{
									colors[0] = NameUtils.parseColor(strColor);
								}
							}

							color = scheme.element("\u6587\u672c\u548c\u7ebf\u6761_6B03");
							if (color != null)
							{
								String strColor = color.getText();
								if (ColorParser.isPresent(strColor))
								{
									colors[1] = NameUtils.parseColor(strColor);
								}
							}

							color = scheme.element("\u9634\u5f71_6B04");
							if (color != null)
							{
								String strColor = color.getText();
								if (ColorParser.isPresent(strColor))
								{
									colors[2] = NameUtils.parseColor(strColor);
								}
							}

							color = scheme.element("\u6807\u9898\u6587\u672c_6B05");
							if (color != null)
							{
								String strColor = color.getText();
								if (ColorParser.isPresent(strColor))
								{
									colors[3] = NameUtils.parseColor(strColor);
								}
							}

							color = scheme.element("\u586b\u5145_6B06");
							if (color != null)
							{
								String strColor = color.getText();
								if (ColorParser.isPresent(strColor))
								{
									colors[4] = NameUtils.parseColor(strColor);
								}
							}

							color = scheme.element("\u5f3a\u8c03_6B07");
							if (color != null)
							{
								String strColor = color.getText();
								if (ColorParser.isPresent(strColor))
								{
									colors[5] = NameUtils.parseColor(strColor);
								}
							}

							color = scheme.element("\u5f3a\u8c03\u548c\u8d85\u7ea7\u94fe\u63a5_6B08");
							if (color != null)
							{
								String strColor = color.getText();
								if (ColorParser.isPresent(strColor))
								{
									colors[6] = NameUtils.parseColor(strColor);
								}
							}

							color = scheme.element("\u5f3a\u8c03\u548c\u5c3e\u968f\u8d85\u7ea7\u94fe\u63a5_6B09");
							if (color != null)
							{
								String strColor = color.getText();
								if (ColorParser.isPresent(strColor))
								{
									colors[7] = NameUtils.parseColor(strColor);
								}
							}

							int len = colors.length;
							for (int k = 0; k < len; k++)
							{
								if (colors[k] == null)
								{
									// A colour that is missing or blank becomes white, so all 8
									// slots are always filled.
									colors[k] = Color.WHITE;
								}
								t.setColor(k, colors[k]);
							}
							// Slots 8 to 11 are not stored in the file. They are refilled from the
							// palette's own theme colours so every slot is set.
							for (int k = 8; k < 12; k++)
							{
								t.setColor(k, t.getThemeColor(k));
							}
							// A repeated id replaces the map entry, but both palettes stay in the
							// list in document order.
							this.colorSchemes.put(id, t);
							this.colorSchemeList.add(t);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			ObjectLayouter.logException(e);
		}
	}

	private void loadDocumentInfo() throws Exception
	{
		// With no root element, no user, comment or presentation settings are read.
		if (this.root == null)
			return;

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

			List children = elem.elements();
			// An empty presentation element ends the method, but user and comment settings have
			// already been read.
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
					this.loadSlidesAndNotes(elem);
				}
				else if ("\u9875\u9762\u7248\u5f0f\u96c6_B651".equals(tag))
				{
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
						float w = NameUtils.parseFloat(strW, 0.0F);
						// Converted by unitFactor and kept only between 72 and 1583 inclusive. The
						// model stores thousandths: 595.3 becomes 595300.
						w = (float) (w * this.unitFactor);
						if (w >= 72 && w <= 1583)
						{
							int width = (int) (w * 1000.0F);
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
						// A missing or unreadable start number falls back to 1.
						this.pageNumberStart = NameUtils.parseInt(a, 1);
						pageSetup.setLevel4(pageNumberStart);
						// 读取文本
						String txt = elem.getStringValue();
						if (ColorParser.isPresent(txt))
						{
							int index = NameUtils.parsePageNumberFormat(txt);
							if (index != -1)
							{
								try
								{
									// Failures here are ignored so the number format cannot stop
									// the other page settings.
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
						// Anything but "portrait", including a missing value, sets the flag.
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

			// Defaults to 1. Only the [6] type name selects 0.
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

					// Runs for every type element, including names that match none of the above
					// and leave the layer index unchanged.
					this.pageSetup.setOrderValue(diplayType);
				}
				// 读取是否为缩略图
				else if ("\u662f\u5426\u4e3a\u7f29\u7565\u56fe_B63B".equals(tag))
				{
					// 默认不为缩略图
					String thouline = elem.getText();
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
					// Read as a percentage: "50" gives 0.5. A missing or unreadable value gives 0.
					float shortY = NumberParser.parseFloat(strY, 0) / 100.0f;
					// diplayType is only set to 0 by a type element that comes earlier among the
					// children. If the split position comes first, it is always treated as type 1.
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

			// A missing attribute, or any value but "true", clears the flag.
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
			// Converts the spacing to centimetres. For example, 5 mm gives 0.5 and 72 pt gives
			// about 2.54. An unknown unit is used as it stands.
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

			// Spacing outside 0.1 to 5.079 is ignored, and the previous setting is kept.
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
			// Zoom values outside 10 to 200 are ignored, and grid display is left unchanged.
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
					String id = elem.attributeValue("\u6807\u8bc6\u7b26_B646");
					if (ColorParser.isPresent(id))
					{
						if (this.footers == null)
						{
							this.footers = new Hashtable();
						}
						// Slide header/footer elements are kept by id for later use. A repeated id
						// keeps the later element.
						this.footers.put(id, elem);
					}
				}
				else if ("\u8bb2\u4e49\u548c\u5907\u6ce8_B64C".equals(tag))
				{
					// Only the last handout and notes element is kept.
					this.headerFooterElement = elem;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
