/*
 * Holds a PLC name per object and one PLC model string shared by all objects, and answers
 * output-address questions for that model.
 */
package fi.dalviria.pe.movida.ld;

public class PLCType {

	String plcName = "undefined";
	
	/**
	 * Static, so any constructor or setter call changes it for every instance and for the static
	 * checks.
	 */
	static String plcType = "undefined";
	
	public PLCType() {
	}
	
	
	public PLCType(String plcName) {
		this.plcName = plcName;
	}
	
	public PLCType(String plcName, String type) {
		this(plcName);
		plcType = type;
	}
	
	
	public String getPLCName() {
		return plcName;
	}

	public void setPLCName(String string) {
		plcName = string;
	}
	
	
	
	public String getPLCType() {
		return plcType;
	}

	public void setPLCType(String type) {
		plcType = type;
	}
	
	public static int [] getOutputAddressRange() {
		int [] range = {0, 0};

		// Only this model has a range (1000 to 1915 inclusive); any other type yields {0, 0}.
		if ("CPM1(CPM1A)".equals(plcType)) {
			range[0] = 1000;
			range[1] = 1915;
		}

		return range;
	}
	
	
	public static boolean isOutput(String address) {
		int _address = 0;
		if ("CPM1(CPM1A)".equals(plcType)) {
			try {
				// Non-numeric text gives false.
				_address = Integer.valueOf(address).intValue();
			} catch (Exception e) {
				return false;
			}
			if (_address >= 1000 && _address <= 1915) {
				return true;
			}
		}

		return false;
	}
	
}
