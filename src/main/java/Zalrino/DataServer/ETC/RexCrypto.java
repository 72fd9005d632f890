package Zalrino.DataServer.ETC;

/**
 * 암호화/복화화 클래스
 * 
 * 
 */

public class RexCrypto extends IRexCrypto{
	/**
	 * Creation can throw, so callers must handle Exception when constructing it.
	 */
	public RexCrypto() throws Exception { 
		//부모 클래스의 생성자 를 호출해줌
		super(); 
	}
	
	/**
	 * 암호화 메소드 입니다.
	 * @param strData 암호화할 문자열
	 * @return 암호화된 문자열
	 * @throws Exception
	 */
	public String encrypt(String strData) throws Exception
	{
		// Returns the argument itself, so null in gives null out.
		return strData;
	}
	
	/**
	 * 암호화 메소드 입니다.
	 * 	클라이언트에서 파라메터와 함께 넘긴 값을 함께 사용하기 위함.
	 * @param strData 암호화할 문자열
	 * @param strParam 파라메터값
	 * @return 암호화된 문자열
	 * @throws Exception
	 */
	public String encrypt(String strData,String strParam) throws Exception{
		//strData : encrypt value
		//strParam : encrypt의 파라메터로 넘긴 param값들이 넘어온다.
		String strEncodeData = "test encrypto data"; 
		return strEncodeData;
	}
	
	/**
	 * 복화화 메소드 입니다.
	 * @param strData 복화화할 문자열
	 * @return 복화화된 문자열
	 * @throws Exception
	 */
	public String decrypt(String strData) throws Exception
	{
		// Prefixes a fixed marker, e.g. "abc" gives "decryptotest:abc". Null gives
		// "decryptotest:null".
		return "decryptotest:"+strData;
	}
	
	/**
	 * 복화화 메소드 입니다.
	 * 	클라이언트에서 파라메터와 함께 넘긴 값을 함께 사용하기 위함.
	 * @param strData 복화화할 문자열
	 * @param strParam 파라메터값
	 * @return 복화화된 문자열
	 * @throws Exception
	 */
	public String decrypt(String strData,String strParam) throws Exception
	{
		//strData : decrypt value
		//strParam : decrypt의 파라메터로 넘긴 param값들이 넘어온다.
		String strDecodeData = "test decrypto data"; 
		return strDecodeData;
	}
}
