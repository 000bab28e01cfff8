package app.export.html;

import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.drawing.BorderUtil;
import app.drawing.reader.ObjectLayouter;
import app.drawing.style.ShapeStyle;
import app.export.util.BitFlags;
import app.export.util.DocUtil;
import app.format2.IntList;
import app.model.layout.LayoutLeaf;
import app.model.layout.LayoutNode;
import app.model.text.CellRef;
import app.model.text.TextRun;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import game.commonkit.DlgUtility;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.system.AppContext2;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;
import org.milato.io.HTMLWriter;
import org.milato.io.OutputFormat;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

// Writes a word-processing document as Word-flavoured HTML.
public class WordHtmlExporter {
   private String fileName;
   private FileOutputStream outputStream;
   private OutputFormat outputFormat;
   private String baseName;
   private int exportMode;
   private String[] styleNames;
   private DoorData content;
   private WpDocument docContext;
   private Document2 docContext2;
   private AttrStyleManager attrQuery;
   private FontStyleWriter cssWriter;
   private ExportContext context;
   private IntObjectTable bufferPool = new IntObjectTable(24);
   private IntList buffer;
   private IntList cellMap;
   private int footnoteCount;
   private int endnoteCount;
   private Element bodyElement;
   private IntList cellBounds;
   private Vector drawings;
   private boolean autoFilterFlag;
   private Vector anchorIds = new Vector();
   private Vector comments;
   private ArrayList bookmarks4;
   private int baseRowIndex;
   protected boolean compactMode2;
   private int elementCount;
   private Vector bookmarkPositions;
   private Vector bookmarkSizes;
   private Vector bookmarkFonts;
   protected int[][] headerFooterIds;
   private BackgroundWriter backgroundWriter;
   private boolean hasPendingBreak;
   private String backgroundColor;
   private Element bodyElement2;
   private AppContext2 appContext;
   private boolean hasInlineControls;
   private Vector extraRows;
   private Vector extraCells;
   private int sdtDepth;

