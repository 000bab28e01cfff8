package app.help;

/**
 * 帮助系统中使用的字符串常量接口
 * 集中管理用户界面文本字符串
 */
public interface HelpStrings {

    // ========== 窗口与标题 ==========
    /** 帮助窗口主标题 */
    String helpTitle = "恒远Office 帮助";
    /** 在屏帮助标签 */
    String helpOnScreen = "在屏帮助";
    /** 目录与索引标签页组合标题 */
    String tocAndIndexLabel = "目录和索引";
    /** 目录标签页标题 */
    String tocLabel = "目录";
    /** 索引标签页标题 */
    String indexLabel = "索引";
    /** 查询标签页标题 */
    String queryLabel = "查询";

    // ========== 布局参数 ==========
    /** 黄金分割比例 */
    double goldenRatio = 0.618;
    /** 较高比例 */
    double ratioHigh = 0.8;
    /** 一半比例 */
    double ratioHalf = 0.5;

    // ========== 默认页面 ==========
    /** 默认显示的帮助页面 */
    String defaultPage = "default_page.htm";

    // ========== 目录项（固定文本，非目录树数据）==========
    /** 许可协议 */
    String licenseAgreement = "恒远软件最终用户许可协议";
    /** 关于产品简介 */
    String aboutIntro = "恒远Office 简介";
    /** 关于函数 */
    String aboutFunctions = "关于函数";
    /** 智能图形介绍 */
    String smartChartIntro = "智能图形介绍";
    /** 在线支持 */
    String onlineSupport = "从网站获取技术支持";
    /** 隐私声明 */
    String privacyStatement = "隐私声明";
    /** 独特功能 */
    String uniqueFeatures = "恒远Office 的独特功能";

    // ========== 索引页 ==========
    /** 关键词输入框标签 */
    String keywordInputLabel = "输入关键词(T):";
    /** 清除按钮标签 */
    String clearButton = "清除(E)";
    /** 搜索按钮标签 */
    String searchButton = "查询(S)";
    /** 选择关键词标签 */
    String selectKeywordLabel = "选择关键词(K):";
    /** 选择主题标签 */
    String selectTopicLabel = "选择主题(C):";

    // ========== 查询页 ==========
    /** 查询关键词输入框标签 */
    String queryKeywordLabel = "输入查询关键词(W):";
    /** 输入问题提示 */
    String enterQuestionPrompt = "请输入问题";
    /** 罗列主题按钮标签 */
    String listTopicsLabel = "罗列主题(L)";
    /** 选择显示主题标签 */
    String displayTopicLabel = "选择显示主题(T):";

    // ========== 导航标签页索引 ==========
    /** 目录标签页索引 */
    int tabContents = 0;
    /** 索引标签页索引 */
    int tabIndex = 1;
    /** 查询标签页索引 */
    int tabSearch = 2;

    // ========== 树模式 ==========
    /** 目录树模式 */
    int modeToc = 0;
    /** 索引树模式 */
    int modeIndex = 1;
    /** 搜索结果树模式 */
    int modeSearch = 2;

    // ========== 关于对话框 ==========
    /** 关于对话框标题 */
    String aboutTitle = "关于恒远Office";
    /** 产品名称 */
    String productName = "恒远Office";
    /** 版权前缀（空） */
    String emptyCopyright = "";
    /** 版权声明前缀 */
    String copyrightPrefix = "版权所有 ";
    /** 版权声明行 */
    String copyrightLine = "  2010-2023 恒远软件股份有限公司。";
    /** 空通知文本 */
    String emptyNotice = "";
    /** 空页脚 */
    String emptyFooter = "";
    /** libpng 声明文本 */
    String libpngNotice = "本产品包含 libpng 库，其版权归 Jean-loup Gailly 和 Mark Adler(1995-2004) 所有。\n";
    /** 第三方许可证文件名 */
    String thirdPartyLicenseFile = "thirdpartylicensereadme.txt";
    /** 许可证文件后缀 */
    String licenseFileSuffix = " 文件。";

