/*
 * Collects static helpers for a macro layer: converting colors between a byte-swapped integer
 * form, palette indices and java.awt.Color; converting lengths between inches, centimetres,
 * millimetres, picas, points and pixels; and mapping file-type, suffix and arrow-style codes
 * between two numbering schemes. It also uploads local files over HTTP or HTTPS and returns the
 * response text, and it scales, converts and checks pictures by writing temporary files. A static
 * service table maps any key object to a service, and getListenerInfo reads listener ids back out
 * of it. Most methods are independent and stateless. The exceptions are that table and the lazily
 * created BmpReader that bmpTojpg reuses.
 */
package vba.office;

import applets.loader.IOUtils;

import game.commonkit.DlgUtility;
import game.commonkit.UnitConverter;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageOptions;
import emo.commonkit.image.ImageSaver;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.system.AppPaths;
import emo.system.ErrorLog;

import app.bridge.DocumentActions;

import app.numfmt.CellTextUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import net.sf.image4j.codec.ico.ICODecoder;

import vba.word.Application;
import vba.word.constants.YwColor;

/**
 * Has only static members and keeps no per-instance state. The shared state lives in the static
 * fields bmpReader and serviceTable.
 */
public class Utilities {
    
    /**
     * Created on the first call to bmpTojpg that has two non-null paths, and reused by every later
     * call.
     */
    private static Utilities.BmpReader bmpReader;

    static final float IN_PT = 72f; // 1Inch = 72Point
    
    static final float PI_PT = IN_PT / 6f; // 1Pica = 12Point

    public static final float CM_PT = (float)(IN_PT / 2.54d); // 1Cm = 72 / 2.54 Point

    /**
     * Screen resolution taken once from DlgUtility when the class loads. Later display changes do
     * not update it.
     */
    public static final int PIXEL = DlgUtility.screenResolution;

    /**
     * Multiplier from points to pixels, read once from DlgUtility. pixelToPoint, pointToPixel and
     * pointToFloatPixel all scale by this one value, so the three stay consistent with each other.
     */
    public static final float POINT_TO_PIXEL = DlgUtility.POINT_TO_PIXEL;
    
    /**
     * Centimetre-to-pixel factor copied from DlgUtility for callers that size things in
     * centimetres on screen.
     */
    public static final double CM_PIXEL = DlgUtility.CM_TO_PIXEL;

    public static final int MAX_PT = 1584;
    
    /**
     * Raw map shared by registerService, getService and getListenerInfo. Keys are arbitrary
     * objects, such as an application wrapper, and one key holds at most one service.
     */
    private static HashMap serviceTable = new HashMap();
    
    /**
     * Turns a one-based index into a zero-based one. Any negative input is first forced to 1, so
     * -5 returns 0, 3 returns 2 and 0 returns -1.
     */
    public static int decreaseValue(int value) {
        if (value < 0) {
            value = 1;
        }
        return value - 1;
    }
    
    public static int increaseValue(int value) {
        return value + 1;
    }
    
    /**
     * Moves the low byte of vbColor into the red slot and the third byte into the blue slot, keeps
     * the middle byte as green, and forces alpha to 0xFF. The top byte of vbColor is ignored.
     * Example: 255 (0x0000FF) becomes 0xFFFF0000, an opaque color with red 255.
     */
    public static int translateToJavaColor(int vbColor) {
        return ((0xff & 0xff) << 24) +
                ((vbColor >> 0 & 0xff) << 16) +
                ((vbColor >> 8 & 0xff) << 8) +
                ((vbColor >> 16 & 0xff) << 0);
    }
    
    /**
     * Wraps the swapped value in a Color. Because translateToJavaColor always sets alpha to 0xFF,
     * the result is always opaque.
     */
    public static Color getJavaColorFromVBColor(int vbColor) {
        int color = Utilities.translateToJavaColor(vbColor);
        return new Color(color);
    }
    
    /**
     * Resolves a palette index to a Color. type 0 selects the 56-entry table below and type 1
     * selects the YwColor constants. An index that no type 0 case matches keeps the black default,
     * and any type other than 0 or 1 also returns black.
     */
    public static Color getJavaColorFromVBColorIndex(int index, int type) {
        int vbColor = YwColor.ywColorBlack;
        if (type == 0) {
            switch (index) {
                // This index is the only one in either table that yields null, which callers read
                // as "no color". getVBColorIndexFromJavaColor returns the same index for a null
                // color with type 0.
                case -4142 : {
                    return null;
                }
                // Black has already been assigned as the default above, so each case only
                // overrides it. Several later cases repeat earlier values; for example 25 shares
                // 8388608 with 11. The reverse lookup therefore returns the lower index, and index
                // 25 round-trips to 11.
                case -4105 : {
                    vbColor = YwColor.ywColorAutomatic;
                    break;
                }
                case 1 : {
                    vbColor = 0;
                    break;
                }
                case 2 : {
                    vbColor = 16777215;
                    break;
                }
                case 3 : {
                    vbColor = 255;
                    break;
                }
                case 4 : {
                    vbColor = 65280;
                    break;
                }
                case 5 : {
                    vbColor = 16711680;
                    break;
                }
                case 6 : {
                    vbColor = 65535;
                    break;
                }
                case 7 : {
                    vbColor = 16711935;
                    break;
                }
                case 8 : {
                    vbColor = 16776960;
                    break;
                }
                case 9 : {
                    vbColor = 128;
                    break;
                }
                case 10 : {
                    vbColor = 32768;
                    break;
                }
                case 11 : {
                    vbColor = 8388608;
                    break;
                }
                case 12 : {
                    vbColor = 32896;
                    break;
                }
                case 13 : {
                    vbColor = 8388736;
                    break;
                }
                case 14 : {
                    vbColor = 8421376;
                    break;
                }
                case 15 : {
                    vbColor = 12632256;
                    break;
                }
                case 16 : {
                    vbColor = 8421504;
                    break;
                }
                case 17 : {
                    vbColor = 16751001;
                    break;
                }
                case 18 : {
                    vbColor = 6697881;
                    break;
                }
                case 19 : {
                    vbColor = 13434879;
                    break;
                }
                case 20 : {
                    vbColor = 16777164;
                    break;
                }
                case 21 : {
                    vbColor = 6684774;
                    break;
                }
                case 22 : {
                    vbColor = 8421631;
                    break;
                }
                case 23 : {
                    vbColor = 13395456;
                    break;
                }
                case 24 : {
                    vbColor = 16764108;
                    break;
                }
                case 25 : {
                    vbColor = 8388608;
                    break;
                }
                case 26 : {
                    vbColor = 16711935;
                    break;
                }
                case 27 : {
                    vbColor = 65535;
                    break;
                }
                case 28 : {
                    vbColor = 16776960;
                    break;
                }
                case 29 : {
                    vbColor = 8388736;
                    break;
                }
                case 30 : {
                    vbColor = 128;
                    break;
                }
                case 31 : {
                    vbColor = 8421376;
                    break;
                }
                case 32 : {
                    vbColor = 16711680;
                    break;
                }
                case 33 : {
                    vbColor = 16763904;
                    break;
                }
                case 34 : {
                    vbColor = 16777164;
                    break;
                }
                case 35 : {
                    vbColor = 13434828;
                    break;
                }
                case 36 : {
                    vbColor = 10092543;
                    break;
                }
                case 37 : {
                    vbColor = 16764057;
                    break;
                }
                case 38 : {
                    vbColor = 13408767;
                    break;
                }
                case 39 : {
                    vbColor = 16751052;
                    break;
                }
                case 40 : {
                    vbColor = 10079487;
                    break;
                }
                case 41 : {
                    vbColor = 16737843;
                    break;
                }
                case 42 : {
                    vbColor = 13421619;
                    break;
                }
                case 43 : {
                    vbColor = 52377;
                    break;
                }
                case 44 : {
                    vbColor = 52479;
                    break;
                }
                case 45 : {
                    vbColor = 39423;
                    break;
                }
                case 46 : {
                    vbColor = 26367;
                    break;
                }
                case 47 : {
                    vbColor = 10053222;
                    break;
                }
                case 48 : {
                    vbColor = 9868950;
                    break;
                }
                case 49 : {
                    vbColor = 6697728;
                    break;
                }
                case 50 : {
                    vbColor = 6723891;
                    break;
                }
                case 51 : {
                    vbColor = 13056;
                    break;
                }
                case 52 : {
                    vbColor = 13107;
                    break;
                }
                case 53 : {
                    vbColor = 13209;
                    break;
                }
                case 54 : {
                    vbColor = 6697881;
                    break;
                }
                case 55 : {
                    vbColor = 10040115;
                    break;
                }
                case 56 : {
                    vbColor = 3355443;
                    break;
                }
            }
            
        } else if (type == 1) {
            // In this table an unknown index throws, unlike type 0, which silently falls back to
            // black. Index -1 is accepted and also gives black.
            switch (index) {
                // Index 0 follows the current window font color. Converting to the swapped form
                // and back leaves the RGB unchanged but forces the result to be opaque.
                case 0 : 
                    return getJavaColorFromVBColor(translateToVBColor(UIConstants.WINDOW_FONTCOLOR.getRGB()));
                case 1 : {
                    vbColor = YwColor.ywColorBlack;
                    break;
                }
                case 2 : {
                    vbColor = YwColor.ywColorBlue;
                    break;
                }
                case 3 : {
                    vbColor = YwColor.ywColorTurquoise;
                    break;
                }
                case 4 : {
                    vbColor = YwColor.ywColorBrightGreen;
                    break;
                }
                case 5 : {
                    vbColor = YwColor.ywColorPink;
                    break;
                }
                case 6 : {
                    vbColor = YwColor.ywColorRed;
                    break;
                }
                case 7 : {
                    vbColor = YwColor.ywColorYellow;
                    break;
                }
                case 8 : {
                    vbColor = YwColor.ywColorWhite;
                    break;
                }
                case 9 : {
                    vbColor = YwColor.ywColorDarkBlue;
                    break;
                }
                case 10 : {
                    vbColor = YwColor.ywColorTeal;
                    break;
                }
                case 11 : {
                    vbColor = YwColor.ywColorGreen;
                    break;
                }
                case 12 : {
                    vbColor = YwColor.ywColorViolet;
                    break;
                }
                case 13 : {
                    vbColor = YwColor.ywColorDarkRed;
                    break;
                }
                case 14 : {
                    vbColor = YwColor.ywColorDarkYellow;
                    break;
                }
                case 15 : {
                    vbColor = YwColor.ywColorGray50;
                    break;
                }
                case 16 : {
                    vbColor = YwColor.ywColorGray25;
                    break;
                }
                case -1 : {
                    vbColor = YwColor.ywColorBlack;
                    break;
                }
                // The message says the constant does not exist and includes the rejected index, so
                // the macro error shows the bad value.
                default : {
                    throw new MacroRunException("常量不存在: " + index);
                }
            }
        } 
        // Every branch except the null and index 0 returns arrives here with vbColor already
        // chosen. It is converted exactly as getJavaColorFromVBColor would convert an explicit
        // value.
        return Utilities.getJavaColorFromVBColor(vbColor);
    }
    
