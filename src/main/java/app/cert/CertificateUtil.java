/*
 * Creates self-signed RSA certificates with private keys, saves them as password-protected PKCS12
 * files, writes a certificate's DER bytes to a file, and reads a certificate and key back from a
 * store. Both create methods take the same path: register Bouncy Castle, build the subject name,
 * generate a key pair, self-sign a certificate, put it in an empty in-memory store under one alias
 * and write the store out. The private helpers serve that path and keep no shared state.
 */
package app.cert;

import emo.system.AppContext2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class CertificateUtil
{	
	
	public static void createRootPfx(AppContext2 ac)
	{
		String pfxPath = ac.getSystemInfo().getUserPath() + File.separator + CertConstants.ROOT_FILE_NAME;
		CertificateUtil.createRootKeyStore(pfxPath);
	}
	
	public static void createRootKeyStore(String rootFilePath)
	{
	    // Registers Bouncy Castle so the store lookup by provider name succeeds; registering the
	    // same provider a second time leaves the provider list unchanged.
	    Security.addProvider(new BouncyCastleProvider());
	    String subjectDN = buildSubjectDn(CertConstants.COMMON_NAME, CertConstants.ORG_UNIT, CertConstants.ORGANIZATION,
	            CertConstants.CITY, CertConstants.COUNTRY, CertConstants.STATE, CertConstants.EMAIL_ADDRESS);
	    KeyPair keypair = generateKeyPair(CertConstants.KEY_SIZE, CertConstants.KEY_ALGORITHM);
	    PrivateKey privateKey = keypair.getPrivate();
	    PublicKey publicKey = keypair.getPublic();
	    try 
	    {
	        // The current time in seconds doubles as the serial number, so certificates made
	        // within the same second share a serial.
	        X509Certificate cert = generateCertificate(publicKey, privateKey,
	                subjectDN, (System.currentTimeMillis() / 1000L), CertConstants.VALIDITY_YEARS,
	                CertConstants.SIGNATURE_ALGORITHM, true);
	        String alias = CertConstants.CA_ALIAS;
	        // setKeyEntry needs a chain whose first certificate matches the key; here the same
	        // self-signed certificate fills both slots.
	        Certificate[] cacerts = new Certificate[2];
	        cacerts[0] = cert;
	        cacerts[1] = cert;
	        KeyStore ks = KeyStore.getInstance(CertConstants.KEYSTORE_TYPE,CertConstants.PROVIDER_NAME);
	        ks.load(null, null);
	        // setKeyEntry under the same alias then overrides this certificate entry, leaving one
	        // key entry with its chain.
	        ks.setCertificateEntry(alias, cert);
	        ks.setKeyEntry(alias, privateKey, null, cacerts);
	        FileOutputStream fos = new FileOutputStream(rootFilePath);
	        ks.store(fos, CertConstants.STORE_PASSWORD.toCharArray());
	        fos.close();
	    }
	    catch (Exception e) 
	    {
	    }

	}
	
	/**
	 * Same steps as createRootKeyStore, except the given common name fills both CN and OU and the
	 * caller's password protects the file; the alias is still the CA alias.
	 */
	public static void createKeyStore(String pfxPath,String commonName,String password)
	{
		try
		{
			Security.addProvider(new BouncyCastleProvider());
		    String subjectDN = buildSubjectDn(commonName, commonName, CertConstants.ORGANIZATION,
		            CertConstants.CITY, CertConstants.COUNTRY, CertConstants.STATE, CertConstants.EMAIL_ADDRESS);
		    KeyPair keypair = generateKeyPair(CertConstants.KEY_SIZE, CertConstants.KEY_ALGORITHM);
		    PrivateKey privateKey = keypair.getPrivate();
		    PublicKey publicKey = keypair.getPublic();
		        X509Certificate cert = generateCertificate(publicKey, privateKey,
		                subjectDN, (System.currentTimeMillis() / 1000L), CertConstants.VALIDITY_YEARS,
		                CertConstants.SIGNATURE_ALGORITHM, true);
		        String alias = CertConstants.CA_ALIAS;
		        Certificate[] cacerts = new Certificate[2];
		        cacerts[0] = cert;
		        cacerts[1] = cert;
		        KeyStore ks = KeyStore.getInstance(CertConstants.KEYSTORE_TYPE,CertConstants.PROVIDER_NAME);
		        ks.load(null, null);
		        ks.setCertificateEntry(alias, cert);
		        ks.setKeyEntry(alias, privateKey, null, cacerts);
		        FileOutputStream fos = new FileOutputStream(pfxPath);
		        ks.store(fos, password.toCharArray());
		        fos.close();
		}
		catch(Exception ex)
		{
			String resultMessage = ex.getMessage();
			"Illegal key size".equalsIgnoreCase(resultMessage);
		}

	}
	
	

	

	/**
	 * Writes the certificate's DER encoding to the named file, replacing any existing content.
	 */
	public static void writeCertificate(X509Certificate cert, String cerfileName)
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(cerfileName);
			fos.write(cert.getEncoded());
			fos.close();
		}
		catch (Exception e) 
		{
		}
	}
	
	public static void exportCertificate(AppContext2 ac,X509Certificate x509)
	{
		String pfxPath = ac.getSystemInfo().getUserPath();
		writeCertificate(x509, pfxPath);
	}
	
	/**
	 * Self-signs: the subject string is both issuer and subject, the private key signs, and both
	 * key identifiers come from pubKey. beginDate only sets the serial; validity starts now.
	 * Returns null if signing fails, otherwise throws if the certificate is not currently valid or
	 * its signature does not verify with pubKey.
	 */
	private static X509Certificate generateCertificate(PublicKey pubKey,
			PrivateKey privKey, String subjectDN, long beginDate,
			int validityYears, String sigAlgName, boolean makeCA) throws Exception
	{

		X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
		certGen.setSerialNumber(BigInteger.valueOf(beginDate));
		X509Principal issuerDN = new X509Principal(subjectDN);
		certGen.setIssuerDN(issuerDN);
		certGen.setSubjectDN(issuerDN);
		// Example: with 10 validity years the end date is now plus 315,360,000,000 ms, leap days
		// ignored.
		certGen.setNotBefore(new Date(System.currentTimeMillis()));
		// one year counted as 365 days in milliseconds
		certGen.setNotAfter(new Date(System.currentTimeMillis()
				+ validityYears * 31536000000L));
		certGen.setPublicKey(pubKey);
		certGen.setSignatureAlgorithm(sigAlgName);
		certGen.addExtension(X509Extensions.SubjectKeyIdentifier, false,
				createSubjectKeyId(pubKey));
		certGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false,
				createAuthorityKeyId(pubKey));

		// Every caller here passes true, so each certificate is marked as a CA.
		certGen.addExtension(X509Extensions.BasicConstraints, false,
				new BasicConstraints(makeCA));
		certGen.addExtension(X509Extensions.KeyUsage, false, new KeyUsage(6));

		X509Certificate cert = null;
		try {
			cert = certGen.generateX509Certificate(privKey);
		} catch (Exception e) {
		}
		if(cert != null)
		{
			cert.checkValidity(new Date());
			cert.verify(pubKey);
		}

		return cert;
	}

	/**
	 * Joins each non-null, non-empty field as "KEY=value", separated by ", ", in the order CN, OU,
	 * O, L, C, ST, EmailAddress; for example CN "a", OU null, O "b" gives "CN=a, O=b".
	 */
	private static String buildSubjectDn(String commonName, String orgUnit,
			String organization, String city, String country, String state,
			String emailAddr)
	{

		String SubjectDN = "";
		if (commonName != null && commonName.length() > 0)
			SubjectDN += (SubjectDN.equals("") ? "" : ", ") + "CN=" + commonName;
		if (orgUnit != null && orgUnit.length() > 0)
			SubjectDN += (SubjectDN.equals("") ? "" : ", ") + "OU=" + orgUnit;
		if (organization != null && organization.length() > 0)
			SubjectDN += (SubjectDN.equals("") ? "" : ", ") + "O="
					+ organization;
		if (city != null && city.length() > 0)
			SubjectDN += (SubjectDN.equals("") ? "" : ", ") + "L=" + city;
		if (country != null && country.length() > 0)
			SubjectDN += (SubjectDN.equals("") ? "" : ", ") + "C=" + country;
		if (state != null && state.length() > 0)
			SubjectDN += (SubjectDN.equals("") ? "" : ", ") + "ST=" + state;

		if (emailAddr != null && emailAddr.length() > 0)
			SubjectDN += (SubjectDN.equals("") ? "" : ", ")
					+ "EmailAddress=" + emailAddr;

		return SubjectDN;
	}

	/**
	 * Returns a pair of the requested size seeded by a fresh SecureRandom, or null when no
	 * provider offers the algorithm.
	 */
	private static KeyPair generateKeyPair(int keySize, String algorithm)
	{
		KeyPair keyPair = null;
		try 
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
			generator.initialize(keySize , new SecureRandom());
			keyPair = generator.generateKeyPair();
		}
		catch (NoSuchAlgorithmException nsae) 
		{
			
		}
		return keyPair;
	}

	/**
	 * Parses the encoded key as SubjectPublicKeyInfo and uses its key bit string bytes as the
	 * identifier; null if parsing fails.
	 */
	private static SubjectKeyIdentifier createSubjectKeyId(PublicKey pk) 
	{
		SubjectKeyIdentifier ski = null;
		try 
		{
			ByteArrayInputStream bIn = new ByteArrayInputStream(pk.getEncoded());
			ASN1InputStream is = new ASN1InputStream(bIn);
			SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(
					(ASN1Sequence) is.readObject());
				ski = new SubjectKeyIdentifier(info.getPublicKeyData().getBytes());
		}
		catch (Exception e) 
		{
		}
		return ski;
	}

	/**
	 * Built from the same key info as the subject identifier, so a self-signed certificate's
	 * authority identifier refers to its own key; null if parsing fails.
	 */
	private static AuthorityKeyIdentifier createAuthorityKeyId(PublicKey pk)
	{
		AuthorityKeyIdentifier aki = null;
		try 
		{
			ByteArrayInputStream bIn = new ByteArrayInputStream(pk.getEncoded());
			ASN1InputStream is = new ASN1InputStream(bIn);
			SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(
					(ASN1Sequence) is.readObject());
			aki = new AuthorityKeyIdentifier(info);
		} 
		catch (Exception e) 
		{
		}
		return aki;
	}
	
	/**
	 * Returns {X509Certificate, PrivateKey} for the last alias the store lists, or null when the
	 * file is null or loading or a lookup throws. A null or empty password uses Bouncy Castle and
	 * fetches the key with no password; otherwise the default PKCS12 provider is used and the
	 * password unlocks both store and key.
	 */
	public static Object[] loadKeyStore(File pfxPath,char[] pass)
	{
		if(pfxPath == null)
		    return null;
		
		KeyStore keyStore = null;
		Object[] result = null;
		try
		{
			if(pass == null || pass.length == 0)
		    {
		    	Security.addProvider(new BouncyCastleProvider());
		    	keyStore = KeyStore.getInstance(CertConstants.KEYSTORE_TYPE,CertConstants.PROVIDER_NAME);
		    	
		    	try
		    	{
		    		keyStore.load(new FileInputStream(pfxPath), pass);
		    	}
		    	catch(Exception e)
		    	{
		    		return null;
		    	}
		        
		        // Only the last alias survives the loop; stores written by this class hold one
		        // alias.
		        Enumeration<String> es = keyStore.aliases();
			    String keyAlias = "";
			    while (es.hasMoreElements()) 
			    {
			        keyAlias = (String) es.nextElement();
			    }
			    // A key entry that is not a PrivateKey makes this cast throw, which the outer
			    // catch turns into null.
			    PrivateKey key = (PrivateKey) keyStore.getKey(keyAlias, null);
			    X509Certificate x509 = (X509Certificate) keyStore.getCertificate(keyAlias);
			    result = new Object[]{x509,key};
		    }
		    else
		    {
		    	keyStore = KeyStore.getInstance("PKCS12");
		    	
		    	try
		    	{
		    		keyStore.load(new FileInputStream(pfxPath), pass);
		    	}
		    	catch(Exception ex)
		    	{
		    		return null;
		    	}
		    	
		    	Enumeration<String> es = keyStore.aliases();
			    String keyAlias = "";
			    while (es.hasMoreElements()) 
			    {
			        keyAlias = (String) es.nextElement();
			    }
			    PrivateKey key = (PrivateKey) keyStore.getKey(keyAlias, pass);
			    X509Certificate x509 = (X509Certificate) keyStore.getCertificate(keyAlias);
			    result = new Object[]{x509,key};
		    }
		}
		catch(Exception ex)
		{
			return null;
		}
		
	    return result;
	}


}