    // ========== 法律声明多个变体 ==========
    /** 法律声明 - 基本版本 */
    String legalNoticeBasic =
            "本产品受 CN200510131861.4、CN200610002855.3、CN200610008020.9、CN201110068706.8 等专利的保护，多项专利申请中。\n" +
            "恒远™、HENGYUAN®、HENGYUANSOFT®、ProScience® 是恒远软件股份有限公司在中国和其他国家的商标或注册商标。\n" +
            "Java and OpenJDK are trademarks or registered trademarks of Oracle and/or its affiliates.\n" +
            "Wintertree Thesaurus Engine 的版权归 Wintertree Software Inc. 所有。\n" +
            "This product includes code licensed from RSA Security, Inc. Some portions licensed from IBM are available at http://oss.software.ibm.com/icu4j/. \n" +
            "Portions of this software are copyright © <2016> The FreeType Project (www.freetype.org). All rights reserved.\n" +
            "有关第三方代码/工具的版权声明和/或协议，具体请参见恒远Office 安装路径下的 thirdpartylicensereadme.txt 文件。";

    /** 法律声明 - Founder 字体版本 */
    String legalNoticeFounderType =
            "本产品受 CN200510131861.4、CN200610002855.3、CN200610008020.9、CN201110068706.8 等专利的保护，多项专利申请中。\n" +
            "恒远™、HENGYUAN®、HENGYUANSOFT®、ProScience® 是恒远软件股份有限公司在中国和其他国家的商标或注册商标。\n" +
            "Java and OpenJDK are trademarks or registered trademarks of Oracle and/or its affiliates.\n" +
            "Wintertree Thesaurus Engine 的版权归 Wintertree Software Inc. 所有。\n" +
            "本产品内置了方正字库，其版权归北京北大方正电子有限公司所有，您在使用该字库时需遵守方正公司于 https://www.foundertype.com/index.php/About/bookAuth/key/my_sysq.html 发布的商业授权政策说明。\n" +
            "This product includes code licensed from RSA Security, Inc. Some portions licensed from IBM are available at http://oss.software.ibm.com/icu4j/. \n" +
            "本产品包含 libpng 库，其版权归 Jean-loup Gailly 和 Mark Adler(1995-2004) 所有。\n" +
            "Portions of this software are copyright © <2016> The FreeType Project (www.freetype.org). All rights reserved.\n" +
            "有关第三方代码/工具的版权声明和/或协议，具体请参见恒远Office 安装路径下的 thirdpartylicensereadme.txt 文件。";

    /** 法律声明 - 联合开发版本 */
    String legalNoticeJointDev =
            "本产品由恒远软件股份有限公司和明川科技有限公司联合开发。\n" +
            "本产品受 CN200510131861.4、CN200610002855.3、CN200610008020.9、CN201110068706.8 等专利的保护，多项专利申请中。\n" +
            "恒远™、HENGYUAN®、HENGYUANSOFT®、ProScience® 是恒远软件股份有限公司在中国和其他国家的商标或注册商标。\n" +
            "Java and OpenJDK are trademarks or registered trademarks of Oracle and/or its affiliates.\n" +
            "Wintertree Thesaurus Engine 的版权归 Wintertree Software Inc. 所有。\n" +
            "This product includes code licensed from RSA Security, Inc. Some portions licensed from IBM are available at http://oss.software.ibm.com/icu4j/. \n" +
            "Portions of this software are copyright © <2016> The FreeType Project (www.freetype.org). All rights reserved.\n" +
            "有关第三方代码/工具的版权声明和/或协议，具体请参见恒远Office 安装路径下的 thirdpartylicensereadme.txt 文件。";

