package app.filedialog.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP 连接：文件对话框经它在服务器上打开、保存文件。
 * Keeps one connection (the protocol is commons-net's FTPClient) and two working folders: the
 * remote one (changeDirectory with remote true) and a local one (remote false); upload sends a
 * file of the local folder into the remote one, download fetches a remote file into the local
 * folder. Every command leaves its result in getReplyCode: 0 when it succeeded, else the server's
 * reply code, or -1 when there is no connection or the connection failed.
 */
public class FtpClient {

	private static final int TIMEOUT = 30000;

	private FTPClient ftp;

	private String host;

	private File localDirectory = new File(System.getProperty("user.dir"));

	private int replyCode = -1;

	/**
	 * Opens the connection to the host and logs in; an earlier connection is closed first.
	 */
	public void connect(String host, String user, String password) {
		close();
		this.host = host;
		ftp = new FTPClient();
		ftp.setConnectTimeout(TIMEOUT);
		ftp.setDefaultTimeout(TIMEOUT);
		try {
			ftp.connect(host);
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				refuse();
				return;
			}
			if (!ftp.login(user, password)) {
				refuse();
				return;
			}
			ftp.enterLocalPassiveMode();
			result(ftp.setFileType(FTP.BINARY_FILE_TYPE));
		} catch (IOException e) {
			dropConnection();
		}
	}

	/** The host of the last connect, null before it. */
	public String getHost() {
		return host;
	}

	/** 0 when the last command succeeded, else its reply code, -1 without a connection. */
	public int getReplyCode() {
		return replyCode;
	}

	/**
	 * Changes the remote working folder (remote true) or the local one that upload reads from and
	 * download writes to (remote false).
	 */
	public void changeDirectory(String path, boolean remote) {
		if (remote) {
			try {
				result(ftp != null && ftp.changeWorkingDirectory(path));
			} catch (IOException e) {
				dropConnection();
			}
		} else {
			File dir = new File(path);
			if (dir.isDirectory()) {
				localDirectory = dir;
				replyCode = 0;
			} else {
				replyCode = -1;
			}
		}
	}

	/** Makes a folder in the remote (remote true) or local working folder. */
	public void makeDirectory(String name, boolean remote) {
		if (remote) {
			try {
				result(ftp != null && ftp.makeDirectory(name));
			} catch (IOException e) {
				dropConnection();
			}
		} else {
			File dir = new File(localDirectory, name);
			replyCode = dir.isDirectory() || dir.mkdirs() ? 0 : -1;
		}
	}

	/** Removes an empty folder from the remote (remote true) or local working folder. */
	public void removeDirectory(String name, boolean remote) {
		if (remote) {
			try {
				result(ftp != null && ftp.removeDirectory(name));
			} catch (IOException e) {
				dropConnection();
			}
		} else {
			File dir = new File(localDirectory, name);
			replyCode = dir.isDirectory() && dir.delete() ? 0 : -1;
		}
	}

	/** Sends the file of that name in the local folder to the remote folder, under the same name. */
	public void upload(String name) {
		File file = new File(localDirectory, name);
		if (ftp == null || !file.isFile()) {
			replyCode = -1;
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			result(ftp.storeFile(name, in));
		} catch (IOException e) {
			replyCode = -1;
		}
	}

	/**
	 * Fetches the remote file of that name into the local folder; where the transfer fails, no
	 * local file is left behind.
	 */
	public void download(String name) {
		if (ftp == null || name == null || name.length() == 0) {
			replyCode = -1;
			return;
		}
		File file = new File(localDirectory, name);
		boolean done = false;
		try (OutputStream out = new FileOutputStream(file)) {
			result(ftp.retrieveFile(name, out));
			done = replyCode == 0;
		} catch (IOException e) {
			replyCode = -1;
		}
		if (!done) {
			file.delete();
		}
	}

	/**
	 * Checks that the folder exists (on the server with remote true, else on this computer) and
	 * that the name is one a file in it can take (not blank, no folder separator); the answer is
	 * left in getReplyCode, 0 when both hold. The working folders stay as they were.
	 */
	public void checkPath(String path, String name, boolean remote) {
		if (name == null || name.trim().length() == 0 || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
			replyCode = -1;
			return;
		}
		if (!remote) {
			replyCode = path != null && new File(path).isDirectory() ? 0 : -1;
			return;
		}
		if (ftp == null) {
			replyCode = -1;
			return;
		}
		try {
			String current = ftp.printWorkingDirectory();
			boolean found = path == null || path.length() == 0 || ftp.changeWorkingDirectory(path);
			int code = ftp.getReplyCode();
			if (found && current != null) {
				ftp.changeWorkingDirectory(current);
			}
			replyCode = found ? 0 : (code > 0 ? code : -1);
		} catch (IOException e) {
			dropConnection();
		}
	}

	/** Logs out and closes the connection. */
	public void close() {
		if (ftp != null) {
			try {
				ftp.logout();
			} catch (IOException e) {
				// the connection is closed below all the same
			}
			dropConnection();
		}
	}

	/** 0 where the command succeeded, else the server's code (-1 where it gave none). */
	private void result(boolean done) {
		int code = ftp == null ? -1 : ftp.getReplyCode();
		replyCode = done ? 0 : (code > 0 ? code : -1);
	}

	/** Closes a connection the server refused, keeping the code it refused with. */
	private void refuse() {
		int code = ftp.getReplyCode();
		dropConnection();
		replyCode = code;
	}

	private void dropConnection() {
		try {
			if (ftp != null && ftp.isConnected()) {
				ftp.disconnect();
			}
		} catch (IOException e) {
			// nothing is left to release
		}
		ftp = null;
		replyCode = -1;
	}
}
