/*
 * Immutable value of two strings and an Integer whose equality, hash and text form are built from
 * all three fields in order.
 */
package app.util.result;

import java.io.Serializable;

public final class StringTriple implements Serializable {

    public final String first;
    public final String second;
    public final Integer third;

    public StringTriple(String first, String second, Integer third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final boolean equals(final Object otherObj) {
        if (this != otherObj) {
            if (otherObj instanceof StringTriple) {
                StringTriple other = (StringTriple) otherObj;

                // Each field is compared with equals on this object's own values, so a null field
                // here throws NullPointerException rather than comparing.
                if (first.equals(other.first) &&
                    second.equals(other.second) &&
                    third.equals(other.third)) {
                        return true;
                    }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // For first "a" (97), second "b" (98) and third 1, the hash is (97*31+98)*31+1 = 96256.
        return (((first.hashCode() * 31) + second.hashCode())
                                                   * 31) + third.hashCode();
    }

    @Override
    public final String toString() {
        // Produces text such as "(a, b, 3)"; the leading char joined with a String gives string
        // concatenation, not char arithmetic.
        return '(' + this.first + ", " + this.second + ", " + this.third + ')';
    }
}
