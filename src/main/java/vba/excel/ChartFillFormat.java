package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * 图表填充格式：图表元素（如图表标题）的填充。
 */
public class ChartFillFormat extends OfficeBaseImpl {

    private final ChartTitle owner;

    public ChartFillFormat(Object application, Object parent, ChartTitle owner) {
        super(application, parent);
        this.owner = owner;
    }

    /**
     * @return the chart element whose fill this is
     */
    public ChartTitle getOwner() {
        return owner;
    }
}
