package app.ui.labels2;

public interface ColorNames extends CustomBarActionListener {


    /**
     * 统计
     */
    String functionTableFirst =
            "统计[" +
                    "AVEDEV;" +
                    "AVERAGE;" +
                    "AVERAGEA;" +
                    "BETADIST;" +
                    "BETAINV;" +
                    "BINOMDIST;" +
                    "CHIDIST;" +
                    "CHIINV;" +
                    "CHITEST;" +
                    "CONFIDENCE;" +
                    "CORREL;" +
                    "COUNT;" +
                    "COUNTA;" +
                    "COUNTIF;" +
                    "COUNTIFS;" +
                    "COVAR;" +
                    "CRITBINOM;" +
                    "DEVSQ;" +
                    "EXPONDIST;" +
                    "FDIST;" +
                    "FINV;" +
                    "FISHER;" +
                    "FISHERINV;" +
                    "FORECAST;" +
                    "FREQUENCY;" +
                    "FTEST;" +
                    "GAMMADIST;" +
                    "GAMMAINV;" +
                    "GAMMALN;" +
                    "GEOMEAN;" +
                    "GROWTH;" +
                    "HARMEAN;" +
                    "HYPGEOMDIST;" +
                    "INTERCEPT;" +
                    "KURT;" +
                    "LARGE;" +
                    "LEN;" +
                    "LENB;" +
                    "LINEST;" +
                    "LOGEST;" +
                    "LOGINV;" +
                    "LOGNORMDIST;" +
                    "MAX;" +
                    "MAXA;" +
                    "MEDIAN;" +
                    "MIN;" +
                    "MINA;" +
                    "MODE;" +
                    "NEGBINOMDIST;" +
                    "NORMDIST;" +
                    "NORMINV;" +
                    "NORMSDIST;" +
                    "NORMSINV;" +
                    "PEARSON;" +
                    "PERCENTILE;" +
                    "PERCENTRANK;" +
                    "PERMUT;" +
                    "POISSON;" +
                    "PROB;" +
                    "QUARTILE;" +
                    "RANK;" +
                    "RSQ;" +
                    "SKEW;" +
                    "SLOPE;" +
                    "SMALL;" +
                    "STANDARDIZE;" +
                    "STDEV;" +
                    "STDEVA;" +
                    "STDEVP;" +
                    "STDEVPA;" +
                    "STEYX;" +
                    "SUMX2PY2;" +
                    "TDIST;" +
                    "TINV;" +
                    "TREND;" +
                    "TRIMMEAN;" +
                    "TTEST;" +
                    "VAR;" +
                    "VARA;" +
                    "VARP;" +
                    "VARPA;" +
                    "WEIBULL;" +
                    "ZTEST;" +

                    "按数据类别进行合并计算;" +
                    "标准用户界面;" +
                    "查看文件属性;" +
                    "创建嵌套式多级分类汇总;" +
                    "电子表格基本概念;" +
                    "关于数据分析工具;" +
                    "关于文件属性;" +
                    "筛选列表中的前十个或一定范围的数据;" +
                    "使用 F-检验 双样本方差分析工具;" +
                    "使用单因素方差分析工具;" +
                    "使用高级条件筛选;" +
                    "使用回归分析工具;" +
                    "使用可重复双因素方差分析工具;" +
                    "使用数组公式进行条件计数;" +
                    "使用无重复双因素方差分析工具;" +
                    "使用相关系数分析工具;" +
                    "数学与三角函数;" +
                    "统计函数;" +
                    "统计文档字数;" +
                    "为图表添加趋势线;" +
                    "文本函数;" +
                    "自定义自动筛选;" +

            "]";

    /*
     * 统计函数
     */
    String statisticsFunctionTable =
            "统计函数[" +
                    "AVEDEV;" +
                    "AVERAGE;" +
                    "AVERAGEA;" +
                    "BETADIST;" +
                    "BETAINV;" +
                    "BINOMDIST;" +
                    "CHIDIST;" +
                    "CHIINV;" +
                    "CHITEST;" +
                    "CONFIDENCE;" +
                    "CORREL;" +
                    "COUNT;" +
                    "COUNTA;" +
                    "COUNTIFS;" +
                    "COVAR;" +
                    "CRITBINOM;" +
                    "DEVSQ;" +
                    "EXPONDIST;" +
                    "FDIST;" +
                    "FINV;" +
                    "FISHER;" +
                    "FISHERINV;" +
                    "FORECAST;" +
                    "FREQUENCY;" +
                    "FTEST;" +
                    "GAMMADIST;" +
                    "GAMMAINV;" +
                    "GAMMALN;" +
                    "GEOMEAN;" +
                    "GROWTH;" +
                    "HARMEAN;" +
                    "HYPGEOMDIST;" +
                    "INTERCEPT;" +
                    "KURT;" +
                    "LARGE;" +
                    "LINEST;" +
                    "LOGEST;" +
                    "LOGINV;" +
                    "LOGNORMDIST;" +
                    "MAX;" +
                    "MAXA;" +
                    "MEDIAN;" +
                    "MIN;" +
                    "MINA;" +
                    "MODE;" +
                    "NEGBINOMDIST;" +
                    "NORMDIST;" +
                    "NORMINV;" +
                    "NORMSDIST;" +
                    "NORMSINV;" +
                    "PEARSON;" +
                    "PERCENTILE;" +
                    "PERCENTRANK;" +
                    "PERMUT;" +
                    "POISSON;" +
                    "PROB;" +
                    "QUARTILE;" +
                    "RANK;" +
                    "RSQ;" +
                    "SKEW;" +
                    "SLOPE;" +
                    "SMALL;" +
                    "STANDARDIZE;" +
                    "STDEV;" +
                    "STDEVA;" +
                    "STDEVP;" +
                    "STDEVPA;" +
                    "STEYX;" +
                    "TDIST;" +
                    "TINV;" +
                    "TREND;" +
                    "TRIMMEAN;" +
                    "TTEST;" +
                    "VAR;" +
                    "VARA;" +
                    "VARP;" +
                    "VARPA;" +
                    "WEIBULL;" +
                    "ZTEST;" +
                    "关于数据分析工具;" +
                    "统计函数;" +
                    "]";

