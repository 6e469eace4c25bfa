package Common;

import javax.swing.DefaultListModel;

public class TEPRegOrder {

	public int regorderid;
	public int regid;
	public DefaultListModel<TEPRegPackage> packages;
	public DefaultListModel<TEPRegAddon> addons;
	public String packagesString;
	public String addonsString;
	public int orderstatus;
	public String lastaction;
	
	public void populatePackages()
	{
		// An empty string still splits into one empty code; a code that finds no package adds nothing.
		String[] ap = packagesString.split(";");
		packages = new DefaultListModel<TEPRegPackage>();
		for( String val: ap )
		{
			TEPRegPackage pack = CRegPackage.getPackageFromPackageCode(val);
			if( pack != null ) packages.addElement(pack);
		}
	}
	public void populateAddons()
	{
		// Returns early only when packages exists and is empty.
		if( packages != null && packages.size() < 1) return;

		String[] ap = addonsString.split(";");
		addons = new DefaultListModel<TEPRegAddon>();
		for( String val: ap )
		{
			// Each entry is "pcode:plucode". Only the plucode is matched, and an entry without a
			// colon, such as the one an order with no addon gives, is skipped.
			String[] aas = val.split(":");
			if( aas.length < 2 ) continue;
			String plucode = aas[1];
			addAddon(plucode);
		}
	}
	private void addAddon(String plucode)
	{
		// Packages are searched in order, and the first addon whose plucode matches, ignoring
		// case, is added. No match adds nothing.
		for( int i = 0; i < packages.size(); i++ )
		{
			TEPRegPackage tpr = packages.get(i);
			for( int j = 0; j < tpr.addons.size(); j++ )
			{
				TEPRegAddon tra = tpr.addons.get(j);
				
				if( tra.plucode.equalsIgnoreCase(plucode) )
				{
					addons.addElement(tra);
					return;
				}
			}
		}
	}
}
