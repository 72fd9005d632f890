/*
 * Thin wrappers over the basic java.util.Base64 encoder and decoder; decode throws
 * IllegalArgumentException on malformed input.
 */
package Zalrino.DataServer.ETC;

import java.util.Base64;

/**
 * Base64 인코딩/디코딩
 * 
 * 
 */
public class Base64Coder {

	public static String encode(byte[] in)
	{
		return Base64.getEncoder().encodeToString(in);
	}

	public static byte[] decode(String s)
	{
		return Base64.getDecoder().decode(s);
	}
}
