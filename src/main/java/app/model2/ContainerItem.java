package app.model2;

import java.util.List;

/**
 * Result of submitting a customer: name is the request guid, title the customer code, id the server id,
 * with the unavailability infos (items) and named keys (children) the server returned.
 */
public class ContainerItem implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String title;
    private List<KeyValue> items;
    private List<NamedKey> children;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<KeyValue> getItems() {
        return items;
    }

    public void setItems(List<KeyValue> items) {
        this.items = items;
    }

    public List<NamedKey> getChildren() {
        return children;
    }

    public void setChildren(List<NamedKey> children) {
        this.children = children;
    }
}
