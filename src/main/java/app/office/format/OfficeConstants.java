/*
 * Gathers shared tables: int code arrays, property name lists, caret escape strings, whitespace
 * characters and colors. Unlike int constants, each array and Color here, and formatCodeSeven, is
 * built once when the interface first initializes. That single instance is then shared by every
 * reader.
 */
package app.office.format;

import app.office.ui.chart.ChartModel;

import java.awt.Color;

public interface OfficeConstants {
    /**
     * Zero-length arrays serve as shared empty values, since they have no elements that could be
     * changed.
     */
    int[] emptyIntArray=new int[0x0];
    long[] emptyLongArray=new long[0x0];
    /**
     * The trailing comma before the brace adds no element.
     */
    int[] intCodesA={
            -306,-305,-304,-303,0x6a,0x6b,0x6c,-302,-301,-300,-299,-298,-297,-296,-295,-294,-293,-292,-290,-289,-288,0x33,0x3e,-286,
            -284,-283,0x96,-279,0x6d,0x97,-15,-616,0xbb,
    };
    /**
     * Repeats intCodesA up to -15 with -289 left out, then continues with codes of its own.
     */
    int[] intCodesB={
            -306,-305,-304,-303,0x6a,0x6b,0x6c,-302,-301,-300,-299,-298,-297,-296,-295,-294,-293,-292,-290,-288,0x33,0x3e,-286,-284,
            -283,0x96,-279,0x6d,0x97,-15,-266,-7,152,-6,-141,-272,-278,-277,0x7f,0x6f,0x6e,-276,-275,-274,-273
    };
    int[] intCodesC={
            -329,-328,-327,-326,-325,-324,-323,-322,-321,-320,-319,-318,-317,0x2f,0x30,0x31,0x32,0x91,-309,-308,0x99,0x9a,
            -54,-10,0x97,-15,-312
    };
    /**
     * Opens like intCodesC without -320 and -319, shares the rest of it, and appends -53, -52,
     * -314 and -48.
     */
    int[] intCodesD={
            -329,-328,-327,-326,-325,-324,-323,-322,-321,-318,-317,0x2f,0x30,0x31,0x32,0x91,
            -309,-308,0x99,0x9a,-54,-10,0x97,-15,-312,-53,-52,-314,-48
    };
    /**
     * Four of these five values appear in intCodesC, while -621 appears in no other code array.
     */
    int[] intCodesE={
            -329,-326,-325,-320,-621
    };
    /**
     * Both name lists, this one and the one below, are in ascending String.compareTo order.
     */
    String[] summaryPropertyNames={
            "Author","Bytes","Category","Characters","CharactersWithSpaces","Comments","Company","CreateTime","KeyWords","LastPrinted",
            "LastSavedBy","LastSavedTime","Lines","Manager","NameofApplication","Pages","Paragraphs","RevisionNumber","Subject",
            "Template","Title","TotalEditingTime","Words",
    };
    String[] documentPropertyNames={
            "Author","Comments","CreateDate","EditTime","FileName","FileSize","Keywords","LastSavedBy",
            "NumChars","NumPages","NumWords","PrintDate","Subject","Template","Title",
    };
    String[] escapeSequences={
            "^p",  "^t",  "^?",  "^#",  "^$",  "^^",  "^%",  "^v",
            "^n",  "^i",  "^+",  "^=",  "^e",  "^d",  "^f",  "^g",
            "^o",  "^u",  "^l",  "^m",  "^s",  "^b",  "^w"
    };
    Color grayColor=new Color(0x99,0x99,0x99);
    /**
     * Mixes plain patterns with caret codes that all occur in escapeSequences. textEscapes below
     * adds ^c and ^&, which escapeSequences lacks.
     */
    String[] wordEscapes={
            "?",     "[-]",   "<",       ">",       "[!]", "{,}", "*",     "@",
            "^t",    "^^",    "^n",      "^i",      "^+",  "^=",  "^g",    "^o",
            "^u",    "^l",    "^s"
    };
    String[] textEscapes={
            "^p",  "^t",  "^^",  "^%",  "^v",  "^c",  "^n",  "^i",
            "^+",  "^=",  "^&",  "^l",  "^m",  "^s"
    };
    /**
     * Holds only the space and carriage-return characters; tab and line feed are not included.
     */
    char[] whitespaceChars={' ','\r'};
    /**
     * Copied once from ChartModel.codes[7][0] during initialization. ChartModel.codes therefore
     * needs a non-empty eighth row, or initialization fails, and later changes to that element are
     * not seen here.
     */
    int formatCodeSeven=ChartModel.codes[7][0];
    char[] emptyCharArray=new char[0x0];
    Color[] colorTable={
            new Color(0xb5,0x8,0x2e),
            new Color(0x0,0x0,0xff),
            new Color(0x0,0xff,0x0),
            new Color(0xa3,0x0,0xa3),
            new Color(0xa3,0xa3,0x0),
            new Color(0x0,0xa3,0xa3),
            new Color(0xeb,0x8e,0x4b),
            new Color(0x80,0x80,0x80)
    };
    /**
     * Of the 19 entries, index 0 is Color.black and index 15 is Color.white; colorTable above has
     * 8 entries.
     */
    Color[] colorPalette={
            Color.black,
            new Color(0x0,0x0,0xeb),
            new Color(0x0,0xe0,0xe0),
            new Color(0x40,0x40,0x40),
            new Color(0x80,0x80,0x80),
            new Color(0x0,0xeb,0x0),
            new Color(0xc0,0xc0,0xc0),
            new Color(0xeb,0x0,0xeb),
            new Color(0xf5,0xc0,0x0),
            new Color(0x0,0xa3,0xa3),
            new Color(0x0,0xa3,0x0),
            new Color(0xa3,0x0,0xa3),
            new Color(0xa3,0x0,0x0),
            new Color(0xa3,0xa3,0x0),
            new Color(0xf0,0x0,0x0),
            Color.white,
            new Color(0xeb,0x8e,0x4b),
            new Color(0x0,0x0,0xa3),
            new Color(0xf5,0xa8,0xa8)
    };
}
