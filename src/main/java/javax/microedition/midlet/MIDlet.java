/*
 * Base class for applications. The runtime builds a subclass by reflection and drives startApp,
 * pauseApp and destroyApp through the nested MIDletAccess, because those methods are protected.
 * Each MIDlet creates its own MIDletAccess as it is constructed, and that object also stores the
 * Display accessor. Application properties, platform requests and self-destruction are all
 * forwarded to the JavaApplicationManager singleton.
 */
package javax.microedition.midlet;

import javax.microedition.io.ConnectionNotFoundException;

import org.briviro.core.JavaApplicationManager;
import org.briviro.util.DisplayAccess;

/**
 * MIDlet 基类。生命周期由 {@link JavaApplicationManager} 通过 {@link MIDletAccess} 调用。
 */
public abstract class MIDlet {

	/**
	 * 运行环境访问 MIDlet 的入口：调用受保护的生命周期方法，并保存 Display 的访问器。
	 * JavaApplicationManager.getCurrentMIDlet() 返回的就是它。
	 */
	public static final class MIDletAccess {
		/**
		 * 所属的 MIDlet。
		 */
		public final MIDlet midlet;

		private DisplayAccess displayAccess;

		/**
		 * Package-private, so only code in this package can create one; MIDlet creates its own in
		 * a field initializer.
		 */
		MIDletAccess(MIDlet midlet) {
			this.midlet = midlet;
		}

		public void setDisplayAccess(DisplayAccess displayAccess) {
			this.displayAccess = displayAccess;
		}

		/**
		 * A nested class may call the protected lifecycle methods, and their exceptions pass
		 * through to the caller unchanged.
		 */
		public void startApp() throws MIDletStateChangeException {
			midlet.startApp();
		}

		public void pauseApp() {
			midlet.pauseApp();
		}

		public void destroyApp(boolean unconditional)
				throws MIDletStateChangeException {
			midlet.destroyApp(unconditional);
		}
	}

	/**
	 * 在构造时创建，子类构造方法里已可调用 Display.getDisplay(this)。
	 */
	private final MIDletAccess midletAccess = new MIDletAccess(this);

	protected MIDlet() {
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional)
			throws MIDletStateChangeException;

	/**
	 * 读取应用属性（描述文件 Main.jad 及运行环境添加的属性）。
	 * 
	 * @return 属性值，不存在时为 <code>null</code>
	 */
	public final String getAppProperty(String key) {
		// Values come back trimmed, and the descriptor is read the first time any property is
		// requested.
		return JavaApplicationManager.getInstance().getAppProperty(key);
	}

	/**
	 * 交给平台处理 URL：tel: 拨号，http:// 打开网页。
	 * 
	 * @return 总是 <code>false</code>：MIDlet 无需先退出
	 * @throws ConnectionNotFoundException
	 *             平台无法处理该 URL
	 */
	public final boolean platformRequest(String URL)
			throws ConnectionNotFoundException {
		// A listener must be set on the manager before this call; the URL is passed on unchanged.
		JavaApplicationManager.getInstance().getPlatformRequestListener()
				.platformRequest(URL);
		return false;
	}

	/**
	 * MIDlet 已自行清理完毕并要求退出：运行环境不再调用 destroyApp，直接关闭应用。
	 */
	public final void notifyDestroyed() {
		JavaApplicationManager.getInstance().notifyMIDletDestroyed();
	}

	public final MIDletAccess getMidletAccess() {
		return midletAccess;
	}

	/**
	 * 音量键按下时调用，参数为媒体音量的百分比。默认什么也不做。
	 */
	public void updateMusicVolume(int percent) {
	}
}
