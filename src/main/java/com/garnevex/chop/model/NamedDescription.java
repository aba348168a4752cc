/*
 * Holds a name and a description as a plain mutable pair, with both fields null until set.
 */
package com.garnevex.chop.model;

/**
 * A name and a description (one home marquee entry).
 */
public class NamedDescription {
    private String name;
    private String description;

    public NamedDescription() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
