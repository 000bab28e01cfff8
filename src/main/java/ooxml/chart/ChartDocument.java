/*
 * Reads one OOXML chart part with a pull parser and writes its settings into a DoorData document
 * as CommonKit attributes, keyed by chartId, an attribute group, an item index and an attribute
 * id. call() is run twice: first a pre-scan of style, chart kinds, series count and external data
 * id, then the load of the linked workbook. render() and prepareCellData() spin on finished and
 * parse the part again through applyChartSettings, which goes through parseChart and parsePlotArea
 * into one parseChart per chart element and one parseSeries per series. Shared fields carry state
 * between these steps, applyChartProperties reconciles the result, and releaseResources drops the
 * collections.
 */
package ooxml.chart;

import emo.chart.control.ChartHelper;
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
import app.office.color.BitFlags;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.office.ooxml.ThemeLoader;
import app.office.ooxml.ChartTheme;
import app.drawing.reader.ObjectLayouter;
import app.style2.SprmUtil;
import app.attrs.StyleUtil;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import org.kxml2.io.XmlPullParser;
import game.commonkit.CellAttributes3;
import game.commonkit.CommonKit;
import app.editor.input.TextContent;
import app.doc.util.EditorHelper;
import app.editor.style.FormatUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.model.ChartGroup;
import app.office.ooxml.ColorNames;
import app.sheet.filter3.PartContext;
import app.office.common.ParseUtil;
import app.office.ooxml.ColorParser;
import app.res.strings.chart.ChartStrings;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.text.attrs.ParagraphElement;
import app.attrs.TextLeaf;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.numfmt.CellTextUtil;
import chart.render.ChartColors;
import game.commonkit.CellReferenceParser;
import app.cell.RangeArea;
import app.format.presets.FormatConstants;
import app.xml.nodes.NodeListParser;
import app.names.DefinedName;
import java.util.ArrayList;
import org.kxml2.io.KXmlParser;
import emo.doors.ImageObject2;
import app.docx.drawing.BlipFillParser;
import app.docx.drawing.DrawingUtils;
import app.docx.drawing.FillEffectReader;
import app.export.biff.SheetRecordParser;
import app.office.kit.KitUtil;
import app.office.ooxml.AttributeValues;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.file.print.PageSetup;
import app.attrs.RowSpanElement;
import app.text.run.FillStyle;
import app.chart.data.BorderEditor;
import app.numfmt.FormatResult;
import app.numfmt.NumberFormatter;
import app.format2.CellStyle2;
import app.attr.IntListAttr;
import app.office.ooxml.Relationship;
import app.office.labels.ChartDialogLabels;
import java.awt.Rectangle;
import java.util.Set;
import app.chart.data.ChartObject;
import app.office.ooxml.SlideTextParser;
import app.docx.drawing.DrawingXmlReader;
import app.ui.dialog.DialogConfig;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import java.io.FileNotFoundException;

public class ChartDocument implements Callable{

    /**
     * Path of the userShapes drawing part, resolved in applyChartSettings. importSource reads it
     * and sets it back to null, so getLabelText returns null once the drawing has been imported.
     */
    private String labelText;
    /**
     * Package-level context behind every parser, relationship lookup, theme, color model and font
     * table used here; all reads of the part go through its openXmlParser.
     */
    private DrawingContext chartContext;
    /**
     * Relationships of the chart part, read by the constructors that take a part name and null for
     * the others; the external data and theme override lookups check it and are skipped when it is
     * null.
     */
    private Relationships owner;
    /** Default format record. */
    private AttrTable defaultFormat;
    /**
     * Target of all CommonKit reads and writes for this chart; assigned in render() or
     * prepareCellData() and set to null by releaseResources().
     */
    private DoorData document;
    /**
     * First sheet of the loaded workbook, or the duplicate made by render(); used to resolve cell
     * references and to read cell contents such as the pivot total row.
     */
    private SheetContent sheet;
    /**
     * Editor of the external workbook that loadExternalWorkbook wrote into the session, or the
     * sheet editor of the render document. When it is null, prepareCellData takes the external
     * path with autoFormat set.
     */
    private CellEditor2 sheet2;
    /** Chart element ID. */
    private int chartId;
    /**
     * Character style made by the pre-scan with a 10 point size. initDefaults turns its scheme
     * color indexes into concrete colors, and applyChartSettings interns it as the chart's text
     * style (attribute 10) when the parse left that unset.
     */
    private CharacterStyle chartProperties;
    /**
     * Cleared at the start of prepareCellData. While it is set, readLevelLabels skips format code
     * handling and parseDataSource flags value sources without cache through deferCache, which
     * drops the series.
     */
    private boolean dirty;
    // 基本风格

	private int chartType = 2;
    /**
     * Incremented for every ser element during the pre-scan and decremented when parseSeries drops
     * a deferred series. It sizes the series array in applyChartProperties and selects the palette
     * band in getPaletteColor.
     */
    private int seriesCount;
    /** Series attributes by series index. */
    private Vector seriesList;
    /**
     * Per series slot, the reference bits collected by parseDataSource (1 name, 2 categories, 4
     * values, 8 bubble sizes). applyChartProperties writes them back to each series.
     */
    private IntList dataFormats;
    /**
     * Per series slot, the order value from the file, with -1 in padding slots.
     * applyChartProperties shifts the values until one is 0 and stores them as attribute 16244.
     */
    private IntList areaFormat;
    /**
     * Element 0 is the packed type of the first chart element, followed by its two or three axis
     * ids. parseAxis, parseTitle and parseDispUnits use it to tell primary from secondary axes and
     * to read the base type (element 0 >> 16).
     */
    private IntList primaryAxes;
    /**
     * Same layout as primaryAxes, recorded for the first chart element whose first axis id is not
     * among the primary ones; stays null for charts with a single axis pair.
     */
    private IntList secondaryAxes;
    /**
     * Chart-wide bits written as attribute -199: bit value 4 comes from roundedCorners, and bit 9
     * is tested in parsePlotArea before crossing values are scaled by a display unit.
     */
    private int flags;
    // 副坐标轴

	private int chartCount;
    /**
     * Multiplier applied to font sizes in parseRunProperties; 1 by default and set to the sheet
     * zoom percent divided by 100 when applyChartSettings runs in mode 1.
     */
    private float fontScale2 = 1f;
    /**
     * Label flags of a group-level dLbls element. parseChart copies them to every series of that
     * element that had no dLbls of its own, unless they are 0 or 64.
     */
    private int axisIndex;
    /**
     * Keys of trendlines in parse order. A trendline's position in it is stored as attribute -171,
     * and legend entries whose idx is at or beyond seriesCount index into it.
     */
    private IntList cellRange;
    /**
     * When set, formulas pass through its resolveSheetRefs and defined names in its connections,
     * call() sets finished after the pre-scan, and the docType 29 defaults for walls and the chart
     * area are skipped.
     */
    private PartContext chartTheme;
    /**
     * Set when the legend's spPr gives noFill or a fill; otherwise parseLegend sets the legend
     * fill state (-210 of attribute 19) to 1.
     */
    private boolean dirty2;
    /** When set, series formulas are only cached instead of being resolved. */
    private boolean autoFormat;
    /**
     * rotY from view3D, Integer.MAX_VALUE until one is read; parseChart uses it as the first slice
     * angle of a chart element that has no firstSliceAng.
     */
    private int minIndex = Integer.MAX_VALUE;
    /**
     * rotX from view3D; Integer.MAX_VALUE means none was read, in which case a 3D pie gets a
     * rotation of 15 at the end of parseChart(reader).
     */
    private int defaultValue = Integer.MAX_VALUE;
    /**
     * Result of ChartUtil.isBlanksAsZero after the latest chart element. It picks the attributes
     * that the plot area spPr goes to and the default fill states of floor, walls and plot area.
     */
    private boolean blanksAsZero;
    /**
     * Together with sheet2 set and hasStrRef clear, makes the second call() wait for finished2 and
     * then run applyDataPointStyles.
     */
    private boolean hasLinkedLabels;
    /**
     * Set in the pre-scan when a pieChart or ofPieChart element is met; together with
     * hasOtherChart it moves such a pie into the secondary group.
     */
    private boolean hasExplosion;
    /**
     * Set in the pre-scan when a doughnutChart element is met; parseChart uses it with
     * hasOtherChart to place the doughnut in the secondary group.
     */
    private boolean hasDataTable;
    /**
     * Set in the pre-scan when the part holds any chart kind other than pie, of-pie or doughnut,
     * or when it holds both a pie kind and a doughnut.
     */
    private boolean hasOtherChart;
    /**
     * Set by parseLabels when showPercent is on for a series or a point, and cleared after each
     * series. While it is set, readLevelLabels does not apply the cache format code to the series.
     */
    private boolean hasLegend;
    /**
     * Set when a series dLbls has a numFmt and cleared after each series; like hasLegend, it stops
     * readLevelLabels from applying the cache format code.
     */
    private boolean hasLayoutSeen;
    /**
     * Set to true at the start of parsePlotArea and cleared when the plot area's own spPr holds
     * any fill element. If it is still true afterwards, default plot area fill states are written.
     */
    private boolean hasFill;
    /**
     * Consulted for the docType 29 wall and plot area fill states and for re-anchoring imported
     * shapes in importSource.
     */
    private boolean hasLine;
    /**
     * With the next three fields, holds the plot area layout x, y, w and h as fractions of the
     * chart, -1 until parseLayout reads them. Axis titles and trendline labels are placed relative
     * to these values, and applyChartProperties stores them when all four lie in 0..1.
     */
    private float leftMargin = -1;
    private float borderWidth = -1;
    private float fontScale = -1;
    private float bottomMargin = -1;
    /**
     * Grey RGB value that parseLine uses for lines with no color of their own outside the series
     * group.
     */
    private int defaultTextColor = new Color(0x86, 0x86, 0x86).getRGB();
    private int fontColor;
    /**
     * dLblPos code of a group-level dLbls, -1 when none; parseChart copies it as attribute 16577
     * to series without labels.
     */
    private int labelPosition;
    private String refText;
    /**
     * Style index interned from a group-level dLbls txPr (objectType -1), -1 when none; parseChart
     * copies it as attribute 10 to series without labels.
     */
    private int anchorY;
    /** Line read for type -1. */
    private int angle;
    /**
     * Data point keys whose label offsets applyChartProperties negates so that they follow
     * reversed or crossing axes.
     */
    private IntList dataRefFormat;
    /**
     * Set by the constructor that takes a PackageParser. prepareCellData then returns false at
     * once, and blip fills get their image path resolved through the relationships.
     */
    private PackageParser externalSource;
    /**
     * Text style of each series' txPr, keyed by series index; parseRichText starts the text of
     * that series' data points from it.
     */
    private HashMap accentTextStyles;
    private HashMap backMarkerColors;
    /**
     * Theme override loaded for clrMapOvr during the pre-scan. applyChartSettings installs it on
     * the context for the duration of the parse, with the previous properties as its parent.
     */
    private ChartTheme listener;
    /**
     * Leader line state of the series being parsed: 1 when showLeaderLines is on, and reset to 0
     * for a series without leader line settings. parseSeries stores counter == 1 per chart index
     * in cacheF.
     */
    private int counter;
    /**
     * Four format codes: slots 0 and 1 for the primary axes, 2 and 3 for the secondary ones.
     * parseChart fills them from axisLabel1 and axisLabel2, and applyNumberFormat reads them for
     * linked axis formats.
     */
    private String[] axisNames;
    private String axisLabel1;
    /**
     * Format code of the first series' category cache. It is reset for each chart element and
     * moved into axisNames by parseChart.
     */
    private String axisLabel2;
    /**
     * Set when the chart-level text properties give a size. The chart title then gets 1.2 times
     * the base size instead of 18 points.
     */
    private boolean autoTitle;
    /**
     * Set when a chart-level txPr has been parsed into baseStyle; titles then take their default
     * size and weight from it.
     */
    private boolean autoTitle2;
    /**
     * Cleared at the start of parseLabels; a data point txPr is skipped while it is set.
     */
    private boolean hasDataLabels;
    /**
     * Series indexes in the order the series were stored; parseLegendEntries maps legend idx
     * values through it.
     */
    private IntList entryIndexMap;
    /**
     * True until the first series of the current chart element has been parsed. Only that series'
     * type becomes the element's type, and only its cache formats feed the axis labels.
     */
    private boolean builtinFormats;
    /** Whether the layout target was "inner". */
    private boolean innerLayout;
    /**
     * gapWidth of upDownBars per chart element index (default 150), written as -119 by parseChart.
     */
    private HashMap axisStyles;
    /**
     * Set when the part has a pivotSource element; a single-series chart then has a trailing total
     * row trimmed from its ranges in applyChartProperties.
     */
    private boolean pivotSource;
    /**
     * Labels of a multi-level category cache, level after level, with "&sxmk&" entries between
     * levels. parseDataSource uses them for categories when they hold more entries than the first
     * level.
     */
    private List customNames;
    /**
     * Set when a title's text came from a cell reference; parseTitle then still reads the txPr for
     * the title's style.
     */
    private boolean hasStrRef;
    /**
     * Set when leader lines are given in a series' dLbls; parseChart records the group-level
     * leader flag only while it is clear.
     */
    private boolean inExtList;
    private HashMap fillCache;
    private HashMap lineCache;
    private HashMap textCache;
    private HashMap fontCache;
    private HashMap colorCache;
    private HashMap markerCache;
    private HashMap effectCache;
    private HashMap layoutCache;
    /**
     * Indexes of the series of the current chart element that had no dLbls. parseChart copies the
     * group-level label settings to them; the list is cleared for each element.
     */
    private IntList dataLabelFormat;
    /**
     * Relationship id of the externalData element found by the pre-scan. parseRichText also clears
     * it before each text run and reads it afterwards.
     */
    private String externalDataId;
    /**
     * Session of the workbook loaded by loadExternalWorkbook; prepareCellData publishes its source
     * id when pendingFlag is set.
     */
    private Document2 attributes;
    /**
     * True when the externalData target is a file URL whose file exists. That file is then opened
     * directly, and references use sheet names.
     */
    private boolean externalRef;
    /**
     * Path of the chart part inside the package; render() returns no chart when it is null.
     */
    private String partName;
    /**
     * Set by call() once no further phase is needed. render() and prepareCellData() spin on it
     * before parsing, so call() has to run before them.
     */
    private volatile boolean finished;
    /**
     * Set by prepareCellData when it ends; the second call() phase may spin on it before applying
     * data point styles.
     */
    private volatile boolean finished2;
    /**
     * Counts calls to call(): 0 runs the pre-scan, and any later value loads the external
     * workbook.
     */
    private volatile int phase;
    /**
     * Chart host passed to prepareCellData; applyDataPointStyles takes its ChartObject from it.
     */
    private ShapeObject chartData;
    /**
     * Per series index, up to four formulas (name, categories, values, bubble sizes) that
     * applyDataPointStyles resolves against the loaded workbook.
     */
    private HashMap labelRanges;
    /**
     * Raw crossesAt values, indexed by the axis they apply to, which is the partner of the axis
     * that holds the element. parsePlotArea converts and stores them after all axes are read.
     */
    private String[] axisValues;
    private boolean hasOtherPointStyle;
    private boolean hasOtherStyle;
    private boolean hasBackMarker;
    /**
     * lang attribute of the last run properties parsed; reset at the start of each
     * parseRunProperties call.
     */
    private String chartTitleText;
    /**
     * Chart-level text style from the chartSpace txPr. Titles, labels and text bodies start from
     * clones of it.
     */
    private CharacterStyle baseStyle;
    private ChartGroup mainGroup;
    /**
     * Field runs from rich text, stored as {type, text} pairs and keyed by the index of the object
     * they belong to.
     */
    private HashMap fieldCache;
    private boolean hasRichText;
    /**
     * Set when the chart-level text properties carry a b attribute; titles then keep that weight
     * instead of being made bold.
     */
    private boolean hasBoldAttr;
    private HashMap attributeCache;
    private Vector elements;
    private int offset;
    private int secondaryMinIndex = Integer.MAX_VALUE;
    /**
     * Format code of the group-level labels; parseChart copies it to series without labels, and it
     * is reset for each chart element.
     */
    private String formulaText;
    /**
     * Group-level label fill from an spPr read with type -1: -2 for noFill, otherwise a fill
     * index, and -1 when none. parseChart copies it as attribute 67.
     */
    private int explosion;
    private boolean styleApplied;
    private HashMap extraValues;
    private HashMap labelFlags;
    private HashMap dropLineFormats;
    private HashMap hiLowLineFormats;
    private HashMap upBarFormats;
    private HashMap seriesLineFormats;
    /**
     * Set when the only series of a group gets the default series format; the band formats are
     * then not copied from the series fill.
     */
    private boolean bandsDisabled;
    /** Data label range caches keyed by series index. */
    private HashMap cacheA;
    /** Set when a value source has no cached data while the data is dirty. */
    private boolean deferCache;
    /** Explosion values keyed by group index. */
    private HashMap cacheE;
    /**
     * Leader line flag (counter == 1) per chart element index. For pies only the element's first
     * series sets it.
     */
    private HashMap cacheF;
    /** Series formulas (name, categories, values, bubble sizes) keyed by series index. */
    private HashMap cacheAv;
    private boolean basedOnClustered;
    private String axisLabel3;
    private boolean parsed;
    /**
     * Set when the legend's spPr carries a line; otherwise parseLegend gives the legend a default
     * shape format.
     */
    private boolean autoScale;
    /** Indices that received a manual layout of type 327680. */
    private IntList layoutIndexes;
    /**
     * cacheG, cacheH, cacheJ, cacheK and cacheL keep the first stroke, or fill and stroke pair,
     * read per index for drop lines, high-low lines, down bars, up bars and series lines.
     */
    private HashMap cacheG;
    private HashMap cacheH;
    private HashMap cacheJ;
    private HashMap cacheK;
    private HashMap cacheL;
    /**
     * Format code of a numFmt read with no group and no index, as in group-level labels.
     */
    private String lastFormat;
    private DoorData doorData;
    // Default data label flags used when neither the point nor its series sets them.
    private int dataLabelFlags;
    private int labelPosition2;
    private String captionText;
    private int labelPosition3;
    private int labelPosition4;
    // Map: (dataId << 16) | pointIndex -> Vector of {field type, field text}.
    private HashMap cacheX;
    private IntList dataLabelFormat2;
    private boolean hasPerPointColor;
    private IntList dataRefFormat2;
    private HashMap nameMap;
    private HashMap indexMap;
    private HashMap seriesMap;
    private HashMap pointMap;
    private HashMap labelMap;
    private HashMap fillMap;
    private HashMap lineMap;
    private HashMap markerMap;
    /**
     * When set, prepareCellData records the loaded workbook's source id as attribute 16698 and
     * asks the chart view to refresh that source.
     */
    private boolean pendingFlag;
    private HashMap refMap;

    /**
     * Constructor without a part name; render() then returns no chart.
     */
    public ChartDocument(DrawingContext context) {
        this.chartContext = context;
    }

    /**
     * Reads the part's relationships at once, so the pre-scan in call() can resolve theme
     * overrides and external data.
     */
    public ChartDocument(DrawingContext context, String file) {
        this.chartContext = context;
        partName = file;
        owner = context.readRelationshipsOf(partName);
    }

    /**
     * Also takes a part context. With it, call() sets finished after the pre-scan, and formulas
     * are resolved through its sheet references and defined names.
     */
    public ChartDocument(DrawingContext context, PartContext theme, String file) {
        this.chartContext = context;
        chartTheme = theme;
        partName = file;
        owner = context.readRelationshipsOf(partName);
    }

    /**
     * Chart data coming from a package parser: prepareCellData returns false for it, and blip
     * fills have their image path resolved.
     */
    public ChartDocument(DrawingContext context, PackageParser parser) {
        this.chartContext = context;
        externalSource = parser;
    }

    /**
     * Meant to be run twice: the first call pre-scans the part and reads the external data id, and
     * the second loads the linked workbook. finished is set after the first call when there is
     * nothing to load or a part context exists, and after the second call otherwise; readers of
     * the parsed data spin on it. Always returns null, and failures are only logged.
     */
    @Override
    public String call() {
        if (phase == 0) {
            phase++;

            try {
                externalDataId = readExternalDataId();
            } catch(Exception e) {
                ObjectLayouter.logException(e);
            }

            // Nothing further to load, so render() and prepareCellData() may start now.
            if (externalDataId == null || chartTheme != null) {
                finished = true;
            }

            AnimationListCell.setActive(false);
        } else {
            if (externalDataId != null) {
                try {
                    loadExternalWorkbook(externalDataId);

                    // Data point styles need the chart built by prepareCellData, which sets
                    // finished2 when it is done.
                    if (sheet2 != null && hasLinkedLabels && !hasStrRef) {
                        // busy-wait until the flag is raised from elsewhere
                        while (finished2 != true) {}

                        applyDataPointStyles();
                    }
                } catch(Exception ex) {
                    ObjectLayouter.logException(ex);
                }
            }

            // Set even when loading failed, so waiting readers are released.
            finished = true;
        }

        return null;
    }

    /**
     * Resets the per-parse collections before a full parse, then resolves what the pre-scan left
     * symbolic in chartProperties. With theme properties present, font and line scheme indexes
     * become concrete colors and are cleared, and theme East Asian font names are looked up in the
     * font table.
     */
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