   private void writeViewSettings(Element container) throws Exception {
      Element viewTag = container.addElement(new QName("View", this.context.namespace));
      int viewType = this.attrQuery.getViewKind(this.docContext);
      if (viewType == 2) {
         viewTag.addText("normal");
      } else if (viewType == 1) {
         viewTag.addText("masterpages");
      } else {
         viewTag.addText("Print");
      }

      Element zoomTag = container.addElement(new QName("Zoom", this.context.namespace));
      ShapeStyle zoomStyle = this.attrQuery.getStyle(this.docContext);
      // A stored zoom that belongs to a different view is replaced by the preference for the
      // current view, which may itself be null, and then no zoom value is written.
      if (zoomStyle != null && viewType != zoomStyle.getType()) {
         zoomStyle = this.appContext.getPrefs().getZoomStyle(viewType);
      }

      if (zoomStyle != null) {
         switch (zoomStyle.getMode()) {
            case 1:
               zoomTag.addText("BestFit");
               break;
            case 2:
               zoomTag.addText("TextFit");
               break;
            case 3:
               zoomTag.addText("FullPage");
               break;
            default:
               // Modes other than 1 to 3 write the numeric scale.
               zoomTag.addText(String.valueOf(zoomStyle.getScale()));
         }
      }

      int printLayout = this.attrQuery.getPrintLayout(this.docContext);
      if (printLayout == 3) {
         container.addElement(new QName("BookFoldPrinting", this.context.namespace));
      } else if (printLayout == 4) {
         container.addElement(new QName("BookFoldRevPrinting", this.context.namespace));
      } else if (printLayout == 2) {
         container.addElement(new QName("PrintTwoOnOne", this.context.namespace));
      }

      // Sheet count is written only for the two book-fold layouts, next to their tag.
      if (printLayout == 3 || printLayout == 4) {
         Element sheetTag = container.addElement(new QName("BookFoldPrintingSheets", this.context.namespace));
         sheetTag.addText(Integer.toString(DocUtil.toSheetCount(this.attrQuery.getSheetCount(this.docContext))));
      }

      if (this.attrQuery.hasNoLineBreaks(this.docContext)) {
         String afterQuote = this.attrQuery.getNoLineBreaksAfter(this.docContext);
         if (afterQuote != null) {
            Element afterTag = container.addElement(new QName("NoLineBreaksAfter", this.context.namespace));
            afterTag.addAttribute("lang", "ZH-CN");
            // The quote strings are added with the second argument false, unlike the elements
            // above.
            afterTag.addText(afterQuote, false);
         }

         String beforeQuote = this.attrQuery.getNoLineBreaksBefore(this.docContext);
         if (beforeQuote != null) {
            Element beforeTag = container.addElement(new QName("NoLineBreaksBefore", this.context.namespace));
            beforeTag.addAttribute("lang", "ZH-CN");
            beforeTag.addText(beforeQuote, false);
         }
      }

      if (this.attrQuery.isDisplayBackgroundShape(this.docContext)) {
         container.addElement(new QName("DisplayBackgroundShape", this.context.namespace));
      }

      if (this.attrQuery.isPunctuationKerning(this.docContext)) {
         container.addElement(new QName("PunctuationKerning", this.context.namespace));
      }

      boolean trackChanges = this.docContext.isTrackingRevisions();
      if (trackChanges) {
         container.addElement(new QName("TrackRevisions", this.context.namespace));
      }

      int hideRevisions = this.docContext.getRevisionViewMode();
      if (hideRevisions == 1 || hideRevisions == 3) {
         container.addElement(new QName("DoNotShowRevisions", this.context.namespace));
      }

      if (!this.appContext.getPrefs().isShadeFormsEnabled(this.appContext)) {
         container.addElement(new QName("DoNotShadeFormData", this.context.namespace));
      }

      container.addElement(new QName("DoNotOptimizeForBrowser", this.context.namespace));
      int protectMode = this.attrQuery.getProtectionType(this.docContext);
      int protectPassword = this.attrQuery.getProtectionLevel(this.docContext);
      // Only protection types 1 to 6 are written; 3, 4 and 5 all map to Forms.
      if (protectMode > 0 && protectMode <= 6) {
         String modeName = "Forms";
         if (protectMode == 1) {
            modeName = "TrackedChanges";
            // Tracked-changes protection needs TrackRevisions, which is added here only when it
            // was not written above, avoiding a duplicate.
            if (!trackChanges) {
               container.addElement(new QName("TrackRevisions", this.context.namespace));
            }
         } else if (protectMode == 2) {
            modeName = "Comments";
         } else if (protectMode == 3 || protectMode == 4 || protectMode == 5) {
            modeName = "Forms";
         } else if (protectMode == 6) {
            modeName = "ReadOnly";
         }

         // A positive protection level marks the protection as enforced.
         String protectTagName = protectPassword > 0 ? "DocumentProtection" : "DocumentProtectionNotEnforced";
         Element protectTag = container.addElement(new QName(protectTagName, this.context.namespace));
         protectTag.addText(modeName);
      }

      boolean formProtected = this.attrQuery.isStyleLockEnforced(this.docContext);
      boolean hasStyleLock = this.attrQuery.hasStyleLock(this.docContext);
      if (hasStyleLock) {
         container.addElement(new QName("StyleLock", this.context.namespace));
         if (formProtected) {
            container.addElement(new QName("StyleLockEnforced", this.context.namespace));
         }
      }

      if (formProtected || protectPassword > 0) {
         String plainPassword = BorderUtil.getPassword(this.docContext);
         // A stored plain password is hashed and written in upper-case hex; otherwise an alternate
         // hash is used unless it is 0 or -1.
         if (ColorNames.isPresent(plainPassword)) {
            Element passTag = container.addElement(new QName("UnprotectPassword", this.context.namespace));
            passTag.addText(Integer.toHexString(BitFlags.toPasswordHash(plainPassword)).toUpperCase());
         } else {
            int passwordHash = this.attrQuery.getAltPassword(this.docContext);
            if (passwordHash != 0 && passwordHash != -1) {
               Element passTag = container.addElement(new QName("UnprotectPassword", this.context.namespace));
               passTag.addText(Integer.toHexString(passwordHash).toUpperCase());
            }
         }
      }

      float gridVert = this.attrQuery.getVerticalGridSpacing(this.docContext);
      Element vSpaceTag = container.addElement(new QName("DrawingGridVerticalSpacing", this.context.namespace));
      // Grid spacing is clamped to 0.05 to 1584 points before it is written.
      if (gridVert < 0.05) {
         gridVert = 0.05F;
      } else if (gridVert > 1584.0F) {
         gridVert = 1584.0F;
      }

      vSpaceTag.addText(Float.toString(gridVert) + " " + "磅", false);
      float gridHori = this.attrQuery.getHorizontalGridSpacing(this.docContext);
      Element hSpaceTag = container.addElement(new QName("DrawingGridHorizontalSpacing", this.context.namespace));
      if (gridHori < 0.05) {
         gridHori = 0.05F;
      } else if (gridHori > 1584.0F) {
         gridHori = 1584.0F;
      }

      hSpaceTag.addText(Float.toString(gridHori) + " " + "磅", false);
      if (!this.attrQuery.isGridOriginAuto(this.docContext)) {
         container.addElement(new QName("UseMarginsForDrawingGridOrigin", this.context.namespace));
         float gridHoriOffset = this.attrQuery.getHorizontalOrigin(this.docContext);
         Element hOffTag = container.addElement(new QName("DrawingGridHorizontalOrigin", this.context.namespace));
         // Grid origins are clamped to 0 to 1584 points and are written only when the origin is
         // not automatic.
         if (gridHoriOffset < 0.0F) {
            gridHoriOffset = 0.0F;
         } else if (gridHoriOffset > 1584.0F) {
            gridHoriOffset = 1584.0F;
         }

         hOffTag.addText(Float.toString(gridHoriOffset) + " " + "磅", false);
         float gridVertOffset = this.attrQuery.getVerticalOrigin(this.docContext);
         Element vOffTag = container.addElement(new QName("DrawingGridVerticalOrigin", this.context.namespace));
         if (gridVertOffset < 0.0F) {
            gridVertOffset = 0.0F;
         } else if (gridVertOffset > 1584.0F) {
            gridVertOffset = 1584.0F;
         }

         vOffTag.addText(Float.toString(gridVertOffset) + " " + "磅", false);
      }

      int gridEveryHori = this.attrQuery.getHorizontalGridEvery(this.docContext);
      Element horiEveryTag = container.addElement(new QName("DisplayHorizontalDrawingGridEvery", this.context.namespace));
      // Grid-every counts are clamped to 0 to 30.
      if (gridEveryHori < 0) {
         gridEveryHori = 0;
      } else if (gridEveryHori > 30) {
         gridEveryHori = 30;
      }

      horiEveryTag.addText(Integer.toString(gridEveryHori));
      int gridEveryVert = this.attrQuery.getVerticalGridEvery(this.docContext);
      Element vertEveryTag = container.addElement(new QName("DisplayVerticalDrawingGridEvery", this.context.namespace));
      if (gridEveryVert < 0) {
         gridEveryVert = 0;
      } else if (gridEveryVert > 30) {
         gridEveryVert = 30;
      }

      vertEveryTag.addText(Integer.toString(gridEveryVert));
      boolean spaceForUl = this.attrQuery.isSpaceForUl(this.docContext);
      boolean hasNoTabHang = this.attrQuery.isNoTabHangIndent(this.docContext);
      boolean isTableRowByRow = this.attrQuery.isAlignTablesRowByRow(this.docContext);
      boolean ulTrailSpace = this.attrQuery.isUlTrailSpace(this.docContext);
      boolean doNotUseHtmlParaAutoSpacing = this.attrQuery.isNoHtmlParaAutoSpacing(this.docContext);
      boolean adjustLineHeightInTable = this.attrQuery.isAdjustLineHeight(this.docContext);
      boolean balanceSingleByteDoubleByteWidth = this.attrQuery.isBalanceSingleByte(this.docContext);
      boolean doNotExpandShiftReturn = this.attrQuery.isDoNotExpandShiftReturn(this.docContext);
      boolean breakWrappedTables = this.attrQuery.isBreakWrappedTables(this.docContext);
      boolean doNotUseIndentASNumberingTabStop = this.attrQuery.isUseIndentAsNumbering(this.docContext);
      boolean feLineBreak11 = this.attrQuery.isFeLineBreak11(this.docContext);
      boolean shapeLayoutLikeWW8 = this.attrQuery.isShapeLayoutLikeWw8(this.docContext);
      boolean growAutofit = this.attrQuery.isGrowAutofit(this.docContext);
      boolean useWord97LineBreakRules = this.attrQuery.isWord97LineBreaking(this.docContext);
      boolean wrapTrainlingSpaces = this.attrQuery.isWrapTrailSpaces(this.docContext);
      boolean autofitLikeWW11 = this.attrQuery.isAutofitLikeWw11(this.docContext);
      // breakWrappedTables and growAutofit count when false, so the Compatibility element appears
      // if any listed flag differs from its default.
      if (spaceForUl || hasNoTabHang || isTableRowByRow || ulTrailSpace || doNotUseHtmlParaAutoSpacing || adjustLineHeightInTable || balanceSingleByteDoubleByteWidth || doNotExpandShiftReturn || !breakWrappedTables
         || doNotUseIndentASNumberingTabStop
         || feLineBreak11
         || shapeLayoutLikeWW8
         || !growAutofit
         || useWord97LineBreakRules
         || wrapTrainlingSpaces
         || autofitLikeWW11) {
         Element compatTag = container.addElement(new QName("Compatibility", this.context.namespace));
         if (spaceForUl) {
            compatTag.addElement(new QName("SpaceForUL", this.context.namespace));
         }

         if (hasNoTabHang) {
            compatTag.addElement(new QName("NoTabHangIndent", this.context.namespace));
         }

         if (isTableRowByRow) {
            compatTag.addElement(new QName("AlignTablesRowByRow", this.context.namespace));
         }

         if (ulTrailSpace) {
            compatTag.addElement(new QName("ULTrailSpace", this.context.namespace));
         }

         if (doNotUseHtmlParaAutoSpacing) {
            compatTag.addElement(new QName("DoNotUseHTMLParagraphAutoSpacing", this.context.namespace));
         }

         if (adjustLineHeightInTable) {
            compatTag.addElement(new QName("AdjustLineHeightInTable", this.context.namespace));
         }

         if (balanceSingleByteDoubleByteWidth) {
            compatTag.addElement(new QName("BalanceSingleByteDoubleByteWidth", this.context.namespace));
         }

         if (doNotExpandShiftReturn) {
            compatTag.addElement(new QName("DoNotExpandShiftReturn", this.context.namespace));
         }

         if (!breakWrappedTables) {
            compatTag.addElement(new QName("BreakWrappedTables", this.context.namespace));
         }

         if (doNotUseIndentASNumberingTabStop) {
            compatTag.addElement(new QName("DontUseIndentAsNumberingTabStop", this.context.namespace));
         }

         if (feLineBreak11) {
            compatTag.addElement(new QName("FELineBreak11", this.context.namespace));
         }

         if (shapeLayoutLikeWW8) {
            compatTag.addElement(new QName("ShapeLayoutLikeWW8", this.context.namespace));
         }

         if (!growAutofit) {
            compatTag.addElement(new QName("DontGrowAutofit", this.context.namespace));
         }

         if (useWord97LineBreakRules) {
            compatTag.addElement(new QName("UseWord97LineBreakingRules", this.context.namespace));
         }

         if (wrapTrainlingSpaces) {
            compatTag.addElement(new QName("WrapTrailSpaces", this.context.namespace));
         }

         if (autofitLikeWW11) {
            compatTag.addElement(new QName("AutofitLikeWW11", this.context.namespace));
         }
      }
   }

