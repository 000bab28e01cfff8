/*
 * Holds a float matrix with its stated row and column counts; scaleMatrix starts null.
 */
package app.ui.font;

class ScaleTable {
    int rows, cols;
    float [][]matrix;
    float [][]scaleMatrix;
    
    protected ScaleTable(int rows, int cols, float [][] matrix) {
        this.rows = rows;
        this.cols = cols;
        this.matrix = matrix;
    }
}
