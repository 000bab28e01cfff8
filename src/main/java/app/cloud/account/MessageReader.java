/*
 * Read loop for one connected client. It reads lines from the client's socket, decrypts each one,
 * and splits it on "!_!" into a command code followed by arguments. Each code is forwarded to the
 * listener held by the ClientHandler: login, logout, connect, cookies, auto-login, app type and
 * file status. Code "22" removes the client but keeps reading. Any exception ends the loop and
 * removes the client, including a message with too few fields for its code.
 */
package app.cloud.account;

import emo.system.browser.BrowserCookie;

import java.io.BufferedReader;
import java.io.InputStreamReader;

class MessageReader
  implements Runnable
{
  final ClientHandler host;

  MessageReader(ClientHandler paramClientHandler)
  {
    this.host = paramClientHandler;
  }

  

  public void run()
  {
    try
    {
      InputStreamReader localInputStreamReader = new InputStreamReader(this.host.socket.getInputStream());
      BufferedReader localBufferedReader = new BufferedReader(localInputStreamReader);
      while (true)
      {
        String str1 = localBufferedReader.readLine();
        String str2 = new PasswordCipher().decrypt(str1);
        String[] arrayOfString = str2.split("!_!");
        if (arrayOfString == null)  continue;
        if (arrayOfString[0].equals("22")) {
        	  this.host.listener.removeClient(this.host);
        	  continue;
        }
        if (arrayOfString[0].equals("1")){ //登录成功
        		  String emoIdentity ;
        		  String pass ;
        		  String name ;
        	      // A five-field login message sets the global auto-login flag: true only when the
        	      // fifth field is "true", ignoring case.
        	      if (arrayOfString.length == 5)
        	      {
        	          emoIdentity = arrayOfString[4];
        	          boolean tempAutoLogin = "true".equalsIgnoreCase(emoIdentity);
        	          if (tempAutoLogin) {
        	            BrowserCookie.autoLogin = true;
        	          }
        	          else{
        	            BrowserCookie.autoLogin = false;
        	          }
        	      }

        	      // Stored login info takes priority: when present, it triggers an auto-login and
        	      // the credentials in the message are ignored.
        	      if(this.host.listener.getLoginInfo() != null) {
        		  	String[] aData = this.host.listener.getLoginInfo();
        	    	this.host.listener.onAutoLogin(this.host, aData[0], aData[1], aData[2]);
        	    	continue; /*本地自动登陆*/ 
        	      }
        		  emoIdentity = arrayOfString[1];
                  pass = arrayOfString[2];
                  // The account name is an optional fourth field; it is set before the credentials
                  // are sent.
                  if (arrayOfString.length > 3) {
                    name = arrayOfString[3];
                    this.host.listener.setAccount(name);
                  }
                  this.host.listener.sendCommand(this.host, emoIdentity, pass);
          }
          else if (arrayOfString[0].equals("2")){
        	this.host.listener.onLogin(this.host, arrayOfString[1], arrayOfString[2], arrayOfString[3]);
          }
          else if (arrayOfString[0].equals("3"))
          {
            this.host.listener.onLogout(this.host, arrayOfString[1]);
            this.host.listener.setCookies(null);
          }
          else if (arrayOfString[0].equals("4"))
          {
        	  this.host.listener.onClientLeft(this.host, arrayOfString[1]);
            // Cookies are cleared once at most one client remains.
            if (this.host.listener.getClientCount() <= 1)
              this.host.listener.setCookies(null);
          }
          else if (arrayOfString[0].equals("5"))
          {
        	  this.host.listener.onConnect(this.host);
          }
          else if (arrayOfString[0].equals("8"))
          {
        	this.host.listener.setAccount(arrayOfString[3]);
        	this.host.listener.sendCommand(this.host, arrayOfString[1], arrayOfString[2]);
          }
          else if (arrayOfString[0].equals("9"))
          {
        	  this.host.listener.setCookies(arrayOfString[1]);
          }
          else if (arrayOfString[0].equals("10")) //自动登陆
          {
        	  this.host.listener.onAutoLogin(this.host, arrayOfString[1], arrayOfString[2], arrayOfString[3]);
          }
          else if (arrayOfString[0].equals("11"))
          {
        	  this.host.listener.broadcastAppType(this.host, arrayOfString[1]);
          }
          else if (arrayOfString[0].equals("12"))
          {
        	  this.host.listener.onFileStatus(this.host, arrayOfString[1], arrayOfString[2]);
          }
        
      }
    }
    catch (Exception localException) {
      this.host.listener.removeClient(this.host);
    }
  }
}
