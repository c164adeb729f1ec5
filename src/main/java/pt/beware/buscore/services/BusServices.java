package pt.beware.buscore.services;

import android.content.Context;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;

import pt.beware.buscore.domain.Tariff;
import pt.beware.buscore.domain.Trip;
import pt.beware.buscore.misc.Config;

/**
 * Calls to the bus data server, at the address in the profile. Each call runs when subscribed to,
 * and a failed call or an HTTP error reaches the subscriber as an error.
 */
public class BusServices {

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    public BusServices(Context context) {
    }

    /**
     * Trips from one zone (or stop, when not -1) to another on a date; two-leg trips too when
     * withOverflow is set, and only the given line when lineCode is not null.
     */
    public Observable<List<Trip>> getTrips(int originZoneId, int destinationZoneId, boolean withOverflow, String lineCode, Calendar date, int originStopId,
            int destinationStopId) {
        HttpUrl.Builder url = url("trips").addQueryParameter("originZone", "" + originZoneId).addQueryParameter("destinationZone", "" + destinationZoneId)
                .addQueryParameter("originStop", "" + originStopId).addQueryParameter("destinationStop", "" + destinationStopId)
                .addQueryParameter("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime()))
                .addQueryParameter("overflow", "" + withOverflow);
        if (lineCode != null) {
            url.addQueryParameter("line", lineCode);
        }
        return Observable.fromCallable(() -> gson.fromJson(get(url.build()), new TypeToken<List<Trip>>() {}.getType()));
    }

    /**
     * The tariff of a trip: its first leg on firstLineId, and for a two-leg trip (secondLineId not
     * -1) the second leg from the change zone and stop on secondLineId.
     */
    public Observable<Tariff> getPrices(int originZoneId, int originStopId, int destinationZoneId, int destinationStopId, int firstLineId, int secondLineId,
            int overflowZoneId, int overflowStopId) {
        HttpUrl url = url("prices").addQueryParameter("originZone", "" + originZoneId).addQueryParameter("originStop", "" + originStopId)
                .addQueryParameter("destinationZone", "" + destinationZoneId).addQueryParameter("destinationStop", "" + destinationStopId)
                .addQueryParameter("firstLine", "" + firstLineId).addQueryParameter("secondLine", "" + secondLineId)
                .addQueryParameter("overflowZone", "" + overflowZoneId).addQueryParameter("overflowStop", "" + overflowStopId).build();
        return Observable.fromCallable(() -> {
            JsonObject json = JsonParser.parseString(get(url)).getAsJsonObject();
            Tariff tariff = new Tariff();
            JsonArray linePrices = json.getAsJsonArray("linePrices");
            for (int i = 0; i < linePrices.size(); i++) {
                tariff.getLinePriceSparseArray().put(i, linePrices.get(i).getAsDouble());
            }
            for (JsonElement combination : json.getAsJsonArray("combinations")) {
                tariff.getCombinationList().add(gson.fromJson(combination, Tariff.Combination.class));
            }
            return tariff;
        });
    }

    /**
     * The tariff of one leg, from the server's XML: its line price under key 0, or its combinations.
     */
    public Observable<Tariff> getPricesXML(int originZoneId, int destinationZoneId, int lineId) {
        HttpUrl url = url("prices.xml").addQueryParameter("originZone", "" + originZoneId).addQueryParameter("destinationZone", "" + destinationZoneId)
                .addQueryParameter("line", "" + lineId).build();
        return Observable.fromCallable(() -> {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(get(url)));
            Tariff tariff = new Tariff();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("linePrice")) {
                    tariff.getLinePriceSparseArray().put(0, Double.parseDouble(parser.nextText()));
                } else if (parser.getName().equals("combination")) {
                    tariff.getCombinationList().add(new Tariff.Combination(Integer.parseInt(parser.getAttributeValue(null, "originZone")),
                            Integer.parseInt(parser.getAttributeValue(null, "destinationZone")), Double.parseDouble(parser.getAttributeValue(null, "price"))));
                }
            }
            return tariff;
        });
    }

    private HttpUrl.Builder url(String path) {
        return HttpUrl.get(Config.getProfile().getServicesUrl()).newBuilder().addPathSegment(path);
    }

    private String get(HttpUrl url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            return response.body().string();
        }
    }
}
