/*
 * Holds help-topic lookup strings as interface constants. The interface has no methods and no
 * state beyond these values. In each string, the text before the first '[' is a keyword, and the
 * titles that follow are each closed by ';'. Lists overlap. The broad 水平 list repeats every title
 * from the five narrower 水平… lists, 统计 repeats every title of 统计函数, and 图表 holds most titles of
 * the smaller chart lists. The interface also extends CustomBarActionListener, so an implementing
 * class receives these constants along with whatever that type declares.
 */
package app.ui.labels2;

// Help topic listings: each constant holds a keyword followed by its related topic titles,
// enclosed in brackets and separated by semicolons.
public interface ColorNames extends CustomBarActionListener {

	/**
	 * Holds twenty-three titles: eleven function names in Latin letters, then twelve Chinese
	 * titles. Every piece, including the last one before "]", ends with ';'. A title inserted
	 * between pieces must also end with ';', or it would run into the next title as one longer
	 * title.
	 */
	String arrayFormulaTopics = "数组公式[COLUMNS;" + "FREQUENCY;" + "GROWTH;" + "INDEX;"
			+ "LINEST;" + "LOGEST;" + "MINVERSE;" + "MMULT;" + "ROWS;"
			+ "TRANSPOSE;" + "TREND;" + "编辑数组公式;" + "查找包含数组公式的单元格区域;"
			+ "公式返回错误值的常见原因及处理方法;" + "关于数组和数组公式;" + "将数组的行列进行互换;"
			+ "删除公式;" + "使用常用的公式;" + "使用数组常量;" + "使用数组公式进行多条件求和;"
			+ "使用数组公式进行条件计数;" + "输入数据;" + "输入数组公式;" + "]";

	/**
	 * Holds fifteen titles. The title 刷新或更改查询后，保持外部数据区域中的列次序 contains a full-width comma, which is
	 * an ordinary character here. Only the ASCII ';' and ']' act as delimiters, so an ASCII ';'
	 * typed inside a title would split it in two.
	 */
	String refreshTopics = "刷新[按升序或降序对项进行排序;" + "定期刷新数据;" + "关于数据透视表;"
			+ "取消外部数据刷新;" + "设置刷新外部数据区域时输入密码;"
			+ "刷新或更改查询后，保持外部数据区域中的列次序;"
			+ "刷新数据透视表中的数据;" + "刷新外部数据;" + "同时刷新多个外部数据区域;"
			+ "为外部数据区域添加行号;" + "在后台或前台运行查询;" + "在刷新外部数据区域时保留单元格格式;"
			+ "在外部数据区域中自定义字段名称;" + "指定刷新外部数据区域时新数据的添加方式;"
			+ "自动刷新外部数据;" + "]";

	/**
	 * Holds the keyword 双行合一 and three titles. Splitting the bracket content
	 * 关于双行合一;将两行文字压缩为一行;删除双行合一效果; with Java's String.split(";") yields exactly three items,
	 * because that method drops the trailing empty string after the last ';'.
	 */
	String mergeRowTopics = "双行合一[关于双行合一;" + "将两行文字压缩为一行;" + "删除双行合一效果;" + "]";

