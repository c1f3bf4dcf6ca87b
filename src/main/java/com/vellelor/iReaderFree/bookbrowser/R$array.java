/*
 * Holds one int constant whose name matches one in R$string but whose value differs.
 */
package com.vellelor.iReaderFree.bookbrowser;

public final class R$array {
    public static final int knowledge_goto_read = 1761935360;
}
