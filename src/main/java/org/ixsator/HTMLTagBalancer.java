package org.ixsator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the elements of an HTML document well nested as browsers do: it follows the open
 * elements and says, for a start tag, which open elements it closes first (a new paragraph ends
 * the last one, a new cell the last cell, and so on), and, for an end tag, which open elements it
 * closes (none where no such element is open). Names are upper case.
 */
public class HTMLTagBalancer {

    /** Elements that have no content and no end tag. */
    private static final Set<String> EMPTY = names("AREA", "BASE", "BASEFONT", "BGSOUND", "BR", "COL", "EMBED",
            "FRAME", "HR", "IMG", "INPUT", "ISINDEX", "KEYGEN", "LINK", "META", "PARAM", "SPACER", "WBR");

    /** Elements that end an open paragraph. */
    private static final Set<String> BLOCKS = names("ADDRESS", "BLOCKQUOTE", "CENTER", "DIR", "DIV", "DL",
            "FIELDSET", "FORM", "H1", "H2", "H3", "H4", "H5", "H6", "HR", "LISTING", "MENU", "OL", "P", "PRE", "TABLE",
            "UL", "XMP");

    /** Elements whose end tags do not reach outside them to close elements opened before them. */
    private static final Set<String> BOUNDARIES = names("TABLE", "TD", "TH", "CAPTION", "BUTTON", "OBJECT",
            "APPLET", "MARQUEE", "HTML");

    private final List<String> open = new ArrayList<String>();

    private static Set<String> names(String... names) {
        return new HashSet<String>(Arrays.asList(names));
    }

    /** Whether the element has no content (its start tag stands for the whole element). */
    public static boolean isEmpty(String name) {
        return EMPTY.contains(name);
    }

    /** Forgets the open elements (a new document starts). */
    public void resetState() {
        open.clear();
    }

    public void push(String name) {
        open.add(name);
    }

    public String pop() {
        return open.isEmpty() ? null : open.remove(open.size() - 1);
    }

    public int depth() {
        return open.size();
    }

    /** Whether an element of that name is open. */
    public boolean isOpen(String name) {
        return open.contains(name);
    }

    /** The number of open elements (from the innermost) that a start tag of that name closes. */
    public int closeCountForStart(String name) {
        if (BLOCKS.contains(name)) {
            return countTo(new String[] { "P" }, names("TD", "TH", "CAPTION", "BUTTON", "TABLE", "LI", "DD", "DT",
                    "BODY", "HTML"));
        }
        if ("LI".equals(name)) {
            return countTo(new String[] { "LI" }, names("UL", "OL", "MENU", "DIR", "TABLE", "BODY", "HTML"));
        }
        if ("DT".equals(name) || "DD".equals(name)) {
            return countTo(new String[] { "DT", "DD" }, names("DL", "TABLE", "BODY", "HTML"));
        }
        if ("TR".equals(name)) {
            return countTo(new String[] { "TR" }, names("TABLE", "THEAD", "TBODY", "TFOOT", "HTML"));
        }
        if ("TD".equals(name) || "TH".equals(name)) {
            return countTo(new String[] { "TD", "TH" }, names("TR", "TABLE", "HTML"));
        }
        if ("THEAD".equals(name) || "TBODY".equals(name) || "TFOOT".equals(name)) {
            return countTo(new String[] { "THEAD", "TBODY", "TFOOT" }, names("TABLE", "HTML"));
        }
        if ("OPTION".equals(name)) {
            return countTo(new String[] { "OPTION" }, names("SELECT", "DATALIST", "HTML"));
        }
        if ("A".equals(name)) {
            return countTo(new String[] { "A" }, BOUNDARIES);
        }
        return 0;
    }

    /** The number of open elements (from the innermost) that an end tag of that name closes. */
    public int closeCountForEnd(String name) {
        if ("HTML".equals(name) || "BODY".equals(name)) {
            return 0;
        }
        Set<String> stops = BOUNDARIES.contains(name) ? names("HTML") : BOUNDARIES;
        return countTo(new String[] { name }, stops);
    }

    /**
     * The number of elements from the innermost open one to the innermost one named in targets,
     * that one included; 0 where an element of stops comes first or none is open.
     */
    private int countTo(String[] targets, Set<String> stops) {
        for (int i = open.size() - 1; i >= 0; i--) {
            String current = open.get(i);
            for (String target : targets) {
                if (target.equals(current)) {
                    return open.size() - i;
                }
            }
            if (stops.contains(current)) {
                return 0;
            }
        }
        return 0;
    }
}
