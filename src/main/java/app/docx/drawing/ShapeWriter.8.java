package app.docx.drawing;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.core.TabStopList;
import app.attrs.TextLeaf;
import doc.paragraph.Paragraph;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.export.html.ColorParser;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.docx.drawing.DrawingPart;
import app.docx.drawing.ExportContext;
import doc.parse.rtf.ResourceMap;
import app.docx.io.BitFlags;
import app.drawing.reader.ObjectLayouter;
import app.editor.input.TextContent;
import app.style2.SprmUtil;
import game.commonkit.CellAttributes;
import game.commonkit.DlgUtility;
import game.commonkit.TemplateHelper;
import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.milato.io.EXMLWriter;

public class ShapeWriter {
    protected ExportContext context;
    protected ShapeOptions options;
    private ShapeSupport support;
    private HashMap objectMap;
    private Namespace namespace;
    protected DrawingPart drawingPart;
    private HashMap lookupMap;
    private ArrayList itemList;
    private Element rootElement;
    protected boolean active;
    private ArrayList objectList;
    private int currentIndex = -1;
    private DocumentModel chartModel;
    private CellFormat formatTable;
    private ResourceMap colorHelper;
    private boolean hasExtension;
    private int count;
    private boolean mongolianEnabled = false;
    private ISolidObject currentObject;
    public HashMap attributeMap;

