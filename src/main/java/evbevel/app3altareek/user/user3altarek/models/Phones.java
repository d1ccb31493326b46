/*
 * Holds a single phone string with a getter and setter; it implements Serializable, which Center
 * needs for its phones list.
 */
package evbevel.app3altareek.user.user3altarek.models;

import java.io.Serializable;

public class Phones implements Serializable
{
    String phone;
    
    public String getPhone()
    {
        return phone;
    }
    
    public void setPhone(
        String phone
    )
    {
        this.phone = phone;
    }
}
