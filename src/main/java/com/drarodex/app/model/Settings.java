/*
 * Immutable pair with no setters. WorkingDaysActivity uses its id to tie a new weekday template to
 * the settings row.
 */
package com.drarodex.app.model;

/**
 * One row of settings_table: an id and a name.
 */
public class Settings {
    private int id;
    private String name;

    public Settings(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
