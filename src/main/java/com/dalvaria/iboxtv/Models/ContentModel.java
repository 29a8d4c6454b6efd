package com.dalvaria.iboxtv.Models;

import java.util.Objects;

/**
 * A title as "my list" and "continue watching" store it. Two models are equal when all four
 * fields are, which is how those lists find an entry again.
 */
public class ContentModel {

    private String title;
    private String link;
    private String image;
    private int id;

    public ContentModel(String title, String link, String image, int id) {
        this.title = title;
        this.link = link;
        this.image = image;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContentModel)) {
            return false;
        }
        ContentModel other = (ContentModel) o;
        return id == other.id && Objects.equals(title, other.title)
                && Objects.equals(link, other.link) && Objects.equals(image, other.image);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, link, image, id);
    }
}
