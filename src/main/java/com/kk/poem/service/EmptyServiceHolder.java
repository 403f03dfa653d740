/*
 * Declares a package-private class with no fields or methods.
 */
package com.kk.poem.service;

class EmptyServiceHolder {
}
