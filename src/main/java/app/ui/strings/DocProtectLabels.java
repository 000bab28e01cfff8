package app.ui.strings;

/**
 * 文档保护相关标签
 */
public interface DocProtectLabels {

    /** '结束(E)' */
    String endButton = "结束(E)";
    /** '终止(A)' */
    String abortButton = "终止(A)";
    /** '忽略(I)' */
    String ignoreButton = "忽略(I)";
    /** '更新(U)' */
    String updateButton = "更新(U)";
    /** '不更新(N)' */
    String noUpdateButton = "不更新(N)";
    /** '调整(F)' */
    String adjustButton = "调整(F)";

    /** '示例Office' */
    String productOffice = "示例Office";
    /** '集成Office' */
    String integratedOffice = "集成Office";
    /** '示例科教之星' */
    String productStarEdu = "示例科教之星";
    /** '科教之星' */
    String starEdu = "科教之星";
    /** '在线购买' */
    String buyOnline = "在线购买";
    /** '输入 CD Key' */
    String enterCdKeyLabel = "输入 CD Key";
    /** 'http://203.0.113.29/webdata/catalog/wc/ipke001wc.htm' */
    String buyUrl = "http://203.0.113.29/webdata/catalog/wc/ipke001wc.htm";
    /** '安装' */
    String install = "安装";

    /** '相关资源文件已被改动，此项功能无法使用！' */
    String resourceModifiedMessage = "相关资源文件已被改动，此项功能无法使用！";
    /** '系统无法找到相关的错误号码:' */
    String errorCodeNotFound = "系统无法找到相关的错误号码:";
    /** '关于构造公式' */
    String aboutFormulaBuilder = "关于构造公式";
    /** '筛选数据时的警告框' */
    String filterWarningDialog = "筛选数据时的警告框";
    /** '不随文件转换的格式和属性' */
    String nonConvertedFormats = "不随文件转换的格式和属性";

    /** '请再键入一遍打开权限密码(R):' */
    String reenterOpenPassword = "请再键入一遍打开权限密码(R):";
    /** '请注意: 密码一旦丢失或遗忘，则无法恢复，建议您在安全的地方保留一份密码以及其对应文档名称的列表(请记住: 密码需区分大小写)。' */
    String passwordLossWarning = "请注意: 密码一旦丢失或遗忘，则无法恢复，建议您在安全的地方保留一份密码以及其对应文档名称的列表(请记住: 密码需区分大小写)。";
    /** '选中的节受到保护，不允许进行编辑操作。如需解除对某节的保护，请清空它前面的复选框。' */
    String protectedSectionWarning = "选中的节受到保护，不允许进行编辑操作。如需解除对某节的保护，请清空它前面的复选框。";

