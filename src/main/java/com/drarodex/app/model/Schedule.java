/*
 * Holds one schedule record in memory. An id of -1 marks a record that has not been stored yet,
 * and code that needs the real id takes the copy that insertSchedule returns. The working day item
 * can be known by id alone or by both id and object. setWorkingDayItem keeps the two in step,
 * while setWorkingDayItemId changes only the id.
 */
package com.drarodex.app.model;

/**
 * One row of schedule_table: a day, or a template when the date is -1. The working day item is
 * carried both by id and by resolved object. Key is only used by the backup code.
 */
public class Schedule {
    private String key;
    /**
     * Stays -1 unless the four-argument constructor supplies the id of a stored row.
     */
    private int id = -1;
    private int offset;
    private long scheduleDate;
    /**
     * -1 means no working day item. It is kept apart from workingDayItem so that a row can carry
     * the link without the object being resolved.
     */
    private int workingDayItemId = -1;
    /**
     * Null until setWorkingDayItem is called. Neither constructor fills it, even when
     * workingDayItemId is set.
     */
    private WorkingDayItem workingDayItem;

    /**
     * The only two-argument form, so calls such as (480, -1) take -1 as the date. The id and
     * workingDayItemId stay -1 and the working day item stays null.
     */
    public Schedule(int offset, long scheduleDate) {
        this.offset = offset;
        this.scheduleDate = scheduleDate;
    }

    public Schedule(int id, int offset, long scheduleDate, int workingDayItemId) {
        this.id = id;
        this.offset = offset;
        this.scheduleDate = scheduleDate;
        this.workingDayItemId = workingDayItemId;
    }

    public void setKey(String key) { this.key = key; }

    public String getKey() { return key; }

    public int getId() {
        return id;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * The same value as getOffset.
     */
    public int getOffsetTime() {
        return offset;
    }

    public long getScheduleDate() {
        return scheduleDate;
    }

    public WorkingDayItem getWorkingDayItem() {
        return workingDayItem;
    }

    /**
     * Also takes the item's id as workingDayItemId when the item is not null, since several
     * callers set only the object before the schedule is stored.
     */
    public void setWorkingDayItem(WorkingDayItem workingDayItem) {
        this.workingDayItem = workingDayItem;
        if (workingDayItem != null) {
            // A null item leaves the previous id in place, so clearing the object does not clear
            // the link.
            this.workingDayItemId = workingDayItem.getId();
        }
    }

    public int getWorkingDayItemId() {
        return workingDayItemId;
    }

    /**
     * Sets only the id. The resolved object, if any, is left as it is.
     */
    public void setWorkingDayItemId(int workingDayItemId) {
        this.workingDayItemId = workingDayItemId;
    }
}
