/*
 * Activity that inherits all its behavior from HostActivity and adds nothing of its own.
 */
package com.bravano.vvportal.ar;

import com.bravano.vvportal.activity.HostActivity;

public class ARMainActivity extends HostActivity {
}
