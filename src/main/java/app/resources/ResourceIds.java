/*
 * Three public int constants with fixed hexadecimal values, named as string resource ids.
 */
package app.resources;

/** String resource ids. */
public final class ResourceIds {

	public static final int resourceId1=0x7F0E0008;
	public static final int resourceId2=0x7F0E0116;
	public static final int resourceId3=0x7F0E0122;
   
}
