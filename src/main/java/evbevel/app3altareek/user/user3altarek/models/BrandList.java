/*
 * Declares a class with no fields or methods.
 */
package evbevel.app3altareek.user.user3altarek.models;

public class BrandList
{
}
