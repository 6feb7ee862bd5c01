/*
 * The three strings start as empty text rather than null, while icon stays null until a caller
 * sets it.
 */
package com.drarodex.app.model;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for an app that can send mail: its label, package, activity class and icon.
 */
public class PInfo {
    public String appname = "";
    public String pname = "";
    public String activityName = "";
    public Drawable icon;
}
