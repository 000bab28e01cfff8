package app.export.html;

import app.numfmt.NumberParser;
import app.shape.ShapeObject;
import app.export.sheet.page.PaperSizes;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.format2.PictureObject;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.file.print.Precision;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import javax.swing.text.Style;
import org.milato.Element;
import org.milato.Node;
import org.ixsator.sax.IProcessor;

public class HtmlSheetImporter implements IProcessor, MailCallback {
    SpreadsheetView workbook;
    SheetFlags styleTable;
    SheetModel2 sheet;
    private DoorData document;
    private int columnIndex;
    private DoorData pageAttributes;
    private int pageSetupIndex;
    private int pageFlags;
    private boolean pageSetupCreated;
    private String[][] headerFooterTexts;
    private ISolidObject[][] headerFooterPictures;
    private boolean headerFooterSet;
    private DoorData pictureData;
    private Hashtable cssStyles;
    private StringBuffer textBuffer;
    private String basePath;
    private int sheetIndex;
    private int baseIndex;
    private AttrTable borderStyle;
    private Hashtable cache;
    private boolean autoFit;
    private boolean aborted;
    private String borderKeywords;
    private boolean compactMode;
    private boolean finished;
    private Hashtable fontMap;
    private Vector fonts;
    private IntList bodyRange;
    private float maxWidth;
    private Hashtable colSpanLimits;
    private Hashtable borderMap;
    private Vector pendingCells = new Vector<>();

    private void parseConditionalFormats(Node node, IntList target) throws Exception {
        if (node.getNodeType() != 1) {
            return;
        }

        List children = ((Element) node).content(false);
        if (children == null) {
            return;
        }

        int childCount = children.size();
        CellRange[] ranges = null;
        Vector conditions = new Vector(childCount * 4 / 3 + 1);

        for (int index = 0; index < childCount; ++index) {
            Node child = (Node) children.get(index);
            String name = child.getName();
            if ("Range".equalsIgnoreCase(name)) {
                ranges = this.parseRanges(child.getText());
            }
            else if ("Condition".equalsIgnoreCase(name)) {
                this.parseCondition(child, conditions);
            }
        }

        // Conditions without any Range element are discarded.
        if (ranges == null) {
            return;
        }

        int conditionCount = conditions.size();
        String formulaPrefix = "=";
        int rangeCount = ranges.length;
        int rangeIndex = 0;
        while (rangeIndex < rangeCount) {
            Object[] record = new Object[6];
            int startRow = ranges[rangeIndex].getStartRow();
            int startColumn = ranges[rangeIndex].getStartColumn();
            record[1] = startRow;
            record[2] = startColumn;
            record[3] = ranges[rangeIndex].getEndRow() - startRow + 1;
            record[4] = ranges[rangeIndex].getEndColumn() - startColumn + 1;
            int[] conditionIds = new int[conditionCount];
            // Conditions are parsed from last to first, but each id is stored at its own index, so
            // conditionIds keeps source order.
            for (int conditionIndex = conditionCount - 1; conditionIndex >= 0; --conditionIndex) {
                // Each condition is cloned per range, so the parsed bounds of one range never leak
                // into the shared template used by the others.
                Object[] condition = (Object[]) ((Object[]) conditions.elementAt(conditionIndex)).clone();
                if (condition[3] != null) {
                    String text = condition[3].toString();
                    // Bounds are parsed relative to the range's top-left cell, so relative
                    // references follow the range origin.
                    Object value = this.sheet.parseValue(text, startRow, startColumn);
                    // Text that is neither a formula nor a number is retried as a formula
                    if (!(value instanceof SheetStorage) && !(value instanceof Number)) {
                        value = this.sheet.parseValue(formulaPrefix.concat(text), startRow, startColumn);
                    }

                    condition[3] = value;
                }

                if (condition[4] != null) {
                    String text = condition[4].toString();
                    Object value = this.sheet.parseValue(text, startRow, startColumn);
                    if (!(value instanceof SheetStorage) && !(value instanceof Number)) {
                        value = this.sheet.parseValue(formulaPrefix.concat(text), startRow, startColumn);
                    }

                    condition[4] = value;
                }

                conditionIds[conditionIndex] = this.document.indexOfAll(condition);
            }

            record[5] = conditionIds;
            // Identical records share one id through indexOfAll. Slot 0 is then set to the
            // record's own id.
            int recordId = this.document.indexOfAll(record);
            this.document.setAt(recordId, 0, recordId);
            target.add(recordId);
            ++rangeIndex;
        }
    }

