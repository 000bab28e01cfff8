/*
 * Turns a sheet's formula cells into binary formula records: the cached result is packed into
 * eight bytes, the internal token stream is re-encoded little-endian, and both go to a
 * BiffRecordWriter2. encodeCell rewrites structured table references, then picks a path by storage
 * size: plain, data-table, array-area or shared-table. Each path can fall back to writing the
 * cached value as constant tokens. convertTokens feeds tokens to encodeToken and keeps per-token
 * state, so calls can re-tag their arguments and insert name tokens before them. loadAreas,
 * loadSharedFormulas and loadTableFormulas must run for a sheet first, and name tables persist
 * across calls.
 */
package app.export.biff;

import app.office.color.BitFlags;
import emo.doors.CellRange;
import app.format2.IntList;
import app.hyperlink.dialog.WrappedObject;
import app.props.ErrorValue;
import formula.eval.CellDrawing;
import sheet.formula.text.token.ArcObject;
import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.NamedFuncToken;
import app.names.RangeSelection;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;

import game.commonkit.CellReferenceParser;
import game.commonkit.SheetUtils;

import emo.doors.DoorData;

import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetFormulaHelper;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Vector;

import sun.text.IntHashtable;

public class FormulaEncoder {
   /**
    * One-element template holding 0. Argument class 0 matches no branch in convertTokens, so a
    * function given this template keeps its single argument's tag byte unchanged.
    */
   private byte[] valueTypeOne = new byte[1];
   /**
    * Argument-class templates returned by getTokenOperandSizes and getFallbackTemplate. Element
    * argCount-1 is the class (1, 2 or 3) wanted for that argument, and the array length is the
    * largest argument count accepted. The names spell the pattern: tagOneTwoTwo is {1, 2, 2} and
    * tagThreeThreeTwoTwo is {3, 3, 2, 2}.
    */
   private byte[] tagOneX1;
   private byte[] tagOneOne;
   private byte[] tagOneOneOne;
   private byte[] tagOneX4;
   private byte[] tagOneX5;
   private byte[] tagOneX6;
   private byte[] tagOneX7;
   private byte[] tagOneX29;
   private byte[] tagOneX30;
   private byte[] tagTwo;
   private byte[] tagTwoTwo;
   private byte[] tagTwoX3;
   private byte[] tagTwoX4;
   private byte[] tagTwoX5;
   private byte[] tagTwoX6;
   private byte[] tagTwoX7;
   private byte[] tagTwoX40;
   private byte[] tagOneTwo;
   private byte[] tagOneTwoTwo;
   private byte[] tagOneTwoX3;
   private byte[] tagOneTwoOne;
   private byte[] tagOneTwoX5;
   private byte[] tagTwoOneX30;
   private byte[] tagTwoOne;
   private byte[] tagTwoOneTwo;
   private byte[] tagTwoOneOneTwo;
   private byte[] tagTwoOneOne;
   private byte[] tagTwoThreeThree;
   private byte[] tagThree;
   private byte[] tagThreeThree;
   private byte[] tagThreeX30;
   private byte[] tagThreeThreeTwoTwo;
   /**
    * When true, a reference with any relative part is written in the offset forms (tags 76 and
    * 77). Relative rows and columns are then stored as distances from baseRow and baseColumn.
    */
   protected boolean useRelativeRefs;
   protected int baseRow;
   protected int baseColumn;
   private SpreadsheetView sheetContext;
   private SheetModel2 recordReader;
   /**
    * Trailing data for array constants, appended after the tokens. Only the first extraLength
    * bytes are valid; the array itself may be longer.
    */
   private byte[] extraBytes;
   protected int extraLength;
   /**
    * Set by convertFormula for the length of the call. It selects the alternative tag bytes
    * (36/68, 37/69, 59/91, 122/90, 35/67, 34/66) and makes new names deferred in findOrAddString.
    */
   private boolean isArrayContext;
   /**
    * One row of nine ints per shared table, filled by loadSharedFormulas. Entries [0] and [1] are
    * one less than the first covered row and column, [2] and [3] are the last row and column, [4]
    * is a kind that selects the flags of record 566, and [5] to [8] are input cell coordinates.
    */
   private int[][] sharedFormulas;
   /**
    * Eight-byte cached result built by encodeValue. Byte 0 equal to 0 with bytes 6 and 7 both -1
    * marks a string result; every write path here follows such a result with a string record.
    */
   private byte[] valueBytes = new byte[8];
   /**
    * Array-formula areas loaded by loadAreas. findAreaAt searches them from the last entry back,
    * and encodeRangeCell may clamp their end row and column in place.
    */
   private CellRange[] ranges;
   protected Vector pendingRecords;
   /**
    * Names referenced by formulas; a name's index is its 1-based position in this Vector.
    */
   protected Vector nameTable;
   /**
    * Names first met in array context, collected by findOrAddString.
    */
   protected Vector deferredNames;
   /**
    * One Vector of external names per sheet key, keyed by the boxed key; indices are 1-based
    * positions in that Vector.
    */
   private Hashtable sheetNameTables;
   /**
    * Data-table formats built by loadTableFormulas, indexed by SheetStorage.getCount in
    * encodeDataTable.
    */
   private CellArea[] tableFormats;
   /**
    * Markers keyed by row * 1000 + column. writeValueCell stores -1 for each cell it writes as a
    * plain value; range and shared cells whose anchor carries -1 are then written the same way.
    * The key is distinct only while the column is below 1000, e.g. row 2 column 5 gives 2005.
    */
   private IntHashtable cellMarkers;
   /**
    * Direct copy of the source formula, used for multi-byte reads. ByteBuffer's default big-endian
    * order applies to getInt, getLong and getDouble.
    */
   private ByteBuffer inputBuffer;
   /**
    * Offset of the current source token. Conversion starts at 3, skipping the first three bytes of
    * the source.
    */
   private int readPos;
   /**
    * Encoded tokens; only the first outputLength bytes are valid. The buffer is sized to twice the
    * source length before each conversion and grown by insertBytes.
    */
   private byte[] outputBuffer;
   private int outputLength;
   /**
    * Start offsets of the encoded tokens, rebuilt by markTokenStarts on each insertBytes call.
    */
   private IntList rangeTracker;
   /**
    * One int per source token, holding output offset * 100 + state; it is maintained by
    * convertTokens and shifted by insertBytes. tokenCount is the next slot and tokenTotal the
    * number of slots needed.
    */
   private int[] tokenStates;
   private int tokenCount;
   private int tokenTotal;
   /**
    * Distinct reference ids from type-2 tokens, in order of first sight. nextRefIndex is the
    * position of the last id added; it starts at -1 so the first id gets 0.
    */
   private IntList refTracker;
   private int nextRefIndex = -1;
   /**
    * Chooses where type-2 tokens keep their id. When set, the id is at offset 2; otherwise it is
    * at offset 6 and lastRefIndex is read from offset 2.
    */
   private boolean dualRefMode;
   private int lastRefIndex;
   /**
    * Maps sheet keys to the sheet indices written into 3D and name tokens; -1 means no mapping.
    */
   private Config externTable;
   /**
    * unsupported marks formula content that cannot be written as tokens, so the caller writes a
    * value or code 23 instead. fatalError makes encodeStringCell and encodeRangeCell return false.
    */
   protected boolean unsupported;
   protected boolean fatalError;
   /**
    * Set each time encodeFutureFunction has written a token.
    */
   private boolean needsExtensionToken;
   /**
    * Three-step matcher driven by encodeToken. encodeArea3DToken sets 0 in array context, a
    * following string token moves it to 1, and operator 207 moves it to 2; any other token resets
    * it to -1.
    */
   private int ifState;
   /**
    * Output offset of the tag byte of the last 3D area token; that byte is rewritten to 123 when
    * the matcher completes.
    */
   private int patchPos;

