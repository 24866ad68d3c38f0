/*
 * Plain JUnit tests of ParserXMLHandler against feeds written to a temporary folder and read
 * through file: URLs, so no network is used. They cover which fields are read and how missing ones
 * come out, failure on XML that is not well formed, and the cache answering the first contents
 * after the file has changed.
 */
package net.telmeno.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

public class ParserXMLHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private URL feed(String name, String items) throws Exception {
        File file = new File(folder.getRoot(), name);
        // The channel has its own title, link and description before the items, so the tests can
        // check that those are skipped.
        Files.write(file.toPath(), ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Site</title>"
                + "<link>http://site/</link><description>All posts</description>" + items + "</channel></rss>")
                .getBytes(StandardCharsets.UTF_8));
        // url.openStream reads a file: URL straight from disk.
        return file.toURI().toURL();
    }

    @Test
    public void readsOnlyTheItemsFields() throws Exception {
        // The first item mixes an entity with a CDATA section, includes a guid to be ignored, and
        // pads its description with spaces.
        ArrayList<XMLEntry> entries = ParserXMLHandler.getFeeds(feed("a.xml",
                "<item><title>Fish &amp; <![CDATA[chips]]></title><guid>g1</guid><link>http://site/1</link>"
                + "<description> Hot </description></item><item><title>Two</title></item>"));
        assertEquals(2, entries.size());
        assertEquals("Fish & chips", entries.get(0).getTitle());
        assertEquals("Hot", entries.get(0).getDescription());
        assertEquals("http://site/1", entries.get(0).getLink());
        assertEquals("Two", entries.get(1).getTitle());
        // The second item has no link, so it gets the empty string.
        assertEquals("", entries.get(1).getLink());
    }

    @Test
    public void malformedFeedThrows() throws Exception {
        try {
            // The title is not closed before </item>, so the XML is not well formed and parsing
            // throws.
            ParserXMLHandler.getFeeds(feed("bad.xml", "<item><title>x</item>"));
            fail();
        } catch (SAXException expected) {
        }
    }

    @Test
    public void cacheFetchesOnlyTheFirstTime() throws Exception {
        URL url = feed("c.xml", "<item><title>Old</title></item>");
        assertEquals("Old", ParserXMLHandler.getFeedsCache(url).get(0).getTitle());
        // Rewrites the same file. The cache keeps answering "Old", while getFeeds reads the file
        // again.
        feed("c.xml", "<item><title>New</title></item>");
        assertEquals("Old", ParserXMLHandler.getFeedsCache(url).get(0).getTitle());
        assertEquals("New", ParserXMLHandler.getFeeds(url).get(0).getTitle());
    }
}