	/*
	 * 图案
	 */

    String chartPatternTable =
            "图案[电子表格极值表;" +
                    "调整元器件中液体的高度和颜色;" +
                    "改变折线图或散点图中数据点标记的样式、颜色及大小;" +
                    "更改图表项的边框样式;" +
                    "更改图表项的填充效果;" +
                    "关于边框和底纹;" +
                    "关于图表的坐标轴;" +
                    "关于文本框;" +
                    "关于预测并显示图表的趋势;" +
                    "清除底纹;" +
                    "设置表格底纹;" +
                    "设置单元格背景;" +
                    "设置幻灯片背景;" +
                    "设置图案背景;" +
                    "使折线图或 XY（散点图）上的拐角平滑;" +
                    "添加底纹;" +
                    "为图像对象设置图案背景;" +
                    "为图形对象添加填充色或填充效果;" +
                    "为文档设置背景;" +
                    "自动套用单元格格式;" +
                    "]";

	/*
	 * 图表
	 */
    String chartTypeTable =
            "图表[" +
                    "LINEST;" +
                    "XY 散点图;" +
                    "标准用户界面;" +
                    "处理工作表;" +
                    "创建浮动图表;" +
                    "创建复合饼图;" +
                    "创建复合图表;" +
                    "创建工作表表格;" +
                    "创建嵌入式图表;" +
                    "创建图表工作表;" +
                    "电子表格极值表;" +
                    "断开链接;" +
                    "防止浮动图表随单元格移动或改变大小;" +
                    "改变数据系列的名称;" +
                    "改变数据系列的显示次序;" +
                    "改变图表的分类轴标志;" +
                    "改变图表的数据源;" +
                    "改变图表类型;" +
                    "改变图表样式;" +
                    "改变图表中的字体;" +
                    "改变图例在图表中的显示位置;" +
                    "改变折线图或散点图中数据点标记的样式、颜色及大小;" +
                    "改变坐标轴标签的数字格式;" +
                    "改变坐标轴标题的对齐方式;" +
                    "更改默认图表类型;" +
                    "更改三维图表的视图;" +
                    "更改图表的放置方式;" +
                    "更改图表项的边框样式;" +
                    "更改图表项的填充效果;" +
                    "股价图;" +
                    "关于分类汇总;" +
                    "关于幻灯片版式;" +
                    "关于交叉引用;" +
                    "关于列表;" +
                    "关于粘贴链接及链接管理器;" +
                    "关于嵌入对象;" +
                    "关于任务面板;" +
                    "关于三维图表;" +
                    "关于数据分析工具;" +
                    "关于题注;" +
                    "关于图表;" +
                    "关于图表的坐标轴;" +
                    "关于预测并显示图表的趋势;" +
                    "关于占位符;" +
                    "简报制作的基本概念;" +
                    "将 Microsoft Office 嵌入对象转换为永中Office 对象;" +
                    "将工作表中的图表粘贴链接至文字处理文档或简报中;" +
                    "将图表转为图片;" +
                    "跨应用粘贴链接数据;" +
                    "面积图;" +
                    "曲面图;" +
                    "设置分类 (X) 轴的刻度;" +
                    "设置时间 (X) 轴的刻度;" +
                    "设置数值 (Y) 轴的刻度;" +
                    "使用回归分析工具;" +
                    "数据对象储藏库;" +
                    "数学与三角函数;" +
                    "添加次坐标轴;" +
                    "添加图表标题;" +
                    "添加坐标轴标题;" +
                    "条形图;" +
                    "图表类型概述;" +
                    "为图表添加趋势线;" +
                    "为图形对象设置可选文字;" +
                    "显示或隐藏图表的数据标志;" +
                    "显示或隐藏图表的数据表;" +
                    "显示或隐藏图表的图例;" +
                    "显示或隐藏图表的网格线;" +
                    "显示或隐藏图表的坐标轴;" +
                    "选取图表项;" +
                    "移动或删除图表项;" +
                    "永中Office 的独特功能;" +
                    "永中Office 简介;" +
                    "预测并显示图表中的趋势;" +
                    "在文字处理文档或简报中插入图表;" +
                    "折线图;" +
                    "]";

    /*
     * 图表标题
     */
    String chartTitleTable =
            "图表标题[" +
                    "关于图表;" +
                    "添加图表标题;" +
                    "]";

    String chartSheetTable = // 图表工作表
            "图表工作表[" +
                    "处理工作表;" +
                    "创建图表工作表;" +
                    "更改图表的放置方式;" +
                    "关于图表;" +
                    "]";

    String chartAreaTable = // 图表区域
            "图表区域[" +
                    "防止浮动图表随单元格移动或改变大小;" +
                    "改变图表的分类轴标志;" +
                    "]";

    String chartExportTable = // 图表向导
            "图表向导[" +
                    "创建复合图表;" +
                    "]";

    String legendTable = // 图例
            "图例[" +
                    "改变图例在图表中的显示位置;" +
                    "关于图表;" +
                    "利用模板制作并打印单个信封;" +
                    "显示或隐藏图表的图例;" +
                    "选取图表项;" +
                    "移动或删除图表项;" +
                    "]";
}
