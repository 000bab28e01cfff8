/*
 * Collects an output path for an AVI recording, plus optional frame-rate and playback-control
 * choices, and then starts recording on the active slide editor. The constructor loads stored
 * choices from a properties file, lays out the collapsed page and fills in a default path. The
 * advanced panel is built lazily on its first expansion. On OK, the path is validated and probed
 * for writability, and the choices are written back. The dialog then hides and starts a one-shot
 * Swing timer whose tick re-enters actionPerformed to configure the document's playback and attach
 * a recorder. Static fields carry the path and the pending project, so resetTrackStates can later
 * undo the auto-advance that mode 0 forces.
 */
package app.capture.export;

import ui.LayoutMetrics;
import emo.doors.DoorData;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.MoreButton;
import emo.ebeans.UIConstants;
import emo.system.AppPaths;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import app.format2.ItemList;
import app.chart.style.Item;
import app.filedialog.FileFilter;
import app.savedialog.FileSaveDialog;
import app.media.capture.pointer.PointerModel;
import app.shape.menu.FileDialogs;
import app.docprops.ExportOptionsPanel;
import app.imagecache.DocumentModel;
import app.slide.layout.PresentationSlide;
import app.slide.view.RibbonController;
import app.slide.view.SlideEditorPanel;

import ui.Spacing;
import ui.UiMetrics;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.Timer;

/**
 * One actionPerformed serves the browse, mode, OK and cancel buttons, every radio button and the
 * close timer, and it dispatches on the event source.
 */
public class VideoExportDialog extends EDialog implements ActionListener, EButtonGroupListener {
    
    /**
     * Appended to any chosen or typed path that does not already end with it, both after browsing
     * and on OK.
     */
    private static final String AVI_EXTENSION = ".avi";
    
    /**
     * Supplies the app context, which gives the output directory, the active window and editor
     * view, and the project name used for the default file name.
     */
    private DoorData document;
    
    private ETitle saveLabel;
    private ETextField pathField;
    private EButton browseButton;
    private MoreButton modeButton;
    /**
     * The label and mnemonic that toggleAdvancedMode swaps on each toggle and then applies to
     * modeButton.
     */
    private String modeLabel = "\u9ad8\u7ea7(M)";
    private char modeMnemonic = 'M';
    private ImageIcon advancedIcon = ImageLoader.getScaledIcon(1085, 2); 
    private ImageIcon basicIcon = ImageLoader.getScaledIcon(1133, 2); 
    private ImageIcon currentIcon;
    /**
     * Starts false. toggleAdvancedMode sets it true right after showing the options panel and
     * false after hiding it, so true means the options panel is showing.
     */
    private boolean basicMode;
    
    /**
     * Stays null until the first expansion. showAdvancedPanel and extraAction both test it to
     * learn whether the advanced controls exist.
     */
    private EPanel optionsPanel;
    
    private ETitle frameCountTitle;
    private ERadioButton fps5Button;
    private ERadioButton fps10Button;
    private ERadioButton fps15Button;
    private ERadioButton fps20Button;
    private ERadioButton fps25Button;
    private ERadioButton fps30Button;
    /**
     * Selection index i maps to (i + 1) * 5 frames per second, so index 0 is 5 and index 5 is 30.
     */
    private EButtonGroup frameRateGroup;
    
    private ETitle playbackTitle;
    private ERadioButton autoModeButton;
    private ERadioButton manualModeButton;
    private ERadioButton timedModeButton;
    /**
     * Its selection index is used directly as recordMode, in the order auto, manual, timed.
     */
    private EButtonGroup playbackModeGroup;
    
    private ETitle noteTitle;
    private ETextArea noteArea;
    private ETextArea frameRateNoteArea;
    
