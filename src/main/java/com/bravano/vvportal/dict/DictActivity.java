/*
 * Activity that inherits all its behavior from HostActivity and adds nothing of its own.
 */
package com.bravano.vvportal.dict;

import com.bravano.vvportal.activity.HostActivity;

public class DictActivity extends HostActivity {
}
