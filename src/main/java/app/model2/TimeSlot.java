/*
 * A time slot with a start and end time, start and end ids, its own slot id and a ratio.
 * Identifiable is served by startId as the first id and endId as the second. The setters take
 * primitive longs and box them into Long fields, so the Long getters return null only before the
 * matching setter runs. slotId is primitive, so getId returns 0 until setSlotId runs.
 */
package app.model2;

public class TimeSlot implements Identifiable {

    private Long endId;
    private Long startTime;
    private Long endTime;
    private long slotId;
    private Long startId;
    private double ratio;

    public double getRatio() {
        return ratio;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    @Override
    public Long getFirstId() {
        // Returns the same value as getStartId.
        return startId;
    }

    public Long getId() {
        return slotId;
    }

    @Override
    public Long getSecondId() {
        // Returns the same value as getEndId.
        return endId;
    }

    public Long getStartId() {
        return startId;
    }

    public Long getEndId() {
        return endId;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setSlotId(long slotId) {
        this.slotId = slotId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartId(long startId) {
        this.startId = startId;
    }

    public void setEndId(long endId) {
        this.endId = endId;
    }
}
