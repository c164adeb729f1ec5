/*
 * An empty screen that adds nothing to BasicActivity's shared dialogs and list.
 */
package pt.beware.buscore;

public class PriceOperatorStopList extends BasicActivity {
}
