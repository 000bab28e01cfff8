package ooxml.chart;

import emo.chart.dialog.wizard.ChartHelper;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;

import app.chart.data.ChartUtil;
import app.numfmt.NumberParser;
import app.shape.ShapeObject;
import app.props.ColorScheme;
import app.format2.IntList;
import app.attr.AdjustAttr;
import app.attr.FlagsAttr;
import app.attr.SeriesRefAttr;
import app.chart.style2.CharacterStyle;
import app.sydarex.PackageParser;
import app.office.common.TextUtil;
import app.office.kit.BitFlags;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.office.ooxml.ThemeLoader;
import app.office.ooxml.ThemeProperties;
import app.office.ooxml.ChartTheme;
import app.drawing.reader.ObjectLayouter;
import app.style2.SprmUtil;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import org.kxml2.io.XmlPullParser;

public class ChartDocument implements Callable{

    private String labelText;
    private DrawingContext chartContext;
    private Relationships owner;
    private AttrTable defaultFormat;
    private DoorData document;
    private SheetContent sheet;
    private CellEditor2 sheet2;
    private int chartId;
    private CharacterStyle chartProperties;
    private boolean dirty;
    private int chartType = 2;
    private int seriesCount;
    private Vector seriesList;
    private IntList dataFormats;
    private IntList areaFormat;
    private IntList primaryAxes;
    private IntList secondaryAxes;
    private int flags;
    private int chartCount;
    private float fontScale2 = 1f;
    private int axisIndex;
    private IntList cellRange;
    private ChartTheme chartTheme;
    private boolean dirty2;
    private boolean autoFormat;
    private int minIndex = Integer.MAX_VALUE;
    private int defaultValue = Integer.MAX_VALUE;
    private boolean blanksAsZero;
    private boolean hasLinkedLabels;
    private boolean hasExplosion;
    private boolean hasDataTable;
    private boolean hasOtherChart;
    private boolean hasLegend;
    private boolean hasLayoutSeen;
    private boolean hasFill;
    private boolean hasLine;
    private float leftMargin = -1;
    private float borderWidth = -1;
    private float fontScale = -1;
    private float bottomMargin = -1;
    private int defaultTextColor = new Color(0x86, 0x86, 0x86).getRGB();
    private int fontColor;
    private int labelPosition;
    private String refText;
    private int anchorY;
    private int angle;
    private IntList dataRefFormat;
    private PackageParser externalSource;
    private HashMap accentTextStyles;
    private HashMap backMarkerColors;
    private ThemeProperties listener;
    private int counter;
    private String[] axisNames;
    private String axisLabel1;
    private String axisLabel2;
    private boolean autoTitle;
    private boolean autoTitle2;
    private boolean hasDataLabels;
    private IntList entryIndexMap;
    private boolean builtinFormats;
    private boolean innerLayout;
    private HashMap axisStyles;
    private boolean pivotSource;
    private List customNames;
    private boolean hasStrRef;
    private boolean inExtList;
    private HashMap fillCache;
    private HashMap lineCache;
    private HashMap textCache;
    private HashMap fontCache;
    private HashMap colorCache;
    private HashMap markerCache;
    private HashMap effectCache;
    private HashMap layoutCache;
    private IntList dataLabelFormat;
    private String externalDataId;
    private Document2 attributes;
    private boolean externalRef;
    private String partName;
    private volatile boolean finished;
    private volatile boolean finished2;
    private volatile int phase;
    private ShapeObject chartData;
    private HashMap labelRanges;
    private String[] axisValues;
    private boolean hasOtherPointStyle;
    private boolean hasOtherStyle;
    private boolean hasBackMarker;
    private String chartTitleText;

    public ChartDocument(DrawingContext context) {
        this.chartContext = context;
    }

    public ChartDocument(DrawingContext context, String file) {
        this.chartContext = context;
        partName = file;
        owner = context.getRelationships(partName);
    }

    public ChartDocument(DrawingContext context, ChartTheme theme, String file) {
        this.chartContext = context;
        chartTheme = theme;
        partName = file;
        owner = context.getRelationships(partName);
    }

