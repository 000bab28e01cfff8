package app.export.html;

import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IAdjustHandler;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IVector2D;
import emo.interfaces.graphics.SolidContentInterface;

import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.PictureWriter;
import app.format2.PictureObject;
import app.hyperlink.dialog.BorderState;
import app.hyperlink.dialog.ExternalLinks;
import app.listformat.ListFormatUtil;
import app.shape.connector.ConnectorShape2;
import app.view.control.ControlEditor;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.image.ImageSaver;
import emo.doors.AttrTable;
import emo.doors.IntObjectTable;
import emo.graphics.wordart.WordArtAttributes;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

public class BackgroundWriter {
    private int lastShapeType;
    private String unit = "pt";
    private HtmlTableExporter context2;
    private int exportMode;
    private ISolidObject currentObject;
    private SheetModel2 sheet;
    protected int defaultFlags = 1026;
    private IntObjectTable connectorMap;
    private String imageFileName;
    protected ExportContext exportContext;
    private PresentationExporter presentationExporter;
    private SheetHtmlExporter commentAlignment;
    private PageUpdateTask chartHolder;
    private boolean inExcel;
    private boolean layoutDirty;
    private int counter;
    private int unitCount;
    private IntObjectTable elementCache;
    private HashMap attributeCache;
    private boolean useRelativePaths;
    private boolean pending;
    protected HashMap styleMap;
    private boolean cacheEnabled;
    protected boolean hasImageMap;
    protected int defaultMode = 2;
    private boolean suppressStyle;
    private Vector pathList;
    protected boolean exportAsGroup;

