/*
 * Button handlers the activity hands to the flowCallback after a denial.
 */
package com.bravadex.android.permission.process;

import android.content.DialogInterface;

public interface DialogClickListener {

	void onPositiveClick(DialogInterface dialog, int which);
	void onNegativeClick(DialogInterface dialog, int which);
}
