package app.docx.drawing;

import app.docx.drawing.ChartRelations;
import app.render3.BarcodeData;
import app.export.html.ColorParser;
import app.office.ooxml.DocumentContext;
import app.docx.writer.DrawingConstants;
import app.shape.ShapeObject;
import app.shape.connector.ConnectorShape2;
import app.shape.line.CurveLine;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SlideLayout;
import app.presentation.model.slide.SlideModel;
import app.shape.draw.ShapeUtil;
import game.commonkit.CellAttributes2;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.SheetUtils;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetViewport;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * Writes DrawingML non-visual properties, shape properties and transforms for an ISolidObject.
 * Output varies with appType 27, 28 and 29 and with the object type.
 */
public class ShapeWriter {

    private int appType;

    protected DocumentContext context;

    protected ShapeXmlWriter2 defaults;

    private DrawingHelper drawingHelper;

    private HashMap cache;

    private HashMap lookup;

    private Namespace namespace;

    private HashMap attributeMap;

    private ArrayList pendingElements;

    protected boolean grouped;

    private ArrayList collectedItems;

    /**
     * When non-null, transforms are written as differences from this object.
     */
    private int currentIndex = -1;

    private ChartRelations chartRelations;

    private boolean hasExtension;

    /**
     * Counter passed to writeQrCode, incremented once for each barcode written.
     */
    private int depth;

    private SlideModel slideModel;

    private ISolidObject currentObject;

    public HashMap styleMap;


