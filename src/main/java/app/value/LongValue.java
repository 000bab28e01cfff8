/*
 * A mutable Number wrapping a public long, which CellValue.assignValue changes in place; intValue
 * keeps only the low 32 bits, and clone gives a separate box holding the same value.
 */
package app.value;

public class LongValue extends Number implements Cloneable {
   public long value;

   public LongValue(long value) {
      this.value = value;
   }

   @Override
   public double doubleValue() {
      return this.value;
   }

   @Override
   public float floatValue() {
      return this.value;
   }

   @Override
   public int intValue() {
      return (int)this.value;
   }

   @Override
   public long longValue() {
      return this.value;
   }

   @Override
   public Object clone() {
      try {
         return (LongValue)super.clone();
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   @Override
   public String toString() {
      return String.valueOf(this.value);
   }
}
