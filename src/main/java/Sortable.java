/**
 * Implemented by all objects that provide a <tt>getSortValue()</tt> method.
 */
public interface Sortable {
	/**
	 * Returns the sort value of the object.
	 * 
	 * @return the sort value of the object.
	 */
	public short getSortValue();
}
