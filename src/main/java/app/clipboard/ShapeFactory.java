/*
 * Builds shape objects from integer type ids and supplies their localized and English display
 * names. createShape sends text-box types 1 and 202 to createTextBoxShape and builds lines,
 * straight connectors and a few special kinds directly. The remaining types are copied or taken
 * from a ShapeTemplateLoader held in the static shapeTable field. getShapeTable creates that
 * loader on first use, and releaseShapeTable disposes it and clears the field, so the next lookup
 * builds a fresh one.
 */
package app.clipboard;

import emo.interfaces.graphics.IBaseShape;
import emo.system.AppContext2;

import app.office.labels.OfficeShapeNames;
import app.office.labels.PresetTables;
import app.shape.connector.AdjParser;
import app.shape.connector.ArcShape;
import app.shape.connector.ConnectorShape;
import app.shape.connector.ConnectorShape2;
import app.shape.connector.ElbowConnector;
import app.shape.connector.PresetShape;
import app.shape.connector.ShapeTemplateLoader;
import app.shape.connector.ShapeTextAccess;
import app.shape.line.CurveLine;

public class ShapeFactory {
   /**
    * Eleven rows of four ints each.
    */
   public static int[][] arrowTypeTable = new int[][]{
      new int[]{0, 0, -1, -1},
      new int[]{0, 2, -1, 4},
      new int[]{2, 0, 4, -1},
      new int[]{2, 2, 4, 4},
      new int[]{0, 1, -1, 4},
      new int[]{1, 0, 4, -1},
      new int[]{1, 1, 4, 4},
      new int[]{4, 1, 4, 4},
      new int[]{1, 4, 4, 4},
      new int[]{4, 4, 4, 4},
      new int[]{5, 5, 4, 4}
   };
   /**
    * Thirteen scale factors, indexed by position.
    */
   public static float[] arrowScaleTable = new float[]{
      0.25F, 0.5F, 0.75F, 1.0F, 1.5F, 2.25F, 3.0F, 4.5F, 6.0F, 3.0F, 4.5F, 4.5F, 6.0F
   };
   /**
    * Twenty rows of x,y pairs; each group of four has two non-zero rows followed by two zero rows.
    */
   public static int[][] arrowOffsetTable = new int[][]{
      new int[]{-6, -6},
      new int[]{6, -6},
      new int[2],
      new int[2],
      new int[]{-6, 6},
      new int[]{6, 6},
      new int[2],
      new int[2],
      new int[]{-6, -6},
      new int[]{-6, -6},
      new int[2],
      new int[2],
      new int[]{-3, -3},
      new int[]{2, 2},
      new int[2],
      new int[2],
      new int[]{1, 1},
      new int[]{-1, -1},
      new int[2],
      new int[2]
   };
   /**
    * The same bound, 208, appears as a literal in getShapeName and getShapeEnglishName as the end
    * of the main name range.
    */
   private static final int shapeTypeCount = 208;
   /**
    * Null until getShapeTable first runs, and null again after releaseShapeTable.
    */
   static ShapeTemplateLoader shapeTable;

