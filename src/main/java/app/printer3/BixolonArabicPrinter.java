/*
 * Turns receipt text into bytes for a printer that uses a one-byte code page for Persian and
 * Arabic letters. writeText splits the text into lines and walks each line from its end. It groups
 * characters into runs of joining letters, non-joining letters and single separators, and hands
 * each run to encodeArabic. encodeArabic picks one byte per character from its neighbours and can
 * reverse the run's bytes. The classifiers isConnector, isTerminator and isSeparator drive both
 * steps. getLineWidth maps the session user's printer type to a width and returns 0 when no
 * supported type is set.
 */
package app.printer3;

import app.util.SessionManager;

import app.ui.helpers.UiHelper;

import app.printer.PrinterType;

import app.print.receipt.PrintCallback;

import printer.BasePrinter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

import java.io.IOException;

/**
 * Apart from two fixed command arrays it keeps no state; all per-line state lives in locals of
 * writeText, and bytes go to the stream from getOutputStream.
 */
public class BixolonArabicPrinter extends BasePrinter {
    /**
     * Written once at the start of every writeText call, before the first line; the same array
     * instance is reused on each call.
     */
    private byte[] alignRightCommand = new byte[]{0x1b,0x61, 0x02};
    private byte[] alignCenterCommand = new byte[]{0x1b,0x61, 0x01};

    public BixolonArabicPrinter(Context context, PrintCallback printCallback){
        super(context,printCallback);
    }

    /**
     * True for exactly six non-joining letters; encodeArabic uses it only when checking the
     * neighbour at i+1, where a terminator counts as joining just like a connector.
     */
    private boolean isTerminator(char c) {
        return c == 'ا' || c == 'د' || c == 'ذ' || c == 'ر' || c == 'ز' || c == 'ژ';
    }

    /**
     * A Persian or Arabic letter that joins the letter after it.
     */
    private boolean isConnector(char c) {
        // The listed letters are the non-joining ones and the hamza forms; Arabic-Indic digits sit
        // in the same block but are not letters, so they are never connectors. Example: 'س' gives
        // true, 'ا' gives false, and a Latin 'A' gives false because its block is not ARABIC.
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ARABIC && Character.isLetter(c)
                && "ءآأؤإاةدذرزژو".indexOf(c) < 0;
    }

    /**
     * Digits and punctuation: written as they come, never joined or reversed.
     */
    private boolean isSeparator(char c) {
        // Latin letters are letters, so they are not separators; writeText sends them down its
        // non-connector branch instead.
        return c != ' ' && !Character.isLetter(c);
    }

