/*
 * Holds the help system's topic tree as one flat string, along with the three marker characters
 * that give that string its structure. The marker chars are spliced between topic names while
 * menuTree is built, so the nesting exists only as the position of those characters in the text.
 * All four members are implicitly public static final constants of the interface. menuTree is also
 * a compile-time constant, because every operand is a literal or a constant char, so the compiler
 * copies its text into any class that reads it, and such classes must be rebuilt after an edit
 * here.
 */
package app.help;

/**
 * <p>
 * 树形菜单结构图帮助文本将使用以下语法:
 * 
 * <code>
 *  <li>使用<b>分号</b>结束每个节点，例如 A;B;C; 代表同级的三个节点 A，B，C
 *  <li>节点后紧跟<b>左中括号</b>开始列出该节点的子目录，<b>右中括号</b>结束，例如 A[B;C;D;] 代表 A 的子目录是 B，C，D
 * </code>
 * 
 * </p>
 */
public interface MenuSyntax {

	/**
	 * Ends a leaf topic: each leaf in menuTree is its name followed by this character, so "关于占位符"
	 * + separatorChar gives "关于占位符;". A topic that has children gets no separator after it. Its
	 * child list ends with closeChar, and the next sibling's name starts straight after, as in
	 * "...新幻灯片;]编辑幻灯片对象[". No topic name may contain this character, because it would be read as
	 * the end of a node. Being a char, it is joined as text only because a String operand comes
	 * earlier in the expression.
	 */
	char separatorChar = ';';
	/**
	 * Starts a child list and is appended directly to the parent's name, with no separator between
	 * them. For example, "编辑文本" + openChar + "关于占位符" + separatorChar yields "编辑文本[关于占位符;", which
	 * makes 关于占位符 the first child of 编辑文本. Lists nest several levels deep. 科教编辑器 contains
	 * 科教编辑器应用实例, which contains 数学应用实例, then 绘制函数图像, then 绘制三角函数图像, so an entry such as 绘制正弦函数图像
	 * sits inside five open brackets. No topic name may contain this character.
	 */
	char openChar = '[';
	/**
	 * Ends the current child list and returns to the parent's level; it always follows the last
	 * child's separatorChar. Two in a row close two levels. After "删除幻灯片中的批注;" the pair "]]"
	 * closes both 编辑批注 and 编辑幻灯片, and "设置幻灯片格式" then begins back at the top level. A name that
	 * contained this character would close a list early and shift every later topic up a level.
	 */
	char closeChar = ']';
	String menuTree = "" +
			"示例软件最终用户许可协议" + separatorChar +
			"隐私声明" + separatorChar +
			"关于示例办公 帮助系统" + separatorChar +
			"示例办公 的独特功能" + separatorChar +
			"简报制作的基本概念" + separatorChar +
			"关于简报视图" + separatorChar +
			"成功演示的几大要点" + separatorChar +
			"将幻灯片输出为视频文件" + separatorChar +
			"显示或隐藏大纲或幻灯片选项卡" + separatorChar +

			/** 编辑幻灯片 */
			"编辑幻灯片" + openChar +

			/** 编辑文本 */
			"编辑文本" + openChar +
			"关于占位符" + separatorChar +
			"在幻灯片中添加文本" + separatorChar +
			"选中幻灯片中的文本" + separatorChar +
			"清除幻灯片中的文本或对象" + separatorChar +
			"拆分正文文本并自动创建一个新幻灯片" + separatorChar +
			closeChar +

			/** 编辑幻灯片对象 */
			"编辑幻灯片对象" + openChar +
			"添加幻灯片" + separatorChar +
			"复制指定的幻灯片" + separatorChar +
			"插入其他文件中的幻灯片" + separatorChar +
			"改变幻灯片顺序" + separatorChar +
			"显示或隐藏幻灯片" + separatorChar +
			"删除幻灯片" + separatorChar +
			"放大或缩小幻灯片" + separatorChar +
			closeChar +

