/*
 * Loads macro modules, each a name mapped to source text, into the macro controller for the active
 * document. One constructor deserializes a HashMap from the Macros stream of a ChartData through
 * an ObjectInputStream that accepts only HashMap and String classes. The other reads the name and
 * code attributes of each child element of a macro.xml under the extracted OOXML directory. Both
 * fill the macros field, pass it to insertMacros and then null it, so the field holds data only
 * while a constructor runs.
 */
package app.macro;

import emo.doors.Document2;
import emo.macro.model.MacroController;
import emo.macro.model.MacroDocument;
import emo.system.AppContext2;

import app.core.io.DataStream;
import app.format2.ImportException;
import app.office.ooxml.DrawingContext;
import app.propset.ChartData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.milato.Element;

/**
 * OOXML 宏单元.
 */

public class MacroLoader {

    /**
     * Module name to code text. A null value means nothing to insert, and insertMacros checks for
     * it before touching the controller.
     */
    private HashMap macros;

    public MacroLoader(ChartData chart, AppContext2 context)
            throws ClassNotFoundException, IOException, ImportException {
        DataStream ds = chart.getStream("Macros");
        // An absent stream or a zero first value leaves macros null, so nothing is inserted.
        if (ds == null || ds.readVarInt() == 0) {
            return;
        }

        int len = ds.readVarInt();
        byte[] b = new byte[len];
        ds.readBytes(b, 0, ds.readVarInt());

        ByteArrayInputStream bin = new ByteArrayInputStream(b);
        // Any class descriptor other than HashMap or String makes resolveClass throw
        // InvalidClassException, which readObject passes out of this constructor as an
        // IOException.
        ObjectInputStream oin = new ObjectInputStream(bin) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!HashMap.class.getName().equals(name)
                        && !String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in macro stream");
                }
                return super.resolveClass(desc);
            }
        };
        macros = (HashMap) oin.readObject();
        oin.close();
        bin.close();

        insertMacros(context);
        clearMacros();
    }

    public MacroLoader(AppContext2 context, DrawingContext drw, int type) {
        String src = "";
        switch (type) {
            case 0:
                src = drw.extractDir + "word/macro.xml";
                break;
            case 1:
                src = drw.extractDir + "ppt/macro.xml";
                break;
            case 2:
                src = drw.extractDir + "xl/macro.xml";
                break;
        }
        if (new File(src).exists()) {
            boolean has = false;
            macros = new HashMap();
            Element root = drw.readDom4j(src);
            List list = root.content();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Element last = (Element) it.next();
                // The emptiness test runs on the untrimmed code, so whitespace-only code is kept
                // and stored as an empty string after trim. A repeated name replaces the earlier
                // entry.
                if (!last.attributeValue("code").equals("")) {
                    macros.put(last.attributeValue("name").trim(), last.attributeValue("code").trim());
                    has = true;
                }
            }
            // If no element had code, macros goes back to null, so no empty modules are created.
            if (!has) {
                macros = null;
            }
        }
        insertMacros(context);
        clearMacros();
    }

    /**
     * For each name, reuses the module that findBean returns or creates one with addModule, then
     * inserts the code at offset 0 of its text document. Code therefore lands before any text an
     * existing module already holds. A BadLocationException is printed and the loop moves on to
     * the next module.
     */
    private void insertMacros(AppContext2 context) {
        if (macros == null) {
            return;
        }
        app.desktop.AppContext2.init(context);
        MacroController mc = app.desktop.AppContext2.getController();
        Document2 doc = context.getActiveDocument();
        Object[] ms = macros.keySet().toArray();
        for (Object m : ms) {
            MacroDocument md = mc.findBean(doc, m.toString());
            if (md == null) {
                md = mc.addModule(doc, m.toString());
            }
            try {
                md.getDocument().insertString(0, (String) macros.get(m), null);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
    }

    private void clearMacros() {
        macros = null;
    }
}