    protected void writeNonVisualProps(ISolidObject source, Element decl,
            Namespace ns, boolean isImage, boolean isShapeGroup) {
        // Background fill is used only for appType 29 objects in merged state, and never for free
        // table objects, images or shape groups.
        if (this.appType == 29) {
            int predicate = source.getShareAttLib();
            int fillRow = source.getFillAttRow();
            int fillCol = source.getFillAttLib();
            if (CellAttributes3.isMergedState(predicate, fillRow, fillCol)
                    && !this.isFreeTableObject(source)
                    && !isImage
                    && !isShapeGroup) {
                decl.addAttribute("useBgFill", "1");
            }
        }
        String idVal = String.valueOf(source.getMsId());
        Element group;
        Element conditionFlag;
        Namespace drawingNs;
        // The connector test comes before isImage and isShapeGroup, so a connector shape always
        // gets nvCxnSpPr whatever the flags say.
        if (ObjectRenderUtil.isConnectorType(source.getShapeType(), false)) {
            group = decl.addElement(this.context.getCachedQName("nvCxnSpPr",
                    ns));
            conditionFlag = group.addElement(this.context.getCachedQName("cNvPr",
                    ns));
            conditionFlag.addAttribute("id", idVal);
            conditionFlag.addAttribute("name", source.getShowText());
            String altText = source.getAlternativeText();
            if (altText != null)
                conditionFlag.addAttribute("descr", altText);
            if (source.getHide() == 1)
                conditionFlag.addAttribute("hidden", "1");
            drawingNs = this.context.drawingNs;
            this.writeHyperlinks(conditionFlag, source, drawingNs);
            Element group2 = group.addElement(this.context.getCachedQName("cNvCxnSpPr",
                    ns));
            this.writeLocks(group2.addElement(this.context.getCachedQName("cxnSpLocks",
                    drawingNs)), source);
            // This assumes the shape of every connector type is a ConnectorShape2. Any other shape
            // would throw ClassCastException here.
            ConnectorShape2 shape = (ConnectorShape2) source.getShapeByPointer();
            ISolidObject target = shape.getStartAim();
            // stCxn and endCxn are written only for ends attached to a shape. The id is the
            // target's msId, which matches the cNvPr id that target writes.
            if (target != null) {
                group2.addElement(this.context.getCachedQName("stCxn", 
                        drawingNs)).addAttribute("id", 
                        String.valueOf(target.getMsId())).addAttribute(
                        "idx", String.valueOf(shape.getStartIndex()));
            }
            target = shape.getEndAim();
            if (target != null) {
                group2.addElement(this.context.getCachedQName("endCxn",
                        drawingNs)).addAttribute("id", 
                        String.valueOf(target.getMsId())).addAttribute(
                        "idx", String.valueOf(shape.getEndIndex()));
            }
        } else if (isImage) {
            group = decl.addElement(this.context.getCachedQName("nvPicPr",
                    ns));
            conditionFlag = group.addElement(this.context.getCachedQName("cNvPr",
                    ns));
            conditionFlag.addAttribute("id", idVal);
            conditionFlag.addAttribute("name", source.getShowText());
            String altText = source.getAlternativeText();
            String altTitle = source.getAlternativeTextTitle();
            if (altText != null)
                conditionFlag.addAttribute("descr", altText);
            if (altTitle != null)
                conditionFlag.addAttribute("title", altTitle);
            if (source.getHide() == 1)
                conditionFlag.addAttribute("hidden", "1");
            this.writeHyperlinks(conditionFlag, source, this.context.drawingNs);
            Element group2 = group.addElement(this.context.getCachedQName("cNvPicPr",
                    ns));
            this.writeLocks(group2.addElement(this.context.getCachedQName("picLocks",
                    this.context.drawingNs)), source);
            if (source.getObjectType() == 9) {
                SolidContentInterface content = source.getDataByPointer();
                if (content != null && content instanceof SheetViewport) {
                    SheetViewport view = (SheetViewport) content;
                    int firstColumn = view.getFirstColumn();
                    int firstRow = view.getFirstRow();
                    int lastColumn = view.getLastColumn();
                    // The range size is inclusive: rows 2 to 4 give a height of 4 - 2 + 1 = 3.
                    String refText = SheetUtils.getRefText(0, 0, 
                            firstRow, firstColumn, view.getLastRow() - firstRow + 
                            1, lastColumn - firstColumn + 1, true, false);
                    SheetModel2 model = view.getSheet();
                    if (model != null) {
                        String pageFile = model.getSheetName();
                        if (ColorParser.hasText(pageFile)) {
                            // The sheet name is quoted only when the viewport shows a sheet other
                            // than the object's own. The prefix is added only when the name passes
                            // hasText.
                            if (source.getCellObjectSheet() != null && source.getCellObjectSheet().getSheetModel() != null && view.getSheetIndex() != source.getCellObjectSheet().getSheetModel().getSheetIndex()) {
                                pageFile = "'" + pageFile + "'";
                            }
                            refText = pageFile + "!" + refText;
                        }
                    }
                    Element extLst = group2.addElement(this.context.getCachedQName("extLst",
                            this.context.drawingNs));
                    Element arg14 = extLst.addElement(this.context.getCachedQName("ext",
                            this.context.drawingNs));
                    arg14.addAttribute("uri", 
                            "{84589F7E-364E-4C9E-8A38-B11213B215E9}");
                    Element camera = arg14.addElement(this.context.getCachedQName("cameraTool",
                            this.context.drawing2010Ns));
                    camera.addAttribute("cellRange", refText);
                }
            }
            if (source.getObjectType() == 24) {
                BarcodeData data = (BarcodeData) source.getDataByPointer();
                // Each barcode with a positive tag type increments depth before the call, so the
                // first call passes 1.
                if (data.getTagType() > 0) {
                    Element attributeName = group.element("cNvPr");
                    this.defaults.writeQrCode(source, 
                            attributeName, ns, ++depth);
                }
            }
        } else if (isShapeGroup) {
            group = decl.addElement(this.context.getCachedQName("nvGraphicFramePr",
                    ns));
            conditionFlag = group.addElement(this.context.getCachedQName("cNvPr",
                    ns));
            conditionFlag.addAttribute("id", idVal);
            conditionFlag.addAttribute("name", source.getShowText());
            String altText = source.getAlternativeText();
            if (altText != null)
                conditionFlag.addAttribute("descr", altText);
            String altTitle = source.getAlternativeTextTitle();
            if (altTitle != null)
                conditionFlag.addAttribute("title", altTitle);
            if (source.getHide() == 1)
                conditionFlag.addAttribute("hidden", "1");
            this.writeHyperlinks(conditionFlag, source, this.context.drawingNs);
            Element group2 = group.addElement(this.context.getCachedQName("cNvGraphicFramePr",
                    ns));
            if (source.getObjectType() != 3)
                this.writeLocks(group2.addElement(this.context.getCachedQName("graphicFrameLocks",
                        this.context.drawingNs)), source);
        } else if (source.getObjectType() == 22 || this.grouped) {
            group = decl.addElement(this.context.getCachedQName("nvGrpSpPr",
                    ns));
            conditionFlag = group.addElement(this.context.getCachedQName("cNvPr",
                    ns));
            conditionFlag.addAttribute("id", idVal);
            conditionFlag.addAttribute("name", source.getShowText());
            String altText = source.getAlternativeText();
            if (altText != null)
                conditionFlag.addAttribute("descr", altText);
            String altTitle = source.getAlternativeTextTitle();
            if (altTitle != null)
                conditionFlag.addAttribute("title", altTitle);
            if (source.getHide() == 1)
                conditionFlag.addAttribute("hidden", "1");
            this.writeHyperlinks(conditionFlag, source, this.context.drawingNs);
            Element group2 = group.addElement(this.context.getCachedQName("cNvGrpSpPr",
                    ns));
            this.writeLocks(group2.addElement(this.context.getCachedQName("grpSpLocks",
                    this.context.drawingNs)), source);
        } else {
            group = decl.addElement(this.context.getCachedQName("nvSpPr",
                    ns));
            conditionFlag = group.addElement(this.context.getCachedQName("cNvPr",
                    ns));
            int rmCol = source.getObjectType();
            conditionFlag.addAttribute("id", idVal);
            conditionFlag.addAttribute("name", source.getShowText());
            String recLiteral = source.getAlternativeText();
            String locationName = source.getAlternativeTextTitle();
            if (recLiteral != null)
                conditionFlag.addAttribute("descr", recLiteral);
            if (locationName != null)
                conditionFlag.addAttribute("title", locationName);
            // Under appType 27, object types 17, 35, 15, 27 and 8 are forced hidden. Type 35 is
            // the exception and stays visible when getHide() is 0.
            if (source.getHide() == 1 || this.appType == 27 && (rmCol == 17 || rmCol == 35 || rmCol == 15 || rmCol == 27 || rmCol == 8)) {
                if (!(rmCol == 35 && this.appType == 27 && source.getHide() == 0)) {
                    conditionFlag.addAttribute("hidden", "1");
                }
                // Only these four types, not 35, also get the compatExt extension carrying the
                // legacy spid.
                if (this.appType == 27 && (rmCol == 17 || rmCol == 15 || rmCol == 27 || rmCol == 8)) {
                    Element extLst = conditionFlag.addElement(this.context.getCachedQName("extLst",
                            this.context.drawingNs));
                    Element arg14 = extLst.addElement(this.context.getCachedQName("ext",
                            this.context.drawingNs));
                    arg14.addAttribute("uri", 
                            "{63B3BB69-23CF-44E3-9099-C40C66FF867C}");
                    Element compatExt = arg14.addElement(this.context.getCachedQName("compatExt",
                            this.context.drawing2010Ns));
                    // shape ids are offset by 1024 per sheet index
                    int objectId = Integer.valueOf(idVal).intValue()
                            + source.getCellObjectSheet().getSheetModel().getSheetIndex() * 1024;
                    // Worked example: id 5 on sheet index 2 gives spid "_x0000_s2053". Reaching
                    // this line requires a cell object sheet with a sheet model.
                    compatExt.addAttribute("spid", 
                            "_x0000_s" + objectId);
                }
            }
            this.writeHyperlinks(conditionFlag, source, this.context.drawingNs);
            Element group2 = group.addElement(this.context.getCachedQName("cNvSpPr",
                    ns));
            // A text box flag is set only for type 7 objects that are not placeholders, meaning
            // placeholder type 0 or below.
            if (source.getObjectType() == 7 && source.getPlaceHolderType() < 1
                    )
                group2.addAttribute("txBox", "1");
            this.writeLocks(group2.addElement(this.context.getCachedQName("spLocks",
                    this.context.drawingNs)), source);
        }
        // cache maps column number to id, and lookup maps id back to source. A repeated key
        // replaces the earlier entry. Both maps are created on first use.
        if (idVal != null) {
            if (this.cache == null)
                this.cache = new HashMap();
            this.cache.put(source.getColumnNumber(), idVal);
            if (this.lookup == null)
                this.lookup = new HashMap();
            this.lookup.put(idVal, source);
        }
        // nvPr is added last, and only for appType 29, so it follows cNvPr and the lock element.
        if (this.appType == 29)
            this.writeNvPr(group, source, ns);
    }

