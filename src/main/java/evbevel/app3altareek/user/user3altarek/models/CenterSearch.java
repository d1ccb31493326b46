/*
 * Wraps a String status and a Center list; only the list is exposed.
 */
package evbevel.app3altareek.user.user3altarek.models;

import java.util.ArrayList;

public class CenterSearch
{
    String status;
    ArrayList<Center> Data;

    public ArrayList<Center> getData()
    {
        return Data;
    }
}
