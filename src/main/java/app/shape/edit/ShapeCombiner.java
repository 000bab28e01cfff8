package app.shape.edit;

import app.attrs.BitMaskUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.view.layout.DrawObject;
import app.graphics.PictureContent;
import app.chart.style.ColorPalette;
import app.doors.model.ClipUtils;
import app.doors.model.ViewHandle;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.attrs.StyleUtil;
import app.doc.util.TextEditor;
import app.text.run.FillStyle;
import app.sheet.edit5.AttrApplier;
import app.present.format.AttrResolver;
import app.slide.layout.ShapeCollection;
import app.shape.attr.ShadowAttributes;
import app.listformat.ShapeAttributes;
import app.listformat.ShapeBorderAttributes;
import app.shape.connector.PresetShape;
import app.shape.line.CurveLine;
import app.shape.ShapeObject;
import app.shape.object.ShapeTypes;
import app.editor.input.TextContent;
import app.text.content.TextLayoutUtil;
import app.text.layout3.LayoutElement;
import app.text.layout.LayoutLine;
import app.text.layout3.TextFrame;
import app.text.layout3.TextRun7;
import app.link.CellLink;
import app.link.CommentManager;
import app.link.LinkRange;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.props.ColorScheme;
import app.util.ArrayUtil;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes2;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.GraphicsUtil;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontHelper;
import emo.commonkit.image.ImageShapeUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.ImageObject2;
import emo.doors.ShortPairBuffer;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * 形状的结合、组合、拆分、相交、剪除操作。
 */
public class ShapeCombiner {

    /** 结合形状 */
    public static final int OP_UNION = 0;

    /** 组合形状 */
    public static final int OP_XOR = 1;

    /** 拆分形状 */
    public static final int OP_SUBTRACT = 2;

    /** 相交形状 */
    public static final int OP_INTERSECT = 3;

    /** 剪除形状 */
    public static final int OP_SUBTRACT_ALT = 4;

    static float FLAT_TOLERANCE = 0.1F;
    static float CLOSE_DISTANCE = 1.0F;

    /** 单例实例 */
    private static ShapeCombiner INSTANCE;

    /** 形状调停器引用 */
    private IShapeMediator mediator;

    /** 累积的区域形状 */
    private Area accumArea;

    /** PathIterator 的坐标缓冲区 */
    private static float[] softQuadraticToCubic = new float[6];

    public static boolean enabled = false;

    /** 上一次组合操作的结果 */
    private PresetShape[] cachedShapes;

    public ShapeCombiner(IShapeMediator mediator) {
        this.mediator = mediator;
    }

    /**
     * 获取单例实例。首次调用时创建，后续调用更新调停器引用。
     */
    public static ShapeCombiner getInstance(IShapeMediator mediator) {
        if (INSTANCE == null) {
            INSTANCE = new ShapeCombiner(mediator);
        } else {
            INSTANCE.mediator = mediator;
        }
        return INSTANCE;
    }

    /**
     * 清除缓存的组合结果
     */
    public static void clearCache() {
        if (INSTANCE != null) {
            INSTANCE.cachedShapes = null;
        }
    }

    /**
     * 将选中的形状按指定操作进行组合
     *
     * @param objects 选中的形状数组
     * @param operation 组合操作类型
     * @return 生成的新形状对象数组
     */
    public ISolidObject[] applyCombine(ISolidObject[] objects, int operation) {
        PresetShape[] pathData;
        if (cachedShapes != null) {
            pathData = cachedShapes;
        } else {
            pathData = buildCombinedShapes(objects, operation);
            if (pathData == null) {
                return null;
            }
            // 占位符的非拆分操作不缓存
            if (!(operation != OP_SUBTRACT && ShapeUtil.isValidPlaceHolder(objects[0].getPlaceHolderType()))) {
                cachedShapes = pathData;
            }
        }
        return rebuildObjects(pathData, objects, objects[0], operation);
    }

    /**
     * 收集各形状的轮廓（已旋转到第一个形状的坐标系中），再按操作类型计算结果形状。
     */
    private PresetShape[] buildCombinedShapes(ISolidObject[] objects, int operation) {
        ArrayList outlines = new ArrayList<>();
        float viewRotateAngle = objects[0].getViewRotateAngle();
        Point2D finalCenterPoint = objects[0].getFinalCenterPoint(1.0, 1.0, null);
        int length = objects.length;
        for (int i = 0; i < length; i++) {
            Shape shape;
            boolean isTextOutline;
            if (!objects[i].isHolder() && objects[i].getDataByPointer() instanceof TextContent
                    && !CellAttributes3.isSpecialFill(objects[i].getShareAttLib(), objects[i].getFillAttRow(),
                    objects[i].getFillAttLib()) && !CellAttributes3.isSpecialFill(objects[i].getShareAttLib(),
                    objects[i].getFillAttRow(), objects[i].getLineOtherLib())) {
                shape = textOutline(objects[i]);
                isTextOutline = true;
                if (shape == null) {
                    shape = ((PresetShape) objects[i].getShapeByPointer()).getFillShape();
                    isTextOutline = false;
                }
            } else {
                shape = ((PresetShape) objects[i].getShapeByPointer()).getFillShape();
                isTextOutline = false;
            }
            if (shape != null) {
                float angle = objects[i].getViewRotateAngle();
                if (isTextOutline && objects[i].isVerticalFlip()) {
                    angle -= 180.0F;
                }
                if (angle != 0.0F) {
                    shape = ShapeUtils.rotateShape(shape, angle, objects[i].getFinalCenterPoint(1.0, 1.0, null));
                }
                if (viewRotateAngle != 0.0F) {
                    shape = ShapeUtils.rotateShape(shape, -viewRotateAngle, finalCenterPoint);
                }
                outlines.add(shape);
            }
        }
        ArrayList results = new ArrayList<>();
        switch (operation) {
            case OP_UNION:
                unionShapes(results, outlines);
                break;
            case OP_XOR:
                xorShapes(results, outlines, false);
                break;
            case OP_SUBTRACT:
                xorOutline(results, outlines);
                break;
            case OP_INTERSECT:
                intersectShapes(results, outlines);
                break;
            case OP_SUBTRACT_ALT:
                subtractShapes(results, outlines);
                break;
            default:
                break;
        }
        int size = results.size();
        if (size > 0) {
            return (PresetShape[]) results.toArray(new PresetShape[size]);
        }
        return null;
    }

    /**
     * 将路径数据形状组合成最终的形状对象数组，属性取自原始形状。
     *
     * @param pathData 路径数据形状数组
     * @param selMods 选中的原始形状数组
     * @param rawObj 原始形状（属性来源）
     * @param operation 组合操作类型
     * @return 最终的形状对象数组
     */
    private ISolidObject[] rebuildObjects(PresetShape[] pathData, ISolidObject[] selMods,
            ISolidObject rawObj, int operation) {
        ISolidObject sourceObj = rawObj;
        DrawObject parentObj = rawObj.getParent();
        ColorPalette colorPalette = parentObj.getPalette();
        int[] colArr = parentObj.getColorMap();

        int objectType = sourceObj.getObjectTypeDirect();
        AttrTable attrLib = sourceObj.getShareAttLib();
        SolidContentInterface objCont = sourceObj.getDataByPointer();
        DoorData cellObjSheet = sourceObj.getCellObjectSheet();

        ClipItem clipItem = null;
        AppContext2 appCon = mediator.getMainControl();

        DocumentModel doc = null;
        TextContent txCont = null;
        RowSpanElement rowSp = null;
        CommentManager comMan = null;
        long stpos = 0L;
        AttributeSet2 attset = null;

        boolean isPlaceHolder = ShapeUtil.isValidPlaceHolder(rawObj.getPlaceHolderType());
        boolean hasText = objCont != null && objCont instanceof TextContent;
        boolean hasPic = objCont != null && objCont instanceof PictureContent;
        boolean isSlide = rawObj.getPlaceHolderType() == 12 && parentObj instanceof ShapeCollection
                && ((ShapeCollection) parentObj).getPresentation().isNotesMode();

        float rotAngle = rawObj.getViewRotateAngle();
        PresetShape orgMod = (PresetShape) rawObj.getShapeByPointer();
        boolean isHorFlip = orgMod.isHorizonFlip();
        boolean isVerFlip = orgMod.isVerticalFlip();
        float cenx = (float) rawObj.getFinalCenterPoint(1.0, 1.0, null).getX();
        float ceny = (float) rawObj.getFinalCenterPoint(1.0, 1.0, null).getY();
        float rad = (float) (rotAngle * Math.PI / 180.0);
        AffineTransform af = ObjectRenderUtil.tmpTransform;
        // 文本内容按段落复制到各个新形状中
        boolean isSplit = hasText && !isPlaceHolder
                && !CellAttributes3.isSpecialFill(sourceObj.getShareAttLib(), sourceObj.getFillAttRow(), sourceObj.getFillAttLib())
                && !CellAttributes3.isSpecialFill(sourceObj.getShareAttLib(), sourceObj.getFillAttRow(), sourceObj.getLineOtherLib())
                && ((TextContent) objCont).hasContent()
                && TextFormatUtils.isSplittable(((TextContent) objCont).getContent(), cellObjSheet);

        // 占位符（拆分除外）：只修改原始形状的外形
        if (operation != OP_SUBTRACT && isPlaceHolder) {
            ISolidObject obj = rawObj;
            Shape path2d = pathData[0].getShape();

            if (rotAngle != 0.0F) {
                float px = pathData[0].getCenterX();
                float py = pathData[0].getCenterY();
                float rx = (float) ((cenx - px) * Math.cos(rad) + (py - ceny) * Math.sin(rad) + (px - cenx));
                float ry = (float) ((cenx - px) * Math.sin(rad) + (ceny - py) * Math.cos(rad) + (py - ceny));
                af.setToTranslation(0.0, 0.0);
                af.translate(-rx, -ry);
                path2d = af.createTransformedShape(path2d);
            }
            if (isHorFlip || isVerFlip) {
                af.setToTranslation(path2d.getBounds2D().getCenterX(), path2d.getBounds2D().getCenterY());
                af.scale(isHorFlip ? -1 : 1, isVerFlip ? -1 : 1);
                af.translate(-path2d.getBounds2D().getCenterX(), -path2d.getBounds2D().getCenterY());
                path2d = af.createTransformedShape(path2d);
            }

            PresetShape outLine = toPathObject(path2d);
            float sx = outLine.getStartX();
            float sy = outLine.getStartY();
            float ex = outLine.getEndX();
            float ey = outLine.getEndY();
            if (isHorFlip) {
                float tmp = sx;
                sx = ex;
                ex = tmp;
            }
            if (isVerFlip) {
                float tmp = sy;
                sy = ey;
                ey = tmp;
            }
            if (isHorFlip || isVerFlip) {
                outLine.setStartEnd(sx, sy, ex, ey);
            }

            obj.setShapeByPointer(outLine);

            if (hasPic) {
                ImageShapeUtil.updateCrop(obj, orgMod, outLine);
            }

            outLine.setHorizonFlip(isHorFlip);
            outLine.setVerticalFlip(isVerFlip);

            obj.changeParentPos();

            int lib = rawObj.getTextAttRow();
            int att = rawObj.getTextAttLib();
            attrLib.setShared(lib, att, false);
            int newAtt = CellAttributes.shareTextAttr(attrLib, lib,
                    CellAttributes.clearAnchor(attrLib, lib, att, false), false);
            obj.setTextAttLib(newAtt);
            attrLib.setShared(lib, att, true);

            obj.setWantResetContentSize();

            return new ISolidObject[]{obj};
        }

        CellFormat attrFormat = null;
        if (hasText) {
            txCont = (TextContent) objCont;
            rowSp = txCont.getContent();
            doc = txCont.getEditor().getDocument();
            attrFormat = doc.getEditor();
            stpos = rowSp.getLength(doc);

            if (!isSplit) {
                // 复制整个文本，每个新形状粘贴一份
                clipItem = appCon.getClipBoard().createClipItem(appCon);
                long nphply = rowSp.getStart(doc);
                if (isSlide) {
                    nphply += stpos - 1L;
                    stpos = 1L;
                }
                doc.copy(nphply, stpos, clipItem);
                comMan = (CommentManager) doc.getHandler(1);
            } else {
                CellRef ptA = doc.getParagraphElement(rowSp.getStart(doc));
                CellRef ptB = doc.getLeafElement(rowSp.getStart(doc));
                short[] attrA = ptA.getRawAttributes(doc);

                if (attrA != null) {
                    attrA = (short[]) attrA.clone();
                    AttrResolver.resolve(attrLib, attrA, colorPalette, colArr, false);
                    int start = DoorsUtil.getValue(attrA, -662);
                    if (DoorsUtil.isValid(start)) {
                        short[] baseExt = AttrStyleApplier.getBaseAttrs(
                                AttrStyleApplier.getStyleOwner(sourceObj), start >> 16, (short) start,
                                AttrStyleApplier.DEFAULT_ATT_INDEX);
                        if (baseExt != null) {
                            attrA = StyleUtil.merge(baseExt, attrA);
                            AttrResolver.resolve(attrLib, attrA, colorPalette, colArr, false);
                        }
                    }

                    // 逐级合并样式链上的属性
                    int ifNum = attrFormat.getStyleIndex(attrA, -307);
                    while (ifNum != Integer.MIN_VALUE) {
                        short[] bsIf = attrFormat.getData(ifNum);
                        if (bsIf != null) {
                            attrA = StyleUtil.merge(bsIf, attrA);
                            AttrResolver.resolve(attrLib, attrA, colorPalette, colArr, false);
                            ifNum = attrFormat.getStyleIndex(bsIf, -307);
                            continue;
                        }
                        ifNum = Integer.MIN_VALUE;
                    }
                }
                short[] corner = ptB.getRawAttributes(doc);
                attset = new AttributeSet2(attrA == null ? corner : StyleUtil.merge(attrA, corner));
            }
        }

        boolean masterHolder = sourceObj.isMasterHolder();
        int layout = ((ShapeObject) sourceObj).getLayout();
        int fillLibF = masterHolder
                ? attrLib.convertAttributes(sourceObj.getFillAttRow(), sourceObj.getFillAttLib(), 268435479, -1, false)
                : sourceObj.getFillAttLib();
        int lineALib = masterHolder
                ? attrLib.convertAttributes(sourceObj.getLineAttRow(), sourceObj.getLineAttLib(), 268435483, -1, false)
                : sourceObj.getLineAttLib();
        int lineOther_rew = masterHolder
                ? attrLib.convertAttributes(sourceObj.getFillAttRow(), sourceObj.getLineOtherLib(), 268435479, -1, false)
                : sourceObj.getLineOtherLib();
        int gridAttLib = masterHolder
                ? attrLib.convertAttributes(sourceObj.getShadowAttRow(), sourceObj.getShadowAttLib(), 268435481, -1, false)
                : rawObj.getShadowAttLib();
        int textTAtLib = masterHolder
                ? attrLib.convertAttributes(sourceObj.getTextAttRow(), sourceObj.getTextAttLib(), 268435474, -1, false)
                : sourceObj.getTextAttLib();
        int reflcMge = masterHolder
                ? attrLib.convertAttributes(sourceObj.getReflectAttRow(), sourceObj.getReflectAttLib(), 268435528, -1, false)
                : sourceObj.getReflectAttLib();
        int ShinMge = masterHolder
                ? attrLib.convertAttributes(sourceObj.getShineAttRow(), sourceObj.getShineAttLib(), 268435528, -1, false)
                : sourceObj.getShineAttLib();
        int bumpMge = masterHolder
                ? attrLib.convertAttributes(sourceObj.getThreeDAttRow(), sourceObj.getThreeDAttLib(), 268435480, -1, false)
                : sourceObj.getThreeDAttLib();

        // 文本的形状属性应用到新形状上
        if (isSplit) {
            fillLibF = applyAttribute(attrLib, 0, 268435479, fillLibF, attrFormat, attset, colorPalette, colArr);
            lineALib = applyAttribute(attrLib, 1, 268435483, lineALib, attrFormat, attset, colorPalette, colArr);
            lineOther_rew = applyAttribute(attrLib, 2, 268435479, lineOther_rew, attrFormat, attset, colorPalette, colArr);
            gridAttLib = applyAttribute(attrLib, 3, 268435481, gridAttLib, attrFormat, attset, colorPalette, colArr);
            reflcMge = applyAttribute(attrLib, 5, 268435528, reflcMge, attrFormat, attset, colorPalette, colArr);
            ShinMge = applyAttribute(attrLib, 6, 268435528, ShinMge, attrFormat, attset, colorPalette, colArr);
            bumpMge = applyAttribute(attrLib, 7, 268435480, bumpMge, attrFormat, attset, colorPalette, colArr);
        }

        int textAtt = CellAttributes.shareTextAttr(attrLib, 268435474,
                CellAttributes.clearAnchor(attrLib, 268435474, textTAtLib, false), false);

        short[] attrsArr = ((ShapeObject) sourceObj).getOrder();
        short[] _attrsArr = attrsArr != null ? (short[]) attrsArr.clone() : null;
        _attrsArr = DoorsUtil.removeAttr(_attrsArr, 32729);
        _attrsArr = DoorsUtil.removeAttr(_attrsArr, 16002);
        _attrsArr = DoorsUtil.removeAttr(_attrsArr, 32633);
        _attrsArr = DoorsUtil.removeAttr(_attrsArr, 16022);
        _attrsArr = DoorsUtil.removeAttr(_attrsArr, 16025);
        _attrsArr = DoorsUtil.removeAttr(_attrsArr, 16021);
        _attrsArr = DoorsUtil.removeAttr(_attrsArr, 16001);
        _attrsArr = DoorsUtil.removeAttr(_attrsArr, 16667);
        _attrsArr = DoorsUtil.removeAttr(_attrsArr, 32721);

        int count = pathData.length;
        ISolidObject[] result = new ISolidObject[count];
        SolidContentInterface cont = null;

        for (int i = 0; i < count; i++) {
            if (clipItem != null) {
                RowSpanElement newRow = (RowSpanElement) BitMaskUtil.createElement(doc, doc.getDocumentFor(14), 14);
                newRow.setStyle(rowSp.getStyle(), doc);
                if (rowSp.getFormatAttrs() != null) {
                    newRow.setFormatAttrs((short[]) rowSp.getFormatAttrs().clone());
                }
                long pos = newRow.getStart(doc);
                doc.paste(pos, clipItem);
                doc.removeText(pos + stpos, 1L);

                cont = new TextContent(newRow, null, attrLib, cellObjSheet, 14);
                ((TextContent) cont).setAttributes(attrLib, txCont.getCurTextAtt(), -1, -1);
                short[] ar = txCont.getOrder();
                short[] prnr = ar != null ? (short[]) ar.clone() : null;
                ((TextContent) cont).setAttributes(prnr);
            } else if (isSplit) {
                RowSpanElement newRow = (RowSpanElement) BitMaskUtil.createElement(doc, doc.getDocumentFor(14), 14);
                newRow.setStyle(rowSp.getStyle(), doc);
                if (rowSp.getFormatAttrs() != null) {
                    newRow.setFormatAttrs((short[]) rowSp.getFormatAttrs().clone());
                }
                short[] atrMod = attset.getRawAttributes(doc);
                int styleId = attrFormat.indexOfAttr307(atrMod);
                int ft = styleId == 0 ? 1 : styleId;
                Object[] info = AttrApplier.splitAttrs(atrMod);
                if (info != null) {
                    FtRangeAttr frt = (FtRangeAttr) doc.getParagraphElement(newRow.getEnd(doc) - 1L);
                    if (info[0] != null) {
                        short[] attrSt = (short[]) info[0];
                        DoorsUtil.setIntAttr(attrSt, -307, ft);
                        frt.setAttr(attrLib.addAttrs(attrSt, 268435469), doc);
                    }
                    if (info[1] != null) {
                        AttributeSet2 root = new AttributeSet2((short[]) info[1]);
                        TextRun[] runs = Searcher.getRuns(doc, frt);
                        long index = frt.getStart(doc);
                        for (int k = 0; k < runs.length; k++) {
                            long stlen = runs[k].getLength(doc);
                            doc.setAttrs(index, stlen, root);
                            markOverlaps(comMan, selMods, doc, index, index + stlen);
                            attrFormat.reset();
                            index += stlen;
                        }
                    }
                }

                cont = new TextContent(newRow, null, attrLib, cellObjSheet, 14);
                ((TextContent) cont).setAttributes(attrLib, txCont.getCurTextAtt(), -1, -1);
                short[] ar = txCont.getOrder();
                short[] prnr = ar != null ? (short[]) ar.clone() : null;
                ((TextContent) cont).setAttributes(prnr);
            } else if (objCont != null) {
                cont = (SolidContentInterface) ((DoorsObject) objCont).clone(cellObjSheet, 48, cellObjSheet, 48, 2);
            }

            PresetShape mod = pathData[i];
            Shape path2d = mod.getShape();

            if (rotAngle != 0.0F) {
                float px = mod.getCenterX();
                float py = mod.getCenterY();
                float rx = (float) ((cenx - px) * Math.cos(rad) + (py - ceny) * Math.sin(rad) + (px - cenx));
                float ry = (float) ((cenx - px) * Math.sin(rad) + (ceny - py) * Math.cos(rad) + (py - ceny));
                af.setToTranslation(0.0, 0.0);
                af.translate(-rx, -ry);
                path2d = af.createTransformedShape(path2d);
            }
            if (isHorFlip || isVerFlip) {
                af.setToTranslation(path2d.getBounds2D().getCenterX(), path2d.getBounds2D().getCenterY());
                af.scale(isHorFlip ? -1 : 1, isVerFlip ? -1 : 1);
                af.translate(-path2d.getBounds2D().getCenterX(), -path2d.getBounds2D().getCenterY());
                path2d = af.createTransformedShape(path2d);
            }
            if (rotAngle != 0.0F || isHorFlip || isVerFlip) {
                mod = toPathObject(path2d);
            }
            float sx = mod.getStartX();
            float sy = mod.getStartY();
            float ex = mod.getEndX();
            float ey = mod.getEndY();
            if (isHorFlip) {
                float tmp = sx;
                sx = ex;
                ex = tmp;
            }
            if (isVerFlip) {
                float tmp = sy;
                sy = ey;
                ey = tmp;
            }
            if (isHorFlip || isVerFlip) {
                mod.setStartEnd(sx, sy, ex, ey);
            }
            mod.setHorizonFlip(isHorFlip);
            mod.setVerticalFlip(isVerFlip);

            ShapeObject obj;
            if (cont != null) {
                obj = new ShapeObject(cellObjSheet, cont, mod, false, mediator);
            } else {
                obj = new ShapeObject(cellObjSheet, objectType, mod, null, mediator);
            }

            if (hasPic) {
                ImageShapeUtil.copyCrop(rawObj, obj, pathData[i]);
            }

            obj.setParent(parentObj);

            if (hasText) {
                obj.setObjectType(1);
            }

            obj.setSharedAttrLib(attrLib);
            obj.setLayout(layout);
            obj.setFillAttLib(fillLibF);
            obj.setLineAttLib(lineALib);
            obj.setLineOtherLib(lineOther_rew);
            obj.setShadowAttLib(gridAttLib);
            obj.setThreeDAttLib(bumpMge);
            obj.setTextAttLib(textAtt);
            obj.setReflectAttLib(reflcMge);
            obj.setShineAttLib(ShinMge);
            obj.setAttributes(_attrsArr != null ? (short[]) _attrsArr.clone() : null);

            obj.setWantResetContentSize();

            result[i] = obj;
        }
        return result.length == 0 ? null : result;
    }

