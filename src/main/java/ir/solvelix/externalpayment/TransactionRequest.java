/*
 * Builds a payment request for another app and launches it. Callers set fields through the
 * setters, then call send. send checks the fields needed by the chosen transaction type and copies
 * them into the inherited intent as extras. Unset fields hold sentinels ("-1" for strings and
 * ints, the default id text for id), and the checks compare against those sentinels. Each
 * supported type picks its own request code and a boolean marker extra; shared extras are then
 * added and the intent is started for a result. On any failed check, send shows a short toast and
 * returns false without starting anything.
 */
package ir.solvelix.externalpayment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Formatter;

/**
 * Holds the request state. Values persist between send calls, and send may overwrite amount for
 * medical and tashim requests.
 */
public class TransactionRequest extends BaseRequest {
    /**
     * Compared against TransactionType.getTransactionType(); -1 means no type was set, and send
     * stops at once.
     */
    private int requestType;
    /**
     * Kept as text and passed on as is, except where send derives it; "-1" marks it unset.
     */
    private String amount;
    /**
     * Only the ICC read branch uses this, and it must be changed from "-1" before send.
     */
    private String sendRequestCommand;
    /**
     * Only stored and returned by its getter; send never puts it in the intent.
     */
    private String sendResponseCommand;
    private String id;
    private boolean print;
    private boolean showReceipt;
    /**
     * Both bill fields must differ from "-1" for a bill payment to be sent.
     */
    private String billId;// آیدی قبض
    private String billPaymentId;// آیدی پرداخت قبض
    //easy
    private ArrayList<Installment> installments;
    /**
     * Read only by the easy-purchase branch, which rejects the -1 and "-1" sentinels.
     */
    private int installmentCount;// تعداد اقساط
    private String installmentDate;// تاریخ قسط
    /**
     * Chosen inside send for each type and used as the startActivityForResult request code.
     * Because it is a field, its value survives from one send call to the next.
     */
    private int requestCode;

    //isacoRefund
    private String rrn;
    //tashim
    private ArrayList<TashimAccount> tashimAccounts;


    /**
     * Fills each field with its unset sentinel. showReceipt starts true and print starts false,
     * while installments and tashimAccounts start null.
     */
    public TransactionRequest(Activity activity) {
        super(activity);
        this.requestType = -1;
        this.amount = "-1";
        this.sendRequestCommand = "-1";
        this.sendResponseCommand = "-1";
        this.id = "بدون شناسه";
        this.print = false;
        this.showReceipt = true;
        this.billId = "-1";
        this.billPaymentId = "-1";
        this.installmentCount = -1;
        this.installmentDate = "-1";
        this.requestCode = -1;
        this.rrn = "";

    }