    /**
     * Writes text body properties into the given parent element. Only values that
     * differ from those of the current object are written.
     */
    private void writeBodyProps(Element parent, ISolidObject shape, int outTextFormatObjId) {
        Namespace a = this.context.drawingNs;
        Element bodyPr = parent.addElement(new QName("bodyPr", a));

        AttrTable attrs = shape.getShareAttLib();
        int objParent = shape.getTextAttRow();
        int objChild = shape.getTextAttLib();
        int fmtParent = this.currentObject.getTextAttRow();
        int fmtChild = this.currentObject.getTextAttLib();

        // The empty bodyPr has already been added, so a shape that shares the current object's
        // text attributes still gets an empty bodyPr element.
        if ((objChild == fmtChild) && (objParent == fmtParent)) {
            return;
        }

        if (CellAttributes.getTextDirection(attrs, objParent, objChild) !=
                CellAttributes.getTextDirection(attrs, fmtParent, fmtChild)) {
            String orientation = null;
            int tfo = CellAttributes.getTextDirection(attrs, objParent, objChild);
            int vide = CellAttributes.getVerticalFlow(attrs, objParent, objChild);

            switch (tfo) {
                case 0:
                    orientation = "horz";
                    break;
                case 1:
                    orientation = "eaVert";
                    break;
                case 2:
                    orientation = "vert270";
                    break;
                case 3:
                    orientation = "vert";
                    break;
                case 7:
                    if (this.mongolianEnabled) {
                        orientation = "mongolianVert";
                    } else {
                        orientation = "wordArtVert";
                    }
                    break;
                case 5:
                    // A vertical flow other than 0 or 1 leaves orientation null, so no vert
                    // attribute is written.
                    if (vide == 1) {
                        orientation = "wordArtVertRtl";
                    } else if (vide == 0) {
                        orientation = "wordArtVert";
                    }
                    break;
            }
            if (orientation != null) {
                bodyPr.addAttribute("vert", orientation);
            }
        }

        boolean withArt = CellAttributes.isWordWrap(attrs, objParent, objChild);
        if (withArt != CellAttributes.isWordWrap(attrs, fmtParent, fmtChild)) {
            bodyPr.addAttribute("wrap", withArt ? "square" : "none");
        }

        // Insets are converted from points to EMU at 12700 per point, with the fraction dropped.
        // For example, 7.2 pt becomes 91440.
        int ia = (int)(CellAttributes.getLeftInset(attrs, objParent, objChild) * 12700f);
        int ib = (int)(CellAttributes.getTopInset(attrs, objParent, objChild) * 12700f);
        int ic = (int)(CellAttributes.getRightInset(attrs, objParent, objChild) * 12700f);
        int id = (int)(CellAttributes.getBottomInset(attrs, objParent, objChild) * 12700f);

        if (ia != (int)(CellAttributes.getLeftInset(attrs, fmtParent, fmtChild) * 12700f)) {
            bodyPr.addAttribute("lIns", String.valueOf(ia));
        }
        if (ib != (int)(CellAttributes.getTopInset(attrs, fmtParent, fmtChild) * 12700f)) {
            bodyPr.addAttribute("tIns", String.valueOf(ib));
        }
        if (ic != (int)(CellAttributes.getRightInset(attrs, fmtParent, fmtChild) * 12700f)) {
            bodyPr.addAttribute("rIns", String.valueOf(ic));
        }
        if (id != (int)(CellAttributes.getBottomInset(attrs, fmtParent, fmtChild) * 12700f)) {
            bodyPr.addAttribute("bIns", String.valueOf(id));
        }

        int ii = CellAttributes.getVerticalAnchor(attrs, objParent, objChild);
        if (ii != CellAttributes.getVerticalAnchor(attrs, fmtParent, fmtChild)) {
            // Values not listed keep the top anchor with anchorCtr 0. Cases 3 to 5 set horizontal
            // centering.
            String ss = "t";
            String f = "0";
            switch (ii) {
                case 1:
                    ss = "ctr";
                    break;
                case 2:
                    ss = "b";
                    break;
                case 4:
                    ss = "ctr";
                    f = "1";
                    break;
                case 3:
                    f = "1";
                    break;
                case 5:
                    ss = "b";
                    f = "1";
                    break;
            }
            bodyPr.addAttribute("anchor", ss);
            bodyPr.addAttribute("anchorCtr", f);
        }

        boolean ig = CellAttributes.isTextRotatable(attrs, objParent, objChild);
        // upright is written only when rotation is off and the current object's setting differs.
        if (!ig && ig != CellAttributes.isTextRotatable(attrs, fmtParent, fmtChild)) {
            bodyPr.addAttribute("upright", "1");
        }

        Element preTxWrp = bodyPr.addElement(new QName("prstTxWarp", a));
        int prst = CellAttributes.getTextWarpPreset(attrs, objParent, objChild);
        if (prst > 0) {
            // The preset value is 1-based into presetNames. Zero or negative values fall back to
            // textNoShape.
            preTxWrp.addAttribute("prst", ColorNames.presetNames[prst - 1]);
            float[] points = CellAttributes.getPoints(attrs, objParent, objChild);
            if (points != null && points.length > 0) {
                writeFloatAvList(preTxWrp, points, prst, a);
            }
        } else {
            preTxWrp.addAttribute("prst", "textNoShape");
        }

        boolean ajust = CellAttributes.isShapeAutoFit(attrs, objParent, objChild);
        if (ajust && ajust != CellAttributes.isShapeAutoFit(attrs, fmtParent, fmtChild)) {
            this.context.addDrawingElement(bodyPr, "spAutoFit");
        }

        boolean shrkTxOn = CellAttributes.isNormAutoFit(attrs, objParent, objChild);
        int shrksc = CellAttributes.getFontScale(attrs, objParent, objChild);
        int al = CellAttributes.getLineSpacingReduction(attrs, objParent, objChild);
        // normAutofit is written when the shape or the current object differs, or when scale or
        // reduction is off its default. 100000 means 100% in thousandths of a percent.
        if (shrkTxOn && ((shrkTxOn!= CellAttributes.isNormAutoFit(attrs, fmtParent, fmtChild)) ||
                             (shrksc != 100000) || (al != 0))) {
            Element guex = this.context.addDrawingElement(bodyPr, "normAutofit");
            if (shrksc != 100000) {
                guex.addAttribute("fontScale", Integer.toString(shrksc));
            }
            if (al != 0) {
                guex.addAttribute("lnSpcReduction", Integer.toString(al));
            }
        }

        // This check does not compare against the current object. noAutofit is written whenever
        // neither autofit mode is on.
        if (!CellAttributes.isShapeAutoFit(attrs, objParent, objChild) && !CellAttributes.isNormAutoFit(attrs, objParent, objChild)) {
            this.context.addDrawingElement(bodyPr, "noAutofit");
        }
    }

