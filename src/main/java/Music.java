/*
 * Wraps a single MIDP Player for music or sound. setSound() releases any current player, reads the
 * file's bytes from the Pool cache or straight from the file, and picks the content type from the
 * .mid, .wav or .amr extension. It then realizes the player, applies the stored volume, sets
 * endless looping and prefetches. playSound() and stopSound() only start and stop the prepared
 * player. The volume is kept in a field so each new player gets the same level.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class Music {
	private Player player;
	private VolumeControl vc;
	private byte volume=100;//音量
	public String musicURL;//音乐地址
	private boolean soundPlaying;//播放声音
	public Music(){
		
	}
	public void addPlayerListener(PlayerListener listener){
		if(player!=null){
			player.addPlayerListener(listener);
		}
	}
	public void close(){
		if(player!=null){
			player.deallocate();
			// The player is always deallocated, but it is closed only when Config.notUseMusicClose
			// is off.
			if(!Config.notUseMusicClose){
				player.close();
			}
			player=null;
		}
		// A garbage collection and a short pause follow every release of the player.
		System.gc();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void playSound(){
		if(player!=null){
			try {
				player.start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setLoopCount(int count){
		if(player!=null){
			player.setLoopCount(count);;
		}
	}
	/**
	 * 设置声音
	 * @param url 资源路径
	 */
	public void setSound(String url){
		try{
			if(player!=null){
				stopSound();
				close();
			}
			byte[] mByte;
			if(Config.cacheMusic){
				mByte=Pool.getFileBytesFromPool(url,Config.cacheMusicGroup);
			}else{
				mByte=Tools.getBytesFromFileEx(url);
			}
			// A file that cannot be read leaves the object with no player and the old musicURL.
			if(mByte==null){
				return;
			}
			ByteArrayInputStream musicStream=new ByteArrayInputStream(mByte);
			this.musicURL=url;
			if(url.toLowerCase().endsWith(".mid")){
				this.player=Manager.createPlayer(musicStream, "audio/midi");
			}else if(url.toLowerCase().endsWith(".wav")){
				this.player=Manager.createPlayer(musicStream, "audio/x-wav");
			}else if(url.toLowerCase().endsWith(".amr")){
				this.player=Manager.createPlayer(musicStream, "audio/amr");
			}
			// If the extension matches none of the three types, player is null here. The resulting
			// exception is caught below, and the player stays empty.
			this.player.realize();
			setVolume(this.volume);
			// A loop count of -1 makes the track repeat until it is stopped.
			player.setLoopCount(-1);
			this.player.prefetch();
		}catch (IOException e){
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setVolume(int volume){
		this.volume=(byte)volume;
		if(this.player!=null){
			// The control is fetched again on each call, so it belongs to the current player.
			this.vc=(VolumeControl)this.player.getControl("VolumeControl");
		}
		if(this.vc!=null){
			this.vc.setLevel(this.volume);
		}
	}
	/**
	 * 停止声音
	 */
	public void stopSound(){
		if(this.player!=null){
			try {
				this.player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}
}
