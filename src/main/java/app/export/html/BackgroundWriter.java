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
import game.commonkit.ObjectRenderUtil;
import game.commonkit.PictureFiles;
import emo.commonkit.image.ImageSaver;
import emo.doors.IntObjectTable;
import app.format2.PictureObject;
import app.chart.style.ChartElement;
import app.core.io.DataStream;
import app.editor.input.TextContent;
import app.office.color.BitFlags;
import app.drawing.reader.ChartNameEncoder;
import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.PictureWriter;
import app.hyperlink.dialog.BorderState;
import app.listformat.ShapeAttributes;
import app.shape.JalsaLioShape;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import org.milato.Attribute;
import org.milato.DocumentFactory;
import org.milato.tree.AbstractElement;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.SolidContentInterface;
import emo.doors.AttrTable;
import game.commonkit.CellAttributes3;
import game.commonkit.ImageNames;
import emo.commonkit.image.ImageUtils;
import emo.system.AppContext2;
import app.doc.util.TextEditor;
import app.listformat.ListFormatUtil;
import app.shape.GroupShape;
import app.shape.edit.ShapeUtils;
import animation.effect.AnimationEffect;
import app.shape.ShapeUtil;
import app.shape.connector.ConnectorShape2;
import app.shape.connector.PresetShape;
import emo.graphics.wordart.WordArtShape;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IFormula;
import java.util.ArrayList;
import emo.interfaces.graphics.IAdjustHandler;
import emo.interfaces.graphics.IVector2D;
import app.hyperlink.dialog.ExternalLinks;
import app.view.control.ControlEditor;
import game.commonkit.CellAttributes;
import app.base.measure.convert.UnitScale;
import app.shape.connector.ArcShape;
import app.shape.connector.ShapeTextAccess;
import app.shape.edit.ObjectFilters;
import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import app.shape.line.CurveLine;
import app.shape.edit.ShapeTransforms;
import app.style2.CellLookup;
import game.commonkit.Handler;
import emo.doors.DoorData;
import app.chart.data.ChartObject;
import app.doc.menu.AnimationUtil;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.settings.DocumentPropertyUtils;
import app.shape.connector.ElbowConnector;
import game.commonkit.CommonKit;
import app.chart.style.ColorPalette;
import app.export.common.NameTable;
import app.format.presets.PatternFills;
import game.commonkit.CellAttributes2;
import game.commonkit.ColorUtil;
import game.commonkit.MediaPaths;
import game.commonkit.TemplateHelper;
import game.commonkit.OleFileUtils;
import app.doc.model.DocumentModel;
import emo.interfaces.spreadsheet.SheetAccess;
import emo.system.ImageLoader;
import app.media.MediaObject;
import app.drawing.reader.PictureExporter;
import game.commonkit.PathUtil;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageOptions;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;
import app.listformat.ShapeBorderAttributes;
import app.shape.edit.AttLibUtil;
import app.slide.layout.ShapeCollection;
import emo.commonkit.font.FontUtils;
import emo.file.ole.OleObject;
import app.backup.settings.DialogResources;
import app.office.ooxml.ColorNames;
import app.storage.ContentHelper;
import java.text.NumberFormat;

// Writes VML shapes, backgrounds and connector rules into exported HTML.
public class BackgroundWriter {
    /** 是否为嵌入式对象 */
	protected boolean inline;
    private int currentIndex;
    private String lengthUnit = "pt";
    // NOI18N

    private WordHtmlExporter context;
    private HtmlTableExporter context2;
    private int exportMode = 0;
    /**
	 * the current shape
	 */
	private ISolidObject currentObject;
    private app.slide.layout.SheetModel context3;
    private emo.interfaces.spreadsheet.SheetModel2 sheet;
    protected int defaultFlags = 1026;
    /**
     * Shape names keyed by column number, created on first use in createShapeRanges.
     */
    private IntObjectTable connectorMap;
    private String name;
    protected ExportContext namespace;
    private PresentationExporter drawing;
    private SheetHtmlExporter commentAlignment;
    private PageUpdateTask chartHolder;
    /** 是否在excel中的对象  */
	private boolean inExcel;
    private boolean layoutDirty;
    // 导出时被重置光标样式的文本编辑层
    private int counter;
    /**
     * The exportMode field is only tested against 1 and 2. Mode 1 changes which objects pass the
     * filter and turns shape 1 into 202.
     */
    private int depth;
    /**
     * The number of leading sheet columns subtracted from x positions.
     */
    private int unitCount;
    private emo.doors.IntMap idMap;
    private HashMap objectMap;
    /** 是否使用相对路径 */
    private boolean useRelativePaths;
    private boolean pending;
    protected HashMap styleMap;
    private boolean finished;
    protected boolean exporting;
    protected int sizeMode = 2;
    private boolean suppressStyle;
    public static boolean serverMode = false;
    /** When set, the writers encode text and font names as quoted-printable, as the exporters check. */
    public static boolean quotedPrintable = false;
    private String prefix;
    private Vector pathList = null;
    protected boolean modified;
    private int basePath;
    private String unit = "pt";
    /**
     * Cached shape ranges, keyed by slide id.
     */
    private IntObjectTable elementCache;
	private boolean cacheEnabled = false;
    protected boolean hasImageMap;
    /**
     * Counter for image map names. It starts at 2 and grows by one per map.
     */
    protected int defaultMode = 2;
    private String currentFileName;
    protected boolean exportAsGroup;
//$NON-NLS-1$
    private ExportOptions options;
    private String imageFileName;
    private HashMap attributeCache;
    private int lastShapeType;
    protected ExportContext exportContext;
    private PresentationExporter presentationExporter;
	public static boolean exportFlag;
	private ExportSupport support;
	protected int exportFormat = 1026;
	private int positionX;
	private int positionY;
	private SheetAccess spreadsheet;
	protected int exportFlags = 1026;
	private OutputTarget target;
	private int position;
	private int offsetX;
	private int offsetY;
	private DocumentModel document;
	protected int formatVersion = 2;
    private int groupCount;
	private PresentationExporter exporter;
    /**
     * When set, a filled line is written with its "on" attribute turned off.
     */
    private boolean hideLine;
    private String textValue;

    public BackgroundWriter(int mode, ExportContext ctx) {
        this(mode, ctx, null);
    }

    public BackgroundWriter(int mode, ExportContext ctx, Object target) {
        initialize(mode, ctx, target);
    }

    public void initialize(int mode, ExportContext ctx, Object target) {
        this.exportMode = mode;
        namespace = ctx;
        exportContext = ctx;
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
            oldId = sheet.getIndex();
        }

