/*
 * Turns a string into bytes for a printer's Arabic fonts. arabicAutomata walks the text once and
 * mirrors it for right-to-left printing. For each run of two or more Arabic letters it asks
 * arabicEncode for every letter's contextual presentation form, and folds a lam followed by an
 * alef into one ligature. The two methods pass state through the static fields fLamCombination and
 * prevNonJoining. encodePFB then maps each shaped char to one font byte, while encodeTTF emits two
 * big-endian bytes per char.
 */
package com.zenrato.printer;

import java.util.Arrays;

/**
 * Shapes Arabic text into its contextual presentation forms and encodes it for printing.
 */
public class ZenratoArabic {
	private static final String TAG = "ZenratoArabic";
	private static final boolean D = false;
	
	/**
	 * Set by arabicEncode when it folds a lam and the next alef into one ligature; arabicAutomata
	 * reads it to skip the alef and shift later output, then clears it.
	 */
	private static boolean fLamCombination;
	/**
	 * Holds fAlone of the letter encoded last, that is, whether it cannot join the following
	 * letter; arabicEncode reads it to choose the current form, then overwrites it. It is not
	 * reset between words, and a first letter never reads it.
	 */
	private static boolean prevNonJoining;
	
	/**
	 * Position of a letter within its run, passed to arabicEncode; arabicAutomata passes only
	 * FIRST, MIDDLE and LAST.
	 */
	private static final int ARABIC_SINGLE = 0x00;
	private static final int ARABIC_LAST    = 0x01;
	private static final int ARABIC_FIRST   = 0x02;
	private static final int ARABIC_MIDDLE  = 0x03;	
	
