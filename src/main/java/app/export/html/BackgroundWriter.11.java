package app.export.html;

import app.drawing.reader.ObjectLayouter;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeBorderAttributes;
import app.shape.edit.AttLibUtil;
import animation.effect.AnimationEffect;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SheetModel;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Color;
import java.util.HashMap;
import org.milato.Element;
import org.milato.QName;

/**
 * Writes shape properties such as shadows, animations and lines to the exported markup.
 */
public class BackgroundWriter {

	protected ExportContext namespace;
	private String unit = "pt";

	private PresentationExporter exporter;

	private HashMap attributeCache;
	protected HashMap styleMap;

	/**
	 * the current shape
	 */
	private ISolidObject currentObject;

	private SheetModel context3;

	private int exportMode;

	protected int defaultFlags = 1026;
    private SheetModel2 sheet;

    /**
     * When set, a filled line is written with its "on" attribute turned off.
     */
    private boolean hideLine;
    private String textValue;

    /**
     * Write out shape shadow properties.
     *
     * @param _v    shape node to write out to
     * @return true if the shadow property has been set to shape. Otherwise, return false
     */
	private boolean writeShadow(Element _v) {
        // write out shadow property
        AttrTable s = currentObject.getCellObjectSheet().getBook().getAttrTable();
        // Both the shadow attributes and the attribute table come from currentObject, which must
        // be set before this is called.
        int shadowAttLib = currentObject.getShadowAttLib();
        int shadowAttRow = currentObject.getShadowAttRow();
        String on = null;
        String obscured = null;
        String type = null;
        String color2 = null;
        String opacity = null;
        String origin = null;
        String offset = null;
        String offset2 = null;
        String matrix = "";
        String color = null;
        int offsetX = 0;

        // Object types 8, 31 and 32 and animated text never get a shadow, so the method returns
        // false without touching the node. When exporter is null, the animated-text test is
        // skipped.
        if (currentObject.getObjectType() != 8 && !(exporter != null && exporter.isAnimatedText(currentObject)) &&
	        currentObject.getObjectType() != 31 && currentObject.getObjectType() != 32) {
            if (ListFormatUtil.isListEnabled(s, shadowAttRow, shadowAttLib)) {
                on = "t";
            }

            if (ListFormatUtil.isOrderedListEnabled(s, shadowAttRow, shadowAttLib)) {
                obscured = "t";
            }

            // opacity
            int bulletMazeSize = ListFormatUtil.getBulletSize(s, shadowAttRow, shadowAttLib);
            if (bulletMazeSize == 128) {
                opacity = ".5";
            }

            int shadowType = ListFormatUtil.getListLevel(s, shadowAttRow, shadowAttLib);
            Color colorValue = ListFormatUtil.getBulletColor(s, shadowAttRow, shadowAttLib);
            if (colorValue == null) {
                colorValue = AttLibUtil.resolveColorWithBase(s, currentObject, null,
                        ListFormatUtil.getBulletSize(s, shadowAttRow, shadowAttLib),
                        shadowType, 0, AttLibUtil.getAttributeColor(s, currentObject, shadowType, 0));
            }

            color = colorToString(colorValue,
                    ListFormatUtil.getBulletIndex(s, shadowAttRow, shadowAttLib), null);

            int indentType = ListFormatUtil.getListTextIndent(s, shadowAttRow, shadowAttLib);

            // Integer.MAX_VALUE selects the preset path, where offsets, origin and matrix come
            // from buildPathData for the shadow type. Any other value reads explicit offsets,
            // origin and matrix from the attribute table, and the value itself picks the type (2,
            // 1 or 5).
            if (indentType == Integer.MAX_VALUE) {
                // In export mode 7 a placeholder of type 4 gets only obscured="t". All other
                // shadow attributes are skipped, yet true is still returned.
                if (exportMode == 7
                        && currentObject != null && currentObject.getPlaceHolderType() == 4) {
                    _v.addAttribute("obscured", "t");
                    return true;
                } else {
                    if (shadowType == 20) { //no shadow
                        return false;
                    }
                    int nRowInterval = ListFormatUtil.getListMarkStyle(s, shadowAttRow, shadowAttLib);
                    int nColInterval = ListFormatUtil.getListNumberStyle(s, shadowAttRow, shadowAttLib);
                    // A type 13 shadow that is not switched on, has zero row and column intervals
                    // and resolves to "#808080" counts as no shadow, so nothing is written and
                    // false is returned. The color test depends on the exact string colorToString
                    // produces.
                    if (shadowType == 13 &&
                            on == null &&
                            nRowInterval == 0 &&
                            nColInterval == 0 && "#808080".equalsIgnoreCase(color)) {
                        return false;
                    }

                    // Only some entries are read: 0 is the flag, 1-2 the offset, 3-4 the second
                    // offset, and 11-12 the origin for types 10, 11, 14, 15 and 18. For those
                    // types the array must hold at least 13 entries; otherwise 5 are enough.
                    int[] shadows = ObjectLayouter.buildPathData(shadowType, nRowInterval, nColInterval);
                    int flag = shadows[0];
                    if (flag == 1) {
                        type = "double";
                        color2 = "shadow add(102)";
                    }

                    if (flag == 2) {
                        type = "perspective";
                    } else if (flag == 5) {
                        type = "emboss";
                        if (color == null) {
                            color = "lineOr darken(153)";
                        }
                        color2 = "shadow add(102)";
                    }


                    String originX;
                    String originY;
                    offsetX = shadows[1];
                    int offsetY = shadows[2];
                    // The second offset is twice the stored value, so shadows[3] = 3 is written as
                    // "6pt".
                    int offset2X = shadows[3] * 2;
                    int offset2Y = shadows[4] * 2;

                    // For offsetX = 2 and offsetY = -1 this gives "2pt,-1pt".
                    offset = new StringBuffer(String.valueOf(offsetX)).append(unit).append(",").append(offsetY).append(unit).toString();
                    if (offset2X != 0 || offset2Y != 0) {
                        offset2 = new StringBuffer(String.valueOf(offset2X)).append(unit).append(",").append(offset2Y).append(unit).toString();
                    }
                    if (shadowType == 10 || shadowType == 11 || shadowType == 14 || shadowType == 15 || shadowType == 18) {
                        // Only exactly 32768 or -32768 map to ".5" or "-.5". Any other value
                        // leaves the coordinate empty.
                        if (shadows[11] == 32768) {
                            originX = ".5";
                        } else if (shadows[11] == -32768) {
                            originX = "-.5";
                        } else {
                            originX = "";
                        }

                        if (shadows[12] == 32768) {
                            originY = ".5";
                        } else if (shadows[12] == -32768) {
                            originY = "-.5";
                        } else {
                            originY = "";
                        }
                    } else {
                        // Type 8 negates both indents. A value of exactly 0.5, -0.5 or 0 gets a
                        // short form, and any other value goes through Float.toString, so 0.25
                        // becomes "0.25".
                        Float originXF = shadowType == 8
                                ? ListFormatUtil.getListIndent(s, shadowAttRow, shadowAttLib) * -1
                                : ListFormatUtil.getListIndent(s, shadowAttRow, shadowAttLib);

                        Float originYF = shadowType == 8
                                ? ListFormatUtil.getListFirstLineIndent(s, shadowAttRow, shadowAttLib) * -1
                                : ListFormatUtil.getListFirstLineIndent(s, shadowAttRow, shadowAttLib);

                        if (originXF == 0.5f) {
                            originX = ".5";
                        } else if (originXF == -0.5f) {
                            originX = "-.5";
                        } else if (originXF == 0f) {
                            originX = "";
                        } else {
                            originX = Float.toString(originXF);
                        }

                        if (originYF == 0.5f) {
                            originY = ".5";
                        } else if (originYF == -0.5f) {
                            originY = "-.5";
                        } else if (originYF == 0f) {
                            originY = "";
                        } else {
                            originY = Float.toString(originYF);
                        }
                    }

                    // Origin is written only when a coordinate is non-empty. An X of ".5" with an
                    // empty Y gives ".5,".
                    if (originX.length() != 0 || originY.length() != 0) {
                        origin = new StringBuilder().append(originX).append(",").append(originY).toString();
                    }

                    // Shadow types not listed here leave matrix as "", so no matrix attribute is
                    // written.
                    if (shadowType == 2) {
                        matrix = ",56756f,,.5";
                    } else if (shadowType == 3) {
                        matrix = ",-56756f,,.5";
                    } else if (shadowType == 6) {
                        matrix = ",56756f,,-.5";
                    } else if (shadowType == 7) {
                        matrix = ",-56756f,,-.5";
                    } else if (shadowType == 8) {
                        matrix = ".75,,,.75";
                    } else if (shadowType == 9) {
                        matrix = "1.25,,,1.25";
                    } else if (shadowType == 10) {
                        // Type 10 switches to a different preset only for object type 2 with a
                        // list spacing of exactly 0.5.
                        if (currentObject.getObjectType() == 2 && ListFormatUtil.getListSpacing(s, shadowAttRow, shadowAttLib) == 0.5) {
                            matrix = ",46340f,,.5,,-4768371582e-16";
                        } else {
                            matrix = ",92680f,,,,-95367431641e-17";
                        }
                    } else if (shadowType == 11) {
                        matrix = ",-92680f,,,,-95367431641e-17";
                    } else if (shadowType == 14) {
                        matrix = ",92680f,,-1,,-95367431641e-17";
                    } else if (shadowType == 15) {
                        matrix = ",-92680f,,-1,,-95367431641e-17";
                    } else if (shadowType == 18) {
                        matrix = ",,,.5,,-4768371582e-16";
                    } else if (shadowType == 19) {
                        matrix = ",,,-1";
                    }
                }
            } else {
                offsetX = (int) ListFormatUtil.getListTextOffset(s, shadowAttRow, shadowAttLib);
                int offsetY = (int) ListFormatUtil.getListTextSpacing(s, shadowAttRow, shadowAttLib);
                offset = new StringBuffer(String.valueOf(offsetX)).append(unit).append(",").append(offsetY).append(unit).toString();
                int offsetX2 = (int) ListFormatUtil.getListTextWidth(s, shadowAttRow, shadowAttLib);
                int offsetY2 = (int) ListFormatUtil.getListTextHeight(s, shadowAttRow, shadowAttLib);

                if (offsetX2 != 0 || offsetY2 != 0) {
                    offset2 = new StringBuffer(String.valueOf(offsetX2)).append(unit).append(",").append(offsetY2).append(unit).toString();
                }

                if (indentType == 2) {
                    type = "perspective";
                    float ascent = ListFormatUtil.getListTextAscent(s, shadowAttRow, shadowAttLib);
                    float descent = ListFormatUtil.getListTextDescent(s, shadowAttRow, shadowAttLib);
                    // Unlike the preset path, this path always writes an origin. When both ascent
                    // and descent are zero it is just ",".
                    origin = "";
                    if (ascent != 0) {
                        origin += ascent;
                    }
                    origin += ",";
                    if (descent != 0) {
                        origin += descent;
                    }

                    float[] matrixValues = ListFormatUtil.getListTextMatrix(s, shadowAttRow, shadowAttLib);

                    String v = "";
                    // A four-value matrix is written as four fields. Any other length is read as
                    // six fields, so such an array must hold at least six values.
                    if (matrixValues.length == 4) {
                        for (int i = 0; i < 4; i++) {
                            float mv = matrixValues[i];
                            // The listed exact values use String.valueOf, zeros become empty
                            // fields, and the rest go through formatFloat. For example, {0.5, 0,
                            // 0, -1} gives "0.5,,,-1.0".
                            if (mv == 0.5f || mv == -0.5f || mv == 0.75f || mv == -1.25f || mv == 1.25f || mv == -1f) {
                                v = String.valueOf(mv);
                            } else if (mv == 0) {
                                v = "";
                            } else {
                                v = formatFloat(mv);
                            }
                            // Fields are joined with commas, with none after the last field.
                            matrix += (i == 3) ? v : (v + ",");
                        }
                    } else {
                        for (int i = 0; i < 6; i++) {
                            float mv = matrixValues[i];
                            // Raw values -16 and -8 are written as the same fixed literals that
                            // the preset table uses for types 10, 11, 14, 15 and 18.
                            if (mv == -16) {
                                v = "-95367431641e-17";
                            } else if (mv == -8) {
                                v = "-4768371582e-16";
                            } else if (mv == 0.5f || mv == -0.5f || mv == 0.75f || mv == -1.25f || mv == 1.25f || mv == -1f) {
                                v = String.valueOf(mv);
                            } else if (mv == 0) {
                                v = "";
                            } else {
                                v = formatFloat(mv);
                            }
                            matrix += (i == 5) ? v : (v + ",");
                        }
                    }
                } else if (indentType == 1) {
                    type = "double";
                    color2 = "shadow add(102)";
                } else if (indentType == 5) {
                    type = "emboss";
                    if (color == null) {
                        color = "lineOr darken(153)";
                    }
                    color2 = "shadow add(102)";
                }
            }

            if (on != null) {
                _v.addAttribute("on", "t");
            }
            if (type != null) {
                _v.addAttribute("type", type);
            }
            // When no color was resolved, "gray" is written only outside export modes 1 and 2. In
            // those modes the attribute is left out.
            if (color != null) {
                _v.addAttribute("color", color);
            } else if (exportMode != 1
	            && exportMode != 2) {
                _v.addAttribute("color", "gray");
            }
            if (obscured != null) {
                _v.addAttribute("obscured", "t");
            }
            if (opacity != null) {
                _v.addAttribute("opacity", opacity);
            }
            if (color2 != null) {
                _v.addAttribute("color2", color2);
            }
            if (origin != null) {
                _v.addAttribute("origin", origin);
            }
            if (offset != null) {
                _v.addAttribute("offset", offset);
            }
            if (offset2 != null) {
                _v.addAttribute("offset2", offset2);
            }
            // matrix starts as "", so the length check alone decides whether it is written.
            if (matrix != null && matrix.length() != 0) {
                _v.addAttribute("matrix", matrix);
            }

            return true;
        }


		return false;
	}

