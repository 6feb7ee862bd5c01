/*
 * A mutable static flag that starts true and is shared by all code in the process.
 */
package com.drarodex.app;

/**
 * Process-wide flags. They reset with each process start.
 */
public class Global {

    public static boolean isFirstLaunch = true;
}
