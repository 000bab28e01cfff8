package app.chart.data;

import app.element.model.Chart;
import app.element.model.ChartFrame;
import app.element.model.ChartWall;
import app.element.model.PlotArea;
import app.graphics.texture.Texture;
import app.library.image.ImageStore;
import app.office.format.FormatKit;
import game.commonkit.ChartAttrKit;
import game.commonkit.ColorKit;
import game.commonkit.FillKit;
import game.commonkit.TextureKit;
import emo.doors.AttrBuilder;
import emo.doors.AttrUtil;
import emo.doors.AttributeManager;
import emo.doors.DataObject;
import emo.doors.Picture;
import emo.doors.Sheet;
import emo.system.SystemDirs;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;

public class ChartUtil {

    /**
     * 按映射表把源对象的样式索引复制到目标对象上
     */
    public static void copyStyles(Sheet source, int sourceIndex, Sheet target, int targetIndex, HashMap styleMap) {
        if (source != null && target != null) {
            Object[] sourceObjects = source.getObjects(sourceIndex);
            Object[] targetObjects = target.getObjects(targetIndex);
            if (sourceObjects != null && targetObjects != null) {
                int[] noteIds = getNoteIds(source, sourceIndex);
                if (noteIds != null && noteIds.length > 0) {
                    int length = noteIds.length;
                    for (int k = 0; k < length; k++) {
                        // styleMap values must be Integer. The casts below fail on any other type,
                        // and ids with no entry are skipped.
                        Object style = styleMap.get(makeKey(786432, noteIds[k]));
                        if (style != null) {
                            DataObject entry = (DataObject) getEntry(target, targetIndex, 786432, noteIds[k]);
                            if (entry != null) {
                                entry.setAttrIndex(AttrUtil.withAttr(entry.getAttrIndex(), 32764, (Integer) style, false));
                            }
                        }
                    }
                }
                int[] seriesIds = collectIds(source, sourceIndex, 327680, true);
                if (seriesIds != null && seriesIds.length > 0) {
                    int length = seriesIds.length;
                    for (int k = 0; k < length; k++) {
                        Object style = styleMap.get(makeKey(327680, seriesIds[k]));
                        if (style != null) {
                            getStyleIds(target, targetIndex);
                            DataObject entry = (DataObject) getEntry(target, targetIndex, 327680, seriesIds[k]);
                            if (entry != null) {
                                entry.setAttrIndex(AttrUtil.withAttr(entry.getAttrIndex(), 32765, (Integer) style, false));
                            }
                        }
                    }
                }
                int[] objectIds = collectIds(source, sourceIndex, 851968, true);
                if (objectIds != null && objectIds.length > 0) {
                    int length = objectIds.length;
                    for (int k = 0; k < length; k++) {
                        Object style = styleMap.get(makeKey(851968, objectIds[k]));
                        if (style != null) {
                            // The style value is an index into shared objects of type 74, which is
                            // stored on the target under the same id.
                            DataObject shared = (DataObject) target.getSharedObject(74, (Integer) style);
                            setObjectValue(target, targetIndex, 851968, objectIds[k], shared);
                        }
                    }
                    return;
                }
                return;
            }
            return;
        }
    }

    public static Long makeKey(int category, int id) {
        // Category goes in the high 32 bits and id in the low ones. Example: makeKey(327680, 5) is
        // 327680 * 2^32 + 5. The id is sign-extended before the add, so a negative id lowers the
        // high part by one.
        return ((long) category << 32) + id;
    }

