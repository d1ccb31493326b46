/*
 * Holds one brand's id, title, image and list of Title models, with a getter and setter for each
 * field. Implementing Serializable lets a whole Brand, list included, go through Java
 * serialization.
 */
package evbevel.app3altareek.user.user3altarek.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Brand implements Serializable
{
    int id;
    
    String image;
    String title;
    
    /**
     * Null until setModels is called; getModels returns this same list reference, not a copy.
     */
    ArrayList<Title> models;
    
    public void setId(
        int id
    )
    {
        this.id = id;
    }
    
    public void setModels(
        ArrayList<Title> models
    )
    {
        this.models = models;
    }
    
    public void setImage(
        String image
    )
    {
        this.image = image;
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
    
    public ArrayList<Title> getModels()
    {
        return models;
    }
    
    public int getId()
    {
        return id;
    }
    
    public String getTitle()
    {
        return title;
    }
}
