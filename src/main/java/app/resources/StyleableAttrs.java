/*
 * Holds two sets of fixed data and no methods: plain int constants used as positions, and int
 * arrays of id values that those positions index into. Nothing in the class ties a given position
 * constant to a given array, so the pairing lives only with the code that reads them. A position
 * means something only against the array it was counted for. Every value is a literal, nothing is
 * computed, and the class holds no state beyond these static fields.
 */
package app.resources;

/**
 * Being final with only static members, the class cannot be subclassed; since it declares no
 * constructor, Java still supplies a public no-argument one, though an instance would carry
 * nothing.
 */
public final class StyleableAttrs {

	/**
	 * Attribute indices into the styleable arrays below.
	 * */
	public static final int styleIndex001 = 3;
	/**
	 * Each of these is a compile-time constant (a static final int set from a literal), so the
	 * compiler copies its value into any class that uses it; changing a value here takes effect
	 * there only after that class is recompiled too.
	 */
	public static final int styleIndex002 = 8;

	public static final int styleIndex003 = 4;
	public static final int styleIndex004 = 13;

	public static final int styleIndex005 = 4;
	public static final int styleIndex006 = 9;

	public static final int styleIndex007 = 5;
	public static final int styleIndex008 = 14;

	/**
	 * Values repeat freely: 0 alone is given to over a dozen of these constants, so a value by
	 * itself does not single out an entry; what it reads depends entirely on the array it is
	 * applied to.
	 */
	public static final int styleIndex009 = 0;
	public static final int styleIndex010 = 5;
	public static final int styleIndex011 = 15;

	public static final int styleIndex012 = 4;
	public static final int styleIndex013 = 0;
	public static final int styleIndex014 = 0;
	public static final int styleIndex015 = 16;

	public static final int styleIndex016 = 1;
	public static final int styleIndex017 = 1;
	public static final int styleIndex018 = 0;
	public static final int styleIndex019 = 0;
	/**
	 * At 80 this position fits only attrIds015, the one array with more than 29 entries; that
	 * array holds 121 values, so its valid positions run 0 to 120.
	 */
	public static final int styleIndex020 = 80;
	public static final int styleIndex021 = 2;
	public static final int styleIndex022 = 0;
	public static final int styleIndex023 = 1;
	public static final int styleIndex024 = 1;
	/**
	 * The run 110 through 120, spread over styleIndex025 to styleIndex064 and interleaved with
	 * small values, is likewise in range only for attrIds015.
	 */
	public static final int styleIndex025 = 110;
	public static final int styleIndex026 = 3;
	public static final int styleIndex027 = 1;
	public static final int styleIndex028 = 2;
	public static final int styleIndex029 = 2;
	public static final int styleIndex030 = 111;
	public static final int styleIndex031 = 4;
	public static final int styleIndex032 = 2;
	public static final int styleIndex033 = 3;
	public static final int styleIndex034 = 112;
	public static final int styleIndex035 = 5;
	public static final int styleIndex036 = 3;
	public static final int styleIndex037 = 0;
	public static final int styleIndex038 = 4;
	public static final int styleIndex039 = 113;
	public static final int styleIndex040 = 6;
	public static final int styleIndex041 = 4;
	public static final int styleIndex042 = 1;
	public static final int styleIndex043 = 5;
	public static final int styleIndex044 = 114;
	public static final int styleIndex045 = 7;
	public static final int styleIndex046 = 2;
	public static final int styleIndex047 = 6;
	public static final int styleIndex048 = 115;
	public static final int styleIndex049 = 8;
	public static final int styleIndex050 = 7;
	public static final int styleIndex051 = 116;
	public static final int styleIndex052 = 9;
	public static final int styleIndex053 = 117;
	public static final int styleIndex054 = 10;

	public static final int styleIndex055 = 0;
	public static final int styleIndex056 = 118;
	public static final int styleIndex057 = 11;

	public static final int styleIndex058 = 0;
	public static final int styleIndex059 = 1;
	public static final int styleIndex060 = 119;
	public static final int styleIndex061 = 12;

