/*
 * Turns certificate files into Certificate2 items and attaches a chosen certificate to a document
 * as a signature. All loading goes through loadCertificates, which uses readCertificate and
 * openCertificate to get a certificate and an optional private key. It then rejects certificates
 * outside their validity period, builds a table of display details and registers the item with
 * CertificateRegistry. createCertificate and getSystemCertificates both write files into the same
 * Temp/cert folder under the AppPaths base path and then load them from there. saveCertificate
 * adds the certificate to the document's signature list and saves the document.
 */
package app.control;

import emo.ebeans.taskpane.ITaskPanel;
import emo.enative.ENativeMethods;

import app.api.control.CertificateItem;
import app.api.frame.CertificateSource;
import app.dalsavia.AppState;
import app.cert.model.Certificate2;
import app.security.cert.CertificateRegistry;
import app.security.util.CertificateFilter;
import app.cert.CertificateUtil;
import emo.doors.Document2;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.AppPaths;
import emo.system.MessageBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * 证书防伪接口
 */
public class CertificateStore implements CertificateSource{
	private Object owner;
	
	public CertificateStore(Object run){
		owner = run;
	}

	/**
	 * 打开证书
	 * @param file 证书文件
	 * @return 打开的证书
	 */
	@Override
	public CertificateItem openCertificateFile(java.io.File file) {
		// No password is passed, so a .cer file opens as X.509 and any other file is tried as a
		// key store with an empty password.
		Vector arrayCerts = loadCertificates(file , false, null);
		// The vector is empty when the file could not be read or the certificate is expired or not
		// yet valid.
		Certificate2 cert = arrayCerts.isEmpty() ? null : (Certificate2)arrayCerts.get(0);
		if(cert != null) return cert;
		return null;
	}

