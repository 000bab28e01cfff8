/*
 * The two instance native methods take a byte array and a long and return an EKeyData_bdy. The
 * library is a .so loaded from getLibHome when getOSType returns 2 and the file exists; for any
 * other type it goes through loadLib.
 */
package emo.enative;

import java.io.File;

public class EAuthServiceApi{

	static{
		if(ENativeMethods.getOSType() == 2){
			String name = ENativeMethods.getLibHome().concat("/libEAuthServiceApi.so");
			if(new File(name).exists()){
				System.load(name);
			}
		}else{
			ENativeMethods.loadLib("/EAuthServiceApi.dll", "EAuthServiceApi", false);
		}
	}
	public native EKeyData_bdy native_auth_sign(byte[] writeArr,long signType);
	public native EKeyData_bdy native_auth_verify(byte[] writeArr,long signType,EKeyData_bdy sign);

}
