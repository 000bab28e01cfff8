package app.docx.drawing;
import game.commonkit.ColorUtil;
import emo.doors.DoorData;
import emo.doors.AttrTable;

import app.doc.attrs.AttrSet;
import doc.paragraph.Paragraph;
import app.style2.WpDocument;
import app.wp.model.WpElement;
import app.numfmt.NumberParser;
import app.format2.IntList;
import app.docx.color.BitFlags;
import app.export.html.ColorParser;
import app.drawing.reader.ObjectLayouter;
import app.docx.layout.ShadowConverter;
import app.listformat.ListFormatUtil;
import app.shape.ShapeObject;
import app.shape.line.CurveLine;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import org.kxml2.io.XmlPullParser;

/**
 * Holds the reading state for one shape. parsePathData leaves its curve in currentShape2, and name
 * supplies the colour used when a shadow colour mentions lineOrFill.
 */
public class ShapeContext {
    private DoorData document;
    private String name;
    private int shapeType = -1;
    private StringBuffer textBuffer;
    private AttrSet attrSet;
    private WpElement element;
    private WpDocument container;
    private int depth = 0;
    private boolean closedPath;
    private Vector items;
    private int position;
    private Paragraph paragraph;
    private ShapeObject currentShape2;

    // Unpacks the gzip file resolved from sourcePath into targetPath, unless targetPath already exists.
    private String decompressToFile(String sourcePath, String targetPath) throws IOException {
        String resolved = BitFlags.resolvePath(sourcePath);

        // Returns null and creates nothing when the source path does not resolve or the file is
        // missing.
        if (resolved == null || !new File(resolved).exists()) {
            return null;
        }

        // An existing target is returned as it is, without checking it against the source.
        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
            return targetPath;
        }

        FileInputStream fileIn = null;
        OutputStream fileOut = null;
        GZIPInputStream gzipIn = null;

