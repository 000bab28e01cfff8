package app.animation.effect.names;

/**
 * Names and captions of the custom animation task pane, its effect list and its dialogs. Effect
 * names follow the effect ids that the presentation reader sets; items that are dispatched on
 * are compared by instance, so each stands once.
 */
public interface ActionCommands {
    /**
     * Entrance effect names, indexed by the effect id (effect type 0). Basic 0-18, subtle
     * 19-22, moderate 23-34, exciting 35-51, as groupTitles names the groups.
     */
    String[] entranceNames = {
        "\u767e\u53f6\u7a97", "\u64e6\u9664", "\u51fa\u73b0", "\u98de\u5165", "\u76d2\u72b6", "\u7f13\u6162\u8fdb\u5165", // 百叶窗/擦除/出现/飞入/盒状/缓慢进入
        "\u9636\u68af\u72b6", "\u83f1\u5f62", "\u8f6e\u5b50", "\u5288\u88c2", "\u68cb\u76d8", "\u5207\u5165", // 阶梯状/菱形/轮子/劈裂/棋盘/切入
        "\u95ea\u70c1\u4e00\u6b21", "\u6247\u5f62\u5c55\u5f00", "\u5341\u5b57\u5f62\u6269\u5c55", "\u968f\u673a\u7ebf\u6761", "\u968f\u673a\u6548\u679c", "\u5411\u5185\u6eb6\u89e3", // 闪烁一次/扇形展开/十字形扩展/随机线条/随机效果/向内溶解
        "\u5706\u5f62\u6269\u5c55", "\u6e10\u53d8", "\u6e10\u53d8\u5f0f\u56de\u65cb", "\u6e10\u53d8\u5f0f\u7f29\u653e", "\u5c55\u5f00", "\u7ffb\u8f6c\u65f6\u7531\u8fdc\u53ca\u8fd1", // 圆形扩展/渐变/渐变式回旋/渐变式缩放/展开/翻转时由远及近
        "\u56de\u65cb", "\u6e10\u5165", "\u4e0a\u5347", "\u4f38\u5c55", "\u5347\u8d77", "\u7f29\u653e", // 回旋/渐入/上升/伸展/升起/缩放
        "\u4e0b\u964d", "\u538b\u7f29", "\u989c\u8272\u6253\u5b57\u673a", "\u5c55\u5f00", "\u4e2d\u5fc3\u65cb\u8f6c", "\u5f39\u8df3", // 下降/压缩/颜色打字机/展开/中心旋转/弹跳
        "\u653e\u5927", "\u98de\u65cb", "\u6d6e\u52a8", "\u5149\u901f", "\u6ed1\u7fd4", "\u6325\u97ad\u5f0f", // 放大/飞旋/浮动/光速/滑翔/挥鞭式
        "\u6325\u821e", "\u7a7a\u7ffb", "\u87ba\u65cb\u98de\u5165", "\u66f2\u7ebf\u5411\u4e0a", "\u6295\u63b7", "\u73a9\u5177\u98ce\u8f66", // 挥舞/空翻/螺旋飞入/曲线向上/投掷/玩具风车
        "\u7ebf\u5f62", "\u65cb\u8f6c", "\u6298\u53e0", "\u5b57\u5e55\u5f0f" // 线形/旋转/折叠/字幕式
    };

