/*
 * Mutable holder for one channel's text, image links and layout numbers, filled through setters
 * and read by ChannelAdapter, which shows getTitle and getDate and loads getUrl as an image.
 * Fields without the private modifier can also be read directly by any class in this package.
 */
package com.drarito.kodi;

public class Channel {

    String name;

    String url;

    String author;

    String icon;

    String fanart;

    String poster;

    /**
     * width, position and count are private, so their setters and getters are the only access, and
     * each reads 0 until set.
     */
    private int width ;

    private int position;

    private int count;

    String date;

    String title;

    String description;


    public void setWidth( int width ){
        this.width = width ;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setFanart(String fanart) {
        this.fanart = fanart;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    /**
     * The value is stored as given; ChannelAdapter adds an "Up:" line only when it is not null.
     */
    public void setDate(String updated) {
        this.date = updated;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getFanart() {
        return this.fanart;
    }

    public String getPoster() {
        return this.poster;
    }

    public int getCount(){
        return count;
    }
    public String getDate() {
        return date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getWidth(){
        return this.width ;
    }

    public String getUrl(){
        return this.url ;
    }

    public String getTitle(){
        return this.title;
    }

    public String getDescription() {
        return description;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public int getPosition() {
        return this.position;
    }
}
