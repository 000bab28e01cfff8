/*
 * Declares chart type codes as int constants in four parallel groups: TYPE, CHART_KIND,
 * CHART_SREIES and CHART_VALUE. Entries with the same suffix carry the same number, so TYPE_PIE2D,
 * CHART_KIND_PIE2D, CHART_SREIES_PIE2D and CHART_VALUE_PIE2D are all 6. The groups differ in
 * extent: CHART_KIND stops at 10, CHART_VALUE runs 0 to 12 and then 20 to 25, and CHART_SREIES
 * runs 0 to 15, then 20 to 23 and 30 to 41.
 */
package app.render;

public interface ChartTypeCodes
{
    /**
     * -1 lies below every TYPE code, since those start at 0.
     */
    int BASE_MAP = -1;
    int TYPE_COLUMN2D = 0;
    int TYPE_BAR2D = 1;
    int TYPE_3D_COLUMN = 2;
    int TYPE_3D_BAR = 3;
    int TYPE_3D_COLUMN_BAR = 4;
    int TYPE_LINE2D = 5;
    int TYPE_PIE2D = 6;
    int TYPE_3D_PIE = 7;
    int TYPE_DISK2D = 8;
    int TYPE_3D_DISK = 9;
    int TYPE_LINE = 10;
    int TYPE_AREA2D = 11;
    int TYPE_3D_AREA = 12;
    int TYPE_BUBBLE = 13;
    int TYPE_3D_BUBBLE = 14;
    int TYPE_XY_LINE = 15;
    int TYPE_3D_SURFACE = 16;
    int TYPE_2D_POINT = 17;
    /**
     * Each CHART_KIND value equals the TYPE value with the same suffix, so values from the two
     * groups can be compared directly over 0 to 10.
     */
    int CHART_KIND_COLUMN2D = 0;
    int CHART_KIND_BAR2D = 1;
    int CHART_KIND_3D_COLUMN = 2;
    int CHART_KIND_3D_BAR = 3;
    int CHART_KIND_3D_COLUMN_BAR = 4;
    int CHART_KIND_LINE2D = 5;
    int CHART_KIND_PIE2D = 6;
    int CHART_KIND_3D_PIE = 7;
    int CHART_KIND_DISK2D = 8;
    int CHART_KIND_3D_DISK = 9;
    int CHART_KIND_LINE = 10;
    int CHART_SREIES_COLUMN2D = 0;
    int CHART_SREIES_BAR2D = 1;
    int CHART_SREIES_3D_COLUMN = 2;
    int CHART_SREIES_3D_BAR = 3;
    int CHART_SREIES_3D_COLUMN_BAR = 4;
    int CHART_SREIES_LINE2D = 5;
    int CHART_SREIES_PIE2D = 6;
    int CHART_SREIES_3D_PIE = 7;
    int CHART_SREIES_DISK2D = 8;
    int CHART_SREIES_3D_DISK = 9;
    int CHART_SREIES_LINE = 10;
    int CHART_SREIES_AREA2D = 11;
    int CHART_SREIES_3D_AREA = 12;
    int CHART_SREIES_BUBBLE = 13;
    int CHART_SREIES_3D_BUBBLE = 14;
    int CHART_SREIES_XY_LINE = 15;
    /**
     * Numbering jumps from 15 to 20, so 16 to 19 hold no series code here, while the TYPE group
     * uses 16 and 17.
     */
    int CHART_SREIES_FBK = 20;
    int CHART_SREIES_ZOLL = 21;
    int CHART_SREIES_BBK = 22;
    int CHART_SREIES_EXTRA = 23;
    /**
     * A second jump, from 23 to 30, starts the last run, which goes up to 41.
     */
    int CHART_SREIES_POLAR = 30;
    int CHART_SREIES_ZoomBUBBLE = 31;
    int CHART_SREIES_TAB3DSurface = 32;
    int CHART_SREIES_Tree = 33;
    int CHART_SREIES_TRIANGLE = 34;
    int CHART_SREIES_GEO_SURFACE = 35;
    int CHART_SREIES_RADAR = 36;
    int CHART_SREIES_SURFACE2D = 37;
    int CHART_SREIES_PARTITION = 38;
    int CHART_SREIES_KNOT_GRAPH = 39;
    int CHART_SREIES_AmCharts = 40;
    int CHART_SREIES_GA = 41;
    int CHART_VALUE_COLUMN2D = 0;
    int CHART_VALUE_BAR2D = 1;
    int CHART_VALUE_3D_COLUMN = 2;
    int CHART_VALUE_3D_BAR = 3;
    int CHART_VALUE_3D_COLUMN_BAR = 4;
    int CHART_VALUE_LINE2D = 5;
    int CHART_VALUE_PIE2D = 6;
    int CHART_VALUE_3D_PIE = 7;
    int CHART_VALUE_DISK2D = 8;
    int CHART_VALUE_3D_DISK = 9;
    int CHART_VALUE_LINE = 10;
    int CHART_VALUE_AREA2D = 11;
    int CHART_VALUE_3D_AREA = 12;
    /**
     * FBK, ZOLL and BBK match their CHART_SREIES counterparts at 20 to 22, but 23 here is
     * TRIANGLE, whereas in the series group 23 is EXTRA and TRIANGLE is 34.
     */
    int CHART_VALUE_FBK = 20;
    int CHART_VALUE_ZOLL = 21;
    int CHART_VALUE_BBK = 22;
    int CHART_VALUE_TRIANGLE = 23;
    int CHART_VALUE_CUSTOM1 = 24;
    int CHART_VALUE_CUSTOM2 = 25;
}