    protected void writeShapeProperties(ISolidObject source, Element group,
            Namespace ns, ShapeXmlWriter2 helper) {
        Element sp = group.addElement(this.context.getCachedQName("spPr", ns));
        this.writeTransform(sp, source);
        int rmCol = source.getObjectType();
        // Type 2 objects, and types 17 and 8 under appType 27, are written as plain rectangles.
        // Type 2 gets no fill or line here.
        if ((this.appType == 27 && rmCol == 17) || (this.appType == 27 && rmCol == 8) || rmCol == 2) {
            Element prstGeom = sp.addElement(this.context.getCachedQName("prstGeom",
                    this.context.drawingNs));
            prstGeom.addAttribute("prst", "rect");
            this.context.addDrawingElement(prstGeom, "avLst");
            if (source.getObjectType() != 2) {
                helper.writeFill(sp, source);
                helper.writeLine(sp, source);
            }
        } else {
            int shapeType = source.getShapeType();
            String rmRow = this.getPresetGeometryName(shapeType);
            if (rmRow != null) {
                sp.addElement(this.context.getCachedQName("prstGeom", 
                        this.context.drawingNs)).addAttribute("prst", rmRow);
            } else {
                helper.writeGeometry(sp, source);
            }
            // Placeholders inherit their fill, and type 15 gets a fill only under appType 27.
            if (!helper.isPlaceholderShape(source)
                    && !(rmCol == 15 && this.appType != 27))
                helper.writeFill(sp, source);
            int rmCol2 = source.getThreeDAttRow();
            int locationName = source.getThreeDAttLib();
            // Outside appType 27, type 15 never gets a line. Otherwise a line is written when any
            // listed condition holds: 3D attribute disabled, line style 0, no flag and no colour,
            // a type 1 object with shape type 0, or a connector.
            if ((rmCol != 15 || this.appType == 27) && (!CellAttributes2.isEnabledAt(this.context.settings,
                    rmCol2, locationName)
                    || CellAttributes2.getLineStyle(this.context.settings,
                            rmCol2, locationName) == 0
                    || (!CellAttributes3.isFlag(this.context.settings,
                            source.getFillAttRow(), source.getFillAttLib()) && CellAttributes2.getColor(
                            this.context.settings, rmCol2, locationName) == null)
                    || (source.getObjectType() == 1 && shapeType == 0) || ObjectRenderUtil.isConnectorType(shapeType, false)))
                helper.writeLine(sp, source);
            // A shadow is written only when the tag helper wrote no effects, so the two are never
            // written together.
            if (!this.context.getTagHelper().tryWriteEffects(source, sp))
                helper.writeShadow(sp, source);
            boolean handwrittenInk = false;
            IBaseShape baseShape = source.getShapeByPointer();
            if (baseShape instanceof CurveLine
                    && ((CurveLine) baseShape).isFreehand())
                handwrittenInk = true;
            // Freehand ink curves and type 0 objects get no scene3d.
            if (!(handwrittenInk)
                    && rmCol != 0)
                this.writeScene3d(sp, source);
        }
        // Children of an organization chart get nodeType, plus formatType when it is nonzero.
        // Connectors inside the chart are skipped.
        if (source.getParentObject() != null && source.getParentObject() instanceof ISolidObject
                && ((ISolidObject) source.getParentObject()).isOrganization()
                && source.getNodeType() != 0
                && !ObjectRenderUtil.isConnectorType(source.getShapeType(), false)) {
            Element specialNode = this.addOrganizationChoice(sp);
            String typeText = String.valueOf(source.getNodeType());
            specialNode.addAttribute("nodeType", typeText);
            int formatType = source.getFormatType();
            if (formatType != 0) {
                specialNode.addAttribute("formatType", 
                        String.valueOf(formatType));
            }
        } else if (rmCol == 21 && source.isOrganization()
                && source.getBossObject() != null) {
            Element specialNode = this.addOrganizationChoice(sp);
            specialNode.addAttribute("isOrganization", "1");
        }
        // The style element is appended to group after spPr, which keeps spPr before style.
        Element shapeStyle = ThemeStyleCache.getInstance().createStyleElementByKind(
                source.getShapeStyleIndex(), 
                source.getShapeStyleType(), ns);
        if (shapeStyle != null) {
            group.add(shapeStyle);
        }
    }

