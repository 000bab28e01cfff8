/*
 * Reads and writes named styles in a text editor's document, and in its template store, by
 * translating StyleModel objects to and from the sprm arrays the style manager keeps. Writes go
 * through serialize, which merges the four format parts, the tab stops and the linked title into
 * one attribute array; getStyle runs the reverse, splitting stored attributes back into format
 * objects and tab stop items. Document edits refresh the style panel and the editor afterwards,
 * while template edits open the template data for writing, copy the attributes into the template's
 * table, close it in a finally block and then commit the config store.
 */
package app.bridge;

import app.api.model.StyleDefinition;
import app.api.model.StyleModel;
import engine.text.model.Vertex;
import engine.text.model.PageSettings;
import app.doc.model.DocumentModel;
import app.attrs.StyleUtil;
import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.comment.StylePanel;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import emo.doors.AttrTable;
import emo.doors.ConfigStore;
import emo.doors.DoorData;

public class AttributeStore implements StyleDefinition{
    /**
     * Every call reaches the current document and its style manager through this editor rather
     * than caching them.
     */
    private TextEditor document;

    public AttributeStore(TextEditor document){
        this.document = document;
    }

    /**
     * Each format part is converted on its own, and the results are merged in the order font,
     * paragraph, bullet, color. The title is looked up by name in this document's style manager
     * and stored through setAttr12; getStyle reads it back as the linked style.
     */
    private short[] serialize(StyleModel model){
        AttrStyleManager manager = (AttrStyleManager)this.document.getDocument().getStyleManager();
        short[] fontSprms = DocumentActions.toDocStyle(this.document, model.getFormatter()).toArray(null);
        short[] paragraphSprms = DocumentActions.toParaStyle(this.document, model.getLayout()).toArray(null);
        short[] bulletSprms = DocumentActions.toBulletStyle(this.document, model.getShading()).toArray(null);
        short[] colorSprms = DocumentActions.toNumberStyle(this.document, model.getStyle()).toArray(null);
        Vertex[] items = model.getItems();
        short[] merged = SprmUtil.merge(SprmUtil.merge(SprmUtil.merge(fontSprms, paragraphSprms), bulletSprms), colorSprms);
        short[] entries = null;
        // Tab stops are written only when items exist; otherwise entries stays null and setTabs
        // receives null.
        if(items != null && items.length > 0){
            entries = new short[0];

            for(int i = 0; i < items.length; ++i){
                entries = SprmUtil.addTabStop(entries, items[i].getPosition(), items[i].getAlignment(), items[i].getLeader());
            }
        }

        // The fully qualified name refers to a different class than this package's AttributeSet2.
        // It wraps the merged array so the manager can add the tabs and the link in place before
        // the raw array is taken out.
        app.attrs.AttributeSet2 attributes = new app.attrs.AttributeSet2(merged);
        manager.setTabs(attributes, entries);
        manager.setAttr12(attributes, manager.indexOf(model.getTitle()));
        return attributes.getRawAttributes(null);
    }

    /**
     * Maps level and flag to the stored style type: level 1 gives 1, or 3 with the flag; any other
     * level gives 0, or 2 with the flag. Example: level 1 with flag false yields 1, and level 4
     * with flag true yields 2.
     */
    private int resolveMode(int level, boolean flag){
        return level == 1?(flag?3:1):(flag?2:0);
    }

    @Override
    public void addStyle(StyleModel model){
        AttrStyleManager manager = (AttrStyleManager)this.document.getDocument().getStyleManager();
        short[] sprms = this.serialize(model);
        int mode = this.resolveMode(model.getLevel(), model.isFlag());
        String baseStyle = model.getDescription();
        // The description names the base style; its index is written into sprm -307, and getStyle
        // reads it back through getBaseStyle.
        if(baseStyle != null){
            sprms = SprmUtil.setSprm(sprms, (short)-307, manager.indexOf(baseStyle));
        }

        manager.addStyle(sprms, model.getName(), mode);
        StylePanel.refresh(this.document.getContainer());
        this.document.refresh();
    }

