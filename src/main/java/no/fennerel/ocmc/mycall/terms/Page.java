/*
 * Holds one portal page that Moshi fills from upper-case JSON keys. Fields a constructor does not
 * set stay null unless parsed from JSON.
 */
package no.fennerel.ocmc.mycall.terms;

import com.squareup.moshi.Json;

public class Page {

    @Json(name = "PAGE_NAME")
    private String name;

    @Json(name = "PAGE_ID")
    private String pageId;

    @Json(name = "REAL_URL")
    private String realURL;

    @Json(name = "PAGE_CONTENT")
    private String pageContent;

    public Page(String name) {
        this.name = name;
    }

    /**
     * Sets only the name and content; pageId and realURL stay null.
     */
    public Page(String name, String pageContent) {
        this.name = name;
        this.pageContent = pageContent;
    }

    public String getName() {
        return name;
    }

    public String getPageId() {return pageId;}

    public String getPageContent() {return pageContent;}

    public String getRealURL() {return realURL;}
}
