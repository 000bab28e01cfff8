package app.sydarex;

import app.drawing.reader.ObjectLayouter;
import app.export.html.ColorParser;
import app.office.color.BitFlags;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.StringPairTable;
import app.style.model.DrawingSink;
import emo.doors.Document2;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.kxml2.io.KXmlParser;

/**
 * Reads a Word document saved as one XML file (a "pkg:package" whose "pkg:part" elements hold the
 * parts of the document package, XML parts in "pkg:xmlData" and the others base64 encoded in
 * "pkg:binaryData"). The parts are unpacked into a folder of their own and the document is then
 * read from there as an unzipped word processing package.
 */
public class PackageParser {
   private String sourcePath;
   private String basePath;
   private StringPairTable partTable;
   private DrawingContext context;

   public PackageParser(XmlFileImporter importer, String sourcePath) {
      this.sourcePath = sourcePath;
      this.basePath = importer.name;
      this.partTable = new StringPairTable();
      this.context = new DrawingContext();
      this.context.path = sourcePath;
      this.context.extractDir = this.basePath;
      this.context.contentTypes = this.partTable;
      // 28: word processing document
      this.context.docType = 28;
   }

   /**
    * Unpacks the parts and reads the document; mode 1 opens it as the main document. Answers null
    * where the package holds no word processing document or its write protection is not passed.
    */
   public Document2 parse(AppContext2 appContext, int mode) {
      Document2 document = null;

      try {
         this.context.app = appContext;
         BitFlags.ensureDir(this.basePath);
         this.readPackageParts();
         this.context.rels = this.context.readRelationships(this.basePath, "");
         this.context.packageFile = new ObjectLayouter();
         if (!this.context.hasMainPart()) {
            return null;
         }

         int answer = -1;
         if (mode == 1) {
            this.context.protectionState = this.context.readWriteProtection();
            if (this.context.protectionState == -1) {
               return null;
            }

            if (this.context.readOnlyRecommended && this.context.protectionState != 2) {
               answer = MessageBox.ask("q61122", this.sourcePath.substring(this.sourcePath.lastIndexOf(File.separator) + 1), "");
               if (answer == 2) {
                  return null;
               }
            }
         }

         DrawingSink sink = new DrawingSink(this.context, this.sourcePath);
         document = sink.open(appContext, mode);
         sink.load(mode, answer);
      } catch (Exception e) {
         ObjectLayouter.logException(e);
      }

      return document;
   }

   private void readPackageParts() throws Exception {
      KXmlParser parser = new KXmlParser();
      parser.setInput(new FileInputStream(this.sourcePath), "UTF-8");
      String partName = null;

      for(int event = parser.next(); event != 1; event = parser.next()) {
         if (parser.getEventType() == 2) {
            if (parser.equalsName("part")) {
               // part names are absolute within the package: "/word/document.xml"
               partName = parser.getAttributeValueINS("name");
               if (partName != null && partName.startsWith("/")) {
                  partName = partName.substring(1);
               }

               String contentType = parser.getAttributeValueINS("contentType");
               if (ColorParser.hasText(contentType) && ColorParser.hasText(partName)) {
                  this.partTable.addAltPair(partName, contentType);
               }
            } else if (parser.equalsName("xmlData")) {
               String partPath = this.partPath(partName);
               if (partPath != null) {
                  // the first element inside xmlData is the root of the part
                  event = parser.next();
                  while(event != 1 && (event != 3 || !parser.equalsName("xmlData"))) {
                     if (event == 2) {
                        parser.cacheSubTree(partPath);
                     }

                     event = parser.next();
                  }
               }
            } else if (parser.equalsName("binaryData")) {
               event = parser.next();
               if (event == 4) {
                  String text = parser.getText();
                  String partPath = this.partPath(partName);
                  if (ColorParser.hasText(text) && partPath != null) {
                     BitFlags.writeDecoded(text.trim(), partPath);
                  }
               }
            }
         } else if (parser.getEventType() == 3 && parser.equalsName("part")) {
            partName = null;
         }
      }

      parser.close();
   }

   /**
    * The file that the part is unpacked to, its folder made where missing; null for a part without
    * a name or one whose name leads out of the package's folder.
    */
   private String partPath(String partName) throws IOException {
      if (!ColorParser.hasText(partName)) {
         return null;
      }

      String base = new File(this.basePath).getCanonicalPath();
      String target = new File(this.basePath + partName).getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      if (!target.startsWith(prefix)) {
         return null;
      }

      BitFlags.ensureDir(new File(target).getParent());
      return this.basePath + partName;
   }
}
