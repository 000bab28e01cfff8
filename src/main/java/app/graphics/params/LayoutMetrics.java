/*
 * Supplies layout index constants and pixel measures. The layoutNN values restart from 0 in
 * several short runs, so equal numbers recur under different names.
 */
package app.graphics.params;

import emo.ebeans.UIConstants;

public interface LayoutMetrics {
    int layout01=0x0;
    int layout02=0x1;
    int layout03=0x2;
    int layout04=0x3;
    int layout05=0x4;
    int layout06=0x0;
    int layout07=0x0;
    int layout08=0x1;
    int layout09=0x2;
    int layout10=0x3;
    int layout11=0x0;
    int layout12=0x1;
    int layout13=0x0;
    int layout14=0x1;
    int layout15=0x2;
    int layout16=0x3;
    int layout17=0x0;
    int layout18=0x1;
    int layout19=0x0;
    int layout20=0x1;
    int layout21=0x2;
    int layout22=0x3;
    /**
     * Unlike the plain ints, these pass through UIConstants.DPIAdjust when the interface first
     * initializes. They are therefore not inlined, and they keep that value from then on.
     */
    int paddingXl=UIConstants.DPIAdjust(0x18);
    int paddingSm=UIConstants.DPIAdjust(0xa);
    int paddingMd=UIConstants.DPIAdjust(0x12);
    int paddingXs=UIConstants.DPIAdjust(0xc);
    /**
     * The chart style tiles of the chart tool bar, and the gap after one.
     */
    int TILE_SIZE=UIConstants.DPIAdjust(0x40);
    int TILE_GAP=UIConstants.DPIAdjust(0x4);
}