	/**
	 * This is the broadest horizontal list. Every title in the 水平标尺, 水平对齐, 水平分页符, 水平滚动条 and 水平间距
	 * constants below also appears here, so a title added to one of those must be added here as
	 * well to keep that relation. The keyword 水平 is also the leading text of those five keywords.
	 * Matching keywords by prefix instead of by equality would therefore pick up this entry for
	 * each of them.
	 */
	String horizontalTopics = "水平["
			+ "COLUMN;"
			+ "CONFIDENCE;"
			+ "FINV;"
			+ "LINEST;"
			+ "SLOPE;"
			+ "TRANSPOSE;"
			+ "“指定行和字符网格”和“文字对齐字符网格”之间有什么区别;"
			+ "按行或按列排列页字段;"
			+ "财务函数中涉及的财务术语;"
			+ "插入汉语拼音;"
			+ "拆分工作表窗口;"
			+ "成功演示的几大要点;"
			+ "创建并打印套用信函;"
			+ "创建大纲;"
			+ "创建工作表表格;"
			+ "垂直排列艺术字;"
			+ "打印讲义;"
			+ "打印文字处理文档的大纲;"
			+ "等距离排列图形对象;"
			+ "电子表格基本概念;"
			+ "调整链接区域的大小;"
			+ "调整文字之间的水平间距;"
			+ "调整元器件中液体的高度和颜色;"
			+ "冻结窗格;"
			+ "对齐图形对象;"
			+ "翻转图形对象;"
			+ "放置链接区域;"
			+ "改变幻灯片顺序;"
			+ "改变默认的绘图网格设置;"
			+ "改变坐标轴标题的对齐方式;"
			+ "给汉字标注拼音;"
			+ "更改绘图网格的间距;"
			+ "更改网格线的起点;"
			+ "更改文档分栏的宽度;"
			+ "关于从右向左和从左向右工作表之间的差异;"
			+ "关于绘图网格;"
			+ "关于拼音指南;"
			+ "关于数据分析工具;"
			+ "关于数据透视表;"
			+ "关于数组和数组公式;"
			+ "关于条件格式;"
			+ "关于图表的坐标轴;"
			+ "关于网格线和参考线;"
			+ "关于文本对齐方式和间距;"
			+ "关于修饰字符;"
			+ "关于页眉和页脚;"
			+ "关于制表位;"
			+ "合并单元格;"
			+ "绘制直线;"
			+ "科教编辑器简介;"
			+ "利用水平标尺快速添加制表位;"
			+ "排列控件;"
			+ "清除或移动自定义的制表位;"
			+ "删除工作表中的手动分页符;"
			+ "设置参考线;"
			+ "设置单元格中图片的对齐方式;"
			+ "设置单元格中文本的水平对齐方式;"
			+ "设置渐进色背景;"
			+ "设置式子和元器件图与文字的混排;"
			+ "设置文本的水平对齐方式;"
			+ "设置文字水印背景;"
			+ "设置页边距;"
			+ "设置页眉或页脚的水平位置;"
			+ "使段落从第二行开始缩进;"
			+ "使用大纲视图重新组织文档;"
			+ "使用可重复双因素方差分析工具;"
			+ "缩进单元格中的文本;"
			+ "添加幻灯片的切换效果;"
			+ "同时浏览工作表的不同部分;"
			+ "同时显示多个 pdf 文件窗口;"
			+ "同时显示多应用窗口;"
			+ "图表类型概述;"
			+ "为段落设置大纲级别;"
			+ "文字处理基本概念;"
			+ "显示或隐藏滚动条;"
			+ "显示或隐藏绘图网格线;"
			+ "相对于页面、文字或其他参照物定位图形对象;"
			+ "圆柱图;"
			+ "在工作表中插入分页符;"
			+ "在文档窗口中滚动文档;" + "折叠大纲以查看文档的结构;" + "指定工作表在页面中的位置;" + "]";

	/**
	 * Holds seven titles on the ruler, tab stops, margins and first-line indents, each of them
	 * also listed in the broader 水平 constant above.
	 */
	String horizontalRulerTopics = "水平标尺[更改文档分栏的宽度;" + "关于制表位;" + "利用水平标尺快速添加制表位;"
			+ "清除或移动自定义的制表位;" + "设置页边距;" + "使段落从第二行开始缩进;"
			+ "文字处理基本概念;" + "]";

	/**
	 * Holds thirteen alignment titles, all repeated in the 水平 list. 排列控件 also appears in the 水平间距
	 * list, which shows that one title may sit under several keywords. Nothing here removes such
	 * duplicates.
	 */
	String horizontalAlignTopics = "水平对齐[放置链接区域;" + "改变坐标轴标题的对齐方式;" + "给汉字标注拼音;"
			+ "关于拼音指南;" + "关于文本对齐方式和间距;" + "排列控件;"
			+ "设置单元格中图片的对齐方式;" + "设置单元格中文本的水平对齐方式;"
			+ "设置式子和元器件图与文字的混排;" + "设置文本的水平对齐方式;"
			+ "缩进单元格中的文本;" + "相对于页面、文字或其他参照物定位图形对象;"
			+ "指定工作表在页面中的位置;" + "]";

	/**
	 * Written as one literal rather than concatenated pieces, but the value has the same shape. It
	 * holds the keyword 水平分页符 and two titles, both also found in the 水平 list.
	 */
	String horizontalBreakTopics = "水平分页符[删除工作表中的手动分页符;在工作表中插入分页符;]";