    /**
     * Writes text body property insets (and anchor) for creating a new text body.
     * @param table the attribute table
     * @param row the row index
     * @param col the column index
     * @param parent where the properties are written
     * @param objGD the shape whose customized text rectangle shifts the insets, or null
     */
    private void writeInsetsAndAnchor(AttrTable table, int row, int col, Element parent, ISolidObject objGD) {
        // Insets in EMU.
        int shIdParent = (int) (CellAttributes.getLeftInset(table, row, col) * 12700f);
        int objChild = (int) (CellAttributes.getTopInset(table, row, col) * 12700f);
        int fmtParent = (int) (CellAttributes.getRightInset(table, row, col) * 12700f);
        int fmtChild = (int) (CellAttributes.getBottomInset(table, row, col) * 12700f);

        // A customized text rectangle moves the left and top insets.
        if (objGD != null && objGD.getShapeByPointer() != null) {
            int[] textRect = objGD.getShapeByPointer().getCustomizedTextRect();
            if (textRect != null) {
                // The text rectangle is in a 0..21600 coordinate space. The share of the shape's
                // pixel size is turned into points, then into EMU. For example, textRect[0] = 2160
                // shifts the left inset by a tenth of the width.
                shIdParent += (int) (textRect[0] / 21600f * objGD.getWidth() / DlgUtility.POINT_TO_PIXEL * 12700f);
                objChild   += (int) (textRect[1] / 21600f * objGD.getHeight() / DlgUtility.POINT_TO_PIXEL * 12700f);
            }
        }

        // Write the text box insets.
        parent.addAttribute("lIns", String.valueOf(shIdParent));
        parent.addAttribute("tIns", String.valueOf(objChild));
        parent.addAttribute("rIns", String.valueOf(fmtParent));
        parent.addAttribute("bIns", String.valueOf(fmtChild));

        // Write the vertical text anchor (text box vertical alignment).
        int tbVertAlignType = CellAttributes.getVerticalAnchor(table, row, col);
        String anchor = "t";
        String anchorCtr = "0";
        switch (tbVertAlignType) {
        default:
            break;
        case 1: // Centered Vertically
            anchor = "ctr";
            break;
        case 2: // Bottom Aligned
            anchor = "b";
            break;
        case 3: // Top Centered
            anchorCtr = "1";
            break;
        case 4: // Centered both ways
            anchor = "ctr";
            anchorCtr = "1";
            break;
        case 5: // Bottom Centered
            anchor = "b";
            anchorCtr = "1";
            break;
        }
        parent.addAttribute("anchor", anchor);
        parent.addAttribute("anchorCtr", anchorCtr);
    }

