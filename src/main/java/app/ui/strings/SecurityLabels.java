package app.ui.strings;

/**
 * 安全、权限、文档控制相关标签
 */
public interface SecurityLabels {

    /** '安全控制' */
    String securityControl = "安全控制";
    /** '权限控制' */
    String permissionControl = "权限控制";
    /** '文档控制' */
    String documentControl = "文档控制";
    /** '禁止复制(C)' */
    String disableCopy = "禁止复制(C)";
    /** '禁止打印(P)' */
    String disablePrint = "禁止打印(P)";
    /** '禁止拷屏(R)' */
    String disableScreenCapture = "禁止拷屏(R)";
    /** '禁止保存(S)' */
    String disableSave = "禁止保存(S)";
    /** '禁止添加条码(B)' */
    String disableAddBarcode = "禁止添加条码(B)";
    /** '禁止另存(A)' */
    String disableSaveAs = "禁止另存(A)";
    /** '禁止添加水印(W)' */
    String disableAddWatermark = "禁止添加水印(W)";
    /** '安全控制密码' */
    String securityPassword = "安全控制密码";
    /** '密码(D):' */
    String passwordLabelD = "密码(D):";
    /** '确认密码(F):' */
    String confirmPasswordLabel = "确认密码(F):";
    /** '验证(V)...' */
    String verifyLabel = "验证(V)...";
    /** '打印份数(N):' */
    String printCopiesLabel = "打印份数(N):";
    /** '阅读次数(E):' */
    String readCountLabel = "阅读次数(E):";
    /** '权限验证' */
    String permissionVerify = "权限验证";
    /** '密码(P):' */
    String passwordLabelP = "密码(P):";

    /** '安全控制' */
    String securityTitle = "安全控制";
    /** '其他设置' */
    String otherSettings = "其他设置";
    /** '个人权限' */
    String personalPermission = "个人权限";
    /** '部门权限' */
    String departmentPermission = "部门权限";
    /** '只读用户(L):' */
    String readOnlyUser = "只读用户(L):";
    /** '读写用户(U):' */
    String readWriteUser = "读写用户(U):";
    /** '只读部门(Y):' */
    String readOnlyDept = "只读部门(Y):";
    /** '读写部门(T):' */
    String readWriteDept = "读写部门(T):";
    /** ' (请输入个人编码，以","号分开)' */
    String personalCodeHint = " (请输入个人编码，以\",\"号分开)";
    /** ' (请输入部门编码，以","号分开)' */
    String deptCodeHint = " (请输入部门编码，以\",\"号分开)";

    /** '用户编码：' */
    String userCodeLabel = "用户编码：";
}
