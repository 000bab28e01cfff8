package app.docx.drawing;

import app.attrs.CellFormat;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.drawing.reader.ObjectLayouter;
import app.format2.PictureObject;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.Relationships;
import app.style2.SprmUtil;
import doc.parse.rtf.ResourceMap;
import emo.commonkit.font.FontUtils;
import emo.graphics.wordart.WordArtAttributes;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

public class ShapeWriter {

    private int appType;

    protected DocumentContext context;

    protected ShapeXmlWriter2 defaults;
    private ChartRelations chartRelations;

    private HashMap cache;

    private HashMap lookup;

    private Namespace defaultNamespace;

    private Namespace namespace;

    protected Relationships drawingContext;

    private Relationships layout;
    private HashMap styleMap;

    private ArrayList pendingElements;
    private Element rootElement;

    private ArrayList collectedItems;
    private DocumentModel chartModel;
    private CellFormat formatTable;

    private ResourceMap colorHelper;

    private boolean hasExtension;

    private int depth;


    /**
     * Runs that are fields or hidden write nothing. Characters collect in colorHelper and go out
     * as one "r" element per stretch of text, split wherever a break character appears.
     */
    private void appendTextRuns(Element e, TextRun run, long offset, String s) throws Exception{
        CellRef r =run.getAttributeRef();
        if (!(this.formatTable.getFieldType(r) < 0 && !this.formatTable.isHidden(r))) return;
        int l = s.length();
        if (l == 1) {
            char a = s.charAt(0);
            // Because of operator precedence, character 7 alone is always dropped, while a lone
            // 10, 13 or 12 is dropped only when hasExtension is set.
            if (this.hasExtension && (a == 10 || a == 13 || a == 12) || a == 7)
                return;
        }
        boolean hasLink = this.formatTable.getHyperlink(r) != null;
        for (int i = 0; i < l; i++) {
            char a = s.charAt(i);
            // A paragraph mark at the end of the text ends the run instead of being written.
            if (this.hasExtension && i == l - 1 && (a == 10 || a == 13 || a == 12))
                break;
            if ((a >= 0 && a <= 8) || a == 12 || (a >= 16 && a <= 31)) continue;
            // Characters 11, 14 and 15 become "br" elements. The text collected so far is flushed
            // first so the break keeps its place between the runs.
            if (a == 11 || a == 14 || a == 15) {
                flushTextRun(e, r, hasLink);
                writeRunProperties(this.context.addChild(this.context.addChild(e, "br"), "rPr"), r, hasLink);
                continue;
            }
            this.colorHelper.append(a);
        }
        flushTextRun(e, r, hasLink);
    }


