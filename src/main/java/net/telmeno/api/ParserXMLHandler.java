/*
 * A SAX handler that collects the title, description and link of each RSS item into XMLEntry
 * objects, in document order. getFeeds opens the URL's stream, parses it with a fresh handler and
 * closes the stream whether or not parsing fails. getFeedsCache keeps the list from getFeeds in a
 * static map keyed by the URL's text. While parsing, startElement, characters and endElement share
 * the text buffer and the inItem flag, so one handler serves one parse only.
 */
package net.telmeno.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the items of an RSS 2.0 feed: the title, description and link of each item; the channel's
 * own fields are skipped. Feeds read through getFeedsCache are kept by URL.
 */
public class ParserXMLHandler extends DefaultHandler {

    /**
     * Keyed by url.toString(), guarded by synchronizing on the map itself, and never evicted here;
     * Host.serve clears it by reflection. Every caller for a URL gets the same list object, so
     * changing that list changes what later callers see.
     */
    private static final HashMap<String, ArrayList<XMLEntry>> cache = new HashMap<String, ArrayList<XMLEntry>>();

    private final ArrayList<XMLEntry> entries = new ArrayList<XMLEntry>();
    /**
     * Character data can arrive in several calls for one element; for example, the entity and the
     * CDATA section in the test's "Fish &amp; <![CDATA[chips]]>" title. The chunks are appended
     * here and cleared at each start tag.
     */
    private final StringBuilder text = new StringBuilder();
    /**
     * True only between <item> and </item>, so the channel's own title, link and description are
     * ignored by endElement.
     */
    private boolean inItem = false;
    /**
     * Reset to "" at each item start, so an item that lacks a field gets "" rather than the
     * previous item's value.
     */
    private String title, description, link;

    /**
     * Fetches and parses the feed, without the cache.
     */
    public static ArrayList<XMLEntry> getFeeds(URL url) throws IOException, SAXException {
        // A new handler for each call, because its fields hold the state of one parse.
        ParserXMLHandler handler = new ParserXMLHandler();
        InputStream in = url.openStream();
        try {
            // The factory's default parser is not namespace aware, so the handler compares qName,
            // the tag as written.
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (ParserConfigurationException e) {
            // Wrapped so that callers see only IOException and SAXException.
            throw new SAXException(e);
        } finally {
            in.close();
        }
        return handler.entries;
    }

    /**
     * Answers the cached entries of the feed, fetching and keeping them the first time.
     */
    public static ArrayList<XMLEntry> getFeedsCache(URL url) throws IOException, SAXException {
        String key = url.toString();
        synchronized (cache) {
            // The check and the put are separate locked blocks, and the fetch between them runs
            // unlocked. Two threads missing the same URL both fetch it, and the later put wins. A
            // fetch that throws caches nothing, so the next call tries again.
            if (cache.containsKey(key))
                return cache.get(key);
        }
        ArrayList<XMLEntry> entries = getFeeds(url);
        synchronized (cache) {
            cache.put(key, entries);
        }
        return entries;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("item".equals(qName)) {
            inItem = true;
            title = description = link = "";
        }
        // Clearing at every start tag means an end tag sees only the text since the latest start
        // tag, which for these leaf fields is their whole content.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (!inItem)
            return;
        // Surrounding whitespace is dropped: " Hot " becomes "Hot".
        String value = text.toString().trim();
        // Other tags inside an item, such as guid, fall through every branch and are ignored.
        if ("title".equals(qName))
            title = value;
        else if ("description".equals(qName))
            description = value;
        else if ("link".equals(qName))
            link = value;
        else if ("item".equals(qName)) {
            entries.add(new XMLEntry(title, description, link));
            inItem = false;
        }
    }

}
