package app.model2;

/**
 * A quota item: id is its type, serverPk the type reference, name the amount, question the plant,
 * section the store.
 */
public class FormLink implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long serverPk;
    private String name;
    private Document4 question;
    private FormSection section;
    private String description;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getServerPk() {
        return serverPk;
    }

    public void setServerPk(Long serverPk) {
        this.serverPk = serverPk;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Document4 getQuestion() {
        return question;
    }

    public void setQuestion(Document4 question) {
        this.question = question;
    }

    public FormSection getSection() {
        return section;
    }

    public void setSection(FormSection section) {
        this.section = section;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