    private ISolidObject resolveLayoutObject(ISolidObject object,
            int objectType, SlideModel author) {
        ISolidObject result = null;
        Object rm = null;
        if (author.isSlideType()) {
            if (ShapeUtil.isFooterSubType(objectType)) {
                int type = -1;
                // Footer subtypes 30, 31, 32 and 33 map to placeholder types 6, 7, 8 and 9. Any
                // other footer subtype searches with -1.
                if (objectType == 30) {
                    type = 6;
                } else if (objectType == 33) {
                    type = 9;
                } else if (objectType == 32) {
                    type = 8;
                } else if (objectType == 31) {
                    type = 7;
                }
                // Slide-type models are cast to PresentationSlide, and all others below are cast
                // to SlideLayout.
                result = ((PresentationSlide) author).getLayout().findPlaceholder(
                        type);
            } else {
                result = ((PresentationSlide) author).getLayout().findByLayoutPosition(object.getLayoutPosition());
            }
        } else {
            int type2;
            // Header subtypes keep their own type, picture-like objects use 1, and everything else
            // uses 2.
            if (ShapeUtil.isHeaderSubType(objectType)) {
                type2 = objectType;
            } else if (ShapeUtil.isPictureLike(objectType)) {
                type2 = 1;
            } else {
                type2 = 2;
            }
            result = ((SlideLayout) author).getPlaceholders().findPlaceholder(type2);
        }
        return result;
    }

