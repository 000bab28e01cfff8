/*
 * Holds a help-topic menu tree, flattened into one constant string, along with the three marker
 * characters that give the string its structure. The same constants are used to build the string
 * and are public to any code that splits it. Nothing here parses the text or keeps state. The text
 * is read left to right. A title followed by the separator is a leaf topic. A title followed by
 * the open marker becomes a group, whose children run until the matching close marker.
 */
package app.help;

//语法 ：菜单内容;  子菜单开始标识[ 子菜单结束标识]
public interface MenuSpec {
    /**
     * Ends each leaf title, including the last child in a group, so a group's contents end with
     * ";]" as in "删除超链接;]". It never follows a close marker and never comes before an open marker,
     * so the character right after a title tells a reader whether the title is a leaf (';') or a
     * group (';' absent, '[' present). Titles must not contain this character, or one topic would
     * split in two.
     */
    public static final char entrySeparator = ';';
    /**
     * Comes directly after a group title with no separator in between, so "编辑幻灯片[编辑文本[关于占位符;"
     * makes 编辑幻灯片 a group, 编辑文本 a nested group inside it, and 关于占位符 the first leaf of that nested
     * group. Like the other markers, it must not appear inside any title text.
     */
    public static final char childOpen = '[';
    /**
     * Each occurrence climbs exactly one level, and nesting follows these characters rather than
     * the source indentation. For example, the close after "设置绘图笔的颜色;" ends only 定义播放类型. That
     * leaves 幻灯片切换, 自定义放映 and 插入旁白 opening as further children of 设置放映方式, which the next close
     * then ends. In the other direction, the deepest leaves, such as 绘制正弦函数图像, sit inside five
     * opens: 科教编辑器, 科教编辑器应用实例, 数学应用实例, 绘制函数图像 and 绘制三角函数图像.
     */
    public static final char childClose = ']';
    /**
     * Every operand is a string literal or one of the char constants above, so the whole
     * concatenation is a compile-time constant. Classes that read it get a copy inlined at compile
     * time and must be recompiled to see edits. The source indentation and blank lines lie outside
     * the literals and add nothing to the string. Spaces inside a literal, such as in "示例套件 的独特功能"
     * or the trailing space in "关于示例套件 帮助系统", are part of the title. Each chain starts with a
     * string literal on the left, and + is left-associative, so each marker is appended as text.
     * If two markers were added before any string, for example childClose + childClose, they would
     * be summed as numbers (93 + 93 = 186) instead. Titles are not unique: 设置幻灯片背景, 自动套用格式 and
     * 放映幻灯片 each name a group and also its own first leaf. 编辑幻灯片 is both a top-level group and a
     * leaf under 使用快捷键. So only a topic's position in the tree, not its text alone, identifies it.
     */
    public static final String menuText =
            "示例公司最终用户许可协议" + entrySeparator +
                    "隐私声明" + entrySeparator +
                    "关于示例套件 帮助系统" + entrySeparator +
                    "示例套件 的独特功能" + entrySeparator +

                    "简报制作的基本概念" + entrySeparator +
                    "关于简报视图" + entrySeparator +
                    "成功演示的几大要点" + entrySeparator +
                    "将幻灯片输出为视频文件" + entrySeparator +
                    "显示或隐藏大纲或幻灯片选项卡" + entrySeparator +

                    "编辑幻灯片" + childOpen +
                        "编辑文本" + childOpen +
                            "关于占位符" + entrySeparator +
                            "在幻灯片中添加文本" + entrySeparator +
                            "选中幻灯片中的文本" + entrySeparator +
                            "清除幻灯片中的文本或对象" + entrySeparator +
                            "拆分正文文本并自动创建一个新幻灯片" + entrySeparator +
                        childClose +
                        "编辑幻灯片对象" + childOpen +
                            "添加幻灯片" + entrySeparator +
                            "复制指定的幻灯片" + entrySeparator +
                            "插入其他文件中的幻灯片" + entrySeparator +
                            "改变幻灯片顺序" + entrySeparator +
                            "显示或隐藏幻灯片" + entrySeparator +
                            "删除幻灯片" + entrySeparator +
                            "放大或缩小幻灯片" + entrySeparator +
                                childClose +
                        "查找与替换" + childOpen +
                            "查找简报中的文本" + entrySeparator +
                            "查找并替换简报中的文本" + entrySeparator +
                            "查找指定的幻灯片" + entrySeparator +
                        childClose +

