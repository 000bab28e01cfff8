package app.export.html;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;
import org.milato.io.OutputFormat;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;
import app.drawing.reader.ObjectLayouter;
import app.format2.IntList;
import app.hyperlink.dialog.BorderState;
import app.model.attrs.AttributeSet2;
import app.model.attrs.CellRef;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.drawing.style.ShapeStyle;
import app.text.layout.core.LayoutNode;
import app.text.shape.core.StyleRecord;
import app.list.format.ListNumbering;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import game.commonkit.PathUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageOptions;
import emo.commonkit.image.ImageSaver;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DocumentPart;
import emo.doors.DoorData;
import emo.system.AppPaths;

// Writes list styles, head meta tags and view settings, and saves and restores the export state.
public class HtmlTableExporter {

    private WpDocument document;

    private DoorData docData;

    private DoorData context;

    private AttrTable attrTable;

    private AttrStyleManager cellAttributes;

    protected CellRange range;

    private UiMetrics output;

    private String basePath;

    private OutputFormat outputFormat;

    private DocumentPart[] parts;

    private long rangeStart;

    private long rangeEnd;

    private long savedCharStart;

    private long savedCharEnd;

    private int currentState;

    private int savedState;

    private StyleWriter baseCell;

    private boolean aborted;

    private boolean forceLtr;

    private CellRef currentCell;

    private CellRef layoutData;

    private int writeDepth;

    private int commentNumber = -1;

    private long hyperLinkTime = -1L;

    private boolean enabled;

    private Vector activeStarts;

    private Vector activeEnds;

    private Vector lineList;

    private Vector markerEnds;

    private Vector activeNames;

    private Vector pendingNodes;

    private Vector closedBookmarkNames = new Vector<>();

    private boolean hasPendingStyles;

    private BorderState currentFont;

    private Vector pendingViews;

    private boolean pendingSetSaved;

    private Vector fieldPositionList;

    private IntList fieldTypes;

    private IntList fieldValues;

    private int fieldIndex;

    private int fieldDepth;

    private FieldState currentField;

    private Vector fieldList;

    private boolean hasPendingText;

    private Vector bookmarkList = new Vector<>();

    private Vector anchorList = new Vector<>();

    private Vector linkList = new Vector<>();

    private Vector hyperLinkList = new Vector<>();

    private Vector fieldList2 = new Vector<>();

    private Vector pendingList;

    private Vector openSdtsB = new Vector<>();

    private BorderState currentLink;

    private boolean commentsWritten;

    private boolean initialized;

    private boolean savedPendingSet;

    private Vector savedLongs = new Vector<>();

    private IntList savedOffsetsA = new IntList();

    private IntList fieldCodeTable = new IntList();

    private int htmlState;

    private int depth;

    private FieldState bookmarkState;

    private Vector lineBreaks = new Vector<>();

    private ArrayList drawingList;

    private int savedCount;

    private int styleIndex;

    private Element rootElement;

    private boolean styleWritten;

    private LayoutNode layoutNode;

    private Vector elementStack;

    private Vector styleStack;

    private Vector linkStack;

    private int nodeCount;

    private long lastPosition;

    private StyleRecord savedStyleRecord;

