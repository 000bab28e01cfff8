package app.office.ooxml;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.kxml2.io.KXmlParser;

import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.xml.nodes.NodeListParser;

/**
 * Reads a theme part (or a theme override) into a ChartTheme: the color scheme, the major and
 * minor fonts and the fill, line, effect and background fill styles.
 */
public class ThemeLoader {

    /** The context whose theme is read into, or null to read into a new theme each time. */
    private DrawingContext owner;

    /** The themes read for the presentation's masters, by master. */
    private HashMap themeMap;

    public ThemeLoader() {
    }

    public ThemeLoader(DrawingContext owner) {
        this.owner = owner;
    }

    /**
     * Reads the theme at path. With an owner, its theme (props) is filled, made when it has none;
     * otherwise a new theme. Null when the file is missing or can't be read.
     */
    public ChartTheme loadThemeFromPath(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        ChartTheme theme = null;
        if (this.owner != null) {
            if (this.owner.props == null) {
                this.owner.props = new ChartTheme();
            }
            theme = this.owner.props;
        } else {
            theme = new ChartTheme();
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            KXmlParser parser = new KXmlParser();
            parser.setInput(in, "UTF-8");
            read(parser, theme);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return theme;
    }

    private void read(KXmlParser parser, ChartTheme theme) throws Exception {
        // 0 outside a scheme; 1 in clrScheme, 2 majorFont, 3 minorFont, 4 to 7 the style lists
        int section = 0;
        String colorName = null;
        for (int event = parser.next(); event != 1; event = parser.next()) {
            if (event == 2) {
                String name = parser.getNameINS();
                if (section == 0) {
                    if ("theme".equals(name)) {
                        theme.setName(parser.getAttributeValueINS("name"));
                    } else if ("clrScheme".equals(name)) {
                        section = 1;
                    } else if ("majorFont".equals(name)) {
                        section = 2;
                    } else if ("minorFont".equals(name)) {
                        section = 3;
                    } else if ("fillStyleLst".equals(name)) {
                        section = 4;
                    } else if ("lnStyleLst".equals(name)) {
                        section = 5;
                    } else if ("effectStyleLst".equals(name)) {
                        section = 6;
                    } else if ("bgFillStyleLst".equals(name)) {
                        section = 7;
                    }
                } else if (section == 1) {
                    if ("srgbClr".equals(name)) {
                        putColor(theme, colorName, parser.getAttributeValueINS("val"));
                    } else if ("sysClr".equals(name)) {
                        putColor(theme, colorName, parser.getAttributeValueINS("lastClr"));
                    } else {
                        colorName = name;
                    }
                } else if (section == 2 || section == 3) {
                    boolean major = section == 2;
                    String typeface = parser.getAttributeValueINS("typeface");
                    if ("font".equals(name)) {
                        String script = parser.getAttributeValueINS("script");
                        if (script != null && typeface != null) {
                            theme.putFont(script, typeface, major);
                        }
                    } else if (typeface != null) {
                        // latin, ea and cs
                        theme.putFont(name, typeface, major);
                        if ("latin".equals(name)) {
                            if (major) {
                                theme.setMajorFont(typeface);
                            } else {
                                theme.setMinorFont(typeface);
                            }
                        }
                    }
                } else {
                    // Each child of a style list is kept whole, in order: index 0 is the first.
                    NodeListParser style = new NodeListParser(parser, name);
                    if (section == 4) {
                        theme.addFillStyle(style);
                    } else if (section == 5) {
                        theme.addLineStyle(style);
                    } else if (section == 6) {
                        theme.addEffectStyle(style);
                    } else {
                        theme.addBgFillStyle(style);
                    }
                }
            } else if (event == 3) {
                String name = parser.getNameINS();
                if (("clrScheme".equals(name) && section == 1) || ("majorFont".equals(name) && section == 2)
                        || ("minorFont".equals(name) && section == 3) || ("fillStyleLst".equals(name) && section == 4)
                        || ("lnStyleLst".equals(name) && section == 5) || ("effectStyleLst".equals(name) && section == 6)
                        || ("bgFillStyleLst".equals(name) && section == 7)) {
                    section = 0;
                }
            }
        }
    }

    private static void putColor(ChartTheme theme, String name, String hex) {
        if (name == null || hex == null || hex.length() != 6) {
            return;
        }
        try {
            theme.putColor(name, new Color(Integer.parseInt(hex, 16)));
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Reads the theme (or theme override) at path for slide into a theme of its own, kept as the
     * slide's theme where slide is a master. Null when it can't be read.
     */
    public ChartTheme load(SheetModel slide, String path) {
        DrawingContext context = this.owner;
        this.owner = null;
        ChartTheme theme;
        try {
            theme = loadThemeFromPath(path);
        } finally {
            this.owner = context;
        }
        if (theme != null && slide instanceof GridKey) {
            getThemeMap().put(slide, theme);
        }
        return theme;
    }

    /** The masters' themes, by master. */
    public HashMap getThemeMap() {
        if (this.themeMap == null) {
            this.themeMap = new HashMap();
        }
        return this.themeMap;
    }

    /** The theme of the master that slide (a master, layout or slide) follows, or null. */
    public ChartTheme getThemeFor(SheetModel slide) {
        SheetModel master = slide;
        if (slide instanceof PresentationSlide) {
            SlideLayout layout = ((PresentationSlide) slide).getLayout();
            master = layout == null ? null : layout.getMaster();
        } else if (slide instanceof SlideLayout && !(slide instanceof GridKey)) {
            master = ((SlideLayout) slide).getMaster();
        }
        return master == null || this.themeMap == null ? null : (ChartTheme) this.themeMap.get(master);
    }

    /** Lets go of the owner and the themes read. */
    public void release() {
        this.owner = null;
        if (this.themeMap != null) {
            this.themeMap.clear();
            this.themeMap = null;
        }
    }
}
