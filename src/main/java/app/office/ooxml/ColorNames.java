package app.office.ooxml;

/**
 * The value names of the Office Open XML formats that the readers and writers index by the
 * program's own codes. A table lists the names of one schema enumeration in the order of the
 * codes that index it: where the program's codes follow the schema, the schema's order; where they
 * follow the binary formats' codes, that order (said at the table).
 */
public final class ColorNames {

    private ColorNames() {
    }

    // ---------------------------------------------------------------- booleans

    /** The OOXML boolean values: index 0 false, 1 true. */
    public static final String[] BOOL_VALUES = { "0", "1" };

    // ---------------------------------------------------------------- DrawingML text

    /** a:pPr algn (ST_TextAlignType): left, centre, right, justified, ... */
    public static final String[] ALIGN_TYPES = { "l", "ctr", "r", "just", "justLow", "dist", "thaiDist" };

    /** a:pPr fontAlgn (ST_TextFontAlignType). */
    public static final String[] fontAlignNames = { "auto", "t", "ctr", "base", "b" };

    /** a:bodyPr anchor (ST_TextAnchoringType): top, centre, bottom, justified, distributed. */
    public static final String[] ANCHOR_TYPES = { "t", "ctr", "b", "just", "dist" };

    /** a:bodyPr vert (ST_TextVerticalType). */
    public static final String[] VERT_TYPES = { "horz", "vert", "vert270", "wordArtVert", "eaVert", "mongolianVert",
            "wordArtVertRtl" };

    /** a:bodyPr wrap (ST_TextWrappingType). */
    public static final String[] WRAP_TYPES = { "none", "square" };

    /** a:rPr cap (ST_TextCapsType). */
    public static final String[] CAP_TYPES = { "none", "small", "all" };

    /** a:rPr strike (ST_TextStrikeType). */
    public static final String[] STRIKE_TYPES = { "noStrike", "sngStrike", "dblStrike" };

    /** a:rPr u (ST_TextUnderlineType), the order of the program's underline types (2 single). */
    public static final String[] UNDERLINE_TYPES = { "none", "words", "sng", "dbl", "heavy", "dotted", "dottedHeavy",
            "dash", "dashHeavy", "dashLong", "dashLongHeavy", "dotDash", "dotDashHeavy", "dotDotDash",
            "dotDotDashHeavy", "wavy", "wavyHeavy", "wavyDbl" };

    /** w:u val (ST_Underline) in the order of the program's underline types, as UNDERLINE_TYPES. */
    public static final String[] UNDERLINE_STYLES = { "none", "words", "single", "double", "thick", "dotted",
            "dottedHeavy", "dash", "dashedHeavy", "dashLong", "dashLongHeavy", "dotDash", "dashDotHeavy",
            "dotDotDash", "dashDotDotHeavy", "wave", "wavyHeavy", "wavyDouble" };

    /** a:buAutoNum type (ST_TextAutonumberScheme). */
    public static final String[] FORMAT_NAMES = { "alphaLcParenBoth", "alphaUcParenBoth", "alphaLcParenR",
            "alphaUcParenR", "alphaLcPeriod", "alphaUcPeriod", "arabicParenBoth", "arabicParenR", "arabicPeriod",
            "arabicPlain", "romanLcParenBoth", "romanUcParenBoth", "romanLcParenR", "romanUcParenR", "romanLcPeriod",
            "romanUcPeriod", "circleNumDbPlain", "circleNumWdBlackPlain", "circleNumWdWhitePlain", "arabicDbPeriod",
            "arabicDbPlain", "ea1ChsPeriod", "ea1ChsPlain", "ea1ChtPeriod", "ea1ChtPlain", "ea1JpnChsDbPeriod",
            "ea1JpnKorPlain", "ea1JpnKorPeriod", "arabic1Minus", "arabic2Minus", "hebrew2Minus", "thaiAlphaPeriod",
            "thaiAlphaParenR", "thaiAlphaParenBoth", "thaiNumPeriod", "thaiNumParenR", "thaiNumParenBoth",
            "hindiAlphaPeriod", "hindiNumPeriod", "hindiNumParenR", "hindiAlpha1Period" };

