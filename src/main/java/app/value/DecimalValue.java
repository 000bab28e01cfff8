package app.value;

/**
 * A mutable double box, the fractional counterpart of LongValue; assignValue in CellValue updates
 * value in place rather than allocating a new object.
 */
public class DecimalValue extends Number implements Cloneable {
   public double value;

   public DecimalValue(double value) {
      this.value = value;
   }

   @Override
   public double doubleValue() {
      return this.value;
   }

   @Override
   public float floatValue() {
      return (float)this.value;
   }

   @Override
   public int intValue() {
      return (int)this.value;
   }

   @Override
   public long longValue() {
      return (long)this.value;
   }

   @Override
   public Object clone() {
      try {
         return (DecimalValue)super.clone();
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   @Override
   public String toString() {
      return String.valueOf(this.value);
   }
}
