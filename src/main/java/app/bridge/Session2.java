/*
 * Declares, with no bodies, a session's settings as get and set pairs (name, alignment,
 * visibility, wrapping, read-only, busy, target, source, query, vertex store, mode, options,
 * icons) and the ways to run it. Of the four execute methods, execute, executeAndRelease and
 * executeQuietly return a boolean, and executeSplit returns an array of Host ranges. setHost and
 * setPartial have no matching getters.
 */
package app.bridge;

import app.edit.input.EditController;
import tools.word.model.Host;

/**
 * A session that runs over document items with its settings (name, target, source, query, mode and
 * options) and builds the flags passed to the renderer. ItemSession implements it.
 */
public interface Session2 {
    void reset();

    void setName(String name);

    String getName();

    void setAlignment(int alignment);

    int getAlignment();

    void setVisible(boolean visible);

    boolean isVisible();

    void setWrapped(boolean wrapped);

    boolean isWrapped();

    void setReadOnly(boolean readOnly);

    boolean isReadOnly();

    boolean hasContent();

    boolean isBusy();

    void setBusy(boolean busy);

    void setTarget(app.text.attrs.FontAttributes target);

    app.text.attrs.FontAttributes getTarget();

    void setSource(app.api.format.ParagraphAttributes source);

    app.api.format.ParagraphAttributes getSource();

    void setQuery(String query);

    String getQuery();

    void setVertexStore(app.api.text.VertexStore draw);

    app.api.text.VertexStore getVertexStore();

    void setMode(int m);

    int getMode();

    void setOptions(app.bridge.DrawOptions cfg);

    app.bridge.DrawOptions getOptions();

    void setShowIcons(boolean showIcons);

    boolean isShowIcons();

    EditController getRenderer();

    app.attrs.AttributeSet2 getSecondaryData();

    app.attrs.AttributeSet2 getPrimaryData();

    String getPrimaryResult();

    String getSecondaryResult();

    /**
     * Takes no argument, so the int it returns depends only on state already held by the session.
     */
    int buildFlags();

    boolean execute();

    Host[] executeSplit();

    boolean executeAndRelease();

    boolean executeQuietly();

    void setHost(Host document);

    void setPartial(boolean p);
}
