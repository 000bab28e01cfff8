/*
 * Holds two independent lists of key/value pairs, main and alternate, each kept as two
 * index-aligned Vectors. A lookup finds the first matching key and returns the value at the same
 * index, or null. Duplicate keys are kept, but only the first is ever found. clear nulls all four
 * vectors, so later add, get or lookup calls throw NullPointerException.
 */
package app.office.ooxml;

import java.util.Vector;

public class StringPairTable {
   private Vector values = new Vector<>();
   private Vector keys = new Vector<>();
   private Vector altValues = new Vector<>();
   private Vector altKeys = new Vector<>();

   protected String findAltValue(String key) {
      int index;
      return (index = this.altKeys.indexOf(key)) == -1 ? null : (String)this.altValues.get(index);
   }

   protected String findValue(String key) {
      int index;
      return (index = this.keys.indexOf(key)) == -1 ? null : (String)this.values.get(index);
   }

   public void addPair(String key, String value) {
      // Value and key are appended together so their indexes stay aligned.
      this.values.addElement(value);
      this.keys.addElement(key);
   }

   public void addAltPair(String key, String value) {
      this.altValues.addElement(value);
      this.altKeys.addElement(key);
   }

   public Vector getValues() {
      return this.values;
   }

   public Vector getKeys() {
      // Returns the live vector, so membership checks by callers see every pair added so far.
      return this.keys;
   }

   public Vector getAltValues() {
      return this.altValues;
   }

   public Vector getAltKeys() {
      return this.altKeys;
   }

   public void clear() {
      if (this.values != null) {
         this.values.clear();
         this.values = null;
      }

      if (this.keys != null) {
         this.keys.clear();
         this.keys = null;
      }

      if (this.altValues != null) {
         this.altValues.clear();
         this.altValues = null;
      }

      if (this.altKeys != null) {
         this.altKeys.clear();
         this.altKeys = null;
      }

   }
}
