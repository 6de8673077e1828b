/*
 * Maps phone type codes, given as numbers or numeric strings, to enum constants; each constant
 * keeps its own code for getID.
 */
package com.Ixrerix.IxrerixC.Enums;

public enum PhoneTypes
{
	Home(1),Mobile(2),Main(12),Work(3),Other(7);
	private int _id;
	private PhoneTypes(int id)
	{
		_id = id;
	}
	
	public int getID()
	{
		return _id;
	}
	
	public static PhoneTypes getTypeOf(String typeFromDb)
	{
		// A non-numeric string makes parseInt throw NumberFormatException.
		return getTypeOf(Integer.parseInt(typeFromDb));
	}
	
	public static PhoneTypes getTypeOf(int typeFromDb) 
	{
		PhoneTypes type;
		switch(typeFromDb)
		{
		case 1:
			type = PhoneTypes.Home;
			break;
		case 2:
			type = PhoneTypes.Mobile;
			break;
		case 3:
			type = PhoneTypes.Work;
			break;
		case 12:
			type = PhoneTypes.Main;
			break;
		// Any code without a case, such as 7 or 5, maps to Other.
		default:
			type = PhoneTypes.Other;
			break;
		}
		return type;
	}
}
