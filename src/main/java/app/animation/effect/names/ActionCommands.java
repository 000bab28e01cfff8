package app.animation.effect.names;

/**
 * Names and captions of the presentation task panes (custom animation, design, colour
 * scheme, slide layout), the effect list and the effect dialogs. Effect names follow the
 * effect ids that the presentation reader sets. Popup items that a pane dispatches on are
 * compared with these instances, so a pane creates its items from them.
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
     * Options of each entrance effect, by effect id, in the order of the level the reader sets
     * from the file; empty where the effect has none.
     */
    String[][] entranceOptions = {
        {"\u6c34\u5e73(H)", "\u5782\u76f4(V)"}, // 0 水平(H)/垂直(V)
        {"\u81ea\u5e95\u90e8(B)", "\u81ea\u5de6\u4fa7(L)", "\u81ea\u53f3\u4fa7(R)", "\u81ea\u9876\u90e8(T)"}, // 1 自底部(B)/自左侧(L)/自右侧(R)/自顶部(T)
        {}, // 2
        {"\u81ea\u5e95\u90e8(B)", "\u81ea\u5de6\u4fa7(L)", "\u81ea\u53f3\u4fa7(R)", "\u81ea\u9876\u90e8(T)", "\u81ea\u5de6\u4e0b\u90e8(O)", "\u81ea\u53f3\u4e0b\u90e8(M)", "\u81ea\u5de6\u4e0a\u90e8(F)", "\u81ea\u53f3\u4e0a\u90e8(P)"}, // 3 自底部(B)/自左侧(L)/自右侧(R)/自顶部(T)/自左下部(O)/自右下部(M)/自左上部(F)/自右上部(P)
        {"\u5185(I)", "\u5916(O)"}, // 4 内(I)/外(O)
        {"\u81ea\u5e95\u90e8(B)", "\u81ea\u5de6\u4fa7(L)", "\u81ea\u53f3\u4fa7(R)", "\u81ea\u9876\u90e8(T)"}, // 5 自底部(B)/自左侧(L)/自右侧(R)/自顶部(T)
        {"\u5de6\u4e0b(L)", "\u5de6\u4e0a(E)", "\u53f3\u4e0b(R)", "\u53f3\u4e0a(U)"}, // 6 左下(L)/左上(E)/右下(R)/右上(U)
        {"\u5185(I)", "\u5916(O)"}, // 7 内(I)/外(O)
        {"1 \u8f6e\u8f90\u56fe\u6848(1)", "2 \u8f6e\u8f90\u56fe\u6848(2)", "3 \u8f6e\u8f90\u56fe\u6848(3)", "4 \u8f6e\u8f90\u56fe\u6848(4)", "8 \u8f6e\u8f90\u56fe\u6848(8)"}, // 8 1 轮辐图案(1)/2 轮辐图案(2)/3 轮辐图案(3)/4 轮辐图案(4)/8 轮辐图案(8)
        {"\u5de6\u53f3\u5411\u4e2d\u592e\u6536\u7f29(H)", "\u4e0a\u4e0b\u5411\u4e2d\u592e\u6536\u7f29(V)", "\u4e2d\u592e\u5411\u5de6\u53f3\u5c55\u5f00(O)", "\u4e2d\u592e\u5411\u4e0a\u4e0b\u5c55\u5f00(E)"}, // 9 左右向中央收缩(H)/上下向中央收缩(V)/中央向左右展开(O)/中央向上下展开(E)
        {"\u8de8\u8d8a(A)", "\u5411\u4e0b(D)"}, // 10 跨越(A)/向下(D)
        {"\u81ea\u5e95\u90e8(B)", "\u81ea\u5de6\u4fa7(L)", "\u81ea\u53f3\u4fa7(R)", "\u81ea\u9876\u90e8(T)"}, // 11 自底部(B)/自左侧(L)/自右侧(R)/自顶部(T)
        {}, // 12
        {}, // 13
        {"\u5185(I)", "\u5916(O)"}, // 14 内(I)/外(O)
        {"\u6c34\u5e73(H)", "\u5782\u76f4(V)"}, // 15 水平(H)/垂直(V)
        {}, // 16
        {}, // 17
        {"\u5185(I)", "\u5916(O)"}, // 18 内(I)/外(O)
        {}, // 19
        {}, // 20
        {}, // 21
        {}, // 22
        {}, // 23
        {}, // 24
        {}, // 25
        {}, // 26
        {"\u8de8\u8d8a(A)", "\u81ea\u5e95\u90e8(B)", "\u81ea\u5de6\u4fa7(L)", "\u81ea\u53f3\u4fa7(R)", "\u81ea\u9876\u90e8(T)"}, // 27 跨越(A)/自底部(B)/自左侧(L)/自右侧(R)/自顶部(T)
        {}, // 28
        {"\u653e\u5927(I)", "\u4ece\u5c4f\u5e55\u4e2d\u5fc3\u653e\u5927(C)", "\u8f7b\u5fae\u653e\u5927(S)", "\u7f29\u5c0f(O)", "\u4ece\u5c4f\u5e55\u5e95\u90e8\u7f29\u5c0f(B)", "\u8f7b\u5fae\u7f29\u5c0f(L)"}, // 29 放大(I)/从屏幕中心放大(C)/轻微放大(S)/缩小(O)/从屏幕底部缩小(B)/轻微缩小(L)
        {}, // 30
        {}, // 31
        {}, // 32
        {}, // 33
        {}, // 34
        {}, // 35
        {}, // 36
        {}, // 37
        {}, // 38
        {}, // 39
        {}, // 40
        {}, // 41
        {}, // 42
        {}, // 43
        {}, // 44
        {}, // 45
        {}, // 46
        {}, // 47
        {}, // 48
        {"\u6c34\u5e73(H)", "\u5782\u76f4(V)"}, // 49 水平(H)/垂直(V)
        {}, // 50
        {} // 51
    };

    /**
     * Options of each emphasis effect, by effect id. Rows 0 and 8 pick two values: an amount,
     * the custom entry at 4, then the axis or the turn from 5 on. Colour and font effects take
     * their values from a palette or font list and have no row.
     */
    String[][] emphasisOptions = {
        {"\u5fae\u5c0f(T)", "\u8f83\u5c0f(S)", "\u8f83\u5927(L)", "\u5de8\u5927(H)", "\u81ea\u5b9a\u4e49(C)", "\u6c34\u5e73(O)", "\u5782\u76f4(V)", "\u4e24\u8005(B)"}, // 0 微小(T)/较小(S)/较大(L)/巨大(H)/自定义(C)/水平(O)/垂直(V)/两者(B)
        {}, // 1
        {}, // 2
        {"\u5fae\u5c0f(T)", "\u8f83\u5c0f(S)", "\u8f83\u5927(L)", "\u5de8\u5927(H)", "\u81ea\u5b9a\u4e49(C)"}, // 3 微小(T)/较小(S)/较大(L)/巨大(H)/自定义(C)
        {}, // 4
        {}, // 5
        {"\u7c97\u4f53(B)", "\u503e\u659c(I)", "\u4e0b\u5212\u7ebf(U)"}, // 6 粗体(B)/倾斜(I)/下划线(U)
        {"25%", "50%", "75%", "100%", "\u81ea\u5b9a\u4e49(C)"}, // 7 25%/50%/75%/100%/自定义(C)
        {"\u56db\u5206\u4e4b\u4e00\u65cb\u8f6c(Q)", "\u534a\u65cb\u8f6c(H)", "\u5b8c\u5168\u65cb\u8f6c(F)", "\u65cb\u8f6c\u4e24\u5468(T)", "\u81ea\u5b9a\u4e49(C)", "\u987a\u65f6\u9488(W)", "\u9006\u65f6\u9488(O)"}, // 8 四分之一旋转(Q)/半旋转(H)/完全旋转(F)/旋转两周(T)/自定义(C)/顺时针(W)/逆时针(O)
        {}, // 9
        {}, // 10
        {}, // 11
        {}, // 12
        {}, // 13
        {}, // 14
        {}, // 15
        {}, // 16
        {}, // 17
        {}, // 18
        {}, // 19
        {}, // 20
        {}, // 21
        {}, // 22
        {}, // 23
        {}, // 24
        {}, // 25
        {}, // 26
        {}, // 27
        {}, // 28
        {}, // 29
        {} // 30
    };

    /**
     * Options of each exit effect, by effect id; empty where the effect has none.
     */
    String[][] exitOptions = {
        {"\u6c34\u5e73(H)", "\u5782\u76f4(V)"}, // 0 水平(H)/垂直(V)
        {"\u81ea\u5e95\u90e8(B)", "\u81ea\u5de6\u4fa7(L)", "\u81ea\u53f3\u4fa7(R)", "\u81ea\u9876\u90e8(T)"}, // 1 自底部(B)/自左侧(L)/自右侧(R)/自顶部(T)
        {"\u5230\u5e95\u90e8(B)", "\u5230\u5de6\u4fa7(L)", "\u5230\u53f3\u4fa7(R)", "\u5230\u9876\u90e8(T)", "\u5230\u5de6\u4e0b\u90e8(O)", "\u5230\u53f3\u4e0b\u90e8(M)", "\u5230\u5de6\u4e0a\u90e8(F)", "\u5230\u53f3\u4e0a\u90e8(P)"}, // 2 到底部(B)/到左侧(L)/到右侧(R)/到顶部(T)/到左下部(O)/到右下部(M)/到左上部(F)/到右上部(P)
        {"\u5185(I)", "\u5916(O)"}, // 3 内(I)/外(O)
        {"\u5230\u5e95\u90e8(B)", "\u5230\u5de6\u4fa7(L)", "\u5230\u53f3\u4fa7(R)", "\u5230\u9876\u90e8(T)"}, // 4 到底部(B)/到左侧(L)/到右侧(R)/到顶部(T)
        {"\u5de6\u4e0b(L)", "\u5de6\u4e0a(E)", "\u53f3\u4e0b(R)", "\u53f3\u4e0a(U)"}, // 5 左下(L)/左上(E)/右下(R)/右上(U)
        {"\u5185(I)", "\u5916(O)"}, // 6 内(I)/外(O)
        {"1 \u8f6e\u8f90\u56fe\u6848(1)", "2 \u8f6e\u8f90\u56fe\u6848(2)", "3 \u8f6e\u8f90\u56fe\u6848(3)", "4 \u8f6e\u8f90\u56fe\u6848(4)", "8 \u8f6e\u8f90\u56fe\u6848(8)"}, // 7 1 轮辐图案(1)/2 轮辐图案(2)/3 轮辐图案(3)/4 轮辐图案(4)/8 轮辐图案(8)
        {"\u5de6\u53f3\u5411\u4e2d\u592e\u6536\u7f29(H)", "\u4e0a\u4e0b\u5411\u4e2d\u592e\u6536\u7f29(V)", "\u4e2d\u592e\u5411\u5de6\u53f3\u5c55\u5f00(O)", "\u4e2d\u592e\u5411\u4e0a\u4e0b\u5c55\u5f00(E)"}, // 8 左右向中央收缩(H)/上下向中央收缩(V)/中央向左右展开(O)/中央向上下展开(E)
        {"\u8de8\u8d8a(A)", "\u5411\u4e0a(U)"}, // 9 跨越(A)/向上(U)
        {"\u5230\u5e95\u90e8(B)", "\u5230\u5de6\u4fa7(L)", "\u5230\u53f3\u4fa7(R)", "\u5230\u9876\u90e8(T)"}, // 10 到底部(B)/到左侧(L)/到右侧(R)/到顶部(T)
        {}, // 11
        {}, // 12
        {"\u5185(I)", "\u5916(O)"}, // 13 内(I)/外(O)
        {"\u6c34\u5e73(H)", "\u5782\u76f4(V)"}, // 14 水平(H)/垂直(V)
        {}, // 15
        {}, // 16
        {}, // 17
        {"\u5185(I)", "\u5916(O)"}, // 18 内(I)/外(O)
        {}, // 19
        {}, // 20
        {}, // 21
        {}, // 22
        {"\u8de8\u8d8a(A)", "\u5230\u5e95\u90e8(B)", "\u5230\u5de6\u4fa7(L)", "\u5230\u53f3\u4fa7(R)", "\u5230\u9876\u90e8(T)"}, // 23 跨越(A)/到底部(B)/到左侧(L)/到右侧(R)/到顶部(T)
        {}, // 24
        {}, // 25
        {}, // 26
        {}, // 27
        {}, // 28
        {"\u7f29\u5c0f(O)", "\u7f29\u5c0f\u5230\u5c4f\u5e55\u4e2d\u5fc3(C)", "\u8f7b\u5fae\u7f29\u5c0f(S)", "\u653e\u5927(I)", "\u653e\u5927\u5230\u5c4f\u5e55\u5e95\u90e8(B)", "\u8f7b\u5fae\u653e\u5927(L)"}, // 29 缩小(O)/缩小到屏幕中心(C)/轻微缩小(S)/放大(I)/放大到屏幕底部(B)/轻微放大(L)
        {}, // 30
        {}, // 31
        {}, // 32
        {}, // 33
        {}, // 34
        {}, // 35
        {}, // 36
        {}, // 37
        {}, // 38
        {}, // 39
        {}, // 40
        {}, // 41
        {}, // 42
        {}, // 43
        {}, // 44
        {}, // 45
        {}, // 46
        {}, // 47
        {}, // 48
        {"\u6c34\u5e73(H)", "\u5782\u76f4(V)"}, // 49 水平(H)/垂直(V)
        {}, // 50
        {} // 51
    };

    /**
     * Turn of a spin shown after a custom angle, by emphasis option 5 and 6.
     */
    String[] degreeLabels = {
        "\u987a\u65f6\u9488", "\u9006\u65f6\u9488" // 顺时针/逆时针
    };

    /**
     * Option caption of the wheel effect, whose options are spoke counts.
     */
    String[] altAttributeTitles = {
        "\u8f6e\u8f90\u56fe\u6848:" // 轮辐图案:
    };

    /**
     * Option caption of a motion path.
     */
    String[] pathAttributeTitles = {
        "\u8def\u5f84:" // 路径:
    };

    /**
     * Path lock choices: index 0 while the path is locked.
     */
    String[] pathLockOptions = {
        "\u9501\u5b9a", "\u89e3\u9664\u9501\u5b9a" // 锁定/解除锁定
    };

    /**
     * Items of the path option menu of the task pane.
     */
    String[] PATH_ITEMS = {
        "\u89e3\u9664\u9501\u5b9a(U)", "\u9501\u5b9a(L)", "\u7f16\u8f91\u9876\u70b9(E)", "\u53cd\u8f6c\u8def\u5f84\u65b9\u5411(R)" // 解除锁定(U)/锁定(L)/编辑顶点(E)/反转路径方向(R)
    };

    /**
     * Path edit group of the effect options menu.
     */
    String[] PATH_EDIT_LABELS = {
        "\u7f16\u8f91\u9876\u70b9", "\u53cd\u8f6c\u8def\u5f84\u65b9\u5411" // 编辑顶点/反转路径方向
    };

    /**
     * How the text of an effect is sent, by split mode 0 to 2.
     */
    String[] TEXT_UNITS = {
        "\u6574\u6279\u53d1\u9001", "\u6309\u5b57/\u8bcd", "\u6309\u5b57\u6bcd" // 整批发送/按字/词/按字母
    };

    /**
     * Popup items of the design and colour scheme panes: apply to all slides, apply to the
     * selected slides, and the large preview toggle. The panes compare the action command with
     * these instances.
     */
    String[] menuCommands = {
        "\u5e94\u7528\u4e8e\u6240\u6709\u5e7b\u706f\u7247(A)", "\u5e94\u7528\u4e8e\u9009\u5b9a\u5e7b\u706f\u7247(S)", "\u663e\u793a\u5927\u578b\u9884\u89c8(L)" // 应用于所有幻灯片(A)/应用于选定幻灯片(S)/显示大型预览(L)
    };

    /**
     * Name of the apply to all slides choice of a design, as the file dialog lists it.
     */
    String[] designNames = {
        "\u5e94\u7528\u4e8e\u6240\u6709\u5e7b\u706f\u7247" // 应用于所有幻灯片
    };

    /**
     * Popup items of the design pane in master view; compared by instance.
     */
    String[] animationCommands = {
        "\u66ff\u6362\u6240\u6709\u8bbe\u8ba1(A)", "\u6dfb\u52a0\u8bbe\u8ba1(D)" // 替换所有设计(A)/添加设计(D)
    };

    /**
     * The master view choices of a design, as the file dialog lists them.
     */
    String[] animationNames = {
        "\u66ff\u6362\u6240\u6709\u8bbe\u8ba1", "\u6dfb\u52a0\u8bbe\u8ba1" // 替换所有设计/添加设计
    };

    /**
     * Groups of the design pane: designs of this presentation, recent ones, and templates.
     */
    String[] designGroupTitles = {
        "\u5728\u6b64\u6f14\u793a\u6587\u7a3f\u4e2d\u4f7f\u7528", "\u6700\u8fd1\u4f7f\u7528\u8fc7\u7684", "\u53ef\u4f9b\u4f7f\u7528" // 在此演示文稿中使用/最近使用过的/可供使用
    };

    /**
     * Popup items of the colour scheme pane in master view; compared by instance.
     */
    String[] OUTLINE_ITEMS = {
        "\u5e94\u7528\u4e8e\u6240\u6709\u6bcd\u7248(A)", "\u5e94\u7528\u4e8e\u6240\u9009\u6bcd\u7248(S)" // 应用于所有母版(A)/应用于所选母版(S)
    };

    /**
     * Popup items of the colour scheme pane in notes page view; compared by instance.
     */
    String[] OTHER_VIEW_ITEMS = {
        "\u5e94\u7528\u4e8e\u6240\u6709\u5907\u6ce8\u9875(A)", "\u5e94\u7528\u4e8e\u5f53\u524d\u5907\u6ce8\u9875(N)" // 应用于所有备注页(A)/应用于当前备注页(N)
    };

    /**
     * Popup items of the slide layout pane: apply to the selected slides, reapply, insert a
     * new slide; compared by instance.
     */
    String[] commands = {
        "\u5e94\u7528\u4e8e\u9009\u5b9a\u5e7b\u706f\u7247(S)", "\u91cd\u65b0\u5e94\u7528\u7248\u5f0f(L)", "\u63d2\u5165\u65b0\u5e7b\u706f\u7247(N)" // 应用于选定幻灯片(S)/重新应用版式(L)/插入新幻灯片(N)
    };

    /**
     * Groups of the animation scheme list: recently used, the single no-animation entry (the
     * caption is also its item), then the subtle, moderate and exciting schemes.
     */
    String[] GROUP_TITLES = {
        "\u6700\u8fd1\u4f7f\u7528\u8fc7\u7684", "\u65e0\u52a8\u753b", "\u7ec6\u5fae\u578b", "\u6e29\u548c\u578b", "\u534e\u4e3d\u578b" // 最近使用过的/无动画/细微型/温和型/华丽型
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
