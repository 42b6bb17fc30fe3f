/*
 * Adds no fields or methods to BaseEvent, so only its class distinguishes it.
 */
package com.talteria.clorisapp.data.event;

public class ShareLogoutEvent extends BaseEvent {

}