                        "编辑备注" + childOpen +
                            "关于备注" + entrySeparator +
                            "在幻灯片放映前添加备注" + entrySeparator +
                            "在放映幻灯片时浏览或编辑备注" + entrySeparator +
                            "在备注中添加图形对象" + entrySeparator +
                            "更改备注页" + entrySeparator +
                        childClose +

                        "编辑批注" + childOpen +
                            "在幻灯片中插入批注" + entrySeparator +
                            "编辑幻灯片中的批注" + entrySeparator +
                            "删除幻灯片中的批注" + entrySeparator +
                        childClose +

                    childClose +

                    "设置幻灯片格式" + childOpen +
                        "使用配色方案" + childOpen +
                            "关于配色方案" + entrySeparator +
                            "应用预设的配色方案" + entrySeparator +
                            "自定义配色方案" + entrySeparator +
                            "修改配色方案" + entrySeparator +
                            "删除配色方案" + entrySeparator +
                        childClose +
                        "设置幻灯片背景" + childOpen +
                            "设置幻灯片背景" + entrySeparator +
                            "隐藏母版的背景图形" + entrySeparator +
                        childClose +

                        "应用设计模板" + childOpen +
                            "关于设计模板" + entrySeparator +
                            "应用幻灯片设计模板" + entrySeparator +
                            "移除幻灯片设计模板" + entrySeparator +
                        childClose +
                        "幻灯片版式" + childOpen +
                            "关于幻灯片版式" + entrySeparator +
                            "应用幻灯片版式" + entrySeparator +
                            "将幻灯片版式设置为空白版式" + entrySeparator +
                            "将幻灯片上的文字设为竖排文字" + entrySeparator +
                        childClose +

                        "网格线和参考线" + childOpen +
                            "关于网格线和参考线" + entrySeparator +
                            "显示或隐藏网格线和参考线" + entrySeparator +
                            "设置网格线间距" + entrySeparator +
                            "设置参考线" + entrySeparator +
                        childClose +

                        "添加页眉或页脚" + childOpen +
                            "关于简报的页眉和页脚" + entrySeparator +
                            "为幻灯片添加页脚" + entrySeparator +
                            "为备注页和讲义添加页眉和页脚" + entrySeparator +
                            "设置页眉或页脚的格式" + entrySeparator +
                            "删除幻灯片的页脚" + entrySeparator +
                            "删除备注页和讲义的页眉页脚" + entrySeparator +
                        childClose +


                    childClose +

                    "修饰字符" + childOpen +
                        "关于修饰字符" + entrySeparator +
                        "改变字体大小" + entrySeparator +
                        "改变文本的颜色" + entrySeparator +
                        "为文本设置加粗、倾斜和加粗倾斜格式" + entrySeparator +
                        "应用删除线格式" + entrySeparator +
                        "为文本添加或取消下划线" + entrySeparator +
                        "为文本添加着重号" + entrySeparator +
                        "更改字母大小写" + entrySeparator +
                        "在半角和全角字符之间切换" + entrySeparator +
                        "将文字设为上标或下标" + entrySeparator +
                        "复制文本格式" + entrySeparator +
                        "清除文本格式" + entrySeparator +
                        "提升和降低文本" + entrySeparator +
                        "调整文字之间的水平间距" + entrySeparator +
                    childClose +