    /**
     * Emphasis effect names, indexed by the effect id (effect type 1). Basic 0-8, subtle
     * 9-21, moderate 22-25, exciting 26-30.
     */
    String[] emphasisNames = {
        "\u7f29\u653e", "\u66f4\u6539\u586b\u5145\u989c\u8272", "\u66f4\u6539\u7ebf\u6761\u989c\u8272", "\u66f4\u6539\u5b57\u53f7", "\u66f4\u6539\u5b57\u4f53", "\u66f4\u6539\u5b57\u4f53\u989c\u8272", // 缩放/更改填充颜色/更改线条颜色/更改字号/更改字体/更改字体颜色
        "\u66f4\u6539\u5b57\u5f62", "\u900f\u660e", "\u9640\u87ba\u65cb", "\u53d8\u6de1", "\u8865\u8272", "\u8865\u82722", // 更改字形/透明/陀螺旋/变淡/补色/补色2
        "\u4e0d\u9971\u548c", "\u5f69\u8272\u6ce2\u7eb9", "\u5782\u76f4\u7a81\u51fa\u663e\u793a", "\u5bf9\u6bd4\u8272", "\u5ffd\u660e\u5ffd\u6697", "\u6df7\u8272", // 不饱和/彩色波纹/垂直突出显示/对比色/忽明忽暗/混色
        "\u52a0\u7c97\u95ea\u70c1", "\u52a0\u6df1", "\u6dfb\u52a0\u4e0b\u5212\u7ebf", "\u7740\u8272", "\u5f69\u8272\u5ef6\u4f38", "\u8df7\u8df7\u677f", // 加粗闪烁/加深/添加下划线/着色/彩色延伸/跷跷板
        "\u95ea\u52a8", "\u95ea\u73b0", "\u7206\u70b8", "\u6ce2\u6d6a\u5f62", "\u52a0\u7c97\u5c55\u793a", "\u95ea\u70c1", // 闪动/闪现/爆炸/波浪形/加粗展示/闪烁
        "\u6837\u5f0f\u5f3a\u8c03" // 样式强调
    };

    /**
     * Exit effect names, indexed by the effect id (effect type 2), grouped as entranceNames.
     */
    String[] exitNames = {
        "\u767e\u53f6\u7a97", "\u64e6\u9664", "\u98de\u51fa", "\u76d2\u72b6", "\u7f13\u6162\u79fb\u51fa", "\u9636\u68af\u72b6", // 百叶窗/擦除/飞出/盒状/缓慢移出/阶梯状
        "\u83f1\u5f62", "\u8f6e\u5b50", "\u5288\u88c2", "\u68cb\u76d8", "\u5207\u51fa", "\u95ea\u70c1\u4e00\u6b21", // 菱形/轮子/劈裂/棋盘/切出/闪烁一次
        "\u6247\u5f62\u5c55\u5f00", "\u5341\u5b57\u5f62\u6269\u5c55", "\u968f\u673a\u7ebf\u6761", "\u968f\u673a\u6548\u679c", "\u5411\u5916\u6eb6\u89e3", "\u6d88\u5931", // 扇形展开/十字形扩展/随机线条/随机效果/向外溶解/消失
        "\u5706\u5f62\u6269\u5c55", "\u6e10\u53d8", "\u6e10\u53d8\u5f0f\u56de\u65cb", "\u6e10\u53d8\u5f0f\u7f29\u653e", "\u6536\u7f29", "\u5c42\u53e0", // 圆形扩展/渐变/渐变式回旋/渐变式缩放/收缩/层叠
        "\u7ffb\u8f6c\u65f6\u7531\u8fd1\u53ca\u8fdc", "\u56de\u65cb", "\u6e10\u51fa", "\u4e0a\u5347", "\u4f38\u7f29", "\u7f29\u653e", // 翻转时由近及远/回旋/渐出/上升/伸缩/缩放
        "\u4e0b\u6c89", "\u4e0b\u964d", "\u989c\u8272\u6253\u5b57\u673a", "\u5c55\u5f00", "\u4e2d\u5fc3\u65cb\u8f6c", "\u5f39\u8df3", // 下沉/下降/颜色打字机/展开/中心旋转/弹跳
        "\u653e\u5927", "\u98de\u65cb", "\u6d6e\u52a8", "\u5149\u901f", "\u6ed1\u7fd4", "\u6325\u97ad\u5f0f", // 放大/飞旋/浮动/光速/滑翔/挥鞭式
        "\u6325\u821e", "\u7a7a\u7ffb", "\u87ba\u65cb\u98de\u51fa", "\u6295\u63b7", "\u73a9\u5177\u98ce\u8f66", "\u7ebf\u5f62", // 挥舞/空翻/螺旋飞出/投掷/玩具风车/线形
        "\u5411\u4e0b\u66f2\u7ebf", "\u65cb\u8f6c", "\u6298\u53e0", "\u5b57\u5e55\u5f0f" // 向下曲线/旋转/折叠/字幕式
    };

