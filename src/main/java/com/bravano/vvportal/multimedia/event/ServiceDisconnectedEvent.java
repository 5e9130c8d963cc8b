/*
 * Empty marker posted on EventBus by MultimediaService while it is being destroyed.
 */
package com.bravano.vvportal.multimedia.event;

public class ServiceDisconnectedEvent {
}
