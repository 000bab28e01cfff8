/*
 * Holds only a static main that passes all startup to RequestServer.runServer and keeps no state.
 */
package emo.enative;

import license.config.RequestServer;

public class AEntry {
	
	public AEntry(){
		super();
	}
	
	// 启动入口, 参数直接交给 RequestServer 处理
	public static void main(String[] args) {
		RequestServer.runServer(args);
	}
	
}
