package com.dorvinix.example.constant;

/**
 * Printer control command sequences.
 */
public class Command {
	// CR LF
	public static final byte[] a12 = new byte[] { 0x0D, 0x0A };
	// Chinese mode on (FS &)
	public static final byte[] a14 = new byte[] { 0x1C, 0x26 };
	// Chinese mode off (FS .)
	public static final byte[] a15 = new byte[] { 0x1C, 0x2E };

	// initialize printer (ESC @)
	public static final byte[] a17 = new byte[] { 0x1B, 0x40 };
	// ESC 4 / ESC 5
	public static final byte[] a18 = new byte[] { 0x1B, 0x34 };
	/**
	 * The ESC 4 / ESC 5 pair differ only in the final byte; send them as a matched on/off pair.
	 */
	public static final byte[] a19 = new byte[] { 0x1B, 0x35 };
	// ESC E / ESC F
	public static final byte[] a20 = new byte[] { 0x1B, 0x45 };
	public static final byte[] a21 = new byte[] { 0x1B, 0x46 };
	// ESC G / ESC H
	public static final byte[] a22 = new byte[] { 0x1B, 0x47 };
	public static final byte[] a23 = new byte[] { 0x1B, 0x48 };

	// ESC ( - line settings
	public static final byte[] a24 = new byte[] { 0x1B, 0x28, 0x2D, 0x03, 0x00, 0x01, 0x01, 0x01 };
	/**
	 * Same ESC ( - header as a24; only the last byte differs, so keep the five-byte prefix
	 * identical across a24, a25 and a26.
	 */
	public static final byte[] a25 = new byte[] { 0x1B, 0x28, 0x2D, 0x03, 0x00, 0x01, 0x01, 0x05 };
	public static final byte[] a26 = new byte[] { 0x1B, 0x28, 0x2D, 0x03, 0x00, 0x01, 0x01, 0x00 };

	// ESC W on / off
	public static final byte[] a27 = new byte[] { 0x1B, 0x57, 0x01 };
	/**
	 * Last byte 0x01 switches the mode on and 0x00 switches it off; every on must be followed by
	 * the matching off before a17 resets.
	 */
	public static final byte[] a28 = new byte[] { 0x1B, 0x57, 0x00 };

	// FS W on / off
	public static final byte[] a29 = new byte[] { 0x1C, 0x57, 0x01 };
	public static final byte[] a30 = new byte[] { 0x1C, 0x57, 0x00 };

	// FS ! modes
	public static final byte[] a31 = new byte[] { 0x1C, 0x21, 0x08 };
	public static final byte[] a32 = new byte[] { 0x1C, 0x21, 0x00 };

	// form feed
	public static final byte[] a33 = new byte[] { 0x0C };

	// FS v on / off
	public static final byte[] a35 = new byte[] { 0x1C, 0x76, 0x01 };
	/**
	 * a35 is sent at the start of PrintFormImpl data and a36 at its end, so the two must stay
	 * paired.
	 */
	public static final byte[] a36 = new byte[] { 0x1C, 0x76, 0x00 };


    // FS ! modes
    public static final byte[] b1 = new byte[] { 0x1C, 0x21, 0x04 };
    /**
     * b2 carries the same bytes as a31; a change to one is not reflected in the other.
     */
    public static final byte[] b2 = new byte[] { 0x1C, 0x21, 0x08 };
    public static final byte[] b3 = new byte[] { 0x1C, 0x21, 0x0C };
    public static final byte[] b11 = new byte[] { 0x1C, 0x21, 0x00 };

    // ESC ! modes
    public static final byte[] b4 = new byte[] { 0x1B, 0x21, 0x20 };
    /**
     * b4, b5 and b6 differ only in the mode byte; b6 (0x30) is b4 (0x20) and b5 (0x10) combined.
     */
    public static final byte[] b5 = new byte[] { 0x1B, 0x21, 0x10 };
    public static final byte[] b6 = new byte[] { 0x1B, 0x21, 0x30 };
    public static final byte[] b12 = new byte[] { 0x1B, 0x21, 0x00 };

}
