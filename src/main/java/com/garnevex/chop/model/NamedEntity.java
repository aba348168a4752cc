/*
 * Contract for objects exposing an integer id and a display name.
 */
package com.garnevex.chop.model;

public interface NamedEntity  {
    int getId();
    String getName();
}