    /** a:prstTxWarp prst (ST_TextShapeType) for the program's WordArt shapes 1, 2, ... */
    public static final String[] presetNames = { "textPlain", "textStop", "textTriangle", "textTriangleInverted",
            "textChevron", "textChevronInverted", "textRingInside", "textRingOutside", "textArchUp", "textArchDown",
            "textCircle", "textButton", "textArchUpPour", "textArchDownPour", "textCirclePour", "textButtonPour",
            "textCurveUp", "textCurveDown", "textCanUp", "textCanDown", "textWave1", "textWave2", "textDoubleWave1",
            "textWave4", "textInflate", "textDeflate", "textInflateBottom", "textDeflateBottom", "textInflateTop",
            "textDeflateTop", "textDeflateInflate", "textDeflateInflateDeflate", "textFadeRight", "textFadeLeft",
            "textFadeUp", "textFadeDown", "textSlantUp", "textSlantDown", "textCascadeUp", "textCascadeDown" };

    /** p:ph type (ST_PlaceholderType). */
    public static final String[] placeholderTypes = { "title", "body", "ctrTitle", "subTitle", "dt", "sldNum", "ftr",
            "hdr", "obj", "chart", "tbl", "clipArt", "dgm", "media", "sldImg", "pic" };

    /** a:camera prst (ST_PresetCameraType): the legacy perspective views, by position. */
    public static final String[] cameraPresetNames = { "legacyPerspectiveTopLeft", "legacyPerspectiveTop",
            "legacyPerspectiveTopRight", "legacyPerspectiveLeft", "legacyPerspectiveFront",
            "legacyPerspectiveRight", "legacyPerspectiveBottomLeft", "legacyPerspectiveBottom",
            "legacyPerspectiveBottomRight" };

    /** a:camera prst (ST_PresetCameraType): the legacy oblique views, by position. */
    public static final String[] cameraPresetNamesAlt = { "legacyObliqueTopLeft", "legacyObliqueTop",
            "legacyObliqueTopRight", "legacyObliqueLeft", "legacyObliqueFront", "legacyObliqueRight",
            "legacyObliqueBottomLeft", "legacyObliqueBottom", "legacyObliqueBottomRight" };

    // ---------------------------------------------------------------- DrawingML lines and fills

    /** a:prstDash val (ST_PresetLineDashVal). */
    public static final String[] DASH_TYPES = { "solid", "dot", "dash", "lgDash", "dashDot", "lgDashDot",
            "lgDashDotDot", "sysDash", "sysDot", "sysDashDot", "sysDashDotDot" };

    /** a:prstDash val for the chart line types 1 to 5 (dash, dot, dash-dot, dash-dot-dot, dotted). */
    public static final String[] dashStyles = { "dash", "dot", "dashDot", "lgDashDotDot", "sysDot" };

    /** a:ln cmpd (ST_CompoundLine). */
    public static final String[] COMPOUND_LINE_TYPES = { "sng", "dbl", "thickThin", "thinThick", "tri" };

    /** a:ln w of the chart lines, in EMU: thin (0.75pt) and default (1pt). */
    public static final String[] LINE_WIDTHS = { "9525", "12700" };

