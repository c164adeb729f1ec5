package pt.beware.buscore;

public class PricesMultipleODActivity extends BasicActivity {
}
