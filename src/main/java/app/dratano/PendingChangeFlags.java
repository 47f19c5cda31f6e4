/*
 * Holds six private counters of pending local work, which only the setters write, and hasPending
 * reports whether any of them is above zero.
 */
package app.dratano;

public class PendingChangeFlags {
    
    private int pendingInserts = 0;
    
    private int pendingUpdates = 0;
    
    private int pendingDeletes = 0;
    
    private int pendingPosts = 0;
    
    private int pendingSends = 0;
    
    private int pendingAttachments = 0;
    
    /**
     * Zero and negative values both count as nothing pending. With all six at 0, or one at -1 and
     * the rest at 0, this returns false.
     */
    public boolean hasPending() {
        return pendingInserts > 0 || pendingUpdates > 0 || pendingDeletes > 0 || pendingPosts > 0
                || pendingSends > 0 || pendingAttachments > 0;
    }

    
    public void setPendingUpdates(int pendingUpdates) {
        this.pendingUpdates = pendingUpdates;
    }

    
    public void setPendingAttachments(int pendingAttachments) {
        this.pendingAttachments = pendingAttachments;
    }

    
    public void setPendingSends(int pendingSends) {
        this.pendingSends = pendingSends;
    }

    
    public void setPendingPosts(int pendingPosts) {
        this.pendingPosts = pendingPosts;
    }

    
    public void setPendingInserts(int pendingInserts) {
        this.pendingInserts = pendingInserts;
    }

    
    public void setPendingDeletes(int pendingDeletes) {
        this.pendingDeletes = pendingDeletes;
    }
    
    
}
