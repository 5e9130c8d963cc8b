/*
 * Event class with no fields, so only its type tells a receiver anything.
 */
package com.bravano.vvportal.event;

public class QuitViewerEvent {
}
