package app.printer4;

/**
 * Printer control command byte sequences.
 */
public class PrinterCommands {

	/**
	 * 13 decimal (carriage return) and 10 decimal (line feed); placed at the
	 * end of a line it prints the line
	 */
	public static final byte[] NEWLINE = { 0x0D, 0x0A };
	/**
	 * 28 decimal and 38 decimal When printer sees these two characters , it
	 * enters Chinese mode and sets Chinese mode on.
	 */
	public static final byte[] CHINESE_MODE_ON = { 0x1C, 0x26 };
	/**
	 * 28 decimal and 46 decimal When printer sees these two characters , it
	 * exits Chinese mode and sets Chinese mode off.
	 */
	public static final byte[] CHINESE_MODE_OFF = { 0x1C, 0x2E };
	/**
	 * 27 decimal and 64 decimal When printer sees these two characters, it
	 * initialises the printer to the default power on values.
	 */
	public static final byte[] INIT_PRINTER = { 0x1B, 0x40 };
	/**
	 * 27 decimal and 52 decimal When printer sees these two characters, it sets
	 * Italic mode on.
	 */
	public static final byte[] ITALIC_ON = { 0x1B, 0x34 };
	/**
	 * 27 decimal and 53 decimal When printer sees these two characters it sets
	 * Italic mode off.
	 */
	public static final byte[] ITALIC_OFF = { 0x1B, 0x35 };
	/**
	 * 27 decimal and 69 decimal When printer sees these two characters , it
	 * sets Bold mode To ON
	 */
	public static final byte[] BOLD_ON = { 0x1B, 0x45 };
	/**
	 * 27 decimal and 70 decimal When printer sees these two characters , it
	 * sets Bold mode To OFF
	 */
	public static final byte[] BOLD_OFF = { 0x1B, 0x46 };
	/**
	 * 27 decimal and 71 decimal When printer sees these two characters , it
	 * sets Double strike mode To ON
	 */
	public static final byte[] DOUBLE_STRIKE_ON = { 0x1B, 0x47 };
	/**
	 * 27 decimal and 72 decimal When printer sees these two characters , it
	 * sets Double strike mode To OFF
	 */
	public static final byte[] DOUBLE_STRIKE_OFF = { 0x1B, 0x48 };
	/**
	 * 27 decimal, 40 decimal, 45 decimal, 3 decimal, 0 decimal , 1 decimal , 1
	 * decimal , 1 decimal When printer sees these bytes , it sets THIN
	 * underlining
	 */
	public static final byte[] UNDERLINE_THIN = { 0x1B, 0x28, 0x2D, 0x03,
			0x00, 0x01, 0x01, 0x01 };
	/**
	 * 27 decimal, 40 decimal, 45 decimal, 3 decimal, 0 decimal , 1 decimal , 1
	 * decimal , 5 decimal When printer sees these bytes , it sets THICK
	 * underlining
	 */
	public static final byte[] UNDERLINE_THICK = { 0x1B, 0x28, 0x2D, 0x03,
			0x00, 0x01, 0x01, 0x05 };
	/**
	 * 27 decimal, 40 decimal, 45 decimal, 3 decimal, 0 decimal, 1 decimal, 1
	 * decimal, 0 decimal When printer sees these bytes, it sets underline OFF
	 */
	public static final byte[] UNDERLINE_OFF = { 0x1B, 0x28, 0x2D, 0x03, 0x00,
			0x01, 0x01, 0x00 };
	/**
	 * 27 decimal, 87 decimal, 01 decimal When printer sees these bytes, it sets
	 * double width character printing ON
	 */
	public static final byte[] DOUBLE_WIDTH_ON = { 0x1B, 0x57, 0x01 };
	/**
	 * 27 decimal, 87 decimal, 0 decimal When printer sees these bytes, it sets
	 * double width character printing OFF
	 */
	public static final byte[] DOUBLE_WIDTH_OFF = { 0x1B, 0x57, 0x00 };

