/*
 * Holds two lists of Title entries, one for governorates and one for districts, each with a getter
 * and setter that store and return the same list reference.
 */
package evbevel.app3altareek.user.user3altarek.models;

import java.util.ArrayList;

public class LocationData
{
    ArrayList<Title> governorates;
    ArrayList<Title> districts;
    
    public ArrayList<Title> getDistricts()
    {
        return districts;
    }
    
    public ArrayList<Title> getGovernorates()
    {
        return governorates;
    }
    
    public void setDistricts(
        ArrayList<Title> districts
    )
    {
        this.districts = districts;
    }
    
    public void setGovernorates(
        ArrayList<Title> governorates
    )
    {
        this.governorates = governorates;
    }
}
