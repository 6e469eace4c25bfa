/*
 * Holds one registration's contact details, opt-in choice, attempt count and upload flags; CXml
 * turns it into registration and user-data XML.
 */
package Common;

public class TEPReg {
	public int regid;
	public String code;
	public String email;
	public String name;
	public String lastname;
	public String phone;
	public String postalcode;
	public String streetAddress;
	public String dateOfBirth;
	public String ageRange;
	public String partySize;
	public int attempts;
	public boolean optin;

	//Uploading
	public boolean emailuploaded;
	public boolean userdatauploaded;
	
	/**
	 * Copies only contact fields and optin; regid, attempts and both upload flags keep their own
	 * values.
	 */
	public void copy(TEPReg treg)
	{
		code = treg.code;
		email = treg.email;
		name = treg.name;
		lastname = treg.lastname;
		phone = treg.phone;
		postalcode = treg.postalcode;
		streetAddress = treg.streetAddress;
		dateOfBirth = treg.dateOfBirth;
		ageRange = treg.ageRange;
		partySize = treg.partySize;
		optin = treg.optin;
	}

}
