package app.sydarex;

import app.drawing.reader.ObjectLayouter;
import app.export.html.ColorParser;
import app.fileio.common.BitFlags;
import app.office.ooxml.StringPairTable;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.content.PackageDocumentReader;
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

   public PackageLoader(String basePath, String sourcePath) {
      this.sourcePath = sourcePath;
      this.basePath = basePath;
      this.partTable = new StringPairTable();
      this.context = new DrawingContext();
      this.context.archivePath = sourcePath;
      this.context.baseDir = basePath;
      this.context.stringTable = this.partTable;
      this.context.version = 29;
      this.context.layouter = new ObjectLayouter();
   }

   public Document2 load(AppContext2 appContext, int mode) {
      Document2 document = null;

      try {
         this.context.appContext = appContext;
         this.readPackageParts();
         this.context.rels = this.context.openPackage(this.basePath, "");
         this.context.officeDocPath = this.basePath + this.context.rels.getRelationTarget("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument");
         PackageDocumentReader reader = new PackageDocumentReader(this.context, this.sourcePath);
         document = reader.loadSheets(appContext, mode);
         reader.finish(mode);
      } catch (Exception e) {
         ObjectLayouter.logException(e);
      }

      return document;
   }

   private void readPackageParts() throws Exception {
      KXmlParser parser = (KXmlParser)this.context.openXmlParser(this.sourcePath);
      if (parser != null) {
         String partName = null;

         for(int event = parser.next(); event != 1; event = parser.next()) {
            if (parser.getEventType() == 2) {
               int slash;
               if (parser.equalsName("part")) {
                  partName = parser.getAttributeValueINS("name");
                  String contentType = parser.getAttributeValueINS("contentType");
                  if (ColorParser.hasText(contentType) && ColorParser.hasText(partName)) {
                     if ("/_rels/.rels".equals(partName)) {
                        this.partTable.addPair("rels", contentType);
                     } else {
                        this.partTable.addAltPair(partName.substring(1), contentType);
                     }
                  }
               } else if (parser.equalsName("xmlData")) {
                  String partPath = this.basePath + partName;
                  if (this.isInsideBase(partPath) && !ObjectLayouter.isNonEmptyFile(partPath)) {
                     slash = partName.lastIndexOf("/");
                     String dir = this.basePath + partName.substring(0, slash + 1);
                     BitFlags.ensureDir(dir);

                     event = parser.next();
                     while(event != 3 || !parser.equalsName("xmlData")) {
                        if (parser.getEventType() == 2) {
                           parser.cacheSubTree(partPath);
                        }

                        event = parser.next();
                     }
                  }
               } else if (parser.equalsName("binaryData")) {
                  event = parser.next();
                  if (event == 4) {
                     String text = parser.getText();
                     if (ColorParser.hasText(text) && ColorParser.hasText(partName) && this.isInsideBase(this.basePath + partName)) {
                        slash = partName.lastIndexOf("/");
                        String dir = this.basePath + partName.substring(0, slash + 1);
                        BitFlags.ensureDir(dir);
                        String target = dir + partName.substring(slash + 1);
                        if (!ObjectLayouter.isNonEmptyFile(target) && ObjectLayouter.isNonEmptyFile(text)) {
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

   private boolean isInsideBase(String path) throws IOException {
      String base = new File(this.basePath).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return target.equals(base) || target.startsWith(prefix);
   }

   public void close() {
      this.sourcePath = null;
      this.basePath = null;
      this.partTable = null;
      this.context.close();
   }
}
