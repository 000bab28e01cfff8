package app.export.html;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

// Writes VML shapes, backgrounds and connector rules into exported HTML.
public class BackgroundWriter {
    protected boolean inline;
    private int currentIndex;
    private String lengthUnit = "pt";
    private WordHtmlExporter context;
    private HtmlTableExporter context2;
    private int exportMode;
    private ISolidObject currentObject;
    private app.slide.layout.SheetModel context3;
    private emo.interfaces.spreadsheet.SheetModel2 sheet;
    protected int defaultFlags = 1026;
    private emo.doors.IntMap connectorMap;
    private String name;
    protected ExportContext namespace;
    private PresentationExporter drawing;
    private SheetHtmlExporter commentAlignment;
    private PageUpdateTask chartHolder;
    private boolean inExcel;
    private boolean layoutDirty;
    private int counter;
    private int depth;
    private int unitCount;
    private emo.doors.IntMap idMap;
    private HashMap objectMap;
    private boolean useRelativePaths;
    private boolean pending;
    protected HashMap styleMap;
    private boolean finished;
    protected boolean exporting;
    protected int sizeMode = 2;
    private boolean suppressStyle;
    public static boolean serverMode;
    private String prefix;
    private Vector pathList;
    protected boolean modified;

    public BackgroundWriter(int mode, ExportContext ctx) {
        this(mode, ctx, null);
    }

    public BackgroundWriter(int mode, ExportContext ctx, Object target) {
        initialize(mode, ctx, target);
    }

    public void initialize(int mode, ExportContext ctx, Object target) {
        this.exportMode = mode;
        namespace = ctx;
        pending = false;

        if (target == null) {
            context = null;
            commentAlignment = null;
            chartHolder = null;
            context2 = null;
        } else if (mode == 2 || mode == 8) {
            // The flag tableExport decides which exporter type the target is cast to. A target of
            // the other type fails with ClassCastException.
            if (namespace.tableExport) {
                context2 = (HtmlTableExporter) target;
            } else {
                context = (WordHtmlExporter) target;
            }
        } else if (mode == 1) {
            // In mode 1 the target is either a sheet exporter or a page update task. Other modes
            // keep no target.
            if (target instanceof SheetHtmlExporter) {
                commentAlignment = (SheetHtmlExporter) target;
            } else {
                chartHolder = (PageUpdateTask) target;
            }
        }

        currentObject = null;
        useRelativePaths = false;

        if (mode == 2) {
            useRelativePaths = true;
        } else if (mode == 8) {
            // Mode 8 is handled exactly like mode 2 when the target is chosen above. Its only
            // difference is that useRelativePaths stays false, because only mode 2 sets it.
            exportMode = 2;
        }
    }

    public void reset() {
        // Restores the id counter to its initial value and drops the connector ids.
        defaultFlags = 1026;
        if (connectorMap != null) {
            connectorMap.clear();
        }
    }

    protected void beginShape(emo.system.AppContext2 appCtx, Element element, ISolidObject object, boolean excelMode, int level, int units) {
        int oldId = -1;
        if (sheet != null) {
            oldId = sheet.getSheetId();
        }

        // Precondition: at least one of commentAlignment or chartHolder must be set, which means
        // mode 1 with a non-null target. Otherwise chartHolder.sheet throws a
        // NullPointerException.
        sheet = commentAlignment != null ? commentAlignment.sheet : chartHolder.sheet;
        // Switching to another sheet clears layoutDirty and counter. On the first call oldId is
        // -1, so any real sheet id counts as a switch.
        if (commentAlignment != null && commentAlignment.sheet.getSheetId() != oldId ||
                chartHolder != null && chartHolder.sheet.getSheetId() != oldId) {
            layoutDirty = false;
            counter = 0;
        }

        inExcel = excelMode;
        // layoutDirty is set here for Excel mode and is cleared only when the sheet changes.
        if (inExcel) {
            layoutDirty = true;
        }

        depth = level;
        unitCount = units;
        writeObject(appCtx, element, object, false);
    }

