package fi.dalviria.pe.socrades.dpws.wsdltest;

/**
 * Classes implementing this interface should provide functionality for handling
 * {@link ServiceData}s and {@link DeviceData}s.
 */
public interface TargetServiceVisitor 
{
	/**
	 * Overloads are chosen by each accept implementation, so a visitor receives concrete types
	 * without casting.
	 */
	public void visit(ServiceData serviceData);
	public void visit(DeviceData deviceData);
}
