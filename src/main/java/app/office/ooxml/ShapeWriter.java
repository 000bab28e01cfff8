/*
 * Forwards fill, effect, 3-D and picture-fill work to three helpers, each created on first use
 * against the shared DrawingContext owner. Each request comes with either a built Element tree or
 * a streaming XmlPullParser. The short overloads fill in defaults (no color, colorIndex -1, flags
 * false) and call the Full variants. When docKind is 28, several calls take a different branch:
 * type-2 objects get a final true flag, "w"-prefixed elements use the try variant, w14 lists are
 * applied, and 3-D data comes from a nested props3d child. release drops the owner and all three
 * helpers.
 */
package app.office.ooxml;

import app.format2.PictureObject;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.docx.drawing.BlipFillParser;
import app.docx.drawing.FillEffectParser;
import app.docx.drawing.FillEffectReader;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;

import org.milato.Element;
import org.kxml2.io.XmlPullParser;

import java.awt.Color;
import java.util.Vector;

public class ShapeWriter {
   public static final int KIND_DOC = 0;
   public static final int KIND_DOCX = 1;
   /**
    * The branches below test this against 28, not against the KIND constants.
    */
   private int docKind;
   private DrawingContext owner;
   private FillEffectReader shapeWriter;
   private FillEffectParser bodyWriter;
   private BlipFillParser textWriter;

   public ShapeWriter(int docKind, DrawingContext owner) {
      this.docKind = docKind;
      this.owner = owner;
   }

   public boolean writeObject(Element element, ISolidObject object, Relationships relations, int mode) {
      // No color, colorIndex -1 and a false flag are the defaults passed to the full variant.
      return this.writeObjectFull(element, object, relations, mode, null, -1, false);
   }

   public boolean writeParsedObject(XmlPullParser parser, ISolidObject object, Relationships relations, int mode) {
      return this.writeParsedObjectFull(parser, object, relations, mode, null, -1, false, false);
   }

   public boolean writeObjectColored(Element element, ISolidObject object, Relationships relations, int mode, Color color, int colorIndex) {
      return this.writeObjectFull(element, object, relations, mode, color, colorIndex, false);
   }

   public boolean writeParsedObjectColored(XmlPullParser parser, ISolidObject object, Relationships relations, int mode, Color color, int colorIndex, boolean flag) {
      return this.writeParsedObjectFull(parser, object, relations, mode, color, colorIndex, flag, false);
   }

   public boolean writeObjectFull(Element element, ISolidObject object, Relationships relations, int mode, Color color, int colorIndex, boolean flag) {
      return this.getShapeWriter().readFillElement(element, object, relations, mode, color, colorIndex, flag);
   }

   public boolean writeParsedObjectFull(XmlPullParser parser, ISolidObject object, Relationships relations, int mode, Color color, int colorIndex, boolean flag, boolean extraFlag) {
      return this.getShapeWriter().readFillPull(parser, object, relations, mode, color, colorIndex, flag, extraFlag);
   }

   public int writeObjectRange(Element element, AttrTable table, int start, int end, Relationships relations) {
      return this.getShapeWriter().readLineFill(element, table, start, end, relations);
   }

   public void writeObjectHead(Element element, ISolidObject object) {
      this.getShapeWriter().applyLineStyle(element, object);
   }

   public void writeObjectSimple(ISolidObject object, Element element) {
      this.getShapeWriter().applyEffects(element, object, null, -1, false);
   }

   public void writeParsedSimple(ISolidObject object, XmlPullParser parser) throws Exception {
      this.getShapeWriter().applyEffectsPull(parser, object, null, -1, false, false);
   }

   public void writeObjectTinted(ISolidObject object, Element element, Color color, int colorIndex) {
      // The final flag is true only for object type 2 when docKind is 28; the same test recurs in
      // the parser and list variants.
      if (object.getObjectType() == 2 && this.docKind == 28) {
         this.getShapeWriter().applyEffects(element, object, color, colorIndex, true);
      } else {
         this.getShapeWriter().applyEffects(element, object, color, colorIndex, false);
      }

   }