	public static final int styleIndex062 = 1;
	public static final int styleIndex063 = 2;
	/**
	 * 120 is the last valid position in attrIds015; one higher would throw
	 * ArrayIndexOutOfBoundsException against every array in the class.
	 */
	public static final int styleIndex064 = 120;
	public static final int styleIndex065 = 13;

	public static final int styleIndex066 = 2;
	public static final int styleIndex067 = 3;
	/**
	 * From here to the end every constant is at most 28, so each fits several arrays; a position
	 * too large for the array it is used with is caught only at run time, as
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int styleIndex068 = 14;
	public static final int styleIndex069 = 3;
	public static final int styleIndex070 = 4;
	public static final int styleIndex071 = 0;
	public static final int styleIndex072 = 15;
	public static final int styleIndex073 = 4;
	public static final int styleIndex074 = 5;
	public static final int styleIndex075 = 16;
	public static final int styleIndex076 = 5;
	public static final int styleIndex077 = 17;
	public static final int styleIndex078 = 10;
	public static final int styleIndex079 = 0;
	public static final int styleIndex080 = 0;
	public static final int styleIndex081 = 18;
	public static final int styleIndex082 = 11;
	public static final int styleIndex083 = 1;
	public static final int styleIndex084 = 1;
	public static final int styleIndex085 = 19;
	public static final int styleIndex086 = 12;
	public static final int styleIndex087 = 2;
	public static final int styleIndex088 = 20;

	public static final int styleIndex089 = 0;
	public static final int styleIndex090 = 21;

	public static final int styleIndex091 = 0;
	public static final int styleIndex092 = 1;
	public static final int styleIndex093 = 22;
	public static final int styleIndex094 = 2;
	public static final int styleIndex095 = 2;
	public static final int styleIndex096 = 3;
	public static final int styleIndex097 = 0;
	public static final int styleIndex098 = 3;
	public static final int styleIndex099 = 1;
	public static final int styleIndex100 = 4;
	public static final int styleIndex101 = 1;
	public static final int styleIndex102 = 5;
	public static final int styleIndex103 = 5;
	public static final int styleIndex104 = 2;
	public static final int styleIndex105 = 1;
	public static final int styleIndex106 = 7;
	public static final int styleIndex107 = 6;
	public static final int styleIndex108 = 3;
	public static final int styleIndex109 = 2;
	public static final int styleIndex110 = 8;
	public static final int styleIndex111 = 7;
	public static final int styleIndex112 = 7;
	public static final int styleIndex113 = 3;
	public static final int styleIndex114 = 8;
	public static final int styleIndex115 = 9;
	public static final int styleIndex116 = 0;
	public static final int styleIndex117 = 0;
	public static final int styleIndex118 = 9;
	public static final int styleIndex119 = 10;
	public static final int styleIndex120 = 0;
	public static final int styleIndex121 = 1;
	public static final int styleIndex122 = 2;
	public static final int styleIndex123 = 10;
	public static final int styleIndex124 = 12;
	public static final int styleIndex125 = 1;
	public static final int styleIndex126 = 2;
	public static final int styleIndex127 = 11;
	public static final int styleIndex128 = 13;
	public static final int styleIndex129 = 2;
	public static final int styleIndex130 = 3;
	public static final int styleIndex131 = 12;
	public static final int styleIndex132 = 14;
	public static final int styleIndex133 = 3;
	public static final int styleIndex134 = 4;
	public static final int styleIndex135 = 0;
	public static final int styleIndex136 = 13;
	public static final int styleIndex137 = 15;
	public static final int styleIndex138 = 5;
	public static final int styleIndex139 = 1;
	public static final int styleIndex140 = 14;
	public static final int styleIndex141 = 17;

	public static final int styleIndex142 = 0;
	public static final int styleIndex143 = 6;
	public static final int styleIndex144 = 15;
	public static final int styleIndex145 = 20;
	public static final int styleIndex146 = 1;
	public static final int styleIndex147 = 7;
	/**
	 * From 23 upward a position fits only attrIds001, attrIds015 or attrIds041; attrIds030, the
	 * next longest, has 23 entries and stops at position 22.
	 */
	public static final int styleIndex148 = 0;
	public static final int styleIndex149 = 16;
	public static final int styleIndex150 = 22;
	public static final int styleIndex151 = 2;
	public static final int styleIndex152 = 8;
	public static final int styleIndex153 = 1;
	public static final int styleIndex154 = 17;
	public static final int styleIndex155 = 25;
	public static final int styleIndex156 = 3;
	public static final int styleIndex157 = 2;
	public static final int styleIndex158 = 18;
	public static final int styleIndex159 = 26;
	public static final int styleIndex160 = 4;
	public static final int styleIndex161 = 0;
	public static final int styleIndex162 = 3;
	public static final int styleIndex163 = 19;
	public static final int styleIndex164 = 27;
	public static final int styleIndex165 = 5;
	public static final int styleIndex166 = 3;
	public static final int styleIndex167 = 4;
	public static final int styleIndex168 = 20;
	public static final int styleIndex169 = 28;

