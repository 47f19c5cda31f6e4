/*
 * A route between a start and an end coordinate, with intermediate points appended in order by
 * addPoint. getPoints returns the internal list itself, so changes made by a caller affect the
 * route, and name stays null until setName is called.
 */
package model.map;

import java.util.ArrayList;
import java.util.List;

public class Route {
    private List<Coordinate> points;
    private Coordinate start;
    private Coordinate end;
    private String name;

    public Route(Coordinate start, Coordinate end) {
        this.points = new ArrayList<>();
        this.start = start;
        this.end = end;
    }

    public void addPoint(Coordinate coordinate){
        this.points.add(coordinate);
    }
    public Coordinate getStart() {
        return start;
    }

    public String getName() {
        return name;
    }

    public Coordinate getEnd() {
        return end;
    }

    public List<Coordinate> getPoints() {
        return points;
    }

    public void setName(String name) {
        this.name = name;
    }
}