    /**
     * Writes one special style element per list (keyed 52 in the context) and one per level (keys
     * 53 to 61), building each level's style as a set of mso-level properties.
     */
    private void writeListStyles() {
        int count = this.context.getFlags(52);
        if (count <= 0)
            return;

        // Maps a list index to the ids of the overrides that refer to it, so each later override
        // of the same list gets the next lfo number.
        this.baseCell.listOverrides = new Hashtable<>();
        for (int i = 0; i < count; ++i) {
            ParagraphStub unit = (ParagraphStub) this.context.getAt(52, i);
            if (unit == null)
                continue;

            String tag = null;
            String tag2 = null;
            String lfoSuffix = null;
            int listId = unit.getListIndex();
            // A negative list index marks a list definition; a non-negative one marks an override
            // of the list at that index.
            if (listId < 0) {
                // The definition is named by its own position i, so an override whose list index
                // equals i refers to this element.
                tag = "@list l" + i;
                tag2 = tag + ":" + "level";

                // Special style element
                Element specialElement = this.rootElement.addSpeicalElement(tag, (short) 20);
                // Id of the list
                specialElement.addAttribute("mso-list-id", Integer.toString(unit.getId()));
                if (unit.getListType() != 0) {
                    specialElement.addAttribute("mso-list-type", "hybrid");
                }
                specialElement.addAttribute("mso-list-template-ids", Integer.toString(unit
                        .getTemplateId()));
            } else {
                // List override: refers to the list with index listId
                tag = "@list l" + listId;
                tag2 = tag + ":" + "level";

                int listIdIdx = listId;
                IntList list;
                if (!this.baseCell.listOverrides.containsKey(listIdIdx))
                    list = new IntList();
                else
                    list = (IntList) this.baseCell.listOverrides.get(listIdIdx);
                list.add(unit.getId());
                // The suffix counts from 2: the first override of a list gives " lfo2", the second
                // " lfo3", because size is taken after the add.
                lfoSuffix = " lfo" + (list.size() + 1);
                this.baseCell.listOverrides.put(listIdIdx, list);
            }
            // With flag bit 6 set only level 0 is written; otherwise levels 0 to 8 (nine levels)
            // are written, as the loop bound is inclusive.
            int levelCount = unit.isFlagBit6() ? 0 : 8;
            // Per level
            for (int j = 0; j <= levelCount; ++j) {
                Paragraph levelNode = (Paragraph) this.context
                        .getAt(53 + j, i);
                // A missing level is skipped without any element, so level names need not be
                // contiguous.
                if (levelNode == null)
                    continue;

                // Level name (ex.: @list l5:level2)
                String levelTag = tag2 + (j + 1);
                if (listId >= 0) {
                    // Override levels carry the suffix, e.g. "@list l5:level2 lfo2", so they do
                    // not collide with the definition's "@list l5:level2".
                    levelTag += lfoSuffix;
                }
                Element levelVar = this.rootElement.addSpeicalElement(levelTag,
                        (short) 20);
                DefaultIValue style = new DefaultIValue(true);

                // Values are written raw and quoted by strategy 2; text that needs escaping is
                // escaped by hand below, as for mso-level-text.
                style.setEscapeText(false);
                style.setQuoteStrategy(2);

                // Any failure while reading a level is logged and the level still gets its style
                // attribute in the finally block, with whatever properties were added before the
                // failure.
                try {
                    // Start value
                    int nStart = levelNode.getStartAt();
                    // Neither -1 nor 1 is written.
                    if (nStart != -1 && nStart != 1) {
                        style.addAttribute("mso-level-start-at", Integer.toString(nStart));
                    }
                    // Continue or restart numbering
                    if (listId > -1 && !unit.isRestart()) {
                        style.addAttribute("mso-level-numbering", "continue");
                    }
                    // Number format
                    if (levelNode.isPicture()) {
                        style.addAttribute("mso-level-number-format", "image");

                        // Picture bullet
                        String picturePath = levelNode.getPicturePath();
                        String sourcePicturePath = picturePath;
                        if (picturePath != null && picturePath.length() > 0) {
                            // Relative picture paths are resolved against the application
                            // directory; a file that does not exist falls back to a default
                            // picture.
                            if (!levelNode.isAbsolutePath()) { // If not an absolute path
                                picturePath = AppPaths.getAppDir().concat(picturePath);
                            }
                            if (!PathUtil.fileExists(picturePath)) {
                                picturePath = PathUtil.getDefaultPicture(levelNode, 2);
                            }
                            String imgPath = this.output.copyPicture(picturePath, true);
                            if (imgPath != null && imgPath.length() > 0) {
                                // Double every single path separator
                                StringBuffer imgPathBuffer = new StringBuffer(imgPath);
                                // Each lone separator is doubled and the inserted one is stepped
                                // over, so "a\b" becomes "a\\b" and an existing "\\" stays as it
                                // is. The condition s + 2 < length never looks at the last two
                                // characters, so a separator there is left single.
                                for (int s = 0; s + 2 < imgPathBuffer.length(); s++) {
                                    String item = imgPathBuffer.substring(s, s + 1);
                                    if (File.separator.equalsIgnoreCase(item)) {
                                        item = imgPathBuffer.substring(s + 1, s + 2);
                                        if (!File.separator.equalsIgnoreCase(item)) {
                                            imgPathBuffer
                                                    .insert(s + 1, File.separator);
                                            ++s;
                                        }
                                    }
                                }
                                imgPath = imgPathBuffer.toString();

                                style.addAttribute("list-style-image",
                                        "url(\"" + imgPath + "\")");
                                if (this.baseCell.pictureUrls == null) {
                                    this.baseCell.pictureUrls = new Hashtable<>();
                                }
                                // Convert PNG bullets to JPG
                                ImageOptions imageInfo = CachedImageLoader.getInstance()
                                        .getImageInfo(picturePath);
                                if (imageInfo != null
                                        && "png".equalsIgnoreCase(imageInfo.getNames()[0])) {
                                    Image img = ListNumbering.loadPicture(sourcePicturePath,
                                            levelNode.isAbsolutePath());
                                    if (img != null) {
                                        String ext = ".jpg";
                                        String fileName = this.output.createTempFile(this.output.tempPathRoot, ext);
                                        if (ImageSaver.writeImage(img, fileName, 0)) {
                                            String pictName = fileName.substring(
                                                    fileName.lastIndexOf(File.separator) + 1);
                                            this.output.addFile(pictName);
                                            imgPath = this.output.filesPrefix.concat(pictName);
                                        }
                                    }
                                }
                                // Keyed by the path before resolution, so later lookups must use
                                // the path exactly as the level stores it.
                                this.baseCell.pictureUrls.put(sourcePicturePath, imgPath);
                            }
                        }

                    } else {
                        byte nType = levelNode.getNumberFormat();
                        // A negative value or 127 gives "none"; any other value is mapped by
                        // numberFormatName.
                        if (nType >= 0 && nType != 127) {
                            String word = this.baseCell.numberFormatName(nType);
                            style.addAttribute("mso-level-number-format", word);
                        } else {
                            style.addAttribute("mso-level-number-format", "none");
                        }
                    }
                    // Restart level
                    if (levelNode.hasRestartLevel()) {
                        byte oLevel = levelNode.getRestartLevel();
                        // A restart level is only written when it is above this level (lower
                        // index); an equal or deeper value is dropped.
                        if (oLevel < j) {
                            style.addAttribute("mso-level-reset-level",
                                    "level" + (oLevel + 1));
                        }
                    } else {
                        // With no explicit restart level, every level except the first restarts
                        // after level1.
                        if (j != 0) {
                            style.addAttribute("mso-level-reset-level", "level1");
                        }
                    }
                    // Linked style
                    int sIndex = levelNode.getStyleIndex();
                    if (sIndex != -1) {
                        String styleId = this.cellAttributes.getStyleName(sIndex);
                        if (styleId != null) {
                            style.addAttribute("mso-level-style-link", "\"" + styleId + "\"");
                            // Records the linked style as used; this only happens when the name
                            // lookup succeeds.
                            markStyleUsed(sIndex);
                        }
                    }
                    // Legal numbering
                    if (levelNode.isLegal()) {
                        style.addAttribute("mso-level-legal-format", "yes");
                    }
                    // Character following the number
                    byte nFollow = levelNode.getSuffix();
                    // Suffix 0 writes nothing, 1 writes "space", and any other value writes
                    // "none".
                    if (nFollow != 0) {
                        style.addAttribute("mso-level-suffix", nFollow == 1
                                ? "space" : "none");
                    }
                    // Level text; codes 0 to 8 are level placeholders
                    char[] pszText = levelNode.getText();
                    if (pszText != null) {
                        StringBuffer buf = new StringBuffer();
                        for (int n = 0, l = pszText.length; n < l; ++n) {
                            // Chars 0 to 8 become placeholders, e.g. char 0 becomes "%1" and char
                            // 2 becomes "%3"; every other char is copied as it is.
                            if (pszText[n] < 0 || pszText[n] > 8) {
                                buf.append(pszText[n]);
                            } else {
                                buf.append("%" + (pszText[n] + 1));
                            }
                        }
                        style.addAttribute("mso-level-text",
                                "\""
                                        + DefaultIValue.escapeAttributeEntities(buf.toString(),
                                        true) + "\"");
                    }
                    if (!levelNode.isLegacy()) {
                        // Tab stop
                        String tabStopVal = Float.toString(levelNode.getTabStop());
                        style.addAttribute("mso-level-tab-stop", tabStopVal + "pt");
                    } else {
                        // Legacy numbering
                        style.addAttribute("mso-level-tab-stop", "none");
                        style.addAttribute("mso-level-legacy", "yes");
                        style.addAttribute("mso-level-legacy-space", "0");
                        // The legacy indent is the distance between the left and first indents,
                        // e.g. left 36 and first 18 gives 18.0pt.
                        String lgIndentVal = Float
                                .toString(Math.abs(levelNode.getLeftIndent() - levelNode.getFirstIndent()));
                        style.addAttribute("mso-level-legacy-indent", lgIndentVal + "pt");
                    }
                    // Number alignment
                    byte nAlignValue = levelNode.getAlignment();
                    // 0 is left, 1 is center, and any other value is right.
                    String align = nAlignValue == 0 ? "left"
                            : nAlignValue == 1
                                    ? "center" : "right";
                    style.addAttribute("mso-level-number-position", align);
                    // Indents
                    String zoff = Float.toString(levelNode.getLeftIndent());
                    style.addAttribute("margin-left", zoff + "pt");

                    float hIndent = levelNode.getFirstIndent();
                    // text-indent is first minus left, e.g. first 18 and left 36 gives "-18.0pt",
                    // a hanging indent.
                    String hoff = Float.toString(hIndent - levelNode.getLeftIndent());
                    style.addAttribute("text-indent", hoff + "pt");
                    // Font of the number
                    short[] pszFont = levelNode.getFontAttributes();
                    if (pszFont != null && pszFont.length > 0) {
                        AttributeSet2 attr = new AttributeSet2(pszFont);
                        boolean isChn = false;
                        if (pszText != null && pszText.length > 0) {
                            // Only the first char of the level text decides whether the number is
                            // treated as Chinese text when its font is applied.
                            isChn = FontUtils.isChinese(pszText[0]);
                        }
                        this.baseCell.applyRunStyle(attr, null, style, true, true, isChn, false, "", false);
                    }
                } catch (Exception e) {
                    ObjectLayouter.logException(e);
                } finally {
                    levelVar.add(new CompoundAttribute("style", style));
                }
            }
        }
    }

