/*
 * Produces a fixed string by walking two parallel integer tables, combining each pair of entries
 * into one byte and adding it as a character. The loop stops at the first non-positive tableB
 * entry or after MAX_COUNT entries, whichever comes first. The output depends only on the tables,
 * so every call with BBTNormalEncode_url returns the same string, and any other path returns an
 * empty string.
 */
package com.baozi.bangbangtang.util;

/**
 * 简单的加密
 * 
 *
 */
public class BBTNormalEncode {

	/**
	 * Upper bound on the number of characters produced.
	 */
	private static int MAX_LENGTH = 256;
	private static int MAX_COUNT = MAX_LENGTH;

	public enum BBTNormalEncodeType {
		BBTNormalEncode_url,
		
	}

	public static String encode(BBTNormalEncodeType type) {
		String result = "";
		String result2 = "";
		switch (type) {
		case BBTNormalEncode_url:
			for (int i = 0; i < MAX_COUNT; i++) {
				// A zero or negative tableB entry ends the string early.
				if (tableB[0][i] <= 0) {
					break;
				}
				byte b = 0;
				// i / 3 == 0 holds only for i in 0..2 and i / 4 == 0 only for i = 3, so indexes
				// 0..3 use B - A and every later index uses 2*B - A.
				if (i / 3 == 0) {
					// The byte cast keeps only the low 8 bits; for example, a difference of 300
					// becomes 44.
					byte dis = (byte) (tableB[0][i] - tableA[0][i] );
					b =  dis;
				} else if (i / 4 == 0) {
					byte dis = (byte) (tableB[0][i] - tableA[0][i] );
					b = dis;
				} else {
					byte dis = (byte) (tableB[0][i] * 2 - tableA[0][i] );
					b = dis;
				}
				// Math.abs works on the promoted int, so negative bytes become 1..127, except
				// -128, which turns into 128 and casts back to -128.
				b = (byte) Math.abs(b);
				if (b == 0) {
					// A zero byte is replaced with 22, so no NUL character enters the result.
					b = 22;
				}
				result = result + String.format("%c", (char) b );
				result2 = result2 + String.format("%d", b);
			}
			break;
		default:
			break;
		}
		return result;
	}

	// 字符表a
	static int tableA[][] = new int[][] { { 50, 97, 47, 113, 44, 69, 13, 52,
			33, 53, 112, 90, 40, 41, 59, 34, 22, 30, 88, 45, 95, 28, 48, 23,
			53, 13, 64, 4, 245, 22, 42, 14, 95, 33, 53, 81, 38, 23, 36, 71,
			32, 74, 79, 24, 92, 73, 50, 544, 14, 84, 35, 17, 85, 62, 59, 79,
			78, 68, 27, 59, 93, 76, 25, 75, 124, 105, 30, 10, 93, 64, 11, 65,
			30, 10, 51, 68, 103, 112, 81, 254, 17, 77, 31, 24, 78, 139, 41, 83,
			33, 21, 74, 36, 74, 92, 55, 190, 45, 56, 36, 82, 81, 46, 53, 63,
			50, 11, 105, 88, 183, 107, 125, 213, 43, 46, 46, 57, 120, 70, 325,
			59, 141, 468, 109, 91, 68, 236, 38, 90, 143, 46, 74, 139, 82, 189,
			83, 91, 114, 218, 78, 193, 133, 163, 99, 88, 112, 167, 143, 141,
			87, 96, 129, 178, 118, 181, 94, 84, 131, 142, 150, 197, 130, 122,
			91, 128, 37, 101, 180, 56, 167, 90, 122, 83, 170, 163, 199, 108,
			33, 109, 183, 172, 20, 31, 91, 188, 111, 193, 47, 91, 62, 81, 130,
			233, 120, 77, 200, 117, 64, 195, 82, 88, 103, 133, 57, 132, 131,
			199, 89, 199, 122, 111, 55, 212, 255, 103, 98, 178, 192, 99, 122,
			168, 143, 190, 211, 367, 177, 112, 99, 109, 110, 129, 21, 190, 221,
			191, 86, 141, 99, 76, 176, 18, 117, 87, 71, 123, 89, 99, 122, 159,
			111, 77, 87, 81, 130, 209, 65, 66 } };
	// b表
	static int tableB[][] = new int[][] { { 82, 148, 149, 257, 64, 77, 66, 61,
			52, 175, 61, 62, 98, 66, 77, 42, 93, 178, 62, 60, 88, 74, 91, 90,
			41, 97, 92, 82, 42, 99, 66, 144, 63, 93, 60, 206, 401, 171, 192,
			510, 571, 123, 209, 90, 381, 808, 200, 301, 37, 37, 545, 791, 76,
			34, 191, 142, 280, 365, 288, 241, 283, 133, 213, 90, 74, 306, 274,
			92, 155, 205, 176, 365, 82, 28, 361, 311, 193, 10, 11, 80, 105, 33,
			73, 246, 72, 122, 244, 186, 133, 83, 159, 145, 234, 102, 123, 9,
			82, 221, 124, 246, 5, 98, 298, 176, 128, 111, 456, 133, 157, 3, 86,
			12, 73, 227, 133, 92, 242, 163, 174, 135, 90, 154, 173, 72, 146,
			372, 261, 85, 90, 78, 165, 26, 79, 16, 27, 15, 34, 96, 527, 89, 40,
			31, 292, 388, 53, 93, 85, 38, 294, 49, 78, 82, 188, 132, 117, 190,
			211, 512, 165, 120, 243, 87, 55, 141, 93, 131, 179, 142, 93, 83,
			173, 124, 82, 184, 226, 520, 358, 133, 10, 99, 178, 87, 78, 113,
			282, 108, 192, 111, 157, 249, 143, 147, 154, 298, 338, 219, 157,
			89, 90, 188, 77, 191, 80, 156, 67, 190, 112, 123, 103, 70, 63, 99,
			133, 109, 83, 72, 120, 131, 91, 88, 111, 93, 147, 213, 91, 162,
			181, 130, 120, 177, 200, 117, 164, 95, 182, 188, 103, 133, 157, 65,
			322, 231, 99, 189, 222, 211, 155, 312, 355, 103, 198, 88, 65, 63,
			71, 422 } };
}
