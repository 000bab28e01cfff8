package app.cloud.account;

/**
 * Enciphers the text sent over the local account socket and the password kept for automatic
 * login: XxteaCipher with its default key, the words written out joined by its separator.
 */
public class PasswordCipher {

  public String encrypt(String text)
  {
    return XxteaCipher.toDelimitedString(XxteaCipher.encryptText(text));
  }

  /** The inverse of encrypt; text not written by it throws. */
  public String decrypt(String text)
  {
    return XxteaCipher.decryptToTextDefault(XxteaCipher.parseDelimitedInts(text));
  }
}
