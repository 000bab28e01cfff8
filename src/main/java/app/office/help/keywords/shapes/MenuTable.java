/*
 * Holds keyword-to-help-topic tables as string constants, one per keyword. Each constant joins a
 * keyword, the bracket and semicolon characters inherited from Separators, and a list of topic
 * titles, giving the shape keyword[title;title;...;]. A reader takes the text before the first '['
 * as the keyword and splits what lies between the brackets on ';'. Every part is a constant, so
 * each field is a compile-time constant that javac folds into one string and inlines into any
 * class that reads it. The same title may appear under several keywords.
 */
package app.office.help.keywords.shapes;

/**
 * Extends Separators only so SEMICOLON, OPEN_BRACKET and CLOSE_BRACKET can be written unqualified;
 * fields declared in an interface are implicitly public, static and final.
 */
public interface MenuTable extends Separators {

    /**
     * Each title, including the last, is followed by SEMICOLON, so splitting the bracketed part on
     * ';' leaves one empty trailing piece after the 32 titles here. A title containing ';', '[' or
     * ']' would break that split.
     */
    String menuEntries1 = 
    		//
    		// Help topics for the keyword "auto shapes"
    		//
    		"自选图形" + OPEN_BRACKET
    			+ "插入自选图形" + SEMICOLON
                + "处理图形对象的工具" + SEMICOLON
                + "打开或关闭绘图画布" + SEMICOLON
                + "调整文本框的大小使其适应文本" + SEMICOLON
                + "调整自选图形或文本框中文本的边距" + SEMICOLON
                + "改变导管内径" + SEMICOLON
                + "改变自选图形的形状" + SEMICOLON
                + "更改备注页" + SEMICOLON
                + "更改图形对象中的文字方向" + SEMICOLON
                + "关于备注" + SEMICOLON
                + "关于叠放图形对象" + SEMICOLON
                + "关于绘图画布" + SEMICOLON
                + "关于绘制曲线、不规则曲线和自由曲线" + SEMICOLON
                + "关于图形对象" + SEMICOLON
                + "关于文本框" + SEMICOLON
                + "关于吸附点" + SEMICOLON
                + "删除吸附点" + SEMICOLON
                + "设置自选图形的默认效果" + SEMICOLON
                + "使用连接线" + SEMICOLON
                + "随文本框一起旋转文本框内的文字" + SEMICOLON
                + "添加或删除箭头" + SEMICOLON
                + "添加吸附点" + SEMICOLON
                + "为简报中的所有幻灯片插入相同对象" + SEMICOLON
                + "为图形对象设置可选文字" + SEMICOLON
                + "显示吸附点" + SEMICOLON
                + "选中幻灯片中的文本" + SEMICOLON
                + "隐藏母版的背景图形" + SEMICOLON
            	+ "示例Office 简介" + SEMICOLON
                + "用声音或高亮显示强调链接" + SEMICOLON
                + "在备注中添加图形对象" + SEMICOLON
                + "在自选图形内添加文本" + SEMICOLON
                + "自定义素材" + SEMICOLON
                + CLOSE_BRACKET;    
  
    /**
     * Shares the title about drawing curves with menuEntries1, so one topic can be reached from
     * more than one keyword.
     */
    String menuEntries2 = 
    		//
    		// Help topics for the keyword "freeform curve"
    		//
    		"自由曲线" + OPEN_BRACKET
    			+ "更改曲线、不规则曲线或自由曲线的形状" + SEMICOLON
                + "关于绘制曲线、不规则曲线和自由曲线" + SEMICOLON
                + "绘制自由曲线" + SEMICOLON
                + CLOSE_BRACKET;    

    String menuEntries3 = 
            //
            // Help topics for the keyword "vertical"
            //
            "纵向" + OPEN_BRACKET
                + "等距离排列图形对象" + SEMICOLON
                + "改变帮助窗口的大小" + SEMICOLON
                + "改变程序窗口的大小" + SEMICOLON
                + "改变文档窗口的大小" + SEMICOLON
                + "选择页面方向" + SEMICOLON
                + CLOSE_BRACKET;    

