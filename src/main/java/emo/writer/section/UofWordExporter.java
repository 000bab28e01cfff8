/*
 * Converts a text document into UOF word-processing XML: content.xml under the output directory,
 * plus graphics.xml and objectdata.xml when the graphics writer produces them. prepareContext must
 * run first. It fills the bookmark, field and OLE-link vectors, loads every style into the locked
 * table and sets normalStyle, which later steps read. The first section's record then drives the
 * view and document settings, which also set protectType. After that, each section gets its
 * properties, and its body text is streamed to a temp file that the root references by a marker
 * text. Extension data goes into property groups created on demand, and release trims the
 * attribute-table records added past the counts taken at construction.
 */
package emo.writer.section;

import emo.doors.IntObjectTable;
import emo.uof.handlers.NameUtils;
import emo.uof.handlers.UofConstants;
import emo.system.AppContext2;

import app.format2.IntList;
import app.chart.style2.NumberingStyle;
import app.view.text.caret.CaretState;
import app.doc.model.CellRef;
import app.core.text.node.TextElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.editor.elements.BranchElement;
import app.editor.model.view.ViewSettings;
import app.export.html.ColorParser;
import app.uof.constants.PageLayoutNames;
import app.uof.export.UofBaseExporter;
import app.uof.export.graphics.UofWriter;
import app.office.color.BitFlags;
import app.uof.helper.DocUtil;
import emo.system.ErrorLog;
import app.link.CommentManager;
import app.style2.SprmUtil;
import app.word.doc.TextAttributes;
import app.attrs.TextDocument;
import app.style2.TextEditUtil;
import app.ui.shape.ShapeElement;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.milato.io.EXMLWriter;

public class UofWordExporter extends UofBaseExporter {
	/**
	 * Container of character styles; loadStyles creates it and loadStyle fills it.
	 */
	private Element charStyles;
	/**
	 * Container of paragraph styles; loadStyles creates it and loadStyle fills it.
	 */
	private Element paraStyles;
	/**
	 * Fill built once in writeViewSettings; each section gets a copy of it. It is null when the
	 * fill had no content.
	 */
	private Element paddingElement;
	/**
	 * Section property-set container, created on the first call to ensurePropertyGroup.
	 */
	private Element propertySets;
	/**
	 * Extension group for field tag lists, created on the first tagged field in
	 * writeUserDataRelation.
	 */
	private Element relationGroup;
	private TextDocument sourceDocument;
	/**
	 * Style with id 0; writeGrid reads its font size as the default when it is set.
	 */
	private CellRef normalStyle;
	/**
	 * Record counts of tables 48 and 26 at construction; release removes every record at or above
	 * these indexes.
	 */
	private int sectionBaseCount;
	private int styleBaseCount;
	/**
	 * One past the highest usable style index; sizes the marks array and bounds base and next
	 * style ids.
	 */
	private int styleCount;
	/**
	 * Set by writeDocSettings from the first section's pass and read by writeSectionProps for
	 * every section, so view settings must be written before any section.
	 */
	private int protectType;

	/**
	 * Takes its run table, attribute table and format helper from the given document. The two
	 * counts are snapshotted before init() so release can tell which records this export appended.
	 */
	public UofWordExporter(AppContext2 ctx, int resMode, TextDocument doc, File zipFile, String prefix) {
		super(ctx, resMode, doc.getAttrTable().getOwner(), zipFile, prefix);
		this.doc = doc;
		sourceDocument = doc;
		runStore = doc.getRunTable();
		attrSet = doc.getAttrTable();
		cellFormat = doc.getFormatHelper();

		sectionBaseCount = attrSet.getCount(48);
		styleBaseCount = attrSet.getCount(26);

		init();
	}

	@Override
	public boolean export() {
		try {
			prepareContext();

			Document doc = DocumentHelper.createDocument();
			Element root = doc.addElement(new QName("文字处理文档_4225", wordNs));
			int runCount;
			root.add(commonNs);
			root.add(auxNs);
			root.add(xsiNs);
			root.addAttribute(new QName("schemaLocation", xsiNs),
					"http://schemas.uof.org/cn/2009/wordproc D:\\UOF\\uof2_schema\\字.xsd");
			Element bodyElem = rulesRoot.addElement(new QName("文字处理_B66B", ruleNs));
			// The range flags are set before any section content is written, so the section
			// writers see them.
			setRangeFlags(0L, 1152921504606846976L);

			// Store 101 holds one element per section. The loop stops at the section count or at
			// the first null entry, whichever comes first.
			Object[] viewSettings = runStore.getRecords(101);
			runCount = this.doc.getSectionCount();
			int j = 0;
			while ((j < runCount) && (viewSettings[j] != null)) {
				// View settings come only from the first section. They also call writeDocSettings,
				// which sets protectType before writeSection reads it.
				if (j == 0)
					writeViewSettings(bodyElem, (TextElement) viewSettings[j]);

				writeSection(root, (BranchElement) viewSettings[j], j);
				j++;
			}

			// Pending content is flushed and the content finished only after all sections are
			// written.
			flushPendingContent();
			finishContent();

			// Graphics and object data get their own files, and each is written only when the
			// graphics writer produced that document.
			if (graphicsWriter != null) {
				graphicsWriter.finish();
				Document gd = graphicsWriter.getGraphicsDocument();
				if (gd != null)
					writeXml(outputDir + File.separator + "graphics.xml", gd);

				Document od = graphicsWriter.getObjectDataDocument();
				if (od != null)
					writeXml(outputDir + File.separator + "objectdata.xml", od);
			}

			// The revision set is attached only when it holds at least one revision. An empty
			// optional root is detached so no empty element is written.
			if (revisionSet.elements().size() > 0)
				bodyElem.add(revisionSet);
			if (optionalRoot.elements().size() == 0)
				optionalRoot.detach();

			writeXml(outputDir + File.separator + "content.xml", doc);

			return true;
		} catch (Exception e) {
			ErrorLog.log(e);
		}

		return false;
	}

	/**
	 * Order matters. collectOleLinks checks link names against the bookmarks gathered by
	 * initBookmarks and appends to the same vectors, so addBookmarks must come after both. The
	 * revision set element must exist before collectRevisions runs.
	 */
	private void prepareContext() throws Exception {
		initBookmarks();
		collectOleLinks();
		addBookmarks();
		initFonts();
		initNumbering();
		initDefaultStyle();
		revisionSet = DocumentHelper.createElement(new QName("修订信息集_B60E", ruleNs));
		collectRevisions();
		loadStyles();
		writeStyleDefaults();
	}

