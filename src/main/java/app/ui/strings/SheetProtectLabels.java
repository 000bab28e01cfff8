package app.ui.strings;

/**
 * 表格保护相关标签
 */
public interface SheetProtectLabels {

    /** '保护工作表' */
    String protectSheet = "保护工作表";
    /** '保护工作表及锁定的单元格内容' */
    String protectSheetAndLockedCells = "保护工作表及锁定的单元格内容";
    /** '取消保护时使用的密码(可选)(P):' */
    String unprotectPasswordLabel = "取消保护时使用的密码(可选)(P):";
    /** '允许此工作表的所有用户进行(O):' */
    String allowAllUsersLabel = "允许此工作表的所有用户进行(O):";

    /** '请再次输入工作表保护密码(R):' */
    String reenterSheetPassword = "请再次输入工作表保护密码(R):";
    /** '密码(可选)(P):' */
    String optionalSheetPasswordLabel = "密码(可选)(P):";
    /** '撤销工作表保护' */
    String undoSheetProtection = "撤销工作表保护";
    /** '密码(P):' */
    String sheetPasswordLabel = "密码(P):";
    /** '允许用户编辑区域' */
    String allowUserEditRanges = "允许用户编辑区域";
    /** '工作表受保护时使用密码取消锁定的区域(R):' */
    String rangeUnlockPasswordLabel = "工作表受保护时使用密码取消锁定的区域(R):";
    /** '新建(N)...' */
    String newButton = "新建(N)...";
    /** '修改(M)...' */
    String modifyButton = "修改(M)...";
    /** '保护工作表(O)...' */
    String protectSheetButton = "保护工作表(O)...";
    /** '应用(A)' */
    String applyButton = "应用(A)";
    /** '标题' */
    String titleWord = "标题";
    /** '引用单元格' */
    String referenceCells = "引用单元格";
    /** '新区域' */
    String newRange = "新区域";
    /** '修改区域' */
    String modifyRange = "修改区域";
    /** '区域' */
    String rangeWord = "区域";
    /** '标题(T):' */
    String titleLabel = "标题(T):";
    /** '引用单元格(R):' */
    String referenceCellsLabel = "引用单元格(R):";
    /** '区域密码(P):' */
    String rangePasswordLabel = "区域密码(P):";
    /** '密码(P)...' */
    String passwordEllipsis = "密码(P)...";
    /** '更改区域密码' */
    String changeRangePassword = "更改区域密码";
    /** '新密码(N):' */
    String newPasswordLabelN = "新密码(N):";
    /** '确认新密码(C):' */
    String confirmNewPasswordLabelC = "确认新密码(C):";
    /** '密码保护' */
    String passwordProtection = "密码保护";
    /** '取消锁定区域' */
    String unlockRange = "取消锁定区域";

    /** '您正在试图更改的单元格受密码保护。' */
    String cellProtectedWarning = "您正在试图更改的单元格受密码保护。";
    /** '请输入密码以更改此单元格(E):' */
    String enterPasswordToChangeCell = "请输入密码以更改此单元格(E):";

    /** '行' */
    String rowWord = "行";
    /** '列' */
    String columnWord = "列";

    /** '保护工作簿' */
    String protectWorkbook = "保护工作簿";
    /** '结构(S)' */
    String structureOption = "结构(S)";
    /** '窗口(W)' */
    String windowOption = "窗口(W)";
    /** '请再次输入密码(R):' */
    String reenterPasswordLabel = "请再次输入密码(R):";
    /** '撤销工作簿保护' */
    String undoWorkbookProtection = "撤销工作簿保护";

    /** '保护共享工作簿' */
    String protectSharedWorkbook = "保护共享工作簿";
    /** '以追踪修订方式共享(S)' */
    String shareWithTracking = "以追踪修订方式共享(S)";
    /** '用此方法可以共享工作簿，并避免丢失修订记录' */
    String shareNote = "用此方法可以共享工作簿，并避免丢失修订记录";
    /** '要实现对工作簿的保护，密码只能在工作簿共享之前添加。' */
    String sharePasswordNote = "要实现对工作簿的保护，密码只能在工作簿共享之前添加。";
    /** '取消共享保护' */
    String cancelShareProtection = "取消共享保护";

    /** '解决冲突' */
    String resolveConflict = "解决冲突";
    /** '在工作表“' */
    String changePrefix = "在工作表“";
    /** '”上的更改:' */
    String changeSuffix = "”上的更改:";
    /** '的更改发生冲突:' */
    String conflictSuffix = "的更改发生冲突:";
    /** '全部接受本用户(A)' */
    String acceptAllMine = "全部接受本用户(A)";
    /** '全部接受其他用户(S)' */
    String acceptAllOthers = "全部接受其他用户(S)";
    /** '接受本用户(M)' */
    String acceptMine = "接受本用户(M)";

    /** '接受其他用户(O)' */
    String acceptOthers = "接受其他用户(O)";
    /** '删除(D)' */
    String deleteButton = "删除(D)";

}