	/**
	 * 为文档创建证书
	 * @param path 证书的输出路径
	 * @param file 证书文件
	 * @param passd 生成证书的密码
	 * @return 创建的证书
	 */
	@Override
	public CertificateItem createCertificate(String path, String file, String passd) {
		File temp = null;
		String pfxName, tempPath, certPath;
		RandomAccessFile oneFile = null, twoFile = null;
		String rootPath = file;
		try{
			//builder temp cer file:
			pfxName = AppPaths.getPath(6);
			if(!pfxName.endsWith(File.separator)){
				pfxName = pfxName + File.separator;
			}
			tempPath = pfxName + "Temp"+ File.separator; //Temp
			certPath = tempPath+"cert" +File.separator; //Cert
			File folder = new File(certPath);
			if(!folder.exists()) folder.mkdirs();
			// The name comes from the current millisecond count, so each call writes a new file,
			// for example <base>Temp/cert/<millis>.p12.
			pfxName =  certPath+ System.currentTimeMillis() + ".p12";//p12 file
			temp = new File(pfxName);
			// creating key store
			CertificateUtil.createKeyStore(pfxName,rootPath, passd);
			
			//generate certificate:
			Vector certs = loadCertificates(temp , false, passd);
			oneFile = new RandomAccessFile(temp, "r");
			twoFile = new RandomAccessFile(path, "rw");
			long len = 0;
			oneFile.seek(len);
			// Truncating to zero first means an older, longer file at the path leaves no trailing
			// bytes.
			twoFile.setLength(len);
			int isDif = -1;
			byte[] buf = new byte[512];
			// Copies in 512-byte chunks, writing only the count actually read on each pass.
			while((isDif = oneFile.read(buf)) != -1) 
				twoFile.write(buf, 0, isDif);
			// If loading failed the vector is empty, get(0) throws, and the catch makes the method
			// return null.
			Certificate2 cer = (Certificate2)certs.get(0);
			if(cer != null) return cer;
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				if (oneFile != null) oneFile.close();
				if (twoFile != null) twoFile.close();
			}catch(Exception e){}
		}
		return null;
	}

	/**
	 * 获取系统中的证书
	 */
	@Override
	public Vector getSystemCertificates() {
		Vector certs = new Vector();
		
		String pfxName = AppPaths.getPath(6);
		if(!pfxName.endsWith(File.separator)){
			pfxName = pfxName + File.separator;
		}
		String tempPath = pfxName + "Temp"+ File.separator; //Temp
		String certPath = tempPath+"cert"+File.separator; //Cert
		File file = new File(certPath);
		if(!file.exists()) file.mkdirs();
	
		// The native call exports the "MY" store into the folder; when it reports false an empty
		// list is returned.
		boolean flag = ENativeMethods.getCertInfo(file.getAbsolutePath(), "MY");
		if(!flag) return certs;
		
		// Every file in the folder is loaded, last to first, including .p12 files that
		// createCertificate left in the same folder.
		File[] list = file.listFiles();
		int n = list.length;
		while(--n >= 0) {
			Vector resultCerts = loadCertificates(list[n], false, null);
			for(int m = 0; m < resultCerts.size(); m++) certs.add((CertificateItem)resultCerts.get(m));
		}
		return certs;
	}
	
	/**
	 * 保存证书
	 */
	@Override
	public void saveCertificate(Workbook2 ac, CertificateItem target, String passwd) {
		int answer;
		Document2 doc = (Document2)ac;
		if(doc == null) return;
	
		Certificate2 cer = (Certificate2)target;
		Vector certs = doc.getSignatures();
		
		if(certs == null) certs = new Vector();
		else if(CertificateFilter.contains(cer.getId(), certs)) return; 
		
		// extFlag is true only for a file type that supports signatures in a document that is not
		// read-only.
		boolean extFlag = AppState.supportsSignature(doc.getFileType());
		if(doc.isReadOnly()) extFlag = false;
		// Otherwise, or when state 0x1 is non-zero, the user is prompted; a non-zero answer
		// cancels, and accepting clears the existing signatures so only the new one remains.
		if(!extFlag || doc.getState(0x1) != 0) {
			answer = MessageBox.prompt("c51560");
			if(answer != 0) return;
			certs.clear();
		}
		
	    cer.setSigningPassword(passwd);
		Date signtTime = new Date();
		cer.setSignTime(signtTime);
		certs.addElement(cer);
		try{
			// Signatures are cleared during the save and set to the extended list only when the
			// save reports success.
			doc.setSignatures(null);
			boolean flag = true;
			if(extFlag) flag = doc.saveDocument();
			else flag = doc.getApp().fileManager.saveDocument(doc, 1);
			if(flag){
				doc.setSignatures(certs);
				doc.getSystemManager().refresh();
			}
		}catch(Exception e){
			return;
		}finally{
			ITaskPanel paneInfo = doc.getApp().getTaskPaneManager().getTaskPanel(6);
			if(paneInfo!=null){
				paneInfo.checkInfo(16388, doc);
			}
		}
	}	
	
	/**
	 * 解析证书文件:
	 * 
	 * @param file
	 */
	private Vector loadCertificates(File file, boolean resolve, String password) {
		Vector certificates = new Vector();
		if(file == null)  return certificates;
		
		if ((certificates.indexOf(file, 0)) >= 0) return certificates;
		try {
			Object[] storeObject = readCertificate(file, password);
			if(storeObject == null) return certificates;
			
			// Slot 0 holds the certificate and slot 1 the private key, which is null for a plain
			// .cer file.
			X509Certificate certificate = (X509Certificate)storeObject[0];
			Certificate2 root = new Certificate2();
			
			root.setFile(file);
			root.setFormat("PKCS12");
			root.setType(Certificate2.DEFAULT_TYPE);
			root.setCertificate(certificate);
			
			if(certificates.contains(root)) return certificates;
			
			try{
				certificate.checkValidity(new Date());
			}catch(CertificateExpiredException e){
				root.setValidity(1);
				return certificates;
			}catch(CertificateNotYetValidException nve){
				root.setValidity(-1);
				return certificates;
			}
	
			if(storeObject[1] != null){
				root.setPrivateKey((PrivateKey)storeObject[1]);
				root.setHasPrivateKey(true);
			}else{
				KeyPairGenerator kg =KeyPairGenerator.getInstance("RSA");
				kg.initialize(1024,new SecureRandom());
				KeyPair pair = kg.generateKeyPair();
				root.setPrivateKey(pair.getPrivate());
			}
			
			char[] pwds = password==null?null:password.toCharArray();
			root.setPassword(pwds);
			String sizeCode = "";
			String temp = "";
			byte[] buffer = null;
			int i = 0;
			// The details table has eight rows of label and value; the labels are the escaped
			// string constants.
			String[][] signatureInfo = new String[8][2];
			String[] cerInfo = new String[3];
			
			//Version
			signatureInfo[0][0] = "\u7248\u672c";
			signatureInfo[0][1] = certificate.getVersion()+"";
			// Version 3 is shown as "V3".
			signatureInfo[0][1] = "V"+signatureInfo[0][1];
			signatureInfo[1][0] = "\u5e8f\u5217\u53f7";
			BigInteger bi = certificate.getSerialNumber();
			byte[] bb = bi.toByteArray();
			// Each byte becomes two lowercase hex digits followed by a space; serial 255 gives
			// bytes {0x00, 0xff} and so "00 ff ".
			for(i=0;i<bb.length;i++){
				temp = Integer.toHexString(bb[i]&0xff);
				if(temp.length() ==1){
					sizeCode += '0';
				}
				sizeCode += temp + ' ';
			}
			signatureInfo[1][1] = sizeCode+"";
			signatureInfo[2][0] = "\u7b7e\u540d\u7b97\u6cd5";
			
			temp = certificate.getSigAlgName();
			// Only the first "with" is removed, so "SHA256withRSA" becomes "SHA256RSA".
			if(temp != null && (temp.indexOf("with")) != -1){
					temp = temp.replaceFirst("with", "");
			}
			signatureInfo[2][1] = temp;
			signatureInfo[3][0] = "\u9881\u53d1\u8005";
			String issuer = certificate.getIssuerDN().getName();
			temp = issuer;
			// The CN value runs to the next comma or the end: "CN=Root CA, O=Org" gives "Root CA";
			// without a CN the full issuer DN is used as the issuer name.
			int offset = temp.indexOf("CN=");
			if(offset!=-1){
				int begin = temp.indexOf(',', offset);
				if(temp.length()>offset+3){
					temp = temp.substring(offset+3, begin==-1?temp.length():begin);
					cerInfo[0] = temp;
				}
			}
			temp = CertificateUtil.formatName(issuer);
			signatureInfo[3][1] = temp;
			root.setIssuerName(cerInfo[0] != null ? cerInfo[0] : issuer);
			
			Date notBefore = certificate.getNotBefore();
			signatureInfo[4][0] = "\u6709\u6548\u8d77\u59cb\u65e5\u671f";
			// Dates use a long date and medium time in the default locale.
			temp = DateFormat.getDateTimeInstance(
			DateFormat.LONG , DateFormat.MEDIUM).format(notBefore);
			signatureInfo[4][1] = temp;
			Date notAfter = certificate.getNotAfter();
			signatureInfo[5][0] = "\u6709\u6548\u7ed3\u675f\u65e5\u671f";
			temp = DateFormat.getDateTimeInstance(
			DateFormat.LONG , DateFormat.MEDIUM).format(notAfter);
			signatureInfo[5][1] = temp;
			cerInfo[2] = temp;
			
			signatureInfo[6][0] = "\u4e3b\u9898";
			String prin = certificate.getSubjectDN().getName();
			temp = prin;
			// The same CN extraction is applied to the subject DN.
			offset = temp.indexOf("CN=");
			if(offset!=-1){
				int begin = temp.indexOf(',', offset);
				if(temp.length()>offset+3){
					temp = temp.substring(offset+3, begin==-1?temp.length():begin);
					cerInfo[1] = temp;
				}
			}
			temp = CertificateUtil.formatName(prin);
			signatureInfo[6][1] = temp;
			signatureInfo[7][0] = "\u516c\u94a5";
			temp="";
			// The encoded public key is rendered in the same spaced hex form as the serial number.
			buffer = certificate.getPublicKey().getEncoded();
			for(i=0;i<buffer.length;i++){
				sizeCode = Integer.toHexString(buffer[i]&0xff);
				if(sizeCode.length() ==1){
					temp += '0';
				}
				temp += sizeCode+' ';
			}
			signatureInfo[7][1] = temp;
			root.setDetails(signatureInfo);
			certificates.addElement(root);
			// The item is registered before the one-element list is returned.
			CertificateRegistry.register(root);
			return certificates;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return certificates;
	}
	
	/**
	 * 读数字证书;
	 * 
	 * @param file
	 * @param password
	 * @return cer, private key;
	 */
	private Object[] readCertificate(File file, String password) {
		String fileName = file.getName();
		// lastIndexOf finds ".cer" anywhere after the first character, so a name such as
		// "a.cer.p12" also takes this path.
		int pos = fileName.lastIndexOf(".cer");
		if(pos>0){  //have a cer file, open it;
			try{
				Object objs = null;
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				FileInputStream is  = new FileInputStream(file);
				X509Certificate storeObject = (X509Certificate)cf.generateCertificate(is);
				is.close();
				Object[] result = new Object[2];
				result[0] = storeObject;
				return result;
			}catch(Exception e){
				// If X.509 parsing fails, the file is retried as a key store.
				return openCertificate(file, password);
			}
		}
		return openCertificate(file, password);		
	}
	
	private Object[] openCertificate(File file, String password){
		// A null password becomes empty so toCharArray cannot fail.
		if(password==null) password ="";
		
		Object[] storeObject = null;
		try {
			storeObject = CertificateUtil
					.loadKeyStore(file, password.toCharArray());
			if(storeObject!=null) return storeObject;
		} catch (Exception e) {
			// An exception on the first load ends with null and no message.
			return null;
		}
		// When the first load returns null, up to three more loads follow: the first two failures
		// show e10053, and the third shows w10400 and returns null.
		int time = 1;
		try{
			while (true) {
				storeObject = CertificateUtil.loadKeyStore(file, password.toCharArray());
				if(storeObject==null){
					time++;
					if(time>3){
				  	    MessageBox.showMessage(this, "w10400");
						break;
					}
					MessageBox.showMessage(this, "e10053");
				}else break;
			}
		}catch(Exception e){
			return null;
		}
		return storeObject;
	}
}