	public static final int styleIndex170 = 6;
	public static final int styleIndex171 = 5;
	public static final int styleIndex172 = 21;
	public static final int styleIndex173 = 0;
	public static final int styleIndex174 = 6;
	public static final int styleIndex175 = 22;

	public static final int styleIndex176 = 0;
	public static final int styleIndex177 = 1;
	public static final int styleIndex178 = 1;
	public static final int styleIndex179 = 7;
	public static final int styleIndex180 = 23;
	public static final int styleIndex181 = 2;
	public static final int styleIndex182 = 8;

	public static final int styleIndex183 = 24;
	public static final int styleIndex184 = 3;
	public static final int styleIndex185 = 0;
	public static final int styleIndex186 = 9;
	public static final int styleIndex187 = 25;
	public static final int styleIndex188 = 4;
	public static final int styleIndex189 = 1;
	public static final int styleIndex190 = 10;
	public static final int styleIndex191 = 26;
	public static final int styleIndex192 = 0;
	public static final int styleIndex193 = 5;
	public static final int styleIndex194 = 2;
	public static final int styleIndex195 = 11;

	public static final int styleIndex196 = 27;
	public static final int styleIndex197 = 2;
	public static final int styleIndex198 = 6;
	public static final int styleIndex199 = 3;
	public static final int styleIndex200 = 12;

	/**
	 * 28 is the last position of attrIds001 and attrIds041, which both hold exactly 29 entries,
	 * and it is the largest value among the constants after styleIndex064.
	 */
	public static final int styleIndex201 = 28;

	/**
	 * Attribute id arrays of the styleables.
	 * */
	public static final int[] attrIds001 = { 2130903092, 2130903093,
			2130903094, 2130903134, 2130903135, 2130903136, 2130903137,
			2130903138, 2130903139, 2130903143, 2130903150, 2130903151,
			2130903162, 2130903181, 2130903182, 2130903185, 2130903186,
			2130903187, 2130903192, 2130903195, 2130903222, 2130903229,
			2130903244, 2130903247, 2130903248, 2130903335, 2130903338,
			2130903369, 2130903378 };
	/**
	 * Each array keeps its values in ascending order, with those below 2130903040 ahead of the
	 * larger ones; a position constant names a slot, so inserting or removing a value shifts every
	 * later slot and silently retargets each constant pointing past it. With one entry, only
	 * position 0 is valid here.
	 */
	public static final int[] attrIds002 = { 16842931 };
	/**
	 * final fixes only the field's reference, not the elements: an element can still be assigned,
	 * and because each field is one shared array, such a write would be seen by every reader of
	 * that field.
	 */
	public static final int[] attrIds003 = { 16843071 };
	/**
	 * Empty, so no position is valid: length is 0 and any indexed read throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] attrIds004 = {};
	/**
	 * Shares its first two values at the same positions 0 and 1 with attrIds001, but 2130903181
	 * sits at position 3 here and position 13 there, so an index counted for one array does not
	 * carry over.
	 */
	public static final int[] attrIds005 = { 2130903092, 2130903093,
			2130903118, 2130903181, 2130903338, 2130903378 };
	public static final int[] attrIds006 = { 2130903163, 2130903193 };

