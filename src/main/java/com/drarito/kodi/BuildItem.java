/*
 * Holds one build record from the database. BuildsList.readBuild fills it field by field through
 * the setters and hands it to BuildsAdapter.
 */
package com.drarito.kodi;

/**
 * One build from the database. The download url is kept as its description, its date as updated
 * and its id as version.
 */
public class BuildItem {
    private String imageUrl;
    /**
     * Holds the record's approved value, not a count of likes; BuildsList lists a build only when
     * this is 1.
     */
    private int likes;
    private float rating;
    /**
     * Parsed with Float.parseFloat from the record's size field.
     */
    private float size;
    private String author;
    private String version;
    private String updated;
    private int downloads;
    private String description;
    private String name;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the same field as getDescription, so setDescription changes both.
     */
    public String getUrl() {
        return description;
    }

    /**
     * Returns the same field as getUpdated, so setUpdated changes both.
     */
    public String getDate() {
        return updated;
    }

    /**
     * Returns the same field as getVersion, so setVersion changes both.
     */
    public String getId() {
        return version;
    }
}
