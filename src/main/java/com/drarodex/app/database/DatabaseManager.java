/*
 * Gives callers list and single-item access to working day items, conditions and alerts over one
 * writable SQLite database. The constructor opens the database through DBHelper and hands that
 * same SQLiteDatabase to the three DAOs, so every read and write shares one connection. Reads of
 * working day items fill in each item's two conditions and two alerts with separate lookups.
 * Writes save those linked records before the item itself. A null array from a DAO becomes an
 * empty list.
 */
package com.drarodex.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drarodex.app.database.dao.AlertDao;
import com.drarodex.app.database.dao.ConditionDao;
import com.drarodex.app.database.dao.WorkingDayDao;
import com.drarodex.app.model.Alert;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.WorkingDayItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseManager {

    private Context context;


    /**
     * Shared by all three DAOs; isOpen reports its state.
     */
    private SQLiteDatabase mDb;

    private WorkingDayDao workingDayDao;
    private ConditionDao conditionDao;
    private AlertDao alertDao;

    public DatabaseManager(Context context) {
        this.context = context;

        DBHelper dbHelper = new DBHelper(this.context);
        // Opened in the constructor, so creating a DatabaseManager does disk work up front.
        mDb = dbHelper.getWritableDatabase();

        workingDayDao = new WorkingDayDao(mDb);
        conditionDao = new ConditionDao(mDb);
        alertDao = new AlertDao(mDb);
    }

    public boolean isOpen() {
        return mDb.isOpen();
    }


    /**
     * A null from the DAO yields an empty list. Otherwise the array is copied into a new
     * ArrayList, because the Arrays.asList view is fixed-size and callers may add or remove items.
     */
    public ArrayList<Condition> getALlConditions() {
        Condition[] conditions = conditionDao.getAll();

        if (conditions == null) {
            return new ArrayList<>();
        }

        List<Condition> list = Arrays.asList(conditions);

        return new ArrayList<>(list);
    }


    public ArrayList<Alert> getAllAlert() {
        Alert[] alerts = alertDao.getAll();

        if (alerts == null) {
            return new ArrayList<>();
        }

        List<Alert> list = Arrays.asList(alerts);

        return new ArrayList<>(list);
    }


    /**
     * Each item costs four more DAO lookups, one per linked id; for example, 10 items mean 40
     * lookups after the list read.
     */
    public ArrayList<WorkingDayItem> getAllWorkingDayItems() {
        WorkingDayItem[] workingDayItems = workingDayDao.getAll();
        if (workingDayItems == null) {
            return new ArrayList<>();
        }

        for (int i = 0; i < workingDayItems.length; i++) {
            workingDayItems[i].setCondition1(getCondition(workingDayItems[i].getCondition1Id()));
            workingDayItems[i].setCondition2(getCondition(workingDayItems[i].getCondition2Id()));

            workingDayItems[i].setAlert1(getAlert(workingDayItems[i].getAlert1Id()));
            workingDayItems[i].setAlert2(getAlert(workingDayItems[i].getAlert2Id()));
        }

        List<WorkingDayItem> list = Arrays.asList(workingDayItems);

        return new ArrayList<>(list);
    }


    /**
     * Same resolution and copying as getAllWorkingDayItems, applied to the DAO's getAllLimit10
     * result.
     */
    public ArrayList<WorkingDayItem> getAllWorkingDayItemsLimit10() {
        WorkingDayItem[] workingDayItems = workingDayDao.getAllLimit10();
        if (workingDayItems == null) {
            return new ArrayList<>();
        }

        for (int i = 0; i < workingDayItems.length; i++) {
            workingDayItems[i].setCondition1(getCondition(workingDayItems[i].getCondition1Id()));
            workingDayItems[i].setCondition2(getCondition(workingDayItems[i].getCondition2Id()));

            workingDayItems[i].setAlert1(getAlert(workingDayItems[i].getAlert1Id()));
            workingDayItems[i].setAlert2(getAlert(workingDayItems[i].getAlert2Id()));
        }

        List<WorkingDayItem> list = Arrays.asList(workingDayItems);

        return new ArrayList<>(list);
    }


    public Alert getAlert(int alertId) {
        return alertDao.get(alertId);
    }

    public Condition getCondition(int conditionId) {
        return conditionDao.get(conditionId);
    }

    /**
     * A null from the DAO is returned as is, with no linked lookups.
     */
    public WorkingDayItem getWorkingDayItem(int wdiId) {
        WorkingDayItem workingDayItem = workingDayDao.get(wdiId);
        if (workingDayItem != null) {
            workingDayItem.setCondition1(getCondition(workingDayItem.getCondition1Id()));
            workingDayItem.setCondition2(getCondition(workingDayItem.getCondition2Id()));

            workingDayItem.setAlert1(getAlert(workingDayItem.getAlert1Id()));
            workingDayItem.setAlert2(getAlert(workingDayItem.getAlert2Id()));
        }
        return workingDayItem;
    }

    /**
     * Returns the DAO's insert result directly; unlike insertUpdateWorkingDayItem, it saves no
     * linked conditions or alerts.
     */
    public long insertWorkingDayItem(WorkingDayItem workingDayItem) {
        return workingDayDao.insert(workingDayItem);
    }


    /**
     * Null links are skipped; the present ones are inserted or updated first, so the linked
     * records are written before the item row.
     */
    public void insertUpdateWorkingDayItem(WorkingDayItem workingDayItem) {
        if (workingDayItem.getCondition1() != null) {
            insertUpdateCondition(workingDayItem.getCondition1());
        }
        if (workingDayItem.getCondition2() != null) {
            insertUpdateCondition(workingDayItem.getCondition2());
        }
        if (workingDayItem.getAlert1() != null) {
            insertUpdateAlert(workingDayItem.getAlert1());
        }
        if (workingDayItem.getAlert2() != null) {
            insertUpdateAlert(workingDayItem.getAlert2());
        }
        workingDayDao.insertOrUpdate(workingDayItem);
    }


    public long insertCondition(Condition condition) {
        return conditionDao.insert(condition);
    }


    public void insertUpdateCondition(Condition condition) {
        conditionDao.insertOrUpdate(condition);
    }

    public long insertAlert(Alert alert) {
        return alertDao.insert(alert);
    }


    public void insertUpdateAlert(Alert alert) {
        alertDao.insertOrUpdate(alert);
    }


}