    private void parseCondition(Node node, Vector conditions) throws Exception {
        if (node.getNodeType() != 1) {
            return;
        }

        List children = ((Element) node).content(false);
        if (children == null) {
            return;
        }

        int childCount = children.size();
        // conditionType starts at 1 and drops to 0 only when a Qualifier is present.
        int conditionType = 1;
        Object[] condition = new Object[6];
        condition[2] = ColorUtil.DEFAULT_INDEX;
        condition[5] = ColorUtil.DEFAULT_FORMAT;
        for (int index = 0; index < childCount; ++index) {
            Node child = (Node) children.get(index);
            String name = child.getName();
            if ("Qualifier".equalsIgnoreCase(name)) {
                conditionType = 0;
                condition[2] = this.parseQualifier(child.getText());
            }
            else if ("Value1".equalsIgnoreCase(name)) {
                condition[3] = child.getText();
            }
            else if ("Value2".equalsIgnoreCase(name)) {
                condition[4] = child.getText();
            }
            else if ("Format".equalsIgnoreCase(name)) {
                String styleText = ((Element) child).attributeValue("style", true);
                String[] declarations = ColorParser.splitStyle(styleText, ';', ' ');
                // An empty or unparsable style makes the whole condition be dropped, even if other
                // children were parsed.
                if (declarations == null) {
                    return;
                }

                CellStyle2 style = new CellStyle2(this.workbook.getBook());
                for (String declaration : declarations) {
                    this.applyStyleDeclaration(declaration, style);
                }

                condition[5] = this.addStyle(style);
            }
        }

        condition[1] = conditionType;
        conditions.addElement(condition);
    }

    private void applyStyleDeclaration(String declaration, CellStyle2 style) {
        // 58 is the character ':'. Everything after the first colon, trimmed, is the value.
        int colonIndex = declaration.indexOf(58);
        int length = declaration.length();
        if (colonIndex != -1 && colonIndex < length) {
            String value = declaration.substring(colonIndex + 1, length).trim();
            // Matching uses substring tests in this order, so a more specific name must be tested
            // before a name it contains. For example, "border-left" is tested before "border", and
            // "background-color" is caught by the "color" branch first.
            if (declaration.indexOf("color") != -1) {
                this.applyTextColor(style, value);
            }
            else if (declaration.indexOf("font-style") != -1) {
                this.applyFontStyle(style, value);
            }
            else if (declaration.indexOf("font-weight") != -1) {
                this.applyFontWeight(style, value);
            }
            else if (declaration.indexOf("text-underline-style") != -1) {
                this.applyUnderline(style, "underline", value);
            }
            else if (declaration.indexOf("text-line-through") != -1) {
                this.applyStrikeThrough(style, value);
            }
            else if (declaration.indexOf("border-left") != -1) {
                if ("none".equals(value)) {
                    style.leftBorderSet = true;
                    style.leftBorder = 0xFFFFFFFF;
                }
                else {
                    this.applyBorderSide(1, style, value);
                }
            }
            else if (declaration.indexOf("border-right") != -1) {
                if ("none".equals(value)) {
                    style.rightBorderSet = true;
                    style.rightBorder = 0xFFFFFFFF;
                }
                else {
                    this.applyBorderSide(2, style, value);
                }
            }
            else if (declaration.indexOf("border-top") != -1) {
                if ("none".equals(value)) {
                    style.topBorderSet = true;
                    style.topBorder = 0xFFFFFFFF;
                }
                else {
                    this.applyBorderSide(3, style, value);
                }
            }
            else if (declaration.indexOf("border-bottom") != -1) {
                if ("none".equals(value)) {
                    style.bottomBorderSet = true;
                    style.bottomBorder = 0xFFFFFFFF;
                }
                else {
                    this.applyBorderSide(4, style, value);
                }
            }
            else if (declaration.indexOf("border") != -1) {
                // The plain border shorthand set to none clears all four sides at once. Other
                // values go to side 0, which stands for all sides.
                if ("none".equals(value)) {
                    style.leftBorderSet = true;
                    style.leftBorder = 0xFFFFFFFF;
                    style.rightBorderSet = true;
                    style.rightBorder = 0xFFFFFFFF;
                    style.topBorderSet = true;
                    style.topBorder = 0xFFFFFFFF;
                    style.bottomBorderSet = true;
                    style.bottomBorder = 0xFFFFFFFF;
                }
                else {
                    this.applyBorderSide(0, style, value);
                }
            }
            else if (declaration.indexOf("background") != -1 || declaration.indexOf("mso-background-source") != -1) {
                // "auto" yields a fill with a null color.
                Color color = "auto".equals(value) ? null : ColorParser.parseColor(value);
                style.backgroundSet = true;
                style.background = CellAttributes3.createFill(this.document.getStyleStore().getFillTable(), 268435479, 0, false, -1, color, 0);
            }
        }
    }

