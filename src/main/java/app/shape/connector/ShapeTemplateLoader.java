/*
 * Builds preset shape templates from three classpath XML files, each read at most once on demand.
 * getShape maps a type number to a file, loads it through loadShapeFile if its flag in loadedFlags
 * is still false, then searches shapes for the first preset with that type and returns a clone.
 * Parsing is line by line with prefix tests instead of an XML parser: a shape-type line starts a
 * new PresetShape, and later stroke, formula, handle, path and highlight lines add to it until the
 * next one. findQuotedValue reports value offsets through the one shared range array.
 */
package app.shape.connector;

import emo.interfaces.graphics.IAdjustHandler;
import emo.interfaces.graphics.IBaseShape;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Loads preset shape templates from the bundled VML resource files.
 */
public class ShapeTemplateLoader {

    /**
     * Start and end offsets of the last quoted value found, the end being the index of the closing
     * quote; every findQuotedValue call overwrites it and returns this same array.
     */
    int[] range = new int[2];

    /**
     * Presets from every file loaded so far, appended in file order, so one list serves all three
     * files.
     */
    ArrayList shapes = new ArrayList(300);

    private String resourcePath = "/g/o/e/a/";

    /**
     * Load flags by file index: 0 for shapes.xml, 1 for wordart.xml, 2 for others.xml.
     */
    boolean[] loadedFlags = new boolean[3];

