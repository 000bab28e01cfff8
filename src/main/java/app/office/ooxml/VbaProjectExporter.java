/*
 * Copies a VBA project into an OOXML package being assembled and registers its content types and
 * relationship. addVbaProject chooses the macro-enabled main content type from the output file's
 * extension, finds the project binary through ProjectPathResolver and copies it into pkgDir with
 * copyVbaParts. For docm and dotm it also supplies vbaData.xml and _rels/vbaProject.bin.rels,
 * either copied from beside the binary or generated from macro source text by writeVbaData and
 * listMacroNames. registerContentTypes then records the bin type and the relationship.
 * recordVbaPath and writeProjectFile are separate helpers that use paths derived from a project
 * file.
 */
package app.office.ooxml;

import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.WorkbookDocument;

import app.propset.ProjectPathResolver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.io.EXMLWriter;

public class VbaProjectExporter {

    /**
     * Returns false only for an unsupported extension; it returns true when no project is found
     * and when copying throws, since the exception is swallowed. The main part's content type is
     * switched to macro-enabled before the project is looked up.
     */
    public boolean addVbaProject(Document2 doc, int wordProcessorVer,
                                  String pkgDir, Relationships mainRelationship,
                                  StringPairTable altContentType, String htmlExportFile) {
        boolean containsVBADatalFile = false;
        // Takes the last four characters, lowercased: report.DOCM gives docm. Names shorter than
        // four characters make substring throw before the switch.
        String fileType = htmlExportFile.substring(htmlExportFile.length() - 4).trim().toLowerCase();
        String vbaProjectResource;

        // Only docm and dotm set the flag that adds the vbaData.xml part.
        switch (fileType) {
            case "xlsm":
                containsVBADatalFile = false;
                altContentType.addAltPair("/xl/workbook.xml", "application/vnd.ms-excel.sheet.macroEnabled.main+xml");
                break;
            case "pptm":
                containsVBADatalFile = false;
                altContentType.addAltPair("/ppt/presentation.xml", "application/vnd.ms-powerpoint.presentation.macroEnabled.main+xml");
                break;
            case "docm":
                containsVBADatalFile = true;
                altContentType.addAltPair("/word/document.xml", "application/vnd.ms-word.document.macroEnabled.main+xml");
                break;
            case "xltm":
                containsVBADatalFile = false;
                altContentType.addAltPair("/xl/workbook.xml", "application/vnd.ms-excel.template.macroEnabled.main+xml");
                break;
            case "potm":
                containsVBADatalFile = false;
                altContentType.addAltPair("/ppt/presentation.xml", "application/vnd.ms-powerpoint.template.macroEnabled.main+xml");
                break;
            case "ppsm":
                containsVBADatalFile = false;
                altContentType.addAltPair("/ppt/presentation.xml", "application/vnd.ms-powerpoint.slideshow.macroEnabled.main+xml");
                break;
            case "dotm":
                containsVBADatalFile = true;
                altContentType.addAltPair("/word/document.xml", "application/vnd.ms-word.template.macroEnabledTemplate.main+xml");
                break;
            default:
                return false;
        }
        try {
            ProjectPathResolver getter = new ProjectPathResolver();
            vbaProjectResource = getter.getVbaProjectPath(doc, wordProcessorVer, "");
            if (vbaProjectResource == null || vbaProjectResource.equals("")) {
                return true;
            }
            // Copying comes first: if it throws, registerContentTypes is skipped and no vbaProject
            // relationship is added.
            copyVbaParts(vbaProjectResource, pkgDir, containsVBADatalFile);
            registerContentTypes(mainRelationship, altContentType, containsVBADatalFile);
        } catch (Exception localException) {
        }

        return true;
    }