                    "使用文本和语言工具" + childOpen +
                        "使用词典查询单词" + entrySeparator +
                        "简繁体中文相互转换" + entrySeparator +
                        "插入编号" + entrySeparator +
                        "插入当前日期或时间" + entrySeparator +
                        "插入符号和特殊字符" + childOpen +
                            "关于符号和特殊字符" + entrySeparator +
                            "插入符号" + entrySeparator +
                            "插入特殊符号" + entrySeparator +
                            "插入特殊字符" + entrySeparator +
                            "输入符号“√”和“×”" + entrySeparator +
                            "为符号或特殊字符指定快捷键" + entrySeparator +
                        childClose +

                        "拼写检查" + childOpen +
                            "关于拼写检查" + entrySeparator +
                            "总提出更正建议" + entrySeparator +
                            "标识或忽略拼写检查的几种特定形式" + entrySeparator +
                            "创建或添加自定义词典" + entrySeparator +
                            "在自定义词典中添加或删除单词" + entrySeparator +
                            "处理单词的拼写错误" + entrySeparator +
                            "重新检查忽略拼写错误的单词" + entrySeparator +
                        childClose +

                        "自动文集" + childOpen +
                            "关于自动文集" + entrySeparator +
                            "插入自动文集词条" + entrySeparator +
                            "创建自动文集词条" + entrySeparator +
                            "打开或关闭显示自动文集词条功能" + entrySeparator +
                            "删除自动文集词条" + entrySeparator +
                        childClose +

                        "自动更正" + childOpen +
                            "关于自动更正" + entrySeparator +
                            "设置自动更正选项" + entrySeparator +
                            "避免自动更正特定的大写和拼写错误" + entrySeparator +
                            "更改自动更正词条的内容" + entrySeparator +
                            "添加自动更正词条" + entrySeparator +
                            "删除自动更正词条" + entrySeparator +
                        childClose +

                        "自动套用格式" + childOpen +
                            "关于自动套用格式" + entrySeparator +
                            "自动套用格式" + entrySeparator +
                            "自动将连字符替换为破折号" + entrySeparator +
                            "自动将直引号改为弯引号" + entrySeparator +
                            "打开或关闭自动格式设置" + entrySeparator +
                        childClose +
                    childClose +

                    "使用超链接" + childOpen +
                        "复制数据并粘贴为超链接" + entrySeparator +
                        "创建指向已有文件或网页的超链接" + entrySeparator +
                        "创建指向新建文件的超链接" + entrySeparator +
                        "创建指向电子邮件地址的超链接" + entrySeparator +
                        "打开或关闭自动超链接功能" + entrySeparator +
                        "取消单个内容转换为超链接" + entrySeparator +
                        "选中超链接" + entrySeparator +
                        "设置超链接屏幕提示文字" + entrySeparator +
                        "更改超链接的显示文字" + entrySeparator +
                        "更改超链接的目标位置" + entrySeparator +
                        "复制或移动超链接" + entrySeparator +
                        "删除超链接" + entrySeparator +
                    childClose +

                    "插入条码" + childOpen +
                        "关于条码" + entrySeparator +
                        "插入四一七条码" + entrySeparator +
                        "插入公文二维条码" + entrySeparator +
                        "设置公文二维条码信息" + entrySeparator +
                        "将条码保存为图片文件" + entrySeparator +
                    childClose +

                    "设置简报效果" + childOpen +
                        "设置动画效果" + childOpen +
                            "关于动画方案" + entrySeparator +
                            "应用预设的动画方案" + entrySeparator +
                            "关于自定义动画" + entrySeparator +
                            "调整幻灯片中对象或文本的动画顺序" + entrySeparator +
                            "自动或通过鼠标单击播放动画" + entrySeparator +
                            "应用自定义动画效果" + entrySeparator +
                            "为动画添加声音效果" + entrySeparator +
                            "设置动画播放时文本的出现方式" + entrySeparator +
                            "循环播放动画" + entrySeparator +
                            "设置动画播放后对象或文本的状态" + entrySeparator +
                            "添加动作路径" + entrySeparator +
                            "更改动作路径" + entrySeparator +
                            "删除动画效果" + entrySeparator +
                        childClose +

                        "设置多媒体动画效果" + childOpen +
                            "放映幻灯片时循环播放电影或声音" + entrySeparator +
                            "电影播放结束后返回到起始画面" + entrySeparator +
                        childClose +