    private String resolveRuleSheet(String name) {
        if (name != null && sheet != null) {
            Vector vector = sheet.getBook().getClipboards();
            if (vector != null && vector.size() > 0) {
                // Clipboards are searched newest first. A match whose copy formats are empty does
                // not end the search.
                for (int i = vector.size() - 1; i >= 0; --i) {
                    emo.interfaces.spreadsheet.SheetClipboard clipboard
                            = (emo.interfaces.spreadsheet.SheetClipboard) vector.elementAt(i);

                    if (name.equals(clipboard.getHtml())) {
                        app.format2.CellRange[] ranges = clipboard.getCopyFormats(sheet);
                        if (ranges != null && ranges.length > 0) {
                            return findSheetLabel(ranges[0].sheetName);
                        }
                    }
                }
            }
        }

        return null;
    }

    private String findSheetLabel(String name) {
        Vector sheets = sheet.getBook().getSheets();
        if (sheets != null && sheets.size() > 0) {
            // Returns a 1-based label for the sheet, for example "Sheet3" for the third sheet.
            // With duplicate names, the last matching sheet wins.
            for (int i = sheets.size() - 1; i >= 0; --i) {
                if (name.equals(((emo.interfaces.spreadsheet.SheetModel2) sheets.elementAt(i)).getName())) {
                    return new StringBuilder("Sheet").append(i + 1).toString();
                }
            }
        }
        return null;
    }

    protected void writeSheet(emo.system.AppContext2 appCtx, Element element, app.slide.layout.SheetModel sheetModel, PresentationExporter exporter) {
        context3 = sheetModel;
        drawing = exporter;
        indexComments(context3);

        int kind = context3.getKind();
        // Kinds 0 to 2 map to mode 4, kinds 3 and 5 to mode 7, and kind 4 to mode 5. Any other
        // kind keeps the current mode.
        if (kind == 0 || kind == 1 || kind == 2) {
            exportMode = 4;
        } else if (kind == 3 || kind == 5) {
            exportMode = 7;
        } else if (kind == 4) {
            exportMode = 5;
        }

        // Keeps the multiple of 1024 already reached and then adds 1025. From the initial 1026
        // this gives 2049 (1 * 1024 + 1025), and from 3000 it gives 3073. The next background id
        // built from defaultFlags therefore starts a fresh block above any ids used so far.
        defaultFlags = defaultFlags / 1024 * 1024 + 1025;
        // Writes either a plain img or a VML background, never both.
        if (exportMode == 5 && context3.supportsPaint()) {
            writeImage(element);
        } else {
            writeBackground(element, context3.getAttributes(), 268435479, context3.getBackgroundIndex());
        }

        if (kind == 4 && !context3.flagged()) {
            exporter.writeSlideRanges(element, createShapeRanges(element), context3);
        }

        ISolidObject[] objects = context3.getObjects();
        if (objects != null) {
            for (ISolidObject object : objects) {
                // Only top-level objects are written here. Children are reached through their
                // group.
                if (object.getParentObject() == null) {
                    writeObject(appCtx, element, object, false);

                    if (exportMode == 5) {
                        boolean hasContent = true;
                        boolean plainImage = true;
                        int imageFlag = 0;
                        int objectType = object.getObjectType();
                        // Any type in this list, and type 1 without text content, takes the else
                        // branch. There it always gets an image shape, and connectors get no
                        // content. Type 1 with text content is checked individually.
                        if (objectType != 0 && objectType != 17 && objectType != 6 && objectType != 5 && objectType != 12 && objectType != 13 && (objectType != 1 || object.getDataByPointer() instanceof app.editor.input.TextContent) && objectType != 27 && objectType != 24 && objectType != 21 && objectType != 15 && objectType != 2 && !object.isPGFreeTable() && objectType != 3 && objectType != 8 && objectType != 9) {
                            if (object.isGroup()) {
                                hasContent = isComplexObject(object);
                                plainImage = false;
                                // suppressStyle is set by writeObject right after it emits an
                                // image shape for a wrapped group. In that case the group gets no
                                // second image shape here.
                                imageFlag = suppressStyle ? 0 : 1;
                            } else {
                                hasContent = isComplexObject(object);
                                if (!hasContent) {
                                    // A type 1 object with shape type 709 and no complex content
                                    // stays a plain image. Any other object without complex
                                    // content does not.
                                    if (objectType == 1 && object.getShapeType() == 709) {
                                        plainImage = true;
                                    } else {
                                        plainImage = false;
                                    }
                                }

                                if (object != null && object.getDataByPointer() instanceof app.editor.input.TextContent) {
                                    imageFlag = 1;
                                    // Simple type 7 or 1 pictures without complex content get no
                                    // image shape.
                                    if ((objectType == 7 || objectType == 1) &&
                                            !app.drawing.reader.PictureWriter.isComplexObject(object) && !hasContent) {
                                        imageFlag = 0;
                                    }
                                }
                            }
                        } else {
                            plainImage = false;
                            imageFlag = 1;
                            if (game.commonkit.ObjectRenderUtil.isConnectorType(object.getShapeType(), false)) {
                                hasContent = false;
                            }
                        }

                        // Content size is recomputed on the first paint, before the image shape or
                        // the text shape is written.
                        if (object.isFirstPaint()) {
                            object.resetContentSize(exporter.presentation.getRenderContext());
                        }

                        if (imageFlag != 0) {
                            writeImageShape(element, plainImage, hasContent);
                        }

                        if (object != null && object.isComposite()) {
                            exporter.writeGroupShape(object, element);
                        } else if (object.getDataByPointer() instanceof app.editor.input.TextContent) {
                            exporter.writeShape(element, object, null, hasContent);
                        }
                    }
                }
            }
        }
    }