   private void writeBody(AppContext2 appContext, Element root) throws Exception {
      Element bodyElement = root.addElement("body");
      this.writeBackground(bodyElement);
      // The main text, footnotes and endnotes each occupy their own position range.
      this.selectBookmarks(0L, 1152921504606846976L);
      this.filterRanges(0L, 1152921504606846976L);
      this.writeSections(appContext, bodyElement);
      if (this.footnoteCount > 0) {
         // Ranges are filtered before bookmarks here, the reverse of the main-text order; both are
         // reset to the footnote range before the list is written.
         this.filterRanges(3458764513820540928L, 4611686018427387904L);
         this.selectBookmarks(3458764513820540928L, 4611686018427387904L);
         // In web mode the notes go into the last section element kept by writeSection, not the
         // body, so writeSections must run first.
         this.writeFootnoteList(appContext, AppContext2.webMode ? this.bodyElement2 : bodyElement);
      }

      if (this.endnoteCount > 0) {
         this.filterRanges(4611686018427387904L, 5764607523034234880L);
         this.selectBookmarks(4611686018427387904L, 5764607523034234880L);
         this.writeEndnoteList(appContext, AppContext2.webMode ? this.bodyElement2 : bodyElement);
      }

      if (this.comments != null) {
         this.writeCommentList(appContext, AppContext2.webMode ? this.bodyElement2 : bodyElement);
      }
   }