    private String getPresetGeometryName(int shapeType) {
        // Shape types 189 to 200 inclusive map to array indices 0 to 11, so the array needs at
        // least 12 entries. Any other type returns null, and the caller writes custom geometry
        // instead.
        if (shapeType < 189 || shapeType > 200) {
            return null;
        } else {
            return DrawingConstants.PRESET_GEOMETRY_NAMES[shapeType - 189];
        }
    }

    protected void writeTransform(Element sp, ISolidObject source) {
        if (ObjectRenderUtil.isConnectorType(source.getShapeType(), false)) {
            this.writeConnectorTransform(sp, source);
            return;
        }
        // A non-null currentObject switches to writing only what differs from that object.
        // Connectors are checked first and always get a full transform.
        if (this.currentObject != null) {
            this.writeTransformDiff(sp, source);
            return;
        } else {
            Namespace a = this.context.drawingNs;
            Element xFrm = sp.addElement(this.context.getCachedQName("xfrm",
                    a));
            boolean flipH = source.isHorizontalFlip();
            boolean flipV = source.isVerticalFlip();
            float rot = source.getRotateAngle();
            if (flipH ^ flipV) {
                rot = 360 - rot;
            }
            if (flipH) {
                xFrm.addAttribute("flipH", "1");
            }
            if (flipV) {
                xFrm.addAttribute("flipV", "1");
            }
            // Angles are written in 60000ths of a degree, the DrawingML unit. With exactly one
            // flip the turning direction is mirrored, so 30 degrees with only flipH set is written
            // as 330 * 60000 = 19800000.
            xFrm.addAttribute("rot", String.valueOf((int)(rot * 60000)));
            float srcX = source.getX();
            float srcY = source.getY();
            float srcW = source.getWidth();
            float srcH = source.getHeight();
            // Negative sizes are clamped to zero so that cx and cy are never negative. The offset
            // is left as it is.
            if(srcW < 0) {
                srcW = 0;
            }
            if(srcH < 0) {
                srcH = 0;
            }
            // Pixels are divided by POINT_TO_PIXEL to get points, then multiplied by 12700 EMU per
            // point. A value equal to POINT_TO_PIXEL gives 12700. The offset is not clamped, so it
            // may be negative.
            int localW = (int)(srcX * 12700 / DlgUtility.POINT_TO_PIXEL);
            long globalH = (long)(srcY * 12700 / DlgUtility.POINT_TO_PIXEL);
            this.addElementWithAttributes(xFrm, 
                    this.context.getCachedQName("off", a), new String[] {
                            "x", 
                            String.valueOf(localW), "y",
                             String.valueOf(globalH) });
            localW = (int)(srcW * 12700 / DlgUtility.POINT_TO_PIXEL);
            globalH = (int)(srcH * 12700 / DlgUtility.POINT_TO_PIXEL);
            this.addElementWithAttributes(xFrm, 
                    this.context.getCachedQName("ext", a), new String[] {
                            "cx", 
                            String.valueOf(localW), "cy",
                             String.valueOf(globalH) });
        }
    }