    /**
     * Builds a new array and leaves the input untouched; an empty array gives an empty array.
     */
    private byte[] reverseBytes(byte[] b) {
        byte[] reversed = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            reversed[i] = b[b.length - 1 - i];
        }
        return reversed;
    }

    // Maps each character to the printer's code page, picking the glyph form from its neighbours
    private byte[] encodeArabic(String string, boolean reverse) {
        // One output byte per char, so the result length always equals string.length(), and an
        // empty string yields an empty array.
        char[] a = string.toCharArray();
        byte[] b = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            // Reset for every character; only cases that inspect a neighbour change them.
            boolean isPrevConnector = false, isNextConnector = false;
            switch (a[i]) {
                case 'ء':
                    b[i] = (byte) 0x8f;
                    break;
                case 'آ':
                    b[i] = (byte) 0x8d;
                    break;
                case 'ئ':
                    b[i] = (byte) 0x8e;
                    break;
                case 'ا':
                    // The neighbour at i+1 is read directly; past the end of the string the
                    // ArrayIndexOutOfBoundsException is caught and the neighbour counts as
                    // joining.
                    try {
                        isNextConnector = isTerminator(a[i + 1]) || isConnector(a[i + 1]);
                    } catch (Exception ex) {
                        isNextConnector = true;
                    }
                    if (isNextConnector)
                        b[i] = (byte) 0x90;//end a:-112
                    else
                        b[i] = (byte) 0x91;//sep a:-111
                    break;
                case 'ب':
                    // Same boundary rule on the left: at i == 0 the caught exception makes
                    // isPrevConnector true, and a space also counts as joining. Example: in "بد"
                    // the ب at index 0 gets 0x92, while in "اب" its left neighbour ا is not a
                    // connector, so it gets 0x93.
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0x92;//start b:-110
                    else
                        b[i] = (byte) 0x93;//sep b:-109
                    break;
                case 'پ':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0x94;//start p:-108
                    else
                        b[i] = (byte) 0x95;//sep p:-107
                    break;
                case 'ت':
                    try {
                    isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0x96;//start t:-106
                    else
                        b[i] = (byte) 0x97;//sep t:-105
                    break;
                case 'ث':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0x98;//start s:-104
                    else
                        b[i] = (byte) 0x99;//sep s:-103
                    break;
                case 'ج':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0x9a;//start j:-102
                    else
                        b[i] = (byte) 0x9b;//sep j:-101
                    break;
                case 'چ':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0x9c;//start c:-100
                    else
                        b[i] = (byte) 0x9d;//sep c:-99
                    break;
                case 'ح':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0x9e;//start h:-98
                    else
                        b[i] = (byte) 0x9f;//sep h:-97
                    break;
                case 'خ':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0xa0;//start KH:-96
                    else
                        b[i] = (byte) 0xa1;//sep kh:-95
                    break;
                // This letter, like ط, ظ, و, ء, آ and ئ, maps to one fixed byte and checks no
                // neighbour.
                case 'د':
                    b[i] = (byte) 0xa2;//d:-94
                    break;
                case 'ذ':
                    b[i] = (byte) 0xa3;//dh:-93
                    break;
                case 'ر':
                    b[i] = (byte) 0xa4;//r:-92
                    break;
                case 'ز':
                    b[i] = (byte) 0xa5;//z:-91
                    break;
                case 'ژ':
                    b[i] = (byte) 0xa6;//zh:-90
                    break;
                case 'س':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0xa7;//start s:-89
                    else
                        b[i] = (byte) 0xa8;//sep s:-88
                    break;
                case 'ش':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0xa9;//start sh:-87
                    else
                        b[i] = (byte) 0xaa;//sep sh:-86
                    break;
                case 'ص':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0xab;//start WS:-85
                    else
                        b[i] = (byte) 0xac;//sep Ws:-84
                    break;
                case 'ض':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0xad;//start DH:-83
                    else
                        b[i] = (byte) 0xae;//sep Dh:-82
                    break;
                case 'ط':
                    b[i] = (byte) 0xaf;//t:-81
                    break;
                case 'ظ':
                    b[i] = (byte) 0xe0;//z:-32
                    break;
                // Both neighbours are checked, so four forms are possible. Example: "عد" alone has
                // no left neighbour (the exception gives true), and the next char د is a
                // terminator (true), so the result is 0xe1.
                case 'ع':
                    try {
                        isNextConnector = isTerminator(a[i + 1]) || isConnector(a[i + 1]);
                    } catch (Exception ex) {
                        isNextConnector = true;
                    }
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isNextConnector && isPrevConnector) {
                        b[i] = (byte) 0xe1; //x,x:a;-31
                    } else if (!isNextConnector && isPrevConnector) {
                        b[i] = (byte) 0xe2;  //y,x:a;-30
                    } else if (isNextConnector && !isPrevConnector) {
                        b[i] = (byte) 0xe4;  //x,y:a;-28
                    } else if (!isNextConnector && !isPrevConnector) {
                        b[i] = (byte) 0xe3; //y,y;a;-29
                    }
                    break;
                case 'غ':
                    try {
                        isNextConnector = isTerminator(a[i + 1]) || isConnector(a[i + 1]);
                    } catch (Exception ex) {
                        isNextConnector = true;
                    }
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isNextConnector && isPrevConnector) {
                        b[i] = (byte) 0xe5; //x,x:a;-27
                    } else if (!isNextConnector && isPrevConnector) {
                        b[i] = (byte) 0xe6;  //y,x:a;-26
                    } else if (isNextConnector && !isPrevConnector) {
                        b[i] = (byte) 0xe8;  //x,y:a;-24
                    } else if (!isNextConnector && !isPrevConnector) {
                        b[i] = (byte) 0xe7; //y,y;a;-25
                    }
                    break;
                case 'ف':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0xe9;//start f:-23
                    else
                        b[i] = (byte) 0xea;//sep f:-22
                    break;
                case 'ق':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0xeb;//start q:-21
                    else
                        b[i] = (byte) 0xec;//sep q:-20
                    break;
                case 'ک':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0xed;//start k:-19
                    else
                        b[i] = (byte) 0xee;//sep k:-18
                    break;
                case 'گ':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0xef;//start g:-17
                    else
                        b[i] = (byte) 0xf0;//sep g:-16
                    break;
                case 'ل':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0xf1;//start l:-15
                    else
                        b[i] = (byte) 0xf3;//sep l:-13
                    break;
                case 'م':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0xf4;//start m:-12
                    else
                        b[i] = (byte) 0xf5;//sep m:-11
                    break;
                case 'ن':
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isPrevConnector)
                        b[i] = (byte) 0xf6;//start n:-10
                    else
                        b[i] = (byte) 0xf7;//sep n:-9
                    break;
                case 'و':
                    b[i] = (byte) 0xf8;//o:-8
                    break;
                // Both cases with a joining left neighbour pick the same byte, so this letter
                // yields three distinct bytes, not four.
                case 'ه':
                    try {
                        isNextConnector = isTerminator(a[i + 1]) || isConnector(a[i + 1]);
                    } catch (Exception ex) {
                        isNextConnector = true;
                    }
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isNextConnector && isPrevConnector) {
                        b[i] = (byte) 0xf9;//x x:e;-7
                    } else if (!isNextConnector && isPrevConnector) {
                        b[i] = (byte) 0xf9;//y,x:e;-7
                    } else if (isNextConnector && !isPrevConnector) {
                        b[i] = (byte) 0xfb;//x,y:e;-5
                    } else if (!isNextConnector && !isPrevConnector) {
                        b[i] = (byte) 0xfa;//y,y;e;-6
                    }
                    break;
                // Both cases with a non-joining left neighbour pick 0xfe, so this letter also
                // yields three distinct bytes.
                case 'ی':
                    try {
                        isNextConnector = isTerminator(a[i + 1]) || isConnector(a[i + 1]);
                    } catch (Exception ex) {
                        isNextConnector = true;
                    }
                    try {
                        isPrevConnector = (a[i - 1] == ' ' || isConnector(a[i - 1]));
                    } catch (Exception ex) {
                        isPrevConnector = true;
                    }
                    if (isNextConnector && isPrevConnector) {
                        b[i] = (byte) 0xfc;//x x ی -4
                    }else if(!isNextConnector && isPrevConnector) {
                        b[i] = (byte) 0xfd;//y x ی -3
                    }else if(isNextConnector && !isPrevConnector) {
                        b[i] = (byte) 0xfe;//x y ی -2
                    }else if(!isNextConnector && !isPrevConnector) {
                        b[i] = (byte) 0xfe;//y y ی -2
                    }
                    break;
                case '،':
                    b[i] = (byte) 0x8c; //8c
                    break;
                case '؟':
                    b[i] = (byte) 0x8a; //8a
                    break;
                case 'ـ':
                    b[i] = (byte) 0x8b; //8b
                    break;
                // The extended Arabic-Indic digits U+06F0 to U+06F9 map to consecutive bytes 0x80
                // to 0x89 in digit order.
                case 0x06f0:
                    b[i] = (byte) 0x80; //80   //symbol for 0
                    break;
                case 0x06f1:
                    b[i] = (byte) 0x81; //81   //symbol for 1
                    break;
                case 0x06f2:
                    b[i] = (byte) 0x82; //82   //symbol for 2
                    break;
                case 0x06f3:
                    b[i] = (byte) 0x83; //83   //symbol for 3
                    break;
                case 0x06f4:
                    b[i] = (byte) 0x84; //84   //symbol for 4
                    break;
                case 0x06f5:
                    b[i] = (byte) 0x85; //85   //symbol for 5
                    break;
                case 0x06f6:
                    b[i] = (byte) 0x86; //86   //symbol for 6
                    break;
                case 0x06f7:
                    b[i] = (byte) 0x87; //87   //symbol for 7
                    break;
                case 0x06f8:
                    b[i] = (byte) 0x88; //88   //symbol for 8
                    break;
                case 0x06f9:
                    b[i] = (byte) 0x89; //89   //symbol for 9
                    break;
                case 127:
                    b[i] = (byte)0x7F;
                    break;
                // Any other char, including ASCII text and spaces, is cast to byte, which keeps
                // only its low 8 bits; ASCII values pass through unchanged.
                default:
                    b[i] = (byte) a[i];
                    break;
            }
        }
        // Reversal happens after shaping, so every neighbour check above used the order of the
        // input string.
        if (reverse)
            return reverseBytes(b);
        else
            return b;
    }

    @Override
    public int getLineWidth() {
        // Needs SessionManager to have a current user; the result depends only on that user's
        // printer type.
        PrinterType printerType = SessionManager.getInstance().getCurrentUser().getPrinterType();
        if(printerType == null) {
            // getContext() must be a BaseActivity here, or the cast throws ClassCastException
            // before any snackbar shows.
            UiHelper.showSnackbarLong(getContext(), ((BaseActivity)(getContext())).getContentRootView(), getContext().getString(R.string.printerIsNotSelected));
            return 0;
        }
        switch (printerType) {
            case PRINTER_TYPE_BIXOLON_2_INCHES:
                return 31;
            case PRINTER_TYPE_BIXOLON_3_INCHES:
                return 47;
            case PRINTER_TYPE_BIXOLON_4_INCHES:
            case PRINTER_TYPE_ADVANCE_BIXOLON:
                return 68;
            // Unlisted types also return 0, after a short toast, so callers get 0 both for no
            // selection and for an unsupported type.
            default:
                Toast.makeText(getContext(), R.string.printerIsNotSelected,Toast.LENGTH_SHORT).show();
                return 0;
        }
    }

    @Override
    protected void writeText(String printText) throws IOException {
            // split drops trailing empty strings, so trailing newlines in printText add no blank
            // lines; an empty printText still yields one empty line.
            String[] lines = printText.split("\n");
            getOutputStream().write(this.alignRightCommand);
            // Example, the line "سلام": from the end, م starts a connector run; ا ends it, so "م"
            // is written reversed; ل ends the ا run, so "ا" is written unreversed; then س joins ل,
            // and at j == 0 hop "لس" is written reversed.
            for (int i = 0; i < lines.length; i++) {
                Log.v("PRINT", String.valueOf(i));
                char[] lineChars = lines[i].toCharArray();
                int j = lineChars.length-1;
                // hop collects the current run while walking right to left, so it holds the run in
                // reverse line order; inside encodeArabic, a[i-1] is therefore the character after
                // it in the line and a[i+1] the one before it.
                String hop="";
                // currentChar tells whether the latest letter seen was a connector, and lastChar
                // holds its value from the previous step; spaces and separators leave currentChar
                // unchanged.
                boolean lastChar = false;
                boolean currentChar = false;
                // Walk the line from its end, flushing a run whenever the direction changes
                while (j >= 0) {
                    // At a space the code looks left for the next non-space char. If that char's
                    // connector status differs from the current run, hop is flushed with the run's
                    // reversal flag, and later differing chars write only empty arrays until one
                    // matching currentChar stops the scan. The space is then appended to hop.
                    if(lineChars[j]==' '){
                        for (int k = j-1; k >= 0; k--) {
                            if(lineChars[k]!= ' '){
                                if(isConnector(lineChars[k])==currentChar){
                                    break;
                                }else{
                                    getOutputStream().write(encodeArabic(hop, currentChar));
                                    hop="";
                                }
                            }
                        }
                    }else if(isSeparator(lineChars[j])){
                        // Before a separator the pending run is written, reversed only when the
                        // letter to its right was a connector.
                        if(!lastChar){
                            getOutputStream().write(encodeArabic(hop, false));
                            hop="";
                        }else{
                            getOutputStream().write(encodeArabic(hop, true));
                            hop="";
                        }
                    }else if(isConnector(lineChars[j])){
                        // Entering a connector run from a non-connector flushes hop unreversed; at
                        // the line's end lastChar starts false, so this writes an empty string.
                        if(!lastChar){
                            getOutputStream().write(encodeArabic(hop, false));
                            hop = "";
                        }
                        currentChar=true;
                    }else{
                        // Leaving a connector run writes its collected characters reversed before
                        // this letter starts a non-connector run.
                        if(lastChar){
                            getOutputStream().write(encodeArabic(hop, true));
                            hop = "";
                        }
                        currentChar=false;
                    }

                    hop+=lineChars[j];
                    // Each separator is written alone right after being appended, leaving hop
                    // empty. So the line "12" goes out as '2' then '1'.
                    if(isSeparator(lineChars[j])){
                        getOutputStream().write(encodeArabic(hop, false));
                        hop="";
                    }
                    // At the line's first character the remaining hop is written with the final
                    // run's flag; if that character was a separator, hop is already empty and
                    // nothing is added.
                    if(j==0){
                        if(currentChar){
                            getOutputStream().write(encodeArabic(hop, true));
                        }else{
                            getOutputStream().write(encodeArabic(hop, false));
                        }
                    }
                    j--;
                    // Updated after the step, so the next char to the left is compared with this
                    // one's class.
                    lastChar=currentChar;
                }
                // Ends each printed line; after all lines, two more line breaks follow.
                getOutputStream().write("\n".getBytes());
            }
        getOutputStream().write("\n\n".getBytes());
    }
}