	/**
	 * Writes document-wide extension settings. The first five flags appear only when true, while
	 * every compatibility option is always written as true or false.
	 */
	private void writeDocSettings(Element bodyElem) {
		if (cellFormat.isBlankHidden(sourceDocument))
			bodyElem.addElement(new QName("隐藏空白_F078", extNs)).addText("true");
		if (cellFormat.isBackgroundShown(sourceDocument))
			bodyElem.addElement(new QName("显示背景_F079", extNs)).addText("true");
		if (cellFormat.isVisible(sourceDocument))
			bodyElem.addElement(new QName("段落边框和表格与节边框对齐_F07A", extNs)).addText("true");
		if (cellFormat.isFrozen(sourceDocument))
			bodyElem.addElement(new QName("边框环绕页眉_F07B", extNs)).addText("true");
		if (cellFormat.isMerged(sourceDocument))
			bodyElem.addElement(new QName("边框环绕页脚_F07C", extNs)).addText("true");

		Element compat = bodyElem.addElement(new QName("兼容性选项_F016", extNs));
		compat.addElement(new QName("在表格中将行高调至网格高度_F017", extNs))
				.addText(Boolean.toString(cellFormat.isRowHeightSnappedToGrid(sourceDocument)));
		compat.addElement(new QName("独立对齐表格行_F018", extNs))
				.addText(Boolean.toString(cellFormat.isTableRowsAlignedIndependently(sourceDocument)));
		compat.addElement(new QName("区分半角字符和全角字符_F019", extNs))
				.addText(Boolean.toString(cellFormat.isHalfAndFullWidthDistinguished(sourceDocument)));
		compat.addElement(new QName("不为悬挂式缩进添加自动制表位_F01A", extNs))
				.addText(Boolean.toString(cellFormat.isHangingIndentTabSuppressed(sourceDocument)));
		compat.addElement(new QName("不允许表格跨页分段_F01B", extNs))
				.addText(Boolean.toString(cellFormat.isTableRowSplitDisallowed(sourceDocument)));
		compat.addElement(new QName("不扩展以ShiftEnter结尾的行中的字符间距_F01C", extNs))
				.addText(Boolean.toString(cellFormat.isWrapped(sourceDocument)));
		compat.addElement(new QName("不使用HTML段落自动间距_F01D", extNs))
				.addText(Boolean.toString(cellFormat.isHtmlAutoSpacingDisabled(sourceDocument)));
		compat.addElement(new QName("为尾部空格添加下划线_F01E", extNs))
				.addText(Boolean.toString(cellFormat.isTrailingSpaceUnderlined(sourceDocument)));
		compat.addElement(new QName("不将悬挂缩进用作项目符号和编号的制表位_F064", extNs))
				.addText(Boolean.toString(cellFormat.isLocked5(sourceDocument)));
		compat.addElement(new QName("使用Word2003标点溢出规则_F065", extNs))
				.addText(Boolean.toString(cellFormat.isShrunk(sourceDocument)));
		compat.addElement(new QName("拆分分页符和段落标记_F066", extNs))
				.addText(Boolean.toString(cellFormat.isWrapped3(sourceDocument)));
		compat.addElement(new QName("按Word97的方式排放自选图形_F09A", extNs))
				.addText(Boolean.toString(cellFormat.isHidden4(sourceDocument)));
		compat.addElement(new QName("允许表格扩充边距_F0A9", extNs))
				.addText(Boolean.toString(cellFormat.isVerticalText(sourceDocument)));
		compat.addElement(new QName("为下划线添加间距_F0BC", extNs))
				.addText(Boolean.toString(cellFormat.isRotated2(sourceDocument)));
		compat.addElement(new QName("对中文文字使用Word97换行规则_F0BD", extNs))
				.addText(Boolean.toString(cellFormat.isStrikethrough(sourceDocument)));
		compat.addElement(new QName("对被环绕对象旁的文字使用Word2003缩进规则_F0BE", extNs))
				.addText(Boolean.toString(cellFormat.isUnderlined2(sourceDocument)));
		compat.addElement(new QName("兼容模式_F0BF", extNs))
				.addText(Integer.toString(cellFormat.getCompatibilityMode(sourceDocument)));

		// protectType is kept for writeSectionProps, which adds section protection only for types
		// 3 and 4.
		protectType = cellFormat.getProtectionType(sourceDocument);
		boolean lockFormat = cellFormat.isFormatProtected(sourceDocument);
		// Protection is written when formatting is locked or the type is in 1..6. The type indexes
		// PROTECTION_TYPES, so a format lock alone writes entry 0.
		if (lockFormat || (protectType > 0 && protectType <= 6)) {
			Element protElem = bodyElem.addElement(new QName("文档保护_F022", extNs));
			protElem.addAttribute("文档保护_F0AB", UofConstants.PROTECTION_TYPES[protectType]);
			protElem.addAttribute("格式保护_F0AD", Boolean.toString(lockFormat));
			int sub = cellFormat.getEnforcedProtectionType(sourceDocument);
			boolean forceFormat = cellFormat.isFormatProtectionEnforced(sourceDocument);
			// The enforced attributes appear only when format protection is enforced or an
			// enforced type above 0 exists.
			boolean forceProtect = forceFormat || sub > 0;
			if (forceProtect) {
				protElem.addAttribute("强制文档保护_F0AC", UofConstants.PROTECTION_TYPES[sub]);
				protElem.addAttribute("强制格式保护_F0AE", Boolean.toString(forceFormat));
				String secret;
				// A non-empty stored string is written as is, with one source tag. Otherwise the
				// integer from getWordSpacing2 is written in hex, so 255 becomes "ff", tagged
				// "doc".
				if ((secret = cellFormat.getFootnote(sourceDocument)) != null && secret.length() > 0) {
					protElem.addAttribute("密码_F024", secret);
					protElem.addAttribute("来源_F025", "northwind");
				} else {
					protElem.addAttribute("密码_F024",
							Integer.toHexString(cellFormat.getWordSpacing2(sourceDocument)));
					protElem.addAttribute("来源_F025", "doc");
				}
			}
		}
		writeLockedStyles(bodyElem);
		int pageType = cellFormat.getMultiPageType(sourceDocument);
		// Only multi-page types 3 and 4 are written here. Types 1 and 2 become per-section flags
		// in writeSectionProps.
		if (pageType == 3 || pageType == 4) {
			Element pageElem = bodyElem.addElement(new QName("多页_F09B", extNs));
			pageElem.addAttribute("类型_F09C", PageLayoutNames.PAGE_TYPES[pageType]);
			pageElem.addAttribute("页数_F09D", Integer.toString(cellFormat.getPagesPerSheet(sourceDocument)));
		}
		String name;
		// The name and label attributes go into separate nested property groups, and each is
		// written only when non-empty.
		if ((name = ((TextAttributes) cellFormat).getNameAttr(sourceDocument)) != null && name.length() > 0)
			ensurePropertyGroupRoot("电子公文/公文体/公文标识").addElement(new QName("公文标识_F030", extNs)).addText(name);
		if ((name = ((TextAttributes) cellFormat).getLabelAttr(sourceDocument)) != null && name.length() > 0)
			ensurePropertyGroupRoot("电子公文/公文体/公文种类").addElement(new QName("公文种类_F031", extNs)).addText(name);
	}

	/**
	 * Writes the locked-style list. It needs the locked table that loadStyles fills, so it must
	 * run after prepareContext.
	 */
	private void writeLockedStyles(Element bodyElem) {
		int ix;
		int value;

		int[] lockedIds = ((TextAttributes) cellFormat).getIdList(sourceDocument);
		// A null list, or a first entry of 0 or below, means no styles are locked.
		if (lockedIds == null || lockedIds[0] <= 0)
			return;

		Element lockedElem = bodyElem.addElement(new QName("锁定样式集_F0AF", extNs));
		IntList unusedLocked = new IntList();
		int count = lockedIds.length;
		for (int i = 0; i < count; i++) {
			int id = lockedIds[i];
			// Ids of styles that loadStyles loaded are written as style references. The other ids
			// are kept so their built-in kind can be written instead.
			if (locked.containsKey(id)) {
				lockedElem
						.addElement(new QName("锁定样式标识符_F0B0", extNs)).addText(NameUtils.makeId("id", id));
			} else {
				unusedLocked.add(id);
			}
		}

		if ((count = unusedLocked.size()) > 0) {
			short[] styleAttr;
			for (ix = 0; ix < count; ix++) {
				int styleIndex = unusedLocked.get(ix);
				// Style records sit at index + 2 in table 50, the same offset loadStyle uses.
				styleAttr = (short[]) attrSet.getData(50, styleIndex + 2);
				value = cellFormat.getStyleKind(styleAttr);
				// A negative kind is skipped, and only kinds below 333 are written as built-in
				// style ids.
				if (value < 0)
					continue;
				if (value < 333)
					lockedElem
							.addElement(new QName("锁定未使用的内置样式ID_F0B1", extNs))
							.addText(Integer.toString(value));
			}
		}
	}