    /** 法律声明 - 带 libpng 版本 */
    String legalNoticeWithLibpng =
            "本产品由恒远软件股份有限公司和明川科技有限公司联合开发。\n" +
            "本产品受 CN200510131861.4、CN200610002855.3、CN200610008020.9、CN201110068706.8 等专利的保护，多项专利申请中。\n" +
            "恒远™、HENGYUAN®、HENGYUANSOFT®、ProScience® 是恒远软件股份有限公司在中国和其他国家的商标或注册商标。\n" +
            "Java and OpenJDK are trademarks or registered trademarks of Oracle and/or its affiliates.\n" +
            "Wintertree Thesaurus Engine 的版权归 Wintertree Software Inc. 所有。\n" +
            "This product includes code licensed from RSA Security, Inc. Some portions licensed from IBM are available at http://oss.software.ibm.com/icu4j/. \n" +
            "本产品包含 libpng 库，其版权归 Jean-loup Gailly 和 Mark Adler(1995-2004) 所有。\n" +
            "Portions of this software are copyright © <2016> The FreeType Project (www.freetype.org). All rights reserved.\n" +
            "有关第三方代码/工具的版权声明和/或协议，具体请参见恒远Office 安装路径下的 thirdpartylicensereadme.txt 文件。";

    /** DOM4J 许可证声明全文 */
    String dom4jLicense =
            "DOM4J 版权所有 © MetaStuff, Ltd 2001-2006。保留所有权利。\n" +
            "Redistribution and use of this software and associated documentation (\"Software\"), with or without modification, are permitted provided that the following conditions are met:\n" +
            "1. Redistributions of source code must retain copyright statements and notices.  Redistributions must also contain a copy of this document.\n" +
            "2. Redistributions in binary form must reproduce the above copyright notice, this list of conditions and the following disclaimer in the documentation and/or other materials provided with the distribution.\n" +
            "3. The name \"DOM4J\" must not be used to endorse or promote products derived from this Software without prior written permission of MetaStuff, Ltd.  For written permission, please contact dom4j-info@metastuff.com.\n" +
            "4. Products derived from this Software may not be called \"DOM4J\" nor may \"DOM4J\" appear in their names without prior written permission of MetaStuff, Ltd. DOM4J is a registered trademark of MetaStuff, Ltd.\n" +
            "5. Due credit should be given to the DOM4J Project - http://www.dom4j.org\n\n" +
            "THIS SOFTWARE IS PROVIDED BY METASTUFF, LTD. AND CONTRIBUTORS \"AS IS\" AND ANY EXPRESSED OR IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE ARE DISCLAIMED.  IN NO EVENT SHALL METASTUFF, LTD. OR ITS CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE.";

    /** 技术支持菜单项 */
    String technicalSupportMenu = "技术支持(T)...";
    /** 序列号标签 */
    String serialNumberLabel = "产品序列号:    ";
    /** 盗版警告文本 */
    String piracyWarning = "警告: 本计算机程序受著作权法和国际公约保护。禁止反向工程、反向编译或反汇编。"
            + "任何未经授权而对本程序进行全部或部分复制或传播的行为，都可能受到严厉的民事及刑事制裁，"
            + "并将在法律允许的最大范围内追究相关责任。";
    /** 许可授予标签 */
    String licenseGrantLabel = "本产品使用权授予:";

    // ========== 布局间距 ==========
    /** 小间距 */
    int spacingSmall = 5;
    /** 大间距 */
    int spacingLarge = 8;
    /** 中间间距 */
    int spacingMedium = 6;

    // ========== 菜单项 ==========
    /** 后退菜单 */
    String backMenu = "后退(B)";
    /** 前进菜单 */
    String forwardMenu = "前进(F)";
    /** 全部选定菜单 */
    String selectAllMenu = "全部选定(A)";
    /** 打印菜单 */
    String printMenu = "打印(P)...";
    /** 复制菜单 */
    String copyMenu = "复制(C)";
    /** 隐藏标签 */
    String hideLabel = "隐藏";
    /** 显示标签 */
    String showLabel = "显示";
    /** 后退标签 */
    String backLabel = "后退";
    /** 前进标签 */
    String forwardLabel = "前进";
    /** 打印标签 */
    String printLabel = "打印";
    /** 显示所有定义 */
    String showAllDefinitions = "显示所有定义";
    /** 隐藏所有定义 */
    String hideAllDefinitions = "隐藏所有定义";
    /** 展开全部 */
    String expandAll = "全部打开(O)";
    /** 折叠全部 */
    String collapseAll = "全部关闭(C)";
    /** DOM4J 声明标题 */
    String dom4jLicenseTitle = "DOM4J 版权声明";
    /** 确定按钮 */
    String okButton = "确定";
    /** 关于帮助对话框标题 */
    String aboutHelpTitle = "关于恒远Office 帮助系统";
    /** 升级为正式版菜单项 */
    String upgradeMenuItem = "升级为正式版(E)";
    /** 升级为正式版 */
    String upgradeToFull = "升级为正式版";
    /** 升级为正式版菜单项（带省略号） */
    String upgradeToFullDialog = "升级为正式版(U)...";
    /** 网上购买 */
    String buyOnline = "网上购买(P)";
    /** 电话标签 */
    String phoneLabel = "电话:";
    /** 电子邮件标签 */
    String emailLabel = "E-Mail:";
    /** 升级提示 */
    String upgradeHint = "您还可以通过电话、电子邮件方式来升级为正式版。";

