/*
 * Base for each screen: show and hide set the shown flag, other hooks do nothing, and subclasses
 * must supply enter, update and paint.
 */
package unnamed;

public abstract class Scene {
    public boolean shown = false;
	
	public abstract boolean enter();
	
	public void reset() {
	}
	
	public void show() {
		shown = true;
	}
	
	public void hide() {
		shown = false;
	}
	
	public void onForeground(boolean foreground) {
	}
	
	public void keyPressed(int k) {
	}

	public abstract void update();
	public abstract void paint(javax.a.a.e g);
}
