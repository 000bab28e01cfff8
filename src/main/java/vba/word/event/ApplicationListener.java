package vba.word.event;

import java.util.EventListener;

/**
 * <p>
 * 定义应用程序事件监听器接口，事件对象均为 <code>ApplicationEvent</code>。
 * </p>
 */
public interface ApplicationListener extends EventListener {


	/**
	 * <p>
	 * 在关闭文档之前
	 * </p>
	 */
	void documentBeforeClose(ApplicationEvent application);

	/**
	 * <p>
	 * 在打印文档之前
	 * </p>
	 */
	void documentBeforePrint(ApplicationEvent application);
	
	/**
	 * <p>
	 * 在打印文档之后
	 * </p>
	 */
	void documentAfterPrint(ApplicationEvent application);

	/**
	 * <p>
	 * 保存前
	 * </p>
	 */
	void documentBeforeSave(ApplicationEvent application);

	/**
	 * <p>
	 * 当前文档被修改
	 * </p>
	 */
	void documentChange(ApplicationEvent application);

	/**
	 * <p>
	 * 打开文档
	 * </p>
	 */
	void documentOpen(ApplicationEvent application);

	/**
	 * <p>
	 * 同步当前的文档
	 * </p>
	 */
	void documentSync(ApplicationEvent application);

	/**
	 * <p>
	 * 在插入邮资印戳之前
	 * </p>
	 */
	void ePostageInsert(ApplicationEvent application);

	/**
	 * <p>
	 * 邮资印戳被插入
	 * </p>
	 */
	void ePostageInsertEx(ApplicationEvent application);

	/**
	 * <p>
	 * 邮资印戳属性对话框
	 * </p>
	 */
	void ePostagePropertyDialog(ApplicationEvent application);

	/**
	 * <p>
	 * 邮件合并之后
	 * </p>
	 */
	void mailMergeAfterMerge(ApplicationEvent application);

	/**
	 * <p>
	 * 在合并记录之后
	 * </p>
	 */
	void mailMergeAfterRecordMerge(ApplicationEvent application);

	/**
	 * <p>
	 * 邮件合并之前
	 * </p>
	 */
	void mailMergeBeforeMerge(ApplicationEvent application);

	/**
	 * <p>
	 * 在合并记录之前
	 * </p>
	 */
	void mailMergeBeforeRecordMerge(ApplicationEvent application);

	/**
	 * <p>
	 * 邮件合并加载数据源
	 * </p>
	 */
	void mailMergeDataSourceLoad(ApplicationEvent application);

	/**
	 * <p>
	 * 检查邮件合并当前数据源
	 * </p>
	 */
	void mailMergeDataSourceValidate(ApplicationEvent application);

	/**
	 * <p>
	 * 发送到定制步邮件合并
	 * </p>
	 */
	void mailMergeWizardSendToCustom(ApplicationEvent application);

	/**
	 * <p>
	 * 邮件合并向导状态变化
	 * </p>
	 */
	void mailMergeWizardStateChange(ApplicationEvent application);

	/**
	 * <p>
	 * 创建新文档
	 * </p>
	 */
	void newDocument(ApplicationEvent application);

	/**
	 * <p>
	 * 退出应用程序
	 * </p>
	 */
	void quit(ApplicationEvent application);

	/**
	 * <p>
	 * 在激活文档窗口时
	 * </p>
	 */
	void windowActivate(ApplicationEvent application);

	/**
	 * <p>
	 * 在文档窗口中双击之前
	 * </p>
	 */
	void windowBeforeDoubleClick(ApplicationEvent application);

	/**
	 * <p>
	 * 在文档窗口中右击之前
	 * </p>
	 */
	void windowBeforeRightClick(ApplicationEvent application);

	/**
	 * <p>
	 * 文档窗口被停用
	 * </p>
	 */
	void windowDeactivate(ApplicationEvent application);

	/**
	 * <p>
	 * 在文档窗口中发生选择已更改 
	 * </p>
	 */
	void windowSelectionChange(ApplicationEvent application);

	/**
	 * <p>
	 * 在文档窗口调整大小或重新定位
	 * </p>
	 */
	void windowSize(ApplicationEvent application);

	/**
	 * <p>
	 * XML 元素被选
	 * </p>
	 */
	void xMLSelectionChange(ApplicationEvent application);

	/**
	 * <p>
	 * 文档中发生 XML 验证错误
	 * </p>
	 */
	void xMLValidationError(ApplicationEvent application);
	
	/**
	 * <p>
	 * 当前文档被关闭
	 * </p>
	 */
	void documentClose(ApplicationEvent application);
	
	/**
	 * ApiEvent uses this callback for content changes, forwarding status type 3889 as
	 * ContentChange; ApplicationAdapter does not implement it, so its subclasses must.
	 */
	void statusChanged(ApplicationEvent application);

}