    /**
     * 按参数修改格式属性，返回新的属性索引
     */
    public static int applyStyle(Sheet sheet, int index, int category, int subIndex, Object[] values) {
        AttributeManager attrs = sheet.getBook().getAttributeManager();
        int childIndex = index;
        Chart chart = (Chart) sheet.getObjects(index)[0];
        if (chart == null) {
            return -1;
        }
        // Category 196608 is the chart itself, so childIndex stays equal to index.
        if (category != 196608) {
            childIndex = ChartAttrKit.getChildIndex(sheet, index, category);
        }
        int type;
        DataObject target;
        int attr;
        int oldAttr;
        switch (category) {
            case 196608:
                {
                    type = 268435481;
                    sheet.getObjects(childIndex);
                    target = chart;
                    attr = ChartAttrKit.getAttr(sheet, index, category, 21);
                    oldAttr = attr;
                    break;
                }
            case 262144:
                // Integer.MAX_VALUE or -1 means there is no frame yet. One is added and linked to
                // the chart through attribute 16199 before it is read on the next lines.
                if (childIndex == Integer.MAX_VALUE || childIndex == -1) {
                    ChartFrame frame = new ChartFrame();
                    childIndex = sheet.addObjects(new DataObject[]{frame});
                    chart.setAttrIndex(AttrUtil.withAttr(chart.getAttrIndex(), 16199, childIndex, false));
                }
                type = 268435481;
                target = (ChartFrame) sheet.getObjects(childIndex)[0];
                attr = ChartAttrKit.getAttr(sheet, index, category, 21);
                oldAttr = attr;
                break;
            default:
                return -1;
        }
        int kind = (Integer) values[0];
        // Any non-negative kind first sets attribute -445 to 0, before the kind itself is written.
        if (kind >= 0) {
            attr = attrs.setInt(type, attr, -445, 0);
        }
        boolean automatic = false;
        if (kind != -1) {
            int currentKind = FormatKit.getKind(attrs, type, attr);
            // Kind 1000 keeps a positive current kind and marks it automatic. Otherwise kind 1 is
            // used.
            if (kind == 1000) {
                automatic = currentKind > 0;
                kind = automatic ? currentKind : 1;
            }
            attr = FormatKit.setKind(attrs, type, attr, kind);
        }
        if (kind != 0) {
            Color color = (Color) values[1];
            if (color != null) {
                attr = FormatKit.setColor(attrs, type, attr, color);
                float[] settings = (float[]) values[2];
                // The texture index comes only from a tenth element. Shorter arrays give -1, and
                // the texture attributes -441 and 193 then go through applyAttrValue instead.
                int textureIndex = settings.length >= 10 ? (int) settings[9] : -1;
                if (textureIndex >= 0) {
                    Texture texture = (Texture) values[3];
                    int textureAttr = attrs.setInt(type, attr, -441, textureIndex);
                    if (texture != null) {
                        attr = attrs.setInt(type, textureAttr, 193, attrs.register(texture, 536870986));
                    } else {
                        attr = attrs.setInt(type, textureAttr, 193, -1);
                    }
                } else {
                    applyAttrValue(sheet, target, chart, index, true, 268435493, 0, type, -441, childIndex, 16199);
                    applyAttrValue(sheet, target, chart, index, true, 268435493, 0, type, 193, childIndex, 16199);
                }
            }
            float[] settings = (float[]) values[2];
            if (settings != null) {
                float pattern = settings[0];
                float widthPercent = settings[1];
                float width = settings[2];
                float lengthRatio = settings[3];
                float offsetX = settings[4];
                float offsetY = settings[5];
                float transparency = settings[6];
                float blur = settings[7];
                float angle = settings[8];
                // An automatic kind keeps its pattern, offsets and length ratio, so NaN makes the
                // checks below skip them.
                if (automatic) {
                    offsetY = Float.NaN;
                    offsetX = Float.NaN;
                    lengthRatio = Float.NaN;
                    pattern = Float.NaN;
                }
                // NaN 表示不修改该项
                if (pattern == pattern) {
                    attr = FormatKit.setPattern(attrs, type, attr, (int) pattern);
                }
                if (widthPercent == widthPercent) {
                    attr = FormatKit.setWidthPercent(attrs, type, attr, (int) widthPercent);
                }
                if (transparency == transparency) {
                    attr = FormatKit.setTransparency(attrs, type, attr, transparency);
                }
                if (blur == blur) {
                    attr = FormatKit.setBlur(attrs, type, attr, blur);
                }
                if (angle == angle) {
                    attr = FormatKit.setAngle(attrs, type, attr, angle);
                }
                if (kind == 1) {
                    if (width == width) {
                        float oldWidth = FormatKit.getWidth(attrs, type, attr);
                        // A zero old width becomes 1 so the ratio in the next lines never divides
                        // by zero.
                        if (oldWidth == 0.0F) {
                            oldWidth = 1.0F;
                        }
                        int widthAttr = FormatKit.setWidth(attrs, type, attr, width);
                        // With no ratio given, length keeps its old ratio to width. Example: old
                        // width 2, length 6, new width 4 gives 6 / 2 * 4 = 12. The length is read
                        // from widthAttr, after the new width is set.
                        attr = FormatKit.setLength(attrs, type, widthAttr, (lengthRatio != lengthRatio ? FormatKit.getLength(attrs, type, widthAttr) / oldWidth : lengthRatio) * width);
                    }
                    if (offsetX == offsetX) {
                        attr = FormatKit.setOffsetX(attrs, type, attr, offsetX);
                    }
                    if (offsetY == offsetY) {
                        attr = FormatKit.setOffsetY(attrs, type, attr, offsetY);
                    }
                }
            }
        } else {
            // Kind 0 resets length to 1 and both offsets to 0, whatever values holds.
            attr = FormatKit.setOffsetY(attrs, type, FormatKit.setOffsetX(attrs, type, FormatKit.setLength(attrs, type, attr, 1.0F), 0.0F), 0.0F);
        }
        // The new attribute replaces oldAttr within this sheet, and that result is what gets
        // stored on the chart.
        int result = attrs.replace(type, oldAttr, sheet.getSheetIndex(), type, attr, sheet.getSheetIndex());
        ChartAttrKit.setAttr(sheet, index, category, 21, result);
        return result;
    }

