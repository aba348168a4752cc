/*
 * Pairs an int key with a display label; both are fixed by the constructor, since no setters
 * exist.
 */
package com.garnevex.chop.model;

public class KeyLabel {
    private int key;
    private String label;

    public KeyLabel(int key, String label) {
        this.key = key;
        this.label = label;
    }

    public int getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

}
