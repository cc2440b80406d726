package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp;

/**
 * A helper interface used to resolve resources by their identification.
 * 
 * @param <T>
 *            The type of the resource needed.
 *
 */
public interface ResourceResolver<T> {
    
	/**
	 * Resolves a resource with the specified identification.
	 * 
	 * @param resourceId The identification used to resolve a resource.
	 * @return The required resource, or {@code null} if no resource found.
	 */
	public abstract T resolveResource(String resourceId);

}
