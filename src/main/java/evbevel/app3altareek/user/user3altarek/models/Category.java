/*
 * Pairs an int id with a title, readable only through getters.
 */
package evbevel.app3altareek.user.user3altarek.models;

public class Category
{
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
