/*
 * Immutable carrier of one activity result's request and result codes, posted on the event bus.
 */
package com.wellaren.core;

/**
 * An activity result, posted on the event bus for the login fragment.
 */
public class LoginEvent {
    public final int requestCode;
    public final int resultCode;

    public LoginEvent(int requestCode, int resultCode) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }
}