			/** 查找与替换 */
			"查找与替换" + openChar +
			"查找简报中的文本" + separatorChar +
			"查找并替换简报中的文本" + separatorChar +
			"查找指定的幻灯片" + separatorChar +
			closeChar +

			/** 编辑备注 */
			"编辑备注" + openChar +
			"关于备注" + separatorChar +
			"在幻灯片放映前添加备注" + separatorChar +
			"在放映幻灯片时浏览或编辑备注" + separatorChar +
			"在备注中添加图形对象" + separatorChar +
			"更改备注页" + separatorChar +
			closeChar +

			/** 编辑批注 */
			"编辑批注" + openChar +
			"在幻灯片中插入批注" + separatorChar +
			"编辑幻灯片中的批注" + separatorChar +
			"删除幻灯片中的批注" + separatorChar +
			closeChar +
			closeChar +

			/** 设置幻灯片格式 */
			"设置幻灯片格式" + openChar +
			/** 使用配色方案 */
			"使用配色方案" + openChar +
			"关于配色方案" + separatorChar +
			"应用预设的配色方案" + separatorChar +
			"自定义配色方案" + separatorChar +
			"修改配色方案" + separatorChar +
			"删除配色方案" + separatorChar +
			closeChar +
			/** 设置幻灯片背景 */
			"设置幻灯片背景" + openChar +
			"设置幻灯片背景" + separatorChar +
			"隐藏母版的背景图形" + separatorChar +
			closeChar +
			/** 应用设计模板 */
			"应用设计模板" + openChar +
			"关于设计模板" + separatorChar +
			"应用幻灯片设计模板" + separatorChar +
			"移除幻灯片设计模板" + separatorChar +
			closeChar +
			/** 幻灯片版式 */
			"幻灯片版式" + openChar +
			"关于幻灯片版式" + separatorChar +
			"应用幻灯片版式" + separatorChar +
			"将幻灯片版式设置为空白版式" + separatorChar +
			"将幻灯片上的文字设为竖排文字" + separatorChar +
			closeChar +
			/** 网格线和参考线 */
			"网格线和参考线" + openChar +
			"关于网格线和参考线" + separatorChar +
			"显示或隐藏网格线和参考线" + separatorChar +
			"设置网格线间距" + separatorChar +
			"设置参考线" + separatorChar +
			closeChar +

			/** 添加页眉或页脚 */
			"添加页眉或页脚" + openChar +
			"关于简报的页眉和页脚" + separatorChar +
			"为幻灯片添加页脚" + separatorChar +
			"为备注页和讲义添加页眉和页脚" + separatorChar +
			"设置页眉或页脚的格式" + separatorChar +
			"删除幻灯片的页脚" + separatorChar +
			"删除备注页和讲义的页眉页脚" + separatorChar +
			closeChar +
			closeChar +

			/** 修饰字符 */
			"修饰字符" + openChar +
			"关于修饰字符" + separatorChar +
			"改变字体大小" + separatorChar +
			"改变文本的颜色" + separatorChar +
			"为文本设置加粗、倾斜和加粗倾斜格式" + separatorChar +
			"应用删除线格式" + separatorChar +
			"为文本添加或取消下划线" + separatorChar +
			"为文本添加着重号" + separatorChar +
			"更改字母大小写" + separatorChar +
			"在半角和全角字符之间切换" + separatorChar +
			"将文字设为上标或下标" + separatorChar +
			"复制文本格式" + separatorChar +
			"清除文本格式" + separatorChar +
			"提升和降低文本" + separatorChar +
			"调整文字之间的水平间距" + separatorChar +
			closeChar +

