/*
 * Extends ColorNames with a fixed kind of 3, a label string and an int mode, with the mode held in
 * a field named weight. The first constructor stores its weight argument as the mode. The second
 * stores its string weight as the label and its mode argument as the mode.
 */
package app.model.shape;

public class LabeledItem extends ColorNames implements BinderImpl {

    public LabeledItem(String color, int weight) {
        super(color);
        setMode(weight);
    }

    /**
     * Here the String named weight becomes the label; the mode comes from the last argument.
     */
    public LabeledItem(String color, String weight, int mode) {
        super(color);
        this.label = weight;
        setMode(mode);
    }

    @Override
    public int getKind() {
        // Always reports kind 3, whatever label or mode is set.
        return 3;
    }

    /**
     * 占位符的类型
     */
    private String label;

    /**
     * 设置占位符的文本类型
     * 
     * @param label 占位符的文本类型
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * 返回占位符的文本类型
     * 
     * @return {@link #label}
     */
    public String getLabel() {
        return label;
    }

    /**
     * 占位符的占位方式
     * @see #getMode()
     */
    private int weight;

    /**
     * 设置占位符的占位方式
     * 
     * @param mode {@link #weight}
     */
    @Override
    public void setMode(int mode) {
        this.weight = mode;
    }

    /**
     * 返回占位符的占位方式
     * 
     * @return {@link #weight}
     */
    @Override
    public int getMode() {
        return weight;
    }
    
    
    @Override
    public void destroy() {
        // Runs the superclass teardown first, then drops the label. The mode keeps its value.
        super.destroy();
        this.label = null;
    }
}
