/*
 * Holds the keypad labels and which of them are actions; the test finds a key's grid position by
 * its index in mCalDigit.
 */
package in.lorrorix.www.imeicalculator.constants;

public class Constants {

    // The keypad's labels, in grid order. 0 has its own Button.
    public static final String[] mCalDigit = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "DEL", "C", "Copy"};

    // The action labels that onItemClick acts on; every other label is typed.
    public static final String[] mCallList = {"DEL", "C", "Copy"};
}
