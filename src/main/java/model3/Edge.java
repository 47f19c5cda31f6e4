package model3;

import app.model2.Identifiable;

public class Edge implements Identifiable {


    // ----------------------------------------------------
    // fields
    // ----------------------------------------------------

    /**
     * The serial version UID
     */

    private static final long serialVersionUID = 32982978619901719L;


    // ----------------------------------------------------
    // properties
    // ----------------------------------------------------


    /**
     * The edge label
     */

    private String label;


    /**
     * The source node
     */

    private Node2 source;


    /**
     * The target node
     */

    private Node2 target;


    // ----------------------------------------------------
    // methods
    // ----------------------------------------------------


    /**
     * @return the source of the edge
     */

    public Node2 getSource() {
        return source;
    }


    /**
     * @return the edge label
     */

    public String getLabel() {
        return label;
    }

    /**
     * @return the target node
     */

    public Node2 getTarget() {
        return target;
     }



    public Edge(){

    }


    @Override
    public Long getFirstId() {
        return null;
    }

    /**
     * Creates a new instance of {@link Edge} class.
     *
     * @param source the start node
     * @param label the label
     * @param target the end node
     */

    public Edge(String label, Node2 source, Node2 target) {
        this.label = label;
        this.source = source;
        this.target = target;
    }


    /**
     * @param node node to be set
     */

    public void setSource(Node2 node) {
        this.source = node;
    }


    /**
     * @param node node to be set
     */

    public void setTarget(Node2 node) {
        this.target = node;
    }


    @Override
    public Long getSecondId() {
        return null;
    }
}
