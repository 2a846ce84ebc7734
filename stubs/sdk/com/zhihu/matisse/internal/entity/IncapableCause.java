/* Stand-in for the Matisse image picker's refusal of an item, written for this project's runs and tests. */
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    /** Shown to the user as a toast. */
    public final String message;

    public IncapableCause(String message) {
        this.message = message;
    }
}