	// characters from here on are handled as Arabic letters
	private static final char ARABIC_FIRST_CHAR = 0x060C;
	
	
	// Reverses the string for right-to-left output, shaping runs of Arabic letters
	// and keeping runs of other printable characters in their original order.
	private static char[] arabicAutomata (String szString)
	{	
		int m_StringLength = 0;
		// Number of lam-alef ligatures so far; each frees one output slot, so every later slot
		// shifts by it, and the final copy starts at this offset.
		int m_nResultIndex = 0;
		int m_nIndex = 0;
		int nMarkLen = 0;
		int nEnLen = 0;
		int nIndexStore = 0;
		char chNew = ' ';

		char[] ch;
		m_StringLength = szString.length();

		ch = szString.toCharArray ();

		char[] chNewString = new char[m_StringLength + 1];

		while (m_nIndex < m_StringLength)
		{
			// Any char at or above ARABIC_FIRST_CHAR counts, so chars past the Arabic letters also
			// land here; arabicEncode returns those with no case unchanged.
			if (ch[m_nIndex] >= ARABIC_FIRST_CHAR)
			{
				for (nIndexStore = m_nIndex; (nIndexStore < m_StringLength) && (ch[nIndexStore] >= ARABIC_FIRST_CHAR); nIndexStore++)
					;

				nMarkLen = nIndexStore - m_nIndex;
				//nMarkLen : number of Arabic Letter until it reaches space or other characters

				if (nMarkLen == 1)
				{
					// A one-letter run is copied raw, not shaped. Input index i goes to slot L - i
					// + m_nResultIndex - 1; with L=5 and no ligature, index 0 lands in slot 4.
					chNewString[m_StringLength-m_nIndex+m_nResultIndex-1] = ch[m_nIndex];
				}
				else
				{ //전에
					// Cleared so that a flag left by an earlier run cannot make this run skip a
					// letter.
					fLamCombination = false;
					chNew = arabicEncode(ch, m_nIndex, ARABIC_FIRST);

					chNewString[m_StringLength-m_nIndex+m_nResultIndex-1] = chNew;

					// The ligature used this letter and the next alef: skip the alef and shift
					// later slots by one.
					if(fLamCombination == true)
					{
						m_nResultIndex++;
						m_nIndex++;
					}

					// letters left after a possible lam-alef ligature
					nMarkLen = nIndexStore - m_nIndex;

					//중간
					for (m_nIndex = m_nIndex + 1; m_nIndex < nIndexStore-1; m_nIndex++)
					{
						// After a ligature the next letter starts a new joining group, so it gets
						// the first-letter form instead of the middle form.
						if(fLamCombination == true)
						{
							fLamCombination = false;
							chNew = arabicEncode(ch, m_nIndex, ARABIC_FIRST);
						}
						else
							chNew = arabicEncode(ch, m_nIndex, ARABIC_MIDDLE);

						chNewString[m_StringLength-m_nIndex+m_nResultIndex-1] = chNew;

						if(fLamCombination == true)
						{
							m_nResultIndex++;
							m_nIndex++;
						}
					}

					//마지막
					if ((nMarkLen != 1) && (m_nIndex < nIndexStore))
					{
						// Reached only when letters remain: a run of just lam and alef recomputes
						// nMarkLen to 1, and a ligature on the last two letters moves m_nIndex to
						// nIndexStore.
						if(fLamCombination == true)
						{
							fLamCombination = false;
							// The last letter follows a ligature, so it starts a new
							// joining group.
							chNew = arabicEncode(ch, nIndexStore-1, ARABIC_FIRST);
						}
						else
							chNew = arabicEncode(ch, m_nIndex, ARABIC_LAST);

						// Mirrored slot of index nIndexStore-1. For beh beh (L=2), the first beh
						// becomes 0xFE91 in slot 1 and the last, with prevNonJoining false,
						// becomes 0xFE90 in slot 0.
						chNewString[m_StringLength-nIndexStore+m_nResultIndex] = chNew;

						if(fLamCombination == true)
						{
							fLamCombination = false;
						}

					}
				}

				// Jump past the whole run, since the loops above may leave m_nIndex inside it.
				m_nIndex = nIndexStore;
			}
			else
			{
				if (' ' == ch[m_nIndex])
				{
					// A space takes its mirrored slot alone and so separates runs.
					chNewString[m_StringLength - 1 - m_nIndex + m_nResultIndex] = ch[m_nIndex];
					m_nIndex++;

				}
				else
				{
					// A run here is chars above space and below 0xFF; a control char, or a char
					// from 0xFF up to just below ARABIC_FIRST_CHAR, ends it.
					nEnLen = 0;
					//Number of Characters

					for (nIndexStore = m_nIndex; (nIndexStore < m_StringLength); nIndexStore++)
					{
						//Find characters until it reaches space
						if ((' ' < ch[nIndexStore]) && (ch[nIndexStore] < 0x00FF))
							nEnLen++;
						else
							break;
					}

					if (nEnLen == 0)
					{
						// a control or other unhandled character is placed like a space
						chNewString[m_StringLength - 1 - m_nIndex + m_nResultIndex] = ch[m_nIndex];
						m_nIndex++;
					}
					else
					{
						//Copy the non-Arabic run in its original order
						for (int i = 0; i < (nEnLen); i++)
						{
							// The run keeps its order: it fills upward from its last char's
							// mirrored slot. For "12 " (L=3), '1' goes to slot 1, '2' to slot 2
							// and the space to slot 0, giving " 12".
							chNewString[m_StringLength - nIndexStore + i + m_nResultIndex] = ch[i + m_nIndex];
						} //end for

						m_nIndex += nEnLen;
					}
				} //end if ' '
			} //end if 글자
		} //end while

		// Drops the front slots freed by ligatures, so the result has L - m_nResultIndex chars;
		// for beh lam alef (L=3) that is 2.
		return Arrays.copyOfRange (chNewString, m_nResultIndex, m_StringLength);
	}	