    /**
     * The binary is always copied as pkgDir/vbaProject.bin; pkgDir/_rels is created first for Word
     * formats because both branches below write into it.
     */
    public void copyVbaParts(String vbaPath, String pkgDir, boolean containsVBA)
            throws IOException {
        File vbaFile = new File(vbaPath);
        copyFile(vbaFile, pkgDir + File.separator + "vbaProject.bin");
        if (containsVBA) {
            File destDir = new File(pkgDir + File.separator + "_rels");

            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            File vbaDataFile = new File(vbaFile.getParent(), "vbaData.xml");

            if (vbaDataFile.exists()) {
                copyFile(vbaDataFile, pkgDir + File.separator + "vbaData.xml");
                // Copied from the _rels folder beside the source vbaData.xml; if that file is
                // absent, FileInputStream throws after vbaData.xml has already been copied.
                File vbaRels = new File(vbaDataFile.getParent() + File.separator + "_rels", "vbaProject.bin.rels");

                copyFile(vbaRels, pkgDir + File.separator + "_rels" + File.separator + "vbaProject.bin.rels");
            } else {
                writeVbaData(vbaPath, pkgDir);
            }
        }
        Object released = null;
    }

    /**
     * Overwrites target with the bytes of src, in 2048-byte chunks.
     */
    private void copyFile(File src, String target) throws IOException {
        FileInputStream fis = new FileInputStream(src);

        BufferedInputStream bis = new BufferedInputStream(fis);
        File fileTarget = new File(target);

        FileOutputStream fos = new FileOutputStream(fileTarget);

        BufferedOutputStream bos = new BufferedOutputStream(fos);
        byte[] data = new byte[2048];
        int len;
        while ((len = bis.read(data)) != -1) {
            bos.write(data, 0, len);
        }
        bos.flush();
        bos.close();
        fos.close();
        bis.close();
        fis.close();
    }

    /**
     * Writes vbaData.xml with one wne:mcd per name from listMacroNames: the macro name is
     * uppercased, the name is lowercased, and bEncrypt and cmg are fixed. It then writes a rels
     * file whose single relationship rId1 points to vbaData.xml. pkgDir/_rels must already exist.
     */
    private void writeVbaData(String vbaProject, String pkgDir) throws IOException {
        Element doc = DocumentHelper.createElement("wne:vbaSuppData");
        Namespace ns = new org.milato.Namespace("wne", "http://schemas.microsoft.com/office/word/2006/wordml");

        doc.add(ns);
        Element mcdsNode = doc.addElement("wne:mcds");
        Vector<String> names = listMacroNames(vbaProject);

        Iterator<String> it = names.iterator();
        while (it.hasNext()) {
            String name = it.next();
            Element mcdNode = mcdsNode.addElement("wne:mcd");

            mcdNode.addAttribute("wne:macroName", name.toUpperCase());
            mcdNode.addAttribute("wne:name", name.toLowerCase());
            mcdNode.addAttribute("wne:bEncrypt", "00");
            mcdNode.addAttribute("wne:cmg", "56");
        }
        org.milato.Document doc4j = DocumentHelper.createDocument();
        doc4j.add(doc);
        EXMLWriter output = new EXMLWriter(new FileOutputStream(new File(pkgDir + File.separator + "vbaData.xml")), "UTF-8");

        output.write(doc4j);
        output.flush();
        output.close();
        Element relNode = DocumentHelper.createElement("Relationships");

        relNode.addAttribute("xmlns", "http://schemas.openxmlformats.org/package/2006/relationships");
        Element relationship = relNode.addElement("Relationship");

        relationship.addAttribute("Id", "rId1");
        relationship.addAttribute("Type", "http://schemas.microsoft.com/office/2006/relationships/wordVbaData");
        relationship.addAttribute("Target", "vbaData.xml");
        org.milato.Document relocation = DocumentHelper.createDocument();
        relocation.add(relNode);
        output = new EXMLWriter(new FileOutputStream(new File(pkgDir + File.separator + "_rels" + File.separator + "vbaProject.bin.rels")), "UTF-8");

        output.write(relocation);
        output.flush();
        output.close();
        Object vbaProjectFile = null;
        doc = null;
    }

