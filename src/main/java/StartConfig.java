import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Holds the movie-state flags of the game start.
 */
public class StartConfig {

	/** Whether the movie state is on. */
	static boolean movieState=false;
	static boolean movieSms=true;
	static boolean movieFly=false;
	static boolean movieKill=true;
	static boolean movieTitleUI=true;
	
	/**
	 * Reset all the fields of the config.
	 */
	public static void clear(){
		// Clearing restores the non-movie defaults.
		closeMovie();
	}
	
	public static void closeMovie(){
		movieState=false;
		movieSms=true;
		movieFly=false;
		movieKill=true;
		movieTitleUI=true;
	}
	
	/**
	 * Load the start config from the DataInputStream.
	 */
	public static void load(DataInputStream dis){
		try {
			movieState=dis.readBoolean();
			// Only movieState is stored; the other flags are rebuilt from it. If the read fails,
			// all flags keep their previous values.
			if(movieState){
				openMovie();
			}else{
				closeMovie();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public static void openMovie(){
		movieState=true;
		// Movie mode turns off the SMS and title screens; SystemPan rejects the title page while
		// movieTitleUI is false.
		movieSms=false;
		movieFly=true;
		movieKill=false;
		movieTitleUI=false;
	}
	
	/**
	 * Write the start config to the DataOutputStream.
	 * @param dos	the DataOutputStream.
	 */
	public static void save(DataOutputStream dos){
		try {
			dos.writeBoolean(movieState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