    /**
     * Writes each byte as two uppercase hex digits. Negative bytes print as their unsigned value,
     * so {10, -1} gives "0AFF", and an empty array gives an empty string.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            formatter.format("%02X", b);
        }
        return formatter.toString();

    }

    public String getRrn() {
        return rrn;
    }

    public String getSendRequestCommand() {
        return sendRequestCommand;
    }

    public String getSendResponseCommand() {
        return sendResponseCommand;
    }

    public ArrayList<TashimAccount> getTashimAccounts() {
        return tashimAccounts;
    }

    /**
     * Checks the fields for requestType and fills the intent. Returns true only after the activity
     * has been started; the outcome arrives later through the activity's result callback with the
     * chosen request code.
     */
    @Override
    public boolean send() {
        // init() must succeed first; when it returns false, send stops without showing its own
        // toast.
        if (!init()) return false;
        if (requestType == -1) {
            ToastUtil2.showToast(activity, "Transaction type is missing", Toast.LENGTH_SHORT);
            return false;
        }
        // Branches are tried in order and the first matching type value wins; a type with no
        // branch falls to the final else.
        if (requestType == TransactionType.ICCRead.getTransactionType()) {
            requestCode = 10131;
            intent.putExtra("iccFromOtherApp", true);
            // The ICC branch needs a request command but no amount.
            if (sendRequestCommand.equals("-1")) {
                ToastUtil2.showToast(activity, "Send Request Command  is missing", Toast.LENGTH_SHORT);
                return false;
            }
            intent.putExtra("requestCommand", sendRequestCommand);
        } else if (requestType == TransactionType.PURCHASE.getTransactionType()) {
            requestCode = 1010;
            intent.putExtra("startFromOtherApp", true);
            if (amount.equals("-1")) {
                ToastUtil2.showToast(activity, "Transaction Amount is missing", Toast.LENGTH_SHORT);
                return false;
            }
            intent.putExtra("paymentAmount", amount);
            intent.putExtra("paymentId", id);
        } else if (requestType == TransactionType.PURCHASE_WITH_ID.getTransactionType()) {
            requestCode = 1010;
            intent.putExtra("startFromOtherApp", true);
            // Rejected only when amount is "-1" and id is the empty string at the same time. The
            // default id text is not empty, so it alone does not trigger this check.
            if (amount.equals("-1") && id.equals("")) {
                ToastUtil2.showToast(activity, "Transaction Amount or ID is missing", Toast.LENGTH_SHORT);
                return false;
            }
            intent.putExtra("paymentAmount", amount);
            intent.putExtra("paymentId", id);
        } else if (requestType == TransactionType.ISACO_PURCHASE.getTransactionType()) {
            requestCode = 10110;
            intent.putExtra("isacoFromOtherApp", true);
            // Same rule as the id purchase: rejection needs both an unset amount and an empty id.
            if (amount.equals("-1") && id.equals("")) {
                ToastUtil2.showToast(activity, "Transaction Amount or ID is missing", Toast.LENGTH_SHORT);
                return false;
            }
            intent.putExtra("paymentAmount", amount);
            intent.putExtra("paymentId", id);
        } else if (requestType == TransactionType.ISACO_PURCHASE_WITH_ID.getTransactionType()) {
            requestCode = 10110;
            intent.putExtra("isacoFromOtherApp", true);
            if (amount.equals("-1") && id.equals("")) {
                ToastUtil2.showToast(activity, "Transaction Amount or ID is missing", Toast.LENGTH_SHORT);
                return false;
            }
            intent.putExtra("paymentAmount", amount);
            intent.putExtra("paymentId", id);
        } else if (requestType == TransactionType.ISACO_PURCHASE_REFUND.getTransactionType()) {
            requestCode = 10120;
            intent.putExtra("isacoRefundFromOtherApp", true);
            // The RRN must be exactly 12 characters; null or empty fails before the amount is
            // checked.
            if (rrn == null || rrn.equals("") || rrn.length() != 12) {
                ToastUtil2.showToast(activity, "RRN is Wrong", Toast.LENGTH_SHORT);
                return false;
            }
            if (amount.equals("-1")) {
                ToastUtil2.showToast(activity, "Transaction Amount is missing", Toast.LENGTH_SHORT);
                return false;
            }
            intent.putExtra("rrn", rrn);
            intent.putExtra("paymentAmount", amount);
        } else if (requestType == TransactionType.ISACO_BALANCE.getTransactionType()) {
            // The ISACO balance request carries only its marker extra plus the shared extras.
            requestCode = 10130;
            intent.putExtra("isacoBalanceFromOtherApp", true);
        } else if (requestType == TransactionType.BALANCE.getTransactionType()) {
            // balance sets no request code or extras of its own
        } else if (requestType == TransactionType.BILL_PAYMENT.getTransactionType()) {
            // Bill payment sends the two bill ids and adds no amount extra.
            requestCode = 1090;
            intent.putExtra("billFromOtherApp", true);
            if (billId.equals("-1") || billPaymentId.equals("-1")) {
                ToastUtil2.showToast(activity, "Transaction Amount or ID is missing", Toast.LENGTH_SHORT);

                return false;

            }
            intent.putExtra("billId", billId);
            intent.putExtra("billPaymentId", billPaymentId);
        } else if (requestType == TransactionType.EASY_PURCHASE.getTransactionType()) {
            requestCode = 1070;
            intent.putExtra("asankharidFromOtherApp", true);
            if (amount.equals("-1")) {
                ToastUtil2.showToast(activity, "Transaction Amount is missing", Toast.LENGTH_SHORT);
                return false;
            }

            // Count and date are only checked against their sentinels, so a count of 0, or a
            // negative count other than -1, passes.
            if (installmentCount == -1) {
                ToastUtil2.showToast(activity, "Installment Count is missing", Toast.LENGTH_SHORT);
                return false;
            }
            if (installmentDate.equals("-1")) {
                ToastUtil2.showToast(activity, "Installment Date is missing", Toast.LENGTH_SHORT);
                return false;
            }
            // installmentCount is put as an int extra; amount and date are put as strings.
            intent.putExtra("paymentAmount", amount);
            intent.putExtra("installmentCount", installmentCount);
            intent.putExtra("installmentDate", installmentDate);

        } else if (requestType == TransactionType.MEDICAL_EASY_PURCHASE.getTransactionType()) {
            requestCode = 1080;
            intent.putExtra("medicalasankharidFromOtherApp", true);
            // A null or empty installment list is rejected before the id check.
            if (installments == null || installments.size() < 1) {
                ToastUtil2.showToast(activity, "Installments List is missing", Toast.LENGTH_SHORT);
                return false;
            }
            // The id must differ from its default text because it goes into the f62 string built
            // next.
            if (id.equals("بدون شناسه")) {
                ToastUtil2.showToast(activity, "Payment ID is missing", Toast.LENGTH_SHORT);
                return false;
            }
            // An empty return is read as bad installment amounts or dates.
            String f62 = Installment.makeMedicalAsankharid(id, installments);
            if (f62.equals("")) {
                ToastUtil2.showToast(activity, "Installment Amounts or Dates are wrong", Toast.LENGTH_SHORT);
                return false;
            }
            // Adds the installment amounts in a long; for example, 300000 and 200000 give 500000.
            long sum = 0;
            for (Installment r : installments) {
                sum = sum + r.getAmount();
            }
            // An unset amount is replaced by the sum, so "-1" becomes "500000" in that example and
            // stays changed on the object. A set amount must parse and equal the sum, so "450000"
            // is rejected.
            if (amount.equals("-1")) {
                amount = "" + sum;
            } else {
                long a;
                try {
                    a = Long.parseLong(amount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToastUtil2.showToast(activity, "Transaction Amount is Wrong", Toast.LENGTH_SHORT);
                    return false;
                }
                if (a != sum) {
                    ToastUtil2.showToast(activity, "Transaction Amount is Wrong", Toast.LENGTH_SHORT);
                    return false;
                }
            }
            intent.putExtra("paymentAmount", amount);
            intent.putExtra("f62", f62);


        } else if (requestType == TransactionType.TASHIM.getTransactionType()) {
            requestCode = 10131;
            intent.putExtra("tashimFromOtherApp", true);

            // At least one account is needed.
            if (tashimAccounts == null || tashimAccounts.size() < 1) {
                ToastUtil2.showToast(activity, "Tashim Acconts List is missing", Toast.LENGTH_SHORT);
                return false;
            }
            // Builds parallel arrays with one slot per account in list order; they are later
            // wrapped in a Bundle under the extra "bundle".
            Bundle bundle = new Bundle();
            String[] shabas = new String[tashimAccounts.size()];
            int[] percent = new int[tashimAccounts.size()];
            boolean error = false;
            int i = 0, percentSum = 0;
            // Each account is visited even after a bad one. A sheba not exactly 26 characters long
            // sets error and leaves its slot null, while its percent still counts toward the sum.
            for (TashimAccount account : tashimAccounts) {
                if (account.getShebaNumber().length() != 26) {
                    error = true;
                } else
                    shabas[i] = account.getShebaNumber();
                percent[i] = account.getPercent();
                i++;
                percentSum = percentSum + account.getPercent();
            }
            if (error) {
                ToastUtil2.showToast(activity, "Transaction Shaba Number is Wrong", Toast.LENGTH_SHORT);
                return false;
            }
            // Percents must total exactly 100; for example, 60 and 40 pass, while 60 and 30 show
            // the toast ending in -->90.
            if (percentSum != 100) {
                Toast toast = Toast.makeText(activity.getBaseContext(), "Transaction percent Number is Wrong-->" + percentSum, Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
            // An unset amount becomes "0"; a set one is only checked to parse as a long and is
            // sent as given.
            if (amount.equals("-1")) {
                amount = "0";
            } else {
                try {
                    Long.parseLong(amount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(activity.getBaseContext(), "Transaction Amount is Wrong----->" + amount, Toast.LENGTH_SHORT);
                    toast.show();
                    return false;
                }
            }
            bundle.putStringArray("shabas", shabas);
            bundle.putIntArray("percents", percent);
            intent.putExtra("bundle", bundle);
            // The marker extra is put again here with the same value it already had.
            intent.putExtra("tashimFromOtherApp", true);
            intent.putExtra("paymentAmount", amount);
        } else {
            // Types without a branch, such as VOUCHER or TOP_UP, end here.
            ToastUtil2.showToast(activity, "Transaction Type is wrong", Toast.LENGTH_SHORT);
            return false;
        }
        // Only BALANCE can reach this point without setting requestCode in the current call. It
        // passes when an earlier send on this object left a code, and is rejected while the code
        // is still -1.
        if (requestCode == -1) {
            ToastUtil2.showToast(activity, "Transaction Type is wrong", Toast.LENGTH_SHORT);
            return false;
        }
        // Shared extras added for every accepted type.
        intent.putExtra("transactionType", requestType);
        intent.putExtra("version", "0.1.3");
        intent.putExtra("showReceipt", showReceipt);
        // Printing is requested only together with a receipt: print true with showReceipt false
        // sends false.
        intent.putExtra("print", print && showReceipt);
        // setFlags(0) replaces any flags on the intent with none.
        intent.setFlags(0);
        activity.startActivityForResult(intent, requestCode);
        return true;

    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setBillPaymentId(String billPaymentId) {
        this.billPaymentId = billPaymentId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInstallmentCount(int installmentCount) {
        this.installmentCount = installmentCount;
    }

    public void setInstallmentDate(String installmentDate) {
        this.installmentDate = installmentDate;
    }

    /**
     * The list is kept by reference, so later changes to it are seen by send.
     */
    public void setInstallments(ArrayList<Installment> installments) {
        this.installments = installments;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    /**
     * Pass a TransactionType's getTransactionType() value.
     */
    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    /**
     * send requires exactly 12 characters here for an ISACO refund.
     */
    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public void setSendRequestCommand(String sendRequestCommand) {
        this.sendRequestCommand = sendRequestCommand;
    }

    public void setSendResponseCommand(String sendResponseCommand) {
        this.sendResponseCommand = sendResponseCommand;
    }

    public void setShowReceipt(boolean showReceipt) {
        this.showReceipt = showReceipt;
    }

    /**
     * The list is kept by reference; each account needs a 26-character sheba, and the percents
     * must total 100 at send time.
     */
    public void setTashimAccounts(ArrayList<TashimAccount> tashimAccounts) {
        this.tashimAccounts = tashimAccounts;
    }
}