    private void writeImage(Element element) {
        int pictureIndex = context3.getBackgroundIndex();
        // An index of -1 means the sheet has no background picture. Only a picture at level 3 is
        // written.
        if (pictureIndex != -1) {
            emo.doors.AttrTable attrs = context3.getAttributes();
            if (game.commonkit.CellAttributes3.isFlag(attrs, 268435479, pictureIndex)
                    && game.commonkit.CellAttributes3.getLevel(attrs, 268435479, pictureIndex) == 3) {
                String path = game.commonkit.PathUtil.toFilePath(game.commonkit.CellAttributes3.getRichTextFallback(attrs, 268435479, pictureIndex), 3);
                if (path == null || path.length() == 0) {
                    return;
                }

                // For .wmz and .emz files nothing is written, and no VML background is written in
                // its place.
                if (path.endsWith(".wmz") || path.endsWith(".emz")) {
                    return;
                }

                String url = namespace.copyResource(path, useRelativePaths);
                namespace.addResourceName(url.substring(url.lastIndexOf(File.separator) + 1));

                Element img = element.addElement("img");
                img.addAttribute("src", url);
                img.addAttribute(new QName("shapes", namespace.vmlNamespace), "null");

                DefaultIValue value = new DefaultIValue();
                value.addAttribute("position", "absolute");
                value.addAttribute("top", "0%");
                value.addAttribute("left", "0%");
                value.addAttribute("width", "100.0%");
                value.addAttribute("height", "100.0%");
                img.add(new CompoundAttribute("STYLE", value));
            }
        }
    }

