// Stand-in: the missing parent of c_2, a copy of the Firebase platform-info library version value
// (a library name and its version).
package c.b.d.t;

public abstract class f_2 {

    /** The library name. */
    public abstract String a();

    /** The library version. */
    public abstract String b();
}
