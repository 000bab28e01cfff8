package app.docx.drawing;

import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;

import doc.parse.rtf.ResourceMap;
import app.slide.layout.SheetModel;
import app.ui.frame.MainFrame;
import app.doc.model.DocumentModel;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.io.EXMLWriter;

/**
 * Writes OOXML fragments for drawing objects: embedded OLE files with their relationships and
 * content types, and cell fills (solid, pattern, gradient). After release() the instance cannot be
 * reused.
 */
public class ShapeWriter {
    protected AttrOps defaults;
    private app.tablestyle2.PresentationExporter document;
    private DelayTimer chartRelations;

    private HashMap cache;
    private HashMap lookup;

    private Namespace defaultNamespace;
    private Namespace namespace;

    protected app.office.ooxml.DocumentContext context;
    protected app.office.ooxml.Relationships drawingContext;
    private app.office.ooxml.Relationships layout;

    private HashMap styleMap;
    private HashMap elementCache;
    private ArrayList pendingElements;
    private ArrayList contentTypes;
    private app.office.ooxml.Relationships documentPart;
    private Element rootElement;

    private ArrayList collectedItems;

    private DocumentModel chartModel;

    private MainFrame formatTable;
    private ResourceMap colorHelper;
    private SheetModel canvasContext;
    private int appType;
    private ISolidObject currentObject;
    private EXMLWriter xmlWriter;
    public HashMap attributeMap;