    /**
     * 结合：合并所有形状。
     */
    private void unionShapes(ArrayList outLines, ArrayList combinMM) {
        int opType = 0;
        int lines = combinMM.size();
        if (lines > 0) {
            ArrayList diArls = new ArrayList<>();
            for (int i = 0; i < lines; i++) {
                mergeSubpaths(diArls, (Shape) combinMM.get(i));
            }

            if (accumArea == null) {
                accumArea = new Area();
            }

            // 形状较多时先分批合并
            if (diArls.size() > 200) {
                accumArea = combineBatch(accumArea, diArls, opType);
            }
            int sizMm = diArls.size();
            if (sizMm > 0) {
                for (int i = 0; i < sizMm; i++) {
                    Shape s = (Shape) diArls.get(i);
                    accumArea.add(new Area(s));
                }
            }

            if (accumArea != null && !accumArea.isEmpty()) {
                appendShape(outLines, accumArea, false);
                accumArea.reset();
            }
        }
    }

    /**
     * 组合：对所有形状做异或。
     *
     * @param outGenPt 为 true 时直接输出整个区域的路径
     */
    private void xorShapes(ArrayList outLines, ArrayList combinMM, boolean outGenPt) {
        int opType = 1;
        int lines = combinMM.size();
        if (lines > 0) {
            ArrayList diArls = new ArrayList<>();
            for (int i = 0; i < lines; i++) {
                mergeSubpaths(diArls, (Shape) combinMM.get(i));
            }

            if (accumArea == null) {
                accumArea = new Area();
            }

            System.currentTimeMillis();
            if (diArls.size() > 200) {
                accumArea = combineBatch(accumArea, diArls, opType);
            }

            int sizMm = diArls.size();
            if (sizMm > 0) {
                for (int i = 0; i < sizMm; i++) {
                    Shape s = (Shape) diArls.get(i);
                    accumArea.exclusiveOr(new Area(s));
                }
            }

            if (accumArea != null && !accumArea.isEmpty()) {
                if (outGenPt) {
                    outLines.add(toPathObject(accumArea));
                } else {
                    appendShape(outLines, accumArea, outGenPt);
                }
                accumArea.reset();
            }
        }
    }

    /**
     * 拆分：先做异或，再按交点把结果拆分为多个封闭区域。
     */
    private void xorOutline(ArrayList outLines, ArrayList combinMM) {
        ArrayList outGenPt = new ArrayList<>();
        xorShapes(outGenPt, combinMM, true);

        for (int i = 0; i < outGenPt.size(); i++) {
            appendShape(outLines, ((PresetShape) outGenPt.get(i)).getShape(), true);
        }
    }

    /**
     * 相交：求所有形状的共同区域。
     */
    private void intersectShapes(ArrayList outLines, ArrayList combinMM) {
        int lines = combinMM.size();
        if (lines > 0) {
            Shape basSp = roundShape((Shape) combinMM.remove(0));
            lines--;
            if (accumArea == null) {
                accumArea = new Area();
            }
            accumArea.add(new Area(basSp));
            Rectangle2D rv = basSp.getBounds2D();
            ArrayList chlds = new ArrayList<>();
            for (int i = 0; i < lines; i++) {
                appendShape(chlds, (Shape) combinMM.get(i), false);
                Shape s = ((PresetShape) chlds.remove(0)).getShape();
                if (!s.getBounds2D().intersects(rv)) {
                    accumArea = null;
                    break;
                }
                Area dArea = new Area(s);
                accumArea.intersect(dArea);
                if (accumArea == null || accumArea.isEmpty()) {
                    break;
                }
                rv = accumArea.getBounds2D();
            }
            if (accumArea != null && !accumArea.isEmpty()) {
                appendShape(outLines, accumArea, false);
                accumArea.reset();
            }
        }
    }

    /**
     * 剪除：从第一个形状中减去其余形状。
     */
    private void subtractShapes(ArrayList outLines, ArrayList combinMM) {
        int opType = 4;
        int lines = combinMM.size();
        if (lines > 0) {
            Shape basSp = roundShape((Shape) combinMM.remove(0));
            lines--;
            if (accumArea == null) {
                accumArea = new Area();
            }
            accumArea.add(new Area(basSp));

            // 只有一个子路径的形状先分批减去
            ArrayList diPieList = new ArrayList<>();
            for (int i = 0; i < lines; i++) {
                Shape s = (Shape) combinMM.get(i);
                if (isSingleSubpath(s)) {
                    diPieList.add(s);
                    combinMM.remove(i);
                    i--;
                    lines--;
                }
            }
            accumArea = combineBatch(accumArea, diPieList, opType);

            lines = combinMM.size();
            ArrayList chlds = new ArrayList<>();
            if (accumArea != null && !accumArea.isEmpty() && lines > 0) {
                for (int i = 0; i < lines; i++) {
                    appendShape(chlds, (Shape) combinMM.get(i), false);
                    GeneralPath s = ((PresetShape) chlds.remove(0)).getShape();
                    Area dArea = new Area(s);
                    accumArea.subtract(dArea);
                    if (accumArea == null || accumArea.isEmpty()) {
                        break;
                    }
                }
            }

            if (accumArea != null && !accumArea.isEmpty()) {
                appendShape(outLines, accumArea, false);
                accumArea.reset();
            }
        }
    }

    /**
     * 将形状的所有坐标值取整到4位小数，用于消除浮点误差。
     */
    private Shape roundShape(Shape shape) {
        CurveLine mod = toPathObject(shape);
        float[] pData = mod.getCoords();
        for (int i = 0; i < pData.length; i++) {
            pData[i] = Math.round(pData[i] * 10000.0F) / 10000.0F;
        }
        return mod.getShape();
    }

    /**
     * 将路径数据形状（反向后）连接成一条封闭的 GeneralPath。
     */
    private GeneralPath toGeneralPath(CurveLine mod) {
        ArrayList insList = new ArrayList<>();
        ArrayList sgSgCache = new ArrayList<>();
        ArrayList oContainer = flattenSegments(mod);
        if (oContainer == null) {
            return null;
        }
        for (int i = oContainer.size() - 1; i >= 0; i--) {
            float[] mirrorSeg = new float[2 + oContainer.size() * 6];
            sgSgCache.add(PathStyler.reverseCurve((float[]) oContainer.get(i)));
        }
        insList.add(sgSgCache);
        ArrayList aaAls = joinSegments(insList, true);
        if (aaAls != null && aaAls.size() > 0) {
            GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
            PolyEdge nEdb = (PolyEdge) aaAls.get(0);
            int start = nEdb.startKey;
            float[] curv = nEdb.coordsFrom(start);
            path.moveTo(curv[0], curv[1]);
            int tn = (curv.length - 2) / 6;
            int sgIndx = 2;
            for (int i = 0; i < tn; i++) {
                path.curveTo(curv[sgIndx++], curv[sgIndx++], curv[sgIndx++], curv[sgIndx++], curv[sgIndx++], curv[sgIndx++]);
            }
            int next = nEdb.otherKey(start);
            int preIntr = aaAls.size();
            for (int k = 1; k < preIntr; k++) {
                PolyEdge edge = (PolyEdge) aaAls.get(k);
                float[] curv2 = edge.coordsFrom(next);
                next = edge.otherKey(next);
                int tn2 = (curv2.length - 2) / 6;
                int idx = 2;
                for (int i = 0; i < tn2; i++) {
                    path.curveTo(curv2[idx++], curv2[idx++], curv2[idx++], curv2[idx++], curv2[idx++], curv2[idx++]);
                }
            }
            path.closePath();
            return path;
        }
        return null;
    }

