/*
 * Pairs a data point and its solid drawing object with the row and column where it is placed. The
 * constructor sets all four fields through the private assign method, no member changes them
 * afterwards, and the getters only read them.
 */
package jalsalio.layout;

import emo.interfaces.graphics.ISolidObject;

public class ShapePlacement {
   private int row;
   private int column;
   private JalsaLioPoint node;
   private ISolidObject solidObject;

   public ShapePlacement(int row, int column, JalsaLioPoint point, ISolidObject shape) {
      this.assign(row, column, point, shape);
   }

   private void assign(int row, int column, JalsaLioPoint point, ISolidObject shape) {
      this.row = row;
      this.column = column;
      this.node = point;
      this.solidObject = shape;
   }

   public int getRow() {
      return this.row;
   }

   public int getColumn() {
      return this.column;
   }

   public JalsaLioPoint getNode() {
      return this.node;
   }

   public ISolidObject getSolidObject() {
      return this.solidObject;
   }
}