    /**
     * Index 0 and 1 pick their own files; any other index reads others.xml.
     */
    private synchronized void loadShapeFile(int index) {
        String path;
        if (index == 0) {
            path = "shapes.xml";
        } else if (index == 1) {
            path = "wordart.xml";
        } else {
            path = "others.xml";

        }



        BufferedReader reader;
        try {
            ArrayList handlers = new ArrayList();
            String line;
            String tline;
            int len;
            PresetShape shapetype = null;

            // Length of the shape-type tag prefix, skipped before attributes are scanned.
            int var_init = "<v:shapetype ".length();



            // The file is resolved against resourcePath on the classpath; if it is absent the
            // stream is null, the reader cannot be built, and the catch below reports it with
            // nothing added.
            reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(resourcePath + path)));
            while ((line = reader.readLine()) != null) {
                int i = 0;
                // Lines are trimmed, so indentation does not affect the prefix tests; each tag and
                // its attributes must sit on one line, since a following line that starts with an
                // attribute name matches no branch.
                tline = line.trim();
                len = tline.length();
                if (tline.startsWith("<v:shapetype ")) {
                    // handles collected for the previous shape type belong to it
                    if (shapetype != null) {
                        int size = handlers.size();
                        if (size > 0) {
                            IAdjustHandler[] adjusters = new IAdjustHandler[size];
                            handlers.toArray(adjusters);
                            shapetype.setHandler(adjusters);
                            handlers.clear();
                        }
                    }
                    shapetype = new PresetShape();
                    shapes.add(shapetype);
                    i += var_init;
                    // Attribute scan: skip spaces, test the name at i, read its quoted value and
                    // move i to the closing quote; the i++ at the end of the loop steps past that
                    // quote, and an unrecognised character is stepped over one at a time.
                    while (i < len) {
                        while (i < len && tline.charAt(i) == ' ') {
                            i++;
                        }
                        if (tline.startsWith("coordsize", i)) {
                            // The third argument is the literal length of the attribute name, here
                            // 9 for coordsize; each branch below passes its own name's length.
                            range = findQuotedValue(tline, i, 9);
                            i = range[1];
                            shapetype.setCoordSize(tline, range[0], range[1]);
                        } else if (tline.startsWith("coordorigin", i)) {
                            range = findQuotedValue(tline, i, 11);
                            i = range[1];
                            shapetype.setCoordOrigin(tline, range[0], range[1]);
                        } else if (tline.startsWith("o:spt", i)) {
                            range = findQuotedValue(tline, i, 5);
                            i = range[1];
                            // The type number is parsed straight from the line between the
                            // offsets, without a substring.
                            shapetype.setType(AdjParser.parseInt(tline, range[0], range[1]));
                        } else if (tline.startsWith("adj", i)) {
                            range = findQuotedValue(tline, i, 3);
                            i = range[1];
                            shapetype.setAdj(tline.substring(range[0], range[1]));
                        } else if (tline.startsWith("path", i)) {
                            range = findQuotedValue(tline, i, 4);
                            i = range[1];
                            shapetype.setPath(tline.substring(range[0], range[1]));
                        } else if (tline.startsWith("fillpath", i)) {
                            range = findQuotedValue(tline, i, 8);
                            i = range[1];
                            shapetype.setPathText(tline.substring(range[0], range[1]), false);
                        } else if (tline.startsWith("colordata", i)) {
                            range = findQuotedValue(tline, i, 9);
                            i = range[1];
                            shapetype.appendPathText(tline.substring(range[0], range[1]), false);
                        } else if (tline.startsWith("filled", i)) {
                            range = findQuotedValue(tline, i, 6);
                            i = range[1];
                            // The fill and stroke flags get the whole line and the value start
                            // offset rather than a substring.
                            shapetype.setFillFlag(tline, range[0]);
                        } else if (tline.startsWith("stroked", i)) {
                            range = findQuotedValue(tline, i, 7);
                            i = range[1];
                            shapetype.setStrokeFlag(tline, range[0]);
                        }
                        i++;
                    }
                } else if (tline.startsWith("<v:stroke ")) {
                    i += "<v:stroke ".length();
                    while (i < len) {
                        while (i < len && tline.charAt(i) == ' ') {
                            i++;
                        }
                        if (tline.startsWith("joinstyle", i)) {
                            range = findQuotedValue(tline, i, 9);
                            i = range[1];
                            shapetype.setJoinStyle(tline.substring(range[0], range[1]));
                        }
                        i++;
                    }
                } else if (tline.startsWith("<v:f ")) {
                    i += "<v:f ".length();
                    while (i < len) {
                        while (i < len && tline.charAt(i) == ' ') {
                            i++;
                        }
                        if (tline.startsWith("eqn", i)) {
                            range = findQuotedValue(tline, i, 3);
                            i = range[1];
                            // Called once per formula line, in the order the lines appear.
                            shapetype.setFormula(tline.substring(range[0], range[1]));
                        }
                        i++;
                    }
                } else if (tline.startsWith("<v:h ")) {
                    // Each handle line builds a new adjuster and queues it in handlers; the queue
                    // is attached to its shape type when the next shape type starts or the file
                    // ends.
                    ShapeAdjuster handler = new ShapeAdjuster();
                    i += "<v:h ".length();
                    while (i < len) {
                        while (i < len && tline.charAt(i) == ' ') {
                            i++;
                        }
                        if (tline.startsWith("position", i)) {
                            range = findQuotedValue(tline, i, 8);
                            i = range[1];
                            handler.setBase(tline.substring(range[0], range[1]));
                        } else if (tline.startsWith("xrange", i)) {
                            range = findQuotedValue(tline, i, 6);
                            i = range[1];
                            handler.setOrientation(tline.substring(range[0], range[1]), true);
                        } else if (tline.startsWith("yrange", i)) {
                            range = findQuotedValue(tline, i, 6);
                            i = range[1];
                            handler.setOrientation(tline.substring(range[0], range[1]), false);
                        } else if (tline.startsWith("polar", i)) {
                            range = findQuotedValue(tline, i, 5);
                            i = range[1];
                            handler.setCenter(tline.substring(range[0], range[1]));
                        } else if (tline.startsWith("switch", i)) {
                            range = findQuotedValue(tline, i, 6);
                            i = range[1];
                            handler.setRelativeMode();
                        } else if (tline.startsWith("radiusrange", i)) {
                            range = findQuotedValue(tline, i, 11);
                            i = range[1];
                            handler.setLimit(tline.substring(range[0], range[1]));
                        } else if (tline.startsWith("mark", i)) {
                            range = findQuotedValue(tline, i, 4);
                            i = range[1];
                            handler.setLocked(tline, range[0]);
                        }
                        i++;
                    }
                    handlers.add(handler);
                } else if (tline.startsWith("<v:path ")) {
                    i += "<v:path ".length();
                    while (i < len) {
                        while (i < len && tline.charAt(i) == ' ') {
                            i++;
                        }
                        if (tline.startsWith("arrowok", i)) {
                            range = findQuotedValue(tline, i, 7);
                            i = range[1];
                            // Path attributes are stored by slot number, 2 through 8 in the order
                            // tested here.
                            shapetype.setPathElement(2, tline.substring(range[0], range[1]));
                        } else if (tline.startsWith("textboxrect", i)) {
                            range = findQuotedValue(tline, i, 11);
                            i = range[1];
                            shapetype.setPathElement(3, tline.substring(range[0], range[1]));
                        } else if (tline.startsWith("o:connectlocs", i)) {
                            range = findQuotedValue(tline, i, 13);
                            i = range[1];
                            shapetype.setPathElement(4, tline.substring(range[0], range[1]));
                        } else if (tline.startsWith("o:connectangles", i)) {
                            range = findQuotedValue(tline, i, 15);
                            i = range[1];
                            shapetype.setPathElement(5, tline.substring(range[0], range[1]));
                        } else if (tline.startsWith("o:connecttype", i)) {
                            range = findQuotedValue(tline, i, 13);
                            i = range[1];
                            shapetype.setPathElement(6, tline.substring(range[0], range[1]));
                        } else if (tline.startsWith("o:extrusionok", i)) {
                            range = findQuotedValue(tline, i, 13);
                            i = range[1];
                            shapetype.setPathElement(7, tline.substring(range[0], range[1]));
                        } else if (tline.startsWith("gradientshapeok", i)) {
                            range = findQuotedValue(tline, i, 15);
                            i = range[1];
                            shapetype.setPathElement(8, tline.substring(range[0], range[1]));
                        }
                        i++;
                    }
                } else if (tline.startsWith("<v:highlight ")) {
                    i += "<v:highlight ".length();
                    while (i < len) {
                        while (i < len && tline.charAt(i) == ' ') {
                            i++;
                        }
                        if (tline.startsWith("fillpath", i)) {
                            range = findQuotedValue(tline, i, 8);
                            i = range[1];
                            // The true flag marks these as highlight path text; the shape-type
                            // branch passes false for the same attribute names.
                            shapetype.setPathText(tline.substring(range[0], range[1]), true);
                        } else if (tline.startsWith("colordata", i)) {
                            range = findQuotedValue(tline, i, 9);
                            i = range[1];
                            shapetype.appendPathText(tline.substring(range[0], range[1]), true);
                        }
                        i++;
                    }
                }
            }
            // The last shape type in the file has no following tag to flush its handles, so they
            // are attached here.
            if (shapetype != null) {
                int size = handlers.size();
                if (size > 0) {
                    IAdjustHandler[] adjusters = new IAdjustHandler[size];
                    handlers.toArray(adjusters);
                    shapetype.setHandler(adjusters);
                    handlers.clear();
                }
            }
            reader.close();
            reader = null;
        } catch (Exception exp) {
            exp.printStackTrace();

        }
    }

    /**
     * Finds the quoted value that follows an attribute name of the given length.
     * Stores the start and end offsets of the value in the shared range array.
     */
    private int[] findQuotedValue(String content, int pos, int keyLen) {
        // Example: for coordsize="21600,21600" at pos 0 with keyLen 9, pos moves to 9, the equals
        // sign there is skipped to 10, the opening quote is passed to 11, and the scan stops at
        // the closing quote at 22, giving range {11, 22}.
        pos += keyLen;
        while (content.charAt(pos) == ' ') {
            pos++;
        }
        // Skips exactly one character after any spaces, then moves on to the opening quote.
        pos++;
        while (content.charAt(pos) != '"') {
            pos++;
        }
        pos++;
        keyLen = pos;
        // With no closing quote charAt runs past the end and throws
        // StringIndexOutOfBoundsException to the caller.
        while (content.charAt(pos) != '"') {
            pos++;
        }
        range[0] = keyLen;
        range[1] = pos;
        return range;
    }

    /**
     * Type 504 never touches the files; types 204 to 282 come from others.xml, 136 to 175 from
     * wordart.xml and every other number from shapes.xml. Example: type 150 loads wordart.xml
     * once, then searches all loaded presets.
     */
    public IBaseShape getShape(int shapeType) {
        if (shapeType == 504) {
            return createDefaultShape();
        }
        // each resource file is loaded on first use of a type it holds
        if (shapeType >= 204 && shapeType <= 282) {
            if (loadedFlags[2] == false) {
                loadShapeFile(2);
                loadedFlags[2] = true;
            }
        } else if (shapeType >= 136 && shapeType <= 175) {
            if (loadedFlags[1] == false) {
                loadShapeFile(1);
                loadedFlags[1] = true;
            }
        } else {
            if (loadedFlags[0] == false) {
                loadShapeFile(0);
                loadedFlags[0] = true;
            }
        }
        // Linear search over every loaded preset; the first match wins, and a type absent from its
        // file yields null.
        int size = shapes.size();
        for (int i = 0; i < size; i++) {
            if (shapeType == ((PresetShape) shapes.get(i)).shapeType) {
                IBaseShape shape = ((IBaseShape) shapes.get(i)).clone(true);
                // Shapes that allow arrows are returned with begin and end arrow style set to 0.
                if (shape.isArrowOK()) {
                    shape.setBeginArrowStyle(0);
                    shape.setEndArrowStyle(0);
                }
                return shape;
            }
        }
        return null;
    }

    /**
     * Builds the type 504 preset in code rather than from a file, with one adjust value, three
     * formulas and a single relative-mode handle; each call creates a new instance.
     */
    public static final IBaseShape createDefaultShape() {
        PresetShape shape = new PresetShape();
        shape.setType(504);
        shape.setPath("m@2,qx0,@2l0,@1qy@2,21600l@0,21600qx21600@1l21600,@2qy@0,xe");
        shape.setAdj("800");
        shape.setFormula("sum width 0 #0");
        shape.setFormula("sum height 0 #0");
        shape.setFormula("val #0");
        ShapeAdjuster handler = new ShapeAdjuster();
        handler.setRelativeMode();
        shape.setHandler(new IAdjustHandler[]{handler});


        return shape;
    }

    /**
     * Disposes every preset and nulls shapes and loadedFlags, so getShape must not be called
     * afterwards.
     */
    public void disposeShapes() {
        int size = shapes.size();
        for (int i = 0; i < size; i++) {
            ((IBaseShape) shapes.get(i)).dispose();
        }
        shapes.clear();
        shapes = null;
        loadedFlags = null;
    }

    /**
     * Parses one handle line the same way as the handle branch of loadShapeFile; the line must
     * begin with the five-character handle prefix, which is skipped without being checked.
     */
    ShapeAdjuster parseHandle(String tline) {
        ShapeAdjuster handler = new ShapeAdjuster();

        int i = 0 + "<v:h ".length();
        int len = tline.length();
        while (i < len) {
            while (i < len && tline.charAt(i) == ' ') {
                i++;
            }
            if (tline.startsWith("position", i)) {
                range = findQuotedValue(tline, i, 8);
                i = range[1];
                handler.setBase(tline.substring(range[0], range[1]));
            } else if (tline.startsWith("xrange", i)) {
                range = findQuotedValue(tline, i, 6);
                i = range[1];
                handler.setOrientation(tline.substring(range[0], range[1]), true);
            } else if (tline.startsWith("yrange", i)) {
                range = findQuotedValue(tline, i, 6);
                i = range[1];
                handler.setOrientation(tline.substring(range[0], range[1]), false);
            } else if (tline.startsWith("polar", i)) {
                range = findQuotedValue(tline, i, 5);
                i = range[1];
                handler.setCenter(tline.substring(range[0], range[1]));
            } else if (tline.startsWith("switch", i)) {
                range = findQuotedValue(tline, i, 6);
                i = range[1];
                handler.setRelativeMode();
            } else if (tline.startsWith("radiusrange", i)) {
                range = findQuotedValue(tline, i, 11);
                i = range[1];
                handler.setLimit(tline.substring(range[0], range[1]));
            } else if (tline.startsWith("mark", i)) {
                range = findQuotedValue(tline, i, 4);
                i = range[1];
                handler.setLocked(tline, range[0]);
            }
            i++;
        }
        return handler;
    }
}
