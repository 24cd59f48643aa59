/*
 * Abstract base: final g runs the subclass hook c; final a runs hook d, then drops the i object
 * made at construction.
 */
package javax.a.c;

import com.telbelia.j2em.c;

public abstract class a_2 {
    public javax.a.a.b i;

    public a_2() {
        this.i = new javax.a.a.b();
    }

    public static void f() {
        c.a().j();
    }

    protected abstract void c();

    protected abstract void d();

    public final void g() {
        this.c();
    }

    public final void a(final boolean b) {
        this.d();
        this.i = null;
    }
}