        // No pre-scan style exists, so a 10 point default is used.
        if (this.chartProperties == null) {
            this.chartProperties = new CharacterStyle();
            this.chartProperties.applyFontSizeInt(10);
            this.chartProperties.setFontSizeSet(true);
        } else if (this.chartContext.props != null) {
            app.office.ooxml.ColorParser colorParser = this.chartContext.getModel();
            int fontScheme = this.chartProperties.getFontSchemeIdx();

            // -1 means a literal color was given; otherwise the scheme name is resolved and its
            // extra transform applied once.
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
                        // Clearing the index keeps the color from being resolved a second time.
                        this.chartProperties.setFontSchemeAndExtra(-1, null);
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
                        this.chartProperties.setLineSchemeIdxAndExtra(-1, null);
                    }
                }
            }

            String fontName = this.chartProperties.getAsiaFontName();

            if ("+mn-ea".equals(fontName) || "+mj-ea".equals(fontName)) {
                String newFontName = this.chartContext.getTable().resolveThemeFont(fontName);
                this.chartProperties.setAsiaFontName(newFontName);
            }
        } else {
            String fontName = this.chartProperties.getAsiaFontName();

            if ("+mn-ea".equals(fontName) || "+mj-ea".equals(fontName)) {
                this.chartProperties.setAsiaFontName(fontName);
            }
        }
    }

    /**
     * Pre-scan of the part. It records the style, chart kinds and series count, the theme override
     * and the chart-level text style, and returns the externalData relationship id or null. Events
     * follow XmlPullParser: 1 is the end of the document, 2 a start tag, 3 an end tag and 4 text.
     */
    private String readExternalDataId() throws Exception {
        XmlPullParser reader = this.chartContext.openXmlParser(this.partName);

        // A part that cannot be opened means there is no external data.
        if (reader == null) {
            return null;
        } else {
            // Fresh 10 point style for this part; the theme override is reset as well.
            this.chartProperties = new CharacterStyle();
            this.chartProperties.applyFontSizeInt(10);
            this.chartProperties.setFontSizeSet(true);
            this.listener = null;
            String id = null;

            while (reader.next() != 1) {
                if (reader.getEventType() == 2) {
                    if (reader.equalsName("style")) {
                        // The style value defaults to 2 when absent or unparsable.
                        this.chartType = NumberParser.parseInt(reader.getAttributeValue("val"), 2);
                    } else if (reader.equalsName("AlternateContent")) {
                        boolean o = false;

                        // Inside AlternateContent the Choice branch carries style values offset by
                        // 100 and the Fallback branch plain ones. For example, Choice val 102
                        // gives chartType 2; the last style element read wins.
                        while (reader.next() != 3 || !reader.equalsName("AlternateContent")) {
                            if (reader.getEventType() == 2) {
                                if (reader.equalsName("Choice")) {
                                    o = true;
                                } else if (reader.equalsName("Fallback")) {
                                    o = false;
                                } else if (reader.equalsName("style")) {
                                    if (o) {
                                        this.chartType = NumberParser.parseInt(reader.getAttributeValue("val"), 102) - 100;
                                    } else {
                                        this.chartType = NumberParser.parseInt(reader.getAttributeValue("val"), 2);
                                    }
                                }
                            }
                        }
                    } else {
                        String tmp;

                        if (reader.equalsName("clrMapOvr")) {
                            // A theme override is loaded only when the part has a themeOverride
                            // relationship with a target.
                            if (this.owner != null && ParseUtil.hasText(this.owner.findTargetsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/themeOverride"))) {
                                tmp = this.chartContext.resolveRelativePath(this.owner, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/themeOverride", "application/vnd.openxmlformats-officedocument.themeOverride+xml", 1);

                                if (ParseUtil.hasText(tmp)) {
                                    this.listener = (new ThemeLoader()).loadThemeFromPath(tmp);
                                }
                            }
                        } else if (reader.equalsName("chart")) {
                            while (reader.next() != 3 || !reader.equalsName("chart")) {
                                if (reader.getEventType() == 2) {
                                    tmp = reader.getNameINS();

                                    // Only elements whose name ends in Chart are counted; their
                                    // ser children add to seriesCount, and extLst subtrees are
                                    // skipped.
                                    if (tmp.endsWith("Chart")) {
                                        // Pie kinds set hasExplosion, a doughnut sets
                                        // hasDataTable, and anything else sets hasOtherChart;
                                        // meeting both a pie and a doughnut also sets
                                        // hasOtherChart. For example, pieChart followed by
                                        // barChart sets hasExplosion and hasOtherChart.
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
                            // Parsing the text body uses the shared color model, hence the lock on
                            // it.
                            synchronized (this.chartContext.getModel()) {
                                this.parseTextBody(reader, 196608, -1);
                            }
                        } else if (reader.equalsName("externalData")) {
                            id = reader.getAttributeValueINS("id");
                        } else if (reader.equalsName("chartData")) {
                            // chartData content is not needed for the pre-scan.
                            reader.skipSubTree();
                        }
                    }
                }
            }

            reader.close();
            return id;
        }
    }

    /**
     * Second phase of call(): loads the workbook named by the externalData relationship into the
     * session so that series formulas can be resolved against it. On return sheet2 is its sheet
     * editor, or null when the target is an unavailable external file, a .bin part, or no session
     * exists.
     */
    private void loadExternalWorkbook(String id) throws Exception {
        this.sheet2 = null;
        this.externalRef = false;

        if ((this.owner != null) && (id != null) && (this.chartContext.getSessionInfo() != null)) {
            String type = this.owner.getTargetModeById(id);
            String partName = this.owner.getTargetById(id);

            if ((partName != null) && partName.startsWith("file:///") && (partName.length() > 8)) {
                partName = partName.substring(8);

                // For network share paths with this prefix, the host must also answer within 2000
                // ms; any failure leaves externalRef false.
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

            // A missing external file ends the load with sheet2 still null.
            if (("External".equals(type)) && this.externalRef == false) {
                return;
            } else {
                String mainPartName = null;

                // An existing external file is opened directly, and an embedded one is resolved
                // relative to the chart part; with a package parser nothing is opened.
                if (this.externalSource == null) {
                    if (this.externalRef) {
                        mainPartName = partName;
                    } else {
                        mainPartName = this.chartContext.resolveRelativePath(this.owner, id, null, 0);
                    }
                }

                if ((mainPartName != null) && (!mainPartName.endsWith(".bin"))) {
                    // The lock on the shared context is held for the whole load. The active sheet
                    // index and sheet are saved before the workbook is written into the session
                    // and restored afterwards, so the load does not change which sheet is active.
                    synchronized (this.chartContext) {
                        DrawingContext pivotLoader = new DrawingContext(new File(mainPartName), 27, null);
                        pivotLoader.openSession();
                        pivotLoader.setVerified(true);
                        pivotLoader.setPendingResult(this.chartContext.getSessionInfo());
                        int oldSheetIdx = this.chartContext.getSessionInfo().getActiveSheetIndex();
                        CellEditor2 oldSheet = (CellEditor2)this.chartContext.getSessionInfo().getActiveSheet();
                        pivotLoader.writeToSession(this.chartContext.app, 2);
                        this.attributes = pivotLoader.getSessionInfo();
                        this.sheet2 = (CellEditor2)this.chartContext.getSessionInfo().getSheetEditor();
                        this.chartContext.getSessionInfo().setActiveSheetIndex(oldSheetIdx);
                        this.chartContext.getSessionInfo().setActiveSheet(oldSheet);
                        // The same path is also handed to the application's file opener.
                        this.chartContext.app.getFileOpener().loadFile(mainPartName);
                    }

                }
            }
        } 
    }

    /**
     * Run in the second call() phase after prepareCellData. It resolves each series' stored label
     * range formulas against the loaded workbook and writes them as reference attributes 16236 to
     * 16239, setting the same bits 1, 2, 4 and 8 that parseDataSource uses. It then recomputes the
     * series-order bit of chartCount and switches on auto scroll and auto update for the chart
     * object.
     */
    private void applyDataPointStyles() {
        if ((this.chartData != null) && (this.labelRanges != null)) {
            Document2 main = this.document.getBinder();
            // References are resolved against the workbook's first sheet.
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
                    textCount = ChartHelper.getFlags(labels);
                    int i = range.length;

                    // Slot j of the range array selects the attribute: 0 name, 1 categories, 2
                    // values, 3 bubble sizes.
                    for (int j = 0; j < i; j++) {
                        if (range[j] != null) {
                            SeriesRefAttr seriesRef = this.parseFormulaRef(range[j]);

                            // References with error bits (393216, which is 0x60000) or to an
                            // unknown sheet (65536) are skipped, and their flag bit stays clear.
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

                                ChartHelper.setRefAttr(labels, ref, this.document, this.chartId, seriesRef);
                            }
                        }
                    }

                    ChartHelper.setFlags(labels, textCount);
                }
            }

            // Bit 256 is cleared and set again only when the series order check holds and there is
            // more than one series.
            this.chartCount &= 0xfeff;

            if ((ChartHelper.checkSeriesOrder(this.document, this.chartId)) && (this.seriesCount > 1)) {
                this.chartCount |= 256;
            }

            game.commonkit.CommonKit.setAttribute(this.document, this.chartId, 196608, -197, this.chartCount);
            pointStyle.getLayoutOptions().setAutoScroll(true);
            pointStyle.getLayoutOptions().setAutoUpdate(true);
        }
    }

    /**
     * Spins until call() has set finished, then parses the whole part into doc. It returns the
     * chart object, or null when there is no part name or parsing failed. index is passed to
     * applyChartSettings as its mode, and index 0 also resets attributes 16197 and 16198 to -1.
     * The finally block releases the parse state, so the collections are gone afterwards.
     */
    public app.chart.data.ChartObject render(DoorData doc, int index, boolean defaultStyle) {
        // busy-wait until call() has finished its work
        while (this.finished != true) {}

        app.chart.data.ChartObject chart = null;

        try {
            this.document = doc;
            // The duplicate of the render document serves as the sheet for resolving references.
            this.sheet = (SheetContent)(doc.duplicate());
            this.sheet2 = (CellEditor2)this.sheet.getSheet();
            this.chartId = doc.indexOfAll(new FlagsAttr[]{new FlagsAttr()});
            this.defaultFormat = doc.getBinder().getDefaultFormat();

            if ((this.partName != null)) {
                chart = new app.chart.data.ChartObject(doc, this.chartId);
                this.applyChartSettings(index, defaultStyle);

                if (index == 0) {
                    game.commonkit.CommonKit.setAttribute(doc, this.chartId, 196608, 16197, -1);
                    game.commonkit.CommonKit.setAttribute(doc, this.chartId, 196608, 16198, -1);
                }
            } 
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            this.releaseResources();
        }

        return chart;
    }

    /**
     * Full parse of the part into document. It installs the theme override, resets state with
     * initDefaults, dispatches the top-level elements, then stores the chart type and text style
     * and runs applyChartProperties. Mode 1 takes the sheet zoom as font scale and lets
     * applyChartProperties size the chart from the page setup.
     */
    private void applyChartSettings(int mode, boolean defaultStyle) throws Exception {
        XmlPullParser reader = this.chartContext.openXmlParser(this.partName);

        if (reader == null) {
            return;
        } else {
            ChartTheme oldParser = this.chartContext.props;

            // The override is in effect only while parsing; its parent is the previous properties,
            // so unset values fall through to them.
            if (this.listener != null) {
                this.chartContext.setProperties(this.listener);

                if (oldParser != null) {
                    this.listener.setParent(oldParser);
                }
            }

            // initDefaults must come before the loop, because the parse methods append to the
            // lists it creates.
            this.initDefaults();

            // For docType 29 with no part context, the chart area starts with the -210 state of
            // attribute 19 and the -155 state of attribute 27 both set to 1.
            if ((this.chartTheme == null) && (this.chartContext != null) && (this.chartContext.docType == 29)) {
                game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 196608, 19, -210, 1);
                game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 196608, 27, -155, 1);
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

                        if (ParseUtil.hasText(id)) {
                            // The userShapes part path is kept for importSource.
                            String partName = this.chartContext.resolveRelativePath(this.owner, id, "application/vnd.openxmlformats-officedocument.drawingml.chartshapes+xml", 0);
                            this.labelText = partName;
                        }
                    }
                }
            }

            reader.close();

            // Clamp into 1..48: 60 becomes 48 and 0 becomes 2. The stored value is one less.
            if (this.chartType > 48) {
                this.chartType = 48;
            } else if (this.chartType < 1) {
                this.chartType = 2;
            }

            game.commonkit.CommonKit.setAttribute(this.document, this.chartId, 196608, 16432, this.chartType - 1);

            // The pre-scan style becomes the chart's text style only when the parse set none.
            if (game.commonkit.CommonKit.getStyleValueWithOption(this.document, this.chartId, 196608, 10, false) == Integer.MAX_VALUE) {
                int styleId = SprmUtil.indexOfStyle(this.chartProperties, this.defaultFormat);
                game.commonkit.CommonKit.setAttribute(this.document, this.chartId, 196608, 10, styleId);
            }

            if (mode == 1) {
                this.fontScale2 = this.sheet.getViewSettings().getZoom() / 100.0F;
            }

            this.applyChartProperties(mode, defaultStyle);

            // Restores the properties that were active before the override.
            if (this.listener != null) {
                this.chartContext.setProperties(oldParser);
            }

            return;
        }
    }

    /**
     * Handles the chart element: title, autoTitleDeleted, view3D, floor and walls, plot area,
     * legend, plotVisOnly and dispBlanksAs. Afterwards it hides the legend when none was present,
     * and it sets wall and floor fill states depending on whether the chart is a 3D pie and on
     * blanksAsZero. The local hasLegend is separate from the field of the same name.
     */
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
                        // Keeps only bit value 4 of the chart title flags, clearing the text bit;
                        // for example, 7 becomes 4.
                        int titleBits = game.commonkit.CommonKit.getItemAttr(this.document, this.chartId, 786432, 0, -187, false);
                        game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 786432, 0, -187, titleBits & 4);
                    }
                } else if (reader.equalsName("view3D")) {
                    this.parseView3D(reader);
                } else if (reader.equalsName("floor")) {
                    hasFloor = true;
                    // A floor with spPr gets fill state 0 and has its line and fill parsed into
                    // attributes 74 and 68 of item 3; without spPr it gets a default state and
                    // line record.
                    boolean floorHasShape = false;

                    while (reader.next() != 3 || !reader.equalsName("floor")) {
                        if (reader.getEventType() == 2 && reader.equalsName("spPr")) {
                            floorHasShape = true;
                            game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 262144, 68, -210, 0);
                            this.parseShapeProperties(reader, 262144, 3, 74, 68);
                        }
                    }

                    if (!floorHasShape) {
                        if ((this.chartTheme == null) && (this.chartContext != null) && (this.chartContext.docType == 29) && (this.hasLine)) {
                            game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 262144, 68, -210, 1);
                        } else {
                            game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 262144, 68, -210, 0);
                        }

                        // Default floor line: a ChartUtil range record with mode 2, dash 1, width
                        // style 1 and a fixed color value, the same argument order that parseLine
                        // uses.
                        int floorRecord = ChartUtil.createRangeRecord(this.document, 2, 1, 1, 9013641);
                        game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 262144, 3, 74, floorRecord);
                    }
                } else if (reader.equalsName("sideWall")) {
                    hasSideWall = true;
                    boolean sideWallHasShape = false;

                    // The side wall is item 2, with its line in 75 and its fill in 69.
                    while (reader.next() != 3 || !reader.equalsName("sideWall")) {
                        if (reader.getEventType() == 2 && reader.equalsName("spPr")) {
                            sideWallHasShape = true;
                            game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 262144, 69, -210, 0);
                            this.parseShapeProperties(reader, 262144, 2, 75, 69);
                        }
                    }

                    if (!sideWallHasShape) {
                        if ((this.chartTheme == null) && (this.chartContext != null) && (this.chartContext.docType == 29) && (this.hasLine)) {
                            game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 262144, 69, -210, 1);
                        } else {
                            game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 262144, 69, -210, 0);
                        }
                    }
                } else if (reader.equalsName("backWall")) {
                    hasBackWall = true;
                    boolean backWallHasShape = false;

                    // The back wall is item 1, with its line in 27 and its fill in 19.
                    while (reader.next() != 3 || !reader.equalsName("backWall")) {
                        if (reader.getEventType() == 2 && reader.equalsName("spPr")) {
                            backWallHasShape = true;
                            game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 262144, 19, -210, 0);
                            this.parseShapeProperties(reader, 262144, 1, 27, 19);
                        }
                    }

                    if (!backWallHasShape) {
                        if ((this.chartTheme == null) && (this.chartContext != null) && (this.chartContext.docType == 29) && (this.hasLine)) {
                            game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 262144, 19, -210, 1);
                        } else {
                            game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 262144, 19, -210, 0);
                        }
                    }
                } else if (reader.equalsName("plotArea")) {
                    this.parsePlotArea(reader);
                } else if (reader.equalsName("legend")) {
                    hasLegend = true;
                    this.parseLegend(reader);
                } else if (reader.equalsName("plotVisOnly")) {
                    // plotVisOnly defaults to 1 and is ORed into chartCount; a value of 0 leaves
                    // chartCount unchanged.
                    int plotVisOnly = NumberParser.parseInt(reader.getAttributeValue("val"), 1);
                    this.chartCount |= plotVisOnly;
                } else if (reader.equalsName("dispBlanksAs")) {
                    String blanksValue = reader.getAttributeValue("val");
                    int blanksIndex = BitFlags.indexOf(app.office.ooxml.ColorNames.BLANK_DISPLAY_TYPES, blanksValue);

                    // Only the first three display-blanks names are stored; an unknown name gives
                    // -1 and is ignored.
                    if ((blanksIndex >= 0) && (blanksIndex < 3)) {
                        game.commonkit.CommonKit.setAttribute(this.document, this.chartId, 196608, -196, blanksIndex);
                    }
                }
            }
        }

        if (!hasLegend) {
            game.commonkit.CommonKit.setAttribute(this.document, this.chartId, 458752, -185, 0);
        }

        int chartKind = game.commonkit.CommonKit.read(this.document, this.chartId, 196608, 16209);
        int subType = chartKind & 65535;

        // A pie (base type 3) with sub type 1 or 3 clears the fill state of a floor and side wall
        // that were present, and gets rotation 15 when no rotX was read.
        if ((chartKind >> 16 == 3) && ((subType == 1) || (subType == 3))) {
            if (hasFloor) {
                game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 262144, 68, -210, 0);
            }

            if (hasSideWall) {
                game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 262144, 69, -210, 0);
            }

            if (this.defaultValue == Integer.MAX_VALUE) {
                game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 196608, 58, -381, 15);
            }
        } else {
            // Other charts: a missing floor or side wall gets state 0 when blanksAsZero holds and
            // 1 otherwise; a missing back wall gets 0 only when blanksAsZero holds.
            if (!hasFloor) {
                game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 262144, 68, -210, this.blanksAsZero ? 0 : 1);
            }

            if (!hasSideWall) {
                game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 262144, 69, -210, this.blanksAsZero ? 0 : 1);
            }

            if (!hasBackWall && this.blanksAsZero) {
                game.commonkit.CommonKit.setSubValue(this.document, this.chartId, 262144, 19, -210, 0);
            }
        }
    }


    /**
     * Reads a title element. type 0 is the chart title, 1 to 4 the axis titles (axis type + 1), 9
     * the series axis and 5 to 8 display unit labels; pos is the axis position. objFlag starts at
     * 1 and is stored as -187: bit value 1 is toggled once text is stored, and 4 when spPr has an
     * effect. Missing text gets placeholder text, and a missing style gets a default derived from
     * baseStyle.
     */
    private void parseTitle(XmlPullParser xpp, int type, String pos) throws Exception {
        int objFlag = 1;
        boolean hasTx = false;
        // Reset so that parseTx can report whether the text came from a cell reference.
        hasStrRef = false;
        while (xpp.next() != 3 || !xpp.equalsName("title")) {
            if (xpp.getEventType() == 2) {
                if (xpp.equalsName("tx")) {
                    hasTx = true;
                    objFlag = parseTx(xpp, 786432, type, objFlag);
                } else if (xpp.equalsName("layout")) {
                    parseLayout(xpp, 786432, type);
                } else if (xpp.equalsName("overlay")) {
                    if (type == 0) {
                        // overlay defaults to on and is stored only for the chart title.
                        if (ColorMapReader.parseBooleanOrDefault(xpp.getAttributeValue("val"), true)) {
                            CommonKit.setAttribute(document, chartId, 196608, 16606, 1);
                        } else {
                            CommonKit.setAttribute(document, chartId, 196608, 16606, 0);
                        }
                    }
                } else if (xpp.equalsName("spPr")) {
                    if (parseShapeProperties(xpp, 786432, type, 27, 19)) {
                        objFlag ^= 4;
                    }
                } else if (xpp.equalsName("txPr") && (!hasTx || hasStrRef) && !parseRichText(xpp, 786432, type)) {
                    objFlag ^= 1;
                }
            }
        }
        // No style index yet, so one is derived. Without a chart-level txPr the chart title is 18
        // points and every title is bold. With one, the chart title gets 1.2 times the base size
        // when the chart txPr gave a size (10 becomes 12) or 18 otherwise, and is bold unless the
        // chart txPr set b; axis titles keep the base style.
        if (CommonKit.getItemAttr(document, chartId, 786432, type, 10, false) == Integer.MAX_VALUE) {
            CharacterStyle style = (CharacterStyle) this.baseStyle.clone();
            if (!this.autoTitle2) {
                if (type == 0) {
                    style.setFontSize(18.0f);
                    style.setFontSizeSet(true);
                }
                style.setFontStyleInt(style.getFontStyleInt() | 1);
                style.setFontStyleSet(true);
            } else if (type == 0) {
                if (!this.autoTitle) {
                    style.setFontSize(18.0f);
                } else {
                    style.setFontSize((style.getFontSize() * 12.0f) / 10.0f);
                }
                style.setFontSizeSet(true);
                if (!this.hasBoldAttr) {
                    style.setFontStyleInt(style.getFontStyleInt() | 1);
                    style.setFontStyleSet(true);
                }
            }
            int fmt = FormatUtil.getAttrIndex(style, this.defaultFormat);
            CommonKit.setSubValue(this.document, this.chartId, 786432, type, 10, fmt);
        }
        // Axis titles whose text bit is still set get placeholder text, or a single space when a
        // tx element was present.
        if (type != 0 && BitFlags.isSet(objFlag, 0)) {
            objFlag ^= 1;
            String text2 = String.valueOf(ChartStrings.PREFIXES[0]) + ChartStrings.LABELS[0] + "\n";
            if (hasTx) {
                text2 = " \n";
            }
            TextLeaf leaf = new TextLeaf(CommonKit.read(this.document, this.chartId, 786432, type, 10), text2.toCharArray(), this.document);
            ChartUtil.setObjectValue(this.document, this.chartId, 786432, type, leaf);
        } else if (type == 0 && BitFlags.isSet(objFlag, 0) && hasTx) {
            objFlag ^= 1;
            TextLeaf leaf2 = new TextLeaf(CommonKit.read(this.document, this.chartId, 786432, type, 10), " \n".toCharArray(), this.document);
            ChartUtil.setObjectValue(this.document, this.chartId, 786432, type, leaf2);
        }
        CommonKit.setSubValue(this.document, this.chartId, 786432, type, -187, objFlag);
        // Titles of vertical axes without an alignment record are rotated 90 degrees. cat2 is the
        // base type of the owning chart: for horizontal bars (base 1) the category axis titles (1,
        // 3) are vertical, for all other kinds the value axis titles (2, 4).
        if (CommonKit.read(this.document, this.chartId, 786432, type, 26) == -1 && ("l".equalsIgnoreCase(pos) || "r".equalsIgnoreCase(pos))) {
            int cat = 0;
            if (this.primaryAxes != null) {
                cat = this.primaryAxes.get(0);
            }
            if (type == 3 || type == 4) {
                cat = 0;
                if (this.secondaryAxes != null) {
                    cat = this.secondaryAxes.get(0);
                }
            }
            int cat2 = cat >> 16;
            if ((cat2 == 1 && (type == 1 || type == 3)) || (cat2 != 1 && (type == 2 || type == 4))) {
                CommonKit.setSubAttr(this.document, this.chartId, 786432, type, 26, -255, 90);
            }
        }
    }

    /**
     * Turns bodyPr attributes into an alignment record (attribute 26) of the given group and item.
     * rot is read in 60000ths of a degree and negated, so rot="-2700000" gives 45; vert and anchor
     * are indexes into the name tables.
     */
    private void parseBodyPr(XmlPullParser xpp, int scope, int target) {
        if (scope == -1 && target == -1) {
            return;
        }
        // Chart-level bodies and bodies without attributes store nothing, except that data point
        // bodies get a default record with rotation 0.
        if (scope == 196608 || xpp.getAttributeCount() <= 0) {
            if (scope == 327680) {
                int cat = ChartUtil.createBodyPr(this.document, 0, 100, 0, 0, 1, 1);
                CommonKit.setSubValue(this.document, this.chartId, scope, target, 26, cat);
                return;
            }
            return;
        }
        int degree = 0;
        int vt = 0;
        int anchor = 1;
        int anchorBegin = 1;
        int ignore = 0;
        int len = xpp.getAttributeCount();
        int i = 0;
        while (i < len) {
            String sign = xpp.getAttributeName(i);
            if ("rot".equals(sign)) {
                degree = -NumberParser.parseInt(xpp.getAttributeValue(i), 0);
                degree /= 60000;
            } else if ("vert".equals(sign)) {
                vt = BitFlags.indexOf(ColorNames.VERT_TYPES, xpp.getAttributeValue(i));
            } else if ("anchor".equals(sign)) {
                anchor = BitFlags.indexOf(ColorNames.ANCHOR_VALUES, xpp.getAttributeValue(i));
            } else if ("anchorCtr".equals(sign)) {
                if (ColorMapReader.parseBooleanOrDefault(xpp.getAttributeValue(i), true)) {
                    anchorBegin = 1;
                }
            } else {
                ignore++;
            }
            i++;
        }
        // When every attribute was unknown, no record is written.
        if (ignore != len) {
            int horzOverflow = 0;
            // horzOverflow is 1 for unrotated vertical text, and vertOverflow is 1 for horizontal
            // text rotated beyond 360.
            if (degree == 0 && vt != 0) {
                horzOverflow = 1;
            }
            int vertOverflow = 0;
            if (degree > 360 && vt == 0) {
                vertOverflow = 1;
            }
            int sp = ChartUtil.createBodyPr(this.document, vertOverflow, 100, horzOverflow, degree, anchorBegin, anchor);
            // target -1 writes the group-level record, any other value the item's record.
            if (target == -1) {
                CommonKit.setAttribute(this.document, this.chartId, scope, 26, sp);
            } else {
                CommonKit.setSubValue(this.document, this.chartId, scope, target, 26, sp);
            }
        }
    }

    /**
     * Reads the tx element of a title and returns objFlag with the text bit toggled when text was
     * stored: always for strRef, and for rich only when parseRichText reports stored text. A cell
     * reference also sets hasStrRef.
     */
    private int parseTx(XmlPullParser xpp, int scope, int type, int objFlag) throws Exception {
        while (!(xpp.next() == 3 && xpp.equalsName("tx"))) {
            if (xpp.getEventType() == 2) {
                if (xpp.equalsName("strRef")) {
                    parseStrRef(xpp, 786432, type);
                    objFlag ^= 1;
                    this.hasStrRef = true;
                } else if (xpp.equalsName("rich") && !parseRichText(xpp, 786432, type)) {
                    objFlag ^= 1;
                }
            }
        }
        return objFlag;
    }

    /**
     * Turns a rich or txPr text body into stored text for one object. Paragraphs, runs, breaks and
     * fields become runs of a new WpDocument paragraph, and the result depends on the run count
     * rc. Several runs store a TextContent and return false; exactly one run with text stores a
     * plain TextLeaf and returns false; no text stores only a style index and returns true.
     */
    private boolean parseRichText(XmlPullParser xpp, int scope, int type) throws Exception {
        DocumentModel innerDoc;
        synchronized (this.chartContext) {
            innerDoc = new WpDocument(this.document, 19);
        }
        ParagraphElement paragraph = (ParagraphElement) TextEditUtil.createParagraph(innerDoc, this.document, 1);
        int main = paragraph.getMainIndex();
        CellFormat format = innerDoc.getMainStory();
        CharacterStyle paraCs = null;
        AttributeSet2 firstRun = null;
        AttributeSet2 lastRun = null;
        CharacterStyle lastCs = null;
        // Default style: titles follow the same size and weight rules as parseTitle, and axis and
        // series axis titles (1 to 4, 9) are made bold unless the chart text set b. Data point
        // text starts from the text style of its series, found by type >> 16.
        CharacterStyle pCs = (CharacterStyle) this.baseStyle.clone();
        if (scope == 786432) {
            if (!this.autoTitle2) {
                if (type == 0) {
                    pCs.setFontSize(18.0f);
                    pCs.setFontSizeSet(true);
                }
                pCs.setFontStyleInt(pCs.getFontStyleInt() | 1);
                pCs.setFontStyleSet(true);
            } else if (type == 0) {
                if (!this.autoTitle) {
                    pCs.setFontSize(18.0f);
                } else {
                    pCs.setFontSize((pCs.getFontSize() * 12.0f) / 10.0f);
                }
                pCs.setFontSizeSet(true);
                if (!this.hasBoldAttr) {
                    pCs.setFontStyleInt(pCs.getFontStyleInt() | 1);
                    pCs.setFontStyleSet(true);
                }
            } else if ((type == 1 || type == 2 || type == 3 || type == 4 || type == 9) && !this.hasBoldAttr) {
                pCs.setFontStyleInt(pCs.getFontStyleInt() | 1);
                pCs.setFontStyleSet(true);
            }
        } else if (scope == 327680 && this.accentTextStyles.size() > 0) {
            int index = type >> 16;
            if (this.accentTextStyles.get(index) != null) {
                pCs = (CharacterStyle) ((CharacterStyle) this.accentTextStyles.get(index)).clone();
            }
        }
        boolean first = true;
        int rc = 0;
        StringBuffer textBuffer = new StringBuffer();
        // The enclosing element's name (rich or txPr) marks where the body ends.
        String pTag = xpp.getNameINS();
        while (true) {
            if (xpp.next() == 3 && xpp.equalsName(pTag)) {
                break;
            }
            if (xpp.getEventType() == 2) {
                if (xpp.equalsName("bodyPr")) {
                    parseBodyPr(xpp, scope, type);
                } else {
                    // The first paragraph writes a start run at slot 0, and each later paragraph
                    // first appends a newline run; two paragraphs of one run each therefore end
                    // with rc 3.
                    if (xpp.equalsName("p")) {
                        paraCs = (CharacterStyle) pCs.clone();
                        // firstRun holds the first paragraph's attributes and is reused for the
                        // newline runs.
                        if (firstRun == null) {
                            firstRun = EditorHelper.applyAttributes(format, new AttributeSet2(), paraCs);
                        }
                        if (first) {
                            TextRun run = TextEditUtil.createStartRun(innerDoc, firstRun, 0L, 0L);
                            this.document.setRun(main, 0, run);
                        } else {
                            textBuffer.append("\n");
                            rc = appendRun(innerDoc, firstRun, main, rc, "\n");
                        }
                        while (true) {
                            if (xpp.next() == 3 && xpp.equalsName("p")) {
                                break;
                            } else if (xpp.getEventType() == 2) {
                                // Alignment comes only from the first paragraph, and only for
                                // trendline labels, titles, series and data points.
                                if (xpp.equalsName("pPr") && first && (scope == 851968 || scope == 786432 || scope == 655360 || scope == 327680)) {
                                    String alin = xpp.getAttributeValue("algn");
                                    if (alin != null) {
                                        int algin = BitFlags.indexOf(ColorNames.ALIGN_TYPES, alin);
                                        if (algin != -1) {
                                            CommonKit.setSubAttr(this.document, this.chartId, scope, type, 26, -259, algin);
                                        }
                                    }
                                } else if (xpp.equalsName("defRPr")) {
                                    // pCs is updated in place by parseRunProperties, so a defRPr
                                    // also shapes the defaults of later paragraphs.
                                    paraCs = parseRunProperties(xpp, pCs, scope);
                                } else if (xpp.equalsName("r")) {
                                    lastCs = (CharacterStyle) paraCs.clone();
                                    String text2 = null;
                                    // Cleared before each run; when it is set afterwards, it is
                                    // parsed as an index and stored on the run.
                                    this.externalDataId = null;
                                    while (true) {
                                        if (xpp.next() == 3 && xpp.equalsName("r")) {
                                            break;
                                        } else if (xpp.getEventType() == 2) {
                                            if (xpp.equalsName("rPr")) {
                                                lastCs = parseRunProperties(xpp, lastCs, scope);
                                            } else if (xpp.equalsName("t") && xpp.next() == 4) {
                                                // Text of the run's t element. Without one,
                                                // appendRun adds no run.
                                                text2 = xpp.getText();
                                            }
                                        }
                                    }
                                    textBuffer.append(text2);
                                    lastRun = EditorHelper.applyAttributes(format, new AttributeSet2(), lastCs);
                                    if (this.externalDataId != null) {
                                        int id = BitFlags.parseIndex(this.externalDataId);
                                        if (id > -1) {
                                            format.setValue268(lastRun, id);
                                        }
                                    }
                                    rc = appendRun(innerDoc, lastRun, main, rc, text2);
                                } else if (xpp.equalsName("br")) {
                                    lastCs = (CharacterStyle) paraCs.clone();
                                    while (true) {
                                        if (xpp.next() == 3 && xpp.equalsName("br")) {
                                            break;
                                        } else if (xpp.getEventType() == 2 && xpp.equalsName("rPr")) {
                                            lastCs = parseRunProperties(xpp, lastCs, scope);
                                        }
                                    }
                                    // A break becomes character 11 in its own run, distinct from
                                    // the newline between paragraphs.
                                    textBuffer.append((char) 11);
                                    lastRun = EditorHelper.applyAttributes(format, new AttributeSet2(), lastCs);
                                    rc = appendRun(innerDoc, lastRun, main, rc, String.valueOf((char) 11));
                                } else if (xpp.equalsName("fld")) {
                                    String text3 = xpp.getAttributeValue("type");
                                    lastCs = (CharacterStyle) paraCs.clone();
                                    String proxyFieldValue = null;
                                    while (true) {
                                        if (xpp.next() == 3 && xpp.equalsName("fld")) {
                                            break;
                                        } else if (xpp.getEventType() == 2) {
                                            if (xpp.equalsName("rPr")) {
                                                lastCs = parseRunProperties(xpp, lastCs, scope);
                                            } else if (xpp.equalsName("t") && xpp.next() == 4) {
                                                proxyFieldValue = xpp.getText();
                                            }
                                        }
                                    }
                                    // The field's type and shown text are appended to the list
                                    // kept for this object index in fieldCache.
                                    Vector vector;
                                    if (this.fieldCache == null) {
                                        this.fieldCache = new HashMap();
                                        vector = new Vector();
                                    } else {
                                        vector = (Vector) this.fieldCache.get(type);
                                        if (vector == null) {
                                            vector = new Vector();
                                        }
                                    }
                                    vector.add(new String[]{text3, proxyFieldValue});
                                    this.fieldCache.put(type, vector);
                                    textBuffer.append(proxyFieldValue);
                                    lastRun = EditorHelper.applyAttributes(format, new AttributeSet2(), lastCs);
                                    rc = appendRun(innerDoc, lastRun, main, rc, proxyFieldValue);
                                }
                            }
                        }
                        first = false;
                    }
                }
            }
        }
        // Several runs are kept as a text content, a single run as a plain text leaf
        if (rc > 1) {
            // A final newline run closes the text before the paragraph is attached and stored.
            appendRun(innerDoc, firstRun, main, rc, "\n");
            paragraph.attachTo(innerDoc);
            TextContent doc = new TextContent(this.document, 19);
            doc.setParagraph(paragraph, null);
            ChartUtil.setObjectValue(this.document, this.chartId, scope, type, doc);
            return false;
        } else if (rc != 1 || textBuffer.length() <= 0) {
            if (lastCs == null && paraCs != null) {
                lastCs = paraCs;
            }
            if (lastCs != null) {
                int fmt = FormatUtil.getAttrIndex(lastCs, this.defaultFormat);
                CommonKit.setSubValue(this.document, this.chartId, scope, type, 10, fmt);
            }
            return true;
        } else {
            textBuffer.append("\n");
            if (lastCs == null && paraCs != null) {
                lastCs = paraCs;
            }
            // Exactly one run: its slots are cleared and the text plus a newline is stored as a
            // leaf. The format comes from the run's attribute row, else the style, else the
            // chart's attribute 10.
            this.document.setRun(main, 0, null);
            this.document.setRun(main, 1, null);
            int fmt2 = 0;
            if (lastRun != null) {
                fmt2 = this.defaultFormat.findAttrRow(lastRun.asText(null), 268435470);
            } else if (lastCs != null) {
                fmt2 = FormatUtil.getAttrIndex(lastCs, this.defaultFormat);
            } else {
                fmt2 = CommonKit.read(this.document, this.chartId, 196608, 10);
            }
            TextLeaf leaf = new TextLeaf(fmt2, textBuffer.toString().toCharArray(), this.document);
            CommonKit.setSubValue(this.document, this.chartId, scope, type, 10, fmt2);
            ChartUtil.setObjectValue(this.document, this.chartId, scope, type, leaf);
            return false;
        }
    }

    /**
     * Reads the tx of a data label: the cached value of a cell reference or rich text. Returns at
     * the tx end tag.
     */
    private void parseSeriesText(XmlPullParser xpp, int scope, int type) throws Exception {
        while (true) {
            if (xpp.next() == 3 && xpp.equalsName("tx")) {
                return;
            }
            if (xpp.getEventType() == 2) {
                if (xpp.equalsName("strRef")) {
                    parseStrRef(xpp, scope, type);
                } else if (xpp.equalsName("rich")) {
                    this.hasRichText = true;
                    parseRichText(xpp, scope, type);
                }
            }
        }
    }

    /**
     * Stores the cached value of a strRef as a one-line TextLeaf. Titles get a derived style: an
     * 18 point bold chart title without chart txPr, and otherwise 1.2 times the base size, bold
     * when the style has no explicit weight. Other objects reuse the chart's attribute 10, and
     * empty values store nothing.
     */
    private void parseStrRef(XmlPullParser xpp, int scope, int type) throws Exception {
        int defFormat;
        while (true) {
            if (xpp.next() == 3 && xpp.equalsName("strRef")) {
                return;
            }
            if (xpp.getEventType() == 2 && xpp.equalsName("v") && xpp.next() == 4) {
                String text = xpp.getText();
                if (ParseUtil.hasText(text)) {
                    String text2 = String.valueOf(text) + "\n";
                    int defFormat2 = CommonKit.read(this.document, this.chartId, 196608, 10);
                    CharacterStyle charStyle = (CharacterStyle) this.baseStyle.clone();
                    if (scope == 786432) {
                        if (!this.autoTitle2) {
                            if (type == 0) {
                                charStyle.setFontSize(18);
                                charStyle.setFontSizeSet(true);
                            }
                            charStyle.setFontStyleInt(charStyle.getFontStyleInt() | 1);
                            charStyle.setFontStyleSet(true);
                        } else if (type == 0) {
                            charStyle.setFontSize((charStyle.getFontSize() * 12.0f) / 10.0f);
                            charStyle.setFontSizeSet(true);
                            if (!charStyle.isFontStyleSet()) {
                                charStyle.setFontStyleInt(charStyle.getFontStyleInt() | 1);
                                charStyle.setFontStyleSet(true);
                            }
                        }
                        defFormat = FormatUtil.getAttrIndex(charStyle, this.defaultFormat);
                    } else {
                        defFormat = defFormat2;
                    }
                    TextLeaf leaf = new TextLeaf(defFormat, text2.toCharArray(), this.document);
                    CommonKit.setSubValue(this.document, this.chartId, scope, type, 10, defFormat);
                    ChartUtil.setObjectValue(this.document, this.chartId, scope, type, leaf);
                }
            }
        }
    }

    /**
     * Stores text as a run at slot runCount + 1 of the paragraph and returns the new count; null
     * or empty text leaves both the count and the paragraph unchanged.
     */
    private int appendRun(DocumentModel doc, AttributeSet2 surface, int main, int runCount, String text) {
        if (text == null || text.length() == 0) {
            return runCount;
        }
        TextRun run = TextEditUtil.createTextRun(doc, surface, text.toCharArray());
        this.document.setRun(main, runCount + 1, run);
        return runCount + 1;
    }

    /**
     * Reads the plot area: layout, each chart element in document order (numbered from 0), axes,
     * data table and spPr. Axes and crossing values depend on what the chart elements stored, and
     * the schema places chart elements before axes. Afterwards it writes the default plot area
     * fill states and converts the raw crossesAt values.
     */
    private void parsePlotArea(XmlPullParser xpp) throws Exception {
        int numOfCharts = 0;
        // Stays true unless the plot area's own spPr has a fill element.
        this.hasFill = true;
        while (xpp.next() != 3 || !xpp.equalsName("plotArea")) {
            if (xpp.getEventType() == 2) {
                if (xpp.equalsName("layout")) {
                    // The plot area layout fills leftMargin, borderWidth, fontScale and
                    // bottomMargin, which axis titles and trendline labels read later.
                    parseLayout(xpp, 262144, -1);
                } else if (xpp.equalsName("bar3DChart") || xpp.equalsName("pieChart")
                        || xpp.equalsName("pie3DChart") || xpp.equalsName("ofPieChart")
                        || xpp.equalsName("barChart") || xpp.equalsName("scatterChart")
                        || xpp.equalsName("areaChart") || xpp.equalsName("area3DChart")
                        || xpp.equalsName("doughnutChart") || xpp.equalsName("radarChart")
                        || xpp.equalsName("bubbleChart") || xpp.equalsName("surfaceChart")
                        || xpp.equalsName("surface3DChart") || xpp.equalsName("stockChart")
                        || xpp.equalsName("lineChart") || xpp.equalsName("line3DChart")) {
                    parseChart(xpp, numOfCharts);
                    numOfCharts++;
                    // Refreshed after each chart element; the later spPr and the final defaults
                    // depend on it.
                    this.blanksAsZero = ChartUtil.isBlanksAsZero(this.document, this.chartId);
                } else if (xpp.equalsName("catAx") || xpp.equalsName("valAx") || xpp.equalsName("serAx") || xpp.equalsName("dateAx")) {
                    if (xpp.equalsName("serAx")) {
                        // Packed chart type: the base in the high 16 bits, the sub type in the low
                        // 4 bits tested here. For example, a surface (base 13), any sub type 6, or
                        // an area with sub type 3 keeps the series axis.
                        int pos = CommonKit.read(this.document, this.chartId, 196608, 16209);
                        int typeAxe = pos >> 16;
                        int ps = pos & 15;
                        // A series axis is read only for the chart kinds that show one
                        if (typeAxe != 13 && ps != 6 && (typeAxe != 5 || ps != 3)) {
                            continue;
                        }
                    }
                    parseAxis(xpp);
                } else if (xpp.equalsName("dTable")) {
                    parseDataTable(xpp);
                } else if (xpp.equalsName("spPr")) {
                    boolean hasFill2 = CommonKit.read(this.document, this.chartId, 196608, 16209) >> 16 == 3;
                    if (!this.blanksAsZero || hasFill2) {
                        parseShapeProperties(xpp, 262144, -1, 27, 19);
                    } else {
                        parseShapeProperties(xpp, 262144, -1, 72, 66);
                    }
                }
            }
        }
        // Plot area without its own fill. With status 29, no part context and hasLine, the fill
        // state is 1. With a part context, or status 28 and hasLine, pies and doughnuts get 0 and
        // other kinds a white solid fill with state 2. Otherwise the state is 0, and the line
        // state is set to 0 in every case.
        if (this.hasFill && !this.blanksAsZero) {
            if (this.chartTheme == null && this.chartContext != null && this.chartContext.getStatus() == 29 && this.hasLine) {
                CommonKit.setSubValue(this.document, this.chartId, 262144, 19, -210, 1);
            } else if (this.chartTheme != null || (this.chartTheme == null && this.chartContext != null && this.chartContext.getStatus() == 28 && this.hasLine)) {
                int chartType2 = CommonKit.read(this.document, this.chartId, 196608, 16209) >> 16;
                if (chartType2 == 3 || chartType2 == 6) {
                    CommonKit.setSubValue(this.document, this.chartId, 262144, 19, -210, 0);
                } else {
                    CommonKit.setAttribute(this.document, this.chartId, 262144, 19, CellAttributes3.setSolidFill(this.defaultFormat, 268435479, -1, false, -1, new Color(255, 255, 255), 0));
                    CommonKit.setSubValue(this.document, this.chartId, 262144, 19, -210, 2);
                }
            } else {
                CommonKit.setSubValue(this.document, this.chartId, 262144, 19, -210, 0);
            }
            CommonKit.setSubValue(this.document, this.chartId, 262144, 27, -155, 0);
        }
        // Converts the crossesAt values by the kind of axis they belong to, read from the -189
        // bits set by parseAxis. Value axes (bit value 1) store a double and clear bit value 16 of
        // -140; date axes (4) without auto crossing flip 0x8000 and store an int; the rest store a
        // float.
        if (this.axisValues != null) {
            for (int i = 0; i < 4; i++) {
                if (this.axisValues[i] != null) {
                    double v = NumberParser.parseDouble(this.axisValues[i], Double.NaN);
                    if (!Double.isNaN(v)) {
                        int f = CommonKit.read(this.document, this.chartId, 131072, i, -189);
                        if (BitFlags.isSet(f, 0)) {
                            int pow = CommonKit.read(this.document, this.chartId, 131072, i, 29, -140);
                            if (BitFlags.isSet(pow, 4)) {
                                pow ^= 16;
                            }
                            // On value axes with display unit 1..9 the value is scaled by
                            // 10^(unit+1), unless bit 9 of flags is set; for example, unit 2 turns
                            // 1.5 into 1500.
                            if ((i == 1 || i == 3) && !BitFlags.isSet(this.flags, 9)) {
                                int scale = CommonKit.read(this.document, this.chartId, 131072, i, 29, -138);
                                if (scale > 0 && scale <= 9) {
                                    v *= Math.pow(10.0d, (double) (scale + 1));
                                }
                            }
                            CommonKit.setDoubleAttr(this.document, this.chartId, 131072, i, 139, v);
                            CommonKit.setSubAttr(this.document, this.chartId, 131072, i, 29, -140, pow);
                        } else if (BitFlags.isSet(f, 2) && !BitFlags.isSet(f, 16)) {
                            int numFlags = CommonKit.read(this.document, this.chartId, 131072, i, 29, -140) ^ 32768;
                            CommonKit.setSubAttr(this.document, this.chartId, 131072, i, 29, -140, numFlags);
                            CommonKit.setSubAttr(this.document, this.chartId, 131072, i, 29, -475, (int) v);
                        } else {
                            CommonKit.setGroupFloatAttr(this.document, this.chartId, 131072, i, 29, -137, (float) v);
                        }
                    }
                }
            }
        }
    }

    // Parses one chart element of a chart part: its kind and grouping, its series and axis
    // references, and then writes the matching chart settings to the document.
    private void parseChart(final XmlPullParser parser, final int chartIndex) throws Exception {
        // The element name, such as barChart, picks the base type and also marks the end of the
        // loop.
        final String start = parser.getNameINS();
        int axisId1 = -1;
        int axisId2 = -1;
        int axisId3 = -1;
        this.axisLabel1 = null;
        this.axisLabel2 = null;
        boolean varyColors = false;
        int overlap = Integer.MAX_VALUE;
        int gapWidth = Integer.MAX_VALUE;
        int gapDepth = Integer.MAX_VALUE;
        // Starts from rotY of view3D, so a 3D rotation serves as the first slice angle unless
        // firstSliceAng is given.
        int firstSliceAngle = this.minIndex;
        int holeSize = Integer.MAX_VALUE;
        String splitType = null;
        double splitPos = 0.0;
        int secondPieSize = Integer.MAX_VALUE;
        this.axisIndex = 0;
        this.labelPosition = -1;
        this.anchorY = -1;
        this.formulaText = null;
        this.explosion = -1;
        this.angle = -1;
        int bandFormatIndex = -1;
        this.builtinFormats = true;
        int bubbleScale = 100;
        String showNegBubbles = "1";
        String sizeRepresents = "area";
        boolean hasSeriesLines = false;
        boolean hasDropLines = false;
        boolean hasHiLowLines = false;
        boolean hasUpDownBars = false;
        int serCount = 0;
        String valueFormat = null;
        int type = 0;
        int baseType = 0;
        int subType = 0;
        final IntList seriesIds = new IntList();
        if (this.dataLabelFormat == null) {
            this.dataLabelFormat = new IntList();
        }
        else {
            this.dataLabelFormat.clear();
        }
        this.bandsDisabled = false;
        // Initial base and sub type from the element name. barChart starts as base 0 and becomes 1
        // when barDir is bar; pie3DChart gives base 3 sub 1, surfaceChart base 13 sub 2, and
        // bar3DChart base 0 sub 3.
        if ("bar3DChart".equals(start)) {
            subType = 3;
        }
        else if ("lineChart".equals(start) || "line3DChart".equals(start)) {
            baseType = 2;
            if ("line3DChart".equals(start)) {
                subType = 6;
            }
        }
        else if ("pieChart".equals(start) || "pie3DChart".equals(start) || "ofPieChart".equals(start)) {
            baseType = 3;
            if ("pie3DChart".equals(start)) {
                subType = 1;
            }
            else if ("ofPieChart".equals(start)) {
                subType = 2;
            }
        }
        else if ("scatterChart".equals(start)) {
            baseType = 4;
        }
        else if ("areaChart".equals(start) || "area3DChart".equals(start)) {
            baseType = 5;
            if ("area3DChart".equals(start)) {
                subType = 3;
            }
        }
        else if ("doughnutChart".equals(start)) {
            baseType = 6;
        }
        else if ("radarChart".equals(start)) {
            baseType = 7;
        }
        else if ("bubbleChart".equals(start)) {
            baseType = 8;
        }
        else if ("stockChart".equals(start)) {
            baseType = 9;
        }
        else if ("surfaceChart".equals(start) || "surface3DChart".equals(start)) {
            baseType = 13;
            if ("surfaceChart".equals(start)) {
                subType = 2;
            }
        }
        // Each branch handles one child and continues. grouping and similar children adjust
        // subType, so their effect depends on the base type set by earlier children, and the
        // schema orders barDir before grouping.
        while (parser.next() != 3 || !parser.equalsName(start)) {
            if (parser.getEventType() == 2) {
                if (!parser.equalsName("grouping")) {
                    if (!parser.equalsName("radarStyle")) {
                        if (!parser.equalsName("scatterStyle")) {
                            if (!parser.equalsName("barDir")) {
                                if (!parser.equalsName("ofPieType")) {
                                    if (!parser.equalsName("wireframe")) {
                                        if (!parser.equalsName("varyColors")) {
                                            if (!parser.equalsName("ser")) {
                                                if (!parser.equalsName("dLbls")) {
                                                    if (!parser.equalsName("gapWidth")) {
                                                        if (!parser.equalsName("gapDepth")) {
                                                            if (!parser.equalsName("shape")) {
                                                                if (!parser.equalsName("firstSliceAng")) {
                                                                    if (!parser.equalsName("holeSize")) {
                                                                        if (!parser.equalsName("splitType")) {
                                                                            if (!parser.equalsName("splitPos")) {
                                                                                if (!parser.equalsName("secondPieSize")) {
                                                                                    if (!parser.equalsName("serLines")) {
                                                                                        if (!parser.equalsName("overlap")) {
                                                                                            if (!parser.equalsName("bubbleScale")) {
                                                                                                if (!parser.equalsName("showNegBubbles")) {
                                                                                                    if (!parser.equalsName("sizeRepresents")) {
                                                                                                        if (!parser.equalsName("dropLines")) {
                                                                                                            if (!parser.equalsName("hiLowLines")) {
                                                                                                                if (!parser.equalsName("upDownBars")) {
                                                                                                                    if (!parser.equalsName("bandFmts")) {
                                                                                                                        if (!parser.equalsName("bandFmt")) {
                                                                                                                            if (!parser.equalsName("axId")) {
                                                                                                                                if (!parser.equalsName("extLst")) {
                                                                                                                                    continue;
                                                                                                                                }
                                                                                                                                parser.skipSubTree();
                                                                                                                                continue;
                                                                                                                            }
                                                                                                                            // The first three axId values are kept; a fourth
                                                                                                                            // replaces the third.
                                                                                                                            final int axisId = NumberParser.toInt(parser.getAttributeValue("val"));
                                                                                                                            if (axisId1 == -1) {
                                                                                                                                axisId1 = axisId;
                                                                                                                                continue;
                                                                                                                            }
                                                                                                                            if (axisId2 == -1) {
                                                                                                                                axisId2 = axisId;
                                                                                                                                continue;
                                                                                                                            }
                                                                                                                            axisId3 = axisId;
                                                                                                                            continue;
                                                                                                                        }
                                                                                                                        else {
                                                                                                                            // Each bandFmt writes its spPr to band item idx of
                                                                                                                            // the data point group and counts up
                                                                                                                            // bandFormatIndex. After a bandFmts element with no
                                                                                                                            // bandFmt children, the index stays 0.
                                                                                                                            int bandFmtIdx = 0;
                                                                                                                            while (parser.next() != 3 || !parser.equalsName("bandFmt")) {
                                                                                                                                if (parser.getEventType() == 2) {
                                                                                                                                    if (parser.equalsName("idx")) {
                                                                                                                                        bandFmtIdx = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                                                                                                                                    }
                                                                                                                                    else if (parser.equalsName("spPr")) {
                                                                                                                                        this.parseShapeProperties(parser, 327680, bandFmtIdx, 74, 68);
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                            ++bandFormatIndex;
                                                                                                                            continue;
                                                                                                                        }
                                                                                                                    }
                                                                                                                    else {
                                                                                                                        bandFormatIndex = 0;
                                                                                                                        continue;
                                                                                                                    }
                                                                                                                }
                                                                                                                else {
                                                                                                                    hasUpDownBars = true;
                                                                                                                    while (parser.next() != 3 || !parser.equalsName("upDownBars")) {
                                                                                                                        if (parser.getEventType() == 2) {
                                                                                                                            if (parser.equalsName("gapWidth")) {
                                                                                                                                final int gWidth = NumberParser.parseInt(parser.getAttributeValue("val"), 150);
                                                                                                                                if (this.axisStyles == null) {
                                                                                                                                    this.axisStyles = new HashMap<>();
                                                                                                                                }
                                                                                                                                this.axisStyles.put(chartIndex, gWidth);
                                                                                                                            }
                                                                                                                            else if (parser.equalsName("upBars")) {
                                                                                                                                this.parseShapeProperties(parser, 196608, chartIndex, 78, 63);
                                                                                                                            }
                                                                                                                            else if (parser.equalsName("downBars")) {
                                                                                                                                this.parseShapeProperties(parser, 196608, chartIndex, 81, 64);
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                    continue;
                                                                                                                }
                                                                                                            }
                                                                                                            else {
                                                                                                                hasHiLowLines = true;
                                                                                                                // High-low lines have only a line record, attribute
                                                                                                                // 77.
                                                                                                                this.parseShapeProperties(parser, 196608, chartIndex, 77, -1);
                                                                                                                continue;
                                                                                                            }
                                                                                                        }
                                                                                                        else {
                                                                                                            hasDropLines = true;
                                                                                                            // Drop lines have only a line record, attribute 186.
                                                                                                            this.parseShapeProperties(parser, 196608, chartIndex, 186, -1);
                                                                                                            continue;
                                                                                                        }
                                                                                                    }
                                                                                                    else {
                                                                                                        sizeRepresents = parser.getAttributeValue("val");
                                                                                                        continue;
                                                                                                    }
                                                                                                }
                                                                                                else {
                                                                                                    showNegBubbles = parser.getAttributeValue("val");
                                                                                                    continue;
                                                                                                }
                                                                                            }
                                                                                            else {
                                                                                                bubbleScale = NumberParser.parseInt(parser.getAttributeValue("val"), 100);
                                                                                                continue;
                                                                                            }
                                                                                        }
                                                                                        else {
                                                                                            // overlap, gapWidth, gapDepth, holeSize,
                                                                                            // secondPieSize and firstSliceAng hold
                                                                                            // Integer.MAX_VALUE when absent or unparsable, which
                                                                                            // skips their write after the loop.
                                                                                            overlap = NumberParser.parseInt(parser.getAttributeValue("val"), Integer.MAX_VALUE);
                                                                                            continue;
                                                                                        }
                                                                                    }
                                                                                    else {
                                                                                        hasSeriesLines = true;
                                                                                        // Series lines use attribute 79, or 80 when the type
                                                                                        // read so far has sub type 5.
                                                                                        int serID = 79;
                                                                                        if ((type & 0xFFFF) == 0x5) {
                                                                                            serID = 80;
                                                                                        }
                                                                                        this.parseShapeProperties(parser, 196608, chartIndex, serID, -1);
                                                                                        continue;
                                                                                    }
                                                                                }
                                                                                else {
                                                                                    secondPieSize = NumberParser.parseInt(parser.getAttributeValue("val"), Integer.MAX_VALUE);
                                                                                    continue;
                                                                                }
                                                                            }
                                                                            else {
                                                                                splitPos = NumberParser.parseDouble(parser.getAttributeValue("val"), 0.0);
                                                                                continue;
                                                                            }
                                                                        }
                                                                        else {
                                                                            splitType = parser.getAttributeValue("val");
                                                                            continue;
                                                                        }
                                                                    }
                                                                    else {
                                                                        holeSize = NumberParser.parseInt(parser.getAttributeValue("val"), Integer.MAX_VALUE);
                                                                        continue;
                                                                    }
                                                                }
                                                                else {
                                                                    firstSliceAngle = NumberParser.parseInt(parser.getAttributeValue("val"), Integer.MAX_VALUE);
                                                                    continue;
                                                                }
                                                            }
                                                            else {
                                                                // shape: cone, pyramid and cylinder map to base
                                                                // types 11, 12 and 10, with the sub type shifted
                                                                // down by 3 unless it is 6. For example, a stacked
                                                                // bar3DChart (sub 4) with cone becomes 720896 + 1.
                                                                if (baseType == 0) {
                                                                    subType = ((subType == 6) ? 6 : (subType - 3));
                                                                }
                                                                final String v = parser.getAttributeValue("val");
                                                                if ("cone".equals(v)) {
                                                                    type = 720896 + subType;
                                                                    continue;
                                                                }
                                                                if ("pyramid".equals(v)) {
                                                                    type = 786432 + subType;
                                                                    continue;
                                                                }
                                                                if ("cylinder".equals(v)) {
                                                                    type = 655360 + subType;
                                                                    continue;
                                                                }
                                                                continue;
                                                            }
                                                        }
                                                        else {
                                                            gapDepth = NumberParser.parseInt(parser.getAttributeValue("val"), Integer.MAX_VALUE);
                                                            continue;
                                                        }
                                                    }
                                                    else {
                                                        gapWidth = NumberParser.parseInt(parser.getAttributeValue("val"), Integer.MAX_VALUE);
                                                        continue;
                                                    }
                                                }
                                                else {
                                                    // Group-level labels: their flags, position and text
                                                    // style land in fields for parseChart to copy, and
                                                    // the returned separator is passed to the later
                                                    // series.
                                                    valueFormat = this.parseLabels(parser, -1, -1);
                                                    if (!this.inExtList && this.labelFlags != null) {
                                                        this.labelFlags.put(chartIndex, this.counter == 1);
                                                        continue;
                                                    }
                                                    continue;
                                                }
                                            }
                                            else {
                                                // The chart code packs the base type in the high 16 bits and the sub type in the low ones.
                                                final int seriesType = this.parseSeries(parser, chartIndex, (baseType << 16) | subType, valueFormat, varyColors, seriesIds);
                                                // Only the first series' type becomes the element's
                                                // type; later series keep their own type in
                                                // attribute 16243.
                                                if (this.builtinFormats) {
                                                    type = seriesType;
                                                }
                                                this.builtinFormats = false;
                                                // Per-series label state is cleared so that the next
                                                // series starts clean.
                                                this.hasLegend = false;
                                                this.hasLayoutSeen = false;
                                                ++serCount;
                                                continue;
                                            }
                                        }
                                        else {
                                            varyColors = "1".equalsIgnoreCase(parser.getAttributeValue("val"));
                                            continue;
                                        }
                                    }
                                    else {
                                        // wireframe on adds 1 to the sub type.
                                        if ("1".equals(parser.getAttributeValue("val"))) {
                                            ++subType;
                                            continue;
                                        }
                                        continue;
                                    }
                                }
                                else {
                                    if ("bar".equalsIgnoreCase(parser.getAttributeValue("val"))) {
                                        // ofPieType bar sets the sub type to 5.
                                        subType = 5;
                                        continue;
                                    }
                                    continue;
                                }
                            }
                            else {
                                if ("bar".equals(parser.getAttributeValue("val"))) {
                                    baseType = 1;
                                    continue;
                                }
                                continue;
                            }
                        }
                        else {
                            final String scatterStyle = parser.getAttributeValue("val");
                            // scatterStyle adds 1 for lineMarker, 2 for line, 3 for smoothMarker
                            // and 4 for smooth to the sub type.
                            if ("lineMarker".equals(scatterStyle)) {
                                ++subType;
                                continue;
                            }
                            if ("line".equals(scatterStyle)) {
                                subType += 2;
                                continue;
                            }
                            if ("smoothMarker".equals(scatterStyle)) {
                                subType += 3;
                                continue;
                            }
                            if ("smooth".equals(scatterStyle)) {
                                subType += 4;
                                continue;
                            }
                            continue;
                        }
                    }
                    else {
                        final String radarStyle = parser.getAttributeValue("val");
                        // radarStyle adds 1 for marker and 2 for filled.
                        if ("marker".equals(radarStyle)) {
                            ++subType;
                            continue;
                        }
                        if ("filled".equals(radarStyle)) {
                            subType += 2;
                            continue;
                        }
                        continue;
                    }
                }
                else {
                    // grouping: bar, column, line and area types add 1 for stacked and 2 for
                    // percentStacked, and for base 0 standard sets sub type 6. For example, a
                    // stacked bar3DChart (sub 3) becomes 4, and barChart with barDir bar and
                    // percentStacked becomes base 1 sub 2.
                    final String grouping = parser.getAttributeValue("val");
                    if (baseType == 0) {
                        if ("stacked".equals(grouping)) {
                            ++subType;
                            continue;
                        }
                        if ("percentStacked".equals(grouping)) {
                            subType += 2;
                            continue;
                        }
                        if ("standard".equals(grouping)) {
                            subType = 6;
                            continue;
                        }
                        continue;
                    }
                    else if (baseType == 1) {
                        if ("stacked".equals(grouping)) {
                            ++subType;
                            continue;
                        }
                        if ("percentStacked".equals(grouping)) {
                            subType += 2;
                            continue;
                        }
                        continue;
                    }
                    else if (baseType == 2 && baseType != 6) {
                        if ("stacked".equals(grouping)) {
                            ++subType;
                            continue;
                        }
                        if ("percentStacked".equals(grouping)) {
                            subType += 2;
                            continue;
                        }
                        continue;
                    }
                    else {
                        if (baseType != 5) {
                            continue;
                        }
                        if ("stacked".equalsIgnoreCase(grouping)) {
                            ++subType;
                            continue;
                        }
                        if ("percentStacked".equalsIgnoreCase(grouping)) {
                            subType += 2;
                            continue;
                        }
                        continue;
                    }
                }
            }
        }
        // Stock charts take their type from the series count: 3 series give 589824 and 4 give
        // 589825. As the second chart element they become 589826 and 589827.
        if (baseType == 9) {
            if (serCount == 3) {
                type = 589824;
            }
            else if (serCount == 4) {
                type = 589825;
            }
        }
        if (type == 589824 && chartIndex == 1) {
            type = 589826;
        }
        else if (type == 589825 && chartIndex == 1) {
            type = 589827;
        }
        // Only the first chart element, or a stock type as the second element, sets the chart-wide
        // type 16209.
        if (chartIndex == 0 || (chartIndex == 1 && (type == 589826 || type == 589827))) {
            CommonKit.setAttribute(this.document, this.chartId, 196608, 16209, type);
        }
        final int temp = type >> 16;
        final int subType2 = type & 0xFFFF;
        // Cone, pyramid and cylinder types are also written to every series of the element.
        if (temp >= 10 && temp <= 12) {
            for (int count = seriesIds.size(), i = 0; i < count; ++i) {
                CommonKit.setSubValue(this.document, this.chartId, 655360, seriesIds.get(i), 16243, type);
            }
        }
        // Primary or secondary: an element whose first axis id is not among the primary axis ids
        // (searched from index 1) is secondary, and the first such element records secondaryAxes.
        // The first element with axes records primaryAxes, and an element without axes is
        // secondary once secondary axes exist.
        boolean isPrimaryChart = true;
        if (axisId1 == -1) {
            if (this.secondaryAxes != null) {
                isPrimaryChart = false;
            }
        }
        else if (this.primaryAxes != null) {
            int index = -1;
            for (int count2 = this.primaryAxes.size(), j = 1; j < count2; ++j) {
                if (axisId1 == this.primaryAxes.get(j)) {
                    index = j;
                }
            }
            if (index == -1) {
                isPrimaryChart = false;
                if (this.secondaryAxes == null) {
                    this.secondaryAxes = new IntList();
                    this.secondaryAxes.add(type);
                    this.secondaryAxes.add(axisId1);
                    this.secondaryAxes.add(axisId2);
                    if (axisId3 != -1) {
                        this.secondaryAxes.add(axisId3);
                    }
                }
            }
        }
        else {
            this.primaryAxes = new IntList();
            this.primaryAxes.add(type);
            this.primaryAxes.add(axisId1);
            this.primaryAxes.add(axisId2);
            if (axisId3 != -1) {
                this.primaryAxes.add(axisId3);
            }
        }
        // In parts that mix pie and doughnut, the pie kinds or the doughnut go to the secondary
        // group, and any pie that is not the first element is secondary.
        if (this.hasOtherChart && ("ofPieChart".equalsIgnoreCase(start) || "pieChart".equalsIgnoreCase(start)) && this.hasExplosion && !this.hasDataTable) {
            isPrimaryChart = false;
        }
        else if (this.hasOtherChart && "doughnutChart".equalsIgnoreCase(start) && this.hasDataTable) {
            isPrimaryChart = false;
        }
        else if (type >> 16 == 3 && chartIndex != 0) {
            isPrimaryChart = false;
        }
        if (!isPrimaryChart) {
            // Series of a secondary element get -180 set to 0.
            for (int count3 = seriesIds.size(), j = 0; j < count3; ++j) {
                CommonKit.setSubValue(this.document, this.chartId, 655360, seriesIds.get(j), -180, 0);
            }
        }
        // Format codes from the caches go to axisNames slots 0 and 1 for the primary chart and to
        // 2 and 3 for the secondary one.
        this.axisNames[(isPrimaryChart ? 0 : 2)] = this.axisLabel1;
        this.axisNames[(isPrimaryChart ? 1 : 3)] = this.axisLabel2;
        // Group-level settings go to item 58 for the primary chart and to item 59 for the
        // secondary one.
        final int subID = isPrimaryChart ? 58 : 59;
        if ("bubbleChart".equalsIgnoreCase(start)) {
            // Bubble settings: sizeRepresents w gives 1 and anything else 0, the scale is clamped
            // to 0..300, and showNegBubbles 1 gives 1.
            if ("w".equalsIgnoreCase(sizeRepresents)) {
                CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -534, 1);
            }
            else {
                CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -534, 0);
            }
            if (bubbleScale < 0) {
                bubbleScale = 0;
            }
            else if (bubbleScale > 300) {
                bubbleScale = 300;
            }
            CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -533, bubbleScale);
            if ("1".equalsIgnoreCase(showNegBubbles)) {
                CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -532, 1);
            }
            else {
                CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -532, 0);
            }
        }
        if (varyColors) {
            CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -458, 1);
        }
        else {
            CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -458, 0);
        }
        if (overlap != Integer.MAX_VALUE) {
            CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -132, overlap);
        }
        if (gapWidth != Integer.MAX_VALUE) {
            // Pie-of-pie sub types 2 and 5 store gapWidth as -112; all other kinds store it as
            // -133.
            if (temp == 3 && (subType2 == 2 || subType2 == 5)) {
                CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -112, gapWidth);
            }
            else {
                CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -133, gapWidth);
            }
        }
        if (gapDepth != Integer.MAX_VALUE) {
            CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -117, gapDepth);
        }
        // The first slice angle is stored as -126 for pies and as -129 for doughnuts, and ignored
        // for other kinds.
        if (firstSliceAngle != Integer.MAX_VALUE) {
            if (type >> 16 == 3) {
                CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -126, firstSliceAngle);
            }
            if (type >> 16 == 6) {
                CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -129, firstSliceAngle);
            }
        }
        if (holeSize != Integer.MAX_VALUE) {
            CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -130, holeSize);
        }
        if (splitType != null) {
            // splitType becomes an index into the split type names. splitPos goes to attributes
            // 16418, 32683 or 16420 for the primary chart and 16419, 32682 or 16421 for the
            // secondary one, as an int except for index 1.
            final int temp2 = BitFlags.indexOf(ColorNames.splitTypeNames, splitType);
            CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -114, temp2);
            if (isPrimaryChart) {
                if (temp2 == 0) {
                    CommonKit.setAttribute(this.document, this.chartId, 196608, 16418, (int)splitPos);
                }
                else if (temp2 == 1) {
                    ChartUtil.setChartDouble(this.document, this.chartId, 196608, 32683, splitPos);
                }
                else if (temp2 == 2) {
                    CommonKit.setAttribute(this.document, this.chartId, 196608, 16420, (int)splitPos);
                }
            }
            else if (temp2 == 0) {
                CommonKit.setAttribute(this.document, this.chartId, 196608, 16419, (int)splitPos);
            }
            else if (temp2 == 1) {
                ChartUtil.setChartDouble(this.document, this.chartId, 196608, 32682, splitPos);
            }
            else if (temp2 == 2) {
                CommonKit.setAttribute(this.document, this.chartId, 196608, 16421, (int)splitPos);
            }
        }
        if (secondPieSize != Integer.MAX_VALUE) {
            CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -113, secondPieSize);
        }
        // With an empty bandFmts element and bands enabled, the fill of series 0 is copied to all
        // 15 band items with state 2 for sub types 0 and 2.
        if (bandFormatIndex == 0 && !this.bandsDisabled) {
            for (int i = 0; i < 15; ++i) {
                final int colorID = CommonKit.read(this.document, this.chartId, 655360, 0, 66);
                if (colorID != -1) {
                    if (subType2 == 0 || subType2 == 2) {
                        CommonKit.setSubValue(this.document, this.chartId, 327680, i, 68, colorID);
                        CommonKit.setSubAttr(this.document, this.chartId, 327680, i, 68, -210, 2);
                    }
                }
            }
        }
        if (this.extraValues != null && this.extraValues.get(chartIndex) != null) {
            CommonKit.setChartValue(this.document, this.chartId, 196608, isPrimaryChart ? 16424 : 16425, (Integer) this.extraValues.get(chartIndex));
            // A doughnut (393216) as the first element moves to the next sub type on all its
            // series.
            if (chartIndex == 0 && type == 393216) {
                type = ++type;
                for (int count4 = seriesIds.size(), k = 0; k < count4; ++k) {
                    CommonKit.setSubValue(this.document, this.chartId, 655360, seriesIds.get(k), 16243, type);
                }
            }
        }
        if (this.labelFlags != null && this.labelFlags.get(chartIndex) != null) {
            CommonKit.setAttribute(this.document, this.chartId, 196608, isPrimaryChart ? 16422 : 16423, ((Boolean) this.labelFlags.get(Integer.valueOf(chartIndex))).booleanValue() ? 1 : 0);
        }
        if (hasDropLines) {
            CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -122, 1);
            if (this.dropLineFormats != null && this.dropLineFormats.get(chartIndex) != null) {
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, 186, (Integer) this.dropLineFormats.get(chartIndex));
            }
        }
        if (hasHiLowLines) {
            CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -121, 1);
            if (this.hiLowLineFormats != null && this.hiLowLineFormats.get(chartIndex) != null) {
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, 77, (Integer) this.hiLowLineFormats.get(chartIndex));
            }
        }
        if (this.axisStyles != null && this.axisStyles.get(chartIndex) != null) {
            CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, -119, (Integer) this.axisStyles.get(chartIndex));
        }
        if (hasUpDownBars) {
            CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -120, 1);
            if (this.upBarFormats != null && this.upBarFormats.get(chartIndex) != null) {
                final int[] arr = (int[]) this.upBarFormats.get(chartIndex);
                CommonKit.setSubValue(this.document, this.chartId, 196608, subID, 63, arr[0]);
                CommonKit.setSubValue(this.document, this.chartId, 196608, subID, 78, arr[1]);
            }
            if (this.backMarkerColors != null && this.backMarkerColors.get(chartIndex) != null) {
                final int[] arr = (int[]) this.backMarkerColors.get(chartIndex);
                CommonKit.setSubValue(this.document, this.chartId, 196608, subID, -120, 1);
                CommonKit.setSubValue(this.document, this.chartId, 196608, subID, 64, arr[0]);
                CommonKit.setSubValue(this.document, this.chartId, 196608, subID, 81, arr[1]);
            }
        }
        if (hasSeriesLines) {
            if (this.seriesLineFormats != null && this.seriesLineFormats.get(chartIndex) != null) {
                CommonKit.setGroupValue(this.document, this.chartId, 196608, subID, (subType2 == 2) ? 79 : 80, (Integer) this.seriesLineFormats.get(chartIndex));
            }
        }
        else if (type == 196610 || type == 196613) {
            if (!isPrimaryChart) {
                final int colorID = CommonKit.read(this.document, this.chartId, 196608, 58, 79);
                if (colorID != -1) {
                    CommonKit.setSubValue(this.document, this.chartId, 196608, subID, 79, colorID);
                }
            }
            else {
                final int colorID = ChartUtil.createLineFormat(this.document, 1, 1, 1, -1);
                CommonKit.setSubValue(this.document, this.chartId, 196608, subID, 79, colorID);
            }
        }
        // Group-level label settings are copied to each series without dLbls: flags, separator,
        // position, text style, number format, fill and line. Flags 0, or 64 for deleted labels
        // only, copy nothing.
        if (this.dataLabelFormat.size() > 0) {
            for (int count5 = this.dataLabelFormat.size(), j = 0; j < count5; ++j) {
                if (this.axisIndex == 0 || this.axisIndex == 64) {
                    break;
                }
                final int k = this.dataLabelFormat.get(j);
                CommonKit.setSubAttr(this.document, this.chartId, 655360, k, 31, -134, this.axisIndex);
                if (valueFormat != null) {
                    CommonKit.setSubText(this.document, this.chartId, 655360, k, 31, 125, valueFormat);
                }
                if (this.labelPosition != -1) {
                    CommonKit.setSubValue(this.document, this.chartId, 655360, k, 16577, this.labelPosition);
                }
                if (this.anchorY != -1) {
                    CommonKit.setSubValue(this.document, this.chartId, 655360, k, 10, this.anchorY);
                }
                if (this.formulaText != null) {
                    // The format code's type goes to -260, and the code itself into the series'
                    // number format record.
                    final int formatCode = CellTextUtil.getFormatType(this.formulaText);
                    CommonKit.setSubAttr(this.document, this.chartId, 655360, k, 25, -260, formatCode);
                    final int oldFormatid = CommonKit.read(this.document, this.chartId, 655360, k, 25);
                    final int temp3 = CommonKit.deriveStringAttribute(this.document, 268435485, oldFormatid, 124, this.formulaText);
                    CommonKit.setSubValue(this.document, this.chartId, 655360, k, 25, temp3);
                    CommonKit.setSubValue(this.document, this.chartId, 655360, k, -175, 0);
                }
                if (this.explosion != -1) {
                    // explosion -2 came from noFill and sets attribute 67 to 1; a fill index is
                    // stored with state 2.
                    if (this.explosion == -2) {
                        CommonKit.setSubValue(this.document, this.chartId, 655360, k, 67, 1);
                    }
                    else {
                        CommonKit.setSubValue(this.document, this.chartId, 655360, k, 67, this.explosion);
                        CommonKit.setSubAttr(this.document, this.chartId, 655360, k, 67, -210, 2);
                    }
                }
                if (this.angle != -1) {
                    CommonKit.setSubValue(this.document, this.chartId, 655360, k, 73, this.angle);
                }
            }
        }
    }

    /**
     * Parses the data of a single series.
     *
     * @param parser The parser.
     * @param index The index of the group.
     * @param typeId The chart type of the group.
     * @param varyColors Whether each data point gets its own color.
     * @param indexList Receives the indexes of the series of this group.
     * @return The chart type of the series.
     */
    private int parseSeries(XmlPullParser parser, int index, int typeId, String cellRef, boolean varyColors, IntList indexList) throws Exception {
        // Series index, -1 until idx is read; after idx it may be moved to the next free slot.
        int aa1 = -1;
        int order = -1;
        // Series attribute that collects references, names and cached data; its value is the
        // series index.
        AdjustAttr nofill = new AdjustAttr();
        // Reference bits returned by parseDataSource, stored in dataFormats.
        int index1 = 0;
        int trendlineIndex = 0;
        // Flags of 0 or 1 that record which optional children were missing or present.
        int noShapeProps = 1;
        int hasLabels = 0;
        int noMarker = 1;
        int hasDataPoints = 0;
        int hasSmooth = 0;
        int hasCategories = 0;
        int hasExplosion = 0;
        // Leader line state and its extension marker start fresh for each series.
        counter = 0;
        inExtList = false;

        // Parses the data of this series.
        while (parser.next() != 3 || !parser.equalsName("ser")) {
            if (parser.getEventType() != 2)
                continue;

            // The serial number determines its position within the group. When it is already taken, it is incremented.
            if (parser.equalsName("idx")) {
                aa1 = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                // Data point keys carry the series index above the low 16 bits.
                if (aa1 < 0 || aa1 > 0xFFFF)
                    throw new Exception("Invalid series index: " + aa1);

                // Record the mapping between the current series and the current group.
                indexList.add(aa1);

                // Pad the three parallel lists so that slot aa1 exists.
                while (seriesList.size() <= aa1) {
                    seriesList.addElement(null);
                    dataFormats.add(0);
                    areaFormat.add(-1);
                }
                // Position to a serial number that has not been assigned.
                while (seriesList.get(aa1) != null) {
                    aa1++;
                    while (seriesList.size() <= aa1) {
                        seriesList.addElement(null);
                        dataFormats.add(0);
                        areaFormat.add(-1);
                    }
                }
                nofill.setValue(aa1);

                // Chart element index goes to 16242 and series type to 16243; stock series are
                // stored with base type 2 (131072).
                CommonKit.setSubValue(document, chartId, 655360, aa1, 16242, index);

                if (typeId >> 16 == 9) {
                    CommonKit.setSubValue(document, chartId, 655360, aa1, 16243, 131072);
                } else {
                    CommonKit.setSubValue(document, chartId, 655360, aa1, 16243, typeId);
                }
            }
            else if (parser.equalsName("order"))
                order = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
            else if (parser.equalsName("tx"))
                index1 = parseDataSource(parser, nofill, 16236, index1);
            else if (parser.equalsName("spPr")) {
                noShapeProps = 0;
                if (parseShapeProperties(parser, 655360, aa1, 72, 66)) {
                    CommonKit.setSubValue(document, chartId, 655360, aa1, -182, 1);
                }
            } else if (parser.equalsName("pictureOptions")) {
                // Parses the format and scaling methods for charts that use pictures as fill.
                parsePictureOptions(parser, 655360, aa1, 66);
            } else if (parser.equalsName("marker")) {
                noMarker = 0;
                parseMarker(parser, 655360, aa1);
            }
            else if (parser.equalsName("explosion")) {
                hasExplosion = 1;
                int explosion = NumberParser.parseInt(parser.getAttributeValue("val"), -1);
                // Explosion changes the type only while the series list has a single slot and the
                // value is positive: pie becomes 196612, 3D pie 196609 becomes 196611, and a
                // doughnut moves to the next sub type.
                if (seriesList.size() == 1 && explosion > 0) {
                    if (typeId == 196608)
                        typeId = 196612;
                    else if (typeId == 196609)
                        typeId = 196611;
                    else if (typeId == 393216)
                        typeId++;
                    CommonKit.setSubValue(document, chartId, 655360, aa1, 16243, typeId);
                }

                int group = typeId >> 16;
                // Pie explosion is kept per chart index only while builtinFormats holds, that is
                // for the element's first series; doughnut explosion is always kept.
                if (group == 3 && builtinFormats || group == 6) {
                    if (cacheE == null)
                        cacheE = new HashMap();
                    cacheE.put(index, explosion);
                }
            } else if (parser.equalsName("dPt")) {
                // varyColors decides whether point colors follow the point index or the series
                // index.
                readDataPoint(parser, aa1, varyColors);
                hasDataPoints = 1;
            }
            // Data labels.
            else if (parser.equalsName("dLbls")) {
                hasLabels = 1;
                parseLabels(parser, 655360, aa1);
            }
            // Trend lines.
            else if (parser.equalsName("trendline")) {
                parseTrendline(parser, aa1, trendlineIndex);
                trendlineIndex++;
            }
            // Skip the error bar.
            else if (parser.equalsName("errBars"))
                parser.skipSubTree();
            // Data source of the category axis.
            else if (parser.equalsName("cat") || parser.equalsName("xVal")) {
                hasCategories = 1;
                index1 = parseDataSource(parser, nofill, 16237, index1);
            }
            // Data source of the value axis.
            else if (parser.equalsName("val") || parser.equalsName("yVal"))
                index1 = parseDataSource(parser, nofill, 16238, index1);

            // Smooth line attribute of a line or scatter series.
            else if (parser.equalsName("smooth")) {
                hasSmooth = 1;
                int smooth = NumberParser.parseInt(parser.getAttributeValue("val"), 0);

                // 1=smooth, 0=broken line
                CommonKit.setSubValue(document, chartId, 655360, aa1, 16397, smooth == 1 ? 1 : 0);
            }
            // Bar shape.
            else if (parser.equalsName("shape")) {
                int group = typeId >> 16;
                int subType = typeId & 0xffff;
                // Only series 0 of a bar or column element changes the shape type, and it writes
                // the chart-wide type 16209.
                if (aa1 == 0 && (group == 0 || group == 1)) {
                    if (group == 0)
                        subType = subType == 6 ? 6 : subType - 3;

                    String shape = parser.getAttributeValue("val");
                    if ("cone".equals(shape))
                        typeId = 720896 + subType;
                    else if ("pyramid".equals(shape))
                        typeId = 786432 + subType;
                    else if ("cylinder".equals(shape))
                        typeId = 655360 + subType;

                    CommonKit.setAttribute(document, chartId, 196608, 16209, typeId);
                }
            }
            // Size of the bubble series.
            else if (parser.equalsName("bubbleSize"))
                index1 = parseDataSource(parser, nofill, 16239, index1);
            // Whether the bubble series is rendered in 3D.
            else if (parser.equalsName("bubble3D")) {
                if ("1".equals(parser.getAttributeValue("val"))) {
                    // bubble3D on moves the type to the next sub type.
                    typeId++;
                    CommonKit.setSubValue(document, chartId, 655360, aa1, 16243, typeId);
                }
            }
            else if (parser.equalsName("extLst")) {
                while (parser.next() != 3 || !parser.equalsName("extLst")) {
                    // A dlblRangeCache in the extension list supplies cell range label texts, kept
                    // in cacheA by series index.
                    if (parser.getEventType() == 2 && parser.equalsName("dlblRangeCache")) {
                        String[] labels = readLevelLabels(parser, -1, -1);
                        if (labels != null) {
                            if (cacheA == null)
                                cacheA = new HashMap();
                            cacheA.put(aa1, labels);
                        }
                    }
                }
            }
        }

        // If the series has no category data, use the categories of the first series of the group.
        if (hasCategories == 0) {
            // Categories come from the group's first series, indexList.get(0), when that series is
            // stored already.
            int idx = indexList.get(0);
            AdjustAttr firstSeries = (AdjustAttr) seriesList.get(idx);
            if (firstSeries != null) {
                String[] categories = ChartHelper.getTexts(document, firstSeries);
                if (categories != null)
                    ChartHelper.setDefaultStringArray(document, nofill, categories);
                SeriesRefAttr categoryRef = ChartHelper.getRefAttr(firstSeries, 16237, document, chartId);
                if (categoryRef != null)
                    ChartHelper.setRefAttr(nofill, 16237, document, chartId, categoryRef);
            }
        }

        while (seriesList.size() <= aa1) {
            seriesList.addElement(null);
            dataFormats.add(0);
            areaFormat.add(-1);
        }

        // In a dirty document, a value source without cache drops the series: it is not stored,
        // seriesCount goes down, and the flag is reset for the next series.
        if (dirty && deferCache) {
            seriesCount--;
            ChartUtil.applyAction(document, chartId, 655360, aa1);
            deferCache = false;
            return typeId;
        }

        // Commit the series, its reference bits, its order and its parse position.
        seriesList.set(aa1, nofill);
        dataFormats.set(aa1, index1);
        areaFormat.set(aa1, order);
        entryIndexMap.add(aa1);

        // Without spPr and without varyColors, the series gets the default line or fill; for a
        // group's only series this also stops band copying.
        if (noShapeProps != 0 && !varyColors) {
            applyDefaultSeriesFormat(aa1, typeId);
            if (indexList.size() == 1)
                bandsDisabled = true;
        }

        // Without explicit data points, each point of a varied-color series gets a theme accent color.
        if (varyColors && hasDataPoints == 0 && (chartType == 2 || chartType == 10)) {
            int size3 = 0;
            // Point count: the cached values, or else the summed cells of the value areas; rows
            // 0..4 of one column give 5.
            double[] values = ChartHelper.getValues(document, nofill, 32760);
            if (values != null)
                size3 = values.length;
            else {
                SeriesRefAttr ref = ChartHelper.getRefAttr(nofill, 16238, document, chartId);
                if (ref != null) {
                    int[] rowsA = ref.getPrimaryIndexes();
                    int[] colsA = ref.getSecondaryIndexes();
                    int[] rowsB = ref.getTertiaryIndexes();
                    int[] colsB = ref.getExtraIndexes();
                    if (rowsA != null && colsA != null && rowsB != null && colsB != null) {
                        for (int i = 0; i < rowsA.length; i++)
                            size3 += (rowsB[i] - rowsA[i] + 1) * (colsB[i] - colsA[i] + 1);
                    }
                }
            }
            // Only 1 to 11 points and only when the series fill state is not positive. Points
            // cycle through accent1 to accent6, and from the seventh point on a color transform is
            // applied.
            if (size3 > 0 && size3 < 12) {
                int fillHandle = CommonKit.read(document, chartId, 655360, aa1, 66);
                if (CommonKit.read(document, 268435479, fillHandle, -210) <= 0) {
                    ColorParser colors = chartContext.getModel();
                    IntList m = new IntList();
                    IntList g = new IntList();
                    for (int i = 0; i < size3; i++) {
                        Color color1 = colors.resolveScheme("accent".concat(String.valueOf(i % 6 + 1)));
                        if (i > 5) {
                            m.addEmpty();
                            m.addEmpty();
                            m.add(15);
                            g.add(20000);
                            ColorScheme cs = new ColorScheme();
                            cs.setData(null, null, m.toArray(), g.toArray());
                            if (color1 != null)
                                color1 = cs.applyColor(color1, 0);
                        }
                        if (color1 != null) {
                            // Point key: series index in the high 16 bits, point index in the low
                            // 16 bits.
                            CommonKit.setSubValue(document, chartId, 327680, aa1 << 16 | i, 68,
                                ChartUtil.createCellRecord(document, 2, color1.getRGB()));
                        }
                    }
                }
            }
        }

        // A series without dLbls is queued to receive the group-level label settings.
        if (hasLabels == 0 && dataLabelFormat != null)
            dataLabelFormat.add(aa1);

        // Default marker settings when the series has no marker element.
        if (noMarker != 0) {
            // Marker attributes -163 set to 2 and -161 set to 5 for chart style 2, or 7 otherwise.
            CommonKit.setSubAttr(document, chartId, 655360, aa1, 30, -163, 2);
            CommonKit.setSubAttr(document, chartId, 655360, aa1, 30, -161, chartType == 2 ? 5 : 7);
            if (chartType == 2 || chartType == 10) {
                // Styles 2 and 10 take the series color for marker attribute -157, and for -156
                // except with symbols 4, 5 and 9.
                int color = resolveSeriesColor(aa1);
                if (color != Integer.MAX_VALUE) {
                    int markerSymbol = ChartColors.getDefaultSymbol(aa1, -1);
                    CommonKit.setSubAttr(document, chartId, 655360, aa1, 30, -157, color);
                    if (markerSymbol != 4 && markerSymbol != 5 && markerSymbol != 9)
                        CommonKit.setSubAttr(document, chartId, 655360, aa1, 30, -156, color);
                }
            }
        }

        // Scatter sub type 3 without a smooth element gets smoothing 0.
        if (hasSmooth == 0 && typeId == 262147) {
            CommonKit.setSubValue(document, chartId, 655360, aa1, 16397, 0);
        }

        if (cacheF == null)
            cacheF = new HashMap();
        // For pies, the first series recorded sets the leader flag of the chart index.
        if (typeId >> 16 != 3 || cacheF.get(index) == null)
            cacheF.put(index, counter == 1);

        // Doughnuts without explosion record 0.
        if (hasExplosion == 0 && typeId >> 16 == 6 && cacheE != null)
            cacheE.put(index, 0);

        // Derive the final chart subtype from the line, marker and smoothing settings of the series.
        int group = typeId >> 16;
        int subType = typeId & 0xffff;
        if (group != 9) {
            int oldTypeId = typeId;
            // Final type from the stored line state, marker style and smoothing. Lines with marker
            // style 1 drop from sub types 3..5 by 3. Scatter is rebuilt as 0 for no line, 3 or 4
            // for smooth, and 1 or 2 for straight lines, depending on markers. Radar with marker
            // style 1 moves down by one unless it is sub type 2, and stock series are left as they
            // are.
            int lineHandle = CommonKit.read(document, chartId, 655360, aa1, 72);
            int noLine = CommonKit.read(document, 268435487, lineHandle, -155);
            int markerStyle = CommonKit.read(document, chartId, 655360, aa1, 30, -163);
            int smooth = CommonKit.read(document, chartId, 655360, aa1, 16397);
            if (group == 2) {
                if (markerStyle == 1 && subType > 2 && subType < 6)
                    typeId -= 3;
            } else if (group == 4) {
                int scatterStyle;
                if (noLine == 1) {
                    scatterStyle = 0;
                } else if (smooth == 1) {
                    if (markerStyle == 1)
                        scatterStyle = 4;
                    else
                        scatterStyle = 3;
                } else if (markerStyle == 1) {
                    scatterStyle = 2;
                } else {
                    scatterStyle = 1;
                }
                typeId = (group << 16) + scatterStyle;
            } else if (group == 7 && markerStyle == 1 && subType != 2) {
                typeId--;
            }
            CommonKit.setSubValue(document, chartId, 655360, aa1, 16243, typeId);
            // In the first element, the series whose order matches that of slot 0 updates the
            // chart-wide type when its own type changed.
            if (index == 0 && order == areaFormat.get(0) && oldTypeId != typeId)
                CommonKit.setAttribute(document, chartId, 196608, 16209, typeId);
            // Bubble series default their label position to 7.
            if (group == 8 && CommonKit.read(document, chartId, 655360, aa1, 16577) == -1)
                CommonKit.setSubValue(document, chartId, 655360, aa1, 16577, 7);
            // Pies with -175 set drop their number format reference.
            if (group == 3 && CommonKit.read(document, chartId, 655360, aa1, -175) == 1)
                CommonKit.setSubValue(document, chartId, 655360, aa1, 25, -1);
        }
        return typeId;
    }

    /**
     * Stores picture fill mode (1 stack, 2 stackScale, 0 otherwise) and stack unit (default 1) on
     * the given fill attribute; returns at once when that object has no such attribute.
     */
    private void parsePictureOptions(XmlPullParser parser, int objType, int index, int attrId) throws Exception {
        if (CommonKit.read(document, chartId, objType, index, attrId) == -1)
            return;
        int format = 0;
        float stackUnit = 1.0F;
        while (parser.next() != 3 || !parser.equalsName("pictureOptions")) {
            if (parser.getEventType() != 2)
                continue;
            if (parser.equalsName("pictureFormat")) {
                String value = parser.getAttributeValue("val");
                if ("stack".equals(value))
                    format = 1;
                else if ("stackScale".equals(value))
                    format = 2;
            } else if (parser.equalsName("pictureStackUnit")) {
                stackUnit = NumberParser.parseFloat(parser.getAttributeValue("val"), 1.0F);
            }
        }
        CommonKit.setSubAttr(document, chartId, objType, index, attrId, -689, format);
        CommonKit.setGroupFloatAttr(document, chartId, objType, index, attrId, -688, stackUnit);
    }

    /**
     * Reads tx, cat/xVal, val/yVal or bubbleSize of a series. level is the target: 16236 name,
     * 16237 categories, 16238 values, 16239 bubble sizes. A formula becomes a reference attribute
     * and sets bit 1, 2, 4 or 8 in index, which is returned; cached values become names, category
     * texts or numbers. With autoFormat, the formula text is only cached in cacheAv.
     */
    private int parseDataSource(XmlPullParser parser, AdjustAttr series, int level, int index) throws Exception {
        SeriesRefAttr attr = null;
        int flag = 0;
        String[] args = null;
        String element = parser.getNameINS();

        while (parser.next() != 3 || !parser.equalsName(element)) {
            if (parser.getEventType() != 2)
                continue;
            if (parser.equalsName("f")) {
                if (parser.next() == 4) {
                    String str = parser.getText();
                    if (autoFormat) {
                        if (cacheAv == null)
                            cacheAv = new HashMap();
                        // cacheAv slots per series: 0 name, 1 categories, 2 values, 3 bubble
                        // sizes.
                        int origin = series.getValue();
                        String[] names = (String[]) cacheAv.get(origin);
                        if (names == null) {
                            names = new String[4];
                            cacheAv.put(origin, names);
                        }
                        if (level == 16236)
                            names[0] = str;
                        else if (level == 16237)
                            names[1] = str;
                        else if (level == 16238)
                            names[2] = str;
                        else if (level == 16239)
                            names[3] = str;
                    } else
                        attr = parseFormulaRef(str);
                }
                // Only error-free references to a known sheet are kept: 0x60000 covers the error
                // bits set by parseFormulaRef, and 0x10000 marks an unknown sheet.
                if (!autoFormat && attr != null && (attr.getFlags() & 0x60000) == 0
                        && (attr.getFlags() & 0x10000) != 65536) {
                    ChartHelper.setRefAttr(series, level, document, chartId, attr);

                    if (level == 16236)
                        index |= 1;
                    else if (level == 16237)
                        index |= 2;
                    else if (level == 16238)
                        index |= 4;
                    else if (level == 16239)
                        index |= 8;
                    ChartHelper.setFlags(series, index);
                    // Consumed, so attr is null again for the cache checks below.
                    attr = null;
                }
            } else if (parser.equalsName("multiLvlStrCache")
                    || parser.equalsName("numCache")
                    || parser.equalsName("numLit")
                    || parser.equalsName("strCache")
                    || parser.equalsName("strLit")) {
                // Any cache or literal marks the source as having data; its texts are read by
                // point index.
                flag = 1;
                args = readLevelLabels(parser, series.getValue(), level);
            } else if (parser.equalsName("v") && parser.next() == 4) {
                String str = parser.getText();
                if (level == 16236 && str != null) {
                    // A series name without reference is set as a fixed string.
                    ChartHelper.setSeriesName(document, series, str);
                }
            }
        }

        // Apply the cached data to the series.
        if (flag != 0) {
            if (args != null) {
                if (level == 16236) {
                    // Cached name parts are joined with spaces, so ["Sales", "East"] gives "Sales
                    // East".
                    if (args.length > 0 && (attr == null || (attr.getFlags() & 0x60000) == 0)) {
                        StringBuffer buf = new StringBuffer();
                        buf.append(args[0]);
                        for (int i = 1, nL = args.length; i < nL; i++) {
                            buf.append(" ");
                            buf.append(args[i]);
                        }
                        ChartHelper.setSeriesName(document, series, buf.toString());
                        return index;
                    }
                }
                else if (level == 16237) {
                    if (attr == null || (attr.getFlags() & 0x60000) == 0) {
                        // Multi-level labels replace the cache when no category reference bit was
                        // set and they hold more entries.
                        if (!BitFlags.isSet(index, 1) && customNames != null && customNames.size() > args.length)
                            ChartHelper.setDefaultStringArray(document, series, (String[]) customNames.toArray(new String[customNames.size()]));
                        else
                            ChartHelper.setDefaultStringArray(document, series, args);

                        // The first series takes these categories when it has none of its own.
                        if (seriesList != null) {
                            // Series that are not scatter hand their categories and category
                            // reference to the series in slot 0 when it has none.
                            int group = CommonKit.read(document, chartId, 655360, series.getValue(), 16243) >> 16;
                            AdjustAttr baseAttr = (AdjustAttr) seriesList.get(0);
                            if (group != 4 && baseAttr != null && ChartHelper.getTexts(document, baseAttr) == null) {
                                ChartHelper.setDefaultStringArray(document, baseAttr, args);
                                SeriesRefAttr categoryRef = ChartHelper.getRefAttr(series, 16237, document, chartId);
                                if (categoryRef != null)
                                    ChartHelper.setRefAttr(baseAttr, level, document, chartId, categoryRef);
                            }
                        }
                    }
                }
                else if (level == 16238) {
                    // Values and bubble sizes are parsed to doubles, with NaN for unparsable
                    // entries.
                    ChartHelper.setValues(document, series, 32760, parseNumbers(args));
                    if (autoFormat) {
                        CommonKit.setSubValue(document, chartId, 655360, series.getValue(), -175, 0);
                    }
                } else if (level == 16239)
                    ChartHelper.setValues(document, series, 32761, parseNumbers(args));
            }
        } else if (dirty && level == 16238) {
            deferCache = true;
        }
        return index;
    }

    /**
     * Turns a series formula into a SeriesRefAttr, or null when it is empty or unusable. Error
     * references get flag 0x40000, and references to a defined name are expanded to its ranges. A1
     * references, single or as a parenthesized union, are split into areas by parseCellAddress and
     * tied to a workbook name and sheet id; an unknown sheet adds 0x10000, and a #REF sheet adds
     * 0x20000.
     */
    private SeriesRefAttr parseFormulaRef(String input) {
        if (input == null || input.length() == 0) {
            return null;
        }
        if (this.chartTheme != null) {
            input = this.chartTheme.resolveSheetRefs(input);
        }
        if (input.contains("*REF!") || input.contains("#REF!")) {
            SeriesRefAttr errAttr = new SeriesRefAttr(this.sheet.getSheet().getDocument().getApp(), this.sheet2.getName(), this.sheet.size(), 0, 0, 0, 0, false);
            errAttr.setFlags(262144);
            return errAttr;
        }
        String sheetPrefix = null;
        if (input != null) {
            int excl = input.indexOf("!");
            // Sheet!Name without any $ is a name reference: the defined names of the part context
            // are searched first, then the text is tried as a plain range.
            if (excl > 0 && excl < input.length() && input.indexOf("$") == -1) {
                String sheetName = input.substring(0, excl);
                String ref = input.substring(excl + 1);
                try {
                    if (ref.length() > 0 && this.chartTheme != null && this.chartTheme.connections != null && this.chartTheme.connections.size() > 0) {
                        SheetContent handler = this.sheet;
                        int defCount = this.chartTheme.connections.size();
                        for (int i = 0; i < defCount; i++) {
                            DefinedName defName = (DefinedName) this.chartTheme.connections.elementAt(i);
                            if (defName != null && ref.equals(defName.getText())) {
                                boolean sheetMatch = false;
                                int defSheet = defName.getSize();
                                int namedSheet = this.sheet2.getSheetIdByName(sheetName);
                                // A workbook-level name (sheet -1) matches when the sheet name is
                                // unknown (-100); a sheet-level name matches when its sheet id
                                // equals that of the named sheet, whose handler is then used.
                                if (defSheet == -1 && namedSheet == -100) {
                                    sheetMatch = true;
                                } else if (defSheet >= 0 && defSheet == namedSheet) {
                                    sheetMatch = true;
                                    handler = (SheetContent) this.sheet2.getSheetByName(sheetName);
                                }
                                if (sheetMatch && defName.getStorage() != null) {
                                    RangeArea[] sfc = handler.getStorageRanges(defName.getStorage(), 0, 0);
                                    if (sfc != null && sfc.length > 0) {
                                        int cellCount = sfc.length;
                                        int[] startRows = new int[cellCount];
                                        int[] startCols = new int[cellCount];
                                        int[] endRows = new int[cellCount];
                                        int[] endCols = new int[cellCount];
                                        for (int j = 0; j < cellCount; j++) {
                                            startRows[j] = sfc[j].startRow;
                                            startCols[j] = sfc[j].startCol;
                                            endRows[j] = sfc[j].endRow;
                                            endCols[j] = sfc[j].endCol;
                                        }
                                        // The sheet index comes from the first range, or from the
                                        // handler's size when that range is null.
                                        int sheetIndex = (sfc[0] != null) ? sfc[0].resolveSheetIndex(this.sheet2.getDocument().getDocument().getBook()) : handler.size();
                                        SeriesRefAttr attr2 = new SeriesRefAttr(handler.getSheet().getDocument().getApp(), this.sheet2.getName(), sheetIndex, startRows, startCols, endRows, endCols, false);
                                        if (sheetIndex == -100) {
                                            attr2.setFlags(attr2.getFlags() | 0x10000);
                                        }
                                        return attr2;
                                    }
                                }
                            }
                        }
                    }
                    // Text that is not a parsable range gives null, as does any exception.
                    if (CellReferenceParser.parseAtRangeDefault(ref, this.sheet2.getActiveSheet(), 0, 0) == null) {
                        return null;
                    }
                    SeriesRefAttr attr2 = new SeriesRefAttr(this.sheet.getSheet().getDocument().getApp());
                    ChartHelper.loadRangeRef(sheetName + "!" + ref, 2, attr2, this.sheet);
                    return attr2;
                }
                catch (Exception ignore) {
                    return null;
                }
            }
        }
        IntList[] rangeList = new IntList[4];
        // A parenthesized union is split at commas, dropping inner parentheses;
        // (S!$A$1:$A$3,S!$C$1:$C$3) gives two parts, each appended to rangeList.
        if (input.charAt(0) == '(') {
            // a parenthesized reference lists several ranges separated by commas
            String r = input.substring(1, input.length() - 1);
            Vector vector = new Vector();
            int pt = r.indexOf(",");
            while (true) {
                int start = (r.charAt(0) == '(') ? 1 : 0;
                String ref2 = ((pt > 0 && r.charAt(pt - 1) == ')') ? r.substring(start, pt - 1) : r.substring(start, pt));
                vector.addElement(ref2);
                r = r.substring(pt + 1);
                pt = r.indexOf(",");
                if (pt <= 0) {
                    break;
                }
            }
            vector.addElement(r);
            for (int vc = vector.size(), k = 0; k < vc; ++k) {
                sheetPrefix = this.parseCellAddress(rangeList, (String)vector.elementAt(k));
            }
        } else {
            // An empty array literal or a reference without a sheet is not usable.
            if ("{}".equalsIgnoreCase(input) || input.indexOf("!") == -1) {
                return null;
            }
            sheetPrefix = this.parseCellAddress(rangeList, input);
        }
        int type = 0;
        if (rangeList != null) {
            if (sheetPrefix == null) {
                sheetPrefix = "";
            }
            String strRang = null;
            // Quotes around the sheet prefix are dropped.
            if (sheetPrefix.startsWith("'") && sheetPrefix.endsWith("'") && sheetPrefix.length() > 1) {
                sheetPrefix = sheetPrefix.substring(1, sheetPrefix.length() - 1);
            }
            boolean useName = false;
            // [Book]Sheet names an external workbook: the bracket text becomes the workbook name,
            // and the sheet is matched by name.
            if (sheetPrefix.startsWith("[")) {
                int index = sheetPrefix.lastIndexOf("]");
                if (index > 1) {
                    strRang = sheetPrefix.substring(1, index);
                }
                sheetPrefix = sheetPrefix.substring(index + 1);
                useName = true;
            } else if (sheetPrefix.startsWith("\\")) {
                int st = sheetPrefix.lastIndexOf("[");
                int en = sheetPrefix.lastIndexOf("]");
                if (st > 2 && en > 1 && st < en) {
                    strRang = sheetPrefix.substring(2, st).concat(sheetPrefix.substring(st + 1, en));
                    sheetPrefix = sheetPrefix.substring(en + 1);
                }
                useName = true;
            } else if (sheetPrefix.length() > 2 && sheetPrefix.substring(2).startsWith("\\")) {
                int st = sheetPrefix.lastIndexOf("[");
                int en = sheetPrefix.lastIndexOf("]");
                if (st > 4 && en > 3 && st < en) {
                    strRang = sheetPrefix.substring(0, st).concat(sheetPrefix.substring(st + 1, en));
                    sheetPrefix = sheetPrefix.substring(en + 1);
                }
                useName = true;
            } else {
                // Otherwise the reference is to the own workbook: the sheet id is looked up by
                // name, giving -100 when not found, and unknown sheets and external files are
                // matched by name.
                strRang = this.sheet2.getName();
                type = this.sheet2.getSheetIdByName(sheetPrefix);
                if (type == -100 || this.externalRef) {
                    useName = true;
                }
            }
            SeriesRefAttr strRef = new SeriesRefAttr(this.sheet.getSheet().getDocument().getApp(), strRang, type, (rangeList[0] == null) ? null : rangeList[0].toArray(), (rangeList[1] == null) ? null : rangeList[1].toArray(), (rangeList[2] == null) ? null : rangeList[2].toArray(), (rangeList[3] == null) ? null : rangeList[3].toArray(), useName);
            strRef.text = sheetPrefix;
            if (sheetPrefix.equals("#REF")) {
                strRef.setFlags(strRef.getFlags() | 0x20000);
            } else if (type == -100) {
                strRef.setFlags(strRef.getFlags() | 0x10000);
            }
            return strRef;
        }
        return null;
    }

    /**
     * Parses one absolute reference such as Sheet1!$B$2:$D$5 and appends one area to the four
     * lists (start row, start column, end row, end column, all zero-based). Returns the sheet
     * prefix without the !. The count of $ picks the form: 4 for a range, 2 for a single cell or
     * whole rows or columns. Columns are base-26 letters: A is 0, AB is 27 and AAA is 702.
     */
    private String parseCellAddress(IntList[] rangeList, String strRef) {
        int state;
        int isRangeRef = 0;
        strRef.charAt(0);
        int len = strRef.length();
        for (int i = 0; i < len; ++i) {
            if (strRef.charAt(i) == '$') {
                ++isRangeRef;
            }
        }
        // $ signs inside the sheet name are skipped by moving to the first $ after the last !.
        int strPos = strRef.indexOf('$');
        String type = null;
        if (strPos > 1) {
            // skip the '$' signs that belong to the sheet name
            int lastExcl = strRef.lastIndexOf('!');
            while (strPos < lastExcl) {
                strPos = strRef.indexOf('$', strPos + 1);
                --isRangeRef;
            }
            type = strRef.substring(0, strPos - 1);
            ++strPos;
        } else {
            strPos = strRef.indexOf('!', 0);
            while (strRef.indexOf('!', strPos + 1) != -1) {
                strPos = strRef.indexOf('!', strPos + 1);
            }
            if (strPos != -1) {
                type = strRef.substring(0, strPos);
            }
        }
        int startX = 0;
        int startY = 0;
        int endX = 0;
        int endY = 0;
        if (strPos > 0 && strPos < strRef.length()) {
            String addre = strRef.substring(strPos);
            int off = addre.indexOf(":");
            // Whole rows ($1:$3) take the end column from the row's last used column, and whole
            // columns ($A:$C) take the end row from the column's row count.
            if (isRangeRef == 2 && off != -1) {
                // whole rows or whole columns; column letters are read in base 26
                if (addre.charAt(0) < 'A') {
                    startX = Integer.parseInt(addre.substring(0, off)) - 1;
                }
                else if (off == 1) {
                    startY = addre.charAt(0) - 65;
                }
                else if (off == 2) {
                    startY = (addre.charAt(0) - 64) * 26 + (addre.charAt(1) - 65);
                }
                else if (off == 3) {
                    startY += (addre.charAt(0) - 64) * 26 * 26 + (addre.charAt(1) - 64) * 26;
                    startY += addre.charAt(2) - 65;
                }
                off = addre.indexOf("$");
                if (off > 0 && off < addre.length() - 1) {
                    addre = addre.substring(off + 1);
                    int alen = addre.length();
                    if (addre.charAt(0) < 'A') {
                        endX = Integer.parseInt(addre) - 1;
                        if (this.sheet != null) {
                            state = this.sheet.getLastColumnInRow(endX);
                            endY = ((state > 0) ? state : 0);
                        }
                    } else {
                        if (alen == 1) {
                            endY = addre.charAt(0) - 65;
                        }
                        else if (alen == 2) {
                            endY = (addre.charAt(0) - 64) * 26 + (addre.charAt(1) - 65);
                        }
                        else if (alen == 3) {
                            endY += (addre.charAt(0) - 64) * 26 * 26 + (addre.charAt(1) - 64) * 26;
                            endY += addre.charAt(2) - 65;
                        }
                        if (this.sheet != null) {
                            state = this.sheet.getRowCount(endY) - 1;
                            endX = ((state > 0) ? state : 0);
                        }
                    }
                }
            }
            else {
                state = addre.indexOf('$');
                if (state == 1) {
                    startY = addre.charAt(0) - 65;
                }
                else if (state == 2) {
                    startY = (addre.charAt(0) - 64) * 26 + (addre.charAt(1) - 65);
                }
                else if (state == 3) {
                    startY += (addre.charAt(0) - 64) * 26 * 26 + (addre.charAt(1) - 64) * 26;
                    startY += addre.charAt(2) - 65;
                }
                // R1C1-style text is split at ':' (58) and 'C' (67); an area that is valid and
                // ordered is appended and returned at once.
                if (addre.startsWith("R")) {
                    String rowCol = addre.substring(state + 1);
                    int es = rowCol.indexOf(58);
                    if (es > 0) {
                        int c1i;
                        int c2i;
                        final String subrange = rowCol.substring(0, es);
                        final String subrange2 = rowCol.substring(es + 4);
                        c1i = subrange.indexOf(67);
                        c2i = subrange2.indexOf(67);
                        if (c1i > 0 && c2i > 0) {
                            startX = Integer.parseInt(subrange.substring(0, c1i)) - 1;
                            startY = Integer.parseInt(subrange.substring(c1i + 1)) - 1;
                            endX = Integer.parseInt(subrange2.substring(0, c2i)) - 1;
                            endY += Integer.parseInt(subrange2.substring(c2i + 1)) - 1;
                            if (startX >= 0 && startY >= 0 && startX <= endX && startY <= endY) {
                                if (rangeList[0] == null || rangeList[1] == null || rangeList[2] == null || rangeList[3] == null) {
                                    rangeList[0] = new IntList();
                                    rangeList[1] = new IntList();
                                    rangeList[2] = new IntList();
                                    rangeList[3] = new IntList();
                                }
                                rangeList[0].add(startX);
                                rangeList[1].add(startY);
                                rangeList[2].add(endX);
                                rangeList[3].add(endY);
                                return type;
                            }
                        }
                    }
                }
                addre = addre.substring(state + 1);
                // Range form: $B$2:$D$5 traces to start column 1, start row 1, end column 3 and
                // end row 4.
                if (isRangeRef == 4) {
                    final int es = addre.indexOf(58);
                    startX = Integer.parseInt(addre.substring(0, es)) - 1;
                    addre = addre.substring(es + 2);
                    state = addre.indexOf('$');
                    if (state == 1) {
                        endY = addre.charAt(0) - 65;
                    }
                    else if (state == 2) {
                        endY = (addre.charAt(0) - 64) * 26 + (addre.charAt(1) - 65);
                    }
                    else if (state == 3) {
                        endY += (addre.charAt(0) - 64) * 26 * 26 + (addre.charAt(1) - 64) * 26;
                        endY += addre.charAt(2) - 65;
                    }
                    addre = addre.substring(state + 1);
                    endX = Integer.parseInt(addre) - 1;
                }
                else if (isRangeRef == 2) {
                    // Single cell: the end equals the start.
                    startX = Integer.parseInt(addre.substring(0)) - 1;
                    endX = startX;
                    endY = startY;
                }
            }
        }
        // The lists are created together on first use, so they always keep the same length.
        if (rangeList[0] == null || rangeList[1] == null || rangeList[2] == null || rangeList[3] == null) {
            rangeList[0] = new IntList();
            rangeList[1] = new IntList();
            rangeList[2] = new IntList();
            rangeList[3] = new IntList();
        }
        rangeList[0].add(startX);
        rangeList[1].add(startY);
        rangeList[2].add(endX);
        rangeList[3].add(endY);
        return type;
    }

    /**
     * Reads a string or number cache, a literal, or a multi-level string cache into an array
     * indexed by point idx, sized by ptCount and filled with empty strings; points outside
     * 0..ptCount-1 are ignored. Multi-level labels are also collected in customNames, where levels
     * after the first are placed by position and separated by "&sxmk&" entries.
     */
    private String[] readLevelLabels(XmlPullParser parser, int mainSerIndex, int targetId) throws Exception {
        String[] num = null;
        int ptIndex = 0;
        int level = 0;
        this.customNames = new ArrayList();
        String find = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(find)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("formatCode")) {
                    String code = null;
                    if (parser.next() == 4) {
                        code = parser.getText();
                        // Cache format codes feed the axis labels only for an element's first
                        // series in a clean document, and two date codes are swapped for built-in
                        // ones.
                        if (this.builtinFormats && !this.dirty) {
                            if ("m/d/yyyy".equals(code)) {
                                code = FormatConstants.dateFormats[8];
                            }else if("[$-F800]dddd, mmmm dd, yyyy".equals(code)) {
                                code = FormatConstants.dateFormats[3];
                            }
                            if (code != null) {
                                if (targetId == 16237) {
                                    this.axisLabel2 = code;
                                }
                                else if (targetId == 16238) {
                                    this.axisLabel3 = code;
                                }
                            }
                        }
                    }
                    // The format code is applied to the series unless its labels showed
                    // percentages or had their own numFmt.
                    if (!this.hasLegend && !this.hasLayoutSeen) {
                        this.applyNumberFormat(code, null, 655360, mainSerIndex);
                    }
                }
                else if (parser.equalsName("ptCount")) {
                    final String val = parser.getAttributeValue("val");
                    final int count = NumberParser.parseInt(val, 0);
                    if (count > 0) {
                        num = new String[count];
                        for (int i = 0; i < count; ++i) {
                            num[i] = "";
                        }
                    }
                }
                else if (parser.equalsName("pt")) {
                    final String header = parser.getAttributeValue("idx");
                    ptIndex = NumberParser.parseInt(header, 0);
                    if (num != null && ptIndex >= 0 && ptIndex < num.length) {
                        while (parser.next() != 3 || !parser.equalsName("pt")) {
                            if (parser.getEventType() == 2 && parser.equalsName("v") && parser.next() == 4) {
                                num[ptIndex] = parser.getText();
                            }
                        }
                    }
                }
                else if (parser.equalsName("lvl")) {
                    // "&sxmk&" separates the labels of one level from those of the next
                    if (level > 0) {
                        if (level == 1) {
                            this.customNames.add("&sxmk&");
                        }
                        for (int j = 0; j < ((num != null) ? num.length : 0); ++j) {
                            this.customNames.add("");
                        }
                        this.customNames.add("&sxmk&");
                    }
                    while (parser.next() != 3 || !parser.equalsName("lvl")) {
                        if (parser.getEventType() == 2 && parser.equalsName("pt")) {
                            String text = "";
                            final String idx = parser.getAttributeValue("idx");
                            while (parser.next() != 3 || !parser.equalsName("pt")) {
                                if (parser.getEventType() == 2 && parser.equalsName("v") && parser.next() == 4) {
                                    text = parser.getText();
                                }
                            }
                            if (level > 0) {
                                // Later levels are placed at level * (ptIndex + 1) + idx in
                                // customNames.
                                final int count = level * (ptIndex + 1) + NumberParser.parseInt(idx, 0);
                                if (count >= 0 && count < this.customNames.size()) {
                                    this.customNames.set(count, text);
                                }
                            }
                            else {
                                if (num != null && ptIndex >= 0 && ptIndex < num.length) {
                                    num[ptIndex] = text;
                                    this.customNames.add(num[ptIndex]);
                                }
                                ++ptIndex;
                            }
                        }
                    }
                    ++level;
                }
            }
        }
        boolean allNull = true;
        final int total = (num == null) ? 0 : num.length;
        for (int k = 0; k < total; ++k) {
            if (num[k] != null) {
                allNull = false;
                break;
            }
        }
        // An array whose entries are all null is returned as null.
        if (allNull) {
            num = null;
        }
        return num;
    }

    /**
     * Parses each text to a double, NaN when unparsable; null input gives null.
     */
    private double[] parseNumbers(String[] data) {
        if (data != null) {
            final int length = data.length;
            final double[] num = new double[length];
            for (int i = 0; i < length; ++i) {
                num[i] = NumberParser.parseDouble(data[i], Double.NaN);
            }
            return num;
        }
        return null;
    }

    /**
     * Default format for a series without spPr. Line-like types (lines other than sub type 6,
     * scatter other than 0, radar other than 2) get a line with state 2 and width class 3, or 4
     * for style 10, colored by style; with a theme override, the accent color and the theme's
     * first line width decide. Other types get a solid fill in the series color.
     */
    private void applyDefaultSeriesFormat(int serIndex, int styleId) {
        if (this.chartType <= 0) {
            return;
        }
        final int test = styleId >> 16;
        final int type = styleId & 0xF;
        if ((test == 2 && type != 6) || (test == 4 && type != 0) || (test == 7 && type != 2)) {
            int th = 3;
            if (this.chartType == 2 || this.chartType == 10) {
                if (this.chartType == 10) {
                    th = 4;
                }
                final int color = this.resolveSeriesColor(serIndex);
                if (color != Integer.MAX_VALUE) {
                    CommonKit.setSubAttr(this.document, this.chartId, 655360, serIndex, 72, -151, color);
                }
            }
            if (this.listener != null) {
                final Color color2 = this.chartContext.props.getColor("accent" + (serIndex + 1));
                if (color2 != null) {
                    CommonKit.setSubAttr(this.document, this.chartId, 655360, serIndex, 72, -151, color2.getRGB());
                }
                final NodeListParser ln = this.listener.getLineStyle(0);
                if (ln != null) {
                    // The theme width in EMU is multiplied by 3 and converted to points: the
                    // default 9525 gives 2.25, which is width class 3.
                    final int n = NumberParser.parseInt(ln.getAttributeValue("w"), 9525);
                    final float pt = n * 3;
                    final float pt2 = pt / 12700.0f;
                    if (pt2 <= 0.5f) {
                        th = 1;
                    }
                    else if (pt2 <= 1.5f) {
                        th = 2;
                    }
                    else if (pt2 <= 2.5f) {
                        th = 3;
                    }
                    else {
                        th = 4;
                    }
                }
            }
            CommonKit.setSubAttr(this.document, this.chartId, 655360, serIndex, 72, -155, 2);
            CommonKit.setSubAttr(this.document, this.chartId, 655360, serIndex, 72, -153, th);
        }
        else {
            // Fill types get a color record only when resolveSeriesColor has a color.
            final int color = this.resolveSeriesColor(serIndex);
            if (color != Integer.MAX_VALUE) {
                CommonKit.setSubValue(this.document, this.chartId, 655360, serIndex, 66, ChartUtil.addColor(this.document, 2, color));
            }
        }
    }

    /**
     * Reads a dPt element into the data point group, keyed by series << 16 plus idx; series 1
     * point 3 gives 65539. idx comes first in the schema, and the later children use the key built
     * from it. labels carries the element's varyColors: points without a fill then take the color
     * of their point index, otherwise the color of their series.
     */
    private void readDataPoint(XmlPullParser parser, int serIndex, boolean labels) throws Exception {
        // series index in the high 16 bits, point index in the low 16 bits
        int pointIndex = serIndex << 16;
        while (parser.next() != 3 || !parser.equalsName("dPt")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("idx")) {
                    final String val = parser.getAttributeValue("val");
                    pointIndex += NumberParser.parseInt(val, 0);
                }
                else if (parser.equalsName("marker")) {
                    this.parseMarker(parser, 327680, pointIndex);
                }
                else if (parser.equalsName("explosion")) {
                    final String val = parser.getAttributeValue("val");
                    final int nv = NumberParser.parseInt(val, -1);
                    if (nv >= 0) {
                        CommonKit.setStyleAttr(this.document, this.chartId, 327680, pointIndex, 16426, nv);
                    }
                }
                else if (parser.equalsName("spPr")) {
                    // -178 records whether spPr had an effect element.
                    final boolean fill = this.parseShapeProperties(parser, 327680, pointIndex, 74, 68);
                    CommonKit.setSubValue(this.document, this.chartId, 327680, pointIndex, -178, fill ? 1 : 0);
                    final int color = CommonKit.read(this.document, this.chartId, 327680, pointIndex, 68);
                    if (color == -1) {
                        int colorIndex;
                        if (labels) {
                            colorIndex = this.resolveSeriesColor(pointIndex & 0xFFFF);
                        }
                        else {
                            colorIndex = this.resolveSeriesColor(pointIndex >> 16);
                        }
                        if (colorIndex != Integer.MAX_VALUE) {
                            CommonKit.setSubValue(this.document, this.chartId, 327680, pointIndex, 68, ChartUtil.addColor(this.document, 2, colorIndex));
                        }
                    }
                }
                else if (parser.equalsName("pictureOptions")) {
                    this.parsePictureOptions(parser, 327680, pointIndex, 68);
                }
            }
        }
    }

    /**
     * Reads dLbls (kind -1 for the group, 655360 for a series), dLbl (327680, a data point) or
     * trendlineLbl (851968). Flags collect show options: 1 series name, 2 category, 4 value, 8
     * percent, 0x10 bubble size, 0x20 legend key; 0x40 is added when storing, and deleted labels
     * store 64 alone. dLbl children are buffered and parsed after the parent, so a point can fall
     * back to its series' flags. Returns the separator text.
     */
    private String parseLabels(XmlPullParser parser, int kind, int index) throws Exception {
        Vector labels = new Vector();
        int flags = 0;
        boolean deleted = false;
        String separator = null;
        int posCode = -1;
        boolean hasLeader = false;
        boolean hasShapeProps = false;

        hasDataLabels = false;
        // chart type in the high 16 bits, sub type in the low 16 bits
        int packed = CommonKit.read(document, chartId, 196608, 16209);
        if (kind == 655360 || kind == 327680) {
            packed = CommonKit.read(document, chartId, 655360, index, 16243);
        }
        int layoutType = packed >> 16;
        int layoutValue = packed & 0xffff;

        String elementName = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(elementName)) {
            if (parser.getEventType() != 2) continue;
            if (parser.equalsName("dLbl")) {
                if (parser instanceof KXmlParser) {
                    labels.add(new NodeListParser((KXmlParser)parser, "dLbl"));
                    continue;
                }
                labels.add(new NodeListParser((KXmlParser)parser, "dLbl"));
                continue;
            }
            if (parser.equalsName("idx")) {
                // In a dLbl, idx turns the series index into a point key: series 2 with idx 5
                // gives 131077.
                index = (index << 16) + NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                continue;
            }
            if (parser.equalsName("delete")) {
                deleted = ColorMapReader.parseBooleanOrDefault(parser.getAttributeValue("val"), false);
                continue;
            }
            if (parser.equalsName("layout")) {
                // Layout applies only to point and trendline labels, and not for base types 13 and
                // above.
                if ((kind != 327680 && kind != 851968)
                        || layoutType >= 13) continue;
                parseLayout(parser, kind, index);
                continue;
            }
            if (parser.equalsName("tx")) {
                parseSeriesText(parser, kind, index);
                continue;
            }
            if (parser.equalsName("numFmt")) {
                if (kind == 655360) {
                    hasLayoutSeen = true;
                }
                // applyNumberFormat returns false for unlinked or percent formats; the owner then
                // loses its linked-format state (-172 toggled for trendlines, -175 cleared for
                // series, -177 cleared for points).
                if (!applyNumberFormat(parser.getAttributeValue("formatCode"), parser.getAttributeValue("sourceLinked"), kind, index)) {
                    if (kind == 851968) {
                        int flagValue = CommonKit.read(this.document, this.chartId, kind, index, -172) ^ 2;
                        CommonKit.setSubValue(this.document, this.chartId, kind, index, -172, flagValue);
                        continue;
                    }
                    if (kind == 655360) {
                        CommonKit.setSubValue(this.document, this.chartId, kind, index, -175, 0);
                        continue;
                    }
                    if (kind == -1) continue;
                    CommonKit.setSubValue(this.document, this.chartId, kind, index, -177, 0);
                    continue;
                }
                if (!autoFormat || kind != 655360) continue;
                hasLayoutSeen = false;
                continue;
            }
            if (parser.equalsName("spPr")) {
                hasShapeProps = true;
                if (kind == 655360) {
                    parseShapeProperties(parser, kind, index, 73, 67);
                    continue;
                }
                if (kind == 851968) {
                    parseShapeProperties(parser, kind, index, 74, 68);
                    continue;
                }
                parseShapeProperties(parser, kind, index, 75, 69);
                continue;
            }
            if (parser.equalsName("txPr")) {
                if (kind == 327680 && hasDataLabels) continue;
                parseTextBody(parser, kind, index);
                continue;
            }
            if (parser.equalsName("dLblPos")) {
                String attr = parser.getAttributeValue("val");
                if ("outEnd".equals(attr)) {
                    posCode = 0;
                } else if ("inEnd".equals(attr)) {
                    posCode = 1;
                } else if ("inBase".equals(attr)) {
                    posCode = 2;
                } else if ("ctr".equals(attr)) {
                    posCode = 3;
                } else if ("t".equals(attr)) {
                    posCode = 4;
                } else if ("b".equals(attr)) {
                    posCode = 5;
                } else if ("l".equals(attr)) {
                    posCode = 6;
                } else if ("r".equals(attr)) {
                    posCode = 7;
                }
                if ((kind == 655360 || kind == 327680) && posCode != -1) {
                    CommonKit.setSubValue(this.document, this.chartId, kind, index, 16577, posCode);
                }
                if (kind != 327680) continue;
                float offsetX = CommonKit.getIndexedFloatAttr(this.document, this.chartId, 327680, index, 16447);
                float offsetY = CommonKit.getIndexedFloatAttr(this.document, this.chartId, 327680, index, 16448);
                int fitMode = 0;
                // Only offsets inside (-1, 1) are checked, and they are reset to -1 when the
                // position is not the type's default; for a clustered column label, outEnd keeps
                // the offset and any other position resets it.
                if (offsetX <= -1.0f || !(offsetX < 1.0f) || offsetY <= -1.0f || !(offsetY < 1.0f)) continue;
                // a manual offset is kept only when the position is the chart type's default one
                if (layoutType == 0 && (layoutValue == 1 || layoutValue == 2)
                        || layoutType == 1 && (layoutValue == 1 || layoutValue == 2)) {
                    if ("ctr".equals(attr)) {
                        fitMode = 1;
                    }
                } else if (layoutType == 3) {
                    if ("bestFit".equals(attr)) {
                        fitMode = 1;
                    }
                } else if (layoutType == 2 || layoutType == 4 || layoutType == 8) {
                    if ("r".equals(attr)) {
                        fitMode = 1;
                    }
                } else if ("outEnd".equals(attr)) {
                    fitMode = 1;
                }
                if (fitMode != 0) continue;
                CommonKit.setObjectFloat(this.document, this.chartId, 327680, index, 16447, -1.0f);
                CommonKit.setObjectFloat(this.document, this.chartId, 327680, index, 16448, -1.0f);
                continue;
            }
            if (parser.equalsName("showLegendKey")) {
                if (!ColorMapReader.parseBooleanOrDefault(parser.getAttributeValue("val"), false)) continue;
                flags |= 0x20;
                continue;
            }
            if (parser.equalsName("showVal")) {
                if (!ColorMapReader.parseBooleanOrDefault(parser.getAttributeValue("val"), false)) continue;
                flags |= 4;
                continue;
            }
            if (parser.equalsName("showCatName")) {
                if (!ColorMapReader.parseBooleanOrDefault(parser.getAttributeValue("val"), false)) continue;
                flags |= 2;
                continue;
            }
            if (parser.equalsName("showSerName")) {
                if (!ColorMapReader.parseBooleanOrDefault(parser.getAttributeValue("val"), false)) continue;
                flags |= 1;
                continue;
            }
            if (parser.equalsName("showPercent")) {
                if (!ColorMapReader.parseBooleanOrDefault(parser.getAttributeValue("val"), false)) continue;
                // Percent labels on series and points drop a format of type 0 and, outside pies
                // and doughnuts, set -175.
                if (kind == 655360 || kind == 327680) {
                    hasLegend = true;
                    int percentValue = CommonKit.read(this.document, this.chartId, kind,
                            index, 25);
                    if (CommonKit.read(this.document, 268435485, percentValue, -260) == 0) {
                        CommonKit.setSubValue(this.document, this.chartId, kind, index,
                                25, -1);
                    }
                    boolean formatFlagSet = CommonKit.read(this.document, this.chartId, kind, index, -175) == 1;
                    if (!(formatFlagSet) && layoutType != 3 && layoutType != 6) {
                        CommonKit.setSubValue(this.document, this.chartId, kind, index, -175, 1);
                    }
                }
                flags |= 8;
                continue;
            }
            if (parser.equalsName("showBubbleSize")) {
                if (!ColorMapReader.parseBooleanOrDefault(parser.getAttributeValue("val"), false)) continue;
                flags |= 0x10;
                continue;
            }
            if (parser.equalsName("separator")) {
                if (parser.next() != 4) continue;
                String sepText = parser.getText();
                separator = sepText;
                // The separator is stored only for a real owner and text that is not blank.
                if (!ParseUtil.hasText(sepText) || kind == -1 || index == -1) continue;
                CommonKit.setSubText(this.document, this.chartId, kind, index, 31, 125, sepText);
                continue;
            }
            if (parser.equalsName("showLeaderLines")) {
                hasLeader = true;
                String attr = parser.getAttributeValue("val");
                if (kind == 655360) {
                    inExtList = true;
                }
                // showLeaderLines sets counter to 1 only for series and group labels; for series
                // it also sets inExtList.
                if (kind != 655360 && kind != -1 || !ColorMapReader.parseBooleanOrDefault(attr, true)) continue;
                counter = 1;
                continue;
            }
            if (parser.equalsName("leaderLines")) {
                parser.skipSubTree();
                continue;
            }
            if (!parser.equalsName("ext")) continue;
            // Extension content: a showLeaderLines value replaces counter, and an spPr, when the
            // label has none of its own, gives a white fill and a default line.
            while (parser.next() != 3 || !parser.equalsName("ext")) {
                if (parser.getEventType() != 2) continue;
                if (parser.equalsName("showLeaderLines")) {
                    hasLeader = true;
                    String attr = parser.getAttributeValue("val");
                    inExtList = true;
                    if (!ParseUtil.hasText(attr)) continue;
                    counter = NumberParser.parseInt(attr, 1);
                    continue;
                }
                if (!parser.equalsName("spPr") || hasShapeProps) continue;
                CommonKit.setSubValue(document, chartId, kind, index, 67,
                        ChartUtil.createCellRecord(document, 2, 16777215));
                CommonKit.setSubValue(document, chartId, kind, index, 73,
                        ChartUtil.createRangeRecord(document, 2, 1, 1, 5855577));
            }
        }
        // Trendline labels keep their flags as they are. Deleted labels store 64, and group labels
        // keep flags and position in fields for parseChart to copy.
        if (kind != 851968) {
            if (deleted) {
                flags = 64;
            }
            if (flags != 0) {
                if (index == -1 && kind == -1) {
                    this.axisIndex = flags;
                    this.labelPosition = posCode;
                } else {
                    flags |= 0x40;
                    CommonKit.setSubAttr(this.document, this.chartId, kind, index, 31, -134, flags);
                }
            } else if (kind == 327680) {
                Object labelField = ChartUtil.getObject(this.document, this.chartId, kind, index);
                if (labelField != null) {
                    // fall back to the flags of the owning series
                    int pieCode = CommonKit.read(this.document, this.chartId, 655360,
                            index >> 16, 31, -134);
                    if (pieCode == 0 || pieCode == 64) {
                        CommonKit.setSubAttr(this.document, this.chartId, kind, index, 31, -134,
                                flags |= 4);
                    } else {
                        CommonKit.setSubAttr(this.document, this.chartId, kind, index, 31, -134, pieCode);
                    }
                }
                if (hasLegend) {
                    int percentValue = CommonKit.read(this.document, this.chartId, kind, index,
                            25);
                    if (CommonKit.read(this.document, 268435485, percentValue, -260) == 0) {
                        CommonKit.setSubValue(this.document, this.chartId, kind, index,
                                25, -1);
                    }
                }
            }
        }
        // A series without leader line settings resets counter.
        if (!hasLeader && kind == 655360) {
            counter = 0;
        }
        // Buffered dLbl elements are parsed now, each with the series index that its idx extends.
        int size = labels.size();
        for (int i = 0; i < size; ++i) {
            if (labels.get(i) == null) continue;
            parseLabels((XmlPullParser)labels.get(i), 327680, index);
        }
        return separator;
    }

    /**
     * Reads a trendline into the trendline group, keyed by series << 16 plus trendline index.
     * Flags start at 11; a name toggles bit value 8, an intercept adds 4, dispRSqr adds 0x20 and
     * dispEq 0x10. The key is appended to cellRange, and its position there is stored as -171.
     */
    private void parseTrendline(XmlPullParser parser, int seriesIndex, int pointIndex)
            throws Exception {
        // series index in the high 16 bits, trendline index in the low 16 bits
        int key = (seriesIndex << 16) + pointIndex;
        int flags = 11;
        int trendType = 0;
        while (parser.next() != 3 || !parser.equalsName("trendline")) {
            if (parser.getEventType() != 2) continue;
            if (parser.equalsName("name")) {
                if (parser.next() != 4) continue;
                String text = parser.getText();
                if (!ParseUtil.hasText(text)) continue;
                CommonKit.setFormatString(this.document, this.chartId, 851968, key,
                        128, text);
                flags ^= 8;
                continue;
            }
            if (parser.equalsName("spPr")) {
                parseShapeProperties(parser, 851968, key, 76, -1);
                continue;
            }
            if (parser.equalsName("trendlineType")) {
                String attr = parser.getAttributeValue("val");
                trendType = BitFlags.indexOf(ColorNames.TRENDLINE_TYPES, attr);
                continue;
            }
            if (parser.equalsName("order")) {
                int orderValue = NumberParser.parseInt(parser.getAttributeValue("val"), 2);
                CommonKit.setSubValue(this.document, this.chartId, 851968, key,
                        -167, orderValue);
                continue;
            }
            if (parser.equalsName("period")) {
                int periodValue = NumberParser.parseInt(parser.getAttributeValue("val"), 2);
                CommonKit.setSubValue(this.document, this.chartId, 851968, key,
                        -168, periodValue);
                continue;
            }
            if (parser.equalsName("forward")) {
                double value = NumberParser.parseDouble(parser.getAttributeValue("val"), 0.0);
                // forward and backward default to 0 and intercept to 1; NaN values are skipped.
                if (new Double(value).isNaN()) continue;
                CommonKit.setDoubleAttr(this.document, this.chartId, 851968, key,
                        141, value);
                continue;
            }
            if (parser.equalsName("backward")) {
                double value = NumberParser.parseDouble(parser.getAttributeValue("val"), 0.0);
                if (new Double(value).isNaN()) continue;
                CommonKit.setDoubleAttr(this.document, this.chartId, 851968, key,
                        143, value);
                continue;
            }
            if (parser.equalsName("intercept")) {
                double value = NumberParser.parseDouble(parser.getAttributeValue("val"), 1.0);
                if (new Double(value).isNaN()) continue;
                CommonKit.setDoubleAttr(this.document, this.chartId, 851968, key,
                        142, value);
                flags |= 4;
                continue;
            }
            if (parser.equalsName("dispRSqr")) {
                if (NumberParser.parseInt(parser.getAttributeValue("val"), 0) != 1) continue;
                flags |= 0x20;
                continue;
            }
            if (parser.equalsName("dispEq")) {
                if (NumberParser.parseInt(parser.getAttributeValue("val"), 0) != 1) continue;
                flags |= 0x10;
                continue;
            }
            if (!parser.equalsName("trendlineLbl")) continue;
            parseLabels(parser, 851968, key);
        }
        // Appending here gives each trendline a running number that legend entries use.
        cellRange.add(key);
        CommonKit.setSubValue(this.document, this.chartId, 851968, key,
                -172, flags);
        CommonKit.setSubValue(this.document, this.chartId, 851968, key,
                -170, trendType);
        CommonKit.setSubValue(this.document, this.chartId, 851968, key,
                -171, this.cellRange.size() - 1);
    }

    /**
	 * 解析坐标轴
	 */
	private void parseAxis(XmlPullParser parser) throws Exception {
		String tag = parser.getNameINS();
        int axisType = 0;   // 坐标轴类型
        boolean isDatePer = false, isCatPer = false;  // 日期或分类轴
		int tickLabelPos = -1, majorTick = -1, minorTick = -1;
		String crossAt, axPos = null;
		double value;
		boolean setCrossAt = false;
		boolean deleted = false;
		// camera collects the -190 bits: 48 to start with, 2 for major gridlines, 0x40 for minor
		// gridlines, and 0x10 toggled when the number format is not linked.
		int camera = 48;
		int xaStyle = 1;
		int otherFlags = 0;
		int bigValue, lower, axis2;
		int baseTimeUnit = 0;
        double minorUnit = -1;
		int axisOther = 0;

		if("dateAx".equals(tag)) {
			isDatePer = true;
		} else if("catAx".equals(tag)) {
			isCatPer = true;
		}

		while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName(tag)) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			// axId decides the axis slot: 0 primary category, 1 primary value, 2 secondary
			// category, 3 secondary value, 4 series axis. Scatter and bubble (base 4 and 8) use
			// valAx for both, and the one listed first among the chart's axis ids takes the
			// category slot. primaryAxes must already have been set by the chart elements.
			if (parser.equalsName("axId")) {    // 坐标轴id
                int val = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                bigValue = primaryAxes.get(0) >> 16;
                axis2 = primaryAxes.indexOf(val);

                boolean primary = axis2 != -1;
                if(axis2 == -1 && secondaryAxes != null) {
                    axis2 = secondaryAxes.indexOf(val);
                    bigValue = secondaryAxes.get(0) >> 16;
                }
                if("catAx".equalsIgnoreCase(tag) || "dateAx".equalsIgnoreCase(tag)) {
                    axisType = primary ? 0 : 2;
                } else if("serAx".equalsIgnoreCase(tag)) {
                    axisType = 4;
                } else {
                    if(bigValue == 4 || bigValue == 8) {
                        axisType = (axis2 == 1) ? (primary ? 0 : 2) : (primary ? 1 : 3);
                    } else {
                        axisType = primary ? 1 : 3;
                    }
                }

                // Keeps the upper bits of the stored style and adds the axis kind: 8 for category
                // or series, 4 for date, 1 for value. parsePlotArea reads these bits.
                bigValue = CommonKit.read(document, chartId, 131072, axisType, -189) & 0xfff0;

                if("catAx".equalsIgnoreCase(tag) || "serAx".equalsIgnoreCase(tag)) {
					xaStyle = bigValue | 8;
                } else if("dateAx".equalsIgnoreCase(tag)) {
					xaStyle = bigValue | 4;
				} else {
					xaStyle = bigValue | 1;
				}
				// The crossing partner: 0 pairs with 1 and 2 with 3, and 4 maps to 5, which
				// crossesAt stores in slot 1.
				axisOther = (axisType % 2 == 1) ? (axisType - 1) : (axisType + 1);   // 另一个轴
                // otherFlags starts from the stored -140 bits with 0x20 added, and the toggles
                // below flip single bits of it.
                otherFlags = CommonKit.read(document, chartId, 131072, axisType, 29, -140) | 0x20;
            } else if(parser.equalsName("scaling")) {   // 缩放
                while(parser.next() != XmlPullParser.END_TAG || !parser.equalsName("scaling")) {
                    if(parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if(parser.equalsName("orientation")) {
                        crossAt = parser.getAttributeValue("val");
						// maxMin orientation sets 0x80, which applyChartProperties and
						// parseLegendEntries test as bit 7.
						if("maxMin".equals(crossAt)) {
                            otherFlags |= 0x80;
                        }
                    } else if(parser.equalsName("max")) {
						value = NumberParser.parseDouble(parser.getAttributeValue("val"), Double.NaN);
						if (value == Double.NaN) {
							continue;
						}
						// Date axes store bounds as ints (-469 for max, -468 for min), other axes
						// as doubles (136, 135).
						if (isDatePer) {
                            if(value != -1)
                            {
                                CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -469,
                                    (int) value);
                                otherFlags ^= 0x800;
                            }
						} else {
                            CommonKit.setDoubleAttr(document, chartId, 131072, axisType, 136, value);
							otherFlags ^= 2;
						}
					} else if (parser.equalsName("min")) {
						value = NumberParser.parseDouble(parser.getAttributeValue("val"), Double.NaN);
						if (value == Double.NaN) {
							continue;
						}
						if (isDatePer) {
                            if(value != -1)
                            {
                                CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -468,
                                    (int) value);
                                otherFlags ^= 0x400;
                            }
                        } else {
                            CommonKit.setDoubleAttr(document, chartId, 131072, axisType, 135, value);
							otherFlags ^= 1;
						}
					}
				}
			} else if (parser.equalsName("delete")) {   // 去掉坐标轴
				if (NumberParser.parseInt(parser.getAttributeValue("val"), 0) == 1) {
					deleted = true;
				}
			} else if (parser.equalsName("axPos")) {    // 轴的位置
				axPos = parser.getAttributeValue("val");
			} else if (parser.equalsName("majorGridlines")) {   // 主要网格线
				camera |= 2;
                parseShapeProperties(parser, 131072, axisType, 71, -1);
            } else if (parser.equalsName("minorGridlines")) {
				camera |= 0x40;
                parseShapeProperties(parser, 131072, axisType, 82, -1);
            } else if (parser.equalsName("title")) {
                // Axis titles use type axisType + 1, or 9 for the series axis.
                parseTitle(parser, (axisType == 4) ? 9 : axisType + 1, axPos);
			} else if (parser.equalsName("numFmt")) {
				if (!applyNumberFormat(parser.getAttributeValue("formatCode"), parser.getAttributeValue("sourceLinked"), 131072,
                        axisType)) {
					camera ^= 0x10;
				}
			} else if (parser.equalsName("majorTickMark")) {
				String val = parser.getAttributeValue("val");
				majorTick = BitFlags.indexOf(ColorNames.TICK_MARKS, val);
            } else if (parser.equalsName("minorTickMark")) {
                String val = parser.getAttributeValue("val");
                minorTick = BitFlags.indexOf(ColorNames.TICK_MARKS, val);
            } else if(parser.equalsName("tickLblPos")) {
                String val = parser.getAttributeValue("val");
                tickLabelPos = BitFlags.indexOf(ColorNames.TICK_LABEL_POSITIONS, val);
			} else if (parser.equalsName("spPr")) {
                parseShapeProperties(parser, 131072, axisType, 70, -1);
			} else if (parser.equalsName("txPr")) {
                parseTextBody(parser, 131072, axisType);
			} else if (parser.equalsName("crosses")) {
				String val = parser.getAttributeValue("val");
				// crosses max or min sets 0x100 on the partner axis.
				if ("max".equalsIgnoreCase(val) || "min".equalsIgnoreCase(val)) {
                    lower = CommonKit.read(document, chartId, 131072, axisOther, 29, -140) | 0x100;
                    CommonKit.setSubAttr(document, chartId, 131072, axisOther, 29, -140, lower);
				}
            } else if (parser.equalsName("crossesAt")) {
                crossAt = parser.getAttributeValue("val");
                if (crossAt != null) {
                    if (axisValues == null) {
                        axisValues = new String[4];
                    }
                    // crossesAt belongs to the partner axis; partner 5 of the series axis is
                    // stored in slot 1.
                    if(axisOther == 5) {
                        axisOther = 1;
                    }
					if(axisOther >= 0 && axisOther < 4) {
                        axisValues[axisOther] = crossAt;
                    }
                }
            } else if (parser.equalsName("auto")) {
				setCrossAt = "1".equals(parser.getAttributeValue("val"));
			} else if (parser.equalsName("lblOffset")) {
				int val = NumberParser.parseInt(parser.getAttributeValue("val"), 100);
				CommonKit.setSubAttr(document, chartId, 131072, axisType, 26, -148, val);
			} else if (parser.equalsName("tickLblSkip")) {
                bigValue = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                // The label skip is clamped to 1..31999.
                if (bigValue < 1) {
					bigValue = 1;
                } else if (bigValue > 31999) {
					bigValue = 31999;
				}
                CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -139, bigValue);
                otherFlags ^= 0x20;
            } else if (parser.equalsName("tickMarkSkip")) {
                bigValue = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                if (bigValue > 0) {
                    CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -136, bigValue);
				}
            } else if (parser.equalsName("baseTimeUnit")) {
                crossAt = parser.getAttributeValue("val");
                if ("days".equals(crossAt)) {
                    baseTimeUnit = 0;
                } else if ("months".equals(crossAt)) {
                    baseTimeUnit = 1;
                } else if ("years".equals(crossAt)) {
                    baseTimeUnit = 2;
				}
                CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -470,
                        baseTimeUnit);
                otherFlags ^= 0x1000;
            } else if (parser.equalsName("crossBetween")) {
                if (!"between".equals(parser.getAttributeValue("val"))) {
                    lower = CommonKit.read(document, chartId, 131072, axisOther, 29, -140) ^
                            0x200;
                    CommonKit.setSubAttr(document, chartId, 131072, axisOther, 29, -140, lower);
                }
            } else if(parser.equalsName("majorUnit")) {
                value = NumberParser.parseDouble(parser.getAttributeValue("val"), Double.NaN);
                if (value == Double.NaN) {
					continue;
				}
				// Date axes store the major unit as the int -472 and also as the label skip.
				if (isDatePer) {
                    CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -472, (int) value);
                    otherFlags ^= 0x2000;
                    int val = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                               if (val < 1) {
                                   val = 1;
                               } else if (val > 31999) {
                                   val = 31999;
                               }
                               CommonKit.setSubAttr(document, chartId, 131072, axisType, 29,
                                       -139, val);
                               otherFlags ^= 0x20;
				} else {
                    otherFlags ^= 4;
                    CommonKit.setDoubleAttr(document, chartId, 131072, axisType, 137, value);
                }
            } else if (parser.equalsName("majorTimeUnit")) {
                crossAt = parser.getAttributeValue("val");
                bigValue = -1;
                if ("days".equals(crossAt)) {
                    bigValue = 0;
                } else if ("months".equals(crossAt)) {
                    bigValue = 1;
                } else if ("years".equals(crossAt)) {
                    bigValue = 2;
                }
                if(bigValue != -1) {
                    CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -471,
							bigValue);
				}
            } else if (parser.equalsName("minorUnit")) {
                value = NumberParser.parseDouble(parser.getAttributeValue("val"), Double.NaN);
				if (value == Double.NaN) {
					continue;
				}
				// A date axis keeps its minor unit until minorTimeUnit stores it together with its
				// unit.
				if(isDatePer) {
                    minorUnit = value;
                } else {
                    otherFlags ^= 8;
                    CommonKit.setDoubleAttr(document, chartId, 131072, axisType, 138, value);
                }
            } else if (parser.equalsName("minorTimeUnit")) {
                crossAt = parser.getAttributeValue("val");
                bigValue = -1;
                if ("days".equals(crossAt)) {
                    bigValue = 0;
                } else if ("months".equals(crossAt)) {
                    bigValue = 1;
                } else if ("years".equals(crossAt)) {
                    bigValue = 2;
				}
                if (bigValue != -1) {
					CommonKit.setSubAttr(document, chartId, 131072, axisType, 29,
							-473, bigValue);
                    CommonKit.setSubAttr(document, chartId, 131072, axisType, 29,
                            -474, (int) minorUnit);
					otherFlags ^= 0x4000;
				}
            } else if (parser.equalsName("dispUnits")) {
                if(!parseDispUnits(parser, axisType)) {
                    otherFlags ^= 0x40;
                }
            } else if (parser.equalsName("extLst")) { // 拓展
				parser.skipSubTree();
			}
		}
		// Tick marks and label position become one-hot bits: major 1 << (index + 4), with 0x20
		// when absent; minor 1 << (index + 8); label position 1 << (index + 12). Major index 2
		// gives 0x40.
		if(majorTick == -1) {   // 没主刻度线
			xaStyle = xaStyle & 0xff0f | 0x20;
		} else if (majorTick != -1) {
			xaStyle = xaStyle & 0xff0f | (1 << (majorTick + 4));
        }
        if (minorTick != -1) {  // 有次刻度线
			xaStyle = xaStyle & 0xf0ff | (1 << (minorTick + 8));
		}
        if(tickLabelPos != -1) {
			xaStyle = xaStyle & 0xfff | (1 << (tickLabelPos + 12));
        }
        // Category axes with auto set get 0x10000, which parsePlotArea tests.
        if (isCatPer) {
            if (setCrossAt) {
                xaStyle |= 0x10000;
			}
		}
		// Visible axes set chartCount bit 1 << (axisType + 4), and the series axis sets 512.
		if (!deleted) {
			if(axisType != 4) {
                chartCount |= 1 << (axisType + 4);
            } else {
                chartCount |= 512;
            }
        } else {    // 有delete属性
            // A deleted category axis of a radar chart clears -460 on its group item.
            if(isCatPer && (axisType == 0 || axisType == 2)) {
                bigValue = -1;
                if(axisType == 0) {
                    bigValue = CommonKit.read(document, chartId, 196608, 16209);
                } else if (secondaryAxes != null) {
                    bigValue = secondaryAxes.get(0);
                }
                if(bigValue >> 16 == 7) {
                    CommonKit.setSubValue(document, chartId, 196608, (axisType == 0) ? 58 : 59, -460, 0);
                }
            } else if((axisType == 1 || axisType == 3) && BitFlags.isSet(otherFlags, 6)) {
                otherFlags = otherFlags & 0xffbf;
            }
        }
        // Radar value axes get a new line format that keeps the color of their current one, unless
        // axis 0 has the major gridlines bit.
        if((axisType == 1 && primaryAxes != null && primaryAxes.get(0) >> 16 == 7) ||
				(axisType == 3 && secondaryAxes != null && secondaryAxes.get(0) >> 16 == 7)) {
			if (!BitFlags.isSet(CommonKit.read(document, chartId, 131072, 0, -190), 1)) {
                bigValue = CommonKit.read(document, chartId, 131072, axisType, 70);
                lower = CommonKit.read(document, 0x1000001f, bigValue, -151);
                int parsedFlags = ChartUtil.createShapeFormat(document, 1, 1, 1, lower);
                CommonKit.setSubValue(document, chartId, 131072, axisType, 70, parsedFlags);
			}
		}
        CommonKit.setSubValue(document, chartId, 131072, axisType, -190, camera);
        CommonKit.setSubValue(document, chartId, 131072, axisType, -189, xaStyle);
        CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -140, otherFlags);
	}

    /**
     * 解析显示单位
     * @param parser
     * @throws Exception
     * @return 是否有显示单位标签
     */
    private boolean parseDispUnits(XmlPullParser parser, int axisType) throws Exception {
        // Display unit labels use title types 5 to 8 for axes 0 to 3; the series axis uses 0.
        int dateLabel = 0;
        switch(axisType)
        {
            case 0:
                dateLabel = 5;
                break;
            case 1:
                dateLabel = 6;
                break;
            case 2:
                dateLabel = 7;
                break;
            case 3:
                dateLabel = 8;
                break;
        }

        boolean result = false;
        int flags = 1;
        int lblRef = 0;
        while(parser.next() != XmlPullParser.END_TAG || !parser.equalsName("dispUnits"))
        {
            if(parser.getEventType() == XmlPullParser.START_TAG)
            {
                if(parser.equalsName("builtInUnit"))
                {
                    String val = parser.getAttributeValue("val");
                    int part = BitFlags.indexOf(ColorNames.BUILT_IN_UNITS, val);
                    // Stored as the table index + 1, so 0 when unknown; parsePlotArea scales
                    // crossing values by it.
                    CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -138, part + 1);
                }
                else if(parser.equalsName("dispUnitsLbl"))
                {
                    result = true;
                }
                else if(parser.equalsName("layout"))
                {
                    parseLayout(parser, 786432, dateLabel);
                }
                else if(parser.equalsName("tx"))
                {
                    lblRef = -1;
                    flags = 0;
                    parseTx(parser, 786432, dateLabel, -1);
                }
                else if(parser.equalsName("spPr"))
                {
                    if(parseShapeProperties(parser, 786432, dateLabel, 27, 19))
                    {
                        int temp = CommonKit.read(document, chartId, 786432, dateLabel, -187) ^
                                4;
                        CommonKit.setSubValue(document, chartId, 786432, dateLabel, -187, temp);
                    }
                }
                else if(parser.equalsName("txPr") && lblRef != -1)
                {
                    flags = 0;
                    parseRichText(parser, 786432, dateLabel);
                }
            }
        }

        // flags stays 1 when no tx or txPr was given; the label then gets a default alignment and
        // a bold style from baseStyle.
        if(flags != 0)
        {
            int type = -1;
            if(axisType == 1 && primaryAxes != null)
            {
                type = primaryAxes.get(0) >> 16;
            }
            else if(axisType == 3 && secondaryAxes != null)
            {
                type = secondaryAxes.get(0) >> 16;
            }

            // Horizontal bar charts (base 1) keep the label unrotated, and others rotate it 90
            // degrees.
            int angle = type == 1 ? 0 : 90;

            //标签旋转角度
            lblRef = ChartUtil.createAlignment(document, 0, 100, 0, angle, 1, 1);
            CommonKit.setSubValue(document, chartId, 786432, dateLabel, 26, lblRef);

            CharacterStyle source = (CharacterStyle) baseStyle.clone();
            source.setFontStyleInt(1);
            source.setFontStyleSet(true);
            int styleIndex = StyleUtil.measureText(source, defaultFormat);
            CommonKit.setSubValue(document, chartId, 786432, dateLabel, 10, styleIndex);
        }
        return result;
    }

    /**
	 * 解析数据表
	 */
	private void parseDataTable(XmlPullParser parser) throws Exception {
		chartCount |= 4;
        int val = 0;
		while(parser.next() != XmlPullParser.END_TAG || !parser.equalsName("dTable")) {
			if(parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if(parser.equalsName("showHorzBorder")) {
                if("1".equals(parser.getAttributeValue("val"))) {
                    val |= 2;
				}
            } else if (parser.equalsName("showVertBorder")) {
                if("1".equals(parser.getAttributeValue("val"))) {
                    val |= 4;
				}
            } else if (parser.equalsName("showOutline")) {
                if("1".equals(parser.getAttributeValue("val"))) {
                    val |= 8;
				}
            } else if (parser.equalsName("showKeys")) {
                if("1".equals(parser.getAttributeValue("val"))) {
                    val |= 1;
				}
            } else if (parser.equalsName("spPr")) {
                parseShapeProperties(parser, 393216, -1, 27, -1);
            } else if (parser.equalsName("txPr")) {
                parseTextBody(parser, 393216, -1);
			}
		}
        CommonKit.setAttribute(document, chartId, 393216, -192, val);
	}

	/**
	 * 解析图例
	 */
	private void parseLegend(XmlPullParser parser) throws Exception {
		chartCount |= 8;
		while(parser.next() != XmlPullParser.END_TAG || !parser.equalsName("legend")) {
			if(parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if(parser.equalsName("legendPos")) {
                int bigValue = BitFlags.indexOf(ColorNames.LEGEND_POSITIONS, parser.getAttributeValue("val")) + 1;
                if (bigValue < 1 || bigValue > 5) {
					continue;
				}
                CommonKit.setAttribute(document, chartId, 458752, 16220, bigValue);
				if(bigValue == 1 || bigValue == 3) {
                    CommonKit.setAttribute(document, chartId, 458752, 16225, 0);
				}
            } else if (parser.equalsName("legendEntry")) {
				parseLegendEntries(parser);
			} else if (parser.equalsName("layout")) { // 布局
                parseLayout(parser, 458752, -1);
			} else if (parser.equalsName("overlay")) { // 重叠
				if ("1".equals(parser.getAttributeValue("val"))) {
                    CommonKit.setAttribute(document, chartId, 458752, 16628, 1);
				} else {
                    CommonKit.setAttribute(document, chartId, 458752, 16628, 0);
				}
            } else if (parser.equalsName("spPr")) {
                if (parseShapeProperties(parser, 458752, -1, 27, 19)) {
                    CommonKit.setAttribute(document, chartId, 458752, -185, 3);
				}
			} else if (parser.equalsName("txPr")) {
                parseTextBody(parser, 458752, -1);
			}
		}
        // Without a line from spPr the legend gets a default shape format, and without a fill its
        // fill state is 1.
        if(!autoScale)
        {
            int bigValue = ChartUtil.createShapeFormat(document, 1, 1, 1, 0);
            CommonKit.setAttribute(document, chartId, 458752, 27, bigValue);
        }

        if(!dirty2)
        {
            CommonKit.setSubValue(document, chartId, 458752, 19,
                    -210, 1);
        }

	}

    /**
     * Parse a chart legend entry (c:legendEntry) element.
     */
    private void parseLegendEntries(XmlPullParser parser) throws Exception {
        int ds;

        boolean useRange = false;
        int fEntry = -1;

        // parse idx and tx
        for (int event = parser.next(); event != 3 ||
                !parser.equalsName("legendEntry");
                event = parser.next()) {

            if (event == 2) {
                if (parser.equalsName("idx")) { // legend index
                    String val = parser.getAttributeValue("val"); //index
                    fEntry = NumberParser.parseInt(val, -1);
                    if (fEntry >= 0) {
                        ds = game.commonkit.CommonKit.read(
                                document, chartId, 196608, 16209) >>
                                16;

                        // Point entries: when no series ids exist at level 0, an idx beyond the
                        // series count is taken as a trendline.
                        if (seriesCount == 1 || ds == 3 || ds == 6) {
                            int[] ids = ChartUtil.getIdsByLevel(document, chartId, 0);
                            if ((ids == null || ids.length == 0) &&
                                    cellRange.size() > 0) // idx >= seriesCount是categoryName
                            {
                                int idIdx = fEntry - seriesCount;
                                if (idIdx >= 0 && idIdx < cellRange.size()) {
                                    fEntry = cellRange.get(idIdx);
                                    useRange = true;
                                }
                            }
                        } else if (fEntry < seriesCount) {
                            // 如果三元组相同，idx计数错乱，需纠正一下
                            int value = game.commonkit.CommonKit.read(document, chartId,
                                    655360,
                                    entryIndexMap.get(fEntry), 16243);
                            int p1 = value >> 16;
                            int p2 = value & 0xffff;
                            int region = game.commonkit.CommonKit.read(
                                    document, chartId, 458752, 16225);
                            int pos = game.commonkit.CommonKit.read(
                                    document, chartId, 131072, 0, 29, -140);

                            // The legend order is reversed for stacked or percent column, line and
                            // area types when the region is set, and for bar types 0 and 3 on a
                            // category axis without maxMin. With three series of equal type, idx 0
                            // becomes 2 before the remap.
                            if (((region != 0) && ((p1 == 0) || (p1 == 2) || (p1 == 5))
                                    && ((p2 == 1) || (p2 == 2) || (p2 == 4) || (p2 == 5)))
                                    || ((p1 == 1) && ((p2 == 0) || (p2 == 3)) &&
                                    !BitFlags.isSet(pos, 7))) {
                                int count = 0;
                                int lastMatch = 0;
                                for (int i = 0, s2 = entryIndexMap.size(); i < s2; i++) {// 保持之前顺序
                                    if (game.commonkit.CommonKit.read(document, chartId,
                                            655360,
                                            entryIndexMap.get(i),
                                            16243) ==
                                            value) {
                                        count++;
                                        lastMatch = i;
                                    }
                                }

                                if (count == seriesCount)//全相等
                                {
                                    fEntry = seriesCount - fEntry - 1;//seriesindex返回
                                } else {
                                    // Otherwise the entry is mirrored within the run of series
                                    // that share this type.
                                    int firstMatch = lastMatch - count + 1;
                                    fEntry = firstMatch + (count - (fEntry - firstMatch) - 1);
                                    if (fEntry > -1 && fEntry < entryIndexMap.size()) {
                                        fEntry = entryIndexMap.get(fEntry);//remap
                                    }
                                }
                            }

                            if (fEntry > -1 && fEntry < entryIndexMap.size()) {
                                fEntry = entryIndexMap.get(fEntry);//remap
                            }
                        } else if (fEntry - seriesCount >= 0 &&
                                fEntry - seriesCount < cellRange.size()) // idx >= seriesCount是categoryName
                        {
                            useRange = true;
                            fEntry = cellRange.get(fEntry - seriesCount);
                        }
                    }

                    // An unmapped entry is skipped up to its end tag.
                    if (fEntry < 0) {
                        for (int event2 = parser.next();
                             event2 != 3 ||
                                     !parser.equalsName("legendEntry");
                             event2 = parser.next()) {

                        }// 未映射的legend
                        break;
                    }
                } else if (parser.equalsName("delete")) { // delete
                    String val = parser.getAttributeValue("val");
                    int delete = NumberParser.parseInt(val, 0);

                    ds = game.commonkit.CommonKit.read(
                            document, chartId, 196608, 16209) >>
                            16;
                    // Pies whose series all belong to chart element 0 set the point's -459 to 0.
                    if (ds == 3) {
                        int[] ids = ChartUtil.getItemIdsFiltered(document, chartId, false);
                        boolean all = true;
                        for (int i = 0; i < seriesCount; i++) {
                            all &= (game.commonkit.CommonKit.read(document, chartId,
                                    655360, ids[i], 16242) == 0);
                        }
                        if (all) {
                            game.commonkit.CommonKit.setSubValue(document, chartId,
                                    327680, fEntry, -459, 0);
                            continue;
                        }
                    }

                    // Trendline entries toggle bit value 1 of -172 when sorted ids exist.
                    if (useRange) {
                        int total = 0;
                        int[] ids = ChartUtil.getSortedIdsInOrder(document, chartId);
                        total = (ids == null ? 0 : ids.length);
                        if (total == 0) {
                            continue;
                        }

                        // toggle the stored flag
                        int set = game.commonkit.CommonKit.read(document, chartId,
                                851968, fEntry, -172) ^ 1;
                        game.commonkit.CommonKit.setSubValue(document, chartId,
                                851968, fEntry, -172, set);
                        continue;
                    }

                    // delete 1 stores 0 and anything else stores 1: on the point for single-series
                    // charts, on the series (-181) otherwise.
                    if (seriesCount == 1) {
                        game.commonkit.CommonKit.setSubValue(document, chartId,
                                327680, fEntry, -459, delete == 1 ? 0 : 1);
                        continue;
                    }

                    game.commonkit.CommonKit.setSubValue(document, chartId,
                            655360, fEntry, -181, delete == 1 ? 0 : 1);
                } else if (parser.equalsName("txPr")) // textProperties
                {
                    // Trendline entries are offset by 0x10000 in the legend entry group.
                    if (useRange) {
                        parseTextBody(parser,
                                524288, fEntry + 0x10000);
                    } else {
                        parseTextBody(parser,
                                524288, fEntry);
                    }
                }
            }
        }
    }

    /**
     * Parse a chart layout (c:layout) element.
     * 
     * @param parser  the XML parser instance
     * @param type    the attribute group the layout belongs to
     * @param index   the item index within that group
     */
    private void parseLayout(XmlPullParser parser, int type, int index) throws Exception {
        String x = null;
        String y = null;
        String w = null;
        String h = null;

        // Becomes false when xMode or yMode is edge.
        boolean outer = true;

        for (int event = parser.next(); event != 3 ||
                !parser.equalsName("layout");
                event = parser.next()) {

            if (event == 2) {
                if (parser.equalsName("layoutTarget")) // layoutTarget
                {
                    String val = parser.getAttributeValue("val");
                    if ("inner".equals(val)) {
                        innerLayout = true;
                    }
                } else if (parser.equalsName("xMode") || // xMode
                        parser.equalsName("yMode")) {
                    String val = parser.getAttributeValue("val");
                    if ("edge".equals(val)) {
                        outer = false;
                    }
                } else if (parser.equalsName("x") || // x
                        parser.equalsName("y") || // y
                        parser.equalsName("w") || // w
                        parser.equalsName("h")) { // h
                    String val = parser.getAttributeValue("val");

                    if (parser.equalsName("x")) {
                        x = val;
                    } else if (parser.equalsName("y")) {
                        y = val;
                    } else if (parser.equalsName("w")) {
                        w = val;
                    } else if (parser.equalsName("h")) {
                        h = val;
                    }
                }
            }
        } // end of while

        // 处理
        if (ParseUtil.hasText(x) && ParseUtil.hasText(y)) {
            float f3 = NumberParser.parseFloat(x, -1.0F);
            float f4 = NumberParser.parseFloat(y, -1.0F);

            // Legend: x and y in [0, 1), w and h in (0, 1]. A box that leaves the chart, such as x
            // 0.8 with w 0.3, sets the legend position to 0.
            if (type == 458752) {
                if (f3 >= 0 && f4 >= 0 && f3 < 1 && f4 < 1) {
                    game.commonkit.CommonKit.setFloat(document, chartId, 458752, 16221, f3);
                    game.commonkit.CommonKit.setFloat(document, chartId, 458752, 16222, f4);

                    if (ParseUtil.hasText(w) && ParseUtil.hasText(h)) {
                        float f1 = NumberParser.parseFloat(w, 1.0F);
                        float f2 = NumberParser.parseFloat(h, 1.0F);

                        if (f1 > 0 && f1 <= 1 && f2 > 0 && f2 <= 1) {
                            game.commonkit.CommonKit.setFloat(document, chartId, 458752, 16223, f1);
                            game.commonkit.CommonKit.setFloat(document, chartId, 458752, 16224, f2);
                        }

                        if (f3 + f1 > 1 || f4 + f2 > 1) {
                            game.commonkit.CommonKit.setAttribute(document, chartId, 458752, 16220, 0);
                        }
                    }
                }
            } else if (type == 786432) {
                // The chart title (index 0) is stored as given; other titles are stored relative
                // to the plot area origin, and only once that origin is positive.
                if (index == 0) {
                    game.commonkit.CommonKit.setObjectFloat(document, chartId, 786432, index, 16215, f3);
                    game.commonkit.CommonKit.setObjectFloat(document, chartId, 786432, index, 16216, f4);
                } else if (leftMargin > 0 && borderWidth > 0) {
                    game.commonkit.CommonKit.setObjectFloat(document, chartId, 786432, index, 16215, f3 - leftMargin);
                    game.commonkit.CommonKit.setObjectFloat(document, chartId, 786432, index, 16216, f4 - borderWidth);
                }
            } else if (type == 327680) {
                // Data point labels inside (-1, 1) store offsets: 16447 and 16448 in factor mode,
                // 16226 and 16227 in edge mode.
                if (f3 > -1 && f3 < 1 && f4 > -1 && f4 < 1) {
                    // outer
                    if (outer) {
                        game.commonkit.CommonKit.setObjectFloat(document, chartId, 327680, index, 16447, f3);
                        game.commonkit.CommonKit.setObjectFloat(document, chartId, 327680, index, 16448, f4);
                    } else {
                        game.commonkit.CommonKit.setObjectFloat(document, chartId, 327680, index, 16226, f3);
                        game.commonkit.CommonKit.setObjectFloat(document, chartId, 327680, index, 16227, f4);
                    }

                    if (layoutIndexes != null) {
                        layoutIndexes.addIfAbsent(index);
                    }
                }
            } else if (type == 262144) {
                // Plot area: x and y, and w and h when given, go to leftMargin, borderWidth,
                // fontScale and bottomMargin.
                if (f3 >= 0 && f4 >= 0 &&
                        f3 < 1 && f4 < 1) {
                    // plotArea没有outer
                    leftMargin = f3;
                    borderWidth = f4;

                    if (ParseUtil.hasText(w) && ParseUtil.hasText(h)) {
                        fontScale = NumberParser.parseFloat(w, 1.0F);
                        bottomMargin = NumberParser.parseFloat(h, 1.0F);
                    }
                }
            } else if (type == 851968) {
                // Trendline labels in edge mode are placed relative to the plot area and scaled by
                // its size: plot x 0.1 with w 0.8 and label x 0.5 give 0.5.
                if (leftMargin > 0 && borderWidth > 0 &&
                        fontScale > 0 && bottomMargin > 0 && !outer) {
                    game.commonkit.CommonKit.setObjectFloat(document, chartId, 851968, index, 16230, (f3 - leftMargin) / fontScale);
                    game.commonkit.CommonKit.setObjectFloat(document, chartId, 851968, index, 16231, (f4 - borderWidth) / bottomMargin);
                }
            }
        }
    }

    /**
     * Parses shape properties (fill, line and effects) of a chart element.
     * 
     * @param parser   the XML parser instance
     * @param type     the attribute group, or -1
     * @param index    the item index, or -1
     * @param dstIdF1  the attribute that receives the line, or -1
     * @param dstIdF2  the attribute that receives the fill, or -1
     * @return whether an effect element was found
     */
    private boolean parseShapeProperties(XmlPullParser parser, int type, int index,
                                            int dstIdF1, int dstIdF2) throws Exception {
        boolean hasEffect = false;
        int fill = -1;
        int stroke = -1;
        // Name of the element being read, such as spPr or upBars, used to find its end.
        String name = parser.getNameINS();
        for (int event = parser.next(); event != 3 ||
                !parser.equalsName(name);
                event = parser.next()) {
            if (event == 2) {
                // fill properties 1. no fill
                if (parser.equalsName("noFill")) {
                    // Any fill element of the plot area itself clears hasFill.
                    if (type == 262144 &&
                            index == -1) {
                        hasFill = false;
                    }

                    if (dstIdF2 != -1) {
                        // Up and down bar fills (63, 64) only set the state on the local record,
                        // which goes into cacheK or cacheJ.
                        if (dstIdF2 == 63 || dstIdF2 == 64) {
                            fill = game.commonkit.CommonKit.applyFillState(document, 268435479, fill, -210, 1);
                        } else {
                            // type -1 is a group-level label, where noFill is remembered as
                            // explosion -2.
                            if (type == -1) {
                                explosion = -2;
                            } else if (index == -1) {
                                if (type == 458752) {
                                    dirty2 = true;
                                }
                                game.commonkit.CommonKit.setSubValue(document, chartId, type, dstIdF2, -210, 1);
                            } else {
                                game.commonkit.CommonKit.setSubAttr(document, chartId, type, index, dstIdF2, -210, 1);
                            }
                        }
                    }
                }

                // no line
                // is covered  by parseLine()
                else if (parser.equalsName("solidFill") || // fill properties 2. solid fill
                        parser.equalsName("gradFill") || // fill properties 3. gradient fill
                        parser.equalsName("blipFill") || // fill properties 4. blip fill
                        parser.equalsName("pattFill")) // fill properties 5. pattern fill
                {
                    if (type == 262144 && index == -1) {
                        hasFill = false;
                    }

                    if (dstIdF2 != -1) {
                        String shapeFill = parser.getNameINS();
                        fill = DrawingUtils.readFill(defaultFormat, 268435479,
                                -1, chartContext, parser, owner, null, null, -1, false, true);
                        // Package parser sources look up the blip's relationship target and store
                        // the resolved image path on the fill.
                        if (externalSource != null && "blipFill".equalsIgnoreCase(shapeFill)) {
                            BlipFillParser blipFillParsers = chartContext
                                    .getSecurityContext().getTextWriter();
                            String backgroundImage = blipFillParsers.getProps().imagePath;
                            if (blipFillParsers != null) {
                                backgroundImage = resolveImagePath(backgroundImage);
                                if (backgroundImage != null) {
                                    if (CellAttributes3.getFillType(defaultFormat, 268435479, fill) == 1) {
                                        fill = defaultFormat.setAttribute(268435479, fill,
                                                169,
                                                defaultFormat.addObject(new ImageObject2(backgroundImage),
                                                        536870979));
                                    } else {
                                        fill = defaultFormat.setAttribute(268435479, fill,
                                                168,
                                                defaultFormat.addObject(new ImageObject2(backgroundImage),
                                                        536870979));
                                    }
                                }
                            }
                        }

                        // A valid fill is stored with state 2 on the group (index -1) or on the
                        // item; for the legend this also sets dirty2.
                        if (fill != -1 && fill != Integer.MAX_VALUE) {
                            if (dstIdF2 == 63 || dstIdF2 == 64) {
                                fill = game.commonkit.CommonKit.applyFillState(document, 268435479, fill, -210, 2);
                            } else {
                                if (type == -1) {
                                    explosion = fill;
                                } else if (index == -1) {
                                    if (type == 458752) {
                                        dirty2 = true;
                                    }
                                    game.commonkit.CommonKit.setAttribute(document, chartId, type, dstIdF2, fill);
                                    game.commonkit.CommonKit.setSubValue(document, chartId, type, dstIdF2, -210, 2);
                                } else {
                                    game.commonkit.CommonKit.setSubValue(document, chartId, type, index, dstIdF2, fill);
                                    game.commonkit.CommonKit.setSubAttr(document, chartId, type, index, dstIdF2, -210, 2);
                                }
                            }
                        }
                    }
                }
                // ln properties
                else if (parser.equalsName("ln")) {
                    if (dstIdF1 != -1) {
                        stroke = parseLine(parser, type, index);
                        if (stroke != -1 && stroke != Integer.MAX_VALUE) {
                            // Lines of drop lines (186), high-low lines (77) and series lines (79,
                            // 80) keep the first stroke per index in cacheG, cacheH and cacheL; up
                            // and down bars (78, 81) store none here.
                            if (dstIdF1 == 186) {
                                if (cacheG == null) {
                                    cacheG = new HashMap();
                                }
                                if (cacheG.get(index) == null) {
                                    cacheG.put(index, stroke);
                                }
                            } else if (dstIdF1 == 77) {
                                if (cacheH == null) {
                                    cacheH = new HashMap();
                                }
                                if (cacheH.get(index) == null) {
                                    cacheH.put(index, stroke);
                                }
                            } else if (dstIdF1 == 78 || dstIdF1 == 81) {
                                // nothing is stored for these attributes
                            } else if (dstIdF1 == 79 || dstIdF1 == 80) {
                                if (cacheL == null) {
                                    cacheL = new HashMap();
                                }
                                if (cacheL.get(index) == null) {
                                    cacheL.put(index, stroke);
                                }
                            } else if (type == -1) {
                                angle = stroke;
                            } else if (index == -1) {
                                if (type == 458752) {
                                    autoScale = true;
                                }
                                game.commonkit.CommonKit.setAttribute(document, chartId, type, dstIdF1, stroke);
                            } else {
                                game.commonkit.CommonKit.setSubValue(document, chartId, type, index, dstIdF1, stroke);
                            }
                        }
                    }
                }
                // effect properties
                else if (parser.equalsName("innerShdw") || // effect properties 1.inner shadow
                        parser.equalsName("outerShdw") || // effect properties 2.outer shadow
                        parser.equalsName("prstShdw") || // effect properties 3.presets effect
                        parser.equalsName("shadow"))
                {
                    hasEffect = true;
                    // Shadows are read only for the plot area and the chart group at group level,
                    // and stored as attribute 21, which applyShadow passes on.
                    if (type == 262144 || type == 196608) {
                        if (index == -1) {
                            FillEffectReader effectReader = chartContext
                                    .getSecurityContext().getShapeWriter();
                            if (effectReader.shareAttLib == null) {
                                effectReader.shareAttLib = defaultFormat;
                            }
                            int shadow = effectReader.buildShadowPull(parser,
                                    268435481, -1, null, -1, false,
                                    false);
                            if (shadow != -1) {
                                game.commonkit.CommonKit.setAttribute(document, chartId, type, 21, shadow);
                            }
                        }
                    }
                } else if (parser.equalsName("spPr")) {
                    // A nested spPr is read with the same targets, and its effect result replaces
                    // the current one.
                    hasEffect = parseShapeProperties(parser, type, index, dstIdF1, dstIdF2);
                } else if (parser.equalsName("extLst")) {
                    parser.skipSubTree();
                }
            }
        } // end for while

        // Up and down bars keep their fill and stroke pair in cacheK and cacheJ, first value per
        // index.
        if (dstIdF2 == 63) {
            if (cacheK == null) {
                cacheK = new HashMap();
            }
            if (cacheK.get(index) == null) {
                cacheK.put(index, new int[]{fill, stroke});
            }
        } else if (dstIdF2 == 64) {
            if (cacheJ == null) {
                cacheJ = new HashMap();
            }
            if (cacheJ.get(index) == null) {
                cacheJ.put(index, new int[]{fill, stroke});
            }
        }
        return hasEffect;
    }

    /**
     * Parse Marker on a series (marker, size, spPr).
     */
    private void parseMarker(XmlPullParser parser, int type, int index) throws Exception {
        int symbol = 0;
        int shape = 0;
        int fgColor = Integer.MAX_VALUE;
        int LineColor = Integer.MAX_VALUE;

        int fillFace = -1;
        int line = -1;
        int size = 5;

        int v;

        for (int event = parser.next(); event != 3 ||
                !parser.equalsName("marker");
                event = parser.next()) {

            if (event == 2) {
                if (parser.equalsName("symbol")) { // symbol
                    String val = parser.getAttributeValue("val");
                    if ("none".equals(val)) {
                        symbol = 1;
                    } else {
                        symbol = 2;
                        shape = ColorMapReader.indexOfString(
                                ColorNames.presetNames, val, true);
                    }
                } else if (parser.equalsName("size")) { // size
                    String val = parser.getAttributeValue("val");
                    size = NumberParser.parseInt(val, 5);
                    if (size > 72) {
                        size = 72;
                    }
                } else if (parser.equalsName("spPr")) {
                    boolean bOut = false;
                    for (int event2 = parser.next();
                         event2 != 3 ||
                                 !parser.equalsName("spPr");
                         event2 = parser.next()) {
                        if (event2 == 2) {
                            if (parser.equalsName("noFill")) {
                                if (bOut) {
                                    fillFace = -2;
                                } else {
                                    line = -2;
                                }
                            } else if (parser.equalsName("solidFill")) {
                                ColorParser colorParser = chartContext.getModel();
                                colorParser.parseColor(parser, null, -1, false, false);
                                Color color = colorParser.getColor();

                                if (color == null) {
                                    if (bOut) {
                                        fillFace = -1;
                                    } else {
                                        line = -1;
                                    }
                                } else if (bOut) {
                                    fgColor = color.getRGB();
                                } else {
                                    LineColor = color.getRGB();
                                }
                            } else if (parser.equalsName("ln")) {
                                bOut = true;
                            }
                        }
                    }
                }
            }
        }

        // Explicit symbols build a merged record; point markers without colors inherit the -157
        // and -156 values of the series marker.
        if (symbol == 2) {
            v = ChartUtil.createMergedRecord(document, symbol, shape, size,
                    fgColor, LineColor, fillFace, line);

            game.commonkit.CommonKit.setSubValue(document, chartId, type, index, 30, v);

            if (type == 327680 && fgColor == Integer.MAX_VALUE) {
                int superVal = game.commonkit.CommonKit.read(document, chartId, 655360, index >> 16, 30);
                superVal = game.commonkit.CommonKit.getStyleValueWithOption(document, 268435490, superVal, -157, false);
                game.commonkit.CommonKit.setSubAttr(document, chartId, type, index, 30, -157, superVal);
            }

            if (type == 327680 && LineColor == Integer.MAX_VALUE) {
                int superVal = game.commonkit.CommonKit.read(document, chartId, 655360, index >> 16, 30);
                superVal = game.commonkit.CommonKit.getStyleValueWithOption(document, 268435490, superVal, -156, false);
                game.commonkit.CommonKit.setSubAttr(document, chartId, type, index, 30, -156, superVal);
            }
        } else if (symbol == 1) {
            game.commonkit.CommonKit.setSubAttr(document, chartId, type, index, 30, -163, symbol);
        } else {
            if (fgColor != Integer.MAX_VALUE || LineColor != Integer.MAX_VALUE) {
                game.commonkit.CommonKit.setSubAttr(document, chartId, type, index, 30, -163, 2);
                if (type == 655360) {
                    game.commonkit.CommonKit.setSubAttr(document, chartId, type, index, 30, -162, ChartColors.getSchemeColor(index, -1));
                } else if (type == 327680 && symbol == 0) {
                    int superVal = game.commonkit.CommonKit.read(document, chartId, 655360, index >> 16, 30);
                    if (superVal != -1) {// 有parent
                        int parentFill = game.commonkit.CommonKit.read(document, 268435490, superVal, -162);
                        int parentLine = game.commonkit.CommonKit.read(document, 268435490, superVal, -161);
                        game.commonkit.CommonKit.setSubAttr(document, chartId, type, index, 30, -162, parentFill);
                        game.commonkit.CommonKit.setSubAttr(document, chartId, type, index, 30, -161, parentLine);
                    }
                }

                game.commonkit.CommonKit.setSubAttr(document, chartId, type, index, 30, -157, fgColor);
                game.commonkit.CommonKit.setSubAttr(document, chartId, type, index, 30, -156, LineColor);
            }
        }
    }

    /**
     * Turns an ln element into a line record (mode, dash, width class, color) and returns its
     * index, or -1 for a plot area line with nothing set. Width classes: up to 0.25 pt gives 1, up
     * to 1.12 pt gives 2 (4 for style 10 without w), up to 1.87 pt gives 3, above that 4; w=19050
     * is 1.5 pt, class 3.
     */
    private int parseLine(XmlPullParser parser, int objectType, int index) throws Exception {
        // Line width in points (EMU / 12700)
        float lineWidth = NumberParser.parseFloat(parser.getAttributeValue("w"), 0.75F) / 12700.0F;
        int lineStyle;
        if (lineWidth <= 1.12f) {
            if (chartType == 10 && parser.getAttributeValue("w") == null) {
                lineStyle = 4;
            } else if (lineWidth <= 0.25) {
                lineStyle = 1;
            } else {
                lineStyle = 2;
            }
        } else if (lineWidth <= 1.87f) {
            lineStyle = 3;
        } else {
            lineStyle = 4;
        }

        int lineMode = 2;
        int lineDash = 1;
        Color lineColor = null;

        while (true) {
            if (parser.next() == XmlPullParser.END_TAG && parser.equalsName("ln")) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.equalsName("solidFill")) {
                ColorParser colorParser = this.chartContext.getModel();
                colorParser.parseColor(parser, null, -1, false, false);
                lineColor = colorParser.getColor();
                continue;
            }

            // Pattern fills pct50, pct75 and pct25 become dashes 6, 7 and 8, colored by their
            // foreground.
            if (parser.equalsName("pattFill")) {
                String val = parser.getAttributeValue("prst");
                if ("pct50".equalsIgnoreCase(val)) {
                    lineDash = 6;
                } else if ("pct75".equalsIgnoreCase(val)) {
                    lineDash = 7;
                } else if ("pct25".equalsIgnoreCase(val)) {
                    lineDash = 8;
                }
                while (true) {
                    if (parser.next() == XmlPullParser.END_TAG && parser.equalsName("pattFill")) {
                        break;
                    }
                    if (parser.getEventType() == XmlPullParser.START_TAG && parser.equalsName("fgClr")) {
                        ColorParser colorParser = this.chartContext.getModel();
                        colorParser.parseColor(parser, null, -1, false, false);
                        lineColor = colorParser.getColor();
                    }
                }
                continue;
            }
            if (parser.equalsName("noFill")) {
                lineMode = 1;
                continue;
            }

            // Preset dashes: sysDot and sysDash give 3, dash and lgDash 2, dashDot and lgDashDot
            // 4, lgDashDotDot 5; others keep solid 1.
            if (parser.equalsName("prstDash")) {
                String dashVal = parser.getAttributeValue("val");
                if ("sysDot".equalsIgnoreCase(dashVal) || "sysDash".equalsIgnoreCase(dashVal)) {
                    lineDash = 3;
                } else if ("lgDash".equalsIgnoreCase(dashVal) || "dash".equalsIgnoreCase(dashVal)) {
                    lineDash = 2;
                } else if ("lgDashDot".equalsIgnoreCase(dashVal) || "dashDot".equalsIgnoreCase(dashVal)) {
                    lineDash = 4;
                } else if ("lgDashDotDot".equalsIgnoreCase(dashVal)) {
                    lineDash = 5;
                }
            }
        }

        if (objectType == 262144 && index == -1 && lineColor == null && lineMode == 2) {
            return -1;
        }

        int colorVal = Integer.MAX_VALUE;
        // Without a color: line-like series take the series color, other series get no color
        // value, and other objects get grey. With a theme override, a series takes accent(index +
        // 1).
        if (lineColor == null) {
            if (objectType == 655360) {
                int packed = CommonKit.read(this.document, this.chartId, 655360, index, 16243);
                // High 16 bits hold the kind, low 16 bits the sub index
                int typeBits = packed >> 16;
                int subIndex = packed & 0xffff;
                if ((typeBits == 2 && subIndex != 6) || (typeBits == 4 && subIndex != 0) || (typeBits == 7 && subIndex != 2)) {
                    colorVal = resolveSeriesColor(index);
                } else {
                    colorVal = Integer.MAX_VALUE;
                }
            } else {
                colorVal = this.defaultTextColor;
            }

            if (this.listener != null && objectType == 655360 && index != -1) {
                Color color = this.chartContext.getModel().resolveScheme("accent".concat(String.valueOf(index + 1)));
                if (color != null) {
                    colorVal = color.getRGB();
                }
            }
        } else {
            colorVal = lineColor.getRGB();
        }

        return ChartUtil.createRangeRecord(this.document, lineMode, lineDash, lineStyle, colorVal);
    }

    private void parseTextBody(XmlPullParser parser, int objectType, int index) throws Exception {
        CharacterStyle currentStyle = (CharacterStyle) this.baseStyle.clone();
        CharacterStyle textStyle = currentStyle;

        while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName("txPr")) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.equalsName("bodyPr")) {
                parseBodyPr(parser, objectType, index);
                continue;
            }
            if (parser.equalsName("pPr")) {
                if (objectType == 851968 || objectType == 786432 || objectType == 655360 || objectType == 327680) {
                    String algn = parser.getAttributeValue("algn");
                    if (algn != null) {
                        int align = KitUtil.indexOf(AttributeValues.ALIGN_VALUES, algn);
                        if (align != -1) {
                            CommonKit.setSubAttr(this.document, this.chartId, objectType, index, 26, -259, align);
                        }
                    }
                }
                continue;
            }
            if (parser.equalsName("defRPr") || parser.equalsName("endParaRPr")) {
                textStyle = parseRunProperties(parser, currentStyle, objectType);
            }
        }

        if (objectType == 196608) {
            this.baseStyle = textStyle;
            this.autoTitle2 = true;
            return;
        }

        int styleIndex = StyleUtil.measureText(textStyle, this.defaultFormat);
        if (index == -1) {
            if (objectType == -1) {
                this.anchorY = styleIndex;
            } else {
                CommonKit.setAttribute(this.document, this.chartId, objectType, 10, styleIndex);
            }
        } else {
            CommonKit.setSubValue(this.document, this.chartId, objectType, index, 10, styleIndex);
            if (objectType == 655360) {
                this.accentTextStyles.put(index, textStyle);
            }
        }
    }

    private CharacterStyle parseRunProperties(XmlPullParser parser, CharacterStyle characterStyle, int objectType) throws Exception {
        this.chartTitleText = null;
        String tagName = parser.getNameINS();
        CharacterStyle localStyle = characterStyle;
        if (parser.getAttributeCount() > 0) {
            if (localStyle == null) {
                localStyle = new CharacterStyle();
            }

            int attrCount = parser.getAttributeCount();
            for (int i = 0; i < attrCount; ++i) {
                String attrName = parser.getAttributeName(i);
                if ("sz".equals(attrName)) {
                    if (objectType == 196608) {
                        this.autoTitle = true;
                    }
                    localStyle.setFontSize(NumberParser.parseInt(parser.getAttributeValue(i), 1200) * this.fontScale2 / 100.0F);
                    localStyle.setFontSizeSet(true);
                } else if ("b".equals(attrName)) {
                    if (objectType == 196608) {
                        this.hasBoldAttr = true;
                    }
                    int old = localStyle.getFontStyle();
                    int val = old;
                    if ("1".equals(parser.getAttributeValue(i))) {
                        val = val | 1;
                    } else if ("0".equals(parser.getAttributeValue(i))) {
                        val = val & 0xe;
                    }
                    if (val != old) {
                        localStyle.setFontStyle((byte) val);
                        localStyle.setFontStyleSet(true);
                    }
                } else if ("i".equals(attrName)) {
                    int old = localStyle.getFontStyle();
                    int val = old;
                    if ("1".equals(parser.getAttributeValue(i))) {
                        val = val | 2;
                    } else if ("0".equals(parser.getAttributeValue(i))) {
                        val = val & 0xd;
                    }
                    if (val != old) {
                        localStyle.setFontStyle((byte) val);
                        localStyle.setFontStyleSet(true);
                    }
                } else if ("u".equals(attrName)) {
                    int val = ColorMapReader.indexOf(AttributeValues.UNDERLINE_VALUES, parser.getAttributeValue(i), true);
                    if (val != -1) {
                        localStyle.setUnderlineType(val);
                        localStyle.setUnderlineTypeSet(true);
                    }
                } else if ("strike".equals(attrName)) {
                    int val = ColorMapReader.indexOf(AttributeValues.STRIKE_VALUES, parser.getAttributeValue(i), true);
                    if (val == 1) {
                        localStyle.setStrikeThrough((byte) 2);
                        localStyle.setStrikeThroughSet(true);
                    } else if (val == 2) {
                        localStyle.setDoubleStrike((byte) 2);
                        localStyle.setDoubleStrikeSet(true);
                    }
                } else if ("baseline".equals(attrName)) {
                    int val;
                    String valStr = parser.getAttributeValue(i);
                    NumberParser.parseInt(valStr, 0);
                    // Percent values are scaled to thousandths
                    if (this.chartContext.strictNamespace && valStr.indexOf('%') > -1) {
                        val = NumberParser.parseInt(valStr.substring(0, valStr.indexOf('%')), 0) * 1000;
                    } else {
                        val = NumberParser.parseInt(valStr, 0);
                    }
                    if (val > 0) {
                        localStyle.setSuperScript((byte) 2);
                        localStyle.setSuperScriptSet(true);
                    } else if (val < 0) {
                        localStyle.setSubScript((byte) 2);
                        localStyle.setSubScriptSet(true);
                    }
                } else if ("cap".equals(attrName)) {
                    int caps = ColorMapReader.indexOf(AttributeValues.CAP_VALUES, parser.getAttributeValue(i), true);
                    if (caps == 1) {
                        localStyle.setSmallcaps((byte) 2);
                        localStyle.setSmallcapsSet(true);
                    }
                    if (caps == 2) {
                        localStyle.setAllcaps((byte) 2);
                        localStyle.setAllcapsSet(true);
                    }
                } else if ("lang".equals(attrName)) {
                    this.chartTitleText = parser.getAttributeValue(i);
                }
            }
        }

        ColorParser colorParser = this.chartContext.getModel();
        while (true) {
            if (parser.next() == XmlPullParser.END_TAG && parser.equalsName(tagName)) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.equalsName("solidFill")) {
                if (objectType == 196608) {
                    colorParser.parseColor(parser, null, -1, true, false);
                    int schemeIdx = colorParser.getSchemeIndex();
                    Color c = colorParser.getColor();
                    if (schemeIdx != -1) {
                        if (localStyle == null) {
                            localStyle = new CharacterStyle();
                        }
                        localStyle.setSchemeColor(schemeIdx, colorParser.getLastEffect());
                        localStyle.setForegroundSet(true);
                    } else if (c != null) {
                        if (localStyle == null) {
                            localStyle = new CharacterStyle();
                        }
                        localStyle.setForeground(c);
                        localStyle.setForegroundSet(true);
                    }
                } else {
                    colorParser.parseColor(parser, null, -1, false, false);
                    Color c = this.chartContext.getModel().getColor();
                    if (c != null) {
                        if (localStyle == null) {
                            localStyle = new CharacterStyle();
                        }
                        localStyle.setForeground(c);
                        localStyle.setForegroundSet(true);
                    }
                }
                continue;
            }

            if (parser.equalsName("uFill")) {
                while (true) {
                    if (parser.next() == XmlPullParser.END_TAG && parser.equalsName("uFill")) {
                        break;
                    }
                    if (parser.getEventType() != XmlPullParser.START_TAG || !parser.equalsName("solidFill")) {
                        continue;
                    }
                    if (objectType == 196608) {
                        colorParser.parseColor(parser, null, -1, true, false);
                        int schemeIdx = colorParser.getSchemeIndex();
                        Color c = colorParser.getColor();
                        if (schemeIdx != -1) {
                            if (localStyle == null) {
                                localStyle = new CharacterStyle();
                            }
                            localStyle.setUnderlineSchemeColor(schemeIdx, colorParser.getLastEffect());
                            localStyle.setUnderlineColorSet(true);
                        } else if (c != null) {
                            if (localStyle == null) {
                                localStyle = new CharacterStyle();
                            }
                            localStyle.setUnderlineColor(c);
                            localStyle.setUnderlineColorSet(true);
                        }
                    } else {
                        colorParser.parseColor(parser, null, -1, false, false);
                        Color c = this.chartContext.getModel().getColor();
                        if (c != null) {
                            if (localStyle == null) {
                                localStyle = new CharacterStyle();
                            }
                            localStyle.setUnderlineColor(c);
                            localStyle.setUnderlineColorSet(true);
                        }
                    }
                }
                continue;
            }

            if (parser.equalsName("latin")) {
                if (parser.getAttributeCount() > 0) {
                    String typeface = parser.getAttributeValue("typeface");
                    if ("+mn-lt".equals(typeface) || "+mn-ea".equals(typeface)) {
                        if (objectType != 196608) {
                            typeface = this.chartContext.getTable().resolveThemeFont(typeface);
                        }
                    } else if ("+mj-lt".equals(typeface)) {
                        typeface = null;
                    }
                    if (typeface != null) {
                        if (localStyle == null) {
                            localStyle = new CharacterStyle();
                        }
                        localStyle.setLatinFontName(typeface);
                        localStyle.setLatinFontSet(true);
                    }
                }
                continue;
            }

            if (parser.equalsName("ea") && parser.getAttributeCount() > 0) {
                String typeface = parser.getAttributeValue("typeface");
                if ("+mn-ea".equals(typeface) || "+mj-ea".equals(typeface)) {
                    if (objectType != 196608) {
                        typeface = this.chartContext.getTable().resolveThemeFont(typeface);
                    }
                }
                if (typeface != null) {
                    if (localStyle == null) {
                        localStyle = new CharacterStyle();
                    }
                    localStyle.setAsiaFontName(typeface);
                    localStyle.setAsiaFontSet(true);
                }
            }
        }
        return localStyle;
    }

    private void parseView3D(XmlPullParser parser) throws Exception {
        int flags = 0;
        int hPercent = 0;
        int perspective = -1;

        while (true) {
            if (parser.next() == XmlPullParser.END_TAG && parser.equalsName("view3D")) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.equalsName("rotX")) {
                int rotX = NumberParser.parseInt(parser.getAttributeValue("val"), -100);
                if (rotX < -90 || rotX > 90) {
                    continue;
                }
                defaultValue = rotX;
                CommonKit.setSubValue(this.document, this.chartId, 196608, 58, -381, rotX);
                continue;
            }

            if (parser.equalsName("hPercent")) {
                hPercent = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                if (hPercent >= 5 && hPercent <= 500) {
                    CommonKit.setSubValue(this.document, this.chartId, 196608, 58, -100, hPercent);
                }
                continue;
            }

            if (parser.equalsName("rotY")) {
                int rotY = NumberParser.parseInt(parser.getAttributeValue("val"), -1);
                if (rotY >= 0 && rotY <= 360) {
                    minIndex = rotY;
                    CommonKit.setSubValue(this.document, this.chartId, 196608, 58, -380, rotY);
                }
                continue;
            }

            if (parser.equalsName("depthPercent")) {
                int val = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                if (val > 0 && val <= 2000) {
                    CommonKit.setSubValue(this.document, this.chartId, 196608, 58, -379, val);
                }
                continue;
            }

            if (parser.equalsName("rAngAx")) {
                int rAngAx = NumberParser.parseInt(parser.getAttributeValue("val"), 1);
                if (rAngAx == 1) {
                    flags = flags | 2;
                }
                continue;
            }

            if (parser.equalsName("perspective")) {
                perspective = NumberParser.parseInt(parser.getAttributeValue("val"), -1);
                if (perspective >= 0 && perspective <= 200) {
                    CommonKit.setSubValue(this.document, this.chartId, 196608, 58, -69, perspective / 2);
                }
            }
        }

        // Height percent out of range means automatic height
        if (hPercent < 5 || hPercent > 500) {
            flags = flags | 1;
        }

        CommonKit.setSubValue(this.document, this.chartId, 196608, 58, -103, flags);

        if (!KitUtil.hasFlag(flags, 1) && perspective == -1) {
            CommonKit.setSubValue(this.document, this.chartId, 196608, 58, -69, 15);
        }
    }

    private boolean applyNumberFormat(String numFmt, String source, int objectType, int index) {
        if (numFmt == null) {
            return true;
        }

        String formatCode = SheetRecordParser.stripFormatMarkers(numFmt, new StringBuffer());
        if (formatCode == null) {
            return true;
        }

        if ("m/d/yyyy".equals(formatCode)) {
            formatCode = FormatConstants.BUILTIN_FORMATS[8];
        } else if ("[$-F800]dddd, mmmm dd, yyyy".equals(formatCode)) {
            formatCode = FormatConstants.BUILTIN_FORMATS[3];
        }

        int formatId = CellTextUtil.getFormatType(formatCode);
        if (formatId == 11 && "0.00_".equals(formatCode)) {
            return true;
        }

        if (objectType == -1 && index == -1) {
            this.lastFormat = formatCode;
            return true;
        }

        int srcFlag = NumberParser.parseInt(source, 1);
        if (this.autoFormat && objectType == 327680 && srcFlag == 1 && formatId == 0) {
            return true;
        }

        if (formatId != -1) {
            CommonKit.setSubAttr(this.document, this.chartId, objectType, index, 25, -260, formatId);
            int xfId = CommonKit.read(this.document, this.chartId, objectType, index, 25);
            xfId = CommonKit.setStringAttribute(this.document, 268435485, xfId, 124, formatCode);
            CommonKit.setSubValue(this.document, this.chartId, objectType, index, 25, xfId);
        }

        if (this.autoFormat && srcFlag == 1 && objectType == 131072 && index < 4 && this.axisNames != null) {
            if (ParseUtil.hasText(this.axisNames[index])) {
                int axisFmtId = CellTextUtil.getFormatType(this.axisNames[index]);
                if (axisFmtId != -1) {
                    CommonKit.setSubAttr(this.document, this.chartId, objectType, index, 25, -260, axisFmtId);
                    int xfId = CommonKit.read(this.document, this.chartId, objectType, index, 25);
                    xfId = CommonKit.setStringAttribute(this.document, 268435485, xfId, 124, this.axisNames[index]);
                    CommonKit.setSubValue(this.document, this.chartId, objectType, index, 25, xfId);
                }
            } else {
                CommonKit.setSubAttr(this.document, this.chartId, objectType, index, 25, -260, 0);
            }
        }

        if (formatId == 6 && objectType != 131072) {
            return false;
        }

        return srcFlag == 1;
    }

    private void applyChartProperties(int type, boolean flag)
    {
        if (type == 1)
        {
            if (flag)
                this.chartCount |= 2;
            else
            {
                PageSetup ps;
                if (type == 1 && (ps = sheet.getPageSetup()) != null)
                {
                    double width = ps.getWidth() - ps.getRightMargin() - ps.getBottomMargin();
                    double height = ps.getHeight() - ps.getLeftMargin() - ps.getTopMargin();
                    if (ps.store != null && ps.store.lookup(ps.index, 5) == null)
                    {
                        double temp = width;
                        width = height;
                        height = temp;
                    }
                    if (width > 0 && height > 0)
                    {
                        Rectangle rect = new Rectangle();
                        rect.setFrame(0, 0, width, height);
                        if (rect.width > 0 && rect.height > 0)
                        {
                            CommonKit.setAttribute(document, chartId, 196608, 16197, rect.width);
                            CommonKit.setAttribute(document, chartId, 196608, 16198, rect.height);
                        }
                        else
                        {
                            CommonKit.setAttribute(document, chartId, 196608, 16197, -1);
                            CommonKit.setAttribute(document, chartId, 196608, 16198, -1);
                        }
                    }
                }
            }

        }

        CommonKit.setAttribute(this.document, chartId, 196608, -199, flags);


        CommonKit.setAttribute(this.document, chartId, 196608, -194, 0);

        if (seriesList != null && seriesList.size() > 0)
        {
            int size = seriesList.size();
            AdjustAttr[] series = new AdjustAttr[seriesCount];
            while (!areaFormat.contains(0))
            {
                for (int i = 0; i < size; i++)
                {
                    if (areaFormat.get(i) > 0)
                    {
                        areaFormat.set(i, areaFormat.get(i) - 1);
                    }
                    else
                    {
                        areaFormat.set(i, areaFormat.get(i) + 1);
                    }
                }
            }
            int dstIdx = 0;
            for (int i = 0; i < size; i++)
            {
                series[dstIdx] = (AdjustAttr) seriesList.elementAt(i);
                if (series[dstIdx] == null)
                    continue;
                ChartHelper.setFlags(series[dstIdx], this.dataFormats.get(i));
                CommonKit.setIndexedInt(document, this.chartId, 655360, i, 16244, areaFormat.get(series[dstIdx].getValue()));
                dstIdx++;
            }
            CommonKit.setAttribute(document, chartId, 196608, 16208, document.indexOfAll(series));

            if (cacheX != null)
            {
                Set set = cacheX.entrySet();
                Map.Entry entry;
                for (Iterator itr = set.iterator(); itr.hasNext(); )
                {
                    entry = (Map.Entry) itr.next();
                    int value = ((Integer) entry.getKey()).intValue();
                    int dataId = value >> 16, pointIdx = value & 0xffff;
                    boolean isH = CommonKit.read(document, chartId, 655360, dataId, -180) == 0;
                    DoorObject attrList = ChartUtil.getObject(document, chartId, 327680, value);
                    Vector v = (Vector) entry.getValue();
                    if (v != null && attrList != null)
                    {
                        String tx = null, x = null;
                        int len = v.size();
                        for (int j = 0; j < len; j++)
                        {
                            tx = ((String[]) v.get(j))[0];
                            x = ((String[]) v.get(j))[1];
                            if (x != null && tx != null)
                            {
                                String str = null;
                                if ("SERIESNAME".equalsIgnoreCase(tx))
                                    str = BorderEditor.getLabelText(document, chartId, dataId);

                                else if ("CATEGORYNAME".equalsIgnoreCase(tx))
                                {
                                    String[][] categories = BorderEditor.getLabelGrid(document, chartId, -1, isH, 1);
                                    if (categories != null && categories.length > 0 && pointIdx < categories[0].length)
                                        str = categories[0][pointIdx];
                                    else
                                        str = String.valueOf(pointIdx + 1);
                                }
                                else if ("XVALUE".equalsIgnoreCase(tx))
                                {
                                    double[] xValues = BorderEditor.getCategoryValues(document, chartId, dataId, -1);
                                    if (xValues == null)
                                        str = String.valueOf(pointIdx + 1);
                                    else if (pointIdx < xValues.length)
                                        str = String.valueOf(xValues[pointIdx]);
                                }
                                else if ("VALUE".equalsIgnoreCase(tx) || "YVALUE".equalsIgnoreCase(tx))
                                {
                                    String[] categories = BorderEditor.getCategoryStringsRemote(document, chartId,
                                            dataId, -1, null);
                                    if (categories != null && pointIdx < categories.length)
                                        str = categories[pointIdx];
                                }
                                else if ("PERCENTAGE".equalsIgnoreCase(tx))
                                {
                                    double[] xValues = BorderEditor.getSeriesValues(document, chartId, dataId, -1);
                                    if (xValues != null && pointIdx < xValues.length && !Double.isNaN(xValues[pointIdx]))
                                    {
                                        double sum = 0;
                                        for (double d : xValues)
                                        {
                                            sum += d;
                                        }
                                        str = String.valueOf((int) (xValues[pointIdx] * 100 / sum)).concat("%");
                                    }
                                    else
                                    {
                                        int dataLabels = CommonKit.getIntValueAt(document, chartId, 327680);
                                        if (dataLabels != -1 && dataLabels != Integer.MAX_VALUE)
                                        {
                                            Object[] allDlbls = document.getRow(dataLabels);
                                            if (allDlbls != null && pointIdx < allDlbls.length)
                                            {
                                                IntListAttr attr = (IntListAttr) allDlbls[pointIdx];
                                                attr.setCode(DoorsUtil.applyMask(attr.getCode(), 32765));
                                            }
                                        }
                                    }
                                }
                                else if ("bubbleSize".equalsIgnoreCase(tx))
                                {
                                    double[] categories = BorderEditor.getSizeValues(document, chartId, dataId, -1);
                                    if (categories != null && pointIdx < categories.length)
                                    {
                                        CellStyle2 cellStyle2 = BorderEditor.getCellRangeByFlagsEx(document, chartId, false, true, pointIdx, false, true);
                                        if (cellStyle2 != null)
                                        {
                                            FormatResult formatResult = NumberFormatter.formatValue(cellStyle2.row, categories[pointIdx],
                                                    cellStyle2.col, NumberFormatter.getDefaultFormat(), FillStyle.DEFAULT, 5000, false);
                                            if (formatResult != null)
                                                str = formatResult.getText();
                                            else
                                                str = String.valueOf(categories[pointIdx]);
                                        }
                                        else
                                        {
                                            str = String.valueOf(categories[pointIdx]);
                                        }

                                    }
                                }
                                else if ("CELLRANGE".equalsIgnoreCase(tx) && cacheA != null)
                                {
                                    String[] labels = (String[]) cacheA.get(dataId);
                                    if (labels != null && pointIdx < labels.length)
                                        str = labels[pointIdx];
                                }
                                //写入标签文本
                                if (str != null)
                                {
                                    if (attrList instanceof TextLeaf)
                                    {
                                        ((TextLeaf) attrList).setText(str.toCharArray());
                                    }
                                    else if (attrList instanceof TextContent)
                                    {
                                        TextContent textContent = (TextContent) attrList;
                                        RowSpanElement lvl = textContent.getOrCreateModel();
                                        if (lvl != null)
                                        {
                                            boolean isValue = false;
                                            int startRow = lvl.getStartRow(null), endRow = lvl
                                                    .getEndRow(null);
                                            for (int i = startRow; i < endRow; i++)
                                            {
                                                int runCount = document.rangeStart(i, i);
                                                TextLeaf run;
                                                for (int spanIdx = 1; spanIdx < runCount; spanIdx++)
                                                {
                                                    run = (TextLeaf) document.getAt(i, spanIdx);
                                                    isValue = run != null && x.equals(run.getText());
                                                    if (isValue)
                                                    {
                                                        if (str.length() == 0)
                                                            document.removeItem(i, spanIdx);
                                                        else
                                                            run.setText(str.toCharArray());
                                                        break;
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                                int dataLabelsMarkerFormat = CommonKit.read(document, chartId, 327680, value, 31, -134);
                                if (attrList != null && dataLabelsMarkerFormat == 0)
                                {//단일 필드체크가 생략되였을때 시리즈설정을 dlbls에 할당함.

                                    int dar = CommonKit.read(document, chartId, 655360, value >> 16, 31, -134);
                                    if (dar != 0)
                                        CommonKit.setSubAttr(document, chartId, 327680, value, 31, -134, dar);
                                    else if (dataLabelFlags != 0)
                                        CommonKit.setSubAttr(document, chartId, 327680, value, 31, -134, dataLabelFlags);
                                    else
                                        CommonKit.setSubAttr(document, chartId, 327680, value, 31, -134, 0x0004);
                                }
                            }//if (x != null && tx != null)


                        }//for (int j = 0; j < len; j++)
                    }//if (v != null)
                }//for (Iterator itr = set.iterator(); itr.hasNext();)
            }

            //1. 判斷數據標籤是否全部相等
            //2. 判斷數據標籤的文本是否全部相等
            boolean isSame = true;
            boolean isSameDltTx = true;
            String baseText = null;
            int baseF = 0;
            for (int i = 0; i < size; i++)
            {//判斷數據標籤是否全部相等
                String text = CommonKit.getStringValue(document, chartId, 655360, i, 31, 125);
                int f = CommonKit.read(document, chartId, 655360, i, 31, -134);
                if (i == 0)
                {
                    baseText = text;
                    baseF = f;
                }

                if (!ParseUtil.hasText(text) || !text.equals(baseText))
                    isSame = false;
                if (baseF != f || baseF == 0)
                {
                    int typeC = CommonKit.read(document, chartId, 196608, 16209) >> 16;
                    if (typeC == 3 && i > 0 && this.secondaryAxes == null && this.primaryAxes == null)
                    {
                        isSameDltTx = true;
                    }
                    else
                    {
                        isSameDltTx = false;
                    }
                }
                if (!(isSame || isSameDltTx))
                    break;
            }
            if (isSame)
            {
                CommonKit.setFormatString(document, chartId, 196608, 31, 125, baseText);
            }
            if (isSameDltTx)
            {
                CommonKit.setSubValue(document, chartId, 196608, 31, -134, baseF);
            }


            int autoTitleDeleted = CommonKit.getItemAttr(document, chartId, 786432, 0, -187, false);
            if (autoTitleDeleted != -1 && autoTitleDeleted != Integer.MAX_VALUE && BitFlags.isSet(autoTitleDeleted, 0))
            {
                //no auto title deleted, but there is no label title, so add a auto title.
                boolean hasLableTitle = false;
                if (series != null)
                {
                    if ((series.length == 1 || CommonKit.read(document, chartId, 196608, 16209) >> 16 == 3) && series[0] != null)
                    {
                        if (BitFlags.isSet(ChartHelper.getFlags(series[0]), 0))
                        {
                            hasLableTitle = true;
                        }
                        else
                        {
                            String handle = (String) DoorsUtil.getValueFrom(series[0].getKey(), 32758, document);
                            if (handle != null && handle.length() > 0)
                            {
                                hasLableTitle = true;
                            }
                        }
                    }
                }
                if (!hasLableTitle)
                {
                    String buf = ChartDialogLabels.chartMenuLabels[3] + ChartDialogLabels.titleAxisLabels[0] + "\n";
                    TextLeaf defaultTxt = new TextLeaf(CommonKit.read(document, chartId, 268435496, 0, 10), buf.toCharArray(), document);
                    ChartUtil.setObjectValue(document, chartId, 786432, 0, defaultTxt);
                    autoTitleDeleted = autoTitleDeleted ^ 0x1;
                    CommonKit.setSubValue(document, chartId, 786432, 0, -187, autoTitleDeleted);
                }
            }
            else if (autoTitleDeleted == Integer.MAX_VALUE && seriesCount == 1)
            {
                //auto title deleted, no title
                if (series != null && series[0] != null)
                {
                    int handleFlag = ChartHelper.getFlags(series[0]);
                    if ((handleFlag & 0x1) == 1)
                    {
                        CommonKit.setSubValue(document, chartId, 786432, 0, -187, 1);
                    }
                    else
                    {
                        String title = ChartHelper.getName(document, series[0]);
                        if (title == null)
                            title = " ";
                        TextLeaf defaultTxt = new TextLeaf(CommonKit.read(document, chartId, 268435496, 0, 10), title.toCharArray(), document);
                        ChartUtil.setObjectValue(document, chartId, 786432, 0, defaultTxt);
                        CommonKit.setSubValue(document, chartId, 786432, 0, -187, 0);
                    }
                }
            }
        }


        if (this.seriesCount == 1)
        {
            // compare every point's attributes 68 and 74 with the first series' attributes 66 and 72
            int[] ids = ChartUtil.getIdsByLevel(document, chartId, 0);
            double[] values = BorderEditor.getSeriesValues(document, chartId, 0, -1);
            if (ids != null && values != null && ids.length == values.length)
            {
                int color = CommonKit.read(document, this.chartId, 655360, 0, 66);
                int outline = CommonKit.read(document, this.chartId, 655360, 0, 72);
                boolean sameColor = true;
                for (int i = 0, len = values.length; i < len; i++)
                {
                    int c_id = CommonKit.read(document, this.chartId, 327680, i, 68);
                    int o_id = CommonKit.read(document, this.chartId, 327680, i, 74);
                    if (color != c_id || outline != o_id)
                    {
                        sameColor = false;
                        break;
                    }
                }
                if (sameColor)
                {
                    CommonKit.setSubAttr(document, this.chartId, 655360, 0, 66, -210, 0);
                    CommonKit.setSubAttr(document, this.chartId, 655360, 0, 72, -155, 0);
                }
            }
            // drop a trailing "total" row from the first series' ranges
            if (pivotSource && this.seriesList != null && this.seriesList.size() > 0)
            {
                AdjustAttr series = (AdjustAttr) this.seriesList.elementAt(0);
                if (series != null)
                {
                    int handle = ChartHelper.getFlags(series);
                    ChartHelper.setFlags(series, handle & 0xe);// clear the lowest flag bit
                    SeriesRefAttr valRef = ChartHelper.getRefAttr(series, 16237, document, this.chartId);
                    if (this.sheet != null && valRef != null)
                    {
                        int cellDocIdx[] = valRef.getExtraIndexes(), ptCounts[] = valRef.getTertiaryIndexes();
                        if (cellDocIdx != null && cellDocIdx.length == 1 && ptCounts != null && ptCounts.length == 1)
                        {
                            Object simpleObj = null;
                            try
                            {
                                simpleObj = this.sheet.getCellObject2(ptCounts[0], cellDocIdx[0]);
                                if (simpleObj != null && simpleObj instanceof String)
                                {
                                    String str = (String) simpleObj;
                                    if ("\u603b\u8ba1".equals(str))
                                    {
                                        //the final row is a "total" row, delete it.
                                        ptCounts[0] -= 1;
                                        valRef.setTertiaryIndexes(ptCounts);
                                        valRef = ChartHelper.getRefAttr(series, 16238, document, this.chartId);
                                        if (valRef != null)
                                        {
                                            ptCounts = valRef.getTertiaryIndexes();
                                            if (ptCounts != null && ptCounts.length == 1)
                                            {
                                                ptCounts[0] -= 1;
                                                valRef.setTertiaryIndexes(ptCounts);
                                            }
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    }
                }
            }
        }

        if (ChartHelper.checkSeriesOrder(document, this.chartId))
            chartCount |= 0x100;
        CommonKit.setAttribute(document, chartId, 196608, -197, chartCount);

        if (leftMargin >= 0.0F && leftMargin <= 1.0F && borderWidth >= 0.0F && borderWidth <= 1.0F && fontScale >= 0.0F && fontScale <= 1.0F && bottomMargin >= 0.0F && bottomMargin <= 1.0F)
        {
            if (innerLayout)
            {
                CommonKit.setFloat(this.document, this.chartId, 262144, 16662, leftMargin);
                CommonKit.setFloat(this.document, this.chartId, 262144, 16663, borderWidth);
                CommonKit.setFloat(this.document, this.chartId, 262144, 16664, fontScale);
                CommonKit.setFloat(this.document, this.chartId, 262144, 16665, bottomMargin);
            }
            else
            {
                CommonKit.setFloat(this.document, this.chartId, 262144, 16211, leftMargin);
                CommonKit.setFloat(this.document, this.chartId, 262144, 16212, borderWidth);
                CommonKit.setFloat(this.document, this.chartId, 262144, 16213, fontScale);
                CommonKit.setFloat(this.document, this.chartId, 262144, 16214, bottomMargin);
            }
        }

        if (dataRefFormat != null && dataRefFormat.size() > 0)
        {
            int autoScaleForMajorUnit = CommonKit.read(this.document, this.chartId, 131072, 0, 29, -140);
            int autoScaleForMinorUnit = CommonKit.read(this.document, this.chartId, 131072, 1, 29, -140);
            int autoScaleForMajorUnit2 = CommonKit.read(this.document, this.chartId, 131072, 2, 29, -140);
            int autoScaleForMinorUnit2 = CommonKit.read(this.document, this.chartId, 131072, 3, 29, -140);
            boolean haveToFlag = false, haveToFlag2 = false;
            int autoNum1, min1, isCategory;
            int valueAt0, role, ptCounts = dataRefFormat.size(), index, typeFlag, type2;
            float delta;
            for (int i = 0; i < ptCounts; i++)
            {
                valueAt0 = dataRefFormat.get(i);
                role = CommonKit.read(this.document, this.chartId, 655360, (valueAt0 >> 16),
                        16243);
                autoNum1 = (role >> 16);// high 16 bits
                min1 = ((role) & 0xffff);// low 16 bits
                isCategory = (min1 == 0x01 || min1 == 0x02 || min1 == 0x04 || min1 == 0x05) ? 1 : 0;
                index = (CommonKit.read(this.document, this.chartId, 655360, (valueAt0 >> 16), -180) == 1) ? 1 : 0;
                type2 = BitFlags.isSet(index == 1 ? autoScaleForMajorUnit : autoScaleForMajorUnit2, 0x7) ? 1 : 0;
                typeFlag = BitFlags.isSet(index == 1 ? autoScaleForMajorUnit : autoScaleForMajorUnit2, 0x8) ? 1 : 0;
                if (type2 == 1)
                {
                    if ((autoNum1 == 0) || (autoNum1 > 9 && autoNum1 < 0xd &&
                            (min1 <= 2 || min1 >= 6)))
                    {
                        delta = CommonKit.getIndexedFloatAttr(this.document, this.chartId, 327680, valueAt0, 16447);
                        CommonKit.setObjectFloat(this.document, this.chartId, 327680, valueAt0, 16447, -delta);
                    }
                    else if ((autoNum1 == 1) || (autoNum1 > 9 && autoNum1 < 0xd &&
                            (min1 > 2 && min1 < 6)))
                    {
                        delta = CommonKit.getIndexedFloatAttr(this.document, this.chartId, 327680, valueAt0, 16448);
                        CommonKit.setObjectFloat(this.document, this.chartId, 327680, valueAt0, 16448, -delta);
                    }
                }
                type2 = BitFlags.isSet(index == 1 ? autoScaleForMinorUnit : autoScaleForMinorUnit2, 0x7) ? 1 : 0;
                typeFlag = BitFlags.isSet(index == 1 ? autoScaleForMinorUnit : autoScaleForMinorUnit2, 0x8) ? 1 : 0;
                if (((type2 == 0 && typeFlag == 1) || (type2 == 1 && typeFlag == 0)) && isCategory == 0)
                {
                    if ((autoNum1 == 0) || (autoNum1 > 9 && autoNum1 < 0xd &&
                            (min1 <= 2 || min1 >= 6)))
                    {
                        delta = CommonKit.getIndexedFloatAttr(this.document, this.chartId, 327680, valueAt0, 16448);
                        CommonKit.setObjectFloat(this.document, this.chartId, 327680, valueAt0, 16448, -delta);
                    }
                    else if ((autoNum1 == 1) || (autoNum1 > 9 && autoNum1 < 0xd &&
                            (min1 > 2 && min1 < 6)))
                    {
                        delta = CommonKit.getIndexedFloatAttr(this.document, this.chartId, 327680, valueAt0, 16447);
                        CommonKit.setObjectFloat(this.document, this.chartId, 327680, valueAt0, 16447, -delta);
                    }
                }
                else if (type2 == 1 && autoNum1 == 0 && isCategory == 1)
                {
                    delta = CommonKit.getIndexedFloatAttr(this.document, this.chartId, 327680, valueAt0, 16448);
                    CommonKit.setObjectFloat(this.document, this.chartId, 327680, valueAt0, 16448, -delta);
                }
            }
        }
    }

    private int resolveSeriesColor(int index)
    {
        if (this.chartType % 8 - 1 == 0)
        {
            return getPaletteColor(index);
        }

        ColorParser parser = chartContext.getModel();
        if (parser != null && (chartType == 2 || chartType == 10))
        {//获取主题色
            Color color = parser.resolveScheme("accent".concat(String.valueOf(index + 1)));
            if (color != null)
                return color.getRGB();
        }
        return Integer.MAX_VALUE;
    }

    private int getPaletteColor(int colorId)
    {

        if (this.seriesCount >= 1 && this.seriesCount <= 5)
            return ChartLoader.palette[colorId];


        if (this.seriesCount >= 6 && this.seriesCount <= 11)
            return ChartLoader.palette[colorId + 5];


        if (this.seriesCount >= 12 && this.seriesCount <= 17)
            return ChartLoader.palette[colorId + 16];

        if (this.seriesCount >= 18 && this.seriesCount <= 23)
            return ChartLoader.palette[colorId + 33];

        if (this.seriesCount >= 24 && this.seriesCount <= 29)
            return ChartLoader.palette[colorId + 56];
        if (this.seriesCount >= 30 && this.seriesCount <= 255)
        {
            int[] lastSubGroup = null;
            int[] palette6 =
                    {
                            0x61, 0xb3, 0x81, 0x50, 0x95, 0xda
                    };
            int[] palette12 =
                    {
                            0x41, 0x7b, 0x58, 0x35, 0x66, 0x97, 0xcd, 0xe2,
                            0xd4, 0xcb, 0xd9, 0xf0
                    };
            int[] palette24 =
                    {
                            0x3c, 0x73, 0x52, 0x31, 0x5f, 0x8d, 0xd4, 0xe5,
                            0xd9, 0xd2, 0xde, 0xf1
                    };
            int[] darkest_color =
                    {
                            0x38, 0x6c, 0x4c, 0x2d, 0x59, 0x84, 0xda, 0xe9,
                            0xdf, 0xd8, 0xe3, 0xf4
                    };
            if (this.seriesCount >= 30 && this.seriesCount <= 53)
                lastSubGroup = palette12;
            if (this.seriesCount >= 54 && this.seriesCount <= 95)
                lastSubGroup = palette24;
            if (this.seriesCount >= 96 && this.seriesCount <= 255)
                lastSubGroup = darkest_color;
            // the level is interpolated between the group's shades and returned as a grey
            if (colorId < 6 * (this.seriesCount / 12 + 1))
            {
                int startColor = lastSubGroup[colorId % 6] + (palette6[colorId % 6] - lastSubGroup[colorId % 6]) * (colorId / 6) / (this.seriesCount / 12);
                return (startColor << (4 << 2) & 0x00ffffff) + (startColor << (2 << 2) & 0x00ffffff) + startColor;
            }
            else
            {
                int endColor = palette6[colorId % 6] + (lastSubGroup[6 + colorId % 6] - palette6[colorId % 6]) * (colorId / 6 - this.seriesCount / 12) / (this.seriesCount / 12);
                return (endColor << (4 << 2) & 0x00ffffff) + (endColor << (2 << 2) & 0x00ffffff) + endColor;
            }

        }
        return Integer.MAX_VALUE;

    }

    private String resolveImagePath(String rId)
    {
        String path = null;
        if (rId != null)
        {
            Relationship rel = this.owner.findRelationship(rId);
            if (rel != null)
            {
                path = rel.getTarget();
                if (path != null && path.startsWith("../"))
                    path = "word/".concat(path.substring(3));
            }
        }
        return path;
    }

    public String getLabelText()
    {
        return labelText;
    }

    public boolean prepareCellData(DoorData doorData, DialogConfig config, float scaleX, float scaleY) {
        while (!this.finished) ;

        this.dirty = false;

        try {
            this.chartData = config;
            this.document = doorData;
            this.defaultFormat = doorData.getBinder().getAttrTable();
            FlagsAttr flags = new FlagsAttr();
            this.chartId = this.document.indexOfAll(new FlagsAttr[]{flags});
            if (this.externalSource != null) {
                return false;
            }

            if (this.sheet2 == null) {
                this.autoFormat = true;
                this.loadExternalData(config, scaleX, scaleY);
            } else {
                this.autoFormat = this.dirty;
                this.loadSheetData(config, scaleX, scaleY);
                if (this.pendingFlag) {
                    CommonKit.setAttribute(doorData, this.chartId, 196608, 16698, attributes.getSourceId());
                    CommonKit.setAttribute(doorData, this.chartId, 196608, 16697, -1);
                    AppContext2 context = doorData.getBinder().getApp();
                    if (context.getChartView() != null) {
                        context.getChartView().refreshSource(attributes.getSourceId());
                    }
                }
            }

            this.applyShadow(doorData, config);
            this.finished2 = true;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            this.finished2 = true;
            this.releaseResources();
            return false;
        }
    }

    private void loadExternalData(DialogConfig config, float scaleX, float scaleY) {
        ChartObject chartObject = new ChartObject(this.document, this.chartId);
        chartObject.setSheetText("External");

        try {
            this.applyChartSettings(0, false);
            if (this.labelText != null) {
                this.importSource(chartObject, scaleX, scaleY);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        config.setDataByPointer(chartObject);
    }

    private void loadSheetData(DialogConfig config, float scaleX, float scaleY) {
        Document2 sheetDocument = config.getCellObjectSheet().getDocument();
        this.sheet = (SheetContent) this.sheet2.getSheetById(this.sheet2.getSheetIds()[0]);
        ChartObject chartObject = new ChartObject(this.document, this.chartId);
        chartObject.setSheetRow(sheetDocument.indexOfView(this.sheet2));
        chartObject.setSheetText("");

        try {
            this.applyChartSettings(0, false);
            if (this.labelText != null) {
                this.importSource(chartObject, scaleX, scaleY);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        config.setDataByPointer(chartObject);
    }

    private void importSource(ChartObject chartObject, float scaleX, float scaleY)
            throws FileNotFoundException, Exception {
        SlideTextParser previousRenderer = this.chartContext.getRenderer();
        SlideTextParser parser = new SlideTextParser(27,
                this.chartContext.getModel(), this.chartContext.getTable(), this.chartContext);
        if (this.sheet == null) {
            CellEditor2 editor = new CellEditor2(this.document.getBinder(), true);
            this.sheet = (SheetContent) editor.createDefaultShape();
        }

        parser.init(this.sheet, new WpDocument(this.sheet.copy(), 12));
        this.chartContext.setRenderer(parser);
        DrawingXmlReader reader = new DrawingXmlReader(this.sheet,
                this.chartContext.readRelationshipsOf(this.labelText), this.chartContext);
        String source = this.labelText;
        this.labelText = null;
        reader.chartMode = true;
        reader.chartSheet = chartObject;
        reader.pageScale = new float[]{scaleX, scaleY};
        reader.parseAnchors(source, 0, true, null);
        ISolidObject[] objects = CommonKit.getObjects(this.document, this.chartId, false);
        if (objects != null) {
            float minLeft = 0.0F;
            float minTop = 0.0F;
            float maxRight = 0.0F;
            float maxBottom = 0.0F;
            float offsetX = 0.0F;
            float offsetY = 0.0F;
            float totalWidth = 0.0F;
            float totalHeight = 0.0F;
            Object previous = null;
            int count = objects.length;
            for (int i = 0; i < count; ++i) {
                ISolidObject object = objects[i];
                if (object != null && this.hasLine && scaleX > 0.0F && scaleY > 0.0F) {
                    float startHor = object.getStartCellHorScale();
                    float startVer = object.getStartCellVerScale();
                    float endHor = object.getEndCellHorScale();
                    float endVer = object.getEndCellVerScale();
                    float left = object.getX() / scaleX;
                    float top = object.getY();
                    top /= scaleY;
                    float right = (object.getWidth() + object.getX()) / scaleX;
                    float bottom = (object.getHeight() + object.getY()) / scaleY;
                    if (left >= 0.0F && top >= 0.0F && right >= left && bottom >= top) {
                        // Re-anchor the object when its scaled bounds differ from the stored cell scales
                        if (!String.format("%.2f", left).equals(String.format("%.2f", startHor))
                                || !String.format("%.2f", top).equals(String.format("%.2f", startVer))
                                || !String.format("%.2f", right).equals(String.format("%.2f", endHor))
                                || !String.format("%.2f", bottom).equals(String.format("%.2f", endVer))) {
                            object.setStartEnd(startHor * scaleX, startVer * scaleY, endHor * scaleX, endVer * scaleY);
                        }
                    }
                }
            }
        }

        ObjectLayouter.clearFcReadFlags(this.document);
        this.chartContext.setRenderer(previousRenderer);
        reader.release();
        reader = null;
        parser.release();
        parser = null;
    }

    public void applyShadow(DoorData doorData, DialogConfig config) {
        if (config != null && doorData != null) {
            int shadow = CommonKit.read(doorData, this.chartId, 196608, '\u0015');
            if (shadow != -1 && shadow != Integer.MAX_VALUE) {
                config.setShadowAttLib(shadow);
            }

        }
    }

    private void releaseResources() {
        this.defaultFormat = null;
        this.document = null;
        this.sheet = null;
        this.sheet2 = null;
        this.axisNames = null;
        if (this.indexMap != null) {
            this.indexMap.clear();
            this.indexMap = null;
        }

        if (this.accentTextStyles != null) {
            this.accentTextStyles.clear();
            this.accentTextStyles = null;
        }

        if (this.seriesList != null) {
            this.seriesList.clear();
            this.seriesList = null;
        }

        if (this.dataFormats != null) {
            this.dataFormats.clear();
            this.dataFormats = null;
        }

        if (this.areaFormat != null) {
            this.areaFormat.clear();
            this.areaFormat = null;
        }

        if (this.entryIndexMap != null) {
            this.entryIndexMap.clear();
            this.entryIndexMap = null;
        }

        if (this.primaryAxes != null) {
            this.primaryAxes.clear();
            this.primaryAxes = null;
        }

        if (this.secondaryAxes != null) {
            this.secondaryAxes.clear();
            this.secondaryAxes = null;
        }

        if (this.dataRefFormat != null) {
            this.dataRefFormat.clear();
            this.dataRefFormat = null;
        }

        if (this.cellRange != null) {
            this.cellRange.release();
            this.cellRange = null;
        }

        if (this.customNames != null) {
            this.customNames.clear();
            this.customNames = null;
        }

        if (this.nameMap != null) {
            this.nameMap.clear();
            this.nameMap = null;
        }

        if (this.seriesMap != null) {
            this.seriesMap.clear();
            this.seriesMap = null;
        }

        if (this.pointMap != null) {
            this.pointMap.clear();
            this.pointMap = null;
        }

        if (this.labelMap != null) {
            this.labelMap.clear();
            this.labelMap = null;
        }

        if (this.fillMap != null) {
            this.fillMap.clear();
            this.fillMap = null;
        }

        if (this.axisStyles != null) {
            this.axisStyles.clear();
            this.axisStyles = null;
        }

        if (this.backMarkerColors != null) {
            this.backMarkerColors.clear();
            this.backMarkerColors = null;
        }

        if (this.lineMap != null) {
            this.lineMap.clear();
            this.lineMap = null;
        }

        if (this.markerMap != null) {
            this.markerMap.clear();
            this.markerMap = null;
        }

        if (this.dataLabelFormat != null) {
            this.dataLabelFormat.release();
            this.dataLabelFormat = null;
        }

        if (this.refMap != null) {
            this.refMap.clear();
            this.refMap = null;
        }

        this.attributes = null;
    }
}
