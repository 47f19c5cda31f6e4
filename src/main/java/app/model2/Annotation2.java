package app.model2;

/**
 * A survey field value (TBL_DM_SURVEY_FIELD_VALUE): ownerId is the survey instance entity, categoryId the
 * field spec, sortIndex the product unit (FK_MEUN) and payload the stored value.
 */
public class Annotation2 implements Identifiable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long ownerId;
    private Long categoryId;
    private Long sortIndex;
    private Object payload;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Long sortIndex) {
        this.sortIndex = sortIndex;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /** The local id. */
    public Long getFirstId() {
        return id;
    }

    /** The survey instance entity the value belongs to. */
    public Long getSecondId() {
        return ownerId;
    }
}