    /**
     * prstGeom prst (ST_ShapeType) by the program's shape types, the drawing shape types of the
     * binary formats: 1 rect, 20 the straight line, 32 to 40 the connectors, 41 to 52 the line
     * callouts, 136 to 175 the WordArt shapes. Null where a type has no preset of its own.
     */
    public static final String[] shapePresets = { null, "rect", "roundRect", "ellipse", "diamond", "triangle",
            "rtTriangle", "parallelogram", "trapezoid", "hexagon", "octagon", "plus", "star5", "rightArrow", null,
            "homePlate", "cube", null, null, "arc", "line", "plaque", "can", "donut", null, null, null, null, null,
            null, null, null, "straightConnector1", "bentConnector2", "bentConnector3", "bentConnector4",
            "bentConnector5", "curvedConnector2", "curvedConnector3", "curvedConnector4", "curvedConnector5",
            "callout1", "callout2", "callout3", "accentCallout1", "accentCallout2", "accentCallout3",
            "borderCallout1", "borderCallout2", "borderCallout3", "accentBorderCallout1", "accentBorderCallout2",
            "accentBorderCallout3", "ribbon", "ribbon2", "chevron", "pentagon", "noSmoking", "star8", "star16",
            "star32", "wedgeRectCallout", "wedgeRoundRectCallout", "wedgeEllipseCallout", "wave", "foldedCorner",
            "leftArrow", "downArrow", "upArrow", "leftRightArrow", "upDownArrow", "irregularSeal1",
            "irregularSeal2", "lightningBolt", "heart", null, "quadArrow", "leftArrowCallout", "rightArrowCallout",
            "upArrowCallout", "downArrowCallout", "leftRightArrowCallout", "upDownArrowCallout",
            "quadArrowCallout", "bevel", "leftBracket", "rightBracket", "leftBrace", "rightBrace", "leftUpArrow",
            "bentUpArrow", "bentArrow", "star24", "stripedRightArrow", "notchedRightArrow", "blockArc",
            "smileyFace", "verticalScroll", "horizontalScroll", "circularArrow", null, "uturnArrow",
            "curvedRightArrow", "curvedLeftArrow", "curvedUpArrow", "curvedDownArrow", "cloudCallout",
            "ellipseRibbon", "ellipseRibbon2", "flowChartProcess", "flowChartDecision", "flowChartInputOutput",
            "flowChartPredefinedProcess", "flowChartInternalStorage", "flowChartDocument",
            "flowChartMultidocument", "flowChartTerminator", "flowChartPreparation", "flowChartManualInput",
            "flowChartManualOperation", "flowChartConnector", "flowChartPunchedCard", "flowChartPunchedTape",
            "flowChartSummingJunction", "flowChartOr", "flowChartCollate", "flowChartSort", "flowChartExtract",
            "flowChartMerge", "flowChartOfflineStorage", "flowChartOnlineStorage", "flowChartMagneticTape",
            "flowChartMagneticDisk", "flowChartMagneticDrum", "flowChartDisplay", "flowChartDelay", "textPlain",
            "textStop", "textTriangle", "textTriangleInverted", "textChevron", "textChevronInverted",
            "textRingInside", "textRingOutside", "textArchUp", "textArchDown", "textCircle", "textButton",
            "textArchUpPour", "textArchDownPour", "textCirclePour", "textButtonPour", "textCurveUp",
            "textCurveDown", "textCascadeUp", "textCascadeDown", "textWave1", "textWave2", "textDoubleWave1",
            "textWave4", "textInflate", "textDeflate", "textInflateBottom", "textDeflateBottom", "textInflateTop",
            "textDeflateTop", "textDeflateInflate", "textDeflateInflateDeflate", "textFadeRight", "textFadeLeft",
            "textFadeUp", "textFadeDown", "textSlantUp", "textSlantDown", "textCanUp", "textCanDown",
            "flowChartAlternateProcess", "flowChartOffpageConnector", null, null, null, null, "leftRightUpArrow",
            "sun", "moon", "bracketPair", "bracePair", "star4", "doubleWave", "actionButtonBlank",
            "actionButtonHome", "actionButtonHelp", "actionButtonInformation", "actionButtonForwardNext",
            "actionButtonBackPrevious", "actionButtonEnd", "actionButtonBeginning", "actionButtonReturn",
            "actionButtonDocument", "actionButtonSound", "actionButtonMovie" };