	/**
	 * The four constants are attribute ids checked in the document's raw attributes. When an id is
	 * absent, a fixed default is written instead of the getter's value.
	 */
	private void writeViewSettings(Element bodyElem, TextElement docInfo) {
		final int SMYR_ID = -401;
		final int SMCVT_DEFAULT_SIZE = -400;
		final int SCHAR_GLYPHSET_INDEX = -398;
		final int SCHAR_GLYPHSET_COUNT = -397;

		String s;
		float fval;
		boolean b;

		Element docElem = ensurePropertyGroupRoot("公用处理规则/文字处理/文档设置");
		Element viewPropsElem = bodyElem.addElement(new QName("文档设置_B600", ruleNs));

		// View type 2 maps to normal and 1 to outline. Any other value falls back to page.
		int viewType = cellFormat.getCharSpacing(sourceDocument);
		if (viewType == 2)
			s = "normal";
		else if (viewType == 1)
			s = "outline";
		else
			s = "page";
		viewPropsElem.addElement(new QName("当前视图_B601", ruleNs)).addText(s);
		Element gridElem = viewPropsElem.addElement(new QName("绘图网格设置_B602", ruleNs));

		Element horizElem = gridElem.addElement(new QName("间距_4232", wordNs));
		// an unset horizontal spacing defaults to half the character pitch
		if ((fval = cellFormat.getDescentRatio(sourceDocument)) == Float.MIN_VALUE)
			fval = cellFormat.getCharPitch(cellFormat.getShadowList(docInfo)) / 2;
		horizElem.addAttribute("水平_4233", Float.toString(fval));
		horizElem.addAttribute("垂直_4234", Float.toString(cellFormat.getDefaultSize(sourceDocument)));

		Element startPoint = gridElem.addElement(new QName("起点_4235", wordNs));
		// The horizontal start defaults to 90 and the vertical start to 72 unless their attribute
		// ids are present.
		fval = 90.0F;
		if (SprmUtil.contains(sourceDocument.getRawAttributes(sourceDocument), SMYR_ID))
			fval = cellFormat.getCompression(sourceDocument);
		startPoint.addAttribute("水平_4236", Float.toString(fval));

		fval = 72.0F;
		if (SprmUtil.contains(sourceDocument.getRawAttributes(sourceDocument), SMCVT_DEFAULT_SIZE))
			fval = cellFormat.getStretch(sourceDocument);
		startPoint.addAttribute("垂直_4237", Float.toString(fval));

		gridElem.addElement(new QName("是否使用页边距_4238", wordNs))
				.addText(Boolean.toString(cellFormat.isAutoKerning(sourceDocument)));

		b = true;
		// The drawing grid is shown for any weight other than 0 or 1.
		int si = cellFormat.getWeight(sourceDocument);
		if (si == 0 || si == 1)
			b = false;
		gridElem.addElement(new QName("是否显示绘图网格_4239", wordNs)).addText(Boolean.toString(b));

		Element spaceElem = gridElem.addElement(new QName("间隔_4240", wordNs));
		// The horizontal interval defaults to 1 and the vertical to 0 when their attribute ids are
		// absent.
		int ix = 1;
		if (SprmUtil.contains(sourceDocument.getRawAttributes(sourceDocument), SCHAR_GLYPHSET_INDEX))
			ix = cellFormat.getGlyphIndex(sourceDocument);
		spaceElem.addAttribute("水平_4241", Integer.toString(ix));

		ix = 0;
		if (SprmUtil.contains(sourceDocument.getRawAttributes(sourceDocument), SCHAR_GLYPHSET_COUNT))
			ix = cellFormat.getGlyphCount(sourceDocument);
		spaceElem.addAttribute("垂直_4242", Integer.toString(ix));

		b = cellFormat.getAscent(sourceDocument) == 1;
		gridElem.addElement(new QName("是否对象与绘图网格对齐_4248", wordNs)).addText(Boolean.toString(b));

		ViewSettings vs;
		// stored view settings of another view type fall back to the defaults of the current view
		if (((vs = ((TextAttributes) cellFormat).getStyle(sourceDocument)) != null) && (viewType != vs.getType()))
			vs = ViewManager.getInstance().getDefaultViewSettings(viewType);

		if (vs != null) {
			// The zoom is rounded to a whole number, so 99.6 is written as 100. Only modes 1..3
			// write a zoom type, taken from ZOOM_TYPES[mode - 1].
			float scale = vs.getScale();
			viewPropsElem.addElement(new QName("缩放_B603", ruleNs)).addText(Integer.toString(Math.round(scale)));
			byte mode = vs.getMode();
			if (mode > 0 && mode <= 3) {
				docElem.addElement(new QName("缩放类型_F077", extNs)).addText(UofConstants.ZOOM_TYPES[mode - 1]);
			}
		}

		fval = cellFormat.getLineSpacing(sourceDocument);
		viewPropsElem.addElement(new QName("默认制表位位置_B604", ruleNs))
				.addText(Float.toString(fval));
		viewPropsElem.addElement(new QName("是否修订_B605", ruleNs))
				.addText(Boolean.toString(cellFormat.isSelected(sourceDocument)));

		Element charElem = viewPropsElem.addElement(new QName("字距调整_B606", ruleNs));
		// Kerning is none unless vertical is set. When it is, the reversed flag picks between the
		// two western variants.
		if (cellFormat.isVertical(sourceDocument)) {
			if (cellFormat.isReversed(sourceDocument)) {
				s = "western-and-punctuation";
			} else {
				s = "western-only";
			}
		} else {
			s = "none";
		}
		charElem.addText(s);

		// The value from getUnderline indexes ENDNOTE_POSITIONS directly.
		viewPropsElem.addElement(new QName("尾注位置_B607", ruleNs))
				.addText(UofConstants.ENDNOTE_POSITIONS[cellFormat.getUnderline(sourceDocument)]);

		// Line-start and line-end character rules are written only under this flag, and each list
		// only when it is non-null.
		if (cellFormat.isRightToLeft(sourceDocument)) {
			Element ruleElem = viewPropsElem.addElement(new QName("标点禁则_B608", ruleNs));
			if ((s = cellFormat.getText(sourceDocument)) != null) {
				ruleElem.addElement(new QName("行首字符_B609", ruleNs)).addText(s);
			}
			if ((s = cellFormat.getAltText(sourceDocument)) != null) {
				ruleElem.addElement(new QName("行尾字符_B60A", ruleNs)).addText(s);
			}
		}

		// The fill is built into a detached element. It is dropped and the field nulled when
		// nothing was written into it, so sections then skip it.
		paddingElement = DocumentHelper.createElement(new QName("填充_4134", wordNs));
		((UofWriter) graphicsWriter).writeFill(paddingElement, drawingContext, 268435479,
				cellFormat.getLanguage(sourceDocument));

		if (paddingElement.elements().size() == 0) {
			paddingElement.detach();
			paddingElement = null;
		}

		// Runs last so protectType is set before the first writeSection call.
		writeDocSettings(docElem);
	}

	/**
	 * Writes a section element with its properties. The text in [start, end) is streamed to a temp
	 * file instead of being kept in the tree.
	 */
	private void writeSection(Element root, BranchElement sectionElem, int id) throws Exception {
		Element sectionTag = root.addElement(new QName("分节_416A", wordNs));
		writeSectionProps(sectionTag, sectionElem, id);

		File textFile = BitFlags.createTempFile(tempDir, ".tmp");
		EXMLWriter writer = new EXMLWriter(new FileOutputStream(textFile), "UTF-8");

		int startPos;
		int endPos;
		startPos = sectionElem.getStartIndex(doc);
		endPos = sectionElem.getEndIndex(doc);

		Object[] stores;
		int flag;
		String text;
		for (int i = startPos; i < endPos; i++) {
			stores = runStore.getRecords(i);
			flag = runStore.getRowLength(i);

			// a trailing lone page break of the section is not written
			if ((i == (endPos - 1)) && (flag == 2) && (stores[1] != null)) {
				text = ((TextElement) stores[1]).getText();
				if ((text.length() == 1) && (text.charAt(0) == 12))
					break;
			}

			writeContent(root, stores, flag, null, writer, false);
		}

		// A marker text carrying the temp file path is appended to the root so the body can be
		// located by that path. The writer is flushed and closed only after this step.
		root.addText(new StringBuilder("#RefFile@noEncode").append(textFile.getPath()).toString());
		writer.flush();
		writer.close();
	}

