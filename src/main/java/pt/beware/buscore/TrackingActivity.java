package pt.beware.buscore;

public class TrackingActivity extends BasicActivity {
}
