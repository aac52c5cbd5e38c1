/*
 * Immutable holder that lets a String travel as a typed bus event.
 */
package com.ralderel.hjc.model;

/**
 * EventBus event carrying a text, such as a deleted application's id.
 */
public class StringWrapper {
    public final String text;

    public StringWrapper(String text) {
        this.text = text;
    }
}
