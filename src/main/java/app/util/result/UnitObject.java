/*
 * Single shared UnitObject instance whose text form is "kotlin.Unit".
 */
package app.util.result;

public final class UnitObject {

    public static final UnitObject INSTANCE = new UnitObject();

    @Override
    public final String toString() {
        return "kotlin.Unit";
    }
}
