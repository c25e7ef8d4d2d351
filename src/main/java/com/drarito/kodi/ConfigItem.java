/*
 * Holds one configuration entry and turns it into JSON with Gson, which uses the field names as
 * keys, so renaming a field changes the JSON output.
 */
package com.drarito.kodi;

import com.google.gson.Gson;

public class ConfigItem {

    String name;
    String url;
    String summary;
    String icon ;
    String fanart;
    int version;


    public ConfigItem ( String name , String url , String summary ,String icon ,String fanart , int version ){

        this.name = name ;

        this.url = url;

        this.summary = summary;

        this.icon = icon;

        this.fanart = fanart;

        this.version = version ;

    }


    public String toJson(){
        return new Gson().toJson(this);
    }


}
