/*
 * Gathers shared lookup tables as interface constants. They include string vocabularies read by
 * position, a color-name array paired entry by entry with a hex array, theme and scheme color
 * tokens, and one byte record. Because entries are reached by index, reordering, inserting or
 * removing an entry changes what every existing index selects. Each border suffix array ends with
 * a base suffix followed by its numbered variants 1 to 4. The byte record is built by a static
 * factory when the interface is initialised.
 */
package app.export.html;

/**
 * Interface fields are implicitly public, static and final, so implementing classes can use these
 * names unqualified. Final fixes only the array reference: elements remain writable, and any write
 * is seen by every reader, so the contents have to be treated as read-only.
 */
public interface OfficeConstants {

    /** Scheme color names. */
    String[] schemeNames = { "schemeBackground", "schemeText", "schemeShadow",
        "schemeTitle", "schemeFill", "schemeAccent", "schemeHyperlink",
        "schemeFollowed" };

    /** PowerPoint view names. */
    String[] viewTypeNames = { "slideView", "outline", "notes", "slideSorter", "slideMaster",
        "titleMaster", "notesMaster", "handout" };

    /** Slide-transition direction keywords. */
    String[] transitionNames = { "left", "up", "right", "down", "leftUp", "rightUp",
        "leftDown", "rightDown", "horizontal", "vertical", "in", "out", "toBlack" };

    /**
     * Six entries: ".t" at index 0 and ".b" at index 1, then ".b1" to ".b4" at indexes 2 to 5.
     * Numbered variant k therefore sits at index k + 1; for example, ".b3" is at index 4.
     */
    String[] topBorderSuffixes = { ".t", ".b", ".b1", ".b2", ".b3", ".b4" };

    /**
     * Five entries, with the bare ".n" at index 0 and ".nk" at index k. For example, index 3 gives
     * ".n3", which is one position earlier than the same number in topBorderSuffixes.
     */
    String[] numberedBorderSuffixes = { ".n", ".n1", ".n2", ".n3", ".n4" };

    /**
     * Same shape as topBorderSuffixes: ".ct" at 0 and ".cb" at 1, then ".cbk" at index k + 1. For
     * example, ".cb2" is at index 3 and the last valid index is 5.
     */
    String[] cornerBorderSuffixes = { ".ct", ".cb", ".cb1", ".cb2", ".cb3", ".cb4" };

    /**
     * Five entries: ".hb" at index 0 and ".hbk" at index k, so index 4 gives ".hb4".
     */
    String[] headBorderSuffixes = { ".hb", ".hb1", ".hb2", ".hb3", ".hb4" };

    /**
     * Five entries indexed like numberedBorderSuffixes: ".qb" at 0 and ".qbk" at k. For example,
     * index 2 gives ".qb2".
     */
    String[] quadBorderSuffixes = { ".qb", ".qb1", ".qb2", ".qb3", ".qb4" };

    /**
     * Five entries, ".o" at 0 and ".ok" at k. As with the other five-entry suffix arrays, valid
     * indexes run from 0 to 4, and index 5 throws ArrayIndexOutOfBoundsException.
     */
    String[] outlineBorderSuffixes = { ".o", ".o1", ".o2", ".o3", ".o4" };

    /** Slide-transition effect names. */
    String[] transitionEffectNames = { "blinds", "zoom", "checker", "comb", "cover", "cut",
        "dissolve", "alphafade", "fade", "newsflash", "push", "randomBar", "circle",
        "diamond", "plus", "splitIn", "splitOut", "strips", "pull", "wedge", "wheel",
        "wipe", "random" };

