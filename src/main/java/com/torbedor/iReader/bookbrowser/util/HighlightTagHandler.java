/*
 * Turns custom highlight tags in HTML given to Html.fromHtml into coloured text. On the first tag
 * that Html does not know, handleTag captures the output builder and takes over the parser's
 * content handler, so every later event arrives here. Characters are appended as they are, an hl
 * start leaves a zero-length HighlightSpan mark, and an hl or knw end turns the text since the
 * last mark into a ForegroundColorSpan.
 */
package com.torbedor.iReader.bookbrowser.util;

import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class HighlightTagHandler implements Html.TagHandler, ContentHandler {
    private SpannableStringBuilder spannable;

    @Override
    public final void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        spannable = (SpannableStringBuilder) output;
        // From this point Html's own converter gets no further events, so tags other than hl and
        // knw add no styling.
        xmlReader.setContentHandler(this);
    }

    @Override
    public final void setDocumentLocator(Locator locator) {
    }

    @Override
    public final void startDocument() throws SAXException {
    }

    @Override
    public final void endDocument() throws SAXException {
    }

    @Override
    public final void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

    @Override
    public final void endPrefixMapping(String prefix) throws SAXException {
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.toLowerCase().equals("hl")) {
            final int len = spannable.length();
            // SPAN_MARK_MARK keeps the mark before text appended later, so getSpanStart still
            // returns where the tag opened.
            spannable.setSpan(new HighlightSpan(), len, len, Spanned.SPAN_MARK_MARK);
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.toLowerCase().equals("hl") || localName.toLowerCase().equals("knw")) {
            HighlightSpan type = last(spannable, HighlightSpan.class);
            if (type != null) {
                int where = spannable.getSpanStart(type);
                int len = spannable.length();
                // Example: with "ab" in the builder, the mark sits at 2; appending "cd" gives
                // length 4 and colours 2 to 4. A highlight with no text leaves its mark in place.
                if (where >= 0 && len > where) {
                    spannable.removeSpan(type);
                    spannable.setSpan(new ForegroundColorSpan(0xffe8554d), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) throws SAXException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ch[i + start]);
        }
        spannable.append(sb);
    }

    @Override
    public final void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public final void processingInstruction(String target, String data) throws SAXException {
    }

    @Override
    public final void skippedEntity(String name) throws SAXException {
    }

    private static <T> T last(Spanned text, Class<T> kind) {
        // Returns the final entry of the array getSpans gives for the whole text, or null when
        // there are none.
        Object[] objs = text.getSpans(0, text.length(), kind);
        if (objs.length == 0) {
            return null;
        } else {
            return kind.cast(objs[objs.length - 1]);
        }
    }

    static class HighlightSpan {
        private HighlightSpan() {
        }
    }
}