    /**
     * A group is complex when any child is complex or has type 0. A group with a null child array
     * is not complex.
     */
    protected boolean isComplexObject(ISolidObject object) {
        if (object != null) {
            if (object.isGroup()) {
                ISolidObject[] objects = object.getObjects();
                if (objects == null) {
                    return false;
                }

                int max = objects.length;
                for (int i = 0; i < max; i++) {
                    if (this.isComplexObject(objects[i])) {
                        return true;
                    }
                    if (objects[i].getObjectType() == 0) {
                        return true;
                    }
                }
            } else if (object.getDataByPointer() instanceof app.editor.input.TextContent) {
                int textAttRow = object.getTextAttRow();
                int textAttLib = object.getTextAttLib();
                emo.doors.AttrTable shareAttLib = object.getShareAttLib();

                int mode = game.commonkit.CellAttributes.getMode(shareAttLib, textAttRow, textAttLib);
                // The mode and rotation checks are skipped for text that is only a line break.
                if (!app.doc.field.FormatUtils.isLineBreakText(
                        (app.editor.input.TextContent) object.getDataByPointer())) {
                    // Modes 0 and -1 count as plain text.
                    if (mode != 0 && mode != -1) {
                        return true;
                    }
                    if (game.commonkit.CellAttributes.isChecked(shareAttLib, textAttRow, textAttLib)
                            && object.getRotateAngle() != 0.0F) {
                        return true;
                    }
                }

                if (drawing != null && app.drawing.reader.PictureWriter.isComplexObject(object)) {
                    return true;
                }

                app.editor.input.TextContent dataByPointer = (app.editor.input.TextContent) object
                        .getDataByPointer();
                // The run-level checks need drawing, which only writeSheet sets. Without it the
                // result is false.
                if (dataByPointer == null || this.drawing == null) {
                    return false;
                }

                app.attrs.RowSpanElement rowSpan = dataByPointer.getOrCreateModel();
                app.style2.WpDocument doc = (app.style2.WpDocument) this.drawing.presentation.getDocument();
                app.doc.model.TextRun run = doc.getTextRun(rowSpan.getStartPosition(doc));
                if (run == null) {
                    return false;
                }

                app.attrs.CellFormat format = doc.getFormat();
                float floatValue = game.commonkit.CellAttributes3.readFloatOrMinusOne(format, run, null);
                int intValue = game.commonkit.CellAttributes3.getIntOrZero526(format, run, null);
                // A positive float value or a positive int value marks the text as complex.
                if (floatValue > 0.0F || intValue > 0) {
                    return true;
                }

                int outline = app.listformat.ListFormatUtil.getOutlineLevel(format, run, null);
                int edge = app.shape.format.ShapeAttributes.getEdgeMode(format, run, null);
                int alpha = app.shape.format.ShapeAttributes.getBackgroundAlpha(format, run, null);
                if (outline > 0 || edge != 0 || alpha != 0) {
                    return true;
                }
            } else {
                // JalsaLio, organization charts and types 15 and 17 are always complex.
                if (object.isJalsaLio()) {
                    return true;
                }
                if (object.isOrganization()) {
                    return true;
                }
                if (object.getObjectType() == 15) {
                    return true;
                }
                if (object.getObjectType() == 17) {
                    return true;
                }
            }
        }
        return false;
    }

