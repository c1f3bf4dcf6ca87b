/*
 * Holds a single int constant, 1761804288, under one name.
 */
package com.vellelor.iReaderFree.bookbrowser;

public final class R$layout {
    public static final int fragment_knowledge = 1761804288;
}