   /**
    * Builds the argument-class templates and takes the view's active sheet as the model for token
    * types, token lengths and range checks. The 128-byte input buffer is replaced by a larger one
    * whenever a formula needs more room.
    */
   public FormulaEncoder(SpreadsheetView sheetContext, Config externTable) {
      this.tagOneX1 = new byte[]{1};
      this.tagOneOne = new byte[]{1, 1};
      this.tagOneOneOne = new byte[]{1, 1, 1};
      this.tagOneX4 = new byte[]{1, 1, 1, 1};
      this.tagOneX5 = new byte[]{1, 1, 1, 1, 1};
      this.tagOneX6 = new byte[]{1, 1, 1, 1, 1, 1};
      this.tagOneX7 = new byte[]{1, 1, 1, 1, 1, 1, 1};
      this.tagOneX29 = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
      this.tagOneX30 = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
      this.tagTwo = new byte[]{2};
      this.tagTwoTwo = new byte[]{2, 2};
      this.tagTwoX3 = new byte[]{2, 2, 2};
      this.tagTwoX4 = new byte[]{2, 2, 2, 2};
      this.tagTwoX5 = new byte[]{2, 2, 2, 2, 2};
      this.tagTwoX6 = new byte[]{2, 2, 2, 2, 2, 2};
      this.tagTwoX7 = new byte[]{2, 2, 2, 2, 2, 2, 2};
      this.tagTwoX40 = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 2, 2, 2, 2};
      this.tagOneTwo = new byte[]{1, 2};
      this.tagOneTwoTwo = new byte[]{1, 2, 2};
      this.tagOneTwoX3 = new byte[]{1, 2, 2, 2};
      this.tagOneTwoOne = new byte[]{1, 2, 1};
      this.tagOneTwoX5 = new byte[]{1, 2, 2, 2, 2};
      this.tagTwoOneX30 = new byte[]{2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
      this.tagTwoOne = new byte[]{2, 1};
      this.tagTwoOneTwo = new byte[]{2, 1, 2};
      this.tagTwoOneOneTwo = new byte[]{2, 1, 1, 2};
      this.tagTwoOneOne = new byte[]{2, 1, 1};
      this.tagTwoThreeThree = new byte[]{2, 3, 3};
      this.tagThree = new byte[]{3};
      this.tagThreeThree = new byte[]{3, 3};
      this.tagThreeX30 = new byte[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
      this.tagThreeThreeTwoTwo = new byte[]{3, 3, 2, 2};
      this.sheetContext = sheetContext;
      this.recordReader = sheetContext.getActiveSheet();
      this.inputBuffer = ByteBuffer.allocateDirect(128);
      this.nameTable = new Vector();
      this.externTable = externTable;
   }

   /**
    * Packs a cached result into valueBytes. A Number becomes its IEEE-754 bits, low byte first, so
    * 1.0 gives 00 00 00 00 00 00 F0 3F. Other values start as 0 in bytes 0 to 5 and -1 in bytes 6
    * and 7. String and WrappedObject keep that form; Boolean sets byte 0 to 1, and byte 2 to 1 for
    * true. SheetViewport and ErrorValue set byte 0 to 2 with a code in byte 2. Anything else, null
    * included, clears all eight bytes.
    */
   void encodeValue(Object value) {
      if(value instanceof Number) {
         double number = ((Number)value).doubleValue();
         long bits = Double.doubleToLongBits(number);

         for(int i = 0; i < 8; ++i) {
            this.valueBytes[i] = (byte)((int)(bits >>> i * 8));
         }
      } else {
         this.valueBytes[0] = 0;
         this.valueBytes[1] = 0;
         this.valueBytes[2] = 0;
         this.valueBytes[3] = 0;
         this.valueBytes[4] = 0;
         this.valueBytes[5] = 0;
         this.valueBytes[6] = -1;
         this.valueBytes[7] = -1;
         if(!(value instanceof String) && !(value instanceof WrappedObject)) {
            if(value instanceof Boolean) {
               this.valueBytes[0] = 1;
               if(((Boolean)value).booleanValue()) {
                  this.valueBytes[2] = 1;
               }
            } else if(value instanceof SheetViewport) {
               this.valueBytes[0] = 2;
               this.valueBytes[2] = 29;
            } else if(value instanceof ErrorValue) {
               this.valueBytes[0] = 2;
               int errorCode = ((ErrorValue)value).getCode();
               this.valueBytes[2] = mapErrorCode(errorCode);
            } else {
               this.valueBytes[6] = 0;
               this.valueBytes[7] = 0;
            }
         }
      }

   }

   void writeBooleanCell(BiffRecordWriter2 writer, int row, int col, int xf, Boolean bool) throws IOException {
      writer.writeRecord517Flag(row, col, xf, bool);
   }

   /**
    * The cast expects an ErrorValue. Its code goes through mapErrorCode, so any code outside 7 to
    * 12 is written as 23.
    */
   void writeErrorCell(BiffRecordWriter2 writer, int row, int col, int xf, Object error) throws IOException {
      int errorCode = ((ErrorValue)error).getCode();
      writer.writeRecord517Value(row, col, xf, mapErrorCode(errorCode));
   }

   /**
    * Translates internal error codes 7 to 12 into the byte written to file, and any other code
    * into 23; for example, code 9 gives 42. writeErrorToken uses the same table.
    */
   protected static byte mapErrorCode(int errorCode) {
      switch(errorCode) {
      case 7:
         return (byte)15;
      case 8:
         return (byte)7;
      case 9:
         return (byte)42;
      case 10:
         return (byte)0;
      case 11:
         return (byte)29;
      case 12:
         return (byte)36;
      default:
         return (byte)23;
      }
   }

   /**
    * Writes one formula cell and returns false only after a fatal range status or conversion
    * error. It clears the per-cell output state, the extra data and fatalError first. unsupported
    * is not cleared here, so a value set by an earlier cell is still seen. Storage size selects
    * the path: 0 plain formula, 1 data table, 2 array area, 3 shared table. Any other size writes
    * nothing and returns true.
    */
   boolean encodeCell(SheetStorage storage, BiffRecordWriter2 writer, int row, int col, int xfIndex) throws IOException {
      int count = storage.getSize();
      this.extraLength = 0;
      this.outputLength = 0;
      this.extraBytes = null;
      this.fatalError = false;
      // Data-table cells (size 1) skip this step; encodeDataTable calls
      // CellDrawing.writeTokensOfDoor itself on the storage it builds.
      if(count != 1) {
         // The table manager is looked up under entry key 10. Without one, only writeTokensOfDoor
         // runs.
         TableStyleManager styleManager = (TableStyleManager)this.sheetContext.findEntry(10);
         if(styleManager != null) {
            AutoFilter filter = null;
            String name = null;
            FormulaToken[] tokens = storage.getItems();

            // replace structured table references by plain cell or column references
            for(int i = 0; i < tokens.length; ++i) {
               FormulaToken token = tokens[i];
               // Type 23 tokens are named references. The name index is masked to 16 bits before
               // lookup, and a name that is empty or not a table leaves the token as it is.
               if(token.type == 23) {
                  NamedFuncToken func = (NamedFuncToken)token;
                  name = this.sheetContext.getNameAt(func.nameIndex & '\uffff');
                  if(name != null && name.length() > 0) {
                     filter = styleManager.findCellByName(name);
                     if(filter != null) {
                        // Fields are the header texts when the table uses header names, otherwise
                        // its column names. A field's position is its column offset from the
                        // table's first column.
                        String[] fields = null;
                        if(filter.usesHeaderNames()) {
                           fields = filter.getHeaderTexts();
                        } else {
                           fields = filter.getColumnNames();
                        }

                        CellRange tableRange = filter.getRange();
                        // A '#This Row' specifier becomes a single-cell token at the formula's own
                        // row in the matched column. Row 7 with the third field of a table
                        // starting at column 4 gives row 7, column 6. Any other specifier becomes
                        // the whole matched column, from the table's start row to its end row.
                        if(func.specifiers[0].equals("#This Row")) {
                           for(int index = 0; index < fields.length; ++index) {
                              // Comparison is case-insensitive, against each field after
                              // SheetUtils.quoteTableChars. The first matching field wins, and no
                              // match leaves the token unchanged.
                              if(func.specifiers[1].equalsIgnoreCase(SheetUtils.quoteTableChars(fields[index]))) {
                                 ArcObject cellToken = new ArcObject(row, tableRange.getStartColumn() + index, true, false);
                                 // The sheet reference names the table's own sheet, with both
                                 // start and end set to its index, within this document and book.
                                 cellToken.setSheetRef(this.sheetContext.createSheetRef(this.sheetContext.getDocument().getTitle(), this.sheetContext.getBookIndex(), filter.getView().getIndex(), filter.getView().getIndex()));
                                 tokens[i] = cellToken;
                                 break;
                              }
                           }
                        } else {
                           for(int index = 0; index < fields.length; ++index) {
                              if(func.specifiers[0].equalsIgnoreCase(SheetUtils.quoteTableChars(fields[index]))) {
                                 Area3DToken columnToken = new Area3DToken(tableRange.getStartRow(), tableRange.getStartColumn() + index, tableRange.getEndRow(), tableRange.getStartColumn() + index);
                                 columnToken.setSheetRef(this.sheetContext.createSheetRef(this.sheetContext.getDocument().getTitle(), this.sheetContext.getBookIndex(), filter.getView().getIndex(), filter.getView().getIndex()));
                                 tokens[i] = columnToken;
                                 break;
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         // Runs after the rewrite, so it receives the replaced tokens.
         CellDrawing.writeTokensOfDoor(this.sheetContext.getDocument(), storage);
      }

      switch(count) {
      case 0:
         if(!this.encodeStringCell(storage, writer, row, col, xfIndex)) {
            return false;
         }
         break;
      case 1:
         // Case 1 returns true whatever encodeDataTable reports.
         this.encodeDataTable(row, col, storage, writer, xfIndex);
         break;
      case 2:
         if(!this.encodeRangeCell(storage, writer, row, col, xfIndex)) {
            return false;
         }
         break;
      case 3:
         this.encodeSharedFormula(storage, writer, row, col, xfIndex);
      }

      return true;
   }

   /**
    * Writes a plain formula cell: the cached result goes to valueBytes, the token stream is
    * converted, and record 6 is written, in its paired form when there is trailing array data. A
    * string record follows when the result is a string. Returns false only when conversion set
    * fatalError.
    */
   boolean encodeStringCell(SheetStorage storage, BiffRecordWriter2 writer, int row, int col, int xfIndex) throws IOException {
      // Storage flag 16384 is passed to the record as flag value 1, otherwise 0.
      boolean x32 = storage.hasFlag(16384);
      Object value = storage.getPayload();
      this.encodeValue(value);
      byte[] tokenBytes = this.convertTokens(storage.getBytes3());
      // A null result means conversion failed or produced no bytes. Unsupported content writes
      // code 23 through record 517; anything else writes the cached value as constant tokens.
      if(tokenBytes == null) {
         if(this.fatalError) {
            return false;
         }

         if(this.unsupported) {
            writer.writeRecord517Value(row, col, xfIndex, 23);
         } else {
            this.writeValueCell(writer, row, col, xfIndex, this.valueBytes, x32?1:0, value);
         }

         return true;
      } else {
         if(this.extraLength > 0) {
            // extraBytes can be longer than its content, so only extraLength bytes are copied.
            byte[] extraCopy = new byte[this.extraLength];
            System.arraycopy(this.extraBytes, 0, extraCopy, 0, this.extraLength);
            writer.writeRecord6Pair(row, col, xfIndex, this.valueBytes, x32?1:0, tokenBytes, extraCopy);
         } else {
            writer.writeRecord6(row, col, xfIndex, this.valueBytes, x32?1:0, tokenBytes);
         }

         if(this.valueBytes[0] == 0 && this.valueBytes[6] == -1 && this.valueBytes[7] == -1) {
            this.writeString(writer, value.toString());
         }

         return true;
      }
   }

   /**
    * Writes one cell of an array area. Every cell gets record 6 whose tokens are a 5-byte
    * reference to the area's top-left anchor. The anchor cell also gets record 545 with the
    * converted formula and the area bounds. A cell outside every loaded area is treated as a
    * one-cell area anchored on itself. Returns false on a fatal range status or conversion error.
    */
   boolean encodeRangeCell(SheetStorage storage, BiffRecordWriter2 writer, int row, int col, int xfIndex) throws IOException {
      Object value = storage.getPayload();
      this.encodeValue(value);
      CellRange crefa = this.findAreaAt(row, col);
      boolean rFirst = storage.hasFlag(16384);
      int firstRow = row;
      int firstCol = col;
      if(crefa != null) {
         firstRow = crefa.getFirstRow();
         firstCol = crefa.getFirstColumn();
         // Status -2 is fatal and -1 unsupported. Status 1 clamps the end row to 65535 and the end
         // column to 255, 2 clamps only the row, 3 only the column. The clamp is written into the
         // shared CellRange, so later cells of the same area see the clamped bounds.
         int status = FormatUtil.checkRangeLimit(this.recordReader, firstRow, crefa.getEndRow(), firstCol, crefa.getEndColumn(), this.unsupported);
         if(status == -2) {
            return false;
         }

         if(status == -1) {
            this.unsupported = true;
            writer.writeRecord517Value(row, col, xfIndex, 23);
            return true;
         }

         if(status == 1) {
            crefa.setEndRow(65535);
            crefa.setEndColumn(255);
         } else if(status == 2) {
            crefa.setEndRow(65535);
         } else if(status == 3) {
            crefa.setEndColumn(255);
         }
      }

      // cellMarkers must already exist, created by loadSharedFormulas. If the anchor was written
      // as a plain value, this cell is written the same way, so the area's cells match their
      // anchor.
      if(this.cellMarkers.get(firstRow * 1000 + firstCol) == -1) {
         this.writeValueCell(writer, row, col, xfIndex, this.valueBytes, rFirst?1:0, value);
         return true;
      }

      // Reference bytes are tag 1, then the anchor row and column low byte first. Anchor row 4,
      // column 2 gives {1, 4, 0, 2, 0}.
      byte[] refBytes = new byte[5];
      refBytes[0] = 1;
      this.writeUInt16At(firstRow, 1, refBytes);
      this.writeUInt16At(firstCol, 3, refBytes);
      writer.writeRecord6(row, col, xfIndex, this.valueBytes, rFirst?1:0, refBytes);
      // True only for the anchor itself. Other cells end after their own record and optional
      // string record.
      boolean refRow = row - firstRow == 0 && col - firstCol == 0;
      if(!refRow) {
         if(this.valueBytes[0] == 0 && this.valueBytes[6] == -1 && this.valueBytes[7] == -1) {
            this.writeString(writer, value.toString());
         }

         return true;
      } else {
         // Only the anchor converts the formula, so conversion failures are handled here the same
         // way as in encodeStringCell.
         byte[] tokenBytes = this.convertTokens(storage.getBytes3());
         if(tokenBytes == null) {
            if(this.fatalError) {
               return false;
            }

            if(this.unsupported) {
               writer.writeRecord517Value(row, col, xfIndex, 23);
            } else {
               this.writeValueCell(writer, row, col, xfIndex, this.valueBytes, rFirst?1:0, value);
            }

            return true;
         } else {
            // Without a loaded area the bounds collapse to this single cell.
            int refLastRow = row;
            int refLastCol = col;
            if(crefa != null) {
               refLastRow = crefa.getLastRow();
               refLastCol = crefa.getLastColumn();
            }

            if(this.extraLength > 0) {
               byte[] extraCopy = new byte[this.extraLength];
               System.arraycopy(this.extraBytes, 0, extraCopy, 0, this.extraLength);
               // Record 545 carries the area bounds, the flag and the tokens. It follows the
               // anchor's record 6, and the string record comes last.
               writer.writeRecord545Pair(firstRow, refLastRow, firstCol, refLastCol, rFirst?1:0, tokenBytes, extraCopy);
            } else {
               writer.writeRecord545(firstRow, refLastRow, firstCol, refLastCol, rFirst?1:0, tokenBytes);
            }

            if(this.valueBytes[0] == 0 && this.valueBytes[6] == -1 && this.valueBytes[7] == -1) {
               this.writeString(writer, value.toString());
            }

            return true;
         }
      }
   }

   /**
    * Returns the loaded area that contains the cell, with bounds inclusive. Entries are checked
    * from last to first, so a later area wins where areas overlap. Returns null when no areas are
    * loaded or none contains the cell.
    */
   private CellRange findAreaAt(int row, int col) {
      if(this.ranges == null) {
         return null;
      } else {
         CellRange target = null;

         for(int i = this.ranges.length - 1; i >= 0; --i) {
            CellRange cr = this.ranges[i];
            if(cr != null && row >= cr.getFirstRow() && row <= cr.getLastRow() && col >= cr.getFirstColumn() && col <= cr.getLastColumn()) {
               target = cr;
               break;
            }
         }

         return target;
      }
   }

   /**
    * Loads a sheet's array areas under key 213: getFlags gives the count and getRow the CellRange
    * objects. A count of 0 leaves ranges null, so findAreaAt returns null for every cell.
    */
   protected void loadAreas(DoorData ws) {
      this.ranges = null;
      int size = ws.getFlags(213);
      if(size == 0) {
         return;
      }

      this.ranges = new CellRange[size];
      Object[] adata = ws.getRow(213);

      for(int i = size - 1; i >= 0; --i) {
         CellRange cr = (CellRange)adata[i];
         this.ranges[i] = cr;
      }

   }

   /**
    * Writes record 519 for a string result, with flag 1 when BitFlags.needsUnicode reports the
    * text needs it and 0 otherwise. Null writes nothing.
    */
   void writeString(BiffRecordWriter2 writer, String value) throws IOException {
      if(value == null) {
         return;
      }

      boolean compress = BitFlags.needsUnicode(value);
      writer.writeStringRecord519(value, compress?1:0);
   }

   /**
    * Writes a cell inside a shared table. The covered cells are rows shared[0]+1 to shared[2] and
    * columns shared[1]+1 to shared[3]. Tables are searched from the last, only the first match is
    * written, and a cell outside every table writes nothing. Each covered cell gets record 6 with
    * a 5-byte tag-2 reference to the first covered cell; that first cell also gets record 566.
    */
   void encodeSharedFormula(SheetStorage storage, BiffRecordWriter2 writer, int row, int col, int xfIndex) throws IOException {
      if(this.sharedFormulas == null) {
         return;
      }

      for(int i = this.sharedFormulas.length - 1; i >= 0; --i) {
         int[] shared = this.sharedFormulas[i];
         // For example, shared = {4, 1, 9, 3, ...} covers rows 5 to 9 and columns 2 to 3, and the
         // reference points at row 5, column 2.
         if(row >= shared[0] + 1 && row <= shared[2] && col >= shared[1] + 1 && col <= shared[3]) {
            Object value = storage.getPayload();
            this.encodeValue(value);
            // The storage flag is not consulted on this path; its records carry flag 0.
            int cellFlags = 0;
            int firstRow = shared[0];
            int firstCol = shared[1];
            IntHashtable pos = this.cellMarkers;
            // The marker key uses the stored corner before it is incremented: 4 * 1000 + 1 = 4001
            // for the example above.
            int firstIndex = firstRow * 1000 + firstCol;
            int isFirst = pos.get(firstIndex);
            if(isFirst == -1) {
               this.writeValueCell(writer, row, col, xfIndex, this.valueBytes, cellFlags, value);
               return;
            }

            ++firstRow;
            ++firstCol;
            byte[] refBytes = new byte[5];
            refBytes[0] = 2;
            this.writeUInt16At(firstRow, 1, refBytes);
            this.writeUInt16At(firstCol, 3, refBytes);
            writer.writeRecord6(row, col, xfIndex, this.valueBytes, cellFlags, refBytes);
            if(firstRow == row && firstCol == col) {
               int lastRow = shared[2];
               int lastCol = shared[3];
               int flags = 0;
               int inputRow1;
               int inputCol1;
               int inputRow2;
               int inputCol2 = 0;
               // Kind 0 writes flags 4 with one input cell, kind 1 writes flags 0 with one input
               // cell, and any other kind writes flags 12 with two input cells. With one input,
               // the second row is 16384 and the second column 0.
               if(shared[4] == 0) {
                  flags += 4;
                  inputRow1 = shared[5];
                  inputCol1 = shared[6];
                  inputRow2 = 16384;
               } else if(shared[4] == 1) {
                  inputRow1 = shared[5];
                  inputCol1 = shared[6];
                  inputRow2 = 16384;
               } else {
                  flags += 12;
                  inputRow1 = shared[5];
                  inputCol1 = shared[6];
                  inputRow2 = shared[7];
                  inputCol2 = shared[8];
               }

               writer.writeRecord566(firstRow, lastRow, firstCol, lastCol, flags, inputRow1, inputCol1, inputRow2, inputCol2);
            }

            if(this.valueBytes[0] == 0 && this.valueBytes[6] == -1 && this.valueBytes[7] == -1) {
               String str = value.toString();
               boolean compress = BitFlags.needsUnicode(str);
               writer.writeStringRecord519(str, compress?1:0);
            }

            return;
         }
      }

   }

   /**
    * Loads a sheet's shared tables from ws.getAt(210, 14), a list of element keys. It always
    * replaces cellMarkers with an empty table, dropping markers from the previous sheet. Each
    * element's first object is an int[] whose values 1 to 4 become the bounds and value 0 the
    * kind. Rows for missing elements stay all zero and never match in encodeSharedFormula, since
    * row >= 1 and row <= 0 cannot both hold.
    */
   void loadSharedFormulas(DoorData ws) {
      this.sharedFormulas = (int[][])((int[][])null);
      this.cellMarkers = new IntHashtable();
      int[] indices = (int[])((int[])ws.getAt(210, 14));
      if(indices != null && indices.length != 0) {
         int size = indices.length;
         this.sharedFormulas = new int[size][9];

         for(int i = 0; i < size; ++i) {
            Object[] elem = ws.getAllAsArray(indices[i]);
            if(elem != null) {
               int[] data = (int[])((int[])elem[0]);
               this.sharedFormulas[i][0] = data[1];
               this.sharedFormulas[i][1] = data[2];
               this.sharedFormulas[i][2] = data[3];
               this.sharedFormulas[i][3] = data[4];
               this.sharedFormulas[i][4] = data[0];
               this.sharedFormulas[i][5] = data[5];
               this.sharedFormulas[i][6] = data[6];
               this.sharedFormulas[i][7] = data[7];
               this.sharedFormulas[i][8] = data[8];
            }
         }

      }
   }

   /**
    * Writes the cached value as a formula whose tokens are a single constant. The cell is marked
    * -1 in cellMarkers even when nothing is written. When buildValueBytes produces no token, as
    * for null or an unrecognised value, no record is written at all.
    */
   void writeValueCell(BiffRecordWriter2 writer, int row, int col, int xfIndex, byte[] valuePart, int flags, Object value) throws IOException {
      this.outputLength = 0;
      this.buildValueBytes(valuePart, value);
      if(this.cellMarkers != null) {
         int key = row * 1000 + col;
         this.cellMarkers.put(key, -1);
      }

      if(this.outputLength != 0) {
         byte[] tokens = new byte[this.outputLength];
         System.arraycopy(this.outputBuffer, 0, tokens, 0, this.outputLength);
         writer.writeRecord6(row, col, xfIndex, valuePart, flags, tokens);
         if(valuePart[0] == 0 && valuePart[6] == -1 && valuePart[7] == -1) {
            String str = value.toString();
            boolean compress = BitFlags.needsUnicode(str);
            writer.writeStringRecord519(str, compress?1:0);
         }

      }
   }

   /**
    * Encodes the value as one constant token in outputBuffer and advances outputLength. The buffer
    * holds at least 10 bytes so the 9-byte number token fits. Numbers copy the eight valueBytes
    * after tag 31. Strings, errors, booleans and SheetViewport each have their own form, and any
    * other value appends nothing.
    */
   void buildValueBytes(byte[] valuePart, Object value) {
      if(this.outputBuffer == null || this.outputBuffer.length < 10) {
         this.outputBuffer = new byte[10];
      }

      if(value instanceof Number) {
         this.outputBuffer[0] = 31;
         System.arraycopy(valuePart, 0, this.outputBuffer, 1, 8);
         this.outputLength = 9;
      } else if(valuePart[0] == 0 && valuePart[6] == -1 && valuePart[7] == -1) {
         // String layout is tag 23, a length byte, a flag byte, then the characters. When
         // BitFlags.needsUnicode is true each character takes two bytes, low byte first; otherwise
         // the bytes of String.getBytes are used. The length is cast to one byte, so only its low
         // eight bits are kept. "ab" gives 23, 2, 0, 97, 98.
         String text = value.toString();
         boolean compress = BitFlags.needsUnicode(text);
         int len = text.length();
         len = compress?len * 2:len;
         // Space is sized from the character count, doubled in the two-byte form, plus the three
         // header bytes.
         this.outputLength = len + 3;
         if(this.outputBuffer.length < this.outputLength) {
            this.outputBuffer = new byte[this.outputLength];
         }

         this.outputLength = 0;
         this.outputBuffer[this.outputLength++] = (byte)23;
         if(compress) {
            this.outputBuffer[this.outputLength++] = (byte)text.length();
            this.outputBuffer[this.outputLength++] = (byte)1;

            for(int i = 0; i < text.length(); ++i) {
               char ch = text.charAt(i);
               this.appendUInt16(ch & '\uffff');
            }
         } else {
            byte[] bytes = text.getBytes();
            int len2 = bytes.length;
            this.outputBuffer[this.outputLength++] = (byte)len2;
            this.outputBuffer[this.outputLength++] = (byte)0;
            System.arraycopy(bytes, 0, this.outputBuffer, this.outputLength, len2);
            this.outputLength += len2;
         }
      } else if(value instanceof ErrorValue) {
         ErrorValue eval = (ErrorValue)value;
         int type = eval.getCode();
         this.writeErrorToken(type);
      } else if(value instanceof Boolean) {
         this.outputBuffer[this.outputLength++] = (byte)29;
         this.outputBuffer[this.outputLength++] = (byte)(((Boolean)value).booleanValue()?1:0);
      } else if(value instanceof SheetViewport) {
         // A SheetViewport result is rewritten in valuePart to the error form with code 29,
         // matching the constant 28, 29 appended here.
         valuePart[0] = (byte)2;
         valuePart[2] = (byte)29;
         this.outputBuffer[this.outputLength++] = (byte)28;
         this.outputBuffer[this.outputLength++] = (byte)29;
      }

   }

   /**
    * Converts a whole token stream without the per-token state that convertTokens keeps, so
    * arguments are not re-tagged. The source is copied into inputBuffer, tokens from offset 3 are
    * encoded one by one, and the result is the tokens followed by any array data. Returns null for
    * null input or when any token fails.
    */
   public byte[] convertFormula(byte[] formula, boolean isArray) {
      if(formula == null) {
         return null;
      } else {
         this.isArrayContext = isArray;
         this.extraBytes = null;
         this.extraLength = 0;
         int len = formula.length;
         // Twice the source length is the starting capacity; insertBytes grows the buffer when
         // needed.
         if(this.outputBuffer == null || this.outputBuffer.length < len * 2) {
            this.outputBuffer = new byte[len * 2];
         }

         this.outputLength = 0;
         if(this.inputBuffer.capacity() < len) {
            this.inputBuffer = ByteBuffer.allocateDirect(len);
         }

         this.inputBuffer.position(0);
         this.inputBuffer.put(formula, 0, len);
         this.readPos = 3;
         this.fatalError = false;

         while(this.readPos < len) {
            if(!this.encodeToken(this.recordReader.getTokenType(formula, this.readPos), formula)) {
               return null;
            }

            // Advances by the model's length of the token just read, not by the number of bytes
            // written.
            this.readPos += this.recordReader.getTokenLength(formula, this.readPos);
         }

         this.isArrayContext = false;
         byte[] result;
         if(this.extraLength > 0) {
            result = new byte[this.extraLength + this.outputLength];
            System.arraycopy(this.outputBuffer, 0, result, 0, this.outputLength);
            System.arraycopy(this.extraBytes, 0, result, this.outputLength, this.extraLength);
            return result;
         }

         result = new byte[this.outputLength];
         System.arraycopy(this.outputBuffer, 0, result, 0, this.outputLength);
         return result;
      }
   }

   /**
    * Appends the encoding of the source token at readPos. Returns false only when a reference or
    * area token fails its range check. Most operators map to one byte and constants and references
    * to fixed-size tokens. Function types go to encodeBuiltinFunction, encodeNamedFunction or
    * encodeFutureFunction, and a type none of these map writes nothing.
    */
   boolean encodeToken(int type, byte[] formula) {
      // follows a 3D area, a string and token 207 in a row; the area token is then rewritten to 123
      if(this.ifState == 0 && type == 109 || this.ifState == 1 && type == 207) {
         ++this.ifState;
      } else {
         this.ifState = -1;
      }

      switch(type) {
      case 0:
      case 1:
         // Type 0 holds a long and type 1 a double, both at offset 2. The conditional widens the
         // long to double, so integer 5 is written as 5.0: tag 31, then eight bytes low first.
         this.outputBuffer[this.outputLength++] = 31;
         long value = Double.doubleToLongBits(type == 0?this.inputBuffer.getLong(this.readPos + 2):this.inputBuffer.getDouble(this.readPos + 2));
         this.writeDoubleAt(value, this.outputLength, this.outputBuffer);
         this.outputLength += 8;
         break;
      case 2: {
         // Written as 24, 29, then the id's position in refTracker, then a zero word. Ids 700,
         // 900, 700 give positions 0, 1, 0.
         this.outputBuffer[this.outputLength++] = 24;
         this.outputBuffer[this.outputLength++] = 29;
         if(this.refTracker == null) {
            this.refTracker = new IntList();
         }

         int rfirst;
         if(this.dualRefMode) {
            rfirst = this.inputBuffer.getInt(this.readPos + 2);
         } else {
            this.lastRefIndex = this.inputBuffer.getInt(this.readPos + 2);
            rfirst = this.inputBuffer.getInt(this.readPos + 6);
         }

         int index1 = this.refTracker.indexOf(rfirst);
         if(index1 == -1) {
            ++this.nextRefIndex;
            index1 = this.nextRefIndex;
            this.refTracker.add(rfirst);
         }

         this.appendUInt16(index1);
         this.appendUInt16(0);
         break;
      }
      case 3:
         if(!this.encodeRefToken(formula)) {
            return false;
         }
         break;
      case 4:
         if(!this.encodeAreaToken(formula)) {
            return false;
         }
         break;
      case 5:
         // Types 5 and 6 become 29 followed by 0 and 1 respectively.
         this.outputBuffer[this.outputLength++] = 29;
         this.outputBuffer[this.outputLength++] = 0;
         break;
      case 6:
         this.outputBuffer[this.outputLength++] = 29;
         this.outputBuffer[this.outputLength++] = 1;
         break;
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
         // Types 7 to 13 share the error table of writeErrorToken.
         this.writeErrorToken(type);
         break;
      case 15:
         this.encodeNameToken(formula);
         break;
      case 16:
         this.encodeArrayToken(formula);
         break;
      case 17:
         if(!this.encodeRef3DToken(formula)) {
            return false;
         }
         break;
      case 18:
         if(!this.encodeArea3DToken(formula)) {
            return false;
         }
         break;
      case 107: {
         // The name id is read big-endian at offset 2. An unknown or empty name becomes the two
         // bytes 28, 23, and so does a name seen for the first time in array context, since
         // findOrAddString returns -1 for it.
         int index = this.lookupNameIndex(this.readUInt16(this.readPos + 2, formula));
         if(index == -1) {
            this.outputBuffer[this.outputLength++] = 28;
            this.outputBuffer[this.outputLength++] = 23;
         } else {
            // Five bytes: tag 35 in array context or 67 otherwise, then the 1-based name index,
            // then a zero word.
            byte reloffset = (byte)(this.isArrayContext?35:67);
            this.outputBuffer[this.outputLength++] = reloffset;
            this.appendUInt16(index);
            this.appendUInt16(0);
         }
         break;
      }
      case 109: {
         // The string's bytes start at offset 4 and run for the token length less 4. The output
         // layout is the same as for string values in buildValueBytes.
         int len = this.recordReader.getTokenLength(formula, this.readPos);
         String str = this.sheetContext.getDocument().readString(formula, this.readPos + 4, len - 4);
         this.outputBuffer[this.outputLength++] = 23;
         boolean compress = BitFlags.needsUnicode(str);
         if(compress) {
            len = str.length();
            this.outputBuffer[this.outputLength++] = (byte)len;
            this.outputBuffer[this.outputLength++] = 1;

            for(int i = 0; i < len; ++i) {
               char ch = str.charAt(i);
               this.appendUInt16(ch & '\uffff');
            }
         } else {
            byte[] data = str.getBytes();
            len = data.length;
            this.outputBuffer[this.outputLength++] = (byte)data.length;
            this.outputBuffer[this.outputLength++] = 0;
            System.arraycopy(data, 0, this.outputBuffer, this.outputLength, data.length);
            this.outputLength += data.length;
         }
         break;
      }
      case 110:
         this.encodeNamedFunction(formula);
         break;
      // Types 118, 200 to 217 and 255 each map to one byte; 207 may also patch an earlier 3D area
      // tag.
      case 118:
         this.outputBuffer[this.outputLength++] = 22;
         break;
      case 200:
         this.outputBuffer[this.outputLength++] = 3;
         break;
      case 201:
         this.outputBuffer[this.outputLength++] = 4;
         break;
      case 202:
         this.outputBuffer[this.outputLength++] = 5;
         break;
      case 203:
         this.outputBuffer[this.outputLength++] = 6;
         break;
      case 204:
         this.outputBuffer[this.outputLength++] = 7;
         break;
      case 205:
         this.outputBuffer[this.outputLength++] = 9;
         break;
      case 206:
         this.outputBuffer[this.outputLength++] = 10;
         break;
      case 207:
         this.outputBuffer[this.outputLength++] = 11;
         // The matcher completes only for the exact order 3D area, string, 207 with nothing
         // between. The area's tag at patchPos then becomes 123, which markTokenStarts sizes as 11
         // bytes, like the original tag.
         if(this.ifState == 2) {
            this.outputBuffer[this.patchPos] = 123;
            this.ifState = -1;
         }
         break;
      case 208:
         this.outputBuffer[this.outputLength++] = 12;
         break;
      case 209:
         this.outputBuffer[this.outputLength++] = 13;
         break;
      case 210:
         this.outputBuffer[this.outputLength++] = 14;
         break;
      case 211:
         this.outputBuffer[this.outputLength++] = 15;
         break;
      case 212:
         this.outputBuffer[this.outputLength++] = 8;
         break;
      case 213:
         this.outputBuffer[this.outputLength++] = 20;
         break;
      case 214:
         this.outputBuffer[this.outputLength++] = 17;
         break;
      case 215:
         this.outputBuffer[this.outputLength++] = 21;
         break;
      case 216:
         this.outputBuffer[this.outputLength++] = 18;
         break;
      case 217:
         this.outputBuffer[this.outputLength++] = 19;
         break;
      case 255:
         this.outputBuffer[this.outputLength++] = 16;
         break;
      case 300:
      case 301:
      case 302:
      case 303:
      case 304:
      case 305:
      case 306:
      case 307:
      case 308:
      case 311:
      case 312:
      case 313:
      case 314:
      case 315:
      case 317:
      case 318:
      case 322:
      case 324:
      case 329:
      case 330:
      case 333:
      case 336:
      case 337:
      case 339:
      case 340:
      case 341:
      case 342:
      case 343:
      case 344:
      case 345:
      case 346:
      case 347:
      case 348:
      case 349:
      case 350:
      case 351:
      case 352:
      case 356:
      case 385:
      case 386:
      case 390:
      case 397:
      case 398:
      case 400:
      case 401:
      case 402:
      case 403:
      case 404:
      case 437:
      case 439:
      case 441:
      case 449:
      case 450:
      case 455:
      case 458:
      case 463:
      case 468:
      case 480:
      case 481:
      case 482:
      case 483:
      case 484:
      case 485:
      case 486:
      case 487:
      case 488:
      case 489:
      case 490:
      case 491:
      case 492:
      case 493:
      case 578:
      case 579:
      case 580:
      case 581:
      case 616:
      case 617:
      case 618:
      case 619:
      case 620:
      case 695:
      case 696:
      case 710:
      case 724:
      case 728:
      case 729:
      case 730:
      case 740:
      case 741:
      case 742:
      case 743:
      case 744:
      case 745:
      case 746:
      case 747:
      case 748:
      case 749:
      case 750:
      case 751:
      case 752:
      case 753:
      case 754:
      case 755:
      case 756:
      case 757:
      case 758:
      case 759:
      case 760:
      case 761:
      case 762:
      case 763:
      case 764:
      case 765:
      case 766:
      case 767:
      case 768:
      case 769:
      case 770:
      case 771:
      case 772:
      case 773:
      case 774:
      case 775:
      case 776:
      case 777:
      case 778:
      case 796:
      case 797:
      case 798:
      case 799:
      case 810:
         // These types are written by name through encodeFutureFunction.
         this.encodeFutureFunction(type, formula);
         this.needsExtensionToken = true;
         break;
      default:
         this.encodeBuiltinFunction(type, formula);
      }

      return true;
   }

   /**
    * Writes a 7-byte name token: tag 89, sheet index, name index and a zero word. The int at
    * offset 4 keys both the formula helper's reference lookup and the sheet index. When the helper
    * returns references, the name goes to the external-name table of range[0]; otherwise it goes
    * to nameTable. An unresolved name becomes 28, 23.
    */
   void encodeNameToken(byte[] formula) {
      int index = this.inputBuffer.getInt(this.readPos + 4);
      int sheetIndex = -1;
      SheetFormulaHelper helper = this.sheetContext.getFormulaHelper();
      int[] range = (int[])((int[])(helper == null?null:helper.getRefs(index)));
      int index2;
      if(range != null) {
         // The 16-bit name id is at offset 2.
         String name = this.sheetContext.getNameAt(this.readUInt16(this.readPos + 2, formula));
         index2 = this.findExternNameIndex(range[0], name);
         sheetIndex = this.externTable.getSheetIndex(index, this.sheetContext);
      } else {
         sheetIndex = this.externTable.getSheetIndex(index, this.sheetContext);
         index2 = this.lookupNameIndex(this.readUInt16(this.readPos + 2, formula));
      }

      if(index2 == -1) {
         this.outputBuffer[this.outputLength++] = 28;
         this.outputBuffer[this.outputLength++] = 23;
      } else {
         byte reloffset = (byte)89;
         this.outputBuffer[this.outputLength++] = reloffset;
         this.appendUInt16(sheetIndex);
         this.appendUInt16(index2);
         this.appendUInt16(0);
      }

   }

   /**
    * Writes an 8-byte array token (96, a column byte, a row word and four fixed bytes) and appends
    * the element data to extraBytes. Rows and columns are stored as counts less one, which is why
    * the loops run to <=; a 2 x 3 array (rows 1, columns 2) has six elements. Elements start at
    * offset 5 of the source token, and each advances the read offset by its own token length.
    */
   void encodeArrayToken(byte[] formula) {
      this.outputBuffer[this.outputLength++] = 96;
      int rows = this.readUInt16(this.readPos + 2, formula);
      int cols = formula[this.readPos + 4] & 255;
      this.outputBuffer[this.outputLength++] = (byte)cols;
      this.appendUInt16(rows);
      this.outputBuffer[this.outputLength++] = -96;
      this.outputBuffer[this.outputLength++] = 121;
      this.outputBuffer[this.outputLength++] = 38;
      this.outputBuffer[this.outputLength++] = 2;
      int readOffset = 5;
      int len = this.recordReader.getTokenLength(formula, this.readPos);
      // The first array of a formula gets three bytes per source byte. Later arrays of the same
      // formula are appended after the existing data.
      if(this.extraBytes == null) {
         this.extraBytes = new byte[len * 3];
      } else {
         byte[] previous = this.extraBytes;
         this.extraBytes = new byte[this.extraLength + len * 3];
         System.arraycopy(previous, 0, this.extraBytes, 0, this.extraLength);
      }

      this.extraBytes[this.extraLength++] = (byte)cols;
      this.writeUInt16At(rows, this.extraLength, this.extraBytes);
      this.extraLength += 2;

      for(int row = 0; row <= rows; ++row) {
         for(int col = 0; col <= cols; ++col) {
            short type = this.recordReader.getTokenType(formula, this.readPos + readOffset);
            int size = this.recordReader.getTokenLength(formula, this.readPos + readOffset);
            // A non-string element needs at most nine bytes, so the buffer grows just enough for
            // one. Strings check their own size below.
            if(type != 109 && this.extraLength + 9 >= this.extraBytes.length) {
               byte[] previous = this.extraBytes;
               this.extraBytes = new byte[this.extraLength + 9];
               System.arraycopy(previous, 0, this.extraBytes, 0, this.extraLength);
            }

            switch(type) {
            // Numbers take marker 1 and then eight bytes low first; type 0 reads a long and widens
            // it as in encodeToken.
            case 0:
               this.extraBytes[this.extraLength++] = 1;
               long longBits = Double.doubleToLongBits(this.inputBuffer.getLong(this.readPos + readOffset + 2));
               this.writeDoubleAt(longBits, this.extraLength, this.extraBytes);
               this.extraLength += 8;
               break;
            case 1:
               this.extraBytes[this.extraLength++] = 1;
               long doubleBits = Double.doubleToLongBits(this.inputBuffer.getDouble(this.readPos + readOffset + 2));
               this.writeDoubleAt(doubleBits, this.extraLength, this.extraBytes);
               this.extraLength += 8;
               break;
            case 5:
            case 6:
               // Booleans take nine bytes: marker 4, then 1 for true or 0 for false, then seven
               // fixed bytes.
               this.extraBytes[this.extraLength++] = 4;
               this.extraBytes[this.extraLength++] = (byte)(type == 6?1:0);
               this.extraBytes[this.extraLength++] = 0;
               this.extraBytes[this.extraLength++] = 0;
               this.extraBytes[this.extraLength++] = 0;
               this.extraBytes[this.extraLength++] = -52;
               this.extraBytes[this.extraLength++] = -52;
               this.extraBytes[this.extraLength++] = 33;
               this.extraBytes[this.extraLength++] = 64;
               break;
            case 109:
               // Strings take marker 2, a 16-bit length, a flag byte (1 for two-byte characters, 0
               // for getBytes output), then the characters.
               String text = this.sheetContext.getDocument().readString(formula, this.readPos + readOffset + 4, size - 4);
               int i = text.length();
               boolean compress = BitFlags.needsUnicode(text);
               int j;
               if(compress) {
                  if(this.extraLength + 4 + i * 2 >= this.extraBytes.length) {
                     byte[] chars = this.extraBytes;
                     this.extraBytes = new byte[this.extraLength + 4 + i * 2];
                     System.arraycopy(chars, 0, this.extraBytes, 0, this.extraLength);
                  }

                  this.extraBytes[this.extraLength++] = 2;
                  this.writeUInt16At(i, this.extraLength, this.extraBytes);
                  this.extraLength += 2;
                  this.extraBytes[this.extraLength++] = 1;

                  for(j = 0; j < i; ++j) {
                     char ch = text.charAt(j);
                     this.writeUInt16At(ch & '\uffff', this.extraLength, this.extraBytes);
                     this.extraLength += 2;
                  }
               } else {
                  byte[] data = text.getBytes();
                  i = data.length;
                  if(this.extraLength + 4 + i >= this.extraBytes.length) {
                     byte[] bData = this.extraBytes;
                     this.extraBytes = new byte[this.extraLength + 4 + i];
                     System.arraycopy(bData, 0, this.extraBytes, 0, this.extraLength);
                  }

                  this.extraBytes[this.extraLength++] = 2;
                  this.writeUInt16At(i, this.extraLength, this.extraBytes);
                  this.extraLength += 2;
                  this.extraBytes[this.extraLength++] = 0;
                  System.arraycopy(data, 0, this.extraBytes, this.extraLength, data.length);
                  this.extraLength += i;
               }
               break;
            default:
               // Any other element is treated as an error code: marker 16, the mapped code, then
               // the same seven fixed bytes as booleans.
               this.extraBytes[this.extraLength++] = 16;
               this.extraBytes[this.extraLength++] = mapErrorCode(type);
               this.extraBytes[this.extraLength++] = 0;
               this.extraBytes[this.extraLength++] = 0;
               this.extraBytes[this.extraLength++] = 0;
               this.extraBytes[this.extraLength++] = -52;
               this.extraBytes[this.extraLength++] = -52;
               this.extraBytes[this.extraLength++] = 33;
               this.extraBytes[this.extraLength++] = 64;
            }

            readOffset += size;
         }
      }

   }

   /**
    * Writes a 5-byte single-cell reference token. When checkRangeLimit rejects the cell, it sets
    * unsupported (and fatalError for status -2) and returns false. In the column word, bit 15 is
    * set for a relative row and bit 14 for a relative column.
    */
   boolean encodeRefToken(byte[] formula) {
      CellRange alpha = CellReferenceParser.parseBytesWithOffset(formula, this.readPos, this.recordReader, 1);
      boolean rmsaTokens = alpha.startRowAbsolute;
      boolean b = alpha.startColumnAbsolute;
      int rows = alpha.startRow;
      int cols = alpha.startColumn;
      int status = FormatUtil.checkRangeLimit(this.recordReader, rows, rows, cols, cols, this.unsupported);
      if(status == -2) {
         this.fatalError = true;
         this.unsupported = true;
         return false;
      } else if(status == -1) {
         this.unsupported = true;
         return false;
      } else {
         byte rmsa4;
         // Offset form, tag 76: relative parts are stored as distances from baseRow and
         // baseColumn, and the column distance is cut to 8 bits. With base row 10 and base column
         // 3, a fully relative cell at row 12, column 1 gives row word 2 and column (1 - 3) & 255
         // = 254 plus both flag bits, 0xC0FE.
         if(this.useRelativeRefs && (!rmsaTokens || !b)) {
            rmsa4 = 76;
            this.outputBuffer[this.outputLength++] = rmsa4;
            if(!rmsaTokens) {
               rows -= this.baseRow;
            }

            this.appendUInt16(rows);
            if(!b) {
               cols -= this.baseColumn;
               cols &= 255;
               cols |= (rmsaTokens?0:1) << 15;
               cols |= 16384;
            } else {
               cols += (rmsaTokens?0:32768);
            }

            this.appendUInt16(cols);
            return true;
         } else {
            // Plain form, tag 36 in array context or 68 otherwise, with absolute coordinates and
            // the same flag bits. A relative row with absolute column 5 gives column word 0x8005.
            rmsa4 = (byte)(this.isArrayContext?36:68);
            this.outputBuffer[this.outputLength++] = rmsa4;
            this.appendUInt16(rows);
            cols += (rmsaTokens?0:32768);
            cols += (b?0:16384);
            this.appendUInt16(cols);
            return true;
         }
      }
   }

   /**
    * Writes a 9-byte area token: tag, first row, last row, first column word, last column word.
    * Status -2 sets fatalError and -1 sets unsupported, and both return false. Statuses 1 to 3
    * clamp the end to 65535 and/or 255. The flag bits of the last column word come from the end
    * row and end column flags.
    */
   boolean encodeAreaToken(byte[] formula) {
      CellRange cr = this.readRefInfo(formula);
      boolean rmsaTokens = cr.startRowAbsolute;
      boolean b = cr.startColumnAbsolute;
      boolean d = cr.endRowAbsolute;
      boolean e = cr.endColumnAbsolute;
      int rows1 = cr.startRow;
      int rows2 = cr.endRow;
      int cols1 = cr.startColumn;
      int cols2 = cr.endColumn;
      int status = FormatUtil.checkRangeLimit(this.recordReader, rows1, rows2, cols1, cols2, this.unsupported);
      if(status == -2) {
         this.fatalError = true;
         return false;
      } else if(status == -1) {
         this.unsupported = true;
         return false;
      } else {
         if(status == 1) {
            rows2 = 65535;
            cols2 = 255;
         } else if(status == 2) {
            rows2 = 65535;
         } else if(status == 3) {
            cols2 = 255;
         }

         byte rmsa8;
         // Offset form, tag 77, used when any corner part is relative. Each relative part is
         // stored as a distance from baseRow or baseColumn, as in encodeRefToken.
         if(this.useRelativeRefs && (!rmsaTokens || !b || !d || !e)) {
            rmsa8 = 77;
            this.outputBuffer[this.outputLength++] = rmsa8;
            if(!rmsaTokens) {
               rows1 -= this.baseRow;
            }

            this.appendUInt16(rows1);
            if(!d) {
               rows2 -= this.baseRow;
            }

            this.appendUInt16(rows2);
            if(!b) {
               cols1 -= this.baseColumn;
               cols1 &= 255;
               cols1 |= (rmsaTokens?0:1) << 15;
               cols1 |= 16384;
            } else {
               cols1 += (rmsaTokens?0:32768);
            }

            this.appendUInt16(cols1);
            if(!e) {
               cols2 -= this.baseColumn;
               cols2 &= 255;
               cols2 |= (d?0:1) << 15;
               cols2 |= 16384;
            } else {
               cols2 += (d?0:32768);
            }

            this.appendUInt16(cols2);
            return true;
         } else {
            // Plain form, tag 37 in array context or 69 otherwise.
            rmsa8 = (byte)(this.isArrayContext?37:69);
            this.outputBuffer[this.outputLength++] = rmsa8;
            this.appendUInt16(rows1);
            this.appendUInt16(rows2);
            cols1 += (rmsaTokens?0:32768);
            cols1 += (b?0:16384);
            this.appendUInt16(cols1);
            cols2 += (d?0:32768);
            cols2 += (e?0:16384);
            this.appendUInt16(cols2);
            return true;
         }
      }
   }

   /**
    * Writes a 7-byte reference to a cell on another sheet: tag, sheet index, row, then a column
    * word with flag bits as in encodeRefToken. The range check runs without a sheet model. An
    * unmapped sheet falls back to the key -1 mapping; if that is also missing, the method writes
    * 28, 23 and returns true.
    */
   boolean encodeRef3DToken(byte[] formula) {
      CellRange cr = CellReferenceParser.parseBytesWithOffset(formula, this.readPos, this.recordReader, 1);
      int index = cr.startRow;
      int index1 = cr.startColumn;
      int status = FormatUtil.checkRangeLimit((SheetModel2)null, index, index, index1, index1, this.unsupported);
      if(status == -2) {
         this.fatalError = true;
         return false;
      } else {
         int sheetIndex;
         if(status == -1) {
            // Out-of-range references fail outside array context. Inside it, a fully absolute
            // reference beyond row 65535 or column 255 becomes tag 60 with the sheet index, and
            // four further bytes are reserved but not written here. Otherwise a column beyond 255
            // still fails.
            if(!this.isArrayContext) {
               this.unsupported = true;
               return false;
            }

            if(cr.startRowAbsolute && cr.startColumnAbsolute && (index > '\uffff' || index1 > 255)) {
               this.outputBuffer[this.outputLength++] = 60;
               this.appendUInt16(this.externTable.getSheetIndex(cr.sheet, this.sheetContext));
               this.outputLength += 4;
               return true;
            }

            if(index1 > 255) {
               this.unsupported = true;
               return false;
            }
         }

         sheetIndex = this.externTable.getSheetIndex(cr.sheet, this.sheetContext);
         if(sheetIndex == -1) {
            sheetIndex = this.externTable.getSheetIndex(-1, this.sheetContext);
            if(sheetIndex == -1) {
               this.outputBuffer[this.outputLength++] = 28;
               this.outputBuffer[this.outputLength++] = 23;
               return true;
            }
         }

         // Both branches pick 122 in array context; outside it the tag is 90.
         byte reloffset;
         if(this.isArrayContext && cr.endColumn == -1 && cr.endRow == -1) {
            reloffset = 122;
            this.outputBuffer[this.outputLength++] = reloffset;
         } else {
            reloffset = (byte)(this.isArrayContext?122:90);
            this.outputBuffer[this.outputLength++] = reloffset;
         }

         this.appendUInt16(sheetIndex);
         this.appendUInt16(index);
         index1 += (cr.startRowAbsolute?0:32768);
         index1 += (cr.startColumnAbsolute?0:16384);
         this.appendUInt16(index1);
         return true;
      }
   }

   /**
    * Writes an 11-byte area token on another sheet: tag 59 in array context or 91 otherwise, sheet
    * index, first and last row, then the two column words. When resolveExternalSheet returns a
    * view and a sheet span, every sheet in the span is checked and all must give the same status.
    * A mismatch returns false with neither flag set, so encodeStringCell writes the cached value
    * unless unsupported was already set.
    */
   boolean encodeArea3DToken(byte[] formula) {
      CellRange cr = this.readRefInfo(formula);
      int index1 = cr.startRow;
      int index2 = cr.endRow;
      int index3 = cr.startColumn;
      int index4 = cr.endColumn;
      Object[] o = this.sheetContext.resolveExternalSheet(cr.sheet);
      int status = 0;
      if(o == null) {
         status = FormatUtil.checkRangeLimit((SheetModel2)null, index1, index2, index3, index4, this.unsupported);
      } else {
         SpreadsheetView temp = (SpreadsheetView)o[0];
         if(temp == null) {
            status = FormatUtil.checkRangeLimit((SheetModel2)null, index1, index2, index3, index4, this.unsupported);
         } else {
            int[] arr = (int[])((int[])o[1]);
            int i = arr[0];
            int j = arr[1];
            // A span whose last sheet is below its first skips the check and keeps status 0.
            if(j >= i) {
               int[] status2 = new int[j - i + 1];
               int k = 0;

               // every sheet of the range must give the same result
               for(i = arr[0]; i <= j; ++i) {
                  int re = FormatUtil.checkRangeLimit(temp.getSheetModelAt(i), index1, index2, index3, index4, this.unsupported);
                  if(re == -2) {
                     this.fatalError = true;
                     return false;
                  }

                  if(re == -1) {
                     this.unsupported = true;
                     return false;
                  }

                  status2[k++] = re;
               }

               k = status2.length;
               if(k == 1) {
                  status = status2[0];
               } else if(k > 1) {
                  status = status2[0];
                  --k;

                  for(i = k; i > 0; --i) {
                     if(status2[i] != status) {
                        return false;
                     }
                  }
               }
            }
         }
      }

      if(status == -2) {
         this.fatalError = true;
         return false;
      } else if(status == -1) {
         this.unsupported = true;
         return false;
      } else {
         if(status == 1) {
            index2 = 65535;
            index4 = 255;
         } else if(status == 2) {
            index2 = 65535;
         } else if(status == 3) {
            index4 = 255;
         }

         int sheetIndex = this.externTable.getSheetIndex(cr.sheet, this.sheetContext);
         if(sheetIndex == -1) {
            sheetIndex = this.externTable.getSheetIndex(-1, this.sheetContext);
            if(sheetIndex == -1) {
               this.outputBuffer[this.outputLength++] = 28;
               this.outputBuffer[this.outputLength++] = 23;
               return true;
            }
         }

         // The tag's offset is kept for the 123 rewrite made when a later 207 completes the
         // matcher.
         this.patchPos = this.outputLength;
         byte reloffset = (byte)(this.isArrayContext?59:91);
         this.outputBuffer[this.outputLength++] = reloffset;
         this.appendUInt16(sheetIndex);
         this.appendUInt16(index1);
         this.appendUInt16(index2);
         boolean rmsa5 = cr.startRowAbsolute;
         boolean b = cr.startColumnAbsolute;
         boolean d = cr.endRowAbsolute;
         boolean e = cr.endColumnAbsolute;
         index3 += (rmsa5?0:32768);
         index3 += (b?0:16384);
         this.appendUInt16(index3);
         index4 += (d?0:32768);
         index4 += (e?0:16384);
         this.appendUInt16(index4);
         // Arms the matcher only in array context.
         this.ifState = this.isArrayContext?0:-1;
         return true;
      }
   }

   private CellRange readRefInfo(byte[] data) {
      return CellReferenceParser.parseBytesWithOffset(data, this.readPos, this.recordReader, 1);
   }

   /**
    * Writes a call to a function known by name. The name is read from offset 4 for the token
    * length less 5 bytes, and the token's last byte is the argument count. Six names map to fixed
    * function numbers, either with a count byte (tag 66) or without (tag 65). Any other name gets
    * a name token inserted before its arguments, and the call closes with 66, count + 1 and 0xFF00
    * written big-endian. Those bytes are FF 00, the same as appendUInt16(255).
    */
   void encodeNamedFunction(byte[] formula) {
      int len = this.recordReader.getTokenLength(formula, this.readPos);
      String funcName = this.sheetContext.getDocument().readString(formula, this.readPos + 4, len - 5);
      if(funcName != null && !"".equals(funcName)) {
         if("INDIRECT".equals(funcName)) {
            this.outputBuffer[this.outputLength++] = 66;
            this.outputBuffer[this.outputLength++] = (byte)(formula[this.readPos + len - 1] & 255);
            this.appendUInt16(148);
         } else if("BETADIST".equals(funcName)) {
            this.outputBuffer[this.outputLength++] = 66;
            this.outputBuffer[this.outputLength++] = (byte)(formula[this.readPos + len - 1] & 255);
            this.appendUInt16(270);
         } else if("PERCENTRANK".equals(funcName)) {
            this.outputBuffer[this.outputLength++] = 66;
            this.outputBuffer[this.outputLength++] = (byte)(formula[this.readPos + len - 1] & 255);
            this.appendUInt16(329);
         } else if("GAMMAINV".equals(funcName)) {
            this.outputBuffer[this.outputLength++] = 65;
            this.appendUInt16(287);
         } else if("TDIST".equals(funcName)) {
            this.outputBuffer[this.outputLength++] = 65;
            this.appendUInt16(301);
         } else if("PHONETIC".equals(funcName)) {
            this.outputBuffer[this.outputLength++] = 65;
            this.appendUInt16(360);
         } else if(!"RTD".equals(funcName) && !"BATHTEXT".equals(funcName)) {
            // insertBytes opens 5 bytes ahead of the last argCount arguments and returns the
            // offset where the name token goes. count + 1 includes that name token.
            byte argCount = (byte)(formula[this.readPos + len - 1] & 255);
            int index = this.insertBytes(argCount, 5, 9);
            this.outputBuffer[index++] = 35;
            this.writeUInt16At(this.lookupStringIndex(funcName), index, this.outputBuffer);
            index += 2;
            this.writeUInt16At(0, index, this.outputBuffer);
            this.outputBuffer[this.outputLength++] = 66;
            this.outputBuffer[this.outputLength++] = (byte)(argCount + 1);
            this.writeUInt16BE('\uff00', this.outputLength, this.outputBuffer);
            this.outputLength += 2;
         } else {
            byte argCount = (byte)(formula[this.readPos + len - 1] & 255);
            int index = this.insertBytes(argCount, 5, 9);
            this.outputBuffer[index++] = 35;
            String key = "_xlfn.BATHTEXT";
            // RTD and BATHTEXT are stored with the _xlfn. prefix.
            if("RTD".equals(funcName)) {
               key = "_xlfn.RTD";
            }

            this.writeUInt16At(this.lookupStringIndex(key), index, this.outputBuffer);
            index += 2;
            this.writeUInt16At(0, index, this.outputBuffer);
            this.outputBuffer[this.outputLength++] = 66;
            this.outputBuffer[this.outputLength++] = (byte)(argCount + 1);
            this.writeUInt16BE('\uff00', this.outputLength, this.outputBuffer);
            this.outputLength += 2;
         }

      } else {
         // An empty name writes only the closing call, with count + 1 and no inserted name token.
         this.outputBuffer[this.outputLength++] = 66;
         this.outputBuffer[this.outputLength++] = (byte)((formula[this.readPos + len - 1] & 255) + 1);
         this.writeUInt16BE('\uff00', this.outputLength, this.outputBuffer);
         this.outputLength += 2;
      }
   }

   /**
    * Maps an internal function type to the function number written to file. Flagged cases are
    * written as tag 65 and the number, 3 bytes, with no count. Other cases are written as tag 34
    * (in array context or for type 611) or 66, then the count from offset 2, then the number, 4
    * bytes in all.
    */
   void encodeBuiltinFunction(int type, byte[] formula) {
      int index = 0;
      byte isRef = 0;
      switch(type) {
      case 309:
         index = 247;
         break;
      case 310:
         index = 144;
         break;
      case 316:
         index = 57;
         break;
      case 319:
         index = 167;
         break;
      case 320:
         index = 62;
         break;
      case 321:
         index = 350;
         isRef = 1;
         break;
      case 323:
         isRef = 1;
         index = 61;
         break;
      case 325:
         index = 58;
         break;
      case 326:
         index = 11;
         break;
      case 327:
         index = 59;
         break;
      case 328:
         index = 168;
         break;
      case 331:
         index = 56;
         break;
      case 332:
         index = 60;
         break;
      case 334:
         isRef = 1;
         index = 142;
         break;
      case 335:
         isRef = 1;
         index = 143;
         break;
      case 338:
         index = 222;
         break;
      // Types 353 to 355 are written as calls through an external name. A 7-byte token is inserted
      // before the arguments: 57, the sheet index for key -265, the name index in the table keyed
      // 14849, and a zero word. The call then closes with 66, count + 1 and 255.
      case 353: {
         byte argcount = (byte)(formula[this.readPos + this.recordReader.getTokenLength(formula, this.readPos) - 1] & 255);
         int i = this.insertBytes(argcount, 7, 11);
         this.outputBuffer[i++] = 57;
         this.writeUInt16At(this.externTable.getSheetIndex(-265, this.sheetContext), i, this.outputBuffer);
         i += 2;
         this.writeUInt16At(this.findExternNameIndex(Integer.valueOf(14849), "ACCRINT"), i, this.outputBuffer);
         i += 2;
         this.writeUInt16At(0, i, this.outputBuffer);
         this.outputBuffer[this.outputLength++] = 66;
         this.outputBuffer[this.outputLength++] = (byte)(argcount + 1);
         this.appendUInt16(255);
         return;
      }
      case 354: {
         byte argcount = (byte)(formula[this.readPos + this.recordReader.getTokenLength(formula, this.readPos) - 1] & 255);
         int i = this.insertBytes(argcount, 7, 11);
         this.outputBuffer[i++] = 57;
         this.writeUInt16At(this.externTable.getSheetIndex(-265, this.sheetContext), i, this.outputBuffer);
         i += 2;
         this.writeUInt16At(this.findExternNameIndex(Integer.valueOf(14849), "ODDFYIELD"), i, this.outputBuffer);
         i += 2;
         this.writeUInt16At(0, i, this.outputBuffer);
         this.outputBuffer[this.outputLength++] = 66;
         this.outputBuffer[this.outputLength++] = (byte)(argcount + 1);
         this.appendUInt16(255);
         return;
      }
      case 355: {
         byte argcount = (byte)(formula[this.readPos + this.recordReader.getTokenLength(formula, this.readPos) - 1] & 255);
         int i = this.insertBytes(argcount, 7, 11);
         this.outputBuffer[i++] = 57;
         this.writeUInt16At(this.externTable.getSheetIndex(-265, this.sheetContext), i, this.outputBuffer);
         i += 2;
         this.writeUInt16At(this.findExternNameIndex(Integer.valueOf(14849), "ODDFPRICE"), i, this.outputBuffer);
         i += 2;
         this.writeUInt16At(0, i, this.outputBuffer);
         this.outputBuffer[this.outputLength++] = 66;
         this.outputBuffer[this.outputLength++] = (byte)(argcount + 1);
         this.appendUInt16(255);
         return;
      }
      case 380:
         isRef = 1;
         index = 65;
         break;
      case 381:
         index = 351;
         break;
      case 382:
         isRef = 1;
         index = 140;
         break;
      case 383:
         isRef = 1;
         index = 67;
         break;
      case 384:
         index = 220;
         break;
      case 387:
         isRef = 1;
         index = 71;
         break;
      case 388:
         isRef = 1;
         index = 72;
         break;
      case 389:
         isRef = 1;
         index = 68;
         break;
      case 391:
         isRef = 1;
         index = 74;
         break;
      case 392:
         isRef = 1;
         index = 73;
         break;
      case 393:
         isRef = 1;
         index = 66;
         break;
      case 394:
         isRef = 1;
         index = 141;
         break;
      case 395:
         isRef = 1;
         index = 221;
         break;
      case 396:
         index = 70;
         break;
      case 399:
         isRef = 1;
         index = 69;
         break;
      case 420:
         isRef = 1;
         index = 24;
         break;
      case 421:
         isRef = 1;
         index = 99;
         break;
      case 422:
         isRef = 1;
         index = 233;
         break;
      case 423:
         isRef = 1;
         index = 98;
         break;
      case 424:
         isRef = 1;
         index = 232;
         break;
      case 425:
         isRef = 1;
         index = 18;
         break;
      case 426:
         isRef = 1;
         index = 97;
         break;
      case 427:
         isRef = 1;
         index = 234;
         break;
      case 428:
         isRef = 1;
         index = 288;
         break;
      case 429:
         isRef = 1;
         index = 276;
         break;
      case 430:
         isRef = 1;
         index = 16;
         break;
      case 431:
         isRef = 1;
         index = 230;
         break;
      case 432:
         isRef = 1;
         index = 346;
         break;
      case 433:
         isRef = 1;
         index = 343;
         break;
      case 434:
         isRef = 1;
         index = 279;
         break;
      case 435:
         isRef = 1;
         index = 21;
         break;
      case 436:
         isRef = 1;
         index = 184;
         break;
      case 438:
         isRef = 1;
         index = 285;
         break;
      case 440:
         isRef = 1;
         index = 25;
         break;
      case 442:
         isRef = 1;
         index = 22;
         break;
      case 443:
         index = 109;
         break;
      case 444:
         isRef = 1;
         index = 23;
         break;
      case 445:
         isRef = 1;
         index = 163;
         break;
      case 446:
         isRef = 1;
         index = 164;
         break;
      case 447:
         isRef = 1;
         index = 165;
         break;
      case 448:
         isRef = 1;
         index = 39;
         break;
      case 451:
         isRef = 1;
         index = 298;
         break;
      case 452:
         isRef = 1;
         index = 19;
         break;
      case 453:
         isRef = 1;
         index = 337;
         break;
      case 454:
         index = 183;
         break;
      case 456:
         isRef = 1;
         index = 342;
         break;
      case 457:
         isRef = 1;
         index = 63;
         break;
      case 459:
         index = 354;
         break;
      case 460:
         isRef = 1;
         index = 27;
         break;
      case 461:
         isRef = 1;
         index = 213;
         break;
      case 462:
         isRef = 1;
         index = 212;
         break;
      case 464:
         isRef = 1;
         index = 26;
         break;
      case 465:
         isRef = 1;
         index = 15;
         break;
      case 466:
         isRef = 1;
         index = 229;
         break;
      case 467:
         isRef = 1;
         index = 20;
         break;
      case 469:
         index = 344;
         break;
      case 470:
         index = 4;
         break;
      case 471:
         index = 345;
         break;
      case 472:
         index = 228;
         break;
      case 473:
         index = 321;
         break;
      case 474:
         isRef = 1;
         index = 304;
         break;
      case 475:
         isRef = 1;
         index = 305;
         break;
      case 476:
         isRef = 1;
         index = 303;
         break;
      case 477:
         isRef = 1;
         index = 17;
         break;
      case 478:
         isRef = 1;
         index = 231;
         break;
      case 479:
         index = 197;
         break;
      case 500:
         index = 269;
         break;
      case 501:
         index = 5;
         break;
      case 502:
         index = 361;
         break;
      case 503:
         isRef = 1;
         index = 273;
         break;
      case 504:
         isRef = 1;
         index = 277;
         break;
      case 505:
         isRef = 1;
         index = 307;
         break;
      case 506:
         index = 0;
         break;
      case 507:
         index = 169;
         break;
      case 508:
         isRef = 1;
         index = 308;
         break;
      case 509:
         isRef = 1;
         index = 278;
         break;
      case 510:
         index = 318;
         break;
      case 511:
         isRef = 1;
         index = 280;
         break;
      case 512:
         isRef = 1;
         index = 283;
         break;
      case 513:
         isRef = 1;
         index = 284;
         break;
      case 514:
         isRef = 1;
         index = 309;
         break;
      case 515:
         isRef = 1;
         index = 271;
         break;
      case 516:
         index = 319;
         break;
      case 517:
         index = 52;
         break;
      case 518:
         index = 320;
         break;
      case 519:
         isRef = 1;
         index = 289;
         break;
      case 520:
         isRef = 1;
         index = 311;
         break;
      case 521:
         index = 322;
         break;
      case 522:
         isRef = 1;
         index = 325;
         break;
      case 523:
         isRef = 1;
         index = 291;
         break;
      case 524:
         isRef = 1;
         index = 290;
         break;
      case 525:
         index = 7;
         break;
      case 526:
         index = 362;
         break;
      case 527:
         index = 227;
         break;
      case 528:
         index = 6;
         break;
      case 529:
         index = 363;
         break;
      case 530:
         index = 330;
         break;
      case 531:
         isRef = 1;
         index = 292;
         break;
      case 532:
         isRef = 1;
         index = 293;
         break;
      case 533:
         isRef = 1;
         index = 296;
         break;
      case 534:
         isRef = 1;
         index = 294;
         break;
      case 535:
         isRef = 1;
         index = 312;
         break;
      case 536:
         isRef = 1;
         index = 328;
         break;
      case 537:
         isRef = 1;
         index = 299;
         break;
      case 538:
         isRef = 1;
         index = 300;
         break;
      case 539:
         index = 317;
         break;
      case 540:
         isRef = 1;
         index = 327;
         break;
      case 541:
         index = 216;
         break;
      case 542:
         isRef = 1;
         index = 313;
         break;
      case 543:
         index = 323;
         break;
      case 544:
         isRef = 1;
         index = 315;
         break;
      case 545:
         isRef = 1;
         index = 326;
         break;
      case 546:
         isRef = 1;
         index = 297;
         break;
      case 547:
         index = 12;
         break;
      case 548:
         index = 366;
         break;
      case 549:
         index = 193;
         break;
      case 550:
         index = 364;
         break;
      case 551:
         isRef = 1;
         index = 314;
         break;
      case 552:
         index = 50;
         break;
      case 553:
         isRef = 1;
         index = 331;
         break;
      case 554:
         index = 46;
         break;
      case 555:
         index = 367;
         break;
      case 556:
         index = 194;
         break;
      case 557:
         index = 365;
         break;
      case 558:
         isRef = 1;
         index = 302;
         break;
      case 559:
         index = 272;
         break;
      case 560:
         isRef = 1;
         index = 274;
         break;
      case 561:
         isRef = 1;
         index = 306;
         break;
      case 562:
         isRef = 1;
         index = 282;
         break;
      case 563:
         isRef = 1;
         index = 281;
         break;
      case 564:
         isRef = 1;
         index = 310;
         break;
      case 565:
         isRef = 1;
         index = 286;
         break;
      case 566:
         isRef = 1;
         index = 295;
         break;
      case 567:
         index = 51;
         break;
      case 568:
         isRef = 1;
         index = 252;
         break;
      case 569:
         isRef = 1;
         index = 316;
         break;
      case 570:
         index = 324;
         break;
      case 571:
         isRef = 1;
         index = 332;
         break;
      case 572:
         isRef = 1;
         index = 275;
         break;
      case 573:
         index = 270;
         break;
      case 574:
         isRef = 1;
         index = 301;
         break;
      case 575:
         isRef = 1;
         index = 287;
         break;
      case 576:
         index = 329;
         break;
      case 577:
         index = 49;
         break;
      case 600:
         index = 219;
         break;
      case 601:
         isRef = 1;
         index = 75;
         break;
      case 602:
         index = 100;
         break;
      case 603:
         index = 9;
         break;
      case 604:
         isRef = 1;
         index = 77;
         break;
      case 605:
         index = 101;
         break;
      case 606:
         index = 359;
         break;
      case 607:
         index = 29;
         break;
      case 608:
         index = 28;
         break;
      case 609:
         index = 64;
         break;
      case 610:
         index = 78;
         break;
      case 611:
         index = 8;
         break;
      case 612:
         isRef = 1;
         index = 76;
         break;
      case 613:
         index = 102;
         break;
      case 614:
         index = 148;
         break;
      case 615:
         index = 83;
         isRef = 1;
         break;
      case 630:
         isRef = 1;
         index = 42;
         break;
      case 631:
         isRef = 1;
         index = 40;
         break;
      case 632:
         isRef = 1;
         index = 199;
         break;
      case 633:
         isRef = 1;
         index = 235;
         break;
      case 634:
         isRef = 1;
         index = 44;
         break;
      case 635:
         isRef = 1;
         index = 43;
         break;
      case 636:
         isRef = 1;
         index = 189;
         break;
      case 637:
         isRef = 1;
         index = 45;
         break;
      case 638:
         isRef = 1;
         index = 195;
         break;
      case 639:
         isRef = 1;
         index = 41;
         break;
      case 640:
         isRef = 1;
         index = 47;
         break;
      case 641:
         isRef = 1;
         index = 196;
         break;
      case 642:
         index = 358;
         break;
      case 660:
         isRef = 1;
         index = 214;
         break;
      case 661:
         isRef = 1;
         index = 111;
         break;
      case 662:
         isRef = 1;
         index = 162;
         break;
      case 663:
         isRef = 1;
         index = 121;
         break;
      case 664:
         index = 336;
         break;
      case 665:
         index = 204;
         break;
      case 666:
         isRef = 1;
         index = 117;
         break;
      case 667:
         index = 124;
         break;
      case 668:
         index = 205;
         break;
      case 669:
         index = 14;
         break;
      case 670:
         isRef = 1;
         index = 215;
         break;
      case 671:
         index = 115;
         break;
      case 672:
         index = 208;
         break;
      case 673:
         isRef = 1;
         index = 32;
         break;
      case 674:
         isRef = 1;
         index = 211;
         break;
      case 675:
         isRef = 1;
         index = 112;
         break;
      case 676:
         isRef = 1;
         index = 31;
         break;
      case 677:
         isRef = 1;
         index = 210;
         break;
      case 678:
         isRef = 1;
         index = 114;
         break;
      case 679:
         isRef = 1;
         index = 119;
         break;
      case 680:
         isRef = 1;
         index = 207;
         break;
      case 681:
         isRef = 1;
         index = 30;
         break;
      case 682:
         index = 116;
         break;
      case 683:
         index = 209;
         break;
      case 684:
         index = 82;
         break;
      case 685:
         index = 206;
         break;
      case 686:
         index = 120;
         break;
      case 687:
         isRef = 1;
         index = 130;
         break;
      case 688:
         isRef = 1;
         index = 118;
         break;
      case 689:
         isRef = 1;
         index = 113;
         break;
      case 690:
         isRef = 1;
         index = 33;
         break;
      case 692:
         index = 13;
         break;
      case 693:
         isRef = 1;
         index = 48;
         break;
      case 694:
         index = 353;
         break;
      case 711:
         index = 125;
         break;
      case 712:
         isRef = 1;
         index = 347;
         break;
      case 713:
         isRef = 1;
         index = 261;
         break;
      case 714:
         isRef = 1;
         index = 244;
         break;
      case 715:
         isRef = 1;
         index = 129;
         break;
      case 716:
         isRef = 1;
         index = 126;
         break;
      case 717:
         isRef = 1;
         index = 3;
         break;
      case 718:
         isRef = 1;
         index = 198;
         break;
      case 719:
         isRef = 1;
         index = 2;
         break;
      case 720:
         isRef = 1;
         index = 190;
         break;
      case 721:
         isRef = 1;
         index = 128;
         break;
      case 722:
         isRef = 1;
         index = 105;
         break;
      case 723:
         isRef = 1;
         index = 127;
         break;
      case 725:
         isRef = 1;
         index = 131;
         break;
      case 726:
         isRef = 1;
         index = 10;
         break;
      case 727:
         isRef = 1;
         index = 86;
         break;
      case 731:
         isRef = 1;
         index = 360;
         break;
      case 732:
         index = 185;
         break;
      case 733:
         index = 268;
         break;
      case 790:
         isRef = 1;
         index = 35;
         break;
      case 791:
         index = 36;
         break;
      case 792:
         index = 1;
         break;
      case 793:
         isRef = 1;
         index = 38;
         break;
      case 794:
         index = 37;
         break;
      case 795:
         isRef = 1;
         index = 34;
         break;
      case 812:
         index = 257;
         break;
      // Unmapped types return before anything is written, leaving outputLength unchanged.
      default:
         return;
      }

      byte i1;
      if(isRef != 0) {
         i1 = 65;
         this.outputBuffer[this.outputLength++] = i1;
         this.appendUInt16(index);
      } else {
         if(this.isArrayContext) {
            i1 = 34;
            this.outputBuffer[this.outputLength++] = i1;
         } else if(type == 611) {
            i1 = 34;
            this.outputBuffer[this.outputLength++] = i1;
         } else {
            i1 = 66;
            this.outputBuffer[this.outputLength++] = i1;
         }

         i1 = (byte)(formula[this.readPos + 2] & 255);
         this.outputBuffer[this.outputLength++] = i1;
         this.appendUInt16(index);
      }

   }

   /**
    * Writes a call by name for types without a function number. The code name from
    * SheetUtils.getCodeName gets the _xlfn. prefix, so FILTER becomes _xlfn._xlws.FILTER. A 5-byte
    * name token is inserted before the last argCount arguments, and the call closes with 66, count
    * + 1 and 255. The name goes through findOrAddString, so in array context a new name yields
    * index -1.
    */
   void encodeFutureFunction(int type, byte[] formula) {
      String name = SheetUtils.getCodeName(type);
      if(name.equals("FILTER")) {
         name = "_xlws." + name;
      }

      byte argcount = (byte)(formula[this.readPos + 2] & 255);
      int index = this.insertBytes(argcount, 5, 9);
      this.outputBuffer[index++] = 35;
      this.writeUInt16At(this.findOrAddString("_xlfn." + name, false), index, this.outputBuffer);
      index += 2;
      this.writeUInt16At(0, index, this.outputBuffer);
      this.outputBuffer[this.outputLength++] = 66;
      this.outputBuffer[this.outputLength++] = (byte)(argcount + 1);
      this.appendUInt16(255);
   }

   /**
    * Used by convertTokens as the operand count of an operator: 2 for the listed types, 1 for 213
    * and 217, and 3 for any other type.
    */
   byte getOperandClass(int type) {
      switch(type) {
      case 200:
      case 201:
      case 202:
      case 203:
      case 204:
      case 205:
      case 206:
      case 207:
      case 208:
      case 209:
      case 210:
      case 211:
      case 212:
      case 214:
      case 255:
         return 2;
      case 213:
      case 217:
         return 1;
      default:
         return 3;
      }
   }

   /**
    * Sets dualRefMode, which stays in effect for later conversions, then converts with argument
    * re-tagging.
    */
   public byte[] convertFormulaWithMode(byte[] formula, boolean dualRef) {
      this.dualRefMode = dualRef;
      return this.convertTokens(formula);
   }

   /**
    * Converts a token stream while tracking each token's output offset and kind. Functions and
    * operators can then re-tag their argument tokens by adding or subtracting 32 from the tag
    * byte. A first pass counts tokens to size tokenStates and a second pass encodes them. Returns
    * null when a token fails, when an argument count exceeds its template or the earlier tokens,
    * or when nothing was written.
    */
   public byte[] convertTokens(byte[] formula) {
      if(formula == null) {
         return null;
      } else {
         int len = formula.length;
         this.readPos = 3;

         for(this.tokenTotal = 0; this.readPos < len; ++this.tokenTotal) {
            this.readPos += this.recordReader.getTokenLength(formula, this.readPos);
         }

         // The array is reused and zeroed when it is large enough, so it may be longer than
         // tokenTotal.
         if(this.tokenStates != null && this.tokenTotal <= this.tokenStates.length) {
            for(int i = this.tokenStates.length - 1; i >= 0; --i) {
               this.tokenStates[i] = 0;
            }
         } else {
            this.tokenStates = new int[this.tokenTotal];
         }

         if(this.outputBuffer == null || this.outputBuffer.length < len * 2) {
            this.outputBuffer = new byte[len * 2];
         }

         this.outputLength = 0;
         if(this.inputBuffer.capacity() < len) {
            this.inputBuffer = ByteBuffer.allocateDirect(len);
         }

         this.inputBuffer.position(0);
         this.inputBuffer.put(formula, 0, len);
         this.readPos = 3;
         this.tokenCount = 0;
         int tokenStart = 0;
         this.extraBytes = null;
         this.extraLength = 0;

         // tokenStates[i] = output offset * 100 + state; the units digit is the token kind,
         // +10 marks a token already taken as an operand
         while(this.readPos < len) {
            short type = this.recordReader.getTokenType(formula, this.readPos);
            // Types 300 to 820 are functions, with their count at offset 2. Types 200 to 214 are
            // operators, whose count comes from getOperandClass.
            boolean func = type >= 300 & type <= 820;
            int argCount;
            byte[] tmpl;
            int j;
            if(func || type >= 200 & type < 215) {
               int k;
               if(func) {
                  argCount = formula[this.readPos + 2] & 255;
                  tmpl = this.getTokenOperandSizes(type - 300);
               } else {
                  argCount = this.getOperandClass(type);
                  tmpl = this.getFallbackTemplate(type);
               }

               // A template bounds the count; tagTwoTwo accepts at most 2 arguments. With no
               // template, the arguments are not re-tagged.
               if(tmpl != null && argCount - 1 >= tmpl.length) {
                  return null;
               }

               j = this.tokenCount;
               if(tmpl != null) {
                  // adjust the operand class of each argument token to what the function expects
                  while(argCount > 0) {
                     if(j == 0) {
                        return null;
                     }

                     k = this.tokenStates[j - 1];
                     if(k % 100 < 10) {
                        int p;
                        int q;
                        // A function result (state 2) loses 32 for class 1 unless the caller is
                        // type 792. It gains 32 for class 2 only when the caller is an operator,
                        // and gains 32 for class 3.
                        if(k % 10 == 2) {
                           p = k / 100;
                           q = tmpl[argCount - 1];
                           if(q == 1 && type != 792) {
                              this.outputBuffer[p] = (byte)((outputBuffer[p]) - 32);
                           } else if(q == 2 && type >= 200 & type < 215) {
                              this.outputBuffer[p] = (byte)((outputBuffer[p]) + 32);
                           } else if(q == 3) {
                              this.outputBuffer[p] = (byte)((outputBuffer[p]) + 32);
                           }
                        } else if(k % 10 != 3) {
                           // A reference (state 1) loses 32 for class 1 and gains 32 for class 3.
                           // For class 2 it gains 32 only when the caller is an operator or type
                           // 432 and the tag is not 69. Values (state 3) are never re-tagged. A
                           // plain reference with tag 68 becomes 36 for class 1 or 100 for class
                           // 3.
                           p = k / 100;
                           q = tmpl[argCount - 1];
                           if(q == 1) {
                              this.outputBuffer[p] = (byte)((outputBuffer[p]) - 32);
                           } else if(q == 2 && (type >= 200 & type < 215 || type == 432)) {
                              if(this.outputBuffer[p] != 69) {
                                 this.outputBuffer[p] = (byte)((outputBuffer[p]) + 32);
                              }
                           } else if(q == 3) {
                              this.outputBuffer[p] = (byte)((outputBuffer[p]) + 32);
                           }
                        }

                        // The tens digit marks the token as consumed.
                        this.tokenStates[j - 1] = k + 10;
                        --argCount;
                     }

                     --j;
                  }
               }

               if(!this.encodeToken(type, formula)) {
                  return null;
               }

               // The function or operator result becomes a new unconsumed entry, state 2 or 3, at
               // the offset where the token started. += adds to whatever the slot holds, which
               // insertBytes may have filled by shifting entries.
               this.tokenStates[this.tokenCount] += tokenStart * 100 + (func?2:3);
            } else {
               // Plain operands: references and names (types 3, 4, 17, 18, 107) get state 1, type
               // 215 gets 13 so it already counts as consumed, and anything else gets 3.
               if(type != 3 && type != 4 && type != 17 && type != 18 && type != 107) {
                  if(type == 215) {
                     this.tokenStates[this.tokenCount] = 13;
                  } else {
                     this.tokenStates[this.tokenCount] = 3;
                  }
               } else {
                  this.tokenStates[this.tokenCount] = 1;
               }

               if(!this.encodeToken(type, formula)) {
                  return null;
               }

               // Keeps the state digits and stores the start offset; a reference starting at
               // output offset 12 becomes 1201.
               this.tokenStates[this.tokenCount] = tokenStart * 100 + this.tokenStates[this.tokenCount] % 100;
            }

            ++this.tokenCount;
            // The next token starts where this one ended.
            tokenStart = this.outputLength;
            this.readPos += this.recordReader.getTokenLength(formula, this.readPos);
         }

         if(this.outputLength > 0) {
            byte[] result = new byte[this.outputLength];
            System.arraycopy(this.outputBuffer, 0, result, 0, this.outputLength);
            return result;
         } else {
            return null;
         }
      }
   }

   /**
    * Builds one RangeSelection per data table listed at ws.getAt(210, 15). Each element row holds
    * the anchor row and column, a CellRange and the format storage. A selection's level is its
    * position in the list, and entries with no element or no range stay null.
    */
   void loadTableFormulas(DoorData ws) {
      this.tableFormats = (CellArea[])((CellArea[])null);
      int[] indices = (int[])((int[])ws.getAt(210, 15));
      if(indices == null) {
         return;
      }

      int size = indices.length;
      if(size > 0) {
         this.tableFormats = new CellArea[size];

         for(int i = size - 1; i >= 0; --i) {
            Object[] data = ws.getRow(indices[i]);
            if(data != null) {
               CellRange cr = (CellRange)data[2];
               if(cr != null) {
                  CellArea sel = new RangeSelection(this.recordReader);
                  sel.setLevel(i);
                  sel.setRow((Integer)data[0]);
                  sel.setColumn((Integer)data[1]);
                  // The range's rows go to setLeft and setRight, and its columns to setTop and
                  // setBottom. Code that reads these fields must use the same pairing.
                  sel.setLeft(cr.getFirstRow());
                  sel.setTop(cr.getFirstColumn());
                  sel.setRight(cr.getLastRow());
                  sel.setBottom(cr.getLastColumn());
                  sel.setFormat((SheetStorage)data[3]);
                  this.tableFormats[i] = sel;
               }
            }
         }

      }
   }

   /**
    * Writes a data-table cell. It builds a token storage from the table's format, shifted by this
    * cell's offset from the anchor, and writes it as a plain formula cell. value.getCount()
    * selects the table. A missing table list, an index out of range or a null entry writes nothing
    * and returns true.
    */
   boolean encodeDataTable(int row, int col, SheetStorage value, BiffRecordWriter2 writer, int xfIndex) throws IOException {
      if(this.tableFormats == null) {
         return true;
      } else {
         int index = value.getCount();
         if(index < this.tableFormats.length && index >= 0) {
            CellArea area = this.tableFormats[index];
            if(area == null) {
               return true;
            } else {
               int areaStartRow = area.getRow();
               // Offsets are relative to the anchor row and column. An anchor at row 3, column 2
               // with the cell at row 5, column 4 gives offrow 2 and offcol 2. buildSelection
               // takes the column offset first.
               int offcol = col - area.getColumn();
               int offrow = row - areaStartRow;
               SheetModel2 sm = area.getSheet();
               SheetStorage newValue = CellDrawing.buildSelection(area.getFormat(), offcol, offrow, sm, row, col, true);
               // The storage flag and the cached result are carried over, so encodeStringCell
               // writes them as it would for the original cell.
               if(value.hasFlag(16384)) {
                  newValue.setValid(true, 16384);
               }

               newValue.setPayload(value.getPayload());
               CellDrawing.writeTokensOfDoor(this.sheetContext.getDocument(), newValue);
               return this.encodeStringCell(newValue, writer, row, col, xfIndex);
            }
         } else {
            return true;
         }
      }
   }

   /**
    * Reads a big-endian 16-bit value, and the high byte keeps its sign; bytes 0x01 0x02 give 258.
    */
   int readUInt16(int offset, byte[] value) {
      int result = value[offset] << 8 | value[offset + 1] & 255;
      return result;
   }

   /**
    * Writes the high byte first. writeUInt16BE(0xFF00, ...) yields FF 00, the same bytes
    * appendUInt16(255) writes.
    */
   void writeUInt16BE(int value, int offset, byte[] dest) {
      dest[offset] = (byte)(value >> 8);
      dest[offset + 1] = (byte)value;
   }

   /**
    * Appends the low byte first, so 300 gives 2C 01. A negative value keeps its low 16 bits, so -2
    * gives FE FF.
    */
   void appendUInt16(int val) {
      this.outputBuffer[this.outputLength++] = (byte)val;
      this.outputBuffer[this.outputLength++] = (byte)(val >>> 8);
   }

   /**
    * Same little-endian layout as appendUInt16, but at a given offset of any array.
    */
   void writeUInt16At(int value, int offset, byte[] dest) {
      dest[offset++] = (byte)value;
      dest[offset] = (byte)(value >>> 8);
   }

   /**
    * Writes the eight bytes of value, low byte first.
    */
   void writeDoubleAt(long value, int offset, byte[] dest) {
      for(int i = 0; i < 8; ++i) {
         dest[offset + i] = (byte)((int)(value >>> i * 8) & 255);
      }

   }

   /**
    * Returns the argument-class template for a function type less 300. Null means the function's
    * arguments are not re-tagged and its count is not checked. Several types share one template
    * array.
    */
   byte[] getTokenOperandSizes(int type) {
      switch(type) {
      case 0:
      case 11:
      case 18:
      case 29:
      case 33:
      case 41:
         return this.tagOneX5;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 163:
      case 217:
      case 252:
      case 267:
      case 471:
         return this.tagOneX4;
      case 7:
      case 8:
      case 30:
      case 42:
         return this.tagOneX6;
      case 9:
      case 10:
      case 16:
      case 25:
      case 27:
      case 31:
      case 259:
      case 300:
         return this.tagTwoX5;
      case 12:
      case 13:
      case 15:
      case 17:
      case 24:
      case 85:
      case 86:
      case 97:
      case 149:
      case 155:
      case 158:
      case 168:
      case 268:
      case 441:
      case 442:
      case 445:
      case 446:
      case 447:
      case 448:
      case 449:
      case 450:
      case 451:
      case 452:
      case 454:
      case 460:
      case 465:
      case 470:
      case 472:
      case 473:
      case 474:
      case 475:
      case 476:
      case 477:
         return this.tagOneOne;
      case 19:
      case 28:
      case 32:
         return this.tagTwoX6;
      case 20:
      case 132:
      case 222:
      case 236:
      case 240:
      case 245:
      case 253:
         return this.tagOneTwo;
      case 21:
      case 35:
      case 203:
      case 219:
      case 232:
      case 258:
      case 265:
      case 379:
      case 380:
      case 386:
         return this.tagTwoX4;
      case 23:
      case 270:
         return this.tagOneTwoTwo;
      case 26:
      case 169:
      case 302:
         return this.tagTwoOneX30;
      case 34:
      case 36:
      case 37:
      case 80:
      case 81:
      case 84:
      case 93:
      case 204:
      case 209:
      case 211:
      case 223:
      case 224:
      case 231:
      case 238:
      case 246:
      case 262:
      case 263:
      case 367:
      case 368:
      case 369:
      case 376:
      case 377:
      case 384:
      case 385:
         return this.tagTwoX3;
      case 38:
         return this.tagTwoX7;
      case 39:
      case 40:
      case 90:
      case 98:
      case 100:
      case 330:
      case 331:
      case 333:
      case 334:
      case 335:
      case 336:
      case 337:
      case 338:
      case 339:
      case 340:
      case 341:
      case 443:
      case 444:
      case 466:
         return this.tagOneOneOne;
      case 43:
         return this.tagOneX7;
      case 82:
      case 83:
      case 87:
      case 88:
      case 89:
      case 92:
      case 94:
      case 99:
      case 120:
      case 121:
      case 122:
      case 123:
      case 124:
      case 125:
      case 127:
      case 130:
      case 131:
      case 133:
      case 134:
      case 135:
      case 136:
      case 140:
      case 142:
      case 144:
      case 151:
      case 156:
      case 164:
      case 165:
      case 166:
      case 167:
      case 178:
      case 212:
      case 213:
      case 215:
      case 233:
      case 234:
      case 360:
      case 361:
      case 362:
      case 363:
      case 370:
      case 373:
      case 374:
      case 375:
      case 378:
      case 388:
      case 389:
      case 390:
      case 391:
      case 413:
      case 414:
      case 415:
      case 416:
      case 417:
      case 418:
      case 419:
      case 420:
      case 421:
      case 423:
      case 427:
      case 493:
         return this.tagTwo;
      case 91:
      case 95:
      case 152:
      case 157:
      case 426:
      case 490:
      case 495:
         return this.valueTypeOne;
      case 96:
      case 126:
      case 128:
      case 129:
      case 138:
      case 143:
      case 148:
      case 153:
      case 159:
      case 160:
      case 161:
      case 162:
      case 179:
      case 237:
      case 260:
      case 306:
      case 314:
      case 365:
      case 366:
      case 371:
      case 372:
      case 381:
      case 382:
      case 383:
      case 392:
         return this.tagTwoTwo;
      case 137:
      case 301:
      case 303:
      case 304:
      case 311:
      case 312:
      case 387:
      case 410:
      case 412:
      case 422:
      case 424:
      case 425:
      case 431:
      case 440:
      case 453:
      case 455:
      case 456:
      case 457:
      case 458:
      case 459:
      case 461:
      case 462:
      case 463:
      case 464:
      case 467:
      case 468:
      case 469:
         return this.tagOneX1;
      case 139:
      case 141:
      case 150:
         return this.tagOneX29;
      case 145:
      case 146:
         return this.tagThree;
      case 147:
      case 174:
      case 175:
      case 176:
      case 205:
      case 208:
      case 220:
      case 235:
      case 242:
      case 244:
      case 251:
      case 261:
      case 264:
         return this.tagThreeThree;
      case 154:
      case 170:
      case 173:
      case 200:
      case 201:
      case 202:
      case 206:
      case 207:
      case 210:
      case 216:
      case 218:
      case 221:
      case 225:
      case 226:
      case 227:
      case 228:
      case 229:
      case 243:
      case 247:
      case 248:
      case 249:
      case 250:
      case 254:
      case 255:
      case 256:
      case 257:
      case 491:
      case 494:
         return this.tagOneX30;
      case 171:
         return this.tagOneTwoOne;
      case 172:
      case 230:
         return this.tagThreeX30;
      case 177:
      case 411:
         return this.tagTwoOne;
      case 214:
         return this.tagTwoThreeThree;
      case 239:
      case 269:
         return this.tagThreeThreeTwoTwo;
      case 241:
         return this.tagTwoOneTwo;
      case 305:
      case 313:
         return this.tagTwoOneOneTwo;
      case 307:
         return this.tagOneTwoX3;
      case 308:
      case 309:
      case 492:
         return this.tagTwoOneOne;
      case 310:
         return this.tagOneTwoX5;
      case 364:
         return this.tagTwoX40;
      default:
         return null;
      }
   }

   /**
    * Templates for operator types: binary operators get two entries, and 213 and 217 get one.
    * Other types get null.
    */
   byte[] getFallbackTemplate(int type) {
      switch(type) {
      case 200:
      case 202:
      case 203:
      case 204:
      case 205:
      case 206:
      case 207:
      case 208:
      case 209:
      case 210:
      case 212:
         return this.tagTwoTwo;
      case 201:
         return this.tagTwoTwo;
      case 211:
      case 214:
      case 255:
         return this.tagOneOne;
      case 213:
         return this.tagTwo;
      case 217:
         return this.tagOneX1;
      default:
         return null;
      }
   }

   /**
    * Appends 28 and the error byte, using the same mapping as mapErrorCode; code 12 gives 28, 36.
    */
   void writeErrorToken(int error) {
      this.outputBuffer[this.outputLength++] = 28;

      switch(error) {
      case 7:
         this.outputBuffer[this.outputLength++] = 15;
         break;
      case 8:
         this.outputBuffer[this.outputLength++] = 7;
         break;
      case 9:
         this.outputBuffer[this.outputLength++] = 42;
         break;
      case 10:
         this.outputBuffer[this.outputLength++] = 0;
         break;
      case 11:
         this.outputBuffer[this.outputLength++] = 29;
         break;
      case 12:
         this.outputBuffer[this.outputLength++] = 36;
         break;
      default:
         this.outputBuffer[this.outputLength++] = 23;
      }

   }

   /**
    * Returns the 1-based position of the name in the external-name list for the sheet key,
    * appending it when new. Key 0 is folded into 14849, the key encodeBuiltinFunction uses.
    * ACCRINT, then ODDFYIELD, then ACCRINT again give 1, 2, 1. Unlike findOrAddString, this method
    * adds null and empty names too.
    */
   private int findExternNameIndex(int sheetIndex, String nameStr) {
      if(sheetIndex == 0) {
         sheetIndex = 14849;
      }

      if(this.sheetNameTables == null) {
         this.sheetNameTables = new Hashtable();
      }

      Vector sheetNames = (Vector)this.sheetNameTables.get(sheetIndex);
      if(sheetNames == null) {
         sheetNames = new Vector();
         this.sheetNameTables.put(sheetIndex, sheetNames);
      }

      int index = sheetNames.indexOf(nameStr, 0);
      if(index > -1) {
         return index + 1;
      } else {
         sheetNames.addElement(nameStr);
         return sheetNames.size();
      }
   }

   /**
    * Returns the live table, or null before the first external name has been added. releaseBuffers
    * clears it.
    */
   public Hashtable getExternTables() {
      return this.sheetNameTables;
   }

   /**
    * Resolves a sheet name id to its string, then to the string's 1-based index in nameTable.
    */
   int lookupNameIndex(int index) {
      String nameStr = this.sheetContext.getNameAt(index);
      return this.lookupStringIndex(nameStr);
   }

   int lookupStringIndex(String name) {
      return this.findOrAddString(name, true);
   }

   /**
    * Returns the 1-based position of the name in nameTable, adding it when new; null or empty
    * names return -1. In array context a new name is inserted at the front, also recorded in
    * deferredNames, and -1 is returned. The insertion moves every existing name one position
    * later, so indices handed out earlier no longer match their names.
    */
   int findOrAddString(String name, boolean isName) {
      int pos = this.nameTable.indexOf(name, 0);
      if(pos > -1) {
         return pos + 1;
      } else if(name != null && name.length() > 0) {
         if(!this.isArrayContext) {
            this.nameTable.add(name);
            return this.nameTable.size();
         } else {
            this.nameTable.add(0, name);
            if(this.deferredNames == null) {
               this.deferredNames = new Vector();
            }

            this.deferredNames.addElement(name);
            return -1;
         }
      } else {
         return -1;
      }
   }

   // opens a gap of shift bytes in front of the first operand of the last argCount arguments
   int insertBytes(byte argCount, int shift, int reserve) {
      // Start offsets are rebuilt on each call, because earlier insertions have moved tokens.
      if(this.rangeTracker == null) {
         this.rangeTracker = new IntList();
      } else {
         this.rangeTracker.clear();
      }

      this.markTokenStarts();
      int insertPos = this.findInsertPosition(argCount);
      int len = this.outputBuffer.length;
      // Grows by reserve when outputLength + reserve reaches the buffer size, so the shifted tail
      // and the new token fit.
      if(this.outputLength + reserve >= len) {
         byte[] b1 = this.outputBuffer;
         this.outputBuffer = new byte[len + reserve];
         System.arraycopy(b1, 0, this.outputBuffer, 0, len);
         len += reserve;
      }

      // Moves the bytes from the gap onward right by shift. The caller then fills the gap at the
      // returned offset.
      System.arraycopy(this.outputBuffer, insertPos, this.outputBuffer, insertPos + shift, len - insertPos - reserve);
      this.outputLength += shift;
      // Every state from the entry that starts at the gap onward moves by shift.
      if(this.tokenStates != null) {
         int count = this.tokenStates.length;
         int index = -1;

         for(int si = 0; si < count; ++si) {
            int pos = this.tokenStates[si] / 100;
            if(pos == insertPos) {
               index = si;
            }

            if(index >= 0) {
               pos += shift;
               this.tokenStates[si] = (pos) * 100 + this.tokenStates[si] % 100;
               // A moved 91 tag is rewritten to 59, the tag encodeArea3DToken uses in array
               // context.
               if(this.outputBuffer[pos] == 91) {
                  this.outputBuffer[pos] = 59;
               }
            }
         }

         // The gap gets its own state, 20, whose tens digit marks it consumed so convertTokens
         // does not count it as an argument. The array grows by one slot when it is full.
         if(index >= 0) {
            if(count < this.tokenTotal + 1) {
               int[] previous = this.tokenStates;
               this.tokenStates = new int[count + 1];
               System.arraycopy(previous, 0, this.tokenStates, 0, index + 1);
               System.arraycopy(previous, index, this.tokenStates, index + 1, count - index - 1);
            } else {
               System.arraycopy(this.tokenStates, index, this.tokenStates, index + 1, count - index - 1);
            }

            ++this.tokenCount;
            ++this.tokenTotal;
            this.tokenStates[index] = 20;
         }
      }

      return insertPos;
   }

   // records the start offset of every token written so far
   void markTokenStarts() {
      // Tags 64 to 95 fold down by 32 and tags 96 to 127 by 64, so each family shares one length.
      // For example, 91 and 123 both fold to 59 and step 11 bytes, and 68 folds to 36 and steps 5.
      int i = 0;

      while(i < this.outputLength) {
         this.rangeTracker.add(i);
         byte tokenType = this.outputBuffer[i];
         if(tokenType >= 64) {
            if(tokenType < 96) {
               tokenType = (byte)(tokenType - 32);
            } else if(tokenType < 128) {
               tokenType = (byte)(tokenType - 64);
            }
         }

         switch(tokenType) {
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
            ++i;
            break;
         case 23:
            // String tokens step over the tag, length byte and flag byte plus the characters,
            // doubled when the flag is not 0.
            int len = this.outputBuffer[i + 1] & 255;
            int totalLen = this.outputBuffer[i + 2] == 0?len:len * 2;
            i += totalLen + 3;
            break;
         case 25:
         case 34:
            i += 4;
            break;
         case 28:
         case 29:
            i += 2;
            break;
         case 31:
         case 37:
         case 43:
         case 45:
            i += 9;
            break;
         case 32:
            i += 8;
            break;
         case 33:
         case 41:
         case 46:
         case 47:
            i += 3;
            break;
         case 35:
         case 36:
         case 42:
         case 44:
            i += 5;
            break;
         case 38:
         case 39:
         case 40:
         case 57:
         case 58:
         case 60:
            i += 7;
            break;
         case 59:
         case 61:
            i += 11;
            break;
         default:
            ++i;
         }
      }

   }

   /**
    * Walks the token starts from the end, counting complete operands. Each token adds one; binary
    * operators 3 to 17 then take two, unary 18 to 21 take one, and function tokens take their
    * argument count. Returns the start where the count first equals argCount, else 0. For A, B, +,
    * 5 with argCount 2, the counts from the end are 1, 0, 1, 2, so the start of A is returned.
    */
   int findInsertPosition(int argCount) {
      int count = this.rangeTracker.size();
      // A single token is itself the only operand.
      if(count == 1) {
         return 0;
      } else {
         int sum = 0;

         for(int i = count - 1; i >= 0; --i) {
            int pos = this.rangeTracker.get(i);
            byte type = this.outputBuffer[pos];
            if(type >= 64) {
               if(type < 96) {
                  type = (byte)(type - 32);
               } else if(type < 128) {
                  type = (byte)(type - 64);
               }
            }

            ++sum;
            switch(type) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
               sum -= 2;
               break;
            case 18:
            case 19:
            case 20:
            case 21:
               --sum;
               break;
            case 33:
               sum -= FormatUtil.getFormulaArgType(this.outputBuffer[pos + 1] & 255 | this.outputBuffer[pos + 2] << 8);
               break;
            case 34:
               sum -= this.outputBuffer[pos + 1];
            }

            if(sum == argCount) {
               return pos;
            }
         }

         return 0;
      }
   }

   /**
    * refTracker and nextRefIndex are cleared together, so list positions and written indices stay
    * aligned and the next id gets 0.
    */
   public void reset() {
      if(this.refTracker != null) {
         this.refTracker.clear();
         this.refTracker = null;
      }

      this.nextRefIndex = -1;
   }

   /**
    * Ids in order of first sight, where position i is the index written for that id. Null when no
    * type-2 token was seen since reset.
    */
   public int[] getTableIndices() {
      return this.refTracker != null?this.refTracker.toArray():null;
   }

   /**
    * The value read from offset 2 of the last type-2 token encoded outside dual mode.
    */
   public int getLastRefIndex() {
      return this.lastRefIndex;
   }

   /**
    * Switches the model used for token types, token lengths and range checks.
    */
   protected void setRecordReader(SheetModel2 rr) {
      this.recordReader = rr;
   }

   /**
    * Drops buffers, templates and tables. The instance cannot encode afterwards, because
    * valueBytes and the templates are null. It also clears the Config object passed to the
    * constructor itself, not a copy of it.
    */
   public void releaseBuffers() {
      this.extraBytes = null;
      this.sharedFormulas = null;
      this.valueBytes = null;
      this.valueTypeOne = null;
      this.tagOneX1 = null;
      this.tagOneOne = null;
      this.tagOneOneOne = null;
      this.tagOneX4 = null;
      this.tagOneX5 = null;
      this.tagOneX6 = null;
      this.tagOneX7 = null;
      this.tagOneX29 = null;
      this.tagOneX30 = null;
      this.tagTwo = null;
      this.tagTwoTwo = null;
      this.tagTwoX3 = null;
      this.tagTwoX4 = null;
      this.tagTwoX5 = null;
      this.tagTwoX6 = null;
      this.tagTwoX7 = null;
      this.tagTwoX40 = null;
      this.tagOneTwo = null;
      this.tagOneTwoTwo = null;
      this.tagOneTwoOne = null;
      this.tagOneTwoX3 = null;
      this.tagOneTwoX5 = null;
      this.tagTwoOneX30 = null;
      this.tagTwoOne = null;
      this.tagTwoOneTwo = null;
      this.tagTwoOneOneTwo = null;
      this.tagTwoOneOne = null;
      this.tagTwoThreeThree = null;
      this.tagThree = null;
      this.tagThreeThree = null;
      this.tagThreeX30 = null;
      this.tagThreeThreeTwoTwo = null;
      if(this.nameTable != null) {
         this.nameTable.clear();
         this.nameTable = null;
      }

      if(this.sheetNameTables != null) {
         this.sheetNameTables.clear();
         this.sheetNameTables = null;
      }

      if(this.rangeTracker != null) {
         this.rangeTracker.clear();
         this.rangeTracker = null;
      }

      this.tokenStates = null;
      if(this.externTable != null) {
         this.externTable.clear();
         this.externTable = null;
      }

      if(this.deferredNames != null) {
         this.deferredNames.clear();
         this.deferredNames = null;
      }

   }
}