        // Precondition: at least one of commentAlignment or chartHolder must be set, which means
        // mode 1 with a non-null target. Otherwise chartHolder.sheet throws a
        // NullPointerException.
        sheet = commentAlignment != null ? commentAlignment.sheet : chartHolder.sheet;
        // Switching to another sheet clears layoutDirty and counter. On the first call oldId is
        // -1, so any real sheet id counts as a switch.
        if (commentAlignment != null && commentAlignment.sheet.getIndex() != oldId ||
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
            Vector vector = sheet.getSheet().getClipboards();
            if (vector != null && vector.size() > 0) {
                // Clipboards are searched newest first. A match whose copy formats are empty does
                // not end the search.
                for (int i = vector.size() - 1; i >= 0; --i) {
                    emo.interfaces.spreadsheet.SheetClipboard clipboard
                            = (emo.interfaces.spreadsheet.SheetClipboard) vector.elementAt(i);

                    if (name.equals(clipboard.getHtml())) {
                        app.format2.CellRange[] ranges = clipboard.getRanges(sheet);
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
        Vector sheets = sheet.getSheet().getSheets();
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

        ISolidObject[] objects = context3.getChildren();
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
            if (game.commonkit.CellAttributes3.isFillVisible(attrs, 268435479, pictureIndex)
                    && game.commonkit.CellAttributes3.getFillType(attrs, 268435479, pictureIndex) == 3) {
                String path = game.commonkit.TemplateHelper.getSourcePath(game.commonkit.CellAttributes3.getPictureObject(attrs, 268435479, pictureIndex), 3);
                if (path == null || path.length() == 0) {
                    return;
                }

                // For .wmz and .emz files nothing is written, and no VML background is written in
                // its place.
                if (path.endsWith(".wmz") || path.endsWith(".emz")) {
                    return;
                }

                String url = namespace.copyResource(path, useRelativePaths);
                namespace.addFile(url.substring(url.lastIndexOf(File.separator) + 1));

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
                app.doc.model.TextRun run = doc.getLeafElement(rowSpan.getStartPosition(doc));
                if (run == null) {
                    return false;
                }

                app.attrs.CellFormat format = doc.getEditor();
                float floatValue = emo.commonkit.LeaderResolver.readFloatOrMinusOne(format, run, null);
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
                                .addElement(new QName("SHAPERANGE", namespace.pptNamespace));
                    } else {
                        target = element.addElement(new QName("SHAPERANGE", namespace.pptNamespace));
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
                    target = target.addElement(new QName("wrapblock", namespace.officeNs));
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
                        Element clientData = groupElement.addElement(new QName("ClientData", namespace.excelNs));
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
                        clientData.addElement(new QName("Anchor", namespace.excelNs)).addText(text8);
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
            if (game.commonkit.CellAttributes3.isFillVisible(attrs, key, index)
                    && game.commonkit.CellAttributes3.getFillType(attrs, key, index) == -1) {
                Color defaultColor = game.commonkit.ColorUtil.DEFAULT_COLOR;
                Color fillColor;
                if (game.commonkit.CellAttributes3.isAutoFill(attrs, key, index)) {
                    fillColor = UIConstants.WINDOW_BACKCOLOR;
                } else {
                    fillColor = game.commonkit.CellAttributes3.getFillColor(attrs, key, index);
                }
                bg.addAttribute("fillColor",
                        this.colorToString(fillColor, game.commonkit.CellAttributes3.getSchemeColorIndex(attrs, key, index), "white"));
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
                    .addElement(new QName("SHAPELAYOUT", namespace.officeNs))
                    .addElement(new QName("RULES", namespace.officeNs));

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
        Element rule = parent.addElement(new QName("R", namespace.officeNs));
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
            Element proxy = rule.addElement(new QName("PROXY", namespace.officeNs));
            proxy.addAttribute("start", "");
            proxy.addAttribute("connectloc", String.valueOf(shape.getStartIndex()));
            proxy.addAttribute("idref", (String) this.connectorMap.get(startAim.getColumnNumber()));
        }

        ISolidObject endAim = shape.getEndAim();
        if (endAim != null) {
            Element proxy = rule.addElement(new QName("PROXY", namespace.officeNs));
            proxy.addAttribute("end", "");
            proxy.addAttribute("connectloc", String.valueOf(shape.getEndIndex()));
            proxy.addAttribute("idref", (String) this.connectorMap.get(endAim.getColumnNumber()));
        }
    }

//////////////////////////////////////////////////////////////////////
    private Element createShapeRanges(Element param)
    {
        try
        {
            PresentationSlide context3 = (PresentationSlide) this.context3;
            // The cache key and the master file name both use the layout id plus 3. Layout 2 gives
            // key 5 and master5.xml#, so slides sharing a layout share one cached result.
            int slideId = context3.getLayoutId() + 3;
            String href = "master" + slideId + ".xml#";
            if (elementCache == null)
            {
                elementCache = new IntObjectTable();
            }

            Element body = null;

            // On a cache hit, a stored null means this layout produced nothing, and body stays
            // null. The stored element is cloned on every hit, so each slide gets its own copy and
            // the cached one is never attached to a tree.
            if (elementCache.containsKey(slideId))
            {
                Object[] cached = (Object[]) elementCache.get(slideId);
                if (cached.length > 0 && cached[0] != null)
                {
                    body = (Element) ((Element) cached[0]).clone();
                }
            }
            else
            {
                ISolidObject[] layoutObjects
                        = context3.getLayout().getMaster().getChildren();
                ISolidObject[] slideObjects
                        = context3.getLayout().getChildren();
                // When the master is hidden, only getLayout().getObjects() is used. Otherwise the
                // getAnimationEffect() objects come first, followed by the getObjects() entries
                // not already present.
                if (!context3.getLayout().isMasterHidden()
                        && layoutObjects != null && slideObjects != null)
                {
                    // Layout objects first, then the slide objects not yet contained
                    ISolidObject[] shapes
                            = new ISolidObject[layoutObjects.length
                            + slideObjects.length];
                    for (int i = 0; i < shapes.length; i++)
                    {
                        if (i >= layoutObjects.length)
                        {
                            for (ISolidObject item : shapes)
                            {
                                if (item != null &&
                                        item.equals(slideObjects[i - layoutObjects.
                                                                  length]))
                                {
                                    i--;
                                    break;
                                }
                            }
                            shapes[i] = slideObjects[i - layoutObjects.length];
                        }
                        else
                        {
                            shapes[i] = layoutObjects[i];
                        }
                    }
                    slideObjects = shapes;
                }
                else if (!context3.getLayout().isMasterHidden() && slideObjects == null
                        && layoutObjects != null)
                {
                    // With only the effect objects available, they are used alone.
                    slideObjects = layoutObjects;
                }

                if (slideObjects != null)
                {
                    int groupId = 0;
                    body = DocumentFactory.getInstance().createIFComment("[if !ppt]",
                            (short) 15);
                    String[] exceptionStr = null;
                    int size = slideObjects.length;
                    for (int i = 0; i < size; i++)
                    {
                        ISolidObject graphicsObject = slideObjects[i];
                        int graphicsId = graphicsObject.getPlaceHolderType();

                        // Only top-level objects with placeholder type -1 or 0 are exported. Child
                        // objects and other placeholders are skipped.
                        if (graphicsObject.getParentObject() == null
                                && (graphicsId == -1 || graphicsId == 0))
                        {
                            Image image = null;
                            boolean isPicShape = false;
                            boolean ifVml = false;
                            boolean inGroup = false;
                            boolean ifGif = false;
                            int id = graphicsObject.getObjectType();

                            if (connectorMap == null)
                            {
                                connectorMap = new IntObjectTable(10);
                            }

                            String mark = href + connectorMap.get(graphicsObject.getColumnNumber());
                            Element elem = body.addElement(new QName("SHAPERANGE",
                                    namespace.pptNamespace));
                            elem.addAttribute("href", mark);

                            DefaultIValue style = new DefaultIValue();
                            // The z-index runs from -size up to -1 in list order, so later objects
                            // draw on top and all of them stay below content at 0. With 3 objects:
                            // -3, -2, -1. writeRangeShape gets the reverse count size - i: 3, 2,
                            // 1.
                            style.addAttribute("z-index", Integer.toString(i - size));
                            elem.add(new CompoundAttribute("STYLE", style));

                            // Types 0, 5, 6, 12 and 17 take the stored-picture path in the else
                            // branch. The other types are rendered from their view.
                            if (id != 0 && id != 17 && id != 5 && id != 12 && id != 6)
                            {
                                if (graphicsObject.getDataByPointer()
                                        instanceof TextContent &&
                                        !graphicsObject.isPGFreeTable())
                                {
                                    // Simple text objects are exported as images, the others as range shapes
                                    inGroup = isComplexObject(
                                            graphicsObject) ? false : true;

                                    // Complex text objects, where inGroup is false, become
                                    // pictures from getViewImage(). Simple ones are written by
                                    // writeRangeShape in the inGroup branch further down.
                                    if (!inGroup)
                                    {
                                        isPicShape = true;
                                        image = graphicsObject.getViewImage();
                                        ifGif = true;
                                    }
                                    // Type 1 objects get both a picture and a range shape here.
                                    // Because isPicShape is then set, the inGroup branch does not
                                    // write the range shape a second time.
                                    if (id == 1)
                                    {
                                        isPicShape = true;
                                        ifVml = true;
                                        ifGif = true;

                                        Rectangle2D.Float boundingRect = graphicsObject.
                                                getShowBounds();
                                        // A view image is taken only when both bounds truncate to
                                        // at least 1. A 0.6-wide object keeps whatever image was
                                        // set above.
                                        if ((int) boundingRect.width > 0 &&
                                                (int) boundingRect.height > 0)
                                        {
                                            image = graphicsObject.
                                                    getViewImage(true, false);
                                        }

                                        // Built once per call and shared by every range shape. It
                                        // holds the title, the id, the slide number as index plus
                                        // offset, and an empty string.
                                        if (exceptionStr == null)
                                        {
                                            exceptionStr = new String[]{this.context3.getTitle(),
                                                    this.context3.getId(),
                                                    String.valueOf(
                                                            drawing.presentation.
                                                            getSlideIndex(this.context3) + drawing.presentation.
                                                            getSlideOffset()), ""};
                                        }

                                        drawing.writeRangeShape(graphicsObject,
                                                body, exceptionStr,
                                                size - i);
                                    }
                                }
                                else if (graphicsObject.isComposite() ||
                                        id == 13 ||
                                        id == 1 ||
                                        graphicsObject.isPGFreeTable())
                                {
                                    isPicShape = true;
                                    ifVml = true;
                                    ifGif = true;
                                    Rectangle2D.Float boundingRect = graphicsObject.
                                            getShowBounds();
                                    if ((int) boundingRect.width > 0 &&
                                            (int) boundingRect.height > 0)
                                    {
                                        image = graphicsObject.getViewImage(true, true);
                                    }
                                }
                            }
                            else
                            {
                                currentObject = graphicsObject;
                                PictureObject container = (PictureObject)
                                        graphicsObject
                                        .getDataByPointer();
                                groupId = ShapeAttributes.getGroupId(currentObject.
                                        getShareAttLib(),
                                        currentObject.getReflectAttRow(),
                                        currentObject.getReflectAttLib());
                                // Objects with a positive group id are exported as a freshly
                                // rendered PNG preview. Others use their stored picture file.
                                if (groupId > 0)
                                {
                                    Image preview = PictureWriter.renderPreview(
                                            currentObject);
                                    mark = namespace.createTempFile(namespace.directory,
                                            ".png");
                                    ImageSaver.writeImage(preview, mark, 3);
                                    namespace.addFile(mark.substring(mark.lastIndexOf(File.separator)
                                            + 1));
                                }
                                else
                                {
                                    mark = PictureFiles.getFilePath(container, 0);
                                }
                                // Types 5 and 6 without a stored file are exported from the object
                                // itself.
                                if (mark == null &&
                                        (id == 5 || id == 6))
                                {
                                    mark = exportObjectImage(true, true);
                                }
                                // Vector pictures are converted to a bitmap image
                                if (mark != null && (mark.endsWith(".emf") ||
                                        mark.endsWith(".wmf") ||
                                        mark.endsWith(".pict")))
                                {
                                    // EMF, WMF and PICT files are rendered to a bitmap. ifGif
                                    // stays false, so the bitmap is saved as PNG below.
                                    image = resolveImage(
                                            graphicsObject, container);
                                    isPicShape = true;
                                    ifVml = true;
                                }
                                else if (mark != null)
                                {
                                    String converted = namespace.resolveImagePath(mark,
                                            useRelativePaths);

                                    // Prefer the picture when it already lies in the output folder
                                    File simpleFile = new File(
                                            namespace.directory + "\\"
                                            + converted
                                            .substring(converted.lastIndexOf(
                                                    File.separator)
                                            + 1));
                                    if (simpleFile.exists())
                                    {
                                        mark = converted;
                                    }

                                    namespace.addFile(mark.substring(mark.
                                            lastIndexOf(File.separator) + 1));

                                    isPicShape = true;
                                    ifVml = true;
                                }
                            }

                            if (isPicShape)
                            {
                                if (image != null)
                                {
                                    boolean ifProTGif = false;
                                    if (ifGif)
                                    {
                                        mark = namespace.createTempFile(namespace.directory,
                                                ".gif");
                                        ifProTGif = ImageSaver.saveToFileName(
                                                image, mark);
                                        namespace.addFile(mark.
                                                substring(mark.lastIndexOf(
                                                File.separator) + 1));
                                    }
                                    // A failed GIF write leaves a file that is deleted before
                                    // falling back to PNG. Images that never tried GIF, such as
                                    // converted vector pictures, always go straight to PNG.
                                    if (!ifProTGif)
                                    {
                                        if (ifGif)
                                        {
                                            (new File(mark)).delete();
                                        }
                                        mark = namespace.createTempFile(namespace.directory,
                                                ".png");
                                        ImageSaver.saveToFileName(image, mark);
                                        namespace.addFile(mark.
                                                substring(mark.lastIndexOf(
                                                File.separator) + 1));
                                    }
                                    // From here mark holds only the bare file name, which is used
                                    // as src.
                                    mark = mark.substring(mark.
                                                          lastIndexOf(File.separator) + 1);
                                }

                                Element imgElem;
                                // VML pictures get a plain img. Others are wrapped so only non-VML
                                // readers show them, and only those carry a z-index.
                                if (!ifVml)
                                {
                                    imgElem = body.addIFElement("[if !vml]",
                                            (short) 15).addElement("img");
                                }
                                else
                                {
                                    imgElem = body.addElement("img");
                                }

                                if (namespace.useFileProtocol)
                                {
                                    mark = "file:///" + mark;
                                }

                                imgElem.addAttribute("src", mark);
                                style = new DefaultIValue();
                                style.addAttribute("position", "absolute");

                                if (!ifVml)
                                {
                                    style.addAttribute("z-index",
                                            Integer.toString(i -
                                            size));
                                }

                                // Rendered images are placed by shown bounds, which match the
                                // rendered picture. Stored pictures use the model position and
                                // size.
                                if (ifGif)
                                {
                                    Rectangle2D.Float boundingRect = graphicsObject.
                                            getShowBounds();
                                    style.addAttribute("left",
                                            drawing.toCssLength((float)
                                            boundingRect.getX(), true));
                                    style.addAttribute("top",
                                            drawing.toCssLength((float)
                                            boundingRect.getY(), false));
                                    style.addAttribute("width",
                                            drawing.toCssLength((float) boundingRect.
                                            getWidth(), true));
                                    style.addAttribute("height",
                                            drawing.toCssLength((float) boundingRect.
                                            getHeight(), false));
                                }
                                else
                                {
                                    style.addAttribute("left",
                                            drawing.toCssLength(graphicsObject.
                                            getX(), true));
                                    style.addAttribute("top",
                                            drawing.toCssLength(graphicsObject.
                                            getY(), false));
                                    style.addAttribute("width",
                                            drawing.toCssLength(graphicsObject.
                                            getWidth(), true));
                                    // The height is doubled for group pictures, so 40 becomes 80
                                    // before conversion.
                                    if (groupId > 0)
                                    {
                                        style.addAttribute(
                                                "height",
                                                drawing.toCssLength(graphicsObject.
                                                getHeight() * 2.0f,
                                                false));
                                    }
                                    else
                                    {
                                        style.addAttribute(
                                                "height",
                                                drawing.toCssLength(graphicsObject.
                                                getHeight(), false));
                                    }
                                }

                                if (id == 0)
                                {
                                    ISolidObject pre = null;
                                    boolean ifAddShadow = ObjectRenderUtil.
                                            isConnectorType(
                                                    graphicsObject.
                                                    getShapeType(), false);
                                    if (currentObject == null ||
                                            !currentObject.equals(
                                                    graphicsObject))
                                    {
                                        pre = currentObject;
                                        currentObject = graphicsObject;
                                    }
                                    addRotation(ifAddShadow, style);
                                    // Restores the previous object. When currentObject already was
                                    // graphicsObject, pre stays null, so currentObject is null
                                    // after the rotation is written.
                                    currentObject = pre;
                                }

                                imgElem.add(new CompoundAttribute("STYLE",
                                        style));
                            }
                            else if (inGroup)
                            {
                                if (exceptionStr == null)
                                {
                                    exceptionStr = new String[]{this.context3.getTitle(),
                                            this.context3.getId(),
                                            String.valueOf(
                                                    drawing.presentation.
                                                    getSlideIndex(this.context3) + drawing.presentation.
                                                    getSlideOffset()), ""};
                                }
                                drawing.writeRangeShape(graphicsObject,
                                        body, exceptionStr,
                                        size - i);
                            }
                        }
                    }

                    // Empty results are cached as a null entry too, so a layout with no exportable
                    // shapes is not scanned again.
                    if (body.nodeCount() > 0)
                    {
                        Object[] node = new Object[1];
                        node[0] = body.clone();
                        elementCache.put(slideId, node);
                    }
                    else
                    {
                        body = null;
                        Object[] node = new Object[1];
                        node[0] = body;
                        elementCache.put(slideId, node);
                    }
                }
                else
                {
                    Object[] node = new Object[1];
                    node[0] = body;
                    elementCache.put(slideId, node);
                }
            }

            if (body != null)
            {
                // Detached first so the element can be added under param.
                if (body.getParent() != null)
                {
                    body.setParent(null);
                }
                param.add(body);
            }

            return body;

        } catch (Throwable t)
        {
            // The result of rethrow is thrown, so the compiler sees no path that ends without a
            // return.
            throw rethrow(t);
        }
    }

// createShapeRanges(Element param)

    private void writeImageShape(Element parent, boolean enablePpt, boolean forRange)
    {
        // With the file protocol outside server mode, mode 1 writes no image at all. Neither does
        // a JalsaLioShape that has selected objects.
        if (namespace.useFileProtocol && !BackgroundWriter.serverMode)
        {
            if (exportMode == 1)
            {
                return;
            }
            if (currentObject instanceof JalsaLioShape &&
                    currentObject.getSelectedObjects() != null)
            {
                return;
            }
        }

        boolean ifProTask = false;

        // Climb out of nested groups
        String localName = parent.getName();
        // Climbs to the first ancestor that is not a GROUP, stopping at the root.
        while (localName.equalsIgnoreCase("GROUP"))
        {
            Element parentElement = parent.getParent();
            if (parentElement == null)
            {
                break;
            }
            parent = parentElement;
            localName = parent.getName();
        }

        // The image does not go inside a VML-only block. It goes to that block's parent when one
        // exists.
        if (localName.equalsIgnoreCase("[if gte vml 1]"))
        {
            Element tmp = parent.getParent();
            if (tmp != null)
            {
                parent = tmp;
            }
        }

        Element elem;
        // Chooses the wrapper: [if !ppt] in mode 5 when requested, the parent itself in Excel, [if
        // !RotText] for complex non-group objects in modes 1 and 2, and [if !vml] otherwise.
        if (exportMode == 5 && enablePpt)
        {
            elem = parent.addIFElement("[if !ppt]",
                    (short) 15);
        }
        else if (inExcel)
        {
            elem = parent;
        }
        else
        {
            ifProTask = (exportMode == 2 || exportMode == 1)
                    && isComplexObject(currentObject)
                    && !currentObject.isGroup();
            if (ifProTask)
            {
                elem = parent.addIFElement("[if !RotText]",
                        (short) 15);
            }
            else
            {
                elem = parent.addIFElement("[if !vml]",
                        (short) 15);
            }
        }

        Element tMapElem = null;

        // Image map for the click action of the object
        int actionIdx = currentObject.getActionClickPointer();
        // Integer.MAX_VALUE and negative indexes mean there is no click action. Only action state
        // 1 creates the image map. Any exception is logged and the image is still written, just
        // without a map.
        if (actionIdx != Integer.MAX_VALUE && actionIdx >= 0)
        {
            try
            {
                if (drawing != null)
                {
                    ChartElement hyperlink = (ChartElement) drawing.dataStore.
                            getObject(29, actionIdx);

                    int action = hyperlink.getState();
                    if (action == 1)
                    {
                        tMapElem = parent.addIFElement("[if !vml]",
                                (short) 15);
                    }
                    if (hyperlink != null && tMapElem != null)
                    {
                        Element mapElem = tMapElem.addElement("map");
                        mapElem.addAttribute("Name",
                                "map_s" + defaultMode);
                        Element AreaElem = mapElem.addElement("Area");
                        String hrefMark;
                        BorderState target = hyperlink.getPalette();
                        // Action 8 and a missing target use the label as href. Otherwise href is
                        // the target address made relative to the output path, falling back to the
                        // label when that is empty.
                        if (target != null && action != 8)
                        {
                            hrefMark = target.
                                    toRelativeUrl(target.
                                       getAddress(),
                                       drawing.outputPath);
                            if (hrefMark == null || hrefMark.length() == 0)
                            {
                                hrefMark = hyperlink.getLabel();
                            }
                        }
                        else
                        {
                            hrefMark = hyperlink.getLabel();
                        }
                        AreaElem.addAttribute("href", hrefMark);
                        AreaElem.addAttribute("SHAPE", "rect");
                        AreaElem.addAttribute("onclick",
                                "window.event.cancelBubble=true;");
                        AreaElem.addAttribute("target", "_parent");
                        // The area covers the whole image in its own coordinates, from 0,0 to the
                        // object's width and height.
                        AreaElem.addAttribute("coords",
                                "0, 0, " + currentObject.getWidth() +
                                "," +
                                currentObject.getHeight());
                    }
                }
            } catch (Exception ex)
            {
                ObjectLayouter.logException(ex);
            }
        }

        boolean excelPicture = false;
        float xValue = currentObject.getX(true);
        float yValue = currentObject.getY(true);
        Element imgElem;
        // In mode 2, an object at 0,0, or one with layout type 0 or 6, gets a bare img with no
        // span.
        if (exportMode == 2 &&
                (xValue != 0.0F || yValue != 0.0F))
        {
            byte layoutObj = currentObject.getLayoutType();
            if (layoutObj != 6 && layoutObj != 0)
            {
                Element spanElem = elem.addElement("span");
                DefaultIValue style = new DefaultIValue();
                style.addAttribute("mso-ignore", "vglayout");
                if (layoutObj == 3)
                {
                    // Side to side: offset the image by a table cell
                    Element tableElem = spanElem.addElement("table");
                    // This builds a two-row table. The first row's single cell is sized to the
                    // object's x and y offsets, and the image sits in the second cell of the
                    // second row, so it appears shifted by that amount.
                    Element tmpTd = tableElem.addElement("tr").
                            addElement("td");
                    tmpTd.addAttribute("width", String.valueOf(xValue));
                    tmpTd.addAttribute("height", String.valueOf(yValue));
                    Element rowElem = tableElem.addElement("tr");
                    rowElem.addElement("td");
                    imgElem = rowElem.addElement("td").addElement("img");
                }
                else
                {
                    imgElem = spanElem.addElement("img");
                    // Layout types other than 1 and 2 are taken out of flow with absolute position
                    // and a z-index from the layout type. Types 1 and 2 float left instead.
                    if (layoutObj != 0
                        && layoutObj != 1
                        && layoutObj != 2)
                    {
                        style.addAttribute("position", "absolute");
                        String index = getZIndexValue(layoutObj);
                        if (index != null)
                        {
                            style.addAttribute("z-index", index);
                        }
                    }
                    else
                    {
                        imgElem.addAttribute("align", "left");
                    }
                    writeShapePosition(false, style, false, null);
                }
                spanElem.add(new CompoundAttribute("STYLE", style));
            }
            else
            {
                imgElem = elem.addElement("img");
            }
        }
        else if (exportMode == 1 && !inExcel)
        {
            Element spanElem = elem.addElement("span");
            DefaultIValue style = new DefaultIValue();
            style.addAttribute("mso-ignore", "vglayout");
            style.addAttribute("position", "absolute");
            writeShapePosition(false, style, false, null);
            spanElem.add(new CompoundAttribute("STYLE", style));
            // Type 3 objects without the file protocol get an img shown only outside Excel,
            // bracketed by conditional markers. excelPicture then gives it class shape and 96 dpi.
            if (currentObject.getObjectType() == 3
                    && !namespace.useFileProtocol)
            {
                spanElem.addIFElement("", (short) 19);
                imgElem = spanElem.addIFElement("[if !excel]",
                        (short) 15).addElement(
                        "img");
                spanElem.addIFElement("[if !vml]", (short) 18);
                excelPicture = true;
            }
            else
            {
                imgElem = spanElem.addElement("img");
            }
        }
        else
        {
            imgElem = elem.addElement("img");
            if (currentObject.getObjectType() == 28
                    ||
                    currentObject.getObjectType() == 7)
            {
                byte displyMode = currentObject.getLayoutType();
                if (displyMode == 0
                    || displyMode == 1
                    || displyMode == 2)
                {
                    imgElem.addAttribute("align", "left");
                }
            }
        }

        if (tMapElem != null)
        {
            // The map name and usemap share the current defaultMode, and only then does the
            // counter advance. With defaultMode 2 both use map_s2, and the next map gets map_s3.
            imgElem.addAttribute("usemap", "#map_s" + defaultMode++);
        }
        writeImageAttributes(imgElem, true, forRange, excelPicture, ifProTask);
    }

    private void writeImageAttributes(Element element, boolean fromImageShape,
            boolean inRange, boolean parentBr, boolean insertStyle)
    {
        String mark;
        // Reuses the previous image file instead of exporting again. currentFileName is only set
        // when an image is exported, so the first call always exports.
        if (commentAlignment != null && commentAlignment.reuseLastImage && currentFileName != null)
        {
            mark = currentFileName;
        }
        else
        {
            mark = exportObjectImage(inRange, parentBr);
            currentFileName = mark;
        }

        if (namespace.useFileProtocol)
        {
            mark = "file:///" + mark;
        }

        // With chartHolder set, src is prefixed with the last name of the output folder. An
        // outputDir ending in page_files with img1.png gives page_files, a separator and img1.png.
        if (chartHolder != null && namespace.directory != null
                && namespace.directory.lastIndexOf(File.separator) != -1)
        {
            mark = namespace.directory.substring(namespace.directory.lastIndexOf(File.separator) + 1)
                    + File.separator + mark;
        }

        if (BackgroundWriter.serverMode && namespace.directory != null)
        {
            if (context2 != null)
            {
                mark = context2.toServerPath(mark, true);
            }

            // Relative paths are resolved against the server address
            if (mark.startsWith("."))
            {
                // substring(2) drops a two-character prefix such as ./. With outputDir a\b\c and
                // mark ./img.png, the result is the server prefix, then a\b, a separator and
                // img.png. An outputDir without a separator is used whole.
                if (namespace.directory.lastIndexOf(File.separator) > 0)
                {
                    mark = "http://10.0.0.1/"
                            + namespace.directory.substring(0, namespace.directory.lastIndexOf(File.separator))
                            + File.separator + mark.substring(2);
                }
                else
                {
                    mark = "http://10.0.0.1/" + namespace.directory
                            + File.separator + mark.substring(2);
                }
            }
            else if (mark.startsWith("file:///"))
            {
                mark = "http://10.0.0.1/"
                        + mark.substring(8);
            }
            else
            {
                mark = "http://10.0.0.1/" + mark;
            }
        }

        element.addAttribute("src", mark);
        if (fromImageShape)
        {
            // In mode 1 a user-given name is written as an escaped shapes attribute. Otherwise the
            // name comes from connectorMap by column number.
            if (!currentObject.getIsDefaultName() && exportMode == 1)
            {
                String shapeName = currentObject.getName();
                Attribute attr = ((AbstractElement) element).getDocumentFactory().
                        createAttribute(element, new QName("shapes", namespace.officeNs),
                        shapeName);
                attr.setEscapeText(true);
                element.add(attr);
            }
            else
            {
                element.addAttribute(new QName("shapes", namespace.officeNs),
                        (String) connectorMap.
                get(currentObject.getColumnNumber()));
            }
        }
        // Mode 5 places the image absolutely through a STYLE attribute. Other modes give plain
        // width and height attributes.
        if (exportMode == 5)
        {
            DefaultIValue style = new DefaultIValue();
            style.addAttribute("position", "absolute");

            // Model bounds are used only outside ranges, and not for type 1 with shape 709, types
            // 7 and 2 with a non-negative shine attribute, or connectors.
            if (!inRange
                    && (currentObject.getObjectType() != 1
                    || currentObject.getShapeType() != 709)
                    && (currentObject.getObjectType() != 7
                    && currentObject.getObjectType() != 2
                    || currentObject.getShineAttLib() < 0)
                    && !ObjectRenderUtil.isConnectorType(currentObject.getShapeType(),
                    false))
            {
                style.addAttribute("left",
                        drawing.toCssLength(currentObject.getX(), true));
                style.addAttribute("top",
                        drawing.toCssLength(currentObject.getY(), false));
                style.addAttribute("width",
                        drawing.toCssLength(currentObject.getWidth(), true));
                // Text objects with a positive group id get double height, matching the doubled
                // group pictures in createShapeRanges.
                if (ShapeAttributes.getGroupId(currentObject.getShareAttLib(),
                        currentObject.getReflectAttRow(),
                        currentObject.getReflectAttLib()) > 0
                        && currentObject.getDataByPointer() instanceof TextContent)
                {
                    style.addAttribute("height",
                            drawing.toCssLength(currentObject.getHeight() * 2.0f,
                            false));
                }
                else
                {
                    style.addAttribute("height",
                            drawing.toCssLength(currentObject.getHeight(),
                            false));
                }
            }
            else
            {
                // Use the shown bounds, which include effects such as shadows
                Rectangle2D.Float boundingRect = currentObject
                        .getShowBounds();
                style.addAttribute("left",
                        drawing.toCssLength((float) boundingRect.getX(), true));
                style.addAttribute("top",
                        drawing.toCssLength((float) boundingRect.getY(), false));
                style.addAttribute("width",
                        drawing.toCssLength((float) boundingRect.getWidth(), true));
                style.addAttribute("height",
                        drawing.toCssLength((float) boundingRect.getHeight(), false));
            }
            element.add(new CompoundAttribute("STYLE", style));
        }
        else
        {
            double width = currentObject.getShowBounds().getWidth();
            double height = currentObject.getShowBounds().getHeight();
            // Width and height are clamped to at least 1 so a flat object still gets a visible
            // img. Shown bounds of 0.4 by 10 give 1.0 by 10.0, and in mode 1 a type 1 object then
            // gets 3.0 by 16.0.
            if (width < 1.0)
            {
                width = 1.0;
            }
            if (height < 1.0)
            {
                height = 1.0;
            }
            if (exportMode == 1 &&
                    currentObject.getObjectType() == 1)
            {
                width += 2.0;
                height += 6.0;
            }
            element.addAttribute("width", String.valueOf(width));
            element.addAttribute("height", String.valueOf(height));
        }
        // The Excel-only picture and the RotText fallback are marked with class shape and a dpi of
        // 96 in the office namespace.
        if (parentBr || insertStyle)
        {
            element.addAttribute("class", "shape");
            element.addAttribute(new QName("dpi", namespace.officeNs), "96");
        }
        if (element.getParent() != null &&
                "a".equalsIgnoreCase(element.getParent().getName()))
        {
            // Inside a link the image gets border 0, so browsers draw no link border around it.
            element.addAttribute("border", "0");
        }
        if (exportMode == 2 && currentObject.getObjectType() == 0
                && currentObject.getLayoutType() == 0)
        {
            element.addAttribute("align", "left");
        }
        if (exportMode == 1 && sheet != null && !exportAsGroup)
        {
            DefaultIValue style = new DefaultIValue();
            style.addAttribute("position", "absolute");
            // In sheet export the z-index follows the object's layer on the drawing canvas. It is
            // skipped when exporting as a group.
            style.addAttribute("z-index",
                    String.valueOf(sheet.getDrawingCanvas().getLayer(currentObject)));
            element.add(new CompoundAttribute("STYLE", style));
        }
    }

    /**
     * Writes the bullet image of the given index to a gif file and returns its path.
     */
    private String createBulletImage(int typeIndex)
    {
        String mark = namespace.createTempFile(namespace.directory, ".gif");

        namespace.prepare();

        DataStream output = null;
        try
        {
            output = BitFlags.openStream(
                    mark, "rw",
                    namespace.document.getOptions().streamFlag);
            // The file is written as the header, then the data of the chosen bullet, then ';', the
            // GIF trailer byte.
            output.writeBytes(ChartNameEncoder.header);
            int[] bytes = ChartNameEncoder.bulletImages[typeIndex];
            for (int i = 0; i < bytes.length; i++)
            {
                output.writeData(bytes[i]);
            }
            output.writeTrailer(';'); // terminator byte
            output.closeStream();
        } catch (Exception ex)
        {
            // Failures, including a typeIndex outside bulletImages, are ignored, and the path
            // below is returned either way.
            ;
        }

        // The returned path is the relative prefix plus the file name, or the bare file name. The
        // file-protocol prefix is added last.
        if (useRelativePaths)
        {
            if (namespace.folderPrefix == null)
            {
                namespace.initBasePath();
            }
            mark = namespace.folderPrefix.concat(mark.substring(mark.lastIndexOf(File.separator) + 1));
        }
        else
        {
            mark = mark.substring(mark.lastIndexOf(File.separator) + 1);
        }

        namespace.addFile(mark.substring(mark.lastIndexOf(File.separator) + 1));

        if (namespace.useFileProtocol)
        {
            mark = "file:///" + mark;
        }

        return mark;
    }

    private String exportObjectImage(boolean exportImages, boolean convertImages) {
        if (imageFileName != null && !imageFileName.endsWith(".emz") && !imageFileName.endsWith(".wmz")
                && (!currentObject.isGroup() && currentObject.getObjectType() != 21
                || currentObject.getObjectType() == 8)) {
            if (currentObject != null) {
                SolidContentInterface objView = currentObject.getDataByPointer();
                if (objView instanceof PictureObject) {
                    PictureObject pic = ((PictureObject) objView);
                    boolean nested = false;
                    if (currentObject.getParent() != null && currentObject.getParent().getInfo().getKind() == 2) {
                        nested = true;
                    }
                    AttrTable attrLib = currentObject.getShareAttLib();
                    int gid = ShapeAttributes.getGroupId(attrLib, currentObject.getReflectAttRow(), currentObject.getReflectAttLib());
                    int type = currentObject.getShapeType();
                    int shadowFlag = ListFormatUtil.getListAlignment(currentObject.getShareAttLib(), currentObject.getShadowAttRow(), currentObject.getShadowAttLib());
                    int lineType = ShapeAttributes.getLineStyle(currentObject.getShareAttLib(), currentObject.getShineAttRow(), currentObject.getShineAttLib());
                    int lineWidth = ShapeAttributes.getBorderWidth(currentObject.getShareAttLib(), currentObject.getShineAttRow(), currentObject.getShineAttLib());
                    boolean haveLine = CellAttributes3.isFillVisible(attrLib, currentObject.getFillAttRow(), currentObject.getLineOtherLib());
                    boolean haveFill = CellAttributes3.isFillVisible(attrLib, currentObject.getFillAttRow(), currentObject.getFillAttLib());
                    // A picture counts as unaltered only when every value sits at its neutral
                    // setting: brightness 0, contrast 1, colour temperature 6500, gamma 1, border
                    // colour -1, opacity 0 and no shadow. Any other value, nesting in a parent of
                    // kind 2, or a group id sends it to a freshly written PNG.
                    if (pic.getShadowColor() != null || pic.getBrightness() != 0 || pic.getContrast() != 1 || pic.getEffectType() == 1 || pic.getEffectType() == 2 ||
                            pic.getShadowOffsetY() != 0 || pic.getShadowSizeX() != 0 || pic.getShadowOffsetX() != 0 || pic.getShadowSizeY() != 0
                            || currentObject.getRotateAngle() > 0 || pic.getColorTemperature() != 6500 || pic.getGamma() != 1 || pic.getBorderColor() != -1
                            || pic.getOpacity() != 0 || nested || gid > 0 || (type != 1 && type != 75)
                            || shadowFlag > 0 || lineType > 0 || lineWidth > 0 || haveLine || haveFill) {
                        boolean isSelected = false;
                        IShapeMediator mediator = currentObject.getCellObjectSheet().getLayout().getRenderer().getMediator();
                        if (mediator != null && ShapeUtils.isSelectedInView(mediator.getView(), currentObject))
                            isSelected = true;
                        Image imageView = null;
                        // The stored picture is reused only when nothing changes its look on
                        // screen. Rotation, flips, group membership, shape types other than 1 or
                        // 75, lines, fill, selection, a non-empty presentation and shadow offsets
                        // or sizes all force PictureWriter.renderPreview, so the drawn result is
                        // saved instead.
                        if (!((currentObject.getRotateAngle() > 0) || (currentObject.isVerticalFlip() || currentObject.isHorizontalFlip()) ||
                                gid > 0 || (type != 1 && type != 75) ||
                                shadowFlag > 0 || lineType > 0 || lineWidth > 0 || haveLine || haveFill || isSelected || (drawing != null && drawing.presentation.getCount() > 0) ||
                                pic.getShadowOffsetY() != 0 || pic.getShadowSizeX() != 0 || pic.getShadowOffsetX() != 0 || pic.getShadowSizeY() != 0)) {
                            imageView = this.resolveImage(currentObject, pic);
                        } else {
                            imageView = PictureWriter.renderPreview(currentObject);
                        }
                        String fileName = this.namespace.createTempFile(this.namespace.directory, ".png"); //$NON-NLS-1$
                        ImageSaver.writeImage(imageView, fileName, 3);
                        String path;
                        if (this.useRelativePaths) {
                            if (this.namespace.folderPrefix == null)
                                this.namespace.initBasePath();
                            // The path is basePath plus the bare file name, e.g. "out/img/a.png"
                            // gives basePath + "a.png". lastIndexOf returning -1 keeps the whole
                            // name. registerFile always receives only the last segment.
                            path = this.namespace.folderPrefix.concat(fileName.substring(fileName.lastIndexOf(File.separator) + 1));
                        } else {
                            path = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
                        }
                        this.namespace.addFile(path.substring(path.lastIndexOf(File.separator) + 1));
                        return path;
                    } else if (currentObject.isVerticalFlip() || currentObject.isHorizontalFlip()) {
                        String filePath = ImageNames.getImagePath(pic, 0);
                        String result = ImageUtils.flipToFile(filePath, pic.getImage(), currentObject.isHorizontalFlip(), currentObject.isVerticalFlip());
                        if (result != null) {
                            String copiedFile = this.namespace.copyResource(result, this.useRelativePaths);
                            String path = "";
                            if (this.useRelativePaths) {
                                if (this.namespace.folderPrefix == null)
                                    this.namespace.initBasePath();
                                path = this.namespace.folderPrefix.concat(copiedFile.substring(copiedFile.lastIndexOf(File.separator) + 1));
                            } else {
                                path = copiedFile.substring(copiedFile.lastIndexOf(File.separator) + 1);
                            }
                            this.namespace.addFile(path.substring(path.lastIndexOf(File.separator) + 1));
                            return path;
                        }
                    } else if (this.inExcel && this.imageFileName.endsWith(".png"))
                    {
                        Image img = this.resolveImage(currentObject, pic);
                        String file = this.namespace.createTempFile(this.namespace.directory, ".gif"); //$NON-NLS-1$
                        // If the GIF cannot be saved, the original image name is returned instead,
                        // reduced to its last path segment.
                        if (!ImageSaver.saveToFileName(img, file))
                            file = this.imageFileName;
                        String path;
                        if (this.useRelativePaths) {
                            if (this.namespace.folderPrefix == null)
                                this.namespace.initBasePath();
                            path = this.namespace.folderPrefix.concat(file.substring(file.lastIndexOf(File.separator) + 1));
                        } else {
                            path = file.substring(file.lastIndexOf(File.separator) + 1);
                        }
                        this.namespace.addFile(path.substring(path.lastIndexOf(File.separator) + 1));
                        return path;
                    }
                }
            }
            // Pictures with no effect, flip or Excel PNG case keep their existing file name
            // unchanged.
            return imageFileName;
        } else {
            if (currentObject == null)
                return " ";
            // wmz和emz返回文件名时要看缓存中是否已经存在
            if (attributeCache != null && this.imageFileName != null && !currentObject.isGroup()
                    && (imageFileName.endsWith(".wmz") || imageFileName.endsWith(".emz"))) {
                // WMZ and EMZ results are cached under the name without its extension. A second
                // object with the same source reuses the converted file. The '.' always exists
                // because of the suffix check.
                String s = (String) attributeCache.get(this.imageFileName.substring(0, this.imageFileName.lastIndexOf('.')));
                if (s != null) {
                    if (useRelativePaths) {
                        if (this.namespace.folderPrefix == null)
                            this.namespace.initBasePath();
                        // Cached paths may already carry basePath, so it is prefixed only once.
                        if (!s.startsWith(namespace.folderPrefix))
                            s = this.namespace.folderPrefix.concat(s);
                    }
                    return s;
                }
            }
            this.namespace.prepare();
            Image imageView = null;
            String path2 = null;
            boolean canSaveWhole = false;
            boolean inerPicCtrl = false;
            if (imageFileName != null && (this.imageFileName.endsWith(".wmz") || this.imageFileName.endsWith(".emz"))
                    && currentObject.getDataByPointer() instanceof PictureObject) {
                imageView = this.resolveImage(currentObject, ((PictureObject) currentObject.getDataByPointer()));
                AttrTable attrLib = currentObject.getShareAttLib();
                int gid = ShapeAttributes.getGroupId(attrLib, currentObject.getReflectAttRow(), currentObject.getReflectAttLib());
                int shadowFlag = ListFormatUtil.getListAlignment(attrLib, currentObject.getShadowAttRow(), currentObject.getShadowAttLib());
                int lineType = ShapeAttributes.getLineStyle(attrLib, currentObject.getShineAttRow(), currentObject.getShineAttLib());
                int lineWidth = ShapeAttributes.getBorderWidth(attrLib, currentObject.getShineAttRow(), currentObject.getShineAttLib());
                int note = 0;
                if (drawing != null && drawing.presentation.getNotes() != null)
                    note = drawing.presentation.getNotes().getKind();
                // Group membership, shadow, lines or a non-zero notes kind mean the metafile
                // preview must be drawn, and the result is kept as PNG instead of GIF.
                if (shadowFlag > 0 || gid > 0 || lineType > 0 || lineWidth > 0 || note > 0) {
                    inerPicCtrl = true;
                    imageView = PictureWriter.renderPreview(currentObject);
                }
                if (this.useRelativePaths) {
                    // With relative paths only the bare file name is kept. Otherwise the whole
                    // name, directories included, is kept without its extension.
                    String imgName = this.imageFileName.substring(this.imageFileName.lastIndexOf(File.separator) + 1, this.imageFileName.lastIndexOf('.'));
                    path2 = this.namespace.directory + File.separator + imgName + (inerPicCtrl ? ".png" : ".gif");
                } else {
                    String imgName = this.imageFileName.substring(0, this.imageFileName.lastIndexOf('.'));
                    path2 = this.namespace.directory + File.separator + imgName + (inerPicCtrl ? ".png" : ".gif");
                }
            } else {
                path2 = this.namespace.createTempFile(this.namespace.directory, ".gif"); //$NON-NLS-1$
                boolean bl = false;
                // An object being edited is switched to link-box mode and its text leaves editing
                // mode, so the render does not show the live edit state. Both are switched back
                // after rendering.
                if (currentObject.isEditing()) {
                    bl = true;
                    currentObject.setLinkBox(true);
                    if (currentObject.getDataByPointer() instanceof TextContent) {
                        TextContent text = ((TextContent) currentObject.getDataByPointer());
                        text.setEditing(false);
                    }
                }
                // Mode 5 leaves the layout flag untouched. Every other mode clears it for the
                // render and sets it again afterwards.
                if (exportMode != 5)
                    ObjectLayouter.setFlagForObject(currentObject, false);
                if (convertImages && this.exportMode == 5) {
                    canSaveWhole = true;
                    imageView = ShapeUtils.renderSelection(currentObject, true, convertImages);
                } else {
                    // In mode 2, selected text children of an organization object stop editing
                    // first, so their committed text is what gets drawn.
                    if (exportMode == 2 && currentObject.isOrganization()) {
                        ISolidObject[] cur = currentObject.getSelectedObjects();
                        if (cur != null) {
                            for (int i = 0, len = cur.length; i < len; i++) {
                                if (cur[i].getDataByPointer() instanceof TextContent) {
                                    TextContent text = (TextContent) cur[i].getDataByPointer();
                                    text.stopEdit(null);
                                }
                            }
                        }
                    }
                    imageView = PictureWriter.renderPreviewWith(currentObject, convertImages);
                }
                if (bl) {
                    currentObject.setLinkBox(false);
                    if (currentObject.getDataByPointer() instanceof TextContent) {
                        TextContent text = ((TextContent) currentObject.getDataByPointer());
                        text.setEditing(true);
                    }
                }
                if (exportMode != 5)
                    ObjectLayouter.setFlagForObject(currentObject, true);
            }
            if (inerPicCtrl == true) {
                ImageSaver.writeImage(imageView, path2, 3);
            } else {
                String path = null;
                boolean oleExport = false;
                int oType = currentObject.getObjectType();
                // Only non-group shape types other than 7, 1, 22 and 21 try the quality-dependent
                // GIF write, and only when exportImages is false and the object was not rendered
                // whole. Every other case, and a failed write, falls through to the PNG branch.
                if (!exportImages && !canSaveWhole
                        && (oType != 7 && oType != 1 && oType != 22 && oType != 21)) {
                    oleExport = ImageSaver.writeImage(imageView, path2, AppContext2.highQuality ? 0 : (2));
                    path = path2.substring(path2.lastIndexOf(File.separator) + 1);
                    this.namespace.addFile(path);
                }
                if (oleExport == false) {
                    // The GIF attempt is deleted before the extension is swapped, so a failed
                    // write leaves no stray file, e.g. "img/x.gif" becomes "img/x.png".
                    new File(path2).delete();
                    path2 = path2.substring(0, path2.lastIndexOf('.')).concat(".png");
                    ImageSaver.saveToFileName(imageView, path2);
                    path = path2.substring(path2.lastIndexOf(File.separator) + 1);
                    this.namespace.addFile(path);
                }
            }
            String path;

            if (this.useRelativePaths) {
                if (this.namespace.folderPrefix == null)
                    this.namespace.initBasePath();
                path = this.namespace.folderPrefix.concat(path2.substring(path2.lastIndexOf(File.separator) + 1));
            } else {
                path = path2.substring(path2.lastIndexOf(File.separator) + 1);
            }
            if (imageFileName != null && (this.imageFileName.endsWith(".wmz") || this.imageFileName.endsWith(".emz"))) {
                if (attributeCache == null) {
                    attributeCache = new HashMap();
                }
                attributeCache.put(imageFileName.substring(0, imageFileName.lastIndexOf('.')), path);
            }
            return path;
        }
    }

    /**
     * 获取图形数据
     */
    private Image resolveImage(ISolidObject solid, PictureObject pic) {
        Image imageView;
        // When the picture is not refreshed, its stored image is returned even if null. Only a
        // refreshed picture with no image is rendered.
        if (pic.isRefreshed()) {

            if ((imageView = pic.getImage()) == null)
                imageView = PictureWriter.renderPreview(solid);
        } else
            imageView = pic.getImage();
        return imageView;
    }

    private Element writeGroupElement(AppContext2 writer, Element root, ISolidObject group, boolean topLevel, boolean textFlag) {
        Element ele = root.addElement(new QName("GROUP", this.namespace.vmlNamespace)); //$NON-NLS-1$
        // fillShapeAttributes, writeShape and writeShapeContent read currentObject, so the group
        // must be current before they run.
        this.currentObject = group;
        this.fillShapeAttributes(root, ele, true, topLevel, -1);

        // Type 21 groups carry their own shape and content besides their children.
        if (group.getObjectType() == 21) {
            this.writeShape(ele, false);
            this.writeShapeContent(writer, ele, true);
        }
        if (drawing != null && drawing.attributeMap != null && drawing.attributeMap.get(group.getObjectID()) != null) {
            this.writeAnimation(ele, (AnimationEffect) drawing.attributeMap.get(group.getObjectID()));
        }

        ISolidObject bg = this.currentObject;
        // group must be a GroupShape; any other ISolidObject throws ClassCastException here.
        ISolidObject[] objs = ((GroupShape) group).getDirectChild();
        if (objs != null) {
            int length = objs.length;
            for (int i = 0; i < length; i++) {
                int childType = objs[i].getObjectType();
                // Nested groups are written by recursion, which also writes their children, so the
                // shape writing below is skipped for them.
                if (childType == 22 ||
                        childType == 21) {
                    this.writeGroupElement(writer, ele, objs[i], true, textFlag);
                    continue;
                }
                // The recursive call changes currentObject, so it is set again for every child.
                this.currentObject = objs[i];
                if (currentObject.getObjectType() == 7 ||
                        currentObject.getObjectType() == 1) {
                    SolidContentInterface obj = currentObject.getDataByPointer();
                    if (obj != null && obj instanceof TextContent) {
                        TextEditor editor = ((TextContent) obj).getLayer();
                        // Cached drawing is turned off for text children. A caret style is reset
                        // to 0, and its layer is recorded in pathList.
                        currentObject.enableCachDrawing(false);
                        if (editor != null && editor.hasCaretStyle()) {
                            editor.setCaretStyleC(0);
                            if (pathList == null)
                                pathList = new Vector();
                            pathList.add(editor);
                        }
                    }
                }
                this.writeShape(ele, false);
                this.writeShapeContent(writer, ele, true);
            }
        }
        // The object that was current before the children were written is restored, so the caller
        // continues with the group as current.
        this.currentObject = bg;
        return ele;
    }

    /**
     * Writes the VML shapetype definition of the current object.
     */
    private void writeShape(Element element, boolean nested) {
        int objectType = this.currentObject.getObjectType();
        int shapeType = this.currentObject.getShapeType();
        // Object type 17 is forced to shape 75 before the filter runs. Because of this, its id
        // later becomes "_x0000_t75" whatever type the object reports.
        if (objectType == 17) {
            shapeType = 75;
        }
        // Only the object and shape combinations listed here reach the full SHAPETYPE output
        // below. Every other object either hands off to writeShapeTypeDefinition or writes
        // nothing, and in both cases returns early.
        if (!(objectType == 1 || objectType == 21 && shapeType != 75 || objectType == 7 || objectType == 28 || objectType == 2 || objectType == 17 && !nested || objectType == 10 && shapeType == 1 && this.exportMode == 1)) {
            // Nested objects, and objects other than 0 and 6 that have no layout kind and no image
            // data, never get the full output. Of these, only object type 21 writes a definition,
            // and only when nothing is pending.
            if (objectType != 0 && objectType != 6 && ObjectLayouter.getObjectKind(this.currentObject) == -1 && !this.hasImageData(this.currentObject) || nested) {
                if (objectType == 21 && !this.pending) {
                    this.writeShapeTypeDefinition(this.writeShapeType(element));
                }
                return;
            }
            boolean writeDefinition = true;
            if (this.exportMode != 1 && this.exportMode != 2) {
                int placeHolderType = this.currentObject.getPlaceHolderType();
                // Outside export modes 1 and 2, placeholders in the range 1 to 35 get no
                // definition. Two exceptions apply: placeholder 22, and object type 6.
                if (placeHolderType > 0 && placeHolderType < 36 && placeHolderType != 22 && objectType != 6) {
                    writeDefinition = false;
                }
            }
            if (writeDefinition && !this.pending) {
                AttrTable shareAttLib = this.currentObject.getShareAttLib();
                int fillAttRow = this.currentObject.getFillAttRow();
                // A definition is written only when one of the two attribute rows in the shared
                // table carries the flag.
                if (CellAttributes3.isFillVisible(shareAttLib, fillAttRow, this.currentObject.getLineOtherLib()) || CellAttributes3.isFillVisible(shareAttLib, fillAttRow, this.currentObject.getFillAttLib())) {
                    this.writeShapeTypeDefinition(this.writeShapeType(element));
                }
            }
            return;
        }
        // WordArt types map to fixed shape numbers. Any type without its own branch is offset from
        // 135; for example, type 5 becomes 140. If the shape is not WordArtShape, shapeType
        // keeps the object's own value.
        if (objectType == 2) {
            IBaseShape wordArtShape = this.currentObject.getShapeByPointer();
            if (wordArtShape instanceof WordArtShape) {
                int wordArtType = ((WordArtShape)wordArtShape).getWordArtType();
                if (wordArtType == 39) {
                    shapeType = 154;
                } else if (wordArtType == 40) {
                    shapeType = 155;
                } else if (wordArtType == 19) {
                    shapeType = 174;
                } else if (wordArtType == 20) {
                    shapeType = 175;
                } else if (wordArtType == 29) {
                    shapeType = 136;
                } else {
                    shapeType = 135 + wordArtType;
                }
            }
        }

        // This check runs before the element is added, so text boxes and types 0, 3, 19 and 20
        // leave no empty SHAPETYPE behind.
        if (this.isTextBoxShape(this.currentObject) || shapeType == 3 || shapeType == 19 || shapeType == 0 || shapeType == 20) {
            return;
        }
        Element shapeTypeElement = element.addElement(new QName("SHAPETYPE", this.namespace.vmlNamespace));
        // This remap happens after the SHAPETYPE element is added but before the id is set. As a
        // result, the id and every 202-specific branch below (path, stroke, text box rect and
        // connection type) see 202.
        if (this.exportMode == 1 && objectType == 10 && shapeType == 1) {
            shapeType = 202;
        }
        IBaseShape shapeByPointer = this.currentObject.getShapeByPointer();
        // When the type is a connector, the shape must be a ConnectorShape2; the cast fails
        // otherwise. The connector's own type then replaces shapeType for the id and for the path
        // switch.
        if (ObjectRenderUtil.isConnectorType(shapeType, false)) {
            shapeType = ((ConnectorShape2)shapeByPointer).getType();
        }
        // The id is built from the final type; for example, 202 gives "_x0000_t202". Two objects
        // with the same final type get the same id.
        shapeTypeElement.addAttribute("id", "_x0000_t" + shapeType);
        // Type 100 uses the shape's own coordinate space. For example, a width of 1000 and a
        // height of 500 give coordsize "1000,500", and the origin is written the same way. All
        // other types use the fixed 21600 grid that the literal paths and formulas below assume.
        if (shapeType == 100) {
            IBaseShape shape = this.currentObject.getShapeByPointer();
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(shape.getCoordWidth()).append(",").append(shape.getCoordHeight());
            shapeTypeElement.addAttribute("coordsize", stringBuffer.toString());
            stringBuffer.setLength(0);
            stringBuffer.append(shape.getOriginX()).append(",").append(shape.getOriginY());
            shapeTypeElement.addAttribute("coordorigin", stringBuffer.toString());
        } else {
            shapeTypeElement.addAttribute("coordsize", "21600,21600");
        }
        // The o:spt attribute goes only to WordArt objects, the listed types, linked types, and
        // the ranges 189 to 200 and 32 to 40.
        if (objectType == 2 || shapeType == 202 || shapeType == 67 || shapeType == 96 || shapeType == 16 || shapeType == 84 || shapeType == 65 || shapeType == 102 || shapeType == 103 || shapeType == 104 || shapeType == 105 || shapeType == 54 || shapeType == 53 || shapeType == 108 || shapeType == 107 || shapeType == 97 || shapeType == 98 || ShapeUtil.isLinkedShapeTypeFlagged(shapeType, false) || shapeType >= 189 && shapeType <= 200 || shapeType >= 32 && shapeType <= 40) {
            shapeTypeElement.addAttribute(new QName("spt", this.namespace.officeNs), String.valueOf(shapeType));
        }
        // The 163 and 136 branches can only be reached through a WordArt object, because the outer
        // test otherwise admits only 16 and 67.
        if (shapeType == 16 || objectType == 2 || shapeType == 67) {
            if (shapeType == 163) {
                shapeTypeElement.addAttribute("adj", "11475");
            } else if (shapeType == 136) {
                shapeTypeElement.addAttribute("adj", "10800");
            } else if (shapeType == 67) {
                // Type 67 takes this literal value, which has a space after the comma, and ignores
                // the shape's own adjust values.
                shapeTypeElement.addAttribute("adj", "16200, 5400");
            } else {
                // The shape is dereferenced here without a null check. A null adjust array writes
                // no adj attribute, while an empty array writes an empty one. For example, {10800,
                // 5400} becomes "10800,5400", with no trailing comma.
                int[] adj = shapeByPointer.getAdj();
                if (adj != null) {
                    StringBuffer stringBuffer = new StringBuffer();
                    int length = adj.length;
                    for (int i = 0; i < length; ++i) {
                        stringBuffer.append(adj[i]);
                        if (i + 1 == length) continue;
                        stringBuffer.append(',');
                    }
                    shapeTypeElement.addAttribute("adj", stringBuffer.toString());
                }
            }
        }
        // Every connector case below relies on VML formula numbering: @n means the result of the
        // n-th F element, counted from 0 in document order. Reordering, adding or dropping an F
        // line moves every later @ reference in the path and handles. For 35, @2 is "mid #0
        // width"; with #0 = 10800 that is (10800 + 21600) / 2 = 16200.
        if (ObjectRenderUtil.isConnectorType(shapeType, false)) {
            shapeTypeElement.addAttribute(new QName("oned", this.namespace.officeNs), "t");
            String path = null;
            switch (shapeType) {
                case 32: {
                    path = "m,l21600,21600e";
                    break;
                }
                case 33: {
                    path = "m,l21600,r,21600e";
                    break;
                }
                case 34: {
                    path = "m,l@0,0@0,21600,21600,21600e";
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0,center");
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    break;
                }
                case 35: {
                    path = "m,l@0,0@0@1,21600@1,21600,21600e";
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0,@3");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "@2,#1");
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 width");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "prod #1 1 2");
                    break;
                }
                case 36: {
                    path = "m,l@0,0@0@1@2@1@2,21600,21600,21600e";
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0,@3");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "@4,#1");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#2,@5");
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "prod #1 1 2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 #2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #1 height");
                    break;
                }
                // Type 37 is a fixed curve with no adjust values, so it needs no handles or
                // formulas.
                case 37: {
                    path = "m,c10800,,21600,10800,21600,21600e";
                    break;
                }
                case 38: {
                    path = "m,c@0,0@1,5400@1,10800@1,16200@2,21600,21600,21600e";
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0,center");
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 21600");
                    break;
                }
                case 39: {
                    path = "m,c@0,0@1@6@1@5@1@7@3@8@2@8@4@8,21600@9,21600,21600e";
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0,@5");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "@2,#1");
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 21600");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 @2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid @2 21600");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #1 0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid @5 0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #1 @5");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #1 21600");
                    break;
                }
                case 40: {
                    path = "m,c@1,0@2@8@2@7@2@9@3@10@0@10@4@10@5@12@5@11@5@13@6,21600,21600,21600e";
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0,@7");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "@0,#1");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#2,@11");
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 #2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 @0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #2 @0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #2 21600");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #1 0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid @7 0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid @7 #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #1 21600");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid @11 #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid @11 21600");
                }
            }
            // The path is null only for a connector type outside 32 to 40. In that case no path is
            // written, but filled="f" still is.
            if (path != null) {
                shapeTypeElement.addAttribute("path", path);
            }
            shapeTypeElement.addAttribute("filled", "f");
        } else if (ShapeUtil.isLinkedShapeTypeFlagged(shapeType, false)) {
            switch (shapeType) {
                case 41: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3nfem,l21600,r,21600l,21600nsxe");
                    break;
                }
                case 42: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3@4@5nfem,l21600,r,21600l,21600nsxe");
                    break;
                }
                case 43: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3@4@5@6@7nfem,l21600,r,21600l,21600nsxe");
                    break;
                }
                case 44: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3nfem@2,l@2,21600nfem,l21600,r,21600l,21600nsxe");
                    break;
                }
                case 45: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3@4@5nfem@4,l@4,21600nfem,l21600,r,21600l,21600nsxe");
                    break;
                }
                case 46: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3@4@5@6@7nfem@6,l@6,21600nfem,l21600,r,21600l,21600nsxe");
                    break;
                }
                case 47: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3nfem,l21600,r,21600l,21600xe");
                    break;
                }
                case 48: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3@4@5nfem,l21600,r,21600l,21600xe");
                    break;
                }
                case 49: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3@4@5@6@7nfem,l21600,r,21600l,21600xe");
                    break;
                }
                case 50: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3nfem@2,l@2,21600nfem,l21600,r,21600l,21600xe");
                    break;
                }
                case 51: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3@4@5nfem@4,l@4,21600nfem,l21600,r,21600l,21600xe");
                    break;
                }
                case 52: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3@4@5@6@7nfem@6,l@6,21600nfem,l21600,r,21600l,21600xe");
                    break;
                }
                case 178: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3nfem,l21600,r,21600l,21600nsxe");
                    break;
                }
                case 179: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3nfem,l21600,r,21600l,21600nsxe");
                    break;
                }
                case 180: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3nfem,l21600,r,21600l,21600xe");
                    break;
                }
                case 181: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3nfem,l21600,r,21600l,21600xe");
                }
            }
            // Each group writes exactly as many "val #n" formulas as the path above uses @ points,
            // so @n equals #n. Cases 41, 44, 47, 50 and 178 to 181 use @0 to @3 and get four
            // formulas and two handles. Cases 42, 45, 48 and 51 use @0 to @5 and get six formulas
            // and three handles. Cases 43, 46, 49 and 52 use @0 to @7 and get eight formulas and
            // four handles.
            switch (shapeType) {
                case 41:
                case 44:
                case 47:
                case 50:
                case 178:
                case 179:
                case 180:
                case 181: {
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #3");
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0 #1");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#2 #3");
                    break;
                }
                case 42:
                case 45:
                case 48:
                case 51: {
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #3");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #4");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #5");
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0 #1");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#2 #3");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#4 #5");
                    break;
                }
                case 43:
                case 46:
                case 49:
                case 52: {
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #3");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #4");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #5");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #6");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #7");
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0 #1");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#2 #3");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#4 #5");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#6 #7");
                }
            }
        } else {
            // Types 16, 84, 96, 150 and 202 use literal paths. Every other type requires the shape
            // to be a PresetShape, and a null result from buildPathString writes no path.
            switch (shapeType) {
                case 16: {
                    shapeTypeElement.addAttribute("path", "m@0,l0@0,,21600@1,21600,21600@2,21600,xem0@0nfl@1@0,21600,em@1@0nfl@1,21600e");
                    break;
                }
                case 84: {
                    shapeTypeElement.addAttribute("path", "m,l,21600r21600,l21600,xem@0@0nfl@0@2@1@2@1@0xem,nfl@0@0em,21600nfl@0@2em21600,21600nfl@1@2em21600,nfl@1@0e");
                    break;
                }
                case 96: {
                    shapeTypeElement.addAttribute("path", "m10800,qx,10800,10800,21600,21600,10800,10800,xem7340,6445qx6215,7570,7340,8695,8465,7570,7340,6445xnfem14260,6445qx13135,7570,14260,8695,15385,7570,14260,6445xnfem4960@0c8853@3,12747@3,16640@0nfe");
                    break;
                }
                case 150: {
                    shapeTypeElement.addAttribute("path", "al10800,10800,10800,10800@2@5al10800,10800@0@0@2@5e");
                    break;
                }
                case 202: {
                    shapeTypeElement.addAttribute("path", "m,l,21600r21600,l21600,xe");
                    break;
                }
                default: {
                    String path = ((PresetShape)shapeByPointer).buildPathString(shapeType);
                    if (path != null) {
                        shapeTypeElement.addAttribute("path", path);
                    }
                }
            }
            // VML sum a b c gives a + b - c, and prod a b c gives a * b / c. With #0 = 5400, @1 =
            // 21600 - 5400 = 16200, @5 = 2700, @6 = 8100 and @7 = 16200 + 2700 = 18900.
            if (shapeType == 84) {
                Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "sum width 0 #0");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "sum height 0 #0");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "prod width 1 2");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "prod height 1 2");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "prod #0 1 2");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "prod #0 3 2");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "sum @1 @5 0");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "sum @2 @5 0");
            } else if (shapeType == 16) {
                Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "sum width 0 #0");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "sum height 0 #0");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid height #0");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "prod @1 1 2");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "prod @2 1 2");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid width #0");
            } else {
                // Formulas come from the shape. A null equation is skipped, not written as an
                // empty F, so every later equation gets an @ index one lower than its list
                // position. With no list or an empty list, no FORMULAS element is added.
                ArrayList formula = shapeByPointer.getFormula();
                if (formula != null && formula.size() > 0) {
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    int size = formula.size();
                    for (int i = 0; i < size; ++i) {
                        String equation = ((IFormula)formula.get(i)).getFormula();
                        if (equation == null) continue;
                        formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", equation);
                    }
                }
            }
            // Every type in this branch gets handles from the shape except 176.
            if (shapeType != 176) {
                this.writeHandles(shapeByPointer, shapeTypeElement);
            }
            if (shapeType == 202 || shapeType == 67) {
                shapeTypeElement.addElement(new QName("STROKE", this.namespace.vmlNamespace)).addAttribute("joinstyle", "miter");
            }
            // The PATH element is always added in this branch, even when none of the attributes
            // below apply.
            Element pathElement = shapeTypeElement.addElement(new QName("PATH", this.namespace.vmlNamespace));
            if (objectType == 2) {
                pathElement.addAttribute("textpathok", "t");
            }
            // For these types, limo is fixed at the centre of the 21600 grid.
            if (shapeType == 2 || shapeType == 10 || shapeType == 11 || shapeType == 84 || shapeType == 185 || shapeType == 186 || shapeType == 21 || shapeType == 97 || shapeType == 98 || shapeType == 16 || shapeType == 176) {
                pathElement.addAttribute("limo", "10800,10800");
            }
            if (shapeByPointer.isSpecialGradient()) {
                pathElement.addAttribute("gradientshapeok", "t");
            }
            String connectorString = shapeByPointer.getConnectorString();
            if (connectorString != null) {
                pathElement.addAttribute(new QName("connecttype", this.namespace.officeNs), "custom");
                // Type 136 overrides both the connection locations and the connection angles. This
                // only happens when the shape supplies a non-null value; otherwise nothing is
                // written, even for 136. The four locations pair in order with the four angles.
                if (shapeType == 136) {
                    connectorString = "@9,0;@10,10800;@11,21600;@12,10800";
                }
                pathElement.addAttribute(new QName("connectlocs", this.namespace.officeNs), connectorString);
            }
            String connectorAngle = shapeByPointer.getConnectorAngle();
            if (connectorAngle != null) {
                if (shapeType == 136) {
                    connectorAngle = "270,180,90,0";
                }
                pathElement.addAttribute(new QName("connectangles", this.namespace.officeNs), connectorAngle);
            }
            if (shapeType == 16) {
                pathElement.addAttribute("textboxrect", "0,@0,@1,21600");
            } else if (shapeType == 202) {
                pathElement.addAttribute("gradientshapeok", "t");
                pathElement.addAttribute(new QName("connecttype", this.namespace.officeNs), "rect");
            } else {
                String textRectString = shapeByPointer.getTextRectString();
                // This test reads the object's stored shape type, not the local shapeType that may
                // have been remapped. Its six rectangles, separated by semicolons, take precedence
                // over the shape's own text rect.
                if (this.currentObject != null && this.currentObject.getShapeType() == 5) {
                    pathElement.addAttribute("textboxrect", "0,10800,10800,18000;5400,10800,16200,18000;10800,10800,21600,18000;0,7200,7200,21600;7200,7200,14400,21600;14400,7200,21600,21600");
                } else if (textRectString != null) {
                    pathElement.addAttribute("textboxrect", textRectString);
                }
            }
            // For WordArt, the text path is switched on and fitted to the shape. Only types 163
            // and 157 also scale text horizontally, and text and type are locked.
            if (objectType == 2) {
                Element textPath = shapeTypeElement.addElement(new QName("TEXTPATH", this.namespace.vmlNamespace));
                textPath.addAttribute("on", "t");
                textPath.addAttribute("fitshape", "t");
                if (shapeType == 163 || shapeType == 157) {
                    textPath.addAttribute("xscale", "t");
                }
                Element lock = shapeTypeElement.addElement(new QName("LOCK", this.namespace.officeNs));
                lock.addAttribute("text", "t");
                lock.addAttribute("SHAPETYPE", "t");
            }
        }
    }

    /**
     * Every handler produces one h element, even if it has no data, so the h elements stay in the
     * same order as the handlers. Data slots 0 to 4 map to position, xrange, yrange, polar and
     * radiusrange. Each is written as "x,y" from the formulas, and any slot that returns null is
     * left out.
     */
    private void writeHandles(IBaseShape baseShape, Element parent) {
        IAdjustHandler[] handlers = baseShape.getHandler();
        if (handlers != null) {
            Element handles = parent.addElement(new QName("handles", exportContext.vmlNamespace));
            for (IAdjustHandler handler : handlers) {
                IVector2D data = handler.getData(0);
                Element e = handles.addElement(new QName("h", exportContext.vmlNamespace));
                if (data != null) {
                    e.addAttribute("position", new StringBuilder(String.valueOf(data.getXFormula())).append(",").append(data.getYFormula()).toString());
                }
                data = handler.getData(1);
                if (data != null) {
                    e.addAttribute("xrange", new StringBuilder(String.valueOf(data.getXFormula())).append(",").append(data.getYFormula()).toString());
                }
                data = handler.getData(2);
                if (data != null) {
                    e.addAttribute("yrange", new StringBuilder(String.valueOf(data.getXFormula())).append(",").append(data.getYFormula()).toString());
                }
                data = handler.getData(3);
                if (data != null) {
                    e.addAttribute("polar", new StringBuilder(String.valueOf(data.getXFormula())).append(",").append(data.getYFormula()).toString());
                }
                data = handler.getData(4);
                if (data != null) {
                    e.addAttribute("radiusrange", new StringBuilder(String.valueOf(data.getXFormula())).append(",").append(data.getYFormula()).toString());
                }
            }
        }
    }

    /**
     * The default type is 75. Type 21 objects that have a shadow use 1, and only type 75 gets the
     * spt attribute. The pending flag is set for every shape type written.
     */
    private Element writeShapeType(Element parent) {
        int typeId = 75;
        if (currentObject.getObjectType() == 21) {
            AttrTable attrTable = currentObject.getCellObjectSheet().getBinder().getAttrTable();
            int shadowLib = currentObject.getShadowAttLib();
            if (ListFormatUtil.hasShadow(attrTable, currentObject.getShadowAttRow(), shadowLib)) {
                typeId = 1;
            }
        }
        Element e = parent.addElement(new QName("SHAPETYPE", exportContext.vmlNamespace));
        e.addAttribute("id", new StringBuilder("_x0000_t").append(typeId).toString());
        // 21600 is the coordinate space the formulas scale into, for example "prod @3 21600
        // pixelWidth" converts a pixel amount into these units.
        e.addAttribute("coordsize", "21600,21600");
        if (typeId == 75) {
            e.addAttribute(new QName("spt", exportContext.officeNs), "75");
        }
        pending = true;
        return e;
    }

    private void writeShapeTypeDefinition(Element shapeType) {
        shapeType.addAttribute("path", "m@4@5l@4@11@9@11@9@5xe");
        shapeType.addAttribute(new QName("preferrelative", exportContext.officeNs), "t");
        shapeType.addAttribute("filled", "f");
        shapeType.addAttribute("stroked", "f");
        Element stroke = shapeType.addElement(new QName("STROKE", exportContext.vmlNamespace));
        stroke.addAttribute("joinstyle", "miter");
        Element formulas = shapeType.addElement(new QName("FORMULAS", exportContext.vmlNamespace));
        Element formula1 = formulas.addElement(new QName("F", exportContext.vmlNamespace));
        formula1.addAttribute("eqn", "if lineDrawn pixelLineWidth 0");
        Element formula2 = formulas.addElement(new QName("F", exportContext.vmlNamespace));
        formula2.addAttribute("eqn", "sum @0 1 0");
        Element formula3 = formulas.addElement(new QName("F", exportContext.vmlNamespace));
        formula3.addAttribute("eqn", "sum 0 0 @1");
        Element formula4 = formulas.addElement(new QName("F", exportContext.vmlNamespace));
        formula4.addAttribute("eqn", "prod @2 1 2");
        Element formula5 = formulas.addElement(new QName("F", exportContext.vmlNamespace));
        formula5.addAttribute("eqn", "prod @3 21600 pixelWidth");
        Element formula6 = formulas.addElement(new QName("F", exportContext.vmlNamespace));
        formula6.addAttribute("eqn", "prod @3 21600 pixelHeight");
        Element formula7 = formulas.addElement(new QName("F", exportContext.vmlNamespace));
        formula7.addAttribute("eqn", "sum @0 0 1");
        Element formula8 = formulas.addElement(new QName("F", exportContext.vmlNamespace));
        formula8.addAttribute("eqn", "prod @6 1 2");
        Element formula9 = formulas.addElement(new QName("F", exportContext.vmlNamespace));
        formula9.addAttribute("eqn", "prod @7 21600 pixelWidth");
        Element formula10 = formulas.addElement(new QName("F", exportContext.vmlNamespace));
        formula10.addAttribute("eqn", "sum @8 21600 0");
        Element formula11 = formulas.addElement(new QName("F", exportContext.vmlNamespace));
        formula11.addAttribute("eqn", "prod @7 21600 pixelHeight");
        Element formula12 = formulas.addElement(new QName("F", exportContext.vmlNamespace));
        formula12.addAttribute("eqn", "sum @10 21600 0");
        Element path = shapeType.addElement(new QName("PATH", exportContext.vmlNamespace));
        path.addAttribute(new QName("extrusionok", exportContext.officeNs), "f");
        path.addAttribute("gradientshapeok", "t");
        path.addAttribute(new QName("connecttype", exportContext.officeNs), "rect");
        Element lock = shapeType.addElement(new QName("LOCK", exportContext.officeNs));
        lock.addAttribute("aspectratio", "t");
    }

    /**
     * The order matters: resolveShapeElement stores the resolved type in lastShapeType and may set
     * imageFileName, and both later calls read them. imageFileName is cleared first so a shape
     * that writes no image does not reuse the previous shape's file.
     */
    private void writeShape(AppContext2 ctx, Element parent, boolean fromAnchor) {
        this.imageFileName = null;
        Element shape = resolveShapeElement(parent);
        fillShapeAttributes(parent, shape, false, fromAnchor, lastShapeType);
        writeShape(ctx, parent, shape, lastShapeType, fromAnchor);
    }

    private boolean isTextBoxShape(ISolidObject obj) {
        boolean ret = false;
        // Placeholders of types 1 to 35 count as text boxes only outside modes 1 and 2.
        if (obj.getObjectType() == 1 && obj.getShapeType() == 1) {
            ret = true;
        } else if (exportMode != 1 && exportMode != 2 && obj.getObjectType() == 7 && obj.getShapeType() == 202) {
            int phType = obj.getPlaceHolderType();
            if (phType > 0 && phType < 36) {
                ret = true;
            }
        }
        return ret;
    }

    private Element resolveShapeElement(Element parent) {
        Element shape;
        int typeId = currentObject.getShapeType();
        if (typeId == 20) {
            shape = parent.addElement(new QName("LINE", exportContext.vmlNamespace));
        } else if (isTextBoxShape(currentObject)) {
            shape = parent.addElement(new QName("RECT", exportContext.vmlNamespace));
        } else if (typeId == 3) {
            shape = parent.addElement(new QName("OVAL", exportContext.vmlNamespace));
        } else {
            shape = parent.addElement(new QName("shape", exportContext.vmlNamespace));
            // Connectors are cast to ConnectorShape2. The transform is computed before getType is
            // read, and the connector's own type takes the place of the object's shape type.
            if (ObjectRenderUtil.isConnectorType(typeId, false)) {
                ConnectorShape2 conn = (ConnectorShape2) currentObject.getShapeByPointer();
                conn.computeTransform(this.currentObject);
                typeId = conn.getType();
            }
        }
        int objectType = currentObject.getObjectType();
        // In mode 1, an object of type 10 with shape type 1 is written as type 202.
        if (exportMode == 1 && objectType == 10 && typeId == 1) {
            typeId = 202;
        } else if (objectType == 2) {
            IBaseShape w = currentObject.getShapeByPointer();
            if (w instanceof WordArtShape) {
                int idx = ((WordArtShape) w).getStyleIndex();
                if (idx == 39) {
                    typeId = 154;
                } else if (idx == 40) {
                    typeId = 155;
                } else if (idx == 19) {
                    typeId = 174;
                } else if (idx == 20) {
                    typeId = 175;
                } else {
                    // WordArt style indexes become 135 plus the index (index 5 gives 154), except
                    // for 19, 20, 39 and 40, which are mapped explicitly above.
                    typeId = 135 + idx;
                }
            }
        } else if (objectType == 13 || objectType == 16 || objectType == 11 || objectType == 8 || (this.presentationExporter != null && this.presentationExporter.exportsAsImage(currentObject)) || objectType == 9 || objectType == 24 || objectType == 14 || objectType == 31 || objectType == 32 || ObjectLayouter.getObjectKind(currentObject) != -1 || currentObject.isPGFreeTable() || ((exportMode == 1 && objectType == 3 && exportContext.skipImageSave) || (exportMode != 1 && objectType == 3))) {
            // exported as a picture
            typeId = 75;
            if ((objectType == 13 || objectType == 14 || objectType == 11) && exportMode != 1 && exportMode != 2) {
                int phType = currentObject.getPlaceHolderType();
                // Placeholders of types 1 to 35 that have no content, and all placeholders of
                // object type 11, are written as shape type 1. They then skip the image block
                // below and get no image file.
                if (phType > 0 && phType < 36 && (currentObject.getDataByPointer() == null || objectType == 11)) {
                    typeId = 1;
                }
            }
            ControlEditor editor = null;
            // The control editor gets the book's mediator only for the duration of image creation.
            // The editor reference is kept only when this method set the mediator, so a mediator
            // that was already there is not cleared afterwards.
            if (objectType == 8 && exportMode == 1) {
                editor = (ControlEditor) currentObject.getDataByPointer();
                if (editor.getMediator() == null) {
                    editor.setMediator(currentObject.getCellObjectSheet().getBinder().getControlManager().getMediator());
                } else {
                    editor = null;
                }
            }
            if (typeId == 75) {
                exportContext.prepare();
                Image image = null;
                boolean isPng = objectType == 9 || objectType == 15 || currentObject.isPGFreeTable() || objectType == 3 || objectType == 27 || objectType == 13;
                this.imageFileName = exportContext.createTempFile(exportContext.directory, isPng ? ".png" : ".gif");
                image = PictureWriter.renderObjectImage(currentObject, true, true);
                boolean skipSave = false;
                // For mode 5 or 2 with object type 24 the first save is skipped, so it is handled
                // like a failed save below: the file is deleted and the image is written under the
                // other extension.
                if ((this.exportMode == 5 || this.exportMode == 2) && objectType == 24) {
                    skipSave = true;
                }
                boolean isSave = false;
                if (!skipSave) {
                    isSave = ImageSaver.saveToFileName(image, this.imageFileName);
                }
                // save in the other image format instead
                if (!isSave) {
                    new File(this.imageFileName).delete();
                    this.imageFileName = exportContext.createTempFile(exportContext.directory, isPng ? ".gif" : ".png");
                    ImageSaver.saveToFileName(image, this.imageFileName);
                }
                // From here imageFileName is only the bare file name, prefixed by basePath when
                // relative paths are used. basePath is joined with concat and no separator is
                // added, and it is created lazily on first use.
                if (useRelativePaths) {
                    if (exportContext.folderPrefix == null) {
                        exportContext.initBasePath();
                    }
                    this.imageFileName = exportContext.folderPrefix.concat(this.imageFileName.substring(this.imageFileName.lastIndexOf(File.separator) + 1));
                } else {
                    this.imageFileName = this.imageFileName.substring(this.imageFileName.lastIndexOf(File.separator) + 1);
                }
                if (objectType == 8 && editor != null) {
                    editor.setMediator(null);
                }
            }
        } else {
            if (objectType == 0 || objectType == 17 || objectType == 5 || objectType == 6 || objectType == 12) {
                typeId = 75;
                if (exportMode != 1 && exportMode != 2) {
                    int phType = currentObject.getPlaceHolderType();
                    if (phType > 0 && phType < 36) {
                        SolidContentInterface data = currentObject.getDataByPointer();
                        // For object types other than 5, data is cast to PictureObject, so their
                        // content has to be a PictureObject. Object type 5 is checked only for
                        // null.
                        if (data == null || (objectType != 5 && ((PictureObject) data).getImageData() == null)) {
                            typeId = 1;
                        }
                    }
                }
                // The file name is set and rewritten to a bare or base-relative name even when
                // skipImageSave is true and no file is written.
                if (ObjectLayouter.isImageObject(this.currentObject)) {
                    this.imageFileName = exportContext.createTempFile(exportContext.directory, ".gif");
                    if (!exportContext.skipImageSave) {
                        Image image = PictureWriter.getPictureImage(this.currentObject);
                        exportContext.prepare();
                        if (!ImageSaver.saveToFileName(image, this.imageFileName)) {
                            new File(imageFileName).delete();
                            this.imageFileName = exportContext.createTempFile(exportContext.directory, ".png");
                            ImageSaver.saveToFileName(image, this.imageFileName);
                        }
                    }
                    if (useRelativePaths) {
                        if (exportContext.folderPrefix == null) {
                            exportContext.initBasePath();
                        }
                        this.imageFileName = exportContext.folderPrefix.concat(this.imageFileName.substring(this.imageFileName.lastIndexOf(File.separator) + 1));
                    } else {
                        this.imageFileName = this.imageFileName.substring(this.imageFileName.lastIndexOf(File.separator) + 1);
                    }
                }
            }
        }
        // lastShapeType is updated on every call, so it always holds the type of the most recently
        // resolved shape.
        shape.addAttribute("type", new StringBuilder("#_x0000_t").append(typeId).toString());
        lastShapeType = typeId;
        return shape;
    }

    private int fillShapeAttributes(Element parent, Element shape, boolean nested, boolean fromAnchor, int shapeTypeId) {
        if (shapeTypeId < 0) {
            shapeTypeId = currentObject.getShapeType();
        }
        String str = null;
        String name = null;
        if (shapeTypeId >= 204 && shapeTypeId <= 282) {
            name = ObjectLayouter.getShapeId(shapeTypeId);
            if (name != null) {
                shape.addAttribute("id", name);
            }
        }
        if (currentObject.getWaterMarkStringByPointer() != null) {
            int objectType = currentObject.getObjectType();
            if (objectType == 0) {
                str = "WordPictureWatermark3";
            } else if (objectType == 2) {
                str = "PowerPlusWaterMarkObject3";
            }
        }
        // The watermark id is written after the shape-name id, so it comes last when both apply.
        if (str != null) {
            shape.addAttribute("id", str);
        }
        // Each call takes the next number, so with defaultFlags at 1026 the ids are _x0000_s1026,
        // _x0000_s1027 and so on. Both maps are keyed by column number, so a later shape with the
        // same column number replaces the earlier entry.
        String id = new StringBuilder("_x0000_s").append(defaultFlags++).toString();
        styleMap.put(currentObject.getColumnNumber(), id);
        if (connectorMap == null) {
            connectorMap = new IntObjectTable(10);
        }
        // Shape types 204 to 282 with a known name are recorded by that name rather than the
        // generated id, so anything looking them up through connectorMap gets the name.
        if (shapeTypeId < 204 || shapeTypeId > 282 || name == null) {
            connectorMap.put(currentObject.getColumnNumber(), id);
        } else {
            connectorMap.put(currentObject.getColumnNumber(), name);
        }
        if (!fromAnchor && exportMode == 4) {
            parent.addAttribute("id", id);
        }
        if ((shapeTypeId >= 204 && shapeTypeId <= 282) || str != null) {
            shape.addAttribute(new QName("spid", exportContext.officeNs), id);
        } else if (exportMode == 1 && !currentObject.getIsDefaultName()) {
            shape.addAttribute("id", currentObject.getName());
            shape.addAttribute(new QName("spid", exportContext.officeNs), id);
        } else {
            shape.addAttribute("id", id);
        }
        if (nested && currentObject.getObjectType() == 21) {
            shape.addAttribute("editas", "canvas");
        }
        int[] parameters = null;
        // Only shape type 19 gets a 20-slot parameter array. Every other shape passes null to
        // writeAdjust and addPathAttributes.
        if (shapeTypeId == 19 || currentObject.getShapeType() == 19) {
            parameters = new int[20];
        }
        writeAdjust(shape, parameters);
        if ((exportMode == 1 || exportMode == 2) && currentObject.getHyperLinkByPointer() != null) {
            writeHyperlink(shape, (BorderState) currentObject.getHyperLinkByPointer());
        }
        DefaultIValue style = new DefaultIValue();
        // Absolute positioning is left out only in mode 2, for objects not written from an anchor
        // whose layout type is 6.
        if (exportMode != 2 || fromAnchor || currentObject.getLayoutType() != 6) {
            style.addAttribute("position", "absolute");
        }
        style.addAttribute("text-indent", "0");
        if (!"line".equalsIgnoreCase(shape.getName())) {
            writeShapePosition(fromAnchor, style, nested, shape);
        } else if (exportMode == 2) {
            style.addAttribute("left", "0");
        }
        boolean isConnector = ObjectRenderUtil.isConnectorType(shapeTypeId, false);
        int kind = ObjectLayouter.getObjectKind(currentObject);
        boolean ssurp = false;
        if (kind == 3 || currentObject.isPGFreeTable()) {
            ssurp = true;
        }
        boolean flipped = false;
        // A rotation of 180 degrees together with both flips leaves a picture looking as it
        // started. Such pictures get neither rotation nor flip, which avoids applying the turn
        // twice.
        if (currentObject.getObjectType() == 0 && currentObject.getRotateAngle() == 180.0f && currentObject.isHorizontalFlip() && currentObject.isVerticalFlip()) {
            flipped = true;
        }
        if (!ssurp && !flipped && kind != 2) {
            addRotation(isConnector, style);
            addFlip(isConnector, style, shapeTypeId);
        }
        if (exportMode == 2 && !fromAnchor) {
            addPositionAttributes(currentObject, style, shape);
        } else if (exportMode == 1 && !fromAnchor) {
            // If the column number is not found in the sheet's order array, z-index stays "1".
            // When it is found, the z-index is its position plus one, shifted by counter when
            // layoutDirty is set. For example, a match at index 2 with counter 4 gives 7.
            String z_index = "1";
            int index = 0;
            if (!inExcel) {
                int[] indexs = (int[]) this.sheet.getSheetAttributes().getAttribute(201, 43);
                if (indexs != null) {
                    index = currentObject.getColumnNumber();
                    for (int i = 0, len = indexs.length; i < len; i++) {
                        if (indexs[i] == index) {
                            if (layoutDirty) {
                                z_index = String.valueOf(i + this.counter + 1);
                            } else {
                                z_index = String.valueOf(i + 1);
                            }
                            break;
                        }
                    }
                }
            } else {
                // In Excel every shape takes the next counter value, starting at 1.
                if (counter == 0) {
                    counter = 1;
                } else {
                    counter++;
                }
                z_index = String.valueOf(counter);
            }
            style.addAttribute("z-index", z_index);
        }
        if (exportMode != 2) {
            // Hidden objects are hidden in every mode except 2. In mode 1, comments follow their
            // own visible flag instead.
            if (currentObject.getHide() == 1) {
                style.addAttribute("visibility", "hidden");
            } else if (exportMode == 1 && currentObject.getObjectType() == 10) {
                style.addAttribute("visibility", currentObject.getCommentVisible() == 1 ? "visible" : "hidden");
            }
        }
        if ("line".equalsIgnoreCase(shape.getName())) {
        } else {
            addPath(shape, parameters);
        }
        AttrTable table = currentObject.getCellObjectSheet().getBinder().getAttrTable();
        int fillRow = currentObject.getFillAttRow();
        int fillLib = currentObject.getFillAttLib();
        if (CellAttributes3.isFillVisible(table, fillRow, fillLib) && !ssurp && kind != 4 && kind != 5) {
            // Connectors with a fill get no fill attributes at all, not even filled="f".
            if (ObjectRenderUtil.isConnectorType(currentObject.getShapeType(), false)) {
            } else {
                Color obj = null;
                int alpha = 0;
                // Outside modes 1 and 2, an automatic fill passes a null color with fill type 4 to
                // colorToString.
                if ((exportMode == 1 || exportMode == 2 || !CellAttributes3.isAutoFill(table, fillRow, fillLib))) {
                    if (CellAttributes3.isAutoFill(table, fillRow, fillLib)) {
                        obj = UIConstants.WINDOW_BACKCOLOR;
                    } else {
                        obj = CellAttributes3.getFillColor(table, fillRow, fillLib);
                    }
                    alpha = CellAttributes3.getFillType(table, fillRow, fillLib);
                } else {
                    alpha = 4;
                }
                // Object type 6 keeps its fill but gets no filled or fillColor attribute.
                if (currentObject.getObjectType() == 6) {
                } else {
                    shape.addAttribute("filled", "t");
                    shape.addAttribute("fillColor", this.colorToString(obj, alpha, "white"));
                }
            }
        } else {
            boolean fillMode = true;
            // In mode 7, placeholders of types 11 and 4 get no filled attribute when they have no
            // fill.
            if (exportMode == 7) {
                int phType = currentObject.getPlaceHolderType();
                if (phType == 11 || phType == 4) {
                    fillMode = false;
                }
            }
            if (fillMode) {
                shape.addAttribute("filled", "f");
            }
        }
        String alt = currentObject.getAlternativeText();
        if (ColorParser.hasText(alt)) {
            // The < and > characters in the alternative text are replaced before it is written as
            // an attribute.
            alt = alt.replaceAll("<", "&lt;");
            alt = alt.replaceAll(">", "&gt;");
            shape.addAttribute("alt", alt);
        }
        SolidContentInterface data = currentObject.getDataByPointer();
        if (data != null && data.getContentType() == 7) {
            boolean wrap = CellAttributes.isEnabled(table, currentObject.getTextAttRow(), currentObject.getTextAttLib());
            String wrapStyle = null;
            if (wrap) {
                wrapStyle = "square";
            } else {
                wrapStyle = "none";
            }
            if (wrapStyle != null) {
                style.addAttribute("mso-wrap-style", wrapStyle);
            }
        }
        if (style.size() > 0) {
            shape.add(new CompoundAttribute("style", style));
        }
        // The preferrelative override applies only in mode 2, to type 21 objects written from an
        // anchor and not nested.
        if (exportMode == 2 && currentObject.getObjectType() == 21 && fromAnchor && !nested) {
            shape.addAttribute(new QName("preferrelative", exportContext.officeNs), "f");
        }
        if ("line".equalsIgnoreCase(shape.getName())) {
            addFromTo(shape, fromAnchor);
        }
        return shapeTypeId;
    }

    private void writeHyperlink(Element element, BorderState hyperlink) {
        String str = hyperlink.getAddress();
        // A null or blank address writes nothing. A link is added only when an href could be
        // built, and the title is added only together with it.
        if (str != null && str.trim().length() != 0) {
            int type = hyperlink.getLinkType();
            int mode = hyperlink.getLinkType();
            String href = null;
            if (type == 1) {
                if (exportMode == 1 || exportMode == 2) {
                    if (mode == 0 && exportMode == 1) {
                        int idx = str.indexOf("!");
                        if (idx != -1) {
                            String name = ExternalLinks.normalizeSheetName(str.substring(0, idx));
                            // An address such as "Data!A1", where Data is at index 2, becomes
                            // "Sheet3", then the extension, then "#RANGE!A1". The "!" is kept from
                            // the address. The extension comes from commentAlignment when it is
                            // set and from chartHolder otherwise.
                            href = new StringBuffer().append("Sheet").append(this.sheet.getSheet().indexOfSheetName(name) + 1).append(commentAlignment != null ? commentAlignment.fileExtension : chartHolder.extension).append("#").append("RANGE").append(str.substring(idx)).toString();
                        } else {
                            href = "#".concat(str);
                            // Without a "!", the address is an anchor name. It is prefixed by the
                            // sheet file from resolveRuleSheet when one is found.
                            String href_path = this.resolveRuleSheet(str);
                            if (href_path != null) {
                                if (commentAlignment != null && commentAlignment.fileExtension != null) {
                                    href_path = href_path.concat(commentAlignment.fileExtension);
                                } else if (chartHolder != null && chartHolder.extension != null) {
                                    href_path = href_path.concat(chartHolder.extension);
                                }
                                href = href_path.concat(href);
                            }
                        }
                    } else if (mode == 1) {
                        String frame = hyperlink.getTargetFrame();
                        // When there is no target frame and the frame index is 0, the frame
                        // defaults to "_Top".
                        if (frame == null && hyperlink.getFrameIndex() == 0) {
                            frame = "_Top";
                        }
                        if (frame != null && frame.length() != 0) {
                            href = "#".concat(frame);
                        }
                    } else {
                        href = "#".concat(str);
                    }
                }
            } else if (type == 2) {
                // A colon at index 1, as in a drive-letter path, or a leading "..", marks a local
                // path, which gets the "file:" prefix.
                if (str.indexOf(':') == 1 || str.startsWith("..")) {
                    href = "file:".concat(str);
                } else {
                    href = str;
                }
            } else if (type == 3) {
                // The mailto: prefix is added only once.
                if (str.startsWith("mailto:")) {
                    href = str;
                } else {
                    href = "mailto:".concat(str);
                }
            } else {
                href = hyperlink.toUrl(hyperlink.getAddress());
            }
            if (!(href == null || href.length() == 0)) {
                element.addAttribute("href", href);
                String tip = hyperlink.getTooltip();
                if (tip != null && tip.length() != 0) {
                    element.addAttribute("title", tip);
                }
            }
        }
    }

	/**
	 * 生成adj属性
	 */
	private void writeAdjust(Element delem, int[] newTable) {
		if (ObjectRenderUtil.isConnectorType(currentObject.getShapeType(), false)) {
			StringBuffer sb = new StringBuffer();
			float minX;
			float minY;
			int type;
			ConnectorShape2 conn = (ConnectorShape2) currentObject.getShapeByPointer();

			type = conn.getType();
			Point2D.Float[] pts = conn.getRotatedPoints();
			if(pts != null && pts.length > 0){
				Point2D.Float minPt = conn.getMinPoint();
				Point2D.Float maxPt = conn.getMaxPoint();
				float diff = 1.0f;
				if (exportMode == 2) {
					// In mode 2 the minimum extent is 0.05 pt, taken in pixels.
					diff = 0.05f * DlgUtility.POINT_TO_PIXEL;
				}
				// Widening a flat box to at least diff keeps the divisions by minX and minY below
				// away from zero.
				if (maxPt.x - minPt.x < diff) {
					maxPt.setLocation(minPt.x + diff, maxPt.y);
				}
				if (maxPt.y - minPt.y < diff) {
					maxPt.setLocation(maxPt.x, minPt.y + diff);
				}
				minX = maxPt.x - minPt.x;
				minY = maxPt.y - minPt.y;

				switch (type) {
				case 34:
				case 38:

					// Adjust values are given in a 21600-unit box. For example, an offset of 25 in
					// a box 100 wide gives 21600 * 25 / 100 = 5400.
					sb.append((int) (21600 * (pts[0].x - minPt.x) / minX));
					break;
				case 35:
				case 39:

					sb.append((int) (21600 * (pts[0].x - minPt.x) / minX));
					sb.append(',');
					sb.append((int) (21600 * (pts[1].y - minPt.y) / minY));

					break;
				case 36:
				case 40:

					sb.append((int) (21600 * (pts[0].x - minPt.x) / minX));
					sb.append(',');
					sb.append((int) (21600 * (pts[1].y - minPt.y) / minY));
					sb.append(',');
					sb.append((int) (21600 * (pts[2].x - minPt.x) / minX));

					break;
				default:
					break;
				}
			}
			if (sb.length() > 0) {
				delem.addAttribute("adj", sb.toString());
			}
	    } else if (currentObject.getShapeType() == 19) {

			ArcShape conn = (ArcShape) currentObject.getShapeByPointer();
			ISolidObject obj = currentObject;
			if(obj.getGroup() == null) conn.flip(obj.isHorizontalFlip(), obj.isVerticalFlip());

			float minX = obj.getX();
			float minY = obj.getY();
			float subW = conn.getArcWidth() / 2;
			float subH = conn.getArcHeight() / 2;
			float cempx = conn.getCenterX();
			float cempy = conn.getCenterY();

			float ssstartP2X_ = cempx - subW;
			float ssstartP2Y_ = cempy - subH;
			float eeendP2X_ = cempx + subW;
			float eeendP2Y_ = cempy + subH;

			Point2D[] refPoints = conn.getMorphPoint();
			float memsstartP2X_ = (float) refPoints[0].getX();
			float memsstartP2Y_ = (float) refPoints[0].getY();
			float memeeendP2X_ = (float) refPoints[1].getX();
			float memeeendP2Y_ = (float) refPoints[1].getY();

			// Half the arc's width or height maps to 21600 units. For example, with subW = 50 a
			// centre 50 px from the left edge gives 50 * 432 = 21600.
			final float INT_CONSTRAIN_W = 21600 / subW;
			final float INT_CONSTRAIN_H = 21600 / subH;

			int cempox_ = (int) ((cempx - minX) * INT_CONSTRAIN_W);
			int cempoy_ = (int) ((cempy - minY) * INT_CONSTRAIN_H);
			int mempsactstartPX_ = (int) ((memsstartP2X_ - minX) * INT_CONSTRAIN_W);
			int mempsactstartPY_ = (int) ((memsstartP2Y_ - minY) * INT_CONSTRAIN_H);
			int mempsactendPX_ = (int) ((memeeendP2X_ - minX) * INT_CONSTRAIN_W);
			int mempsactendPY_ = (int) ((memeeendP2Y_ - minY) * INT_CONSTRAIN_H);

			int dsstartPX_ = (int) ((ssstartP2X_ - minX) * INT_CONSTRAIN_W);
			int dsstartPY_ = (int) ((ssstartP2Y_ - minY) * INT_CONSTRAIN_H);
			int dseendPX_ = (int) ((eeendP2X_ - minX) * INT_CONSTRAIN_W);
			int dseendPY_ = (int) ((eeendP2Y_ - minY) * INT_CONSTRAIN_H);

			float subL = currentObject.getWidth() * INT_CONSTRAIN_W;
			float subR = currentObject.getHeight() * INT_CONSTRAIN_H;

			// The caller's table must hold at least 20 entries. Slots 8 to 15 repeat slots 0 to 7,
			// slots 16 and 17 take the centre, and slots 18 and 19 take the full width and height,
			// all in the same scaled units.
			newTable[0] = dsstartPX_;
			newTable[1] = dsstartPY_;
			newTable[2] = dseendPX_;
			newTable[3] = dseendPY_;
			newTable[4] = mempsactstartPX_;
			newTable[5] = mempsactstartPY_;
			newTable[6] = mempsactendPX_;
			newTable[7] = mempsactendPY_;
			newTable[8] = dsstartPX_;
			newTable[9] = dsstartPY_;
			newTable[10] = dseendPX_;
			newTable[11] = dseendPY_;
			newTable[12] = mempsactstartPX_;
			newTable[13] = mempsactstartPY_;
			newTable[14] = mempsactendPX_;
			newTable[15] = mempsactendPY_;
			newTable[16] = cempox_;
			newTable[17] = cempoy_;
			newTable[18] = (int)subL;
			newTable[19] = (int)subR;


			double startA = conn.getStartAngle() - 360;
			double endA = conn.getEndAngle() - 360;

			// For an ungrouped arc, flip runs once before the geometry is read and again here,
			// after the angles are taken.
			if(obj.getGroup() == null) conn.flip(obj.isHorizontalFlip(), obj.isVerticalFlip());

			//还原起始角度
			while (startA > 360) startA -= 360;
			// A start angle of 30 becomes 30 - 360 = -330 and is then written as 330.
			if (startA < 0) startA = -startA;
			//转换结束角度
			while (endA > 360) endA -= 360;
			if (endA < 0) endA = -endA;

			// The angle is cut to whole degrees before scaling, so 45.7 becomes 45 * 65536 =
			// 2949120.
			int startValue = (int) startA * 65536;
			int endValue = (int) endA * 65536;

			StringBuffer sb = new StringBuffer();
			sb.append(startValue).append(',').append(endValue).append(',')
					.append(cempox_).append(',').append(cempoy_);
			delem.addAttribute("adj", sb.toString());
	    } else {
			// The values are joined by commas with no trailing comma. A null array writes no adj,
			// and an empty array writes an empty one.
			int[] adj = currentObject.getShapeByPointer().getAdj();
			if (adj != null) {
				int len = adj.length;
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < len; i++) {
					sb.append(adj[i]);
					if(i + 1 != len){
						sb.append(',');
					}
				}
				delem.addAttribute("adj", sb.toString());
			}
		}
	}

	private void writeShapePosition(boolean isVML, DefaultIValue attribute, boolean writeMode, Element delem) {
		float pX = 0.0f;
		float pY = 0.0f;
		float pWidth = 0.0f;
		float pHeight = 0.0f;
		String ss1 = null;
		String ss2 = null;

		if(!isVML) {
			if (AppContext2.browserCompat && exportMode == 2) {
				attribute.addAttribute("left", "0");
			}
			if (ObjectRenderUtil.isConnectorType(currentObject.getShapeType(), false)) {
				float[] bounds = getConnectorBounds(false);
				pX = bounds[0];
				pY = bounds[1];
				pWidth = bounds[2] - pX;
				pHeight = bounds[3] - pY;

				// Mode 1 takes off the leading rows and columns and converts to points, mode 2
				// keeps the connector bounds as they are, and other modes only convert.
				if (exportMode == 1) {
					for (int i = 0; i < depth; i++) {
						pY -= sheet.getRowHeight(i);
					}
					for (int i = 0; i < unitCount; i++) {
						pX -= sheet.getColumnWidthAt(i, true);
					}
					pX = pX / DlgUtility.POINT_TO_PIXEL;
					pY = pY / DlgUtility.POINT_TO_PIXEL;
					pWidth = pWidth / DlgUtility.POINT_TO_PIXEL;
					pHeight = pHeight / DlgUtility.POINT_TO_PIXEL;
				} else if (exportMode != 2) {
					pX = pX / DlgUtility.POINT_TO_PIXEL;
					pY = pY / DlgUtility.POINT_TO_PIXEL;
					pWidth = pWidth / DlgUtility.POINT_TO_PIXEL;
					pHeight = pHeight / DlgUtility.POINT_TO_PIXEL;
				}
			} else {
				int type = ObjectLayouter.getObjectKind(currentObject);
				// Kind 3, a rotated object of known kind, or a free table is placed by its shown
				// bounds, not by x and y.
				int positionFlag = type == 3 || (type != -1 && currentObject.getRotateAngle() != 0)
						|| (currentObject.isPGFreeTable()) ? 1 : 0;

				// 获取旋转后的位置和大小
				Rectangle r = positionFlag != 0 ? currentObject.getShowBounds().getBounds() : null;

				if (exportMode == 2) {

					pX = currentObject.getX(true) / DlgUtility.POINT_TO_PIXEL;
					pY = currentObject.getY(true) / DlgUtility.POINT_TO_PIXEL;

					if (positionFlag != 0 //考虑旋转角度
							|| (currentObject.getObjectType() == 2 || currentObject.getObjectType() == 1)
							&& currentObject.getRotateAngle() != 0) {
						if (r == null) {
							r = currentObject.getShowBounds().getBounds();
						}
						Point2D locationPoint = currentObject.getLocationPoint();
						float locX = locationPoint == null ? 0 : (float) locationPoint.getX();
						float locY = locationPoint == null ? 0 : (float) locationPoint.getY();
						pX = (r.x - locX) / DlgUtility.POINT_TO_PIXEL;
						pY = (r.y - locY) / DlgUtility.POINT_TO_PIXEL;
					}

				} else if (exportMode == 1) {

					if (!inExcel) {

						boolean specialFlag = exportMode == 5
								&& isComplexObject(currentObject);
						boolean invFlag = false;
						if (((exportMode == 1 && currentObject.getObjectType() != 10))
								|| (exportMode == 2 && !inline)
								|| specialFlag) {

							if (delem == null) {
								invFlag = true;
							}
						}

						float[] bounds = computeShapeOrigin(currentObject, invFlag);
						pX = bounds[0];
						pY = bounds[1];
					}
				} else {
					pX = currentObject.getX() / DlgUtility.POINT_TO_PIXEL;
					pY = currentObject.getY() / DlgUtility.POINT_TO_PIXEL;

					if (positionFlag != 0) {
						pX = r.x / DlgUtility.POINT_TO_PIXEL;
						pY = r.y / DlgUtility.POINT_TO_PIXEL;
					}
				}

				pWidth = currentObject.getWidth() / DlgUtility.POINT_TO_PIXEL;
				pHeight = currentObject.getHeight() / DlgUtility.POINT_TO_PIXEL;
				// A reflected object of type 6 gets twice its height.
				if (ShapeAttributes.getGroupId(currentObject.getShareAttLib(),
						currentObject.getReflectAttRow(), currentObject.getReflectAttLib()) > 0
						&& currentObject.getObjectType() == 6) {
					pHeight = currentObject.getHeight() * 2 / DlgUtility.POINT_TO_PIXEL;
				} else {
					pHeight = currentObject.getHeight() / DlgUtility.POINT_TO_PIXEL;
				}

				// The shown bounds replace the size only when the object is unrotated, of unknown
				// kind, or of kind 2.
				if (positionFlag != 0
						&& (type == -1 || currentObject.getRotateAngle() == 0 || type == 2)) {
					pWidth = (float) (r.getWidth() / DlgUtility.POINT_TO_PIXEL);
					pHeight = (float) (r.getHeight() / DlgUtility.POINT_TO_PIXEL);
				}
				// A zero size in a sheet falls back to the span of its cells, from the start to
				// the end minus one.
				if (exportMode == 1 && inExcel) {
					if (pWidth == 0) {
						pWidth = SheetUtils.getColumnsWidth(sheet,
								currentObject.getStartColumn(),
								currentObject.getEndColumn() - 1, 1.0F)
								/ DlgUtility.POINT_TO_PIXEL;
					}
					if (pHeight == 0) {
						pHeight = SheetUtils.getRowsHeight(sheet,
								currentObject.getStartRow(),
								currentObject.getEndRow() - 1, 1.0F)
								/ DlgUtility.POINT_TO_PIXEL;
					}
				} else if (AppContext2.browserCompat && exportMode == 2
					&& currentObject.getObjectType() == 7 && pWidth == 0 && pHeight == 0) {
					Rectangle r2 = currentObject.getShowBounds().getBounds();
					pWidth = (float)(r2.getWidth() / DlgUtility.POINT_TO_PIXEL);
					pHeight = (float)(r2.getHeight() / DlgUtility.POINT_TO_PIXEL);
				}
			}
			// In mode 2, layout type 6 gets only a width and height, with no offsets.
			if (exportMode != 2 || currentObject.getLayoutType() != 6) {
				if (exportMode == 2 && !currentObject.isTableLayout() && !AppContext2.browserCompat) {
					attribute.addAttribute("left", "0");
				}
					// Modes 1 and 2 give the offset as a margin, other modes as left and top.
					// Every length is scaled by DPIZoom and followed by unit.
					attribute.addAttribute((exportMode == 1 || exportMode == 2) ? "margin-left" : "left",
							new StringBuilder(String.valueOf(pX * UIConstants.DPIZoom)).append(unit).toString() );
					attribute.addAttribute((exportMode == 1 || exportMode == 2) ? "margin-top" : "top",
							new StringBuilder(String.valueOf(pY * UIConstants.DPIZoom)).append(unit).toString() );
			}
			attribute.addAttribute("width", new StringBuilder(String.valueOf(pWidth * UIConstants.DPIZoom)).append(unit).toString() );
			attribute.addAttribute("height", new StringBuilder(String.valueOf(pHeight * UIConstants.DPIZoom)).append(unit).toString() );

			if (writeMode) {
				float pointX = currentObject.getX();
				float pointY = currentObject.getY();
				int orginX = 0, orginY = 0, coordX = 0, coordY = 0;

				// coordorigin and coordsize use twips in mode 2 (10 pt gives 200), pixels in mode
				// 1, and eighth points otherwise (10 pt gives 80).
				if (exportMode == 2) {
					orginX = (int) (pointX * UnitScale.pixelToTwip);
					orginY = (int) (pointY * UnitScale.pixelToTwip);
					coordX = (int) (pWidth * 20);
					coordY = (int) (pHeight * 20);
				} else if (exportMode == 1) {
					orginX = (int) pointX;
					orginY = (int) pointY;
					coordX = (int) (pWidth * DlgUtility.POINT_TO_PIXEL);
					coordY = (int) (pHeight * DlgUtility.POINT_TO_PIXEL);
				} else {
					orginX = (int) (pointX * UnitScale.pixelToEighthPoint);
					orginY = (int) (pointY * UnitScale.pixelToEighthPoint);
					coordX = (int) (pWidth * 8);
					coordY = (int) (pHeight * 8);
				}
				ss1 = new StringBuffer().append(orginX).append(',')
						.append(orginY).toString();
				ss2 = new StringBuffer().append(coordX).append(',')
						.append(coordY).toString();
			}
		}else{
			float ssstartP2X_ = 0.00f;
			float ssstartP2Y_ = 0.00f;
			float eeendP2X_ = 0.00f;
			float eeendP2Y_ = 0.00f;

			if (ObjectRenderUtil.isConnectorType(currentObject.getShapeType(), false)) {
				float[] bounds = getConnectorBounds(true);
				ssstartP2X_ = bounds[0];
				ssstartP2Y_ = bounds[1];
				eeendP2X_ = bounds[2] - ssstartP2X_;
				eeendP2Y_ = bounds[3] - ssstartP2Y_;

			} else {
				float ssstartPX_ = currentObject.getX();
				float ssstartPY_ = currentObject.getY();
				float eeendPX_ = currentObject.getX2();
				float eeendPY_ = currentObject.getY2();
				float eeendPXXX = 0f;
				float eeendPYYY = 0f;
				float tmpAreaWidth = currentObject.getWidth();
				float holderHE = currentObject.getHeight();

				int type = ObjectLayouter.getObjectKind(currentObject);
				// For arrow kinds, the box grows by half the arrow size. Kind 4 grows at the top
				// and right, kind 5 also at the left, and the bottom stays fixed.
				if (type == 4 || type == 5) {
					float arrowHalfSize = ((ShapeTextAccess) currentObject.getShapeByPointer()).getArrowSize() / 2;
					if (type == 4) {
						ssstartPY_ -= arrowHalfSize;
						eeendPX_ += arrowHalfSize;
					} else if (type == 5) {
						ssstartPX_ -= arrowHalfSize;
						ssstartPY_ -= arrowHalfSize;
						eeendPX_ += arrowHalfSize;
					}
				}
				eeendPXXX = eeendPX_ - ssstartPX_;
				eeendPYYY = eeendPY_ - ssstartPY_;

				if (exportMode == 2) {
					ssstartP2X_ = ssstartPX_ * UnitScale.pixelToTwip;
					ssstartP2Y_ = ssstartPY_ * UnitScale.pixelToTwip;
					eeendP2X_ = eeendPXXX * UnitScale.pixelToTwip;
					eeendP2Y_ = eeendPYYY * UnitScale.pixelToTwip;
				} else if (exportMode == 1) {
					ssstartP2X_ = ssstartPX_;
					ssstartP2Y_ = ssstartPY_;
					eeendP2X_ = eeendPXXX;
					eeendP2Y_ = eeendPYYY;
				} else {
					ssstartP2X_ = ssstartPX_ * UnitScale.pixelToEighthPoint;
					ssstartP2Y_ = ssstartPY_ * UnitScale.pixelToEighthPoint;
					eeendP2X_ = eeendPXXX * UnitScale.pixelToEighthPoint;
					eeendP2Y_ = eeendPYYY * UnitScale.pixelToEighthPoint;
				}
			}
			// The VML branch writes whole numbers with no unit. Fractions are cut off, not
			// rounded.
			attribute.addAttribute("left", String.valueOf((int) ssstartP2X_));
			attribute.addAttribute("top", String.valueOf((int) ssstartP2Y_));
			attribute.addAttribute("width", String.valueOf((int) eeendP2X_));
			attribute.addAttribute("height", String.valueOf((int) eeendP2Y_));
			if (writeMode) {
				ss1 = new StringBuffer().append((int) ssstartP2X_).append(',')
						.append((int) ssstartP2Y_).toString();
				ss2 = new StringBuffer().append((int) eeendP2X_).append(',')
						.append((int) eeendP2Y_).toString();
			}
		}
		// When writeMode is set, delem must not be null.
		if (writeMode) {
			if ((ss1 != null) && (ss2 != null)) {
				delem.addAttribute("coordorigin", ss1);
				delem.addAttribute("coordsize", ss2);
			}
		}
	}

	/**
	 * Returns the shape's top-left corner in points. When handleBounds is set, the corner is that
	 * of the box around the rotated shape.
	 */
	private float[] computeShapeOrigin(ISolidObject object, boolean handleBounds) {
		double x = object.getX();
		double y = object.getY();

		if (handleBounds) {
			double[] center = new double[] { x + object.getWidth() / 2,
					y + object.getHeight() / 2 };
			double[] lt = new double[] { x, y };
			rotatePoint(object, lt, center);

			double[] rt = new double[] { x + object.getWidth(), y };
			rotatePoint(object, rt, center);

			double[] lb = new double[] { x, y + object.getHeight() };
			rotatePoint(object, lb, center);

			double[] rb = new double[] { x + object.getWidth(),
					y + object.getHeight() };
			rotatePoint(object, rb, center);

			// BBox
			double maxX = lt[0], maxY = lt[1];
			double minX = lt[0], minY = lt[1];

			maxX = maxX > rt[0] ? maxX : rt[0];
			maxX = maxX > lb[0] ? maxX : lb[0];
			maxX = maxX > rb[0] ? maxX : rb[0];

			maxY = maxY > rt[1] ? maxY : rt[1];
			maxY = maxY > lb[1] ? maxY : lb[1];
			maxY = maxY > rb[1] ? maxY : rb[1];

			minX = minX < rt[0] ? minX : rt[0];
			minX = minX < lb[0] ? minX : lb[0];
			minX = minX < rb[0] ? minX : rb[0];

			minY = minY < rt[1] ? minY : rt[1];
			minY = minY < lb[1] ? minY : lb[1];
			minY = minY < rb[1] ? minY : rb[1];

			// The box is placed around the unrotated centre. For example, a 100x50 shape at 90
			// degrees has a 50x100 box, so x = X + 25 and y = Y - 25.
			x = object.getX() + object.getWidth() / 2 - (maxX - minX) / 2;
			y = object.getY() + object.getHeight() / 2
					- (maxY - minY) / 2;

			if ((object.getObjectType() == 1
					&& object.getShapeType() == 5)
					&& lt[0] != rt[0] && lt[1] != rt[1]) {
				if (minX == lt[0] && minY == rt[1]) {
					x += (rt[0] - lt[0]) / 2;
					y += (lt[1] - rt[1]) / 2;
				}
				if (minY == lt[1] && maxX == rt[0]) {
					y += (rt[1] - lt[1]) / 2;
				}
				if (maxY == lt[1] && minX == rt[0]) {
					x += (lt[0] - rt[0]) / 2;
				}
			}
			if (currentObject.getObjectType() == 1 && ObjectFilters.useShowBounds(currentObject)) {
				x = (float) currentObject.getShowBounds().getX();
				y = (float) currentObject.getShowBounds().getY();
			}
			if (currentObject.getObjectType() == 22) {
				ISolidObject[] obj = ((GroupShape) object).getDirectChild();
				if (obj != null) {
					int len = obj.length;
					for (int i = 0; i < len; i++) {
						if (obj[i].getObjectType() == 1
								&& ObjectFilters.useShowBounds(obj[i])) {
							x = (float) currentObject.getShowBounds().getX();
							y = (float) currentObject.getShowBounds().getY();
							break;
						}
					}
				}
			}
		}

		// The heights of rows before depth and the widths of columns before unitCount are taken
		// off, so the origin is relative to the first exported cell.
		for (int p = 0; p < depth; p++) {
			y -= sheet.getRowExtent(p, false);
		}
		for (int p = 0; p < unitCount; p++) {
			x -= sheet.getColumnWidthAt(p, false);
		}
		double ssRst = x / DlgUtility.POINT_TO_PIXEL;
		double ntltRst = y / DlgUtility.POINT_TO_PIXEL;

		return new float[] { (float) ssRst, (float) ntltRst };
	}

	/**
	 * 绕中心点旋转坐标
	 * */
	private void rotatePoint(ISolidObject object, double[] point, double[] center) {
		// The y axis is negated so the rotation works in a y-up frame. The centre's y enters
		// negated through matrix[1][2] and is taken out again in the last step.
		point[1] = -point[1];
		double[][] matrix = new double[3][3];

		// Rotating by 360 - angle in the y-up frame turns the point the opposite way from the
		// angle itself. For example, 30 becomes 330.
		double angle = 360 - object.getRotateAngle();

		matrix[0][0] = 1;
		matrix[0][1] = 0;
		matrix[0][2] = -center[0];

		matrix[1][0] = 0;
		matrix[1][1] = 1;
		matrix[1][2] = center[1];

		matrix[2][0] = 0;
		matrix[2][1] = 0;
		matrix[2][2] = 1;

		double x = matrix[0][0] * point[0] + matrix[0][1] * point[1] + matrix[0][2] * 1;
		double y = matrix[1][0] * point[0] + matrix[1][1] * point[1] + matrix[1][2] * 1;

		point[0] = x;
		point[1] = y;

		// 旋转
		matrix[0][0] = Math.cos(angle * Math.PI / 180);
		matrix[0][1] = -Math.sin(angle * Math.PI / 180);
		matrix[0][2] = 0;

		matrix[1][0] = Math.sin(angle * Math.PI / 180);
		matrix[1][1] = Math.cos(angle * Math.PI / 180);
		matrix[1][2] = 0;

		matrix[2][0] = 0;
		matrix[2][1] = 0;
		matrix[2][2] = 1;

		x = matrix[0][0] * point[0] + matrix[0][1] * point[1] + matrix[0][2] * 1;
		y = matrix[1][0] * point[0] + matrix[1][1] * point[1] + matrix[1][2] * 1;

		point[0] = x;
		point[1] = y;

		matrix[0][0] = 1;
		matrix[0][1] = 0;
		matrix[0][2] = center[0];

		matrix[1][0] = 0;
		matrix[1][1] = 1;
		matrix[1][2] = -center[1];

		matrix[2][0] = 0;
		matrix[2][1] = 0;
		matrix[2][2] = 1;

		x = matrix[0][0] * point[0] + matrix[0][1] * point[1] + matrix[0][2] * 1;
		y = matrix[1][0] * point[0] + matrix[1][1] * point[1] + matrix[1][2] * 1;

		point[0] = x;
		point[1] = y;

		// Any negative coordinate is replaced by its magnitude, which also turns the negated y
		// back to a positive value.
		point[0] = point[0] > 0 ? point[0] : Math.abs(point[0]);
		point[1] = point[1] > 0 ? point[1] : Math.abs(point[1]);

	}

	// Bounding box of the connector, widened by its morph points for the bent connector types.
	private float[] getConnectorBounds(boolean scaled) {
		ConnectorShape2 shape = (ConnectorShape2) currentObject.getShapeByPointer();
		Point2D.Float startPoint = shape.getStartPoint();
		Point2D.Float endPoint = shape.getEndPoint();
		float startX;
		float endX;
		if (shape.getStartX() <= shape.getEndX()) {
			startX = shape.getStartX();
			endX = shape.getEndX();
		} else {
			startX = shape.getEndX();
			endX = shape.getStartX();
		}
		float startY;
		float endY;
		if (shape.getStartY() <= shape.getEndY()) {
			startY = shape.getStartY();
			endY = shape.getEndY();
		} else {
			startY = shape.getEndY();
			endY = shape.getStartY();
		}
		// Morph points widen the box only for types 34 to 36 and 38 to 40.
		if (shape.getType() >= 34 && shape.getType() <= 36
				|| shape.getType() >= 38 && shape.getType() <= 40) {
			Point2D.Float[] morphPoint = (Point2D.Float[]) shape.getMorphPoint();
			if (morphPoint != null && morphPoint.length > 0) {
				int length = morphPoint.length;
				while (--length >= 0) {
					if (morphPoint[length].x < startX) {
						startX = morphPoint[length].x;
					} else if (morphPoint[length].x > endX) {
						endX = morphPoint[length].x;
					}
					if (morphPoint[length].y < startY) {
						startY = morphPoint[length].y;
					} else if (morphPoint[length].y > endY) {
						endY = morphPoint[length].y;
					}
				}
			}
		}
		// The order is min X, min Y, max X, max Y.
		float[] bounds = {startX, startY, endX, endY};
		// In mode 2, and in scaled output outside mode 1, the values come straight from the start
		// and end points, so they need not be ordered min to max and morph points are ignored.
		if (exportMode == 2) {
			if (scaled) {
				bounds[0] = (int) (startPoint.x * UnitScale.coordScale);
				bounds[1] = (int) (startPoint.y * UnitScale.coordScale);
				bounds[2] = (int) (endPoint.x * UnitScale.coordScale);
				bounds[3] = (int) (endPoint.y * UnitScale.coordScale);
			} else {
				Point2D locationPoint = currentObject.getLocationPoint();
				// A missing location point counts as the origin.
				float offsetX = locationPoint == null ? 0.0F : (float) locationPoint.getX();
				float offsetY = locationPoint == null ? 0.0F : (float) locationPoint.getY();
				bounds[0] = (startPoint.x - offsetX) / DlgUtility.POINT_TO_PIXEL;
				bounds[1] = (startPoint.y - offsetY) / DlgUtility.POINT_TO_PIXEL;
				bounds[2] = (endPoint.x - offsetX) / DlgUtility.POINT_TO_PIXEL;
				bounds[3] = (endPoint.y - offsetY) / DlgUtility.POINT_TO_PIXEL;
			}
		} else if (exportMode != 1 && scaled) {
			bounds[0] = (int) (startPoint.x * UnitScale.baseScale);
			bounds[1] = (int) (startPoint.y * UnitScale.baseScale);
			bounds[2] = (int) (endPoint.x * UnitScale.baseScale);
			bounds[3] = (int) (endPoint.y * UnitScale.baseScale);
		}
		return bounds;
	}

	private void addRotation(boolean flag, DefaultIValue attrs) {
		IBaseShape shape = currentObject.getShapeByPointer();
		String attr = null;
		float str = flag ? ((ConnectorShape2) shape).getRotation() : currentObject.getRotateAngle();
		// A rotation of exactly zero adds neither attribute.
		if (str != 0.0F) {
			float rotate = str;
			// Truncates toward zero to three decimals, for example 12.34567 gives 12.345 and
			// -1.2345 gives -1.234.
			attr = String.valueOf((int) (rotate * 1000.0F) / 1000.0F);
		}

		if (attr != null) {
			attrs.addAttribute("rotation", attr);
			attrs.addAttribute("-ms-transform", new StringBuilder("rotate(").append(attr).append("deg)").toString());
		}
	}

	private void addFlip(boolean bool, DefaultIValue defaultiattribute, int i) {
		String s = null;
		int fx = 0;
		int fy = 0;
		if (bool) {
			ConnectorShape2 shape = (ConnectorShape2) currentObject.getShapeByPointer();
			fx = shape.isFlippedX() ? 1 : 0;
			fy = shape.isFlippedY() ? 1 : 0;
		} else {
			fx = currentObject.isHorizontalFlip() ? 1 : 0;
			fy = currentObject.isVerticalFlip() ? 1 : 0;
			// For 75, flips survive only for object types 0, 5, 6, 12 and 17 whose data length at
			// index 0 is positive; every other case drops both flips.
			if (i == 75) {
				switch (currentObject.getObjectType()) {
				case 12:
				case 17:
					if (Handler.getDataLength(currentObject.getDataByPointer(), 0) <= 0L) {
						fy = fx = 0;
					}
					break;
				case 0:
				case 5:
				case 6:
					if (Handler.getDataLength(currentObject.getDataByPointer(), 0) <= 0L) {
						fy = fx = 0;
					}
					break;
				default:
					fy = fx = 0;
					break;
				}
			}
		}
		if (fx == 1 && fy == 1) {
			s = "x y";
		} else if (fx == 1) {
			s = "x";
		} else if (fy == 1) {
			s = "y";
		}
		if (s != null) {
			defaultiattribute.addAttribute("flip", s);
		}
	}

	private void addPositionAttributes(ISolidObject obj, DefaultIValue defaultiattribute, Element element) {
		byte byte0 = obj.getLayoutType();
		// Layout type 6 gets no positioning attributes at all.
		if (byte0 == 6) {
			return;
		}
		String s = getZIndexValue(byte0);
		if (s != null) {
			defaultiattribute.addAttribute("z-index", s);
		}
		byte byte1 = obj.getHorAlignType();
		if (byte1 != -1) {
			String s1 = null;
			switch (byte1) {
			case 0:
				s1 = "left";
				break;

			case 1:
				s1 = "center";
				break;

			case 2:
				s1 = "right";
				break;

			case 3:
				s1 = "inside";
				break;

			case 4:
				s1 = "outside";
				break;
			}
			if (s1 != null) {
				defaultiattribute.addAttribute("mso-position-horizontal", s1);
			} else if (byte0 != 6) {
				defaultiattribute.addAttribute("mso-position-horizontal", "absolute");
			}
		} else if (byte0 != 6) {
			defaultiattribute.addAttribute("mso-position-horizontal", "absolute");
		}
		byte byte2 = obj.getHorAlignTo();
		String s2 = null;
		if (byte2 == 0) {
			s2 = "margin";
			// A negative X with no named horizontal alignment (including -1) sets hasImageMap when
			// anchored to code 0 or 2.
			if (obj.getX() < 0.0F && (byte1 < 0 || byte1 > 4)) {

				hasImageMap = true;
			}
		} else if (byte2 == 1) {
			s2 = "page";
		} else if (byte2 == 3) {
			s2 = "char";
		} else if (byte2 == 2 && obj.getX() < 0.0F && (byte1 < 0 || byte1 > 4)) {

			hasImageMap = true;
		}
		if (s2 != null) {
			defaultiattribute.addAttribute("mso-position-horizontal-relative", s2);
		} else if (byte0 != 6) {
			// Code 2 and unknown anchors are written as text.
			defaultiattribute.addAttribute("mso-position-horizontal-relative", "text");
		}
		byte byte3 = obj.getVerAlignType();
		if (byte3 != -1) {
			String s3 = null;
			switch (byte3) {
			case 0:
				s3 = "top";
				break;

			case 1:
				s3 = "center";
				break;

			case 2:
				s3 = "bottom";
				break;

			case 3:
				s3 = "inside";
				break;

			case 4:
				s3 = "outside";
				break;
			}
			if (s3 != null) {
				defaultiattribute.addAttribute("mso-position-vertical", s3);
			} else if (byte0 != 6) {
				defaultiattribute.addAttribute("mso-position-vertical", "absolute");
			}
		} else if (byte0 != 6) {
			defaultiattribute.addAttribute("mso-position-vertical", "absolute");
		}
		byte byte4 = obj.getVerAlignTo();
		String s4 = null;
		if (byte4 == 0) {
			s4 = "margin";
		} else if (byte4 == 1) {
			s4 = "page";
		} else if (byte4 == 3) {
			s4 = "line";
		}
		if (s4 != null) {
			defaultiattribute.addAttribute("mso-position-vertical-relative", s4);
		} else if (byte0 != 6) {
			defaultiattribute.addAttribute("mso-position-vertical-relative", "text");
		}
		float f = obj.getLevelUp(false) / DlgUtility.POINT_TO_PIXEL;
		if (f != 0.0F) {
			defaultiattribute.addAttribute("mso-wrap-distance-top", new StringBuilder(String.valueOf(f)).append(unit).toString());
		}
		float f2 = obj.getLevelLeft(false) / DlgUtility.POINT_TO_PIXEL;
		// Left and right distances are omitted when they equal 9, and top and bottom when they
		// equal zero.
		if (f2 != 9F) {
			defaultiattribute.addAttribute("mso-wrap-distance-left", new StringBuilder(String.valueOf(f2)).append(unit).toString());
		}
		float f4 = obj.getLevelDown(false) / DlgUtility.POINT_TO_PIXEL;
		if (f4 != 0.0F) {
			defaultiattribute.addAttribute("mso-wrap-distance-bottom", new StringBuilder(String.valueOf(f4)).append(unit).toString());
		}
		float f5 = obj.getLevelRight(false) / DlgUtility.POINT_TO_PIXEL;
		if (f5 != 9F) {
			defaultiattribute.addAttribute("mso-wrap-distance-right", new StringBuilder(String.valueOf(f5)).append(unit).toString());
		}
		if (!obj.isAllowOverlap()) {
			element.addAttribute(new QName("allowoverlap", exportContext.officeNs), "f");
		}
		if (!obj.isTableLayout()) {
			element.addAttribute(new QName("allowincell", exportContext.officeNs), "f");
		}
		Object obj1 = obj.getSurroundPointsXByPointer();
		if (obj1 != null && (obj1 instanceof float[])) {
			int i;
			// Wrap coordinates need at least two values. Each is scaled by 216 and truncated, for
			// example 0.5 gives 108, and the values are space separated with no trailing space.
			if ((i = ((float[]) obj1).length - 1) > 0) {
				StringBuffer stringbuffer = new StringBuffer();
				for (int j = 0; j < i; j++) {
					stringbuffer.append((int) (((float[]) obj1)[j] * 216F)).append(" ");
				}

				stringbuffer.append((int) (((float[]) obj1)[i] * 216F));
				element.addAttribute("wrapcoords", stringbuffer.toString());
			}
		}
	}

	private String getZIndexValue(byte byte0) {
		if (byte0 == 6) {
			return null;
		}
		String s = null;
		// Layout 5 maps to 1 and 4 to -1. A matching column in the sheet lookup below overrides
		// this for any layout type.
		if (byte0 == 5) {
			s = "1";
		} else if (byte0 == 4) {
			s = "-1";
		}

		DoorData gc = currentObject.getCellObjectSheet();
		if (gc != null) {
			int[] i = (int[]) CellLookup.getValueAt(gc, 77, 1);
			int j = 0;
			// With no count the loop does not run, so no override happens. The count must not
			// exceed the length of the array from key 77.
			Integer count = (Integer) CellLookup.getValueAt(gc, 78, 1);
			if (count != null) {
				j = count;
			}
			if (i != null) {
				int l = currentObject.getColumnNumber();
				for (int i1 = 0; i1 < j; i1++) {
					if (i[i1] == l) {
						if (byte0 == 4) {
							// With j = 3, positions 0 to 2 give -5 to -3, staying below -2; other
							// layouts give 1 to j.
							return String.valueOf(-j - 2 + i1);
						}
						return String.valueOf(i1 + 1);
					}
				}
			}
		}

		return s;
	}

	private void addFromTo(Element element, boolean flag) {
		StringBuffer from = null;
		StringBuffer to = null;
		// Flag true writes unitless numbers, scaled by coordScale in mode 2, by baseScale outside
		// modes 1 and 2, and left unscaled in mode 1.
		if (flag) {
			float x1;
			float y1;
			float width;
			float height;

			x1 = currentObject.getX();
			y1 = currentObject.getY();
			width = currentObject.getWidth();
			height = currentObject.getHeight();
			if (exportMode == 2) {
				x1 *= UnitScale.coordScale;
				y1 *= UnitScale.coordScale;
				width *= UnitScale.coordScale;
				height *= UnitScale.coordScale;
			} else if (exportMode != 1) {
				x1 *= UnitScale.baseScale;
				y1 *= UnitScale.baseScale;
				width *= UnitScale.baseScale;
				height *= UnitScale.baseScale;
			}

			float x2 = x1 + width;
			float y2 = y1 + height;
			from = (new StringBuffer()).append(x1).append(",").append(y1);
			to = (new StringBuffer()).append(x2).append(",").append(y2);

		} else {
			// Flag false writes point values suffixed with unit; the end point is always the start
			// plus the size converted to points.
			float x1;
			float y1;
			if (exportMode == 1) {
				float[] f1 = computeShapeOrigin(currentObject, false);
				x1 = f1[0];
				y1 = f1[1];
			} else if (exportMode == 2) {
				x1 = currentObject.getX(true) / DlgUtility.POINT_TO_PIXEL;
				y1 = currentObject.getY(true) / DlgUtility.POINT_TO_PIXEL;
			} else {
				x1 = currentObject.getX() / DlgUtility.POINT_TO_PIXEL;
				y1 = currentObject.getY() / DlgUtility.POINT_TO_PIXEL;
			}

			float x2 = x1 + currentObject.getWidth() / DlgUtility.POINT_TO_PIXEL;
			float y2 = y1 + currentObject.getHeight() / DlgUtility.POINT_TO_PIXEL;
			from = (new StringBuffer()).append(x1).append(unit).append(",").append(y1).append(unit);
			to = (new StringBuffer()).append(x2).append(unit).append(",").append(y2).append(unit);

		}

		element.addAttribute("from", from.toString());
		element.addAttribute("to", to.toString());
	}

	private void addPath(Element element, int[] ai) {
		if (currentObject.getObjectType() == 1 && currentObject.getShapeType() == 0) {
			CurveLine curveline = (CurveLine) currentObject.getShapeByPointer();
			if (curveline.getLineType() == 3) {
				return;
			}
			boolean flag1 = false;
			boolean flag2 = currentObject.isHorizontalFlip();
			boolean flag3 = currentObject.isVerticalFlip();
			// Only top-level flipped objects are flipped in place before reading coordinates; the
			// same call at the end applies the flip again to restore the object.
			if (currentObject.getParentObject() == null && (flag2 || flag3)) {
				flag1 = true;
				ShapeTransforms.flipAboutCenter(currentObject, flag2, flag3);
			}
			StringBuffer stringbuffer = new StringBuffer();
			curveline.updateBounds();
			float x = curveline.getStartX();
			float xEnd = curveline.getEndX();
			// Path coordinates are written relative to (x0, y0): x0 is the smaller of the start
			// and end X, but y0 is always the start Y.
			float x0 = x > xEnd ? xEnd : x;
			float y0 = curveline.getStartY();
			int ax[] = curveline.getPointCodes();
			float af[] = curveline.getCoords();
			if (af == null || af.length == 0) {
				return;
			}
			int l = af.length;
			// start point of the current sub-path, used to close it
			float x3 = af[0];
			float y3 = af[1];
			stringbuffer.append('m');
			appendCoord(stringbuffer, x3 - x0);
			stringbuffer.append(',');
			appendCoord(stringbuffer, y3 - y0);
			appendLineEnd(stringbuffer, (byte) ObjectRenderUtil.extractLowBits(ax[0]));
			int i1 = ax.length;
			for (int j = 1; j < i1; j++) {
				byte i = (byte) ObjectRenderUtil.extractLowBits(ax[j]);
				byte byte1 = (byte) ObjectRenderUtil.extractHighBits(ax[j]);
				int index = CurveLine.getCoordIndex(ax[j]);
				// A point code that refers past the coordinate array ends the path early rather
				// than reading out of bounds.
				if (index >= l) {
					break;
				}
				// High bits pick the segment kind: 3 is a quadratic ending at index, 0 is a cubic
				// ending at index, 1 is a line, and any other value closes the open sub-path and
				// starts a new one.
				switch (byte1) {
				case 3:
					stringbuffer.append('q');
					appendCoord(stringbuffer, af[index - 2] - x0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index - 1] - y0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index] - x0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index + 1] - y0);
					appendLineEnd(stringbuffer, i);
					break;

				case 0:
					stringbuffer.append('c');
					appendCoord(stringbuffer, af[index - 4] - x0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index - 3] - y0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index - 2] - x0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index - 1] - y0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index] - x0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index + 1] - y0);
					appendLineEnd(stringbuffer, i);
					break;

				case 1:
					stringbuffer.append('l');
					appendCoord(stringbuffer, af[index] - x0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index + 1] - y0);
					appendLineEnd(stringbuffer, i);
					break;

				default:
					if (j != 0) {
						int index2 = CurveLine.getCoordIndex(ax[curveline.getSegmentEnd(j - 1)]);
						// If the previous segment ends exactly six values back, its trailing
						// control points close the sub-path with a cubic back to (x3, y3);
						// otherwise a straight line closes it.
						if (index2 == index - 6) {
							stringbuffer.append('c');
							appendCoord(stringbuffer, af[index2 + 2] - x0);
							stringbuffer.append(',');
							appendCoord(stringbuffer, af[index2 + 3] - y0);
							stringbuffer.append(',');
							appendCoord(stringbuffer, af[index2 + 4] - x0);
							stringbuffer.append(',');
							appendCoord(stringbuffer, af[index2 + 5] - y0);
							stringbuffer.append(',');
							appendCoord(stringbuffer, x3 - x0);
							stringbuffer.append(',');
							appendCoord(stringbuffer, y3 - y0);
							stringbuffer.append('x');
						} else {
							stringbuffer.append('l');
							appendCoord(stringbuffer, x3 - x0);
							stringbuffer.append(',');
							appendCoord(stringbuffer, y3 - y0);
							stringbuffer.append('x');
						}
					}
					x3 = af[index];
					y3 = af[index + 1];
					stringbuffer.append('m');
					appendCoord(stringbuffer, x3 - x0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, y3 - y0);
					appendLineEnd(stringbuffer, i);
					break;
				}
			}

			// A closed path is finished with x and e. Pressure paths always close with a straight
			// line, and ink marks are left open.
			if (curveline.isClosed() && !currentObject.isInkMark()) {
				if (curveline.hasPressure()) {
					stringbuffer.append('l');
					appendCoord(stringbuffer, x3 - x0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, y3 - y0);
					stringbuffer.append('x');
					stringbuffer.append('e');
				} else {
					int index3 = CurveLine.getCoordIndex(ax[ax.length - 1]);
					if (index3 == l - 6) {
						stringbuffer.append('c');
						appendCoord(stringbuffer, af[index3 + 2] - x0);
						stringbuffer.append(',');
						appendCoord(stringbuffer, af[index3 + 3] - y0);
						stringbuffer.append(',');
						appendCoord(stringbuffer, af[index3 + 4] - x0);
						stringbuffer.append(',');
						appendCoord(stringbuffer, af[index3 + 5] - y0);
						stringbuffer.append(',');
						appendCoord(stringbuffer, x3 - x0);
						stringbuffer.append(',');
						appendCoord(stringbuffer, y3 - y0);
						stringbuffer.append('x');
						stringbuffer.append('e');
					} else {
						stringbuffer.append('l');
						appendCoord(stringbuffer, x3 - x0);
						stringbuffer.append(',');
						appendCoord(stringbuffer, y3 - y0);
						stringbuffer.append('x');
						stringbuffer.append('e');
					}
				}
			}
			if (stringbuffer.length() > 0) {
				// The coordsize comes from the object size times coordScale, the same factor
				// appendCoord uses, so path units fill the shape.
				element.addAttribute("coordsize", (new StringBuffer()).append((int) (currentObject.getWidth() * UnitScale.coordScale)).append(',').append((int) (currentObject.getHeight() * UnitScale.coordScale)).toString());
				element.addAttribute("path", stringbuffer.toString());
			}
			if (flag1) {
				ShapeTransforms.flipAboutCenter(currentObject, flag2, flag3);
			}
		} else if (currentObject.getObjectType() == 1 && currentObject.getShapeType() == 19 && ai != null && ai.length > 0) {
			StringBuffer stringbuffer1 = new StringBuffer();
			element.addAttribute("coordsize", (new StringBuffer()).append(ai[18]).append(',').append(ai[19]).toString());
			// The arc is written twice: first with nf (no fill), then followed by a line and ns
			// (no stroke) before closing.
			stringbuffer1.append("wr").append(ai[0]).append(',').append(ai[1]).append(',').append(ai[2]).append(',').append(ai[3]).append(',').append(ai[4]).append(',').append(ai[5]).append(',').append(ai[6]).append(',').append(ai[7]).append("nfe");
			stringbuffer1.append("wr").append(ai[0]).append(',').append(ai[1]).append(',').append(ai[2]).append(',').append(ai[3]).append(',').append(ai[4]).append(',').append(ai[5]).append(',').append(ai[6]).append(',').append(ai[7]);
			stringbuffer1.append('l').append(ai[16]).append(',').append(ai[17]).append("nsxe");
			element.addAttribute("path", stringbuffer1.toString());
		}
	}

	private void appendCoord(StringBuffer stringbuffer, double x) {
		// Zero writes nothing, leaving an empty field between commas; other values are scaled and
		// truncated, for example 1.5 with coordScale 100 gives 150.
		if (x != 0.0D) {
			stringbuffer.append((int) (x * UnitScale.coordScale));
		}
	}

	/**
	 * Codes other than 1, 2 and 3 add no suffix.
	 */
	private void appendLineEnd(StringBuffer stringbuffer, byte byte0) {
		switch (byte0) {
		case 2:
			stringbuffer.append("hf");
			break;

		case 3:
			stringbuffer.append("hd");
			break;

		case 1:
			stringbuffer.append("hh");
			break;
		}
	}

	/**
	 * Adds the child elements for currentObject under main in a fixed order. Most optional
	 * children are added first and removed again when their writer throws or reports nothing to
	 * write, so a failed part does not leave a half-built element behind. Mode 1 ends with Excel
	 * ClientData and mode 2 with w10 wrapping; every other mode gets placeholders, actions,
	 * animation and media.
	 */
	private void writeShape(AppContext2 context, Element parent, Element main, int fmt, boolean chartOle) {

		int v;

		int objectType = currentObject.getObjectType();

		Element nd = null;

		// write callout
		if (ShapeUtil.checkShapeTypeFlags(currentObject.getShapeType(), false, false)) {

			nd = main.addElement(new QName("CALLOUT", namespace.vmlNamespace));
			try {
				// writeCalloutAttributes casts the shape to ElbowConnector; any exception it
				// throws removes the callout element.
				writeCalloutAttributes( nd);
			} catch(Exception iee) {
				main.remove(nd);
				ObjectLayouter.logException(iee);
			}
		}

		if ( objectType == 1 ||
			 objectType == 7 ||
			 objectType == 18 ||
			 objectType == 2 ||
			 objectType == 10 ) {

			// write three dimension
			nd = main.addElement(new QName("EXTRUSION", namespace.vmlNamespace));
			try {
				// When the writer reports nothing to write, the extrusion element is removed.
				if (!writeThreeDAttributes(nd)) {
					main.remove(nd);
				}
			} catch(Exception iee) {
				ObjectLayouter.logException(iee);
			}
		}

		// write the fill
		nd = main.addElement(new QName("FILL", namespace.officeNs));
		try {
			// A free table keeps the fill element without calling writeFillAttributes. When no
			// fill is written, modes other than 1 and 2 keep the element only as a mouse-click
			// target for placeholder types 19 to 24. Mode 2 keeps it only for object type 21, and
			// all other cases drop it.
			if (currentObject.isPGFreeTable() || writeFillAttributes( nd, currentObject.getCellObjectSheet().getBinder().getAttrTable(),
						currentObject.getFillAttRow(), currentObject.getFillAttLib())) {
				// done!

			} else if(exportMode != 1 && exportMode != 2){
				v = currentObject.getPlaceHolderType();
				if(v == 19 || v == 20 ||
						v == 22 || v == 21 ||
						v == 24 || v == 23 ){
					nd.addAttribute(new QName("detectmouseclick", namespace.vmlNamespace), "t");
				}else
					main.remove(nd);
			}else if(exportMode == 2 && currentObject.getObjectType() == 21){
				nd.addAttribute(new QName("detectmouseclick", namespace.vmlNamespace), "t");
			}else {
				main.remove(nd);
			}
		} catch(Exception iee) {
			main.remove(nd);
			ObjectLayouter.logException(iee);
		}

		cacheEnabled = false;
		// These kinds are always written as an image. Charts (type 3) in mode 1 take this path
		// only when charts are turned off; otherwise they are written below as a WebChart inside
		// ClientData.
		if ( objectType == 0 ||
			 objectType == 17 ||
			 objectType == 5 ||
			 objectType == 6 ||
			 objectType == 12 ||
			 objectType == 16 ||
			 (objectType == 11 && fmt == 75) ||
			 objectType == 8 ||
			 (drawing != null && drawing.isAnimatedText( currentObject)) ||
			 objectType == 31 ||
			 objectType == 32 ||
			 objectType == 9 ||
			 objectType == 24 ||
			 objectType == 35 ||
			 ObjectLayouter.getObjectKind( currentObject) != -1 ||
			 currentObject.isPGFreeTable() ||
			 (exportMode == 1 && objectType == 3
					 && namespace.noCharts) ) {
			// write as image!
			nd = main.addElement(new QName("imagedata", namespace.officeNs));
			try {
				addImageAttributes( nd);
			} catch(Exception iee) {
				main.remove(nd);
				ObjectLayouter.logException(iee);
			}
		} else if ((objectType == 13 ||
					objectType == 14 ||
					(exportMode != 1 && objectType == 3)) && fmt == 75 ) {
			nd = main.addElement(new QName("imagedata", namespace.officeNs));
			try {
				addImageAttributes( nd);
			} catch(Exception iee) {
				main.remove(nd);
				ObjectLayouter.logException(iee);
			}
		}

		// write the aspect ratio lock
		if (currentObject.getLockRatio() == 1) {
			nd = main.addElement(new QName("LOCK", namespace.vmlNamespace));
			try {
				nd.addAttribute("aspectratio", "t");
			} catch(Exception iee) {
				main.remove(nd);
				ObjectLayouter.logException(iee);
			}
		}

          // Ink only needs to be set on lines
          if (objectType == 1 && currentObject.getShapeType() == 0)
          {
                  // Only CurveLine shapes are expected here, and the casts are not guarded. Line
                  // type 3 gets neither the path element nor ink.
                  if (((CurveLine)currentObject.getShapeByPointer()).getLineType() != 3) {

                          nd = main.addElement(new QName("PATH", namespace.officeNs));
                          try {
                                  addArrowOkAttribute( nd);
                          } catch(Exception iee) {
                                  main.remove(nd);
                                  ObjectLayouter.logException(iee);
                          }

                          if (((CurveLine)currentObject.getShapeByPointer()).isFreehand()) {
                                  // Add the <v:ink /> element
                                  nd = main.addElement(new QName("INK", namespace.vmlNamespace));
                                  // Add the annotation="t" attribute to the <v:ink>
                                  nd.addAttribute("annotation", "t");
                          }
                  }
          }
          else if(objectType == 1 && currentObject.getShapeType() == 100)
          {
                  //BEZIER (B.1)
                  IBaseShape shape = currentObject.getShapeByPointer();

                  // coordsize and coordorigin are written as "a,b", e.g. width 21600 and height
                  // 21600 give "21600,21600". The path attribute is left out when the shape has
                  // none.
                  StringBuffer buffer = new StringBuffer();
                  buffer.append(shape.getCoordWidth()).append(",").append(shape.getCoordHeight()); //$NON-NLS-1$
                  main.addAttribute("coordsize", buffer.toString()); //$NON-NLS-1$

                  buffer.setLength(0);
                  buffer.append(shape.getOriginX()).append(",").append(shape.getOriginY()); //$NON-NLS-1$
                  main.addAttribute("coordorigin", buffer.toString()); //$NON-NLS-1$
                  String strPath = shape.getPath();
                  if(strPath != null)
                  {
                      main.addAttribute("path", strPath); //$NON-NLS-1$
                  }
          }
          else if(exportMode == 7 && this.currentObject != null &&
        		  this.currentObject.getPlaceHolderType() == 4)
          {
        	  nd = main.addElement(new QName("PATH", namespace.officeNs));
              nd.addAttribute("gradientshapeok", "t"); //$NON-NLS-1$
              nd.addAttribute("fillok", "f"); //$NON-NLS-1$
              nd.addAttribute(new QName("connecttype", namespace.vmlNamespace), "rect");
          }

          // write shadow
        nd = main.addElement(new QName("SHADOW", namespace.officeNs));
		try {
			if (!writeShadow( nd)) {
				main.remove(nd);
			}
		} catch(Exception iee) {
			main.remove(nd);
			ObjectLayouter.logException(iee);
		}

		// write the stroke
        nd = main.addElement(new QName("stroke", namespace.officeNs));

    	// The stroke element is always added. Renderable objects, objects with a known kind and
    	// free tables get on="f"; the rest get a full line, and the element is dropped if
    	// writeLine throws.
    	if (!ObjectLayouter.isRenderable( currentObject) && ObjectLayouter.getObjectKind( currentObject) == -1 &&
    		!currentObject.isPGFreeTable()) {

    		// write the border and fill
    		if(currentObject.getLayoutType() == 6	&&
    			 (objectType == 0
    			|| objectType == 17)){

    			// This call sits outside the try, so an exception from writeBorders leaves
    			// writeShape.
    			writeBorders(main, currentObject);
    		}

			try {
				writeLine( nd);
			} catch(Exception iee) {
				main.remove(nd);
				ObjectLayouter.logException(iee);
			}

    	} else {
    		// stroke turned off
    		nd.addAttribute("on", "f");
    	}

		// write the text attributes
		if (currentObject.getDataByPointer()!= null && currentObject.getDataByPointer().getContentType() == 7 &&
			currentObject.getTextAttLib() > 0 && !currentObject.isPGFreeTable()) {

			nd = main.addElement(new QName("textbox", namespace.officeNs));
			try {
				writeTextBox( context, main, nd);
			} catch(Exception iee) {

				main.remove(nd);
				ObjectLayouter.logException(iee);
			}
		}

		if (objectType == 1 && currentObject.getShapeType() == 100) {

			IBaseShape shape = currentObject.getShapeByPointer();

			writeHandles(shape, main);

			ArrayList formulas = shape.getFormula();


			if (formulas!=null && formulas.size() > 0) {

				// write the formulas
				nd = main.addElement(new QName("FORMULAS", namespace.officeNs));
				int size = formulas.size();
				String str = null;
				for(int i =0; i < size; i++){

					IFormula formula = (IFormula)formulas.get(i);
					str = formula.getFormula();

					if (str!=null) {

						// Each formula with non-null text becomes one F element; null formulas are
						// skipped without leaving a gap.
						nd.addElement(new QName("F", namespace.officeNs)).addAttribute("eqn", str);

					}

				}

			}

			if (shape.isLimo()) {

				nd = main.addElement(new QName( "PATH", namespace.officeNs));

				nd.addAttribute("limo", "500,500");

			}
		}

		// write word art

		if (objectType == 2) {

			nd = main.addElement(new QName("TEXTPATH", namespace.officeNs));
			try {
				if (!writeWordArt( nd)) {
					main.remove(nd);
				}
			} catch(Exception iee) {
				main.remove(nd);
				ObjectLayouter.logException(iee);
			}
		}

		// Type 17 OLE objects go under parent, not main. In modes 1 and 2 they go inside an "[if
		// gte mso 9]" conditional block, and in all other modes they go directly into parent.
		Element mainElement = null;
		if (objectType == 17) {

			if (exportMode == 2) {
				mainElement = parent.addIFElement("[if gte mso 9]", (short) 15);
			} else if (exportMode == 1) {
				mainElement = parent.addIFElement("[if gte mso 9]", (short) 15);
			} else {
				mainElement = parent;
			}


			// write the OLE object
			nd = mainElement.addElement(new QName("OLEObject", namespace.vmlNamespace));
			try
			{
				writeOleObject( context, nd);
			}catch(Exception iee) {

				mainElement.remove(nd);
				ObjectLayouter.logException(iee);
			}

		}

		if(exportMode != 1 && exportMode != 2) {

			// write placeholder information
			v = currentObject.getPlaceHolderType();
			// Placeholder types 1 to 35 lock text editing and record the placeholder type.
			if (v > 0 && v < 36) {

				// a placeholder, so lock
				nd = main.addElement(new QName( "LOCK", namespace.vmlNamespace));

				try {
					nd.addAttribute(new QName( "ext", namespace.officeNs), "edit");
					nd.addAttribute("text", "f");
				} catch(Exception iee) {
					main.remove(nd);
					ObjectLayouter.logException(iee);
				}

				// as well as placeholder
				nd = main.addElement(new QName( "PLACEHOLDER", namespace.wordNs));

				try {
					 writeShapeType( nd, v, currentObject);
				} catch(Exception iee) {
					main.remove(nd);
					ObjectLayouter.logException(iee);
				}
			}

			// write any custom action information
			v = currentObject.getActionClickPointer();
			// Integer.MAX_VALUE or a negative pointer means none. A click action takes precedence,
			// and the hyperlink is looked at only when there is no click action; it is then turned
			// into an action before writing. The third argument is 0 for click and 1 for the move
			// action.
			if ( v != Integer.MAX_VALUE && v >= 0) {
				try {
					ChartElement action = (ChartElement)drawing.dataStore.getTableObject(29, v);
					if (action!=null) {

						drawing.writeHyperlink( main, main, 0, action, action.getPalette());

					}
				} catch(Exception iee) {
					ObjectLayouter.logException(iee);
				}
			} else {
				// if no custom action then see if there is a hyperlink
				v = currentObject.getHyperLinkPointer();
				if (v != Integer.MAX_VALUE && v >= 0) {
					// convert into a action and process
					try {
						BorderState hyperlink = (BorderState)drawing.dataStore.getTableObject(30, v);
						if (hyperlink!=null) {

							drawing.writeHyperlink( main, main, 0,
												   AnimationUtil.createActionFromLink(drawing.dataStore, hyperlink),
												   hyperlink);
						}
					} catch(Exception iee) {
						ObjectLayouter.logException(iee);
					}
				}
			}

			v = currentObject.getActionMovePointer();
			if (v != Integer.MAX_VALUE && v >= 0) {
				try {
					ChartElement action = (ChartElement)drawing.dataStore.getTableObject(29, v);
					if (action!=null) {
						drawing.writeHyperlink( main, main, 1, action, action.getPalette());
					}
				} catch(Exception iee) {
					ObjectLayouter.logException(iee);
				}
			}

			// Animations are looked up by object ID in the map built by indexComments.
			if (drawing!= null && drawing.attributeMap!=null && (drawing.attributeMap.get(currentObject.getObjectID())!=null)) {
				writeAnimation( main, (AnimationEffect)drawing.attributeMap.get(currentObject.getObjectID()));
			}


			// and element for movie
			if (objectType == 5 || objectType == 6 ||
					objectType == 12) {

				nd = main.addElement(new QName("MEDIA", namespace.wordNs));
				try
				{
					writeMediaClip( nd);
				}catch(Exception iee) {

					main.remove(nd);
					ObjectLayouter.logException(iee);
				}
			}

		}else if (exportMode == 2 && !chartOle) {
			// write text wrapping

				writeTextWrap( main, currentObject);

				// The anchor is locked when the object asks for it, or for rotated type 0 or 1
				// shapes with layout type 6.
				if(currentObject.isAnchorLock() ||
						(currentObject.getLayoutType() == 6 && (objectType == 0
								|| objectType == 1) &&
								   currentObject.getRotateAngle() != 0)) {
					// lock anchor
					nd = main.addElement(new QName("anchorlock", namespace.wordNamespace));

				}
		} else if (exportMode == 1) {
				// Removed at the end if it gained no child elements; the ObjectType attribute
				// alone does not keep it.
				Element ele = main.addElement(new QName("ClientData", namespace.excelNs));

				int anchorType = currentObject.getCellPosition();


				if (objectType == 10)
				{
				    // ADD "ObjectType" with value of "Note" attribute to ClientData element
				    ele.addAttribute("ObjectType", "Note");
					// Anchor type 1 sizes with cells, type 2 both moves and sizes with cells, and
					// any other value adds neither.
					if ( anchorType == 1 )
					{
						 ele.addElement(new QName("SizeWithCells", namespace.excelNs));
					}
					else if ( anchorType == 2 )
					{
						ele.addElement(new QName("MoveWithCells", namespace.excelNs));

						ele.addElement(new QName("SizeWithCells", namespace.excelNs));
					}
					String string = "False";
					ele.addElement(new QName("AutoFill", namespace.excelNs)).addText(string);

					//文本对齐
					int row;
					int column;

					// Alignment comes from commentAlignment when set, otherwise from chartHolder,
					// so one of the two must be non-null. For notes, a value of 0 writes no
					// alignment element.
					if (commentAlignment != null) {
						row = commentAlignment.getCurrentRow();
						column = commentAlignment.getCurrentColumn();
					} else {
						row = chartHolder.getHorizontalAlign();
						column = chartHolder.getVerticalAlign();
					}


					if(row != 0){
						ele.addElement(new QName("TextHAlign", namespace.excelNs)).addText(BitFlags.lookupName(OfficeConstants.horizontalAlignments, row));
					}
					if(column != 0){
						ele.addElement(new QName("TextVAlign", namespace.excelNs)).addText(BitFlags.lookupName(OfficeConstants.verticalAlignments, column));
					}
					ele.addElement(new QName("Row", namespace.excelNs)).addText(Integer.toString(currentObject.getCommentRow()));
					ele.addElement(new QName("Column", namespace.excelNs)).addText(Integer.toString(currentObject.getCommentColumn()));

					//加上author
					String author  = DocumentPropertyUtils.getAuthor(sheet.getSheet().getDocument());
					// Author is left out when it is null or empty.
					if(author != null && author.length() != 0)
					{
						ele.addElement(new QName("Author", namespace.excelNs)).addText(author);
					}

					//把可见性加上去
					if(currentObject.getCommentVisible() == 1)
					{
						ele.addElement(new QName("Visible", namespace.excelNs));
					}
				}
				else if (currentObject.getDataByPointer() instanceof TextContent) {

					if (currentObject.getShapeType() == 202) {

						ele.addAttribute("ObjectType", "Text");

					} else {

						ele.addAttribute("ObjectType", "Shape");

					}

					if ( anchorType == 1 ) {
							ele.addElement(new QName("SizeWithCells", namespace.excelNs));
							}
					else if ( anchorType == 2 ) {
						ele.addElement(new QName("MoveWithCells", namespace.excelNs));

						ele.addElement(new QName("SizeWithCells", namespace.excelNs));
					}

					//文本对齐
					String row;
					String column;

					row = BitFlags.lookupName(OfficeConstants.horizontalAlignments, commentAlignment !=  null ? commentAlignment.getCurrentRow() :  chartHolder.getHorizontalAlign());
					column = BitFlags.lookupName(OfficeConstants.verticalAlignments, commentAlignment !=  null ? commentAlignment.getCurrentColumn() : chartHolder.getVerticalAlign());

					// For text shapes, an alignment with no name in the table falls back to the
					// table's first entry, so both elements are always written.
					ele.addElement(new QName("TextHAlign", namespace.excelNs)).addText(row == null ? OfficeConstants.horizontalAlignments[0] : row);
					ele.addElement(new QName("TextVAlign", namespace.excelNs)).addText(column == null ? OfficeConstants.verticalAlignments[0] : column);


				} else if (objectType == 3 && !namespace.noCharts && commentAlignment != null) {
					//Excel图表导出
					ele.addAttribute("ObjectType", "Chart");
					DoorData doors = sheet.getDoorData();

					int mode = ((ChartObject)currentObject.getDataByPointer()).getObjectPointer();

					AttrOps writer = new AttrOps( doors, mode, this, commentAlignment);

					float ratio = 1;

						// get width, and height
						float w = currentObject.getWidth();
						float h = currentObject.getHeight();

						// and dimensions
						int dimWidth = CommonKit.read( doors, mode, 196608, 16197);
						int dimHeight = CommonKit.read( doors, mode, 196608, 16198);

						// something to use
						if (dimWidth > 0 && dimHeight > 0	&&
							dimWidth != Integer.MAX_VALUE && dimHeight != Integer.MAX_VALUE&&
							w > 0 && h > 0	) {

							// determine ratio
							float rw = (( w / DlgUtility.POINT_TO_PIXEL) / dimWidth);
							float rh = ( ( h / DlgUtility.POINT_TO_PIXEL) / dimHeight);
							ratio = (rw < rh ? rw : rh);
						}

					writer.writeChart( ele.addElement(new QName("WebChart", namespace.excelNs)), 0, ratio);
				}
				else if(objectType == 17){
					ele.addAttribute("ObjectType", "Pict");

					if ( anchorType == 1 ) {
						ele.addElement(new QName("SizeWithCells", namespace.excelNs));
							}
					else if ( anchorType == 2 ) {
						ele.addElement(new QName("MoveWithCells", namespace.excelNs));

						ele.addElement(new QName("SizeWithCells", namespace.excelNs));
					}
				}
				else {
					ele.addAttribute("ObjectType", "Shape");

					if ( anchorType == 1 ) {
						ele.addElement(new QName("SizeWithCells", namespace.excelNs));
							}
					else if ( anchorType == 2 ) {
						ele.addElement(new QName("MoveWithCells", namespace.excelNs));


						ele.addElement(new QName("SizeWithCells", namespace.excelNs));
					}

				}

				String anchor; //由startx，starty和endx，endy构成

				// The anchor is written only when getHide() returns 2. It lists the start cell and
				// end cell as column, rounded offset, row, rounded offset, with a leading space.
				// For example, " 1, 15, 2, 10, 4, 31, 8, 5".
				if(currentObject.getHide() == 2){
					anchor = " ";
					anchor += currentObject.getStartColumn() + ", ";
					anchor += Math.round(currentObject.getStartCellHorScale()) + ", ";
					anchor += currentObject.getStartRow() + ", ";
					anchor += Math.round(currentObject.getStartCellVerScale()) + ", ";
					anchor += currentObject.getEndColumn() + ", ";
					anchor += Math.round(currentObject.getEndCellHorScale()) + ", ";
					anchor += currentObject.getEndRow() + ", ";
					anchor += Math.round(currentObject.getEndCellVerScale());
					ele.addElement(new QName("Anchor", namespace.excelNs)).addText(anchor);
				}

				if(ele.elements().size() == 0) //当没有数据时删除这个标签
				{
					main.remove(ele);
				}
		}
	}

	/**
	 * Builds drawing.attributeMap from the sheet's animation scheme, replacing any earlier map;
	 * when there are no bindings the map is left as it was. starts holds series boundaries, so
	 * series i covers effect indices from starts[i] up to but not including starts[i+1]. For
	 * example, [0, 3, 5] gives series 0 as 0..2 and series 1 as 3..4. A starts list with n entries
	 * yields n-1 series, and one that is empty or has a single entry yields none.
	 */
	private void indexComments(SheetModel currentSheet) {

		// index animations
		AnimationItemList bindings = currentSheet.getBindings();

		if (bindings!=null) {

			drawing.attributeMap = new HashMap<>();


			AnimationScheme scheme = bindings.getScheme();

			if (scheme!=null) {

				Vector starts = scheme.getStarts ();

				int last = starts.size()-1;
				int eid;
				AnimationEffect dyn_temp_anim;

				for(int i=0; i<last; i++)			// Each in this series
				{
					for(int j = ((Integer)starts.get(i)).intValue(); j<((Integer)starts.get(i+1)).intValue(); j++) {

						dyn_temp_anim = scheme.getEffect(j);
						eid = scheme.getEffectId(j);
						// Only the first type-0 effect of each series is kept, and its series
						// index becomes its z-order. A later series whose effect has the same id
						// replaces the earlier entry.
						if	((dyn_temp_anim != null)&&(dyn_temp_anim.getEffectType() == 0)) {

							// keep the first effect of type 0 in this series
							dyn_temp_anim.setZOrder(i);
							drawing.attributeMap.put(eid, dyn_temp_anim);
							break;
						}
					}
				}
			}
		}
	}

	private void writeCalloutAttributes(Element element) {
		ElbowConnector c = (ElbowConnector)currentObject.getShapeByPointer();

		element.addAttribute("on", "t");

		if (c.getExtendEnd()) {

            element.addAttribute("accentbar", "t");

        }

		// setup the angle so that 30,45,60,90,and auto are supported
		int temp = c.getBendAngle();
		// Bend angles 1 to 4 map to 30, 45, 60 and 90; any other value exports as auto.
		if ( temp == 1)
		{
			element.addAttribute("angle",	"30");
		}
		else if(temp == 2)
		{
			element.addAttribute("angle",	"45");
		}
		else if(temp == 3)
		{
			element.addAttribute("angle",	"60");
		}
		else if(temp == 4)
		{
			element.addAttribute("angle",	"90");
		}
		else
		{
			element.addAttribute("angle",	"auto");
		}

		float f1 = c.getVerticalGap();
	    // A positive vertical gap is written as a distance such as "12.5pt". Otherwise the drop
	    // comes from extra style 0, 1 or 2, and any other style writes no drop.
	    if (f1 > 0.0f)
        {
	    	element.addAttribute("distance",	f1+unit);
        }
	    else
	    {
	    	temp = c.getExtraStyle();
	    	String tempString1 = null;
	    	if(temp == 0)
	    		tempString1 = "top";
	    	else if(temp == 1)
	    		tempString1 = "center";
	    	else if(temp == 2)
	    		tempString1 = "bottom";
	    	if(tempString1 != null)
	    		element.addAttribute("drop", tempString1);
	    }

	    if(c.getFixedEnds())
	    {
	    	element.addAttribute("dropauto", "t");
	    }

	    f1 = c.getHorizontalGap();
	    if (f1 > 0.0f)
        {
	    	element.addAttribute("gap",	f1+unit);
        }

	    f1 = c.getLimitDistance();
	    if (f1 > 0.0f)
        {
	    	element.addAttribute("length",	   f1+unit);
	    	element.addAttribute("lengthspecified",	"t");
        }
	    else if(c.getFixedEnds())
	    {
	    	element.addAttribute("lengthspecified",	"t");
	    }

	    // minusx, minusy and textborder are always written as "t" or "f".
	    if (c.isReversedX())
        {
        	element.addAttribute("minusx",	"t");
        }else
        {
        	element.addAttribute("minusx",	"f");
        }

	    if (c.isReversedY())
        {
        	element.addAttribute("minusy",	"t");
        }else
        {
        	element.addAttribute("minusy",	"f");
        }
	    if (c.isShowOutline())
        {
        	element.addAttribute("textborder",	"t");
        }else
        {
        	element.addAttribute("textborder",	"f");
        }
	}

	/**
	 * Writes the 3-D settings of the current object, read from its attribute table at (row, col).
	 * It returns false and leaves the parent untouched when 3-D is not enabled.
	 */
	private boolean writeThreeDAttributes(Element parent) {
		AttrTable at = this.currentObject.getCellObjectSheet().getBinder().getAttrTable();
		int col = this.currentObject.getThreeDAttLib();
		int row = this.currentObject.getThreeDAttRow();
		if (CellAttributes2.isEnabledAt(at, row, col)) {
			parent.addAttribute("on", "t");
			float angle = CellAttributes2.getAngleStart(at, row, col);
			// An angle of -135 writes no viewpoint, viewpointorigin or skewangle. The same value
			// also controls the legacy shift below.
			if (angle != -135.0F) {
				StringBuffer sb = new StringBuffer();
				StringBuffer points = new StringBuffer();
				// The angle is truncated to int. A value with no matching case leaves both buffers
				// empty, so only skewangle is written.
				switch ((int) angle) {
				case 180:
					sb.append(',');
					sb.append(0);

					points.append(',');
					points.append(0);
					break;
				case 135:
					sb.append(',');
					sb.append(1250000);

					points.append(',');
					points.append(0.5D);
					break;
				case 90:
					sb.append(0);
					sb.append(',');
					sb.append(1250000);

					points.append(0);
					points.append(',');
					points.append(0.5D);
					break;
				case 45:
					sb.append(-1250000);
					sb.append(',');
					sb.append(1250000);

					points.append(-0.5D);
					points.append(',');
					points.append(0.5D);
					break;
				case 0:
					sb.append(0);
					sb.append(',');
					sb.append(0);

					points.append(0);
					points.append(',');
					points.append(0);
					break;
				case -45:
					sb.append(-1250000);

					points.append(-0.5D);
					break;
				case -90:
					sb.append(0);

					points.append(0);
					break;
				case -360:
					sb.append(-1250000);
					sb.append(',');
					sb.append(0);

					points.append(-0.5D);
					points.append(',');
					points.append(0);
				}
				if (sb.length() > 0)
					parent.addAttribute("viewpoint", sb.toString());
				if (points.length() > 0)
					parent.addAttribute("viewpointorigin", points.toString());
				parent.addAttribute("skewangle", String.valueOf(angle));
			}
			float x = CellAttributes2.getOffsetX(at, row, col);
			float y = CellAttributes2.getOffsetY(at, row, col);
			// In legacy mode, shape type 95 at the -135 angle has its x offset reduced by 10
			// before it is written.
			if (this.context.legacyMode && this.currentObject.getShapeType() == 95 && angle == -135)
				x -= 10;
			// Written only when an offset is non-zero, with x negated. For example, x=20 and y=5
			// give "-20.0,5.0".
			if (x != 0.0F || y != 0.0F)
				parent.addAttribute("rotationangle", -x + "," + y);
			float depth = CellAttributes2.getScale(at, row, col);
			// The sign of the scale picks the attribute. Zero and positive values go to backdepth.
			// Negative values go to foredepth as a positive number, so -36 gives "36.0pt".
			if (depth >= 0) {
				parent.addAttribute("backdepth", depth + this.unit);
			} else {
				parent.addAttribute("foredepth", -depth + this.unit);
			}
			if (CellAttributes2.isHatched(at, row, col)) {
				parent.addAttribute("type", "perspective");
			}
			int n = CellAttributes2.getLineStyle(at, row, col);
			switch (n) {
			case 0:
				parent.addAttribute("render", "wireFrame");
				break;
			case 2:
				parent.addAttribute("specularity", "80000f");
				break;
			case 3:
				parent.addAttribute("specularity", "80000f");
				parent.addAttribute("diffusity", "43712f");
				parent.addAttribute("metal", "t");
			}
			float light = CellAttributes2.getLineWidth(at, row, col);
			// Exact float comparison: only 0.7F and 0.4F produce lighting attributes, and any
			// other width writes none.
			if (light == 0.7F) {
				parent.addAttribute("brightness", "10000f");
				parent.addAttribute("lightlevel", "44000f");
				parent.addAttribute("lightlevel2", "24000f");
			} else if (light == 0.4F) {
				parent.addAttribute("brightness", "4000f");
				parent.addAttribute("lightlevel", "52000f");
				parent.addAttribute("lightlevel2", "14000f");
			}
			String s = VmlColors.format(CellAttributes2.getColor(at, row, col), null);
			if (s != null)
				parent.addAttribute("color", s);
			StringBuffer sb = new StringBuffer();
			StringBuffer points = new StringBuffer();
			float[] values = CellAttributes2.getFillOffsets(at, row, col);
			// Offsets are truncated to int. A first fill value of 50000, a first stroke value of
			// -50000 and a second value of 0 are not written. When only the second value is
			// written, the string starts with a comma, as in ",-20000".
			int z = (int) values[0];
			if (z != 50000)
				sb.append(z);
			z = (int) values[1];
			if (z != 0) {
				sb.append(',');
				sb.append(z);
			}
			values = CellAttributes2.getStrokeOffsets(at, row, col);
			z = (int) values[0];
			if (z != -50000)
				points.append(z);
			z = (int) values[1];
			if (z != 0) {
				points.append(',');
				points.append(z);
			}
			if (sb.length() > 0)
				parent.addAttribute("lightposition", sb.toString());
			if (points.length() > 0) {
				parent.addAttribute("lightposition2", points.toString());
			}
			return true;
		}
		return false;
	}

	/**
	 * Writes the fill of the shape at (row, col) in the given table. It returns true when a fill
	 * type was written and false when the caller should not use the element.
	 */
	protected boolean writeFillAttributes(Element parent, AttrTable at, int row, int col) {
		// Merged state writes a solid background fill from the sheet. The type and the child FILL
		// are added before the sheet check, so they stay even when this returns false.
		if (CellAttributes3.isPatternFill(at, row, col)) {
			parent.addAttribute("type", "solid");
			parent.addElement(new QName("FILL", this.exportContext.officeNs)).addAttribute("type", "background");
			if (this.sheet == null)
				return false;
			String s = null;
			// In this branch color2 is always "white [0]".
			String s2 = "white [0]";
			int column = this.sheet.getIndex();
			AttrTable aa = this.sheet.getAttributes();
			int row2 = 268435479;
			if (CellAttributes3.isFillVisible(aa, row2, column)) {
				Color color = ColorUtil.DEFAULT_COLOR;
				if (CellAttributes3.isAutoFill(aa, row2, column)) {
					color = UIConstants.WINDOW_BACKCOLOR;
				}
				else if (CellAttributes3.getFillType(aa, row2, column) != 0 || CellAttributes3.getFillKind(aa, row2, column) == 2) {
					color = CellAttributes3.getFillColor(aa, row2, column);
				}
				else {
					color = CellAttributes3.getForeColor(aa, row2, column);
				}
				s = colorToString((color), CellAttributes3.getSchemeColorIndex(aa, row2, column), "white");
			}
			if (s != null)
				parent.addAttribute("color", s);
			if (s2 != null)
				parent.addAttribute("color2", s2);
			return true;
		}
		// Renderable objects get no fill attributes here.
		if (ObjectLayouter.isRenderable(this.currentObject))
			return false;
		// Without the fill flag, only export mode 7 placeholders of type 11 or 4 produce output,
		// and that output is detectmouseclick.
		if (!CellAttributes3.isFillVisible(at, row, col)) {
			if (this.exportMode == 7 && this.currentObject != null) {
				int type = this.currentObject.getPlaceHolderType();
				if (type == 11 || type == 4) {
					parent.addAttribute(new QName("detectmouseclick", this.exportContext.officeNs), "t");
					return true;
				}
			}
			return false;
		}
		String flip = null;
		if (CellAttributes3.isFillStyle(at, row, col)) {
			flip = "t";
		}
		int level = CellAttributes3.getFillType(at, row, col);
		String s, s2;
		s = s2 = null;
		int[] value = CellAttributes3.getColorValues(at, row, col);
		if (value == null) {
			ColorPalette palette = null;
			int[] map = null;
			// Modes 1 and 2 never use the sheet palette. Without a sheet palette, the application
			// default is used.
			if (this.exportMode != 1 && this.exportMode != 2 && this.sheet != null) {
				palette = this.sheet.getPalette();
				map = this.sheet.getPaletteMap();
			}
			if (palette == null) {
				palette = AppContext2.findContext(null).getDefaultPalette();
			}
			value = CellAttributes3.resolveColorValues(at, row, col, palette, map);
		}
		// transparency in percent, taken from the alpha of the first and last colour
		int opac1 = 0;
		int opac2 = 0;
		if (value != null) {
			opac1 = (int) (100 - (value[0] >> 24 & 0xFF) / 255.0F * 100 + 0.5D);
			opac2 = (int) (100 - (value[value.length - 1] >> 24 & 0xFF) / 255.0F * 100 + 0.5D);
		}
		if (opac1 != 0) {
			// Converts a percentage to a 16.16 fraction. For example, alpha 128 gives 100 - 50.2 +
			// 0.5, which truncates to 50, and 65536 - 50 * 655.36 gives "32768f". A fully opaque
			// colour writes no opacity.
			s = Integer.toString((int) (65536.0D - opac1 * 655.36D)).concat("f");
		}
		int alignment = CellAttributes3.getTransparency(at, row, col);
		// The alignment value serves as a fallback percentage only when the first colour is fully
		// opaque.
		if (s == null & alignment != 0) {
			s = Integer.toString((int) (65536.0D - alignment * 655.36D)).concat("f");
		}
		if (opac2 != 0) {
			s2 = Integer.toString((int) (65536.0D - opac2 * 655.36D)).concat("f");
		}
		// Level 2 copies opacity into opacity2, including the case where opacity is null.
		if (level == 2) {
			s2 = s;
		}
		if (s != null)
			parent.addAttribute("opacity", s);
		if (s2 != null)
			parent.addAttribute("opacity2", s2);
		// Level 3 writes a picture frame, 1 a tile, 2 a pattern, 0 a gradient and -1 an
		// opacity-only fill. Other levels return false, but the opacity attributes written above
		// stay.
		switch (level) {
		default:
			return false;
		case 3:
			String src = null;
			Object desc = CellAttributes3.getPictureObject(at, row, col);
			src = TemplateHelper.getSourcePath(desc, 3);
			if (src == null || src.length() == 0)
				return false;
			
			// Compressed metafiles are converted. If the conversion fails or throws, the original
			// path is kept.
			if (src != null && (src.endsWith(".wmz") || src.endsWith(".emz")))
			{
				try {
					String filename = MediaPaths.getConvertedPath(src);
					if (OleFileUtils.decompress(src, filename))
						src = filename;
				} catch (Exception e) {
				}
			}
			// The title comes from the source file name before the path is resolved.
			String title = extractBaseName(src);
			String realSource = src;
			boolean ext = CellAttributes3.getTileMode(at, row, col) == 2;
			String size = null;
			String aspect = null;
			String origin = null;
			String position = null;
			// A font size value of 2 writes fixed size, aspect, origin and position attributes.
			if (ext) {
				size = "0, 0";
				aspect = "atLeast";
				origin = "-32767f,-32767f";
				position = "-32767f,-32767f";
			}
			src = realSource;
			src = this.exportContext.resolveImagePath(src, useRelativePaths);
			this.context.setCurrentFileName(src.substring(src.lastIndexOf(File.separator) + 1));
			Color color = ColorUtil.DEFAULT_COLOR;
			if (CellAttributes3.isAutoFill(at, row, col)) {
				color = UIConstants.WINDOW_BACKCOLOR;
			} else {
				color = CellAttributes3.getFillColor(at, row, col);
			}
			int mode = CellAttributes3.getSchemeColorIndex(at, row, col);
			if (color == null && (mode <= 0 || mode >= 7) && color != null && this.currentObject.getFillInfo() != null) {
				color = this.currentObject.getFillInfo().resolveFillColor(at, row, col, this.sheet == null ? null : this.sheet.getPalette(), 0, 1, null);
			}
			parent.addAttribute("color", colorToString((color), mode, null));
			if (this.context.legacyMode)
				src = "file:///" + src;
			parent.addAttribute("src", src);
			parent.addAttribute(new QName("title", this.exportContext.officeNs), title == null ? "" : title);
			if (aspect != null) {
				parent.addAttribute("size", size);
				parent.addAttribute("aspect", aspect);
				parent.addAttribute("origin", origin);
				parent.addAttribute("position", position);
			}
			if (flip != null)
				parent.addAttribute("rotate", flip);
			parent.addAttribute("type", "frame");
			return true;
		case -1:
			if (s == null)
				return false;
			break;
		case 1:
			Color color2;
			int def = CellAttributes3.getGradientVariant(at, row, col);
			src = null;
			title = CellAttributes3.getPictureName(at, row, col);
			// Values of 32 and above take the image path from the rich-text value. Other values
			// except -1 index the built-in resources. A value of -1 leaves src null, so the method
			// returns false.
			if (def >= 32) {
				Object texture = CellAttributes3.getTextureObject(at, row, col);
				String fileName = TemplateHelper.getSourcePath(texture, 3);
				if (fileName == null || fileName.length() == 0)
					return false;
				if (fileName.endsWith(".wmz") || fileName.endsWith(".emz"))
				{
					try {
						String filename = MediaPaths.getConvertedPath(fileName);
						if (OleFileUtils.decompress(fileName, filename))
							fileName = filename;
					} catch (Exception e) {
					}
				}
				src = this.exportContext.resolveImagePath(fileName, useRelativePaths);
			} else if (def != -1) {
				String res = ImageNames.resources[def];
				String suffix;
				String name = ImageLoader.resourcePath(res).toLowerCase();
				if (name.endsWith(".gif"))
					suffix = ".gif";
				else
					suffix = ".png";
				name = this.exportContext.createTempFile(this.exportContext.directory, suffix);
				this.exportContext.prepare();
				// If the resource cannot be exported directly, the loaded image is saved under the
				// new name instead.
				if (!PictureWriter.exportResource(res, name)) {
					ImageSaver.saveToFileName(ImageLoader.getImage3(res), name);
				}
				// The base path is initialised lazily the first time a relative path is needed.
				if (useRelativePaths) {
					if (this.exportContext.folderPrefix == null)
						this.exportContext.initBasePath();
					src = this.exportContext.folderPrefix.concat(name.substring(name.lastIndexOf(File.separator) + 1));
				} else {
					src = name.substring(name.lastIndexOf(File.separator) + 1);
				}
			}
			if (src == null || src.length() == 0)
				return false;
			this.context.setCurrentFileName(src.substring(src.lastIndexOf(File.separator) + 1));
			color2 = ColorUtil.DEFAULT_COLOR;
			if (CellAttributes3.isAutoFill(at, row, col)) {
				color2 = UIConstants.WINDOW_BACKCOLOR;
			} else {
				color2 = CellAttributes3.getFillColor(at, row, col);
			}
			mode = CellAttributes3.getSchemeColorIndex(at, row, col);
			// When the border side is outside 1..6, the object's fill info replaces the colour.
			if (this.currentObject != null && this.currentObject.getFillInfo() != null && (mode <= 0 || mode >= 7)) {
				color2 = this.currentObject.getFillInfo().resolveFillColor(at, row, col, this.sheet == null ? null : this.sheet.getPalette(), 0, 1, null);
			}
			parent.addAttribute("color", colorToString((color2), mode, null));

			if (this.context.legacyMode)
				src = "file:///" + src;
			parent.addAttribute("src", src);
			parent.addAttribute(new QName("title", this.exportContext.officeNs), title == null ? "" : title);
			if (flip != null)
				parent.addAttribute("rotate", flip);
			parent.addAttribute("type", "tile");
			return true;
		case 2:
			int type = CellAttributes3.getPictureMode(at, row, col);
			color = CellAttributes3.getFillColor(at, row, col);
			mode = CellAttributes3.getPrimaryColorIndex(at, row, col);
			String s3 = colorToString((color), mode, "black");
			color = CellAttributes3.getSecondaryColor(at, row, col);
			mode = CellAttributes3.getSecondaryColorIndex(at, row, col);
			String s4 = colorToString((color), mode, "white");
			if (s3 != null)
				parent.addAttribute("color", s3);
			parent.addAttribute("src", createBulletImage(type));
			String label = NameTable.getName(PatternFills.patternFillNames, type);
			parent.addAttribute(new QName("title", this.exportContext.officeNs), label == null ? "" : label);
			if (s4 != null)
				parent.addAttribute("color2", s4);
			if (flip != null)
				parent.addAttribute("rotate", flip);
			parent.addAttribute("type", "pattern");
			return true;
		case 0:
			String cycle = null;
			String size2 = null;
			String angle = null;
			String type2 = null;
			String nodes = null;
			String method = null;
			String colors = null;
			String s5 = null;
			String s6 = null;
			int mode3 = CellAttributes3.getFillKind(at, row, col);
			Color[] values = CellAttributes3.getColorArray(at, row, col);
			// A two-colour array forces mode 1, so the second colour comes from that array.
			if (values != null && values.length == 2) {
				mode3 = 1;
			}
			if (mode3 == 2) {
				method = "none";
				ColorPalette palette = null;
				int[] paletteRefs = null;
				Color[] colorList = null;
				if (this.exportMode != 1 && this.exportMode != 2 && this.sheet != null) {
					palette = this.sheet.getPalette();
					paletteRefs = this.sheet.getPaletteMap();
				}
				if (palette == null) {
					palette = AppContext2.findContext(null).getDefaultPalette();
				}
				
				colorList = CellAttributes3.resolveColors(at, row, col, palette, paletteRefs);
				float[] offsets = CellAttributes3.getGradientPositions(at, row, col);
				// One more colour than offsets gives cumulative stops, and equal counts give plain
				// stops. Any other combination leaves colors null, and the method returns false.
				if (colorList != null && offsets != null)
					if (colorList.length == offsets.length + 1) {
						colors = buildCumulativeStops(colorList, offsets);
					} else if (colorList.length == offsets.length) {
						colors = buildStops(colorList, offsets);
					}
				if (colors == null || colors.length() == 0)
					return false;
				
				s5 = colorToString((colorList[0]), -1, null);
				s6 = colorToString((colorList[(colorList.length - 1)]), -1, null);
			} else {
				if (mode3 == 0) {
					method = "linear sigma";
				}
				Color[] rgbColors = CellAttributes3.getColorArray(at, row, col);
				if (rgbColors != null)
					s5 = colorToString((rgbColors[0]), -1, null);
				if (mode3 == 0) {
					int brightness = CellAttributes3.getPatternStyle(at, row, col);
					// A value of -1 or above 510 falls back to 118. Above 255 the colour is
					// lightened by 510 - b, so 300 gives "lighten(210)". Otherwise it is darkened,
					// so 118 gives "darken(118)".
					if (brightness == -1 || brightness > 510) {
						brightness = 118;
					}
					if (brightness > 255) {
						s6 = new StringBuilder("fill lighten(").append(510 - brightness).append(")").toString();
					} else {
						s6 = new StringBuilder("fill darken(").append(brightness).append(")").toString();
					}
				} else {
					String secondColor = "black";
					if (values != null && values.length == 2) {
						secondColor = colorToString((values[1]), -1, secondColor);
					}
					s6 = colorToString((CellAttributes3.getBackColor(at, row, col)), CellAttributes3.getBackColorIndex(at, row, col), secondColor);
				}
			}
			int cycleType = CellAttributes3.getGradientAngle(at, row, col);
			int typeVariant = CellAttributes3.getGradientFocus(at, row, col);
			// Cycle types 4 and 5 are radial. Type 4 also adds a child FILL and picks its focus
			// position by variant.
			if (cycleType == 4 || cycleType == 5) {
				if (cycleType == 4) {
					Element e = parent.addElement(new QName("FILL", this.exportContext.officeNs));
					e.addAttribute(new QName("ext", this.exportContext.vmlNamespace), "view");
					e.addAttribute("type", "gradientCenter");
					nodes = null;
					if (typeVariant == 1) {
						nodes = "1";
					} else if (typeVariant == 2) {
						nodes = ",1";
					} else if (typeVariant == 3) {
						nodes = "1,1";
					}
				} else {
					nodes = ".5,.5";
				}
				cycle = "100%";
				if (cycleType == 5 && typeVariant == 1) {
					cycle = null;
				}
				type2 = "gradientRadial";
			} else {
				if (cycleType == 1) {
					angle = "-90";
				}
				if (cycleType == 2) {
					angle = "-135";
				}
				if (cycleType == 3) {
					angle = "-45";
				}
				if (typeVariant == 3) {
					if (cycleType == 0) {
						cycle = "-50%";
					} else {
						cycle = "50%";
					}
				} else if (typeVariant == 2) {
					if (cycleType == 0) {
						cycle = "50%";
					} else {
						cycle = "-50%";
					}
				} else if (typeVariant == 1) {
					if (cycleType == 3) {
						cycle = "100%";
					}
				} else if (cycleType != 3) {
					cycle = "100%";
				}
				type2 = "gradient";
			}
			if (s5 != null)
				parent.addAttribute("color", s5);
			if (s6 != null)
				parent.addAttribute("color2", s6);
			if (flip != null)
				parent.addAttribute("rotate", flip);
			if (nodes != null)
				parent.addAttribute("focusposition", nodes);
			if (size2 != null)
				parent.addAttribute("focussize", size2);
			if (angle != null) {
				parent.addAttribute("angle", angle);
			} else {
				int dir = CellAttributes3.getBorderOffset(at, row, col);
				// Converts the stored direction. For example, 30 gives 60, 180 gives 270, and 90
				// gives 0, which is not written.
				if (dir <= 90) {
					dir = 90 - dir;
				} else {
					dir = 450 - dir;
				}
				if (dir != 0)
					parent.addAttribute("angle", String.valueOf(dir));
			}
			if (colors != null)
				parent.addAttribute("colors", colors);
			else if (mode3 == 2) {
				return false;
			}
			if (method != null)
				parent.addAttribute("method", method);
			if (cycle != null)
				parent.addAttribute("focus", cycle);
			parent.addAttribute("type", type2);
			return true;
		}
		return true;
	}

	/**
	 * Returns the name between the last separator and the last dot, so "/a/b.png" gives "b". It
	 * returns null when there is no separator or when the dot is missing or comes before the name.
	 */
	private String extractBaseName(String path) {
		if (path != null)
		{
			int index = path.lastIndexOf('.');
			int index2 = path.lastIndexOf(File.separator) + 1;
			if (index2 > 0 && index2 < index)
				return path.substring(index2, index);
		}
		return null;
	}

	/**
	 * True only for object types 5, 12 and 6 whose data is a PictureObject with a non-null media
	 * path.
	 */
	private boolean hasImageData(ISolidObject obj) {
		int type = obj.getObjectType();
		if (type == 5 || type == 12 || type == 6) {
			SolidContentInterface data = obj.getDataByPointer();
			if (data != null && data instanceof PictureObject) {
				String src = TemplateHelper.getSourcePath(data, 0);
				if (src != null) {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Sets src and related attributes for the current object's image, or removes the element when
     * there is nothing to show; the result is kept in imageFileName and reused by later calls.
     */
    private void addImageAttributes(Element element) {
        // 确定图片源文件:
        // - 若已有外部文件引用(imageFileName),直接使用
        // - 否则从对象数据中获取或生成新文件
        if (this.imageFileName != null) {
            // 服务器模式:将文件名转为HTTP URL
            if (serverMode && exportContext.directory != null) {
                // The URL list is created lazily and collects every server URL in raw form, before
                // any escaping.
                if (context.urlList == null) context.urlList = new Vector();
                // A leading "./" is dropped by substring(2); when imageDir has a separator past
                // index 0 its last component is removed, so "out/img" with "./a.png" yields "out"
                // + separator + "a.png" after the server prefix.
                if (this.imageFileName.startsWith(".")) {
                    // 相对路径(以.开头):区分是否有子目录
                    if (exportContext.directory.lastIndexOf(File.separator) > 0) {
                        // 有子目录:使用上级目录路径
                        String url = "http://10.0.0.1/" + exportContext.directory.substring(0, exportContext.directory.lastIndexOf(File.separator)) + File.separator + this.imageFileName.substring(2);
                        context.urlList.add(url);
                        if (this.context2 != null) {
                            // Only the attribute value is escaped; the raw URL has already been
                            // added to urlList.
                            url = this.context2.escapeText(url, true);
                        }
                        element.addAttribute("src", url);
                    } else {
                        // 直接子目录:使用当前目录路径
                        String url = "http://10.0.0.1/" + exportContext.directory + File.separator + this.imageFileName.substring(2);
                        context.urlList.add(url);
                        if (this.context2 != null) {
                            url = this.context2.escapeText(url, true);
                        }
                        element.addAttribute("src", url);
                    }
                } else if (this.imageFileName.startsWith("file:///")) {
                    // file:// 协议:去除前缀,转为HTTP URL
                    String url = "http://10.0.0.1/" + this.imageFileName.substring(8);
                    context.urlList.add(url);
                    if (this.context2 != null) {
                        url = this.context2.escapeText(url, true);
                    }
                    element.addAttribute("src", url);
                } else {
                    // 其他路径:直接转为HTTP URL
                    String url = "http://10.0.0.1/" + this.imageFileName;
                    context.urlList.add(url);
                    if (this.context2 != null) {
                        url = this.context2.escapeText(url, true);
                    }
                    element.addAttribute("src", url);
                }
            } // 非服务器模式:直接使用文件名
            else {
                element.addAttribute("src", this.imageFileName);
            }

            // 裁剪模式:添加标题标记
            if (context.clipMode) {
                element.addAttribute(new QName("title", exportContext.officeNs), "clip_pic");
            }
            // This early exit also skips the effect, contrast, brightness, chroma key and crop
            // attributes written at the end.
            return;
        }

        // ========== 以下为对象内部图片处理逻辑 ==========
        // 获取图片对象
        PictureObject po = (PictureObject) this.currentObject.getDataByPointer();
        if (po == null) {
            // 图片对象为空:移除元素
            element.getParent().remove(element);
            // Returning here keeps the attribute code at the end from dereferencing a null po.
            return;
        } else {
            // 尝试获取图片的原始文件路径
            String srcPath = PathUtil.getSourcePath(po, 0);
            if (srcPath == null) {
                boolean saveImage = true;
                int objId = this.currentObject.getObjectType();

                // 类型 5/12/6 的对象:将当前视图图像保存为PNG
                if ((objId == 5 || objId == 12 || objId == 6)) {
                    // Outside export modes 1 and 2, a media object without a file path gets no
                    // saved view image.
                    if (exportMode != 1 && exportMode != 2) {
                        MediaObject media = (MediaObject) this.currentObject.getDataByPointer();
                        if (media.getFilePath() == null) {
                            saveImage = false;
                        }
                    }
                    if (saveImage) {
                        // 生成临时PNG文件并保存当前视图图像
                        srcPath = exportContext.createTempFile(exportContext.directory, ".png");
                        exportContext.prepare();
                        ImageSaver.saveToFileName(currentObject.getViewImage(), srcPath);
                        // Setting this flag suppresses the crop attributes at the end of this
                        // method.
                        cacheEnabled = true;
                    }
                }

                // 占位符图片处理
                if (exportMode != 1 && exportMode != 2) {
                    int type = this.currentObject.getPlaceHolderType();
                    // Placeholder types 1 to 35 drop the element only when no view image was
                    // saved; saveImage is still true for objects that are not of type 5, 6 or 12,
                    // so those are never dropped here.
                    if (type > 0 && type < 36 && !saveImage) {
                        // 占位符且未生成图片:移除元素
                        element.getParent().remove(element);
                        return;
                    }
                }

                // 类型 35 的对象:尝试导出对象图片
                if (objId == 35 && srcPath == null) {
                    // Type 35 falls back to exporting the object image only when nothing earlier
                    // produced a path.
                    srcPath = exportObjectImage(true, false);
                }
            }

            // An empty path is treated like a missing one: the element gets no src and no title,
            // only the adjustment attributes below.
            if (srcPath != null && srcPath.length() > 0) {
                // 提取图片原始文件的基础名（用于HTML title属性）
                String baseName = extractBaseName(srcPath);

                if (baseName != null) {
                    element.addAttribute(new QName("title", exportContext.officeNs), baseName);
                } else if (context.clipMode) {
                    element.addAttribute(new QName("title", exportContext.officeNs), "clip_pic");
                }

                // 检查缓存:如果此图片已处理过,直接复用已压缩的文件名
                String existingFileName = null;
                if (this.attributeCache != null) {
                    existingFileName = (String) this.attributeCache.get(srcPath);
                }

                if (existingFileName == null) {
                    // 缓存未命中:需要处理图片文件（压缩/转换）

                    if (srcPath.endsWith(".emf") || srcPath.endsWith(".emz")) {
                        // EMF/EMZ矢量图:解压缩原始数据后压缩为emz格式
                        if (srcPath.endsWith(".emz")) {
                            // 尝试解压EMZ文件
                            try {
                                // If decompression fails or throws, the original .emz path is
                                // compressed again as it is.
                                String decompressedPath = PathUtil.getTempPath(srcPath);
                                if (OleFileUtils.decompress(srcPath, decompressedPath)) {
                                    srcPath = decompressedPath;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        try {
                            // AppContext2.useMemoryCache 启用且内存中有数据时，直接从内存字节数组压缩
                            if (AppContext2.useMemoryCache && PictureExporter.cache.get(srcPath) != null) {
                                srcPath = compressBytesToFile(srcPath, (byte[]) PictureExporter.cache.get(srcPath), ".emz");
                            } else {
                                // 否则从原始文件压缩为EMZ格式
                                srcPath = compressToGzipFile(srcPath, ".emz");
                            }

                            // 根据相对/绝对路径模式设置引用路径
                            if (this.useRelativePaths) {
                                if (exportContext.folderPrefix == null) {
                                    exportContext.initBasePath();
                                }
                                srcPath = exportContext.folderPrefix.concat(srcPath.substring(srcPath.lastIndexOf(File.separator) + 1));
                            } else {
                                srcPath = srcPath.substring(srcPath.lastIndexOf(File.separator) + 1);
                            }
                        } catch (Exception ex) {
                            ObjectLayouter.logException(ex);
                        }
                    } else if (srcPath.endsWith(".wmf") || srcPath.endsWith(".wmz")) {
                        // WMF/WMZ图元文件:解压缩后压缩为wmz格式
                        if (srcPath.endsWith(".wmz")) {
                            // 尝试解压WMZ文件
                            try {
                                String decompressedPath = PathUtil.getTempPath(srcPath);
                                if (OleFileUtils.decompress(srcPath, decompressedPath)) {
                                    srcPath = decompressedPath;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        try {
                            srcPath = compressToGzipFile(srcPath, ".wmz");
                            if (this.useRelativePaths) {
                                if (exportContext.folderPrefix == null) {
                                    exportContext.initBasePath();
                                }
                                srcPath = exportContext.folderPrefix.concat(srcPath.substring(srcPath.lastIndexOf(File.separator) + 1));
                            } else {
                                srcPath = srcPath.substring(srcPath.lastIndexOf(File.separator) + 1);
                            }
                        } catch (Exception ex) {
                            ObjectLayouter.logException(ex);
                        }
                    } else {
                        // These two names mark pictures without image data; a GIF is produced from
                        // the default image, or from a transparent blank of the object's size.
                        if (srcPath.equals("null_text") || srcPath.equals("nopic.txt")) {
                            // 无图片文件:以对象图像或空白透明图像生成GIF
                            BufferedImage img = po.getDefaultImage();
                            if (img == null) {
                                int w = (int) this.currentObject.getWidth();
                                int h = (int) this.currentObject.getHeight();
                                // BufferedImage rejects a width or height of zero or less, so both
                                // are clamped to at least 1.
                                if (w <= 0) w = 1;
                                if (h <= 0) h = 1;
                                img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                            }
                            String pngPath = BitFlags.createTempFileName(".gif");
                            // If the saver reports failure, the image is written again through
                            // writeImage with mode 3.
                            if (!ImageSaver.saveToFileName(img, pngPath)) {
                                ImageSaver.writeImage(img, pngPath, 3);
                            }
                            srcPath = pngPath;
                        }

                        // 扩展名不属于图片格式时,取该格式的首个扩展名
                        ImageOptions imgOptions = CachedImageLoader.getService().loadParams(srcPath);
                        String originalFormat = null;
                        if (imgOptions != null) {
                            String[] formatNames = imgOptions.getNames();
                            if (srcPath.lastIndexOf('.') != -1 && formatNames != null) {
                                String ext = srcPath.substring(srcPath.lastIndexOf('.') + 1);
                                int fmtLen = formatNames.length;
                                // originalFormat is set to the first registered name only when the
                                // extension matches none of them; with an empty names array it
                                // stays null.
                                for (int fi = 0; fi < fmtLen; fi++) {
                                    if (ext.equalsIgnoreCase(formatNames[fi])) break;
                                    if (fi == fmtLen - 1) {
                                        originalFormat = formatNames[0];
                                    }
                                }
                            }
                        }

                        String compressedPath = exportContext.resolveImagePath(srcPath, this.useRelativePaths);
                        // Existence is checked first with a backslash separator and, when
                        // UIConstants.OS is 1, again with a forward slash; compressedPath is used
                        // only if one of them exists.
                        File fw = new File(exportContext.directory + "\\" + compressedPath.substring(compressedPath.lastIndexOf(File.separator) + 1));
                        if (fw.exists()) {
                            srcPath = compressedPath;
                        } else if (UIConstants.OS == 1) {
                            fw = new File(exportContext.directory + "/" + compressedPath.substring(compressedPath.lastIndexOf(File.separator) + 1));
                            if (fw.exists()) srcPath = compressedPath;
                        }
                        srcPath = context.resolveFallbackPath(srcPath, originalFormat, this.useRelativePaths);
                    }

                    // 记录已处理的文件名以便复用
                    if (srcPath != null && srcPath.length() > 0) {
                        if (this.attributeCache == null) {
                            this.attributeCache = new HashMap();
                        }
                        exportContext.addFile(srcPath.substring(srcPath.lastIndexOf(File.separator) + 1));
                        // The cache is keyed by the object's source path, not by the rewritten
                        // srcPath, and stores only the bare output file name, so both path modes
                        // can rebuild the reference on a hit.
                        this.attributeCache.put(PathUtil.getSourcePath(po, 0), srcPath.substring(srcPath.lastIndexOf(File.separator) + 1));
                    }
                } else {
                    // 缓存命中:直接使用已处理的路径
                    if (this.useRelativePaths) {
                        if (exportContext.folderPrefix == null) {
                            exportContext.initBasePath();
                        }
                        srcPath = exportContext.folderPrefix.concat(existingFileName);
                    } else {
                        srcPath = existingFileName;
                    }
                }

                this.imageFileName = srcPath;

                // 裁剪模式:添加 file:/// 前缀
                if (context.clipMode) {
                    srcPath = "file:///" + srcPath;
                }
                if (exportMode == 2) {
                    // In mode 2 a .txt reference leaves the element in place with no src
                    // attribute, while mode 1 below removes it.
                    if (srcPath.endsWith(".txt")) {
                        // 不输出 .txt 文件引用
                    } else if (serverMode && exportContext.directory != null) {
                        // 服务器模式:转为HTTP URL
                        if (context.urlList == null) context.urlList = new Vector();
                        if (srcPath.startsWith(".")) {
                            if (exportContext.directory.lastIndexOf(File.separator) > 0) {
                                String url = "http://10.0.0.1/" + exportContext.directory.substring(0, exportContext.directory.lastIndexOf(File.separator)) + File.separator + srcPath.substring(2);
                                context.urlList.add(url);
                                if (this.context2 != null) url = this.context2.escapeText(url, true);
                                element.addAttribute("src", url);
                            } else {
                                String url = "http://10.0.0.1/" + exportContext.directory + File.separator + srcPath.substring(2);
                                context.urlList.add(url);
                                if (this.context2 != null) url = this.context2.escapeText(url, true);
                                element.addAttribute("src", url);
                            }
                        } else if (srcPath.startsWith("file:///")) {
                            String url = "http://10.0.0.1/" + srcPath.substring(8);
                            context.urlList.add(url);
                            if (this.context2 != null) url = this.context2.escapeText(url, true);
                            element.addAttribute("src", url);
                        } else {
                            String url = "http://10.0.0.1/" + srcPath;
                            context.urlList.add(url);
                            if (this.context2 != null) url = this.context2.escapeText(url, true);
                            element.addAttribute("src", url);
                        }
                    } else {
                        element.addAttribute("src", srcPath);
                    }
                } else if (exportMode == 1 && srcPath.endsWith(".txt")) {
                    // .txt 引用:移除元素
                    element.getParent().remove(element);
                    return;
                } else {
                    // 处理完整的文件路径和路径修正
                    String finalPath = srcPath;

                    // 文件位于以输出目录名命名的子目录中
                    if (this.chartHolder != null && exportContext.directory != null && exportContext.directory.lastIndexOf(File.separator) != -1) {
                        String dirName = exportContext.directory.substring(exportContext.directory.lastIndexOf(File.separator) + 1);
                        finalPath = dirName + File.separator + finalPath;
                    }

                    // Unlike the mode 2 branch, these server URLs are neither added to urlList nor
                    // escaped.
                    if (serverMode && exportContext.directory != null) {
                        // 服务器模式:转为HTTP URL
                        if (finalPath.startsWith(".")) {
                            if (exportContext.directory.lastIndexOf(File.separator) > 0) {
                                element.addAttribute("src", "http://10.0.0.1/" + exportContext.directory.substring(0, exportContext.directory.lastIndexOf(File.separator)) + File.separator + finalPath.substring(2));
                            } else {
                                element.addAttribute("src", "http://10.0.0.1/" + exportContext.directory + File.separator + finalPath.substring(2));
                            }
                        } else if (finalPath.startsWith("file:///")) {
                            element.addAttribute("src", "http://10.0.0.1/" + finalPath.substring(8));
                        } else {
                            element.addAttribute("src", "http://10.0.0.1/" + finalPath);
                        }
                    } else {
                        // 类型 17 且带灰度/二值效果或边框的EMZ图片,改用渲染后的GIF
                        if (this.currentObject.getObjectType() == 17
                                && ((po.getEffectType() == 1 || po.getEffectType() == 2 || po.getBorderColor() != -1)
                                && finalPath.endsWith(".emz"))) {
                            Image img = PictureWriter.renderPreview(this.currentObject);
                            String gifPath = exportContext.createTempFile(exportContext.directory, ".gif");
                            if (ImageSaver.writeImage(img, gifPath, 2)) {
                                finalPath = gifPath.lastIndexOf(File.separator) >= 0 ? gifPath.substring(gifPath.lastIndexOf(File.separator) + 1) : gifPath;
                            }
                        }
                        element.addAttribute("src", finalPath);
                    }
                }
            }
        }
        // Image adjustment attributes are written only for pictures attached to a sheet.
        if (po.getSheet() == null) {
            return;
        }
        // 效果类型: 灰度/二值化
        int effect = po.getEffectType();
        if (effect == 1) {
            element.addAttribute("grayscale", "t");
        } else if (effect == 2) {
            // Effect type 2 sets both grayscale and bilevel; type 1 sets grayscale only.
            element.addAttribute("grayscale", "t");
            element.addAttribute("bilevel", "t");
        }

        // 对比度:默认50%
        int contrast = po.getContrastPercent();
        // A contrast or brightness of 50 is the default and produces no attribute.
        if (contrast != 50) {
            element.addAttribute("blacklevel", ObjectLayouter.percentToFixedPoint(contrast) + "f");
        }

        // 亮度:默认50%
        int brightness = po.getBrightnessPercent();
        if (brightness != 50) {
            element.addAttribute("gain", ObjectLayouter.percentToFixedScale(brightness) + "f");
        }

        // 透明色
        Color shadowColor = po.getShadowColor();
        if (shadowColor != null) {
            element.addAttribute("chromakey", ColorParser.toCss(shadowColor, null));
        }

        // Crop attributes are left out once this writer has saved a view image, because
        // cacheEnabled is set at that point.
        if (!this.cacheEnabled) {
            // 裁剪上边距
            double crop = po.getShadowOffsetX();
            if (crop != 0.0) {
                // Crop values are scaled, truncated toward zero and suffixed with "f"; for example
                // 0.5 gives 327.63, which is written as "327f".
                element.addAttribute("croptop", ((int) (crop * 655.263611f)) + "f");
            }
            // 裁剪下边距
            crop = po.getShadowOffsetY();
            if (crop != 0.0) {
                element.addAttribute("cropbottom", ((int) (crop * 655.263611f)) + "f");
            }
            // 裁剪左边距
            crop = po.getShadowSizeX();
            if (crop != 0.0) {
                element.addAttribute("cropleft", ((int) (crop * 655.263611f)) + "f");
            }
            // 裁剪右边距
            crop = po.getShadowSizeY();
            if (crop != 0.0) {
                element.addAttribute("cropright", ((int) (crop * 655.263611f)) + "f");
            }
        }
    }

    /**
     * 将文件以 gzip 压缩到输出目录。
     *
     * @param srcPath 原始文件路径
     * @param suffix  输出扩展名（".emz" 或 ".wmz"）
     * @return 压缩后的输出文件路径，文件不存在或失败时返回原路径
     */
    private String compressToGzipFile(String srcPath, String suffix) throws IOException {
        // A null or missing source is returned unchanged, and no archive is created.
        if (srcPath == null || !new File(srcPath).exists()) {
            return srcPath;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        GZIPOutputStream gos = null;
        try {
            exportContext.prepare();
            String archivePath = exportContext.createTempFile(exportContext.directory, suffix);
            fis = new FileInputStream(srcPath);
            fos = new FileOutputStream(archivePath);
            gos = new GZIPOutputStream(fos);
            byte[] buf = new byte[1024];
            // Only .wmz output is checked for the header; .emz data is copied unchanged.
            if (".wmz".equals(suffix)) {
                int n = fis.read(buf, 0, 1024);
                // The first chunk is read here only to test the header; it is written right after
                // any prepended header, and the loop below goes on from the next chunk.
                if (n > 4) {
                    // 标准 WMF 头(01 00 09 00)前补写 22 字节的 placeable 头
                    if (buf[0] == 1 && buf[1] == 0 && buf[2] == 9 && buf[3] == 0) {
                        byte[] magic = new byte[22];
                        magic[0] = -41;
                        magic[1] = -51;
                        magic[2] = -58;
                        magic[3] = -102;
                        ImageOptions imgOptions = CachedImageLoader.getService().loadParams(srcPath);
                        // Width and height are stored as little-endian 16-bit values, so 800
                        // (0x0320) becomes bytes 0x20, 0x03, and anything above 65535 loses its
                        // high bits.
                        magic[10] = (byte) imgOptions.getWidth();
                        magic[11] = (byte) (imgOptions.getWidth() >> 8);
                        magic[12] = (byte) imgOptions.getHeight();
                        magic[13] = (byte) (imgOptions.getHeight() >> 8);
                        magic[14] = 96;
                        int chk = 0;
                        int skipBytes = 0;
                        for (int ci = 0; ci < 10; ci++) {
                            // The checksum is the XOR of the ten little-endian 16-bit words in
                            // header bytes 0 to 19; skipBytes is 0, so ci=9 reads bytes 18 and 19.
                            chk ^= ((magic[skipBytes + (ci * 2) + 1] & 255) << 8) + (magic[skipBytes + (ci * 2)] & 255);
                        }
                        // The checksum is stored low byte first in bytes 20 and 21, which closes
                        // the 22-byte header.
                        magic[20] = (byte) chk;
                        magic[21] = (byte) (chk >> 8);
                        gos.write(magic);
                    }
                    gos.write(buf, 0, n);
                }
            }
            int n;
            while ((n = fis.read(buf, 0, 1024)) > 0) {
                gos.write(buf, 0, n);
            }
            return archivePath;
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
            return srcPath;
        } finally {
            if (gos != null) {
                gos.close();
            }
            if (fos != null) {
                fos.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * 直接从内存字节数组压缩到文件，无需原始文件。
     *
     * @param fileName  原始文件名（用于读取图片尺寸）
     * @param data      原始图片数据
     * @param extension 输出扩展名（".emz" 或 ".wmz"）
     * @return 压缩后的输出文件路径，数据为空返回 null，失败返回原文件名
     */
    private String compressBytesToFile(String fileName, byte[] data, String extension) throws IOException {
        // Null data returns null rather than the file name, unlike the failure path below.
        if (data == null) return null;
        ByteArrayInputStream bin = null;
        FileOutputStream fos = null;
        GZIPOutputStream gos = null;
        try {
            exportContext.prepare();
            String archivePath = exportContext.createTempFile(exportContext.directory, extension);
            bin = new ByteArrayInputStream(data);
            fos = new FileOutputStream(archivePath);
            gos = new GZIPOutputStream(fos);
            byte[] buf = new byte[1024];
            if (".wmz".equals(extension)) {
                int n = bin.read(buf, 0, 1024);
                if (n > 4) {
                    // 标准 WMF 头(01 00 09 00)前补写 22 字节的 placeable 头
                    if (buf[0] == 1 && buf[1] == 0 && buf[2] == 9 && buf[3] == 0) {
                        byte[] magic = new byte[22];
                        magic[0] = -41;
                        magic[1] = -51;
                        magic[2] = -58;
                        magic[3] = -102;
                        // Dimensions are looked up by fileName, because the bytes themselves come
                        // from memory.
                        ImageOptions imgOptions = CachedImageLoader.getService().loadParams(fileName);
                        magic[10] = (byte) imgOptions.getWidth();
                        magic[11] = (byte) (imgOptions.getWidth() >> 8);
                        magic[12] = (byte) imgOptions.getHeight();
                        magic[13] = (byte) (imgOptions.getHeight() >> 8);
                        magic[14] = 96;
                        int chk = 0;
                        int skipBytes = 0;
                        for (int ci = 0; ci < 10; ci++) {
                            chk ^= ((magic[skipBytes + (ci * 2) + 1] & 255) << 8) + (magic[skipBytes + (ci * 2)] & 255);
                        }
                        magic[20] = (byte) chk;
                        magic[21] = (byte) (chk >> 8);
                        gos.write(magic);
                    }
                    gos.write(buf, 0, n);
                }
            }
            int n;
            while ((n = bin.read(buf, 0, 1024)) > 0) {
                gos.write(buf, 0, n);
            }
            return archivePath;
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
            return fileName;
        } finally {
            if (gos != null) gos.close();
            if (fos != null) fos.close();
            if (bin != null) bin.close();
        }
    }

    private void addArrowOkAttribute(Element img) {
        img.addAttribute("arrowok", "t");
    }

    /**
     * Write out shape shadow properties.
     *
     * @param _v    shape node to write out to
     * @return true if the shadow property has been set to shape. Otherwise, return false
     */
	private boolean writeShadow(Element _v) {
        // write out shadow property
        AttrTable s = currentObject.getCellObjectSheet().getBinder().getAttrTable();
        // Both the shadow attributes and the attribute table come from currentObject, which must
        // be set before this is called.
        int shadowAttLib = currentObject.getShadowAttLib();
        int shadowAttRow = currentObject.getShadowAttRow();
        String on = null;
        String obscured = null;
        String type = null;
        String color2 = null;
        String opacity = null;
        String origin = null;
        String offset = null;
        String offset2 = null;
        String matrix = "";
        String color = null;
        int offsetX = 0;

        // Object types 8, 31 and 32 and animated text never get a shadow, so the method returns
        // false without touching the node. When exporter is null, the animated-text test is
        // skipped.
        if (currentObject.getObjectType() != 8 && !(exporter != null && exporter.isAnimatedText(currentObject)) &&
	        currentObject.getObjectType() != 31 && currentObject.getObjectType() != 32) {
            if (ListFormatUtil.isListEnabled(s, shadowAttRow, shadowAttLib)) {
                on = "t";
            }

            if (ListFormatUtil.isOrderedListEnabled(s, shadowAttRow, shadowAttLib)) {
                obscured = "t";
            }

            // opacity
            int bulletMazeSize = ListFormatUtil.getBulletSize(s, shadowAttRow, shadowAttLib);
            if (bulletMazeSize == 128) {
                opacity = ".5";
            }

            int shadowType = ListFormatUtil.getListLevel(s, shadowAttRow, shadowAttLib);
            Color colorValue = ListFormatUtil.getBulletColor(s, shadowAttRow, shadowAttLib);
            if (colorValue == null) {
                colorValue = AttLibUtil.resolveColorWithBase(s, currentObject, null,
                        ListFormatUtil.getBulletSize(s, shadowAttRow, shadowAttLib),
                        shadowType, 0, AttLibUtil.getAttributeColor(s, currentObject, shadowType, 0));
            }

            color = colorToString(colorValue,
                    ListFormatUtil.getBulletIndex(s, shadowAttRow, shadowAttLib), null);

            int indentType = ListFormatUtil.getListTextIndent(s, shadowAttRow, shadowAttLib);

            // Integer.MAX_VALUE selects the preset path, where offsets, origin and matrix come
            // from buildPathData for the shadow type. Any other value reads explicit offsets,
            // origin and matrix from the attribute table, and the value itself picks the type (2,
            // 1 or 5).
            if (indentType == Integer.MAX_VALUE) {
                // In export mode 7 a placeholder of type 4 gets only obscured="t". All other
                // shadow attributes are skipped, yet true is still returned.
                if (exportMode == 7
                        && currentObject != null && currentObject.getPlaceHolderType() == 4) {
                    _v.addAttribute("obscured", "t");
                    return true;
                } else {
                    if (shadowType == 20) { //no shadow
                        return false;
                    }
                    int nRowInterval = ListFormatUtil.getListMarkStyle(s, shadowAttRow, shadowAttLib);
                    int nColInterval = ListFormatUtil.getListNumberStyle(s, shadowAttRow, shadowAttLib);
                    // A type 13 shadow that is not switched on, has zero row and column intervals
                    // and resolves to "#808080" counts as no shadow, so nothing is written and
                    // false is returned. The color test depends on the exact string colorToString
                    // produces.
                    if (shadowType == 13 &&
                            on == null &&
                            nRowInterval == 0 &&
                            nColInterval == 0 && "#808080".equalsIgnoreCase(color)) {
                        return false;
                    }

                    // Only some entries are read: 0 is the flag, 1-2 the offset, 3-4 the second
                    // offset, and 11-12 the origin for types 10, 11, 14, 15 and 18. For those
                    // types the array must hold at least 13 entries; otherwise 5 are enough.
                    int[] shadows = ObjectLayouter.buildPathData(shadowType, nRowInterval, nColInterval);
                    int flag = shadows[0];
                    if (flag == 1) {
                        type = "double";
                        color2 = "shadow add(102)";
                    }

                    if (flag == 2) {
                        type = "perspective";
                    } else if (flag == 5) {
                        type = "emboss";
                        if (color == null) {
                            color = "lineOr darken(153)";
                        }
                        color2 = "shadow add(102)";
                    }


                    String originX;
                    String originY;
                    offsetX = shadows[1];
                    int offsetY = shadows[2];
                    // The second offset is twice the stored value, so shadows[3] = 3 is written as
                    // "6pt".
                    int offset2X = shadows[3] * 2;
                    int offset2Y = shadows[4] * 2;

                    // For offsetX = 2 and offsetY = -1 this gives "2pt,-1pt".
                    offset = new StringBuffer(String.valueOf(offsetX)).append(unit).append(",").append(offsetY).append(unit).toString();
                    if (offset2X != 0 || offset2Y != 0) {
                        offset2 = new StringBuffer(String.valueOf(offset2X)).append(unit).append(",").append(offset2Y).append(unit).toString();
                    }
                    if (shadowType == 10 || shadowType == 11 || shadowType == 14 || shadowType == 15 || shadowType == 18) {
                        // Only exactly 32768 or -32768 map to ".5" or "-.5". Any other value
                        // leaves the coordinate empty.
                        if (shadows[11] == 32768) {
                            originX = ".5";
                        } else if (shadows[11] == -32768) {
                            originX = "-.5";
                        } else {
                            originX = "";
                        }

                        if (shadows[12] == 32768) {
                            originY = ".5";
                        } else if (shadows[12] == -32768) {
                            originY = "-.5";
                        } else {
                            originY = "";
                        }
                    } else {
                        // Type 8 negates both indents. A value of exactly 0.5, -0.5 or 0 gets a
                        // short form, and any other value goes through Float.toString, so 0.25
                        // becomes "0.25".
                        Float originXF = shadowType == 8
                                ? ListFormatUtil.getListIndent(s, shadowAttRow, shadowAttLib) * -1
                                : ListFormatUtil.getListIndent(s, shadowAttRow, shadowAttLib);

                        Float originYF = shadowType == 8
                                ? ListFormatUtil.getListFirstLineIndent(s, shadowAttRow, shadowAttLib) * -1
                                : ListFormatUtil.getListFirstLineIndent(s, shadowAttRow, shadowAttLib);

                        if (originXF == 0.5f) {
                            originX = ".5";
                        } else if (originXF == -0.5f) {
                            originX = "-.5";
                        } else if (originXF == 0f) {
                            originX = "";
                        } else {
                            originX = Float.toString(originXF);
                        }

                        if (originYF == 0.5f) {
                            originY = ".5";
                        } else if (originYF == -0.5f) {
                            originY = "-.5";
                        } else if (originYF == 0f) {
                            originY = "";
                        } else {
                            originY = Float.toString(originYF);
                        }
                    }

                    // Origin is written only when a coordinate is non-empty. An X of ".5" with an
                    // empty Y gives ".5,".
                    if (originX.length() != 0 || originY.length() != 0) {
                        origin = new StringBuilder().append(originX).append(",").append(originY).toString();
                    }

                    // Shadow types not listed here leave matrix as "", so no matrix attribute is
                    // written.
                    if (shadowType == 2) {
                        matrix = ",56756f,,.5";
                    } else if (shadowType == 3) {
                        matrix = ",-56756f,,.5";
                    } else if (shadowType == 6) {
                        matrix = ",56756f,,-.5";
                    } else if (shadowType == 7) {
                        matrix = ",-56756f,,-.5";
                    } else if (shadowType == 8) {
                        matrix = ".75,,,.75";
                    } else if (shadowType == 9) {
                        matrix = "1.25,,,1.25";
                    } else if (shadowType == 10) {
                        // Type 10 switches to a different preset only for object type 2 with a
                        // list spacing of exactly 0.5.
                        if (currentObject.getObjectType() == 2 && ListFormatUtil.getListSpacing(s, shadowAttRow, shadowAttLib) == 0.5) {
                            matrix = ",46340f,,.5,,-4768371582e-16";
                        } else {
                            matrix = ",92680f,,,,-95367431641e-17";
                        }
                    } else if (shadowType == 11) {
                        matrix = ",-92680f,,,,-95367431641e-17";
                    } else if (shadowType == 14) {
                        matrix = ",92680f,,-1,,-95367431641e-17";
                    } else if (shadowType == 15) {
                        matrix = ",-92680f,,-1,,-95367431641e-17";
                    } else if (shadowType == 18) {
                        matrix = ",,,.5,,-4768371582e-16";
                    } else if (shadowType == 19) {
                        matrix = ",,,-1";
                    }
                }
            } else {
                offsetX = (int) ListFormatUtil.getListTextOffset(s, shadowAttRow, shadowAttLib);
                int offsetY = (int) ListFormatUtil.getListTextSpacing(s, shadowAttRow, shadowAttLib);
                offset = new StringBuffer(String.valueOf(offsetX)).append(unit).append(",").append(offsetY).append(unit).toString();
                int offsetX2 = (int) ListFormatUtil.getListTextWidth(s, shadowAttRow, shadowAttLib);
                int offsetY2 = (int) ListFormatUtil.getListTextHeight(s, shadowAttRow, shadowAttLib);

                if (offsetX2 != 0 || offsetY2 != 0) {
                    offset2 = new StringBuffer(String.valueOf(offsetX2)).append(unit).append(",").append(offsetY2).append(unit).toString();
                }

                if (indentType == 2) {
                    type = "perspective";
                    float ascent = ListFormatUtil.getListTextAscent(s, shadowAttRow, shadowAttLib);
                    float descent = ListFormatUtil.getListTextDescent(s, shadowAttRow, shadowAttLib);
                    // Unlike the preset path, this path always writes an origin. When both ascent
                    // and descent are zero it is just ",".
                    origin = "";
                    if (ascent != 0) {
                        origin += ascent;
                    }
                    origin += ",";
                    if (descent != 0) {
                        origin += descent;
                    }

                    float[] matrixValues = ListFormatUtil.getListTextMatrix(s, shadowAttRow, shadowAttLib);

                    String v = "";
                    // A four-value matrix is written as four fields. Any other length is read as
                    // six fields, so such an array must hold at least six values.
                    if (matrixValues.length == 4) {
                        for (int i = 0; i < 4; i++) {
                            float mv = matrixValues[i];
                            // The listed exact values use String.valueOf, zeros become empty
                            // fields, and the rest go through formatFloat. For example, {0.5, 0,
                            // 0, -1} gives "0.5,,,-1.0".
                            if (mv == 0.5f || mv == -0.5f || mv == 0.75f || mv == -1.25f || mv == 1.25f || mv == -1f) {
                                v = String.valueOf(mv);
                            } else if (mv == 0) {
                                v = "";
                            } else {
                                v = formatFloat(mv);
                            }
                            // Fields are joined with commas, with none after the last field.
                            matrix += (i == 3) ? v : (v + ",");
                        }
                    } else {
                        for (int i = 0; i < 6; i++) {
                            float mv = matrixValues[i];
                            // Raw values -16 and -8 are written as the same fixed literals that
                            // the preset table uses for types 10, 11, 14, 15 and 18.
                            if (mv == -16) {
                                v = "-95367431641e-17";
                            } else if (mv == -8) {
                                v = "-4768371582e-16";
                            } else if (mv == 0.5f || mv == -0.5f || mv == 0.75f || mv == -1.25f || mv == 1.25f || mv == -1f) {
                                v = String.valueOf(mv);
                            } else if (mv == 0) {
                                v = "";
                            } else {
                                v = formatFloat(mv);
                            }
                            matrix += (i == 5) ? v : (v + ",");
                        }
                    }
                } else if (indentType == 1) {
                    type = "double";
                    color2 = "shadow add(102)";
                } else if (indentType == 5) {
                    type = "emboss";
                    if (color == null) {
                        color = "lineOr darken(153)";
                    }
                    color2 = "shadow add(102)";
                }
            }

            if (on != null) {
                _v.addAttribute("on", "t");
            }
            if (type != null) {
                _v.addAttribute("type", type);
            }
            // When no color was resolved, "gray" is written only outside export modes 1 and 2. In
            // those modes the attribute is left out.
            if (color != null) {
                _v.addAttribute("color", color);
            } else if (exportMode != 1
	            && exportMode != 2) {
                _v.addAttribute("color", "gray");
            }
            if (obscured != null) {
                _v.addAttribute("obscured", "t");
            }
            if (opacity != null) {
                _v.addAttribute("opacity", opacity);
            }
            if (color2 != null) {
                _v.addAttribute("color2", color2);
            }
            if (origin != null) {
                _v.addAttribute("origin", origin);
            }
            if (offset != null) {
                _v.addAttribute("offset", offset);
            }
            if (offset2 != null) {
                _v.addAttribute("offset2", offset2);
            }
            // matrix starts as "", so the length check alone decides whether it is written.
            if (matrix != null && matrix.length() != 0) {
                _v.addAttribute("matrix", matrix);
            }

            return true;
        }


		return false;
	}

	/**
	 * Writes the ANIMATION element of a shape.
	 * @param _v
	 * @param animationEffect
	 */
	private void writeAnimation(Element _v, AnimationEffect animationEffect) {
		Element v = _v.addElement(new QName("ANIMATION", namespace.animationNamespace));
		float speed = 0f;
		// For unknown effect ids, or for direction values a switch does not list, the returned
		// entries stay null.
		String[] x = animationNames(animationEffect.getEffectId(), animationEffect.getLevel9());
		String type = "dim";
		String flag = "17408";
		String number = "2";
		// speed is always 0, so delay is always "0.0". Number, type and flag are fixed values too.
		String delay = String.valueOf(speed);

		v.addAttribute("number", number);
		v.addAttribute("delay", delay);
		v.addAttribute("type", "object");
		v.addAttribute("effect", x[0]);
		v.addAttribute("direction", x[1]);
		v.addAttribute(
				"flag",
				flag);
	}

	/**
	 * Maps an animation effect id and its direction to the effect name and direction written out.
	 *
	 * @param animationId
	 * @param direction
	 * @return effect name and direction; unknown ids leave both null
	 */
	private String[] animationNames(int animationId, int direction) {
		// x[0] is the effect name and x[1] the direction. Effects without a direction (ids 2, 12,
		// 16, 17, 24, 44) leave x[1] null.
		String[] x = new String[2];

		switch (animationId) {
		case 0:
			x[0] = OfficeConstants.presetTransitions[2];
			// For two-way effects, any nonzero direction selects the second option.
			x[1] = direction == 0 ? "vertical" : "horizontal";
			break;

		case 1:
			x[0] = OfficeConstants.presetTransitions[16];
			switch (direction) {
			case 0:
				x[1] = "down";
				break;

			case 1:
				x[1] = "left";
				break;

			case 2:
				x[1] = "right";
				break;

			case 3:
				x[1] = "up";
				break;
			}

			break;

		case 2:
			x[0] = OfficeConstants.presetTransitions[0];
			break;

		case 3:
			x[0] = OfficeConstants.presetTransitions[1];
			switch (direction) {
			case 0:
				x[1] = "down";
				break;

			case 1:
				x[1] = "left";
				break;

			case 2:
				x[1] = "right";
				break;

			case 3:
				x[1] = "up";
				break;

			case 4:
				x[1] = "leftDown";
				break;

			case 5:
				x[1] = "rightDown";
				break;

			case 6:
				x[1] = "leftUp";
				break;

			case 7:
				x[1] = "rightUp";
				break;
			}

			break;

		case 4:
			x[0] = OfficeConstants.presetTransitions[3];
			x[1] = direction == 0 ? "out" : "in";
			break;

		case 5:
			x[0] = OfficeConstants.presetTransitions[5];
			switch (direction) {
			case 0:
				x[1] = "down";
				break;

			case 1:
				x[1] = "left";
				break;

			case 2:
				x[1] = "right";
				break;

			case 3:
				x[1] = "up";
				break;
			}
			break;

		case 6:
			x[0] = OfficeConstants.presetTransitions[14];
			switch (direction) {
			case 0:
				x[1] = "leftDown";
				break;

			case 1:
				x[1] = "leftUp";
				break;

			case 2:
				x[1] = "rightDown";
				break;

			case 3:
				x[1] = "rightUp";
				break;
			}

			break;

		case 10:
			x[0] = OfficeConstants.presetTransitions[4];
			x[1] = direction == 0 ? "horizontal" : "vertical";
			break;

		case 11:
			x[0] = OfficeConstants.presetTransitions[8];
			switch (direction) {
			case 0:
				x[1] = "up";
				break;

			case 1:
				x[1] = "right";
				break;

			case 2:
				x[1] = "left";
				break;

			case 3:
				x[1] = "down";
				break;

			}
			break;

		case 12:
			x[0] = OfficeConstants.presetTransitions[7];
			break;

		case 15:
			x[0] = OfficeConstants.presetTransitions[9];
			x[1] = direction == 0 ? "horizontal" : "vertical";
			break;

		case 16:
			x[0] = OfficeConstants.presetTransitions[18];
			break;

		case 17:
			x[0] = OfficeConstants.presetTransitions[6];
			break;

		case 24:
			x[0] = OfficeConstants.presetTransitions[15];
			break;

		case 27:
			x[0] = OfficeConstants.presetTransitions[13];
			switch (direction) {
			case 0:
				x[1] = "across";
				break;

			case 1:
				x[1] = "down";
				break;

			case 2:
				x[1] = "left";
				break;

			case 3:
				x[1] = "right";
				break;

			case 4:
				x[1] = "up";
				break;
			}

			break;

		case 29:
			x[0] = OfficeConstants.presetTransitions[17];
			switch (direction) {
			case 0:
				x[1] = "in";
				break;

			case 1:
				x[1] = "center";
				break;

			case 2:
				x[1] = "inSlightly";
				break;

			case 3:
				x[1] = "out";
				break;

			case 4:
				x[1] = "bottom";
				break;

			case 5:
				x[1] = "outSlightly";
				break;

			}

			break;

		case 31:
			x[0] = OfficeConstants.presetTransitions[11];
			x[1] = direction == 0 ? "horizontal" : "vertical";
			break;

		case 33:
			x[0] = OfficeConstants.presetTransitions[12];
			x[1] = direction == 0 ? "horizontal" : "vertical";
			break;

		case 44:
			x[0] = OfficeConstants.presetTransitions[10];
			break;

		default:
			break;
		}

		return x;
	}

	/**
	 * Writes the line settings of currentObject: on/off, dash, style, weight, cap, fill color or
	 * pattern, and arrows.
	 */
	private void writeLine(Element _v) {
		// line properties
    	AttrTable s = currentObject.getCellObjectSheet().getBinder().getAttrTable();
        int attLIB = currentObject.getLineAttLib();
        int attRow = currentObject.getLineAttRow();
        int otherLib = currentObject.getLineOtherLib();
        int fillAttRow = currentObject.getFillAttRow();
        // The line is on only when the fill flag is set, and hideLine can still force it off.
        if (CellAttributes3.isFillVisible(s, fillAttRow, otherLib)) {
            if (hideLine) {
                _v.addAttribute("on", "f");
            } else {
                _v.addAttribute("on", "t");
            }
        } else {
            _v.addAttribute("on", "f");
            if (exportMode != 1
	            && exportMode != 2) {
                int type = currentObject.getPlaceHolderType();
                SolidContentInterface solidContentInterface = currentObject.getDataByPointer();
                // With the line off and outside modes 1 and 2, an empty placeholder (type 1 to 35
                // with no content) gets forcedash and returns. No dash style, weight, color or
                // arrows are written for it.
                if ((solidContentInterface == null || !solidContentInterface.hasContent())
	                && (type > 0 && type < 36)) { //placeholder is empty
                    _v.addAttribute(new QName("forcedash", namespace.officeNs), "t");
                    return;
                } else {
                    // These placeholder types get forcedash even when they have content.
                    if (type == 6
	                    || type == 8
	                    || type == 9
	                    || type == 7
	                    || type == 5
	                    || type == 1
	                    || type == 2
	                    || type == 10
	                    || type == 3
	                    || type == 11
	                    || type == 4) {
                        _v.addAttribute(new QName("forcedash", namespace.officeNs), "t");
                        return;
                    } else if (type == 12 && context3.isContentLayout()) {
                        // The cast requires that a content-layout context3 is always a
                        // ShapeCollection.
                        ShapeCollection shapes = (ShapeCollection)context3;
                        if (shapes.getLayoutInfo().hasEmptyContent()) {
                            _v.addAttribute(new QName("forcedash", namespace.officeNs), "t");
                            return;
                        }
                    }
                }
            }
        }

        int nType = ShapeBorderAttributes.getDashStyle(s, attRow, attLIB);
        writeDashStyle(nType, _v);
        int lineStyle = ShapeBorderAttributes.getLineStyle(s, attRow, attLIB);
        String value = null;
        switch (lineStyle) {
            case 1:
                value = "thinThin";
                break;
            case 2:
                value = "thickThin";
                break;
            case 3:
                value = "thinThick";
                break;
            case 4:
                value = "thickBetweenThin";
                break;
        }
        if (value != null) {
        	 _v.addAttribute("linestyle", value);
        }

        float lineWidth = ShapeBorderAttributes.getLineWidth(s, attRow, attLIB);

        // 0.75 is treated as the default and omitted. A width of 1.5 is written as "1.5pt".
        if (lineWidth != 0.75f) {//not default value
            _v.addAttribute("weight", new StringBuilder().append(lineWidth).append(unit).toString());
        }

        int lineJoinStyle = ShapeBorderAttributes.getLineJoinStyle(s, attRow, attLIB);
        // A square end cap is written only for join style 2 on shape type 20.
        if (lineJoinStyle == 2 && currentObject.getShapeType() == 20) {
            _v.addAttribute("endcap", "square");
        }

        int fillType = CellAttributes3.getFillType(s, fillAttRow, otherLib);
        if (fillType == -1) {
            Color fillColor = CellAttributes3.getFillColor(s, fillAttRow, otherLib);
            int transp = CellAttributes3.getTransparency(s, fillAttRow, otherLib);
            //for color which is automatic
            if (CellAttributes3.isAutoColor(s, fillAttRow, otherLib)) {
                // For an automatic color, modes other than 1 and 2 set the transparency to 1,
                // while modes 1 and 2 keep it and use black.
                if(exportMode != 1
	                && exportMode != 2){
                    transp = 1;
                } else {
                    fillColor = Color.BLACK;
                }
            }

            // In mode 2 any set color overrides the transparency with -1, including the one set by
            // the automatic-color step.
            if (fillColor != null && exportMode == 2) {
                transp = -1;
            }

            String detcolor = colorToString(fillColor, transp, "black");

            if (detcolor != null) {
                _v.addAttribute("color", detcolor);
            }

            int opacity = CellAttributes3.getFillOpacity(s, fillAttRow, otherLib);
            // Only an opacity of exactly 50 is written. Every other value leaves the attribute
            // out.
            if (opacity == 50) {
                _v.addAttribute("opacity", "32768f");
            }
        } else if (fillType == 2) {
            int nID = CellAttributes3.getPatternId(s, fillAttRow, otherLib);
            Color mImageForePatternColor;
            Color mImageBackPatternColor;

            int mImageForePatternTrans = 0;
            int mImageBackPatternTrans = 0;
            // The pattern fill always carries an empty title attribute.
            _v.addAttribute(new QName("title", namespace.officeNs), "");
            mImageForePatternColor = CellAttributes3.getPrimaryColor(s, fillAttRow, otherLib);
            mImageForePatternTrans = CellAttributes3.getPatternForeTransparency(s, fillAttRow, otherLib);
            String fore = colorToString(mImageForePatternColor, mImageForePatternTrans, "black");
            if (fore != null) {
                _v.addAttribute("color", fore);
            }
            String color = null;
            mImageBackPatternColor = CellAttributes3.getSecondaryColor(s, fillAttRow, otherLib);
            mImageBackPatternTrans = CellAttributes3.getPatternBackTransparency(s, fillAttRow, otherLib);
            // The fallbacks differ: "black" for the pattern foreground and "white" for the
            // background.
            String back = colorToString(mImageBackPatternColor, mImageBackPatternTrans, "white");
            if (back != null) {
                _v.addAttribute("color2", back);
            }
            _v.addAttribute("filltype", "pattern");
            _v.addAttribute("src", createBulletImage(nID));
        }

        // Arrows are written only for object type 1 when the shape reports arrows as usable, and
        // only for ends whose style is nonzero. The style is written before the size.
        if (currentObject.getObjectType() == 1) {
            IBaseShape shape = currentObject.getShapeByPointer();

            if(shape.isArrowOK()){
                int beginArrowStyle = shape.getBeginArrowStyle();
                int endArrowStyle = shape.getEndArrowStyle();

                int beginArrowSize = shape.getBeginArrowSize();
                int endArrowSize = shape.getEndArrowSize();

                if (beginArrowStyle != 0) {
                    writeArrow(beginArrowStyle,true, _v);
                    writeArrowSize(beginArrowSize, _v,true);
                }
                if (endArrowStyle != 0) {
                    writeArrow(endArrowStyle,false, _v);
                    writeArrowSize(endArrowSize, _v, false);
                }
            }
        }
	}

    /**
     * 写入对象的边框颜色、线型和宽度.
     * @param  target  边框所属元素
     * @param  obj     幻灯片对象
     */
    private void writeBorders(Element target, ISolidObject obj) {
        AttrTable rAttr = obj.getCellObjectSheet().getBinder().getAttrTable();
        int style = obj.getLineAttLib();
        int pos = obj.getLineAttRow();
        int fillLib = obj.getLineOtherLib();
        int fillPos = obj.getFillAttRow();

        // The visibility check reads the fill row with the line's other library. Nothing at all is
        // written when it reports the line as hidden.
        if (!CellAttributes3.isLineVisible(rAttr, fillPos, fillLib))
            return;

        Color fillColor = CellAttributes3.getFillColor(rAttr, fillPos, fillLib);
        int index = CellAttributes3.getSchemeColorIndex(rAttr, fillPos, fillLib);
        // A non-negative palette index replaces the direct color, but only when a palette is
        // available.
        if (index >= 0) {
            ColorPalette cp = AppContext2.findContext(null).getColorPalette();
            if (cp != null)
                fillColor = cp.getColor(index);
        }

        if (fillColor != null) {
            target.addAttribute(
                new QName("bordertopcolor", exportContext.officeNs),
                "#" + ColorParser.toHexString(fillColor, null));
            target.addAttribute(
                new QName("borderleftcolor", exportContext.officeNs),
                "#" + ColorParser.toHexString(fillColor, null));
            target.addAttribute(
                new QName("borderbottomcolor", exportContext.officeNs),
                "#" + ColorParser.toHexString(fillColor, null));
            target.addAttribute(
                new QName("borderrightcolor", exportContext.officeNs),
                "#" + ColorParser.toHexString(fillColor, null));
        }

        Element topBorder = target.addElement(new QName("bordertop", exportContext.wordNamespace));
        Element leftBorder = target.addElement(new QName("borderleft", exportContext.wordNamespace));
        Element bottomBorder = target.addElement(new QName("borderbottom", exportContext.wordNamespace));
        Element rightBorder = target.addElement(new QName("borderright", exportContext.wordNamespace));
        int begin = ShapeBorderAttributes.getBeginArrowSize(rAttr, pos, style);
        // Out-of-range style indexes leave the four border elements without a type.
        if (begin > -1 && begin < ColorNames.styleNames.length) {
            topBorder.addAttribute("type", ColorNames.styleNames[begin]);
            leftBorder.addAttribute("type", ColorNames.styleNames[begin]);
            bottomBorder.addAttribute("type", ColorNames.styleNames[begin]);
            rightBorder.addAttribute("type", ColorNames.styleNames[begin]);
        }

        float end = ShapeBorderAttributes.getArrowScale(rAttr, pos, style);
        if ((double) end != 0.75d) {
            // Border widths are the line scale times 8, truncated. A scale of 1.5 writes 12, and
            // the 0.75 scale writes no width attribute.
            topBorder.addAttribute(
                "width",
                Integer.toString((int) ((double) end * 8d)));
            leftBorder.addAttribute(
                "width",
                Integer.toString((int) ((double) end * 8d)));
            bottomBorder.addAttribute(
                "width",
                Integer.toString((int) ((double) end * 8d)));
            rightBorder.addAttribute(
                "width",
                Integer.toString((int) ((double) end * 8d)));
        }

    }

    /**
     * 将线型索引转换为虚线样式.
     * @param  pt         线型索引
     * @param  textStyle  线条元素
     */
    private void writeDashStyle(int pt, Element textStyle) {
        String text = null;
        switch (pt) {
            // Codes 1 and 2 both give the "1 1" pattern, and only code 1 adds round end caps. Code
            // 0 and unknown codes add no dashstyle.
            case 1 :
                text = "1 1";
                textStyle.addAttribute("endcap", "round");
                break;
            case 2 :
                text = "1 1";
                break;
            case 3 :
                text = "dash";
                break;
            case 4 :
                text = "dashDot";
                break;
            case 5 :
                text = "longDash";
                break;
            case 6 :
                text = "longDashDot";
                break;
            case 7 :
                text = "longDashDotDot";
                break;

        }
        if (text != null) {
            textStyle.addAttribute("dashstyle", text);
        }
    }

    /**
     * 将箭头类型转换为箭头样式.
     * @param  lineDash   箭头类型
     * @param  begin      是否为起始箭头
     * @param  textStyle  线条元素
     */
    private void writeArrow(int lineDash, boolean begin, Element textStyle) {
        String text = null;
        // Code 0 and unknown codes add no arrow attribute.
        switch (lineDash) {
            case 1 :
                text = "block";
                break;
            case 2 :
                text = "open";
                break;
            case 3 :
                text = "classic";
                break;
            case 4 :
                text = "diamond";
                break;
            case 5 :
                text = "oval";
                break;

        }

        if (text != null) {
            if (begin) {
                textStyle.addAttribute("startarrow", text);
            } else
                textStyle.addAttribute("endarrow",text);
        }
    }

    /**
     * 根据箭头大小索引写入箭头宽度和长度.
     * @param  size       箭头大小索引
     * @param  textStyle  线条元素
     * @param  begin      是否为起始箭头
     */
    private void writeArrowSize(int size, Element textStyle, boolean begin) {
        String width = null;
        String length = null;
        // Index 4 and values outside 0 to 8 add neither attribute. The other cases set only the
        // attributes their value names.
        switch (size) {
            case 0 :
                width = "narrow";
                length = "short";
                break;
            case 1 :
                width = "narrow";
                break;
            case 2 :
                width = "narrow";
                length = "long";
                break;
            case 3 :
                length = "short";
                break;
            case 5 :
                length = "long";
                break;
            case 6 :
                width = "wide";
                length = "short";
                break;
            case 7 :
                width = "wide";
                break;
            case 8 :
                width = "wide";
                length = "long";
                break;

        }

        if (width != null) {
            if (begin) {
                textStyle.addAttribute("startarrowwidth", width);
            } else {
                textStyle.addAttribute(
                    "endarrowwidth",
                    width);
            }
        }

        if (length != null) {
            if (begin) {
                textStyle.addAttribute("startarrowlength", length);
            } else {
                textStyle.addAttribute(
                    "endarrowlength",
                    length);
            }
        }
    }

    /**
     * 写入文本框到幻灯片
     * @param  c        应用上下文
     * @param  parent   文本框元素的父元素
     * @param  pattern  文本框元素，对象没有文本内容时从父元素中移除
     */
    private void writeTextBox(
        AppContext2 c,
        Element parent,
        Element pattern) {

        SolidContentInterface content = null;
        content = currentObject.getDataByPointer();
        // Only content type 7 gets a text box. Any other content, or none, removes the pattern
        // from its parent.
        if (content == null || content.getContentType() != 7) {
            parent.remove(pattern);
            return;
        }

        AttrTable rAttr = currentObject.getCellObjectSheet().getBinder().getAttrTable();
        int shareAttPos = -1;
        int shareAttLib = -1;
        shareAttPos = currentObject.getTextAttRow();
        shareAttLib = currentObject.getTextAttLib();
        // The id is the data pointer plus 848. For example, pointer 2 gives "850".
        pattern.addAttribute(
            "id",
            String.valueOf(currentObject.getDataPointer() + 848));
        boolean none = true;
        float right = CellAttributes.getRight(rAttr, shareAttPos, shareAttLib);
        float left = CellAttributes.getLeft(rAttr, shareAttPos, shareAttLib);
        float bottom = CellAttributes.getBottom(rAttr, shareAttPos, shareAttLib);
        float top = CellAttributes.getTop(rAttr, shareAttPos, shareAttLib);

        String inSet = "";
        NumberFormat inF = NumberFormat.getInstance();
        if (right >= 0) {
            // Insets are converted from points to millimetres with mm = pt * 25.4 / 72. For
            // example, 7.2 pt becomes 2.54mm. They are listed in the order right, left, bottom,
            // top, and a negative inset leaves its slot empty.
            inSet += inF.format((right * 25.4) / 72) + "mm" + ',';
            none = false;
        } else {
            inSet += ",";
        }

        if (left >= 0) {
            inSet += inF.format((left * 25.4) / 72) + "mm" + ',';
            none = false;
        } else
            inSet += ",";
        if (bottom >= 0) {
            inSet += inF.format((bottom * 25.4) / 72) + "mm" + ',';
            none = false;
        } else
            inSet += ",";
        if (top >= 0) {
            inSet += inF.format((top * 25.4) / 72) + "mm";
            none = false;
        } else
            inSet += ",";
        // When every inset is negative, zero insets are written instead of an all-empty list.
        if (none) {
            pattern.addAttribute("inset", "0,0,0,0");
            pattern.addAttribute(new QName("insetmode", exportContext.officeNs), "custom");
        } else {
            pattern.addAttribute("inset", inSet);
            pattern.addAttribute(new QName("insetmode", exportContext.officeNs), "custom");
        }
        String alignment = null;

        int vA = CellAttributes.getVerticalAnchor(rAttr, shareAttPos, shareAttLib);
        if (vA != -1) {
            if (vA == 0) {
                alignment = "top";
            } else if (vA == 1) {
                alignment = "middle";
            } else if (vA == 2) {
                alignment = "bottom";
            } else if (vA == 3) {
                alignment = "top-center";
            } else if (vA == 4) {
                alignment = "middle-center";
            } else if (vA == 5) {
                alignment = "bottom-center";
            }
        }

        String trinity = null;
        String layout = null;
        int dir = CellAttributes.getMode(rAttr, shareAttPos, shareAttLib);
        if (dir != -1) {
            if (dir == 0) {
                layout = "horizontal";
            } else if (dir == 1) {
                layout = "vertical-ideographic";
            } else if (dir == 4) {
                layout = "horizontal-ideographic";
            } else if (dir == 3) {
                layout = "vertical";
            } else if (dir == 5) {
                layout = "vertical";
                trinity = "top-to-bottom";
            } else if (dir == 2) {
                layout = "vertical";
                trinity = "bottom-to-top";
            }
        }

        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(1);
        if (layout != null)
            style.addAttribute("layout-flow", layout);
        if (trinity != null)
            style.addAttribute("mso-layout-flow-alt", trinity);
        if (alignment != null)
            style.addAttribute("v-text-anchor", alignment);
        if (CellAttributes.isFitShapeToText(rAttr, shareAttPos, shareAttLib)) {
            style.addAttribute("mso-fit-shape-to-text", "t");
        }
        int rotate = CellAttributes.getTextRotation(rAttr, shareAttPos, shareAttLib);

        // In modes 1 and 2, and whenever the text rotation is fixed, the stored rotation code is
        // used instead of the shape's view angle.
        if (exportMode != 1
            && exportMode != 2
            && !CellAttributes.isTextRotationFixed(rAttr, shareAttPos, shareAttLib)) {
            float angle = 0;
            angle = currentObject.getViewRotateAngle();
            int a = 0;
            // The view angle is snapped to quarter turns in the opposite direction. Angles from 45
            // up to 135 give 270, 135 up to 225 give 180, and 225 up to 315 give 90. Anything
            // else, including 315 and above, gives 0.
            if (angle >= 45 && angle < 135) {
                a = 270;
            } else if (angle >= 135 && angle < 225) {
                a = 180;
            } else if (angle >= 225 && angle < 315) {
                a = 90;
            }
            if (currentObject.isVerticalFlip()) {
                // A vertical flip turns the text half a turn. For example, a view angle of 90
                // gives 270, and the flip makes it 90.
                a = (a + 180) % 360;
            }
            style.addAttribute("mso-rotate", String.valueOf(a));
        } else {
            // Codes 1, 2 and 3 map to 90, 180 and 270. A code of 0 or less adds no mso-rotate. Any
            // other positive code writes 0.
            if (rotate > 0) {
                int a = 0;
                if (rotate == 1) {
                    a = 90;
                } else if (rotate == 2) {
                    a = 180;
                } else if (rotate == 3) {
                    a = 270;
                }
                style.addAttribute("mso-rotate", String.valueOf(a));
            }
        }

        if (style.size() > 0) {
            pattern.add(new CompoundAttribute("style", style));
        }

        Element _if = pattern;
        // In modes 1 and 2, complex objects put their text inside a RotText conditional element
        // rather than directly in the pattern.
        if ((exportMode == 1 || exportMode == 2)
            && isComplexObject(currentObject)) {
            _if =
                pattern.addIFElement("[if RotText]", (short) 15);
        }
        if (exportMode == 1) {
            Element div = _if.addElement("div");
            DefaultIValue divS = new DefaultIValue();
            // The default is center. The alignment is looked up only for TextContent when legacy
            // text is off.
            String halign = "center";
            SolidContentInterface scontent =
                currentObject.getDataByPointer();
            TextContent tc = null;
            if (!exportContext.legacyText && (scontent instanceof TextContent)) {
                tc = (TextContent) scontent;
                halign =
                    BitFlags.lookupName(
                        OfficeConstants.horizontalAlignments,
                        CellAttributes.getHorizontalAlign(
                            currentObject.getShareAttLib(),
                            currentObject.getTextAttRow(),
                            currentObject.getTextAttLib()));
            }
            divS.addAttribute("text-align", halign);
            if (tc != null) {
                // Layout is forced before reading the top offset so that the offset is computed.
                // This is skipped when the alignment is "top".
                if (!("top".equals(halign))) {
                    if (tc.getTextLayout() == null) {
                        tc.refresh();
                    }
                }

                float effect = tc.getTopOffset();
                if (effect > 0) {
                    // The top offset is divided by DlgUtility.POINT_TO_PIXEL and written in
                    // points. It is written only when positive.
                    divS.addAttribute(
                        "padding-top",
                        String.valueOf(
                            effect / DlgUtility.POINT_TO_PIXEL)
                            + "pt");
                }
            }

            if (divS.size() > 0) {
                div.add(new CompoundAttribute("STYLE", divS));
            }
            // Objects of type 10 get an empty, styled div and no text.
            if (currentObject.getObjectType() != 10) {
                // The chartHolder writer runs only when commentAlignment is absent or has
                // succeeded. Either writer returning false removes the div.
                if (commentAlignment != null
                    && !commentAlignment.writeObjectText(
                        div,
                        currentObject,
                        sheet)) {
                    _if.remove(div);
                } else if (
                    chartHolder != null
                        && !chartHolder.writeShapeText(
                            div,
                            currentObject,
                            sheet)) {
                    _if.remove(div);
                }
                
                // An alignment reported by the text writer replaces the one set before writing.
                // commentAlignment takes precedence over chartHolder.
                if (commentAlignment != null
                    && commentAlignment.getCurrentRow() != 0) {
                    divS.replaceAttribute(
                        "text-align",
                        BitFlags.lookupName(
                            OfficeConstants.horizontalAlignments,
                            commentAlignment.getCurrentRow()));
                } else if (chartHolder != null && chartHolder.getTextAlignment() != 0) {
                    divS.replaceAttribute(
                        "text-align",
                        BitFlags.lookupName(
                            OfficeConstants.horizontalAlignments,
                            chartHolder.getTextAlignment()));
                }
            }
        } else if (exportMode == 2) {
            // The non-mso conditional opens before the table and closes inside the cell, and the
            // closing marker is added after the table.
            _if.addIFElement("[if !mso]", (short) 18);
            Element t = _if.addElement("table");
            t.addAttribute("cellpadding", "0");
            t.addAttribute("cellspacing", "0");
            t.addAttribute("width", "100%");
            Element tr = t.addElement("tr");
            Element td = tr.addElement("td");
            td.addIFElement("", (short) 19);

            Element div = td.addElement("div");
            DefaultIValue divS = new DefaultIValue();
            if (layout != null)
                divS.addAttribute("layout-flow", layout);
            if (trinity != null)
                divS.addAttribute("mso-layout-flow-alt", trinity);
            if (divS.size() > 0) {
                div.add(new CompoundAttribute("style", divS));
            }
            // currentObject is saved and put back around each text writer call, so that later code
            // in this method still refers to this shape.
            if (context != null) {
                // The exporter's state is saved and reset while this shape's text is written, and
                // restored right after.
                context.switchState(true);
                ISolidObject parentObject = currentObject;
                context.writeComment(c, currentObject, div, 5);
                currentObject = parentObject;
                context.switchState(false);
            } else if (context2 != null) {
                ISolidObject parentObject = currentObject;
                context2.renderObjectText(
                    currentObject,
                    div,
                    parentObject.getObjectType() == 10);
                currentObject = parentObject;
            }
            td.addIFElement("[if !mso]", (short) 18);
            // 条件注释的结束标记加在表格之外
            td.getParent().getParent().getParent().addIFElement("", (short) 19);
        }

        return;
    }

    /**
     * 写入艺术字的文本路径属性.
     * @param  target   文本路径元素
     * @return          对象是艺术字时为true
     */
    private boolean writeWordArt(Element target) {

        IBaseShape shape = currentObject.getShapeByPointer();

        if (!(shape instanceof WordArtShape)) {
            return false;
        }

        WordArtShape art = (WordArtShape) shape;
        String s = art.getText();
        DefaultIValue style = new DefaultIValue();

        String fontName = art.getTextFont().getFamily();
        if (fontName == null || fontName.length() == 0)
            fontName = DialogResources.defaultFontName;
        if (FontUtils.isSymbolFont(fontName)) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0, l = s.length(); i < l; i++) {
                char c = s.charAt(i);
                // Only characters from 0x21 to 0xFE are moved into the 0xF000 block, so 'A' (0x41)
                // becomes U+F041. Spaces, control characters and higher code points stay
                // unchanged.
                if (c > 0x0020 && c < 0x00FF) {
                    c += 0xF000;
                }
                sb.append(c);
            }
            s = sb.toString();
        }

        float size = art.getFontSize();
        int waterSize = 110;
        // With a watermark string, a 110 size in mode 3 is written as 1.
        if (size - waterSize == 0 && exportMode == 3
            && currentObject.getWaterMarkStringByPointer() != null)
            size = 1;
        String sizev = null;
        // A size of 36 writes no font-size. Other sizes are rounded, so 20.6 becomes "21pt".
        if (size != 36) {
            sizev = String.valueOf(Math.round(size)).concat(unit);
        }

        String weightv = art.isBold() ? "bold" : null;
        String stylev = art.isItalic() ? "italic" : null;

        fontName = art.getTextFont().getName();
        style.setEscapeText(false);
        // A font name is wrapped in double quotes when DefaultIValue.isOneWord reports true.
        // Escaping is switched off just before so that the quotes are kept.
        if (DefaultIValue.isOneWord(fontName))
            fontName = new StringBuilder("\"").append(fontName).append("\"").toString();
        style.addAttribute("font-family", fontName);
        if (sizev != null)
            style.addAttribute("font-size", sizev);
        if (weightv != null)
            style.addAttribute("font-weight", weightv);
        if (stylev != null)
            style.addAttribute("font-style", stylev);

        fontName = null;
        int alignments = ObjectLayouter.mapStyleIndex(art.getTextAlignment());
        // Only mapped indexes 0 through 5 are used, and index 1 is left out, so that case writes
        // no v-text-align.
        if (alignments >= 0 && alignments <= 5 && alignments != 1) {
            fontName = OfficeConstants.textAlignmentValues[alignments];
        }
        if (fontName != null)
            style.addAttribute("v-text-align", fontName);
        // Letter spacing is written as a whole number with an "f" suffix, and only when its
        // fixed-point value is non-zero.
        float v = ObjectLayouter.toFixedPoint(art.getLetterSpacing());
        if (v != 0) {
            fontName = Integer.toString((int) v).concat("f");
            style.addAttribute("v-text-spacing", fontName);
        }
        stylev = art.isRotateLetters() ? "t" : null;
        if (stylev != null)
            style.addAttribute("v-rotate-letters", stylev);
        stylev = art.isKerning() ? "t" : null;
        if (stylev != null)
            style.addAttribute("v-text-kern", stylev);
        stylev = art.isSameLetterHeights() ? "t" : null;
        if (stylev != null)
            style.addAttribute("v-same-letter-heights", stylev);
        if (style.size() > 0) {
            target.add(new CompoundAttribute("STYLE", style));
        }
        target.addAttribute("trim", "t");
        target.addAttribute("fitpath", "t");
        // The string is the symbol-shifted text when the family is a symbol font. An empty family
        // falls back to the default font name for that check.
        target.addAttribute("string", s, true);
        return true;
    }

    /**
     * Writes the OLE objects to slide.
     * @param  c           应用上下文
     * @param  parent      Parent元素
     */
    private void writeOleObject(AppContext2 c, Element parent) {
        if (AppContext2.oleExportDisabled) {
            return;
        }

        SolidContentInterface content = currentObject.getDataByPointer();
        if (!(content instanceof OleObject)) {
            return;
        }
        OleObject tt = (OleObject) content;
        String path = tt.getMetaFile();
        // 去掉嵌入包文件的.ezf扩展名
        if (path != null && path.endsWith(".ezf")) {
        	if (path.indexOf(ContentHelper.embeddedMarker) != -1) {
        		path = path.substring(0, path.lastIndexOf("."));
        	}
        }
        parent.addAttribute("Type", "Embed");
        String des = ObjectLayouter.readCompObjTitle(c, path, "");

        parent.addAttribute("ProgID", des);
        parent.addAttribute(
            "ShapeID",
            (String) connectorMap.get(currentObject.getColumnNumber()));
        if (tt.getDisTpye() == 1) {
            parent.addAttribute("DrawAspect", "Icon");
        } else {
            parent.addAttribute("DrawAspect", "Content");
        }

        String id;
        if (exportMode == 1) {
            // Every branch consumes one value of exportContext.objectCounter. Mode 1 gives an
            // eight-digit hex id: counter 5 gives 0x1000005, padded to "01000005", so the id is
            // "MBD01000005". Mode 2 gives "_16777221" and other modes give "261" for the same
            // counter.
            id = Integer.toHexString(0x1000000 + exportContext.objectCounter++);
            while (id.length() < 8) {
                id = "0" + id;
            }
            id = "MBD" + id;
        } else if (exportMode == 2) {
            id = "_" + (0x1000000 + exportContext.objectCounter++);
        } else {
            id = String.valueOf(0x100 + exportContext.objectCounter++);
        }
        parent.addAttribute("ObjectID", id);
        // The entry list is created on first use. Each entry pairs the ObjectID with the metafile
        // path, in write order.
        if (exportContext.oleEntries == null) {
            exportContext.oleEntries = new Vector();
        }
        String[] w = new String[2];
        w[0] = id;
        w[1] = path;
        exportContext.oleEntries.add(w);

    }

    /**
     * 写入占位符类型和位置.
     * @param  s    占位符元素
     * @param  id   占位符类型索引
     * @param  obj  幻灯片对象
     */
    private void writeShapeType(Element s, int id, ISolidObject obj) {
        String type = null;
        try {
            // Without a layout source the index stays 4, which remaps no placeholder id.
            int index = 4;
            if (context3 != null) {
                index = context3.getLayoutType();
            }
            if (index == 1) {
                if (id == 10)
                    id = 16;
                else if (id == 3)
                    id = 15;
            } else if (index == 0) {
                if (id == 1)
                    id = 13;
                else if (id == 2)
                    id = 14;
            } else if (index == 3) {

                if (id == 4)
                    id = 11;
                else if (id == 5)
                    id = 14;

            } else if (index == 5) {
                if (id == 12)
                    id = 14;
            }
            // Ids above 24 give no type. A negative id throws, which is caught and logged, and
            // also gives no type.
            if (id > 24)
                type = null;
            else
                type = OfficeConstants.placeholderTypes[id];

        } catch (Exception e) {
            type = null;
            ObjectLayouter.logException(e);
        }
        if (type != null) {
        	
            SolidContentInterface content = obj.getDataByPointer();
            // A placeholder of type 22 holding a picture with a linked image is removed from its
            // parent. In that case no position is written either.
            if (OfficeConstants.placeholderTypes[22].equals(type)
                && content != null
                && (content instanceof PictureObject)
                && ((PictureObject) content).getLinkedImage() != null) {
                s.getParent().remove(s);
                return;
            }
            s.addAttribute("type", type);
        }
        int i = currentObject.getLayoutPosition();
        // Position is written only when it is non-negative, even when no type was found.
        if (i >= 0)	
            s.addAttribute("position", String.valueOf(i));

    }

    /**
     * Writes the MEDIA CLIP to slide.
     * @param  parent      媒体元素，没有媒体内容时从其父元素中移除
     */
    private void writeMediaClip(Element parent) {
        // The content is cast without a type check. A null content removes the media element from
        // its parent.
        MediaObject content = (MediaObject) currentObject.getDataByPointer();
        if (content == null) {
        	parent.getParent().remove(parent);
            return;
        }

        String name = content.getFilePath();
        // An empty path removes the element only for placeholder types 1 to 35. Otherwise the clip
        // is written with no href.
        if (name == null || name.length() <= 0) {
            int pt = currentObject.getPlaceHolderType();
            if (pt > 0 && pt < 36) {
            	parent.getParent().remove(parent);
                return;
            }
        } else {
            File file = new File(name);
            // The file size comes from File.length, which gives 0 for a missing file. In that case
            // no length attribute is added.
            long fileSize = file.length();
            if (fileSize > 0) {
                parent.addAttribute(
                    "length",
                    String.valueOf(fileSize));
            }

            name = exportContext.copyResource(name, useRelativePaths);
            // The registered name is the part after the last separator. A name without a separator
            // is registered whole.
            exportContext.addFile(name.substring(name.lastIndexOf(File.separator)+1));
            parent.addAttribute("href", name);
        }
        
        

        // Content types other than 12, 5 and 6 are written as embeddedWAV.
        String type = "embeddedWAV";
        int t = content.getContentType();
        if (t == 12) {
            type = "cdAudio";
            int fTrack = 1;
            int eTrack = 16;
            // CD audio always starts at track 1 and ends at track 16. Both values are packed with
            // ObjectLayouter.packRgb.
            parent.addAttribute("starttrack",
                String.valueOf(ObjectLayouter.packRgb(fTrack, 0, 0)));
            parent.addAttribute("endtrack",
                String.valueOf(ObjectLayouter.packRgb(eTrack, 0x06, 0x06)));
        } else if (t == 5) {
            type = "midi";
        } else if (t == 6) {
            type = "mci";
        }
        parent.addAttribute("type", type);

        if (content.isLoop()) {
            parent.addAttribute("isNarration", "t");
        }

        if (content.isAutoStart()) {
            parent.addAttribute("loops", "t");
        }

        if (content.isEmbedded()) {
            parent.addAttribute("rewinds", "t");
        }

    }

    /**
     * Layout types without a case, such as 4 or 5, add no wrap element. Any failure is logged and
     * not rethrown.
     */
    private void writeTextWrap(Element element, ISolidObject shape) {
        try {
            byte wrapType = shape.getLayoutType();
            String wrapString = null;
            switch (wrapType) {
                case 2:
                    if (namespace.useThroughWrap) {
                        wrapString = "through"; // NOI18N
                        break;
                    }
                    // without through wrapping, falls back to square
                case 0:
                    wrapString = "square"; // NOI18N
                    break;
                case 1:
                    wrapString = "tight"; // NOI18N
                    break;
                case 3:
                    wrapString = "topAndBottom"; // NOI18N
                    break;
                case 6:
                    wrapString = "none"; // NOI18N
                    break;
                default:
                    break;
            }
            String sideString = null;
            byte sideValue = shape.getWrapTextType();
            if (sideValue == 1) {
                sideString = "left"; // NOI18N
            } else if (sideValue == 2) {
                sideString = "right"; // NOI18N
            } else if (sideValue == 3) {
                sideString = "largest"; // NOI18N
            }
            Element wrapNode = null;
            if (wrapString != null) {
                wrapNode = element.addElement(new QName("wrap", namespace.wordNamespace)); // NOI18N
                wrapNode.addAttribute("type", wrapString); // NOI18N
            }
            // The side is dropped when there is no wrap type to attach it to.
            if (sideString != null) {
                if (wrapNode != null) {
                    wrapNode.addAttribute("side", sideString); // NOI18N
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }

    }

    /**
     * A negative colorValue means the passed color is used as is. Otherwise the index is resolved
     * by palette or style, and a failed lookup becomes white.
     */
    private String colorToString(Color color, int colorValue, String white) {
        String temp = null;
        if (colorValue >= 0) {
            if (exportMode == 1) {
                colorValue = (short) colorValue;
                ColorPalette temp1 = AppContext2.findContext(null).getColorPalette();
                if (temp1 != null) {
                    color = temp1.getColor(colorValue);
                }
            } else if (exportMode == 2) {
                colorValue = (short) colorValue;
                ColorPalette temp1 = AppContext2.findContext(null).getColorPalette();
                if (temp1 != null) {
                    color = temp1.getColor(colorValue);
                }
            } else {
                color = ObjectLayouter.getColorFromStyle(context3, colorValue);
            }
            if (color == null) {
                color = Color.WHITE;
            }
        }
        if (color != null) {
            temp = ColorParser.toCss(color, "white"); // NOI18N
        }
        if (temp == null) {
            temp = white;
        }
        // Indexes 0 to 7 get a bracketed suffix only outside modes 1 and 2. A negative value never
        // gets one.
        if (exportMode != 1 && exportMode != 2) {
            if (colorValue >= 0 && colorValue <= 7) {
                temp = temp + " [" + colorValue + "]"; // NOI18N
            }
        }
        return temp;
    }

    /**
     * Stop offsets are relative steps, so each stop sits at the running sum of the earlier steps,
     * in 16.16 fixed point. Offsets {0.25, 0.25} put the second stop at 16384 and the third at
     * 32768, written "0.5". Empty colors gives null.
     */
    private String buildCumulativeStops(Color[] colors, float[] offsets) {
        int len = colors.length;
        String result = null;
        float t = 0.0f;
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                result = "0 " + colorToString(colors[i], -1, ""); // NOI18N
            } else {
                // Needs offsets to hold at least colors.length - 1 entries. t is updated only
                // after use, so stop i uses the offsets up to index i - 1.
                result = result + ";" + formatFloat((offsets[i - 1] + t) * 65536.0f) + " " + colorToString(colors[i], -1, ""); // NOI18N
                t = offsets[i - 1] + t;
            }
        }
        return result;
    }

    /**
     * Offsets here are absolute. Stop i uses offsets[i], so offsets[0] is never read and offsets
     * must be as long as colors.
     */
    private String buildStops(Color[] colors, float[] offsets) {
        int len = colors.length;
        String result = null;
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                result = "0 " + colorToString(colors[i], -1, ""); // NOI18N
            } else {
                result = result + ";" + formatFloat(offsets[i] * 65536.0f) + " " + colorToString(colors[i], -1, ""); // NOI18N
            }
        }
        return result;
    }

    /**
     * A value of 65536 means 1.0. Exact halves and ones are written as fractions, and anything
     * else keeps the "f" suffix, so 16384 becomes "16384.0f".
     */
    private String formatFloat(float v) {
        if (v == 32768f) {
            return "0.5"; // NOI18N
        } else if (v == -32768f) {
            return "-0.5"; // NOI18N
        } else if (v == 65536f) {
            return "1"; // NOI18N
        } else if (v == -65536f) {
            return "-1"; // NOI18N
        } else if (v == 0f) {
            // A zero position is left empty rather than written as "0".
            return ""; // NOI18N
        } else {
            return Float.toString(v).concat("f"); // NOI18N
        }
    }

    /**
     * Returns null when there is no table or no entry. A non-String entry fails the cast.
     */
    protected String getPropertyString(int index) {
        if (connectorMap != null) {
            Object te = connectorMap.get(index);
            if (te != null) {
                return (String) te;
            }
        }
        return null;
    }

    protected ISolidObject getShape() {
        return currentObject;
    }

    /**
     * Empties the table but keeps it for reuse.
     */
    public void releaseProperties() {
        if (connectorMap != null) {
            connectorMap.clear();
        }
    }

    /**
     * Tables are cleared before being dropped, so any other holder of the same table sees it
     * empty.
     */
    public void releaseAll() {
        unit = null;
        context = null;
        context2 = null;
        currentObject = null;
        context3 = null;
        sheet = null;
        imageFileName = null;
        namespace = null;
        drawing = null;
        commentAlignment = null;
        chartHolder = null;
        if (connectorMap != null) {
            connectorMap.clear();
            connectorMap = null;
        }
        if (elementCache != null) {
            elementCache.clear();
            elementCache = null;
        }
        if (attributeCache != null) {
            attributeCache.clear();
            attributeCache = null;
        }
        if (styleMap != null) {
            styleMap.clear();
            styleMap = null;
        }
    }

    // Throws the given throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased. The return type only lets callers write "throw
        // rethrow(e)", and the method never returns.
        throw (T) thrown;
    }
}
