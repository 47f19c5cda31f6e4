/*
 * Encrypts text with an RSA public key given as hexadecimal modulus and exponent. buildPublicKey
 * turns the two strings into a key, and processText runs the input's UTF-8 bytes through RSA with
 * PKCS#1 v1.5 padding and returns uppercase hex. encryptText calls processText in encrypt mode.
 */
package crypto;

import com.sg.norsalor.common.encryption.CryptoException;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaCrypto {
	
	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for(byte b: bytes) {
			// Each byte becomes two uppercase digits, negative ones included: 10 gives "0A" and -1
			// gives "FF".
			String hexString = String.format("%02X", b);
			sb.append(hexString);
		}
		return sb.toString();
	}
	
	public static String processText(int cypherMode, String input,
			String modulusText, String publicExponentText) 
					throws CryptoException {
		String resultStr = null;
		
		try {

			RSAPublicKey publicKey = buildPublicKey(modulusText, publicExponentText);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(cypherMode, publicKey);
			
			byte[] clear = input.getBytes("UTF-8");
			// PKCS#1 padding allows at most the modulus length minus 11 bytes of input, which is
			// 245 for a 2048-bit key; the hex result is then 512 characters.
			byte[] encryptedContent = cipher.doFinal(clear);
			
			resultStr = toHex(encryptedContent);
		} catch (Exception e) {
			throw new CryptoException("Error encrypting/decrypting text", e);
		}
		return resultStr;
	}

	public static String encryptText(String msg, String modulusText, String publicExponentText) throws CryptoException {
		return processText(Cipher.ENCRYPT_MODE, msg, modulusText, publicExponentText);
	}
	
	public static RSAPublicKey buildPublicKey(String modulusText, 
			String publicExponentText) {
		KeySpec keySpec = null;
		RSAPublicKey publicKey = null;
		try {
			// Both texts are read in base 16, so "010001" gives 65537; invalid hex throws
			// NumberFormatException, which this catch does not handle.
			BigInteger modulus = new BigInteger(modulusText, 16);
			BigInteger publicExponent = new BigInteger(publicExponentText, 16);
			keySpec = new RSAPublicKeySpec(modulus, publicExponent);
			
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
			
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			throw new IllegalArgumentException("Cannot build RSA public key", e);
		}
		
		// Throws IllegalArgumentException when the key cannot be built. processText then wraps
		// the error.
		return publicKey;
	}

}
