/*
 * Mutable key of a style, a scale and an optional matrix; update refills one instance for reuse in
 * lookups.
 */
package app.ui.font;

class StyleKey {
    private int style;
    private float scale;
    private float []matrix;

    public StyleKey(int style, float scale, float[] matrix) {
        this.style = style;
        this.scale = scale;
        this.matrix = matrix;
    }
    
    public void update(int style, float scale, float[] matrix) {
        this.style = style;
        this.scale = scale;
        this.matrix = matrix;
    }
    
    @Override
    public int hashCode() {
        // XORs style × 1000, scale × 1000 truncated, and the whole part of the first matrix entry,
        // or 1 when there is no matrix; scale 1.5 contributes 1500.
        return ((style * 1000) ^ ((int) (scale * 1000)) ^ ((int) (matrix != null ? matrix[0] : 1.0f)));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof StyleKey) {
            StyleKey other = (StyleKey)obj;
            boolean matrixResult = true;
            // Matrices are compared only when both keys have one.
            if (other.matrix != null && matrix != null) matrixResult = other.matrix.equals(matrix);
            if (other.style == style && other.scale == scale && matrixResult) return true;
        }
        return false;
    }
}