    /** a:pattFill prst (ST_PresetPatternVal). */
    public static final String[] patternPresets = { "pct5", "pct10", "pct20", "pct25", "pct30", "pct40", "pct50",
            "pct60", "pct70", "pct75", "pct80", "pct90", "horz", "vert", "ltHorz", "ltVert", "dkHorz", "dkVert",
            "narHorz", "narVert", "dashHorz", "dashVert", "cross", "dnDiag", "upDiag", "ltDnDiag", "ltUpDiag",
            "dkDnDiag", "dkUpDiag", "wdDnDiag", "wdUpDiag", "dashDnDiag", "dashUpDiag", "diagCross", "smCheck",
            "lgCheck", "smGrid", "lgGrid", "dotGrid", "smConfetti", "lgConfetti", "horzBrick", "diagBrick",
            "solidDmnd", "openDmnd", "dotDmnd", "plaid", "sphere", "weave", "divot", "shingle", "wave", "trellis",
            "zigZag" };

    /** The VML border types (w10:bordertop type). */
    public static final String[] styleNames = { "none", "single", "thick", "double", "hairline", "dot", "dash",
            "dotDash", "dashDotDot", "triple", "thinThickSmall", "thickThinSmall", "thickBetweenThinSmall",
            "thinThick", "thickThin", "thickBetweenThin", "thinThickLarge", "thickThinLarge",
            "thickBetweenThinLarge", "wave", "doubleWave", "dashedSmall", "dashDotStroked", "threeDEmboss",
            "threeDEngrave", "HTMLOutset", "HTMLInset" };

    // ---------------------------------------------------------------- SpreadsheetML

    /** patternFill patternType (ST_PatternType). */
    public static final String[] patternTypes = { "none", "solid", "mediumGray", "darkGray", "lightGray",
            "darkHorizontal", "darkVertical", "darkDown", "darkUp", "darkGrid", "darkTrellis", "lightHorizontal",
            "lightVertical", "lightDown", "lightUp", "lightGrid", "lightTrellis", "gray125", "gray0625" };

    /** patternFill patternType for the program's pattern fills, solid first (no "none"). */
    public static final String[] PATTERN_TYPES = { "solid", "mediumGray", "darkGray", "lightGray", "darkHorizontal",
            "darkVertical", "darkDown", "darkUp", "darkGrid", "darkTrellis", "lightHorizontal", "lightVertical",
            "lightDown", "lightUp", "lightGrid", "lightTrellis", "gray125", "gray0625" };

    /**
     * The comparison operators of conditional formats, data validations and custom filters, in
     * the order of the binary formats' codes (0 between ... 7 less than or equal).
     */
    public static final String[] OPERATOR_NAMES = { "between", "notBetween", "equal", "notEqual", "greaterThan",
            "lessThan", "greaterThanOrEqual", "lessThanOrEqual" };

    /** dataValidation type (ST_DataValidationType). */
    public static final String[] validationTypes = { "none", "whole", "decimal", "list", "date", "time",
            "textLength", "custom" };

    /** dataValidation errorStyle (ST_DataValidationErrorStyle). */
    public static final String[] errorStyles = { "stop", "warning", "information" };

    // ---------------------------------------------------------------- charts

    /** c:axId values of the axes: primary category, primary value, secondary ones, series axis. */
    public static final String[] axisIds = { "50000001", "50000002", "50000003", "50000004", "50000005" };

    /** c:baseTimeUnit and the major and minor time units (ST_TimeUnit). */
    public static final String[] timeUnits = { "days", "months", "years" };

    /** c:builtInUnit (ST_BuiltInUnit). */
    public static final String[] BUILT_IN_UNITS = { "hundreds", "thousands", "tenThousands", "hundredThousands",
            "millions", "tenMillions", "hundredMillions", "billions", "trillions" };

    /** c:builtInUnit for the program's display units 1 to 9 (0 is no display unit). */
    public static final String[] builtInUnits = { "", "hundreds", "thousands", "tenThousands", "hundredThousands",
            "millions", "tenMillions", "hundredMillions", "billions", "trillions" };

