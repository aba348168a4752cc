/*
 * Holds one car model record: id, year, door count, description, make, series and trim. It
 * implements ResultItem and has no logic beyond getters and setters. Int fields that are never set
 * stay 0, and String fields stay null.
 */
package com.garnevex.chop.model.dictionnary;

import http2.ResultItem;

public class CarModel implements ResultItem {

    private int id;
    private int year;
    private int doors;
    private String description;
    private String make;
    private String series;
    private String trim;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getTrim() {
        return trim;
    }

    public void setTrim(String trim) {
        this.trim = trim;
    }

    public int getDoors() {
        return doors;
    }

    public void setDoors(int doors) {
        this.doors = doors;
    }
}
