/*
 * Holds the evaluation state for one formula: its trimmed text, a list of ErrorShape references, a
 * FloatStack of working data, a message key with row and column, the computed value and a validity
 * flag. showMessage records a message position, applyValues gives references their values, and
 * reset clears references, stack and message together. clone carries over only type, message and
 * label; the references, stack, value and kind start fresh.
 */
package shape.calc;

import java.util.ArrayList;

/**
 * 计算数据.
 *
 */

public class GraphElement implements FormulaCell
{
    /**
     * 函数参数列表,存放的参数是 ErrorShape 对象
     */
    private ArrayList items = new ArrayList();
    /**
     * 存储数据
     */
    private FloatStack attributes = new FloatStack();
    /**
     * 消息的格式
     */
    protected String key;
    /**
     *错误消息的行、列索引
     */
    protected int row, column;
    /**
     * 存储计算结果
     */
    protected float value;
    /**
     * 运算类型
     */
    protected byte kind = 0;
    /**
     * 运算类型的类型
     */
    protected byte type;
    /**
     * 函数是否可用
     */
    private boolean enabled = true;
    /**
     * 函数的公式字符串
     */
    private String label;

    public String getLabel()
    {
        return key;
    }

    public int getItems()
    {
        return row;
    }

    public int getAttributes()
    {
        return column;
    }

    public void setValue(float v)
    {
        value = v;
    }

    public void setType2(byte type)
    {
        this.type = type;
    }

    public byte getKind()
    {
        return kind;
    }

    @Override
    public void setType(byte type)
    {
        // The interface setter writes kind, while getType reads type, which only setType2 sets.
        kind = type;
    }

    /**
     * 给当前表达式的各个引用赋计算时内容
     *
     * @param list 新的内容
     */

    public void applyValues(ArrayList list)
    {
        int size = list.size();
        int size2 = items.size();

        for(int i = 0; i < size; i += 2)
        {
            Integer key = (Integer)list.get(i);
            for(int j = 0; j < size2; j++)
            {
                ErrorShape se =(ErrorShape)items.get(j);
                if(se.type == key.intValue())
                {
                    se.load = list.get(i + 1);
                    break;
                }
            }
        }
    }

    public void reset()
    {
        // row and column become -1. label, value and the validity flag are kept.
        key = "";
        row = column = -1;

        // Each reference's load is nulled before the list is cleared, so ErrorShape objects held
        // elsewhere do not keep old values.
        for(int i = 0; i < items.size(); i++)
            ((ErrorShape)items.get(i)).load = null;
        items.clear();

        attributes.reset();
    }

    public void setLabel(String expr)
    {
        // A null expression stays null. Anything else is stored without surrounding whitespace.
        if(expr != null)
            expr = expr.trim();
        label = expr;
    }

    @Override
    public String getText()
    {
        return label;
    }

    @Override
    public void showMessage(String key, int row, int column)
    {
        this.key = key;
        this.row = row;
        this.column = column;
    }

    @Override
    public ArrayList getValues()
    {
        return items;
    }

    @Override
    public FloatStack getStack()
    {
        return attributes;
    }

    @Override
    public float toFloat(Object data)
    {
        // Always returns NaN, whatever data is passed.
        return Float.NaN;
    }

    @Override
    public byte getType()
    {
        return type;
    }

    @Override
    public float getValue()
    {
        return value;
    }

    @Override
    public void setValid(boolean set)
    {
        this.enabled = set;
    }

    @Override
    public boolean isValid()
    {
        return enabled;
    }

    @Override
    public FormulaCell clone()
    {
        GraphElement gp = new GraphElement();
        gp.setType2(type);
        gp.showMessage(key, row, column);
        gp.setLabel(label);
        return gp;
    }
}
