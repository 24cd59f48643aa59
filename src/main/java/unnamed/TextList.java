package unnamed;

/**
 * This class implements a list of centered text lines.
 */

public final class TextList {
	/** List bounds X coordinate */
	public int x;

	/** List bounds Y coordinate */
	public int y;

	/** List bounds width */
	public int width;

	/** List bounds height */
	public int height;
    
	/** Font to use when painting text */
	public BitmapFont font;

	/** Row spacing between lines */
	public byte rowSpacing;

	/** First row offset */
	private int firstRowOffset;

	/** Center X position */
	private int centerX;
	
    /** The list contents */
	private String[] items;

	/** Number of items in the list */
	private byte itemCount;

	/**
	 * Sets the list X coordinate and width; Y is set to 0 and height to 60.
	 */
	public void setBounds(int x, int y, int width, int height) {
	    this.x = x;
	    this.y = 0;
	    this.width = width;
	    this.height = 60;
	}

	/**
	 * Replaces the list contents with the given strings.
	 */
	public void setItems(String[] text) {
	    // firstRowOffset centres the block vertically. For example, height 60, 3 rows and spacing
	    // 20 give 30 - 20 = 10.
	    this.items = text;
	    this.itemCount = (byte)items.length;
	    this.centerX = width >> 1;
	    this.firstRowOffset = (height >> 1) - (((itemCount - 1) * rowSpacing) >> 1);
	}

	/**
	 * Clears the list contents.
	 */
	public void clear() {
	    itemCount = 0;
	    if (items == null) {
	        return;
	    }
	    for (int i = 0; i < itemCount; i++) {
	        items[i] = null;
	    }
	    items = null;
	}
	
	/**
	 * Paints the list rows.
	 */
	public void paint(javax.a.a.e g) {
		int ox = 0;
		int oy = 0;
		int ow = 0;
		int oh = 0;
		
		// The four values read here are restored after painting.
		ox = g.c();
		oy = g.d();
		ow = g.b();
		oh = g.a();
		
		g.a(x, y, width, height);
		
		int fy, fx;
		fx = x + centerX;
		fy = y + firstRowOffset;
		for (int i = 0; i < itemCount; i++) {
			font.draw(g, items[i], fx, fy, 0x11);
			fy += rowSpacing;
		}
				
		g.c(ox, oy, ow, oh);
	}
}