	/**
	 * Each case stores the letter's isolated presentation form. fAlone marks letters that join
	 * only to the previous letter, which have just isolated and final forms. The switch at the end
	 * adds +1 for final, +2 for initial or +3 for medial.
	 */
	private static char arabicEncode(char[] c, int nIndex, int nAttribute )
	{
		char ch = 0x00;
		boolean fAlone = false;

		switch(c[nIndex])
		{
		// 1570
		case 0x0622:
			ch = 0xFE81;
			fAlone = true;
			break;
			// 1571
		case 0x0623:
			ch = 0xFE83;
			fAlone = true;
			break;
			// 1572
		case 0x0624:
			ch = 0xFE85;
			fAlone = true;
			break;
			// 1573
		case 0x0625:
			ch = 0xFE87;
			fAlone = true;
			break;
			// 1574
		case 0x0626:
			ch = 0xFE89;
			break;
			// 1575
		case 0x0627:
			ch = 0xFE8D;
			fAlone = true;
			break;
			// 1576
		case 0x0628:
			ch = 0xFE8F;
			break;
			// 1577
		case 0x0629:
			ch = 0xFE93;
			fAlone = true;
			break;
			// 1578
		case 0x062A:
			ch = 0xFE95;
			break;
			// 1579
		case 0x062B:
			ch = 0xFE99;
			break;
			// 1580
		case 0x062C:
			ch = 0xFE9D;
			break;
			// 1581
		case 0x062D:
			ch = 0xFEA1;
			break;
			// 1582
		case 0x062E:
			ch = 0xFEA5;
			break;
			// 1583
		case 0x062F:
			ch = 0xFEA9;
			fAlone = true;
			break;
			// 1584
		case 0x0630:
			ch = 0xFEAB;
			fAlone = true;
			break;
			// 1585
		case 0x0631:
			ch = 0xFEAD;
			fAlone = true;
			break;
			// 1586
		case 0x0632:
			ch = 0xFEAF;
			fAlone = true;
			break;
			// 1587
		case 0x0633:
			ch = 0xFEB1;
			break;
			// 1588
		case 0x0634:
			ch = 0xFEB5;
			break;
			// 1589
		case 0x0635:
			ch = 0xFEB9;
			break;
			// 1590
		case 0x0636:
			ch = 0xFEBD;
			break;
			// 1591
		case 0x0637:
			ch = 0xFEC1;
			break;
			// 1592
		case 0x0638:
			ch = 0xFEC5;
			break;
			// 1593
		case 0x0639:
			ch = 0xFEC9;
			break;
			// 1594
		case 0x063A:
			ch = 0xFECD;
			break;
			// 1601
		case 0x0641:
			ch = 0xFED1;
			break;
			// 1602
		case 0x0642:
			ch = 0xFED5;
			break;
			// 1603
		case 0x0643:
			ch = 0xFED9;
			break;
			// 1604
		case 0x0644:
			ch = 0xFEDD;
			//lam alef    
			if ((nAttribute != ARABIC_SINGLE) && (nAttribute != ARABIC_LAST) && (nIndex + 1 < c.length)) 
			{
				// Lam followed by one of four alef forms becomes one ligature whose isolated form
				// is stored here; fLamCombination tells the caller the alef was used.
				char chTmp = c[nIndex+1];

				switch(chTmp)
				{
				case 0x0622:
					ch = 0xFEF5;
					fLamCombination = true;    
					break;    
				case 0x0623:
					ch = 0xFEF7;
					fLamCombination = true;   
					break;    
				case 0x0625:
					ch = 0xFEF9;
					fLamCombination = true;    
					break;   
				case 0x0627:
					ch = 0xFEFB;
					fLamCombination = true;    
					break;   
				}

				if (fLamCombination == true)
				{	  
					// The final form (+1) is chosen for a first letter when a non-space char
					// follows the alef, and for a middle letter when the previous letter joins
					// forward.
					if (((nAttribute == ARABIC_FIRST) && (nIndex + 2 < c.length) && (c[nIndex+2] != ' ') ) || (((nAttribute == ARABIC_MIDDLE) && !prevNonJoining)))
						ch = (char) (ch+1);
					// Lam never sets fAlone, so this records a joining letter; the caller encodes
					// the following letter as initial anyway.
					prevNonJoining = fAlone;
					return ch;
				}
			}		    

			break;
			// 1605
		case 0x0645:
			ch = 0xFEE1;
			break;
			// 1606
		case 0x0646:
			ch = 0xFEE5;
			break;
			// 1607
		case 0x0647:
			ch = 0xFEE9;
			break;
			// 1608
		case 0x0648:
			ch = 0xFEED;
			fAlone = true;
			break;
			// 1609
		case 0x0649:
			ch = 0xFEEF;
			fAlone = true;
			break;
			// 1610
		case 0x064A:
			ch = 0xFEF1;
			break;
		}

		// the unshaped character is returned where no positional form is applied
		char chResult = c[nIndex];

		// Chars with no case skip the switch, come back unchanged and leave prevNonJoining false.
		// Example: a middle beh after an alef (prevNonJoining true) gives 0xFE8F+2 = 0xFE91, the
		// initial form.
		if (ch != 0x00)
		switch (nAttribute)
		{
		case ARABIC_LAST:
			if (prevNonJoining == false)
				chResult = (char) (ch+1);								    	
			break;
		case ARABIC_FIRST:
			if (fAlone == false)
				chResult = (char) (ch+2);
			break;
		case ARABIC_MIDDLE:
			if (fAlone == false)
			{
				if (prevNonJoining == false)
					chResult = (char) (ch+3);
				else
					chResult = (char) (ch+2);		
			}
			else if (prevNonJoining == false)
				chResult = (char) (ch+1);	
			break;
		// Only ARABIC_SINGLE reaches this; it yields the isolated form.
		default:
			chResult = ch;
			break;
		}

		prevNonJoining = fAlone;

		return chResult;
	}
	
