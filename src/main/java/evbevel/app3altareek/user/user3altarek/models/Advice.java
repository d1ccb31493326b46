/*
 * Holds one advice tip as read-only data. Every field is package-private and has a getter but no
 * setter, so only code in this package, or reflection, can fill it; the getters return the values
 * as stored.
 */
package evbevel.app3altareek.user.user3altarek.models;

/**
 * One advice tip; is_like is 0 when not liked.
 */
public class Advice
{
    int id;
    int lastId;
    String title;
    String description;
    String image;
    String category;
    int likesCount;
    int viewCount;
    /**
     * An int rather than a boolean, so callers compare it with 0 instead of reading it as true or
     * false.
     */
    int is_like;

    public int getId()
    {
        return id;
    }

    public int getLastId()
    {
        return lastId;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getImage()
    {
        return image;
    }

    public String getCategory()
    {
        return category;
    }

    public int getLikesCount()
    {
        return likesCount;
    }

    public int getViewCount()
    {
        return viewCount;
    }

    public int getIs_like()
    {
        return is_like;
    }
}