    /**
     * Reverse of getJavaColorFromVBColorIndex. Color.getRGB is swapped into vbColor byte order,
     * then looked up. Alpha is dropped, so a translucent color matches the same entry as its
     * opaque version.
     */
    public static int getVBColorIndexFromJavaColor(Color color, int type) {
        // A null color maps to the "no color" index for type 0 and to 0 for every other type.
        if (color == null) {
            if (type == 0) {
                return -4142;
            } else if (type == 1) {
            	return 0;
            }
            return 0;
        }
        return getVBColorIndexFromVBColor(Utilities.translateToVBColor(color.getRGB()), type);
    }
    
    /**
     * Looks up the palette index for a swapped color value. Any value outside the table, or any
     * type other than 0 or 1, yields 0, which no table entry uses as a result for type 0.
     */
    public static int getVBColorIndexFromVBColor(int color, int type) {
        
        if (type == 0) {
            // Each value appears here once. Where the forward table lists a value under two
            // indices, this side keeps only the lower index.
            switch (color) {
                case 0 :
                    return 1;
                case 128 :
                    return 9;
                case 255 :
                    return 3;
                case 13056 :
                    return 51;
                case 13107 :
                    return 52;
                case 13209 :
                    return 53;
                case 26367 :
                    return 46;
                case 32768 :
                    return 10;
                case 32896 :
                    return 12;
                case 39423 :
                    return 45;
                case 52377 :
                    return 43;
                case 52479 :
                    return 44;
                case 65280 :
                    return 4;
                case 65535 :
                    return 6;
                case 3355443 :
                    return 56;
                case 6684774 :
                    return 21;
                case 6697728 :
                    return 49;
                case 6697881 :
                    return 18;
                case 6723891 :
                    return 50;
                case 8388608 :
                    return 11;
                case 8388736 :
                    return 13;
                case 8421376 :
                    return 14;
                case 8421504 :
                    return 16;
                case 8421631 :
                    return 22;
                case 9868950 :
                    return 48;
                case 10040115 :
                    return 55;
                case 10053222 :
                    return 47;
                case 10079487 :
                    return 40;
                case 10092543 :
                    return 36;
                case 12632256 :
                    return 15;
                case 13395456 :
                    return 23;
                case 13408767 :
                    return 38;
                case 13421619 :
                    return 42;
                case 13434828 :
                    return 35;
                case 13434879 :
                    return 19;
                case 16711680 :
                    return 5;
                case 16711935 :
                    return 7;
                case 16737843 :
                    return 41;
                case 16751001 :
                    return 17;
                case 16751052 :
                    return 39;
                case 16763904 :
                    return 33;
                case 16764057 :
                    return 37;
                case 16764108 :
                    return 24;
                case 16776960 :
                    return 8;
                case 16777164 :
                    return 20;
                case 16777215 :
                    return 2;
                default: {
                    return 0;
                }
            }
        } else if (type == 1) {
            // Compares against the YwColor constants in a fixed order and returns on the first
            // match. A color missing from the list falls through to 0.
            if (color == YwColor.ywColorBlack) {
                return 1;
            } else if (color == YwColor.ywColorBlue) {
                return 2;
            } else if (color == YwColor.ywColorBrightGreen) {
                return 4;
            } else if (color == YwColor.ywColorDarkBlue) {
                return 9;
            } else if (color == YwColor.ywColorDarkRed) {
                return 13;
            } else if (color == YwColor.ywColorDarkYellow) {
                return 14;
            } else if (color == YwColor.ywColorGray25) {
                return 16;
            } else if (color == YwColor.ywColorGray50) {
                return 15;
            } else if (color == YwColor.ywColorGreen) {
                return 11;
            } else if (color == YwColor.ywColorPink) {
                return 5;
            } else if (color == YwColor.ywColorRed) {
                return 6;
            } else if (color == YwColor.ywColorTeal) {
                return 10;
            } else if (color == YwColor.ywColorTurquoise) {
                return 3;
            } else if (color == YwColor.ywColorViolet) {
                return 12;
            } else if (color == YwColor.ywColorWhite) {
                return 8;
            } else if (color == YwColor.ywColorYellow) {
                return 7;
            }
            return 0;
        }
        return 0;
    }
    
    /**
     * Inverse of translateToJavaColor. It swaps the red and blue bytes back and discards alpha.
     * Example: Java 0xFFFF0000 gives 0x0000FF, which is 255.
     */
    public static int translateToVBColor(int color) {
        return ((color >> 0 & 0xff) << 16) +
                ((color >> 8 & 0xff) << 8) +
                ((color >> 16 & 0xff) << 0);
    }
    