    public void writeObject(emo.system.AppContext2 appCtx, Element element, ISolidObject object, boolean flag) {
        // Objects without a shape are skipped completely.
        if (object != null && object.getShapeByPointer() != null) {
            if (namespace.tableExport) {
                this.useRelativePaths = true;
            }

            this.currentObject = object;
            if (styleMap == null) {
                styleMap = new HashMap();
            }

            // The render flag is set for the whole export of this object and is cleared in
            // finally, even on failure. Exceptions are logged, so anything already added to the
            // element remains.
            app.drawing.reader.ObjectLayouter.setFlagForObject(object, true);
            try {
                Element target = null;
                int objectType = object.getObjectType();
                if (exportMode == 4) {
                    // Types 8, 31 and 32, and any object the presentation exporter wants as an
                    // image fallback, are placed inside an "[if !vml]" conditional comment.
                    if (objectType == 8 || objectType == 31
                            || (drawing != null && drawing.needsImageFallback(object))
                            || objectType == 32) {
                        target = element.addIFComment("[if !vml]")
                                .addElement(new QName("SHAPERANGE", namespace.shapeRangeNamespace));
                    } else {
                        target = element.addElement(new QName("SHAPERANGE", namespace.shapeRangeNamespace));
                    }
                } else if (exportMode == 5 || exportMode == 6) {
                    target = element;
                } else if (exportMode == 3 || exportMode == 7) {
                    if (objectType == 8 || objectType == 31
                            || (drawing != null && drawing.needsImageFallback(object))
                            || objectType == 32) {
                        target = element.addIFComment("[if !vml]");
                    } else {
                        target = element;
                    }
                } else if (this.exportMode == 1 && objectType == 10) {
                    target = element.addIFComment("[if gte mso 9]").addElement("xml");
                } else if (inExcel) {
                    target = element.addIFComment("[if excel]");
                } else if (inline) {
                    target = element;
                } else {
                    target = element.addIFComment("[if gte vml 1]");
                }

                // A wrapblock is added only in mode 2 and only for layout type 3.
                if (exportMode == 2 && object.getLayoutType() == 3) {
                    target = target.addElement(new QName("wrapblock", namespace.officeNamespace));
                }

                boolean groupWrap = false;
                if (objectType == 22 || objectType == 21) {
                    if (exportMode == 5 && isComplexObject(object)) {
                        groupWrap = true;
                    }

                    Element groupElement = writeGroupElement(appCtx, target, object, false, groupWrap);
                    if (exportMode == 2) {
                        writeTextWrap(groupElement, object);
                        if (object.isAnchorLock()) {
                            groupElement.addElement(new QName("anchorlock", namespace.wordNamespace));
                        }
                    } else if (exportMode == 1 && object.getHide() == 2) {
                        Element clientData = groupElement.addElement(new QName("ClientData", namespace.excelNamespace));
                        clientData.addAttribute("ObjectType", "Group");
                        // Builds the Excel anchor as eight comma-separated values with a leading
                        // space: start column, start horizontal scale, start row, start vertical
                        // scale, then the same four for the end. Scales are rounded, for example "
                        // 2, 15, 4, 0, 5, 30, 9, 12".
                        String text1 = new StringBuilder(String.valueOf(" "))
                                .append(object.getStartColumn()).append(", ").toString();
                        String text2 = new StringBuilder(String.valueOf(text1))
                                .append(Math.round(object.getStartCellHorScale())).append(", ").toString();
                        String text3 = new StringBuilder(String.valueOf(text2))
                                .append(object.getStartRow()).append(", ").toString();
                        String text4 = new StringBuilder(String.valueOf(text3))
                                .append(Math.round(object.getStartCellVerScale())).append(", ").toString();
                        String text5 = new StringBuilder(String.valueOf(text4))
                                .append(object.getEndColumn()).append(", ").toString();
                        String text6 = new StringBuilder(String.valueOf(text5))
                                .append(Math.round(object.getEndCellHorScale())).append(", ").toString();
                        String text7 = new StringBuilder(String.valueOf(text6))
                                .append(object.getEndRow()).append(", ").toString();
                        String text8 = new StringBuilder(String.valueOf(text7))
                                .append(Math.round(object.getEndCellVerScale())).toString();
                        clientData.addElement(new QName("Anchor", namespace.excelNamespace)).addText(text8);
                    }
                } else {
                    // A shapetype is skipped for the same fallback types, and also for type 1 with
                    // shape type 100.
                    if (objectType != 8 && objectType != 31 && (objectType != 1
                            || object.getShapeType() != 100) && (drawing == null || !this.drawing.needsImageFallback(object))
                            && objectType != 32) {
                        writeShapeType(target, flag);
                    }
                    writeShape(appCtx, target, false);
                }

                // The image shape is written in mode 1 (except type 10), in mode 2 unless inline,
                // or for a wrapped group. It is skipped when runMode is 2. A wrapped group puts
                // the image inside its own target rather than in the outer element.
                if (this.exportMode == 1 && objectType != 10
                        || this.exportMode == 2 && !inline || groupWrap) {
                    if (appCtx.runMode != 2) {
                        this.currentObject = object;
                        writeImageShape(groupWrap ? target : element, true, true);
                        this.suppressStyle = true;
                    }
                }

                // Caret style is reset for every editor in pathList, from the last one to the
                // first.
                if (this.pathList != null && this.pathList.size() != 0) {
                    int size = this.pathList.size();
                    while (--size >= 0) {
                        ((app.doc.util.TextEditor) this.pathList.get(size)).setCaretStyleC(1);
                    }
                }

                byte layoutType = object.getLayoutType();
                // Layout types 4 and 5 switch the Word exporter into compactMode2.
                if (this.context != null && (layoutType == 4 || layoutType == 5)) {
                    this.context.compactMode2 = true;
                }
            } catch (Exception e) {
                app.drawing.reader.ObjectLayouter.logException(e);
            } finally {
                app.drawing.reader.ObjectLayouter.setFlagForObject(object, false);
            }
        }
    }