	/**
	 * Writes the section properties. objId is "S" plus the section number, so section 2 becomes
	 * "S2", and it tags the section's extension property group.
	 */
	private void writeSectionProps(Element propElem, BranchElement sectionElem, int id) {
		Element propGroup = null;
		CellRef fullProps;
		fullProps = sectionElem.getSectionProperties();

		String label = cellFormat.getLabel(fullProps);
		if (ColorParser.hasText(label))
			propElem.addAttribute("名称_4166", label);
		String objId = new StringBuilder("S").append(id).toString();
		propElem.addAttribute("标识符_4169", objId);

		Element sectionAttrElem = propElem.addElement(new QName("节属性_421B", wordNs));
		int iv = cellFormat.getIndex2(fullProps);
		// Section types outside 0..4 are written as type 0.
		if ((iv < 0) || (iv > 4))
			iv = 0;
		sectionAttrElem.addElement(new QName("节类型_41EA", wordNs)).addText(UofConstants.SECTION_TYPES[iv]);

		short[] pageProps = cellFormat.getDashPattern(fullProps);
		float pageLeft = cellFormat.getLeftMargin(pageProps);
		float pageTop = cellFormat.getTopMargin(pageProps);
		float pageRight = cellFormat.getRightMargin(pageProps);
		float pageBottom = cellFormat.getBottomMargin(pageProps);
		Element marginElem = sectionAttrElem.addElement(new QName("页边距_41EB", wordNs));
		marginElem.addAttribute("左_C608", Float.toString(pageLeft));
		marginElem.addAttribute("上_C609", Float.toString(pageTop));
		marginElem.addAttribute("右_C60A", Float.toString(pageRight));
		marginElem.addAttribute("下_C60B", Float.toString(pageBottom));

		float gridWidth;
		short[] gridInfo = cellFormat.getOutlinePattern(fullProps);
		gridWidth = cellFormat.getPageWidth(gridInfo);

		float gridHeight;
		gridHeight = cellFormat.getPageHeight(gridInfo);
		Element gridElem = sectionAttrElem.addElement(new QName("纸张_41EC", wordNs));
		gridElem.addAttribute("长_C604", Float.toString(gridHeight));
		gridElem.addAttribute("宽_C605", Float.toString(gridWidth));

		sectionAttrElem.addElement(new QName("是否奇偶页页眉页脚不同_41ED", wordNs))
				.addText(Boolean.toString(cellFormat.isHidden2(sourceDocument)));
		sectionAttrElem.addElement(new QName("是否首页页眉页脚不同_41EE", wordNs))
				.addText(Boolean.toString(cellFormat.isLocked2(fullProps)));

		Element headerElem = sectionAttrElem.addElement(new QName("页眉位置_41EF", wordNs));
		headerElem.addAttribute("距边界_41F0", Float.toString(cellFormat.getHeaderDistance(pageProps)));
		Element footerElem = sectionAttrElem.addElement(new QName("页脚位置_41F2", wordNs));
		footerElem.addAttribute("距边界_41F0", Float.toString(cellFormat.getFooterDistance(pageProps)));

		// Header and footer content is written only when DocUtil reports some for this section.
		if (DocUtil.hasHeaderFooter(runStore, id, sourceDocument, 2)) {
			writeHeadersFooters(sectionAttrElem, id);
		}

		Element borderElem = sectionAttrElem.addElement(new QName("装订线_41FB", wordNs));
		int type = cellFormat.getGutterPosition(sourceDocument);
		String side;
		// Gutter type 1 selects POSITIONS[1] and every other type selects POSITIONS[3]. The same
		// type decides below whether the gutter is taken from the width or the height.
		if (type == 1)
			side = UofConstants.POSITIONS[1];
		else
			side = UofConstants.POSITIONS[3];
		borderElem.addAttribute("位置_4150", side);
		float binding = cellFormat.getGutter(pageProps);
		borderElem.addAttribute("距边界_41FC", Float.toString(binding));

		int multiPage = cellFormat.getMultiPageType(sourceDocument);
		if (multiPage == 1)
			sectionAttrElem.addElement(new QName("是否对称页边距_41FD", wordNs)).addText("true");
		else if (multiPage == 2)
			sectionAttrElem.addElement(new QName("是否拼页_41FE", wordNs)).addText("true");

		Element directionElem = sectionAttrElem.addElement(new QName("纸张方向_41FF", wordNs));
		// Orientation 0 is written as landscape and anything else as portrait.
		if (cellFormat.getOrientation(pageProps) == 0)
			directionElem.addText("landscape");
		else
			directionElem.addText("portrait");

		int order1;
		int order2;
		order1 = cellFormat.getBottom(fullProps);
		order2 = cellFormat.getLeft(fullProps);
		// The paper source element appears only when the first-page or other-page tray is
		// positive, and each attribute only when its own value is positive.
		if ((order1 > 0) || (order2 > 0)) {
			Element orderElem = sectionAttrElem.addElement(new QName("纸张来源_4200", wordNs));
			if (order1 > 0)
				orderElem.addAttribute("首页_4201", Integer.toString(order1));
			if (order2 > 0)
				orderElem.addAttribute("其他页_4202", Integer.toString(order2));
		}

		writeNoteSettings(sectionAttrElem, fullProps, DocUtil.getNoteFlags(sectionElem, doc));

		// Page numbering is written only when attribute 144 is present. It may create the
		// extension group, which is then passed on.
		if (cellFormat.indexOfAttribute(fullProps, 144) >= 0)
			propGroup = writePageNumbers(((TextAttributes) cellFormat).getBorderSpec(fullProps), sectionAttrElem, objId,
					propGroup);

		writeLineNumbers(sectionAttrElem, fullProps);

		float offset;
		int columnCount;
		float[] tabStops;
		float[] indents;
		tabStops = null;
		indents = null;
		offset = 0.0F;
		// With more than one column, the gaps are summed to reduce the usable width. Otherwise the
		// count is forced to 1 and the arrays stay null, so writeColumns writes nothing.
		if ((columnCount = cellFormat.getLineCount(fullProps)) > 1) {
			tabStops = cellFormat.getTabStops2(fullProps);
			indents = cellFormat.getIndentStops(fullProps);
			for (int i = 0; i < columnCount; i++)
				offset += indents[i];
		} else {
			columnCount = 1;
		}

		// Example: page width 595.3 with left and right margins of 90, gutter type 0 with binding
		// 0, and gaps summing to 21 gives 394.3. The gutter is taken from the height only for type
		// 1.
		writeGrid(sectionAttrElem, fullProps, gridWidth - pageLeft - pageRight - (type == 0 ? binding : 0.0F) - offset,
				gridHeight - pageTop - pageBottom - (type == 1 ? binding : 0.0F), columnCount);

		int gv;
		// Vertical alignment is written only when the index falls inside VERTICAL_ALIGNMENTS.
		if ((gv = cellFormat.getWidth2(fullProps)) >= 0 && (gv < UofConstants.VERTICAL_ALIGNMENTS.length))
			sectionAttrElem.addElement(new QName("垂直对齐方式_4213", wordNs)).addText(UofConstants.VERTICAL_ALIGNMENTS[gv]);

		int textDirection;

		// Directions 0..4 use TEXT_DIRECTIONS and 7 uses EXTENDED_TEXT_DIRECTIONS[6]. Other values
		// write nothing. writePaperSettings applies the same mapping.
		if ((textDirection = cellFormat.getWritingMode(fullProps)) >= 0 && textDirection < 5)
			sectionAttrElem.addElement(new QName("文字排列方向_4214", wordNs)).addText(UofConstants.TEXT_DIRECTIONS[textDirection]);
		else if (textDirection == 7)
			sectionAttrElem.addElement(new QName("文字排列方向_4214", wordNs)).addText(UofConstants.EXTENDED_TEXT_DIRECTIONS[6]);

		// The returned group, which may be newly created, collects the remaining extension
		// attributes for this section.
		Element borderGroup = writeBorders(sectionAttrElem, fullProps, objId, propGroup);

		// Each section receives its own copy, because an element can have only one parent.
		if (paddingElement != null)
			sectionAttrElem.add(paddingElement.createCopy());

		writeColumns(sectionAttrElem, fullProps, tabStops, indents, columnCount);
		writePaperSettings(sectionAttrElem, fullProps, textDirection);

		if (cellFormat.isBold2(fullProps)) {
			borderGroup = ensurePropertyGroup(borderGroup, objId);
			borderGroup.addAttribute("取消尾注_F076", "true");
		}

		// The section protection flag is written only for protection types 3 and 4 set in
		// writeDocSettings.
		if (protectType == 3 || protectType == 4) {
			borderGroup = ensurePropertyGroup(borderGroup, objId);
			borderGroup.addAttribute("是否节保护_F026", Boolean.toString(cellFormat.isItalic(fullProps)));
		}
	}

