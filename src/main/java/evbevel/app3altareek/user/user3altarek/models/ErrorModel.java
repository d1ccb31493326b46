/*
 * Holds status, error code and errors text; only errors has a getter.
 */
package evbevel.app3altareek.user.user3altarek.models;

public class ErrorModel
{
    int status, error_code;
    String errors;
    
    public String getErrors()
    {
        return errors;
    }
}