    /**
     * The explanation currently shown in noteArea; selected() replaces it whenever the playback
     * choice changes.
     */
    private String noteText;
    /**
     * Loaded once in initControls, then updated and stored back to the same file when OK is
     * confirmed with the options panel built.
     */
    private Properties settings;
    String captureIniPath;
    /**
     * Defaults to 1, can be overwritten from the stored settings, and is re-read from the playback
     * group on OK. The timer branch uses it to choose the playback setup.
     */
    private int recordMode;
    /**
     * Used only to preselect a frame-rate button, as framesPerSecond / 5 - 1; for example, 15
     * selects index 2.
     */
    private int framesPerSecond;
    /**
     * The rate actually handed to the recorder. It follows the stored value, and on OK it follows
     * the rate chosen in the options panel.
     */
    private int lastFramesPerSecond;
    /**
     * Static, so the path confirmed on OK outlives the dialog. The timer branch and getOutputPath
     * both read it.
     */
    private static String outputPath;
    /**
     * Created on each accepted OK as a non-repeating 50 ms timer. Its tick is recognised in
     * actionPerformed by source identity.
     */
    private Timer closeTimer;
    /**
     * Set only when a mode-0 recording starts; resetTrackStates acts only while it is true.
     */
    private static boolean trackResetPending = false;
    /**
     * Overwritten with the active editor's document at the start of every actionPerformed call.
     */
    private static DocumentModel pendingProject = null;
    public static boolean projectFlag;
    
    /**
     * Passed to init and replaced by its return value. Because it is static, every instance sees
     * the latest value.
     */
    private static int layoutOffset = 0;
    
    private LayoutMetrics layout = new LayoutMetrics(this);

    /**
     * The order matters: initControls creates the components and loads the settings,
     * layoutFirstPage places those components, and initFocusAndPath wires the listeners and fills
     * the default path.
     */
    public VideoExportDialog(Frame parentFrame, DoorData document, boolean modal) {
        super(parentFrame, modal);
        this.currentIcon = advancedIcon;
        this.noteText = "\u4ee5\u7eaf\u624b\u52a8\u65b9\u5f0f\u63a7\u5236\u5e7b\u706f\u7247\u7684\u64ad\u653e\u3002";
        this.captureIniPath = AppPaths.getPath(7).concat("\\system\\Capture.ini");
        this.recordMode = 1;
        this.framesPerSecond = 15;
        this.lastFramesPerSecond = 15;
        this.document = document;
        initControls();
        layoutFirstPage();
        initFocusAndPath();
    }
    
    /**
     * Same setup sequence as the frame-owned constructor, but with a dialog as owner.
     */
    public VideoExportDialog(Dialog parentDialog, DoorData document, boolean modal) {
        super(parentDialog, modal);
        this.currentIcon = advancedIcon;
        this.noteText = "\u4ee5\u7eaf\u624b\u52a8\u65b9\u5f0f\u63a7\u5236\u5e7b\u706f\u7247\u7684\u64ad\u653e\u3002";
        this.captureIniPath = AppPaths.getPath(7).concat("\\system\\Capture.ini");
        this.recordMode = 1;
        this.framesPerSecond = 15;
        this.lastFramesPerSecond = 15;
        this.document = document;
        initControls();
        layoutFirstPage();
        initFocusAndPath();
    }
    
