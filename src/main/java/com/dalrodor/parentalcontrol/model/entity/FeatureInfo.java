package com.dalrodor.parentalcontrol.model.entity;

/**
 * A tile of the child view's feature grid.
 */
public class FeatureInfo {
    private int id;
    private String name;
    private int resourceId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
