/*
 * A touch button drawn by an Animate that switches between two action ids according to the pressed
 * state. It restarts at frame 0 whenever the action changes and advances one frame per paint.
 */
import javax.microedition.lcdui.Graphics;

public class MyTouchAnimateButton extends MyTouchButton
{
	private Animate animate;
	private short pressedActId;
	private short nopressActId;

	public MyTouchAnimateButton( int centerX , int centerY , int w , int h , Animate animate , int nopressActId , int pressedActId )
	{
		super( centerX , centerY , w , h );
		setAnimate( animate , nopressActId , pressedActId );
	}

	public MyTouchAnimateButton( int centerX , int centerY , int r , Animate animate , int nopressActId , int pressedActId )
	{
		super( centerX , centerY , r );
		setAnimate( animate , nopressActId , pressedActId );
	}

	public void paint( Graphics g )
	{
		short activeId = nopressActId;
		if ( this.state )
		{
			activeId = pressedActId;
		}
		// The action is reset only on a change, so a held state keeps animating instead of being
		// stuck at frame 0.
		if ( animate.getActID() != activeId )
		{
			animate.setAct( activeId );
			animate.setFrame( 0 );
		}
		animate.paint( g );
		animate.nextFrame( true );
	}

	public void setAnimate( Animate atn , int nopressActId , int pressedActId )
	{
		this.animate = atn;
		// The animation is positioned only here, from the current centre, so later changes to
		// centerX or centerY do not move it.
		this.animate.setPosition( centerX , centerY );
		this.nopressActId = ( short ) nopressActId;
		this.pressedActId = ( short ) pressedActId;
	}
}