    /**
     * Creates the collapsed-page controls and reads the stored frame rate and record mode.
     */
    private void initControls() {
        setTitle("\u8f93\u51fa\u4e3a\u89c6\u9891\u6587\u4ef6");
        int totalWidth = layout.getWidth();
        int titleWidth = totalWidth - layout.getLabelWidth();
        saveLabel = new ETitle("\u4fdd\u5b58\u5230(T)", titleWidth);
        saveLabel.setDisplayedMnemonic('T');
        pathField = new ETextField(null, 0);
        browseButton = new EButton("\u6d4f\u89c8(B)...", 'B');
        modeButton = new MoreButton(modeLabel, 1085, 8623, modeMnemonic);
        ok = new EButton("\u786e\u5b9a");
        cancel = new EButton("\u53d6\u6d88");
        settings = new Properties();
        
        // Any failure, such as a missing file or a non-numeric value, is swallowed. Values parsed
        // before the failure are kept, and the rest stay at 15 fps and mode 1.
        try {
            String capturePath = AppPaths.getPath(7);
            String propertiesPath = capturePath + File.separator + "System" + File.separator + "Capture.properties";
            settings.load(new FileInputStream(new File(propertiesPath)));
            
            String fpsStr = settings.getProperty("video.frames_per_second");
            if (fpsStr != null) {
                framesPerSecond = Integer.valueOf(fpsStr);
                // Kept in step so the stored rate reaches the recorder even if the options panel
                // is never opened.
                lastFramesPerSecond = framesPerSecond;
            }
            
            String modeStr = settings.getProperty("control.recordMode");
            if (modeStr != null) {
                recordMode = Integer.valueOf(modeStr);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Places the path row near the top. The button row is aligned to the bottom of the collapsed
     * height, so the options panel can later be added below it.
     */
    private void layoutFirstPage() {
        Dimension size;
        int width = layout.getWidth();
        layoutOffset = init(layoutOffset, width, UiMetrics.LayoutConstants.BASE_HEIGHT);
        
        int labelX = layout.getLabelWidth();
        int y = LayoutMetrics.TOP_MARGIN;
        saveLabel.added(panel, labelX, y);
        
        size = browseButton.getPreferredSize();
        int buttonY = y + LayoutMetrics.TITLE_GAP;
        int buttonX = layout.getWidth() - size.width - LayoutMetrics.LEFT_MARGIN;
        browseButton.added(panel, buttonX, buttonY);
        
        Dimension fieldSize = pathField.getPreferredSize();
        // The field's width is derived from the browse button's x, so the button must be placed
        // first; for example, a button at x 300 with a gap of 5 gives a field width of 285.
        int fieldWidth = browseButton.getX() - LayoutMetrics.BUTTON_GAP * 3;
        pathField.setPreferredSize(new Dimension(fieldWidth, fieldSize.height));
        
        int fieldX = LayoutMetrics.LEFT_MARGIN;
        pathField.added(panel, fieldX, buttonY);
        
        // Computed from BASE_HEIGHT, so the row keeps its position when the panel grows to the
        // expanded height.
        int bottomY = UiMetrics.LayoutConstants.BASE_HEIGHT - LayoutMetrics.BOTTOM_GAP - LayoutMetrics.BUTTON_ROW_HEIGHT;
        Dimension cancelSize = cancel.getPreferredSize();
        int cancelX = layout.getWidth() - cancelSize.width - LayoutMetrics.LEFT_MARGIN;
        cancel.added(panel, cancelX, bottomY, this);
        
        Dimension okSize = ok.getPreferredSize();
        // Reads cancel.getX(), so cancel has to be added before OK is positioned to its left.
        int okX = cancel.getX() - okSize.width - LayoutMetrics.BUTTON_GAP;
        ok.added(panel, okX, bottomY, this);
        
        int modeX = LayoutMetrics.LEFT_MARGIN;
        modeButton.added(panel, modeX, bottomY);
        setButton(ok, cancel);
    }
    
    /**
     * Wires the listeners and fills the default path. For example, an output directory "C:\out"
     * and project "Deck" give "C:\out\Deck.avi".
     */
    private void initFocusAndPath() {
        setDefaultFocus(ok);
        browseButton.addActionListener(this);
        modeButton.addActionListener(this);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        saveLabel.setLabelFor(pathField);
        
        String outputDir = document.getAppContext().getOutputDirectory();
        File defaultFile = new File(outputDir, document.getProjectName() + AVI_EXTENSION);
        String defaultPath = defaultFile.getAbsolutePath();
        pathField.setText(defaultPath);
    }
    
    /**
     * Creates, lays out and wires the advanced controls only on the first call; later calls only
     * resize the panel and show it again.
     */
    private void showAdvancedPanel() {
        if (optionsPanel == null) {
            createAdvancedControls();
            layoutAdvancedControls();
            addAdvancedListeners();
        }
        
        // The new preferred height takes effect through pack(), which resizes the dialog around
        // the panel.
        panel.setPreferredSize(new Dimension(layout.getWidth(), UiMetrics.LayoutConstants.EXPANDED_HEIGHT));
        optionsPanel.setVisible(true);
        pack();
    }
    
    /**
     * Expects optionsPanel to exist; toggleAdvancedMode calls this only once basicMode is true,
     * which happens after showAdvancedPanel has run.
     */
    private void hideAdvancedPanel() {
        panel.setPreferredSize(new Dimension(layout.getWidth(), UiMetrics.LayoutConstants.BASE_HEIGHT));
        optionsPanel.setVisible(false);
        pack();
    }
    
    /**
     * Builds the frame-rate group, the playback group and the two read-only note areas, then
     * applies the stored choices to them.
     */
    private void createAdvancedControls() {
        optionsPanel = new EPanel();
        optionsPanel.setLayout(null);
        optionsPanel.setOpaque(false);
        
        int titleWidth = layout.getWidth() - layout.getLabelWidth();
        frameCountTitle = new ETitle("\u5e27\u6570", titleWidth);
        fps5Button = new ERadioButton("5(V)", false, 'V');
        fps10Button = new ERadioButton("10(N)", false, 'N');
        fps15Button = new ERadioButton("15(F)", false, 'F');
        fps20Button = new ERadioButton("20(W)", true, 'W');
        fps25Button = new ERadioButton("25(Y)", false, 'Y');
        fps30Button = new ERadioButton("30(H)", false, 'H');
        
        ERadioButton[] frameButtons = {fps5Button, fps10Button, fps15Button, fps20Button, fps25Button, fps30Button};
        frameRateGroup = new EButtonGroup(frameButtons, this, this);
        
        playbackTitle = new ETitle("\u653e\u6620\u63a7\u5236", titleWidth);
        autoModeButton = new ERadioButton("\u81ea\u52a8(A)", false, 'A');
        manualModeButton = new ERadioButton("\u624b\u5de5\u6362\u7247(M)", true, 'M');
        timedModeButton = new ERadioButton("\u4f7f\u7528\u6392\u7ec3\u8ba1\u65f6(R)", false, 'R');
        
        ERadioButton[] modeButtons = {autoModeButton, manualModeButton, timedModeButton};
        playbackModeGroup = new EButtonGroup(modeButtons, this, this);
        
        noteTitle = new ETitle("\u8bf4\u660e", titleWidth);
        noteArea = new ETextArea("\u4ee5\u81ea\u52a8\u5b9a\u65f6\u64ad\u653e\u65b9\u5f0f\u63a7\u5236\u5e7b\u706f\u7247\u7684\u64ad\u653e\uff0c\u6b64\u65b9\u5f0f\u4e0b\u5f55\u5236\u7684\u89c6\u9891\u53ef\u80fd\u4f1a\u4e22\u5931\u5177\u6709\u89e6\u53d1\u5668\u52a8\u753b\u5c5e\u6027\u7684\u6570\u636e\u3002", -1, -1, false);
        noteArea.setOpaque(false);
        noteArea.setLineWrap(true);
        noteArea.setLineWrap(true);
        noteArea.setEditable(false);
        noteArea.setFocusable(false);
        
        frameRateNoteArea = new ETextArea("\u6b64\u6a21\u5f0f\u4e0b\uff0c\u89c6\u9891\u6587\u4ef6\u6bcf\u79d2 ", -1, -1, false);
        frameRateNoteArea.setOpaque(false);
        frameRateNoteArea.setLineWrap(true);
        frameRateNoteArea.setLineWrap(true);
        frameRateNoteArea.setEditable(false);
        frameRateNoteArea.setFocusable(false);
        
        // Overrides the button created as initially selected with the stored rate, so a stored 25
        // selects index 4.
        frameRateGroup.setSelectIndex(framesPerSecond / 5 - 1);
        // For the frame-rate group, selected() reads the group's own index, so the -1 passed here
        // is ignored.
        selected(frameRateGroup, -1);
        playbackModeGroup.setSelectIndex(recordMode);
        // Called explicitly so the note text matches the preselected playback mode.
        selected(playbackModeGroup, recordMode);
    }
    
    /**
     * Lays out the options panel at y BASE_HEIGHT inside the main panel: two rows of three rates,
     * a row of three modes, then the notes.
     */
    private void layoutAdvancedControls() {
        FontMetrics fm = layout.getFontMetrics();
        int width = layout.getWidth();
        optionsPanel.setPreferredSize(new Dimension(width, UiMetrics.LayoutConstants.OPTIONS_HEIGHT));
        
        int y = UiMetrics.LayoutConstants.BASE_HEIGHT;
        optionsPanel.added(panel, 0, y);
        
        int col1 = layout.getLabelWidth() + UiMetrics.LayoutConstants.SUB_INDENT;
        int col2 = layout.getColumn2X() + UiMetrics.LayoutConstants.SUB_INDENT;
        int col3 = layout.getColumn3X() + UiMetrics.LayoutConstants.SUB_INDENT;
        
        y = LayoutMetrics.TOP_MARGIN;
        int x = LayoutMetrics.LEFT_MARGIN;
        frameCountTitle.added(optionsPanel, x, y);
        y += LayoutMetrics.TITLE_GAP;
        
        fps5Button.added(optionsPanel, col1, y);
        fps10Button.added(optionsPanel, col2, y);
        fps15Button.added(optionsPanel, col3, y);
        y += Spacing.ITEM_GAP;
        
        fps20Button.added(optionsPanel, col1, y);
        fps25Button.added(optionsPanel, col2, y);
        fps30Button.added(optionsPanel, col3, y);
        y += Spacing.ITEM_GAP;
        
        x = LayoutMetrics.LEFT_MARGIN;
        playbackTitle.added(optionsPanel, x, y);
        y += LayoutMetrics.TITLE_GAP;
        
        autoModeButton.added(optionsPanel, col1, y);
        manualModeButton.added(optionsPanel, col2, y);
        timedModeButton.added(optionsPanel, col3, y);
        y += Spacing.ITEM_GAP;
        
        x = LayoutMetrics.LEFT_MARGIN;
        noteTitle.added(optionsPanel, x, y);
        y += LayoutMetrics.TITLE_GAP;
        
        x = col1 + Spacing.ITEM_GAP;
        int noteWidth = width - 2 * Spacing.ITEM_GAP;
        int lines = 0;
        // The line count is a ceiling division, (width + noteWidth - 1) / noteWidth; for example,
        // 700 px of text in a 300 px area gives 999 / 300 = 3 lines.
        int stringWidth = fm.stringWidth("\u4ee5\u81ea\u52a8\u5b9a\u65f6\u64ad\u653e\u65b9\u5f0f\u63a7\u5236\u5e7b\u706f\u7247\u7684\u64ad\u653e\uff0c\u6b64\u65b9\u5f0f\u4e0b\u5f55\u5236\u7684\u89c6\u9891\u53ef\u80fd\u4f1a\u4e22\u5931\u5177\u6709\u89e6\u53d1\u5668\u52a8\u753b\u5c5e\u6027\u7684\u6570\u636e\u3002");
        int totalWidth = stringWidth + noteWidth - 1;
        int requiredLines = totalWidth / noteWidth + lines;
        int noteHeight = requiredLines * fm.getHeight() + LayoutMetrics.TEXT_PADDING;
        
        noteArea.setPreferredSize(new Dimension(noteWidth, noteHeight));
        noteArea.added(optionsPanel, x, y);
        // The padding is subtracted again, so only the text lines and NOTE_GAP push the frame-rate
        // note down.
        y += noteHeight - LayoutMetrics.TEXT_PADDING + Spacing.NOTE_GAP;
        
        int frameRateWidth = fm.stringWidth("\u6b64\u6a21\u5f0f\u4e0b\uff0c\u89c6\u9891\u6587\u4ef6\u6bcf\u79d2 ");
        int frameRateTotalWidth = frameRateWidth + noteWidth - 1;
        int frameRateLines = frameRateTotalWidth / noteWidth + lines;
        // Uses the same ceiling computation as the first note, but adds no padding.
        int frameRateHeight = frameRateLines * fm.getHeight();
        
        frameRateNoteArea.setPreferredSize(new Dimension(noteWidth, frameRateHeight));
        frameRateNoteArea.added(optionsPanel, x, y);
    }
    
    /**
     * The radio buttons also feed actionPerformed, whose shared opening refreshes pendingProject
     * and projectFlag; their sources match none of its branches.
     */
    private void addAdvancedListeners() {
        fps5Button.addActionListener(this);
        fps10Button.addActionListener(this);
        fps15Button.addActionListener(this);
        fps20Button.addActionListener(this);
        fps25Button.addActionListener(this);
        fps30Button.addActionListener(this);
        autoModeButton.addActionListener(this);
        manualModeButton.addActionListener(this);
        timedModeButton.addActionListener(this);
    }
    
    /**
     * Seeds the chooser with the current field text and writes the chosen path back, with the
     * extension added if needed. Cancelling leaves the field unchanged.
     */
    private void browseOutputFile() {
        int osType = UIConstants.OS;
        FileSaveDialog fileDialog = null;
        File selectedFile = null;
        
        // With OS value 1, the shared chooseFiles helper is used; otherwise a FileSaveDialog is
        // used, and it must be released afterwards.
        if (UIConstants.OS == 1) {
            File[] files = FileDialogs.chooseFiles(this, document.getAppContext().getActiveWindow(), 1, 
                false, "\u8f93\u51fa\u89c6\u9891\u6587\u4ef6\u4e3a", 
                new String[] {"*.avi", "Windows Media \u89c6\u9891", "*", "\u6240\u6709\u6587\u4ef6"}, 
                null, true, pathField.getText());
            
            if (files != null && files.length > 0) {
                selectedFile = files[0];
            }
        } else {
            fileDialog = new FileSaveDialog(document.getAppContext().getActiveWindow(), this, pathField.getText(), false);
            fileDialog.addFilter(new FileFilter("avi", "Windows Media \u89c6\u9891"));
            fileDialog.addFilter(new FileFilter("*", "\u6240\u6709\u6587\u4ef6"));
            fileDialog.setDialogTitle("\u8f93\u51fa\u89c6\u9891\u6587\u4ef6\u4e3a");
            fileDialog.setShowConfirmation(false);
            fileDialog.show();
            selectedFile = fileDialog.chooseFile();
        }
        
        if (selectedFile != null) {
            String filePath = selectedFile.getAbsolutePath();
            if (!filePath.endsWith(AVI_EXTENSION)) {
                // For example, choosing "clip" gives "clip.avi".
                filePath = filePath + AVI_EXTENSION;
            }
            pathField.setText(filePath);
        }
        
        // fileDialog stays null on the chooseFiles path, so only the save dialog is released.
        if (fileDialog != null) {
            fileDialog.releaseResources();
        }
    }
    
    /**
     * Sets the label, icon and mnemonic for the state being entered, shows or hides the panel, and
     * only then flips basicMode.
     */
    private void toggleAdvancedMode() {
        if (basicMode) {
            modeLabel = "\u9ad8\u7ea7(M)";
            modeButton.setIconID(1085, 8623);
            modeMnemonic = 'M';
            hideAdvancedPanel();
        } else {
            modeLabel = "\u5e38\u89c4(L)";
            modeButton.setIconID(1133, 8624);
            modeMnemonic = 'L';
            showAdvancedPanel();
        }
        
        basicMode = !basicMode;
        modeButton.setText(modeLabel);
        modeButton.setMnemonic(modeMnemonic);
    }
    
    /**
     * Every event first records the active editor's document into pendingProject and projectFlag.
     * The active view must be a SlideEditorPanel, or the cast fails before any dispatch.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        SlideEditorPanel editorPanel = (SlideEditorPanel) document.getAppContext().getActiveWindow().getView();
        DocumentModel requestPane = editorPanel.getDocument();
        pendingProject = requestPane;
        projectFlag = requestPane.isProjectOpen();
        Object source = event.getSource();
        
        int slideCount;
        // The tick of the timer started by OK, which arrives after the dialog is hidden. Recording
        // is skipped when there are no slides, or when playback mode is 2 and the item at index
        // getLayerCount() is missing or empty.
        if (source == closeTimer) {
            slideCount = requestPane.getSlideCount();
            if (slideCount <= 0) {
                return;
            }
            
            if (requestPane.getPlaybackMode() == 2) {
                ItemList items = requestPane.getItemList();
                if (items != null && items.getItems() != null) {
                    Item item = items.getItem(requestPane.getLayerCount());
                    if (item == null || item.getSize() == 0) {
                        return;
                    }
                }
            }
            
            // Mode 0 turns on auto-advance with an advance time of 1000 for every slide that lacks
            // it. It flags trackResetPending so resetTrackStates can turn auto-advance off again
            // later.
            if (recordMode == 0) {
                trackResetPending = true;
                requestPane.setTimedPlayback(false);
                slideCount = requestPane.getSlideCount();
                
                for (int i = 0; i < slideCount; ++i) {
                    PresentationSlide slide = requestPane.getSlide(i);
                    if (!slide.isAutoAdvance()) {
                        slide.setAutoAdvance(true);
                        slide.setAdvanceTime(1000);
                    }
                }
            } else if (recordMode == 1) {
                requestPane.setTimedPlayback(true);
            } else {
                requestPane.setTimedPlayback(false);
            }
            
            RibbonController.updateZoomState(requestPane);
            
            // Built from the static outputPath and lastFramesPerSecond, so it uses the values
            // committed by the last OK.
            PointerModel recorder = new PointerModel(outputPath, lastFramesPerSecond);
            // Switches the editor into mode 3 before attaching the recorder and turning recording
            // on.
            editorPanel.showModeNoClose(3, true);
            editorPanel.getChartEditor().setRecorder(recorder);
            editorPanel.getChartEditor().setRecording(true);
            
            close();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (source.equals(browseButton)) {
            browseOutputFile();
        } else if (source.equals(modeButton)) {
            toggleAdvancedMode();
        } else if (source.equals(ok)) {
            // The raw field text is published to ExportOptionsPanel before validation, so even
            // text that is then rejected is passed on.
            ExportOptionsPanel.setRecordStarted(false);
            outputPath = pathField.getText();
            ExportOptionsPanel.setVideoPath(outputPath);
            
            // Rejects null, empty or whitespace-only text, such as "   ", with message w11148.
            if (outputPath == null || outputPath.length() == 0 || outputPath != null && 
                "".equals(outputPath.trim())) {
                MessageBox.showMessage(this, "w11148");
                pathField.requestFocus();
                return;
            }
            
            if (!outputPath.endsWith(AVI_EXTENSION)) {
                outputPath = outputPath + AVI_EXTENSION;
            }
            
            File outputFile = new File(outputPath);
            // A bare name such as "a.avi" has no parent and passes. "C:\missing\a.avi" fails with
            // w11310 when that folder does not exist.
            if (outputPath == null || !outputPath.endsWith(AVI_EXTENSION) || 
                outputFile.getParent() != null && !outputFile.getParentFile().exists()) {
                MessageBox.showMessage(this, "w11310");
                pathField.requestFocus();
                return;
            }
            
            // Probe that the target is writable; a file created only by the probe is removed again
            boolean fileExists = outputFile.exists();
            RandomAccessFile randomAccess = null;
            try {
                randomAccess = new RandomAccessFile(outputFile, "rw");
            } catch (IOException e) {
                // An unopenable target shows w10661 and returns before any settings are saved.
                MessageBox.show("w10661");
                pathField.requestFocus();
                return;
            } finally {
                try {
                    if (randomAccess != null) {
                        randomAccess.close();
                        randomAccess = null;
                        if (!fileExists) {
                            outputFile.delete();
                        }
                    }
                } catch (Exception e) {
                    // A failure while closing the probe also returns quietly, so the dialog stays
                    // up.
                    return;
                }
            }
            
            if (outputFile.exists()) {
                // A result of 0 confirms the overwrite; any other result keeps the old file and
                // returns.
                int result = MessageBox.showConfirm(this, "w50041", outputFile.getName(), "");
                if (result != 0) {
                    pathField.requestFocus();
                    return;
                }
                
                // The old file is replaced by a new empty file. If that file cannot be created,
                // the method returns without a message.
                outputFile.delete();
                
                try {
                    outputFile.createNewFile();
                } catch (IOException e) {
                    return;
                }
                
                randomAccess = null;
                try {
                    randomAccess = new RandomAccessFile(outputFile, "rw");
                } catch (IOException e) {
                    // If the recreated file cannot be opened for writing, this shows w10851 with
                    // the full path.
                    MessageBox.showMessage("w10851", outputFile.getPath(), "");
                    pathField.requestFocus();
                    return;
                } finally {
                    try {
                        if (randomAccess != null) {
                            randomAccess.close();
                            randomAccess = null;
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
            }
            
            // The groups exist only after the options panel has been built. Without it, the stored
            // settings and lastFramesPerSecond stay as loaded.
            if (playbackModeGroup != null) {
                int fpsIndex = frameRateGroup.getSelectIndex();
                // For example, index 3 gives (3 + 1) * 5 = 20 fps.
                int selectedFps = (fpsIndex + 1) * 5;
                recordMode = playbackModeGroup.getSelectIndex();
                
                try {
                    settings.put("video.frames_per_second", String.valueOf(selectedFps));
                    lastFramesPerSecond = selectedFps;
                    settings.put("control.recordMode", String.valueOf(recordMode));
                    
                    String capturePath = AppPaths.getPath(7);
                    String iniPath = capturePath + File.separator + "System" + File.separator + "Capture.properties";
                    // Writes to the same file initControls loaded. Errors are swallowed, so
                    // recording still goes ahead.
                    OutputStream output = new FileOutputStream(new File(iniPath));
                    settings.store(output, "");
                    output.close();
                } catch (Exception e) {
                }
            }
            
            // Hidden rather than closed, so this dialog is still alive to receive the timer tick,
            // which re-enters actionPerformed through the source == closeTimer branch.
            setVisible(false);
            if (editorPanel != null) {
                closeTimer = new Timer(50, this);
                closeTimer.setRepeats(false);
                closeTimer.start();
            }
        }
    }
    
    /**
     * For the frame-rate group, the note is the fixed prefix, then (index + 1) * 5, then " M" and
     * a final character; for example, index 2 inserts 15. For the playback group, indices 0 to 2
     * each set their own note, and index 1 is shown after a leading newline.
     */
    @Override
    public void selected(EButtonGroup buttonGroup, int selectedIndex) {
        if (buttonGroup.equals(frameRateGroup)) {
            frameRateNoteArea.setText("\u6b64\u6a21\u5f0f\u4e0b\uff0c\u89c6\u9891\u6587\u4ef6\u6bcf\u79d2 " + (frameRateGroup.getSelectIndex() + 1) * 5 + " M" + "\u3002");
        } else if (buttonGroup.equals(playbackModeGroup)) {
            if (selectedIndex == 0) {
                noteText = "\u4ee5\u81ea\u52a8\u5b9a\u65f6\u64ad\u653e\u65b9\u5f0f\u63a7\u5236\u5e7b\u706f\u7247\u7684\u64ad\u653e\uff0c\u6b64\u65b9\u5f0f\u4e0b\u5f55\u5236\u7684\u89c6\u9891\u53ef\u80fd\u4f1a\u4e22\u5931\u5177\u6709\u89e6\u53d1\u5668\u52a8\u753b\u5c5e\u6027\u7684\u6570\u636e\u3002";
                noteArea.setText(noteText);
            } else if (selectedIndex == 1) {
                noteText = "\u4ee5\u7eaf\u624b\u52a8\u65b9\u5f0f\u63a7\u5236\u5e7b\u706f\u7247\u7684\u64ad\u653e\u3002";
                noteArea.setText("\n" + noteText);
            } else if (selectedIndex == 2) {
                noteText = "\u4ee5\u5e7b\u706f\u7247\u4e2d\u6240\u8bbe\u7f6e\u7684\u6392\u7ec3\u8ba1\u65f6\u5c5e\u6027\u63a7\u5236\u5e7b\u706f\u7247\u7684\u64ad\u653e\uff0c\u8bf7\u786e\u4fdd\u5e7b\u706f\u7247\u5df2\u8bbe\u7f6e\u6392\u7ec3\u8ba1\u65f6\u3002";
                noteArea.setText(noteText);
            }
        }
    }
    
    /**
     * Stopping a pending timer here means the recording branch cannot run after cleanup. The radio
     * listeners are removed only if the options panel was ever built.
     */
    @Override
    protected void extraAction() {
        if (closeTimer != null) {
            closeTimer.stop();
            closeTimer = null;
        }
        
        browseButton.removeActionListener(this);
        modeButton.removeActionListener(this);
        ok.removeActionListener(this);
        cancel.removeActionListener(this);
        
        browseButton = null;
        modeButton = null;
        ok = null;
        cancel = null;
        saveLabel = null;
        pathField = null;
        advancedIcon = null;
        basicIcon = null;
        layout = null;
        
        if (optionsPanel != null) {
            fps5Button.removeActionListener(this);
            fps10Button.removeActionListener(this);
            fps15Button.removeActionListener(this);
            fps20Button.removeActionListener(this);
            fps25Button.removeActionListener(this);
            fps30Button.removeActionListener(this);
            frameRateGroup.removeEButtonGroupListener(this);
            autoModeButton.removeActionListener(this);
            manualModeButton.removeActionListener(this);
            timedModeButton.removeActionListener(this);
            playbackModeGroup.removeEButtonGroupListener(this);
            
            fps5Button = null;
            fps10Button = null;
            fps15Button = null;
            fps20Button = null;
            fps25Button = null;
            fps30Button = null;
            frameRateGroup = null;
            frameCountTitle = null;
            autoModeButton = null;
            manualModeButton = null;
            timedModeButton = null;
            playbackModeGroup = null;
            playbackTitle = null;
            noteTitle = null;
            noteArea = null;
        }
    }
    
    /**
     * Returns the last path confirmed on OK, with the extension appended, or null if none has been
     * set yet.
     */
    public static String getOutputPath() {
        return outputPath;
    }
    
    /**
     * Replaces the shared path that the next timer tick passes to the recorder.
     */
    public static void setOutputPath(String outputPath) {
        VideoExportDialog.outputPath = outputPath;
    }
    
    /**
     * Acts only after a mode-0 recording has started. It turns off auto-advance and zeroes the
     * advance time on every slide of pendingProject that has auto-advance on.
     */
    public static void resetTrackStates() {
        if (trackResetPending && pendingProject != null) {
            int slideCount = pendingProject.getSlideCount();
            for (int i = 0; i < slideCount; ++i) {
                PresentationSlide slide = pendingProject.getSlide(i);
                if (slide.isAutoAdvance()) {
                    slide.setAutoAdvance(false);
                    slide.setAdvanceTime(0);
                }
            }
        }
    }
}
