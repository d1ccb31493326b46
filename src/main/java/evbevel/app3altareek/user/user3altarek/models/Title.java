package evbevel.app3altareek.user.user3altarek.models;

import java.io.Serializable;

/**
 * An id with its display title (sub-categories, car models, governorates, districts).
 */
public class Title implements Serializable
{
    /**
     * Serializable so titles can travel inside a Serializable Categories extra.
     */
    int id;
    String title;

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }
}