	public static final int[] attrIds007 = { 16842994, 2130903109, 2130903110,
			2130903213, 2130903214, 2130903226, 2130903320, 2130903325 };

	/**
	 * Holds the same six values in the same order as attrIds037, yet the two are separate arrays:
	 * == between them is false while Arrays.equals is true, and assigning an element of one leaves
	 * the other unchanged.
	 */
	public static final int[] attrIds008 = { 16843036, 16843156, 16843157,
			16843158, 16843532, 16843533 };
	public static final int[] attrIds009 = { 16842960, 16843161 };
	/**
	 * 16843161 sits at position 0 here and in attrIds038, but at position 1 in attrIds009, so
	 * reading that value takes a different index depending on the array.
	 */
	public static final int[] attrIds010 = { 16843161, 16843849, 16843850,
			16843851 };
	public static final int[] attrIds011 = { 16843033, 2130903330, 2130903367,
			2130903368 };

	public static final int[] attrIds012 = { 16843074, 2130903364, 2130903365,
			2130903366 };

	public static final int[] attrIds013 = { 16842804, 16843117, 16843118,
			16843119, 16843120, 16843666, 16843667 };
	public static final int[] attrIds014 = { 16842804, 2130903086, 2130903087,
			2130903088, 2130903089, 2130903090, 2130903165, 2130903167,
			2130903202, 2130903210, 2130903346 };

	/**
	 * The largest array, with 121 entries and positions 0 to 120; it is the only valid target for
	 * the constants valued 80 and 110 to 120.
	 */
	public static final int[] attrIds015 = { 16842839, 16842926, 2130903040,
			2130903041, 2130903042, 2130903043, 2130903044, 2130903045,
			2130903046, 2130903047, 2130903048, 2130903049, 2130903050,
			2130903051, 2130903052, 2130903054, 2130903055, 2130903056,
			2130903057, 2130903058, 2130903059, 2130903060, 2130903061,
			2130903062, 2130903063, 2130903064, 2130903065, 2130903066,
			2130903067, 2130903068, 2130903069, 2130903070, 2130903073,
			2130903076, 2130903077, 2130903078, 2130903079, 2130903085,
			2130903101, 2130903103, 2130903104, 2130903105, 2130903106,
			2130903107, 2130903111, 2130903112, 2130903115, 2130903116,
			2130903122, 2130903123, 2130903124, 2130903125, 2130903126,
			2130903127, 2130903128, 2130903129, 2130903130, 2130903131,
			2130903140, 2130903147, 2130903148, 2130903149, 2130903152,
			2130903154, 2130903157, 2130903158, 2130903159, 2130903160,
			2130903161, 2130903185, 2130903191, 2130903211, 2130903212,
			2130903215, 2130903216, 2130903217, 2130903218, 2130903219,
			2130903220, 2130903221, 2130903237, 2130903238, 2130903239,
			2130903243, 2130903245, 2130903288, 2130903289, 2130903290,
			2130903291, 2130903310, 2130903314, 2130903315, 2130903316,
			2130903327, 2130903328, 2130903343, 2130903347, 2130903348,
			2130903349, 2130903350, 2130903351, 2130903352, 2130903353,
			2130903354, 2130903356, 2130903357, 2130903379, 2130903380,
			2130903381, 2130903382, 2130903392, 2130903394, 2130903395,
			2130903396, 2130903397, 2130903398, 2130903399, 2130903400,
			2130903401, 2130903402, 2130903403 };
	/**
	 * One entry, so 0 is its only valid position.
	 */
	public static final int[] attrIds016 = { 2130903080 };
	public static final int[] attrIds017 = { 16843173, 16843551, 2130903081 };
	public static final int[] attrIds018 = { 16843015, 2130903113, 2130903114 };
	public static final int[] attrIds019 = { 2130903201, 2130903332 };
	public static final int[] attrIds020 = { 16842931, 2130903204, 2130903205,
			2130903206, 2130903207, 2130903208, 2130903209 };
	public static final int[] attrIds021 = { 2130903083, 2130903084, 2130903099,
			2130903121, 2130903155, 2130903179, 2130903326, 2130903360 };
	public static final int[] attrIds022 = { 2130903168, 2130903169, 2130903170,
			2130903171, 2130903172, 2130903173 };
	public static final int[] attrIds023 = { 16844082, 16844083, 16844095,
			16844143, 16844144, 2130903166, 2130903174, 2130903175, 2130903176,
			2130903388 };
	public static final int[] attrIds024 = { 16843165, 16843166, 16843169,
			16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
			16844049, 16844050, 16844051 };
	/**
	 * 16843173 is at position 0 both here and in attrIds017, so a position constant of 0 reads
	 * that same value from either array.
	 */
	public static final int[] attrIds025 = { 16843173, 16844052 };
	public static final int[] attrIds026 = { 16842927, 16842948, 16843046,
			16843047, 16843048, 2130903151, 2130903153, 2130903225, 2130903318 };
	public static final int[] attrIds027 = { 16842931, 16842996, 16842997,
			16843137 };
	public static final int[] attrIds028 = { 16843436, 16843437 };
	public static final int[] attrIds029 = { 16842766, 16842960, 16843156,
			16843230, 16843231, 16843232 };