	/**
	 * Store 102 holds headers and store 103 holds footers. Slots 1, 0 and 2 are odd, even and
	 * first page. A container is added only when at least one of its three parts exists.
	 */
	private void writeHeadersFooters(Element headerElem, int id) {
		Object[] stores = runStore.getRecords(102);
		Element oddHeader = createHeaderFooter("奇数页页眉_41F4", stores, id, 1, true);
		Element evenHeader = createHeaderFooter("偶数页页眉_41F5", stores, id, 0, true);
		Element firstHeader = createHeaderFooter("首页页眉_41F6", stores, id, 2, true);
		if ((oddHeader != null) || (evenHeader != null) || (firstHeader != null)) {
			Element hdrElem = headerElem.addElement(new QName("页眉_41F3", wordNs));
			if (oddHeader != null)
				hdrElem.add(oddHeader);
			if (evenHeader != null)
				hdrElem.add(evenHeader);
			if (firstHeader != null)
				hdrElem.add(firstHeader);
		}

		stores = runStore.getRecords(103);
		Element oddFooter = createHeaderFooter("奇数页页脚_41F8", stores, id, 1, false);
		Element evenFooter = createHeaderFooter("偶数页页脚_41F9", stores, id, 0, false);
		Element firstFooter = createHeaderFooter("首页页脚_41FA", stores, id, 2, false);
		if ((oddFooter != null) || (evenFooter != null) || (firstFooter != null)) {
			Element ftrElem = headerElem.addElement(new QName("页脚_41F7", wordNs));
			if (oddFooter != null)
				ftrElem.add(oddFooter);
			if (evenFooter != null)
				ftrElem.add(evenFooter);
			if (firstFooter != null)
				ftrElem.add(firstFooter);
		}
	}

	/**
	 * Each section owns three consecutive slots, so section 2's first-page slot is 2 * 3 + 2 = 8.
	 * An out-of-range or empty slot returns null.
	 */
	private Element createHeaderFooter(String name, Object[] stores, int id, int j, boolean isHeader) {
		int STORE_COUNT;
		STORE_COUNT = 3;

		Element result = null;
		int ix = id * STORE_COUNT + j;
		if (ix < stores.length) {
			if ((stores[ix] != null)) {
				// Sections other than 0 are always written. Section 0 is skipped when TextEditUtil
				// marks that run.
				if (id != 0 || !(TextEditUtil.isRunMarkedAt(doc, isHeader ? 102 : 103, ix))) {
					result = DocumentHelper.createElement(new QName(name, wordNs));
					// Kind 1 is passed for headers and 2 for footers.
					writeHeaderFooterContent(result, (BranchElement) stores[ix], isHeader ? 1 : 2, null);
				}
			}
		}

		return result;
	}

	/**
	 * Each side with a non-empty border array gets a standard border line and, possibly, an
	 * extension border. The extension borders go into one section-border group only when at least
	 * one exists. Returns the property group, which is created here only in that case.
	 */
	private Element writeBorders(Element styleElem, CellRef style, String styleId,
			Element propElem) {
		Element borders;
		short[] borderAttrs;
		short[] borderProps;
		Element leftBorder, topBorder, rightBorder, bottomBorder;
		Element left1, top1, right1, bottom1;
		boolean hasBorder = false, merge = false;
		boolean lock, first, fixed;

		leftBorder = topBorder = rightBorder = bottomBorder = null;
		left1 = top1 = right1 = bottom1 = null;

		borderAttrs = cellFormat.getBorderAttributes(style);
		lock = cellFormat.isEditable(borderAttrs);
		if ((borderProps = cellFormat.getFontStyle(style)) != null && borderProps.length > 0) {
			hasBorder = true;
			leftBorder = DocumentHelper.createElement(new QName("左_C613", commonNs));
			writeBorderLine(leftBorder, borderProps, cellFormat.getRowHeight(borderAttrs, false));
			left1 = createExtBorder(borderProps, "左_F06B", lock, true, false, false, false);
			if (left1 != null)
				merge = true;
		}

		if ((borderProps = cellFormat.getFontName2(style)) != null && borderProps.length > 0) {
			hasBorder = true;
			topBorder = DocumentHelper.createElement(new QName("上_C614", commonNs));
			writeBorderLine(topBorder, borderProps, cellFormat.getMinHeight(borderAttrs, false));
			top1 = createExtBorder(borderProps, "上_F06A", lock, true, false, false, false);

			if (top1 != null)
				merge = true;
		}

		if ((borderProps = cellFormat.getFontVariant(style)) != null && borderProps.length > 0) {
			hasBorder = true;
			rightBorder = DocumentHelper.createElement(new QName("右_C615", commonNs));
			writeBorderLine(rightBorder, borderProps, cellFormat.getColumnWidth(borderAttrs, false));

			right1 = createExtBorder(borderProps, "右_F06D", lock, true, true, false, false);

			if (right1 != null)
				merge = true;
		}

		if ((borderProps = cellFormat.getFontFamily(style)) != null && borderProps.length > 0) {
			hasBorder = true;
			bottomBorder = DocumentHelper.createElement(new QName("下_C616", commonNs));
			writeBorderLine(bottomBorder, borderProps, cellFormat.getMaxWidth(borderAttrs, false));

			bottom1 = createExtBorder(borderProps, "下_F06C", lock, true, true, false, false);

			if (bottom1 != null)
				merge = true;
		}

		if (hasBorder) {
			borders = styleElem.addElement(new QName("边框_4133", wordNs));
			if (cellFormat.isEditable(borderAttrs))
				borders.addAttribute("阴影类型_C645", "right-bottom");

			first = cellFormat.isFirstPageBorder(borderAttrs);
			fixed = cellFormat.isHidden(borderAttrs);

			// First-only or except-first is chosen when exactly one flag is set. When both or
			// neither are set, the border applies to all pages.
			if (first && !fixed)
				borders.addAttribute("应用范围_4229", "first");
			else if (!first && fixed)
				borders.addAttribute("应用范围_4229", "except-first");
			else
				borders.addAttribute("应用范围_4229", "all");

			// A page count of 0 measures borders from the text and anything else from the page
			// edge.
			if (cellFormat.getPageCount(borderAttrs) == 0)
				borders.addAttribute("度量依据_4230", "text");
			else
				borders.addAttribute("度量依据_4230", "page-edge");

			// Standard borders are added left, top, right, bottom, while extension borders are
			// added top, left, bottom, right.
			if (leftBorder != null)
				borders.add(leftBorder);
			if (topBorder != null)
				borders.add(topBorder);
			if (rightBorder != null)
				borders.add(rightBorder);
			if (bottomBorder != null)
				borders.add(bottomBorder);

			if (merge) {
				propElem = ensurePropertyGroup(propElem, styleId);
				Element borderGroup = propElem.addElement(new QName("章节边框_F075", extNs));
				if (top1 != null)
					borderGroup.add(top1);
				if (left1 != null)
					borderGroup.add(left1);
				if (bottom1 != null)
					borderGroup.add(bottom1);
				if (right1 != null)
					borderGroup.add(right1);
			}
		}

		return propElem;
	}

	/**
	 * Bit 1 of notes requests footnote settings and bit 2 endnote settings. The format attribute
	 * is written only when the conversion yields a non-empty string.
	 */
	private void writeNoteSettings(Element parent, CellRef style, int notes) {
		String s;

		if ((notes & 1) == 1) {
			Element footNote = parent.addElement(new QName("脚注设置_4203", wordNs));
			footNote.addAttribute("位置_4150", UofConstants.FOOTNOTE_POSITIONS[cellFormat.getBorderStyle2(style)]);
			if ((s = NameUtils.toNumberFormat(cellFormat.getFootnoteFormat(style))).length() > 0)
				footNote.addAttribute("格式_4151", s);
			footNote.addAttribute("起始编号_4152", Integer.toString(cellFormat.getRotation(style)));
			footNote.addAttribute("编号方式_4153", UofConstants.NUMBERING_RESTARTS[cellFormat.getAlignment(style)]);
		}

		if ((notes & 2) == 2) {
			Element endNote = parent.addElement(new QName("尾注设置_4204", wordNs));
			if ((s = NameUtils.toNumberFormat(cellFormat.getKerning(style))).length() > 0)
				endNote.addAttribute("格式_4151", s);
			endNote.addAttribute("起始编号_4152", Integer.toString(cellFormat.getTracking(style)));
			endNote.addAttribute("编号方式_4153", UofConstants.NUMBERING_RESTARTS[cellFormat.getStrikeLevel(style)]);
		}
	}

