/*
 * Holds one item's title, description and link, set once by the constructor. From ParserXMLHandler
 * each value is non-null, and it is "" when the item lacked that field.
 */
package net.telmeno.api;

/**
 * One item of a feed: its title, description and link.
 */
public class XMLEntry {

    private String title;
    private String description;
    private String link;

    public XMLEntry(String title, String description, String link) {
        this.title = title;
        this.description = description;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

}