                        "使用动作按钮" + childOpen +
                            "关于动作按钮" + entrySeparator +
                            "插入动作按钮" + entrySeparator +
                            "在幻灯片放映过程中跳转到指定位置" + entrySeparator +
                            "在幻灯片放映过程中运行宏" + entrySeparator +
                            "在幻灯片放映过程中运行其他程序" + entrySeparator +
                            "用声音或高亮显示强调链接" + entrySeparator +
                        childClose +
                    childClose +

                    "幻灯片母版" + childOpen +
                        "关于幻灯片母版" + entrySeparator +
                        "关于标题母版" + entrySeparator +
                        "关于讲义母版" + entrySeparator +
                        "关于备注母版" + entrySeparator +
                        "切换至简报的各种母版或视图" + entrySeparator +
                        "更改母版的版式" + entrySeparator +
                        "删除或恢复母版中的占位符" + entrySeparator +
                        "为简报中的所有幻灯片插入相同对象" + entrySeparator +
                        "插入幻灯片母版或标题母版" + entrySeparator +
                        "重命名幻灯片母版或标题母版" + entrySeparator +
                        "保护幻灯片母版或标题母版" + entrySeparator +
                        "删除幻灯片母版或标题母版" + entrySeparator +
                    childClose +

                    "设置放映方式" + childOpen +
                        "放映幻灯片的两种方式" + entrySeparator +
                        "设置放映幻灯片时右击鼠标是否弹出菜单" + entrySeparator +
                        "显示或隐藏放映幻灯片时左下角的弹出式菜单按钮" + entrySeparator +
                        "在幻灯片放映结束时以黑色幻灯片结尾" + entrySeparator +
                        "定义播放类型" + childOpen +
                            "播放当前简报中的部分幻灯片" + entrySeparator +
                            "自动循环播放幻灯片" + entrySeparator +
                            "循环播放幻灯片直至按 Esc 键才停止" + entrySeparator +
                            "设置手动或自动换片方式" + entrySeparator +
                            "在放映幻灯片时不播放已录制的旁白" + entrySeparator +
                            "在放映幻灯片时不播放已设置的动画" + entrySeparator +
                            "在放映幻灯片时使用绘图笔" + entrySeparator +
                            "设置绘图笔的颜色" + entrySeparator +
                        childClose +

                    "幻灯片切换" + childOpen +
                        "关于幻灯片切换" + entrySeparator +
                        "预演时设置幻灯片的播放时间" + entrySeparator +
                        "添加幻灯片的切换效果" + entrySeparator +
                        "设置幻灯片的换片方式" + entrySeparator +
                        "调整幻灯片自动切换所间隔的时间" + entrySeparator +
                        "在排练时自动记录幻灯片播放时间" + entrySeparator +
                    childClose +

                    "自定义放映" + childOpen +
                        "关于自定义放映" + entrySeparator +
                        "创建自定义放映" + entrySeparator +
                        "复制自定义放映" + entrySeparator +
                        "添加或删除自定义放映中的幻灯片" + entrySeparator +
                        "调整自定义放映中幻灯片的播放顺序" + entrySeparator +
                        "放映简报中的自定义放映" + entrySeparator +
                        "删除自定义放映" + entrySeparator +
                    childClose +

                    "插入旁白" + childOpen +
                        "关于录制旁白" + entrySeparator +
                        "录制旁白" + entrySeparator +
                        "删除旁白" + entrySeparator +
                    childClose +
                childClose +

                "放映幻灯片" + childOpen +
                    "放映幻灯片" + entrySeparator +
                    "切换至下一张幻灯片" + entrySeparator +
                    "后退到前一张幻灯片" + entrySeparator +
                    "在放映幻灯片时定位到其他幻灯片" + entrySeparator +
                    "在放映幻灯片时显示或隐藏指针" + entrySeparator +
                    "在放映幻灯片时查看放映时间" + entrySeparator +
                    "放映幻灯片时连续标记幻灯片" + entrySeparator +
                    "放映幻灯片时清除绘图笔标记" + entrySeparator +
                    "将桌面扩展到另一个监视器上" + entrySeparator +
                    "在两个监视器上同步放映幻灯片" + entrySeparator +
                childClose +

