package emo.chart.control;

import game.commonkit.CommonKit;

/**
 * The three-dimensional view of a chart, read from and written to its view record (record 58 of
 * the chart): elevation (-381), rotation (-380), height percent (-100), depth percent (-379),
 * half the perspective (-69), gap depth (-117) and the flags (-103: 1 automatic height, 2 right
 * angle axes). A value the record lacks reads as its default.
 */
public class View3DSettings {

    private static final int CHART = 196608;
    private static final int VIEW = 58;

    private final ChartControl chart;

    public View3DSettings(ChartControl chart) {
        this.chart = chart;
    }

    private int read(int key, int fallback) {
        int v = CommonKit.read(chart.document, chart.chartIndex, CHART, VIEW, key);
        return v == CommonKit.NONE ? fallback : v;
    }

    private void write(int key, int value) {
        CommonKit.setSubValue(chart.document, chart.chartIndex, CHART, VIEW, key, value);
    }

    private boolean flag(int mask) {
        return (read(-103, 0) & mask) != 0;
    }

    private void setFlag(int mask, boolean on) {
        int flags = read(-103, 0);
        write(-103, on ? flags | mask : flags & ~mask);
    }

    public int getElevation() {
        return read(-381, 15);
    }

    public void setElevation(int elevation) {
        write(-381, Math.max(-90, Math.min(90, elevation)));
    }

    public int getRotation() {
        return read(-380, 20);
    }

    public void setRotation(int rotation) {
        write(-380, Math.floorMod(rotation, 361));
    }

    public int getHeightPercent() {
        return read(-100, 100);
    }

    public void setHeightPercent(int percent) {
        write(-100, Math.max(5, Math.min(500, percent)));
    }

    public int getDepthPercent() {
        return read(-379, 100);
    }

    public void setDepth(int percent) {
        write(-379, Math.max(20, Math.min(2000, percent)));
    }

    /** The perspective in degrees (0 to 120); the record holds half of it. */
    public int getPerspective() {
        return read(-69, 15) * 2;
    }

    public void setPerspective(int perspective) {
        write(-69, Math.max(0, Math.min(200, perspective)) / 2);
    }

    public int getGapDepth() {
        return read(-117, 150);
    }

    public void setGapDepth(int gapDepth) {
        write(-117, Math.max(0, Math.min(500, gapDepth)));
    }

    public boolean isRightAngleAxes() {
        return flag(2);
    }

    public void setRightAngleAxes(boolean on) {
        setFlag(2, on);
    }

    public boolean isAutoHeight() {
        return flag(1);
    }

    public void setAutoHeight(boolean on) {
        setFlag(1, on);
    }

    /**
     * How the chart plots empty cells (-196 of the chart record, not of the view record): 0 leaves
     * a gap, so a point without a value is not drawn; the renderers read it the same way.
     */
    public int getEmptyCellMode() {
        return CommonKit.read(chart.document, chart.chartIndex, CHART, -196);
    }
}