	/**
	 * Holds eleven titles on scroll bars, split windows and outlines, every one of them also in
	 * the broader 水平 constant. Renaming a title here means renaming it there too.
	 */
	String horizontalScrollTopics = "水平滚动条["
			+ "拆分工作表窗口;"
			+ "创建大纲;"
			+ "打印文字处理文档的大纲;"
			+ "电子表格基本概念;"
			+ "关于从右向左和从左向右工作表之间的差异;"
			+ "使用大纲视图重新组织文档;"
			+ "同时浏览工作表的不同部分;"
			+ "为段落设置大纲级别;"
			+ "显示或隐藏滚动条;"
			+ "在文档窗口中滚动文档;"
			+ "折叠大纲以查看文档的结构;" + "]";

	/**
	 * The first piece "水平[" carries only the keyword and the opening bracket. Each following piece
	 * is one title ending in ';', six in all, all of which are also present in the 水平 list.
	 */
	String horizontalSpacingTopics = "水平间距[" + "等距离排列图形对象;" + "调整文字之间的水平间距;"
			+ "改变默认的绘图网格设置;" + "更改绘图网格的间距;" + "关于修饰字符;" + "排列控件;" + "]";

	/**
	 * Holds five titles. 设置文字水印背景 is also a title under 水平, so titles are not unique across
	 * constants. Any code that merges lists from several keywords will meet the same title more
	 * than once.
	 */
	String watermarkTopics = "水印[关于水印;" + "删除背景或水印;" + "设置图片的颜色、亮度及对比度;"
			+ "设置图片水印背景;" + "设置文字水印背景;" + "]";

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

    /**
     * Holds four titles, each also listed in the broader 图表 constant. When a chart title is
     * renamed, both places must change.
     */
    String chartSheetTable = // 图表工作表
            "图表工作表[" +
                    "处理工作表;" +
                    "创建图表工作表;" +
                    "更改图表的放置方式;" +
                    "关于图表;" +
                    "]";

    /**
     * Holds two titles, both shared with the 图表 list: one on keeping floating charts from moving
     * with cells, one on the category axis labels.
     */
    String chartAreaTable = // 图表区域
            "图表区域[" +
                    "防止浮动图表随单元格移动或改变大小;" +
                    "改变图表的分类轴标志;" +
                    "]";

    /**
     * Holds the keyword 图表向导 with a single title, 创建复合图表, which is also present under 图表. The
     * bracket content is one title followed by ';'.
     */
    String chartExportTable = // 图表向导
            "图表向导[" +
                    "创建复合图表;" +
                    "]";

    /**
     * Holds six titles. Five of them also appear in the 图表 list, while 利用模板制作并打印单个信封 appears in no
     * other constant in this interface.
     */
    String legendTable = // 图例
            "图例[" +
                    "改变图例在图表中的显示位置;" +
                    "关于图表;" +
                    "利用模板制作并打印单个信封;" +
                    "显示或隐藏图表的图例;" +
                    "选取图表项;" +
                    "移动或删除图表项;" +
                    "]";

	/**
	 * Declared public final, which adds nothing, since interface fields are already public, static
	 * and final. The keyword held in the value is 文本串. It is followed by fifty-two function names,
	 * from ACCRINT to YIELDMAT, and two Chinese titles. Code looking up this list has to use 文本串,
	 * not the field name.
	 */
	public final String dateFunctionsHelp =
		"文本串[ACCRINT;ACCRINTM;AMORDEGRC;AMORLINC;COUPDAYBS;COUPDAYS;"
			+ "COUPDAYSNC;COUPNCD;COUPNUM;COUPPCD;DATE;DATEDIF;DATEVALUE;"
			+ "DAY;DAYS360;DISC;DURATION;EDATE;EOMONTH;HOUR;IF;INTRATE;"
			+ "MDURATION;MINUTE;MONTH;NETWORKDAYS;NOW;ODDFPRICE;ODDFYIELD;"
			+ "ODDLPRICE;ODDLYIELD;PRICE;PRICEDISC;PRICEMAT;RECEIVED;RIGHTB;"
			+ "SECOND;TBILLEQ;TBILLPRICE;TBILLYIELD;TIME;TIMEVALUE;"
			+ "WEEKDAY;WEEKNUM;WORKDAY;XIRR;XNPV;YEAR;YEARFRAC;YIELD;"
			+ "YIELDDISC;YIELDMAT;"
			+ "公式的运算次序;"
			+ "关于日期和时间系统;"
			+ "]";