	/**
	 * Always writes the line-numbering element. When numbering is off or an attribute is missing,
	 * the defaults are off, mode 0, start 1, interval 1 and distance 0.
	 */
	private void writeLineNumbers(Element parent, CellRef style) {
		boolean ul;
		int mode, interval, start;
		float distance;

		ul = false;
		mode = 0;
		interval = start = 1;
		distance = 0.0F;

		if (cellFormat.isUnderlined(style)) {
			ul = true;
			short[] props = style.getRawAttributes(doc);
			if (SprmUtil.contains(props, -347))
				mode = cellFormat.getSkewY(style);
			// Modes outside 0..2 are written as mode 0.
			if (mode > 2 || mode < 0)
				mode = 0;
			if (SprmUtil.contains(props, -350))
				start = cellFormat.getScaleX(style);
			if (SprmUtil.contains(props, -349))
				distance = cellFormat.getScaleY(style);
			if (SprmUtil.contains(props, -348))
				interval = cellFormat.getSkewX(style);
		}

		Element e = parent.addElement(new QName("行号设置_420A", wordNs));
		e.addAttribute("是否使用行号_420B", Boolean.toString(ul));
		e.addAttribute("编号方式_4153", UofConstants.LINE_NUMBERING_RESTARTS[mode]);
		e.addAttribute("起始编号_420C", Integer.toString(start));
		e.addAttribute("距边界_41F0", Float.toString(distance));
		e.addAttribute("行号间隔_420D", Integer.toString(interval));
	}

	/**
	 * Writes nothing for a null spec. The returned group may have been created here and goes back
	 * to the caller for reuse.
	 */
	private Element writePageNumbers(NumberingStyle nspec, Element parent, String styleId,
			Element propElem) {
		if (nspec == null)
			return propElem;

		Element tag = parent.addElement(new QName("页码设置_4205", wordNs));
		String pageFormat;
		// This one switch is stored in the extension group as is. Any other switch is converted,
		// and written only when the conversion is non-empty.
		if ("\\* ArabicDash2".equals(pageFormat = nspec.getFormatSwitch().trim())) {
			propElem = ensurePropertyGroup(propElem, styleId);
			propElem.addAttribute("页码格式_F0B2", pageFormat);
		} else if ((pageFormat = NameUtils.toPageNumberFormat(pageFormat)).length() > 0)
			tag.addAttribute("格式_4151", pageFormat);

		boolean chapter = nspec.hasChapter();
		tag.addAttribute("是否包含章节号_4207", Boolean.toString(chapter));
		if (chapter) {
			// The chapter style reference is the chapter level plus 1, so level 0 refers to id 1.
			tag.addAttribute("章节起始样式引用_4208",
					NameUtils.makeId("id", nspec.getChapterLevel() + 1));
			int separator = nspec.getSeparator();
			tag.addAttribute("分隔符_4209", UofConstants.CHAPTER_SEPARATORS[separator]);
		}
		int start = nspec.getStart();
		// A start number is written only for non-continuous numbering with a start of 0 or more.
		if (!nspec.isContinuous() && start > -1)
			tag.addAttribute("起始编号_4152", Integer.toString(start));

		return propElem;
	}

	/**
	 * Character and line counts come from the usable area passed in. The default font size is 10.5
	 * unless the normal style supplies one.
	 */
	private void writeGrid(Element parent, CellRef ds8, float width, float height, int count) {
		float defaultFontSize;
		int mode;
		int lines, letters;
		float lineHeight, letterWidth;
		short[] glyphProps;
		boolean display;
		int si;

		glyphProps = cellFormat.getShadowList(ds8);
		defaultFontSize = 10.5F;
		if (normalStyle != null)
			defaultFontSize = cellFormat.getFontSize(normalStyle);

		mode = 1;
		if (SprmUtil.contains(glyphProps, -36))
			mode = cellFormat.getValue36(glyphProps);

		letterWidth = defaultFontSize;
		if (SprmUtil.contains(glyphProps, -34))
			letterWidth = cellFormat.getCharPitch(glyphProps);
		// Example: 394.3 / 10.5 / 1 = 37.55, truncated to 37 characters per line. count is at
		// least 1 because writeSectionProps forces it.
		letters = (int) (width / letterWidth / count);

		lineHeight = cellFormat.getLinePitch(glyphProps);
		// Line pitch is capped at 1584. A pitch of 0 or below becomes the font size times 1.36,
		// for example 10.5 * 1.36 = 14.28.
		if (lineHeight > 1584.0F)
			lineHeight = 1584.0F;
		else if (lineHeight <= 0.0F)
			lineHeight = defaultFontSize * 1.36F;
		// Example: 661.9 / 14.28 = 46.35 gives 46 lines, and never fewer than 1.
		lines = Math.max(1, (int) (height / lineHeight));

		si = cellFormat.getWeight(ds8);
		if (si == 0 || si == 1)
			display = false;
		else
			display = true;

		Element gridElem = parent.addElement(new QName("网格设置_420E", wordNs));
		// Grid modes outside 0..3 are written as mode 0. The print flag is always false.
		if (mode > 3 || mode < 0)
			mode = 0;
		gridElem.addAttribute("网格类型_420F", UofConstants.GRID_TYPES[mode]);
		gridElem.addAttribute("行跨度_4243", Float.toString(lineHeight));
		gridElem.addAttribute("列跨度_4244", Float.toString(letterWidth));
		gridElem.addAttribute("字符数_4228", Integer.toString(letters));
		gridElem.addAttribute("行数_4210", Integer.toString(lines));
		gridElem.addAttribute("是否显示网格_4211", Boolean.toString(display));
		gridElem.addAttribute("是否打印网格_4212", "false");
	}

	/**
	 * Runs only when both arrays exist, which happens only on the multi-column path. Equal-width
	 * columns write a single column entry, while unequal columns write one entry per column.
	 */
	private void writeColumns(Element parent, CellRef ds8, float[] w, float[] g, int count) {
		if (w == null || g == null)
			return;

		boolean sameWidth;

		Element cols = parent.addElement(new QName("分栏_4215", wordNs));
		sameWidth = cellFormat.isFirstLineIndent(ds8);
		cols.addElement(new QName("是否等宽_41E9", wordNs))
				.addText(Boolean.toString(sameWidth));

		Element divider = cols.addElement(new QName("分隔线_41E3", wordNs));
		// The divider always uses the first dash type, a width of 0.25 and black. Only its line
		// type depends on the justified flag.
		divider.addAttribute("分隔线线型_41E4", cellFormat.isJustified(ds8) ? UofConstants.LINE_TYPES[1] : "none");
		divider.addAttribute("分隔线虚实_41E5", UofConstants.DASH_TYPES[0]);
		divider.addAttribute("分隔线宽度_41E6", "0.25");
		divider.addAttribute("分隔线颜色_41E7", NameUtils.toHexColor(Color.BLACK));

		cols.addElement(new QName("栏数_41E8", wordNs)).addText(Integer.toString(count));
		if (!sameWidth) {
			for (int i = 0; i < count; i++) {
				Element col = cols.addElement(new QName("栏_41E0", wordNs));
				col.addAttribute("宽度_41E1", Float.toString(w[i]));
				col.addAttribute("间距_41E2", Float.toString(g[i]));
			}
		} else {
			Element col = cols.addElement(new QName("栏_41E0", wordNs));
			col.addAttribute("宽度_41E1", Float.toString(w[0]));
			col.addAttribute("间距_41E2", Float.toString(g[0]));
		}
	}

	/**
	 * Manuscript paper is written only for types 1 and 2, which map to MANUSCRIPT_TYPES[type - 1].
	 */
	private void writePaperSettings(Element parent, CellRef ds8, int textFlow) {
		int style, width, lineStyle;
		Element paperElem;

		if ((width = cellFormat.getManuscriptType(ds8)) == 1 || width == 2) {
			paperElem = parent.addElement(new QName("稿纸设置_4216", wordNs));
			paperElem.addAttribute("类型_4173", UofConstants.MANUSCRIPT_TYPES[width - 1]);
			style = cellFormat.getManuscriptFormat(ds8);

			// Format 4 is written as format 2, and any other value outside 0..3 as 0. Line types
			// outside 0..1 become 0.
			if (style == 4)
				style = 2;
			else if (style < 0 || style > 3)
				style = 0;
			paperElem.addAttribute("格式_4217", UofConstants.MANUSCRIPT_FORMATS[style]);

			lineStyle = cellFormat.getManuscriptLineType(ds8);
			if (lineStyle < 0 || lineStyle > 1)
				lineStyle = 0;
			paperElem.addAttribute("线型_4218", UofConstants.MANUSCRIPT_LINE_TYPES[lineStyle]);
			paperElem.addAttribute("颜色_4219", NameUtils.toHexColor(cellFormat.getManuscriptColor(ds8)));
			if (textFlow >= 0 && textFlow < 5)
				paperElem.addAttribute("方向_421A", UofConstants.TEXT_DIRECTIONS[textFlow]);
			else if (textFlow == 7)
				paperElem.addAttribute("方向_421A", UofConstants.EXTENDED_TEXT_DIRECTIONS[6]);
		}
	}

