package Zalrino.DataServer.ETC;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES(ECB, PKCS5 padding) 복호화
 * 
 * 
 */
public class AESEncrypt {

	/**
	 * Base64 문자열을 복호화한다. 암호문이 아니면 빈 배열을 돌려준다.
	 */
	public byte[] fnDecrypt(String text, byte[] key)
	{
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(Base64Coder.decode(text.trim()));
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