    /**
     * 读取格式属性，结构与 applyStyle 的参数对应
     */
    public static Object[] readStyle(Sheet sheet, int index, int category, int subIndex) {
        // Kind 2000 marks an unread style. All floats start as NaN so callers can tell which parts
        // are unset.
        int kind = 2000;
        int endType = -1;
        int colorIndex = -1;
        Color color = null;
        float pattern = Float.NaN;
        float widthPercent = Float.NaN;
        float transparency = Float.NaN;
        float blur = Float.NaN;
        float angle = Float.NaN;
        Texture texture = null;
        float width = Float.NaN;
        float length = Float.NaN;
        float offsetX = Float.NaN;
        float offsetY = Float.NaN;
        Object entry = getEntry(sheet, index, category, subIndex);
        // Layout: kind, color, [pattern, widthPercent, transparency, blur, angle, colorIndex],
        // texture, end type, [width, length, offsetX, offsetY].
        Object[] defaults = {kind, color, new float[]{pattern, widthPercent, transparency, blur, angle, colorIndex}, texture, endType, new float[]{width, length, offsetX, offsetY}};
        if (entry == null) {
            return defaults;
        }
        AttributeManager attrs = sheet.getBook().getAttributeManager();
        int attr = ChartAttrKit.getAttr(sheet, index, category, 21);
        if (attr == -1) {
            return defaults;
        }
        int type = 268435481;
        int currentKind = FormatKit.getKind(attrs, type, attr);
        int currentEndType = FormatKit.getEndType(attrs, type, attr);
        // A stored kind of 0 also returns the defaults, which carry kind 2000, not 0.
        if (currentKind == 0) {
            return defaults;
        }
        if (currentKind != 2000) {
            colorIndex = FormatKit.getColorIndex(attrs, type, attr);
            // Only the low 16 bits are range-checked for non-negative indexes. Example: 0x10005
            // becomes 5 and selects a texture. The full colorIndex is still what gets returned.
            int shortIndex = colorIndex >= 0 ? (int) (short) colorIndex : colorIndex;
            if (shortIndex >= 0 && shortIndex <= 11) {
                texture = TextureKit.getTexture(attrs, type, attr);
            } else {
                color = ColorKit.toColor(FormatKit.getColor(attrs, type, attr), 0);
            }
            pattern = FormatKit.getPattern(attrs, type, attr);
            // An undefined pattern is reported as NaN, the same as unset.
            if (!AttrUtil.isDefined((int) pattern)) {
                pattern = Float.NaN;
            }
            width = FormatKit.getWidth(attrs, type, attr);
            length = FormatKit.getLength(attrs, type, attr);
            offsetX = FormatKit.getOffsetX(attrs, type, attr);
            offsetY = FormatKit.getOffsetY(attrs, type, attr);
            float currentWidth = width;
            transparency = FormatKit.getTransparency(attrs, type, attr);
            blur = FormatKit.getBlur(attrs, type, attr);
            angle = FormatKit.getAngle(attrs, type, attr);
            if (currentWidth == currentWidth) {
                // Width is scaled to a percentage. Example: 0.5 gives 50.
                widthPercent = currentWidth * 100.0F;
            }
        }
        return new Object[]{currentKind, color, new float[]{pattern, widthPercent, transparency, blur, angle, colorIndex}, texture, currentEndType, new float[]{width, length, offsetX, offsetY}};
    }