    /**
     * Writes nothing when the buffer is empty, so breaks next to each other produce no empty runs.
     * Clearing afterwards lets the next run start from an empty buffer.
     */
    private void flushTextRun(Element parent, CellRef cellRef, boolean hasLink) {
        if (this.colorHelper.length() > 0) {
            Element identifier = this.context.addChild(parent,"r");
            writeRunProperties(this.context.addChild(identifier, "rPr"), cellRef, hasLink);
            this.context.addChild(identifier, "t").addText(this.colorHelper.toString());
            this.colorHelper.clear();
        }
    }
    /**
     * Most properties are written only when their attribute is present in the run's own attribute
     * array. Absent ones are left for the reader to inherit. Any exception is logged, leaving
     * whatever was already added on the element.
     */
    private void writeRunProperties(Element runProperties, CellRef cellRef, boolean hasLink) {
        try {
            short[] s = cellRef.getAttributeArray(this.chartModel);

            if (this.formatTable.isEastAsian(cellRef)) {
                runProperties.addAttribute("lang", this.context.eastAsiaLang);
                runProperties.addAttribute("altLang", "en-US");
            } else {
                runProperties.addAttribute("lang", "en-US");
                runProperties.addAttribute("altLang", this.context.eastAsiaLang);
            }

            // Font size goes out in hundredths of a point: 10.5 pt gives "1050".
            runProperties.addAttribute("sz", Integer.toString(
                    (int)(100.0F * this.formatTable.getFontSize(cellRef))));
            if (SprmUtil.hasAttribute(s, -306)) {
                if (this.formatTable.isBold(cellRef))
                    runProperties.addAttribute("b", "1");
                else
                    runProperties.addAttribute("b", "0");
            }
            if (SprmUtil.hasAttribute(s, -305)) {
                if (this.formatTable.isItalic(cellRef))
                    runProperties.addAttribute("i", "1");
                else
                    runProperties.addAttribute("i", "0");
            }
            // An explicit colour is written only when no theme colour applies. Otherwise a
            // hyperlink run falls back to blue.
            if (! this.context.getWriterHelper().hasThemeColor(this.formatTable, cellRef) && SprmUtil.hasAttribute(s, -303)) {
                Color color = this.formatTable.getFontColor(cellRef);
                Element solidFillElement = this.context.addChild(runProperties, "solidFill");
                Element srgbElement = this.context.addChild(solidFillElement, "srgbClr");
                srgbElement.addAttribute("val", ColorMapReader.colorToHexOrAuto(color));
            } else if (hasLink) {
                Element solidFillElement = this.context.addChild(runProperties, "solidFill");
                Element srgbElement = this.context.addChild(solidFillElement, "srgbClr");
                srgbElement.addAttribute("val", ColorMapReader.colorToHexOrAuto(Color.BLUE));
            }
            if (SprmUtil.hasAttribute(s, -301)) {
                int underline = this.formatTable.getUnderlineType(cellRef);
                // Underline types outside 0-17 fall back to entry 0. Without an explicit
                // underline, hyperlinks use entry 2.
                if (underline < 0 || underline >= 18) {
                    runProperties.addAttribute("u", ColorNames.UNDERLINE_TYPES[0]);
                } else {
                    runProperties.addAttribute("u", ColorNames.UNDERLINE_TYPES[underline]);
                }
            } else if (hasLink) {
                runProperties.addAttribute("u", ColorNames.UNDERLINE_TYPES[2]);
            }

            if (SprmUtil.hasAttribute(s, -298)) {
                int strike = this.formatTable.getStrikeType(cellRef);
                // Strike and cap types (below) accept 0-2; anything else falls back to entry 0.
                if (strike < 0 || strike >= 3) {
                    runProperties.addAttribute("strike", ColorNames.STRIKE_TYPES[0]);
                } else {
                    runProperties.addAttribute("strike", ColorNames.STRIKE_TYPES[strike]);
                }
            }
            if (SprmUtil.hasAttribute(s, -288)) {
                runProperties.addAttribute("kern", Integer.toString(
                        (int)(this.formatTable.getKerning(cellRef) * 100.0F)));
            }

            if (SprmUtil.hasAttribute(s, -295)) {
                int icap = this.formatTable.getCapsType(cellRef);
                if (icap < 0 || icap >= 3) {
                    runProperties.addAttribute("cap", ColorNames.CAP_TYPES[0]);
                } else {
                    runProperties.addAttribute("cap", ColorNames.CAP_TYPES[icap]);
                }
            }
            if (SprmUtil.hasAttribute(s, -293)) {
                runProperties.addAttribute("spc", Integer.toString(
                        this.formatTable.getIntAttribute(s, -293)));
            }

            if (SprmUtil.hasAttribute(s, -297)) {
                int sup = this.formatTable.getScriptType(cellRef);
                // The baseline is in thousandths of a percent: 1 raises the text by 30%, 2 lowers
                // it by 25%, and any other value resets it to 0.
                if (sup == 1) {
                    runProperties.addAttribute("baseline", "30000");
                } else if (sup == 2) {
                    runProperties.addAttribute("baseline", "-25000");
                } else {
                    runProperties.addAttribute("baseline", "0");
                }

            }
            Relationships dc = null;
            // Only app types 27, 29 and 28 pick a relationships set; any other type passes null to
            // the effect writer.
            if (this.appType == 27) {
                dc = this.defaults.getDocumentRelationships();
            } else if (this.appType == 29) {
                dc = this.defaults.getSpreadsheetRelationships();
            } else if (this.appType == 28) {
                dc = this.defaults.getPresentationRelationships();
            }
            this.context.getWriterHelper().getEffectWriter().writeEffects(runProperties, this.formatTable, cellRef, dc);
            if (SprmUtil.hasAttribute(s, -299)) {

                Element ulfillElement = this.context.addChild(runProperties, "uFill");
                Element srgbElement = this.context.addChild(this.context.addChild(ulfillElement, "solidFill"), "srgbClr");
                srgbElement.addAttribute("val", ColorMapReader.colorToHexOrAuto(
                        this.formatTable.getUnderlineColor(cellRef)));
            }

            // The font elements are added last, after fills, effects and uFill, in the order
            // latin, ea, cs, sym, which DrawingML requires inside rPr.
            this.context.addChild(runProperties, "latin").addAttribute("typeface",
                    this.formatTable.getLatinFontName(cellRef));
            this.context.addChild(runProperties,"ea").addAttribute("typeface",
                    this.formatTable.getEastAsianFontName(cellRef));

            if (SprmUtil.hasAttribute(s, 108)) {
                this.context.addChild(runProperties, "cs").addAttribute("typeface",
                        this.formatTable.getComplexFontName(cellRef));
            }

            if (SprmUtil.hasAttribute(s, 109)) {
                this.context.addChild(runProperties, "sym").addAttribute("typeface",
                        this.formatTable.getSymbolFontName(cellRef));
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    protected void writePresetGeometry(ISolidObject imageObj, Element spPr, Namespace ns) {
        int shapeType = ((WordArtAttributes) imageObj.getShapeByPointer()).getShapeType();
        // prst is set only for types 1-40, which map to entries 0-39. avLst is always added, even
        // when there are no adjust values.
        if (shapeType > 0 && shapeType <= 40) {
            spPr.addAttribute("prst", ColorNames.PRESET_SHAPES[shapeType - 1]);
        }
        Element avLst = spPr.addElement(new QName("avLst", ns));
        int[] adj = imageObj.getShapeByPointer().getAdj();
        if (adj != null) writeIntGuides(adj, shapeType, avLst, ns);

    }

    /**
     * Each '\r'-separated piece becomes its own paragraph. endParaRPr goes on the last paragraph
     * written, which always exists because writeParagraph runs at least once.
     */
    protected void writeWordArtText(Element spPr, ISolidObject imageObj) {
        WordArtAttributes attr = (WordArtAttributes) imageObj.getShapeByPointer();
        Element element = null;
        String str = attr.getText();
        String[] strs = splitParagraphs(str);
        if (strs != null && strs.length > 1) {
            for (String s1 : strs) {
                element = writeParagraph(spPr, imageObj, attr, s1);
            }
        } else {
            element = writeParagraph(spPr, imageObj, attr, str);
        }
        Element endParaRPr = this.context.addChild(element, "endParaRPr");
        writeWordArtRunProperties(endParaRPr, imageObj, attr, null);
    }


    /**
     * Splits on '\r'. A trailing '\r' adds no empty last piece: "a\r" gives ["a"], while "a\r\rb"
     * gives ["a", "", "b"]. An empty string gives null.
     */
    private String[] splitParagraphs(String str) {
        if (str.length() <= 0) {
            return null;
        }
        List<String> contents = new ArrayList<>();
        StringBuffer buffer = new StringBuffer();
        int length = str.length();
        for (int i = 0; i < length; i++) {
            if (str.charAt(i) != '\r') {
                buffer.append(str.charAt(i));
                if (i + 1 == length) {
                    contents.add(buffer.toString());
                }
            } else {
                contents.add(buffer.toString());
                buffer = new StringBuffer();
            }
        }
        if (contents.size() > 0) {
            return contents.toArray(new String[contents.size()]);
        }
        return null;
    }


    private Element writeParagraph(Element spPr, ISolidObject imageObj, WordArtAttributes attr,
                                   String text) {
        Element paragraph = this.context.addChild(spPr, "p");
        Element pPr = this.context.addChild(paragraph, "pPr");
        int hAlign = attr.getAlignment();
        // Alignment values outside 1-4 leave algn unset.
        switch (hAlign) {
            case 1:
                pPr.addAttribute("algn", "l");
                break;

            case 2:
                pPr.addAttribute("algn", "ctr");
                break;

            case 3:
                pPr.addAttribute("algn", "r");
                break;

            case 4:
                pPr.addAttribute("algn", "just");
                break;
        }
        if (this.appType == 27)
            pPr.addAttribute("rtl", "0");
        if (attr.isAutoFontAlign()) {
            pPr.addAttribute("fontAlgn", "auto");
        }

        if (this.appType == 27) {
            this.context.addChild(pPr, "buNone");
        }

        Element r = this.context.addChild(paragraph, "r");
        Element rPr = this.context.addChild(r, "rPr");
        writeWordArtRunProperties(rPr, imageObj, attr, text);
        Element t = this.context.addChild(r, "t");
        if (FontUtils.isSymbolFont(attr.getTextFont().getFamily())) {
            StringBuffer buffer = new StringBuffer();
            int len = text.length();
            for (int k = 0; k < len; k++) {
                char character = text.charAt(k);
                // symbol fonts map their glyphs into the U+F000 private-use range
                if (character > ' ' && character < '\u00ff') {
                    character += 61440;
                }
                buffer.append((char) character);
            }
            text = buffer.toString();
        }
        // Only one trailing CR or LF is removed.
        if (text.length() > 0) {
            byte[] buffer = text.getBytes();
            if (buffer[buffer.length - 1] == 13 || buffer[buffer.length - 1] == 10) {
                text = text.substring(0, text.length() - 1);
            }
        }
        t.addText(text);
        return paragraph;
    }

    /**
     * Converts stored adjust values into DrawingML guide values. For shape types 9-12 (single
     * value) and 13-16 (first value) the input is a 16.16 fixed-point angle: 5898240 / 65536 =
     * 90.0, times 60000 gives "val 5400000". A negative angle is shifted by 360 first, so -90
     * becomes 270. Other values are scaled from a 21600 range to 100000: 10800 gives "val 50000".
     */
    private void writeIntGuides(int[] adj, int shapeType, Element avLst, Namespace ns) {
        int total = 0;
        if (adj.length == 1) {
            if (shapeType == 9 || shapeType == 10 || shapeType == 11 || shapeType == 12) {
                float total_temp = adj[0] / 65536.0F;
                if (total_temp < 0.0F) {
                    total_temp += 360.0F;
                }
                total = (int) (total_temp * 60000.0F);
            } else {
                total = (int) (adj[0] / 21600.0F * 100000.0F);
            }
            Element gd = avLst.addElement(new QName("gd", ns));
            gd.addAttribute("name", "adj");
            gd.addAttribute("fmla", new StringBuilder().append("val ").append(total).toString());
        } else {
            for (int i = 0; i < adj.length; i++) {
                total = 0;
                // For types 13-16 only the first two values are converted; the second is scaled
                // from a 10800 range, so 5400 gives 50000. Any further values are written as "val
                // 0" because total is reset each pass.
                if (shapeType == 13 || shapeType == 14 || shapeType == 15 || shapeType == 16) {
                    if (i == 0) {
                        float total_temp = adj[0] / 65536.0F;
                        if (total_temp < 0.0F) {
                            total_temp += 360.0F;
                        }
                        total = (int) (total_temp * 60000.0F);
                    } else if (i == 1) {
                        total = (int) (adj[1] / 10800.0F * 100000.0F);
                    }
                } else {
                    // The long multiplication keeps adj[i] * 100000 from overflowing int before
                    // the division.
                    total = (int) (adj[i] * 100000L / 21600.0F);
                    // For types 21-24 the second guide is shifted down by 50000, so a centred
                    // 10800 becomes 0.
                    if ((shapeType == 21 || shapeType == 22 || shapeType == 23
                            || shapeType == 24) && i == 1) {
                        total -= 50000;
                    }
                }
                Element gd = avLst.addElement(new QName("gd", ns));
                gd.addAttribute("name", new StringBuilder().append("adj").append(i + 1).toString());
                gd.addAttribute("fmla", new StringBuilder().append("val ").append(total).toString());
            }
        }

    }

    /**
     * Same mapping as writeIntGuides, but the input is already a fraction: 0.5 gives 50000, and an
     * angle of 1.5 on types 9-12 gives 90000. Returning early means no empty avLst is added for
     * null or empty input or shapeType -1.
     */
    public void writeFloatAvList(Element spPr, float[] adj, int shapeType, Namespace ns) {
        if (adj == null || adj.length == 0 || shapeType == -1) {
            return;
        }
        int total = 0;
        Element avLst = spPr.addElement(new QName("avLst", ns));

        if (adj.length == 1) {
            if (shapeType >= 9 && shapeType <= 12) {
                total = (int) (adj[0] * 60000.0F);
            } else {
                total = (int) (adj[0] * 100000.0F);
            }
            Element gd = avLst.addElement(new QName("gd", ns));
            gd.addAttribute("name", "adj");
            gd.addAttribute("fmla", new StringBuilder().append("val ").append(total).toString());
        } else {
            int len = adj.length;
            for (int i = 0; i < len; i++) {

                if (shapeType >= 13 && shapeType <= 16 && i == 0) {
                    total = (int) (adj[i] * 60000.0F);
                } else if (shapeType >= 21 && shapeType <= 24 && i == 1) {
                    total = (int) (adj[i] * 100000.0F) - 50000;
                } else {
                    total = (int) (adj[i] * 100000.0F);
                }
                Element gd = avLst.addElement(new QName("gd", ns));
                gd.addAttribute("name", new StringBuilder().append("adj").append(i + 1).toString());
                gd.addAttribute("fmla", new StringBuilder().append("val ").append(total).toString());
            }
        }
    }

    private void writeWordArtRunProperties(Element rPr, ISolidObject imageObj, WordArtAttributes attr,
                                           String text) {
        // Text is tagged zh-CN only when its first character is in the Chinese charset; empty or
        // null text gets en-US.
        if (text != null && text.length() > 0 && FontUtils.isInCharset(text.charAt(0), FontUtils.CHINESE_CHARSET)) {
            rPr.addAttribute("lang", "zh-CN");
            rPr.addAttribute("altLang", "en-US");
        } else {
            rPr.addAttribute("lang", "en-US");
            rPr.addAttribute("altLang", "zh-CN");
        }

        // The size is rounded to whole points before scaling: 10.6 becomes 11, giving "1100".
        rPr.addAttribute("sz", String.valueOf((int) (attr.getFontSize() + 0.5D) * 100));
        if (attr.isBold()) {
            rPr.addAttribute("b", "1");
        }
        if (attr.isItalic()) {
            rPr.addAttribute("i", "1");
        }
        if (attr.isKerned()) {
            rPr.addAttribute("kern", "10");
        }

        int value = getSpacingValue(attr);
        if (value != -1) {
            rPr.addAttribute("spc", String.valueOf(value));
        }
        if (attr.isNormalizeHeight()) {
            rPr.addAttribute("normalizeH", "1");
        }
        this.defaults.writeTextOutline(rPr, imageObj);
        this.defaults.writeTextEffects(rPr, imageObj);


        // The solid fill is written only when no WordArt fill was written.
        if (!this.context.getWriterHelper().writeWordArtFill(imageObj, rPr))
            this.defaults.writeSolidTextFill(rPr, imageObj);

        String fontName = attr.getTextFont().getName();
        this.context.addChild(rPr, "latin").addAttribute("typeface", fontName);
        this.context.addChild(rPr, "ea").addAttribute("typeface", fontName);
    }

    /**
     * Only the listed preset spacings map to an spc value, in hundredths of a point (0.8 gives
     * -360). 1.0 and any other value give -1, so no spc is written.
     */
    private int getSpacingValue(WordArtAttributes attr) {
        float spaing = attr.getSpacing();
        int value = -1;
        if (spaing == 0.8F) {
            value = -360;
        } else if (spaing == 0.9F) {
            value = -180;
        } else if (spaing == 1.0F) {
            value = -1;
        } else if (spaing == 1.2F){
             value = 720;
        }else if (spaing == 1.5F) {
            value = 1800;
        }

        return value;
    }

    protected boolean isFreeTableObject(ISolidObject imageObj) {
        return (imageObj.getObjectType() == 7) && (imageObj.isPGFreeTable());
    }

    /**
     * Returns null when no map has been set, rather than failing.
     */
    protected String lookupString(int key) {
        if (this.cache == null) {
            return null;
        }
        return (String) this.cache.get(key);
    }


    protected ISolidObject lookupObjectByName(String key) {
        if (this.lookup == null) {
            return null;
        }
        return (ISolidObject) this.lookup.get(key);
    }

    protected ISolidObject lookupObjectById(int lid) {
        if (this.context == null || this.context.pageSource == null) return null;

        return (ISolidObject) (this.context.pageSource.getObject(49, lid));
    }

    protected void writeCreationId(Element targetElement, String id) {
        // A null target is silently ignored.
        if (targetElement == null) return;
        Element extLst = this.context.addQualifiedChild(targetElement, "extLst");
        Element ext = this.context.addQualifiedChild(extLst,"ext");
        ext.addAttribute("uri", "{BB962C8B-B14F-4D97-AF65-F5344CB8AC3E}");
        Element element = ext.addElement(new QName("creationId", this.context.creationIdNamespace));
        // no id given: generate one
        if (("".equals(id))) {
            id = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
        }

        element.addAttribute("val", id);
    }

    /**
     * Adds the VML shape layout and a shared shape type. Shapes refer to this definition by its
     * id, so the id and spt value must stay in step.
     */
    protected void writeShapeDefaults(Element documentRoot) {
        Element layout = documentRoot.addElement(new QName("shapelayout", this.context.officeNamespace));
        layout.addAttribute(new QName("ext", getVmlNamespace()), "edit");
        Element idmap = layout.addElement(new QName("idmap", this.context.officeNamespace));
        idmap.addAttribute(new QName("ext", getVmlNamespace()), "edit");
        idmap.addAttribute("data", "1");
        Element type = documentRoot.addElement(new QName("shapetype", getVmlNamespace()));
        type.addAttribute("id", "_x0000_t202");
        type.addAttribute("coordsize", "21600, 21600");
        type.addAttribute(new QName("spt", this.context.officeNamespace), "202");
        type.addAttribute("path", "m,l,21600r21600,l21600,xe");
        Element stroke = type.addElement(new QName("stroke", getVmlNamespace()));
        stroke.addAttribute("joinstyle", "miter");
        Element path = type.addElement(new QName("path", getVmlNamespace()));
        path.addAttribute("gradientshapeok", "t");
        path.addAttribute(new QName("connecttype", this.context.officeNamespace), "rect");
    }

    /**
     * Created on first use and reused afterwards, so every element shares one namespace instance.
     */
    protected Namespace getVmlNamespace() {
        if (this.defaultNamespace == null) {
            this.defaultNamespace = new Namespace("v", "urn:schemas-microsoft-com:vml");
        }
        return this.defaultNamespace;
    }

    protected Namespace getExcelNamespace() {
        if (this.namespace == null) {
            this.namespace = new Namespace("x", "urn:schemas-microsoft-com:office:excel");
        }
        return this.namespace;
    }

    /**
     * This sets drawingContext, not the field returned by getLayout.
     */
    public void setPrimaryLayout(Relationships layout) {
        this.drawingContext = layout;
    }

    public void setLayout(Relationships layout) {
        this.layout = layout;
    }

    public Relationships getLayout() {
        return this.layout;
    }

    /**
     * A placeholder of these types counts as empty when it has no content, or holds a picture
     * without image data.
     */
    private boolean isEmptyPlaceholder(ISolidObject imageObj) {
        if (imageObj.getObjectType() == 0 && (imageObj.getPlaceHolderType() == 22
                || imageObj.getPlaceHolderType() == 29)) {
            SolidContentInterface content = imageObj.getDataByPointer();
            if (content == null) {
                return true;
            }
            if ((content instanceof PictureObject)
                    && ((PictureObject) content).getImageData() == null)
                return true;
        }
        return false;
    }

    private boolean isEmptyDateField(ISolidObject imageObj) {
        int type = imageObj.getObjectType();
        if (((type == 5) || (type == 6)) && (imageObj.getPlaceHolderType() == 24)
                && (!imageObj.hasContent())) {
            return true;
        }
        return false;
    }

    private boolean isEmptyChartPlaceholder(ISolidObject imageObj) {
        if ((imageObj.getObjectType() == 14)
                && (imageObj.getPlaceHolderType() == 20) && (!imageObj.hasContent())) {
            return true;
        }
        return false;
    }
}
