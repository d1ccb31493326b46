package evbevel.app3altareek.user.user3altarek.models;

/**
 * Login/registration answer: user_status is -1 (no account yet), 0 (not verified) or 1 (verified).
 */
public class UserDataModel
{
    int user_id;
    /**
     * An unset status reads as 0, which is "not verified", never -1.
     */
    int user_status;

    public int getUser_id()
    {
        return user_id;
    }

    public int getUser_status()
    {
        return user_status;
    }
}
