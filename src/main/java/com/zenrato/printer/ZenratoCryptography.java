package com.zenrato.printer;

import android.util.Log;

/**
 * <strong>For MSR Encryption.</strong>
 * <p>
 * This class composes and interprets the command for MSR Encryption.
 */
public class ZenratoCryptography {
	private static final String TAG = "ZenratoCryptography";
	private static final boolean D = false;
	
	/**
	 * -1 means no mode has been selected; encrypt and decrypt return null until setEncryptionMode
	 * succeeds.
	 */
	private static int mEncryptMode = -1;
	private static TripleDesCipher m3DES;
	private static AesCipher mAES;
	
	/**
	 * Set the encryption mode.
	 * 
	 * @param	nEncryptMode
	 * 			a number. (0<=nEncryptMode<=7)
	 * @return	Command for setting the encryption mode
	 */
	public static byte[] setEncryptionMode(int nEncryptMode)
	{
		// An out-of-range mode returns null and leaves the stored mode unchanged.
		if((0>nEncryptMode) || (nEncryptMode>7))
		{
			Log.e(TAG, "Invalid encryption mode");
			return null;
		}
		
		// The mode is stored locally before the command is sent, so the local cipher choice can
		// differ from the printer's mode if the command is never delivered.
		mEncryptMode = nEncryptMode;
		
		byte[] msg = new byte[4];
		msg[0]	= 27;
		msg[1]	= 'M';
		msg[2]	= 'Z';
		msg[3]	= (byte) (nEncryptMode&0xFF);
		
		return msg;
	}
	
	/**
	 * Instruct the printer to save basekey.
	 * 
	 * @param	nBasekeyIndex	index of basekey to save (0<=nIndex<=255)
	 * @param	byBasekey	base key(master key) for MSR encrypting
	 * @return	Command for saving the base key
	 */
	public static byte[] saveBasekey(int nBasekeyIndex, byte[] byBasekey)
	{
		if((0>nBasekeyIndex) || (nBasekeyIndex>255))
		{
			Log.e(TAG, "Invalid basekey index");
			return null;
		}
		
		// The key bytes follow the 4-byte header as given; their length is not checked here, and a
		// null key throws.
		int nOffset = byBasekey.length;
		byte[] msg = new byte[4+nOffset];
		msg[0]	= 27;
		msg[1]	= 'M';
		msg[2]	= 'X';
		msg[3]	= (byte) (nBasekeyIndex&0xFF);
		System.arraycopy(byBasekey, 0, msg, 4, nOffset);
		
		return msg;
	}

	/**
	 * Set the current basekey index.
	 * 
	 * @param	nBasekeyIndex	index of basekey (0<=nIndex<=255)
	 * @return	Command for setting the current basekey.
	 */
	public static byte[] setBasekeyIndex(int nBasekeyIndex)
	{
		if((0>nBasekeyIndex) || (nBasekeyIndex>255))
		{
			Log.e(TAG, "Invalid basekey index");
			return null;
		}
		
		byte[] msg = new byte[4];
		msg[0]	= 27;
		msg[1]	= 'M';
		msg[2]	= 'y';
		msg[3]	= (byte) (nBasekeyIndex&0xFF);
		
		return msg;
	}
	
	/**
	 * Instruct the printer to report its basekey index.
	 * @return	Command for getting the index of the base key
	 */
	public static byte[] queryBasekeyIndex()
	{
		byte[] msg = new byte[3];
		msg[0]	= 27;
		msg[1]	= 'M';
		msg[2]	= 'x';
		
		return msg;
	}
	
	/**
	 * Save a list of basekeys to the printer.
	 * @param	nSize number of basekeys of the list (1<=nSize<=256)
	 * @param	byBasekeyList list of basekeys
	 * @return	Command for saving the basekey list.
	 */
	public static byte[] saveBasekeyList(int nSize, byte[] byBasekeyList)
	{		
		if((1>nSize) || (nSize>256))
		{
			Log.e(TAG, "Invalid basekey count");
			return null;
		}
		byte[] msg = new byte[4+byBasekeyList.length];
		msg[0]	= 27;
		msg[1]	= 'M';
		msg[2]	= 'Y';
		// The count is sent as nSize-1 so that 256 keys fit in one byte; 256 is sent as 0xFF.
		msg[3]	= (byte) ((nSize-1)&0xFF);
		// The list is copied unchecked; its length is not compared with nSize.
		System.arraycopy(byBasekeyList, 0, msg, 4, byBasekeyList.length);

		return msg;
	}
	
