/*
 * Holds one parsed theme for chart drawing: named scheme colors, major and minor fonts per
 * language key, indexed lists of fill, line, effect and background-fill style node lists, the
 * theme part and a derived ColorPalette. The font, style and name getters fall back along the
 * parent chain when this theme's own field or map is null. A missing key in a map that exists
 * returns null without asking the parent, and getColor never asks it. getColorScheme builds its
 * palette once from the colors map and caches it. clear drops the maps and font names but keeps
 * the cached palette, the name and the parent.
 */
package app.office.ooxml;

import doc.api.DocumentView;
import app.chart.style.ColorPalette;
import app.xml.nodes.NodeListParser;

import java.awt.Color;
import java.util.HashMap;

public class ChartTheme {

    /**
     * Maps scheme color names such as lt1, dk1, accent1 or hlink to a Color; unlike the other
     * lookups, getColor only reads this map and never consults the parent.
     */
    private HashMap colors;
    /**
     * Font names per language key, with major and minor kept apart; putFont creates both maps
     * together, so once either kind is set, getFont stops falling back to the parent for the other
     * kind too.
     */
    private HashMap majorFonts;
    private HashMap minorFonts;
    /**
     * Style lists keyed by Integer position 0, 1, 2 in insertion order; the line, effect and
     * background-fill maps below use the same scheme.
     */
    private HashMap fillStyles;
    private HashMap lineStyles;
    private HashMap effectStyles;
    private HashMap bgFillStyles;
    /**
     * Theme-wide font names; each is read through its getter, which falls back to the parent while
     * the field is null.
     */
    private String majorFont;
    private String minorFont;
    private String majorScriptFont;
    private String minorScriptFont;
    /** The name the theme part gives itself (the theme element's name attribute). */
    private String name;
    private DocumentView themePart;

    /**
     * The chain of parents must end in a theme with no parent, since each fallback recurses until
     * it finds a value or a null parent.
     */
    private ChartTheme parent;

    /**
     * Palette cached by getColorScheme, or one given through setColorScheme, which then wins over
     * the colors map.
     */
    private ColorPalette colorScheme;

    /**
     * Creates the map on first use; putting the same name again replaces the earlier Color.
     */
    public void putColor(String clrName, Color c) {
        if (colors == null) {
            colors = new HashMap();
        }
        colors.put(clrName, c);
    }

    public Color getColor(String name) {
        if (colors == null) {
            return null;
        }
        return (Color) colors.get(name);
    }

    /**
     * Both maps are created on the first call whatever majorf says; a repeated lang replaces the
     * earlier font name in that map.
     */
    public void putFont(String lang, String baseFonName, boolean majorf) {
        if (majorFonts == null) {
            majorFonts = new HashMap();
        }
        if (minorFonts == null) {
            minorFonts = new HashMap();
        }

        if (majorf) {
            majorFonts.put(lang, baseFonName);
        } else {
            minorFonts.put(lang, baseFonName);
        }
    }

    /**
     * Falls back to the parent only when the chosen map itself is null; e.g. after putFont("ea",
     * f, true), getFont("ea", false) looks in the empty minor map and returns null.
     */
    public String getFont(String lang, boolean major) {
        if (major) {
            if (majorFonts == null) {
                return parent == null ? null : parent.getFont(lang, major);
            } else {
                return (String) majorFonts.get(lang);
            }
        } else {
            if (minorFonts == null) {
                return parent == null ? null : parent.getFont(lang, major);
            } else {
                return (String) minorFonts.get(lang);
            }
        }
    }

    public void addFillStyle(NodeListParser style) {
        if (fillStyles == null) {
            fillStyles = new HashMap();
        }
        // Using the current size as key appends: the first style gets 0 and the second 1, so
        // getFillStyle(i) addresses the i-th added style.
        fillStyles.put(fillStyles.size(), style);
    }

    public NodeListParser getFillStyle(int i) {
        if (fillStyles == null) {
            return parent == null ? null : parent.getFillStyle(i);
        } else {
            // The int argument is boxed to Integer, which matches the keys put by addFillStyle; an
            // index past the end yields null.
            NodeListParser tmp = (NodeListParser) fillStyles.get(i);
            if (tmp != null) {
                // Rewinds the stored node list, so every caller starts reading from its first node
                // whatever an earlier reader left behind.
                tmp.setPosition(0);
            }
            return tmp;
        }
    }

    public void addBgFillStyle(NodeListParser style) {
        if (bgFillStyles == null) {
            bgFillStyles = new HashMap();
        }
        bgFillStyles.put(bgFillStyles.size(), style);
    }

    /**
     * Same rule as getFillStyle: the parent is asked only when no background styles were ever
     * added here.
     */
    public NodeListParser getBgFillStyle(int i) {
        if (bgFillStyles == null) {
            return parent == null ? null : parent.getBgFillStyle(i);
        } else {
            NodeListParser tmp = (NodeListParser) bgFillStyles.get(i);
            if (tmp != null) {
                tmp.setPosition(0);
            }
            return tmp;
        }

    }

    public void addLineStyle(NodeListParser style) {
        if (lineStyles == null) {
            lineStyles = new HashMap();
        }
        lineStyles.put(lineStyles.size(), style);
    }

    public NodeListParser getLineStyle(int i) {
        if (lineStyles == null) {
            return parent == null ? null : parent.getLineStyle(i);
        } else {
            NodeListParser tmp = (NodeListParser) lineStyles.get(i);
            if (tmp != null) {
                tmp.setPosition(0);
            }
            return tmp;
        }
    }

