/*
 * Pairs an int id with a title, exposed only through getters.
 */
package evbevel.app3altareek.user.user3altarek.models;

public class District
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