   private void writeSections(AppContext2 appContext, Element topElement) throws Exception {
      Object[] sectionRows = this.content.getAllAsArray(101);
      Element secPartElement = topElement;

      // The loop stops at the first null row even when elementCount is larger, so sections after a
      // gap are never written.
      for (int k = 0; k < this.elementCount && sectionRows[k] != null; k++) {
         // In web mode all sections share one wrapping DIV that is styled like a page, sized from
         // the first section only.
         if (AppContext2.webMode && k == 0) {
            secPartElement = topElement.addElement("DIV");
            DefaultIValue styleAttr = new DefaultIValue();
            if (ColorNames.isPresent(this.backgroundColor)) {
               styleAttr.addAttribute("background", this.backgroundColor);
            } else {
               styleAttr.addAttribute("background", "white");
            }

            CellRef cell = ((RowSpanElement)sectionRows[0]).asCursor();
            short[] sectionAttrs = this.attrQuery.getOutlineData(cell);
            float pageWidth = this.attrQuery.getOutlineWidth(sectionAttrs);
            float pageHeight = this.attrQuery.getOutlineHeight(sectionAttrs);
            int layout = this.attrQuery.getPrintLayout(this.docContext);
            // Book-fold layouts (3 and 4) always halve the width; two-on-one (2) halves the height
            // or the width depending on the outline side.
            if (layout != 4 && layout != 3) {
               if (layout == 2) {
                  short[] os = this.attrQuery.getOutlineSpec(cell);
                  if (this.attrQuery.getOutlineSide(os) == 1) {
                     pageHeight /= 2.0F;
                  } else {
                     pageWidth /= 2.0F;
                  }
               }
            } else {
               pageWidth /= 2.0F;
            }

            if (pageWidth > 0.0F) {
               styleAttr.addAttribute("width", Float.toString(pageWidth) + "pt");
            }

            if (pageHeight > 0.0F) {
               // The fixed height is overwritten by auto!important, so only min-height keeps the
               // page height.
               styleAttr.addAttribute("height", Float.toString(pageHeight) + "pt");
               styleAttr.addAttribute("height", "auto!important");
               styleAttr.addAttribute("min-height", Float.toString(pageHeight) + "pt");
            }

            styleAttr.addAttribute("margin-left", "auto");
            styleAttr.addAttribute("margin-right", "auto");
            styleAttr.addAttribute("padding-top", "1pt");
            styleAttr.addAttribute("padding-bottom", "1pt");
            secPartElement.add(new CompoundAttribute("style", styleAttr));
         } else if (!AppContext2.webMode && k > 0) {
            this.writePageBreak(secPartElement, (RowSpanElement)sectionRows[k]);
         }

         this.writeSection(appContext, secPartElement, (RowSpanElement)sectionRows[k], k + 1);
      }
   }

