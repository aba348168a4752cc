/*
 * Groups cars under one name and alpha key, with an id and a sort order. The carCount field is
 * stored apart from the cars list, and nothing here keeps the two in step, so each must be set by
 * the caller.
 */
package com.garnevex.chop.model.dictionnary;

import java.util.List;

public class CarGroup {

    private int id;
    private int carCount;
    private String name;
    private String alpha;
    private int sortOrder;
    /**
     * setCars stores the caller's list itself and getCars returns it, so changes made through
     * either reference are shared.
     */
    private List<Car> cars;

    public List<Car> getCars() {
        return cars;
    }

    public void setCars(List<Car> cars) {
        this.cars = cars;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getCarCount() {
        return carCount;
    }

    public void setCarCount(int carCount) {
        this.carCount = carCount;
    }

}