	/**
	 * Function names in Latin letters come first, then two Chinese titles. 文本函数 is both this
	 * list's keyword and one of its own titles. The 统计 list also names it as a title, so a title
	 * can point a reader to another keyword's list.
	 */
	public final String textFunctionsHelp =
		"文本函数[ASC;CHAR;CLEAN;CODE;CONCATENATE;DOLLAR;EXACT;FIND;FINDB;"
			+ "FIXED;LEFT;LEFTB;LEN;LENB;LOWER;MID;MIDB;NUMBERSTRING;PROPER;"
			+ "REPLACE;REPLACEB;REPT;RIGHT;RIGHTB;RMB;SEARCH;SEARCHB;SUBSTITUTE;T;"
			+ "TEXT;TRIM;UPPER;VALUE;WIDECHAR;"
			+ "函数参数的省略和简写;"
			+ "文本函数;"
			+ "]";

	/**
	 * Many titles are packed onto each source line. Their order in the string is the only order
	 * the value carries. When inserting a title mid-line, keep its closing ';' and the surrounding
	 * quotes intact, or neighbouring titles will merge or the literal will not compile.
	 */
	public final String textBoxTopics =
		"文本框[插入文本框;插入艺术字;查阅 API 信息;常用快捷键;"
			+ "处理图形对象的工具;打开或关闭绘图画布;调整文本框的大小使其适应文本;调整自选图形或文本框中文本的边距;"
			+ "断开文本框之间的链接;对话框界面组件介绍;改变坐标轴标题的对齐方式;改变坐标轴数值或标志的显示角度;"
			+ "更改备注页;更改图形对象中的文字方向;关于备注;关于备注母版;关于边框和底纹;关于标题母版;关于大纲视图;"
			+ "关于叠放图形对象;关于绘图画布;关于粘贴链接及链接管理器;关于使用文字工具;"
			+ "关于首字下沉;关于图形对象;关于文本框;关于文本框的链接;关于文字处理中的视图;关于吸附点;关于组织结构图;"
			+ "绘制地球公转示意图;绘制化学实验装置图;绘制几何图形;绘制力学图;绘制流程图;绘制实验装置图;"
			+ "将段落中的软回车转换为回车;将简报转换为文字处理文档;将文本框转换为图文框;"
			+ "将西文双引号转换为中文双引号;将相邻段落合并为一段;链接文本框;删除段落中的软回车;"
			+ "删除段首空格;删除空段;删除链接文本框;删除吸附点;删除字符间的空格;删除字符外圈;"
			+ "设置动画播放时文本的出现方式;设置自选图形的默认效果;随文本框一起旋转文本框内的文字;"
			+ "添加吸附点;为图形对象设置可选文字;显示吸附点;旋转单元格中的文本;"
			+ "选中幻灯片中的文本;隐藏母版的背景图形;在单元格中绘制斜线表头;在幻灯片中添加文本;"
			+ "在链接的文本框之间移动;在每段后面添加相同数目的空段;在文本内移动;在文字处理文档中插入批注;在中文字符后增加空格;"
			+ "]";

	/**
	 * Ends with ';]' inside one literal, unlike the lists that close with a separate "]" piece,
	 * though the value has the same shape. One title contains a full-width comma and the encoding
	 * name GB18030, and it stays a single title because only the ASCII ';' separates titles.
	 */
	public final String textFileTopics =
		"文本文件[不随文件转换的格式和属性;创建并打印套用信函;打开文本文件;"
			+ "打开文件前预览文件内容或属性;读入文本文件时会显示乱码，示例办公 是否支持 GB18030;"
			+ "关于 CSV 格式文件;关于编码文本文件;关于在文字处理文档中插入其他文档;将多列文本合并到一列中;"
			+ "示例办公 支持的文件格式;在当前文档中插入文本文件;]";

	/**
	 * Holds six titles on showing, closing, sizing and using the document map. 关于任务面板 also appears
	 * in the 图表 list.
	 */
	public final String documentMapTopics =
		"文档结构图[调整文档结构图的宽度;关闭文档结构图;关于任务面板;关于文档结构图;"
			+ "使用文档结构图浏览文档;显示文档结构图;]";

	/**
	 * Holds five titles. The first is wrapped in full-width quotation marks, which are plain
	 * characters inside the value and not delimiters, and it is also listed under 水平.
	 */
	public final String documentGridTopics =
		"文档网格[“指定行和字符网格”和“文字对齐字符网格”之间有什么区别;"
			+ "关于打印;设置每页的字符数和行数;设置默认的页面版式;制作公文时无法自定义每页的行数和字数;]";
}
