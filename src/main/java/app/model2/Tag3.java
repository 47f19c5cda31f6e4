/*
 * Holds a tag that consists only of a name. equals and hashCode both depend on that name alone, so
 * tags with equal names match in hash-based collections. Both Identifiable ids are always null.
 */
package app.model2;

public class Tag3 implements Identifiable {

    private static final long serialVersionUID = 712638912389913974L;

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Tag3 other = (Tag3) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Long getFirstId() {
        // Always null; this tag carries no numeric identity.
        return null;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    /**
     * Uses the same single field as equals. A null name gives 31*1+0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }
}