    /**
     * Motion path names, indexed by the effect id (effect type 3). Basic 0-17, lines and
     * curves 18-47, special 48-63, as pathGroupTitles names the groups.
     */
    String[] pathNames = {
        "\u516b\u8fb9\u5f62", "\u516b\u89d2\u661f", "\u7b49\u8fb9\u4e09\u89d2\u5f62", "\u6a44\u6984\u7403\u5f62", "\u6cea\u6ef4\u5f62", "\u83f1\u5f62", // 八边形/八角星/等边三角形/橄榄球形/泪滴形/菱形
        "\u516d\u8fb9\u5f62", "\u516d\u89d2\u661f", "\u5e73\u884c\u56db\u8fb9\u5f62", "\u56db\u89d2\u661f", "\u68af\u5f62", "\u4e94\u8fb9\u5f62", // 六边形/六角星/平行四边形/四角星/梯形/五边形
        "\u4e94\u89d2\u661f", "\u5fc3\u5f62", "\u65b0\u6708\u5f62", "\u5706\u5f62", "\u6b63\u65b9\u5f62", "\u76f4\u89d2\u4e09\u89d2\u5f62", // 五角星/心形/新月形/圆形/正方形/直角三角形
        "S\u5f62\u66f2\u7ebf1", "S\u5f62\u66f2\u7ebf2", "\u6ce2\u6d6a\u5f62", "\u5f39\u7c27", "\u5bf9\u89d2\u7ebf\u5411\u53f3\u4e0a", "\u5bf9\u89d2\u7ebf\u5411\u53f3\u4e0b", // S形曲线1/S形曲线2/波浪形/弹簧/对角线向右上/对角线向右下
        "\u6f0f\u6597", "\u87ba\u65cb\u5411\u53f3", "\u87ba\u65cb\u5411\u5de6", "\u8870\u51cf\u6ce2", "\u952f\u9f7f\u5f62", "\u5411\u4e0a", // 漏斗/螺旋向右/螺旋向左/衰减波/锯齿形/向上
        "\u5411\u4e0a\u5f27\u7ebf", "\u5411\u4e0a\u8f6c", "\u5411\u4e0b", "\u5411\u4e0b\u5f27\u7ebf", "\u5411\u4e0b\u9636\u68af", "\u5411\u4e0b\u8f6c", // 向上弧线/向上转/向下/向下弧线/向下阶梯/向下转
        "\u5411\u53f3", "\u5411\u53f3\u5f39\u8df3", "\u5411\u53f3\u5f27\u7ebf", "\u5411\u53f3\u4e0a\u8f6c", "\u5411\u53f3\u66f2\u7ebf", "\u5411\u53f3\u4e0b\u8f6c", // 向右/向右弹跳/向右弧线/向右上转/向右曲线/向右下转
        "\u5411\u5de6", "\u5411\u5de6\u5f39\u8df3", "\u5411\u5de6\u5f27\u7ebf", "\u5411\u5de6\u66f2\u7ebf", "\u5fc3\u8df3", "\u6b63\u5f26\u6ce2", // 向左/向左弹跳/向左弧线/向左曲线/心跳/正弦波
        "\u5782\u76f4\u6570\u5b578", "\u8c46\u835a", "\u82b1\u751f", "\u5c16\u89d2\u661f", "\u98d8\u626c\u5f62", "\u5708\u4e2d\u5708", // 垂直数字8/豆荚/花生/尖角星/飘扬形/圈中圈
        "\u5012\u4e09\u89d2\u5f62", "\u5341\u5b57\u5f62", "\u53cc\u516b\u4e32", "\u6c34\u5e73\u6570\u5b578", "\u5f2f\u66f2\u7684X", "\u5f2f\u66f2\u661f\u5f62", // 倒三角形/十字形/双八串/水平数字8/弯曲的X/弯曲星形
        "\u5f2f\u66f2\u6b63\u65b9\u5f62", "\u5706\u952f", "\u5012\u6b63\u65b9\u5f62", "\u4e2d\u5b50" // 弯曲正方形/圆锯/倒正方形/中子
    };

    /**
     * Group captions of the entrance, emphasis and exit effect lists.
     */
    String[] groupTitles = {
        "\u57fa\u672c\u578b", "\u7ec6\u5fae\u578b", "\u6e29\u548c\u578b", "\u534e\u4e3d\u578b" // 基本型/细微型/温和型/华丽型
    };

