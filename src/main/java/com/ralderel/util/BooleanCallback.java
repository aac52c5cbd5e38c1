/*
 * Callback through which RuleBinder reports whether every bound rule passes.
 */
package com.ralderel.util;

public interface BooleanCallback {
    void onValidChanged(boolean valid);
}
