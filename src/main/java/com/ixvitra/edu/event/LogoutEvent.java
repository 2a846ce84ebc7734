/*
 * Empty class with no fields or methods; an instance carries only its type.
 */
package com.ixvitra.edu.event;

public class LogoutEvent {
}