                "打印简报" + childOpen +
                    "打印简报中指定的幻灯片" + entrySeparator +
                    "打印隐藏的幻灯片" + entrySeparator +
                    "打印自定义放映中的幻灯片" + entrySeparator +
                    "打印时添加幻灯片外框" + entrySeparator +
                    "打印幻灯片及其备注" + entrySeparator +
                    "打印讲义" + entrySeparator +
                    "打印简报的大纲" + entrySeparator +
                    "以彩色、黑白或灰度方式打印简报" + entrySeparator +
                    "设置要打印的幻灯片大小" + entrySeparator +
                    "更改幻灯片的起始编号" + entrySeparator +
                childClose +

                "使用图形对象" + childOpen +
                    "自选图形" + childOpen +
                        "插入自选图形" + entrySeparator +
                        "绘制直线" + entrySeparator +
                        "绘制圆和正方形" + entrySeparator +
                        "关于绘制曲线、不规则曲线和自由曲线" + entrySeparator +
                        "绘制曲线" + entrySeparator +
                        "绘制不规则曲线" + entrySeparator +
                        "绘制自由曲线" + entrySeparator +
                        "更改曲线、不规则曲线或自由曲线的形状" + entrySeparator +
                        "添加或移动连接线" + entrySeparator +
                        "添加或删除箭头" + entrySeparator +
                        "更改线条或连接线的线型" + entrySeparator +
                        "更改线条或连接线的颜色" + entrySeparator +
                        "更改连接线的路径" + entrySeparator +
                        "改变自选图形的形状" + entrySeparator +
                        "在自选图形内添加文本" + entrySeparator +
                        "设置自选图形的默认效果" + entrySeparator +
                        "关于吸附点" + entrySeparator +
                        "添加吸附点" + entrySeparator +
                        "显示吸附点" + entrySeparator +
                        "删除吸附点" + entrySeparator +
                    childClose +

                    "文本框" + childOpen +
                        "关于文本框" + entrySeparator +
                        "插入文本框" + entrySeparator +
                        "更改图形对象中的文字方向" + entrySeparator +
                        "调整自选图形或文本框中文本的边距" + entrySeparator +
                        "调整文本框的大小使其适应文本" + entrySeparator +
                        "随文本框一起旋转文本框内的文字" + entrySeparator +
                    childClose +

                    "艺术字" + childOpen +
                        "插入艺术字" + entrySeparator +
                        "改变艺术字风格" + entrySeparator +
                        "改变艺术字形状" + entrySeparator +
                        "垂直排列艺术字" + entrySeparator +
                    childClose +

                    "组织结构图" + childOpen +
                        "关于组织结构图" + entrySeparator +
                        "创建组织结构图" + entrySeparator +
                        "更改组织结构图的版式" + entrySeparator +
                        "删除组织结构图中的图形" + entrySeparator +
                    childClose +

                    "图片" + childOpen +
                        "插入图片" + entrySeparator +
                        "设置图片的颜色、亮度及对比度" + entrySeparator +
                        "裁剪图片" + entrySeparator +
                        "压缩图片" + entrySeparator +
                        "设置图片效果" + entrySeparator +
                        "恢复图片的初始设置" + entrySeparator +
                        "插入剪贴画" + entrySeparator +
                        "重命名剪辑或剪辑类别" + entrySeparator +
                        "将图片或声音添加到剪辑库" + entrySeparator +
                        "添加剪辑类别" + entrySeparator +
                        "删除剪贴画或剪贴画类别" + entrySeparator +
                    childClose +

                    "组合、叠放图形对象" + childOpen +
                        "关于组合图形对象" + entrySeparator +
                        "组合图形对象" + entrySeparator +
                        "取消图形对象的组合" + entrySeparator +
                        "关于叠放图形对象" + entrySeparator +
                        "将图形对象置于顶层" + entrySeparator +
                        "将图形对象置于底层" + entrySeparator +
                        "将图形对象上移一层" + entrySeparator +
                        "将图形对象下移一层" + entrySeparator +
                    childClose +

