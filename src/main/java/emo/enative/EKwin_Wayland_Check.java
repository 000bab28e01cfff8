/*
 * Exposes one static native check and a main that prints its result. The library is loaded only
 * when getOSType returns 2 and the .so exists.
 */
package emo.enative;

import java.io.File;

public class EKwin_Wayland_Check{

	public EKwin_Wayland_Check(){
		
	}
	
	
	static {
		String path = ENativeMethods.getLibHome();
		if(ENativeMethods.getOSType() == 2){
			
			StringBuilder n = new StringBuilder(path).append("/EKwin_Wayland_Check.so");
			
			// The path is printed to standard output before its existence is tested.
			System.out.print("xyz log:------libHome----"+n +"\n");
			File f = new File(n.toString());
			if(f.exists()){
				System.load(n.toString());
			}
		}
		
	}
	
	
	
	
	public static native int check();
	
	
	
	
	public static void main(String args[]) {
		EKwin_Wayland_Check s =  new EKwin_Wayland_Check();
		int aa = s.check();
		System.out.print("xyz log: -------EKwin_Wayland_Check-----EKwin_Wayland_Check().check()--\n"+aa);
	}
	
	
}
