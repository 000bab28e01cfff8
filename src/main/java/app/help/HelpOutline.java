/*
 * Holds a help-system table of contents as one string in a small bracket grammar. A leaf title
 * ends with the separator. A group title is followed straight away by an opening bracket, then its
 * children, then a closing bracket with no separator after it, so "]]" closes two levels at once.
 * How deep a title sits inside brackets gives its heading level. For example,
 * "浏览文档[在文档窗口中滚动文档;…]文档的视图[…]" makes 浏览文档 a top-level group whose children include a leaf and the
 * nested group 文档的视图. A title must never contain ';', '[' or ']'. Titles are not unique: 添加行号 is
 * both a group and its own first child.
 */
package app.help;

/**
 * Declares only constants, so every field is implicitly public, static and final. Because each
 * value is a compile-time constant, javac copies it into any class that reads it, and those
 * classes pick up edits only after they are recompiled too. The outline builds every separator
 * from the separator constant through char-to-String concatenation. Its brackets, however, are
 * literal "[" and "]" text, so changing openBracket or closeBracket would not change the outline
 * string.
 */
public interface HelpOutline {
    // 目录项内容以大分隔符分割。
    public static final char separator = ';';
    // 目录结构在大纲文件中用中括号标识，中括号的不同计算层次代表标题的不同层级。
    public static final char openBracket = '[', closeBracket = ']';
    // 帮助文件的大纲目录文件。
    public static final String outline =
            "星河软件最终用户许可协议" + separator +
            "隐私声明" + separator +
            "关于星河办公 帮助系统" + separator +

            "星河办公 的独特功能" + separator +
            "文字处理基本概念" + separator +
            "文字处理极值表" + separator +