   private void addHeaderFooterStyles(int sectionNo, DefaultIValue sectionStyles) {
      // Section numbers are 1-based while headerFooterIds is 0-based; a section past the table's
      // end gets no header or footer styles.
      sectionNo--;
      if (this.headerFooterIds.length <= sectionNo) {
         return;
      }

      // Column order in a headerFooterIds row: 0 odd header, 1 odd footer, 2 even header, 3 even
      // footer, 4 first header, 5 first footer; an id of 0 or less means none.
      int evenHeader = this.headerFooterIds[sectionNo][2];
      // Each reference is the export file name without its extension plus ".files/header.htm",
      // followed by a kind suffix and id, e.g. "url(./doc.files/header.htm)h3". The file name must
      // contain a dot, or substring fails.
      String headerFooterFileName = "url(./"
         + DefaultIValue.escapeAttributeEntities(this.fileName.substring(0, this.fileName.lastIndexOf(".")), true, this.cssWriter.encoding)
         + ".files"
         + "/"
         + "header.htm"
         + ")";
      if (evenHeader > 0) {
         sectionStyles.addAttribute("mso-even-header", headerFooterFileName + "eh" + evenHeader);
      }

      int oddHeader = this.headerFooterIds[sectionNo][0];
      if (oddHeader > 0) {
         sectionStyles.addAttribute("mso-header", headerFooterFileName + "h" + oddHeader);
      }

      int evenFooter = this.headerFooterIds[sectionNo][3];
      if (evenFooter > 0) {
         sectionStyles.addAttribute("mso-even-footer", headerFooterFileName + "ef" + evenFooter);
      }

      int oddFooter = this.headerFooterIds[sectionNo][1];
      if (oddFooter > 0) {
         sectionStyles.addAttribute("mso-footer", headerFooterFileName + "f" + oddFooter);
      }

      int firstHeader = this.headerFooterIds[sectionNo][4];
      if (firstHeader > 0) {
         sectionStyles.addAttribute("mso-first-header", headerFooterFileName + "fh" + firstHeader);
      }

      int firstFooter = this.headerFooterIds[sectionNo][5];
      if (firstFooter > 0) {
         sectionStyles.addAttribute("mso-first-footer", headerFooterFileName + "ff" + firstFooter);
      }
   }

