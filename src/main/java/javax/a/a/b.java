package javax.a.a;

import com.telbelia.j2em.Engine;

/**
 * Display: makes a displayable current.
 */
public final class b {

    public void a(final c next) {
        Engine.getInstance().setDisplayable(next);
    }
}
