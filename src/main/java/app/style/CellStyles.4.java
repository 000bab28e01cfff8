package app.style;

import app.format2.CellStyle;
import java.awt.Color;

public class CellStyles {
    /** Applies the border preset with the given index to the style; unknown indices leave it unchanged. */
    public static CellStyle applyPreset(int index, CellStyle style) {
        // Changes the passed style in place. Each case writes only the fields it lists, and every
        // other field keeps its earlier value. Applying two presets in a row therefore layers them
        // rather than replacing the first. Indices with no case fall through the switch untouched:
        // below 3, 5, 63 to 76, above 104, and any negative value. A null style throws
        // NullPointerException for any index that has a case. For any other index it comes back as
        // null.
        switch (index) {
            case 3: {
                // Cases that write only lineStyle, lineColor and lineWidth leave the top, bottom
                // and left fields as they were, including any -2 left there by an earlier preset.
                style.lineStyle = 0;
                // new Color(int) reads the value as 0xRRGGBB, ignores bits above 24 and sets alpha
                // to 255, so every preset color here is opaque. For example 0X7F7F7F gives red,
                // green and blue of 127 each.
                style.lineColor = new Color(0X7F7F7F);
                style.lineWidth = 0.5f;
                break;
            }
            case 4: {
                style.lineStyle = 0;
                style.lineColor = new Color(0X7F7F7F);
                style.lineWidth = 0.5f;
                // Preset 4 is preset 3 plus leftStyle -2, and preset 6 also adds bottomStyle -2.
                // Neither gives those edges a color or width, so the edge colors and widths
                // already on the style stay in place.
                style.leftStyle = -2;
                break;
            }
            case 6: {
                style.lineStyle = 0;
                style.lineColor = new Color(0X7F7F7F);
                style.lineWidth = 0.5f;
                style.leftStyle = -2;
                style.bottomStyle = -2;
                break;
            }
            // Cases 7 to 13 and 42 to 48 assign identical values pair by pair (7 with 42, 8 with
            // 43, and so on). Editing one case without its partner makes two indices that now
            // behave the same start to differ.
            case 7: {
                style.lineStyle = 0;
                style.lineColor = new Color(0X666666);
                style.lineWidth = 1.5f;
                break;
            }
            case 8: {
            style.lineStyle = 0;
                style.lineColor = new Color(0X9CC2E5);
                style.lineWidth = 1.5f;
                break;
            }
            case 9: {
            style.lineStyle = 0;
                style.lineColor = new Color(0XF4B083);
                style.lineWidth = 1.5f;
                break;
            }
            case 10: {
            style.lineStyle = 0;
                style.lineColor = new Color(0XC9C9C9);
                style.lineWidth = 1.5f;
                break;
            }
            case 11: {
            style.lineStyle = 0;
                style.lineColor = new Color(0XFFD966);
                style.lineWidth = 1.5f;
                break;
            }
            case 12: {
            style.lineStyle = 0;
                style.lineColor = new Color(0X8EAADB);
                style.lineWidth = 1.5f;
                break;
            }
            case 13: {
            style.lineStyle = 0;
                style.lineColor = new Color(0XA8D08D);
                style.lineWidth = 1.5f;
                break;
            }
            // Cases 14 to 20 differ from 21 to 27 only in lineWidth, 1.5 against 0.5. Cases 49 to
            // 55 write the same fields and values as 21 to 27 in another order. Order inside a
            // case has no effect because each line sets a separate field.
            case 14: {
            style.lineStyle = 0;
                style.lineColor = new Color(0X666666);
                style.lineWidth = 1.5f;
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                break;
            }
            case 15: {
            style.lineStyle = 0;
                style.lineColor = new Color(0X9CC2E5);
                style.lineWidth = 1.5f;
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                break;
            }
            case 16: {
            style.lineStyle = 0;
                style.lineColor = new Color(0XF4B083);
                style.lineWidth = 1.5f;
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                break;
            }
            case 17: {
            style.lineStyle = 0;
                style.lineColor = new Color(0XC9C9C9);
                style.lineWidth = 1.5f;
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                break;
            }
            case 18: {
            style.lineStyle = 0;
                style.lineColor = new Color(0XFFD966);
                style.lineWidth = 1.5f;
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                break;
            }
            case 19: {
            style.lineStyle = 0;
                style.lineColor = new Color(0X8EAADB);
                style.lineWidth = 1.5f;
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                break;
            }
            case 20: {
            style.lineStyle = 0;
                style.lineColor = new Color(0XA8D08D);
                style.lineWidth = 1.5f;
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                break;
            }
            case 21: {
            style.lineStyle = 0;
                style.lineColor = new Color(0X666666);
                // Cases 21 to 27 give the same end state as 49 to 55, since both set top, left and
                // bottom to -2 and write the line fields at width 0.5.
                style.lineWidth = 0.5f;
                style.topStyle = -2;
                style.leftStyle = -2;
                style.bottomStyle = -2;
                break;
            }
            case 22: {
            style.lineStyle = 0;
                style.lineColor = new Color(0X9CC2E5);
                style.lineWidth = 0.5f;
                style.topStyle = -2;
                style.leftStyle = -2;
                style.bottomStyle = -2;
                break;
            }
            case 23: {
            style.lineStyle = 0;
                style.lineColor = new Color(0XF4B083);
                style.lineWidth = 0.5f;
                style.topStyle = -2;
                style.leftStyle = -2;
                style.bottomStyle = -2;
                break;
            }
            case 24: {
            style.lineStyle = 0;
                style.lineColor = new Color(0XC9C9C9);
                style.lineWidth = 0.5f;
                style.topStyle = -2;
                style.leftStyle = -2;
                style.bottomStyle = -2;
                break;
            }
            case 25: {
            style.lineStyle = 0;
                style.lineColor = new Color(0XFFD966);
                style.lineWidth = 0.5f;
                style.topStyle = -2;
                style.leftStyle = -2;
                style.bottomStyle = -2;
                break;
            }
            case 26: {
            style.lineStyle = 0;
                style.lineColor = new Color(0X8EAADB);
                style.lineWidth = 0.5f;
                style.topStyle = -2;
                style.leftStyle = -2;
                style.bottomStyle = -2;
                break;
            }
            case 27: {
            style.lineStyle = 0;
                style.lineColor = new Color(0XA8D08D);
                style.lineWidth = 0.5f;
                style.topStyle = -2;
                style.leftStyle = -2;
                style.bottomStyle = -2;
                break;
            }
            // Cases 28 to 34 set style, color and width on all four of top, line, bottom and left.
            // Unlike the other groups, they overwrite all twelve edge fields, whatever the style
            // held before. Cases 77 to 83 repeat them value for value.
            case 28: {
                style.topStyle = 0;
                style.topColor = new Color(0X000000);
                style.topWidth = 0.5f;
                style.lineStyle = 0;
                style.lineColor = new Color(0X000000);
            style.lineWidth = 0.5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0X000000);
                style.bottomWidth = 0.5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0X000000);
                // .5f and 0.5f are the same float literal, so the mixed spelling across cases
                // changes nothing.
                style.leftWidth = .5f;
                break;
            }
            case 29: {
                style.topStyle = 0;
                style.topColor = new Color(0X5B9BD5);
                style.topWidth = .5f;
                style.lineStyle = 0;
                style.lineColor = new Color(0X5B9BD5);
                style.lineWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0X5B9BD5);
                style.bottomWidth =  .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0X5B9BD5);
                style.leftWidth = .5f;
                break;
            }
            case 30: {
                style.topStyle = 0;
                style.topColor = new Color(0XED7D31);
                 style.topWidth = .5f;
                style.lineStyle = 0;
                style.lineColor = new Color(0XED7D31);
                style.lineWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0XED7D31);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0XED7D31);
                style.leftWidth = .5f;
                break;
            }
            case 31: {
                style.topStyle = 0;
                style.topColor = new Color(0XA5A5A5);
                 style.topWidth = .5f;
                style.lineStyle = 0;
                style.lineColor = new Color(0XA5A5A5);
                style.lineWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0XA5A5A5);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0XA5A5A5);
                style.leftWidth = .5f;
                break;
            }
            case 32: {
                style.topStyle = 0;
                style.topColor = new Color(0XFFC000);
                style.topWidth = .5f;
                style.lineStyle = 0;
                style.lineColor = new Color(0XFFC000);
                style.lineWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0XFFC000);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0XFFC000);
                style.leftWidth = .5f;
                break;
            }
            case 33: {
                style.topStyle = 0;
                style.topColor = new Color(0X4472C4);
                style.topWidth = .5f;
                style.lineStyle = 0;
                style.lineColor = new Color(0X4472C4);
                style.lineWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0X4472C4);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0X4472C4);
                style.leftWidth = .5f;
                break;
            }
            case 34: {
                style.topStyle = 0;
                style.topColor = new Color(0X70AD47);
                style.topWidth = .5f;
                style.lineStyle = 0;
                style.lineColor = new Color(0X70AD47);
                style.lineWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0X70AD47);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0X70AD47);
                style.leftWidth = .5f;
                break;
            }
            // Cases 35 to 41 set top, bottom and left to -2 and also give those edges colors and
            // widths. They never touch lineStyle, lineColor or lineWidth, so those keep whatever
            // value the style already had.
            case 35: {
                style.topStyle = -2;
                style.topColor = new Color(0X000000);
                style.topWidth = .5f;
                style.bottomStyle = -2;
                style.bottomColor = new Color(0X000000);
                style.bottomWidth = .5f;
                style.leftStyle = -2;
                style.leftColor = new Color(0X000000);
                style.leftWidth = .5f;
                break;
            }
            case 36: {
                style.topStyle = -2;
                style.topColor = new Color(0X5B9BD5);
                style.topWidth = .5f;
                style.bottomStyle = -2;
                style.bottomColor = new Color(0X5B9BD5);
                style.bottomWidth = .5f;
                style.leftStyle =-2;
                style.leftColor = new Color(0X5B9BD5);
                style.leftWidth = .5f;
                break;
            }
            case 37: {
                style.topStyle = -2;
                style.topColor = new Color(0XED7D31);
                style.topWidth = .5f;
                style.bottomStyle = -2;
                style.bottomColor = new Color(0XED7D31);
                style.bottomWidth = .5f;
                style.leftStyle = -2;
                style.leftColor = new Color(0XED7D31);
                style.leftWidth = .5f;
                break;
            }
            case 38: {
                style.topStyle = -2;
                style.topColor = new Color(0XA5A5A5);
                style.topWidth = .5f;
                style.bottomStyle = -2;
                style.bottomColor = new Color(0XA5A5A5);
                style.bottomWidth = .5f;
                style.leftStyle = -2;
                style.leftColor = new Color(0XA5A5A5);
                style.leftWidth = .5f;
                break;
            }
            case 39: {
                style.topStyle = -2;
                style.topColor = new Color(0XFFC000);
                style.topWidth = .5f;
                style.bottomStyle = -2;
                style.bottomColor = new Color(0XFFC000);
                style.bottomWidth = .5f;
                style.leftStyle = -2;
                style.leftColor = new Color(0XFFC000);
                style.leftWidth = .5f;
                break;
            }
            case 40: {
                style.topStyle = -2;
                style.topColor = new Color(0X4472C4);
                style.topWidth = .5f;
                style.bottomStyle = -2;
                style.bottomColor = new Color(0X4472C4);
                style.bottomWidth = .5f;
                style.leftStyle = -2;
                style.leftColor = new Color(0X4472C4);
                style.leftWidth = .5f;
                break;
            }
            case 41: {
                style.topStyle = -2;
                style.topColor = new Color(0X70AD47);
                style.topWidth = .5f;
                style.bottomStyle = -2;
                style.bottomColor = new Color(0X70AD47);
                style.bottomWidth = .5f;
                style.leftStyle = -2;
                style.leftColor = new Color(0X70AD47);
                style.leftWidth = .5f;
                break;
            }
            case 42: {
                style.lineStyle = 0;
                style.lineColor = new Color(0X666666);
                style.lineWidth = 1.5f;
                break;
            }
            case 43: {
                style.lineStyle = 0;
                style.lineColor = new Color(0X9CC2E5);
                style.lineWidth = 1.5f;
                break;
            }
            case 44: {
                style.lineStyle = 0;
                style.lineColor = new Color(0XF4B083);
                style.lineWidth = 1.5f;
                break;
            }
            case 45: {
                style.lineStyle = 0;
                style.lineColor = new Color(0XC9C9C9);
                style.lineWidth = 1.5f;
                break;
            }
            case 46: {
                style.lineStyle = 0;
                style.lineColor = new Color(0XFFD966);
                style.lineWidth = 1.5f;
                break;
            }
            case 47: {
                style.lineStyle = 0;
                style.lineColor = new Color(0X8EAADB);
                style.lineWidth = 1.5f;
                break;
            }
            case 48: {
                style.lineStyle = 0;
                style.lineColor = new Color(0XA8D08D);
                style.lineWidth = 1.5f;
                break;
            }
            // Here the -2 edge assignments come before the line fields, but the resulting state
            // equals that of 21 to 27.
            case 49: {
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                style.lineStyle = 0;
                style.lineColor = new Color(0X666666);
                style.lineWidth = 0.5f;
                break;
            }
            case 50: {
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                style.lineStyle = 0;
                style.lineColor = new Color(0X9CC2E5);
                style.lineWidth = 0.5f;
                break;
            }
            case 51: {
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                style.lineStyle = 0;
                style.lineColor = new Color(0XF4B083);
                style.lineWidth = 0.5f;
                break;
            }
            case 52: {
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                style.lineStyle = 0;
                style.lineColor = new Color(0xC9C9C9);
                style.lineWidth = 0.5f;
                break;
            }
            case 53: {
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                style.lineStyle = 0;
                style.lineColor = new Color(0XFFD966);
                style.lineWidth = 0.5f;
                break;
            }
            case 54: {
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                style.lineStyle = 0;
                style.lineColor = new Color(0X8EAADB);
                style.lineWidth = 0.5f;
                break;
            }
            case 55: {
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                style.lineStyle = 0;
                style.lineColor = new Color(0XA8D08D);
                style.lineWidth = 0.5f;
                break;
            }

            // Cases 56 to 62 use the same seven colors as 7 to 13, in the same order, but at width
            // 0.5 instead of 1.5.
            case 56: {

                style.lineStyle = 0;
                style.lineColor = new Color(0X666666);
                style.lineWidth = 0.5f;
                break;
            }
            case 57: {

                style.lineStyle = 0;
                style.lineColor = new Color(0X9CC2E5);
                style.lineWidth = 0.5f;
                break;
            }
            case 58: {

                style.lineStyle = 0;
                style.lineColor = new Color(0XF4B083);
                style.lineWidth = 0.5f;
                break;
            }
            case 59: {

                style.lineStyle = 0;
                style.lineColor = new Color(0xC9C9C9);
                style.lineWidth = 0.5f;
                break;
            }
            case 60: {

                style.lineStyle = 0;
                style.lineColor = new Color(0XFFD966);
                style.lineWidth = 0.5f;
                break;
            }
            case 61: {
                style.lineStyle = 0;
                style.lineColor = new Color(0X8EAADB);
                style.lineWidth = 0.5f;
                break;
            }
            case 62: {
                style.lineStyle = 0;
                style.lineColor = new Color(0XA8D08D);
                style.lineWidth = 0.5f;
                break;
            }
            // Cases 77 to 83 equal 28 to 34. Both fully overwrite the edge fields, so layering
            // either over an earlier preset leaves nothing of it on top, bottom, left or line.
            case 77: {
                style.topStyle = 0;
                style.topColor = new Color(0X000000);
                style.topWidth = .5f;
                style.lineStyle = 0;
                style.lineColor = new Color(0X000000);
                style.lineWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0X000000);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0X000000);
                style.leftWidth = .5f;
                break;
            }
            case 78: {
                style.topStyle = 0;
                style.topColor = new Color(0X5B9BD5);
                style.topWidth = .5f;
                style.lineStyle = 0;
                style.lineColor = new Color(0X5B9BD5);
                style.lineWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0X5B9BD5);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0X5B9BD5);
                style.leftWidth = .5f;
                break;
            }
            case 79: {
                style.topStyle = 0;
                style.topColor = new Color(0XED7D31);
                style.topWidth = .5f;
                style.lineStyle = 0;
                style.lineColor = new Color(0XED7D31);
                style.lineWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0XED7D31);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0XED7D31);
                style.leftWidth = .5f;
                break;
            }
            case 80: {
                style.topStyle = 0;
                style.topColor = new Color(0XA5A5A5);
                style.topWidth = .5f;
                style.lineStyle = 0;
                style.lineColor = new Color(0XA5A5A5);
                style.lineWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0XA5A5A5);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0XA5A5A5);
                style.leftWidth = .5f;
                break;
            }
            case 81: {
                style.topStyle = 0;
                style.topColor = new Color(0XFFC000);
                style.topWidth = .5f;
                style.lineStyle = 0;
                style.lineColor = new Color(0XFFC000);
                style.lineWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0XFFC000);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0XFFC000);
                style.leftWidth = .5f;
                break;
            }
            case 82: {
                style.topStyle = 0;
                style.topColor = new Color(0X4472C4);
                style.topWidth = .5f;
                style.lineStyle = 0;
                style.lineColor = new Color(0X4472C4);
                style.lineWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0X4472C4);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0X4472C4);
                style.leftWidth = .5f;
                break;
            }
            case 83: {
                style.topStyle = 0;
                style.topColor = new Color(0X70AD47);
                style.topWidth = .5f;
                style.lineStyle = 0;
                style.lineColor = new Color(0X70AD47);
                style.lineWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0X70AD47);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0X70AD47);
                style.leftWidth = .5f;
                break;
            }
            // Cases 84 to 90 all assign white at width 2.25, so these seven indices give identical
            // results here.
            case 84: {
                style.lineStyle = 0;
                style.lineColor = new Color(0XFFFFFF);
                style.lineWidth = 2.25f;
                break;
            }
            case 85: {
                style.lineStyle = 0;
                // 0xffffff and 0XFFFFFF are the same int. Neither the prefix case nor the digit
                // case changes the value, and this holds for every mixed spelling in the switch.
                style.lineColor = new Color(0xffffff);
                style.lineWidth = 2.25f;
                break;
            }
            case 86: {
                style.lineStyle = 0;
                style.lineColor = new Color(0XFFFFFF);
                style.lineWidth = 2.25f;
                break;
            }
            case 87: {
                style.lineStyle = 0;
                style.lineColor = new Color(0XFFFFFF);
                style.lineWidth = 2.25f;
                break;
            }
            case 88: {
                style.lineStyle = 0;
                style.lineColor = new Color(0XFFFFFF);
                style.lineWidth = 2.25f;
                break;
            }
            case 89: {
                style.lineStyle = 0;
                style.lineColor = new Color(0XFFFFFF);
                style.lineWidth = 2.25f;
                break;
            }
            case 90: {
                style.lineStyle = 0;
                style.lineColor = new Color(0XFFFFFF);
                style.lineWidth = 2.25f;
                break;
            }
            // Cases 91 to 97 match 98 to 104 value for value. They share the seven colors of 28 to
            // 34 but set only the line fields, at width 0.5.
            case 91: {
                style.lineStyle = 0;
                style.lineColor = new Color(0x000000);
                style.lineWidth = 0.5f;
                break;
            }
            case 92: {
                style.lineStyle = 0;
                style.lineColor = new Color(0X5B9BD5);
                style.lineWidth = 0.5f;
                break;
            }
            case 93: {
                style.lineStyle = 0;
                style.lineColor = new Color(0xed7d31);
                style.lineWidth = 0.5f;
                break;
            }
            case 94: {
                style.lineStyle = 0;
                style.lineColor = new Color(0xa5a5a5);
                style.lineWidth = 0.5f;
                break;
            }
            case 95: {
                style.lineStyle = 0;
                style.lineColor = new Color(0xFFC000);
                style.lineWidth = 0.5f;
                break;
            }
            case 96: {
                style.lineStyle = 0;
                style.lineColor = new Color(0x4472c4);
                style.lineWidth = 0.5f;
                break;
            }
            case 97: {
                style.lineStyle = 0;
                style.lineColor = new Color(0X70AD47);
                style.lineWidth = 0.5f;
                break;
            }
            case 98: {
            style.lineStyle = 0;
                style.lineColor = new Color(0x000000);
                style.lineWidth = 0.5f;
                break;
            }
            case 99: {
            style.lineStyle = 0;
                style.lineColor = new Color(0X5B9BD5);
                style.lineWidth = 0.5f;
                break;
            }
            case 100: {
                style.lineStyle = 0;
                style.lineColor = new Color(0xed7d31);
                style.lineWidth = 0.5f;
                break;
            }
            case 101: {
                style.lineStyle = 0;
                style.lineColor = new Color(0xa5a5a5);
                style.lineWidth = 0.5f;
                break;
            }
            case 102: {
            style.lineStyle = 0;
                style.lineColor = new Color(0xFFC000);
                style.lineWidth = 0.5f;
                break;
            }
            case 103: {
            style.lineStyle = 0;
                style.lineColor = new Color(0x4472c4);
                style.lineWidth = 0.5f;
                break;
            }
            case 104: {
            style.lineStyle = 0;
                style.lineColor = new Color(0X70AD47);
                style.lineWidth = 0.5f;
                break;
            }
        }
        // This returns the same object that was passed in, not a copy, so callers holding the
        // argument see every change.
        return style;
    }
}
