/*
 * Turns a punch-card number and a colour code into a drawable resource id by looking it up in a
 * fixed table.
 */
package com.telrolin.android.helpers;

import com.telrolin.android.R;

/**
 * Drawable id of punch card 1 to 10 in a colour: 1 orange, 2 green, 3 white, 4 punched.
 * Anything out of range gives 0, no drawable.
 */
public class IDConverter {

	/**
	 * Each row holds one number's drawables and each column one colour, so a row's four entries
	 * follow the colour codes 1 to 4.
	 */
	private static final int[][] CARDS = {
		{R.drawable.oneoj, R.drawable.onegr, R.drawable.onewt, R.drawable.onepunch},
		{R.drawable.twooj, R.drawable.twogr, R.drawable.twowt, R.drawable.twopunch},
		{R.drawable.threeoj, R.drawable.threegr, R.drawable.threewt, R.drawable.threepunch},
		{R.drawable.fouroj, R.drawable.fourgr, R.drawable.fourwt, R.drawable.fourpunch},
		{R.drawable.fiveoj, R.drawable.fivegr, R.drawable.fivewt, R.drawable.fivepunch},
		{R.drawable.sixoj, R.drawable.sixgr, R.drawable.sixwt, R.drawable.sixpunch},
		{R.drawable.sevenoj, R.drawable.sevengr, R.drawable.sevenwt, R.drawable.sevenpunch},
		{R.drawable.eightoj, R.drawable.eightgr, R.drawable.eightwt, R.drawable.eightpunch},
		{R.drawable.nineoj, R.drawable.ninegr, R.drawable.ninewt, R.drawable.ninepunch},
		{R.drawable.tenoj, R.drawable.tengr, R.drawable.tenwt, R.drawable.tenpunch}
	};

	public static int getPunchcard(int number, int colour){
		if(number < 1 || number > 10 || colour < 1 || colour > 4)
			return 0;
		// Both values shift down by one to index the table: number 3 and colour 2 read
		// CARDS[2][1], threegr.
		return CARDS[number - 1][colour - 1];
	}
}
