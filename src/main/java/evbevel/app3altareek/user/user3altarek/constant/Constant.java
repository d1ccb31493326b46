package evbevel.app3altareek.user.user3altarek.constant;

/**
 * App-wide flags.
 */
public class Constant {

    /**
     * Whether the location permission was granted.
     */
    public static boolean GPS_GRANTED = false;
}
