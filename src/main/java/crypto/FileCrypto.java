/*
 * Encrypts and decrypts files with AES in CBC mode under a key derived from a password.
 * encryptFile writes the ciphertext plus a random salt and the cipher's IV to the fixed files
 * salt.enc and iv.enc in the target's directory. decryptFile reads that pair from the encrypted
 * file's directory, derives the same key and writes the plaintext beside it. The names are fixed,
 * so each encryption in a directory overwrites the previous pair, and a file decrypts only with
 * the pair written for it.
 */
package crypto;

import com.sg.norsalor.common.encryption.CryptoException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class FileCrypto {

	/**
	 * Adds the platform separator only when it is missing, so "/data" and "/data/" both give
	 * "/data/".
	 */
	private static String appendSeparator(String path) {
		final String fs = File.separator;
		if (!path.endsWith(fs)) {
			path += fs;
		}
		return path;
	}

	/***
	 * Decrypt a file
	 * 
	 * @param encryptedFile
	 * @param password
	 * @return name of the decrypted file
	 * @throws CryptoException
	 */
	public static String decryptFile(File encryptedFile, String password)
			throws CryptoException {
		String decryptedFilename = null;
		try {
			// A file with no parent directory gives a null path and fails here; like every other
			// error, it is wrapped in CryptoException.
			String parentPath = appendSeparator(encryptedFile.getParent());

			// Use Salt to generate the secret key
			FileInputStream finSalt = new FileInputStream(parentPath + "salt.enc");
			// The sizes match what encryptFile writes: an 8-byte salt and a 16-byte IV, the AES
			// block size.
			byte[] salt = new byte[8];
			finSalt.read(salt);
			finSalt.close();

			// Use IV to setup the cipher
			FileInputStream finIv = new FileInputStream(parentPath + "iv.enc");
			byte[] iv = new byte[16];
			finIv.read(iv);
			finIv.close();

			// Generate secret key
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// The password, salt, 65536 iterations and 256-bit length must match encryptFile's, or
			// the derived key differs and doFinal fails on padding.
			KeySpec spec = new PBEKeySpec(password.toCharArray(), salt,
					65536, 256);
			Key tmpKey = factory.generateSecret(spec);
			SecretKeySpec secretKey = new SecretKeySpec(tmpKey.getEncoded(), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

			// Decrypt and save to file
			decryptedFilename = toggleDesSuffix(encryptedFile.getName());
			FileInputStream fin = new FileInputStream(encryptedFile);
			FileOutputStream fout = new FileOutputStream(parentPath + decryptedFilename);
			byte[] in = new byte[64];
			int read;
			// Data streams in 64-byte chunks; update may return null while it holds back a partial
			// block.
			while ((read = fin.read(in)) != -1) {
				byte[] output = cipher.update(in, 0, read);
				if (output != null)
					fout.write(output);
			}

			byte[] output;
			try {
				// doFinal strips the PKCS5 padding, and a wrong password, salt or IV usually fails
				// here. Both streams are then closed and the partial output is deleted before the
				// error is rethrown.
				output = cipher.doFinal();
			} catch (Exception e) {
				fin.close();
				fout.close();
				new File(parentPath + decryptedFilename).delete();
				throw e;
			}
			if (output != null)
				fout.write(output);
			fin.close();

			fout.flush();
			fout.close();

		} catch (Exception e) {
			throw new CryptoException("Error encrypting/decrypting file", e);
		}

		// Only the name is returned; the decrypted file is in the encrypted file's directory.
		return decryptedFilename;

	}

	/***
	 * Encrypt a file
	 * 
	 * @param realFile
	 * @param encryptedFile
	 * @param password
	 * @return List<String> the first element is always the IV file path
	 * @throws CryptoException
	 */
	public static List<String> encryptFile(File realFile, File encryptedFile,
			String password) throws CryptoException {

		List<String> fileNames = new ArrayList<String>();
		try {
			String parentPath = appendSeparator(encryptedFile.getParent());

			FileInputStream fin = new FileInputStream(realFile);
			FileOutputStream fout = new FileOutputStream(encryptedFile);

			// Generate 8 bytes of random data
			byte salt[] = new byte[8];
			SecureRandom rand = new SecureRandom();
			rand.nextBytes(salt);
			// Write salt to file
			File saltFile = new File(parentPath + "salt.enc");
			FileOutputStream saltEnc = new FileOutputStream(saltFile);
			saltEnc.write(salt);
			saltEnc.close();

			// Generate secret key
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			KeySpec spec = new PBEKeySpec(password.toCharArray(), salt,
					65536, 256);
			Key tmpKey = factory.generateSecret(spec);
			SecretKeySpec secretKey = new SecretKeySpec(tmpKey.getEncoded(), "AES");

			// Get cipher and write its IV to file
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// No IV is passed, so the provider generates a random one; it is read back from the
			// parameters and saved for decryptFile.
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			AlgorithmParameters params = cipher.getParameters();
			File ivFile = new File(parentPath + "iv.enc");
			FileOutputStream ivFOS = new FileOutputStream(parentPath + "iv.enc");
			if (params != null)
				ivFOS.write(params.getParameterSpec(IvParameterSpec.class).getIV());

			ivFOS.close();

			byte[] in = new byte[64];
			int read;
			while ((read = fin.read(in)) != -1) {
				byte[] output = cipher.update(in, 0, read);
				if (output != null)
					fout.write(output);
			}
			byte[] output = cipher.doFinal();
			if (output != null)
				fout.write(output);
			fin.close();

			fout.flush();
			fout.close();

			// The list order is IV path, salt path, then encrypted file path.
			fileNames.add(ivFile.getAbsolutePath());
			fileNames.add(saltFile.getAbsolutePath());
			fileNames.add(encryptedFile.getAbsolutePath());

		} catch (Exception e) {
			throw new CryptoException("Error encrypting/decrypting file", e);
		}

		return fileNames;
	}
	
	private static String toggleDesSuffix(String fName) {
		// Only the last occurrence of ".des" is removed.
		if (fName.indexOf(".des") != -1) {
			// Examples: "report.des" gives "report", "a.des.des" gives "a.des", "x.des.zip" gives
			// "x.zip", and "data.bin" gives "data.bin_".
			int i = fName.lastIndexOf(".des");
			fName = fName.substring(0, i) + fName.substring(i + 4);
		} else {
			fName += "_";
		}
		return fName;
	}
}
