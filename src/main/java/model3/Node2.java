package model3;

import app.model2.Identifiable;

public class Node2 implements Identifiable {


    // ----------------------------------------------------
    // fields
    // ----------------------------------------------------

    /**
     * The serial version UID
     */

    private static final long serialVersionUID = 498923897299283817L;


    // ----------------------------------------------------
    // properties
    // ----------------------------------------------------

    /**
     * The node name
     */

    private String name;


    /**
     * The node description. Holds a label text describing the node.
     */

    private String description;

    /**
     * The node code
     */

    private String code;

    /**
     * Whether the node is enabled
     */

    private Boolean enabled;

    // ----------------------------------------------------
    // methods
    // ----------------------------------------------------


    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }



    public String getCode() {
        return code;
    }

    public Node2(String code, String name,String description,Boolean enabled)
    {
        this.code=code;
        this.name=name;
        this.description=description;
        this.enabled=enabled;

    }
    @Override
    public Long getFirstId() {
        return null;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public  Node2( ){

    }

    /**
     * @param n name to be set
     */

    public void setName(String n) {
        this.name = n;
    }


    /**
     * @param d description to be set
     */

    public void setDescription(String d) {
        this.description = d;
    }



}
