/*
 * Holds one review row (author name, review text, date, image and lastId) as read-only data, with
 * getters and no setters. getDate returns the date text unparsed, so any parsing or formatting is
 * the caller's job.
 */
package evbevel.app3altareek.user.user3altarek.models;

/**
 * One user review of a center; date is "yyyy-MM-dd" text.
 */
public class CenterReview
{
    int lastId;
    String name;
    String review;
    String date;
    String image;

    public int getLastId()
    {
        return lastId;
    }

    public String getName()
    {
        return name;
    }

    public String getReview()
    {
        return review;
    }

    public String getDate()
    {
        return date;
    }

    public String getImage()
    {
        return image;
    }
}
