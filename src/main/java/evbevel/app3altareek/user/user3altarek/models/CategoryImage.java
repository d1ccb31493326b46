/*
 * Wraps a single image string, exposed through a getter only.
 */
package evbevel.app3altareek.user.user3altarek.models;

public class CategoryImage
{
    String image;
    
    public String getImage()
    {
        return image;
    }
}
