/*
 * Holds one category and its list of Title sub-categories. It is Serializable, and CategoriesTest
 * reads it back from an Intent extra with getSerializableExtra. Only id, title and isSelected have
 * setters; the other fields are read-only from outside this package.
 */
package evbevel.app3altareek.user.user3altarek.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A service category with its sub-categories; isSelected is UI state only.
 */
public class Categories implements Serializable
{
    int id;
    int lastId;
    String title;
    String image;
    String sponsorCategory;
    /**
     * Serializing this object also serializes the list; ArrayList and Title are both Serializable.
     * Null when the data carried no sub-categories.
     */
    ArrayList<Title> subCategories;
    /**
     * Defaults to false; setIsSelected is the only writer declared here.
     */
    boolean isSelected;

    public int getId()
    {
        return id;
    }

    public void setId(
        int id
    )
    {
        this.id = id;
    }

    public int getLastId()
    {
        return lastId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(
        String title
    )
    {
        this.title = title;
    }

    public String getImage()
    {
        return image;
    }

    public String getSponsorCategory()
    {
        return sponsorCategory;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this object.
     */
    public ArrayList<Title> getSubCategories()
    {
        return subCategories;
    }

    public boolean getIsSelected()
    {
        return isSelected;
    }

    public void setIsSelected(
        boolean isSelected
    )
    {
        this.isSelected = isSelected;
    }
}
