/*
 * Loads a package stored as one flat XML file by unpacking the parts it lists under a base
 * directory and then reading the extracted package. load first scans the source, recording each
 * part's content type in a shared table and writing the part's XML or decoded binary data to disk.
 * It then reads the root relationships from the base directory, resolves the officeDocument target
 * as the main part, and hands the context to SheetLoader. The DrawingContext built in the
 * constructor carries the paths, the content-type table and the application context between these
 * steps.
 */
package app.sydarex;

import app.drawing.reader.ObjectLayouter;
import app.export.html.ColorParser;
import app.office.color.BitFlags;
import app.office.ooxml.StringPairTable;
import app.office.ooxml.DrawingContext;
import app.tablestyle2.SheetLoader;
import emo.doors.Document2;
import emo.system.AppContext2;

import java.io.File;
import java.io.IOException;

import org.kxml2.io.KXmlParser;

public class PackageLoader {
   private String sourcePath;
   private String basePath;
   private StringPairTable partTable;
   private DrawingContext context;

   /**
    * The context points at both the flat source file and the extraction directory, and it shares
    * partTable as its content-type table, so entries added while scanning are visible to later
    * readers.
    */
   public PackageLoader(String basePath, String sourcePath) {
      this.sourcePath = sourcePath;
      this.basePath = basePath;
      this.partTable = new StringPairTable();
      this.context = new DrawingContext();
      this.context.path = sourcePath;
      this.context.extractDir = basePath;
      this.context.contentTypes = this.partTable;
      this.context.docType = 29;
      this.context.packageFile = new ObjectLayouter();
   }

   /**
    * Part extraction must come first, because the relationships are read from files under basePath
    * that readPackageParts writes. Any exception is logged, and the method returns the document
    * opened so far, or null.
    */
   public Document2 load(AppContext2 appContext, int mode) {
      Document2 document = null;

      try {
         this.context.app = appContext;
         this.readPackageParts();
         this.context.rels = this.context.readRelationships(this.basePath, "");
         // The main part path is basePath joined directly with the relationship target; for
         // example, base "/tmp/p/" and target "doc/main.xml" give "/tmp/p/doc/main.xml".
         this.context.mainPartPath = this.basePath + this.context.rels.findTargetsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument");
         SheetLoader reader = new SheetLoader(this.context, this.sourcePath);
         document = reader.open(appContext, mode);
         reader.read(mode);
      } catch (Exception e) {
         ObjectLayouter.logException(e);
      }

      return document;
   }

   private void readPackageParts() throws Exception {
      KXmlParser parser = (KXmlParser)this.context.openXmlParser(this.sourcePath);
      if (parser != null) {
         String partName = null;

         // Event codes follow the pull-parser constants: 1 is end of document, 2 a start tag, 3 an
         // end tag and 4 text. partName stays set from a part's start tag until its end tag, so
         // its xmlData or binaryData child knows where to write.
         for(int event = parser.next(); event != 1; event = parser.next()) {
            if (parser.getEventType() == 2) {
               int slash;
               if (parser.equalsName("part")) {
                  partName = parser.getAttributeValueINS("name");
                  String contentType = parser.getAttributeValueINS("contentType");
                  if (ColorParser.hasText(contentType) && ColorParser.hasText(partName)) {
                     // The package-level relationships part is stored under the fixed key "rels".
                     // Every other part is keyed by its name without the leading slash, so
                     // "/doc/a.xml" becomes "doc/a.xml".
                     if ("/_rels/.rels".equals(partName)) {
                        this.partTable.addPair("rels", contentType);
                     } else {
                        this.partTable.addAltPair(partName.substring(1), contentType);
                     }
                  }
               } else if (parser.equalsName("xmlData")) {
                  String partPath = this.basePath + partName;
                  // Nothing is written when the part resolves outside basePath or when
                  // isNonEmptyFile already holds for its path.
                  if (this.isInsideBase(partPath) && !ObjectLayouter.isNonEmptyFile(partPath)) {
                     slash = partName.lastIndexOf("/");
                     String dir = this.basePath + partName.substring(0, slash + 1);
                     BitFlags.ensureDir(dir);

                     event = parser.next();
                     // Every start tag met before the closing xmlData tag is passed to
                     // cacheSubTree along with the part's file path.
                     while(event != 3 || !parser.equalsName("xmlData")) {
                        if (parser.getEventType() == 2) {
                           parser.cacheSubTree(partPath);
                        }

                        event = parser.next();
                     }
                  }
               } else if (parser.equalsName("binaryData")) {
                  event = parser.next();
                  // Only text that comes directly after the binaryData start tag is used.
                  // BitFlags.writeDecoded writes it into the part's file under basePath, and an
                  // existing non-empty file is left alone.
                  if (event == 4) {
                     String text = parser.getText();
                     if (ColorParser.hasText(text) && ColorParser.hasText(partName) && this.isInsideBase(this.basePath + partName)) {
                        slash = partName.lastIndexOf("/");
                        String dir = this.basePath + partName.substring(0, slash + 1);
                        BitFlags.ensureDir(dir);
                        String target = dir + partName.substring(slash + 1);
                        if (!ObjectLayouter.isNonEmptyFile(target)) {
                           BitFlags.writeDecoded(text, target);
                        }
                     }
                  }
               }
            } else if (parser.getEventType() == 3 && parser.equalsName("part")) {
               partName = null;
            }
         }

         parser.close();
      }
   }

   /**
    * Compares canonical paths, so ".." segments are resolved first. Adding the separator to the
    * prefix keeps a sibling such as "/base2/x" from passing for base "/base". For example, with
    * base "/tmp/p", the path "/tmp/p/../q/a" resolves to "/tmp/q/a" and fails.
    */
   private boolean isInsideBase(String path) throws IOException {
      String base = new File(this.basePath).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return target.equals(base) || target.startsWith(prefix);
   }

   /**
    * Drops the paths and the table and flushes the context's session. Call load before close,
    * because afterwards the loader has no source path.
    */
   public void close() {
      this.sourcePath = null;
      this.basePath = null;
      this.partTable = null;
      this.context.flushSession();
   }
}
