/*
 * Serializable pair of a classroom's name and record address, nested in the course detail data.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

public class ClassroomInfo implements Serializable {
    public String name;
    public String recordUrl;
}