    /**
     * Color names; index N corresponds to index N of {@link #colorHexValues}.
     */
    String[] colorNames = {
        /*   0 */ "aqua", "aquamarine", "auto", "black", "blue", "blue-gray", "blueviolet",
        "brown", "brightgreen", "cadctblue", "cornflowerblue", "chartreuse", "dodgerblue",
        "darkblue", "darkcyan", "darkred", "darkgray", "darkgreen", "darkmagenta",
        "darkseagreen", "darkolivegreen", "darkred", "darkteal", "darkturquoise",
        "darkyellow", "darkslategray", "darkslateblue", "darkviolet", "deepskyblue",
        "dimgray", "fuchsia", "gold", "gray", "gray-25%", "gray-40%", "gray-50%", "gray-80%",
        "green", "greenyellow", "indigo", "lavender", "lawngreen", "lightblue", "lightorange",
        "lightgreen", "lightseagreen", "lightskyblue", "lightslategray", "lightyellow",
        "lightturquoise", "lime", "limegreen", "maroon", "midnightblue", "mediumblue",
        "mediumaquamarine", "mediumpurple", "mediumseagreen", "mediumspringgreen",
        "mediumturquoise", "mediumslateblue", "navy", "olive", "olivegreen", "orange",
        "paleblue", "palegreen", "paleturquoise", "purple", "pink", "plum", "red", "rose",
        "royalblue", "seagreen", "springgreen", "sienna", "silver", "skyblue", "slateblue",
        "slategray", "steelblue", "tan", "teal", "turquoise", "violet", "white", "yellow",
        "yellowgreen", "deeppink", "darkorchid", "crimson", "khaki", "salmon", "magenta",
        "lightgrey"
    };

    /**
     * Hex values ({@code #RRGGBB}) parallel to {@link #colorNames}.
     */
    String[] colorHexValues = {
        /*   0 */ "#00FFFF", "#7CFC00", "#000000", "#000000", "#0000FF", "#666699", "#8A2BE2",
        "#A52A2A", "#00FF00", "#5F9EA0", "#6495ED", "#7FFF00", "#1E90FF", "#00008B", "#008B8B",
        "#8B0000", "#A9A9A9", "#006400", "#8B008B", "#8FBC8B", "#6495ED", "#800000", "#003366",
        "#00CED1", "#808000", "#2F4F4F", "#433D8B", "#9400D3", "#00BFFF", "#696969", "#FF00FF",
        "#FFCC00", "#808080", "#C0C0C0", "#969696", "#808080", "#333333", "#008000", "#ADFF2F",
        "#4B0082", "#CC99FF", "#7CFC00", "#ADD8E6", "#FF9900", "#90EE90", "#20B2AA", "#87CEFA",
        "#778899", "#FFFFE0", "#CCFFFF", "#00ff00", "#32CD32", "#800000", "#191970", "#0000CD",
        "#66CDAA", "#9370DB", "#3CB371", "#00FA9A", "#48D1CC", "#7B68EE", "#000080", "#808000",
        "#333300", "#FF6600", "#99CCFF", "#98FB98", "#AFEEEE", "#800080", "#FF00FF", "#993366",
        "#FF0000", "#FF99CC", "#4169E1", "#2E6B57", "#00FF7F", "#A0522D", "#C0C0C0", "#87CEEB",
        "#6A5ACD", "#708090", "#4682B4", "#FFCC99", "#008080", "#40E0D0", "#800080", "#FFFFFF",
        "#FFFF00", "#9ACD32", "#FF1493", "#9932CC", "#DC143C", "#F0E68C", "#FA8072", "#FF00FF",
        "#D3D3D3"
    };

    /**
     * Slide placeholder kinds.
     */
    String[] placeholderTypes = { "", "", "", "", "", "", "dateTime", "slideNumber", "footer",
        "header", "", "slideImage", "", "title", "body", "centerTitle", "subTitle",
        "verticalTitle", "verticalBody", "object", "graph", "table", "clipart", "orgchart",
        "media" };

    /**
     * Connector shape styles.
     */
    String[] connectorTypes = { "rightAngle", "oneSegment", "twoSegment", "threeSegment" };

    /** Horizontal-alignment vocabulary. */
    String[] horizontalAlignments = { "Left", "Center", "Right", "Justify", "Distributed" };