    private void writeTransformDiff(Element group, ISolidObject source) {
        int flipRot = source.getSolidAttRow();
        int rotLib = ((ShapeObject) source).getSolidAttLib();
        int localFlipRot = this.currentObject.getSolidAttRow();
        int localRotLib = ((ShapeObject) this.currentObject).getSolidAttLib();
        Namespace a = this.context.drawingNs;
        Element xFrm = group.addElement(this.context.getCachedQName("xfrm",
                a));
        boolean flag = false;
        int dir = localFlipRot;
        // Rotation and flips are compared only when the solid attribute row or lib differs from
        // currentObject. Otherwise no rot, flipH or flipV is written, even if the angle differs.
        if (rotLib != localRotLib || flipRot != dir) {
            boolean flipH = source.isHorizontalFlip();
            boolean flipV = source.isVerticalFlip();
            float rot = source.getRotateAngle();
            if (flipH ^ flipV) {
                rot = 360 - rot;
            }
            // A flip is written when it differs from currentObject's flip, not when it is set on
            // source. Two flipped objects therefore write no flip here.
            if (flipH != this.currentObject.isHorizontalFlip()) {
                flag = true;
                xFrm.addAttribute("flipH", "1");
            }
            if (flipV != this.currentObject.isVerticalFlip()) {
                flag = true;
                xFrm.addAttribute("flipV", "1");
            }
            if (rot != this.currentObject.getRotateAngle() || source.isRotateModify()) {
                flag = true;
                xFrm.addAttribute("rot", String.valueOf((int)(rot * 60000)));
            }
        }
        float srcX = source.getX();
        float srcY = source.getY();
        float srcW = source.getWidth();
        float srcH = source.getHeight();
        boolean superFlag = true;
        if ((srcX != this.currentObject.getX())
                || (srcY != this.currentObject.getY())
                || (srcW != this.currentObject.getWidth())
                || (srcH != this.currentObject.getHeight()))
            superFlag = false;
        if (source.isPositionModify() || !(superFlag)) {
            flag = true;
            if (srcW < 0) {
                srcW = 0;
            }
            if (srcH < 0) {
                srcH = 0;
            }
            int localW = (int)(srcX * 12700 / DlgUtility.POINT_TO_PIXEL);
            long globalH = (long)(srcY * 12700 / DlgUtility.POINT_TO_PIXEL);
            this.addElementWithAttributes(xFrm, 
                    this.context.getCachedQName("off", a), new String[] {
                            "x", 
                            String.valueOf(localW), "y",
                             String.valueOf(globalH) });
            localW = (int)(srcW * 12700 / DlgUtility.POINT_TO_PIXEL);
            globalH = (int)(srcH * 12700 / DlgUtility.POINT_TO_PIXEL);
            this.addElementWithAttributes(xFrm, 
                    this.context.getCachedQName("ext", a), new String[] {
                            "cx", 
                            String.valueOf(localW), "cy",
                             String.valueOf(globalH) });
        }
        // Nothing differed from currentObject, so the empty xfrm is removed instead of being left
        // in the output.
        if (!(flag)) {
            xFrm.detach();
        }
    }

