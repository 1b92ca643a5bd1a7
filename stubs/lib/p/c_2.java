// Stand-in for androidx.core's Insets: a = left, b = top, c = right, d = bottom.
package p;

public final class c_2 {
    public final int a, b, c, d;

    public c_2(int a, int b, int c, int d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
