package app.animation.effect.names;

/**
 * Names and captions of the presentation task panes (custom animation, design, colour
 * scheme, slide layout), the effect list and the effect dialogs. Effect names follow the
 * effect ids that the presentation reader sets. Popup items that a pane dispatches on are
 * compared with these instances, so a pane creates its items from them. A caption that no
 * file of the suite holds stands as its table's name and position (such as "pathNames 0"),
 * so each item stays a distinct instance until the real caption is known.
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
        "pathNames 0", "pathNames 1", "pathNames 2", "pathNames 3", "pathNames 4", "\u83f1\u5f62",
        "pathNames 6", "pathNames 7", "pathNames 8", "pathNames 9", "pathNames 10", "pathNames 11",
        "pathNames 12", "pathNames 13", "pathNames 14", "\u5706\u5f62", "\u6b63\u65b9\u5f62", "pathNames 17",
        "pathNames 18", "pathNames 19", "\u6ce2\u6d6a\u5f62", "\u5f39\u7c27", "pathNames 22", "pathNames 23",
        "\u6f0f\u6597", "pathNames 25", "pathNames 26", "pathNames 27", "pathNames 28", "\u5411\u4e0a",
        "pathNames 30", "pathNames 31", "\u5411\u4e0b", "pathNames 33", "pathNames 34", "pathNames 35",
        "\u5411\u53f3", "pathNames 37", "pathNames 38", "pathNames 39", "pathNames 40", "pathNames 41",
        "\u5411\u5de6", "pathNames 43", "pathNames 44", "pathNames 45", "pathNames 46", "pathNames 47",
        "pathNames 48", "pathNames 49", "pathNames 50", "pathNames 51", "pathNames 52", "pathNames 53",
        "\u5012\u4e09\u89d2\u5f62", "\u5341\u5b57\u5f62", "pathNames 56", "pathNames 57", "pathNames 58", "pathNames 59",
        "pathNames 60", "pathNames 61", "pathNames 62", "\u4e2d\u5b50"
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
        "menuNames 0", "menuNames 1", "menuNames 2", "menuNames 3"
    };

    /**
     * The item that opens the full effect list, the custom path submenu, and the item that
     * opens the full path list.
     */
    String[] otherNames = {
        "otherNames 0", "otherNames 1", "otherNames 2"
    };

    /**
     * Items of the custom path submenu, by path drawing kind 0 to 3. The pane compares the
     * action command with these instances.
     */
    String[] pathCommands = {
        "pathCommands 0", "pathCommands 1", "pathCommands 2", "pathCommands 3"
    };

    /**
     * Popup menu of the effect list: the three start modes, the effect options and timing
     * dialogs, and delete. The pane compares the action command with these instances.
     */
    String[] listCommands = {
        "listCommands 0", "listCommands 1", "listCommands 2",
        "listCommands 3", "listCommands 4", "\u5220\u9664(R)"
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
        "speedOptions 0", "speedOptions 1", "speedOptions 2", "speedOptions 3", "speedOptions 4"
    };

    /**
     * Durations of emphasis effects 4, 6, 7, 28 and 30, by the index that the reader keeps as the
     * effect's easing: the five speeds, until the next click, until the end of the slide.
     */
    String[] altSpeedOptions = {
        "altSpeedOptions 0", "altSpeedOptions 1", "altSpeedOptions 2", "altSpeedOptions 3",
        "altSpeedOptions 4", "altSpeedOptions 5", "altSpeedOptions 6"
    };

    /**
     * Caption of that duration list: in the task pane, then with its mnemonic.
     */
    String[] altSpeedTitles = {
        "altSpeedTitles 0", "altSpeedTitles 1"
    };

    /**
     * Repeat choices, by repeat type 0 to 7.
     */
    String[] repeatOptions = {
        "(\u65e0)", "2", "3", "4", // (无)/2/3/4
        "5", "10", "repeatOptions 6", "repeatOptions 7" // 5
    };

    /**
     * Text grouping of an effect, by its shape target: as one object, all paragraphs at once,
     * then by paragraphs of level 1 to 5.
     */
    String[] groupTextOptions = {
        "\u4f5c\u4e3a\u4e00\u4e2a\u5bf9\u8c61", "groupTextOptions 1", "groupTextOptions 2", "groupTextOptions 3",
        "groupTextOptions 4", "groupTextOptions 5", "groupTextOptions 6"
    };

    /**
     * Grouping of a diagram's effects, by sequence id 0 to 6. Labels are matched ignoring case,
     * so each stands once.
     */
    String[] sequenceNames = {
        "\u4f5c\u4e3a\u4e00\u4e2a\u5bf9\u8c61", "sequenceNames 1", "\u9010\u4e2a", "sequenceNames 3",
        "sequenceNames 4", "sequenceNames 5", "sequenceNames 6"
    };

    /**
     * Options of each entrance effect, by effect id, in the order of the level the reader sets
     * from the file; empty where the effect has none.
     */
    String[][] entranceOptions = {
        {"\u6c34\u5e73(H)", "\u5782\u76f4(V)"}, // 0 水平(H)/垂直(V)
        {"entranceOptions 2", "entranceOptions 3", "entranceOptions 4", "entranceOptions 5"}, // 1
        {}, // 2
        {"entranceOptions 6", "entranceOptions 7", "entranceOptions 8", "entranceOptions 9", "entranceOptions 10", "entranceOptions 11", "entranceOptions 12", "entranceOptions 13"}, // 3
        {"\u5185(I)", "\u5916(O)"}, // 4 内(I)/外(O)
        {"entranceOptions 16", "entranceOptions 17", "entranceOptions 18", "entranceOptions 19"}, // 5
        {"entranceOptions 20", "entranceOptions 21", "entranceOptions 22", "entranceOptions 23"}, // 6
        {"\u5185(I)", "\u5916(O)"}, // 7 内(I)/外(O)
        {"entranceOptions 26", "entranceOptions 27", "entranceOptions 28", "entranceOptions 29", "entranceOptions 30"}, // 8
        {"entranceOptions 31", "entranceOptions 32", "entranceOptions 33", "entranceOptions 34"}, // 9
        {"entranceOptions 35", "\u5411\u4e0b(D)"}, // 10
        {"entranceOptions 37", "entranceOptions 38", "entranceOptions 39", "entranceOptions 40"}, // 11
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
        {"entranceOptions 47", "entranceOptions 48", "entranceOptions 49", "entranceOptions 50", "entranceOptions 51"}, // 27
        {}, // 28
        {"entranceOptions 52", "entranceOptions 53", "entranceOptions 54", "entranceOptions 55", "entranceOptions 56", "entranceOptions 57"}, // 29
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
        {"emphasisOptions 0", "emphasisOptions 1", "emphasisOptions 2", "emphasisOptions 3", "\u81ea\u5b9a\u4e49(C)", "emphasisOptions 5", "\u5782\u76f4(V)", "emphasisOptions 7"}, // 0
        {}, // 1
        {}, // 2
        {"emphasisOptions 8", "emphasisOptions 9", "emphasisOptions 10", "emphasisOptions 11", "\u81ea\u5b9a\u4e49(C)"}, // 3
        {}, // 4
        {}, // 5
        {"emphasisOptions 13", "\u503e\u659c(I)", "\u4e0b\u5212\u7ebf(U)"}, // 6
        {"25%", "50%", "75%", "100%", "\u81ea\u5b9a\u4e49(C)"}, // 7 25%/50%/75%/100%/自定义(C)
        {"emphasisOptions 21", "emphasisOptions 22", "emphasisOptions 23", "emphasisOptions 24", "\u81ea\u5b9a\u4e49(C)", "emphasisOptions 26", "emphasisOptions 27"}, // 8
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
        {"exitOptions 2", "exitOptions 3", "exitOptions 4", "exitOptions 5"}, // 1
        {"exitOptions 6", "exitOptions 7", "exitOptions 8", "exitOptions 9", "exitOptions 10", "exitOptions 11", "exitOptions 12", "exitOptions 13"}, // 2
        {"\u5185(I)", "\u5916(O)"}, // 3 内(I)/外(O)
        {"exitOptions 16", "exitOptions 17", "exitOptions 18", "exitOptions 19"}, // 4
        {"exitOptions 20", "exitOptions 21", "exitOptions 22", "exitOptions 23"}, // 5
        {"\u5185(I)", "\u5916(O)"}, // 6 内(I)/外(O)
        {"exitOptions 26", "exitOptions 27", "exitOptions 28", "exitOptions 29", "exitOptions 30"}, // 7
        {"exitOptions 31", "exitOptions 32", "exitOptions 33", "exitOptions 34"}, // 8
        {"exitOptions 35", "\u5411\u4e0a(U)"}, // 9
        {"exitOptions 37", "exitOptions 38", "exitOptions 39", "exitOptions 40"}, // 10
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
        {"exitOptions 47", "exitOptions 48", "exitOptions 49", "exitOptions 50", "exitOptions 51"}, // 23
        {}, // 24
        {}, // 25
        {}, // 26
        {}, // 27
        {}, // 28
        {"exitOptions 52", "exitOptions 53", "exitOptions 54", "exitOptions 55", "exitOptions 56", "exitOptions 57"}, // 29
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
        "altAttributeTitles 0"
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
        "PATH_ITEMS 0", "\u9501\u5b9a(L)", "PATH_ITEMS 2", "PATH_ITEMS 3"
    };

    /**
     * Path edit group of the effect options menu.
     */
    String[] PATH_EDIT_LABELS = {
        "PATH_EDIT_LABELS 0", "\u53cd\u8f6c\u8def\u5f84\u65b9\u5411"
    };

    /**
     * How the text of an effect is sent, by split mode 0 to 2.
     */
    String[] TEXT_UNITS = {
        "TEXT_UNITS 0", "TEXT_UNITS 1", "\u6309\u5b57\u6bcd"
    };

    /**
     * Popup items of the design and colour scheme panes: apply to all slides, apply to the
     * selected slides, and the large preview toggle. The panes compare the action command with
     * these instances.
     */
    String[] menuCommands = {
        "menuCommands 0", "\u5e94\u7528\u4e8e\u9009\u5b9a\u5e7b\u706f\u7247(S)", "menuCommands 2"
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
        "animationCommands 0", "animationCommands 1"
    };

    /**
     * The master view choices of a design, as the file dialog lists them.
     */
    String[] animationNames = {
        "animationNames 0", "animationNames 1"
    };

    /**
     * Groups of the design pane: designs of this presentation, recent ones, and templates.
     */
    String[] designGroupTitles = {
        "designGroupTitles 0", "\u6700\u8fd1\u4f7f\u7528\u8fc7\u7684", "designGroupTitles 2"
    };

    /**
     * Popup items of the colour scheme pane in master view; compared by instance.
     */
    String[] OUTLINE_ITEMS = {
        "OUTLINE_ITEMS 0", "OUTLINE_ITEMS 1"
    };

    /**
     * Popup items of the colour scheme pane in notes page view; compared by instance.
     */
    String[] OTHER_VIEW_ITEMS = {
        "OTHER_VIEW_ITEMS 0", "OTHER_VIEW_ITEMS 1"
    };

    /**
     * Popup items of the slide layout pane: apply to the selected slides, reapply, insert a
     * new slide; compared by instance.
     */
    String[] commands = {
        "\u5e94\u7528\u4e8e\u9009\u5b9a\u5e7b\u706f\u7247(S)", "commands 1", "commands 2"
    };

    /**
     * Groups of the animation scheme list: recently used, the single no-animation entry (the
     * caption is also its item), then the subtle, moderate and exciting schemes.
     */
    String[] GROUP_TITLES = {
        "\u6700\u8fd1\u4f7f\u7528\u8fc7\u7684", "GROUP_TITLES 1", "\u7ec6\u5fae\u578b", "\u6e29\u548c\u578b", "\u534e\u4e3d\u578b"
    };

    /**
     * Property caption of emphasis effect 1: in the task pane, then with its mnemonic.
     */
    String[] FILL_COLOR_LABELS = {
        "FILL_COLOR_LABELS 0", "FILL_COLOR_LABELS 1"
    };

    /**
     * Property caption of emphasis effect 2: in the task pane, then with its mnemonic.
     */
    String[] LINE_COLOR_LABELS = {
        "LINE_COLOR_LABELS 0", "LINE_COLOR_LABELS 1"
    };

    /**
     * Property caption of emphasis effect 3: in the task pane, then with its mnemonic.
     */
    String[] FONT_SIZE_LABELS = {
        "\u5b57\u53f7:", "FONT_SIZE_LABELS 1"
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
        "\u5b57\u4f53\u989c\u8272:", "FONT_COLOR_LABELS 1"
    };

    /**
     * Property caption of emphasis effect 6: in the task pane, then with its mnemonic.
     */
    String[] FONT_STYLE_LABELS = {
        "\u5b57\u5f62:", "FONT_STYLE_LABELS 1"
    };

    /**
     * Property caption of emphasis effect 7 and 8: in the task pane, then with its mnemonic.
     */
    String[] AMOUNT_LABELS = {
        "AMOUNT_LABELS 0", "AMOUNT_LABELS 1"
    };

    /**
     * Property caption of emphasis effect 13 and the other colour effects: in the task pane, then with its mnemonic.
     */
    String[] COLOR_LABELS = {
        "\u989c\u8272:", "\u989c\u8272(C):" // 颜色:/颜色(C):
    };
}
