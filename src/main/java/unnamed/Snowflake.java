package unnamed;

final class Snowflake
{
	int x;
	int y;
	int dx;
	int dy;
	int frame;
	
	int direction;
	
	boolean active;

	public Snowflake()
	{
	}

	/**
	 * titleX 0 spawns at the top edge and 1 at the left edge. Other values keep the previous direction
	 * and position.
	 */
	public final void reset()
	{		
		switch(TitleScreen.titleX)
		{
		case 0: 
			direction = 0;
			y = 0;
			x = GameUtil.random(480) + 10;
			break;

		case 1: 
			direction = 1;
			x = 0;
			y = GameUtil.random(320);
			break;
		}
		active = true;
		dx = GameUtil.random(5) + 2;
		dy = GameUtil.random(5) + 2;
		frame = GameUtil.random(2);
	}
}
