/*
 * Holds a rectangle given by left, top, right and bottom bounds, two payloads (an int word array
 * and a two-dimensional cell grid), and a row and column position that are set together. The
 * bounds are fixed at construction. The payloads and position can be replaced at any time, and
 * clearData drops both payloads but keeps the bounds and position.
 */
package app.bitset;

public class CellData {
   private int[] words;
   private Object[][] cells;
   private int left;
   private int top;
   private int right;
   private int bottom;
   private int rowIndex;
   private int colIndex;

   public CellData(int left, int top, int right, int bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }

   public void setCells(Object[][] cells) {
      this.cells = cells;
   }

   public Object[][] getCells() {
      return this.cells;
   }

   public void setWords(int[] words) {
      this.words = words;
   }

   public int[] getWords() {
      return this.words;
   }

   public void setIndices(int rowIndex, int colIndex) {
      this.rowIndex = rowIndex;
      this.colIndex = colIndex;
   }

   public int getRowIndex() {
      return this.rowIndex;
   }

   public int getColIndex() {
      return this.colIndex;
   }

   public int getLeft() {
      return this.left;
   }

   public int getTop() {
      return this.top;
   }

   public int getRight() {
      return this.right;
   }

   public int getBottom() {
      return this.bottom;
   }

   public void clearData() {
      this.words = null;
      this.cells = null;
   }
}
