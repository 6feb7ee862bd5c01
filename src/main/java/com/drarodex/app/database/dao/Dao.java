/*
 * Contract each table accessor implements: insert, update, removal and lookup by id, and listing.
 */
package com.drarodex.app.database.dao;

public interface Dao<T> {
    abstract long insert(String[] values);
    abstract void update(T item);
    abstract void remove(long id);
    abstract T get(long id);
    abstract T[] getAll();
}