	/**
	 * Instruct the printer to select MSR 1st track mode.
	 * @return Command for MSR 1st track
	 */
	public static byte[] MSR_1stTrackMode()
	{
		byte[] msg = new byte[3];
		msg[0]	= 27;
		msg[1]	= 'M';
		msg[2]	= 'c';
		return msg;
	}
	
	/**
	 * Instruct the printer to select MSR 2nd track mode.
	 * @return Command for MSR 2nd track
	 */
	public static byte[] MSR_2ndTrackMode()
	{
		byte[] msg = new byte[3];
		msg[0]	= 27;
		msg[1]	= 'M';
		msg[2]	= 'd';
		return msg;
	}

	/**
	 * Instruct the printer to select MSR 3rd track mode.
	 * @return Command for MSR 3rd track
	 */
	public static byte[] MSR_3rdTrackMode()
	{
		byte[] msg = new byte[3];
		msg[0]	= 27;
		msg[1]	= 'M';
		msg[2]	= 'g';
		return msg;
	}

	/**
	 * Instruct the printer to select MSR double track mode.
	 * @return Command for MSR double track
	 */
	public static byte[] MSR_doubleTrackMode()
	{
		byte[] msg = new byte[3];
		msg[0]	= 27;
		msg[1]	= 'M';
		msg[2]	= 'e';
		return msg;
	}

	/**
	 * Instruct the printer to select MSR triple track mode.
	 * @return Command for MSR triple track
	 */
	public static byte[] MSR_tripleTrackMode()
	{
		byte[] msg = new byte[3];
		msg[0]	= 27;
		msg[1]	= 'M';
		msg[2]	= 'f';
		return msg;
	}

	/**
	 * Instruct the printer to select MSR JIS mode.
	 * @return Command for MSR JIS mode
	 */
	public static byte[] MSR_JISMode()
	{
		byte[] msg = new byte[3];
		msg[0]	= 27;
		msg[1]	= 'M';
		msg[2]	= 'j';
		return msg;
	}
	
	/**
	 * Instruct the printer to exit MSR mode.
	 * @return Command for exiting MSR mode.
	 */
	public static byte[] MSR_exit()
	{
		byte[] msg = new byte[1];
		// 4 is the single-byte EOT control code.
		msg[0]	= 4;
		return msg;
	}
	
	public static int getEncryptionMode(){
		return mEncryptMode;
	}

	// Modes 0 and 1 use Triple DES, modes 2 to 7 use AES.
	public static byte[] decrypt(byte[] input, byte[] key)	{
		if(mEncryptMode < 0 || mEncryptMode > 7)
		{
			Log.e(TAG, "encryption mode is not set");
			return null;
		}
		
		// A new cipher object is created on each call, using the mode stored at that time.
		if(mEncryptMode < 2)	{
			m3DES = new TripleDesCipher(mEncryptMode);
			return m3DES.decrypt(input, key);
		}
		else
		{
			mAES = new AesCipher(mEncryptMode);
			return mAES.decrypt(input, key);
		}
	}
	
	// Modes 0 and 1 use Triple DES, modes 2 to 7 use AES.
	public static byte[] encrypt(byte[] input, byte[] key) {
		if(mEncryptMode < 0 || mEncryptMode > 7)
		{
			Log.e(TAG, "encryption mode is not set");
			return null;
		}
		
		if(mEncryptMode < 2)	{
			m3DES = new TripleDesCipher(mEncryptMode);
			return m3DES.encrypt(input, key);
		}
		else
		{
			mAES = new AesCipher(mEncryptMode);
			return mAES.encrypt(input, key);
		}
	}	
}
