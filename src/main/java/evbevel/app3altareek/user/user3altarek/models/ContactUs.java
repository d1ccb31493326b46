/*
 * Holds the contact screen's brief text, email and social or website links as read-only strings.
 * Each getter returns its value unchanged and unchecked, and a field the data never filled reads
 * as null.
 */
package evbevel.app3altareek.user.user3altarek.models;

/**
 * Contact details and social links shown on the contact-us screen.
 */
public class ContactUs
{
    String breif;
    String email;
    String fb_url;
    String tw_url;
    String insta_url;
    String youtube_url;
    String website_url;

    public String getBreif()
    {
        return breif;
    }

    public String getEmail()
    {
        return email;
    }

    public String getFb_url()
    {
        return fb_url;
    }

    public String getTw_url()
    {
        return tw_url;
    }

    public String getInsta_url()
    {
        return insta_url;
    }

    public String getYoutube_url()
    {
        return youtube_url;
    }

    public String getWebsite_url()
    {
        return website_url;
    }
}
