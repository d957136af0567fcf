/*
 * Interface constants, implicitly public static final, holding a fixed test title and body.
 */
package com.velrarex.technex.utils;

public interface UpdatesLog {
    static String title1 = "This is a test title1";
    static String body1 = "This is a test body1";
}
