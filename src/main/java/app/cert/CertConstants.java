/*
 * Fixed settings read by CertificateUtil when it generates, stores and loads keystores: store
 * format and provider, key and signature algorithms, key size, validity, subject name fields,
 * entry alias, root file name and root store password.
 */
package app.cert;

public interface CertConstants
{
	public static final String KEYSTORE_TYPE = "PKCS12";
	public static final String PROVIDER_NAME = "BC";
	public static final String KEY_ALGORITHM = "RSA";
	public static final String SIGNATURE_ALGORITHM = "SHA1WITHRSA";
	public static final int KEY_SIZE = 1024;
	public static final int DEFAULT_FLAGS = 0;
	/**
	 * Applied as 365-day years when the end of validity is computed.
	 */
	public static final int VALIDITY_YEARS = 10;
	
	public static final String COMMON_NAME = "Contoso";
	public static final String ORG_UNIT = "Contoso";
	public static final String ORGANIZATION = "Contoso";
	public static final String CITY = "SPRINGFIELD";
	public static final String STATE = "EXAMPLE";
	public static final String COUNTRY = "CN";
	public static final String EMAIL_ADDRESS = "000000";
	public static final String CA_ALIAS = "ContosoCA";
	public static final String ROOT_FILE_NAME = "Root.pfx";
	public static final String STORE_PASSWORD = "changeme";
	

}