    private int parseQualifier(String qualifier) {
        if ("Between".equals(qualifier)) {
            return 0;
        }

        if ("NotBetween".equals(qualifier)) {
            return 1;
        }

        if ("Equal".equals(qualifier)) {
            return 2;
        }

        if ("NotEqual".equals(qualifier)) {
            return 3;
        }

        if ("Greater".equals(qualifier)) {
            return 4;
        }

        if ("Less".equals(qualifier)) {
            return 5;
        }

        if ("GreaterOrEqual".equals(qualifier)) {
            return 6;
        }

        if ("LessOrEqual".equals(qualifier)) {
            return 7;
        }

        // Unknown or missing qualifiers map to 0, the same code as Between.
        return 0;
    }

    private void parseDataValidation(Node node, IntList target) throws Exception {
        if (node.getNodeType() != 1) {
            return;
        }

        List children = ((Element) node).content(false);
        if (children == null) {
            return;
        }

        int childCount = children.size();
        // Defaults apply when a child is absent. The flags start true and each matching child
        // element turns one off. Titles and messages default to empty strings.
        Object[] validation = new Object[14];
        validation[0] = ColorUtil.DEFAULT_INDEX;
        validation[1] = ColorUtil.DEFAULT_INDEX;
        validation[2] = ColorUtil.DEFAULT_INDEX;
        validation[5] = true;
        validation[6] = true;
        validation[7] = true;
        validation[8] = "";
        validation[9] = "";
        validation[10] = true;
        validation[11] = ColorUtil.DEFAULT_INDEX;
        validation[12] = "";
        validation[13] = "";
        CellRange[] ranges = null;
        int index = childCount;
        while (true) {
            --index;
            if (index < 0) {
                break;
            }

            Node child = (Node) children.get(index);
            String name = child.getName();
            if ("Range".equalsIgnoreCase(name)) {
                ranges = this.parseRanges(child.getText());
            }
            else if ("Type".equalsIgnoreCase(name)) {
                validation[1] = this.parseValidationType(child);
            }
            else if ("Qualifier".equalsIgnoreCase(name)) {
                validation[2] = this.parseQualifier(child.getText());
            }
            else if ("UseBlank".equalsIgnoreCase(name)) {
                validation[5] = false;
            }
            else if ("ComboHide".equalsIgnoreCase(name)) {
                validation[6] = false;
            }
            else if ("Value".equalsIgnoreCase(name)) {
                String text = child.getText();
                Object value = null;
                // A value with a quote at either end has its first and last characters dropped
                // before parsing, even if only one end is quoted.
                if (text.startsWith("\"") || text.endsWith("\"")) {
                    value = text.substring(1, text.length() - 1);
                    value = this.sheet.parseValue((String) value, 0, 0);
                }
                else {
                    value = this.sheet.parseValue(text, 0, 0);
                    // Text that parses back as a plain String is retried as a formula by prefixing
                    // '='.
                    if (value instanceof String) {
                        value = this.sheet.parseValue("=".concat(text), 0, 0);
                    }
                }

                validation[3] = value;
            }
            else if ("Min".equalsIgnoreCase(name)) {
                String text = child.getText();
                Object value = this.sheet.parseValue(text, 0, 0);
                if (value instanceof String) {
                    value = this.sheet.parseValue("=".concat(text), 0, 0);
                }

                validation[3] = value;
            }
            else if ("Max".equalsIgnoreCase(name)) {
                String text = child.getText();
                Object value = this.sheet.parseValue(text, 0, 0);
                if (value instanceof String) {
                    value = this.sheet.parseValue("=".concat(text), 0, 0);
                }

                validation[4] = value;
            }
            else if ("InputHide".equalsIgnoreCase(name)) {
                validation[7] = false;
            }
            else if ("InputTitle".equalsIgnoreCase(name)) {
                String text = child.getText();
                if (text != null) {
                    validation[8] = text;
                }
            }
            else if ("InputMessage".equalsIgnoreCase(name)) {
                String text = child.getText();
                if (text != null) {
                    validation[9] = text;
                }
            }
            else if ("ErrorHide".equalsIgnoreCase(name)) {
                validation[10] = false;
            }
            else if ("ErrorStyle".equalsIgnoreCase(name)) {
                String text = child.getText();
                if ("Warn".equalsIgnoreCase(text)) {
                    validation[11] = 1;
                }
                else {
                    // An ErrorStyle other than Warn or Info keeps the default.
                    if (!"Info".equalsIgnoreCase(text)) {
                        continue;
                    }

                    validation[11] = 2;
                }
            }
            else if ("ErrorMessage".equalsIgnoreCase(name)) {
                String text = child.getText();
                if (text != null) {
                    validation[13] = text;
                }
            }
            else if ("ErrorTitle".equalsIgnoreCase(name)) {
                String text = child.getText();
                if (text != null) {
                    validation[12] = text;
                }
            }
        }

        if (ranges == null) {
            return;
        }

        Object[] rangeRecord = new Object[6];
        rangeRecord[0] = ColorUtil.DEFAULT_INDEX;
        int rangeCount = ranges.length;
        int i = 0;

        for (; i < rangeCount; ++i) {
            // With one range, the shared template is stored directly. With several ranges, each
            // range gets a fresh clone so its bounds do not overwrite another's. Unlike
            // conditional formats, slots 3 and 4 hold end row and end column, not sizes.
            if (rangeCount == 1) {
                int validationId = this.document.indexOfAll(validation);
                this.document.setAt(validationId, 0, validationId);
                rangeRecord[1] = ranges[i].getStartRow();
                rangeRecord[2] = ranges[i].getStartColumn();
                rangeRecord[3] = ranges[i].getEndRow();
                rangeRecord[4] = ranges[i].getEndColumn();
                rangeRecord[5] = validationId;
                int rangeRecordId = this.document.indexOfAll(rangeRecord);
                this.document.setAt(rangeRecordId, 0, rangeRecordId);
                target.add(rangeRecordId);
            }
            else {
                Object[] rangeRecordClone = (Object[]) rangeRecord.clone();
                rangeRecordClone[1] = ranges[i].getStartRow();
                rangeRecordClone[2] = ranges[i].getStartColumn();
                rangeRecordClone[3] = ranges[i].getEndRow();
                rangeRecordClone[4] = ranges[i].getEndColumn();
                int validationId = this.document.indexOfAll(validation);
                this.document.setAt(validationId, 0, validationId);
                rangeRecordClone[5] = validationId;
                int rangeRecordId = this.document.indexOfAll(rangeRecordClone);
                this.document.setAt(rangeRecordId, 0, rangeRecordId);
                target.add(rangeRecordId);
            }
        }
    }

