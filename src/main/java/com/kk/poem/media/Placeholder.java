/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.kk.poem.media;

class Placeholder {
}
