// Stand-in for AltBeacon (not served here): a beacon identifier (UUID or number).
package org.altbeacon.beacon;

public class Identifier {
    private final String value;

    private Identifier(String value) {
        this.value = value;
    }

    public static Identifier parse(String value) {
        return new Identifier(value.toLowerCase());
    }

    public static Identifier fromInt(int value) {
        return new Identifier(Integer.toString(value));
    }

    @Override
    public String toString() {
        return value;
    }
}
