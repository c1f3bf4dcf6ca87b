/*
 * Declares a package-private class with no state or behavior.
 */
package com.torbedor.iReader.bookbrowser.util;

class EmptyHolder {
    EmptyHolder() {
    }
}
