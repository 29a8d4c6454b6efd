/*
 * Holds one episode's name, link, image and number, set once in the constructor; of these, only
 * the name and link can be read back.
 */
package com.dalvaria.iboxtv.Models;

public class EpisodeModel {

    private String epName;
    private String epLink;
    private String epImage;
    private int epId;

    public EpisodeModel(String epName, String epLink, String epImage, int epId) {
        this.epName = epName;
        this.epLink = epLink;
        this.epImage = epImage;
        this.epId = epId;
    }

    public String getEpName() {
        return epName;
    }

    public String getEpLink() {
        return epLink;
    }
}
