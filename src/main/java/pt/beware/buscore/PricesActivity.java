package pt.beware.buscore;

public class PricesActivity extends BasicActivity {
}
