/*
 * Defines an empty package-private class that holds no state or behavior.
 */
package com.kk.poem.service;

class EmptyServiceStub {
}
