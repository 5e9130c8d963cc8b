/*
 * Immutable holder for a single flag, set once in the constructor and read through
 * isTeacherEnabled.
 */
package com.bravano.vvportal.model;

public class AppConfig {
    private final boolean teacherEnabled;

    public AppConfig(boolean teacherEnabled) {
        this.teacherEnabled = teacherEnabled;
    }

    public boolean isTeacherEnabled() {
        return teacherEnabled;
    }
}