   public void writeParsedTinted(ISolidObject object, XmlPullParser parser, Color color, int colorIndex, boolean flag) throws Exception {
      if (object.getObjectType() == 2 && this.docKind == 28) {
         this.getShapeWriter().applyEffectsPull(parser, object, color, colorIndex, flag, true);
      } else {
         this.getShapeWriter().applyEffectsPull(parser, object, color, colorIndex, flag, false);
      }

   }

   public void writeObjectList(ISolidObject object, Vector elements, Color color, int colorIndex, boolean flag) throws Exception {
      if (object.getObjectType() == 2 && this.docKind == 28) {
         this.getShapeWriter().applyEffectList(elements, object, color, colorIndex, flag, true);
      } else {
         this.getShapeWriter().applyEffectList(elements, object, color, colorIndex, flag, false);
      }

   }

   public void writeBody(Element element, CellFormat format, AttributeSet2 attributes, Relationships relations) {
      if (element != null && format != null && attributes != null) {
         // With docKind 28, elements in the "w" namespace prefix take the try variant; all others,
         // and other kinds, use the plain one.
         if (this.docKind == 28 && "w".equals(element.getNamespacePrefix())) {
            this.getBodyWriter().tryApplyRunProperties(element, format, attributes, relations);
         } else {
            this.getBodyWriter().applyRunProperties(element, format, attributes, relations);
         }
      }
   }

   public void writeBodyList(Vector elements, CellFormat format, AttributeSet2 attributes, Relationships relations) {
      if (elements != null && format != null && attributes != null) {
         // A no-op unless docKind is 28 and every argument is non-null.
         if (this.docKind == 28) {
            this.getBodyWriter().applyW14Effects(elements, format, attributes, relations);
         }

      }
   }

   public void writeProps3d(Element element, AttributeSet2 attributes, CellFormat format) {
      if (this.docKind != 28) {
         this.getBodyWriter().applyBodyShape3d(element, attributes, format);
      } else {
         // With docKind 28 only a nested props3d child is processed, and nothing is applied when
         // that child is absent.
         Element props3d = element.element("props3d");
         if (props3d != null) {
            this.getBodyWriter().applyProps3d(props3d, attributes, format);
         }
      }

   }

   public void writeParsedProps3d(XmlPullParser parser, AttributeSet2 attributes, CellFormat format) throws Exception {
      if (this.docKind == 28) {
         // Remembers the current element name and advances until its END_TAG (3), handling every
         // props3d START_TAG (2) on the way, so the parser ends on that closing tag.
         String name = parser.getNameINS();

         while(parser.next() != 3 || !parser.equalsName(name)) {
            if (parser.getEventType() == 2 && parser.equalsName("props3d")) {
               this.getBodyWriter().applyProps3dStreaming(parser, attributes, format);
            }
         }
      } else {
         this.getBodyWriter().applyShape3dStreaming(parser, attributes, format);
      }

   }

   public void writeRecord(Element element, Relationships relations, PictureObject picture) {
      // The same helper reads the fill first and then applies it; writeRange keeps this order with
      // a color and index.
      this.getTextWriter().readBlipFill(element, null, -1);
      this.getTextWriter().applyFill(relations, picture);
   }

   public int writeRange(Element element, AttrTable table, int start, int end, Color color, int colorIndex) {
      this.getTextWriter().readBlipFill(element, color, colorIndex);
      return this.getTextWriter().applyEffects(table, start, end);
   }

   public FillEffectReader getShapeWriter() {
      if (this.shapeWriter == null) {
         this.shapeWriter = new FillEffectReader(this.owner);
      }

      return this.shapeWriter;
   }

   public FillEffectParser getBodyWriter() {
      if (this.bodyWriter == null) {
         this.bodyWriter = new FillEffectParser(this.owner);
      }

      return this.bodyWriter;
   }

   public BlipFillParser getTextWriter() {
      if (this.textWriter == null) {
         this.textWriter = new BlipFillParser(this.owner);
      }

      return this.textWriter;
   }

   public void release() {
      this.owner = null;
      if (this.shapeWriter != null) {
         this.shapeWriter.release();
         this.shapeWriter = null;
      }

      if (this.bodyWriter != null) {
         this.bodyWriter.release();
         this.bodyWriter = null;
      }

      if (this.textWriter != null) {
         // The picture-fill helper is reset, not released, before being dropped.
         this.textWriter.reset();
         this.textWriter = null;
      }

   }
}
