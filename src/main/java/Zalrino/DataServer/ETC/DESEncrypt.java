/*
 * Encrypts and decrypts with DES in ECB mode and PKCS5 padding, carrying ciphertext as Base64
 * text. fnEncrypt swallows failures, logs them and returns an empty string. fnDecrypt lets every
 * failure propagate to its caller.
 */
package Zalrino.DataServer.ETC;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES(ECB, PKCS5 padding) 암호화 후 Base64 문자열로 변환
 * 
 * 
 */
public class DESEncrypt {

	private static Cipher fnGetCipher(int nMode, byte[] key) throws Exception
	{
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 bytes of the key; a key shorter than 8 bytes throws
		// InvalidKeyException here.
		cipher.init(nMode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return cipher;
	}

	/**
	 * 암호화 (실패하면 빈 문자열)
	 */
	public static String fnEncrypt(byte[] data, byte[] key)
	{
		try {
			return Base64Coder.encode(fnGetCipher(Cipher.ENCRYPT_MODE, key).doFinal(data));
		} catch (Exception e) {
			LogWriter.fnGetInstance().fnWriteLogForError("DESEncrypt : " + e);
			return "";
		}
	}

	/**
	 * 복호화
	 */
	public static byte[] fnDecrypt(String text, byte[] key) throws Exception
	{
		return fnGetCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64Coder.decode(text));
	}
}
