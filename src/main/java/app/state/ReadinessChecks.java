package app.state;

import app.sales.ServiceLocator;
import app.service.FlagService;
import app.ui.helpers.FeatureHelper;

/**
 * Static facade over the flag service: each accessor turns the service's nullable Boolean into a
 * plain boolean, so callers never unbox a null.
 */
public class ReadinessChecks {
    /**
     * Resolved once, when the class is first loaded; every later call goes to this same instance,
     * so a locator replaced afterwards is never seen here.
     */
    private static FlagService store = ServiceLocator.getFlagService();

    /**
     * A null id is passed through to the service unchanged; an unloaded or missing value reads as
     * false.
     */
    public static boolean isF9(Long id) {
        return unboxOrFalse(store.fetchF9(id));
    }

    /**
     * A null value means "not loaded", and it is reported as false rather than throwing on
     * auto-unboxing.
     */
    private static boolean unboxOrFalse(Boolean value) {
        return value != null ? value.booleanValue() : false;
    }

    public static boolean isPc() {
        return unboxOrFalse(store.getPc());
    }

    public static boolean isSb() {
        return unboxOrFalse(store.isSynced());
    }

    public static boolean isX8() {
        return unboxOrFalse(store.getX8());
    }

    /**
     * Delegates to the store, so every is/check accessor reads through whatever values the store
     * holds after this call.
     */
    public static void resetState() {
        store.reset();
    }

    public static boolean isY9() {
        return unboxOrFalse(store.fetchY9());
    }

    public static boolean isZ4() {
        return unboxOrFalse(store.fetchZ4());
    }

    public static boolean isVa() {
        return unboxOrFalse(store.fetchVa());
    }

    public static boolean isEb() {
        return unboxOrFalse(store.getEb());
    }

    public static boolean isR8() {
        return unboxOrFalse(store.getR8());
    }

    public static boolean isJ5() {
        return unboxOrFalse(store.fetchJ5());
    }

    public static boolean isS8() {
        return unboxOrFalse(store.fetchS8());
    }

    public static boolean isI7() {
        return unboxOrFalse(store.getI7());
    }

    public static boolean isH7() {
        return unboxOrFalse(store.fetchH7());
    }

    public static boolean isX9() {
        return unboxOrFalse(store.fetchX9());
    }

    public static boolean isF3() {
        return unboxOrFalse(store.fetchF3());
    }

    public static boolean isTc() {
        return unboxOrFalse(store.fetchTc());
    }

    public static boolean isWc() {
        return unboxOrFalse(store.getWc());
    }

    public static boolean isIa() {
        return unboxOrFalse(store.fetchIa());
    }

    public static boolean isDd() {
        return unboxOrFalse(store.fetchDd());
    }

    public static boolean isF4() {
        return unboxOrFalse(store.fetchF4());
    }

    public static boolean isZ8(Long id) {
        return unboxOrFalse(store.getZ8(id));
    }

    public static boolean isJ7() {
        return unboxOrFalse(store.getJ7());
    }

    public static boolean isJ9(Long id) {
        return unboxOrFalse(store.getJ9(id));
    }

    public static boolean isU9() {
        return unboxOrFalse(store.getU9());
    }

    public static boolean isM8() {
        return unboxOrFalse(store.getM8());
    }

    public static boolean isZ9() {
        return unboxOrFalse(store.fetchZ9());
    }

    public static boolean isEa() {
        return unboxOrFalse(store.getEa());
    }

    public static boolean isKb() {
        return unboxOrFalse(store.getKb());
    }

    // Initializes the store and checks that every setting is loaded; resets the store otherwise
    public static boolean allReady() {
        // Initialization must run before the null checks, because the checks read the values that
        // initialization loads.
        store.initialize();
        // Each getter/fetcher must return non-null for the store to count as ready; one null
        // anywhere makes the whole check fail. Ids are passed as null here, so id-keyed values are
        // probed without a specific id. The four values inside the FeatureHelper group are
        // required only while that feature is enabled.
        if (!(store.fetchJ9() == null || store.fetchX7(null) == null || store.fetchF9(null) == null || store.getJ9(null) == null || store.getF9() == null || store.fetchQ9(null) == null || store.fetchVa() == null || store.getM7() == null || store.getMc() == null || store.fetchS9() == null || store.getZb() == null || store.getCc() == null || store.fetchM9() == null || store.getU9() == null || store.getI7() == null || (FeatureHelper.isFeatureOneEnabled() && (store.getJ7() == null || store.fetchZ9() == null || store.getDb() == null || store.fetchP9() == null)) || store.getUa() == null || store.getKa() == null || store.fetchL9() == null || store.fetchLa() == null || store.getOb() == null || store.getCb() == null || store.fetchOa() == null || store.fetchZ4() == null || store.fetchM8() == null || store.fetchF4() == null || store.fetchJ5() == null || store.fetchC8() == null || store.fetchR7() == null || store.getIc() == null || store.getF8() == null || store.getA7() == null || store.fetchIa() == null || store.fetchVb() == null || store.getW8() == null || store.getLb() == null || store.fetchZb(null) == null || store.getRc() == null || store.getZ8(null) == null || store.fetchFa() == null || store.fetchH7() == null || store.getWc() == null || store.fetchX9() == null || store.fetchF3() == null || store.fetchPb() == null || store.getR9() == null || store.fetchU9() == null || store.getEb() == null || store.fetchX8() == null || store.fetchXc() == null || store.getG7() == null || store.getVa() == null || store.getX8() == null || store.getPc() == null || store.fetchY9() == null || store.fetchJb() == null || store.getO7() == null || store.getR8() == null || store.fetchRb() == null || store.getN8() == null || store.fetchYb() == null || store.getO8() == null || store.fetchDd() == null || store.fetchS8() == null || store.getU8() == null || store.fetchTc() == null || store.fetchL2() == null || store.isSynced() == null)) {
            // Every required value is present, so the loaded state is kept.
            return true;
        }
        // A partly loaded store is cleared, so accessors never mix loaded values with missing
        // ones; they all read false until the next successful load.
        store.reset();
        return false;
    }