            "浏览文档["
                    + "在文档窗口中滚动文档" + separator
                    + "定位到特定的页、行或其他项目" + separator
                    + "定位到上一个或下一个指定项目" + separator
                    + "显示或隐藏页间空白" + separator
                    + "并排查看文档" + separator
                    + "放大或缩小显示文档["
                    + "全屏显示文档" + separator
                    + "改变文档的荧屏倍率" + separator
                    + "以页面宽度显示文字处理文档" + separator
                    + "以文本宽度显示文字处理文档" + separator
                    + "]" +
            "文档的视图["
                    + "关于文字处理中的视图" + separator
                    + "切换文字处理视图" + separator
                    + "]" +
            "]" +
            "编辑文档["
            + "常用的编辑操作["
                    + "关于即点即输" + separator
                    + "选中文本" + separator
                    + "删除文本或对象" + separator
                    + "]" +
            "更改有关文本编辑的选项["
                    + "使用拖放式文本编辑" + separator
                    + "使用 Insert 键粘贴数据" + separator
                    + "用输入内容替换所选内容" + separator
                    + "插入模式和改写模式" + separator
                    + "]" +
            "修饰字符["
                    + "关于修饰字符" + separator
                    + "改变字体大小" + separator
                    + "改变文本的颜色" + separator
                    + "为文本设置加粗、倾斜和加粗倾斜格式" + separator
                    + "应用删除线格式" + separator
                    + "为文本添加或取消下划线" + separator
                    + "为文本添加着重号" + separator
                    + "应用或取消高亮显示" + separator
                    + "更改字母大小写" + separator
                    + "在半角和全角字符之间切换" + separator
                    + "隐藏文字" + separator
                    + "将文字设为上标或下标" + separator
                    + "复制文本格式" + separator
                    + "清除文本格式" + separator
                    + "提升和降低文本" + separator
                    + "调整文字之间的水平间距" + separator
                    + "设置默认字体" + separator
                    + "设置默认文字间距" + separator
                    + "调整文字宽度" + separator
                    + "]" +
            "插入其他文档["
                    + "关于在文字处理文档中插入其他文档" + separator
                    + "在当前文档中插入其他文字处理文档" + separator
                    + "在当前文档中插入文字处理模板" + separator
                    + "在当前文档中插入微软 Word 文件" + separator
                    + "在当前文档中插入文本文件" + separator
                    + "在当前文档中插入 RTF 文件" + separator
                    + "]" +
            "查找与替换["
                    + "查找简单的文本" + separator
                    + "同时显示所有查找到的内容" + separator
                    + "查找并替换简单的文本" + separator
                    + "查找并替换段落标记、分页符等特殊标记或符号" + separator
                    + "查找选项["
                    + "设置查找的方向" + separator
                    + "查找单词时区分大小写或全、半角" + separator
                    + "仅查找整个单词都匹配的单词" + separator
                    + "用于查找和替换的通配符" + separator
                    + "使用通配符查找和替换" + separator
                    + "]" +
            "查找与替换格式或带格式的文本["
                    + "带字体格式查找和替换文本" + separator
                    + "带段落格式查找和替换文本" + separator
                    + "查找和替换段落样式" + separator
                    + "快速查找高亮显示的文本" + separator
                    + "]" +
            "]" +
            "显示或隐藏格式标记["
            + "关于格式标记" + separator
            + "显示或隐藏段落标记" + separator
            + "显示或隐藏空格标记" + separator
            + "显示或隐藏制表符标记" + separator
            + "显示隐藏的文字" + separator
            + "显示或隐藏分隔符" + separator
            + "显示或隐藏所有的格式标记" + separator
            + "]" +
            "使用文字工具["
                    + "关于使用文字工具" + separator
                    + "删除字符间的空格" + separator
                    + "在中文字符后增加空格" + separator
                    + "删除段首空格" + separator
                    + "在每段后面添加相同数目的空段" + separator
                    + "删除空段" + separator
                    + "应用智能格式" + separator
                    + "将相邻段落合并为一段" + separator
                    + "将西文双引号转换为中文双引号" + separator
                    + "删除段落中的软回车" + separator
                    + "将段落中的软回车转换为回车" + separator
                    + "]" +
            "]" +
            "修饰段落["
            + "设置段落格式["
                    + "关于文本对齐方式和间距" + separator
                    + "设置行间距" + separator
                    + "设置段落间距" + separator
                    + "缩进整个段落" + separator
                    + "缩进段落的首行" + separator
                    + "使段落从第二行开始缩进" + separator
                    + "取消段落缩进" + separator
                    + "设置文本的水平对齐方式" + separator
                    + "设置文本的垂直对齐方式" + separator
                    + "]" +
            "应用项目符号和编号["
                    + "关于项目符号和编号" + separator
                    + "应用项目符号[" +
                            "在段落前添加项目符号" + separator +
                            "自定义项目符号" + separator +
                            "为段落添加图片项目符号" + separator +
                            "调节项目符号的缩进位置" + separator +
                            "改变项目符号列表的文本缩进距离" + separator
                    + "]" +
                    "应用编号["
                            + "在段落前添加编号" + separator
                            + "自定义编号" + separator
                            + "调节编号的对齐方式和对齐位置" + separator
                            + "改变编号列表的文本缩进距离" + separator
                    + "]" +
                    "应用多级符号["
                            + "在段落前添加多级符号" + separator
                            + "自定义多级符号" + separator
                            + "调节多级符号的对齐方式和对齐位置" + separator
                            + "改变多级符号列表的文本缩进距离" + separator
                            + "为章节标题应用一种内置的编号样式" + separator
                            + "为自定义标题样式的标题添加编号" + separator
                    + "]" +
            "使段落重新开始编号" + separator +
            "使段落继续前一列表编号" + separator +
            "删除项目符号或编号" + separator +
            "将自定义项目符号或编号还原到初始设置" + separator +
            "打开或关闭自动项目符号或编号列表功能" + separator +
            "在键入的同时自动创建项目符号或编号列表"+separator +
            "]" +
            "使用制表位["
                    + "关于制表位" + separator
                    + "设置默认制表位的间距" + separator
                    + "添加自定义的制表位" + separator
                    + "利用水平标尺快速添加制表位" + separator
                    + "清除或移动自定义的制表位" + separator
            + "]" +
            "使用样式["
                    + "关于样式" + separator
                    + "应用其他样式" + separator
                    + "新建样式" + separator
                    + "修改段落或字符样式" + separator
                    + "设置后续段落的样式" + separator
                    + "将自定义样式添至模板中" + separator
                    + "自动更新样式" + separator
                    + "为样式设置快捷键" + separator
                    + "删除自定义样式" + separator
                    + "将文档中的样式复制到其他文档或模板" + separator
            + "]" +
            "]" +
            "使用文本和语言工具["
                    + "使用词典查询单词" + separator
                    + "简繁体中文相互转换" + separator
                    + "插入编号" + separator
                    + "插入当前日期或时间" + separator
                    + "插入符号和特殊字符["
                    + "关于符号和特殊字符" + separator
                    + "插入符号" + separator
                    + "插入特殊符号" + separator
                    + "插入特殊字符" + separator
                    + "输入符号“√”和“×”" + separator
                    + "为符号或特殊字符指定快捷键" + separator
                    + "]"+
                    "拼写检查["
                            + "关于拼写检查" + separator
                            + "打开或关闭自动拼写检查功能" + separator
                            + "显示或隐藏拼写错误标记" + separator
                            + "总提出更正建议" +   separator
                            + "标识或忽略拼写检查的几种特定形式" + separator
                            + "创建或添加自定义词典" + separator
                            + "在自定义词典中添加或删除单词" + separator
                            + "处理单词的拼写错误" + separator
                            + "重新检查忽略拼写错误的单词" +   separator
                    + "]" +
                    "自动文集["
                            + "关于自动文集" + separator
                            + "插入自动文集词条" + separator
                            + "创建自动文集词条" + separator
                            + "打开或关闭显示自动文集词条功能" + separator
                            + "删除自动文集词条" + separator
                    + "]" +
                    "自动更正["
                            + "关于自动更正" + separator
                            + "设置自动更正选项" + separator
                            + "避免自动更正特定的大写和拼写错误" + separator
                            + "更改自动更正词条的内容" + separator
                            + "添加自动更正词条" + separator
                            + "删除自动更正词条" + separator
                    + "]" +
                    "自动套用格式["
                            + "关于自动套用格式" + separator
                            + "自动套用格式" + separator
                            + "自动将连字符替换为破折号" + separator
                            + "自动将直引号改为弯引号" + separator
                            + "打开或关闭自动格式设置" + separator
                    + "]" +
            "]" +
            "使用超链接["
            + "复制数据并粘贴为超链接" + separator
            + "创建指向已有文件或网页的超链接" + separator
            + "创建指向新建文件的超链接" + separator
            + "创建指向电子邮件地址的超链接" + separator
            + "打开或关闭自动超链接功能" + separator
            + "取消单个内容转换为超链接" + separator
            + "选中超链接" + separator
            + "设置超链接屏幕提示文字" + separator
            + "更改超链接的显示文字" + separator
            + "更改超链接的目标位置" + separator
            + "复制或移动超链接" + separator
            + "删除超链接" + separator
            + "]" +
            "中文特色["
                    + "标注拼音["
                            + "关于拼音指南" + separator
                            + "给汉字标注拼音" + separator
                            + "删除拼音" + separator
                    + "]" +
                    "带圈字符["
                            + "关于带圈字符" + separator
                            + "为字符添加外圈" + separator
                            + "删除字符外圈" + separator
                    + "]" +
                    "合并字符["
                            + "关于合并字符" + separator
                            + "合并字符" + separator
                            + "取消字符合并" + separator
                    + "]" +
                    "双行合一["
                            + "关于双行合一" + separator
                            + "将两行文字压缩为一行" + separator
                            + "删除双行合一效果" + separator
                    + "]" +
                    "首字下沉["
                            + "关于首字下沉" + separator
                            + "设置首字下沉格式" + separator
                            + "取消首字下沉格式" + separator
                    + "]" +
                    "稿纸和信纸样式["
                            + "关于稿纸和信纸样式" + separator
                            + "设置稿纸样式" + separator
                            + "设置信纸样式" + separator
                            + "竖排信纸及其内容" + separator
                            + "取消稿纸或信纸样式" + separator
                    + "]" +
                    "段落的中文版式["
                            + "关于中文版式" + separator
                            + "按中文习惯控制行首和行末的字符" + separator
                            + "设置西文单词的换行方式" + separator
                            + "允许行末半角标点溢出边界" + separator
                            + "调整行首标点的宽度" + separator
                            + "自动调整中文与西文或数字之间的间距" + separator
                            + "设置同一行中不同高度文字的垂直对齐方式" + separator
                            + "自动调整连续全角标点符号的间距" + separator
                            + "自动调整字符间距时压缩全角标点符号的宽度" + separator
                    +"]" +
            "]" +
            "设置版面["
                    + "更改文字方向" + separator
                    + "添加行号["
                            + "添加行号" + separator
                            + "删除行号" + separator
                    + "]" +
                    "设置页眉页脚["
                            + "关于页眉和页脚" + separator
                            + "添加页眉和页脚["
                                    + "为文字处理文档创建每页都相同的页眉或页脚" + separator
                                    + "为首页创建不同的页眉或页脚" + separator
                                    + "为奇偶页创建不同的页眉或页脚" + separator
                                    + "为文档的各部分创建不同的页眉和页脚" + separator
                            + "]" +
                            "放置页眉和页脚["
                                    + "设置页眉或页脚的垂直位置" + separator
                                    + "设置页眉或页脚的水平位置" + separator
                                    + "调整正文和页眉或页脚的间距" + separator
                            + "]" +
                            "在页眉或页脚中插入章节号或章节标题" + separator +
                            "修改页眉和页脚" + separator +
                            "删除页眉下面的横线" + separator +
                            "删除页眉和页脚" + separator
                    + "]" +
                    "插入页码["
                            + "插入页码" + separator
                            + "改变页码的数字格式" + separator
                            + "在页码中包含章节号" + separator
                            + "显示或隐藏首页的页码" + separator
                            + "不从 1 开始编排页码" + separator
                            + "在首页之后从 1 开始编排页码" + separator
                            + "使前后节的页码连续编号" + separator
                            + "从 1 开始重排每章或每节的页码" + separator
                            + "删除页码" + separator
                    + "]" +
                    "换行、分页与分节["
                            + "插入手动换行符" + separator
                            + "控制分页["
                                    + "关于分页与分页符" + separator
                                    + "在文字处理文档中插入手动分页符" + separator
                                    + "在所选段落前插入分页符" + separator
                                    + "避免段落的首行或末行分页" + separator
                                    + "使页尾段落与下段同页" + separator
                                    + "避免在段落中出现分页" + separator
                            + "]" +
                            "分节["
                                    + "关于节与分节符" + separator
                                    + "将文档分节" + separator
                                    + "改变节的起始位置" + separator
                            + "]" +
                            "删除分隔符" + separator
                    + "]" +
                    "文档分栏["
                            + "关于分栏与分栏符" + separator
                            + "给整篇文字处理文档分栏" + separator
                            + "给文档的部分内容分栏" + separator
                            + "在页面上平衡最后一栏的长度" + separator
                            + "将文本移至下一栏顶端" + separator
                            + "更改文档分栏的宽度" + separator
                            + "在分栏间添加垂直线" + separator
                            + "取消分栏效果" + separator
                    + "]" +
                    "设置背景和水印["
                            + "关于水印" + separator
                            + "为文档设置背景" + separator
                            + "设置文字水印背景" + separator
                            + "设置图片水印背景" + separator
                            + "删除背景或水印" + separator
                    + "]" +
                    "设置边框和底纹["
                    + "关于边框和底纹" + separator
                    + "添加边框" + separator
                    + "设置页面边框" + separator
                    + "删除页面边框" + separator
                    + "设置段落边框的边距" + separator
                    + "设置页面边框的边距" + separator
                    + "删除边框" + separator
                    + "添加底纹" + separator
                    + "清除底纹" + separator
                    + "]" +
                    "插入题注["
                            + "关于题注" + separator
                            + "为已有对象手动添加题注" + separator
                            + "插入对象时自动添加题注" + separator
                            + "更新题注编号" + separator
                            + "新建题注标签" + separator
                            + "改变题注的编号格式" + separator
                            + "改变题注的标签" + separator
                            + "在题注中包含章节号" + separator
                            + "删除自定义题注标签" + separator
                    + "]" +
            "]" +
            "处理长篇文档["
            + "使用脚注和尾注["
                    + "关于脚注和尾注" + separator
                    + "插入脚注或尾注" + separator
                    + "将脚注转换成尾注或进行相反转换" + separator
                    + "改变脚注或尾注的位置" + separator
                    + "为脚注或尾注指定起始编号" + separator
                    + "查看脚注或尾注" + separator
                    + "移动或复制脚注或尾注" + separator
                    + "使脚注或尾注连续编号" + separator
                    + "改变脚注或尾注的编号格式" + separator
                    + "自定义脚注或尾注标记" + separator
                    + "对每节的尾注重新编号" + separator
                    + "对每节或每页的脚注重新编号" + separator
                    + "交叉引用脚注或尾注" + separator
                    + "删除脚注或尾注" + separator
            + "]" +
            "使用书签["
                    + "关于书签" + separator
                    + "插入书签" + separator
                    + "定位到特定书签" + separator
                    + "显示或隐藏书签标记" + separator
                    + "删除书签" + separator
            + "]" +
            "交叉引用["
                + "关于交叉引用" + separator
                + "创建交叉引用" + separator
            + "]" +
            "创建索引和目录["
                    + "关于索引" + separator
                    + "标记索引项" + separator
                    + "编制索引" + separator
                    + "关于目录" + separator
                    + "编制目录" + separator
                    + "更改目录显示级别" + separator
                    + "单击自动生成的目录后返回目录" + separator
                    + "修改索引或目录样式" + separator
                    + "更新索引或目录" + separator
            + "]" +
            "使用大纲视图["
                    + "关于大纲视图" + separator
                    + "选中大纲视图下的文本" + separator
                    + "创建大纲" + separator
                    + "折叠大纲以查看文档的结构" + separator
                    + "使用大纲视图重新组织文档" + separator
                    + "大纲视图中的文本格式" + separator
                    + "为段落设置大纲级别" + separator
                    + "打印文字处理文档的大纲" + separator
            + "]" +
            "自动编写摘要与统计字数["
                    + "关于自动编写文档摘要" + separator
                    + "自动编写文档摘要" + separator
                    + "统计文档字数" + separator
            + "]" +
            "使用文档结构图["
                    + "关于文档结构图" + separator
                    + "显示文档结构图" + separator
                    + "调整文档结构图的宽度" + separator
                    + "使用文档结构图浏览文档" + separator
                    + "关闭文档结构图" + separator
            + "]" +
            "拆分窗口["
                    + "拆分文档窗口" + separator
                    + "取消拆分文档窗口" + separator
            + "]" +
            "]" +
            "使用域["
                    + "关于域" + separator
                    + "插入域" + separator
                    + "改变域格式" + separator
                    + "更新域" + separator
                    + "设置域底纹" + separator
                    + "锁定域或解除对域的锁定" + separator
                    + "将域转换为常规文本" + separator
                    + "插入公式域" + separator
                    + "将书签配合公式域使用" + separator
                    + "使用窗体域["
                    + "关于窗体域" + separator
                    + "插入文字型窗体域" + separator
                    + "插入复选框型窗体域" + separator
                    + "插入下拉型窗体域" + separator
                    + "显示或隐藏窗体域底纹" + separator
                    + "填写窗体" + separator
                    + "重新设置窗体域" + separator
                    + "保存窗体数据" + separator
            + "]" +
            "]" +
            "标记文档["
                    + "关于修订和批注" + separator
                    + "使用批注["
                            + "在文字处理文档中插入批注" + separator
                            + "编辑文字处理文档中的批注" + separator
                            + "更改批注框的大小或外观" + separator
                            + "删除文字处理文档中的批注" + separator
                    + "]" +
                    "修订文档["
                            + "启用或关闭修订功能" + separator
                            + "改变修订文本的标记方式" + separator
                            + "接受或拒绝文字处理文档中的修订信息" + separator
                            + "查看所有审阅者或指定审阅者所作的修订" + separator
                            + "查看文档在修订前、修订中或修订后的外观" + separator
                            + "打印带有修订和批注显示的文档" + separator
                    + "]" +
                    "显示或隐藏所有的修订和批注" + separator +
                    "使用手写批注["
                    + "关于手写批注" + separator
                    + "添加手写批注" + separator
                    + "选中手写批注" + separator
                    + "复制手写批注" + separator
                    + "移动手写批注" + separator
                    + "改变手写批注的笔迹颜色或宽度" + separator
                    + "调整手写批注的形状" + separator
                    + "显示或隐藏手写批注" + separator
                    + "清除手写批注" + separator
                    + "退出手写批注状态" + separator
                    + "]" +
            "]" +
            "表格["
                    + "关于表格" + separator
                    + "创建表格" + separator
                    + "绘制复杂的表格" + separator
                    + "创建嵌套表格" + separator
                    + "编辑表格["
                            + "选中表格、行、列或单元格" + separator
                            + "为表格添加单元格、行或列" + separator
                            + "删除表格中的单元格、行或列" + separator
                            + "为表格中的单元格应用自动编号" + separator
                            + "拆分表格" + separator
                            + "拆分表格的单元格" + separator
                            + "合并表格中的单元格" + separator
                            + "绘制斜线表头" + separator
                            + "调整斜线表头单元格" + separator
                            + "删除斜线表头" + separator
                            + "在表格中输入包含函数的公式" + separator
                            + "更新表格的计算结果" + separator
                            + "删除表格" + separator
                            + "在表格前插入文本" + separator
                            + "移动表格" + separator
                            + "调整整个表格的尺寸" + separator
                    + "]" +
                    "设置表格格式["
                            + "调整表格的行高或列宽" + separator
                            + "自动调整列宽以确保英文单词不换行" + separator
                            + "设置表格中单元格内文字的对齐方式" + separator
                            + "添加或调整表格的单元格间距" + separator
                            + "更改表格中单元格的边距" + separator
                            + "设置表格在文档中的对齐方式" + separator
                            + "自动套用表格格式" + separator
                            + "在后续各页上重复表格的标题行" + separator
                            + "防止表格跨页断行" + separator
                            + "显示或隐藏表格的虚框" + separator
                            + "设置表格底纹" + separator
                            + "设置表格边框" + separator
                            + "设置表格与四周文字的距离" + separator
                            + "使表格中单元格内文本自动换行" + separator
                            + "更改表格中文字的方向" + separator
                            + "在表格单元格中插入制表符" + separator
                    + "]" +
                    "表格与文本相互转换["
                    + "将表格转换成文本" + separator
                    + "将文本转换成表格" + separator
                    + "]" +
                    "排序["
                            + "对表格中的选定列快速排序" + separator
                            + "仅对列排序" + separator
                            + "仅对行排序" + separator
                            + "对表格、连续行或连续列简单排序" + separator
                            + "利用分隔符对表格进行排序" + separator
                            + "根据多重排序条件对表格进行排序" + separator
                            + "利用分隔符对文本进行排序" + separator
                            + "根据多重排序条件对文本进行排序" + separator
                    + "]" +
                    "创建工作表表格" + separator +
            "]" +
            "插入条码["
            + "关于条码" + separator
            + "插入四一七条码" + separator
            + "插入公文二维条码" + separator
            + "设置公文二维条码信息" + separator
            + "将条码保存为图片文件" + separator
            + "]" +
            "从右向左语言["
                    + "关于从右向左语言功能" + separator
                    + "启用从右向左语言功能" + separator
                    + "为复杂文种设置光标移动方向" + separator
                    + "使用复杂字体" + separator
                    + "更改段落方向" + separator
                    + "指定从右向左文档中节的方向" + separator
                    + "指定从右向左文档中分栏的方向" + separator
            + "]" +
            "版式信息["
                    + "关于版式文件" + separator
                    + "保存版式信息" + separator
                    + "取消版式保护" + separator
                    + "查看、打印或删除版式信息" + separator
            + "]" +
            "比较并合并文档["
                    + "比较同一文档的两个不同版本" + separator
                    + "合并同一文档的两个不同版本" + separator
            + "]" +
            "保护文档["
                    + "保护文字处理文档" + separator
                    + "指定受保护的文档中可供编辑的区域" + separator
                    + "取消文字处理文档的保护" + separator
                    + "对文档进行数字签名" + separator
            + "]" +
            "打印文档["
                    + "设置版式["
                    + "设置每页的字符数和行数" + separator
                    + "关于多页版式" + separator
                    + "创建折叠的小册子" + separator
                    + "创建从右向左折页的小册子" + separator
                    + "在同一文档中纵横页面混排" + separator
                    + "设置默认的页面版式" + separator
                    + "]" +
            "指定打印内容["
                + "打印文字处理文档的指定区域" + separator
                + "仅打印文字处理文档的奇数页或偶数页" + separator
                + "打印文字处理文档的背景" + separator
                + "打印文件属性" + separator
                + "打印文字处理文档中的隐藏文字" + separator
                + "避免在当前节中打印尾注" + separator
            + "]" +
                "在打印前更新文字处理文档中的域" + separator +
                "按逆页序打印文字处理文档" + separator +
                "反片打印" + separator +
            "]" +
            "使用图形对象["
                    + "自选图形["
                    + "插入自选图形" + separator
                    + "绘制直线" + separator
                    + "绘制圆和正方形" + separator
                    + "关于绘制曲线、不规则曲线和自由曲线" + separator
                    + "绘制曲线" + separator
                    + "绘制不规则曲线" + separator
                    + "绘制自由曲线" + separator
                    + "更改曲线、不规则曲线或自由曲线的形状" + separator
                    + "添加或移动连接线" + separator
                    + "添加或删除箭头" + separator
                    + "更改线条或连接线的线型" + separator
                    + "更改线条或连接线的颜色" + separator
                    + "更改连接线的路径" + separator
                    + "改变自选图形的形状" + separator
                    + "在自选图形内添加文本" + separator
                    + "设置自选图形的默认效果" + separator
                    + "关于吸附点" + separator
                    + "添加吸附点" + separator
                    + "显示吸附点" + separator
                    + "删除吸附点" + separator
            + "]" +
            "文本框" + "["
            + "关于文本框" + separator
            + "插入文本框" + separator
            + "更改图形对象中的文字方向" + separator
            + "调整自选图形或文本框中文本的边距" + separator
            + "调整文本框的大小使其适应文本" + separator
            + "随文本框一起旋转文本框内的文字" + separator
            + "将文本框转换为图文框" + separator
            + "链接文本框"+"["
                    +"关于文本框的链接" + separator
                    +"链接文本框" + separator
                    +"在链接的文本框之间移动" + separator
                    +"断开文本框之间的链接" + separator
                    +"删除链接文本框" + separator
            + "]" +
            "]" +
            "艺术字"+"["
                + "插入艺术字" + separator
                + "改变艺术字风格" + separator
                + "改变艺术字形状" + separator
                + "垂直排列艺术字" + separator
            + "]" +
            "组织结构图"+"["
            + "关于组织结构图" + separator
            + "创建组织结构图" + separator
            + "更改组织结构图的版式" + separator
            + "删除组织结构图中的图形" + separator
            + "]" +
            "图片"+"["
                    + "插入图片" + separator
                    + "设置图片的颜色、亮度及对比度" + separator
                    + "设置图片效果" + separator
                    + "裁剪图片" + separator
                    + "压缩图片" + separator
                    + "恢复图片的初始设置" + separator
                    + "设置插入或粘贴图片的方式" + separator
                    + "将嵌入式图片转换为浮动图片或进行相反转换" + separator
                    + "显示或隐藏单元格中的图片" + separator
                    + "设置单元格中图片的对齐方式" + separator
                    + "设置图片至单元格边界的距离" + separator
                    + "插入剪贴画" + separator
                    + "重命名剪辑或剪辑类别" + separator
                    + "将图片或声音添加到剪辑库" + separator
                    + "添加剪辑类别" + separator
                    + "删除剪贴画或剪贴画类别" + separator
            + "]" +
            "组合、叠放图形对象"+"["
                    + "关于组合图形对象" + separator
                    + "组合图形对象" + separator
                    + "取消图形对象的组合" + separator
                    + "关于叠放图形对象" + separator
                    + "将图形对象置于顶层" + separator
                    + "将图形对象置于底层" + separator
                    + "将图形对象上移一层" + separator
                    + "将图形对象下移一层" + separator
                    + "将图形对象浮于文字上方" + separator
                    + "将图形对象衬于文字下方" + separator
            + "]" +
            "设置边框和填充效果"+"["
                    + "为图形对象添加边框" + separator
                    + "删除图形对象的边框" + separator
                    + "为图形对象添加填充色或填充效果" + separator
                    + "清除填充色或填充效果" + separator
            + "]" +
            "设置阴影和三维效果"+"["
                    + "为图形对象添加阴影" + separator
                    + "设置图形对象的发光及柔化边缘效果" + separator
                    + "设置图形对象的映像效果" + separator
                    + "设置图形对象的阴影样式及效果" + separator
                    + "改变图形对象阴影的偏移方向" + separator
                    + "改变图形对象的阴影颜色" + separator
                    + "删除图形对象的阴影" + separator
                    + "为图形对象设置三维效果" + separator
                    + "改变图形对象的三维效果颜色" + separator
                    + "调整图形对象的三维效果" + separator
                    + "删除图形对象的三维效果" + separator
            + "]" +
            "处理图形对象"+"["
                    + "处理图形对象的工具" + separator
                    + "选中图形对象" + separator
                    + "改变图形对象的大小" + separator
                    + "调整图形对象的形状" + separator
                    + "旋转图形对象" + separator
                    + "移动图形对象" + separator
                    + "翻转图形对象" + separator
                    + "对齐图形对象" + separator
                    + "等距离排列图形对象" + separator
                    + "相对于页面、文字或其他参照物定位图形对象" + separator
                    + "设置文字与图形对象的环绕方式" + separator
                    + "为图形对象设置可选文字" + separator
                    + "删除图形对象" + separator
            + "]" +
            "使用绘图画布" + "["
                    + "关于绘图画布" + separator
                    + "打开或关闭绘图画布" + separator
            + "]" +
            "使用绘图网格" + "["
            + "关于绘图网格" + separator
            + "显示或隐藏绘图网格线" + separator
            + "更改绘图网格的间距" + separator
            + "更改网格线的起点" + separator
            + "打开或关闭绘图对象对齐网格功能" + separator
            + "改变默认的绘图网格设置" + separator
        + "]" +
        "]" +
        "使用嵌入对象与插件" + "["
            + "关于嵌入对象" + separator
            + "新建嵌入对象" + separator
            + "将文件作为嵌入对象" + separator
            + "编辑嵌入对象" + separator
            + "删除嵌入对象" + separator
            + "使用插件" + "["
                    + "使用星河插件" + separator
            + "]" +
        "]" +
            "使用多媒体" + "["
                + "关于多媒体处理" + separator
                + "插入声音" + separator
                + "插入影片或 Flash" + separator
                + "播放声音、影片或 Flash" + separator
                + "录制声音" + separator
                + "更改保存多媒体文件的默认大小" + separator
            + "]" +

