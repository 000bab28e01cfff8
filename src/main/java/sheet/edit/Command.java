package sheet.edit;

/**
 * 命令式操作的基类：撤销/重做状态与释放都来自 ActionList，
 * 命令名即操作的名称。
 */
public class Command extends ActionList {
}
