/*
 * Holds the signed-in user's profile as read-only data: names, mobile, licence number, location,
 * birth date, gender, image and a list of cars. Governorate and district each come as an id and a
 * title kept side by side, and nothing in this class checks that the two agree.
 */
package evbevel.app3altareek.user.user3altarek.models;

import java.util.ArrayList;

/**
 * The logged-in user's profile with the user's cars.
 */
public class UserProfile
{
    String first_name;
    String last_name;
    String mobile;
    String driving_license_number;
    int governorate_id;
    String governorate_title;
    int district_id;
    String district_title;
    String birth_date;
    int gender;
    String image;
    /**
     * getCars returns this list itself, not a copy; it is null when the data carried no list.
     */
    ArrayList<Car> cars;

    public String getFirst_name()
    {
        return first_name;
    }

    public String getLast_name()
    {
        return last_name;
    }

    public String getMobile()
    {
        return mobile;
    }

    public String getDriving_license_number()
    {
        return driving_license_number;
    }

    public int getGovernorate_id()
    {
        return governorate_id;
    }

    public String getGovernorate_title()
    {
        return governorate_title;
    }

    public int getDistrict_id()
    {
        return district_id;
    }

    public String getDistrict_title()
    {
        return district_title;
    }

    public String getBirth_date()
    {
        return birth_date;
    }

    public int getGender()
    {
        return gender;
    }

    public String getImage()
    {
        return image;
    }

    public ArrayList<Car> getCars()
    {
        return cars;
    }
}
