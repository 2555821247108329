/*
 * Picks a layout resource from the message's type, inflates it with the activity's inflater, finds
 * the view inside it that implements InAppMsgLayout, and has that view build itself from the
 * wrapper. The caller gets back the root of the inflated layout, already filled in.
 */
package com.jalrinia.android.tracker.iam.view.layout.factory;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.exception.InAppMsgException;
import com.jalrinia.android.tracker.iam.view.InAppMsgWrapper;
import com.jalrinia.android.tracker.iam.view.layout.InAppMsgLayout;

@Keep
public class InAppMsgLayoutBuilder {


  /**
   *
   * @param nextuserIamWrapper The message wrapper used to render
   * @param activity The activity used to render the layout
   *
   * @throws InAppMsgException In case of error
   */
  public static View createIamLayout(InAppMsgWrapper nextuserIamWrapper, Activity activity) throws InAppMsgException {
    LayoutInflater layoutInflater = activity.getLayoutInflater();

    View rootLayout;
    InAppMsgLayout realLayout;

    switch(nextuserIamWrapper.getMessage().getType()){
      case SKINNY:
        // Inflating with a null parent leaves the root detached, so the caller must attach it to a
        // container.
        rootLayout=layoutInflater.inflate(R.layout.nextuser_iam_skinny_layout, null);
        // The cast only succeeds if the view found under this id implements InAppMsgLayout.
        realLayout=(InAppMsgLayout)rootLayout.findViewById(R.id.nextuser_iam_skinny);
        break;
      case MODAL:
        rootLayout=layoutInflater.inflate(R.layout.nextuser_iam_modal_layout, null);
        realLayout=(InAppMsgLayout)rootLayout.findViewById(R.id.nextuser_iam_modal);
        break;
      case FULL:
        rootLayout=layoutInflater.inflate(R.layout.nextuser_iam_full_layout, null);
        realLayout=(InAppMsgLayout)rootLayout.findViewById(R.id.nextuser_iam_full);
        break;
      default:
        // Any other message type throws here, so no view is returned.
        throw new InAppMsgException("message type not implemented...");
    }

    // If building fails, its exception propagates and the inflated view is discarded.
    realLayout.build(nextuserIamWrapper);
    return rootLayout;
  }

}
