/*
 * Exports picture and shape data into Office Open XML packages for the owning document context.
 * Images are numbered by a counter shared by the file-copy and the embedded-part paths. A cache
 * keyed by source path lets a repeated image reuse its first number, and each call adds a new
 * image relationship in the given relationships part. Shape, run-style and layout output go to
 * three helper writers that are created lazily around the same owner. release() frees those
 * writers and the cache.
 */
package app.office.ooxml;

import app.doc.model.CellRef;
import app.format2.PictureObject;
import app.attrs.CellFormat;
import app.export.html.ColorParser;
import app.office.color.BitFlags;
import app.export.codec.EncoderFactory;
import emo.system.ErrorLog;
import app.docx.drawing.LayoutEntry;
import app.docx.drawing.RunStyleWriter;
import app.docx.drawing.ShapeXmlWriter;
import app.docx.drawing.ShapeXmlWriter2;
import app.office.ooxml.presentation.TableStyleContext;
import app.view.layout.SheetContext;
import game.commonkit.CellAttributes3;
import emo.interfaces.graphics.ISolidObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.milato.Element;

public class ImageExporter {
   public static final int KIND_DOC = 0;
   public static final int KIND_DOCX = 1;
   /**
    * Selects paths, content types and owner casts: 1 uses word/ paths and partRootPath, 2 uses
    * ppt/ paths and a TableStyleContext owner, 0 uses a SheetContext owner.
    */
   private int docKind;
   private DocumentContext owner;
   private ShapeXmlWriter shapeWriter;
   private RunStyleWriter styleWriter;
   private LayoutEntry commonWriter;
   /**
    * Last number handed out. Each new image increments it first, so numbering starts at 1, and a
    * failed copy still consumes its number.
    */
   private int picCounter = 0;
   /**
    * Maps a source path to its image number as a string. It is created in addImage, which
    * addEmbeddedImage depends on because it reads the map without a null check.
    */
   private HashMap imageNames;

   public ImageExporter(int docKind, DocumentContext owner) {
      this.docKind = docKind;
      this.owner = owner;
   }

   /**
    * Chooses the relationships part from the writer's document type. Type 28 prefers JalsaLio
    * relations, then the writer's own, then the owner's default. Returns false when there is no
    * writer.
    */
   public boolean writeShape(ISolidObject object, Element element, int mode, ShapeXmlWriter2 writer) {
      if (writer != null) {
         Relationships relations = null;
         if (writer.documentType == 28) {
            if (object.isJalsaLio() && this.owner.jalsaLioRelations != null) {
               relations = this.owner.jalsaLioRelations;
            } else if (writer.getDocRelations() != null) {
               relations = writer.getDocRelations();
            } else {
               relations = this.owner.documentRelationships;
            }
         } else if (writer.documentType == 27) {
            relations = writer.getXlsRelations();
         }

         if (writer.documentType == 29) {
            relations = writer.getPptRelations();
         }

         // For document types other than 27, 28 and 29, relations stays null and is passed on
         // unchanged.
         return this.writeObject(object, element, relations, mode);
      } else {
         return false;
      }
   }

   public boolean writeObject(ISolidObject object, Element element, Relationships relations, int mode) {
      return this.getShapeWriter().writeFillOrLine(object, element, relations, mode);
   }

   /**
    * Returns the new relationship id, or null when path or relations is null, the path has no '.',
    * no media directory can be found, or a resource copy throws.
    */
   public String addImage(String path, Relationships relations) {
      if (this.imageNames == null) {
         this.imageNames = new HashMap<>();
      }

      // The map is already created above, so the embedded branch can use it directly.
      if (this.owner.inlineParts) {
         return this.addEmbeddedImage(path, relations);
      } else if (path != null && relations != null) {
         // 46 is the '.' character. The extension is taken from the last dot in the whole path
         // string.
         int dotIndex = path.lastIndexOf(46);
         if (dotIndex == -1) {
            return null;
         } else {
            String mediaDir = this.getMediaDir();
            if (mediaDir == null) {
               return null;
            } else {
               String imageId = (String)this.imageNames.get(path);
               String extension;
               if (imageId == null) {
                  // Example: a third new image at "/x/logo.PNG" makes picCounter 3 and the target
                  // "<media>/pimg3.png", because the extension is lowercased.
                  ++this.picCounter;
                  StringBuilder targetBuilder = (new StringBuilder(String.valueOf(mediaDir))).append(File.separator).append("pimg").append(this.picCounter);
                  extension = path.substring(dotIndex).toLowerCase();
                  String targetPath = targetBuilder.append(extension).toString();
                  // A real file on disk is copied directly. Otherwise the path is treated as a
                  // classpath resource relative to this class.
                  if ((new File(path)).exists()) {
                     ColorParser.copyFile(path, targetPath, false);
                  } else {
                     try {
                        InputStream input = this.getClass().getResourceAsStream(path);
                        if (input != null) {
                           OutputStream output = new FileOutputStream(targetPath);
                           // The loop stops when read returns 0 or -1 and writes only the bytes
                           // actually read into the buffer.
                           byte[] buffer = new byte[4096];

                           int read;
                           while((read = input.read(buffer)) > 0) {
                              output.write(buffer, 0, read);
                           }

                           input.close();
                           output.close();
                        }
                     } catch (IOException e) {
                        return null;
                     }
                  }

                  // The number is cached only after the copy, so a later call with the same path
                  // skips copying and reuses pimgN.
                  imageId = Integer.toString(this.picCounter);
                  this.imageNames.put(path, imageId);
               } else {
                  extension = path.substring(dotIndex).toLowerCase();
               }

               // The extension is recomputed on a cache hit because buildImageRelation needs it to
               // build the target name.
               return this.buildImageRelation(extension, imageId, relations);
            }
         }
      } else {
         return null;
      }
   }