    public String writeBackground(Element element, emo.doors.AttrTable attrs, int key, int index) {
        boolean show = false;
        // Mode 1 never writes a background, and a negative index means there is none. In both
        // cases null is returned.
        if (exportMode != 1 && index >= 0) {
            show = true;
        }

        if (show) {
            Element bg = null;
            if (exportMode == 2) {
                bg = element.addIFComment("[if gte mso 9]").addElement(new QName("BACKGROUND", namespace.vmlNamespace));
                // Mode 2 always uses the fixed id "_x0000_s1025". The other VML modes consume
                // defaultFlags and advance it by one for each background.
                bg.addAttribute("id", "_x0000_s1025");
            } else if (exportMode == 3 || exportMode == 4 || exportMode == 5 || exportMode == 6 || exportMode == 7) {
                bg = element.addElement(new QName("BACKGROUND", namespace.vmlNamespace));
                bg.addAttribute("id", new StringBuilder("_x0000_s").append(defaultFlags++).toString());
            } else {
                return null;
            }

            // An explicit fillColor is written only when the level is -1. When wrap text is set,
            // the window background color replaces the stored color.
            if (game.commonkit.CellAttributes3.isFlag(attrs, key, index)
                    && game.commonkit.CellAttributes3.getLevel(attrs, key, index) == -1) {
                Color defaultColor = game.commonkit.ColorUtil.DEFAULT_COLOR;
                Color fillColor;
                if (game.commonkit.CellAttributes3.isWrapText(attrs, key, index)) {
                    fillColor = UIConstants.WINDOW_BACKCOLOR;
                } else {
                    fillColor = game.commonkit.CellAttributes3.getColor2(attrs, key, index);
                }
                bg.addAttribute("fillColor",
                        this.colorToString(fillColor, game.commonkit.CellAttributes3.getBorderSide(attrs, key, index), "white"));
            }

            Element fill = bg.addElement(new QName("FILL", namespace.vmlNamespace));
            try {
                // The FILL element stays only when writeFillAttributes reports success. If it
                // returns false or throws, the element is taken out again, and the exception is
                // logged instead of propagated.
                if (!writeFillAttributes(fill, attrs, key, index)) {
                    bg.remove(fill);
                }
            } catch (Exception e) {
                bg.remove(fill);
                app.drawing.reader.ObjectLayouter.logException(e);
            }

            return fill.attributeValue("src");
        }

        return null;
    }

    public void writeShapeLayout(Element element, emo.doors.DoorData data) {
        if (element == null) {
            return;
        }

        // Rules are written only when the list in slot 49 has at least one entry and connector ids
        // exist.
        int count = data.getFlags(49);
        if (count >= 1 && this.connectorMap != null) {
            Element rules = element.addIFComment("[if gte mso 9]").addElement("xml")
                    .addElement(new QName("SHAPELAYOUT", namespace.officeNamespace))
                    .addElement(new QName("RULES", namespace.officeNamespace));

            for (int i = 0; i < count; ++i) {
                ISolidObject object = (ISolidObject) data.getAt(49, i);
                if (object != null && !object.isComposite() && game.commonkit.ObjectRenderUtil.isConnectorType(object.getShapeType(), false)) {
                    // The RULES container is already emitted at this point, even if no entry in
                    // the list turns out to be a connector.
                    writeConnectorRule(object, rules, i);
                }
            }
        }
    }

    private void writeConnectorRule(ISolidObject object, Element parent, int index) {
        Element rule = parent.addElement(new QName("R", namespace.officeNamespace));
        rule.addAttribute("type", "connector");
        rule.addAttribute("id", new StringBuilder("V:Rule").append(index).toString());
        // Rule ids use the loop position i, not a count of connectors. Connectors at positions 0
        // and 3 give "V:Rule0" and "V:Rule3". Every idref is looked up by column number in
        // connectorMap.
        rule.addAttribute("idref", (String) this.connectorMap.get(object.getColumnNumber()));

        app.shape.connector.ConnectorShape2 shape = (app.shape.connector.ConnectorShape2) object.getShapeByPointer();
        ISolidObject startAim = shape.getStartAim();
        // A proxy is added only for an end that is attached to an object. connectloc is that
        // connection's index.
        if (startAim != null) {
            Element proxy = rule.addElement(new QName("PROXY", namespace.officeNamespace));
            proxy.addAttribute("start", "");
            proxy.addAttribute("connectloc", String.valueOf(shape.getStartIndex()));
            proxy.addAttribute("idref", (String) this.connectorMap.get(startAim.getColumnNumber()));
        }

        ISolidObject endAim = shape.getEndAim();
        if (endAim != null) {
            Element proxy = rule.addElement(new QName("PROXY", namespace.officeNamespace));
            proxy.addAttribute("end", "");
            proxy.addAttribute("connectloc", String.valueOf(shape.getEndIndex()));
            proxy.addAttribute("idref", (String) this.connectorMap.get(endAim.getColumnNumber()));
        }
    }
}
