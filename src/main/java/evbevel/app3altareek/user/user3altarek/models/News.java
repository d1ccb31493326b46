/*
 * Holds one news item as read-only data: text, image, counts, a like flag and a publishing date,
 * filled only from this package or by reflection.
 */
package evbevel.app3altareek.user.user3altarek.models;

/**
 * One news item; publishingDate is "yyyy-MM-dd" text and is_like is 0 when not liked.
 */
public class News
{
    int id;
    int lastId;
    String title;
    String description;
    String image;
    int likesCount;
    int viewCount;
    int is_like;
    /**
     * Kept as text, so getPublishingDate returns it unparsed and any sorting by date has to parse
     * it first.
     */
    String publishingDate;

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

    public String getPublishingDate()
    {
        return publishingDate;
    }
}
