package app.api.frame;

import app.api.control.CertificateItem;
import emo.interfaces.ss.ma.Workbook2;
import java.io.File;
import java.util.Vector;

/**
 * The certificates the application signs documents with: opened from a file, made, listed
 * from the system store and saved with a document (app.control.CertificateStore).
 */
public interface CertificateSource {

	CertificateItem openCertificateFile(File file);
	CertificateItem createCertificate(String path, String file, String passd);
	Vector getSystemCertificates();
	void saveCertificate(Workbook2 ac, CertificateItem target, String passwd);
}