    /**
     * c:grouping for the column and bar chart sub types: 0 to 2 columns and 3 to 5 bars
     * (clustered, stacked, 100% stacked), 6 the 3-D column.
     */
    public static final String[] GROUPINGS = { "clustered", "stacked", "percentStacked", "clustered", "stacked",
            "percentStacked", "standard" };

    /** c:symbol for the program's marker types, in the binary formats' order (0 none). */
    public static final String[] MARKER_SYMBOLS = { "none", "square", "diamond", "triangle", "x", "star", "dot",
            "dash", "circle", "plus", "auto" };

    /** c:trendlineType (ST_TrendlineType). */
    public static final String[] TRENDLINE_TYPES = { "exp", "linear", "log", "movingAvg", "poly", "power" };

    /** c:dispBlanksAs (ST_DispBlanksAs). */
    public static final String[] BLANK_DISPLAY_TYPES = { "span", "gap", "zero" };

    /** c:legendPos (ST_LegendPos). */
    public static final String[] LEGEND_POSITIONS = { "b", "tr", "l", "r", "t" };

    /** c:majorTickMark and c:minorTickMark (ST_TickMark). */
    public static final String[] TICK_MARKS = { "cross", "in", "none", "out" };

    /** c:tickLblPos (ST_TickLblPos). */
    public static final String[] TICK_LABEL_POSITIONS = { "high", "low", "nextTo", "none" };

    /** c:splitType in the binary formats' order: position, value, percent, custom, automatic. */
    public static final String[] splitTypeNames = { "pos", "val", "percent", "cust", "auto" };

    // ---------------------------------------------------------------- PresentationML

    /** p:sldSz type (ST_SlideSizeType). */
    public static final String[] slideSizeTypes = { "screen4x3", "letter", "A4", "35mm", "overhead", "banner",
            "custom", "ledger", "A3", "B4ISO", "B5ISO", "B4JIS", "B5JIS", "hagakiCard", "screen16x9",
            "screen16x10" };

    /** p:viewPr lastView (ST_ViewType). */
    public static final String[] viewNames = { "sldView", "sldMasterView", "notesView", "handoutView",
            "notesMasterView", "outlineView", "sldSorterView", "sldThumbnailView" };

    // ---------------------------------------------------------------- SmartArt

    /** dgm:alg type (ST_AlgorithmType). */
    public static final String[] typeNames = { "composite", "conn", "cycle", "hierChild", "hierRoot", "pyra", "lin",
            "sp", "tx", "snake" };

    /** dgm:pt type (ST_PtType). */
    public static final String[] pointTypes = { "node", "asst", "doc", "pres", "parTrans", "sibTrans" };

    /** dgm:cxn type (ST_CxnType). */
    public static final String[] cxnTypes = { "parOf", "presOf", "presParOf", "unknownRelationship" };

    // ---------------------------------------------------------------- WordprocessingML

    /** w:vertAnchor, w:horzAnchor, w:framePr vAnchor and hAnchor (ST_VAnchor, ST_HAnchor). */
    public static final String[] ANCHOR_VALUES = { "text", "margin", "page" };

    /** w:framePr xAlign, w:tblpPr tblpXSpec, m:mcJc (ST_XAlign). */
    public static final String[] FRAME_X_ALIGNS = { "left", "center", "right", "inside", "outside" };

    /** w:framePr yAlign, w:tblpPr tblpYSpec (ST_YAlign). */
    public static final String[] FRAME_Y_ALIGNS = { "inline", "top", "center", "bottom", "inside", "outside" };

    /** w:jc in the binary formats' order of paragraph alignments (0 left ... 4 distributed). */
    public static final String[] JUSTIFICATIONS = { "left", "center", "right", "both", "distribute",
            "mediumKashida", "numTab", "highKashida", "lowKashida", "thaiDistribute" };

    /** w:textAlignment (ST_TextAlignment). */
    public static final String[] TEXT_ALIGNMENTS = { "top", "center", "baseline", "bottom", "auto" };

