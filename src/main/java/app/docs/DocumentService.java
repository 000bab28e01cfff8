/*
 * Declares a document service keyed mostly by session and document id strings. It covers locking
 * and permission checks, document info, status and metadata lookups, and streams for documents and
 * attachments. It also covers upload, save, rename, replace and delete, login, logout and
 * settings, and listings of documents, folders, templates, revisions, comments, sheets and links.
 * Results come back as untyped Map and List values, InputStreams and booleans. The CODE constants
 * give int status values, and MESSAGES holds text at indices that match most of them.
 */
package app.docs;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface DocumentService {
	
	/**
	 * Has eight entries, with index 0 empty. Entries 1, 2, 4, 5, 6 and 7 describe the same
	 * conditions as the codes with those values: already open, being edited, login failed,
	 * document gone, no permission and open failed. Entry 3, a parameter error, has no constant.
	 */
	public static final String[] MESSAGES			= {"", "文稿已经在 office中打开！", "文稿正在编辑中！", "参数不符合要求！", "office 自动登录失败！", "打开的 文稿已不存在！", "您无权限打开此文稿！", "打开文稿失败，请重试！"};
	
	public static final int CODE_NONE				= 0x00000000;											//0
	public static final int CODE_ALREADY_OPEN		= 0x00000001;											//1  表示文档已在第三方即其他地方打开 用户不可编辑
	public static final int CODE_EDITING			= 0x00000002;											//2  表示此文稿已在编辑状态 用户不可编辑
	/**
	 * 0x1F is 31, which lies past the last index, 7, of the eight MESSAGES entries and sits out of
	 * order between codes 2 and 4.
	 */
	public static final int CODE_UNKNOWN			= 0x0000001F;											//31
	public static final int CODE_LOGIN_FAILED		= 0x00000004;
	public static final int CODE_NOT_FOUND			= 0x00000005;											//表示文稿已不存在 用户不可编辑
	public static final int CODE_NO_PERMISSION		= 0x00000006;											//表示文稿无权限打开 用户不可编辑
	public static final int CODE_OPEN_FAILED		= 0x00000007;											//打开失败

	public abstract boolean isLocked(String sessionId);

	/**
	 * The only method here that declares a checked exception; every other call reports through its
	 * return value or an unchecked exception.
	 */
	public abstract boolean saveDocument(Map infoMap)throws Exception;

	public abstract int getDocumentStatus(Map params);

	public abstract void setReadOnly(boolean value);

	public abstract boolean isConnected();

	/**
	 * 获取文稿信息
	 */
	public abstract Map getDocumentInfo(String sessionId, String id);

	public abstract Map getDocumentProperties(String arg0, String arg1);

	public abstract InputStream openDocumentStream(String sessionId, String id);

	public abstract InputStream readDocumentStream(String arg0);

	public abstract InputStream getAttachmentStream(String arg0, String arg1);

	/**
	 * 从输入流读取信息生成Map
	 */
	public abstract Map parseDocumentInfo(Map params, InputStream inputStream);

	public abstract boolean uploadDocument(String id, String name, InputStream doc, boolean overwrite);

	public abstract boolean uploadDocumentWithInfo(String arg0, String arg1, Map arg2, InputStream arg3);

	/**
	 * Takes two booleans, overwrite and backup, where uploadDocument and replaceDocument take only
	 * overwrite.
	 */
	public abstract boolean saveDocumentStream(Map params, InputStream input, boolean overwrite, boolean backup);

	/**
	 * Shares the shape of parseDocumentInfo and parseUserInfo: a Map of parameters plus an
	 * InputStream in, and a Map out.
	 */
	public abstract Map parseSignatureInfo(Map params, InputStream input);

	/**
	 * 注销登陆
	 */
	public abstract void logout();

	public abstract List listRecentDocuments();

	public abstract Map getDocumentMeta(String id);

	public abstract Map getCurrentUser();

	public abstract Map parseUserInfo(Map params, InputStream input);

	public abstract boolean checkPermission(String sessionId, String permission);

	public abstract List listDocuments();

	public abstract Map getSettings();

	public abstract List listTemplates();

	public abstract boolean verifyCredentials(String username, String password);

	public abstract List listFolders();

	public abstract Map getDocumentHeader(String id);

	public abstract Map getDocumentBody(String sessionId);

	public abstract List listRevisions(String id);

	public abstract List listComments(String id);

	public abstract List listSheets(String id);

	public abstract InputStream openAttachment(String sessionId, String name);

	public abstract Map getDocumentProps(String arg0);

	public abstract List listLinks(String arg0, String arg1);

	public abstract boolean renameDocument(String id, String name);

	public abstract void updateSettings(Map params);

	public abstract Map getLastError();

	public abstract boolean validateDocument(Map params);

	public abstract boolean replaceDocument(String id, String oldName, InputStream newStream, boolean overwrite);

	public abstract boolean deleteDocument(String id, String reason);

}
