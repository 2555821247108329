package com.jalrinia.android.tracker.iam.view.layout;

import android.support.annotation.Keep;

import com.jalrinia.android.tracker.iam.exception.InAppMsgException;
import com.jalrinia.android.tracker.iam.model.InAppMsgClickConfiguration;
import com.jalrinia.android.tracker.iam.view.InAppMsgWrapper;

/**
 * Abstraction for In App Message View Layouts
 * 
 */
@Keep
public interface InAppMsgLayout {

	/**
	 * Used to build the In App Message Wrapper for displaying
	 * 
	 * @param nextuserIamWrapper InAppMsgWrapper used to render 
	 * @throws InAppMsgException return an exception if something went wrong building the layout
	 */
	void build(InAppMsgWrapper nextuserIamWrapper) throws InAppMsgException;

	/**
	 * Used to listen to interact events
	 * 
	 */
	@Keep
	interface OnInteractListener {

		/**
		 * This method is invoked when the message is clicked
		 * @param conf In App Message click configuration to run
		 */
		void onInteract(InAppMsgClickConfiguration conf);
	}
}
