/*
 * A touch button that draws one of two images centred on its centre point, using the pressed image
 * while state is true.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MyTouchImageButton extends MyTouchButton
{
	private Image nopressImg;
	private Image pressImg;

	public MyTouchImageButton( int centerX , int centerY , int w , int h , Image nopressImg , Image pressImg )
	{
		super( centerX , centerY , w , h );
		setImage( nopressImg , pressImg );
	}

	public MyTouchImageButton( int centerX , int centerY , int r , Image nopressImg , Image pressImg )
	{
		super( centerX , centerY , r );
		setImage( nopressImg , pressImg );
	}

	public void paint( Graphics g )
	{
		Image img = this.nopressImg;
		// A null pressed image falls back to the normal image, so a button can be given just one
		// picture.
		if ( this.state && pressImg != null )
		{
			img = pressImg;
		}
		g.drawImage( img , this.centerX , this.centerY , Graphics.HCENTER | Graphics.VCENTER );
	}

	public void setImage( Image nopressImg , Image pressImg )
	{
		this.nopressImg = nopressImg;
		this.pressImg = pressImg;
	}
}