    /** w:textDirection (ST_TextDirection). */
    public static final String[] TEXT_DIRECTIONS = { "lrTb", "tbRl", "btLr", "lrTbV", "tbRlV", "tbLrV" };

    /** w:vAlign (ST_VerticalJc). */
    public static final String[] VERTICAL_ALIGNMENTS = { "top", "center", "both", "bottom" };

    /** w:type of a section (ST_SectionMark); 0, the next page, is the default. */
    public static final String[] SECTION_TYPES = { "nextPage", "nextColumn", "continuous", "evenPage", "oddPage" };

    /** w:headerReference and w:footerReference type (ST_HdrFtr). */
    public static final String[] HEADER_FOOTER_TYPES = { "even", "default", "first" };

    /** w:docGrid type (ST_DocGrid). */
    public static final String[] DOC_GRID_TYPES = { "default", "lines", "linesAndChars", "snapToChars" };

    /** w:highlight in the order of the binary formats' colour indexes (0 none ... 16 light grey). */
    public static final String[] highlightNames = { "none", "black", "blue", "cyan", "green", "magenta", "red",
            "yellow", "white", "darkBlue", "darkCyan", "darkGreen", "darkMagenta", "darkRed", "darkYellow",
            "darkGray", "lightGray" };

    /** w:suff (ST_LevelSuffix). */
    public static final String[] SUFFIXES = { "tab", "space", "nothing" };

    /** w:tab val in the binary formats' order of tab alignments (0 left ... 4 bar). */
    public static final String[] tabAlignNames = { "left", "center", "right", "decimal", "bar" };

    /** w:tab val names that have no word of their own in the tab reader: the decimal tab. */
    public static final String[] TAB_TYPES = { "decimal" };

    /** w:tab leader (ST_TabTlc). */
    public static final String[] tabLeaderNames = { "none", "dot", "hyphen", "underscore", "heavy", "middleDot" };

    /** w:br clear (ST_BrClear). */
    public static final String[] breakClearTypes = { "none", "left", "right", "all" };

    /**
     * w:val of a border (ST_Border) for the program's border styles 0 to 23, the order of its
     * border style lists (single, dotted, small-gap dashes, dashes, ...); outset and inset are
     * the last two. "none" and "nil" have no style of their own.
     */
    public static final String[] BORDER_STYLES = { "single", "dotted", "dashSmallGap", "dashed", "dotDash",
            "dotDotDash", "double", "triple", "thinThickSmallGap", "thickThinSmallGap", "thinThickThinSmallGap",
            "thinThickMediumGap", "thickThinMediumGap", "thinThickThinMediumGap", "thinThickLargeGap",
            "thickThinLargeGap", "thinThickThinLargeGap", "wave", "doubleWave", "dashDotStroked", "threeDEmboss",
            "threeDEngrave", "outset", "inset" };

