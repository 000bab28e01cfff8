/*
 * Holds conditional format codes, a gallery table and six fill colors. The int groups reuse small
 * numbers: the first group counts from 0 to 40, the TOP codes from 0 to 9, and the ATOM and
 * DUPLICATE codes from 0 to 19 in pairs, so a value has meaning only within its group. Each color
 * is built once, when the interface is initialized, by a call to ColorUtil.getColor with three
 * values from 0 to 255.
 */
package app.render;

import game.commonkit.ColorUtil;

import java.awt.Color;

public interface ConditionalFormatColors
{
    /**
     * RAW_STRICT, RAW_LOOSE and HAPPEN take 0 to 2, and the ATTR codes continue the same count
     * from 3.
     */
    int RAW_STRICT = 0;
    int RAW_LOOSE = 1;
    int HAPPEN = 2;

    int ATTR_NULL = 3;
    int ATTR_REGION = 4;
    int ATTR_CELL = 5;
    int ATTR_DUPLICATE_MAX = 6;
    int ATTR_TOP = 7;
    int ATTR_BOTTOM = 8;
    int ATTR_AVERAGE = 9;
    int ATTR_ABOVE_AVERAGE = 10;
    int ATTR_BELOW_AVERAGE = 11;
    int ATTR_EQ_ABOVE_AVERAGE = 12;
    int ATTR_EQ_BELOW_AVERAGE = 13;
    int ATTR_EQUALS_AVERAGE = 14;
    int ATTR_STAND_DEVIATION = 15;
    int ATTR_LESS = 16;
    int ATTR_GREAT = 17;
    int ATTR_BETWEEN = 18;

    int ATTR_EQUALS = 19;

    int ATTR_ANY = 20;
    int ATTR_ALL = 21;
    int ATTR_TEXT = 22;
    int ATTR_DATE = 23;
    int ATTR_BLANK = 24;
    int ATTR_NORMAL = 25;
    int ATTR_GALLERY = 26;
    int ALGORITHM = 27;

    /**
     * The count goes on without a gap from 28 to 40.
     */
    int VERT_ELEMT = 28;
    int CELL_VALUE = 29;
    int POINT_LEFT_WALL = 30;
    int POINT_X_AXIS = 31;
    int POINT_Y_AXIS = 32;
    int ROLE_POINT_DIV = 33;
    int POINT_SCALE_LAMBDA = 34;

    int CATAGORY0 = 35;
    int CATAGORY1 = 36;
    int SERIES0 = 37;
    int NOT_INTIMATION = 38;
    int NOT_FORMAT = 39;

    int POINT_RIGHT_WALL = 40;

    /**
     * The TOP codes start again at 0, so they overlap the codes above.
     */
    int TOP_CELL_VALUE = 0;

    int TOP_VERT_ELEMT = 1;
    int TOP_POINT_X_AXIS = 2;
    int TOP_POINT_Y_AXIS = 3;
    int TOP_POINT_DIV = 4;
    int TOP_CATAGORY = 5;
    int TOP_SERIES = 6;
    int TOP_LEFT_WALL = 7;
    int TOP_RIGHT_WALL = 8;
    int TOP_POINT_SCALE_LAMBDA = 9;

    /**
     * Each ATOM code is even and its DUPLICATE partner is the next odd number, so code & ~1 gives
     * the ATOM code and code | 1 gives the DUPLICATE code, e.g. 13 & ~1 is 12, ATOM_LEFT_WALL.
     */
    int ATOM_CELL_VALUE = 0;
    int DUPLICATE_CELL_VALUE = 1;

    int ATOM_VERT_ELEMT = 2;
    int DUPLICATE_VERT_ELEMT = 3;

    int ATOM_POINT_X_AXIS = 4;
    int DUPLICATE_POINT_X_AXIS = 5;

    int ATOM_POINT_Y_AXIS = 6;
    int DUPLICATE_POINT_Y_AXIS = 7;

    int ATOM_CATAGORY = 8;
    int DUPLICATE_CATAGORY = 9;

    int ATOM_SERIES = 10;
    int DUPLICATE_SERIES = 11;

    int ATOM_LEFT_WALL = 12;
    int DUPLICATE_LEFT_WALL = 13;

    int ATOM_RIGHT_WALL = 14;

    int DUPLICATE_RIGHT_WALL = 15;
    int ATOM_POINT_SCALE_LAMBDA = 16;
    int DUPLICATE_POINT_LAMBDA = 17;

    int ATOM_POINT_DIV = 18;
    int DUPLICATE_POINT_DIV = 19;

    /**
     * The rows have different lengths: ten rows of three, five of four and five of five, so a
     * reader must use each row's own length. Rows share numbers, e.g. 4528 ends the fourth, sixth
     * and fifteenth rows.
     */
    int[][] MAP_ATTR_GALLERY =
            {
                      { 4521, 4520, 4519 },
                      { 4524, 4523, 4522 },
                      { 4527, 4526, 4525 },
                      { 4530, 4529, 4528 },
                      { 4534, 4533, 4532 },
                      { 4536, 4535, 4528 },
                      { 4539, 4538, 4537 },
                      { 4542, 4541, 4540 },
                      { 4562, 4561, 4560 },
                      { 4565, 4564, 4563 },
                      { 4521, 4544, 4543, 4519 },
                      { 4524, 4546, 4545, 4522 },
                      { 4550, 4549, 4548, 4547 },
                      { 4556, 4557, 4558, 4559 },
                      { 4531, 4530, 4529, 4528 },
                      { 4521, 4544, 4520, 4543, 4519 },
                      { 4524, 4546, 4523, 4545, 4522 },
                      { 4555, 4556, 4557, 4558, 4559 },
                      { 4554, 4553, 4552, 4551, 4550 },
                      { 4570, 4569, 4568, 4567, 4566 },
            };

    /**
     * These pairs and the editing states below start again at 0.
     */
    int AVERAGE_NORMAL = 0;
    int AVERAGE_SPECIAL = 1;
    int TEXT_NORMAL = 0;
    int TEXT_STARTWITH = 1;
    /**
     * BEGIN_EDIT to NORMAL count from 0 to 8 as one series.
     */
    int BEGIN_EDIT = 0;
    int END_EDIT = 1;
    int BEGIN = 2;
    int NOT_EMPTY = 3;
    int END = 4;
    int ONLY_ERROR = 5;
    int PART_ERROR = 6;
    int EMPTY_FORMAT = 7;
    int NORMAL = 8;
    int RULE_FIRST = 1;
    int RULE_SECOND = 2;

    /**
     * These use the 256-step layout: 256 and 257 in one band and 768 to 770 in another, so code >>
     * 8 gives 1 or 3.
     */
    int TOP_NUM_UP = 256;
    int CELL_NUM = 257;

    int TOP_NUM_DOWN = 768;
    int AVERAGE = 769;
    int DUP_OR_UNIQUE = 770;

    Color RED_FILL = ColorUtil.getColor(248, 105, 107);
    Color ORANGE_FILL = ColorUtil.getColor(255, 113, 40);
    Color LIGHT_YELLOW_FILL = ColorUtil.getColor(255, 239, 156);
    Color YELLOW_FILL = ColorUtil.getColor(255, 235, 132);
    Color GREEN_FILL = ColorUtil.getColor(99, 190, 123);
    Color BLUE_FILL = ColorUtil.getColor(99, 142, 198);

}
