package app.macro.support.tracking;

import java.awt.Color;

import app.script.runtime.MacroService;
import emo.macro.model.BinderImpl;
import emo.system.AppContext2;

/**
 * Writes the option changes of the option dialogs into the macro being recorded: each change
 * becomes one statement on the Options object ("Options.ShowHeader = True"), appended through
 * the macro controller to the RecordMacros module. Callers call it only while a macro records;
 * without a macro controller nothing is written.
 */
public final class DocumentTracker {

    private DocumentTracker() {
    }

    /** Appends one statement to the macro being recorded. */
    private static void recordCall(String statement) {
        BinderImpl recorder = MacroService.getController();
        if (recorder != null) {
            recorder.recordCommand(statement);
        }
    }

    /** Records "Options.name = value". */
    private static void recordOption(String name, Object value) {
        recordCall("Options." + name + " = " + literal(value));
    }

    /** Records "Options.name(index) = value", an option held per document type or file kind. */
    private static void recordOption(String name, int index, Object value) {
        recordCall("Options." + name + "(" + index + ") = " + literal(value));
    }

    /** The value as macro code: True/False, a number, a quoted string or an RGB call. */
    private static String literal(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? "True" : "False";
        }
        if (value instanceof Color) {
            Color c = (Color) value;
            return "RGB(" + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue() + ")";
        }
        if (value instanceof String) {
            return "\"" + ((String) value).replace("\"", "\"\"") + "\"";
        }
        return value == null ? "Nothing" : value.toString();
    }

    /** Records Selection.Decrease. */
    public static void logDecrease() {
        recordCall("Selection.Decrease");
    }

    /** Records Selection.Increase. */
    public static void logIncrease() {
        recordCall("Selection.Increase");
    }

    /** Records the Address option. */
    public static void recordAddress(String value) {
        recordOption("Address", value);
    }

    /** Records the AdjustRowHeight option. */
    public static void recordAdjustRowHeight(boolean on) {
        recordOption("AdjustRowHeight", Boolean.valueOf(on));
    }

    /** Records the AlignRows option. */
    public static void recordAlignRows(boolean on) {
        recordOption("AlignRows", Boolean.valueOf(on));
    }

    /** Records the AllMarks option. */
    public static void recordAllMarks(boolean on) {
        recordOption("AllMarks", Boolean.valueOf(on));
    }

    /** Records the Annotation option. */
    public static void recordAnnotation(int value) {
        recordOption("Annotation", Integer.valueOf(value));
    }

    /** Records the AutoCanvas option. */
    public static void recordAutoCanvas(boolean on) {
        recordOption("AutoCanvas", Boolean.valueOf(on));
    }

    /** Records the AutoCompress option. */
    public static void recordAutoCompress(boolean on) {
        recordOption("AutoCompress", Boolean.valueOf(on));
    }

    /** Records the fixed decimal option and its number of places. */
    public static void recordAutoDecimal(boolean on, int places) {
        recordOption("AutoDecimal", Boolean.valueOf(on));
        recordOption("DecimalPlaces", Integer.valueOf(places));
    }

    /** Records the AutoEnter option. */
    public static void recordAutoEnter(boolean on) {
        recordOption("AutoEnter", Boolean.valueOf(on));
    }

    /** Records the Backup option. */
    public static void recordBackup(boolean on) {
        recordOption("Backup", Boolean.valueOf(on));
    }

    /** Records the BatchDirection option. */
    public static void recordBatchDirection(int value) {
        recordOption("BatchDirection", Integer.valueOf(value));
    }

    /** Records the Bookmarks option. */
    public static void recordBookmarks(boolean on) {
        recordOption("Bookmarks", Boolean.valueOf(on));
    }

    /** Records Calculate. */
    public static void recordCalculateAll() {
        recordCall("Calculate");
    }

    /** Records ActiveSheet.Calculate. */
    public static void recordCalculateSheet() {
        recordCall("ActiveSheet.Calculate");
    }

    /** Records the CalculationMode option. */
    public static void recordCalculationMode(int value) {
        recordOption("CalculationMode", Integer.valueOf(value));
    }

    /** Records the CaseSensitive option of the documents of the given type. */
    public static void recordCaseSensitive(boolean on, int docType) {
        recordOption("CaseSensitive", docType, Boolean.valueOf(on));
    }

    /** Records the CellDragEnabled option. */
    public static void recordCellDragEnabled(boolean on) {
        recordOption("CellDragEnabled", Boolean.valueOf(on));
    }

    /** Records the CellIcon option. */
    public static void recordCellIcon(boolean on) {
        recordOption("CellIcon", Boolean.valueOf(on));
    }

    /** Records the CharUnit option while the context records a macro. */
    public static void recordCharUnit(AppContext2 context, boolean on) {
        if (context != null && context.isRecording()) {
            recordOption("CharUnit", Boolean.valueOf(on));
        }
    }

    /** Records the ChineseFont option. */
    public static void recordChineseFont(String value) {
        recordOption("ChineseFont", value);
    }

    /** Records the ClickToOpenDocument option. */
    public static void recordClickToOpenDocument(boolean on) {
        recordOption("ClickToOpenDocument", Boolean.valueOf(on));
    }

    /** Records the ClosePrompt option. */
    public static void recordClosePrompt(boolean on) {
        recordOption("ClosePrompt", Boolean.valueOf(on));
    }

    /** Records the Comments option. */
    public static void recordComments(int value) {
        recordOption("Comments", Integer.valueOf(value));
    }

    /** Records the Compact option. */
    public static void recordCompact(boolean on) {
        recordOption("Compact", Boolean.valueOf(on));
    }

    /** Records the CompatLayout option. */
    public static void recordCompatLayout(boolean on) {
        recordOption("CompatLayout", Boolean.valueOf(on));
    }

    /** Records the CompoundHint option of the documents of the given type. */
    public static void recordCompoundHint(boolean on, int docType) {
        recordOption("CompoundHint", docType, Boolean.valueOf(on));
    }

    /** Records the CompressPunct option, and whether it is also the default of new documents. */
    public static void recordCompressPunct(boolean on, boolean asDefault) {
        recordOption("CompressPunct", Boolean.valueOf(on));
        if (asDefault) {
            recordOption("DefaultCompressPunct", Boolean.valueOf(on));
        }
    }

    /** Records the CursorMovement option. */
    public static void recordCursorMovement(int value) {
        recordOption("CursorMovement", Integer.valueOf(value));
    }

    /** Records the CustomPunctuation option. */
    public static void recordCustomPunctuation(boolean on) {
        recordOption("CustomPunctuation", Boolean.valueOf(on));
    }

    /** Records the Date1904 option. */
    public static void recordDate1904(boolean on) {
        recordOption("Date1904", Boolean.valueOf(on));
    }

    /** Records the DefaultLanguage option. */
    public static void recordDefaultLanguage(int value) {
        recordOption("DefaultLanguage", Integer.valueOf(value));
    }

    /** Records the DirectEdit option. */
    public static void recordDirectEdit(boolean on) {
        recordOption("DirectEdit", Boolean.valueOf(on));
    }

    /** Records the Direction option. */
    public static void recordDirection(int value) {
        recordOption("Direction", Integer.valueOf(value));
    }

    /** Records the DisplayMode option. */
    public static void recordDisplayMode(int value) {
        recordOption("DisplayMode", Integer.valueOf(value));
    }

    /** Records the DocProperties option. */
    public static void recordDocProperties(boolean on) {
        recordOption("DocProperties", Boolean.valueOf(on));
    }

    /** Records the DragEdit option. */
    public static void recordDragEdit(boolean on) {
        recordOption("DragEdit", Boolean.valueOf(on));
    }

    /** Records the Editable option while the context records a macro. */
    public static void recordEditable(AppContext2 context, boolean on) {
        if (context != null && context.isRecording()) {
            recordOption("Editable", Boolean.valueOf(on));
        }
    }

    /** Records the EnabledMode option of the documents of the given type. */
    public static void recordEnabledMode(boolean on, int docType) {
        recordOption("EnabledMode", docType, Boolean.valueOf(on));
    }

    /** Records the EndWithBlackSlide option. */
    public static void recordEndWithBlackSlide(boolean on) {
        recordOption("EndWithBlackSlide", Boolean.valueOf(on));
    }

    /** Records the ExtendFormat option. */
    public static void recordExtendFormat(boolean on) {
        recordOption("ExtendFormat", Boolean.valueOf(on));
    }

    /** Records the folder of the given kind of file. */
    public static void recordFileLocation(String path, int kind) {
        recordOption("FileLocation", kind, path);
    }

    /** Records the FillHandle option. */
    public static void recordFillHandle(boolean on) {
        recordOption("FillHandle", Boolean.valueOf(on));
    }

    /** Records the FloatingToolbar option. */
    public static void recordFloatingToolbar(boolean on) {
        recordOption("FloatingToolbar", Boolean.valueOf(on));
    }

    /** Records the FontPreview option. */
    public static void recordFontPreview(boolean on) {
        recordOption("FontPreview", Boolean.valueOf(on));
    }

    /** Records the Formulas option. */
    public static void recordFormulas(boolean on) {
        recordOption("Formulas", Boolean.valueOf(on));
    }

    /** Records the GridColor option. */
    public static void recordGridColor(Color color) {
        recordOption("GridColor", color);
    }

    /** Records the Gridlines option. */
    public static void recordGridlines(boolean on) {
        recordOption("Gridlines", Boolean.valueOf(on));
    }

    /** Records the HalfWidth option. */
    public static void recordHalfWidth(boolean on) {
        recordOption("HalfWidth", Boolean.valueOf(on));
    }

    /** Records the HangingIndent option. */
    public static void recordHangingIndent(boolean on) {
        recordOption("HangingIndent", Boolean.valueOf(on));
    }

    /** Records the Headers option. */
    public static void recordHeaders(boolean on) {
        recordOption("Headers", Boolean.valueOf(on));
    }

    /** Records the HiddenText option. */
    public static void recordHiddenText(boolean on) {
        recordOption("HiddenText", Boolean.valueOf(on));
    }

    /** Records the HiddenTextMode option. */
    public static void recordHiddenTextMode(boolean on) {
        recordOption("HiddenTextMode", Boolean.valueOf(on));
    }

    /** Records the HideErrors option of the documents of the given type. */
    public static void recordHideErrors(boolean on, int docType) {
        recordOption("HideErrors", docType, Boolean.valueOf(on));
    }

    /** Records the HorizontalScrollbar option of the documents of the given type. */
    public static void recordHorizontalScrollbar(boolean on, int docType) {
        recordOption("HorizontalScrollbar", docType, Boolean.valueOf(on));
    }

    /** Records the HtmlPixels option while the context records a macro. */
    public static void recordHtmlPixels(AppContext2 context, boolean on) {
        if (context != null && context.isRecording()) {
            recordOption("HtmlPixels", Boolean.valueOf(on));
        }
    }

    /** Records the HtmlSpacing option. */
    public static void recordHtmlSpacing(boolean on) {
        recordOption("HtmlSpacing", Boolean.valueOf(on));
    }

    /** Records the IgnoreAllCaps option of the documents of the given type. */
    public static void recordIgnoreAllCaps(boolean on, int docType) {
        recordOption("IgnoreAllCaps", docType, Boolean.valueOf(on));
    }

    /** Records the IgnoreCapitalized option of the documents of the given type. */
    public static void recordIgnoreCapitalized(boolean on, int docType) {
        recordOption("IgnoreCapitalized", docType, Boolean.valueOf(on));
    }

    /** Records the IgnoreInitialCaps option of the documents of the given type. */
    public static void recordIgnoreInitialCaps(boolean on, int docType) {
        recordOption("IgnoreInitialCaps", docType, Boolean.valueOf(on));
    }

    /** Records the IgnoreInternet option of the documents of the given type. */
    public static void recordIgnoreInternet(boolean on, int docType) {
        recordOption("IgnoreInternet", docType, Boolean.valueOf(on));
    }

    /** Records the IgnoreMixedCase option of the documents of the given type. */
    public static void recordIgnoreMixedCase(boolean on, int docType) {
        recordOption("IgnoreMixedCase", docType, Boolean.valueOf(on));
    }

    /** Records the IgnoreWithNumbers option of the documents of the given type. */
    public static void recordIgnoreWithNumbers(boolean on, int docType) {
        recordOption("IgnoreWithNumbers", docType, Boolean.valueOf(on));
    }

    /** Records the IndependentRowAlign option. */
    public static void recordIndependentRowAlign(boolean on) {
        recordOption("IndependentRowAlign", Boolean.valueOf(on));
    }

    /** Records the InsertMode option. */
    public static void recordInsertMode(int value) {
        recordOption("InsertMode", Integer.valueOf(value));
    }

    /** Records the InsertPaste option. */
    public static void recordInsertPaste(boolean on) {
        recordOption("InsertPaste", Boolean.valueOf(on));
    }

    /** Records the KeepOfficeFormat option. */
    public static void recordKeepOfficeFormat(boolean on) {
        recordOption("KeepOfficeFormat", Boolean.valueOf(on));
    }

    /** Records the LayoutLikeWord97 option. */
    public static void recordLayoutLikeWord97(boolean on) {
        recordOption("LayoutLikeWord97", Boolean.valueOf(on));
    }

    /** Records the LoadOnStartup option. */
    public static void recordLoadOnStartup(boolean on) {
        recordOption("LoadOnStartup", Boolean.valueOf(on));
    }

    /** Records the MacroRunSave option. */
    public static void recordMacroRunSave(boolean on) {
        recordOption("MacroRunSave", Boolean.valueOf(on));
    }

    /** Records the MarkRepeated option of the documents of the given type. */
    public static void recordMarkRepeated(boolean on, int docType) {
        recordOption("MarkRepeated", docType, Boolean.valueOf(on));
    }

    /** Records the MaxMediaSize option. */
    public static void recordMaxMediaSize(int value) {
        recordOption("MaxMediaSize", Integer.valueOf(value));
    }

    /** Records the measure unit of the documents of the given type. */
    public static void recordMeasureUnit(int docType, int unit) {
        recordOption("MeasureUnit", docType, Integer.valueOf(unit));
    }

    /** Records the MenuFont option. */
    public static void recordMenuFont(String value) {
        recordOption("MenuFont", value);
    }

    /** Records the MenuFontSize option. */
    public static void recordMenuFontSize(int value) {
        recordOption("MenuFontSize", Integer.valueOf(value));
    }

    /** Records the MoveAfterEnter option. */
    public static void recordMoveAfterEnter(boolean on) {
        recordOption("MoveAfterEnter", Boolean.valueOf(on));
    }

    /** Records the NoAutoSpacing option. */
    public static void recordNoAutoSpacing(boolean on) {
        recordOption("NoAutoSpacing", Boolean.valueOf(on));
    }

    /** Records the NoHangingIndent option. */
    public static void recordNoHangingIndent(boolean on) {
        recordOption("NoHangingIndent", Boolean.valueOf(on));
    }

    /** Records the NoTableCrossPage option. */
    public static void recordNoTableCrossPage(boolean on) {
        recordOption("NoTableCrossPage", Boolean.valueOf(on));
    }

    /** Records the NoWrapAcrossPages option. */
    public static void recordNoWrapAcrossPages(boolean on) {
        recordOption("NoWrapAcrossPages", Boolean.valueOf(on));
    }

    /** Records the backup size limit and the folder the backups are kept in. */
    public static void recordNumberFormat(int sizeLimit, String path) {
        recordOption("BackupSizeLimit", Integer.valueOf(sizeLimit));
        recordOption("BackupPath", path);
    }

    /** Records the NumeralLanguage option. */
    public static void recordNumeralLanguage(int value) {
        recordOption("NumeralLanguage", Integer.valueOf(value));
    }

    /** Records the OpenAssociation option. */
    public static void recordOpenAssociation(boolean on) {
        recordOption("OpenAssociation", Boolean.valueOf(on));
    }

    /** Records the OverprintHidden option. */
    public static void recordOverprintHidden(boolean on) {
        recordOption("OverprintHidden", Boolean.valueOf(on));
    }

    /** Records the OverwriteWarning option. */
    public static void recordOverwriteWarning(boolean on) {
        recordOption("OverwriteWarning", Boolean.valueOf(on));
    }

    /** Records the PageBreakMark option. */
    public static void recordPageBreakMark(boolean on) {
        recordOption("PageBreakMark", Boolean.valueOf(on));
    }

    /** Records the PageBreaks option. */
    public static void recordPageBreaks(boolean on) {
        recordOption("PageBreaks", Boolean.valueOf(on));
    }

    /** Records the PanelVisible option of the documents of the given type. */
    public static void recordPanelVisible(boolean on, int docType) {
        recordOption("PanelVisible", docType, Boolean.valueOf(on));
    }

    /** Records the ParagraphMarks option. */
    public static void recordParagraphMarks(boolean on) {
        recordOption("ParagraphMarks", Boolean.valueOf(on));
    }

    /** Records the PasteLink option. */
    public static void recordPasteLink(int value) {
        recordOption("PasteLink", Integer.valueOf(value));
    }

    /** Records the PasteLinkShading option. */
    public static void recordPasteLinkShading(int value) {
        recordOption("PasteLinkShading", Integer.valueOf(value));
    }

    /** Records the PercentInput option. */
    public static void recordPercentInput(boolean on) {
        recordOption("PercentInput", Boolean.valueOf(on));
    }

    /** Records the PopupMenuButton option. */
    public static void recordPopupMenuButton(boolean on) {
        recordOption("PopupMenuButton", Boolean.valueOf(on));
    }

    /** Records the Precision option. */
    public static void recordPrecision(boolean on) {
        recordOption("Precision", Boolean.valueOf(on));
    }

    /** Records the PrecisionAsDisplayed option. */
    public static void recordPrecisionAsDisplayed(boolean on) {
        recordOption("PrecisionAsDisplayed", Boolean.valueOf(on));
    }

    /** Records the PrintBack option. */
    public static void recordPrintBack(boolean on) {
        recordOption("PrintBack", Boolean.valueOf(on));
    }

    /** Records the PrintBackground option. */
    public static void recordPrintBackground(boolean on) {
        recordOption("PrintBackground", Boolean.valueOf(on));
    }

    /** Records the PrintFront option. */
    public static void recordPrintFront(boolean on) {
        recordOption("PrintFront", Boolean.valueOf(on));
    }

    /** Records the PrintHidden option. */
    public static void recordPrintHidden(boolean on) {
        recordOption("PrintHidden", Boolean.valueOf(on));
    }

    /** Records the PrintHiddenType option. */
    public static void recordPrintHiddenType(boolean on) {
        recordOption("PrintHiddenType", Boolean.valueOf(on));
    }

    /** Records the PropertiesPrompt option. */
    public static void recordPropertiesPrompt(boolean on) {
        recordOption("PropertiesPrompt", Boolean.valueOf(on));
    }

    /** Records the R1C1 option while the context records a macro. */
    public static void recordR1C1(AppContext2 context, boolean on) {
        if (context != null && context.isRecording()) {
            recordOption("R1C1", Boolean.valueOf(on));
        }
    }

    /** Records the RecalcBeforeSave option. */
    public static void recordRecalcBeforeSave(boolean on) {
        recordOption("RecalcBeforeSave", Boolean.valueOf(on));
    }

    /** Records the RecalcPending option. */
    public static void recordRecalcPending(boolean on) {
        recordOption("RecalcPending", Boolean.valueOf(on));
    }

    /** Records the RecentFileCount option. */
    public static void recordRecentFileCount(int value) {
        recordOption("RecentFileCount", Integer.valueOf(value));
    }

    /** Records the ReplaceSelection option. */
    public static void recordReplaceSelection(boolean on) {
        recordOption("ReplaceSelection", Boolean.valueOf(on));
    }

    /** Records the ReversePrint option. */
    public static void recordReversePrint(boolean on) {
        recordOption("ReversePrint", Boolean.valueOf(on));
    }

    /** Records the RightClickMenu option. */
    public static void recordRightClickMenu(boolean on) {
        recordOption("RightClickMenu", Boolean.valueOf(on));
    }

    /** Records the RowHeightExact option. */
    public static void recordRowHeightExact(boolean on) {
        recordOption("RowHeightExact", Boolean.valueOf(on));
    }

    /** Records the Ruler option of the documents of the given type. */
    public static void recordRuler(boolean on, int docType) {
        recordOption("Ruler", docType, Boolean.valueOf(on));
    }

    /** Records the RulerVisible option of the documents of the given type. */
    public static void recordRulerVisible(boolean on, int docType) {
        recordOption("RulerVisible", docType, Boolean.valueOf(on));
    }

    /** Records the SaveType option. */
    public static void recordSaveType(int value) {
        recordOption("SaveType", Integer.valueOf(value));
    }

    /** Records the SelectionLocked option while the context records a macro. */
    public static void recordSelectionLocked(AppContext2 context, boolean on) {
        if (context != null && context.isRecording()) {
            recordOption("SelectionLocked", Boolean.valueOf(on));
        }
    }

    /** Records the SendType option. */
    public static void recordSendType(int value) {
        recordOption("SendType", Integer.valueOf(value));
    }

    /** Records the SheetCount option. */
    public static void recordSheetCount(int value) {
        recordOption("SheetCount", Integer.valueOf(value));
    }

    /** Records the SheetPictureInsertMode option. */
    public static void recordSheetPictureInsertMode(int value) {
        recordOption("SheetPictureInsertMode", Integer.valueOf(value));
    }

    /** Records the SheetRightToLeft option. */
    public static void recordSheetRightToLeft(boolean on) {
        recordOption("SheetRightToLeft", Boolean.valueOf(on));
    }

    /** Records the SheetTabs option. */
    public static void recordSheetTabs(boolean on) {
        recordOption("SheetTabs", Boolean.valueOf(on));
    }

    /** Records the ShowFooter option. */
    public static void recordShowFooter(boolean on) {
        recordOption("ShowFooter", Boolean.valueOf(on));
    }

    /** Records the ShowHeader option. */
    public static void recordShowHeader(boolean on) {
        recordOption("ShowHeader", Boolean.valueOf(on));
    }

    /** Records the ShowLayoutTaskPane option. */
    public static void recordShowLayoutTaskPane(boolean on) {
        recordOption("ShowLayoutTaskPane", Boolean.valueOf(on));
    }

    /** Records the ShowMode option. */
    public static void recordShowMode(boolean on) {
        recordOption("ShowMode", Boolean.valueOf(on));
    }

    /** Records the ShowObjects option. */
    public static void recordShowObjects(boolean on) {
        recordOption("ShowObjects", Boolean.valueOf(on));
    }

    /** Records the ShowTips option of the documents of the given type. */
    public static void recordShowTips(boolean on, int docType) {
        recordOption("ShowTips", docType, Boolean.valueOf(on));
    }

    /** Records the SlideLayoutPane option. */
    public static void recordSlideLayoutPane(boolean on) {
        recordOption("SlideLayoutPane", Boolean.valueOf(on));
    }

    /** Records the SpaceMarks option. */
    public static void recordSpaceMarks(boolean on) {
        recordOption("SpaceMarks", Boolean.valueOf(on));
    }

    /** Records the SpacingForPunct option, and whether it is also the default of new documents. */
    public static void recordSpacingForPunct(boolean on, boolean asDefault) {
        recordOption("SpacingForPunct", Boolean.valueOf(on));
        if (asDefault) {
            recordOption("DefaultSpacingForPunct", Boolean.valueOf(on));
        }
    }

    /** Records the SplitPageMarks option. */
    public static void recordSplitPageMarks(boolean on) {
        recordOption("SplitPageMarks", Boolean.valueOf(on));
    }

    /** Records the StandardFontSize option. */
    public static void recordStandardFontSize(int value) {
        recordOption("StandardFontSize", Integer.valueOf(value));
    }

    /** Records the StartupDocType option. */
    public static void recordStartupDocType(int value) {
        recordOption("StartupDocType", Integer.valueOf(value));
    }

    /** Records the StartupMode option. */
    public static void recordStartupMode(int value) {
        recordOption("StartupMode", Integer.valueOf(value));
    }

    /** Records the StatusBar option. */
    public static void recordStatusBar(boolean on) {
        recordOption("StatusBar", Boolean.valueOf(on));
    }

    /** Records the StatusBar option of the documents of the given type. */
    public static void recordStatusBar(boolean on, int docType) {
        recordOption("StatusBar", docType, Boolean.valueOf(on));
    }

    /** Records the StretchMode option. */
    public static void recordStretchMode(boolean on) {
        recordOption("StretchMode", Boolean.valueOf(on));
    }

    /** Records the SuggestCorrections option. */
    public static void recordSuggestCorrections(boolean on) {
        recordOption("SuggestCorrections", Boolean.valueOf(on));
    }

    /** Records the SyllableBreak option. */
    public static void recordSyllableBreak(boolean on) {
        recordOption("SyllableBreak", Boolean.valueOf(on));
    }

    /** Records the TabMarks option. */
    public static void recordTabMarks(boolean on) {
        recordOption("TabMarks", Boolean.valueOf(on));
    }

    /** Records the TaskPane option. */
    public static void recordTaskPane(boolean on) {
        recordOption("TaskPane", Boolean.valueOf(on));
    }

    /** Records the TextBoundaries option. */
    public static void recordTextBoundaries(boolean on) {
        recordOption("TextBoundaries", Boolean.valueOf(on));
    }

    /** Records the TextDragDrop option. */
    public static void recordTextDragDrop(boolean on) {
        recordOption("TextDragDrop", Boolean.valueOf(on));
    }

    /** Records the TextPictureInsertMode option. */
    public static void recordTextPictureInsertMode(int value) {
        recordOption("TextPictureInsertMode", Integer.valueOf(value));
    }

    /** Records the TypingCheck option of the documents of the given type. */
    public static void recordTypingCheck(boolean on, int docType) {
        recordOption("TypingCheck", docType, Boolean.valueOf(on));
    }

    /** Records the undo limit of the documents of the given type. */
    public static void recordUndoLimit(int limit, int docType) {
        recordOption("UndoLimit", docType, Integer.valueOf(limit));
    }

    /** Records the UpdateFields option. */
    public static void recordUpdateFields(boolean on) {
        recordOption("UpdateFields", Boolean.valueOf(on));
    }

    /** Records the UpgradeCheckOption option. */
    public static void recordUpgradeCheckOption(int value) {
        recordOption("UpgradeCheckOption", Integer.valueOf(value));
    }

    /** Records the UpgradeNotifyOption option. */
    public static void recordUpgradeNotifyOption(int value) {
        recordOption("UpgradeNotifyOption", Integer.valueOf(value));
    }

    /** Records the UserInitials option. */
    public static void recordUserInitials(String value) {
        recordOption("UserInitials", value);
    }

    /** Records the UserName option. */
    public static void recordUserName(String value) {
        recordOption("UserName", value);
    }

    /** Records the UserTitle option. */
    public static void recordUserTitle(String value) {
        recordOption("UserTitle", value);
    }

    /** Records the VerticalScrollbar option of the documents of the given type. */
    public static void recordVerticalScrollbar(boolean on, int docType) {
        recordOption("VerticalScrollbar", docType, Boolean.valueOf(on));
    }

    /** Records the ViewDirection option. */
    public static void recordViewDirection(int value) {
        recordOption("ViewDirection", Integer.valueOf(value));
    }

    /** Records the WesternFont option. */
    public static void recordWesternFont(String value) {
        recordOption("WesternFont", value);
    }

    /** Records the WordPunct option. */
    public static void recordWordPunct(boolean on) {
        recordOption("WordPunct", Boolean.valueOf(on));
    }

    /** Records the WordWrap option. */
    public static void recordWordWrap(boolean on) {
        recordOption("WordWrap", Boolean.valueOf(on));
    }

    /** Records the WorkTabLabel option. */
    public static void recordWorkTabLabel(boolean on) {
        recordOption("WorkTabLabel", Boolean.valueOf(on));
    }

    /** Records the WrapText option. */
    public static void recordWrapText(boolean on) {
        recordOption("WrapText", Boolean.valueOf(on));
    }

    /** Records the WrapToWindow option. */
    public static void recordWrapToWindow(boolean on) {
        recordOption("WrapToWindow", Boolean.valueOf(on));
    }

    /** Records the ZeroValues option. */
    public static void recordZeroValues(boolean on) {
        recordOption("ZeroValues", Boolean.valueOf(on));
    }

    /** Records the ZoomLevel option. */
    public static void recordZoomLevel(int value) {
        recordOption("ZoomLevel", Integer.valueOf(value));
    }

    /** Records the SingleClick option. */
    public static void singleClickChanged(boolean on) {
        recordOption("SingleClick", Boolean.valueOf(on));
    }

    /** Records the AutoCorrect2 option. */
    public static void syncAutoCorrect2(boolean on) {
        recordOption("AutoCorrect2", Boolean.valueOf(on));
    }

    /** Records the ConfirmOnClose option. */
    public static void syncConfirmOnClose(boolean on) {
        recordOption("ConfirmOnClose", Boolean.valueOf(on));
    }

    /** Records the NotifyEnabled option. */
    public static void syncNotifyEnabled(boolean on) {
        recordOption("NotifyEnabled", Boolean.valueOf(on));
    }

    /** Records the OpenLast option. */
    public static void syncOpenLast(boolean on) {
        recordOption("OpenLast", Boolean.valueOf(on));
    }

    /** Records the RemindEnabled option. */
    public static void syncRemindEnabled(boolean on) {
        recordOption("RemindEnabled", Boolean.valueOf(on));
    }

    /** Records the ZoomMode option. */
    public static void syncZoomMode(int value) {
        recordOption("ZoomMode", Integer.valueOf(value));
    }

    /** Records the AllowDrag option. */
    public static void trackAllowDrag(boolean on) {
        recordOption("AllowDrag", Boolean.valueOf(on));
    }

    /** Records the AllowDrop option. */
    public static void trackAllowDrop(boolean on) {
        recordOption("AllowDrop", Boolean.valueOf(on));
    }

    /** Records the AutoFilter option. */
    public static void trackAutoFilter(boolean on) {
        recordOption("AutoFilter", Boolean.valueOf(on));
    }

    /** Records the DefaultDirection option. */
    public static void trackDefaultDirection(int value) {
        recordOption("DefaultDirection", Integer.valueOf(value));
    }

    /** Records the Frozen option. */
    public static void trackFrozen(boolean on) {
        recordOption("Frozen", Boolean.valueOf(on));
    }

    /** Records the Snap option. */
    public static void trackSnap(boolean on) {
        recordOption("Snap", Boolean.valueOf(on));
    }
}