	/**
	 * 23 entries, positions 0 to 22; it is the longest array after the three that hold 29 or more.
	 */
	public static final int[] attrIds030 = { 16842754, 16842766, 16842960,
			16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
			16843235, 16843236, 16843237, 16843375, 2130903053, 2130903071,
			2130903072, 2130903082, 2130903133, 2130903188, 2130903189,
			2130903230, 2130903317, 2130903383 };
	public static final int[] attrIds031 = { 16842926, 16843052, 16843053,
			16843054, 16843055, 16843056, 16843057, 2130903246, 2130903333 };
	public static final int[] attrIds032 = { 16843126, 16843465, 2130903232 };
	public static final int[] attrIds033 = { 2130903331 };
	public static final int[] attrIds034 = { 2130903233, 2130903236 };
	public static final int[] attrIds035 = { 16842970, 16843039, 16843296,
			16843364, 2130903117, 2130903132, 2130903145, 2130903180,
			2130903190, 2130903203, 2130903286, 2130903287, 2130903301,
			2130903302, 2130903334, 2130903339, 2130903393 };
	public static final int[] attrIds036 = { 16842930, 16843126, 16843131,
			16843362, 2130903244 };

	public static final int[] attrIds037 = { 16843036, 16843156, 16843157,
			16843158, 16843532, 16843533 };
	public static final int[] attrIds038 = { 16843161 };
	public static final int[] attrIds039 = { 16843044, 16843045, 16843074,
			2130903319, 2130903329, 2130903341, 2130903342, 2130903344,
			2130903361, 2130903362, 2130903363, 2130903385, 2130903386,
			2130903387 };

	/**
	 * Ends with 2130903167 and 2130903346 at positions 11 and 12, while attrIds014 holds the same
	 * two values at positions 7 and 10.
	 */
	public static final int[] attrIds040 = { 16842901, 16842902, 16842903,
			16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
			16843108, 16843692, 2130903167, 2130903346 };
	/**
	 * 29 entries, like attrIds001, and overlapping it heavily, yet 2130903134 is at position 5
	 * here and position 3 there, so an index built for one of these arrays misreads the other.
	 */
	public static final int[] attrIds041 = { 16842927, 16843072, 2130903108,
			2130903119, 2130903120, 2130903134, 2130903135, 2130903136,
			2130903137, 2130903138, 2130903139, 2130903222, 2130903223,
			2130903224, 2130903227, 2130903228, 2130903244, 2130903335,
			2130903336, 2130903337, 2130903369, 2130903370, 2130903371,
			2130903372, 2130903373, 2130903374, 2130903375, 2130903376,
			2130903377 };
	public static final int[] attrIds042 = { 16842752, 16842970, 2130903234,
			2130903235, 2130903359 };
	public static final int[] attrIds043 = { 16842964, 2130903095, 2130903096 };
	/**
	 * Three entries, positions 0 to 2; its first value 16842960 is also the first of attrIds009
	 * and sits at position 2 in attrIds029 and attrIds030.
	 */
	public static final int[] attrIds044 = { 16842960, 16842994, 16842995 };

}