    /**
     * 将 Shape 转换为路径数据形状；各子路径在末尾闭合：
     * 末点与起点重合时删除末点，否则用直线连回起点。
     */
    private CurveLine toPathObject(Shape shape) {
        CurveLine mastPathMod = new CurveLine();
        mastPathMod.setType(0);
        mastPathMod.setPathMode(0);

        // 先统计点数和坐标数
        int cnt = 0;
        int sSize = 0;
        PathIterator pi = shape.getPathIterator(null);
        while (!pi.isDone()) {
            switch (pi.currentSegment(softQuadraticToCubic)) {
                case PathIterator.SEG_MOVETO:
                    cnt++;
                    sSize += 2;
                    break;
                case PathIterator.SEG_LINETO:
                    cnt++;
                    sSize += 6;
                    break;
                case PathIterator.SEG_QUADTO:
                    cnt++;
                    sSize += 6;
                    break;
                case PathIterator.SEG_CUBICTO:
                    cnt++;
                    sSize += 6;
                    break;
                default:
                    break;
            }
            pi.next();
        }

        if (sSize == 0) {
            return null;
        }

        int[] pts = new int[cnt];
        float[] coordPts = new float[sSize];
        PathIterator pii = shape.getPathIterator(null);
        int n = 0;
        int coi = 0;
        float startx = 0.0F;
        float starty = 0.0F;
        float plotx = 0.0F;
        float ploty = 0.0F;
        int subStart = 0;
        boolean closeSelf = false;
        while (!pii.isDone()) {
            ArrayUtil.fill(softQuadraticToCubic, Float.NaN);
            int type = pii.currentSegment(softQuadraticToCubic);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    // 前一个子路径未封闭时先闭合它
                    if (!closeSelf && coi - 2 > 0) {
                        if (AttLibUtil.distance(coordPts[coi - 2], coordPts[coi - 1], startx, starty) < CLOSE_DISTANCE) {
                            int[] nPts = new int[cnt - 1];
                            float[] newParr = new float[sSize - 2];
                            System.arraycopy(pts, 0, nPts, 0, n - 1);
                            n--;
                            cnt--;
                            System.arraycopy(coordPts, 0, newParr, 0, coi - 2);
                            coi -= 2;
                            sSize -= 2;
                            pts = nPts;
                            coordPts = newParr;
                            pts[subStart] = pts[subStart] & ~0xf0 | 0x20;
                        } else {
                            softQuadraticToCubic[0] = startx;
                            softQuadraticToCubic[1] = starty;
                            ShapeUtils.toCubic(1, plotx, ploty, softQuadraticToCubic);
                            float[] newParr = new float[sSize + 4];
                            System.arraycopy(coordPts, 0, newParr, 0, coi);
                            System.arraycopy(softQuadraticToCubic, 0, newParr, coi, 4);
                            coi += 4;
                            sSize += 4;
                            coordPts = newParr;
                            pts[subStart] = pts[subStart] & ~0xf0 | 0x10;
                        }
                    }
                    subStart = n;
                    pts[n++] = CurveLine.encodePointWithJoin(coi, 3, subStart == 0 ? 0 : 2, 0);
                    System.arraycopy(softQuadraticToCubic, 0, coordPts, coi, 2);
                    startx = softQuadraticToCubic[0];
                    starty = softQuadraticToCubic[1];
                    plotx = softQuadraticToCubic[0];
                    ploty = softQuadraticToCubic[1];
                    coi += 2;
                    closeSelf = false;
                    break;
                case PathIterator.SEG_LINETO:
                case PathIterator.SEG_QUADTO: {
                    int prop = type == PathIterator.SEG_LINETO ? 1 : 3;
                    ShapeUtils.toCubic(prop, plotx, ploty, softQuadraticToCubic);
                    pts[n++] = CurveLine.encodePointWithJoin(coi + 4, 3, 0, prop);
                    System.arraycopy(softQuadraticToCubic, 0, coordPts, coi, 6);
                    coi += 6;
                    plotx = softQuadraticToCubic[4];
                    ploty = softQuadraticToCubic[5];
                    break;
                }
                case PathIterator.SEG_CUBICTO:
                    pts[n++] = CurveLine.encodePointWithJoin(coi + 4, 3, 0, classifySegment(softQuadraticToCubic));
                    System.arraycopy(softQuadraticToCubic, 0, coordPts, coi, 6);
                    coi += 6;
                    plotx = softQuadraticToCubic[4];
                    ploty = softQuadraticToCubic[5];
                    break;
                case PathIterator.SEG_CLOSE: {
                    closeSelf = true;
                    if (AttLibUtil.distance(coordPts[coi - 2], coordPts[coi - 1], startx, starty) < CLOSE_DISTANCE) {
                        int[] nPts = new int[cnt - 1];
                        float[] newParr = new float[sSize - 2];
                        System.arraycopy(pts, 0, nPts, 0, n - 1);
                        n--;
                        cnt--;
                        System.arraycopy(coordPts, 0, newParr, 0, coi - 2);
                        coi -= 2;
                        sSize -= 2;
                        pts = nPts;
                        coordPts = newParr;
                        pts[subStart] = pts[subStart] & ~0xf0 | 0x20;
                        break;
                    }
                    softQuadraticToCubic[0] = startx;
                    softQuadraticToCubic[1] = starty;
                    ShapeUtils.toCubic(1, plotx, ploty, softQuadraticToCubic);
                    float[] newParr = new float[sSize + 4];
                    System.arraycopy(coordPts, 0, newParr, 0, coi);
                    System.arraycopy(softQuadraticToCubic, 0, newParr, coi, 4);
                    coi += 4;
                    sSize += 4;
                    coordPts = newParr;
                    pts[subStart] = pts[subStart] & ~0xf0 | 0x10;
                    break;
                }
                default:
                    break;
            }
            pii.next();
        }