   /**
    * Returns a new shape for the type, or null when a template-loaded type has no template. A null
    * context is allowed and makes arrowValue -1, which leaves arrow settings at their defaults.
    */
   public static IBaseShape createShape(AppContext2 context, int type) {
      if (type != 1 && type != 202) {
         if (type == 75) {
            IBaseShape shape = new PresetShape();
            shape.setType(type);
            // The path visits the four corners of the 21600-unit square, starting bottom-left and
            // closing back to it.
            shape.setPath("m0,21600l0,0,21600,0,21600,21600xe");
            shape.setJoinStyle("miter");
            shape.setPathElement(6, "rect");
            shape.setName("");
            return shape;
         } else if (type == 100) {
            // Type 100 gets only its type: no path and no name.
            IBaseShape shape = new PresetShape();
            shape.setType(type);
            return shape;
         } else {
            IBaseShape shape = null;
            IBaseShape template = null;
            int arrowValue;
            switch(type) {
            case 0:
            case 20:
               CurveLine line = new CurveLine();
               line.setType(type);
               // arrowValue is the third entry of the context's arrow values, or -1 when there is
               // no context.
               arrowValue = context != null ? context.getArrowValues()[2] : -1;
               // Values below 3 give line type 3, and higher values shift down by 3, so 5 gives 2.
               line.setLineType(arrowValue < 3 ? 3 : arrowValue - 3);
               // A value of 1 adds an end arrow only, and 2 adds arrows at both ends, both at size
               // 4. Any other value keeps the default arrows.
               if (arrowValue == 1) {
                  line.setEndArrowSize(4);
                  line.setBeginArrowStyle(0);
                  line.setEndArrowStyle(1);
               } else if (arrowValue == 2) {
                  line.setBeginArrowSize(4);
                  line.setEndArrowSize(4);
                  line.setBeginArrowStyle(1);
                  line.setEndArrowStyle(1);
               }

               shape = line;
               break;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
               ConnectorShape2 connector = new ConnectorShape2();
               // This raw-type setting is overwritten at once by the connector kind worked out
               // below.
               connector.setConnectorType(type, false);
               // Offset 0 (type 32) gives kind 0, 1 to 4 give kind 1, and 5 to 8 give kind 2. For
               // example, type 35 gives offset 3 and kind 1.
               int offset = type - 32;
               int connectorKind;
               if (offset <= 0) {
                  connectorKind = 0;
               } else if (offset < 5) {
                  connectorKind = 1;
               } else {
                  connectorKind = 2;
               }

               connector.setConnectorType(connectorKind, false);
               arrowValue = context != null ? context.getArrowValues()[2] : -1;
               // Values 1, 4 and 7 add an end arrow only; 2, 5 and 8 add arrows at both ends.
               // Connector arrows use size 3, where lines use size 4.
               if (arrowValue != 1 && arrowValue != 4 && arrowValue != 7) {
                  if (arrowValue == 2 || arrowValue == 5 || arrowValue == 8) {
                     connector.setBeginArrowSize(3);
                     connector.setEndArrowSize(3);
                     connector.setBeginArrowStyle(1);
                     connector.setEndArrowStyle(1);
                  }
               } else {
                  connector.setEndArrowSize(3);
                  connector.setBeginArrowStyle(0);
                  connector.setEndArrowStyle(1);
               }

               shape = connector;
               break;
            case 500:
            case 501:
               shape = new ShapeTextAccess(type);
               break;
            case 502:
            case 503:
               // The template is copied into a new ConnectorShape rather than returned itself.
               template = getShapeTable().getShape(type);
               shape = new ConnectorShape();
               shape.copy(template);
            }

            // Only the switch branches set shape, so only they are named here. Every other type
            // falls through to the range checks.
            if (shape != null) {
               shape.setName(getShapeName(type));
               return shape;
            } else if ((type < 178 || type > 181) && (type < 41 || type > 52)) {
               // everything else comes from the preset shape templates
               IBaseShape loaded = getShapeTable().getShape(type);
               // Type 19's template is copied into a new ArcShape, which replaces the loaded
               // object.
               if (type == 19) {
                  ArcShape arc = new ArcShape();
                  arc.copy(loaded);
                  loaded = arc;
               }

               // A missing template leaves loaded null, and null is returned to the caller.
               if (loaded != null) {
                  loaded.setName(getShapeName(type));
               }

               return loaded;
            } else {
               // Types 41 to 52 and 178 to 181 get a bare ElbowConnector with only its type set
               // and no name.
               ElbowConnector elbow = new ElbowConnector();
               elbow.setType(type);
               return elbow;
            }
         }
      } else {
         return createTextBoxShape(type);
      }
   }

