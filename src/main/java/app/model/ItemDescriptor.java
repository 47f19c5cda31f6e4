/*
 * Holds an id, name, integer type and target class set by the four-argument constructor; the
 * no-argument one leaves 0 and null. There are getters for all of them except id.
 */
package app.model;

public class ItemDescriptor {

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    private int id;
    private String name;
    private int type;
    private Class<?> targetClass;
    public ItemDescriptor() {
    }

    public ItemDescriptor(int id, String name,int type, Class<?> cls) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.targetClass = cls;
    }

}
