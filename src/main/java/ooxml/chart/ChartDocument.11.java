package ooxml.chart;

import app.chart.data.ChartObject;
import app.format.CellStyle;
import app.attr.FlagsAttr;
import app.drawing.reader.ObjectLayouter;
import app.office.ooxml.ChartPreviewModel;
import app.office.ooxml.DelayTimer;
import app.office.ooxml.SlideTextParser;
import app.docx.drawing.DrawingXmlReader;
import app.sydarex.PackageParser;
import app.ui.dialog.DialogConfig;
import app.style2.WpDocument;
import game.commonkit.CommonKit;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.ISolidObject;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

public class ChartDocument implements Callable {
    private String labelText;
    private ChartPreviewModel chartContext;
    private AttrTable defaultFormat;
    private DoorData document;
    private SheetContent sheet;
    private CellEditor2 sheet2;
    private int chartId;
    private int chartType = 2;
    private Vector seriesList;
    private CellStyle dataFormats;
    private CellStyle areaFormat;
    private CellStyle primaryAxes;
    private CellStyle secondaryAxes;
    private CellStyle cellRange;
    private int minIndex = 2147483647;
    private boolean autoFormat;
    private boolean hasLine;
    private CellStyle dataRefFormat;
    private PackageParser externalSource;
    private HashMap accentTextStyles;
    private HashMap nameMap;
    private DelayTimer listener;
    private int counter;
    private String[] axisNames;
    private CellStyle entryIndexMap;
    private boolean autoTitle;
    private HashMap indexMap;
    private List customNames;
    private boolean dirty;
    private HashMap seriesMap;
    private HashMap pointMap;
    private HashMap labelMap;
    private HashMap fillMap;
    private HashMap axisStyles;
    private HashMap backMarkerColors;
    private HashMap lineMap;
    private HashMap markerMap;
    private CellStyle dataLabelFormat;
    private Document2 attributes;
    private boolean pendingFlag;
    private volatile boolean finished;
    private volatile boolean finished2;
    private DialogConfig chartData;
    private HashMap refMap;

    public boolean prepareCellData(DoorData doorData, DialogConfig config, float scaleX, float scaleY) {
        while (!this.finished) ;

        this.dirty = false;

        try {
            this.chartData = config;
            this.document = doorData;
            this.defaultFormat = doorData.getData().getAttrTable();
            FlagsAttr flags = new FlagsAttr();
            this.chartId = this.document.indexOfAll(new FlagsAttr[]{flags});
            // When an external source is already attached, nothing is loaded and finished2 is left
            // as it was.
            if (this.externalSource != null) {
                return false;
            }

            // With no workbook, the chart is built from external data and formatting is automatic.
            if (this.sheet2 == null) {
                this.autoFormat = true;
                this.loadExternalData(config, scaleX, scaleY);
            } else {
                // dirty was cleared at the top of this method, so autoFormat is false on this
                // path.
                this.autoFormat = this.dirty;
                this.loadSheetData(config, scaleX, scaleY);
                if (this.pendingFlag) {
                    // Stores the source id on the chart object, sets the companion attribute to
                    // -1, and then asks the chart view, if there is one, to refresh that source.
                    CommonKit.setAttribute(doorData, this.chartId, 196608, 16698, attributes.getSourceId());
                    CommonKit.setAttributeValue(doorData, this.chartId, 196608, 16697, -1);
                    AppContext2 context = doorData.getData().getAppContext();
                    if (context.getChartView() != null) {
                        context.getChartView().refreshSource(attributes.getSourceId());
                    }
                }
            }

            this.applyShadow(doorData, config);
            // finished2 is set on both the success and the failure path.
            this.finished2 = true;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            this.finished2 = true;
            // After a failure, every reference and collection this object holds is dropped.
            this.releaseResources();
            return false;
        }
    }

    /**
     * Errors from applying settings or importing are printed and swallowed, so config always
     * receives the chart object, possibly only partly filled.
     */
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
        // Only the first sheet is used. A workbook with no sheet ids throws here, and the caller's
        // catch turns that into a false result.
        this.sheet = (SheetContent) this.sheet2.getSheetById(this.sheet2.getSheetIds()[0]);
        ChartObject chartObject = new ChartObject(this.document, this.chartId);
        chartObject.setSheetRow(sheetDocument.getSheetIndex(this.sheet2));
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

    /**
     * Parses the drawing named by labelText into chartObject. The context renderer is swapped for
     * a chart parser during parsing and restored afterwards.
     */
    private void importSource(ChartObject chartObject, float scaleX, float scaleY)
            throws FileNotFoundException, Exception {
        SlideTextParser previousRenderer = this.chartContext.getRenderer();
        SlideTextParser parser = new SlideTextParser(27,
                this.chartContext.getModel(), this.chartContext.getTable(), this.chartContext);
        // Without a sheet, a default shape from a fresh editor gives the parser something to
        // anchor on.
        if (this.sheet == null) {
            CellEditor2 editor = new CellEditor2(this.document.getData(), true);
            this.sheet = (SheetContent) editor.createDefaultShape();
        }

        parser.init(this.sheet, new WpDocument(this.sheet.copy(), 12));
        this.chartContext.setRenderer(parser);
        DrawingXmlReader reader = new DrawingXmlReader(this.sheet,
                this.chartContext.readRelationshipsOf(this.labelText), this.chartContext);
        String source = this.labelText;
        // labelText is cleared before parsing, so the same source is never imported twice.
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
                // Re-anchoring needs hasLine and positive scales, because the bounds below are
                // divided by scaleX and scaleY.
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
                    // Objects with negative or inverted bounds are left where the parser put them.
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

        // Clears the read flags set during this parse.
        ObjectLayouter.clearFcReadFlags(this.document);
        this.chartContext.setRenderer(previousRenderer);
        reader.release();
        reader = null;
        parser.release();
        parser = null;
    }

    public void applyShadow(DoorData doorData, DialogConfig config) {
        if (config != null && doorData != null) {
            int shadow = CommonKit.getAttributeValue(doorData, this.chartId, 196608, '\u0015');
            if (shadow != -1 && shadow != Integer.MAX_VALUE) {
                config.setShadowAttLib(shadow);
            }

        }
    }

    /**
     * Each collection is cleared before its reference is nulled, so other holders of the same
     * instance see it empty. cellRange and dataLabelFormat are disposed instead of cleared.
     */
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
            this.cellRange.dispose();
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
            this.dataLabelFormat.dispose();
            this.dataLabelFormat = null;
        }

        if (this.refMap != null) {
            this.refMap.clear();
            this.refMap = null;
        }

        this.attributes = null;
    }
}
