/*
 * Lets a detail fragment ask its host to close it. HostActivity implements it.
 */
package com.bravano.vvportal.callback;

public interface StateHelper {
    void closeDetail();
}
