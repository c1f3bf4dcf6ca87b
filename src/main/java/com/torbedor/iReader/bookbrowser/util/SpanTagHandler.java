/*
 * Turns hl and knw tags inside text parsed by Html.fromHtml into colored text. On the first tag
 * Html does not handle, handleTag keeps the output builder and installs this object as the
 * XMLReader's content handler. From then on, SAX events come here instead of to Html's own
 * converter: text is appended as-is and other tags are dropped. An opening hl leaves a zero-width
 * HighlightSpan marker, and a closing hl or knw replaces the latest marker with a foreground color
 * span running to the end of the text.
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

public class SpanTagHandler implements Html.TagHandler, ContentHandler {

    private SpannableStringBuilder spanBuilder;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        spanBuilder = (SpannableStringBuilder) output;
        xmlReader.setContentHandler(this);
    }

    @Override
    public void setDocumentLocator(Locator locator) {

    }

    @Override
    public void startDocument() throws SAXException {

    }

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {

    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.toLowerCase().equals("hl")) {
            int len = spanBuilder.length();
            // SPAN_MARK_MARK keeps the zero-length marker at its offset while text is appended
            // after it, so getSpanStart later returns where the highlight began.
            spanBuilder.setSpan(new HighlightSpan(), len, len, Spanned.SPAN_MARK_MARK);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.toLowerCase().equals("hl") || localName.toLowerCase().equals("knw")) {
            Object obj = findLastSpan(spanBuilder, HighlightSpan.class);
            if (obj == null) return;
            int where = spanBuilder.getSpanStart(obj);
            int len = spanBuilder.length();
            // A closing tag with no marker is ignored, and one with no text after its marker is
            // left uncolored. E.g. after ab then hl then cd, the marker sits at 2, the length is
            // 4, and characters 2 to 4 are colored.
            if (where >= 0 && len > where) {
                spanBuilder.removeSpan(obj);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(-1551027);
                spanBuilder.setSpan(colorSpan, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // SAX may hand over a slice of a larger buffer, so exactly length characters are
            // copied, starting at start.
            stringBuilder.append(ch[i + start]);
        }
        spanBuilder.append(stringBuilder);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {

    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {

    }

    @Override
    public void skippedEntity(String name) throws SAXException {

    }

    private static class HighlightSpan {

    }

    private static Object findLastSpan(Spanned text, Class<?> kind) {
        // Returns null when no marker exists; otherwise the last one getSpans reports over the
        // whole text.
        Object[] objs = text.getSpans(0, text.length(), kind);
        if (objs.length == 0) {
            return null;
        } else {
            return objs[objs.length - 1];
        }
    }
}
