package app.docx.drawing;

import app.chart.data.ChartObject;
import app.doc.model.DocumentModel;
import doc.edit.EditController;
import app.core.io.DataStream;
import app.format.ole.headers.UnitScale;
import app.shape.connector.ConnectorShape2;
import app.office.io.BitFlags;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.Relationships;
import ooxml.chart.ChartContext;
import jalsalio.layout.JalsaLioExporter;
import app.tablestyle2.PresentationExporter;
import app.sheet.filter3.ExportContext;
import app.propset.EmbeddedEntry;
import app.office.storage.StorageBuilder;
import app.export.biff.ColorMapper;
import app.drawing.reader.ObjectLayouter;
import app.sheet.view.EmbeddedObjectEditor;
import app.slide.layout.SheetModel;
import emo.chart.control.ChartHelper;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.OleFileUtils;
import game.commonkit.SheetUtils;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import javax.imageio.ImageIO;
import javax.swing.tree.DefaultMutableTreeNode;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.milato.io.EXMLWriter;

public class ShapeWriter {
  /** Context for the office document (Excel, PowerPoint, Word). */
  protected DocumentContext context;

  protected Relationships drawingContext;

  /** Type of the office document (Excel, PowerPoint, Word). */
  private int appType;

  private Namespace namespace;

  private Element rootElement;

  private Relationships layout;

  private ISolidObject currentObject;

  protected boolean copyMode;

  public HashMap attributeMap;

  private boolean hasExtension;

  protected ShapeXmlWriter2 defaults;

  private DocumentModel chartModel;

  private SheetModel canvasContext;

  private ArrayList collectedItems;

  private Relationships documentPart;

  private HashMap styleMap;

  private EXMLWriter xmlWriter;

  private ArrayList pendingElements;

  private boolean mongolianEnabled = false;

  private int currentIndex = -1;

  private ChartRelations chartRelations;

