/*
 * Starts a separate server process and exchanges text lines with it over the shared static socket,
 * which SocketConnector opens on local port 57090 after calling launchServer. launched records
 * whether the server counts as started, and ready holds the status from the last reply that
 * handleReply parses. sendStop and sendStart send the single-line codes "2" and "3".
 */
package game.commonkit;

import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;

public class ServerBridge {
	
static Socket socket;
static boolean launched;
private static boolean ready;
	
/**
 * When a context exists with runMode above 0, no process is spawned. Otherwise the java command is
 * built from this code's location: beside the jar in its Jre folder, with OS 1 using an unquoted
 * path and other systems a quoted java.exe, or plain java from a source tree. Success comes after
 * a one-second wait, and any exception leaves launched false.
 */
public static boolean launchServer(){
	AppContext2 c=AppContext2.findContext(null);
	if(c!=null&&c.runMode>0){
		launched=true;
		return true;
	}
	try{
		String cmd=null;		
		String absolutedStartPath=URLDecoder.decode(app.cloud.account.SocketClientThread.class.getProtectionDomain().getCodeSource().getLocation().getPath(),"UTF-8");		
		Process process=null;		
		if (absolutedStartPath.contains("jar")) {// jar包对应路径
			// Drops the first character of the decoded URL path.
			absolutedStartPath = absolutedStartPath.substring(1,absolutedStartPath.length());
			if(UIConstants.OS==1) {
				if(!absolutedStartPath.startsWith("/")){
					absolutedStartPath = "/"+absolutedStartPath;
				}
				String startDir = absolutedStartPath.substring(0,absolutedStartPath.lastIndexOf("Example_Suite.jar"));
				cmd = startDir.concat("Jre/bin/java").concat(" -noverify -cp ").concat(absolutedStartPath).concat(" emo.system.socket.SpaceManagerServer");			
			}else{
				String startDir = absolutedStartPath.substring(0,absolutedStartPath.lastIndexOf("Example_Suite.jar"));
				cmd = "\"".concat(startDir).concat("Jre/bin/java.exe\"").concat(" -noverify -cp \"").concat(absolutedStartPath).concat("\" emo.system.socket.SpaceManagerServer");	
			}
		} else {// 源码对应路径
			cmd = "java -cp ".concat(absolutedStartPath.substring(1)).concat(" emo.system.socket.SpaceManagerServer");
		}			
		process =Runtime.getRuntime().exec(cmd);
		if(process==null) return false;
		Thread.sleep(1000);
		launched=true;
		return true;
	}catch(Exception ex){
	}
	launched=false;
	return false;
}

public static void startConnector(){
	Thread t=new Thread(new SocketConnector());
	t.start();
}

public static void sendStop(){
	sendMessage("2");
}

public static void sendStart(){
	sendMessage("3");
}

/**
 * Does nothing until a socket exists. The writer flushes on println, so each message goes out at
 * once, and write errors are ignored.
 */
public static void sendMessage(String msg){
	if(socket==null) return;
	PrintWriter writer=null;
	try{
		writer=new PrintWriter(socket.getOutputStream(),true);
		writer.println(msg);
	}catch(Exception ex){
	}
}

/**
 * Replies are fields split by "!__!". Code "1" sets ready when the second field is "1".
 */
private void handleReply(String reply){
	String[] results=reply.split("!__!");
	if(results==null) return;
	String code=results[0];
	if(code.equals("1")) {
		ready="1".equals(results[1]);
		
	}
}

public static boolean isReady(){
	return ready;
}

}
