/*
 * Holds the Chinese user-interface text of the application box as named string constants, covering
 * app status and actions, error messages for invalid app files, category and ranking titles, list
 * sorting and paging, detail-page labels, upgrade dialogs, rating and voting, search, download
 * progress, update settings and comments. Nothing is computed here. Every member is an implicitly
 * public static final String compile-time constant, so the Java compiler copies its value into
 * each class that reads it, and those classes must be recompiled for a changed text to take
 * effect.
 */
package app.strings;

public interface AppStrings {
    /**
     * Several entries share the same text, such as applied and alreadyApplied, or apply, appLabel
     * and appSuffix. They are separate constants, so editing one leaves the others unchanged.
     */
    String applied = "已应用";
    String apply = "应用";
    String upgrade = "升级";
    String search = "搜索";
    String oneClickApply = "一键应用";
    String buy = "购买";
    String scoreVotePrompt = "分 我要投票";
    String downloading = "下载中";
    String fontSongti = "宋体";
    String lock = "锁定";
    String locked = "已锁定";
    String appLabel = "应用";
    String resources = "资源";
    String settings = "设置";
    String invalidAppFileName = "该文件名表示无效应用";
    String appDisabled = "该应用被禁止了";
    String fileError = "文件错误";
    String duplicateAppId = "应用ID重复（可能已生效）";
    String missingAppId = "没有指定应用ID";
    String emptyAppConfig = "应用配置文件无有效内容";
    String notAppFile = "不是应用文件或者没有内容";
    String all = "全部";
    String hotPicks = "热门精选";
    String myApps = "我的应用";
    String todayHot = "今日热门";
    String officeCommon = "办公常用";
    String monthlyFreeRanking = "本月免费插件排行榜";
    String monthlyPaidRanking = "本月付费插件排行榜";
    String allRanking = "全部排行榜";
    String rankSteady = "持平";
    String rankUp = "上升";
    String rankDown = "下降";
    String officeRecommended = "微办公推荐";
    String fontHeiti = "黑体";
    String points = "分";
    String appBox = "应用宝盒";
    String recentlyUpdated = "最近更新";
    String allApps = "全部应用";
    /**
     * These totals hold only the leading words and no count is part of the text; the unit word,
     * such as countUnit, is kept as its own constant.
     */
    String allAppsTotal = "全部应用共";
    String freeAppsTotal = "免费应用共";
    String paidAppsTotal = "付费应用共";
    String defaultOrder = "默认排行";
    String orderByUsage = "按使用次数排行";
    String orderByRating = "按评分排行";
    String appsTotal = "应用共";
    String countUnit = "款";
    String allPlugins = "全部插件";
    String freePlugins = "免费插件";
    String paidPlugins = "付费插件";
    String back = "返回";
    String download = "下载";
    /**
     * The label constants here end in a full-width colon, so a value placed after them needs no
     * separator of its own.
     */
    String sizeLabel = "大小：";
    String languageLabel = "语言：";
    String latestVersionLabel = "最新版本：";
    String commentsLabel = "评论：";
    String commentUnit = "条";
    String scoreUnit = "分";
    String typeLabel = "类型：";
    String updateDateLabel = "更新日期：";
    String authorLabel = "作者：";
    String useCountLabel = "应用次数：";
    String free = "免费";
    String paid = "收费";
    String more = "更多>>";
    String details = "详细信息";
    String appIntro = "应用介绍";
    String changeLog = "更新记录";
    String frequent = "常用";
    String appSuffix = "应用";
    String total = "共";
    String installedCountUnit = "款";
    String among = "其中";
    String installed = "已安装";
    String show = "显示";
    String hide = "隐藏";
    String panelParams = "面板参数";
    String appManagement = "应用管理";
    String infrequentApps = "不常用应用";
    String appUpgrade = "应用升级";
    String alreadyApplied = "已应用";
    String upgradableTotal = "目前可升级应用共";
    String upgradeCountUnit = "款";
    String upgradeHint = "定期升级应用，可获取更多应用功能，带来更好的办公体验！";
    String newFeatures = "新版功能";
    String currentVersion = "当前版本";
    String updatableTo = "可更新至";
    String selectAllToggle = "全选/全不选";
    String upgradeSelected = "升级全部已选应用";
    String usersChoseUpgrade = "的用户选择了升级";
    String upgradeNow = "立即升级";
    String later = "稍后再说";
    String upgradeNotice = "升级提示";
    String updateContent = "更新内容";
    String appName = "应用名称";
    String appDate = "应用日期";
    String appRating = "应用评分";
    String actions = "操作";
    String delete = "删除";
    String ratePrompt = "你觉得该应用怎么样？";
    String ratersCount = "人参与评分";
    String maxScore = "(满分10分)";
    String vote = "投票";
    String voteOncePolicy = "为防止恶意投票，每用户只能投一票";
    String voteSucceeded = "投票成功！";
    String voteFailed = "投票失败！";
    String alreadyVoted = "投票失败，您已经投过票了！";
    String selectVoteOption = "请选择投票项!";
    String good = "很好";
    String average = "一般";
    String poor = "很差";
    String searchAllApps = "搜索所有应用";
    String searchButton = "搜索";
    String searchBack = "返回";
    String foundTotal = "一共为您找到";
    String searchCountUnit = "款";
    String relatedApps = "相关应用";
    String searchResults = "搜索结果";
    String connecting = "正在创建连接";
    /**
     * The rate units and percentSuffix hold only the unit part; percentSuffix also carries two
     * trailing spaces that are part of its value.
     */
    String kiloBytesPerSecond = "K/s";
    String bytesPerSecond = "b/s";
    String percentSuffix = "%  ";
    String myShares = "我的分享";
    String myShares1 = "我的分享1";
    String myShares2 = "我的分享2";
    String settingsMenu = "设置";
    /**
     * The letters in parentheses in these menu and option texts, such as (U), (T), (F) and (A),
     * are part of the stored strings themselves.
     */
    String onlineUpgradeOptions = "在线升级选项(U)...";
    String upgradeSettings = "升级设置";
    String autoUpgrade = "自动升级(U)";
    String manualUpgrade = "关闭自动升级，我将手动升级(T)";
    String autoUpgradeSettings = "自动升级设置";
    String frequencyLabel = "频率(F):";
    String daily = "每天";
    String weekly = "每周";
    String monthly = "每月";
    String addressLabel = "地址(A):";
    String allComments = "全部";
    String positiveReviews = "好评";
    String neutralReviews = "中评";
    String negativeReviews = "差评";
    String publish = "发表";
    String loginRequired = "您还未登录服务器，请点击右上角按钮登录再评论。";
    String commentSucceeded = "评论成功！";
    String commentFailed = "评论失败！";
    String alreadyCommented = "评论失败，您已经评论过了！";
    String emptyComment = "评论不能为空！";
}