    private Vector listMacroNames(String binFilePath) throws IOException {
        String projectName = "";
        Vector<String> modules = new Vector<>();
        Vector<String> subs = new Vector<>();
        // Looks in a folder named after the binary without its extension: /x/vbaProject.bin gives
        // /x/vbaProject/.
        String baseDir = binFilePath.substring(0, binFilePath.lastIndexOf(46)).concat(File.separator);
        String projectCont = readText(new File(baseDir, "project"));
        // readText has removed spaces, so each whitespace-separated token is one line of the
        // project text, such as Module=Module1 or Name="Proj".
        StringTokenizer tokenizer = new StringTokenizer(projectCont);

        while (tokenizer.hasMoreTokens()) {
            String line = tokenizer.nextToken();

            if (line.startsWith("Module")) {
                modules.add(line.split("=")[1]);
            }
            if (line.startsWith("Name")) {
                projectName = line.split("=")[1].replace("\"", "").trim();
            }
        }
        Iterator<String> iter = modules.iterator();

        while (iter.hasNext()) {
            String module = iter.next();
            String modText = readText(new File(baseDir, module));
            StringTokenizer modTokenizer = new StringTokenizer(modText);

            while (modTokenizer.hasMoreTokens()) {
                String subLine = modTokenizer.nextToken();

                // Every token starting with Sub yields a name: "Sub Foo()" arrives as SubFoo() and
                // becomes Proj.Module1.Foo. replace strips every occurrence, so SubDoSub() becomes
                // Do.
                if (subLine.startsWith("Sub")) {
                    String subName = subLine.replace("Sub", "").replace("()", "").trim();

                    subs.add(projectName + "." + module + "." + subName);
                }
            }
        }
        Object localObject1 = null;
        modules = null;
        projectName = null;
        return subs;
    }

    /**
     * Decodes each 4096-byte chunk with the platform default charset and removes all spaces, which
     * the token parsing in listMacroNames relies on.
     */
    private String readText(File binFile) throws IOException {
        StringBuffer text = new StringBuffer();
        FileInputStream fi = new FileInputStream(binFile);

        BufferedInputStream bi = new BufferedInputStream(fi);
        byte[] buf = new byte[4096];
        int len;
        while ((len = bi.read(buf)) != -1) {
            text.append(new String(buf, 0, len));
        }
        bi.close();
        fi.close();
        return text.toString().replace(" ", "");
    }

    /**
     * Adds a default type for the bin extension, an override for /word/vbaData.xml when needed,
     * and a relationship to vbaProject.bin relative to the main part.
     */
    private void registerContentTypes(Relationships rels, StringPairTable contentTypes, boolean containsVBA) {
        contentTypes.addPair("bin", "application/vnd.ms-office.vbaProject");
        if (containsVBA) {
            contentTypes.addAltPair("/word/vbaData.xml", "application/vnd.ms-word.vbaData+xml");
        }
        rels.addNewRelationship("http://schemas.microsoft.com/office/2006/relationships/vbaProject", "vbaProject.bin", null);
    }

    /**
     * Builds the path with a literal backslash. If the file exists, it records the path in the
     * workbook's extra map under doorData.size() as a string, so a size of 3 gives key "3"; doc
     * must be a WorkbookDocument.
     */
    public void recordVbaPath(String pptDirectory, Document2 doc, DoorData doorData) {
        String dest = pptDirectory + "ppt\\vbaProject.bin";
        File vba = new File(dest);
        if (vba.exists()) {
            WorkbookDocument workbook = (WorkbookDocument) doc;
            workbook.getExtraMap(true).put(String.valueOf(doorData.size()), dest);
        }
    }

    /**
     * Writes codes to a file named Project in the folder derived from macroFile, the same way
     * listMacroNames derives it; the folder must already exist, and any failure is swallowed.
     */
    public void writeProjectFile(byte[] codes, String macroFile) {
        String base = macroFile.substring(0, macroFile.lastIndexOf(46)).concat(File.separator);
        try {
            FileOutputStream fos = new FileOutputStream(new File(base, "Project"));
            fos.write(codes);
            fos.flush();
            fos.close();
        } catch (Exception localException) {
        }
    }
}
