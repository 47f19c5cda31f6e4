package app.model2;

/**
 * A return line: whether the returned goods go back to stock, and the amount returned.
 */
public class DrataNoLine extends DrataNoItem {
    private static final long serialVersionUID = 1L;

    private boolean restocked;

    private Double returnAmount;

    public boolean isRestocked() {
        return restocked;
    }

    public void setRestocked(boolean restocked) {
        this.restocked = restocked;
    }

    public Double getReturnAmount() {
        return returnAmount;
    }

    public void setReturnAmount(Double returnAmount) {
        this.returnAmount = returnAmount;
    }
}