   /**
    * Types 0 to 207 index shapeNames directly. Types 700 to 728 use two further tables rebased to
    * zero, and 729 to 748 use fixed strings. Other ids from 500 up reuse the tail of shapeNames.
    * Negative ids and ids 208 to 499 give an empty string.
    */
   public static String getShapeName(int type) {
      if (type >= 0 && type < 208) {
         return PresetTables.shapeNames[type];
      } else if (type >= 700 && type <= 705) {
         return PresetTables.extraShapeNames[type - 700];
      } else if (type >= 706 && type <= 728) {
         return PresetTables.moreShapeNames[type - 706];
      } else if (type >= 729 && type <= 748) {
         String name = null;
         switch(type) {
         case 735:
         case 739:
         case 742:
         case 746:
            name = "空心弧";
            break;
         case 736:
         case 738:
         case 741:
         case 747:
         case 748:
            name = "环形箭头";
            break;
         case 737:
         // Id 737 and the unlisted ids 729 to 734 all get the generic name.
         default:
            name = "形状";
            break;
         case 740:
            name = "直角上箭头";
            break;
         case 743:
            name = "直线连接符";
            break;
         case 744:
            name = "弧形";
            break;
         case 745:
            name = "圆角右箭头";
         }

         return name;
      } else if (type >= 500) {
         // ids from 500 map onto the tail of the name table, starting at 203
         try {
            // For example, type 502 reads index 205.
            return PresetTables.shapeNames[type - 500 + 203];
         } catch (Exception ex) {
            return "";
         }
      } else {
         return "";
      }
   }

   /**
    * Uses the same ranges, offsets and fallbacks as getShapeName, with English tables and strings,
    * so each 729 to 748 case matches its localized counterpart.
    */
   public static String getShapeEnglishName(int type) {
      if (type >= 0 && type < 208) {
         return OfficeShapeNames.autoShapeNames[type];
      } else if (type >= 700 && type <= 705) {
         return OfficeShapeNames.operatorNames[type - 700];
      } else if (type >= 706 && type <= 728) {
         return OfficeShapeNames.extraAutoShapeNames[type - 706];
      } else if (type >= 729 && type <= 748) {
         String name = null;
         switch(type) {
         case 735:
         case 739:
         case 742:
         case 746:
            name = "Block Arc";
            break;
         case 736:
         case 738:
         case 741:
         case 747:
         case 748:
            name = "Circular Arrow";
            break;
         case 737:
         default:
            name = "Shapes";
            break;
         case 740:
            name = "Bent Up Arrow";
            break;
         case 743:
            name = "Line Connector";
            break;
         case 744:
            name = "Arc";
            break;
         case 745:
            name = "Rounded Right Arrow";
         }

         return name;
      } else if (type >= 500) {
         try {
            return OfficeShapeNames.autoShapeNames[type - 500 + 203];
         } catch (Exception ex) {
            return "";
         }
      } else {
         return "";
      }
   }

   public static ShapeTemplateLoader getShapeTable() {
      if (shapeTable == null) {
         shapeTable = new ShapeTemplateLoader();
      }

      return shapeTable;
   }

   /**
    * AdjParser is released on every call, even when no loader exists.
    */
   public static void releaseShapeTable() {
      if (shapeTable != null) {
         shapeTable.disposeShapes();
         shapeTable = null;
      }

      AdjParser.release();
   }

   /**
    * Any type other than 202 is stored as 1. The name is looked up from the stored type, so a call
    * with 5 is named as shapeNames[1]. The path traces the 21600-unit square clockwise from
    * top-left.
    */
   public static final IBaseShape createTextBoxShape(int type) {
      IBaseShape shape = new PresetShape();
      shape.setType(type == 202 ? type : 1);
      shape.setPath("m0,0l21600,0,21600,21600,0,21600xe");
      shape.setJoinStyle("miter");
      shape.setPathElement(6, "rect");
      shape.setTextBoxForRect();
      shape.setName(getShapeName(shape.getType()));
      return shape;
   }
}
