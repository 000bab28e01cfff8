/*
 * Holds one style definition as plain fields behind the StyleModel interface: name, description,
 * title, comment, level, two booleans, four format parts and a list of tab stop items. The format
 * parts start as fresh default objects, so a new instance can be filled in and passed on without
 * null checks on them. AttributeStore builds these objects when it reads styles back and
 * serializes them when it writes styles. The item list is kept as an exact-length array that is
 * rebuilt on every add and remove, and it is null, not empty, when it holds nothing.
 */
package app.bridge;

import app.api.format.BulletFormat;
import app.api.format.ColorFormat;
import app.text.attrs.FontAttributes;
import app.api.format.ParagraphAttributes;
import app.api.model.StyleModel;
import engine.text.model.Vertex;
import app.chart.style2.CharacterStyle;
import app.chart.style2.ChartStyle;
import app.chart.style2.DrawSource;
import engine.text.model.PageSettings;

public class AttributeSet2 implements StyleModel{
    private String name;
    private String description;
    private String comment;
    private String title;
    private int level;
    private boolean flag;
    private boolean locked;
    private FontAttributes formatter = new CharacterStyle();
    private ParagraphAttributes layout;
    private BulletFormat shading = new ChartStyle();
    private ColorFormat style = new ColorStyle();
    /**
     * Tab stop items in insertion order; null until the first addItem and null again after
     * clearItems.
     */
    private Vertex[] items;

    /**
     * The paragraph layout default is made here rather than in a field initializer; the other
     * three format parts are set where they are declared.
     */
    public AttributeSet2(){
        this.layout = new DrawSource();
    }

    @Override
    public String getName(){
        return this.name;
    }

    @Override
    public void setName(String name){
        this.name = name;
    }

    @Override
    public void setLevel(int level){
        this.level = level;
    }

    @Override
    public int getLevel(){
        return this.level;
    }

    @Override
    public boolean isFlag(){
        return this.flag;
    }

    @Override
    public void setFlag(boolean flag){
        this.flag = flag;
    }

    @Override
    public String getDescription(){
        return this.description;
    }

    @Override
    public void setDescription(String description){
        this.description = description;
    }

    @Override
    public FontAttributes getFormatter(){
        return this.formatter;
    }

    @Override
    public void setFormatter(FontAttributes formatter){
        this.formatter = formatter;
    }

    @Override
    public ParagraphAttributes getLayout(){
        return this.layout;
    }

    @Override
    public void setLayout(ParagraphAttributes layout){
        this.layout = layout;
    }

    @Override
    public BulletFormat getShading(){
        return this.shading;
    }

    @Override
    public void setShading(BulletFormat shading){
        this.shading = shading;
    }

    @Override
    public ColorFormat getStyle(){
        return this.style;
    }

    @Override
    public void setStyle(ColorFormat style){
        this.style = style;
    }

    @Override
    public void addItem(Vertex item){
        // The array grows by exactly one slot per call, so adding n items copies about n squared
        // over two elements in total.
        if(this.items == null){
            this.items = new PageSettings[1];
            this.items[0] = item;
        }else{
            Vertex[] grown = new Vertex[this.items.length + 1];
            System.arraycopy(this.items, 0, grown, 0, this.items.length);
            grown[this.items.length] = item;
            this.items = grown;
        }

    }

    @Override
    public void clearItems(){
        this.items = null;
    }

    @Override
    public void removeItem(int position){
        // Positions at or beyond the end are ignored; otherwise the items before position are kept
        // and the rest shift down one. Example: with 3 items and position 1, index 0 is kept and
        // index 2 moves to index 1, leaving 2 items.
        if(this.items != null && this.items.length > position){
            Vertex[] shrunk = new Vertex[this.items.length - 1];
            System.arraycopy(this.items, 0, shrunk, 0, position);
            System.arraycopy(this.items, position + 1, shrunk, position, this.items.length - position - 1);
            this.items = shrunk;
        }

    }

    @Override
    public Vertex getItem(int position){
        // Returns null both when no items exist and when position is past the end.
        return this.items != null && this.items.length > position?this.items[position]:null;
    }

    @Override
    public Vertex[] getItems(){
        // Returns the stored array itself, so changes to it alter this model; returns null when
        // there are no items.
        return this.items;
    }

    @Override
    public void setLocked(boolean locked){
        this.locked = locked;
    }

    @Override
    public boolean isLocked(){
        return this.locked;
    }

    @Override
    public String getTitle(){
        return this.title;
    }

    @Override
    public void setTitle(String title){
        this.title = title;
    }

    @Override
    public String getComment(){
        return this.comment;
    }

    @Override
    public void setComment(String comment){
        this.comment = comment;
    }
}