    /**
     * Group captions of the motion path list.
     */
    String[] pathGroupTitles = {
        "\u57fa\u672c", "\u76f4\u7ebf\u548c\u66f2\u7ebf", "\u7279\u6b8a" // 基本/直线和曲线/特殊
    };

    /**
     * Menus of the add effect button, by effect type 0 to 3.
     */
    String[] menuNames = {
        "\u8fdb\u5165(E)", "\u5f3a\u8c03(M)", "\u9000\u51fa(X)", "\u52a8\u4f5c\u8def\u5f84(P)" // 进入(E)/强调(M)/退出(X)/动作路径(P)
    };

    /**
     * The item that opens the full effect list, the custom path submenu, and the item that
     * opens the full path list.
     */
    String[] otherNames = {
        "\u5176\u4ed6\u6548\u679c(M)...", "\u7ed8\u5236\u81ea\u5b9a\u4e49\u8def\u5f84(D)", "\u5176\u4ed6\u52a8\u4f5c\u8def\u5f84(M)..." // 其他效果(M).../绘制自定义路径(D)/其他动作路径(M)...
    };

    /**
     * Items of the custom path submenu, by path drawing kind 0 to 3. The pane compares the
     * action command with these instances.
     */
    String[] pathCommands = {
        "\u76f4\u7ebf(L)", "\u66f2\u7ebf(C)", "\u4efb\u610f\u591a\u8fb9\u5f62(F)", "\u81ea\u7531\u66f2\u7ebf(S)" // 直线(L)/曲线(C)/任意多边形(F)/自由曲线(S)
    };

    /**
     * Popup menu of the effect list: the three start modes, the effect options and timing
     * dialogs, and delete. The pane compares the action command with these instances.
     */
    String[] listCommands = {
        "\u5355\u51fb\u5f00\u59cb(C)", "\u4ece\u4e0a\u4e00\u9879\u5f00\u59cb(W)", "\u4ece\u4e0a\u4e00\u9879\u4e4b\u540e\u5f00\u59cb(A)", // 单击开始(C)/从上一项开始(W)/从上一项之后开始(A)
        "\u6548\u679c\u9009\u9879(E)...", "\u8ba1\u65f6(T)...", "\u5220\u9664(R)" // 效果选项(E).../计时(T).../删除(R)
    };

    /**
     * Start modes of an effect, by start index 0 to 2.
     */
    String[] startOptions = {
        "\u5355\u51fb\u65f6", "\u4e0e\u4e0a\u4e00\u52a8\u753b\u540c\u65f6", "\u4e0a\u4e00\u52a8\u753b\u4e4b\u540e" // 单击时/与上一动画同时/上一动画之后
    };

    /**
     * Speeds, by timing 0 (very slow) to 4 (very fast).
     */
    String[] speedOptions = {
        "\u975e\u5e38\u6162(5 \u79d2)", "\u6162\u901f(3 \u79d2)", "\u4e2d\u901f(2 \u79d2)", "\u5feb\u901f(1 \u79d2)", "\u975e\u5e38\u5feb(0.5 \u79d2)" // 非常慢(5 秒)/慢速(3 秒)/中速(2 秒)/快速(1 秒)/非常快(0.5 秒)
    };

    /**
     * Durations of emphasis effects 4, 6, 7, 28 and 30, by the index that the reader keeps as the
     * effect's easing: the five speeds, until the next click, until the end of the slide.
     */
    String[] altSpeedOptions = {
        "\u975e\u5e38\u6162(5 \u79d2)", "\u6162\u901f(3 \u79d2)", "\u4e2d\u901f(2 \u79d2)", "\u5feb\u901f(1 \u79d2)", // 非常慢(5 秒)/慢速(3 秒)/中速(2 秒)/快速(1 秒)
        "\u975e\u5e38\u5feb(0.5 \u79d2)", "\u76f4\u5230\u4e0b\u4e00\u6b21\u5355\u51fb", "\u76f4\u5230\u5e7b\u706f\u7247\u672b\u5c3e" // 非常快(0.5 秒)/直到下一次单击/直到幻灯片末尾
    };

    /**
     * Caption of that duration list: in the task pane, then with its mnemonic.
     */
    String[] altSpeedTitles = {
        "\u671f\u95f4:", "\u671f\u95f4(N):" // 期间:/期间(N):
    };

