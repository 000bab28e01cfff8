package app.ui.labels2;

/*
 * Help topic lists, each written as "title[topic;topic;...;]".
 */
public interface ColorNames extends CustomBarActionListener
{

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

	public final String textFunctionsHelp =
		"文本函数[ASC;CHAR;CLEAN;CODE;CONCATENATE;DOLLAR;EXACT;FIND;FINDB;"
			+ "FIXED;LEFT;LEFTB;LEN;LENB;LOWER;MID;MIDB;NUMBERSTRING;PROPER;"
			+ "REPLACE;REPLACEB;REPT;RIGHT;RIGHTB;RMB;SEARCH;SEARCHB;SUBSTITUTE;T;"
			+ "TEXT;TRIM;UPPER;VALUE;WIDECHAR;"
			+ "函数参数的省略和简写;"
			+ "文本函数;"
			+ "]";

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

	public final String textFileTopics =
		"文本文件[不随文件转换的格式和属性;创建并打印套用信函;打开文本文件;"
			+ "打开文件前预览文件内容或属性;读入文本文件时会显示乱码，示例办公 是否支持 GB18030;"
			+ "关于 CSV 格式文件;关于编码文本文件;关于在文字处理文档中插入其他文档;将多列文本合并到一列中;"
			+ "示例办公 支持的文件格式;在当前文档中插入文本文件;]";

	public final String documentMapTopics =
		"文档结构图[调整文档结构图的宽度;关闭文档结构图;关于任务面板;关于文档结构图;"
			+ "使用文档结构图浏览文档;显示文档结构图;]";

	public final String documentGridTopics =
		"文档网格[“指定行和字符网格”和“文字对齐字符网格”之间有什么区别;"
			+ "关于打印;设置每页的字符数和行数;设置默认的页面版式;制作公文时无法自定义每页的行数和字数;]";

}