   // Stores the image as a package part that refers to a temporary copy of the file.
   private String addEmbeddedImage(String path, Relationships relations) {
      if (path != null && relations != null) {
         int dotIndex = path.lastIndexOf(46);
         if (dotIndex == -1) {
            return null;
         }

         String imageId = (String)this.imageNames.get(path);
         String extension = path.substring(dotIndex).toLowerCase();
         // Example: ".png" gives the suffix "png" and the content type "image/png". An emf image
         // in kind 0 becomes "image/x-emf".
         String suffix = extension.substring(1);
         if (imageId == null) {
            ++this.picCounter;
            String contentType;
            if (this.docKind == 0 && "emf".equals(suffix)) {
               contentType = (new StringBuilder("image/x-")).append(suffix).toString();
            } else {
               contentType = (new StringBuilder("image/")).append(suffix).toString();
            }

            String partName = "";
            // Only kinds 1 and 2 get a package part name, and any other kind keeps the empty
            // string.
            if (this.docKind == 1) {
               partName = (new StringBuilder("/word/media/pimg")).append(this.picCounter).append(extension).toString();
            } else if (this.docKind == 2) {
               partName = (new StringBuilder("/ppt/media/pimg")).append(this.picCounter).append(extension).toString();
            }

            InputStream input;
            try {
               if ((new File(path)).exists()) {
                  input = new FileInputStream(path);
               } else {
                  input = this.getClass().getResourceAsStream(path);
               }
            } catch (IOException e) {
               input = null;
               ErrorLog.log(e);
            }

            if (input != null) {
               // The part holds a marker followed by the temporary file path, which points to the
               // encoded bytes rather than holding them inline.
               Element part = this.owner.addBinaryPart(partName, contentType, null);
               try {
                  String tempPath = BitFlags.createTempFileName(".tmp");
                  FileOutputStream output = new FileOutputStream(tempPath);
                  EncoderFactory.getInstance().encode(input, output);
                  part.addText((new StringBuilder("#RefFile@noEncode")).append(tempPath).toString());
               } catch (Exception e) {
                  // Any failure while encoding is logged, and the image number is still recorded
                  // below.
                  ErrorLog.log(e);
               }
            }

            imageId = Integer.toString(this.picCounter);
            this.imageNames.put(path, imageId);
         }

         String relationId;
         // A main-document relationships part sits beside the media folder, so its target is
         // "media/...". Sub-parts sit one level deeper and need "../media/...".
         if (this.docKind == 1 && !relations.isSubPart()) {
            relationId = relations.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", (new StringBuilder("media/pimg")).append(imageId).append(extension).toString(), null);
         } else {
            relationId = relations.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", (new StringBuilder("../media/pimg")).append(imageId).append(extension).toString(), null);
         }

         return relationId;
      }

      return null;
   }

   public void writeLabel(Element element, ISolidObject object) {
      this.getShapeWriter().writeLineJoin(element, object);
   }

   public boolean writeContent(ISolidObject object, Element element) {
      return this.getShapeWriter().writeEffects(object, element);
   }

   public boolean containsItem(CellFormat format, CellRef ref) {
      // True only when getFillIndex returns a value above -1.
      return CellAttributes3.getFillIndex(format, ref, null) > -1;
   }