	/**
	 * Loads every listed style. styleCount becomes one past the largest index below the name
	 * count. Example: indexes {0, 3, 12} with 10 names skip 12, so the largest is 3 and styleCount
	 * is 4.
	 */
	private void loadStyles() {
		loadingStyles = true;
		String[] names = (String[]) attrSet.getData(50, 0);
		styleIndexes = (int[]) runStore.getValue(19, 4);
		int count = styleIndexes.length;
		int esize = names.length;

		for (int i = 0; i < count; i++) {
			if (styleIndexes[i] >= esize)
				continue;
			if (styleCount >= styleIndexes[i])
				continue;
			styleCount = styleIndexes[i];
		}

		styleCount++;
		// Sized to about four thirds of the style count, plus 1, so 4 styles give a capacity of 6.
		locked = new IntObjectTable((styleCount << 2) / 3 + 1);
		byte[] marks = new byte[styleCount];
		charStyles = stylesRoot.addElement(new QName("句式样集_990F", styleNs));
		paraStyles = stylesRoot.addElement(new QName("段落式样集_9911", styleNs));
		// Styles are visited in ascending id order. Duplicate indexes are harmless because
		// loadStyle returns for already marked ids.
		for (int i = 0; i < styleCount; i++) {
			for (int j = 0; j < count; j++) {
				if (i != styleIndexes[j])
					continue;
				loadStyle(i, marks, names);
			}
		}
		loadingStyles = false;
	}

	/**
	 * Loads one style and its base chain. The mark is set before recursing, so a cycle of base
	 * references ends instead of looping. A null record leaves the id marked, but it is not stored
	 * in the locked table.
	 */
	private void loadStyle(int id, byte[] marks, String[] names) {
		char c;
		int nextId;
		int baseId;
		int sid;
		String sname;
		Element style;
		boolean isParagraph;
		AttributeSet2 style2;
		String styleId;

		try {
			if (marks[id] > 0)
				return;

			marks[id] = 1;
			short[] styleBytes = (short[]) attrSet.getData(50, id + 2);
			if (styleBytes == null)
				return;

			style2 = new AttributeSet2(styleBytes);
			locked.put(id, style2);
			if (id == 0) {
				// Style 0 becomes normalStyle, which writeGrid uses for the default font size.
				normalStyle = style2;
			}

			// an odd leading digit of the stored name marks a paragraph style
			c = names[id].charAt(0);
			// For example, a name starting with '1' gives 49 - 48 = 1, which is odd, so it is a
			// paragraph style, while '2' makes a character style.
			isParagraph = ((c - 48) % 2) != 0;

			baseId = cellFormat.getStyleIndex(style2);
			// A style naming itself as its base is given 4095, the value that later omits the base
			// reference.
			if (baseId == id) {
				baseId = 4095;
			}
			// The base is loaded first so currentStyle points at its stored attributes. An
			// out-of-range base falls back to noStyle.
			if ((baseId > -1) && (baseId < styleCount)) {
				if (marks[baseId] == 0)
					loadStyle(baseId, marks, names);
				currentStyle = (CellRef) locked.get(baseId);
			} else {
				baseId = 4095;
				currentStyle = noStyle;
			}

			sid = cellFormat.getStyleKind(styleBytes);
			sname = names[id].substring(1);

			if (isParagraph) {
				style = paraStyles.addElement(new QName("段落式样_9912", styleNs));
				styleId = NameUtils.makeId("id", id);
				style.addAttribute("标识符_4100", styleId);
				style.addAttribute("名称_4101", NameUtils.getStyleName(sid, sname));
				style.addAttribute("类型_4102", UofConstants.STYLE_TYPES[1]);
				style.addAttribute("别名_4103", sname);
				if (baseId < 4095)
					style.addAttribute("基式样引用_4104", NameUtils.makeId("id", baseId));

				nextId = cellFormat.getNextStyleIndex(style2);
				// A next-style id outside the loaded range is replaced by the style's own id.
				if (nextId < 0 || nextId >= styleCount)
					nextId = id;

				style.addAttribute("后继式样引用_4105",
						NameUtils.makeId("id", nextId));
				writeParagraphStyle(style, style2, styleId, true);
				writeParagraphStyleExtras(style, style2, styleId, -1);
			} else {
				style = charStyles.addElement(new QName("句式样_9910", styleNs));
				styleId = NameUtils.makeId("id", id);
				style.addAttribute("标识符_4100", styleId);
				// Kinds 85 and 86 record the footnote and endnote style ids. This happens only for
				// character styles.
				if (sid == 85)
					footnoteStyleId = styleId;
				else if (sid == 86)
					endnoteStyleId = styleId;
				style.addAttribute("名称_4101", NameUtils.getStyleName(sid, sname));
				style.addAttribute("类型_4102", UofConstants.STYLE_TYPES[1]);
				style.addAttribute("别名_4103", sname);
				if (baseId < 4095)
					style.addAttribute("基式样引用_4104", NameUtils.makeId("id", baseId));
				writeTextStyle(style, style2, currentStyle, styleId, false);
			}

		} catch (Exception exp) {
			ErrorLog.log(exp);
		}
	}

	/**
	 * Creates the user-data document on the first call and adds one relation per field. The
	 * display flag is the inverse of isPrinted, edit the inverse of isLocked, and print equals
	 * isPrintable.
	 */
	private void writeUserDataRelation(ShapeElement info, String name, String value) {
		if (userDataDoc == null) {
			userDataNs = new Namespace("数据", "http://schemas.uof.org/cn/2009/uds");
			userDataDoc = DocumentHelper.createDocument();
			Element root = userDataDoc.addElement(new QName("用户数据集_6300", userDataNs));
			root.add(xsiNs);
			root.addAttribute(new QName("schemaLocation", xsiNs),
					"http://schemas.uof.org/cn/2009/uds D:\\UOF\\uof2_schema\\用户数据集.xsd");
			userDataRoot = root.addElement(new QName("用户数据_6301", userDataNs));
		}

		Element relElem = userDataRoot.addElement(new QName("关系_6302", userDataNs));
		relElem.addAttribute("名称_630D", name);
		Element resElem = relElem.addElement(new QName("限制_6303", userDataNs));
		resElem.addAttribute("可否显示_6304", Boolean.toString(!info.isPrinted()));
		resElem.addAttribute("可否编辑_6305", Boolean.toString(!info.isLocked()));
		resElem.addAttribute("可否打印_6306", Boolean.toString(info.isPrintable()));

		Element agentElem = relElem.addElement(new QName("UOF_6309", userDataNs));
		agentElem.addAttribute("用户数据引用_630A", value);
		agentElem.addAttribute("引用类型_630B", "range");

		String[] tags;
		int count;
		// Tag lists go to one extension group created once, with one list per field reference.
		if ((tags = info.getTags(sourceDocument)) != null) {
			if (relationGroup == null)
				relationGroup = ensurePropertyGroupRoot("用户数据集/用户数据/关系/UOF");

			Element tagElem = relationGroup.addElement(new QName("公文域内容列表_F032", extNs));
			tagElem.addAttribute("公文域引用标识_F033", value);
			count = tags.length;
			for (int i = 0; i < count; i++)
				tagElem.addElement(new QName("公文域内容_F034", extNs)).addText(tags[i]);
		}
	}

