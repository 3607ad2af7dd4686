/*
 * Declares an empty class with no fields or methods.
 */
package altarix.com.cosmo.adapter;

public class SlideAdapter	 {
}