    private int parseValidationType(Node node) {
        String text = node.getText();
        if ("Whole".equals(text)) {
            return 1;
        }

        if ("Decimal".equals(text)) {
            return 2;
        }

        if ("List".equals(text)) {
            return 3;
        }

        if ("Date".equals(text)) {
            return 4;
        }

        if ("Time".equals(text)) {
            return 5;
        }

        if ("TextLength".equals(text)) {
            return 6;
        }

        if ("Custom".equals(text)) {
            return 7;
        }

        // An unknown validation type maps to 0.
        return 0;
    }

    private void parsePageSetup(Node node) throws Exception {
        if (node.getNodeType() != 1) {
            return;
        }

        List children = ((Element) node).content(false);
        if (children == null) {
            return;
        }

        // Create the page setup record on first use
        if (this.pageSetupIndex == 0) {
            this.pageSetupIndex = this.pageAttributes.newIndex();
            if (this.pageSetupIndex < 2) {
                this.pageSetupIndex = 2;
            }

            this.document.setInt(201, 42, this.pageSetupIndex);
            this.pageAttributes.setInt(this.pageSetupIndex, 1, 2);
            this.pageAttributes.setInt(this.pageSetupIndex, 3, 0);
            double marginDefault = Precision.scaleMargin(1.9);
            this.pageAttributes.setDouble(this.pageSetupIndex, 15, marginDefault);
            this.pageAttributes.setDouble(this.pageSetupIndex, 16, marginDefault);
            this.pageFlags = 0;
            this.pageSetupCreated = true;
        }

        // The paper size is first reset to size 1. A PaperSizeIndex child then overrides it, and a
        // missing or unparsable index falls back to 9.
        this.pageAttributes.setValue(this.pageSetupIndex, 4, 1);
        PaperSizes.apply(1, this.pageSetupIndex, this.pageAttributes);
        // Children are processed in reverse order, so with repeated elements the first one in the
        // source wins.
        int index = children.size();
        index = -1 + index;
        while (index >= 0) {
            Node child = (Node) children.get(index);
            String name = child.getName();
            if ("PaperSizeIndex".equalsIgnoreCase(name)) {
                int paperSize = NumberParser.parseInt(child.getText(), 9);
                this.pageAttributes.setValue(this.pageSetupIndex, 4, paperSize);
                PaperSizes.apply(paperSize, this.pageSetupIndex, this.pageAttributes);
            }
            else if ("Scale".equalsIgnoreCase(name)) {
                int scale = NumberParser.parseInt(child.getText(), -1);
                // Scale is accepted only from 10 to 400 inclusive. Anything else, including
                // unparsable text (-1), leaves the stored scale unchanged.
                if (scale > 9 && scale < 401) {
                    this.pageAttributes.setValue(this.pageSetupIndex, 24, scale);
                }
            }
            else if ("FitWidth".equalsIgnoreCase(name)) {
                int fitWidth = NumberParser.parseInt(child.getText(), -1);
                // Fit counts must be 1 to 32767. Out-of-range or unparsable values store -1 rather
                // than keeping the old value.
                if (fitWidth > 0 && fitWidth < 32768) {
                    this.pageAttributes.setValue(this.pageSetupIndex, 26, fitWidth);
                }
                else {
                    this.pageAttributes.setValue(this.pageSetupIndex, 26, -1);
                }
            }
            else if ("FitHeight".equalsIgnoreCase(name)) {
                int fitHeight = NumberParser.parseInt(child.getText(), -1);
                if (fitHeight > 0 && fitHeight < 32768) {
                    this.pageAttributes.setValue(this.pageSetupIndex, 27, fitHeight);
                }
                else {
                    this.pageAttributes.setValue(this.pageSetupIndex, 27, -1);
                }
            }
            else if ("LeftToRight".equalsIgnoreCase(name)) {
                // pageFlags collects bits while parsing: bit 0 is set by landscape orientation,
                // bit 3 by LeftToRight, bit 9 by Gridlines and bit 10 by RowColHeadings.
                this.pageFlags |= 8;
            }
            else if ("CommentsLayout".equalsIgnoreCase(name)) {
                this.pageAttributes.setValue(this.pageSetupIndex, 30, this.parseCommentsLayout(child.getText()));
            }
            else if ("PrintRrors".equalsIgnoreCase(name)) {
                this.pageAttributes.setValue(this.pageSetupIndex, 31, this.parsePrintErrors(child.getText()));
            }
            else if ("Gridlines".equalsIgnoreCase(name)) {
                this.pageFlags |= 1 << 9;
            }
            else if ("RowColHeadings".equalsIgnoreCase(name)) {
                this.pageFlags |= 1 << 10;
            }
            else if ("FooterPicture".equalsIgnoreCase(name)) {
                this.parsePicture(child, false);
            }
            else if ("HeaderPicture".equalsIgnoreCase(name)) {
                this.parsePicture(child, true);
            }

            --index;
        }
    }