	/**
	 * Presentation forms keep their low byte, so 0xFE91 becomes 0x91. Base letters, which arrive
	 * from one-letter runs, take the low byte of their isolated form, so 0x0628 becomes 0x8F, as
	 * from 0xFE8F. ASCII passes through, and all else becomes 0x3F.
	 */
	private static byte[] convertUnicode2ArabicPFB(char[] c) {

	    byte[] b = new byte[c.length];
		for (int i=0;i < c.length; i++)
		{
		    // Covers the three Arabic punctuation marks, which map to ASCII bytes, and the
		    // letters.
		    if (c[i] >= 0x060C && c[i] <=0x064A )
            {
                switch (c[i])
                {
                    case 0x060C:
                        b[i] = (byte)(0x2C);
                        continue;
                    case 0x061b:
                        b[i] = (byte)(0x3b);
                        continue;
                    case 0x061f:
                        b[i] = (byte)(0x3f);
                        continue;
                    case 0x0621:
                        b[i] = (byte)(0x80);
                        continue;
                    case 0x0622:
                        b[i] = (byte)(0x81);
                        continue;
                    case 0x0623:
                        b[i] = (byte)(0x83);
                        continue;
                    case 0x0624:
                        b[i] = (byte)(0x85);
                        continue;
                    case 0x0625:
                        b[i] = (byte)(0x87);
                        continue;
                    case 0x0626:
                        b[i] = (byte)(0x89);
                        continue;
                    case 0x0627:
                        b[i] = (byte)(0x8D);
                        continue;
                    case 0x0628:
                        b[i] = (byte)(0x8F);
                        continue;
                    case 0x0629:
                        b[i] = (byte)(0x93);
                        continue;
                    case 0x062a:
                        b[i] = (byte)(0x95);
                        continue;
                    case 0x062b:
                        b[i] = (byte)(0x99);
                        continue;
                    case 0x062c:
                        b[i] = (byte)(0x9D);
                        continue;
                    case 0x062d:
                        b[i] = (byte)(0xA1);
                        continue;
                    case 0x062e:
                        b[i] = (byte)(0xA5);
                        continue;
                    case 0x062f:
                        b[i] = (byte)(0xA9);
                        continue;
                    case 0x0630:
                        b[i] = (byte)(0xAB);
                        continue;
                    case 0x0631:
                        b[i] = (byte)(0xAD);
                        continue;
                    case 0x0632:
                        b[i] = (byte)(0xAF);
                        continue;
                    case 0x0633:
                        b[i] = (byte)(0xB1);
                        continue;
                    case 0x0634:
                        b[i] = (byte)(0xB5);
                        continue;
                    case 0x0635:
                        b[i] = (byte)(0xB9);
                        continue;
                    case 0x0636:
                        b[i] = (byte)(0xBD);
                        continue;
                    case 0x0637:
                        b[i] = (byte)(0xC1);
                        continue;
                    case 0x0638:
                        b[i] = (byte)(0xC5);
                        continue;
                    case 0x0639:
                        b[i] = (byte)(0xC9);
                        continue;
                    case 0x063a:
                        b[i] = (byte)(0xCD);
                        continue;
                    case 0x0641:
                        b[i] = (byte)(0xD1);
                        continue;
                    case 0x0642:
                        b[i] = (byte)(0xD5);
                        continue;
                    case 0x0643:
                        b[i] = (byte)(0xD9);
                        continue;
                    case 0x0644:
                        b[i] = (byte)(0xDD);
                        continue;
                    case 0x0645:
                        b[i] = (byte)(0xE1);
                        continue;
                    case 0x0646:
                        b[i] = (byte)(0xE5);
                        continue;
                    case 0x0647:
                        b[i] = (byte)(0xE9);
                        continue;
                    case 0x0648:
                        b[i] = (byte)(0xED);
                        continue;
                    case 0x0649:
                        b[i] = (byte)(0xEF);
                        continue;
                    case 0x064a:
                        b[i] = (byte)(0xF1);
                        continue;										
                    default:
                        // Codes in the range with no case, such as 0x063B, fall back to 0x3F.
                        b[i] = 0x3f;
                        break;
                }
            }
            else if (c[i] >= 0xfe80 && c[i] <= 0xfefc)
                b[i] = (byte) (c[i]&0xff);
                else if(c[i] < 0x80)
                    b[i] = (byte) (c[i]&0xff);
                    else
                        b[i] = 0x3f;
        }

		return b;
	}
	
	
	/**
	 * Shapes Arabic text and encodes it as single-byte PFB font codes.
	 * 
	 * @param szStr
	 *            string
	 * @return encoded {@code byte[]}
	 */
	public static byte[] encodePFB(String szStr) {
	    // Shaping runs first, so the byte table sees presentation forms already in mirrored order.
	    return convertUnicode2ArabicPFB(arabicAutomata (szStr));		
	}
	
	/**
	 * Shapes Arabic text and encodes each character as two big-endian bytes.
	 * @param szStr string
	 * @return encoded byte[]
	 */
	public static byte[] encodeTTF (String szStr)
	{	
			char[] chDisplay = arabicAutomata (szStr);

			int nIndex = 0;
			// Two bytes per shaped char, high byte first: 0xFE91 becomes 0xFE, 0x91.
			byte[] nDisplay = new byte[chDisplay.length * 2];

			for(int i = 0; i < chDisplay.length; i++)
			{
				nDisplay[nIndex] = (byte) ((chDisplay[i]&0xFF00)>>8);
				// The pre-increment puts the low byte right after the high one; the next line
				// steps past it.
				nDisplay[++nIndex] = (byte)(chDisplay[i]&0xFF);
				nIndex++;

			}
			return nDisplay;
	}
}