    /**
     * Writes the head meta tags, the file links, the VML behavior style and, unless plainHtml is
     * set, the WordDocument XML block.
     */
    private void writeHeadMeta(Element head) throws Exception {
        Element metaElement = head.addElement("meta");
        metaElement.addAttribute("http-equiv", "Content-Type");
        // With quoted-printable output, "=" is written already encoded as "=3D".
        if (Config.quotedPrintable) {
            metaElement.addAttribute("content", "text/html; charset=3DGBK",
                    false);
        } else {
            metaElement.addAttribute("content", "text/html; charset=UTF-8",
                    false);
        }

        metaElement = head.addElement("meta");
        metaElement.addAttribute("name", "ProgId");
        metaElement.addAttribute("content", "Word.Document", false);

        metaElement = head.addElement("meta");
        metaElement.addAttribute("name", "Generator");
        metaElement.addAttribute("content", "Microsoft Word 10", false);

        metaElement = head.addElement("meta");
        metaElement.addAttribute("name", "Originator");
        metaElement.addAttribute("content", "Microsoft Word 10", false);

        // Links to the edit time and OLE data files next to the document
        if (basePath.length() > 0) {
            int i = basePath.lastIndexOf(File.separator) + 1;
            if (i < basePath.lastIndexOf(".") && i > 0) {
                String face = "file:///" + basePath.substring(0, i);
                face = face.replace('\\', '/');
                Element linkElement = head.addElement("link");
                linkElement.addAttribute("rel", "Edit-Time-Data");
                linkElement.addAttribute("href", face + "clip_editdata.mso");

                linkElement = head.addElement("link");
                linkElement.addAttribute("rel", "OLE-Object-Data");
                linkElement.addAttribute("href", face + "clip_oledata.mso");
            }
        }
        Element ifElement = head.addIFComment("[if !mso]");
        Element styleElement = ifElement.addElement("style");

        styleElement.addText("V\\:*{behavior:url(#default#VML);}");
        styleElement.addText("O\\:*{behavior:url(#default#VML);}");
        styleElement.addText("W\\:*{behavior:url(#default#VML);}");
        if (!this.output.plainHtml) {
            ifElement = head.addIFComment("[if gte mso 9]");
            Element xmlElement = ifElement.addElement("xml");

            Element wordDocElement = xmlElement
                    .addElement(new QName("WordDocument", this.output.wordNamespace));
            writeViewSettings(wordDocElement);
        }
    }

