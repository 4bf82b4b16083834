/*
 * Holds one mutable static string, shared by all callers, initially empty.
 */
package com.galnevo.dzy.livecameraprocess;

public class UserConfig {
    public static String currentEditStudentId = "";

    public UserConfig() {

    }
}