	/**
	 * Writes the ANIMATION element of a shape.
	 * @param _v
	 * @param animationEffect
	 */
	private void writeAnimation(Element _v, AnimationEffect animationEffect) {
		Element v = _v.addElement(new QName("ANIMATION", namespace.animationNamespace));
		float speed = 0f;
		// For unknown effect ids, or for direction values a switch does not list, the returned
		// entries stay null.
		String[] x = animationNames(animationEffect.getEffectId(), animationEffect.getLevel9());
		String type = "dim";
		String flag = "17408";
		String number = "2";
		// speed is always 0, so delay is always "0.0". Number, type and flag are fixed values too.
		String delay = String.valueOf(speed);

		v.addAttribute("number", number);
		v.addAttribute("delay", delay);
		v.addAttribute("type", "object");
		v.addAttribute("effect", x[0]);
		v.addAttribute("direction", x[1]);
		v.addAttribute(
				"flag",
				flag);
	}

	/**
	 * Maps an animation effect id and its direction to the effect name and direction written out.
	 *
	 * @param animationId
	 * @param direction
	 * @return effect name and direction; unknown ids leave both null
	 */
	private String[] animationNames(int animationId, int direction) {
		// x[0] is the effect name and x[1] the direction. Effects without a direction (ids 2, 12,
		// 16, 17, 24, 44) leave x[1] null.
		String[] x = new String[2];

		switch (animationId) {
		case 0:
			x[0] = OfficeConstants.EFFECT_NAMES[2];
			// For two-way effects, any nonzero direction selects the second option.
			x[1] = direction == 0 ? "vertical" : "horizontal";
			break;

		case 1:
			x[0] = OfficeConstants.EFFECT_NAMES[16];
			switch (direction) {
			case 0:
				x[1] = "down";
				break;

			case 1:
				x[1] = "left";
				break;

			case 2:
				x[1] = "right";
				break;

			case 3:
				x[1] = "up";
				break;
			}

			break;

		case 2:
			x[0] = OfficeConstants.EFFECT_NAMES[0];
			break;

		case 3:
			x[0] = OfficeConstants.EFFECT_NAMES[1];
			switch (direction) {
			case 0:
				x[1] = "down";
				break;

			case 1:
				x[1] = "left";
				break;

			case 2:
				x[1] = "right";
				break;

			case 3:
				x[1] = "up";
				break;

			case 4:
				x[1] = "leftDown";
				break;

			case 5:
				x[1] = "rightDown";
				break;

			case 6:
				x[1] = "leftUp";
				break;

			case 7:
				x[1] = "rightUp";
				break;
			}

			break;

		case 4:
			x[0] = OfficeConstants.EFFECT_NAMES[3];
			x[1] = direction == 0 ? "out" : "in";
			break;

		case 5:
			x[0] = OfficeConstants.EFFECT_NAMES[5];
			switch (direction) {
			case 0:
				x[1] = "down";
				break;

			case 1:
				x[1] = "left";
				break;

			case 2:
				x[1] = "right";
				break;

			case 3:
				x[1] = "up";
				break;
			}
			break;

		case 6:
			x[0] = OfficeConstants.EFFECT_NAMES[14];
			switch (direction) {
			case 0:
				x[1] = "leftDown";
				break;

			case 1:
				x[1] = "leftUp";
				break;

			case 2:
				x[1] = "rightDown";
				break;

			case 3:
				x[1] = "rightUp";
				break;
			}

			break;

		case 10:
			x[0] = OfficeConstants.EFFECT_NAMES[4];
			x[1] = direction == 0 ? "horizontal" : "vertical";
			break;

		case 11:
			x[0] = OfficeConstants.EFFECT_NAMES[8];
			switch (direction) {
			case 0:
				x[1] = "up";
				break;

			case 1:
				x[1] = "right";
				break;

			case 2:
				x[1] = "left";
				break;

			case 3:
				x[1] = "down";
				break;

			}
			break;

		case 12:
			x[0] = OfficeConstants.EFFECT_NAMES[7];
			break;

		case 15:
			x[0] = OfficeConstants.EFFECT_NAMES[9];
			x[1] = direction == 0 ? "horizontal" : "vertical";
			break;

		case 16:
			x[0] = OfficeConstants.EFFECT_NAMES[18];
			break;

		case 17:
			x[0] = OfficeConstants.EFFECT_NAMES[6];
			break;

		case 24:
			x[0] = OfficeConstants.EFFECT_NAMES[15];
			break;

		case 27:
			x[0] = OfficeConstants.EFFECT_NAMES[13];
			switch (direction) {
			case 0:
				x[1] = "across";
				break;

			case 1:
				x[1] = "down";
				break;

			case 2:
				x[1] = "left";
				break;

			case 3:
				x[1] = "right";
				break;

			case 4:
				x[1] = "up";
				break;
			}

			break;

		case 29:
			x[0] = OfficeConstants.EFFECT_NAMES[17];
			switch (direction) {
			case 0:
				x[1] = "in";
				break;

			case 1:
				x[1] = "center";
				break;

			case 2:
				x[1] = "inSlightly";
				break;

			case 3:
				x[1] = "out";
				break;

			case 4:
				x[1] = "bottom";
				break;

			case 5:
				x[1] = "outSlightly";
				break;

			}

			break;

		case 31:
			x[0] = OfficeConstants.EFFECT_NAMES[11];
			x[1] = direction == 0 ? "horizontal" : "vertical";
			break;

		case 33:
			x[0] = OfficeConstants.EFFECT_NAMES[12];
			x[1] = direction == 0 ? "horizontal" : "vertical";
			break;

		case 44:
			x[0] = OfficeConstants.EFFECT_NAMES[10];
			break;

		default:
			break;
		}

		return x;
	}