    /**
     * Writes View, Zoom, grid and Compatibility settings; numeric values are clamped to fixed
     * ranges before they are written.
     */
    private void writeViewSettings(Element e) throws Exception {
        Element viewElement = e.addElement(new QName("View", this.output.wordNamespace));
        int vm = this.cellAttributes.getViewMode(this.document);
        // View mode 2 is "normal", 1 is "masterpages", and anything else is "Print".
        if (vm == 2) {
            viewElement.addText("normal");
        } else if (vm == 1) {
            viewElement.addText("masterpages");
        } else
            viewElement.addText("Print");
        Element zoomElement = e.addElement(new QName("Zoom", this.output.wordNamespace));
        ShapeStyle zoom = cellAttributes.getZoomSettings(document);
        if (zoom != null) {
            int zoomModal = zoom.getViewMode();
            // When the stored zoom belongs to a different view mode, it is replaced by the zoom of
            // the view being exported; that lookup may return null, and then the Zoom element is
            // left empty.
            if (vm != zoomModal) { // use the zoom of the current view mode
                zoom = document.getSystem().getViewManager().getZoomForView(vm);
            }
        }
        if (zoom != null) {
            switch (zoom.getZoomType()) {
                case 1:
                    zoomElement.addText("BestFit");
                    break;
                case 2:
                    zoomElement.addText("TextFit");
                    break;
                case 3:
                    zoomElement.addText("FullPage");
                    break;
                default:
                    String zoomValue = String.valueOf(zoom.getZoomPercent());
                    zoomElement.addText(zoomValue);
                    break;
            }
        }
        // Punctuation kerning
        if (cellAttributes.isPunctuationKerning(document)) {
            e.addElement(new QName("PunctuationKerning", this.output.wordNamespace));
        }
        e.addElement(new QName("DoNotOptimizeForBrowser", this.output.wordNamespace));
        // Vertical spacing
        float floatTemp = cellAttributes.getGridVerticalSpacing(document);
        Element spacingElement = e.addElement(new QName("DrawingGridVerticalSpacing", this.output.wordNamespace));
        // Grid spacing is clamped to the range 0.05 to 1584, e.g. 0 is written as "0.05".
        if (floatTemp < 0.05)
            floatTemp = (float) 0.05;
        else if (floatTemp > 1584)
            floatTemp = 1584;
        spacingElement.addText(Float.toString(floatTemp) + " " + "\u78c5", false);
        // Horizontal spacing
        floatTemp = cellAttributes.getGridHorizontalSpacing(document);
        spacingElement = e.addElement(new QName("DrawingGridHorizontalSpacing", this.output.wordNamespace));
        if (floatTemp < 0.05)
            floatTemp = (float) 0.05;
        else if (floatTemp > 1584)
            floatTemp = 1584;
        spacingElement.addText(Float.toString(floatTemp) + " " + "\u78c5", false);

        if (!cellAttributes.isGridOriginDefault(document)) {
            e.addElement(new QName("UseMarginsForDrawingGridOrigin", this.output.wordNamespace));

            // Grid origin
            floatTemp = cellAttributes.getGridHorizontalOrigin(document);
            spacingElement = e.addElement(new QName("DrawingGridHorizontalOrigin", this.output.wordNamespace));
            // Origins are clamped to the range 0 to 1584.
            if (floatTemp < 0.0)
                floatTemp = 0.00f;
            else if (floatTemp > 1584)
                floatTemp = 1584;
            spacingElement.addText(Float.toString(floatTemp) + " " + "\u78c5", false);

            floatTemp = cellAttributes.getGridVerticalOrigin(document);
            spacingElement = e.addElement(new QName("DrawingGridVerticalOrigin", this.output.wordNamespace));
            if (floatTemp < 0.0)
                floatTemp = 0.00f;
            else if (floatTemp > 1584)
                floatTemp = 1584;
            spacingElement.addText(Float.toString(floatTemp) + " " + "\u78c5", false);
        }

        // Grid display intervals
        int nTemp = cellAttributes.getHorizontalGridEvery(document);

        spacingElement = e.addElement(new QName("DisplayHorizontalDrawingGridEvery", this.output.wordNamespace));
        // Grid display intervals are clamped to the range 0 to 30.
        if (nTemp < 0)
            nTemp = 0;
        else if (nTemp > 30)
            nTemp = 30;
        spacingElement.addText(Integer.toString(nTemp));

        nTemp = cellAttributes.getVerticalGridEvery(document);

        spacingElement = e.addElement(new QName("DisplayVerticalDrawingGridEvery", this.output.wordNamespace));
        if (nTemp < 0)
            nTemp = 0;
        else if (nTemp > 30)
            nTemp = 30;
        spacingElement.addText(Integer.toString(nTemp));

        boolean compat0 = this.cellAttributes.isSpaceForUL(this.document);
        boolean compat1 = this.cellAttributes.isNoTabHangIndent(this.document);
        boolean compat2 = this.cellAttributes.isAlignTablesRowByRow(this.document);
        boolean compat3 = this.cellAttributes.isULTrailSpace(this.document);
        boolean compat4 = this.cellAttributes.isNoHtmlParagraphAutoSpacing(this.document);
        boolean compat5 = this.cellAttributes.isAdjustLineHeightInTable(this.document);
        boolean compat6 = this.cellAttributes.isBalanceSbcsDbcsWidth(this.document);
        boolean compat7 = this.cellAttributes.isDoNotExpandShiftReturn(this.document);
        boolean compat8 = this.cellAttributes.isKeepWrappedTables(this.document);
        boolean compat9 = this.cellAttributes.isDontUseIndentAsNumberingTabStop(this.document);
        boolean compat10 = this.cellAttributes.isFELineBreak11(this.document);
        boolean compat11 = this.cellAttributes.isShapeLayoutLikeWW8(this.document);
        boolean compat12 = this.cellAttributes.isGrowAutofit(this.document);
        boolean compat13 = this.cellAttributes.isWord97LineBreaking(this.document);
        boolean compat14 = this.cellAttributes.isWrapTrailSpaces(this.document);
        boolean compat15 = this.cellAttributes.isAutofitLikeWW11(this.document);

        // The element is written only when at least one setting differs from its default; settings
        // 8 and 12 count as defaults when true, so their absence writes the negated elements
        // BreakWrappedTables and DontGrowAutofit.
        if (compat0 || compat1 || compat2 || compat3 || compat4 || compat5 || compat6
                || compat7 || !compat8
                || compat9 || compat10 || compat11 || !compat12 || compat13 || compat14
                || compat15) {
            Element compats = e.addElement(new QName("Compatibility", this.output.wordNamespace));
            if (compat0)
                compats.addElement(new QName("SpaceForUL", this.output.wordNamespace));
            if (compat1)
                compats.addElement(new QName("NoTabHangIndent", this.output.wordNamespace));
            if (compat2)
                compats.addElement(new QName("AlignTablesRowByRow", this.output.wordNamespace));
            if (compat3)
                compats.addElement(new QName("ULTrailSpace", this.output.wordNamespace));
            if (compat4)
                compats.addElement(new QName("DoNotUseHTMLParagraphAutoSpacing", this.output.wordNamespace));
            if (compat5)
                compats.addElement(new QName("AdjustLineHeightInTable", this.output.wordNamespace));
            if (compat6)
                compats.addElement(new QName("BalanceSingleByteDoubleByteWidth", this.output.wordNamespace));
            if (compat7)
                compats.addElement(new QName("DoNotExpandShiftReturn", this.output.wordNamespace));
            if (!compat8)
                compats.addElement(new QName("BreakWrappedTables", this.output.wordNamespace));
            if (compat9)
                compats.addElement(new QName("DontUseIndentAsNumberingTabStop", this.output.wordNamespace));
            if (compat10)
                compats.addElement(new QName("FELineBreak11", this.output.wordNamespace));
            if (compat11)
                compats.addElement(new QName("ShapeLayoutLikeWW8", this.output.wordNamespace));
            if (!compat12)
                compats.addElement(new QName("DontGrowAutofit", this.output.wordNamespace));
            if (compat13)
                compats.addElement(new QName("UseWord97LineBreakingRules", this.output.wordNamespace));
            if (compat14)
                compats.addElement(new QName("WrapTrailSpaces", this.output.wordNamespace));
            if (compat15)
                compats.addElement(new QName("AutofitLikeWW11", this.output.wordNamespace));

        }

    }