    private void parsePicture(Node node, boolean header) {
        if (node.getNodeType() != 1) {
            return;
        }

        List children = ((Element) node).content(false);
        if (children != null) {
            int childCount = children.size();
            if (childCount == 0) {
                return;
            }

            // Picture storage is looked up once and reused for every later header or footer
            // picture.
            if (this.pictureData == null) {
                this.pictureData = this.workbook.getBook().getSheet(22).getDoorData();
            }

            // Each sheet lazily gets a six-slot array, one slot per header or footer position.
            if (this.headerFooterPictures[this.sheetIndex] == null) {
                this.headerFooterPictures[this.sheetIndex] = new ISolidObject[6];
            }

            PictureObject picture = new PictureObject();
            ISolidObject shape = new ShapeObject(this.pictureData, picture, 75, null, null);
            shape.setFCReadFlag(true);
            picture.setSheet(this.pictureData);
            float pictureHeight = 1f;
            float pictureWidth = 1f;
            // 0-2: header left/center/right, 3-5: footer left/center/right
            int position = 0;
            // Children are walked from last to first. When an element repeats, the earliest
            // occurrence is applied last and so wins.
            int index = childCount - 1;
            while (index >= 0) {
                Node child = (Node) children.get(index);
                String name = child.getName();
                if ("Source".equalsIgnoreCase(name)) {
                    // The directory keeps its trailing separator, so directory + source joins
                    // without adding one. If basePath has no separator, lastIndexOf gives -1 and
                    // the directory becomes the empty string.
                    String directory = this.basePath.substring(0, this.basePath.lastIndexOf(File.separator) + 1);
                    String source = child.getText();
                    // Only sources that resolve inside the directory of the file being imported
                    // are accepted. Other sources are ignored silently.
                    if (source != null && isInsideDirectory(directory, directory + source)) {
                        picture.setPath(directory + source);
                    }
                }
                else if ("Height".equalsIgnoreCase(name)) {
                    pictureHeight = (float) Precision.convertMeasure(NumberParser.parseDouble(child.getText(), 1.0));
                }
                else if ("Width".equalsIgnoreCase(name)) {
                    pictureWidth = (float) Precision.convertMeasure(NumberParser.parseDouble(child.getText(), 1.0));
                }
                else if ("brightness".equalsIgnoreCase(name)) {
                    picture.setBrightness((float) Precision.convertMeasure(NumberParser.parseDouble(child.getText(), 1.0)));
                }
                else if ("Contrast".equalsIgnoreCase(name)) {
                    picture.setContrast((float) Precision.convertMeasure(NumberParser.parseDouble(child.getText(), 1.0)));
                }
                else if ("ColorType".equalsIgnoreCase(name)) {
                    String colorType = child.getText();
                    if ("grayscale".equalsIgnoreCase(colorType)) {
                        picture.setEffectType(1);
                    }
                    else if ("BlackAndWhite".equalsIgnoreCase(colorType)) {
                        picture.setEffectType(2);
                    }
                }
                else if ("cropbottom".equalsIgnoreCase(name)) {
                    picture.setCropBottom((float) Precision.convertMeasure(NumberParser.parseDouble(child.getText(), 0.0)));
                }
                else if ("cropleft".equalsIgnoreCase(name)) {
                    picture.setCropLeft((float) Precision.convertMeasure(NumberParser.parseDouble(child.getText(), 0.0)));
                }
                else if ("cropright".equalsIgnoreCase(name)) {
                    picture.setCropRight((float) Precision.convertMeasure(NumberParser.parseDouble(child.getText(), 0.0)));
                }
                else if ("croptop".equalsIgnoreCase(name)) {
                    picture.setCropTop((float) Precision.convertMeasure(NumberParser.parseDouble(child.getText(), 0.0)));
                }
                else if ("LockAspectRatio".equalsIgnoreCase(name)) {
                    shape.setLockRatio(1);
                }
                else if ("Location".equalsIgnoreCase(name)) {
                    String location = child.getText();
                    if (header) {
                        if ("center".equalsIgnoreCase(location)) {
                            position = 1;
                        }
                        else if ("right".equalsIgnoreCase(location)) {
                            position = 2;
                        }
                    }
                    else if ("center".equalsIgnoreCase(location)) {
                        position = 4;
                    }
                    else if ("right".equalsIgnoreCase(location)) {
                        position = 5;
                    }
                    else {
                        position = 3;
                    }
                }

                --index;
            }

            shape.setSize(pictureWidth, pictureHeight);
            // A later picture for the same sheet and slot replaces an earlier one.
            this.headerFooterPictures[this.sheetIndex][position] = shape;
        }
    }

