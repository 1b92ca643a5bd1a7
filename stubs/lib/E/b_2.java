// Stand-in for androidx.sqlite's database reference holder: c is the cached wrapper.
package E;

public class b_2 {
    public I.c_2 c;
}
