/*
 * Broadcast receiver that reads the result code of each broadcast and takes no further action.
 */
package com.aldemex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeliverSMSBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		getResultCode();
	}
}