   private void writeSection(AppContext2 appContext, Element secElement, RowSpanElement section, int sectionNo) throws Exception {
      Element rootElement = secElement.addElement("DIV");
      DefaultIValue sectionStyles = null;
      // Mode 0 writes body sections, mode 1 footnotes and mode 2 endnotes; only mode 0 gets a
      // section class and page styles.
      if (this.exportMode == 0) {
         if (sectionNo == 1) {
            this.prepareSection(section);
         }

         rootElement.addAttribute("class", "Section" + sectionNo);
         if (this.attrQuery.getSectionDirection(section) == 1) {
            rootElement.addAttribute("dir", "rtl");
         }

         this.applySectionHeaders(section, sectionNo);
         sectionStyles = new DefaultIValue();
         // Styles gathered by the CSS writer while headers were applied are taken over, and the
         // writer gets a fresh set so they are not reused by the next section.
         if (this.cssWriter.pendingAttributes.size() > 0) {
            sectionStyles = this.cssWriter.pendingAttributes;
            this.cssWriter.pendingAttributes = new DefaultIValue();
         }
      } else if (this.exportMode == 1) {
         DefaultIValue msoElementStyle = new DefaultIValue();
         msoElementStyle.addAttribute("mso-element", "footnote");
         rootElement.add(new CompoundAttribute("style", msoElementStyle));
         rootElement.addAttribute("id", "ftn" + sectionNo);
      } else if (this.exportMode == 2) {
         DefaultIValue msoElementStyle = new DefaultIValue();
         msoElementStyle.addAttribute("mso-element", "endnote");
         rootElement.add(new CompoundAttribute("style", msoElementStyle));
         rootElement.addAttribute("id", "edn" + sectionNo);
      }

      Element element = rootElement;
      // Section content is streamed to a temporary file, and the element later holds a
      // "#RefFile@noEncode" marker naming that file instead of the inline markup.
      String tempFileName = BitFlags.createTempFileName(".tmp");
      FileOutputStream sectionOutputStream = new FileOutputStream(tempFileName);
      HTMLWriter sectionWriter = new HTMLWriter(sectionOutputStream, this.outputFormat);
      int start = section.getStartRow(this.docContext);
      int end = section.getEndRow(this.docContext);

      for (int i = start; i < end; i++) {
         Object[] rowValue = this.content.getAllAsArray(i);
         int rowType = this.content.getIndexAt(i);
         // A trailing page break at the end of a section is not written.
         if (this.exportMode == 0 && i == end - 1 && rowType == 2 && rowValue[1] != null) {
            TextRun labelRun = (TextRun)rowValue[1];
            String label = labelRun.getText();
            if (label.length() == 1 && label.charAt(0) == '\f') {
               break;
            }
         }

         // writeItem may return a nested element, such as an open structured tag, so later rows
         // are written inside it.
         element = this.writeItem(appContext, element, rowValue, rowType, sectionWriter);
      }

      if (this.exportMode == 0) {
         if (AppContext2.webMode) {
            CellRef cell = section.asCursor();
            short[] sectionAttrs = this.attrQuery.getOutlineSpec(cell);
            // sectionStyles is only non-null in mode 0, which this branch is limited to.
            sectionStyles.addAttribute("margin-left", "auto");
            sectionStyles.addAttribute("margin-right", "auto");
            // Only the first section gets a top margin and only the last a bottom margin, so the
            // pages join without gaps in between.
            if (sectionNo == 1) {
               sectionStyles.addAttribute("margin-top", Float.toString(this.attrQuery.getMarginTopPt(sectionAttrs)) + "pt");
            }

            if (sectionNo == this.elementCount) {
               sectionStyles.addAttribute("margin-bottom", Float.toString(this.attrQuery.getMarginBottomPt(sectionAttrs)) + "pt");
            }

            if (this.cssWriter.width > 0.0F) {
               sectionStyles.addAttribute("width", Float.toString(this.cssWriter.width) + "pt");
            }

            sectionStyles.addAttribute("position", "relative");
         }

         // The indent offset is reset so it does not carry into the next section.
         this.cssWriter.indentOffset = 0.0F;

         // Close any structured document tags still open at the end of the section.
         while (element.getName().equals("Sdt")) {
            Element sdtElement = element;
            element = element.getParent();
            // Every open tag pushed one entry onto extraCells; popping keeps the two stacks in
            // step with sdtDepth.
            this.extraCells.remove(this.extraCells.size() - 1);
            this.sdtDepth--;
            // Only the outermost tag is written to the stream and detached; inner ones stay inside
            // it.
            if (this.sdtDepth == 0) {
               sectionWriter.write(sdtElement, true);
               sectionWriter.flush();
               sdtElement.detach();
            }

            // Inline controls are only cleared once no rows or cells remain pending.
            if (this.extraRows.size() == 0 && this.extraCells.size() == 0) {
               this.hasInlineControls = false;
            }
         }

         // Styles land on the innermost remaining element, which is the section DIV once all open
         // tags are closed.
         element.add(new CompoundAttribute("style", sectionStyles));
         this.bodyElement2 = element;
      }

      element.addText("#RefFile@noEncode" + tempFileName);
      // The writer is flushed and disposed after the marker is added, so the temp file is complete
      // before use.
      sectionWriter.flush();
      sectionWriter.dispose();
   }

