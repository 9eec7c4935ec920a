/*
 * Keeps an ordered array of MyLayer objects that grows or shrinks by one slot on each append,
 * insert or remove, and paints the layers in array order. An empty manager holds a null array, not
 * a zero-length one, so every method checks for null first. clearDeleted relies on remove, and
 * paint offsets drawing by the world position minus the view origin stored by setViewWindow.
 */
import javax.microedition.lcdui.Graphics;

public final class MyLayerManager
{
	public MyLayer[] layers;

	private short viewHeight;
	private short viewWidth;
	private short viewX;
	private short viewY;

	public void append( MyLayer myLayer )
	{
		if ( layers == null )
		{
			layers = new MyLayer[1];
		}
		else
		{
			MyLayer[] layerM = new MyLayer[layers.length + 1];
			System.arraycopy( layers , 0 , layerM , 0 , layers.length );
			layers = layerM;
		}

		layers[ layers.length - 1 ] = myLayer;
	}
	
	/**
	 * 从后往前删除所有标记为 deleted 的图层
	 */
	public void clearDeleted(){
		if ( layers != null ){
			// Walking from the end keeps the indices still to be visited valid, because remove
			// only shifts entries that come after the removed one.
			for ( int i = layers.length - 1; i >= 0; i-- )
			{
				if ( layers[i].deleted )
					remove( layers[i] );
			}
		}
	}

	public MyLayer getSprite( int id ){
		try
		{
		for ( int i = 0; layers != null && i < layers.length; i++ ){
			if ( layers[ i ] != null && layers[ i ].id == id )
				return layers[ i ];
		}
		}catch ( Exception e )
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public void insert( MyLayer myLayer , int posAt )//插入在at位置
	{
		if ( layers == null )
		{
			layers = new MyLayer[1];
			layers[0] = myLayer;
		}
		else
		{
			MyLayer[] layerM = new MyLayer[layers.length + 1];
			// Any posAt of 0 or less puts the layer first. For example, with 3 layers and posAt 1,
			// layers[0] is copied, the new layer goes at 1, and old entries 1..2 move to 2..3.
			if ( posAt > 0 )
			{
				System.arraycopy( layers , 0 , layerM , 0 , posAt );
				layerM[posAt] = myLayer;
				if ( posAt < layerM.length - 1 )
					System.arraycopy( layers , posAt , layerM , posAt + 1 , layers.length - posAt );
			}
			else
			{
				System.arraycopy( layers , 0 , layerM , 1 , layers.length );
				layerM[0] = myLayer;
			}
			
			layers = layerM;
		}
	}

	public void paint( Graphics g , int worldX , int worldY )
	{
		if ( layers != null )
		{
			// With world (100,50) and view (20,10), drawing is shifted by (80,40), and the second
			// translate undoes it. The loop stops at the first null entry.
			g.translate( worldX - viewX , worldY - viewY );
			for ( int i = 0; layers != null && i < layers.length && layers[i] != null; i++ )
				layers[i].paint( g );
			g.translate( -( worldX - viewX ) , -( worldY - viewY ) );
		}
	}

	public void paintBlock( Graphics g )
	{
		for ( int i = 0; layers != null && i < layers.length; i++ )
		{
			if ( layers[i] != null )
				layers[i].paintBlock( g );
		}
	}

	public void remove( MyLayer myLayer )
	{
		if ( layers != null )
		{
			boolean state = false;
			MyLayer lay;
			for ( int i = 0; layers != null && i < layers.length; i++ )
			{
				lay = layers[i];
				// Once the match is found, each later slot takes its successor, so the last slot
				// ends up as a duplicate that the shortened copy below drops.
				if ( state )//从此点后的数据在前移
				{
					if ( i < layers.length - 1 )
						layers[i] = layers[i + 1];
				}
				else if ( lay == myLayer )
				{
					state = true;
					if ( i < layers.length - 1 )
						layers[i] = layers[i + 1];
				}
			}
			if ( state )
			{
				// Removing the only layer leaves layers null, which is the empty state the other
				// methods expect.
				if ( layers.length <= 1 )
					layers = null;
				else
				{
					MyLayer[] layerM = new MyLayer[layers.length - 1];
					System.arraycopy( layers , 0 , layerM , 0 , layers.length - 1 );
					layers = layerM;
				}
			}
		}
	}

	public void setViewWindow( int viewX , int viewY , int viewWidth , int viewHeight )
	{
		// The values are narrowed to short, so values outside -32768..32767 wrap around.
		this.viewX = ( short ) viewX;
		this.viewY = ( short ) viewY;
		this.viewWidth = ( short ) viewWidth;
		this.viewHeight = ( short ) viewHeight;
	}
}
