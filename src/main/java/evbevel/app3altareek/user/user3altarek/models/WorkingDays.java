package evbevel.app3altareek.user.user3altarek.models;

import java.io.Serializable;

/**
 * Opening hours of one week day.
 */
public class WorkingDays implements Serializable
{
    /**
     * Times stay text such as "00:00"; nothing here checks that time_from comes before time_to.
     */
    String work_day;
    String time_from;
    String time_to;

    public String getWork_day()
    {
        return work_day;
    }

    public String getTime_from()
    {
        return time_from;
    }

    public String getTime_to()
    {
        return time_to;
    }
}
