package emo.file.print;

import app.about.CellMapper;
import app.about.TypedValueStore;
import app.headerfooter.PrintSetupDialog;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.awt.Frame;

import javax.swing.SwingUtilities;

/**
 * The controller behind the page setup dialog. It keeps the dialog's settings store, answers the
 * dialog's requests (load a tab, check a tab, apply on OK) and hands the settings on to the
 * document through the hooks that the text and sheet page setups override.
 * <p>
 * Requests come through {@link #mapCell} as an event number: 1, 2, 3, 4 and 14 load a tab, 5 and 6
 * save the settings as the default, 7, 8 and 10 check a tab (the error flags are 10, 11, 29 and 13,
 * with the field to focus in 284), 0 with id 7 is OK and 13 closes the window.
 */
public abstract class PrintDialogBase implements CellMapper, PrintHost {

    /** Settings key: the paper index of the paper list. */
    protected static final int PAPER_INDEX = 257;
    /** Settings keys: paper width and height, then the left, right, top and bottom margins. */
    protected static final int WIDTH = 512, HEIGHT = 513, LEFT = 514, RIGHT = 515, TOP = 516, BOTTOM = 517;
    /** Settings key: the field that a failed check focuses. */
    protected static final int ERROR_FIELD = 284;

    /** The context of the document whose pages are set up. */
    protected AppContext2 context;
    /** The session the dialog works in, over {@link #context}. */
    private final PrintSession session;
    /** The values the dialog shows and edits. */
    protected TypedValueStore settings;
    /** The same store as {@link #settings}, under the name the sheet page setup reads it by. */
    protected TypedValueStore options;
    /** The dialog while it is built; null before the first show. */
    protected PrintSetupDialog dialog;
    /** The font names the grid tab offers, or null where the document has none. */
    protected String[] fontNames;
    /** The document's own data that the grid tab shows beside the font list. */
    protected Object extraData;

    protected PrintDialogBase(AppContext2 context) {
        this.context = context;
        this.session = new PrintSession(context);
        this.settings = new TypedValueStore(30, 60, 30);
        this.options = this.settings;
    }

    @Override
    public PrintSession getSession() {
        return session;
    }

    /**
     * Whether the dialog is showing.
     */
    @Override
    public boolean isActive() {
        return dialog != null && dialog.isVisible();
    }

    @Override
    public TypedValueStore mapCell(TypedValueStore set, int id, int event) {
        if (set != settings && set != null) {
            settings = set;
            options = set;
        }
        return onEvent(set, id, event);
    }

    /**
     * Answers one request of the dialog; returns the settings to go on with, or null where an OK
     * was refused.
     */
    public TypedValueStore onEvent(TypedValueStore set, int id, int event) {
        return collectSettings(set, id, event);
    }

    /**
     * The shared part of each request: the checks of the page values, the default and OK apply.
     */
    public TypedValueStore collectSettings(TypedValueStore set, int id, int event) {
        switch (event) {
        case 0:
            if (id == 7) {
                return applyToPages(set);
            }
            return set;
        case 5:
            return applyToPages(set);
        case 7:
            set.setBoolean(10, false);
            checkMargins(set);
            return set;
        case 8:
            set.setBoolean(11, false);
            return set;
        case 10:
            set.setBoolean(29, false);
            set.setBoolean(13, false);
            return set;
        case 13:
            dialog = null;
            return set;
        default:
            return set;
        }
    }

    /**
     * Flags 10 when the margins leave no room on the paper: the left and right margins must be
     * narrower than the paper (field 3 is focused), the top and bottom lower than it (field 5).
     */
    private void checkMargins(TypedValueStore set) {
        double width = set.getDouble(WIDTH);
        double height = set.getDouble(HEIGHT);
        if (width > 0 && set.getDouble(LEFT) + set.getDouble(RIGHT) >= width) {
            set.setBoolean(10, true);
            set.setInt(ERROR_FIELD, 3);
        } else if (height > 0 && set.getDouble(TOP) + set.getDouble(BOTTOM) >= height) {
            set.setBoolean(10, true);
            set.setInt(ERROR_FIELD, 5);
        }
    }

    /**
     * Writes the settings to the pages they were read from; the sheet page setup writes its
     * sheets, the others hand the settings to their callback.
     */
    protected TypedValueStore applyToPages(TypedValueStore set) {
        return notifyCallback(set);
    }

    /**
     * Hands the applied settings to the owner; returns them, or null to keep the dialog open.
     */
    protected TypedValueStore notifyCallback(TypedValueStore set) {
        return set;
    }

    /**
     * Called when the settings were written to a sheet's page setup: the sheet takes the setup.
     */
    public void onPageApplied(SheetModel2 sheet, PageSetup setup) {
        if (sheet != null && sheet.getPageSetup() != setup) {
            sheet.setPageSetup(setup);
        }
    }

    /**
     * Whether the settings stand for pages whose values differ; a mixed paper is kept as
     * Integer.MIN_VALUE.
     */
    public boolean hasMixedSections() {
        return settings.getInt(PAPER_INDEX) == Integer.MIN_VALUE;
    }

    /**
     * Builds the dialog over the settings without showing it.
     */
    public void prepareDialog(Frame owner) {
        dialog = new PrintSetupDialog(owner, settings, this);
    }

    /**
     * Builds the dialog afresh over the settings (it reads them, and the tab to open on, when it is
     * built) and shows it; a modal dialog returns once it is closed.
     */
    public void showDialog(Frame owner, boolean modal) {
        prepareDialog(owner);
        dialog.setModal(modal);
        dialog.setVisible(true);
    }

    /**
     * Shows the dialog once the events waiting on the event thread have run.
     */
    public void showDialogDeferred(Frame owner, boolean modal) {
        SwingUtilities.invokeLater(() -> showDialog(owner, modal));
    }

    /**
     * Shows the dialog, modal, for one page setup; the subclass has made it the one the settings
     * are read from and written to.
     */
    public void showForPage(Frame owner, PageSetup setup) {
        showDialog(owner, true);
    }

    /**
     * The index in the paper list of the paper within half a centimetre of the size, or -1.
     */
    public int findPaperIndex(double width, double height) {
        double[][] sizes = PageSetup.paperSizes;
        if (sizes == null) {
            return -1;
        }
        double threshold = Precision.toDeviceHeight(0.5);
        for (int i = 0; i < sizes.length; i++) {
            if (Math.abs(sizes[i][0] - width) < threshold && Math.abs(sizes[i][1] - height) < threshold) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The printer's paper id of the paper at the index of the paper list; an index outside the
     * list is given back as it is.
     */
    public int toPaperId(int index) {
        int[] ids = PageSetup.paperIds;
        if (ids == null || index < 0 || index >= ids.length) {
            return index;
        }
        return ids[index];
    }

    /**
     * The index in the paper list of the paper id, or -1.
     */
    public int paperIndexOf(int paperId) {
        int[] ids = PageSetup.paperIds;
        if (ids == null) {
            return -1;
        }
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == paperId) {
                return i;
            }
        }
        return -1;
    }
}