	/**
	 * Resets the nine bookmark and field vectors, then collects records from table 63. When an
	 * editor with a caret exists, it adds a "_GoBack" bookmark spanning the selection.
	 */
	public void initBookmarks() {
		TextEditor textEditor;
		CaretState controller;
		int count;
		long start;
		long end;

		startPositions = new Vector<>();
		endPositions = new Vector<>();
		bookmarkNames = new Vector<>();
		bookmarkKeys = new Vector<>();
		bookmarkRefs = new Vector<>();
		fieldStarts = new Vector<>();
		fieldEnds = new Vector<>();
		fieldCodes = new Vector<>();
		fieldNames = new Vector<>();

		collectBookmarks(63);
		textEditor = EditorHelper.getNavigationService().getEditor(doc);
		if (textEditor != null && (controller = textEditor.getCaret()) != null) {
			start = controller.getMark();
			end = controller.getDot();
			if (start >= 0 && end >= 0) {
				count = bookmarkNames.size();
				// The mark and dot are ordered so that the start never exceeds the end. When both
				// are negative, no bookmark is added.
				if (start <= end) {
					startPositions.addElement(start);
					endPositions.addElement(end);
				} else {
					startPositions.addElement(end);
					endPositions.addElement(start);
				}
				bookmarkNames.addElement("_GoBack");
				// The key uses the bookmark count before adding, so 3 existing bookmarks give
				// "bk_3".
				String s = new StringBuilder("bk_").append(count).toString();
				bookmarkKeys.addElement(s);
				bookmarkRefs.addElement(s);
			}
		}
	}

	/**
	 * Entries of type 14 and null entries are skipped. An exception is logged and stops the
	 * remaining records.
	 */
	private void collectBookmarks(int mark) {
		int count;
		int type;
		ShapeElement item;
		Object[] records;
		String name;
		long start, end;
		String fieldName, fieldCode;

		try {
			if (attrSet == null)
				return;

			if ((count = attrSet.getCount(mark)) < 1)
				return;

			records = attrSet.getRecords(mark);
			for (int i = 0; i < count; i++) {
				item = (ShapeElement) records[i];
				if (item == null)
					continue;

				if ((type = item.getType()) == 14)
					continue;

				start = doc.getPosition(item.getStart());
				end = doc.getPosition(item.getEnd());
				name = item.getName();

				// Type 8 records are fields. The code is the name without its first character, the
				// field gets a generated name from fieldCounter, and a user-data relation is
				// written for it.
				if (type == 8) {
					fieldCode = name.substring(1);
					fieldName = NameUtils.makeId("df_", ++fieldCounter);
					hasFieldRefs = true;

					fieldStarts.addElement(start);
					fieldEnds.addElement(end);
					fieldCodes.addElement(fieldName);
					fieldNames.addElement(fieldName);
					writeUserDataRelation(item, fieldCode, fieldName);
				} else {
					startPositions.addElement(start);
					endPositions.addElement(end);
					bookmarkNames.addElement(name);
					// Bookmark keys use the record index, so record 5 becomes "bk_5".
					String s = new StringBuilder("bk_").append(i).toString();
					bookmarkKeys.addElement(s);
					bookmarkRefs.addElement(s);
				}
			}
		} catch (Exception e) {
			ErrorLog.log(e);
		}
	}

	/**
	 * Registers every collected name and key pair in order, so it must follow initBookmarks and
	 * collectOleLinks.
	 */
	public void addBookmarks() {
		int size;
		String name, key;

		hasBookmarks = bookmarkKeys.size() > 0;
		if ((hasBookmarks)) {
			size = bookmarkKeys.size();
			for (int i = 0; i < size; i++) {
				name = (String) bookmarkNames.get(i);
				key = (String) bookmarkKeys.get(i);
				addBookmark(name, key);
			}
		}
	}

	/**
	 * Each link is a five-long array: a bookmark range in [0] and [1], a second range in [2] and
	 * [3], and an index in [4]. Only entries with both ranges non-empty and starting at 0 or more
	 * are used. A null entry ends the scan.
	 */
	public void collectOleLinks() {
		try {
			CommentManager cm = ((CommentManager) doc.getHandler(1));
			Vector links = cm.getLinks();
			int linkCount = links.size();
			if (linkCount <= 0)
				return;

			long[] links0;
			int bmSize, size;
			String name;
			long cs, ce, ss0, se, linkIndex;

			oleStarts = new Vector<>(linkCount);
			oleEnds = new Vector<>(linkCount);
			oleNames = new Vector<>(linkCount);
			oleIndexes = new IntList(linkCount);

			int nameIndex = 1;
			bmSize = bookmarkNames.size();
			for (int i = 0; i < linkCount; i++) {
				if ((links0 = (long[]) links.elementAt(i)) == null)
					return;

				if (!((links0.length == 5) && (links0[1] > links0[0]) && (links0[3] > links0[2])
						&& (links0[0] > -1) && (links0[2] > -1)))
					continue;

				// Numbering continues across links, so a skipped clash number is never reused.
				name = "OLE_LINK".concat(String.valueOf(nameIndex++));
				// With no bookmarks at the start, names are added without checking. Otherwise the
				// current list is rechecked for each link, including OLE names added earlier.
				if (bmSize != 0) {
					size = bookmarkNames.size();
					// pick the next free link name, restarting the scan after each clash
					for (int j = 0; j < size; j++) {
						if (name.equalsIgnoreCase((String) bookmarkNames.elementAt(j))) {
							name = "OLE_LINK".concat(String.valueOf(nameIndex++));
							// Setting j to -1 makes the loop restart at 0 with the new name.
							// Example: an existing "ole_link1" turns the name into OLE_LINK2,
							// because the comparison ignores case.
							j = -1;
							continue;
						}

						// The bookmark is added only after the last name has been compared without
						// a clash.
						if (j == size - 1) {
							cs = links0[0];
							ce = links0[1];
							startPositions.addElement(cs);
							endPositions.addElement(ce);
							bookmarkNames.addElement(name);
							String s = new StringBuilder("bk_").append(name).toString();
							bookmarkKeys.addElement(s);
							bookmarkRefs.addElement(s);
						}
					}
				} else {
					cs = links0[0];
					ce = links0[1];
					startPositions.addElement(cs);
					endPositions.addElement(ce);
					bookmarkNames.addElement(name);
					String s = new StringBuilder("bk_").append(name).toString();
					bookmarkKeys.addElement(s);
					bookmarkRefs.addElement(s);
				}

				// The second range, the name and the index cast to int are kept for the OLE link
				// writer. hasOleLinks becomes true only when at least one link was added.
				ss0 = links0[2];
				se = links0[3];
				linkIndex = links0[4];
				oleStarts.addElement(ss0);
				oleEnds.addElement(se);
				oleNames.addElement(name);
				oleIndexes.add((int) linkIndex);
			}

			if (oleStarts.size() > 0)
				hasOleLinks = true;
		} catch (Exception e) {
			hasOleLinks = false;
			ErrorLog.log(e);
		}
	}

	/**
	 * Lazily creates the section property-set container, then a group tagged with the section id
	 * when none is given. Callers pass the returned group back so all of a section's extension
	 * attributes share one element.
	 */
	private Element ensurePropertyGroup(Element propElem, String styleId) {
		if (propertySets == null)
			propertySets = ensurePropertyGroupRoot("节属性集");

		if (propElem == null) {
			propElem = propertySets.addElement(new QName("节属性_F073", extNs));
			propElem.addAttribute("引用标识_F074", styleId);
		}

		return propElem;
	}

	@Override
	public void release() {
		int count;

		// Records are removed from the last one down to the snapshot count, so indexes stay valid.
		// For example, a base of 3 with 5 records removes 4, then 3.
		if ((count = attrSet.getCount(48)) > sectionBaseCount) {
			for (int i = count - 1; i >= sectionBaseCount; i--)
				attrSet.removeRecord(48, i);
		}

		if ((count = attrSet.getCount(26)) > styleBaseCount) {
			for (int i = count - 1; i >= styleBaseCount; i--)
				attrSet.removeRecord(26, i);
		}

		super.release();

		normalStyle = null;
		sourceDocument = null;
		if (charStyles != null) {
			charStyles.dispose();
			charStyles = null;
		}
		if (paraStyles != null) {
			paraStyles.dispose();
			paraStyles = null;
		}
		if (paddingElement != null) {
			paddingElement.dispose();
			paddingElement = null;
		}
		if (propertySets != null) {
			propertySets.dispose();
			propertySets = null;
		}
		if (relationGroup != null) {
			relationGroup.dispose();
			relationGroup = null;
		}
	}
}
