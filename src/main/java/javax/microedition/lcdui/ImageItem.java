/*
 * Wraps an MIDP image item in an Android vertical LinearLayout that stacks a TextView above an
 * ImageView. The TextView shows the alt text, not the label. The ImageView shows the bitmap taken
 * from the Android-backed image. The constructor builds both views before calling the setters,
 * because setImage and setAltText write straight into them. Layout and appearance mode are only
 * stored.
 */
package javax.microedition.lcdui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.briviro.core.JavaApplicationManager;
import org.briviro.plugin.device.util.AndroidImmutableImage;
import org.briviro.plugin.device.util.AndroidMutableImage;

public class ImageItem extends Item {

	private LinearLayout linearLayout;

	private String altText;

	private ImageView imageView;
	private TextView textView;

	private Image image;

	private int layout;
	private int appearanceMode;

	public ImageItem(String label, Image image, int layout, String altText) {
		this(label, image, layout, altText, 0);
	}

	public ImageItem(String label, Image image, int layout, String altText,
			int appearanceMode) {
		super(label);
		Activity activity = JavaApplicationManager.getInstance().getAndroidActivityProxy().getActivity();
		linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		textView = new TextView(activity);
		linearLayout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		imageView = new ImageView(activity);
		linearLayout.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// A null image skips setImage, so the ImageView stays empty and getImage returns null.
		if (image != null) {
			setImage(image);
		}

		setLayout(layout);

		if (altText != null) {
			setAltText(altText);
		}

		setAppearanceMode(appearanceMode);
	}

	public String getAltText() {
		return altText;
	}

	public int getAppearanceMode() {
		return appearanceMode;
	}

	public Image getImage() {
		return image;
	}

	public int getLayout() {
		return layout;
	}

	@Override
	public LinearLayout getView() {
		return linearLayout;
	}

	public void setAltText(String altText) {
		this.altText = altText;
		textView.setText(altText);
		textView.postInvalidate();
	}

	public void setAppearanceMode(int appearanceMode) {
		this.appearanceMode = appearanceMode;
	}

	/**
	 * isMutable picks the cast. The image must be an AndroidMutableImage when mutable and an
	 * AndroidImmutableImage otherwise, or the cast throws ClassCastException.
	 */
	public void setImage(Image image) {
		this.image = image;

		Bitmap bitmap;
		if (image.isMutable()) {
			AndroidMutableImage img = (AndroidMutableImage) image;
			bitmap = img.getBitmap();
		} else {
			AndroidImmutableImage img = (AndroidImmutableImage) image;
			bitmap = img.getBitmap();
		}
		// postInvalidate can be called off the UI thread, so a repaint is queued however this
		// setter is reached.
		imageView.setImageBitmap(bitmap);
		imageView.postInvalidate();
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

}
