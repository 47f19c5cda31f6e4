/*
 * Base data for a map marker: its position, type, visibility, display texts, priority and colour.
 * Subclasses supply these values, and map code reads them through the getters.
 */
package com.sg.norsalor.map.common;

import model.map.Coordinate;
import model.map.MarkerType;

public abstract class MapItem {
    private Coordinate position;
    private MarkerType type;
    private String title;
    private String snippet;
    private String label;
    private boolean visible;
    /**
     * Defaults to Integer.MAX_VALUE, so items whose priority is never set share the largest
     * possible value.
     */
    private int priority = Integer.MAX_VALUE;
    private MarkerColor color;

    /**
     * Position, type and visibility are fixed here because they have no setters. Title, snippet,
     * label and colour stay null until they are set.
     */
    public MapItem(Coordinate position, MarkerType type, boolean visible) {
        this.position = position;
        this.type = type;
        this.visible = visible;
    }

    public MarkerColor getColor() {
        return color;
    }

    public void setColor(MarkerColor color) {
        this.color = color;
    }

    public Coordinate getPosition() {
        return position;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public MarkerType getType() {
        return type;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Only three marker colours are available, and a null colour means none was chosen.
     */
    public enum MarkerColor {
        GREEN, RED, BLUE
    }
}