   private String buildLeader(float defaultStep, int leaderType, float rightIndent) {
      String leader = "";
      // Leader length is the indent divided by an assumed glyph width and the default step; e.g.
      // an indent of 58 with step 1 gives round(58 / 0.29) = 200 characters.
      int n = Math.round(rightIndent / 0.29F / defaultStep);
      switch (leaderType) {
         case 0:
            leader = " ";
            break;
         case 1:
            leader = ".";
            // Dot leaders use a narrower assumed width, so the same indent of 58 yields round(58 /
            // 0.27) = 215 dots.
            n = Math.round(rightIndent / 0.27F / defaultStep);
            break;
         case 2:
            leader = "-";
            break;
         case 3:
            leader = "_";
            // Underscore leaders use half the count and skip the decrement below, so 200 becomes
            // 100.
            n /= 2;
            break;
         case 4:
            leader = String.valueOf('·');
      }

      // One character is dropped so the leader stays just short of the stop; a count of 0 or 1 is
      // left as is.
      if (leaderType != 3 && n > 1) {
         n--;
      }

      return this.repeat(n, leader);
   }

   /**
    * A count of zero or less returns the empty string.
    */
   private String repeat(int n, String str) {
      String buf = "";

      for (int i = 0; i < n; i++) {
         buf = buf + str;
      }

      return buf;
   }

