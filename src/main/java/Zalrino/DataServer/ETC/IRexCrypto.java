/*
 * Abstract contract for pluggable string encryption and decryption. Each direction has a plain
 * form and a form with an extra parameter. The constructor declares Exception, so a subclass may
 * fail while it is being constructed.
 */
package Zalrino.DataServer.ETC;

/**
 * 암호화/복화화 클래스의 부모 클래스
 * Crypto.properties 의 rex.crypto.dbfield.decode.factory 로 지정한다.
 * 
 */
public abstract class IRexCrypto {

	public IRexCrypto() throws Exception
	{
	}

	public abstract String encrypt(String strData) throws Exception;

	public abstract String encrypt(String strData, String strParam) throws Exception;

	public abstract String decrypt(String strData) throws Exception;

	public abstract String decrypt(String strData, String strParam) throws Exception;
}
