/*
 * Pairs an id and title with a selection state; isSelected is the only field with a setter.
 */
package evbevel.app3altareek.user.user3altarek.models;

public class SubCategory
{
    int id;
    String title;
    /**
     * Defaults to false until setIsSelected is called.
     */
    boolean isSelected;

    public int getId()
    {
        return id;
    }

    public void setIsSelected(
        boolean isSelected
    )
    {
        this.isSelected = isSelected;
    }

    public boolean getIsSelected()
    {
        return isSelected;
    }

    public String getTitle()
    {
        return title;
    }
}
