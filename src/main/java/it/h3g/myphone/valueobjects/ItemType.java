/*
 * Integer tags for list rows: REGULAR is 0 and AD_MOB is 2.
 */
package it.h3g.myphone.valueobjects;

public class ItemType
{
	public static final int REGULAR = 0;
	public static final int AD_MOB = 2;
}
