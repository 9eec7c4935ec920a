/*
 * A direction pad made of a touch circle of radius touchR around a centre, plus four internal
 * buttons for down, left, up and right. MyTouch first hit-tests the circle with pointerPressed,
 * then getDirButtonByAngle maps the touch angle to one of the four buttons. getState reports
 * whether any of the four is pressed. Subclasses supply only the drawing.
 */
import javax.microedition.lcdui.Graphics;

public abstract class MyTouchDir
{
	public int angle;
	public short centerX;
	public short centerY;
	public short touchR;
	public boolean visible;
	private MyTouchButton downButton;

	private MyTouchButton leftButton;

	private MyTouchButton rightButton;
	private MyTouchButton upButton;

	public MyTouchDir( int centerX , int centerY , int touchr )
	{
		this.centerX = ( short ) centerX;
		this.centerY = ( short ) centerY;
		touchR = ( short ) touchr;
		visible = true;
		downButton = new TDirButton();
		upButton = new TDirButton();
		leftButton = new TDirButton();
		rightButton = new TDirButton();
	}

	public MyTouchButton getDirButtonByAngle( int x , int y )
	{
		angle = Tools.getAngleByLine( centerX , centerY , x , y );
		MyTouchButton b = null;
		// The sectors are 90 degrees wide: 45..134 is down, 135..224 is left, 225..314 is up, and
		// everything else, 315 and above or below 45, is right.
		if ( angle < 315 && angle >= 45 )
		{
			if ( angle >= 45 && angle < 135 )
				b = downButton;
			else if ( angle >= 135 && angle < 225 )
				b = leftButton;
			else if ( angle >= 225 && angle < 315 )
				b = upButton;
		}
		else
			b = rightButton;
		return b;
	}

	public MyTouchButton getDownButton()
	{
		return downButton;
	}

	public MyTouchButton getLeftButton()
	{
		return leftButton;
	}

	public MyTouchButton getRightButton()
	{
		return rightButton;
	}

	public boolean getState()
	{
		return leftButton.state || rightButton.state || upButton.state || downButton.state;
	}

	public MyTouchButton getUpButton()
	{
		return upButton;
	}

	public abstract void paint( Graphics g );

	public boolean pointerPressed( int x , int y , int touchr )
	{
		boolean f = false;
		// The radius is a parameter so callers can widen the area, as MyTouch does while dragging.
		f = Tools.getDistance( centerX , centerY , x , y ) <= touchr;
		return f;
	}

	class TDirButton
		extends MyTouchButton
	{
		/**
		 * These buttons draw nothing; they are chosen only through getDirButtonByAngle, and their
		 * state is set by MyTouch.
		 */
		public TDirButton()
		{
			super( 0 , 0 , 0 );
		}

		public void paint( Graphics g )
		{}
	}
}
