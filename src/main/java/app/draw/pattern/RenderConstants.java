/*
 * Plain int codes grouped into families: EDGE 0 to 5, CORNER 0 to 10, PART 0 to 19, MODE 0 to 3
 * and STYLE 0 to 7. Values repeat across families, so a number only has meaning together with the
 * parameter that receives it.
 */
package app.draw.pattern;

public interface RenderConstants {

    int EDGE_0 = 0;

    int EDGE_1 = 1;

    int EDGE_2 = 2;

    int EDGE_3 = 3;

    int EDGE_4 = 4;

    int EDGE_5 = 5;

    int CORNER_0 = 0;

    int CORNER_1 = 1;

    int CORNER_2 = 2;

    int CORNER_3 = 3;

    int CORNER_4 = 4;

    int CORNER_5 = 5;

    int CORNER_6 = 6;

    int CORNER_7 = 7;

    int CORNER_8 = 8;

    int CORNER_9 = 9;

    int CORNER_10 = 10;

    int PART_0 = 0;

    int PART_1 = 1;

    int PART_2 = 2;

    int PART_3 = 3;

    int PART_4 = 4;

    int PART_5 = 5;

    int PART_6 = 6;

    int PART_7 = 7;

    int PART_8 = 8;

    int PART_9 = 9;

    int PART_10 = 10;

    int PART_11 = 11;

    int PART_12 = 12;

    int PART_13 = 13;

    int PART_14 = 14;

    int PART_15 = 15;

    int PART_16 = 16;

    int PART_17 = 17;

    int PART_18 = 18;

    int PART_19 = 19;
    
    int MODE_0 = 0;

    int MODE_1 = 1;

    int MODE_2 = 2;

    int MODE_3 = 3;
    
    /**
     * Equals 64, a single bit above every MODE value.
     */
    int MODE_MAX = 0b01000000;
    
    int STYLE_0 = 0;

    int STYLE_1= 1;

    int STYLE_2= 2;

    int STYLE_3 = 3;

    int STYLE_4 = 4;

    int STYLE_5 = 5;

    int STYLE_6 = 6;

    int STYLE_7 = 7;

    /**
     * -2 lies outside every family's range.
     */
    int NONE = -2;
}