    @Override
    public void modifyStyle(String oldName, StyleModel model){
        AttrStyleManager manager = (AttrStyleManager)this.document.getDocument().getStyleManager();
        short[] sprms = this.serialize(model);
        int mode = this.resolveMode(model.getLevel(), model.isFlag());
        String baseStyle = model.getDescription();
        if(baseStyle != null){
            sprms = SprmUtil.setSprm(sprms, (short)-307, manager.indexOf(baseStyle));
        }

        // The new name must be non-null, since equals is called on it. Renaming comes first so
        // that the later indexOf(newName) finds the renamed slot.
        String newName = model.getName();
        if(!newName.equals(oldName)){
            manager.setStringAt(manager.indexOf(oldName), newName);
        }

        // The new attributes and type replace those in the existing slot rather than adding a
        // style, and the current selection's styles are updated afterwards.
        manager.writeIntsAt(manager.indexOf(newName), new app.attrs.AttributeSet2(sprms), null);
        manager.setTypeAt(manager.indexOf(newName), mode);
        StylePanel.refresh(this.document.getContainer());
        this.document.refresh();
        SelectionUtil.updateStyles(this.document);
    }

    @Override
    public void deleteStyle(String name, int scope){
        ((AttrStyleManager)this.document.getDocument().getStyleManager()).removeStyle(name);
    }

    @Override
    public void addTemplateStyle(StyleModel model){
        DocumentModel current = this.document.getDocument();
        ConfigStore configStore = this.document.getContainer().getConfigStore();
        DoorData templateData = configStore.getTemplateData();
        // Without template data nothing is written and commit is not called.
        if(templateData == null){
            return;
        }

        WpDocument template = new WpDocument(templateData);

        try{
            // Serializing happens inside the write session; endWrite in finally closes the session
            // even if a step throws.
            template.beginWrite();
            short[] sprms = this.serialize(model);
            AttrTable sourceTable = current.getAttrTable();
            AttrTable targetTable = template.getAttrTable();
            // copy the attributes from the document's table into the template's table
            short[] copied = targetTable.toSprms(268435470, AttrTable.copyAttributes(sourceTable, targetTable, 268435470, sourceTable.addAttrs(sprms, 268435470), current.getDataStore().getContext(), template.getDataStore().getContext()));
            app.attrs.AttributeSet2 attributes = new app.attrs.AttributeSet2(copied);
            // This mapping differs from resolveMode: level 0 gives 1, or 3 with the flag; level 1
            // gives 0, or 2 with the flag; any other level is kept unchanged whatever the flag.
            // Example: level 1 with flag false gives 0 here but 1 in addStyle.
            int mode = model.getLevel();
            int flagBit = model.isFlag()?2:0;
            if(mode == 0 && flagBit == 0){
                mode = 1;
            }else if(mode == 0 && flagBit == 2){
                mode = 3;
            }else if(mode == 1 && flagBit == 0){
                mode = 0;
            }else if(mode == 1 && flagBit == 2){
                mode = 2;
            }

            template.addStyle(attributes, model.getName(), mode);
        }finally{
            template.endWrite();
        }

        // Commit runs only after the write session has been closed.
        configStore.commit();
    }

    @Override
    public void modifyTemplateStyle(String oldName, StyleModel model){
        DocumentModel current = this.document.getDocument();
        AttrStyleManager manager = (AttrStyleManager)current.getStyleManager();
        ConfigStore configStore = this.document.getContainer().getConfigStore();
        DoorData templateData = configStore.getTemplateData();
        if(templateData == null){
            return;
        }

        WpDocument template = new WpDocument(templateData);

        try{
            template.beginWrite();
            short[] sprms = this.serialize(model);
            AttrTable sourceTable = current.getAttrTable();
            AttrTable targetTable = template.getAttrTable();
            // copy the attributes from the document's table into the template's table
            short[] copied = targetTable.toSprms(268435470, AttrTable.copyAttributes(sourceTable, targetTable, 268435470, sourceTable.addAttrs(sprms, 268435470), current.getDataStore().getContext(), template.getDataStore().getContext()));
            // The slot index comes from looking up the model's name in the document's style
            // manager, and the copied attributes are written at that index in the template's style
            // manager.
            template.getStyleManager().writeIntsAt(manager.indexOf(model.getName()), new app.attrs.AttributeSet2(copied), null);
        }finally{
            template.endWrite();
        }

        configStore.commit();
    }