    private void writeConnectorTransform(Element sp, ISolidObject source) {
        Namespace a = this.context.drawingNs;
        QName name = new QName("xfrm", a);
        Element xFrm = sp.addElement(name);
        ConnectorShape2 link = (ConnectorShape2) source.getShapeByPointer();
        boolean flipH = link.isFlippedX();
        boolean flipV = link.isFlippedY();
        float rot = link.getRotation();
        if (flipH) {
            xFrm.addAttribute("flipH", "1");
        }
        if (flipV) {
            xFrm.addAttribute("flipV", "1");
        }
        // The flips are tested before the angle is mirrored, the same rule as in writeTransform.
        if (flipH ^ flipV) {
            rot = 360 - rot;
        }
        xFrm.addAttribute("rot", String.valueOf((int) (rot * 60000)));
        Point2D.Float pointB = link.getMinPoint();
        Point2D.Float pointE = link.getMaxPoint();
        // minimum connector extent, depending on the application type
        float ratio = -1;
        if (this.appType == 29) {
            ratio = 0.125f * DlgUtility.POINT_TO_PIXEL;
        } else if(this.appType == 27) {
            ratio = 1.0f;
        } else if(this.appType == 28) {
            ratio = 0.05f * DlgUtility.POINT_TO_PIXEL;
        }
        // appType 27, 28 and 29 get a minimum extent. Other types keep ratio at -1 and are not
        // adjusted. The check uses <=, so under appType 27 a connector from x=10 to x=10 ends at
        // x=11 with a width of 1.
        if (ratio != -1) {
            if (pointE.x - pointB.x <= ratio) {
                pointE.setLocation(pointB.x + ratio, pointE.y);
            }
            if (pointE.y - pointB.y <= ratio) {
                pointE.setLocation(pointE.x, pointB.y + ratio);
            }
        }
        float x = pointB.x;
        float y = pointB.y;
        float w = pointE.x - x;
        float h = pointE.y - y;
        int xPoint = (int)(x * 12700 / DlgUtility.POINT_TO_PIXEL);
        int yPoint = (int)(y * 12700 / DlgUtility.POINT_TO_PIXEL);
        this.addElementWithAttributes(xFrm, new QName("off", a),
                new String[] { "x",
                        String.valueOf(xPoint), "y",
                         String.valueOf(yPoint) });
        xPoint = (int)(w * 12700 / DlgUtility.POINT_TO_PIXEL);
        yPoint = (int)(h * 12700 / DlgUtility.POINT_TO_PIXEL);
        this.addElementWithAttributes(xFrm, new QName("ext", a),
                new String[] { "cx",
                        String.valueOf(xPoint), "cy",
                         String.valueOf(yPoint) });
    }

    private void writeLocks(Element source, ISolidObject object) {
        if (this.appType == 29) {
            int type = object.getPlaceHolderType();
            // Under appType 29, placeholders of types 1 to 103 and free table objects cannot be
            // grouped.
            if (type > 0 && type < 104) {
                source.addAttribute("noGrp", "1");
            } else {
                if (this.isFreeTableObject(object)) {
                    source.addAttribute("noGrp", "1");
                }
            }
        }
        if (object.getLockRatio() == 1) {
            source.addAttribute("noChangeAspect", "1");
        }
        // Type 2 objects are locked against changes to arrowheads, shape type and text.
        if (object.getObjectType() == 2) {
            source.addAttribute("noChangeArrowheads", "1");
            source.addAttribute("noChangeShapeType", "1");
            source.addAttribute("noTextEdit", "1");
        }
    }

}
