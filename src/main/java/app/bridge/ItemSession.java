/*
 * Collects find-and-replace criteria and runs them through an EditController on the held Host. The
 * criteria are a font target, a paragraph source, a query string, vertex indices, a name and
 * several boolean options. Each setter keeps a field and a matching bit group in the flags word in
 * step, and the format setters also derive attribute sets and description strings through
 * EditUtil. All four execute methods point the controller at the host's editor, build menu items,
 * set the phase bits, hide any open FindReplaceDialog2 and publish find and replace state before
 * handing flags to the controller. The two that read DrawOptions call reset() afterwards, so their
 * criteria last for one run.
 */
package app.bridge;

import app.attrs.BitMaskUtil;
import java.util.Vector;

import app.bridge.DrawOptions;
import tools.word.model.Host;
import app.edit.input.EditController;
import app.edit.input.EditUtil;
import app.edit.input.FindReplaceDialog2;
import app.editor.input.SelectionUtil;
import app.chart.style2.CharacterStyle;
import app.chart.style2.DrawSource;

public class ItemSession implements app.bridge.Session2 {

    private String name = "";
    /**
     * Packed option bits kept in step by the setters: bit 0 visible, bit 2 wrapped, bit 3
     * read-only, bits 4-5 alignment, bit 9 show icons, bit 10 has content, bits 12-15 criteria
     * present, bits 16-17 mode, bits 25-27 phase.
     */
    private int flags = 0x820200;
    /**
     * Mode 2 is the default that reset() restores and that hasContent() treats as no criteria.
     */
    private int mode =2 ;

    private app.text.attrs.FontAttributes target;

    private app.api.format.ParagraphAttributes source;

    private String query = "";

    /**
     * Vertex data read from the vertex store; a non-null value counts as a criterion in
     * buildFlags() and hasContent().
     */
    private short[] indices;

    private DrawOptions options;

    private app.api.text.VertexStore vertexStore;
    private int alignment;
    private boolean visible;
    private boolean wrapped;
    private boolean readOnly;
    private boolean showIcons = true;
    private boolean busy;
    private EditController renderer;
    /**
     * Attribute sets built by EditUtil from the criteria and passed to the controller on each run;
     * setSource() and setVertexStore() rebuild primaryData, and setTarget() replaces
     * secondaryData.
     */
    private app.attrs.AttributeSet2 primaryData = new app.attrs.AttributeSet2();
    private app.attrs.AttributeSet2 secondaryData = new app.attrs.AttributeSet2();
    private String primaryResult = "";
    private String secondaryResult = "";


    /**
     * The controller is created for this host, marked embedded and set not to report errors;
     * setHost() repeats the same setup when the host changes.
     */
    public ItemSession(Host document,boolean p) {
        this.document = document;
        renderer = new EditController(document);
        this.partial = p;
        renderer.setEmbedded(true);
        renderer.setReportErrors(false);
    }

