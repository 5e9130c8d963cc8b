/*
 * Empty event class with no fields; it carries meaning only through its type.
 */
package com.bravano.vvportal.vip.event;

public class PaySuccessEvent {
}