    /**
     * Repeat choices, by repeat type 0 to 7.
     */
    String[] repeatOptions = {
        "(\u65e0)", "2", "3", "4", // (无)/2/3/4
        "5", "10", "\u76f4\u5230\u4e0b\u4e00\u6b21\u5355\u51fb", "\u76f4\u5230\u5e7b\u706f\u7247\u672b\u5c3e" // 5/10/直到下一次单击/直到幻灯片末尾
    };

    /**
     * Text grouping of an effect, by its shape target: as one object, all paragraphs at once,
     * then by paragraphs of level 1 to 5.
     */
    String[] groupTextOptions = {
        "\u4f5c\u4e3a\u4e00\u4e2a\u5bf9\u8c61", "\u6240\u6709\u6bb5\u843d\u540c\u65f6", "\u6309\u7b2c\u4e00\u7ea7\u6bb5\u843d", "\u6309\u7b2c\u4e8c\u7ea7\u6bb5\u843d", // 作为一个对象/所有段落同时/按第一级段落/按第二级段落
        "\u6309\u7b2c\u4e09\u7ea7\u6bb5\u843d", "\u6309\u7b2c\u56db\u7ea7\u6bb5\u843d", "\u6309\u7b2c\u4e94\u7ea7\u6bb5\u843d" // 按第三级段落/按第四级段落/按第五级段落
    };

    /**
     * Grouping of a diagram's effects, by sequence id 0 to 6. Labels are matched ignoring case,
     * so each stands once.
     */
    String[] sequenceNames = {
        "\u4f5c\u4e3a\u4e00\u4e2a\u5bf9\u8c61", "\u6574\u6279\u53d1\u9001", "\u9010\u4e2a", "\u4e00\u6b21\u6309\u7ea7\u522b", // 作为一个对象/整批发送/逐个/一次按级别
        "\u9010\u4e2a\u6309\u7ea7\u522b", "\u4e00\u6b21\u6309\u5206\u652f", "\u9010\u4e2a\u6309\u5206\u652f" // 逐个按级别/一次按分支/逐个按分支
    };

    /**
     * Property caption of emphasis effect 1: in the task pane, then with its mnemonic.
     */
    String[] FILL_COLOR_LABELS = {
        "\u586b\u5145\u989c\u8272:", "\u586b\u5145\u989c\u8272(F):" // 填充颜色:/填充颜色(F):
    };

    /**
     * Property caption of emphasis effect 2: in the task pane, then with its mnemonic.
     */
    String[] LINE_COLOR_LABELS = {
        "\u7ebf\u6761\u989c\u8272:", "\u7ebf\u6761\u989c\u8272(L):" // 线条颜色:/线条颜色(L):
    };

    /**
     * Property caption of emphasis effect 3: in the task pane, then with its mnemonic.
     */
    String[] FONT_SIZE_LABELS = {
        "\u5b57\u53f7:", "\u5b57\u53f7(F):" // 字号:/字号(F):
    };

    /**
     * Property caption of emphasis effect 4: in the task pane, then with its mnemonic.
     */
    String[] FONT_LABELS = {
        "\u5b57\u4f53:", "\u5b57\u4f53(F):" // 字体:/字体(F):
    };

    /**
     * Property caption of emphasis effect 5: in the task pane, then with its mnemonic.
     */
    String[] FONT_COLOR_LABELS = {
        "\u5b57\u4f53\u989c\u8272:", "\u5b57\u4f53\u989c\u8272(F):" // 字体颜色:/字体颜色(F):
    };

    /**
     * Property caption of emphasis effect 6: in the task pane, then with its mnemonic.
     */
    String[] FONT_STYLE_LABELS = {
        "\u5b57\u5f62:", "\u5b57\u5f62(F):" // 字形:/字形(F):
    };

    /**
     * Property caption of emphasis effect 7 and 8: in the task pane, then with its mnemonic.
     */
    String[] AMOUNT_LABELS = {
        "\u6570\u91cf:", "\u6570\u91cf(O):" // 数量:/数量(O):
    };

    /**
     * Property caption of emphasis effect 13 and the other colour effects: in the task pane, then with its mnemonic.
     */
    String[] COLOR_LABELS = {
        "\u989c\u8272:", "\u989c\u8272(C):" // 颜色:/颜色(C):
    };
}