    // Saves the export state before writing a nested story and resets it for that story.
    private void pushState(int nState, long nStart, long nEnd) {
        // Only one level is saved: a second call before popState would overwrite the saved values.
        this.savedState = this.currentState;
        this.currentState = nState;
        this.savedCharStart = this.rangeStart;
        this.savedCharEnd = this.rangeEnd;
        this.rangeStart = nStart;
        this.rangeEnd = nEnd;
        this.layoutData = this.currentCell;
        // The saved copies are cleared first, so popState restores field and bookmark data only
        // when this call actually captured some.
        this.savedPendingSet = false;
        this.savedLongs.clear();
        this.savedOffsetsA.clear();
        this.fieldCodeTable.clear();
        this.htmlState = 0;
        this.depth = 0;
        this.bookmarkState = null;
        this.lineBreaks.clear();
        this.hasPendingText = false;
        this.bookmarkList.clear();
        this.anchorList.clear();
        this.linkList.clear();
        this.hyperLinkList.clear();
        this.fieldList2.clear();
        this.pendingList = null;
        this.openSdtsB.clear();

        if (this.pendingSetSaved) {
            this.savedPendingSet = this.pendingSetSaved;

            // The three field lists are copied in step by index, so they must have the same size.
            int n = this.fieldPositionList.size();
            for (int idx = 0; idx < n; idx++) {
                this.savedLongs.add(this.fieldPositionList.elementAt(idx));
                this.savedOffsetsA.add(this.fieldTypes.get(idx));
                this.fieldCodeTable.add(this.fieldValues.get(idx));
            }
            this.htmlState = this.fieldIndex;
            this.depth = this.fieldDepth;
            this.bookmarkState = this.currentField;
            this.lineBreaks.addAll(this.fieldList);
            // After saving, the live field state is reset, so the nested story starts with no open
            // fields.
            this.pendingSetSaved = false;
            this.fieldPositionList.clear();
            this.fieldTypes.clear();
            this.fieldValues.clear();
            this.fieldIndex = 0;
            this.fieldDepth = 0;
            this.currentField = null;
            this.fieldList.clear();
        }
        // Bookmark state is saved and reset in the same way; pendingNodes is copied into a new
        // Vector rather than shared.
        if (this.enabled) {
            this.hasPendingText = this.enabled;
            this.bookmarkList.addAll(this.activeStarts);
            this.anchorList.addAll(this.activeEnds);
            this.linkList.addAll(this.lineList);
            this.hyperLinkList.addAll(this.markerEnds);
            this.fieldList2.addAll(this.activeNames);
            if (this.pendingNodes != null) {
                this.pendingList = new Vector<>();
                this.pendingList.addAll(this.pendingNodes);
            }
            this.openSdtsB.addAll(this.closedBookmarkNames);
            this.enabled = false;
            this.activeStarts.clear();
            this.activeEnds.clear();
            this.activeNames.clear();
            this.lineList.clear();
            this.markerEnds.clear();
            this.pendingNodes = null;
            this.closedBookmarkNames.clear();
        }
        // The font, table flag, pending styles flag, abort flag and style record are saved and
        // then cleared for the nested story.
        this.currentLink = this.currentFont;
        this.currentFont = null;
        this.commentsWritten = this.baseCell.inTable;
        this.baseCell.inTable = false;
        this.initialized = this.hasPendingStyles;
        this.hasPendingStyles = false;
        this.forceLtr = this.aborted;
        this.aborted = false;
        this.savedStyleRecord = this.baseCell.styleRecord;
        this.baseCell.styleRecord = null;
    }