    public ChartDocument(DrawingContext context, PackageParser parser) {
        this.chartContext = context;
        externalSource = parser;
    }

    @Override
    public String call() {
        if (phase == 0) {
            phase++;

            try {
                externalDataId = readExternalDataId();
            } catch(Exception e) {
                ObjectLayouter.logException(e);
            }

            if (externalDataId == null || chartTheme != null) {
                finished = true;
            }

            AnimationListCell.setActive(false);
        } else {
            if (externalDataId != null) {
                try {
                    loadExternalWorkbook(externalDataId);

                    if (sheet2 != null && hasLinkedLabels && !hasStrRef) {
                        // busy-wait until the flag is raised from elsewhere
                        while (finished2 != true) {}

                        applyDataPointStyles();
                    }
                } catch(Exception ex) {
                    ObjectLayouter.logException(ex);
                }
            }

            finished = true;
        }

        return null;
    }

    private void initDefaults() {
        this.seriesList = new Vector();
        this.dataFormats = new IntList();
        this.areaFormat = new IntList();
        this.entryIndexMap = new IntList();
        this.dataRefFormat = new IntList();
        this.accentTextStyles = new HashMap();
        this.cellRange = new IntList();
        this.axisNames = new String[4];
        this.pivotSource = false;

        if (this.chartProperties == null) {
            this.chartProperties = new CharacterStyle();
            this.chartProperties.applyFontSizeInt(10);
            this.chartProperties.setFontSizeSet(true);
        } else if (this.chartContext.props != null) {
            app.office.ooxml.ColorParser colorParser = this.chartContext.getModel();
            int fontScheme = this.chartProperties.getFontSchemeIdx();

            if (fontScheme != -1) {
                String schemeName = colorParser.schemeNameOf(fontScheme);

                if (schemeName != null) {
                    Color color = colorParser.resolveScheme(schemeName);

                    if (color != null) {
                        ColorScheme sf = this.chartProperties.getFontExtra();

                        if (sf != null) {
                            color = sf.applyColor(color, 0);
                        }

                        this.chartProperties.setForeground(color);
                        this.chartProperties.setForegroundScheme(-1, null);
                    }
                }
            }

            fontScheme = this.chartProperties.getLineSchemeIdx();

            if (fontScheme != -1) {
                String schemeName = colorParser.schemeNameOf(fontScheme);

                if (schemeName != null) {
                    Color color = colorParser.resolveScheme(schemeName);

                    if (color != null) {
                        ColorScheme af = this.chartProperties.getLineExtra();

                        if (af != null) {
                            color = af.applyColor(color, 0);
                        }

                        this.chartProperties.setUnderlineColor(color);
                        this.chartProperties.setUnderlineScheme(-1, null);
                    }
                }
            }

            String fontName = this.chartProperties.getAsiaFontName();

            if ("+mn-ea".equals(fontName) || "+mj-ea".equals(fontName)) {
                String newFontName = this.chartContext.getTable().resolveFontName(fontName);
                this.chartProperties.setAsiaFontName(newFontName);
            }
        } else {
            String fontName = this.chartProperties.getAsiaFontName();

            if ("+mn-ea".equals(fontName) || "+mj-ea".equals(fontName)) {
                this.chartProperties.setAsiaFontName(fontName);
            }
        }
    }

