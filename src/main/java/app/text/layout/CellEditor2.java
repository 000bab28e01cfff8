package app.text.layout;

import app.layout.RangeStyler;
import app.view.text.caret.CaretState;
import app.api.edit.listener.CellEditorInterface;
import app.jalsalio.JalsaLioData;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.api.text.EditContext;
import app.doc.model.TextRun;
import app.hyperlink.dialog.BorderState;
import app.numfmt.CellTextUtil;
import app.numfmt.DoubleUtil;
import app.numfmt.NumberFormatter;
import app.numfmt.NumberParser2;
import app.sheet.paste.ClipItemFactory;
import app.sheet.editor.cell.text.CellEditorData;
import app.sheet.input2.DocumentPanel;
import app.sheet.input2.SheetSelectionScroller;
import formula.eval.FormulaFormatter;
import app.dropdown.KeyHandler;
import app.pivot.PivotStyleManager;
import app.tablestyle.StyleManager;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.search.FindReplacePanel;
import app.filter.view.DataValidation;
import app.sheet.edit.CellTextBuilder;
import app.sheet.edit.SheetUtil;
import app.sheet.view.SheetView;
import app.format2.CellStyle2;
import app.chart.style2.CharacterStyle;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.attrs.RowSpanElement;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import app.doc.util.CellUtil;
import app.doc.util.EditEvent;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.util.ViewCache;
import app.style2.SprmUtil;
import app.ui.handle.AutoFormatter;
import app.props.ErrorValue;
import game.commonkit.DlgUtility;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EComboItem;
import emo.ebeans.InstantBar;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.PivotStyle;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.ShapeContextMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class CellEditor2 extends AbstractEventSource implements CellEditorInterface, FocusListener, KeyListener, MouseListener {

    private JalsaLioData editor;
    private CellFormat layout;
    public static final int MODE_NONE = 0;

    private CellStyle2 pendingStyle;

    private AttributeSet2 bufferA = new AttributeSet2(new short[0]);
    private AttributeSet2 bufferB = new AttributeSet2(new short[0]);
    private AttributeSet2 bufferC = new AttributeSet2(new short[0]);

    private int drawState;
    private byte valueType;

    DocumentPanel textPane;

    private SheetView sheet;

    private SheetModel2 table;

    private SpreadsheetView context;

    private boolean typed;

    protected static boolean percentPending;

    private boolean commitEnabled = true;

    private boolean wantsRefresh = true;

    private CellStyle2 conditionalStyle;

    private float zoomScale = 1.0F;

    private int activeRow;

    private int activeCol;

    private CellRange mergedRange;

    protected static boolean percentFormat;

    private int anchorRow;

    private int anchorCol;

    private String savedSetting;

    public static final float HALF_SCALE = 0.5F;

    private boolean needsCommit;
    private boolean editing;
    private boolean hasDecoration;
    private int lastResult;

    private boolean pendingChange;

    public static long highBits(long value) {
        return value & (long) (-1) << 32;
    }

    @Override
    public long getKey() {
        return this.editor.getContent().getStartPosition(this.textPane.getDocument());
    }

    /** The start of the edited text (getKey); SheetKeyDispatcher calls it so. */
    public long currentOffset() {
        return getKey();
    }

    public JalsaLioData getEditor() {
        return this.editor;
    }

    public CellEditor2(SheetView view, DoorData data) {
        this.editor = new CellEditorData(view.getAppContext(), null, data.getBinder().getAttributePool(), data, 7, (byte) -1, null);
        this.textPane = (DocumentPanel) this.editor.getTextComponent();
        this.layout = this.textPane.getDocument().getEditor();
        this.textPane.addMouseListener(this);
        Color background = view.getAppContext().getOptions().hasEditorBackground() ? view.getAppContext().getOptions().getEditorBackground() : Color.WHITE;

        this.textPane.setBackground(background);
        this.textPane.addFocusListener(this);
        this.textPane.addKeyListener(this);
        this.textPane.addCaretListener(this);
    }

    public void setCaretOffset(int offset) {
        DocumentModel document = this.textPane.getDocument();
        long start = this.getKey();

        if (document != null) {
            if (offset > document.getAreaLength(start)) {
                offset = (int) document.getAreaLength(start);
            }

            if (offset < 0) {
                offset = 0;
            }

            this.textPane.getCaret().setPosition((long) offset + start);
            this.sheet.getAppContext().formulaBar.getFormatter().getCaret().setPosition((long) offset);
        }

    }

    public void processKeyInput(KeyEvent event) {
        if (event.getKeyCode() == 10 && event.isShiftDown() && event.isAltDown()) {
            return;
        }
        boolean typedKey = false;

        if (event.getID() == 400 || event.getID() == 401) {
            typedKey = true;
            char keyChar = event.getKeyChar();
            DocumentModel document = this.textPane.getDocument();
            long start = this.getKey();

            // a digit typed into an empty percent cell gets a trailing "%"
            if (document.getAreaLength(start) <= start && CellEditor2.percentPending && keyChar >= 48 && keyChar <= 57) {
                try {
                    this.insertText("%");
                } catch (Exception e) {
                    ;
                }

                this.textPane.getCaret().setPosition(start);
            }

            CellEditor2.percentPending = false;
        }

        int keyCode = event.getKeyCode();
        int modifiers = event.getModifiers();
        KeyStroke stroke;

        if (event.getID() == 400) {
            stroke = KeyStroke.getKeyStroke(event.getKeyChar());
        } else {
            stroke = KeyStroke.getKeyStroke(keyCode, modifiers, !typedKey);
        }

        this.dispatchKeyStroke(stroke, event);
    }

    private boolean dispatchKeyStroke(KeyStroke stroke, KeyEvent event) {
        if (event.getKeyCode() == 113) {
            return true;
        } else if (event.getKeyCode() == 9) {
            return true;
        } else if ((stroke.getModifiers() & 8) != 0 && (stroke.getModifiers() & 2) != 0 && event.getKeyCode() == 10) {
            return true;
        } else if ((stroke.getModifiers() & 8) == 0 && event.getKeyCode() == 10) {
            return true;
        } else {
            return ((KeyHandler) this.textPane.getKeyHandler()).getKeyMap().process(event, this.textPane);
        }
    }

    @Override
    public TextEditor getView() {
        this.textPane.setAppContext(this.sheet.getAppContext());
        return this.textPane;
    }

    @Override
    public Object getValue() {
        this.editor.onEditUpdate();

        if (CellEditor2.percentFormat && !this.context.getInputState().isFormulaEditing()) {
            String text = this.readText();
            String trimmed = text.trim();

            if (trimmed != null && trimmed.length() > 1 && trimmed.charAt(0) == 46) {
                try {
                    Integer.parseInt(trimmed.substring(1));
                    this.insertText(text.concat("%"));
                } catch (NumberFormatException e) {
                    ;
                }
            }
        }

        TextRun content = this.editor.getContent();

        if (content instanceof TextLeaf) {
            if (this.checkChanged()) {
                RowSpanElement element = this.editor.getContent();

                this.pendingChange = false;
                return element;
            } else {
                return SheetUtils.getTrimmedText(content);
            }
        } else {
            RowSpanElement element = (RowSpanElement) content;

            return element.clone(this.table.getSheet(), element.getRange(), this.table.getSheet(), element.getRange(), 0);
        }
    }

    public String readText() {
        return this.textPane.getText();
    }

    @Override
    public void cancelEditing(AppContext2 state) {
        this.setEditingMode(false);
        this.fireAfterChange();
        state.getFormatState().fontName = this.savedSetting;
    }

    public void setEditingMode(boolean overwrite) {
        this.editing = overwrite;
        this.context.getInputState().setStatusText(overwrite ? "\u6539\u5199" : "");
        this.textPane.setOverwrite(overwrite);
        if (this.sheet != null) {
            this.sheet.getAppContext().formulaBar.getFormatter().setOverwrite(overwrite);
        }

    }

    public boolean isEditing() {
        return this.editing;
    }

    public void applyAutoCorrect() {
        if (!CellEditor2.percentFormat) {
            String text = this.textPane.getText();
            AutoFormatter formatter = (AutoFormatter) this.textPane.getDocument().getHandler(11);

            if (!formatter.isActive()) {
                return;
            }
            if (text.length() == 1) {
                ;
            } else if (AutoFormatter.isNonWordChar(text.charAt(text.length() - 2))) {
                this.textPane.beginEdit();
                formatter.autoCorrect(this.textPane, this.textPane.getCaret().getDot(), text.charAt(text.length() - 2));
                if (AutoFormatter.isChanged()) {
                    this.textPane.endEdit("\u81ea\u52a8\u66f4\u6b63");
                }
            }
        }

    }

    public boolean handleEnterKey() {
        String text = this.textPane.getText();

        if (text != null && text.length() > 0) {
            int length = text.length();

            if (text.charAt(length - 1) == 13 || text.charAt(length - 1) == 10 && length > 1) {
                text = text.substring(0, length - 1);
                String suggestion = ((AutoCompleteKeyHandler) this.textPane.getAutoComplete()).suggestion;
                long selectionStart = this.textPane.getSelectionStart();
                long selectionEnd = this.textPane.getSelectionEnd();

                if (text.equalsIgnoreCase(suggestion) && selectionStart != selectionEnd) {
                    this.textPane.getActions().acceptAutoComplete(this.textPane);
                    long start = this.getKey();

                    try {
                        long end = (long) this.textPane.getText().length() + start - 1L;
                        CellRef attributes = this.textPane.getCharacterAttributes();

                        this.textPane.replaceRange(suggestion, start, end, attributes);
                        this.textPane.fireTextChanged();
                    } catch (Exception e) {
                        ErrorLog.log("SS036030", e);
                    }

                    return true;
                }
            }
        }

        return false;
    }

    public void applyAutoCorrectAt(int position) {
        if (position >= 1) {
            if (!CellEditor2.percentFormat) {
                AutoFormatter formatter = (AutoFormatter) this.textPane.getDocument().getHandler(11);

                if (!formatter.isActive()) {
                    return;
                }
                long next = this.textPane.getCaret().getDot() + 1L;
                long step = 1L;
                String text = this.textPane.getText();
                char previous = text.charAt(text.length() - 2);

                if (position == this.textPane.getText().length() - 1) {
                    this.textPane.beginEdit();
                    if (AutoFormatter.isNonWordChar(previous)) {
                        formatter.autoCorrect(this.textPane, this.textPane.getCaret().getDot(), text.charAt(text.length() - 2));
                    } else {
                        formatter.autoCorrect(this.textPane, next, '\u000b');
                    }

                    if (AutoFormatter.isChanged()) {
                        if (AutoFormatter.isSuppressed()) {
                            this.textPane.getCaret().setPosition(this.textPane.getCaret().getDot() + step);
                        }

                        formatter.setChanged(false);
                        this.textPane.endEdit("\u81ea\u52a8\u66f4\u6b63");
                    }
                }

            }
        }
    }

    @Override
    public boolean stopEditing() {
        String text = this.textPane.getText();

        if (this.sheet == null) {
            this.setEditingMode(false);
            return true;
        } else {
            if (this.sheet.getAppContext().formulaBar != null && this.sheet.getAppContext().formulaBar.getAutoCompletePopup() != null) {
                this.sheet.getAppContext().formulaBar.getAutoCompletePopup().hide();
            }

            int result = DataValidation.validateEdit(this.sheet, this.table, text, -1, -1);

            this.lastResult = result;
            if (result == -1) {
                if (text.charAt(0) != '\r') {
                    this.sheet.getAppContext().formulaBar.getFormatter().selectAll();
                    this.textPane.getActions().markInvalidInput(this.textPane);
                }

                this.context.getInputState().setEditMode(this.table, 1);
                return false;
            } else if (result == 1) {
                this.sheet.cancelEdit();
                this.setEditingMode(false);
                return false;
            } else {
                String trimmed = text.trim();
                if (CellEditor2.percentFormat && !this.context.getInputState().isFormulaEditing()) {
                    try {
                        double number = NumberParser2.parse(trimmed);

                        if (!trimmed.endsWith("%") && !Double.isNaN(number)) {
                            if (!this.sheet.getAppContext().getOptions().isAutoPercentEntry()) {
                                trimmed = Double.toString(number * 100.0D);
                            }

                            JalsaLioData otherEditor = ((CellEditor2) this.sheet.getActiveEditor()).getEditor();
                            int row = this.sheet.getColumnStart();
                            int column = this.sheet.getColumnCount();
                            CellRange range = SheetUtil.findMergedRange(this.table, row, column);
                            int rowExtent;
                            int columnExtent;

                            if (range != null) {
                                rowExtent = this.sheet.computeWidthRange(range.getStartRow(), range.getEndRow());
                                columnExtent = this.sheet.sumRowHeights(range.getStartColumn(), range.getEndColumn());
                            } else {
                                rowExtent = this.sheet.getActiveRowHeight();
                                columnExtent = this.sheet.getRowHeightPixels(column);
                            }

                            DocumentModel document = this.textPane.getDocument();
                            AttributeSet2 attributes = (AttributeSet2) ((CellEditor2) this.sheet.getActiveEditor()).getView().getCharacterAttributes();

                            otherEditor.applyLeafAt(new TextLeaf(CellHelper.getInstance(document).merge(attributes.getIndex(document), 268435470), trimmed.concat("%"), document), columnExtent, rowExtent, 0.0D);
                        }
                    } catch (NumberFormatException e) {
                        ;
                    }
                }

                this.fireBeforeChange();
                this.setEditingMode(false);
                return true;
            }
        }
    }

    @Override
    public Component createComponent(ObjectMediatorHub hub, Object value, boolean inPlace, int mode, int row, int column, Rectangle bounds) {
        this.needsCommit = false;
        this.sheet = (SheetView) hub;
        this.context = this.sheet.getSheet();
        SheetModel2 model = this.sheet.getEditTarget();

        if (this.table != model) {
            this.table = model;
            this.editor.setBook(this.table.getSheet());
            this.textPane = (DocumentPanel) this.editor.getTextComponent();
            this.layout = this.textPane.getDocument().getEditor();
            this.textPane.removeMouseListener(this);
            this.textPane.removeFocusListener(this);
            this.textPane.removeKeyListener(this);
            this.textPane.removeCaretListener(this);
            this.textPane.addMouseListener(this);
            this.textPane.addFocusListener(this);
            this.textPane.addKeyListener(this);
            this.textPane.addCaretListener(this);
        }

        Color background = this.sheet.getAppContext().getOptions().hasEditorBackground() ? this.sheet.getAppContext().getOptions().getEditorBackground() : Color.WHITE;

        this.textPane.setBackground(background);
        if (!inPlace && row >= 0) {
            this.mergedRange = SheetUtil.findMergedRange(this.table, row, column);
            if (this.mergedRange != null) {
                row = this.mergedRange.getEndRow() + 1;
            } else {
                ++row;
            }
        }

        this.savedSetting = this.sheet.getAppContext().getFormatState().fontName;
        CellStyle2 style = (CellStyle2) this.context.resolveCellStyle(this.table, row, column, null, false).clone();
        StyleManager styleManager = (StyleManager) this.sheet.getSheet().findEntry(1);
        BorderState borders = this.table.getBorderState(row, column);

        styleManager.applyBorders(this.table, style, borders, this.sheet.getCellValue(row, column));
        if (style.hasHorizontalAlignment && style.horizontalAlignment == -1) {
            style.horizontalAlignment = 0;
        }

        CellStyle2 conditional = this.context.getCellStyle(this.table, row, column, null, 4);

        this.zoomScale = this.table.getZoomFactor() * Math.min(this.table.getScaleX(), this.table.getScaleY());
        this.anchorRow = row;
        this.anchorCol = column;
        this.mergedRange = SheetUtil.findMergedRange(this.table, row, column);
        if (this.mergedRange != null) {
            this.activeRow = this.mergedRange.getStartRow();
            this.activeCol = this.mergedRange.getStartColumn();
            this.zoomScale = this.computeScale(this.table, this.mergedRange, this.zoomScale, bounds);
        } else {
            this.activeRow = row;
            this.activeCol = column;
        }

        this.classifyValue(value);
        if (this.valueType == 1) {
            if (value instanceof ErrorValue) {
                value = ((ErrorValue) value).toString();
            } else {
                RowSpanElement element = (RowSpanElement) value;

                value = element.clone(this.table.getSheet(), element.getRange(), this.table.getSheet(), element.getRange(), 0);
            }
        }

        this.updatePercentMode(style);
        this.formatValue(value, style, this.valueType);
        this.applyValue(value, style, conditional, this.valueType, bounds.width, bounds.height);
        this.setEditingMode(false);
        this.hasDecoration = false;
        TableStyleManager tableManager = (TableStyleManager) this.table.getSheet().findEntry(10);

        if (tableManager != null) {
            AutoFilter tableObject = tableManager.findCellAt(this.table, row, column, row, column);

            this.hasDecoration = tableObject != null && tableObject.getTableStyle() != null;
        }

        if (!this.hasDecoration) {
            PivotStyleManager pivotManager = (PivotStyleManager) this.table.getSheet().findEntry(14);

            if (pivotManager != null) {
                PivotStyle pivot = pivotManager.findRegionAt(this.table, row, column);

                this.hasDecoration = pivot != null && pivot.getStyle() != null;
            }
        }

        return this.textPane;
    }

    private void classifyValue(Object value) {
        if (value == null) {
            this.valueType = -1;
        } else if (value instanceof String) {
            this.valueType = 0;
        } else if (value instanceof RowSpanElement) {
            this.valueType = 1;
        } else if (value instanceof Double) {
            this.valueType = 2;
        } else if (value instanceof Long) {
            this.valueType = 3;
        } else if (value instanceof Boolean) {
            this.valueType = 4;
        } else if (value instanceof SheetStorage) {
            this.valueType = 5;
        }

    }

    private void updatePercentMode(CellStyle2 style) {
        if (style != null && style.numberFormat != null) {
            if (style.numberFormatType == 6 && style.numberFormat.endsWith("%")) {
                if (this.context.getAppContext().getOptions().isAutoPercentEntry()) {
                    CellEditor2.percentPending = true;
                } else {
                    CellEditor2.percentPending = false;
                }

                CellEditor2.percentFormat = true;
            } else if (style.numberFormatType == 11 && CellTextUtil.getFormatType(style.numberFormat) == 6) {
                if (this.context.getAppContext().getOptions().isAutoPercentEntry()) {
                    CellEditor2.percentPending = true;
                } else {
                    CellEditor2.percentPending = false;
                }

                CellEditor2.percentFormat = true;
            } else {
                CellEditor2.percentFormat = false;
            }
        } else {
            CellEditor2.percentFormat = false;
        }

    }

    private void formatValue(Object value, CellStyle2 style, int type) {
        if (type != -1 && type != 1 && type != 5 && style.numberFormatType != 9) {
            boolean localeFormat = this.context.getAppContext().getOptions().isLocaleFormat(this.context.getLanguageId());
            double number = 0.0D;
            String formatted;
            int space;

            if (type == 2) {
                if (value instanceof ErrorValue) {
                    formatted = ((ErrorValue) value).toString();
                } else {
                    double doubleValue = (Double) value;
                    if (style.numberFormatType == 5 && doubleValue >= 0.0D && doubleValue < 1.0D) {
                        formatted = NumberFormatter.formatDouble(doubleValue, style.numberFormatType, style.numberFormat, localeFormat);
                        space = formatted.indexOf(32);
                        if (space >= 0 && space < formatted.length() - 1) {
                            formatted = formatted.substring(space + 1);
                        }
                    } else {
                        formatted = NumberFormatter.formatDouble(doubleValue, style.numberFormatType, style.numberFormat, localeFormat);
                    }
                }
            } else if (type == 3) {
                if (value instanceof Long) {
                    number = ((Long) value).doubleValue();
                }

                if (number == 0.0D && style.numberFormatType == 5) {
                    formatted = NumberFormatter.formatDouble(number, style.numberFormatType, style.numberFormat, localeFormat);
                    space = formatted.indexOf(32);
                    if (space >= 0 && space < formatted.length() - 1) {
                        formatted = formatted.substring(space + 1);
                    }
                } else {
                    formatted = NumberFormatter.formatDouble(number, style.numberFormatType, style.numberFormat, localeFormat);
                }
            } else {
                try {
                    boolean numeric = true;

                    if (type == 0) {
                        int length = ((String) value).length();
                        char last = ((String) value).charAt(length - 1);

                        if (last == 100 || last == 102 || last == 68 || last == 70 || last == 10 || this.conditionalStyle != null && this.conditionalStyle.quotePrefix) {
                            numeric = false;
                        }
                    }

                    if (numeric) {
                        double parsed = DoubleUtil.parse(value.toString());

                        // false only for NaN
                        if (parsed == parsed) {
                            formatted = NumberFormatter.formatDouble(parsed, style.numberFormatType, style.numberFormat, localeFormat);
                        }
                    }
                } catch (Exception e) {
                    ;
                }

            }
        }
    }

    private boolean hasFormulaInRange(JalsaLioData target) {
        if (target == null) {
            return false;
        } else {
            DocumentModel document = target.getTextComponent().getDocumentModel();
            RowSpanElement element = target.getContent();
            int first = element.getStartRow(document);
            int last = element.getEndRow(document);
            DoorData data = element.getDoorData(document);

            for (int index = first; index < last; ++index) {
                if (this.containsReference(data.getRow(index), data.getRowLength(index), document)) {
                    return true;
                }
            }

            return false;
        }
    }

    private boolean containsReference(Object[] items, int count, DocumentModel document) {
        if (count <= 1) {
            return false;
        } else {
            for (int index = 1; index < count && items[index] != null; ++index) {
                if (SprmUtil.hasSprm(((TextLeaf) items[index]).getCellRef(), -303, document)) {
                    return true;
                }
            }

            return false;
        }
    }

    private void layoutEditor(JalsaLioData target, CellStyle2 style, byte type, int width, int height, boolean skipFonts) {
        int grid = this.sheet.getGridIndex();
        int maxWidth = this.sheet.getViewportOffset(0, grid);
        int maxHeight = this.sheet.getViewportOffset(1, grid);
        boolean clipped = false;

        if (width / 2 >= maxWidth) {
            width = maxWidth;
        }

        if (height / 2 >= maxHeight) {
            height = maxHeight;
            clipped = true;
        }

        this.layout = this.textPane.getDocument().getEditor();
        this.bufferA.setAttrs(new short[0]);
        this.bufferB.setAttrs(new short[0]);
        this.bufferC.setAttrs(new short[0]);
        EditorHelper.applyScale(this.layout, this.bufferA, width / this.sheet.getZoom(), height / this.sheet.getZoom());
        boolean vertical = StyleUtil.isVerticalText(this.textPane.getDocument());

        if (style == null) {
            this.drawState = 1;
            int alignment = mapAlignment(type, style);

            if (alignment > 0) {
                if (alignment == 1) {
                    this.layout.setFormatId(this.bufferB, 0);
                } else if (alignment == 2) {
                    this.layout.setFormatId(this.bufferB, 1);
                } else if (alignment == 3) {
                    this.layout.setFormatId(this.bufferB, 2);
                }
            }

            return;
        }

        int alignment = style.horizontalAlignment;

        if (alignment == 0 || alignment == 7) {
            Object cellValue = this.sheet.getCellValue(this.sheet.getColumnStart(), this.sheet.getColumnCount());
            if (!(cellValue instanceof Double) && !(cellValue instanceof Long)) {
                if (cellValue instanceof Boolean) {
                    this.layout.setFormatId(this.bufferB, 1);
                } else if (alignment == 0) {
                    if (vertical) {
                        this.layout.setFormatId(this.bufferB, 3);
                    } else {
                        this.layout.setFormatId(this.bufferB, 0);
                    }
                } else {
                    this.layout.setFormatId(this.bufferB, 7);
                }
            } else {
                this.layout.setFormatId(this.bufferB, 2);
            }
        }

        if (!vertical) {
            if (style.hasIndent) {
                if (style != null && style.horizontalAlignment == 3) {
                    this.layout.setRightIndent(this.bufferB, style.rightIndent * this.getScreenDpi() / DlgUtility.POINT_TO_PIXEL);
                } else {
                    this.layout.setLeftIndent(this.bufferB, style.indent * this.getScreenDpi() / DlgUtility.POINT_TO_PIXEL);
                }
            }

            if (style.hasRightIndent) {
                this.layout.setRightIndent(this.bufferB, style.rightIndent * this.getScreenDpi() / DlgUtility.POINT_TO_PIXEL);
            }
        }

        if (!skipFonts) {
            if (style.hasFontName) {
                this.layout.setFontName(this.bufferC, style.fontName);
            }

            if (FontFileParseKit.isCJKFont(style.fontName)) {
                this.layout.setAsianFontName(this.bufferC, style.fontName);
            }

            if (FontFileParseKit.isArabicFont(style.fontName)) {
                this.layout.setSymbolFontName(this.bufferC, style.fontName);
            }

            if (style.hasSecondaryFontName) {
                this.layout.setSecondaryFontName(this.bufferC, style.secondaryFontName);
            }

            this.layout.setComplexFontName(this.bufferC, style.fontName);
            this.layout.setRowSpan(this.bufferB, style.rowSpan);
            if (style.hasSymbolFontName) {
                this.layout.setSymbolFontName(this.bufferC, style.symbolFontName);
            }

            if (style.hasFontSize) {
                this.layout.setFontSizeCs(this.bufferC, style.fontSize);
            }

            if (style.hasFontSize) {
                this.layout.setFontSize(this.bufferC, style.fontSize);
            } else {
                this.layout.setFontSize(this.bufferC, this.context.getDefaultStyle().fontSize);
            }

            if (style.hasEffects) {
                if (style.isShadow()) {
                    this.layout.setAttr295(this.bufferC, 2);
                }

                if (style.isOutline()) {
                    this.layout.setAttr295(this.bufferC, 1);
                }
            }

            if (style.hasScript) {
                if (style.script == 2) {
                    this.layout.setAttr297(this.bufferC, 2);
                } else if (style.script == 1) {
                    this.layout.setAttr297(this.bufferC, 1);
                }
            }
        }

        if (style.hasColor) {
            this.layout.setColor(this.bufferC, style.color);
        }

        if (style.hasFontStyle) {
            if (style.bold) {
                this.layout.setBold(this.bufferC, true);
                this.layout.setAttr284(this.bufferC, true);
            }

            if (style.italic) {
                this.layout.setItalic(this.bufferC, true);
                this.layout.setAttr283(this.bufferC, true);
            }
        }

        if (style.hasUnderline && style.underlineStyle >= 0) {
            this.layout.setUnderline(this.bufferC, style.underlineStyle);
        }

        if (style.hasUnderlineColor) {
            this.layout.setUnderlineColor(this.bufferC, style.underlineColor);
        }

        if (style.hasStrikethrough) {
            if (style.strikethrough == 1) {
                this.layout.setAttr298(this.bufferC, 1);
            } else if (style.strikethrough == 2) {
                this.layout.setAttr298(this.bufferC, 2);
            }
        }

        if (style.hasTextEffects) {
            if ((style.textEffects & 1) != 0) {
                this.layout.setShadow(this.bufferC, true);
            }

            if ((style.textEffects & 4) != 0) {
                this.layout.setEmboss(this.bufferC, true);
            }

            if ((style.textEffects & 8) != 0) {
                this.layout.setEngrave(this.bufferC, true);
            }

            if ((style.textEffects & 2) != 0) {
                this.layout.setOutline(this.bufferC, true);
            }
        }

        if (style.hasLanguage) {
            AttributeSet2 languageSet = new AttributeSet2();

            this.layout.setLanguage(languageSet, style.language);
            this.textPane.getDocument().setDocumentAttributes(languageSet, false);
        } else {
            AttributeSet2 languageSet = new AttributeSet2();

            this.layout.setLanguage(languageSet, 0);
            this.textPane.getDocument().setDocumentAttributes(languageSet, false);
        }

        int verticalMode;

        if (clipped) {
            verticalMode = 1;
        } else {
            verticalMode = mapVerticalAlign(style);
        }

        if (alignment == 1) {
            this.layout.setFormatId(this.bufferB, 0);
        } else if (alignment == 2) {
            this.layout.setFormatId(this.bufferB, 1);
        } else if (alignment == 3) {
            this.layout.setFormatId(this.bufferB, 2);
        } else if (alignment == 6) {
            this.layout.setFormatId(this.bufferB, 1);
        }

        if (alignment == 5) {
            this.layout.setFormatId(this.bufferB, 0);
        } else if (alignment == 7) {
            this.layout.setFormatId(this.bufferB, 1);
        }

        if (verticalMode == 1) {
            this.layout.setVerticalAlignment(this.bufferA, 0);
        } else if (verticalMode == 2) {
            this.layout.setVerticalAlignment(this.bufferA, 1);
        } else if (verticalMode == 3) {
            this.layout.setVerticalAlignment(this.bufferA, 2);
        } else if (verticalMode == 4) {
            this.layout.setVerticalAlignment(this.bufferA, 3);
        }

        if (style.wrapText) {
            this.drawState = 0;
        } else {
            this.drawState = 1;
        }

    }

    private int getScreenDpi() {
        int dpi = 0;

        if (this.context != null) {
            dpi = SheetUtils.getTypeCode(this.context);
        }

        return dpi;
    }

    private static int mapAlignment(byte type, CellStyle2 style) {
        int alignment = -1;

        switch (type) {
            case -1:
            case 0:
            case 1:
                if (style != null) {
                    if (style.horizontalAlignment != 4 && style.horizontalAlignment != 5) {
                        if (style.horizontalAlignment == 6) {
                            alignment = 2;
                        } else {
                            alignment = style.horizontalAlignment;
                        }
                    } else {
                        alignment = 1;
                    }
                }
                break;
            case 2:
            case 3:
                if (style != null) {
                    if (style.horizontalAlignment == 2) {
                        alignment = 2;
                    } else if (style.horizontalAlignment == 1) {
                        alignment = 1;
                    } else if (style.horizontalAlignment == 6) {
                        alignment = 2;
                    } else {
                        alignment = 3;
                    }
                } else {
                    alignment = 1;
                }
                break;
            case 4:
                if (style != null) {
                    if (style.horizontalAlignment == 5) {
                        alignment = 1;
                    } else {
                        alignment = 2;
                    }
                } else {
                    alignment = 2;
                }
                break;
            default:
                if (style != null) {
                    if (style.horizontalAlignment >= 1 && style.horizontalAlignment <= 3) {
                        alignment = (byte) style.horizontalAlignment;
                    } else if (style.horizontalAlignment != 6 && style.horizontalAlignment != 7) {
                        alignment = 0;
                    } else {
                        alignment = 2;
                    }
                }
                break;
        }

        return alignment;
    }

    private static int mapVerticalAlign(CellStyle2 style) {
        int none = -1;

        if (style == null) {
            return none;
        } else {
            int mode;

            if (style.verticalAlignment >= 0 && style.verticalAlignment <= 2) {
                mode = style.verticalAlignment + 1;
            } else {
                mode = 0;
            }

            return mode;
        }
    }

    private float computeScale(SheetModel2 model, CellRange range, float scale, Rectangle bounds) {
        int firstColumn = range.getStartColumn();
        int lastColumn = range.getEndColumn();
        float total = 0.0F;

        for (int column = firstColumn; column <= lastColumn; ++column) {
            total += (float) (model.isColumnHidden(column) ? 0 : model.getColumnWidthAt(column));
        }

        return scale * (bounds.width / (total * scale));
    }

    private void applyValue(Object value, CellStyle2 style, CellStyle2 conditional, byte type, int width, int height) {
        TextRun content = null;

        if (value instanceof TextRun) {
            if (style.quotePrefix) {
                AttributeSet2 attributes = new AttributeSet2();

                CellTextBuilder.collectAttributes(this.table, (TextRun) value, attributes);
                content = (TextRun) value;
            } else {
                content = (TextRun) value;
                this.markModified();
            }
        } else if (value instanceof String) {
            if (style.quotePrefix) {
                String quoted = "'".concat((String) value);
                content = CellTextBuilder.createText(this.table, quoted);
            } else {
                content = CellTextBuilder.createText(this.table, (String) value);
            }
        } else if (value instanceof SheetStorage) {
            content = CellTextBuilder.createText(this.table, this.formatFormulaText((SheetStorage) value));
        } else if (!(value instanceof Boolean) && !(value instanceof Double) && !(value instanceof Long)) {
            if (value instanceof ErrorValue) {
                content = CellTextBuilder.createText(this.table, value.toString().toUpperCase());
            }
        } else {
            boolean localeFormat = this.context.getAppContext().getOptions().isLocaleFormat(this.context.getLanguageId());
            String format = style.numberFormat;
            int kind = -1;

            if (value instanceof Double) {
                kind = 0;
            }

            if (value instanceof Long) {
                kind = 1;
            }

            int formatType = style.numberFormatType;
            double number = 0.0D;

            if (kind == 0) {
                double doubleValue = (Double) value;
                if (formatType == 5 && doubleValue >= 0.0D && doubleValue < 1.0D) {
                    String formatted = NumberFormatter.formatDouble(doubleValue, formatType, format, localeFormat);
                    int space = formatted.indexOf(32);
                    if (space >= 0 && space < formatted.length() - 1) {
                        value = formatted.substring(space + 1);
                    } else {
                        value = formatted;
                    }
                } else {
                    value = NumberFormatter.formatDouble(doubleValue, formatType, format, localeFormat);
                }
            } else if (kind == 1) {
                double doubleValue = ((Long) value).doubleValue();
                if (doubleValue == 0.0D && formatType == 5) {
                    String formatted = NumberFormatter.formatDouble(doubleValue, formatType, format, localeFormat);
                    int space = formatted.indexOf(32);
                    if (space >= 0 && space < formatted.length() - 1) {
                        value = formatted.substring(space + 1);
                    } else {
                        value = formatted;
                    }
                } else {
                    value = NumberFormatter.formatDouble(doubleValue, formatType, format, localeFormat);
                }
            }

            content = CellTextBuilder.createText(this.table, value.toString().toUpperCase());
        }

        this.editor.setContent(content, false);
        this.layoutEditor(this.editor, style, type, width, height, false);
        this.editor.setLayoutMode(this.drawState);
        String fontName = this.table.getSheet().getDefaultStyle().fontName;
        float fontSize = this.table.getSheet().getDefaultStyle().fontSize;

        if (style.hasFontName) {
            fontName = style.fontName;
        } else if (style.hasSymbolFontName) {
            fontName = style.symbolFontName;
        }

        if (style.hasFontSize) {
            fontSize = style.fontSize;
        }

        float left = 0.0F;
        float right = 0.0F;
        int[] digitSize = SheetUtils.measureDigitWidth(fontName, fontSize);
        float top = (int) (digitSize[1] / 2 * 100 / DlgUtility.POINT_TO_PIXEL) * DlgUtility.POINT_TO_PIXEL / 100.0F;
        float bottom = digitSize[1] - top;
        CellFormat handler = ((TextEditor) this.editor.getEditor()).getDocument().getEditor();
        short[] insets = handler.setInsetBottom(handler.setInsetTop(handler.setInsetRight(handler.setInsetLeft(new short[4], left / DlgUtility.POINT_TO_PIXEL), right / DlgUtility.POINT_TO_PIXEL), top / DlgUtility.POINT_TO_PIXEL), bottom / DlgUtility.POINT_TO_PIXEL);

        handler.setInsets(this.bufferA, insets);
        this.editor.setParagraphAttributes(this.bufferA);
        ((CellEditorData) this.editor).applyStyleChange(content, style, 0.0D, this.bufferA, this.bufferB, this.bufferC, true, true, this.hasDecoration);
        if (conditional != null) {
            this.layoutEditor(this.editor, conditional, type, width, height, true);
            this.editor.applyAttributes(content, 0.0D, null, null, this.bufferC, false);
        }

    }

    private String formatFormulaText(SheetStorage formula) {
        int size = formula.getSize();
        String text = FormulaFormatter.toText(formula, this.table, this.activeRow, this.activeCol);

        if (size == 2) {
            text = text.substring(1, text.length() - 1);
            int position = (int) this.sheet.getAppContext().formulaBar.getFormatter().getCaret().getDot();

            this.sheet.getAppContext().formulaBar.setPath(text);
            if (position != 0) {
                this.sheet.getAppContext().formulaBar.getFormatter().getCaret().setPosition((long) (position - 1));
            } else {
                this.sheet.getAppContext().formulaBar.getFormatter().getCaret().setPosition((long) position);
            }
        }

        return text;
    }

    public void insertText(String text) {
        if (text.endsWith("\r")) {
            text = text.substring(0, text.length() - 1);
        }

        long start = this.getKey();

        try {
            long end = (long) this.textPane.getText().length() + start - 1L;
            CellRef attributes = this.textPane.getAttributeStore().getAttributes(start, end, true);

            this.textPane.beginEdit();
            this.textPane.replaceRange(text, start, end, attributes);
            this.textPane.revalidateText();
            if (text.trim().endsWith(")")) {
                this.textPane.getCaret().setPosition(start + (long) text.trim().length() - 1L);
            } else {
                this.textPane.getCaret().setPosition(start + (long) text.trim().length());
            }

            this.textPane.endEdit("\u952e\u5165");
            if (text.endsWith("\r")) {
                text = text.substring(0, text.length() - 1);
            }

            this.sheet.getAppContext().formulaBar.setPath(text);
            this.textPane.fireTextChanged();
            this.textPane.repaint();
        } catch (Exception e) {
            ErrorLog.log("SS036030", e);
        }

    }

    public void replaceSelection(String text) {
        long selectionStart = this.textPane.getSelectionStart();
        long selectionEnd = this.textPane.getSelectionEnd();

        if (text.endsWith("\r")) {
            text = text.substring(0, text.length() - 1);
        }

        try {
            CellRef attributes = this.textPane.getCharacterAttributes();

            this.textPane.beginEdit();
            this.textPane.replaceRange(text, selectionStart, selectionEnd, attributes);
            this.textPane.revalidateText();
            if (text.trim().endsWith(")")) {
                this.textPane.getCaret().setPosition(selectionStart + (long) text.length() - 1L);
            } else {
                this.textPane.getCaret().setPosition(selectionStart + (long) text.length());
            }

            this.textPane.endEdit("\u952e\u5165");
            text = this.textPane.getText();
            if (text.endsWith("\r")) {
                text = text.substring(0, text.length() - 1);
            }

            this.sheet.getAppContext().formulaBar.setPath(text);
            this.textPane.fireTextChanged();
            this.textPane.repaint();
        } catch (Exception e) {
            ErrorLog.log("SS036030", e);
        }

    }

    public void applyFormat(String text, String fontName) {
        CellUtil.insertWithFont(this.textPane, fontName, text, false);
        if (!this.context.getInputState().isOverwriteMode()) {
            this.textPane.getCaret().setHighlight(true);
        } else {
            this.textPane.getCaret().setHighlight(false);
        }

        text = this.textPane.getText();
        if (text.endsWith("\r")) {
            text = text.substring(0, text.length() - 1);
        }

        CellStyle2 current = this.table.getCellStyle(this.sheet.getColumnStart(), this.sheet.getColumnCount());
        CellStyle2 style;

        if (current == null) {
            style = new CellStyle2(this.table);
        } else {
            style = (CellStyle2) current.clone();
        }

        if (FontUtils.isLocalFont(fontName) && !style.secondaryFontName.equalsIgnoreCase(fontName)) {
            style.secondaryFontName = fontName;
            this.applyStyle(style);
        }

        SheetCommands formulaBar = this.sheet.getAppContext().formulaBar;

        formulaBar.replaceText(text, fontName);
        formulaBar.getFormatter().getCaret().setPosition((long) ((int) this.textPane.getCaret().getDot()));
        formulaBar.setTimeRange((int) this.textPane.getSelectionStartOffset(), (int) this.textPane.getSelectionEndOffset());
        this.markModified();
        this.sheet.updateEditorBounds();
    }

    public void applyStyle(CellStyle2 style) {
        SpreadsheetView view = this.sheet.getSheet();

        this.sheet.getAppContext();
        AppContext2.setBusy(true);
        boolean undoEnabled = view.isUndoEnabled();

        view.setUndoEnabled(false);

        try {
            if (view.getActiveBook() == null) {
                return;
            }

            SheetModel2[] models = view.getSelectedCells();

            if (models == null) {
                return;
            }

            ClipItemFactory.prepare(this.sheet.getAppContext());

            for (int index = models.length; index-- > 0; ) {
                models[index].applyCellStyle(this.sheet.getColumnStart(), this.sheet.getColumnCount(), style, null);
            }
        } finally {
            view.setUndoEnabled(undoEnabled);
            this.sheet.getAppContext();
            AppContext2.setBusy(false);
        }

    }

    public void replaceTextAtEnd(String text) {
        this.context.getInputState().setEditMode(this.table, 0);
        this.textPane.getCaret().setHighlight(true);
        this.insertText(text);
        if (this.sheet.getAppContext().formulaBar.getFormatter() != null && this.sheet.getAppContext().formulaBar.getFormatter().getCaret() != null) {
            this.sheet.getAppContext().formulaBar.getFormatter().getCaret().setPosition((long) (text.length() - 1));
        }

    }

    public void invalidateView() {
        this.textPane.invalidate();
    }

    public void updateCaretX() {
        if (this.sheet.isPageView()) {
            this.updateCaretXInPageView();
            return;
        }

        this.conditionalStyle = RangeStyler.resolveStyle(this.context.getConditionalFormats(), this.table, this.activeRow, this.activeCol);
        if (this.conditionalStyle == null) {
            this.conditionalStyle = this.context.getBaseStyle();
        }

        CellRange range = SheetUtil.findMergedRange(this.table, this.activeRow, this.activeCol);
        boolean merged = range != null;
        int grid;

        if (merged && (this.table.getFreezeFlags(this.sheet.getActiveSheet()) & 12) != 0) {
            grid = SheetUtil.getPaneIndex(this.sheet, true, range.getStartColumn(), range.getStartRow());
        } else {
            grid = this.sheet.getGridIndex();
        }

        int firstColumn = this.sheet.getRowPadding(grid);
        int lastColumn = this.sheet.getColumnPosition(grid);
        Rectangle bounds = this.sheet.getPaneBounds(grid);
        int position = -1;
        Object cellValue = this.sheet.getCellValue(this.activeRow, this.activeCol);
        int valueKind;

        if (!(cellValue instanceof Double) && !(cellValue instanceof Long)) {
            if (cellValue instanceof Boolean) {
                valueKind = 1;
            } else {
                valueKind = 2;
            }
        } else {
            valueKind = 0;
        }

        int width = bounds.width;

        if (this.conditionalStyle.wrapText) {
            int editorWidth;

            if (merged) {
                if (range.getEndColumn() > lastColumn) {
                    editorWidth = bounds.x + bounds.width - this.sheet.computeRowScreenY(grid, Math.max(firstColumn, range.getStartColumn()), true);
                } else {
                    editorWidth = Math.min(bounds.width, this.sheet.sumRowHeights(range.getStartColumn(), range.getEndColumn()));
                }
            } else if (this.conditionalStyle.horizontalAlignment == 6) {
                Object lastValue = null;
                int spanEnd = this.activeCol;

                for (int column = this.activeCol + 1; column <= 16383; ++column) {
                    CellData cell = this.table.getCellObject(this.activeRow, column);
                    Object cellContent;
                    CellStyle2 cellStyle;

                    if (!this.table.isColumnHidden(column) && (cell == null || (cellContent = cell.getValue()) != null && cellContent != ""
                            || (cellStyle = this.table.getDisplayStyle(this.activeRow, column)) == null || cellStyle.horizontalAlignment != 6)) {
                        spanEnd = column - 1;
                        break;
                    }
                }

                editorWidth = this.sheet.sumRowHeights(this.activeCol, spanEnd);
            } else {
                editorWidth = this.sheet.getRowHeightPixels(this.activeCol);
            }

            this.editor.setEditorWidth(editorWidth / this.sheet.getZoom());
            this.editor.setLayoutMode(0);
        } else if (this.conditionalStyle.horizontalAlignment == 0 && valueKind == 2 || this.conditionalStyle.horizontalAlignment == 1 || this.conditionalStyle.horizontalAlignment == 4) {
            int editorWidth = bounds.x + bounds.width - this.sheet.computeRowScreenY(grid, this.activeCol, true);

            this.editor.setEditorWidth(editorWidth / this.sheet.getZoom());
            this.editor.setLayoutMode(1);
        } else if (this.conditionalStyle.horizontalAlignment != 2 && this.conditionalStyle.horizontalAlignment != 7 && this.conditionalStyle.horizontalAlignment != 6 && valueKind != 1) {
            if (this.conditionalStyle.horizontalAlignment != 3 && valueKind != 0) {
                if (this.conditionalStyle.horizontalAlignment == 5) {
                    this.editor.setEditorWidth(this.sheet.getRowHeightPixels(this.activeCol) / this.sheet.getZoom());
                    this.editor.setLayoutMode(1);
                }
            } else {
                if (merged) {
                    if (range.getEndColumn() > lastColumn) {
                        int editorWidth = bounds.x + bounds.width - this.sheet.computeRowScreenY(grid, Math.max(firstColumn, range.getStartColumn()), true) - 1;

                        this.editor.setEditorWidth(editorWidth / this.sheet.getZoom());
                        this.editor.setLayoutMode(1);
                        return;
                    }

                    if (this.sheet.sumRowHeights(range.getStartColumn(), range.getEndColumn()) > bounds.width) {
                        this.editor.setEditorWidth(bounds.width / this.sheet.getZoom());
                        this.editor.setLayoutMode(1);
                        return;
                    }
                }

                int visibleStart = this.sheet.getRowPadding(grid);
                int editorWidth = range == null ? this.sheet.sumRowHeights(visibleStart, this.activeCol) : this.sheet.sumRowHeights(visibleStart, range.getEndColumn());

                this.editor.setEditorWidth((editorWidth - 2) / this.sheet.getZoom());
                this.editor.setLayoutMode(1);
            }
        } else {
            if (!merged) {
                int leftSpace = this.sheet.computeRowScreenY(grid, this.activeCol, true) - bounds.x;
                Object lastValue = null;
                int spanEnd = this.activeCol;

                for (int column = this.activeCol + 1; column <= 16383; ++column) {
                    CellData cell = this.table.getCellObject(this.activeRow, column);
                    Object cellContent;
                    CellStyle2 cellStyle;

                    if (!this.table.isColumnHidden(column) && (cell == null || (cellContent = cell.getValue()) != null && cellContent != ""
                            || (cellStyle = this.table.getDisplayStyle(this.activeRow, column)) == null || cellStyle.horizontalAlignment != 6)) {
                        spanEnd = column - 1;
                        break;
                    }
                }

                int spanWidth = this.sheet.sumRowHeights(this.activeCol, spanEnd);
                int rightSpace = bounds.width - leftSpace - spanWidth;

                if (leftSpace < rightSpace) {
                    this.editor.setEditorWidth((leftSpace * 2 + spanWidth) / this.sheet.getZoom());
                    this.editor.setLayoutMode(1);
                    return;
                }

                if (rightSpace < 0) {
                    this.editor.setEditorWidth((rightSpace + spanWidth) / this.sheet.getZoom());
                } else {
                    this.editor.setEditorWidth((rightSpace * 2 + spanWidth) / this.sheet.getZoom());
                }

                this.editor.setLayoutMode(1);
                return;
            }

            if (range.getEndColumn() > lastColumn) {
                int editorWidth = bounds.x + bounds.width - this.sheet.computeRowScreenY(grid, Math.max(firstColumn, range.getStartColumn()), true);

                this.editor.setEditorWidth(editorWidth / this.sheet.getZoom());
                this.editor.setLayoutMode(1);
                return;
            }

            if (range.getStartColumn() - firstColumn < lastColumn - range.getEndColumn()) {
                int unusedWidth = -1;
                int extra;

                if (firstColumn > range.getStartColumn()) {
                    extra = firstColumn - firstColumn;
                } else {
                    extra = range.getStartColumn() - firstColumn;
                }

                this.editor.setEditorWidth((this.sheet.sumRowHeights(firstColumn, range.getEndColumn() + extra) - 2) / this.sheet.getZoom());
                this.editor.setLayoutMode(1);
            } else {
                int editorWidth;

                if (range.getEndColumn() >= lastColumn) {
                    editorWidth = bounds.x + bounds.width - this.sheet.computeRowScreenY(grid, Math.max(firstColumn, range.getStartColumn()), true);
                } else {
                    int nextX = this.sheet.computeRowScreenY(grid, range.getEndColumn() + 1, true);

                    editorWidth = (bounds.x + bounds.width - nextX) * 2 + this.sheet.sumRowHeights(range.getStartColumn(), range.getEndColumn());
                }

                this.editor.setEditorWidth(editorWidth / this.sheet.getZoom());
                this.editor.setLayoutMode(1);
            }
        }
    }

    private void updateCaretXInPageView() {
        boolean vertical = StyleUtil.isVerticalText(this.textPane.getDocument());

        this.conditionalStyle = RangeStyler.resolveStyle(this.context.getConditionalFormats(), this.table, this.activeRow, this.activeCol);
        if (this.conditionalStyle == null) {
            this.conditionalStyle = this.context.getBaseStyle();
        }

        CellRange range = SheetUtil.findMergedRange(this.table, this.activeRow, this.activeCol);
        boolean merged = range != null;
        int sheetIndex = this.sheet.getActiveSheet();
        int splitMode = ((SheetContent) this.sheet.getEditTarget()).getPane(sheetIndex).getSplitMode();
        int grid = this.sheet.getGridIndex();
        int firstColumn = this.sheet.getRowPadding(grid);
        int headerWidth = (int) this.sheet.getCornerHeader().getBounds().getWidth();
        int rightEdge = this.sheet.getRightMargin();
        int position = -1;
        Object cellValue = this.sheet.getCellValue(this.activeRow, this.activeCol);
        int valueKind;

        if (!(cellValue instanceof Double) && !(cellValue instanceof Long)) {
            if (cellValue instanceof Boolean) {
                valueKind = 1;
            } else {
                valueKind = 2;
            }
        } else {
            valueKind = 0;
        }

        if (this.conditionalStyle.wrapText && this.conditionalStyle.orientation == 0) {
            int offset = 0;
            int editorWidth = range != null ? this.sheet.sumRowHeights(range.getStartColumn(), range.getEndColumn()) : this.sheet.getRowHeightPixels(this.activeCol);

            this.editor.setEditorWidth(editorWidth / this.sheet.getZoom());
            this.editor.setLayoutMode(1);
        } else if (this.conditionalStyle.horizontalAlignment != 1 && this.conditionalStyle.horizontalAlignment != 4 && (vertical || this.conditionalStyle.horizontalAlignment != 0 || valueKind != 2)) {
            if (this.conditionalStyle.horizontalAlignment != 2 && this.conditionalStyle.horizontalAlignment != 7 && valueKind != 1 && this.conditionalStyle.horizontalAlignment != 6) {
                if (this.conditionalStyle.horizontalAlignment != 3 && valueKind != 0 && (!vertical || this.conditionalStyle.horizontalAlignment != 0 || valueKind != 2)) {
                    if (this.conditionalStyle.horizontalAlignment == 5) {
                        this.editor.setEditorWidth(this.sheet.getRowHeightPixels(this.activeCol) / this.sheet.getZoom());
                        this.editor.setLayoutMode(1);
                    }
                } else {
                    if (merged) {
                        int viewWidth = this.table.getViewWidth(sheetIndex);

                        if (this.sheet.sumRowHeights(range.getStartColumn(), range.getEndColumn()) > viewWidth) {
                            this.editor.setEditorWidth(viewWidth / this.sheet.getZoom());
                            this.editor.setLayoutMode(1);
                            return;
                        }
                    }

                    int offset = 0;
                    int editorWidth = range == null ? rightEdge - this.sheet.computeRowScreenY(grid, this.activeCol, true) + headerWidth : rightEdge - this.sheet.computeRowScreenY(grid, range.getStartColumn(), true) + headerWidth;

                    this.editor.setEditorWidth((editorWidth - 2) / this.sheet.getZoom());
                    this.editor.setLayoutMode(1);
                }
            } else {
                int visibleStart = this.sheet.getRowPadding(grid);
                int visibleEnd = this.sheet.getColumnPosition(grid);
                int column = this.sheet.getColumnCount();

                if (merged) {
                    int viewWidth = this.table.getViewWidth(sheetIndex);

                    if (this.sheet.sumRowHeights(range.getStartColumn(), range.getEndColumn()) > viewWidth) {
                        this.editor.setEditorWidth(viewWidth / this.sheet.getZoom());
                        this.editor.setLayoutMode(1);
                        return;
                    }

                    if (range.getStartColumn() - visibleStart < visibleEnd - range.getEndColumn()) {
                        int unusedWidth = -1;
                        int extra;

                        if (visibleStart > range.getStartColumn()) {
                            extra = visibleStart - visibleStart;
                        } else {
                            extra = range.getStartColumn() - visibleStart;
                        }

                        this.editor.setEditorWidth((this.sheet.sumRowHeights(visibleStart, range.getEndColumn() + extra) - 2) / this.sheet.getZoom());
                        this.editor.setLayoutMode(1);
                    } else {
                        int styleHeight = this.sheet.getPaneRight(grid);
                        int unusedWidth = -1;
                        int nextX;

                        if (range.getEndColumn() > visibleEnd) {
                            nextX = this.sheet.computeRowScreenY(grid, visibleEnd + 1, false);
                        } else {
                            nextX = this.sheet.computeRowScreenY(grid, range.getEndColumn() + 1, false);
                        }

                        int unusedOffset = -1;
                        int editorWidth;

                        if (range.getEndColumn() > visibleEnd) {
                            editorWidth = (styleHeight - nextX + this.sheet.sumRowHeights(range.getStartColumn(), visibleEnd) / 2) * 2;
                        } else {
                            editorWidth = (styleHeight - nextX + this.sheet.sumRowHeights(range.getStartColumn(), range.getEndColumn()) / 2) * 2;
                        }

                        this.editor.setEditorWidth(editorWidth / this.sheet.getZoom());
                        this.editor.setLayoutMode(1);
                    }
                } else if (column - visibleStart < visibleEnd - column) {
                    this.editor.setEditorWidth(this.sheet.sumRowHeights(visibleStart, column + (column - visibleStart)) / this.sheet.getZoom());
                    this.editor.setLayoutMode(1);
                } else {
                    int editorWidth = (this.sheet.getPaneRight(grid) - this.sheet.computeRowScreenY(grid, column + 1, false) + this.sheet.sumRowHeights(column, column) / 2) * 2;

                    this.editor.setEditorWidth(editorWidth / this.sheet.getZoom());
                    this.editor.setLayoutMode(1);
                }
            }
        } else {
            int offset = 0;
            int editorWidth;

            if (splitMode != 0) {
                if (grid != 0 && grid != 2) {
                    if (merged) {
                        editorWidth = this.sheet.getScrollOffset(this.activeCol) - this.sheet.getScrollOffset(firstColumn) + this.sheet.sumRowHeights(range.getStartColumn(), range.getEndColumn());
                    } else {
                        editorWidth = this.sheet.getScrollOffset(this.activeCol) - this.sheet.getScrollOffset(firstColumn) + this.sheet.sumRowHeights(this.activeCol, this.activeCol);
                    }
                } else if (merged) {
                    editorWidth = this.sheet.getScrollOffset(this.activeCol) - this.sheet.getScrollOffset(firstColumn) + this.sheet.sumRowHeights(range.getStartColumn(), range.getEndColumn());
                } else {
                    editorWidth = this.sheet.getScrollOffset(this.activeCol) - this.sheet.getScrollOffset(firstColumn) + this.sheet.sumRowHeights(this.activeCol, this.activeCol);
                }
            } else {
                if (merged) {
                    int viewWidth = this.table.getViewWidth(sheetIndex);

                    if (this.sheet.sumRowHeights(range.getStartColumn(), range.getEndColumn()) > viewWidth) {
                        this.editor.setEditorWidth(viewWidth / this.sheet.getZoom());
                        this.editor.setLayoutMode(1);
                        return;
                    }
                }

                if (this.sheet.getColumnPosition(grid) != 255) {
                    if (merged) {
                        editorWidth = this.sheet.computeRowScreenY(grid, range.getEndColumn() + 1, true) - headerWidth - 1;
                    } else {
                        editorWidth = this.sheet.computeRowScreenY(grid, this.activeCol + 1, true) - headerWidth - 1;
                    }
                } else {
                    editorWidth = this.sheet.computeRowScreenY(grid, 256, true) - this.sheet.computeRowScreenY(grid, this.activeCol, true);
                }
            }

            this.editor.setEditorWidth(editorWidth / this.sheet.getZoom());
            this.editor.setLayoutMode(1);
        }
    }

    private int getRangeWidth(CellRef attributes) {
        int size = (int) this.layout.getFontSize(attributes);

        if (this.layout.getAttr297(attributes) == 1 || this.layout.getAttr297(attributes) == 2) {
            size = (int) (size * 0.5F);
        }

        return size;
    }

    public Font getRangeFont(CellRef attributes) {
        String name = this.layout.getFontName(attributes);
        int size = this.getRangeWidth(attributes);
        int fontStyle = 0;
        boolean bold = this.layout.isBold(attributes);
        boolean italic = this.layout.isItalic(attributes);

        if (bold && italic) {
            fontStyle = 3;
        } else if (bold) {
            fontStyle = 1;
        } else if (italic) {
            fontStyle = 2;
        }

        return FontCache.getPointFont(name, fontStyle, size);
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

    @Override
    public void keyReleased(KeyEvent event) {
    }

    @Override
    public void keyPressed(KeyEvent event) {
        char keyChar = event.getKeyChar();
        int keyCode = event.getKeyCode();
        int modifiers = event.getModifiers();
        boolean control = (modifiers & 2) != 0;

        if (control && (modifiers & 1) == 0 && (modifiers & 8) == 0) {
            if (keyCode == 50 || keyCode == 66) {
                this.toggleBold(!this.sheet.getAppContext().getFormatState().bold);
                this.sheet.getAppContext().getToolbarUpdater().refresh();
            }

            if (keyCode == 52 || keyCode == 85) {
                this.toggleUnderline(!this.sheet.getAppContext().getFormatState().underline);
                if (this.sheet.getAppContext().getFormatState().underline) {
                    this.setUnderlineStyle(2);
                }

                this.sheet.getAppContext().getToolbarUpdater().refresh();
            } else if (keyCode == 51 || keyCode == 73) {
                this.toggleItalic(!this.sheet.getAppContext().getFormatState().italic);
                this.sheet.getAppContext().getToolbarUpdater().refresh();
                event.consume();
                return;
            }
        }

        if (keyChar >= 32 && keyChar <= 127 && (!this.typed || !this.commitEnabled)) {
            this.typed = true;
            this.commitEnabled = true;
        }

    }

    @Override
    public void mouseEntered(MouseEvent event) {
        this.sheet.getSelectionMediator().highlightCell(this.anchorRow, this.anchorCol);
    }

    @Override
    public void mouseClicked(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
        this.context.getInputState().setPointing(false);
    }

    @Override
    public void mouseExited(MouseEvent event) {
        this.sheet.getSelectionMediator().clearHighlight();
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        if (this.textPane != null && this.textPane.isEditable()) {
            this.textPane.requestFocus();
            if (EBeanUtilities.isPopupTrigger(event)) {
                ShapeContextMenu menu = new ShapeContextMenu(this.sheet.getAppContext());

                menu.prepare(14, this.textPane, event.getX(), event.getY());
                if (this.sheet.getAppContext().instantBarEnabled) {
                    InstantBar bar = this.sheet.showInstantBar(1, menu);

                    if (bar != null) {
                        bar.show(event, event.getX(), event.getY());
                    }
                }
            } else if (!EBeanUtilities.isPopupTrigger(event) && this.textPane.isFocusOwner()) {
                this.context.getInputState().setEditMode(this.table, 1);
            } else if (this.sheet.getEditState().isActive()) {
                this.context.getInputState().setEditMode(this.table, 0);
            }

            int selectionStart = (int) this.textPane.getSelectionStart();
            int selectionEnd = (int) this.textPane.getSelectionEnd();
            long start = this.getKey();

            if (this.sheet.getAppContext().formulaBar.getFormatter().getCaret() != null) {
                if (selectionStart == selectionEnd) {
                    this.sheet.getAppContext().formulaBar.getFormatter().getCaret().setPosition((long) selectionStart);
                } else {
                    this.sheet.getAppContext().formulaBar.setTimeRange(selectionStart, selectionEnd);
                    if (this.sheet.getAppContext().instantBarEnabled && !EBeanUtilities.isPopupTrigger(event) && this.sheet.getAppContext().getOptions().isMiniToolbarEnabled() && !this.sheet.isReadOnly() && !this.context.getInputState().isFormulaEditing() && !this.sheet.getEditTarget().isShapeSelected()) {
                        InstantBar bar = this.sheet.showInstantBar(0, null);
                        CaretState caret = this.textPane.getCaret();
                        int offsetY = caret != null ? caret.getCaretHeight() * 3 / 4 * -1 : 10;

                        if (bar != null) {
                            bar.show(event, 5, offsetY);
                            SwingUtilities.invokeLater(new FocusTask(this));
                        }
                    }
                }
            }

            if (!this.isEditing() && this.conditionalStyle != null && this.conditionalStyle.verticalAlignment == 3 && this.conditionalStyle.indent > 0) {
                this.textPane.selectRange(start + (long) selectionStart, start + (long) selectionEnd);
            }

            this.context.getInputState().setSelecting(false);
            this.sheet.getAppContext().formulaBar.setStatus(null);
        }
    }

    @Override
    public void focusGained(FocusEvent event) {
        if (this.sheet == null) {
            ;
        } else if (this.sheet.getAppContext() == null) {
            ;
        } else if (this.sheet.getAppContext().getOptions() == null) {
            ;
        } else {
            if (!this.sheet.getAppContext().getOptions().isInlineEditing()) {
                this.textPane.transferFocus();
                if (this.sheet != null) {
                    this.sheet.requestFocus();
                }
            }

            Component opposite = event.getOppositeComponent();

            if (event.getSource() == this.textPane && this.isEditing() && (opposite == null || opposite == this.sheet.getAppContext().formulaBar.getFormatter().getComponent())) {
                this.setEditingMode(false);
            }

        }
    }

    @Override
    public void focusLost(FocusEvent event) {
        Component opposite = event.getOppositeComponent();

        if (event.getSource() == this.textPane && this.isEditing() && opposite == null) {
            this.setEditingMode(false);
        }

    }

    @Override
    public void caretUpdate(EditEvent event) {
        if (this.textPane != null) {
            this.refresh();
            this.textPane.refresh();
        }

    }

    public void refresh() {
        if (this.textPane.isVisible() && this.wantsRefresh) {
            ;
        }

    }

    public CharacterStyle getCellFormat() {
        return (CharacterStyle) CellUtil.getCharacterStyle(this.textPane);
    }

    @Override
    public void initialize(CharacterStyle style) {
        if (style == null) {
            ;
        } else {
            this.textPane.getActions().applyCharacterStyle(this.textPane, this.textPane.getCaret(), style);
            this.markModified();
            this.invalidateView();
            this.textPane.refresh();
        }
    }

    /** Applies the character style to the editor's text (initialize); BorderDialog calls it so. */
    public void setCellValue(CharacterStyle style) {
        initialize(style);
    }

    public void markModified() {
        this.needsCommit = true;
    }

    private boolean checkChanged() {
        DocumentModel document = this.textPane.getDocument();
        RowSpanElement element = this.editor.getContent();
        boolean literal = SheetUtils.isTextLiteral(this.textPane.getText());
        long start = element.getStartPosition(document);
        long[] range = new long[4];

        range[0] = 1L;
        range[2] = literal ? start + 1L : start;
        range[3] = element.getEndPosition(document);
        CharacterStyle style = (CharacterStyle) CellTextBuilder.getCharacterStyle(this.textPane, range);
        CellStyle2 defaults = new CellStyle2(this.table);
        String text = this.textPane.getText();
        int length = text.length();

        if (text != null && length >= 2 && text.charAt(length - 1) == '\r') {
            text = text.substring(0, length - 1);
            --length;
        }

        int wideCount = 0;

        for (int index = 0; index < length; ++index) {
            if (SheetUtils.isWideChar(text.charAt(index))) {
                ++wideCount;
            }
        }

        if (wideCount > 0 && wideCount != length && SheetUtils.isReservedName(style.getFontFamily()) && !style.getDisplayFontName().equals(defaults.fontName)) {
            this.pendingChange = true;
        }

        return this.pendingChange;
    }

    public CellStyle2 buildEditedStyle() {
        boolean editable = true;
        TableStyleManager tableManager = (TableStyleManager) this.table.getSheet().findEntry(10);

        if (tableManager != null) {
            AutoFilter tableObject = tableManager.findCellAt(this.table, this.activeRow, this.activeCol, this.activeRow, this.activeCol);
            Object cellValue = this.table.getCellValue(this.activeRow, this.activeCol);

            if (tableObject != null && cellValue != null && !(cellValue instanceof String)) {
                editable = false;
            }
        }

        if (this.needsCommit && editable) {
            this.textPane.fireTextChanged();
            this.pendingStyle = new CellStyle2(this.table);
            DocumentModel document = this.textPane.getDocument();
            RowSpanElement element = this.editor.getContent();
            boolean literal = SheetUtils.isTextLiteral(this.textPane.getText());
            long start = element.getStartPosition(document);
            long[] range = new long[4];

            range[0] = 1L;
            range[2] = literal ? start + 1L : start;
            range[3] = element.getEndPosition(document);
            CharacterStyle style = (CharacterStyle) CellTextBuilder.getCharacterStyle(this.textPane, range);

            FindReplacePanel.copyFormatFromStyle(this.pendingStyle, style, true);
            String text = this.textPane.getText();
            int length = text.length();
            int wideCount = 0;

            for (int index = 0; index < length; ++index) {
                if (SheetUtils.isWideChar(text.charAt(index))) {
                    ++wideCount;
                }

                if ('\r' == text.charAt(index) || '\n' == text.charAt(index) || '\t' == text.charAt(index)) {
                    ++wideCount;
                }
            }

            if (wideCount == length) {
                String fontName = style.getDisplayFontName();

                if (fontName != null && fontName.length() > 0) {
                    this.pendingStyle.hasFontName = true;
                    this.pendingStyle.fontName = style.getDisplayFontName();
                } else {
                    this.pendingStyle.hasFontName = false;
                    this.pendingStyle.fontName = null;
                }
            }

            CellRef attributes = this.textPane.getAttributesAt(start);

            this.pendingStyle.hasSecondaryFontName = true;
            this.pendingStyle.secondaryFontName = this.layout.getSecondaryFontName(attributes);
            this.pendingStyle.hasSymbolFontName = true;
            this.pendingStyle.symbolFontName = this.layout.getSymbolFontName(attributes);
            this.textPane.refresh();
            this.textPane.revalidateText();
            this.typed = false;
            this.needsCommit = false;
            return this.pendingStyle;
        } else {
            return null;
        }
    }

    @Override
    public Component getComponent() {
        return this.textPane;
    }

    /** The editor's text component (getComponent); SheetKeyDispatcher and FormulaBar call it so. */
    public Component getEditorComponent() {
        return getComponent();
    }

    @Override
    public void dispose() {
        super.dispose();
        this.sheet = null;
        this.context = null;
        this.conditionalStyle = null;
        this.mergedRange = null;
        this.commitEnabled = true;
        this.layout = null;
        this.bufferA = null;
        this.bufferB = null;
        this.bufferC = null;
        if (this.editor != null) {
            this.editor.dispose();
            this.editor = null;
        }

        this.textPane.removeMouseListener(this);
        this.textPane.removeFocusListener(this);
        this.textPane.removeKeyListener(this);
        this.textPane.removeCaretListener(this);
        this.textPane = null;
        if (this.table != null && this.table.getSheet() != null) {
            ViewCache.remove(this.table, 7);
        }

        this.table = null;
    }

    public void setTextHighlight(boolean highlight) {
        if (this.textPane != null) {
            CaretState caret = this.textPane.getCaret();

            if (caret != null) {
                caret.setHighlight(highlight);
            }
        }

    }

    public static boolean isPercentFormat() {
        return CellEditor2.percentFormat;
    }

    public void setCommitEnabled(boolean enabled) {
        this.commitEnabled = enabled;
    }

    public String getSelectedText() {
        DocumentModel document = this.textPane.getDocument();

        try {
            CaretState caret = this.textPane.getCaret();
            long min = Math.min(caret.getDot(), caret.getMark());
            long max = Math.max(caret.getDot(), caret.getMark());

            return min == max ? null : document.getText(min, max - min).toString();
        } catch (Exception e) {
            ErrorLog.log("SS036025", e);
            return null;
        }
    }

    public void toggleBold(boolean bold) {
        if (this.context.getInputState().isFormulaEditing()) {
            ;
        } else {
            this.textPane.getActions().setBold(this.textPane, bold);
            this.markModified();
            this.textPane.revalidateText();
        }
    }

    public void toggleItalic(boolean italic) {
        if (this.context.getInputState().isFormulaEditing()) {
            ;
        } else {
            this.textPane.getActions().setItalic(this.textPane, italic);
            this.markModified();
        }
    }

    public void toggleUnderline(boolean underline) {
        this.applyFontStyle(-1, null, underline);
    }

    public void setUnderlineStyle(int underlineStyle) {
        this.applyFontStyle(underlineStyle, null, true);
    }

    public void setUnderlineColor(int underlineStyle, Color color) {
        this.applyFontStyle(underlineStyle, color, true);
    }

    public void setFontColor(Color color) {
        this.applyFontStyle(-1, color, true);
    }

    private void applyFontStyle(int underlineStyle, Color color, boolean enabled) {
        if (this.context.getInputState().isFormulaEditing()) {
            ;
        } else {
            if (this.context.usesSheetEditContext()) {
                EditContext saved = null;
                if (this.textPane != null) {
                    saved = this.textPane.getEditContext();
                    this.textPane.saveEditContext(saved);
                    this.textPane.setEditContext(SheetFormulaUtil.createEditContext(this.sheet.getAppContext()));
                }

                this.textPane.getActions().setUnderline(this.textPane, underlineStyle, color, -1, null, enabled);
                if (this.textPane != null && saved != null) {
                    this.textPane.setEditContext(saved);
                }
            } else {
                this.textPane.getActions().setUnderline(this.textPane, underlineStyle, color, -1, null, enabled);
            }

            this.markModified();
        }
    }

    public void setBackgroundColor(Color color) {
        if (this.context.usesSheetEditContext()) {
            EditContext saved = null;
            if (this.textPane != null) {
                saved = this.textPane.getEditContext();
                this.textPane.saveEditContext(saved);
                this.textPane.setEditContext(SheetFormulaUtil.createEditContext(this.sheet.getAppContext()));
            }

            this.textPane.getActions().setBackgroundColor(this.textPane, color);
            if (this.textPane != null && saved != null) {
                this.textPane.setEditContext(saved);
            }
        } else {
            this.textPane.getActions().setBackgroundColor(this.textPane, color);
        }

        this.markModified();
    }

    public void setFontName(String fontName) {
        if (this.context.usesSheetEditContext()) {
            EditContext saved = null;
            if (this.textPane != null) {
                saved = this.textPane.getEditContext();
                this.textPane.saveEditContext(saved);
                this.textPane.setEditContext(SheetFormulaUtil.createEditContext(this.sheet.getAppContext()));
            }

            this.textPane.getActions().setFontName(this.textPane, fontName);
            if (this.textPane != null && saved != null) {
                this.textPane.setEditContext(saved);
            }
        } else {
            this.textPane.getActions().setFontName(this.textPane, fontName);
        }

        this.markModified();
    }

    public void setIndent(int indent, boolean increase) {
        this.textPane.getActions().setIndent(this.textPane, indent, increase);
        this.markModified();
        this.invalidateView();
    }

    public void setNumberFormat(EComboItem item) {
        if (this.context.usesSheetEditContext()) {
            EditContext saved = null;
            if (this.textPane != null) {
                saved = this.textPane.getEditContext();
                this.textPane.saveEditContext(saved);
                this.textPane.setEditContext(SheetFormulaUtil.createEditContext(this.sheet.getAppContext()));
            }

            this.textPane.getActions().applyComboItem(this.textPane, item);
            if (this.textPane != null && saved != null) {
                this.textPane.setEditContext(saved);
            }
        } else {
            this.textPane.getActions().applyComboItem(this.textPane, item);
        }

        this.markModified();
        this.invalidateView();
        this.sheet.updateEditorBounds();
    }

    public void enableWrapText() {
        this.setWrapText(true);
    }

    public void disableWrapText() {
        this.setWrapText(false);
    }

    private void setWrapText(boolean enabled) {
        this.textPane.getActions().changeFontSize(this.textPane, enabled);
        this.textPane.revalidateText();
        this.markModified();
        this.invalidateView();
        float size = this.getLineSpacing();

        if (this.sheet.getAppContext().getFormatState().fontSize != size) {
            this.sheet.getAppContext().getToolbarUpdater().refresh();
        }

    }

    private float getLineSpacing() {
        CaretState caret = this.textPane.getCaret();
        DocumentModel document = this.textPane.getDocument();
        long position = Math.min(caret.getDot(), caret.getMark());
        CellRef attributes = document.getParagraphElement(position).getCellRef();

        return document.getEditor().getFontSize(attributes);
    }

    public void reset() {
        this.conditionalStyle = null;
        this.zoomScale = 1.0F;
        this.sheet = null;
        CellEditor2.percentFormat = false;
        CellEditor2.percentPending = false;
        this.typed = false;
        this.commitEnabled = true;
    }

    public AttributeSet2 getBufferC() {
        return this.bufferC;
    }

    public void setCaretVisible(boolean visible) {
        if (this.textPane != null) {
            ((SheetSelectionScroller) this.textPane.getCaret()).setAutoScroll(visible);
        }
    }

    public int getLastResult() {
        return this.lastResult;
    }

    public void setLastResult(int result) {
        this.lastResult = result;
    }
}
