package shape.calc;

/**
 * 函数参数: 参数类型与其取值 (GraphElement 的参数列表存放此类对象).
 */
public class ErrorShape
{
    /**
     * 参数类型
     */
    public int type;
    /**
     * 参数的取值, reset 时清为 null
     */
    public Object load;

    public ErrorShape(int type)
    {
        this.type = type;
    }

    public ErrorShape(int type, Object load)
    {
        this.type = type;
        this.load = load;
    }
}
