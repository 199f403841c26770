package com.prilelix.tangpoetry.model;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * One poem as the API lists it; the field names are the API's JSON keys, read by Gson. Saved with
 * LitePal as a row of the reading history, and passed between screens as the extra "popetry".
 */
public class Popetry extends LitePalSupport implements Serializable {

    /**
     * There are only getters because Gson and LitePal fill these private fields by reflection.
     * Each field must stay a String, since save() casts every field to one.
     */
    private String title;

    private String author;

    private String content;

    private String explanation;

    private String translation;

    private String appreciation;

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getTranslation() {
        return translation;
    }

    public String getAppreciation() {
        return appreciation;
    }
}
