/*
 * Three close actions for an ad, each printed by toString as its lowercase label.
 */
package ru.welsavia.admodule;

public enum AdCloseEnum {
    YES("yes"),
    NO("no"),
    PAUSE("pause");
    private final String value;

    AdCloseEnum(String value) {
        this.value = value;
    }


    @Override
    public String toString() {
        return value;
    }
}
