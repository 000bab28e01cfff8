package vba.word.event;

/**
 * <p>
 * <code>ApplicationAdapter</code> 是 <code>ApplicationListener</code> 的空实现,
 * 子类只需覆盖关心的事件
 * </p>
 */
public abstract class ApplicationAdapter implements ApplicationListener {

	/**
	 * <p>
	 * 当前文档即将关闭
	 * <p>
	 * @param event 应用程序事件
	 */
	@Override
	public void documentBeforeClose(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前文档即将被打印
	 * <p>
	 * @param event 应用程序事件
	 */
	@Override
	public void documentBeforePrint(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前文档即将被保存
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void documentBeforeSave(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前的 <code>Document</code> 文档发生修改
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void documentChange(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 打开文档
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void documentOpen(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前文档被同步
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void documentSync(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 即将插入邮资印戳
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void ePostageInsert(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 邮资印戳被插入
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void ePostageInsertEx(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 弹出邮资印戳属性对话框
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void ePostagePropertyDialog(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前邮件合并后响应该事件
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void mailMergeAfterMerge(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前记录被合并后响应该事件
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void mailMergeAfterRecordMerge(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前邮件合并前响应该事件
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void mailMergeBeforeMerge(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前记录被合并前响应该事件
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void mailMergeBeforeRecordMerge(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前数据源被加载时响应该事件
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void mailMergeDataSourceLoad(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 验证当前的数据源时
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void mailMergeDataSourceValidate(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前的邮件被发送时响应该事件
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void mailMergeWizardSendToCustom(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前邮件状态改变时
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void mailMergeWizardStateChange(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 创建新文档的时候
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void newDocument(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前应用程序结束时响应该事件
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void quit(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 活动窗口激活后 
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void windowActivate(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 活动窗口双击前
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void windowBeforeDoubleClick(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 活动窗口右击前
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void windowBeforeRightClick(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前活动窗口不被激活
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void windowDeactivate(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前文本选择的状态已更改
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void windowSelectionChange(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 文档窗口大小被修改
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void windowSize(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前文本选择的XML已更改
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void xMLSelectionChange(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前文档中发生XML验证错误
	 * </p>
	 * @param event 应用程序事件
	 */
	@Override
	public void xMLValidationError(ApplicationEvent event) {

	}

	/**
	 * <p>
	 * 当前文档被关闭
	 * </p>
	 */
	@Override
	public void documentClose(ApplicationEvent event) {
		
	}

}