    /**
     * Writes text reference.
     */
    private void writeTextRef(Element parent, TextContent supplier) {
        try {
            RowSpanElement oElem = supplier.getOrCreateModel();
            if (oElem == null) {
                return;
            }

            // The resource map is created once and reused by later calls.
            if (this.colorHelper == null) {
                this.colorHelper = new ResourceMap();
            }

            // Get the sub doc model.
            this.chartModel = supplier.getLayer().getDocumentModel();
            // These fields are set here and then read by writeParagraph and writeParagraphProps,
            // so both only work after this method has set them for the current sub document.
            this.formatTable = this.chartModel.getCellFormat();

            // Create temporary file.
            File temp = BitFlags.createTempFile(this.context.tempWriteDir, ".tmp");
            EXMLWriter r = new EXMLWriter(new FileOutputStream(temp), "UTF-8");
            int row = oElem.getStartRow(this.chartModel);
            int endRow = oElem.getEndRow(this.chartModel);
            DoorData doors = oElem.getSheet();

            // Write the sub doc model into target Element.
            Object[] av;
            int pushAt;
            // endRow is exclusive.
            for (int i = row; i < endRow; i++) {
                av = doors.getAllAsArray(i);
                pushAt = doors.getIndexAt(i);
                writeParagraph(parent, av, pushAt, r);
            }

            // Adds reference element.
            parent.addText("#RefFile@noEncode" + temp.getPath());
            r.flush();
            r.close();
        } catch (Exception ex) {
            // Log exception
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Writes the paragraph.
     */
    private void writeParagraph(Element parent, Object[] dataObjs, int len, EXMLWriter r) throws Exception {
        // Slot 0 must hold the paragraph range. Without it nothing is written for this row.
        if (dataObjs == null || dataObjs[0] == null) {
            return;
        }

        // Create the 'a:p' element.
        Element paraElem = this.context.addDrawingElement(parent, "p");

        // Write paragraph properties.
        TextRun fr = (FtRangeAttr)dataObjs[0]; // Paragraph range
        writeParagraphProps(paraElem, fr.getCellRef());

        // Write text data.
        TextLeaf data;
        long pos = fr.getStartPosition(this.chartModel);
        CellRef lastRef = null;
        // Runs start at index 1 and stop at len or at the first null slot.
        for (int i = 1; i < len && dataObjs[i] != null; i++) {
            data = (TextLeaf)dataObjs[i];
            // The flag stays true while the last run and endParaRPr are written. It is cleared
            // only after endParaRPr, so the next paragraph starts with it false.
            if (i == len - 1 || dataObjs[i + 1] == null) {
                this.hasExtension = true; // Marks the last run of the paragraph.
                lastRef = data.getCellRef();
            }
            appendTextRuns(paraElem, data, pos, data.getText());
            pos += data.getLength();
        }

        // Write default run properties.
        writeRunProperties(this.context.addDrawingElement(paraElem, "endParaRPr"), lastRef, false);
        this.hasExtension = false;

        // Write out the 'a:p' node and detach it from its parent.
        if (r != null) {
            // Each finished paragraph is streamed to the temporary file and then detached, so the
            // parent keeps no paragraph elements when a writer is given. With a null writer the
            // paragraph stays in the parent.
            r.write(paraElem);
            r.flush();
            paraElem.detach();
        }
    }

    /**
     * Writes paragraph properties.
     */
    private void writeParagraphProps(Element buf, CellRef ref) {
        try {
            boolean written = false; // Indicate whether some attributes are found.
            // pPr is created detached and is attached only if some property was written.
            Element pPr = DocumentHelper.createElement(new QName("pPr", this.context.drawingNs));

            short[] av = ref.getAttributes(this.chartModel);
            if (SprmUtil.hasSprm(av, -328)) {
                // Outline level.
                int level = this.formatTable.getBorderStyleRef(ref);
                // Only levels 2 to 9 are written, shifted down by one. For example, level 3 gives
                // lvl "2", and level 1 writes nothing.
                if (level > 1 && level <= 9) {
                    written = true;
                    pPr.addAttribute("lvl", Integer.toString(level - 1));
                }
            }

            // Left margin.
            boolean hasMarL = false;
            float marL = 0.0f;
            if (SprmUtil.hasSprm(av, -327)) {
                hasMarL = true;
                marL = this.formatTable.getMeasure(ref);
            }

            // Indent. A hanging indent (direction 2) is added to the left margin and
            // written as a negative indent.
            if (SprmUtil.hasSprm(av, -325)) {
                written = true;
                float flIndt = this.formatTable.getAbsMeasure(ref);
                int indent = (int)(flIndt*12700f);
                if (this.formatTable.getDirection(ref) == 2) { // Hanging.
                    if (hasMarL) {
                        // A hanging indent widens the left margin and is written as a negative
                        // indent. For example, an 18 pt margin plus 18 pt hanging gives marL
                        // 457200 and indent -228600.
                        float ml = marL + flIndt;
                        if (ml > 0) {
                            pPr.addAttribute("marL", Integer.toString((int)(ml*12700f)));
                        } else {
                            // A margin of zero or less is written as 0, never as a negative value.
                            pPr.addAttribute("marL", "0");
                        }
                    } else {
                        // Without the left margin sprm, the margin is still read from the format
                        // table so the hanging amount has a base.
                        float ml = this.formatTable.getMeasure(ref) + flIndt;
                        if (ml > 0) {
                            pPr.addAttribute("marL", Integer.toString((int)(ml*12700f)));
                        } else {
                            pPr.addAttribute("marL", "0");
                        }
                    }
                    pPr.addAttribute("indent", Integer.toString(-indent));
                } else {
                    if (hasMarL) {
                        if (marL > 0) {
                            pPr.addAttribute("marL", Integer.toString((int)(marL*12700f)));
                        } else {
                            pPr.addAttribute("marL", "0");
                        }
                    }
                    pPr.addAttribute("indent", Integer.toString(indent));
                }
            } else if (hasMarL) { // No indent, so just handle the left margin.
                written = true;
                float ml = marL;
                if (this.formatTable.getDirection(ref) == 2) { // Hanging.
                    ml += this.formatTable.getAbsMeasure(ref);
                }
                if (ml > 0) {
                    pPr.addAttribute("marL", Integer.toString((int)(ml*12700f)));
                } else {
                    pPr.addAttribute("marL", "0");
                }
            }

            // Alignment.
            if (SprmUtil.hasSprm(av, -329)) {
                int alignItem = this.formatTable.getFormatId(ref);
                if (alignItem >= 0 && alignItem <= 4) {
                    written = true;
                    pPr.addAttribute("algn", ColorNames.alignNames[alignItem]);
                }
            }

            // Default tab size.
            float flDefaultTabSize = this.formatTable.getLineSpacing(ref);
            // Negative sizes and 72 pt are skipped. Any other size goes out in EMU, for example 36
            // pt gives 457200.
            if (flDefaultTabSize >= 0.0f && flDefaultTabSize != 72.0f) {
                written = true;
                pPr.addAttribute("defTabSz", Integer.toString((int)(flDefaultTabSize*12700f)));
            }

            // Detect right-to-left flow.
            if (SprmUtil.hasSprm(av, -8)) {
                written = true;
                if (this.formatTable.getRowSpan(ref) == 1) { // R2L
                    pPr.addAttribute("rtl", "1");
                } else {
                    pPr.addAttribute("rtl", "0");
                }
            }

            // East Asian line break.
            if (SprmUtil.hasSprmFlag(av, -318, 0x40)) {
                written = true;
                if (this.formatTable.isFilled(ref)) {
                    pPr.addAttribute("eaLnBrk", "1");
                } else {
                    pPr.addAttribute("eaLnBrk", "0");
                }
            }

            // Font alignment.
            if (SprmUtil.hasSprm(av, -317)) {
                int width = this.formatTable.getWidth(ref);
                if (width >= 0 && width <= 4) {
                    written = true;
                    pPr.addAttribute("fontAlgn", ColorNames.fontAlignNames[width]);
                }
            }

            // Latin line break.
            if (SprmUtil.hasSprmFlag(av, -318, 0x80)) {
                written = true;
                if (this.formatTable.isEmboss(ref)) {
                    pPr.addAttribute("latinLnBrk", "1");
                } else {
                    pPr.addAttribute("latinLnBrk", "0");
                }
            }

            // This does not depend on any sprm. Every paragraph that is not engraved gets
            // hangingPunct 0, which also makes pPr get written.
            if (!this.formatTable.isEngrave(ref)) { // No hanging punctuation
                written = true;
                pPr.addAttribute("hangingPunct", "0");
            }

            // Line spacing.
            if (SprmUtil.hasSprm(av, -322) ||
                    SprmUtil.hasSprm(av, -321)) {
                written = true;

                Element lnSpc = this.context.addDrawingElement(pPr, "lnSpc");
                int spLevel = this.formatTable.getLevel(ref); // line_spacing_level
                float ratio = this.formatTable.getRatio(ref);
                if (spLevel == 1) {// space_one_point_five_lines
                    // spcPct is in thousandths of a percent, so 150000 is 150%.
                    this.context.addDrawingElement(lnSpc, "spcPct").addAttribute("val", Integer.toString(150000));
                } else if (spLevel == 2) {// space_two_lines
                    this.context.addDrawingElement(lnSpc, "spcPct").addAttribute("val", Integer.toString(200000));
                } else if (spLevel == 3 || spLevel == 4) {// space_exactly and space_at_least
                    // spcPts is in hundredths of a point. For example, a ratio of 12 gives 1200.
                    this.context.addDrawingElement(lnSpc, "spcPts").addAttribute("val", Integer.toString((int)(ratio*100f)));
                } else if (spLevel == 5) { // space_multiple
                    // A multiple of 1.5 gives 150000.
                    this.context.addDrawingElement(lnSpc, "spcPct").addAttribute("val", Integer.toString((int)(ratio*100000f)));
                } else { // Single line spacing.
                    this.context.addDrawingElement(lnSpc, "spcPct").addAttribute("val", Integer.toString(100000));
                }
            }

            // Space before paragraph.
            if (SprmUtil.hasSprm(av, -324)) {
                written = true;
                Element spcBef = this.context.addDrawingElement(pPr, "spcBef");
                float sp = this.formatTable.getSpacing(ref); // 'space_before'
                // Negative spacing is clamped to zero before conversion.
                if (sp < 0.0f) sp = 0.0f;
                if (this.formatTable.isAutoSpacing(ref)) {
                    this.context.addDrawingElement(spcBef, "spcPct").addAttribute("val", Integer.toString((int)(sp*100000f)));
                } else {
                    this.context.addDrawingElement(spcBef, "spcPts").addAttribute("val", Integer.toString((int)(sp*100f)));
                }
            }

            // Space after paragraph
            if (SprmUtil.hasSprm(av, -323)) {
                written = true;
                Element spcAft = this.context.addDrawingElement(pPr, "spcAft");
                float sa = this.formatTable.getBoldWeight(ref); // 'space_after'
                if (sa < 0.0f) sa = 0.0f;
                if (this.formatTable.isBold(ref)) {
                    this.context.addDrawingElement(spcAft, "spcPct").addAttribute("val", Integer.toString((int)(sa*100000f)));
                } else {
                    this.context.addDrawingElement(spcAft, "spcPts").addAttribute("val", Integer.toString((int)(sa*100f)));
                }
            }

            // Bullet type
            if (SprmUtil.hasSprm(av, -312) && this.formatTable.isExpanded(av)) { // has no bullets
                written = true;
                this.context.addDrawingElement(pPr, "buNone");
            } else if (SprmUtil.hasSprm(av, -10) ||
                           SprmUtil.hasSprm(av, -54)) {
                written = true;

                boolean isMissed = true;
                int level = this.formatTable.getRank(ref);
                byte typeId = this.formatTable.getFillCode(av);
                if (level >= 0 && typeId >= 0) {
                    DocumentModel model = this.chartModel;
                    Paragraph paraAttrs =
                        (Paragraph)model.getRegistry().getEntry(53+typeId, level);
                    if (paraAttrs != null) {
                        isMissed = false;

                        // Bullet character.
                        char[] bullets = paraAttrs.getBulletChars();
                        // U+2022 is used for font selection when the definition has no bullet
                        // characters.
                        char buClr = '\u2022';
                        if (bullets != null && bullets.length > 0) {
                            buClr = bullets[0];
                        }

                        // <a:buClr> and <a:buSize>
                        short[] sprms = paraAttrs.getBulletProps();
                        if (sprms != null && sprms.length > 0) {
                            AttributeSet2 attrs = new AttributeSet2(sprms);

                            // Bullets color
                            if (SprmUtil.hasSprm(sprms, -303)) {
                                Element buClr_e = this.context.addDrawingElement(pPr, "buClr");
                                this.context.addDrawingElement(buClr_e, "srgbClr").
                                    addAttribute("val", ColorMapReader.colorToHexOrAuto(this.formatTable.getColor303(attrs)));
                            }

                            // Bullets size
                            if (SprmUtil.hasSprm(sprms, -304)) {
                                this.context.addDrawingElement(pPr, "buSzPts").addAttribute("val", Integer.toString(
                                    (int)(this.formatTable.getAttr304(attrs) * 100)));
                            } else {
                                int size = paraAttrs.getBulletSizePct();
                                if (size > 0) {
                                    // The percentage is scaled to thousandths, so 75 becomes
                                    // 75000.
                                    this.context.addDrawingElement(pPr, "buSzPct").addAttribute("val", Integer.toString(size * 1000));
                                }
                            }

                            // <a:buFont>
                            String asianFontName = null;
                            // The font is chosen in this order: Asian font for Asian characters,
                            // then symbol font, then the regular font only when sprm 106 is
                            // present.
                            if (FontUtils.isAsianFontChar(buClr, false, 65)) {
                                asianFontName = this.formatTable.getAsianFontName(attrs);
                            } else if (FontUtils.isSymbolChar(buClr)) {
                                asianFontName = this.formatTable.getSymbolFontName(attrs);
                            } else if (SprmUtil.hasSprmInDocument(attrs, 106, this.chartModel)) {
                                asianFontName = this.formatTable.getFontName(attrs);
                            }

                            if (asianFontName != null) {
                                this.context.addDrawingElement(pPr, "buFont").
                                    addAttribute("typeface", asianFontName);
                            }
                        }

                        // <a:buChar> or <a:buAutoNum>
                        byte buAutoNum = paraAttrs.getBulletType();
                        if (bullets != null && bullets.length > 0) {
                            if (buAutoNum == 23) {
                                // For image-based bullets.
                                if (paraAttrs.isPicture()) {
                                    String picPath = paraAttrs.getPicturePath();
                                    if (ColorParser.isValidPath(picPath)) {
                                        if (!paraAttrs.isAbsolutePath()) {
                                            picPath = AppPaths.getBasePath().concat(picPath);
                                        }

                                        if (!TemplateHelper.exists(picPath)) {
                                            TemplateHelper.ensureLoaded(paraAttrs, 2);
                                        }

                                        String resId = null;

                                        if (ColorParser.isValidPath(resId)) {
                                            // Write the <a:blip> into current Element builder.
                                            this.context.addRelationshipAttribute(this.context.addDrawingElement(pPr, "blip"), "embed", resId);
                                        }
                                    }
                                } else {
                                    // String.valueOf(char[]) writes every bullet character, not
                                    // just the first.
                                    this.context.addDrawingElement(pPr, "buChar").addAttribute("char", String.valueOf(bullets));
                                }

                            } else {
                                Element buAutoNum_e = this.context.addDrawingElement(pPr, "buAutoNum");
                                String type = ColorMapReader.getFormatTemplate(buAutoNum, bullets);
                                buAutoNum_e.addAttribute("type", type);

                                // Write out the starting number
                                int startAt = paraAttrs.getStartAt();
                                // startAt is written only above 1, since 1 is the default start.
                                if (startAt > 1) {
                                    buAutoNum_e.addAttribute("startAt", Integer.toString(startAt));
                                }
                            }
                        }
                    }
                }

                // buNone is also written when the level or type id is negative, or when no
                // definition is registered.
                if (isMissed) { // No registered bullet found.
                    this.context.addDrawingElement(pPr, "buNone");
                }
            }

            // Tab list.
            if (SprmUtil.hasSprm(av, 145)) {
                short[] tabStops = this.formatTable.getPictureList(ref);
                if (tabStops != null) {
                    written = true;
                    Element tabLst = this.context.addDrawingElement(pPr, "tabLst");
                    int tabStopCount = TabStopList.getAttrTripleCount(tabStops);
                    for (int i = 0; i < tabStopCount; i++) {
                        Element tab = this.context.addDrawingElement(tabLst, "tab");
                        // Tab positions go out in EMU. Alignment values outside 0..3 fall back to
                        // index 0.
                        tab.addAttribute("pos", Integer.toString((int)(TabStopList.getFloatValue(tabStops, i)*12700f)));
                        int tabAlign = SprmUtil.getTabAlign(tabStops, i);
                        if (tabAlign < 0 || tabAlign > 3) {
                            tabAlign = 0;
                        }
                        tab.addAttribute("algn", ColorNames.tabAlignNames[tabAlign]);
                    }
                }
            }

            // Write the paragraph properties.
            if (written) {
                buf.add(pPr);
            }
        } catch (Exception ex) {
            // Log exception
            ObjectLayouter.logException(ex);
        }
    }

}