    /**
     * At 35 titles this is the longest list in the table.
     */
    String menuEntries4 = 
            //
            // Help topics for the keyword "group"
            //
            "组合" + OPEN_BRACKET
                + "查看宏" + SEMICOLON
                + "对话框界面组件介绍" + SEMICOLON
                + "功能键及按键组合" + SEMICOLON
                + "关于符号和特殊字符" + SEMICOLON
                + "关于设置密码" + SEMICOLON
                + "关于条码" + SEMICOLON
                + "关于吸附点" + SEMICOLON
                + "关于示例Office 帮助系统" + SEMICOLON
                + "关于组合图形对象" + SEMICOLON
                + "关于组织结构图" + SEMICOLON
                + "绘制弹簧振子" + SEMICOLON
                + "绘制地球公转示意图" + SEMICOLON
                + "绘制电路图" + SEMICOLON
                + "绘制化学实验装置图" + SEMICOLON
                + "绘制几何图形" + SEMICOLON
                + "绘制力学图" + SEMICOLON
                + "绘制流程图" + SEMICOLON
                + "绘制生物细胞" + SEMICOLON
                + "绘制实验装置图" + SEMICOLON
                + "绘制物理实验装置图" + SEMICOLON
                + "将图形对象上移一层" + SEMICOLON
                + "将图形对象下移一层" + SEMICOLON
                + "将图形对象置于底层" + SEMICOLON
                + "将图形对象置于顶层" + SEMICOLON
                + "科教编辑框中式子的编辑操作" + SEMICOLON
                + "取消单个内容转换为超链接" + SEMICOLON
                + "取消图形对象的组合" + SEMICOLON
                + "删除吸附点" + SEMICOLON
                + "设置式子和元器件图与文字的混排" + SEMICOLON
                + "为符号或特殊字符指定快捷键" + SEMICOLON
                + "选中图形对象" + SEMICOLON
                + "自定义素材" + SEMICOLON
                + "自定义素材快捷键" + SEMICOLON
                + "组合多个元器件后调整大小并进行旋转" + SEMICOLON
                + "组合图形对象" + SEMICOLON
                + CLOSE_BRACKET;    

    /**
     * Same titles as menuEntries6 plus one extra title about the help window's position, placed
     * second.
     */
    String menuEntries5 = 
            //
            // Help topics for the keyword "maximize"
            //
            "最大化" + OPEN_BRACKET
                + "改变帮助窗口的大小" + SEMICOLON
                + "改变帮助窗口的位置" + SEMICOLON
                + "改变程序窗口的大小" + SEMICOLON
                + "改变文档窗口的大小" + SEMICOLON
                + "功能键及按键组合" + SEMICOLON
                + CLOSE_BRACKET;   

    String menuEntries6 = 
            //
            // Help topics for the keyword "minimize"
            //
            "最小化" + OPEN_BRACKET
                + "改变帮助窗口的大小" + SEMICOLON
                + "改变程序窗口的大小" + SEMICOLON
                + "改变文档窗口的大小" + SEMICOLON
                + "功能键及按键组合" + SEMICOLON
                + CLOSE_BRACKET;

    String menuEntries7 = 
            //
            // Help topics for the keyword "align left"
            //
            "左对齐" + OPEN_BRACKET
                + "对齐图形对象" + SEMICOLON
                + "放置链接区域" + SEMICOLON
                + "更改段落方向" + SEMICOLON
                + "字符和段落格式" + SEMICOLON
                + CLOSE_BRACKET;

    /**
     * With a single title this folds to 坐标轴[设置坐标轴的格式;], and splitting the bracketed part on ';'
     * gives that title followed by one empty string.
     */
    String menuEntries8 = 
            //
            // Help topics for the keyword "axis"
            //
            "坐标轴" + OPEN_BRACKET
                + "设置坐标轴的格式" + SEMICOLON
                + CLOSE_BRACKET;
}