                    "设置边框和填充效果" + childOpen +
                        "为图形对象添加边框" + entrySeparator +
                        "删除图形对象的边框" + entrySeparator +
                        "为图形对象添加填充色或填充效果" + entrySeparator +
                        "清除填充色或填充效果" + entrySeparator +
                    childClose +

                    "设置阴影和三维效果" + childOpen +
                        "为图形对象添加阴影" + entrySeparator +
                        "设置图形对象的发光及柔化边缘效果" + entrySeparator +
                        "设置图形对象的映像效果" + entrySeparator +
                        "设置图形对象的阴影样式及效果" + entrySeparator +
                        "改变图形对象阴影的偏移方向" + entrySeparator +
                        "改变图形对象的阴影颜色" + entrySeparator +
                        "删除图形对象的阴影" + entrySeparator +
                        "为图形对象设置三维效果" + entrySeparator +
                        "改变图形对象的三维效果颜色" + entrySeparator +
                        "调整图形对象的三维效果" + entrySeparator +
                        "删除图形对象的三维效果" + entrySeparator +
                    childClose +

                    "处理图形对象" + childOpen +
                        "处理图形对象的工具" + entrySeparator +
                        "选中图形对象" + entrySeparator +
                        "改变图形对象的大小" + entrySeparator +
                        "调整图形对象的形状" + entrySeparator +
                        "旋转图形对象" + entrySeparator +
                        "移动图形对象" + entrySeparator +
                        "翻转图形对象" + entrySeparator +
                        "对齐图形对象" + entrySeparator +
                        "等距离排列图形对象" + entrySeparator +
                        "为图形对象设置可选文字" + entrySeparator +
                        "删除图形对象" + entrySeparator +
                    childClose +
                childClose +

                "使用嵌入对象与插件" + childOpen +
                    "关于嵌入对象" + entrySeparator +
                    "新建嵌入对象" + entrySeparator +
                    "将文件作为嵌入对象" + entrySeparator +
                    "编辑嵌入对象" + entrySeparator +
                    "将 Microsoft Office 嵌入对象转换为示例套件 对象" + entrySeparator +
                    "删除嵌入对象" + entrySeparator +
                    "使用插件" + childOpen +
                        "使用示例插件" + entrySeparator +
                    childClose +
                childClose +

                "使用多媒体" + childOpen +
                    "关于多媒体处理" + entrySeparator +
                    "插入声音" + entrySeparator +
                    "插入影片或 Flash" + entrySeparator +
                    "播放声音、影片或 Flash" + entrySeparator +
                    "录制声音" + entrySeparator +
                    "在幻灯片中插入 CD 音乐" + entrySeparator +
                    "更改保存多媒体文件的默认大小" + entrySeparator +
                childClose +

                "联机会议" + childOpen +
                    "邀请他人参加联机会议" + entrySeparator +
                    "接受联机会议的邀请" + entrySeparator +
                    "在会议室中发送谈话内容" + entrySeparator +
                    "限制同时参加联机会议的人数" + entrySeparator +
                    "删除联机会议中的参与者" + entrySeparator +
                    "结束联机会议" + entrySeparator +
                childClose +

                "科教编辑器" + childOpen +
                    "科教编辑器简介" + entrySeparator +
                    "关于科教面板" + entrySeparator +

