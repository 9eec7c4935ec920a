/*
 * Routes pointer events to a list of touch buttons and an optional direction pad, tracking one
 * current button at a time. pointerPressed picks a button only when none is held, pointerDragged
 * swaps the current button as the finger slides, and pointerReleased clears it. Each of these sets
 * the button's state flag, which painting reads. The listener is called without a null check, so
 * setMyTouchListener must come before any event that finds a button.
 */
import javax.microedition.lcdui.Graphics;

public class MyTouch
{
	private MyTouchButton[] buttonArr;
	private MyTouchButton curButton;
	private MyTouchDir dir;
	private MyTouchListener theListener;

	public void addButton( MyTouchButton button )
	{
		if ( button != null ){
			if ( buttonArr == null )
			{
				buttonArr = new MyTouchButton[1];
				buttonArr[0] = button;
			}
			else
			{
				MyTouchButton[] temp = new MyTouchButton[buttonArr.length + 1];
				System.arraycopy( buttonArr , 0 , temp , 0 , buttonArr.length );
				temp[temp.length - 1] = button;
				buttonArr = temp;
			}
		}else{
			System.out.println("添加的按钮为空！");
		}
	}

	public void clearButton()
	{
		buttonArr = null;
	}
	
	public MyTouchButton getTouch(){
		return curButton;
	}
	
	public void paint( Graphics g )
	{
		if ( dir != null )
		{
			if ( dir.visible )
				dir.paint( g );
		}

		for ( byte i = 0; buttonArr != null && i < buttonArr.length; i++ )
		{
			if ( buttonArr[i].visible )
				buttonArr[i].paint( g );
		}
	}

	public boolean pointerDragged( int x , int y )
	{// 因为有快速移动按钮的时候，所以手指的按下 与事件没有一对一关系，所以要有假定释放及假定按下的事件
		MyTouchButton temp = null;
		// While dragging, the pad is hit-tested with twice its radius, so a finger can slide
		// further out and still steer. When the pad takes the point, the buttons are not checked.
		// Among overlapping buttons, the last one in the array wins.
		if ( dir != null && dir.visible && dir.pointerPressed( x , y , dir.touchR * 2 ) )
			temp = dir.getDirButtonByAngle( x , y );
		else
		{
			for ( byte i = 0; buttonArr != null && i < buttonArr.length; i++ )
			{
				if ( buttonArr[i].visible && buttonArr[i].pointerPressed( x , y ) )
					temp = buttonArr[i];
			}
		}
		if ( temp != curButton )// 由一个转移到另一个，等于按下一个，释放一个
		{
			if ( curButton != null )
			{
				theListener.myTouchDraggedReleased( curButton );
				curButton.state = false;
			}
			curButton = temp;
			if ( curButton != null )
			{
				theListener.myTouchDraggedPressed( curButton );
				curButton.state = true;
			}
			// Returns true only when the current button changed, including a change to no button.
			return true;
		}
		return false;
	}

	public boolean pointerPressed( int x , int y )
	{
		// A second press while a button is held is ignored until pointerReleased clears curButton.
		if ( curButton != null )
			return false;
		MyTouchButton temp = null;
		if ( dir != null && dir.visible && dir.pointerPressed( x , y , dir.touchR ) )
			temp = dir.getDirButtonByAngle( x , y );
		else
		{
			for ( byte i = 0; buttonArr != null && i < buttonArr.length; i++ )
			{
				if ( buttonArr[i].visible && buttonArr[i].pointerPressed( x , y ) )
					temp = buttonArr[i];
			}
		}
		if ( temp != null )
		{
			curButton = temp;
			theListener.myTouchPressed( curButton );
			curButton.state = true;
			return true;
		}
		return false;
	}

	public boolean pointerReleased( int x , int y )
	{
		if ( curButton != null )
		{
			theListener.myTouchReleased( curButton );
			curButton.state = false;
			curButton = null;
			return true;
		}
		return false;
	}

	public void setDir( MyTouchDir dir )
	{
		this.dir = dir;
	}

	public void setMyTouchListener( MyTouchListener theListener )
	{
		this.theListener = theListener;
	}
}