        "函数"+"["
                    +"数据库函数" + "["
                    +"数据库函数" + separator
                    +"DAVERAGE" + separator
                    +"DCOUNT" + separator
                    +"DCOUNTA" + separator
                    +"DGET" + separator
                    +"DMAX" + separator
                    +"DMIN" + separator
                    +"DPRODUCT" + separator
                    +"DSTDEV" + separator
                    +"DSTDEVP" + separator
                    +"DSUM" + separator
                    +"DVAR" + separator
                    +"DVARP" + separator
                    +"GETPIVOTDATA" + separator
                    +"]" +
                    "日期与时间函数" + "["
                    +"日期与时间函数" + separator
                    +"DATE" + separator
                    +"DATEDIF" + separator
                    +"DATEVALUE" + separator
                    +"DAY" + separator
                    +"DAYS" + separator
                    +"DAYS360" + separator
                    +"EDATE" + separator
                    +"EOMONTH" + separator
                    +"HOUR" + separator
                    +"ISOWEEKNUM" + separator
                    +"JDATE" + separator
                    +"MINUTE" + separator
                    +"MONTH" + separator
                    +"NETWORKDAYS" + separator
                    +"NOW" + separator
                    +"SECOND" + separator
                    +"TIME" + separator
                    +"TIMEVALUE" + separator
                    +"TODAY" + separator
                    +"WEEKDAY" + separator
                    +"WEEKNUM" + separator
                    +"WORKDAY" + separator
                    +"YEAR" + separator
                    +"YEARFRAC" + separator
                    +"]" +
                    "工程函数" + "["
                    +"工程函数" + separator
                    +"BESSELI" + separator
                    +"BESSELJ" + separator
                    +"BESSELK" + separator
                    +"BESSELY" + separator
                    +"BIN2DEC" + separator
                    +"BIN2HEX" + separator
                    +"BIN2OCT" + separator
                    +"COMPLEX" + separator
            +"CONVERT" + separator
            +"DEC2BIN" + separator
            +"DEC2HEX" + separator
            +"DEC2OCT" + separator
            +"DELTA" + separator
            +"ERF" + separator
            +"ERFC" + separator
            +"EVALUATE" + separator
            +"GESTEP" + separator
            +"HEX2BIN" + separator
            +"HEX2DEC" + separator
            +"HEX2OCT" + separator
            +"IMABS" + separator
            +"IMAGINARY" + separator
            +"IMARGUMENT" + separator
            +"IMCONJUGATE" + separator
            +"IMCOS" + separator
            +"IMDIV" + separator
            +"IMEXP" + separator
            +"IMLN" + separator
            +"IMLOG10" + separator
            +"IMLOG2" + separator
            +"IMPOWER" + separator
            +"IMPRODUCT" + separator
            +"IMREAL" + separator
            +"IMSIN" + separator
                    +"IMSQRT" + separator
            +"IMSUB" + separator
            +"IMSUM" + separator
            +"OCT2BIN" + separator
            +"OCT2DEC" + separator
            +"OCT2HEX" + separator
            +"]" +
            "财务函数" + "["
            +"财务函数" + separator
            +"财务函数中涉及的财务术语" + separator
            +"ACCRINT" + separator
            +"ACCRINTM" + separator
            +"AMORDEGRC" + separator
            +"AMORLINC" + separator
            +"COUPDAYBS" + separator
            +"COUPDAYS" + separator
            +"COUPDAYSNC" + separator
            +"COUPNCD" + separator
            +"COUPNUM" + separator
            +"COUPPCD" + separator
            +"CUMIPMT" + separator
            +"CUMPRINC" + separator
            +"DB" + separator
            +"DDB" + separator
            +"DISC" + separator
            +"DOLLARDE" + separator
            +"DOLLARFR" + separator
            +"DURATION" + separator
            +"EFFECT" + separator
            +"FV" + separator
            +"FVSCHEDULE" + separator
            +"INTRATE" + separator
            +"IPMT" + separator
            +"IRR" + separator
            +"ISPMT" + separator
            +"MDURATION" + separator
            +"MIRR" + separator
            +"NOMINAL" + separator
            +"NPER" + separator
            +"NPV" + separator
            +"NUM2TXT" + separator
            +"ODDFPRICE" + separator
            +"ODDFYIELD" + separator
            +"ODDLPRICE" + separator
                    +"ODDLYIELD" + separator
            +"PMT" + separator
            +"POSTTAX" + separator
            +"PPMT" + separator
            +"PRETAX" + separator
            +"PRICE" + separator
            +"PRICEDISC" + separator
            +"PRICEMAT" + separator
            +"PV" + separator
            +"RATE" + separator
            +"RECEIVED" + separator
            +"SLN" + separator
            +"SYD" + separator
            +"TBILLEQ" + separator
            +"TBILLPRICE" + separator
            +"TBILLYIELD" + separator
            +"VDB" + separator
            +"XIRR" + separator
            +"XNPV" + separator
            +"YIELD" + separator
                    +"YIELDDISC" + separator
            +"YIELDMAT" + separator
            +"]" +
            "信息函数" + "["
            +"信息函数" + separator
            +"CELL" + separator
            +"COUNTBLANK" + separator
            +"ERROR.TYPE" + separator
            +"INFO" + separator
            +"ISBLANK" + separator
            +"ISERR" + separator
                    +"ISERROR" + separator
            +"ISEVEN" + separator
            +"ISFORMULA" + separator
            +"ISLOGICAL" + separator
            +"ISNA" + separator
                    +"ISNONTEXT" + separator
            +"ISNUMBER" + separator
            +"ISODD" + separator
            +"ISREF" + separator
            +"ISTEXT" + separator
            +"N" + separator
            +"NA" + separator
                    +"RANGE" + separator
                    +"SHEET" + separator
                    +"SHEETS" + separator
            +"TYPE" + separator
                    +"]" +
                    "逻辑函数" + "["
                    +"逻辑函数" + separator
                    +"AND" + separator
                    +"FALSE" + separator
                    +"IF" + separator
                    +"IFERROR" + separator
                    +"IFNA" + separator
                    +"NOT" + separator
                    +"OR" + separator
                    +"TRUE" + separator
                    +"XOR" + separator
                    +"]" +
                    "查找函数" + "["
                    +"查找函数" + separator
                    +"ADDRESS" + separator
                    +"AREAS" + separator
                    +"CHOOSE" + separator
                    +"COLUMN" + separator
                    +"COLUMNS" + separator
                    +"FORMULATEXT" + separator
                    +"HLOOKUP" + separator
                    +"HYPERLINK" + separator
                    +"INDEX" + separator
                    +"INDIRECT" + separator
                    +"LOOKUP" + separator
                    +"MATCH" + separator
                    +"OFFSET" + separator
                    +"ROW" + separator
                    +"ROWS" + separator
                    +"TRANSPOSE" + separator
                    +"VLOOKUP" + separator
                    +"]" +
                    "数学与三角函数" + "["
            +"数学与三角函数" + separator
            +"ABS" + separator
            +"ACOS" + separator
            +"ACOSH" + separator
            +"ACOT" + separator
            +"ACOTH" + separator
            +"ARABIC" + separator
            +"ASIN" + separator
            +"ASINH" + separator
            +"ATAN" + separator
            +"ATAN2" + separator
            +"ATANH" + separator
            +"BASE" + separator
            +"CEILING" + separator
            +"COMBIN" + separator
            +"COMBINA" + separator
            +"COS" + separator
            +"COSH" + separator
            +"COT" + separator
            +"COTH" + separator
            +"COUNTIF" + separator
            +"CSC" + separator
            +"CSCH" + separator
            +"DECIMAL" + separator
            +"DEGREES" + separator
            +"EVEN" + separator
            +"EXP" + separator
            +"FACT" + separator
            +"FACTDOUBLE" + separator
            +"FLOOR" + separator
            +"GCD" + separator
            +"INT" + separator
            +"LCM" + separator
            +"LN" + separator
            +"LOG" + separator
            +"LOG10" + separator
            +"MDETERM" + separator
            +"MINVERSE" + separator
            +"MMULT" + separator
            +"MOD" + separator
            +"MROUND" + separator
            +"MULTINOMIAL" + separator
            +"ODD" + separator
            +"PI" + separator
            +"POWER" + separator
            +"PRODUCT" + separator
            +"QUOTIENT" + separator
            +"RADIANS" + separator
                    +"RAND" + separator
                    +"RANDBETWEEN" + separator
            +"ROMAN" + separator
            +"ROUND" + separator
            +"ROUNDDOWN" + separator
            +"ROUNDUP" + separator
            +"SERIESSUM" + separator
            +"SEC" + separator
                    +"SECH" + separator
                    +"SIGN" + separator
            +"SIN" + separator
            +"SINH" + separator
            +"SQRT" + separator
            +"SQRTPI" + separator
            +"SUBTOTAL" + separator
                    +"SUM" + separator
                    +"SUMIF" + separator
                    +"SUMIFS" + separator
                    +"SUMPRODUCT" + separator
                    +"SUMSQ" + separator
                    +"SUMX2MY2" + separator
                    +"SUMX2PY2" + separator
                    +"SUMXMY2" + separator
                    +"TAN" + separator
                    +"TANH" + separator
                    +"TRUNC" + separator
                    +"]" +
                    "统计函数" + "["
            +"统计函数" + separator
            +"AVEDEV" + separator
            +"AVERAGE" + separator
                    +"AVERAGEA" + separator
            +"BETADIST" + separator
            +"BETAINV" + separator
            +"BINOMDIST" + separator
            +"CHIDIST" + separator
                    +"CHIINV" + separator
            +"CHITEST" + separator
                    +"CONFIDENCE" + separator
            +"CORREL" + separator
            +"COUNT" + separator
            +"COUNTA" + separator
            +"COUNTIFS" + separator
            +"COVAR" + separator
            +"CRITBINOM" + separator
            +"DEVSQ" + separator
                    +"EXPONDIST" + separator
                    +"FDIST" + separator
            +"FINV" + separator
                    +"FISHER" + separator
                    +"FISHERINV" + separator
            +"FORECAST" + separator
            +"FREQUENCY" + separator
            +"FTEST" + separator
            +"GAMMADIST" + separator
            +"GAMMAINV" + separator
            +"GAMMALN" + separator
            +"GEOMEAN" + separator
            +"GROWTH" + separator
                    +"HARMEAN" + separator
                    +"HYPGEOMDIST" + separator
                    +"INTERCEPT" + separator
                    +"KURT" + separator
            +"LARGE" + separator
                    +"LINEST" + separator
                    +"LOGEST" + separator
            +"LOGINV" + separator
                    +"LOGNORMDIST" + separator
                    +"MAX" + separator
                    +"MAXA" + separator
            +"MEDIAN" + separator
            +"MIN" + separator
            +"MINA" + separator
            +"MODE" + separator
            +"NEGBINOMDIST" + separator
            +"NORMDIST" + separator
            +"NORMINV" + separator
            +"NORMSDIST" + separator
            +"NORMSINV" + separator
            +"PEARSON" + separator
            +"PERCENTILE" + separator
            +"PERCENTRANK" + separator
            +"PERMUT" + separator
            +"POISSON" + separator
            +"PROB" + separator
            +"QUARTILE" + separator
            +"RANK" + separator
            +"RSQ" + separator
            +"SKEW" + separator
            +"SLOPE" + separator
            +"SMALL" + separator
            +"STANDARDIZE" + separator
            +"STDEV" + separator
            +"STDEVA" + separator
                    +"STDEVP" + separator
            +"STDEVPA" + separator
                    +"STEYX" + separator
                    +"TDIST" + separator
            +"TINV" + separator
            +"TREND" + separator
            +"TRIMMEAN" + separator
            +"TTEST" + separator
            +"VAR" + separator
            +"VARA" + separator
            +"VARP" + separator
            +"VARPA" + separator
            +"WEIBULL" + separator
            +"ZTEST" + separator
            +"]" +
            "文本函数" + "["
            +"文本函数" + separator
            +"ASC" + separator
                    +"CHAR" + separator
            +"CLEAN" + separator
                    +"CODE" + separator
            +"CONCATENATE" + separator
            +"DOLLAR" + separator
                    +"EXACT" + separator
                    +"FIND" + separator
            +"FINDB" + separator
                    +"FIXED" + separator
                    +"LEFT" + separator
            +"LEFTB" + separator
            +"LEN" + separator
                    +"LENB" + separator
                    +"LOWER" + separator
                    +"MID" + separator
                    +"MIDB" + separator
                    +"NUMBERSTRING" + separator
                    +"PROPER" + separator
                    +"REPLACE" + separator
                    +"REPLACEB" + separator
                    +"REPT" + separator
                    +"RIGHT" + separator
                    +"RIGHTB" + separator
                    +"RMB" + separator
                    +"SEARCH" + separator
                    +"SEARCHB" + separator
                    +"SUBSTITUTE" + separator
                    +"T" + separator
            +"TEXT" + separator
                    +"TRIM" + separator
            +"UPPER" + separator
                    +"VALUE" + separator
            +"WIDECHAR" + separator
                    +"]" +
                    "用户函数" + "["
                    +"用户函数" + separator
            +"IDINFO" + separator
                    +"INTAX" + separator
                    +"]" +
                    "]" +