    /**
     * Every handler produces one h element, even if it has no data, so the h elements stay in the
     * same order as the handlers. Data slots 0 to 4 map to position, xrange, yrange, polar and
     * radiusrange. Each is written as "x,y" from the formulas, and any slot that returns null is
     * left out.
     */
    private void writeHandles(IBaseShape baseShape, Element parent) {
        IAdjustHandler[] handlers = baseShape.getHandler();
        if (handlers != null) {
            Element handles = parent.addElement(new QName("handles", exportContext.drawing));
            for (IAdjustHandler handler : handlers) {
                IVector2D data = handler.getData(0);
                Element e = handles.addElement(new QName("h", exportContext.drawing));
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
            AttrTable attrTable = currentObject.getCellObjectSheet().getBook().getAttrTable();
            int shadowLib = currentObject.getShadowAttLib();
            if (ListFormatUtil.hasShadow(attrTable, currentObject.getShadowAttRow(), shadowLib)) {
                typeId = 1;
            }
        }
        Element e = parent.addElement(new QName("SHAPETYPE", exportContext.drawing));
        e.addAttribute("id", new StringBuilder("_x0000_t").append(typeId).toString());
        // 21600 is the coordinate space the formulas scale into, for example "prod @3 21600
        // pixelWidth" converts a pixel amount into these units.
        e.addAttribute("coordsize", "21600,21600");
        if (typeId == 75) {
            e.addAttribute(new QName("spt", exportContext.namespace), "75");
        }
        pending = true;
        return e;
    }

    private void writeShapeTypeDefinition(Element shapeType) {
        shapeType.addAttribute("path", "m@4@5l@4@11@9@11@9@5xe");
        shapeType.addAttribute(new QName("preferrelative", exportContext.namespace), "t");
        shapeType.addAttribute("filled", "f");
        shapeType.addAttribute("stroked", "f");
        Element stroke = shapeType.addElement(new QName("STROKE", exportContext.drawing));
        stroke.addAttribute("joinstyle", "miter");
        Element formulas = shapeType.addElement(new QName("FORMULAS", exportContext.drawing));
        Element formula1 = formulas.addElement(new QName("F", exportContext.drawing));
        formula1.addAttribute("eqn", "if lineDrawn pixelLineWidth 0");
        Element formula2 = formulas.addElement(new QName("F", exportContext.drawing));
        formula2.addAttribute("eqn", "sum @0 1 0");
        Element formula3 = formulas.addElement(new QName("F", exportContext.drawing));
        formula3.addAttribute("eqn", "sum 0 0 @1");
        Element formula4 = formulas.addElement(new QName("F", exportContext.drawing));
        formula4.addAttribute("eqn", "prod @2 1 2");
        Element formula5 = formulas.addElement(new QName("F", exportContext.drawing));
        formula5.addAttribute("eqn", "prod @3 21600 pixelWidth");
        Element formula6 = formulas.addElement(new QName("F", exportContext.drawing));
        formula6.addAttribute("eqn", "prod @3 21600 pixelHeight");
        Element formula7 = formulas.addElement(new QName("F", exportContext.drawing));
        formula7.addAttribute("eqn", "sum @0 0 1");
        Element formula8 = formulas.addElement(new QName("F", exportContext.drawing));
        formula8.addAttribute("eqn", "prod @6 1 2");
        Element formula9 = formulas.addElement(new QName("F", exportContext.drawing));
        formula9.addAttribute("eqn", "prod @7 21600 pixelWidth");
        Element formula10 = formulas.addElement(new QName("F", exportContext.drawing));
        formula10.addAttribute("eqn", "sum @8 21600 0");
        Element formula11 = formulas.addElement(new QName("F", exportContext.drawing));
        formula11.addAttribute("eqn", "prod @7 21600 pixelHeight");
        Element formula12 = formulas.addElement(new QName("F", exportContext.drawing));
        formula12.addAttribute("eqn", "sum @10 21600 0");
        Element path = shapeType.addElement(new QName("PATH", exportContext.drawing));
        path.addAttribute(new QName("extrusionok", exportContext.namespace), "f");
        path.addAttribute("gradientshapeok", "t");
        path.addAttribute(new QName("connecttype", exportContext.namespace), "rect");
        Element lock = shapeType.addElement(new QName("LOCK", exportContext.namespace));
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
        writeShapeDetails(ctx, parent, shape, lastShapeType, fromAnchor);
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
            shape = parent.addElement(new QName("LINE", exportContext.drawing));
        } else if (isTextBoxShape(currentObject)) {
            shape = parent.addElement(new QName("RECT", exportContext.drawing));
        } else if (typeId == 3) {
            shape = parent.addElement(new QName("OVAL", exportContext.drawing));
        } else {
            shape = parent.addElement(new QName("shape", exportContext.drawing));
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
            if (w instanceof WordArtAttributes) {
                int idx = ((WordArtAttributes) w).getStyleIndex();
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
                    editor.setMediator(currentObject.getCellObjectSheet().getBook().getControlManager().getMediator());
                } else {
                    editor = null;
                }
            }
            if (typeId == 75) {
                exportContext.prepareTempDirectory();
                Image image = null;
                boolean isPng = objectType == 9 || objectType == 15 || currentObject.isPGFreeTable() || objectType == 3 || objectType == 27 || objectType == 13;
                this.imageFileName = exportContext.createTempPath(exportContext.tempPrefix, isPng ? ".png" : ".gif");
                image = PictureWriter.createObjectImage(currentObject, true, true);
                boolean skipSave = false;
                // For mode 5 or 2 with object type 24 the first save is skipped, so it is handled
                // like a failed save below: the file is deleted and the image is written under the
                // other extension.
                if ((this.exportMode == 5 || this.exportMode == 2) && objectType == 24) {
                    skipSave = true;
                }
                boolean isSave = false;
                if (!skipSave) {
                    isSave = ImageSaver.save(image, this.imageFileName);
                }
                // save in the other image format instead
                if (!isSave) {
                    new File(this.imageFileName).delete();
                    this.imageFileName = exportContext.createTempPath(exportContext.tempPrefix, isPng ? ".gif" : ".png");
                    ImageSaver.save(image, this.imageFileName);
                }
                // From here imageFileName is only the bare file name, prefixed by basePath when
                // relative paths are used. basePath is joined with concat and no separator is
                // added, and it is created lazily on first use.
                if (useRelativePaths) {
                    if (exportContext.basePath == null) {
                        exportContext.initBasePath();
                    }
                    this.imageFileName = exportContext.basePath.concat(this.imageFileName.substring(this.imageFileName.lastIndexOf(File.separator) + 1));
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
                    this.imageFileName = exportContext.createTempPath(exportContext.tempPrefix, ".gif");
                    if (!exportContext.skipImageSave) {
                        Image image = PictureWriter.getPictureImage(this.currentObject);
                        exportContext.prepareTempDirectory();
                        if (!ImageSaver.save(image, this.imageFileName)) {
                            new File(imageFileName).delete();
                            this.imageFileName = exportContext.createTempPath(exportContext.tempPrefix, ".png");
                            ImageSaver.save(image, this.imageFileName);
                        }
                    }
                    if (useRelativePaths) {
                        if (exportContext.basePath == null) {
                            exportContext.initBasePath();
                        }
                        this.imageFileName = exportContext.basePath.concat(this.imageFileName.substring(this.imageFileName.lastIndexOf(File.separator) + 1));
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
            shape.addAttribute(new QName("spid", exportContext.namespace), id);
        } else if (exportMode == 1 && !currentObject.getIsDefaultName()) {
            shape.addAttribute("id", currentObject.getName());
            shape.addAttribute(new QName("spid", exportContext.namespace), id);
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
            addPathAttributes(shape, parameters);
        }
        AttrTable table = currentObject.getCellObjectSheet().getBook().getAttrTable();
        int fillRow = currentObject.getFillAttRow();
        int fillLib = currentObject.getFillAttLib();
        if (CellAttributes3.hasFill(table, fillRow, fillLib) && !ssurp && kind != 4 && kind != 5) {
            // Connectors with a fill get no fill attributes at all, not even filled="f".
            if (ObjectRenderUtil.isConnectorType(currentObject.getShapeType(), false)) {
            } else {
                Color obj = null;
                int alpha = 0;
                // Outside modes 1 and 2, an automatic fill passes a null color with fill type 4 to
                // colorToString.
                if ((exportMode == 1 || exportMode == 2 || !CellAttributes3.isAutomaticFill(table, fillRow, fillLib))) {
                    if (CellAttributes3.isAutomaticFill(table, fillRow, fillLib)) {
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
        if (ColorNames.isNotEmpty(alt)) {
            // The < and > characters in the alternative text are replaced before it is written as
            // an attribute.
            alt = alt.replaceAll("<", "&lt;");
            alt = alt.replaceAll(">", "&gt;");
            shape.addAttribute("alt", alt);
        }
        SolidContentInterface data = currentObject.getDataByPointer();
        if (data != null && data.getContentType() == 7) {
            boolean wrap = CellAttributes.isWordWrap(table, currentObject.getTextAttRow(), currentObject.getTextAttLib());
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
            shape.addAttribute(new QName("preferrelative", exportContext.namespace), "f");
        }
        if ("line".equalsIgnoreCase(shape.getName())) {
            addEndpoints(shape, fromAnchor);
        }
        return shapeTypeId;
    }

    private void writeHyperlink(Element element, BorderState hyperlink) {
        String str = hyperlink.getAddress();
        // A null or blank address writes nothing. A link is added only when an href could be
        // built, and the title is added only together with it.
        if (str != null && str.trim().length() != 0) {
            int type = hyperlink.getLinkType();
            int mode = hyperlink.getLinkKind();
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
                            href = new StringBuffer().append("Sheet").append(this.sheet.getWorkbook().getSheetIndex(name) + 1).append(commentAlignment != null ? commentAlignment.extension : chartHolder.extension).append("#").append("RANGE").append(str.substring(idx)).toString();
                        } else {
                            href = "#".concat(str);
                            // Without a "!", the address is an anchor name. It is prefixed by the
                            // sheet file from resolveRuleSheet when one is found.
                            String href_path = this.resolveRuleSheet(str);
                            if (href_path != null) {
                                if (commentAlignment != null && commentAlignment.extension != null) {
                                    href_path = href_path.concat(commentAlignment.extension);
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
                href = hyperlink.toUrl(hyperlink.getTarget());
            }
            if (!(href == null || href.length() == 0)) {
                element.addAttribute("href", href);
                String tip = hyperlink.getScreenTip();
                if (tip != null && tip.length() != 0) {
                    element.addAttribute("title", tip);
                }
            }
        }
    }
}