    public static boolean checkF9() {
        return unboxOrFalse(store.getF9());
    }

    public static boolean checkVa() {
        return unboxOrFalse(store.getVa());
    }

    public static boolean checkRc() {
        return unboxOrFalse(store.getRc());
    }

    public static boolean checkG7() {
        return unboxOrFalse(store.getG7());
    }

    public static boolean checkM9() {
        return unboxOrFalse(store.fetchM9());
    }

    public static boolean checkF8() {
        return unboxOrFalse(store.getF8());
    }

    public static boolean checkL2() {
        return unboxOrFalse(store.fetchL2());
    }

    public static boolean checkA7() {
        return unboxOrFalse(store.getA7());
    }

    public static boolean checkLa() {
        return unboxOrFalse(store.fetchLa());
    }

    public static boolean checkKa() {
        return unboxOrFalse(store.getKa());
    }

    public static boolean checkOb() {
        return unboxOrFalse(store.getOb());
    }

    public static boolean checkS9() {
        return unboxOrFalse(store.getS9());
    }

    public static boolean checkCc() {
        return unboxOrFalse(store.getCc());
    }

    public static boolean checkO8() {
        return unboxOrFalse(store.getO8());
    }

    public static boolean checkIc() {
        return unboxOrFalse(store.getIc());
    }

    public static boolean checkXc() {
        return unboxOrFalse(store.fetchXc());
    }

    public static boolean checkZb(Long id) {
        return unboxOrFalse(store.fetchZb(id));
    }

    public static boolean checkR7() {
        return unboxOrFalse(store.fetchR7());
    }

    public static boolean checkW8() {
        return unboxOrFalse(store.getW8());
    }

    public static boolean checkM8() {
        return unboxOrFalse(store.fetchM8());
    }

    public static boolean checkFa() {
        return unboxOrFalse(store.fetchFa());
    }

    public static boolean checkUa() {
        return unboxOrFalse(store.getUa());
    }

    public static boolean checkNa() {
        return unboxOrFalse(store.fetchNa());
    }

    public static boolean checkPb() {
        return unboxOrFalse(store.getPb());
    }

    public static boolean checkU9() {
        return unboxOrFalse(store.fetchU9());
    }

    public static boolean checkS3() {
        return unboxOrFalse(store.fetchS3());
    }

    public static boolean checkM7() {
        return unboxOrFalse(store.fetchM7());
    }

    public static boolean checkJb() {
        return unboxOrFalse(store.fetchJb());
    }

    public static boolean checkP9() {
        return unboxOrFalse(store.fetchP9());
    }

    public static boolean checkU8() {
        return unboxOrFalse(store.getU8());
    }

    public static boolean checkLb() {
        return unboxOrFalse(store.getLb());
    }

    public static boolean checkC8() {
        return unboxOrFalse(store.fetchC8());
    }

    public static boolean checkRb() {
        return unboxOrFalse(store.fetchRb());
    }

    public static boolean checkJ9() {
        return unboxOrFalse(store.fetchJ9());
    }

    public static boolean checkVb() {
        return unboxOrFalse(store.fetchVb());
    }

    public static boolean checkL9() {
        return unboxOrFalse(store.fetchL9());
    }

    public static boolean checkYb() {
        return unboxOrFalse(store.fetchYb());
    }

    public static boolean checkGa() {
        return unboxOrFalse(store.fetchGa());
    }

    public static boolean checkR9() {
        return unboxOrFalse(store.getR9());
    }

    public static boolean checkX8() {
        return unboxOrFalse(store.fetchX8());
    }

    public static boolean checkQ9(Long id) {
        return unboxOrFalse(store.fetchQ9(id));
    }

    public static boolean checkN8() {
        return unboxOrFalse(store.getN8());
    }

    public static boolean checkO7() {
        return unboxOrFalse(store.getO7());
    }

    public static boolean checkCb() {
        return unboxOrFalse(store.getCb());
    }

    /**
     * Reads getM7, while checkM7 reads fetchM7; the two can differ.
     */
    public static boolean checkM7Flag() {
        return unboxOrFalse(store.getM7());
    }

    public static boolean checkOa() {
        return unboxOrFalse(store.fetchOa());
    }

    /**
     * Reads fetchS9, while checkS9 reads getS9.
     */
    public static boolean checkS9Flag() {
        return unboxOrFalse(store.fetchS9());
    }

    public static boolean checkDb() {
        return unboxOrFalse(store.getDb());
    }

    /**
     * Reads fetchPb, while checkPb reads getPb.
     */
    public static boolean checkPb2() {
        return unboxOrFalse(store.fetchPb());
    }

    public static boolean checkX7(Long id) {
        return unboxOrFalse(store.fetchX7(id));
    }

    public static boolean checkMc() {
        return unboxOrFalse(store.getMc());
    }
}