	/**
	 * Chinese mode functions.
	 * For English Font on Chinese mode next statement is
	 * required 28 decimal, 87 decimal, 01 decimal When printer sees these
	 * bytes, it sets double width character printing ON
	 */
	public static final byte[] CHINESE_DOUBLE_WIDTH_ON = { 0x1C, 0x57, 0x01 };
	/**
	 * Chinese mode functions. 28 decimal, 87 decimal, 00 decimal When printer
	 * sees these bytes, it sets double width character printing OFF
	 */
	public static final byte[] CHINESE_DOUBLE_WIDTH_OFF = { 0x1C, 0x57, 0x00 };
	/**
	 * 28 decimal, 33 decimal, 8 decimal When printer sees these bytes, it sets
	 * double size character printing ON
	 */
	public static final byte[] CHINESE_DOUBLE_SIZE_ON = { 0x1C, 0x21, 0x08 };
	/**
	 * 28 decimal, 33 decimal, 0 decimal When printer sees these bytes, it
	 * returns the character size to as per the default font size
	 */
	public static final byte[] CHINESE_SIZE_RESET = { 0x1C, 0x21, 0x00 };

	/**
	 * 12 decimal When placed in the end prints the data till there till it
	 * reaches the page end and then takes a new page and starts printing
	 * further data
	 */
	public static final byte[] FORM_FEED = { 0x0C };

	/**
	 * 28 decimal, 118 decimal, 1 decimal When printer sees these bytes, it ROTATES CHINESE CHARACTER FONT TO 90 
	 */
	public static final byte[] CHINESE_ROTATE_ON = { 0x1C, 0x76, 0x01 };

	/**
	 * 28 decimal,118 decimal, 0 decimal When printer sees these bytes, it returns CHINESE CHARACTER FONT TO NORMAL FONT
	 */
	public static final byte[] CHINESE_ROTATE_OFF = { 0x1C, 0x76, 0x00 };

	/**
	 * 28 decimal,33 decimal, 4 decimal When printer sees these bytes, it sets underline on the Chinese character text
	 */
	public static final byte[] CHINESE_UNDERLINE_ON = { 0x1C, 0x21,0x04};
	/** 
	 * 28 decimal,33 decimal, 8 decimal When printer sees these bytes, it sets underline on the English character text
	 */
	public static final byte[] CHARACTER_UNDERLINE_ON = { 0x1C, 0x21,0x08 };
	/**
	 * 28 decimal,33 decimal, 12 decimal When printer sees these bytes, it sets double size of Chinese character both vertical and horizontal
	 */
	public static final byte[] CHINESE_DOUBLE_SIZE_BOTH = { 0x1C, 0x21,0x0C };
	/**
	 * 28 decimal,33 decimal, 0 decimal When printer sees these bytes, it sets default font size
	 */
	public static final byte[] FONT_DEFAULT_SIZE =  { 0x1C, 0x21,0x00 } ;
	/**
	 * 27 decimal,33 decimal, 32 decimal When printer sees these bytes, it sets bigger than normal/ default height
	 */
	public static final byte[] DOUBLE_HEIGHT_ON = { 0x1B, 0x21,0x20 };
	/**
	 * 27 decimal,33 decimal, 16 decimal When printer sees these bytes, it sets double width of the character
	 */
	public static final byte[] FONT_DOUBLE_WIDTH = { 0x1B, 0x21,0x10 };
	/**
	 * 27 decimal,33 decimal, 48 decimal When printer sees these bytes, it sets double width and double height of the character
	 */
	public static final byte[] DOUBLE_SIZE_ON= { 0x1B, 0x21,0x30 };

	/**
	 * 27 decimal,33 decimal, 00 decimal When printer sees these bytes, it resets the font to default
	 */
	public static final byte[] FONT_DEFAULT_RESET= { 0x1B, 0x21,0x00 };

}
