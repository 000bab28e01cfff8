/*
 * Holds the help topic tree as one flat string constant, along with the three delimiter characters
 * that encode its structure. A topic title is followed by ';' when it is a leaf, or by '[' when a
 * list of child topics comes next. A ']' ends the innermost open child list, so the nesting depth
 * at any point is the number of '[' still unclosed before it. Nothing in this interface splits or
 * reads the string, so the whole grammar lives in how the constant is laid out.
 */
package app.help;

/**
 * Every field declared in an interface is implicitly public, static and final, so these constants
 * need no instance. An implementing class can also use them without qualification.
 */
public interface MenuConstants {
    /**
     * Marks the end of a leaf title, so it sits between sibling entries. It is the ASCII
     * semicolon, not the full-width '；' used in Chinese text. A title that itself contains this
     * character would be indistinguishable from two separate entries in the flat string.
     */
    public static final char semicolon = ';';
    /**
     * Comes directly after a branch title, with no ';' between them, and opens that title's list
     * of children. Children keep being read at the deeper level until the matching ']'.
     */
    public static final char openBracket = '[';
    /**
     * Ends the innermost open child list. The next sibling title follows it directly with no ';',
     * and consecutive ']' characters close several levels at once. The final ']' of the constant
     * closes the top level, which is never opened by a '[' of its own.
     */
    public static final char closeBracket = ']';
    
    /**
     * The leading empty literal makes the first operand a String, so every later + is string
     * concatenation; if the expression began with two char constants they would be added as ints.
     * All operands are constants, so this is a compile-time constant that javac inlines into
     * referencing classes, which must be recompiled after edits. Its modified UTF-8 form must also
     * stay within 65535 bytes, and each Chinese character takes three. Example:
     * 放大或缩小显示文档[全屏显示文档;…以文本宽度显示文字处理文档;]文档的视图[ puts four leaves under the first title and makes
     * 文档的视图 its sibling. Titles repeat, such as 数据库函数, so a title alone is not a unique key.
     */
    public static final String menuTree = "" +
            "永中软件最终用户许可协议" +
                semicolon +
            "隐私声明" +
                semicolon +
            "关于永中Office 帮助系统" +
                semicolon +
            "永中Office 的独特功能" +
                semicolon +
            "文字处理基本概念" +
                semicolon +
            "文字处理极值表" +
                semicolon +
            "浏览文档" +
                openBracket + // [ $(H2_01) 第二级的节点
            "在文档窗口中滚动文档" +
                semicolon +
            "定位到特定的页、行或其他项目" +
                semicolon +
            "定位到上一个或下一个指定项目" +
                semicolon +
            "显示或隐藏页间空白;并排查看文档" +
                semicolon +
            "放大或缩小显示文档" +
                openBracket + // [ $(H3_01)
            "全屏显示文档" +
                semicolon +
            "改变文档的荧屏倍率" +
                semicolon +
            "以页面宽度显示文字处理文档" +
                semicolon +
            "以文本宽度显示文字处理文档" +
                semicolon +
            closeBracket + // ] $(H3_01)
            "文档的视图" +
                openBracket + // [ $(H3_02)
            "关于文字处理中的视图" +
                semicolon +
            "切换文字处理视图" +
                semicolon +
            closeBracket + // ] $(H3_02)
            closeBracket + // ] $(H2_01)
            "编辑文档" +
            		openBracket + // [ $(H2_02)
            		"常用的编辑操作" +
            		    openBracket + // [ $(H3_03)
                        "关于即点即输" +
                        semicolon +
                        "选中文本" +
                        semicolon +
                        "删除文本或对象" +
                        semicolon +
            		    closeBracket + // ] $(H3_03)
            		"更改有关文本编辑的选项" +
            		    openBracket + // [ $(H3_04)
            		    "使用拖放式文本编辑" +
            		    semicolon +
            		    "使用 Insert 键粘贴数据" +
            		    semicolon +
            		    "用输入内容替换所选内容" +
            		    semicolon +
            		    "插入模式和改写模式" +
            		    semicolon +
            		    closeBracket + // ] $(H3_04)
            		"修饰字符" +
            		openBracket + // [ $(H3_05)
                    "关于修饰字符" +
                    semicolon +
                    "改变字体大小" +
                    semicolon +
                    "改变文本的颜色" +
                    semicolon +
                    "为文本设置加粗、倾斜和加粗倾斜格式" +
                    semicolon +
                    "应用删除线格式" +
                    semicolon +
                    "为文本添加或取消下划线" +
                    semicolon +
                    "为文本添加着重号" +
                    semicolon +
                    "应用或取消高亮显示" +
                    semicolon +
                    "更改字母大小写" +
                    semicolon +
                    "在半角和全角字符之间切换" +
                    semicolon +
                    "隐藏文字" +
                    semicolon +
                    "将文字设为上标或下标" +
                    semicolon +
                    "复制文本格式" +
                    semicolon +
                    "清除文本格式" +
                    semicolon +

