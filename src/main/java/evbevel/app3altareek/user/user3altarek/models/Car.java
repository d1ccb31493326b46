/*
 * Carries one car's record: plate number, brand and model ids and titles, rim size, mileage,
 * average mileage, year, maintenance date and insurance details. Each field has a getter and a
 * setter. Every setter only stores its argument and every getter returns it unchanged, so no check
 * or conversion happens here. Implementing Serializable lets a Car instance be passed whole
 * through Java serialization.
 */
package evbevel.app3altareek.user.user3altarek.models;

import java.io.Serializable;

public class Car implements Serializable
{
    String brand_title;
    /**
     * Mileage, year and rim size are kept as Strings, so callers must parse them before any
     * arithmetic, and a null stored here comes back as null from the getters.
     */
    String plate_number,
        model_id,
        brand_id, rim_size, car_mileage, car_year, model_title, avg_car_mileage,
        maintenance_date;
    String car_insurance_end_date;
    /**
     * The only int field; it reads 0 until setCar_insurance is called, whereas every String field
     * reads null until set.
     */
    int car_insurance;
    
    /**
     * Unlike the other fields, id is private, so other code in this package must go through getId
     * and setId to reach it.
     */
    private String id;
    
    public void setMaintenance_date(
        String maintenance_date
    )
    {
        this.maintenance_date = maintenance_date;
    }
    
    public void setCar_insurance(
        int car_insurance
    )
    {
        this.car_insurance = car_insurance;
    }
    
    public void setRim_size(
        String rim_size
    )
    {
        this.rim_size = rim_size;
    }
    
    public void setCar_insurance_end_date(
        String car_insurance_end_date
    )
    {
        this.car_insurance_end_date = car_insurance_end_date;
    }
    
    public void setAvg_car_mileage(
        String avg_car_mileage
    )
    {
        this.avg_car_mileage = avg_car_mileage;
    }
    
    public void setCar_mileage(
        String car_mileage
    )
    {
        this.car_mileage = car_mileage;
    }
    
    public void setCar_year(
        String car_year
    )
    {
        this.car_year = car_year;
    }

    public void setModel_id(
        String model_id
    )
    {
        this.model_id = model_id;
    }
    
    public void setId(
        String id
    )
    {
        this.id = id;
    }
    
    public void setBrand_id(
        String brand_id
    )
    {
        this.brand_id = brand_id;
    }
    
    public void setBrand_title(
        String brand_title
    )
    {
        this.brand_title = brand_title;
    }
    
    public void setModel_title(
        String model_title
    )
    {
        this.model_title = model_title;
    }
    
    public void setPlate_number(
        String plate_number
    )
    {
        this.plate_number = plate_number;
    }
    
    public String getBrand_id()
    {
        return brand_id;
    }
    
    public String getId()
    {
        return id;
    }
    
    public String getModel_id()
    {
        return model_id;
    }
    
    public String getBrand_title()
    {
        return brand_title;
    }
    
    public String getCar_year()
    {
        return car_year;
    }
    
    public String getModel_title()
    {
        return model_title;
    }
    
    public String getCar_mileage()
    {
        return car_mileage;
    }
    
    public String getPlate_number()
    {
        return plate_number;
    }
    
    public String getAvg_car_mileage()
    {
        return avg_car_mileage;
    }
    
    public int getCar_insurance()
    {
        return car_insurance;
    }
    
    public String getCar_insurance_end_date()
    {
        return car_insurance_end_date;
    }
    
    public String getRim_size()
    {
        return rim_size;
    }
    
    public String getMaintenance_date()
    {
        return maintenance_date;
    }
}
