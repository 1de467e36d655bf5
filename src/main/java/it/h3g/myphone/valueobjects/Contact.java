/*
 * Empty type with only a no-argument constructor and no state.
 */
package it.h3g.myphone.valueobjects;

public class Contact
{	
	public Contact()
	{
		
	}
}