    public void addEffectStyle(NodeListParser style) {
        if (effectStyles == null) {
            effectStyles = new HashMap();
        }
        effectStyles.put(effectStyles.size(), style);
    }

    public NodeListParser getEffectStyle(int i) {
        if (effectStyles == null) {
            return parent == null ? null : parent.getEffectStyle(i);
        } else {
            NodeListParser tmp = (NodeListParser) effectStyles.get(i);
            if (tmp != null) {
                tmp.setPosition(0);
            }
            return tmp;
        }
    }

    public String getMajorFont() {
        if (majorFont == null) {
            return parent == null ? null : parent.getMajorFont();
        } else {
            return majorFont;
        }
    }

    public String getMinorFont() {
        if (minorFont == null) {
            return parent == null ? null : parent.getMinorFont();
        } else {
            return minorFont;
        }
    }

    public String getMajorScriptFont() {
        if (majorScriptFont == null) {
            return parent == null ? null : parent.getMajorScriptFont();
        } else {
            return majorScriptFont;
        }
    }

    public String getMinorScriptFont() {
        if (minorScriptFont == null) {
            return parent == null ? null : parent.getMinorScriptFont();
        } else {
            return minorScriptFont;
        }
    }

    public void setMajorFont(String majorFont) {
        this.majorFont = majorFont;
    }

    public void setMinorFont(String minorFont) {
        this.minorFont = minorFont;
    }

    public void setMajorScriptFont(String majorScriptFont) {
        this.majorScriptFont = majorScriptFont;
    }

    public void setMinorScriptFont(String minorScriptFont) {
        this.minorScriptFont = minorScriptFont;
    }

    public String getName() {
        if (name == null) {
            return parent == null ? null : parent.getName();
        } else {
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThemePart(DocumentView themePart) {
        this.themePart = themePart;
    }

    public DocumentView getThemePart() {
        return themePart;
    }

    public void setColorScheme(ColorPalette colorScheme) {
        this.colorScheme = colorScheme;
    }

    public void setParent(ChartTheme parent) {
        this.parent = parent;
    }

    /**
     * Returns the cached or set palette first; without a colors map it hands back preset 0 and
     * caches nothing, so a later putColor still leads to a palette built from the map.
     */
    public ColorPalette getColorScheme() {
        if (colorScheme != null) {
            return colorScheme;
        }
        if (colors == null) {
            return ColorPalette.getPreset(0);
        }

        // Slots follow a fixed order: lt1 0, dk1 1, lt2 2, dk2 3, accent1 4, accent2 5, hlink 6,
        // folHlink 7, accent3 to accent6 8 to 11; a name absent from the map fills its slot with
        // black.
        colorScheme = new ColorPalette();
        Color tmp = this.getColor("lt1");
        colorScheme.setColor(0, tmp == null ? Color.BLACK : tmp);

        tmp = this.getColor("dk1");
        colorScheme.setColor(1, tmp == null ? Color.BLACK : tmp);

        tmp = this.getColor("lt2");
        colorScheme.setColor(2, tmp == null ? Color.BLACK : tmp);

        tmp = this.getColor("dk2");
        colorScheme.setColor(3, tmp == null ? Color.BLACK : tmp);

        tmp = this.getColor("accent1");
        colorScheme.setColor(4, tmp == null ? Color.BLACK : tmp);

        tmp = this.getColor("accent2");
        colorScheme.setColor(5, tmp == null ? Color.BLACK : tmp);

        tmp = this.getColor("accent3");
        colorScheme.setColor(8, tmp == null ? Color.BLACK : tmp);

        tmp = this.getColor("accent4");
        colorScheme.setColor(9, tmp == null ? Color.BLACK : tmp);

        tmp = this.getColor("accent5");
        colorScheme.setColor(10, tmp == null ? Color.BLACK : tmp);

        tmp = this.getColor("accent6");
        colorScheme.setColor(11, tmp == null ? Color.BLACK : tmp);

        tmp = this.getColor("hlink");
        colorScheme.setColor(6, tmp == null ? Color.BLACK : tmp);

        tmp = this.getColor("folHlink");
        colorScheme.setColor(7, tmp == null ? Color.BLACK : tmp);

        // Because the palette is cached, colors put or replaced after this call do not show up in
        // later results.
        return colorScheme;
    }

    /**
     * Replaces the whole map with the given one; a palette already cached by getColorScheme is not
     * rebuilt.
     */
    public void setColors(HashMap colors) {
        this.colors = colors;
    }

    /**
     * Empties each map before dropping it, so a map handed in through setColors is emptied for its
     * other holders too; name, parent and the cached palette stay as they are.
     */
    public void clear() {
        majorFont = null;
        minorFont = null;
        majorScriptFont = null;
        minorScriptFont = null;
        themePart = null;

        if (colors != null) {
            colors.clear();
            colors = null;
        }
        if (majorFonts != null) {
            majorFonts.clear();
            majorFonts = null;
        }
        if (minorFonts != null) {
            minorFonts.clear();
            minorFonts = null;
        }
        if (fillStyles != null) {
            fillStyles.clear();
            fillStyles = null;
        }
        if (lineStyles != null) {
            lineStyles.clear();
            lineStyles = null;
        }
        if (effectStyles != null) {
            effectStyles.clear();
            effectStyles = null;
        }
        if (bgFillStyles != null) {
            bgFillStyles.clear();
            bgFillStyles = null;
        }
    }
}