    private String readExternalDataId() throws Exception {
        XmlPullParser reader = this.chartContext.openXmlParser(this.partName);

        if (reader == null) {
            return null;
        } else {
            this.chartProperties = new CharacterStyle();
            this.chartProperties.applyFontSizeInt(10);
            this.chartProperties.setFontSizeSet(true);
            this.listener = null;
            String id = null;

            while (reader.next() != 1) {
                if (reader.getEventType() == 2) {
                    if (reader.equalsName("style")) {
                        this.chartType = NumberParser.parseIntOrDefault(reader.getAttributeValue("val"), 2);
                    } else if (reader.equalsName("AlternateContent")) {
                        boolean o = false;

                        while (reader.next() != 3 || !reader.equalsName("AlternateContent")) {
                            if (reader.getEventType() == 2) {
                                if (reader.equalsName("Choice")) {
                                    o = true;
                                } else if (reader.equalsName("Fallback")) {
                                    o = false;
                                } else if (reader.equalsName("style")) {
                                    if (o) {
                                        this.chartType = NumberParser.parseIntOrDefault(reader.getAttributeValue("val"), 102) - 100;
                                    } else {
                                        this.chartType = NumberParser.parseIntOrDefault(reader.getAttributeValue("val"), 2);
                                    }
                                }
                            }
                        }
                    } else {
                        String tmp;

                        if (reader.equalsName("clrMapOvr")) {
                            if (this.owner != null && TextUtil.isNonEmpty(this.owner.findTargetsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/themeOverride"))) {
                                tmp = this.chartContext.resolveRelativePath(this.owner, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/themeOverride", "application/vnd.openxmlformats-officedocument.themeOverride+xml", 1);

                                if (TextUtil.isNonEmpty(tmp)) {
                                    this.listener = (new ThemeLoader()).loadThemeFromPath(tmp);
                                }
                            }
                        } else if (reader.equalsName("chart")) {
                            while (reader.next() != 3 || !reader.equalsName("chart")) {
                                if (reader.getEventType() == 2) {
                                    tmp = reader.getNameINS();

                                    if (tmp.endsWith("Chart")) {
                                        if (!"ofPieChart".equals(tmp) && !"pieChart".equals(tmp)) {
                                            if ("doughnutChart".equals(tmp)) {
                                                this.hasDataTable = true;

                                                if (this.hasExplosion) {
                                                    this.hasOtherChart = true;
                                                }
                                            } else {
                                                this.hasOtherChart = true;
                                            }
                                        } else {
                                            this.hasExplosion = true;

                                            if (this.hasDataTable) {
                                                this.hasOtherChart = true;
                                            }
                                        }

                                        while (reader.next() != 3 || !reader.equalsName(tmp)) {
                                            if (reader.getEventType() == 2) {
                                                if (reader.equalsName("ser")) {
                                                    this.seriesCount++;
                                                } else if (reader.equalsName("extLst")) {
                                                    reader.skipSubTree();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (reader.equalsName("txPr")) {
                            synchronized (this.chartContext.getModel()) {
                                this.parseTextBody(reader, 196608, -1);
                            }
                        } else if (reader.equalsName("externalData")) {
                            id = reader.getAttributeValueINS("id");
                        } else if (reader.equalsName("chartData")) {
                            reader.skipSubTree();
                        }
                    }
                }
            }

            reader.close();
            return id;
        }
    }

    private void loadExternalWorkbook(String id) throws Exception {
        this.sheet2 = null;
        this.externalRef = false;

        if ((this.owner != null) && (id != null) && (this.chartContext.getDocument() != null)) {
            String type = this.owner.getTargetModeById(id);
            String partName = this.owner.getTargetById(id);

            if ((partName != null) && partName.startsWith("file:///") && (partName.length() > 8)) {
                partName = partName.substring(8);

                if (partName.startsWith("\\\\10.")) {
                    try {
                        java.net.InetAddress e = java.net.InetAddress.getByName((new java.net.URL("file:" + partName)).getAuthority());

                        if (e.isReachable(2000) && (new File(partName)).exists()) {
                            this.externalRef = true;
                        }
                    } catch(Exception main) {}
                } else {
                    if ((new File(partName)).exists()) {
                        this.externalRef = true;
                    }
                }
            }

            if (("External".equals(type)) && this.externalRef == false) {
                return;
            } else {
                String mainPartName = null;

                if (this.externalSource == null) {
                    if (this.externalRef) {
                        mainPartName = partName;
                    } else {
                        mainPartName = this.chartContext.resolveRelativePath(this.owner, id, null, 0);
                    }
                }

                if ((mainPartName != null) && (!mainPartName.endsWith(".bin"))) {
                    synchronized (this.chartContext) {
                        DrawingContext pivotLoader = new DrawingContext(new File(mainPartName), 27, null);
                        pivotLoader.open();
                        pivotLoader.setVerified(true);
                        pivotLoader.setPendingResult(this.chartContext.getDocument());
                        int oldSheetIdx = this.chartContext.getDocument().getActiveSheetIndex();
                        CellEditor2 oldSheet = (CellEditor2)this.chartContext.getDocument().getActiveSheet();
                        pivotLoader.attachApp(this.chartContext.app, 2);
                        pivotLoader.load();
                        this.attributes = pivotLoader.getDocument();
                        this.sheet2 = (CellEditor2)this.chartContext.getDocument().getSheetEditor();
                        this.chartContext.getDocument().setActiveSheetIndex(oldSheetIdx);
                        this.chartContext.getDocument().setActiveSheet(oldSheet);
                        this.chartContext.app.getFileOpener().loadFile(mainPartName);
                    }

                }
            }
        } 
    }

    private void applyDataPointStyles() {
        if ((this.chartData != null) && (this.labelRanges != null)) {
            Document2 main = this.document.getData();
            this.sheet = (SheetContent)this.sheet2.getSheetById(this.sheet2.getSheetIds()[0]);
            app.chart.data.ChartObject pointStyle = (app.chart.data.ChartObject)this.chartData.getDataByPointer();
            pointStyle.setSheetRow(main.indexOfSheet(this.sheet2));
            pointStyle.setSheetText("");
            Iterator iter = this.labelRanges.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry e = (Map.Entry)iter.next();
                int idx = ((Integer)e.getKey()).intValue();
                String[] range = (String[])((String[])e.getValue());
                AdjustAttr labels = ChartUtil.getLabelItem(this.document, this.chartId, idx);

                if ((idx != -1) && (range != null) && (labels != null)) {
                    int textCount = 0;
                    textCount = ChartHelper.getHandleCount(labels);
                    int i = range.length;

                    for (int j = 0; j < i; j++) {
                        if (range[j] != null) {
                            SeriesRefAttr seriesRef = this.parseFormulaRef(range[j]);

                            if ((seriesRef != null) && ((seriesRef.getFlags() & 393216) == 0) && ((seriesRef.getFlags() & 65536) != 65536)) {
                                int ref = -1;

                                if (j == 0) {
                                    textCount |= 1;
                                    ref = 16236;
                                } else if (j == 1) {
                                    textCount |= 2;
                                    ref = 16237;
                                } else if (j == 2) {
                                    textCount |= 4;
                                    ref = 16238;
                                } else if (j == 3) {
                                    textCount |= 8;
                                    ref = 16239;
                                }

                                ChartHelper.setHandle(labels, ref, this.document, this.chartId, seriesRef);
                            }
                        }
                    }

                    ChartHelper.setHandleCount(labels, textCount);
                }
            }

            this.chartCount &= 0xfeff;

            if ((ChartHelper.checkSeriesOrder(this.document, this.chartId)) && (this.seriesCount > 1)) {
                this.chartCount |= 256;
            }

            game.commonkit.CommonKit.setAttr(this.document, this.chartId, 196608, -197, this.chartCount);
            pointStyle.getLayoutOptions().setAutoScroll(true);
            pointStyle.getLayoutOptions().setAutoUpdate(true);
        }
    }

    public app.chart.data.ChartObject render(DoorData doc, int index, boolean defaultStyle) {
        // busy-wait until call() has finished its work
        while (this.finished != true) {}

        app.chart.data.ChartObject chart = null;

        try {
            this.document = doc;
            this.sheet = (SheetContent)(doc.duplicate());
            this.sheet2 = (CellEditor2)this.sheet.getBook();
            this.chartId = doc.indexOfAll(new FlagsAttr[]{new FlagsAttr()});
            this.defaultFormat = doc.getData().getDefaultFormat();

            if ((this.partName != null)) {
                chart = new app.chart.data.ChartObject(doc, this.chartId);
                this.applyChartSettings(index, defaultStyle);

                if (index == 0) {
                    game.commonkit.CommonKit.setAttrValue(doc, this.chartId, 196608, 16197, -1);
                    game.commonkit.CommonKit.setAttrValue(doc, this.chartId, 196608, 16198, -1);
                }
            } 
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseResources();
        }

        return chart;
    }

    private void applyChartSettings(int mode, boolean defaultStyle) throws Exception {
        XmlPullParser reader = this.chartContext.openXmlParser(this.partName);

        if (reader == null) {
            return;
        } else {
            ThemeProperties oldParser = this.chartContext.props;

            if (this.listener != null) {
                this.chartContext.setProperties(this.listener);

                if (oldParser != null) {
                    this.listener.setParent(oldParser);
                }
            }

            this.initDefaults();

            if ((this.chartTheme == null) && (this.chartContext != null) && (this.chartContext.getAppType() == 29)) {
                game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 196608, 19, -210, 1);
                game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 196608, 27, -155, 1);
            }

            while (reader.next() != 1) {
                if (reader.getEventType() == 2) {
                    if (reader.equalsName("roundedCorners")) {
                        if (ColorMapReader.parseBooleanOrDefault(reader.getAttributeValue("val"), false)) {
                            this.flags |= 4;
                        }
                    } else if (reader.equalsName("pivotSource")) {
                        this.pivotSource = true;
                    } else if (reader.equalsName("chart")) {
                        this.parseChart(reader);
                    } else if (reader.equalsName("spPr")) {
                        this.parseShapeProperties(reader, 196608, -1, 27, 19);
                    } else if (reader.equalsName("userShapes")) {
                        String id = reader.getAttributeValueINS("id");

                        if (TextUtil.isNonEmpty(id)) {
                            String partName = this.chartContext.resolveRelativePath(this.owner, id, "application/vnd.openxmlformats-officedocument.drawingml.chartshapes+xml", 0);
                            this.labelText = partName;
                        }
                    }
                }
            }

            reader.close();

            if (this.chartType > 48) {
                this.chartType = 48;
            } else if (this.chartType < 1) {
                this.chartType = 2;
            }

            game.commonkit.CommonKit.setAttrValue(this.document, this.chartId, 196608, 16432, this.chartType - 1);

            if (game.commonkit.CommonKit.getAttr(this.document, this.chartId, 196608, 10, false) == Integer.MAX_VALUE) {
                int styleId = SprmUtil.indexOfStyle(this.chartProperties, this.defaultFormat);
                game.commonkit.CommonKit.setAttr(this.document, this.chartId, 196608, 10, styleId);
            }

            if (mode == 1) {
                this.fontScale2 = this.sheet.getViewSettings().getZoom() / 100.0F;
            }

            this.applyChartProperties(mode, defaultStyle);

            if (this.listener != null) {
                this.chartContext.setProperties(oldParser);
            }

            return;
        }
    }

    private void parseChart(XmlPullParser reader) throws Exception {
        boolean hasLegend = false;
        boolean hasFloor = false;
        boolean hasSideWall = false;
        boolean hasBackWall = false;

        while (reader.next() != 3 || !reader.equalsName("chart")) {
            if (reader.getEventType() == 2) {
                if (reader.equalsName("title")) {
                    this.parseTitle(reader, 0, null);
                } else if (reader.equalsName("autoTitleDeleted")) {
                    if ("1".equals(reader.getAttributeValue("val"))) {
                        int titleBits = game.commonkit.CommonKit.getAttrBits(this.document, this.chartId, 786432, 0, -187, false);
                        game.commonkit.CommonKit.setAttrBits(this.document, this.chartId, 786432, 0, -187, titleBits & 4);
                    }
                } else if (reader.equalsName("view3D")) {
                    this.parseView3D(reader);
                } else if (reader.equalsName("floor")) {
                    hasFloor = true;
                    boolean floorHasShape = false;

                    while (reader.next() != 3 || !reader.equalsName("floor")) {
                        if (reader.getEventType() == 2 && reader.equalsName("spPr")) {
                            floorHasShape = true;
                            game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 262144, 68, -210, 0);
                            this.parseShapeProperties(reader, 262144, 3, 74, 68);
                        }
                    }

                    if (!floorHasShape) {
                        if ((this.chartTheme == null) && (this.chartContext != null) && (this.chartContext.getAppType() == 29) && (this.hasLine)) {
                            game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 262144, 68, -210, 1);
                        } else {
                            game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 262144, 68, -210, 0);
                        }

                        int floorRecord = ChartUtil.createRangeRecord(this.document, 2, 1, 1, 9013641);
                        game.commonkit.CommonKit.setAttrBits(this.document, this.chartId, 262144, 3, 74, floorRecord);
                    }
                } else if (reader.equalsName("sideWall")) {
                    hasSideWall = true;
                    boolean sideWallHasShape = false;

                    while (reader.next() != 3 || !reader.equalsName("sideWall")) {
                        if (reader.getEventType() == 2 && reader.equalsName("spPr")) {
                            sideWallHasShape = true;
                            game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 262144, 69, -210, 0);
                            this.parseShapeProperties(reader, 262144, 2, 75, 69);
                        }
                    }

                    if (!sideWallHasShape) {
                        if ((this.chartTheme == null) && (this.chartContext != null) && (this.chartContext.getAppType() == 29) && (this.hasLine)) {
                            game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 262144, 69, -210, 1);
                        } else {
                            game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 262144, 69, -210, 0);
                        }
                    }
                } else if (reader.equalsName("backWall")) {
                    hasBackWall = true;
                    boolean backWallHasShape = false;

                    while (reader.next() != 3 || !reader.equalsName("backWall")) {
                        if (reader.getEventType() == 2 && reader.equalsName("spPr")) {
                            backWallHasShape = true;
                            game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 262144, 19, -210, 0);
                            this.parseShapeProperties(reader, 262144, 1, 27, 19);
                        }
                    }

                    if (!backWallHasShape) {
                        if ((this.chartTheme == null) && (this.chartContext != null) && (this.chartContext.getAppType() == 29) && (this.hasLine)) {
                            game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 262144, 19, -210, 1);
                        } else {
                            game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 262144, 19, -210, 0);
                        }
                    }
                } else if (reader.equalsName("plotArea")) {
                    this.parsePlotArea(reader);
                } else if (reader.equalsName("legend")) {
                    hasLegend = true;
                    this.parseLegend(reader);
                } else if (reader.equalsName("plotVisOnly")) {
                    int plotVisOnly = NumberParser.parseIntOrDefault(reader.getAttributeValue("val"), 1);
                    this.chartCount |= plotVisOnly;
                } else if (reader.equalsName("dispBlanksAs")) {
                    String blanksValue = reader.getAttributeValue("val");
                    int blanksIndex = BitFlags.getIndexByName(app.office.ooxml.ColorNames.DISP_BLANKS_AS, blanksValue);

                    if ((blanksIndex >= 0) && (blanksIndex < 3)) {
                        game.commonkit.CommonKit.setAttr(this.document, this.chartId, 196608, -196, blanksIndex);
                    }
                }
            }
        }

        if (!hasLegend) {
            game.commonkit.CommonKit.setAttr(this.document, this.chartId, 458752, -185, 0);
        }

        int chartKind = game.commonkit.CommonKit.getAttrIndex(this.document, this.chartId, 196608, 16209);
        int subType = chartKind & 65535;

        if ((chartKind >> 16 == 3) && ((subType == 1) || (subType == 3))) {
            if (hasFloor) {
                game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 262144, 68, -210, 0);
            }

            if (hasSideWall) {
                game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 262144, 69, -210, 0);
            }

            if (this.defaultValue == Integer.MAX_VALUE) {
                game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 196608, 58, -381, 15);
            }
        } else {
            if (!hasFloor) {
                game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 262144, 68, -210, this.blanksAsZero ? 0 : 1);
            }

            if (!hasSideWall) {
                game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 262144, 69, -210, this.blanksAsZero ? 0 : 1);
            }

            if (!hasBackWall && this.blanksAsZero) {
                game.commonkit.CommonKit.setAttrFlag(this.document, this.chartId, 262144, 19, -210, 0);
            }
        }
    }

}