                    "提升和降低文本" +
                    semicolon +
                    "调整文字之间的水平间距" +
                    semicolon +
                    "设置默认字体" +
                    semicolon +
                    "设置默认文字间距" +
                    semicolon +
                    "调整文字宽度" +
                    semicolon +
                    closeBracket + // ] $(H3_05)
            		"插入其他文档" +
            		openBracket + // [ $(H3_06)
                    "关于在文字处理文档中插入其他文档" +
                    semicolon +
                    "在当前文档中插入其他文字处理文档" +
                    semicolon +
                    "在当前文档中插入文字处理模板" +
                    semicolon +
                    "在当前文档中插入微软 Word 文件" +
                    semicolon +
                    "在当前文档中插入文本文件" +
                    semicolon +
                    "在当前文档中插入 RTF 文件" +
                    semicolon +
            		closeBracket + // ] $(H3_06)
            		"查找与替换" +
            		openBracket + // [ $(H3_07)
                    "查找简单的文本" +
                    semicolon +
                    "同时显示所有查找到的内容" +
                    semicolon +
                    "查找并替换简单的文本" +
                    semicolon +
                    "查找并替换段落标记、分页符等特殊标记或符号" +
                    semicolon +
                    "查找选项" +
                    openBracket + // [ $(H4_01)
                    "设置查找的方向" +
                    semicolon +
                    "查找单词时区分大小写或全、半角" +
                    semicolon +
                    "仅查找整个单词都匹配的单词" +
                    semicolon +
                    "用于查找和替换的通配符" +
                    semicolon +
                    "使用通配符查找和替换" +
                    semicolon +
                    closeBracket + // ] $(H4_01)
            		"查找与替换格式或带格式的文本" +
            		openBracket + // [ $(H3_08)
                    "带字体格式查找和替换文本" +
                    semicolon +
                    "带段落格式查找和替换文本" +
                    semicolon +
                    "查找和替换段落样式" +
                    semicolon +
                    "快速查找高亮显示的文本" +
                    semicolon +
            		closeBracket + // ] $(H3_08)
            		closeBracket + // ] $(H3_07)
            		"显示或隐藏格式标记" +
            		openBracket + // [ $(H3_09)
                    "关于格式标记" +
                    semicolon +
                    "显示或隐藏段落标记" +
                    semicolon +
                    "显示或隐藏空格标记" +
                    semicolon +
                    "显示或隐藏制表符标记" +
                    semicolon +
                    "显示隐藏的文字" +
                    semicolon +
                    "显示或隐藏分隔符" +
                    semicolon +
                    "显示或隐藏所有的格式标记" +
                    semicolon +
            		closeBracket + // ] $(H3_09)
                    "使用文字工具" +
                    openBracket + // [ $(H3_10)
                    "关于使用文字工具" +
                    semicolon +
                    "删除字符间的空格" +
                    semicolon +
                    "在中文字符后增加空格" +
                    semicolon +
                    "删除段首空格" +
                    semicolon +
                    "在每段后面添加相同数目的空段" +
                    semicolon +
                    "删除空段" +
                    semicolon +
                    "应用智能格式" +
                    semicolon +
                    "将相邻段落合并为一段" +
                    semicolon +
                    "将西文双引号转换为中文双引号" +
                    semicolon +
                    "删除段落中的软回车" +
                    semicolon +
                    "将段落中的软回车转换为回车" +
                    semicolon +
                    closeBracket + // ] $(H3_10)
            		closeBracket + // ] $(H2_02)
            "修饰段落" +
            openBracket + // [ $(H2_03)
            "设置段落格式" +
            openBracket + // [ $(H3_11)
            "关于文本对齐方式和间距" +
            semicolon +
            "设置行间距" +
            semicolon +
            "设置段落间距" +
            semicolon +
            "缩进整个段落" +
            semicolon +
            "缩进段落的首行" +
            semicolon +
            "使段落从第二行开始缩进" +
            semicolon +
            "取消段落缩进" +
            semicolon +
            "设置文本的水平对齐方式" +
            semicolon +
            "设置文本的垂直对齐方式" +
            semicolon +
            closeBracket + // ] $(H3_11)
            "应用项目符号和编号" +
            openBracket + // [ $(H3_12)
            "关于项目符号和编号" +
            semicolon +
            "应用项目符号" +
            openBracket + // [ $(H4_02)
            "在段落前添加项目符号" +
            semicolon +
            "自定义项目符号" +
            semicolon +
            "为段落添加图片项目符号" +
            semicolon +
            "调节项目符号的缩进位置" +
            semicolon +
            "改变项目符号列表的文本缩进距离" +
            semicolon +
            closeBracket + // ] $(H4_02)
            "应用编号" +
            openBracket + // [ $(H4_03)
            "在段落前添加编号" +
            semicolon +
            "自定义编号" +
            semicolon +
            "调节编号的对齐方式和对齐位置" +
            semicolon +
            "改变编号列表的文本缩进距离" +
            semicolon +
            closeBracket + // ] $(H4_03)
            "应用多级符号" +
            openBracket + // [ $(H4_04)
            "在段落前添加多级符号" +
            semicolon +
            "自定义多级符号" +
            semicolon +
            "调节多级符号的对齐方式和对齐位置" +
            semicolon +
            "改变多级符号列表的文本缩进距离" +
            semicolon +
            "为章节标题应用一种内置的编号样式" +
            semicolon +
            "为自定义标题样式的标题添加编号" +
            semicolon +
            closeBracket + // ] $(H4_04)
            "使段落重新开始编号" +
            semicolon +
            "使段落继续前一列表编号" +
            semicolon +
            "删除项目符号或编号" +
            semicolon +
            "将自定义项目符号或编号还原到初始设置" +
            semicolon +
            "打开或关闭自动项目符号或编号列表功能" +
            semicolon +
            "在键入的同时自动创建项目符号或编号列表" +
            semicolon +
            closeBracket + // ] $(H3_12)
            "使用制表位" +
            openBracket + // [ $(H2_04)
            "关于制表位" +
            semicolon +
            "设置默认制表位的间距" +
            semicolon +
            "添加自定义的制表位" +
            semicolon +
            "利用水平标尺快速添加制表位" +
            semicolon +
            "清除或移动自定义的制表位" +
            semicolon +
            closeBracket + // ] $(H2_04)
            "使用样式" +
            openBracket + // [ $(H2_05)
            "关于样式" +
            semicolon +
            "应用其他样式" +
            semicolon +
            "新建样式" +
            semicolon +
            "修改段落或字符样式" +
            semicolon +
            "设置后续段落的样式" +
            semicolon +
            "将自定义样式添至模板中" +
            semicolon +
            "自动更新样式" +
            semicolon +
            "为样式设置快捷键" +
            semicolon +
            "删除自定义样式" +
            semicolon +
            "将文档中的样式复制到其他文档或模板" +
            semicolon +
            closeBracket + // ] $(H2_05)
            closeBracket + // ] $(H2_03)
            "使用文本和语言工具" +
            openBracket + // [ $(H1_05)
            "使用词典查询单词" +
            semicolon +
            "简繁体中文相互转换" +
            semicolon +
            "插入编号" +
            semicolon +
            "插入当前日期或时间" +
            semicolon +
            "插入符号和特殊字符" +
            openBracket + // [ $(H2_06)
            "关于符号和特殊字符" +
            semicolon +
            "插入符号" +
            semicolon +
            "插入特殊符号" +
            semicolon +
            "插入特殊字符" +
            semicolon +
            "输入符号“√”和“×”" +
            semicolon +
            "为符号或特殊字符指定快捷键" +
            semicolon +
            closeBracket + // ] $(H2_06)
            "拼写检查" +
            openBracket + // [ $(H2_07)
            "关于拼写检查" +
            semicolon +
            "打开或关闭自动拼写检查功能" +
            semicolon +
            "显示或隐藏拼写错误标记" +
            semicolon +
            "总提出更正建议" +
            semicolon +
            "标识或忽略拼写检查的几种特定形式" +
            semicolon +
            "创建或添加自定义词典" +
            semicolon +
            "在自定义词典中添加或删除单词" +
            semicolon +
            "处理单词的拼写错误" +
            semicolon +
            "重新检查忽略拼写错误的单词" +
            semicolon +
            closeBracket + // ] $(H2_07)
            "自动文集" +
            openBracket + // [ $(H2_08)
            "关于自动文集" +
            semicolon +
            "插入自动文集词条" +
            semicolon +
            "创建自动文集词条" +
            semicolon +
            "打开或关闭显示自动文集词条功能" +
            semicolon +
            "删除自动文集词条" +
            semicolon +
            closeBracket + // ] $(H2_08)
            "自动更正" +
            openBracket + // [ $(H2_09)
            "关于自动更正" +
            semicolon +
            "设置自动更正选项" +
            semicolon +
            "避免自动更正特定的大写和拼写错误" +
            semicolon +
            "更改自动更正词条的内容" +
            semicolon +
            "添加自动更正词条" +
            semicolon +
            "删除自动更正词条" +
            semicolon +
            closeBracket + // ] $(H2_09)
            "自动套用格式" +
            openBracket + // [ $(H2_010)
            "关于自动套用格式" +
            semicolon +
            "自动套用格式" +
            semicolon +
            "自动将连字符替换为破折号" +
            semicolon +
            "自动将直引号改为弯引号" +
            semicolon +
            "打开或关闭自动格式设置" +
            semicolon +
            closeBracket + // ] $(H2_010)
            closeBracket + // ] $(H1_05)
            "使用超链接" +
            openBracket + // [ $(H2_011)
            "复制数据并粘贴为超链接" +
            semicolon +
            "创建指向已有文件或网页的超链接" +
            semicolon +
            "创建指向新建文件的超链接" +
            semicolon +
            "创建指向电子邮件地址的超链接" +
            semicolon +
            "打开或关闭自动超链接功能" +
            semicolon +
            "取消单个内容转换为超链接" +
            semicolon +
            "选中超链接" +
            semicolon +
            "设置超链接屏幕提示文字" +
            semicolon +
            "更改超链接的显示文字" +
            semicolon +
            "更改超链接的目标位置" +
            semicolon +
            "复制或移动超链接" +
            semicolon +
            "删除超链接" +
            semicolon +
            closeBracket + // ] $(H2_011)
            "中文特色" +
            openBracket + // [ $(H2_013)
            "标注拼音" +
            openBracket + // [ $(H3_13)
            "关于拼音指南" +
            semicolon +
            "给汉字标注拼音" +
            semicolon +
            "删除拼音" +
            semicolon +
            closeBracket + // ] $(H3_13)
            "带圈字符" +
            openBracket + // [ $(H3_14)
            "关于带圈字符" +
            semicolon +
            "为字符添加外圈" +
            semicolon +
            "删除字符外圈" +
            semicolon +
            closeBracket + // ] $(H3_14)
            "合并字符" +
            openBracket + // [ $(H3_15)
            "关于合并字符" +
            semicolon +
            "合并字符" +
            semicolon +
            "取消字符合并" +
            semicolon +
            closeBracket + // ] $(H3_15)
            "双行合一" +
            openBracket + // [ $(H3_16)
            "关于双行合一" +
            semicolon +
            "将两行文字压缩为一行" +
            semicolon +
            "删除双行合一效果" +
            semicolon +
            closeBracket + // ] $(H3_16)
            "首字下沉" +
            openBracket + // [ $(H3_17)
            "关于首字下沉" +
            semicolon +
            "设置首字下沉格式" +
            semicolon +
            "取消首字下沉格式" +
            semicolon +
            closeBracket + // ] $(H3_17)
            "稿纸和信纸样式" +
            openBracket + // [ $(H3_18)
            "关于稿纸和信纸样式" +
            semicolon +
            "设置稿纸样式" +
            semicolon +
            "设置信纸样式" +
            semicolon +
            "竖排信纸及其内容" +
            semicolon +
            "取消稿纸或信纸样式" +
            semicolon +
            closeBracket + // ] $(H3_18)
            "段落的中文版式" +
            openBracket + // [ $(H3_19)
            "关于中文版式" +
            semicolon +
            "按中文习惯控制行首和行末的字符" +
            semicolon +
            "设置西文单词的换行方式" +
            semicolon +
            "允许行末半角标点溢出边界" +
            semicolon +
            "调整行首标点的宽度" +
            semicolon +
            "自动调整中文与西文或数字之间的间距" +
            semicolon +
            "设置同一行中不同高度文字的垂直对齐方式" +
            semicolon +
            "自动调整连续全角标点符号的间距" +
            semicolon +
            "自动调整字符间距时压缩全角标点符号的宽度" +
            semicolon +
            closeBracket + // ] $(H3_19)
            closeBracket + // ] $(H2_013)
            "设置版面" +
            openBracket + // [ $(H2_012)
            "更改文字方向" +
            semicolon +
            "添加行号" +
            openBracket + // [ $(H3_20)
            "添加行号" +
            semicolon +
            "删除行号" +
            semicolon +
            closeBracket + // ] $(H3_20)
            "设置页眉页脚" +
            openBracket + // [ $(H3_21)
            "关于页眉和页脚" +
            semicolon +
            "添加页眉和页脚" +
            openBracket + // [ $(H4_05)
            "为文字处理文档创建每页都相同的页眉或页脚" +
            semicolon +
            "为首页创建不同的页眉或页脚" +
            semicolon +
            "为奇偶页创建不同的页眉或页脚" +
            semicolon +
            "为文档的各部分创建不同的页眉和页脚" +
            semicolon +
            closeBracket + // ] $(H4_05)
            "放置页眉和页脚" +
            openBracket + // [ $(H4_06)
            "设置页眉或页脚的垂直位置" +
            semicolon +
            "设置页眉或页脚的水平位置" +
            semicolon +
            "调整正文和页眉或页脚的间距" +
            semicolon +
            closeBracket + // ] $(H4_06)
            "在页眉或页脚中插入章节号或章节标题" +
            semicolon +
            "修改页眉和页脚" +
            semicolon +
            "删除页眉下面的横线" +
            semicolon +
            "删除页眉和页脚" +
            semicolon +
            closeBracket + // ] $(H3_21)
            "插入页码" +
            openBracket + // [ $(H3_22)
            "插入页码" +
            semicolon +
            "改变页码的数字格式" +
            semicolon +
            "在页码中包含章节号" +
            semicolon +
            "显示或隐藏首页的页码" +
            semicolon +
            "不从 1 开始编排页码" +
            semicolon +
            "在首页之后从 1 开始编排页码" +
            semicolon +
            "使前后节的页码连续编号" +
            semicolon +
            "从 1 开始重排每章或每节的页码" +
            semicolon +
            "删除页码" +
            semicolon +
            closeBracket + // ] $(H3_22)
            "换行、分页与分节" +
            openBracket + // [ $(H3_23)
            "插入手动换行符" +
            semicolon +
            "控制分页" +
            openBracket + // [ $(H4_07)
            "关于分页与分页符" +
            semicolon +
            "在文字处理文档中插入手动分页符" +
            semicolon +
            "在所选段落前插入分页符" +
            semicolon +
            "避免段落的首行或末行分页" +
            semicolon +
            "使页尾段落与下段同页" +
            semicolon +
            "避免在段落中出现分页" +
            semicolon +
            closeBracket + // ] $(H4_07)
            "分节" +
            openBracket + // [ $(H4_08)
            "关于节与分节符" +
            semicolon +
            "将文档分节" +
            semicolon +
            "改变节的起始位置" +
            semicolon +
            closeBracket + // ] $(H4_08)
            "删除分隔符" +
            semicolon +
            closeBracket + // ] $(H3_23)
            "文档分栏" +
            openBracket + // [ $(H3_24)
            "关于分栏与分栏符" +
            semicolon +
            "给整篇文字处理文档分栏" +
            semicolon +
            "给文档的部分内容分栏" +
            semicolon +
            "在页面上平衡最后一栏的长度" +
            semicolon +
            "将文本移至下一栏顶端" +
            semicolon +
            "更改文档分栏的宽度" +
            semicolon +
            "在分栏间添加垂直线" +
            semicolon +
            "取消分栏效果" +
            semicolon +
            closeBracket + // ] $(H3_24)
            "设置背景和水印" +
            openBracket + // [ $(H3_25)
            "关于水印" +
            semicolon +
            "为文档设置背景" +
            semicolon +
            "设置文字水印背景" +
            semicolon +
            "设置图片水印背景" +
            semicolon +
            "删除背景或水印" +
            semicolon +
            closeBracket + // ] $(H3_25)
            "设置边框和底纹" +
            openBracket + // [ $(H3_26)
            "关于边框和底纹" +
            semicolon +
            "添加边框" +
            semicolon +
            "设置页面边框" +
            semicolon +
            "删除页面边框" +
            semicolon +
            "设置段落边框的边距" +
            semicolon +
            "设置页面边框的边距" +
            semicolon +
            "删除边框" +
            semicolon +
            "添加底纹" +
            semicolon +
            "清除底纹" +
            semicolon +
            closeBracket + // ] $(H3_26)
            "插入题注" +
            openBracket + // [ $(H3_27)
            "关于题注" +
            semicolon +
            "为已有对象手动添加题注" +
            semicolon +
            "插入对象时自动添加题注" +
            semicolon +
            "更新题注编号" +
            semicolon +
            "新建题注标签" +
            semicolon +
            "改变题注的编号格式" +
            semicolon +
            "改变题注的标签" +
            semicolon +
            "在题注中包含章节号" +
            semicolon +
            "删除自定义题注标签" +
            semicolon +
            closeBracket + // ] $(H3_27)
            closeBracket + // ] $(H2_012)
            "处理长篇文档" +
            openBracket + // [ $(H2_014)
            "使用脚注和尾注" +
            openBracket + // [ $(H3_28)
            "关于脚注和尾注" +
            semicolon +
            "插入脚注或尾注" +
            semicolon +
            "将脚注转换成尾注或进行相反转换" +
            semicolon +
            "改变脚注或尾注的位置" +
            semicolon +
            "为脚注或尾注指定起始编号" +
            semicolon +
            "查看脚注或尾注" +
            semicolon +
            "移动或复制脚注或尾注" +
            semicolon +
            "使脚注或尾注连续编号" +
            semicolon +
            "改变脚注或尾注的编号格式" +
            semicolon +
            "自定义脚注或尾注标记" +
            semicolon +
            "对每节的尾注重新编号" +
            semicolon +
            "对每节或每页的脚注重新编号" +
            semicolon +
            "交叉引用脚注或尾注" +
            semicolon +
            "删除脚注或尾注" +
            semicolon +
            closeBracket + // ] $(H3_28)
            "使用书签" +
            openBracket + // [ $(H3_29)
            "关于书签" +
            semicolon +
            "插入书签" +
            semicolon +
            "定位到特定书签" +
            semicolon +
            "显示或隐藏书签标记" +
            semicolon +
            "删除书签" +
            semicolon +
            closeBracket + // ] $(H3_29)
            "交叉引用" +
            openBracket + // [ $(H3_30)
            "关于交叉引用" +
            semicolon +
            "创建交叉引用" +
            semicolon +
            closeBracket + // ] $(H3_30)
            "创建索引和目录" +
            openBracket + // [ $(H3_31)
            "关于索引" +
            semicolon +
            "标记索引项" +
            semicolon +
            "编制索引" +
            semicolon +
            "关于目录" +
            semicolon +
            "编制目录" +
            semicolon +
            "更改目录显示级别" +
            semicolon +
            "单击自动生成的目录后返回目录" +
            semicolon +
            "修改索引或目录样式" +
            semicolon +
            "更新索引或目录" +
            semicolon +
            closeBracket + // ] $(H3_31)
            "使用大纲视图" +
            openBracket + // [ $(H3_32)
            "关于大纲视图" +
            semicolon +
            "选中大纲视图下的文本" +
            semicolon +
            "创建大纲" +
            semicolon +
            "折叠大纲以查看文档的结构" +
            semicolon +
            "使用大纲视图重新组织文档" +
            semicolon +
            "大纲视图中的文本格式" +
            semicolon +
            "为段落设置大纲级别" +
            semicolon +
            "打印文字处理文档的大纲" +
            semicolon +
            closeBracket + // ] $(H3_32)
            "自动编写摘要与统计字数" +
            openBracket + // [ $(H3_33)
            "关于自动编写文档摘要" +
            semicolon +
            "自动编写文档摘要" +
            semicolon +
            "统计文档字数" +
            semicolon +
            closeBracket + // ] $(H3_33)
            "使用文档结构图" +
            openBracket + // [ $(H3_34)
            "关于文档结构图" +
            semicolon +
            "显示文档结构图" +
            semicolon +
            "调整文档结构图的宽度" +
            semicolon +
            "使用文档结构图浏览文档" +
            semicolon +
            "关闭文档结构图" +
            semicolon +
            closeBracket + // ] $(H3_34)
            "拆分窗口" +
            openBracket + // [ $(H3_35)
            "拆分文档窗口" +
            semicolon +
            "取消拆分文档窗口" +
            semicolon +
            closeBracket + // ] $(H3_35)
            closeBracket + // ] $(H2_014)
            "使用域" +
            openBracket + // [ $(H2_015)
            "关于域" +
            semicolon +
            "插入域" +
            semicolon +
            "改变域格式" +
            semicolon +
            "更新域" +
            semicolon +
            "设置域底纹" +
            semicolon +
            "锁定域或解除对域的锁定" +
            semicolon +
            "将域转换为常规文本" +
            semicolon +
            "插入公式域" +
            semicolon +
            "将书签配合公式域使用" +
            semicolon +
            "使用窗体域" +
            openBracket + // [ $(H2_016)
            "关于窗体域" +
            semicolon +
            "插入文字型窗体域" +
            semicolon +
            "插入复选框型窗体域" +
            semicolon +
            "插入下拉型窗体域" +
            semicolon +
            "显示或隐藏窗体域底纹" +
            semicolon +
            "填写窗体" +
            semicolon +
            "重新设置窗体域" +
            semicolon +
            "保存窗体数据" +
            semicolon +
            closeBracket + // ] $(H2_016)
            closeBracket + // ] $(H2_015)
            "标记文档" +
            openBracket + // [ $(H1_07)
            "关于修订和批注" +
            semicolon +
            "使用批注" +
            openBracket + // [ $(H2_017)
            "在文字处理文档中插入批注" +
            semicolon +
            "编辑文字处理文档中的批注" +
            semicolon +
            "更改批注框的大小或外观" +
            semicolon +
            "删除文字处理文档中的批注" +
            semicolon +
            closeBracket + // ] $(H2_017)
            "修订文档" +
            openBracket + // [ $(H2_018)
            "启用或关闭修订功能" +
            semicolon +
            "改变修订文本的标记方式" +
            semicolon +
            "接受或拒绝文字处理文档中的修订信息" +
            semicolon +
            "查看所有审阅者或指定审阅者所作的修订" +
            semicolon +
            "查看文档在修订前、修订中或修订后的外观" +
            semicolon +
            "打印带有修订和批注显示的文档" +
            semicolon +
            closeBracket + // ] $(H2_018)
            "显示或隐藏所有的修订和批注" +
            semicolon +
            "使用手写批注" +
            openBracket + // [ $(H2_019)
            "关于手写批注" +
            semicolon +
            "添加手写批注" +
            semicolon +
            "选中手写批注" +
            semicolon +
            "复制手写批注" +
            semicolon +
            "移动手写批注" +
            semicolon +
            "改变手写批注的笔迹颜色或宽度" +
            semicolon +
            "调整手写批注的形状" +
            semicolon +
            "显示或隐藏手写批注" +
            semicolon +
            "清除手写批注" +
            semicolon +
            "退出手写批注状态" +
            semicolon +
            closeBracket + // ] $(H2_019)
            closeBracket + // ] $(H1_07)
            "表格" +
            openBracket + // [ $(H1_08)
            "关于表格" +
            semicolon +
            "创建表格" +
            semicolon +
            "绘制复杂的表格" +
            semicolon +
            "创建嵌套表格" +
            semicolon +
            "编辑表格" +
            openBracket + // [ $(H2_020)
            "选中表格、行、列或单元格" +
            semicolon +
            "为表格添加单元格、行或列" +
            semicolon +
            "删除表格中的单元格、行或列" +
            semicolon +
            "为表格中的单元格应用自动编号" +
            semicolon +
            "拆分表格" +
            semicolon +
            "拆分表格的单元格" +
            semicolon +
            "合并表格中的单元格" +
            semicolon +
            "绘制斜线表头" +
            semicolon +
            "调整斜线表头单元格" +
            semicolon +
            "删除斜线表头" +
            semicolon +
            "在表格中输入包含函数的公式" +
            semicolon +
            "更新表格的计算结果" +
            semicolon +
            "删除表格" +
            semicolon +
            "在表格前插入文本" +
            semicolon +
            "移动表格" +
            semicolon +
            "调整整个表格的尺寸" +
            semicolon +
            closeBracket + // ] $(H2_020)
            "设置表格格式" +
            openBracket + // [ $(H2_021)
            "调整表格的行高或列宽" +
            semicolon +
            "自动调整列宽以确保英文单词不换行" +
            semicolon +
            "设置表格中单元格内文字的对齐方式" +
            semicolon +
            "添加或调整表格的单元格间距" +
            semicolon +
            "更改表格中单元格的边距" +
            semicolon +
            "设置表格在文档中的对齐方式" +
            semicolon +
            "自动套用表格格式" +
            semicolon +
            "在后续各页上重复表格的标题行" +
            semicolon +
            "防止表格跨页断行" +
            semicolon +
            "显示或隐藏表格的虚框" +
            semicolon +
            "设置表格底纹" +
            semicolon +
            "设置表格边框" +
            semicolon +
            "设置表格与四周文字的距离" +
            semicolon +
            "使表格中单元格内文本自动换行" +
            semicolon +
            "更改表格中文字的方向" +
            semicolon +
            "在表格单元格中插入制表符" +
            semicolon +
            closeBracket + // ] $(H2_021)
            "表格与文本相互转换" +
            openBracket + // [ $(H2_022)
            "将表格转换成文本" +
            semicolon +
            "将文本转换成表格" +
            semicolon +
            closeBracket + // ] $(H2_022)
            "排序" +
            openBracket + // [ $(H2_023)
            "对表格中的选定列快速排序" +
            semicolon +
            "仅对列排序" +
            semicolon +
            "仅对行排序" +
            semicolon +
            "对表格、连续行或连续列简单排序" +
            semicolon +
            "利用分隔符对表格进行排序" +
            semicolon +
            "根据多重排序条件对表格进行排序" +
            semicolon +
            "利用分隔符对文本进行排序" +
            semicolon +
            "根据多重排序条件对文本进行排序" +
            semicolon +
            closeBracket + // ] $(H2_023)
            "创建工作表表格" +
            semicolon +
            closeBracket + // ] $(H1_08)
            "插入条码" +
            openBracket + // [ $(H1_09)
            "关于条码" +
            semicolon +
            "插入四一七条码" +
            semicolon +
            "插入公文二维条码" +
            semicolon +
            "设置公文二维条码信息" +
            semicolon +
            "将条码保存为图片文件" +
            semicolon +
            closeBracket + // ] $(H1_09)
            "从右向左语言" +
            openBracket + // [ $(H1_010)
            "关于从右向左语言功能" +
            semicolon +
            "启用从右向左语言功能" +
            semicolon +
            "为复杂文种设置光标移动方向" +
            semicolon +
            "使用复杂字体" +
            semicolon +
            "更改段落方向" +
            semicolon +
            "指定从右向左文档中节的方向" +
            semicolon +
            "指定从右向左文档中分栏的方向" +
            semicolon +
            closeBracket + // ] $(H1_010)
            "版式信息" +
            openBracket + // [ $(H1_011)
            "关于版式文件" +
            semicolon +
            "保存版式信息" +
            semicolon +
            "取消版式保护" +
            semicolon +
            "查看、打印或删除版式信息" +
            semicolon +
            closeBracket + // ] $(H1_011)
            "比较并合并文档" +
            openBracket + // [ $(H1_012)
            "比较同一文档的两个不同版本" +
            semicolon +
            "合并同一文档的两个不同版本" +
            semicolon +
            closeBracket + // ] $(H1_012)
            "保护文档" +
            openBracket + // [ $(H1_013)
            "保护文字处理文档" +
            semicolon +
            "指定受保护的文档中可供编辑的区域" +
            semicolon +
            "取消文字处理文档的保护" +
            semicolon +
            "对文档进行数字签名" +
            semicolon +
            closeBracket + // ] $(H1_013)
            "打印文档" +
            openBracket + // [ $(H1_014)
            "设置版式" +
            openBracket + // [ $(H2_024)
            "设置每页的字符数和行数" +
            semicolon +
            "关于多页版式" +
            semicolon +
            "创建折叠的小册子" +
            semicolon +
            "创建从右向左折页的小册子" +
            semicolon +
            "在同一文档中纵横页面混排" +
            semicolon +
            "设置默认的页面版式" +
            semicolon +
            closeBracket + // ] $(H2_024)
            "指定打印内容" +
            openBracket + // [ $(H2_025)
            "打印文字处理文档的指定区域" +
            semicolon +
            "仅打印文字处理文档的奇数页或偶数页" +
            semicolon +
            "打印文字处理文档的背景" +
            semicolon +
            "打印文件属性" +
            semicolon +
            "打印文字处理文档中的隐藏文字" +
            semicolon +
            "避免在当前节中打印尾注" +
            semicolon +
            closeBracket + // ] $(H2_025)
            "在打印前更新文字处理文档中的域" +
            semicolon +
            "按逆页序打印文字处理文档" +
            semicolon +
            "反片打印" +
            semicolon +
            closeBracket + // ] $(H1_014)
            "使用图形对象" +
            openBracket + // [ $(H1_015)
            "自选图形" +
            openBracket + // [ $(H2_026)
            "插入自选图形" +
            semicolon +
            "绘制直线" +
            semicolon +
            "绘制圆和正方形" +
            semicolon +
            "关于绘制曲线、不规则曲线和自由曲线" +
            semicolon +
            "绘制曲线" +
            semicolon +
            "绘制不规则曲线" +
            semicolon +
            "绘制自由曲线" +
            semicolon +
            "更改曲线、不规则曲线或自由曲线的形状" +
            semicolon +
            "添加或移动连接线" +
            semicolon +
            "添加或删除箭头" +
            semicolon +
            "更改线条或连接线的线型" +
            semicolon +
            "更改线条或连接线的颜色" +
            semicolon +
            "更改连接线的路径" +
            semicolon +
            "改变自选图形的形状" +
            semicolon +
            "在自选图形内添加文本" +
            semicolon +
            "设置自选图形的默认效果" +
            semicolon +
            "关于吸附点" +
            semicolon +
            "添加吸附点" +
            semicolon +
            "显示吸附点" +
            semicolon +
            "删除吸附点" +
            semicolon +
            closeBracket + // ] $(H2_026)
            "文本框" +
            openBracket + // [ $(H2_027)
            "关于文本框" +
            semicolon +
            "插入文本框" +
            semicolon +
            "更改图形对象中的文字方向" +
            semicolon +
            "调整自选图形或文本框中文本的边距" +
            semicolon +
            "调整文本框的大小使其适应文本" +
            semicolon +
            "随文本框一起旋转文本框内的文字" +
            semicolon +
            "将文本框转换为图文框" +
            semicolon +
            "链接文本框" +
            openBracket + // [ $(H3_36)
            "关于文本框的链接" +
            semicolon +
            "链接文本框" +
            semicolon +
            "在链接的文本框之间移动" +
            semicolon +
            "断开文本框之间的链接" +
            semicolon +
            "删除链接文本框" +
            semicolon +
            closeBracket + // ] $(H3_36)
            closeBracket + // ] $(H2_027)
            "艺术字" +
            openBracket + // [ $(H2_028)
            "插入艺术字" +
            semicolon +
            "改变艺术字风格" +
            semicolon +
            "改变艺术字形状" +
            semicolon +
            "垂直排列艺术字" +
            semicolon +
            closeBracket + // ] $(H2_028)
            "组织结构图" +
            openBracket + // [ $(H2_029)
            "关于组织结构图" +
            semicolon +
            "创建组织结构图" +
            semicolon +
            "更改组织结构图的版式" +
            semicolon +
            "删除组织结构图中的图形" +
            semicolon +
            closeBracket + // ] $(H2_029)
            "图片" +
            openBracket + // [ $(H2_030)
            "插入图片" +
            semicolon +
            "设置图片的颜色、亮度及对比度" +
            semicolon +
            "设置图片效果" +
            semicolon +
            "裁剪图片" +
            semicolon +
            "压缩图片" +
            semicolon +
            "恢复图片的初始设置" +
            semicolon +
            "设置插入或粘贴图片的方式" +
            semicolon +
            "将嵌入式图片转换为浮动图片或进行相反转换" +
            semicolon +
            "显示或隐藏单元格中的图片" +
            semicolon +
            "设置单元格中图片的对齐方式" +
            semicolon +
            "设置图片至单元格边界的距离" +
            semicolon +
            "插入剪贴画" +
            semicolon +
            "重命名剪辑或剪辑类别" +
            semicolon +
            "将图片或声音添加到剪辑库" +
            semicolon +
            "添加剪辑类别" +
            semicolon +
            "删除剪贴画或剪贴画类别" +
            semicolon +
            closeBracket + // ] $(H2_030)
            "组合、叠放图形对象" +
            openBracket + // [ $(H2_031)
            "关于组合图形对象" +
            semicolon +
            "组合图形对象" +
            semicolon +
            "取消图形对象的组合" +
            semicolon +
            "关于叠放图形对象" +
            semicolon +
            "将图形对象置于顶层" +
            semicolon +
            "将图形对象置于底层" +
            semicolon +
            "将图形对象上移一层" +
            semicolon +
            "将图形对象下移一层" +
            semicolon +
            "将图形对象浮于文字上方" +
            semicolon +
            "将图形对象衬于文字下方" +
            semicolon +
            closeBracket + // ] $(H2_031)
            "设置边框和填充效果" +
            openBracket + // [ $(H2_032)
            "为图形对象添加边框" +
            semicolon +
            "删除图形对象的边框" +
            semicolon +
            "为图形对象添加填充色或填充效果" +
            semicolon +
            "清除填充色或填充效果" +
            semicolon +
            closeBracket + // ] $(H2_032)
            "设置阴影和三维效果" +
            openBracket + // [ $(H2_033)
            "为图形对象添加阴影" +
            semicolon +
            "设置图形对象的发光及柔化边缘效果" +
            semicolon +
            "设置图形对象的映像效果" +
            semicolon +
            "设置图形对象的阴影样式及效果" +
            semicolon +
            "改变图形对象阴影的偏移方向" +
            semicolon +
            "改变图形对象的阴影颜色" +
            semicolon +
            "删除图形对象的阴影" +
            semicolon +
            "为图形对象设置三维效果" +
            semicolon +
            "改变图形对象的三维效果颜色" +
            semicolon +
            "调整图形对象的三维效果" +
            semicolon +
            "删除图形对象的三维效果" +
            semicolon +
            closeBracket + // ] $(H2_033)
            "处理图形对象" +
            openBracket + // [ $(H2_034)
            "处理图形对象的工具" +
            semicolon +
            "选中图形对象" +
            semicolon +
            "改变图形对象的大小" +
            semicolon +
            "调整图形对象的形状" +
            semicolon +
            "旋转图形对象" +
            semicolon +
            "移动图形对象" +
            semicolon +
            "翻转图形对象" +
            semicolon +
            "对齐图形对象" +
            semicolon +
            "等距离排列图形对象" +
            semicolon +
            "相对于页面、文字或其他参照物定位图形对象" +
            semicolon +
            "设置文字与图形对象的环绕方式" +
            semicolon +
            "为图形对象设置可选文字" +
            semicolon +
            "删除图形对象" +
            semicolon +
            closeBracket + // ] $(H2_034)
            "使用绘图画布" +
            openBracket + // [ $(H1_016)
            "关于绘图画布" +
            semicolon +
            "打开或关闭绘图画布" +
            semicolon +
            closeBracket + // ] $(H1_016)
            "使用绘图网格" +
            openBracket + // [ $(H1_017)
            "关于绘图网格" +
            semicolon +
            "显示或隐藏绘图网格线" +
            semicolon +
            "更改绘图网格的间距" +
            semicolon +
            "更改网格线的起点" +
            semicolon +
            "打开或关闭绘图对象对齐网格功能" +
            semicolon +
            "改变默认的绘图网格设置" +
            semicolon +
            closeBracket + // ] $(H1_017)
            closeBracket + // ] $(H1_015)
            "使用嵌入对象与插件" +
            openBracket + // [ $(H1_018)
            "关于嵌入对象" +
            semicolon +
            "新建嵌入对象" +
            semicolon +
            "将文件作为嵌入对象" +
            semicolon +
            "编辑嵌入对象" +
            semicolon +
            "删除嵌入对象" +
            semicolon +
            "使用插件" +
            openBracket + // [ $(H2_035)
            "使用永中插件" +
            semicolon +
            closeBracket + // ] $(H2_035)
            closeBracket + // ] $(H1_018)
            "使用多媒体" +
            openBracket + // [ $(H1_019)
            "关于多媒体处理" +
            semicolon +
            "插入声音" +
            semicolon +
            "插入影片或 Flash" +
            semicolon +
            "播放声音、影片或 Flash" +
            semicolon +
            "录制声音" +
            semicolon +
            "更改保存多媒体文件的默认大小" +
            semicolon +
            closeBracket + // ] $(H1_019)
            "联机会议" +
            openBracket + // [ $(H1_020)
            "邀请他人参加联机会议" +
            semicolon +
            "接受联机会议的邀请" +
            semicolon +
            "在会议室中发送谈话内容" +
            semicolon +
            "限制同时参加联机会议的人数" +
            semicolon +
            "删除联机会议中的参与者" +
            semicolon +
            "结束联机会议" +
            semicolon +
            closeBracket + // ] $(H1_020)
            "函数" +
            openBracket + // [ $(H1_021)
            "数据库函数" +
            openBracket + // [ $(H2_036)
            "数据库函数" +
            semicolon +
            "DAVERAGE" +
            semicolon +
            "DCOUNT" +
            semicolon +
            "DCOUNTA" +
            semicolon +
            "DGET" +
            semicolon +
            "DMAX" +
            semicolon +
            "DMIN" +
            semicolon +
            "DPRODUCT" +
            semicolon +
            "DSTDEV" +
            semicolon +
            "DSTDEVP" +
            semicolon +
            "DSUM" +
            semicolon +
            "DVAR" +
            semicolon +
            "DVARP" +
            semicolon +
            "GETPIVOTDATA" +
            semicolon +
            closeBracket + // ] $(H2_036)
            "日期与时间函数" +
            openBracket + // [ $(H2_037)
            "日期与时间函数" +
            semicolon +
            "DATE" +
            semicolon +
            "DATEDIF" +
            semicolon +
            "DATEVALUE" +
            semicolon +
            "DAY" +
            semicolon +
            "DAYS" +
            semicolon +
            "DAYS360" +
            semicolon +
            "EDATE" +
            semicolon +
            "EOMONTH" +
            semicolon +
            "HOUR" +
            semicolon +
            "ISOWEEKNUM" +
            semicolon +
            "JDATE" +
            semicolon +
            "MINUTE" +
            semicolon +
            "MONTH" +
            semicolon +
            "NETWORKDAYS" +
            semicolon +
            "NOW" +
            semicolon +
            "SECOND" +
            semicolon +
            "TIME" +
            semicolon +
            "TIMEVALUE" +
            semicolon +
            "TODAY" +
            semicolon +
            "WEEKDAY" +
            semicolon +
            "WEEKNUM" +
            semicolon +
            "WORKDAY" +
            semicolon +
            "YEAR" +
            semicolon +
            "YEARFRAC" +
            semicolon +
            closeBracket + // ] $(H2_037)
            "工程函数" +
            openBracket + // [ $(H2_038)
            "工程函数" +
            semicolon +
            "BESSELI" +
            semicolon +
            "BESSELJ" +
            semicolon +
            "BESSELK" +
            semicolon +
            "BESSELY" +
            semicolon +
            "BIN2DEC" +
            semicolon +
            "BIN2HEX" +
            semicolon +
            "BIN2OCT" +
            semicolon +
            "COMPLEX" +
            semicolon +
            "CONVERT" +
            semicolon +
            "DEC2BIN" +
            semicolon +
            "DEC2HEX" +
            semicolon +
            "DEC2OCT" +
            semicolon +
            "DELTA" +
            semicolon +
            "ERF" +
            semicolon +
            "ERFC" +
            semicolon +
            "EVALUATE" +
            semicolon +
            "GESTEP" +
            semicolon +
            "HEX2BIN" +
            semicolon +
            "HEX2DEC" +
            semicolon +
            "HEX2OCT" +
            semicolon +
            "IMABS" +
            semicolon +
            "IMAGINARY" +
            semicolon +
            "IMARGUMENT" +
            semicolon +
            "IMCONJUGATE" +
            semicolon +
            "IMCOS" +
            semicolon +
            "IMDIV" +
            semicolon +
            "IMEXP" +
            semicolon +
            "IMLN" +
            semicolon +
            "IMLOG10" +
            semicolon +
            "IMLOG2" +
            semicolon +
            "IMPOWER" +
            semicolon +
            "IMPRODUCT" +
            semicolon +
            "IMREAL" +
            semicolon +
            "IMSIN" +
            semicolon +
            "IMSQRT" +
            semicolon +
            "IMSUB" +
            semicolon +
            "IMSUM" +
            semicolon +
            "OCT2BIN" +
            semicolon +
            "OCT2DEC" +
            semicolon +
            "OCT2HEX" +
            semicolon +
            closeBracket + // ] $(H2_038)
            "财务函数" +
            openBracket + // [ $(H2_039)
            "财务函数" +
            semicolon +
            "财务函数中涉及的财务术语" +
            semicolon +
            "ACCRINT" +
            semicolon +
            "ACCRINTM" +
            semicolon +
            "AMORDEGRC" +
            semicolon +
            "AMORLINC" +
            semicolon +
            "COUPDAYBS" +
            semicolon +
            "COUPDAYS" +
            semicolon +
            "COUPDAYSNC" +
            semicolon +
            "COUPNCD" +
            semicolon +
            "COUPNUM" +
            semicolon +
            "COUPPCD" +
            semicolon +
            "CUMIPMT" +
            semicolon +
            "CUMPRINC" +
            semicolon +
            "DB" +
            semicolon +
            "DDB" +
            semicolon +
            "DISC" +
            semicolon +
            "DOLLARDE" +
            semicolon +
            "DOLLARFR" +
            semicolon +
            "DURATION" +
            semicolon +
            "EFFECT" +
            semicolon +
            "FV" +
            semicolon +
            "FVSCHEDULE" +
            semicolon +
            "INTRATE" +
            semicolon +
            "IPMT" +
            semicolon +
            "IRR" +
            semicolon +
            "ISPMT" +
            semicolon +
            "MDURATION" +
            semicolon +
            "MIRR" +
            semicolon +
            "NOMINAL" +
            semicolon +
            "NPER" +
            semicolon +
            "NPV" +
            semicolon +
            "NUM2TXT" +
            semicolon +
            "ODDFPRICE" +
            semicolon +
            "ODDFYIELD" +
            semicolon +
            "ODDLPRICE" +
            semicolon +
            "ODDLYIELD" +
            semicolon +
            "PMT" +
            semicolon +
            "POSTTAX" +
            semicolon +
            "PPMT" +
            semicolon +
            "PRETAX" +
            semicolon +
            "PRICE" +
            semicolon +
            "PRICEDISC" +
            semicolon +
            "PRICEMAT" +
            semicolon +
            "PV" +
            semicolon +
            "RATE" +
            semicolon +
            "RECEIVED" +
            semicolon +
            "SLN" +
            semicolon +
            "SYD" +
            semicolon +
            "TBILLEQ" +
            semicolon +
            "TBILLPRICE" +
            semicolon +
            "TBILLYIELD" +
            semicolon +
            "VDB" +
            semicolon +
            "XIRR" +
            semicolon +
            "XNPV" +
            semicolon +
            "YIELD" +
            semicolon +
            "YIELDDISC" +
            semicolon +
            "YIELDMAT" +
            semicolon +
            closeBracket + // ] $(H2_039)
            "信息函数" +
            openBracket + // [ $(H2_040)
            "信息函数" +
            semicolon +
            "CELL" +
            semicolon +
            "COUNTBLANK" +
            semicolon +
            "ERROR.TYPE" +
            semicolon +
            "INFO" +
            semicolon +
            "ISBLANK" +
            semicolon +
            "ISERR" +
            semicolon +
            "ISERROR" +
            semicolon +
            "ISEVEN" +
            semicolon +
            "ISFORMULA" +
            semicolon +
            "ISLOGICAL" +
            semicolon +
            "ISNA" +
            semicolon +
            "ISNONTEXT" +
            semicolon +
            "ISNUMBER" +
            semicolon +
            "ISODD" +
            semicolon +
            "ISREF" +
            semicolon +
            "ISTEXT" +
            semicolon +
            "N" +
            semicolon +
            "NA" +
            semicolon +
            "RANGE" +
            semicolon +
            "SHEET" +
            semicolon +
            "SHEETS" +
            semicolon +
            "TYPE" +
            semicolon +
            closeBracket + // ] $(H2_040)
            "逻辑函数" +
            openBracket + // [ $(H2_041)
            "逻辑函数" +
            semicolon +
            "AND" +
            semicolon +
            "FALSE" +
            semicolon +
            "IF" +
            semicolon +
            "IFERROR" +
            semicolon +
            "IFNA" +
            semicolon +
            "NOT" +
            semicolon +
            "OR" +
            semicolon +
            "TRUE" +
            semicolon +
            "XOR" +
            semicolon +
            closeBracket + // ] $(H2_041)
            "查找函数" +
            openBracket + // [ $(H2_042)
            "查找函数" +
            semicolon +
            "ADDRESS" +
            semicolon +
            "AREAS" +
            semicolon +
            "CHOOSE" +
            semicolon +
            "COLUMN" +
            semicolon +
            "COLUMNS" +
            semicolon +
            "FORMULATEXT" +
            semicolon +
            "HLOOKUP" +
            semicolon +
            "HYPERLINK" +
            semicolon +
            "INDEX" +
            semicolon +
            "INDIRECT" +
            semicolon +
            "LOOKUP" +
            semicolon +
            "MATCH" +
            semicolon +
            "OFFSET" +
            semicolon +
            "ROW" +
            semicolon +
            "ROWS" +
            semicolon +
            "TRANSPOSE" +
            semicolon +
            "VLOOKUP" +
            semicolon +
            closeBracket + // ] $(H2_042)
            "数学与三角函数" +
            openBracket + // [ $(H2_043)
            "数学与三角函数" +
            semicolon +
            "ABS" +
            semicolon +
            "ACOS" +
            semicolon +
            "ACOSH" +
            semicolon +
            "ACOT" +
            semicolon +
            "ACOTH" +
            semicolon +
            "ARABIC" +
            semicolon +
            "ASIN" +
            semicolon +
            "ASINH" +
            semicolon +
            "ATAN" +
            semicolon +
            "ATAN2" +
            semicolon +
            "ATANH" +
            semicolon +
            "BASE" +
            semicolon +
            "CEILING" +
            semicolon +
            "COMBIN" +
            semicolon +
            "COMBINA" +
            semicolon +
            "COS" +
            semicolon +
            "COSH" +
            semicolon +
            "COT" +
            semicolon +
            "COTH" +
            semicolon +
            "COUNTIF" +
            semicolon +
            "CSC" +
            semicolon +
            "CSCH" +
            semicolon +
            "DECIMAL" +
            semicolon +
            "DEGREES" +
            semicolon +
            "EVEN" +
            semicolon +
            "EXP" +
            semicolon +
            "FACT" +
            semicolon +
            "FACTDOUBLE" +
            semicolon +
            "FLOOR" +
            semicolon +
            "GCD" +
            semicolon +
            "INT" +
            semicolon +
            "LCM" +
            semicolon +
            "LN" +
            semicolon +
            "LOG" +
            semicolon +
            "LOG10" +
            semicolon +
            "MDETERM" +
            semicolon +
            "MINVERSE" +
            semicolon +
            "MMULT" +
            semicolon +
            "MOD" +
            semicolon +
            "MROUND" +
            semicolon +
            "MULTINOMIAL" +
            semicolon +
            "ODD" +
            semicolon +
            "PI" +
            semicolon +
            "POWER" +
            semicolon +
            "PRODUCT" +
            semicolon +
            "QUOTIENT" +
            semicolon +
            "RADIANS" +
            semicolon +
            "RAND" +
            semicolon +
            "RANDBETWEEN" +
            semicolon +
            "ROMAN" +
            semicolon +
            "ROUND" +
            semicolon +
            "ROUNDDOWN" +
            semicolon +
            "ROUNDUP" +
            semicolon +
            "SERIESSUM" +
            semicolon +
            "SEC" +
            semicolon +
            "SECH" +
            semicolon +
            "SIGN" +
            semicolon +
            "SIN" +
            semicolon +
            "SINH" +
            semicolon +
            "SQRT" +
            semicolon +
            "SQRTPI" +
            semicolon +
            "SUBTOTAL" +
            semicolon +
            "SUM" +
            semicolon +
            "SUMIF" +
            semicolon +
            "SUMIFS" +
            semicolon +
            "SUMPRODUCT" +
            semicolon +
            "SUMSQ" +
            semicolon +
            "SUMX2MY2" +
            semicolon +
            "SUMX2PY2" +
            semicolon +
            "SUMXMY2" +
            semicolon +
            "TAN" +
            semicolon +
            "TANH" +
            semicolon +
            "TRUNC" +
            semicolon +
            closeBracket + // ] $(H2_043)
            "统计函数" +
            openBracket + // [ $(H2_044)
            "统计函数" +
            semicolon +
            "AVEDEV" +
            semicolon +
            "AVERAGE" +
            semicolon +
            "AVERAGEA" +
            semicolon +
            "BETADIST" +
            semicolon +
            "BETAINV" +
            semicolon +
            "BINOMDIST" +
            semicolon +
            "CHIDIST" +
            semicolon +
            "CHIINV" +
            semicolon +
            "CHITEST" +
            semicolon +
            "CONFIDENCE" +
            semicolon +
            "CORREL" +
            semicolon +
            "COUNT" +
            semicolon +
            "COUNTA" +
            semicolon +
            "COUNTIFS" +
            semicolon +
            "COVAR" +
            semicolon +
            "CRITBINOM" +
            semicolon +
            "DEVSQ" +
            semicolon +
            "EXPONDIST" +
            semicolon +
            "FDIST" +
            semicolon +
            "FINV" +
            semicolon +
            "FISHER" +
            semicolon +
            "FISHERINV" +
            semicolon +
            "FORECAST" +
            semicolon +
            "FREQUENCY" +
            semicolon +
            "FTEST" +
            semicolon +
            "GAMMADIST" +
            semicolon +
            "GAMMAINV" +
            semicolon +
            "GAMMALN" +
            semicolon +
            "GEOMEAN" +
            semicolon +
            "GROWTH" +
            semicolon +
            "HARMEAN" +
            semicolon +
            "HYPGEOMDIST" +
            semicolon +
            "INTERCEPT" +
            semicolon +
            "KURT" +
            semicolon +
            "LARGE" +
            semicolon +
            "LINEST" +
            semicolon +
            "LOGEST" +
            semicolon +
            "LOGINV" +
            semicolon +
            "LOGNORMDIST" +
            semicolon +
            "MAX" +
            semicolon +
            "MAXA" +
            semicolon +
            "MEDIAN" +
            semicolon +
            "MIN" +
            semicolon +
            "MINA" +
            semicolon +
            "MODE" +
            semicolon +
            "NEGBINOMDIST" +
            semicolon +
            "NORMDIST" +
            semicolon +
            "NORMINV" +
            semicolon +
            "NORMSDIST" +
            semicolon +
            "NORMSINV" +
            semicolon +
            "PEARSON" +
            semicolon +
            "PERCENTILE" +
            semicolon +
            "PERCENTRANK" +
            semicolon +
            "PERMUT" +
            semicolon +
            "POISSON" +
            semicolon +
            "PROB" +
            semicolon +
            "QUARTILE" +
            semicolon +
            "RANK" +
            semicolon +
            "RSQ" +
            semicolon +
            "SKEW" +
            semicolon +
            "SLOPE" +
            semicolon +
            "SMALL" +
            semicolon +
            "STANDARDIZE" +
            semicolon +
            "STDEV" +
            semicolon +
            "STDEVA" +
            semicolon +
            "STDEVP" +
            semicolon +
            "STDEVPA" +
            semicolon +
            "STEYX" +
            semicolon +
            "TDIST" +
            semicolon +
            "TINV" +
            semicolon +
            "TREND" +
            semicolon +
            "TRIMMEAN" +
            semicolon +
            "TTEST" +
            semicolon +
            "VAR" +
            semicolon +
            "VARA" +
            semicolon +
            "VARP" +
            semicolon +
            "VARPA" +
            semicolon +
            "WEIBULL" +
            semicolon +
            "ZTEST" +
            semicolon +
            closeBracket + // ] $(H2_044)
            "文本函数" +
            openBracket + // [ $(H2_045)
            "文本函数" +
            semicolon +
            "ASC" +
            semicolon +
            "CHAR" +
            semicolon +
            "CLEAN" +
            semicolon +
            "CODE" +
            semicolon +
            "CONCATENATE" +
            semicolon +
            "DOLLAR" +
            semicolon +
            "EXACT" +
            semicolon +
            "FIND" +
            semicolon +
            "FINDB" +
            semicolon +
            "FIXED" +
            semicolon +
            "LEFT" +
            semicolon +
            "LEFTB" +
            semicolon +
            "LEN" +
            semicolon +
            "LENB" +
            semicolon +
            "LOWER" +
            semicolon +
            "MID" +
            semicolon +
            "MIDB" +
            semicolon +
            "NUMBERSTRING" +
            semicolon +
            "PROPER" +
            semicolon +
            "REPLACE" +
            semicolon +
            "REPLACEB" +
            semicolon +
            "REPT" +
            semicolon +
            "RIGHT" +
            semicolon +
            "RIGHTB" +
            semicolon +
            "RMB" +
            semicolon +
            "SEARCH" +
            semicolon +
            "SEARCHB" +
            semicolon +
            "SUBSTITUTE" +
            semicolon +
            "T" +
            semicolon +
            "TEXT" +
            semicolon +
            "TRIM" +
            semicolon +
            "UPPER" +
            semicolon +
            "VALUE" +
            semicolon +
            "WIDECHAR" +
            semicolon +
            closeBracket + // ] $(H2_045)
            "用户函数" +
            openBracket + // [ $(H2_046)
            "用户函数" +
            semicolon +
            "IDINFO" +
            semicolon +
            "INTAX" +
            semicolon +
            closeBracket + // ] $(H2_046)
            closeBracket + // ] $(H1_021)
            "科教编辑器" +
            openBracket + // [ $(H1_022)
            "科教编辑器简介" +
            semicolon +
            "关于科教面板" +
            semicolon +
            "科教编辑器应用实例" +
            openBracket + // [ $(H2_047)
            "数学应用实例" +
            openBracket + // [ $(H3_37)
            "创建纯字符式子" +
            semicolon +
            "编写简单的数学公式" +
            semicolon +
            "绘制几何图形" +
            semicolon +
            "绘制函数图像" +
            openBracket + // [ $(H4_09)
            "绘制一次函数图像" +
            semicolon +
            "绘制三角函数图像" +
            openBracket + // [ $(H5_01)
            "绘制正弦函数图像" +
            semicolon +
            "绘制余弦函数图像" +
            semicolon +
            "绘制正切函数图像" +
            semicolon +
            "绘制余切函数图像" +
            semicolon +
            "绘制反正弦函数图像" +
            semicolon +
            "绘制反余弦函数图像" +
            semicolon +
            "绘制反正切函数图像" +
            semicolon +
            "绘制反余切函数图像" +
            semicolon +
            closeBracket + // ] $(H5_01)
            "绘制圆锥曲线" +
            openBracket + // [ $(H4_010)
            "绘制双曲线" +
            semicolon +
            "绘制抛物线" +
            semicolon +
            "绘制椭圆" +
            semicolon +
            closeBracket + // ] $(H4_010)
            "绘制对数函数图像" +
            semicolon +
            "绘制指数函数图像" +
            semicolon +
            "绘制极坐标曲线" +
            semicolon +
            "绘制参数方程曲线" +
            semicolon +
            "绘制自定义函数曲线" +
            semicolon +
            closeBracket + // ] $(H4_09)
            closeBracket + // ] $(H3_37)
            "物理应用实例" +
            openBracket + // [ $(H3_38)
            "绘制电路图" +
            semicolon +
            "绘制力学图" +
            semicolon +
            "绘制弹簧振子" +
            semicolon +
            "绘制物理实验装置图" +
            semicolon +
            closeBracket + // ] $(H3_38)
            "化学应用实例" +
            openBracket + // [ $(H3_39)
            "绘制原子结构图" +
            semicolon +
            "绘制电子式" +
            semicolon +
            "绘制分子式" +
            semicolon +
            "绘制化学方程式" +
            semicolon +
            "绘制化学实验装置图" +
            semicolon +
            closeBracket + // ] $(H3_39)
            "生物应用实例" +
            openBracket + // [ $(H3_40)
            "绘制生物细胞" +
            semicolon +
            closeBracket + // ] $(H3_40)
            "地理应用实例" +
            openBracket + // [ $(H3_41)
            "绘制地球公转示意图" +
            semicolon +
            closeBracket + // ] $(H3_41)
            "语言及流程图实例" +
            openBracket + // [ $(H3_42)
            "插入汉语拼音" +
            semicolon +
            "绘制流程图" +
            semicolon +
            closeBracket + // ] $(H3_42)
            closeBracket + // ] $(H2_047)
            "基本操作及格式化" +
            openBracket + // [ $(H1_023)
            "科教编辑框中式子的编辑操作" +
            semicolon +
            "科教编辑框中的格式操作" +
            semicolon +
            "使用连接线" +
            semicolon +
            "选中并移动元器件" +
            semicolon +
            "组合多个元器件后调整大小并进行旋转" +
            semicolon +
            "调整元器件中液体的高度和颜色" +
            semicolon +
            "改变导管内径" +
            semicolon +
            "设置式子和元器件图与文字的混排" +
            semicolon +
            "绘制实验装置图" +
            semicolon +
            "设置坐标轴的格式" +
            semicolon +
            closeBracket + // ] $(H1_023)
            "自定义操作" +
            openBracket + // [ $(H1_024)
            "自定义素材夹" +
            semicolon +
            "自定义素材文件" +
            semicolon +
            "导入和导出素材文件" +
            semicolon +
            "自定义素材" +
            semicolon +
            "自定义素材快捷键" +
            semicolon +
            "改变素材的显示方式" +
            semicolon +
            "移动或复制素材" +
            semicolon +
            closeBracket + // ] $(H1_024)
            closeBracket + // ] $(H1_022)
            "使用快捷键" +
            openBracket + // [ $(H1_025)
            "在文档窗口间切换" +
            semicolon +
            "常用快捷键" +
            semicolon +
            "功能键及按键组合" +
            semicolon +
            "使用菜单和工具栏" +
            semicolon +
            "在对话框中移动" +
            semicolon +
            "使用打开和另存为对话框" +
            semicolon +
            "在科教编辑框中使用快捷键" +
            semicolon +
            "打印和预览文档" +
            semicolon +
            "使用帮助窗口" +
            semicolon +
            "修饰字符和段落" +
            semicolon +
            "编辑或移动文本和图形" +
            semicolon +
            "执行邮件合并" +
            semicolon +
            "审阅文档" +
            semicolon +
            "使用脚注和尾注" +
            semicolon +
            "处理域" +
            semicolon +
            "拆分窗口" +
            semicolon +
            "切换到其他视图" +
            semicolon +
            "处理文档大纲" +
            semicolon +
            "在表格中编辑" +
            semicolon +
            closeBracket + // ] $(H1_025)
            closeBracket; // ] $(H0_01)
}