    /**
     * 按参数修改图片或纹理填充，返回新的属性索引
     */
    public static int applyPictureStyle(Sheet sheet, int index, int category, int subIndex, Object[] values, boolean reload) {
        AttributeManager attrs = sheet.getBook().getAttributeManager();
        int childIndex = index;
        Chart chart = (Chart) sheet.getObjects(index)[0];
        if (chart == null) {
            return -1;
        }
        if (category != 196608) {
            childIndex = ChartAttrKit.getChildIndex(sheet, index, category);
        }
        int type;
        int attrKey;
        int fillAttr;
        switch (category) {
            case 327680:
                // A missing plot area is created and linked through attribute 16205. Category
                // 655360 does the same for the wall through 16203.
                if (childIndex == Integer.MAX_VALUE || childIndex == -1) {
                    PlotArea area = new PlotArea();
                    int added = sheet.addObjects(new DataObject[]{area});
                    chart.setAttrIndex(AttrUtil.withAttr(chart.getAttrIndex(), 16205, added, false));
                }
                type = 268435479;
                attrKey = 68;
                fillAttr = ChartAttrKit.getSeriesAttr(sheet, index, category, subIndex, attrKey);
                break;
            case 655360:
                if (childIndex == Integer.MAX_VALUE || childIndex == -1) {
                    ChartWall wall = new ChartWall();
                    int added = sheet.addObjects(new DataObject[]{wall});
                    chart.setAttrIndex(AttrUtil.withAttr(chart.getAttrIndex(), 16203, added, false));
                }
                type = 268435479;
                attrKey = 66;
                fillAttr = ChartAttrKit.getSeriesAttr(sheet, index, category, subIndex, attrKey);
                break;
            default:
                return -1;
        }
        if (values[0] != null) {
            Object[] fill = (Object[]) values[0];
            boolean useTexture = (Boolean) fill[0];
            int textureIndex = (Integer) fill[1];
            String texturePath = (String) fill[2];
            String picturePath = (String) fill[3];
            boolean keepCurrent = (Boolean) fill[5];
            // For plot areas being reloaded, the current fill overrides the arguments. The checks
            // run in order, so a picture path wins over a texture path, which wins over a built-in
            // index.
            if (category == 327680 && !keepCurrent && reload) {
                textureIndex = FillKit.getTextureIndex(attrs, 268435479, fillAttr);
                if (textureIndex >= 0 && textureIndex <= 32) {
                    useTexture = true;
                }
                Picture texturePicture = FillKit.getTexturePicture(attrs, 268435479, fillAttr);
                if (texturePicture != null) {
                    texturePath = texturePicture.getPicturePath();
                } else {
                    texturePath = null;
                }
                if (texturePath != null) {
                    useTexture = true;
                    textureIndex = -1;
                }
                Picture picture = FillKit.getPicture(attrs, 268435479, fillAttr);
                if (picture != null) {
                    picturePath = picture.getPicturePath();
                } else {
                    picturePath = null;
                }
                if (picturePath != null) {
                    useTexture = false;
                    // 800 marks a picture, not a texture.
                    textureIndex = 800;
                }
            }
            int mode = (Integer) fill[4];
            String chosenPath = useTexture ? texturePath : picturePath;
            // Mode 0 always takes the picture branch. Mode -1 takes it only when a picture path
            // exists with no texture. Other modes change the fill only for mode 1, mode 2 or a
            // texture.
            if (mode != 0 && (mode != -1 || useTexture || texturePath != null || picturePath == null)) {
                if (mode == 1 || mode == 2 || useTexture) {
                    // A negative index becomes 800, so a path is then always taken from the
                    // arguments.
                    if (textureIndex < 0) {
                        textureIndex = 800;
                    }
                    String path = null;
                    // 0 到 32 为内置纹理，不需要路径
                    if (textureIndex < 0 || textureIndex > 32) {
                        path = useTexture ? texturePath : picturePath;
                    }
                    // A null or empty path falls back to the preset texture fill for the index.
                    if (path != null && !path.equals("")) {
                        fillAttr = FillKit.createTextureFill(attrs, type, -1, textureIndex, "", path, 0);
                    } else {
                        fillAttr = FillKit.createPresetTextureFill(attrs, type, -1, textureIndex, "", 0);
                    }
                }
            } else {
                String path;
                if (useTexture) {
                    // A built-in texture is written to a time-named PNG in directory 6. Its
                    // resource is 1170 plus the index, for example 1170 + 3 = 1173. If the save
                    // fails, path is null and a blank picture fill is made.
                    if (textureIndex >= 0 && textureIndex <= 32) {
                        // 把内置纹理图片导出到临时文件
                        path = new StringBuilder(String.valueOf(SystemDirs.getDirectory(6))).append(File.separator)
                                .append(System.currentTimeMillis()).append(".png").toString();
                        if (!ImageStore.saveBuiltIn(1170 + textureIndex, path)) {
                            path = null;
                        }
                    } else if (textureIndex == 800) {
                        path = picturePath;
                    } else {
                        path = chosenPath;
                    }
                } else {
                    path = picturePath;
                }
                int pictureAttr;
                if (path != null && !path.equals("")) {
                    pictureAttr = FillKit.createPictureFill(attrs, type, -1, path, -1, 0);
                } else {
                    pictureAttr = FillKit.createBlankPictureFill(attrs, type, -1, -1, 0);
                }
                AttrBuilder builder = attrs.newBuilder();
                // The texture index is kept on the picture fill under -220, alongside the picture.
                builder.put(-220, textureIndex);
                fillAttr = builder.build(type, pictureAttr);
            }
        }
        if (values[1] != null) {
            fillAttr = attrs.setInt(type, fillAttr, -689, (Integer) values[1]);
        }
        if (values[2] != null) {
            // Stretch values come as doubles and are narrowed to float. A NaN side is left
            // unchanged.
            double[] stretch = (double[]) values[2];
            float left = (float) stretch[0];
            float top = (float) stretch[1];
            float right = (float) stretch[2];
            float bottom = (float) stretch[3];
            if (left == left) {
                fillAttr = FillKit.setStretchLeft(attrs, type, fillAttr, left);
            }
            if (top == top) {
                fillAttr = FillKit.setStretchTop(attrs, type, fillAttr, top);
            }
            if (right == right) {
                fillAttr = FillKit.setStretchRight(attrs, type, fillAttr, right);
            }
            if (bottom == bottom) {
                fillAttr = FillKit.setStretchBottom(attrs, type, fillAttr, bottom);
            }
        }
        if (values[3] != null) {
            fillAttr = attrs.setFloat(type, fillAttr, -688, (Float) values[3]);
        }
        FillKit.setFillType(attrs, type, fillAttr, 1);
        // Attribute -210 is set to 2 on the final fill. It is then stored per series with -1 as
        // the extra index.
        int result = attrs.setInt(type, fillAttr, -210, 2);
        ChartAttrKit.setSeriesAttr(sheet, index, category, subIndex, -1, attrKey, result);
        return result;
    }
}
