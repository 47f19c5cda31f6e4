/*
 * Plain mutable item with an id, a display name and a checked flag, used by the selection dialog
 * and its adapter; checked starts false.
 */
package app.norrilia;

public class SelectableItem {
    private Long id;
    private String name;
    private boolean checked;

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setName(String name) {
        this.name = name;
    }
}