   public void writeAttrs(Element element, CellFormat format, CellRef ref, Relationships relations) {
      // Kind 1 writes the end-of-paragraph style, and every other kind writes run properties
      // through the forward variant.
      if (this.docKind == 1) {
         this.getStyleWriter().applyEndParaStyle(element, format, ref, relations);
      } else {
         this.getStyleWriter().applyRunStyleForward(element, format, ref, relations);
      }

   }

   public void writeAttrsFlagged(Element element, CellFormat format, CellRef ref, Relationships relations, boolean flag) {
      this.getStyleWriter().applyRunStyle(element, format, ref, relations, flag);
   }

   public void writeTextStyle(PictureObject picture, Element element, Element target, ShapeXmlWriter2 writer) {
      // The picture must be set as the source before writeTo runs, because the shared layout
      // writer keeps it between calls.
      this.getCommonWriter().setSource(picture);
      Relationships relations = null;
      // Uses the same choice of relationships as writeShape but without the JalsaLio branch. With
      // no writer, relations is null and output is still written.
      if (writer != null) {
         if (writer.documentType == 28) {
            if (writer.getDocRelations() != null) {
               relations = writer.getDocRelations();
            } else {
               relations = this.owner.documentRelationships;
            }
         } else if (writer.documentType == 27) {
            relations = writer.getXlsRelations();
         }

         if (writer.documentType == 29) {
            relations = writer.getPptRelations();
         }
      }

      this.getCommonWriter().writeTo(element, target, relations);
   }

   private String buildImageRelation(String extension, String imageId, Relationships relations) {
      String suffix = extension.substring(1);
      // Each extension is registered as a default content type once per package, and later images
      // with that extension skip this step.
      if (!this.owner.contentTypes.getKeys().contains(suffix)) {
         if (this.docKind == 0 && "emf".equals(suffix)) {
            this.owner.contentTypes.addPair(suffix, (new StringBuilder("image/x-")).append(suffix).toString());
         } else {
            this.owner.contentTypes.addPair(suffix, (new StringBuilder("image/")).append(suffix).toString());
         }
      }

      String relationId = null;
      if (this.docKind == 1) {
         // Only the owner's main document relationships use the sibling "media/" target, and any
         // other part in kind 1 uses "../media/".
         if (!relations.equals(this.owner.documentRelationships)) {
            relationId = relations.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", (new StringBuilder("../media/pimg")).append(imageId).append(extension).toString(), null);
         } else {
            relationId = relations.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", (new StringBuilder("media/pimg")).append(imageId).append(extension).toString(), null);
         }
      } else {
         relationId = relations.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", (new StringBuilder("../media/pimg")).append(imageId).append(extension).toString(), null);
      }

      return relationId;
   }

   private String getMediaDir() {
      String dir = null;
      // The owner must be the subtype matching the kind, or the cast throws ClassCastException.
      if (this.docKind == 2) {
         dir = ((TableStyleContext)this.owner).getBaseDir();
      }

      if (this.docKind == 0) {
         dir = ((SheetContext)this.owner).getOutputDir();
      } else if (this.docKind == 1) {
         dir = this.owner.partRootPath;
      }

      if (dir != null) {
         // Example: a base "/tmp/out" becomes "/tmp/out" + separator + "media", and ensureDir is
         // called on it before images are copied there.
         dir = (new StringBuilder(String.valueOf(dir))).append(File.separator).append("media").toString();
         BitFlags.ensureDir(dir);
      }

      return dir;
   }

   /**
    * Created on the first call and kept, so every shape call shares one writer bound to the owner.
    */
   public ShapeXmlWriter getShapeWriter() {
      if (this.shapeWriter == null) {
         this.shapeWriter = new ShapeXmlWriter(this.owner);
      }

      return this.shapeWriter;
   }

   public RunStyleWriter getStyleWriter() {
      if (this.styleWriter == null) {
         this.styleWriter = new RunStyleWriter(this.owner);
      }

      return this.styleWriter;
   }

   public LayoutEntry getCommonWriter() {
      if (this.commonWriter == null) {
         this.commonWriter = new LayoutEntry(this.owner);
      }

      return this.commonWriter;
   }

   /**
    * The owner reference is dropped first. Writers are released only if they were created, and
    * clearing the map means a later call with an earlier path would be treated as a new image.
    */
   public void release() {
      this.owner = null;
      if (this.shapeWriter != null) {
         this.shapeWriter.release();
         this.shapeWriter = null;
      }

      if (this.styleWriter != null) {
         this.styleWriter.release();
         this.styleWriter = null;
      }

      if (this.commonWriter != null) {
         this.commonWriter.release();
         this.commonWriter = null;
      }

      if (this.imageNames != null) {
         this.imageNames.clear();
         this.imageNames = null;
      }

   }
}