  /**
   * Writes the from/to cell markers of a sheet anchor. Here x holds the row and y holds the
   * column. editAs is oneCell for anchor type 1, absolute for 2, and twoCell for anything else.
   */
  protected void writeAnchor(final Element xmlElement,
                             final ISolidObject obj,
                             final Namespace namespace,
                             final boolean forGraphicFrame) {
    int x1, y1, x2, y2; // the startRow, startCol, endRow, endCol in XLSX coord
    int colOff1, rowOff1, colOff2, rowOff2;

    int anchorType = obj.getCellPosition();
    String anchor = "twoCell";
    if (anchorType == 1) {
      anchor = "oneCell";
    } else if (anchorType == 2) {
      anchor = "absolute";
    }
    xmlElement.addAttribute("editAs", anchor);

    // offsets are written in EMU (12700 per point)
    if (ObjectRenderUtil.isConnectorType(obj.getShapeType(), false)) {
      Point2D.Float p1, p2;
      ConnectorShape2 shape = (ConnectorShape2) obj.getShapeByPointer();
      p1 = shape.getMinPoint();
      p2 = shape.getMaxPoint();
      float[] coords = new float[] { p1.x, p1.y, p2.x, p2.y };

      int rotation = shape.getRotation();
      // A rotation in [45,135) or [225,315) turns the box by about a quarter turn. Its corner
      // points are recomputed so that the anchor covers the shape as drawn.
      boolean flag1 = (rotation >= 45) & (rotation < 135);
      boolean flag2 = (rotation >= 225) & (rotation < 315);
      if (flag1 || flag2) {
        coords = ObjectLayouter.computeCornerWeights(coords[0], coords[1], coords[2], coords[3]);
      }
      // Each corner gives cell indices in ps[0..1] and offsets in ps[2..3]. The casts truncate
      // toward zero.
      SheetModel2 sheet = (SheetModel2) obj.getCellObjectSheet().getSheetModel();
      float[] ps = SheetUtils.computeObjectBounds(sheet, coords[0], coords[1], obj, true);
      x1 = (int) ps[0];
      y1 = (int) ps[1];
      // Each offset becomes v * 12700 / POINT_TO_PIXEL EMU, truncated. For example, 1 point is
      // 12700 EMU.
      colOff1 = (int) (ps[2] * 12700 / DlgUtility.POINT_TO_PIXEL);
      rowOff1 = (int) (ps[3] * 12700 / DlgUtility.POINT_TO_PIXEL);
      ps = SheetUtils.computeObjectBounds(sheet, coords[2], coords[3], obj, false);
      x2 = (int) ps[0];
      y2 = (int) ps[1];
      colOff2 = (int) (ps[2] * 12700 / DlgUtility.POINT_TO_PIXEL);
      rowOff2 = (int) (ps[3] * 12700 / DlgUtility.POINT_TO_PIXEL);

    } else {
      x1 = obj.getStartRow();
      y1 = obj.getStartColumn();
      colOff1 = (int) (obj.getStartCellHorScale() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
      rowOff1 = (int) (obj.getStartCellVerScale() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
      x2 = obj.getEndRow();
      y2 = obj.getEndColumn();
      colOff2 = (int) (obj.getEndCellHorScale() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
      rowOff2 = (int) (obj.getEndCellVerScale() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
      // For shape type 0 with no flip, only the column indices are swapped when they are reversed.
      // The column offsets stay where they were.
      if (obj.getShapeType() == 0
          && obj.getFlip() == 0
          && y1 > y2) {
        int t = y1;
        y1 = y2;
        y2 = t;
      }
    }

    Element addPresentationElement1;
    Element addPresentationElement2;
    // Graphic-frame anchors get unqualified from/to elements. Their col/row children are still
    // qualified with the given namespace.
    if (forGraphicFrame) {
      addPresentationElement1 = xmlElement.addElement("from");
      addPresentationElement2 = xmlElement.addElement("to");
    } else {
      addPresentationElement1 = xmlElement.addElement(context.getCachedQName("from", namespace));
      addPresentationElement2 = xmlElement.addElement(context.getCachedQName("to", namespace));
    }

    // A start column before the sheet is folded into the offset before the column is clamped to 0.
    // For example, y1 = -2 with a default width of 64 and a scale of 10 gives an offset base of
    // -118, scaled to EMU like the others.
    if (y1 < 0) {
      SheetModel2 sheet = (SheetModel2) obj.getCellObjectSheet().getSheetModel();
      colOff1 =
          (int)
              ((y1 * sheet.getDefaultColumnWidth() + obj.getStartCellHorScale())
                  * 12700.0F
                  / DlgUtility.POINT_TO_PIXEL);
      y1 = 0;
    }
    // The other indices are only clamped to 0. Their offsets are kept.
    if (x1 < 0) {
      x1 = 0;
    }
    if (y2 < 0) {
      y2 = 0;
    }
    if (x2 < 0) {
      x2 = 0;
    }

    // Reversed columns are swapped together with their offsets only when sheet property (201, 19)
    // reads as "true". Boolean.parseBoolean accepts only "true", in any case.
    if (y1 > y2) {
      Object option = obj.getCellObjectSheet().getProperty(201, 19);
      if (option != null && Boolean.parseBoolean(option.toString())) {
        int t = y1;
        y1 = y2;
        y2 = t;
        int o = colOff1;
        colOff1 = colOff2;
        colOff2 = o;
      }
    }

    // Children are added in the order col, colOff, row, rowOff, which is the order the marker
    // schema expects.
    Element addPresentationElement =
        addPresentationElement1.addElement(context.getCachedQName("col", namespace));
    addPresentationElement.addText(String.valueOf(y1));
    addPresentationElement =
        addPresentationElement1.addElement(context.getCachedQName("colOff", namespace));
    addPresentationElement.addText(String.valueOf(colOff1));
    addPresentationElement =
        addPresentationElement1.addElement(context.getCachedQName("row", namespace));
    addPresentationElement.addText(String.valueOf(x1));
    addPresentationElement =
        addPresentationElement1.addElement(context.getCachedQName("rowOff", namespace));
    addPresentationElement.addText(String.valueOf(rowOff1));

    addPresentationElement =
        addPresentationElement2.addElement(context.getCachedQName("col", namespace));
    addPresentationElement.addText(String.valueOf(y2));
    addPresentationElement =
        addPresentationElement2.addElement(context.getCachedQName("colOff", namespace));
    addPresentationElement.addText(String.valueOf(colOff2));
    addPresentationElement =
        addPresentationElement2.addElement(context.getCachedQName("row", namespace));
    addPresentationElement.addText(String.valueOf(x2));
    addPresentationElement =
        addPresentationElement2.addElement(context.getCachedQName("rowOff", namespace));
    addPresentationElement.addText(String.valueOf(rowOff2));
  }

  /**
   * bindContext runs first so that the writer sees this writer's bound state.
   */
  protected void writeShapeTo(final ISolidObject obj, final ShapeWriteTarget writer) {
    bindContext();
    writer.object = obj;
    writer.write(context.officeApp, rootElement, documentPart, this);
  }

  /**
   * Picks the frame namespace. In copy mode it is always the chart-drawing namespace. App type 29
   * otherwise uses the presentation namespace and 27 the spreadsheet-drawing namespace. Type 28
   * outside copy mode and all other types use no namespace.
   */
  private void writeGraphicFrame(final ISolidObject obj, final Element parent) {
    Namespace namespace = null;
    if (appType == 29) {
      if (copyMode) {
        namespace = context.chartDrawingNs;
      } else {
        namespace = context.presentationNs;
      }
    } else if (appType == 27) {
      if (copyMode) {
        namespace = context.chartDrawingNs;
      } else {
        namespace = context.spreadsheetDrawingNs;
      }
    } else {
      if (appType == 28) {
        if (copyMode) {
          namespace = context.chartDrawingNs;
        }
      }
    }

    Element graphicFrame =
        parent.addElement(new QName("graphicFrame", namespace));
    writeNonVisualProps(obj, graphicFrame, namespace, false, true);

    Element xfrm = graphicFrame.addElement(new QName("xfrm", namespace));
    Namespace drawingNs = context.drawingNs;

    // Position and size are converted to EMU the same way as the anchor offsets.
    int x = (int) (obj.getX() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
    int y = (int) (obj.getY() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
    int w = (int) (obj.getWidth() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
    int h = (int) (obj.getHeight() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
    addElementWithAttributes(
        xfrm,
        new QName("off", drawingNs),
        new String[] {
          "x", String.valueOf(x),
          "y", String.valueOf(y),
        });
    addElementWithAttributes(
        xfrm,
        new QName("ext", drawingNs),
        new String[] {
          "cx", String.valueOf(w),
          "cy", String.valueOf(h),
        });

    Element graphic = graphicFrame.addElement(new QName("graphic", drawingNs));
    Element graphicData = graphic.addElement(new QName("graphicData", drawingNs));

    // Object types 17, 15 and 27 are written as OLE. Tables, JalsaLio (21), embedded editors (13)
    // and charts (3, 14) follow. Any other type, or type 13 outside app type 29, leaves
    // graphicData with no uri and no children.
    int type = obj.getObjectType();
    boolean isPpt = (type == 17) || (type == 15) || (type == 27);
    if (isPpt) {
      graphicData.addAttribute("uri", "http://schemas.openxmlformats.org/presentationml/2006/ole");
      writeOleContent(graphicData, obj);
    } else if (isFreeTableObject(obj)) {
      graphicData.addAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/table");
      writeTableObject(graphicData, obj);
    } else if (type == 21 && isJalsaLioShape(obj)) {
      graphicData.addAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/diagram");
      HashMap map;
      Relationships rel = null;
      if (appType == 27) rel = drawingContext;
      else rel = layout;

      JalsaLioExporter se = new JalsaLioExporter(context, graphicData, obj, rel);
      map = se.getPresIdMap();
      // JalsaLio presentation ids are merged into attributeMap, and a later id overwrites an
      // earlier one with the same key. On first use the exporter's own map becomes attributeMap,
      // so later merges write into that same map.
      if (attributeMap != null) {
        for (Integer i : (Set<Integer>) map.keySet()) {
          attributeMap.put(i, (String) map.get(i));
        }
      } else {
        attributeMap = map;
      }
    } else if (type == 13) {
      SolidContentInterface sci = obj.getDataByPointer();
      if (sci instanceof EmbeddedObjectEditor && appType == 29) {
        EmbeddedObjectEditor editor = (EmbeddedObjectEditor) sci;
        ISolidObject embeddedObject = editor.findSelectedObject();
        // Fallback to the selection controller: a single selected chart (type 3) is used when
        // nothing was found directly. A found chart is dropped when several objects are selected,
        // and the object is then written as OLE.
        if (editor.getEditorState().getSelectionController() != null) {
          ISolidObject[] controllerSelectedObjects =
              editor.getEditorState().getSelectionController().getCurrentObjects();
          if (embeddedObject == null
              && controllerSelectedObjects != null
              && controllerSelectedObjects.length == 1
              && controllerSelectedObjects[0].getObjectType() == 3) {
            embeddedObject = controllerSelectedObjects[0];
          } else if (embeddedObject != null
              && controllerSelectedObjects != null
              && controllerSelectedObjects.length > 1
              && embeddedObject.getObjectType() == 3) {
            embeddedObject = null;
          }
        }
        if (embeddedObject != null) {
          graphicData.addAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/chart");
          Namespace nsc =
              new Namespace("c", "http://schemas.openxmlformats.org/drawingml/2006/chart");
          Element chart = graphicData.addElement(new QName("chart", nsc));
          ChartContext chartContext =
              new ChartContext(embeddedObject.getCellObjectSheet(), (PresentationExporter) context);
          chartContext.writeChart(embeddedObject, 0, type);
          String chartFileName = chartContext.getChartFileName();
          // The chart part path is relative to the slide part.
          String r =
              layout.addNewRelationship(
                  "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart",
                  "../charts/" + chartFileName,
                  null);
          if (r != null) {
            chart.addAttribute(new QName("id", context.relationshipNs), r);
          }
        } else {
          graphicData.addAttribute("uri", "http://schemas.openxmlformats.org/presentationml/2006/ole");
          writeOleContent(graphicData, obj);
        }
      }
    } else if (type == 3 || type == 14) {
      graphicData.addAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/chart");
      Namespace nsc = new Namespace("c", "http://schemas.openxmlformats.org/drawingml/2006/chart");
      Element chart = graphicData.addElement(new QName("chart", nsc));
      String r = null;
      String chartFileName = null;
      // A linked chart (type 14) with no edit controller or no solid object gets a chart element
      // with no id.
      if (type == 14) {
        EditController editCon = ChartHelper.getLinkedChartData(obj);
        if (editCon != null) {
          ISolidObject so = (ISolidObject) editCon.getSolidObject();
          if (so != null) {
            if (appType == 27) {
              ChartContext chartContext =
                  new ChartContext(so.getCellObjectSheet(), (ExportContext) context);
              chartContext.writeChart(so, 0, type);
              chartFileName = chartContext.getChartFileName();
            } else {
              ChartContext chartContext =
                  new ChartContext(so.getCellObjectSheet(), (PresentationExporter) context);
              chartContext.writeChart(so, 0, type);
              chartFileName = chartContext.getChartFileName();
            }
            Relationships rel = null;
            // Spreadsheets relate the chart from the drawing part; other app types relate it from
            // the layout relationships.
            if (appType == 27) rel = drawingContext;
            else rel = layout;
            r =
              rel.addNewRelationship(
                  "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart",
                  "../charts/" + chartFileName,
                  null);
          }
        }
      } else {
        ChartContext chartContext;
        if (appType == 27) {
          chartContext =
              new ChartContext(((ChartObject)obj.getDataByPointer()).getShape(), (ExportContext) context);
        } else {
          chartContext =
              new ChartContext(obj.getCellObjectSheet(), (PresentationExporter) context);
        }
        chartContext.writeChart(obj, 0, type);
        chartFileName = chartContext.getChartFileName();
        Relationships rel = null;
        if (appType == 27) rel = drawingContext;
        else rel = layout;
        r =
          rel.addNewRelationship(
              "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart",
              "../charts/" + chartFileName,
              null);
      }
      // Only spreadsheet charts that got a relationship are registered. chartRelations is bound
      // lazily when it is not set yet.
      if (r != null) {
        chart.addAttribute(new QName("id", context.relationshipNs), r);
        if (appType == 27) {
          if (chartRelations == null) bindContext();
          chartRelations.register(chartFileName);
        }
      }
    }
  }

  /**
   * Writes the object as mc:AlternateContent. Choice and Fallback both point at the same
   * embedded-file relationship r.
   */
  protected void writeOleContent(final Element graphicData, final ISolidObject obj) {
    Element alternateContent =
        graphicData.addElement(new QName("AlternateContent", context.markupCompatNs));
    Element choice = alternateContent.addElement(new QName("Choice", context.markupCompatNs));
    Element fallback = alternateContent.addElement(new QName("Fallback", context.markupCompatNs));

    if (appType == 29) {
      // The image size stays 0 unless a type-17 preview image can be read. Any failure, including
      // a missing or unreadable file, is ignored. Pixels are multiplied by 12700 as if they were
      // points, so a 100-pixel-wide preview gives imgW 1270000.
      int width = 0, height = 0;
      int objectType = obj.getObjectType();
      OleObject ole = null;

      if (objectType == 17) { // ole
        ole = (OleObject) obj.getDataByPointer();
        String metaFileName = ole.getPreviewImagePath();
        try {
          BufferedImage preImage = ImageIO.read(new File(metaFileName));
          width = preImage.getWidth();
          height = preImage.getHeight();
          width *= 12700;
          height *= 12700;
        } catch (Exception e) {

        }
      }

      choice.addAttribute("Requires", "v");
      choice.addNamespace("v", "urn:schemas-microsoft-com:vml");
      Element oleObj = context.addPresentationElement(choice, "oleObj");
      oleObj.addAttribute("spid", "");
      // The name is "package" for formula objects (15, 27) and for objects without an OLE type
      // name.
      String name = "package";

      if (objectType != 15
          && objectType != 27
          && ole != null) {
        String oleType = ole.getOleTypeName();
        if (oleType != null) {
          name = oleType;
        }
      }
      oleObj.addAttribute("name", name);
      if (ole != null) {
        int disType = ole.getDisTpye();
        if (disType == 1) {
          oleObj.addAttribute("showAsIcon", "1");
        }
      }
      String r = exportObjectFile(obj);
      oleObj.addAttribute(new QName("id", context.relationshipNs), r);
      oleObj.addAttribute("imgW", String.valueOf(width));
      oleObj.addAttribute("imgH", String.valueOf(height));

      // Formula objects get a fixed progId. Other objects use the OLE ProgID when it exists and
      // "package" otherwise.
      String progId = "package";
      if (objectType == 15
          || objectType == 27) {
        oleObj.addAttribute("progId", "YozoEqu");
      } else {
        if (ole != null) {
          String oleName = ole.getOleProgID();
          if (oleName != null) progId = oleName;
        }
        oleObj.addAttribute("progId", progId);
      }
      context.addPresentationElement(oleObj, "embed");

      // The fallback repeats the choice attributes except spid and adds a picture built from the
      // shape properties.
      Element oleObj2 = context.addPresentationElement(fallback, "oleObj");
      oleObj2.addAttribute("name", name);

      if (ole != null) {
        int disType = ole.getDisTpye();
        if (disType == 1) {
          oleObj2.addAttribute("showAsIcon", "1");
        }
      }
      oleObj2.addAttribute(new QName("id", context.relationshipNs), r);
      oleObj2.addAttribute("imgW", String.valueOf(width));
      oleObj2.addAttribute("imgH", String.valueOf(height));

      if (objectType == 15
          || objectType == 27) {
        oleObj2.addAttribute("progId", "YozoEqu");
      } else {
        oleObj2.addAttribute("progId", progId);
      }
      context.addPresentationElement(oleObj2, "embed");

      Element pic = context.addPresentationElement(oleObj2, "pic");

      writeShapeProperties(obj, pic, true);
    } else if (appType == 27) {
      choice.addAttribute("Requires", "x14");
      Element oleObject = choice.addElement("oleObject");
      int objectType = obj.getObjectType();
      if (objectType == 15
          || objectType == 27) {
        oleObject.addAttribute("progId", "YozoEqu");
      } else {
        oleObject.addAttribute("progId", "Package");
      }

      OleObject ole = null;
      if (objectType == 17) { // ole
        ole = (OleObject) obj.getDataByPointer();
        if (ole != null) {
          int disType = ole.getDisTpye();
          if (disType == 1) {
            oleObject.addAttribute("dvAspect", "DVASPECT_ICON");
          }
        }
      }

      // The shapeId comes from the column-number lookup, except that OLE and formula objects use
      // their ms id.
      String shapeId =
          lookupString(obj.getColumnNumber());
      if (objectType == 17
          || objectType == 15
          || objectType == 27) {
        shapeId = String.valueOf(obj.getMsId());
      }
      oleObject.addAttribute("shapeId", shapeId);
      String r = exportObjectFile(obj);
      oleObject.addAttribute(new QName("id", context.relationshipNs), r);

      Element objectPr = oleObject.addElement("objectPr");
      objectPr.addAttribute("defaultSize", "0");
      // defaults is pointed at the chart relations only while the preview image relationship is
      // created, then set back.
      Relationships prevRels = defaults.getXlsRelations();
      defaults.setXlsRelations(chartRelations.relations);
      String rid = defaults.getImageRelationId(obj, null, null);
      defaults.setXlsRelations(prevRels);
      objectPr.addAttribute(new QName("id", context.relationshipNs), rid);

      Element anchor = objectPr.addElement("anchor");
      // Passing true gives unqualified from/to markers inside objectPr.
      writeAnchor(anchor, obj, context.spreadsheetDrawingNs, true);

      Element oleObj2 = fallback.addElement("oleObject");
      if (objectType == 15
          || objectType == 27) {
        oleObj2.addAttribute("progId", "YozoEqu");
      } else {
        oleObj2.addAttribute("progId", "Package");
      }
      if (ole != null) {
        int disType = ole.getDisTpye();
        if (disType == 1) {
          oleObj2.addAttribute("dvAspect", "DVASPECT_ICON");
        }
      }
      oleObj2.addAttribute("shapeId", shapeId);
      oleObj2.addAttribute(new QName("id", context.relationshipNs), r);
    }
  }

  /**
   * Embeds the object's data and returns the result of addEmbeddedFile. It returns "" when nothing
   * could be embedded.
   */
  private String exportObjectFile(final ISolidObject obj) {
    String fileName = "";
    int objectType = obj.getObjectType();
    SolidContentInterface sci = obj.getDataByPointer();
    if (objectType == 17 && sci != null && sci instanceof OleObject) { // ole
      OleObject ole = (OleObject) sci;

      String metaFileName = ole.getMetaFile();
      // If converting an .ezf metafile fails, the unconverted file is embedded instead.
      if (metaFileName != null && metaFileName.endsWith(".ezf")) {
        try {
          metaFileName = OleFileUtils.convertMetaFile(metaFileName);
        } catch (Exception ex) {
        }
      }
      if (metaFileName != null) {
        fileName = addEmbeddedFile(metaFileName);
      }
    } else if (objectType == 13) {
      try {
        if (sci == null) return "";
        ColorMapper mapper = new ColorMapper(context.officeApp);
        mapper.oleMode = true;
        StorageBuilder wd = new StorageBuilder();
        // Builds a compound storage: Root Entry (type 5) with the \001Ole and \001CompObj streams
        // (type 2), followed by the object's own node.
        DefaultMutableTreeNode root = wd.addEntry("Root Entry", 5, null, -1, 1);
        DataStream wr =
            BitFlags.createStream(
                BitFlags.tempFilePath(".ole"), "rw", UnitScale.oleHeader.length, false);
        wr.writeByteArray(UnitScale.oleHeader);
        root.add(wd.addEntry("\001Ole", 2, wr, -1, 0));
        wr =
            BitFlags.createStream(
                BitFlags.tempFilePath(".compobj"), "rw", UnitScale.compObjHeader.length, false);
        wr.writeByteArray(UnitScale.compObjHeader);
        DefaultMutableTreeNode catalog = wd.addEntry("\001CompObj", 2, wr, -1, 0);
        root.add(catalog);

        DefaultMutableTreeNode objectChildNode = mapper.buildNode(sci, root, wd);
        if (objectChildNode == null) return "";
        // When root already has three or more children, the object node goes at index 2, directly
        // after the two header streams. Otherwise it is appended.
        if (root.getChildCount() >= 3) root.insert(objectChildNode, 2);
        else root.add(objectChildNode);
        mapper.finish();
        File fl = BitFlags.createTempFile(BitFlags.tempDirectory(), "ole");
        wd.saveStorage(root, fl, false, context.officeApp.getStorageOptions());
        String path = fl.getPath();
        if (path == null) return "";
        fileName = addEmbeddedFile(path);
      } catch (Exception ex) {
        ObjectLayouter.logException(ex);
        fileName = "";
      }
    } else if (objectType == 15 || objectType == 27) { // formula editor
      String path = ObjectLayouter.getObjectAddress(obj);
      if (path != null) {
        try {
          File file = new File(path);
          // The whole file is read into one buffer sized by its length.
          int length = (int) file.length();
          byte[] buffer = new byte[length];

          FileInputStream fis = new FileInputStream(path);
          fis.read(buffer);
          fis.close();

          EmbeddedEntry entry = new EmbeddedEntry();
          entry.setName("Root Entry");
          entry.setType(5);
          entry.setModifyTime(-1);
          DefaultMutableTreeNode root = new DefaultMutableTreeNode(entry);

          StorageBuilder builder = new StorageBuilder();
          // Spreadsheets wrap the data in an "equ_embed" stream and app type 29 in
          // "\001Ole10Native". Other app types write a root with no streams.
          if (appType == 27) {
            entry = new EmbeddedEntry();
            entry.setName("equ_embed");
            entry.setType(2);
            entry.setModifyTime(-1);
            DataStream s =
                BitFlags.createStream(BitFlags.tempFilePath(".ole"), "rw", length, false);

            s.writeBytes(buffer, 0, length);
            entry.setContentStream(s);
            root.add(new DefaultMutableTreeNode(entry));
          } else if (appType == 29) {
            DataStream wr = BitFlags.createStream(BitFlags.tempFilePath(".ole"), "rw", length, false);
            wr.writeBytes(buffer, 0, length);

            DefaultMutableTreeNode catalog = builder.addEntry("\001Ole10Native", 2, wr, -1, 0);
            root.add(catalog);
          }

          String tmpFolder = BitFlags.tempFilePath(".bin");
          File tmpFile = new File(tmpFolder);
          builder.writeStorage(root, tmpFile, false);

          // The source file is deleted once the storage is written, and the new .bin is embedded
          // in its place. If an exception is thrown before this point, the original file is
          // embedded unchanged.
          new File(path).delete();
          path = tmpFolder;
        } catch (Exception ex) {
        }
        fileName = addEmbeddedFile(path);
      }
    }

    return fileName;
  }
}
