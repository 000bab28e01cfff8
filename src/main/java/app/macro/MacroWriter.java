/*
 * Collects each macro module of a document, as the module's name mapped to its header, from the
 * controller held by the desktop AppContext2 and writes them in one of two forms. The storage
 * constructor serializes the map into a Macros entry backed by a temporary file and adds that
 * entry under the given tree node. The OOXML constructor writes macro.xml with one module element
 * per entry and registers its content type and relationship. Each writing constructor returns
 * without output when no modules are found and nulls the map once done.
 */
package app.macro;

import emo.doors.Document2;
import emo.macro.model.DocumentController;
import emo.macro.model.MacroController;
import emo.macro.model.MacroDocument;

import app.core.io.DataStream;
import app.office.color.BitFlags;
import app.office.ooxml.Relationships;
import app.office.ooxml.StringPairTable;
import app.office.storage.StorageBuilder;
import app.desktop.AppContext2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;

import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.io.EXMLWriter;

/**
 * OOXML 宏单元.
 */

public class MacroWriter {

    /**
     * Filled by collectMacros and set back to null by clearMacros after writing.
     */
    private HashMap macros;

    public MacroWriter() {
    }

    public MacroWriter(DefaultMutableTreeNode root, StorageBuilder cn, Document2 doc) throws IOException {
        collectMacros(doc);
        if (macros == null || macros.size() == 0) {
            return;
        }

        DataStream ds = BitFlags.openStream(BitFlags.resolveFile(BitFlags.tempDir, "Macros.txt"), "rw", false);
        DefaultMutableTreeNode last = cn.addEntry("Macros", 2, ds, -1, 0);
        root.add(last);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream oout = new ObjectOutputStream(out);
        // The map is Java-serialized as a whole and written as one byte array. On reading,
        // MacroLoader accepts only HashMap and String classes in this data.
        oout.writeObject(macros);
        ds.writeByteArray(out.toByteArray());
        oout.close();
        out.close();
        clearMacros();
    }

    public MacroWriter(String dir, Relationships ship, StringPairTable alt, int type, Document2 doc) throws IOException {
        collectMacros(doc);
        if (macros == null || macros.size() == 0) {
            return;
        }

        // Builds a root macros element with one module element per entry carrying name and code
        // attributes, the layout that MacroLoader reads back.
        Element root = DocumentHelper.createElement("macros");
        Object[] names = macros.keySet().toArray();
        for (Object object : names) {
            Element ele = root.addElement("module");
            ele.addAttribute("name", object.toString());
            ele.addAttribute("code", (String) macros.get(object.toString()));
        }
        org.milato.Document macro = DocumentHelper.createDocument();
        macro.add(root);
        File macroFile = new File(dir + File.separator + "macro.xml");
        EXMLWriter output = new EXMLWriter(new FileOutputStream(macroFile), "UTF-8");
        output.write(macro);
        output.flush();
        output.close();
        // Type 0 registers /xl/macro.xml, 1 /word/macro.xml and 2 /ppt/macro.xml as the
        // content-type pair. Any other type registers none, though the relationship below is still
        // added.
        switch (type) {
            case 0:
                alt.addAltPair("/xl/macro.xml",
                        "application/vnd.openxmlformats-officedocument.macro+xml");
                break;
            case 1:
                alt.addAltPair("/word/macro.xml",
                        "application/vnd.openxmlformats-officedocument.macro+xml");
                break;
            case 2:
                alt.addAltPair("/ppt/macro.xml",
                        "application/vnd.openxmlformats-officedocument.macro+xml");
                break;
        }
        ship.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/"
                + "relationships/macro", "macro.xml", null);
        clearMacros();
    }

    /**
     * Leaves macros unchanged when there is no controller, no controller for this document or no
     * modules. Otherwise it puts each module's name and header, and a later module with the same
     * name replaces an earlier one.
     */
    private void collectMacros(Document2 doc) {
        MacroController mc = AppContext2.getController();
        if (mc == null) {
            return;
        }
        DocumentController dc = (DocumentController) mc.getDocumentControllers().get(doc);
        if (dc == null) {
            return;
        }
        Object[] ms = dc.getModules();
        if (ms == null || ms.length <= 0) {
            return;
        }
        if (macros == null) {
            macros = new HashMap();
        }

        for (Object m : ms) {
            MacroDocument md = (MacroDocument) m;
            macros.put(md.getName(), md.getHeader());
        }
    }

    private void clearMacros() {
        macros = null;
    }
}