        // 最后一个子路径未封闭时闭合它
        if (!closeSelf) {
            if (AttLibUtil.distance(coordPts[coi - 2], coordPts[coi - 1], startx, starty) < CLOSE_DISTANCE) {
                int[] nPts = new int[cnt - 1];
                float[] newParr = new float[sSize - 2];
                System.arraycopy(pts, 0, nPts, 0, n - 1);
                n--;
                cnt--;
                System.arraycopy(coordPts, 0, newParr, 0, coi - 2);
                coi -= 2;
                sSize -= 2;
                pts = nPts;
                coordPts = newParr;
                pts[subStart] = pts[subStart] & ~0xf0 | 0x20;
            } else {
                softQuadraticToCubic[0] = startx;
                softQuadraticToCubic[1] = starty;
                ShapeUtils.toCubic(1, plotx, ploty, softQuadraticToCubic);
                float[] newParr = new float[sSize + 4];
                System.arraycopy(coordPts, 0, newParr, 0, coi);
                System.arraycopy(softQuadraticToCubic, 0, newParr, coi, 4);
                coi += 4;
                sSize += 4;
                coordPts = newParr;
                pts[subStart] = pts[subStart] & ~0xf0 | 0x10;
            }
        }
        mastPathMod.setArrays(coordPts, pts);
        mastPathMod.setClosed(true);
        mastPathMod.normalizeTypes();
        mastPathMod.updateBounds();
        return mastPathMod;
    }

    /**
     * 把形状按子路径拆开后加入输出列表。
     *
     * @param outLines 输出的形状列表
     * @param s 要处理的形状
     * @param needComb 是否按子路径的交点重新拆分为封闭区域
     */
    private void appendShape(ArrayList outLines, Shape s, boolean needComb) {
        ArrayList chLs = splitSubpaths(s);
        if (chLs != null) {
            int length = chLs.size();
            if (length >= 1) {
                if (needComb) {
                    ArrayList lsArls = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        ArrayList ssLS = flattenSegments((CurveLine) chLs.get(i));
                        if (ssLS != null) {
                            lsArls.add(ssLS);
                        }
                    }
                    ArrayList ssLS = joinSegments(lsArls, true);
                    ArrayList outArl = new ArrayList<>();
                    buildRegions(outArl, ssLS);

                    int cou = outArl.size();
                    for (int i = 0; i < cou; i++) {
                        outLines.add(toPathObject((Shape) outArl.get(i)));
                    }
                    return;
                }
                GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
                boolean append = false;
                for (int i = 0; i < length; i++) {
                    GeneralPath rp2 = toGeneralPath((CurveLine) chLs.get(i));
                    if (rp2 != null) {
                        append = true;
                        gp.append(rp2, false);
                    }
                }
                if (append) {
                    outLines.add(toPathObject(gp));
                }
            }
        }
    }

    /**
     * 将形状拆分为子路径，并把相互包含的子路径合并为同一个 GeneralPath。
     *
     * @param _Lines 输出的形状列表
     * @param s 完整形状
     */
    private void mergeSubpaths(ArrayList _Lines, Shape s) {
        ArrayList chLs = splitSubpaths(s);
        if (chLs != null) {
            int length = chLs.size();
            if (length >= 1) {
                Shape[] shArr = new Shape[length];
                Rectangle2D[] reArr = new Rectangle2D[length];
                for (int i = 0; i < length; i++) {
                    shArr[i] = ((CurveLine) chLs.get(i)).getShape();
                    reArr[i] = ((CurveLine) chLs.get(i)).getPathBounds();
                }

                // 按 x 升序排列
                for (int i = 0; i < length - 1; i++) {
                    for (int j = 0; j < length - 1 - i; j++) {
                        if (reArr[j].getX() > reArr[j + 1].getX()) {
                            Shape temp = shArr[j];
                            shArr[j] = shArr[j + 1];
                            shArr[j + 1] = temp;
                            Rectangle2D tempRect = reArr[j];
                            reArr[j] = reArr[j + 1];
                            reArr[j + 1] = tempRect;
                        }
                    }
                }

                for (int i = 0; i < length; i++) {
                    if (shArr[i] != null) {
                        GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
                        gp.append(shArr[i], false);
                        for (int j = i + 1; j < length; j++) {
                            if (shArr[j] != null && (reArr[i].contains(reArr[j]) || reArr[j].contains(reArr[i]))) {
                                gp.append(shArr[j], false);
                                shArr[j] = null;
                            }
                        }
                        _Lines.add(gp);
                    }
                }
            }
        }
    }

    /**
     * 将形状拆分为单个封闭的子路径。
     *
     * @param s 完整形状
     * @return 子路径列表，形状中没有可解析的命令时返回 null
     */
    private ArrayList splitSubpaths(Shape s) {
        ArrayList cmdCounts = new ArrayList<>();
        ArrayList ptCounts = new ArrayList<>();
        int cnt = 0;
        int ptsCnt = 0;
        PathIterator pis = s.getPathIterator(null);
        while (!pis.isDone()) {
            switch (pis.currentSegment(softQuadraticToCubic)) {
                case PathIterator.SEG_MOVETO:
                    if (cnt != 0) {
                        cmdCounts.add(Integer.valueOf(cnt));
                        ptCounts.add(Integer.valueOf(ptsCnt));
                        cnt = 0;
                        ptsCnt = 0;
                    }
                    cnt++;
                    ptsCnt += 2;
                    break;
                case PathIterator.SEG_LINETO:
                    cnt++;
                    ptsCnt += 6;
                    break;
                case PathIterator.SEG_QUADTO:
                    cnt++;
                    ptsCnt += 6;
                    break;
                case PathIterator.SEG_CUBICTO:
                    cnt++;
                    ptsCnt += 6;
                    break;
                default:
                    break;
            }
            pis.next();
        }
        if (cnt != 0) {
            cmdCounts.add(Integer.valueOf(cnt));
            ptCounts.add(Integer.valueOf(ptsCnt));
        }

        int size = cmdCounts.size();
        if (size > 0) {
            ArrayList pathLists = new ArrayList<>();
            PathIterator pi = s.getPathIterator(null);
            int index = 0;
            int coi = 0;
            float sx = 0.0F;
            float sy = 0.0F;
            float x = 0.0F;
            float y = 0.0F;
            CurveLine mod = null;
            int[] pts = null;
            float[] coordPts = null;
            int n = 0;
            boolean closeSelf = false;
            while (!pi.isDone()) {
                int type = pi.currentSegment(softQuadraticToCubic);
                switch (type) {
                    case PathIterator.SEG_MOVETO:
                        if (index != 0) {
                            // 前一个子路径未封闭时先闭合它
                            if (!closeSelf) {
                                if (AttLibUtil.distance(coordPts[coi - 2], coordPts[coi - 1], sx, sy) < CLOSE_DISTANCE) {
                                    int[] nPts = new int[cnt - 1];
                                    float[] newParr = new float[ptsCnt - 2];
                                    System.arraycopy(pts, 0, nPts, 0, index - 1);
                                    index--;
                                    System.arraycopy(coordPts, 0, newParr, 0, coi - 2);
                                    coi -= 2;
                                    pts = nPts;
                                    coordPts = newParr;
                                    pts[0] = pts[0] & ~0xf0 | 0x20;
                                } else {
                                    softQuadraticToCubic[0] = sx;
                                    softQuadraticToCubic[1] = sy;
                                    ShapeUtils.toCubic(1, x, y, softQuadraticToCubic);
                                    float[] newParr = new float[ptsCnt + 4];
                                    System.arraycopy(coordPts, 0, newParr, 0, coi);
                                    System.arraycopy(softQuadraticToCubic, 0, newParr, coi, 4);
                                    coi += 4;
                                    coordPts = newParr;
                                    pts[0] = pts[0] & ~0xf0 | 0x10;
                                }
                            }
                            mod.setArrays(coordPts, pts);
                            mod.setClosed(true);
                            mod.normalizeTypes();
                            mod.updateBounds();
                            pathLists.add(mod);
                            index = 0;
                            coi = 0;
                        }
                        closeSelf = false;
                        if (n >= size) {
                            break;
                        }
                        mod = new CurveLine();
                        mod.setPathMode(0);
                        cnt = (Integer) cmdCounts.get(n);
                        ptsCnt = (Integer) ptCounts.get(n);
                        n++;
                        pts = new int[cnt];
                        coordPts = new float[ptsCnt];
                        pts[index++] = CurveLine.encodePointWithJoin(coi, 3, 0, 0);
                        System.arraycopy(softQuadraticToCubic, 0, coordPts, coi, 2);
                        sx = softQuadraticToCubic[0];
                        sy = softQuadraticToCubic[1];
                        x = softQuadraticToCubic[0];
                        y = softQuadraticToCubic[1];
                        coi += 2;
                        break;
                    case PathIterator.SEG_LINETO:
                    case PathIterator.SEG_QUADTO: {
                        int prop = type == PathIterator.SEG_LINETO ? 1 : 3;
                        ShapeUtils.toCubic(prop, x, y, softQuadraticToCubic);
                        pts[index++] = CurveLine.encodePointWithJoin(coi + 4, 3, 0, prop);
                        System.arraycopy(softQuadraticToCubic, 0, coordPts, coi, 6);
                        coi += 6;
                        x = softQuadraticToCubic[4];
                        y = softQuadraticToCubic[5];
                        break;
                    }
                    case PathIterator.SEG_CUBICTO:
                        pts[index++] = CurveLine.encodePointWithJoin(coi + 4, 3, 0, classifySegment(softQuadraticToCubic));
                        System.arraycopy(softQuadraticToCubic, 0, coordPts, coi, 6);
                        coi += 6;
                        x = softQuadraticToCubic[4];
                        y = softQuadraticToCubic[5];
                        break;
                    case PathIterator.SEG_CLOSE: {
                        closeSelf = true;
                        if (AttLibUtil.distance(coordPts[coi - 2], coordPts[coi - 1], sx, sy) < CLOSE_DISTANCE) {
                            int[] nPts = new int[cnt - 1];
                            float[] newParr = new float[ptsCnt - 2];
                            System.arraycopy(pts, 0, nPts, 0, index - 1);
                            index--;
                            System.arraycopy(coordPts, 0, newParr, 0, coi - 2);
                            coi -= 2;
                            pts = nPts;
                            coordPts = newParr;
                            pts[0] = pts[0] & ~0xf0 | 0x20;
                            break;
                        }
                        softQuadraticToCubic[0] = sx;
                        softQuadraticToCubic[1] = sy;
                        ShapeUtils.toCubic(1, x, y, softQuadraticToCubic);
                        float[] newParr = new float[ptsCnt + 4];
                        System.arraycopy(coordPts, 0, newParr, 0, coi);
                        System.arraycopy(softQuadraticToCubic, 0, newParr, coi, 4);
                        coi += 4;
                        coordPts = newParr;
                        pts[0] = pts[0] & ~0xf0 | 0x10;
                        break;
                    }
                    default:
                        break;
                }
                pi.next();
            }

            if (!closeSelf) {
                if (AttLibUtil.distance(coordPts[coi - 2], coordPts[coi - 1], sx, sy) < CLOSE_DISTANCE) {
                    int[] nPts = new int[cnt - 1];
                    float[] newParr = new float[ptsCnt - 2];
                    System.arraycopy(pts, 0, nPts, 0, index - 1);
                    index--;
                    System.arraycopy(coordPts, 0, newParr, 0, coi - 2);
                    coi -= 2;
                    pts = nPts;
                    coordPts = newParr;
                    pts[0] = pts[0] & ~0xf0 | 0x20;
                } else {
                    softQuadraticToCubic[0] = sx;
                    softQuadraticToCubic[1] = sy;
                    ShapeUtils.toCubic(1, x, y, softQuadraticToCubic);
                    float[] newParr = new float[ptsCnt + 4];
                    System.arraycopy(coordPts, 0, newParr, 0, coi);
                    System.arraycopy(softQuadraticToCubic, 0, newParr, coi, 4);
                    coi += 4;
                    coordPts = newParr;
                    pts[0] = pts[0] & ~0xf0 | 0x10;
                }
            }

            if (mod != null) {
                mod.setArrays(coordPts, pts);
                mod.setClosed(true);
                mod.normalizeTypes();
                mod.updateBounds();
                pathLists.add(mod);
            }
            return pathLists;
        }
        return null;
    }

    /**
     * 获取文本框中文字的轮廓。
     *
     * @param mMege 文本形状
     * @return 文字轮廓，文字不足两个字符或无法处理时返回 null
     */
    public Shape textOutline(ISolidObject mMege) {
        TextContent lc = (TextContent) mMege.getDataByPointer();
        if (lc == null) {
            return null;
        }

        TextEditor doc = lc.getEditor();
        DocumentModel ldoc = doc.getDocument();
        RowSpanElement rowSp = lc.getContent();
        if (rowSp != null && rowSp.getLength(ldoc) > 1L) {
            float x = mMege.getX();
            float y = mMege.getY();
            float w = mMege.getWidth();
            float h = mMege.getHeight();
            float insl = lc.getLeftInset() * DlgUtility.POINT_TO_PIXEL;
            float insr = lc.getRightInset() * DlgUtility.POINT_TO_PIXEL;
            float inst = lc.getTopInset() * DlgUtility.POINT_TO_PIXEL;
            float insb = lc.getBottomInset() * DlgUtility.POINT_TO_PIXEL;

            // 文字方向和水平对齐
            int _align = lc.getTextDirection();
            float tx = 0.0F;
            float ty = 0.0F;
            int hMode = CellAttributes.getHorizontalAlign(mMege.getShareAttLib(), mMege.getTextAttRow(), mMege.getTextAttLib());
            if (_align == 0) {
                ty = (float) mMege.getTextSize().getY() - y;
            } else if (_align != 1 && _align != 3) {
                tx = (float) mMege.getTextSize().getX() - x;
            } else if (hMode != 0 && hMode != 3) {
                if (hMode != 1 && hMode != 4) {
                    tx = w - (float) mMege.getTextSize().getWidth();
                    ty = (float) mMege.getTextSize().getY() - y;
                } else {
                    tx = (float) mMege.getTextSize().getX() - x;
                    ty = (float) mMege.getTextSize().getY() - y;
                }
            } else {
                ty = (float) mMege.getTextSize().getY() - y;
            }

            CellFormat aFormat = ldoc.getEditor();
            long srev = rowSp.getStart(ldoc);
            GeneralPath res = new GeneralPath();
            AffineTransform rot = GraphicsUtil.newTransform();
            FontRenderContext frc = new FontRenderContext(rot, false, false);
            char[] cs = lc.getContentText().toCharArray();
            int len = cs.length;
            Bounds box = new Bounds();
            TextFrame txz = lc.getTextFrame();
            float y_len = 0.0F;
            float y_off = 0.0F;
            boolean vedit = !TextLayoutUtil.isHorizontal(doc, srev);
            for (int i = 0; i < len; i++) {
                if (cs[i] != '\u000b') {
                    long pos = srev + i;
                    CellRef ptA = ldoc.getLeafElement(pos).getCellRef();
                    CellRef ptB = ldoc.getParagraphElement(pos).getCellRef();
                    if (ptA == null) {
                        return res;
                    }

                    LayoutNode node = ((LayoutLine) ((LayoutElement) txz.getChildAt(pos)).getChildAt(pos)).getChild(pos);
                    if (node.getNodeType() != 0) {
                        return null;
                    }
                    TextRun7 curt = (TextRun7) node;

                    String _str = String.valueOf(cs[i]);
                    CompositeFont font = FontCache.getZoomedCellFont(ptA, ptB, aFormat, false);
                    FillStyle scs = curt.getFontAttr();
                    byte f = scs.script;
                    GlyphVector[] vect = TextFontHelper.createGlyphs(frc, _str, font, scs, vedit);
                    Font f2d = TextFontHelper.getLastFont();
                    float[] scriptData = FontFileParseKit.getScriptData(f2d.getFamily(), f2d.getStyle());

                    box = txz.getBounds(srev + i, false, box);
                    if (_align == 0) {
                        // 横排
                        if (curt != null) {
                            if (f == 1) {
                                y_len = curt.getFontHeight() * scriptData[2] + curt.getBaseline();
                            } else if (f == 2) {
                                y_len = curt.getFontHeight() * (1.0F + scriptData[1]) + curt.getBaseline();
                            } else {
                                y_len = curt.getFontHeight() + curt.getBaseline();
                            }
                        }
                        res.append(vect[0].getOutline(x + insl + box.x, y + inst + ty + box.y + y_len), false);
                    } else if (_align == 1) {
                        if (FontUtils.isUprightChar(cs[i])) {
                            if (curt != null) {
                                if (f == 1) {
                                    y_len = curt.getOffset() + curt.getFontHeight() * scriptData[3];
                                } else if (f == 2) {
                                    y_len = curt.getOffset() - curt.getFontHeight() * scriptData[1];
                                } else {
                                    y_len = curt.getOffset();
                                }
                                y_off = curt.getLineInfo().metrics.spacing;
                            }
                            rot.setToRotation(0.0);
                            vect[0].setGlyphTransform(0, rot);
                            float glyphH = (float) vect[0].getOutline().getBounds2D().getHeight();
                            res.append(vect[0].getOutline(x + w - insr - tx + box.x - txz.getOffsetX() + y_len + y_off / 12.0F,
                                    y + inst + ty + box.y + glyphH), false);
                        } else {
                            if (curt != null) {
                                if (f == 1) {
                                    y_len = curt.getOffset() + curt.getExtent() - curt.getFontHeight() * scriptData[2];
                                } else if (f == 2) {
                                    y_len = curt.getOffset() + curt.getExtent() - curt.getFontHeight() * (1.0F + scriptData[1]);
                                } else {
                                    y_len = curt.getOffset() + curt.getExtent() - curt.getFontHeight();
                                }
                                y_off = curt.getLineInfo().metrics.spacing;
                            }
                            rot.setToRotation(Math.PI / 2);
                            vect[0].setGlyphTransform(0, rot);
                            res.append(vect[0].getOutline(x + w - insr - tx + box.x - txz.getOffsetX() + y_len + y_off / 12.0F,
                                    y + inst + ty + box.y), false);
                        }
                    } else if (_align == 3) {
                        if (curt != null) {
                            if (f == 1) {
                                y_len = curt.getOffset() + curt.getExtent() - curt.getFontHeight() * scriptData[2];
                            } else if (f == 2) {
                                y_len = curt.getOffset() + curt.getExtent() - curt.getFontHeight() * (1.0F + scriptData[1]);
                            } else {
                                y_len = curt.getOffset() + curt.getExtent() - curt.getFontHeight();
                            }
                            y_off = curt.getLineInfo().metrics.spacing;
                        }
                        rot.setToRotation(Math.PI / 2);
                        vect[0].setGlyphTransform(0, rot);
                        res.append(vect[0].getOutline(x + w - insr - tx + box.x - txz.getOffsetX() + y_len + y_off / 12.0F,
                                y + inst + ty + box.y), false);
                    } else {
                        if (curt != null) {
                            if (f == 1) {
                                y_len = curt.getFontHeight() * scriptData[2] + curt.getOffset();
                            } else if (f == 2) {
                                y_len = curt.getFontHeight() * (1.0F + scriptData[1]) + curt.getOffset();
                            } else {
                                y_len = curt.getFontHeight() + curt.getOffset();
                            }
                        }
                        rot.setToRotation(-Math.PI / 2);
                        vect[0].setGlyphTransform(0, rot);
                        res.append(vect[0].getOutline(x + insl + tx + box.x + y_len,
                                y + h - insb + box.y - txz.getOffsetY()), false);
                    }
                }
            }
            return res;
        }
        return null;
    }

    /**
     * 把文本的属性应用到新形状的属性上。
     *
     * @param attLib 共享属性库
     * @param cellIndex 属性分类（0=填充, 1=线, 2=其他线, 3=阴影, 5=反射, 6=光晕, 7=三维）
     * @param latLay 属性类型
     * @param curLib 当前的属性
     * @param attrFormat 文本格式
     * @param attset 文本属性集合
     * @param colorPalette 主题颜色
     * @param colArr 颜色序列
     * @return 新的属性
     */
    public int applyAttribute(AttrTable attLib, int cellIndex, int latLay, int curLib, CellFormat attrFormat,
            AttributeSet2 attset, ColorPalette colorPalette, int[] colArr) {
        int resLib = curLib;
        switch (cellIndex) {
            case 0: {
                int attType = CellAttributes3.getFillType(attrFormat, attset, null);
                if (attType == 0) {
                    resLib = CellAttributes3.setNoFill(attLib, latLay, resLib, false);
                    break;
                }
                if (attType == -1) {
                    resLib = CellAttributes3.setSolidFill(attLib, latLay, resLib, false, attrFormat.getFillColor(attset),
                            attrFormat.getFillColorIndex(attset), attrFormat.getFillScheme(attset), 0);
                    break;
                }
                if (attType == 1) {
                    resLib = CellAttributes3.setSolidFill(attLib, latLay, resLib, false,
                            CellAttributes3.getSolidColor(attrFormat, attset),
                            CellAttributes3.getSolidColorIndex(attrFormat, attset),
                            CellAttributes3.getSolidScheme(attrFormat, attset, null),
                            (int) CellAttributes3.getSolidTransparency(attrFormat, attset, null));
                    break;
                }
                if (attType == 2) {
                    // 渐变填充
                    float[] gradALis = CellAttributes3.getGradientPositions(attrFormat, attset, null);
                    int[] gradA_s = gradALis == null ? null : new int[gradALis.length];
                    if (gradA_s != null) {
                        int n = gradA_s.length;
                        for (int i = 0; i < n; i++) {
                            gradA_s[i] = (int) (gradALis[i] * 100.0F);
                        }
                    }
                    int[] colALis = CellAttributes3.getGradientColors(attrFormat, attset, null, colorPalette, colArr);
                    Color[] icL_s = colALis == null ? null : new Color[colALis.length];
                    if (icL_s != null) {
                        int n = icL_s.length;
                        for (int i = 0; i < n; i++) {
                            if (DoorsUtil.isValid(colALis[i])) {
                                icL_s[i] = ColorUtil.getColor(colALis[i]);
                            }
                        }
                    }
                    float[] optsLis = CellAttributes3.getGradientTransparencies(attrFormat, attset, null);
                    float[] opts_s = optsLis == null ? null : new float[optsLis.length];
                    if (opts_s != null) {
                        int n = opts_s.length;
                        for (int i = 0; i < n; i++) {
                            opts_s[i] = (int) optsLis[i] / 100.0F;
                        }
                    }
                    int ppty = CellAttributes3.setGradientFill(attLib, latLay, resLib, -1, icL_s,
                            CellAttributes3.getGradientColorIndexes(attrFormat, attset, null),
                            CellAttributes3.getGradientSchemes(attrFormat, attset, null),
                            gradA_s, opts_s, 0, 0, 0, 0);
                    float[] alpLis = CellAttributes3.getGradientAlphas(attrFormat, attset, null);
                    int[] alpL_s = alpLis == null ? null : new int[alpLis.length];
                    if (alpL_s != null) {
                        int n = alpL_s.length;
                        for (int i = 0; i < n; i++) {
                            alpL_s[i] = (int) (alpLis[i] * 100.0F);
                        }
                    }
                    ShortPairBuffer prSet = attLib.getPairBuffer();
                    prSet.putPair(-231, 0);
                    prSet.putPair(-104, 0);
                    prSet.putPair(-213, 1);
                    prSet.putPair(-529, CellAttributes3.getGradientFocus(attrFormat, attset, null));
                    prSet.putArray(173, alpL_s, 536870967);
                    prSet.putPair(-531, CellAttributes3.getGradientType(attrFormat, attset, null));
                    prSet.putPair(-530, (int) CellAttributes3.getGradientAngle(attrFormat, attset, null));
                    resLib = prSet.flushTo(latLay, ppty);
                    break;
                }
                if (attType == 3) {
                    int ST = CellAttributes3.getPictureKind(attrFormat, attset, null);
                    if (ST == -1) {
                        // 纹理填充
                        ImageObject2 im = CellAttributes3.getTexture(attrFormat, attset, null);
                        int ppty = CellAttributes3.setTextureFill(attLib, latLay, resLib, im != null ? im.getData() : null,
                                CellAttributes3.getTextureMode(attrFormat, attset, null), true,
                                CellAttributes3.getFillAlpha(attrFormat, attset, null));
                        ShortPairBuffer prSet = attLib.getPairBuffer();
                        prSet.putPair(-231, 3);
                        prSet.putPair(-104, 0);
                        prSet.putPair(-213, 1);
                        resLib = prSet.flushTo(latLay, ppty);
                        break;
                    }
                    // 图片填充
                    int ppty = CellAttributes3.setPictureFill(attLib, latLay, resLib, ST, "",
                            ST == 800 ? CellAttributes3.getPictureData(attrFormat, attset, null) : null,
                            CellAttributes3.getFillAlpha(attrFormat, attset, null));
                    ShortPairBuffer prSet = attLib.getPairBuffer();
                    prSet.putPair(-231, 1);
                    prSet.putPair(-104, 0);
                    prSet.putPair(-213, 1);
                    prSet.putValue(-540, CellAttributes3.getOffsetX(attrFormat, attset, null));
                    prSet.putValue(-541, CellAttributes3.getOffsetY(attrFormat, attset, null));
                    prSet.putValue(-542, CellAttributes3.getScaleX(attrFormat, attset, null));
                    prSet.putValue(-543, CellAttributes3.getScaleY(attrFormat, attset, null));
                    prSet.putPair(-544, CellAttributes3.getAlignment(attrFormat, attset, null));
                    prSet.putPair(-545, CellAttributes3.getFlipMode(attrFormat, attset, null));
                    resLib = prSet.flushTo(latLay, ppty);
                    break;
                }
                if (attType == 4) {
                    // 图案填充
                    int ppty = CellAttributes3.setPatternFill(attLib, latLay, resLib,
                            CellAttributes3.getPattern(attrFormat, attset, null),
                            CellAttributes3.getForeColor(attrFormat, attset),
                            CellAttributes3.getForeColorIndex(attrFormat, attset),
                            CellAttributes3.getForeScheme(attrFormat, attset, null),
                            CellAttributes3.getBackColor(attrFormat, attset),
                            CellAttributes3.getBackColorIndex(attrFormat, attset),
                            CellAttributes3.getBackScheme(attrFormat, attset, null),
                            CellAttributes3.getFillAlpha(attrFormat, attset, null));
                    ShortPairBuffer prSet = attLib.getPairBuffer();
                    prSet.putPair(-231, 2);
                    prSet.putPair(-104, 0);
                    prSet.putPair(-213, 0);
                    resLib = prSet.flushTo(latLay, ppty);
                }
                break;
            }

            case 1:
                if (CellAttributes3.getLineFillType(attrFormat, attset, null) > 0) {
                    float dx = CellAttributes3.getLineWidth(attrFormat, attset, null);
                    float _w = dx >= 0.0F ? dx : -1.0F;
                    if (_w >= 0.0F) {
                        int endLn = CellAttributes3.getLineCap(attrFormat, attset, null);
                        if (endLn == 0) {
                            endLn = 2;
                        } else if (endLn == 2) {
                            endLn = 0;
                        }
                        int lnShp = CellAttributes3.getLineJoin(attrFormat, attset, null);
                        if (lnShp == 0) {
                            lnShp = 1;
                        } else if (lnShp == 1) {
                            lnShp = 2;
                        } else if (lnShp == 2) {
                            lnShp = 0;
                        }
                        resLib = ShapeBorderAttributes.setJoinType(attLib, latLay,
                                ShapeBorderAttributes.setLineStyle(attLib, latLay, resLib,
                                        CellAttributes3.getDashType(attrFormat, attset, null),
                                        CellAttributes3.getCompoundType(attrFormat, attset, null), _w, endLn),
                                lnShp);
                    }
                }
                break;

            case 2: {
                int att = CellAttributes3.getLineFillType(attrFormat, attset, null);
                if (att == 0) {
                    resLib = CellAttributes3.setNoFill(attLib, latLay, resLib, false);
                    break;
                }
                if (att == 1) {
                    resLib = CellAttributes3.setSolidFill(attLib, latLay, resLib, false,
                            CellAttributes3.getLineColor(attrFormat, attset),
                            CellAttributes3.getLineColorIndex(attrFormat, attset),
                            CellAttributes3.getLineScheme(attrFormat, attset, null),
                            (int) CellAttributes3.getLineTransparency(attrFormat, attset, null));
                    break;
                }
                if (att == 2) {
                    float[] gradALis = CellAttributes3.getLineGradientPositions(attrFormat, attset, null);
                    int[] gradA_s = gradALis == null ? null : new int[gradALis.length];
                    if (gradA_s != null) {
                        int n = gradA_s.length;
                        for (int i = 0; i < n; i++) {
                            gradA_s[i] = (int) gradALis[i];
                        }
                    }
                    int[] colALis = CellAttributes3.getLineGradientColors(attrFormat, attset, null, colorPalette, colArr);
                    Color[] icL_s = colALis == null ? null : new Color[colALis.length];
                    if (icL_s != null) {
                        int n = icL_s.length;
                        for (int i = 0; i < n; i++) {
                            if (DoorsUtil.isValid(colALis[i])) {
                                icL_s[i] = ColorUtil.getColor(colALis[i]);
                            }
                        }
                    }
                    float[] optsLis = CellAttributes3.getLineGradientTransparencies(attrFormat, attset, null);
                    float[] opts_s = optsLis == null ? null : new float[optsLis.length];
                    if (opts_s != null) {
                        int n = opts_s.length;
                        for (int i = 0; i < n; i++) {
                            opts_s[i] = (int) optsLis[i] / 100.0F;
                        }
                    }
                    int ppty = CellAttributes3.setGradientFill(attLib, latLay, resLib, -1, icL_s,
                            CellAttributes3.getLineGradientColorIndexes(attrFormat, attset, null),
                            CellAttributes3.getLineGradientSchemes(attrFormat, attset, null),
                            gradA_s, opts_s, 0, 0, 0, 0);
                    float[] alpLis = CellAttributes3.getLineGradientAlphas(attrFormat, attset, null);
                    int[] alpL_s = alpLis == null ? null : new int[alpLis.length];
                    if (alpL_s != null) {
                        int n = alpL_s.length;
                        for (int i = 0; i < n; i++) {
                            alpL_s[i] = (int) alpLis[i];
                        }
                    }
                    ShortPairBuffer prSet = attLib.getPairBuffer();
                    prSet.putPair(-231, 0);
                    prSet.putPair(-104, 0);
                    prSet.putPair(-213, 1);
                    prSet.putPair(-529, CellAttributes3.getLineGradientFocus(attrFormat, attset, null));
                    prSet.putArray(173, alpL_s, 536870967);
                    prSet.putPair(-531, CellAttributes3.getLineGradientType(attrFormat, attset, null));
                    prSet.putPair(-530, (int) CellAttributes3.getLineGradientAngle(attrFormat, attset, null));
                    resLib = prSet.flushTo(latLay, ppty);
                }
                break;
            }

            case 3: {
                int ctype = ShadowAttributes.getType(attrFormat, attset, null);
                if (ctype == 0) {
                    resLib = -1;
                    break;
                }
                float offs = ShadowAttributes.getBlur(attrFormat, attset, null);
                if (offs < 0.0F) {
                    offs = 0.0F;
                }
                float bsize = Float.NaN;
                float bgap = Float.NaN;
                float pfont = Float.NaN;
                float skewY = Float.NaN;
                if (ctype == 1) {
                    bsize = ShadowAttributes.getScaleX(attrFormat, attset, null);
                    bgap = ShadowAttributes.getScaleY(attrFormat, attset, null);
                    pfont = ShadowAttributes.getSkewX(attrFormat, attset, null);
                    skewY = ShadowAttributes.getSkewY(attrFormat, attset, null);
                }
                // 透明度换算为 0~255 的不透明度
                float tran = (100.0F - ShadowAttributes.getTransparency(attrFormat, attset, null)) * 255.0F / 100.0F;
                resLib = ShadowAttributes.apply(attLib, latLay, resLib, ctype,
                        ShadowAttributes.getColor(attrFormat, attset, null),
                        bsize, bgap, pfont, skewY,
                        ShadowAttributes.getDistance(attrFormat, attset, null),
                        ShadowAttributes.getAngle(attrFormat, attset, null),
                        offs,
                        ShadowAttributes.getColorIndex(attrFormat, attset),
                        ShadowAttributes.getScheme(attrFormat, attset),
                        ShadowAttributes.getAlignment(attrFormat, attset, null),
                        (int) tran);
                break;
            }

            case 5: {
                int shpMat = ShapeAttributes.getReflectType(attrFormat, attset, null);
                if (shpMat == 0) {
                    resLib = ShapeAttributes.setReflectType(attLib, latLay, resLib, shpMat);
                    break;
                }
                if (shpMat == -1) {
                    shpMat = 1;
                }
                int shpType = ShapeAttributes.getReflectSize(attrFormat, attset, null);
                float blur = ShapeAttributes.getReflectBlur(attrFormat, attset, null);
                float trang = ShapeAttributes.getReflectDistance(attrFormat, attset, null);
                float alpha = ShapeAttributes.getReflectTransparency(attrFormat, attset, null);
                resLib = ShapeAttributes.setReflectTransparency(attLib, latLay,
                        ShapeAttributes.setReflectDistance(attLib, latLay,
                                ShapeAttributes.setReflectBlur(attLib, latLay,
                                        ShapeAttributes.setReflectSize(attLib, latLay,
                                                ShapeAttributes.setReflectType(attLib, latLay, resLib, shpMat),
                                                shpType), blur),
                                trang),
                        alpha);
                break;
            }

            case 6: {
                int state = ShapeAttributes.getGlowType(attrFormat, attset, null);
                int ppty;
                if (state == 0) {
                    ppty = ShapeAttributes.setGlowType(attLib, latLay, resLib, state);
                } else {
                    float rad = ShapeAttributes.getGlowRadius(attrFormat, attset, null);
                    Color col = ShapeAttributes.getGlowColor(attrFormat, attset, null);
                    int shema = ShapeAttributes.getGlowColorIndex(attrFormat, attset);
                    ColorScheme colors = ShapeAttributes.getGlowScheme(attrFormat, attset);
                    int trans = ShapeAttributes.getGlowTransparency(attrFormat, attset, null);
                    ppty = ShapeAttributes.setGlowTransparency(attLib, latLay,
                            ShapeAttributes.setGlowColorScheme(attLib, latLay,
                                    ShapeAttributes.setGlowColor(attLib, latLay,
                                            ShapeAttributes.setGlowRadius(attLib, latLay,
                                                    ShapeAttributes.setGlowType(attLib, latLay, resLib, 1), rad),
                                            col),
                                    shema, colors),
                            trans);
                }
                resLib = ShapeAttributes.setGlowFlag(attLib, latLay, ppty, 0);
                break;
            }

            case 7:
                resLib = CellAttributes2.resetThreeD(attLib, latLay, resLib, false);
                break;

            default:
                break;
        }
        return resLib;
    }

    /**
     * 判断三次曲线段的控制点是否共线。
     *
     * @return 1=直线, 2=曲线
     */
    public static int classifySegment(float[] pts) {
        float pAx = pts[0];
        float pAy = pts[1];
        float paX = pts[2];
        float paY = pts[3];
        if (Math.abs((pAy - paY) * (pts[4] - paX) - (pts[5] - paY) * (pAx - paX)) < 0.01F) {
            return 1;
        }
        return 2;
    }

    /**
     * 将路径数据形状拆成三次曲线段（每段8个坐标），去掉退化为一点的线段。
     *
     * @param mod 路径数据形状
     * @return 曲线段列表，没有有效线段时返回 null
     */
    public static ArrayList flattenSegments(CurveLine mod) {
        float[] comp = mod.getCoords();
        boolean singleSub = mod.isClosed();
        int ends = singleSub ? mod.getSize() : mod.getSize() - 1;
        ArrayList lsArl = new ArrayList<>();
        int sgIndx = 0;
        float endx = Float.NaN;
        float endy = Float.NaN;
        int fei = -1;
        float ESPs = 0.01F;
        for (int i = 0; i < ends; i++) {
            float[] curv = new float[8];
            if (i == ends - 1 && singleSub) {
                System.arraycopy(comp, sgIndx, curv, 0, 6);
                curv[6] = comp[0];
                curv[7] = comp[1];
            } else {
                System.arraycopy(comp, sgIndx, curv, 0, 8);
                sgIndx += 6;
            }

            // 与上一段的终点对齐
            if (i > 0 && Math.abs(curv[0] - endx) <= 1.0F && Math.abs(curv[1] - endy) <= 1.0F) {
                curv[0] = endx;
                curv[1] = endy;
            }
            if (!(Math.abs(curv[0] - curv[2]) <= ESPs) || !(Math.abs(curv[1] - curv[3]) <= ESPs)
                    || !(Math.abs(curv[0] - curv[4]) <= ESPs) || !(Math.abs(curv[1] - curv[5]) <= ESPs)
                    || !(Math.abs(curv[0] - curv[6]) <= ESPs) || !(Math.abs(curv[1] - curv[7]) <= ESPs)) {
                lsArl.add(curv);
                endx = curv[6];
                endy = curv[7];
                if (fei == -1) {
                    fei = i;
                    ESPs = 0.001F;
                }
            }
        }

        int siz = lsArl.size();
        if (siz > 0) {
            // 封闭路径的最后一段连回第一条有效线段的起点
            if (singleSub) {
                float[] curv = (float[]) lsArl.get(siz - 1);
                curv[6] = comp[6 * fei];
                curv[7] = comp[6 * fei + 1];
            }
            return lsArl;
        }
        return null;
    }

    /**
     * 对齐各曲线段的相近端点，并在交点处切分曲线段，得到边的列表。
     *
     * @param ptList 曲线段列表的列表（每个子列表为一个子路径）
     * @param fullJoin 为 true 时不计算曲线之间的交点
     * @return 边（PolyEdge）列表
     */
    public ArrayList joinSegments(ArrayList ptList, boolean fullJoin) {
        ArrayList lsLs = new ArrayList<>();
        ArrayList paArls = new ArrayList<>();
        ArrayList lsLs2 = new ArrayList<>();
        ArrayList paArls2 = new ArrayList<>();
        Hashtable pLis = new Hashtable<>();
        int num = 0;
        int cs = ptList.size();
        for (int i = 0; i < cs; i++) {
            num += ((ArrayList) ptList.get(i)).size();
        }
        float[][] ptlst = new float[num][];
        int cct = 0;
        ArrayList segOff = new ArrayList<>();
        cs = ptList.size();
        for (int i = 0; i < cs; i++) {
            ArrayList pArls = (ArrayList) ptList.get(i);
            int cse = pArls.size();
            for (int j = 0; j < cse; j++) {
                ptlst[cct] = (float[]) pArls.get(j);
                cct++;
            }
            segOff.add(Integer.valueOf(cct));
        }

        float EPSp = 0.01F;
        for (int i = 0; i < num; i++) {
            float[] tParray1 = ptlst[i];
            Rectangle2D.Float tRt = curveBounds(tParray1);
            for (int j = i + 1; j < num; j++) {
                float[] tParray2 = ptlst[j];
                float[] mCmf = null;
                if (Math.abs(tParray1[0] - tParray2[0]) < EPSp && Math.abs(tParray1[1] - tParray2[1]) < EPSp) {
                    if (tParray1[0] != tParray2[0] || tParray1[1] != tParray2[1]) {
                        tParray2[0] = tParray1[0];
                        tParray2[1] = tParray1[1];
                        if (j - 1 > i && sameGroup(segOff, j, j - 1)) {
                            ptlst[j - 1][6] = tParray1[0];
                            ptlst[j - 1][7] = tParray1[1];
                        }
                    }
                    mCmf = new float[]{tParray1[0], tParray1[1]};
                } else if (Math.abs(tParray1[6] - tParray2[0]) < EPSp && Math.abs(tParray1[7] - tParray2[1]) < EPSp) {
                    if (tParray1[6] != tParray2[0] || tParray1[7] != tParray2[1]) {
                        tParray2[0] = tParray1[6];
                        tParray2[1] = tParray1[7];
                        if (j - 1 > i && sameGroup(segOff, j, j - 1)) {
                            ptlst[j - 1][6] = tParray1[6];
                            ptlst[j - 1][7] = tParray1[7];
                        }
                    }
                    mCmf = new float[]{tParray1[6], tParray1[7]};
                } else if (Math.abs(tParray1[0] - tParray2[6]) < EPSp && Math.abs(tParray1[1] - tParray2[7]) < EPSp) {
                    if (tParray1[0] != tParray2[6] || tParray1[1] != tParray2[7]) {
                        tParray2[6] = tParray1[0];
                        tParray2[7] = tParray1[1];
                        if (j + 1 < num && sameGroup(segOff, j, j + 1)) {
                            ptlst[j + 1][0] = tParray1[0];
                            ptlst[j + 1][1] = tParray1[1];
                        }
                    }
                    mCmf = new float[]{tParray1[0], tParray1[1]};
                } else if (Math.abs(tParray1[6] - tParray2[6]) < EPSp && Math.abs(tParray1[7] - tParray2[7]) < EPSp) {
                    if (tParray1[6] != tParray2[6] || tParray1[7] != tParray2[7]) {
                        tParray2[6] = tParray1[6];
                        tParray2[7] = tParray1[7];
                        if (j + 1 < num && sameGroup(segOff, j, j + 1)) {
                            ptlst[j + 1][0] = tParray1[6];
                            ptlst[j + 1][1] = tParray1[7];
                        }
                    }
                    mCmf = new float[]{tParray1[6], tParray1[7]};
                }

                // 记录公共端点及其出现次数
                if (mCmf != null) {
                    paArls2.add(mCmf);
                    lsLs2.add(Integer.valueOf(i));
                    lsLs2.add(Integer.valueOf(j));
                    int hv = ShapeUtil.hashObjects(new Object[]{mCmf[0], mCmf[1]});
                    if (pLis.containsKey(hv)) {
                        pLis.put(hv, ((Integer) pLis.get(hv)).intValue() + 1);
                    } else {
                        pLis.put(hv, 1);
                    }
                }

                if (!fullJoin && tRt.intersects(curveBounds(tParray2))) {
                    float[][] itscts = intersectSegments(tParray1, tParray2);
                    if (itscts != null) {
                        paArls.add(itscts);
                        lsLs.add(Integer.valueOf(i));
                        lsLs.add(Integer.valueOf(j));
                    }
                }
            }
        }

        // 只出现一次的公共端点不是分叉点，去掉
        if (paArls2.size() > 0) {
            for (int i = paArls2.size() - 1; i >= 0; i--) {
                float[] ds = (float[]) paArls2.get(i);
                int hv = ShapeUtil.hashObjects(new Object[]{ds[0], ds[1]});
                if (pLis.containsKey(hv) && ((Integer) pLis.get(hv)).intValue() <= 1) {
                    paArls2.remove(i);
                    lsLs2.remove(i * 2 + 1);
                    lsLs2.remove(i * 2);
                }
            }
        }

        ArrayList res = new ArrayList<>();
        int nstb = 0;
        int pCnto = 0;
        ArrayList p1A = new ArrayList<>();
        ArrayList p2A = new ArrayList<>();
        ArrayList p3A = new ArrayList<>();
        ArrayList p4A = new ArrayList<>();
        int cst = segOff.size();
        for (int i = 0; i < cst; i++) {
            int nsp = (Integer) segOff.get(i);
            float[] n_arr = null;
            for (int j = pCnto; j < nsp; j++) {
                p1A.clear();
                p2A.clear();
                p3A.clear();
                p4A.clear();
                collectByIndex(lsLs, paArls, j, p1A, p2A);
                collectByIndex(lsLs2, paArls2, j, p3A, p4A);
                float[] tArr = ptlst[j];
                if (p1A.size() <= 0 && p3A.size() <= 0) {
                    if (n_arr == null) {
                        n_arr = (float[]) tArr.clone();
                    } else {
                        float[] prarr = new float[n_arr.length + 6];
                        System.arraycopy(n_arr, 0, prarr, 0, n_arr.length);
                        System.arraycopy(tArr, 2, prarr, n_arr.length, 6);
                        n_arr = prarr;
                    }
                } else {
                    Object[] pams = intersectionParams(p1A, p2A, p3A, p4A, tArr, j);
                    float[] params = pams == null ? null : (float[]) pams[0];
                    HashMap _ppMath = pams == null ? null : (HashMap) pams[1];
                    if (params != null) {
                        float[][] mPas = splitAtParams(tArr, params, _ppMath);
                        if (n_arr == null) {
                            if (mPas[0] != null) {
                                float[] prarr = new float[8];
                                System.arraycopy(tArr, 0, prarr, 0, 2);
                                System.arraycopy(mPas[0], 2, prarr, 2, 6);
                                res.add(new PolyEdge(this, nstb, prarr));
                                nstb++;
                                n_arr = null;
                            }
                        } else if (mPas[0] == null) {
                            res.add(new PolyEdge(this, nstb, n_arr));
                            nstb++;
                            n_arr = null;
                        } else {
                            float[] prarr = new float[n_arr.length + 6];
                            System.arraycopy(n_arr, 0, prarr, 0, n_arr.length);
                            System.arraycopy(mPas[0], 2, prarr, n_arr.length, 6);
                            res.add(new PolyEdge(this, nstb, prarr));
                            nstb++;
                            n_arr = null;
                        }
                        int pL = mPas.length;
                        for (int k = 1; k < pL - 1; k++) {
                            if (mPas[k] != null) {
                                float[] prarr = new float[8];
                                System.arraycopy(mPas[k], 0, prarr, 0, 8);
                                res.add(new PolyEdge(this, nstb, prarr));
                                nstb++;
                                n_arr = null;
                            }
                        }
                        if (pL > 1 && mPas[pL - 1] != null) {
                            n_arr = new float[8];
                            System.arraycopy(mPas[pL - 1], 0, n_arr, 0, 8);
                        }
                        continue;
                    }
                    if (n_arr == null) {
                        n_arr = (float[]) tArr.clone();
                    } else {
                        float[] prarr = new float[n_arr.length + 6];
                        System.arraycopy(n_arr, 0, prarr, 0, n_arr.length);
                        System.arraycopy(tArr, 2, prarr, n_arr.length, 6);
                        n_arr = prarr;
                    }
                }
            }
            if (n_arr != null) {
                res.add(new PolyEdge(this, nstb, n_arr));
                nstb++;
            }
            pCnto = nsp;
        }
        return res;
    }

    /**
     * 判断两条曲线段是否属于同一个子路径
     *
     * @param comp 各子路径结束位置的列表
     */
    private boolean sameGroup(ArrayList comp, int pt1, int pt2) {
        int start = 0;
        int size = comp.size();
        for (int i = 0; i < size; i++) {
            int end = (Integer) comp.get(i);
            if (pt1 >= start && pt1 < end) {
                if (pt2 >= start && pt2 < end) {
                    return true;
                }
                return false;
            }
            start = end;
        }
        return false;
    }

    /**
     * 成对删除相同的边。
     */
    private void removeDuplicates(ArrayList list) {
        if (list != null && list.size() > 2) {
            int i = 0;
            int size = list.size();
            while (i < size) {
                PolyEdge md = (PolyEdge) list.get(i);
                boolean rem = false;
                for (int j = i + 1; j < size; j++) {
                    if (md.equals((PolyEdge) list.get(j))) {
                        list.remove(j);
                        list.remove(i);
                        rem = true;
                        break;
                    }
                }
                if (rem) {
                    size = list.size();
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * 由边的列表构造封闭区域的形状。
     *
     * @param resLis 输出的形状列表
     * @param ptList 边（PolyEdge）列表
     */
    public void buildRegions(ArrayList resLis, ArrayList ptList) {
        if (ptList.size() == 0) {
            return;
        }
        if (ptList.size() == 1) {
            PolyEdge rlt = (PolyEdge) ptList.get(0);
            EdgeChain nLs = new EdgeChain(this, 0, rlt.startKey);
            nLs.build(ptList, null);
            nLs.buildPoints(ptList);
            nLs.closed = false;
            resLis.add(toShape(nLs));
            return;
        }
        Hashtable ppHash = new Hashtable<>();
        boolean lastES = false;
        int size = ptList.size();
        for (int i = 0; i < size; i++) {
            PolyEdge rlt = (PolyEdge) ptList.get(i);
            int eno = rlt.id;
            float[] cArr = rlt.coords;
            float rsx = cArr[0];
            float rsy = cArr[1];
            float rex = cArr[cArr.length - 2];
            float rey = cArr[cArr.length - 1];
            int sKey = ShapeUtil.hashObjects(new Object[]{rsx, rsy});
            int eKey = ShapeUtil.hashObjects(new Object[]{rex, rey});
            rlt.startKey = sKey;
            rlt.endKey = eKey;

            // 自身闭合的边从中间拆成两条边
            if (!lastES && AttLibUtil.distance(rsx, rsy, rex, rey) < FLAT_TOLERANCE) {
                lastES = true;
                int hKey;
                float[] prarr;
                float[] prarr2;
                if ((cArr.length - 2) / 6 >= 2) {
                    int hid = (cArr.length - 2) / 12;
                    float hx = cArr[hid * 6];
                    float hy = cArr[hid * 6 + 1];
                    hKey = ShapeUtil.hashObjects(new Object[]{hx, hy});
                    prarr = new float[hid * 6 + 2];
                    prarr2 = new float[cArr.length - prarr.length + 2];
                    System.arraycopy(cArr, 0, prarr, 0, prarr.length);
                    System.arraycopy(cArr, hid * 6, prarr2, 0, prarr2.length);
                } else {
                    float hx = evalCubicCoord(cArr, 0.5F, true);
                    float hy = evalCubicCoord(cArr, 0.5F, false);
                    hKey = ShapeUtil.hashObjects(new Object[]{hx, hy});
                    float[][] refSp = subdivideAt(cArr, 0.5F, new float[]{hx, hy});
                    prarr = refSp[0];
                    prarr2 = refSp[1];
                }
                PolyEdge mCrv1 = new PolyEdge(this, i, prarr);
                mCrv1.startKey = sKey;
                mCrv1.endKey = hKey;
                PolyEdge mCrv2 = new PolyEdge(this, i + 1, prarr2);
                mCrv2.startKey = hKey;
                mCrv2.endKey = eKey;
                ptList.remove(i);
                ptList.add(i, mCrv1);
                ptList.add(i + 1, mCrv2);
                eKey = hKey;
                size++;
                for (int n = i + 2; n < size; n++) {
                    ((PolyEdge) ptList.get(n)).id++;
                }
            } else {
                lastES = false;
            }

            // 记录每个端点上连接的边
            if (!ppHash.containsKey(sKey)) {
                ppHash.put(sKey, new int[]{eno});
            } else {
                int[] va = (int[]) ppHash.get(sKey);
                if (ArrayUtil.indexOf(va, eno) == -1) {
                    int[] prarr = new int[va.length + 1];
                    System.arraycopy(va, 0, prarr, 0, va.length);
                    prarr[va.length] = eno;
                    ppHash.remove(Integer.valueOf(sKey));
                    ppHash.put(sKey, prarr);
                }
            }
            if (!ppHash.containsKey(eKey)) {
                ppHash.put(eKey, new int[]{eno});
            } else {
                int[] va = (int[]) ppHash.get(eKey);
                if (ArrayUtil.indexOf(va, eno) == -1) {
                    int[] prarr = new int[va.length + 1];
                    System.arraycopy(va, 0, prarr, 0, va.length);
                    prarr[va.length] = eno;
                    ppHash.remove(Integer.valueOf(eKey));
                    ppHash.put(eKey, prarr);
                }
            }
        }

        // 每个端点上的边按角度排序
        Enumeration it = ppHash.keys();
        while (it.hasMoreElements()) {
            int vert = (Integer) it.nextElement();
            int[] nSegs = sortIndices(ptList, (int[]) ppHash.remove(Integer.valueOf(vert)), vert);
            ppHash.put(vert, nSegs);
        }

        // 从每个端点的每条边出发寻找封闭环
        Enumeration it2 = ppHash.keys();
        ArrayList cNs = new ArrayList<>();
        while (it2.hasMoreElements()) {
            int vert = (Integer) it2.nextElement();
            for (int i : (int[]) ppHash.get(vert)) {
                EdgeChain nLs = new EdgeChain(this, i, vert);
                nLs.build(ptList, ppHash);
                if (!containsRegion(cNs, nLs)) {
                    cNs.add(nLs);
                    nLs.buildPoints(ptList);
                }
            }
        }

        ArrayList otrLs = new ArrayList<>();
        ArrayList indLs = new ArrayList<>();
        ArrayList otrLsIn = new ArrayList<>();
        int l = cNs.size();
        for (int i = 0; i < l; i++) {
            EdgeChain mls = (EdgeChain) cNs.get(i);
            Shape rsl = toShape(mls);
            if (mls.hole) {
                otrLs.add(rsl);
                indLs.add(Integer.valueOf(i));
            } else if (!hasNonNegativeArea(mls)) {
                mls.inner = true;
                otrLs.add(rsl);
                indLs.add(Integer.valueOf(i));
                continue;
            }
            resLis.add(rsl);
            otrLsIn.add(Integer.valueOf(i));
        }

        // 从各区域中减去与之相交的其他环
        int otrSize = otrLs.size();
        if (otrSize > 0) {
            ArrayList ppl = new ArrayList<>();
            int resSize = resLis.size();
            for (int j = 0; j < resSize; j++) {
                Shape mrc = (Shape) resLis.get(j);
                Area mrcArea = new Area(mrc);
                if (!mrcArea.isEmpty()) {
                    EdgeChain mn2 = (EdgeChain) cNs.get((Integer) otrLsIn.get(j));
                    for (int i = 0; i < otrSize; i++) {
                        Shape mr2 = (Shape) otrLs.get(i);
                        if (mrc != mr2 && !((EdgeChain) cNs.get((Integer) indLs.get(i))).contains(mn2)) {
                            Rectangle bo = mr2.getBounds();
                            if (mrcArea.getBounds().intersects(bo) && !bo.contains(mrcArea.getBounds())) {
                                ppl.add(mr2);
                            }
                        }
                    }
                    if (mrcArea != null && ppl.size() > 0) {
                        mrcArea = combineBatch(mrcArea, ppl, 2);
                    }
                    GeneralPath out = new PathStyler().toPath(mrcArea, null);
                    if (out != null) {
                        resLis.remove(j);
                        resLis.add(j, out);
                    }
                    ppl.clear();
                } else {
                    resLis.remove(j);
                    resSize--;
                    j--;
                }
            }
        }
    }

    /**
     * 判断矩形是否与列表中任一矩形相交
     */
    private boolean anyIntersects(ArrayList cList, Rectangle mr) {
        if (cList.size() <= 0) {
            return false;
        }
        int size = cList.size();
        for (int i = 0; i < size; i++) {
            if (((Rectangle2D) cList.get(i)).intersects(mr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 分批计算：每批取互不相交的形状合并成一个路径，再与区域做指定运算。
     *
     * @param a 区域
     * @param mt 形状列表（会被清空）
     * @param method 运算类型
     * @return 运算结果
     */
    private Area combineBatch(Area a, ArrayList mt, int method) {
        GeneralPath np = new GeneralPath();
        ArrayList out = new ArrayList<>();
        ArrayList cList = new ArrayList<>();
        boolean needCom = false;
        while (!mt.isEmpty()) {
            int size = mt.size();
            for (int i = 0; i < size; i++) {
                Shape s = (Shape) mt.get(i);
                Rectangle bounds = s.getBounds();
                if (!anyIntersects(cList, bounds)) {
                    cList.add(bounds);
                    np.append(s, false);
                    needCom = true;
                    mt.remove(i);
                    size--;
                    i--;
                }
            }
            if (needCom) {
                Shape nps = roundShape(np);
                if (method != 2) {
                    appendShape(out, nps, false);
                    nps = ((PresetShape) out.remove(0)).getShape();
                }
                a = applyOperation(a, new Area(nps), method);
            }
            np.reset();
            cList.clear();
            needCom = false;
            if (a == null || a.isEmpty()) {
                return a;
            }
        }
        return a;
    }

    /**
     * 按运算类型对两个区域做运算。
     */
    private Area applyOperation(Area subjectReg, Area other, int method) {
        switch (method) {
            case 0:
                subjectReg.add(other);
                break;
            case 1:
                subjectReg.exclusiveOr(other);
                break;
            case 2:
                subjectReg.subtract(other);
                break;
            case 3:
                subjectReg.intersect(other);
                break;
            case 4:
                subjectReg.subtract(other);
                break;
            default:
                break;
        }
        return subjectReg;
    }

    /**
     * 取出以指定线段为第一个索引的记录
     */
    private void collectByIndex(ArrayList smStEdgs, ArrayList smInterPs, int Stp, ArrayList jLineSStarts, ArrayList jLineSEnds) {
        int size = smStEdgs.size() / 2;
        for (int i = 0; i < size; i++) {
            if (((Integer) smStEdgs.get(2 * i)).intValue() == Stp) {
                jLineSStarts.add((Integer) smStEdgs.get(2 * i));
                jLineSStarts.add((Integer) smStEdgs.get(2 * i + 1));
                jLineSEnds.add(smInterPs.get(i));
            }
        }
    }

    /**
     * 检查列表中是否已有相同的环
     */
    private boolean containsRegion(ArrayList mo, EdgeChain mod) {
        for (int j = mo.size() - 1; j >= 0; j--) {
            if (((EdgeChain) mo.get(j)).isSameRing(mod)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按端点计算环的有向面积，面积不小于 0 时返回 true。
     */
    private boolean hasNonNegativeArea(EdgeChain mls) {
        float[] pl = mls.xw;
        float area = 0.0F;
        int n = pl.length / 6;
        for (int i = 0; i < n; i++) {
            if (i == n - 1) {
                area += pl[i * 6] * pl[1] - pl[i * 6 + 1] * pl[0];
            } else {
                area += pl[i * 6] * pl[(i + 1) * 6 + 1] - pl[i * 6 + 1] * pl[(i + 1) * 6];
            }
        }
        if (area >= 0.0F) {
            return true;
        }
        return false;
    }

    /**
     * 将同一端点上的边按角度排序
     *
     * @return 排序后的边 id
     */
    private int[] sortIndices(ArrayList smStEdgs, int[] position, int stPoint) {
        ArrayList stLine = new ArrayList<>();
        int length = position.length;
        for (int i = 0; i < length; i++) {
            stLine.add(findById(smStEdgs, position[i]));
        }
        stLine.sort(new AngleComparator(this, stPoint));
        int[] nPos = new int[length];
        for (int i = 0; i < length; i++) {
            nPos[i] = ((PolyEdge) stLine.get(i)).id;
        }
        return nPos;
    }

    /**
     * 按 id 查找边
     */
    final PolyEdge findById(ArrayList list, int id) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            PolyEdge nE = (PolyEdge) list.get(i);
            if (nE.id == id) {
                return nE;
            }
        }
        return null;
    }

    /**
     * 求曲线段上各交点、公共端点对应的参数 t（0~1，升序）。
     *
     * @return {参数数组, 参数到交点的映射}，没有有效参数时返回 null
     */
    private Object[] intersectionParams(ArrayList smStEdgs, ArrayList list1, ArrayList list2, ArrayList list3, float[] arr, int lineIndex) {
        ArrayList dou = new ArrayList<>();
        int size = smStEdgs.size() / 2;
        for (int i = 0; i < size; i++) {
            if (((Integer) smStEdgs.get(i * 2)).intValue() == lineIndex
                    || ((Integer) smStEdgs.get(i * 2 + 1)).intValue() == lineIndex) {
                float[][] dou2 = (float[][]) list1.get(i);
                float[] last = null;
                boolean in = false;
                int l = dou2.length;
                for (int j = 0; j < l; j++) {
                    if (dou2[j] != null) {
                        if (last == null) {
                            dou.add(dou2[j]);
                            last = dou2[j];
                            in = true;
                        } else if (nearPoints(last, dou2[j])) {
                            // 相近的交点只保留首末
                            last = dou2[j];
                            in = false;
                        } else {
                            if (!in) {
                                dou.add(last);
                            }
                            dou.add(dou2[j]);
                            last = dou2[j];
                            in = true;
                        }
                    }
                }
                if (last != null && !in) {
                    dou.add(last);
                }
            }
        }
        int size2 = list2.size() / 2;
        for (int i = 0; i < size2; i++) {
            if (((Integer) list2.get(i * 2)).intValue() == lineIndex
                    || ((Integer) list2.get(i * 2 + 1)).intValue() == lineIndex) {
                float[] pt = (float[]) list3.get(i);
                if (pt != null) {
                    dou.add(pt);
                }
            }
        }
        if (dou.size() > 0) {
            HashMap ppreh = new HashMap<>();
            ArrayList paramArr = new ArrayList<>();
            int cnt = dou.size();
            for (int i = 0; i < cnt; i++) {
                float[] pt = (float[]) dou.get(i);
                float[] params = findCurveIntersections(arr, pt);
                if (params != null) {
                    int l = params.length;
                    for (int j = 0; j < l; j++) {
                        if (params[j] == params[j] && params[j] >= 0.0F && params[j] <= 1.0F
                                && paramArr.indexOf(Float.valueOf(params[j])) == -1) {
                            paramArr.add(Float.valueOf(params[j]));
                            ppreh.put(params[j], pt);
                        }
                    }
                }
            }
            if (paramArr.size() == 0) {
                return null;
            }
            paramArr.sort(new FloatComparator(this));
            float[] paramArr2 = new float[paramArr.size()];
            int pSize = paramArr.size();
            for (int i = 0; i < pSize; i++) {
                paramArr2[i] = (Float) paramArr.get(i);
            }
            return new Object[]{paramArr2, ppreh};
        }
        return null;
    }

    /**
     * 由环的曲线数据构造形状
     */
    private static Shape toShape(EdgeChain nLs) {
        GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        float[] cpf = nLs.xw;
        int n = nLs.closed ? cpf.length / 6 : 1 + (cpf.length - 2) / 6;
        gp.moveTo(cpf[0], cpf[1]);
        int offs = 2;
        for (int i = 1; i < n; i++) {
            gp.curveTo(cpf[offs++], cpf[offs++], cpf[offs++], cpf[offs++], cpf[offs++], cpf[offs++]);
        }
        if (nLs.closed) {
            gp.curveTo(cpf[offs++], cpf[offs++], cpf[offs++], cpf[offs++], cpf[0], cpf[1]);
            gp.closePath();
        }
        return gp;
    }

    /**
     * 把三次曲线等分，返回包括首末点在内的各分点坐标。
     *
     * @param ctl 曲线控制点
     * @param no 中间分点的个数
     */
    public static float[] subdivideCurve(float[] ctl, int no) {
        float[] ctlnew = new float[(no + 2) * 2];
        ctlnew[0] = ctl[0];
        ctlnew[1] = ctl[1];
        ctlnew[(no + 1) * 2] = ctl[6];
        ctlnew[(no + 2) * 2 - 1] = ctl[7];
        for (int i = 1; i <= no; i++) {
            ctlnew[i * 2] = evalCubicCoord(ctl, i * 1.0F / (no + 1), true);
            ctlnew[i * 2 + 1] = evalCubicCoord(ctl, i * 1.0F / (no + 1), false);
        }
        return ctlnew;
    }

    /**
     * 求三次曲线在参数 t 处的 x 或 y 坐标。
     */
    public static float evalCubicCoord(float[] ctl, float coord_t, boolean isX) {
        float cy3 = ctl[7] - 3.0F * ctl[5] + 3.0F * ctl[3] - ctl[1];
        float cy2 = 3.0F * ctl[5] - 6.0F * ctl[3] + 3.0F * ctl[1];
        float cy1 = 3.0F * ctl[3] - 3.0F * ctl[1];
        float cy0 = ctl[1];
        float cx3 = ctl[6] - 3.0F * ctl[4] + 3.0F * ctl[2] - ctl[0];
        float cx2 = 3.0F * ctl[4] - 6.0F * ctl[2] + 3.0F * ctl[0];
        float cx1 = 3.0F * ctl[2] - 3.0F * ctl[0];
        float cx0 = ctl[0];
        if (isX) {
            return cx3 * coord_t * coord_t * coord_t + cx2 * coord_t * coord_t + cx1 * coord_t + cx0;
        }
        return cy3 * coord_t * coord_t * coord_t + cy2 * coord_t * coord_t + cy1 * coord_t + cy0;
    }

    /**
     * 求点 pb 在曲线 pa 上对应的参数 t。
     *
     * @return 三个参数值（无效的为 NaN），找不到时返回 null
     */
    public static float[] findCurveIntersections(float[] pa, float[] pb) {
        float listip1 = Float.NaN;
        float listip2 = Float.NaN;
        float listip3 = Float.NaN;
        if (Math.abs(pa[0] - pb[0]) < FLAT_TOLERANCE && Math.abs(pa[1] - pb[1]) < FLAT_TOLERANCE) {
            listip1 = 0.0F;
        }
        if (Math.abs(pa[6] - pb[0]) < FLAT_TOLERANCE && Math.abs(pa[7] - pb[1]) < FLAT_TOLERANCE) {
            listip3 = 1.0F;
        }
        if (listip1 != listip1 && listip3 != listip3) {
            float a = pa[7] - 3.0F * pa[5] + 3.0F * pa[3] - pa[1];
            float b = 3.0F * pa[5] - 6.0F * pa[3] + 3.0F * pa[1];
            float c = 3.0F * pa[3] - 3.0F * pa[1];
            float y = pa[1] - pb[1];
            float[] iparams = solveCubic(pa[6] - 3.0F * pa[4] + 3.0F * pa[2] - pa[0],
                    3.0F * pa[4] - 6.0F * pa[2] + 3.0F * pa[0], 3.0F * pa[2] - 3.0F * pa[0], pa[0] - pb[0]);
            float[] iparams2 = solveCubic(a, b, c, y);
            float[] ip = {listip1, listip2, listip3};
            boolean has = false;
            // x、y 方向的解一致时才有效
            for (int i = 0; i < 3; i++) {
                if (iparams[i] == iparams[i]) {
                    for (int j = 0; j < 3; j++) {
                        if (iparams2[j] == iparams2[j] && iparams2[j] >= 0.0F && iparams2[j] <= 1.0F
                                && Math.abs(iparams[i] - iparams2[j]) < FLAT_TOLERANCE) {
                            ip[i] = iparams[i];
                            has = true;
                            break;
                        }
                    }
                }
            }
            return has ? ip : null;
        }
        return new float[]{listip1, listip2, listip3};
    }

    /**
     * 求两条三次曲线的交点（去掉相近的交点）。
     *
     * @return 交点坐标数组，没有交点或曲线退化时返回 null
     */
    public static float[][] intersectSegments(float[] pa, float[] pb) {
        if (Math.abs(pa[0] - pa[2]) <= 3.0F && Math.abs(pa[1] - pa[3]) <= 3.0F && Math.abs(pa[0] - pa[4]) <= 3.0F
                && Math.abs(pa[1] - pa[5]) <= 3.0F && Math.abs(pa[0] - pa[6]) <= 3.0F && Math.abs(pa[1] - pa[7]) <= 3.0F) {
            return null;
        }
        if (Math.abs(pb[0] - pb[2]) <= 3.0F && Math.abs(pb[1] - pb[3]) <= 3.0F && Math.abs(pb[0] - pb[4]) <= 3.0F
                && Math.abs(pb[1] - pb[5]) <= 3.0F && Math.abs(pb[0] - pb[6]) <= 3.0F
                && Math.abs(pb[1] - pb[7]) <= 3.0F) {
            return null;
        }
        ArrayList itps = new ArrayList<>();
        collectIntersections(itps, pa, pb);
        if (itps.size() == 0) {
            return null;
        }
        float ndx = (Float) itps.get(0);
        float ndy = (Float) itps.get(1);
        int i = 1;
        while (i < itps.size() / 2) {
            float ndx2 = (Float) itps.get(i * 2);
            float ndy2 = (Float) itps.get(i * 2 + 1);
            if (Math.abs(ndx - ndx2) <= 0.5F && Math.abs(ndy - ndy2) <= 0.5F) {
                itps.remove(i * 2 + 1);
                itps.remove(i * 2);
                continue;
            }
            ndx = ndx2;
            ndy = ndy2;
            i++;
        }
        int size = itps.size() / 2;
        float[][] ret = new float[size][];
        for (int k = 0; k < size; k++) {
            ret[k] = new float[]{(Float) itps.get(2 * k), (Float) itps.get(2 * k + 1)};
        }
        return ret;
    }

    /**
     * 递归二分两条曲线求交点，包围盒足够小时认为找到交点。
     */
    private static void collectIntersections(ArrayList itps, float[] pa, float[] pb) {
        Rectangle2D.Float rtA = curveBounds(pa);
        Rectangle2D.Float rtB = curveBounds(pb);
        double POINT_NEAR = 0.0001;
        if (rectsOverlap(rtA, rtB)) {
            if (rtA.getWidth() < POINT_NEAR && rtA.getHeight() < POINT_NEAR
                    && rtB.getWidth() < POINT_NEAR && rtB.getHeight() < POINT_NEAR) {
                for (int i = 0; i < itps.size() / 2; i++) {
                    if (Math.abs(((Float) itps.get(i * 2)).floatValue() - rtA.x) < 1.0F
                            && Math.abs(((Float) itps.get(i * 2 + 1)).floatValue() - rtA.y) < 1.0F) {
                        return;
                    }
                }
                itps.add(Float.valueOf(rtA.x));
                itps.add(Float.valueOf(rtA.y));
                return;
            }
            float[][] mPas = subdivideAt(pa, 0.5F, null);
            float[][] mPbs = subdivideAt(pb, 0.5F, null);
            float[] ma1 = mPas[0];
            float[] ma2 = mPas[1];
            float[] mb1 = mPbs[0];
            float[] mb2 = mPbs[1];
            collectIntersections(itps, ma1, mb1);
            collectIntersections(itps, ma1, mb2);
            collectIntersections(itps, ma2, mb1);
            collectIntersections(itps, ma2, mb2);
        }
    }

    /**
     * 判断路径是否需要规范化：路径为空、只有一个点，或含有非普通类型的点时返回 true。
     */
    public static boolean needsNormalize(CurveLine cl) {
        if (!cl.isEmptyPath() && !cl.isSinglePoint()) {
            int[] pts = cl.getPointCodes();
            if (pts == null) {
                return true;
            }
            float[] pdata = cl.getCoords();
            if (pdata != null && pdata.length > 8) {
                for (int p : pts) {
                    int type = CurveLine.getPointKind(p);
                    if (type != 2 && type != 0) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * 两点距离不超过 10 时视为相近
     */
    private static boolean nearPoints(float[] ptA, float[] ptB) {
        if (AttLibUtil.distance(ptA[0], ptA[1], ptB[0], ptB[1]) <= 10.0) {
            return true;
        }
        return false;
    }

    /**
     * 求三次曲线的包围盒（首末点及 x、y 方向的极值点）。
     */
    public static Rectangle2D.Float curveBounds(float[] ctlpoints) {
        float cy3 = ctlpoints[7] - 3.0F * ctlpoints[5] + 3.0F * ctlpoints[3] - ctlpoints[1];
        float cy2 = 3.0F * ctlpoints[5] - 6.0F * ctlpoints[3] + 3.0F * ctlpoints[1];
        float cy1 = 3.0F * ctlpoints[3] - 3.0F * ctlpoints[1];
        float cy0 = ctlpoints[1];
        float cx3 = ctlpoints[6] - 3.0F * ctlpoints[4] + 3.0F * ctlpoints[2] - ctlpoints[0];
        float cx2 = 3.0F * ctlpoints[4] - 6.0F * ctlpoints[2] + 3.0F * ctlpoints[0];
        float cx1 = 3.0F * ctlpoints[2] - 3.0F * ctlpoints[0];
        float cx0 = ctlpoints[0];
        float cy3Multi3 = 3.0F * cy3;
        float cy2Multi2 = 2.0F * cy2;
        float cx3Multi3 = 3.0F * cx3;
        float cx2Multi2 = 2.0F * cx2;
        float delta_y = cy2Multi2 * cy2Multi2 - 4.0F * cy3Multi3 * cy1;
        float delta_x = cx2Multi2 * cx2Multi2 - 4.0F * cx3Multi3 * cx1;
        float tyMax = Float.NaN;
        float txMax = Float.NaN;
        ArrayList<Point2D.Float> jsolvs = new ArrayList<>();
        jsolvs.add(new Point2D.Float(ctlpoints[0], ctlpoints[1]));
        jsolvs.add(new Point2D.Float(ctlpoints[6], ctlpoints[7]));
        // y 方向的极值点
        if (cy3 == 0.0F && cy2 != 0.0F) {
            float solv = -cy1 / cy2Multi2;
            if (solv >= 0.0F && solv <= 1.0F) {
                jsolvs.add(new Point2D.Float(cx3 * solv * solv * solv + cx2 * solv * solv + cx1 * solv + cx0,
                        cy3 * solv * solv * solv + cy2 * solv * solv + cy1 * solv + cy0));
            }
        } else if (cy3 != 0.0F || cy2 != 0.0F) {
            if (delta_y > 0.0F) {
                float solv = (float) ((-cy2Multi2 + Math.sqrt(delta_y)) / (2.0F * cy3Multi3));
                float solv2 = (float) ((-cy2Multi2 - Math.sqrt(delta_y)) / (2.0F * cy3Multi3));
                if (solv >= 0.0F && solv <= 1.0F) {
                    jsolvs.add(new Point2D.Float(cx3 * solv * solv * solv + cx2 * solv * solv + cx1 * solv + cx0,
                            cy3 * solv * solv * solv + cy2 * solv * solv + cy1 * solv + cy0));
                }
                if (solv2 >= 0.0F && solv2 <= 1.0F) {
                    jsolvs.add(new Point2D.Float(cx3 * solv2 * solv2 * solv2 + cx2 * solv2 * solv2 + cx1 * solv2 + cx0,
                            cy3 * solv2 * solv2 * solv2 + cy2 * solv2 * solv2 + cy1 * solv2 + cy0));
                }
            } else if (delta_y == 0.0F) {
                float solv = -cy2Multi2 / (2.0F * cy3Multi3);
                if (solv >= 0.0F && solv <= 1.0F) {
                    jsolvs.add(new Point2D.Float(cx3 * solv * solv * solv + cx2 * solv * solv + cx1 * solv + cx0,
                            cy3 * solv * solv * solv + cy2 * solv * solv + cy1 * solv + cy0));
                }
            }
        }
        // x 方向的极值点
        if (cx3 == 0.0F && cx2 != 0.0F) {
            float solv = -cx1 / cx2Multi2;
            if (solv >= 0.0F && solv <= 1.0F) {
                jsolvs.add(new Point2D.Float(cx3 * solv * solv * solv + cx2 * solv * solv + cx1 * solv + cx0,
                        cy3 * solv * solv * solv + cy2 * solv * solv + cy1 * solv + cy0));
            }
        } else if (cx3 != 0.0F || cx2 != 0.0F) {
            if (delta_x > 0.0F) {
                float solv = (float) ((-cx2Multi2 + Math.sqrt(delta_x)) / (2.0F * cx3Multi3));
                float solv2 = (float) ((-cx2Multi2 - Math.sqrt(delta_x)) / (2.0F * cx3Multi3));
                if (solv >= 0.0F && solv <= 1.0F) {
                    jsolvs.add(new Point2D.Float(cx3 * solv * solv * solv + cx2 * solv * solv + cx1 * solv + cx0,
                            cy3 * solv * solv * solv + cy2 * solv * solv + cy1 * solv + cy0));
                }
                if (solv2 >= 0.0F && solv2 <= 1.0F) {
                    jsolvs.add(new Point2D.Float(cx3 * solv2 * solv2 * solv2 + cx2 * solv2 * solv2 + cx1 * solv2 + cx0,
                            cy3 * solv2 * solv2 * solv2 + cy2 * solv2 * solv2 + cy1 * solv2 + cy0));
                }
            } else if (delta_x == 0.0F) {
                float solv = -cx2Multi2 / (2.0F * cx3Multi3);
                if (solv >= 0.0F && solv <= 1.0F) {
                    jsolvs.add(new Point2D.Float(cx3 * solv * solv * solv + cx2 * solv * solv + cx1 * solv + cx0,
                            cy3 * solv * solv * solv + cy2 * solv * solv + cy1 * solv + cy0));
                }
            }
        }
        float minx = ctlpoints[0];
        float maxx = ctlpoints[0];
        float miny = ctlpoints[1];
        float maxy = ctlpoints[1];
        for (Point2D.Float sp : jsolvs) {
            if (sp.getX() > maxx) {
                maxx = (float) sp.getX();
            }
            if (sp.getX() < minx) {
                minx = (float) sp.getX();
            }
            if (sp.getY() > maxy) {
                maxy = (float) sp.getY();
            }
            if (sp.getY() < miny) {
                miny = (float) sp.getY();
            }
        }
        return new Rectangle2D.Float(minx, miny, maxx - minx, maxy - miny);
    }

    /**
     * 判断两个矩形是否重叠
     */
    public static boolean rectsOverlap(Rectangle2D.Float rtA, Rectangle2D.Float rtB) {
        float dx = (float) Math.abs(rtA.getX() - rtB.getX());
        boolean OVERLAPX = rtA.getX() > rtB.getX() ? dx < rtB.getWidth() : dx < rtA.getWidth();
        float dy = (float) Math.abs(rtA.getY() - rtB.getY());
        boolean OVERLAPY = rtA.getY() > rtB.getY() ? dy < rtB.getHeight() : dy < rtA.getHeight();
        if (OVERLAPX && OVERLAPY) {
            return true;
        }
        return false;
    }

    /**
     * 判断形状是否只有一个子路径
     */
    public static boolean isSingleSubpath(Shape shape) {
        int cnt = 0;
        PathIterator pi = shape.getPathIterator(null);
        while (!pi.isDone()) {
            switch (pi.currentSegment(softQuadraticToCubic)) {
                case PathIterator.SEG_MOVETO:
                    if (++cnt > 1) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
            pi.next();
        }
        return true;
    }

    /**
     * 在参数 t 处用 de Casteljau 算法把三次曲线分为两段。
     *
     * @param search 不为 null 时用作分割点
     * @return {前段, 后段}
     */
    public static float[][] subdivideAt(float[] orata, float t, float[] search) {
        float x1 = orata[2] - t * (orata[2] - orata[4]);
        float y1 = orata[3] - t * (orata[3] - orata[5]);
        float x2 = orata[0] - t * (orata[0] - orata[2]);
        float y2 = orata[1] - t * (orata[1] - orata[3]);
        float x3 = x2 - t * (x2 - x1);
        float y3 = y2 - t * (y2 - y1);
        float x4 = orata[4] - t * (orata[4] - orata[6]);
        float y4 = orata[5] - t * (orata[5] - orata[7]);
        float x5 = x1 - t * (x1 - x4);
        float y5 = y1 - t * (y1 - y4);
        float x6 = search != null ? search[0] : x3 - t * (x3 - x5);
        float y6 = search != null ? search[1] : y3 - t * (y3 - y5);
        float[] left = {orata[0], orata[1], x2, y2, x3, y3, x6, y6};
        float[] right = {x6, y6, x5, y5, x4, y4, orata[6], orata[7]};
        return new float[][]{left, right};
    }

    /**
     * 取曲线在 t1 之后部分的前 t2 段。
     */
    public float[] subdivideRange(float[] ctl, float t1, float t2) {
        return subdivideAt(subdivideAt(ctl, t1, null)[1], t2, null)[0];
    }

    /**
     * 按升序的参数列表把曲线切分为多段。
     *
     * @param ctl 曲线控制点
     * @param paramList 参数列表
     * @param hashParmtPt 参数到分割点的映射
     * @return 切分后的曲线段
     */
    public static float[][] splitAtParams(float[] ctl, float[] paramList, HashMap hashParmtPt) {
        float[][] mR = new float[paramList.length + 1][];
        int crv = 0;
        float preP = 1.0F;
        float tP = 0.0F;
        float[] pCurve = ctl;
        int size = paramList.length;
        for (int j = 0; j < size && preP != 0.0F; j++) {
            if (paramList[j] == paramList[j] && paramList[j] != 0.0F) {
                if (paramList[j] != 1.0F) {
                    float[] tr = (float[]) hashParmtPt.get(paramList[j]);
                    // 换算为剩余曲线上的参数
                    float[][] mPba = subdivideAt(pCurve, (paramList[j] - tP) / preP, tr);
                    mR[crv] = mPba[0];
                    crv++;
                    pCurve = mPba[1];
                    preP = 1.0F - paramList[j];
                } else {
                    mR[crv] = pCurve;
                    crv++;
                    preP = 0.0F;
                }
                tP = paramList[j];
            } else {
                crv++;
            }
        }
        if (tP != 1.0F) {
            mR[crv] = pCurve;
        }
        return mR;
    }

    /**
     * 按点 curve2 在曲线 curve 上的参数切分曲线。
     */
    public static float[][] splitByIntersections(float[] curve, float[] curve2) {
        float[] parm2 = findCurveIntersections(curve, curve2);
        if (parm2 != null) {
            HashMap hashParmtPt = new HashMap<>();
            for (int i = 0; i < parm2.length; i++) {
                if (parm2[i] != parm2[i]) {
                    hashParmtPt.put(parm2[i], curve2);
                }
            }
            return splitAtParams(curve, parm2, hashParmtPt);
        }
        return null;
    }

    /**
     * 计算形状的矩形范围；含三次曲线时按曲线的极值点计算。
     */
    public static Rectangle2D boundsOf(Shape shape) {
        if (shape == null) {
            return null;
        }
        ArrayList<Integer> line_type = new ArrayList<>();
        float[] points = ObjectFilters.getPathData(shape, null, line_type);
        int[] type = line_type.stream().mapToInt(Integer::intValue).toArray();
        int p = 0;
        boolean containsCure = false;
        ArrayList<Point2D.Double> jsolvs = new ArrayList<>();
        int length = type.length;
        for (int i = 0; i < length; i++) {
            switch (type[i]) {
                case PathIterator.SEG_MOVETO:
                case PathIterator.SEG_LINETO:
                    jsolvs.add(new Point2D.Double(points[p], points[p + 1]));
                    p += 2;
                    break;
                case PathIterator.SEG_QUADTO:
                    jsolvs.add(new Point2D.Double(points[p], points[p + 1]));
                    jsolvs.add(new Point2D.Double(points[p + 2], points[p + 3]));
                    p += 4;
                    break;
                case PathIterator.SEG_CUBICTO:
                    containsCure = true;
                    jsolvs.addAll(cubicExtremaPoints(new Point2D.Double(points[p - 2], points[p - 1]),
                            new Point2D.Double(points[p], points[p + 1]),
                            new Point2D.Double(points[p + 2], points[p + 3]),
                            new Point2D.Double(points[p + 4], points[p + 5])));
                    p += 6;
                    break;
                default:
                    break;
            }
        }
        if (containsCure) {
            GeneralPath gp = new GeneralPath();
            gp.moveTo(points[0], points[1]);
            for (Point2D.Double pJ : jsolvs) {
                gp.lineTo(pJ.getX(), pJ.getY());
            }
            gp.closePath();
            return gp.getBounds2D();
        }
        return shape.getBounds2D();
    }

    /**
     * 求三次曲线在 x、y 方向的极值点，最后加上终点。
     */
    private static ArrayList cubicExtremaPoints(Point2D.Double p1, Point2D.Double p2, Point2D.Double p3, Point2D.Double p4) {
        double cy3 = p4.getY() - 3.0 * p3.getY() + 3.0 * p2.getY() - p1.getY();
        double cy2 = 3.0 * p3.getY() - 6.0 * p2.getY() + 3.0 * p1.getY();
        double cy1 = 3.0 * p2.getY() - 3.0 * p1.getY();
        double cy0 = p1.getY();
        double cx3 = p4.getX() - 3.0 * p3.getX() + 3.0 * p2.getX() - p1.getX();
        double cx2 = 3.0 * p3.getX() - 6.0 * p2.getX() + 3.0 * p1.getX();
        double cx1 = 3.0 * p2.getX() - 3.0 * p1.getX();
        double cx0 = p1.getX();
        double cy3Multi3 = 3.0 * cy3;
        double cy2Multi2 = 2.0 * cy2;
        double cx3Multi3 = 3.0 * cx3;
        double cx2Multi2 = 2.0 * cx2;
        double delta_y = cy2Multi2 * cy2Multi2 - 4.0 * cy3Multi3 * cy1;
        double delta_x = cx2Multi2 * cx2Multi2 - 4.0 * cx3Multi3 * cx1;
        double tyMax = Double.NaN;
        double txMax = Double.NaN;
        ArrayList jsolvs = new ArrayList<>();
        if (delta_y > 0.0) {
            double t1 = (-cy2Multi2 + Math.sqrt(delta_y)) / (2.0 * cy3Multi3);
            double t2 = (-cy2Multi2 - Math.sqrt(delta_y)) / (2.0 * cy3Multi3);
            if (t1 >= 0.0 && t1 <= 1.0) {
                jsolvs.add(new Point2D.Double(cx3 * t1 * t1 * t1 + cx2 * t1 * t1 + cx1 * t1 + cx0,
                        cy3 * t1 * t1 * t1 + cy2 * t1 * t1 + cy1 * t1 + cy0));
            }
            if (t2 >= 0.0 && t2 <= 1.0) {
                jsolvs.add(new Point2D.Double(cx3 * t2 * t2 * t2 + cx2 * t2 * t2 + cx1 * t2 + cx0,
                        cy3 * t2 * t2 * t2 + cy2 * t2 * t2 + cy1 * t2 + cy0));
            }
        } else if (delta_y == 0.0) {
            double t1 = -cy2Multi2 / (2.0 * cy3Multi3);
            if (t1 >= 0.0 && t1 <= 1.0) {
                jsolvs.add(new Point2D.Double(cx3 * t1 * t1 * t1 + cx2 * t1 * t1 + cx1 * t1 + cx0,
                        cy3 * t1 * t1 * t1 + cy2 * t1 * t1 + cy1 * t1 + cy0));
            }
        }
        if (delta_x > 0.0) {
            double t1 = (-cx2Multi2 + Math.sqrt(delta_x)) / (2.0 * cx3Multi3);
            double t2 = (-cx2Multi2 - Math.sqrt(delta_x)) / (2.0 * cx3Multi3);
            if (t1 >= 0.0 && t1 <= 1.0) {
                jsolvs.add(new Point2D.Double(cx3 * t1 * t1 * t1 + cx2 * t1 * t1 + cx1 * t1 + cx0,
                        cy3 * t1 * t1 * t1 + cy2 * t1 * t1 + cy1 * t1 + cy0));
            }
            if (t2 >= 0.0 && t2 <= 1.0) {
                jsolvs.add(new Point2D.Double(cx3 * t2 * t2 * t2 + cx2 * t2 * t2 + cx1 * t2 + cx0,
                        cy3 * t2 * t2 * t2 + cy2 * t2 * t2 + cy1 * t2 + cy0));
            }
        } else if (delta_x == 0.0) {
            double t1 = -cx2Multi2 / (2.0 * cx3Multi3);
            if (t1 >= 0.0 && t1 <= 1.0) {
                jsolvs.add(new Point2D.Double(cx3 * t1 * t1 * t1 + cx2 * t1 * t1 + cx1 * t1 + cx0,
                        cy3 * t1 * t1 * t1 + cy2 * t1 * t1 + cy1 * t1 + cy0));
            }
        }
        jsolvs.add(p4);
        return jsolvs;
    }

    /**
     * 求一元三次方程 z1*t^3 + z2*t^2 + z3*t + z4 = 0 的实根（盛金公式），
     * 无效的根为 NaN。
     */
    public static float[] solveCubic(float z1, float z2, float z3, float z4) {
        float r1 = Float.NaN;
        float r2 = Float.NaN;
        float r3 = Float.NaN;
        if (z1 == 0.0F && z2 == 0.0F) {
            if (Math.abs(z4) < 1e-14) {
                z4 = 0.0F;
            }
            if (Math.abs(z3) < 1e-14) {
                z3 = 0.0F;
            }
            r1 = -1.0F * z4 / z3;
        } else if (z1 == 0.0F && z2 != 0.0F) {
            if (Math.abs(z3) < 1e-14) {
                z3 = 0.0F;
            }
            if (Math.abs(z2) < 1e-14) {
                z2 = 0.0F;
            }
            if (Math.abs(z4) < 1e-14) {
                z4 = 0.0F;
            }
            float delta = z3 * z3 - 4.0F * z2 * z4;
            if (Math.abs(delta) < 1e-14) {
                delta = 0.0F;
            }
            if (delta == 0.0F) {
                r1 = r2 = -1.0F * z3 / 2.0F / z2;
            } else if (delta > 0.0F) {
                r1 = (float) ((-1.0F * z3 + Math.sqrt(delta)) / 2.0 / z2);
                r2 = (float) ((-1.0F * z3 - Math.sqrt(delta)) / 2.0 / z2);
            }
        } else {
            float p = z2 * z2 - 3.0F * z1 * z3;
            if (Math.abs(p) < 1e-14) {
                p = 0.0F;
            }
            float q = z2 * z3 - 9.0F * z1 * z4;
            if (Math.abs(q) < 1e-14) {
                q = 0.0F;
            }
            float s = z3 * z3 - 3.0F * z2 * z4;
            if (Math.abs(s) < 1e-14) {
                s = 0.0F;
            }
            float delta = q * q - 4.0F * p * s;
            if (Math.abs(delta) < 1e-14) {
                delta = 0.0F;
            }
            if (p == 0.0F && q == 0.0F) {
                r1 = -1.0F * z2 / (3.0F * z1);
                r2 = r1;
                r3 = r1;
            }
            if (delta > 0.0F) {
                float Y1 = (float) (p * z2 + 1.5 * z1 * (-1.0F * q + Math.sqrt(delta)));
                float Y2 = (float) (p * z2 + 1.5 * z1 * (-1.0F * q - Math.sqrt(delta)));
                r1 = (float) ((-1.0 * z2 - ((float) cubeRoot(Y1) + (float) cubeRoot(Y2))) / (3.0 * z1));
            }
            if (delta == 0.0F && p != 0.0F && q != 0.0F) {
                float k = Math.round((z2 * z3 - 9.0F * z1 * z4) / (z2 * z2 - 3.0F * z1 * z3));
                r1 = (float) (-1.0 * z2 / z1 + k);
                r2 = (float) (-0.5 * k);
                r3 = r2;
            }
            if (delta < 0.0F) {
                float t = (float) Math.sqrt(p);
                float o = (float) Math.acos((float) ((p * z2 - 1.5 * z1 * q) / (p * t)));
                float cosO = (float) Math.cos(o / 3.0F);
                float sinO = (float) (Math.sqrt(3.0) * Math.sin(o / 3.0F));
                r1 = (-1.0F * z2 - 2.0F * t * cosO) / (3.0F * z1);
                r2 = (-1.0F * z2 + t * (cosO + sinO)) / (3.0F * z1);
                r3 = (-1.0F * z2 + t * (cosO - sinO)) / (3.0F * z1);
            }
        }
        return new float[]{r1, r2, r3};
    }

    /**
     * 计算实数的立方根。
     */
    public static double cubeRoot(double i) {
        if (i < 0.0) {
            return -Math.pow(-i, 0.3333333333333333);
        }
        if (i == 0.0) {
            return 0.0;
        }
        return Math.pow(i, 0.3333333333333333);
    }

    /**
     * 标记指定范围内链接到所选对象之一的字符位置。
     */
    private void markOverlaps(CommentManager cm, ISolidObject[] mods, DocumentModel doc, long start, long end) {
        Document2 docRef = doc.getOwner().getDocument();
        AppContext2 ac = doc.getAppContext();
        String nDsn = docRef.getTitle();
        AttrStyleManager asm = (AttrStyleManager) doc.getEditor();
        long pos = start;
        while (pos <= end) {
            TextRun tr = doc.getLeafElement(pos);
            int aId = asm.getLinkId(tr.getCellRef());
            if (aId > 0) {
                Object linkObj = doc.getOwner().getObject(79, aId);
                if (linkObj != null && linkObj instanceof LinkRange) {
                    LinkRange lr = (LinkRange) linkObj;
                    boolean find = false;
                    if (nDsn.equals(lr.getDocName())) {
                        ViewHandle vh = docRef.getLinkManager().find(lr, true);
                        if (vh == null || !(vh instanceof CellLink)) {
                            pos += tr.getLength(doc);
                            continue;
                        }
                        CellLink h = (CellLink) vh;
                        int id = h.getObjectId();
                        if (id >= 0) {
                            ISolidObject so = ClipUtils.findObject(h.getSheet(), h.getPage(), id, ac);
                            if (so != null && so.getApplicationType() == 2) {
                                for (ISolidObject mSo : mods) {
                                    if (mSo.getObjectID() == id) {
                                        find = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (find) {
                        cm.mark(pos);
                    }
                }
            }
            pos += tr.getLength(doc);
        }
    }

    /**
     * 从形状集合中过滤出可参与组合的形状。
     *
     * @return 可参与组合的形状，没有时返回 null
     */
    public static ISolidObject[] filterApplicable(ISolidObject[] mods) {
        if (mods != null && mods.length != 0) {
            ArrayList list = new ArrayList<>();
            int length = mods.length;
            for (int i = 0; i < length; i++) {
                if (isApplicable(mods[i])) {
                    list.add(mods[i]);
                }
            }
            int count = list.size();
            if (count > 0) {
                return (ISolidObject[]) list.toArray(new ISolidObject[count]);
            }
            return null;
        }
        return null;
    }

    /**
     * 检查是否至少有两个形状且每个都可参与组合。
     */
    public static boolean allApplicable(ISolidObject[] mods) {
        if (mods != null && mods.length >= 2) {
            for (ISolidObject mod : mods) {
                if (!isApplicable(mod)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 检查单个形状是否可参与组合操作。
     */
    public static boolean isApplicable(ISolidObject mod) {
        // 子形状不能参与组合
        if (mod.getParentObject() != null) {
            return false;
        }
        int appType = mod.getObjectType();
        if (appType != 0 && appType != 7 && appType != 36) {
            if (appType == 1) {
                int shape = mod.getShapeType();
                if (ShapeTypes.isPathShape(mod)) {
                    if (shape != 20 && !ObjectRenderUtil.isConnectorType(shape, false)) {
                        CurveLine path = (CurveLine) mod.getShapeByPointer();
                        if (!path.isEmptyPath() && !path.isSinglePoint()) {
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
                return true;
            }
            if (appType == 11) {
                return true;
            }
            return false;
        }
        return !mod.isPGFreeTable();
    }

    /**
     * 检查选中形状中是否存在被链接的内容。
     */
    public static boolean hasReferencedContent(ISolidObject[] mods) {
        if (mods != null && mods.length > 0) {
            for (ISolidObject mod : mods) {
                if (mod.getCellObjectSheet().getValue(mod.getLinkRow(), mod.getLinkCol()) instanceof ViewHandle) {
                    return true;
                }
                SolidContentInterface co = mod.getDataByPointer();
                if (co instanceof TextContent) {
                    TextContent tc = (TextContent) co;
                    DocumentModel doc = tc.getEditor().getDocument();
                    if (hasSpecialCell(doc, tc.getContent().getStart(doc), tc.getContent().getEnd(doc))) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 检查指定范围内是否有带链接的字符。
     */
    private static boolean hasSpecialCell(DocumentModel doc, long start, long end) {
        AttrStyleManager asm = (AttrStyleManager) doc.getEditor();
        TextRun tr;
        for (long pos = start; pos <= end; pos += tr.getLength(doc)) {
            tr = doc.getLeafElement(pos);
            if (asm.getLinkId(tr.getCellRef()) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据操作类型获取描述名称。
     */
    public static String getOperationName(int operation) {
        switch (operation) {
            case OP_UNION:
                return "结合形状";
            case OP_XOR:
                return "组合形状";
            case OP_SUBTRACT:
                return "拆分形状";
            case OP_INTERSECT:
                return "相交形状";
            default:
                return "剪除形状";
        }
    }

    /**
     * 释放全部资源并将单例实例置为 null。
     */
    public void release() {
        if (INSTANCE != null) {
            INSTANCE.mediator = null;
            INSTANCE.accumArea = null;
            INSTANCE.cachedShapes = null;
            INSTANCE = null;
        }
    }
}
