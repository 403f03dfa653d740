/*
 * An empty class with only a no-argument constructor; it holds no state and does nothing.
 */
package com.kk.poem.activity;

class EmptyStubA {

    EmptyStubA() {
    }

}