	/**
	 * Writes the line settings of currentObject: on/off, dash, style, weight, cap, fill color or
	 * pattern, and arrows.
	 */
	private void writeLine(Element _v) {
		// line properties
    	AttrTable s = currentObject.getCellObjectSheet().getBook().getAttrTable();
        int attLIB = currentObject.getLineAttLib();
        int attRow = currentObject.getLineAttRow();
        int otherLib = currentObject.getLineOtherLib();
        int fillAttRow = currentObject.getFillAttRow();
        // The line is on only when the fill flag is set, and hideLine can still force it off.
        if (CellAttributes3.isFlag(s, fillAttRow, otherLib)) {
            if (hideLine) {
                _v.addAttribute("on", "f");
            } else {
                _v.addAttribute("on", "t");
            }
        } else {
            _v.addAttribute("on", "f");
            if (exportMode != 1
	            && exportMode != 2) {
                int type = currentObject.getPlaceHolderType();
                SolidContentInterface solidContentInterface = currentObject.getDataByPointer();
                // With the line off and outside modes 1 and 2, an empty placeholder (type 1 to 35
                // with no content) gets forcedash and returns. No dash style, weight, color or
                // arrows are written for it.
                if ((solidContentInterface == null || !solidContentInterface.hasContent())
	                && (type > 0 && type < 36)) { //placeholder is empty
                    _v.addAttribute(new QName("forcedash", namespace.attributeNamespace), "t");
                    return;
                } else {
                    // These placeholder types get forcedash even when they have content.
                    if (type == 6
	                    || type == 8
	                    || type == 9
	                    || type == 7
	                    || type == 5
	                    || type == 1
	                    || type == 2
	                    || type == 10
	                    || type == 3
	                    || type == 11
	                    || type == 4) {
                        _v.addAttribute(new QName("forcedash", namespace.attributeNamespace), "t");
                        return;
                    } else if (type == 12 && context3.isContentLayout()) {
                        // The cast requires that a content-layout context3 is always a
                        // ShapeCollection.
                        ShapeCollection shapes = (ShapeCollection)context3;
                        if (shapes.getLayoutInfo().hasEmptyContent()) {
                            _v.addAttribute(new QName("forcedash", namespace.attributeNamespace), "t");
                            return;
                        }
                    }
                }
            }
        }

        int nType = ShapeBorderAttributes.getDashStyle(s, attRow, attLIB);
        writeDashStyle(nType, _v);
        int lineStyle = ShapeBorderAttributes.getLineStyle(s, attRow, attLIB);
        String value = null;
        switch (lineStyle) {
            case 1:
                value = "thinThin";
                break;
            case 2:
                value = "thickThin";
                break;
            case 3:
                value = "thinThick";
                break;
            case 4:
                value = "thickBetweenThin";
                break;
        }
        if (value != null) {
        	 _v.addAttribute("linestyle", value);
        }

        float lineWidth = ShapeBorderAttributes.getLineWidth(s, attRow, attLIB);

        // 0.75 is treated as the default and omitted. A width of 1.5 is written as "1.5pt".
        if (lineWidth != 0.75f) {//not default value
            _v.addAttribute("weight", new StringBuilder().append(lineWidth).append(unit).toString());
        }

        int lineJoinStyle = ShapeBorderAttributes.getLineJoinStyle(s, attRow, attLIB);
        // A square end cap is written only for join style 2 on shape type 20.
        if (lineJoinStyle == 2 && currentObject.getShapeType() == 20) {
            _v.addAttribute("endcap", "square");
        }

        int fillType = CellAttributes3.getFillType(s, fillAttRow, otherLib);
        if (fillType == -1) {
            Color fillColor = CellAttributes3.getFillColor(s, fillAttRow, otherLib);
            int transp = CellAttributes3.getFillTransparency(s, fillAttRow, otherLib);
            //for color which is automatic
            if (CellAttributes3.isAutoColor(s, fillAttRow, otherLib)) {
                // For an automatic color, modes other than 1 and 2 set the transparency to 1,
                // while modes 1 and 2 keep it and use black.
                if(exportMode != 1
	                && exportMode != 2){
                    transp = 1;
                } else {
                    fillColor = Color.BLACK;
                }
            }

            // In mode 2 any set color overrides the transparency with -1, including the one set by
            // the automatic-color step.
            if (fillColor != null && exportMode == 2) {
                transp = -1;
            }

            String detcolor = colorToString(fillColor, transp, "black");

            if (detcolor != null) {
                _v.addAttribute("color", detcolor);
            }

            int opacity = CellAttributes3.getFillOpacity(s, fillAttRow, otherLib);
            // Only an opacity of exactly 50 is written. Every other value leaves the attribute
            // out.
            if (opacity == 50) {
                _v.addAttribute("opacity", "32768f");
            }
        } else if (fillType == 2) {
            int nID = CellAttributes3.getPatternId(s, fillAttRow, otherLib);
            Color mImageForePatternColor;
            Color mImageBackPatternColor;

            int mImageForePatternTrans = 0;
            int mImageBackPatternTrans = 0;
            // The pattern fill always carries an empty title attribute.
            _v.addAttribute(new QName("title", namespace.attributeNamespace), "");
            mImageForePatternColor = CellAttributes3.getPatternForeColor(s, fillAttRow, otherLib);
            mImageForePatternTrans = CellAttributes3.getPatternForeTransparency(s, fillAttRow, otherLib);
            String fore = colorToString(mImageForePatternColor, mImageForePatternTrans, "black");
            if (fore != null) {
                _v.addAttribute("color", fore);
            }
            String color = null;
            mImageBackPatternColor = CellAttributes3.getPatternBackColor(s, fillAttRow, otherLib);
            mImageBackPatternTrans = CellAttributes3.getPatternBackTransparency(s, fillAttRow, otherLib);
            // The fallbacks differ: "black" for the pattern foreground and "white" for the
            // background.
            String back = colorToString(mImageBackPatternColor, mImageBackPatternTrans, "white");
            if (back != null) {
                _v.addAttribute("color2", back);
            }
            _v.addAttribute("filltype", "pattern");
            _v.addAttribute("src", createBulletImage(nID));
        }

        // Arrows are written only for object type 1 when the shape reports arrows as usable, and
        // only for ends whose style is nonzero. The style is written before the size.
        if (currentObject.getObjectType() == 1) {
            IBaseShape shape = currentObject.getShapeByPointer();

            if(shape.isArrowOK()){
                int beginArrowStyle = shape.getBeginArrowStyle();
                int endArrowStyle = shape.getEndArrowStyle();

                int beginArrowSize = shape.getBeginArrowSize();
                int endArrowSize = shape.getEndArrowSize();

                if (beginArrowStyle != 0) {
                    writeArrow(beginArrowStyle,true, _v);
                    writeArrowSize(beginArrowSize, _v,true);
                }
                if (endArrowStyle != 0) {
                    writeArrow(endArrowStyle,false, _v);
                    writeArrowSize(endArrowSize, _v, false);
                }
            }
        }
	}
}