			/** 使用文本和语言工具 */
			"使用文本和语言工具" + openChar +
			"使用词典查询单词" + separatorChar +
			"简繁体中文相互转换" + separatorChar +
			"插入编号" + separatorChar +
			"插入当前日期或时间" + separatorChar +
			/** 插入符号和特殊字符 */
			"插入符号和特殊字符" + openChar +
			"关于符号和特殊字符" + separatorChar +
			"插入符号" + separatorChar +
			"插入特殊符号" + separatorChar +
			"插入特殊字符" + separatorChar +
			"输入符号“√”和“×”" + separatorChar +
			"为符号或特殊字符指定快捷键" + separatorChar +
			closeChar +
			/** 拼写检查 */
			"拼写检查" + openChar +
			"关于拼写检查" + separatorChar +
			"总提出更正建议" + separatorChar +
			"标识或忽略拼写检查的几种特定形式" + separatorChar +
			"创建或添加自定义词典" + separatorChar +
			"在自定义词典中添加或删除单词" + separatorChar +
			"处理单词的拼写错误" + separatorChar +
			"重新检查忽略拼写错误的单词" + separatorChar +
			closeChar +
			/** 自动文集 */
			"自动文集" + openChar +
			"关于自动文集" + separatorChar +
			"插入自动文集词条" + separatorChar +
			"创建自动文集词条" + separatorChar +
			"打开或关闭显示自动文集词条功能" + separatorChar +
			"删除自动文集词条" + separatorChar +
			closeChar +
			/** 自动更正 */
			"自动更正" + openChar +
			"关于自动更正" + separatorChar +
			"设置自动更正选项" + separatorChar +
			"避免自动更正特定的大写和拼写错误" + separatorChar +
			"更改自动更正词条的内容" + separatorChar +
			"添加自动更正词条" + separatorChar +
			"删除自动更正词条" + separatorChar +
			closeChar +
			/** 自动套用格式 */
			"自动套用格式" + openChar +
			"关于自动套用格式" + separatorChar +
			"自动套用格式" + separatorChar +
			"自动将连字符替换为破折号" + separatorChar +
			"自动将直引号改为弯引号" + separatorChar +
			"打开或关闭自动格式设置" + separatorChar +
			closeChar +
			closeChar +
			/** 使用超链接 */
			"使用超链接" + openChar +
			"复制数据并粘贴为超链接" + separatorChar +
			"创建指向已有文件或网页的超链接" + separatorChar +
			"创建指向新建文件的超链接" + separatorChar +
			"创建指向电子邮件地址的超链接" + separatorChar +
			"打开或关闭自动超链接功能" + separatorChar +
			"取消单个内容转换为超链接" + separatorChar +
			"选中超链接" + separatorChar +
			"设置超链接屏幕提示文字" + separatorChar +
			"更改超链接的显示文字" + separatorChar +
			"更改超链接的目标位置" + separatorChar +
			"复制或移动超链接" + separatorChar +
			"删除超链接" + separatorChar +
			closeChar +
			/** 插入条码 */
			"插入条码" + openChar +
			"关于条码" + separatorChar +
			"插入四一七条码" + separatorChar +
			"插入公文二维条码" + separatorChar +
			"设置公文二维条码信息" + separatorChar +
			"将条码保存为图片文件" + separatorChar +
			closeChar +
			/** 设置简报效果 */
			"设置简报效果" + openChar +
			/** 设置动画效果 */
			"设置动画效果" + openChar +
			"关于动画方案" + separatorChar +
			"应用预设的动画方案" + separatorChar +
			"关于自定义动画" + separatorChar +
			"调整幻灯片中对象或文本的动画顺序" + separatorChar +
			"自动或通过鼠标单击播放动画" + separatorChar +
			"应用自定义动画效果" + separatorChar +
			"为动画添加声音效果" + separatorChar +
			"设置动画播放时文本的出现方式" + separatorChar +
			"循环播放动画" + separatorChar +
			"设置动画播放后对象或文本的状态" + separatorChar +
			"添加动作路径" + separatorChar +
			"更改动作路径" + separatorChar +
			"删除动画效果" + separatorChar +
			closeChar +
			/** 设置多媒体动画效果 */
			"设置多媒体动画效果" + openChar +
			"放映幻灯片时循环播放电影或声音" + separatorChar +
			"电影播放结束后返回到起始画面" + separatorChar +
			closeChar +
			/** 使用动作按钮 */
			"使用动作按钮" + openChar +
			"关于动作按钮" + separatorChar +
			"插入动作按钮" + separatorChar +
			"在幻灯片放映过程中跳转到指定位置" + separatorChar +
			"在幻灯片放映过程中运行宏" + separatorChar +
			"在幻灯片放映过程中运行其他程序" + separatorChar +
			"用声音或高亮显示强调链接" + separatorChar +
			closeChar +
			closeChar +
			/** 幻灯片母版 */
			"幻灯片母版" + openChar +
			"关于幻灯片母版" + separatorChar +
			"关于标题母版" + separatorChar +
			"关于讲义母版" + separatorChar +
			"关于备注母版" + separatorChar +
			"切换至简报的各种母版或视图" + separatorChar +
			"更改母版的版式" + separatorChar +
			"删除或恢复母版中的占位符" + separatorChar +
			"为简报中的所有幻灯片插入相同对象" + separatorChar +
			"插入幻灯片母版或标题母版" + separatorChar +
			"重命名幻灯片母版或标题母版" + separatorChar +
			"保护幻灯片母版或标题母版" + separatorChar +
			"删除幻灯片母版或标题母版" + separatorChar +
			closeChar +
			/** 设置放映方式 */
			"设置放映方式" + openChar +
			"放映幻灯片的两种方式" + separatorChar +
			"设置放映幻灯片时右击鼠标是否弹出菜单" + separatorChar +
			"显示或隐藏放映幻灯片时左下角的弹出式菜单按钮" + separatorChar +
			"在幻灯片放映结束时以黑色幻灯片结尾" + separatorChar +
			/** 定义播放类型 */
			"定义播放类型" + openChar +
			"播放当前简报中的部分幻灯片" + separatorChar +
			"自动循环播放幻灯片" + separatorChar +
			"循环播放幻灯片直至按 Esc 键才停止" + separatorChar +
			"设置手动或自动换片方式" + separatorChar +
			"在放映幻灯片时不播放已录制的旁白" + separatorChar +
			"在放映幻灯片时不播放已设置的动画" + separatorChar +
			"在放映幻灯片时使用绘图笔" + separatorChar +
			"设置绘图笔的颜色" + separatorChar +
			closeChar +
			/** 幻灯片切换 */
			"幻灯片切换" + openChar +
			"关于幻灯片切换" + separatorChar +
			"预演时设置幻灯片的播放时间" + separatorChar +
			"添加幻灯片的切换效果" + separatorChar +
			"设置幻灯片的换片方式" + separatorChar +
			"调整幻灯片自动切换所间隔的时间" + separatorChar +
			"在排练时自动记录幻灯片播放时间" + separatorChar +
			closeChar +
			/** 自定义放映 */
			"自定义放映" + openChar +
			"关于自定义放映" + separatorChar +
			"创建自定义放映" + separatorChar +
			"复制自定义放映" + separatorChar +
			"添加或删除自定义放映中的幻灯片" + separatorChar +
			"调整自定义放映中幻灯片的播放顺序" + separatorChar +
			"放映简报中的自定义放映" + separatorChar +
			"删除自定义放映" + separatorChar +
			closeChar +
			/** 插入旁白 */
			"插入旁白" + openChar +
			"关于录制旁白" + separatorChar +
			"录制旁白" + separatorChar +
			"删除旁白" + separatorChar +
			closeChar +
			closeChar +
			/** 放映幻灯片 */
			"放映幻灯片" + openChar +
			"放映幻灯片" + separatorChar +
			"切换至下一张幻灯片" + separatorChar +
			"后退到前一张幻灯片" + separatorChar +
			"在放映幻灯片时定位到其他幻灯片" + separatorChar +
			"在放映幻灯片时显示或隐藏指针" + separatorChar +
			"在放映幻灯片时查看放映时间" + separatorChar +
			"放映幻灯片时连续标记幻灯片" + separatorChar +
			"放映幻灯片时清除绘图笔标记" + separatorChar +
			"将桌面扩展到另一个监视器上" + separatorChar +
			"在两个监视器上同步放映幻灯片" + separatorChar +
			closeChar +
			/** 打印简报 */
			"打印简报" + openChar +
			"打印简报中指定的幻灯片" + separatorChar +
			"打印隐藏的幻灯片" + separatorChar +
			"打印自定义放映中的幻灯片" + separatorChar +
			"打印时添加幻灯片外框" + separatorChar +
			"打印幻灯片及其备注" + separatorChar +
			"打印讲义" + separatorChar +
			"打印简报的大纲" + separatorChar +
			"以彩色、黑白或灰度方式打印简报" + separatorChar +
			"设置要打印的幻灯片大小" + separatorChar +
			"更改幻灯片的起始编号" + separatorChar +
			closeChar +
			/** 使用图形对象 */
			"使用图形对象" + openChar +
			/** 自选图形 */
			"自选图形" + openChar +
			"插入自选图形" + separatorChar +
			"绘制直线" + separatorChar +
			"绘制圆和正方形" + separatorChar +
			"关于绘制曲线、不规则曲线和自由曲线" + separatorChar +
			"绘制曲线" + separatorChar +
			"绘制不规则曲线" + separatorChar +
			"绘制自由曲线" + separatorChar +
			"更改曲线、不规则曲线或自由曲线的形状" + separatorChar +
			"添加或移动连接线" + separatorChar +
			"添加或删除箭头" + separatorChar +
			"更改线条或连接线的线型" + separatorChar +
			"更改线条或连接线的颜色" + separatorChar +
			"更改连接线的路径" + separatorChar +
			"改变自选图形的形状" + separatorChar +
			"在自选图形内添加文本" + separatorChar +
			"设置自选图形的默认效果" + separatorChar +
			"关于吸附点" + separatorChar +
			"添加吸附点" + separatorChar +
			"显示吸附点" + separatorChar +
			"删除吸附点" + separatorChar +
			closeChar +
			/** 文本框 */
			"文本框" + openChar +
			"关于文本框" + separatorChar +
			"插入文本框" + separatorChar +
			"更改图形对象中的文字方向" + separatorChar +
			"调整自选图形或文本框中文本的边距" + separatorChar +
			"调整文本框的大小使其适应文本" + separatorChar +
			"随文本框一起旋转文本框内的文字" + separatorChar +
			closeChar +
			/** 艺术字 */
			"艺术字" + openChar +
			"插入艺术字" + separatorChar +
			"改变艺术字风格" + separatorChar +
			"改变艺术字形状" + separatorChar +
			"垂直排列艺术字" + separatorChar +
			closeChar +
			/** 组织结构图 */
			"组织结构图" + openChar +
			"关于组织结构图" + separatorChar +
			"创建组织结构图" + separatorChar +
			"更改组织结构图的版式" + separatorChar +
			"删除组织结构图中的图形" + separatorChar +
			closeChar +
			/** 图片 */
			"图片" + openChar +
			"插入图片" + separatorChar +
			"设置图片的颜色、亮度及对比度" + separatorChar +
			"设置图片效果" + separatorChar +
			"裁剪图片" + separatorChar +
			"压缩图片" + separatorChar +
			"恢复图片的初始设置" + separatorChar +
			"插入剪贴画" + separatorChar +
			"重命名剪辑或剪辑类别" + separatorChar +
			"将图片或声音添加到剪辑库" + separatorChar +
			"添加剪辑类别" + separatorChar +
			"删除剪贴画或剪贴画类别" + separatorChar +
			closeChar +
			/** 组合、叠放图形对象 */
			"组合、叠放图形对象" + openChar +
			"关于组合图形对象" + separatorChar +
			"组合图形对象" + separatorChar +
			"取消图形对象的组合" + separatorChar +
			"关于叠放图形对象" + separatorChar +
			"将图形对象置于顶层" + separatorChar +
			"将图形对象置于底层" + separatorChar +
			"将图形对象上移一层" + separatorChar +
			"将图形对象下移一层" + separatorChar +
			closeChar +
			/** 设置边框和填充效果 */
			"设置边框和填充效果" + openChar +
			"为图形对象添加边框" + separatorChar +
			"删除图形对象的边框" + separatorChar +
			"为图形对象添加填充色或填充效果" + separatorChar +
			"清除填充色或填充效果" + separatorChar +
			closeChar +
			/** 设置阴影和三维效果 */
			"设置阴影和三维效果" + openChar +
			"为图形对象添加阴影" + separatorChar +
			"设置图形对象的发光及柔化边缘效果" + separatorChar +
			"设置图形对象的映像效果" + separatorChar +
			"设置图形对象的阴影样式及效果" + separatorChar +
			"改变图形对象阴影的偏移方向" + separatorChar +
			"改变图形对象的阴影颜色" + separatorChar +
			"删除图形对象的阴影" + separatorChar +
			"为图形对象设置三维效果" + separatorChar +
			"改变图形对象的三维效果颜色" + separatorChar +
			"调整图形对象的三维效果" + separatorChar +
			"删除图形对象的三维效果" + separatorChar +
			closeChar +
			/** 处理图形对象 */
			"处理图形对象" + openChar +
			"处理图形对象的工具" + separatorChar +
			"选中图形对象" + separatorChar +
			"改变图形对象的大小" + separatorChar +
			"调整图形对象的形状" + separatorChar +
			"旋转图形对象" + separatorChar +
			"移动图形对象" + separatorChar +
			"翻转图形对象" + separatorChar +
			"对齐图形对象" + separatorChar +
			"等距离排列图形对象" + separatorChar +
			"为图形对象设置可选文字" + separatorChar +
			"删除图形对象" + separatorChar +
			closeChar +
			closeChar +
			/** 使用嵌入对象与插件 */
			"使用嵌入对象与插件" + openChar +
			"关于嵌入对象" + separatorChar +
			"新建嵌入对象" + separatorChar +
			"将文件作为嵌入对象" + separatorChar +
			"编辑嵌入对象" + separatorChar +
			"将 Microsoft Office 嵌入对象转换为示例办公 对象" + separatorChar +
			"删除嵌入对象" + separatorChar +
			"使用插件" + openChar +
			"使用示例插件" + separatorChar +
			closeChar +
			closeChar +
			/** 使用多媒体 */
			"使用多媒体" + openChar +
			"关于多媒体处理" + separatorChar +
			"插入声音" + separatorChar +
			"插入影片或 Flash" + separatorChar +
			"播放声音、影片或 Flash" + separatorChar +
			"录制声音" + separatorChar +
			"在幻灯片中插入 CD 音乐" + separatorChar +
			"更改保存多媒体文件的默认大小" + separatorChar +
			closeChar +
			/** 科教编辑器 */
			"科教编辑器" + openChar +
			"科教编辑器简介" + separatorChar +
			"关于科教面板" + separatorChar +
			/** 科教编辑器应用实例 */
			"科教编辑器应用实例" + openChar +
			/** 数学应用实例 */
			"数学应用实例" + openChar +
			"创建纯字符式子" + separatorChar +
			"编写简单的数学公式" + separatorChar +
			"绘制几何图形" + separatorChar +
			/** 绘制函数图像 */
			"绘制函数图像" + openChar +
			"绘制一次函数图像" + separatorChar +
			/** 绘制三角函数图像 */
			"绘制三角函数图像" + openChar +
			"绘制正弦函数图像" + separatorChar +
			"绘制余弦函数图像" + separatorChar +
			"绘制正切函数图像" + separatorChar +
			"绘制余切函数图像" + separatorChar +
			"绘制反正弦函数图像" + separatorChar +
			"绘制反余弦函数图像" + separatorChar +
			"绘制反正切函数图像" + separatorChar +
			"绘制反余切函数图像" + separatorChar +
			closeChar +
			/** 绘制圆锥曲线 */
			"绘制圆锥曲线" + openChar +
			"绘制双曲线" + separatorChar +
			"绘制抛物线" + separatorChar +
			"绘制椭圆" + separatorChar +
			closeChar +
			"绘制对数函数图像" + separatorChar +
			"绘制指数函数图像" + separatorChar +
			"绘制极坐标曲线" + separatorChar +
			"绘制参数方程曲线" + separatorChar +
			"绘制自定义函数曲线" + separatorChar +
			closeChar +
			closeChar +
			/** 物理应用实例 */
			"物理应用实例" + openChar +
			"绘制电路图" + separatorChar +
			"绘制力学图" + separatorChar +
			"绘制弹簧振子" + separatorChar +
			"绘制物理实验装置图" + separatorChar +
			closeChar +
			/** 化学应用实例 */
			"化学应用实例" + openChar +
			"绘制原子结构图" + separatorChar +
			"绘制电子式" + separatorChar +
			"绘制分子式" + separatorChar +
			"绘制化学方程式" + separatorChar +
			"绘制化学实验装置图" + separatorChar +
			closeChar +
			/** 生物应用实例 */
			"生物应用实例" + openChar +
			"绘制生物细胞" + separatorChar +
			closeChar +
			/** 地理应用实例 */
			"地理应用实例" + openChar +
			"绘制地球公转示意图" + separatorChar +
			closeChar +
			/** 语言及流程图实例 */
			"语言及流程图实例" + openChar +
			"插入汉语拼音" + separatorChar +
			"绘制流程图" + separatorChar +
			closeChar +
			closeChar +
			"基本操作及格式化" + openChar +
			"科教编辑框中式子的编辑操作" + separatorChar +
			"科教编辑框中的格式操作" + separatorChar +
			"使用连接线" + separatorChar +
			"选中并移动元器件" + separatorChar +
			"组合多个元器件后调整大小并进行旋转" + separatorChar +
			"调整元器件中液体的高度和颜色" + separatorChar +
			"改变导管内径" + separatorChar +
			"设置式子和元器件图与文字的混排" + separatorChar +
			"绘制实验装置图" + separatorChar +
			"设置坐标轴的格式" + separatorChar +
			closeChar +
			/** 自定义操作 */
			"自定义操作" + openChar +
			"自定义素材夹" + separatorChar +
			"自定义素材文件" + separatorChar +
			"导入和导出素材文件" + separatorChar +
			"自定义素材" + separatorChar +
			"自定义素材快捷键" + separatorChar +
			"改变素材的显示方式" + separatorChar +
			/** 移动或复制素材 */
			"移动或复制素材" + separatorChar +
			closeChar +
			closeChar +
			/** 使用快捷键 */
			"使用快捷键" + openChar +
			"在文档窗口间切换" + separatorChar +
			"常用快捷键" + separatorChar +
			"功能键及按键组合" + separatorChar +
			"在对话框中移动" + separatorChar +
			"使用打开和另存为对话框" + separatorChar +
			"在科教编辑框中使用快捷键" + separatorChar +
			"打印和预览文档" + separatorChar +
			"使用帮助窗口" + separatorChar +
			"编辑幻灯片" + separatorChar +
			"选中文本和对象" + separatorChar +
			"删除或复制文本和对象" + separatorChar +
			"在文本内移动" + separatorChar +
			"字符和段落格式" + separatorChar +
			"在面板间切换" + separatorChar +
			"处理简报大纲" + separatorChar +
			"播放幻灯片" + separatorChar +
			closeChar +
			closeChar;
}