    /** Vertical-alignment vocabulary. */
    String[] verticalAlignments = { "Top", "Center", "Bottom", "Justify", "Distributed" };

    /** Dashed-line patterns. */
    String[] dashStyles = { "NONE", "Solid", "Dash", "Dot", "DashDot", "DashDotDot", "Grey50",
        "Grey75", "Grey25" };

    /**
     * Line widths, indexed 0..4.
     */
    String[] lineWidths = { "", "Hairline", "Narrow", "Medium", "Wide" };

    /** Arrowhead patterns. */
    String[] arrowheadTypes = { "", "Circle", "Square", "Triangle", "Diamond", "X" };

    /** Chart trendline kinds. */
    String[] trendlineTypes = { "Polynomial", "Exponential", "Logarithmic", "Power",
        "MovingAverage", "Linear" };

    /** Text alignment values. */
    String[] textAlignmentValues = { "stretch-justify", "center", "left", "right", "justify",
        "letter-justify" };

    /** Text underline styles. */
    String[] underlineStyles = { "none", "words", "single", "double", "thick", "dotted",
        "dotted-heavy", "dash", "dashed-heavy", "dash-long", "dash-long-heavy", "dot-dash",
        "dash-dot-heavy", "dot-dot-dash", "dash-dot-dot-heavy", "wave", "wavy-heavy",
        "wavy-double" };

    /** The single line-break character. */
    char[] lineBreakChars = { '\n' };

    /** Preset slide-transition names. */
    String[] presetTransitions = { "cut", "fly", "blinds", "zoom", "checker", "crawl",
        "dissolve", "flash", "peek", "randomBar", "spiral", "splitIn", "splitOut", "stretch",
        "strips", "rotate", "wipe", "zoomFly", "random" };

    /** Compound line-style tokens. */
    String[] compoundLineStyles = { "single", "dot", "dashedSmall", "dash", "dotDash",
        "dashDotDot", "double", "triple", "thinThickSmall", "thickThinSmall",
        "thickBetweenThinSmall", "thinThick", "thickThin", "thickBetweenThin", "thinThickLarge",
        "thickThinLarge", "thickBetweenThinLarge", "wave", "doubleWave", "dashDotStroked",
        "threeDEmboss", "threeDEngrave", "thickThinLarge", "thinThickLarge" };

    /** Sound-clip file names (20 entries). */
    String[] soundNames = { "[No Sound]", "[Stop Previous Sound]", "Ding.wav", "Explosion.wav",
        "Drumroll.wav", "CashRegister.wav", "Chime.wav", "Laser.wav", "ClangingMetal.wav",
        "Caution.wav", "MetalPress.wav", "Ding2.wav", "Horn.wav", "Horn2.wav", "Horn3.wav",
        "Bubble.wav", "Gun.wav", "ScreechingBreaks.wav", "Applause.wav", "Camera.wav" };