    private String addEmbeddedFile(String fn) {
        // When parts are written directly, every file goes through addPptEmbeddedFile and none of
        // the branches below apply.
        if ((context.writePartsDirectly))
            return addPptEmbeddedFile(fn);

        String relID = null;
        File f = new File(fn);
        if (f.exists()) {
            if (appType == 29) {
                String path = document.getOutputDir() + File.separator
                        + "embeddings";
                app.office.kit.BitFlags.ensureDirectory(path);
                // ole对象
                if (app.office.kit.BitFlags.getPackageType(new File(fn)) > -1) {
                    int index = fn.lastIndexOf(".");
                    String ext = null;
                    if (index != -1) {
                        ext = fn.substring(index + 1);
                    }

                    // A package file without a dot in its name is neither copied nor related, so
                    // the method returns null.
                    if ((ext == null))
                        return relID;

                    if ("xlsx".equalsIgnoreCase(ext) || "xlsm".equalsIgnoreCase(ext) || "docx".equalsIgnoreCase(ext) || "docm".equalsIgnoreCase(ext) ||
                            "dotx".equalsIgnoreCase(ext) || "dotm".equalsIgnoreCase(ext) || "pptx".equalsIgnoreCase(ext) || "pptm".equalsIgnoreCase(ext)) {
                        // The index comes from a shared counter, so every embedded part in one
                        // export gets a distinct name.
                        String tmpID = "oleObject" + document.themeWriter.nextObjectIndex() + "." + ext;
                        app.export.html.ColorParser.copyFile(fn, path + File.separator + tmpID, false);
                        relID = layout.addNewRelationship(
                                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/package", "../embeddings/" + tmpID, null);
                        ArrayList list = document.contentTypes.getExtensions();
                        // Each extension gets a Default content type only once. A package file
                        // whose extension is not in the list above is skipped here and relID stays
                        // null.
                        if (!list.contains(ext)) {
                            if ("xlsx".equalsIgnoreCase(ext)) {
                                document.contentTypes.addDefault(ext, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                            } else if ("xlsm".equalsIgnoreCase(ext)) {
                                document.contentTypes.addDefault(ext, "application/vnd.ms-excel.sheet.macroEnabled.12");
                            } else if ("docx".equalsIgnoreCase(ext)) {
                                document.contentTypes.addDefault(ext, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                            } else if ("docm".equalsIgnoreCase(ext)) {
                                document.contentTypes.addDefault(ext, "application/vnd.ms-word.document.macroEnabled.12");
                            } else if ("dotx".equalsIgnoreCase(ext)) {
                                document.contentTypes.addDefault(ext, "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
                            } else if ("dotm".equalsIgnoreCase(ext)) {
                                document.contentTypes.addDefault(ext, "application/vnd.ms-word.template.macroEnabled.12");
                            } else if ("pptx".equalsIgnoreCase(ext)) {
                                document.contentTypes.addDefault(ext, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
                            } else if ("pptm".equalsIgnoreCase(ext)) {
                                document.contentTypes.addDefault(ext, "application/vnd.ms-powerpoint.presentation.macroEnabled.12");
                            }
                        }
                    }
                } else {
                    String tmpID = "oleObject" + document.themeWriter.nextObjectIndex() + ".bin";
                    app.export.html.ColorParser.copyFile(fn, path + File.separator + tmpID, false);
                    relID = layout.addNewRelationship(
                            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject", "../embeddings/" + tmpID, null);

                    // All .bin parts share a single Default entry for "bin" instead of one
                    // override per part.
                    ArrayList list = document.contentTypes.getExtensions();
                    if (!list.contains("bin")) {
                        document.contentTypes.addDefault("bin", "application/vnd.openxmlformats-officedocument.oleObject");
                    }
                }
            } else if (appType == 27) {
                app.sheet.filter3.ExportContext context = (app.sheet.filter3.ExportContext) this.context;
                String path = context.getSheetDir() + File.separator + "embeddings";
                app.office.kit.BitFlags.ensureDirectory(path);
                // Only package files with one of the eight listed extensions return from inside
                // this block. Package files with any other extension fall through to the .bin path
                // below.
                if (fn != null && (new File(fn)).exists() && app.office.kit.BitFlags.getPackageType(new File(fn)) > -1) {
                    int index = fn.lastIndexOf(".");
                    String ext = null;
                    if (index != -1) {
                        ext = fn.substring(index + 1);
                    }

                    if (ext != null && ("xlsx".equalsIgnoreCase(ext) || "xlsm".equalsIgnoreCase(ext) || "docx".equalsIgnoreCase(ext) || "docm".equalsIgnoreCase(ext) ||
                            "dotx".equalsIgnoreCase(ext) || "dotm".equalsIgnoreCase(ext) || "pptx".equalsIgnoreCase(ext) || "pptm".equalsIgnoreCase(ext))) {
                        String tmpID = "oleObject" + context.cellImageWriter.nextOleIndex() + "." + ext;
                        app.export.html.ColorParser.copyFile(fn, path + File.separator + tmpID, false);
                        relID = context.cellImageWriter.relationships.addNewRelationship(
                                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/package", "../embeddings/" + tmpID, null);
                        ArrayList list = context.contentTypes.getExtensions();
                        if (!list.contains(ext)) {
                            if ("xlsx".equalsIgnoreCase(ext)) {
                                context.contentTypes.addDefault(ext, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                            } else if ("xlsm".equalsIgnoreCase(ext)) {
                                context.contentTypes.addDefault(ext, "application/vnd.ms-excel.sheet.macroEnabled.12");
                            } else if ("docx".equalsIgnoreCase(ext)) {
                                context.contentTypes.addDefault(ext, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                            } else if ("docm".equalsIgnoreCase(ext)) {
                                context.contentTypes.addDefault(ext, "application/vnd.ms-word.document.macroEnabled.12");
                            } else if ("dotx".equalsIgnoreCase(ext)) {
                                context.contentTypes.addDefault(ext, "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
                            } else if ("dotm".equalsIgnoreCase(ext)) {
                                context.contentTypes.addDefault(ext, "application/vnd.ms-word.template.macroEnabled.12");
                            } else if ("pptx".equalsIgnoreCase(ext)) {
                                context.contentTypes.addDefault(ext, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
                            } else if ("pptm".equalsIgnoreCase(ext)) {
                                context.contentTypes.addDefault(ext, "application/vnd.ms-powerpoint.presentation.macroEnabled.12");
                            }
                        }
                        return relID;
                    }

                } else if (fn != null && (new File(fn)).exists()) {
                    // The endsWith test is case-sensitive. A name ending in "xls" with no dot (ext
                    // stays null) also falls through to the .bin path.
                    if (fn.endsWith("xls") || fn.endsWith("doc") || fn.endsWith("ppt")) {
                        int index = fn.lastIndexOf(".");
                        String ext = null;
                        if (index != -1) {
                            ext = fn.substring(index + 1);
                        }

                        if (ext != null) {
                            // These files keep their extension but use the oleObject relationship
                            // type, each extension with its own Default content type.
                            String tmpID = "oleObject" + context.cellImageWriter.nextOleIndex() + "." + ext;
                            app.export.html.ColorParser.copyFile(fn, path + File.separator + tmpID, false);
                            relID = context.cellImageWriter.relationships.addNewRelationship(
                                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject", "../embeddings/" + tmpID, null);
                            ArrayList list = context.contentTypes.getExtensions();
                            if (!list.contains(ext)) {
                                if ("xls".equalsIgnoreCase(ext)) {
                                    context.contentTypes.addDefault(ext, "application/vnd.ms-excel");
                                } else if ("doc".equalsIgnoreCase(ext)) {
                                    context.contentTypes.addDefault(ext, "application/msword");
                                } else if ("ppt".equalsIgnoreCase(ext)) {
                                    context.contentTypes.addDefault(ext, "application/vnd.ms-powerpoint");
                                }
                            }
                            return relID;
                        }
                    }
                }
                // 其余对象按二进制ole对象写出
                String tmpID = "oleObject" + context.cellImageWriter.nextOleIndex() + ".bin";

                app.export.html.ColorParser.copyFile(fn, path + File.separator + tmpID, false);
                relID = context.cellImageWriter.relationships.addNewRelationship(
                        "http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject", "../embeddings/" + tmpID, null);
                // Here each .bin part gets its own Override, keyed by the full part name under
                // /xl/embeddings/.
                context.contentTypes.addOverride("/xl/embeddings/" + tmpID, "application/vnd.openxmlformats-officedocument.oleObject");
            }
        } else if (appType == 29) {
            // 外部链接的对象
            if (fn != null && fn.indexOf("file:///") != -1) {
                int index = fn.indexOf("file:///");
                fn = fn.substring(index);
                relID = layout.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject", fn, "External");
            }
        }
        return relID;
    }

    /**
     * Registers the part through the context rather than copying it into a folder. The part body
     * is the "#RefFile@noEncode" marker followed by a temp-file path holding a copy of the source.
     */
    private String addPptEmbeddedFile(String fn) {
        String relID = null;
        File f = new File(fn);
        if (f.exists() && appType == 29) {
            String tmpID = "oleObject" + document.themeWriter.nextObjectIndex() + ".bin";
            relID = layout.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject",
                    "../embeddings/" + tmpID, null);
            // The relationship and the part exist before the copy is tried, so a failed copy is
            // only logged and relID is still returned.
            Element element = context
                    .addBinaryPart("/ppt/embeddings/" + tmpID,
                            "application/vnd.openxmlformats-officedocument.oleObject", null);
            try {
                String path = app.office.kit.BitFlags.createTempPath(".tmp");
                FileInputStream fis = new FileInputStream(fn);
                FileOutputStream fos = new FileOutputStream(path);
                app.office.kit.EncoderFactory.getInstance().copy(fis, fos);
                fis = null;
                fos = null;
                element.addText("#RefFile@noEncode" + path);
            } catch (Exception e) {
                app.drawing.reader.ObjectLayouter.logException(e);
            }
        }
        return relID;
    }

    /**
     * Returns false and writes nothing when there is no colour. Otherwise it writes entry 0 of
     * PATTERN_TYPES with that colour as foreground.
     */
    protected boolean writeSolidFill(AttrTable attr, int level, int pos, Element filefrag) {

        Color cFore = game.commonkit.CellAttributes3.getColor2(attr, level, pos);
        if (cFore == null) {
            return false;
        }

        Element p = filefrag.addElement("patternFill");
        p.addAttribute("patternType", app.office.ooxml.ColorNames.PATTERN_TYPES[0]);
        Element fgColor = p.addElement("fgColor");
        // Prefixing "FF" to the six hex digits gives a fully opaque ARGB value.
        fgColor.addAttribute("rgb", "FF" + app.office.ooxml.ColorMapReader.rgbToHex6(cFore.getRGB()));
        p.addElement("bgColor").addAttribute("indexed", "64");
        return true;
    }

    /**
     * Returns false only when the source pattern code has no mapping. If the mapped PATTERN_TYPES
     * entry is null, it still returns true although no element was written.
     */
    protected boolean writePatternFill(AttrTable attr, int level, int pos, Element filefrag) {
        int pt = toPatternType(game.commonkit.CellAttributes3.getFirstLineIndent(attr, level, pos));
        if (pt == -1) {
            return false;
        }
        String value = app.office.ooxml.ColorNames.PATTERN_TYPES[pt];
        if (value != null) {
            Element p = filefrag.addElement("patternFill");
            p.addAttribute("patternType", value);
            Color cFore = game.commonkit.CellAttributes3.getFillColor(attr, level, pos);
            // A missing foreground falls back to black. A missing pattern colour means bgColor is
            // left out.
            if (cFore == null) {
                cFore = Color.BLACK;
            }
            Element fgColor = p.addElement("fgColor");
            fgColor
                    .addAttribute("rgb", "FF" + app.office.ooxml.ColorMapReader.rgbToHex6(cFore.getRGB()));
            Color cBack = game.commonkit.CellAttributes3.getPatternColor(attr, level, pos);
            if (cBack != null) {
                Element bgColor = p.addElement("bgColor");
                bgColor.addAttribute("rgb", "FF"
                        + app.office.ooxml.ColorMapReader.rgbToHex6(cBack.getRGB()));

            }
        }
        return true;
    }

    /**
     * Maps a source pattern code to an index into PATTERN_TYPES. Results range from 1 to 17. Index
     * 0 is never produced because writeSolidFill uses it. Unlisted codes return -1. For example,
     * code 1 maps to index 2.
     */
    private int toPatternType(int pt) {
        switch (pt) {
            case 1:
                return 2;

            case 2:
                return 14;

            case 3:
                return 13;

            case 7:
                return 16;

            case 8:
                return 5;
            case 10:
                return 15;
            case 11:
                return 12;
            case 16:
                return 4;
            case 17:
                return 1;
            case 18:
                return 8;
            case 23:
                return 10;

            case 24:
                return 3;
            case 26:
                return 9;
            case 32:
                return 17;
            case 35:
                return 7;
            case 38:
                return 11;
            case 43:
                return 6;
        }
        return -1;
    }

    /**
     * Returns false for gradient flag 0 or 2, for an unknown type, and for an unknown subtype of
     * types 0 to 3. Type selects the direction or shape, and subtype selects the variant.
     */
    protected boolean writeGradientFill(AttrTable attr, int level, int pos, Element filefrag) {

        int grad = game.commonkit.CellAttributes3.getVerticalAlign(attr, level, pos);
        if (grad == 0 || grad == 2) {
            return false;
        }

        int type = game.commonkit.CellAttributes3.getLeftIndent(attr, level, pos);
        int subtype = game.commonkit.CellAttributes3.getGradientVariant(attr, level, pos);
        // Missing colours default to white for the first stop and black for the second.
        Color c1 = game.commonkit.CellAttributes3.getTopColor(attr, level, pos);
        if (c1 == null) {
            c1 = Color.WHITE;
        }
        Color c2 = game.commonkit.CellAttributes3.getLeftColor(attr, level, pos);
        if (c2 == null) {
            c2 = Color.BLACK;
        }
        int angle = -1;
        int nstops = 2;
        if ((type >= 0 && type < 4)) {
            if (type == 0) { // 水平
                // Subtypes 0 and 1 point in opposite directions, so the second angle is always the
                // first plus 180. For type 2 that gives 45 and 225.
                if (subtype == 0) {
                    angle = 90;
                } else if (subtype == 1) {
                    angle = 270;
                } else if (subtype == 2 || subtype == 3) {
                    angle = 90;
                    nstops = 3;
                    if (subtype == 3) {
                        Color c = c1;
                        c1 = c2;
                        c2 = c;
                    }
                }
            } else if (type == 1) { // 垂直
                if (subtype == 0) {
                    angle = 0;
                } else if (subtype == 1) {
                    angle = 180;
                } else if (subtype == 2 || subtype == 3) {
                    angle = 0;
                    nstops = 3;
                    if (subtype == 3) {
                        Color c = c1;
                        c1 = c2;
                        c2 = c;
                    }
                }
            } else if (type == 2) { // 水平向右下
                if (subtype == 0) {
                    angle = 45;
                } else if (subtype == 1) {
                    angle = 225;
                } else if (subtype == 2 || subtype == 3) {
                    angle = 45;
                    nstops = 3;
                    if (subtype == 3) {
                        Color c = c1;
                        c1 = c2;
                        c2 = c;
                    }
                }
            } else if (type == 3) { // 水平向右上
                if (subtype == 0) {
                    angle = 135;
                } else if (subtype == 1) {
                    angle = 315;
                } else if (subtype == 2 || subtype == 3) {
                    angle = 135;
                    nstops = 3;
                    if (subtype == 3) {
                        Color c = c1;
                        c1 = c2;
                        c2 = c;
                    }
                }
            }
            // An angle of -1 means no subtype matched. The type 4/5 test below then fails as well,
            // so the method returns false.
            if (angle != -1) {
                Element p = filefrag.addElement("gradientFill");
                p.addAttribute("degree", String.valueOf(angle));
                if (nstops == 2) {
                    writeGradientStop(p, "0", c1);
                    writeGradientStop(p, "1", c2);
                    return true;
                } else if (nstops == 3) {
                    // The first colour is repeated at position 1 so the fill is symmetric about
                    // 0.5.
                    writeGradientStop(p, "0", c1);
                    writeGradientStop(p, "0.5", c2);
                    writeGradientStop(p, "1", c1);
                    return true;
                }

            }
        }
        if (type == 4 || type == 5) { // 从角落,放射状渐变
            Element p = filefrag.addElement("gradientFill");
            p.addAttribute("type", "path");

            if (type == 4) { // 从角落
                // Subtype 0, or any subtype other than 1 to 3, sets no edges and leaves the path
                // attributes at their defaults.
                if (subtype == 1) {
                    p.addAttribute("left", "1");
                    p.addAttribute("right", "1");
                } else if (subtype == 2) {
                    p.addAttribute("top", "1");
                    p.addAttribute("bottom", "1");
                } else if (subtype == 3) {
                    p.addAttribute("left", "1");
                    p.addAttribute("right", "1");
                    p.addAttribute("top", "1");
                    p.addAttribute("bottom", "1");
                }
                writeGradientStop(p, "0", c1);
                writeGradientStop(p, "1", c2);
            } else if (type == 5) { // 放射状
                // All four edges at 0.5 put the path centre in the middle of the cell. Subtype 1
                // swaps the colours so the gradient runs from the outside in.
                p.addAttribute("left", "0.5");
                p.addAttribute("right", "0.5");
                p.addAttribute("top", "0.5");
                p.addAttribute("bottom", "0.5");
                if (subtype == 1) {
                    Color c = c1;
                    c1 = c2;
                    c2 = c;
                }
                writeGradientStop(p, "0", c1);
                writeGradientStop(p, "1", c2);
            }
            return true;
        }

        return false;
    }

    /**
     * Writes one stop with an opaque ARGB colour. The position is passed as text such as "0",
     * "0.5" or "1".
     */
    private void writeGradientStop(Element gradientStopLst, String pos, Color c) {
        Element gStop = gradientStopLst.addElement("stop");
        gStop.addAttribute("position", pos);
        Element color = gStop.addElement("color");
        color.addAttribute("rgb", "FF" + app.office.ooxml.ColorMapReader.rgbToHex6(c.getRGB()));
    }

    /**
     * Returns the live list rather than a copy. After release() it returns null.
     */
    protected ArrayList getPendingEntries() {
        return pendingElements;
    }

    public ArrayList getContentTypes() {
        return contentTypes;
    }

    protected ArrayList getPendingItems() {
        return collectedItems;
    }

    public app.office.ooxml.Relationships getDocumentPart() {
        return documentPart;
    }

    public void setDocumentPart(app.office.ooxml.Relationships documentPart) {
        this.documentPart = documentPart;
    }

    public void setRootElement(Element rootElement) {
        this.rootElement = rootElement;
    }

    public AttrOps getRenderer() {
        return defaults;
    }

    public void setCanvasContext(SheetModel canvasContext) {
        this.canvasContext = canvasContext;
    }

    /**
     * Clears and drops every cache, and disposes the namespaces and defaults. Later calls fail on
     * the nulled fields; addEmbeddedFile, for instance, dereferences context first.
     */
    public void release() {
        if (this.cache != null) {
            this.cache.clear();
            this.cache = null;
        }
        if (this.lookup != null) {
            this.lookup.clear();
            this.lookup = null;
        }
        this.context = null;
        this.document = null;
        this.chartRelations = null;
        if (this.defaultNamespace != null) {
            this.defaultNamespace.dispose();
            this.defaultNamespace = null;
        }
        if (this.namespace != null) {
            this.namespace.dispose();
            this.namespace = null;
        }
        this.drawingContext = null;
        this.layout = null;
        if (this.defaults != null) {
            this.defaults.dispose();
            this.defaults = null;
        }
        if (this.styleMap != null) {
            this.styleMap.clear();
            this.styleMap = null;
        }
        if (this.elementCache != null) {
            this.elementCache.clear();
            this.elementCache = null;
        }
        if (this.pendingElements != null) {
            this.pendingElements.clear();
            this.pendingElements = null;
        }
        if (this.collectedItems != null) {
            this.collectedItems.clear();
            this.collectedItems = null;
        }
        if (this.attributeMap != null) {
            this.attributeMap.clear();
            this.attributeMap = null;
        }
        this.documentPart = null;
        this.rootElement = null;
        this.chartModel = null;
        this.formatTable = null;
        this.colorHelper = null;
        this.canvasContext = null;
        this.currentObject = null;
        this.xmlWriter = null;
    }
}
