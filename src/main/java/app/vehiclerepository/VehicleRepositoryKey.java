package app.vehiclerepository;

import java.io.Serializable;

/**
 * What the server answered to a vehicle repository delivery, as the delivery screens get it in
 * the callback intent: the delivery's id, the server's message (code) and the outcome (sequence:
 * 0 or 2 delivered, 1 refused).
 */
public class VehicleRepositoryKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long primaryId;
    private String code;
    private int sequence;

    public Long getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(Long primaryId) {
        this.primaryId = primaryId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