    @Override
    public void reset() {
        // Clears bits 10 and 12-15 together with the criteria they describe, puts mode 2 back into
        // bits 16-17 and resets the search state. The target becomes a new CharacterStyle and the
        // source is reloaded from the host's frame attributes, so neither is null and hasContent()
        // reports true after a reset.
        flags &= ~0x400;
        target = new CharacterStyle(true);
        secondaryData = new app.attrs.AttributeSet2();
        flags &= ~0x1000;
        source = document.getFrameAttrs();
        primaryData = new app.attrs.AttributeSet2();
        flags &= ~0x2000;
        query = "";
        flags &= ~0x8000;
        indices = null;
        flags &= ~0x4000;
        mode = 2;
        flags &= ~0x30000;
        flags |= 0x20000;
        FindReplaceDialog2.resetSearchState(true);
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setAlignment(int alignment) {
        this.alignment = alignment;
        // Alignments 0, 1 and 2 write 00, 01 and 10 into bits 4-5. Any other value, such as -1, is
        // stored but leaves the bits from the last accepted value.
        if (alignment == 0) {
            flags &= ~0x30;
        } else if (alignment == 1) {
            flags &= ~0x30;
            flags |= 0x10;
        } else if (alignment == 2) {
            flags &= ~0x30;
            flags |= 0x20;
        }
    }

    @Override
    public int getAlignment() {
        return alignment;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            flags |= 0x1;
        } else {
            flags &= ~0x1;
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
        if (this.wrapped) {
            flags |= 0x4;
        } else {
            flags &= ~0x4;
        }
    }

    @Override
    public boolean isWrapped() {
        return wrapped;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // Turning read-only on also turns visible, wrapped and showIcons off and clears bits 0 and
        // 2. Turning it off clears only bit 3 and leaves those options off.
        this.readOnly = readOnly;
        if (this.readOnly) {
            flags |= 0x8;
            visible = false;
            wrapped = false;
            showIcons = false;
            flags &= ~0x1;
            flags &= ~0x4;
        } else {
            flags &= ~0x8;
        }
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public boolean hasContent() {
        // Content is absent only when the mode is the default 2 and every criterion is unset; an
        // empty query counts as unset, while the name and options are ignored.
        if (mode == 2 && target == null && source == null && indices == null && query.equals("")) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
        // The busy state is mirrored into the controller's auto setting.
        getRenderer().setAllowAuto(busy);
    }

    @Override
    public void setTarget(app.text.attrs.FontAttributes target) 
    {
        this.target = target;
        // Order matters: describeFont reads the current secondaryData, and only then is
        // secondaryData replaced with what EditUtil.getLastAttributes() returns. The target is
        // cast to CharacterStyle, so any other FontAttributes type throws ClassCastException.
        primaryResult = EditUtil.describeFont(renderer.getModel(), secondaryData,
                (CharacterStyle)this.target);
        secondaryData = EditUtil.getLastAttributes();
    }

    @Override
    public app.text.attrs.FontAttributes getTarget() {
        return target;
    }

    @Override
    public void setSource(app.api.format.ParagraphAttributes source) {
        this.source = source;
        // The source updates primaryData through the model and yields the secondary description
        // through the controller's view; it must be a DrawSource for the casts to succeed.
        primaryData = EditUtil.applyParagraph(renderer.getModel(), primaryData,
                (DrawSource)this.source);
        secondaryResult = EditUtil.describeParagraph(renderer.getView5(),
                (DrawSource)this.source);
    }

    @Override
    public app.api.format.ParagraphAttributes getSource() {
        return source;
    }

    @Override
    public void setQuery(String query) {
        this.query = query;
        // Both attribute sets are handed to EditUtil with the query, but no field other than query
        // is reassigned here.
        EditUtil.applyQuery(renderer.getModel(), secondaryData,
                primaryData, this.query);
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public void setVertexStore(app.api.text.VertexStore draw) {
        this.vertexStore = draw;
        // The store's data is read at once and folded into primaryData, so a null store throws
        // NullPointerException.
        indices = this.vertexStore.getData();
        primaryData = EditUtil.applyVertices(renderer.getModel(), primaryData, indices);

    }

    @Override
    public app.api.text.VertexStore getVertexStore() {
        // Creates an empty store on first use; this alone does not set indices, so it counts as a
        // criterion only after being passed to setVertexStore().
        if (vertexStore == null) {
            vertexStore = new VertexStore();
        }

        return vertexStore;
    }

    @Override
    public void setMode(int m) {
        this.mode = m;
        // bits 16-17 of the flags hold the mode
        if (mode == 1) {
            flags &= ~0x30000;
            flags |= 0x10000;
        } else if (mode == 0) {
            flags &= ~0x30000;
        } else if (mode == 2) {
            flags &= ~0x30000;
            flags |= 0x20000;
        }
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void setOptions(app.bridge.DrawOptions cfg) {
        this.options = cfg;
    }

    @Override
    public app.bridge.DrawOptions getOptions() {
        // Created on first use and bound to this session and the current controller; setHost()
        // later gives it the replacement controller.
        if (options == null) {
            options = new BorderEdge(this, renderer);
        }
        return options;
    }

    @Override
    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
        if (showIcons) {
            flags |= 0x200;
        } else flags &= ~0x200;
    }

    @Override
    public boolean isShowIcons() {
        return showIcons;
    }

    @Override
    public EditController getRenderer() {
        return renderer;
    }

    @Override
    public app.attrs.AttributeSet2 getSecondaryData() {
        return secondaryData;
    }

    @Override
    public app.attrs.AttributeSet2 getPrimaryData() {
        return primaryData;
    }

    @Override
    public String getPrimaryResult() {
        return primaryResult;
    }

    @Override
    public String getSecondaryResult() {
        return secondaryResult;
    }

    @Override
    public int buildFlags() {
        // Only adds bits: bits 12-15 for each criterion present and bit 10 when hasContent()
        // holds. Clearing happens in reset(), so bits from earlier criteria stay set until then.
        // For example, a target plus query adds 0x1000 | 0x8000 | 0x400.
        if (target != null) {
            flags |= 0x1000;
        }

        if (source != null) {
            flags |= 0x2000;
        }

        if (indices != null) {
            flags |= 0x4000;
        }

        if (!query.equals("")) {
            flags |= 0x8000;
        }

        if (hasContent()) {
            flags |= 0x400;
        }

        return flags;
    }

    /**
     * Host that every run targets; partial decides whether phase bits are used and whether the
     * host's selection is synced and restored.
     */
    private Host document;
    private boolean partial;

    /**
     * Runs one replace with the session's own target and source. For a non-partial session the
     * host's start is saved and its selection synced first, and on failure the editor selection
     * collapses back to that start.
     */
    @Override
    public boolean execute() {
        EditController renderer = getRenderer();
        renderer.setDocument(document.getEditor());
        renderer.buildMenuItems(true);
        boolean emb = renderer.isEmbedded();
        applyPhase(computePhase());
        long range = 0;
        if (!partial) {
            range = document.getStart();
            document.syncSelection();
        }
        // An alignment of -1 becomes 0 before flags are built, clearing bits 4-5.
        if (getAlignment() == -1) {
            setAlignment(0);
        }

        // Any open dialog is hidden and dropped before the shared find and replace state is
        // overwritten.
        if (FindReplaceDialog2.activeDialog != null) {
            FindReplaceDialog2.activeDialog
                    .show(false);
            FindReplaceDialog2.activeDialog = null;
        }
        FindReplaceDialog2.setFindState((CharacterStyle)this.target,
                true, secondaryData,
                primaryResult);
        FindReplaceDialog2.setReplaceState((DrawSource)this.source,
                true, primaryData,
                secondaryResult);
        // 0x820200 is ORed into the built flags, so those bits are set for this call even if a
        // setter cleared them.
        boolean ret = renderer.applyReplace(buildFlags() | 0x820200, getName(),
                getSecondaryData(), getPrimaryData(), emb);
        if (!partial && !ret) {
            document.getEditor().select(range, range);
        }
        return ret;
    }

    /**
     * Same setup as execute(), but the controller collects the matching ranges instead of
     * replacing them. A non-partial session's selection is restored whatever the outcome, and null
     * comes back when nothing matched.
     */
    @Override
    public Host[] executeSplit() {
        EditController renderer = getRenderer();
        renderer.setDocument(document.getEditor());
        renderer.buildMenuItems(true);
        boolean emb = renderer.isEmbedded();
        applyPhase(computePhase());
        long range = 0;
        if (!partial) {
            range = document.getStart();
            document.syncSelection();
        }
        if (FindReplaceDialog2.activeDialog != null) {
            FindReplaceDialog2.activeDialog
                    .show(false);
            FindReplaceDialog2.activeDialog = null;
        }
        FindReplaceDialog2.setFindState((CharacterStyle)this.target,
                true, secondaryData,
                primaryResult);
        FindReplaceDialog2.setReplaceState((DrawSource)this.source,
                true, primaryData,
                secondaryResult);
        Vector ret = renderer.collectRangesWith(buildFlags(), getName(),
                getSecondaryData(), getPrimaryData(), emb);
        if (!partial) {
            document.getEditor().select(range, range);
        }
        if (ret == null || ret.size() == 0) {
            return null;
        }
        // the result holds start and end offsets in pairs
        int c = ret.size();
        Host[] res = new TextRange3[c / 2];
        // With six entries i takes 0, 2 and 4 and fills res[0] to res[2], each a TextRange3 on the
        // host's editor.
        for (int i = 0; i < c; i += 2) {
            res[i / 2] = new TextRange3(document.getEditor(), ((Long) ret.get(i)).longValue(),
                    ((Long) ret.get(i + 1)).longValue());
        }
        return res;
    }

    /**
     * Replaces one match using the find and replace formats held in DrawOptions rather than the
     * session's target and source. The option's replace text is then cleared and reset() runs, so
     * each set of criteria is used once.
     */
    @Override
    public boolean executeAndRelease() {
        EditController renderer = getRenderer();
        renderer.setDocument(document.getEditor());
        renderer.buildMenuItems(true);
        DrawOptions opt = getOptions();
        boolean emb = renderer.isEmbedded();
        applyPhase(computePhase());
        if (FindReplaceDialog2.activeDialog != null) {
            FindReplaceDialog2.activeDialog
                    .show(false);
            FindReplaceDialog2.activeDialog = null;
        }
        FindReplaceDialog2.setFindState((CharacterStyle)opt.getFindFormat(), false,
                opt.getFindAttributes(), opt.getFindDescription());
        FindReplaceDialog2.setReplaceState((DrawSource)opt.getReplaceFormat(),
                false, opt.getReplaceAttributes(), opt.getReplaceDescription());
        int q = buildFlags();
        int optFlags = opt.getFlags();
        // Option flags are ORed over the session flags before bits 22-23 are settled from the
        // option value alone.
        q |= optFlags;
        // bits 22-23 of the option flags decide bits 22-23 of the result
        if ((optFlags & 0xc00000) >> 22 == 1) {
            q = q & (~0xc00000) | 0x400000;
        } else if ((optFlags & 0xc00000) >> 22 == 0) {
            q = q & (~0xc00000);
        }
        boolean ret = renderer.replaceOne(q, getName(), getSecondaryData(),
                getPrimaryData(), opt.getReplaceText(), opt.getFindAttributes(), opt.getReplaceAttributes(), emb);
        opt.setReplaceText(null);
        reset();
        return ret;
    }

    /**
     * Like executeAndRelease() but replaces all matches, syncs the host selection first for a
     * non-partial session, and drops bit 9 from the option flags when icons are hidden.
     */
    @Override
    public boolean executeQuietly() {
        EditController renderer = getRenderer();
        renderer.setDocument(document.getEditor());
        renderer.buildMenuItems(true);
        DrawOptions opt = getOptions();
        boolean emb = renderer.isEmbedded();
        applyPhase(computePhase());
        if (!partial) {
            document.syncSelection();
        }
        if (FindReplaceDialog2.activeDialog != null) {
            FindReplaceDialog2.activeDialog
                    .show(false);
            FindReplaceDialog2.activeDialog = null;
        }
        FindReplaceDialog2.setFindState((CharacterStyle)opt.getFindFormat(), false,
                opt.getFindAttributes(), opt.getFindDescription());
        FindReplaceDialog2.setReplaceState((DrawSource)opt.getReplaceFormat(),
                false, opt.getReplaceAttributes(), opt.getReplaceDescription());
        int q = buildFlags();
        int optFlags = opt.getFlags();
        if (!isShowIcons()) {
            optFlags &= ~0x200;
        }
        q |= optFlags;

        if ((optFlags & 0xc00000) >> 22 == 1) {
            q = q & (~0xc00000) | 0x400000;
        } else if ((optFlags & 0xc00000) >> 22 == 0) {
            q = q & (~0xc00000);
        }

        boolean ret = renderer.replaceAllMatches(q, getName(), getSecondaryData(),
                getPrimaryData(), opt.getReplaceText(), opt.getFindAttributes(), opt.getReplaceAttributes(), emb);
        opt.setReplaceText(null);
        reset();
        return ret;
    }

    // bits 25-27 of the flags hold the phase
    private void applyPhase(int p) {
        // Phase -1 clears bits 25-27, and phases 0 to 3 store p + 1 there; phase 2 writes 3 << 25
        // = 0x6000000. Any other value, such as 4, leaves the bits unchanged.
        if (p == -1) {
            flags &= ~0xE000000;
        } else if (p == 0) {
            flags &= ~0xE000000;
            flags |= 0x2000000;
        } else if (p == 1) {
            flags &= ~0xE000000;
            flags |= 0x4000000;
        } else if (p == 2) {
            flags &= ~0xE000000;
            flags |= 0x6000000;
        } else if (p == 3) {
            flags &= ~0xE000000;
            flags |= 0x8000000;
        }
    }

    private int computePhase() {
        // The section index of the host's start maps as follows: 0 to 0, 1 and 2 to 1, 3 to 2 and
        // 4 to 3. Any other index gives 4, which applyPhase() ignores.
        int region = BitMaskUtil.sectionIndex(document.getStart());
        int p = 4;
        switch (region) {
            case 0:
                p = 0;
                break;
            case 1:
            case 2:
                p = 1;
                break;
            case 3:
                p = 2;
                break;
            case 4:
                p = 3;
                break;
            default:
                break;
        }
        if (!partial) {
            // A non-partial session always gets -1, so its phase bits are cleared.
            p = -1;
        }
        return p;
    }

    @Override
    public void setHost(Host document) {
        // Rebinds to a new host with a fresh controller and passes that controller to the options,
        // creating them first if needed. Attribute sets and descriptions built against the
        // previous controller's model are kept.
        this.document = document;
        renderer = new EditController(document);
        renderer.setEmbedded(true);
        renderer.setReportErrors(false);
        getOptions().setRenderer(renderer);
    }

    @Override
    public void setPartial(boolean p) {
        this.partial = p;
    }

    public Host getHost() {
        return this.document;
    }

}