    /** 欢迎文本 */
    String welcomeText = "欢迎使用";
    /** 剩余天数前缀 */
    String remainingDaysPrefix = "！您还有 ";
    /** 剩余天数后缀 */
    String remainingDaysSuffix = " 天可以使用。点击“";
    /** 继续按钮提示 */
    String continueButtonHint = "”按钮后，可继续使用恒远Office。";
    /** 继续使用提示 */
    String continueUseHint = "”按钮后，可继续使用恒远Office。";
    /** 空授权文本 */
    String emptyLicenseText = "";
    /** 授权过期提示 */
    String expiredLicenseMessage = "您的授权已经到期。点击“确定”按钮后可继续使用。";
    /** 授权过期消息 */
    String expiredMessage = "您的授权已经到期。";
    /** 空到期文本 */
    String emptyExpiryText = "";
    /** 体验版 */
    String trialEdition = "体验版";
    /** 空格占位符 */
    String spacerOne = " ";
    /**
     * Holds one space, the same as spacerOne. Equal string literals are interned by the JVM, so
     * every spacer constant refers to the same String object. Both == and equals therefore report
     * them equal, and swapping one spacer for another makes no difference at runtime.
     */
    String spacerTwo = " ";
    /**
     * Because this is a constant expression, a join such as a label + spacerThree is folded into
     * one literal when the calling class is compiled. Editing the value here does not reach
     * callers that were compiled earlier.
     */
    String spacerThree = " ";
    /**
     * Has length 1, unlike the empty constants such as emptyCopyright, emptyNotice and
     * emptyFooter, which have length 0. Joining one of those leaves text unchanged, while joining
     * a spacer always adds exactly one character; two spacers in a row add two.
     */
    String spacerFour = " ";
    /**
     * The on-screen width of this single space depends on the font used to draw it, so it gives no
     * fixed number of pixels. The int spacing constants above serve that purpose instead.
     */
    String spacerFive = " ";
    /**
     * Like every field in this interface, this one cannot be reassigned. Code that needs a
     * different gap has to pick another constant or build its own string, rather than change this
     * value at runtime.
     */
    String spacerSix = " ";
    /** 问题反馈标题 */
    String feedbackTitle = "问题反馈";
    /** 问题反馈标签 */
    String feedbackLabel = "问题反馈：";
    /** 反馈问候语 */
    String feedbackGreeting = "您好，欢迎您提出问题或建议，或通过用户反馈QQ群100000000获取帮助。";
    /** 必填标记 */
    String requiredMarker = "*必填";
    /** 联系方式标签 */
    String contactLabel = "联系方式：";
    /** 附件标签 */
    String attachmentLabel = "附件：";
    /** 添加附件按钮标签 */
    String addAttachmentDots = "添加附件...";
    /** 添加附件按钮标签（短） */
    String addAttachment = "添加附件";
    /** 提交按钮 */
    String submitButton = "提交";
    /** 关键词输入提示 */
    String keywordPrompt = "输入关键词";
    /** 搜索失败消息 */
    String searchFailedMessage = "搜索失败，请查看网络连接或稍后再试！";
    /** 无搜索结果消息 */
    String noResultsMessage = "很抱歉，找不到搜索结果，请尝试重新输入关键词。";

    /** 产品授权标签 */
    String productLicenseLabel = "产品使用授权：";
}