                    "科教编辑器应用实例" + childOpen +
                        "数学应用实例" + childOpen +
                            "创建纯字符式子" + entrySeparator +
                            "编写简单的数学公式" + entrySeparator +
                            "绘制几何图形" + entrySeparator +
                            "绘制函数图像" + childOpen +
                                "绘制一次函数图像" + entrySeparator +
                                "绘制三角函数图像" + childOpen +
                                    "绘制正弦函数图像" + entrySeparator +
                                    "绘制余弦函数图像" + entrySeparator +
                                    "绘制正切函数图像" + entrySeparator +
                                    "绘制余切函数图像" + entrySeparator +
                                    "绘制反正弦函数图像" + entrySeparator +
                                    "绘制反余弦函数图像" + entrySeparator +
                                    "绘制反正切函数图像" + entrySeparator +
                                    "绘制反余切函数图像" + entrySeparator +
                                childClose +
                                "绘制圆锥曲线" + childOpen +
                                    "绘制双曲线" + entrySeparator +
                                    "绘制抛物线" + entrySeparator +
                                    "绘制椭圆" + entrySeparator +
                                childClose +
                                "绘制对数函数图像" + entrySeparator +
                                "绘制指数函数图像" + entrySeparator +
                                "绘制极坐标曲线" + entrySeparator +
                                "绘制参数方程曲线" + entrySeparator +
                                "绘制自定义函数曲线" + entrySeparator +
                            childClose +
                        childClose +

                        "物理应用实例" + childOpen +
                            "绘制电路图" + entrySeparator +
                            "绘制力学图" + entrySeparator +
                            "绘制弹簧振子" + entrySeparator +
                            "绘制物理实验装置图" + entrySeparator +
                        childClose +
                        "化学应用实例" + childOpen +
                            "绘制原子结构图" + entrySeparator +
                            "绘制电子式" + entrySeparator +
                            "绘制分子式" + entrySeparator +
                            "绘制化学方程式" + entrySeparator +
                            "绘制化学实验装置图" + entrySeparator +
                        childClose +
                        "生物应用实例" + childOpen +
                            "绘制生物细胞" + entrySeparator +
                        childClose +
                        "地理应用实例" + childOpen +
                            "绘制地球公转示意图" + entrySeparator +
                        childClose +
                        "语言及流程图实例" + childOpen +
                            "插入汉语拼音" + entrySeparator +
                            "绘制流程图" + entrySeparator +
                        childClose +
                    childClose +

                    "基本操作及格式化" +
                    childOpen +
                        "科教编辑框中式子的编辑操作" + entrySeparator +
                        "科教编辑框中的格式操作" + entrySeparator +
                        "使用连接线" + entrySeparator +
                        "选中并移动元器件" + entrySeparator +
                        "组合多个元器件后调整大小并进行旋转" + entrySeparator +
                        "调整元器件中液体的高度和颜色" + entrySeparator +
                        "改变导管内径" + entrySeparator +
                        "设置式子和元器件图与文字的混排" + entrySeparator +
                        "绘制实验装置图" + entrySeparator +
                        "设置坐标轴的格式" + entrySeparator +
                    childClose +

                    "自定义操作" +
                    childOpen +
                        "自定义素材夹" + entrySeparator +
                        "自定义素材文件" + entrySeparator +
                        "导入和导出素材文件" + entrySeparator +
                        "自定义素材" + entrySeparator +
                        "自定义素材快捷键" + entrySeparator +
                        "改变素材的显示方式" + entrySeparator +
                        "移动或复制素材" + entrySeparator +
                    childClose +
                childClose +

                "使用快捷键" + childOpen +
                    "在文档窗口间切换" + entrySeparator +
                    "常用快捷键" + entrySeparator +
                    "功能键及按键组合" + entrySeparator +
                    "使用菜单和工具栏" + entrySeparator +
                    "在对话框中移动" + entrySeparator +
                    "使用打开和另存为对话框" + entrySeparator +
                    "在科教编辑框中使用快捷键" + entrySeparator +
                    "打印和预览文档" + entrySeparator +
                    "使用帮助窗口" + entrySeparator +
                    "编辑幻灯片" + entrySeparator +
                    "选中文本和对象" + entrySeparator +
                    "删除或复制文本和对象" + entrySeparator +
                    "在文本内移动" + entrySeparator + 
                    "字符和段落格式" + entrySeparator +
                    "在面板间切换" + entrySeparator +
                    "处理简报大纲" + entrySeparator +
                    "播放幻灯片" + entrySeparator +
                childClose +
            childClose;
}
