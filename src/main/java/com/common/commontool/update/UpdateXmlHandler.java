/*
 * SAX callback handler that turns an update manifest into a list of UpdateFile entries, one per
 * file element. startElement opens an entry and clears the text buffer, characters gathers text,
 * and endElement stores that text into the field named after the element. The entry is appended to
 * the list when its file element closes. UpdateChecker reads files after parse returns.
 */
package com.common.commontool.update;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class UpdateXmlHandler extends DefaultHandler {

    /**
     * Null until startDocument runs, so it stays null when no document was parsed.
     */
    List<UpdateFile> files = null;
    private UpdateFile currentFile = null;
    private String currentElement = null;
    private StringBuilder textBuffer = new StringBuilder();

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        files = new ArrayList<UpdateFile>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Clearing here drops whitespace between elements, so only the text inside the element
        // just opened reaches endElement.
        textBuffer.setLength(0);

        if ("file".equals(localName)) {
            currentFile = new UpdateFile();
        }
        // Kept until the next endElement, where a leaf element's own end tag uses it to pick the
        // field.
        currentElement = localName;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        super.characters(ch, start, length);
        // SAX may deliver one text node in several chunks, so chunks are appended rather than
        // assigned.
        textBuffer.append(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    // external entities of the downloaded XML are never loaded
    @Override
    public InputSource resolveEntity(String publicId, String systemId)
            throws IOException, SAXException {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        String s = textBuffer.toString();
        // Tag names are case-sensitive, and an unknown element such as a wrapper sets nothing; for
        // example <versionCode>12</versionCode> stores "12".
        if (currentElement != null) {
            if ("name".equals(currentElement)) {
                currentFile.name = s;
            } else if ("packageName".equals(currentElement)) {
                currentFile.packageName = s;
            } else if ("fileType".equals(currentElement)) {
                currentFile.fileType = s;
            } else if ("length".equals(currentElement)) {
                currentFile.length = s;
            } else if ("versionCode".equals(currentElement)) {
                currentFile.versionCode = s;
            } else if ("versionName".equals(currentElement)) {
                currentFile.versionName = s;
            } else if ("md5Sum".equals(currentElement)) {
                currentFile.md5Sum = s;
            } else if ("imageUrl".equals(currentElement)) {
                currentFile.imageUrl = s;
            } else if ("updateTime".equals(currentElement)) {
                currentFile.updateTime = s;
            } else if ("downloadUrl".equals(currentElement)) {
                currentFile.downloadUrl = s;
            } else if ("description".equals(currentElement)) {
                currentFile.description = s;
            } else if ("remind".equals(currentElement)) {
                currentFile.remind = s;
            } else if ("updateMode".equals(currentElement)) {
                currentFile.updateMode = s;
            }
        }

        // Because a child's end tag already cleared currentElement, the closing file tag maps no
        // text and only commits the entry.
        if ("file".equals(localName)) {
            files.add(currentFile);
            currentFile = null;
        }

        // Reset so that a parent's closing tag is not mistaken for the last child.
        currentElement = null;
    }
}
