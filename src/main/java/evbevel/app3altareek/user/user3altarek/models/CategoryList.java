/*
 * Wraps a status code and a Category list; only the list has a getter.
 */
package evbevel.app3altareek.user.user3altarek.models;

import java.util.ArrayList;

public class CategoryList
{
    int status;
    
    ArrayList<Category> data;

    public ArrayList<Category> getData()
    {
        return data;
    }
}