    /** ' 节(S)' */
    String sectionOption = " 节(S)";
    /** '节(S)...' */
    String sectionEllipsis = "节(S)...";
    /** '节 ' */
    String sectionLabel = "节 ";
    /** '节保护' */
    String sectionProtection = "节保护";
    /** '确认密码' */
    String confirmPassword = "确认密码";
    /** '受保护的节(P):' */
    String protectedSectionLabel = "受保护的节(P):";
    /** '将更改操作记录为修订(T)' */
    String recordChangesAsRevision = "将更改操作记录为修订(T)";
    /** '仅允许插入或编辑批注(C)' */
    String allowCommentsOnly = "仅允许插入或编辑批注(C)";
    /** '锁定文档(O)' */
    String lockDocument = "锁定文档(O)";
    /** '插入锁定文本(I):' */
    String insertLockedText = "插入锁定文本(I):";
    /** '锁定(L)' */
    String lockLabel = "锁定(L)";
    /** '文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。' */
    String documentProtectedMessage = "文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。";
    /** '请再次输入文档保护密码(R):' */
    String reenterDocPassword = "请再次输入文档保护密码(R):";
    /** '版式保护' */
    String layoutProtection = "版式保护";
    /** '不保护(U)' */
    String noProtection = "不保护(U)";
    /** '3. 启动强制保护' */
    String enforceProtectionHeading = "3. 启动强制保护";
    /** '您是否准备应用这些设置？(您可以稍后将其关闭)' */
    String applySettingsQuestion = "您是否准备应用这些设置？(您可以稍后将其关闭)";
    /** '是，启动强制保护' */
    String yesStartEnforcement = "是，启动强制保护";
    /** '权限' */
    String permissionWord = "权限";
    /** '文档受保护，以防止误编辑。' */
    String documentProtectedNote = "文档受保护，以防止误编辑。";
    /** '只能查看此区域。' */
    String viewOnlyNote = "只能查看此区域。";
    /** '可以在此区域中编辑，但所有更改将作为修订。' */
    String editableWithTracking = "可以在此区域中编辑，但所有更改将作为修订。";
    /** '受到保护的节不允许进行编辑操作' */
    String protectedSectionNote = "受到保护的节不允许进行编辑操作";
    /** '查找下一个可编辑的区域' */
    String findNextEditableLabel = "查找下一个可编辑的区域";
    /** '显示可编辑的所有区域' */
    String showAllEditableLabel = "显示可编辑的所有区域";
    /** '突出显示可编辑的区域' */
    String highlightEditableLabel = "突出显示可编辑的区域";
    /** '停止保护' */
    String stopProtection = "停止保护";
    /** '添加用户' */
    String addUser = "添加用户";
    /** '添加用户名称，使用分号分隔:' */
    String addUserDescription = "添加用户名称，使用分号分隔:";
    /** '例如:user1;Domain\name;someone@example.com' */
    String addUserExample = "例如:user1;Domain\\name;someone@example.com";
    /** '保护方法' */
    String protectionMethod = "保护方法";
    /** '密码(A)' */
    String passwordAlt = "密码(A)";
    /** '(知道密码的用户可以删除文档保护。文档没有加密。)' */
    String removeProtectionNote = "(知道密码的用户可以删除文档保护。文档没有加密。)";
    /** '新密码(可选)(P):' */
    String newPasswordLabel = "新密码(可选)(P):";
    /** '确认新密码(R):' */
    String confirmNewPasswordLabel = "确认新密码(R):";
    /** '关闭' */
    String closeButton = "关闭";
    /** '该文档可能包含不允许的格式或样式。您是否希望将其删除？' */
    String unsupportedFormatWarning = "该文档可能包含不允许的格式或样式。您是否希望将其删除？";
    /** '文档受保护，以防止误编辑。' */
    String docProtectedNote2 = "文档受保护，以防止误编辑。";
    /** '仅可使用部分样式格式化文本。' */
    String partialStylesNote = "仅可使用部分样式格式化文本。";
    /** '有效样式...' */
    String validStylesButton = "有效样式...";
    /** '样式' */
    String stylesWord = "样式";
    /** '锁定整篇文档(O)' */
    String lockWholeDocument = "锁定整篇文档(O)";
    /** '永久保护(E)' */
    String permanentProtection = "永久保护(E)";
    /** '文档处于保护状态，请输入用于解除文档保护的密码。' */
    String docProtectedPrompt = "文档处于保护状态，请输入用于解除文档保护的密码。";
    /** '密码' */
    String passwordWord = "密码";
    /** '文档保护' */
    String documentProtection = "文档保护";
    /** '1. 格式设置限制' */
    String formatRestrictionHeading = "1. 格式设置限制";
    /** '限定对选定的样式设置格式' */
    String formatRestrictionDesc = "限定对选定的样式设置格式";
    /** '设置...' */
    String settingsButton = "设置...";
    /** '2. 编辑限制' */
    String editRestrictionHeading = "2. 编辑限制";
    /** '仅允许在文档中进行此类编辑:' */
    String allowedEditTypesLabel = "仅允许在文档中进行此类编辑:";
    /** '修订' */
    String revisionWord = "修订";
    /** '批注' */
    String commentWord = "批注";
    /** '填写窗体' */
    String fillForms = "填写窗体";
    /** '未做任何更改(只读)' */
    String noChangesReadOnly = "未做任何更改(只读)";
    /** '例外项(可选)' */
    String exceptionsOptional = "例外项(可选)";
    /** '选择部分文档内容，并选择可以对其进行编辑的用户。' */
    String selectExceptionDesc = "选择部分文档内容，并选择可以对其进行编辑的用户。";
    /** '组:' */
    String groupLabel = "组:";
    /** '每个人' */
    String everyone = "每个人";
    /** '单个用户:' */
    String singleUserLabel = "单个用户:";
    /** '查找此用户可以编辑的下一个区域(F)' */
    String findNextEditableRegion = "查找此用户可以编辑的下一个区域(F)";
    /** '显示此用户可以编辑的全部区域(S)' */
    String showAllEditableRegions = "显示此用户可以编辑的全部区域(S)";
    /** '删除此用户的所有编辑权限(R)' */
    String removeEditPermissions = "删除此用户的所有编辑权限(R)";
    /** '更多用户...' */
    String moreUsers = "更多用户...";
    /** '其他用户' */
    String otherUsers = "其他用户";
    /** '选择节...' */
    String selectSectionsButton = "选择节...";
    /** '启动保护' */
    String startProtection = "启动保护";
    /** '请再次输入单元格保护密码(R):' */
    String reenterCellPassword = "请再次输入单元格保护密码(R):";
    /** '限制对选定的样式设置格式(M)' */
    String restrictStyleFormatting = "限制对选定的样式设置格式(M)";
    /** '通过对选定的样式设置限制格式，可以防止样式被修改，也可防止' */
    String restrictStyleDescription1 = "通过对选定的样式设置限制格式，可以防止样式被修改，也可防止";
    /** '直接对文档直接应用格式。请选择您希望在文档中允许使用的样式。' */
    String restrictStyleDescription2 = "直接对文档直接应用格式。请选择您希望在文档中允许使用的样式。";
    /** '当前允许使用的样式：' */
    String allowedStylesLabel = "当前允许使用的样式：";
    /** '全部(L)' */
    String allButton = "全部(L)";
    /** '推荐的样式(R)' */
    String recommendedStylesButton = "推荐的样式(R)";
    /** '无(N)' */
    String noneButton = "无(N)";
    /** '格式设置限制' */
    String formatRestrictionTitle = "格式设置限制";
    /** '可以在此区域内自由编辑。' */
    String freeEditNote = "可以在此区域内自由编辑。";
    /** '确认密码:' */
    String confirmPasswordColon = "确认密码:";
    /** '警告！密码若被遗忘或丢失，将无法恢复。建议将密码清单保存到安全位置。' */
    String passwordWarning = "警告！密码若被遗忘或丢失，将无法恢复。建议将密码清单保存到安全位置。";

