/*
 * Empty type that HostActivity implements to act as a detail's data helper.
 */
package com.bravano.vvportal.callback;

public interface DataHelper {
}
