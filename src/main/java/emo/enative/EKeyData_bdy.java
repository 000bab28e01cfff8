/*
 * Public-field holder exchanged with EAuthServiceApi's native sign and verify methods.
 */
package emo.enative;

public class EKeyData_bdy{

	public EKeyData_bdy(){
		
	}
	
	public int _flag ;
	public byte []_sign_outputData;
	public byte []_verify_inputData;
	public byte []_cn;
	public byte []_sn;
	public byte []_dn;
	public long ret;
}
