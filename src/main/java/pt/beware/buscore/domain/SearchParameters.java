/*
 * A trip search's parameters, passed between screens as a Parcelable. The zones, stops and line
 * are nested parcelables and the dates are serialized, so writeToParcel and createFromParcel must
 * keep the same field order.
 */
package pt.beware.buscore.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * What a trip search asks for: the zones, optional stops and line, the dates and whether only
 * direct trips are wanted.
 */
public class SearchParameters implements Parcelable {

    /**
     * Each object field may be null, for example a search without a stop or line. The parcel
     * methods carry that null through.
     */
    private OperatorZone originOperatorZone;
    private OperatorZone destinationOperatorZone;
    private Stop originStop;
    private Stop destinationStop;
    private Line line;
    /**
     * Kept as Calendar, passed on by reference through the getters and setters.
     */
    private Calendar dateDeparture;
    private Calendar dateReturn;
    private boolean onlyDirect;

    public SearchParameters() {
    }

    public OperatorZone getOriginOperatorZone() {
        return originOperatorZone;
    }

    public void setOriginOperatorZone(OperatorZone originOperatorZone) {
        this.originOperatorZone = originOperatorZone;
    }

    public OperatorZone getDestinationOperatorZone() {
        return destinationOperatorZone;
    }

    public void setDestinationOperatorZone(OperatorZone destinationOperatorZone) {
        this.destinationOperatorZone = destinationOperatorZone;
    }

    public Stop getOriginStop() {
        return originStop;
    }

    public void setOriginStop(Stop originStop) {
        this.originStop = originStop;
    }

    public Stop getDestinationStop() {
        return destinationStop;
    }

    public void setDestinationStop(Stop destinationStop) {
        this.destinationStop = destinationStop;
    }

    public Line getLine() {
        return line;
    }

    public void setLine(Line line) {
        this.line = line;
    }

    public Calendar getDateDeparture() {
        return dateDeparture;
    }

    public void setDateDeparture(Calendar dateDeparture) {
        this.dateDeparture = dateDeparture;
    }

    public Calendar getDateReturn() {
        return dateReturn;
    }

    public void setDateReturn(Calendar dateReturn) {
        this.dateReturn = dateReturn;
    }

    public boolean isOnlyDirect() {
        return onlyDirect;
    }

    public void setOnlyDirect(boolean onlyDirect) {
        this.onlyDirect = onlyDirect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested object writes its class name, and then its own fields through its
        // writeToParcel.
        dest.writeParcelable(originOperatorZone, flags);
        dest.writeParcelable(destinationOperatorZone, flags);
        dest.writeParcelable(originStop, flags);
        dest.writeParcelable(destinationStop, flags);
        dest.writeParcelable(line, flags);
        // Calendar is Serializable, so it goes in as a serialized object. A null date is written
        // as null.
        dest.writeSerializable(dateDeparture);
        dest.writeSerializable(dateReturn);
        // The boolean is sent as 1 or 0, and reading compares with 1.
        dest.writeInt(onlyDirect ? 1 : 0);
    }

    public static final Creator<SearchParameters> CREATOR = new Creator<SearchParameters>() {
        @Override
        public SearchParameters createFromParcel(Parcel in) {
            SearchParameters params = new SearchParameters();
            // This class loader lets readParcelable find the Creator of the nested domain classes.
            ClassLoader loader = SearchParameters.class.getClassLoader();
            // The reads must follow the same order as writeToParcel, or each field gets another
            // field's bytes.
            params.originOperatorZone = in.readParcelable(loader);
            params.destinationOperatorZone = in.readParcelable(loader);
            params.originStop = in.readParcelable(loader);
            params.destinationStop = in.readParcelable(loader);
            params.line = in.readParcelable(loader);
            // readSerializable returns Serializable, so each date is cast back to Calendar.
            params.dateDeparture = (Calendar) in.readSerializable();
            params.dateReturn = (Calendar) in.readSerializable();
            params.onlyDirect = in.readInt() == 1;
            return params;
        }

        @Override
        public SearchParameters[] newArray(int size) {
            return new SearchParameters[size];
        }
    };
}
