package com.torbedor.iReader.bookbrowser.util;

/**
 * A book-cover animation, as reported to BitmapLoadCallback's onAnimation* methods.
 */
public class BookAnimator {
}
