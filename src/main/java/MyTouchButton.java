/*
 * Base for touch buttons, holding a centre point, a pressed flag and a visibility flag. The
 * constructor chooses the hit area: a circle (type 1) or a centred rectangle (type 2).
 */
import javax.microedition.lcdui.Graphics;

public abstract class MyTouchButton
{
	public boolean state;
	private byte type;
	public short centerX;
	public short centerY;
	private short touchR;
	public boolean visible;
	private short buttonW;
	private short buttonH;

	/**
	 * This constructor leaves type at 0, so pointerPressed always returns false and visible stays
	 * false.
	 */
	public MyTouchButton()
	{}

	public MyTouchButton( int centerX , int centerY , int r )
	{
		type = 1;
		this.centerX = ( short ) centerX;
		this.centerY = ( short ) centerY;
		touchR = ( short ) r;
		visible = true;
	}

	public MyTouchButton( int centerX , int centerY , int w , int h )
	{
		type = 2;
		this.centerX = ( short ) centerX;
		this.centerY = ( short ) centerY;
		buttonW = ( short ) w;
		buttonH = ( short ) h;
		visible = true;
	}

	public abstract void paint( Graphics g );

	public boolean pointerPressed( int x , int y )
	{
		boolean f = false;
		if ( type == 1 )
			f = Tools.getDistance( centerX , centerY , x , y ) <= touchR;
		else if ( type == 2 )
			f = Tools.checkBoxInter( centerX - buttonW / 2 , centerY - buttonH / 2 , buttonW , buttonH , x , y , 1 , 1 );
		return f;
	}
}