        try {
            fileIn = new FileInputStream(resolved);
            fileOut = new FileOutputStream(targetPath);
            gzipIn = new GZIPInputStream(fileIn);

            int offset = 0;
            byte[] buf = new byte[512];
            // read returns -1 at the end of the stream. It returns 0 only for a zero length, which
            // this buffer never asks for.
            while ((offset = gzipIn.read(buf, 0, buf.length)) > 0) {
                fileOut.write(buf, 0, offset);
            }

            return targetPath;
        } catch (Exception e) {
            // A failure while reading or writing still returns targetPath, and whatever was
            // written so far stays in the file.
            return targetPath;
        } finally {
            // Closing gzipIn also closes fileIn, and closing a FileInputStream twice is harmless.
            if (fileIn != null) {
                fileIn.close();
            }

            if (gzipIn != null) {
                gzipIn.close();
            }

            if (fileOut != null) {
                fileOut.close();
            }
        }
    }

    // True for characters that can be part of a number.
    private boolean isNumericChar(char c) {
        return (c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9' || c == '-' || c == '.') ? true
                : false;
    }

    // Parses path data. With toIntList the numbers are collected and returned when there are 18 of them;
    // otherwise the commands are built into a curve shape held in currentShape2.
    private int[] parsePathData(String data, char separator, boolean toIntList) {
        if (data == null) {
            return null;
        } else {
            int length = data.length();
            if (length == 0) {
                return null;
            } else {
                int index = 0;
                // When the data ends in a digit, '-' or '.', an 'e' is appended so the last number
                // still gets flushed. In curve form the 'e' handler emits only when it is the
                // final character.
                if (isNumericChar(data.charAt(length - 1))) {
                    data = new StringBuilder(String.valueOf(data)).append('e').toString();
                    ++length;
                }

                int[] pathData = null;
                IntList numBuf = null;
                if (toIntList) {
                    numBuf = new IntList();
                }

                boolean isEndPath = false;
                StringBuffer buf = new StringBuffer();
                String currentCmd = "";
                int minArgs = 0;
                boolean bHasMoveTo = false;
                int preHalfValue = 0;
                IntList arrow = null;
                ArrayList values = null;
                GeneralPath gp = null;
                ArrayList curPoints = null;
                if (!toIntList) {
                    values = new ArrayList();
                    gp = new GeneralPath();
                    curPoints = new ArrayList();
                    arrow = new IntList();
                }

                while (true) {
                    if (index >= length) {
                        if (toIntList) {
                            // The numeric form yields an array only for exactly 18 numbers and
                            // returns null for any other count. The curve form always returns null
                            // and leaves its result in currentShape2.
                            if (numBuf.size() == 18) {
                                pathData = numBuf.toArray();
                            }
                        } else {
                            try {
                                currentShape2 = new ShapeObject(document, 1, 0, null, null);
                                shapeType = 0;
                                CurveLine sl = (CurveLine) currentShape2.getShapeByPointer();
                                sl.setISheet(document);
                                // curPoints holds one entry per move, line or curve, so its size
                                // bounds the number of commands applyPathToShape writes.
                                applyPathToShape(gp, sl, curPoints.size(), arrow);
                                curPoints.clear();
                                sl.setPathIndex(0);
                            } catch (Exception e) {
                                // On any failure a ShapeObject built with 1 in place of 0 is used
                                // instead, and the read flag below is set on whichever shape
                                // results.
                                currentShape2 = new ShapeObject(document, 1, 1, null, null);
                            }

                            currentShape2.setFCReadFlag(true);
                        }

                        return pathData;
                    }

                    char ch = data.charAt(index);
                    ++index;
                    if (ch == separator) {
                        if (toIntList) {
                            flushNumber(buf, numBuf);
                        } else {
                            emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                        }
                    } else {
                        // An '@' anywhere aborts parsing with null in both modes.
                        if (ch == 64) {
                            return null;
                        }

                        if (isNumericChar(ch)) {
                            buf.append(ch);
                        } else {
                            // With ',' as separator, a space acts as a separator only between two
                            // number characters. Any other space is skipped.
                            if (ch == 32 && separator == ',') {
                                if (isNumericChar(data.charAt(index)) && isNumericChar(data.charAt(index - 2))) {
                                    emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                                }
                                continue;
                            }

                            switch (ch) {
                                case 97:
                                case 110:
                                case 113:
                                case 119:
                                    // 'a', 'n', 'q' and 'w' abort curve parsing. In the numeric
                                    // form they skip the next character and then fall through to
                                    // the break.
                                    if (toIntList) {
                                        ++index;
                                    } else {
                                        return null;
                                    }
                                // The letters listed here and any unknown character are ignored
                                // without a flush, so digits on either side of one join into a
                                // single token.
                                case 98:
                                case 100:
                                case 102:
                                case 106:
                                case 107:
                                case 111:
                                case 112:
                                case 115:
                                default:
                                    break;
                                case 99:
                                    if (toIntList) {
                                        flushNumber(buf, numBuf);
                                    } else {
                                        emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                                        minArgs = 6;
                                        currentCmd = "curveto";
                                        arrow.add(preHalfValue);
                                    }
                                    break;
                                // In the numeric form every 'e' ends a number. In curve form only
                                // the final 'e' emits, so an inner 'e' is ignored.
                                case 101:
                                    if (toIntList) {
                                        flushNumber(buf, numBuf);
                                    } else if (index == length) {
                                        emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                                        arrow.add(preHalfValue);
                                    }
                                    break;
                                case 104:
                                    // 'h' takes the next character as a selector: a, b or i give
                                    // 0, c or d give 3, e or f give 2, and g or h give 1. Any
                                    // other selector keeps the previous value, and it is skipped
                                    // either way. Later c, l, r and v commands and the final e
                                    // record the current value in arrow.
                                    char next = data.charAt(index);
                                    switch (next) {
                                        case 97:
                                        case 98:
                                            preHalfValue = 0;
                                            break;
                                        case 99:
                                        case 100:
                                            preHalfValue = 3;
                                            break;
                                        case 101:
                                        case 102:
                                            preHalfValue = 2;
                                            break;
                                        case 103:
                                        case 104:
                                            preHalfValue = 1;
                                            break;
                                        case 105:
                                            preHalfValue = 0;
                                    }

                                    ++index;
                                    break;
                                case 108:
                                    if (toIntList) {
                                        flushNumber(buf, numBuf);
                                    } else {
                                        emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                                        minArgs = 2;
                                        currentCmd = "lineto";
                                        arrow.add(preHalfValue);
                                    }
                                    break;
                                case 109:
                                    if (toIntList) {
                                        flushNumber(buf, numBuf);
                                    } else {
                                        // The first 'm' must not emit. With no command yet, its
                                        // empty buffer would push a "0" that nothing consumes, and
                                        // that "0" would shift every later argument.
                                        if (bHasMoveTo) {
                                            emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                                        }

                                        minArgs = 2;
                                        currentCmd = "moveto";
                                        bHasMoveTo = true;
                                    }
                                    break;
                                case 114:
                                    if (toIntList) {
                                        flushNumber(buf, numBuf);
                                    } else {
                                        emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                                        minArgs = 2;
                                        currentCmd = "rlineto";
                                        arrow.add(preHalfValue);
                                    }
                                    break;
                                case 116:
                                    if (toIntList) {
                                        flushNumber(buf, numBuf);
                                    } else {
                                        if (bHasMoveTo) {
                                            emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                                        }

                                        minArgs = 2;
                                        currentCmd = "rmoveto";
                                    }
                                    break;
                                case 118:
                                    if (toIntList) {
                                        flushNumber(buf, numBuf);
                                    } else {
                                        emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                                        minArgs = 6;
                                        currentCmd = "rcurveto";
                                        arrow.add(preHalfValue);
                                    }
                                    break;
                                // 'x' takes effect at the next emit, not immediately.
                                case 120:
                                    isEndPath = true;
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Converts the built path into the curve's command and coordinate arrays. Each command packs
     * three things: the float offset of its point, the next lineAttrs entry in order (0 once they
     * run out), and a kind of 2 for a move, 1 for a line or 0 for a curve. Close segments only set
     * the closed flag.
     */
    private void applyPathToShape(GeneralPath shapePath, CurveLine sl, int pointCount, IntList lineAttrs) {
        PathIterator pi = shapePath.getPathIterator(null);
        float[] coords = new float[6];
        int nXY = 0;
        int i = 0;
        ArrayList cursPoints = new ArrayList();
        int[] commands = new int[pointCount];
        int moveCount = 0;
        boolean bClosePath = false;
        int lineAttIndex = 0;
        int nAttCount = lineAttrs.size();

        while (pi.isDone() == false) {
            int type = pi.currentSegment(coords);
            switch (type) {
                case 0:
                    moveCount = 1;
                    commands[i++] = CurveLine.packCommand(nXY, lineAttIndex < nAttCount ? lineAttrs.get(lineAttIndex++) : 0, 2);
                    nXY += 2;
                    cursPoints.add(Float.valueOf(coords[0]));
                    cursPoints.add(Float.valueOf(coords[1]));
                    break;
                case 1:
                    commands[i++] = CurveLine.packCommand(nXY, lineAttIndex < nAttCount ? lineAttrs.get(lineAttIndex++) : 0, 1);
                    nXY += 2;
                    cursPoints.add(Float.valueOf(coords[0]));
                    cursPoints.add(Float.valueOf(coords[1]));
                    break;
                // Segment kinds follow PathIterator, where 2 is a quadTo, which parsePathData
                // never produces.
                case 2:
                default:
                    break;
                case 3:
                    // A curve stores six floats, and its command points at the fifth, which is the
                    // end point's x. After a move at (0,0), a curve fills offsets 2 to 7 and its
                    // command offset is 6.
                    commands[i++] = CurveLine.packCommand(nXY + 4, lineAttIndex < nAttCount ? lineAttrs.get(lineAttIndex++) : 0,
                            0);
                    nXY += 6;
                    cursPoints.add(Float.valueOf(coords[0]));
                    cursPoints.add(Float.valueOf(coords[1]));
                    cursPoints.add(Float.valueOf(coords[2]));
                    cursPoints.add(Float.valueOf(coords[3]));
                    cursPoints.add(Float.valueOf(coords[4]));
                    cursPoints.add(Float.valueOf(coords[5]));
                    break;
                case 4:
                    bClosePath = true;
            }

            pi.next();
        }

        int[] newCmdAtts;
        // commands was sized from the recorded point count. Any slots left unused by fewer
        // segments are dropped here.
        if (i < pointCount) {
            newCmdAtts = new int[i];
            System.arraycopy(commands, 0, newCmdAtts, 0, i);
            commands = newCmdAtts;
            newCmdAtts = null;
        }

        int pointSize = cursPoints.size();
        float[] xyPoints = new float[cursPoints.size()];

        for (int j = 0; j < pointSize; ++j) {
            xyPoints[j] = ((Float) cursPoints.get(j)).floatValue();
        }

        sl.setPath(commands, xyPoints);
        if (bClosePath) {
            sl.setClosed(true);
        }

    }

    /**
     * An empty token is stored as 0.
     */
    private void flushNumber(StringBuffer sb, IntList il) {
        int count = sb.length();
        if (count == 0) {
            sb.append('0');
            ++count;
        }

        il.add(NumberParser.parseInt(sb.toString(), 0));
        sb.setLength(0);
    }

    private void emitPathCommand(StringBuffer buf, int argRequired, String cmd, ArrayList args, GeneralPath gp,
                                 ArrayList curPoints, boolean isEndPath) {
        int count = buf.length();
        // An empty token counts as "0", so a command letter that directly follows another letter
        // still adds one argument.
        if (count == 0) {
            buf.append('0');
            ++count;
        }

        args.add(buf.toString());
        // Arguments are consumed in groups as they arrive, so repeated pairs after one letter draw
        // repeated segments: "l10,10,20,20" gives two lineTo calls. Surplus arguments stay in args
        // for the next call.
        if (args.size() >= argRequired) {
            float lastX;
            int inputIndex;
            float[] lastPoint;
            if (!"moveto".equalsIgnoreCase(cmd) && !"rmoveto".equalsIgnoreCase(cmd)) {
                if (!"lineto".equalsIgnoreCase(cmd) && !"rlineto".equalsIgnoreCase(cmd)) {
                    if ("curveto".equalsIgnoreCase(cmd) || "rcurveto".equalsIgnoreCase(cmd)) {
                        int endX = NumberParser.parseInt((String) args.get(0), 0);
                        int endY = NumberParser.parseInt((String) args.get(1), 0);
                        int ctrlX1 = NumberParser.parseInt((String) args.get(2), 0);
                        int ctrlY1 = NumberParser.parseInt((String) args.get(3), 0);
                        int ctrlX2 = NumberParser.parseInt((String) args.get(4), 0);
                        int ctrlY2 = NumberParser.parseInt((String) args.get(5), 0);
                        if ("rcurveto".equalsIgnoreCase(cmd)) {
                            // Relative commands add the last recorded point to every pair, control
                            // points included, and the sums are truncated to int. With a last
                            // point of (100,50), "r10,-20" goes to (110,30). A relative command
                            // issued before any point is recorded fails on the empty list.
                            lastPoint = (float[]) curPoints.get(curPoints.size() - 1);
                            lastX = lastPoint[0];
                            float lastY = lastPoint[1];
                            endX = (int) ((float) endX + lastX);
                            endY = (int) ((float) endY + lastY);
                            ctrlX1 = (int) ((float) ctrlX1 + lastX);
                            ctrlY1 = (int) ((float) ctrlY1 + lastY);
                            ctrlX2 = (int) ((float) ctrlX2 + lastX);
                            ctrlY2 = (int) ((float) ctrlY2 + lastY);
                        }

                        // The arguments follow GeneralPath.curveTo order whatever their names say.
                        // The first two pairs are control points and the third pair is the end
                        // point, so the third pair is what curPoints records as the new current
                        // point.
                        gp.curveTo(endX, endY, ctrlX1, ctrlY1, ctrlX2, ctrlY2);
                        curPoints.add(new float[]{(float) ctrlX2, (float) ctrlY2});
                        inputIndex = 0;
                        removeCurvePoints(args, inputIndex);
                    }
                } else {
                    int sx = NumberParser.parseInt((String) args.get(0), 0);
                    int sy = NumberParser.parseInt((String) args.get(1), 0);
                    if ("rlineto".equalsIgnoreCase(cmd)) {
                        lastPoint = (float[]) curPoints.get(curPoints.size() - 1);
                        lastX = lastPoint[0];
                        float lastY = lastPoint[1];
                        sx = (int) ((float) sx + lastX);
                        sy = (int) ((float) sy + lastY);
                    }

                    gp.lineTo(sx, sy);
                    curPoints.add(new float[]{(float) sx, (float) sy});
                    inputIndex = 0;
                    removePoint(args, inputIndex);
                }
            } else {
                int sx = NumberParser.parseInt((String) args.get(0), 0);
                int sy = NumberParser.parseInt((String) args.get(1), 0);
                if ("rmoveto".equalsIgnoreCase(cmd)) {
                    lastPoint = (float[]) curPoints.get(curPoints.size() - 1);
                    lastX = lastPoint[0];
                    float lastY = lastPoint[1];
                    sx = (int) ((float) sx + lastX);
                    sy = (int) ((float) sy + lastY);
                }

                gp.moveTo(sx, sy);
                curPoints.add(new float[]{(float) sx, (float) sy});
                inputIndex = 0;
                removePoint(args, inputIndex);
            }
        }

        // Once an 'x' is seen, isEndPath stays true, so this emit and every later one closes the
        // current subpath.
        if (isEndPath) {
            gp.closePath();
        }

        buf.setLength(0);
    }

    private void removePoint(ArrayList args, int v) {
        args.remove(v);
        args.remove(v);
    }

    private void removeCurvePoints(ArrayList args, int v) {
        removePoint(args, v);
        removePoint(args, v);
        removePoint(args, v);
    }

    // Reads the attributes of a shadow element into the shape's shadow attributes.
    private void parseShadowEffect(XmlPullParser xpp, boolean hasAlpha, ShapeObject shape) {
        String type = xpp.getAttributeValue("type");
        int matrix = 0;
        // Any other or missing type leaves matrix at 0.
        if ("perspective".equalsIgnoreCase(type)) {
            matrix = 2;
        } else if ("double".equalsIgnoreCase(type)) {
            matrix = 1;
        } else if ("emboss".equalsIgnoreCase(type)) {
            matrix = 5;
        }

        String origin = xpp.getAttributeValue("origin");
        float[] fOrigin = new float[2];
        // A single origin value sets x and leaves y at 0, and a missing origin leaves both at 0.
        // The origin is later passed scaled by 65536.
        if (origin != null) {
            float[] matrix2 = ColorParser.parseFloats(origin, ',');
            fOrigin[0] = matrix2[0];
            if (matrix2.length > 1) {
                fOrigin[1] = matrix2[1];
            } else {
                fOrigin[1] = 0.0F;
            }
        }

        int[] dist = new int[4];
        String offset = xpp.getAttributeValue("offset");
        float[] vsW;
        if (offset != null) {
            vsW = ColorParser.parseFloats(offset, ',');
            if (vsW.length == 2) {
                // Only the two-value form is unit-checked. A trailing "mm" converts millimetres to
                // points at 28.346457 per cm, so a value of 5 becomes 14.17 and is stored as 14.
                // Every other value is used as parsed and truncated.
                if (offset.endsWith("mm")) {
                    vsW[0] = vsW[0] / 10.0F * 28.346457F;
                    vsW[1] = vsW[1] / 10.0F * 28.346457F;
                }

                dist[0] = (int) vsW[0];
                dist[1] = (int) vsW[1];
            } else if (vsW.length == 1) {
                dist[0] = (int) vsW[0];
            }
        } else if (type == null) {
            // Without an offset, only an untyped shadow gets the default distance of 2,2. A typed
            // shadow keeps 0,0.
            dist[0] = 2;
            dist[1] = 2;
        }

        String offset2 = xpp.getAttributeValue("offset2");
        if (offset2 != null) {
            vsW = ColorParser.parseFloats(offset2, ',');
            if (vsW.length == 1) {
                dist[2] = (int) vsW[0];
            } else if (vsW.length == 2) {
                dist[2] = (int) vsW[0];
                dist[3] = (int) vsW[1];
            }
        }

        float[] shadowMatrix = null;
        // The matrix is read only for perspective shadows and must have at least four values. The
        // fifth and sixth are used only when exactly six are given.
        if (matrix == 2) {
            String matrixStr = xpp.getAttributeValue("matrix");
            if (matrixStr != null) {
                float[] values = ColorParser.parseFloats(matrixStr, ',');
                shadowMatrix = new float[6];
                shadowMatrix[0] = (float) this.toFixed16(values[0]);
                shadowMatrix[1] = (float) this.toFixed16(values[1]);
                shadowMatrix[2] = (float) this.toFixed16(values[2]);
                shadowMatrix[3] = (float) this.toFixed16(values[3]);
                if (values.length == 6) {
                    shadowMatrix[4] = (float) this.toFixed16(values[4]);
                    if (values[5] != 0.0F) {
                        if (values[3] != 32768.0F && !((double) values[3] == 0.5D)) {
                            shadowMatrix[5] = -16.0F;
                        } else {
                            shadowMatrix[5] = -8.0F;
                        }
                    }
                }
            }
        }

        int[] info;
        // Shape type 20 with a perspective shadow skips the converter and uses kind 13 with zero
        // distances.
        if (shape.getShapeType() == 20 && matrix == 2) {
            info = new int[3];
            info[0] = 13;
        } else {
            info = ShadowConverter.toShadowInfo(matrix, dist[0], dist[1], dist[2], dist[3],
                    (int) (fOrigin[0] * 65536.0F), (int) (fOrigin[1] * 65536.0F), shadowMatrix);
        }

        String opacity = xpp.getAttributeValue("opacity");
        float opacityValue = 0.0F;
        if (opacity != null) {
            // A trailing "f" marks a 16.16 fraction, so "32768f" gives 0.5. Without it the value
            // is read as a plain fraction.
            if (opacity.endsWith("f")) {
                opacityValue = NumberParser.parseFloat(opacity.substring(0, opacity.length() - 1), 32768.0F) / 65536.0F;
            } else {
                opacityValue = NumberParser.parseFloat(opacity, 0.5F);
            }
        }

        String color = xpp.getAttributeValue("color");
        Color colorObject = this.lookupColor(color, null);
        // When the colour does not resolve directly, a value containing a parenthesis is resolved
        // by ObjectLayouter against white, or against the colour held in name when the value
        // mentions lineOrFill. Anything else becomes mid grey.
        if (colorObject == null) {
            if (color != null && color.indexOf("(") != -1) {
                Color fillClr = Color.WHITE;
                if (name != null && color.contains("lineOrFill")) {
                    fillClr = lookupColor(name, Color.WHITE);
                }

                colorObject = ObjectLayouter.resolveColor(color, fillClr);
            } else {
                colorObject = ColorUtil.getColor(128, 128, 128);
            }
        }

        boolean bOn = BitFlags.parseBoolean(xpp.getAttributeValue("on"), false);
        boolean obscured = BitFlags.parseBoolean(xpp.getAttributeValue("obscured"), false);
        int shadow = info[0];
        // Shadow attributes are written only for kinds 0 to 20. Each ListFormatUtil call returns
        // the index the next call builds on, and only the last one is stored on the shape.
        if (shadow >= 0 && shadow <= 20) {
            int attLibIndex = shape.getShadowAttLib();
            int attrRow = shape.getShadowAttRow();
            AttrTable attTable = this.document.getBook().getAttrTable();
            if (shadow < 20) {
                // An opacity of 0, whether absent or given, writes 255. Any other value is scaled
                // to 0..255 and truncated, so 0.5 gives 127.
                attLibIndex = ListFormatUtil.setShadow(attTable, attrRow, bOn, shadow, info[1], info[2], -1, colorObject,
                        opacityValue == 0.0F ? 255 : (int) (opacityValue * 255.0F));
            } else if (!hasAlpha) {
                // Kind 20 changes only the type, and only when hasAlpha is false. obscured is
                // written only when true and is never cleared here.
                attLibIndex = ListFormatUtil.setShadowType(attTable, attrRow, attLibIndex, shadow);
            }

            if (obscured) {
                attLibIndex = ListFormatUtil.setShadowObscured(attTable, attrRow, attLibIndex, obscured);
            }

            if (shape.getObjectType() == 2 && shadowMatrix != null && shadowMatrix.length == 6 && (double) shadowMatrix[1] == 46340.0D
                    && (double) shadowMatrix[3] == 32768.0D && (double) shadowMatrix[5] == -8.0D) {
                attLibIndex = ListFormatUtil.setShadowScale(attTable, attrRow, attLibIndex, 0.5F);
            }

            // Kind 19 with a negative y entry uses its magnitude as the scale: a [3] of -32768
            // gives 0.5. Kind 2 scales relative to 0.5: a [3] of 49152 is 0.75 and gives a scale
            // of 1.5, while exactly 0.5 leaves the scale unchanged.
            if (shadow == 19 && shadowMatrix != null && shadowMatrix[0] > 0.0F && shadowMatrix[1] == 0.0F && shadowMatrix[2] == 0.0F
                    && shadowMatrix[3] < 0.0F) {
                attLibIndex = ListFormatUtil.setShadowScale(attTable, attrRow, attLibIndex, shadowMatrix[3] / -65536.0F);
            } else if (shadow == 2 && shadowMatrix != null && shadowMatrix[0] == 0.0F && shadowMatrix[2] == 0.0F && shadowMatrix[3] > 0.0F) {
                float radiuszoom = shadowMatrix[3] / 65536.0F;
                if (radiuszoom != 0.5D) {
                    attLibIndex = ListFormatUtil.setShadowScale(attTable, attrRow, attLibIndex, radiuszoom / 0.5F);
                }
            }

            // Kinds 10, 11, 14, 15 and 18 leave the origin unset. Kind 8 writes it negated.
            if (shadow != 10 && shadow != 11 && shadow != 14 && shadow != 15 && shadow != 18) {
                attLibIndex = ListFormatUtil.setShadowOriginX(attTable, attrRow, attLibIndex, shadow == 8
                        ? -1.0F * fOrigin[0] : fOrigin[0]);
                attLibIndex = ListFormatUtil.setShadowOriginY(attTable, attrRow, attLibIndex, shadow == 8
                        ? -1.0F * fOrigin[1] : fOrigin[1]);
            }

            shape.setShadowAttLib(attLibIndex);
        }
    }

    // Maps common fractions to 16.16 fixed-point values; other values are truncated.
    private int toFixed16(float value) {
        // Values already written as 16.16 integers pass through unchanged, so 32768 stays 32768.
        // Fractions not listed are truncated, so 0.3 becomes 0.
        if ((double) value == 0.5D) {
            return 32768;
        } else if ((double) value == -0.5D) {
            return -32768;
        } else if ((double) value == -1.0D) {
            return -65536;
        } else if ((double) value == 0.75D) {
            return 49152;
        } else {
            return (double) value == 1.25D ? 81920 : (int) value;
        }
    }
}
