package com.mobile.androidapprecharge;

/**
 * A name and id pair for spinners: the spinner shows the name, the code reads the id.
 */
public class StateItem {

    private final String name;
    private final String id;

    public StateItem(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
