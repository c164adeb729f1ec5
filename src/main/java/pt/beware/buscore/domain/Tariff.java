package pt.beware.buscore.domain;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The price of a trip. Either one line price per leg (key 0 for the first leg, 1 for the second),
 * or, when no single fare covers a leg, a list of zone-to-zone combinations.
 */
public class Tariff {

    private final SparseArray<Double> linePriceSparseArray = new SparseArray<>();
    private final List<Combination> combinationList = new ArrayList<>();

    public boolean hasCombinations() {
        return !combinationList.isEmpty();
    }

    public List<Combination> getCombinationList() {
        return combinationList;
    }

    public SparseArray<Double> getLinePriceSparseArray() {
        return linePriceSparseArray;
    }

    /**
     * One zone-to-zone fare of a chain.
     */
    public static class Combination {

        private final int originZoneId;
        private final int destinationZoneId;
        private final double price;

        public Combination(int originZoneId, int destinationZoneId, double price) {
            this.originZoneId = originZoneId;
            this.destinationZoneId = destinationZoneId;
            this.price = price;
        }

        public int getOriginZoneId() {
            return originZoneId;
        }

        public int getDestinationZoneId() {
            return destinationZoneId;
        }

        public double getPrice() {
            return price;
        }
    }
}
