/*
 * Holds the integer attribute ids that styled-attribute lookups take as their attrs argument. A
 * caller passes one array and reads each value back by its position in that array, so reading code
 * depends on an id's index, not its value. Every non-empty array lists its ids in strictly
 * ascending order. A new id therefore has to be inserted in place, which shifts the index of every
 * id after it. Several arrays repeat another's contents or extend one by a few ids, but each `new
 * int[]` is a separate instance. The final modifier fixes only the reference, so the elements are
 * shared by every caller and must not be written at run time.
 */
package app.attrs;

/**
 * Attribute id arrays used for styled attribute lookups.
 */
public final class AttrIds {

    /**
     * 29 ids at indexes 0 to 28. The run 2130969071 to 2130969076 sits at indexes 3 to 8 here but
     * at indexes 5 to 10 of attrIds137, so index constants written for one array cannot be reused
     * for the other.
     */
    public static final int[] attrIds1 = new int[]{
            2130968913,
            2130968920,
            2130968921,
            2130969071,
            2130969072,
            2130969073,
            2130969074,
            2130969075,
            2130969076,
            2130969103,
            2130969126,
            2130969127,
            2130969152,
            2130969230,
            2130969236,
            2130969244,
            2130969245,
            2130969249,
            2130969263,
            2130969281,
            2130969411,
            2130969540,
            2130969576,
            2130969601,
            2130969602,
            2130969710,
            2130969713,
            2130969806,
            2130969816,
    };
    /**
     * Holds a single id, so 0 is the only valid index. attrIds44 and attrIds73 also start with
     * this id, which keeps it at index 0 in both.
     */
    public static final int[] attrIds2 = new int[]{
            16842931,
    };
    /**
     * Holds a single id at index 0. The same value is at index 0 of attrIds31, at index 3 of
     * attrIds40 and attrIds138, and at index 11 of attrIds42, which shows how one id's position
     * depends on the array it is read from.
     */
    public static final int[] attrIds3 = new int[]{
            16843071,
    };
    /**
     * Empty, so a lookup with it requests no attributes and there is no valid index to read.
     * attrIds14 is a second, separate empty array, not the same object.
     */
    public static final int[] attrIds4 = new int[]{
    };
    /**
     * Six ids at indexes 0 to 5. Five of them also occur in attrIds1, but at different positions:
     * 2130969230 is at index 3 here and at index 13 there.
     */
    public static final int[] attrIds5 = new int[]{
            2130968913,
            2130968920,
            2130969037,
            2130969230,
            2130969713,
            2130969816,
    };
    /**
     * Two ids at indexes 0 and 1. attrIds60 holds only the first of them, and 2130968933 is at
     * index 0 in both arrays.
     */
    public static final int[] attrIds6 = new int[]{
            2130969176,
            2130969264,
    };
    /**
     * Eight ids. Because the order is ascending, the one smaller id comes first at index 0 and the
     * seven larger ones follow at indexes 1 to 7.
     */
    public static final int[] attrIds7 = new int[]{
            16842994,
            2130968974,
            2130968975,
            2130969399,
            2130969400,
            2130969537,
            2130969662,
            2130969674,
    };
    /**
     * Same six ids in the same order as attrIds121, at indexes 0 to 5 in both. The two arrays are
     * distinct, so a change to one has to be made to the other by hand if both lookups are to stay
     * alike.
     */
    public static final int[] attrIds8 = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533,
    };
    /**
     * Two ids. The second, 16843161, is the only id of attrIds122 and the first id of attrIds10,
     * where it sits at index 0 rather than 1.
     */
    public static final int[] attrIds9 = new int[]{
            16842960,
            16843161,
    };
    /**
     * Four ids at indexes 0 to 3. Index 0 holds the same id as index 1 of attrIds9.
     */
    public static final int[] attrIds10 = new int[]{
            16843161,
            16843849,
            16843850,
            16843851,
    };
    /**
     * Eight ids: three smaller ones at indexes 0 to 2, then five larger ones. 2130969152 is at
     * index 3 here; the same id is at index 12 of attrIds1, index 1 of attrIds26 and attrIds27,
     * and index 0 of attrIds55.
     */
    public static final int[] attrIds11 = new int[]{
            16842964,
            16843919,
            16844096,
            2130969152,
            2130969177,
            2130969388,
            2130969389,
            2130969704,
    };
    /**
     * Four ids that form two adjacent pairs of values, at indexes 0 to 3.
     */
    public static final int[] attrIds12 = new int[]{
            2130969697,
            2130969698,
            2130969701,
            2130969702,
    };
    public static final int[] attrIds13 = new int[]{
            2130969385,
            2130969386,
    };
    /**
     * Empty, like attrIds4. It asks for nothing and has no readable index.
     */
    public static final int[] attrIds14 = new int[]{
    };
    /**
     * Four ids: one smaller id at index 0 and three larger ones at indexes 1 to 3.
     */
    public static final int[] attrIds15 = new int[]{
            16843033,
            2130969689,
            2130969804,
            2130969805,
    };
    /**
     * Four ids with the same layout as attrIds15: one smaller id at index 0, then three
     * consecutive larger ones at indexes 1 to 3.
     */
    public static final int[] attrIds16 = new int[]{
            16843074,
            2130969799,
            2130969800,
            2130969801,
    };
    /**
     * Seven ids at indexes 0 to 6. 16842804 at index 0 also leads attrIds18, attrIds34, attrIds90,
     * attrIds136 and attrIds138. Indexes 1 to 4 hold four consecutive values.
     */
    public static final int[] attrIds17 = new int[]{
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667,
    };
    /**
     * 22 ids at indexes 0 to 21. 2130969207 is at index 16 here but at index 12 of attrIds133,
     * which also ends with 2130969757 and 2130969785 (indexes 20 and 21 here, 14 and 15 there).
     */
    public static final int[] attrIds18 = new int[]{
            16842804,
            2130968907,
            2130968908,
            2130968909,
            2130968910,
            2130968911,
            2130969135,
            2130969136,
            2130969137,
            2130969138,
            2130969140,
            2130969141,
            2130969142,
            2130969143,
            2130969155,
            2130969202,
            2130969207,
            2130969217,
            2130969311,
            2130969390,
            2130969757,
            2130969785,
    };
    /**
     * Longest array in the class: 127 ids at indexes 0 to 126, with two smaller ids at indexes 0
     * and 1. Values are not fully consecutive, so an index cannot be computed by subtraction.
     * 2130968842 is at index 2 and 2130968854 at index 14, but 2130968855 is absent, so 2130968856
     * is at index 15, not 16.
     */
    public static final int[] attrIds19 = new int[]{
            16842839,
            16842926,
            2130968842,
            2130968843,
            2130968844,
            2130968845,
            2130968846,
            2130968847,
            2130968848,
            2130968849,
            2130968850,
            2130968851,
            2130968852,
            2130968853,
            2130968854,
            2130968856,
            2130968857,
            2130968858,
            2130968859,
            2130968860,
            2130968861,
            2130968862,
            2130968863,
            2130968864,
            2130968865,
            2130968866,
            2130968867,
            2130968868,
            2130968869,
            2130968870,
            2130968871,
            2130968872,
            2130968873,
            2130968874,
            2130968881,
            2130968885,
            2130968886,
            2130968887,
            2130968888,
            2130968906,
            2130968949,
            2130968967,
            2130968968,
            2130968969,
            2130968970,
            2130968971,
            2130968977,
            2130968978,
            2130969001,
            2130969008,
            2130969044,
            2130969045,
            2130969046,
            2130969047,
            2130969048,
            2130969049,
            2130969050,
            2130969057,
            2130969058,
            2130969065,
            2130969083,
            2130969113,
            2130969118,
            2130969119,
            2130969131,
            2130969133,
            2130969145,
            2130969146,
            2130969148,
            2130969149,
            2130969151,
            2130969244,
            2130969261,
            2130969392,
            2130969393,
            2130969394,
            2130969395,
            2130969401,
            2130969402,
            2130969403,
            2130969404,
            2130969405,
            2130969406,
            2130969407,
            2130969408,
            2130969409,
            2130969559,
            2130969560,
            2130969561,
            2130969575,
            2130969577,
            2130969607,
            2130969609,
            2130969610,
            2130969611,
            2130969638,
            2130969641,
            2130969643,
            2130969644,
            2130969684,
            2130969685,
            2130969726,
            2130969768,
            2130969770,
            2130969771,
            2130969772,
            2130969774,
            2130969775,
            2130969776,
            2130969777,
            2130969780,
            2130969781,
            2130969820,
            2130969821,
            2130969822,
            2130969823,
            2130969852,
            2130969856,
            2130969857,
            2130969858,
            2130969860,
            2130969861,
            2130969862,
            2130969863,
            2130969864,
            2130969865,
            2130969866,
    };
    /**
     * Three consecutive ids at indexes 0 to 2.
     */
    public static final int[] attrIds20 = new int[]{
            2130968878,
            2130968879,
            2130968880,
    };
    /**
     * Holds a single id. It appears at index 14 of attrIds97 and at index 16 of attrIds124.
     */
    public static final int[] attrIds21 = new int[]{
            2130969616,
    };
    /**
     * Two ids. The second, 2130969643, also occurs in attrIds19.
     */
    public static final int[] attrIds22 = new int[]{
            16843534,
            2130969643,
    };
    /**
     * Seven ids at indexes 0 to 6, all from the larger range.
     */
    public static final int[] attrIds23 = new int[]{
            2130968914,
            2130968924,
            2130968926,
            2130969246,
            2130969525,
            2130969545,
            2130969851,
    };
    /**
     * Twelve ids at indexes 0 to 11. 2130968948 is at index 3 here, which happens to be its index
     * in attrIds59 as well.
     */
    public static final int[] attrIds24 = new int[]{
            2130968944,
            2130968945,
            2130968947,
            2130968948,
            2130969091,
            2130969201,
            2130969309,
            2130969310,
            2130969501,
            2130969620,
            2130969653,
            2130969687,
    };
    /**
     * Two ids at indexes 0 and 1, neither of which appears in attrIds24, though the first lies
     * between attrIds24's values at indexes 1 and 2.
     */
    public static final int[] attrIds25 = new int[]{
            2130968946,
            2130969502,
    };
    /**
     * Eleven ids. The last three, at indexes 8 to 10, are exactly the contents of attrIds70, where
     * they sit at indexes 0 to 2.
     */
    public static final int[] attrIds26 = new int[]{
            2130968922,
            2130969152,
            2130969187,
            2130969188,
            2130969189,
            2130969190,
            2130969191,
            2130969237,
            2130969551,
            2130969553,
            2130969554,
    };
    /**
     * Twelve ids. Indexes 0 and 1 hold the same pair as indexes 0 and 1 of attrIds26. Five later
     * ids, 2130969273, 2130969278, 2130969279, 2130969297 and 2130969534, also occur in attrIds95
     * at other positions.
     */
    public static final int[] attrIds27 = new int[]{
            2130968922,
            2130969152,
            2130969273,
            2130969276,
            2130969278,
            2130969279,
            2130969282,
            2130969295,
            2130969296,
            2130969297,
            2130969307,
            2130969534,
    };
    /**
     * 13 ids: one smaller id at index 0, then twelve larger ones. 2130969646 and 2130969649 at
     * indexes 11 and 12 form the whole of attrIds88.
     */
    public static final int[] attrIds28 = new int[]{
            16843840,
            2130968922,
            2130968935,
            2130968936,
            2130968937,
            2130968938,
            2130968939,
            2130968941,
            2130968942,
            2130968943,
            2130969223,
            2130969646,
            2130969649,
    };
    /**
     * Holds a single id at index 0.
     */
    public static final int[] attrIds29 = new int[]{
            2130968894,
    };
    /**
     * Two ids at indexes 0 and 1.
     */
    public static final int[] attrIds30 = new int[]{
            2130969605,
            2130969651,
    };
    /**
     * 13 ids. The two smaller ids at indexes 0 and 1 are the same pair found at indexes 3 and 4 of
     * attrIds40 and at indexes 11 and 12 of attrIds42.
     */
    public static final int[] attrIds31 = new int[]{
            16843071,
            16843072,
            2130968988,
            2130968989,
            2130968990,
            2130968992,
            2130968993,
            2130968994,
            2130969077,
            2130969078,
            2130969079,
            2130969080,
            2130969081,
    };
    /**
     * Six ids. attrIds129 and attrIds130 contain all six plus four more, so 2130969125 moves from
     * index 3 here to index 5 there.
     */
    public static final int[] attrIds32 = new int[]{
            16843247,
            16843248,
            16843249,
            2130969125,
            2130969719,
            2130969720,
    };
    /**
     * Four ids: one smaller id at index 0, then three consecutive larger ones.
     */
    public static final int[] attrIds33 = new int[]{
            16843016,
            2130968998,
            2130968999,
            2130969000,
    };
    /**
     * 41 ids at indexes 0 to 40: six smaller ids at indexes 0 to 5, larger ids from index 6.
     * 2130969646 and 2130969649 sit at indexes 36 and 37.
     */
    public static final int[] attrIds34 = new int[]{
            16842804,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130969004,
            2130969005,
            2130969006,
            2130969007,
            2130969009,
            2130969010,
            2130969011,
            2130969013,
            2130969014,
            2130969015,
            2130969016,
            2130969017,
            2130969018,
            2130969019,
            2130969024,
            2130969025,
            2130969026,
            2130969028,
            2130969030,
            2130969031,
            2130969032,
            2130969033,
            2130969034,
            2130969035,
            2130969036,
            2130969166,
            2130969235,
            2130969250,
            2130969255,
            2130969619,
            2130969646,
            2130969649,
            2130969659,
            2130969782,
            2130969786,
    };
    /**
     * Seven ids. 2130969645 and 2130969677 are at indexes 4 and 6 here but at indexes 1 and 2 of
     * attrIds82.
     */
    public static final int[] attrIds35 = new int[]{
            2130969003,
            2130969020,
            2130969021,
            2130969022,
            2130969645,
            2130969675,
            2130969677,
    };
    /**
     * 17 ids at indexes 0 to 16. Indexes 3 to 9 hold seven consecutive values.
     */
    public static final int[] attrIds36 = new int[]{
            2130969041,
            2130969042,
            2130969082,
            2130969178,
            2130969179,
            2130969180,
            2130969181,
            2130969182,
            2130969183,
            2130969184,
            2130969531,
            2130969628,
            2130969630,
            2130969705,
            2130969806,
            2130969807,
            2130969819,
    };
    /**
     * Two consecutive ids at indexes 0 and 1.
     */
    public static final int[] attrIds37 = new int[]{
            2130969322,
            2130969323,
    };
    /**
     * Five ids: three smaller ones at indexes 0 to 2, then two larger ones. 16843173 at index 0
     * also leads attrIds68.
     */
    public static final int[] attrIds38 = new int[]{
            16843173,
            16843551,
            16844359,
            2130968895,
            2130969302,
    };
    /**
     * Four ids. 2130968979 is at index 2 here and at index 0 of attrIds86 and attrIds87.
     */
    public static final int[] attrIds39 = new int[]{
            16843015,
            2130968972,
            2130968979,
            2130968980,
    };
    /**
     * 60 ids at indexes 0 to 59. Five smaller ids come first, so 2130968930 is at index 5, whereas
     * attrIds42 places it at index 27. It also holds 2130969067 (index 8) and 2130969383 (index
     * 59), which attrIds42 lacks.
     */
    public static final int[] attrIds40 = new int[]{
            16842948,
            16843039,
            16843040,
            16843071,
            16843072,
            2130968930,
            2130968931,
            2130968996,
            2130969067,
            2130969068,
            2130969324,
            2130969325,
            2130969326,
            2130969327,
            2130969328,
            2130969329,
            2130969330,
            2130969331,
            2130969332,
            2130969333,
            2130969334,
            2130969335,
            2130969336,
            2130969337,
            2130969338,
            2130969339,
            2130969340,
            2130969341,
            2130969342,
            2130969343,
            2130969344,
            2130969345,
            2130969346,
            2130969347,
            2130969348,
            2130969349,
            2130969350,
            2130969351,
            2130969352,
            2130969353,
            2130969354,
            2130969355,
            2130969356,
            2130969357,
            2130969358,
            2130969359,
            2130969360,
            2130969361,
            2130969362,
            2130969363,
            2130969364,
            2130969366,
            2130969367,
            2130969371,
            2130969372,
            2130969373,
            2130969374,
            2130969375,
            2130969376,
            2130969383,
    };
    /**
     * Two ids. 2130969069 at index 0 is at index 2 of attrIds54.
     */
    public static final int[] attrIds41 = new int[]{
            2130969069,
            2130969156,
    };
    /**
     * 80 ids at indexes 0 to 79: 27 smaller ids at indexes 0 to 26, then 53 larger ones. Its
     * counts follow from attrIds40: 60 ids, minus the two it lacks, plus 22 extra smaller ids,
     * gives 80.
     */
    public static final int[] attrIds42 = new int[]{
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968930,
            2130968931,
            2130968996,
            2130969068,
            2130969324,
            2130969325,
            2130969326,
            2130969327,
            2130969328,
            2130969329,
            2130969330,
            2130969331,
            2130969332,
            2130969333,
            2130969334,
            2130969335,
            2130969336,
            2130969337,
            2130969338,
            2130969339,
            2130969340,
            2130969341,
            2130969342,
            2130969343,
            2130969344,
            2130969345,
            2130969346,
            2130969347,
            2130969348,
            2130969349,
            2130969350,
            2130969351,
            2130969352,
            2130969353,
            2130969354,
            2130969355,
            2130969356,
            2130969357,
            2130969358,
            2130969359,
            2130969360,
            2130969361,
            2130969362,
            2130969363,
            2130969364,
            2130969366,
            2130969367,
            2130969371,
            2130969372,
            2130969373,
            2130969374,
            2130969375,
            2130969376,
    };
    /**
     * Two ids at indexes 0 and 1.
     */
    public static final int[] attrIds43 = new int[]{
            2130969301,
            2130969703,
    };
    /**
     * Seven ids. Index 0 holds the same id as attrIds2, and the six larger ids follow at indexes 1
     * to 6.
     */
    public static final int[] attrIds44 = new int[]{
            16842931,
            2130969319,
            2130969320,
            2130969321,
            2130969365,
            2130969377,
            2130969378,
    };
    /**
     * Two consecutive ids at indexes 0 and 1.
     */
    public static final int[] attrIds45 = new int[]{
            2130969194,
            2130969195,
    };
    /**
     * Two consecutive ids at indexes 0 and 1.
     */
    public static final int[] attrIds46 = new int[]{
            2130969267,
            2130969268,
    };
    /**
     * 14 ids, all of which also occur in attrIds96. attrIds96 adds nine more, which shifts
     * positions: 2130969571 is at index 5 here and at index 6 there.
     */
    public static final int[] attrIds47 = new int[]{
            2130968882,
            2130968883,
            2130968928,
            2130968929,
            2130968966,
            2130969571,
            2130969572,
            2130969631,
            2130969632,
            2130969633,
            2130969634,
            2130969635,
            2130969826,
            2130969844,
    };
    /**
     * Twelve ids. Six consecutive smaller ids fill indexes 0 to 5, and six larger ones fill
     * indexes 6 to 11.
     */
    public static final int[] attrIds48 = new int[]{
            16843250,
            16843251,
            16843252,
            16843253,
            16843254,
            16843255,
            2130969114,
            2130969115,
            2130969116,
            2130969120,
            2130969542,
            2130969578,
    };
    /**
     * Three ids at indexes 0 to 2.
     */
    public static final int[] attrIds49 = new int[]{
            2130969228,
            2130969526,
            2130969527,
    };
    /**
     * Holds a single id at index 0.
     */
    public static final int[] attrIds50 = new int[]{
            2130969124,
    };
    /**
     * Holds a single id at index 0.
     */
    public static final int[] attrIds51 = new int[]{
            2130969283,
    };
    /**
     * Eight ids at indexes 0 to 7.
     */
    public static final int[] attrIds52 = new int[]{
            2130968902,
            2130968903,
            2130968927,
            2130969043,
            2130969139,
            2130969222,
            2130969683,
            2130969789,
    };
    /**
     * Three consecutive ids at indexes 0 to 2.
     */
    public static final int[] attrIds53 = new int[]{
            2130969121,
            2130969122,
            2130969123,
    };
    /**
     * Six ids at indexes 0 to 5.
     */
    public static final int[] attrIds54 = new int[]{
            2130968898,
            2130969040,
            2130969069,
            2130969227,
            2130969272,
            2130969853,
    };
    /**
     * Five ids. 2130969152 is the smallest and so takes index 0 here.
     */
    public static final int[] attrIds55 = new int[]{
            2130969152,
            2130969185,
            2130969235,
            2130969659,
            2130969672,
    };
    /**
     * Two ids. The first is also the only id of attrIds60.
     */
    public static final int[] attrIds56 = new int[]{
            2130968933,
            2130968934,
    };
    /**
     * Twelve ids at indexes 0 to 11. Indexes 2 to 4 and 9 to 11 are runs of three consecutive
     * values.
     */
    public static final int[] attrIds57 = new int[]{
            2130968889,
            2130968890,
            2130969128,
            2130969129,
            2130969130,
            2130969203,
            2130969204,
            2130969298,
            2130969530,
            2130969655,
            2130969656,
            2130969657,
    };
    /**
     * Ten ids at indexes 0 to 9.
     */
    public static final int[] attrIds58 = new int[]{
            2130969318,
            2130969368,
            2130969369,
            2130969370,
            2130969379,
            2130969380,
            2130969381,
            2130969382,
            2130969384,
            2130969387,
    };
    /**
     * 17 ids: one smaller id at index 0, then 16 larger ones. 2130969646 and 2130969649 are at
     * indexes 13 and 14 here, against 36 and 37 in attrIds34.
     */
    public static final int[] attrIds59 = new int[]{
            16842766,
            2130968922,
            2130968923,
            2130968948,
            2130969152,
            2130969166,
            2130969192,
            2130969193,
            2130969235,
            2130969247,
            2130969529,
            2130969597,
            2130969619,
            2130969646,
            2130969649,
            2130969659,
            2130969845,
    };
    /**
     * Holds a single id, the same one as index 0 of attrIds56.
     */
    public static final int[] attrIds60 = new int[]{
            2130968933,
    };
    /**
     * Two ids at indexes 0 and 1.
     */
    public static final int[] attrIds61 = new int[]{
            2130969291,
            2130969391,
    };
    /**
     * Eight consecutive ids. Only here does value minus 2130969208 give the index; for example,
     * 2130969211 is at index 3.
     */
    public static final int[] attrIds62 = new int[]{
            2130969208,
            2130969209,
            2130969210,
            2130969211,
            2130969212,
            2130969213,
            2130969214,
            2130969215,
    };
    /**
     * Ten ids: five smaller ones at indexes 0 to 4, five larger ones at indexes 5 to 9.
     */
    public static final int[] attrIds63 = new int[]{
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969206,
            2130969216,
            2130969217,
            2130969218,
            2130969835,
    };
    /**
     * Three ids: two smaller ones, then one larger one at index 2.
     */
    public static final int[] attrIds64 = new int[]{
            16843017,
            16843264,
            2130969219,
    };
    /**
     * Three ids. attrIds66 is this array without the middle id, so 16842961 is at index 2 here but
     * at index 1 there.
     */
    public static final int[] attrIds65 = new int[]{
            16842755,
            16842960,
            16842961,
    };
    public static final int[] attrIds66 = new int[]{
            16842755,
            16842961,
    };
    /**
     * Twelve ids at indexes 0 to 11, all from the smaller range. Indexes 8 to 11 hold four
     * consecutive values.
     */
    public static final int[] attrIds67 = new int[]{
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051,
    };
    /**
     * Two ids at indexes 0 and 1.
     */
    public static final int[] attrIds68 = new int[]{
            16843173,
            16844052,
    };
    /**
     * Two ids at indexes 0 and 1.
     */
    public static final int[] attrIds69 = new int[]{
            2130969262,
            2130969700,
    };
    /**
     * Three ids in the same order as indexes 8 to 10 of attrIds26.
     */
    public static final int[] attrIds70 = new int[]{
            2130969551,
            2130969553,
            2130969554,
    };
    /**
     * Holds a single id, identical in content to attrIds141. The same id is at index 0 of
     * attrIds40, attrIds42 and attrIds108, and at index 1 of attrIds72.
     */
    public static final int[] attrIds71 = new int[]{
            16842948,
    };
    /**
     * Nine ids: five smaller ones at indexes 0 to 4, four larger ones at indexes 5 to 8.
     */
    public static final int[] attrIds72 = new int[]{
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130969127,
            2130969132,
            2130969533,
            2130969658,
    };
    /**
     * Four ids, all from the smaller range, at indexes 0 to 3.
     */
    public static final int[] attrIds73 = new int[]{
            16842931,
            16842996,
            16842997,
            16843137,
    };
    /**
     * Two consecutive ids at indexes 0 and 1.
     */
    public static final int[] attrIds74 = new int[]{
            16843436,
            16843437,
    };
    /**
     * Four ids with the same contents and order as attrIds94, kept as a separate instance.
     */
    public static final int[] attrIds75 = new int[]{
            16842930,
            16843256,
            2130969167,
            2130969168,
    };
    /**
     * Three ids at indexes 0 to 2.
     */
    public static final int[] attrIds76 = new int[]{
            2130969029,
            2130969259,
            2130969260,
    };
    /**
     * 24 ids at indexes 0 to 23. Indexes 1 to 7 and 14 to 21 are runs of consecutive values.
     */
    public static final int[] attrIds77 = new int[]{
            2130968897,
            2130968981,
            2130968982,
            2130968983,
            2130968984,
            2130968985,
            2130968986,
            2130968987,
            2130969312,
            2130969313,
            2130969314,
            2130969315,
            2130969410,
            2130969414,
            2130969836,
            2130969837,
            2130969838,
            2130969839,
            2130969840,
            2130969841,
            2130969842,
            2130969843,
            2130969847,
            2130969871,
    };
    /**
     * Four consecutive ids at indexes 0 to 3.
     */
    public static final int[] attrIds78 = new int[]{
            2130968915,
            2130968916,
            2130968917,
            2130968918,
    };
    /**
     * Five consecutive ids at indexes 0 to 4.
     */
    public static final int[] attrIds79 = new int[]{
            2130969503,
            2130969504,
            2130969505,
            2130969506,
            2130969507,
    };
    /**
     * Holds a single id, the same as index 2 of attrIds112.
     */
    public static final int[] attrIds80 = new int[]{
            16843296,
    };
    /**
     * 21 ids: six smaller ones at indexes 0 to 5, larger ones from index 6. 2130969152 is at index
     * 9.
     */
    public static final int[] attrIds81 = new int[]{
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968922,
            2130968923,
            2130969091,
            2130969152,
            2130969249,
            2130969251,
            2130969252,
            2130969253,
            2130969256,
            2130969257,
            2130969619,
            2130969646,
            2130969649,
            2130969706,
            2130969707,
    };
    /**
     * Three ids at indexes 0 to 2.
     */
    public static final int[] attrIds82 = new int[]{
            2130969002,
            2130969645,
            2130969677,
    };
    /**
     * Nine ids at indexes 0 to 8.
     */
    public static final int[] attrIds83 = new int[]{
            16843277,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969608,
            2130969867,
            2130969868,
            2130969869,
    };
    /**
     * Ten ids. The four consecutive smaller ids at indexes 0 to 3 are at indexes 1 to 4 of
     * attrIds81.
     */
    public static final int[] attrIds84 = new int[]{
            16843191,
            16843192,
            16843193,
            16843194,
            2130969274,
            2130969284,
            2130969285,
            2130969292,
            2130969293,
            2130969297,
    };
    /**
     * Ten ids: one smaller id at index 0, then nine larger ones.
     */
    public static final int[] attrIds85 = new int[]{
            16843237,
            2130968991,
            2130969004,
            2130969006,
            2130969619,
            2130969646,
            2130969649,
            2130969699,
            2130969706,
            2130969707,
    };
    /**
     * Two ids with the same contents as attrIds87. The second is the only id of attrIds128.
     */
    public static final int[] attrIds86 = new int[]{
            2130968979,
            2130969846,
    };
    /**
     * Same two ids as attrIds86, held in a separate array.
     */
    public static final int[] attrIds87 = new int[]{
            2130968979,
            2130969846,
    };
    /**
     * Two ids. attrIds115 starts with the same pair and adds two more after them.
     */
    public static final int[] attrIds88 = new int[]{
            2130969646,
            2130969649,
    };
    /**
     * Two ids. attrIds90 puts 16842804 in front of them, shifting both up by one index.
     */
    public static final int[] attrIds89 = new int[]{
            16844159,
            2130969390,
    };
    /**
     * Three ids. Index 0 is 16842804, and indexes 1 and 2 repeat attrIds89.
     */
    public static final int[] attrIds90 = new int[]{
            16842804,
            16844159,
            2130969390,
    };
    /**
     * Six ids, all from the smaller range, at indexes 0 to 5.
     */
    public static final int[] attrIds91 = new int[]{
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232,
    };
    /**
     * 23 ids: 13 smaller ones at indexes 0 to 12, ten larger ones at indexes 13 to 22.
     */
    public static final int[] attrIds92 = new int[]{
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968855,
            2130968875,
            2130968877,
            2130968896,
            2130969070,
            2130969256,
            2130969257,
            2130969546,
            2130969654,
            2130969825,
    };
    /**
     * Nine ids. Indexes 1 to 6 hold six consecutive smaller values.
     */
    public static final int[] attrIds93 = new int[]{
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969596,
            2130969708,
    };
    /**
     * Four ids identical in contents and order to attrIds75.
     */
    public static final int[] attrIds94 = new int[]{
            16842930,
            16843256,
            2130969167,
            2130969168,
    };
    /**
     * 21 ids. 2130969152 is at index 3, after three smaller ids.
     */
    public static final int[] attrIds95 = new int[]{
            16842964,
            16842973,
            16843039,
            2130969152,
            2130969229,
            2130969273,
            2130969275,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969294,
            2130969297,
            2130969534,
    };
    /**
     * 23 ids. attrIds123 holds these plus 2130968900, 2130969669 and 2130969671, for 26 in all, so
     * ids past each insertion move up by one or more indexes.
     */
    public static final int[] attrIds96 = new int[]{
            2130968882,
            2130968883,
            2130968928,
            2130968929,
            2130968966,
            2130969084,
            2130969571,
            2130969572,
            2130969615,
            2130969631,
            2130969632,
            2130969633,
            2130969634,
            2130969635,
            2130969664,
            2130969665,
            2130969666,
            2130969667,
            2130969668,
            2130969670,
            2130969803,
            2130969826,
            2130969844,
    };
    /**
     * 30 ids. attrIds124 holds these plus four more, for 34; 2130969616 is at index 14 here and at
     * index 16 there.
     */
    public static final int[] attrIds97 = new int[]{
            2130968882,
            2130968883,
            2130968912,
            2130968929,
            2130968966,
            2130969084,
            2130969110,
            2130969238,
            2130969239,
            2130969299,
            2130969571,
            2130969572,
            2130969573,
            2130969615,
            2130969616,
            2130969631,
            2130969632,
            2130969633,
            2130969634,
            2130969635,
            2130969663,
            2130969668,
            2130969670,
            2130969673,
            2130969721,
            2130969803,
            2130969826,
            2130969844,
            2130969848,
            2130969849,
    };
    /**
     * Three ids: two smaller, then one larger at index 2.
     */
    public static final int[] attrIds98 = new int[]{
            16843126,
            16843465,
            2130969549,
    };
    /**
     * Holds a single id at index 0.
     */
    public static final int[] attrIds99 = new int[]{
            2130969696,
    };
    /**
     * 35 ids at indexes 0 to 34: 16 smaller ones at indexes 0 to 15, larger ones from index 16.
     */
    public static final int[] attrIds100 = new int[]{
            16842754,
            16842765,
            16842766,
            16842994,
            16843233,
            16843238,
            16843240,
            16843241,
            16843242,
            16843243,
            16843244,
            16843245,
            16843246,
            16843491,
            16844124,
            16844129,
            2130968891,
            2130968893,
            2130969109,
            2130969111,
            2130969157,
            2130969220,
            2130969249,
            2130969254,
            2130969271,
            2130969300,
            2130969316,
            2130969547,
            2130969567,
            2130969642,
            2130969652,
            2130969676,
            2130969718,
            2130969806,
            2130969855,
    };
    /**
     * Four ids, with the same contents as attrIds102.
     */
    public static final int[] attrIds101 = new int[]{
            16842994,
            16843049,
            16843050,
            2130968892,
    };
    /**
     * Repeats attrIds101 in a separate array.
     */
    public static final int[] attrIds102 = new int[]{
            16842994,
            16843049,
            16843050,
            2130968892,
    };
    /**
     * Three ids at indexes 0 to 2.
     */
    public static final int[] attrIds103 = new int[]{
            16843239,
            2130969265,
            2130969548,
    };
    /**
     * Four ids: two consecutive smaller ones, then two larger ones.
     */
    public static final int[] attrIds104 = new int[]{
            16843039,
            16843040,
            2130969528,
            2130969532,
    };
    /**
     * 23 ids. Fourteen consecutive values, 2130969579 to 2130969592, fill indexes 4 to 17.
     */
    public static final int[] attrIds105 = new int[]{
            2130968997,
            2130969117,
            2130969147,
            2130969150,
            2130969579,
            2130969580,
            2130969581,
            2130969582,
            2130969583,
            2130969584,
            2130969585,
            2130969586,
            2130969587,
            2130969588,
            2130969589,
            2130969590,
            2130969591,
            2130969592,
            2130969618,
            2130969640,
            2130969724,
            2130969725,
            2130969870,
    };
    /**
     * Holds a single id at index 0.
     */
    public static final int[] attrIds106 = new int[]{
            2130969850,
    };
    /**
     * Two ids at indexes 0 and 1.
     */
    public static final int[] attrIds107 = new int[]{
            2130969550,
            2130969556,
    };
    /**
     * Twelve ids: three smaller ones, then nine larger ones. Indexes 3 to 7 are consecutive.
     */
    public static final int[] attrIds108 = new int[]{
            16842948,
            16842987,
            16842993,
            2130969196,
            2130969197,
            2130969198,
            2130969199,
            2130969200,
            2130969317,
            2130969617,
            2130969682,
            2130969690,
    };
    /**
     * Holds a single id at index 0.
     */
    public static final int[] attrIds109 = new int[]{
            2130969266,
    };
    /**
     * Four consecutive ids at indexes 0 to 3.
     */
    public static final int[] attrIds110 = new int[]{
            2130969623,
            2130969624,
            2130969625,
            2130969626,
    };
    /**
     * Holds a single id at index 0.
     */
    public static final int[] attrIds111 = new int[]{
            2130968940,
    };
    /**
     * 17 ids. Index 2 holds the only id of attrIds80.
     */
    public static final int[] attrIds112 = new int[]{
            16842970,
            16843039,
            16843296,
            16843364,
            2130969030,
            2130969066,
            2130969108,
            2130969224,
            2130969258,
            2130969316,
            2130969603,
            2130969604,
            2130969636,
            2130969637,
            2130969709,
            2130969717,
            2130969854,
    };
    /**
     * Six ids: two smaller ones at indexes 0 and 1, four larger ones at indexes 2 to 5.
     */
    public static final int[] attrIds113 = new int[]{
            16842994,
            16843062,
            2130968884,
            2130969535,
            2130969639,
            2130969660,
    };
    /**
     * Ten ids. 2130969091 is absent, so 2130969092 is at index 5 rather than 6.
     */
    public static final int[] attrIds114 = new int[]{
            2130969086,
            2130969087,
            2130969088,
            2130969089,
            2130969090,
            2130969092,
            2130969093,
            2130969094,
            2130969095,
            2130969096,
    };
    /**
     * Four ids. Indexes 0 and 1 repeat attrIds88, and indexes 2 and 3 add two consecutive values.
     */
    public static final int[] attrIds115 = new int[]{
            2130969646,
            2130969649,
            2130969706,
            2130969707,
    };
    /**
     * Three ids at indexes 0 to 2.
     */
    public static final int[] attrIds116 = new int[]{
            2130968976,
            2130969061,
            2130969627,
    };
    /**
     * 19 ids: five smaller ones at indexes 0 to 4, 14 larger ones at indexes 5 to 18.
     */
    public static final int[] attrIds117 = new int[]{
            16842766,
            16842788,
            16843078,
            16843486,
            16843487,
            2130969225,
            2130969226,
            2130969304,
            2130969305,
            2130969790,
            2130969791,
            2130969792,
            2130969796,
            2130969797,
            2130969798,
            2130969828,
            2130969829,
            2130969830,
            2130969831,
    };
    /**
     * Three consecutive ids at indexes 0 to 2.
     */
    public static final int[] attrIds118 = new int[]{
            2130969679,
            2130969680,
            2130969681,
    };
    /**
     * Eight ids. 2130969152 is at index 6, after one smaller id and five larger ones.
     */
    public static final int[] attrIds119 = new int[]{
            16843039,
            2130968876,
            2130968899,
            2130968919,
            2130968922,
            2130968923,
            2130969152,
            2130969523,
    };
    /**
     * Five ids: four smaller ones, then one larger one at index 4.
     */
    public static final int[] attrIds120 = new int[]{
            16842930,
            16843126,
            16843131,
            16843362,
            2130969576,
    };
    /**
     * Identical in contents to attrIds8, but a separate instance.
     */
    public static final int[] attrIds121 = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533,
    };
    /**
     * Holds a single id, also found at index 1 of attrIds9 and index 0 of attrIds10.
     */
    public static final int[] attrIds122 = new int[]{
            16843161,
    };
    /**
     * 26 ids, equal to attrIds96 plus three inserted ids. 2130968900 lands at index 2, pushing
     * every later id of attrIds96 up by at least one.
     */
    public static final int[] attrIds123 = new int[]{
            2130968882,
            2130968883,
            2130968900,
            2130968928,
            2130968929,
            2130968966,
            2130969084,
            2130969571,
            2130969572,
            2130969615,
            2130969631,
            2130969632,
            2130969633,
            2130969634,
            2130969635,
            2130969664,
            2130969665,
            2130969666,
            2130969667,
            2130969668,
            2130969669,
            2130969670,
            2130969671,
            2130969803,
            2130969826,
            2130969844,
    };
    /**
     * 34 ids, equal to attrIds97 plus four inserted ids. The largest, 2130969849, is at index 33
     * here and at index 29 there.
     */
    public static final int[] attrIds124 = new int[]{
            2130968882,
            2130968883,
            2130968900,
            2130968912,
            2130968928,
            2130968929,
            2130968966,
            2130969084,
            2130969110,
            2130969238,
            2130969239,
            2130969299,
            2130969571,
            2130969572,
            2130969573,
            2130969615,
            2130969616,
            2130969631,
            2130969632,
            2130969633,
            2130969634,
            2130969635,
            2130969663,
            2130969668,
            2130969669,
            2130969670,
            2130969671,
            2130969673,
            2130969721,
            2130969803,
            2130969826,
            2130969844,
            2130969848,
            2130969849,
    };
    /**
     * Six ids at indexes 0 to 5.
     */
    public static final int[] attrIds125 = new int[]{
            2130968904,
            2130969557,
            2130969606,
            2130969688,
            2130969802,
            2130969872,
    };
    /**
     * Three ids at indexes 0 to 2.
     */
    public static final int[] attrIds126 = new int[]{
            2130968932,
            2130969544,
            2130969756,
    };
    /**
     * 14 ids: three smaller ones at indexes 0 to 2, eleven larger ones at indexes 3 to 13.
     */
    public static final int[] attrIds127 = new int[]{
            16843044,
            16843045,
            16843074,
            2130969661,
            2130969686,
            2130969722,
            2130969723,
            2130969727,
            2130969793,
            2130969794,
            2130969795,
            2130969827,
            2130969832,
            2130969833,
    };
    /**
     * Holds a single id, the second id of attrIds86 and attrIds87.
     */
    public static final int[] attrIds128 = new int[]{
            2130969846,
    };
    /**
     * Ten ids, identical to attrIds130. It extends attrIds32 with four more ids.
     */
    public static final int[] attrIds129 = new int[]{
            16843247,
            16843248,
            16843249,
            16843627,
            16843628,
            2130969125,
            2130969719,
            2130969720,
            2130969728,
            2130969729,
    };
    /**
     * Same contents as attrIds129, as a separate array.
     */
    public static final int[] attrIds130 = new int[]{
            16843247,
            16843248,
            16843249,
            16843627,
            16843628,
            2130969125,
            2130969719,
            2130969720,
            2130969728,
            2130969729,
    };
    /**
     * Three smaller ids at indexes 0 to 2.
     */
    public static final int[] attrIds131 = new int[]{
            16842754,
            16842994,
            16843087,
    };
    /**
     * 25 ids. 2130969752 is absent from the consecutive run, so 2130969753 sits at index 22
     * instead of 23.
     */
    public static final int[] attrIds132 = new int[]{
            2130969730,
            2130969731,
            2130969732,
            2130969733,
            2130969734,
            2130969735,
            2130969736,
            2130969737,
            2130969738,
            2130969739,
            2130969740,
            2130969741,
            2130969742,
            2130969743,
            2130969744,
            2130969745,
            2130969746,
            2130969747,
            2130969748,
            2130969749,
            2130969750,
            2130969751,
            2130969753,
            2130969754,
            2130969755,
    };
    /**
     * 16 ids: twelve smaller ones at indexes 0 to 11, then four larger ones. The last four match
     * the final four of attrIds18.
     */
    public static final int[] attrIds133 = new int[]{
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130969207,
            2130969217,
            2130969757,
            2130969785,
    };
    /**
     * Holds a single id at index 0.
     */
    public static final int[] attrIds134 = new int[]{
            2130969783,
    };
    /**
     * 62 ids at indexes 0 to 61: three smaller ones, then 59 larger ones in several consecutive
     * runs. 2130969646 and 2130969649 are at indexes 52 and 53.
     */
    public static final int[] attrIds135 = new int[]{
            16842766,
            16842906,
            16843088,
            2130968955,
            2130968956,
            2130968957,
            2130968958,
            2130968959,
            2130968960,
            2130968961,
            2130968962,
            2130968963,
            2130968964,
            2130968965,
            2130969097,
            2130969098,
            2130969099,
            2130969100,
            2130969101,
            2130969102,
            2130969158,
            2130969159,
            2130969160,
            2130969161,
            2130969162,
            2130969163,
            2130969169,
            2130969170,
            2130969171,
            2130969172,
            2130969173,
            2130969174,
            2130969175,
            2130969231,
            2130969232,
            2130969233,
            2130969234,
            2130969240,
            2130969241,
            2130969242,
            2130969243,
            2130969562,
            2130969563,
            2130969564,
            2130969565,
            2130969566,
            2130969568,
            2130969569,
            2130969570,
            2130969593,
            2130969594,
            2130969595,
            2130969646,
            2130969649,
            2130969691,
            2130969692,
            2130969693,
            2130969694,
            2130969695,
            2130969714,
            2130969715,
            2130969716,
    };
    /**
     * Three ids. 16842804 is at index 0.
     */
    public static final int[] attrIds136 = new int[]{
            16842804,
            2130969164,
            2130969165,
    };
    /**
     * 30 ids. The run 2130969071 to 2130969076 is at indexes 5 to 10, two places later than in
     * attrIds1.
     */
    public static final int[] attrIds137 = new int[]{
            16842927,
            16843072,
            2130968973,
            2130969038,
            2130969039,
            2130969071,
            2130969072,
            2130969073,
            2130969074,
            2130969075,
            2130969076,
            2130969411,
            2130969412,
            2130969524,
            2130969534,
            2130969538,
            2130969539,
            2130969576,
            2130969710,
            2130969711,
            2130969712,
            2130969806,
            2130969808,
            2130969809,
            2130969810,
            2130969811,
            2130969812,
            2130969813,
            2130969814,
            2130969815,
    };
    /**
     * Seven ids: six smaller ones at indexes 0 to 5, and 2130968922 last at index 6.
     */
    public static final int[] attrIds138 = new int[]{
            16842804,
            16842965,
            16842998,
            16843071,
            16843072,
            16843087,
            2130968922,
    };
    /**
     * Five ids: two smaller ones, then three larger ones.
     */
    public static final int[] attrIds139 = new int[]{
            16842752,
            16842970,
            2130969552,
            2130969555,
            2130969787,
    };
    /**
     * Three ids. They hold the ids found at indexes 0, 6 and 7 of attrIds81, here packed into
     * indexes 0 to 2.
     */
    public static final int[] attrIds140 = new int[]{
            16842964,
            2130968922,
            2130968923,
    };
    /**
     * Holds a single id, the same contents as attrIds71.
     */
    public static final int[] attrIds141 = new int[]{
            16842948,
    };
    /**
     * Three smaller ids at indexes 0 to 2.
     */
    public static final int[] attrIds142 = new int[]{
            16842960,
            16842994,
            16842995,
    };
    /**
     * Eight consecutive ids at indexes 0 to 7.
     */
    public static final int[] attrIds143 = new int[]{
            2130969426,
            2130969427,
            2130969428,
            2130969429,
            2130969430,
            2130969431,
            2130969432,
            2130969433,
    };
    /**
     * 30 ids. Together with attrIds143 and attrIds145 it splits 2130969415 to 2130969500 with no
     * overlap.
     */
    public static final int[] attrIds144 = new int[]{
            2130969415,
            2130969416,
            2130969417,
            2130969420,
            2130969421,
            2130969422,
            2130969423,
            2130969424,
            2130969425,
            2130969441,
            2130969443,
            2130969444,
            2130969447,
            2130969448,
            2130969450,
            2130969451,
            2130969452,
            2130969453,
            2130969454,
            2130969455,
            2130969456,
            2130969457,
            2130969458,
            2130969462,
            2130969463,
            2130969468,
            2130969469,
            2130969470,
            2130969471,
            2130969472,
    };
    /**
     * 48 ids. These, plus the 30 of attrIds144 and the 8 of attrIds143, cover all 86 values from
     * 2130969415 to 2130969500 exactly once. The three arrays interleave: 2130969418 and
     * 2130969419 here fall between attrIds144's 2130969417 and 2130969420.
     */
    public static final int[] attrIds145 = new int[]{
            2130969418,
            2130969419,
            2130969434,
            2130969435,
            2130969436,
            2130969437,
            2130969438,
            2130969439,
            2130969440,
            2130969442,
            2130969445,
            2130969446,
            2130969449,
            2130969459,
            2130969460,
            2130969461,
            2130969464,
            2130969465,
            2130969466,
            2130969467,
            2130969473,
            2130969474,
            2130969475,
            2130969476,
            2130969477,
            2130969478,
            2130969479,
            2130969480,
            2130969481,
            2130969482,
            2130969483,
            2130969484,
            2130969485,
            2130969486,
            2130969487,
            2130969488,
            2130969489,
            2130969490,
            2130969491,
            2130969492,
            2130969493,
            2130969494,
            2130969495,
            2130969496,
            2130969497,
            2130969498,
            2130969499,
            2130969500,
    };

    /**
     * DmTextView's attributes (values/attrs_base.xml): 0 is currency, 1 is uppercase.
     */
    public static final int[] DM_TEXT_VIEW = com.sg.norsalor.R.styleable.DmTextView;

    /**
     * DmReplacedItemSelector's attributes (values/attrs_screens.xml): 0 is the selection mode.
     */
    public static final int[] REPLACED_ITEM_SELECTOR = com.sg.norsalor.R.styleable.DmReplacedItemSelector;

    /**
     * DmEditTextPreference's attributes (values/attrs_screens.xml): 0 is the input type, 1 the
     * prefix, 2 the format type.
     */
    public static final int[] editTextPreferenceAttrs = com.sg.norsalor.R.styleable.DmEditTextPreference;

    /**
     * NotScrollableViewBehavior's attributes (values/attrs_screens.xml): 0 hides and shows the
     * pager's floating buttons, 1 those of the groups.
     */
    public static final int[] notScrollableViewBehavior = com.sg.norsalor.R.styleable.NotScrollableViewBehavior;
}