   private void collectShapes(FtRangeAttr rangeAttr) {
      // Shapes are collected only outside web mode and only when a layout tree exists.
      if (this.cssWriter.layoutRoot != null && !AppContext2.webMode && rangeAttr != null) {
         long position = rangeAttr.getStartFor(this.docContext);
         LayoutElement node = LayoutUtils.findLayoutAt(this.cssWriter.layoutRoot, position, false);
         // Type 4 nodes are resolved to the cursor node at the position before walking.
         if (node != null && node.getNodeType() == 4) {
            node = CursorFinder.findCursor(node, position, false);
         }

         // Each node in the linked chain from the start position is scanned.
         while (node != null) {
            this.collectShape(node);
            node = (LayoutElement)node.getLinkedNode();
         }
      }
   }

   private void collectShape(LayoutElement child) {
      LayoutElement parent = this.findShapeAncestor(child);
      if (parent != null) {
         this.walkShapeTree(parent.getFirstChild());
      }
   }

   private LayoutElement findShapeAncestor(LayoutNode child) {
      // Descends through first children until a type 3 node is found; null if none.
      while (child != null && child.getNodeType() != 3) {
         child = child.getFirstChild();
      }

      return (LayoutElement)child;
   }

   private void walkShapeTree(LayoutNode child) {
      try {
         if (child == null) {
            return;
         }

         // Type 0 nodes are leaves and are recorded; all others are walked through their children,
         // then their siblings.
         if (child.getNodeType() != 0) {
            this.walkShapeTree(child.getFirstChild());
         } else {
            this.recordShapePosition(child);
         }

         this.walkShapeTree(child.getNextSibling());
      } catch (Exception e) {
         ObjectLayouter.logException(e);
      }
   }

   private void recordShapePosition(LayoutNode child) {
      LayoutLeaf leaf = (LayoutLeaf)child;
      if (leaf.isRecorded()) {
         // The three lists are created together and always grow together, so one index refers to
         // the same shape in each.
         if (this.bookmarkPositions == null) {
            this.bookmarkPositions = new Vector();
            this.bookmarkSizes = new Vector();
            this.bookmarkFonts = new Vector();
         }

         this.bookmarkPositions.add(Long.valueOf(child.getRangeStart(this.docContext)));
         // The width is stored in points, converted from pixels.
         this.bookmarkSizes.add(Float.valueOf(child.getWidth() / DlgUtility.POINT_TO_PIXEL));
         this.bookmarkFonts.add(Float.valueOf(child.getX()));
      }
   }

   private Element writeItem(AppContext2 appContext, Element element, Object[] values, int type, HTMLWriter writer) {
      // A row whose first value is null is skipped and the current element is kept.
      if (values[0] == null) {
         return element;
      } else {
         return TableHelper.hasTableIndex((TextRun)values[0], this.docContext)
            ? this.writeTable(appContext, element, values, writer, false)
            : this.emitRun(appContext, element, values, type, writer, false, false);
      }
   }
}
