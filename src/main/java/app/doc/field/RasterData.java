/*
 * Holds the parameters and buffers of one raster as plain mutable fields: dimensions, stride, a
 * palette, a sample array, a weight matrix, scale and bias, plus depth, pass, index, count and a
 * ready flag. Setters store exactly what they are given and getters hand back the same references,
 * so the arrays and the palette are shared with callers, not copied. No field is checked or
 * computed from another.
 */
package app.doc.field;

import app.editor.input.TextContent;

public class RasterData {
    private int width, height;
    private int stride;
    private TextContent palette;
    private short[] samples;
    private float[][] weights;
    private float scale;
    private int bias;
    private int depth;
    private boolean ready;
    private int pass;
    private int index, count;

    /**
     * Clears only the per-run data: samples, weights, scale, ready and index. Width, height,
     * stride, palette, bias, depth, pass and count keep their values across a reset and must be
     * set again explicitly if they should change.
     */
    public void reset() {
        this.samples = null;
        this.weights = null;
        this.scale = 0.0f;
        this.ready = false;
        this.index = 0;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setPass(int pass) {
        this.pass = pass;
    }

    public int getPass() {
        return pass;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getDepth() {
        return depth;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStride(int stride) {
        this.stride = stride;
    }

    public void setPalette(TextContent palette) {
        this.palette = palette;
    }

    public void setSamples(short[] samples) {
        this.samples = samples;
    }

    public void setWeights(float[][] weights) {
        this.weights = weights;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setBias(int bias) {
        this.bias = bias;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getStride() {
        return stride;
    }

    public TextContent getPalette() {
        return palette;
    }

    public short[] getSamples() {
        return samples;
    }

    public float[][] getWeights() {
        return weights;
    }

    public float getScale() {
        return scale;
    }

    public int getBias() {
        return bias;
    }
}