    /**
     * Resolves both paths to canonical form, so ".." segments and symbolic links are settled
     * before the prefix test. Path.startsWith compares whole name elements, so a sibling directory
     * whose name merely begins with the same text does not count as inside. Any IOException during
     * resolution yields false, and the picture path is then left unset.
     */
    private static boolean isInsideDirectory(String directory, String path) {
        try {
            // An empty directory (a base path with no separator) is treated as the current working
            // directory.
            File base = new File(directory.length() == 0 ? "." : directory).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            return target.toPath().startsWith(base.toPath());
        }
        catch (IOException e) {
            return false;
        }
    }

    private byte parseCommentsLayout(String layout) {
        if ("SheetEnd".equalsIgnoreCase(layout)) {
            return 1;
        }

        if ("InPlace".equalsIgnoreCase(layout)) {
            return 2;
        }

        // Unknown layouts map to 0.
        return 0;
    }

    private byte parsePrintErrors(String errorMode) {
        if ("Blank".equalsIgnoreCase(errorMode)) {
            return 1;
        }

        if ("Dash".equalsIgnoreCase(errorMode)) {
            return 2;
        }

        if ("NA".equalsIgnoreCase(errorMode)) {
            return 3;
        }

        return 0;
    }

    /**
     * A null style leaves the page record untouched. pageSetupIndex must already be valid, since
     * every write goes to it.
     */
    private void applyPageStyle(Style style) {
        if (style == null) {
            return;
        }

        Object margin = style.getAttribute("margin");
        if (margin != null) {
            this.applyPageMargins(margin.toString());
        }

        Object value = style.getAttribute("mso-header-margin");
        if (value != null) {
            // An unparsable header margin falls back to 1.3 before the length conversion.
            float headerMargin = ColorParser.parseLength(value.toString(), 1.3f);
            this.pageAttributes.setValue(this.pageSetupIndex, 18, Precision.convertLength(headerMargin));
        }

        value = style.getAttribute("mso-footer-margin");
        if (value != null) {
            float footerMargin = ColorParser.parseLength(value.toString(), 1.3f);
            this.pageAttributes.setValue(this.pageSetupIndex, 19, Precision.convertLength(footerMargin));
        }

        value = style.getAttribute("mso-header-data");
        // headerFooterTexts is indexed [0 = header, 1 = footer][sheet]. Setting either text marks
        // headerFooterSet.
        if (value != null) {
            this.headerFooterTexts[0][this.sheetIndex] = value.toString();
            this.headerFooterSet = true;
        }

        value = style.getAttribute("mso-footer-data");
        if (value != null) {
            this.headerFooterTexts[1][this.sheetIndex] = value.toString();
            this.headerFooterSet = true;
        }

        value = style.getAttribute("mso-page-orientation");
        // The cast assumes the attribute value is a String. Any non-landscape or missing
        // orientation clears bit 0.
        if (value != null && "landscape".equalsIgnoreCase(((String) value))) {
            this.pageFlags |= 1;
            // Landscape swaps the stored page width and height
            Object width = this.pageAttributes.getValue(this.pageSetupIndex, 5);
            Object height = this.pageAttributes.getValue(this.pageSetupIndex, 6);
            // Width and height that were never set get fallback values before the swap. Because of
            // this, the swapped record always holds both values.
            if (width == null) {
                width = Double.valueOf(595.3499755859375);
            }

            if (height == null) {
                height = Double.valueOf(842.0);
            }

            // Width goes into slot 6 and height into slot 5, which swaps the stored dimensions.
            // Applying this twice to the same record swaps them back.
            this.pageAttributes.setValue(this.pageSetupIndex, 6, width);
            this.pageAttributes.setValue(this.pageSetupIndex, 5, height);
        }
        else {
            this.pageFlags &= 0xFFFFFFFE;
        }

        margin = style.getAttribute("mso-horizontal-page-align");
        if (margin != null && "center".equalsIgnoreCase(((String) margin))) {
            this.pageAttributes.setValue(this.pageSetupIndex, 28, (byte) 1);
        }

        margin = style.getAttribute("mso-vertical-page-align");
        if (margin != null && "center".equalsIgnoreCase(((String) margin))) {
            this.pageAttributes.setValue(this.pageSetupIndex, 29, (byte) 1);
        }

        // Slots 12 and 14 are always zeroed, whatever the style specifies.
        this.pageAttributes.setDouble(this.pageSetupIndex, 12, 0.0);
        this.pageAttributes.setDouble(this.pageSetupIndex, 14, 0.0);
    }

    private void applyPageMargins(String margins) {
        // Margins follow the CSS shorthand order top, right, bottom, left, and are written to
        // slots 11, 16, 13 and 15. With fewer values, only the leading ones are set; there is no
        // CSS-style mirroring of missing sides.
        float[] values = ColorParser.parseLengths(margins, ' ');
        int count = values.length;
        if (count > 0) {
            this.pageAttributes.setValue(this.pageSetupIndex, 11, Precision.convertLength(values[0]));
        }

        if (count > 1) {
            this.pageAttributes.setValue(this.pageSetupIndex, 16, Precision.convertLength(values[1]));
        }

        if (count > 2) {
            this.pageAttributes.setValue(this.pageSetupIndex, 13, Precision.convertLength(values[2]));
        }

        if (count > 3) {
            this.pageAttributes.setValue(this.pageSetupIndex, 15, Precision.convertLength(values[3]));
        }
    }

}