    /** '保护文档' */
    String protectDocument = "保护文档";
    /** '如何保护' */
    String howToProtect = "如何保护";
    /** ' 修订(T)' */
    String revisionOption = " 修订(T)";
    /** ' 批注(C)' */
    String commentOption = " 批注(C)";
    /** ' 整篇文挡(O)' */
    String wholeDocumentOption = " 整篇文挡(O)";
    /** '密码(可选项)(P):' */
    String optionalPasswordLabel = "密码(可选项)(P):";
    /** '取消文档保护' */
    String cancelDocProtection = "取消文档保护";
    /** '保护单元格' */
    String protectCells = "保护单元格";
    /** '如何保护' */
    String howToProtectHelp = "如何保护";
    /** '密码(可选项)(P):' */
    String optionalPasswordField = "密码(可选项)(P):";
    /** ' 锁定(L)' */
    String lockOption = " 锁定(L)";
    /** ' 隐藏公式(H)' */
    String hideFormulas = " 隐藏公式(H)";
    /** '密码(P):' */
    String passwordLabel = "密码(P):";
    /** '取消单元格保护' */
    String cancelCellProtection = "取消单元格保护";
    /** '是(Y)' */
    String yesButton = "是(Y)";
    /** '否(N)' */
    String noButton = "否(N)";
    /** '重试(R)' */
    String retryButton = "重试(R)";
    /** '帮助(H)' */
    String helpButton = "帮助(H)";
    /** '全是(A)' */
    String yesToAllButton = "全是(A)";
    /** '停用宏(D)' */
    String disableMacro = "停用宏(D)";
    /** '使用宏(E)' */
    String enableMacro = "使用宏(E)";
    /** '继续(C)' */
    String continueButton = "继续(C)";
}