    /**
     * 判断字符串中是否存在中文
     * 
     * @param string
     *            原始字符串
     * @return 存在返回 true, 不存在返回 false
     */
    public static boolean isExistChinese(String string) {
        
        // 检查初始值
        if (string == null) {
            return false;
        }
        
        // 遍历判断该字符串的每一字符
        for (int i = 0; i < string.length(); i++) {
            
            // 属于中文字符范围
            Character.UnicodeBlock block = Character.UnicodeBlock.of(string.charAt(i));
            // Besides the CJK ideograph blocks, the test also accepts General Punctuation, CJK
            // Symbols and Punctuation, and Halfwidth and Fullwidth Forms. A string holding only an
            // em dash (U+2014) therefore returns true. An empty string skips the loop and returns
            // false.
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.GENERAL_PUNCTUATION || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                return true;
            }

        }
        // Reached only when no character fell in one of the listed blocks.
        return false;
    }

    /**
     * Unit code 6 is handled entirely by UnitConverter: normalizeUnit when converting from it, and
     * denormalizeUnit when converting to it. All other pairs go through points in changeUnit2. If
     * both codes are 6, the first branch runs.
     */
    public static float changeUnit(int fromType, int toType, float value) {
        if (fromType == 6) {
           return UnitConverter.normalizeUnit(toType, value);
        } else if (toType == 6) {
           return UnitConverter.denormalizeUnit(fromType, value);
        } else {
           return changeUnit2(value, fromType, toType);
        }
    }


    /**
     * Codes in use are 0 inch, 1 cm, 2 mm, 3 point and 4 pica. Any other code is treated as points
     * by both helpers, so conversions involving it leave the number unchanged.
     */
    private static float changeUnit2(float value, int fromType, int toType) {
        // Same-unit requests return the input untouched. This also skips the 0.05-point rounding
        // that a conversion to points would apply.
        if (fromType == toType) {
            return value;
        }

        // 3: Point
        if (toType == 3) {
            // Converting to points goes through unitToPoint, which rounds to 0.05 pt. Example: 1
            // cm gives 28.3465 pt, rounded to 28.35.
            return unitToPoint(value, fromType);
        } else if (fromType == 3) {
            return pointToUnit(value, toType);
        } else {
            // Conversions between two non-point units use the unrounded changeUnitToPoint.
            // Example: 1 inch to cm is 72 pt divided by 28.3465, which is 2.54.
            return pointToUnit(changeUnitToPoint(value, fromType), toType);
        }

    }

    /**
     * 根据度量单位转换成 Point 数<br>
     * 
     * @param value  数字
     * @param fromType 度量单位
     * @return 对应的 Point 数
     */
    public static float changeUnitToPoint(float value, int fromType) {
        // Multiplies by the point size of one unit: 72 for inch, about 28.35 for cm, about 2.835
        // for mm and 12 for pica. Point (3) and unknown codes fall through unchanged.
        if (fromType == 0) { // inch
            return value * IN_PT;
        } else if (fromType == 1) { // cm
            return value * CM_PT;
        } else if (fromType == 2) { // mm
            return value * (CM_PT / 10f);
        } else if (fromType == 4) { // pica
            return value * PI_PT;
        }
        // Unit code 3 and any unrecognised code arrive here and are treated as if already in
        // points.
        return value;
    }


    /**
     * Converts to points like changeUnitToPoint and then rounds to the nearest 0.05 pt, so results
     * such as 28.35 read cleanly in the interface.
     */
    public static float unitToPoint(float value, int type) {
        float point = Utilities.changeUnitToPoint(value, type);
        point = Utilities.adjustPoint(point);
        return point;
    }


    /**
     * 根据 Point 的浮点值，计算出与其相同的距离，可读性更好的值，精确到 0.05 点
     */
    public static float adjustPoint(float point) {
        // Zero is returned directly. Positive and negative values are rounded separately so that
        // ties move away from zero by the same amount on both sides.
        if (point == 0) {
            return 0;
        } else if (point > 0) {
            // Scales to twentieths of a point, adds 0.5 and truncates. Example: 10.03 becomes
            // 200.6 + 0.5 = 201.1, truncated to 201, and 201 / 20 = 10.05.
            return ( (int) (point * 20 + 0.5)) / 20f;
        }
        // Mirrors the positive case on the absolute value, so -10.03 becomes -10.05 rather than
        // -10.0.
        return -((int) (-point * 20 + 0.5)) / 20f;
    }

    /**
     * 将 Point 数转换成指定度量单位的值
     */
    public static float pointToUnit(float point, int type) {
        // Divides by the same per-unit factors that changeUnitToPoint multiplies by, without
        // rounding. Example: 36 pt with type 0 gives 0.5 inch.
        if (type == 0) {
            return point / IN_PT;
        } else if (type == 1) {
            return point / CM_PT;
        } else if (type == 2) {
            return point / (CM_PT / 10f);
        } else if (type == 4) {
            return point / PI_PT;
        } else {
            // Type 3 and unknown codes return the point value unchanged, matching the fallback in
            // changeUnitToPoint.
            return point;
        }
    }

    /**
     * The result is rounded to 0.05 pt. A pixel converted to points and back may therefore differ
     * by a fraction of a pixel before pointToPixel rounds it.
     */
    public static float pixelToPoint(float pixel) {
        return adjustPoint(pixel / Utilities.POINT_TO_PIXEL);
    }

    /**
     * Rounds to the nearest whole pixel with Math.round, so .5 cases go up.
     */
    public static int pointToPixel(float point) {
        return Math.round(point * Utilities.POINT_TO_PIXEL);
    }
    
    /**
     * Point 转成对应缩放比例显示时的浮点值<br>
     * 在 DPI 计算时，由于不是整数，不能使用整数值<br>
     * 
     * @param point point 值
     * @return 缩放 DPI 计算的浮点值
     */
    public static float pointToFloatPixel(float point) {
        // Keeps fractional pixels for scaled DPI, but rounds them to 0.05 with the same helper
        // used for points.
        return adjustPoint(point * Utilities.POINT_TO_PIXEL);
    }
    
    /**
     * Delegates the fetch to DocumentActions.fetchResourceSimple. Any exception is logged and
     * turned into an empty string, so callers cannot tell a failure from an empty resource.
     */
    public static String download(String uri) {
        try {
            return DocumentActions.fetchResourceSimple(uri, false, null);
        } catch (Exception e) {
            ErrorLog.reportException(e);
            return "";
        }
    }

    /**
     * Parses arg through toString. null, text that does not parse, and exactly Double.MAX_VALUE
     * all give defaultDouble. Example: "3" gives 3.0 and "abc" gives the default.
     */
    public static Double getDefaultArgByDouble(Object arg, Double defaultDouble) {
        try {
            if(arg == null) {
                return defaultDouble;
            }
            double doubleTemp = Double.valueOf(arg.toString());
            // Double.MAX_VALUE serves as a "not supplied" marker, so an argument holding that
            // value is replaced by the default.
            if (Double.MAX_VALUE == doubleTemp) {
                return defaultDouble;
            }
            return doubleTemp;
        } catch (Exception e) {
            return defaultDouble;
        }
    }

    /**
     * Same scheme as getDefaultArgByDouble, with Integer.MAX_VALUE as the "not supplied" marker. A
     * decimal string such as "2.5" fails Integer.valueOf and returns defaultInt.
     */
    public static Integer getDefaultArgByInt(Object arg, Integer defaultInt) {
        try {
            if(arg == null) {
                return defaultInt;
            }
            int intTemp = Integer.valueOf(arg.toString());
            if (Integer.MAX_VALUE == intTemp) {
                return defaultInt;
            }
            return intTemp;
        } catch (Exception e) {
            return defaultInt;
        }
    }

    /**
     * Same scheme again for long values. Long.MAX_VALUE and unparsable text fall back to
     * defaultLong.
     */
    public static Long getDefaultArgByLong(Object arg, Long defaultLong) {
        try {
            if(arg == null) {
                return defaultLong;
            }
            long longTemp = Long.valueOf(arg.toString());
            if (Long.MAX_VALUE == longTemp) {
                return defaultLong;
            }
            return longTemp;
        } catch (Exception e) {
            return defaultLong;
        }
    }
    
    /**
     * Scales any Image to exactly width by height with no aspect-ratio correction. It first paints
     * the image 1:1 into an ARGB buffer, then applies a bilinear AffineTransformOp into a new ARGB
     * image of the target size.
     */
    public static final BufferedImage scaleImage(Image img, int width, int height) { 
        int oldWidth = img.getWidth(null); 
        int oldHeight = img.getHeight(null); 
        // getWidth(null) and getHeight(null) return -1 while the image is not yet loaded. In that
        // case, and for empty images, the method returns null.
        if (oldWidth <= 0 || oldHeight <= 0) { 
            return null; 
        } 
        
        BufferedImage tmp = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); 
        // The 1:1 copy turns any Image, including ones that are not buffered, into a BufferedImage
        // that AffineTransformOp.filter can read.
        BufferedImage result = new BufferedImage(oldWidth, oldHeight, BufferedImage.TYPE_INT_ARGB); 
        Graphics2D g2 = (Graphics2D) result.getGraphics(); 
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED); 
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC); 
        g2.drawImage(img, 0, 0, null); 
        g2.dispose(); 
        // Scale factors are computed as target over source per axis. Example: 200x100 scaled to
        // 100x50 gives 0.5 and 0.5.
        AffineTransform at = AffineTransform.getScaleInstance((float)width/oldWidth, (float)height/oldHeight); 
        AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR); 
        // filter writes into tmp, which already has the target size, so the result's dimensions
        // come from the width and height arguments.
        tmp = scaleOp.filter(result, tmp); 
        img = null;
        g2 = null;
        result = null;
        return tmp; 
    } 
    
    /**
     * Returns -1 when either path is null. Otherwise it returns the shared BmpReader's result: 0
     * once the JPEG is written, -1 on failure.
     */
    public static int bmpTojpg(String bmpPath, String jpgPath){
        if(null == bmpPath){
            return -1;
        }
        if(null == jpgPath){
            return -1;
        }
        if(null == bmpReader){
            bmpReader = new BmpReader();
        }
        return bmpReader.bmpTojpg(bmpPath, jpgPath);
    }
    
    /**
     * Maps a file-format code to another numbering. secondType selects the code family (1, 0 or
     * 2). Any pair not listed, including unknown families, yields 1. Example: secondType 1 with 8,
     * 10 or 11 gives 9.
     */
    public static int getYozoFileTypeFromMSFileType(int secondType, int msfileType) {
        int wpsFileType = 1;
        if (secondType == 1) {
            switch (msfileType) {
                case 6 : {
                    wpsFileType = 4;
                    break;
                }
                case 8 :
                case 10 :
                case 11 : {
                    wpsFileType = 9;
                    break;
                }
                case 16 : {
                    wpsFileType = 6;
                    break;
                }
                case 17 : {
                    wpsFileType = 2;
                    break;
                }
            }
        } else if (secondType == 0) {
            switch (msfileType) {
                case 44 : {
                    wpsFileType = 9;
                    break;
                }
                case 51 : {
                    wpsFileType = 6;
                    break;
                }
            }
        } else if (secondType == 2) {
            switch (msfileType) {
                case 24 : {
                    wpsFileType = 6;
                    break;
                }
            }            
        }
        return wpsFileType;
    }

    /**
     * Picks a file extension with its dot for a format code. Each known family falls back to its
     * own default extension. Any secondType other than 0, 1 or 2 returns an empty string.
     */
    public static String getFileSuffix(int secondType, int msfileType) {
        String suffix = "";
        if (secondType == 1) {
            switch (msfileType) {
                case 0 : {
                    suffix = ".doc";  //doc
                    break;
                }
                case 1 : {
                    suffix = ".dot";  //dot
                    break;
                }
                case 3 :
                case 4 :
                case 5 :
                case 7 : {
                    suffix = ".txt";  //txt
                	break;
                }
                case 6 : { //rtf
                    suffix = ".rtf";
                    break;
                }
                case 8 :
                case 10 :
                case 11 : {
                    suffix = ".htm"; // htm
                    break;
                }
                case 9 : {
                    suffix = ".mht";  // mht
                    break;
                }
                case 16 :
                case 18 : {
                    suffix = ".docx"; // docx
                    break;
                }
                case 17 : {
                    suffix = ".pdf"; // pdf
                    break;
                }
                // Unlisted codes in this family get ".doc", so unknown save formats still produce
                // a usable name.
                default:{
                	suffix = ".doc";  //doc  保存原文档
                }
            }
        } else if (secondType == 0) {
            switch (msfileType) {
                case -4143 : {
                    suffix = ".xls";
                    break;
                }
                case -4158 : {
                    suffix = ".txt";
                    break;
                }
                case 44 : {
                    suffix = ".htm";
                    break;
                }
                case 51 : {
                    suffix = ".xlsx";
                    break;
                }
                // Unlisted codes in this family get ".xls".
                default:{
                	suffix = ".xls";
                }
            }
        } else if (secondType == 2) {
            switch (msfileType) {
                case 1 : {
                    suffix = ".ppt";
                    break;
                }
                case 6 : {
                    suffix = ".rtf";
                    break;
                }
                case 32 : {
                    suffix = ".pdf";
                    break;
                }
                default:{
                	suffix = ".ppt";
                }
            }            
        }
        return suffix;
    }
    
    /**
     * Input 1 through 6 shifts down by one, giving 0 through 5. Any other input yields 0, which
     * transArrowStyleToMso maps back to 1, so unknown styles do not round-trip.
     */
    public static int transArrowStyleToYzo(int msArrowStyle) {
        int yzoArrowStyle = 0;
        switch (msArrowStyle) {
            case 1 :
            {
                yzoArrowStyle = 0;
                break;
            }
            case 2 :
            {
                yzoArrowStyle = 1;
                break;
            }
            case 3 :
            {
                yzoArrowStyle = 2;
                break;
            }
            case 4 :
            {
                yzoArrowStyle = 3;
                break;
            }
            case 5 :
            {
                yzoArrowStyle = 4;
                break;
            }
            case 6 :
            {
                yzoArrowStyle = 5;
                break;
            }
        }
        return yzoArrowStyle;
    }    
    
    /**
     * Input 0 through 5 shifts up by one, giving 1 through 6. Anything else returns -2.
     */
    public static int transArrowStyleToMso(int yzoArrowStyle) {
        int msoArrowStyle = -2;
        switch (yzoArrowStyle) {
            case 0 :
            {
                msoArrowStyle = 1;
                break;
            }
            case 1 :
            {
                msoArrowStyle = 2;
                break;
            }
            case 2 :
            {
                msoArrowStyle = 3;
                break;
            }
            case 3 :
            {
                msoArrowStyle = 4;
                break;
            }
            case 4 :
            {
                msoArrowStyle = 5;
                break;
            }
            case 5 :
            {
                msoArrowStyle = 6;
                break;
            }
        }
        return msoArrowStyle;
    }    
    
    /**
     * Splits a combined size 0 to 8 into a width and a length, each 1 to 3: width = size / 3 + 1
     * and length = size % 3 + 1. Example: 5 gives width 2, length 3. Out-of-range sizes give {-2,
     * -2}.
     */
    public static int[] transArrowSizeToMSWL(int yozoArrowSize) {
        int width = -2;
        int length = -2;
        
        if (yozoArrowSize == 0) {
            width = 1;
            length = 1;
        } else if (yozoArrowSize == 1) {
            width = 1;
            length = 2;
        } else if (yozoArrowSize == 2) {
            width = 1;
            length = 3;
        } else if (yozoArrowSize == 3) {
            width = 2;
            length = 1;
        } else if (yozoArrowSize == 4) {
            width = 2;
            length = 2;
        } else if (yozoArrowSize == 5) {
            width = 2;
            length = 3;
        } else if (yozoArrowSize == 6) {
            width = 3;
            length = 1;
        } else if (yozoArrowSize == 7) {
            width = 3;
            length = 2;
        } else if (yozoArrowSize == 8) {
            width = 3;
            length = 3;
        }
        // The array order is always width first, then length, matching the parameter order of
        // transArrowWLToEioSize.
        return new int[] { 
                width, 
                length
            };
        
    }
    
    /**
     * Inverse of transArrowSizeToMSWL: (width - 1) * 3 + (length - 1). Example: width 3, length 2
     * gives 7. Any pair outside 1 to 3 on either side gives 0.
     */
    public static int transArrowWLToEioSize(int width, int length) {
        int yozoArrowSize = 0;
        if (1 == width && 1 == length) {
            yozoArrowSize = 0;
        } else if (1 == width && length == 2) {
            yozoArrowSize = 1;
        } else if (1 == width && 3 == length) {
            yozoArrowSize = 2;
        } else if (2 == width && 1 == length) {
            yozoArrowSize = 3;
        } else if (2 == width && length == 2) {
            yozoArrowSize = 4;
        } else if (2 == width && 3 == length) {
            yozoArrowSize = 5;
        } else if (3 == width && 1 == length) {
            yozoArrowSize = 6;
        } else if (3 == width && length == 2) {
            yozoArrowSize = 7;
        } else if (3 == width && 3 == length) {
            yozoArrowSize = 8;
        } 
        return yozoArrowSize;
    }    
    
     /**
     * 上传文件
     * @param aURL 上传地址
     * @param fileName 文件全路径
     * @return 上传后返回的字符串
     */
    public static String upload(String aURL, String fileName){
        // Every early exit and every caught exception returns an empty string. A caller cannot
        // tell a rejected argument from a server that replied with nothing.
        String result = ""; //响应字符串
        // 检查初始值
        if (aURL == null) {
            return result;
        }
        
        // 检查初始值
        if (fileName == null || fileName.trim().length() == 0) {
            return result;
        }
        
        // Becomes 1 for http and 2 for https. Any other protocol stays -1 and returns before the
        // file is read.
        int type = -1;
        try {
            URL url = new URL(aURL);
            String protocol = url.getProtocol();
            if ("http".equals(protocol)) {
                type = 1;
            } else if ("https".equals(protocol)) {
                type = 2;
            }
            if (type == -1) {
                return result;
            }
            
            File file = new File(fileName);
            if (file == null || !file.exists() || file.isDirectory()) {
                return result;
            }
            // Reads the whole file into memory in 1024-byte chunks before connecting, so the
            // entire file is held as one byte array.
            byte[] b = new byte[1024];
            int n = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileInputStream fis = new FileInputStream(file);
            while ((n = fis.read(b, 0, 1024)) != -1) {
                bos.write(b, 0, n);
            }
            byte[] data = bos.toByteArray();
            int length = 0;
            if(null != data){
                length = data.length;
            }
            // An empty file returns "" and no request is made.
            if(null == data || 0 == length){
                return result;
            }
            
            URLConnection conn = null;
            if(type == 1){
                conn = (HttpURLConnection)url.openConnection();
            }else if(type == 2){
                //创建HTTPS
                conn = (HttpsURLConnection)url.openConnection();
            }
            
            // The multipart boundary is a fixed string here, unlike the random UUID boundary in
            // the other multipart uploads.
            String boundary = "---------------------------11538186919912"; // 分隔符
            String start = "--";
            String end = start + boundary + start;
            String newLine = "\r\n";

            // 数据是输出到URL里的
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // POST
            conn.setUseCaches(false);
            if(conn instanceof HttpURLConnection){
                ((HttpURLConnection) conn).setRequestMethod("POST");
            }
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Accept", "*/*");              
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // getOutputStream opens the connection, so every request property must already be set
            // above.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            
            String fileName2 = "file"; //参数值1
            String docName = "upload document"; //参数值2
            
            //1.参数值1
            dos.writeBytes(start + boundary + newLine);
            // The form field is always named "file" with filename "upload document", whatever the
            // local file is called.
            dos.writeBytes("Content-Disposition: form-data; name=\"" + fileName2 + "\";filename=\"" + docName + "\"" + newLine);
            dos.writeBytes("Content-Type: " + "application/octet-stream"+newLine);
            dos.writeBytes(newLine);
            dos.write(data, 0, length);
            dos.writeBytes(newLine);
            
            // After the file part come the bare boundary line, a blank line, and the closing
            // "--boundary--" line.
            dos.writeBytes(boundary+ newLine); //response with boundary
            dos.writeBytes(newLine);
            
            
            dos.writeBytes(end + newLine); //结束语
            dos.flush();
            //返回响应
            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuffer buffer = new StringBuffer();
            String line = "";
            // Response lines are joined with no separator, so line breaks in the server's reply
            // are lost.
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
            dos.close();
            is.close();            

            // Disconnects through the concrete class chosen when the connection was opened.
            if(type == 1){
                ((HttpURLConnection) conn).disconnect();
            }else if(type == 2){
                ((HttpsURLConnection) conn).disconnect();
            }
            
            return buffer.toString();
        } catch (Exception e) {
            // Connection, I/O and HTTP error responses all end here. They are logged and reported
            // to the caller only as "".
            ErrorLog.reportException(e);
            return "";
        }
    
    
    }
    
    /**
     * 上传文件（支持国密证书上传）
     * @param aURL 上传地址
     * @param fileName 文件全路径
     * @param cookie 浏览器的cookie
     * @param params fileflag=1428058012014&filename=11.doc 格式的字符串
     * @param gmssl 是否启用国密
     * @return 上传后返回的字符串
     */
    public static String uploadForGmssl(String aURL, String fileName, String cookie, String params , boolean gmssl){
        // Picks one of three upload paths: the 4-argument upload when gmssl is true,
        // DocumentActions.uploadFileHttps for https without gmssl, and an inline multipart POST
        // for plain http.
        String result = ""; //响应字符串
        if (aURL == null) {
            return result;
        }
        if (fileName == null || fileName.trim().length() == 0) {
            return result;
        }
        int type = -1;
        try {
            URL url = new URL(aURL);
            String protocol = url.getProtocol();
            if ("http".equals(protocol)) {
                type = 1;
            } else if ("https".equals(protocol)) {
                type = 2;
            }
            if(type == -1){
                return result;
            }
            File file = new File(fileName);
            if (file == null || !file.exists() || file.isDirectory()) {
                return result;
            }
            // With gmssl set, the protocol check above only confirmed http or https. Cookie and
            // params are passed through to the 4-argument upload.
            if(gmssl){
                //当前协议无论是https的国密加密，还是http的国密加密，走这套方法做上传
                return upload(aURL, fileName, cookie, params) ;
            }
            // For https without gmssl, cookie and params are not used, because uploadFileHttps
            // takes only the URL and the file name.
            if(type != 1){
                if(type == 2 && !gmssl){
                    //https的非国密加密，直接使用现成的上传方法
                    result = DocumentActions.uploadFileHttps(aURL, fileName) ;
                }
                return result;
            }
            //http的非国密加密
            InputStream fis = new FileInputStream(file);
            // IOUtils.readStream reads the whole file with an 8196-byte buffer. A null or empty
            // result stops before any connection is made.
            byte[] data = IOUtils.readStream(fis, 8196);
            int length = 0;
            if(null != data){
                length = data.length;
            }
            if(null == data || 0 == length){
                return result;
            }
            HttpURLConnection con = null;
            con = (HttpURLConnection)url.openConnection();
            //设置模拟浏览器属性
            String boundary = UUID.randomUUID().toString().toLowerCase().replaceAll("-", ""); // 分隔符
            String start = "--";
            String newLine = "\r\n";
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Accept", "*/*");    
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            // params is "key=value&key=value" text. Each pair becomes a request header, not a form
            // field. null or "" adds none.
            Map<String, String> paramMap = null;
            if(params == null || "".equals(params)){
                paramMap = null;
            }else {
                // Pieces with no '=', or starting with '=', are skipped. Spaces are removed from
                // keys, and the value is everything after the first '='. Example: "fileflag=1&file
                // name=a=b" gives the headers fileflag: 1 and filename: a=b.
                String[] ps = params.split("&");
                int index = 0;
                String pstr = "";
                paramMap = new HashMap<String, String>(0);
                for(int i = 0 ; i < ps.length ;i++){
                    pstr = ps[i];
                    if(pstr.indexOf("=") == -1){
                        continue;
                    }
                    index = pstr.indexOf("=");
                    if(index <= 0){
                        continue;
                    }
                    // A later duplicate key replaces the earlier one through HashMap.put, so only
                    // the last value is sent.
                    String key = pstr.substring(0, index).replace(" ", "");
                    String value = "";
                    if(index < pstr.length() -1){
                        value = pstr.substring(index + 1) ;
                    }
                    paramMap.put(key, value);
                }
            }

            //http增加的自定义头。比如 v-appkey\v-tid
            if(paramMap != null && paramMap.size() > 0){
                Object[] keyObj = paramMap.keySet().toArray();
                for(int i = 0 ; i < keyObj.length ; i ++){
                    con.setRequestProperty(String.valueOf(keyObj[i]), String.valueOf(paramMap.get(keyObj[i])));
                }
            }

            if(cookie != null){
                con.setRequestProperty("Cookie", cookie); 
            }

            // connect is called after all headers are set. Request properties can no longer be
            // changed once the connection is open.
            con.connect();
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());

            // The part name and filename are fixed, as in upload, so the server sees "upload
            // document" whatever the local file name.
            String FileName="file"; //参数值1
            String docName = "upload document"; //参数值2

            //1.参数值1
            dos.writeBytes(start + boundary + newLine);
            dos.writeBytes("Content-Disposition: form-data; name=\""+FileName+"\"; filename=\""+docName+"\""+newLine);
            dos.writeBytes("Content-Type:application/octet-stream"+newLine);
            dos.writeBytes("Content-Transfer-Encoding: 8bit"+newLine);
            dos.writeBytes(newLine);
            dos.write(data, 0, length);
            dos.writeBytes(newLine);
            // Closes the multipart body with "--boundary--" right after the file part.
            dos.writeBytes(start + boundary + start+newLine); //response with boundary
            dos.flush();

            InputStream is = con.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuffer buffer = new StringBuffer();
            String line = "";
            // The response is read in full and its lines joined without separators before the
            // streams are closed.
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
            dos.close();
            is.close();
            con.disconnect();
            result = buffer.toString();
            return result;
        } catch (Exception e) {
            ErrorLog.reportException(e);
            return "";
        }
    }
    /**
     * 上传文件
     * @param aURL 上传地址
     * @param fileName 文件全路径
     * @param cookie 浏览器的cookie
     * @param params fileflag=1428058012014&filename=11.doc 格式的字符串 
     * @return 上传后返回的字符串
     */
    public static String upload(String aURL, String fileName, String cookie, String params){
        // Unlike the other multipart uploads, this one does not check the protocol. Any URL type
        // that openConnection supports is attempted, and https connections get the custom socket
        // factory.
        String result = ""; //响应字符串
        // 检查初始值
        if (aURL == null) {
            return result;
        }
        
        // 检查初始值
        if (fileName == null || fileName.trim().length() == 0) {
            return result;
        }
        
        // A malformed URL, a missing file or any I/O failure inside this try is logged and returns
        // "".
        try {
            URL url = new URL(aURL);
            File file = new File(fileName);
            if (file == null || !file.exists() || file.isDirectory()) {
                return result;
            }
            byte[] data  = null;
            File f = null;
            f = new File(fileName);
            InputStream fis = new FileInputStream(f);
            data = IOUtils.readStream(fis, 8196);
            int length = 0;
            if(null != data){
                length = data.length;
            }
            if(null == data || 0 == length){
                return result;
            }
            //创建HTTPS
            URLConnection conn = url.openConnection();
            // Must run before the first network access on this connection, because the socket
            // factory applies to the handshake that getResponseCode triggers.
            applyUploadSocketFactory(conn);
            
            // For HTTP(S) a first request is made only to read the response code. On 301 the
            // Location header becomes the new URL, and a fresh connection is opened for the actual
            // POST.
            if(conn instanceof HttpURLConnection){
                // getResponseCode sends the probe request with the default method, before any POST
                // settings are applied.
                int responseCode = ((HttpURLConnection)conn).getResponseCode();
                String location = null;
                if(responseCode == 301){
                    //重定向  
                    ((HttpURLConnection)conn).setInstanceFollowRedirects(false);
                    location = conn.getHeaderField("Location");
                }
                
                ((HttpURLConnection)conn).disconnect();
                
                // Only a 301 sets location. Other redirect codes or errors keep the original URL
                // for the POST.
                if(null != location){
                    url = new URL(location);
                }
                
                // The probe connection cannot be reused for output, so a new one is opened and
                // given the same socket factory and hostname verifier.
                conn = url.openConnection();
                applyUploadSocketFactory(conn);
            }
            
            // A random UUID with its hyphens removed serves as the boundary, so it is unlikely to
            // occur inside the file data.
            String boundary = UUID.randomUUID().toString().toLowerCase().replaceAll("-", ""); // 分隔符
            String start = "--";
            String newLine = "\r\n";
            // 数据是输出到URL里的
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // POST
            conn.setUseCaches(false);
            if(conn instanceof HttpURLConnection){
                ((HttpURLConnection) conn).setRequestMethod("POST");
            }
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept", "*/*");    
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            
            // Same header parsing as the 5-argument uploadForGmssl: each key=value pair becomes a
            // request header.
            Map<String, String> paramMap = null;
            if(params == null || "".equals(params)){
                paramMap = null;
            }else {
                String[] ps = params.split("&");
                int index = 0;
                String pstr = "";
                paramMap = new HashMap<String, String>(0);
                for(int i = 0 ; i < ps.length ;i++){
                    pstr = ps[i];
                    if(pstr.indexOf("=") == -1){
                        continue;
                    }
                    index = pstr.indexOf("=");
                    if(index <= 0){
                        continue;
                    }
                    String key = pstr.substring(0, index).replace(" ", "");
                    String value = "";
                    if(index < pstr.length() -1){
                        value = pstr.substring(index + 1) ;
                    }
                    paramMap.put(key, value);
                }
            }
            
            //http增加的自定义头。比如 v-appkey\v-tid
            if(paramMap != null && paramMap.size() > 0){
                Object[] keyObj = paramMap.keySet().toArray();
                for(int i = 0 ; i < keyObj.length ; i ++){
                    conn.setRequestProperty(String.valueOf(keyObj[i]), String.valueOf(paramMap.get(keyObj[i])));
                }
            }
            
            if(cookie != null){
                conn.setRequestProperty("Cookie", cookie); 
            }
            
            // All properties, including the cookie and custom headers, must be set before this
            // call.
            conn.connect();
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            
            String FileName="file"; //参数值1
            String docName = "upload document"; //参数值2
            
            //1.参数值1
            dos.writeBytes(start + boundary + newLine);
            dos.writeBytes("Content-Disposition: form-data; name=\""+FileName+"\"; filename=\""+docName+"\""+newLine);
            dos.writeBytes("Content-Type:application/octet-stream"+newLine);
            dos.writeBytes("Content-Transfer-Encoding: 8bit"+newLine);
            dos.writeBytes(newLine);
            dos.write(data, 0, length);
            dos.writeBytes(newLine);
            // The closing boundary directly follows the file part, the same body layout as the
            // http branch of uploadForGmssl.
            dos.writeBytes(start + boundary + start+newLine); //response with boundary
            dos.flush();
            
            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
            dos.close();
            is.close();            
            // Only HttpURLConnection, including its https subclass, has disconnect. Other
            // connection types are left to close with their streams.
            if(conn instanceof HttpURLConnection){
                ((HttpURLConnection) conn).disconnect();
            }
            
            return buffer.toString();
        } catch (Exception e) {
            ErrorLog.reportException(e);
            return "";
        }
    }
    
    /**
     * Applies only to HttpsURLConnection. It sets the factory from
     * DocumentActions.createTrustAllSocketFactory and a Utilities$HTTPSHostnameVerifier. Other
     * connection types pass through untouched.
     */
    private static void applyUploadSocketFactory(URLConnection conn) {
        if (conn instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) conn;
            // If the factory comes back null, the connection keeps its default socket factory, but
            // the hostname verifier below is still replaced.
            SSLSocketFactory sslSfac = DocumentActions.createTrustAllSocketFactory();
            if (null != sslSfac) {
                https.setSSLSocketFactory(sslSfac);
            }
            https.setHostnameVerifier(new Utilities$HTTPSHostnameVerifier());
        }
    }
    
    /**
     * http uploads inline with the same fixed-boundary body as upload(String, String). https goes
     * to DocumentActions.uploadFileHttps. There is no gmssl flag, cookie or header input.
     */
    public static String uploadForGmssl(String aURL, String fileName){
        String result = ""; //响应字符串
        // 检查初始值
        if (aURL == null) {
            return result;
        }
        
        // 检查初始值
        if (fileName == null || fileName.trim().length() == 0) {
            return result;
        }
        
        int type = -1;
        try {
            URL url = new URL(aURL);
            String protocol = url.getProtocol();
            if ("http".equals(protocol)) {
                type = 1;
            } else if ("https".equals(protocol)) {
                type = 2;
            }
            if (type == -1) {
                return result;
            }
            
            File file = new File(fileName);
            if (file == null || !file.exists() || file.isDirectory()) {
                return result;
            }
            
            // The http path reads the whole file into memory and returns "" without connecting if
            // it is empty.
            if(type == 1){
                byte[] b = new byte[1024];
                int n = 0;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                FileInputStream fis = new FileInputStream(file);
                while ((n = fis.read(b, 0, 1024)) != -1) {
                    bos.write(b, 0, n);
                }
                byte[] data = bos.toByteArray();
                int length = 0;
                if(null != data){
                    length = data.length;
                }
                if(null == data || 0 == length){
                    return result;
                }
                
                URLConnection conn = null;
                conn = (HttpURLConnection)url.openConnection();

                // Uses the same fixed boundary and body layout as upload(String, String).
                String boundary = "---------------------------11538186919912"; // 分隔符
                String start = "--";
                String end = start + boundary + start;
                String newLine = "\r\n";

                // 数据是输出到URL里的
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // POST
                conn.setUseCaches(false);
                if(conn instanceof HttpURLConnection){
                    ((HttpURLConnection) conn).setRequestMethod("POST");
                }
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Accept", "*/*");              
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                
                String fileName2 = "file"; //参数值1
                String docName = "upload document"; //参数值2
                
                //1.参数值1
                dos.writeBytes(start + boundary + newLine);
                dos.writeBytes("Content-Disposition: form-data; name=\"" + fileName2 + "\";filename=\"" + docName + "\"" + newLine);
                dos.writeBytes("Content-Type: " + "application/octet-stream"+newLine);
                dos.writeBytes(newLine);
                dos.write(data, 0, length);
                dos.writeBytes(newLine);
                
                // Like upload(String, String), it writes the bare boundary line and a blank line
                // before the closing marker.
                dos.writeBytes(boundary+ newLine); //response with boundary
                dos.writeBytes(newLine);
                
                
                dos.writeBytes(end + newLine); //结束语
                dos.flush();
                //返回响应
                InputStream is = conn.getInputStream();
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }
                dos.close();
                is.close();            

           
                ((HttpURLConnection) conn).disconnect();
                return buffer.toString();
                
            }else if(type == 2){
                // The https result is stored in result and returned after the try, so an exception
                // in uploadFileHttps is logged and returns "".
                result = DocumentActions.uploadFileHttps(aURL, fileName) ;
            }
            
        } catch (Exception e) {
            ErrorLog.reportException(e);
            return "";
        }
        // Reached only by the https branch. The http branch returns inside the try.
        return result;
    
    }
    
    /**
     * 上传文件到指定的URL
     * @param aURL 上传地址
     * @param fileName 文件全路径
     * @param headers 请求头
     * @return 上传成功返回 true
     */
    public static boolean upload(String aURL, String fileName, HashMap headers){
        
        // 检查初始值
        if (aURL == null) {
            // Returns true only if the POST was sent and the response stream opened without an
            // exception. The response body is not read.
            return false;
        }
        
        // 检查初始值
        if (fileName == null || fileName.trim().length() == 0) {
            return false;
        }

        // A malformed URL is logged and returns false before the file is opened.
        URL url;
        
        try {
            
            url = new URL(aURL);
        
        } catch (MalformedURLException e) {
            ErrorLog.reportException(e);
            return false;
        }

        // Reads the whole file into memory in 1024-byte chunks. A missing or unreadable file makes
        // FileInputStream or read throw, and the method returns false.
        byte[] b = new byte[1024];
        int n = 0;
        String type = "multipart/form-data";
        File file = new File(fileName);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        FileInputStream fis;
        
        try {
            
            fis = new FileInputStream(file);
            
            while ((n = fis.read(b, 0, 1024)) != -1) {
                bos.write(b, 0, n);
            }
            
        } catch (Exception e) {
            ErrorLog.reportException(e);
            return false;
        }

        // toByteArray returns an array even when nothing was read, so an empty file is still
        // posted with an empty body.
        byte[] data = bos.toByteArray();
        
        if (data == null) {
            return false;
        }
        
        try {
            // The bytes are posted raw, with no multipart wrapping. Any Content-Type must come
            // from headers.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Each entry becomes a request property through String.valueOf, so a null value is
            // sent as the text "null".
            if (headers != null) {
                Object[] keyObj = headers.keySet().toArray();
                for (int i = 0; i < keyObj.length; i++) {
                    conn.setRequestProperty(String.valueOf(keyObj[i]), String.valueOf(headers.get(keyObj[i])));
                }
            }
            BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
            out.write(data);
            out.flush();
            // Opening the input stream waits for the server's reply. An HTTP error status makes it
            // throw, and the catch below returns false.
            InputStream is = conn.getInputStream();
            out.close();
            is.close();
            conn.disconnect();
            return true;
        } catch (Exception e) {
            ErrorLog.reportException(e);
            return false;
        }     
    }
    
    /**
     * Passing a null service removes aClass from the table and returns the service that was
     * removed, or null. Otherwise the service is stored under aClass, replacing any previous one,
     * and returned.
     */
    public static Object registerService(Object aClass, Object service) {
        // When both arguments are null nothing changes and null is returned.
        if (service == null) {
            if (aClass != null) {
                return serviceTable.remove(aClass);
            }
            return null;
        }
        // HashMap accepts a null key, so a non-null service can be registered under null.
        serviceTable.put(aClass, service);
        return service;
    }

    /**
     * Returns null when nothing is registered under aclass.
     */
    public static Object getService(Object aclass) {
        return serviceTable.get(aclass);
    }
    
    /**
     * Expects the service registered under app to be a HashMap from listener key to an Object[] of
     * length 2 whose first element is a Long id. Any other shape returns 0.
     */
    public static long getListenerInfo(AbstractApplication app, String key) {
        Object service = getService(app);
        if (service instanceof HashMap) {
            HashMap listenerTable = (HashMap) service;
            if (listenerTable.containsKey(key)) {
                Object info = listenerTable.get(key);
                if (info instanceof Object[]) {
                    // An array of any length other than 2 is treated as id 0. A first element that
                    // is not a Long, such as an Integer, also gives 0.
                    Object id = ((Object[])info).length != 2 ? Integer.valueOf(0) : ((Object[])info)[0];
                    return (id instanceof Long) ? ((Long)id).longValue() : 0L; 
                }
            }
        }
        return 0L;
    }
    
    /**
     * Accepts a short id 0 to 254 and offsets it into 0x7F00 to 0x7FFE, accepts ids already in
     * that range unchanged, and lets -1 through. Every other value throws MacroRunException.
     */
    public static int translateID(int id) {
        // Ids below 0x7F00 are either short ids, which get the offset, or -1, which passes
        // through. Anything else in this range throws.
        if (id < 0x7f00) {
            if (id < 0 || id > 0xfe) {
                if (id == -1) {
                    // do nothing
                } else {
                    throw new MacroRunException("参数必须在 0 ~ 254 范围内有效");
                }
            } else {
                // Example: 5 becomes 0x7F05 (32517), and 254 becomes 0x7FFE (32766), the top of
                // the accepted range.
                id = id + 0x7f00;
            }
        } else if (id > 0x7ffe) {
            // 0x7F00 + 0xFE equals 0x7FFE, the same upper bound as the check above, so the message
            // states the accepted range.
            throw new MacroRunException("参数必须在 0x7F00 ~ " + (0x7f00 + 0xfe) + " 范围内有效");
        } 
        return id;
    }
    
    /**
     * The number-format classification comes entirely from CellTextUtil.getFormatType.
     */
    public static int judgeNumberFormat(String format) {
        return CellTextUtil.getFormatType(format);
    }

    /**
     * wrapper must be an AbstractApplication, or the cast throws. Only when its app type is 1 is
     * it further cast to Application, and the shapes of the document matching aw2003Document are
     * asked to check their pictures.
     */
    public static void checkPicture(Object wrapper, Object aw2003Document) {
        int appType = ((AbstractApplication)wrapper).getAppType();
        // The appType != 0 test adds nothing once appType == 1 holds. Every other app type does
        // nothing.
        if (appType != 0 && appType == 1) {
            ((Application)wrapper).getDocuments()
                                  .getDocument((Document2)aw2003Document).getShapes().checkPicture(); 
        }
    }
    
    /**
     * Returns a path to the picture at width by height in the format chosen by pictureType (0 jpg,
     * 1 jpeg, 2 gif, 3 png). The result is either srcImage itself or a new temporary file. It
     * returns null if the source is missing, in an unsupported format, or fails to convert.
     */
    public static String scaleImage(String srcImage, int width, int height, int pictureType) {
        String target = null;
        try {
            File file = new File(srcImage);
            if (!file.exists()) {
                return null;
            }
            
            //检查格式
            int imgType = Utilities.getImageFormat(srcImage);
            // Only format codes 0 to 3 from getImageFormat are scaled. A file CachedImageLoader
            // cannot load gives -1 and returns null.
            if (imgType != 0 && imgType != 1 && imgType != 2 && imgType != 3) {
                return null;
            }
            
            // ImageIO.read returns null for a format it cannot decode. The getWidth call would
            // then throw, and the catch returns null.
            BufferedImage inputImg = ImageIO.read(file);
            int oldWidth = inputImg.getWidth();
            int oldHeight = inputImg.getHeight(); 
            // When the size already matches, the source path is returned. Since imgType is known
            // to be 0 to 3 at this point, the requested pictureType does not cause a conversion.
            if (oldWidth == width && oldHeight == height) {
                //高宽相等且为支持的图片格式时，直接返回原图
                if (imgType == pictureType ||
                    imgType == 0 ||
                    imgType == 1 ||
                    imgType == 2 ||
                    imgType == 3) {
                    return srcImage;
                }
            }
            
            // Stretches to the exact target size through the Image overload, which does not keep
            // the aspect ratio.
            BufferedImage img = Utilities.scaleImage(inputImg, width, height);           
            
            String suffix = ".jpg";
            switch (pictureType) {
                case 0 :
                    suffix = ".jpg";
                    break;
                case 1 :
                    suffix = ".jpeg";
                    break;
                case 2 :
                    suffix = ".gif";
                    break;
                case 3 :
                    suffix = ".png";
                    break;
                // Unknown picture types fall back to JPEG, and pictureType is reset to 0 so
                // ImageSaver writes a format that matches the suffix.
                default :
                    suffix = ".jpg";
                    pictureType = 0;
                    break;
            }
            
            // The temporary file goes under AppPaths.getPath(6)/Temp and is named with
            // System.nanoTime, so repeated calls do not reuse a name.
            String picPath = AppPaths.getPath(6) + File.separator+"Temp"+File.separator+System.nanoTime()+suffix;
            boolean result = ImageSaver.writeImage(img, picPath, pictureType);
            if (result) {
                File atts = new File(picPath);
                if (atts.exists()) {
                    target = picPath;
                    // The file is removed when the JVM exits, so the returned path is only valid
                    // for the life of the process.
                    atts.deleteOnExit();
                }
            }
        } catch(Exception e) {
            ErrorLog.reportException(e);
        }
        return target;
    }
    
    /**
     * Returns the format index that CachedImageLoader's loadParams reports for the file, or -1
     * when it cannot load it.
     */
    public static int getImageFormat(String srcImage) {
        int format = -1;
        ImageOptions iImage = null;
        
        // Uses the same loader service as checkImageFormat, so both methods agree on the format
        // codes.
        iImage = CachedImageLoader.getService().loadParams(srcImage);
        if (iImage != null) {
            format = iImage.getIndex();
        }
        
        return format;
    }
    
    /**
     * Looks for the currency placeholder in the default locale's currency pattern. Example:
     * "¤#,##0.00" has it at index 0 and returns true, while "#,##0.00 ¤" returns false.
     */
    public static boolean isCurrencyBefore() {
        String formatoid = format(Locale.getDefault());
        int index = formatoid.indexOf('¤');
        // A pattern without the placeholder gives -1 and also returns true, as does the empty
        // string format returns for a NumberFormat that is not a DecimalFormat.
        if (index > 0) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Return default currency symbol, eg: $£￥
     */
    public static String getCurrencySymbol() {
        // The symbol is read from the default locale each time, so it follows Locale.setDefault at
        // runtime.
        Locale locale = Locale.getDefault();
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        // Only DecimalFormat exposes DecimalFormatSymbols. Any other NumberFormat gives an empty
        // symbol.
        if(format instanceof DecimalFormat) {
            DecimalFormatSymbols symbols = ((DecimalFormat)format).getDecimalFormatSymbols();
            return symbols.getCurrencySymbol();
        }
        else {
            return "";
        }
    } 

    /**
     * Returns the locale's currency pattern in localized form, or "" when the currency formatter
     * is not a DecimalFormat.
     */
    public static String format(Locale locale) {
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        if(format instanceof DecimalFormat) {
            DecimalFormatSymbols symbols = ((DecimalFormat)format).getDecimalFormatSymbols();
            String currencySymbol = symbols.getCurrencySymbol();
            // toLocalizedPattern uses the locale's own symbols for separators, while the currency
            // placeholder stays '¤', which isCurrencyBefore relies on.
            String result = ((DecimalFormat)format).toLocalizedPattern();
            return result;
        }
        else {
            return "";
        }
    }
    

    /**
     * Returns a path to a picture the program can insert. Formats 0 to 3 keep the original path,
     * formats 4 and 16 and wbmp files are converted into a temporary file, and null means the
     * conversion failed.
     */
    public static String checkImageFormat(File srcFile) {
        try {
            String source = srcFile.getPath();
            // A null result here means CachedImageLoader does not know the file, which sends it to
            // the ImageIO probe in the else branch.
            ImageOptions imageInfo = CachedImageLoader.getService().loadParams(source);
            String desc = source;
            File temporaryFile = null;
            
            if (imageInfo != null) {
                int category = imageInfo.getIndex();
                
                // A known format code other than 0 to 4 or 16 leaves desc as the source path and
                // temporaryFile null, so the original path is returned unchanged.
                switch (category) {
                    case 0:
                    case 1:
                    case 3:
                    case 2:
                        // These format codes are inserted directly, so no temporary file is
                        // created.
                        return source;
                    case 4: {
                        // bmp类型转成jpg类型，再插入
                        desc = AppPaths.getPath(6) + File.separator + "Temp" + File.separator + System.nanoTime() + ".jpg";
                        temporaryFile = new File(desc);
                        // The return value of bmpTojpg is ignored. Success is judged later by
                        // whether the temporary file exists.
                        bmpTojpg(source, desc);
                        break;
                    }
                    case 16: {
                        
                        // ico类型取第一张图片，转成png
                        List imgs = ICODecoder.read(srcFile);
                        // ico_count stays -1 when the decoder returns null or an empty list, and
                        // then the method gives up with null.
                        int ico_count = -1;
                        if (imgs != null && imgs.size() > 0) {
                            ico_count = imgs.size();
                        }
                        if (ico_count == -1) {
                            return null;
                        }
                        desc = AppPaths.getPath(6) + File.separator + "Temp" + File.separator + System.nanoTime() + ".png";
                        temporaryFile = new File(desc);
                        
                        // Only the first image in the icon file is converted. Any other sizes it
                        // holds are dropped.
                        BufferedImage bi = ((BufferedImage) imgs.get(0));
                        if (bi == null) {
                            return null;
                        }
                        // Writing PNG keeps the icon's transparency.
                        ImageIO.write(bi, "PNG", temporaryFile);
                        
                        break;
                    }
                }
                
            } else {//无法加载的图片，如wbmp，尝试用ImageIO转换成png
                // Reached when CachedImageLoader could not load the file. ImageIO is used only to
                // learn the format name from the first matching reader.
                ImageInputStream iis = ImageIO.createImageInputStream(srcFile);

                Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
    
                if (!readers.hasNext()) {
                    return null;
                }
                
                // Only the first reader is consulted. Its format name decides whether a conversion
                // happens.
                ImageReader reader = readers.next();
    
                iis.close();
    
                String readerName = reader.getFormatName();
                if (readerName == null) {
                    return null;
                }
                
                // Only wbmp is converted. Any other format ImageIO recognises keeps the source
                // path, because temporaryFile stays null.
                if ("wbmp".equals(readerName.toLowerCase())) {
                    desc = AppPaths.getPath(6) + File.separator + "Temp" + File.separator + System.nanoTime() + ".png";
                    temporaryFile = new File(desc);
                    BufferedImage bi = ImageIO.read(srcFile);
                    
                    if (bi != null) {
                        ImageIO.write(bi, "PNG", temporaryFile);
                    }                    
                }
            }

            // A conversion that produced its file returns the temporary path, marked for deletion
            // at JVM exit.
            if (temporaryFile != null &&  temporaryFile.exists()) {
                temporaryFile.deleteOnExit(); //设置jvm退出时临时文件删除
                return desc;
            }
            // A conversion was attempted but no file appeared, so null is returned rather than the
            // unconverted source.
            if (temporaryFile != null) {
                return null;
            }
            
            // No conversion was needed or attempted, so the path of the source itself is returned.
            return desc;
            
        } catch (Exception e) {
            // Logs the method name before the stack trace so the failure can be located. The
            // caller receives null.
            ErrorLog.logMessage("Utilities::checkImageFormat()::Exception");
            ErrorLog.reportException(e);
            return null;
        }
    }
    
    /**
     * Converts BMP (and DIB) pictures to JPEG files.
     */
    static class BmpReader {

        /**
         * Reads the picture at bmpPath and writes it to jpgPath as a JPEG; transparent parts
         * come out white.
         *
         * @return 0 when the JPEG was written, -1 when the picture could not be read or written
         */
        int bmpTojpg(String bmpPath, String jpgPath) {
            // Any failure to read or write, including an unreadable path, is logged and returned
            // as -1.
            try {
                BufferedImage source = ImageIO.read(new File(bmpPath));
                if (source == null) {
                    return -1;
                }
                // The target is plain RGB with no alpha channel, so the JPEG writer receives an
                // image type it can encode.
                BufferedImage rgb = new BufferedImage(source.getWidth(), source.getHeight(),
                        BufferedImage.TYPE_INT_RGB);
                Graphics2D g = rgb.createGraphics();
                try {
                    // Filling with white before drawing is what turns transparent or partly
                    // transparent pixels white, because drawImage blends the source over this
                    // background.
                    g.setColor(Color.WHITE);
                    g.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
                    g.drawImage(source, 0, 0, null);
                } finally {
                    g.dispose();
                }
                // ImageIO.write returns false when no writer accepts the image. That maps to -1,
                // the same as an exception.
                return ImageIO.write(rgb, "jpg", new File(jpgPath)) ? 0 : -1;
            } catch (Exception e) {
                ErrorLog.reportException(e);
                return -1;
            }
        }
    }
}
