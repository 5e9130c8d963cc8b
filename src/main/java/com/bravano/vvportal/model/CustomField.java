/*
 * Serializable name and value pair, listed in the course detail data as a custom field.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

public class CustomField implements Serializable {
    public String name;
    public String value;
}
