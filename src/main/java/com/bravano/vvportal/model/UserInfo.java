/*
 * Serializable user record with an id and a VIP flag, read through isVip.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public int id;
    public boolean vip;

    public boolean isVip() {
        return vip;
    }
}
