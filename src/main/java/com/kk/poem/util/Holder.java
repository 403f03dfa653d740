/*
 * Mutable wrapper whose public field callers can read and reassign.
 */
package com.kk.poem.util;

public class Holder <T>{
    public T value;

    public Holder(T value) {
        this.value = value;
    }
}
