/**
 * Callbacks fired by MyTouch: the press and release pair for a direct touch, and the dragged pair
 * when a sliding pointer leaves one button or enters another.
 */
public interface MyTouchListener
{
	public void myTouchDraggedPressed( MyTouchButton button );

	public void myTouchDraggedReleased( MyTouchButton button );

	public void myTouchPressed( MyTouchButton button );

	public void myTouchReleased( MyTouchButton button );
}
