/*
 * Describes one center: id, title, place fields, coordinates, logo, rating, distance, opening
 * times, images, phones, working days and several int state values such as is_favorate and
 * been_here. Every method is a plain getter or setter that stores or returns the field unchanged,
 * so values keep whatever form the caller supplies. Implementing Serializable allows the object to
 * be passed whole through Java serialization, which reaches into the phones and workingDays lists
 * too.
 */
package evbevel.app3altareek.user.user3altarek.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Center implements Serializable
{
    /**
     * These int fields default to 0 until set, so a freshly built Center reads 0 for id,
     * is_favorate and lastId.
     */
    int id, is_favorate, lastId;
    String title;
    /**
     * Coordinates, rating and distance are Strings, so a caller must parse lat and lng into
     * numbers before any distance or map math.
     */
    String district, location, governorate, lat, lng, logo, rating, distance;
    /**
     * Opening times are stored as text with no format check; setTime_from and setTime_to keep
     * whatever string is passed.
     */
    String time_from, time_to;
    String image, catIcon;
    /**
     * getAllImages returns this list itself and setAllImages stores the caller's reference, so
     * edits made on either side show on both.
     */
    ArrayList<String> allImages;
    int been_here;
    int is_reviewed;
    int is_rated;
    
    public int getBeen_here()
    {
        return been_here;
    }
    
    public int getIs_reviewed()
    {
        return is_reviewed;
    }
    
    public int getIs_rated()
    {
        return is_rated;
    }
    
    public void setIs_rated(
        int is_rated
    )
    {
        this.is_rated = is_rated;
    }
    
    public void setIs_reviewed(
        int is_reviewed
    )
    {
        this.is_reviewed = is_reviewed;
    }
    
    public void setBeen_here(
        int been_here
    )
    {
        this.been_here = been_here;
    }
    
    public void setCatIcon(
        String catIcon
    )
    {
        this.catIcon = catIcon;
    }
    
    public String getCatIcon()
    {
        return catIcon;
    }
    
    public void setTime_from(
        String time_from
    )
    {
        this.time_from = time_from;
    }
    
    public void setLastId(
        int lastId
    )
    {
        this.lastId = lastId;
    }
    
    public void setTime_to(
        String time_to
    )
    {
        this.time_to = time_to;
    }
    
    public int getLastId()
    {
        return lastId;
    }
    
    public String getTime_to()
    {
        return time_to;
    }
    
    public String getTime_from()
    {
        return time_from;
    }
    
    public String getImage()
    {
        return image;
    }
    
    public void setImage(
        String image
    )
    {
        this.image = image;
    }
    
    public ArrayList<String> getAllImages()
    {
        return allImages;
    }

    public void setAllImages(
        ArrayList<String> allImages
    )
    {
        this.allImages = allImages;
    }
    
    public int getId()
    {
        return id;
    }
    
    public String getLocation()
    {
        return location;
    }
    
    public String getDistrict()
    {
        return district;
    }
    
    public String getGovernorate()
    {
        return governorate;
    }
    
    public String getLat()
    {
        return lat;
    }
    
    public String getLng()
    {
        return lng;
    }
    
    public String getLogo()
    {
        return logo;
    }
    
    public String getRating()
    {
        return rating;
    }
    
    public String getDistance()
    {
        return distance;
    }
    
    public String getTitle()
    {
        return title;
    }

    /**
     * Declared after the getters but still instance fields; both lists are null until their
     * setters run.
     */
    ArrayList<Phones> phones;
    ArrayList<WorkingDays> workingDays;

    public int getIs_favorate()
    {
        return is_favorate;
    }

    public ArrayList<Phones> getPhones()
    {
        return phones;
    }

    public ArrayList<WorkingDays> getWorkingDays()
    {
        return workingDays;
    }
    
    public void setPhones(
        ArrayList<Phones> phones
    )
    {
        this.phones = phones;
    }
    
    /**
     * The parameter is named WorkingDays, the same as the element type, yet the assignment targets
     * the lowercase field workingDays.
     */
    public void setWorkingDays(
        ArrayList<WorkingDays> WorkingDays
    )
    {
        this.workingDays = WorkingDays;
    }

    public void setIs_favorate(
        int is_favorate
    )
    {
        this.is_favorate = is_favorate;
    }
    
    public void setRating(
        String rating
    )
    {
        this.rating = rating;
    }
    
    public void setLng(
        String lng
    )
    {
        this.lng = lng;
    }
    
    public void setLogo(
        String logo
    )
    {
        this.logo = logo;
    }
    
    public void setDistance(
        String distance
    )
    {
        this.distance = distance;
    }
    
    public void setLat(
        String lat
    )
    {
        this.lat = lat;
    }
    
    public void setGovernorate(
        String governorate
    )
    {
        this.governorate = governorate;
    }
    
    public void setDistrict(
        String district
    )
    {
        this.district = district;
    }
    
    public void setLocation(
        String location
    )
    {
        this.location = location;
    }
    
    public void setId(
        int id
    )
    {
        this.id = id;
    }
    
    public void setTitle(
        String title
    )
    {
        this.title = title;
    }
}