    /**
     * w:val of a page border (ST_Border) for the program's art borders 64 to 227, at the style
     * less 64: the order of the art pictures of the HTML export (apples, maple muffins, ...).
     */
    public static final String[] artBorderNames = { "apples", "mapleMuffins", "cakeSlice", "candyCorn",
            "iceCreamCones", "champagneBottle", "partyGlass", "christmasTree", "trees", "palmsColor",
            "balloons3Colors", "balloonsHotAir", "partyFavor",
            "confettiStreamers", "hearts", "heartBalloon", "stars3d", "starsShadowed", "stars", "sun", "earth2",
            "earth1", "peopleHats", "sombrero", "pencils", "packages", "clocks", "firecrackers", "rings", "mapPins",
            "confetti", "creaturesButterfly", "creaturesLadyBug", "creaturesFish", "birdsFlight", "scaredCat",
            "bats", "flowersRoses", "flowersRedRose", "poinsettias", "holly", "flowersTiny", "flowersPansy",
            "flowersModern2", "flowersModern1", "whiteFlowers", "vine", "flowersDaisies", "flowersBlockPrint",
            "decoArchColor", "fans", "film", "lightning1", "compass", "doubleD", "classicalWave", "shadowedSquares",
            "twistedLines1", "waveline", "quadrants", "checkedBarColor", "swirligig", "pushPinNote1", "pushPinNote2",
            "pumpkin1", "eggsBlack", "cup", "heartGray", "gingerbreadMan", "babyPacifier", "babyRattle", "cabins",
            "houseFunky", "starsBlack", "snowflakes", "snowflakeFancy", "skyrocket", "seattle", "musicNotes",
            "palmsBlack", "mapleLeaf", "paperClips", "shorebirdTracks", "people", "peopleWaving",
            "eclipsingSquares2", "hypnotic", "diamondsGray", "decoArch", "decoBlocks", "circlesLines", "papyrus",
            "woodwork", "weavingBraid", "weavingRibbon", "weavingAngles", "archedScallops", "safari",
            "celticKnotwork", "crazyMaze", "eclipsingSquares1", "birds", "flowersTeacup", "northwest", "southwest",
            "tribal6", "tribal4", "tribal3", "tribal2", "tribal5", "xIllusions", "zanyTriangles", "pyramids",
            "pyramidsAbove", "confettiGrays", "confettiOutline", "confettiWhite", "mosaic", "lightning2",
            "heebieJeebies", "lightBulb", "gradient", "triangleParty", "twistedLines2", "moons", "ovals",
            "doubleDiamonds", "chainLink", "triangles", "tribal1", "marqueeToothed", "sharksTeeth", "sawtooth",
            "sawtoothGray", "postageStamp", "weavingStrips", "zigZag", "crossStitch", "gems", "circlesRectangles",
            "cornerTriangles", "creaturesInsects", "zigZagStitch", "checkered", "checkedBarBlack", "marquee",
            "basicWhiteDots", "basicWideMidline", "basicWideOutline", "basicWideInline", "basicThinLines",
            "basicWhiteDashes", "basicWhiteSquares", "basicBlackSquares", "basicBlackDashes", "basicBlackDots",
            "starsTop", "certificateBanner", "handmade1", "handmade2", "tornPaper", "tornPaperBlack",
            "couponCutoutDashes", "couponCutoutDots" };

    /** w:pgNumType chapSep (ST_ChapterSep). */
    public static final String[] CHAPTER_SEPARATORS = { "hyphen", "period", "colon", "emDash", "enDash" };

    /** w:numFmt val (ST_NumberFormat), in the order of the binary formats' number format codes. */
    public static final String[] NUMBER_FORMATS = { "decimal", "upperRoman", "lowerRoman", "upperLetter",
            "lowerLetter", "ordinal", "cardinalText", "ordinalText", "hex", "chicago", "ideographDigital",
            "japaneseCounting", "aiueo", "iroha", "decimalFullWidth", "decimalHalfWidth", "japaneseLegal",
            "japaneseDigitalTenThousand", "decimalEnclosedCircle", "decimalFullWidth2", "aiueoFullWidth",
            "irohaFullWidth", "decimalZero", "bullet", "ganada", "chosung", "decimalEnclosedFullstop",
            "decimalEnclosedParen", "decimalEnclosedCircleChinese", "ideographEnclosedCircle",
            "ideographTraditional", "ideographZodiac", "ideographZodiacTraditional", "taiwaneseCounting",
            "ideographLegalTraditional", "taiwaneseCountingThousand", "taiwaneseDigital", "chineseCounting",
            "chineseLegalSimplified", "chineseCountingThousand", "koreanDigital", "koreanCounting", "koreanLegal",
            "koreanDigital2", "vietnameseCounting", "russianLower", "russianUpper", "none", "numberInDash", "hebrew1",
            "hebrew2", "arabicAlpha", "arabicAbjad", "hindiVowels", "hindiConsonants", "hindiNumbers",
            "hindiCounting", "thaiLetters", "thaiNumbers", "thaiCounting" };

    /**
     * The settings of book folds and mirrored pages for the program's page flow types 1 to 4 (0,
     * the normal flow, has no element).
     */
    public static final String[] BOOK_FOLD_NAMES = { "", "mirrorMargins", "printTwoOnOne", "bookFoldPrinting",
            "bookFoldRevPrinting" };