    /** Art picture names. */
    String[] clipartNames = { "apples", "maple-muffins", "cake-slice", "candy-corn",
        "ice-cream-cones", "champagne-bottle", "party-glass", "christmas-tree", "trees",
        "palms-color", "balloons-3-colors", "balloons-hot-air", "party-favor",
        "confetti-streamers", "hearts", "heart-balloon", "stars-3d", "stars-shadowed", "stars",
        "sun", "earth-2", "earth-1", "people-hats", "sombrero", "pencils", "packages",
        "clocks", "firecrackers", "rings", "map-pins", "confetti", "creatures-butterfly",
        "creatures-lady-bug", "creatures-fish", "birds-flight", "scared-cat", "bats",
        "flowers-roses", "flowers-red-rose", "poinsettias", "holly", "flowers-tiny",
        "flowers-pansy", "flowers-modern-2", "flowers-modern-1", "white-flowers", "vine",
        "flowers-daisies", "flowers-block-print", "deco-arch-color", "fans", "film",
        "lightning-1", "compass", "double-d", "classical-wave", "shadowed-squares",
        "twisted-lines-1", "waveline", "quadrants", "checked-bar-color", "swirligig",
        "push-pin-note-1", "push-pin-note-2", "pumpkin-1", "eggs-black", "cup", "heart-gray",
        "gingerbread-man", "baby-pacifier", "baby-rattle", "cabins", "house-funky",
        "stars-black", "snowflakes", "snowflake-fancy", "skyrocket", "seattle", "music-notes",
        "palms-black", "maple-leaf", "paper-clips", "shorebird-tracks", "people",
        "people-waving", "eclipsing-squares-2", "hypnotic", "diamonds-gray", "deco-arch",
        "deco-blocks", "circles-lines", "papyrus", "woodwork", "weaving-braid",
        "weaving-ribbon", "weaving-angles", "arched-scallops", "safari", "celtic-knotwork",
        "crazy-maze", "eclipsing-squares-1", "birds", "flowers-teacup", "northwest",
        "southwest", "tribal-6", "tribal-4", "tribal-3", "tribal-2", "tribal-5",
        "x-illusions", "zany-triangles", "pyramids", "pyramids-above", "confetti-grays",
        "confetti-outline", "confetti-white", "mosaic", "lightning-2", "heebie-jeebies",
        "light-bulb", "gradient", "triangle-party", "twisted-lines-2", "moons", "ovals",
        "double-diamonds", "chain-link", "triangles", "tribal-1", "marquee-toothed",
        "sharks-teeth", "sawtooth", "sawtooth-gray", "postage-stamp", "weaving-strips",
        "zig-zag", "cross-stitch", "gems", "circles-rectangles", "corner-triangles",
        "creatures-insects", "zig-zag-stitch", "checkered", "checked-bar-black", "marquee",
        "basic-white-dots", "basic-wide-midline", "basic-wide-outline", "basic-wide-inline",
        "basic-thin-lines", "basic-white-dashes", "basic-white-squares", "basic-black-squares",
        "basic-black-dashes", "basic-black-dots", "stars-top", "certificate-banner", "handmade-1",
        "handmade-2", "torn-paper", "torn-paper-black", "coupon-cutout-dashes",
        "coupon-cutout-dots" };

    /** 36-byte default record, built once when the interface is initialised. */
    byte[] defaultBytes = createDefaultBytes();

    /** Theme color hex codes (RRGGBB). */
    String[] themeColorCodes = { "B1BDE5", "A9C8FF", "FFABAB", "DDFFAB", "CEB6F2", "ADE8FF",
        "FFD6C1", "A8A59C", "2A5890", "952A27", "6F8E32", "583D79", "258099", "C2661A" };

    /** Theme color scheme tokens. */
    String[] schemeColorRefs = { "tx2", "accent1", "accent2", "accent3",
        "accent4", "accent5", "accent6" };

    /** Background color scheme tokens (bg2 as the first entry). */
    String[] backgroundSchemeColorRefs = { "bg2", "accent1", "accent2", "accent3",
        "accent4", "accent5", "accent6" };

    /**
     * A static interface method is not inherited by implementing classes, so callers must write
     * OfficeConstants.createDefaultBytes(). Each call returns a fresh array, while defaultBytes
     * holds the single instance built at interface initialisation and shared by all readers.
     */
    static byte[] createDefaultBytes() {
        // Java zero-fills a new byte array, so only the positions assigned below are nonzero.
        byte[] bs = new byte[36];
        // As a byte, -1 has all bits set, which reads as 255 when treated as unsigned; bytes 0 to
        // 3 all receive it.
        bs[0] = -1;
        bs[1] = -1;
        bs[2] = -1;
        bs[3] = -1;
        // The char constant fits in a byte, so the compiler narrows it without an explicit cast.
        bs[4] = 'e';
        // Bytes 5 to 7 stay zero before this position, and bytes 9 to 35 stay zero after it.
        bs[8] = 20;
        // The caller owns the returned array, so changing it leaves defaultBytes untouched.
        return bs;
    }
}