    @Override
    public void deleteTemplateStyle(String name, int scope){
        DocumentModel current = this.document.getDocument();
        ConfigStore configStore = this.document.getContainer().getConfigStore();
        DoorData templateData = configStore.getTemplateData();
        if(templateData == null){
            return;
        }

        WpDocument template = new WpDocument(templateData);

        try{
            // Scope 1 removes the style from the document only, and scope 0 removes it from both
            // the document and the template. Any other scope removes nothing, though the config
            // store is still committed.
            if(scope == 1){
                ((WpDocument)current).deleteStyle(name);
            }else if(scope == 0){
                ((WpDocument)current).deleteStyle(name);
                template.deleteStyle(name);
            }
        }finally{
            template.endWrite();
        }

        configStore.commit();
    }

    @Override
    public StyleModel getStyle(String name){
        AttributeSet2 style = new AttributeSet2();
        AttrStyleManager manager = (AttrStyleManager)this.document.getDocument().getStyleManager();
        app.attrs.AttributeSet2 attributes = new app.attrs.AttributeSet2(manager.getStyleAttributes(name));
        // A null raw array makes the whole lookup return null, so callers such as loadAll can
        // receive null entries.
        if(attributes.getRawAttributes(null) == null){
            return null;
        }else{
            style.setFormatter(DocumentActions.toNativeStyle(this.document, attributes));
            style.setLayout(DocumentActions.fromParaStyle(this.document, attributes));
            // Style types above 2 select variant 1 for reading the bullet and number formats;
            // otherwise variant 0 is used.
            int variant = manager.getStyleType(manager.indexOf(name)) > 2?1:0;

            style.setShading(DocumentActions.fromBulletStyle(this.document, attributes, variant));
            style.setStyle(DocumentActions.fromNumberStyle(this.document, attributes, variant));
            short[] entries = manager.getTabs(attributes);
            if(entries != null && entries.length > 0){
                // The count comes from getAttrTripleCount, and position, alignment and leader are
                // read for each index i.
                int count = StyleUtil.getAttrTripleCount(entries);

                for(int i = 0; i < count; ++i){
                    PageSettings entry = new PageSettings();
                    entry.setPosition(StyleUtil.getFloatValue(entries, i));
                    entry.setAlignment(StyleUtil.getLowByte(entries, i));
                    entry.setLeader(StyleUtil.getHighByte(entries, i));
                    // Each tab stop read back is marked custom.
                    entry.setCustom(true);
                    style.addItem(entry);
                }
            }

            style.setName(name);
            style.setDescription(manager.getStyleName(manager.getBaseStyle(attributes)));
            // Level receives the stored type number as it is, and the flag is left at its default.
            style.setLevel(manager.getStyleType(manager.indexOf(name)));
            style.setTitle(manager.getStyleName(manager.getLinkedStyle(attributes)));
            return style;
        }
    }

    @Override
    public StyleModel createStyle(){
        return new AttributeSet2();
    }

    /**
     * Results keep the order of the names, one entry per name, and an entry is null wherever
     * getStyle returned null.
     */
    private StyleModel[] loadAll(String[] names){
        StyleModel[] styles = new StyleModel[names.length];

        for(int i = 0; i < styles.length; ++i){
            styles[i] = this.getStyle(names[i]);
        }

        return styles;
    }

    @Override
    public StyleModel[] getStyles(){
        AttrStyleManager manager = (AttrStyleManager)this.document.getDocument().getStyleManager();
        String[] names = manager.getStyleNames();
        return this.loadAll(names);
    }

    @Override
    public StyleModel[] getListedStyles(){
        AttrStyleManager manager = (AttrStyleManager)this.document.getDocument().getStyleManager();
        String[] names = manager.getListedStyleNames();
        return this.loadAll(names);
    }

    @Override
    public StyleModel[] getDefinedStyles(){
        AttrStyleManager manager = (AttrStyleManager)this.document.getDocument().getStyleManager();
        String[] names = manager.getDefinedStyleNames();
        return this.loadAll(names);
    }

    @Override
    public StyleModel[] getTypeOneOrThreeStyles(){
        AttrStyleManager manager = (AttrStyleManager)this.document.getDocument().getStyleManager();
        String[] names = manager.getTypeOneOrThreeNames();
        return this.loadAll(names);
    }

    @Override
    public StyleModel[] getTypeZeroOrTwoStyles(){
        AttrStyleManager manager = (AttrStyleManager)this.document.getDocument().getStyleManager();
        String[] names = manager.getTypeZeroOrTwoNames();
        return this.loadAll(names);
    }

    @Override
    public String[] getStyleNames(){
        AttrStyleManager manager = (AttrStyleManager)this.document.getDocument().getStyleManager();
        return manager.getStyleNames();
    }
}
