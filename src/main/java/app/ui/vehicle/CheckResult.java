package app.ui.vehicle;

import app.model2.DrataNoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A check outcome plus the sales items it concerns. The no-argument form starts with an empty list
 * and a null code.
 */
public class CheckResult {
    List<DrataNoItem> items;
    CheckResultCode checkResult;

    public CheckResult() {
        this.items = new ArrayList<>();
    }

    public CheckResultCode getCheckResult() {
        return checkResult;
    }

    public List<DrataNoItem> getItems() {
        return items;
    }

    public void setCheckResult(CheckResultCode checkResult) {
        this.checkResult = checkResult;
    }

    /** The outcome, as the item checkers name it. */
    public CheckResultCode getCode() {
        return checkResult;
    }

    public void setCode(CheckResultCode code) {
        this.checkResult = code;
    }

    /** The outcome, as the item dialogs name it. */
    public CheckResultCode getStatus() {
        return checkResult;
    }

    /** The items a warning outcome concerns: the items of the result. */
    public List<DrataNoItem> getWarnings() {
        return items;
    }

    public CheckResult(DrataNoItem item, CheckResultCode checkResult) {
        this.items = new ArrayList<>();
        this.items.add(item);
        this.checkResult = checkResult;
    }

}