            "科教编辑器[" +
            "科教编辑器简介" + separator + "关于科教面板" + separator +
            "科教编辑器应用实例[" +
            "数学应用实例[" +
            "创建纯字符式子" + separator + "编写简单的数学公式" + separator + "绘制几何图形" + separator +
            "绘制函数图像[" +
            "绘制一次函数图像" + separator +
            "绘制三角函数图像[" +
            "绘制正弦函数图像" + separator +
            "绘制余弦函数图像" + separator +
            "绘制正切函数图像" + separator +
            "绘制余切函数图像" + separator +
            "绘制反正弦函数图像" + separator +
            "绘制反余弦函数图像" + separator +
            "绘制反正切函数图像" + separator +
            "绘制反余切函数图像" + separator + "]" +
            "绘制圆锥曲线[" +
            "绘制双曲线" + separator +
            "绘制抛物线" + separator +
            "绘制椭圆" + separator + "]" +
            "绘制对数函数图像" + separator +
            "绘制指数函数图像" + separator +
            "绘制极坐标曲线" + separator +
            "绘制参数方程曲线" + separator +
            "绘制自定义函数曲线" + separator + "]]" +
            "物理应用实例[绘制电路图" + separator + "绘制力学图" + separator + "绘制弹簧振子" + separator +
                    "绘制物理实验装置图" + separator + "]" +
            "化学应用实例["  + "绘制原子结构图" + separator +"绘制电子式"+ separator +
            "绘制分子式" + separator +"绘制化学方程式"+ separator +"绘制化学实验装置图"+ separator + "]" +
            "生物应用实例[" + "绘制生物细胞" + separator + "]" +
            "地理应用实例[" + "绘制地球公转示意图" + separator + "]" +
            "语言及流程图实例[" +"插入汉语拼音" + separator + "绘制流程图" + separator + "]" +
                    "]" +
            "基本操作及格式化["
                    + "科教编辑框中式子的编辑操作" + separator
                    + "科教编辑框中的格式操作" + separator
                    + "使用连接线" + separator
                    + "选中并移动元器件" + separator
                    + "组合多个元器件后调整大小并进行旋转" + separator
                    + "调整元器件中液体的高度和颜色" + separator
                    + "改变导管内径" + separator
                    + "设置式子和元器件图与文字的混排" + separator
                    + "绘制实验装置图" + separator
                    + "设置坐标轴的格式" + separator
            + "]" +
            "自定义操作["
                    + "自定义素材夹" + separator
                    + "自定义素材文件" + separator
                    + "导入和导出素材文件" + separator
                    + "自定义素材" + separator
                    + "自定义素材快捷键" + separator
                    + "改变素材的显示方式" + separator
                    + "移动或复制素材" + separator
            + "]" +
            "]" +
            "使用快捷键["
                    + "在文档窗口间切换" + separator
                    + "常用快捷键" + separator
                    + "功能键及按键组合" + separator
                    + "在对话框中移动" + separator
                    + "使用打开和另存为对话框" + separator
                    + "在科教编辑框中使用快捷键" + separator
                    + "打印和预览文档" + separator
                    + "使用帮助窗口" + separator
                    + "修饰字符和段落" + separator
                    + "编辑或移动文本和图形" + separator
                    + "执行邮件合并" + separator
                    + "审阅文档" + separator
                    + "使用脚注和尾注" + separator
                    + "处理域" + separator
                    + "拆分窗口" + separator
                    + "切换到其他视图" + separator
                    + "处理文档大纲" + separator
                    + "在表格中编辑" + separator
            + "]" +
            "]";
}
