/**
 * Receives the component, or soft key, that the user activated.
 */
public interface BrowserListener {
	void compBack(BComponent comp);
}