    // Restores the export state saved by pushState.
    private void popState() {
        // The live field and bookmark state is always cleared, then refilled only from what
        // pushState saved, so anything left open inside the nested story is discarded.
        this.currentState = this.savedState;
        this.rangeStart = this.savedCharStart;
        this.rangeEnd = this.savedCharEnd;
        // currentCell is restored from the value captured by pushState, not from the last cell
        // reached inside the nested story.
        this.currentCell = this.layoutData;
        this.pendingSetSaved = false;
        this.fieldPositionList.clear();
        this.fieldTypes.clear();
        this.fieldValues.clear();

        // Fields
        this.fieldIndex = 0;
        this.fieldDepth = 0;
        this.currentField = null;
        this.fieldList.clear();

        // Bookmarks
        this.enabled = false;
        this.activeStarts.clear();
        this.activeEnds.clear();
        this.lineList.clear();
        this.markerEnds.clear();
        this.activeNames.clear();
        this.pendingNodes = null;
        this.closedBookmarkNames.clear();

        if (savedPendingSet) {
            pendingSetSaved = savedPendingSet;
            for (int idx = 0, l = this.savedLongs.size(); idx < l; idx++) {
                this.fieldPositionList.add(this.savedLongs.elementAt(idx));
                this.fieldTypes.add(this.savedOffsetsA.get(idx));
                this.fieldValues.add(this.fieldCodeTable.get(idx));
            }
            this.fieldIndex = htmlState;
            this.fieldDepth = depth;
            this.currentField = this.bookmarkState;
            this.fieldList.addAll(lineBreaks);
        }

        if (this.hasPendingText) {
            this.enabled = this.hasPendingText;
            this.activeStarts.addAll(this.bookmarkList);
            this.activeEnds.addAll(this.anchorList);
            this.lineList.addAll(this.linkList);
            this.markerEnds.addAll(this.hyperLinkList);
            this.activeNames.addAll(this.fieldList2);
            if (this.pendingList != null) {
                this.pendingNodes = new Vector<>();
                this.pendingNodes.addAll(this.pendingList);
            }

            this.closedBookmarkNames.addAll(this.openSdtsB);
        }
        this.currentFont = this.currentLink;
        this.baseCell.inTable = this.commentsWritten;
        this.hasPendingStyles = this.initialized;
        this.aborted = this.forceLtr;
        this.baseCell.styleRecord = this.savedStyleRecord;
    }
}