    // ---------------------------------------------------------------- Office MathML

    /** m:brkBin (ST_BreakBin). */
    public static final String[] BREAK_BIN_NAMES = { "before", "after", "repeat" };

    /** m:brkBinSub (ST_BreakBinSub). */
    public static final String[] BREAK_BIN_SUB_NAMES = { "--", "-+", "+-" };

    /** m:defJc and m:jc (ST_Jc of math); 3, centred as a group, is the default. */
    public static final String[] DEF_JC_NAMES = { "left", "right", "center", "centerGroup" };

    /** m:type of a fraction for the program's types 1 to 3 (0, the bar, is the default). */
    public static final String[] fractionTypes = { "skw", "lin", "noBar" };

    /** m:scr for the program's scripts 1 to 5 (0, roman, is the default). */
    public static final String[] scriptNames = { "script", "fraktur", "double-struck", "sans-serif", "monospace" };

    // ---------------------------------------------------------------- document properties

    /** The vt: element names of date values. */
    public static final String[] DATE_TYPES = { "date", "filetime" };

    /** The vt: element names of number values (integers, then floating point). */
    public static final String[] NUMBER_TYPES = { "i1", "i2", "i4", "i8", "int", "ui1", "ui2", "ui4", "ui8", "uint",
            "r4", "r8", "decimal" };

    /** The vt: element names of text values. */
    public static final String[] STRING_TYPES = { "lpstr", "lpwstr", "bstr" };

    // ---------------------------------------------------------------- colour names

    /** The colour names of VML and HTML, and their values (COLOR_VALUES at the same index). */
    public static final String[] COLOR_NAMES = { "black", "silver", "gray", "white", "maroon", "red", "purple",
            "fuchsia", "green", "lime", "olive", "yellow", "navy", "blue", "teal", "aqua" };

    public static final String[] COLOR_VALUES = { "#000000", "#C0C0C0", "#808080", "#FFFFFF", "#800000", "#FF0000",
            "#800080", "#FF00FF", "#008000", "#00FF00", "#808000", "#FFFF00", "#000080", "#0000FF", "#008080",
            "#00FFFF" };

    // ---------------------------------------------------------------- diagrams (SmartArt)

    /**
     * The quick styles (dgm:prSet qsTypeId, the last part of the URN) in the order of the
     * program's diagram styles; QUICK_STYLE_IDS holds the style code of each (1 simple1, the
     * default).
     */
    public static final String[] QUICK_STYLE_NAMES = { "simple1", "simple2", "simple3", "simple4", "simple5",
            "3d1", "3d2", "3d3", "3d4", "3d5", "3d6", "3d7", "3d8", "3d9" };
    public static final int[] QUICK_STYLE_IDS = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };

    /**
     * The colour definitions (dgm:prSet csTypeId, the last part of the URN) in the order of the
     * program's diagram colour types: the main scheme, the colourful ones, then five of each
     * accent; COLOR_TYPE_IDS holds the colour type of each (10 accent1_2, the default).
     */
    public static final String[] COLOR_TYPE_NAMES = { "accent0_1", "accent0_2", "accent0_3", "colorful1",
            "colorful2", "colorful3", "colorful4", "colorful5", "accent1_1", "accent1_2", "accent1_3", "accent1_4",
            "accent1_5", "accent2_1", "accent2_2", "accent2_3", "accent2_4", "accent2_5", "accent3_1", "accent3_2",
            "accent3_3", "accent3_4", "accent3_5", "accent4_1", "accent4_2", "accent4_3", "accent4_4", "accent4_5",
            "accent5_1", "accent5_2", "accent5_3", "accent5_4", "accent5_5", "accent6_1", "accent6_2", "accent6_3",
            "accent6_4", "accent6_5" };
    public static final int[] COLOR_TYPE_IDS = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
            20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38 };
}
