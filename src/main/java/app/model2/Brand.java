package app.model2;

/**
 * A brand (or policy) reference of a document, known by its id.
 */
public class Brand implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
